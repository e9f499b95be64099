/*
 * Runs a client board for a car race and betting game: incoming messages are queued in history or
 * stored as player and track data, and the run thread takes one queued entry at a time, sends it
 * to getBoard, reloads track assets when the track number changes, steps the flight animation and
 * asks for repaints. getBoard unpacks a packed int array into the phase, hand cards, legal moves,
 * auction and bet state, and the info lines. paint draws everything into the offscreen graphics
 * from master, scaling a 610-wide base with cos and a 1220-wide base with co. The mouse handlers
 * convert coordinates, hit-test the same scaled rectangles and reply through sendAction. The run
 * thread and paint share the flight arrays, and both touch them inside synchronized(this).
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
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
import java.awt.Rectangle;
import java.io.ObjectInputStream;
import java.util.Vector;

/**
 * TopRace
 *
 */

public class TopRaceBoard extends LocalPanel implements ClientPanel, Runnable {
	/**
	 * Flat table of x,y pairs for each track position, so position n sits at places[2n] and
	 * places[2n+1] in the 610-wide base that cos scales. loadTrack replaces it from the track's
	 * data file. getPosition, the move sort and the hover tests all index it by position number.
	 */
	int places[] = { 359, 314, 361, 333, 358, 352, 359, 371, 324, 312, 325,
			334, 324, 353, 325, 371, 281, 311, 280, 330, 279, 350, 280, 370,
			242, 312, 243, 332, 243, 350, 243, 370, 206, 312, 205, 332, 206,
			351, 205, 369, 167, 311, 167, 330, 168, 350, 168, 370, 130, 312,
			130, 331, 130, 352, 129, 371, 92, 329, 91, 355, 54, 346, 52, 322,
			30, 320, 27, 282, 52, 283, 26, 244, 44, 242, 63, 244, 24, 206, 44,
			204, 62, 205, 24, 167, 44, 168, 63, 166, 24, 132, 44, 132, 63, 132,
			25, 93, 50, 92, 28, 54, 50, 51, 53, 28, 89, 23, 89, 42, 130, 25,
			129, 49, 168, 23, 168, 43, 169, 61, 204, 22, 203, 42, 205, 61, 244,
			22, 243, 42, 244, 61, 281, 23, 280, 41, 280, 62, 319, 21, 318, 42,
			318, 61, 357, 22, 357, 41, 357, 61, 394, 22, 393, 42, 393, 62, 432,
			25, 433, 48, 472, 27, 511, 31, 521, 70, 513, 109, 469, 113, 433,
			101, 432, 119, 396, 100, 397, 119, 357, 100, 359, 120, 322, 100,
			322, 119, 283, 100, 282, 119, 247, 99, 248, 120, 207, 100, 207,
			118, 171, 114, 130, 129, 120, 166, 130, 205, 171, 211, 208, 190,
			208, 214, 245, 177, 245, 196, 244, 215, 281, 176, 280, 195, 280,
			215, 319, 177, 319, 197, 318, 216, 357, 178, 356, 197, 357, 216,
			397, 177, 395, 198, 394, 215, 434, 176, 432, 197, 433, 216, 472,
			181, 472, 200, 501, 196, 472, 223, 498, 225, 520, 226, 484, 263,
			503, 262, 522, 261, 521, 300, 498, 301, 502, 329, 476, 302, 474,
			327, 474, 347, 436, 314, 437, 336, 437, 358, 396, 312, 396, 331,
			397, 351, 397, 370, 359, 314, 361, 333, 358, 352, 359, 371, 324,
			312, 325, 334, 324, 353, 325, 371 };

	/**
	 * One entry per track position, passed as the sprite frame index to drawCar. drawLocatedObj
	 * uses 16 instead for negative positions, and drawCar turns that into frame 2 plus an overlay.
	 * loadTrack replaces it.
	 */
	int[] drehung = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 5, 4, 4, 4, 4, 4,
			4, 4, 4, 4, 4, 4, 4, 4, 3, 5, 6, 7, 8, 8, 8, 9, 8, 8, 8, 8,
			8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 8,
			10, 12, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 14,
			12, 10, 7, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
			8, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 12, 13, 13, 14, 14, 15, 15, 0, 15,
			15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * x,y pairs for cars off the track. Positions -1 to -99 read it from the front with the
	 * negated position, so -3 gives ausfall[6] and ausfall[7]. Positions below -100 read it from
	 * the end (see getPosition kind 3). loadTrack replaces it.
	 */
	int[] ausfall = { 358, 294, 324, 295, 280, 295, 241, 295, 206, 295, 166,
			294, 130, 293, 87, 302, 45, 362, 11, 327, 6, 282, 6, 244, 6, 205,
			6, 165, 5, 132, 6, 91, 11, 43, 68, 64, 94, 59, 128, 69, 167, 6,
			205, 5, 245, 5, 281, 6, 319, 5, 358, 5, 393, 5, 433, 4, 472, 4,
			497, 48, 541, 71, 528, 123, 474, 139, 436, 137, 400, 136, 362, 137,
			322, 136, 285, 136, 249, 135, 208, 135, 169, 137, 113, 115, 102,
			166, 116, 220, 165, 189, 201, 171, 244, 231, 283, 231, 320, 233,
			356, 232, 398, 234, 435, 233, 480, 164, 517, 183, 462, 238, 464,
			263, 535, 312, 516, 344, 462, 289, 432, 297, 395, 296, 358, 294,
			324, 295, 141, 250, 141, 274, 266, 251, 267, 274, 391, 251, 392,
			274 };

	/**
	 * Width that the scaled images and fonts were built for. It starts at 0, so the first paint
	 * always rescales, and scalePics returns at once while the width is unchanged.
	 */
	int oldSize = 0;
	/**
	 * While this is true, or while the width differs from oldSize, paint shows the placeholder
	 * screen instead of the board.
	 */
	boolean scaling;
	/**
	 * Set when the track number changes and once at the start of run. run clears it only if no
	 * newer track number arrived during the load, and paint shows a loading text while it is set.
	 */
	boolean loadingTrack = false;
	/**
	 * Set at the end of localInit. Until then getBoard stops after the header fields, because
	 * handK and the string tables do not exist yet.
	 */
	boolean initialized = false;
	int streckenNr = 0;
	/**
	 * Top-left of the status button in the 1220-wide base (drawn with co). loadTrack overwrites it
	 * from the track file.
	 */
	int buttonX = 156, buttonY = 530;

