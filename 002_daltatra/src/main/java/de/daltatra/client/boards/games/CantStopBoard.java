/*
 * Client-side board for a four-dice column-climbing game. getNioData takes the server's dice, the
 * 11-column board and player status, and stores them in shared fields. It also works out in
 * moeglich which columns the local player may advance. selectAt2 maps a pointer position to a
 * column and picks the matching dice pair, and the mouse handlers turn clicks into one integer
 * sent through sendAction. paint draws everything from a 1220-wide reference layout scaled by co,
 * rescaling images first whenever the width changes. run polls network data and loads new
 * background images away from the event thread.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class CantStopBoard extends LocalPanel implements ClientPanel,Runnable {
	static final int maxMitSpieler = 5;
	private static final long serialVersionUID = 8779630232154153539L;
	Font fontDefault;
	Font fontSmall;
	Graphics backG;
	Image[] cantStopImg;
	Image[] cantStopOrgImg;
	Image[] diceImg = new Image[6];
	Image[] steine = new Image[15];
	Image[] steineOrg = new Image[15];
	String[] localStrings;
	String[] spielerName = { "", "", "", "", "" };

	/*
	 * 0-10 - oben unten
	 */
	int[] posP = { 127, 322, 171, 394, 210, 470, 267, 526, 340, 563, 409,
			600, 503, 608, 600, 617, 715, 604, 844, 574, 972, 546 };
	/**
	 * posP holds the x,y pair of step 0 of each column and posT the pair of its top step, both in
	 * 1220-wide reference coordinates. place interpolates between the two.
	 */
	int[] posT = { 266, 158, 392, 132, 522, 101, 636, 90, 733, 99, 825, 108,
			896, 142, 970, 179, 1026, 236, 1066, 312, 1111, 383 };

	/**
	 * Six x,y offsets in reference units, selected by the off argument of place (0 pieces, 1
	 * shadow, 2 marker, 3 marker shadow, 4 highlight, 5 dice preview) and subtracted from the
	 * interpolated point.
	 */
	int[] offP = { 49, 45, 49, 22, 49, 76, 49, 39, 44, 1, -20, 20 };
	
	/**
	 * Base player colours as 0xRRGGBB, used to tint pieces and the player strip; init may replace
	 * them from parameters.
	 */
	int[] colSp = {0x4040D0, 0xF0F040, 0x40E040, 0xFF9000, 0xFF4040};
	/**
	 * Lighter player colours, used for name text and the slash overlay; init recomputes them with
	 * brighter() whenever the base colour changes.
	 */
	int[] colSpL = {0x8080F0, 0xFFFF40, 0x60FF60, 0xFFD060, 0xFF8080};

	
	Color[] col = new Color[5];

	boolean iAmPlaying = false;

	int anzSpieler = 0;
	int iAmId = -1;
	int currentPlayer = -1;

	Color colMoeglich = Color.white;
	Color colUnmoeglich = colMoeglich.darker();

	/**
	 * Four die faces, 1..6, received from the server; 0 means not shown, because paint skips it.
	 */
	int dice[] = new int[4];
	/**
	 * Indices of the four dice: slots 0 and 1 form the first pair and slots 2 and 3 the rest,
	 * which paint refills in ascending order.
	 */
	int selected[] = { 0, 1, 2, 3 };
	/**
	 * Toggled by each click on a die, so clicks alternate between filling slot 0 and slot 1.
	 */
	int selectC = 0;
	int sel1 = -1;
	int sel2 = -1;
	int selX = 0;
	int selY = 0;
	/**
	 * Bitfield per column and step: bits 0-4 mark players standing there, bit 8 the climbing
	 * marker, and bit 9 on step 0 marks the column as claimed. 13 rows cover the tallest column.
	 */
	int feld[][] = new int[11][13];
	/**
	 * Step counts per column. Column index i belongs to dice sum i+2, so index 5 is sum 7 with 13
	 * steps.
	 */
	int hoehe[] = { 3, 5, 7, 9, 11, 13, 11, 9, 7, 5, 3 };
	int[] moeglich = new int[11]; // 0 - unmoeglich, 1 erlaubt, 2 belegen, 3
									// sieg
	int phase = 0; // 0 - wuerfeln, 1 weitermachen
	int distanz = 1;
	boolean sharedColor = false;
	boolean team = false;
	boolean unique = false;
	/**
	 * Matches won per team or player slot, shown against distanz when distanz is not 1.
	 */
	int[] wins = new int[maxMitSpieler];

	/**
	 * Alpha mask of the highlight image (index 13) at reference size, 86x45, used for exact hit
	 * tests on one step.
	 */
	int[] maske = new int[86 * 45];
	/**
	 * Coarse hit map from rows.gif at 1/8 reference scale. A pixel with nonzero alpha stores the
	 * column index in its low 4 bits.
	 */
	int[] maske2 = new int[152 * 98];
	int pix2;
	int spacing;
	/**
	 * Width at the last scalePics run. The initial 0 forces scaling on the first paint.
	 */
	int oldSize = 0;
	boolean scaling = false;
	int bgImage = 1;
	boolean stopButton = false;
	boolean imgButton = false;
	boolean loadingBg = false;
	int overPlayer = -1;
	
	/**
	 * 0 hides the go button, 1 shows it, 2 shows it hovered. mouseDown sends a move only in state
	 * 2.
	 */
	int goButton = 0;
	
	public CantStopBoard() {
	}

	/**
	 * Colours must be settled before super.init. Altcolors "on" swaps in another palette, and
	 * CSColorN gives a hex RGB for player N. A value that is not hex makes parseInt throw
	 * NumberFormatException.
	 */
	public void init(String params) {
		selected[0] = 0;
		selected[1] = 1;
		String alt = master.med.getParameter("Altcolors");
		if(alt != null && alt.trim().equalsIgnoreCase("on")) {
			colSp[0] = 0xE000;
			colSp[1] = 0xF0D000;
			colSp[2] = 0xA0F0;
			colSp[3] = 0xA0FFD0;
			colSp[4] = 0xE02080;

			colMoeglich = Color.white;
			colUnmoeglich = colMoeglich.darker().darker();

			for(int i=0;i<5;i++) 
				colSpL[i] = new Color(colSp[i]).brighter().getRGB();

		}
		for(int i=0;i<5;i++) {
			String csc = master.med.getParameter("CSColor"+(i+1));
			if(csc != null) {
				colSp[i] = Integer.parseInt(csc, 16);
				colSpL[i] = new Color(colSp[i]).brighter().getRGB();
			}
		}
		// col is derived from the final light colours, so both parameter paths are applied before
		// this step.
		for (int i = 0; i < 5; i++) {
			col[i] = new Color(colSpL[i]);
		}

		super.init(params);
	}

	public void initPics() {
		// Images are authored for a 1220-pixel-wide layout, so scale 0.5 means a 610-pixel panel.
		double scale = myWidth() / 1220.0;
		fontDefault = getFontLocal("defaultFont", scale);
		fontSmall = getFontLocal("defaultFont", scale/3.0*2.0);
		// Array order fixes the index of every image used elsewhere: 0-5 dice faces, 6 background,
		// 7 go, 8 stop, 9-12 pieces and shadows, 13 highlight, 14 button shadow, 15-20 selected
		// dice, 21 slash, 22 drop, 23-24 image button, 25 hit map.
		String files[] = new String[] { "w1.png", "w2.png", "w3.png", "w4.png",
				"w5.png", "w6.png", "bg0.jpg", "go.png", "stop.png",
				"poeppel1.png", "poeppel2.png", "shadow1.png", "shadow2.png",
				"sel.png", "stopshadow.png", "ws1.png", "ws2.png", "ws3.png",
				"ws4.png", "ws5.png", "ws6.png", "slash.png", "drop.png",
				"img.png", "imgshd.png","rows.gif"};

		MediaTracker trac = new MediaTracker(this);
		cantStopOrgImg = new Image[files.length];

		for (int i = 0; i < files.length; i++) {
			cantStopOrgImg[i] = getImageLocal(files[i]);
			trac.addImage(cantStopOrgImg[i], 5);
		}

		// Per-player tinted copies: steineOrg 0-4 are pieces, 5-9 column highlights and 10-14 the
		// strip overlay, each indexed by player number plus that offset.
		for (int i = 0; i < 5; i++) {
			steineOrg[i] = createImage(new FilteredImageSource(
					cantStopOrgImg[9].getSource(), new ImageColorFilter(
							colSp[i], false)));
			steineOrg[i + 5] = createImage(new FilteredImageSource(
					cantStopOrgImg[13].getSource(), new ImageColorFilter(
							colSp[i], false)));
			steineOrg[i + 10] = createImage(new FilteredImageSource(
					cantStopOrgImg[21].getSource(), new ImageColorFilter(
							colSpL[i], false)));
			trac.addImage(steineOrg[i], 5);
			trac.addImage(steineOrg[i + 5], 5);
			trac.addImage(steineOrg[i + 10], 5);
		}

		// Loading errors are swallowed here, so a missing file shows up only as an empty image or
		// an abort message from the grabs below.
		try {
			trac.checkID(5, true);
			trac.waitForID(5);
		} catch (Exception e) {
		}
		// The masks are grabbed from the unscaled originals, so hit tests work in reference
		// coordinates whatever the panel size.
		PixelGrabber pg = new PixelGrabber(cantStopOrgImg[13], 0, 0, 86, 45,
				maske, 0, 86);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
		}

		pg = new PixelGrabber(cantStopOrgImg[25], 0, 0, 152, 98, maske2, 0, 152);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
		}

		for (int i = 0; i < 6; i++) {
			diceImg[i] = createImage(new FilteredImageSource(
					cantStopOrgImg[i].getSource(), new ImageColorFilter(
							0x8080FF)));
		}
	}

	/**
	 * One iteration per network poll. A background change requested by mouseDown is loaded here,
	 * so the wait on MediaTracker does not block painting.
	 */
	public void run() {
		while(!quit) {
			handleNioData(1000L);
			if(loadingBg) {
				MediaTracker trac = new MediaTracker(this);
				Image tmpImg = getImageLocal("bg"+bgImage+".jpg");
				trac.addImage(tmpImg, 5);
				try {
					trac.checkID(5, true);
					trac.waitForID(5);
				} catch (Exception e) {
				}
				trac.removeImage(tmpImg);
				// The new original replaces index 6, so a later scalePics after a resize rescales
				// this background and not bg0.
				cantStopOrgImg[6] = tmpImg;
				// The background is scaled by both width/1220 and height/784, unlike other images,
				// which use a single factor.
				tmpImg = cantStopOrgImg[6].getScaledInstance(cantStopOrgImg[6].getWidth(null)*myWidth()/1220,
						cantStopOrgImg[6].getHeight(null)*myHeight()/784,Image.SCALE_AREA_AVERAGING);
				trac.addImage(tmpImg, 5);
				try {
					trac.checkID(5, true);
					trac.waitForID(5);
				} catch (Exception e) {
				}
				cantStopImg[6] = tmpImg;
				// Clearing the flag shows the image button again and lets the next click start
				// another change.
				loadingBg = false;
				repaint();
			}
		}
	}

	/**
	 * Synchronized so that a repaint and another caller cannot rebuild the scaled arrays at once.
	 * An unchanged width returns at once, which makes repeated calls cheap.
	 */
	public synchronized void scalePics() {
		if(oldSize == myWidth())
			return;
		double scale = myWidth() / 1220.0;
		spacing = myWidth() * 12 / 1220;
		pix2 = myWidth() * 4 / 1220;
		cantStopImg = new Image[cantStopOrgImg.length];

		for (int i = 0; i < cantStopOrgImg.length; i++) {
			cantStopImg[i] = getScaledInstance(cantStopOrgImg[i], scale);
		}
		for (int i = 0; i < 15; i++) {
			steine[i] = getScaledInstance(steineOrg[i], scale);
		}
		fontDefault = getFontLocal("defaultFont", scale);
		fontSmall = getFontLocal("defaultFont", scale/3.0*2.0);
		oldSize = myWidth();
		scaling = false;
	}

	/**
	 * Only mode 0 is supported.
	 */
	public boolean hasMode(int mo) {
		if (mo == 0)
			return true;
		return false;
	}
	
	public void changeBoard(BaseBoard old) {
		init("");
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("t", 1);
		initPics();
		return getSoundPack(null, new String[] { "falsch.au", "stoppen.au",
				"weiter.au", "fallen.au" });
	}

	public void getNioData(int typ, Data dat) {
		int c = 0;

		switch (typ) {
			// Payload order: an int[] of four dice, then one Integer per step, row by row. That is
			// 83 values in total, the sum of hoehe.
			case 700: // Wuerfel + Spielfeld

				dice = (int[]) dat.v.elementAt(c++); // dice[0...3]

				for (int i = 0; i < 11; i++) {
					for (int j = 0; j < hoehe[i]; j++) {
						feld[i][j] = ((Integer) dat.v.elementAt(c++))
								.intValue();
					}
				}
				for (int i = 0; i < 11; i++)
					moeglich[i] = 0;

				// Only the active player's possible moves are computed. For spectators moeglich
				// stays all zero, so hover and highlights stay off.
				if (iAmPlaying) {
					// vs is the sum of both pair columns. Each of the three pairings of die 0
					// gives one column v and its partner vs - v. Example dice 2,3,5,6: vs = 12,
					// and pairing die 0 with die 1 gives column 3 (sum 5) and column 9 (sum 11).
					int vs = dice[0] + dice[2] + dice[1] + dice[3] - 4;
					int v = dice[0] + dice[1] - 2;
					moeglich[v] = 1;
					moeglich[vs - v] = 1;
					v = dice[0] + dice[2] - 2;
					moeglich[v] = 1;
					moeglich[vs - v] = 1;
					v = dice[0] + dice[3] - 2;
					moeglich[v] = 1;
					moeglich[vs - v] = 1;
					
					//ropes nur 3 zählen

					int ropes = 0;
					// For each column, find the lowest step with a marker and count markers. A
					// reachable column with a marker becomes 2 when the marker is on the top step,
					// otherwise 3.
					for (int i = 0; i < 11; i++) {
						for (int u = 0; u < hoehe[i]; u++) {
							if (((feld[i][u] >> 8) & 1) == 1) {
								if (moeglich[i] == 1) {
									moeglich[i] = u == hoehe[i] - 1 ? 2 : 3;
								}
								ropes++;
								break;
							}
						}
					}
					// With fewer than 3 markers placed, a reachable column not yet claimed may
					// start a new marker. Once 3 are out, unmarked columns stay at 1 and are not
					// offered.
					if (ropes < 3) {
						for (int i = 0; i < 11; i++) {
							if (moeglich[i] == 1
									&& ((feld[i][0] >> 9) & 1) != 1)
								moeglich[i] = 3;
						}
					}

				}
				selectAt2(selX, selY);
				repaint();
				break;
			case 701: // Spielerstatus
				anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
				iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
				currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
				// Playing requires both a known own id and that the server names it as current
				// player.
				iAmPlaying = currentPlayer == iAmId && iAmId != -1;
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				distanz = ((Integer) dat.v.elementAt(c++)).intValue();
				sharedColor = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				// Bit 0 of options switches team mode and bit 1 sets unique.
				int options = ((Integer) dat.v.elementAt(c++)).intValue(); 
				team = (options & 1) != 0;
				unique = ((options >> 1) & 1) != 0;
				wins = (int[]) dat.v.elementAt(c++);
				repaint();
				break;
			case 702: // Namen
				for (int i = 0; i < maxMitSpieler; i++) {
					spielerName[i] = (String) dat.v.elementAt(c++);
				}
				break;
		}
	}

	public void setBoard() {
		repaint();
	}

	/**
	 * Every move is one Integer in a message of type 700. Bits 2-3 hold the first die index and
	 * bits 0-1 the second, bit 8 (256) is set by the stop and top-step paths, and 1 << 29 is the
	 * stop request sent in phase 1.
	 */
	public synchronized void sendAction(int act) {
		Data dat = master.makeData(700);
		dat.v.addElement(Integer.valueOf(act));
		master.sendDataObject(dat);
	}

	public Dimension getMaximumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getMinimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getPreferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension minimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension preferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	/**
	 * The overlay handled by master.to gets the event first. The event counts as consumed either
	 * way.
	 */
	public boolean mouseDrag(Event ev, int x, int y) {
		if(master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		return true;
	}

	/**
	 * Returns 0 for no change, 1 when the selected pair changed, 2 when the pointer is on a top
	 * step, and 3 when either pair column is reachable with state 3. It has a side effect: it
	 * rewrites selected[0] and selected[1].
	 */
	protected int selectAt2(int x, int y) {
		int ret = 0; // 1 auswahl geaendert, 2 sieg, 3 midsieg

		int i = -1;
		boolean top = false;
		if(getWidth() > 0) {
			// Both axes are divided by the width to keep the aspect ratio, then shifted by 3 into
			// 8-unit cells. Example: x = 400 on a 610-wide panel gives 800 reference units and
			// cell 100.
			int stx = (x * 1220 / getWidth()) >> 3;
			int sty = (y * 1220 / getWidth()) >> 3;
			if(((maske2[stx+sty*152] >> 24) & 255) != 0) {
				i = maske2[stx + sty * 152] & 15;
			}
		}
		
		// Fine search, used only when the coarse map misses. Steps are scanned from the top down,
		// the bounding box is tested first, then the mask alpha. Only this path can set top.
		if(i == -1) {
		for (int ri = 0; ri < 11; ri++) {
			for (int u = hoehe[ri] - 1; u >= 0; u--) {
				Point fl = place(ri, u, 0, 4);
				if (x > fl.x && y > fl.y && x < fl.x + co(86)
						&& y < fl.y + co(45)) {
					int mx = (x - fl.x) * 1220 / getWidth();
					int my = (y - fl.y) * 1220 / getWidth();
					if(((maske[mx + my * 86] >> 24) & 255) != 0) {
						top = u == hoehe[ri] - 1;
						i = ri;
						break;
					}
				}
			}
		}
		}

		if (i >= 0 && i < 11 && moeglich[i] != 0) {
			// v0a is the face a partner die needs so that die 0 plus it sums to i+2. v0b is the
			// face of die 0's partner when the other two dice make column i, because the three
			// non-zero dice then sum to i+2 plus that partner.
			int v0a = i - dice[0] + 2;
			int v0b = dice[1] + dice[2] + dice[3] - i - 2;
			int v1 = dice[selected[0]] + dice[selected[1]] - 2;
			for (int j = 1; j < 4; j++) {
				if (dice[j] == v0a) {
					selected[0] = 0;
					selected[1] = j;
					break;
				}
				if (dice[j] == v0b) {
					// When dice[j] pairs with die 0, the other two of dice 1-3 form column i: j=1
					// gives 2,3, j=2 gives 3,1, and j=3 gives 1,2.
					selected[0] = 1 + (j % 3);
					selected[1] = 1 + ((j + 1) % 3);
					break;
				}
			}
			if (v1 != (dice[selected[0]] + dice[selected[1]] - 2))
				ret = 1;
			if (top) {
				ret = 2;
				return ret;
			}
			// v0b - v0a + i simplifies to vs - i, the column of the complementary pair.
			if ((moeglich[i] == 3 || moeglich[v0b - v0a + i] == 3) && !top) {
				ret = 3;
				return ret;
			}
		}
		return ret;
	}

	public boolean mouseMove(Event ev, int x, int y) {
		if (master.to.mouseMove(x,y)) {
			repaint();
			return true;
		}
		// The top strip, co(32) high, is split into equal slots of 1220/anzSpieler reference
		// units, so the slot index is the player number.
		int oldOverPlayer = overPlayer;
		overPlayer = -1;
		if (y < co(32) && anzSpieler > 0) {
			int teiler = 1220 / anzSpieler;
			overPlayer = x / co(teiler);
		}
		if(oldOverPlayer != overPlayer)
			repaint();

		
		// The stop and go buttons are 180x170 reference-unit boxes at the bottom right. The image
		// button sits at the left below the strip.
		boolean oldStop = stopButton;
		stopButton = false;
		if (x > co(799) && y > co(609) && x < co(979)
				&& y < co(779)) {
			stopButton = true;
		}
		if (stopButton != oldStop)
			repaint();
		
		boolean oldImg = imgButton;
		imgButton = false;
		if (x > co(10) 
				&& y > co(60) && x < co(60) && y < co(120)) {
			imgButton = true;
		}
		if (imgButton != oldImg)
			repaint();
		if (goButton>0) {
			int oldGoB = goButton;
			goButton = 1;
			if (x > co(615) && y > co(609) && x < co(795)
					&& y < co(779)) {
				goButton = 2;
			}
			if (goButton != oldGoB)
				repaint();
		}
		// Hover selection changes dice only while the local player must choose a move.
		if (iAmPlaying && phase == 0) {

			if (selectAt2(x, y) > 0)
				repaint();
		}
		return true;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if(master.to.mouseDown(x,y)) {
			repaint();
			return true;
		}
		// bgImage cycles 0,1,2,3 by masking with 3. run does the loading and clears loadingBg.
		if(!loadingBg && imgButton) {
			bgImage = (bgImage + 1) & 3;
			loadingBg = true;
			repaint();
		}
		if (iAmPlaying) {
			// In phase 1 only the stop button acts. phase is reset locally at once, before the
			// server answers.
			if (phase == 1) {
				if (stopButton) {
					sendAction(phase << 29);
					phase = 0;
				}
				return true;
			}
			// Clicking a top step sends the flagged move. A winnable column sends the plain move,
			// or the flagged one with Meta held. Any other spot sends the flagged move only with
			// Meta.
			switch (selectAt2(x, y)) {
				case 1 :
					repaint();
					break;
				case 2 :
					sendAction((selected[0] << 2) | selected[1] | 256);
					break;
				case 3 : // midsieg
					if ((ev.modifiers & Event.META_MASK) != 0)
						sendAction((selected[0] << 2) | selected[1] | 256);
					else
						sendAction((selected[0] << 2) | selected[1]);
					break;
				case 0 :
					if ((ev.modifiers & Event.META_MASK) != 0)
						sendAction((selected[0] << 2) | selected[1] | 256);
					break;
			}
		}
		x = master.convert(x);
		y = master.convert(y);

		if (iAmPlaying) {
			// The dice row starts at x 15 with a 98-unit pitch and y 655. wx is the die index 0-3.
			int wx = (x - co(15)) / co(98);
			if (y > co(655) && wx >= 0 && wx < 4) {
				selectC ^= 1;
				// The clicked die fills the toggled slot only if the other slot does not already
				// hold it, so a pair never uses the same die twice.
				if (selected[selectC ^ 1] != wx)
					selected[selectC] = wx;
				goButton = 1;
				repaint();
			}
			if (goButton == 2)
				sendAction((selected[0] << 2) | selected[1]);
			if (stopButton) {
				sendAction((selected[0] << 2) | selected[1] | 256);
			}
		}

		return false;
	}

	/**
	 * Integer scaling from reference units. On a 610-wide panel co(98) is 49.
	 */
	public int co(int co) {
		return co * myWidth() / 1220;
	}

	/**
	 * Linear interpolation from step 0 to the top step, minus an offP offset, with each h lifting
	 * by 16 units for stacking. Column 0, step 1, off 4: x = 127 + 139/2 - 44 = 152 and y = 322 -
	 * 164/2 - 1 = 239, before scaling.
	 */
	public Point place(int i, int u, int h, int off) {
		return new Point(co((posP[i * 2] + (posT[i * 2] - posP[i * 2]) * u
				/ (hoehe[i] - 1)) - offP[off * 2]), co(16 * h * -1
						+ posP[i * 2 + 1]
				+ (posT[i * 2 + 1] - posP[i * 2 + 1]) * u / (hoehe[i] - 1)
				- offP[off * 2 + 1]));
	}

	public void paint(Graphics g) {
		// During rescaling a loading message is shown. Painting continues only when the width
		// changed, so this call is the one that scales.
		if (scaling||oldSize != myWidth()) {
			Graphics gl = master.getOffScreenGraphics();
			gl.setColor(Color.black);
			gl.fillRect(0, 0, myWidth(), myHeight());
			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontDefault);
			gl.drawString(localStrings[0],
					myWidth() / 2 - fm.stringWidth(localStrings[0]) / 2,
					myHeight() / 2);
			master.drawRest(g);
			if (oldSize == myWidth())
				return;
		}

		scaling = true;
		scalePics();
		scaling = false;

		backG = master.getOffScreenGraphics();

		backG.setFont(fontDefault);
		backG.setColor(Color.black);
		backG.drawImage(cantStopImg[6], 0, 0, this);
		backG.setColor(Color.white);
		int topOff = 26;
		if (anzSpieler > 0) {
			// In team mode four slots are visited as pairs 0/2 and 1/3. Otherwise each of the five
			// slots is its own group, j equals i, and wins is indexed by j.
			int anzTeams = (team ? 2 : maxMitSpieler);  
			int maxSpieler = (team ? 2 * anzTeams : maxMitSpieler);
			int teiler = 1220 / anzSpieler;
			for(int j=0;j<anzTeams;j++) {
				for (int i = j; i < maxSpieler; i+=anzTeams) {
					int tmpI = i;
					// teamI is the partner slot, forced to 3 when the player count is odd. After
					// the swap the background uses the higher index's colour and the slash overlay
					// the lower one, so both team colours are shown.
					int teamI = team ? ((anzSpieler % 2) == 1 ? 3 : (i + anzTeams) % maxSpieler) : i;
					if(i < teamI) {
						int tmp = teamI;
						teamI = tmpI;
						tmpI = tmp;
					}
					backG.setColor(new Color(colSp[tmpI]));
					backG.setClip(co(i * teiler), 0, co(teiler), co(32) - 1);
					backG.fillRect(co(i * teiler), 0, co(teiler) - 1,
							co(32) - 2);
					
					for(int f=0;f<co(teiler)-1;f+=steine[10].getWidth(null))
						backG.drawImage(steine[10+teamI], co(i*teiler)+f, 0, null);
					backG.setColor(new Color(0,0,0,32));
					// A translucent bar shows wins[j]/distanz of the slot width as match progress.
					if(distanz != 1)
						backG.fillRect(co(i*teiler), co(12), co(teiler*wins[j]/distanz), co(20));
					backG.setClip(null);
					if (i < anzSpieler) {
						Color ci = col[(i == currentPlayer && sharedColor ? 3
								: i)];
						
						String namei = (i == currentPlayer ? "*" + spielerName[i]
								+ "*" : spielerName[i]);
						String matchi = (distanz != 1 ?  "("+wins[j]+"/"+distanz+")":"");
						backG.setFont(fontDefault);
						drawBorderdString(backG, ci, Color.black, namei, co(i
								* teiler + 8), co(topOff));
						// The hovered player's score keeps the default font. Other scores use the
						// small one.
						if(i != overPlayer)
							backG.setFont(fontSmall);
						drawBorderdString(backG, ci, Color.black,
								matchi,
								co((i + 1) * teiler-8)-backG.getFontMetrics().stringWidth(matchi) ,
								co(topOff));
					}
				}
			}
			backG.setColor(Color.BLACK);
			backG.drawLine(0, co(32) - 1, myWidth(), co(32) - 1);
			backG.drawLine(0, co(32), myWidth(), co(32));
			backG.drawLine(0, co(32) + 1, myWidth(), co(32) + 1);
			// The current player's slot is underlined in white, or in col[3] when colours are
			// shared.
			backG.setColor(sharedColor ? col[3] : Color.white);
			if (currentPlayer >= 0) {
				backG.drawLine(co(currentPlayer * teiler), co(32) - 1,
						co((currentPlayer + 1) * teiler) - 1, co(32) - 1);
				backG.drawLine(co(currentPlayer * teiler), co(32),
						co((currentPlayer + 1) * teiler) - 1, co(32));
				backG.drawLine(co(currentPlayer * teiler), co(32) + 1,
						co((currentPlayer + 1) * teiler) - 1, co(32) + 1);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (dice[i] > 0) {
				backG.drawImage(cantStopImg[dice[i] - 1], co(15 + 98 * i),
						co(655), this);
				// Dice images 15-20 are the selected variants laid over the plain face.
				if ((i == selected[0] || i == selected[1]) && iAmPlaying)
					backG.drawImage(cantStopImg[dice[i] - 1 + 15], co(15 + 98
							* i), co(655), this);
			}
		}

		// v1 and v2 are the columns of the two pairs. The loop below moves the two unselected dice
		// into slots 2 and 3 for the second preview.
		int vs = dice[0] + dice[2] + dice[1] + dice[3] - 4;
		int v1 = dice[selected[0]] + dice[selected[1]] - 2;
		int v2 = vs - v1;
		int cd = 2;
		for (int i = 0; i < 4; i++) {
			if (selected[0] != i && selected[1] != i)
				selected[cd++] = i;
		}
		for (int i = 0; i < 11; i++) {
			int hoff = 5 - i;
			if (hoff < 0)
				hoff = -hoff;
			// siegSel 7 means the column is winnable now and uses the untinted highlight. 0-4
			// names the player who claimed it, with the highest set bit winning, and -1 means no
			// highlight.
			int siegSel = (moeglich[i] == 3 && iAmPlaying ? 7 : -1);
			Color winCol = (moeglich[i] == 3 && iAmPlaying ? colMoeglich
					: colUnmoeglich);

			if (((feld[i][0] >> 9) & 1) == 1) {
				for (int f = 0; f < maxMitSpieler; f++) {
					if (((feld[i][0] >> f) & 1) == 1) {
						winCol = col[f];
						siegSel = f;
					}
				}
			}
			backG.setColor(winCol);
			for (int u = hoehe[i] - 1; u >= 0; u--) {

				int c = 0;
				for (int f = 0; f < maxMitSpieler; f++) {
					if (((feld[i][u] >> f) & 1) == 1)
						c++;
				}
				// On a claimed column, pieces on step 0 are hidden, since that step carries the
				// claim bit.
				if (siegSel > -1 && siegSel < 7 && u == 0)
					c = 0;
				// Every step but the top one gets the highlight.
				if (u != hoehe[i] - 1) {
					Point fl = place(i, u, 0, 4);
					if (siegSel == 7)
						backG.drawImage(cantStopImg[13], fl.x, fl.y, null);
					else if (siegSel > -1)
						backG.drawImage(steine[5 + siegSel], fl.x, fl.y, null);
				}
				// A marker gets its own shadow. Plain pieces get a shadow only when at least one
				// player stands there.
				boolean bergsteiger = ((feld[i][u] >> 8) & 1) == 1;
				if (!bergsteiger && c > 0) {
					Point p = place(i, u, 0, 1);
					backG.drawImage(cantStopImg[11], p.x, p.y, null);
				}
				if (bergsteiger) {
					Point p = place(i, u, 0, 3);
					backG.drawImage(cantStopImg[12], p.x, p.y, null);
				}
				// Pieces on one step are stacked with rising h via cc, in player order.
				if (c > 0) {
					int cc = 0;
					for (int f = 0; f < 5; f++) {
						if (((feld[i][u] >> f) & 1) == 1) {
							Point p = place(i, u, cc, 0);
							backG.drawImage(steine[f], p.x, p.y, null);
							backG.setColor(winCol);
							cc++;
						}
					}
				}
				// The marker is drawn above c stacked pieces, and only while someone is the
				// current player.
				if (((feld[i][u] >> 8) & 1) == 1 && currentPlayer > -1) {
					Point p = place(i, u, c, 2);
					backG.drawImage(cantStopImg[10], p.x, p.y, null);
				}
			}
			// Half-size copies of the pair's dice are drawn above the top step of the column the
			// pair would advance.
			if (i == v1) {
				Point fl = place(i, hoehe[i] - 1, 4, 5);

				backG
						.drawImage(cantStopImg[dice[selected[0]] - 1], fl.x,
								fl.y, co(50), co(60), this);
				backG.drawImage(cantStopImg[dice[selected[1]] - 1],
						fl.x - co(34), fl.y + co(32), co(50), co(60), this);
			}
			if (i == v2) {
				Point fl = place(i, hoehe[i] - 1, 4, 5);
				backG
						.drawImage(cantStopImg[dice[selected[2]] - 1], fl.x,
								fl.y, co(50), co(60), this);
				backG.drawImage(cantStopImg[dice[selected[3]] - 1],
						fl.x - co(34), fl.y + co(32), co(50), co(60), this);
			}

		}
		// In phase 1 the button at the stop position shows image 7. Hovering moves the shadow back
		// and the image forward by 4 units, so the button looks pressed.
		if (phase == 1 && iAmPlaying) {
			backG.drawImage(cantStopImg[14], co(807 + (stopButton ? 0 : 4)),
					co(609), null);
			backG.drawImage(cantStopImg[7], co(799 + (stopButton ? 4 : 0)),
					co(609), null);
		} else {
			if (iAmPlaying) {
				// No column in state 3 means no legal move. The stop position then shows image 22,
				// and the go button is not drawn.
				boolean noChance = true;
				for (int i = 0; i < 11; i++) {
					if (moeglich[i] == 3) {
						noChance = false;
						break;
					}
				}
				if(!noChance && goButton > 0) {
					backG.drawImage(cantStopImg[14], co(623 + (goButton == 2 ? 0 : 4)),
							co(609), null);
					backG.drawImage(cantStopImg[7], co(615 + (goButton == 2 ? 4 : 0)), co(609), null);
				}
				backG.drawImage(cantStopImg[14], co(807 + (stopButton ? 0
						: 4)), co(609), null);
				backG.drawImage(cantStopImg[noChance ? 22 : 8], co(799
						+ (stopButton ? 4 : 0)), co(609), null);
			}
		}
		// The image button is hidden while run loads a background, which matches mouseDown
		// ignoring it then.
		if(!loadingBg) {
			backG.drawImage(cantStopImg[24],co(10+(imgButton?4:0)), 
					co(60), null);
			backG.drawImage(cantStopImg[23],co(10+(imgButton?0:4)), 
					co(60), null);
		}
		master.drawRest(g);
	}

}
