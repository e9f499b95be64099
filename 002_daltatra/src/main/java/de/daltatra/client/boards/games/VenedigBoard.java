/*
 * Renders a Venice board game's state as sent by a server and turns mouse input into encoded
 * actions sent back through master. getData takes server messages: types 700 and 703 queue board
 * snapshots or animation lists in history, 701 sets phase, ids, hand cards, markers and slots, and
 * 702 sets scores and names. The run loop on its own thread takes history entries in order,
 * applies them through getBoard, and plays staggered flying-object animations before taking the
 * next one. paint and the mouse handlers share one scaled geometry (co, handKX/handKY,
 * slotX/slotY, counterPos), so hit tests match what was drawn. Pieces and fields travel as packed
 * ints: bits 0-2 type, 3-5 island, 6-8 column, 9-11 row and 12-14 rotation.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

/**
 * Also a Runnable whose run method drains the history queue and drives animations.
 */
public class VenedigBoard extends LocalPanel implements ClientPanel,Runnable{

  private static final long serialVersionUID=3791086034876764305L;

  /**
   * FIFO of Vect payloads from message types 700 and 703; run always takes element 0 and removes
   * it.
   */
  Vector history = new Vector();
  Font fontDefault,fontName,fontName2;
  /**
   * w is the reference layout width that co scales from; gameHeight is the reference height of the
   * board, used for the bottom row.
   */
  final int w=1220, gameHeight=784;
  
  /**
   * Per island, rows of hex fields; 1 marks a field that exists. Row lengths differ, so loops use
   * each row's own length. Rows per island are 8,6,8,4,4, which gives the feldOffset values
   * 0,8,14,22,26 and the 30 bytes of sumpf. No row is longer than 8, so a column fits the 3 bits
   * of a packed int.
   */
  int[][][] inseln = new int[][][] {
  { 
    {0,0,1,1,0,0,0,0},{0,1,1,1,0,0,0,0},
    {0,1,1,1,0,0,0,0},{1,1,1,1,0,0,0},
    {0,1,1,1,1,0,0},{0,1,1,1,1,1,0},
    {0,0,0,0,1,1,1},{0,0,0,0,1,1,0} },
  { 
    {1,1,1,1,0,0,0},{1,1,1,1,1,1,0},
    {0,0,1,1,1,1,1},{0,0,1,1,1,1,0},
    {0,0,0,1,1,1,0},{0,0,1,1,1,0,0}, 
    },
  { 
    {1,1,1,0,0,0},{1,1,1,1,0,0},{0,0,1,1,1,0},{0,0,1,1,1,0},
    {0,0,0,1,1,1},{0,0,1,1,1,0},{0,0,1,1,1,1},{0,1,1,1,1,0} ,
    },
  { 
    {1,1,0,0,0,0,0,0},{1,1,0,0,0,0,0,0},{1,1,1,1,1,1,1,1},{0,0,0,0,1,1,1,0} 
    },
  { 
    {0,1,1,1,1,1},{1,1,1,1,1,1},{1,1,1,1,1,0},{0,1,1,0,0,0} 
    },
  };
  
  
  /**
   * Score track as x,y pairs in reference coordinates, 60 pairs in all; score p (1..60) uses pair
   * p-1.
   */
  public int gondelPos[] = { 1024,634, 1032,586, 1029,539, 1001,498, 958,473, 905,484, 843,484, 779,485, 720,484, 
      660,470, 607,484, 552,485, 489,484, 429,482, 370,482, 306,479, 286,442, 239,384, 187,386,
      123,378, 96,337, 69,288, 42,237, 68,187,  101,137, 132,88, 164,42, 221,39, 274,36, 313,66,
      331,107, 369,137, 422,130, 469,127, 522,127, 569,147, 596,186, 651,189, 701,188, 737,238, 
      765,284, 735,331, 703,384, 673,430, 660,483, 635,527, 604,578, 572,628, 519,631, 464,633, 
      405,631, 365,595, 316,588, 255,585, 199,589, 142,584, 88,587, 46,571, 37,525, 44,465};
  /**
   * Reference x positions of the six supply counts drawn at the bottom; mouseMove uses the first
   * five for info bubbles.
   */
  public int restPos[] = { 620,708, 808,908, 984,1044};
  Graphics backG;
  boolean scaling = false, sound = true, startSound = false;
  /**
   * ceOffX/ceOffY keep the offset between the press point and a drag handle, so the handle does
   * not jump to the pointer when a drag starts.
   */
  int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1, from = -1;
  /**
   * veniceOrgImg is replaced in initPics with one entry per imageNames entry; veniceGondelImg is
   * indexed [player][frame].
   */
  Image[] veniceOrgImg = new Image[6], veniceImg = new Image[6],
      veniceHandImg = new Image[5], 
      veniceGondelImg[] = new Image[5][4],
      bohnCard = new Image[24];
  /**
   * Indexed by player id 0-4; the player bytes in slots are indexes into it.
   */
  String spielerName[] = {"", "", "", "", ""};
  int[] spielerHand = new int[5];
  /**
   * The order here fixes the veniceImg indexes used everywhere: 6+typ wheels, 12-25 buildings,
   * 30-36 marker values, 37-40 gondola frames, 41 drag cross, 42 pay button, 43-45 swamp tiles.
   */
  String imageNames[] = {"bg.jpg",   "karte0.jpg", "karte1.jpg", "karte2.jpg", "karte3.jpg", "karte4.jpg", // 0-5

      "wheel0.gif", "wheel1.gif", "wheel2.gif",  "wheel3.gif", "wheel4.gif",  "wheelframe.png",   // 6-11
      "geb0_0.png", "geb0_1.png", "geb1_0.png", "geb1_1.png",  "geb1_2.png",  "geb2_0.png",        // 12-17
      "geb2_1.png", "geb2_2.png", "geb2_3.png", "geb2_4.png",  "geb2_5.png",  "geb3_0.png",        // 18-23
      "geb4_0.png", "geb4_1.png", "ok.png", "kartebg.jpg", "weiter.png", "abgeben.png", // 24 - 29
      "0.png", "1.png", "2.png", "3.png", "4.png", "5.png", "6.png", // 30 - 36
      "gondel0.png", "gondel1.png", "gondel2.png", "gondel3.png",      // 37 - 40
      "cross.png", "pay.png", "sumpf0.png", "sumpf1.png", "sumpf2.png", "sumpf2.png", "wheelframe2.png", "remove.png", "draw.png",
      "chooser.jpg", "klaus.png", "noklaus.png", "allein.png"
      };
  /**
   * Offset of each piece type's first image after veniceImg[12]: type 0 uses 12-13, type 1 14-16,
   * type 2 (bridges) 17-22, type 3 23, type 4 24-25.
   */
  int imageIndx[] = { 0, 2, 5, 11, 12}; 
  /**
   * One dx,dy pair in reference pixels per building image, at the same offset as imageIndx plus
   * rotation, added to the field centre.
   */
  int hotSpot[] = { -50,-28, -32,-38,
      -57,-28, -16,-38, -23,-30,
      0,0, 0,0, 0,0, 0,0, 0,0, 0,0, // Brücken: siehe brueckenHotSpot
      -26,-33,
      -27,-45, -22,-43,
  };

