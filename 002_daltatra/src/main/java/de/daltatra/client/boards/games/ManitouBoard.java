/*
 * Client-side board for a four-player herd card game: it draws three herds with each player's
 * cards, a floating panel for picking cards or holding the hand, and a name bar per player. Server
 * messages reach getData, which overwrites the board fields and sets one of three modes:
 * chooseEight, play or results. Mouse handlers read those same fields, move cards between stapel
 * and choosenCards or start drags, and send replies through the send methods. paint renders the
 * whole state off-screen on every repaint.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

/**
 * Class that represents the Board
 */
public class ManitouBoard extends LocalPanel implements ClientPanel {
     private static final long serialVersionUID = 4226776601914024890L;
 Font fontDefault , fontNamen, fontHerde;
 String localStrings[];
 Image backImage;
 Graphics backG;
 /**
  * Default player colours as RGB; construct may replace them, and localInit tints the card images
  * from them.
  */
 int col[] = {0xeb8266, 0x6faa54, 0xbcbcef, 0xf2cdb1};
 /**
  * A name is drawn only if it has more than one character, so these empty defaults leave a
  * player's bar blank.
  */
 String spielerName[] = { "", "", "", "", "", "" };
 int spielerPunkte[] = new int[4];

 String imageNames[] = {
	"herde.gif", "1.gif", "2.gif", "3.gif", "4.gif", "5.gif",
	"6.gif", "7.gif", "8.gif", "9.gif", "10.gif", "16.gif", 
	"17.gif", "18.gif", "19.gif", "20.gif", "ok.gif", "bar.gif", "background.jpg", "bar1.gif", "bar2.gif"
 };

 /**
  * Indexed like imageNames; card value v maps to image v for 1..10 and to v-5 for values above 10,
  * so 17 uses index 12, which loads "17.gif".
  */
 Image manitouImg[];
 /**
  * Per-player tinted copies of images 1..15; index 0 stays null.
  */
 Image playerImg[][] = new Image[4][16];

 boolean iAmPlaying = false;
 int anzSpieler = 0;
 int iAmId = -1;
 int currentRound = 0;
 int currentPlayer = -1;
 int currentMove = -1;
 int startSpieler = -1;
 int stratege = -1;
 int karten = -1;
 int meineKarten = 0;
 boolean results = false;
 boolean play = false;
 boolean chooseEight = false;
 int chooseCount = 8;

 /**
  * Horizontal spacing of the three herds and their left/top origin; drop and preview code divide
  * by hd to find the herd under the pointer.
  */
 int hd = 138;
 int hx = 10; 
 int hy = 40;
 /**
  * Top-left of the floating panel (chooser or hand); ceOffX of -1 means the panel is not being
  * dragged.
  */
 int ceX = 100; 
 int ceY = 100;
 int ceOffX = -1, ceOffY = -1;
 /**
  * Top-left of the dragged hand card, set during a drag; plOffX of -1 means no drag, and plTile is
  * the hand slot being dragged.
  */
 int plX = 100; 
 int plY = 100;
 int plOffX = -1, plOffY = -1;
 int plTile = -1;
 /**
  * Per herd: two player indices that colour the herd numbers, a value, and the player index that
  * colours that value and picks its column; -1 means none.
  */
 int resultSet[][] = new int[3][4];
 
 // ***boardDaten***
 Integer handCards[] = new Integer[3];
 Vector choosenCards = new Vector();
 Vector stapel = new Vector();
 int herde[][] = new int[3][2];
 Vector anHerde[][] = new Vector[3][4];

 /**
  * create a new board
  */
 public ManitouBoard() {
    // Random herds and twelve stapel cards 1..10 fill the board until getData overwrites them.
    for(int i = 0; i < 3; i++) {
      herde[i][0] = rnd(5); herde[i][1] = rnd(10); 
      for(int j = 0; j < 4; j++) {
         stapel.addElement(new Integer(rnd(10)+1));
         anHerde[i][j] = new Vector();
      }
    }
  }

