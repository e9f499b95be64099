/*
 * Client panel for a hex-map board game that receives game state as Data objects through getData,
 * draws the map, player boxes, resource icons and per-player slot plans into master's off-screen
 * graphics, and turns mouse input into command messages sent through master.sendDataObject.
 * Message 450 fills feld and aufFeld, message 451 fills the turn state, auslage, stacks and
 * resource arrays, and both end by rebuilding each player's plan with makePlan; paint rebuilds the
 * cached map image only when newData is set. The mouse handlers share press state (downX0, downY0,
 * noClick, moveKasten, dragSchild) so that mouseUp acts only on presses that did not turn into
 * drags. A separate thread in run advances frame about every 150 ms, plays sounds and repaints the
 * animated highlights, reading and replacing the same fields without locking.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

public class AttikaBoard extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = -6452513564551720328L;
	/**
	 * Off-screen graphics fetched again at the start of each paint, and re-fetched in the middle
	 * of painting after a clipRect has been applied to it.
	 */
	Graphics backG;
	String aktionStr = "";
	String[] localStrings;

	/**
	 * Opaque black (0,0,0), used as the shadow oval under a previewed active piece.
	 */
	static Color trBlack = new Color(0, 0, 0);

	static Color[] cols = { new Color(0, 0, 255), // blau
			new Color(255, 255, 0), // gelb
			new Color(255, 0, 0), // rot
			new Color(0, 255, 0) // gruen
	};

	/**
	 * Side of one piece sprite in attikaImg[2] (column typ-1, row player colour); pieces are drawn
	 * 4 px inside a 64 px hex cell.
	 */
	static final int pieceSize = 56;

	/**
	 * Width of a hex cell in pixels; rows are placed 48 px apart, so the 64 px tall cell images
	 * overlap by 16 px.
	 */
	static final int eckSize = 64;

	/**
	 * For piece types 1 to 24, the type whose cells of the current player are highlighted while
	 * that type is aktivesTeil; -1 matches no cell because a masked type is never negative. Index
	 * 0 keeps its default 0.
	 */
	static int[] vorgaenger = new int[25]; // kein Vorgaenger: -1
	static {
		vorgaenger[ 1] = -1; 
    	vorgaenger[ 2] =  1;
	    vorgaenger[ 3] =  2;
	    vorgaenger[ 4] =  3;
	    vorgaenger[ 5] = -1;
	    vorgaenger[ 6] =  5;
	    vorgaenger[ 7] =  6;
	    vorgaenger[ 8] = -1;
	    vorgaenger[ 9] =  8;
	    vorgaenger[10] = -1;
	    vorgaenger[11] = 10;
	    vorgaenger[12] = 10;
	    vorgaenger[13] = 10;
	    vorgaenger[14] = 13;
	    vorgaenger[15] = 10;
	    vorgaenger[16] = 15;
	    vorgaenger[17] = 10;
	    vorgaenger[18] = 17;
	    vorgaenger[19] = 10;
	    vorgaenger[20] = -1;
	    vorgaenger[21] = 20;
	    vorgaenger[22] = -1;
	    vorgaenger[23] = -1;
	    vorgaenger[24] = 23;
	}
	
	/**
	 * Piece types of the seven groups, indexed by the group number in message 453; a type repeated
	 * in a row (7, 22, 24) makes findGroupOnField add a matching cell once per repetition.
	 */
	static int[][] gruppe = {  { 1, 2, 3, 4}, { 5, 6, 7, 7}, { 8, 9},
					   { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19},
					   { 20, 21}, { 22, 22, 22, 22},
					   { 23, 24, 24, 24}
	};
	/**
	 * Same rows as gruppe, read as the slot layout of a plan: entry [u][z] is the piece type slot
	 * z of column u accepts, so a repeated type gets several slots (column 5 has four slots for
	 * type 22). Each type occurs in only one column.
	 */
	int[][] ausl = { { 1, 2, 3, 4 }, { 5, 6, 7, 7 }, { 8, 9 }, { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 },
					 { 20, 21 }, { 22, 22, 22, 22 }, { 23, 24, 24, 24 }
	};

	/**
	 * Offsets (dx, dy) of the six neighbours of a cell in an even row; neighbour i receives tile
	 * erweiterung[(i + rot) % 6] in the build preview.
	 */
	static int[][] deltaEven = new int[6][]; // Nachbarfelder bei Anbau
												// Position gerade
	static {
		deltaEven[ 0]=new int [] {-1,  -1};
	    deltaEven[ 1]=new int [] { 0, -1};
	    deltaEven[ 2]=new int [] { 1, 0};
	    deltaEven[ 3]=new int [] { 0, 1};
	    deltaEven[ 4]=new int [] {-1, 1};
	    deltaEven[ 5]=new int [] { -1, 0};
	}
	
	/**
	 * Odd rows are drawn shifted right by half a cell, so their upper and lower neighbours have dx
	 * 0 and +1 instead of -1 and 0.
	 */
	static int[][] deltaOdd = new int[6][]; // Nachbarfelder bei Anbau
												// Position ungerade
	
	static {
		deltaOdd[ 0]=new int[] { 0,  -1};
	    deltaOdd[ 1]=new int[] { 1,  -1};
	    deltaOdd[ 2]=new int[] {  1,  0};
	    deltaOdd[ 3]=new int[] {   1,  1};
	    deltaOdd[ 4]=new int[] {  0,  1};
	    deltaOdd[ 5]=new int[] { -1,  0};
	}

	/**
	 * Pixel position of each slot inside its column, indexed like ausl; adding auslagenOff[u]
	 * gives the position inside the 550 by 300 plan. Example: column 3 slot 0 lands at (77 + 172,
	 * 134 + 0) = (249, 134).
	 */
	int[][][] auslagenCoor = { { { 6, 5 }, { 6, 71 }, { 6, 136 }, { 6, 200 } }, { { 24, 5 }, { 24, 70 }, { 5, 135 }, { 41, 135 } }, // Saeulen
																																// 0
																																// und
																																// 1
			{ { 6, 6 }, { 64, 34 } }, // Saeule 2
			{ { 77, 134 }, { 76, 199 }, { 19, 166 }, { 20, 102 }, { 6, 38 }, { 76, 70 }, { 77, 5 }, { 132, 102 },
					{ 147, 39 }, { 132, 167 } }, // Saeule 3
			{ { 63, 5 }, { 5, 34 } }, // Saeule 4
			{ { 64, 4 }, { 108, 50 }, { 50, 78 }, { 6, 34 } }, { { 4, 14 }, { 33, 73 }, { 63, 45 }, { 70, 5 } } };

	/**
	 * Its seven entries match the seven rows of ausl and the column images attikaImg[4] to
	 * attikaImg[10] drawn in paint.
	 */
	static int[][] auslagenOff = new int[7][]; // Relative Position fuer die
												// einzelnen Saeulen von Attika

	static {
	    auslagenOff[0]=new  int[]{0, 0};
	    auslagenOff[1]=new  int[]{74, 0};
	    auslagenOff[2]=new  int[]{126, 202};
	    auslagenOff[3]=new  int[]{172, 0};
	    auslagenOff[4]=new  int[]{300, 202};
	    auslagenOff[5]=new  int[]{381, 0};
	    auslagenOff[6]=new  int[]{418, 140};
	}

	
	
	/**
	 * Size of the open plan in pixels; small plans are scaled by planHoehe[i] / (auslagenW + 10).
	 */
	static int auslagenW = 550;
	static int auslagenH = 300;
	/**
	 * Per-player slot states built by makePlan: 0 empty, 1 piece in auslage, 2 piece on the field,
	 * 3 active piece; drawSmallPlan uses the state as an index into its four colours.
	 */
	int[][][] plan = new int[4][][];

	/**
	 * Last value of a 451 message; the attikaImg[20] button is shown only while it is above zero
	 * and the player holds amphoras.
	 */
	int aktionen = 0;

	Font baseFont = new Font("TimesRoman", Font.PLAIN, 12);

	/**
	 * attikaImg is filled in this order, so every attikaImg index used in paint refers to the name
	 * at the same position here.
	 */
	String[] imageNames = { "floor64.gif", "tool.gif", "plaettchen.gif", "rohstoffe.gif", "gruppe1.gif", "gruppe2.gif",
			"gruppe3.gif", "gruppe4.gif", "gruppe5.gif", "gruppe6.gif", "gruppe7.gif", "schilder.gif", "tooltop.gif",
			"edelstein.gif", "amphore.gif", "restkarten.gif", "aufPlan.gif", "bg.jpg", "bg2.jpg", "design.gif",
			"nachzieh.gif" };

	/**
	 * Resolves filename under the code base and getGlobalDir, reads the stream into a byte array
	 * sized by available() and lets the toolkit decode it; any exception is printed and null is
	 * returned.
	 */
	public Image loadImage(String filename) {
		Image img = null;
		try {
			URL u = new URL(master.med.getCodeBase(), getGlobalDir() + "/" + filename);

			InputStream in = u.openStream();
			byte[] b = new byte[in.available()];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) in.read();
			img = Toolkit.getDefaultToolkit().createImage(b);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Image File [" + filename + "] not found");
		}
		return img;
	}

    Image[] attikaImg;
	/**
	 * Map cells indexed [x][y]: 0 is empty, values above 127 are bare tiles, and 1 to 127 are
	 * pieces with the type in bits 0-4 and the player colour in bits 5-6 (74 is type 10 of colour
	 * 2).
	 */
	int[][] feld;

	/**
	 * Top-left corner of each player's 110 by 53 box; mouseDrag moves it when the press started in
	 * the 5 px strip above the box.
	 */
	Point[] kaesten = new Point[4];
	/**
	 * Piece types each player has set aside, replaced from every 451 message; the same IntVector
	 * objects are read by makePlan, paint and mouseUp.
	 */
	IntVector[] auslage = new IntVector[4];
	/**
	 * Piece types of each colour currently on the map, rebuilt from feld by every 450 message.
	 */
	IntVector[] aufFeld = new IntVector[4];
	/**
	 * ownRS holds the count of each of the four resource kinds for this client, sumRS the high
	 * half of the same 451 value; selRS marks which resource icons are toggled on and is
	 * recreated, so cleared, by every 451 message.
	 */
	int[] ownRS = new int[4];
	int[] sumRS = new int[4];
	boolean[][] selRS;

	/**
	 * Packed per-player counters: bits 20 and up are a card count, bits 16-19 the amphora count,
	 * and four 3-bit slot values in bits 0-11.
	 */
	int[] stacks = new int[4];
	/**
	 * Seven 3-bit tile ids from a build turn: entries 0-5 for the neighbours, entry 6 for the
	 * centre cell.
	 */
	int[] erweiterung = new int[7];

	/**
	 * True while the current turn is a build turn (zugTyp above 255); clicks on the map then send
	 * sendAnbau instead of sendPlace.
	 */
	boolean anbau = false;
	String[] spielerName = new String[4];

	boolean iAmPlaying = false;
	/**
	 * Cells of the current player holding the predecessor type of aktivesTeil, highlighted in
	 * paint and dropped by run once aktivesTeil becomes -1.
	 */
	Vector vorg;
	/**
	 * Cells of a group to highlight; run replaces it with a new empty Vector after gruppenEndFrame
	 * rather than clearing it.
	 */
	Vector showGruppe = new Vector();
	int gruppenEndFrame = 0;
	int lpX;
	int lpY;

	/**
	 * Stacks the four player boxes 60 px apart starting at (24, 34) and gives every small plan a
	 * width of 48 px.
	 */
	public void construct(Client master) {
		super.construct(master);
		for (int i = 0; i < 4; i++) {
			kaesten[i] = new Point(24, 34 + i * 60);
			aufFeld[i] = new IntVector(10);
			planHoehe[i] = 48;
		}
	}

	/**
	 * Only mode 0 is supported.
	 */
	public boolean hasMode(int mo) {
		if (mo == 0)
			return true;
		return false;
	}

	/**
	 * Scans every cell and returns the positions of pieces of type typ and colour col; bare tiles
	 * are excluded by the < 128 test.
	 */
	public Vector findOnField(int typ, int col) {
		Vector v = new Vector();
		for (int x = 0; x < feldWidth; x++) {
			for (int y = 0; y < feldHeight; y++) {
				if (feld[x][y] < 128 && ((feld[x][y] & 0x1f) == typ) && (((feld[x][y] >> 5) & 3) == col)) {
					v.addElement(new Point(x, y));
				}
			}
		}
		return v;
	}

	/**
	 * Like findOnField, but accepts any type listed in gruppe[grupp]; a cell is added once for
	 * each entry of the row that equals its type.
	 */
	public Vector findGroupOnField(int grupp, int co) {
		Vector v = new Vector();
		for (int x = 0; x < feldWidth; x++) {
			for (int y = 0; y < feldHeight; y++) {
				for (int i = 0; i < gruppe[grupp].length; i++) {
					if (feld[x][y] < 128 && ((feld[x][y] >> 5) & 3) == co && ((feld[x][y] & 0x1f) == gruppe[grupp][i])) {
						v.addElement(new Point(x, y));
					}
				}
			}
		}
		return v;
	}

	int lpC = 50;

	/**
	 * Applies one server update by message type and requests a repaint; message types not listed
	 * are ignored.
	 */
	public void getData(int typ, Data dat) {

		switch (typ) {
		case 450:
			byte[] inFeld = (byte[]) dat.v.elementAt(0);
			int c = 0;
			// The first four bytes are a header (width, lpX, lpY, lpC); the rest is the map row by
			// row, so the bytes are read y outer, x inner.
			feldWidth = inFeld[c++];
			lpX = inFeld[c++];
			lpY = inFeld[c++];
			lpC = inFeld[c++];
			// Example: 67 bytes with width 9 give (67 - 4) / 9 = 7 rows.
			feldHeight = (inFeld.length - 4) / feldWidth;
			feld = new int[feldWidth][feldHeight];
			for (int x = 0; x < 4; x++) {
				aufFeld[x].removeAllElements();
			}
			for (int y = 0; y < feldHeight; y++) {
				for (int x = 0; x < feldWidth; x++) {
					// Bytes are signed, so masking with 0xff turns -126 into 130, a tile value.
					feld[x][y] = inFeld[c++] & 0xff;
					// Only pieces are collected, into the list of their colour.
					if (feld[x][y] < 128 && feld[x][y] > 0)
						aufFeld[(feld[x][y] >> 5) & 3].addElement(feld[x][y] & 0x1f);
				}
			}
			// anzMitSpieler is 0 until the first 451 message, so no plans are built before then.
			for (int i = 0; i < anzMitSpieler; i++)
				makePlan(i);

			newData = true;
			repaint();
			break;
		case 451:
			// Cleared first, so the repeating sound in run stops unless this message sets it
			// again.
			amphiFrame = 0;
			anzMitSpieler = ((Integer) dat.v.elementAt(0)).intValue(); // Anzahl
																		// der
																		// Mitspieler
			myId = ((Integer) dat.v.elementAt(1)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(2)).intValue();
			aktivesTeil = ((Integer) dat.v.elementAt(3)).intValue();
			if (aktivesTeil > -1) {
				vorg = findOnField(vorgaenger[aktivesTeil], currentPlayer);
			}

			zugTyp = ((Integer) dat.v.elementAt(4)).intValue();
			// Example: zugTyp 0x2345 is above 255, so it is a build turn with erweiterung[0] = 3
			// and erweiterung[1] = 4 from bits 8 onward, and zugTyp then becomes 0x45.
			anbau = zugTyp > 255;
			if ((currentPlayer == myId) && (currentPlayer >= 0))
				iAmPlaying = true;
			else
				iAmPlaying = false;
			if (anbau) {
				for (int i = 0; i < 7; i++) {
					erweiterung[i] = (zugTyp >> (8 + i * 3)) & 7;
					System.out.println("Anbau" + erweiterung[i]);
				}
			}
			zugTyp = zugTyp & 255;
			ownRS = (int[]) dat.v.elementAt(5);
			selRS = new boolean[4][];
			for (int i = 0; i < 4; i++) {
				// Example: 0x00050003 gives sumRS 5 and ownRS 3, and three unselected icons of
				// that kind.
				sumRS[i] = (ownRS[i] >> 16) & 0xffff;
				ownRS[i] = ownRS[i] & 0xffff;
				selRS[i] = new boolean[ownRS[i]];
			}
			int aktion = ((Integer) dat.v.elementAt(6)).intValue();

			// Action 6 makes run play sound 9 every 100 frames, starting 100 frames from now.
			if (aktion == 6)
				amphiFrame = frame + 100;
			aktionStr = localStrings == null ? "" : localStrings[aktion];
			// Each player takes three elements starting at index 7: name, auslage vector, packed
			// stacks value.
			for (int i = 0; i < anzMitSpieler; i++) {
				spielerName[i] = (String) dat.v.elementAt(7 + i * 3);
				auslage[i] = (IntVector) dat.v.elementAt(8 + i * 3);
				stacks[i] = ((Integer) dat.v.elementAt(9 + i * 3)).intValue();
			}
			// The aktionen count follows the last player's three elements.
			aktionen = ((Integer) dat.v.elementAt(7 + anzMitSpieler * 3)).intValue();

			for (int i = 0; i < anzMitSpieler; i++)
				makePlan(i);

			repaint();
			break;
		case 453:
			int w = ((Integer) dat.v.elementAt(0)).intValue();
			// The low byte selects the group and the next byte the colour: 0x0203 highlights group
			// 3 of colour 2.
			showGruppe = findGroupOnField(w & 0xff, (w >> 8) & 0xff);
			// 50 frames is about 7.5 seconds at the 150 ms tick of run.
			gruppenEndFrame = frame + 50;
			repaint();
			break;
		}
	}

	int anzMitSpieler = 0;
	int aktivesTeil = -1;
	int zugTyp = 0;
	/**
	 * -1 means no player is to move; paint and iAmPlaying check for it.
	 */
	int currentPlayer = -1;
	int myId = -1;

	/**
	 * Loads the nine local action strings, all images, and the sound pack, and blocks until every
	 * image of MediaTracker id 5 has loaded or the wait is interrupted.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("a", 9);
		aktionStr = localStrings[0];
		MediaTracker tracker = new MediaTracker(this);
		attikaImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			// No name in imageNames ends with .png, so with the current list every image is loaded
			// through getImageLocal.
			if(imageNames[i].endsWith(".png"))
				attikaImg[i] = loadImage(imageNames[i]);
			else
				attikaImg[i] = getImageLocal(imageNames[i]);
			tracker.addImage(attikaImg[i], 5);
		}
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}
		// The array order sets the playSound indexes: 0-3 are the ambient sounds, 5 is played when
		// a plan opens and 9 is the repeating action-6 sound.
		return getSoundPack(null, new String[] { "bgsou0.au", "bgsou1.au", "bgsou2.au", "bgsou3.au", "next.au",
				"open.au", "bau.au", "fanfare.au", "bell.au", "weiter.au" });
	}

	/**
	 * Counts ticks of the run loop; the sound and highlight timers below are frame numbers
	 * compared with it, and 0 in amphiFrame means off.
	 */
	int frame = 0;
	int nextSound = 0;
	int amphiFrame = 0;

	/**
	 * When an object implementing interface <code>Runnable</code> is used to
	 * create a thread, starting the thread causes the object's
	 * <code>run</code> method to be called in that separately executing thread.
	 * <p>
	 * The general contract of the method <code>run</code> is that it may take
	 * any action whatsoever.
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {

		// Loops until quit is set; each pass sleeps about 150 ms, so frame counts roughly 6.7
		// ticks per second.
		while (!quit) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
			frame++;

			// Plays one of the four ambient sounds and schedules the next one 60 plus rnd(25)
			// frames later; nextSound == 0 makes the first pass play at once.
			if (frame >= nextSound || nextSound == 0) {
				playSound(rnd(4));
				nextSound += 60 + rnd(25);
			}
			if (frame >= amphiFrame && amphiFrame != 0) {
				playSound(9);
				amphiFrame = frame + 100;
			}
			// Repaints every tick while predecessors are shown so their sprite animation advances;
			// once aktivesTeil is -1 the list is dropped.
			if (vorg != null) {
				if (vorg.size() > 0) {
					if (aktivesTeil == -1)
						vorg = null;
					repaint();
				}
			}

			// Repaints each tick while a group is highlighted and replaces the list after
			// gruppenEndFrame, which ends the highlight.
			if (showGruppe.size() > 0) {
				if (frame > gruppenEndFrame)
					showGruppe = new Vector();
				repaint();
			}
		}
	}

	/**
	 * Each send method builds a type 450 Data whose single Integer carries the command in its high
	 * bits; this one sends bit 29 alone.
	 */
	public void sendToAuslage() {
		System.out.println("Sending to auslage");
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer(1 << 29));
		master.sendDataObject(dat);
	}

	/**
	 * Sends the bare slot number 0 to 3, with no command bits set.
	 */
	public void sendAufdecken(int stack) {
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer(stack));
		master.sendDataObject(dat);
	}

	public void sendVonPlan(int nr) {
		System.out.println("Sending von plan: " + nr);
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer((1 << 28) | nr));
		master.sendDataObject(dat);
	}

	public void sendEndTurn() {
		System.out.println("Sending EndTurn: ");
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer(7 << 28));
		master.sendDataObject(dat);
	}

	public void sendDrawToEnd() {
		System.out.println("Sending DrawToEnd: ");
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer(1 << 30));
		master.sendDataObject(dat);
	}

	public void sendUseAmphore() {
		System.out.println("Sending AmphoreTurn: ");
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer(6 << 28));
		master.sendDataObject(dat);
	}

	/**
	 * Ignores cells with a negative coordinate. Example: (3, 5) is sent as (3 << 28) | 3 | (5 <<
	 * 8) = 0x30000503, followed by the number of selected icons of each resource kind.
	 */
	public void sendPlace(int x, int y) {
		if (x <= -1 || y <= -1)
			return;
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer((3 << 28) | x | (y << 8)));
		int[] bRS = new int[4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < selRS[i].length; j++) {
				if (selRS[i][j])
					bRS[i]++;
			}
		}
		dat.v.addElement(bRS);
		master.sendDataObject(dat);
	}

	/**
	 * Rotation of the build preview, increased by each meta click; it is only taken modulo 6 where
	 * it is used, and sent unreduced.
	 */
	int rot = 0;

	/**
	 * Packs x and y into the low two bytes and rot from bit 16: (3, 5) with rot 2 gives
	 * 0x50020503.
	 */
	public void sendAnbau(int x, int y) {
		de.Data dat = master.makeData(450);
		dat.v.addElement(new Integer((5 << 28) | (x & 0xff) | ((y & 0xff) << 8) | (rot << 16)));
		master.sendDataObject(dat);
	}

	/**
	 * Converts panel coordinates into a cell by removing the map pan and field origin, using 48 px
	 * rows and a 32 px shift on odd rows. Example: (100, 70) gives row 54 / 48 = 1, odd, so column
	 * (100 - 32) / 64 = 1. Integer division truncates toward zero, so the 16 px strip above row 0
	 * still maps to row 0. A new Point is returned on every call.
	 */
	public Point getXY(int x, int y, boolean everywhere) {

		x -= kartenPosX;
		y -= kartenPosY;
		x -= feldX;
		y -= feldY;
		int ly = (y - 16) / 48;
		int off = 0;
		if ((ly & 1) == 1) {
			off = 32;
		} else {
			off = 0;
		}
		int lx = (x - off) / eckSize;
		return new Point(lx,ly);
	}

	/**
	 * Cell under the mouse, or (-1000, -1000) while the mouse is over a player box, which paint
	 * uses to show the active piece's label.
	 */
	Point overPoint = null;
	int currentCursor = 0;
	/**
	 * Called when the mouse cursor moves without any buttons being pressed.
	 * 
	 * @param ev
	 *            The java event (AWT);
	 * @param x
	 *            X coordinate relative to the upper left corner of the board.
	 * @param y
	 *            Y coordinate relative to the upper left corner of the board.
	 */
	public boolean mouseMove(Event ev, int x, int y) {
		// The overlay in master.to gets the event first; if it consumes it, the board only
		// repaints.
		if (master.to.mouseMove(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);

		int cursorChange = currentCursor;

		// The resize handle of each small plan is a 20 px wide band around its left edge. Example:
		// with planHoehe 48 the scale is 48 / 560, so the first plan spans y 8 to (int)(8 + 25.7 +
		// 4) = 37.
		int oy = 8;
		int ox = myWidth() - 9;
		cursorChange = 0;
		for (int i = 0; i < anzMitSpieler; i++) {
			double size1 = (double) planHoehe[i] / (auslagenW + 10);
			int sy = oy;
			oy += auslagenH * size1 + 4;
			ox = myWidth() - 9 - (int) ((auslagenW + 10) * size1);

			if (x < ox + 10 && x > ox - 10 && y > sy && y < oy) {
				cursorChange = 1;
				break;
			}

		}
		// The cursor object is replaced only when the hover state changes.
		if (cursorChange != currentCursor) {
			if (cursorChange == 0)
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			if (cursorChange == 1)
				this.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
			currentCursor = cursorChange;
		}

		// With no plan open the hover tracks map cells; with a plan open it tracks that plan's
		// slots.
		if (openPlan == -1) {
			for (int i = 0; i < anzMitSpieler; i++) {
				if (x >= kaesten[i].x && y >= kaesten[i].y && x < kaesten[i].x + 110 && y < kaesten[i].y + 53) {
					if (overPoint != null && overPoint.x != -1000 && overPoint.y != -1000) {
						overPoint = new Point(-1000, -1000);
						repaint();
					}

					return true;
				}
			}
			Point p = getXY(x, y, anbau);

			// Because getXY returns a fresh Point, overPoint == p holds only when overPoint was
			// just replaced, so only a change of cell causes a repaint.
			if (p == null && overPoint != null || p != null && overPoint == null)
				overPoint = p;
			else if (p != null && overPoint != null && (p.x != overPoint.x || p.y != overPoint.y)) {
				overPoint = p;
			}
			if (overPoint == p) {
				repaint();
			}
			return true;
		} else {
			ox = openPlanPos.x;
			oy = openPlanPos.y;
			// The open plan plus a 5 px margin keeps it open; leaving that area closes it.
			if (x >= ox - 5 && y >= oy - 5 && x <= ox + auslagenW + 5 && y <= oy + auslagenH + 5) {
				boolean overPiece = false;
				for (int u = 0; u < ausl.length; u++) {
					for (int z = 0; z < ausl[u].length; z++) {

						int wox = ox + auslagenCoor[u][z][0] + auslagenOff[u][0];
						int woy = oy + auslagenCoor[u][z][1] + auslagenOff[u][1];

						// planU and planZ name the hovered slot for the tooltip in paint; a
						// repaint happens only when the hovered slot changes.
						if (x > wox && x < wox + pieceSize && y > woy && y < woy + pieceSize) {
							overPiece = true;
							if (planU != u || planZ != z) {
								planU = u;
								planZ = z;
								repaint();
							}
						}
					}
				}
				if (!overPiece && planU != -1) {
					planU = -1;
					planZ = -1;
					repaint();
				}
				return true;
			} else {
				openPlan = -1;
				repaint();
				return true;
			}
		}
	}

	/**
	 * Hovered slot of the open plan as column and slot index, -1 when none.
	 */
	int planU = -1;
	int planZ = -1;
	/**
	 * Index of the player whose plan is shown enlarged, or -1; openPlanPos is its top-left corner.
	 */
	int openPlan = -1;
	Point openPlanPos = new Point(0, 0);

	/**
	 * Called when the mouse is dragged over the board. Moves a player box,
	 * resizes a small plan or scrolls the map.
	 * 
	 * @param ev
	 *            The java event (AWT);
	 * @param x
	 *            X coordinate relative to the upper left corner of the board.
	 * @param y
	 *            Y coordinate relative to the upper left corner of the board
	 */

	public boolean mouseDrag(Event ev, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// A box move started in mouseDown takes precedence over a plan resize, which takes
		// precedence over panning the map.
		if (moveKasten > -1) {
			kaesten[moveKasten].x -= downX - x;
			kaesten[moveKasten].y -= downY - y;
			downX = x;
			downY = y;
			repaint();
			return true;
		}
		if (dragSchild > -1) {
			// Dragging left widens the plan; widths are kept between 9 and 99 px.
			if ((planHoehe[dragSchild] + downX - x) > 8 && (planHoehe[dragSchild] + downX - x) < 100) {
				planHoehe[dragSchild] += downX - x;
			}
			downX = x;
			downY = y;
			repaint();
			return true;
		}
		scroll = false;

		int fx = kartenPosX;
		int fy = kartenPosY;

		// Panning starts only after the mouse has moved more than 4 px from the press point, and
		// it sets noClick so the release is not taken as a click.
		if ((downX0 - x) < -4 || (downX0 - x) > 4 || (downY0 - y) < -4 || (downY0 - y) > 4) {
			noClick = true;
			kartenPosX -= downX - x;
			kartenPosY -= downY - y;
			// An axis reverts to its value before this step when the map would lie completely left
			// of or above the panel, or start beyond its right or bottom edge.
			if (kartenPosX < -kartenWidth) {
				kartenPosX = fx;
			}
			if (kartenPosY < -kartenHeight) {
				kartenPosY = fy;
			}
			if (kartenPosX > myWidth()) {
				kartenPosX = fx;
			}
			if (kartenPosY > myHeight()) {
				kartenPosY = fy;
			}
			downX = x;
			downY = y;
			repaint();
		}
		return true;
	}

	int kartenPosX = 0;
	int kartenPosY = 0;
	int kartenWidth = 0;
	int kartenHeight = 0;

	boolean scroll = false;
	/**
	 * Set when a press became a drag or a box move; mouseUp then ignores the release.
	 */
	boolean noClick = true;

	/**
	 * downX and downY follow the mouse at every drag step, while downX0 and downY0 keep the press
	 * point.
	 */
	int downX = -1;
	int downY = -1;
	int downX0 = -1;
	int downY0 = -1;
	int moveKasten = -1;
	int dragSchild = -1;

	/**
	 * Called when the mouse button is pressed over the board.
	 * 
	 * @param ev
	 *            The java event (AWT);
	 * @param x
	 *            X position of the mouse cursor in the board
	 * @param y
	 *            Y position of the mouse cursor in the board
	 * @return true if the message is processed and should not be passed on to
	 *         the Client object.
	 */
	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// Records the press point and decides whether this press moves a player box or resizes a
		// small plan; every press returns true.
		downX = x;
		downY = y;
		downX0 = x;
		downY0 = y;
		noClick = false;
		moveKasten = -1;

		// The 5 px strip just above a box is its handle.
		for (int i = 0; i < anzMitSpieler; i++) {
			if (kaesten[i] != null && x >= kaesten[i].x && x < kaesten[i].x + 110 && y >= kaesten[i].y - 5
					&& y < kaesten[i].y) {
				moveKasten = i;
				noClick = true;
				break;
			}
		}

		// The same handle geometry as in mouseMove decides which small plan the following drag
		// resizes.
		dragSchild = -1;
		int oy = 8;
		int ox = myWidth() - 9;
		for (int i = 0; i < anzMitSpieler; i++) {
			double size1 = (double) planHoehe[i] / (auslagenW + 10);
			int sy = oy;
			oy += auslagenH * size1 + 4;
			ox = myWidth() - 9 - (int) ((auslagenW + 10) * size1);

			if (x < ox + 10 && x > ox - 10 && y > sy && y < oy) {
				dragSchild = i;
				break;
			}
		}
		return true;
	}

	/**
	 * Called when the mouse is released over the board without a drag in
	 * between.
	 * 
	 * @param ev
	 *            the Java event (AWT)
	 * @param x
	 *            x position of the mouse cursor in the board
	 * @param y
	 *            y position of the mouse cursor in the board
	 * @return true if the message is processed and should not be passed on to
	 *         the Client object.
	 */

	public boolean mouseUp(Event ev, int x, int y) {
		// Handles a click in priority order: meta click, open-plan slots, resource icons, turn
		// buttons, box areas, then the map cell.
		x = master.convert(x);
		y = master.convert(y);
		if (!noClick) {

			// The press point is used instead of the release point, so movement of up to 4 px does
			// not change the target.
			x = downX0;
			y = downY0;

			// AWT sets the meta modifier for right-button clicks; these only rotate the build
			// preview.
			if (ev.metaDown()) {
				rot++;
				repaint();
				return true;
			}
			// Only the mover clicking their own open plan can act on it; any other click inside it
			// is consumed without effect.
			if (openPlan > -1 && openPlan == myId && iAmPlaying) {
				int ox = openPlanPos.x;
				int oy = openPlanPos.y;
				// A copy of the slot types is consumed slot by slot so that two pieces of the same
				// type land on successive slots, matching the layout paint draws.
				int[][] tbs = new int[ausl.length][];
				for (int u = 0; u < tbs.length; u++) {
					tbs[u] = new int[ausl[u].length];
					System.arraycopy(ausl[u], 0, tbs[u], 0, ausl[u].length);
				}
				for (int i = 0; i < auslage[openPlan].size(); i++) {
					for (int u = 0; u < tbs.length; u++) {
						for (int z = 0; z < tbs[u].length; z++) {
							int w = auslage[openPlan].elementAt(i);
							// A click on the slot holding a set-aside piece sends that type back
							// from the plan.
							if (w == tbs[u][z]) {
								tbs[u][z] = 0;
								int wox = ox + auslagenCoor[u][z][0] + auslagenOff[u][0];
								int woy = oy + auslagenCoor[u][z][1] + auslagenOff[u][1];

								if (x > wox && x < wox + pieceSize && y > woy && y < woy + pieceSize) {
									sendVonPlan(w);
									openPlan = -1;
									return true;
								}
								break;
							} else if (tbs[u][z] == aktivesTeil && iAmPlaying) {
								int wox = ox + auslagenCoor[u][z][0] + auslagenOff[u][0];
								int woy = oy + auslagenCoor[u][z][1] + auslagenOff[u][1];

								if (x > wox && x < wox + pieceSize && y > woy && y < woy + pieceSize) {
									sendToAuslage();
									aktivesTeil = -1;
									return true;
								}
							}
						}
					}
				}

				return true;
			}

			// Icons are 28 px wide but placed 16 px apart, so they overlap; testing from the last
			// drawn icon backwards hits the one on top. Example: with ownRS {2, 0, 1, 0} a click
			// at x 40 lies in icons 1 and 2 and toggles icon 2 (kind 2).
			int c = ownRS[0] + ownRS[1] + ownRS[2] + ownRS[3] - 1;
			for (int i = 3; i >= 0; i--) {
				for (int j = ownRS[i] - 1; j >= 0; j--) {
					if (x >= 6 + c * 16 && y >= 6 && x < 6 + c * 16 + 28 && y < 38) {
						selRS[i][j] = !selRS[i][j];
						repaint();
						return true;
					}
					c--;
				}
			}

			// The buttons start one icon position after the last resource icon, as drawn in paint;
			// end turn is accepted even when iAmPlaying is false.
			c = ownRS[0] + ownRS[1] + ownRS[2] + ownRS[3] + 1;
			if (x >= 6 + c * 16 && y >= 6 && x < 6 + c * 16 + 28 && y < 38) {
				sendEndTurn();
				return true;
			} else if (iAmPlaying) {
				if (x >= 6 + c * 16 + 28 && y >= 6 && x < 6 + c * 16 + 28 + 28 && y < 38) {
					sendToAuslage();
					return true;
				} else if (x >= 6 + c * 16 + 28 + 28 && y >= 6 && x < 6 + c * 16 + 28 + 28 + 28 && y < 38) {
					sendDrawToEnd();
					return true;
				}
			}
			// Clicking the name row of a box toggles that player's plan.
			for (int sp = 0; sp < anzMitSpieler; sp++) {
				if (x >= kaesten[sp].x && y >= kaesten[sp].y + 32 && y < kaesten[sp].y + 49
						&& x < kaesten[sp].x + 110) {
					if (openPlan == -1) {
						openPlan = sp;
						playSound(5);
						// The plan is centred on the click and moved back inside the panel: a
						// click at (100, 60) gives (-175, -90), clamped to (0, 0).
						int plX = x - (auslagenW / 2);
						int plY = y - (auslagenH / 2);
						if (plX < 0)
							plX = 0;
						if (plY < 0)
							plY = 0;
						if (plX + auslagenW > myWidth()) {
							plX = myWidth() - auslagenW;
						}
						if (plY + auslagenH > myHeight()) {
							plY = myHeight() - auslagenH;
						}
						openPlanPos = new Point(plX, plY);
					} else
						openPlan = -1;
					repaint();
					return true;
				}
			}
			if (iAmPlaying) {
				if (x >= kaesten[myId].x - 22 && y >= kaesten[myId].y + 24 && x < kaesten[myId].x
						&& y < kaesten[myId].y + 53) {
					sendUseAmphore();
					return true;
				} else if (x >= kaesten[myId].x + 5 && y >= kaesten[myId].y && y < kaesten[myId].y + 30
						&& x < kaesten[myId].x + 105) {
					// The top strip of the own box holds four 25 px slots: an offset of 60 px
					// selects slot 60 / 25 = 2.
					sendAufdecken((x - (kaesten[myId].x + 5)) / 25);
					return true;
				}
				// Any other click while playing targets the map cell under the press point.
				Point p = getXY(x, y, anbau);
				if (p != null) {
					if (!anbau)
						sendPlace(p.x, p.y);
					else
						sendAnbau(p.x, p.y);
				}
			}

			// false lets the Client handle the click.
			return false;
		}
		return true;
	}

	/**
	 * Writes val into the first still-empty slot accepting type w; when all its slots are filled,
	 * the piece is not recorded.
	 */
	public void putOnPlan(int[][] tbs, int w, int val) {
		for (int u = 0; u < tbs.length; u++) {
			for (int z = 0; z < tbs[u].length; z++) {
				if (w == ausl[u][z] && tbs[u][z] == 0) {
					tbs[u][z] = val;
					return;
				}
			}
		}
	}

	/**
	 * Fills slots in the order set-aside pieces, pieces on the field, then the active piece, so
	 * when slots run short the later groups lose out.
	 */
	public void makePlan(int nr) {
		System.err.println("Making plan for  : " + nr);
		int[][] tbs = new int[ausl.length][];
		for (int u = 0; u < tbs.length; u++) {
			tbs[u] = new int[ausl[u].length];
		}
		for (int i = 0; i < auslage[nr].size(); i++) {
			int w = auslage[nr].elementAt(i);
			putOnPlan(tbs, w, 1);
		}
		for (int i = 0; i < aufFeld[nr].size(); i++) {
			putOnPlan(tbs, aufFeld[nr].elementAt(i), 2);
		}
		// Only the current player's plan shows the active piece.
		if (nr == currentPlayer) {
			putOnPlan(tbs, aktivesTeil, 3);
		}

		plan[nr] = tbs;
	}

	int[] planHoehe = new int[4];

	/**
	 * Draws player nr's scaled plan at the right edge, below the plans of all lower-numbered
	 * players, as one oval per slot coloured by its plan state.
	 */
	public void drawSmallPlan(int nr) {
		int neuH = planHoehe[nr];
		int oy = 8;
		int ox = myWidth() - 9;
		double size = (double) neuH / (auslagenW + 10);
		// Sums the heights of the earlier plans the same way mouseMove and mouseDown do, so the
		// handles line up with the drawing.
		for (int i = 0; i < nr; i++) {
			double size1 = (double) planHoehe[i] / (auslagenW + 10);

			oy += auslagenH * size1 + 4;
		}
		ox -= (int) ((auslagenW + 10) * size);
		Color[] planCol = { Color.gray.darker(), Color.white, Color.red, Color.green };
		// The clip limits the two background tiles to the plan rectangle; backG is fetched again
		// from master before the frame and ovals are drawn.
		backG.clipRect(ox, oy, (int) ((auslagenW + 10) * size), (int) ((auslagenH + 10) * size));
		backG.drawImage(attikaImg[18], ox, oy, ox + 78, oy + 113, 78 * nr, 0, 78 * (nr + 1), 113, null);
		backG.drawImage(attikaImg[18], ox + 78, oy, ox + 78 + 78, oy + 113, 78 * nr, 0, 78 * (nr + 1), 113, null);
		backG = master.getOffScreenGraphics();
		backG.setColor(Color.black);
		backG.drawRect(ox, oy, (int) ((auslagenW + 10) * size), (int) ((auslagenH + 10) * size));
		backG.drawRect(ox - 2, oy - 2, (int) ((auslagenW + 10) * size + 4), (int) ((auslagenH + 10) * size + 4));
		backG.setColor(Color.white);
		backG.drawRect(ox - 1, oy - 1, (int) ((auslagenW + 10) * size + 2), (int) ((auslagenH + 10) * size + 2));
		for (int u = 0; u < plan[nr].length; u++) {
			for (int z = 0; z < plan[nr][u].length; z++) {
				backG.setColor(planCol[plan[nr][u][z]]);
				// The 14 px shift and the scale place each oval roughly where the slot lies in the
				// full plan.
				int wox = auslagenCoor[u][z][0] + auslagenOff[u][0] + 14;
				int woy = auslagenCoor[u][z][1] + auslagenOff[u][1] + 14;
				backG.fillOval((int) (ox + wox * size), (int) (oy + woy * size), (int) (pieceSize * size),
						(int) (pieceSize * size));
				backG.setColor(Color.black);
				backG.drawOval((int) (ox + wox * size), (int) (oy + woy * size), (int) (pieceSize * size),
						(int) (pieceSize * size));
			}
		}
	}

	/**
	 * Finds the first slot whose entry equals w, marks it used by setting it to 0, and returns its
	 * position inside the plan, or null when no such slot is left.
	 */
	public Point getOnPlan(int[][] tbs, int w) {
		for (int u = 0; u < tbs.length; u++) {
			for (int z = 0; z < tbs[u].length; z++) {
				if (w == tbs[u][z]) {
					tbs[u][z] = 0;

					int wox = auslagenCoor[u][z][0] + auslagenOff[u][0];
					int woy = auslagenCoor[u][z][1] + auslagenOff[u][1];
					return new Point(wox, woy);
				}
			}
		}
		return null;
	}

	/**
	 * Set by message 450 and cleared by buildUpFieldImg, so paint redraws the cached map only
	 * after new map data.
	 */
	boolean newData = false;
	Image playField;
	int feldWidth = 0;
	int feldHeight = 0;
	int feldX = 0; // Pos of first Feld relative;
	int feldY = 0;

	/**
	 * Paints in layers: background, map, frame and text, highlights, resource icons and buttons,
	 * hover tooltip, build preview, active piece, player boxes, open plan, small plans;
	 * master.drawRest(g) then finishes the frame.
	 */
	public void paint(Graphics g) {

		backG = master.getOffScreenGraphics();
		backG.setFont(baseFont);

		if (newData)
			buildUpFieldImg();
		// Background tiles are aligned with the map pan and drawn only outside the map: kartenPosX
		// 300 starts at 300 % 128 - 128 = -84.
		for (int x = (kartenPosX % 128) - 128; x < myWidth(); x += 128) {
			for (int y = (kartenPosY % 96) - 96; y < myHeight(); y += 96) {
				if (x < kartenPosX || x >= kartenPosX + kartenWidth || y < kartenPosY || y >= kartenPosY + kartenHeight)
					backG.drawImage(attikaImg[17], x, y, null);
			}
		}
		// Karte
		if (playField != null) {
			backG.drawImage(playField, kartenPosX, kartenPosY, null);

		}
		backG.drawImage(attikaImg[19], 6, myHeight() - 187, null);
		backG.setColor(Color.white);
		backG.drawRect(4, 4, myWidth() - 9, myHeight() - 9);
		backG.drawRect(5, 5, myWidth() - 11, myHeight() - 11);
		backG.setColor(Color.black);
		backG.drawRect(2, 2, myWidth() - 5, myHeight() - 5);
		backG.drawRect(3, 3, myWidth() - 7, myHeight() - 7);
		backG.drawRect(6, 6, myWidth() - 13, myHeight() - 13);

		backG.setColor(new Color(0, 80, 0));

		// Each text is drawn twice, dark green and then light green one pixel up-left, to give it
		// a shadow.
		if (currentPlayer > -1 && spielerName[currentPlayer] != null)
			backG.drawString(spielerName[currentPlayer], 87, myHeight() - 9 - 13);
		backG.drawString(aktionStr, 81, myHeight() - 9);
		backG.setColor(new Color(170, 255, 48));
		if (currentPlayer > -1 && spielerName[currentPlayer] != null)
			backG.drawString(spielerName[currentPlayer], 86, myHeight() - 10 - 13);
		backG.drawString(aktionStr, 80, myHeight() - 10);

		// The reference is read once so the loop works on one vector even if run replaces
		// showGruppe meanwhile.
		Vector shownGruppe = showGruppe;
		if (shownGruppe.size() > 0) {
			for (int i = 0; i < shownGruppe.size(); i++) {
				Point p = (Point) shownGruppe.elementAt(i);
				int x = p.x;
				int y = p.y;
				// Odd rows are shifted right by half a cell, matching getXY.
				int off = feldX + (((y) & 1) * (eckSize / 2)) + kartenPosX;

				backG.setColor(Color.white);
				// The 24 px sprite steps through 9 frames as frame advances.
				backG.drawImage(attikaImg[14], x * eckSize + off + eckSize / 2 - 12, y * 48 + 0 + kartenPosY, x
						* eckSize + off + eckSize / 2 - 12 + 24, y * 48 + 10 + kartenPosY + 24,
						frame % 9 * 24, 0, frame % 9 * 24 + 24, 34, null);
			}

		}

		// Each resource kind has a 28 px column in attikaImg[3]; the upper half is the unselected
		// and the lower half the selected icon.
		int c = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < ownRS[i]; j++) {
				if (!selRS[i][j])
					backG.drawImage(attikaImg[3], 6 + c * 16, 6, 6 + c * 16 + 28, 38, i * 28, 0, i * 28 + 28, 32, null);
				else
					backG.drawImage(attikaImg[3], 6 + c * 16, 6, 6 + c * 16 + 28, 38, i * 28, 32, i * 28 + 28, 64, null);
				c++;
			}

		}
		// Leaves one icon position empty before the buttons, matching the click test in mouseUp.
		c++;
		if (iAmPlaying) {
			backG.drawImage(attikaImg[3], 6 + c * 16, 6, 6 + c * 16 + 28, 38, 112, 32, 140, 64, null);
			if (aktivesTeil > -1)
				backG.drawImage(attikaImg[16], 6 + c * 16 + 28, 6, null);
			// Bits 16-19 of this player's stacks value hold the amphora count.
			int myAnzAmphoren = (stacks[myId] >> 16) & 15;
			if (myAnzAmphoren > 0 && aktionen > 0)
				backG.drawImage(attikaImg[20], 6 + c * 16 + 28 + 28, 6, null);
		}
		if (overPoint != null) {
			int x = overPoint.x;
			int y = overPoint.y;
			// Tooltips are only shown for pieces (values 1 to 126).
			if (x < feldWidth && y < feldHeight && x >= 0 && y >= 0 && feld[x][y] > 0 && feld[x][y] < 127) {

				int off = feldX + (((y) & 1) * (eckSize / 2)) + kartenPosX;
				// The label sheet has 27 px rows per type; type 10 uses rows 25 to 28, one per
				// player colour.
				int typ = ((feld[x][y] & 0x1f) == 10) ? (((feld[x][y] >> 5) & 3) + 25) : (feld[x][y] & 0x1f);
				backG.drawImage(attikaImg[11], x * eckSize + off + eckSize / 2 - 40, y * 48 + kartenPosY + 24, x
						* eckSize + off + eckSize / 2 - 40 + 81, y * 48 + kartenPosY + 27 + 24, 0, (typ - 1) * 27, 81,
						typ * 27, null);
			}
		}

		// Previews the build: the centre cell takes tile erweiterung[6], and each of the six
		// neighbours takes a tile from the 64 px columns of attikaImg[0].
		if (anbau && iAmPlaying && overPoint != null) { // nur in Eigener
														// Zug und nicht in
														// Auslage gucken
			int x = overPoint.x;
			int y = overPoint.y;
			int iId = erweiterung[6];
			int off = feldX + (((y) & 1) * (eckSize / 2)) + kartenPosX;
			backG.drawImage(attikaImg[0], x * eckSize + off, y * 48 + kartenPosY, x * eckSize + off + eckSize, y * 48
					+ 64 + kartenPosY, iId * 64, 0, iId * 64 + 64, 64, null);

			int[][] delta = (y & 1) == 1 ? deltaOdd : deltaEven;

			for (int i = 0; i < 6; i++) {
				// rot shifts which tile goes to which neighbour: with rot 1, neighbour 0 shows
				// erweiterung[1] and neighbour 5 shows erweiterung[0].
				iId = erweiterung[(i + rot) % 6];
				int ix = x + delta[i][0];
				int iy = y + delta[i][1];
				off = feldX + (((iy) & 1) * (eckSize / 2)) + kartenPosX;
				backG.drawImage(attikaImg[0], ix * eckSize + off, iy * 48 + kartenPosY, ix * eckSize + off + eckSize,
						iy * 48 + 64 + kartenPosY, iId * 64, 0, iId * 64 + 64, 64, null);
			}
		}

		if (aktivesTeil > -1) {
			int ox = kaesten[currentPlayer].x;
			int oy = kaesten[currentPlayer].y;
			backG.setColor(trBlack);
			boolean noDraw = true;
			if (overPoint != null && iAmPlaying) {
				int x = overPoint.x;
				int y = overPoint.y;
				// The active piece is previewed in the cell only over a bare tile (value above
				// 127), on a shadow oval.
				if (x < feldWidth && y < feldHeight && x >= 0 && y >= 0 && feld[x][y] != 0 && feld[x][y] > 127) {
					int off = feldX + (((y) & 1) * (eckSize / 2)) + kartenPosX;
					backG.fillOval(x * eckSize + off + 4, y * 48 + 4 + kartenPosY, pieceSize, pieceSize);
					backG.drawImage(attikaImg[2], x * eckSize + off, y * 48 + kartenPosY, x * eckSize + off + pieceSize,
							y * 48 + pieceSize + kartenPosY, (aktivesTeil - 1) * pieceSize, currentPlayer * pieceSize,
							aktivesTeil * pieceSize, (currentPlayer + 1) * pieceSize, null);
					noDraw = false;
				}
			}
			// Otherwise, once the mouse has moved at all, the active piece is drawn to the right
			// of the current player's box, with its label added while the mouse is over a box.
			if (noDraw) {
				if (overPoint != null) {
					backG.drawImage(attikaImg[2], ox + 110, oy - 5, ox + 110 + pieceSize, oy - 5 + pieceSize,
							(aktivesTeil - 1) * pieceSize, currentPlayer * pieceSize, aktivesTeil * pieceSize,
							(currentPlayer + 1) * pieceSize, null);
					if (overPoint.x == -1000 && overPoint.y == -1000) {
						int typ = (aktivesTeil == 10) ? (currentPlayer + 25) : aktivesTeil;
						backG.drawImage(attikaImg[11], ox + 110, oy + 53 - 27, ox + 110 + 81, oy + 53, 0,
								(typ - 1) * 27, 81, typ * 27, null);

					}
				}
			}
		}

		for (int sp = 0; sp < anzMitSpieler; sp++) {
			int ox = kaesten[sp].x;
			int oy = kaesten[sp].y;
			backG.drawImage(attikaImg[15], ox - 22, oy, null);
			// Example: stacks (3 << 20) | (2 << 16) | (5 << 3) | 1 gives 3 cards, 2 amphoras, slot
			// 0 showing 1 and slot 1 showing 5.
			int anzKarten = (stacks[sp] >> 20);
			int anzAmphoren = (stacks[sp] >> 16) & 15;
			drawBorderdString(backG, Color.white, Color.black, "" + anzKarten, ox - 11
					- backG.getFontMetrics().stringWidth("" + anzKarten) / 2, oy + 17);
			drawBorderdString(backG, Color.white, Color.black, "" + anzAmphoren, ox - 11
					- backG.getFontMetrics().stringWidth("" + anzAmphoren) / 2, oy + 52);
			backG.drawImage(attikaImg[1], ox, oy - 5, ox + 110, oy + 53, 0, sp * 53, 110, (sp + 1) * 53, null);
			drawBorderdString(backG, Color.white, Color.black, spielerName[sp], ox + 4, oy + 49);
			for (int slot = 0; slot < 4; slot++) {
				// Empty slots (value 0) are not drawn.
				int gr = (stacks[sp] >> (slot * 3)) & 7;
				if (gr > 0) {
					backG.drawImage(attikaImg[12], ox + 5 + 25 * slot, oy + 3, ox + 30 + 25 * slot, oy + 28, 0 + 25
							* slot, sp * 25, 25 + 25 * slot, (sp + 1) * 25, null);
					drawBorderdString(backG, Color.white, Color.black, "" + gr, ox + 19 + slot * 25, oy + 32);
				}
			}
			// This sits inside the player loop, so the highlights are drawn once per player box,
			// each time at the same cells; the sprite has 6 frames.
			if (vorg != null) {
				if (vorg.size() > 0) {
					for (int i = 0; i < vorg.size(); i++) {
						Point p = (Point) vorg.elementAt(i);
						int x = p.x;
						int y = p.y;
						int off = feldX + (((y) & 1) * (eckSize / 2)) + kartenPosX;
						backG.setColor(Color.white);
						backG.drawImage(attikaImg[13], x * eckSize + off + eckSize / 2 - 12, y * 48 + 10 + kartenPosY,
								x * eckSize + off + eckSize / 2 - 12 + 24, y * 48 + 10 + kartenPosY + 24, frame % 6
										* 24, 0, frame % 6 * 24 + 24, 24, null);
					}
				}
			}
		}
		// The enlarged plan covers everything drawn before it except the small plans.
		if (openPlan > -1) {
			int ox = openPlanPos.x;
			int oy = openPlanPos.y;
			backG.clipRect(ox - 5, oy - 5, auslagenW + 10, auslagenH + 10);
			// Fills the plan area with 78 by 113 tiles from player openPlan's column of
			// attikaImg[18].
			for (int px = 0; px < auslagenW + 10; px += 78) {
				for (int py = 0; py < auslagenH + 10; py += 113) {
					backG.drawImage(attikaImg[18], ox - 5 + px, oy - 5 + py, ox - 5 + px + 78, oy - 5 + py + 113, 78
							* openPlan, 0, 78 * (openPlan + 1), 113, null);
				}
			}
			backG = master.getOffScreenGraphics();
			backG.setColor(Color.black);
			backG.drawRect(ox - 5, oy - 5, auslagenW + 10, auslagenH + 10);
			for (int u = 0; u < 7; u++) {
				backG.drawImage(attikaImg[4 + u], ox + auslagenOff[u][0], oy + auslagenOff[u][1], null);
			}
			// A fresh copy of the slot types is consumed by getOnPlan so repeated types go to
			// successive slots, as in mouseUp.
			int[][] tbs = new int[ausl.length][];
			for (int u = 0; u < tbs.length; u++) {
				tbs[u] = new int[ausl[u].length];
				System.arraycopy(ausl[u], 0, tbs[u], 0, ausl[u].length);
			}
			for (int i = 0; i < auslage[openPlan].size(); i++) {
				int w = auslage[openPlan].elementAt(i);

				Point p = getOnPlan(tbs, w);
				if (p != null)
					backG.drawImage(attikaImg[2], ox + p.x, oy + p.y, ox + p.x + pieceSize, oy + p.y + pieceSize,
							(w - 1) * pieceSize, openPlan * pieceSize, w * pieceSize, openPlan * pieceSize + pieceSize,
							null);
			}
			backG.setColor(Color.red);
			// The extra last pass outlines the slot of the active piece in green; when not
			// playing, -109 matches no slot type.
			for (int i = 0; i < aufFeld[openPlan].size() + 1; i++) {
				int w = iAmPlaying ? aktivesTeil : -109;// Kolidiert so mit
														// keinem
				if (i < aufFeld[openPlan].size())
					w = aufFeld[openPlan].elementAt(i);
				else {
					backG.setColor(Color.green);
				}
				Point p = getOnPlan(tbs, w);
				if (p != null) {

					backG.drawOval(ox + p.x - 1, oy + p.y - 1, pieceSize + 2, pieceSize + 2);
					backG.drawOval(ox + p.x - 1, oy + p.y, pieceSize + 2, pieceSize);
					backG.drawOval(ox + p.x, oy + p.y - 1, pieceSize, pieceSize + 2);
					backG.drawOval(ox + p.x, oy + p.y, pieceSize, pieceSize);
				}
			}
			// Shows the label of the hovered slot's type, using the same per-colour rows for type
			// 10.
			if (planU >= 0 && planZ >= 0) {
				int typ = ausl[planU][planZ];
				typ = typ == 10 ? openPlan + 25 : typ;
				System.out.println("planTyp: " + typ);
				int wox = ox + auslagenCoor[planU][planZ][0] + auslagenOff[planU][0];
				int woy = oy + auslagenCoor[planU][planZ][1] + auslagenOff[planU][1];
				backG.drawImage(attikaImg[11], wox + 28 - 40, woy + 28, wox + 28 - 40 + 81, woy + 28 + 27, 0,
						(typ - 1) * 27, 81, typ * 27, null);
			}
		}

		// Small plans are drawn last, so they stay on top of the open plan.
		for (int i = 0; i < anzMitSpieler; i++) {
			drawSmallPlan(i);
		}
		master.drawRest(g);
	}

	/**
	 * Renders the whole map into playField once, sized to cover all cells including the odd-row
	 * shift.
	 */
	public void buildUpFieldImg() {
		feldHeight = feld[0].length;
		feldWidth = feld.length;
		// Example: 9 columns give (4 + 1) * 128 = 640 px, covering 9 * 64 + 32 = 608; 7 rows give
		// 4 * 96 = 384 px, covering 6 * 48 + 64 = 352.
		kartenWidth = (feldWidth / 2 + 1) * (2 * eckSize);
		kartenHeight = (feldHeight / 2 + 1) * (2 * 48);

		if (playField != null) {
			playField.flush();
			playField = null;
		}
		// Retries until createImage returns an image.
		while (playField == null)
			playField = master.createImage(kartenWidth, kartenHeight);
		Graphics back = playField.getGraphics();
		for (int x = 0; x < kartenWidth; x += 128) {
			for (int y = 0; y < kartenHeight; y += 96) {
				back.drawImage(attikaImg[17], x, y, null);
			}
		}

		int off = 0;
		for (int y = 0; y < feldHeight; y++) {
			if ((y & 1) == 1)
				off = (eckSize / 2);
			else
				off = 0;
			for (int x = 0; x < feldWidth; x++) {
				int col = 0;
				int typ = -1;
				// Tiles use column (value & 0xf) of attikaImg[0] after the decrement below: 130
				// gives column 2. Pieces use column 0 with the piece sprite on top, and 0 draws
				// nothing.
				int iId = feld[x][y] > 127 ? (feld[x][y] & 0xf) + 1 : 0;

				// 136 would give column 8 by the mask, but is forced to column 5.
				if (feld[x][y] == 136) {
					iId = 6;
				} else if (feld[x][y] < 128 && feld[x][y] > 0) {
					col = (feld[x][y] >> 5) & 3;
					typ = feld[x][y] & 0x1f;
					iId = 1;
				}
				if (iId > 0) {
					iId--;
					back.drawImage(attikaImg[0], x * eckSize + off, y * 48, x * eckSize + off + eckSize, y * 48 + 64, iId * 64, 0,
							iId * 64 + 64, 64, null);
					if (typ > 0)
						back.drawImage(attikaImg[2], x * eckSize + off + 4, y * 48 + 4, x * eckSize + off + pieceSize + 4,
								y * 48 + pieceSize + 4, (typ - 1) * pieceSize, col * pieceSize, typ * pieceSize, col
										* pieceSize + pieceSize, null);
				}

			}
		}
		back.dispose();
		newData = false;
	}

}