	/**
	 * Colour of each of the six cars, indexed by car number. It is used for cursor text and for
	 * filling bet cells.
	 */
	Color col[] = new Color[] { new Color(0xA2ACFC), new Color(0xFE1113),
			new Color(0xFEF847), new Color(0x7C51A3), new Color(0xF0F0F0),
			new Color(0x1FE025) };
	Color kcol[] = new Color[] { new Color(0), new Color(0xA2ACFC),
			new Color(0xFE1113), new Color(0xFEF847), new Color(0x7C51A3),
			new Color(0xF0F0F0), new Color(0x1FE025) };
	String farbDesc[];
	/**
	 * Six name and score slots, filled together by message 1702.
	 */
	String spielerName[] = { "", "", "", "", "", "" };
	int spielerPunkte[] = new int[6];
	String overInfo[];
	String info[] = new String[30];
	int infoC = 0;
	/**
	 * Loaded into topraceOrgImg in this order, and everything else refers to images by index.
	 * Cards use 8+car for the row tile and 38 + value - 1 for the number image, so value 10 maps
	 * to 44. Cars use 22+car, and 36 is the card border. Inserting or removing a name shifts all
	 * of these indices.
	 */
	String moveDesc[], localStrings[], imageNames[] = { "aufholkl.gif",
			"steiger.png", "car1.png", "car2.png", "car3.png", "car4.png",
			"car5.png", "car6.png", "weiss.jpg", "blau.jpg", "rot.jpg",
			"gelb.jpg", "lila.jpg", "schwarz.jpg", "gruen.jpg", "play.jpg",
			"joker.png", "go.jpg", "wett.png", "karten1.jpg", "karten2.jpg",
			"karten3.jpg", "cars1.png", "cars2.png", "cars3.png", "cars4.png",
			"cars5.png", "cars6.png", "aufhol.jpg", "aufholkl.gif",
			"redlight.jpg", "greenlight.jpg", "yellowlight.jpg", "fahne.png",
			"fahnerot.png", "ok.png", "cardborder.png", "empty.jpg", "1.png",
			"2.png", "3.png", "4.png", "5.png", "6.png", "10.png", "shadow.png",
			"shadow2.png", "plus.png", "minus.png", "pegaeck.png",
			"border0.jpg", "border1.jpg", "wumm.png" };
	/**
	 * topraceImg holds copies of topraceOrgImg scaled by scalePics, while paint draws the border
	 * strips from the unscaled originals. streckenPlanSized is the track image scaled to the
	 * current width.
	 */
	Image topraceImg[], topraceOrgImg[], streckenPlan, streckenPlanSized;
	boolean iAmPlaying = false, displayHand = false;
	/**
	 * currentMove is the game phase from 0 to 7 unpacked in getBoard, and each handler and paint
	 * branch depends on it. iAmId stays -1 for a client without a seat.
	 */
	int anzSpieler = 0, anzFiguren = 0, iAmId = -1, currentMove = 0,
			currentPlayer = -1, round = 0;
	boolean play = false;
	int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1, ceTile = -1;
	int plX = 100, plY = 100, plOffX = -1, plOffY = -1, plTile = -1;
	/**
	 * Card types: each row lists the value printed on each card slot. A card int packs up to six
	 * 4-bit car numbers in bits 0-23 and the type index in bits 24-27. The type whose first value
	 * is 7 is drawn by a separate layout in paintCardNr.
	 */
	int kartenArt[][] = { { 5 }, { 5, 2 }, { 10 }, { 6, 4, 2 }, { 6, 4, 2, 1 },
			{ 6, 5, 4, 3, 2, 1 }, { 7, 7 } };
	/**
	 * Packed hand cards in server order. paintCard and the popup click both index them by hand
	 * position.
	 */
	int anzHandKarten = 0, handKarten[] = new int[50];
	/**
	 * Target track positions of the legal moves. getBoard sorts them by y before they are drawn or
	 * hit-tested.
	 */
	int moegZuegeC = 0, moegZuege[] = new int[50];
	/**
	 * Car positions: 0 and up is a track position, -1 to -99 a front ausfall entry, below -100 an
	 * entry counted from the end of ausfall, and exactly -100 is not drawn. activeCard is a packed
	 * card, and activeCardC is the slot whose car paint highlights.
	 */
	int cars[] = new int[6], activeCard = -1, activeCardC = -1;
	/**
	 * A value of 7 in steigerCar or steigerPlayer means nobody, because every use checks for less
	 * than 7. steigert is a bitmask of players, with bit i for player i.
	 */
	int steigerCar = 7, steigerWert = 0, steigerPlayer = 7, steigert = 0,
			wetten = 0, owner = 0;
	/**
	 * Car numbers 1 to 6 that are not on the active card, offered as joker choices in phase 2.
	 */
	int possJoker[] = new int[0], joSel = 0;
	/**
	 * Top-left corners of the overlay windows: 0 auction, 1 hand popup, 2 active card and jokers,
	 * 3 betting. Windows 0, 2 and 3 can be dragged.
	 */
	int winX[] = new int[4], winY[] = new int[4], winW[] = new int[4],
			winH[] = new int[4], winStack[] = new int[] { 0, 1, 2, 3 };
	String overText = null;
	/**
	 * aktuellesGebot is the selected bid row, with -1 for none and 8 for the pass row. getBoard
	 * resets it whenever the auction value changes.
	 */
	int bX = 0, bY = 0, aktOver = -1, infoMove = -1, aktuellesGebot = -1;
	/**
	 * Queue of Vect messages waiting for the run thread, which consumes them in arrival order.
	 */
	Vector history = new Vector();
	Handkarten handK;
	ObjectManagement om;

	/**
	 * Each flying object moves over animLength frames and starts animDelta frames after the
	 * previous one, with animSleep passed to the data handler on every loop.
	 */
	int animSleep = 25, animation = 0;
	boolean noResponse = false;
	int animLength = 16, animDelta = animLength / 4;
	int jpx, jpy, jpvx, jpvy, jpc;
	int jiy[] = { 0, 4, 6, 8, 10, 12, 13, 14, 14, 14, 13, 12, 10, 8, 6, 4,
			0, 0, 0, 0 };
	int jishrink[] = { 255, 240, 220, 200, 180, 160, 140, 120, 100, 80, 60,
			40, 40, 40, 40, 40, 40, 40, 40 };
	/**
	 * Flight data built by run: the object, the target and source indices, and the start and end
	 * points of each flight.
	 */
	int animationArr[], flying[], fsP1[], fsP2[];
	Point fp[], fpt[];

	int stockMode = 0; // 0: colour grid betting, otherwise stock trading
	/**
	 * Packed cards on offer in stock mode, drawn fanned out in window 0.
	 */
	IntVector kartenSteiger = new IntVector();

	/**
	 * Scales from the 610-wide base by integer division, so at a width of 1220, cos(100) gives
	 * 200.
	 */
	public int cos(int co) {
		return (co * myWidth()) / 610;
	}

	/**
	 * Scales from the 1220-wide base, so at a width of 610, co(100) gives 50.
	 */
	public int co(int co) {
		return (co * myWidth()) / 1220;
	}

	/**
	 * Inverse of co, so at a width of 610, rco(50) gives 100.
	 */
	public int rco(int co) {
		return (co * 1220) / myWidth();
	}

	/**
	 * Only mode 0 is reported as supported.
	 */
	public boolean hasMode(int mo) {
		if (mo == 0)
			return true;
		return false;
	}


	int grabDX = 0, grabDY = 0;
	int mx = 0, my = 0;
	/**
	 * selTipp holds the hovered bet column 0-5, or 255 for the confirm bar. selTippY holds the
	 * hovered row.
	 */
	int selPossJoker = -1, selTipp = -1, selTippY = -1;
	int grabbedWin = -1, overSteigerCard = -1;
	/**
	 * Two pending picks each. pc and mc alternate between 0 and 1, so a third pick overwrites the
	 * oldest one.
	 */
	int plusAktie[] = { -1, -1 }, minusAktie[] = { -1, -1 };
	int mc = 0, pc = 0;

	/**
	 * Rebuilds every scaled image and font at width/1220 and moves the hand area to the bottom
	 * centre. At a width of 610 the scale is 0.5 and the hand cards range from 10 to 75. It is
	 * synchronized so that only one rebuild runs at a time, and recording oldSize at the end makes
	 * repeated calls cheap.
	 */
	public synchronized void scalePics() {
		if (oldSize == myWidth())
			return;
		handK.setPos(myWidth() / 2, myHeight());
		handK.minimumSize = 20 * myWidth() / 1220;
		handK.maximumSize = 150 * myWidth() / 1220;
		double scale = myWidth() / (double) 1220;

		if (streckenPlan != null)
			streckenPlanSized = getScaledInstance(streckenPlan, scale);
		topraceImg = new Image[topraceOrgImg.length];
		for (int i = 0; i < topraceOrgImg.length; i++) {
			topraceImg[i] = getScaledInstance(topraceOrgImg[i], scale);
		}
		fontSmall = getFontLocal("smallFont", scale);
		fontNamen = getFontLocal("namenFont", scale);
		fontSteiger = getFontLocal("steigerFont", scale);
		fontDesc = getFontLocal("descFont", scale);
		oldSize = myWidth();
		scaling = false;
	}

	public void changeBoard(BaseBoard old) {
		init("");
	}