  /**
   * Each row links two fields as {island,row,column} of one end and of the other end.
   * normalizeBruecke matches either end; drawFig matches only the first end.
   */
  int[][] bruecken = {
      {0,2,3, 1,0,0}, {0,4,4, 1,1,0}, {0,5,5, 1,3,2}, 
      {0,6,6, 1,3,2}, {0,5,1, 3,0,0}, {0,6,4, 3,0,1}, {0,7,4, 3,2,3},
      {0,7,5, 3,2,4}, {1,5,3, 3,2,6}, {1,5,3, 3,2,7},
      {1,1,5, 2,2,2}, {1,3,5, 2,5,2}, {1,4,5, 2,7,1},
      {1,5,4, 2,7,1}, {2,7,1, 4,0,1}, {2,7,1, 4,0,2},
      {2,7,2, 4,0,3}, {2,7,4, 4,0,4}, {2,7,4, 4,0,5},
      {3,2,7, 4,0,1}, {3,2,7, 4,1,0}, 
      {3,3,6, 4,2,0},};
  /**
   * Which of the six bridge images (geb2_0..geb2_5) each bruecken row uses.
   */
  int brueckenImg[] = {3,2,3,2, 0, 2,0,0,1,5, 
      2,3,4,3, 1, 5,5,1,5,3, 4,
      4};
  /**
   * Picks one of the two hotspot pairs that brueckenHotSpot holds per bridge image.
   */
  int brueckenDir[] = {1,1,1,1, 0, 0,0,0,0,0, 1,
      1,0,1,0, 0, 0,0,0,1, 0,
      0};
  /**
   * Four ints per bridge image: two dx,dy pairs, one for each brueckenDir value.
   */
  int[] brueckenHotSpot = {-25,-20, -15,-114, -61,-18,  -21,-112,
      -94,-26, -32,-72, -122,-31, -18,-33,
      -28,-25, -102,-77, -17,-22, -41,-114};
  /**
   * Lines of text per info bubble index, as drawn by drawBubble.
   */
  String[][] gebDesc;
  boolean iAmPlaying = false, playing = false, laufendesSpiel = false;
  /**
   * Set by message 701; phase selects which buttons drawHand shows and which branches mouseDown
   * takes.
   */
  int anzMitSpieler = 0, iAmId = -1, currentRound = 0, currentPlayer = -1, phase = -1;
  /**
   * Score-0 gondola spots, one x,y pair per player.
   */
  int nullSechsPos[] = {952,646,990,660,948,674,980,706,938,700};
  int aktBaumeister = -1;
  byte[] punkte = new byte[5];
  /**
   * Byte 0: low nibble is the wheel type, high nibble the builder's player id; the later bytes are
   * player ids listed under it. slots entries use the same layout.
   */
  byte[] aktSlot = new byte[0];
  byte[][] slots = new byte[0][0];
  /**
   * handKarten holds a card type (0-4) per hand position; handCounter holds a marker value drawn
   * as veniceImg[30+value].
   */
  byte[] handKarten = new byte[0], handCounter = new byte[0];
  /**
   * Holds hand positions (indexes into handKarten), not card types.
   */
  IntVector handKartenSel= new IntVector(5);
  /**
   * One byte per island row at feldOffset[island]+row; bit x set marks a swamp tile at column x.
   */
  byte[] sumpf = new byte[30];
  /**
   * Packed pieces; sortFigs orders them by screen y so that lower pieces are drawn over higher
   * ones.
   */
  int[] figs = new int[0];
  /**
   * Seven supply counts: the first six are drawn at restPos; rest[6]>1 adds button image 51.
   */
  byte rest[] = new byte[7];
  /**
   * Per player: bits 4*i..4*i+3 count cards of type i for five types; bits 20-24 hold a number
   * drawn at the panel's bottom right.
   */
  int kartenSpieler[] = new int[5];
  byte[] kartenAuslage = new byte[0];
  /**
   * Four player ids or -1; paint draws index 3 at the top of the column.
   */
  int[] baumeister = new int[4];
  int stapelAnz,ablageAnz;
  String localStrings[];
  /**
   * RGB tint per player for the gondola images.
   */
  int[] colSp=new int[] {0xFF,0xFF0000,0xFF00,0xFF00FF,0xFFFF00};
  /**
   * oldSize is the width the images were last scaled for; 0 forces a rescale. pix2 is the shadow
   * offset.
   */
  int oldSize = 0, spacing=6,pix2=2;
  /**
   * Anchor offset per gondola frame, subtracted from the track point.
   */
  int[] gondelOff = new int[] {15,39, 20,41, 36,22, 27,29};
  Color shadowC= null;
  
  /**
   * Scales a reference coordinate by the panel width, truncating. Example: width 610 gives
   * co(120)=120*610/1220=60.
   */
  public int co(int coord){
    return coord*myWidth()/w;
  }
  
  boolean showFeld = false, showFeldUser = false;
  int activeTrade = -1,
      animation,animParm,chooser,chooseWhat,
      bubbleInfo=-1,bubbleAmount=-1;

  
  long lastMove=0, lastPress=0;
  boolean painted = false, idleSent=false, displayCounter = false;
  boolean highlightErnte = false;



  /**
   * Lazily builds a translucent black (alpha 0x40) and caches it; if the alpha constructor throws,
   * opaque black is used.
   */
  public Color getShadowColor(){
    if(shadowC==null){
      try{
        shadowC=new Color(0,0,0,0x40);
      } catch(Throwable e){
        shadowC=new Color(0,0,0);
      }
    }
    return shadowC;
  }

  
  /**
   * Loads every image under MediaTracker id 5 and blocks until it is done. Setting scaling and
   * oldSize=0 makes paint show the loading text and forces scalePics to rebuild everything.
   */
  public void initPics(){
    MediaTracker tracker = new MediaTracker(this);
    // On a 1.1 runtime, entries 1 to length-3 have their three-letter extension swapped for "gif";
    // entry 0 and the last two keep their names.
    if(System.getProperty("java.version").startsWith("1.1.")){
      for(int i=1; i<imageNames.length-2; i++){
        imageNames[i]=imageNames[i].substring(0,imageNames[i].length()-3)+"gif";
      }
    }
    veniceOrgImg = new Image[imageNames.length];
    for(int i=0; i<imageNames.length; i++){
      veniceOrgImg[i] = getImageLocal(imageNames[i]);
      tracker.addImage(veniceOrgImg[i],5);
    }
    try{
      // checkID with true starts loading and waitForID blocks; an exception is swallowed and the
      // images are used as they are.
      tracker.checkID(5,true);
      tracker.waitForID(5);
    }catch(Exception e){}
    for(int i=0; i<imageNames.length; i++) tracker.removeImage(veniceOrgImg[i]);
    tracker = null;
    scaling = true;
    oldSize = 0;
    repaint();
    scalePics();
  }
  

    
  /**
   * Synchronized, like getData, and skipped while the width is unchanged. It resets the hand and
   * slot handles to their defaults, rebuilds scaled images, half-size card images and per-player
   * tinted gondolas, then records oldSize.
   */
  public synchronized void scalePics(){
    if (oldSize == myWidth()){
      return;
    }
    double scale = myWidth()/1220.0;
    spacing=12*myWidth()/1220;
    pix2=4*myWidth()/1220;
    // handKX is the right edge of the hand fan (four card widths by default); handKY is its top.
    handKX=co(120)*4;
    handKY=myHeight()-co(190);
    slotX=co(160);
    slotY=co(400);
    veniceImg = new Image[veniceOrgImg.length];
    try{
      for(int i=0; i<veniceOrgImg.length; i++)
        veniceImg[i] = getScaledInstance(veniceOrgImg[i], scale);
      // Card images 1-5 at half scale, used in the player panels, the display and animations.
      for(int i=0; i<5; i++)
        veniceHandImg[i] = getScaledInstance(veniceOrgImg[i+1], scale/2);
      // Five players times four gondola frames, each tinted from images 37-40 with colSp; this
      // needs veniceImg filled first.
      for(int i=0; i<5; i++)
        for(int j=0; j<4; j++)
          veniceGondelImg[i][j]=createImage(new FilteredImageSource(veniceImg[j+37].getSource(), new ImageColorFilter(colSp[i])));
    } catch(Exception ex){
      ex.printStackTrace();
    }
    fontDefault = getFontLocal("defaultFont",scale);
    fontName = getFontLocal("name1Font",scale);
    fontName2 = getFontLocal("name2Font",scale);
    oldSize = myWidth();
    scaling = false;
  }
  protected boolean localInit(){
    localStrings = getStringsLocal("t", 2);
    gebDesc=getBubbleArray(getStringsLocal("b",5));
    initPics();
    // The returned value is the sound pack result; the list order gives the indexes run passes to
    // playSound.
    return getSoundPack(null,new String[]{"coin.au","hammer.au","cloth.au","osolemio.au"});
  }