  public void construct( Client master ) {
    super.construct( master );
    for (int i = 0; i < 4; i++) {
       int wi = col[i];
       // Parameters ManitouColor1..4 are hex strings; the tinted images are built from col in
       // localInit and never rebuilt, so a change made after that would not reach them.
       String w = master.med.getParameter("ManitouColor" + (i+1));
       if (w != null) wi = Integer.parseInt( w.trim(), 16);
       col[i] = wi;
    }
  }

  protected boolean localInit() {
    localStrings = getStringsLocal("t", 5);

    fontDefault = getFontLocal("defaultFont");
    fontNamen = getFontLocal("nameFont");
    fontHerde = getFontLocal("herdeFont");
    MediaTracker tracker = new MediaTracker(this);
    // load pictures
    manitouImg = new Image[imageNames.length];
    for (int i = 0; i < (imageNames).length; i++) {
       manitouImg[i] = getImageLocal(imageNames[i]);
       tracker.addImage(manitouImg[i], 5);
    }
    try {
       // Starts loading every image under tracker id 5 and blocks until done; any failure is
       // swallowed and the board draws whatever loaded.
       tracker.checkID(5, true);
       tracker.waitForID(5);
    } catch (Exception e) { }
    
    for (int pl = 0; pl < 4; pl++) 
      for (int i = 1; i < 16; i++) {
       	playerImg[pl][i] = createImage(new FilteredImageSource(manitouImg[i].getSource(), new ImageColorFilter(col[pl])));
      }
    return true;
  }

  /**
   * Every message is read in sequence through the cursor c, so the field order below must match
   * the server exactly.
   */
  public void getData(int typ, Data dat) {
    int c = 0;
    switch (typ) {
       case 800: // gameView
          // For each of three herds: two numbers, then for each of four players a count followed
          // by that many card values.
          for (int i = 0; i < 3; i++) {
             herde[i][0] = ((Integer) dat.v.elementAt(c++)).intValue();
             herde[i][1] = ((Integer) dat.v.elementAt(c++)).intValue();
             for (int sp = 0; sp < 4; sp++) {
                int menge = ((Integer) dat.v.elementAt(c++)).intValue();
                anHerde[i][sp].removeAllElements();
                for (int j = 0; j < menge; j++) 
                   anHerde[i][sp].addElement(new Integer(((Integer) dat.v.elementAt(c++)).intValue()));
             }
          }
          repaint();
       break;
       case 801:
          // Six header ints, then a phase-specific payload that is read only when iAmId is not -1.
          anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
          iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
          currentRound = ((Integer) dat.v.elementAt(c++)).intValue();          
          currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();  
          startSpieler = ((Integer) dat.v.elementAt(c++)).intValue();  
          int phase = ((Integer) dat.v.elementAt(c++)).intValue();  

          if ((currentPlayer == iAmId) && (iAmId != -1))
             iAmPlaying=true;
          else
             iAmPlaying=false;             
          
          if (iAmId > -1) {
             if (phase == 0) { // stapel wählen
                int anzStapel = ((Integer) dat.v.elementAt(c++)).intValue(); 
                stapel.removeAllElements();
                choosenCards.removeAllElements();
                for (int i = 0; i < anzStapel; i++) 
                  stapel.addElement(new Integer(((Integer) dat.v.elementAt(c++)).intValue()));           
                // Choose 7 cards if the next seat wraps to the start player, else 8; with 3
                // players, start 0 and iAmId 2, (2+1)%3 is 0, giving 7.
                chooseEight = true; chooseCount = ((iAmId+1)%anzSpieler==startSpieler) ? 7 : 8;  
                play = false; results = false;
             }
             if (phase == 1) { // spielen
                for (int i = 0; i < 3; i++) {
                   // A value of -1 marks an empty hand slot.
                   int wert = ((Integer) dat.v.elementAt(c++)).intValue();  
                   if (wert == -1) 
                      handCards[i] = null;
                   else
                      handCards[i] = new Integer(wert);
                }
                chooseEight = false; play = true; results = false;
             }        
             if (phase == 2) { // auswertungen
                for (int i = 0; i < 3; i++) 
                   for (int j = 0; j < 4; j++) 
                      resultSet[i][j] = ((Integer) dat.v.elementAt(c++)).intValue();  
                chooseEight = false; play = false; results = true;
             }        
          }
          repaint();
       break;
       case 802:
          for (int i = 0; i < 4; i++) {
            spielerName[i] = (String) dat.v.elementAt(c++);
            spielerPunkte[i] = ((Integer) dat.v.elementAt(c++)).intValue(); 
          }
       break;
    }
  }

