/*
 * Client-side panel for a turn-based board game on a 10×10 grid: it shows the shared board, the
 * local player's hand and several movable windows, and turns mouse input into packed integer
 * actions. getData queues incoming updates into history. The run thread applies them one at a time
 * through getBoard, but only while no animation is playing, and then plays any flying-object
 * animation they carry. Outgoing actions go through sendAufbau, sendAction or sendMove, and the
 * gelegt flag blocks further sends until the next update arrives. Every layout array ending in Org
 * holds coordinates for a 1220-pixel-wide board; scalePics rescales these and the images to the
 * current width before paint draws into the master's off-screen graphics.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.util.Vector;

/**
 * Event handlers run on the AWT thread while run polls on its own thread, and both touch the same
 * state fields. getData, the three send methods and scalePics are synchronized on this panel.
 */
public class OrigoBoard extends LocalPanel implements ClientPanel, Runnable {

	private static final long serialVersionUID = 2078557221479445475L;

	static final int mitsp = 5;

	/**
	 * Board size: feld, bewegt, possible and karte are all indexed [row][column] within these
	 * bounds, and hit tests split the feldXY width and height into tenths.
	 */
	static final int ZEILEN = 10;

	static final int SPALTEN = 10;

	/**
	 * Phase bit tested with phase & KAMPF. When it is set, button 6 is enabled and hand cards can
	 * be toggled for the fight.
	 */
	static final int KAMPF = 32;

	/**
	 * Phase bit 64: when set, the fight window is open, button 7 is available, and iAmPlaying
	 * follows the side chosen by kaempfer instead of currentPlayer.
	 */
	static final int KAMPFPASS = 64;

	/**
	 * Phase value compared for equality. During it the acting player sees the selection window,
	 * and clicking a row sends action 8.
	 */
	static final int WAHL = 128;

	/**
	 * Phase value compared for equality. During it a click on any cell sends action 0, and the
	 * status text counts placed chips against aufbauLimit.
	 */
	static final int AUFBAU = 256;

	/**
	 * Region numbers in karte below this value are lands, each with a gegruendet flag and a region
	 * card bit at 20 + region. Numbers from this value upward are only matched by the card -1, and
	 * in a fight they count only when gebietVoll reports them full.
	 */
	static final int WASSER = 12;

	/**
	 * Chip limit per player count, read as aufbauLimit[anzMitSpieler] in the building phase text;
	 * the array covers counts 0 to 5.
	 */
	static final int[] aufbauLimit = { 12, 12, 12, 8, 5, 4 };

	/**
	 * Card codes indexed by drawObj as karten[obj - 11]. Bits 0 to 9 mark rows, bits 10 to 19
	 * columns and bits 20 to 31 region numbers 0 to 11, while -1 and -2 are special cards. For
	 * example, 4 | 8 is a row card for rows 2 and 3, and 1 << 31, equal to Integer.MIN_VALUE, is
	 * the card for region 11.
	 */
	static final int[] karten = { 1, 2, 2, 4, 4, 4, 8, 8, 8, 16, 16, 32, 32,
			64, 64, 128, 128, 256, 512, 1 | 2, 4 | 8, 16 | 32, 32 | 64,
			64 | 128, 256 | 512, 4 | 8 | 16, 1 << 10, 1 << 11, 1 << 11,
			1 << 12, 1 << 13, 1 << 13, 1 << 14, 1 << 14, 1 << 15, 1 << 15,
			1 << 16, 1 << 16, 1 << 16, 1 << 17, 1 << 17, 1 << 18, 1 << 18,
			1 << 19, 1 << 19, 1 << 10 | 1 << 11, 1 << 11 | 1 << 12,
			1 << 13 | 1 << 14, 1 << 15 | 1 << 16, 1 << 17 | 1 << 18,
			1 << 18 | 1 << 19, 1 << 10 | 1 << 11 | 1 << 12, 1 << 20,
			1 << 20, 1 << 21, 1 << 22, 1 << 23, 1 << 23, 1 << 24, 1 << 25,
			1 << 25, 1 << 26, 1 << 26, 1 << 27, 1 << 28, 1 << 29, 1 << 29,
			1 << 30, 1 << 30, 1 << 31, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2,
			-2, -2, -2 };

	/**
	 * Region number of every cell, indexed [row][column]. Values 0 to 11 are lands and higher
	 * values are WASSER regions. A cell's value is also its bubble text index on hover; for
	 * example, cell (2,4) belongs to region 3.
	 */
	static final int[][] karte = {
			{ 12, 12, 12, 12, 2, 2, 2, 13, 5, 5 },
			{ 12, 0, 12, 1, 3, 2, 2, 13, 5, 5 },
			{ 0, 0, 12, 1, 3, 3, 2, 4, 5, 5 },
			{ 0, 0, 0, 1, 3, 3, 4, 4, 5, 5 },
			{ 14, 0, 0, 1, 3, 3, 4, 8, 8, 17 },
			{ 14, 6, 6, 6, 3, 7, 7, 7, 8, 8 },
			{ 9, 6, 6, 6, 10, 10, 7, 11, 8, 17 },
			{ 9, 9, 6, 6, 10, 10, 10, 11, 11, 17 },
			{ 9, 9, 15, 15, 15, 15, 10, 10, 11, 11 },
			{ 9, 9, 9, 15, 15, 15, 10, 16, 16, 11 } };

	int namenSize = 36;

	int namenSizeKl = 16;

	/**
	 * Board geometry at the reference width: [0],[1] top left of the grid, [2],[3] grid width and
	 * height, [4],[5] chip size, [6],[7] chip offset inside a cell, and [16] the margin used when
	 * the fight window copies the board.
	 */
	int[] feldXYOrg = { 83, 83, 624, 624, 62, 62, 4, 4, 2, 2, 47, 47,
			23, 23, 45, 45, 30 };

	/**
	 * Hand card geometry: [0],[1] top left of the first slot, [2],[3] card size and slot step,
	 * [4], [6], [8] with [5] the positions of up to three shields, [10],[11] the label offset
	 * inside a shield, [12],[13] shield size and [14],[15] label size.
	 */
	int[] karteXYOrg = { 780, 172, 280, 60, 230, 11, 190, 11, 150, 11, 4, 4,
			40, 41, 32, 32 };

	/**
	 * Button column: [0],[1] top left, [3] vertical step between buttons, [4] width and [5] height
	 * of one state in the button image.
	 */
	int[] buttonXYOrg = { 1094, 172, 0, 100, 100, 100 };

	/**
	 * Score track: four corner points in [0] to [7] taken in order, [8] the length of one side,
	 * and [10],[11] an offset that getPunkteXY adds to every position.
	 */
	int[] leisteXYOrg = { 11, 740, 11, 11, 738, 11, 738, 738, 726, 28, 5, -11 };

	/**
	 * Player boxes: [0],[1] origin and [2],[3] box size. Players are laid out two per row, in
	 * column i & 1 and row i / 2.
	 */
	int[] spielerBoxXYOrg = { 787, 18, 210, 40 };

	/**
	 * Offsets inside a player box: name at [0],[1], icon at [2],[3], score right-aligned at
	 * [4],[5], chips centred at [6],[7] and card count at [8],[9].
	 */
	int[] boxXYOrg = { 4, 26, 152, 2, 156, 36, 172, 36, 192, 36 };

	/**
	 * Click area that toggles window 0 for every viewer, given as x, y, width and height.
	 */
	int[] abXYOrg = { 997, 91, 210, 40 };

	int[] okXYOrg = { 18, 454, 53, 15, 27, 519 };

	/**
	 * Text positions: [0],[1] centre of the draw pile count and [2],[3] start of the status line.
	 */
	int[] tafelXYOrg = { 1194, 164, 795, 164, 787, 154 };

	// derzeit verwendet:
	int[] okXY = { 18, 454, 53, 15, 27, 519 };

	/**
	 * The arrays without Org hold the values that scalePics computes for the current width; it
	 * overwrites every element each time it runs at a new width.
	 */
	int[] tafelXY = { 1094, 164, 690, 96, 680, 62 };

	int[] feldXY = { 83, 83, 624, 624, 62, 62, 42, 42, 2, 2, 47, 47, 23, 23,
			45, 45, 30 };

	int[] karteXY = { 787, 132, 280, 60, 230, 12, 190, 12, 150, 12, 4, 4, 40,
			41, 32, 32 };

	int[] buttonXY = { 1090, 140, 0, 105, 105, 105 };

	int[] leisteXY = { 11, 740, 11, 11, 738, 11, 738, 738, 726, 28, 0, -11 };

	int[] abXY = { 997, 51, 210, 40 };

	int[] spielerBoxXY = { 787, 11, 210, 40 };

	int[] boxXY = { 2, 26, 144, 2, 148, 40, 172, 40, 196, 40 };

	/**
	 * Window geometry per window index: [2] width and [3] height, plus further offsets each draw
	 * routine reads. Window 2 also uses [5] as row height and [7] as footer height, so its total
	 * height grows with anzMitSpieler.
	 */
	int[][] fensterXYOrg = {
			{ 80, 10, 748, 377, 68, 166, 30, 66, 686, 0 },
			{ 70, 10, 748, 412, 104, 104, 646, 100, 374, 100, 266, 130, 80,
					126, 530, 126, 222, 126, 520, 126, 272, 132 },
			{ 200, 100, 449, 87, 449, 55, 449, 61, 64, 0, 124, 40 } };

	/**
	 * Current window positions in [0],[1]. Slots [2],[3] hold the grab offset from the window
	 * corner, recorded when mouseDown starts a drag.
	 */
	int[][] feXY = { { 80, 10, -1, -1 }, { 70, 10, -1, -1 },
			{ 200, 100, -1, -1 } };

	/**
	 * Starting positions, read only when scalePics runs with oldSize 0; later rescales scale the
	 * current feXY values instead.
	 */
	int[][] feXYOrg = { { 80, 10, -1, -1 }, { 70, 10, -1, -1 },
			{ 200, 100, -1, -1 } };

	/**
	 * Scaled copy of fensterXYOrg with matching row lengths, filled by scalePics.
	 */
	int[][] fensterXY = { new int[10], new int[22], new int[12] };

	/**
	 * Land marker positions: pairs [2i],[2i+1] for lands 0 to 11, and [24],[25] a shared offset
	 * added to each.
	 */
	int[] laenderXYOrg = { 143, 265, 302, 265, 452, 137, 390, 328, 515, 295,
			640, 200, 265, 515, 476, 457, 640, 452, 140, 640, 390, 515, 640,
			640 - 3, -24, -40 };

	int[] laenderXY = { 143, 265, 302, 265, 452, 137, 390, 328, 515, 295,
			640, 200, 265, 515, 480, 467, 640, 452, 140, 640, 390, 515, 640,
			637, -27, -40 };

	Font fontDefault;

	Font smallFont;

	Font tafelFont;

	Graphics backG;

	/**
	 * True while images are loaded or rescaled; paint then shows the loading text instead of the
	 * board.
	 */
	boolean scaling = false;
	
	boolean sound = true;
	boolean startSound = false;

	/**
	 * Index 0 is the background and 2 + player id the player chips. Indexes 7 to 11 are the
	 * objects drawObj draws for codes 5 to 9, 12 is the land marker, 14 to 17 are window
	 * backgrounds and 18 is the start player sign.
	 */
	String[] imageNames = { "bg.jpg", "wertung.jpg", "schild0.png",
			"schild2.png", "schild4.png", "schild3.png", "schild1.png",
			"poep0.png", "poep2.png", "poep4.png", "poep3.png", "poep1.png",
			"tonne.png", "markit.png", "angriff.jpg", "spielerwahlo.jpg",
			"spielerwahlm.jpg", "spielerwahlu.jpg", "startspieler.png" };

