/*
 * Client-side view of a tile-and-share board game: it draws a 12 by 9 grid, the player's stones,
 * company share counts, a scrolling price ticker and pop-up dialogs into the master's off-screen
 * buffer, and turns mouse clicks into integer actions sent back through the master. getData is the
 * only place where server state arrives: type 1200 fills the board and share arrays, 1201 sets
 * turn, phase and which dialog to show, and 1202 sets the player list. mouseDown reads the same
 * fields to decide which clicks count, and paint renders them; a background thread started by init
 * only scrolls the ticker and repaints until stop ends it. construct must run before init, since
 * init loads images through the master.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class AcquireBoard extends BaseBoard implements ClientPanel,Runnable {
  Font fontDefault = new Font("Helvetica",Font.BOLD,12);
  Font fontBig= new Font("Helvetica",Font.BOLD,20);
  Font descFont = new Font("Helvetica",Font.PLAIN,16);
  Font smallFont = new Font("Helvetica",Font.PLAIN,9);
  Image backImage;
  Graphics backG;
  Image [] acquireImg;
  Image [] diceImg = new Image[6];

  String [] imageNames = { "bg.jpg" };

  /**
   * Six fixed slots, filled by message type 1202; paint shows only the first anzSpieler of them.
   */
  String [] spielerName = { "","","","","","" };
  int [] spielerCash = new int[6];

  Thread upThread = null;

  int rollX;
  int toBuy = 0;

  int anzSpieler = 0;
  int iAmId = -1;
  int currentRound = 0;
  int currentPlayer = -1;
  int currentMove = -1;

  Color[] col = {
    Color.black,
    Color.white,
    Color.orange,
    Color.green,
    Color.yellow,
    Color.pink,
    Color.blue,
    Color.red,
    Color.magenta
  };
  String[] aktienNamen = {
    "javazza",
    "Acorn",
    "Intel",
    "Oracle",
    "IBM",
    "Sun",
    "Microsoft"
  };
  /**
   * Per-company arrays indexed 0 to 6 in the order of aktienNamen; cell values on the board are
   * these indexes plus 2, matching col[i+2].
   */
  int[] aktienRest = new int[7];
  int[] aktien = new int[7];
  int[] groesse = new int[7];

  /**
   * tradeIn1, tradeIn2 and tradeIn3 count shares given away 2:1, sold and kept; the old copies
   * hold the counts from before the current click so checkTradeIn can undo it.
   */
  boolean trade = false;
  int tradeIn = 1, tradeIn1 = 0, tradeIn2 = 0, tradeIn3 = 0;
  int oldTradeIn1 = 0,oldTradeIn2 = 0,oldTradeIn3 = 0;
  boolean dialog = false;
  int dialogNr = 0;

  String[][] dialText  = {
    { "Gleichstand größster Konzerne","Wähle den Konzern der","bleiben soll." },
    { "Gleiche größse bei Fusion","Wähle den Konzern der zuerst","aufgelöst wird." },
    { "Neugründung eines Konzerns","Wähle den Konzern der","gegründet wird." }
  };

  int cash = 0;
  boolean iAmPlaying = false;
  int phase = 0;

  /**
   * Indexed feld[column][row]; each cell holds a 4-bit value that selects its colour in col, 0
   * meaning an empty cell.
   */
  int [][] feld = new int[12][9];
  /**
   * Each slot packs a column in the low nibble and a row in bits 4 to 7, or is -1 when empty.
   */
  int [] steine = new int[6];
  int werFusioniert = -1;
  int werFusioniertC = 0;
  int [] werWirdFusioniert = new int[4]; // not used
  int [] werWirdFusioniertGr = new int[4]; // not used
  int werWirdFusioniertC = 0;
  int werWirdGegruendet = 0;

  public AcquireBoard() {
    for( int i=0;i<6;i++ ) {
      steine[i] = -1;
    }
  }

  public void construct( Client master ) {
    this.master = master;
  }

  public void init( String params ) {
    MediaTracker tracker = new MediaTracker(this);

    acquireImg = new Image[imageNames.length];
    for( int i=0;i<imageNames.length;i++ ) {
      acquireImg[i] = master.getImage(master.getCodeBase(),"acquirePics/"+imageNames[i]);
      tracker.addImage(acquireImg[i],5);
    }
    try {
      tracker.checkID(5,true);
      tracker.waitForID(5);
    } catch ( Exception e ) {
    }

    upThread = new Thread(this);
    upThread.start();
  }

  public void stop() {
    if( upThread != null ) {
      upThread.stop();
      upThread = null;
    }
  }

  /**
   * Every case reads values from dat.v in the fixed order the sender wrote them, so changing any
   * field order here must match the sender exactly.
   */
  public void getData( int typ,Data dat ) {
    int idx = 0;

    switch( typ ) {
    case 1200:
      {
        // board cells are packed as 4-bit values, eight per int
        int shift = 0;
        // The board comes as one int array: 108 cells at eight per word use 13.5 words, so cells
        // end in the low half of all[13], stones follow at all[14..19] and company words at
        // all[20..26].
        int[] all = (int[])dat.v.elementAt(idx);
        int word = all[idx++];
        for( int i=0;i<12;i++ ) {
          for( int j=0;j<9;j++ ) {
            feld[i][j] = (word>>shift) & 0x0F;
            shift += 4;
            if( shift >= 32 ) { shift=0; word = all[idx++]; }
          }
        }

        // Stones use the same column and row nibbles that mouseDown sends when a cell is clicked
        // in phase 0.
        for( int i=0;i<6;i++ ) {
          steine[i]= all[ idx++ ];
        }
        // Each company word packs three bytes: remaining shares in bits 0 to 7, held shares in
        // bits 8 to 15, size in bits 16 to 23.
        for( int i=0;i<7;i++ ) {
          word = all[ idx++ ];
          aktienRest[i] = (word & 0x0FF);
          aktien[i] = ((word>>8) & 0x0FF);
          groesse[i] = ((word>>16) & 0x0FF);
        }
        repaint();
      }
      break;
    case 1201:
      anzSpieler = ((Integer)dat.v.elementAt(idx++)).intValue();
      iAmId = ((Integer)dat.v.elementAt(idx++)).intValue();
      currentPlayer = ((Integer)dat.v.elementAt(idx++)).intValue();
      phase = ((Integer)dat.v.elementAt(idx++)).intValue();
      cash =  ((Integer)dat.v.elementAt(idx++)).intValue();
      werWirdGegruendet = ((Integer)dat.v.elementAt(idx++)).intValue();
	  werWirdFusioniertC = ((Integer)dat.v.elementAt(idx++)).intValue();
      werFusioniertC = ((Integer)dat.v.elementAt(idx++)).intValue();
      werFusioniert = ((Integer)dat.v.elementAt(idx++)).intValue();
      if( currentPlayer == iAmId && iAmId != -1 ) {
	iAmPlaying = true;
      } else {
	iAmPlaying = false;
      }
      dialog = false;
      // trade is set here and cleared by the Ok click; later updates of the player's trade phase
      // leave an open trade dialog in place, any other state closes it.
      if( phase == 1 && iAmPlaying )
	trade = true;
      else
	trade = false;
      // These checks run in order and later ones overwrite dialogNr, so dialog 1 wins over 0, and
      // 0 over 2.
      if( werWirdGegruendet > 0 ) {
	dialog = true;
	dialogNr = 2;
      }
      if( werFusioniertC > 0 ) {
	dialog = true;
	dialogNr = 0;
      }
      if( werWirdFusioniertC > 0 && phase == 0 ) {
	dialog = true;
	dialogNr = 1;
      }
      repaint();
      break;
    // No repaint here; the names show up on the next repaint from the ticker thread or another
    // update.
    case 1202:
      for( int i=0;i<6;i++ ) {
        spielerName[i] = (String)dat.v.elementAt(idx++);
        spielerCash[i] = ((Integer)dat.v.elementAt(idx++)).intValue();
      }
      break;
    }
  }

  public void setBoard() {
    repaint();
  }

  /**
   * Returns the price as text, or "---" for a company of size 0, from a size band, a bonus for
   * higher company indexes, and a final 100*(we+2).
   */
  public String aktienWert( int typ ) {
    int gr = groesse[typ];
    if( gr == 0 ) return( "---" );
    // Sizes below 6 give gr-2, so a size of 2 gives 0 and a price of 200 for company 0.
    int we = 0; if( gr<6 ) we = gr-2;
    if( gr>=6 && gr<11 ) we = 4;
    if( gr>=11 && gr<21 ) we = 5;
    if( gr>=21 && gr<31 ) we = 6;
    if( gr>=31 && gr<41 ) we = 7;
    if( gr>=41 ) we = 8;
    // Example: company 3 at size 8 gets 4 from its band, +1 for typ>1, nothing for typ>4, giving
    // 100*(5+2) = 700.
    if( typ>1 ) we++; if( typ>4 ) we++;
    return( ""+(100*(we+2)) );
  }

  /**
   * Every click action goes out as message type 1200 with a single Integer whose high bits pick
   * the kind of action.
   */
  public synchronized void sendAction( int act ) {
    Data dat = master.makeData( 1200 );
    dat.v.addElement( new Integer(act) );
    master.sendDataObject( dat );
  }

  public int rnd( int x ) {
    return( (int)(Math.random()*x) );
  }

  int gridW=40, gridH=32, gridRX=32, gridRY=32;
  int lastX=0,lastY=0;

  public boolean mouseDrag( Event ev,int x, int y ) {
    if( master.to.mouseDrag( x,y ) ) {
      repaint();
      return( true );
    }
    // A drag moves the open dialog only after mouseDown has hit its title bar and set ceOffX; -1
    // means no drag is in progress.
    if( ceOffX>-1 && x>13 && x<600 && y>0 && y<380 ) {
      ceX = x-ceOffX;
      ceY = y-ceOffY;
      repaint();
    }
    return( true );
  }

  /**
   * Clamps the three counts at 0, then rolls all three back to the pre-click snapshot if more
   * shares are assigned than held or the 2:1 count exceeds the remaining stock.
   */
  public void checkTradeIn() {
    if( tradeIn1 < 0 ) tradeIn1 = 0;
    if( tradeIn2 < 0 ) tradeIn2 = 0;
    if( tradeIn3 < 0 ) tradeIn3 = 0;
    // Trading 2:1 uses two shares each, so with 5 held, 2 traded and 1 sold leave rest 0.
    int rest = aktien[tradeIn] - tradeIn1*2 - tradeIn2 - tradeIn3;
    if( rest < 0 || tradeIn1 > aktienRest[werFusioniert] ) {
      tradeIn1 = oldTradeIn1;
      tradeIn2 = oldTradeIn2;
      tradeIn3 = oldTradeIn3;
    }
  }

  public boolean mouseDown( Event ev,int x, int y ) {
    int fx,fy;

    if( master.to.mouseDown( x,y ) ) {
      repaint();
      return( true );
    }

    x = master.convert( x );
    y = master.convert( y );

    // The 224 by 13 strip at the top of the dialog is its title bar; grabbing it stores the grab
    // offset and consumes the click.
    if( (trade || (dialog && iAmPlaying)) && x>(ceX) && x<(ceX+224) && y>ceY && y<(ceY+13) ) {
      ceOffX = x-ceX;
      ceOffY = y-ceY;
      return( true );
    }
    ceOffX = -1;

    if( x>(ceX+230) && x<(ceX+250) && y>(ceY+100) ) {
    }

    // The snapshot must be taken before the arrow clicks below change the counts, or checkTradeIn
    // would have nothing to roll back to.
    oldTradeIn1 = tradeIn1;
    oldTradeIn2 = tradeIn2;
    oldTradeIn3 = tradeIn3;

    if( trade && x>(ceX+120) && x<(ceX+130) ) {
      if( y>(ceY+50) && y<(ceY+60) ) tradeIn1--;
      if( y>(ceY+70) && y<(ceY+80) ) tradeIn2--;
      if( y>(ceY+90) && y<(ceY+100) ) tradeIn3--;
      checkTradeIn();
      repaint();
    }
    if( trade && x>(ceX+180) && x<(ceX+190) ) {
      if( y>(ceY+50) && y<(ceY+60) ) tradeIn1++;
      if( y>(ceY+70) && y<(ceY+80) ) tradeIn2++;
      if( y>(ceY+90) && y<(ceY+100) ) tradeIn3++;
      checkTradeIn();
      repaint();
    }

    if( iAmPlaying && !dialog ) {
      fx = x-gridRX;
      fy = y-gridRY;
      // Negative offsets are left undivided so they fail the range check; integer division would
      // turn -10 into 0 and hit column 0 by mistake.
      if( fx >=0 ) fx /= gridW;
      if( fy >=0 ) fy /= gridH;
	
      // A click in the top 30 pixels sends the collected choices with flag 0x40000000 and clears
      // them.
      if( phase == 2 && y<30 ) {
	sendAction( 0x40000000|toBuy );
	toBuy = 0;
      }
      // Each board click shifts the previous choices up one nibble and keeps 12 bits, so only the
      // last three clicked cell values remain: values 3, 5, 4 give 0x354.
      if( phase == 2 && (fx>=0 && fx<12 && fy>=0 && fy<9) ) {
	toBuy <<=4;
	toBuy |= feld[fx][fy];
	toBuy &=0x0FFF;
	repaint();
      }
      // In phase 0 the clicked cell goes out as column | row<<4 and is remembered for the company
      // choice that may follow.
      if( phase == 0 && (fx>=0 && fx<12 && fy>=0 && fy<9) ) {
	sendAction( (fx|(fy<<4)) );
	lastX = fx;
	lastY = fy;
      }
      // The bottom bar has 80-pixel columns from x=40, so x=200 picks company (200-40)/80 = 2.
      if( (y>370) & (x>40) && x<600 && werWirdGegruendet > 0 ) {
	int gruF = (x-40)/80;
	sendAction( 0x20000000|lastX|(lastY<<4)|(gruF<<8) );
      }
      if( (y>370) & (x>40) && x<600 && werFusioniertC>0 ) {
	int gruF = (x-40)/80;
	sendAction( 0x20000000|lastX|(lastY<<4)|(gruF<<8) );
      }
    }
    // Same offsets as paint uses to place the seven company boxes around the dialog centre.
    if( dialog && iAmPlaying ) {
      // offsets of the seven company boxes in the dialog
      int[] pos = new int[] {
	-30,-20,  30,-20,  -60,0,  0,0,  60,0,  -30,20,  30,20
      };
      for( int i=0;i<7;i++ ) {
	if( x>=ceX+pos[i*2]+151 && y>=ceY+pos[i*2+1]+81 && x<=ceX+pos[i*2]+152+10 && y<=ceY+pos[i*2+1]+82+10 ) {
	  if( werWirdGegruendet > 0 ) {
	    sendAction( 0x20000000|lastX|(lastY<<4)|(i<<8) );
	  }
	  if( werFusioniertC > 0 ) {
	    sendAction( 0x20000000|lastX|(lastY<<4)|(i<<8) );
	  }
	  if( dialogNr == 1 ) {
	    sendAction( 0x40000000|i );
	  }
	}
      }
    }
    // Ok is accepted only when every share is assigned, the same rest == 0 test paint uses to draw
    // the button; only the traded and sold counts are sent, the sold count shifted by 8 bits.
    if( trade && aktien[tradeIn] - tradeIn1*2 - tradeIn2 - tradeIn3 == 0 && x>(ceX+200) && y>(ceY+100) && y<(ceY+120) && x<(ceX+250) ) {
      sendAction( tradeIn1|(tradeIn2<<8) );
      trade = false; tradeIn1 = 0; tradeIn2 = 0; tradeIn3 = 0;
    }
      
    // The top-left 40 by 40 corner leaves the game.
    if( x>0 && x<40 && y<40 ) master.sendLeave();
      
    return( false );
  }

  /**
   * Returns the first loaded image whose file name starts with name, or null.
   */
  public Image getImage( String name ) {
    for( int i=0;i<imageNames.length;i++ ) {
      if( imageNames[i].startsWith( name ) ) return( acquireImg[i] );
    }
    return( null );
  }

  /**
   * Moving rollX 2 pixels every 100 ms scrolls the ticker; paint wraps it back to 0.
   */
  public void run() {
    while( true ) {
      rollX-=2;
      try {
	Thread.sleep( 100 );
      } catch ( Exception e ) {
      }
      repaint();
    }
  }

  public void update( Graphics g ) {
    paint( g );
  }

  /**
   * Top-left corner of the dialog and trade boxes, shared by paint and the hit tests in mouseDown.
   */
  int ceX=100, ceY=100, ceOffX=-1, ceOffY=-1;

  public void paint( Graphics g ) {
    int x,y;

    backG = master.getOffScreenGraphics();
    backG.setColor(Color.black);

    backG.drawImage( acquireImg[0],0,0,this );

    // Decodes the three nibbles of toBuy; values 0 and 1 are skipped and a value v names company
    // v-2.
    String order = "";
    for( int i=0;i<3;i++ ) {
      int aktieId = (toBuy>>(i*4))&0x0F;
      if( aktieId>1 ) 
	order += aktienNamen[aktieId-2] + " ";
    }

    String dispStr = "";
    for( int i=0;i<7;i++ ) {
      dispStr += aktienNamen[i] + " [" + groesse[i] + "] : " + aktienWert(i) + " -- ";
    }
    backG.setFont(fontDefault);
    int lenDisp = backG.getFontMetrics().stringWidth(dispStr);
    // Once the text has scrolled a full copy's width, rollX resets; drawing three copies keeps the
    // strip filled without a visible jump.
    if( (-rollX) >= lenDisp ) rollX = 0;
    backG.setColor(Color.red);
    backG.fillRect(0,339,610,16);
    backG.setColor(Color.yellow);
    backG.drawRect(0,339,610,16);
    backG.drawString(dispStr+dispStr+dispStr,rollX,351);


    backG.setColor(Color.black);
    backG.setFont(fontBig);
    String toDo = "";
    if( phase==0 && iAmPlaying ) toDo = "Stein Setzen";
    if( phase==2 && iAmPlaying ) toDo = "Aktien Kaufen [ " + order + "]";
    backG.drawString(toDo,  gridRX, 30);
    backG.drawString("MTs "+cash, gridRX, 337);
    backG.setFont(fontDefault);

    backG.setColor(Color.green.darker().darker());
    backG.fillRect(0,356,610,36);
    backG.setColor(Color.green);
    backG.drawRect(0,356,610,36);

    for( int i=0;i<anzSpieler;i++ ) {
      if( i==currentPlayer ) backG.setColor(Color.red);
      else backG.setColor(Color.black);
      backG.drawString(spielerName[i],12*gridW+gridRX+8,i*32+gridRY+12);
      backG.drawString("MTs: "+spielerCash[i],12*gridW+gridRX+8,i*32+gridRY+24);
    }

    for( int i=0;i<7;i++ ) {
      backG.setColor(col[i+2]);
      backG.drawString( aktienNamen[i]+"-"+aktien[i],i*80+24, 369 );
      backG.drawString( aktienNamen[i]+"-"+aktienRest[i],i*80+24, 385 );
    }

    // Stones are drawn first so that filled board cells painted later cover them.
    for( int i=0;i<6;i++ ) {
      if( steine[i] > -1 ) {
	y = (steine[i]>>4)&0x0F;
	x = steine[i]&0x0F;
	backG.setColor(Color.gray);
	backG.fillRect(x*gridW+gridRX,y*gridH+gridRY,gridW,gridH);
	backG.setColor(Color.black);
      }
    }

    backG.setFont(descFont);
    FontMetrics fM = backG.getFontMetrics();
    backG.setColor(Color.black.brighter().brighter());
    for( y=0;y<9;y++ ) {
      for( x=0;x<12;x++ ) {
	if( feld[x][y]!=0 ) {
	  backG.setColor(col[ feld[x][y] ]);
	  backG.fillRect(x*gridW+gridRX,y*gridH+gridRY,gridW,gridH);
	  backG.setColor(Color.black);
	}
	backG.drawRect(x*gridW+gridRX,y*gridH+gridRY,gridW,gridH);
	// Labels read column number then row letter, so the top-left cell is "1.A".
	String fS = ""+(x+1)+"."+(char)(65+y);
	int l = (gridW-fM.stringWidth(fS))/2;
	backG.drawString(fS,x*gridW+gridRX+l,y*gridH+gridRY+24);
      }
    }

    if( dialog && iAmPlaying ) {
      backG.setColor(Color.blue.darker().darker());
      backG.fillRect(ceX,ceY,250,120);
      backG.setColor(new Color(100,100,255));
      backG.drawRect(ceX,ceY,250,120);
      backG.drawRect(ceX,ceY,250,12);
      backG.setFont(fontDefault);
      backG.drawString(dialText[dialogNr][0],ceX+10,ceY+30);
      backG.drawString(dialText[dialogNr][1],ceX+10,ceY+50);
      backG.drawString(dialText[dialogNr][2],ceX+10,ceY+70);
      int[] pos = new int[] {
	-30,-20,  30,-20,  -60,0,  0,0,  60,0,  -30,20,  30,20
      };
      backG.setFont(smallFont);
      for( int i=0;i<7;i++ ) {
	backG.setColor(Color.black);
	backG.fillRect(ceX+pos[i*2]+152,ceY+pos[i*2+1]+82,8,8);
	backG.drawString(aktienNamen[i],ceX+pos[i*2]+161,ceY+pos[i*2+1]+89);
	backG.setColor(col[i+2]);
	backG.fillRect(ceX+pos[i*2]+150,ceY+pos[i*2+1]+80,8,8);
	backG.drawString(aktienNamen[i],ceX+pos[i*2]+160,ceY+pos[i*2+1]+88);
      }
    }

    if( trade ) {
      backG.setColor(Color.blue.darker().darker());
      backG.fillRect(ceX,ceY,250,120);
      backG.setColor(new Color(100,100,255));
      backG.drawRect(ceX,ceY,250,120);
      backG.drawRect(ceX,ceY,250,12);
      backG.setFont(fontDefault);

      // tradeIn is set here from the server field, so checkTradeIn and the Ok test in mouseDown
      // use the value from the last paint.
      tradeIn = werWirdFusioniertC;
      int rest = aktien[tradeIn] - tradeIn1*2 - tradeIn2 - tradeIn3;
      if( rest == 0 ) {
	backG.drawRect(ceX+230,ceY+100,20,20);
	backG.drawString("Ok",ceX+232,ceY+116);
      }
      backG.setColor(col[tradeIn+2]);
      backG.drawString("Was passiert mit  "+aktienNamen[tradeIn]+":  "+rest,ceX+10,ceY+30);
      // The left triangles point left and sit at x 120 to 130, matching the decrement hit area in
      // mouseDown.
      int[] drX ={ 0,10,10 };
      int[] drY ={ 5,10,0 };
      int offX = ceX+120, offY = ceY+50;
      drX[0]+=offX; drX[1]+=offX; drX[2]+=offX;
      drY[0]+=offY; drY[1]+=offY; drY[2]+=offY;
      backG.drawPolygon(drX,drY,3);
      offY=20;
      drY[0]+=offY; drY[1]+=offY; drY[2]+=offY;
      backG.drawPolygon(drX,drY,3);
      offY=20;
      drY[0]+=offY; drY[1]+=offY; drY[2]+=offY;
      backG.drawPolygon(drX,drY,3);
      // Shifting the tip 20 more and the whole shape 50 right gives right-pointing triangles at x
      // 180 to 190, the increment hit area.
      drX[0]+=20; offX=50; drX[0]+=offX; drX[1]+=offX; drX[2]+=offX;
      backG.drawPolygon(drX,drY,3);
      offY=-20;
      drY[0]+=offY; drY[1]+=offY; drY[2]+=offY;
      backG.drawPolygon(drX,drY,3);
      offY=-20;
      drY[0]+=offY; drY[1]+=offY; drY[2]+=offY;
      backG.drawPolygon(drX,drY,3);

      backG.drawString("Tausche 2:1",ceX+10,ceY+59);
      backG.drawString(""+tradeIn1,ceX+140,ceY+59);

      backG.drawString("Verkaufe",ceX+10,ceY+79);
      backG.drawString(""+tradeIn2,ceX+140,ceY+79);

      backG.drawString("Behalte",ceX+10,ceY+99);
      backG.drawString(""+tradeIn3,ceX+140,ceY+99);

      backG.setFont(smallFont);
    }

    // Everything above is drawn off-screen; drawRest is relied on to put the buffer on g.
    master.drawRest( g );
  }	

}