	Font fontSmall, fontNamen, fontSteiger, fontDesc;
	Graphics backG;

	public TopRaceBoard() {

	}

	/**
	 * Routes server data by type. Types 1700 and 1703 are queued for the run thread and are not
	 * applied here. Type 1701 sets the track number and flags a reload only when the number
	 * changes. Type 1702 reads twelve elements, alternating name and score, for the six player
	 * slots.
	 */
	public void getNioData(int typ, Data dat) {
		int c = 0;
		switch (typ) {
		case 1700:
			history.addElement(dat.v);
			break;
		case 1701:
			int nrS = (Integer) dat.v.elementAt(0);
			System.out.println("Got track: " + nrS + ", alt: " + streckenNr);
			if (streckenNr != nrS) {
				streckenNr = nrS;
				loadingTrack = true;
			}
			break;
		case 1702:
			c = 0;
			for (int i = 0; i < 6; i++) {

				spielerName[i] = (String) dat.v.elementAt(c++);
				spielerPunkte[i] = (Integer) dat.v.elementAt(c++);
			}
			break;
		case 1703:
			history.addElement(dat.v);
			break;
		}
	}

	/**
	 * Sets up the hand card manager, whose paint and select callbacks call paintCard and
	 * selectCard by name. It then loads the strings and fonts, blocks until every listed image is
	 * loaded, and places the overlay windows. Setting initialized before scalePics is safe at that
	 * point because topraceOrgImg and handK already exist. The result comes from getSoundPack.
	 */
	protected boolean localInit() {
		om = new ObjectManagement();
		handK = new Handkarten();
		handK.setCall("CardPainter", this, "paintCard");
		handK.setCall("CardSelect", this, "selectCard");
		handK.setName("Handkarten");
		om.add(handK);

		localStrings = getStringsLocal("a", 5);
		moveDesc = getStringsLocal("m", 8);
		farbDesc = getStringsLocal("c", 6);
		fontSmall = getFontLocal("smallFont");
		fontNamen = getFontLocal("namenFont");
		fontSteiger = getFontLocal("steigerFont");
		fontDesc = getFontLocal("descFont");

		MediaTracker tracker = new MediaTracker(this);
		topraceOrgImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			topraceOrgImg[i] = getImageLocal(imageNames[i]);
			tracker.addImage(topraceOrgImg[i], 5);
		}
		try {
			// checkID with true starts loading every image under ID 5, and waitForID blocks until
			// they finish. Exceptions here are caught and initialisation continues.
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		winX[0] = 100;
		winY[0] = 100;
		winX[1] = 50;
		winY[1] = 50;
		winX[2] = 200;
		winY[2] = 50;
		winX[3] = 80;
		winY[3] = 80;
		initialized = true;
		scalePics();

		return getSoundPack(null, new String[] { "carsound1.wav",
				"carsound2.wav", "carsound3.wav", "carsound4.wav",
				"carsound6.wav" });

	}

	/**
	 * Loops until quit. Each pass handles network data, reloads the track if needed, and takes the
	 * next queued update only when no animation is running, so each flight finishes before the
	 * next state is shown. It then advances the animation by one frame and repaints if anything
	 * changed.
	 */
	public void run() {
		boolean rep = true;
		loadingTrack = true;
		while (!quit) {
			handleNioData(animSleep);

			if (loadingTrack) {
				int track = streckenNr;
				loadTrack(track);
				// Comparing with streckenNr after the load means a track change that arrives
				// during loading triggers another load.
				loadingTrack = track == streckenNr ? false : true;
			}
			if (history.size() == 0)
				noResponse = false;

			// getBoard either applies a full state or, for a one-element message, sets animation
			// to 1 and stores the flight list.
			if ((animation == 0) && (history != null) && history.size() > 0) {
				getBoard((Vect) history.elementAt(0));
				history.removeElementAt(0);

				if ((animation == 1) && (animationArr != null)
						&& (animationArr.length > 0)) {
					// each animated object takes five entries: object, from-kind, from-index, to-kind, to-index
					synchronized (this) {
					// fsP1 keeps the target index so paint can choose the car's sprite frame at
					// its destination.
					flying = new int[animationArr.length / 5];
					fsP1 = new int[animationArr.length / 5];
					fsP2 = new int[animationArr.length / 5];
					fp = new Point[flying.length];
					fpt = new Point[flying.length];
					for (int i = 0; i < flying.length; i++) {
						flying[i] = animationArr[i * 5];
						fsP1[i] = animationArr[i * 5 + 4];
						fsP2[i] = animationArr[i * 5 + 2];
						fp[i] = getPosition(animationArr[i * 5 + 1],
								animationArr[i * 5 + 2]);
						fpt[i] = getPosition(animationArr[i * 5 + 3],
								animationArr[i * 5 + 4]);
					}
					jpc = 0;
					}
				} else {
					// A message that starts no animation forces one repaint to show the new state.
					animation = 0;
					rep = true;
				}
			}
			if (animation == 1) {
				int wu = jpc;
				if (((wu % animDelta) == 0) && (wu / animDelta < flying.length)) {
					int obj = flying[wu / animDelta];
				}

				jpc++;
				if (jpc >= animLength) {
					int w = jpc - animLength;
					if ((w % animDelta == 0)) {
						int obj = flying[w / animDelta];
					}
				}

				// Ends once the last object, which starts (n-1)*animDelta frames late, has had
				// animLength frames. With three objects that is 16 + 8 = 24 frames.
				if (jpc == animLength + (flying.length - 1) * animDelta) {
					animation = 0;
					rep = false;
				}
			}

			if (rep || (animation > 0)) {
				rep = false;
				repaint();
			}

		}
	}