  public boolean hasMode(int mode){
    // Only mode 0 is supported.
    if (mode==0) return(true);
    return(false);
  }
  public void changeBoard(BaseBoard old){
    initPics();
  }
  public int changeMode(){
    repaint();
    return(super.changeMode());
  }

  /**
   * A Vect with more than two elements is a full snapshot in a fixed ten-element order; anything
   * smaller is taken as an animation list and sets animation=2 for run. sortFigs reorders the
   * received array in place.
   */
  public void getBoard(Vect v){
    if(v.size()>2){
      sumpf=(byte[])v.elementAt(0);
      figs=(int[])v.elementAt(1);
      kartenSpieler=(int[])v.elementAt(2);
      kartenAuslage=(byte[])v.elementAt(3);
      baumeister=(int[])v.elementAt(4);
      stapelAnz=(Integer)v.elementAt(5);
      ablageAnz=(Integer)v.elementAt(6);
      rest=(byte[])v.elementAt(7);
      chooser=(Integer)v.elementAt(8);
      chooseWhat=(Integer)v.elementAt(9);
      sortFigs(figs);
      
    } else {
      System.err.println("Start: Anim");
      animationArr=(int[])v.elementAt(0);
      animation=2;
    }
  }

  /**
   * Shares the object monitor with scalePics. Types 700 and 703 only queue; run applies them
   * later.
   */
  public synchronized void getData(int typ, Data dat){
    switch (typ){
      case 700:
        history.addElement(dat.v);
        break;
      case 701:
        // c is a read cursor. Hand cards, markers and slots come only when iAmId>-1, otherwise
        // they keep their previous values; every remaining element is a slot. Example: size 11
        // with c=8 after handCounter gives 3 slots.
        int c=0;
        anzMitSpieler=(Integer)dat.v.elementAt(c++);
        iAmId=(Integer)dat.v.elementAt(c++);
        phase=(Integer)dat.v.elementAt(c++);
        currentPlayer=(Integer)dat.v.elementAt(c++);
        aktBaumeister=(Integer)dat.v.elementAt(c++);
        aktSlot=(byte[])dat.v.elementAt(c++);
        if(iAmId>-1){
          handKarten=(byte[])dat.v.elementAt(c++);
          handCounter=(byte[])dat.v.elementAt(c++);
          int anz=dat.v.size()-c;
          slots=new byte[anz][];
          for(int i=0; i<anz; i++)
            slots[i]=(byte[])dat.v.elementAt(c++);
        }
        
        break;
      case 702:
        punkte=(byte[])dat.v.elementAt(0);
        // Expects five names right after the score array.
        for(int i=0; i<5; i++)
          spielerName[i]=(String)dat.v.elementAt(i+1);
        break;
      case 703:
        System.err.println("Rec: Anim");
        history.addElement(dat.v);
        break;
    }
    repaint();
  }
  /**
   * Equal to sendAction(1,0xFFFFFF), since (1<<28)|0xFFFFFF is 0x10FFFFFF.
   */
  public void sendDraw(){
    Data dat = master.makeData(700);
    dat.v.addElement(new Integer(0x10ffffff));
    master.sendDataObject(dat);
  }
  /**
   * Equal to sendAction(1,0xFFFFFE).
   */
  public void sendNoDraw(){
    Data dat = master.makeData(700);
    dat.v.addElement(new Integer(0x10fffffe));
    master.sendDataObject(dat);
  }
  /**
   * power goes in bits 28-31 and act below it, so act must fit in 28 bits. Example:
   * sendAction(3,0xFFFF) sends 0x3000FFFF.
   */
  public void sendAction(int power, int act){
    Data dat = master.makeData(700);
    dat.v.addElement(new Integer((power<<28)|act));
    master.sendDataObject(dat);
  }
  /**
   * Same encoding, with the int array as a second element.
   */
  public void sendAction(int power, int act, int[] markers){
    Data dat = master.makeData(700);
    dat.v.addElement(new Integer((power<<28)|act));
    dat.v.addElement(markers);
    master.sendDataObject(dat);
  }
  
  /**
   * Updates hover state: info bubble over a supply count, removable card in the player's own
   * panel, marker panel opening in the top-left corner, slot, field preview and display expansion.
   * It repaints on changes, and on every move while a bubble is shown. Resetting lastMove and
   * painted re-arms run's delayed bubble repaint.
   */
  public boolean mouseMove(Event ev,int x,int y){
    lastMove=System.currentTimeMillis();
    painted=false;
    int oldBub=bubbleInfo;
    bubbleInfo=-1;
    for(int i=0; i<5; i++){
      // Bubble i covers 40 reference pixels each side of restPos[i] in the bottom 60 reference
      // pixels.
      if(x>co(restPos[i]-40) && x<co(restPos[i]+40) && y>co(gameHeight-60))
        bubbleInfo=i;
    }
    if(iAmId>-1)
      overPlayer(iAmId,x,y);
    if(x<co(84) && y<co(78) && !displayCounter){
      displayCounter=true;
      repaint();
    } else {
      // The co(30) circle around the panel's bottom-right corner is the pay button; it keeps the
      // panel open although it lies partly outside counterPos.
      boolean inButton=false;
      int cx=counterPos.x+counterPos.width;
      int cy=counterPos.y+counterPos.height;
      int hdist=(x - cx)*(x - cx) + (y - cy)*(y - cy);
      if(hdist<co(30)*co(30)) inButton=true;
      if(displayCounter && !counterPos.contains(x,y) && !inButton){
        displayCounter=false;
        repaint();
      }
      
    }
    int oldOS=overSlot;
    overSlot=overSlot(x,y);
    if(oldOS!=overSlot) repaint();
    // While a piece is being placed, getFeld moves the preview field under the pointer.
    if(selT>-1){
      getFeld(x,y);
      repaint();
    }
    boolean oldAus=overAuslage;
    int offX=co(360);
    // The display spans one column for the deck plus one per card, 60 reference pixels each, in
    // the top 95.
    if(x>offX && x<offX+co((kartenAuslage.length+1)*60) && y<co(95))
      overAuslage=true;
    else
      overAuslage=false;
    if(oldAus!=overAuslage) repaint();
    if(bubbleInfo!=oldBub || bubbleInfo>-1){
      // mx,my are where drawBubble places the bubble.
      mx=x; my=y;
      repaint();
    }
    return(true);
  }
  
  int mx,my;
  /**
   * The overlay gets the first chance. The point is clamped to the panel and the grabbed handle
   * keeps its grip offset; drawHand later clamps the hand to its allowed range.
   */
  public boolean mouseDrag(Event ev,int x,int y){
    if(master.to.mouseDrag(x,y)){
      repaint();
      return(true);
    }
    bubbleInfo=-1;
    if(x<0) x=0;
    if(y<0) y=0;
    if(x>myWidth()) x=myWidth();
    if(y>myHeight()) y=myHeight();
    if(handDrag){
      handKX=x-ceOffX;
      handKY=y-ceOffY;
      repaint();
    }
    if(slotDrag){
      slotX=x-ceOffX;
      slotY=y-ceOffY;
      repaint();
    }
    repaint();
    return(true);
  }
  
