/*
 * Shows and drives a Carcassonne board for one client. getData decodes three server messages: 2700
 * for the board, 2701 for turn state and 2702 for names and scores. It stores the packed tile
 * cells in feld and sets the newData and karteChanged flags, which paint reads. buildUpField
 * renders all tiles and figures into the off-screen playField image at zoomFaktor and records the
 * selectable tile in selFeld*; mouseUp later hit-tests against that same geometry. Clicks become
 * packed 2700 messages through the send methods. localInit must finish first, because turnImage
 * and the per-player ritter images are created there.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;
import de.daltatra.client.util.TurnImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;

public class CarcassonneBoard extends LocalPanel implements ClientPanel {
    /**
     * Font for the draw-stack counter; fontNamen is used for player names and scores.
     */
    Font fontRest=new Font("Helvetica",Font.BOLD,16);
    Font fontNamen=new Font("Helvetica",Font.PLAIN,14);
    final static int abX=54;
    final static int abY=54;
    /**
     * RGB targets handed to ImageColorFilter, one per player index 0..4, to tint the figure image;
     * col holds matching Color objects.
     */
    int[] picCol={0xff0000,0xffff00,0x00ff00,0x0000ff,0x808080};
    Graphics backG;
    Color[] col=new Color[]{new Color(255,0,0),new Color(255,255,0),new Color(0,255,0),new Color(0,0,255),new Color(100,100,100)};
    /**
     * Player names, points and reserve figures per seat; a seat is drawn only when its name is
     * non-empty or its points are non-zero.
     */
    String[] spielerName=new String[]{"","","","",""};
    int[] punkte=new int[5];
    int[] reserveRitter=new int[5];
    /**
     * Per tile type (29 rows, the same count as the carso images), the four farmer anchor points
     * in the unrotated tile, measured in sixths of a tile, with -1 meaning no farmer area in that
     * slot.
     */
    int[][] mapBauerX=new int[][]{
        {1,1,5,1},{5,5,5,1},{3,3,3,1},{1,1,3,3},{3,3,5,1},{1,5,5,1},{3,3,3,3},{1,1,1,1},
        {3,-1,3,1},{-1,-1,5,1},{5,5,5,5},{3,3,3,3},{-1,-1,-1,-1},{-1,-1,3,3},{-1,4,4,4},{2,2,2,2},
        {3,3,3,3},{3,3,3,3},{5,5,5,5},{5,5,5,5},{1,5,5,1},{2,2,5,2},{1,5,1,1},{1,1,1,1},
        {1,3,3,3},{1,5,5,1},{1,5,5,1},{1,1,5,1},{1,1,1,1}};
    int[][] mapBauerY=new int[][]{
        {2,2,5,5},{3,3,3,5},{1,1,1,5},{2,2,5,5},{1,1,5,5},{1,1,5,5},{1,1,5,5},{1,1,1,5},
        {3,-1,3,5},{-1,-1,5,5},{1,1,1,1},{1,1,5,5},{-1,-1,-1,-1},{-1,-1,5,5},{-1,4,4,4},{4,4,4,4},
        {3,3,3,3},{4,4,4,4},{5,5,5,5},{1,1,1,1},{2,3,3,2},{2,2,5,2},{1,1,1,5},{1,1,4,4},
        {1,3,3,3},{1,1,5,5},{1,1,5,5},{1,1,5,5},{1,1,1,1}};
    /**
     * Edge marker centres on a 64-pixel tile, indexed 0 top, 1 right, 2 bottom, 3 left; they are
     * scaled by zoomFaktor/64 when drawn and hit-tested.
     */
    int[] posX=new int[]{32,56,32,8};
    int[] posY=new int[]{8,32,56,32};
    Image ritterSrc;
    Image[] ritter=new Image[5];
    Image[] carcassonneImg;
    /**
     * Entries 0..28 are tile faces indexed by tile type, 29 is the background and 30 the overlay
     * shown while displayOutOf is set.
     */
    String[] imageNames=new String[]{"carso1.gif","carso2.gif","carso3.gif","carso4.gif","carso5.gif","carso6.gif","carso7.gif","carso8.gif","carso9.gif","carso10.gif","carso11.gif","carso12.gif","carso13.gif","carso14.gif","carso15.gif","carso16.gif","carso17.gif","carso18.gif","carso19.gif","carso20.gif","carso21.gif","carso22.gif","carso23.gif","carso24.gif","carso25.gif","carso26.gif","carso27.gif","carso28.gif","carso29.gif","bg.jpg","ausdemspiel.gif"};
    int[] bauerPlaces={1,1,2};
    Image playField;
    Image auswahlImg;
    Image wappen;
    Image noMove,noneDo;
    TurnImage turnImage;
    boolean iAmPlaying=false;
    boolean displayOutOf=false;


    /**
     * Pixel size of one tile in playField; it comes from getBestZoomFaktor unless userZoom is set.
     */
    int zoomFaktor=64;
    /**
     * Rotation, 0..3, that the player chose for the card in hand; it is sent with sendPlace and
     * only ever changes by +1 or +3 masked with 3.
     */
    int drehung=0;
    int anzSpieler=0;
    int iAmId=-1;
    int currentPlayer=-1;
    int currentAction=-1;
    /**
     * Card in hand as sent by 2701, with bits 0-4 the tile type and bit 5 the coat-of-arms flag;
     * -1 means no card, which is the figure-placement step.
     */
    int currentKarte=-1;
    /**
     * Placement mask from 2701: bits 0-7 hold four 2-bit edge slots, bits 8-15 four 2-bit farmer
     * slots indexed by global side, and bit 20 the centre slot.
     */
    int currentPlace=-1;
    int stapelRest=71;
    int round=0;
    int selFeldX=-1,selFeldY=-1,selFeldTyp=-1,selFeldDreh=-1;;

    /**
     * Row-major cells, index x+y*feldWidth, 0 when empty. Bits 0-1 hold the rotation, 2-6 the
     * type, 8-14 the figure, bit 29 the arms, bit 30 the current tile and bit 31 the highlighted
     * previous tile.
     */
    int[] feld;
    int feldWidth=0;
    int feldHeight=0;
    /**
     * Set by putGameData and cleared by buildUpField, so paint rebuilds playField only after new
     * board data arrives.
     */
    boolean newData=false;
    boolean karteChanged=false;
    int kartenPosX=0,kartenPosY=0;
    int kartenWidth=0,kartenHeight=0;
    boolean userZoom=false;
    /**
     * True while no press is active or after a press moved more than 8 pixels; mouseUp acts only
     * when it is false.
     */
    boolean noClick=true;
    int[] zooms=new int[]{ 48,56,64,80 };
    int downX=-1,downY=-1,pressX=-1,pressY=-1;

    /**
     * Replaces the board from a 2700 array: two size words, then one word per tile. Each tile word
     * carries x in bits 13-18, y in bits 7-12, rotation and type in bits 0-6, figure bits from 19
     * upward and the arms flag in bit 29.
     */
    public void putGameData(int[] inp) {
        int c=0;
        feldWidth=inp[c++];
        feldHeight=inp[c++];
        // The board is rebuilt from scratch on every message, so cells not listed stay 0 and count
        // as empty.
        feld=new int[feldWidth*feldHeight];
        for (int i=2;i<inp.length;i++) {
            int ix=(inp[i]>>13)&0x3f;
            int iy=(inp[i]>>7)&0x3f;
            int fig=inp[i]>>19;
            feld[ix+iy*feldWidth]=(inp[i]&0x7f)|(fig<<8)|(inp[i]&0x20000000);
        }
        // The flag chosen depends on the currentKarte value from the most recent 2701. Without a
        // card in hand, the last tile is the one to put a figure on (bit 30) and the one before it
        // gets the yellow marker; with a card, the last tile gets the marker.
        if (currentKarte==-1) {
            if (inp.length>3) {   // vorherige Karte hervorheben
                int ix=(inp[inp.length-2]>>13)&0x3f;
                int iy=(inp[inp.length-2]>>7)&0x3f;
                feld[ix+iy*feldWidth]|=0x80000000;
            }
            int ix=(inp[inp.length-1]>>13)&0x3f;
            int iy=(inp[inp.length-1]>>7)&0x3f;
            feld[ix+iy*feldWidth]|=0x40000000;
        } else {
            int ix=(inp[inp.length-1]>>13)&0x3f;
            int iy=(inp[inp.length-1]>>7)&0x3f;
            feld[ix+iy*feldWidth]|=0x80000000;
        }
        // paint sees this flag and calls buildUpField; nothing is drawn here.
        newData=true;
    }

    /**
     * Rotates a point on a grid centred at 3 by dreh quarter turns, clockwise on screen since y
     * grows downward; drehMapY gives the matching y. Example: (1,1) with dreh 1 gives (5,1),
     * moving the top-left point to the top-right.
     */
    public int drehMapX(int x,int y,int dreh) {
        x-=3;
        y-=3;
        if (dreh==1) return 3-y;
        if (dreh==2) return 3-x;
        if (dreh==3) return 3+y;
        return 3+x;
    }

    public int drehMapY(int x,int y,int dreh) {
        x-=3;
        y-=3;
        if (dreh==1) return 3+x;
        if (dreh==2) return 3-y;
        if (dreh==3) return 3-x;
        return 3+y;
    }

    /**
     * Picks the largest tile size that fits the field into the 448x384 board area with one spare
     * tile per axis, capped at 64. Example: 10x5 tiles give z1=448/11=40, while z2 stays 64 since
     * 5*64<384, so the result is 40.
     */
    public int getBestZoomFaktor() {
        int ret=64,z1=64,z2=64;
        if (feldWidth*64>=448) z1=448/(feldWidth+1);
        if (feldHeight*64>=384) z2=384/(feldHeight+1);
        if (z1<z2) ret=z1;
        else ret=z2;
        return ret;
    }

    /**
     * Redraws the whole board into a fresh playField image. It also resets and refills
     * selFeldX/Y/Typ/Dreh, which mouseUp later uses for figure hit tests.
     */
    public void buildUpField() {
        if (playField!=null) {
            playField.flush();
            playField=null;
        }
        // createImage can return null while the component has no peer, so the loop retries until
        // an image exists.
        while (playField==null) {
            if (!userZoom) zoomFaktor=getBestZoomFaktor();
            playField=master.createImage(feldWidth*zoomFaktor,feldHeight*zoomFaktor );
        }
        if (feldWidth>0) {
            int x,y,fig,i,typ,dreh,d,s,s2,bx=0,by=0;
            Image src;
            selFeldX=-1;
            selFeldY=-1;
            Graphics backG=playField.getGraphics();
            backG.setColor(new Color(0,100,0));
            backG.fillRect(0,0,feldWidth*zoomFaktor,feldHeight*zoomFaktor);
            kartenWidth=feldWidth*zoomFaktor;
            kartenHeight=feldHeight*zoomFaktor;
            for (x=0;x<feldWidth;x++) {
                for (y=0;y<feldHeight;y++) {
                    if (feld[x+y*feldWidth]!=0) {
                        fig=(feld[x+y*feldWidth]>>8)&0x7f;
                        dreh=feld[x+y*feldWidth]&3;
                        typ=(feld[x+y*feldWidth]>>2)&0x1f;
                        src=turnImage.turnIt(typ,dreh);
                        backG.drawImage(src,x*zoomFaktor,y*zoomFaktor,zoomFaktor,zoomFaktor,null);
                        // The arms icon sits at point (1,1) of a 7-step grid, rotated with the
                        // tile so it follows the same corner.
                        if (((feld[x+y*feldWidth]>>29)&1)==1) {
                            backG.drawImage(wappen,x*zoomFaktor+drehMapX(1,1,dreh)*zoomFaktor/7-2,y*zoomFaktor+drehMapY(1,1,dreh)*zoomFaktor/7-2,10*zoomFaktor/64,11*zoomFaktor/64,null);
                        }
                        // The arithmetic shift is non-zero when either bit 30 or bit 31 is set, so
                        // both the current and the previous tile get the yellow frame.
                        if (currentPlayer>=0 && (feld[x+y*feldWidth]>>30)!=0) {
                            backG.setColor(Color.yellow);
                            backG.drawRect(x*zoomFaktor,y*zoomFaktor,zoomFaktor-1,zoomFaktor-1);
                        }
                        // Only the player whose turn it is sees the selectable tile and its 6x6
                        // placement markers; the same positions are hit-tested in mouseUp.
                        if (((feld[x+y*feldWidth]>>30)&1)==1 && iAmPlaying) {
                            selFeldX=x;
                            selFeldY=y;
                            selFeldTyp=typ;
                            selFeldDreh=dreh;
                            backG.setColor(Color.white);
                            backG.drawRect(x*zoomFaktor,y*zoomFaktor,zoomFaktor-1,zoomFaktor-1);
                            for (i=0;i<4;i++) {
                                s=(currentPlace>>(i*2))&3;
                                // Farmer slots in currentPlace are indexed by global side, so the
                                // local slot i is shifted by the tile rotation before the mask is
                                // read.
                                s2=(currentPlace>>(((((i+dreh)%4))*2)+8))&3;
                                if ((currentPlace>>20&1)==1) {
                                    backG.drawRect(x*zoomFaktor+zoomFaktor/2-3,y*zoomFaktor+zoomFaktor/2-3,6,6);
                                }
                                if (s>0) {
                                    backG.drawRect(x*zoomFaktor+posX[i]*zoomFaktor/64-3,y*zoomFaktor+posY[i]*zoomFaktor/64-3,6,6);
                                }
                                if (mapBauerX[typ][i]>-1) {
                                    if (s2>0) {
                                        bx=drehMapX(mapBauerX[typ][i],mapBauerY[typ][i],dreh)*zoomFaktor/6;
                                        by=drehMapY(mapBauerX[typ][i],mapBauerY[typ][i],dreh)*zoomFaktor/6;
                                        backG.drawRect(x*zoomFaktor+bx-3,y*zoomFaktor+by-3,6,6);
                                    }
                                }
                            }
                        }

                        // Figure bits: 4-6 give the player index, where 7 means no figure; 2-3
                        // give the position; 0-1 give the kind, with 0 and 1 on an edge, 2 a
                        // farmer and 3 the centre.
                        if (fig>>4!=7) {
                            switch (fig&3) {
                                case 0:
                                case 1: backG.setColor(col[fig>>4]);
                                    bx=posX[(fig>>2)&3]*zoomFaktor/64;
                                    by=posY[(fig>>2)&3]*zoomFaktor/64;
                                    backG.drawImage(ritter[fig>>4],x*zoomFaktor+bx-8*zoomFaktor/64,y*zoomFaktor+by-8*zoomFaktor/64,16*zoomFaktor/64,17*zoomFaktor/64,null);
                                    break;
                                case 2: i=((fig>>2)&3);    // rotate local to global
                                    // The stored farmer side is global; subtracting the rotation
                                    // turns it back into a local mapBauer index. Example: side 1
                                    // on a tile with dreh 3 gives d=(4+1-3)&3=2.
                                    d=(4+i-dreh)&3;
                                    backG.setColor(col[fig>>4]);
                                    if (mapBauerX[typ][d]>-1) {
                                        bx=drehMapX(mapBauerX[typ][d],mapBauerY[typ][d],dreh)*zoomFaktor/6;
                                        by=drehMapY(mapBauerX[typ][d],mapBauerY[typ][d],dreh)*zoomFaktor/6;
                                        backG.drawImage(ritter[fig>>4],x*zoomFaktor+bx-8*zoomFaktor/64,y*zoomFaktor+by-8*zoomFaktor/64,16*zoomFaktor/64,17*zoomFaktor/64,null);
                                    }
                                    break;
                                case 3: backG.setColor(col[fig>>4]);
                                    bx=zoomFaktor/2;
                                    by=zoomFaktor/2;
                                    backG.drawImage(ritter[fig>>4],x*zoomFaktor+bx-8*zoomFaktor/64,y*zoomFaktor+by-8*zoomFaktor/64,16*zoomFaktor/64,17*zoomFaktor/64,null);
                                    break;
                            }
                        }
                        // Each rotated tile from turnImage is flushed after drawing so its pixel
                        // data is not kept per cell.
                        src.flush();
                        src=null;
                    }
                }
            }
            backG.dispose();
        }
        newData=false;
    }

    public void getData(int typ,Data dat) {
        switch (typ) {
            // Board update; repaint then triggers the rebuild through newData.
            case 2700:
                putGameData((int[])dat.v.elementAt(0));
                karteChanged=true;
                repaint();
                break;
            case 2701:
                int[] a=(int[])dat.v.elementAt(0);
                anzSpieler=a[0];
                iAmId=a[1];
                currentPlayer=a[2];
                stapelRest=a[3];
                currentKarte=a[4];
                // Bit 10 of the card word requests the overlay shown in paint; the mask then keeps
                // only type and arms.
                if (currentKarte>-1 && ((currentKarte>>10)&1)==1) {
                    displayOutOf=true;
                    currentKarte&=0x3f;
                } else displayOutOf=false;
                currentPlace=a[5];
                karteChanged=true;
                // Input is enabled only when the server names this client as current player and
                // has assigned it an id.
                if (currentPlayer==iAmId && iAmId!=-1) iAmPlaying=true;
                else iAmPlaying=false;
                break;
            case 2702:
                int c1=0;
                // Expects exactly ten elements, a name and an Integer for each of five seats. The
                // Integer packs the reserve figure count in its upper 16 bits and the points in
                // its lower 16 bits.
                for(int i=0;i<5;i++) {
                    spielerName[i]=(String)dat.v.elementAt(c1++);
                    punkte[i]=((Integer)dat.v.elementAt(c1++)).intValue();
                    reserveRitter[i]=punkte[i]>>16;
                    punkte[i]&=0x0000ffff;
                }
                repaint();
                break;
        }
    }

    /**
     * Loads every image under MediaTracker id 5 and blocks until they finish; load failures and
     * interrupts are swallowed, and the method still returns true.
     */
    protected boolean localInit() {
        MediaTracker tracker=new MediaTracker(this);
        carcassonneImg=new Image[imageNames.length];
        for (int i=0;i<imageNames.length;i++) {
            carcassonneImg[i]=getImage(imageNames[i]);
            tracker.addImage(carcassonneImg[i],5);
        }
        wappen=getImage("wappen.gif");
        tracker.addImage(wappen,5);
        ritterSrc=getImage("ritter.gif");
        tracker.addImage(ritterSrc,5);
        noMove=getImage("noMove.gif");
        tracker.addImage(noMove,5);
        noneDo=getImage("noneDo.gif");
        tracker.addImage(noneDo,5);
        try { tracker.checkID(5,true);
            tracker.waitForID(5);
        } catch (Exception e) {}
        turnImage=new TurnImage(carcassonneImg);

        for (int i=0;i<5;i++) {
            // Builds one tinted copy of the figure image per player from picCol; they are tracked
            // again so buildUpField never draws a half-made image.
            ritter[i]=createImage(new FilteredImageSource(ritterSrc.getSource(),new ImageColorFilter(picCol[i],true)));
            tracker.addImage(ritter[i],5);
        }
        try { tracker.checkID(5,true);
            tracker.waitForID(5);
        } catch (Exception e) {}
        return true;
    }

    /**
     * Every game message uses type 2700 with one packed Integer; the server tells the kinds apart
     * by the bit layout (bit 30 accept, bit 29 figure, otherwise placement).
     */
    public synchronized void sendWert(int s) {
        Data dat=master.makeData(2700);
        dat.v.addElement(new Integer(s));
        master.sendDataObject(dat);
    }

    public synchronized void sendAccept() {
        Data dat=master.makeData(2700);
        dat.v.addElement(new Integer(0x40000000));
        master.sendDataObject(dat);
    }

    public synchronized void sendSit(int typ,int pos) {
        Data dat=master.makeData(2700);
        // Low byte holds the kind (0-1 edge, 2 farmer, 3 centre, 255 no figure) and the next byte
        // the side, the same codes buildUpField decodes.
        dat.v.addElement(new Integer(0x20000000|typ|(pos<<8)));
        master.sendDataObject(dat);
    }

    public synchronized void sendPlace(int x,int y,int dreh) {
        System.out.println("sendPlace:"+x+","+y);
        Data dat=master.makeData(2700);
        // x is in bits 0-7, y in bits 8-15 and the rotation in bits 16-17; mouseUp passes tile
        // coordinates offset by 128.
        dat.v.addElement(new Integer((dreh<<16)|x|(y<<8)));
        master.sendDataObject(dat);
    }

    public synchronized void sendString(String s) {
        Data dat=master.makeData(1);
        dat.v.addElement(s);
        master.sendDataObject(dat);
    }

    public Dimension getMaximumSize() { return new Dimension(master.topWidth,master.topHeight); }
    public Dimension getMinimumSize() { return new Dimension(master.topWidth,master.topHeight); }
    public Dimension getPreferredSize() { return new Dimension(master.topWidth,master.topHeight); }
    public Dimension minimumSize() { return new Dimension(master.topWidth,master.topHeight); }
    public Dimension preferredSize() { return new Dimension(master.topWidth,master.topHeight); }

    /**
     * Centres the board image in the 448x384 board area, whose centre is (224,192).
     */
    public void positionKarte() {
        kartenPosX=224-kartenWidth/2;
        kartenPosY=192-kartenHeight/2;
    }

    /**
     * master.to gets the event first. Otherwise the board is panned by the movement since the last
     * event and clamped so it can stray at most one tile past either side. Example: kartenWidth
     * 640 at zoom 64 keeps kartenPosX between -(64+640-448)=-256 and 64.
     */
    public boolean mouseDrag(Event ev, int x, int y) {
        if (master.to.mouseDrag(x,y)) { repaint(); return true;}
        x=master.convert(x); y=master.convert(y);
        kartenPosX-=downX-x;
        kartenPosY-=downY-y;
        if (kartenPosX<-(zoomFaktor+kartenWidth-448))
            kartenPosX=-(zoomFaktor+kartenWidth-448);
        if (kartenPosY<-(zoomFaktor+kartenHeight-384))
            kartenPosY=-(zoomFaktor+kartenHeight-384);
        if (kartenPosX>zoomFaktor)
            kartenPosX=zoomFaktor;
        if (kartenPosY>zoomFaktor)
            kartenPosY=zoomFaktor;
        // Moving more than 8 pixels from the press point turns the gesture into a pan, so
        // mouseUp ignores it.
        if (pressX-x<-8 || pressX-x>8) noClick=true;
        if (pressY-y<-8 || pressY-y>8) noClick=true;
        downX=x;
        downY=y;
        repaint();
        return true;
    }

    /**
     * Starts a possible click. The rectangle tested here is the accept button of the overlay drawn
     * in paint; hitting it hides the overlay and sends the acceptance at once.
     */
    public boolean mouseDown(Event ev,int x,int y) {
    if (master.to.mouseDown(x,y)) { repaint(); return true;}
        x=master.convert(x); y=master.convert(y);
        downX=pressX=x;
        downY=pressY=y;
        noClick=false;
        if (displayOutOf && x>(510-3) && y>(73-3) && x<=(595-3) && y<=(85-3)) {
            displayOutOf=false; repaint(); sendAccept();
        }
        return true;
    }

    public boolean mouseUp(Event ev,int x,int y) {
        x=master.convert(x); y=master.convert(y);
        // A drag set noClick, so panning never counts as a click.
        if (!noClick) {
            int kx=-9999,ky=-9999;
            // kx/ky become pixel coordinates inside playField only for presses within the board
            // area; -9999 marks a press outside it.
            if (x>4 && y>4 && y<388 && x<452) {
                kx=x-4-kartenPosX;
                ky=y-4-kartenPosY;
            }
            if (currentKarte==-1 && iAmPlaying && x>502 && y>322 && x<566 && y<386)
                sendSit(255,0xff);
            if (currentKarte!=-1 && kx>-9999) {
                // Adding 128 tiles keeps the numerator positive, so clicks left of or above the
                // field still floor to the right column. Example: kx=-10 at zoom 64 gives
                // (8182)/64=127, one column before column 0, which is 128.
                x=((kx+128*zoomFaktor)/zoomFaktor);
                y=((ky+128*zoomFaktor)/zoomFaktor);
                sendPlace(x,y,drehung);
            }
            if (currentKarte==-1 && kx>-9999) {
                System.out.println("Place of click "+kx+","+ky);
                int i,s,d;
                // Each slot is tested with the same ±3 pixel boxes that buildUpField draws. A
                // centre or farmer hit sends once and ends the loop.
                for (i=0;i<4;i++) {
                    s=(currentPlace>>(i*2))&3;
                    if ((currentPlace>>20&1)==1 &&
                            kx>=selFeldX*zoomFaktor+zoomFaktor/2-3 && kx<=selFeldX*zoomFaktor+zoomFaktor/2+3 &&
                            ky>=selFeldY*zoomFaktor+zoomFaktor/2-3 && ky<=selFeldY*zoomFaktor+zoomFaktor/2+3) {
                        System.out.println("Place click of Moench ");
                        sendSit(3,0);
                        break;
                    }
                    if (s>0 && kx>=selFeldX*zoomFaktor+posX[i]*zoomFaktor/64-3 && kx<=selFeldX*zoomFaktor+posX[i]*zoomFaktor/64+3 &&
                            ky>=selFeldY*zoomFaktor+posY[i]*zoomFaktor/64-3 && ky<=selFeldY*zoomFaktor+posY[i]*zoomFaktor/64+3) {
                        System.out.println("Place click of rand "+i);
                        // The 2-bit slot value holds the figure kind plus one, so a slot of 1
                        // sends kind 0.
                        sendSit(s-1,i);
                    }

                    if (selFeldTyp>-1 && mapBauerX[selFeldTyp][i]>-1 && ((currentPlace>>((((i+selFeldDreh)&3)*2)+8))&3)>0) {
                        int bx=drehMapX(mapBauerX[selFeldTyp][i],mapBauerY[selFeldTyp][i],selFeldDreh)*zoomFaktor/6;
                        int by=drehMapY(mapBauerX[selFeldTyp][i],mapBauerY[selFeldTyp][i],selFeldDreh)*zoomFaktor/6;
                        if (kx>=selFeldX*zoomFaktor+bx-3 && kx<=selFeldX*zoomFaktor+bx+3 &&
                                ky>=selFeldY*zoomFaktor+by-3 && ky<=selFeldY*zoomFaktor+by+3) {
                            System.out.println("Place click of Bauer "+i);
                            // The local slot index is turned into the global side, the inverse of
                            // the conversion in buildUpField.
                            d=(i+selFeldDreh)&3;
                            sendSit(2,d);
                            break;
                        }
                    }
                }
            }
            if (x>458 && x<608 && y>251 && y<276) {
                // Five 30-pixel buttons: 0..3 pick a zooms entry, never below the best fit, and
                // the fifth goes back to automatic sizing.
                int kn=(x-458)/30;
                if (kn<4) {
                    userZoom=true;
                    zoomFaktor=zooms[kn];
                    int z1=getBestZoomFaktor();
                    if (zoomFaktor<z1) zoomFaktor=z1;
                } else userZoom=false;
                buildUpField();
                positionKarte();
                repaint();
            }
            if (x>540 && y>284 && x<583 && y<320) {
                // +1 turns the card clockwise and +3 turns it back one step, both modulo 4.
                drehung=(drehung+1)&3;
                karteChanged=true; repaint();
            }
            if (x>480 && y>284 && x<523 && y<320) {
                drehung=(drehung+3)&3;
                karteChanged=true; repaint();
            }
            if (x>458 && x<497 && y>373 && y<389)
                master.sendLeave();
            noClick=true;
        }
        Client.input.requestFocus();
        return false;
    }

    /**
     * Composes one frame off-screen: the background, the card slot, the seat list, the clipped
     * board, the stack count and the optional overlay. master.drawRest then puts the frame on
     * screen.
     */
    public void paint(Graphics g) {
        backG=master.getOffScreenGraphics();
        if (newData) buildUpField();
        if (karteChanged) {
            if (auswahlImg!=null) auswahlImg.flush();
            // Without a card, type 0 is rotated only so that auswahlImg is non-null and the
            // noMove/noneDo branch below is reached.
            auswahlImg=turnImage.turnIt(currentKarte==-1?0:currentKarte&0x1f,drehung);
        }
        backG.drawImage(carcassonneImg[29],0,0,null);
        if (auswahlImg!=null) {
            if (currentKarte>-1) {
                backG.drawImage(auswahlImg,502,322,null);
                if ((currentKarte&0x20)==0x20) {   // hat wappen ?
                    backG.drawImage(wappen,502+drehMapX(1,1,drehung)*64/7,322+drehMapY(1,1,drehung)*64/7,null);
                }
            }
            else if (iAmPlaying) backG.drawImage(noMove,502,322,null);
            else backG.drawImage(noneDo,502,322,null);
        }
        FontMetrics fm;
        backG.setFont(fontNamen);
        fm=backG.getFontMetrics();
        for (int i=0;i<5;i++) {
            // Each string is drawn twice, black offset by one pixel and then white, to give a
            // shadow; points are right-aligned at x 604.
            if (spielerName[i].length()!=0 || punkte[i]!=0) {
                backG.setColor(Color.black);
                backG.drawString(spielerName[i],460,19+48*i+1);
                backG.drawString(new StringBuffer().append(punkte[i]).toString(),604-fm.stringWidth(new StringBuffer().append(punkte[i]).toString())+1,19+48*i+1);
                backG.setColor(Color.white);
                backG.drawString(spielerName[i],459,19+48*i);
                backG.drawString(new StringBuffer().append(punkte[i]).toString(),604-fm.stringWidth(new StringBuffer().append(punkte[i]).toString()),19+48*i);
                for (int j=0;j<reserveRitter[i];j++)
                    backG.drawImage(ritterSrc,458+21*j,22+48*i,null);
            }
        }
        if (feldWidth>0 && playField!=null) {
            // Without a user zoom the board is recentred on every paint, so drag panning only
            // lasts after a zoom button was chosen.
            if (!userZoom) positionKarte();
            // The clip is set on this backG. The stack count and the overlay are drawn after the
            // off-screen Graphics has been fetched again.
            backG.clipRect(4,4,448,384);
            backG.drawImage(playField,kartenPosX+4,kartenPosY+4,null);
            backG=master.getOffScreenGraphics();
        }
        backG.setFont(fontRest);
        fm=backG.getFontMetrics();
        backG.setColor(Color.black);
        // The remaining-stack count is centred on x 588, with a black shadow under blue text.
        backG.drawString(new StringBuffer().append(stapelRest).toString(),589-fm.stringWidth(new StringBuffer().append(stapelRest).toString())/2,383);
        backG.setColor(Color.blue);
        backG.drawString(new StringBuffer().append(stapelRest).toString(),588-fm.stringWidth(new StringBuffer().append(stapelRest).toString())/2,382);
        if (displayOutOf) {
            // The overlay shows the current card in the chosen rotation; clicking its button in
            // mouseDown clears displayOutOf.
            backG.drawImage(carcassonneImg[30],502,70,null);
            backG.drawImage(auswahlImg,512,90,null);
            if ((currentKarte&0x20)==0x20) {   // hat wappen ?
                backG.drawImage(wappen,512+drehMapX(1,1,drehung)*64/7,90+drehMapY(1,1,drehung)*64/7,null);
            }
        }

        master.drawRest(g);
    }
}