	/**
	 * A message with more than one element is a full state: element 0 is the packed int array,
	 * element 1 is stockMode, and element 2 holds the auction cards in stock mode. A one-element
	 * message carries the flight array. In g[0], bits 0-2 give the player count, 4-6 the phase,
	 * 8-10 the current player and 12-14 the highlighted card slot, so 0x1234 gives 4 players,
	 * phase 3, player 2 and slot 1.
	 */
	public void getBoard(Vect v) {
		if (v.size() > 1) {
			int c = 0;
			int g[] = (int[]) v.elementAt(0);
			stockMode = (Integer) v.elementAt(1);
			if (stockMode != 0)
				kartenSteiger = (IntVector) v.elementAt(2);

			anzSpieler = (g[0] & 7);
			currentMove = ((g[0] >> 4) & 7);
			if (currentMove == 2)
				joSel = 0;
			currentPlayer = ((g[0] >> 8) & 7);
			activeCardC = ((g[0] >> 12) & 7);
			// A negative g[1] marks a spectator with no hand and no moves. Otherwise bits 0-2 give
			// the seat, bits 4-11 the hand size and bits 12-19 the number of legal moves.
			iAmId = g[1];
			if (iAmId > -1) {
				iAmId = (g[1] & 7);
				anzHandKarten = ((g[1] >> 4) & 0xff);
				moegZuegeC = ((g[1] >> 12) & 0xff);
			} else {
				anzHandKarten = 0;
				moegZuegeC = 0;
			}

			if (!initialized)
				return;

			handK.setAnzKarten(anzHandKarten);
			info[0] = moveDesc[currentMove];
			// Builds the tooltip lines: phase 7 lists every player, phase 0 lists the players
			// whose bit is set in steigert, and the other phases show the current player.
			if (currentMove == 7) {
				infoC = 1;
				info[infoC++] = "---------------------";
				for (int i = 0; i < anzSpieler; i++)
					info[infoC++] = spielerName[i];
			} else if (currentMove == 0) {
				infoC = 1;
				info[infoC++] = localStrings[0];
				for (int i = 0; i < anzSpieler; i++)
					if (((steigert >> i) & 1) == 1)
						info[infoC++] = spielerName[i];
			} else {
				if (currentPlayer < anzSpieler)
					info[1] = spielerName[currentPlayer];
				infoC = 2;
			}
			// g[3] packs the auction car in bits 0-2, the leading bidder in 4-6, the current value
			// in 8-23 and the bidder mask from bit 25 up.
			steigerCar = (g[3] & 7);
			steigerPlayer = ((g[3] >> 4) & 7);
			int oldSteigerWert = steigerWert;
			steigerWert = ((g[3] >> 8) & 0xffff);
			if (steigerWert != oldSteigerWert)
				aktuellesGebot = -1;
			steigert = ((g[3] >> 25));

			// In stock mode g[4] holds six 4-bit counts. Otherwise bits 0-11 hold three 3-bit bets
			// and bits 12-29 hold a 3-bit owner for each car.
			if (stockMode != 0) {
				wetten = g[4];
			} else {
				wetten = (g[4] & 0xfff);
				owner = ((g[4] >> 12) & 0x3ffff);

			}
			if (currentMove < 7) {
				info[infoC++] = "";
				info[infoC++] = localStrings[1];
				for (int i = 0; i < anzSpieler; i++) {
					if (stockMode != 0) {
						// Per-player holdings come from the word after the moves, one 4-bit count
						// per car, so 0x21 is shown as [1, 2, 0, 0, 0, 0].
						info[infoC] = "" + spielerName[i] + " " + spielerPunkte[i]
								+ ".000 € [";
						for (int j = 0; j < 6; j++)
							info[infoC] += ((g[11 + anzHandKarten + moegZuegeC
									+ i] >> (j * 4)) & 0xf)
									+ (j == 5 ? "]" : ", ");
						infoC++;
					} else {
						// Collects the colour names of the cars whose owner field equals this
						// player. substring(1) drops the leading comma.
						String farb = "";
						for (int j = 0; j < 6; j++)
							if (((owner >> (3 * j)) & 7) == i)
								farb += "," + farbDesc[j];
						info[infoC++] = "" + spielerName[i] + " "
								+ spielerPunkte[i] + ".000 €"
								+ (farb.length() > 0 ? (" (" + farb.substring(1) + ")")
										: "");
					}
				}
			}
			// After the header words come the six car positions in g[5..10], then the hand cards
			// starting at g[11], then the legal moves.
			activeCard = g[2];
			for (int i = 0; i < 6; i++)
				cars[i] = g[5 + i];
			c = 0;
			for (int i = 0; i < anzHandKarten; i++)
				handKarten[i] = g[11 + i];
			for (int i = 0; i < moegZuegeC; i++)
				moegZuege[i] = g[11 + anzHandKarten + i];

			// order the possible moves by their y position on the track
			for (int a = 0; a < moegZuegeC - 1; a++) {
				for (int b = a + 1; b < moegZuegeC; b++) {
					if (places[moegZuege[a] * 2 + 1] > places[moegZuege[b] * 2 + 1]) {
						int tmp = moegZuege[a];
						moegZuege[a] = moegZuege[b];
						moegZuege[b] = tmp;
					}
				}
			}

			if (currentMove == 1)
				infoMove = 0;
			// Only the seat whose turn it is gets the move flags and the action button colours.
			if ((currentPlayer == iAmId) && (iAmId != -1)) {
				iAmPlaying = true;
			} else {
				iAmPlaying = false;
			}

			// Lists car numbers 1 to 6 that appear in none of the active card's slots, in
			// ascending order. For type 1 with ka = 0x31, cars 1 and 3 are on the card, so 2, 4, 5
			// and 6 are offered.
			if (currentMove == 2) {
				int ka = activeCard & 0xffffff, kaAr = (activeCard >> 24) & 0xf;
				possJoker = new int[7 - kartenArt[kaAr].length];
				int pj = 0;
				for (int i = 1; i < 7; i++) {
					boolean inK = false;
					for (int j = 0; j < kartenArt[kaAr].length; j++) {
						if (i == ((ka >> (j * 4)) & 0xf))
							inK = true;
					}
					if (!inK)
						possJoker[pj++] = i;
				}
			}
		} else {
			animationArr = (int[]) v.elementAt(0);
			animation = 1;
		}
	}

	/**
	 * Runs on the run thread. It blocks until the track image is loaded, then reads four int
	 * arrays from the data file in a fixed order: places, drehung, ausfall, and the button
	 * position. If reading fails, the arrays read before the failure keep their new contents and
	 * the rest keep their old ones.
	 */
	protected void loadTrack(int track) {
		MediaTracker tracker = new MediaTracker(this);
		streckenPlan = getImage("tr-strecke" + track + ".jpg");
		tracker.addImage(streckenPlan, 5);
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
			ObjectInputStream oin = new ObjectInputStream(getStreamLocal(
					"tr-strecke" + track + ".dat").stream);
			places = (int[]) oin.readObject();
			drehung = (int[]) oin.readObject();
			ausfall = (int[]) oin.readObject();
			int but[] = (int[]) oin.readObject();
			buttonX = but[0];
			buttonY = but[1];
			oin.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		streckenPlanSized = getScaledInstance(streckenPlan, myWidth()
				/ (double) 1220);
		repaint();
	}

	/**
	 * Sends a type 1 message carrying the single string.
	 */
	public synchronized void sendString(String s) {
		Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}

	/**
	 * Packs the action code above bit 26 and the parameter below it into one Integer, so
	 * sendAction(3, 42) sends 0x0C00002A. The parameter must fit in 26 bits.
	 */
	public synchronized void sendAction(int act, int parm) {
		Data dat = master.makeData(1700);
		dat.v.addElement(new Integer((act << 26) | parm));
		master.sendDataObject(dat);
	}

	/**
	 * While a window is grabbed, it follows the converted cursor at the offset where it was picked
	 * up.
	 */
	public boolean mouseDrag(Event ev, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		if (grabbedWin > -1) {
			winX[grabbedWin] = x - grabDX;
			winY[grabbedWin] = y - grabDY;
			repaint();
		}
		return true;
	}

	/**
	 * Clamps the dropped window to cos(511) horizontally and cos(292) vertically, then releases
	 * it. It returns false so the event is not marked as handled here.
	 */
	public boolean mouseUp(Event ev, int x, int y) {
		x = master.convert(x);
		y = master.convert(y);
		if (grabbedWin > -1) {
			if (winX[grabbedWin] < 0)
				winX[grabbedWin] = 0;
			if (winY[grabbedWin] < 0)
				winY[grabbedWin] = 0;
			if (winX[grabbedWin] > cos(511))
				winX[grabbedWin] = cos(511);
			if (winY[grabbedWin] > cos(512 - 220))
				winY[grabbedWin] = cos(512 - 220);
		}
		grabbedWin = -1;
		return false;
	}

