package de.daltatra.client.board;

import de.daltatra.client.base.ClientPanel;

/******************************************************************************
*
* SchneiderBoard - Client Board extending the TileBoard super class
*   and implementing the ClientPanel.
*
******************************************************************************/
public class SchneiderBoard extends TileBoard implements ClientPanel
{

  //******  getPath - returns the path of the imageset used in this board  ******
  public String getPath ()
  {
    // Folder name of this board's image set.
    return "schneiderPics";
  }

  //******  getName - returns the name of this board  ******
  public String getName ()
  {
    // The returned name differs from the class name.
    return "schneiderei";
  }

}
