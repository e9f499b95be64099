/*
 * Client-side board for a card game. Network messages arrive in getNioData and are queued in
 * history. The run loop applies them one at a time through getBoard, but only while no card-flight
 * animation is playing, so each animation finishes before the next state is shown. getBoard
 * unpacks a positional Vect into phase, hand, supply (auslage), stacks and per-player piles.
 * phaseChange then seeds the shared info vector; mouseDown edits info through clicks and
 * sendAction sends it back. paint redraws everything into an off-screen buffer, scaled from a
 * 1220-unit design width by co(). The hit tests in overCard, auslageOver and getPosition repeat
 * paint's geometry, so a layout change must be made in both places.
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
import java.util.Vector;

/**
 * run() is the only loop that ages effects and consumes history. paint and the mouse handlers read
 * the same fields without locking; only scalePics and the two sendAction methods are synchronized.
 */
public class DominionBoard extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = -8590546806668972414L;
	/**
	 * Per-slot highlight flags for supply slots 0..16, passed as the mark argument of the draw
	 * methods; any value above 0 paints a red overlay. markHand is indexed by hand position in
	 * paint, so paint assumes a hand of at most 50 cards.
	 */
	int mark[] = new int[17];
	int markHand[] = new int[50];
	/**
	 * Category codes compared with kartenTyp and kartenSubTyp entries. kartenTyp only holds 0..3,
	 * while kartenSubTyp also uses AKTION_PUNKTE, AKTION_DAUER and FLUCH_TYP.
	 */
	static final int AKTION_DAUER = 5;
	static final int AKTION_PUNKTE = 4;
	static final int FLUCH_TYP = 6;
	static final int GELD = 1;
	static final int SIEGPUNKT = 2;
	static final int AKTION = 3;
	/**
	 * Bubble text per card number, loaded in localInit with 43 rows. desc[n][0] is the heading and
	 * every later entry is one body line (see drawBubble). It is static, so all instances share
	 * it.
	 */
	static String desc[][];
	/**
	 * Lookup tables indexed by card number 1..42, with index 0 as a placeholder; each has 43
	 * entries filled in the constructor.
	 */
	int kartenFarbe[], kartenSubTyp[], kartenTyp[], kartenKosten[];

	/**
	 * Card numbers index the 43-entry tables directly. Card n draws image CARD_START + n - 1, and
	 * the card file names in initPics are listed in the same order as these numbers (geld1_gross
	 * for 1 through geisterschiff for 42). Numbers 1..7 have kartenTyp 1 or 2; 8..42 have
	 * kartenTyp 3.
	 */
	static final int KUPFER = 1;
	static final int SILBER = 2;
	static final int GOLD = 3;
	static final int ANWESEN = 4;
	static final int HERZOGTUM = 5;
	static final int PROVINZ = 6;
	static final int FLUCH = 7;
	static final int KAPELLE = 21;
	static final int KANZLER = 20;
	static final int GELDVERLEIHER = 16;
	static final int DORF = 13;
	static final int UMBAU = 31;
	static final int FESTMAHL = 14;
	static final int SCHMIEDE = 28;
	static final int BIBLIOTHEK = 9;
	static final int ABENTEURER = 8;
	static final int HEXE = 17;
	static final int SPION = 29;
	static final int DIEB = 12;
	static final int JAHRMARKT = 19;
	static final int THRONSAAL = 30;
	static final int BURGGRABEN = 11;
	static final int BUEROKRAT = 10;
	static final int MINE = 26;
	static final int LABORATORIUM = 23;
	static final int MARKT = 24;
	static final int WERKSTATT = 32;
	static final int HOLZFAELLER = 18;
	static final int RATSVERSAMMLUNG = 27;
	static final int MILIZ = 25;
	static final int GAERTEN = 15;
	static final int KELLER = 22;
	static final int BARON = 33;
	static final int LAKAI = 34;
	static final int ADELIGE = 35;
	static final int TRICKSER = 36;

	static final int ANBAU = 37;
	static final int HAFEN = 38;
	static final int HANDELSSCHIFF = 39;
	static final int SCHMUGGLER = 40;
	static final int INSEL = 41;
	static final int GEISTERSCHIFF = 42;

	/**
	 * Off-screen graphics fetched anew at the start of each paint. drawObj (style 5) and
	 * drawPlayerMenu draw into it directly rather than into their Graphics argument.
	 */
	Graphics backG;
	Font fontDefault, fontSmall, fontSmaller;
	String localStrings[], spielerName[];
	boolean iAmPlaying;
	/**
	 * iAmId stays -1 until getBoard supplies a seat; every lookup of phaseParam by iAmId checks
	 * iAmId > -1 first. dragTyp is reset to 0 in mouseUp and only lets mouseDrag clamp and move
	 * the scoring block while it is above 0.
	 */
	int colSp[], anzSpieler, startSpieler, iAmId, ceX, ceY, dragTyp;
	String errorText;
	int errorX, errorY, errorW, errorH;
	/**
	 * errorAge -1 means no floating message. run() adds 5 per tick and clears it once it reaches
	 * 256, and drawError derives the fade from it.
	 */
	int errorAge, currentPlayer, phase, aktiveKarte;
	/**
	 * Per-phase parameters sent with each snapshot. Their meaning depends on phase: a count limit,
	 * a per-player flag, or card numbers laid out per opponent.
	 */
	IntVector phaseParam;
	int runde, aufspieler, anzahlStiche;
	int pix2, spacing, oldSize;
	boolean scaling;
	/**
	 * FIFO of received Vects. run() removes the head only while animation is 0, so snapshots that
	 * arrive during a flight wait their turn.
	 */
	Vector history;
	boolean rep;
	/**
	 * Animation state shared between getBoard and run(). 0 means idle, 2 means an animation array
	 * has arrived but is not unpacked yet, 1 means objects are flying.
	 */
	volatile int animation;
	Image dominionImg[], dominionOrgImg[];
	Image kartenOrg[][], kartenImg[][];
	int wertungsBlockX, wertungsBlockY;
	/**
	 * The three per-player arrays hold four vectors each and are replaced wholesale by getBoard.
	 * auswahlTrickster is rebuilt by phaseChange for phase 21 and read by mouseDown, mouseUp and
	 * paint.
	 */
	IntVector hand, gespielteAuslage, lastAblageDisplay[],
			dauerAblage[], inselSpeicher[], auswahlTrickster[];
	/**
	 * auslage[s][0] is the card number in supply slot s, [s][1] its remaining count, and [s][2+p]
	 * a per-player number shown while hovering player p. Slots 0..9 form the grid and 10..16 the
	 * top row.
	 */
	int auslage[][], stacks[][], spielerInfo[];
	int overPlayerId, overLastCard, playerMenu;
	/**
	 * Offsets into the image list built in initPics. STATUS_START - 1 is the waiting image and
	 * CARD_START - 1 the card back, so inserting a file shifts every offset after it.
	 */
	static final int STUFF_START = 7, MENU_START = 20, AKT_START = 22, SUBAKT_START = 26, STATUS_START = 31, CARD_START = 61;
	/**
	 * Two image indices per card number for the pair of choice buttons drawn in phase 5 and by
	 * drawObj style 5; initPics fills only LAKAI and ADELIGE.
	 */
	int chooseAct[][];
	/**
	 * Time of the last mouse move. Together with bubbleInfo and painted it delays the hand tooltip
	 * until the pointer has rested for 500 ms.
	 */
	long lastMove;
	int bubbleInfo;
	boolean painted, noResponse;
	/**
	 * Animation data: flying holds object codes, fsP1..fsP3 the source kind, source index and
	 * target kind, and fp/fpt the start and end points. jpc counts ticks, and jiy gives the hop
	 * height per sixteenth of a flight.
	 */
	int animSleep, animLength, animDelta, jpx, jpy, jpvx, jpvy, jpc, jiy[],
			jishrink[], animationArr[], flying[], fsP1[], fsP2[], fsP3[];
	Point fp[], fpt[];
	/**
	 * mx is the mouse x in 1220-unit design coordinates, used to centre the hand fan. overAus
	 * holds per-slot hover countdowns in run ticks.
	 */
	int mx, my, sx, sy, mosX, mosY, overAus[], overBubble;
	int cardWidth, cardHeight;
	IntVector info;
	/**
	 * overBut is 2 over the OK button and 1 over the cancel button. mouseDown uses the opposite
	 * numbering in its local but.
	 */
	int overBut, overTrickster, overTricksterX, overTricksterY;
	boolean foldButton;
	/**
	 * selKauf is the supply slot under the pointer, as found by auslageOver (-1 for none); selCard
	 * is the hand index found by clickCard. The supply layout origin is reassigned in paint.
	 */
	int selKauf, gespieltOver, selCard, auslageX, auslageY, statusX, statusY;
	Color halfBlack, halfWhite, halfYellow;
	int framePosX, framePosY;
	/**
	 * Hit rectangles of the two choice buttons over the last played card; they are set by paint
	 * during phase 5 and read by mouseMove.
	 */
	Rectangle rLastCard1, rLastCard2;
	int colSel;
	/**
	 * Compact supply layout with 70-unit rows when true and full 200-unit cards when false; paint
	 * recomputes it from phase, iAmPlaying and foldButton on every frame.
	 */
	boolean folded;

	public DominionBoard() {
		history = new Vector();
		overAus = new int[24];
		// Player colours as packed 0xRRGGBB; initPics unpacks them into translucent spCol entries,
		// and the hover counts use them unchanged.
		colSp = new int[] { 0x80f080, 0x4040f0, 0xf04040, 0xffff40 };
		spCol = new Color[6];
		cardWidth = 200;
		cardHeight = 190;
		spielerName = new String[] { "", "", "", "", "", "" };
		kartenFarbe = new int[] { 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 6, 5, 6, 3, 3,
				4, 3, 6, 3, 3, 3, 3, 3, 3, 3, 6, 3, 3, 3, 6, 3, 3, 3, 3, 6, 7,
				6, 3, 8, 8, 3, 7, 6 };
		kartenSubTyp = new int[] { 0, 1, 1, 1, 2, 2, 2, 6, 3, 3, 3, 3, 3, 3, 3,
				4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4,
				3, 3, 5, 5, 3, 4, 3 };
		kartenTyp = new int[] { 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3,
				3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
				3, 3, 3, 3, 3, 3 };
		// Cost per card number. It is printed on every card, and phaseChange uses it to find
		// supply slots of equal cost in phase 21.
		kartenKosten = new int[] { 0, 0, 3, 6, 2, 5, 8, 0, 6, 5, 4, 2, 4, 3, 4,
				4, 4, 5, 3, 5, 3, 2, 2, 5, 5, 4, 5, 5, 4, 4, 4, 4, 3, 4, 5, 6,
				3, 5, 2, 5, 3, 4, 5 };
		iAmId = -1;
		errorText = "";
		errorX = 200;
		errorY = 200;
		errorAge = -1;
		currentPlayer = -1;
		aktiveKarte = -1;
		anzahlStiche = 1;
		aufspieler = 0;
		animation = 0;
		stacks = new int[4][3];
		lastAblageDisplay = new IntVector[4];
		dauerAblage = new IntVector[4];
		inselSpeicher = new IntVector[4];
		auslage = new int[18][2];
		hand = new IntVector();
		gespielteAuslage = new IntVector();
		spielerInfo = new int[5];
		auswahlTrickster = new IntVector[4];
		overPlayerId = overLastCard = -1;
		playerMenu = -1;
		phaseParam = new IntVector();
		info = new IntVector();
		selCard = -1;
		selKauf = -1;
		gespieltOver = -1;
		overBubble = -1;
		overBut = -1;
		overTrickster = -1;
		colSel = -1;
		chooseAct = new int[60][2];
		lastMove = 0;
		bubbleInfo = 0;
		// A flight lasts 16 ticks and each following object starts animDelta = 4 ticks after the
		// previous one.
		animLength = 16;
		animDelta = animLength / 4;
		animSleep = 50;
		// Hop height per sixteenth of a flight, rising to 14 and back to 0. paint indexes it with
		// rjpc*16/animLength, which stays within 0..16.
		jiy = new int[] { 0, 4, 6, 8, 10, 12, 13, 14, 14, 13, 12, 10, 8, 6, 4,
				0, 0, 0, 0 };
		jishrink = new int[] { 255, 240, 220, 200, 180, 160, 140, 120, 100, 80,
				60, 40, 40, 40, 40, 40, 40, 40, 40 };
		auslageX = 46;
		auslageY = 330 - 212;
		statusX = 930;
		statusY = 11;
		halfBlack = new Color(0, 0, 0, 64);
		halfWhite = new Color(255, 255, 255, 192);
		halfYellow = new Color(255, 255, 255, 16);
		framePosX = 100;
		framePosY = 100;
	}

	public void initPics() {
		// Only these two cards get choice button images. Indices 26..29 are the adelige and lakai
		// files in the list below.
		chooseAct[LAKAI][0] = 28;
		chooseAct[LAKAI][1] = 29;
		chooseAct[ADELIGE][0] = 26;
		chooseAct[ADELIGE][1] = 27;
		// Alpha 64 makes the player colours translucent backdrops for the name plates.
		for (int i = 0; i < 4; i++)
			spCol[i] = new Color((colSp[i] >> 16) & 0xff,
					(colSp[i] >> 8) & 0xff, (colSp[i] >> 0) & 0xff, 64);

		String bildChooseFiles[] = { "bg2.jpg", "x_weiss.png",
				"x_gruen.png", "x_blau.png", "x_angriff.png", "x_gruenweiss.png",
				"x_rot.png", "weg.png", "frame.png", "button.png", "nimm.png",
				"longbg.jpg", 
				"player.png", "rest.png", "offen.png", "ablage.png",
				"muell.png", "togOn.png", "togOff.png", "spion.png",
				"menu0.jpg", "menu1.jpg", "akt0.png", "akt1.png", "akt2.png",
				"akt3.png", "adelige-1.png", "adelige-2.png", "lakai-1.png",
				"lakai-2.png", "wait.jpg",
				
				"status1.jpg", "status2.jpg", "status11.jpg",
				"status11-1.jpg", "status12.jpg", "status12-1.jpg",
				"status15.jpg", "status16.jpg", "status18.jpg",
				"status19.jpg", "status10.jpg", "status13.jpg",
				"status14.jpg", "status14-1.jpg", "status17.jpg",
				"status20.jpg", "status900.jpg", "status21.jpg",
				"status900-1.jpg",
				"status22.jpg", "status23.jpg", "status24.jpg",
				"status25.jpg", "status26.jpg", "status27.jpg",
				"status28.jpg", "status29.jpg", "status30.jpg",
				
				"statusx.jpg", "cardback.jpg",
		"geld1_gross.jpg", "geld2_gross.jpg", "geld3_gross.jpg",
					"sp1_gross.jpg", "sp2_gross.jpg", "sp3_gross.jpg",
					"fluch_gross.jpg", "abenteurer.jpg", "bibliothek.jpg",
					"buerokrat.jpg", "burggraben.jpg", "dieb.jpg", "dorf.jpg",
					"festmahl.jpg", "gaerten.jpg", "geldverleiher.jpg",
					"hexe.jpg", "holzfaeller.jpg", "jahrmarkt.jpg",
					"kanzler.jpg", "kapelle.jpg", "keller.jpg",
					"laboratorium.jpg", "markt.jpg", "miliz.jpg", "mine.jpg",
					"ratsversammlung.jpg", "schmiede.jpg", "spion.jpg",
					"thronsaal.jpg", "umbau.jpg", "werkstatt.jpg",
					"baron.jpg", "lakai.jpg", "adelige.jpg", 
					"trickster.jpg",
					"anbau.jpg", "hafen.jpg", "handelsschiff.jpg",
					"schmuggler.jpg", "insel.jpg", "geisterschiff.jpg",
		};
		// All images share tracker id 5, so waitForID blocks until every file has loaded or
		// failed. Exceptions are ignored, so drawing then proceeds with whatever finished loading.
		MediaTracker mt = new MediaTracker(this);
		
		dominionOrgImg = new Image[bildChooseFiles.length];
		for (int i = 0; i < bildChooseFiles.length; i++) {
			dominionOrgImg[i] = getImageLocal(bildChooseFiles[i]);
			mt.addImage(dominionOrgImg[i], 5);
		}
		try {
			mt.checkID(5, true);
			mt.waitForID(5);
		} catch (Exception e) {
		}
		// Resetting oldSize makes scalePics rebuild the scaled set even when the width matches the
		// previous one.
		oldSize = 0;
		scalePics();
	}

	/**
	 * Rebuilds scaled images and fonts only when the width changed. For width 610, scale is 0.5,
	 * spacing 6 and pix2 2. It is synchronized and guarded by oldSize, so concurrent calls from
	 * paint do not rescale twice.
	 */
	public synchronized void scalePics() {
		if (oldSize == myWidth())
			return;
		double scale = myWidth() / 1220.;
		spacing = 12 * myWidth() / 1220;
		pix2 = 4 * myWidth() / 1220;
		dominionImg = new Image[dominionOrgImg.length];

		for (int i = 0; i < dominionOrgImg.length; i++) {
			dominionImg[i] = getScaledInstance(dominionOrgImg[i], scale);
		}

		fontDefault = getFontLocal("defaultFont", scale);
		fontSmall = getFontLocal("smallFont", scale);
		fontSmaller = getFontLocal("smallerFont", scale);
		oldSize = myWidth();
		scaling = false;
	}

	/**
	 * Scales a design coordinate to pixels with integer division. At width 915, co(200) = 150.
	 * Every layout number in this class is expressed in the 1220-wide design space and passes
	 * through here.
	 */
	public int co(int co) {
		return co * myWidth() / 1220;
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
	 * The previous board is ignored; the panel starts over through init.
	 */
	public void changeBoard(BaseBoard old) {
		init("");
	}

	/**
	 * The 43 bubble strings match card numbers 0..42, which drawBubble indexes by card number.
	 * Fonts are built here as well, because paint may run before scalePics.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("t", 5);
		desc = getBubbleArray(getStringsLocal("b", 43));
		double scale = myWidth() / 1220.;
		fontDefault = getFontLocal("defaultFont", scale);
		fontSmall = getFontLocal("smallFont", scale);
		fontSmaller = getFontLocal("smallerFont", scale);

		initPics();
		// playSound is called with 0..6 elsewhere in this class, matching the seven sound names
		// listed here.
		return getSoundPack(null, new String[] { "coin2.wav", "drum.wav",
				"murmur.wav", "whee.wav", "bell.wav", "pop.wav", "rubbish.wav" });
	}

	public void getBoard(Vect v) {
		// A full snapshot has many elements, while an animation message carries just one int[];
		// more than 3 elements picks the snapshot path.
		if (v.size() > 3) {
			int c = 0;
			int oldPhase = phase, oldPl = currentPlayer;
			// The low 8 bits hold the player count and the next 8 the starting player. For
			// example, 0x0203 gives 3 players with player 2 starting.
			int anzStart = ((Integer) v.elementAt(c++));
			anzSpieler = anzStart & 255;
			startSpieler = (anzStart >> 8) & 255;
			iAmId = ((Integer) v.elementAt(c++));
			currentPlayer = ((Integer) v.elementAt(c++));
			if (iAmId > -1 && currentPlayer == iAmId)
				iAmPlaying = true;
			else
				iAmPlaying = false;
			// The bell (sound 4) sounds only when the turn moves to this client, not on every
			// snapshot during its own turn.
			if (iAmPlaying && oldPl != currentPlayer)
				playSound(4);
			phase = ((Integer) v.elementAt(c++));
			phaseParam = (IntVector) v.elementAt(c++);
			aktiveKarte = ((Integer) v.elementAt(c++));
			hand = (IntVector) v.elementAt(c++);
			stacks = (int[][]) v.elementAt(c++);
			auslage = (int[][]) v.elementAt(c++);
			spielerInfo = (int[]) v.elementAt(c++);
			gespielteAuslage = (IntVector) v.elementAt(c++);
			// Exactly four seats are read whatever anzSpieler is, so the sender must supply 12
			// vectors here for the positions to stay aligned.
			for (int i = 0; i < 4; i++) {
				lastAblageDisplay[i] = (IntVector) v.elementAt(c++);
				dauerAblage[i] = (IntVector) v.elementAt(c++);
				inselSpeicher[i] = (IntVector) v.elementAt(c++);
			}
			// phaseChange runs after all fields are replaced, because it reads the new phaseParam
			// and auslage.
			if (phase != oldPhase)
				phaseChange(oldPhase, phase);
		} else {
			animationArr = (int[]) v.elementAt(0);
			// run() sees animation 2 after this call and unpacks animationArr into flight paths.
			animation = 2;
		}
		repaint();
	}

	/**
	 * Resets the client-side selection vector info whenever the phase changes; some phases seed it
	 * with a shape that mouseDown and paint later index directly.
	 */
	public void phaseChange(int old, int neu) {
		info.removeAllElements();
		if (neu == 11)
			info.removeAllElements();
		// Two slots: [0] is the chosen hand index and [1] the chosen supply slot, both -1 until
		// clicked. mouseDown and paint use setElementAt and elementAt on them, which needs this
		// size.
		if (neu == 13 || neu == 17) {
			info.removeAllElements();
			info.addElement(-1);
			info.addElement(-1);
		}
		if (neu == 14)
			info.removeAllElements();
		// phaseParam holds two card numbers per opponent, and one flag per card marks a money card
		// as pre-selected, at most one per pair. (KUPFER, ANWESEN) gives 1,0, (ANWESEN, SILBER)
		// gives 0,1, and a first card of -1 gives 0,0 without looking at the second.
		if (neu == 18) {
			info.removeAllElements();
			for (int i = 0; i < phaseParam.size(); i += 2) {
				if (phaseParam.elementAt(i) > -1) {
					if (kartenTyp[phaseParam.elementAt(i)] == GELD) {
						info.addElement(1);
						info.addElement(0);
					} else {
						info.addElement(0);
						if (phaseParam.elementAt(i + 1) > -1
								&& kartenTyp[phaseParam.elementAt(i + 1)] == GELD)
							info.addElement(1);
						else
							info.addElement(0);
					}
				} else {
					info.addElement(0);
					info.addElement(0);
				}
			}
		}
		// One flag of 1 per seat; mouseDown cycles it between 1 and 2.
		if (neu == 19) {
			info.removeAllElements();
			for (int i = 0; i < 4; i++)
				info.addElement(1);
		}
		// For each opponent card, collect supply slots still in stock whose card costs the same,
		// and pre-select the first. If the card costs 3, every stocked slot holding a cost-3 card
		// is a candidate; with none, the entry is -1. auswahlTrickster has four entries, so
		// phaseParam must not exceed four here.
		if (neu == 21) {
			info.removeAllElements();
			for (int i = 0; i < phaseParam.size(); i++) {
				if (phaseParam.elementAt(i) > -1) {
					int s, original = phaseParam.elementAt(i), originalKosten = kartenKosten[original];
					auswahlTrickster[i] = new IntVector();
					for (s = 0; s < auslage.length; s++) {
						if (auslage[s][1] > 0
								&& kartenKosten[auslage[s][0]] == originalKosten)
							auswahlTrickster[i].addElement(s);
					}
					if (auswahlTrickster[i].size() > 0)
						info.addElement(auswahlTrickster[i].elementAt(0));
					else
						info.addElement(-1);
				} else
					info.addElement(-1);
			}
		}
	}

	public void run() {
		int i, w;
		boolean rep = true;
		// handleNioData is called with animSleep (50) each iteration and is where incoming
		// messages reach getNioData.
		while (!quit) {
			handleNioData(animSleep);
			
			// The message drifts up one pixel per tick and jitters sideways. At 5 age units per
			// tick it disappears after 52 ticks.
			if (errorAge > -1) {
				errorAge += 5;
				if (errorAge >= 256)
					errorAge = -1;
				errorY--;
				if (rnd(2) == 1)
					errorX--;
				else
					errorX++;
				rep = true;
			}
			// Hover countdowns: when a slot's counter reaches 0, the supply is hit-tested again at
			// the last mouse position. If the pointer is still on that slot, its tooltip opens
			// through overBubble.
			for (i = 0; i < overAus.length; i++) {
				if (overAus[i] > 0) {
					overAus[i]--;
					if (overAus[i] == 0) {
						auslageOver(mosX, mosY);
						if (selKauf == i)
							overBubble = i;
					}
					rep = true;
				}
			}

			if (history.size() == 0)
				noResponse = false;
			// A new snapshot is applied only when nothing is flying, which preserves the order of
			// state changes and their animations.
			if (animation == 0 && history != null && history.size() > 0) {
				getBoard((Vect) history.elementAt(0));
				history.removeElementAt(0);
				rep = true;
				// Each flying object takes 5 ints: object code, source kind and index, target kind
				// and index. For example, 10 ints give 2 objects, whose endpoints come from
				// getPosition.
				if (animation == 2 && animationArr != null
						&& animationArr.length > 0) {
					flying = new int[animationArr.length / 5];
					fsP1 = new int[animationArr.length / 5];
					fsP2 = new int[animationArr.length / 5];
					fsP3 = new int[animationArr.length / 5];
					fp = new Point[flying.length];
					fpt = new Point[flying.length];
					for (i = 0; i < flying.length; i++) {
						flying[i] = animationArr[i * 5];
						fsP1[i] = animationArr[i * 5 + 1];
						fsP2[i] = animationArr[i * 5 + 2];
						fsP3[i] = animationArr[i * 5 + 3];
						fp[i] = getPosition(animationArr[i * 5 + 1],
								animationArr[i * 5 + 2]);
						fpt[i] = getPosition(animationArr[i * 5 + 3],
								animationArr[i * 5 + 4]);
					}
					jpc = 0;
					animation = 1;
					if (flying.length >= 1 && fsP1[0] == 1 && fsP2[0] == 0)
						playSound(3);
					if (flying.length >= 1 && fsP1[0] == 1 && fsP2[0] == 0)
						playSound(3);
					// For objects from source kind 2, the supply slot picks the sound: grid slots
					// 0..9 play sound 2, slots 10..12 sound 0 and 13..15 sound 1.
					if (flying.length >= 1 && fsP1[0] == 2) {
						int kaufNum = fsP2[0];
						if (kaufNum < 10)
							playSound(2);
						if (kaufNum >= 10 && kaufNum < 13)
							playSound(0);
						if (kaufNum >= 13 && kaufNum < 16)
							playSound(1);
					}
				} else {
					// A plain snapshot has no flight. getBoard has already requested a repaint, so
					// no extra one is needed here.
					animation = 0;
					rep = false;
				}
			}
			// The last object starts (n-1)*animDelta ticks after the first, so the run ends at
			// animLength + (n-1)*animDelta. Three objects end at tick 16 + 2*4 = 24. Once jpc
			// passes animLength, one object lands every animDelta ticks, and sound 6 plays per
			// landing when the first target kind is 4.
			if (animation == 1) {
				jpc++;
				if (jpc >= animLength) {
					w = jpc - animLength;
					if (w % animDelta == 0 && fsP3[0] == 4)
						playSound(6);
				}
				if (jpc == animLength + (flying.length - 1) * animDelta) {
					animation = 0;
					rep = false;
					if (flying.length == 1 && fsP1[0] == 1)
						playSound(5);
				}
			}
			if (rep || animation > 0) {
				rep = false;
				repaint();
			}
			// After 500 ms without mouse movement over a hand card, one extra repaint shows the
			// tooltip; painted stops it from repeating.
			if (System.currentTimeMillis() - lastMove > 500 && bubbleInfo > -1
					&& !painted) {
				painted = true;
				master.repaint();
			}
		}
	}

	public void getNioData(int typ, Data dat) {
		int c = 0;
		switch (typ) {
		// Codes 700, 701 and 703 all carry snapshots or animation arrays and are queued in arrival
		// order for run().
		case 700:
			history.addElement(dat.v);
			break;
		case 701:
			history.addElement(dat.v);
			break;
		// Names for all four seats, in seat order.
		case 702:
			for (int i = 0; i < 4; i++)
				spielerName[i] = ((String) dat.v.elementAt(c++));
			repaint();
			break;
		case 703:
			history.addElement(dat.v);
			break;
		// The error message appears where the mouse was last seen, taken from sx and sy set in
		// mouseMove.
		case 704:
			playSound(3);
			errorText = (String) dat.v.elementAt(0);
			errorAge = 0;
			errorX = sx;
			errorY = sy;
			repaint();
			break;
		case 705:
			settingChange(((Integer) dat.v.elementAt(0)).intValue(),
					(IntVector) dat.v.elementAt(1));
			break;
		}
	}

	/**
	 * Remote setting updates are accepted only for id 21 during phase 21, and they replace info
	 * with the received vector, overwriting this client's popup choices.
	 */
	public void settingChange(int id, IntVector stuff) {
		if (phase == 21 && id == 21) {
			info = stuff;
		}
		repaint();
	}

	public void sendSettingChange(int id, IntVector stuff) {
		Data dat = master.makeData(700);
		// setting changes use code 7 in the top bits, the setting id below
		dat.v.addElement(new Integer((7 << 27) | id));
		dat.v.addElement(stuff);
		master.sendDataObject(dat);
	}

	/**
	 * Maps an animation endpoint (kind a, index b) to the pixel centre used by the flight drawing.
	 * Kind 1 is the played-card row: b 0 is off-screen left, b 100 the slot after the last card,
	 * and any other b 100 units further. Kind 2 is a supply slot, kind 3 a player plate, kind 4 a
	 * fixed point and kind 5 the choice buttons; any other kind gives (0,0).
	 */
	public Point getPosition(int a, int b) {
		if (a == 1) {
			int auslX = co(28), auslY = co(430), wiW;
			if (b == 0)
				return new Point(co(-200), auslY);
			if (b == 100) {
				// Up to four played cards are spaced 200 units apart; more are squeezed so the row
				// spans 722 units. Seven cards give 722/6 = 120.
				wiW = gespielteAuslage.size() <= 4 ? 200 : 722 / (gespielteAuslage.size() - 1);
				return new Point(auslX + co(gespielteAuslage.size() * wiW), co(430));
			} else {
				wiW = gespielteAuslage.size() <= 4 ? 200 : 722 / (gespielteAuslage.size() - 1);
				return new Point(auslX + co(gespielteAuslage.size() * wiW + 100), co(430));
			}
		} else if (a == 2) {
			int yP, xP;
			// Grid slot b sits at column b%5 and row b/5, and row height follows folded. Slot 7
			// unfolded gives column 2 and row 1, centred at auslageX+co(500) and auslageY+co(300).
			if (b >= 10)
				return new Point(auslageX + (b - 10) * co(110) + co(50),
						auslageY - co(100) + co(50));
			else {
				xP = b % 5;
				yP = b / 5;
				if (folded)
					return new Point(auslageX + xP * co(200) + co(100),
							auslageY + yP * co(70) + co(35));
				else
					return new Point(auslageX + xP * co(200) + co(100),
							auslageY + yP * co(200) + co(100));
			}
		} else if (a == 3) {
			// Bits 4..11 step left 90 units and the low 4 bits select the player row. b = 0x12
			// gives co(1058), co(215).
			int wof = (b >> 4) & 255;
			return new Point(co(1148 - wof * 90), co(80 * (b & 15) + 10 + 45));
		} else if (a == 4) {
			return new Point(co(1148), co(645));
		} else if (a == 5) {
			int auslX = co(28), auslY = co(330), wiW, rA;
			wiW = gespielteAuslage.size() <= 4 ? 200 : 722 / (gespielteAuslage.size() - 1);
			rA = gespielteAuslage.size();
			return new Point(auslX + co((rA - 1) * wiW) + co(50) + co(60), auslY + co(35) + co(25));
		} else
			return new Point(0, 0);
	}

	public boolean mouseDrag(Event ev, int dx, int dy) {
		// The overlay in master.to gets the drag first; if it consumes it, the board ignores it.
		if (master.to.mouseDrag(dx, dy)) {
			repaint();
			return true;
		}
		if (dragTyp > 0 && dx > myWidth())
			dx = myWidth();
		if (dragTyp > 0 && dy > myHeight())
			dy = myHeight();
		if (dragTyp > 0 && dx < 0)
			dx = 0;
		if (dragTyp > 0 && dy < 0)
			dy = 0;
		// The scoring block follows the pointer minus the grab offset, but only while it stays
		// inside the allowed area.
		if (dragTyp == 1 && dx - ceX > co(-220) && dx - ceX < co(1000)
				&& dy - ceY > 0 && dy - ceY < co(700)) {
			wertungsBlockX = dx - ceX;
			wertungsBlockY = dy - ceY;
			repaint();
		}
		return false;
	}

	public boolean mouseMove(Event e, int x, int y) {
		int wo, oldOL, obut, oldOverP;
		// Every move hides the tooltip and restarts the 500 ms rest timer that run() and paint
		// check.
		lastMove = System.currentTimeMillis();
		painted = false;
		bubbleInfo = -1;
		boolean rep = false;
		sx = x;
		sy = y;
		overBubble = -1;
		mosX = x;
		mosY = y;
		// Below 584 design units is the hand area, where mx drives the fan. At width 610, x = 305
		// gives mx = 610. Elsewhere mx is parked at -2220, and a repaint is needed only if it was
		// in the hand before.
		if (y > co(584)) {
			mx = x * 1220 / myWidth();
			rep = true;
		} else {
			rep = mx > -2000;
			mx = -2220;
		}
		oldOverP = overPlayerId;
		// Hovering the player column picks row (y - co(20)) / co(80) and opens menu entry 0. While
		// a menu is open, drawPlayerMenu decides which entry is hovered.
		if (playerMenu == -1) {
			overPlayerId = -1;
			if (x > co(1080) && y < co(20 + 80 * anzSpieler))
				overPlayerId = (y - co(20)) / co(80);
			if (x > co(1080) && y < co(20 + 80 * anzSpieler))
				playerMenu = 0;
		} else
			repaint();
		overGespielt(x, y);
		auslageOver(x, y);
		// Leaving the slot just found by auslageOver starts a 10-tick countdown, after which run()
		// re-checks it and may show its tooltip.
		if (selKauf > -1) {
			overAus[selKauf] = 10;
			selKauf = -1;
		}
		wo = overCard(x, y);
		if (wo > -1)
			bubbleInfo = hand.elementAt(wo);
		oldOL = overLastCard;
		overLastCard = -1;
		if (rLastCard1 != null && rLastCard1.contains(x, y))
			overLastCard = 1;
		if (rLastCard2 != null && rLastCard2.contains(x, y))
			overLastCard = 2;
		if (oldOL != overLastCard)
			repaint();
		obut = overBut;
		overBut = -1;
		// These rectangles must match the ones in paint and mouseDown.
		Rectangle rok = new Rectangle(statusX + co(106), statusY + co(133),
				co(52), co(52));
		Rectangle rcancel = new Rectangle(statusX + co(14), statusY + co(133),
				co(52), co(52));
		if (rok.contains(x, y))
			overBut = 2;
		if (rcancel.contains(x, y))
			overBut = 1;
		if (overBut != obut || oldOverP != overPlayerId)
			repaint();
		if (animation == 0 && history.size() == 0 && rep)
			repaint();
		return false;
	}

	/**
	 * Draws value w in a tinted disc whose alpha is intens*20 for the fill and intens*25 for the
	 * outline. Callers pass at most 10, giving 200 and 250; 0 draws nothing.
	 */
	public void drawNumber(Graphics g, int x, int y, int w, int intens, int col) {
		if (intens == 0)
			return;
		g.setColor(new Color((col >> 16) & 255, (col >> 8) & 255,
				(col >> 0) & 255, intens * 20));
		int d = g.getFontMetrics().getHeight();
		g.fillOval(x - d / 2, y - d / 2, d, d);
		g.setColor(new Color(0, 0, 0, intens * 25));
		g.drawOval(x - d / 2, y - d / 2, d, d);
		g.drawString(w + "", x
				- g.getFontMetrics().stringWidth(w + "") / 2,
				y
						- d
						/ 2
						+ g.getFontMetrics().getAscent()
						+ g.getFontMetrics().getLeading());
	}

	public void drawCard(Graphics g, int x, int y, int wert) {
		drawCard(g, x, y, wert, 0);
	}

	/**
	 * wert -1 draws the card back only. Otherwise, card number wert selects image CARD_START +
	 * wert - 1 and its cost from kartenKosten.
	 */
	public void drawCard(Graphics g, int x, int y, int wert, int mark) {
		if (wert == -1) {
			g.drawImage(dominionImg[CARD_START - 1], x + co(4), y + co(4), null);
			return;
		}
		int cardTyp = wert - 1;
		int kW = cardWidth, kH = cardHeight;
		g.setColor(Color.black);
		g.fillRoundRect(x, y, co(kW), co(kH), co(16), co(16));
		g.drawImage(dominionImg[CARD_START + cardTyp], x + co(4), y + co(4),
				null);
		g.setFont(fontDefault);
		g.drawString(kartenKosten[cardTyp + 1] + "", x + co(36)
				- g.getFontMetrics().stringWidth(kartenKosten[cardTyp + 1] + "") / 2, y
				+ co(kH - 22));

		g.setColor(new Color(255, 255, 0, 128));
		g.drawRoundRect(x, y, co(kW), co(kH), co(16), co(16));
		if (mark > 0) {
			g.setColor(new Color(255, 0, 0, 192));
			g.fillRoundRect(x, y, co(kW), co(kH), co(16), co(16));
		}

	}

	/**
	 * wiT is the width in design units and the height scales with it; 100 gives a height of 95.
	 * The already-scaled card image is scaled again by wiT/cardWidth.
	 */
	public void drawCardSized(Graphics g, int x, int y, int wert, int wiT) {
		int cardTyp = wert - 1, kW = wiT, kH = cardHeight * wiT / cardWidth;
		g.setColor(Color.black);
		g.fillRoundRect(x, y, co(kW + 2), co(kH + 2), co(8), co(8));
		g.drawImage(dominionImg[CARD_START + cardTyp], x + co(4), y + co(4),
				dominionImg[CARD_START + cardTyp].getWidth(null) * wiT
						/ cardWidth, dominionImg[CARD_START + cardTyp]
						.getHeight(null)
						* wiT / cardWidth, null);
		g.setFont(fontSmall);
		g.drawString(kartenKosten[cardTyp + 1] + "", x + co(20)
				- g.getFontMetrics().stringWidth(kartenKosten[cardTyp + 1] + "") / 2, y
				+ co(kH - 8));
	}

	public void drawCardHalf(Graphics g, int x, int y, int wert, int mark) {
		drawCardSized(g, x, y, wert, cardWidth / 2);
		if (mark > 0) {
			// Callers that need no overlay pass 0 or -1, since only values above 0 draw one.
			int wiT = cardWidth / 2, kW = wiT, kH = cardHeight
					* wiT / cardWidth;
			g.setColor(new Color(255, 0, 0, 192));
			g.fillRoundRect(x, y, co(kW), co(kH), co(16), co(16));
		}
	}

	public void drawCardSmall(Graphics g, int x, int y, int wert, int mark) {
		// Card numbers of 0 or below draw nothing, so empty supply slots leave a gap.
		if (wert <= 0)
			return;
		int cardTyp = wert - 1, kW = cardWidth, kH = cardHeight, iw = dominionImg[CARD_START + cardTyp]
				.getWidth(null), ih = co(60);
		g.setColor(Color.black);
		g.fillRoundRect(x, y, co(kW), co(60 + 6), co(16), co(16));

		// Only the top 60-unit strip of the card art is copied, which lets a card fit a folded row
		// of 70 units.
		g.drawImage(dominionImg[CARD_START + cardTyp], x + co(4), y + co(4), x
				+ co(4) + iw, y + co(4) + ih, 0, 0, iw, ih, null);
		// The category icon is taken at index kartenFarbe - 2 of the image list.
		g.drawImage(dominionImg[1 + kartenFarbe[cardTyp + 1] - 3], x + co(4),
				y + co(4), null);
		g.setFont(fontDefault);
		g.drawString(kartenKosten[cardTyp + 1] + "", x + co(24)
				- g.getFontMetrics().stringWidth(kartenKosten[cardTyp + 1] + "") / 2, y
				+ co(60));

		g.setColor(new Color(255, 255, 0, 128));
		g.drawRoundRect(x, y, co(kW), co(60 + 6), co(16), co(16));
		if (mark > 0) {
			g.setColor(new Color(255, 0, 0, 192));
			g.fillRoundRect(x, y, co(kW), co(60 + 6), co(16), co(16));
		}

	}

	public boolean mouseUp(Event ev, int x, int y) {
		dragTyp = 0;
		int xs;
		// Releasing the button while the phase-21 popup is open picks candidate column (x -
		// overTricksterX) / co(100). The choice is written into info at the opponent's index and
		// sent at once as setting 21, so the other clients update through settingChange. The popup
		// closes either way.
		if (overTrickster > -1) {
			for (xs = 0; xs < anzSpieler; xs++) {
				Rectangle r = new Rectangle(overTricksterX, overTricksterY,
						co(auswahlTrickster[overTrickster].size() * 100),
						co(100));
				if (r.contains(x, y)) {
					int f = (x - overTricksterX) / co(100);
					info.setElementAt(auswahlTrickster[overTrickster]
							.elementAt(f), overTrickster);
					sendSettingChange(21, info);
				}
			}
			overTrickster = -1;
			repaint();
			return false;
		}
		return false;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		int xs, but;
		// The overlay in master.to gets the click first.
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		Rectangle r;
		but = 0;
		Rectangle rok = new Rectangle(statusX + co(106), statusY + co(133),
				co(52), co(52));
		Rectangle rcancel = new Rectangle(statusX + co(14), statusY + co(133),
				co(52), co(52));
		// In this method but is 1 for OK and 2 for cancel, the reverse of overBut.
		if (rok.contains(x, y))
			but = 1;
		if (rcancel.contains(x, y))
			but = 2;
		Rectangle fold = new Rectangle(co(1036), 0, co(30), co(30));
		if (fold.contains(x, y))
			foldButton = !foldButton;
		// sendAction places the phase in the top bits. 0xffff as the act is the OK value for
		// phases 1, 2 and 3, and in phase 3 a card under the pointer in the duration row is sent
		// by its index.
		if (phase == 3 && but == 1)
			sendAction(phase, 0xffff);
		if (phase == 3 && gespieltOver > -1)
			sendAction(phase, gespieltOver);

		if ((phase == 1 || phase == 2) && but == 1)
			sendAction(phase, 0xffff);
		// In phase 5 the choice button under the pointer (1 or 2) is sent as the act.
		if (phase == 5 && overLastCard > -1)
			sendAction(5, overLastCard);
		if (phase == 11 && but == 1)
			sendAction(5, 0, info);
		if (phase == 12 && but != 0)
			sendAction(5, but);
		if ((phase == 13 || phase == 17) && but == 1 && info.size() == 2)
			sendAction(5, 0, info);
		if (phase == 14 && but == 1)
			sendAction(5, 0, info);
		if (phase == 1 || phase == 900) {
			clickCard(x, y);
			if (selCard > -1)
				sendAction(1, selCard);
			if (phase == 900 && but != 0)
				sendAction(5, 5);
		}
		// Clicking a hand card toggles it in info. New picks stop once info reaches the limit in
		// phaseParam[0]; with no parameter there is no limit.
		if (phase == 11 && iAmPlaying) {
			clickCard(x, y);
			if (selCard > -1) {
				if (info.contains(selCard))
					info.removeElement(selCard);
				else if (phaseParam.size() == 0
						|| info.size() < phaseParam.elementAt(0))
					info.addElement(selCard);
			}
		}
		// Phases 10, 20 and 30 are answered by every player whose phaseParam flag is at most 1,
		// not only the current player, so they check iAmId instead of iAmPlaying.
		if (phase == 10 && but == 1
				&& iAmId > -1 && phaseParam.elementAt(iAmId) <= 1)
			sendAction(5, 0, info);
		if (phase == 20 && but == 1 && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1)
			sendAction(5, 0, info);
		// OK answers with the index of the first BURGGRABEN in the hand; cancel answers with an
		// empty list.
		if (phase == 30 && but >= 1
				&& iAmId > -1 && phaseParam.elementAt(iAmId) <= 1) {
			int i;
			info.removeAllElements();
			if (but == 1) {
				for (i = 0; i < hand.size(); i++)
					if (hand.elementAt(i) == BURGGRABEN) {
						info.addElement(i);
						break;
					}
			}
			sendAction(5, 0, info);
		}
		// A pick is allowed only while more than 3 cards would stay unselected; with 5 cards, at
		// most 2 can be picked.
		if (phase == 10 && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1) {
			clickCard(x, y);
			if (selCard > -1) {
				if (info.contains(selCard))
					info.removeElement(selCard);
				else if (hand.size() - info.size() > 3)
					info.addElement(selCard);
			}
		}
		// Only one card can be chosen, and only one with kartenSubTyp SIEGPUNKT or AKTION_PUNKTE;
		// a new pick replaces the old one.
		if (phase == 20 && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1) {
			clickCard(x, y);
			if (selCard > -1) {
				if (info.contains(selCard))
					info.removeElement(selCard);
				else if (kartenSubTyp[hand.elementAt(selCard)] == SIEGPUNKT
						|| kartenSubTyp[hand.elementAt(selCard)] == AKTION_PUNKTE) {
					info.removeAllElements();
					info.addElement(selCard);
				}
			}
		}
		if (phase == 30 && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1) {
			clickCard(x, y);
			if (selCard > -1) {
				if (info.contains(selCard))
					info.removeElement(selCard);
				else if (hand.elementAt(selCard) == BURGGRABEN)
					info.addElement(selCard);
			}
		}
		if (phase == 14 && iAmPlaying) {
			auslageOver(x, y);
			if (selKauf > -1) {
				info.removeAllElements();
				info.addElement(selKauf);
			}
		}
		if (phase == 15 && but > 0)
			sendAction(5, but, info);
		if (phase == 16 && but > 0)
			sendAction(5, 0, info);
		// info[0] takes the hand pick and info[1] the supply pick. Phase 17 ignores hand cards
		// numbered above 3 and accepts only top-row slots 10..12.
		if ((phase == 13 || phase == 17) && iAmPlaying) {
			clickCard(x, y);
			if (selCard > -1 && phase == 17 && hand.elementAt(selCard) > 3)
				selCard = -1;
			if (selCard > -1)
				info.setElementAt(selCard, 0);
			auslageOver(x, y);
			if (phase == 17 && selKauf >= 10 && selKauf < 13)
				info.setElementAt(selKauf, 1);
			if (phase == 13 && selKauf > -1)
				info.setElementAt(selKauf, 1);
		}
		// Buying is one click: the supply slot is sent straight away, and there is no selection
		// state.
		if ((phase == 2 || phase == 900) && iAmPlaying) {
			auslageOver(x, y);
			if (selKauf > -1)
				sendAction(2, selKauf);
		}
		if ((phase == 18 || phase == 19 || phase == 21) && but > 0 && iAmPlaying)
			sendAction(5, 0, info);
		// Opponents are laid out in columns that skip the current player, matching the frame in
		// paint. Clicking a money card cycles its flag 1, 2, 1 (0 becomes 1) and clears the flag
		// of the opponent's other card. For example, (1,0) becomes (0,1) after clicking the second
		// card.
		if (phase == 18 && iAmPlaying) {
			xs = 0;
			for (int us = 0; us < anzSpieler; us++) {
				if (us != currentPlayer) {
					for (int ys = 0; ys < 2; ys++) {
						r = new Rectangle(framePosX + co(xs * 210), framePosY
								+ co(ys * 200 + 34), co(200), co(190));
						if (r.contains(x, y)
								&& kartenTyp[phaseParam.elementAt(xs * 2 + ys)] == GELD) {
							int w = info.elementAt(xs * 2 + ys);
							w++;
							if (w > 2)
								w = 1;
							info.setElementAt(w, xs * 2 + ys);
							if (ys == 0)
								info.setElementAt(0, xs * 2 + 1);
							if (ys == 1)
								info.setElementAt(0, xs * 2 + 0);
						}
					}
					xs++;
				}
			}
		}
		// Each seat's flag cycles 1, 2, 1 on click, and paint shows a different icon for each
		// value.
		if (phase == 19 && iAmPlaying) {
			for (xs = 0; xs < anzSpieler; xs++) {
				r = new Rectangle(framePosX + co(xs * 210), framePosY
						+ co(34), co(200), co(190));
				if (r.contains(x, y)) {
					int w = info.elementAt(xs);
					w++;
					if (w > 2)
						w = 1;
					info.setElementAt(w, xs);
				}
			}
		}
		// Opens the candidate popup for the clicked opponent, centred under that column and kept
		// at least 4 pixels from the left edge.
		if (phase == 21 && iAmPlaying) {
			for (xs = 0; xs < anzSpieler; xs++) {
				r = new Rectangle(framePosX + co(xs * 210), framePosY
						+ co(234), co(200), co(190));
				if (r.contains(x, y)) {
					overTrickster = xs;
					overTricksterX = framePosX + co(xs * 210+25) - co(auswahlTrickster[xs].size()*100/2);
					overTricksterY = framePosY + co(234);
					if (overTricksterX<4) overTricksterX=4;
				}
			}
		}

		repaint();
		return false;
	}

	/**
	 * Packs the phase into bits 27 and above and the act below; sendAction(2, 13) sends
	 * 0x1000000D. The act must fit in 27 bits.
	 */
	public synchronized void sendAction(int power, int act) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer((power << 27) | act));
		dat.v.addElement(new IntVector());
		master.sendDataObject(dat);
	}

	public synchronized void sendAction(int power, int act, IntVector send) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer((power << 27) | act));
		dat.v.addElement(send);
		master.sendDataObject(dat);
	}

	/**
	 * Sets selKauf from a point. The 100-unit band above auslageY maps to slots 10..16, 110 units
	 * each. The grid maps to fx + 5*fy with row height 70 when folded and 200 otherwise. With the
	 * grid unfolded, a point 450 units right and 250 units down gives fx 2, fy 1, slot 7.
	 */
	public void auslageOver(int mx, int my) {
		int fx, fy;
		selKauf = -1;
		if (mx > auslageX && my > auslageY - co(100)
				&& mx < auslageX + co(770) && my < auslageY) {
			selKauf = 10 + (mx - auslageX) / co(110);
		}
		if (folded) {
			if (mx > auslageX && my > auslageY
					&& mx < auslageX + co(1000) && my < auslageY + co(140)) {
				fx = (mx - auslageX) / co(200);
				fy = (my - auslageY) / co(70);
				selKauf = fx + fy * 5;
			}
		} else {
			if (mx > auslageX && my > auslageY
					&& mx < auslageX + co(1000) && my < auslageY + co(400)) {
				fx = (mx - auslageX) / co(200);
				fy = (my - auslageY) / co(200);
				selKauf = fx + fy * 5;
			}
		}
	}

	/**
	 * Later cards in the duration row overlap earlier ones. Because the loop keeps going, the
	 * highest matching index wins, which is the card drawn on top.
	 */
	public void overGespielt(int mx, int my) {
		int i;
		gespieltOver = -1;
		Rectangle rh;
		if (iAmId > -1) {
			int auslX = co(28), auslY = co(330), wiW;
			wiW = dauerAblage[iAmId].size() <= 4 ? 200 : 722 / (dauerAblage[iAmId].size() - 1);
			for (i = 0; i < dauerAblage[iAmId].size(); i++) {
				rh = new Rectangle(auslX + co(i * wiW), auslY, co(200), co(200));
				if (rh.contains(mx, my))
					gespieltOver = i;
			}
		}
	}

	public void clickCard(int mx, int my) {
		selCard = overCard(mx, my);
	}

	/**
	 * Hit test for the hand fan. Each card's weight is 18800/(distance + 100) from the fan centre
	 * at mx, so distance 0 gives 188 and 400 gives 37. Widths are shares of deltaX in proportion
	 * to weight, matching the drawing in paint. groesse holds 45 entries, so this test covers
	 * hands of up to 45 cards. The last matching card wins because it is drawn on top.
	 */
	public int overCard(int mcx, int mcy) {
		int startX = 0, endX = 1200, deltaX, i, x = 10, sum = 0, iw, ih, mouseD, anzKarten = hand != null ? hand
				.size()
				: 0;
		int groesse[];
		int theCard = -1;
		int kH = 301;
		if (anzKarten > 0) {
			// Short hands use a narrower range. With 5 cards, startX is 270 and endX 960, and the
			// centres fall at 395, 483, 571, 659 and 747.
			if (anzKarten < 10) {
				endX -= (10 - anzKarten) * 48;
				startX += (10 - anzKarten) * 54;
			}
			deltaX = endX - startX;
			groesse = new int[] { 1, 1, 1, 1, 1, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
			for (i = 0; i < anzKarten; i++) {
				mouseD = mx - startX - 125 - (deltaX - 250) * i / anzKarten;
				if (mouseD < 0)
					mouseD = -mouseD;
				groesse[i] = 18800 / (mouseD + 100);
			}
			int hig = 0;
			for (i = 0; i < anzKarten; i++) {
				sum += groesse[i];
				if (hig < groesse[i])
					hig = groesse[i];
			}
			x = startX;
			for (i = 0; i < anzKarten; i++) {
				iw = deltaX * groesse[i] / sum;
				ih = 150 * groesse[i] / hig;
				if (mcx > co(x) && mcy > co(934 - kH - ih)
						&& mcx < co(x + 195)
						&& mcy < co(934 - kH - ih + 301))
					theCard = i;
				x += iw;
			}
			return theCard;
		}
		return theCard;
	}

	/**
	 * Draws a framed panel from frame.png as a nine-slice around the given area. The area is first
	 * grown by 16 units left and 50 on top for the title bar, and the header part stretches with
	 * the title width. Source coordinates pass through co() because the frame image was scaled
	 * too.
	 */
	public void drawFrame(Graphics g, String title, int x, int y, int w, int h) {
		int tw = 150;
		x -= co(16);
		y -= co(50);
		w += co(12);
		h += co(50);
		g.setFont(fontSmall);
		tw = g.getFontMetrics().stringWidth(title);
		// allg dark-transparent
		g.drawImage(dominionImg[STUFF_START + 1], x, y, x + co(22), y + co(50), 0,
				0, co(22), co(50), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + co(22), y, x + co(22) + tw, y
				+ co(50), co(22), 0, co(22 + 51), co(50), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + co(22) + tw, y, x + co(22)
				+ tw + co(43), y + co(50), co(73), 0, co(73 + 43), co(50), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + co(22) + tw + co(43), y, x
				+ w, y + co(50), co(116), 0, co(116 + 354), co(50), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + w, y, x + w + co(40), y
				+ co(50), co(470), 0, co(510), co(50), null);

		g.drawImage(dominionImg[STUFF_START + 1], x, y + co(50), x + co(22), y + h,
				0, co(50), co(22), co(110), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + w, y + co(50), x + w
				+ co(40), y + h, co(470), co(50), co(510), co(110), null);
		g.drawImage(dominionImg[STUFF_START + 1], x, y + h, x + co(22), y + h
				+ co(38), 0, co(110), co(22), co(148), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + co(22), y + h, x + w, y + h
				+ co(38), co(22), co(110), co(470), co(148), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + w, y + h, x + w + co(40), y
				+ h + co(38), co(470), co(110), co(510), co(148), null);
		g.drawImage(dominionImg[STUFF_START + 1], x + co(22), y + co(50), x + w, y
				+ h, co(22), co(50), co(470), co(110), null);

		drawBorderdString(g, halfWhite, halfBlack, title, x + co(22), y + co(26));
	}

	/**
	 * Three-slice button from button.png: fixed 10-unit caps and a stretched middle, with the
	 * title centred.
	 */
	public void drawButton(Graphics g, String title, int x, int y, int w) {
		g.setFont(fontSmall);
		int tlen = g.getFontMetrics().stringWidth(title);
		g.drawImage(dominionImg[STUFF_START + 2], x, y, x + co(10), y + co(34),
				co(0), co(0), co(10), co(34), null);
		g.drawImage(dominionImg[STUFF_START + 2], x + co(10), y, x + w, y + co(34),
				co(10), co(0), co(94), co(34), null);
		g
				.drawImage(dominionImg[STUFF_START + 2], x + w - co(10), y, x + w, y
						+ co(34), co(94), co(0), co(104), co(34), null);
		drawBorderdString(g, halfWhite, halfBlack, title, x + co(10) + w / 2
				- tlen / 2, y + co(26));
	}

	/**
	 * Maps phase and active card to an offset from STATUS_START for the instruction panel, with -1
	 * meaning the waiting image. The turn-player cases are checked first, and phases 10, 20 and 30
	 * apply to any seated player with a flag of at most 1. Examples: phase 16 gives 7 and phase 19
	 * gives 9. Phase 12 reads phaseParam[0] without a size check, so the server must send it.
	 */
	public int getStatus() {
		if (iAmPlaying) {
			if (phase == 1 || phase == 2)
				return phase - 1;
			if (phase == 5)
				return 20;
			if (phase == 3)
				return 23;
			if (phase == 11 && aktiveKarte == KELLER)
				return 2;
			if (phase == 11 && aktiveKarte == KAPELLE)
				return 3;
			if (phase == 12 && phaseParam.elementAt(0) == 1)
				return 4;
			if (phase == 12 && phaseParam.elementAt(0) == 2)
				return 19;
			if (phase == 13 && aktiveKarte == ANBAU)
				return 21;
			if (phase == 15 || phase == 16)
				return phase - 15 + 6;
			if (phase == 18 || phase == 19)
				return phase - 18 + 8;
			if (phase == 21)
				return 22;
			if (phase == 13 && aktiveKarte == UMBAU)
				return 11;
			// Parameter values 4 and 5 take priority over the SCHMUGGLER check for phase 14.
			if (phase == 14 && phaseParam.size() > 0
					&& phaseParam.elementAt(0) == 4)
				return 12;
			if (phase == 14 && phaseParam.size() > 0
					&& phaseParam.elementAt(0) == 5)
				return 13;
			if (phase == 14 && aktiveKarte == SCHMUGGLER)
				return 25;

			if (phase == 11 && aktiveKarte == HAFEN)
				return 24;
			if (phase == 11 && aktiveKarte == INSEL)
				return 27;
			if (phase == 17)
				return 14;

		}
		if (phase == 10 && aktiveKarte == GEISTERSCHIFF && iAmId > -1
				&& phaseParam.elementAt(iAmId) <= 1)
			return 26;
		if (phase == 10 && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1)
			return 10;
		if (phase == 20 && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1)
			return 17;
		if (phase == 30 && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1)
			return 15;
		if (phase == 900 && iAmPlaying) {
			if (auslage[9][0] > -1)
				return 18;
			return 16;
		}
		return -1;
	}

	public void paint(Graphics g) {
		int i, iw, ih, sta;
		String str;
		Graphics gl;
		// While rescaling, a centred message from localStrings[0] is shown instead. If the width
		// has not changed, another thread is mid-scale and painting stops; otherwise this frame
		// goes on to rescale.
		if (scaling || oldSize != myWidth()) {
			gl = master.getOffScreenGraphics();
			gl.setColor(Color.black);
			gl.fillRect(0, 0, myWidth(), myHeight());
			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontDefault);
			gl.drawString(localStrings[0], myWidth() / 2
					- fm.stringWidth(localStrings[0]) / 2, myHeight() / 2);
			master.drawRest(g);
			if (oldSize == myWidth())
				return;
		}
		// Spectators see the compact supply and players only in phase 2; the toggle forces
		// compact, and phase 900 later forces the full layout for the grid.
		if (!iAmPlaying) folded = true;
		else folded = (phase != 2);
		
		if (foldButton)
			folded = true;
		scaling = true;
		scalePics();
		scaling = false;
		backG = master.getOffScreenGraphics();
		backG.setFont(fontDefault);
		backG.drawImage(dominionImg[0], 0, 0, null);
		backG.drawImage(dominionImg[17 + (foldButton ? 0 : 1)], co(1036), 0,
				null);
		statusX = co(1024);
		statusY = co(330);
		Rectangle rok = new Rectangle(statusX + co(106), statusY + co(133),
				co(52), co(52));
		Rectangle rcancel = new Rectangle(statusX + co(14), statusY + co(133),
				co(52), co(52));
		backG.setColor(halfYellow);

		sta = getStatus();
		if (sta > -1) {
			backG.drawImage(dominionImg[STATUS_START + sta], statusX, statusY,
					null);
			if (overBut == 2)
				backG.fillOval(rok.x, rok.y, rok.width, rok.height);
			if (overBut == 1)
				backG.fillOval(rcancel.x, rcancel.y, rcancel.width,
						rcancel.height);
		} else
			backG.drawImage(dominionImg[STATUS_START - 1], statusX, statusY,
					null);
		auslageX = co(46);
		auslageY = co(118);
		// The top row shows card numbers 1..7 directly; only the counts come from auslage[10..16].
		// Empty stacks are dimmed.
		for (i = 0; i < 7; i++) {
			drawCardHalf(backG, auslageX + i * co(110), auslageY - co(100), i + 1, mark[10 + i]);
			if (auslage[10 + i][1] == 0) {
				backG.setColor(new Color(0, 0, 0, 128));
				backG.fillRoundRect(auslageX + i * co(110), auslageY - co(100), co(cardWidth / 2), co(cardHeight / 2), co(16), co(16));
			}
			int nuWert = auslage[10 + i][1];
			int nuLight = overAus[10 + i];
			int overCol = 0xffffff;
			// While a player plate is hovered, each slot shows that player's number from column
			// 2+p in the player's colour at full strength, if auslage has that column.
			if (overPlayerId > -1 && (2 + overPlayerId < auslage[1].length)) {
				nuWert = auslage[10 + i][2 + overPlayerId];
				nuLight = 10;
				overCol = colSp[overPlayerId];
			}
			backG.setFont(fontSmall);
			drawNumber(backG, auslageX + i * co(110) + co(80), auslageY - co(22), nuWert, nuLight, overCol);
			if (phase == 14 && info.contains(i + 10))
				backG.drawImage(dominionImg[10], auslageX + i * co(110), auslageY - co(100), null);
			if ((phase == 13 || phase == 17)
					&& info.elementAt(1) == i + 10)
				backG.drawImage(dominionImg[10], auslageX + i * co(110), auslageY - co(100), null);
		}
		int sy;
		int xs;
		if (phase == 900) folded = false;
		if (!folded) {
			backG.drawImage(dominionImg[11], 0, co(238), null);
			backG.drawImage(dominionImg[13], co(953), co(238), null);
		}
		for (i = 0; i < 10; i++) {
			xs = i % 5;
			sy = i / 5;
			if (folded) {
				drawCardSmall(backG, auslageX + xs * co(200), auslageY + sy * co(70), auslage[i][0], mark[i]);
				if (auslage[i][1] == 0) {
					backG.setColor(new Color(0, 0, 0, 128));
					backG.fillRoundRect(auslageX + xs * co(200), auslageY + sy * co(70), co(cardWidth), co(60 + 6), co(16), co(16));
				}
				int nuWert = auslage[i][1];
				int nuLight = overAus[i];
				int overCol = 0xffffff;
				if (overPlayerId > -1 && (2 + overPlayerId < auslage[1].length)) {
					nuWert = auslage[i][2 + overPlayerId];
					nuLight = 10;
					overCol = colSp[overPlayerId];
				}
				backG.setFont(fontSmall);
				drawNumber(backG, auslageX + xs * co(200) + co(180), auslageY + sy * co(70) + co(48), nuWert, nuLight, overCol);
				if (phase == 14 && info.contains(i))
					backG.drawImage(dominionImg[10], auslageX + xs * co(200), auslageY + sy * co(70), null);
				if (phase == 13 && info.elementAt(1) == i)
					backG.drawImage(dominionImg[10], auslageX + xs * co(200), auslageY + sy * co(70), null);
			} else {
				drawCard(backG, auslageX + xs * co(200), auslageY + sy * co(200), auslage[i][0], mark[i]);
				if (auslage[i][1] == 0) {
					backG.setColor(new Color(0, 0, 0, 128));
					backG.fillRoundRect(auslageX + xs * co(200), auslageY + sy * co(200), co(cardWidth), co(cardHeight), co(16), co(16));
				}
				int nuWert = auslage[i][1];
				int nuLight = overAus[i];
				int overCol = 0xffffff;
				if (overPlayerId > -1 && (2 + overPlayerId < auslage[1].length)) {
					nuWert = auslage[i][2 + overPlayerId];
					nuLight = 10;
					overCol = colSp[overPlayerId];
				}
				backG.setFont(fontSmall);
				drawNumber(backG, auslageX + xs * co(200) + co(180), auslageY + sy * co(200) + co(148), nuWert, nuLight, overCol);
				if (phase == 14 && info.contains(i))
					backG.drawImage(dominionImg[10], auslageX + xs * co(200), auslageY + sy * co(200), null);
				if (phase == 13 && info.elementAt(1) == i)
					backG.drawImage(dominionImg[10], auslageX + xs * co(200), auslageY + sy * co(20), null);
			}
		}

		for (int us = 0; us < anzSpieler; us++) {
			str = spielerName[us];
			backG.setColor(spCol[us]);
			backG.fillRoundRect(co(1088), co(80 * us + 20), co(120), co(70), co(20), co(20));
			backG.drawImage(dominionImg[12], co(1092), co(80 * us + 30), null);
			drawSizedBorderdString(backG, new Color(0x947053), Color.white, str, co(1148), co(80 * us + 30), co(120), true);
			str = startSpieler == us ? "." : "";
			drawBorderdString(backG, new Color(0x947053), Color.white, str, co(1194), co(80 * us + 50));
			str = stacks[us][1] + "";
			drawSizedBorderdString(backG, new Color(0x947053), Color.white, str, co(1148), co(80 * us + 58), co(120), true);
			str = stacks[us][0] + "   " + stacks[us][2];
			drawSizedBorderdString(backG, new Color(0x947053), Color.white, str, co(1148), co(80 * us + 84), co(120), true);
		}
		if (playerMenu > -1)
			drawPlayerMenu(backG, co(1020), overPlayerId * co(80) + co(36), mosX, mosY);
		Rectangle rLast;
		backG.setColor(Color.WHITE);
		if (folded) {
			// The played row uses the same spacing rule as getPosition and overGespielt, so
			// flights land on the drawn cards.
			int auslX = co(28), auslY = co(330), wiW, rA;
			wiW = gespielteAuslage.size() <= 4 ? 200 : 722 / (gespielteAuslage.size() - 1);
			if (phase != 3) {
				for (i = 0; i < gespielteAuslage.size(); i++)
					drawCard(backG, auslX + co(i * wiW), auslY, gespielteAuslage.elementAt(i), 0);
			}
			if (iAmId > -1 && phase == 3) {
				wiW = dauerAblage[iAmId].size() <= 4 ? 200 : 722 / (dauerAblage[iAmId].size() - 1);
				for (i = 0; i < dauerAblage[iAmId].size(); i++)
					drawCard(backG, auslX + co(i * wiW), auslY, dauerAblage[iAmId].elementAt(i), 0);
			}
			// The two choice buttons sit over the last played card, and their images come from
			// chooseAct for that card. They are hidden during flights so they cannot be clicked
			// mid-animation.
			if (phase == 5 && iAmPlaying && animation == 0) {
				rA = gespielteAuslage.size();
				rLastCard1 = new Rectangle(auslX + co((rA - 1) * wiW) + co(50), auslY + co(35), co(125), co(50));
				rLastCard2 = new Rectangle(auslX + co((rA - 1) * wiW) + co(50), auslY + co(85), co(125), co(50));
				backG.drawImage(dominionImg[chooseAct[gespielteAuslage.elementAt(rA - 1)][0]], rLastCard1.x, rLastCard1.y, null);
				backG.drawImage(dominionImg[chooseAct[gespielteAuslage.elementAt(rA - 1)][1]], rLastCard2.x, rLastCard2.y, null);
				rLast = null;
				if (overLastCard == 1)
					rLast = rLastCard1;
				if (overLastCard == 2)
					rLast = rLastCard2;
				if (rLast != null) {
					backG.setColor(new Color(255, 255, 255, 64));
					backG.fillRoundRect(rLast.x, rLast.y, rLast.width,
							rLast.height, co(8), co(8));
					backG.setColor(new Color(0, 0, 0, 128));
					backG.drawRoundRect(rLast.x, rLast.y, rLast.width,
							rLast.height, co(8), co(8));
				}
			} else {
				rLastCard1 = null;
			}
		}
		backG.setFont(fontSmall);
		backG.setColor(Color.WHITE);
		// This local statusX (76 units) positions the status line; the field keeps the button
		// panel position that mouseMove and mouseDown test.
		int offx, statusX = co(76);
		if (currentPlayer > -1 && currentPlayer < 7) {
			backG.setColor(halfBlack);
			backG.drawString(spielerName[currentPlayer], statusX, co(566));
			drawBorderdString(backG, Color.white, Color.black,
					spielerName[currentPlayer], statusX + co(4), co(562));
			offx = backG.getFontMetrics().stringWidth(spielerName[currentPlayer]) + statusX + co(14);
			// Icon counts come from spielerInfo[4], [0] and [1], followed by three numbers: [3]
			// minus [2], [2] and [3]. Spectators see X and Y in place of the first and last.
			for (int i2 = 0; i2 < spielerInfo[4]; i2++) {
				backG.drawImage(dominionImg[AKT_START + 3], offx, co(516),
						null);
				offx += co(42);
			}
			for (int i2 = 0; i2 < spielerInfo[0]; i2++) {
				backG.drawImage(dominionImg[AKT_START], offx, co(534), null);
				offx += co(42);
			}
			for (int i2 = 0; i2 < spielerInfo[1]; i2++) {
				backG.drawImage(dominionImg[AKT_START + 1], offx, co(534), null);
				offx += co(42);
			}
			backG.drawImage(dominionImg[AKT_START + 2], offx, co(534), null);

			str = (spielerInfo[3] - spielerInfo[2]) + "";
			if (!iAmPlaying) str = "X";
			drawBorderdString(backG, Color.black, halfYellow, str, offx + co(16) - backG.getFontMetrics().stringWidth(str) / 2, co(560));
			offx += co(46);

			str = spielerInfo[2] + "";
			drawBorderdString(backG, Color.black, halfYellow, str, offx + co(16) - backG.getFontMetrics().stringWidth(str) / 2, co(560));
			offx += co(50);
			
			str=spielerInfo[3]+"";
			if (!iAmPlaying) str = "Y";
			drawBorderdString(backG, Color.black, halfYellow, str, offx+co(16)-backG.getFontMetrics().stringWidth(str)/2, co(560));
			offx += co(42);

		}
		int kW = cardWidth,
				kH = cardHeight;
		int startX = 0, endX = 1200, deltaX, x = 10, sum = 0;
		int anzKarten = hand != null ? hand.size() : 0;
		if (anzKarten > 0) {
			if (anzKarten < 10) {
				endX -= (10 - anzKarten) * 48;
				startX += (10 - anzKarten) * 54;
			}
			deltaX = endX - startX;
			int groesse[];
			groesse = new int[anzKarten];
			for (i = 0; i < anzKarten; i++) {
				int mouseD;
				mouseD = mx - startX - 125 - (deltaX - 250) * i / anzKarten;
				if (mouseD < 0)
					mouseD = -mouseD;
				groesse[i] = 18800 / (mouseD + 100);
			}
			int hig = 0;
			for (i = 0; i < anzKarten; i++) {
				sum += groesse[i];
				if (hig < groesse[i])
					hig = groesse[i];
			}
			// With the lift scale fixed at 150, a card of weight 188 rises 125 units; the
			// distribution of widths matches overCard.
			hig = 150;
			x = startX;
			for (i = 0; i < anzKarten; i++) {
				iw = deltaX * groesse[i] / sum;
				ih = 100 * groesse[i] / hig;
				boolean noDraw = false;
				if (!noDraw) {
					if (ih > 0)
						drawShadow(backG, co(x - ih / 16), co(784 - kH - ih / 2),
								co(kW + ih / 8), co(kH));
					drawCard(backG, co(x), co(784 - kH - ih), hand.elementAt(i), markHand[i]);
					if (phase == 11 && info.contains(i))
						backG.drawImage(dominionImg[7], co(x + 20), co(784 - kH - ih - 30), null);
					// For GEISTERSCHIFF, each selected card also shows its pick order from info,
					// starting at 1.
					if ((phase == 10 || phase == 20 || phase == 30) && info.contains(i) && iAmId > -1 && phaseParam.elementAt(iAmId) <= 1) {
						backG.drawImage(dominionImg[7], co(x + 20), co(784 - kH - ih - 30), null);
						if (aktiveKarte == GEISTERSCHIFF) {
							backG.setFont(fontSmall);
							drawBorderdString(backG, Color.orange, Color.black, (info.indexOf(i) + 1) + "", co(x + 54), co(784 - kH - ih + 10));
						}
					}
					if ((phase == 13 || phase == 17) && info.elementAt(0) == i)
						backG.drawImage(dominionImg[7], co(x + 20), co(784 - kH - ih - 30), null);
				}
				x += iw;
			}
		}
		// Object i starts i*animDelta ticks late and stops at its target after animLength ticks,
		// moving linearly while hopping by jiy. rjpc*16/animLength also gives drawObj its 0..16
		// time.
		if (animation == 1 && flying != null) {
			for (i = 0; i < flying.length; i++) {
				int vx = fpt[i].x-fp[i].x, vy = fpt[i].y-fp[i].y;
				int rjpc=jpc-i*animDelta;
				if (rjpc>animLength) rjpc=animLength;
				if (rjpc>=0 && rjpc<=animLength)
				drawObj(backG, flying[i], fp[i].x+vx*rjpc/animLength, fp[i].y+vy*rjpc/animLength, jiy[rjpc*16/animLength], rjpc*16/animLength);
			}
		}
		backG.drawImage(dominionImg[19], 0, co(297), null);
		if (errorAge > -1)
			drawError(backG);
		
		if (phase == 15) {
			drawFrame(backG, desc[BIBLIOTHEK][0], framePosX, framePosY, co(200), co(190));
			drawCard(backG, framePosX, framePosY, phaseParam.elementAt(0));
		}
		if (phase == 16) {
			drawFrame(backG, desc[ABENTEURER][0], framePosX, framePosY, co(200), co(190));
			drawCard(backG, framePosX, framePosY, phaseParam.elementAt(0));
		}

		// Two cards per opponent in columns that skip the current player. Flags are shown only to
		// the turn player: 1 draws muell.png and 2 draws nimm.png. Missing cards appear as a
		// dimmed card 11.
		if (phase == 18) {
			drawFrame(backG, desc[DIEB][0], framePosX, framePosY, co(210*(anzSpieler-1)-10), co(424));
			xs=0;
			for (int us = 0; us < anzSpieler; us++) {
				if (us!=currentPlayer) {
					backG.setFont(fontSmall);
					str = spielerName[us];
					int wi=backG.getFontMetrics().stringWidth(str);
					backG.drawString(str, framePosX+co(xs*210+105)-wi/2, framePosY+co(24));
					for (int ys = 0; ys < 2; ys++) {
						int cardT=-1;
						if (xs*2+ys < phaseParam.size()) cardT = phaseParam.elementAt(xs*2+ys);
						if (cardT>-1) {
							drawCard(backG, framePosX + co(xs * 210),
									framePosY + co(ys * 200 + 34), cardT);
							if (kartenTyp[cardT] == GELD && iAmPlaying) {
								if (info.elementAt(xs * 2 + ys) == 1)
									backG.drawImage(dominionImg[16], framePosX
											+ co(xs * 210), framePosY
											+ co(ys * 200 + 34), null);
								if (info.elementAt(xs * 2 + ys) == 2)
									backG.drawImage(dominionImg[10], framePosX
											+ co(xs * 210), framePosY
											+ co(ys * 200 + 34), null);
							}
						} else {
							drawCard(backG, framePosX + co(xs * 210),
									framePosY + co(ys * 200 + 34), 11);
							backG.setColor(new Color(0, 0, 0, 128));
							backG.fillRoundRect(framePosX + co(xs * 210),
									framePosY + co(ys * 200 + 34), co(cardWidth),
									co(cardHeight), co(16), co(16));
						}
					}
					xs++;
				}
			}
		}
		if (phase == 19) {
			drawFrame(backG, desc[SPION][0], framePosX, framePosY, co(210*anzSpieler-10), co(224));
			for (xs = 0; xs < anzSpieler; xs++) {
				backG.setFont(fontSmall);
				str = spielerName[xs];
				int wi=backG.getFontMetrics().stringWidth(str);
				backG.drawString(str, framePosX+co(xs*210+105)-wi/2, framePosY+co(24));

				if (xs<phaseParam.size() && phaseParam.elementAt(xs) > -1) {
					drawCard(backG, framePosX + co(xs * 210), framePosY
							+ co(34), phaseParam.elementAt(xs));
					if (info.elementAt(xs) == 1)
						backG.drawImage(dominionImg[15], framePosX + co(xs * 210), framePosY
								+ co(34), null);
					if (info.elementAt(xs) == 2)
						backG.drawImage(dominionImg[14], framePosX + co(xs * 210), framePosY
								+ co(34), null);
				} else {
					drawCard(backG, framePosX + co(xs * 210), framePosY
							+ co(34), 11);
					backG.setColor(new Color(0, 0, 0, 128));
					backG.fillRoundRect(framePosX + co(xs * 210), framePosY
							+ co(34), co(cardWidth), co(cardHeight),
							co(16), co(16));
				}
			}
		}
		// Row one shows each opponent's card with muell.png and row two the chosen replacement
		// from info. The open popup lists every candidate as a half card.
		if (phase == 21) {
			
			drawFrame(backG, desc[TRICKSER][0], framePosX, framePosY, co(210*(anzSpieler-1)-10), co(424));
			xs=0;
			for (int us = 0; us < anzSpieler; us++) {
				if (us!=currentPlayer) {
					backG.setFont(fontSmall);
					str = spielerName[us];
					int wi=backG.getFontMetrics().stringWidth(str);
					backG.drawString(str, framePosX+co(xs*210+105)-wi/2, framePosY+co(24));

					if (xs<phaseParam.size()) {
						int cardT=phaseParam.elementAt(xs);
						if (cardT>-1) {
							int original = cardT, orginalKosten = kartenKosten[cardT], uf = info.elementAt(xs);
							drawCard(backG, framePosX + co(xs * 210), framePosY + co(34), cardT);
							backG.drawImage(dominionImg[16], framePosX + co(xs * 210), framePosY + co(34), null);
							if (uf > -1) {
								int ersatz = auslage[uf][0];
								drawCard(backG, framePosX + co(xs * 210), framePosY + co(234), ersatz);
								if (iAmPlaying)
									backG.drawImage(dominionImg[15], framePosX + co(xs * 210), framePosY + co(234), null);
							}
						} else {
							drawCard(backG, framePosX + co(xs * 210), framePosY + co(34), 11);
							backG.setColor(new Color(0, 0, 0, 128));
							backG.fillRoundRect(framePosX + co(xs * 210), framePosY + co(34), co(cardWidth), co(cardHeight),co(16), co(16));
						}
						xs++;
					}
				}
			}
			if (overTrickster>-1) {
				for (int j=0;j<auswahlTrickster[overTrickster].size();j++)
					drawCardHalf(backG, overTricksterX+co(j*100), overTricksterY, auslage[auswahlTrickster[overTrickster].elementAt(j)][0], -1);
			}
		}
		// Tooltips are drawn last so they cover frames and flights.
		if (overBubble > -1)
			drawBubble(backG, auslage[overBubble][0], mosX, mosY + 16);
		if (bubbleInfo > -1
				&& System.currentTimeMillis() - lastMove >= 500)
			drawBubble(backG, bubbleInfo, mosX, mosY + 16);
		master.drawRest(g);
	}

	Color spCol[];
	/**
	 * Shows the hovered player's lastAblageDisplay, or inselSpeicher when menu entry 1 is active,
	 * laid out right to left. It then draws the two entries and, as a side effect, sets playerMenu
	 * to the entry under the pointer or -1, which closes the menu once the pointer leaves.
	 */
	private void drawPlayerMenu(Graphics g, int x, int y, int pointerX,
			int pointerY) {
		int i = overPlayerId;
		IntVector v = lastAblageDisplay[overPlayerId];
		if (playerMenu == 1)
			v = inselSpeicher[overPlayerId];
		if (v != null && v.size() > 0) {
			drawShadow(backG, co(1024 - 100 * v.size() + 2), co(80 * i + 10 + 4),	co(100 * v.size()), co(96));
			for (int j = 0; j < v.size(); j++)
				drawCardHalf(backG, co(924 - 100 * j), co(80 * i + 10),	v.elementAt(j), 0);
		}
		boolean inOne = false;
		int entries = 2;
		drawShadow(g, x + co(3), y + co(3), co(163), co(27 * entries));
		for (i = 0; i < entries; i++) {
			Rectangle r = new Rectangle(x, y + co(27 * i), co(163), co(27));
			g.drawImage(dominionImg[MENU_START + i], x, y + co(27 * i), null);
			g.setColor(new Color(255, 255, 255, 128));
			if (r.contains(pointerX, pointerY)) {
				g.fillRect(x, y + co(27 * i), co(163), co(27));
				playerMenu = i;
				inOne = true;
			}
			g.setColor(new Color(0, 0, 0, 128));
			g.drawRect(x, y + co(27 * i), co(163), co(27));
		}
		if (!inOne)
			playerMenu = -1;
	}


	/**
	 * Card tooltip: the width fits the widest line plus 8 pixels, the height is one heading line
	 * plus one extra body line, and the box is shifted back inside the panel. A heading with three
	 * lines of body gives 1 heading height plus 4 body heights. It draws nothing without a desc
	 * row.
	 */
	public void drawBubble(Graphics g, int nr, int x, int y) {
		int w, h, i, yOff, c, ch;
		Font fh = fontSmall, fb = fontSmaller;
		int pixel = 2;
		if (desc == null || desc[nr] == null || desc[nr].length < 1)
			return;
		String bubbleHead = desc[nr][0];
		w = 0;
		h = 60;
		g.setFont(fh);
		w = g.getFontMetrics().stringWidth(bubbleHead) + 8;
		g.setFont(fb);
		ch = 0;
		if (desc[nr].length >= 1) {
			for (i = 1; i < desc[nr].length; i++) {
				int wi2 = g.getFontMetrics().stringWidth(desc[nr][i]) + 8;
				if (wi2 > w)
					w = wi2;
				ch++;
			}
		}
		h = g.getFontMetrics(fh).getHeight() + (ch + 1)
				* g.getFontMetrics(fb).getHeight();
		if (x + w > myWidth())
			x = myWidth() - w;
		if (y + h > myHeight())
			y = myHeight() - h;
		g.setColor(new Color(255, 255, 255, 200));
		g.fillRect(x, y, w, h);
		g.setColor(Color.black);
		g.drawRect(x, y, w, h);
		g.setFont(fh);
		yOff = g.getFontMetrics(fh).getHeight();
		g.drawString(bubbleHead, x + w / 2
				- g.getFontMetrics(fh).stringWidth(bubbleHead)
				/ 2, y + g.getFontMetrics(fh).getAscent()
				+ g.getFontMetrics(fh).getLeading());
		g.setFont(fb);
		g.drawLine(x + pixel, y + g.getFontMetrics(fh).getHeight(), x + w
				- pixel, y + g.getFontMetrics(fh).getHeight());
		if (desc[nr].length >= 1) {
			c = 1;
			for (i = 1; i < desc[nr].length; i++)
				g.drawString(desc[nr][i], x + w / 2
						- g.getFontMetrics(fb).stringWidth(desc[nr][i])
						/ 2, y + yOff + c++
						* g.getFontMetrics(fb).getHeight());
		}
	}

	/**
	 * Fades by subtracting errorAge from each alpha, floored at 0: fill 100, shadow text 160, main
	 * text 255. At age 120 this gives 0, 40 and 135. The shadow text sits 2 units right of the
	 * main text.
	 */
	public void drawError(Graphics g) {
		int strW, ti, h1, h2, h3;
		String str = errorText;
		g.setFont(fontDefault);
		strW = g.getFontMetrics().stringWidth(str);
		ti = errorAge;
		h1 = 100 - ti < 0 ? 0 : 100 - ti;
		h2 = 160 - ti < 0 ? 0 : 160 - ti;
		h3 = 255 - ti < 0 ? 0 : 255 - ti;
		g.setColor(new Color(255, 0, 0, h1));
		errorW = strW + co(8);
		errorH = co(24);
		g.fillRect(errorX - errorW / 2, errorY, errorW, errorH);
		g.setColor(new Color(0, 0, 0, h2));
		g.drawString(errorText, errorX + co(6) - errorW / 2, errorY + co(18));
		g.setColor(new Color(255, 0, 0, h3));
		g.drawString(errorText, errorX + co(4) - errorW / 2, errorY + co(18));
	}

	/**
	 * The low 8 bits of obj give the card number and bits 8..11 the style. Style 0 is a full card,
	 * 1 a half card, and 2 shrinks from full to half width: at time 8, nw = 100 + 100*8/16 = 150.
	 * Style 5 draws a choice button, where objTyp >> 1 is the card and the low bit picks the
	 * button. h lifts the object by 4 units per step.
	 */
	public void drawObj(Graphics g, int obj, int x, int y, int h, int time) {
		int objTyp = obj & 255, objBase = (obj >> 8) & 15;
		if (objBase == 0 && objTyp >= 0 && objTyp < 255) {
			drawShadow(g, x - co(88 + 9), y - co(80 + 15), co(195), co(190));
			drawCard(g, x - co(88 + 9), y - co(80 + 15) - co(h * 4),
					objTyp);
		}
		if (objBase == 1 && objTyp >= 0 && objTyp < 255) {
			drawShadow(g, x - co(cardWidth) / 4, y - co(cardHeight) / 4, co(cardWidth) / 2, co(cardHeight) / 2);
			drawCardHalf(g, x - co(cardWidth) / 4, y - co(cardHeight) / 4
					- co(h * 4), objTyp, 0);
		}
		if (objBase == 2 && objTyp >= 0 && objTyp < 255) {
			int nw = cardWidth / 2 + cardWidth / 2 * (16 - time) / 16;
			drawShadow(g, x - co(nw / 2), y - co(cardHeight * nw / cardHeight / 2),	co(nw), co(cardHeight * nw / cardHeight));
			drawCardSized(g, x - co(nw / 2), 
							y - co(cardHeight * nw / cardHeight / 2) - co(h * 4), 
							objTyp, cardWidth / 2 + cardWidth / 2 * (16 - time) / 16);
		}
		if (objBase == 5) {
			int su = (objTyp & 1);
			backG.drawImage(dominionImg[chooseAct[objTyp >> 1][su]], x
					- co(62), y - co(25) + co(su * 50) - co(h * 4), null);
		}
	}

	/**
	 * Reports a fixed 25 MiB (26214400 bytes) whatever is actually loaded.
	 */
	public long getMemoryUsage() {
		return 1024 * 1024 * 25;
	}
}