  /**
   * Ends both drags and leaves the event unconsumed.
   */
  public boolean mouseUp(Event ev,int x,int y){
    x=master.convert(x);
    y=master.convert(y);
    handDrag=false;
    slotDrag=false;
    return false;
  }
  boolean handDrag = false, slotDrag = false;
  /**
   * Checks run in order: overlay, chooser, remove, marker panel, hand handle, slot handle, slot
   * pick, field click, display, hand, then rotate or commit a piece. Branches that do not return
   * can each fire on the same click.
   */
  public boolean mouseDown(Event ev,int x,int y){
    if(master.to.mouseDown(x,y)){
      repaint();
      return(true);
    }
    // The box splits at reference x 921: the left half sends chooseWhat bits 0-2, the right half
    // bits 3-5, shifted to bit 16 and ORed with chooser. Example: chooseWhat 0x1A gives 2 on the
    // left and 3 on the right.
    if(chooser!=0 && x>co(852) && y>co(52) && x<co(990) && y<co(138)){
      int m=chooseWhat&7;
      if(x>co(921)) m=(chooseWhat>>3)&7;
      sendAction(2,chooser|(m<<16));
    }
    // overRemove is the card type under the pointer, as found by overPlayer.
    if(overRemove>-1 && phase==7)
      sendAction(7,overRemove);
    if(displayCounter){
      // selCounter returns true only on the pay button. The marker values, not their indexes, are
      // sent, and the selection is cleared.
      if(selCounter(x,y)){
        int[] sendMarkerV=new int[selCounter.size()];
        for(int i=0; i<selCounter.size(); i++)
          sendMarkerV[i]=handCounter[selCounter.elementAt(i)];
        sendAction(6,0,sendMarkerV);
        selCounter.removeAllElements();
        displayCounter=false;
        return true;
      }
      if(x>=0 && x<counterPos.width && y>=0 && y<counterPos.height) return true;
    }
    // The hand handle is the cross drawn at (handKX,handKY); a press within co(10) starts the
    // drag.
    int hdist=(x-handKX)*(x-handKX) + (y-handKY)*(y-handKY);
    if(hdist<co(10)*co(10)){
      ceOffX=x-handKX;
      ceOffY=y-handKY;
      ceX=x-ceOffX;
      ceY=y-ceOffY;
      repaint();
      handDrag=true;
      return true;
    }
    // Same visibility test as drawAllSlots: phase 2 with no piece being placed.
    boolean slotVisible=phase==2 && selT<=-1; 
    int sdist=(x-slotX)*(x-slotX) + (y-slotY)*(y-slotY);
    if(slotVisible && sdist<co(10)*co(10)){
      ceOffX=x-slotX;
      ceOffY=y-slotY;
      ceX=x-ceOffX;
      ceY=y-ceOffY;
      repaint();
      slotDrag=true;
      return true;
    }
    
    // overSlot 1..n picks offered slot n-1, allowed only while no slot is active.
    if(slotVisible && overSlot>0 && phase==2 && aktSlot.length==0){
      sendAction(2,overSlot-1);
      return true;
    }
    
    // The builder clicking the active slot (0) starts placement with the wheel type from its low
    // nibble as the piece type.
    if(slotVisible && overSlot==0 && phase==2 && aktSlot.length!=0 && iAmId==aktBaumeister){
      selT=aktSlot[0]&0xF;
      return true;
    }
    
    
    
    if(phase==3 || phase==4){
      getFeld(x,y);
      if(selM!=-1){
        // Packed like a piece with type 0. Example: island 2, column 3, row 1 gives
        // 16|192|512=720.
        int feldClick=selM<<3|(selX<<6)|(selY<<9);
        sendAction(3,feldClick);
      }
    }
    
    if((phase==5 || phase==6) && overAuslage){
      int offX=co(360);
      if(x>offX && x<offX+co((kartenAuslage.length+1)*60) && y<co(95)){
        // Column 0 is the deck and sends 7; column k sends the card kartenAuslage[k-1]. Example at
        // full width: x=offX+130 gives column 2, card kartenAuslage[1].
        int sel=(x-offX)/co(60);
        if(sel==0)
          sendAction(5,7);
        else
          sendAction(5,kartenAuslage[sel-1]);
      }
    }
    
    // selHand also toggles the card under the pointer as a side effect; it returns button 1-3 or
    // 0.
    int se=selHand(x,y);
    if(se>0){
      if(phase==1){
        // Parsed as se==1 || (se==2 && canSelfBuild). The first five selected cards go in 3-bit
        // fields and empty fields are 7; button 2 adds bit 24. Example: types 2 then 0 give
        // 2|0|448|3584|28672=32706.
        if(se==1 || se==2 && canSelfBuild){
          int kartenSelekt=0;
          for(int i=0; i<5; i++){
            if(i<handKartenSel.size())
              kartenSelekt|=handKarten[handKartenSel.elementAt(i)]<<(i*3);
            else
              kartenSelekt|=7<<(i*3);
          }
          sendAction(1,kartenSelekt|(se==2?(1<<24):0));
          handKartenSel.removeAllElements();
        }
        // The draw button is second when no self-build button is shown and third when it is,
        // matching drawHand's layout.
        if(se==2 && !canSelfBuild || se==3 && canSelfBuild)
          sendDraw();
      }
      if(phase==5 && handKartenSel.size()>0 && se==1){
        // 0xFF with the first selected card's type in bits 8-15.
        sendAction(5,0xFF|(handKarten[handKartenSel.elementAt(0)]<<8));
        handKartenSel.removeAllElements();
      }
      if((phase==3 || phase==4) && se==1){
        sendAction(3,0xFFFF);
      }
      if(phase==8){
        if(se==1) sendDraw();
        if(se==2) sendNoDraw();
      }
    }
    // The meta button raises selR; normalizeFig and normalizeBruecke reduce it modulo the choices.
    // Otherwise a positioned piece is committed with power 2, bridges with 7 in bits 16+ and other
    // pieces with the island there. selT is cleared only when the encoding is valid.
    if(ev.metaDown()){
      selR++;
    } else if(selT>-1 && selM>-1){
      int w=-1;
      if(selT==2){
        w=normalizeBruecke(selM,selY,selX,selR);
        if(w!=-1) w|=(7)<<16;
      } else {
        w=normalizeFig(selT,selM,selY,selX,selR);
        w|=selM<<16;
      }
      if(w!=-1){
        sendAction(2,w);
        selT=-1;
      }
    }
    
    
    repaint();
    return false;
  }
  

  int overSlot = -1;
  /**
   * Returns 0 for the active slot circle (shown to the current player or builder), i+1 for offered
   * slot i (shown only to the current player), else -1. Circles have radius co(80); an active slot
   * moves the offered ones co(180) right, as drawAllSlots does.
   */
  public int overSlot(int mx,int my){
    int x=slotX;
    int y=slotY;
    if(aktSlot.length>0 && iAmId>-1 && (iAmId==currentPlayer || iAmId==aktBaumeister)){
      int cx=x+co(80);
      int cy=y+co(80);
      int di=(cx-mx)*(cx-mx) + (cy-my)*(cy-my);
      if(di<co(80)*co(80))
        return 0;
      x+=co(180);
    }
    if(slots.length>0 && iAmId>-1 && iAmId==currentPlayer){
      for(int i=0; i<slots.length; i++){
        int cx=x+co(160*i)+co(80);
        int cy=y+co(80);
        int di=(cx-mx)*(cx-mx) + (cy-my)*(cy-my);
        if(di<co(80)*co(80))
          return i+1;
      }
      return -1;
    }
    return -1;
  }
  /**
   * Placement state: selT piece type (-1 for none), selM island, selX column, selY row, selR a
   * rotation counter reduced modulo later.
   */
  int slotX, slotY, handKX, handKY, selX, selY, selM, selR, selT=-1;
  /**
   * Indexes into handCounter.
   */
  IntVector selCounter = new IntVector();
  /**
   * Written by drawCounter on each paint and read by the mouse hit tests.
   */
  Rectangle counterPos = new Rectangle();
  int overRemove=-1;
  
  boolean overAuslage = false;

