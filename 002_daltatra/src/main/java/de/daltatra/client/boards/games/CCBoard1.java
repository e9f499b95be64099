/*
 * Decodes board and player messages from the server, renders the board into an off-screen map
 * image, and paints it beside a side panel of players, reserves, zoom and rotation buttons.
 * construct must run first to set master, then init, which loads every picture, builds the
 * TurnImage used by paint and buildUpField, and starts the scroll thread. getData routes message
 * 2700 to putGameData, which refills the feld, figs and features grids and sets newData; the next
 * paint then calls buildUpField, which redraws playField and calls centerOn to set a scroll
 * target. The run thread moves kartenPosX/kartenPosY toward that target while scroll is set. Mouse
 * handlers turn clicks into packed integers sent back as message 2700.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.util.ImageColorFilter;
import de.daltatra.client.util.TurnImage;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;

public class CCBoard1 extends BaseBoard implements ClientPanel,Runnable {
  /**
   * Size in pixels of the visible map area; these start values hold until paint recomputes them
   * from the component size, keeping 162 pixels for the side panel.
   */
  int fieldW=896;
  int fieldH=768;
  /**
   * Only mode 0 is reported as supported; init also checks mode()==0 to pick the "1/" picture
   * subfolder.
   */
  public boolean hasMode(int mode){
    if (mode==0)
      return true;
    return false;
  }
  /**
   * Text colours for the three ware counts, indexed like the second dimension of handelWare.
   */
  Color[] warenCol={Color.orange.darker(),Color.yellow,Color.red};
  Font fontRest=new Font("Helvetica",Font.BOLD,16);			// Font for remaining tiles & reserve counts
  Font fontNamen=new Font("Helvetica",Font.PLAIN,14);			// Font for nicks
  Font fontSmall=new Font("Helvetica",Font.PLAIN,9);			// Font for wares
      static final int abX=54;
      static final int abY=54;
      /**
       * Pixel offsets as x,y pairs, one pair per rotation 0..3, for feature icons other than type
       * 1; given for zoom 64 and scaled by zoomFaktor/64 on the map.
       */
      int offset[]={-4,-4, -12,-4,  -16,-13, 0,-13};
      Thread runThread=null;
      /**
       * Packed 0xRRGGBB tint per player index 0..4; construct or the Altcolors option in init may
       * replace them, and init tints the figure images with them.
       */
      int[] picCol={16711680,16776960,65280,255,(128<<16)+(128<<8)+128};
      /**
       * Second colour set per player, overridable in construct through the CarcassonneColorBig
       * parameters.
       */
      int[] picColB={(255<<16)+(128<<8)+128,(255<<16)+(255<<8)+128,(128<<16)+(255<<8)+128,(128<<16)+(128<<8)+(255<<0),(192<<16)+(192<<8)+192};
      Graphics backG;
      /**
       * Player colours for the king and robber rings and their numbers; construct rebuilds them
       * from picCol.
       */
      Color[] col={new Color(255,0,0),new Color(255,255,0),new Color(0,255,0),new Color(0,0,255),new Color(100,100,100)};
      String[] spielerName={"","","","",""};
      /**
       * Scores after getData strips the ware bits, so each is 0..1023.
       */
      int[] punkte=new int[5];
      /**
       * Reserve counts per player, replaced whole by each 2702 message; index 0 is the ordinary
       * figure, index 1 the type-1 figure in mode 1, and mode 2 shows indexes 0..3.
       */
      int[][] reservePoeppel=new int[5][4];
      int[][] handelWare=new int[5][3];
      int[] posX={32,56,32,  8};
      int[] posY={ 8,32,56, 32};
      /**
       * Display mode from the low two bits of info[5]: 0 shows ordinary reserves only, 1 adds a
       * type-1 figure slot, 2 shows four figure types with counts and ware totals.
       */
      int spielMode=2;
      int kingRobin=0;               // robber color in bits 0-2, king color in 3-5, robber size in 6-11, king size in 13-18
      Image warenImg;
      /**
       * Tinted figure images indexed type*5+colour, filled by init for four types and five
       * colours.
       */
      Image[] ritter=new Image[30];
      Image[] ritterSrc=new Image[5];
      Image[] carcassonneImg;
      Image[] carcStuffImg;
      /**
       * Loaded into carcStuffImg in this order: index 0 is drawn as the side panel background, 1
       * as the out-of-game panel, 2 as the tiled backdrop, 3 as the king/robber panel.
       */
      String[] imageNames={"bg.jpg","ausdemspiel.gif","ccbg.gif","lay_king.jpg"};
      int[] bauerPlaces={1,1,2};
      /**
       * Off-screen image of the whole board, (feldWidth+1)*zoomFaktor by (feldHeight+1)*zoomFaktor
       * pixels, rebuilt by buildUpField.
       */
      Image playField;
      Image auswahlImg;
      Image[] featureImg=new Image[4];
      Image noMove;
      Image noneDo;
      TurnImage turnImage;
      boolean iAmPlaying=false;
      boolean displayOutOf=false;
      /**
       * Edge of one tile in pixels on the map image.
       */
      int zoomFaktor=64;
      int drehung=0;                                           // is 0..3 dreimal rechts
      int anzSpieler=0;
      int iAmId=-1;
      int currentPlayer=-1;
      int currentAction=-1;
      /**
       * Tile in hand: -1 for none, else tile type in the low six bits and feature type in bits
       * 6-8; bit 10 is removed in getData.
       */
      int currentKarte=-1;
      /**
       * Allowed figure spots, each packed as grid x in bits 0-2, grid y in bits 3-5 and figure
       * type in bits 6-7, on an eight-by-eight grid over one tile.
       */
      int[] currentPlace=new int[0];
      int stapelRest=71;
      int round=0;
      int selFeldX=-1;                         // Koordinaten des Feldes zum Setzen einer Figur
      int selFeldY=-1;                         // Koordinaten Feld Feld zum Setzen einer Figur
      int selFeldTyp=-1;                       // Kartentyp von Feld Feld zum Setzen einer Figur anklicken
      int selFeldDreh=-1;                      // Drehung  Feld zum Setzen einer Figur anklicken
      /**
       * Board cells indexed x+y*feldWidth: -1 when empty, else rotation in bits 0-1 and tile type
       * in bits 2-7, with bit 31 or bit 30 added by putGameData to frame a tile.
       */
      int[] feld;
      /**
       * Figure per cell or -1, packed as grid x in bits 0-2, grid y in 3-5, type in 6-7 and colour
       * in 8-10.
       */
      int[] figs;
      /**
       * Feature per cell or -1, packed with grid position in bits 0-5 and feature type in bits
       * 6-8.
       */
      int[] features;
      int feldWidth=0;
      int feldHeight=0;
      /**
       * Set when board data arrives or the figure selection changes so paint rebuilds the map
       * image; buildUpField clears it.
       */
      boolean newData=false;
      boolean karteChanged=false;
      /**
       * Top-left corner of the map image inside the view; negative when the map is scrolled past
       * the view's left or top edge.
       */
      int kartenPosX=0;
      int kartenPosY=0;
      int kartenWidth=0;
      int kartenHeight=0;
      /**
       * True after a zoom button is chosen; zoom then is not refitted, dragging pans, and paint no
       * longer re-centres the map.
       */
      boolean userZoom=false;
      /**
       * Cleared on press and set again once the pointer moves more than four pixels or the release
       * is handled, so a drag is not also taken as a click.
       */
      boolean noClick=true;

      int[] zooms={48,56,64,80};
      int downX=-1,downY=-1;
      int pressX=-1,pressY=-1;
      /**
       * Selected figure type, compared with bits 6-7 of each currentPlace entry.
       */
      int figSel=0;
      int cX=0;        // coordinate of the field to center on
      int cY=0;
      int targetX=0;
      int targetY=0;
      int targetOffX=0;               // Offset mit dem TargetX und Y berechnet wurde
      int targetOffY=0;
      boolean scroll=false;
      boolean koenigsMode=false;
  /**
   * input[0][0] and [0][1] are width and height; each later entry of input[0] packs x in bits
   * 14-19, y in 8-13, the tile in bits 0-7, feature type in 24-26 and, in bit 30, whether that
   * cell takes the next value of input[1] as its figure. Example: an entry with x=3, y=2 is stored
   * at index 3+2*feldWidth.
   */
  public void putGameData(int[][] input) {
    int c=0,c1=0;
    feldWidth=input[0][0];
    feldHeight=input[0][1];
    feld=new int[feldWidth*feldHeight];
    figs=new int[feldWidth*feldHeight];
    features=new int[feldWidth*feldHeight];
    // Unlisted cells stay -1, which buildUpField treats as empty.
    for (int i=0;i<feld.length;i++){feld[i]= -1;}
    for (int i=2;i<input[0].length;i++){
      int x=(input[0][i]>>14)&63;
      int y=(input[0][i]>>8)&63;
      int feat=(input[0][i]>>24)&7;
      feld[x+y*feldWidth]=input[0][i]&255;
      // A feature always sits at grid point (1,1): 9 is 1 in bits 0-2 plus 1 in bits 3-5, with the
      // type moved to bits 6-8.
      if (feat!=0)
        features[x+y*feldWidth]=9+(feat<<6);
      else
        features[x+y*feldWidth]= -1;
      if (((input[0][i]>>30)&1)==1) {
        // input[1] is read in entry order, so it must hold one value for each entry with bit 30
        // set.
        figs[x+y*feldWidth]=input[1][c1++];
      }
      else
        figs[x+y*feldWidth]= -1;
    }
    System.out.println("Figuren auf feld:"+c1);
    // With no tile in hand, the last listed cell gets bit 30 (white frame and centring target) and
    // the one before gets bit 31 (yellow frame); with a tile in hand only the last cell is marked,
    // with bit 31.
    if (currentKarte== -1) {
      if (input[0].length>1) {
        int x=(input[0][input[0].length-2]>>14)&(63);
        int y=(input[0][input[0].length-2]>>8)&(63);
        feld[x+y*feldWidth]|=(1<<31);
      }
      int x=(input[0][input[0].length-1]>>14)&(63);
      int y=(input[0][input[0].length-1]>>8)&(63);
      feld[x+y*feldWidth]|=(1<<30);
    }
    else {
      int x=(input[0][input[0].length-1]>>14)&(63);
      int y=(input[0][input[0].length-1]>>8)&(63);
      feld[x+y*feldWidth]|=(1<<31);
    }
    newData=true;
  }
  /**
   * Turns a point on a 0..6 grid about its centre (3,3) by dreh quarter turns and returns the new
   * x; drehMapY returns the matching y. Example: (0,0) becomes (6,0) with dreh 1 and (6,6) with
   * dreh 2.
   */
  public int drehMapX(int x,int y,int dreh) {
    x-=3; y-=3;
    if (dreh==1)
      return 3-y;
    if (dreh==2)
      return 3-x;
    if (dreh==3)
      return 3+y;
    return 3+x;
  }
  public int drehMapY(int x,int y,int dreh) {
    x-=3; y-=3;
    if (dreh==1)
      return 3+x;
    if (dreh==2)
      return 3-y;
    if (dreh==3)
      return 3-x;
    return 3+y;
  }
  /**
   * Keeps 64 unless the board at 64 pixels per tile reaches the view size, then fits width+1 or
   * height+1 tiles and takes the smaller axis result. Example: fieldW 896 and feldWidth 15 give
   * 960>=896, so 896/16=56.
   */
  public int getBestZoomFaktor() {
    int ret=64;
    int z1=64,z2=64;
    if (feldWidth*64>=fieldW) {
      z1=fieldW/(feldWidth+1);
    }
    if (feldHeight*64>=fieldH) {
      z2=fieldH/(feldHeight+1);
    }
    if (z1<z2)
      ret=z1;
    else
      ret=z2;
    return ret;
  }
  /**
   * Draws the board into a new playField: backdrop, each tile turned by its rotation, frames,
   * feature icons and the own player's figure spots, then a second pass for figures; ends by
   * clearing newData and setting a scroll target.
   */
  public void buildUpField() {
    if (playField!=null) {
      playField.flush();
      playField=null;
    }
    // Retries until createImage returns an image; unless the user chose a zoom it is refitted
    // before each try.
    while (playField==null){
      if (!userZoom) {
        zoomFaktor=getBestZoomFaktor();
      }
      playField=master.createImage((feldWidth+1)*zoomFaktor,(feldHeight+1)*zoomFaktor);
    }
    if (feldWidth>0) {
      // Reset so the spot hit test in mouseUp only uses a tile marked during this pass.
      selFeldX= -1; selFeldY= -1;
      int x,y,dx,dy;
      Graphics backG=playField.getGraphics();
      backG.setColor(new Color(150,150,150));
      for (x=0;x<(feldWidth+1)*zoomFaktor;x+=128) {
        for (y=0;y<(feldHeight+1)*zoomFaktor;y+=128) {
          backG.drawImage(carcStuffImg[2],x,y,null);
        }
      }

      kartenWidth=(feldWidth+1)*zoomFaktor;
      kartenHeight=(feldHeight+1)*zoomFaktor;

      for (y=0;y<feldHeight;y++) {
        int bx=0,by=0;
        for (x=0;x<feldWidth;x++) {
          int fig,d,typ,gx,gy;
          if (feld[x+y*feldWidth]!= -1) {
            fig=figs[x+y*feldWidth];
            int feature=features[x+y*feldWidth];
            d=feld[x+y*feldWidth]&3;
            typ=(feld[x+y*feldWidth]>>2)&63;
            Image src=turnImage.turnIt(typ,d);
            // Tiles start half a tile in, leaving a half-tile border around the board inside the
            // (feldWidth+1)*zoomFaktor image.
            gx=x*zoomFaktor+zoomFaktor/2;
            gy=y*zoomFaktor+zoomFaktor/2;
            backG.drawImage(src,gx, gy,zoomFaktor,zoomFaktor,null);
            // feld>>30 is non-zero when bit 30 or bit 31 is set, since bit 31 makes the value
            // negative; bit 31 alone gives a yellow frame, bit 30 a white one whose cell becomes
            // the centring target.
            if (currentPlayer>= 0 && feld[x+y*feldWidth]>>30 != 0) {
              backG.setColor(Color.yellow);
              if (((feld[x+y*feldWidth]>>30)&1)==1) {
                backG.setColor(Color.white);
                cX=x; cY=y;
              }
              backG.drawRect(gx,gy,zoomFaktor-1,zoomFaktor-1);
            }
            if (feature> -1) {
              int featTyp=(feature>>6)&7;
              int dx2;
              dx=(feature>>0)&7;
              dy=(feature>>3)&7;
              // Each pass turns a grid point a quarter turn, (dx,dy) becoming (7-dy,dx). Example:
              // feature point (1,1) on a tile with d=1 goes to (6,1) and at zoom 64 is drawn 48
              // pixels right and 8 down.
              for (int r=0;r<d;r++) {
                dx2=7-dy;
                dy=dx;
                dx=dx2;
              }
              bx=dx*zoomFaktor/8;
              by=dy*zoomFaktor/8;
              if (featTyp>0) {
                // Type-1 icons shift by -1 pixel at zoom 64 and are 10x11; other types use the
                // rotation's offset pair and 24x21, all scaled by zoomFaktor/64.
                int rx=(featTyp==1?-1:offset[d*2])*zoomFaktor/64;
                int ry=(featTyp==1?-1:offset[d*2+1])*zoomFaktor/64;
                backG.drawImage(featureImg[featTyp-1],gx+bx-1+rx,gy+by-1+ry,(zoomFaktor*(featTyp==1?10:24))/64,(zoomFaktor*(featTyp==1?11:21))/64,null);
              }
            }
            // Spots are drawn only on the bit-30 tile during this client's turn and only for
            // entries whose type equals figSel; selFeldX/Y/Typ/Dreh keep that tile for the click
            // test.
            if (((feld[x+y*feldWidth]>>30)&1)==1 && iAmPlaying) {
              selFeldX=x;selFeldY=y;selFeldTyp=typ;selFeldDreh=d;
              for (int i=0;i<currentPlace.length;i++){
                int typFig;
                dx=(currentPlace[i]>>0)&7;
                dy=(currentPlace[i]>>3)&7;
                typFig=(currentPlace[i]>>6)&3;
                if (typFig==figSel) {
                  int dx2;
                  for (int r=0;r<d;r++) {
                    dx2=7-dy;
                    dy=dx;
                    dx=dx2;
                  }
                  bx=dx*zoomFaktor/8;
                  by=dy*zoomFaktor/8;

                  backG.setColor(Color.white);
                  backG.fill3DRect(gx+bx,gy+by,zoomFaktor/8,zoomFaktor/8,true);
                  backG.setColor(Color.black);
                  backG.drawRect(gx+bx-1,gy+by-1,zoomFaktor/8+1,zoomFaktor/8+1);
                }
              }
            }
            src.flush();
          }
        }
      }
      // Figures come in a second pass so no later tile covers them: a figure is 20/64 of a tile
      // wide and starts 6/64 before its point, so it can reach into the next cell.
      for (y=0;y<feldHeight;y++) {
        int bx=0,by=0;
        for (x=0;x<feldWidth;x++) {
          int fig,d,typ,gx,gy;
          if (feld[x+y*feldWidth]!= -1) {
            fig=figs[x+y*feldWidth];
            d=feld[x+y*feldWidth]&3;
            typ=(feld[x+y*feldWidth]>>2)&63;
            gx=x*zoomFaktor+zoomFaktor/2;
            gy=y*zoomFaktor+zoomFaktor/2;
            if (fig> -1) {
              int figTyp=(fig>>6)&3;
              int farbe=(fig>>8)&7;
              int dx2;
              dx=(fig>>0)&7;
              dy=(fig>>3)&7;
              for (int r=0;r<d;r++) {
                dx2=7-dy;
                dy=dx;
                dx=dx2;
              }
              bx=dx*zoomFaktor/8;
              by=dy*zoomFaktor/8;
              // ritter is indexed type*5+colour, the layout init fills.
              backG.drawImage(ritter[farbe+figTyp*5],gx+bx-(6*zoomFaktor)/64,gy+by-(6*zoomFaktor)/64,(20*zoomFaktor)/64,(20*zoomFaktor)/64,null);
            }
          }
        }
      }
      backG.dispose();
    }
    newData=false;
    // cX/cY keep their last value when no white frame was drawn; values outside the current board
    // fall back to cell (0,0).
    if (cX<feldWidth && cX>=0 && cY<feldHeight && cY>=0) {
      centerOn(cX,cY);
    }
    else
      centerOn(0,0);
  }
  public CCBoard1() {
  }
  /**
   * Stores master and reads optional hex colour parameters; for example CarcassonneColor1 set to
   * FF8000 replaces picCol[0] and col[0]. A value that is not hex makes parseInt throw out of
   * construct.
   */
  public void construct(Client master) {
    int wi;
    String w;
    this.master=master;
    for (int i=0;i<5;i++) {
      wi=picCol[i];
      if (((w=master.getParameter("CarcassonneColor"+(i+1)))!=null))
        wi=Integer.parseInt(w.trim(),16);
      picCol[i]=wi;
      wi=picColB[i];
      if (((w=master.getParameter("CarcassonneColorBig"+(i+1)))!=null))
        wi=Integer.parseInt(w.trim(),16);
      picColB[i]=wi;
      col[i]=new Color(picCol[i]);
    }
  }
  /**
   * Runs until stopped: while scroll is set it moves each axis a tenth of the remaining distance
   * plus one pixel every 50 ms and repaints, otherwise it sleeps 500 ms between checks.
   */
  public void run() {
    int fx,fy;
    while (true) {
                  if (scroll) {
                    fx=kartenPosX;
                    fy=kartenPosY;
                    if (targetX!=kartenPosX) {
                      // Example: from 0 toward target 100 the position goes to 11, then 20.
                      kartenPosX+=((targetX-kartenPosX)/10)+1;
                    }
                    if (targetY!=kartenPosY) {
                      kartenPosY+=((targetY-kartenPosY)/10)+1;
                    }
                    // A move of one pixel or less is undone on that axis, and scrolling ends once
                    // neither axis moves, so the map rests where the step shrank to one pixel.
                    if (fx-kartenPosX>= -1 && fx-kartenPosX<=1) {
                      kartenPosX=fx;
                    }
                    if (fy-kartenPosY>= -1 && fy-kartenPosY<=1) {
                      kartenPosY=fy;
                    }
                    if (fx==kartenPosX && fy==kartenPosY)
                      scroll=false;
                    repaint();
                    try {
                      Thread.sleep(50);
                    }
                    catch (Exception ex){}
                  }
                  else
                    try {
                      Thread.sleep(500);
                    }
                    catch (Exception ex){}
    }
  }
  /**
   * Handles three message types: 2701 turn state, 2702 the player table, 2700 the board contents.
   */
  public void getData(int typ,Data dat) {
    switch (typ) {
    case 2701:
      int[] info=(int[])(dat.v.elementAt(0));
      anzSpieler=info[0];
      iAmId=info[1];
      currentPlayer=info[2];
      stapelRest=info[3];
      currentKarte=info[4];
      // Bit 10 of the tile value asks for the out-of-game panel; the tile is then cut to its low
      // six bits, which also drops its feature bits.
      if (currentKarte>-1 && ((currentKarte>>10)&1)==1) {
        displayOutOf=true;
        currentKarte&=63;
      }
      else
        displayOutOf=false;
      spielMode=info[5]&3;
      koenigsMode=(info[5]&4)==4;
      // kingRobin takes info[5] from bit 8 up; paint reads its fields relative to that shift.
      kingRobin=info[5]>>8;
      currentPlace=(int[])(dat.v.elementAt(1));
      karteChanged=true;
      // Only this client's own turn enables spot drawing and the tile and figure clicks that
      // depend on iAmPlaying.
      if (currentPlayer==iAmId && iAmId!=-1)
        iAmPlaying=true;
      else
        iAmPlaying=false;
      break;
    case 2702:
      // Reads 15 entries, three per player: name, packed score and reserve array. Example: a score
      // value of (3<<10)|57 gives 57 points and 3 of the first ware.
      int c1=0;
      for (int i=0;i<5;i++) {
        spielerName[i]=(String)(dat.v.elementAt(c1++));
        punkte[i]=((Integer)dat.v.elementAt(c1++)).intValue();
        handelWare[i][0]=(punkte[i]>>10)&15;
        handelWare[i][1]=(punkte[i]>>14)&15;
        handelWare[i][2]=(punkte[i]>>18)&15;
        punkte[i]&=1023;
        reservePoeppel[i]=(int[])(dat.v.elementAt(c1++));
      }
      // In mode 1 the type-1 selection falls back to 0 when none remain in reserve.
      if (iAmId>-1) {
        if (reservePoeppel[iAmId][1]==0 && spielMode==1)
          figSel=0;
      }

      repaint();
      break;
    case 2700:
      putGameData((int[][])dat.v.elementAt(0));
      // putGameData has already set newData; karteChanged also makes paint rebuild the preview.
      karteChanged=true;
      repaint();
      break;
    }
  }
  /**
   * Loads every picture under MediaTracker ID 5 and waits before building TurnImage and the tinted
   * figures, since both read the loaded images; then starts the scroll thread.
   */
  public void init(String params) {
    String alt=master.getParameter("Altcolors");
    // Altcolors=on replaces both palettes, overwriting colours set in construct.
    if (alt!=null && alt.equals("on")) {
      picCol[0]=(102<<16)+(0<<8)+153;
      picCol[1]=(0<<16)+(153<<8)+255;
      picCol[2]=(255<<16)+(204<<8)+0;
      picCol[3]=(255<<16)+(0<<8)+0;
      picCol[4]=(153<<16)+(255<<8)+204;
      col[0]=new Color(102,0,160);
      col[1]=new Color(0,160,255);
      col[2]=new Color(255,204,0);
      col[3]=new Color(255,0,0);
      col[4]=new Color(160,255,204);
    }
    MediaTracker tracker=new MediaTracker(this);
    carcStuffImg=new Image[imageNames.length];
    String path="ccerweiterungPics";
    for (int i=0;i<imageNames.length;i++){
      // In mode 0 these four pictures come from the "1/" subfolder.
      carcStuffImg[i] = master.getImage(master.getCodeBase(),path+"/"+((mode()==0)?"1/":"")+imageNames[i]);
      tracker.addImage(carcStuffImg[i],5);
    }
    carcassonneImg=new Image[64];
    for (int i=0;i<64;i++){
      carcassonneImg[i]=master.getImage(master.getCodeBase(),path+"/carso"+(i+1)+".gif");
      tracker.addImage(carcassonneImg[i],5);
    }
    featureImg[0]=master.getImage(master.getCodeBase(),"carcassonnePics/wappen.gif");
    tracker.addImage(featureImg[0],5);
    featureImg[1]=master.getImage(master.getCodeBase(),"ccerweiterungPics/fass.gif");
    tracker.addImage(featureImg[1],5);
    featureImg[2]=master.getImage(master.getCodeBase(),"ccerweiterungPics/getreide.gif");
    tracker.addImage(featureImg[2],5);
    featureImg[3]=master.getImage(master.getCodeBase(),"ccerweiterungPics/tuch.gif");
    tracker.addImage(featureImg[3],5);
    for (int i=0;i<4;i++){
      ritterSrc[i]=master.getImage(master.getCodeBase(),"ccerweiterungPics/fig"+i+".gif");
      tracker.addImage(ritterSrc[i],5);
    }
    warenImg=master.getImage(master.getCodeBase(),"ccerweiterungPics/handelW.gif");
    tracker.addImage(warenImg,5);
    noMove=master.getImage(master.getCodeBase(),"carcassonnePics/noMove.gif");
    tracker.addImage(noMove,5);
    noneDo=master.getImage(master.getCodeBase(),"carcassonnePics/noneDo.gif");
    tracker.addImage(noneDo,5);
    try {
      // checkID with true starts loading ID 5 and waitForID blocks until it finishes; an
      // interruption is ignored.
      tracker.checkID(5,true);
      tracker.waitForID(5);
    }
    catch(Exception e) {
    }
    // Built only after the tile images are loaded; a missing picture (no art) turns as a blank tile.
    for (int i=0;i<64;i++) if (carcassonneImg[i]==null) carcassonneImg[i]=new java.awt.image.BufferedImage(64,64,java.awt.image.BufferedImage.TYPE_INT_ARGB);
    for (int i=0;i<4;i++) if (ritterSrc[i]==null) ritterSrc[i]=new java.awt.image.BufferedImage(1,1,java.awt.image.BufferedImage.TYPE_INT_ARGB);
    turnImage=new TurnImage(carcassonneImg,64);
    // Each player colour gets its own copy of each figure type, filtered with that player's picCol
    // and stored at j*5+i; the second wait below loads these copies.
    for (int i=0;i<5;i++) {
      for (int j=0;j<4;j++) {
        ritter[j*5+i]=createImage(new FilteredImageSource(ritterSrc[j].getSource(),new ImageColorFilter(picCol[i],true)));
        tracker.addImage(ritter[j*5+i],5);
      }
    }
    try {
      tracker.checkID(5,true);
      tracker.waitForID(5);
    }
    catch(Exception e) {
    }
    // The null check keeps a repeated init from starting a second thread; stop clears the field.
    if (runThread==null) {
      runThread=new Thread(this);
      runThread.start();
    }
  }
  public void stop() {
    if (runThread != null) {
      runThread.stop();
      runThread=null;
    }
  }
  /**
   * All moves go out as message 2700 carrying one integer; sendWert sends the value unchanged.
   */
  public synchronized void sendWert(int s) {
    Data dat;
    dat=master.makeData(2700);
    dat.v.addElement(new Integer(s));
    master.sendDataObject(dat);
  }