	/**
	 * Ignored while an animation runs or updates are queued, so hover state always matches the
	 * board on screen. The tests below depend on the current phase.
	 */
	public boolean mouseMove(Event ev, int x, int y) {
		if ((animation > 0) || (history.size() > 0))
			return true;
		if (master.to.mouseMove(x, y)) {
			repaint();
			return true;
		}

		x = master.convert(x);
		y = master.convert(y);
		mx = x;
		my = y;
		repaint();
		om.mouseMove(null, x, y);
		if (currentMove == 6) {
			// The fan step is 250/(n-1) for more than two cards, so six cards are spaced 50 units
			// apart. The loop stops at the first hit, so in an overlap the lower index wins.
			int step = kartenSteiger.size() > 2 ? 250 / (kartenSteiger.size() - 1)
					: 150;
			int oldSt = overSteigerCard;
			overSteigerCard = -1;
			for (int i = 0; i < kartenSteiger.size(); i++) {
				Rectangle r = new Rectangle(winX[0] + co(16) + i * co(step),
						winY[0], co(150), co(220));
				if (r.contains(x, y)) {
					overSteigerCard = i;
					break;
				}
			}
			if (oldSt != overSteigerCard)
				repaint();
		}
		if (currentMove == 2) {
			int oSel = selPossJoker;
			selPossJoker = -1;
			for (int i = 0; i < possJoker.length; i++)
				if (new Rectangle(winX[2] + co(150), winY[2] + co(i * 34),
						co(80), co(34)).contains(x, y)) {
					selPossJoker = i;
				}

			if (oSel != selPossJoker)
				repaint();
		}
		if (currentMove == 5) {
			int oSelT = selTipp;
			selTipp = -1;
			if (new Rectangle(winX[3] + co(42), winY[3] + co(219), co(384),
					co(46)).contains(x, y)) {
				selTipp = 255;
			}
			for (int i = 0; i < 3; i++)
				for (int hw = 0; hw < 6; hw++) {
					// Bet cells are 64 by 46 units in a 3-by-6 grid. A cell hit replaces the
					// confirm bar value 255.
					if (new Rectangle(winX[3] + co(42 + hw * 64), winY[3] + co(72
							+ i * 46), co(64), co(46)).contains(x, y)) {
						selTipp = hw;
						selTippY=i;
					}
				}

			if (oSelT != selTipp)
				repaint();
		}

		boolean rfl = false;
		if (aktOver != -1)
			rfl = true;

		aktOver = -1;
		// The hit box for each flag runs from x-4 to x+10 and from y-24 to y+6, matching the
		// offset used to draw the flag.
		for (int i = 0; i < moegZuegeC; i++) {
			if ((x >= cos(places[moegZuege[i] * 2] - 4))
					&& (y >= cos(places[moegZuege[i] * 2 + 1] - 24))
					&& (x <= cos(places[moegZuege[i] * 2] + 10))
					&& (y <= cos(places[moegZuege[i] * 2 + 1] + 6))) {
				aktOver = i;
				repaint();
			}
		}
		if ((aktOver == -1) && rfl)
			repaint();
		int kb = 14;
		int br = anzHandKarten * kb + 4 + 20;
		// The hand popup closes once the cursor leaves its box, which is 14 per card plus 24 wide
		// and 99 high.
		if (displayHand && ((x < winX[1]) || (x > winX[1] + br) || (y < winY[1]) || (y > winY[1] + 99))) {
			displayHand = false;
			repaint();
		}

		rfl = false;
		if (overInfo != null)
			rfl = true;
		overInfo = null;
		if ((x > co(buttonX)) && (y > co(buttonY)) && (x < co(buttonX + 142))
				&& (y < co(buttonY + 100))) {
			overInfo = info;
		}
		if ((overInfo == null) && rfl)
			repaint();

		if (overText != null)
			rfl = true;
		overText = null;
		if (grabbedWin == -1)
			for (int i = 0; i < 6; i++) {
				if ((cars[i] >= 0) && (x > cos(places[cars[i] * 2] - 6))
						&& (y > cos(places[cars[i] * 2 + 1] - 6))
						&& (x < cos(places[cars[i] * 2] + 6))
						&& (y < cos(places[cars[i] * 2 + 1] + 6))) {
					// The tooltip names the player whose 3-bit field in owner matches this car.
					int wer = ((owner >> (3 * i)) & 7);
					if ((wer >= 0) && (wer < anzSpieler))
						overText = "" + spielerName[wer] + ": "
								+ spielerPunkte[wer] + ".000 €";
					bX = x;
					bY = y;
					repaint();
				}
			}
		if (overText == null && rfl)
			repaint();
		return true;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		om.mouseDown(null, x, y);
		// Left-clicking a card in the popup sends its index as (x - winX[1] - 11)/14, so a click
		// 40 pixels into the row sends 2.
		if ((currentMove == 1) && displayHand
				&& (ev.metaDown() == false) && (x > winX[1] + 11)
				&& (x < winX[1] + anzHandKarten * 14 + 11) && (y > winY[1] + 8)
				&& (y < winY[1] + 84 + 8)) {
			int ksel = (x - (winX[1] + 11)) / 14;
			sendAction(1, ksel);
		}
		if ((currentMove == 6) && (overSteigerCard > -1)) {
			sendAction(6, overSteigerCard);
			return true;
		}
		// A right click opens the hand popup centred on the cursor and clamped to the 610 by 292
		// area.
		if (ev.metaDown()) { // rechtsklick
			if (anzHandKarten == 0)
				return true;
			displayHand = true;
			int kb = 14;
			int br = anzHandKarten * kb + 4 + 20;
			winX[1] = x - br / 2;
			winY[1] = y - 50;
			if (winY[1] > 512 - 220)
				winY[1] = 512 - 220;
			if (winX[1] + br > 610)
				winX[1] = 610 - br;
			if (winX[1] < 0)
				winX[1] = 0;
			if (winY[1] < 0)
				winY[1] = 0;
			repaint();
			return true;
		} else {
			displayHand = false;
			repaint();
		}
		if (currentMove == 0) {
			if ((x > winX[0]) && (y > winY[0]) && (x < winX[0] + cos(216))
					&& (y < winY[0] + cos(137))) {
				grabbedWin = 0;
				grabDX = x - winX[0];
				grabDY = y - winY[0];
			}

			// A click on the OK icon of the selected row submits a bid of (row+1)*10 above the
			// current value, so row 2 with value 30 sends 60. Row 8 sends 0. This check runs
			// before reselection, so it always uses the row chosen on an earlier click.
			if ((aktuellesGebot > -1) && (x > winX[0] + cos(262))
					&& (y > winY[0] + cos(5 + (aktuellesGebot + 1) * 12 - 7))
					&& (x < winX[0] + cos(294))
					&& (y < winY[0] + cos(5 + (aktuellesGebot + 1) * 12 + 7))) {
				if (aktuellesGebot == 8)
					sendAction(0, 0); // passen
				else
					sendAction(0, (aktuellesGebot + 1) * 10 + steigerWert);
			}

			if ((x > winX[0] + cos(216)) && (x < winX[0] + cos(257)) && (y > winY[0] + cos(8)) && (y < winY[0] + cos(114))) {
				// Picks the bid row from the y offset in steps of co(24).
				aktuellesGebot = (y - winY[0] - co(8)) / co(24);
			}
		}
		if (((currentMove == 3) || (currentMove == 2))
				&& (x > winX[2]) && (y > winY[2]) && (x < winX[2] + cos(128))
				&& (y < winY[2] + cos(90))) {
			grabbedWin = 2;
			grabDX = x - winX[2];
			grabDY = y - winY[2];
		}

		if ((currentMove == 2) && (selPossJoker > -1)) {
			sendAction(2, possJoker[selPossJoker]);
		}

		// Sends the target position of the hovered flag, but only on this client's turn.
		if (((currentMove == 3) || (currentMove == 4)) && iAmPlaying) {
			if (aktOver > -1) {
				sendAction(3, moegZuege[aktOver]);
			}
		}
		if (currentMove == 5) {
			if (stockMode != 0) {
				if ((selTipp > -1) && (selTipp < 6)) {
					// Row 0 fills the plus slots and the other rows fill the minus slots.
					if(selTippY==0){
						plusAktie[pc]=selTipp;
						pc++;
						pc&=1;
					} else {
						minusAktie[mc]=selTipp;
						mc++;
						mc&=1;
					}
				}
				if(selTipp==255){
					// The order is sent only when all four picks are set. It packs minus0, minus1,
					// plus0 and plus1 three bits apart, so minus {1,2} and plus {3,4} gives
					// 1+16+192+2048 = 2257, and all four slots are then cleared.
					if (minusAktie[0] != -1 && minusAktie[1] != -1 && plusAktie[0] != -1 && plusAktie[1] != -1) {
						int akt=minusAktie[0]|(minusAktie[1]<<3)|(plusAktie[0]<<6)|(plusAktie[1]<<9);
						minusAktie[0] = -1; minusAktie[1] = -1; plusAktie[0] = -1; plusAktie[1] = -1;
						sendAction(5, akt);
					}
				}
			}
			else {
				// A cell click sends its column 0-5, and the confirm bar sends 8.
				if((selTipp>-1)&&(selTipp<255))
					sendAction(5,selTipp);
				if(selTipp==255)
					sendAction(5,8);
	
				if ((x > winX[3]) && (y > winY[3])
							&& (x < winX[3] + cos(128)) && (y < winY[3] + cos(99))) {
					if ((x > winX[3] + cos(60))
								&& (y >= winY[3] + cos(15))
								&& (y <= winY[3] + cos(92))
								&& (x < winX[3] + cos(120))) {
						int si = (x - (winX[3] + cos(60))) / cos(19);
						int sy = (y - (winY[3] + cos(15))) / cos(13);
					} else {
						// A click inside the frame but outside the inner grid area starts dragging
						// the window.
						grabbedWin = 3;
						grabDX = x - winX[3];
						grabDY = y - winY[3];
					}
				}
				if ((x > winX[3]) && (y > winY[3] + 99) && (x < winX[3] + 128)) {
					int i = winY[3];
	
				}
			}
		}
		return false;
	}

