/*
 * Client-side board for a tile-path game with up to six players. Server updates arrive in getData
 * and are queued in history. The run loop wakes every 50 ms, takes one queued state once no
 * animation is playing, and decodes it into board, visible, phase, dice roll and current player.
 * It then runs the encoded animation (dice roll, piece jump, or a tile flying off with the path
 * closing up) and repaints. Clicks become messages of type 700 sent through master. paint
 * assembles each frame off screen in layered passes.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Vector;

public class VerflixxtBoard extends LocalPanel implements ClientPanel, Runnable {

	Font nameFont = new Font("TimesRoman", Font.PLAIN, 12);
	Font bigFont = new Font("TimesRoman", Font.PLAIN, 16);
	
	/**
	 * Six name slots and the scores below them, filled together by message 702.
	 */
	String[] spielerName = {"", "", "", "", "", ""};
	String [] localStrings;
	int[] punkte = new int[6];
	/**
	 * Direction per path step, indexing stepX/stepY; initPics only reads the first 33 entries to
	 * chain the 34 places.
	 */
	int[] pat = { 6, 5, 5, 3, 5, 3, 5, 4, 2, 2, 1, 7, 0, 1, 1, 1, 2, 4, 5, 5, 3, 4, 2, 1, 3, 2, 1, 7, 7, 1, 1, 7, 7, 6 };

	/**
	 * Slide amount per place, from -16 to 16: positive moves the tile toward place i+1, negative
	 * toward i-1, by diff/16 of the gap.
	 */
	int[] diff = new int[34];
	int[] visible = new int[34];

	byte[] hand = new byte[0];
	/**
	 * Per-player hands, filled only when a board message carries more than four elements; showAll
	 * then switches the hover view from hand to these.
	 */
	byte[][] allHand = new byte[6][0];
	Graphics backG;

	/**
	 * Scale numerators over 4, indexed by mode(): mode 1 draws at half size, 2 at three quarters,
	 * 3 at full size.
	 */
	int[] scales = { 0, 2, 3, 4 };
	/**
	 * Index roles as used in drawing: 0 background, 1..7 pieces by colour+1, 8 player strip, 9
	 * current-player highlight, 10 tile shadow, 11 and 12 piece shadows, 13 dice shadow.
	 */
	String[] imageNames = { "bg.jpg", "p0.png", "p1.png", "p2.png", "p3.png",
			"p4.png", "p5.png", "p6.png", "bg1.jpg", "bg2.jpg", "shadow.png",
			"pshadow.png", "pshadow2.png", "dshadow.png" };
	
	Image[] nimmtImg;
	Image[] diceImg = new Image[30];
	Image[] placeImg = new Image[30];

	int diceRoll;
	/**
	 * Dice frame reached at the end of a roll, indexed by diceRoll; see the frame formula in
	 * paint.
	 */
	int[] diceRollTarg = { 0, 20, 25, 15, 5, 10 };

	int anzSpieler = 0;
	int iAmId = -1;
	/**
	 * Packed place value: bits 0-5 tile image, bits 8+2j two-bit piece counts for colours j =
	 * 0..5, bits 20-23 a four-bit count for colour 6.
	 */
	int[] board = new int[34];
	int jumpX, jumpY, jumpVx, jumpVy, jumpC, jumpCol = 1;
	/**
	 * Dice size per frame pair (diceAnim/2), damping from 32 down to 16.
	 */
	int[] diceSwing = {32, 24, 16, 20, 28, 20, 16, 18, 24, 18, 16, 17, 19, 17, 16};
	int[] shrink = {16, 19, 21, 23, 24, 24, 23, 21, 19, 16, 13, 10, 8, 7, 6, 5, 4};
	/**
	 * Eight directions clockwise from up; the diagonals use 85 so a diagonal step is about as long
	 * as a straight step of 120 (85*85*2 is close to 120*120).
	 */
	int[] stepX = {0, 85, 120, 85, 0, -85, -120, -85};
	int[] stepY = {-120, -85, 0, 85, 120, 85, 0, -85};
	/**
	 * Unscaled x,y offsets of the eight piece slots within a tile; initPics rescales poeppelPos
	 * from this copy so that repeated calls do not compound.
	 */
	int[] poeppelPosOrg = {4, 12, 0x24, 0, 0x45, 2, 0x25, 0x24, 0x4b, 0x1f, 4, 0x2d, 0x17, 0x46, 0x3d, 0x39};
	int[] poeppelPos    = {4, 12, 0x24, 0, 0x45, 2, 0x25, 0x24, 0x4b, 0x1f, 4, 0x2d, 0x17, 0x46, 0x3d, 0x39};
	int[] jumpArc = {0, 4, 6, 8, 10, 12, 13, 14, 14, 13, 12, 10, 8, 6, 4, 0, 0};
	
	int popIX = 243, popX = 251, popY = 3, popW = 25, popH = 36, popB = 50, popSh = 2;
	int diceX = 145, diceY = 112, tileSize = 60, poeppleSize = 23;

	/**
	 * Queue of decoded server vectors, consumed one per finished animation in run.
	 */
	Vector history = new Vector();
	/**
	 * animation codes: 0 idle, 2/3 path closing after removal, 4 piece jump, 5 dice roll, 6/7 the
	 * flying-tile stage that precedes 2/3.
	 */
	int animC = 0, animation = 0, animParm = 0, phase = 0, startPoint = 0, fromPlace, toPlace, diceAnim = 29;
	/**
	 * plX runs 0..16 to slide the highlight from oldPl to curPl; curPl of 7 or more means no
	 * current player.
	 */
	int destroyer = -1, oldPl, curPl, plX = -1;
	boolean noResponse = false;
	int showName = -1;
	
	boolean showAll = false;
	/**
	 * Leave-button x, y and size for modes 1 to 3, indexed by mode()-1.
	 */
	int[][] backXY = { {574,2,36}, {879,3,36}, {1184,4,36} };
	int[] placesX = new int[34];
	int[] placesY = new int[34];

	/**
	 * Order in which piece slots are filled, so the first pieces take the slots listed first.
	 */
	int[] reihe = {3,6,2,0,1,7,5,4};
	int[] wiggle = {-1,-2,-2,-1};

	/**
	 * Modes 1 and 2 are always offered, mode 3 only in standalone play.
	 */
	public boolean hasMode(int m) {
		return m == 1 || m == 2 || (Client.standAlone && m == 3);
	}

	/**
	 * Rebuilds every scaled coordinate and reloads the images for the current mode.
	 */
	public void changeBoard(BaseBoard old) {
		initPics();
	}

	public void run() {
		boolean rep = true;
		while (!quit)
		{
			try { Thread.sleep(50); } catch (InterruptedException ie) {}
			// noResponse is cleared on any tick that finds the queue empty, which reopens input.
			if (history.size()==0) noResponse = false;
			// A new state is only taken while idle, so each animation finishes before the next
			// update overwrites board.
			if (animation == 0 && history != null && history.size() > 0) {
				getBoard((Vect)history.elementAt(0)); history.removeElementAt(0);
				rep = true;
				if (animation == 5) {diceAnim = 0; playSound(3); System.out.println("Diceroll:"+diceRoll); }
				// animParm for a jump: bits 0-5 from place, bits 6-11 to place, bits 12-15 colour;
				// e.g. 0x1083 with startPoint 0 moves colour 1 (image 2) from place 3 to place 2.
				if (animation == 4) {playSound(0); fromPlace = (animParm&0x3f)+startPoint; toPlace = ((animParm>>6)&0x3f)+startPoint;
					int co = (animParm>>12)&0xf; jumpCol = co+1;
					jumpX =  placesX[fromPlace]+getFineX(fromPlace, co, true); jumpY =  placesY[fromPlace]+getFineY(fromPlace, co, true);
					jumpVx = placesX[toPlace]  +getFineX(toPlace, co, true)-jumpX;   jumpVy = placesY[toPlace]  +getFineY(toPlace, co, true)-jumpY;
				}
				// Removal first runs as 6/7: the tile flies from its place toward the current
				// player's slot in the strip.
				if (animation == 2 || animation == 3) {playSound(2); animation+=4; animC = 0;
					destroyer = animParm+startPoint; visible[destroyer] = 0;
					jumpX = placesX[destroyer]; jumpY = placesY[destroyer];
					jumpVx = popIX+curPl*popW-jumpX; jumpVy = 0-jumpY;
				}
			}
			
			if (animation == 6 || animation == 7) { 
				// At animC 17, past the last shrink/jumpArc frame, the code returns to 2/3 and
				// destroy starts the sliding.
				animC++; if (animC == 17) { animation -= 4; destroy(destroyer, animation); destroyer = -1; } rep = true; }
			
			// Every non-zero diff grows by one step per tick; the first place to reach ±16 ends
			// the slide.
			if (animation == 2 || animation == 3) { boolean hit = false;
				for (int i = 0; i < 34; i++) {
					if (diff[i]>0) diff[i]++;
					if (diff[i]<0) diff[i]--;
					if (diff[i] > 16) diff[i] = 16; if (diff[i] < -16) diff[i] = -16;
					if (diff[i] == 16 || diff[i] == -16) hit = true;
				}
				if (hit) animation = 0;
			}
			if (animation == 4) { jumpC++;
				if (jumpC == 14) playSound(1);
				if (jumpC == 20) { jumpC = 0; animation = 0;
				}
			}
			if (animation == 5) { diceAnim++; if (diceAnim>29) { diceAnim = 29; animation = 0;} }
			// Runs every tick, so the highlight slide continues alongside other animations.
			if (plX<16) { plX++; rep = true; }
			// Skips the repaint on idle ticks where nothing changed.
			if (!rep && animation <=0) continue; rep = false;
			repaint();
		}
	}

	/**
	 * Hides the removed tile, then marks its neighbours to slide into the gap: after code 2 the
	 * places behind it slide back by one, otherwise the places before it slide forward by one.
	 */
	public void destroy(int ff, int ani) {
		visible[ff] = 0; playSound(4);
		if (ani == 2) { for (int i = ff+1; i < 34; i++)  diff[i] = -1; return; }
		for (int i = 0; i < ff; i++)  diff[i] = 1;
	}
		
	/**
	 * Clears all 34 places, then copies b in from startPoint, so only that window is visible.
	 */
	public void setBoard(int[] b ) {
		for (int i = 0; i < 34; i++) board[i] = visible[i] = diff[i] = 0;
		for (int i = startPoint; i < startPoint+b.length; i++) {
			visible[i] = 1; board[i] = b[i-startPoint];
		}
	}
	
	public void getBoard(Vect v) { int a; 
	  System.out.println("GetBoard");
		int[] b = (int[])v.elementAt(0);
		int h = ( ((Integer)v.elementAt(1)).intValue() );
		// Header word: startPoint is bits 0-7, animParm bits 8-23, animation bits 24-31.
		a = (h>>8)&0xffffff;  animation = a>>16; animParm = a&0xffff; startPoint = h&0xff;
		// Second word: phase in bits 0-3, dice value in bits 4-7 stored minus one, current player
		// in bits 8-11; a player change restarts the highlight slide.
		h = ( ((Integer)v.elementAt(2)).intValue() ); phase = h&0xf; diceRoll = ((h>>4)&0xf)-1;
			oldPl = curPl; curPl = (h>>8)&0xf; if (oldPl != curPl) plX = 0;

		setBoard(b);
		showAll = false;
		// Exactly four elements carry only this client's hand; more carry one hand per player from
		// index 3 on.
		if (v.size() == 4) hand = (byte[])v.elementAt(3);
		if (v.size() > 4) {
			showAll = true;
			for (int i = 3; i < v.size(); i++) allHand[i-3] = (byte[])v.elementAt(i);
		}

	}

	/**
	 * 700 queues a board state for run, 701 gives the player count and this client's id, 702 gives
	 * names and scores as six name/score pairs.
	 */
	public void getData(int typ, Data d) {
	  System.out.println("GetData");
		switch (typ) {
		case 700:
		  System.out.println("GetDataBoard");
			history.addElement(d.v);
			break;
		
		case 701:
			anzSpieler = ((Integer)d.v.elementAt(0)).intValue();
			iAmId = ((Integer)d.v.elementAt(1)).intValue();
			repaint();
			break;
		case 702:
			for (int i = 0; i < 6; i++) {
				spielerName[i] = (String)d.v.elementAt(i*2);
				punkte[i] = ((Integer)d.v.elementAt(i*2+1)).intValue();
			}
			break;
		}
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("a", 4);
		initPics();
		// Sound indices follow this array: 0 jump, 1 landing, 2 removal start, 3 dice, 4 tile
		// gone.
		return getSoundPack(null, new String[] {"jump.au", "twang.au", "disappear.au", "dice.au", "move.au"});
	}

	public void initPics() {

		// Java 1.1 runtimes get GIF versions of the PNG images.
		if (System.getProperty("java.version").startsWith("1.1."))
			imageNames = new String[] { "bg.jpg", "p0.gif", "p1.gif", "p2.gif", "p3.gif",
					"p4.gif", "p5.gif", "p6.gif", "bg1.jpg", "bg2.jpg", "shadow.gif",
					"pshadow.gif", "pshadow2.gif", "dshadow.gif" };
		
		bigFont = new Font("TimesRoman", Font.PLAIN, 32*scales[mode()]/4);
		nameFont = new Font("TimesRoman", Font.PLAIN, 20*scales[mode()]/4);
		// Place 0 sits at a fixed point; each further place is the previous one plus a scaled
		// step; e.g. in mode 2, place 0 is (247,15) and pat[0]=6 adds -90 to x, giving place 1 at
		// (157,15).
		placesX[0] = (330)*scales[mode()]/4; placesY[0] = (20)*scales[mode()]/4;
		for (int i = 1; i < 34; i++) {
			placesX[i] = placesX[i-1]+stepX[pat[i-1]]*scales[mode()]/4; 
			placesY[i] = placesY[i-1]+stepY[pat[i-1]]*scales[mode()]/4;
		}
		popIX = (486)*scales[mode()]/4;
		popX = (502)*scales[mode()]/4; popY = (6)*scales[mode()]/4; popW = (50)*scales[mode()]/4; popH = (72)*scales[mode()]/4; popB = (100)*scales[mode()]/4;
		popSh = (4)*scales[mode()]/4;
		diceX = (290)*scales[mode()]/4; diceY = (224)*scales[mode()]/4;
		tileSize = (120)*scales[mode()]/4; poeppleSize = (46)*scales[mode()]/4;
		MediaTracker mt = new MediaTracker(this);
		nimmtImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			nimmtImg[i] = getImage(mode()+"/"+imageNames[i]); mt.addImage(nimmtImg[i], 5);
		}
		for (int i = 0; i < 30; i++) { diceImg[i] = getImage(mode()+"/d"+i+".gif"); mt.addImage(diceImg[i], 5);}
		for (int i = 0; i < 29; i++) { placeImg [i] = getImage(mode()+"/"+i+".gif"); mt.addImage(placeImg[i], 5);}
		
		// Blocks until every image registered under ID 5 has loaded; load errors are ignored.
		try { mt.checkID(5, true); mt.waitForID(5); } catch(Exception e) {}
		for (int i = 0; i < imageNames.length; i++) mt.removeImage(nimmtImg[i]); mt = null;
		System.out.println("PoepplePos: "+scales[mode()]);
		for (int i = 0; i < poeppelPos.length; i++) {
			poeppelPos[i] = poeppelPosOrg[i]*scales[mode()]/4;
		}
	}

	/**
	 * Sends 0x20000000 | place | colour<<8, e.g. colour 2 on place 5 gives 0x20000205, and blocks
	 * further sends until noResponse is cleared.
	 */
	public synchronized void sendFeldWahl(int cin, int feld) {
		System.out.println("Sending Wahl of: "+feld+" Anim:"+animation+" noResp:"+noResponse);
		if (animation != 0 || noResponse) return; noResponse = true;
		System.out.println("Sending Wahl of: "+feld);
			Data d = master.makeData(700);
			d.v.addElement(new Integer(0x20000000|feld|(cin<<8))); master.sendDataObject(d); return;
	}

	/**
	 * A roll request is the integer 0 in a type-700 message.
	 */
	public synchronized void sendDiceRoll() {
		if (animation != 0 || noResponse) return; noResponse = true;
			Data d = master.makeData(700);
			d.v.addElement(new Integer(0)); master.sendDataObject(d); return;
	}

	
	/**
	 * Hovering over the player strip selects a player column, e.g. popX 502, popW 50, x 640 gives
	 * (640-502)/50 = 2; leaving it clears the choice.
	 */
	public boolean mouseMove(Event e, int x, int y) {
		if (master.to.mouseMove(x, y)) { repaint(); return true; }
		x = master.convert(x); y = master.convert(y);

		if (x > popX && x < popX+6*popW && y > 0 && y < popH) {
			int sp = (x-popX)/popW;
			if (sp != showName) repaint();
			showName = sp;
			return true;
		}
		if (showName > -1) { showName = -1; repaint(); }

		return false;
	}

	/**
	 * The overlay gets the click first; coordinates are then converted to board space.
	 */
	public boolean mouseDown(Event e, int x, int y)
	{
		if (master.to.mouseDown(x, y)) { repaint(); return true; }
		x = master.convert(x); y = master.convert(y);
		
		// Outside phase 0 a click on a drawn piece picks its colour and place, relative to
		// startPoint; the break ends only the slot loop of that place.
		if (phase != 0) {
		for (int i = 0; i < 34; i++) { int ix = placesX[i], iy = placesY[i];
			int[] d = poeppelPlaces(i, -1);
			for (int j = 0; j < 8; j++) {
				if (d[j] > 0 && x > (ix+poeppelPos[j*2]) && x < (ix+poeppelPos[j*2]+poeppleSize) &&
					y > (iy+poeppelPos[j*2+1]) && y < (iy+poeppelPos[j*2+1]+poeppleSize)) {
					System.out.println("Clicked: Col: "+d[j]); sendFeldWahl((d[j]&0xff)-1, i-startPoint); break;
				}
			}
		}
		
	}	else sendDiceRoll();
		// The leave button is tested on every click, whatever the phase.
		if (x > backXY[mode()-1][0] && x < backXY[mode()-1][0]+backXY[mode()-1][2] &&
			  y > backXY[mode()-1][1] && y < backXY[mode()-1][1]+backXY[mode()-1][2])
				master.sendLeave();
		return false;
	}

	/**
	 * Returns the x offset of the slot holding colour co; with fl an extra piece of that colour is
	 * counted first, and 0 results if no slot matches.
	 */
	public int getFineX(int i, int co, boolean fl) {
		int[] d = poeppelPlaces(i,  fl?co:-1);
		for (int j = 0; j < 8; j++) {
			if ((co+1) == (d[j]&0xff)) return poeppelPos[j*2];
		}
		return 0;
	}

	public int getFineY(int i, int co, boolean fl) {
		int[] d = poeppelPlaces(i,  fl?co:-1);
		for (int j = 0; j < 8; j++) {
			if ((co+1) == (d[j]&0xff)) return poeppelPos[j*2+1];
		}
		return 0;
	}
	
	/**
	 * Returns eight slots in reihe order: up to eight pieces get one slot each with colour+1;
	 * beyond that each present colour gets one slot holding colour+1 with its count in bits 8-15.
	 */
	public int [] poeppelPlaces(int i, int extra) {
		
		int[] d = new int[8]; int sum = 0;
		
		for (int j = 0; j < 7; j++)
			sum += (board[i]>>(8+j*2))&(j==6?0xf:3);
			
		// extra adds one phantom piece of that colour, which decides both the slot count and where
		// a jumping piece lands.
		if (extra > -1) sum++;
			
		if (sum <= 8) { int p = 0;
		for (int j = 0; j < 7; j++) { int m = (board[i]>>(8+j*2))&(j==6?0xf:3);
			if (extra == j) m++;
			while (m -- > 0) {
				d[reihe[p++]] = j+1;
			}
		}
		return d;
		}

		int p = 0;
		for (int j = 0; j < 7; j++) { int m = (board[i]>>(8+j*2))&(j==6?0xf:3);
			if (extra == j) m++;
			if (m > 0) 
				d[reihe[p++]] = (j+1)|(m<<8);
		}
		return d;
	}
	
	/**
	 * Layer l: 0 shadow, 1 tile, 2 pieces; invisible places draw nothing.
	 */
	public void drawFeld(Graphics g, int i, int l ) {
		
		if (visible[i] == 1) { int ix = placesX[i], iy = placesY[i];
			if (diff[i]>0) ix += ((placesX[i+1]-placesX[i])*diff[i])/16;
			if (diff[i]>0) iy += ((placesY[i+1]-placesY[i])*diff[i])/16;
			if (diff[i]<0) ix += ((placesX[i-1]-placesX[i])*-diff[i])/16;
			if (diff[i]<0) iy += ((placesY[i-1]-placesY[i])*-diff[i])/16;
			// During a jump the origin place shakes in frames 0-3 and the target place in frames
			// 16-19, tile and shadow moving opposite ways.
			if (animation == 4) {
				if (i == fromPlace && jumpC<4 && l==0) { ix+= wiggle[jumpC]; iy += wiggle[jumpC]; }
				if (i == fromPlace && jumpC<4 && l>=1) { ix-= wiggle[jumpC]; iy -= wiggle[jumpC]; }
				if (i == toPlace && jumpC>15 && l==0) { ix+= wiggle[jumpC-16]; iy += wiggle[jumpC-16]; }
				if (i == toPlace && jumpC>15 && l>=1) { ix-= wiggle[jumpC-16]; iy -= wiggle[jumpC-16]; }
			
			}
			if (l == 0) { backG.drawImage(nimmtImg[10], ix+10*scales[mode()]/4, iy+10*scales[mode()]/4, null); }
			if (l == 1) { backG.drawImage(placeImg[board[i]&0x3f], ix, iy, null); }
			if (l == 2) {
				int[] d = poeppelPlaces(i, -1);
				for (int j = 0; j < 8; j++) {
					if ((d[j]&0xff) > 0) {
						backG.drawImage(nimmtImg[ (d[j]&0xff)==7?12:11 ], ix+poeppelPos[j*2], iy+poeppelPos[j*2+1], null); 
						backG.drawImage(nimmtImg[ (d[j]&0xff)==0?0:d[j]&0xff], ix+poeppelPos[j*2], iy+poeppelPos[j*2+1], null);
						// A count label is drawn only for grouped slots.
						int an = ((d[j]>>8)&0xff); if (an > 0) drawBorderdString(backG, Color.white, Color.black, ""+an, ix+poeppelPos[j*2]+poeppleSize/3, iy+poeppelPos[j*2+1]+poeppleSize/2);
					}
				}
			}
		}
	}

	/**
	 * Draw order: background, player strip, scores, dice, the three place layers, the jumping
	 * piece, status text, flying tile, hover hand and name, leave button.
	 */
	public void paint(Graphics g) {
		
		backG = master.getOffScreenGraphics(); backG.drawImage(nimmtImg[0], 0, 0, null);

		backG.clipRect(popX, popY, popW*anzSpieler, popH);
		backG.drawImage(nimmtImg[8], popIX, 0, null);
		// The Graphics is fetched again after each clipped draw because clipRect only shrinks the
		// clip of the object it is called on.
		backG = master.getOffScreenGraphics();
		backG.clipRect(popX, popY+popH-3, popW*anzSpieler+5, popB-popH);
		backG.drawImage(nimmtImg[8], popIX, 0, null);
		backG = master.getOffScreenGraphics();
		if (curPl < 7) {
		int dx = (curPl*popW-oldPl*popW);
		// The highlight moves dx*plX/16; e.g. oldPl 1, curPl 3, popW 50 gives dx 100, so at plX 8
		// it sits at popX+100.
		backG.clipRect(popX+oldPl*popW+dx*plX/16, popY, popW, popH);
		backG.drawImage(nimmtImg[9], popIX, 0, null);
		backG = master.getOffScreenGraphics();
		backG.setColor(Color.black);
		backG.drawRect(popX-1+oldPl*popW+dx*plX/16, popY-1, popW, popH);
		}
		backG.setFont(nameFont);
		for (int i = 0; i < anzSpieler; i++) { backG.setColor(Color.black);
			backG.drawString(""+punkte[i], popX+popW/2+popSh+i*popW-backG.getFontMetrics().stringWidth(""+punkte[i])/2, popB+popSh);
			backG.setColor(Color.white);
			backG.drawString(""+punkte[i], popX+popW/2       +i*popW-backG.getFontMetrics().stringWidth(""+punkte[i])/2, popB);
		}
		
		backG.drawImage(nimmtImg[13], diceX+(42*diceSwing[diceAnim/2]/16-46)*scales[mode()]/4, diceY+(46*diceSwing[diceAnim/2]/16-46)*scales[mode()]/4, null);
		// The dice image is scaled to (swing*4+36)*scale and shifted by swing*2 to stay centred;
		// at diceAnim 29 the frame is (14+1+target+15)%30, which is diceRollTarg[diceRoll] itself.
		backG.drawImage(diceImg[(diceAnim/2+1+diceRollTarg[diceRoll]+15)%30], diceX-diceSwing[diceAnim/2]*2*scales[mode()]/4, diceY-diceSwing[diceAnim/2]*2*scales[mode()]/4, (diceSwing[diceAnim/2]*4+36)*scales[mode()]/4, (diceSwing[diceAnim/2]*4+36)*scales[mode()]/4, null);
		backG.setColor(Color.white);
		
		// All shadows are drawn before all tiles and all tiles before all pieces, so no tile
		// covers a neighbour's pieces.
		for (int l = 0; l < 3; l++)
		for (int i = 0; i < 34; i++) {
			drawFeld(backG, i, l);
		}
		
		if (animation == 4) { int rjpc = jumpC, offx = 0, offy = 0;
			// After landing the piece stays at frame 16 and follows the target tile's shake.
			if (jumpC>16) { rjpc = 16; offx = -wiggle[jumpC-16]; offy = -wiggle[jumpC-16]; }
			backG.setColor(new Color(0,0,0,128));
			backG.drawImage(nimmtImg[jumpCol==7?12:11], jumpX+jumpVx*rjpc/16+jumpArc[rjpc]+offx, jumpY+jumpVy*rjpc/16+jumpArc[rjpc]+offy, null);
			// The piece rises by four times jumpArc while its shadow shifts only by jumpArc.
			backG.drawImage(nimmtImg[jumpCol], jumpX+jumpVx*rjpc/16+offx, jumpY+jumpVy*rjpc/16-jumpArc[rjpc]*4+offy, null);
		}
		
		String str = "";
		if (curPl < 7) {
			if (phase == 0) str = (spielerName[curPl]+" "+localStrings[0]);
			if (phase == 1) str = (spielerName[curPl]+" "+localStrings[1]);
		} else str = localStrings[2];
		// Phase 2 text overrides the current-player text.
		if (phase == 2) str = (localStrings[3]);
		
		int hit = backG.getFontMetrics().getHeight();
		
		backG.setColor(Color.black); drawClippedString(backG, str, hit/2+2,  hit+2, 200*scales[mode()]/4, 2*hit);
		backG.setColor(Color.white); drawClippedString(backG, str, hit/2  ,  hit  , 200*scales[mode()]/4, 2*hit);
		
		// ro centres the shrinking tile on the base tile size.
		if (animation >= 6) { int rjpc = animC; int rs = tileSize*shrink[rjpc]/16, ro  = (rs-tileSize)/2;
			// The same 17 flight frames as a jump, with shrink scaling the tile and its shadow.
			backG.drawImage(nimmtImg[10], jumpX+jumpVx*rjpc/16+jumpArc[rjpc]-ro, jumpY+jumpVy*rjpc/16+10+jumpArc[rjpc]-ro, rs, rs, null);
			backG.drawImage(placeImg[board[destroyer]&0x3f], jumpX+jumpVx*rjpc/16-ro, jumpY+jumpVy*rjpc/16-jumpArc[rjpc]*4-ro, rs, rs, null);
		}
		
		if (showName > -1) {
			// Hands are drawn to the left of the strip in rows of four, offset by the width of at
			// most four tiles.
			if (showAll) { int ts = tileSize*5/5; int offX = (allHand[showName].length > 4 ? 4*ts:allHand[showName].length*ts)+2*popSh;
			for (int i = 0; i < allHand[showName].length; i++) { int px = popX-offX+(i%4)*ts, py = popY+(i/4)*ts;
				backG.drawImage(nimmtImg[10], px+popSh, py+popSh, ts, ts, null); 
				backG.drawImage(placeImg[allHand[showName][i]], px, py, ts, ts, null);
			}}
			if (showName == iAmId && showAll == false) { int ts = tileSize*5/5; int offX = (hand.length > 4 ? 4*ts:hand.length*ts)+2*popSh;
				for (int i = 0; i < hand.length; i++) { int px = popX-offX+(i%4)*ts, py = popY+(i/4)*ts; backG.drawImage(nimmtImg[10], px+popSh, py+popSh, ts, ts, null); backG.drawImage(placeImg[hand[i]], px, py, ts, ts, null); }
			}
				// The hovered player's name is centred under that player's column.
				drawBorderdString(backG, Color.white, Color.black, spielerName[showName], popX+popW*showName+popW/2-backG.getFontMetrics().stringWidth(spielerName[showName])/2, popH);
		}
		
		backG.drawImage(master.baseImage[0], backXY[mode()-1][0], backXY[mode()-1][1], this);
		master.drawRest(g);
	}

}
