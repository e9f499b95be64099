/*
 * Runs a board game panel: board state lives in arrays and vectors that the constructor fills
 * randomly and that server messages replace through getData and setBoard. paint rescales the
 * source images when the width changes, then draws the background, ten rows of two stone groups,
 * four buy columns, markers and six player areas into the master's offscreen graphics before
 * calling master.drawRest. The mouse handlers convert pixels back to a 610-unit layout and track
 * hover state in selRow, selSide, selBuy and overButton, which paint reads. Clicks become integer
 * action codes sent through sendAction, but only while iAmPlaying is not -1.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.util.Vector;

public class BazaarBoard extends LocalPanel implements ClientPanel {
	
	
	Font fontNamen;
	Font fontNumber;
	
	Graphics backG;
	
	
	Image[] bazaarImg;
	Image[] bazaarOrgImg;

	/**
	 * Index of the first stone image; a stone value v is drawn as bazaarImg[STEINE+v], so values 0
	 * to 4 map to the five stone images and STEINE-1 is the glow image.
	 */
	static final int STEINE=14;
	String[] imageNames=new String[] {
		"bg.jpg", // 0
		"draw.png", // 1
		"next.png",
		"chooser.jpg",
		"nail.png", // 4
		"teppich1.jpg", //5
		"teppich2.jpg",
		"right.png",
		"left.png",
		"neutral.png",
		"glass.png",
		"drawhigh.png",
		"nexthigh.png",
		"glow.png",
		"stein1.png", // 14
		"stein2.png",
		"stein3.png",
		"stein4.png",
		"stein5.png"
	};
	
	

	
	int[] coor={0,0,20,16,60,16,30,38,50,38};
	int[] coor1={0,0,145,0,0,145,145,145};
	/**
	 * Holds the current move phase when this client is the current player, else -1; paint shows
	 * different controls for phases 0, 1 and 2.
	 */
	int iAmPlaying=-1;
	int iAmId=-1;
	
	String[] spielerName={"","","","","",""};
	
	int scrollIn=0;
	
	int dir=-1;
	
	int anzSpieler=0;
	boolean altColors=false;
	
	Vector user=new Vector();
	int currentPlayer=0;
	int currentMove=0;

	/**
	 * get[side][row] holds the stone values of ten rows; side 0 is drawn on the left and side 1 to
	 * its right.
	 */
	Vector[][] get=new Vector[2][10];
	/**
	 * Four buy columns of five stone values each; buy[i][0]==-1 marks an empty column, which paint
	 * skips.
	 */
	int[][] buy=new int[4][5];
	/**
	 * stack[i] is -1 for no markers, otherwise paint draws stack[i]+1 markers above column i.
	 */
	int[] stack=new int[4];
	Vector[] player=new Vector[6];
	int[] score=new int[6];
	
	public boolean hasMode(int mode) {
		if (mode == 0) {
			return true;
		}
		return false;
	}

	int oldSize=0;	
	boolean scaling=false;
	/**
	 * co2 scales a 610-unit layout to pixels, co a 1220-unit layout, and oco inverts co2; at width
	 * 1220, co2(100)=200, co(100)=100 and oco(200)=100.
	 */
	public int co2(int c) {
		return c * myWidth() / 610;
	}
	public int co(int c) {
		return c * myWidth() / 1220;
	}
	public int oco(int co) {
		return co * 610 / myWidth();
	}


	public BazaarBoard() {
		initAll();
	}
	
	protected boolean localInit() {
		double scale=(double)myWidth()/1220;

		fontNamen = getFontLocal("namenFont",scale);
		fontNumber = getFontLocal("numberFont",scale);

		initPics();

		return true;
	}
	 
	/**
	 * 
	 * Laedt die Pics the Loader
	 */
	protected boolean initPics() {
		// All images share tracker ID 5: checkID with true starts loading and waitForID blocks
		// until done; any exception is ignored and true is still returned.
		MediaTracker  tracker=new MediaTracker(this);
		bazaarOrgImg=new Image[imageNames.length];
		for (int i=0;i<imageNames.length;i++) {
			bazaarOrgImg[i]=getImageLocal(imageNames[i]);
	 		tracker.addImage(bazaarOrgImg[i],5);
		}

		try {
 			 tracker.checkID(5,true);
			 tracker.waitForID(5);
 		} catch (Exception e) {
			
 		}
 		
 		return true;
	}

	/**
	 * 
	 * Skaliert die Pics
	 */
	public synchronized void scalePics() {
		// Scaling runs only when the width differs from the last scaled width, so repaints at an
		// unchanged size reuse bazaarImg.
		if (oldSize==myWidth()) return;
		
		double scale=(double)myWidth()/1220;
		bazaarImg=new Image[bazaarOrgImg.length];
		for (int i=0;i<bazaarOrgImg.length;i++) bazaarImg[i]=getScaledInstance(bazaarOrgImg[i],scale);

		
		fontNamen = getFontLocal("namenFont",scale);
		fontNumber = getFontLocal("numberFont",scale);
		
		oldSize=myWidth();
		scaling=false;
	}
	
	public void getData(int typ,Data dat) {
	 	// Type 400 carries the packed board array; 401 carries player count, own id, current
	 	// player id, current move and six scores at elements 4 to 9; 402 carries six names; other
	 	// types are ignored.
	 	switch (typ) {
			case 400:
				setBoard((int[])dat.v.elementAt(0));
				break;
			case 401:
				anzSpieler=((Integer)dat.v.elementAt(0)).intValue();
				iAmId=((Integer)dat.v.elementAt(1)).intValue();
				int cID=((Integer)dat.v.elementAt(2)).intValue();
				currentPlayer=cID;
				int cMove=((Integer)dat.v.elementAt(3)).intValue();
				if( cID == iAmId )
				  iAmPlaying=cMove;
				else
				  iAmPlaying=-1;
				for (int i=0;i<6;i++) score[i]=((Integer)dat.v.elementAt(4+i)).intValue();	
				repaint();
				break;
	 		case 402:
				for (int i=0;i<6;i++) spielerName[i]=(String)dat.v.elementAt(i);
				break;
	 	}
	}
	
	/**
	 * Erzeugt eine zufaellige Startbelegung
	 */
	public void initAll() {
	
		// Each row is rebuilt from scratch until no stone value appears on both of its sides.
		for (int j=0;j<10;j++) {
			while (true) {
				get[0][j]=new Vector();
				int size=rnd(4)+1;
				for (int s=0;s<size;s++) {
					while (true) {
						Integer st=new Integer(rnd(5));
						int eqC=0;
						for (int t=0;t<s;t++) {
							Integer st1=(Integer)get[0][j].elementAt(t);
							if (st.intValue()==st1.intValue()) eqC++;
						}
						// eqC counts earlier equal values in this side; once a value already
						// occurs twice the draw is repeated, so no value appears three times.
						if (eqC>1) {
						} else {
							get[0][j].addElement(st);
							break;
						}
					}
				}
				
				
				get[1][j]=new Vector();
				do {
					size=rnd(4)+1;
				} while (size+get[0][j].size()>6);
				for (int s=0;s<size;s++) {
					while (true) {
						Integer st=new Integer(rnd(5));
						int eqC=0;
						for (int t=0;t<s;t++) {
							Integer st1=(Integer)get[1][j].elementAt(t);
							if (st.intValue()==st1.intValue()) eqC++;
						}
						if (eqC>1) {
						} else {
							get[1][j].addElement(st);
							break;
						}
					}
				}
				// no becomes true when any left value also occurs on the right, which discards
				// both sides and retries the row.
				boolean no=false;
				for (int q=0;q<get[0][j].size();q++) {
					Integer st=(Integer)get[0][j].elementAt(q);
					for (int r=0;r<get[1][j].size();r++) {
						if (st.equals((Integer)get[1][j].elementAt(r))) no=true;
					}
				}
				
				if (!no) break;
			}
		}

		for (int i=0;i<6;i++) {
			player[i]=new Vector();
		}
		
		for (int i=0;i<4;i++) {
			stack[i]=-1;	
			for (int s=0;s<5;s++) {
				// When rnd(3) returns 1 a slot after the first copies the previous value,
				// producing runs of equal stones.
				if (rnd(3)==1) {
					if (s>0) {
						buy[i][s]=buy[i][s-1];
					} else {
						buy[i][s]=rnd(5);
					}
				} else {
					buy[i][s]=rnd(5);
				}
			}
		}
	}
	
	/**
	 * Setzt alle Steine
	 * @param all
	 */
	public void setBoard(int[] all) {
		// For all[0..9], bits 0-1 hold left count minus one, bits 2-3 right count minus one, left
		// stones use 3 bits each from bit 4, right stones from bit 16. Example 417: left count 2
		// with stones 2 and 3, right count 1 with stone 0.
		for (int i=0;i<10;i++) {
			 get[0][i].removeAllElements();
			 get[1][i].removeAllElements();
			 for (int j=0;j<=(all[i]&3);j++) get[0][i].addElement(new Integer((all[i]>>(4+3*j))&7));
			 for (int j=0;j<=(all[i]>>2&3);j++) get[1][i].addElement(new Integer((all[i]>>(16+3*j))&7));
		}

		// all[10..13] pack five 3-bit values per column from bit 0; -1 only sets slot 0, which
		// marks the column empty.
		for (int i=10;i<14;i++) {
			if (all[i]==-1) {
				buy[i-10][0]=-1;
			} else {		
				for (int j=0;j<5;j++) buy[i-10][j]=(all[i]>>(3*j))&7;
			}	
		}
		
		// all[14..31] give three ints per player, each with ten 3-bit slots; 0 means empty and w
		// means stone w-1, so up to 30 stones per player.
		for (int j=0;j<6;j++) {
			player[j].removeAllElements();
			for (int u=0;u<3;u++) {
				for (int i=0;i<10;i++) {
					int w=(all[14+u+j*3]>>(i*3))&7;
					if (w>0) player[j].addElement(new Integer(w-1));
			 	}
			}	
		}

		// Shorter arrays leave the previous stack values untouched.
		if (all.length>32) {
			for (int j=0;j<4;j++) stack[j]=all[32+j];
		}
		
		repaint();
		
	}
	
	public synchronized void sendAction(int act) {
		Data dat=master.makeData(400);
		dat.v.addElement(new Integer(act));
		master.sendDataObject(dat);
		
	}
	
	int selRow=-1;
	int selSide=-1;
	Rectangle rste;
	boolean overButton=false;
	int selBuy=-1;
	
	public boolean mouseMove(Event ev, int x, int y) {

		// The master's overlay gets the event first; if it consumes it, the board ignores the
		// move.
		if( master.to.mouseMove(x, y) ) {
		   repaint();
		   return true;
		}

		int rx=x;
		int ry=y;
		// rx and ry stay in pixels for the button test, which uses co and the image's pixel size;
		// x and y move to the 610-unit layout.
		x=oco(master.convert(x));
		y=oco(master.convert(y));

		if (iAmPlaying>-1) {
			int osels=selSide;
			int oselr=selRow;
			int oselb=selBuy;
			selSide=-1;
			selRow=-1;
			selBuy=-1;
			boolean oldOver=overButton;
			overButton=false;
			Rectangle r=new Rectangle(co(303), co(682), bazaarImg[1].getWidth(null), bazaarImg[1].getHeight(null));
			if (r.contains(rx, ry)) {
				overButton=true;
			} else {
				x-=145;
				if (y>16&&y<336&&x>0&&x<320) {
					// Example: x=300, y=100 gives x-145=155, so side 0 and row (100-16)/32=2.
					selSide=x/160;
					selRow=(y-16)/32;
				} else {
					x+=145;
					if (x>92&&x<518) {
						// Example: x=500, y=250 gives (408/373)+(250/195)*2 = 1+2 = column 3.
						selBuy=((x-92)/373)+(y/195)*2;
					}
				}
			}
			
			// Repaints only when some hover state changed.
			if (oldOver!=overButton ||oselb!=selBuy||oselr!=selRow||osels!=selSide) repaint();
		}
		return true;
	}

  
	public boolean mouseDown(Event ev, int x, int y) {  
	
		if( master.to.mouseDown(x, y) ) {
			repaint();
			return true;
		}

		int rx=x;
		int ry=y;
		x=oco(master.convert(x));
		y=oco(master.convert(y));		
		
		if (iAmPlaying>-1) {
			x-=145;
			if (y>16&&y<336&&x>0&&x<320) {
				// Row clicks send row plus side times ten, giving codes 0 to 19; the remaining
				// checks run only outside the row grid.
				sendAction((y-16)/32+(x/160)*10);
				return false;
			}
			Rectangle r=new Rectangle(co(303), co(682), bazaarImg[1].getWidth(null), bazaarImg[1].getHeight(null));
			if (r.contains(rx, ry)) {
				sendAction(50);
				return false;
			}
			
			for (int i=0;i<5;i++) {
				rste=new Rectangle(co(430+i*80), co(700), co(64), co(64));
				if (rste.contains(rx, ry)) {
					// The five picker rectangles match where paint draws the stones in phase 1 and
					// send codes 52 to 56.
					sendAction(52+i);
					return false;
				}
			}
			
			x+=145;
			if (x>92&&x<518) {
				// Buy column clicks send 30 plus the column index computed as in mouseMove.
				sendAction(30+(((x-92)/373)+(y/195)*2));
			}
								
		}
		return false;
	}


	/**
	 * 
	 * Sucht ein bestimmtes Pic
	 * @param name
	 * @return
	 */
	public Image findImage(String name) {
		// Returns the scaled image of the first name in imageNames that starts with the prefix, or
		// null when none matches.
		for (int i=0;i<imageNames.length;i++) {
			if (imageNames[i].startsWith(name)) return bazaarImg[i];
		}
				
		return null;
	}

	
	public void paint(Graphics g) {
	
		// While scaling or after a width change a placeholder is shown; if the width is already
		// scaled, this call stops there, otherwise it continues and rescales.
		if( scaling || oldSize != myWidth() ) {
		   Graphics gl = master.getOffScreenGraphics();
		   gl.setColor( Color.black );
		   gl.fillRect( 0, 0, myWidth(), myHeight() );
		   gl.setColor( Color.white );
		   FontMetrics fm = gl.getFontMetrics();
		   gl.drawString("Scaling...", myWidth()/2 - fm.stringWidth("Scaling...")/2, myHeight()/2);
		   master.drawRest(g);
   		 	
		   if( oldSize == myWidth() ) return;
		}

		scaling = true;
   	scalePics();
		scaling = false;
		
		backG=master.getOffScreenGraphics();
		
		
		backG.drawImage(bazaarImg[0],0,0,this);
		
		
		for (int i=0;i<2;i++) {
			for (int j=0;j<10;j++) {
				if (i==0) {
					if (j==selRow) {
						backG.setColor(new Color(244,222,173,128));
						backG.fillRoundRect(co(330),co(j*66+14),co(576),co(64),co(20),co(20));
						// Side 0 selects image 8 and side 1 image 7; unselected rows show image 9.
						backG.drawImage(bazaarImg[8-selSide],co(586),co(j*66+14),null);
					} else {
						backG.drawImage(bazaarImg[9],co(586),co(j*66+14),null);
					}
				}
				for (int s=0;s<get[i][j].size();s++) {
					Integer st=(Integer)get[i][j].elementAt(s);
					backG.drawImage(bazaarImg[STEINE+st.intValue()],co(330+i*320+s*64),co(j*66+14),this);
					
				}				
			}	
		}
		
		switch (iAmPlaying) {
			case 0:
				// Phases 0 and 2 show button image 1 or 2, and hovering adds 10 to pick the
				// highlighted image 11 or 12.
				backG.drawImage(bazaarImg[1+(overButton?10:0)],co(309),co(659),this);
			break;

			case 1:
				backG.drawImage(bazaarImg[3],co(303),co(682),this);
				
				for (int i=0;i<5;i++) {
					backG.drawImage(bazaarImg[STEINE+i],co(430+i*80),co(700),this);
				}
			break;
			
			case 2:
				backG.drawImage(bazaarImg[2+(overButton?10:0)],co(309),co(659),this);
			break;
		}
		
		
		try {
			backG.setColor(new Color(0,0,0,128));
		} catch (Throwable t) {
			backG.setColor(Color.black);
		}
		
		backG.setColor(Color.green);
		
		
		 
		for (int i=0;i<4;i++) {
		
			boolean rahmenGlow=false;
			int[] farben=new int[5];
			// Columns sit on a 2x2 grid at x offsets 0 or 734 and y offsets 0 or 387 layout units.
			int ix=i%2;
			int iy=i/2;
			iy*=387;
			ix*=734;
			
			if (selBuy==i) {
  			backG.setColor(new Color(255,255,200,32));
				backG.fillRect(co(ix+216),co(iy+60),co(64),co(315));
			}
		
			if (buy[i][0]!=-1) {
				for (int s=0;s<5;s++) {
		 			int st=(buy[i][s]);
						// farben counts each stone value; more than three of one value in a column
						// draws the glow image over it.
						if ((++farben[st])>3) rahmenGlow=true;
						backG.drawImage(bazaarImg[STEINE+st],co(ix+214),co(iy+s*64+58),this);
				}
			}
			if (rahmenGlow) backG.drawImage(bazaarImg[STEINE-1],co(ix+214-16),co(iy+58-20),this);
			
			if (stack[i]>-1) {
					for (int fn=0;fn<stack[i]+1;fn++) {
					// Markers skip position 3, so n runs 0, 1, 2, 4, 5 and so on; odd positions
					// are raised by 12 units to stagger them.
					int n=(fn<=2?fn:fn+1);
						backG.drawImage(bazaarImg[4],co(ix-14+n*13+214),co(iy+58-(36)-(n%2)*12),this);
					}
				}
			
		}
				
		int yoff=-scrollIn*2;
		
		for (int i=0; i<6;i++) {
			// Seats 0-2 form the left column and 3-5 the right one at offset 1028, spaced 261
			// units vertically; the current player's area uses image 6 instead of 5.
			int ix=i/3;
			int iy=i%3;
			iy*=291-30;
			ix*=1028;
			backG.setFont(fontNamen);
			backG.drawImage(bazaarImg[5+(currentPlayer==i?1:0)],co(ix+6),co(iy),this);
			// Names shorter than two characters are not drawn.
			if (spielerName[i]!=null&&spielerName[i].length()>1) {
				drawSizedBorderdString(backG, new Color(15392459), new Color(10518344), spielerName[i],co(ix+70),co(iy+34),co(140),true);
			
			}	
			int size=42;
			// Stones fill a four-wide grid of 42-unit cells and stop after 20, so only five rows
			// appear.
			for (int j=0;j<player[i].size()&&j<20;j++) {
				int row = j / 4;
				int col = j % 4;
				Integer st=(Integer)player[i].elementAt(j);
				backG.drawImage(bazaarImg[STEINE+st.intValue()],co(ix+col*size+16),co(iy+row*size+42),co(size),co(size),null);
			}
			
			// Scores appear only for seats below anzSpieler, centred on x offset 170.
			if (i<anzSpieler) {
				backG.setFont(fontNumber);
				backG.setColor(Color.black);
				backG.drawString(""+score[i],co(+ix+140+30)-backG.getFontMetrics().stringWidth(""+score[i])/2,co(iy+40));
				backG.drawImage(bazaarImg[10], co(ix + 140), co(iy), this);
			}
		}
		
		master.drawRest(g);
		
	}	
	
}
