/*
 * Shows a room view built from server messages: the room name, room and game pictures, the state
 * of the top switch and an image for a gilden id, layered by paintOffScreen over the superclass
 * drawing. Clicks in the top switch strip change active and report it to the server, and other
 * screen areas send fixed request messages. Owners get four extra buttons, and pressing one sends
 * its index. Each picture is loaded synchronously through the shared media tracker under id 27.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class ResidenzRoomDisplay extends CityBaseDisplay implements RoomPanel {
	private static final long serialVersionUID = 678305535691645757L;
/**
 * active indexes knoepfe and selects the switch image drawn at (500,0). owner 1 enables the extra
 * buttons. wappen is a gilden id, or -1 for none.
 */
int lcx=0,lcy=0,active=0,owner=0,wappen=-1;
  Image img,imgGame, imgWappen;
  String  curId, curSpiel;
  Image[] knoepfe=new Image[3];
  int counti=0;
  /**
   * Hotspot groups of four ints, read by mouseMoved; this class never fills the list, so it stays
   * empty.
   */
  int clickC[] = new int[0];

  protected boolean localInit() {
      super.localInit();
      loc.setGlobalDir("pics/rooms");      
    try {
      for (int i=0;i<3;i++) {
        knoepfe[i] = getImageLocal("schalter2_"+i+".jpg");
        Client.mediaTracker.addImage(knoepfe[i], 27);
      }
      
      // Waits for the three switch images. Load errors are ignored, and localInit still returns
      // true.
      Client.mediaTracker.checkID(27, true);
      Client.mediaTracker.waitForID(27);
    } catch (Exception e) {
    }  
    
    return true;

  }

  public Point getFocus() {
    return new Point(lcx,lcy);
  }

  public void getRoomImage(String id)
  {
    // Unlike getGameImage, this method reloads the image even when the id is unchanged.
    try
    {
        img = getImage2("pics/rooms","cityroom_"+id+".jpg");
      Client.mediaTracker.addImage(img,27);

      Client.mediaTracker.checkID(27, true);
      Client.mediaTracker.waitForID(27);
      Client.mediaTracker.removeImage(img);
      }
        catch (Exception e)
    {
    }                            
    curId = id;
  }


  public void getGameImage(String spiel) {
    // Skips the load when the same game image is already shown; curSpiel changes only on a new
    // game.
    if (! spiel.equals(curSpiel))
    {							
      try
      {
          imgGame = getImage2("pics/rooms","citygame_"+spiel+".jpg");
        Client.mediaTracker.addImage(imgGame,27);

        Client.mediaTracker.checkID(27, true);
        Client.mediaTracker.waitForID(27);
        Client.mediaTracker.removeImage(imgGame);
        }
         catch (Exception e)
      {
      }                            
      curSpiel = spiel;
    }    
  }

  public void getWappenImage(int gildenId) {
      // -1 clears a loaded image, and any id of 0 or more loads pics/gilden/<id>.gif (for example,
      // 7 loads 7.gif). Other negative values leave the current image in place.
      if (gildenId == -1 && imgWappen != null) {
        imgWappen.flush();
        imgWappen = null;
      }            
      if (gildenId > -1) {
        try {
            imgWappen = getImage2("pics/gilden",gildenId+".gif");
            Client.mediaTracker.addImage(imgWappen,27);    
            Client.mediaTracker.checkID(27, true);
            Client.mediaTracker.waitForID(27);
            Client.mediaTracker.removeImage(imgWappen);
        }
        catch (Exception e) {
        }                            
      }
  }

  public void getData(int typ, Data dat) {
      switch (typ) {
          case 0:  // Raumnamen
            roomName = (String)dat.v.elementAt(0);
            break;
          case 5001:  // RoomImage id vom name bestimmt
            getRoomImage((String)dat.v.elementAt(0));
            break;
          case 5002: // GameImage
            getGameImage((String)dat.v.elementAt(0));
            active = ((Integer)dat.v.elementAt(1)).intValue();
            repaint();
            break;
          case 5006: // EventuelleBilder setzen
            owner = ((Integer)dat.v.elementAt(0)).intValue();
            // Owner 1 gets four buttons named changeresi0..3; any other owner value removes them.
            if (owner == 1) 
                setButtons("changeresi0,changeresi1,changeresi2,changeresi3");
            else unsetButtons();
            
            wappen = ((Integer)dat.v.elementAt(1)).intValue();
            getWappenImage(wappen);
            repaint();
            break;
      }
  }

public void mouseMoved(MouseEvent e) { int x=e.getX(); int y=e.getY();
    x = master.convert(x);
    y = master.convert(y);
    boolean cu=false;
    for (int i=0;i<clickC.length;) {
      if (clickC[i]==-1) {
        int cx=clickC[i+1];
        int cy=clickC[i+2];
        int r=clickC[i+3];
        int vx=x-cx;
        int vy=y-cy;
        if (vx*vx+vy*vy<=r*r) {
          master.changeCursor(Client.handCursor);
          cu=true;
        }
      }
      else
      if (x > clickC[i+0] && y > clickC[i+1] && x < clickC[i+2] && y < clickC[i+3]) {
        master.changeCursor(Client.handCursor);
        cu=true;
      }
      i=i+4;
    }
    if (!cu) {
      master.changeCursor(Client.defaultCursor);
    }
    
  }

  public void mousePressed(MouseEvent e) { int x=e.getX(); int y=e.getY();
    x = master.convert(x);                                                      
    y = master.convert(y);                                                      
    lcx = x;
    lcy = y;
    Client.input.requestFocus();
    // The strip above y 44 holds three switches: x 500..530 sets 2, 530..558 sets 0 and 558..588
    // sets 1, with bounds excluded. Message 10097 is sent only when the value actually changes.
    if (y < 44) {
      Data dat;
      int oldAct = active;
      if (x > 500 && x < 530) active = 2;
      if (x > 530 && x < 558) active = 0;
      if (x > 558 && x < 588) active = 1;
      if (oldAct != active) {
        dat=master.makeData(10097);
        dat.v.addElement(new Integer(active));
        master.sendDataObject(dat);
      }
    }
    if (x > 470 && y > 50 && y < 131) { // Reich
      Data dat=master.makeData(10098);
      master.sendDataObject(dat);
    }
    if (x > 470 && y > 300) {
      Data dat = master.makeData(10099); // CityRoomAccess
      master.sendDataObject(dat);
    }
    // The superclass receives the already converted coordinates, after this class has handled its
    // own areas.
    super.mouseDown(x,y);
    repaint();
  }

  public void buttonPressed(String wh) {
      if (wh.startsWith("changeresi")) {
          Data dat = master.makeData(10030);
          // The text after the ten-character prefix is parsed as the number, so changeresi2 sends
          // 2. A non-numeric suffix would throw NumberFormatException.
          dat.v.addElement(new Integer(wh.substring(10)));
          master.sendDataObject(dat);
      }
  }

  protected boolean paintOffScreen(Graphics osg) {
    super.paintOffScreen(osg);
    
    if (img != null) 
      osg.drawImage(img,30,30,null);
    if (imgGame != null) 
      osg.drawImage(imgGame,474,50,null);
    if (imgWappen != null)
      osg.drawImage(imgWappen,15,15,null);

    // active must be 0..2 here. mousePressed only sets those values, while message 5002 takes the
    // value from the server.
    osg.drawImage(knoepfe[active],500,0,null);
        
    return true;
  }
  
}