  /**
   * Reference position of field (0,0) for each island.
   */
  int[] inselC = {68,88, 344,187, 633,88, 150,430, 625,524};
  Color highLight = new Color(0xFF,0xFF,0xFF,0x40);
  /**
   * Cards of one type (0-3) that must be selected to enable self-build: four of type 0, three of
   * the others.
   */
  int[] needed = {4,3,3,3};
  boolean canSelfBuild = false;
  /**
   * Draws onto backG: the drag cross, then the active slot, then offered slots 160 reference
   * pixels apart. Offered slots are highlighted only while there is no builder.
   */
  public void drawAllSlots(Graphics g){
    int x=slotX;
    int y=slotY;
    if(phase==2 && selT<=-1){
      g.setColor(Color.black);
      g.drawImage(veniceImg[41],slotX-co(16),slotY-co(16),null);
      if(aktSlot.length>0 && iAmId>-1 && (iAmId==currentPlayer || iAmId==aktBaumeister)){
        drawSlot(backG,aktSlot,x,y, overSlot==0 && iAmId>-1 && iAmId==aktBaumeister,true);
        x+=co(180);
      }
      if(slots.length>0){
        for(int i=0; i<slots.length; i++){
          drawSlot(backG,slots[i],x+co(160*i),y,overSlot==i+1 && aktBaumeister==-1,false);
        }
      }
    }
    
  }

  /**
   * Wheel image 6+typ under a shadow oval, an optional highlight, frame 47 when red and 11
   * otherwise, the builder's name in the centre, and the listed players 12 reference pixels apart
   * below it.
   */
  public void drawSlot(Graphics g, byte[] sl, int x, int y, boolean over, boolean red){
    int typ=sl[0]&0xF;
    int bm=(sl[0]>>4)&0xF;
    g.setColor(getShadowColor());
    g.fillOval(x,y,co(160),co(160));
    g.drawImage(veniceImg[6+typ],x,y,null);
    if(over){
      g.setColor(highLight);
      g.fillOval(x+co(10),y+co(10),co(140),co(140));
    }
    g.drawImage(veniceImg[red?47:11],x,y,null);
    g.setFont(fontName);
    g.setColor(Color.black);
    String str=spielerName[bm];
    g.drawString(str,x+co(80)-g.getFontMetrics().stringWidth(str)/2,y+co(80));
    g.setFont(fontName2);
    for(int i=1; i<sl.length; i++){
      str=spielerName[sl[i]];
      g.drawString(str,x+co(80)-g.getFontMetrics().stringWidth(str)/2,y+co(80+i*12));
    }
  }

  
  /**
   * Packs a piece. Type 0 has 2 rotations and type 1 has 3; types above 2 get 0, and type 2 is
   * left as is. Example: t=1, r=5 gives rotation 2. The parameters take y before x, but x is
   * packed into bits 6-8.
   */
  public int normalizeFig(int t, int m, int y, int x, int r){
    if(t==0){
      r%=2; // typ 0 hat nur 2 Ausrichtungen
    }
    if(t==1){
      r%=3; // typ 1 hat nur 3 Ausrichtungen
    }
    if(t>2)
      r=0;
    
    return t|(m<<3)|(x<<6)|(y<<9)|(r<<12);
  }
  

  /**
   * Counts the bridges touching the field at either end and picks number r modulo that count. It
   * then encodes the bridge by its first end plus re, its rank among bridges sharing that first
   * end, which is the rotation drawFig walks. Example: field (1,5,3), r=3 has 2 matches (rows 8
   * and 9) and picks row 9 with re=1. It returns -1 when no bridge touches the field.
   */
  public int normalizeBruecke(int m, int y, int x, int r){
    int possible=0;
    for(int i=0; i<bruecken.length; i++){
      if((m==bruecken[i][0] && y==bruecken[i][1] && x==bruecken[i][2]) ||
          (m==bruecken[i][3] && y==bruecken[i][4] && x==bruecken[i][5])){
        possible++;
      }
    }
    int found=-1;
    if(possible==0) return -1;
    if(r>=possible) r%=possible;
    int c=r;
    for(int i=0; i<bruecken.length; i++){
      if((m==bruecken[i][0] && y==bruecken[i][1] && x==bruecken[i][2]) ||
          (m==bruecken[i][3] && y==bruecken[i][4] && x==bruecken[i][5])){
        if(c--==0){
          found=i;
          break;
        }
      }
    }
    // re counts only earlier rows with the same first end, because drawFig matches only first
    // ends.
    int re=0;
    for(int i=0; i<found; i++){
      if(bruecken[found][0]==bruecken[i][0] &&  bruecken[found][1]==bruecken[i][1] && bruecken[found][2]==bruecken[i][2]){
        re++;
      }
    }
    return 2|(bruecken[found][0]<<3)|(bruecken[found][2]<<6)|(bruecken[found][1]<<9)|(re<<12);
  }
  

  /**
   * Hex layout: 61 reference pixels per column, 49 per row, and odd rows shifted 30 right.
   * Example: island 0, row 1, column 2 gives (68+122+30, 88+49)=(220,137) before scaling.
   */
  public Point getScreenCo(int map, int y, int x){
    int oc=map*2;
    return new Point(co(inselC[oc]+x*61+30*(y%2)), co(inselC[oc+1]+y*49));
  }
  
  /**
   * First sumpf row of each island.
   */
  int[] feldOffset = {0, 8,14,22,26};
  /**
   * Clamps handKX between a fully packed fan (one card plus 30 reference pixels per further card)
   * and a fully spread one (120 each), and handKY to 60-180 reference pixels above the bottom. uw
   * is the card step. Example: 5 cards at full width with handKX=480 give uw=(480-120)/4=90.
   * canSelfBuild is recomputed here on every paint, and mouseDown reads that value.
   */
  public void drawHand(Graphics g){
    int maxW=handKarten.length*co(120);
    if(handKX<co(120)+co(30*(handKarten.length-1))){
      handKX= co(120)+co(30*(handKarten.length-1));
    }
    if(handKX>maxW) handKX=maxW;
    int w=handKX;
    int x=0;
    if(handKY<myHeight()-co(180)) handKY=myHeight()-co(180);
    if(handKY>myHeight()-co(60)) handKY=myHeight()-co(60);
    int y=handKY;
    int uw=(handKarten.length>1?(w-co(120))/(handKarten.length-1):handKarten.length*co(120));
    drawShadow(g, 0,y, handKX+pix2, co(180));
    g.setColor(getShadowColor());
    int[] selektiert=new int[4];
    canSelfBuild=false;
    for(int i=0; i<selektiert.length; i++) selektiert[i]=0;
    for(int i=0; i<handKarten.length; i++){
      g.drawImage(veniceImg[1+handKarten[i]],x+uw*i,y,null);
      if(handKartenSel.contains(i)){
        if(handKarten[i]<4)
          if(++selektiert[handKarten[i]]>=needed[handKarten[i]]) canSelfBuild=true;
        g.fillRect(x+uw*i,y,co(120),co(190));
      }
    }
    g.setColor(Color.black);
    g.drawImage(veniceImg[41],handKX-co(16),handKY-co(16),null);
    int haX;
    // Buttons start at bx=max(handKX+10,375) (reference) and sit 70 apart; selHand uses the same
    // positions.
    if(phase==1){
      haX=0;
      g.drawImage(veniceImg[26],(handKX+co(10)>co(375)?handKX+co(10):co(375)),myHeight()-co(70),null);
      haX+=co(70);
      if(canSelfBuild){
        g.drawImage(veniceImg[53],(handKX+haX+co(10)>co(375)+haX?handKX+haX+co(10):co(375)+haX),myHeight()-co(70),null);
        haX+=co(70);
      }
      if(rest[6]>1){
        g.drawImage(veniceImg[51],(handKX+haX+co(10)>co(375)+haX?handKX+haX+co(10):co(375)+haX),myHeight()-co(70),null);
      }
    }
    if(phase==5){
      // Both images sit at the button-1 position: 29 when at most three cards are held and one is
      // selected, otherwise 49.
      if(handKarten.length<=3 && handKartenSel.size()>0)
        g.drawImage(veniceImg[29],(handKX+co(10)>co(375)?handKX+co(10):co(375)),myHeight()-co(70),null);
      else
        g.drawImage(veniceImg[49],(handKX+co(10)>co(375)?handKX+co(10):co(375)),myHeight()-co(70),null);
    }
    if(phase==3 || phase==4){
      g.drawImage(veniceImg[28],(handKX+co(10)>co(375)?handKX+co(10):co(375)),myHeight()-co(70),null);
    }
    if(phase==7){
      g.drawImage(veniceImg[48],(handKX+co(10)>co(375)?handKX+co(10):co(375)),myHeight()-co(70),null);
    }
    if(phase==8 && rest[6]>1){
      g.drawImage(veniceImg[51],(handKX+co(10)>co(375)?handKX+co(10):co(375)),myHeight()-co(70),null);
      g.drawImage(veniceImg[52],(handKX+co(10)>co(375)?handKX+co(10)+co(70):co(375)+co(70)),myHeight()-co(70),null);
    }
  }
  /**
   * Returns 0 above the hand. The loop keeps the last card whose left edge lies left of mx, so
   * with overlapping cards the one drawn on top wins. Example: uw=90 and mx=200 select card 2.
   * Buttons lie right of handKX, so clicking them toggles no card. In phase 5 the selection holds
   * one card at most.
   */
  public int selHand(int mx, int my){
    if(my<handKY) return 0;
    int uw=(handKarten.length>1?(handKX-co(120))/(handKarten.length-1):handKarten.length*co(120));
    // A step wider than one card is clamped and handKX is pulled in to match.
    if(uw>co(120)){
      uw=co(120);
      handKX=uw*handKarten.length;
    }
    int down=-1;
    for(int i=0; i<handKarten.length; i++){
      if(mx>uw*i && mx<handKX){
        down=i;
      }
    }
    if(down>-1){
      if(phase==5) handKartenSel.removeAllElements();
      if(handKartenSel.contains(down))
        handKartenSel.removeElement(down);
      else
        handKartenSel.addElement(down);
    }
    
    int bx=(handKX+co(10)>co(375)?handKX+co(10):co(375));
    if((phase==1 || phase==5 || phase==3 || phase==4 || phase==8) && mx>bx && mx<bx+co(60) && my>myHeight()-co(70))
      return 1;
    if((phase==1 || phase==8) && mx>bx+co(70) && mx<bx+co(60)+co(70) && my>myHeight()-co(70))
      return 2;
    if(phase==1 && mx>bx+co(70) && mx<bx+co(60)+co(140) && my>myHeight()-co(70))
      return 3;
    
    return 0;
  }