	/**
	 * Indexes 0 to 5 are the normal action buttons and 6 and 7 the fight buttons. Each image
	 * stacks four states vertically, and drawKnopf picks one.
	 */
	String[] buttonNames = { "button1.jpg", "button5.jpg", "button4.jpg",
			"button0.jpg", "button2.jpg", "button3.jpg", "button6.jpg",
			"button7.jpg" };

	/**
	 * Indexes 0 and 1 are the row and column card faces, 2 + region the region cards, and 14 and
	 * 15 the cards -1 and -2. Index 16 is the shield, 20 + row and 30 + column are the shield
	 * labels, and 44 is the card back.
	 */
	String[] kartenNames = { "reihe.gif", "spalte.gif", "britannien.gif",
			"belgica.gif", "skandinavien.gif", "germanien.gif", "polen.gif",
			"baltikum.gif", "gallien.gif", "helvetien.gif", "dakien.gif",
			"hispanien.gif", "italien.gif", "dalmatien.gif", "schiff.gif",
			"bevoelkerung.gif", "stein.png", "karte0.jpg", "karte2.jpg",
			"karte1.jpg", "a.gif", "b.gif", "c.gif", "d.gif", "e.gif", "f.gif",
			"g.gif", "h.gif", "i.gif", "j.gif", "1.gif", "2.gif", "3.gif",
			"4.gif", "5.gif", "6.gif", "7.gif", "8.gif", "9.gif", "10.gif",
			"bar.png", "bg.png", "up.png", "down.png", "kartenbg.gif" };

	Image[] origoOrgImg = new Image[imageNames.length];

	Image[] origoImg = new Image[origoOrgImg.length];

	Image[] buttonOrgImg = new Image[buttonNames.length];

	Image[] buttonImg = new Image[buttonOrgImg.length];

	Image[] kartenOrgImg = new Image[kartenNames.length];

	Image[] kartenImg = new Image[kartenOrgImg.length];

	String[] spielerName = { " ", " ", " ", " ", " " };

	String[] phasentext;

	String[] localStrings;

	int abschnitt = 0;

	int round = 0;

	/**
	 * -1 before a game starts. Because -1 has every bit set, a phase & 64 test alone would match
	 * it, so the combat checks also require phase > -1.
	 */
	int phase = -1;

	/**
	 * Player id of the start player; paint marks that box, and window 0 shows that player's chip.
	 */
	int start = 0;

	int[] wertungsRound = new int[3];

	int[] punkte = new int[5];

	int[] chips = new int[5];

	IntVector cards = new IntVector();

	boolean[] ok = new boolean[5];

	boolean[] passed = new boolean[5];

	/**
	 * Orthogonal neighbour offsets as (row, column), used by hasContact and setHigh.
	 */
	int[][] nachbarn = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

	int[] actionDone = new int[4];

	int[] actionPos = new int[4];

	/**
	 * Founded flag per land 0 to 11. A land counts in fights and attacks only once founded, and
	 * paint draws a marker on it.
	 */
	boolean[] gegruendet = new boolean[12];

	/**
	 * Number of foundings; window 0 draws the 12 - gruendungen markers still left.
	 */
	int gruendungen = 0;

	int[][] bewegt = new int[ZEILEN][SPALTEN];

	/**
	 * Fight cards per side: index 0 is drawn on the left under currentPlayer's name, and index 1
	 * under opfer's name.
	 */
	IntVector[] kampfCards = new IntVector[2];

	int[] kampfWert = new int[2];

	/**
	 * Attacked player, or -1. When one is set, testFightCard only accepts a cell owned by this
	 * player.
	 */
	int opfer = -1;

	/**
	 * Row and column of the contested cell.
	 */
	int[] kampfFeld = new int[2];

	boolean[] kampfPassed = new boolean[2];

	/**
	 * Owner of each cell: -1 when empty, otherwise a player id, which also selects the chip image
	 * 2 + id.
	 */
	int[][] feld = new int[ZEILEN][SPALTEN];

	/**
	 * Highlight mask that setHigh builds and resetHigh clears; paint shows it only while action 0
	 * or 1 is chosen.
	 */
	boolean[][] possible = new boolean[ZEILEN][SPALTEN];

	int stapelSize = 0;

	int ablageSize = 0;

	int[] anzCards = new int[5];

	/**
	 * True when the local player must act now. getBoard computes it, and every input handler
	 * checks it before sending.
	 */
	boolean iAmPlaying = false;

	boolean playing = false;

	int anzMitSpieler = 0;

	/**
	 * -1 means a spectator, whose updates carry no hand.
	 */
	int iAmId = -1;

	int selected = -1;

	/**
	 * Set after each send and cleared by every getBoard call or by data type 706, so a second
	 * click cannot send twice before the next update.
	 */
	boolean gelegt = false;

	boolean laufendesSpiel = false;

	int nextBubble[][] = new int[4][3];

	/**
	 * Centre of the chip being dragged; ceOffX and ceOffY keep the grab point under the cursor.
	 */
	int ceX = 100;

	int ceY = 100;

	int ceOffX = -1;

	int ceOffY = -1;

	int from = -1;

	/**
	 * Row and column of the own chip being dragged, or -1 for none.
	 */
	int[] dragChip = new int[2];

	Color darkgreen = new Color(12, 130, 70);

	Color col[] = { Color.black, Color.white, new Color(0xe7d989) };

	/**
	 * Player colours by id, used for the names in the fight window.
	 */
	Color[] spCols = { Color.blue, Color.red, Color.black, darkgreen,
			Color.orange };

	Color shadowC = null;

	Color glowC = null;

	/**
	 * Width the layout was last scaled to. A value of 0 forces scalePics to rebuild everything,
	 * including window positions from feXYOrg.
	 */
	int oldSize = 0;

	boolean wertungOffen = false;

	/**
	 * Visibility per window: 0 is toggled by the abXY area, 1 is open during fights, and 2 is the
	 * player selection.
	 */
	boolean fensterActive[] = new boolean[fensterXY.length];

	/**
	 * Index of the window being moved, or -1.
	 */
	int dragWindow = -1;

	/**
	 * Any drag that is not a chip drag sets this, so the matching mouseUp ends early and no button
	 * or move fires.
	 */
	boolean noClick = true;

	boolean newData = false;

	int downX = -1;

	int downY = -1;

	int downX0 = -1;

	int downY0 = -1;

	/**
	 * Cells packed with corToInt that glow while an animation plays; they arrive with the
	 * animation and are emptied when it ends.
	 */
	IntVector high = new IntVector(100);

	int animSleep = 50;

	/**
	 * Ticks one object needs to fly. With run sleeping 60 ms per tick, 16 ticks take about a
	 * second.
	 */
	int animLength = 16;

	/**
	 * Delay in ticks between the launches of successive objects: object i starts i * animDelta
	 * ticks after the first, so three objects finish after 16 + 2 * 4 = 24 ticks.
	 */
	int animDelta = animLength / 4;

	// 0: nichts 1: fliegende Objekte
	volatile int animation = 0;

	int animParm = 0;

	/**
	 * Queue of update vectors, filled by getData and consumed from the front by run.
	 */
	Vector history = new Vector();

	int jpx;

	int jpy;

	int jpvx;

	int jpvy;

	int jpc;

	/**
	 * Jump height per animation step, read at index rjpc * 16 / animLength. paint lifts the object
	 * by twice this value and passes it to drawObj as the shadow offset, giving an arc that starts
	 * and ends at 0.
	 */
	int jiy[] = { 0, 4, 6, 8, 10, 12, 13, 14, 14, 13, 12, 10, 8, 6, 4, 0, 0 };

	/**
	 * Index of the hand card chosen for action 0, or -1.
	 */
	int selCard = -1;

	/**
	 * Bit mask of selected hand card indexes for action 1, action 4 and fights; bit j stands for
	 * cards.elementAt(j).
	 */
	int handKartenSel = 0;

	int seX = -1;

	int seY = -1;

	/**
	 * Usable button under the cursor, or -1. mouseUp fires a button only if it is still this one.
	 */
	int buttenPressed = -1;

	/**
	 * 0 when currentPlayer acts in the fight, 1 when opfer acts.
	 */
	private int kaempfer;

	/**
	 * Time of the last mouse move; bubbles appear only 500 ms after it.
	 */
	long lastMove;

	long lastPress;

	/**
	 * Stops run from repainting more than once per hover pause.
	 */
	boolean painted = false;

	/**
	 * Hover target: -1 for none, a region number from karte, or 0x100000 | button index.
	 * drawBubble uses bit 20 to pick the button texts.
	 */
	int bubbleInfo = -1;

	int mx = -1;

	int my = -1;

	/**
	 * Chosen action button, or -1. setButtons drops it when the new phase no longer allows it.
	 */
	int aktAction = -1;

	/**
	 * Animation payload from getBoard, five bytes per object: object code, start location (kind,
	 * index) and target location, as getCoor reads them. getBoard sets animation to 2 along with
	 * it, and run changes that to 1 once the arrays below are built.
	 */
	byte animationArr[];

	/**
	 * Start and end points per flying object.
	 */
	Point fp[];

	Point fpt[];

	/**
	 * Object code per flying object, in the codes drawObj understands.
	 */
	int flying[];

	/**
	 * Start location of each flying object. Once the object has taken off, drawLocatedObj hides
	 * the copy still standing at that location.
	 */
	int fsP1[];

	int fsP2[];

	private int currentPlayer;

	public OrigoBoard() {
	}

	/**
	 * Only mode 0 is supported.
	 */
	@Override
	public boolean hasMode(int mo) {
		if (mo == 0)
			return true;
		else
			return false;
	}

	/**
	 * Clears the drag and window state before the panel is used.
	 */
	@Override
	public void construct(Client master) {
		super.construct(master);

		dragChip[0] = dragChip[1] = -1;
		for (int i = 0; i < fensterActive.length; i++)
			fensterActive[i] = false;

	}

	/**
	 * Reloads all images when this board becomes the active one.
	 */
	@Override
	public void changeBoard(BaseBoard old) {
		initPics();
	}

	/**
	 * Repaints before the base class switches the mode.
	 */
	@Override
	public int changeMode() {
		repaint();
		return super.changeMode();
	}

	/**
	 * Loads every original image and waits for all of them on tracker id 5, ignoring any error
	 * while waiting. Setting oldSize to 0 makes the following scalePics rebuild all images and
	 * positions, and the repaint before it lets paint show the loading text meanwhile.
	 */
	public void initPics() {
		System.err.println("loading scale pics !!!!");
		MediaTracker tracker = new MediaTracker(this);
		origoOrgImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			origoOrgImg[i] = getImageLocal(imageNames[i]);
			tracker.addImage(origoOrgImg[i], 5);
		}
		for (int i = 0; i < buttonNames.length; i++) {
			buttonOrgImg[i] = getImage(buttonNames[i]);
			tracker.addImage(buttonOrgImg[i], 5);
		}
		for (int i = 0; i < kartenNames.length; i++) {
			kartenOrgImg[i] = getImageLocal(kartenNames[i]);
			tracker.addImage(kartenOrgImg[i], 5);
		}
		// checkID with true starts loading; waitForID then blocks until every image with id 5 has
		// finished.
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		// The tracker is only needed for the wait, so the images are removed from it again.
		for (int i = 0; i < origoImg.length; i++) {
			tracker.removeImage(origoOrgImg[i]);
		}
		for (int i = 0; i < buttonImg.length; i++) {
			tracker.removeImage(buttonOrgImg[i]);
		}
		for (int i = 0; i < kartenImg.length; i++) {
			tracker.removeImage(kartenOrgImg[i]);
		}
		tracker = null;
		scaling = true;