	/**
	 * Clips to one frame wi/16 square centred on cx,cy and shifts the sprite strip left by dreh
	 * frames. With wi=320, frame 3 is drawn 60 pixels left. dreh 16 shows frame 2 with image 52 on
	 * top.
	 */
	public void drawCar(Graphics g, int col, int cx, int cy, int dreh) {
		boolean smoke = false;
		if (dreh == 16) {
			dreh = 2;
			smoke = true;
		}
		int wi = topraceImg[22 + col].getWidth(null);
		g.setClip(cx - wi / 32, cy - wi / 32, wi / 16, wi / 16);

		// the car sprite holds 16 rotation frames side by side
		g.drawImage(topraceImg[22 + col], cx - wi / 32 - wi * dreh / 16, cy
				- wi / 32, null);
		if (smoke)
			g.drawImage(topraceImg[52], cx - wi / 32, cy - wi / 32, null);
		g.setClip(null);
	}

	public void paint(Graphics g) {
		// On a width change, draws a black placeholder with a centred text. If another call is
		// already rescaling at this width it returns, otherwise it falls through and rescales
		// here.
		if (scaling || (oldSize != myWidth())) {
			Graphics gl = master.getOffScreenGraphics();
			gl.setColor(Color.black);
			gl.fillRect(0, 0, myWidth(), myHeight());
			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontNamen);
			gl.drawString(localStrings[0], myWidth()
					/ 2
					- fm.stringWidth(localStrings[0]) / 2, myHeight() / 2);
			master.drawRest(g);
			if (oldSize == myWidth())
				return;
		}
		scaling = true;
		scalePics();
		scaling = false;

		backG = master.getOffScreenGraphics();
		backG.setColor(Color.black);
		backG.fillRect(0, 0, 610, 392);
		backG.setFont(fontNamen);

		// While a track loads, only the loading text is drawn.
		if (loadingTrack) {
			backG.setColor(Color.white);
			backG.drawString(localStrings[2] + " ...", 100, 100);
			master.drawRest(g);
			return;
		}
		backG.drawImage(streckenPlanSized, 0, 0, this);
		if (currentMove != 7) {
			backG.drawImage(topraceOrgImg[50], 0, myHeight() - co(34), myWidth(),
					myHeight(), 0, 0, 200, 4, this);
			backG.setColor(new Color(0));
			backG.fillRect(0, myHeight() - co(34), myWidth(), co(4));
		}

		// The status button uses image 31 in phase 1 and image 32 otherwise on this client's turn,
		// and image 30 when it is another player's turn.
		if (iAmPlaying) {
			if (currentMove == 1) {
				backG.drawImage(topraceImg[31], co(buttonX), co(buttonY), this);
			} else
				backG.drawImage(topraceImg[32], co(buttonX), co(buttonY), this);
			backG.setFont(fontDesc);
			drawBorderdString(backG, Color.white, new Color(0, 0, 0, 24),
					info[0], co(buttonX + 66)
							- backG.getFontMetrics().stringWidth(info[0]) / 2,
					co(buttonY + 66));
			drawBorderdString(backG, Color.white, new Color(0, 0, 0, 24),
					info[1], co(buttonX + 66)
							- backG.getFontMetrics().stringWidth(info[1]) / 2,
					co(buttonY + 86));
		} else {
			backG.drawImage(topraceImg[30], co(buttonX), co(buttonY), this);
			backG.setFont(fontDesc);
			drawBorderdString(backG, Color.white, new Color(0, 0, 0, 24),
					info[0], co(buttonX + 66)
							- backG.getFontMetrics().stringWidth(info[0]) / 2,
					co(buttonY + 66));
			drawBorderdString(backG, Color.white, new Color(0, 0, 0, 24),
					info[1], co(buttonX + 66)
							- backG.getFontMetrics().stringWidth(info[1]) / 2,
					co(buttonY + 86));
		}

		// The obj code keeps the car number in its low byte. Track cars use kind 1 with their
		// position. Cars from -1 to -99 use kind 2. Cars below -100 use kind 3 with index 107+pos,
		// so -105 reads ausfall[length-4] and ausfall[length-3].
		for (int i = 0; i < 6; i++) {
			backG.setColor(col[i]);
			if (cars[i] > -1) {
				int cx = places[cars[i] * 2];
				int cy = places[cars[i] * 2 + 1];
				drawLocatedObj(backG, i | (cars[i] << 8), 1, cars[i], 0, 0, 0);
			} else {
				if (cars[i] > -100) {
					int cx = ausfall[-cars[i] * 2];
					int cy = ausfall[-cars[i] * 2 + 1];
					drawLocatedObj(backG, i | (16 << 8), 2, cars[i], 0, 0, 0);
				}
				if (cars[i] < -100) {
					int po = 107 + cars[i];
					int au = -2 * (107 + cars[i]);
					int cx = ausfall[ausfall.length + au];
					int cy = ausfall[ausfall.length + au + 1];
					drawLocatedObj(backG, i, 3, po, 0, 0, 0);
				}
			}
		}
		synchronized (this) {
		// Object i starts i*animDelta frames late and moves linearly from fp to fpt. Clamping to
		// animLength keeps finished objects at their targets, so with jpc 10 object 1 is 6/16 of
		// the way. The frame comes from drehung at the target, or 16 when the target is off the
		// track.
		if (animation == 1 && flying != null) {
			for (int i = 0; i < flying.length; i++) {
				int vx = fpt[i].x - fp[i].x;
				int vy = fpt[i].y - fp[i].y;
				int rjpc = jpc - (i * animDelta);
				if (rjpc > animLength)
					rjpc = animLength;
				if (rjpc >= 0 && rjpc <= animLength) {
					int dreh = fsP1[i] >= 0 ? drehung[fsP1[i]] : 16;
					drawObj(backG, flying[i], fp[i].x + vx * rjpc / animLength,
							fp[i].y + vy * rjpc / animLength, dreh);
				}
			}
		}
		}

