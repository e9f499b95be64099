/*
 * Forwards each menu action command to the SelfClient in sf; for TotalQuit it first calls
 * SelfClient.endAll, then still forwards the command.
 */
package de.daltatra.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuListener implements ActionListener
{
  SelfClient sf;

  public void actionPerformed(ActionEvent event)
  {
    String what= event.getActionCommand();
    System.out.println("WHAT: "+what);
    if (what.equals("TotalQuit"))
    {
      SelfClient.endAll(sf);
    }
    sf.executeCommand(what);
  }
}
