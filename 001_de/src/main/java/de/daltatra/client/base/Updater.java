/*
 * Runs the starter's update check on its own thread, then sets the starter's updated flag.
 */
package de.daltatra.client.base;

////////////////////////////////////////////////////////////////////////////////////////////////////

class Updater extends Thread
  {
  KiStarter starter;

  public Updater(KiStarter starter)
    {
    this.starter=starter;
    }
  
  public void run()
    {
    starter.checkUpdate();
    starter.updated=true;
    }
  }