  /**
   * Sets selM=-1, then takes a field within co(32) of the point. break leaves only the column
   * loop, so a later match overwrites an earlier one. When nothing matches, selX and selY keep
   * their old values.
   */
  public void getFeld(int fx, int fy){
    selM=-1;
    for(int m=0; m<5; m++){
      for(int y=0; y<inseln[m].length; y++){
        for(int x=0; x<inseln[m][y].length; x++){
          Point po=getScreenCo(m,y,x);
          if(inseln[m][y][x]==1){
            int dist=(fx-po.x)*(fx-po.x) + (fy-po.y)*(fy-po.y);
            if(dist<co(32)*co(32)){
              selM=m;
              selX=x;
              selY=y;
              break;
            }
          }
        }
      }
    }

  }
  

  /**
   * In-place exchange sort by screen y, ascending, so that paint draws from back to front.
   */
  public void sortFigs(int[] fi){
    for(int i=0; i<fi.length-1; i++){
      for(int j=i+1; j<fi.length; j++){
        int w=fi[i];
        Point poi=getScreenCo((w>>3)&7, (w>>9)&7, (w>>6)&7);
        w=fi[j];
        Point poj=getScreenCo((w>>3)&7, (w>>9)&7, (w>>6)&7);
        if(poj.y<poi.y){
          int temp=fi[i];
          fi[i]=fi[j];
          fi[j]=temp;
        }
      }
    }
  }
  public void drawFigs(Graphics g, int[] fi){
    for(int i=0; i<fi.length; i++){
      int w=fi[i];
      drawFig(g, w,null);
    }
  }
  
  
  /**
   * Unpacks a piece; a non-null pos replaces the field position, which animations use. A bridge
   * takes the rot-th bruecken row whose first end is this field; rot-- compares before
   * decrementing, so rot 0 takes the first match.
   */
  public void drawFig(Graphics g, int w, Point pos){
    int typ=(w>>0)&7;
    int map=(w>>3)&7;
    int x=(w>>6)&7;
    int y=(w>>9)&7;
    int rot=(w>>12)&7;
    Point po=pos;
    if(pos==null) po=getScreenCo(map, y,x);
    if(typ==2){
      int f=-1;
      for(int b=0; b<bruecken.length; b++){
        if (map==bruecken[b][0] && y==bruecken[b][1] && x==bruecken[b][2]) {
          if(rot--<=0){
            f=b;
            break;
          }
        }
      }
      int di=imageIndx[typ]+brueckenImg[f];
      int box=brueckenHotSpot[brueckenImg[f]*4+brueckenDir[f]*2];
      int boy=brueckenHotSpot[brueckenImg[f]*4+brueckenDir[f]*2+1];
      g.drawImage(veniceImg[12+di],po.x+co(box), po.y+co(boy),null);
      return;
    }
    // Other pieces use image imageIndx[typ]+rot and its hotSpot pair.
    int di=imageIndx[typ]+rot;
    g.drawImage(veniceImg[12+di],po.x+co(hotSpot[di*2]), po.y+co(hotSpot[di*2+1]),null);
  }
  /**
   * Returns true only on the pay circle. Otherwise it toggles the marker in the 44-reference-pixel
   * grid cell, five per row. Example: an offset of co(100) right and co(50) down picks column 2,
   * row 1, which is index 7.
   */
  public boolean selCounter(int x, int y){
    int cx=counterPos.x+counterPos.width;
    int cy=counterPos.y+counterPos.height;
    int hdist=(x - cx)*(x - cx) + (y - cy)*(y - cy);
    if(hdist<co(30)*co(30)) return true;
    x=(x-counterPos.x)/co(44);
    y=(y-counterPos.y)/co(44);
    if(x>=0 && x<5 && y>=0 && x+y*5<handCounter.length){
      if(selCounter.contains(x+y*5))
        selCounter.removeElement(x+y*5);
      else
        selCounter.addElement(x+y*5);
      repaint();
    }
    return false;
  }
  /**
   * Records counterPos for hit tests. There are at most 5 columns and length/5+1 rows, so 4
   * markers use 1 row and 5 use 2. Selected markers get a shadow oval, and the pay image appears
   * at the bottom-right corner once any marker is selected.
   */
  public void drawCounter(Graphics g, int x, int y){
      int w=handCounter.length;
      int h=handCounter.length/5+1;
      counterPos.x=x; 
      counterPos.y=y; 
      if(handCounter.length>5) w=5;
      counterPos.width=co(44*w);
      counterPos.height=co(44*h);
      g.setColor(getShadowColor());
      g.fillRoundRect(x-pix2+pix2, y-pix2+pix2,co(44*w)+pix2,co(44*h+4)+pix2,co(12),co(12));
      g.setColor(highLight);
      g.fillRoundRect(x-pix2, y-pix2,co(44*w)+pix2,co(44*h+4)+pix2,co(12),co(12));
      g.setColor(Color.black);
      g.drawRoundRect(x-pix2, y-pix2,co(44*w+4)+pix2,co(44*h+4)+pix2,co(12),co(12));
      g.setColor(getShadowColor());
      
      for(int i=0; i<handCounter.length; i++){
        g.drawImage(veniceImg[30+handCounter[i]],x+co((i%5)*44),y+co((i/5)*44),null);
        if(selCounter.contains(i)){
          g.fillOval(x+co((i%5)*44),y+co((i/5)*44),co(42),co(42));
        }
      }
      if(selCounter.size()>0)
        g.drawImage(veniceImg[42],x+co(44*w)-co(30),y+co(44*h)-co(30),null);
      
  }
  
