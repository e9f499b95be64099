/*
 * Shows the client side of a multiplayer chip-and-card table game and turns mouse clicks into
 * moves sent to the server. getData copies four kinds of server messages into the arrays below,
 * and paint and mouseDown read those arrays. paint draws everything into the master's off-screen
 * graphics. mouseDown decides what a click means from the current phase (0 to 3) and calls
 * sendAction. construct must run before paint or mouseDown, because it fills the layout tables.
 * Message 3800 must arrive before the others, because it sets anzMitSpieler, which bounds their
 * per-player loops.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TextField;

public class VabanqueBoard extends LocalPanel implements ClientPanel {
	private static final long serialVersionUID = 7222751807153080395L;
/**
 * Side in pixels of a square table field, used by the click tests and by the card-fan steps in
 * paint: 8*65/64 is 8 and 60*65/64 is 60 in integer division.
 */
final static int feldbreite   = 65;
  /**
   * With kartenhoehe this sizes the hand-card click width (44 px) and the yellow selection frame,
   * which is (44+18) by (27+69), that is 62 by 96 px.
   */
  final static int kartenbreite = 44;
  final static int kartenhoehe  = 27;
  /**
   * The OK button is hit in x 520..605 and y 140..168 (oky+28), in phase 3 only.
   */
  final static int okbreite     = 85;

  /**
   * Number of tables for each layout, indexed by anzMitSpieler-3: 3 players get 7 tables, 4 get 9,
   * 5 get 10, 6 get 12.
   */
  final static int[] tische      = {7,9,10,12};
        
  int oky = 140;
  int okx = 520;


  Font defaultFont = new Font ("Helvetica",Font.BOLD,11);
  Font geldFont = new Font ("Helvetica",Font.BOLD,20);
  Font smallFont = new Font ("Helvetica",Font.BOLD,10);

  Graphics backG;

  Image[] vabanqueImg = new Image[32];


  TextField satzinput;

  /**
   * Order matters because paint picks images by position: 0 is the background, 1+card for large
   * hand symbols, 4+kind for small kind icons, 7+id and 13+owner for frames, 19+owner for
   * face-down cards, 25+player for seat markers, and the last two are the table and the OK button.
   */
  String[] imageNames = {"bg.jpg","bl.gif","erh.gif","fal.gif","blkl.gif","erhkl.gif","falkl.gif",
  "rahmend.gif", "rahmena.gif", "rahmenc.gif", "rahmene.gif", "rahmenf.gif", "rahmenb.gif", 
  "rahmenkld.gif", "rahmenkla.gif", "rahmenklc.gif", "rahmenkle.gif", "rahmenklf.gif", "rahmenklb.gif",
  "kleind.gif", "kleina.gif", "kleinc.gif", "kleine.gif", "kleinf.gif", "kleinb.gif",
      "ratgruen.gif","ratblau.gif","ratgelb.gif","ratlila.gif","ratweiss.gif","ratrot.gif",
      "tisch.gif","ok.jpg"};

  String[] localStrings;
  /**
   * Filled with single spaces, so the length check in paint passes and players whose names have
   * not arrived draw as blanks.
   */
  String spielerName[] = {" "," "," "," "," "," "," "," "};
  String phasentext[];

  /**
   * Top-left corner of each table field, as [layout][table][x or y].
   */
  int[][][] feldXY  = new int[4][12][2];
  int[][]   kartenXY = new int[3][2];
  /**
   * For each layout, the first table index on the right, bottom and left sides: for example,
   * layout 0 puts table 0 on top, 1-2 on the right, 3-4 on the bottom and 5-6 on the left.
   */
  int[][]   anlageXY = new int[4][3];
  
  int[] points      = new int[6];
  int[] handcards = new int[6];
  int[][] tischgewinn = new int[6][2];
  int[] ort   = new int[6];
  int[] pos      = new int[6];
  int[] posinv   = new int[6];
  int[] tischwert = new int[12];
  /**
   * Card codes per table, ended by -1 or by the 18th slot; code/3 is the owning player and code%3
   * the card kind, as paint decodes them.
   */
  byte[][] tischkarten = new byte[12][18];
  int[] tischcount = new int[12];
  int[] tischpersons = new int[12];
  boolean[] ok = new boolean[6];
  boolean[][] hat = new boolean[6][3];

  int wertchips = 5;
  int anzahlchips = 4;
  int anzahltische = 7;
  int restkarten = 9;
  /**
   * Table shown in red during phase 0.
   */
  int letzter = -1;
  /**
   * Table under evaluation in phase 3, highlighted and listed in the side panel.
   */
  int wcount = 0;

  boolean iAmPlaying = false;

  int anzMitSpieler = 0;
  int iAmId = -1;
  int round = 0;
  int phase = -1;
  int currentPlayer = -1;
  int startSpieler = -1;
  
  /**
   * Hand slot 0..2 picked in phase 1, or -1; sendAction attaches it in phase 1.
   */
  int selected = -1;
  
  boolean gelegt = false;
  boolean laufendesSpiel = false;
  Color[] col = {Color.green, Color.blue, Color.yellow, Color.magenta,Color.white, Color.red };
 Color lightBlue = new Color(100,100,255);
 

  /**
   * Each layout numbers its tables clockwise: left to right along the top, down the right side,
   * right to left along the bottom, and up the left side.
   */
  public void construct (Client master) {
    super.construct (master);
    
    // The loop runs once and places table 0 of the three-player layout at (163,78).
    for (int i=0; i<1; i++) {
      feldXY[0][i][0] = 163+i*feldbreite; 
      feldXY[0][i][1] = 78; 
    }
    feldXY[0][1][0] = 260; feldXY[0][1][1] = 136; 
    feldXY[0][2][0] = 260; feldXY[0][2][1] = 201; 
    feldXY[0][5][0] = 75; feldXY[0][5][1] = 201; 
    feldXY[0][6][0] = 75; feldXY[0][6][1] = 136; 
    
    for (int i=0; i<2; i++) {
      // Bottom row right to left: table 3 at x=200, table 4 at x=135.
      feldXY[0][i+3][0] = 200-i*feldbreite; 
      feldXY[0][i+3][1] = 260; 
    }
    
    
    for (int i=0; i<2; i++) {
      feldXY[1][i][0] = 135+i*feldbreite; 
      feldXY[1][i][1] = 78; 
    }
    feldXY[1][2][0] = 260; feldXY[1][2][1] = 136; 
    feldXY[1][3][0] = 260; feldXY[1][3][1] = 201; 
    feldXY[1][7][0] = 75; feldXY[1][7][1] = 201; 
    feldXY[1][8][0] = 75; feldXY[1][8][1] = 136; 
    for (int i=0; i<3; i++) {
      // Four-player bottom row: tables 4, 5, 6 at x = 235, 170, 105.
      feldXY[1][i+4][0] = 235-i*feldbreite; 
      feldXY[1][i+4][1] = 260; 
    }
    
    for (int i=0; i<2; i++) {
      feldXY[2][i][0] = 135+i*feldbreite; 
      feldXY[2][i][1] = 78; 
    }
    feldXY[2][2][0] = 263; feldXY[2][2][1] = 136; 
    feldXY[2][3][0] = 263; feldXY[2][3][1] = 201; 
    feldXY[2][8][0] = 68; feldXY[2][8][1] = 201; 
    feldXY[2][9][0] = 68; feldXY[2][9][1] = 136; 
    for (int i=0; i<4; i++) {
      feldXY[2][i+4][0] = 263-i*feldbreite; 
      feldXY[2][i+4][1] = 265; 
    }
    
    for (int i=0; i<4; i++) {
      feldXY[3][i][0] = 68+i*feldbreite; 
      feldXY[3][i][1] = 73; 
    }
    feldXY[3][4][0] = 263; feldXY[3][4][1] = 136; 
    feldXY[3][5][0] = 263; feldXY[3][5][1] = 201; 
    feldXY[3][10][0] = 68; feldXY[3][10][1] = 201; 
    feldXY[3][11][0] = 68; feldXY[3][11][1] = 136; 
    for (int i=0; i<4; i++) {
      // Six-player bottom row: tables 6..9 at x = 263, 198, 133, 68.
      feldXY[3][i+6][0] = 263-i*feldbreite; 
      feldXY[3][i+6][1] = 265; 
    }
    
    // Three hand-card slots at x = 394, 461, 528, all at y = 182.
    for (int i=0; i<3; i++) {
      kartenXY[i][0] = 394+i*67;
      kartenXY[i][1] = 182;
    }
    
    anlageXY[0][0] = 1; anlageXY[0][1] = 3; anlageXY[0][2] = 5; 
    anlageXY[1][0] = 2; anlageXY[1][1] = 4; anlageXY[1][2] = 7; 
    anlageXY[2][0] = 2; anlageXY[2][1] = 4; anlageXY[2][2] = 8; 
    anlageXY[3][0] = 4; anlageXY[3][1] = 6; anlageXY[3][2] = 10; 
  }

  /**
   * Loads the 10 texts that paint indexes as localStrings[0..9] and one phase title for each phase
   * 0..3, then blocks until every image with tracker ID 5 has loaded. Exceptions are swallowed, so
   * it reports success even if waiting is interrupted.
   */
  protected boolean localInit () {
    localStrings = getStringsLocal ("a",10);
    phasentext = getStringsLocal ("p",4);

    MediaTracker tracker = new MediaTracker (this);
    vabanqueImg = new Image[imageNames.length];
    for (int i=0; i<imageNames.length; i++) {
      vabanqueImg[i]= getImage (imageNames[i]);
      tracker.addImage (vabanqueImg[i], 5);
    }
    try {
      tracker.checkID(5, true);
      tracker.waitForID(5);
    } catch (Exception e) { }
    return true;
  }
  
  /**
   * Reads dat.v in order with cursor c, so the element order and types must match the sender
   * exactly; a wrong type throws ClassCastException. Each case ends with repaint.
   */
  public void getData (int typ, Data dat){
    int c = 0;

    switch(typ){
      // Full game state: scalar fields, one table index per player, then 12 values, 12 card counts
      // and 12 person counts, one of each per table.
      case 3800:
      round = ((Integer)dat.v.elementAt(c++)).intValue();
      phase = ((Integer)dat.v.elementAt(c++)).intValue();
      anzMitSpieler = ((Integer)dat.v.elementAt(c++)).intValue();
      iAmId = ((Integer)dat.v.elementAt(c++)).intValue();
      startSpieler = ((Integer)dat.v.elementAt(c++)).intValue();
      currentPlayer = ((Integer)dat.v.elementAt(c++)).intValue();
      laufendesSpiel = ((Boolean)dat.v.elementAt(c++)).booleanValue();
      restkarten = ((Integer)dat.v.elementAt(c++)).intValue();
      anzahltische = ((Integer)dat.v.elementAt(c++)).intValue();
      anzahlchips = ((Integer)dat.v.elementAt(c++)).intValue();
      wertchips = ((Integer)dat.v.elementAt(c++)).intValue();
      letzter = ((Integer)dat.v.elementAt(c++)).intValue();
      
      for (int i = 0 ; i < anzMitSpieler ; i++){
        ort[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
      for (int i = 0 ; i < 12 ; i++){
        tischwert[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
      for (int i = 0 ; i < 12 ; i++){
        tischcount[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
      for (int i = 0 ; i < 12 ; i++){
        tischpersons[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
      // Only the player whose turn it is may click tables; phase-3 OK clicks bypass this flag.
      if ((currentPlayer == iAmId) && (iAmId != -1)) iAmPlaying = true;
      else iAmPlaying = false;
      repaint ();
        
      break;
      // Each of the 12 byte arrays must hold at least 18 entries; then come rank and inverse rank
      // for each player and the three hand cards, where -1 is an empty slot.
      case 3801:
     for (int i = 0 ; i < 12 ; i++){
        byte[] tableCards = ((byte[])dat.v.elementAt(c++));
        for (int j = 0 ; j < 18 ; j++){
          tischkarten[i][j] = tableCards[j];
        }
      
      }    
      
        for (int i = 0 ; i < anzMitSpieler ; i++){
        pos[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
      for (int i = 0 ; i < anzMitSpieler ; i++){
        posinv[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
      
     for (int i = 0 ; i < 3 ; i++){
       handcards[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
      repaint ();
     break;
      // Scoring update: phase, evaluated table, names, points, two gain figures per player and OK
      // flags.
      case 3802:
      phase = ((Integer)dat.v.elementAt(c++)).intValue();
      wcount = ((Integer)dat.v.elementAt(c++)).intValue();
      
      for (int i = 0 ; i < anzMitSpieler ; i++){
        spielerName[i] = ((String)dat.v.elementAt(c++)); 
      }
      for (int i = 0 ; i < anzMitSpieler ; i++){
        points[i] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
     for (int i = 0 ; i < anzMitSpieler ; i++){
        tischgewinn[i][0] = ((Integer)dat.v.elementAt(c++)).intValue(); 
        tischgewinn[i][1] = ((Integer)dat.v.elementAt(c++)).intValue(); 
      }
    for (int i = 0 ; i < anzMitSpieler ; i++){
      ok[i] = ((Boolean)dat.v.elementAt(c++)).booleanValue();
    }
    repaint ();
     break;
      // Only the OK flags of all players change.
      case 3803:

    for (int i = 0 ; i < anzMitSpieler ; i++){
      ok[i] = ((Boolean)dat.v.elementAt(c++)).booleanValue();
    }
    repaint ();
     break;
    }          
  }



  public void setBoard () {
    repaint ();
  }
  

  /**
   * Sends a message of type 3800 with the chosen table or the OK code 3. In phase 1 the selected
   * hand slot follows it, so the caller clears selected only after this returns.
   */
  synchronized public void sendAction(int act) {
    Data dat = master.makeData(3800);
    dat.v.addElement (new Integer (act));
    if (phase == 1) dat.v.addElement (new Integer (selected));

    master.sendDataObject(dat);    
  }


  /**
   * Coordinates are converted but not used; a drag is always reported as handled.
   */
  public boolean mouseDrag(Event ev, int x, int y) {
    if (master.to.mouseDrag (x, y)) {
      repaint ();
      return true;
    } else { 
      x = master.convert (x);
      y = master.convert (y);
      return true;
    }
  }

  /**
   * master.to gets the first chance at each click. Otherwise the coordinates are converted and
   * matched against the current layout anzMitSpieler-3. The method always returns false.
   */
  public boolean mouseDown (Event evt, int x, int y) {
    System.out.println("clicked"+x+" "+y+" in phase"+phase+" as "+iAmId+" curr "+currentPlayer+" Iampl "+iAmPlaying);
    if (master.to.mouseDown(x, y)) {
      repaint ();
      return true;
    } else {     
      x = master.convert (x);
      y = master.convert (y);
      if (iAmPlaying) {
        if (phase == 0) {
          for (int i=0; i< tische[anzMitSpieler - 3]; i++) if (x > feldXY[anzMitSpieler-3][i][0] && x < feldXY[anzMitSpieler-3][i][0]+feldbreite && y >feldXY[anzMitSpieler-3][i][1] && y < feldXY[anzMitSpieler-3][i][1]+feldbreite) sendAction(i);
} 
        if (phase == 1) {                       
          // A table click counts only when a hand card is already selected, and selected resets
          // after the send. The card loop then runs on the same click, and it checks the left,
          // right and top edges of a slot.
          for (int i=0; i< tische[anzMitSpieler - 3]; i++) if (x > feldXY[anzMitSpieler-3][i][0] && x < feldXY[anzMitSpieler-3][i][0]+feldbreite && y >feldXY[anzMitSpieler-3][i][1] && y < feldXY[anzMitSpieler-3][i][1]+feldbreite) if (selected > -1) {sendAction(i); selected = -1;}
          for (int i=0; i< 3; i++) if (x > kartenXY[i][0] && x <kartenXY[i][0]+kartenbreite && y > kartenXY[i][1] && !ok[iAmId]) selected = i;
            
        }
        if (phase == 2) {
          // Only the own table and the next four clockwise may be chosen, wrapping past the last.
          // With 7 tables and ort 5, tables 5, 6, 0, 1 and 2 pass (0: 0+7-5=2 < 5), while 3 and 4
          // fail.
          for (int i=0; i< tische[anzMitSpieler - 3]; i++) if (x > feldXY[anzMitSpieler-3][i][0] && x < feldXY[anzMitSpieler-3][i][0]+feldbreite && y >feldXY[anzMitSpieler-3][i][1] && y < feldXY[anzMitSpieler-3][i][1]+feldbreite && ((ort[iAmId] <= i && i - ort[iAmId] < 5) || (ort[iAmId] > i && i +  tische[anzMitSpieler - 3] - ort[iAmId] < 5))) sendAction(i);
               
        }
      }    
      // Any seated player, not only the current one, may confirm the evaluation.
      if ((iAmId>-1) && (phase == 3) && (x>okx) && (x<okx+okbreite) && (y>oky) && (y<oky+28)) {
        sendAction(3);
      }
      repaint ();
    }
    // Top-left corner click requests leaving; x and y are converted only if master.to did not take
    // the click.
    if (x > 0 && x < 40) {
      if (y < 40) master.sendLeave();
    }
    return(false);
  }

  /**
   * Draws the whole board into the master's off-screen graphics each time, then passes g to
   * master.drawRest.
   */
  public void paint (Graphics g) {
    backG = master.getOffScreenGraphics ();
    backG.drawImage (vabanqueImg[0], 0, 0, this);
    FontMetrics fm = backG.getFontMetrics (geldFont);
    FontMetrics fmsc = backG.getFontMetrics (defaultFont);
    backG.setColor (Color.black);
    backG.setFont (defaultFont);
    backG.drawString (localStrings[8],425,14);
    backG.drawString (localStrings[5],465,14);
    backG.drawString (localStrings[0],565,14);
    if (laufendesSpiel) {
      backG.drawString (localStrings[1]+" "+(round+1),400,150);
      backG.drawString (phasentext[phase],400,135);
      if (phase == 0) { 
      backG.drawString (localStrings[2]+" "+wertchips,400,165);
      // Remaining-chip text: with 8 chips, 4 players and round 0 the remainder is 0, so it shows
      // 5-0-2 = 3; with 9 chips it would show 4-0-2 = 2.
      if (anzahlchips % anzMitSpieler == 0) backG.drawString((5-round-anzahlchips/anzMitSpieler)+". "+localStrings[7]+" "+(4-round)+" "+localStrings[9],515,165);
      else backG.drawString((4-round-anzahlchips/anzMitSpieler)+". "+localStrings[7]+" "+(4-round)+" "+localStrings[9],515,165);
      }
      }
      // First pass draws the player list in black one pixel down and right, so the coloured second
      // pass shows a shadow. Points are multiplied by 1000 and right-aligned at x=605 with
      // stringWidth.
      for (int i=0; i<anzMitSpieler; i++)
        if (spielerName != null && spielerName[i]!=null && spielerName[i].length() > 0) {
          backG.setFont(defaultFont);
          backG.drawString((posinv[i]+1)+"",427,27+i*13);
          if (currentPlayer == i) backG.drawString("* "+spielerName[i],466,26+i*13);
          else backG.drawString(spielerName[i],466,26+i*13);
          backG.drawString (" "+(points[i]*1000),605 - fmsc.stringWidth(" "+points[i]*1000),26+i*13);
          
        }

      for (int i=0; i<anzMitSpieler; i++)
        if (spielerName != null && spielerName[i]!=null && spielerName[i].length() > 0) {
          backG.setColor (col[i]);
          backG.setFont(defaultFont);
          backG.drawString((posinv[i]+1)+"",426,26+i*13);
          if (currentPlayer == i) backG.drawString("* "+spielerName[i],465,25+i*13);
          else backG.drawString(spielerName[i],465,25+i*13);
          backG.drawString (" "+(points[i]*1000),604 - fmsc.stringWidth(" "+points[i]*1000),25+i*13);
        }

        for (int i = 0 ; i < 3 ; i++) {
          
          // Draws the slot frame in the own player's image and the large symbol of card kind
          // handcards[i].
          if ((handcards[i] > -1) && (iAmId > -1)) {
            backG.drawImage(vabanqueImg[7+iAmId], kartenXY[i][0], kartenXY[i][1],this);

            backG.drawImage(vabanqueImg[handcards[i]+1], kartenXY[i][0]+9, kartenXY[i][1]+32, this);
            if (selected == i) {
              backG.setColor(Color.yellow);
              backG.drawRect(kartenXY[i][0],kartenXY[i][1], kartenbreite + 18, kartenhoehe + 69);
            }
          }
        }

        backG.setColor (Color.black);
        if (laufendesSpiel) {
          for (int i = 0 ; i < tische[anzMitSpieler - 3]; i++) { 
            int k=0;
            int l=0;
            int[] offsetXY = new int[2];
            int[] incXY = new int[2];
            int[] inc6XY = new int[2];
            int inarow = 4;
            // Picks the fan direction by side. Top tables fan above (y-44), with 6 per row
            // stepping 8 px right and each further row 8 px higher. Right tables start 60 px
            // right, with 4 per column stepping down and further columns 8 px right. Bottom and
            // left tables mirror these. Card 7 on a top table lands at x+8 (7%6=1) and y-44-8
            // (7/6=1).
            if (i<anlageXY[anzMitSpieler - 3][0]) {offsetXY[1]=-kartenbreite; incXY[0] = 8*feldbreite/64; inc6XY[1]=-8*feldbreite/64; inarow = 6;}
            else if (i<anlageXY[anzMitSpieler - 3][1]) {offsetXY[0]=60*feldbreite/64; incXY[0] = 0; incXY[1] = 8*feldbreite/64;inc6XY[0]=8*feldbreite/64;inarow = 4;}
            else if (i<anlageXY[anzMitSpieler - 3][2]) {offsetXY[1]=60*feldbreite/64; incXY[0] = 8*feldbreite/64; inc6XY[1]=8*feldbreite/64; inarow = 6;}
            else {offsetXY[0]=-27*feldbreite/64; incXY[0] = 0; incXY[1] = -l+8*feldbreite/64;inc6XY[0]=-8*feldbreite/64;inarow = 4;}
            backG.setFont(geldFont);
            // The red or yellow set here also colours the table value below, until black is
            // restored after the markers.
            if ((phase==0) && (letzter == i)) backG.setColor(Color.red);
            backG.drawImage(vabanqueImg[vabanqueImg.length-2], feldXY[anzMitSpieler - 3][i][0],feldXY[anzMitSpieler - 3][i][1],this);
            if ((phase==3) && (wcount == i))     {
              backG.setColor(Color.yellow);
              backG.drawRect(feldXY[anzMitSpieler - 3][i][0],feldXY[anzMitSpieler - 3][i][1],feldbreite-5,feldbreite-5);
            }
             
            // Value text is centred on x+30 of the field, using the large font's width.
            backG.drawString(tischwert[i]+"",feldXY[anzMitSpieler - 3][i][0]+30 - fm.stringWidth(tischwert[i]+"")/2, feldXY[anzMitSpieler - 3][i][1]+feldbreite - 27);
             
             
            for (int j = 0 ; j < anzMitSpieler ; j++)
              if (ort[j] == i)  {
                
                // Each player seated at this table gets a 9 by 16 marker, 10 px right of the
                // previous one. clipRect only narrows the clip of the Graphics it is called on, so
                // a Graphics is fetched again from master before the next drawing.
                backG.clipRect(feldXY[anzMitSpieler - 3][i][0]+5+k*10,feldXY[anzMitSpieler - 3][i][1], 9, 16);
                backG.drawImage(vabanqueImg[25+j], feldXY[anzMitSpieler - 3][i][0]+5+k*10,feldXY[anzMitSpieler - 3][i][1],this);
                backG = master.getOffScreenGraphics ();
                k++;
            }
            
            backG.setColor (Color.black);
            while (l < tischkarten[i].length && tischkarten[i][l]> -1) {
              
              // On the table under evaluation the cards show their owner frame and kind; elsewhere
              // only the owner's face-down image.
              if ((phase == 3) && (wcount == i)) {
                backG.drawImage(vabanqueImg[13+tischkarten[i][l] / 3],feldXY[anzMitSpieler - 3][i][0] + offsetXY[0] + l%inarow*incXY[0] + (l/inarow)*inc6XY[0], feldXY[anzMitSpieler - 3][i][1] + offsetXY[1] + l%inarow*incXY[1] + (l/inarow)*inc6XY[1] , this);
                backG.drawImage(vabanqueImg[4+tischkarten[i][l] % 3],feldXY[anzMitSpieler - 3][i][0]+3 + offsetXY[0] + l%inarow*incXY[0] + (l/inarow)*inc6XY[0], feldXY[anzMitSpieler - 3][i][1]+13 + offsetXY[1] + l%inarow*incXY[1] + (l/inarow)*inc6XY[1], this);
              }
              else  {
                backG.drawImage(vabanqueImg[19+tischkarten[i][l] / 3],feldXY[anzMitSpieler - 3][i][0] + offsetXY[0] + l%inarow*incXY[0] + (l/inarow)*inc6XY[0], feldXY[anzMitSpieler - 3][i][1] + offsetXY[1] + l%inarow*incXY[1] + (l/inarow)*inc6XY[1] , this);
       
      }
                l++;
            }
            
            
          }
          
          
      }
      
      backG.setFont(defaultFont);
      backG.setColor(Color.black);
      // Evaluation panel: clears hat, marks which player holds which card kind on table wcount,
      // and lays those cards in a row 26 px apart from x=394.
      if ((phase==3) && laufendesSpiel) {
        for (int i = 0 ; i < 6 ; i++)
          for (int j = 0 ; j < 3 ; j++) hat[i][j] = false;
        
        for (int j = 0 ; j < 18 ; j++) {
          
          if (tischkarten[wcount][j] > -1) {
            hat[tischkarten[wcount][j]/3][tischkarten[wcount][j]%3] = true;
            backG.drawImage(vabanqueImg[13+tischkarten[wcount][j] / 3],+394+j*26,169,this);
            backG.drawImage(vabanqueImg[4+tischkarten[wcount][j] % 3],394+3+j*26,169+13,this);
          }
        }
            backG.setColor(Color.black);
       
        
        backG.setColor(Color.white);
       
       
        
        // The OK button is shown until this player has confirmed.
        if ((iAmId > -1) && (!ok[iAmId]))  {
          backG.drawImage(vabanqueImg[vabanqueImg.length-1], 525,140,this);
          backG.drawString("OK",525+30,140+21);
        }
        backG.drawString (localStrings[3]+" "+(wcount+1),394,230);
        backG.drawString (localStrings[4],494,230);
      
        backG.drawString (localStrings[5],394,243);
        backG.drawString (localStrings[6],554,243);
        backG.drawImage(vabanqueImg[4], 494, 231,this);
        backG.drawImage(vabanqueImg[5], 514, 231,this);
        backG.drawImage(vabanqueImg[6], 534, 231,this);
         
        // One line per player: name, a star under each held kind, and the two gain figures.
        for (int i = 0 ; i < anzMitSpieler ; i++) {
      
        backG.drawString (spielerName[i],394,260+i*22);  
        if (hat[i][0]) backG.drawString("  *  ",494,260+i*22);  
      
        if (hat[i][1]) backG.drawString("  *  ",514,260+i*22);  
      
        if (hat[i][2]) backG.drawString("  *  ",534,260+i*22);
        backG.drawString (tischgewinn[i][0]+"",554,260+i*22);
        backG.drawString (tischgewinn[i][1]+"",584,260+i*22);  
      }
    }
    // The base image is drawn last, so it lies over the board at (2,2).
    backG.drawImage (master.baseImage[0], 2, 2, this);
    master.drawRest (g);
  }
}