public synchronized void sendAccept() {
    Data dat;
    dat=master.makeData(2700);
    // Bit 30 marks an accept, apart from sendSit's bit 29 and sendPlace's packing with neither
    // bit.
    dat.v.addElement(new Integer(1<<30));
    master.sendDataObject(dat);
  }
  public synchronized void sendSit(int x,int y,int figurenArt) {
    Data dat;
    dat=master.makeData(2700);
    // Packs x in bits 0-7, y in 8-15, figure type from bit 16 and flag bit 29; mouseUp passes a
    // spot's grid point, or 255,255.
    dat.v.addElement(new Integer((1<<29)|x|(y<<8)|(figurenArt<<16)));
    master.sendDataObject(dat);
  }
  public synchronized void sendPlace(int x,int y,int dreh) {
    System.out.println("sendPlace:"+x+","+y);
    Data dat;
    dat=master.makeData(2700);
    // Packs column and row (carrying mouseUp's 128 offset) with the rotation from bit 16.
    dat.v.addElement(new Integer((dreh<<16)|x|(y<<8)));
    master.sendDataObject(dat);
  }
  public synchronized void sendString(String s) {
    Data dat;
    // Message type 1 carries a string instead of a packed move.
    dat=master.makeData(1);
    dat.v.addElement(s);
    master.sendDataObject(dat);
  }
  /**
   * (x+1)*zoomFaktor is the cell's right and bottom edge on the map image; the target changes only
   * if that edge lies within a tile of the view's sides. A map smaller than the view is centred,
   * e.g. fieldW 734 and kartenWidth 640 give targetX 47.
   */
  public void centerOn(int x,int y) {
    targetOffX=(x+1)*zoomFaktor;
    targetOffY=(y+1)*zoomFaktor;
    if (targetOffX<-kartenPosX+zoomFaktor)
      targetX=-targetOffX+zoomFaktor;
    if (targetOffX>-kartenPosX+fieldW-1*zoomFaktor)
      targetX=-targetOffX+fieldW-1*zoomFaktor;
    if (targetOffY<-kartenPosY+zoomFaktor)
      targetY=-targetOffY+zoomFaktor;
    if (targetOffY>-kartenPosY+fieldH-1*zoomFaktor)
      targetY=-targetOffY+fieldH-1*zoomFaktor;
    if (kartenWidth<fieldW)
      targetX=(fieldW-kartenWidth)/2;
    if (kartenHeight<fieldH)
      targetY=(fieldH-kartenHeight)/2;
    scroll=true;
  }
  /**
   * paint calls this on every frame in automatic zoom, so there the map is always drawn centred.
   */
  public void positionKarte() {
    kartenPosX=fieldW/2-kartenWidth/2;
    kartenPosY=fieldH/2-kartenHeight/2;
  }
  /**
   * master.to gets each drag first and ends handling when it returns true.
   */
  public boolean mouseDrag(Event ev,int x,int y) {
    int fx,fy;
    if (master.to.mouseDrag(x,y)) {
      repaint();
      return true;
    }
    x=master.convert(x); y=master.convert(y);
    scroll=false;
    if (userZoom) {
      fx=kartenPosX;
      fy=kartenPosY;
      // The map follows the pointer by the move since the last event; an axis reverts if less than
      // one tile of the map would stay in view.
      kartenPosX-=(downX-(x));
      kartenPosY-=(downY-(y));
      if (kartenPosX<-kartenWidth+zoomFaktor) kartenPosX=fx;
      if (kartenPosY<-kartenHeight+zoomFaktor) kartenPosY=fy;
      if (kartenPosX>fieldW-zoomFaktor) kartenPosX=fx;
      if (kartenPosY>fieldH-zoomFaktor) kartenPosY=fy;
      scroll=false;
      // The target follows the new position so the scroll thread does not pull the map back.
      targetX=kartenPosX;
      targetY=kartenPosY;
      repaint();
    }
    if (pressX-x<-4 || pressX-x>4 || pressY-y<-4 || pressY-y>4) noClick=true;
    downX=x; downY=y;
    return true;
  }
  public boolean mouseDown(Event ev,int x,int y) {
    if (master.to.mouseDown(x,y)) { repaint(); return true; }
    x=master.convert(x);
    y=master.convert(y);
    System.out.println("Down: x:"+x+","+y);
    downX=x; downY=y;
    pressX=x; pressY=y;
    noClick=false;
    if (iAmId>-1) {
      if (spielMode==1) {
        // The own player's row spans y iAmId*48+22 to +45; in mode 1 its first 21 pixels pick type
        // 1 and the next 126 pick type 0.
        if (x>=myWidth()-152 && x<=myWidth()-152+21 && y>=(iAmId*48+22) && y<=iAmId*48+45)
          figSel=1;
        if (x>=myWidth()-152+21 && x<=myWidth()-152+21+(21*6) && y>=(iAmId*48+22) && y<=iAmId*48+45)
          figSel=0;
      }
      if (spielMode==2) {
        // Mode 2 splits the row into four 32-pixel slots, e.g. a press 70 pixels in selects type
        // 2; newData forces a rebuild so the spots match the new type.
        if (x>=myWidth()-152 && x<myWidth()-152+(32*4) && y>=(iAmId*48+22) && y<=iAmId*48+45) {
          figSel=(x-(myWidth()-152))/32;
          newData=true;
        }
      }
      repaint();
    }
    if (displayOutOf) {
      // The accept button in the out-of-game panel hides the panel and sends the accept.
      if (x>myWidth()-103 && y>70 && x<=myWidth()-103+85 && y<=82) {
        displayOutOf=false;
        repaint();
        sendAccept();
      }
    }
    return true;
  }
  /**
   * Acts only for a press that did not become a drag: tile placement, figure spot or refusal,
   * zoom, rotation or leaving. Always returns false.
   */
  public boolean mouseUp(Event ev,int x,int y) {
    x=master.convert(x);
    y=master.convert(y);
    if (!noClick) {
      int kx= -9999;
      int ky= -9999;

      // Clicks inside the view become map coordinates from the first tile corner by removing the
      // 4-pixel border, the scroll position and the half-tile margin; -9999 marks a click
      // elsewhere.
      if (x>4 && y>4 && y<fieldH+4 && x<fieldW+4) {
        kx=x-4-kartenPosX-zoomFaktor/2;
        ky=y-4-kartenPosY-zoomFaktor/2;
      }
      // With no tile in hand, clicking the noMove picture sends 255,255 as the spot.
      if (currentKarte== -1 &&iAmPlaying && x>myWidth()-108 && y>322 && x<myWidth()-108+64 && y<386) {
        sendSit(255,255,0);
      }
      if (currentKarte!= -1 &&kx>-9999) {
        // Adding 128 tiles before dividing keeps the division on positive numbers, so the column
        // left of the map is 127 instead of truncating to 0. Example at zoom 64: kx -10 gives 127,
        // kx 10 gives 128.
        x=(kx+128*zoomFaktor)/zoomFaktor;
        y=(ky+128*zoomFaktor)/zoomFaktor;
        sendPlace(x,y,drehung);
      }
      if (currentKarte== -1 &&kx>-9999) {
        System.out.println("Place of click "+kx+","+ky);
        for (int i=0;i<currentPlace.length;i++){
          int x2,dx,dy;
          dx=(currentPlace[i]>>0)&7;
          dy=(currentPlace[i]>>3)&7;
          // Marker hit test turns by the tile's own rotation, as the markers are drawn.
          for (int r=0;r<selFeldDreh;r++) {
            x2=7-dy;
            dy=dx;
            dx=x2;
          }
          int bx=dx*zoomFaktor/8;
          int by=dy*zoomFaktor/8;
          // A spot's hit box is its zoomFaktor/8 square, edges included, in the coordinates used
          // to draw it.
          if (kx>=(selFeldX*zoomFaktor+bx) && kx<=(selFeldX*zoomFaktor+(bx+zoomFaktor/8))) {
            if (ky>=(selFeldY*zoomFaktor+by) && ky<=(selFeldY*zoomFaktor+(by+zoomFaktor/8))) {
              System.out.println("Place click of rand "+i);
              sendSit(currentPlace[i]>>0&7,currentPlace[i]>>3&7,figSel);
            }
          }
        }
      }
      if (x>myWidth()-152 && x<myWidth()-152+150 && y>251 && y<276) {
        // Five 30-pixel buttons: the first four pick zooms[kn], raised to the best-fit zoom if
        // smaller; the fifth returns to automatic zoom. Example: 100 pixels in gives kn 3 and zoom
        // 80.
        int kn=(x-(myWidth()-152))/30;
        if (kn<4) {
          userZoom=true;
          zoomFaktor=zooms[kn];
          int z1=getBestZoomFaktor();
          if (zoomFaktor<z1)
            zoomFaktor=z1;
        }
        else
          userZoom=false;
        buildUpField();
        repaint();
      }
      if (x>(myWidth()-70) && y>284 && x<(myWidth()-70+43) && y<320) {
        // Rotation wraps with &3: +1 turns one step right, +3 one step back, e.g. 0 becomes 3.
        drehung=(drehung+1)&3;
        karteChanged=true;
        repaint();
      }
      if (x>(myWidth()-87-43) && y>284 && x<(myWidth()-87) && y<320) {
        drehung=(drehung+3)&3;
        karteChanged=true;
        repaint();
      }
      if (x>myWidth()-152 && x<myWidth()-113 && y>373 && y<389 ) {
        master.sendLeave();
      }
      noClick=true;
    }
    return false;
  }
  /**
   * Draws str in col2 at the eight neighbouring pixel offsets, then in col1 on top, giving a
   * one-pixel outline.
   */
  public void drawBorderdString(Graphics backG,Color col1,Color col2,String str,int x,int y) {
    backG.setColor(col2);
    backG.drawString(str,x+1,y+1);
    backG.drawString(str,x-1,y-1);
    backG.drawString(str,x-1,y+1);
    backG.drawString(str,x+1,y-1);
    backG.drawString(str,x+1,y);
    backG.drawString(str,x-1,y);
    backG.drawString(str,x,y+1);
    backG.drawString(str,x,y-1);
    backG.setColor(col1);
    backG.drawString(str,x,y);
  }
  /**
   * Paints directly instead of AWT's default update, which clears the component first.
   */
  public void update(Graphics g) {
    paint(g);
  }
  /**
   * Draws the frame into master's off-screen graphics, then hands over to master.drawRest. The
   * view size is set before any rebuild so getBestZoomFaktor uses it; backdrop, side panel, map,
   * stack count and out-of-game panel follow in that order.
   */
  public void paint(Graphics g) {
    backG=master.getOffScreenGraphics();
    fieldW=myWidth()-162;
    fieldH=myHeight()-8;
    if (newData) {
      buildUpField();
    }
    if (karteChanged) {
      if (auswahlImg != null)
        auswahlImg.flush();
      // turnIt gets type 0 when no tile is held; the previous preview is flushed first.
      auswahlImg=turnImage.turnIt((currentKarte==-1?0:(currentKarte&63)),drehung);
    }
    backG.setColor(new Color(250,250,250));
    backG.draw3DRect(2,2,myWidth()-58,myHeight()-5,false);
    backG.setColor(new Color(200,200,200));
    backG.draw3DRect(3,3,myWidth()-58,myHeight()-7,false);
    backG.setColor(new Color(180,180,180));
    backG.fillRect(myWidth()-158,0,158,myHeight());
    backG.drawImage(carcStuffImg[0],myWidth()-158,0,null);
    backG.setColor(new Color(150,150,150));
    backG.fillRect(4,4,fieldW,fieldH);
    backG.clipRect(4,4,fieldW,fieldH);
    // Backdrop tiles start one 128-pixel step before the scroll phase so the pattern moves with
    // the map; tiles lying wholly under the map image are skipped.
    for (int x1=kartenPosX%128-128;x1<fieldW;x1+=128) {
      for (int y1=kartenPosY%128-128;y1<fieldH;y1+=128) {
        if (x1<kartenPosX || x1>=kartenPosX+kartenWidth-128 || y1<kartenPosY || y1>=kartenPosY+kartenHeight-128)
          backG.drawImage(carcStuffImg[2],x1+4,y1+4,null);
      }
    }
    backG=master.getOffScreenGraphics();
    if (auswahlImg!= null) {
      if (currentKarte>-1) {
        backG.drawImage(auswahlImg,myWidth()-108,322,null);
        // The held tile's feature icon sits at grid point (1,1) turned by drehung, 8 pixels per
        // grid step on the 64-pixel preview, as buildUpField draws it at zoom 64.
        if (((currentKarte>>6)&7)!=0) {
          int dx,dy,dx2,featTyp;
          featTyp=(currentKarte>>6)&7;
          dx=1;
          dy=1;
          for (int r=0;r<drehung;r++) {
            dx2=7-dy;
            dy=dx;
            dx=dx2;
          }
          int bx=dx*8;
          int by=dy*8;
          if (featTyp>0) {
            int rx=(featTyp==1?-1:offset[drehung*2]);
            int ry=(featTyp==1?-1:offset[drehung*2+1]);
            backG.drawImage(featureImg[featTyp-1],myWidth()-108+bx-1+rx,322+by-1+ry,null);
          }
        }
      }
      else {
        if (iAmPlaying) {
          backG.drawImage(noMove,myWidth()-108,322,null);
        }
        else
          backG.drawImage(noneDo,myWidth()-108,322,null);
      }
    }
    backG.setFont(fontSmall);
    FontMetrics fm=backG.getFontMetrics();
    if (koenigsMode) {
      backG.drawImage(carcStuffImg[3],myWidth()-158+5,284,null);
      // rob and kin are colour indexes where 7 means no ring is drawn; robS and kinS are the
      // numbers printed beside the rings.
      int rob=kingRobin&7;
      int kin=(kingRobin>>3)&7;
      int robS=(kingRobin>>6)&63;
      int kinS=(kingRobin>>13)&63;
      if (rob<7) {
        backG.setColor(Color.black);
        backG.drawOval(myWidth()-158+125,285,30,30);
        backG.setColor(col[rob]);
        backG.drawOval(myWidth()-158+125+1,285,29,29);
        backG.drawOval(myWidth()-158+125+2,285,27,29);
        backG.drawOval(myWidth()-158+125+2,286,27,27);
        backG.drawOval(myWidth()-158+125+1,286,29,27);
        drawBorderdString(backG,col[rob],Color.black,""+robS,myWidth()-158+125-(fm.stringWidth(""+robS)),294);
      }
      if (kin<7) {
        backG.setColor(Color.black);
        backG.drawOval(myWidth()-158+6,285,30,30);
        backG.setColor(col[kin]);
        backG.drawOval(myWidth()-158+6+1,285,29,29);
        backG.drawOval(myWidth()-158+6+2,285,27,29);
        backG.drawOval(myWidth()-158+6+2,286,27,27);
        backG.drawOval(myWidth()-158+6+1,286,29,27);
        drawBorderdString(backG,col[kin],Color.black,""+kinS,myWidth()-158+6+31,294);
      }
    }
    backG.setFont(fontNamen);
    fm=backG.getFontMetrics();
    for (int i=0;i<5;i++) {
      // Rows are skipped for players with an empty name and zero points; each row is 48 pixels
      // tall.
      if (spielerName[i].length() != 0 || punkte[i]!=0) {
        backG.setFont(fontNamen);
        backG.setColor(Color.black);
        backG.drawString(spielerName[i],myWidth()-151+1,19+48*i+1);
        backG.drawString(""+punkte[i],myWidth()-6-fm.stringWidth(""+punkte[i])+1,19+48*i+1);

        backG.setColor(Color.white);
        backG.drawString(spielerName[i],myWidth()-151,19+48*i);
        backG.drawString(""+punkte[i],myWidth()-6-fm.stringWidth(""+punkte[i]),19+48*i);
        if (spielMode==0) {
          for (int j=0;j<reservePoeppel[i][0];j++) {
            backG.drawImage(ritter[i],fieldW+21*j+6,19+48*i,null);
          }
        }
        if (spielMode==1) {
          // The same type-1 fallback as in getData, applied again on every paint.
          if (iAmId>-1 && reservePoeppel[iAmId][1]==0) figSel=0;
          if (reservePoeppel[i][1]>0) {
            backG.drawImage((figSel==1 && i==iAmId?ritter[5+i]:ritterSrc[1]),myWidth()-152,19+48*i,null);
          }
          for (int j=0;j<reservePoeppel[i][0];j++) {
            backG.drawImage((figSel==1 && i==iAmId?ritterSrc[0]:ritter[i]),myWidth()-148+16*j+21,19+48*i,null);
          }
        }
        if (spielMode==2) {
          backG.setFont(fontRest);
          for (int j=0;j<4;j++) {
            // The own selected type is shown in the player colour, other slots use the untinted
            // source image.
            backG.drawImage((figSel==j && i==iAmId?ritter[j*5+i]:ritterSrc[j]),myWidth()-152+j*32,19+48*i,null);
            drawBorderdString(backG,Color.black,Color.white,""+reservePoeppel[i][j],myWidth()-152+j*32+20,22+48*i+23);
          }
          backG.setFont(fontSmall);
          backG.drawImage(warenImg,myWidth()-16,20+48*i,null);
          // Ware counts are stacked 9 pixels apart, first ware lowest, each with a one-pixel black
          // shadow.
          for (int j=0;j<3;j++) {
            backG.setColor(Color.black);
            backG.drawString(""+handelWare[i][j],myWidth()-22+1,22+48*i+24-j*9+1);
            backG.setColor(warenCol[j]);
            backG.drawString(""+handelWare[i][j],myWidth()-22,22+48*i+24-j*9);
          }
        }
      }
    }
    if (feldWidth>0 && playField!=null) {
      // In automatic zoom the map is re-centred on every paint.
      if (!userZoom)
        positionKarte();
      backG.clipRect(4,4,fieldW,fieldH);
      backG.drawImage(playField,kartenPosX+4,kartenPosY+4,null);
      backG=master.getOffScreenGraphics();
    }
    backG.setFont(fontRest);
    fm=backG.getFontMetrics();
    // Number of tiles left, centred on a point 22 pixels from the right edge.
    drawBorderdString(backG,Color.yellow,Color.blue,""+stapelRest,myWidth()-22-(fm.stringWidth(""+stapelRest)/2),382);
    if (displayOutOf) {
      backG.drawImage(carcStuffImg[1],myWidth()-108,70,null);
      backG.drawImage(auswahlImg,myWidth()-98,90,null);
    }
    master.drawRest(g);
  }
}