  /**
   * Panel rows are 154 reference pixels tall at x 1074; the current player's name gets
   * localStrings[0] as prefix and the score after it. Only types with cards take a column, spread
   * over 136 reference pixels, with cards stacked 14 apart. Example: 3 types give a step of
   * (136-60)/2=38.
   */
  public void drawPlayer(Graphics g, int sp){
      int offX=co(1074);
      int pW=co(136);
      g.setFont(fontName);
      String str=(sp==currentPlayer?localStrings[0]:"")+spielerName[sp]+" "+punkte[sp];
      drawBorderdString(backG,Color.black,Color.white,str,offX+pW/2-g.getFontMetrics().stringWidth(str)/2,co(154*sp+8+12));
      int k=kartenSpieler[sp];
      int anz=0, typen=0;
      for(int i=0; i<5; i++){
        anz+=(k>>(4*i))&0xF;
        if(((k>>(4*i))&0xF)>0) typen++;
      }
      int d=(typen>1?(pW-co(60))/(typen-1):typen*co(60));
      int c=0;
      g.setColor(getShadowColor());
      
      for(int i=0; i<5; i++){
        for(int u=0; u<((k>>(4*i))&0xF); u++){
          g.drawImage(veniceHandImg[i],offX+d*c,co(154*sp+8+16+u*14),null);
          if(overRemove==i && phase==7)
            g.fillRect(offX+d*c,co(154*sp+8+16+u*14),co(60),co(95));
        }
        if(((k>>(4*i))&0xF)>0) c++;
      }
      str=""+((k>>20)&0x1F);
      drawBorderdString(backG,Color.black,Color.white,str,offX+pW-g.getFontMetrics().stringWidth(str),co(154*sp+146));
  }
  
  /**
   * Repeats drawPlayer's geometry to find the card type under the pointer; later cards overwrite
   * earlier ones, so the card drawn on top wins.
   */
  public void overPlayer(int sp,int mx,int my){
    int oldOver=overRemove;
    overRemove=-1;
    int offX=co(1074);
    int pW=co(136);
    int k=kartenSpieler[sp];
    int anz=0, typen=0;
    for(int i=0; i<5; i++){
      anz+=(k>>(4*i))&0xF;
      if(((k>>(4*i))&0xF)>0) typen++;
    }
    int d=(typen>1?(pW-co(60))/(typen-1):typen*co(60));
    int c=0;
    for(int i=0; i<5; i++){
      for(int u=0; u<((k>>(4*i))&0xF); u++){
        if(mx>offX+d*c && my>co(154*sp+8+16+u*14) && mx<offX+d*c+co(60) && my<co(154*sp+8+16+u*14)+co(85))
          overRemove=i;
      }
      if(((k>>(4*i))&0xF)>0) c++;
    }
    if(overRemove!=oldOver) repaint();
  }
  
  /**
   * Unless hovered, it is shifted up 60 reference pixels so 35 stay visible. Column 0 is the deck
   * image with ablageAnz above stapelAnz.
   */
  public void drawAuslage(Graphics g){
    int offX=co(360);
    int oy=(overAuslage?0:co(-60));
    drawShadow(g,offX+pix2,oy+pix2,co((kartenAuslage.length+1)*60),co(95));
    g.drawImage(veniceImg[27],offX,oy,null);
    g.drawString(""+ablageAnz,offX+co(60)/2-g.getFontMetrics().stringWidth(""+ablageAnz)/2,oy+co(40));
    g.drawString(""+stapelAnz,offX+co(60)/2-g.getFontMetrics().stringWidth(""+stapelAnz)/2,oy+co(80));
    for(int i=0; i<kartenAuslage.length; i++){
      g.drawImage(veniceHandImg[kartenAuslage[i]],offX+co((i+1)*60),oy,null);
    }
  }
  /**
   * While scaling or after a width change it draws the loading text; if only scaling is set it
   * stops there, otherwise it rescales synchronously. Drawing then goes to the off-screen buffer
   * from back to front, and drawRest presents it.
   */
  public void paint(Graphics g){
    if(scaling || oldSize!=myWidth()){
      Graphics gl=master.getOffScreenGraphics();
      gl.setColor(Color.black);
      gl.fillRect(0,0,myWidth(), myHeight());
      gl.setColor(Color.white);
      FontMetrics fm=gl.getFontMetrics(fontDefault);
      gl.drawString(localStrings[1],(myWidth()/2-fm.stringWidth(localStrings[1])),(myHeight()/2));
      master.drawRest(g);
      if(oldSize==myWidth()) return;
    }
    scaling=true;
    scalePics();
    scaling=false;
    backG=master.getOffScreenGraphics();
    backG.setColor(Color.BLACK);
    
    
    backG.drawImage(veniceImg[0],0,0,null);
    
    backG.setFont(fontName);
      for(int i=0; i<4; i++){
        int sp=baumeister[i];
        if(sp>-1){
          String str=spielerName[sp];
          drawBorderdString(backG,Color.black,Color.white,str,co(1070-12)-backG.getFontMetrics().stringWidth(str),co(54*(3-i)+58));
        }
      }
      for(int i=0; i<6; i++){
        String str=rest[i]+"";
        drawBorderdString(backG,Color.black,Color.white,str,co(restPos[i])-backG.getFontMetrics().stringWidth(str)/2,co(gameHeight-10));
      }
      // Counts players past score 60; those are drawn in a row at the left, 30 reference pixels
      // apart, with their score.
      int co=0;
      for(int i=0; i<anzMitSpieler; i++){
        // Example: score 5 uses frame 1 and track pair 4, (958,473).
        if(punkte[i]==0){
          int img=i%4;
          int p=i;
          backG.drawImage(veniceGondelImg[i][img], co(nullSechsPos[p*2]-gondelOff[img*2]), co(nullSechsPos[p*2+1]-gondelOff[img*2+1]), null);
        }
        if(punkte[i]>0 && punkte[i]<=60){
          int img=(punkte[i])%4;
          int p=punkte[i]-1;
          backG.drawImage(veniceGondelImg[i][img], co(gondelPos[p*2]-gondelOff[img*2]), co(gondelPos[p*2+1]-gondelOff[img*2+1]), null);
        }
        if(punkte[i]>60){
          co++;
          int img=0;
          backG.drawImage(veniceGondelImg[i][img], co(14+i*30), co(360), null);
          String str=punkte[i]+"";
          drawBorderdString(backG,Color.black,Color.white,str,co(14+i*30+20),co(430));
        }
      }
      for(int m=0; m<5; m++){
        for(int y=0; y<inseln[m].length; y++){
          for(int x=0; x<inseln[m][y].length; x++){
            Point po=getScreenCo(m,y,x);
            // Swamp tiles need an existing field and a set bit; (m+x+y)%3 varies the image between
            // 43 and 45.
            if(inseln[m][y][x]==1 && ((sumpf[feldOffset[m]+y]>>x) & 1) == 1){
              backG.drawImage(veniceImg[43+((m+x+y)%3)],po.x-co(23),po.y-co(23),null);
            }
          }
        }
      }
   for(int sp=0; sp<anzMitSpieler; sp++) drawPlayer(backG,sp);
 
      drawFigs(backG,figs);
      // Preview of the piece being placed, with the same packing as the commit; a field with no
      // bridge shows nothing.
      if(selM>-1){
        int w=-1;
        if(selT==2){
          w=normalizeBruecke(selM,selY,selX,selR);
        } else {
          w=normalizeFig(selT,selM,selY,selX,selR);
        }
        if(w!=-1) drawFig(backG, w,null);
      }
   
   drawHand(backG);
   drawAuslage(backG);
   if(chooser==0) drawAllSlots(backG);
  
   // Object i starts i*animDelta ticks late; rjpc is clamped so landed objects stay at their
   // target. The lift is jiy[rjpc*16/animLength]*2 pixels, unscaled. Example: rjpc 8 lifts by 28.
   if(animation==1){
     for(int i=0; i<flying.length; i++){
       int vx=fpt[i].x-fp[i].x;
       int vy=fpt[i].y-fp[i].y;
       int rjpc=jpc-i*animDelta;
       if(rjpc>animLength) rjpc=animLength;
       if(rjpc>=0 && rjpc<=animLength){
         drawObj(backG,flying[i],
                 fp[i].x+vx*rjpc/animLength,
                 fp[i].y+vy*rjpc/animLength-jiy[rjpc*16/animLength]*2,jiy[rjpc*16/animLength]);
       }
     }
   }
   if(displayCounter)
     drawCounter(backG,co(10),co(10));
   
   // Shows chooseWhat bits 8-15 on the left and 16-23 on the right.
   if(chooser!=0){
     backG.setFont(fontName);
     drawShadow(backG,co(857),co(57),co(138),co(86));
     backG.drawImage(veniceImg[50],co(852),co(52),null);
     String str=(chooseWhat>>8&0xFF)+"";
     drawBorderdString(backG,Color.white,Color.black,str,co(852)+co(37)-backG.getFontMetrics().stringWidth(str)/2,co(118));
     str=""+(chooseWhat>>16&0xFF);
     drawBorderdString(backG,Color.white,Color.black,str,co(852)+co(98)-backG.getFontMetrics().stringWidth(str)/2,co(118));
   }
   
   // Drawn only after 500 ms without movement; run triggers that repaint.
   if(bubbleInfo>-1 && System.currentTimeMillis()-lastMove>=500){
       drawBubble(backG,bubbleInfo,mx,my);
   }
    master.drawRest(g);
  }
  
