/*
 * Runs a repeat-the-sequence memory game in a room view. Message 5201 sets the goal length and
 * timing, builds a random sequence of tile indexes 0..4 and starts a worker thread. The worker
 * replays a growing prefix of the sequence with lit tiles and sounds, then waits while mouseDown
 * checks each click and interrupts it. A timeout or wrong click ends the game, and completing a
 * round of toScore tiles reports success to the server. In botschafter mode the tiles are not
 * drawn, and the side buttons instead adjust a level and a rohstoffNamen choice that are sent to
 * the server.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class ProdRoomDisplay extends LocalPanel implements RoomPanel, Runnable
{

  int lcx=0,lcy=0;
  String roomName="Kein Raum Name";
  Font roomFont= new Font("Helvetica", Font.BOLD, 16),
            cityFont = new Font("Helvetica", Font.PLAIN, 12);
  Color textCol=new Color(217,200,166);
  Image img,action,bg,schild;
  Image[] but = new Image[5];
  String curId, curSpiel;
  Color lightYellow = new Color(241,223,65);


  Color[] playCol = {Color.red,Color.green,Color.blue,Color.cyan,Color.yellow};
  /**
   * Top-left corners of the five tiles as x,y pairs relative to the room image drawn at (30,30).
   * Each tile is hit-tested and drawn as a 55x55 square at coor + 30, so tile 0 spans x 205..260
   * and y 36..91, bounds excluded.
   */
  int coor[] = { 175,6, 282,82, 256,202, 99,203, 73,83 };

  Thread worker=null;
  boolean botschafter = false;
  int value=0;


  /**
   * sleepTime is the base for every pause of the worker. startWorker resets it to orgSleepTime,
   * and each completed round lowers it by reduceTime down to 1200.
   */
  int sleepTime = 3000, orgSleepTime = 3000, reduceTime = 100;
  int toScore = 10, punkte = 0, failed = 0;
  int level = 10;
  /**
   * Target sequence of tile indexes 0..4, rebuilt with toScore random entries for each game
   * started by message 5201.
   */
  int[] play = new int[0];
  int counti=0;
  /**
   * Hotspot list in groups of four ints. A group starting with -1 is a circle (-1, cx, cy, r); any
   * other group is a rectangle (x1, y1, x2, y2) with exclusive bounds. The length must be a
   * multiple of four, because mouseMove reads four entries per step.
   */
  int clickC[] = new int[0];

  String rohstoffNamen[] = { "Holz","Stein","Erz","Wolle","Nahrung","Günstig" };
  /**
   * rsSel indexes rohstoffNamen and mouseDown keeps it in 0..5. selSel is -1 outside the Labor
   * room, 0 when the level row is selected and 1 when the resource row is selected.
   */
  int rsSel=0,selSel=-1;

  public ProdRoomDisplay() {
      usesRunThread=false;
  }

  /** all intialisations are done in localInit - this is used for reintialisation of data etc */
  public void init()
  {
      resize(getMaximumSize().width,getMaximumSize().height);

      super.init();

   }

  /** initialises some local stuff like sounds, images etc */
  protected boolean localInit() {
      try {
        bg        = getImage2("pics/rooms","cityroom_bg.jpg");
        Client.mediaTracker.addImage(bg,27);
        schild        = getImage2("guildPics","schild.jpg");
        Client.mediaTracker.addImage(schild,27);
        // Blocks until both images under tracker id 27 are loaded, and afterwards only bg is
        // removed from the tracker. Any exception here is ignored, and the sounds are still set
        // up.
        Client.mediaTracker.checkID(27, true);
        Client.mediaTracker.waitForID(27);
        Client.mediaTracker.removeImage(bg);
       }
       catch (Exception e) {              }

      String[] sounds=new String[5];
      for (int i=0;i<5;i++)
        sounds[i]="ping"+(i+1)+".au";
      
      // The sound pack result becomes the result of localInit, so a failed image load alone does
      // not fail initialisation.
      return getSoundPack(null,sounds);
  }

  public void start()
  {
      // Only repaints. The game thread is started by message 5201, not here.
      repaint();
  }

  public void stop()
  {
      stopWorker();
  }

  public void destroy()
  {
      System.gc();

 }

  public Point getFocus() {

    return new Point(lcx,lcy);
  }

  public void startWorker()
  {
      if (worker==null)
      {
    // Each new worker starts with a one-tile sequence at the original speed. The null check keeps
    // a second thread from starting while one is registered.
    quit=false;upTo=1;sleepTime=orgSleepTime;
          worker = new Thread(this);
          worker.setName("ProdRoom Worker");
          worker.start();
      }
  }

  public void stopWorker()
  {
       if (worker!=null)
      {
    // The thread is not interrupted, so it ends only after its current sleep, when a loop test
    // sees quit. Clearing worker lets startWorker create a fresh thread.
    quit=true;
          worker=null;
      }
  }

  int cPlay = 0;
  int upTo = 1;
  int allDone = 0;
  public void run()
  {
      
      while( ! quit)
      {
        // While showing is true, mouseDown does not score clicks, so clicks during the replay are
        // ignored.
        showing=true;
        try { Thread.sleep(sleepTime/5); }
        catch (Exception e)
        {    }
        // Replays the first upTo entries. Each tile is lit for sleepTime/10 and then dark for
        // sleepTime/30. With sleepTime 3000 that is a 600 ms lead-in, then 300 ms lit and a 100 ms
        // gap per tile.
        for (int i=0;i<upTo;i++) {
          cPlay=play[i];
          playSound(cPlay);
          repaint();
          try { Thread.sleep(sleepTime/10); }
          catch (Exception ex) {      }
          cPlay = -1;
          repaint();
          try { Thread.sleep(sleepTime/30); }
          catch (Exception ex)
          {    }

        }
        showing=false;  
        
        allDone=0;
        // Waits for upTo correct clicks. mouseDown interrupts the sleep on every scored click, so
        // a sleep that runs the full sleepTime*3 (9 s at 3000) means no click came in time.
        while (allDone < upTo && ! quit) {
          boolean inter = false;
          try { Thread.sleep(sleepTime*3);}
          catch (Exception e) { inter = true; }
          // timed out without a click, or the last click was wrong
          if (!inter || wrongClick) {
            // On failure the worker plays sound 1 and ends the game without sending anything to
            // the server.
            master.snd.play(1);
            try { Thread.sleep(sleepTime); } catch (Exception ex) {
            }
            upTo=0;
            quit=true;
                worker=null;
          }
          
          try { Thread.sleep(sleepTime/30); }
          catch (Exception ex)
          {    }
        cPlay = -1;
        repaint();
        }
        // Each finished round speeds up the next one. With reduceTime 100 the pace goes 3000,
        // 2900, 2800 and stops falling at 1200.
        sleepTime -= reduceTime;
        if (sleepTime < 1200)
          sleepTime = 1200;
        // The post-increment compares the length of the round just played. Success is sent once a
        // round of toScore tiles is complete; otherwise the next round replays one more tile.
        if (upTo++ >= toScore) {
          value=0;
          quit=true;
          worker=null;
          sendWellDone(toScore);
        }
        repaint();
      } // while
      worker=null;
  }


  public void getRoomImage(String id,String bot)
  {
System.out.println("CityRoomId: "+id);
      // Images are loaded only when the room id changes. curId is updated inside this branch, so a
      // repeated id keeps the current images.
      if (! id.equals(curId))
      {                    
        try
        {
            // A bot value of B turns on botschafter mode; this class never sets it back to false.
            if (bot.equals("B")) botschafter = true;
            action = getImageLocal("smallPic"+bot+".jpg");
            Client.mediaTracker.addImage(action, 27);
            for (int i=0;i<5;i++) {
              // Tile images are named id1.jpg to id5.jpg, for tile indexes 0..4.
              but[i] = getImage(id+(i+1)+".jpg");
              Client.mediaTracker.addImage(but[i], 27);
            }
            img = getImageLocal(id+"BG.jpg");
            Client.mediaTracker.addImage(img,27);

            Client.mediaTracker.checkID(27, true);
            Client.mediaTracker.waitForID(27);
            Client.mediaTracker.removeImage(img);
            Client.mediaTracker.removeImage(action);
            for (int i=0;i<5;i++)
              Client.mediaTracker.removeImage(but[i]);
          }
            
          catch (Exception e)
              {
              }

      curId = id;
      // The Labor room starts with the level row selected.
      if (curId.equals("Labor"))
         selSel = 0;
      }
  }


  public void getData(int typ, Data dat) {
    switch( typ )
    {
      case 0:  // Raum Namen setzen
          roomName = (String)dat.v.elementAt(0);
          clickC   = (int[])dat.v.elementAt(1);          
          getRoomImage((String)dat.v.elementAt(2),(String)dat.v.elementAt(3));
          break;
      case 5201: // Prodrooms
        toScore     = ((Integer)dat.v.elementAt(0)).intValue();
        orgSleepTime= ((Integer)dat.v.elementAt(1)).intValue();
        reduceTime  = ((Integer)dat.v.elementAt(2)).intValue();
            
        // A toScore of zero or less keeps the old sequence and starts no game.
        if (toScore > 0) {
          play = new int[toScore];
          for (int i=0;i<toScore;i++)
            play[ i ] = (int)(Math.random() * 5);
          failed = 0;
          punkte = 0;
          startWorker();
        }
            
        repaint();
        break;
    }
  }

  public boolean mouseMove(Event ev, int x,int y) {
    // The master's overlay gets the event first. Coordinates are converted and the hotspots tested
    // only when the overlay declines the event.
    if (master.to.mouseMove(x,y)) {
      repaint();
      return true;
    }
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
        // Comparing squared distances avoids a square root. For example, the circle
        // (-1,100,100,20) and the point (110,110) give 200 <= 400, which is a hit.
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
    return true;
  }
  
  public boolean mouseDrag(Event ev, int x,int y) {
    if (master.to.mouseDrag(x,y))
    {
      repaint();
      return true;
    }
    return false;
  }
  boolean showing=false,wrongClick=false;
  public boolean mouseDown(Event ev, int x, int y) {
    if (master.to.mouseDown(x,y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);
    lcx = x;
    lcy = y;
    int ix=x-30;
    int iy=y-30;
    Client.input.requestFocus();
    
    int sel = -1;
    // Hit test for the five tiles; if squares overlapped, the last match would win.
    for (int i=0;i<5;i++) {
      if (x > coor[i*2] + 30 &&
          y > coor[i*2+1] + 30 &&
          x < coor[i*2] + 30 + 55 &&
          y < coor[i*2+1] + 30 + 55) {
        sel = i;
      }
    } 
    // Rohstoff raten
    if (sel >= 0 && sel < 5 && ! showing) {
      wrongClick=false;
      // A click past the end of the sequence or on the wrong tile is a miss. In that case the
      // expected tile is lit instead, and showing blocks further clicks until the worker reacts. A
      // correct click advances allDone.
      if (allDone >= play.length || (sel != play[allDone])) {
        wrongClick=true;
        if (allDone < play.length) sel=play[allDone];
        showing=true;
      } else
        allDone++;
      cPlay = sel;
      playSound(cPlay);
      repaint();
      // Wakes the worker from its wait so it can count the click or, with wrongClick set, end the
      // game.
      if (worker!=null)        
          worker.interrupt();
    }
      repaint();
        
// Botschafter?
    if (x > 473 && y > 50 && x < 600 && y < 132 && ! botschafter) { // Reich
      // Sent only outside botschafter mode, with no payload.
      Data dat=master.makeData(10010);                         // Spiel Klicked
      master.sendDataObject(dat);                   
    }
    // Laboraktion
    if (x > 500 && y > 82 && y < 96)
      selSel=1;
    if (x > 500 && y > 96 && y < 110)
      selSel=0;
    // Any row selection made just above is discarded outside the Labor room.
    if (! curId.equals("Labor"))
      selSel=-1;
      
    
    if (x > 473 && y > 50 && x < 500 && y < 125) {          // Verkaufsbutton
      // Three 25-pixel rows start at y 50. For example, y 60 gives act 0 (send), y 80 gives act 1
      // (increase) and y 110 gives act 2 (decrease).
      int act=(y-50)/25;
      if (botschafter) {
        if (act == 0)
          sendBedarf(level,rsSel);
        // Holding the meta key steps the level by 10 instead of 1. When the resource row is
        // selected, the buttons step rsSel instead, within the bounds of the name list.
        int inc = ev.metaDown() ? 10 : 1;          
        if (act == 1) {
          if (selSel != 1) level+=inc;
          else rsSel++;
          if (rsSel >= rohstoffNamen.length) rsSel = rohstoffNamen.length-1;
          repaint();
        }
        if (act == 2) {
          if (selSel != 1) level-=inc;
          else rsSel--;
          if (rsSel < 0) rsSel = 0;
          // level is kept at 10 or more.
          if (level < 10) level = 10;
          repaint();
        }
      }
    }

    if (x > 496 && y > 345 && x < 585 && y < 390 ) {
      Data dat = master.makeData(10099);
      master.sendDataObject(dat);
    }
      
    return true;
  }
  
        // 10011 Setze target und resetye
  public void sendBedarf(int bed,int rs) {
    Data dat=master.makeData(10011);
    dat.v.addElement(new Integer(bed));
    dat.v.addElement(new Integer(rs));
    master.sendDataObject(dat);
  }
        
        // 10012 WellDone
  public void sendWellDone(int am) {
      Data dat=master.makeData(10012);
      dat.v.addElement(new Integer(am));
      master.sendDataObject(dat);
  }
        
  public void paint(Graphics gi)
  {
      // Everything is drawn into the master's off-screen buffer, which drawRest hands over at the
      // end.
      Graphics g = master.getOffScreenGraphics();
      g.drawImage(bg,0,0,null);
      g.drawImage(img,30,30,null);
      g.drawImage(action,473,50,null);
      if (! botschafter) {
        g.setFont(roomFont);
        g.setColor(Color.white);
        // Shows round progress such as 3/10 centred on x 72. Only the tile that is currently lit
        // is drawn over the room image.
        g.drawString(upTo+"/"+toScore,72-g.getFontMetrics().stringWidth(upTo+"/"+toScore)/2,53);
        for (int i=0;i<5;i++)
          if (cPlay == i)
            g.drawImage(but[i],coor[i*2]+30,coor[i*2+1]+30,null);
      } // if
      else {
              // botschafter
          g.setColor(Color.black);
          // Each value is drawn in black and then in white one pixel up and left, which gives a
          // shadow. For the selected row, the white copy lands exactly on the black one, so that
          // row shows no shadow.
          g.drawString(""+level,546-g.getFontMetrics().stringWidth(""+level)/2+1,111);
          
          if (selSel > -1)
            g.drawString(""+rohstoffNamen[rsSel],546-g.getFontMetrics().stringWidth(""+rohstoffNamen[rsSel])/2+1,97);
          g.setColor(Color.white);
          g.drawString(""+level,546-g.getFontMetrics().stringWidth(""+level)/2+(selSel==0?1:0),110+(selSel==0?1:0));
          if (selSel > -1)
            g.drawString(""+rohstoffNamen[rsSel],546-g.getFontMetrics().stringWidth(""+rohstoffNamen[rsSel])/2+(selSel==1?1:0),96+(selSel==1?1:0));

      }
                  
        g.setFont(roomFont);
        FontMetrics fm = g.getFontMetrics();

        
        // Raumname mit schwarzem Rand (1 Pixel)
        g.setColor(Color.black);
        // Centres the room name on x 235, with a black copy one pixel right and down as a shadow.
        int off = fm.stringWidth(roomName)/2;        
        g.drawString(roomName,236-off,374);                  
        g.setColor(textCol);

        g.drawString(roomName,235-off,373);                  
        master.drawRest(gi);
  }
}