  public void setBoard(int[] all) {
    repaint();
  }

  public synchronized void sendPlayedCard(int nr, int where) {
     // Every reply uses type 800; its first value selects the action: 0..2 is a herd to play on,
     // -1 a chosen set, -2 continue.
     Data dat = master.makeData(800); 
     dat.v.addElement(new Integer(where)); 
     dat.v.addElement(new Integer(nr)); 
     master.sendDataObject(dat);
  }

  public synchronized void sendChoosenCards() {
     Data dat = master.makeData(800); 
     dat.v.addElement(new Integer(-1)); 
     // Always exactly eight entries after the marker, padded with -1 when seven cards were chosen.
     for (int i = 0; i < 8; i++)
       if (choosenCards.size() > i)
         dat.v.addElement((Integer) choosenCards.elementAt(i)); 
       else
         dat.v.addElement(new Integer(-1)); 
     master.sendDataObject(dat);
  }
  
  public synchronized void sendContinue() {
     Data dat = master.makeData(800); 
     dat.v.addElement(new Integer(-2)); 
     master.sendDataObject(dat);
  }
  
  /**
   * return a random number
   */
  public int rnd(int x) { return (int)(Math.random() * x); }

  public boolean mouseDrag(Event ev, int x, int y) {
    if (master.to.mouseDrag(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x); y = master.convert(y);
    // A drag only moves the panel or card while the pointer stays inside this area; outside it the
    // last position is kept.
    if ((ceOffX > -1) && (x > 13) && (x < 600) && (y > 0) && (y < 380)) { 
       ceX = x - ceOffX; ceY = y - ceOffY; repaint(); 
    }
    if ((plOffX > -1) && (x > 13) && (x < 600) && (y > 0) && (y < 380)) { 
       plX = x - plOffX; plY = y - plOffY; repaint(); 
    }
    return false;
  }

  public boolean mouseUp(Event ev, int x, int y) {
    x = master.convert(x); y = master.convert(y);
    if (play && (plOffX > -1)) { // karte aufgespielt?
       // Herd under the pointer: (x-5)/138, so x=300 gives herd 2; integer division truncates
       // toward zero, so x slightly below 5 still gives herd 0.
       int wo = (x - hx / 2)  / hd;
       // Releasing over the hand itself cancels the play.
       boolean overHand = (x > ceX) && (x < ceX+32*3) && (y > ceY) && (y < ceY+32);
       if ((wo >= 0) && (wo < 3) && !overHand) {
          System.out.println("Droped on "+wo);
          sendPlayedCard(plTile, wo);
       }
       plOffX = -1;
       repaint();
    }
    return false;
  }
  
  public boolean mouseDown(Event ev, int x, int y) {
    if (master.to.mouseDown(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x); y = master.convert(y);
    // The 14-pixel strip above the panel is its title bar and starts a panel drag in any mode.
    if ((x > ceX) && (x < ceX+32*7) && (y > ceY-14) && (y < ceY)) { // bar?
       ceOffX = x - ceX; ceOffY = y - ceY; return true;
    } else
      ceOffX = -1;
    // In results mode any other click acknowledges and asks the server to continue.
    if (results)
       sendContinue();
    if (play) {
       if ((x > ceX) && (x < ceX+32*3) && (y > ceY) && (y < ceY+32)) { // hand gedrückt?
          // The offset within the hand row picks the slot; clicking an empty slot does not start a
          // drag.
          plOffX = x - ceX; plOffY = y - ceY; plTile = plOffX / 32;
          if (handCards[plTile] == null)
             plOffX = -1;
          return true;
       } else
          plOffX = -1;
    }
    if (chooseEight) {
      int le = choosenCards.size();
      boolean emptyStapel = stapel.size()==0;
      // The OK slot exists when the choice is full, or one short with the stapel empty. With
      // chooseCount 8 and eight chosen, the strip shows nine slots centred on x=289 and OK spans x
      // 401..433.
      if (((le == chooseCount) || ((le == chooseCount-1) && (emptyStapel))) && 
          (x > (289+(le-1)*16)) && (x < (289+(le+1)*16)) && (y > 358) && (y < 390)) {
         sendChoosenCards();
         System.out.println("Selected OK!");         
         chooseEight = false;
         for (int i = 0; i < 3; i++)
           handCards[i] = (Integer) choosenCards.elementAt(i);
         repaint();
         return true;
      }
      // Displayed slot count: one extra for OK when full, or chooseCount when the stapel is empty;
      // must match the layout in paint.
      if (le == chooseCount) le = chooseCount+1;
      else if (emptyStapel) le = chooseCount;
      if ((x > (289-le*16)) && (x < (289+le*16)) && (y > 358) && (y < 390)) {
        int fx = (x - (289-le*16)) / 32;
        // Clicks on the OK slot fall past the chosen cards and remove nothing.
        if (fx < choosenCards.size()) {
          stapel.addElement(choosenCards.elementAt(fx));
          choosenCards.removeElementAt(fx);
          repaint();
        }       
      }
      // The stapel grid is 7 wide and 3 high; row-major index col+row*7. No card can be added once
      // the displayed count reaches chooseCount.
      if ((x > ceX) && (x < ceX+32*7) && (y > ceY) && (y < ceY+3*32) && (le < chooseCount)) {
        int fx = ((x - ceX)/32) + ((y - ceY)/32)*7;
        if (fx < stapel.size()) {
          choosenCards.addElement(stapel.elementAt(fx));
          stapel.removeElementAt(fx);
          repaint();
        }
      }
    }    
    // Fixed leave button area.
    if ((x > 500) && (y > 344) && (y < 368) && (x < 594))
      master.sendLeave();
    return false;
  }

  public void paint(Graphics g) {
    // All drawing goes to the master's off-screen graphics; g is only passed to master.drawRest at
    // the end.
    backG = master.getOffScreenGraphics();
    backG.setColor(Color.black);
    backG.fillRect(0, 0, 610, 392);

    backG.setFont(fontNamen);
    
    for (int i = 0; i < 4; i++) {
       // Four name bars in a 2x2 grid; each text is drawn once in black one pixel lower-right,
       // then in the player's colour, as a shadow.
       backG.drawImage(manitouImg[17], (i % 2) * 305, 0 + (i / 2) * 20, this);
       backG.setColor(Color.black);
       if (spielerName[i].length() > 1) {   
          FontMetrics fm = backG.getFontMetrics(); int puWi = fm.stringWidth(""+spielerPunkte[i]);
          // localStrings 0/1 wrap the current player's name and 2/3 the start player's name.
          String spNam = currentPlayer == i ? localStrings[0] + spielerName[i] + localStrings[1] : spielerName[i];
          spNam = startSpieler == i ? localStrings[2] + spNam + localStrings[3] : spNam;
          backG.drawString(spNam, (i % 2) * 305 +  10, 0 + (i / 2) * 20 + 15);
          backG.drawString(""+spielerPunkte[i], (i % 2) * 305 + 296 - puWi, 0 + (i / 2) * 20 + 15);
          backG.setColor(new Color(col[i]));
          backG.drawString(spNam, (i % 2) * 305 +  9, 0 + (i / 2) * 20 + 14);
          backG.drawString(""+spielerPunkte[i], (i % 2) * 305 + 295 - puWi, 0 + (i / 2) * 20 + 14);
       }
    }
    
    backG.drawImage(manitouImg[18], 0, 40, this);
    boolean hidden = false;
    for (int i = 0; i < 3; i++) {
      backG.drawImage(manitouImg[0], i * hd + hx, hy, this);
      backG.setFont(fontHerde);
      if (results && (resultSet[i][0] > -1))
         backG.setColor(new Color(col[resultSet[i][0]]));
      else
         backG.setColor(Color.black);
      backG.drawString(""+herde[i][0], i * hd + hx + 10, hy + 30);
      if (results && (resultSet[i][1] > -1))
         backG.setColor(new Color(col[resultSet[i][1]]));
      else
         backG.setColor(Color.black);
      if (herde[i][1] > 0) backG.drawString(""+herde[i][1], i * hd + hx + 90, hy + 108);

      if (results) {
         backG.setFont(fontDefault);
         if (resultSet[i][3] > -1) {
             backG.setColor(new Color(col[resultSet[i][3]]));
             backG.drawString(localStrings[4]+resultSet[i][2], i * hd + hx + (resultSet[i][3] * 32), hy + 124);
         }
      }
      
      for (int pl = 0; pl < 4; pl++) {
        int st = anHerde[i][pl].size();
        for (int r = 0; r < st; r++) {
          hidden = false;
          int fg = ((Integer) anHerde[i][pl].elementAt(r)).intValue();
          // Negative values are face-down cards, drawn untinted from manitouImg instead of the
          // player's colour.
          if (fg < 0) { fg = -fg; hidden = true; }
          if (fg > 10) fg = fg - 5;
          if (hidden)
             backG.drawImage(manitouImg[fg], i*hd+hx+pl*32, hy+128+r*32, this);
          else
             backG.drawImage(playerImg[pl][fg], i*hd+hx+pl*32, hy+128+r*32, this);
        }
        // draw the dragged card as preview on the herd below it
        if (play && (plOffX > -1) && (pl == iAmId)) {
           // plX+plOffX equals the last dragged pointer x, so this picks the same herd mouseUp
           // would drop on; the preview goes in the player's column just below the existing cards.
           int wo = (plX + plOffX - hx / 2)  / hd;
           if (wo == i) {
              int fgd = handCards[plTile]; 
              if (fgd > 10) fgd = fgd - 5;
              backG.drawImage(playerImg[pl][fgd], i*hd+hx+pl*32, hy+128+st*32, this);
           }
        }
      }
    }

    if (chooseEight) { // die 8 stapel karten
      backG.setColor(Color.gray);
      backG.fill3DRect(ceX, ceY-15, 224, 111, true);
      backG.drawImage(manitouImg[20], ceX, ceY-14, this);
      int r = 0; // der nun verbliebene stapel
      for (int y = 0; y < 3; y++)
        for (int x = 0; x < 7; x++) {
          if (r < stapel.size()) {
             int fg = ((Integer) stapel.elementAt(r++)).intValue();
             if (fg > 10) fg = fg - 5;
             backG.drawImage(manitouImg[fg], ceX+x*32, ceY+y*32, this);
          }
        }

      int le = choosenCards.size();
      boolean emptyStapel = stapel.size()==0;
      if (le == chooseCount) le = chooseCount+1;
      else if (emptyStapel) le = chooseCount;
      
      if (le > 0) backG.fill3DRect(289-le*16-2, 356, le*32+4, 36, true);
      for (int x = 0; x < le; x++) {
        // The OK image fills slot chooseCount, or slot chooseCount-1 when the stapel is empty and
        // the choice is one short.
        if ((x != chooseCount) && ((x != chooseCount-1) || (!emptyStapel) || (choosenCards.size() == chooseCount))) {
           int fg = ((Integer) choosenCards.elementAt(x)).intValue();
           if (fg > 10) fg = fg - 5;
           backG.drawImage(manitouImg[fg], 289-le*16+x*32, 358, this);
        } else
           backG.drawImage(manitouImg[16], 289-le*16+x*32, 358, this);
      } 
    }

    if (play) {
        backG.setColor(Color.gray);
        backG.fill3DRect(ceX-2, ceY-15, 32*3+4, 32+15, true);
        backG.drawImage(manitouImg[19], ceX, ceY-14, this);
        for (int x = 0; x < 3; x++) {
           if (handCards[x] != null) {
              int fg = handCards[x]; 
              if (fg > 10) fg = fg - 5;
              backG.drawImage(manitouImg[fg], ceX+x*32, ceY, this);
           }
        }

        // draw the card being dragged
        if (plOffX > -1) {
             int fg = handCards[plTile]; 
             if (fg > 10) fg = fg - 5;
             // plX is the pointer minus plOffX, which already includes plTile*32, so adding it
             // back keeps the card under the pointer at the grab offset.
             backG.drawImage(manitouImg[fg], plX+plTile*32, plY, this);
        }
    }
    
    
    master.drawRest(g); 
  } // paint

} // ManitouBoard