  /**
   * Width is the widest line plus 8 (at least 18) and height is lines times font height. The box
   * sits above the point and moves left if it would cross the right edge.
   */
  public void drawBubble(Graphics g,int kartentyp,int x,int y){
    g.setColor(Color.white);
    g.setFont(fontDefault);
    int wid=10,hi=gebDesc[kartentyp].length;    
    for(int i=0; i< hi; i++){
      if(wid<g.getFontMetrics().stringWidth(gebDesc[kartentyp][i]))
        wid=g.getFontMetrics().stringWidth(gebDesc[kartentyp][i]);
    }
    wid+=8;
    int hig=hi*g.getFontMetrics().getHeight();
    y-=hig;
    if(x+wid>myWidth()) x=myWidth()-4-wid;
    g.fillRect(x,y,wid,hig);
    g.setColor(Color.black);
    g.drawRect(x,y,wid,hig);
    for(int i=0; i<hi; i++){
      g.drawString(gebDesc[kartentyp][i],x+wid/2-g.getFontMetrics().stringWidth(gebDesc[kartentyp][i])/2,
          y+i*g.getFontMetrics().getHeight()+g.getFontMetrics().getAscent());
    }
  }
  
  /**
   * Maps an animation endpoint to a screen point: 1 is player b's panel, 2 a packed field, 3
   * display column b, 4 the bottom under the display, 5 player b's gondola, with the track clamped
   * to its 60th spot. Anything else gives (0,0).
   */
  public Point getCoor(int a, int b){
    if(a==1) return new Point(co(1150), co(b*784/5 + 50));
    if(a==2){
      int map=(b>>3)&7;
      int x=(b>>6)&7;
      int y=(b>>9)&7;
      return getScreenCo(map,y,x);
    }
    if(a==3) return new Point(co(360+b*60), 0);
    if(a==4) return new Point(co(360), co(gameHeight));
    if(a==5){
      if(punkte[b]==0)
        return new Point(co(nullSechsPos[b*2]),co(nullSechsPos[b*2+1]));
      if(punkte[b]>0){
        int p=punkte[b]-1;
        if(p>59) p=59;
        return new Point(co(gondelPos[p*2]),co(gondelPos[p*2+1]));
      }
    }
    return new Point(0,0);
  }

  /**
   * 0-4 are half-size cards, 5 the deck back, and 6 a swamp tile lifted h*5 reference pixels above
   * its shadow. Values above 10 are pieces packed as obj-10.
   */
  public void drawObj(Graphics g, int obj, int x, int y, int h){
    if(obj>=0 && obj<5)
      g.drawImage(veniceHandImg[obj],x-veniceHandImg[obj].getWidth(null)/2,y-veniceHandImg[obj].getHeight(null)/2,null);
    if(obj==5)
      g.drawImage(veniceImg[27],x-veniceImg[27].getWidth(null)/2,y-veniceImg[27].getHeight(null)/2,null);
    if(obj==6){
      g.setColor(getShadowColor());
      g.fillOval(x-co(21), y-co(21), co(42), co(42));
      g.fillOval(x-co(23), y-co(23), co(46), co(46));
      g.drawImage(veniceImg[43],x-co(23), y-co(23)-co(h*5),null);
    }
    if(obj>10)
      drawFig(g,obj-10,new Point(x,y));
  }

  public long getMemoryUsage(){
    return 20*1024*1024;
  }
  
  long readyTimer;
  boolean noResponse = false;
  
  

  /**
   * Milliseconds per animation tick.
   */
  int animSleep = 50;
  
  
  /**
   * Ticks per flight and stagger between objects. A run of n objects lasts 16+(n-1)*4 ticks; 3
   * objects take 24 ticks, about 1.2 s at 50 ms.
   */
  int animLength=16, animDelta=animLength/4;
  /**
   * 17 lift heights, so index 16 is in range.
   */
  int jpx,jpy,jpvx,jpvy,jpc,jiy[]={0,4,6,8,10,12,13,14,14,13,12,10,8,6,4,0,0};
  /**
   * Five ints per flying object: object, source kind, source value, target kind, target value.
   */
  int[] animationArr;
  int[] flying, fsP1, fsP2;
  Point[] fp, fpt;
  /**
   * Ticks until quit. A history entry is taken only while no animation runs, so queued snapshots
   * wait until it ends. Exceptions are printed and the loop keeps going.
   */
  public void run(){
    boolean rep=true;
    while(!quit){
      try{Thread.sleep(animSleep);}catch(InterruptedException e){}
      try{
        if(history.size()==0) noResponse=false;
        if(animation==0 && history!=null && history.size()>0){
          getBoard((Vect)history.elementAt(0));
          
          history.removeElementAt(0);
          rep=true;
          // An animation entry sets animation to 2 in getBoard; a snapshot or an empty list leaves
          // the loop at 0.
          if(animation==2 && animationArr!=null && animationArr.length>0){
            flying=new int[animationArr.length/5];
            fsP1=new int[animationArr.length/5];
            fsP2=new int[animationArr.length/5];
            fp=new Point[flying.length];
            fpt=new Point[flying.length];
            for(int i=0; i<flying.length; i++){
              flying[i]=animationArr[i*5];
              fsP1[i]=animationArr[i*5+1];
              fsP2[i]=animationArr[i*5+2];
              fp[i]=getCoor(animationArr[i*5+1],animationArr[i*5+2]);
              fpt[i]=getCoor(animationArr[i*5+3],animationArr[i*5+4]);
            }
            jpc=0;
            animation=1;
          } else { 
            
            animation=0;
          }
          
        }
        if(animation==1){
          System.err.println("Doing: Anim");
          jpc++;
          // Object k lands at tick animLength+k*animDelta, when its landing sound plays.
          if(jpc>=animLength){
            int w=jpc-animLength;
            if(w%animDelta==0){
              int obj=flying[w/animDelta];
            
              switch(obj){
                case 0: playSound(2); break;
                case 1: playSound(2); break;
                case 2: playSound(2); break;
                case 3: playSound(2); break;
                case 4: playSound(2); break;
                case 5: playSound(2); break;
                case 6: playSound(0); break;
              }
              if(obj>=10) playSound(1);
            }
          }
          // Ends on the last landing. Example: 3 objects end at tick 24.
          if(jpc==animLength+(flying.length-1)*animDelta){
            animation=0;
          }
        }
        if(rep || animation >0){
          rep=false;
          repaint();
        }
        // Fires one master repaint per move after 500 ms idle so the bubble appears; painted
        // blocks repeats until mouseMove resets it.
        if(System.currentTimeMillis()-lastMove>500 && bubbleInfo>-1 && !painted){
          painted=true;
          master.repaint();
        }
      }catch(Exception e){e.printStackTrace();}
    }
  }
}
