/*
 * Keeps the client view of a game whose cards are laid on a grid, and sends the local player's
 * moves back. getData takes three server messages (2700 field cells, 2701 turn state, 2702 player
 * list), stores them in fields and asks for a repaint. paint rebuilds the cached field image
 * through buildUpField whenever newData is set. It then draws the player rows, the card in hand,
 * the stack counts and the panned field onto the master's off-screen graphics. The mouse handlers
 * pan the field, switch zoom and rotation, and on a plain click send a card placement or a figure
 * choice under code 2700. localInit has to run before the first paint, since paint and
 * buildUpField use the images and the TurnImage it creates.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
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

/**
 * Keeps all state in package fields shared by getData, the mouse handlers and paint, which pass
 * work to each other through flags such as newData and karteChanged rather than through direct
 * calls.
 */
public class JaegerSammlerBoard extends LocalPanel implements ClientPanel {
    Font fontRest = new Font("Helvetica",Font.BOLD,16);
    Font fontNamen = new Font("Helvetica",Font.PLAIN,14);
    static final int abX = 54;
    static final int abY = 54;
    boolean turned = false;
    /**
     * Tint colours handed to ImageColorFilter in localInit, one per seat, in the same order as
     * col.
     */
    int picCol[] = { 0xff0000,0xffff00,
	                    0x00ff00,0x0000ff, 0x808080
                       // color LightGray is 0xc0c0c0
    };
    int picColB[] = { 0xff8080,0xffff80,
                    0x80ff80,0x8080ff, 0xc0c0c0 };
    /**
     * Reassigned at the start of each paint from the master's off-screen graphics; only paint
     * draws with it.
     */
    Graphics backG;
    // order is red,yellow,green,blue,gray
    Color col[] = { new Color(255,0,0),new Color(255,255,0),
      new Color(0,255,0),new Color(0,0,255),new Color(100,100,100) };
    /**
     * Five seat slots filled by message 2702; paint shows a slot only if its name is non-empty or
     * its score is non-zero.
     */
    String spielerName[] = { "", "", "", "", "" };
    int punkte[] = new int[5];
    /**
     * Bits 16-19 and 20-21 of the packed 2702 score word: reserveRitter sets how many small icons
     * a row shows, and grosserRitter sets up to two large icons and whether bigSel may be turned
     * on.
     */
    int reserveRitter[] = new int[5];
    int grosserRitter[] = new int[5];
    // figure places per card type, in sixths of a card; -1 = no place
    int mapBauerX[][] =
    {
    { 1,1, -1,-1, -1,-1, 1,1 },
    { -1,-1, -1,-1, 1,1, 1,1 },
    { -1,-1, 5,5, 5,5, -1,-1 },
    { -1,-1, -1,-1, 1,1, 1,1 },
    { -1,-1, -1,-1, 2,2, 2,2 },

    { 5,5, 5,5, 5,1, 1,5 },
    { 5,5, 5,5, 5,1, 1,5 },
    { 1,1, 1,5, 5,1, 1,1 },
    { 5,5, 5,5, 5,1, 1,5 },
    { 1,1, 1,5, 5,1, 1,1 },
    { 2,2, 2,5, 5,5, 5,2 },
    { 1,1, 1,3, 3,3, 3,1 },

    { 1,1, 1,1, 1,1, 1,1 },
    { 5,5, 5,5, 5,5, 5,5 },
    { 5,5, 5,5, 5,1, 1,5 },
    { 5,5, 5,5, 5,1, 1,5 },
    { 5,5, 5,5, 5,1, 1,5 },
    { 5,5, 5,5, 5,1, 1,5 },

    { -1,-1, 5,5, -1,-1, 1,1 },
    { -1,-1, 5,5, -1,-1, 1,1 },
    { -1,-1, -1,-1, 1,1, 1,1 },
    { -1,-1, -1,-1, 1,1, 1,1 },
    { -1,-1, 4,4, 4,4, 4,4 },
    { -1,-1, 5,5, 5,5, 5,5 },
    { 3,3, 3,3, 3,3, 3,3 },
    { 3,3, 3,3, 3,3, 3,3 },

    { -1,-1, -1,-1, -1,-1, 1,1 },
    { -1,-1, 5,5, 5,1, 1,5 },
    { -1,-1, -1,-1, -1,-1, 3,3 },
    { -1,-1, 5,5, -1,-1, 5,5 },
    { -1,-1, 5,5, 5,1, 1,1 },
    { -1,-1, 5,5, -1,-1, 1,1 },
    { -1,-1, -1,-1, -1,-1, 3,3 },
    { -1,-1, 5,5, 5,5, 5,1 },

    { 1,1, -1,-1, 1,1, 1,1 },
    { -1,-1, -1,-1, -1,-1, 1,1 },
    { 1,1, -1,-1, 1,1, 1,1 },
    { -1,-1, 5,5, 5,1, 1,1 },
    { -1,-1, -1,-1, -1,-1, 1,1 },
    { -1,-1, -1,-1, 4,1, 1,1 },
    { -1,-1, -1,-1, -1,-1, -1,-1 },

    { -1,-1, 5,5, -1,-1, 1,1 },
    { -1,-1, -1,-1, 4,1, 1,1 },
    { -1,-1, -1,-1, 3,3, 1,1 },
    { -1,-1, -1,-1, 1,1, 1,1 },
    { -1,-1, 5,1, -1,-1, 1,5 },
    { -1,-1, -1,-1, 1,1, 1,1 },
    { 1,1, -1,-1, 1,1, 1,1 },

    { -1,-1, 5,1, 1,1, 1,5 },
    { -1,-1, 1,1, 1,1, 1,1 },
    { -1,-1, 5,5, 3,3, 1,1 },
    { 1,5, 5,1, 1,1, 1,1 },
    { -1,-1, -1,-1, -1,-1, 1,1 },
    { 1,1, -1,-1, -1,-1, 1,1 },
    { -1,-1, 5,5, -1,-1, 5,5 },

    { -1,-1, -1,-1, -1,-1, 4,1 },
    { -1,-1, 5,5, -1,-1, 5,5 },
    { -1,-1, -1,-1, -1,-1, 1,1 },
    { 5,5, 5,5, 5,5, 5,5 },
    { 1,1, -1,-1, 1,1, 1,1 },
    { 1,1, 1,1, -1,-1, 1,1 },

    { -1,-1, 5,5, -1,-1, 1,1 },
    { 1,1, 5,5, 5,5, 1,1 },
    { 3,3, -1,-1, -1,-1, 1,1 },
    { 5,5, 5,5, -1,-1, 1,5 },
    { 1,5, 5,1, 1,1, 1,1 },
    { 5,5, 5,5, 5,1, 1,5 },
    { 2,2, 2,2, 2,2, 2,2 },
    { -1,-1, -1,-1, 4,1, 1,1 },
    { -1,-1, 3,3, 3,3, 3,3 },
    { 1,1, 1,1, -1,-1, 1,1 },
    { 1,1, -1,-1, -1,-1, 1,1 },
    { -1,-1, 5,5, -1,-1, 1,1 },
    { 5,5, 5,5, 5,1, 1,5 },
    { -1,-1, -1,-1, 2,2, 2,2 },
    { -1,-1, 5,5, 5,1, 1,5 },
    { -1,-1, -1,-1, 2,2, 2,2 }

    };