		// The auction window appears both while bidding (phase 0) and while choosing a stock card
		// (phase 6).
		if ((currentMove == 0) || (currentMove == 6)) {
			if (stockMode != 0)
				backG.drawImage(topraceImg[46], winX[0] + co(8),
						winY[0] - co(116), this); 
			else	
				backG.drawImage(topraceImg[45], winX[0] + co(8),
					winY[0] - co(116), this);	
			backG.setColor(new Color(0x7582FF));
			backG.setFont(fontSteiger);
			backG.drawImage(topraceImg[1], winX[0], winY[0] - co(124), this);
			if (stockMode != 0) {
				int step = kartenSteiger.size() > 2 ? 250 / (kartenSteiger.size() - 1)
						: 150;
				for (int i = 0; i < kartenSteiger.size(); i++) {
					Rectangle r = new Rectangle(winX[0] + co(16) + i * co(step),
							winY[0], co(150), co(220));
					int ac = kartenSteiger.elementAt(i);
					int ka = ac & 0xffffff, kaAr = (ac >> 24) & 0xf;
					paintCardNr(backG, r, ka, kaAr);
				}

				// draw the hovered card again so it lies on top
				if ((overSteigerCard > -1) && (kartenSteiger.size() > overSteigerCard))  {
					Rectangle r = new Rectangle(winX[0] + co(16) + overSteigerCard * co(step),
							winY[0], co(150), co(220));
					int ac = kartenSteiger.elementAt(overSteigerCard);
					int ka = ac & 0xffffff, kaAr = (ac >> 24) & 0xf;
					paintCardNr(backG, r, ka, kaAr);
				}

			} else {
				if (steigerCar < 7)
					backG.drawImage(topraceImg[1 + steigerCar],
						winX[0] + co(16), winY[0]
							- co(124), this);	
			}
			
			String stg = localStrings[3];
			if (steigerPlayer < 7) {
				stg = "" + spielerName[steigerPlayer] + ": " + steigerWert
						+ ".000";
			}
			backG.drawString(stg, winX[0] + co(266)
					- backG.getFontMetrics().stringWidth(stg) / 2, winY[0]
					+ co(260));
			backG.setFont(fontSmall);
			// Rows 1 to 7 show the current value plus 10 per row at cos(5+12i), the same formula
			// mouseDown uses for the OK icon. Row i is highlighted when aktuellesGebot equals i-1,
			// and the pass row uses index 8.
			for (int i = 1; i < 8; i++) {
				backG.setColor(new Color(0x7582FF));
				if (i - 1 == aktuellesGebot)
					backG.setColor(new Color(0xFEFC72));
				String stw = "" + (steigerWert + i * 10) + ".000";
				backG.drawString(stw, winX[0] + cos(236)
						- backG.getFontMetrics().stringWidth(stw) / 2, winY[0]
						+ cos(5 + i * 12));
				if ((aktuellesGebot == i - 1) && (currentMove != 6))
					backG.drawImage(topraceImg[35], winX[0] + cos(262), winY[0]
							+ cos(5 + i * 12 - 7), null);
			}
			backG.setColor(new Color(0x7582FF));
			if (aktuellesGebot == 8)
				backG.setColor(new Color(0xFEFC72));
			String stw = "-" + localStrings[4] + "-";
			backG.drawString(stw, winX[0] + cos(236)
					- backG.getFontMetrics().stringWidth(stw) / 2, winY[0]
					+ cos(113));
			if ((aktuellesGebot == 8) && (currentMove != 6))
				backG.drawImage(topraceImg[35], winX[0] + cos(262), winY[0]
						+ cos(106), null);
		}
		if (currentMove == 5) {
			backG.drawImage(topraceImg[18], winX[3], winY[3], null);
			if (selTipp == 255) {
				backG.setColor(new Color(255, 255, 255, 64));
				backG.fillRect(winX[3] + co(42), winY[3] + co(219), co(384), co(46));
				backG.drawRect(winX[3] + co(42), winY[3] + co(219), co(384), co(46));
			}
			if (stockMode != 0) {
				backG.setFont(fontSteiger);
				for (int hw = 0; hw < 6; hw++) {
					// Each car's 4-bit count from wetten is drawn centred in its column.
					int hwt = (wetten >> (hw * 4)) & 0xf;
					String str = "" + hwt;
					drawBorderdString(
							backG,
							col[hw],
							Color.black,
							str,
							winX[3] + co(42 + hw * 64 + 32)
									- backG.getFontMetrics().stringWidth(str)
									/ 2, winY[3] + co(152));

				}
				// Each pending pick is shown as a marker in its car column, offset 8 units per
				// slot so both picks stay visible.
				for (int i = 0; i < 2; i++) {
					if (plusAktie[i] > -1) {
						int ax = plusAktie[i];
						backG.drawImage(topraceImg[47], winX[3] + co(42 + ax * 64 + i
								* 8 + 12), winY[3] + co(72 + i * 8 + 6), null);
					}
					if (minusAktie[i] > -1) {
						int ax = minusAktie[i];
						backG.drawImage(topraceImg[48], winX[3] + co(42 + ax * 64 + i
								* 8 + 12), winY[3] + co(164 + i * 8 + 6), null);
					}
				}
			} else {
				// Fills the cell of each of the three 3-bit bets in the car colour, and otherwise
				// highlights the hovered column.
				for (int i = 0; i < 3; i++)
					for (int hw = 0; hw < 6; hw++) {
						int hwt = (wetten >> (i * 3)) & 7;
						if (hwt == hw) {
							backG.setColor(col[hw]);
							backG.fillRect(winX[3] + co(42 + hw * 64),
									winY[3] + co(72 + i * 46), co(64), co(46));
						} else if (selTipp == hw) {
							backG.setColor(new Color(255, 255, 255, 64));
							backG.fillRect(winX[3] + co(42 + hw * 64),
									winY[3] + co(72 + i * 46), co(64), co(46));
							backG.drawRect(winX[3] + co(42 + hw * 64),
									winY[3] + co(72 + i * 46), co(64), co(46));
						}
					}
			}
		}
		// The hovered flag uses image 34 and the others image 33, at the same offsets mouseMove
		// tests.
		if (((currentMove == 4) || (currentMove == 3)) && (iAmPlaying)) {
			for (int i = 0; i < moegZuegeC; i++) {
				if (i == aktOver)
					backG.drawImage(topraceImg[34], cos(places[moegZuege[i] * 2]
							- 4), cos(places[moegZuege[i] * 2 + 1] - 24), null);
				else
					backG.drawImage(topraceImg[33], cos(places[moegZuege[i] * 2]
							- 4), cos(places[moegZuege[i] * 2 + 1] - 24), null);
			}
		}
		if ((currentMove == 2) || (currentMove == 3)) {
			int ka = activeCard & 0xffffff, kaAr = (activeCard >> 24) & 0xf;
			drawShadow(backG, winX[2] + 8, winY[2] + 8, co(150), co(220));
			paintCardNr(backG,
						new Rectangle(winX[2], winY[2], co(150), co(220)),
						ka, kaAr, (ka >> (4 * activeCardC)) & 0xf);
			if (currentMove == 2) {
				// The joker strip is stretched to 34 units per option plus 20.
				backG.drawImage(topraceImg[16], winX[2] + co(140), winY[2], topraceImg[16]
						.getWidth(null), co(34 * possJoker.length + 20), null);
				for (int i = 0; i < possJoker.length; i++) {
					drawCar(backG, possJoker[i] - 1, winX[2] + co(186),
							winY[2] + co(34 * i + 22), 0);
					if (i == selPossJoker) {
						backG.setColor(new Color(255, 255, 255, 64));
						backG.fillRoundRect(winX[2] + co(148), winY[2] + co(34
								* i + 8), co(72), co(32), co(8), co(8));
						backG.drawRoundRect(winX[2] + co(148), winY[2] + co(34
								* i + 8), co(72), co(32), co(8), co(8));
					}
				}
			}
		}
		if (overInfo != null) {
			// Sizes the box to the widest line and infoC line heights, places it left of the
			// button, then pulls it back inside the board.
			int mwi = 0;
			backG.setFont(fontNamen);
			for (int i = 0; i < infoC; i++)
				if (backG.getFontMetrics().stringWidth(overInfo[i]) > mwi)
					mwi = backG.getFontMetrics().stringWidth(overInfo[i]);
			int foH = backG.getFontMetrics().getHeight();
			int mwh = infoC * foH + co(8);
			int poX = co(buttonX) - mwi;
			int poY = co(buttonY) + 20;
			if (poX < 4)
				poX = 4;
			if (poY < 4)
				poY = 4;
			if (poX + mwi > myWidth())
				poX = myWidth() - mwi - 16;
			if (poY + mwh > myHeight() - co(60))
				poY = myHeight() - co(60) - mwh - 16;
			backG.setColor(new Color(0, 0, 0, 84));
			backG.fillRoundRect(poX + co(8), poY + co(8), mwi + 8, mwh, co(12),
					co(12));
			backG.setColor(new Color(255, 255, 255, 128));
			backG.fillRoundRect(poX, poY, mwi + 8, mwh, co(12), co(12));
			backG.setColor(Color.black);
			backG.drawRoundRect(poX, poY, mwi + 8, mwh, co(12), co(12));
			for (int i = 0; i < infoC; i++) {
				drawBorderdString(
						backG,
						Color.black,
						Color.gray,
						overInfo[i],
						poX + 4 + mwi / 2
								- backG.getFontMetrics().stringWidth(
										overInfo[i]) / 2, poY + co(28) + foH
								* i);
			}
		}
		if (overText != null) {
			backG.setColor(Color.black);
			backG.drawString(overText, bX + 1, bY + 1);
			backG.setColor(Color.white);
			backG.drawString(overText, bX, bY);
		}
		if (infoMove > -1) {
			// Slides in from the right on a quadratic curve: 0 draws at x=610, 25 at x=152 and 50
			// at x=0.
			int sd = 50 - infoMove;
			int ix = sd * sd * 610 / (50 * 50);
			backG.drawString("" + infoMove, ix, 20);
		}
		// In phase 7 border strips from the unscaled images frame the board, and image 49 sits in
		// the lower right corner.
		if (currentMove == 7) {
			backG.setColor(new Color(0));
			backG.drawRect(co(34), co(34), myWidth() - co(68), myHeight() - co(68));
			backG.drawRect(co(35), co(35), myWidth() - co(70), myHeight() - co(70));
			backG.drawImage(topraceImg[49], myWidth() - co(152), myHeight() - co(163), this);
			backG.setColor(new Color(0xFF3600));
			backG.drawImage(topraceOrgImg[50], 0, myHeight() - co(34), myWidth()
					- co(148), myHeight(), 0, 0, 200, 4, this);
			backG.drawImage(topraceOrgImg[50], 0, 0, myWidth(), co(34), 200, 0, 0,
					4, this);
			backG.drawImage(topraceOrgImg[51], 0, 0, co(34), myHeight(), 0, 200, 4,
					0, this);
			backG.drawImage(topraceOrgImg[51], myWidth() - co(34), 0, myWidth(),
					myHeight() - co(160), 0, 0, 4, 200, this);
		}

