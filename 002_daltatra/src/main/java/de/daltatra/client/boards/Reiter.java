package de.daltatra.client.boards;

import java.awt.Image;

/**
 * Base class for a tab; every method is a no-op default meant to be overridden.
 */
public class Reiter
{
  Image img;
  int scroll=0;
  boolean hasFocus=true;
  public void create(TerrainView tv)
  {
  
  }
  
  
    // Höhe des Bildes
  public int getHeight()
  {
    // img must be set first, or this throws.
    return img.getHeight(null);
  }
  
  public Image getImage()
  {
    return img;
  }
  
    // Mausklick, gibt true zurück, falls an das Terrain weitergegeben werden soll 
    // Überschreiben zum Abfragen der Buttons 
  public boolean click(int x, int y)
  {
    // By default nothing is passed on to the terrain.
    return false;
  }
  
    // Mausbewegung
  public void drag(int x, int y)
  {
  
  }
  
  public void keyDown(int k)
  {
  
  }

  public void render()
  {
  
  }
  
    // String für die Blasenhilfe
  public String getBubbleHelp()
  {
    return "";
  }
}