		oldSize = 0;
		repaint();
		scalePics();
	}

	/**
	 * Scales every image and layout array by myWidth() / 1220, returning at once if the width has
	 * not changed. Each value is multiplied before dividing to keep integer precision: at width
	 * 915 the grid width 624 becomes 624 * 915 / 1220 = 468. oldSize is set last, and paint
	 * compares it with the width to decide whether a rescale is still due.
	 */
	public synchronized void scalePics() {
		if (oldSize == myWidth())
			return;
		double scale = (double) myWidth() / 1220.0;
		origoImg = new Image[origoOrgImg.length];
		for (int i = 0; i < origoOrgImg.length; i++) {
			origoImg[i] = getScaledInstance(origoOrgImg[i], scale);
		}
		buttonImg = new Image[buttonOrgImg.length];
		for (int i = 0; i < buttonOrgImg.length; i++) {
			buttonImg[i] = getScaledInstance(buttonOrgImg[i], scale);
		}
		kartenImg = new Image[kartenOrgImg.length];
		for (int i = 0; i < kartenOrgImg.length; i++) {
			kartenImg[i] = getScaledInstance(kartenOrgImg[i], scale);
		}
		fontDefault = getFontLocal("defaultFont", scale);
		smallFont = getFontLocal("smallFont", scale);
		tafelFont = getFontLocal("tafelFont", scale);
		// ab
		for (int i = 0; i < okXY.length; i++) {
			okXY[i] = okXYOrg[i] * myWidth() / 1220;
		}
		for (int i = 0; i < abXY.length; i++) {
			abXY[i] = abXYOrg[i] * myWidth() / 1220;
		}
		// spielerbox
		for (int i = 0; i < spielerBoxXY.length; i++) {
			spielerBoxXY[i] = spielerBoxXYOrg[i] * myWidth() / 1220;
		}
		for (int i = 0; i < boxXY.length; i++) {
			boxXY[i] = boxXYOrg[i] * myWidth() / 1220;
		}
		for (int i = 0; i < feldXY.length; i++) {
			feldXY[i] = feldXYOrg[i] * myWidth() / 1220;
		}
		for (int i = 0; i < tafelXY.length; i++) {
			tafelXY[i] = tafelXYOrg[i] * myWidth() / 1220;
		}
		for (int i = 0; i < karteXY.length; i++) {
			karteXY[i] = karteXYOrg[i] * myWidth() / 1220;
		}
		for (int i = 0; i < buttonXY.length; i++) {
			buttonXY[i] = buttonXYOrg[i] * myWidth() / 1220;
		}
		for (int i = 0; i < leisteXYOrg.length; i++) {
			leisteXY[i] = leisteXYOrg[i] * myWidth() / 1220;
		}
		// On the first scaling, window positions come from feXYOrg. Later they scale from the
		// previous width, so a dragged window keeps its place relative to the board.
		for (int i = 0; i < feXY.length; i++) {
			for (int j = 0; j < feXY[i].length; j++) {
				feXY[i][j] = oldSize == 0 ? feXYOrg[i][j] * myWidth() / 1220
						: feXY[i][j] * myWidth() / oldSize;
			}
		}
		for (int i = 0; i < fensterXY.length; i++) {
			for (int j = 0; j < fensterXY[i].length; j++) {
				fensterXY[i][j] = fensterXYOrg[i][j] * myWidth() / 1220;
			}
		}
		// laender
		for (int i = 0; i < laenderXYOrg.length; i++) {
			laenderXY[i] = laenderXYOrg[i] * myWidth() / 1220;
		}

		oldSize = myWidth();
		scaling = false;
	}

	/**
	 * Loads the 13 status texts, the 3 phase texts and the two bubble tables (18 region entries, 8
	 * button entries), then the images. The method returns the result of loading the sound pack.
	 */
	@Override
	protected boolean localInit() {
		localStrings = getStringsLocal("t", 13);
		phasentext = getStringsLocal("p", 3);
		bubbleText = new String[][][] {
				getBubbleArray(getStringsLocal("bc", 18)),
				getBubbleArray(getStringsLocal("bp", 8)) };
		initPics();
		return this.getSoundPack(null, new String[]{"hammer.au", "pedrowa.au", "bad.au", "abreissen.au", "throw.au", "gunst.au"});
	}

	/**
	 * Applies one update vector. A vector of at least three elements is a full state snapshot,
	 * read in a fixed order through the running index c, so the order here must match the
	 * sender's. A shorter vector is either a score array or an animation payload of bytes plus
	 * highlight cells, which sets animation to 2 for run. Every call re-enables sending.
	 */
	public void getBoard(Vect v) {
		int c = 0;
		if (v.size() >= 3) {
			for (int i = 0; i < 5; i++) {
				spielerName[i] = (String) v.elementAt(c++);
			}
			laufendesSpiel = ((Boolean) v.elementAt(c++)).booleanValue();
			round = ((Integer) v.elementAt(c++)).intValue();
			phase = ((Integer) v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) v.elementAt(c++)).intValue();
			anzMitSpieler = ((Integer) v.elementAt(c++)).intValue();
			iAmId = ((Integer) v.elementAt(c++)).intValue();
			abschnitt = ((Integer) v.elementAt(c++)).intValue();
			stapelSize = ((Integer) v.elementAt(c++)).intValue();
			ablageSize = ((Integer) v.elementAt(c++)).intValue();
			start = ((Integer) v.elementAt(c++)).intValue();
			punkte = (int[]) v.elementAt(c++);
			chips = (int[]) v.elementAt(c++);
			anzCards = (int[]) v.elementAt(c++);
			ok = (boolean[]) v.elementAt(c++);
			passed = (boolean[]) v.elementAt(c++);
			bewegt = (int[][]) v.elementAt(c++);
			feld = (int[][]) v.elementAt(c++);
			actionPos = (int[]) v.elementAt(c++);

			gegruendet = (boolean[]) v.elementAt(c++);
			gruendungen = ((Integer) v.elementAt(c++)).intValue();

			opfer = ((Integer) v.elementAt(c++)).intValue();

			kaempfer = ((Integer) v.elementAt(c++)).intValue();
			kampfCards[0] = (IntVector) v.elementAt(c++);
			kampfCards[1] = (IntVector) v.elementAt(c++);
			kampfWert = (int[]) v.elementAt(c++);
			kampfFeld = (int[]) v.elementAt(c++);

			kampfPassed = (boolean[]) v.elementAt(c++);

			// A spectator's snapshot has no hand, so the cards element is read only for a seated
			// player.
			if (iAmId > -1)
				cards = (IntVector) v.elementAt(c++);

			animation = 0;
			// Outside a fight the current player acts. During a fight (bit 64) the attacker acts
			// when kaempfer is 0 and the attacked player when it is 1; with phase 96, kaempfer 1
			// and iAmId equal to opfer, this client acts. At phase -1 nobody acts, because bit 64
			// is set but phase > -1 fails.
			if (iAmId == currentPlayer && (phase & 64) == 0 && iAmId > -1)
				iAmPlaying = true;
			else if (phase > -1
					&& ((phase & 64) > 0)
					&& ((iAmId == currentPlayer && kaempfer == 0) || (iAmId == opfer && kaempfer == 1)))
				iAmPlaying = true;
			else
				iAmPlaying = false;
			// Only the choosing player sees the selection window, while the fight window opens for
			// every viewer.
			if (phase == WAHL && iAmPlaying)
				fensterActive[2] = true;
			else
				fensterActive[2] = false;
			// kampf
			if (phase > -1 && ((phase & 64) > 0))
				fensterActive[1] = true;
			else
				fensterActive[1] = false;
			setButtons();
			repaint();
		} else {
			// An int[] in the first slot is a bare score update; anything else is taken as an
			// animation payload.
			if (v.elementAt(0) instanceof int[]) {
				punkte = (int[]) v.elementAt(c++);
			} else {
				this.animationArr = (byte[]) v.elementAt(0);
				this.high = (IntVector) v.elementAt(1);
				animation = 2;
			}
		}
		gelegt = false;

	}

	/**
	 * Queues update types 700, 701 and 703 for run to apply in order, so later updates wait for
	 * earlier animations. Type 706 only re-enables sending.
	 */
	@Override
	public synchronized void getData(int typ, Data dat) {
		switch (typ) {
		case 700:
			history.addElement((dat.v));
			break;
		case 701:
			history.addElement((dat.v));
			break;
		case 703:
			history.addElement((dat.v));
			break;
		case 706:
			gelegt = false;
			break;
		default:
			break;
		}
	}

	public void setBoard() {
		repaint();
	}

	/**
	 * Sends a placement or choice packed as act << 27 | column << 4 | row, with row and column in
	 * four bits each; act 0, row 3, column 7 gives 0x73 = 115. Nothing is sent while gelegt is
	 * set.
	 */
	public synchronized void sendAufbau(int act, int z, int s) {
		if (gelegt)
			return;
		Data dat = master.makeData(700);
		dat.v.addElement(act << 27 | (s << 4) | z);
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * Packs card into bits 8 to 26, where it is either a hand index or a bit mask of selected
	 * cards. Action 2 with mask 0b101 at row 4, column 6 gives 2 << 27 | 5 << 8 | 6 << 4 | 4 =
	 * 268436836.
	 */
	public synchronized void sendAction(int act, int card, int z, int s) {
		if (gelegt)
			return;
		Data dat = master.makeData(700);
		dat.v.addElement((act << 27) | (card << 8) | (s << 4) | z);
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * Packs a chip move from (z, s) to (zz, zs): the target goes in bits 8 to 15 and the source in
	 * bits 0 to 7.
	 */
	public synchronized void sendMove(int act, int z, int s, int zz, int zs) {
		if (gelegt)
			return;
		Data dat = master.makeData(700);
		dat.v.addElement((act << 27) | (zs << 12) | (zz << 8) | (s << 4) | z);
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * Hit test against window i at its current place. The bounds are strict, so border pixels
	 * miss, and window 2's height adds one row per player plus its footer.
	 */
	public boolean inFenster(int x, int y, int i) {
		int h = fensterXY[i][3];
		if (i == 2)
			h = fensterXY[i][3] + anzMitSpieler * fensterXY[i][5]
					+ fensterXY[i][7];
		if (x > feXY[i][0] && x < feXY[i][0] + fensterXY[i][2]
				&& y > feXY[i][1] && y < feXY[i][1] + h)
			return true;
		else
			return false;
	}

	/**
	 * The master's overlay gets the event first. Next, checkFenster may pull a window back onto
	 * the screen and then swallows the event. Events over an open window stop early, leaving no
	 * bubble. Otherwise the hover bubble is chosen, with cells winning over buttons because they
	 * are checked later, and a usable button under the cursor becomes buttenPressed.
	 */
	@Override
	public boolean mouseMove(Event ev, int x, int y) {
		lastMove = System.currentTimeMillis();
		painted = false;
		if (master.to.mouseMove(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		int buttenPressedOld = buttenPressed;
		boolean set = false;

		if (!checkFenster())
			return true;
		bubbleInfo = -1;
		int i, j;
		for (i = 0; i < fensterXY.length; i++) {
			if (fensterActive[i] && inFenster(x, y, i)) {
				return false;
			}
		}
		for (i = 0; i < buttonImg.length; i++) {
			if (overKnopf(i, x, y)) {
				bubbleInfo = 0x100000 | i;
				mx = x;
				my = y;
			}
		}
		for (i = 0; i < ZEILEN; i++) {
			for (j = 0; j < SPALTEN; j++) {
				if (x > feldXY[0] + feldXY[2] * j / 10
						&& x < feldXY[0] + feldXY[2] * (j + 1) / 10
						&& y > feldXY[1] + feldXY[3] * i / 10
						&& y < feldXY[1] + feldXY[3] * (i + 1) / 10) {
					bubbleInfo = karte[i][j];
					mx = x;
					my = y;
				}
			}
		}

		// Enablement rule shared with mouseDown: button 6 needs the KAMPF bit, 7 needs bit 64, 0
		// to 3 need phase bit i, 4 needs bit 2, and 5 needs a phase below 32. With phase 5,
		// buttons 0, 2, 4 and 5 qualify. The button of the action already chosen is skipped.
		if (iAmPlaying) {
			for (i = 0; i < buttonImg.length; i++) {
				if (aktAction != i
						&& overKnopf(i, x, y)
						&& (i == 6 && phase > -1 && ((phase & KAMPF) > 0)
								|| i == 7 && (phase & 64) > 0 || (i < 6 && (i < 4 && (phase >> i & 1) == 1
								|| i == 5 && phase < 32 || i == 4
								&& (phase >> 2 & 1) == 1)))) {
					buttenPressed = i;
					set = true;
				}
			}
		}
		if (!set)
			buttenPressed = -1;
		// Repainting only on a changed button or with no bubble avoids a redraw for every pixel
		// moved; run repaints once the hover delay has passed.
		if (buttenPressedOld != buttenPressed || bubbleInfo == -1)
			repaint();
		return false;
	}

	/**
	 * Handles presses in priority order. An open window takes any press inside it and ends the
	 * method; otherwise the board reacts according to phase and chosen action. Card selections and
	 * highlights stay local. A send happens when a cell is clicked with a selection, when a second
	 * card completes action 4, or when a choice row is hit.
	 */
	@Override
	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}

		x = master.convert(x);
		y = master.convert(y);

		downX = x;
		downY = y;
		downX0 = x;
		downY0 = y;
		noClick = false;
		for (int i = 0; i < fensterActive.length; i++) {
			if (fensterActive[i] && inFenster(x, y, i)) {
				if (i == 2 && iAmPlaying && phase == WAHL) {
					// Row j of the choice window lies below its header, each row fensterXY[2][5]
					// high; clicking it sends action 8 with j as the chosen player.
					for (int j = 0; j < anzMitSpieler; j++) {
						if (x > feXY[i][0] && x < feXY[i][0] + fensterXY[i][2]
								&& y > feXY[i][1] + fensterXY[i][3] + j
										* fensterXY[i][5]
								&& y < feXY[i][1] + fensterXY[i][3] + (j + 1)
										* fensterXY[i][5]) {
							sendAufbau(8, j, 0);
							return true;
						}
					}
				}
				// A press in the header strip, the top fensterXY[i][3] pixels, starts moving the
				// window and remembers the grab offset. A press elsewhere inside the window is
				// just consumed.
				if (fensterActive[i] && x > feXY[i][0]
						&& x < feXY[i][0] + fensterXY[i][2] && y > feXY[i][1]
						&& y < feXY[i][1] + fensterXY[i][3]
						&& dragWindow == -1) {
					feXY[i][2] = x - feXY[i][0];
					feXY[i][3] = y - feXY[i][1];
					dragWindow = i;
					dragChip[0] = dragChip[1] = -1;
					ceOffX = -1;
					return true;

				} else
					return true;
			}
		}
		// In the building phase, every clicked cell is sent as action 0, with no local check
		// against possible.
		if (iAmPlaying && phase == AUFBAU) {
			for (int i = 0; i < ZEILEN; i++) {
				for (int j = 0; j < SPALTEN; j++) {
					if (x > feldXY[0] + feldXY[2] * j / 10
							&& x < feldXY[0] + feldXY[2] * (j + 1) / 10
							&& y > feldXY[1] + feldXY[3] * i / 10
							&& y < feldXY[1] + feldXY[3] * (i + 1) / 10) {
						sendAufbau(0, i, j);
						seX = -1;
						seY = -1;
					}
				}
			}
		}
		// Action 0: clicking a hand card toggles selCard and highlights the empty cells that card
		// allows. Clicking a cell afterwards sends action 1 with the card index.
		if (iAmPlaying && (phase & 1) == 1 && aktAction == 0) {
			for (int j = 0; j < cards.size(); j++) {
				if (x > karteXY[0] && x < karteXY[0] + karteXY[2]
						&& y > karteXY[1] + karteXY[3] * j
						&& y < karteXY[1] + karteXY[3] * (j + 1)) {
					if (selCard == j) {
						selCard = -1;
						resetHigh();
					} else {
						selCard = j;
						setHigh(cards.elementAt(j), false, false);
					}
				}
			}
			if (selCard > -1)
				for (int i = 0; i < ZEILEN; i++)
					for (int j = 0; j < SPALTEN; j++) {
						if (x > feldXY[0] + feldXY[2] * j / 10
								&& x < feldXY[0] + feldXY[2] * (j + 1) / 10
								&& y > feldXY[1] + feldXY[3] * i / 10
								&& y < feldXY[1] + feldXY[3] * (i + 1) / 10) {
							sendAction(1, selCard, i, j);
							selCard = -1;
							resetHigh();
						}
					}
		}

		// Action 1: cards toggle in handKartenSel, and the highlight becomes the cells allowed by
		// all selected cards together, the first applied with and false and the rest with and
		// true. Selecting cards 0 and 2 gives mask 0b101, and a cell click then sends action 2
		// with that mask.
		if (iAmPlaying && (phase & 2) == 2 && aktAction == 1) {
			for (int j = 0; j < cards.size(); j++) {
				if (x > karteXY[0] && x < karteXY[0] + karteXY[2]
						&& y > karteXY[1] + karteXY[3] * j
						&& y < karteXY[1] + karteXY[3] * (j + 1)) {
					if (((handKartenSel >> j) & 1) == 0) {
						handKartenSel = handKartenSel | (1 << j);
					} else
						handKartenSel = handKartenSel & ~(1 << j);
					int anz = 0;
					for (int i = 0; i < cards.size(); i++)
						if (((handKartenSel >> i) & 1) == 1)
							setHigh(cards.elementAt(i), true, (anz++ > 0));
					if (anz == 0)
						resetHigh();
				}
			}
			if (handKartenSel > 0)
				for (int i = 0; i < ZEILEN; i++)
					for (int j = 0; j < SPALTEN; j++) {
						if (x > feldXY[0] + feldXY[2] * j / 10
								&& x < feldXY[0] + feldXY[2] * (j + 1) / 10
								&& y > feldXY[1] + feldXY[3] * i / 10
								&& y < feldXY[1] + feldXY[3] * (i + 1) / 10) {
							sendAction(2, handKartenSel, i, j);
							handKartenSel = 0;
							resetHigh();
						}
					}
		}
		// In a fight, cards are only toggled here; the mask is sent when button 6 is released.
		if (iAmPlaying && phase > -1 && ((phase & KAMPF) > 0))
			for (int j = 0; j < cards.size(); j++) {
				if (x > karteXY[0] && x < karteXY[0] + karteXY[2]
						&& y > karteXY[1] + karteXY[3] * j
						&& y < karteXY[1] + karteXY[3] * (j + 1)) {
					if (((handKartenSel >> j) & 1) == 0) {
						handKartenSel = handKartenSel | (1 << j);
					} else
						handKartenSel = handKartenSel & ~(1 << j);
				}
			}

		// Action 4: as soon as exactly two cards are selected, their mask is sent as action 5.
		// With fewer, a cell click sends action 2 with the current mask.
		if (iAmPlaying && (phase & 4) == 4 && aktAction == 4) {
			for (int j = 0; j < cards.size(); j++) {
				if (x > karteXY[0] && x < karteXY[0] + karteXY[2]
						&& y > karteXY[1] + karteXY[3] * j
						&& y < karteXY[1] + karteXY[3] * (j + 1)) {
					if (((handKartenSel >> j) & 1) == 0) {
						handKartenSel = handKartenSel | (1 << j);
					} else
						handKartenSel = handKartenSel & ~(1 << j);
					int anz = 0;
					for (int i = 0; i < cards.size(); i++)
						if (((handKartenSel >> i) & 1) == 1)
							anz++;
					if (anz == 2) {
						sendAction(5, handKartenSel, 0, 0);
						handKartenSel = 0;
					}
				}
			}
			if (handKartenSel > 0)
				for (int i = 0; i < ZEILEN; i++)
					for (int j = 0; j < SPALTEN; j++) {
						if (x > feldXY[0] + feldXY[2] * j / 10
								&& x < feldXY[0] + feldXY[2] * (j + 1) / 10
								&& y > feldXY[1] + feldXY[3] * i / 10
								&& y < feldXY[1] + feldXY[3] * (i + 1) / 10) {
							sendAction(2, handKartenSel, i, j);
							handKartenSel = 0;
						}
					}
		}
		// Actions 2 and 3 allow dragging an own chip. The drag starts on a cell owned by iAmId and
		// centres the picture on that cell, keeping the grab offset so the chip does not jump.
		if (iAmPlaying && ((phase >> aktAction) & 1) > 0
				&& (aktAction == 2 || aktAction == 3) && dragChip[0] == -1
				&& dragChip[1] == -1)
			for (int i = 0; i < ZEILEN; i++)
				for (int j = 0; j < SPALTEN; j++) {
					if (x > feldXY[0] + feldXY[2] * j / 10
							&& x < feldXY[0] + feldXY[2] * (j + 1) / 10
							&& y > feldXY[1] + feldXY[3] * i / 10
							&& y < feldXY[1] + feldXY[3] * (i + 1) / 10
							&& feld[i][j] == iAmId) {
						dragChip[0] = i;
						dragChip[1] = j;
						ceX = feldXY[0] + feldXY[2] * j / 10 + feldXY[4] / 2;
						ceY = feldXY[1] + feldXY[3] * i / 10 + feldXY[5] / 2;
						ceOffX = x - ceX;
						ceOffY = y - ceY;
					}
				}

		// Only records the pressed button; it fires in mouseUp if released over the same button.
		if (iAmPlaying)
			for (int i = 0; i < buttonImg.length; i++) {
				if (aktAction != i
						&& overKnopf(i, x, y)
						&& (i == 6 && phase > -1 && ((phase & KAMPF) > 0)
								|| i == 7 && (phase & 64) > 0 || (i < 6 && (i < 4 && (phase >> i & 1) == 1
								|| i == 5 && phase < 32 || i == 4
								&& (phase >> 2 & 1) == 1)))) {
					buttenPressed = i;
				}
			}
		// ab
		if (x > abXY[0] && y > abXY[1] && x < abXY[0] + abXY[2]
				&& y < abXY[1] + abXY[3])
			fensterActive[0] = !fensterActive[0];

		repaint();
		return false;
	}

	/**
	 * Completes a press. The top left 40 by 40 corner leaves the game, and a chip dropped on an
	 * empty cell is sent as a move with act aktAction + 1. A released button either sends at once
	 * (5, 6, 7) or becomes the chosen action. Selections and highlights that the new action does
	 * not use are then cleared.
	 */
	@Override
	public boolean mouseUp(Event ev, int x, int y) {
		if (master.to.mouseUp(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);

		if (x < 40 && y < 40)
			master.sendLeave();

		for (int i = 0; i < fensterActive.length; i++)
			if (dragWindow == i)
				dragWindow = -1;
		// After a plain drag or a window drag, nothing below fires.
		if (noClick)
			return true;
		if (dragChip[0] > -1 && dragChip[1] > -1) {
			for (int i = 0; i < ZEILEN; i++)
				for (int j = 0; j < SPALTEN; j++) {
					if (x > feldXY[0] + feldXY[2] * j / 10
							&& x < feldXY[0] + feldXY[2] * (j + 1) / 10
							&& y > feldXY[1] + feldXY[3] * i / 10
							&& y < feldXY[1] + feldXY[3] * (i + 1) / 10
							&& feld[i][j] == -1) {
						// Buttons 2 and 3 send their moves as acts 3 and 4.
						sendMove(aktAction + 1, dragChip[0], dragChip[1], i, j);
					}
				}
		}
		dragChip[0] = dragChip[1] = -1;
		ceOffX = -1;
		if (iAmPlaying) {
			boolean set = false;
			System.err.println("buttenPressed=" + buttenPressed);
			for (int i = 0; i < buttonImg.length; i++) {
				if (overKnopf(i, x, y) && buttenPressed == i) {
					// Button 5 sends act 6. Button 6 sends the fight mask as act 7 when it is not
					// empty, and button 7 sends act 7 with an empty mask only when nothing is
					// selected.
					if (i == 5)
						sendAction(6, 0, 0, 0);
					else if (i == 6) {
						if (handKartenSel > 0)
							sendAction(7, handKartenSel, 0, 0);
						handKartenSel = 0;
					} else if (i == 7) {
						if (handKartenSel == 0)
							sendAction(7, 0, 0, 0);
					} else {
						aktAction = i;
						set = true;
					}
				}
			}
			// Releasing anywhere except on a button that sets an action clears the chosen action.
			if (!set && buttenPressed > -1)
				aktAction = -1;
			if (aktAction != 0) {
				selCard = -1;
				if (handKartenSel == 0)
					resetHigh();
			}
			// Outside fights, the card mask survives only while action 1 or 4 is chosen.
			if (aktAction != 1 && aktAction != 4 && ((phase & 64) == 0)) {
				handKartenSel = 0;
				if (selCard == -1)
					resetHigh();
			}
		}
		master.repaint();
		return true;
	}

	/**
	 * Keeps each open window reachable. A window whose corner lies less than 20 pixels from the
	 * right or bottom edge, or whose far edge lies less than 20 pixels from the left or top, is
	 * put back inside. For window 1 the top check adds 20 instead of the height, so it moves down
	 * only once its top is above 0. After the first correction the method repaints and returns
	 * false, which makes mouseMove drop the event.
	 */
	public boolean checkFenster() {
		int i = 0;
		boolean ret = false;
		for (i = 0; i < fensterActive.length; i++) {
			if (fensterActive[i]) {
				if (feXY[i][0] > myWidth() - 20) {
					feXY[i][0] = myWidth() - fensterXY[i][2];
					ret = true;
				}
				if (feXY[i][0] + fensterXY[i][2] < 20) {
					feXY[i][0] = 0;
					ret = true;
				}
				if (feXY[i][1] > myHeight() - 20) {
					feXY[i][1] = myHeight() - fensterXY[i][3];
					ret = true;
				}
				if (feXY[i][1] + (i == 1 ? 20 : fensterXY[i][3]) < 20) {
					feXY[i][1] = 0;
					ret = true;
				}
				if (ret) {
					repaint();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A chip drag moves the chip and keeps the drop valid. Any other drag sets noClick so the
	 * release does nothing, and moves the dragged window by its stored grab offset.
	 */
	public boolean mouseDrag(Event ev, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);

		if (dragChip[0] > -1) {
			ceX = x - ceOffX;
			ceY = y - ceOffY;
			repaint();
			noClick = false;
			return true;
		}
		noClick = true;
		if (dragWindow > -1) {
			feXY[dragWindow][0] = x - feXY[dragWindow][2];
			feXY[dragWindow][1] = y - feXY[dragWindow][3];
			repaint();
			return true;
		}
		downX = x;
		downY = y;
		repaint();
		return true;
	}

	/**
	 * Called for each new snapshot, it drops aktAction if its button is no longer enabled. Unlike
	 * the hover rule, buttons 5 and 7 always stay chosen.
	 */
	public void setButtons() {
		for (int n = 0; n < 6; n++) {
			if (aktAction == n
					&& ((n < 4 && ((phase >> n & 1) == 1) || n == 5 || (n == 4 && (phase >> 2 & 1) == 1))))
				aktAction = n;
			else {
				if (aktAction == n)
					aktAction = -1;
			}
		}
		for (int n = 6; n < 8; n++) {
			if (aktAction == n
					&& (n == 6 && phase > -1 && ((phase & KAMPF) > 0) || n == 7))
				aktAction = n;
			else {
				if (aktAction == n)
					aktAction = -1;
			}
		}
	}

	/**
	 * Hit test for button n within the current button set. Below phase 32 only buttons 0 to 5
	 * exist; from 32 up only 6 and 7, placed in the first two slots, so with phase 96 button 7
	 * covers the second slot.
	 */
	public boolean overKnopf(int n, int x, int y) {
		if (phase < 32) {
			if (n < 6 && x > buttonXY[0] && y > buttonXY[1] + n * buttonXY[3]
					&& x < buttonXY[0] + buttonXY[4]
					&& y < buttonXY[1] + n * buttonXY[3] + buttonXY[5]) {
				return true;
			}
		} else { // kampf
			if (n >= 6 && x > buttonXY[0] && y > buttonXY[1] + (n - 6)
					* buttonXY[3] && x < buttonXY[0] + buttonXY[4]
					&& y < buttonXY[1] + (n - 6) * buttonXY[3] + buttonXY[5])
				return true;
		}
		return false;

	}

	/**
	 * Returns the first button containing the point, or -1. Its bottom bound uses (n + 1) *
	 * buttonXY[5], which equals the overKnopf bound while step and height are equal, as they are
	 * in buttonXYOrg.
	 */
	public int overbutton(int x, int y) {
		int n;
		if (phase < 32)
			for (n = 0; n < 6; n++) {
				if (x > buttonXY[0] && y > buttonXY[1] + n * buttonXY[3]
						&& x < buttonXY[0] + buttonXY[4]
						&& y < buttonXY[1] + (n + 1) * buttonXY[5]) {
					return n;
				}
			}
		else { // kampf
			for (n = 6; n < 8; n++) {
				if (x > buttonXY[0] && y > buttonXY[1] + (n - 6)
						* buttonXY[3]
						&& x < buttonXY[0] + buttonXY[4]
						&& y < buttonXY[1] + (n - 5) * buttonXY[5])
					return n;
			}
		}
		return -1;
	}

	/**
	 * Tests adjacency to cor, which is always (0, 0): true for (0, 1), (1, 0) and the outside
	 * cells (0, -1) and (-1, 0), false for (1, 1).
	 */
	boolean isTurnNachbar(int z, int s) {
		int cor[] = new int[2];
		if (z == cor[0] && (s == cor[1] - 1 || s == cor[1] + 1)
				&& (s >= 0 && s < SPALTEN || z == 0 && s == -1))
			return true;
		if (s == cor[1] && (z == cor[0] - 1 || z == cor[0] + 1)
				&& (z >= 0 && z < ZEILEN || s == 0 && z == -1))
			return true;
		return false;
	}

	/**
	 * Packs a cell into one int, with the row in bits 0 to 9 and the column in bits 10 to 19: (3,
	 * 7) becomes 3 | 7 << 10 = 7171. intToCor undoes it.
	 */
	int corToInt(int z, int s) {
		return (z & 1023) | ((s & 1023) << 10);
	}

	int corToInt(int cor[]) {
		return corToInt(cor[0], cor[1]);
	}

	int[] intToCor(int i) {
		int cor[] = new int[2];
		cor[0] = i & 1023;
		cor[1] = (i >> 10) & 1023;
		return cor;
	}

	/**
	 * Draws hand card c in slot pos. -1 and -2 use faces 14 and 15. Below 1 << 20, a value under
	 * 1024 is a row card and a larger one a column card, each with up to three shields for its set
	 * bits. Anything else is a region card whose single bit 20 + i picks face 2 + i. For c = 1 <<
	 * 11 | 1 << 12, the column face gets shields for columns 1 and 2, labelled with images 31 and
	 * 32. A selected card gets a glow overlay.
	 */
	public void drawKarte(int pos, int c) {
		int karte = 0;
		int[] schilder = new int[3];
		schilder[2] = schilder[1] = schilder[0] = -1;
		if (c == -1)
			karte = 14;
		else if (c == -2) {
			karte = 15;
		} else if (c < 1048576 && c != Integer.MIN_VALUE) {
			if (c >= 1024) { // spalte
				int count = 0;
				for (int i = 0; i < 12; i++) {
					if ((c & 1 << 10 + i) == 1 << 10 + i)
						schilder[count++] = i;
				}
				karte = 1;
			} else {
				int count = 0;
				for (int i = 0; i < 12; i++) {
					if ((c & 1 << i) == 1 << i)
						schilder[count++] = i;
				}
				karte = 0;
			}

		} else {
			for (int i = 0; i < 12; i++) {
				if (c == 1 << 20 + i)
					karte = 2 + i;
			}
		}
		backG.drawImage(kartenImg[karte], karteXY[0], karteXY[1]
				+ (pos * karteXY[3]), null);
		for (int i = 0; i < 3; i++)
			if (schilder[i] > -1) {
				backG.drawImage(kartenImg[16], karteXY[0]
						+ karteXY[4 + (i * 2)], karteXY[1] + karteXY[5]
						+ (pos * karteXY[3]), null);
				backG.drawImage(
						kartenImg[(karte == 0 ? 20 : 30) + schilder[i]],
						karteXY[0] + karteXY[4 + (i * 2)] + karteXY[10],
						karteXY[1] + karteXY[5] + (pos * karteXY[3])
								+ karteXY[11], null);
			}
		if (selCard == pos || ((handKartenSel >> pos) & 1) == 1) {
			backG.setColor(getGlowColor());
			backG.fillRect(karteXY[0], karteXY[1] + pos * karteXY[3],
					karteXY[2], karteXY[3]);
		}

	}

	/**
	 * Created once; if the constructor with alpha throws, an opaque colour is used instead.
	 */
	public Color getGlowColor() {
		if (glowC == null) {
			try {
				glowC = new Color(255, 255, 204, 128);
			} catch (Throwable t) {
				glowC = new Color(255, 255, 204);
			}
		}
		return glowC;
	}

	/**
	 * Same lazy pattern as getGlowColor, with black at about a quarter opacity.
	 */
	public Color getShadowColor() {
		if (shadowC == null) {
			try {
				shadowC = new Color(0, 0, 0, 64);
			} catch (Throwable t) {
				shadowC = new Color(0, 0, 0);
			}
		}
		return shadowC;
	}

	/**
	 * Decodes c the same way as drawKarte(pos, c) but scales the card into a w by h box at (x, y).
	 * Shield and label offsets are scaled by w / karteXY[2] on both axes, so they only line up
	 * when w and h keep the card's aspect ratio; the fight window uses half size.
	 */
	public void drawKarte(int c, int x, int y, int w, int h) {
		int karte = 0;
		int[] schilder = new int[3];
		schilder[2] = schilder[1] = schilder[0] = -1;
		if (c == -1)
			karte = 14;
		else if (c == -2) {
			karte = 15;
		} else if (c < 1048576 && c != Integer.MIN_VALUE) {
			if (c >= 1024) { // spalte
				int count = 0;
				for (int i = 0; i < 12; i++) {
					if ((c & 1 << 10 + i) == 1 << 10 + i)
						schilder[count++] = i;
				}
				karte = 1;
			} else {
				int count = 0;
				for (int i = 0; i < 12; i++) {
					if ((c & 1 << i) == 1 << i)
						schilder[count++] = i;
				}
				karte = 0;
			}

		} else {
			for (int i = 0; i < 12; i++) {
				if (c == 1 << 20 + i)
					karte = 2 + i;
			}
		}
		backG.drawImage(kartenImg[karte], x, y, x + w, y + h, 0, 0,
				karteXY[2], karteXY[3], null);
		for (int i = 0; i < 3; i++)
			if (schilder[i] > -1) {
				backG.drawImage(
						kartenImg[16],
						(x + karteXY[4 + (i * 2)] * w / karteXY[2]),
						(y + karteXY[5] * w / karteXY[2]),
						(x + (karteXY[4 + (i * 2)] + karteXY[12])
								* w / karteXY[2]),
						(y + (karteXY[5] + karteXY[13]) * w / karteXY[2]), 0,
						0, karteXY[12], karteXY[13], null);
				backG
						.drawImage(
								kartenImg[(karte == 0 ? 20 : 30) + schilder[i]],
								(x + (karteXY[4 + (i * 2)] + karteXY[10])
										* w / karteXY[2]),
								(y + (karteXY[5] + karteXY[11])
										* w / karteXY[2]),
								(x + (karteXY[4 + (i * 2)] + karteXY[10] + karteXY[14])
										* w / karteXY[2]),
								(y + (karteXY[5] + karteXY[11] + karteXY[15])
										* w / karteXY[2]), 0, 0, karteXY[14],
								karteXY[15], null);
			}

	}

	/**
	 * Chooses state row dx of button n's image: 2 for the chosen action, 1 for the pressed button,
	 * 0 for usable, 3 for unusable or for another player's turn, and -1 to hide it. Buttons 0 to 5
	 * show only up to phase 15. Buttons 6 and 7 show only during a fight, in the first two slots.
	 */
	public void drawKnopf(int n) {
		int m = n;
		int dx = -1;
		if (n < 6 && phase <= 15)
			if (iAmPlaying) {
				if (aktAction == n)
					dx = 2;
				else if (buttenPressed == n)
					dx = 1;
				else if ((n < 4 && ((phase >> n & 1) == 1) || n == 5 || (n == 4 && (phase >> 2 & 1) == 1)))
					dx = 0;
				else
					dx = 3;
			} else
				dx = 3;
		if (n > 5) {
			if (phase > -1 && (phase & 64) > 0) {
				if (iAmPlaying) {
					if (aktAction == n)
						dx = 2;
					else if (buttenPressed == n)
						dx = 1;
					else if ((n == 6 && (phase & KAMPF) > 0) || n == 7)
						dx = 0;
					else
						dx = 3;
				} else
					dx = 3;
			}
			n -= 6;
		}
		if (dx > -1)
			backG.drawImage(buttonImg[m], buttonXY[0], buttonXY[1]
					+ n * buttonXY[3], buttonXY[0] + buttonXY[4], buttonXY[1]
					+ (n + 1) * buttonXY[5], 0, dx * buttonXY[5],
					buttonXY[4], (dx + 1) * buttonXY[5], null);
	}

	/**
	 * Bubble lines per table: [0] by region number, [1] by button index.
	 */
	String bubbleText[][][];

	/**
	 * Draws a translucent box centred above (x, y) with one line per text entry, the first in
	 * fontDefault and the rest in smallFont. The width is the widest line plus 8, and the line
	 * height comes from the font the measuring loop left set. The box is pushed left if it would
	 * cross the right edge.
	 */
	public void drawBubble(Graphics g, int kartentyp, int x, int y) {
		int typ = 0;
		g.setFont(fontDefault);
		if (((kartentyp >> 20) & 1) == 1) {
			typ = (kartentyp >> 20) & 1;
			kartentyp = kartentyp & 1048575;
		}
		int wid = 10;
		int hi = bubbleText[typ][kartentyp].length;
		for (int i = 0; i < hi; i++) {
			if (i == 0)
				g.setFont(fontDefault);
			else
				g.setFont(smallFont);
			if (wid < g.getFontMetrics().stringWidth(
					bubbleText[typ][kartentyp][i]))
				wid = g.getFontMetrics()
						.stringWidth(bubbleText[typ][kartentyp][i]);
		}
		wid += 8;
		x -= wid / 2;
		int hig = hi * g.getFontMetrics().getHeight();
		y -= hig;
		if (x + wid > this.myWidth())
			x = this.myWidth() - 4 - wid;
		drawShadow(g, x + 2, y + 2, wid, hig);
		g.setColor(new Color(255, 255, 255, 160));
		g.fillRect(x, y, wid, hig);
		g.setColor(Color.black);
		g.drawRect(x, y, wid, hig);
		for (int i = 0; i < hi; i++) {
			if (i == 0)
				g.setFont(fontDefault);
			else
				g.setFont(smallFont);
			g.drawString(bubbleText[typ][kartentyp][i], x
					+ wid
					/ 2
					- g.getFontMetrics().stringWidth(
							bubbleText[typ][kartentyp][i]) / 2, y + i
					* g.getFontMetrics().getHeight() + g.getFontMetrics().getAscent());
		}
	}

	public boolean bitSet(int value, int off) {
		if (((value >> off) & 1) == 1)
			return true;
		else
			return false;
	}

	/**
	 * True when a cell orthogonally next to (z, s) belongs to curPl; off-board neighbours are
	 * skipped.
	 */
	public boolean hasContact(int curPl, int z, int s) {
		for (int i = 0; i < nachbarn.length; i++) {
			if (inFeld(z + nachbarn[i][0], s + nachbarn[i][1])
					&& feld[z + nachbarn[i][0]][s + nachbarn[i][1]] == curPl)
				return true;
		}
		return false;
	}

	/**
	 * True when region g has no empty cell; region 17, for example, is full once (4,9), (6,9) and
	 * (7,9) are taken.
	 */
	public boolean gebietVoll(int g) {
		for (int i = 0; i < ZEILEN; i++)
			for (int j = 0; j < SPALTEN; j++) {
				if (karte[i][j] == g && feld[i][j] == -1)
					return false;
			}
		return true;
	}

	/**
	 * Counts the cells owned by player s and adds 1, so after 3 chips it returns 4; paint shows
	 * this value next to aufbauLimit in the building text.
	 */
	public int countChips(int s) {
		int c = 0;
		for (int i = 0; i < ZEILEN; i++)
			for (int j = 0; j < SPALTEN; j++) {
				if (feld[i][j] == s)
					c++;
			}
		return c + 1;
	}

	public void resetHigh() {
		int z, s;
		for (z = 0; z < ZEILEN; z++)
			for (s = 0; s < SPALTEN; s++) {
				possible[z][s] = false;
			}
	}

	/**
	 * Decides whether card c may be used in the current fight, so paint can shade unusable hand
	 * cards. The contested cell must be occupied, not by currentPlayer, and by opfer when one is
	 * set. Then -1 fits a WASSER region, -2 fits a cell next to an own chip or any cell when this
	 * client is opfer, and other cards fit by region, row or column bit. For cell (2,4) in land 3,
	 * card 1 << 23 fits only if land 3 is founded.
	 */
	public boolean testFightCard(int c) {
		int z = kampfFeld[0];
		int s = kampfFeld[1];
		int f, l, curPl;
		curPl = iAmId;
		boolean ret = false;
		boolean fight = false;
		boolean attac = true;
		f = feld[z][s];
		l = karte[z][s];
		if (f > -1) {
			if ((attac && (f == currentPlayer || ((f != opfer) && (opfer > -1)))))
				return false;
			fight = true;
		} else
			return false;
		if (c == -1 && l >= WASSER)
			ret = true;
		if (c == -2 && (hasContact(curPl, z, s) || opfer == curPl))
			ret = true;
		if (c != -1 && c != -2) { // Karten
			if (l < WASSER && bitSet(c, l + 20))
				ret = true;
			if (bitSet(c, z) || bitSet(c, s + 10))
				ret = true;
		}
		if (ret && fight) {
			if (l < WASSER && !gegruendet[l])
				ret = false;
			if (l >= WASSER && !gebietVoll(l))
				ret = false;
		}
		return ret;
	}

	/**
	 * Fills possible for card c. With attac false only empty cells qualify; with attac true only
	 * cells owned by another player that also touch an own chip. The card must fit the cell as in
	 * testFightCard, attacked lands must be founded and WASSER regions full. With and set, the
	 * result is ANDed into the existing mask, leaving only the cells every selected card allows.
	 */
	public void setHigh(int c, boolean attac, boolean and) {
		int z, s, f, l;
		for (z = 0; z < ZEILEN; z++)
			for (s = 0; s < SPALTEN; s++) {
				boolean ret = true;
				f = feld[z][s];
				l = karte[z][s];
				if (f > -1) {
					if (attac && f == iAmId)
						ret = false;
					if (!attac)
						ret = false;
				} else if (attac)
					ret = false;
				if (ret) {
					ret = false;
					int j;
					if (c == -1 && l >= WASSER)
						ret = true;
					if (c == -2 && (hasContact(iAmId, z, s) || opfer == iAmId))
						ret = true;
					if (c != -1 && c != -2) { // Karten
						if (l < WASSER && bitSet(c, l + 20))
							ret = true;
						if (bitSet(c, z) || bitSet(c, s + 10))
							ret = true;
					}
					if (ret && attac) {
						if (l < WASSER && !gegruendet[l])
							ret = false;
						if (l >= WASSER && !gebietVoll(l))
							ret = false;
						boolean found = false;
						for (j = 0; j < nachbarn.length; j++) {
							if (inFeld(z + nachbarn[j][0], s + nachbarn[j][1])
									&& (feld[z + nachbarn[j][0]][s
											+ nachbarn[j][1]] == iAmId))
								found = true;
						}
						if (!found)
							ret = false;
					}
				}
				if (and)
					possible[z][s] = possible[z][s] & ret;
				else
					possible[z][s] = ret;
			}
	}

	/**
	 * Draws window f at (x, y) with a shadow, only while the master's overlay display flag is set.
	 * Window 0 shows the start player's chip and one marker for each founding still left; window 2
	 * lists one row per player.
	 */
	public void drawFenster(int x, int y, int f) {
		if (master.to.display) {
			int h = fensterXY[f][3];
			if (f == 2)
				h = fensterXY[f][3] + anzMitSpieler * fensterXY[f][5]
						+ fensterXY[f][7];
			drawShadow(backG, x + 4, y + 4, fensterXY[f][2], h);
			if (f == 0) { // ab
				backG.drawImage(origoImg[1], x, y, null);
				backG.drawImage(origoImg[2 + start], x + fensterXY[f][4], y
						+ fensterXY[f][5], null);
				for (int i = gruendungen; i < 12; i++) {
					backG.drawImage(origoImg[12], x + fensterXY[f][6] + i
							* fensterXY[f][8] / 12, y + fensterXY[f][7], null);
				}
			}
			// The fight window shows both names around the title, the two fight values and each
			// side's cards at half size. It also shows a same-size copy of the board: a 3 by 3
			// cell patch around kampfFeld, two strips of width feldXY[16] from the board margin,
			// and the chips of those nine cells.
			if (f == 1) { // kampf
				backG.setFont(tafelFont);
				backG.setColor(Color.white);
				backG.drawImage(origoImg[14], x, y, null);
				backG.drawString(
						localStrings[0], x
								+ fensterXY[1][8]
								- backG.getFontMetrics()
										.stringWidth(localStrings[0])
								/ 2, y + fensterXY[1][9]);
				backG
						.setColor(spCols[currentPlayer]);
				backG.drawString(spielerName[currentPlayer]+" ", x
						+ fensterXY[1][8]
						- backG.getFontMetrics().stringWidth(spielerName[currentPlayer]+" ")
						- backG.getFontMetrics().stringWidth(localStrings[0]) / 2, y
						+ fensterXY[1][9]);
				backG.setColor(spCols[opfer]);
				backG.drawString(" "+spielerName[opfer], x
						+ fensterXY[1][8]
						+ backG.getFontMetrics().stringWidth(localStrings[0]) / 2, y
						+ fensterXY[1][9]);
				backG.setColor(Color.white);
				backG
						.drawString(kampfWert[0] + "", x
										+ fensterXY[1][4]
										- backG.getFontMetrics().stringWidth(
												kampfWert[0]
														+ "") / 2, y
										+ fensterXY[1][5]);
				backG
						.drawString(kampfWert[1] + "", x
										+ fensterXY[1][6]
										- backG.getFontMetrics().stringWidth(
												kampfWert[1]
														+ "") / 2, y
										+ fensterXY[1][7]);
				for (int i = 0; i < kampfCards[0].size(); i++)
					drawKarte(kampfCards[0].elementAt(i), x
							+ fensterXY[1][12], y
							+ fensterXY[1][13]
							+ (i * karteXY[3] / 2), karteXY[2] / 2,
							karteXY[3] / 2);
				for (int i = 0; i < kampfCards[1].size(); i++)
					drawKarte(kampfCards[1].elementAt(i), x
							+ fensterXY[1][14], y
							+ fensterXY[1][15]
							+ (i * karteXY[3] / 2), karteXY[2] / 2,
							karteXY[3] / 2);
				backG.setFont(fontDefault);
				backG.drawImage(origoImg[0], 
						x + fensterXY[1][10]+feldXY[16], 
						y + fensterXY[1][11]+feldXY[16], 
						(x + fensterXY[1][10] + feldXY[2] * 3 / 10+feldXY[16]),
						(y + fensterXY[1][11] + feldXY[2] * 3 / 10+feldXY[16]), 
						feldXY[0] + feldXY[2] * (kampfFeld[1] - 1) / 10,
						feldXY[1] + feldXY[3] * (kampfFeld[0] - 1) / 10,
						feldXY[0] + feldXY[2] * (kampfFeld[1] - 1) / 10 + feldXY[2] * 3 / 10,
						feldXY[1] + feldXY[3] * (kampfFeld[0] - 1) / 10 + feldXY[2] * 3 / 10, null);
				
				backG.drawImage(origoImg[0], 
						x + fensterXY[1][10]+feldXY[16], 
						y + fensterXY[1][11], 
						(x + fensterXY[1][10] + feldXY[2] * 3 / 10+feldXY[16]),
						(y + fensterXY[1][11] +feldXY[16] ), 
						feldXY[0] + feldXY[2] * (kampfFeld[1] - 1) / 10,
						feldXY[1] + feldXY[3],
						feldXY[0] + feldXY[2] * (kampfFeld[1] - 1) / 10 + feldXY[2] * 3 / 10,
						feldXY[1] + feldXY[3] +feldXY[16], null);
				backG.drawImage(origoImg[0], 
						x + fensterXY[1][10], 
						y + fensterXY[1][11]+feldXY[16], 
						(x + fensterXY[1][10] + feldXY[16]),
						(y + fensterXY[1][11] + feldXY[2] * 3 / 10+feldXY[16]),
						feldXY[0]-feldXY[16],
						feldXY[1] + feldXY[3] * (kampfFeld[0] - 1) / 10,
						feldXY[0],
						feldXY[1] + feldXY[3] * (kampfFeld[0] - 1) / 10 + feldXY[2] * 3 / 10, null);
				
				// Chips of the nine cells around the contested cell, skipping cells off the board.
				for (int i = -1; i < 2; i++) {
					for (int j = -1; j < 2; j++)
						if (inFeld(kampfFeld[0] + i, kampfFeld[1] + j)
								&& feld[kampfFeld[0] + i][kampfFeld[1] + j] > -1)
							backG.drawImage(
									origoImg[2
											+ feld[kampfFeld[0] + i][kampfFeld[1]
													+ j]],
									x
											+ fensterXY[1][10]
											+ (feldXY[2] * (j + 1) / 10
													+ feldXY[6])+feldXY[16],
									y
											+ fensterXY[1][11]
											+ (feldXY[3] * (i + 1) / 10
													+ feldXY[7])+feldXY[16],
									this);
				}

			}
			if (f == 2) {
				backG.drawImage(origoImg[15], x, y, null);
				backG.setFont(tafelFont);
				backG.setColor(Color.white);
				for (int i = 0; i < anzMitSpieler; i++) {
					backG.drawImage(origoImg[16], x, y + fensterXY[f][3]
							+ i
							* fensterXY[f][5], null);
					backG.drawImage(origoImg[2 + i], x + fensterXY[f][8], y
							+ fensterXY[f][3] + i
							* fensterXY[f][5], null);
					backG.drawString(
							spielerName[i], x + fensterXY[f][10],
							y + fensterXY[f][3] + i
									* fensterXY[f][5] + fensterXY[f][11]);
				}
				backG.drawImage(origoImg[17], x, y + fensterXY[f][3]
						+ anzMitSpieler * fensterXY[f][5], null);
				return;
			}

		}
	}

	public boolean inFeld(int[] k) {
		return inFeld(k[0], k[1]);
	}

	public boolean inFeld(int z, int s) {
		if (z >= 0 && z < ZEILEN && s >= 0 && s < SPALTEN)
			return true;
		else
			return false;
	}

	/**
	 * While a rescale is pending, this draws the loading text, then rescales on this thread if the
	 * width has changed. The board is drawn back to front into the master's off-screen graphics:
	 * background, status, chips, highlights, land markers, player boxes, score markers, hand,
	 * buttons, fight marks, windows, flying objects, bubble, and last the dragged chip so it stays
	 * on top.
	 */
	@Override
	public void paint(Graphics g) {
		if (scaling || oldSize != myWidth()) {
			Graphics gl = master.getOffScreenGraphics();
			gl.setColor(Color.black);
			gl.fillRect(0, 0, myWidth(), myHeight());
			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontDefault);
			gl.drawString(localStrings[1], myWidth()
							/ 2 - fm.stringWidth(localStrings[1]) / 2, myHeight() / 2);
			master.drawRest(g);
			if (oldSize == myWidth())
				return;
		}
		scaling = true;

		scalePics();
		scaling = false;
		backG = master.getOffScreenGraphics();
		int i, j;
		backG.drawImage(origoImg[0], 0, 0, this);
		backG.setFont(fontDefault);
		backG.setColor(Color.black);
		if (phase > -1)
			drawBorderdString(backG, Color.white, Color.black,
					stapelSize+"", tafelXY[0]
							- backG.getFontMetrics().stringWidth(stapelSize
									+ "") / 2, tafelXY[1]);
		backG.setColor(Color.black);
		String phasentxt=localStrings[2];
		// Later tests override earlier ones: the turn text, then the own-turn or building text,
		// then the fighter's name during a fight, then the choosing player's name.
		if (laufendesSpiel) {
			phasentxt=localStrings[3]+spielerName[currentPlayer]+localStrings[4];
			if (iAmPlaying) {
				phasentxt = localStrings[5];
				if (phase == AUFBAU)
					phasentxt = localStrings[6]+countChips(iAmId)+localStrings[7]+aufbauLimit[anzMitSpieler]+localStrings[8];
			}
			if ((phase & 64) > 0) {
				if (kaempfer == 0 && currentPlayer > -1)
					phasentxt = localStrings[9]+spielerName[currentPlayer]+localStrings[10];
				if (kaempfer == 1 && opfer > -1)
					phasentxt = localStrings[9]+spielerName[opfer]+localStrings[10];
			}
			if (phase == WAHL
					&& currentPlayer > -1)
				phasentxt=localStrings[11]+spielerName[currentPlayer]+localStrings[12];
		}
		backG.drawString(phasentxt, tafelXY[2],
				tafelXY[3]);
		// feld
		for (i = 0; i < ZEILEN; i++)
			for (j = 0; j < SPALTEN; j++) {
				if (feld[i][j] > -1)
					backG.drawImage(origoImg[2 + feld[i][j]], feldXY[0]
							+ feldXY[2] * j / 10 + feldXY[6], feldXY[1]
							+ feldXY[3] * i / 10 + feldXY[7], this);
			}

		// HighLight
		if (animation == 1) {
			for (int x = 0; x < high.size(); x++) {
				int cor[] = intToCor(high.elementAt(x));
				backG.setColor(getGlowColor());
				backG
						.fillRect(feldXY[0] + feldXY[2]
										* cor[1] / 10, feldXY[1]
										+ feldXY[3] * cor[0] / 10,
								feldXY[3] / 10, feldXY[3] / 10);
			}
		} else if (aktAction == 1 || aktAction == 0) {
			for (i = 0; i < ZEILEN; i++)
				for (j = 0; j < SPALTEN; j++) {
					if (possible[i][j]) {
						backG.setColor(getGlowColor());
						backG.fillRect(feldXY[0] + feldXY[2] * j / 10,
								feldXY[1] + feldXY[3] * i / 10, feldXY[3] / 10 + feldXY[6] / 2, feldXY[3] / 10 + feldXY[6] / 2);
					}
				}
		}
		// Laender-Marker
		for (i = 0; i < 12; i++) {
			if (gegruendet[i]) {
				backG.drawImage(origoImg[12], laenderXY[2 * i]
						+ laenderXY[24], laenderXY[2 * i + 1]
						+ laenderXY[25], this);
			}
		}
		// Spielerboxen
		for (i = 0; i < anzMitSpieler; i++)
			if (spielerName != null && spielerName[i] != null
					&& spielerName[i].length() > 0) {
				String name = "";
				name = spielerName[i];
				if (start == i) {
					backG.drawImage(origoImg[18], spielerBoxXY[0]
									+ spielerBoxXY[2] * (i & 1), spielerBoxXY[1]
									+ spielerBoxXY[3] * (i / 2), this);
				}
				if (currentPlayer == i) {
					backG.setColor(getGlowColor());
					backG
							.fillRect(spielerBoxXY[0]
											+ spielerBoxXY[2] * (i & 1), spielerBoxXY[1]
											+ spielerBoxXY[3]
											* (i / 2), spielerBoxXY[2], spielerBoxXY[3]);
				}
				backG.setColor(col[2]);
				backG.setFont(fontDefault);
				drawBorderdString(backG, col[2], Color.black, name
										, spielerBoxXY[0]
												+ spielerBoxXY[2]
												* (i & 1) + boxXY[0], spielerBoxXY[1]
												+ spielerBoxXY[3]
												* (i / 2) + boxXY[1]);
				backG.drawImage(origoImg[13], spielerBoxXY[0]
						+ spielerBoxXY[2] * (i & 1) + boxXY[2],
						spielerBoxXY[1] + spielerBoxXY[3] * (i / 2)
								+ boxXY[3], this);
				backG.setFont(smallFont);
				drawBorderdString(backG, col[2], Color.black, punkte[i]
										+ "", spielerBoxXY[0]
												+ spielerBoxXY[2] * (i & 1) + boxXY[4]
												- backG.getFontMetrics().stringWidth(punkte[i]+"")
												, spielerBoxXY[1]
												+ spielerBoxXY[3]
												* (i / 2) + boxXY[5]);
				drawBorderdString(backG, col[2], Color.black, chips[i]
										+ "", spielerBoxXY[0]
												+ spielerBoxXY[2] * (i & 1) + boxXY[6]
												- backG.getFontMetrics().stringWidth(chips[i]
														+ "") / 2, spielerBoxXY[1]
												+ spielerBoxXY[3]
												* (i / 2) + boxXY[7]);
				drawBorderdString(backG, col[2], Color.black, anzCards[i]
										+ "", spielerBoxXY[0]
												+ spielerBoxXY[2] * (i & 1) + boxXY[8]
												- backG.getFontMetrics()
														.stringWidth(anzCards[i]
																+ "") / 4, spielerBoxXY[1]
												+ spielerBoxXY[3]
												* (i / 2) + boxXY[9]);
			}
		// Competition ranking by score, with ties sharing a place: scores 10, 7, 10 give places 1,
		// 3, 1. Markers are drawn best place first, so lower places end up on top on a shared
		// track field.
		int[] platz = new int[anzMitSpieler];
		int u,v;
		for (u = 0; u < anzMitSpieler; u++) {
			platz[u]=1;
		}
		for (u = 0; u < anzMitSpieler-1; u++) {
			for (v = u+1; v < anzMitSpieler; v++) {
				if (punkte[u]<punkte[v]) platz[u]++;
				else if (punkte[u]>punkte[v]) platz[v]++;
			}
		}
		// Chips
		for (int k=1; k<=anzMitSpieler; k++) 
		for (u = 0; u < anzMitSpieler; u++) 
			if (platz[u]==k)
				drawLocatedObj(backG, 5 + u, 2, punkte[u],0);

		// Karten
		for (i = 0; i < cards.size(); i++)
			drawKarte(i, cards.elementAt(i));

		for (i = 0; i < buttonImg.length; i++)
			drawKnopf(i);
		// During a fight the contested cell glows, and hand cards that testFightCard rejects are
		// shaded.
		if (fensterActive[1]) {
			backG.setColor(getGlowColor());
			backG.fillRect(
					feldXY[0]+feldXY[2]*kampfFeld[1]/10,
					feldXY[1]+feldXY[3]*kampfFeld[0]/10,
					feldXY[3]/10,feldXY[3]/10);
			for (i = 0; i < cards.size(); i++)
				if(!testFightCard(cards.elementAt(i))){
					backG.setColor(getShadowColor());
					backG.fillRect(karteXY[0], karteXY[1] +
							i*karteXY[3], karteXY[2], karteXY[3]);
				}
		}
		// Windows are drawn from the last index down, so window 0 ends up on top.
		for (i = fensterActive.length-1; i > -1; i--)
			if (fensterActive[i])
				drawFenster(feXY[i][0], feXY[i][1], i);

		try {
			// Object i has flown rjpc = jpc - i * animDelta steps, capped at animLength; for jpc
			// 10 and i 2 that is 2 steps, lifted by 2 * jiy[2] = 12 pixels. Objects not yet
			// launched are skipped, and any exception is swallowed so the frame still completes.
			if (animation == 1) {
				for (i = 0; i < flying.length; i++) {
					int vx = fpt[i].x - fp[i].x, vy = fpt[i].y - fp[i].y;
					int rjpc = jpc - (i * animDelta);
					if (rjpc > animLength)
						rjpc = animLength;
					if (rjpc >= 0 && rjpc <= animLength)
						drawObj(backG, flying[i], fp[i].x + vx * rjpc
								/ animLength,
								fp[i].y + vy * rjpc / animLength
										- jiy[rjpc * 16 / animLength] * 2,
								jiy[rjpc * 16 / animLength]);
				}
			}
		} catch (Exception e) {
		}

		if (bubbleInfo > -1
				&& System.currentTimeMillis() - lastMove >= 500)
			drawBubble(backG, bubbleInfo, mx, my);

		if (dragChip[0] != -1) {
			backG.drawImage(origoImg[2 + iAmId], ceX - feldXY[4] / 2, ceY
					- feldXY[4] / 2, this);
		}
		master.drawRest(g);
	}

	/**
	 * Maps score p to a track position. Each side holds 25 scores and the track repeats every 100.
	 * Side (p - 1) / 25 % 4 starts at its corner in leisteXY: side 0 runs up, 1 right, 2 down, 3
	 * left. For p = 30, side 1 at step 4 gives an x offset of 4 * leisteXY[8] / 25 + 1. f[0],f[1]
	 * are the offset from the corner and f[2],f[3] the final point.
	 */
	public int[] getPunkteXY(int p) {
		int f[] = new int[4];
		if (((p - 1) / 25 % 4) == 0) {
			f[0] = 0;
			f[1] = -((p - 1) % 25 * leisteXY[8] / 25);
		}
		if (((p - 1) / 25 % 4) == 1) {
			f[1] = 3;
			f[0] = ((p - 1) % 25 * leisteXY[8] / 25 + 1);
		}
		if (((p - 1) / 25 % 4) == 2) {
			f[0] = -2;
			f[1] = ((p - 1) % 25 * leisteXY[8] / 25 + 4);
		}
		if (((p - 1) / 25 % 4) == 3) {
			f[1] = 1;
			f[0] = -((p - 1) % 25) * leisteXY[8] / 25 - 2;
		}
		f[2] = leisteXY[2 * ((p - 1) / 25 % 4)] + leisteXY[10] + f[0];
		f[3] = leisteXY[2 * ((p - 1) / 25 % 4) + 1] + leisteXY[11] + f[1];
		return f;
	}

	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2) {
		drawLocatedObj(g, obj, pos1, pos2, 0);
	}

	// 0: meeple
	// 1: feld
	// 2: punkte
	// 3: tableau
	// 4: karte
	// 5: land
	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
		// Draws object obj at location (pos1, pos2) unless a flying copy that started there has
		// already launched, so the object is never seen twice. The jpc - i * 4 test uses the same
		// delay as animDelta.
		if (animation == 1) {
			for (int i = 0; i < flying.length; i++)
				if (jpc - i * 4 >= 0 && flying[i] == obj && fsP1[i] == pos1
						&& fsP2[i] == pos2)
					return;
		}
		Point p = getCoor(pos1, pos2);
		drawObj(g, obj, p.x, p.y, h);
	}

	/**
	 * Object codes: 0 to 4 are player chips with a shadow lowered by h, 5 to 9 images 7 to 11, 10
	 * the land marker, 11 to 127 the card karten[obj - 11], and -128 a card back.
	 */
	public void drawObj(Graphics g, int obj, int x, int y, int h) {
		if (obj > -1 && obj < 5) {
			g.setColor(getShadowColor());
			g.fillOval(x, y + h, feldXY[4], feldXY[5]);
			g.drawImage(origoImg[2 + obj], x, y, null);
		}
		if (obj > 4 && obj < 10)
			g.drawImage(origoImg[2 + obj], x, y, null);
		if (obj == 10) {
			g.drawImage(origoImg[12], x, y, null);
		}
		if (obj > 10 && obj < 128) {
			drawKarte(karten[obj - 11], x, y, karteXY[2], karteXY[3]);
		}
		if (obj == -128) {
			backG.drawImage(kartenImg[44], x, y, null);
		}
	}

	/**
	 * Turns a location kind a and index b into a point: 0 is player box b, 1 is cell b as row * 10
	 * + column (37 is row 3, column 7), and 2 is score b on the track. 3 is a point on the bottom
	 * edge, 4 hand slot b, 5 land marker b, and 14 off screen; any other kind gives (0, 0).
	 */
	public Point getCoor(int a, int b) {
		// meeple
		if (a == 0) {
			return new Point(spielerBoxXY[0] + spielerBoxXY[2] * (b & 1)
					+ boxXY[0], spielerBoxXY[1] + spielerBoxXY[3] * (b / 2));
		}
		// feld
		if (a == 1) {
			return new Point(feldXY[0] + feldXY[2] * (b % 10) / 10 + feldXY[6],
					feldXY[1] + feldXY[3] * (b / 10) / 10 + feldXY[7]);
		}
		// punkte
		if (a == 2) {
			// Negative scores are moved past 127 so they still land on the track; -1 becomes 128.
			if (b < 0)
				b = 127 - b;
			int f[] = getPunkteXY(b);
			return new Point(f[2], f[3]);
		}
		// tableau
		if (a == 3) {
			return new Point(spielerBoxXY[0], myHeight());
		}
		// x=karte
		if (a == 4) {
			return new Point(karteXY[0], karteXY[1] + b * karteXY[3]);
		}
		// x=land
		if (a == 5) {
			return new Point(laenderXY[2 * b] + laenderXY[24], laenderXY[2 * b
					+ 1]
					+ laenderXY[25]);
		}
		if (a == 14) {
			return new Point(-100, -100);
		}
		return new Point(0, 0);
	}

	/**
	 * Polls every 60 ms until quit. It applies the next queued update only when no animation runs,
	 * so animations play one after another in arrival order. A payload becomes per-object arrays
	 * and starts the tick counter. The animation ends after animLength + (n - 1) * animDelta
	 * ticks, when the highlight cells are cleared and the thread pauses 200 ms. The loop also
	 * repaints once after the 500 ms hover delay.
	 */
	@Override
	public void run() {
		boolean rep = false;
		int w;
		while (!quit) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException ex) {
			}
			// nun fliegendes
			if (animation == 0 && history != null && history.size() > 0) {
				getBoard((Vect) history.elementAt(0));
				history.removeElementAt(0);
				rep = true;
				// animation 2 without any bytes cannot start, so it is reset to 0.
				if (animation == 2 && this.animationArr != null
						&& this.animationArr.length > 0) {
					// je 5 Bytes: Objekt, Start (a,b), Ziel (a,b)
					flying = new int[animationArr.length / 5];
					fsP1 = new int[animationArr.length / 5];
					fsP2 = new int[animationArr.length / 5];
					fp = new Point[flying.length];
					fpt = new Point[flying.length];
					for (int i = 0; i < flying.length; i++) {
						flying[i] = animationArr[5 * i];
						fsP1[i] = animationArr[5 * i + 1];
						fsP2[i] = animationArr[5 * i + 2];
						fp[i] = getCoor(animationArr[5 * i + 1],
								animationArr[5 * i + 2]);
						fpt[i] = getCoor(animationArr[5 * i + 3],
								animationArr[5 * i + 4]);
						System.out.println("" + flying[i] + " from " + fp[i]
								+ " to " + fpt[i]);
					}
					jpc = 0;
					animation = 1;
				} else
					animation = 0;
			}
			if (animation == 1) {
				// Sound 4 starts the animation when the first object has code 10. Sound 5 plays as
				// each object with code 5 to 9 lands; object k lands at tick animLength + k *
				// animDelta.
				if (jpc == 0 && (flying[jpc/animDelta]==10)) playSound(4);
				jpc++;
				if (jpc >= animLength) {
					w = jpc - animLength;
					if (w % animDelta == 0) {
						int obj = flying[w / animDelta];
						if (obj > 4 && obj < 10)
							playSound(5);
					}
				}
				if (jpc == animLength + (flying.length - 1) * animDelta) {
					this.animation = 0;
					high.removeAllElements();
					try {
						Thread.sleep(200);
					} catch (InterruptedException ex) {
					}
				}
			}
			if (System.currentTimeMillis() - lastMove > 500
					&& bubbleInfo > -1 && !painted) {
				rep = true;
				painted = true;
			}
			if (rep || animation > 0) {
				repaint();
				rep = false;
			}
		}

	}

	/**
	 * Returns the fixed value 26214400; the * 4 / 4 cancels out, and the product stays within int
	 * range.
	 */
	@Override
	public long getMemoryUsage() {
		return 25 * 1024 * 1024 * 4 / 4;
	}
}