    /**
     * Y coordinates paired entry by entry with mapBauerX, with the same row and column meaning.
     */
    int mapBauerY[][] =
    {
    { 1,1, -1,-1, -1,-1, 4,1 },
    { -1,-1, -1,-1, 3,3, 3,3 },
    { -1,-1, 2,2, 2,2, -1,-1 },
    { -1,-1, -1,-1, 3,3, 3,3 },
    { -1,-1, -1,-1, 4,4, 4,4 },


    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, 1,1, 5,5, 5,5 },
    { 1,1, 1,1, 5,5, 5,5 },
    { 1,1, 1,1, 1,5, 5,1 },
    { 1,1, 1,1, 1,5, 5,1 },

    { 5,5, 5,5, 5,5, 5,5 },
    { 5,5, 5,5, 5,5, 5,5 },
    { 3,3, 3,3, 3,3, 3,3 },
    { 3,3, 3,3, 3,3, 3,3 },

    { -1,-1, -1,-1, 2,5, 5,2 },
    { -1,-1, -1,-1, 2,5, 5,2 },
    { -1,-1, 4,4, 4,4, 4,4 },
    { -1,-1, 5,5, 5,5, 5,5 },
    { 4,4, 4,4, 4,4, 4,4 },
    { 5,5, 5,5, 5,5, 5,5 },
    { -1,-1, -1,-1, -1,-1, 3,3 },
    { -1,-1, 4,4, 4,5, 5,4 },

    { -1,-1, -1,-1, -1,-1, 3,3 },
    { -1,-1, 2,4, -1,-1, 4,2 },
    { -1,-1, 2,5, 5,5, 5,5 },
    { -1,-1, 2,4, -1,-1, 4,2 },
    { -1,-1, -1,-1, -1,-1, 3,3 },
    { -1,-1, 5,5, 5,5, 5,2 },
    { 1,1, -1,-1, 5,5, 5,1 },

    { -1,-1, -1,-1, -1,-1, 3,3 },
    { 1,1, -1,-1, 1,5, 5,1 },
    { -1,-1, 5,5, 5,5, 5,2 },
    { -1,-1, -1,-1, -1,-1, 4,2 },
    { -1,-1, -1,-1, 5,5, 5,2 },
    { -1,-1, -1,-1, -1,-1, -1,-1 },
    { -1,-1, 3,3, -1,-1, 4,2 },

