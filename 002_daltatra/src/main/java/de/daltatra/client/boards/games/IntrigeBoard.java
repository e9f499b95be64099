/*
 * Shows and drives the client side of a five-board piece game. The server pushes state through
 * getData, which unpacks a packed int array into each board's towers, gardens, an island list and
 * remaining-piece counts, and also sets the turn, bidding and cash fields. paintOffScreen draws
 * the active board at full size and the other boards as miniatures in a right-hand column. The
 * mouse handlers use the same pixel layout to pick up a garden or rack piece, drag it, and on
 * release encode the move as an int sent under message type 1500. construct must run before any
 * game data arrives, because putGameData clears and refills the garden vectors that construct
 * creates.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.Vector;

public class IntrigeBoard extends LocalPanel implements ClientPanel {

	private static final long serialVersionUID = 3342766495287440970L;

	Font fontDefault 	= 	new Font("Helvetica", 0, 12);

	Font fontNamen 		= 	new Font("Helvetica", 0, 12);

	Font fontScore 		= 	new Font("Helvetica", 1, 16);

	Font fontSmall 		= 	new Font("Helvetica", 0, 10);

	Image backImage;

	Graphics backG;

	/**
	 * One RGB colour per player index, used for the dots on the miniature boards.
	 */
	int col[] 			= 	{ 0xD14B52, 0xE4FCFF, 0xE2B493, 0xFE6F51, 0x5AC6B7 };

	/**
	 * Six slots, though message 1502 fills only the first five.
	 */
	String spielerName[]	=	{ "","","","","","" };

	int spielerPunkte[] =	new int[6];

	/**
	 * Index meaning: 0-4 full boards, 5-9 their miniatures, 10-14 piece-type overlays reached as
	 * type+9, 15 and 16 shield and header, 17-19 bid tabs, 20 and 21 header with and without the
	 * control menu.
	 */
	String imageNames[] = { "intrige1.jpg","intrige2.jpg","intrige3.jpg","intrige4.jpg","intrige5.jpg",
			"small1.jpg","small2.jpg","small3.jpg","small4.jpg","small5.jpg", // 0-9
			"img1.gif","img2.gif","img3.gif","img4.gif","img5.gif", // 10-14
			"schild.jpg", "schildtop.jpg", // 15-16
			"but1.jpg", "but2.jpg", "but3.jpg"
			, "control.jpg"
			, "control1.jpg" }; // 17-21

	Image intrigeImg[];

	Image tile[] 		= 	new Image[5];

	/**
	 * A piece is coded as player<<4 | type, with type 1..5 and 0 for empty; figuren entries also
	 * carry a bid above the low byte. ceOffX of -1 means nothing is held, and ceTile is either a
	 * garden index or 128..132 for a rack slot. turmHoehe holds each tower's pixel height, which
	 * the drop test uses.
	 */
	int figuren[], figurenSize=0,
			myCash=0,
			currentBieter=-1,
			anzSpieler=0, iAmId=-1, stackSize=0, currentPlayer=-1, currentAction=-1, round=0,

			// initialisierung der Variablen nur fuer ceX,ceY negativ, mausbezogen
			ceX=100,ceY=100,ceOffX=-1,ceOffY=-1, ceTile=-1, ceTyp=-1,
			plX=100,plY=100,plOffX=-1,plOffY=-1, plTile=-1,

			aktiveBoard=0,

			// intrige spezifisch
			teileRest[][]=new int[6][5],
			turmHoehe[]= {170,93,15,54,135},
			tuerme[][]=new int[5][5]; // fuer 5 user, jeweils turm von 5 elementen

	boolean iAmPlaying=false,
			play=true,            // play=true Spiel in Gang
			control=false;

	Vector garten[]=new Vector[5], // fuer 5 user varible anzahl an steinen
			insel=new Vector();
	
	/**
	 * Expects 25 tower codes (5 boards times 5, row-major), then for each board a count followed
	 * by that many garden codes, then an island count followed by its codes; the array is read
	 * twice.
	 */
	public void putGameData(int feld[]) {
		// erst die noch vorratigen teile
		for (int j=0;j<6;j++)
			for (int i=0;i<5;i++)
				teileRest[j][i]=2;
		for (int i=0;i<25;i++)
			if (feld[i]!=0)
				teileRest[feld[i]>>4][(feld[i]&0xf)-1]--;
		int c=25, gr, igr;
		// auf 5 boards jeweils eine unterschiedliche anzahl an steinen
		for (int i=0;i<5;i++) {
			gr=feld[c++];
			for (int j=0;j<gr;j++) {
				if (feld[c]!=0)
					teileRest[feld[c]>>4][(feld[c]&0xf)-1]--;
				c++;
			}
		}
		// steine auf inseln
		igr=feld[c++];
		for (int j=0;j<igr;j++) {
			if (feld[c]!=0)
				teileRest[feld[c]>>4][(feld[c]&0xf)-1]--;
			c++;
		}
		// teile auf den tuermen suchen
		c=0;
		for (int i=0;i<5;i++)
			for (int j=0;j<5;j++)
				tuerme[i][j]=feld[c++];
		// dann am garten
		for (int i=0;i<5;i++) {
			// garten[i] exists only after construct has run.
			garten[i].removeAllElements();
			gr=feld[c++];
			for (int j=0;j<gr;j++)
				garten[i].addElement(new Integer(feld[c++]));
		}
		// steine auf inseln
		insel.removeAllElements();
		igr=feld[c++];
		for (int j=0;j<igr;j++)
			insel.addElement(new Integer(feld[c++]));
	}

	public void construct(Client master) {
		super.construct(master);
		// daten zurechtlegen, begin
		for (int i=0;i<5;i++) {
			garten[i]=new Vector();
			// jedes board enthaelt 5 tuerme
			for (int j=0;j<5;j++)
				// jeder turm ist anfangs leer
				tuerme[i][j]=0;
		}
	}
	
	/**
	 * Dispatches server messages: 1500 carries the field, 1501 turn and bid state, 1502 player
	 * names.
	 */
	public void getData(int typ,Data dat) {
		switch (typ) {
		case 1500 : {
			int feld[] 		= 	(int[])dat.v.elementAt(0);
			putGameData(feld);
			repaint();
			break;
		}
		case 1501 : {
			int c1 			= 	0;
			// Layout of the int array: players, own id, current player, action, cash, current
			// bidder, count of biddable pieces, then the pieces.
			anzSpieler 		= 	((int[])dat.v.elementAt(c1))[0];
			iAmId 			= 	((int[])dat.v.elementAt(c1))[1];
			currentPlayer 	= 	((int[])dat.v.elementAt(c1))[2];
			currentAction 	= 	((int[])dat.v.elementAt(c1))[3];
			myCash 			= 	((int[])dat.v.elementAt(c1))[4];
			currentBieter 	= 	((int[])dat.v.elementAt(c1))[5];
			figurenSize 	= 	((int[])dat.v.elementAt(c1))[6];
			figuren 		=	new int[figurenSize];
			for (int i=0;i<figurenSize;i++)
				figuren[i]=((int[])dat.v.elementAt(c1))[i+7];
			// Only the current player acts, and an unassigned id of -1 never counts as playing.
			if (currentPlayer == iAmId && iAmId!=-1)
				iAmPlaying = true;
			else
				iAmPlaying = false;
			repaint();
			break;
		}
		case 1502 :  {
			int c1 = 0;
			// No repaint here, so new names appear at the next paint.
			for (int i=0;i<5;i++)
				spielerName[i] = ((String)dat.v.elementAt(c1++));
			break;
		}
		}
	}
	
	/** Laedt die Bilder und schneidet die Spielsteine aus pieces.gif zu.
	 */
	protected boolean localInit() {

		// Every image joins tracker group 5; checkID(5,true) starts loading and waitForID blocks
		// until the group is done; errors are ignored and the result is always true.
		MediaTracker mt1=new MediaTracker(this);
		ImageFilter cropfilter;
		FilteredImageSource crops;
		Image tmp;

		intrigeImg		=	new Image[imageNames.length];

		tmp				= 	getImage("pieces.gif");

		for (int x=0;x<5;x++) {
			// pieces.gif is a strip of 32 px tiles, one per player colour.
			cropfilter 	= 	new CropImageFilter(x*32,0,32,32);
			crops 		= 	new FilteredImageSource(tmp.getSource(),cropfilter);
			tile[x] 	= 	createImage(crops);
			mt1.addImage(tile[x], 5);
		}
		for (int i=0;i<imageNames.length;i++) {
			intrigeImg[i]	=	getImage(imageNames[i]);
			mt1.addImage(intrigeImg[i], 5);
		}
		try {
			mt1.checkID(5, true);
			mt1.waitForID(5);
		} catch (Exception err) {}

		return true;
	}


	public void setBoard(int all[]) {
		repaint();
	}
	
	public synchronized void sendAussenden(int s) {
		Data dat = master.makeData(1500);
		dat.v.addElement(new Integer(0x60000000 | s));
		master.sendDataObject(dat);
	}
	
	public synchronized void sendDecision(int s,int to) {
		Data dat = master.makeData(1500);
		// Low byte of the piece plus the target in bits 16 and up: piece 0x23 to island 7 gives
		// 0x20070023.
		dat.v.addElement(new Integer(0x20000000 | ((s&0xff)) | (to<<16) ));
		master.sendDataObject(dat);
	}

	public synchronized void sendGebot(int s) {
		Data dat = master.makeData(1500);
		// 1 raises the bid, 0 withdraws it.
		dat.v.addElement(new Integer(s));
		master.sendDataObject(dat);
	}


	/** Schickt einen String (z.B. einen Befehl) an den Server
	 */
	public synchronized void sendString(String s) {
		Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}
	
	/** Eine zufaellige Ganzzahl bis x zurueckgeben*/
	public int rnd(int x) {
		// Returns 0..x-1 for positive x, since Math.random is below 1.
		return (int) (Math.random()*x);
	}
	
	public void mouseDragged(MouseEvent e) {
			int x 				= 	master.convert(e.getX()),
					y			=	master.convert(e.getY());
			// Moves only while a piece is held; outside the box the last position stays.
			if (ceOffX>-1)                    	// ceOffX position in der hand
			if (x>13 && x<600) if (y>0 && y<380) {	// zur Sicherheit
				ceX				=	x-ceOffX;
				ceY				=	y-ceOffY;
				// xy position relativ, da keine board position
				repaint();
			}
	}

	public void mouseReleased(MouseEvent e) {
			int x 				= 	master.convert(e.getX()),
					y			=	master.convert(e.getY());
			if (play) if (ceOffX>-1) {
				if (ceTile<128 && y<305) { // turm oder insel oeffentlich
					// Towers sit 82 px apart from x=64, so x=230 gives tower 2.
					int wo=(x-64)/82;
					if (wo>=0 && wo<5) { // turm
						// Dropping above the tower top counts as the island; for tower 2 (height
						// 15) that is any y below 47.
						if (y<32+turmHoehe[wo])
							wo=7; // insel
					}
					else
						wo=7; // insel
					sendDecision((Integer)garten[aktiveBoard].elementAt(ceTile),wo);
				}
				else if (ceTile>=128) { // private rack verschicken
					// Rack slots 128..132 become piece types 1..5.
					ceTile-=127;
					if (y>32 && x<500) { // center
						// Own id 2, type 3, board 2 gives 0x2302.
						sendAussenden(((iAmId<<4)|ceTile)<<8 | aktiveBoard);
					}
					if (x>500) { // rand rechts
						// The side column leaves out the active board, so slots at or below it
						// shift up: with board 1 active, y=150 gives 1, then 2.
						int ha=y/98;
						if (ha>=aktiveBoard) ha++;
						sendAussenden(((iAmId<<4)|ceTile)<<8 | ha);
					}
				}
				// Any release ends the drag, whether or not something was sent.
				ceOffX = -1;
				ceTile = -1; // erst hier, weil vorher betrachtet wurde
				repaint();
			}
		}

	// up button
	public void mousePressed(MouseEvent e) {
		int x=master.convert(e.getX()),y=master.convert(e.getY());
		// Bid buttons in the top-left corner of the bar.
		if (x<56 && y<32) {
			sendGebot(1); // gebot erhoehen
		}
		if (x>56 && x<75 && y<32) {
			sendGebot(0); // bieten zuruecknehmen
		}
		// turn rack to drag
		if (y<32) if (currentAction==3) if (iAmPlaying)
		if (aktiveBoard==iAmId)
		if (x<500 && x>340) {
			// Slots run right to left: x=490 gives 128 (type 1) and x=350 gives 132 (type 5),
			// matching the painted rack.
			ceTile=-(x-500)/32+128;
			ceTyp=ceTile-127+(aktiveBoard<<4);
			ceX=500-(ceTile-128)*32;
			ceY=0;
			ceOffX=ceX-x;
			ceOffY=y-ceY;
			// xy position relativ, da keine board position
			return;
		}
		// rechts von board umschalten
		if (x>500) {
			// Same mapping as the drop on the right edge.
			int ha=y/98;
			if (ha>=aktiveBoard) aktiveBoard=ha+1; else aktiveBoard=ha;
			control=false;
			repaint();
		}
		// in die tuerme und die inseln kann man gion geben
		if ((currentAction==1 || currentAction==2)
				&& currentBieter==-1 // solange gio fuer mich gebote nicht starten
				&& x>60 && x<60+42*garten[aktiveBoard].size()
				&& y>312 && y<312+34) {
			// im garten
			ceTile=(x-60)/42;
			// Slot (x-60)/42, e.g. x=150 gives 2; only pieces whose low byte appears in figuren
			// can be picked up.
			ceTyp=0xff&((Integer)garten[aktiveBoard].elementAt(ceTile)).intValue();
			boolean inIt=false;
			for (int i=0;i<figurenSize;i++)
				if ((figuren[i]&0xff)==ceTyp) {
					inIt=true;
					break;
				}
			if (inIt) {
				ceTyp&=0xff;
				ceX=ceTile*42+60; ceY=312;
				// relativ zum garten
				ceOffX=x-ceX; ceOffY=y-ceY;
				return;
			}
			// Pick-up refused; the slot is released again.
			ceTile=-1;
		}
		else
			ceOffX=-1; // nix
		// menu x 96
		if (y<32 && x>96 && x<128 && control)
			sendString("/reset");
		if (y<32 && x>128 && x<160 && control)
			sendString("/join");
		if (y<32 && x>160 && x<192 && control)
			sendString("/start");
		if (y<32 && x>192 && x<224 && control)
			master.sendLeave();

		// Small hotspot that turns the control menu on; paintOffScreen also forces it on while
		// there is no current player, and switching boards turns it off.
		if (y<16 && x>208 && x<224 && !control) {
			control=true;
			repaint();
		}
	}
	
  public void paintPiece(Graphics g,int board,int nr,int x,int y) {
  	// Bids are shown only on the current player's board; callers pass -10 to suppress them.
  	int gebot=-1; boolean aktiv=false;
  	if (currentPlayer==board) // nur einmal gebote anzeigen
	  	for (int i=0;i<figurenSize;i++)
	  		  if ((nr&0xff)==(figuren[i]&0xff)) {
	  		  	gebot=figuren[i]>>8; aktiv=true;
	  		  	break;
	  		  }
  	
   	// The player nibble picks the colour tile, and the type picks overlay image co+9.
   	int sp=(nr>>4)&0xf, co=nr&0xf;
   	if (aktiv) {
   		g.setColor(Color.black);
   		g.fillOval(x-1,y-1,34,34);
   		g.drawImage(tile[sp],x,y,null);
   		g.drawImage(intrigeImg[co+9],x,y,null);
   		g.setFont(fontSmall);
   		FontMetrics fm = g.getFontMetrics();
   		// The bid is shown times 10000, e.g. 3 becomes "30000", centred under the piece.
   		int wi=fm.stringWidth((gebot*10000)+"");
   		g.setColor(Color.black);
   		g.fillRect(x+15-wi/2,y+32,wi+2,11);
   		g.setColor(Color.white);
   		g.drawString((gebot*10000)+"",x+16-wi/2,y+41);
   		g.setFont(fontNamen);
   	}
   	else {
   		g.drawImage(tile[sp],x,y,null);
   		g.drawImage(intrigeImg[co+9],x,y,null);
   	}
   }
	
	public void drawSmall(Graphics g,int nr,int x,int y) {
		// obere zeile turm kr
		for (int i=0;i<5;i++) {
			// Top row shows tower codes as coloured dots, bottom row shows the garden.
			int s=tuerme[nr][i], sp=(s>>4)&0xf;
			if (s!=0) {
				g.setColor(new Color(col[sp]));
				g.fillOval(x+14+18*i,y+47,9,9);
				g.setColor(Color.black);
				g.drawOval(x+14+18*i,y+47,8,8);
			}
		}
		// untere zeile kr garten
		for (int i=0;i<garten[nr].size();i++)
			if (ceTile!=i || nr!=aktiveBoard) {
				int s=((Integer)garten[nr].elementAt(i)).intValue(), sp=(s>>4)&0xf;
				g.setColor(new Color(col[sp]));
				g.fillOval(x+12+10*i,y+63,9,9);
				g.setColor(Color.black);
				g.drawOval(x+12+10*i,y+63,8,8);
			}
	}
	
	/** Hier wird im Hintergrund gemalt.
	 */
	protected boolean paintOffScreen(Graphics osg) {
		backG					=	osg;
		
		backG.setFont(fontNamen);
		backG.setColor(Color.white);
		
		backG.drawImage(intrigeImg[16],0,0,null);
		if (currentPlayer!=-1 && !control) { // spiel laeuft
			backG.drawImage(intrigeImg[21],96,0,null);
        	backG.setColor(Color.gray.darker());
			backG.drawString(spielerName[aktiveBoard]+"",116,24);
			// White by default; blue is halved for the current player and red for the current
			// bidder, giving green for both.
			int r=255, b=255;
			if (currentPlayer==aktiveBoard) b=128;
			if (currentBieter==aktiveBoard) r=128;
			backG.setColor(new Color(r,255,b));
			backG.drawString(spielerName[aktiveBoard]+"",117,25);
		}
		else { // control display
			// With no game running, the control menu is forced on.
			control=true;
			backG.drawImage(intrigeImg[20],96,0,null);
		}
		if (iAmId==currentPlayer && iAmId>-1) {
			// vertikaler gebotsreiter
			if (currentBieter==-1) {
				if (currentAction==1 || currentAction==2) // im garten oder auf inseln
					backG.drawImage(intrigeImg[17],0,0,null);
			}
			if (currentAction==3)
				backG.drawImage(intrigeImg[19],0,0,null);
		}
		if (currentBieter==iAmId && iAmId>-1) {
			backG.drawImage(intrigeImg[18],0,0,null);
		}
        backG.setColor(Color.gray.darker());
		// Cash is shown in thousands.
		backG.drawString(myCash+".000",264,25);
        backG.setColor(Color.white);
		backG.drawString(myCash+".000",265,26);

		// kleine Leiste am oberen Rand
		backG.setFont(fontSmall);
		for (int i=0;i<5;i++) {
			// Parsed as (aktiveBoard<<4)|(i+1), so slot i at x=468-32i holds type i+1, the same
			// slot mousePressed maps.
			paintPiece(backG,-10,(aktiveBoard<<4)|i+1,500-i*32-32,0);
      backG.setColor(Color.black);
      backG.fillOval(500-i*32-14,20,12,12);
      backG.setColor(Color.white);
      backG.drawString(teileRest[aktiveBoard][i]+"",500-i*32-10,29);
		}
		backG.setFont(fontNamen);

		// Gegner Daten im Rand
		int c=0;
		// c counts only the other boards, so they stack every 98 px without a gap, matching y/98
		// in the mouse handlers.
		for (int i=0;i<5;i++)
			if (i==aktiveBoard) {
				backG.drawImage(intrigeImg[i],0,32,this);
			}
			else {
				backG.drawImage(intrigeImg[i+5],500,c++*98,this);
				backG.drawImage(intrigeImg[15],500,c*98-19,this);
				// leisten zuhause im rand zeichnen
				drawSmall(backG,i,500,(c-1)*98);
				
        backG.setColor(Color.gray.darker());
				backG.drawString(spielerName[i],508,c*98-7);
				int r=255, b=255;
				if (currentPlayer==i) b=128;
				if (currentBieter==i) r=128;
			    backG.setColor(new Color(r,255,b));
			    backG.drawString(spielerName[i],509,c*98-6);
			}

		// turmteile malen
		for (int i=0;i<5;i++) {
			int s=tuerme[aktiveBoard][i];
			if (s!=0) {
				// Same 64+82*i spacing that the drop test uses.
				paintPiece(backG,aktiveBoard,s,64+82*i,248);
			}
		}
		// gartenteile malen
		for (int i=0;i<garten[aktiveBoard].size();i++)
			if (ceTile!=i) {
				int s=((Integer)garten[aktiveBoard].elementAt(i)).intValue();
				paintPiece(backG,aktiveBoard,s,60+42*i,312);
			}
		// mousedraged
		if (ceOffX>-1)
			paintPiece(backG,-10,ceTyp,ceX,ceY);

		return true;
	}
}
