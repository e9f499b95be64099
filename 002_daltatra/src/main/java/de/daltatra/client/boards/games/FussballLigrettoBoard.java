/*
 * Draws a two-sided card game board into an offscreen buffer, turns mouse input into packed action
 * integers for the server, and applies server messages 4700 to 4705 to its state. localInit loads
 * the strings, fonts, images and sounds; scalePics then rescales every image and layout array from
 * a 1220-pixel-wide reference layout to the current width. getData writes shared fields such as
 * offen, feld, hand, ok, abbruch, phase and torMode under the object lock, and paint reads them to
 * render the frame. run ticks every 100 ms: it steps the torCount countdown, fills the four
 * nextBubble slots with name codes taken from the field card, plays sounds and asks for a repaint
 * whenever something changed.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;

public class FussballLigrettoBoard extends LocalPanel implements ClientPanel,
		Runnable
{
	private static final long serialVersionUID = -5762014856515818699L;

	final static int mitsp = 8;
	final static int pointslimit = 5;
	/**
	 * Built from the two "n" string lists in localInit; paint and run index it as names[code /
	 * 12][...], so row 0 serves codes below 12 and row 1 the rest.
	 */
	String[][] names;
	int namenSize = 36;
	int namenSizeKl = 16;

	// bits 0-4: player, 5-24: four 5-bit name slots, bit 25: side
	static final int[] cards =
	{ 202753, 202753, 4358369, 232609, 4397281,
			199745, 200865, 6291650, 3417090, 234626,
			6295746, 5252322, 168162, 6526146, 2097475,
			234499, 6430723, 303107, 139427, 202915,
			266307, 171012, 107524, 234692, 3155172,
			171204, 6298788, 139269, 139269, 6291653,
			6324581, 5249253, 2236741, 6291782, 6291782,
			2195814, 3188070, 2140518, 139590, 5252326,
			5382374, 3211623, 3187719, 139271, 3155271,
			2236743, 3188071, 999, 1048936, 2107400,
			3155176, 2140520, 2140168, 3187720, 1000,
			1048937, 3178857, 2140521, 2140425, 6298825,
			43369, 1001, 33130, 33130, 2130282,
			2205034, 2205034, 3319018, 1002, 75787,
			43307, 1003, 1003, 1003, 1003,
			33757185, 33757185, 37912801, 33787041, 37951713,
			33754177, 33755297, 39846082, 36971522, 33789058,
			39850178, 38806754, 33722594, 40080578, 35651907,
			33788931, 39985155, 33857539, 33693859, 39852195,
			33820739, 33725444, 33661956, 33789124, 36709604,
			33725636, 39853220, 33693701, 33693701, 39846085,
			39879013, 38803685, 35791173, 39846214, 39846214,
			35750246, 36742502, 35694950, 33694022, 38806758,
			38936806, 36766055, 36742151, 33693703, 36709703,
			35791175, 36742503, 33555431, 34603368, 35661832,
			36709608, 35694952, 35694600, 36742152, 33555432,
			34603369, 36733289, 35694953, 35694857, 39853257,
			33597801, 33555433, 33587562, 33587562, 35684714,
			35759466, 35759466, 36873450, 33555434, 33630219,
			33597739, 33555435, 33555435, 33555435, 33555435,
			1082400, };
	/**
	 * Reference coordinates at width 1220, scaled into okXY: the first four entries are the x, y,
	 * width and height of the click box, and entry 5 is the y at which the shadow image is drawn
	 * under the button.
	 */
	int[] okXYOrg =
	{ 858, 410, 55, 55, 858, 415 };
	int[] abXYOrg =
	{ 300, 410, 55, 55, 300, 415 };
	int[] muteXYOrg =
	{ 846, 376, 25, 25, 846, 391 };
	/**
	 * Entries 0 and 1 give the first of the player's three open slots, 2 and 3 the card size, 4
	 * the horizontal step between slots, and 6 and 7 the hand card position; slot 2 starts at x =
	 * 288 + 2 * 162 = 612.
	 */
	int[] cardXYOrg =
	{ 288, 504, 152, 244, 162, 0, 784, 504 };
	/**
	 * A player's box uses column i % 2 and row i / 2, so player 5 goes to x 960, y 414.
	 */
	int[] spielerBoxXOrg =
	{ 12, 960 };
	int[] spielerBoxYOrg =
	{ 28, 222, 414, 606 };
	/**
	 * Offsets inside a player box: 0 and 1 for the name text, 2 and 3 for the first small card, 4
	 * and 5 for the small card size, and 6 for the step between the small cards.
	 */
	int[] boxXYOrg =
	{ 8, 20, 6, 26, 76, 124, 82, 0 };
	int[] feldXYOrg =
	{ 324, 56, 576, 324 };
	/**
	 * One x, y, width, height row for each nextBubble slot; slots 0 and 1 draw image 17, slots 2
	 * and 3 draw image 18.
	 */
	int[][] bubbleXYOrg =
	{
	{ 326, 288, 200, 80 },
	{ 680, 300, 200, 80 },
	{ 326, 118, 185, 85 },
	{ 712, 134, 185, 85 } };
	int[] tafelXYOrg =
	{ 568, 96, 90, 36 };
	/**
	 * Four x, y pairs, addressed by the quarter index idx, where paint places the quarter images
	 * of the field card.
	 */
	int cornerXYOrg[] =
	{ 610, 188, 510, 188, 584, 215, 413, 215 };
	int[] monitorXYOrg =
	{ 325, 51, 350, 74, 267, 70, 267, 200 };

	/**
	 * Offsets on a card of reference size cardXY[2] by cardXY[3]: pairs at 0, 2 and 4 place the
	 * number and name strips, 6 to 13 place the four name slots, and 14 to 19 give the strip
	 * sizes. The divisions by 11 and 12 elsewhere pick one row from sprite sheets holding 11 or 12
	 * rows.
	 */
	int[] nameXYOrg =
	{ -6, 104, 50, 50, 50, 160, 100, 12, 0, 12, 100, 216, 0, 216, 164,
			396, 52, 432, 52, 176 };
	int[] nameFeldXYOrg =
	{ 532, 190, 584, 234, 622, 164, 530, 162, 624, 266, 438,
			262 };

	/**
	 * This and the arrays below are the working copies that scalePics overwrites from the *Org
	 * arrays; hit tests and drawing read only these.
	 */
	int[] okXY =
	{ 858, 410, 55, 55, 858, 415 };
	int[] abXY =
	{ 300, 410, 55, 55, 300, 415 };
	int[] muteXY =
	{ 846, 376, 55, 55, 846, 391 };
	int[] cardXY =
	{ 288, 504, 152, 244, 162, 0, 784, 504 };
	int[] spielerBoxX =
	{ 8, 960 };
	int[] spielerBoxY =
	{ 30, 222, 414, 606 };
	int[] boxXY =
	{ 8, 24, 8, 28, 76, 124, 84, 0 };
	int[] feldXY =
	{ 324, 56, 576, 324 };
	int[][] bubbleXY =
	{
	{ 326, 288, 200, 86 },
	{ 680, 300, 216, 76 },
	{ 326, 118, 174, 98 },
	{ 712, 134, 182, 86 } };
	int[] tafelXY =
	{ 568, 96, 90, 44 };
	int cornerXY[] =
	{ 512, 185, 599, 187, 813, 218, 597, 220 };
	int[] monitorXY =
	{ 325, 51, 350, 74, 267, 70, 267, 200 };

	int[] nameXY =
	{ -6, 104, 50, 50, 50, 160, 100, 28, 0, 28, 100, 232, 0, 232,
			164, 36, 52, 36, 52, 16 };
	int[] nameFeldXY =
	{ 532, 190, 584, 234, 622, 184, 530, 180, 624, 266, 438,
			262 };

	Font fontDefault;
	Font smallFont;
	Font tafelFont;
	Font countFont;
	Font count2Font;

	/**
	 * Offscreen graphics that paint fetches before it calls drawCard; drawCard draws into whatever
	 * this holds.
	 */
	Graphics backG;
	/**
	 * True while images are being rebuilt; paint then shows only the loading text.
	 */
	boolean scaling = false;
	boolean sound = true;
	/**
	 * Set by getData when the field card changes; run then names up to four name slots in order
	 * before going back to random bubbles.
	 */
	boolean startSound = false;

	/**
	 * initPics replaces this with one image per entry of imageNames; scalePics makes ligrettoImg
	 * six entries longer and fills entries 28 to 33 with enlarged, colour-filtered copies.
	 */
	Image[] ligrettoOrgImg = new Image[6];
	Image[] ligrettoImg = new Image[6];

	/**
	 * Position is meaning: drawing code picks images by index, e.g. 2 + side selects entry 2 or 3
	 * and 19 + side selects entry 19 or 20.
	 */
	String[] imageNames =
	{ "bg.jpg", "card.png", "red.png", "black.png", "torrot.png",
			"torschwarz.png", "red1.png", "red0.png", "red2.png",
			"red3.png", "black1.png", "black0.png", "black2.png",
			"black3.png",
			"button_ok.png", "button_cancel.png", "button_shadow.png",
			"blase1.png", "blase2.png", "nummern-rot.png", "nummern-schwarz.png",
			"namen-rot.png", "namen-schwarz.png", "namen-rot1.png", "namen-schwarz1.png",
			"torjubel.png", "soundoff.gif", "soundon.gif" };

	String spielerName[] =
	{ " ", " ", " ", " ", " ", " ", " ", " " };
	String phasentext[];
	String localStrings[];

	int points[] = new int[2];

	/**
	 * When true, a player with an even id may not drop the hand card on open slot 0.
	 */
	boolean odd = false;
	boolean ok[] = new boolean[8];
	boolean abbruch[] = new boolean[8];
	int count = 0;
	int countdown = 0;
	/**
	 * Three open card indexes into cards for each player; -1 marks an empty slot, which is skipped
	 * when drawing and cannot be picked up.
	 */
	int offen[][] = new int[8][3];
	int anzKarten[] = new int[8];

	int handSize[] = new int[8];
	/**
	 * Entry 0 greater than zero means a card lies on the field, and entry 1 is its index into
	 * cards.
	 */
	int feld[] = new int[2];
	int pointsmax = 0;
	boolean iAmPlaying = false;
	boolean playing = false;
	int anzMitSpieler = 0;

	int iAmId = -1;
	int currentRound = 0;
	int phase = -1;
	int selected = -1;
	boolean gelegt = false;

	boolean laufendesSpiel = false;

	/**
	 * Packed fields read by paint and run: bits 0-4, 5-9 and 10-14 pick names entries, bits 15-19
	 * pick the names row, bits 20-24 pick the spielerName entry, and bits 30-31 decide the torMode
	 * set in getData.
	 */
	int torData = 0;
	int torCount = 0;
	/**
	 * -1 means off, 1 means the countdown animation is playing, 0 means the details text after it,
	 * and 2 means the alternate two-line text.
	 */
	int torMode = -1;

	int frame = 0;
	int lastFrame = 0;
	/**
	 * For each bubble slot: [0] is the frame at which it may be refilled, [1] the previous value
	 * of [0], and [2] the name code, with 0 meaning no bubble.
	 */
	int nextBubble[][] = new int[4][3];

	int ceX = 100;
	int ceY = 100;
	/**
	 * -1 means no card is being dragged; otherwise this is the grab offset inside the dragged
	 * card.
	 */
	int ceOffX = -1;
	int ceOffY = -1;
	/**
	 * 0 to 2 name an open slot, 3 the hand card, and -1 no source.
	 */
	int from = -1;
	int hand;
	Color darkgreen;

	Color col[] =
	{ Color.black, Color.white };
	int cols[] =
	{ 0xCDA039, 0xF2CF7E, 0 };
	/**
	 * Width at the last scaling; setting it to 0 forces scalePics to rebuild.
	 */
	int oldSize = 0;

	public FussballLigrettoBoard()
	{
		super();
		darkgreen = new Color(12, 130, 70);
	}

	/**
	 * Only mode 0 is supported.
	 */
	public boolean hasMode(int mode)
	{
		if (mode == 0)
			return true;
		else
			return false;
	}

	public void changeBoard(BaseBoard old)
	{
		initPics();

	}

	public int changeMode()
	{
		repaint();
		return super.changeMode();
	}

	public void initPics()
	{
		MediaTracker tracker = new MediaTracker(this);

		// On 1.1 runtimes every name from index 1 up to the last three gets its extension replaced
		// by "gif"; the first entry and the two gif entries at the end keep their names.
		if (System.getProperty("java.version").startsWith("1.1."))
			for (int i = 1; i < imageNames.length - 2; i++)
				imageNames[i] = imageNames[i].substring(0, imageNames[i]
						.length() - 3)
						+ "gif";

		ligrettoOrgImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++)
		{
			ligrettoOrgImg[i] = getImageLocal(imageNames[i]);
			// Every image shares tracker id 5, so one wait covers the whole set; errors from the
			// wait are ignored and drawing goes ahead with whatever has loaded.
			tracker.addImage(ligrettoOrgImg[i], 5);
		}
		try
		{
			tracker.checkID(5, true);
			tracker.waitForID(5);
		}
		catch (Exception e)
		{
		}
		for (int i = 0; i < imageNames.length; i++)
			tracker.removeImage(ligrettoOrgImg[i]);

		tracker = null;

		// scaling and a zero oldSize make the repaint show the loading screen and force scalePics
		// to run fully.
		scaling = true;
		oldSize = 0;
		repaint();

		scalePics();
	}

	public synchronized void scalePics()
	{
		// Returns at once when the width is unchanged, so paint can call this on every frame
		// cheaply.
		if (oldSize == myWidth())
			return;
		// Example: at width 610, scale1 is 0.5 and scale2 is 0.75; scale2 is always 1.5 times
		// scale1.
		double scale1 = ((double) myWidth()) / ((double) 1220);
		double scale2 = ((double) myWidth()) * 3 / ((double) 1220 * 2);

		ligrettoImg = new Image[ligrettoOrgImg.length + 6];
		for (int i = 0; i < ligrettoOrgImg.length; i++)
			ligrettoImg[i] = getScaledInstance(ligrettoOrgImg[i],
					scale1);

		// Each of the three pairs below is built from images 23 and 24 (index minus 5, 7 or 9) at
		// scale2, tinted with cols[0].
		for (int i = ligrettoOrgImg.length; i < ligrettoOrgImg.length + 2; i++)
			ligrettoImg[i] = createImage(new FilteredImageSource(
					getScaledInstance(ligrettoOrgImg[i - 5], scale2)
							.getSource(),
					new ImageColorFilter(cols[0], false)));

		for (int i = ligrettoOrgImg.length + 2; i < ligrettoOrgImg.length + 4; i++)
			ligrettoImg[i] = createImage(new FilteredImageSource(
					getScaledInstance(ligrettoOrgImg[i - 7], scale2)
							.getSource(),
					new ImageColorFilter(cols[0], false)));

		for (int i = ligrettoOrgImg.length + 4; i < ligrettoOrgImg.length + 6; i++)
			ligrettoImg[i] = createImage(new FilteredImageSource(
					getScaledInstance(ligrettoOrgImg[i - 9], scale2)
							.getSource(),
					new ImageColorFilter(cols[0], false)));

		fontDefault = getFontLocal("defaultFont", scale1);
		smallFont = getFontLocal("smallFont", scale1);
		tafelFont = getFontLocal("tafelFont", scale1);
		countFont = getFontLocal("countFont", scale1);

		// Multiplies before dividing to keep integer precision: 858 * 610 / 1220 = 429.
		for (int i = 0; i < okXY.length; i++)
			okXY[i] = okXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < abXY.length; i++)
			abXY[i] = abXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < muteXY.length; i++)
			muteXY[i] = muteXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < cardXY.length; i++)
			cardXY[i] = cardXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < spielerBoxX.length; i++)
			spielerBoxX[i] = spielerBoxXOrg[i] * myWidth() / 1220;
		for (int i = 0; i < spielerBoxY.length; i++)
			spielerBoxY[i] = spielerBoxYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < boxXY.length; i++)
			boxXY[i] = boxXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < feldXY.length; i++)
			feldXY[i] = feldXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < bubbleXY.length; i++)
			for (int j = 0; j < bubbleXY[i].length; j++)
				bubbleXY[i][j] = bubbleXYOrg[i][j] * myWidth() / 1220;
		for (int i = 0; i < cornerXY.length; i++)
			cornerXY[i] = cornerXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < monitorXY.length; i++)
			monitorXY[i] = monitorXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < nameXY.length; i++)
			nameXY[i] = nameXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < nameFeldXY.length; i++)
			nameFeldXY[i] = nameFeldXYOrg[i] * myWidth() / 1220;
		for (int i = 0; i < tafelXY.length; i++)
			tafelXY[i] = tafelXYOrg[i] * myWidth() / 1220;

		// Recorded only after every array is rescaled, so a paint that sees the new width knows
		// the layout is ready.
		oldSize = myWidth();
		scaling = false;
	}

	protected boolean localInit()
	{
		// Sixteen "t" strings feed every label in paint, from the loading text at index 0 up to
		// index 15.
		localStrings = getStringsLocal("t", 16);
		phasentext = getStringsLocal("p", 3);
		names = getBubbleArray(getStringsLocal("n", 2));

		count2Font = getFontLocal("countFontF");

		initPics();

		// The method's result is whatever getSoundPack returns; run later calls playSound with 23,
		// 24 and the bubble codes.
		return getSoundPack(null,
				new String[]
				{ "pfiff.au", "tim.au", "dieter.au", "stefan.au",
						"ulrich.au", "bernd.au", "peter.au", "max.au",
						"tobias.au", "alex.au", "benni.au", "paul.au",
						"patrick.au", "rene.au", "axel.au",
						"dominik.au", "mike.au", "jonas.au", "erik.au",
						"dennis.au", "luca.au", "mario.au", "leon.au",
						"tor.au", "jubel.au", "howl.au" });

	}

	/**
	 * Runs under the object lock, so paint and run see each message's updates as a whole.
	 */
	public synchronized void getData(int typ, Data dat)
	{
		int c = 0;
		switch (typ)
		{
		case 4700:
			// Each row holds three open cards at [0..2], the hand card at [3] and the hand size at
			// [4]; only the first anzMitSpieler rows are copied.
			int[][] playerCards = (int[][]) dat.v.elementAt(c++);
			for (int i = 0; i < anzMitSpieler; i++)
			{
				for (int j = 0; j < 3; j++)
					offen[i][j] = playerCards[i][j];
				handSize[i] = playerCards[i][4];
			}
			int lastCard = feld[1];
			feld = (int[]) dat.v.elementAt(c++);
			// A new field card starts the ordered bubble sequence with count reset, but only for a
			// seated player with sound on.
			if (feld[1] != lastCard && iAmId > -1 && sound)
			{
				startSound = true;
				count = 0;
			}
			else
				startSound = false;
			ok = (boolean[]) dat.v.elementAt(c++);
			abbruch = (boolean[]) dat.v.elementAt(c++);
			if (iAmId > -1)
				hand = playerCards[iAmId][3];
			else if (feld[0] == 0)
				torMode = -1;
			break;
		case 4701:
			for (int i = 0; i < 8; i++)
				spielerName[i] = (String) dat.v.elementAt(c++);

			// Full state in fixed order: 8 names, round, phase, own id, the running flag, player
			// count, points and ok, then an optional odd flag read only when more elements remain.
			currentRound = ((Integer) dat.v.elementAt(c++)).intValue();
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			laufendesSpiel = ((Boolean) dat.v.elementAt(c++))
					.booleanValue();

			anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
			points = (int[]) dat.v.elementAt(c++);
			ok = (boolean[]) dat.v.elementAt(c++);
			if (c < dat.v.size())
				odd = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			frame = 0;
			lastFrame = 0;
			// Only the timing entries are reset; codes in [2] stay until run clears them.
			for (int i = 0; i < nextBubble.length; i++)
			{
				int[] bubbleRow = nextBubble[i];
				nextBubble[i][1] = 0;
				bubbleRow[0] = 0;
			}
			break;
		case 4702:
			torData = ((Integer) dat.v.elementAt(c++)).intValue();
			// With bits 30 and 31 clear, torCount 41 starts the 32-tick countdown in run;
			// otherwise the alternate text shows at once.
			if ((torData >> 30) == 0)
			{
				torCount = 41;
				torMode = 1;
			}
			else
				torMode = 2;
			anzKarten = (int[]) dat.v.elementAt(c++);
			break;
		case 4703:
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			countdown = ((Integer) dat.v.elementAt(c++)).intValue();
			torMode = -1;
			frame = 0;
			lastFrame = 0;
			for (int i = 0; i < nextBubble.length; i++)
			{
				int[] bubbleRow = nextBubble[i];
				nextBubble[i][1] = 0;
				bubbleRow[0] = 0;
			}
			break;
		case 4704:
			ok = (boolean[]) dat.v.elementAt(c++);
			if (phase == 1)
				from = -1;
			break;
		case 4705:
			abbruch = (boolean[]) dat.v.elementAt(c++);
			if (phase == 1)
				from = -1;
			break;
		}
		// Any message re-enables sendAction, which allows one action per server reply.
		gelegt = false;
		if (!laufendesSpiel)
			from = -1;
		else
			repaint();

	}

	public void setBoard()
	{
		repaint();
	}

	/**
	 * Packs act into bits 27 and up, from into the low six bits and to into bits 6 and up;
	 * negative values leave their bits zero. Example: act 1, from 3, to 2 gives 134217728 + 3 +
	 * 128 = 134217859.
	 */
	public synchronized void sendAction(int act, int from, int to)
	{
		if (gelegt)
			return;
		Data dat = master.makeData(4700);
		int ft = act << 27;
		if (from > -1)
			ft |= from;
		if (to > -1)
			ft |= to << 6;
		dat.v.addElement(new Integer(ft));
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * If master.to.mouseDrag returns true, the board only repaints; otherwise, in phase 0 with a
	 * drag active, the card follows the pointer and keeps its grab offset.
	 */
	public boolean mouseDrag(Event ev, int x, int y)
	{
		if (master.to.mouseDrag(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		if (phase == 0)
			if (ceOffX > -1)
			{
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				repaint();
			}
		return true;
	}

	public boolean mouseUp(Event ev, int x, int y)
	{
		x = master.convert(x);
		y = master.convert(y);
		if (phase == 0)
		{
			if (ceOffX > -1)
			{
				// Only the hand card (from 3) may be dropped on one of the three open slots, and
				// the slot number becomes the action target.
				for (int i = 0; i < 3; i++)
					if (x > cardXY[0] + i * cardXY[4]
							&& x < cardXY[0] + i * cardXY[4] + cardXY[2]
							&& y > cardXY[1]
							&& y < cardXY[1] + cardXY[3]
							&& from == 3)
					{
						if (odd && (iAmId & 1) == 0 && i == 0)
						{
							ceOffX = -1;
							from = -1;
							repaint();
							return false;
						}
						this.sendAction(1, from, i);
					}
				// An open card dropped on the field sends target 4; every drop ends the drag,
				// whether or not an action was sent.
				if (x > feldXY[0] && x < feldXY[0] + feldXY[2]
						&& y > feldXY[1] && y < feldXY[1] + feldXY[3]
						&& from > -1 && from < 3)
					sendAction(1, from, 4);
				ceOffX = -1;
				from = -1;
				repaint();
				return false;
			}
		}
		return false;
	}

	public boolean mouseDown(Event ev, int x, int y)
	{
		if (master.to.mouseDown(x, y))
		{
			repaint();
			return true;
		}
		if (ev.metaDown())
			return false;
		x = master.convert(x);
		y = master.convert(y);
		// The mute box toggles sound in any phase, even for spectators.
		if (x > muteXY[0] && x < muteXY[0] + muteXY[2]
				&& y > muteXY[1] && y < muteXY[1] + muteXY[3])
			sound = !sound;

		if (iAmId > -1 && phase == 0)
		{
			if (x > abXY[0] && x < abXY[0] + abXY[2]
					&& y > abXY[1] && y < abXY[1] + abXY[3])
				sendAction(2, 0, 0);
			// A press starts a drag only when the slot holds a card and no drag is active; the
			// grab offset keeps the card from jumping under the pointer.
			for (int i = 0; i < 3; i++)
				if (x > cardXY[0] + i * cardXY[4]
						&& x < cardXY[0] + i * cardXY[4] + cardXY[2]
						&& y > cardXY[1]
						&& y < cardXY[1] + cardXY[3])
					if (offen[iAmId][i] > -1 && from == -1)
					{
						from = i;
						ceX = cardXY[0] + i * cardXY[4];
						ceY = cardXY[1];
						ceOffX = x - ceX;
						ceOffY = y - ceY;
					}
					else
						ceOffX = -1;

			if (x > cardXY[6] && x < cardXY[6] + cardXY[2]
					&& y > cardXY[7] && y < cardXY[7] + cardXY[3])
			{
				if (hand > -1 && from == -1)
				{
					from = 3;
					ceX = cardXY[6];
					ceY = cardXY[7];
					ceOffX = x - ceX;
					ceOffY = y - ceY;
				}
				else
					ceOffX = -1;

				// Clicking the hand position with an empty hand sends action 0 with no source or
				// target.
				if (handSize[iAmId] == 0)
					sendAction(0, -1, -1);
			}
		}

		if (iAmId > -1 && phase == 1)
		{
			// In phase 1 any drag left over from phase 0 is dropped.
			if (ceOffX > -1)
			{
				ceOffX = -1;
				from = -1;
			}
			if (x > okXY[0] && x < okXY[0] + okXY[2]
					&& y > okXY[1] && y < okXY[1] + okXY[3])
			{
				sendAction(6, -1, -1);
				torMode = -1;
			}
		}
		repaint();
		// A click in the top-left 40 by 40 area leaves via master.sendLeave, after the frame has
		// been repainted.
		if (x > 0 && x < 40 && y < 40)
			master.sendLeave();
		return false;
	}

	/**
	 * Draws card index card scaled to w by h; negative indexes draw nothing. Offsets are scaled by
	 * w / cardXY[2], so the small cards in player boxes keep the same proportions.
	 */
	public void drawCard(int card, int x, int y, int w, int h)
	{
		if (card < 0)
			return;
		int karte = cards[card];

		int side = karte >> 25;
		int player = karte & 31;

		// A first name field of 31 selects the full image 4 + side instead of building the card
		// from quarters.
		if (((karte >> 5) & 31) != 31)
		{
			backG.drawImage(ligrettoImg[1], x, y, w, h, null);
			// Name slot i uses the quarter at column 1 - i % 2 and row i / 2, so slot 0 is
			// top-right and slot 3 bottom-left. side flips from slot 2 on, giving the bottom half
			// the other colour.
			for (int i = 0; i < 4; i++)
			{
				int k = (karte >> (5 + i * 5)) & 31;
				if (i == 2)
					side ^= 1;
				if (k > 0)
				{
					backG.drawImage(ligrettoImg[2 + side],
							x + (1 - i % 2) * w / 2, y + (i / 2) * h / 2,
							x + (1 - i % 2) * w / 2 + w / 2,
							y + (i / 2) * h / 2 + h / 2,
							(1 - i % 2) * cardXY[2] / 2,
							(i / 2) * cardXY[3] / 2,
							(2 - i % 2) * cardXY[2] / 2,
							(1 + i / 2) * cardXY[3] / 2, null);
					// The name strip comes from sheet 23 + side, row k - 1 of 11.
					backG.drawImage(
							ligrettoImg[23 + side],
							(x + (nameXY[6 + i * 2] * w) / cardXY[2]),
							(y + (nameXY[7 + i * 2] * h) / cardXY[3]),
							(x + ((nameXY[6 + i * 2] + nameXY[18]) * w)
									/ cardXY[2]),
							(y + ((nameXY[7 + i * 2] + (nameXY[19] / 11))
									* h)
									/ cardXY[3]), 0, (k - 1)
									* nameXY[19] / 11, nameXY[18], k
									* nameXY[19] / 11, null);
				}
			}
		}
		else
			backG.drawImage(ligrettoImg[4 + side], x, y, w, h, null);

		// side is reset because the loop above may have flipped it.
		side = karte >> 25;
		backG.drawImage(ligrettoImg[19 + side], x + (nameXY[4] * w)
				/ cardXY[2], y + (nameXY[5] * h) / cardXY[3], x
				+ ((nameXY[4] + nameXY[16]) * w) / cardXY[2], y
				+ ((nameXY[5] + nameXY[17] / 12) * h) / cardXY[3], 0,
				player * nameXY[17] / 12, nameXY[16],
				(player + 1) * nameXY[17] / 12, null);
		backG.drawImage(ligrettoImg[19 + side], x + (nameXY[2] * w)
				/ cardXY[2], y + (nameXY[3] * h) / cardXY[3], x
				+ ((nameXY[2] + nameXY[16]) * w) / cardXY[2], y
				+ ((nameXY[3] + nameXY[17] / 12) * h) / cardXY[3], 0,
				player * nameXY[17] / 12, nameXY[16],
				(player + 1) * nameXY[17] / 12, null);
		// Name row player - 1 of 11 on sheet 21 + side, while the two number strips above use row
		// player of 12.
		backG.drawImage(ligrettoImg[21 + side], x + (nameXY[0] * w)
				/ cardXY[2], y + (nameXY[1] * h) / cardXY[3], x
				+ ((nameXY[0] + nameXY[14]) * w) / cardXY[2], y
				+ ((nameXY[1] + nameXY[15] / 11) * h) / cardXY[3], 0,
				(player - 1) * nameXY[15] / 11, nameXY[14],
				player * nameXY[15] / 11, null);

	}

	public void paint(Graphics g)
	{

		// While scaling, or when the width has changed, the loading text is drawn; if another call
		// is already rescaling at this width this call stops here, otherwise it goes on to
		// rescale.
		if (scaling || oldSize != myWidth())
		{
			Graphics gl = master.getOffScreenGraphics();

			gl.setColor(Color.black);
			gl.fillRect(0, 0, myWidth(), myHeight());
			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontDefault);
			int i;
			i = fm.stringWidth(localStrings[0]);
			gl.drawString(localStrings[0], myWidth() / 2 - i / 2,
					myHeight() / 2);
			master.drawRest(g);
			if (oldSize == myWidth())
				return;
		}
		scaling = true;

		scalePics();

		scaling = false;
		backG = master.getOffScreenGraphics();
		FontMetrics fm = backG.getFontMetrics(fontDefault);
		FontMetrics fmCnt = backG.getFontMetrics(countFont);
		FontMetrics fmCnt2 = backG.getFontMetrics(count2Font);
		FontMetrics fmT = backG.getFontMetrics(tafelFont);
		backG.drawImage(ligrettoImg[0], 0, 0, this);
		for (int i = 0; i < anzMitSpieler; i++)
			if (spielerName != null && spielerName[i] != null
					&& spielerName[i].length() > 0)
			{
				// A player's text turns white after pressing abbruch in phase 0 or ok in phase 1.
				if ((phase == 0 && abbruch[i])
						|| (phase == 1 && ok[i]))
					backG.setColor(col[1]);
				else
					backG.setColor(col[0]);
				backG.setFont(fontDefault);
				String name = spielerName[i];
				String info = localStrings[1] + handSize[i];
				// While torMode is active the box shows anzKarten instead of the hand size.
				if (torMode > -1)
					info = localStrings[2] + anzKarten[i];

				backG.drawString(name, spielerBoxX[i % 2] + boxXY[0],
						spielerBoxY[i / 2] + boxXY[1]);
				backG.drawString(info, spielerBoxX[i % 2] + boxXY[0]
						+ fm.stringWidth(name) * 11 / 10, spielerBoxY[i / 2]
						+ boxXY[1]);

				for (int j = 0; j < 3; j++)
					if (offen[i][j] > -1)
						drawCard(offen[i][j], spielerBoxX[i % 2]
								+ boxXY[2] + j
								* (boxXY[6]), spielerBoxY[i / 2]
								+ boxXY[3], boxXY[4], boxXY[5]);

			}
		if (iAmId > -1)
		{
			for (int i = 0; i < 3; i++)
				if (offen[iAmId][i] > -1)
				{
					drawCard(offen[iAmId][i], cardXY[0] + i
							* (cardXY[4]), cardXY[1],
							ligrettoImg[1].getWidth(null),
							ligrettoImg[1].getHeight(null));
				}
			if (handSize[iAmId] > 0)
				drawCard(hand, cardXY[6], cardXY[7],
						ligrettoImg[1].getWidth(null),
						ligrettoImg[1].getHeight(null));

			backG.drawString(localStrings[3] + handSize[iAmId], cardXY[6]
					+ cardXY[2] / 2
					- fm.stringWidth(localStrings[3] + handSize[iAmId])
					/ 2, cardXY[7] + cardXY[3]
											 + fm.getHeight() * 12 / 20);
			if (phase == 0)
			{
				backG.drawImage(ligrettoImg[16], abXY[0], abXY[5], null);
				backG.drawImage(ligrettoImg[15], abXY[0], abXY[1], null);
			}
			if (phase == 1)
			{
				backG.drawImage(ligrettoImg[16], okXY[0], okXY[5], null);
				backG.drawImage(ligrettoImg[14], okXY[0], okXY[1], null);
			}
		}
		if (sound)
			backG.drawImage(ligrettoImg[27], muteXY[0], muteXY[1], null);
		else
			backG.drawImage(ligrettoImg[26], muteXY[0], muteXY[1], null);

		if (phase > -1 && feld[0] > 0)
		{
			int karte = cards[feld[1]];

			int side = karte >> 25;
			boolean invert = false;
			// invert is set when a seated viewer sits on the side other than the card's own;
			// without invert, quarter indexes rotate by two (0 to 2, 3 to 1) so the corners are
			// arranged for that view.
			if (iAmId > -1 && side != (iAmId & 1))
				invert = true;
			int player = karte & 31;
			if (((karte >> 5) & 31) != 31)
			{
				for (int i = 0; i < 4; i++)
				{
					int idx = i;
					if (i == 2)
						side ^= 1;

					int k = (karte >> (5 + i * 5)) & 31;
					if (!invert)
					{

						idx = i + 2;
						if (idx > 3)
							idx -= 4;
					}
					if (k > 0)
					{
						backG.drawImage(ligrettoImg[6 + 4 * side + idx],
								cornerXY[2 * idx], cornerXY[1 + 2 * idx],
								null);
						// Quarters 0 and 1 first get a copy from image 32 + side, offset by one
						// and two pixels, under the name strip.
						if (idx < 2)
							backG.drawImage(ligrettoImg[32 + side],
									nameFeldXY[4 + idx * 2] + 1,
									nameFeldXY[5 + idx * 2] + 2,
									(nameFeldXY[4 + idx * 2]) + 1
											+ ((nameXY[18] * 3 / 2)),
									(nameFeldXY[5 + idx * 2]) + 2
											+ (nameXY[19] * 3 / 2)
											/ 11, 0, (k - 1)
											* nameXY[19] * 3 / 2
											/ 11, (nameXY[18] * 3 / 2)
											, k * nameXY[19] * 3 / 2 / 11,
									null);
						backG.drawImage(ligrettoImg[(idx > 1 ? 30 :
							28) + side],
								nameFeldXY[4 + idx * 2],
								nameFeldXY[5 + idx * 2], (nameFeldXY[4 + idx * 2])
										+ ((nameXY[18] * 3 / 2)),
								(nameFeldXY[5 + idx * 2]) + (nameXY[19] * 3 /
										2) / 11, 0, (k - 1)
										* nameXY[19] * 3 / 2 / 11, (nameXY
												[18] * 3 / 2), k * nameXY[19]
														* 3 / 2 / 11, null);
					}
				}
				side = karte >> 25;
				backG.drawImage(ligrettoImg[19 + side], nameFeldXY[2],
						nameFeldXY[3], nameFeldXY[2] + nameXY[16],
						nameFeldXY[3] + (nameXY[17] / 12), 0, player
						* nameXY[17] / 12, nameXY[16], (player + 1)
						* nameXY[17] / 12, null);
				backG.drawImage(ligrettoImg[21 + side], nameFeldXY[0],
						nameFeldXY[1], nameFeldXY[0] + nameXY[14],
						nameFeldXY[1] + (nameXY[15] / 11), 0, (player - 1)
						* nameXY[15] / 11, nameXY[14], player
						* nameXY[15] / 11, null);
			}

		}

		backG.setFont(tafelFont);
		backG.setColor(new Color(cols[0]));

		backG.drawString(localStrings[4] + points[0] + localStrings[5]
				+ points[1] + localStrings[6], tafelXY[0] + tafelXY[2]
						/ 2
						- fmT.stringWidth(localStrings[4] + points[0]
								+ localStrings[5] + points[1]
										+ localStrings[6]) / 2, tafelXY[3] + tafelXY[1]);
		// The dragged card is drawn last so it lies above everything else; any runtime exception
		// here is ignored so the rest of the frame still draws.
		int was;
		try
		{

			if (ceOffX > -1)
			{
				was = 0;
				if (from == 3)
					was = hand;
				if (from > -1 && from < 3)
					was = offen[iAmId][from];

				drawCard(was, ceX, ceY, ligrettoImg[1].getWidth(null),
						ligrettoImg[1].getHeight(null));
			}
		}
		catch (RuntimeException e)
		{
		}

		backG.setColor(Color.black);

		if (countdown > 0)
		{
			backG.drawImage(ligrettoImg[25], monitorXY[2],
					monitorXY[3], null);

			backG.setFont(countFont);
			backG.drawString(
					countdown + "",
					monitorXY[2]
							+ monitorXY[4]
									- fmCnt.stringWidth("" + countdown) / 2,
									monitorXY[3] + monitorXY[7]);
		}

		// A bubble stays visible while [1], its previous scheduled frame, is within the last 12
		// frames.
		if (torMode <= -1)
		{
			for (int i = 0; i < nextBubble.length; i++)
				if (nextBubble[i][2] > 0
						&& nextBubble[i][1] > frame - 12
						)
				{
					backG.drawImage(ligrettoImg[i < 2 ? 17 : 18],
							bubbleXY[i][0], bubbleXY[i][1],
							null);
					backG.setFont(tafelFont);
					if (nextBubble[i][2] < 12)
						backG.setColor(Color.red);
					else
						backG.setColor(Color.black);
					// Codes 1 to 11 read names[0][code] and codes from 12 read names[1][code % 12
					// + 1]; e.g. code 14 reads names[1][3].
					String name = names[nextBubble[i][2] / 12][(nextBubble[i][2] % 12)
					                                          + (nextBubble[i][2] / 12 > 0 ? 1 :
					                                        	  0)];
					backG.drawString(name, bubbleXY[i][0] + bubbleXY[i][2]
					                                                  / 2
					                                                  - fmT.stringWidth(name) / 2, bubbleXY[i][1]
					                                                                                          + bubbleXY[i][3]
					                                                                                                        / 2 + 20 * myHeight() / 784);
				}
		}
		else
		{
			backG.setColor(Color.black);
			backG.drawImage(ligrettoImg[25], monitorXY[2],
					monitorXY[3], null);
			if (torMode == 2)
			{
				backG.setFont(tafelFont);
				String tstr = localStrings[7];

				backG.drawString(tstr, monitorXY[2] + monitorXY[4]
						- fmT.stringWidth(tstr) / 2,
						monitorXY[3] + monitorXY[7] / 2);

				backG.drawString(localStrings[8], monitorXY[2]
						+ monitorXY[4]
								- fmT.stringWidth(localStrings[8])
								/ 2, monitorXY[3] + monitorXY[7] * 3 / 4);

			}
			else if (torMode == 1)
			{
				// Switches fonts on a 13-tick cycle: torCount 41 gives 41 % 13 = 2 and uses
				// count2Font, while 32 gives 6 and uses countFont.
				if ((torCount % 13) <= 10 && (torCount % 13) >= 6)
				{
					backG.setFont(countFont);
					backG.drawString(
							localStrings[9],
							monitorXY[2]
									+ monitorXY[4]
											- fmCnt.stringWidth(localStrings[9]) / 2,
											monitorXY[3] + monitorXY[7]);
				}
				else
				{
					backG.setFont(count2Font);
					backG.drawString(
							localStrings[9],
							monitorXY[2]
									+ monitorXY[4]
											- fmCnt2.stringWidth(localStrings[9]) / 2,
											monitorXY[3] + monitorXY[7] * 4 / 5);
				}

			}
			else
			{
				backG.setFont(tafelFont);
				// The second line picks its prefix and suffix strings from bits 10-14, and when
				// those are non-zero reads the opposite names row.
				String tstr = names[torData >> 15 & 31][torData & 31];
				String tstr2 = "";
				if (((torData >> 10) & 31) == 0)
					tstr2 += localStrings[10] + names[torData >> 15 & 31
					                                  ][(torData >> 5) & 31] + localStrings[11];
				else
					tstr2 += localStrings[12] + names[(torData >> 15 & 31) ^ 1
					                                  ][(torData >> 5) & 31] + localStrings[13];

				backG.drawString(tstr, monitorXY[2] + monitorXY[4]
						- fmT.stringWidth(tstr) / 2,
						monitorXY[3] + monitorXY[7] / 2);

				backG.drawString(tstr2,
						monitorXY[2] + monitorXY[4]
								- fmT.stringWidth(tstr2)
								/ 2,
								monitorXY[3] + monitorXY[7] * 3 / 4);
				backG.drawString(localStrings[14]
						+ spielerName[torData >> 20 & 31]
								+ localStrings[15], monitorXY[2]
								+ monitorXY[4]
										- fmT.stringWidth(localStrings[14]
												+ spielerName[torData >> 20 & 31]
														+ localStrings[15])
														/ 2, monitorXY[3] + monitorXY[7]);

			}
		}
		master.drawRest(g);
	}

	/**
	 * Stops when quit is set; torMode and startSound, which getData sets, drive the work done on
	 * each 100 ms tick.
	 */
	public void run()
	{
		while (!quit)
		{
			boolean nb = false;
			try
			{
				Thread.sleep(100);
			} catch (Exception e)
			{
			}
			if (torMode == -1)
				torCount = 0;
			// Starting from 41, sound 24 plays at 40 and sound 23 at 36, 23 and 10; once the count
			// falls to 9, torMode becomes 0, about 32 ticks later.
			if (torCount >= 10)
			{
				if (torCount == 40)
					playSound(24);
				if (torCount == 36 || torCount == 23 || torCount == 10)
					playSound(23);

				nb = true;
				if (--torCount <= 9)
					torMode = 0;
			}
			frame++;
			// Bubbles are cleared outside running play in phase 0 and while a torMode display is
			// shown.
			if (torMode >= 0 || !laufendesSpiel || phase != 0)
			{
				for (int i = 0; i < nextBubble.length; i++)
				{
					nextBubble[i][1] = 0;
					nextBubble[i][0] = 0;
					nextBubble[i][2] = 0;
				}
			}
			else
			{
				// With an empty field, the last table entry, index 150, supplies the names.
				int card = cards[150];
				if (feld[0] > 0)
					card = cards[feld[1]];
				if (startSound)
				{
					// Starts at name slot 0 (bit 5), or slot 2 (bit 15) when the field card's side
					// differs from the player's; shift grows by 5 whenever count is odd, and count
					// persists across ticks until it reaches 4.
					int shift = 5;
					if (feld[1] > -1 && (cards[feld[1]] >> 25) != (iAmId % 2))
						shift += 10;
					for (int i = 0; i < nextBubble.length; i++)
						if (frame >= nextBubble[i][0]
						                        || nextBubble[i][0] == 0)
						{
							if (count % 2 == 1)
								shift += 5;
							count++;

							nextBubble[i][1] = nextBubble[i][0];
							nextBubble[i][0] = frame;
							// No two bubbles start within 12 frames of each other, i.e. 1.2 s at
							// the 100 ms tick.
							if (nextBubble[i][0] < lastFrame + 12)
								nextBubble[i][0] = lastFrame + 12;
							lastFrame = nextBubble[i][0];
							nextBubble[i][2] = (card >> shift) & 31;
							// An empty name field falls back to its partner in the same half:
							// shift 10 reads 5, and shift 5 reads 10.
							if (nextBubble[i][2] == 0)
								nextBubble[i][2] = (card >> ((shift %
										10 == 0) ? (shift - 5) : (shift + 5))) & 31;

							if (nextBubble[i][2] == 31)
								nextBubble[i][2] = 0;
							if (nextBubble[i][2] > 0)
							{
								nextBubble[i][2] += (iAmId % 2) * 11;
								// Sound plays for spectators, or when the bubble's names row, code
								// / 12, matches the player's side.
								if ((iAmId == -1 || (nextBubble[i][2] / 12) == (iAmId & 1))
										&& sound)
									playSound(nextBubble[i][2]);
								nb = true;
							}
							if (count >= 4)
							{
								startSound = false;
								count = 0;
							}
						}

				}
				else
				{
					for (int i = 0; i < nextBubble.length; i++)
						if (frame >= nextBubble[i][0]
						                        || nextBubble[i][0] == 0)
						{
							// For rnd results 0 to 3 this picks name slots at shifts 5, 10, 15 or
							// 20, and the slot is refilled 10 to 19 frames later.
							int shift = 5 * (1 + rnd(4));
							nextBubble[i][1] = nextBubble[i][0];
							nextBubble[i][0] += 10 + rnd(10);
							if (nextBubble[i][0] < lastFrame + 12)
								nextBubble[i][0] = lastFrame + 12;
							lastFrame = nextBubble[i][0];
							nextBubble[i][2] = card >> shift & 31;
							if (nextBubble[i][2] == 0)
							{
								if ((shift % 10) == 5)
								{
									shift += 5;
								}
								else
									shift -= 5;
								nextBubble[i][2] = card >> shift & 31;
							}
							if (nextBubble[i][2] == 31)
								nextBubble[i][2] = 0;
							if (nextBubble[i][2] > 0)
							{
								// Slots above shift 10 belong to the other half of the card, so
								// the side bit is flipped before adding 11 for side 1, matching
								// the flip in drawCard.
								nextBubble[i][2] += (card >> 25 ^ (shift > 10 ?
										1 : 0)) * 11;
								if ((iAmId == -1 || (nextBubble[i][2] / 12) == (iAmId & 1))
										&& sound)
									playSound(nextBubble[i][2]);
								nb = true;
							}
						}
				}
			}
			if (nb)
				master.repaint();
		}

	}

	/**
	 * Returns a fixed 20 MiB figure rather than a measured one.
	 */
	@Override
	public long getMemoryUsage() {
		return 20 * 1024 * 1024;
	}
}