    { -1,-1, -1,-1, 4,5, 5,2 },
    { -1,-1, -1,-1, 5,5, 3,3 },
    { -1,-1, -1,-1, 2,5, 2,2 },
    { -1,-1, 2,4, -1,-1, 4,2 },
    { -1,-1, -1,-1, 5,5, 5,2 },
    { 1,1, -1,-1, 5,5, 5,5 },
    { -1,-1, 2,5, 5,5, 5,2 },
    { -1,-1, 2,5, 5,5, 5,2 },
    { -1,-1, 3,3, 5,5, 3,3 },
    { 1,1, 1,1, 1,5, 5,1 },
    { -1,-1, -1,-1, -1,-1, 4,2 },
    { 1,1, -1,-1, -1,-1, 4,1 },
    { -1,-1, 2,4, -1,-1, 4,2 },
    { -1,-1, -1,-1, -1,-1, 4,1 },
    { 3,3, 3,3, 3,3, 3,3 },
    { -1,-1, -1,-1, -1,-1, 4,2 },
    { 5,5, 5,5, 5,5, 5,5 },
    { 1,1, -1,-1, 1,5, 5,1 },
    { 1,1, 1,1, -1,-1, 4,1 },
    { -1,-1, 2,4, -1,-1, 4,2 },
    { 1,1, 1,5, 5,5, 5,1 },
    { 1,1, -1,-1, -1,-1, 4,2 },
    { 1,1, 1,1, -1,-1, 4,1 },
    { 1,1, 1,1, 1,5, 5,1 },
    { 5,5, 5,5, 5,5, 5,5 },
    { 2,2, 2,2, 2,2, 2,2 },
    { -1,-1, -1,-1, 5,5, 5,2 },
    { -1,-1, 5,5, 5,5, 5,5 },
    { 1,1, 1,1, -1,-1, 4,1 },
    { 1,1, -1,-1, -1,-1, 4,1 },
    { -1,-1, 3,3, -1,-1, 4,2 },
    { 1,1, 1,5, 5,5, 5,1 },
    { -1,-1, -1,-1, 4,4, 4,4 },
    { -1,-1, 4,4, 4,5, 5,4 },
    { -1,-1, -1,-1, 4,4, 4,4 }
    };
    /**
     * Pixel centres of the four edge places on a 64-pixel card, in order top, right, bottom, left;
     * callers scale them by zoomFaktor/64 and do not rotate them with the card.
     */
    int posX[] = { 32,56,32,8 };
    int posY[] = { 8,32,56,32 };
    Image ritterSrc,ritterGeist,huetteSrc;
    /**
     * Indices 0-4 hold ritter.gif and 5-9 hold huette.gif, each tinted with the seat colour;
     * buildUpField adds 5 to the seat for figures whose size bit is set.
     */
    Image ritter[] = new Image[10];
    int bauerPlaces[] = { 1,1,2 };
    Image playField,bgIm,auswahlImg,noMove,noneDo,noPlay,ausSpiel;
    TurnImage turnImage;
    boolean iAmPlaying = false;
    boolean displayOutOf = false;
    /**
     * Pixels per card cell; getBestZoomFaktor sets it unless userZoom is on, and a zoom button
     * never sets it below that fitted value.
     */
    int zoomFaktor = 64;
    /**
     * Rotation of the card in hand in quarter turns, kept in 0..3 by the rotate buttons and sent
     * with sendPlace.
     */
    int drehung = 0;
    int anzSpieler = 0;
    int iAmId = -1;
    int currentPlayer = -1;
    int currentAction = -1;
    /**
     * Type of the card in hand, or -1 when none is to be laid; -1 switches mouseUp to figure
     * choosing and changes which marker bits putGameData sets.
     */
    int currentKarte = -1;
    /**
     * Allowed figure places from 2701: bits 0-7 hold a 2-bit value per edge (top, right, bottom,
     * left), bits 8-15 one bit per inner place in world order, and bits 20-23 one bit per edge for
     * the big figure. Bit 20 also enables the centre place while bigSel is off.
     */
    int currentPlace = -1;
    int stapelRest = 71;
    int extraStapelRest  = 71;
    int runningGame = 0;
    int round = 0;

    /**
     * Cell, type and rotation of the cell carrying bit 30, found by buildUpField and reused by the
     * hit tests in mouseUp; selFeldX and selFeldY go back to -1 on each rebuild.
     */
    int selFeldX = -1;
    int selFeldY = -1;
    int selFeldTyp = -1;
    int selFeldDreh = -1;

    /**
     * Cells row by row at index x+y*feldWidth; 0 is empty. Bits 0-1 hold the rotation, bits 2-8
     * the card type, bits 10-18 the figure data, bit 30 marks the cell for figure choosing and bit
     * 31 a highlighted cell.
     */
    int feld[];
    int feldWidth=0,feldHeight=0;
    /**
     * Set when the field image must be rebuilt; paint checks it and buildUpField clears it.
     */
    boolean newData = false;
    boolean karteChanged = false;
    /**
     * Top-left offset of the field image inside the 448x384 view, and that image's size in pixels.
     */
    int kartenPosX = 0;
    int kartenPosY = 0;
    int kartenWidth = 0;
    int kartenHeight = 0;
    /**
     * True after a zoom button picked a fixed size; while false, paint recentres the field and
     * buildUpField refits the zoom.
     */
    boolean userZoom = false;
    /**
     * Cleared by mouseDown and set again by a long drag or at the end of mouseUp, so only a press
     * released near where it began counts as a click.
     */
    boolean noClick = true;

    int zooms[] = { 48,56,64,80 };

    /**
     * downX/downY follow the last drag point for panning; pressX/pressY keep where the press
     * began.
     */
    int downX=-1,downY=-1,pressX=-1,pressY=-1;
    /**
     * When true, figure choosing offers the big figure's edge places (bits 20-23) instead of the
     * normal ones.
     */
    boolean bigSel = false;
    int acx,acy;
    // use mediatracker
    MediaTracker tracker;
    Image all,all2;
    /**
     * Rebuilds feld from a field message. inp[0] and inp[1] give the size, and each later entry
     * packs x in bits 15-20, y in bits 9-14, type and rotation in bits 0-8 and figure data from
     * bit 21 up. Example: x=3, y=2 lands at index 3+2*feldWidth.
     */
    public void putGameData(int inp[])
    {
       int ix,iy;
       feldWidth = inp[0];
       feldHeight = inp[1];
       // A fresh array each time, so any cell not listed stays 0 and counts as empty.
       feld = new int[ feldWidth*feldHeight ];
       for (int i=2;i<inp.length;i++)
       {
          ix = inp[i]>>15&63;
          iy = inp[i]>>9&63;
	  int f = inp[i]>>21;
	  // Moves the figure bits from bit 21 up to bit 10 up, so buildUpField can read them as
	  // (feld>>10)&511, and keeps bit 29 in place.
	  feld[ix+iy*feldWidth] = inp[i]&511|(f<<10)|(inp[i]&0x20000000);
       }

     // With no card in hand, the last entry gets bit 30 (the cell to put a figure on), and if at
     // least two cells were sent the one before it gets bit 31. Otherwise only the last entry gets
     // bit 31.
     if (currentKarte == -1) // place
     {
	if (inp.length > 3)
        {
         ix = inp[inp.length-2]>>15&63;
         iy = inp[inp.length-2]>>9&63;

         feld[ix+iy*feldWidth]|=0x80000000;
        }
        ix = inp[inp.length-1]>>15&63;
        iy = inp[inp.length-1]>>9&63;
        feld[ix+iy*feldWidth]|=0x40000000;
     }
     else
     {
        ix = inp[inp.length-1]>>15&63;
        iy = inp[inp.length-1]>>9&63;
        feld[ix+iy*feldWidth]|=0x80000000;
     }
     newData = true;
    }
    /**
     * Rotates a point on a card's 0..6 grid by dreh quarter turns about its centre (3,3) and
     * returns the new x. Example: (1,1) becomes (5,1) with dreh 1 and (5,5) with dreh 2; any dreh
     * other than 1-3 leaves the point unchanged.
     */
    public int drehMapX(int x,int y,int dreh)
    {
       x -= 3;y -= 3;
       if (dreh == 1) return 3-y;
        else if (dreh == 2) return 3-x;
        else if (dreh == 3) return 3+y;
       return 3+x;
    }
    /**
     * Companion of drehMapX; both need the same arguments to give one rotated point.
     */
    public int drehMapY(int x,int y,int dreh)
    {
       x -= 3;y -= 3;
       if (dreh == 1) return 3+x;
        else if (dreh == 2) return 3-y;
        else if (dreh == 3) return 3-x;
       return 3+y;
    }
    /**
     * Returns the largest cell size, at most 64, that fits the field plus one spare cell into the
     * 448x384 view. Example: 10x5 cells gives 448/11=40 for the width and keeps 64 for the height,
     * so the result is 40. Seven columns already trigger the check and give 448/8=56.
     */
    public int getBestZoomFaktor()
    {
        int ret = 64, z1 = 64, z2 = 64;
        if ( feldWidth*64 >= (448) )
        {
             z1 = (448) / (feldWidth+1);
        }
	if ( feldHeight*64 >= (384) )
        {
             z2 = (384) / (feldHeight+1);
        }
        if (z1 < z2) ret = z1;
        else ret = z2;
        return ret;
    }
    /**
     * Redraws the whole field into playField. Each non-empty cell gets its turned card, frame
     * markers, ghost places while the local player chooses a figure, and any figure standing on
     * it. The marked cell is stored in the selFeld fields for mouseUp's hit tests.
     */
    public void buildUpField()
    {
       if (playField != null)
        {
        playField.flush(); playField = null;
        }
       // Repeats until the master returns an image; the zoom is refitted first unless the user
       // picked one.
       while (playField == null)
       {
	if (!userZoom) zoomFaktor = getBestZoomFaktor();
        playField = master.createImage(this.feldWidth*zoomFaktor,this.feldHeight*zoomFaktor);
       }

       if (feldWidth > 0)
       {
       selFeldX = -1;
       selFeldY = -1;
       Graphics backG1 = playField.getGraphics();
       backG1.setColor(new Color(0xa84f0b));
       backG1.fillRect(0,0,this.feldWidth*zoomFaktor,this.feldHeight*zoomFaktor);
       // Panning limits and centring read these, so they follow the new image size.
       kartenWidth = this.feldWidth*zoomFaktor;
       kartenHeight = this.feldHeight*zoomFaktor;
       int bx = 0,by =0;
       for (int x=0;x<this.feldWidth;x++)
         for (int y=0;y<this.feldHeight;y++)
         {
          int isize,s;
          if (this.feld[x+y*this.feldWidth] != 0)
          {
	   // Figure data: bit 8 selects the larger images, bits 5-7 the colour seat (7 means no
	   // figure), bits 2-4 the place and bits 0-1 the place kind.
	   int fig = (this.feld[x+y*this.feldWidth]>>10)&511;
           isize = (fig>>8)&1;
	   fig &= 255;
           int d = this.feld[x+y*this.feldWidth]&3;
	   int typ = this.feld[x+y*this.feldWidth]>>2&127;

           Image src = turnImage.turnIt( typ, d );

           backG1.drawImage(src,
                                       x*zoomFaktor,y*zoomFaktor,zoomFaktor,zoomFaktor,null);
           // A set bit 30 or 31 gives a cyan frame while a current player is known; bit 30 also
           // makes this the cell for figure choosing.
           if (currentPlayer >= 0 && (this.feld[x+y*this.feldWidth]>>30) != 0)
           {
            backG1.setColor(Color.cyan);
            backG1.drawRect(x*zoomFaktor,y*zoomFaktor,zoomFaktor-1,zoomFaktor-1);
           }
           if (((this.feld[x+y*this.feldWidth]>>30)&1) == 1)
           {
            selFeldX = x;selFeldY = y; selFeldTyp =  typ; selFeldDreh = d;
	    backG1.setColor(Color.white);
            backG1.drawRect(x*zoomFaktor,y*zoomFaktor,zoomFaktor-1,zoomFaktor-1);
            if (iAmPlaying)
            {
            // Edge ghosts: without bigSel an edge is allowed by a non-zero 2-bit field in
            // currentPlace, with bigSel by bit 20+i.
            for (int i=0;i<4;i++)
            {
             if (!bigSel)
	     {
	     s = currentPlace>>(i*2)&3;
             if (s > 0)
             {
              bx = posX[i]*zoomFaktor/64;by=posY[i]*zoomFaktor/64;
              backG1.drawImage(ritterGeist,x*zoomFaktor+bx-8*zoomFaktor/64,y*zoomFaktor+by-8*zoomFaktor/64,16*zoomFaktor/64,17*zoomFaktor/64,null);
             }
	     }
	     else
	     {
	     s = currentPlace>>(i+20)&1;
             if (s > 0)
             {
              bx = posX[i]*zoomFaktor/64;by=posY[i]*zoomFaktor/64;
              backG1.drawImage(ritterGeist,x*zoomFaktor+bx-8*zoomFaktor/64,y*zoomFaktor+by-8*zoomFaktor/64,16*zoomFaktor/64,17*zoomFaktor/64,null);
             }
	     }

	    }
            // Inner ghosts: card place i is turned to the world index (i+2d)&7, whose bit sits at
            // 8 plus that index. Example: d=1 and i=7 test bit 9.
            for (int i=0;i<8;i++)
             {
              if (!bigSel)
	      {
	      s = currentPlace >> ((i+d*2&7)+8)&1;
              if (mapBauerX[typ][i] > -1 && s > 0)
              {
               // 64/8-1-1 is 6, so this turns sixths of a card into pixels; for example 5 at zoom
               // 48 gives 40.
               bx = drehMapX(mapBauerX[typ][i],mapBauerY[typ][i],d)*zoomFaktor/(64/8-1-1);by=drehMapY(mapBauerX[typ][i],mapBauerY[typ][i],d)*zoomFaktor/(64/8-1-1);

               backG1.drawImage(ritterGeist,x*zoomFaktor+bx-8*zoomFaktor/64,y*zoomFaktor+by-8*zoomFaktor/64,16*zoomFaktor/64,17*zoomFaktor/64,null);
              }
	      }
             }
            }

	   }
           // Colour seat 7 means the cell holds no figure.
           if ((fig>>5) != 7)
	   switch (fig&3)
           {
           // Kinds 0 and 1 stand on an edge, and bits 2-3 choose top, right, bottom or left.
           case 0: case 1: backG1.setColor(col[fig>>5]);
                           bx = posX[fig>>2&3]*zoomFaktor/64;by=posY[fig>>2&3]*zoomFaktor/64;

                           backG1.drawImage(
                            ritter[(fig>>5)+isize*5],x*zoomFaktor+bx-(8+isize)*zoomFaktor/64,y*zoomFaktor+by-(8-2*isize)*zoomFaktor/64,
                             (16+isize*2)*zoomFaktor/64,(17+isize*-2)*zoomFaktor/64,null);
			   break;
           // Inner places are stored in world order, so undoing the card's rotation gives the
           // table column. Example: stored 3 with d=1 gives (3+8-2)&7=1.
           case 2: int i = fig >> 2&7;
	           int i1 = (i+8-(d*2))&7;
                   backG1.setColor(col[fig>>5]);
		   if (mapBauerX[typ][i1] > -1)
                    {
                     bx = drehMapX(mapBauerX[typ][i1],mapBauerY[typ][i1],d)*zoomFaktor/(64/8-1-1);by=drehMapY(mapBauerX[typ][i1],mapBauerY[typ][i1],d)*zoomFaktor/(64/8-1-1);
                     backG1.drawImage(
                     ritter[(fig>>5)+isize*5],
                     x*zoomFaktor+bx-(8+isize)*zoomFaktor/64,y*zoomFaktor+by-(8+isize)*zoomFaktor/64,
                     (16+isize*2)*zoomFaktor/64,(17+isize*2)*zoomFaktor/64,null);
                    }
		   break;
           // Kind 3 stands at the card's centre.
           case 3:
                   backG1.setColor(col[fig>>5]);
                   bx = zoomFaktor/2;by=zoomFaktor/2;
                   backG1.drawImage(ritter[(fig>>5)+isize*5],x*zoomFaktor+bx-(8+isize)*zoomFaktor/64,y*zoomFaktor+by-(8+isize)*zoomFaktor/64,(16+isize*2)*zoomFaktor/64,(17+isize*2)*zoomFaktor/64,null);
		   break;
	   }
           src.flush();
         }
         }
       backG1.dispose();
        }
       newData = false;
    }

    public JaegerSammlerBoard()
    {
        panelName = "Ccjs";
    }
    /**
     * Dispatches server messages by code. putGameData reads currentKarte, so the state from the
     * latest 2701 decides which marker bits a later 2700 sets.
     */
    public void getData(int typ, Data dat)
    {
        switch (typ)
        {
            case 2700 : int[] arr = (int[])dat.v.elementAt(0);
                          putGameData( arr );
                          karteChanged = true;
                          repaint();
                          break;
            case 2701 : int values[] = (int[])dat.v.elementAt(0);
                          anzSpieler = values[0];
                          iAmId = values[1];
                          currentPlayer = values[2];
                          stapelRest = values[3];
                          extraStapelRest = values[4];
                          currentKarte = values[5];
                          // Bit 10 of the card value raises the notice drawn with the card; the
                          // value is then cut to its 7-bit type. Example: 1024|12 shows the notice
                          // for card 12.
                          if (currentKarte > -1 && ((currentKarte>>10)&1) == 1) {displayOutOf = true;currentKarte&=127;}
                          else displayOutOf = false;

                          currentPlace = values[6];
                          runningGame = values[7];
                          karteChanged = true;
                          // Only the seat whose id equals the current player may lay cards or
                          // choose figures; id -1 never does.
                          if (currentPlayer == iAmId && iAmId != -1)
                              iAmPlaying = true;
                          else iAmPlaying = false;
                          break;
            // Reads five name/score pairs in order; each score word holds points in bits 0-15, the
            // reserve count in bits 16-19 and the big figure count in bits 20-21.
            case 2702 : int c1 = 0;
                           for (int i = 0;i<5;i++)
                          {
                              spielerName[i ] = (String)dat.v.elementAt(c1++);
                              punkte[i] = ((Integer) dat.v.elementAt(c1++)).intValue();
                             reserveRitter[i] = punkte[i]>>16&15;
                              grosserRitter[i] = punkte[i]>>20&3;
                             punkte[i] &= 65535;
                          }
                          // Drops the big figure selection once the local seat has none left.
                          if (iAmId > -1 && grosserRitter[iAmId] == 0)
                              bigSel = false;
                             repaint();
                          break;
        }
    }

    /**
     * Loads every image and waits for group 5, then derives the ten tinted figure images and waits
     * again so they are finished before paint uses them. The card sheet is tracked under ID 0 and
     * is not waited for here.
     */
    protected boolean localInit()
    {
       tracker = new MediaTracker(this);
       all = getImage("karten.jpg");
       tracker.addImage(all,0);
       bgIm = getImage("bg.jpg");
       tracker.addImage(bgIm,5);
       ritterSrc = getImage("ritter.gif");
       tracker.addImage(ritterSrc,5);
       huetteSrc = getImage("huette.gif");
       tracker.addImage(huetteSrc,5);
       ritterGeist = getImage("ritterGeist.gif");
       tracker.addImage(ritterGeist,5);
       noMove = getImage("noMove.jpg");
       tracker.addImage(noMove,5);
       noPlay = getImage("noPlay.jpg");
       tracker.addImage(noPlay,5);
       noneDo = getImage("noneDo.jpg");
       tracker.addImage(noneDo,5);
       ausSpiel = getImage("ausdemspiel.gif");
       tracker.addImage(ausSpiel,5);

       try {
         turnImage = new TurnImage ( all,77,10 );
       tracker.checkID(5,true);
       tracker.waitForID(5);
       } catch (Exception ex) { ex.printStackTrace(); }

       // Seat i gets ritter[i] from ritter.gif and ritter[i+5] from huette.gif, both tinted with
       // picCol[i].
       for (int i=0;i<5;i++)
       {
        ritter[i]=createImage
            (new FilteredImageSource(ritterSrc.getSource(),
            new ImageColorFilter(picCol[i],true)));
        ritter[i+5]=createImage
            (new FilteredImageSource(huetteSrc.getSource(),
            new ImageColorFilter(picCol[i],true)));
        tracker.addImage(ritter[i],5);
        tracker.addImage(ritter[i+5],5);
       }

       try
       {
       tracker.checkID(5,true);
       tracker.waitForID(5);
       }
       catch (Exception e) { }

       return true;
    }

    public synchronized void sendWert(int s)
    {
        Data dat=master.makeData(2700);
        dat.v.addElement(new Integer(s));
        master.sendDataObject(dat);
    }
    /**
     * 0x40000000 in a 2700 message answers the notice shown while displayOutOf is set.
     */
    public synchronized void sendAccept()
    {
        Data dat=master.makeData(2700);
        dat.v.addElement(new Integer(0x40000000));
        master.sendDataObject(dat);
    }

    /**
     * Packs a figure choice: bit 29 marks it, bits 0-7 hold the kind, bits 8-15 the place and bit
     * 16 the big figure. Example: sendSit(2,5) without bigSel sends 0x20000502.
     */
    public synchronized void sendSit(int typ, int pos)
    {
        Data dat=master.makeData(2700);
        dat.v.addElement(new Integer(0x20000000|typ|pos<<8|((bigSel)?65536:0)));
        master.sendDataObject(dat);
    }

    /**
     * Packs a placement as x in bits 0-7, y in bits 8-15 and the rotation from bit 16; mouseUp
     * passes cell indexes offset by 128.
     */
    public synchronized void sendPlace(int x,int y,int dreh)
    {
        System.out.println("sendPlace:"+x+","+y);
        Data dat=master.makeData(2700);
        dat.v.addElement(new Integer(dreh<<16|(x)|(y<<8)));
        master.sendDataObject(dat);
    }

    public synchronized void sendString(String s)
    {
         Data dat = master.makeData(1); // typ
         dat.v.addElement(s);
         master.sendDataObject(dat);
    }

    /**
     * Centres the field image in the 448x384 view; a larger image gets a negative offset.
     */
    public void positionKarte()
    {
     kartenPosX = 224 - kartenWidth / 2;
     kartenPosY = 192 - kartenHeight / 2;
    }

    /**
     * Pans the field by the move since the last drag point. The offset is clamped so at most one
     * empty cell shows past an edge; for a 640-pixel wide image at zoom 64, it stays between -256
     * and 64.
     */
    public boolean mouseDrag(Event ev,int x,int y)
    {
        // When master.to.mouseDrag returns true, the board only repaints.
        if (master.to.mouseDrag(x,y) == true)
        {
        repaint();
        return true;
        }
      x = master.convert(x);
      y = master.convert(y);
      kartenPosX -= downX-x;
      kartenPosY -= downY-y;
      if (kartenPosX < -(zoomFaktor+kartenWidth-448)) kartenPosX = -(zoomFaktor+kartenWidth-448);
      if (kartenPosY < -(zoomFaktor+kartenHeight-384)) kartenPosY = -(zoomFaktor+kartenHeight-384);
      if (kartenPosX > zoomFaktor) kartenPosX = zoomFaktor;
      if (kartenPosY > zoomFaktor) kartenPosY = zoomFaktor;

      // A move of more than 8 pixels from the press turns it into a drag, which mouseUp then
      // ignores.
      if ((pressX-x)<-8||(pressX-x)>8||(pressY-y)<-8||(pressY-y)>8)
          noClick = true;
      downX = x;downY = y;
      repaint( );
      return true;
    }

    /**
     * Records the press for drag and click detection, then handles the figure switch in the local
     * player's row and the notice's confirm area at once, without waiting for mouseUp.
     */
    public boolean mouseDown(Event ev,int x,int y)
    {
        if (master.to.mouseDown(x,y) == true)
        {
        repaint();
        return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        downX = pressX = x;downY = pressY = y;
        noClick = false;

        if (iAmId > -1)
        {
        // The local row spans y 22+48*iAmId to 45+48*iAmId. Its left part (x 458-479) selects the
        // big figure if one is left, and the rest up to x 605 selects the normal ones; x 479 lies
        // in both and ends unselected because the second test runs last.
        if (x >= (512-54) && x <=(525-46) && y >= (22+iAmId*48) && y<= (25+20+iAmId*48) && grosserRitter[iAmId] > 0)
        {
         bigSel = true; // have big Knight selected
          // newData makes the next paint rebuild the field with the matching ghosts.
          newData = true;
        }
        if (x >= 525-46 && x <= 577+28 && y >= (22+iAmId*48) && y<= (25+20+iAmId*48))
        {
         bigSel = false;
          newData = true;
        }
        repaint();
        }
        
        if (displayOutOf)
        {
          if (x > 507 && y > 70 && x <= 592 && y <= 82)
          {
           displayOutOf = false;
           repaint();
           sendAccept();
          }
        }

        return true;
    }

    /**
     * Acts only on a click, a press that never turned into a drag. It maps the point into
     * field-image pixels, sends a placement or a figure choice, and handles the zoom, rotate and
     * leave buttons.
     */
    public boolean mouseUp(Event ev, int x, int y)
    {
      x = master.convert(x);
      y = master.convert(y);
      if (!noClick)
      {
	int kx = -9999,ky= -9999;
        // The view sits 4 pixels in from the panel edge; -9999 marks a point outside it.
        if (x > 4 && y > 4 && y < (388) && x < (452))
        {
          kx = x-4-kartenPosX;
          ky = y-4-kartenPosY;
        }
        // With no card in hand the preview area shows noMove, and a click there sends
        // sendSit(255,255).
        if (currentKarte == -1 && iAmPlaying && x > 564-62 && y > 324-2 && x < 566 && y < 324+62)
        {
         sendSit(255,255);
        }

        if (currentKarte != -1 && kx > -9999) // must correct position
        {
         // Adding 128 cells before dividing keeps the value positive, so points left of or above
         // the field floor to the correct cell. Example at zoom 64: kx=-10 gives 127 (cell -1) and
         // kx=70 gives 129 (cell 1).
         x = (kx+128*zoomFaktor)/zoomFaktor;
         y = (ky+128*zoomFaktor)/zoomFaktor;
         sendPlace(x,y,drehung);
        }

        if (currentKarte == -1 && kx > -9999 && iAmPlaying)
        {
         int bx=0,by=0,s;
         System.out.println("Place of click "+kx+","+ky);
	 // A ghost place is hit within 3 pixels of its centre; inner places are tested first and send
	 // their world index.
	 for (int i=0;i<8;i++)
         {
	   if (!bigSel)
	   if (selFeldTyp > -1 && mapBauerX[selFeldTyp][i] > -1 && (currentPlace >> ((i+selFeldDreh*2&7)+8)&1) > 0)
           {

           bx = drehMapX(mapBauerX[selFeldTyp][i],mapBauerY[selFeldTyp][i],selFeldDreh)*zoomFaktor/(64/8-1-1);by=drehMapY(mapBauerX[selFeldTyp][i],mapBauerY[selFeldTyp][i],selFeldDreh)*zoomFaktor/(64/8-1-1);
	   if (kx >= (selFeldX*zoomFaktor+bx-3) && kx <= (selFeldX*zoomFaktor+bx+3) &&
               ky >= (selFeldY*zoomFaktor+by-3) && ky <= (selFeldY*zoomFaktor+by+3))
	   {
	    System.out.println("Place click of Bauer "+i);
  	    sendSit(2,(i+selFeldDreh*2)&7);
	    break;
           }
           }
         }
         // Edge places send kind s-1 from their currentPlace field. Without bigSel, the centre
         // place enabled by bit 20 is tested inside the same loop, and a hit there ends the loop.
         for (int i=0;i<4;i++)
	 {
           if (bigSel)
	   {
	    s = currentPlace >> (i+20)&1;
            if (s == 1 && kx >= (selFeldX*zoomFaktor+posX[i]*zoomFaktor/64-3) && kx <= (selFeldX*zoomFaktor+posX[i]*zoomFaktor/64+3) &&
                          ky >= (selFeldY*zoomFaktor+posY[i]*zoomFaktor/64-3) && ky <= (selFeldY*zoomFaktor+posY[i]*zoomFaktor/64+3))
            {
	     System.out.println("Place click of rand "+i);
             sendSit(s-1,i);
            }
          }
          else
	  {
            s = currentPlace>>(i*2)&3;
            if (((currentPlace>>20)&1)==1 && kx >= (selFeldX*zoomFaktor+zoomFaktor/2-3) && kx <= (selFeldX*zoomFaktor+zoomFaktor/2+3) &&
                          ky >= (selFeldY*zoomFaktor+zoomFaktor/2-3) && ky <= (selFeldY*zoomFaktor+zoomFaktor/2+3))
            {
	     System.out.println("Place click of Moench ");
             sendSit(3,0);
             break;
	    }
            if (s > 0 && kx >= (selFeldX*zoomFaktor+posX[i]*zoomFaktor/64-3) && kx <= (selFeldX*zoomFaktor+posX[i]*zoomFaktor/64+3) &&
                          ky >= (selFeldY*zoomFaktor+posY[i]*zoomFaktor/64-3) && ky <= (selFeldY*zoomFaktor+posY[i]*zoomFaktor/64+3))
            {
	     System.out.println("Place click of rand "+i);
             sendSit(s-1,i);
            }
          }
        }

        }

        // Zoom buttons are 30 pixels wide from x 458: kn 0-3 pick zooms[kn], and kn 4 returns to
        // the fitted zoom. Example: x=520 gives kn 2 and zoom 64. A picked zoom below the fitted
        // one is raised to it.
        if (x > 458 && x < (608) && y >  (251) && y < (276))
        {
         int kn = ((x-458))/30;
         if (kn < 4)
         {
          userZoom = true;
	  zoomFaktor = zooms[kn];
          int z1 = getBestZoomFaktor();
	  if (zoomFaktor < z1) zoomFaktor = z1;

}
else userZoom = false;
         buildUpField();
          positionKarte();
          repaint();
        }

        if (x > (540) && y > (284) && x < (583) && y < (320))
        {
          // Turns the card in hand a quarter turn; the button at x 480-523 adds 3, which is one
          // quarter back.
          drehung = (drehung+1) & 3;
          karteChanged = true;
	  repaint();
        }

        if (x > (480) && y > (284) && x < (523) && y < (320))
        {
          drehung = (drehung+3) & 3;
          karteChanged = true;
	  repaint();
        }
        if (x > 458 && x < 497 && y > 373 && y < 389)
        { master.sendLeave();}

        noClick = true;

        }
        return false;
    }
    
    /**
     * Composes the whole panel in the master's off-screen image and finishes with master.drawRest.
     * Field rebuilds and preview turns happen here, driven by newData and karteChanged, so getData
     * and the mouse handlers only need to set flags and repaint.
     */
    public void paint(Graphics g)
    {
        backG = master.getOffScreenGraphics();
        if (newData)
        {
         buildUpField();
        }
        if (karteChanged)
	{
        if (auswahlImg != null) auswahlImg.flush();
	 // With no card in hand, type 0 is turned, because the branches below draw only while
	 // auswahlImg is not null.
	 auswahlImg = turnImage.turnIt( (currentKarte==-1)?0:currentKarte&127, drehung);
        }
        backG.drawImage(bgIm,0,0,null);
        if (auswahlImg != null)
            if (currentKarte > -1)
                backG.drawImage(auswahlImg, 502, 322,null);
             else if (iAmPlaying)
                backG.drawImage(noMove,502,322,null);
             else
                 backG.drawImage(noneDo,502,322,null);

        backG.setFont(fontNamen);
        FontMetrics fm = backG.getFontMetrics();
        // Rows are 48 pixels apart; text goes first in black one pixel down and right, then in
        // white, to form a shadow, and scores are right-aligned at x 604.
        for (int i = 0;i<5 ;i++ )
        {
            if (spielerName[i].length() != 0 || punkte[i] != 0)
            {
                backG.setColor(Color.black);
		backG.drawString(spielerName[i],512-54+2,19+48*i+1);
                backG.drawString(""+punkte[i],604-fm.stringWidth(""+punkte[i])+1,19+48*i+1);
                backG.setColor(Color.white);
		backG.drawString(spielerName[i],512-54+1,19+48*i);
                backG.drawString(""+punkte[i],604-fm.stringWidth(""+punkte[i]),19+48*i);
                if (iAmId > -1 && grosserRitter[iAmId] == 0)
                    bigSel = false;
                // Up to two big icons and one small icon per reserve figure. In the local row with
                // bigSel on, the big icons take the seat colour and the small ones turn plain, the
                // reverse of the usual look.
                if (grosserRitter[i] > 1)
                 backG.drawImage((bigSel && i == iAmId)?ritter[i+5]:huetteSrc,458,22+48*i,null);
                if (grosserRitter[i] > 0)
                 backG.drawImage((bigSel && i == iAmId)?ritter[i+5]:huetteSrc,458,34+48*i,null);
                for (int j=0;j<reserveRitter[i];j++)
                {
                 backG.drawImage((bigSel && i == iAmId)?ritterSrc:ritter[i],
                    512-54+18*j+25-4,26+48*i,18,19,null);
                }
            }
        }


        // Before a game runs, and with at most one cell, the noPlay picture fills the view instead
        // of the field.
        if ((runningGame == 0) && feldWidth <= 1 && feldHeight <= 1)
	{
        backG.clipRect(3,5,(448),(384));
        backG.drawImage(noPlay,4,4,null);
        backG = master.getOffScreenGraphics();
	}
	else
	if ((feldWidth > 0 && playField != null))
        {
         // Without a user-picked zoom the field is recentred on every paint, which undoes any
         // drag.
         if (!userZoom) positionKarte();

         backG.clipRect(4,4,(448),(384));
         backG.drawImage(playField,kartenPosX+4,kartenPosY+4,null);
         backG = master.getOffScreenGraphics();
        }

        // Stack counts are centred near x 588 with the same one-pixel shadow.
        backG.setFont(fontRest);
        fm = backG.getFontMetrics();
        backG.setColor(Color.black);
        backG.drawString(""+this.stapelRest,589-fm.stringWidth(""+this.stapelRest)/2, 383);
        backG.setColor(Color.green.darker());
        backG.drawString(""+this.stapelRest,588-fm.stringWidth(""+this.stapelRest)/2, 382);
        
        backG.setColor(Color.black);
        backG.drawString(""+this.extraStapelRest,589-fm.stringWidth(""+this.extraStapelRest)/2, 357);
        backG.setColor(Color.green.darker());
        backG.drawString(""+this.extraStapelRest,588-fm.stringWidth(""+this.extraStapelRest)/2, 356);
        // While displayOutOf is set, the notice shows the card it concerns below it, until the
        // confirm area in mouseDown is clicked.
        if (displayOutOf)
        {
          backG.drawImage(ausSpiel,512-10,70,null);
          backG.drawImage(auswahlImg,522-10,90,null);
        }
        master.drawRest(g);
    }
}