		// The hand is drawn last so it covers everything else.
		handK.paint(backG);
		master.drawRest(g);
	}

	/**
	 * Called by the hand manager under CardSelect with the hand position, which is sent as action
	 * 1.
	 */
	public void selectCard(ParameterObject c) {
		int nr = ((Integer) c.obj).intValue();
		sendAction(1, nr);
	}

	/**
	 * Called by the hand manager under CardPainter with the target graphics, the card bounds and
	 * the hand position.
	 */
	public void paintCard(ParameterObject c) {

		Graphics g = c.g;
		Rectangle r = c.clipSize;
		int nr = ((Integer) c.obj).intValue();
		int ka = handKarten[nr] & 0xffffff, kaAr = (handKarten[nr] >> 24) & 0xf;
		paintCardNr(g, r, ka, kaAr);

	}

	private void paintCardNr(Graphics g, Rectangle r, int ka, int kaAr) {
		paintCardNr(g, r, ka, kaAr, -1);
	}

	/**
	 * Rows are width*37/150 high and start at width*(6+35i)/150, so a card 150 wide has rows 37
	 * high at 6, 41, 76 and so on. Filled slots draw the car tile and the value image, and unused
	 * rows show image 37. The type whose first value is 7 draws one car at the top, image 28
	 * across four rows and a second car at the bottom. Rows whose car equals markCol are outlined
	 * last.
	 */
	private void paintCardNr(Graphics g, Rectangle r, int ka, int kaAr,
			int markCol) {
		int rowH = r.width * 37 / 150;
		if (kartenArt[kaAr][0] != 7)
			for (int i = 0; i < 6; i++) {
				int rowY = r.width * (6 + i * 35) / 150;
				if (i < kartenArt[kaAr].length) {
					int carCol = (ka >> (i * 4)) & 0xf;
					int kartenNum = 6;
					if (kartenArt[kaAr][i] < 10)
						kartenNum = kartenArt[kaAr][i] - 1;
					g.drawImage(topraceImg[8 + carCol], r.x, r.y + rowY, r.width,
							rowH, null);
					g.drawImage(topraceImg[38 + kartenNum], r.x, r.y + rowY, r.width,
							rowH, null);
				} else
					g.drawImage(topraceImg[37], r.x, r.y + rowY, r.width, rowH,
							null);
			}
		else {
			int rowY = r.width * 6 / 150;
			int carCol = (ka >> (0)) & 0xf;
			g.drawImage(topraceImg[8 + carCol], r.x, r.y + rowY, r.width, rowH,
					null);
			backG.drawImage(topraceImg[28], r.x, r.y + rowY + rowH, r.width,
					rowH * 4, null);
			rowY = r.width * (6 + 35 * 5) / 150;
			carCol = (ka >> (4)) & 0xf;
			g.drawImage(topraceImg[8 + carCol], r.x, r.y + rowY, r.width, rowH,
					null);
		}
		g.drawImage(topraceImg[36], r.x, r.y, r.width, r.height, null);
		if (markCol > -1)
			for (int i = 0; i < 6; i++) {
				int rowY = r.width * (6 + i * 35) / 150;
				if (i < kartenArt[kaAr].length) {
					int carCol = (ka >> (i * 4)) & 0xf;
					int kartenNum = 6;
					if (kartenArt[kaAr][i] < 10)
						kartenNum = kartenArt[kaAr][i] - 1;
					if (markCol == carCol) {
						g.setColor(new Color(255, 255, 255, 64));
						g.fillRoundRect(r.x - co(8), r.y + rowY - co(2), r.width + co(16),
								rowH + co(4), co(12), co(12));
						g.setColor(Color.black);
						g.drawRoundRect(r.x - co(8), r.y + rowY - co(2), r.width + co(16),
								rowH + co(4), co(12), co(12));

					}
				}
			}
	}

	/**
	 * Chooses the sprite frame from drehung for track positions, or 16 when pos2 is negative.
	 */
	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h,
			int deltaX, int deltaY) {
		// objects currently flying are drawn by the animation instead
		if (animation == 1 && flying != null)
			for (int i = 0; i < flying.length; i++)
				if ((flying[i] & 0xff) == (obj & 0xff))
					return;
		Point p = getPosition(pos1, pos2);
		int cx = p.x + deltaX, cy = p.y + deltaY;
		drawObj(g, obj, cx, cy, pos2 >= 0 ? drehung[pos2] : 16);
	}

	/**
	 * Draws only objects whose low byte is 0 to 6, and ignores any other code.
	 */
	public void drawObj(Graphics g, int obj, int x, int y, int h) {
		int objTyp = obj & 0xff;
		if ((objTyp >= 0) && (objTyp < 7))
			drawCar(g, objTyp, x, y, h);
	}

	/**
	 * Kind 1 reads places, kind 2 reads ausfall from the front with a negated index (index -3
	 * gives entries 6 and 7), and kind 3 reads it from the end. Every result is scaled by cos, and
	 * any other kind returns the origin.
	 */
	public Point getPosition(int kind, int index) {
		if (kind == 1) {
			int cx = cos(places[index * 2]), cy = cos(places[index * 2 + 1]);
			return new Point(cx, cy);
		} else if (kind == 2) {
			int cx = ausfall[-index * 2], cy = ausfall[-index * 2 + 1];
			return new Point(cos(cx), cos(cy));
		} else if (kind == 3) {
			int cx = ausfall[ausfall.length - index * 2], cy = ausfall[ausfall.length
					- index * 2 + 1];
			return new Point(cos(cx), cos(cy));
		} else
			return new Point(0, 0);

	}
}
