/*
 * Drives a client board for a hex tile-laying game with six colours. getData unpacks numbered
 * server messages into the fields, and paintOffScreen draws them into an off-screen Graphics on
 * top of a cached field image, which buildUpFieldImg rebuilds whenever newData is set. Mouse
 * handlers select a hand tile, rotate it, track the hovered cell through getXY, and send moves
 * with sendAction; each send blocks further sends until a message other than 4404 arrives. The run
 * loop ticks about every 100 ms and counts down the bonus window and the scored-cell highlight.
 * Every layout table is indexed by mo (mode() minus one), so changeBoard and localInit set mo
 * before initPics and painting.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageBrightFilter;
import de.daltatra.client.util.tooltips.EinfachGenialTooltip;
import de.daltatra.client.util.tooltips.Tooltip;
import de.daltatra.client.util.tooltips.TooltipProvider;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;

public class EinfachGenialBoard extends LocalPanel
    implements ClientPanel, Runnable, TooltipProvider {

    private static final long serialVersionUID = -7191701013401241630L;

    /**
     * Gates the advert image in buildUpFieldImg, its hover bubble in mouseMoved and its click in
     * mousePressed.
     */
    boolean advert;
    Graphics backG;
    String aktionStr = "Kein laufendes Spiel";

    /**
     * Per mo: columns 0-3 are the advert hit rectangle (x, y, width, height), used for the bubble
     * and the click; columns 4-5 are where image 26 is drawn.
     */
    static final int[][] packXY =
	{ { 6,313,56,83,4,308}, {9,459,84,124,6,462},
	  {12,616,112,166,9,616}};

    /**
     * Per mo: column 2 is the x step between columns s, column 3 the y step between rows z, column
     * 4 the extra y shift per column that staggers the hexes, and column 5 the x offset of a tile
     * image from its cell.
     */
    static final int[][] feldSize =
	{ {28,24,21,24,12,20},
	  {42,36,31,36,18,30},
	  {56,48,42,48,24,40}};

    /**
     * Screen position of cell (0,0). The negative y is offset by the column stagger: for mo 0,
     * s=7, z=0 the y is -68+0+7*12=16.
     */
    static final int[][] feldOff =
	{ { 35,-68 },
	  { 56,-102},
	  { 70,-136}};

    /**
     * Per mo, x/y pairs for rot%3 that place the second colour of a tile relative to the first.
     */
    static final int[][] rotXY =
	{ {21,12,0,24,-21,12},
	  {31,18,0,36,-31,18},
	  {42,24,0,48,-42,24}};

    /**
     * Per mo: hand origin x and y, slot width (column 2), height (column 3) and slot spacing
     * (column 4).
     */
    static final int[][] handXY =
	{ { 406,232,28,48,32,48},
	  { 609,348,42,72,48,72},
	  { 812,464,56,96,64, 96}};

    /**
     * Score panel per mo: 0/1 origin, 3 row height per player, 4/5 name offset, 8/9 number offset,
     * 10 number spacing, 12/13 bar origin, 14 bar length for 18 points, 15 bar height and step
     * between colours.
     */
    static final int[][] leisteXY =
	{ { 402,  5, 0,55, 4,14,114, 14,116, 14, 14, 14, 10, 17, 170,  6 },
	  { 603,  8, 0,82, 6,21,171, 21,174, 21, 21, 21, 15, 25, 255,  9 },
	  { 804, 10, 0,110,8,28,228, 28,232, 28, 28, 28, 20, 34, 340, 12 } };

    /**
     * Draw button rectangle (x, y, w, h) relative to window 0's position feXY[0].
     */
    static final int[][] nachziehXY =
	{ { 161,66,85,53},
	  { 186,79,102,64},
	  { 248,106,136,86}};

    /**
     * Exchange button rectangle, also relative to window 0.
     */
    static final int[][] tauschXY =
	{ { 11,66,113,53},
	  { 13,79,136,64},
	  { 18,106,182,86}};

    static final int[][] hoverSize =
	{ { 200,52}, {300,77}, {400,103} };

    EinfachGenialTooltip tt;

    static final int row=15; // wirklich
    static final int col=15; // immer

    /**
     * Indexed by anzMitSpieler: how many outer rings of the hexagon are cut off; e.g. 2 players
     * leave columns 2..12.
     */
    static final int feldStart[] = {0, 2, 2, 1, 0 };

    /**
     * Six {dz, ds} neighbour offsets indexed by rotation 0-5. Opposite directions lie three apart
     * (1 is {1,0}, 4 is {-1,0}), which drawStein relies on.
     */
    static final int[][] nachbarn =
	{ { 0,1 }, {1,0 }, {1,-1}, {0,-1}, {-1,0}, {-1,1} };

    /**
     * For each column s, the first (anfang) and last (ende) valid row z of the 15x15 array,
     * forming a hexagon; e.g. column 0 covers rows 7..14.
     */
    static final int anfang[] =
	{ 7,6,5,4,3,2,1,0,0,0,0,0,0,0,0 };
    static final int ende[] =
	{ 14,14,14,14,14,14,14,14,13,12,11,10,9,8,7 };
    static final int reihenlaenge[] =
	{ 8,9,10,11,12,13,14,15,14,13,12,11,10, 9, 8 };

    /**
     * The six tile colours; cols appends white and black at indices 6 and 7.
     */
    int[] picCol = { 0x040CB3,0xD4CE1F,0xF8040A,0xC106AE,0x33AD0E,
		     0xF77F00 };
    Color[] cols = {
	new Color(picCol[0]), new Color(picCol[1]), new Color(picCol[2]),
	new Color(picCol[3]), new Color(picCol[4]), new Color(picCol[5]),
	Color.white, Color.black };

    Font fontNamen[] = new Font[3];
    Font bubbleFont[] = new Font[3];
    Font fontSmall  = new Font("Helvetica", Font.PLAIN, 10);


    String picsDir = "1/";
    /**
     * Index layout: 0 background, 1-3 tile shapes by rot%3, 4 empty cell, 5-10 colour symbols (a
     * cell value v uses 4+v), 11-16 score bars, 17-22 bar ends, 23 score board, 24-25 extra
     * backgrounds for 3 and 4 players, 26 advert, 27 overlay.
     */
    String[] imageNames =
	{ "bg.jpg", "stein_1", "stein_2", "stein_3", "stein_feld",
	  "hexa_blau", "hexa_gelb", "hexa_rot", "hexa_lila", "hexa_gruen",
	  "hexa_orange", "score_blau_1.gif", "score_gelb_1.gif",
	  "score_rot_1.gif", "score_lila_1.gif", "score_gruen_1.gif",
	  "score_orange_1.gif", "ende_blau.gif", "ende_gelb.gif",
	  "ende_rot.gif", "ende_lila.gif", "ende_gruen.gif",
	  "ende_orange.gif", "scoreboard.jpg", "bg3.jpg", "bg4.jpg",
	  "usm.jpg", "scorehigh.png"
	};
    /**
     * Window 0 is the draw/exchange dialog (its file gets a size suffix), window 1 the bonus
     * window.
     */
    String[] fensterNames =
	{ "tauschfenster", "einfach_genial_fenster.jpg" };
    Image[] fensterImg;
    Image[] genialImg;
    /**
     * Brightened tile shapes: row 0 at level 50, row 1 at level 130; drawStein picks row hi-1.
     */
    Image [][] highImg   = new Image[2][4];

    String[] spielerName = new String[4];
    int[][] points = new int[4][6];
    /**
     * One byte per cell: 0 empty, 1-6 colour.
     */
    byte[][] feld = new byte[row][col];
    /**
     * Each slot packs a tile: the low nibble is the first colour, the high nibble the second; 0
     * marks an empty slot.
     */
    byte[] hand = new byte[6];

    boolean iAmPlaying, laufendesSpiel, gelegt, bubble;
    int anzMitSpieler;
    int currentPlayer, iAmId;
    boolean team;
    boolean firstMove, newData;
    int round, phase, moreTurns, stapel;
    /**
     * lastSet holds {z, s, rot} of the last placed tile, with -1 meaning none; gewertet holds
     * cells packed as s<<10|z.
     */
    int lastSet[], bonus, bonusPlayer;
    IntVector gewertet, bonusVec;
    int mo;

    public EinfachGenialBoard() {
	iAmPlaying=false; laufendesSpiel=false; gelegt=true; anzMitSpieler=0;
	firstMove=true; round=0; phase=0; moreTurns=0; team=false;
	points = new int[4][6];
	feld = new byte[row][col];
	hand = new byte[6];
	currentPlayer = -1; iAmId = -1; stapel=0;
	lastSet = new int[] {-1, -1, -1}; gewertet = new IntVector();
	bonus = -1; bonusPlayer = -1; bonusVec = new IntVector();
	bubble = false; advert=false;
	mo=mode()-1;
    }

    /**
     * Font sizes 12/18/24 per mo, after which mo 1 and 2 are switched to bold.
     */
    public void construct(Client master) {
	super.construct(master);
	for (int i=0; i<3; i++) {
	    fontNamen[i]  = new Font("Arial", Font.PLAIN,12+i*6);
	    bubbleFont[i] = new Font("Helvetica", Font.PLAIN,10+i*5);
	}
	fontNamen[1]  = new Font("Arial", Font.BOLD,18);
	fontNamen[2]  = new Font("Arial", Font.BOLD,24);
	bubbleFont[0] = new Font("Helvetica", Font.PLAIN,11);

	for (int i=0; i<4; i++) {
	}
    }

    /**
     * Copies the mode's window size and default window position; feXYOrg keeps each window's x,y
     * for mode mo at columns 2*mo and 2*mo+1.
     */
    public void changeBoard(BaseBoard old) {
	mo=mode()-1;
	fensterXY[0][0] = fensterXYOrg[mo][0];
	fensterXY[0][1] = fensterXYOrg[mo][1];
	fensterXY[0][2] = fensterXYOrg[mo][2];
	feXY[0][0]  = feXYOrg[0][2*mo];
	feXY[0][1]  = feXYOrg[0][2*mo+1];
	feXY[1][0]  = feXYOrg[1][2*mo];
	feXY[1][1]  = feXYOrg[1][2*mo+1];
	initPics();
	newData=true;
    }

    /**
     * Modes 1 and 2 are always available; mode 3 only when standalone.
     */
    public boolean hasMode(int mo) {
	if (mo!=1 && mo!=2 &&
	    (mo!=3 || !Client.standAlone))
	    return false;
	return true;
    }

    /**
     * The flat array is row-major, index z*15+s; e.g. index 37 lands in [2][7]. Shorter input
     * leaves the remaining cells 0, while more than 225 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte[][] fromSend(byte[] bytes) {
	byte[][] ret= new byte[row][col];
	for (int i=0; i<bytes.length; i++)
	    ret[i/row][i%col] = bytes[i];
	return ret;
    }

    /**
     * Reads the Data elements strictly in sequence, so the order must match what the sender wrote.
     */
    public void getData(int typ, Data dat) {
	int b, c=0;

	// Once the last move has been acknowledged, the hand selection is dropped before the new state
	// is applied.
	if (gelegt) selected = -1;

	switch(typ) {
	case 4400:
	    for (int j=0; j<4; j++) spielerName[j] = (String) dat.v.elementAt(c++);
	    iAmId        = ((Integer) dat.v.elementAt(c++)).intValue();
	    currentPlayer= ((Integer) dat.v.elementAt(c++)).intValue();
	    round  = ((Integer) dat.v.elementAt(c++)).intValue();
	    phase  = ((Integer) dat.v.elementAt(c++)).intValue();
	    laufendesSpiel= ((Boolean) dat.v.elementAt(c++)).booleanValue();
	    anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
	    moreTurns    = ((Integer) dat.v.elementAt(c++)).intValue();
	    team         = ((Boolean) dat.v.elementAt(c++)).booleanValue();
	    stapel = ((Integer) dat.v.elementAt(c++)).intValue();
	    points = (int[][]) dat.v.elementAt(c++);
	    feld   = fromSend((byte[]) dat.v.elementAt(c++));
	    // The hand is included only for seated players (iAmId > -1); spectators get none.
	    if (iAmId>-1) hand = (byte[]) dat.v.elementAt(c++);
	    if (currentPlayer==iAmId && currentPlayer>=0) iAmPlaying=true;
	    else iAmPlaying=false;
	    newData = true;
	    // An open tooltip is refreshed so it shows the new name and points.
	    if (tt != null) {
		tt.setName(spielerName[tt.getPlayerNo()]);
		tt.setPoints(points[tt.getPlayerNo()]);
	    }
	    repaint();
	    break;
	// Bonuses are queued; only the first one opens window 1 directly, for 25 ticks (about 2.5 s),
	// and run() shows the rest one after another.
	case 4402:
	    b = ((Integer) dat.v.elementAt(c++)).intValue();
	    bonus = ((Integer) dat.v.elementAt(c++)).intValue();
	    bonusVec.addElement(b);
	    if (bonusVec.size()==1) {
		bonusPlayer = bonusVec.removeFirst();
		countF = 25;
		fensterActive[1] = true;
		repaint();
	    }
	    break;
	// Highlights the scored cells for 50 ticks (about 5 s) through drawInfo.
	case 4403:
	    lastSet = (int[]) dat.v.elementAt(c++);
	    gewertet = (IntVector) dat.v.elementAt(c++);
	    count = 50;
	    repaint();
	    break;
	case 4404:
	    gelegt = ((Boolean) dat.v.elementAt(c++)).booleanValue();
	    repaint();
	    break;
	default:
	    break;
	}

	// In phase 1 the active player gets the draw/exchange window, which replaces the bonus window.
	if (phase==1 && iAmPlaying) {
	    fensterActive[0] = true;
	    fensterActive[1] = false;
	}
	else fensterActive[0] = false;

	// Every incoming message but 4404 re-enables sendAction, which blocks further moves while
	// gelegt is set.
	if (typ != 4404)
	    gelegt = false;
	// Outside phase 0 or 1, or when it is not our turn, any dragged tile and hover state are
	// cleared.
	if (phase>1 || !iAmPlaying) {
	    selected = -1;
	    ceX= -1;
	    rot=1;
	    overPoint = null;
	}
	repaint();
    }

    /**
     * Does the same setup as changeBoard, plus resolution and sounds. playSound indexes the sounds
     * in this order (0 is click).
     */
    protected boolean localInit() {
	paintMode = changeMode();
	mo=mode()-1;
	fensterXY[0][0] = fensterXYOrg[mo][0];
	fensterXY[0][1] = fensterXYOrg[mo][1];
	fensterXY[0][2] = fensterXYOrg[mo][2];
	feXY[0][0]  = feXYOrg[0][2*mo];
	feXY[0][1]  = feXYOrg[0][2*mo+1];
	feXY[1][0]  = feXYOrg[1][2*mo];
	feXY[1][1]  = feXYOrg[1][2*mo+1];
	newData = true;
	Client.appLoader.setResolution(paintMode);
	initPics();

	return getSoundPack(null,
			    new String[] { "klick.au", "legen.au", "amazgasp.au",
					   "ziehen.au" });
    }

    /**
     * Registers every image under tracker ID 5 and waits for it, so this call blocks until loading
     * is done or fails; exceptions are ignored.
     */
    public void initPics() {
	String nam;
	String preDir;
	picsDir = mode() + "/";

	MediaTracker tracker = new MediaTracker(this);

	genialImg = new Image[imageNames.length];
	for (int i=0; i<imageNames.length; i++) {
	    nam = imageNames[i];
	    if (i>0 && i<5) {
		if (Client.standAlone)
		    nam += ".png";
		else nam += ".gif";
	    }
	    if (i>4 && i<11) {
		if (Client.standAlone)
		    nam += ".png";
		else nam += ".gif";
	    }

	    preDir = "";
	    // The "old" parameter adds a prefix directory, but only for genialImg.
	    String mode = master.med.getParameter("EinfachGenialMode");
	    if (mode!=null && mode.equalsIgnoreCase("old"))
		preDir = "old/";

	    genialImg[i] = getImage(preDir + picsDir + nam);
	    tracker.addImage(genialImg[i], 5);
	}
	fensterImg = new Image[fensterNames.length];
	for (int i=0; i<fensterNames.length; i++) {
	    String fn = fensterNames[i];
	    String e  = ".jpg";
	    if (i==0) {
		// Mode 1 uses the 250 variant of the exchange window and mode 2 the 300 variant; mode 3
		// uses plain ".jpg".
		if (mode()==1) e = "250.jpg";
		if (mode()==2) e = "300.jpg";
		fn += e;
	    }
	    fensterImg[i] = getImageLocal(fn);
	    tracker.addImage(fensterImg[i], 5);
	}
	for (int i=1; i<5; i++) {
	    nam = imageNames[i];
	    if (Client.standAlone)
		nam += ".png";
	    else nam += ".gif";

	    highImg[0][i-1] = getImage(picsDir + nam);
	    tracker.addImage(highImg[0][i-1],5);
	    // The raw shape is registered with the tracker before the filtered copy replaces it in the
	    // array.
	    highImg[0][i-1] = createImage(new FilteredImageSource(highImg[0][i-1].getSource(),new ImageBrightFilter(50)));
	    tracker.addImage(highImg[0][i-1],5);
	    // Level 130 is applied to the level-50 image already stored in highImg[0], not to the raw
	    // shape.
	    highImg[1][i-1] = createImage(new FilteredImageSource(highImg[0][i-1].getSource(),new ImageBrightFilter(130)));
	    tracker.addImage(highImg[1][i-1],5);
	}

	try {
	    tracker.checkID(5, true);
	    tracker.waitForID(5);
	} catch (Exception e) {}
    }

    /**
     * Tick counters in 100 ms units: count for the score highlight, countF for the bonus window.
     */
    private int count, countF;
    int[][] backXY =
	{ {2,2,36},
	  {2,2,36},
	  {2,2,36} };

    private boolean quit = false;
    /**
     * If a tick takes over 100 ms, the negative sleep throws IllegalArgumentException; the catch
     * swallows it and the next tick starts at once.
     */
    public void run() {
	long diff=0, start=0;
	boolean paint=false;
	while (!quit) {
	    paint=false;
	    start = System.currentTimeMillis();
	    // When the bonus timer reaches zero, the next queued bonus player is shown with a sound
	    // for another 25 ticks; with an empty queue the window closes.
	    if (countF  > 0)  {
		countF--;
		if (countF==0) {
		    if (bonusVec.size()>0) {
			bonusPlayer = bonusVec.removeFirst();
			playSound(0);
			countF = 25;
		    }
		    else  fensterActive[1] = false;

		}
		paint = true;
	    }
	    // The field image stays repainted while the highlight runs; at zero, newInfo is cleared so
	    // drawInfo stops.
	    if (count > 0) {
		count--;
		paint = true;
	    }
	    else newInfo = false;
	    if (paint) repaint();
	    diff = System.currentTimeMillis()-start;
	    try {
		Thread.sleep(100-diff);
	    } catch (Exception e) {}
	}
    }

    int selected = -1, rot = 1;
    Point overPoint;

    /**
     * The move is packed into one int: bits 0-5 x, 6-11 y, 12-17 r, 18-27 t, 28+ act. For act 0,
     * x=7, y=3, t=2, r=1 that is 7|192|4096|524288 = 528583. Only x and y are masked.
     */
    public void sendAction(int act, int x, int y, int t, int r) {
	if (gelegt) return;

	Data dat = master.makeData(4400);
	// Aktion, Stein, Drehung und Position in einem int zusammengefasst
	dat.v.addElement(new Integer(act << 28 | t << 18 | x & 0x3f | (y & 0x3f) << 6 | r << 12));
	ceX=-1; ceY=-1;
	rot=1;
	overPoint=null;
	master.sendDataObject(dat);
	// Blocks further moves until getData receives a message other than 4404.
	gelegt = true;
    }

    /**
     * The column is checked first, and && short-circuits, so anfang[s] and ende[s] are read only
     * for s in 0..14. With 2 players, column 2 allows rows 5+2=7 through 14-2=12.
     */
    public boolean imFeld(int z, int s) {
	if (s >= feldStart[anzMitSpieler] && s < 15-feldStart[anzMitSpieler] &&
	    z >= anfang[s]+feldStart[anzMitSpieler] &&
	    z <= ende[s]-feldStart[anzMitSpieler]) return true;
	return false;
    }

    /**
     * Inverts the drawing formula: the column comes from x, then the row from y after removing
     * that column's stagger. For mo 0, x=200 and y=100 give s=165/21=7 and z=(100+68-84)/24=3.
     * Both tile halves must lie on the field.
     */
    public Point getXY(int x, int y) {
	int s = (x-feldOff[mo][0])/feldSize[mo][2];
	int off = s*feldSize[mo][4];
	int z = ((y-feldOff[mo][1]-off)) / feldSize[mo][3];

	if (imFeld(z,s) && imFeld(z+nachbarn[rot][0],s+nachbarn[rot][1]))
	    return new Point(s,z);
	return null;
    }

    public void mouseMoved(MouseEvent e) {
	Point p;
	int x = master.convert(e.getX());
	int y = master.convert(e.getY());
	// If checkFenster had to pull a window back on screen, the event is dropped.
	if (!checkFenster()) return;

	// With nothing selected, only the advert hover bubble is tracked, and only while no tile is
	// being dragged.
	if (selected == -1) {
	    boolean oldB = bubble;
	    if (ceX==-1 && x > packXY[mode()-1][0] && y > packXY[mode()-1][1] &&
		x < packXY[mode()-1][0]+packXY[mode()-1][2] &&
		y < packXY[mode()-1][1]+packXY[mode()-1][3])
		bubble = true;
	    else bubble = false;
	    if (!advert) bubble = false;
	    if (bubble != oldB) repaint();
	    return;
	}
	p = getXY(x, y);
	// overPoint is replaced only when the hovered cell changes, so an unchanged cell keeps the old
	// Point object.
	if (p == null && overPoint != null || p != null && overPoint == null) {
	    overPoint = p;
	}
	else if (p != null && overPoint != null && (p.x != overPoint.x || p.y != overPoint.y))
	    overPoint = p;

	// The identity test is true only when overPoint was just replaced, i.e. the cell changed.
	// Otherwise a tile dragged off the field follows the mouse.
	if (overPoint != null && overPoint == p) {
	    bubble = false;
	    repaint();
	}
	else if (ceX != -1){
	    ceX = x;
	    ceY = y;
	    bubble = false;
	    repaint();
	}
    }

    /**
     * Index 0 is the draw/exchange window, index 1 the bonus window.
     */
    boolean[] fensterActive = new boolean[2];
    int[][] feXYOrg = {
	{ 70,134,150,224,200,290},
	{ 74,134,157,230,250,330}};
    /**
     * Per window: [0..1] position, [2..3] grab offset while it is being dragged.
     */
    int[][] feXY = {
	{ 105,98,0,0},
	{ 74,134,0,0 }};
    /**
     * Per window: width, height, and the height of the strip where it can be grabbed; window 1
     * adds the rectangle filled with the bonus player's colour.
     */
    int[][] fensterXY = { {400, 196, 28}, {283, 125, 28, 248, 93, 29, 26} };
    int[][] fensterXYOrg = {
	{250, 123,  17},
	{300, 144,  21},
	{400, 196,  28}};

    /**
     * Pulls each active window back so at least about 20 px stay visible. Example: a 400 px wide
     * window at x=790 on an 800 px board is moved to x=400. After a correction it repaints and
     * returns false.
     */
    public boolean checkFenster() {
	boolean ret = false;
	int dim[] = new int[2];
	for (int i=0; i<2; i++) {
	    if (fensterActive[i]) {
		dim[0] = fensterXY[i][0];
		dim[1] = fensterXY[i][1];
		if (feXY[i][0] > master.convert(getWidth())-20) {
		    feXY[i][0] = master.convert(getWidth())-dim[0];
		    ret = true;
		}
		if (feXY[i][0]+dim[0] < 20) {
		    feXY[i][0] = 0;
		    ret = true;
		}
		if (feXY[i][1] > master.convert(getHeight())-20) {
		    feXY[i][1] = master.convert(getHeight())-dim[1];
		    ret = true;
		}
		if (feXY[i][1] < -20) {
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

    boolean noClick = true;
    int downX=-1, downY=-1, downX0=-1, downY0=-1, ceX=-1, ceY=-1;
    public void mouseDragged(MouseEvent e) {
	int x = master.convert(e.getX());
	int y = master.convert(e.getY());
	// Moving more than 4 px in either axis turns the press into a drag, which mouseReleased then
	// ignores as a click.
	if (downX0-x < -4 || downX0-x > 4 || (downY0-y) < -4
	    || downY0-y > 4) {
	    noClick = true;
	    if (dragWindow > -1) {
		// Subtracts the grab offset so the window keeps its position under the cursor.
		feXY[dragWindow][0] = x-feXY[dragWindow][2];
		feXY[dragWindow][1] = y-feXY[dragWindow][3];
		repaint();
		return;
	    }
	    else repaint();
	}
    }

    int dragWindow = -1;
    public void mousePressed(MouseEvent e) {
	int x = master.convert(e.getX());
	int y = master.convert(e.getY());

	// The meta button turns the selected tile through rotations 0..5 and wraps back to 0.
	if (e.isMetaDown()) {
	    if (selected > -1) {
		rot++;
		if (rot==6) rot =0;
		playSound(0);
		repaint();
	    }
	    return;
	}

	downX = x; downY = y;
	downX0 = x; downY0 = y;
	noClick = false;

	// Only seated players can drag windows, and only by the strip at the top of each window.
	if (iAmId>-1) {
	    for (int i=0; i<2; i++) {
		if (fensterActive[i] && x > feXY[i][0] && x < feXY[i][0]+fensterXY[i][0] &&
		    y > feXY[i][1] && y < feXY[i][1]+fensterXY[i][2] &&
		    dragWindow ==-1) {
		    feXY[i][2] = x-feXY[i][0];
		    feXY[i][3] = y-feXY[i][1];
		    dragWindow = i;
		    return;
		}
	    }
	}

	// The top-left square, backXY[...][2] px wide, is the leave button.
	if (x < backXY[mode()-1][2] && y < backXY[mode()-1][2])
	    master.sendLeave();

	if (advert && x > packXY[mode()-1][0] && y > packXY[mode()-1][1] &&
	    x < packXY[mode()-1][0]+packXY[mode()-1][2] &&
	    y < packXY[mode()-1][1]+packXY[mode()-1][3])
	    master.showDocument("http://publisher.example", "Document");
    }

    public void mouseReleased(MouseEvent e) {
	int x = master.convert(e.getX());
	int y = master.convert(e.getY());

	if (e.isMetaDown()) return;

	if (!noClick) {
	    dragWindow = -1;
	    // Uses the press coordinates, so a click that moved up to 4 px still hits what was
	    // pressed.
	    x=downX0; y=downY0;
	    if (iAmPlaying) {
		if (phase==0) {
		    // Slot i spans x from handXY[0]+i*spacing to that plus the slot width; clicking the
		    // selected slot again deselects it.
		    for (int i=0; i<6; i++) {
			if (hand[i] > 0 &&
			    x > handXY[mo][0]+i*handXY[mo][4] && x < handXY[mo][0]+handXY[mo][2]+i*handXY[mo][4] &&
			    y > handXY[mo][1] && y < handXY[mo][1]+handXY[mo][3]) {

			    if (selected == i) {
				selected = -1;
				ceX  = -1; ceY=-1;
				rot = 1;
				overPoint = null;
			    }
			    else {
				selected = i;
				rot =1; overPoint = null;
				ceX = x; ceY = y;
			    }
			}
			repaint();
		    }
		    // Selecting a slot resets overPoint, so the same click cannot also place the tile. The
		    // row is passed as x and the column as y.
		    if (selected > -1 && overPoint != null) {
			sendAction(0, overPoint.y, overPoint.x, selected, rot);
		    }
		}
		// Button positions are relative to window 0; act 1 is draw and act 2 is exchange.
		if (phase==1 && iAmPlaying) {
		    if (x > feXY[0][0]+ nachziehXY[mo][0] && x < feXY[0][0]+nachziehXY[mo][0]+nachziehXY[mo][2] &&
			y > feXY[0][1]+ nachziehXY[mo][1] && y < feXY[0][1]+nachziehXY[mo][1]+nachziehXY[mo][3]) {
			sendAction(1, 0, 0, 0, 0);
			fensterActive[0] = true;
		    }
		    if (x > feXY[0][0]+ tauschXY[mo][0] && x < feXY[0][0]+tauschXY[mo][0]+tauschXY[mo][2] &&
			y > feXY[0][1]+ tauschXY[mo][1] && y < feXY[0][1]+tauschXY[mo][1]+tauschXY[mo][3]) {
			sendAction(2, 0, 0, 0, 0);
			fensterActive[0] = true;
		    }
		}
	    }
	    return;
	}
	if (dragWindow > -1) dragWindow = -1;
    }

    /**
     * Draws the shadow 4 px down and to the right; window 1 also fills a rectangle in the bonus
     * player's colour.
     */
    public void drawFenster(int x, int y, int f) {
	if (fensterActive[f] && master.to.display) {
	    drawShadow(backG, x+4,y+4,fensterXY[f][0],fensterXY[f][1]);
	    backG.drawImage(fensterImg[f], x, y, null);
	    if (f==1) {
		backG.setColor(cols[bonusPlayer]);
		backG.fillRect(x+fensterXY[f][3], y+fensterXY[f][4],
			       fensterXY[f][5], fensterXY[f][6]);
	    }
	}
    }

    public void drawStein(int stein1, int stein2, int rot, int x, int y, int hi) {
	drawStein(stein1, stein2, rot, x, y, hi, backG);
    }

    /**
     * For rot 3-5 the shape of rot-3 is drawn, anchored at the neighbour cell, with the two
     * colours swapped, because e.g. rot 4 is rot 1 seen from the other end.
     */
    public void drawStein(int stein1, int stein2, int rot, int x, int y, int hi, Graphics g) {
	boolean swap = false;
	int my;
	int mx;

	if (rot>2) {
	    x += nachbarn[rot][1]*feldSize[mo][2];
	    y += nachbarn[rot][0]*feldSize[mo][3]+nachbarn[rot][1]*feldSize[mo][4];
	    swap=true;
	}

	if (hi==0)
	    g.drawImage(genialImg[1+(rot % 3)], x,y, null);
	else
	    g.drawImage(highImg[hi-1][rot % 3], x,y, null);
	// Per-mode pixel nudges for the colour symbols: mode 1 uses (1,2), mode 2 (2,2), mode 3 (2,3).
	mx = (mode()==1) ? 1 :mode()-1;
	my = (mode()==1) ? 2 : mode();
	if (mode()==2) mx++;
	g.drawImage(genialImg[4+(swap ? stein2 : stein1)],
		    x+feldSize[mo][5]+mx, y+my, null);
	g.drawImage(genialImg[4+(swap ? stein1 : stein2)],
		    x+feldSize[mo][5]+rotXY[mo][2*(rot%3)]+mx,
		    y+rotXY[mo][2*(rot%3)+1]+my, null);
    }

    /**
     * Decodes each entry as z = low 10 bits and s = the rest; e.g. 7<<10|3 = 7171 gives z=3, s=7.
     * Only cells that are not empty are highlighted.
     */
    public void drawInfo(Graphics g) {
	int e, z, s, mx, my;
	int off=0;
	for (int k=0; k<gewertet.size(); k++) {
	    e = gewertet.elementAt(k);
	    z = e & 0x3ff;
	    s = e >> 10;
	    off = s*feldSize[mo][4];
	    mx = (mode()==1) ? 1 : mode()-1;
	    my = (mode()==1) ? 2 : mode()-1;
	    if (feld[z][s] > 0) {
		g.drawImage(highImg[1][3], feldOff[mo][0]+s*feldSize[mo][2],
			       feldOff[mo][1]+z*feldSize[mo][3]+off, null);
		g.drawImage(genialImg[4+feld[z][s]],
			       feldOff[mo][0]+s*feldSize[mo][2]+mx,
			       feldOff[mo][1]+z*feldSize[mo][3]+off+my, null);
	    }
	}
    }

    boolean newInfo;
    /**
     * Later drawing covers earlier drawing: field image, highlights, score panel, hand, windows,
     * dragged tile, leave button, bubble.
     */
    protected boolean paintOffScreen(Graphics osg) {
	String spNam;
	backG = osg;
	backG.setFont(fontNamen[mo]);
	Color color;

	if (newData && feld!=null) buildUpFieldImg();

	if (playField != null) backG.drawImage(playField, 0, 0, null);

	if (newInfo && count > 0) drawInfo(backG);

	for (int i=0; i<anzMitSpieler; i++) {
	    spNam=spielerName[i];
	    if (currentPlayer == i) spNam="*"+spNam;
	    backG.setFont(fontNamen[mo]);
	    color = Color.white;
	    // In team play, odd-numbered players' names are drawn in colour 0.
	    if (team && ((i&1) == 1)) color = cols[0];
	    backG.drawImage(genialImg[23], leisteXY[mo][0],
			    leisteXY[mo][1]+i*leisteXY[mo][3], null);
	    drawBorderdString(backG, color, Color.black, spNam,
			      leisteXY[mo][0]+leisteXY[mo][4],
			      leisteXY[mo][1]+i*leisteXY[mo][3]+
			      leisteXY[mo][5]);
	    backG.setFont(bubbleFont[mo]);
	    for (int j=0; j<6; j++) {
		if (mode()==1) backG.setFont(fontNamen[mo]);
		backG.setColor(cols[j]);
		drawBorderdString(backG, cols[j], Color.black,
				  ""+points[i][j],
				  leisteXY[mo][0]+
				  leisteXY[mo][8]+j*leisteXY[mo][10]+
				  ((points[i][j]<10) ? leisteXY[mo][10]/4 : 0),
				  leisteXY[mo][1]+i*leisteXY[mo][3]+
				  leisteXY[mo][9]);
		// The bar length is clamped to 0..18 points. For mo 0 and 9 points, 9*114/18-6 = 51 px of
		// bar are drawn, with the end cap at +51. In team play, players 2 and 3 show only the part
		// above 18.
		int p = points[i][j];
		if (team && i>1) p-=18;
		if (p>18) p=18;
		if (p<0) p=0;
		if (p>0) {
		    backG.drawImage(genialImg[11+j],
				    leisteXY[mo][0]+leisteXY[mo][12],
				    leisteXY[mo][1]+i*leisteXY[mo][3]+
				    j*leisteXY[mo][15]+leisteXY[mo][13],
				    leisteXY[mo][0]+leisteXY[mo][12]+
				    p*leisteXY[mo][14]/18-leisteXY[mo][15],
				    leisteXY[mo][1]+i*leisteXY[mo][3]+
				    j*leisteXY[mo][15]+leisteXY[mo][13]+
				    leisteXY[mo][15],
				    0, 0, p*leisteXY[mo][14]/18-leisteXY[mo][15],
				    leisteXY[mo][15], null);
		    backG.drawImage(genialImg[17+j],
				    leisteXY[mo][0]+leisteXY[mo][12]+
				    p*leisteXY[mo][14]/18-leisteXY[mo][15],
				    leisteXY[mo][1]+i*leisteXY[mo][3]+
				    j*leisteXY[mo][15]+leisteXY[mo][13], null);
		}
	    }
	    backG.drawImage(genialImg[27], leisteXY[mo][0],
			    leisteXY[mo][1]+i*leisteXY[mo][3], null);
	}
	// A single player gets a second board row showing points above 18.
	if (anzMitSpieler==1) {
	    backG.drawImage(genialImg[23], leisteXY[mo][0],
			    leisteXY[mo][1]+leisteXY[mo][3], null);
	    for (int j=0; j<6; j++)
		if (points[0][j] > 18) {
		    backG.drawImage(genialImg[11+j],
				    leisteXY[mo][0]+leisteXY[mo][12],
				    leisteXY[mo][1]+leisteXY[mo][3]+
				    j*leisteXY[mo][15]+leisteXY[mo][13],
				    leisteXY[mo][0]+leisteXY[mo][12]+
				    (points[0][j]-18)*leisteXY[mo][14]/18-
				    leisteXY[mo][15],
				    leisteXY[mo][1]+leisteXY[mo][3]+
				    j*leisteXY[mo][15]+leisteXY[mo][13]+
				    leisteXY[mo][15],
				    0, 0, (points[0][j]-18)*leisteXY[mo][14]/18-
				    leisteXY[mo][15],
				    leisteXY[mo][15], null);
		    backG.drawImage(genialImg[17+j],
				    leisteXY[mo][0]+leisteXY[mo][12]+
				    (points[0][j]-18)*leisteXY[mo][14]/18-
				    leisteXY[mo][15],
				    leisteXY[mo][1]+leisteXY[mo][3]+
				    j*leisteXY[mo][15]+leisteXY[mo][13], null);
		}
	    backG.drawImage(genialImg[27], leisteXY[mo][0],
			    leisteXY[mo][1]+leisteXY[mo][3], null);
	}

	if (iAmId > -1) {
	    for (int i=0; i<6; i++) {
		if (selected != i && hand[i]>0)
		    drawStein(hand[i] & 15, hand[i]>>4, 1,
			      handXY[mo][0]+i*handXY[mo][4]-feldSize[mo][5],
			      handXY[mo][1], 0);
	    }

	}

	for (int i=0; i<2; i++) {
	    if (fensterActive[i]) drawFenster(feXY[i][0],feXY[i][1],i);
	}

	// Snaps to the hovered cell if there is one; otherwise the tile is drawn 10*(mode+1) px up and
	// left of the cursor, e.g. 20 px in mode 1.
	if (ceX  >  - 1 && selected >  - 1) {
	    int diff = 0;
	    if (overPoint != null) {
		ceX = overPoint.x*feldSize[mo][2]+feldOff[mo][0];
		ceY = overPoint.y*feldSize[mo][3]+feldOff[mo][1]+
		      overPoint.x*feldSize[mo][4];
	    }
	    else  diff = 10*(mode()+1);
	    drawStein(hand[selected] & 15, hand[selected]>>4, rot, ceX-feldSize[mo][5]-diff,
		      ceY-diff, 0);
	}

	backG.drawImage(master.baseImage[0], backXY[mode()-1][0],
			backXY[mode()-1][1], this);

	if (bubble) {
	    String bt;
	    int bx, by, bw, bh;
	    backG.setFont(fontSmall);
	    bt = "Einfach Genial bei Publisher";
	    bw = backG.getFontMetrics().stringWidth(bt)+4;
	    bh = 12;
	    // Centres the bubble on the advert area and keeps its left edge at 2 px or more.
	    bx = packXY[mo][0]+(packXY[mo][2]-bw)/2+2;
	    if (bx<0) bx = 2;
	    by = packXY[mo][1]+(packXY[mo][3]-bh)/2;
	    backG.setColor(Color.white);
	    backG.fillRect(bx,by,bw,bh);
	    backG.setColor(Color.black);
	    backG.drawRect(bx,by,bw,bh);
	    backG.drawString(bt,bx+2, by+9);
	}

	return true;
    }

    /**
     * Six fixed cells return a per-mode x correction for their colour symbol and are drawn without
     * the empty-cell image; -100 marks an ordinary cell.
     */
    public int isStartFeld(int z, int s) {
	if (z==2 && s==7) return mode();
	if (z==2 && s==12) return (mode()==2) ? 2 : 0;
	if (z==7 && s==12) return (mode()==2) ? 2 : 0;
	if (z==12 && s==7) return (mode()==1) ? 1 : 2;
	if (z==12 && s==2) return mode()+1+(mode()==2 ? -2 : 0);
	if (z==7  && s==2) return mode()+1+(mode()==2 ? -2 : 0);
	return -100;
    }

    /**
     * The matching y correction for the same six cells; -100 otherwise.
     */
    public int startFeldY(int z, int s) {
	if (z==2 && s==7) return mode()+((mode()==1) ? 1 : 0);
	if (z==2 && s==12) return mode();
	if (z==7 && s==12) return mode()+((mode()==2) ? -1 : 0);
	if (z==12 && s==7) return mode();
	if (z==12 && s==2) return mode();
	if (z==7  && s==2) return mode()+((mode()==1) ? 0 : -1);
	return -100;
    }

    Image playField;
    /**
     * Rebuilds the cached image at 305*(mo+2) by 196*(mo+2), e.g. 610x392 for mo 0. It clears
     * newData and sets newInfo, so the score highlight is drawn while count lasts.
     */
    public void buildUpFieldImg() {
	int off;
	Graphics back;

	if (playField != null) {
	    playField.flush();
	    playField = null;
	}

	// Keeps retrying until master.createImage returns an image.
	while (playField == null)
	    playField = master.createImage(305*(mo+2), 196*(mo+2));
	back = playField.getGraphics();
	back.drawImage(genialImg[0], 0, 0, null);
	// With 3 or 4 players, 21+anzMitSpieler selects background 24 or 25.
	if (anzMitSpieler>2)
	    back.drawImage(genialImg[21+anzMitSpieler], 0, 0, null);
	if (advert)
	    back.drawImage(genialImg[26], packXY[mo][4], packXY[mo][5], null);
	int mx, my;
	off = 0;

	for (int s=feldStart[anzMitSpieler]; s < 15-feldStart[anzMitSpieler]; s++) {
	    off = s*feldSize[mo][4];
	    for (int z = anfang[s]+feldStart[anzMitSpieler];
		 z <= ende[s]-feldStart[anzMitSpieler]; z++) {
		if (feld[z][s] > 0) {
		    int kor=isStartFeld(z,s);
		    if (kor == -100) {
			mx = (mode()==1) ? 1 : mode()-1;
			my = (mode()==1) ? 2 : mode()-1;
			back.drawImage(genialImg[4], feldOff[mo][0]+s*feldSize[mo][2],
				       feldOff[mo][1]+z*feldSize[mo][3]+off, null);
			back.drawImage(genialImg[4+feld[z][s]],
				       feldOff[mo][0]+s*feldSize[mo][2]+mx,
				       feldOff[mo][1]+z*feldSize[mo][3]+off+my, null);
		    }
		    else
			back.drawImage(genialImg[4+feld[z][s]],
				       feldOff[mo][0]+s*feldSize[mo][2]+kor,
				       feldOff[mo][1]+z*feldSize[mo][3]+off+
				       startFeldY(z,s), null);
		}
	    }
	}
	// The last tile is redrawn highlighted (hi=1) only if all three lastSet entries are set and
	// its cell is filled; its second colour is read from the neighbour given by nachbarn.
	if (lastSet[0]>-1 &&
	    lastSet[1]>-1 &&
	    lastSet[2]>-1 && feld[lastSet[0]][lastSet[1]]>0) {
	    off = lastSet[1]*feldSize[mo][4];
	    drawStein(feld[lastSet[0]][lastSet[1]],
		      feld[lastSet[0]+nachbarn[lastSet[2]][0]]
		      [lastSet[1]+nachbarn[lastSet[2]][1]], lastSet[2],
		      feldOff[mo][0]+lastSet[1]*feldSize[mo][2]-feldSize[mo][5],
		      feldOff[mo][1]+lastSet[0]*feldSize[mo][3]+off, 1, back);
	}

	newData = false; newInfo=true;
    }

    /**
     * Each player row is a hover area. The existing tooltip is reused for the same player and
     * mode; leaving every row clears tt, so getData stops updating it.
     */
    public Tooltip getTooltip(int x, int y) {
	x = master.convert(x);
	y = master.convert(y);
	if (x >=leisteXY[mo][0] && y <= leisteXY[mo][1]+
	    leisteXY[mo][3]*(anzMitSpieler-1)+hoverSize[mo][1]) {
	    for (int i=0; i<anzMitSpieler; i++) {
		if (x < leisteXY[mo][0] + hoverSize[mo][0] && y > leisteXY[mo][1]+leisteXY[mo][3]*i &&
		    y < leisteXY[mo][1]+leisteXY[mo][3]*i+hoverSize[mo][1]) {
		    if (tt != null && tt.getPlayerNo() == i && tt.mode == mo) return tt;
		    tt = new EinfachGenialTooltip(genialImg, fontNamen[mo], mo);
		    tt.setName(spielerName[i]);
		    tt.setPoints(points[i]);
		    tt.setPlayerNo(i);
		    return tt;
		}
	    }
	    tt = null;
	    return null;
	}
	return null;
    }
}
