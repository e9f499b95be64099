/*
 * Client-side board panel for a turn-based board game. getData unpacks bit-packed integer state
 * from incoming messages into player pieces, pile contents, hand cards and highlight markers. For
 * each piece it precomputes the screen position that paint later reads. Mouse handlers map clicks
 * to packed action messages according to the current move phase. The run loop, when driven by a
 * thread, flips blink flags every 500 ms and clears the move and draw highlights once their
 * countdowns expire.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class EmeraldBoard extends LocalPanel implements ClientPanel, Runnable {
	
	/**
	 * Index in board of the first player's word pair; player i uses board[3+2i] for piece
	 * positions and board[4+2i] for four 3-bit counts.
	 */
	int boardOff = 3;
	
	/**
	 * Total eaten pieces (position code 31); frass holds the per-player counts, used to space the
	 * eaten-piece row.
	 */
	int frassC = 0;
	int frass[] = new int[5];
	
	int kartenPosX1 = 46;
	int kartenPosY1 = 112;
	int kartenD = 53;
	int kartenPosX2 = 46;
	int kartenPosY2 = 301;
	
	/**
	 * Top-left corner of each of the 20 drawn fields; fields 0-4 are the small 30x30 targets, 5-19
	 * are 50x76 boxes; field 20 has no entry here and is placed from lPlaces instead.
	 */
	int[]	feldX = {219,316,295,247,268, 151  , 95  , 38  ,  0  ,   0  ,   0  ,    48   ,100   ,152   ,204   ,256   ,310   ,364   ,414   ,468  },
			feldY = {  0,  6, 40, 43,  3,   0  ,  0  ,  0  , 27  , 117  , 196  ,   211   , 211  ,211  ,211  ,211  ,211  ,211  ,211  ,211  };
	
	/**
	 * x/y offset pairs for up to five pieces stacked on one of fields 0-4, taken in arrival order.
	 */
	int[]	sPlaces = {10,0,0,4,9,6,0,7,10,13};
	
	int[]	places = {13,-7,0,0,28,0,13,7,0,14,28,14,13,20,0,28,28,28,13,35,0,44,28,44,13,51};
	int[]	lPlaces = {529,90,529,122,529,154,529,186};
	
	/**
	 * Per-field slot orders for fields 5-10: row f-5 chooses which places pair the n-th piece on
	 * that field uses.
	 */
	int[][] b = { {4,6,8,10,2,11,1,3,5,7,9,12,0}, {2,4,6,8,10,11,1,3,5,7,9,12,0}, {2,4,6,8,10,11,1,3,5,7,9,12,0}, {0,6,3,9,12,5,8,4,7,10,2,1,11}, {3,8,5,11,3,6,9,12,0,4,7,10,1}, {0,8,5,11,3,6,9,12,0,4,7,10,1}};
	
	int[] b3 = {0,4,9,8,5,2,6,1,10,3,11,7,12};
		
	/**
	 * Rows are field numbers 0-20 and columns are arrival slots; feldC gives the number of slots
	 * filled in this update.
	 */
	int felder[][] = new int[21][12];
	int felderX[][] = new int[21][12];
	int felderY[][] = new int[21][12];
	int feldC[] = new int[21];
	
	Font fontSmall = new Font("Helvetica",0,10);
	Font fontNamen = new Font("TimesRoman",0,12);
	Font bubbleFont = new Font("Helvetica",0,10);
	
	Graphics backG;
	
	int fressC = 0;
	int fressAnz = 0;
	
	int moveStick=0;

	int sammlerGem = -1;
		
	Color col[] = {new Color(0xbfb6ba),new Color(0xd97200),new Color(0x69df68),new Color(0xdfdf5b),new Color(0x4899dc)};
	String spielerName[] = {"","","","","",""};
	int[] spielerPunkte = new int[5];
	
	String imageNames[] = {"bg.jpg","sp00.gif","sp10.gif","sp20.gif","sp30.gif","sp40.gif","drache0.gif","drache1.gif",
						   "karteg1.gif","karteg2.gif","karteg3.gif","karteg4.gif","karteg5.gif","kartee1.gif","kartee2.gif",
						   "kartee3.gif","kartee4.gif",
						   "sps0.gif","sps1.gif","sps2.gif","sps3.gif","sps4.gif",
						   "bar.jpg","bars.jpg",
						   "kartes5.gif","kartes6.gif","kartes7.gif","kartes8.gif","kartes9.gif",
						   "act0.gif","act1.gif","act2.gif","act3.gif",
						   "deck.gif","bahi.jpg","babestech.jpg",
						   "bast0.gif","bast1.gif","bast2.gif","bast3.gif",
						   "sp01.gif","sp11.gif","sp21.gif","sp31.gif","sp41.gif",
						   "cross.gif" };
						   
	Thread runThread = null;
	boolean quit=false;
	
	Image emeraldImg[];

	/**
	 * 6 and 31 are the no-highlight values that run restores; getData starts a blink countdown
	 * whenever the server sends anything else.
	 */
	int moveDone = 6;
	int drawDone = 31;
	int blinkCF = 0;
	int blinkCK = 0;
	boolean blinkFigur = false;
	boolean blinkKarte = false;
	boolean mayPass = false;
	
	/**
	 * overF is the player panel row under the mouse, or -1; showCnt is the hovered field whose
	 * piece count is shown.
	 */
	int overF = -1;
	int showCnt = -1;
	
	boolean iAmPlaying = false;
	int drache = 3;
	int dracheD = 0;
	int anzSpieler = 0;
	int anzFiguren = 0;
	int iAmId = -1;
	int currentMove = 0;
	int currentPlayer = -1;
	int round=0;
	int handKarten[] = new int[5];
	int diffHK = 0;
	
	boolean play=false;
	
    int ceX=100,ceY=100;
    int ceOffX=-1,ceOffY=-1;
    int ceTile=-1;

    int plX=100,plY=100;
    int plOffX=-1,plOffY=-1;
    int plTile=-1;

    int[] board = new int[20];
	
	int[] doneFeld = new int[32];
	
	/**
	 * Type 1700 carries the game state and type 1702 carries names and scores. Only 1700
	 * recomputes layout and repaints.
	 */
	public void getData(int typ,Data dat) {

		
		switch (typ){
			case 1700:
				int g[] = (int[])dat.v.elementAt(0);
				board = g;
				
				// g[0] packs 3-bit counts and indices at bits 0, 4, 8, 12, 21 and 24, a 1-bit
				// dragon image flag at bit 16, and a 4-bit dragon column at bit 17.
				anzSpieler = g[0]&7;
				anzFiguren = (g[0]>>4)&7;
				currentMove = (g[0]>>8)&7;
				currentPlayer = (g[0]>>12)&7;
				dracheD = (g[0]>>16)&1;
				drache = (g[0]>>17)&15;
				moveStick = (g[0]>>21)&7;
				sammlerGem = (g[0]>>24)&7;
				iAmId = g[1];
				// g[1] is negative for a spectator. Otherwise the low 3 bits are this client's
				// player id, and five 3-bit hand card counts follow from bit 3.
				if (iAmId > -1){
				  iAmId = g[1]&7;
				  handKarten[0] = (g[1]>> 3)&7;
				  handKarten[1] = (g[1]>> 6)&7;
				  handKarten[2] = (g[1]>> 9)&7;
				  handKarten[3] = (g[1]>>12)&7;
				  handKarten[4] = (g[1]>>15)&7;
				  diffHK = 0;
				  for (int i=0;i<5;i++) if (handKarten[i]>0) diffHK++;
				}
				// g[2]: low 16 bits name the piece that just moved, bits 16-30 name the card that
				// was just drawn, and the sign bit allows passing.
				moveDone = g[2]&65535;
				drawDone = (g[2]>>16)&32767;
				mayPass = (g[2]&0x80000000)!=0;
				// Six ticks of the 500 ms run loop keep a new highlight blinking for about three
				// seconds.
				if (drawDone != 0x1f) blinkCK=6;
				if (moveDone != 6) blinkCF=6;
				
				if (currentPlayer == iAmId && iAmId!=-1) iAmPlaying = true;
				else iAmPlaying = false;
				
				// In phase 2, collect the players with a piece on the dragon's field (drache+11)
				// into bitmask fressC. fressAnz counts each such player once, so two pieces of
				// player 1 there still give fressAnz 1.
				if (currentMove == 2){
					fressC = 0;
					fressAnz = 0;
					for (int i=0;i<anzSpieler;i++){
						int fo = board[boardOff+(i*2)];
						for (int j=0;j<anzFiguren;j++){
							int f = (fo>>j*5)&31;
							if (f == drache + 11){
								if (((fressC >> i)&1)==0) fressAnz++; // gefressene drachen zählen net den selben mensch nochmal zaehln
								fressC |= (1<<i);
							}
						}
					}
				}
				
				// Player value 7 skips the rebuild, leaving the previous layout in place; paint
				// also hides all pieces in that case.
				if (currentPlayer != 7){
					frassC = 0;
					for (int i=0;i<5;i++) frass[i]=0;
					for (int i=0;i<21;i++) feldC[i]=0;
					for (int i=0;i<anzSpieler;i++){
						int fo = board[boardOff+(i*2)];
						for (int j=0;j<anzFiguren;j++){
							// Each figure takes 5 bits: 31 means eaten, 0-20 is a field, and other
							// values are not drawn.
							int f = (fo>>j*5)&31;
							if (f == 31) {frass[i]++;frassC++;}
							if (f <= 20){
								felder[f][feldC[f]] = i;
								if (f < 11){
									if (f < 5){
                                        // Example: the first piece on field 0 uses sPlaces[0..1],
                                        // giving 229,0; a second piece uses 219+0, 0+4.
                                        felderX[f][feldC[f]] = feldX[f]+sPlaces[feldC[f]*2];
                                        felderY[f][feldC[f]] = feldY[f]+sPlaces[feldC[f]*2+1];
									} else {
                                        felderX[f][feldC[f]] = feldX[f]+places[b[f-5][feldC[f]]*2]-4;
                                        felderY[f][feldC[f]] = feldY[f]+places[b[f-5][feldC[f]]*2+1]-5;
                                    }
								} else { // babes
								  // Fields 11-19 share slot order b3; field 20 uses the absolute
								  // lPlaces positions, which hold four slots.
								  if (f < 20) {felderX[f][feldC[f]] = feldX[f]+places[b3[feldC[f]]*2]-4;felderY[f][feldC[f]] = feldY[f]+places[b3[feldC[f]]*2+1]-5;}
									else {felderX[f][feldC[f]] = lPlaces[feldC[f]*2]-4;felderY[f][feldC[f]] = lPlaces[feldC[f]*2+1]-5;}
								}
								feldC[f]++;
							}
						}
					}
					// Sorting each occupied field by y makes paint draw pieces lower on screen
					// after higher ones, so nearer pieces overlap farther ones.
					for (int i=0;i<21;i++) if (feldC[i] > 0) orderFeld(i);
				}
				repaint();
				
				break;
			case 1702:
				int c1 = 0;
				// Expects exactly ten elements: a String name followed by an Integer score for
				// each of five seats.
				for (int i=0;i<5;i++){
					spielerName[i] = (String)dat.v.elementAt(c1++);
					spielerPunkte[i] = ((Integer)dat.v.elementAt(c1++)).intValue();
				}
				break;
		}
	}

	
	/**
	 * All images share tracker ID 5. waitForID blocks until loading finishes, and any exception is
	 * ignored, so init still reports success.
	 */
	protected boolean localInit(){
        MediaTracker tracker = new MediaTracker(this);
		emeraldImg = new Image[imageNames.length];
        for (int i=0;i<imageNames.length;i++){
            emeraldImg[i] = getImage(imageNames[i]);
            tracker.addImage(emeraldImg[i],5);
        }
        try{
	        tracker.checkID( 5, true );
	        tracker.waitForID( 5 );
        } catch ( Exception e ) { }
		
		return true;
	}


	/**
	 * blinkKarte is set opposite to blinkFigur, so piece and card highlights alternate. Once a
	 * countdown drops to 0 or below, its highlight value is reset and stays off until getData
	 * restarts it.
	 */
	public void run(){
		while (!quit){
			try{
				Thread.sleep(500);
			} catch (Exception e){}
			
			blinkFigur = !blinkFigur;
			blinkKarte = !blinkFigur;
			blinkCF--;
			blinkCK--;
			if (blinkCF <= 0){
				blinkFigur = false;
				moveDone = 6;
                repaint();
			}
			if (blinkCK <= 0) {
				blinkKarte = false;
				drawDone = 31;
				repaint();
			}
			if (blinkCK <= 0 && blinkCF <= 0) continue;
	  		repaint();
	  	}
	}

	
	public void setBoard(int all[]){
        repaint();
	}
	
	
	/**
	 * Message type 1 carries a single string.
	 */
	public synchronized void sendString(String s){
        Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}
	

	/**
	 * The action code sits in the top 6 bits and parm in the low 26; e.g. sendAction(3,7) sends
	 * 3<<26|7, and a pass sends action 0 with parm 31.
	 */
	public synchronized void sendAction(int act, int parm){
        Data dat = master.makeData(1700);

		dat.v.addElement(new Integer(act<<26|parm));
		master.sendDataObject(dat);
	}


	public Dimension getMaximumSize(){ return new Dimension(master.topWidth,master.topHeight); }

	public Dimension getMinimumSize(){ return new Dimension(master.topWidth,master.topHeight); }

	public Dimension getPreferredSize(){ return new Dimension(master.topWidth,master.topHeight); }

	public Dimension minimumSize(){ return new Dimension(master.topWidth,master.topHeight); }

	public Dimension preferredSize(){ return new Dimension(master.topWidth,master.topHeight); }

	
	/**
	 * Returns true whether or not master.to consumed the drag.
	 */
	public boolean mouseDrag(Event ev, int x, int y){ if (master.to.mouseDrag(x,y)) {repaint();return true;} return true;	}

	
    /**
     * Coordinates are converted through master.convert before hit testing, as they are in
     * mouseDown.
     */
    public boolean mouseMove(Event ev, int x, int y){
		if (master.to.mouseMove(x,y)) {repaint();return true;}
        x = master.convert(x);
        y = master.convert(y);

        int oldF = overF;
        
        // Player panels are 78 px tall starting at y=1. Hover starts only right of x=554 but holds
        // anywhere on the same row, so the widened panel stays open, e.g. y=160 gives row 2.
        if (y > 1 && (x > 554 || overF == (y-1)/(78))) overF = (y-1)/78; else overF = -1;
		if (oldF != overF) repaint();
		
		int oldCnt = showCnt;
		showCnt = -1;
		// Only fields 5-19 are hover-tested, using the 50x76 box.
		for (int i=5;i<feldX.length;i++){
            if (x > feldX[i] && x < feldX[i] + 50 && y > feldY[i] && y < feldY[i] + 76){
				showCnt = i;
				break;
			}
		}
		if (oldCnt != showCnt) repaint();
		
		return true;
    }


	public boolean mouseDown(Event ev, int x, int y){
		if (master.to.mouseDown(x,y)) {repaint();return true;}
        x = master.convert(x);
        y = master.convert(y);
		
		// Phase 0: moving a piece. The pass button is checked first, then each field box; the
		// first hit sends its field index.
		if (currentMove == 0){
			if (mayPass){
                if (x >= 11 && x < 11 + 25 & y >= 310 & y < 310 + 25){
                    sendAction(0, 31);
                    
                    return true;
                }
			}
			for (int i=0;i<feldX.length;i++){
                int w = 0,h = 0;
				if (i < 5) {w = 30;h = 30;} else {w = 50;h = 76;}
                if (x > feldX[i] && x < feldX[i] + w && y > feldY[i] && y < feldY[i] + h){
					  sendAction(0, i);
                    return true;
				}
			}
		}
		
		// Phase 1: drawing a card. A click in any of the nine columns sends only the row, 0 for
		// the upper and 1 for the lower; the column is not sent.
		if (currentMove == 1){
			for (int i=0;i<9;i++){
				if (x > kartenPosX1+kartenD*i && x < kartenPosX1+kartenD*i+48){
					if (y > 102 && y < 102+85) sendAction(1, 0);
					if (y > 300 && y < 300+85) sendAction(1, 1);
				}
			}
		}
		
		// Hit boxes match the icons paint draws in the eaten-dragon bubble. E.g. fressAnz 2 gives
		// ix 372, with 12-px targets at 372 and 386 sending the player indices.
		if (currentMove == 2){
			int ix = 400-fressAnz*14;
			int d = 0;
			for (int i=0;i<5;i++){
				if (((fressC >> i)&1)==1){
					if (x >= ix+d*14 && y >= 6 && y <= 26 && x < ix+d*14+12) sendAction(2, i);
					d++;
				}
			}
		}

		// Phase 3 applies only while this client's own panel is open, so the hit x ranges follow
		// the panel's leftward shift of diffHK*28. The first 48 px send 7. Each following 28-px
		// slot sends 1 + the index of the n-th non-empty hand card, matching the order paint uses.
		if (currentMove == 3 && overF == iAmId){
			if (x > 562-diffHK*28 && x < 562-diffHK*28+48) sendAction(3,7);
			if (x > 562-diffHK*28+48 && x < 562+48) {
				int w = (x-(562-diffHK*28+48))/28;
				int c = 0;
				for (int i=0;i<handKarten.length;i++) if (handKarten[i]>0){
					if (c++ == w) sendAction(3,i+1);
				}
			}
		}

		// The leave area under the base image is checked in every phase; the method still returns
		// false.
		if (x > 0 && x < 0+40&& y > 342 && y < 342+34) {
          master.sendLeave();
		}		

		return false;
	}

	
	/**
	 * Exchange sort on y within one field, swapping x and owner together so the three arrays stay
	 * aligned.
	 */
	public void orderFeld(int fe){
		for (int i=0;i<feldC[fe]-1;i++){
            for (int j=i+1;j<feldC[fe];j++){
				if (felderY[fe][i] > felderY[fe][j]){
                    int tmp = felderY[fe][i];felderY[fe][i] = felderY[fe][j];felderY[fe][j] = tmp;
					tmp = felderX[fe][i];felderX[fe][i] = felderX[fe][j];felderX[fe][j] = tmp;
					tmp = felder [fe][i];felder [fe][i] = felder [fe][j];felder [fe][j] = tmp;
				}
			}
		}
	}
	
	
    /**
     * The frame is composed on master's off-screen graphics and then passed along with g to
     * master.drawRest.
     */
    public void paint( Graphics g ) {
		backG = master.getOffScreenGraphics();

		backG.setColor(Color.black);
		backG.fillRect(0,0,610,392);
		backG.setFont(fontNamen);
		
		backG.drawImage(emeraldImg[0],0,0,this);
		
		// Karten
		int c = anzSpieler*2+boardOff;
		for (int i=0;i<9;i++){
			int sh = (i%3)*10;
			int w = (board[c+i/3]>>sh)&0x3ff;
			int a1 = w&3;
			int a2 = (w>>2)&3;
			int t1 = (w>>4)&7;
			int t2 = (w>>7)&7;
			
			for (int j=0;j<a1;j++) backG.drawImage(emeraldImg[8],kartenPosX1+i*kartenD,kartenPosY1-j*4,null);
			if (a1 > 0) backG.drawImage(emeraldImg[7+t1+5],kartenPosX1+i*kartenD,kartenPosY1-4*a1+4,null);
			// drawDone: low 5 bits give the pile and bits 5-8 the card kind; kinds 5 and above
			// blink on the upper row, lower kinds on the lower row.
			if ((drawDone&31)==i && ((drawDone>>5)&15)>=5 && blinkKarte) backG.drawImage(emeraldImg[8+((drawDone>>5)&15)],kartenPosX1+i*kartenD,kartenPosY1-4*(a1+1)+4,null);
			
			for (int j=0;j<a2;j++) backG.drawImage(emeraldImg[8],kartenPosX2+i*kartenD,kartenPosY2+j*4,null);
			if (a2 > 0) backG.drawImage(emeraldImg[7+t2],kartenPosX2+i*kartenD,kartenPosY2+4*a2-4,null);		
			if ((drawDone&31)==i && ((drawDone>>5)&15)<5 && blinkKarte) backG.drawImage(emeraldImg[8+((drawDone>>5)&15)],kartenPosX2+i*kartenD,kartenPosY2+4*(a2+1)-4,null);
		}
			
		if (currentPlayer != 7){
			// gefressene steine
			if (frassC > 0){
				int cf = 0;
				// Eaten pieces share 58 px; e.g. three pieces are placed 19 px apart starting at
				// x=408.
				int delt = 58/frassC;
				for (int i=0;i<5;i++) for (int j=0;j<frass[i];j++){
					backG.drawImage(emeraldImg[i+17],408+delt*cf++,59,null);
				}
			}
			
			// gem pfad
			boolean doB = true;
			for (int i=0;i<21;i++){
				// The image base picks the piece set: 17 for fields 0-4, 1 for 5-10, 40 for 11-20;
				// adding the owner's index selects the colour.
				int im = i<5?17:i<11?1:40;
				if (i < 11 || i == 20){
					for (int j=0;j<feldC[i];j++){
						// Only the first matching piece of the moving player on the moved-to field
						// blinks; doB stops duplicates from blinking too.
						if (((moveDone>>8)&31)==i && doB && felder[i][j] == (moveDone&7)) {
							doB = false;
							if (blinkFigur) backG.drawImage(emeraldImg[felder[i][j]+im],felderX[i][j],felderY[i][j],null);
						} else backG.drawImage(emeraldImg[felder[i][j]+im],felderX[i][j],felderY[i][j],null);
					}
				}
			}
			backG.drawImage(emeraldImg[33],213,8,null);
		}
		
		backG.setColor(Color.white);
		backG.drawRect(44+moveStick*53,199,212,2);
		
		backG.drawImage(emeraldImg[6+dracheD],23+drache*53,152,null);
		
		// gefressene drachen
		if (currentMove == 2){
			int ix = 400-fressAnz*14;
			backG.setColor(Color.white);
			backG.fillOval(ix-8,2,fressAnz*14+16,26);
			backG.setColor(Color.black);
			backG.drawOval(ix-8,2,fressAnz*14+16,26);
			int d = 0;
			for (int i=0;i<5;i++){
				if (((fressC >> i)&1)==1){
					backG.drawImage(emeraldImg[i+17],ix+d*14,6,null);
					d++;
				}
			}
		}

		// Fields 11-19 are drawn after the dragon and the bubble so those pieces lie on top.
		if (currentPlayer != 7){
			// babes
			boolean doB = true;
			for (int i=0;i<21;i++){
				int im = i<5?17:i<11?1:40;
				if (i >= 11 && i < 20){
					for (int j=0;j<feldC[i];j++){
				if (((moveDone>>8)&31)==i && doB && felder[i][j] == (moveDone&7)) {
					doB = false;
					if (blinkFigur) backG.drawImage(emeraldImg[felder[i][j]+im],felderX[i][j],felderY[i][j],null);
				} else backG.drawImage(emeraldImg[felder[i][j]+im],felderX[i][j],felderY[i][j],null);
					}
				}
			}
		}

		// spielerbretter		
		for (int i=0;i<anzSpieler;i++){
			backG.setFont(fontNamen);
			int namW = 0;
			int verHK = 0;
			// When this client's own panel is hovered, the bar slides left by 28 px per hand card
			// type to reveal the cards.
			if (i == iAmId && overF == i) verHK = diffHK;
			if (overF == i){
		    // The name area widens only by what the name needs beyond 40 px, plus 30 px for the
		    // current player's phase icon.
		    namW = backG.getFontMetrics().stringWidth(spielerName[i])-40;
					if (namW < 0) namW = 0;
			}
			if (currentPlayer == i) namW += 30;
			backG.drawImage(emeraldImg[23],562-namW,6+i*78,null);
			if (currentPlayer == i) backG.drawImage(emeraldImg[29+currentMove],562-namW,6+i*78,null);
			backG.setColor(Color.black);
     		// Drawn twice, black offset by one pixel and then in the player colour, to give the
     		// name a shadow.
     		backG.drawString(spielerName[i],562-namW+5+(currentPlayer == i?30:0),6+i*78+14);
	    backG.setColor(col[i]);
     		backG.drawString(spielerName[i],562-namW+4+(currentPlayer == i?30:0),6+i*78+13);
			backG.drawImage(emeraldImg[22],562-verHK*28,26+i*78,null);
				backG.setFont(fontSmall);
			if (i == sammlerGem){
				backG.drawImage(emeraldImg[34],562-verHK*28,26+i*78,null);
			}
				// The current player in phase 3 sees a placeholder image instead of the four
				// counts.
				if (currentPlayer != i || currentMove != 3){
		for (int j=0;j<4;j++){
			// Four 3-bit counts laid out in a 2x2 grid, 20 px apart; zero counts are skipped.
			int r = (board[boardOff+i*2+1]>>j*3)&7;
			if (r > 0){
				backG.drawImage(emeraldImg[36+j],562-verHK*28,26+i*78,null);
				backG.setColor(Color.black);
				backG.drawString(""+r,562-verHK*28+(j%2)*20+18+1,26+i*78+(j/2)*20+23+1);
				backG.setColor(Color.white);
				backG.drawString(""+r,562-verHK*28+(j%2)*20+18,26+i*78+(j/2)*20+23);
			}
		}
		backG.drawRect(562-verHK*28+4,26+i*78+4,200,41);
				} else backG.drawImage(emeraldImg[35],562-verHK*28,26+i*78,null);
			c = 0;
			if (i == iAmId) for (int j=0;j<5;j++){
				if (handKarten[j]>0){
					backG.drawImage(emeraldImg[24+j],562-verHK*28+48+c*28,26+i*78+5,null);
					backG.setColor(Color.black);
					backG.drawString(""+handKarten[j],562-verHK*28+48+c*28+2+1,26+i*78+28+1);
					backG.setColor(Color.white);
					backG.drawString(""+handKarten[j],562-verHK*28+48+c*28+2,26+i*78+28);
					c++;
				}
			}
		}
		
		// show game stones count
		if (showCnt != -1 && feldC[showCnt] > 0){
				backG.setFont(bubbleFont);
				backG.getFontMetrics();
				int bx = feldX[showCnt];
				int by = feldY[showCnt];
				backG.setColor(Color.white);
				backG.fillRect(bx,by,12,12);
				backG.setColor(Color.black);
				backG.drawRect(bx,by,12,12);
				backG.drawString(""+feldC[showCnt],bx+4,by+10);
		}
		
		// pass bubble
		if (mayPass && currentPlayer == iAmId) backG.drawImage(emeraldImg[45],11,310,null);
		
		backG.drawImage(master.baseImage[0],6,342,this);

		master.drawRest(g);
    }

}
