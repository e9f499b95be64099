/*
 * Client-side board panel for a six-land, up-to-six-player game: it turns received state messages
 * into drawable pieces, paints the map and side panels, and turns mouse clicks into packed integer
 * actions for master. Incoming vectors are queued by getData, and the run() thread takes them one
 * at a time. It hands each one to getBoard on the event thread, which decodes the arrays and calls
 * setData (which overlays are shown) and then setPops (rebuild of the static pops list of Poeppel
 * pieces). paint and the mouse handlers read the same fields and pops, so initPics must have
 * filled maske, locator and the image arrays before any message is decoded. Animation messages
 * switch the animation field, which pauses message handling and blocks outgoing actions until
 * playback ends.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * The panel and its Runnable loop share every field. pops, staedteNamen, bubbleText and
 * rosetteNamen are static, so they are shared by all instances of the class. The rest is per
 * instance.
 */
public class ImperialBoard extends LocalPanel implements ClientPanel,
                Runnable {

    private static final long serialVersionUID = 8237842051446212963L;

	/* Globale Variablen */
        
        // zu Testzwecken
        boolean helper=false;

	// land[l][0] = Position auf der Leiste
	// land[l][1] = Position auf dem Rad (-1 = keine)
	// land[l][2] = besitzer(-1, 0-5)
	// land[l][3] = geld(0-)
	// land[l][4] = punkte(0-), für die Anzeige um 5 reduziert

	final static int[] offsetNext = { 0, 0, 0, 0, 0, 0, 0, 0, -12, 6, 13, 5, 2,
			12, -10, 10, -5, 15, 15, 10, 0, 17, 7, 15 };

	/**
	 * Indexed by bond slot 0–7. drawSpieler adds up these values for each slot a player holds in a
	 * land, e.g. slots 0 and 3 give 2 + 9 = 11.
	 */
	final static int[] kreditWert = { 2, 4, 6, 9, 12, 16, 20, 25 };

	/**
	 * Same slot index as kreditWert. drawSpieler shows these sums instead while the pointer is
	 * over the player bar, so slots 0 and 3 then show 1 + 4 = 5.
	 */
	final static int[] kreditZins = { 1, 2, 3, 4, 5, 6, 7, 8 };

	// Nachbargebiete je Gebiet
	final static int[][] nachbarn = { 
                        { 1, 2, 4, 8, 9, 23 },
			{ 0, 2, 3, 4, 40, 41 },
			{ 0, 1, 3, 21, 23, 24, 28 },
			{ 1, 2, 27, 28, 41 },
			{ 0, 1, 8, 40, 51 },
			{ 6, 7, 8, 50, 51 },
			{ 5, 50, 51 },
			{ 5, 8, 9, 50 },
			{ 0, 4, 5, 7, 9, 51 },
			{ 0, 7, 8, 14, 50 },
			{ 12, 13, 34, 48 },
			{ 12, 13, 14, 35, 49 },
			{ 10, 11, 13, 48, 49 },
			{ 10, 11, 12, 14, 23, 34 },
			{ 9, 11, 13, 35, 50 },
			{ 16, 19, 46, 47, 48 },
			{ 15, 19, 18, 47 },
			{ 47 },
			{ 16, 19, 46, 47 },
			{ 15, 16, 18, 46 },
			{ 21, 22, 32, 33, 45, 46 },
			{ 2, 20, 22, 23, 24, 45 },
			{ 20, 21, 23, 33, 34 },
			{ 0, 2, 13, 21, 22, 34 },
			{ 2, 21, 28, 29, 45 },
			{ 27, 28, 29 },
			{ 27, 41, 53 },
			{ 3, 25, 26, 28, 41 },
			{ 2, 3, 24, 25, 27, 29 },
			{ 24, 25, 28, 45 },
			{ 31, 45 },
			{ 30, 45, 46 },
			{ 20, 45, 46 },
			{ 20, 22, 34, 46, 48 },
			{ 10, 13, 22, 23, 33, 48 },
			{ 11, 14, 36, 49, 50 },
			{ 35, 49 },
			{ 38, 49 },
			{ 37, 39, 50 },
			{ 38, 50, 51 },
			{ 1, 4, 41, 42, 43, 51 },
			{ 1, 3, 26, 40, 42, 53 },
			{ 40, 41, 43, 44, 52, 53 },
			{ 40, 42, 51, 52 },
			{ 42, 52, 53 },
			{ 20, 21, 24, 29, 30, 31, 32, 46 },
			{ 15, 18, 19, 20, 31, 32, 33, 45, 48, 47 },
			{ 15, 16, 17, 18, 46, 48, 49 },
			{ 10, 12, 15, 33, 34, 46, 47, 49 },
			{ 11, 12, 35, 36, 37, 47, 48, 50 },
			{ 5, 6, 7, 9, 14, 35, 38, 39, 49, 51 },
			{ 5, 6, 8, 4, 39, 40, 43, 50, 52 },
			{ 42, 43, 44, 51, 53 },
			{ 26, 41, 42, 44, 52 } };

	boolean laufendesSpiel; // Boolean für laufendes Spiel

	boolean ohneInvestor; // Boolean für ohne Investor spielen

	boolean iAmPlaying = false; // Boolean für IAMPlaying

	int round; // Rundennummer

        /**
         * Selects which inputs and overlays are active. The code tests 0 and 10 for the bond
         * panel, 1 for wheel clicks, 2 for factory sites, 3 for the factory icons, 4 for imports,
         * 5 for unit moves and 6–8 for the combat panel.
         */
        int phase;

	int currentPlayer; // Spieler am Zug

	int anzMitSpieler; // Anzahl der Mitspieler

	int iAmId; // ID des Spielers

	/**
	 * Home regions of land n are n*5 up to n*5+4, e.g. land 2 owns regions 10–14. setData checks
	 * for -1, but several draw and click paths index land[currentLand] directly.
	 */
	int currentLand; // Land, welches aktuell spielt

	/**
	 * drawSpieler paints the name of this player index in red.
	 */
	int investor; // Investor der Runde, -1 bedeutet keiner

	/**
	 * Compared with iAmId to enable the bond panel's buttons 8 and 10. In phase 10 only this
	 * player sees the bond panel at all.
	 */
	int actBieter; // Bieter / Bieterbeginn

	/**
	 * In phase 5 it selects which unit kind (realTyp 0 or 1) may be dragged. It also picks the
	 * button image 80 + manoeverPhase, and getKnopfOver returns it as the button code.
	 */
	int manoeverPhase; // Phase im Manöver

	int anzImport;

	// wird beim import genutzt um die gewählten Einheiten zu zählen

	int kampfGebiet; // Gebiet im Kampf

	int kampfTyp; // obere Bits von kampfGebiet

	/**
	 * Indexed by player 0–5. getData type 201 fills all six in order, and drawLinfo looks names up
	 * by the owner value stored in kredite.
	 */
	String[] spielerName = { "", "", "", "", "", "" }; // Standardnamen für
	// Spieler

	// Lokale Strings
	String[] localStrings;

	// für Kampfdarstellung
	static final int[][] combatPlaces = { { 109, 111 },
			{ 73, 139, 142, 89 }, { 127, 159, 139, 80, 62, 112 },
			{ 139, 87, 141, 159, 74, 149, 70, 82 },
			{ 99, 111, 147, 72, 141, 159, 64, 162, 51, 71 },
			{ 147, 164, 85, 172, 103, 111, 167, 96, 58, 65, 38, 127 } };

	/**
	 * Every drawn piece and stack. setPops clears and refills it, and sortPops orders it by y so
	 * that later entries paint over earlier ones. paint, mouseDown and drawBubble walk it, and
	 * Poeppel methods change it in place.
	 */
	static Vector pops = new Vector();

	// Hilfstabelle für Importe
	final static int[] fabrik = { 1, 1, 1, 1,
			0, 1, 0, 1, 
			0, 0, 1, 0,	
			0, 1, 0, 0, 
			0, 0, 0, 1, 
			0, 1, 1, 1,
			0, 1, 0, 1,
			1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1 };

	// Position (>> 8) und Typ (& 255) der Symbole auf der Karte
	final static int[] symbolPos = { 335112, 391173, 558860, 568330, 595456,
			644873, 653068, 653068, 656902, 686085, 706307, 863752, 869124,
			921864, 1059596, 1085192, 1107977, 1134337, 1138188, 1142536,
			1202441, 1223171, 1263360, 1323276, 1323276, 1445893, 1462022,
			1493000, 1500677, 1514754, 1532933, 1669896, 1680393, 1685512,
			1772043, 1850633, 1863936, 1891852, 1901064, 1903360, 1914379,
			1933572, 1938946, 1986309, 2035212, 2035212, 2040579, 2052610,
			2091267, 2113032, 2126601, 2145545, 2161161, 2258185, 2260994,
			2294284, 2296836, 2303500, 2303500, 2345993, 2474758, 2490881,
			2497033, 2524418, 2588928, 2649608, 2665993, 2671627, 2708737,
			2745865, 2750987, 2819339, 2925568, 2928640, 2943490, 2950914,
			2963716, 3006220, 3027456, 3159816, 3175429, 3213832, 3285002,
			3328771, 3372037, 3381514, 3383816, 3397387, 3425026, 3511817,
			3536136, 3562498, 3566344, 3568131, 3619852, 3619852, 3694854,
			3715077, 3733249, 3745287, 3826182, 3832068, 3876355, 3902732,
			3902732, 3937804, 3964937, 3978248, 4018953, 4101384, 4157196,
			4157196, 4170504, 4175113, 4198924, 4198924, 4236544, 4318468,
			4329996, 4364552, 4507913, 4557836, 4557836, 4595972, 4622860,
			4622860, 4637452, 4652812, 4788233, 4826633, 4866050, 4958213,
			5046536, 5396748, 5396748, 5426441, 5458188, 5480457, 5552392,
			5575688, 5595654, 5612300, 5612300, 5651980, 5651980 };

	// Maskenfarben der Gebiete
	static final int[] colorCode = { -256, -3158272, -1052928, -4210944,
			-2105600, -16724224, -16728320, -16720128, -16716032, -16711936,
			-16776977, -16777009, -16776961, -16776993, -16777025, -4259840,
			-2162688, -1114112, -65536, -3211264, -4210753, -1052689,
			-3158065, -1, -2105377, -2162465, -4259649, -1113873, -65281,
			-3211057, -16711681, -16715793, -16719905, -16728129, -16724017,
			-16732241, -16736353, -16769249, -16765137, -16761025, -16744577,
			-16740465, -16748689, -16752801, -16756913, -16777169, -16777185,
			-16777201, -16777137, -16777121, -16777105, -16777089, -16777073,
			-16777153 };

	// Positionen der drei Kampfknöpfe
	static final int[] combatButs = { 207, 43, 232, 107, 209, 172 };

	/**
	 * Compares only the low 24 bits (RGB, ignoring alpha) with colorCode and returns the index of
	 * the first match, which is used as the region number. It returns -1 when the pixel matches no
	 * region colour.
	 */
	public static int getNrFromCol(int col) {
		for (int i = 0; i < colorCode.length; i++) {
			if (((col & 0xFFFFFF) == (colorCode[i] & 0xFFFFFF))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Mode 0 is the only mode this board accepts.
	 */
	public boolean hasMode(int mo) {
		if (mo == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Strings are loaded before initPics because paint's loading screen and drawBubble need them.
	 * bubbleText is derived from the city names. The result is whatever getSoundPack reports for
	 * the nine listed sound files.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("t", 15);
		rosetteNamen = getStringsLocal("r", 8);
		staedteNamen = getStringsLocal("c", NUM_LOC);
		bubbleText = getBubbleArray(staedteNamen);
		initPics();
		return getSoundPack(null, new String[] { "ship.au", "kanone.au",
				"war.au", "fabrik.au", "steuer.au", "factory.au",
				"geld.au", "danger.au", "abriss.au" });
	}

	/**
	 * Switching boards reloads and rescales all images and rebuilds the locator table through
	 * initPics.
	 */
	public void changeBoard(BaseBoard old) {
		initPics();
	}

	/**
	 * Repaints first so the panel reflects the new mode, then defers to LocalPanel.
	 */
	public int changeMode() {
		repaint();
		return super.changeMode();
	};

	/*<=====================================================================>*/

        //Konstanten zum bildladen

        final static int IM_FAHNE = 13; // 13-18
       
        /**
         * Index of fa1.png in imageNames. The twelve entries from here (fa1–fa4, s1–s4, k1–k4) are
         * the map symbol sources, matching symbol types 0–11.
         */
        final static int IM_MAP = 56;

	// Image
	String[] imageNames = { "plan.jpg", "leiste.jpg", "player.jpg",
			"kanonensymbol.png", "schiffsymbol.png", "dot.png", "pop0.png",
			"pop1.png", "pop2.png", "pop3.png", "pop4.png", "pop5.png",
			"pop_shadow.png", "flag_oe.png", "flag_it.png", "flag_fr.png",
			"flag_gb.png", "flag_de.png", "flag_ru.png", "y0.png",
			"y1.png", "y2.png", "y3.png", "y4.png", "y5.png", "y6.png",
			"y7.png", "y8.png", "y9.png", "y10.png", "b0.png", "b1.png",
			"b2.png", "b3.png", "b4.png", "b5.png", "b6.png", "b7.png",
			"b8.png", "b9.png", "b10.png", "border.png", "border1.png",
			"scheibe_shadow.png", "scheibe.png", "lpop0.png", "lpop1.png",
			"lpop2.png", "lpop3.png", "lpop4.png", "lpop5.png",
			"trenner.gif", "name.png", "notown.png", "own.png",
			"plan_overlay.gif", "fa1.png", "fa2.png", "fa3.png",
			"fa4.png", "s1.png", "s2.png", "s3.png",
			"s4.png", "k1.png", "k2.png", "k3.png", "k4.png",
			"kredit0.png", "kredit1.png", "kredit2.png", "kredit3.png",
			"kredit4.png", "kredit5.png", "kredit6.png", "kredit7.png",
			"konflikt.png", "mio.png", "winkredite.png","zoom.png",
			"act0.png", "act1.png", "act2.png", "scheibe_map.gif", "yes.png",
			"no.png", "bomb.png", "steuer.png", "act3.png",
			"button_kredite.png", "button_land.png", "act4.png",
			"act5.png", "act6.png", "act7.png", "peace.png",
			"moved.png", "used.png", "geld.jpg", "act8.png", "nopeace.png", "stay.png"};

	/**
	 * One flag per imageNames entry, set in the constructor: 1 loads with getImageLocal, 0 with
	 * getImage. It must be as long as imageNames, because initPics indexes both with the same i.
	 */
	int[] imageLocal;

	// images
	Image[] imperialOrgImg; // für alle Originalbilder

	/**
	 * scalePics fills entries 1 onward at myWidth/1220. Entry 0, the map, is scaled separately in
	 * scaleMapPics at mapW/1400.
	 */
	Image[] imperialImg; // für alle Standardbilder

	/**
	 * Colour-filtered sources built in initPics. Index j*6+player (0–71) holds twelve images in
	 * six colSp tints. Entries 72–79 hold the four factory symbols in the two colFa tints, and
	 * 80–133 hold nine images in six tints.
	 */
	Image[] steineOrg; // nur Bilder mit Spielerfarben

	/**
	 * Copies of steineOrg at panel scale with identical indices. drawLand, drawBubble and
	 * drawCombat use them.
	 */
	Image[] steine; // nur Bilder mit Spielerfarben

	/**
	 * Map-scale pieces. 0–11 are untinted symbols used for placeholder col 7, 12–17 are flags
	 * taken from steineOrg 80–85, and 18 is peace.png. From 24 on it mirrors steineOrg, so paint
	 * can use the same slot formulas.
	 */
	Image[] steineMap; // nur Bilder mit Spielerfarben

	Font fontDefault;

	Font fontPlain;

	Font fontLarge;

	Font map1Font;

	Font map2Font;

	// Gebietsmaske der Karte und des Rades
	int[] maske = new int[22925];

	/**
	 * 44×44 pixels of scheibe_map.gif, read by getKreisOver to find which wheel sector is under
	 * the pointer.
	 */
	int[] maskeS = new int[1936];

	/**
	 * Packed symbol entries (mask index << 8 | type), seeded from symbolPos in initPics. They are
	 * edited, drawn and printed in hex only while helper is true.
	 */
	IntVector dinge = new IntVector();

	// Farben
	int[] colSp = { 16770146, 7783289, 5096663, 15370110, 10003366,
			11046338, 16777215, 16777215, 16772764, 11131306, 9427686,
			15905710, 12502471, 13154264 };

	/**
	 * The light tint for each player, used for the import pieces in steineOrg 86–133. colSp
	 * entries 8–13 repeat these values, so paint's colSp[w.col] lookup works for import colours
	 * 8–13.
	 */
	int[] colSpLight = { 16772764, 11131306, 9427686, 15905710, 12502471,
			13154264 };

	/**
	 * Two factory tints. A factory's colour is 1 - fabrik[region], so it is always 0 or 1 here.
	 */
	int[] colFa = { 5056286, 5488329 };

	// einheiten[l][0] = Flotten, einheiten[l][1] = Armeen, Wert = Gebiet
	// vom Server: Bit 10 = bewegt, Bit 11 = friedlich, Bit 12 = Konvoi
	int[][][] einheiten = new int[6][2][8];
	/**
	 * bewegt, friedlich and konvoi are rebuilt by getBoard on every message from bits 10, 11 and
	 * 12 of each einheiten entry. setPops adds them to the pieces as counts.
	 */
	boolean[][][] bewegt = new boolean[6][2][8];
	boolean[][][] friedlich = new boolean[6][2][8];
	boolean[][][] konvoi = new boolean[6][2][8];

	// [0]: Fahne, -1:niemandes, 0-5: jemandes; [1]: Fabrik
	int[][] gebiete = new int[NUM_LOC][2];

	/**
	 * Six rows, one per land, with the column meanings listed above. Rows are replaced wholesale
	 * by getBoard.
	 */
	int[][] land = new int[6][6];

	// Besitzer der Anleihen je Land, -1 = frei
	int[][] kredite = new int[6][8];

	//Kampf am Ort

	int[][] kampf = new int[6][2];

	/**
	 * Own money, set only when this client is a player and the message carries the extra entry.
	 * linfoSpende is capped at this value.
	 */
	int geld;
	/**
	 * Regions are 0–53. Hover values of NUM_LOC and above in bubbleInfo mean wheel sector (value -
	 * NUM_LOC).
	 */
	protected static final int NUM_LOC = 54;

	protected static String[] staedteNamen;

	/**
	 * Written by the event thread and by run(), hence volatile. 0 is idle, 2 means an animation
	 * record has arrived, 1 means playback and 1000 is set by setPops in phase 4. While it is
	 * above 0, run() takes no new messages and every send method returns without sending.
	 */
	volatile int animation;

	/**
	 * One entry per player: the low 3 bits are a land, the higher bits a unit type, and -1 means
	 * no pending combat entry for that player.
	 */
	int[] kampfActLand = new int[6];

	/**
	 * Scores from getData type 204. drawSpieler shows them once laufendesSpiel is false.
	 */
	int[] spielerPunkte = new int[6];

	// Hilfsvariablen für den Client
	int kreisX = 120;

	int kreisY = 120;

	boolean kreisDisplay = true;

	/**
	 * 0 places the player bar at x = 2, 1 places it at the right edge at co(974) - co(416).
	 * Clicking the bar toggles it.
	 */
	int spielerOff = 0;

	/**
	 * -10 while the pointer is over the player bar. drawSpieler then shows interest sums and an
	 * extra header row.
	 */
	int spielerOver = 0;

	/**
	 * Last code from getKrediteOver, used only for hover highlights in drawKredite.
	 */
	int krediteOver = -1;

	/**
	 * Land whose bonds the bond panel shows. Phase 0 forces it to currentLand in setData.
	 */
	int kreditSel = 0;

	int krediteX = 100;

	int krediteY = 100;

	boolean kreditDisplay = false;

	int linfoOver = -1;

	int linfoSel = 0;

	int linfoX = 150;

	int linfoY = 150;

	/**
	 * Donation amount in the land info panel. The +/- buttons keep it between 0 and geld, and it
	 * is sent with action 0 and then reset to 0.
	 */
	int linfoSpende = 0;

	int combatOver = -1;

	int combatX = 150;

	int combatY = 20;

	/**
	 * Bit i enables combat button i. 7 enables all three, 3 enables buttons 0 and 1, 4 only button
	 * 2, and 6 buttons 1 and 2. Disabled buttons are darkened and ignored by getCombatOver.
	 */
	int combatButtons = 7;

	boolean combatDisplay = false;

	int combatLand = -1;

	int combatAnz = 0;

	/**
	 * 0 means nothing selected. Otherwise it is a code from getCombatOver (entry ordinal | 8 |
	 * land << 4 | kind << 7); mouseDown sends it shifted right by 4.
	 */
	int combatSelect = -1;

	/**
	 * pops index of the piece being moved through a convoy chain. While it is set, mouseDown
	 * refuses to pick up any other piece.
	 */
	int actTile = -1;

	/**
	 * (region << 1) | realTyp of the piece being dragged, -1 when none. For example, an army
	 * (realTyp 1) in region 23 gives 47.
	 */
	int dragTile = -1;

	/**
	 * pops index of the picked piece. mouseDown keeps it across the hops of a convoy chain.
	 */
	int dragNr = -1;

	int dragColor = -1;

	/**
	 * [0] is the chosen free bond slot and [1] the chosen slot this player holds, both 0–7 or -1.
	 */
	int[] kreditChosed = new int[2];

	/**
	 * Region chain of a convoy move: the start region first, then each accepted hop. It is sent
	 * with action 15 and cleared on a drop or a rejection.
	 */
	IntVector moveKonvoi = new IntVector();

	/**
	 * Symbol type 0–12 placed by a helper-mode click. It cycles back to 0 after 12.
	 */
	int setztyp = 0;

        /**
         * Translucent ARGB overlays (alpha 0x64) for selection, hover and disabled areas.
         */
        Color redShine = new Color(0x64FF6464,true);

	Color whiteShine = new Color(0x64FFFFFF,true);

	Color blackDisable = new Color(0x64000000,true);

        // Zeiten für Animationen
        int animSleep = 50;
	/**
	 * Ticks per hop. run() ticks about every 100 ms, so one hop lasts about 1.6 s.
	 */
	int animLength = 16 ;
	/**
	 * Each following flying object starts this many ticks after the previous one.
	 */
	int animDelta = animLength/4; // Versatz zwischen den Objekten
	int jpx,jpy,jpvx,jpvy;
	/**
	 * Playback tick counter, reset to 0 when a record is built and advanced once per run() loop.
	 */
	int jpc;

	// für Animation
	byte[] animationArr;

	/**
	 * Object code per animation record (byte 0). The ranges below 48, 48–53 and 127 are what
	 * drawObj and the sound choice recognise.
	 */
	int[] flying; // Liste der Fliegenden Objekte

	/**
	 * Start kind and position (bytes 1 and 2) per record. drawLocatedObj compares them to hide an
	 * object that is currently in flight.
	 */
	int[] fsP1; // Startorte
	int[] fsP2;
	/**
	 * fp holds the start points and fpt the targets, both from getCoor, computed once when
	 * playback is built.
	 */
	Point[] fp; // und deren Koordinaten
	Point[] fpt; // Ziele und Koordinaten

	/**
	 * 17 lift values indexed by rjpc * 16 / animLength, so ticks 0–16 map straight onto it. paint
	 * doubles the lift, giving a peak of 28 px at ticks 7 and 8.
	 */
	int[] jiy = {0,4,6,8,10,12,13,14,14,13,12,10,8,6,4,0,0}; //jump Height (2*)

	/**
	 * Pairwise exchange sort on y ascending, so pieces lower on the map paint later and on top.
	 * Flags (typ 12) count 10000 lower so they sort first and are drawn beneath everything.
	 */
	static void sortPops() {

		for (int i = 0; i < pops.size() - 1; i++) {
			for (int j = i + 1; j < pops.size(); j++) {
                            Poeppel u = (Poeppel) pops.elementAt(i);
                            Poeppel v = (Poeppel) pops.elementAt(j);
                            if (u.y + (u.typ == 12 ? -10000 : 0) > v.y
					+ (v.typ == 12 ? -10000 : 0)) {
				pops.setElementAt(v, i);
				pops.setElementAt(u, j);
                            }
			}
		}
	}

	/**
	 * Searches from the end for a piece matching region, realTyp and colour. It returns null when
	 * there is none.
	 */
	static Poeppel getPop(int g, int t, int c) {
		for (int i = pops.size() - 1; i > -1; --i) {
                    Poeppel u = (Poeppel) pops.elementAt(i);
                    if (u.gebiet == g && u.realTyp == t && u.col == c) {
				return u;
                    }
		}
		return null;
	}

	/**
	 * Like getPop but returns the pops index, or -1. mouseUp uses it to find the stack a dragged
	 * unit came from.
	 */
	static int getPopIndex(int g, int t, int c) {
		for (int i = pops.size() - 1; i > -1; --i) {
                    Poeppel u = (Poeppel) pops.elementAt(i);
                    if (u.gebiet == g && u.realTyp == t && u.col == c) {
				return i;
                    }
		}
		return -1;
	}

	/**
	 * One drawn piece, or a stack of identical pieces with anz counting its units. Instances only
	 * become visible through add, which either appends them to pops or merges them into an
	 * existing stack.
	 */
	class Poeppel {
		int typ; // Symboltyp, 0-3 Fabrik, 4-11 Einheiten, 12 fahne

		int col; // Eigentümer, 7 = leer, ab 8 Import

		int x;

		int y;

		int anz = 1; // Anzahl an Einheiten, wird addiert

		int loc; // Ortsnummer

		int icon = -1; // Symbol darueber

		int gebiet = -1; // für Symboldarstellung

		int realTyp = -1; // 0 oder 1 bei Einheiten, 2 bei Fabriken

		int convoyBenutz = 0;

		int bewegt = 0;

		int friedlich = 0;

		/**
		 * c packs the mask index in bits 11 and up, the type in bits 3–10 and the colour in bits
		 * 0–2, which is what (symbolPos << 3) | colour produces. For example, mask index 2000 with
		 * type 9 and colour 2 gives 4096074, which decodes to loc 2000, typ 9, col 2.
		 */
		void add(int c) {
			loc = c >> 11;
			col = c & 7;
			typ = (c >> 3) & 255;
			gebiet = getNrFromCol(maske[loc]);
			// Each mask cell is 8 units of the 1400-wide map (1400/175), so loc 2000 lands at x =
			// 75*8 = 600, y = 11*8 = 88.
			x = ((loc % 175) * 1400) / 175;
			y = ((loc / 175) * 1400) / 175;
			// Types 0–3 become 2 (factory), 4–7 become 0 and anything higher becomes 1. A flag of
			// type 12 therefore gets realTyp 1.
			realTyp = (typ < 4) ? 2 : ((typ < 8) ? 0 : 1);
			// A piece matching loc, colour and type absorbs this one: its count and flag counters
			// grow and this object is never added to pops.
			for (int i = 0; i < pops.size(); i++) {
                            Poeppel u = (Poeppel) pops.elementAt(i);
                            if (u.loc == loc && u.col == col && u.typ == typ) {
                                u.anz++;
                                u.convoyBenutz += convoyBenutz;
                                u.bewegt += bewegt;
                                u.friedlich += friedlich;
                                return;
                            }
			}
			// Pieces of another colour on the same spot are pushed half the offsetNext step one
			// way and the new piece the other. For typ 4 (-12, 6), the old piece moves +6, -3 and
			// the new one -6, +3.
			for (int i = 0; i < pops.size(); i++) {
                            Poeppel u = (Poeppel) pops.elementAt(i);
                            if (u.loc == loc && u.typ == typ && u.col != col) {
                                u.x -= offsetNext[typ * 2] / 2;
                                x += offsetNext[typ * 2] / 2;
                                u.y -= offsetNext[typ * 2 + 1] / 2;
                                y += offsetNext[typ * 2 + 1] / 2;
                            }
			}
			pops.addElement(this);
		}
		
		/**
		 * Same as add(int) except the colour is given separately. This lets import pieces use
		 * colours 8–13, which do not fit in c's 3 colour bits.
		 */
		void add(int c,int co) { // mit anderer Farbe
			loc = c >> 11;
			col = co;
			typ = (c >> 3) & 255;
			gebiet = getNrFromCol(maske[loc]);
			x = ((loc % 175) * 1400) / 175;
			y = ((loc / 175) * 1400) / 175;
			realTyp = (typ < 4) ? 2 : ((typ < 8) ? 0 : 1);
			for (int i = 0; i < pops.size(); i++) {
                            Poeppel u = (Poeppel) pops.elementAt(i);
                            if (u.loc == loc && u.col == col && u.typ == typ) {
                                u.anz++;
                                u.convoyBenutz += convoyBenutz;
                                u.bewegt += bewegt;
                                u.friedlich += friedlich;
                                return;
                            }
			}
			for (int i = 0; i < pops.size(); i++) {
                            Poeppel u = (Poeppel) pops.elementAt(i);
                            if (u.loc == loc && u.typ == typ && u.col != col) {
                                u.x -= offsetNext[typ * 2] / 2;
                                x += offsetNext[typ * 2] / 2;
                                u.y -= offsetNext[typ * 2 + 1] / 2;
                                y += offsetNext[typ * 2 + 1] / 2;
                            }
			}
			pops.addElement(this);
		}

		
		/**
		 * Takes one unit off this stack and places it as a new piece at c. getIndex finds the new
		 * piece only if add appended it; if it merged into an existing stack, actTile and dragNr
		 * both become -1.
		 */
		void moveOneTo(int c) {
			remove();
                        Poeppel w = new Poeppel();
			w.add(c);
			actTile = dragNr = getIndex(w);
		}

		/**
		 * Every stack with the same loc, colour and type, this one included, loses one unit. Only
		 * when this stack reaches 0 is it removed and the side-by-side offset of same-type pieces
		 * on that spot undone.
		 */
		void remove() {
			for (int i = 0; i < pops.size(); i++) {
                            Poeppel u = (Poeppel) pops.elementAt(i);
                            if (u.loc == loc && u.col == col && u.typ == typ) {
				  u.anz--;
                            }
			}

			if (anz == 0) {
				pops.removeElement(this);
				for (int i = 0; i < pops.size(); i++) {
                                    Poeppel u = (Poeppel) pops.elementAt(i);
                                    if (u.anz > 0 && u.loc == loc
					 && u.typ == typ) {
						u.x += offsetNext[typ * 2] / 2;
						u.y += offsetNext[typ * 2 + 1] / 2;
					}
				}
			}
		}

		/**
		 * paint draws imperialImg[84 + icon]: 0 yes.png, 1 no.png, 2 bomb.png. -1 means no icon.
		 */
		public void setIcon(int w) {
			icon = w;
		}

		/**
		 * Identity search, not equality, from the end of pops. It returns -1 when w was merged
		 * instead of added.
		 */
		int getIndex(Poeppel w) {
			for (int i = pops.size() - 1; i > -1; --i) {
                            Poeppel u = (Poeppel) pops.elementAt(i);
                            if (u == w) {
				return i;
                            }
			}
			return -1;
		}

	}

	// Position der Symbole je Gebiet: [0] Flotte, [1] Armee, [2] Fabrik, [3] Fahne
	int[][] locator = new int[NUM_LOC][4];

	/**
	 * One string array per region. drawBubble prints the first line in fontDefault and the rest in
	 * fontPlain.
	 */
	protected static String[][] bubbleText;

	/**
	 * Eight names indexed by the wheel sector that getKreisOver returns.
	 */
	protected static String[] rosetteNamen;

	/**
	 * Marks which of the 102 images ship locally. Every index not set stays 0 and is fetched with
	 * getImage. The three piece arrays hold 134 slots, matching the layout built in initPics.
	 */
	public ImperialBoard() {

		// für die lokal vorhandenen Bilder !
		imageLocal = new int[102];
                imageLocal[0]=imageLocal[1]=1;
		imageLocal[6] = imageLocal[7] = imageLocal[8] = imageLocal[9] = imageLocal[10] = imageLocal[11] = 1;
		imageLocal[13] = 1; // 1 ist true, 0 false
		imageLocal[14] = imageLocal[15] = imageLocal[16] = imageLocal[17] = imageLocal[18] = 1;
		imageLocal[44] = 1;
                imageLocal[45] = imageLocal[46] = imageLocal[47] = imageLocal[48] = imageLocal[49] =imageLocal[50] =1;
                imageLocal[68] = imageLocal[69] = imageLocal[70] = imageLocal[71] = 1;
                imageLocal[72] = imageLocal[73] = imageLocal[74] = imageLocal[75] = imageLocal[76] = 1;
                imageLocal[79] = imageLocal[80] = imageLocal[81] = imageLocal[82] = 1;
                imageLocal[86] = imageLocal[87] = imageLocal[88] = imageLocal[89] = imageLocal[90] = 1;
                imageLocal[91] = imageLocal[92] = imageLocal[93] = imageLocal[94] = imageLocal[95] = 1;
                imageLocal[96] = imageLocal[97] = imageLocal[98] = imageLocal[99] = imageLocal[100] =1;
                imageLocal[101] = 1;

		steineOrg = new Image[134];
		steine = new Image[134];
		steineMap = new Image[134];

	}

	/* <===========================Graphiken==============================> */

	// Image Scale Methoden

	public void changeMapSize(int dir) {
		// Zooming in first asks the board cache for (mapW + 200) / 1400 * 15 MiB. Integer division
		// makes this 15 MiB at mapW 1200 or 1400 and 0 below 1200; a refusal leaves the zoom
		// unchanged.
		if (dir == 1) {
			if (!Client.appLoader.boardCache.requestMemory((((long) mapW + 200L)) / 1400 * 15L * 1024L * 1024L))
				return;
		}
		// Converts the view centre to 1400-scale before the width changes, then back, so the same
		// map point stays centred. At width 1220, mapX -300 and mapW 1400 give -791; after zooming
		// to 1600, mapX becomes -904 + 491 = -413. Vertical uses mapW too, since the aspect ratio
		// is fixed.
		int oldMX = (mapX - co(982) / 2) * 1400 / mapW;
		int oldMY = (mapY - co(734) / 2) * 1400 / mapW;
		if (dir == 0) {
			mapW -= 200;
		}
		if (dir == 1) {
			mapW += 200;
		}
		if (mapW < co(982)) {
			mapW = co(982);
		}
		mapH = coMap(1048);
		mapX = oldMX * mapW / 1400 + co(982) / 2;
		mapY = oldMY * mapW / 1400 + co(734) / 2;
		// Clamps keep the map edge-to-edge with the co(982) by co(734) viewport: mapX and mapY
		// never above 0, and the map never ending short of the viewport.
		if (mapX > 0) {
			mapX = 0;
		}
		if (mapY > 0) {
			mapY = 0;
		}
		if (mapX + mapW < co(982)) {
			mapX = co(982) - mapW;
		}
		if (mapY + mapH < co(734)) {
			mapY = co(734) - mapH;
		}
		// Only the map-scale images and fonts are rebuilt; the panel-scale ones are unchanged by
		// zoom.
		scaleMapPics();
	}

	/**
	 * Top-left corner of the map relative to the viewport, 0 or negative once clamped.
	 */
	int mapX, mapY;

	/**
	 * Displayed map size, with mapH = mapW * 1048 / 1400.
	 */
	int mapW = 1400, mapH = 1048;

	/**
	 * Rebuilds the map image, all map-scale pieces and both map fonts at mapW/1400. imperialOrgImg
	 * and steineOrg must already be loaded.
	 */
	public void scaleMapPics() {
		double scale = (double) mapW / 1400;
		imperialImg[0] = getScaledInstance(imperialOrgImg[0], scale);
		for (int i = 0; i < 12; i++) {
			steineMap[i] = getScaledInstance(imperialOrgImg[IM_MAP + i], scale);
		}
		for (int i = 12; i < 18; i++) {
			steineMap[i] = getScaledInstance(steineOrg[80 + i - 12], scale);
		}
		steineMap[18] = getScaledInstance(imperialOrgImg[95], scale);
		for (int i = 24; i < steineMap.length; i++) {
			steineMap[i] = getScaledInstance(steineOrg[i], scale);
		}
		map1Font = getFontLocal("map1Font", scale);
		map2Font = getFontLocal("map2Font", scale);
	}

	/**
	 * Must run before any message is decoded. It loads and tints images, fills maske and maskeS,
	 * rescales everything, builds the locator table and finally calls setData.
	 */
	public void initPics() {

		mapW = 140;
		mapH = 109;

		// The map takes the panel width minus co(238), the column used by the land panels.
		mapW = myWidth() - co(238);
		mapH = (1048 * mapW) / 1400;

		// Tracker ID 5 waits for all originals. Exceptions are ignored, so loading goes on even if
		// some images are incomplete.
		MediaTracker tracker = new MediaTracker(this);
		kreditChosed[0] = kreditChosed[1] = -1;
		imperialOrgImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			imperialOrgImg[i] = (imageLocal[i] == 0) ? getImage(imageNames[i])
					: getImageLocal(imageNames[i]);
			tracker.addImage(imperialOrgImg[i], 5);
		}
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		// Twelve sources in six player tints go to steineOrg[j*6 + player]. For example, image 60
		// (s1.png) at j = 4 for player 2 lands in slot 26.
		int[] orgs = { 2, 3, 4, 5, 60, 61, 62, 63, 64, 65, 66, 67 };
		for (int i = 0; i < 6; i++) {
			ImageColorFilter colFilter = null;
			for (int j = 0; j < orgs.length; j++) {
				int imgId = orgs[j];
				colFilter = new ImageColorFilter(colSp[i], false);
				steineOrg[j * 6 + i] = createImage(new FilteredImageSource(
						imperialOrgImg[imgId].getSource(), colFilter));
				tracker.addImage(steineOrg[j * 6 + i], 5);
			}
		}

		// Factory symbols fa1–fa4 in the two colFa tints go to slots 72 + j*2 + tint, the layout
		// paint reads as 72 + typ*2 + col.
		for (int i = 0; i < 2; i++) {
			ImageColorFilter colFilter = null;
			for (int j = 0; j < 4; j++) {
				colFilter = new ImageColorFilter(colFa[i], false);
				steineOrg[i + 72 + j * 2] = createImage(new FilteredImageSource(
						imperialOrgImg[IM_MAP + j].getSource(), colFilter));
				tracker.addImage(steineOrg[i + 72 + j * 2], 5);
			}
		}

		// Image 87 gets the full player tint (slots 80–85, later the flags) and the eight unit
		// images get the light tint (86–133, later the import pieces).
		orgs = new int[] { 87, 60, 61, 62, 63, 64, 65, 66, 67 };
		for (int i = 0; i < 6; i++) {
			ImageColorFilter colFilter = null;
			for (int j = 0; j < orgs.length; j++) {
				int imgId = orgs[j];
				colFilter = new ImageColorFilter(
						(j == 0) ? colSp[i] : colSpLight[i], false);
				steineOrg[j * 6 + i + 80] = createImage(new FilteredImageSource(
						imperialOrgImg[imgId].getSource(), colFilter));
				tracker.addImage(steineOrg[j * 6 + i + 80], 5);
			}
		}

		// Second wait, this time for the filtered images added above.
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		// Copies the 175×131 overlay into maske, one entry per 8×8 block of the 1400-wide map.
		// getMapId and Poeppel.add use it to map positions to regions. A failure only prints a
		// message.
		PixelGrabber pg = new PixelGrabber(imperialOrgImg[55], 0, 0, 175, 131,
				maske, 0, 175);
		try {
			pg.grabPixels();
		} catch (java.lang.InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
		}

		// The wheel mask is 44×44 and covers the 220-unit square that getKreisOver tests.
		PixelGrabber pg2 = new PixelGrabber(imperialOrgImg[83], 0, 0, 44, 44,
				maskeS, 0, 44);
		try {
			pg2.grabPixels();
		} catch (java.lang.InterruptedException e) {
			System.err.println("interrupted waiting for pixels! 2");
		}
		if ((pg2.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored 2");
		}

		// Only the tracker's references are dropped; the original images stay in imperialOrgImg
		// for later rescaling.
		for (int i = 0; i < imageNames.length; i++) {
			tracker.removeImage(imperialOrgImg[i]);
		}
		tracker = null;

		// Setting scaling and oldSize 0 forces scalePics to rebuild, and makes paint show the
		// loading text meanwhile.
		scaling = true;
		oldSize = 0; // für zu skalierende Objekte

		repaint();
		scalePics();
		// Files each symbol under the region its mask cell belongs to. Types 0–3 go to slot 2, 4–7
		// to slot 0, 8–11 to slot 1 and 12 to slot 3. When several symbols of one group fall in
		// the same region, the later one wins.
		for (int i = 0; i < symbolPos.length; ++i) {
			int typ = symbolPos[i] & 255;
			dinge.addElement(symbolPos[i]);
			// Symbols on cells with no region colour still go into dinge but get no locator entry.
			if (getNrFromCol(maske[symbolPos[i] >> 8]) < 0) continue; // no area mask picture (no art ships): no area to file it in
			if (typ >= 0 && typ < 4) {
				locator[getNrFromCol(maske[symbolPos[i] >> 8])][2] = symbolPos[i];
			}
			if (typ >= 4 && typ < 8) {
				locator[getNrFromCol(maske[symbolPos[i] >> 8])][0] = symbolPos[i];
			}
			if (typ >= 8 && typ < 12) {
				locator[getNrFromCol(maske[symbolPos[i] >> 8])][1] = symbolPos[i];
			}
			if (typ == 12) {
				locator[getNrFromCol(maske[symbolPos[i] >> 8])][3] = symbolPos[i];
			}
		}
		// Decides which overlays show, using whatever state is present now.
		setData();
	}

	/**
	 * Panel width at the last scalePics; paint rescales whenever myWidth() differs.
	 */
	int oldSize = 0;

	int spacing = 12, pix2 = 4;

	/**
	 * Synchronized and a no-op when the width has not changed, so repeated calls from paint are
	 * cheap.
	 */
	public synchronized void scalePics() {

		if (oldSize == myWidth())
			return;

		// Panel pieces scale against a 1220 px reference layout, e.g. 0.75 at width 915.
		double scale = (double) myWidth() / 1220;
		spacing = 12 * myWidth() / 1220;
		pix2 = 4 * myWidth() / 1220;

		imperialImg = new Image[imperialOrgImg.length];
		// Starts at 1 because entry 0, the map, is scaled by scaleMapPics at its own factor.
		for (int i = 1; i < imperialOrgImg.length; i++) {
			imperialImg[i] = getScaledInstance(imperialOrgImg[i], scale);
		}

		for (int i = 0; i < steineOrg.length; i++) {
			steine[i] = getScaledInstance(steineOrg[i], scale);
		}

		fontDefault = getFontLocal("defaultFont", scale);
		fontPlain = getFontLocal("plainFont", scale);
		fontLarge = getFontLocal("largeFont", scale);

		oldSize = myWidth();

		// Keeps the view centre while only enforcing the minimum map width, using the same steps
		// and clamps as changeMapSize.
		int oldMX = (mapX - co(982) / 2) * 1400 / mapW;
		int oldMY = (mapY - co(734) / 2) * 1400 / mapW;
		if (mapW < co(982)) {
			mapW = co(982);
		}
		mapH = coMap(1048);
		mapX = oldMX * mapW / 1400 + co(982) / 2;
		mapY = oldMY * mapW / 1400 + co(734) / 2;
		if (mapX > 0) {
			mapX = 0;
		}
		if (mapY > 0) {
			mapY = 0;
		}
		if (mapX + mapW < co(982)) {
			mapX = co(982) - mapW;
		}
		if (mapY + mapH < co(734)) {
			mapY = co(734) - mapH;
		}

		scaleMapPics();

		// The wheel returns to its default spot after every rescale, so a position the user
		// dragged it to is lost.
		kreisX = co(120);
		kreisY = co(120);

		scaling = false;
	}

	/**
	 * Converts a 1220-wide layout coordinate to pixels, e.g. co(120) = 90 at width 915.
	 */
	public int co(int co) {
		return (co * myWidth()) / 1220;
	}

	/**
	 * Converts a 1400-wide map coordinate to pixels, e.g. coMap(600) = 900 at mapW 2100.
	 */
	public int coMap(int co) {
		return (co * mapW) / 1400;
	}

	// Anordnen der RealObjekte
	public void setPops() {
		// Rebuilds every piece from the decoded arrays. locator must be filled (initPics) and
		// getBoard's data present.
		pops.removeAllElements();
		// In phase 4 the import counter survives the rebuild; otherwise it restarts at 0.
		if (phase != 4) {
			anzImport = 0;
		}
		// Each slot holding a region becomes a piece at that region's fleet (t 0) or army (t 1)
		// position in the land's colour. Units on one spot merge into a stack whose counters add
		// up.
		for (int l = 0; l < 6; l++) {
			for (int t = 0; t < 2; t++) {
				for (int i = 0; i < einheiten[l][t].length; ++i) {
					if (einheiten[l][t][i] > -1) {
                                            Poeppel pp = new Poeppel();
                                            pp.convoyBenutz += konvoi[l][t][i] ? 1: 0;
                                            pp.bewegt += bewegt[l][t][i] ? 1 : 0;
                                            pp.friedlich += friedlich[l][t][i] ? 1 : 0;
                                            pp.add(((locator[einheiten[l][t][i]][t]) << 3) | l);
					}
				}
			}
		}
		// A factory is present when gebiete[i][1] > 0. Its colour 1 - fabrik[i] selects one of the
		// two colFa tints.
		for (int i = 0; i < gebiete.length; ++i) {
			if (gebiete[i][1] > 0) {
                            Poeppel pp = new Poeppel();
                            pp.add((locator[i][2] << 3) | (1 - fabrik[i]));
                            // Phase 3: factories in the current land's home regions with no
                            // hostile foreign units get icon 0, which the player can toggle before
                            // pressing the button.
                            if (phase == 3 && i >= currentLand * 5
					&& i < (currentLand + 1) * 5
					&& getEinheiten(currentLand, i) == 0) {
				pp.setIcon(0);
                            }
                            // Phase 5: a bomb icon marks a factory in another land's home region
                            // where that land has no units and the current land has 3 or more. For
                            // example, currentLand 1 with 3 units in region 3 and none of land 0
                            // there.
                            if (i < 30 && phase == 5
					&& (i < currentLand * 5 || i >= (currentLand + 1) * 5)
					&& findEinheiten(i / 5, i) == 0
					&& findEinheiten(currentLand, i) >= 3) {
				pp.setIcon(2);
                            }
			}
			// gebiete[i][0] is the flag owner. typ is forced to 12 after add, so paint and
			// sortPops treat the piece as a flag.
			if (gebiete[i][0] >= 0) {
                            Poeppel pp = new Poeppel();
                            pp.add((locator[i][3] << 3) | (gebiete[i][0]));
                            pp.typ = 12;
			}
		}
		// Phase 2, owner's view: a home region whose factory value has bit 0 clear and that has no
		// hostile units gets an untinted col 7 factory site to click.
		if (phase == 2 && iAmId == land[currentLand][2]) {
			for (int t = currentLand * 5; t < (currentLand + 1) * 5; ++t) {
				if ((gebiete[t][1] & 1) == 0
						&& getEinheiten(currentLand, t) == 0) {
                                    Poeppel pp = new Poeppel();
                                    pp.add((locator[t][2] << 3) | 7);
				}
			}
		}
		// Phase 4, owner's view: each home region free of hostile units gets an empty army slot,
		// plus a fleet slot where fabrik is 0. These col 7 pieces are the click targets for
		// imports.
		if (phase == 4 && iAmId == land[currentLand][2]) {
			for (int t = currentLand * 5; t < (currentLand + 1) * 5; ++t) {
				if (getEinheiten(currentLand, t) == 0) {
					Poeppel pp = new Poeppel();
					pp.add((locator[t][1] << 3) | 7);
					if (fabrik[t] == 0) {
                                            pp = new Poeppel();
                                            pp.add((locator[t][0] << 3) | 7);
                                        }
				}
			}
			// 1000 holds run() off the message queue and makes it repaint every cycle; the phase 4
			// button in mouseDown sets it back to 0.
			animation = 1000;
		}
		// Sorting comes last, after placeholders are added.
		sortPops();
	}

	/**
	 * Derives overlay visibility and button masks from phase, ownership and kampf. It runs after
	 * every decoded message and at the end of initPics.
	 */
	public void setData() {

		// Phases 6 and 8 show the combat panel only to the player who owns currentLand.
		if ((currentLand > -1) && (iAmId == land[currentLand][2])
		 && ((phase == 6) || (phase == 8))) {
			combatDisplay = true;
			combatLand = currentLand;
			combatButtons = 7;
			// Phase 8 leaves only button 2. In another land's home region with no foreign units it
			// becomes 3, in a foreign region with foreign units it stays 7, and own home regions
			// or regions 30 and above get 6.
			if (phase == 8) {
				combatButtons = 4;
			}
			else if ((kampfGebiet <= 29)
					&& ((kampfGebiet < (5 * currentLand)) || (kampfGebiet >= (5 * (currentLand + 1))))) {
				if (getAllEinheiten(combatLand, kampfGebiet) == 0) {
					combatButtons = 3;
				}
			} else {
				combatButtons = 6;
			}
		} else if ((iAmId > -1)&& (kampfActLand[iAmId] > -1) && (phase == 7)) {
			combatDisplay = true;
			combatButtons = 6;
		} else {
			combatDisplay = false;
		}

		// With exactly one entry marked 1 that entry is preselected, e.g. land 3 kind 1 gives 8 |
		// 48 | 128 = 184. With more, 0 forces a click; with none the old value stays.
		if (combatDisplay == true) {
			combatAnz = 0;
			for (int i = 0; i < 6; i++) {
				for (int k = 0; k < 2; k++) {
					if (kampf[i][k] == 1) {
						combatAnz++;
						combatSelect = (8 | (i << 4) | (k << 7));
					}
				}
			}
			if (combatAnz > 1) {
				combatSelect = 0;
			}
		}

		// The bond panel is open for everyone in phase 0 and only for the bidder in phase 10.
		if ((phase == 0) || ((phase == 10) && (iAmId == actBieter))) {
			kreditDisplay = true;
			if (phase == 0) {
				kreditSel = currentLand;
			}
		} else {
			kreditDisplay = false;
		}

	}

	// Werte, die synchronisiert werden
	public void getBoard(Vect v) {
		// A message with fewer than 3 entries is an animation: a byte array in 5-byte records.
		// Setting animation to 2 lets run() build the flights, then start playback.
		if (v.size() < 3) {
			// The array is kept for run(), which turns it into flights once getBoard returns.
			animationArr = ((byte[]) v.elementAt(0));
			animation = 2;
			return;
		}

		// Entries arrive in fixed order: land, kredite, einheiten, gebiete, kampf, then seven
		// Integers and kampfActLand. The arrays are taken by reference, not copied.
		int c = 0;
		land = ((int[][]) v.elementAt(c++));
		kredite = ((int[][]) v.elementAt(c++));
		einheiten = ((int[][][]) v.elementAt(c++));
		gebiete = ((int[][]) v.elementAt(c++));
		kampf = ((int[][]) v.elementAt(c++));
		// Flag arrays get 8+8 slots per land, except land 0 (6 fleets, 10 armies) and land 3 (10
		// fleets, 6 armies). The received einheiten rows must fit these lengths.
		bewegt = new boolean[6][2][8];
		friedlich = new boolean[6][2][8];
		konvoi = new boolean[6][2][8];
		for (int i = 0; i < einheiten.length; i++) {
			if (i == 0) {
				bewegt[i][0] = new boolean[6];
				bewegt[i][1] = new boolean[10];
				friedlich[i][0] = new boolean[6];
				friedlich[i][1] = new boolean[10];
				konvoi[i][0] = new boolean[6];
				konvoi[i][1] = new boolean[10];
			} else if (i == 3) {
				bewegt[i][1] = new boolean[6];
				bewegt[i][0] = new boolean[10];
				friedlich[i][1] = new boolean[6];
				friedlich[i][0] = new boolean[10];
				konvoi[i][1] = new boolean[6];
				konvoi[i][0] = new boolean[10];
			}
			for (int j = 0; j < einheiten[i].length; j++) {
				for (int k = 0; k < einheiten[i][j].length; k++) {
                                    // Bits 10–12 become the moved, peaceful and convoy flags and
                                    // the low 10 bits stay as the region. For example, 3089 gives
                                    // moved, peaceful, not convoy, region 17.
                                    if (einheiten[i][j][k] > -1) {
                                     bewegt[i][j][k] = ((einheiten[i][j][k] >> 10) & 1) == 1;
                                     friedlich[i][j][k] = ((einheiten[i][j][k] >> 11) & 1) == 1;
                                     konvoi[i][j][k] = ((einheiten[i][j][k] >> 12) & 1) == 1;
                                     einheiten[i][j][k] = einheiten[i][j][k] & 1023;
                                    }
				}
			}
		}
		phase = ((Integer) v.elementAt(c++)).intValue();
		currentPlayer = ((Integer) v.elementAt(c++)).intValue();
		currentLand = ((Integer) v.elementAt(c++)).intValue();
		investor = ((Integer) v.elementAt(c++)).intValue();
		actBieter = ((Integer) v.elementAt(c++)).intValue();
                manoeverPhase = ((Integer) v.elementAt(c++)).intValue();
                kampfGebiet = ((Integer) v.elementAt(c++)).intValue();
                kampfActLand = ((int[]) v.elementAt(c++));
		// The combat value carries a type above bit 10, e.g. 2053 gives kampfTyp 2 and kampfGebiet
		// 5.
		kampfTyp = kampfGebiet >> 10;
		kampfGebiet &= 1023;

                // The thirteen fixed entries end with kampfActLand, so money comes only as a
                // fourteenth entry and only matters to a seated player.
                if (iAmId > -1 && v.size() > 13) {
                    geld = ((Integer) v.elementAt(c++)).intValue();
                }

		// set IAmPlaying
                if (currentPlayer == iAmId && iAmId > -1) {
                    iAmPlaying = true;
                } else {
			iAmPlaying = false;
                }

		// setData must run before setPops, so both see the new phase. The repaint shows the
		// result.
		setData();
		setPops();
		repaint();
	}

	// zählt die nicht friedlichen fremden Einheiten im Gebiet
	int getEinheiten(int la, int g) {
		// Counts units of every land except la in region g that are not marked peaceful, e.g. one
		// peaceful and two other foreign armies count 2.
		int ret = 0;
		for (int l = 0; l < 6; l++) {
			if (l != la) {
                            for (int t = 0; t < 2; t++) {
                                for (int i = 0; i < einheiten[l][t].length; ++i) {
                                    if (einheiten[l][t][i] == g && !friedlich[l][t][i]) {
					++ret;
                                    }
				}
                            }
			}
		}
		return ret;
	}

    /**
     * Like getEinheiten but counts peaceful units too.
     */
    int getAllEinheiten(int la,int g){
      int ret = 0;
      for (int l = 0; l < 6; l++) {
        if (l != la) {
          for (int t=0;t<2;t++) for(int i=0;i<einheiten[l][t].length;++i) {
              if (einheiten[l][t][i] == g) {
                  ++ret;
              }
          }
        }
      }
      return ret;
    }

	/**
	 * Counts only land la's own fleets and armies in region g.
	 */
	int findEinheiten(int la, int g) {
		int ret = 0;
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < einheiten[la][t].length; ++i) {
				if (einheiten[la][t][i] == g) {
					++ret;
				}
			}
		}
		return ret;
	}

	/**
	 * Counts land la's fleets in g not yet marked as convoy. mouseUp accepts a convoy hop into g
	 * only while this is above 0.
	 */
	int findKonvoi(int la, int g) {
          int ret = 0;
          for (int i = 0; i < einheiten[la][0].length; ++i) {
          if (einheiten[la][0][i] == g && (!konvoi[la][0][i])) {
		++ret;
          }
          }
          return ret;
        }

	/**
	 * First free slot (-1) of land l and kind t, or -1 when every slot is taken.
	 */
	public int getArmyPlace(int l, int t) {
		for (int k = 0; k < einheiten[l][t].length; k++) {
			if (einheiten[l][t][k] == -1) {
				return k;
			}
		}
		return -1;
	}

	/* Kommunikation */
	Vector history = new Vector();

	/**
	 * Types 200 and 203 only queue the vector for run(); decoding happens later on the event
	 * thread. 201 carries names and settings in fixed order, 204 the scores. Any type ends in a
	 * repaint.
	 */
	public synchronized void getData(int typ, Data dat) {

		switch (typ) {
		case 200:
			history.addElement(dat.v);
			break;
		case 201:
			int c = 0;
			for (int i = 0; i < 6; ++i) {
				spielerName[i] = (String) dat.v.elementAt(c++);
			}

			laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			round = ((Integer) dat.v.elementAt(c++)).intValue();
			anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			ohneInvestor = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			break;
		case 203:
			history.addElement(dat.v);
			break;
		case 204: // Game Status
			c = 0;
			spielerPunkte = ((int[]) dat.v.elementAt(c++));
			break;
		}
		repaint();
	}

	boolean noResponse = false;

	/* Threaderklärung */
	public void run() {
		// Wakes about every 100 ms until quit is set. Each pass decides whether to repaint for the
		// hover bubble, takes at most one queued message and advances any playback by one tick.
		boolean rep = false;
		while (!quit) {
			try {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				// After 500 ms without movement over something with a bubble, one repaint is
				// forced; painted stops repeats until mouseMove clears it.
				if (System.currentTimeMillis() - lastMove > 500
						&& bubbleInfo > -1 && painted == false) {
					painted = true;
					rep = true;
				} // Luftblase kommt

				if (history.size() == 0) {
					noResponse = false;
				}

				// Get what came in
				if (animation == 0 && history != null && history.size() > 0) {
					// Messages are handled strictly in order and never during playback. The head
					// is removed only after getBoard has finished on the event thread.
					final Vect v = (Vect) history.elementAt(0);
					// The piece list is rebuilt on the event thread, where it is painted and
					// clicked.
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							getBoard(v);
						}
					});
					history.removeElementAt(0);
					// Each 5-byte record becomes one flight: object code, start kind and position,
					// then target kind and position. A 10-byte array gives two flights, and
					// trailing bytes short of a record are ignored.
					if (animation == 2 && animationArr != null && animationArr.length > 0) {

						flying = new int[animationArr.length / 5];
						fsP1 = new int[animationArr.length / 5];
						fsP2 = new int[animationArr.length / 5];
						fp = new Point[flying.length];
						fpt = new Point[flying.length];
						for (int i = 0; i < flying.length; ++i) {
							flying[i] = animationArr[i * 5];
							fsP1[i] = animationArr[i * 5 + 1];
							fsP2[i] = animationArr[i * 5 + 2];
							fp[i] = getCoor(animationArr[i * 5 + 1],
									animationArr[i * 5 + 2]);
							fpt[i] = getCoor(animationArr[i * 5 + 3],
									animationArr[i * 5 + 4]);
						}
						jpc = 0;
						animation = 1;
					} else
						animation = 0;
				}

				// Object n lands at tick animLength + n*animDelta and plays its sound then. With
				// three objects the landings fall on ticks 16, 20 and 24, and playback ends at 24.
				if (animation == 1) {
					jpc++;
					if (jpc >= animLength) {
						int w = jpc - animLength;
						if (w % animDelta == 0) {
							int obj = flying[w / animDelta];
							switch (obj) {
                                                        case 127: playSound(6); break;
							default: break;
							}
							if (obj < 48) {
								playSound(4);
							}
							if (obj >= 48 && obj < 54) {
								playSound(7);
							}
						}
					}
					if (jpc  == ((animLength) + (flying.length - 1) * (animDelta))) {
						animation = 0;
					}
				}
				// Repaints every tick while animation is above 0, which includes the phase 4 value
				// 1000.
				if (rep || animation > 0) {
					rep = false;
					repaint();
				}

			} catch (Exception e) {
				// Any failure in one pass is printed, and the loop keeps running.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks i up in start's neighbour list using the low 10 bits of each entry, e.g.
	 * isNeighbor(17, 47) is true because 47 is region 17's only neighbour.
	 */
	public boolean isNeighbor(int start, int i) {
		for (int j = 0; j < nachbarn[start].length; ++j) {
			if ((nachbarn[start][j] & 1023) == i) {
				return true;
			}
		}
		return false;
	}

	/* Event Handling */
	public boolean mouseMove(Event ev, int x, int y) {
		// Hit tests run in priority order: zoom, bond panel, land info, combat, wheel, player bar,
		// map. The first overlay under the pointer ends the search. Closed panels return -1, so
		// they never block the ones below.
		int oldBubbleInfo = bubbleInfo;
		bubbleInfo = -1;
		painted = false;
		mx = x;
		my = y;

		int oldZoomOver = zoomOver;
		zoomOver = -1;
		zoomOver = getZoomOver(zoomX, zoomY, x, y);
		if (zoomOver != oldZoomOver) {
			repaint();
		}
		if (zoomOver != -1) {
			return false;
		}
		int oldKrediteOver = krediteOver;
		krediteOver = -1;

		krediteOver = getKrediteOver(krediteX, krediteY, x, y);
		if (krediteOver != oldKrediteOver) {
			repaint();
		}
		if (krediteOver != -1) {
			return false;
		}

		int oldLinfoOver = linfoOver;
		linfoOver = -1;
		linfoOver = getLinfoOver(linfoX, linfoY, x, y);
		if (linfoOver != oldLinfoOver) {
			repaint();
		}
		if (linfoOver != -1) {
			return false;
		}

		int oldCombatOver = combatOver;
		combatOver = -1;
		combatOver = getCombatOver(combatX, combatY, x, y);
		if (combatOver != oldCombatOver) {
			repaint();
		}
		if (combatOver != -1) {
			return false;
		}

		// Wheel sectors are stored after the regions so drawBubble shows a rosette name. A held
		// modifier pushes lastMove back 1000 ms so the 500 ms delay is already over.
		if (getKreisOver(kreisX, kreisY, x, y) > -1) {
                    bubbleInfo = getKreisOver(kreisX, kreisY, x, y) + NUM_LOC; // Rosetten nach den Gebieten
                    if (ev.modifiers != 0) {
                        lastMove -= 1000;
			// mit gedrückter Taste erscheint die Blase sofort
                    }
		}
		if (getKreisOver(kreisX, kreisY, x, y) != -1) {
			return false;
		}

		// Hovering the player bar changes spielerOver to -10, which switches drawSpieler to
		// interest sums; a change triggers a repaint.
		int oldSpielerOver = spielerOver;
		spielerOver = getOverSpieler(0, 0, x, y);
		if (oldSpielerOver != spielerOver) {
			repaint();
		}

		// Inside the map area every move restarts the 500 ms delay and the hovered region comes
		// from the mask.
		if (x < co(936) && y < co(735) - 2) {
			lastMove = System.currentTimeMillis();
			if (ev.modifiers != 0) {
				lastMove -= 1000;
			}
			bubbleInfo = getMapId(x, y);
		}
		if (bubbleInfo != oldBubbleInfo) {
			repaint();
		}

		return false;
	}

	// dragTyp: 0 = Karte, 1 = Kampf, 2 = Kredite, 3 = Rad, 4 = Landinfo

	public int getMapId(int x, int y) {
		// Both axes scale by 175/mapW because the mask is 175 cells wide and the aspect is fixed.
		// With mapX -700, mapY -200, mapW 2800 and the pointer at (100, 50), this gives column 50,
		// row 15 and index 2675.
		int mw = ((-mapX + x) * 175) / mapW + ((-mapY + y) * 175 / mapW) * 175;
		if (mw >= 0 && mw < maske.length) {
			return getNrFromCol(maske[mw]);
		}
		return -1;
	}

	// MapScroll + Pop Bewegung
	int ceX = 100, ceY = 100;

	/**
	 * Distance from the pointer to the dragged image's corner; -1 when nothing is dragged.
	 */
	int ceOffX = -1, ceOffY = -1;

	/**
	 * Kind of the current drag as listed above, -1 for none. mouseDown sets it and mouseUp clears
	 * it.
	 */
	int dragTyp = -1;

	/**
	 * Completes a unit drag started in phase 5. The drop target decides between a convoy hop, a
	 * cancel and a move that is sent.
	 */
	public boolean mouseUp(Event ev, int x, int y) {

		// Panel and map drags end on any release.
		dragTyp = -1;
		ceOffX = -1;
		ceOffY = -1;

		if (dragTile > -1) {
			// Konvoi
			if (((dragTile & 1) == 1) && getMapId(x, y) >= 45) {
				// An army dropped on region 45 or higher counts as a convoy hop. It is refused
				// when manoeverPhase is 0, when the current land has no unmarked fleet there, or
				// when the target does not border the last region of the chain (or the start). A
				// refusal discards the whole chain and plays sound 1.
				if ((manoeverPhase == 0)
						|| (findKonvoi(currentLand, getMapId(x, y)) == 0)
						|| !isNeighbor(moveKonvoi.size() > 0 ? moveKonvoi.lastElement() : dragTile >> 1, getMapId(x, y))
				// Fehler ohne zu senden
				) {
					actTile = -1;
					dragNr = -1;
					dragTile = -1;
					dragColor = -1;
					moveKonvoi.removeAllElements();
					setPops();
					master.snd.play(1);
					return false;
				}

				// The first hop records the start region from dragTile.
				if (moveKonvoi.size() == 0) {
					moveKonvoi.addElement(dragTile >> 1);
				}

				// Accepted hops are only shown locally: one unit moves to the target's army or
				// fleet position and nothing is sent until the chain ends elsewhere.
				actTile = dragNr;
				moveKonvoi.addElement(getMapId(x, y));
				int in = getPopIndex((dragTile >> 1), (dragTile & 1),
						currentLand);
                                Poeppel w = (Poeppel)pops.elementAt(in);
				w.moveOneTo((locator[getMapId(x, y)][w.realTyp] << 3) | w.col);
				playSound(1);

			} else if (getMapId(x, y) < 0) {
				// Dropped on no area: the drag and any chain are dropped without sending.
				actTile = -1;
				dragNr = -1;
				moveKonvoi.removeAllElements();
				setPops();
			} else {
				// normal
				if (moveKonvoi.size() == 0) {
					// A plain move sends action 5 with target, source region, and kind | land << 1
					// as the origin.
					sendAction(5, getMapId(x, y), // Ziel
							(dragTile >> 1),// Number
							(dragTile & 1) | (currentLand << 1)); // Herkunft
				} else {
					// A chain ends on this drop: the final target is appended and the whole region
					// list goes out with action 15.
					moveKonvoi.addElement(getMapId(x, y));
					int in = getPopIndex((dragTile >> 1), (dragTile & 1),
							currentLand);
                                        Poeppel w = (Poeppel) pops.elementAt(in);
					w.moveOneTo((locator[getMapId(x, y)][w.realTyp]<<3)
							| w.col);
					int[] konv = moveKonvoi.getArray();
					sendKonvoi(15, getMapId(x, y), // Ziel
							(dragTile >> 1), // Number
							(dragTile & 1) | (currentLand << 1), // Herkunft
							konv); // Konvoi
					moveKonvoi.removeAllElements();
				}
				actTile = -1;
				dragNr = -1;
			}
			// Every drop ends the drag, whatever branch ran.
			dragTile = -1;
			dragColor = -1;
			repaint();
		}
		return false;
	}

	/**
	 * Packs act << 27 | l << 10 | pos, e.g. sector 5 for land 2 gives 134219781. Nothing is sent
	 * while animation is above 0.
	 */
	public synchronized void sendRad(int act, int l, int pos) {
		if (animation > 0) {
			return;
		}
		Data dat = master.makeData(200);
		dat.v.addElement(new Integer((act << 27) | (l << 10) | pos));
		master.sendDataObject(dat);
	}

	/**
	 * b fills bits 0–9, c bits 10–19, d bits 20–26 and act bits 27 and up. They stay apart only
	 * while b and c are below 1024 and d below 128. For example, act 5, b 12, c 3, d 5 gives
	 * 676334604. Nothing is sent while animation is above 0.
	 */
	public synchronized void sendAction(int act, int b, int c, int d) {
		if (animation > 0) {
			return;
		}
		Data dat = master.makeData(200);
		dat.v.addElement(new Integer((act << 27) | (c << 10) | (d << 20) | b));
		master.sendDataObject(dat);
	}

	/**
	 * Same packing as sendAction, with the convoy region list appended as a second element of the
	 * message.
	 */
	public synchronized void sendKonvoi(int act, int b, int c, int d, int[] konv) {
		if (animation > 0) {
			return;
		}
		Data dat = master.makeData(200);
		dat.v.addElement(new Integer((act << 27) | (c << 10) | (d << 20) | b));
                dat.v.addElement(konv);
		master.sendDataObject(dat);
	}

	/**
	 * l goes to bits 24–26, and packed fills the 24 bits below with up to three 8-bit unit codes.
	 * Nothing is sent while animation is above 0.
	 */
	public synchronized void sendImport(int act, int l, int packed) {
		if (animation > 0) {
			return;
		}
		Data dat = master.makeData(200);
		dat.v.addElement(new Integer((act << 27) | (l << 24) | packed));
		master.sendDataObject(dat);
	}

	/**
	 * Clicks are tested in priority order: map panning, zoom, combat, land info, bonds, wheel,
	 * player bar, land column, piece icons, phase buttons, then the piece nearest the pointer.
	 * Most branches return as soon as they handle the click.
	 */
	public boolean mouseDown(Event ev, int x, int y) {

		// Over the map, a modifier key (outside helper mode) or the meta button starts panning.
		// ceX and ceY keep the pointer's offset into the map.
		if (x < co(936) && y < co(735) - 2
				&& ((ev.modifiers != 0 && !helper) || ev.metaDown())) {
			dragTyp = 0;
			ceX = x - mapX;
			ceY = y - mapY;
			return true;
		}

		// getZoomOver's result doubles as the direction: 0 zooms out, 1 zooms in.
		if (getZoomOver(zoomX, zoomY, x, y) > -1) {
			changeMapSize(getZoomOver(zoomX, zoomY, x, y));
			repaint();
			return false;
		}

		// Combat codes: 0–2 are buttons, values with bit 8 select an entry, -10 is the title strip
		// for dragging and -1 is outside.
		int co = getCombatOver(combatX, combatY, x, y);
		if (co > -1) {

			if ((co & 8) == 8) {
				combatSelect = co;
			}
			// Button 2: in phase 7 it answers with the player's pending land and type with bit 1
			// set. Otherwise it sends 6 (phase 6) or 8 with the selected land and kind bits (184
			// >> 4 = 11) and kampfTyp << 4.
			if (co == 2) {
                            if(phase == 7) sendAction(7,kampfGebiet,(kampfActLand[iAmId]&7),(kampfActLand[iAmId]>>3)|2);
                            else sendAction((phase == 6) ? 6: 8, kampfGebiet, currentLand, combatSelect >> 4 | (kampfTyp << 4));
                            combatSelect = 0;
			}
			// Button 1: phase 7 answers without bit 1. In phase 6, a region with no foreign units
			// sends 12 with kampfTyp; everything else sends 13, both with d 0.
			if (co == 1) {
                            if(phase == 7) sendAction(7,kampfGebiet,(kampfActLand[iAmId]&7),(kampfActLand[iAmId]>>3));
                            else {
				if ((phase == 6)
						&& (getAllEinheiten(combatLand, kampfGebiet) == 0)) {
                                    sendAction(12, kampfTyp, currentLand, 0);
				} else {
                                    sendAction(13, kampfGebiet, currentLand, 0);
				}
                            }
                            combatSelect = 0;
			}
			// Button 0 repeats button 1's choice between 12 and 13 with d 1 and has no phase 7
			// case.
			if (co == 0) {
				if ((phase == 6)
						&& (getAllEinheiten(combatLand, kampfGebiet) == 0)) {
                                    sendAction(12, kampfTyp, currentLand, 1);
				} else {
                                    sendAction(13, kampfGebiet, currentLand, 1);
				}
				combatSelect = 0;
			}
                        
			repaint();
			return false;
		}
		// -10 from the title strip starts moving the combat panel.
		if (co == -10) {
			ceX = x - combatX;
			ceY = y - combatY;
			dragTyp = 1;
			return false;
		}

		// Land info codes: 0–5 pick a land, 9 sends the donation as action 0, 10 closes, 11 adds
		// one up to geld, 12 subtracts one down to 0. With geld 3 and 3 already set, 11 leaves 3.
		int li = getLinfoOver(linfoX, linfoY, x, y);
		if (li > -1) {
			if (li == 10) {
				linfoDisplay = false;
			}
			if (li == 9) {
				sendAction(0, linfoSpende, linfoSel, 0);
				linfoSpende = 0;
			}
			if (li < 6) {
				linfoSel = li;
			}
			if (li == 11) {
				linfoSpende = (linfoSpende < geld) ? linfoSpende + 1 : geld;
			}
			if (li == 12) {
				linfoSpende = (linfoSpende > 0) ? linfoSpende - 1 : 0;
			}
			repaint();
			return false;
		}

		if (li == -10) {
			ceX = x - linfoX;
			ceY = y - linfoY;
			dragTyp = 4;
			return false;
		}

		// Bond codes: 10 closes and sends action 12 with zeros; 0–5 pick a land and clear both
		// choices on a change. 11–18 choose free slot ke - 11, and 20–27 choose own slot ke - 20.
		// 30, a click on the already chosen slot, matches no range and changes nothing.
		int ke = getKrediteOver(krediteX, krediteY, x, y);

		if (ke > -1) {
			if (ke == 10) {
				kreditDisplay = false;
				kreditChosed[0] = kreditChosed[1] = -1;
                                sendAction(12,0,0,0);

			}
			if (ke < 6) {
				if (kreditSel != ke) {
					kreditChosed[0] = kreditChosed[1] = -1;
				}
				kreditSel = ke;
			}
			if (ke > 10 && ke <= 18) {
				kreditChosed[0] = (ke != 30) ? (ke - 11) : -1;
			}
			if (ke >= 20 && ke < 28) {
				kreditChosed[1] = (ke != 30) ? (ke - 20) : -1;
			}
			// Button 8 needs a chosen free slot and sends action 10. Button 9 needs both choices
			// and sends action 11 with free slot, land and own slot.
			if (ke == 8 && kreditChosed[0] > -1) {
				sendAction(10, kreditChosed[0], kreditSel, 0);
				kreditChosed[0] = kreditChosed[1] = -1;
			}
			if (ke == 9 && (kreditChosed[0] > -1) && (kreditChosed[1] > -1)) {

				sendAction(11, kreditChosed[0], kreditSel, kreditChosed[1]);
				kreditChosed[0] = kreditChosed[1] = -1;

			}
			repaint();
			return false;
		}

		if (ke == -10) {
			ceX = x - krediteX;
			ceY = y - krediteY;
			dragTyp = 2;
			return false;
		}

		// A wheel sector click acts only in phase 1 with a current land. The hub (-10) instead
		// starts moving the wheel.
		int kr = getKreisOver(kreisX, kreisY, x, y);

		if (kr > -1) {
			if ((phase == 1) && (currentLand > -1)) {
				sendRad(1, currentLand, kr);
			}
			repaint();
			return false;
		}

		if (kr == -10) {
			ceX = x - kreisX;
			ceY = y - kreisY;
			dragTyp = 3;
			return false;
		}

		// A click anywhere on the player bar moves it to the other side.
		if (getOverSpieler(0, 0, x, y) == -10) {
			spielerOff = 1 - spielerOff;
			repaint();
			return true;
		}

		// The land column is hit-tested in rows of co(121) starting at y 2, and a hit opens the
		// land info panel on that land.
		int sp = getLandOver(co(982) - 2, 2, x, y);
		// Button codes are phase - 1, or manoeverPhase in phase 5, and only the owner of
		// currentLand gets any.
		int kn = helper ? -1: getKnopfOver(co(771), 0, x, y); // Mausknopf
												// benutzt
		if (sp > -1) {
			linfoDisplay = true;
                        linfoSel = sp;
			repaint();
			return false;
		}

		// A click within co(16) of a factory's centre that shows an icon toggles yes and no. The
		// bomb icon is removed and sends action 11 if the region still meets setPops' condition.
		for (int i = 0; i < pops.size(); i++) {
                    Poeppel w = (Poeppel) pops.elementAt(i);
                    int ix = coMap(w.x) + mapX;
                    int iy = coMap(w.y) + mapY;
                    if (w.typ < 4) {
				ix -= co(30);
				iy -= co(40);
                    } else if (w.typ < 8) {
				ix -= co(32);
				iy -= co(30);
                    } else {
				ix -= co(27);
				iy -= co(28);
                    }
                    if (w.typ < 4 && w.icon > -1) {
			int textX = coMap(w.x) + mapX;
                        int textY = coMap(w.y) + mapY;
			if (x > textX - co(16) && y > textY - co(16)
					&& y < textY + co(16) && x < textX + co(16)) {
                            if (w.icon < 2) {
				w.icon = 1 - w.icon;
                            } else {
				w.icon = -1;
				if (w.gebiet < 30 && phase == 5
						&& (w.gebiet < currentLand * 5 || w.gebiet >= (currentLand + 1) * 5)
						&& findEinheiten((w.gebiet) / 5, w.gebiet) == 0
						&& findEinheiten(currentLand, w.gebiet) >= 3) {
                                    sendAction(11, ((w.gebiet)), currentLand,
					(currentLand << 1));
				}
                            }
                            repaint();
                            return false;
			}
                    }
		}

		// The phase 3 button sends one bit per home factory marked yes, by region % 5. For
		// example, yes on regions 11 and 13 of land 2 gives bits 1 and 3, so 10.
		if (phase == 3 && kn == 2) {
			int a = 0;
			for (int i = 0; i < pops.size(); ++i) {
                            Poeppel w = (Poeppel) pops.elementAt(i);
                            if (w.typ < 4 && w.icon == 0) {
				a |= (1 << ((w.gebiet) % 5));
                            }
			}
			sendAction(3, a, currentLand, 0);return false;
		}

		// Each import piece of the current land (colour currentLand + 8) adds one byte per unit:
		// region | 64 for fleets, | 128 for armies. For example, an army in region 12 gives 140.
		// At most three units fit in the 24 bits.
		if (phase == 4 && kn == 3) {
                    int a = 0;
                    int anz = 0;
                    for (int i = 0; i < pops.size(); ++i) {
                        Poeppel w = (Poeppel) pops.elementAt(i);
                        if (w.realTyp < 2 && w.col - 8 == currentLand) {
                            for (int j = 0; j < w.anz; ++j) {
				a |= ((w.gebiet) | (1 << (6 + w.realTyp))) << (8 * anz++);
                            }
                        }
                    }
                    sendImport(4, currentLand, a); animation = 0;return false;
		}

		// In phase 5 the button, whose code equals manoeverPhase, ends the move with action 14 and
		// drops any drag or convoy chain in progress.
		if (phase == 5 && (kn > -1) && (kn < 2)) {
                    sendAction(14, 0, currentLand, (currentLand << 1));
                    actTile = -1;
                    dragNr = -1;
                    dragTile = -1;
                    dragColor = -1;
                    moveKonvoi.removeAllElements();
                    return false;
		}

		// Finds the piece whose anchor is nearest the last mouseMove position, within a squared
		// distance of 1800 (about 42 px), and notes its kind.
		int min = 1800;
		int minSel = -1;
		int minTyp = -1;
		for (int i = 0; i < pops.size(); i++) {
                    Poeppel w = (Poeppel) pops.elementAt(i);
                    int ix = coMap(w.x) + mapX;
                    int iy = coMap(w.y) + mapY;
                    int vx = mx - ix;
                    int vy = my - iy;
                    if (vx * vx + vy * vy < min) {
			min = vx * vx + vy * vy;
			minSel = i;
			minTyp = w.realTyp;
                    }
		}

		// In phase 5 the owner may pick up an own piece of the current manoeuvre kind. During a
		// convoy chain only the chain's piece is accepted.
		if (phase == 5 && minSel > -1 && minTyp < 2
		 && minTyp == manoeverPhase && land[currentLand][2] == iAmId) {
                    Poeppel w = (Poeppel) pops.elementAt(minSel);
                    if (w.col == currentLand) {
			if (actTile > -1 && minSel != dragNr) {
                            return false;
			} else if (dragNr == -1) {
                            dragNr = minSel;
			}
			
                        
			// typ == realtyp im manöverphase
			dragTile = ((w.gebiet) << 1) | (w.realTyp);
			dragColor = currentLand;
			// The dragged image is drawn 15 px up and left of the pointer, so ceOffX and ceOffY
			// both become 15.
			ceX = x - 15;ceY = y - 15;
			ceOffX = x - ceX;
			ceOffY = y - ceY;
                    }
                    return false;
		}

		// In phase 2 a click on an empty home factory site sends action 2 with its region, and the
		// button (code 1) sends action 2 with d 1.
		if (phase == 2) {
			if (minSel > -1) {
                            Poeppel w = (Poeppel) pops.elementAt(minSel);
                            if ((w.realTyp == 2)
					&& (w.gebiet >= currentLand * 5)
					&& (w.gebiet < (currentLand + 1) * 5) && w.col == 7) {
				sendAction(2, (w.gebiet), 0, 0);
                            }
			}
			if (kn == 1) {
				sendAction(2, 0, 0, 1);
			}
		}

		// In phase 4, clicking an empty home slot adds a light-tinted import piece of that kind,
		// up to three. Clicking an import piece takes one unit back.
		if (phase == 4 && minSel > -1) {
                    Poeppel w = (Poeppel) pops.elementAt(minSel);
                    if (w.realTyp < 2
			 && w.realTyp > -1
	                 && w.gebiet >= currentLand * 5 && w.gebiet < (currentLand + 1) * 5
			 && (w.col == 7) && (anzImport < 3)) {
                            Poeppel u = new Poeppel();
                            // The second argument lets the colour exceed 7, so the piece is drawn
                            // from the import slots 86 and up.
                            u.add((locator[w.gebiet][w.realTyp] << 3) | currentLand, currentLand + 8);
                            anzImport++;
                            sortPops();
                    } else if (w.realTyp < 2 && w.realTyp > -1
				&& w.gebiet >= currentLand * 5
				&& w.gebiet < (currentLand + 1) * 5
				&& w.col == currentLand + 8
				&& (anzImport > 0)) {
                            w.remove();
                            anzImport--;
                            sortPops();
                    }
                    repaint();
		}

		// Nur für Tests

		if (helper) {
			// Helper mode: the 20 px corner cycles the symbol type and, with a modifier, dumps
			// every symbol in hex.
			if (x < 20 && y < 20) {
				setztyp++;
                                if (ev.modifiers != 0) {
                                    for (int i = 0; i < dinge.size(); ++i) {

					System.err.println(",0x"
						+ Integer.toHexString(dinge
								.elementAt(i)));
                                    }
                                }
			}
			if (setztyp >= 13) {
				setztyp = 0;
                        }
			repaint();
                        int mw = ((-mapX + x) * 175) / mapW + ((-mapY + y) * 175 / mapW) * 175;
			// A modifier click removes symbols whose position lies within co(30). A plain click
			// adds the current type at the clicked mask cell, and the list is kept sorted.
			if (x > 20 && y > 20 && !(ev.metaDown())) {
                            if (ev.modifiers != 0) {

				for (int i = 0; i < dinge.size(); ++i) {
					int w = dinge.elementAt(i);
					int c = w >> 8;
					int ix = ((c % 175) * mapW) / 175 + mapX;
					int iy = ((c / 175) * mapW) / 175 + mapY;
                                        
                                        if (x > ix - co(30) && y > iy - co(30)
						&& x < ix + co(30)
						&& y < iy + co(30)) {
                                            dinge.removeElementAt(i);
					}

				}

				return false;
                            }

                            dinge.addElement(setztyp | (mw << 8));
                            dinge.sort();
			}
		}

		return false;
	}

	/**
	 * dx and dy are pointer positions, not deltas; every branch subtracts the offset stored at
	 * mouseDown.
	 */
	public boolean mouseDrag(Event ev, int dx, int dy) {

		// A unit drag only moves the floating image; mouseUp decides the result.
		if (dragTile > -1) {
			ceX = dx - ceOffX;
			ceY = dy - ceOffY;
			repaint();
			return false;
		}

		// Panning uses the same clamps as changeMapSize, so no empty border appears.
		if (dragTyp == 0) {
			int x = dx - ceX;
			int y = dy - ceY;
			if (x > 0) {
				x = 0;
			}
			if (y > 0) {
				y = 0;
			}

			if (x + mapW < co(982)) {
				x = co(982) - mapW;
			}
			if (y + mapH < co(734)) {
				y = co(734) - mapH;
			}

			mapX = x;
			mapY = y;
			repaint();
		}

		// Panels follow the pointer clamped to the panel bounds, using the dragTyp codes listed
		// above.
		if (dragTyp > 0) {
			if (dx < 0) {
				dx = 0;
			}
			if (dy < 0) {
				dy = 0;
			}
			if (dx > myWidth()) {
				dx = myWidth();
			}
			if (dy > myHeight()) {
				dy = myHeight();
			}

			if (dragTyp == 1) {
				combatX = dx - ceX;
				combatY = dy - ceY;
			}
			if (dragTyp == 2) {
				krediteX = dx - ceX;
				krediteY = dy - ceY;
			}
			if (dragTyp == 3) {
				kreisX = dx - ceX;
				kreisY = dy - ceY;
			}
			if (dragTyp == 4) {
				linfoX = dx - ceX;
				linfoY = dy - ceY;
			}
		}
		repaint();

		return false;
	}

	/**
	 * Set by run() when it has repainted for the bubble and cleared by mouseMove, so each hover
	 * pause causes one extra repaint.
	 */
	boolean painted = false;

	/**
	 * Region 0–53, wheel sector + NUM_LOC, or -1 for nothing to show.
	 */
	int bubbleInfo = -1;

	/**
	 * Last pointer position from mouseMove. drawBubble anchors there, and mouseDown's
	 * nearest-piece search uses it instead of the click point.
	 */
	int mx = 0, my = 0;

	/**
	 * Time of the last map move. Bubbles appear 500 ms after it, and a modifier key subtracts 1000
	 * to show them at once.
	 */
	long lastMove;

	/* <====================Graphische Klassen============================> */

	/* drawCombat */

	public void drawCombat(Graphics g, int x, int y) {

		// Nothing is drawn unless setData opened the panel.
		if (!combatDisplay) {
			return;
		}

		g.drawImage(imperialImg[76], x, y, null);

		// Image 100 (nopeace.png) is used when only buttons 0 and 1 are live, otherwise 101
		// (stay.png).
		if (combatButtons == 3) {
			g.drawImage(imperialImg[100], x + co(197), y + co(74), null);
		} else {
			g.drawImage(imperialImg[101], x + co(197), y + co(74), null);
		}

		// Row combatAnz - 1 of combatPlaces holds that many x/y pairs. Rows hold 1 to 6 pairs, so
		// at most six kampf entries may be 1.
		combatAnz = 0;
		for (int i = 0; i < 6; i++) {
			if (kampf[i][0] == 1) {
				++combatAnz;
			}
			if (kampf[i][1] == 1) {
				++combatAnz;
			}
		}

		// c steps by two per entry. c/2 | 8 is the entry ordinal with bit 8, which is what the low
		// 4 bits of combatSelect and combatOver carry.
		int c = 0;
		for (int i = 0; i < 6; i++) {
			for (int k = 0; k < 2; k++) {
				if (kampf[i][k] == 1) {
					if ((c / 2 | 8) == (combatSelect & 15)) {
						g.setColor(redShine);
					} else if ((c / 2 | 8) == (combatOver & 15)) {
						g.setColor(whiteShine);
					} else {
						g.setColor(blackDisable);
					}
					g.fillOval(x + co(combatPlaces[combatAnz - 1][c] - 27), y
							+ co(combatPlaces[combatAnz - 1][c + 1] - 27),
							co(56), co(56));
					g.setColor(Color.black);
					g.drawOval(x + co(combatPlaces[combatAnz - 1][c] - 27), y
							+ co(combatPlaces[combatAnz - 1][c + 1] - 27),
							co(56), co(56));
				}
				// Kind 0 uses steine 30–35 and kind 1 steine 48–53. c advances here, after the
				// highlight above has used it.
				if (k == 0 && kampf[i][0] == 1) {
					g.drawImage(steine[30 + i],
							x + co(combatPlaces[combatAnz - 1][c++] - 27), y
									+ co(combatPlaces[combatAnz - 1][c++] - 29),
							null);
				}
				if (k == 1 && kampf[i][1] == 1) {
					g.drawImage(steine[48 + i],
							x + co(combatPlaces[combatAnz - 1][c++] - 27), y
									+ co(combatPlaces[combatAnz - 1][c++] - 27),
							null);
				}
			}
		}

		// Disabled buttons are darkened; an enabled button under the pointer gets the white shine.
		for (int i = 0; i < 3; i++) {
			if (((combatButtons >> i) & 1) == 0) {
				g.setColor(blackDisable);
				g.fillOval(x + co(combatButs[i * 2] - 30), y
						+ co(combatButs[i * 2 + 1] - 30), co(60), co(60));
			} else if (combatOver == i) {
				g.setColor(whiteShine);
				g.fillOval(x + co(combatButs[i * 2] - 30), y
						+ co(combatButs[i * 2 + 1] - 30), co(60), co(60));
			}
		}

		// Reads the viewer's pending entry, so iAmId must be 0 or higher whenever the panel is
		// open. In phase 7 it draws that land's flag and unit image.
		int koOrt = kampfGebiet;
		int koLand = (kampfActLand[iAmId] & 7);
		int koTyp = (kampfActLand[iAmId] >> 3);
                
		if (phase == 7) {
			if (koLand > -1) {
				g.drawImage(imperialImg[IM_FAHNE + koLand], x + co(20), y + co(12), co(41), co(30), null);
			}
			if (koTyp > -1) {
				g.drawImage(steineMap[24 + koTyp * 4 * 6 + koLand], x + co(20), y + co(12), co(41), co(30), null);
			}
		}

		int w;
		// The contested region's name is centred at co(110) near the bottom of the panel.
		String cityName = staedteNamen[koOrt];
		g.setFont(fontPlain);

		g.setColor(whiteShine);
		w = g.getFontMetrics().stringWidth(cityName) + co(8);
		g.fillRoundRect(x + co(110) - w / 2, y + co(200), w, g.getFontMetrics()
				.getHeight(), co(16), co(16));
		g.setColor(Color.black);
		g.drawRoundRect(x + co(110) - w / 2, y + co(200), w, g.getFontMetrics()
				.getHeight(), co(16), co(16));
		g.drawString(cityName, x + co(114) - w / 2,
				y + co(200) + g.getFontMetrics().getAscent());

	}

	/**
	 * Returns a button (0–2), -10 for the title strip, an entry code, or -1. The codes are what
	 * mouseDown and the highlights in drawCombat expect.
	 */
	public int getCombatOver(int x, int y, int mx, int my) {
		if (!combatDisplay) {
			return -1;
		}
		for (int i = 0; i < 3; i++) {
			int vx = mx - (x + co(combatButs[i * 2]));
			int vy = my - (y + co(combatButs[i * 2 + 1]));
			// The threshold is co(900), so the button radius is 30 px at width 1220 and about 21
			// px at 610.
			if (vx * vx + vy * vy < co(900) && ((combatButtons >> i) & 1) == 1) {
				return i;
			}
		}
		// The title strip is the part of the circle of radius co(110) around (110, 110) within
		// co(40) of the top.
		int vx = mx - (x + co(110));
		int vy = my - (y + co(110));
		if (vx * vx + vy * vy < co(110) * co(110) && my - y < co(40)
				&& my - y > 0) {
			return -10;
		}

		// The entry count and order match drawCombat, so the ordinal c here names the same circle
		// that was drawn.
		combatAnz = 0;
		for (int i = 0; i < 6; i++) {
			if (kampf[i][0] == 1) {
				++combatAnz;
			}
			if (kampf[i][1] == 1) {
				++combatAnz;
			}
		}
		int c = 0;
		for (int i = 0; i < 6; i++) {
			for (int k = 0; k < 2; k++) {
				if (kampf[i][k] == 1) {
					vx = mx
							- (x + co(combatPlaces[combatAnz - 1][c * 2]));
					vy = my
							- (y + co(combatPlaces[combatAnz - 1][c * 2 + 1]));
					// The result packs ordinal | 8 | land << 4 | kind << 7, with an entry radius
					// of 27 px at the reference width.
					if (vx * vx + vy * vy < co(729)) {
						return c | 8 | (i << 4) | (k << 7);
					}
					c++;
				}
			}
		}
		return -1;
	}

	/**
	 * Rows are co(121) high starting at y, with no right limit. At width 1220 and y 2, row 2
	 * covers 245 to 364.
	 */
	public int getLandOver(int x, int y, int mx, int my) {
		for (int i = 0; i < 6; i++) {
			if (mx > x && my > co(121 * i) + y
					&& my < y + co(121 * (i + 1))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only the owner of currentLand gets a code. For example, phase 4 returns 3, the value
	 * mouseDown expects for the import button.
	 */
	public int getKnopfOver(int x, int y, int mx, int my) {
		if(iAmId != land[currentLand][2])
			return -1;
		int vx = mx - (x + co(163));
		int vy = my - (y + co(40));
		if (vx * vx + vy * vy < co(900)) {
			return (phase != 5) ? phase - 1 : manoeverPhase;
		}
		return -1;
	}

	/* drawKredite */

	public void drawKredite(Graphics g, int sp, int x, int y, int kredite[][],
			int selKredit) {

		// Drawn only while setData or a flag click keeps kreditDisplay set.
		if (!kreditDisplay) {
			return;
		}

		g.drawImage(imperialImg[78], x, y, null);

		g.drawImage(imperialImg[89], x + co(10), y + co(350), null);

                //Flaggen zeichnen

		for (int i = 0; i < 6; i++) {
			g.drawImage(imperialImg[IM_FAHNE + i], x + co(25) + co(i * 85), y
					+ co(40), null);
		}

		// c and c1 count the tiles drawn so far in the free grid and the owned grid. kc records
		// where the chosen slot landed: with free slots 0, 2 and 5 and slot 5 chosen, kc[0] is 2.
		int c = 0, c1 = 0; // Zählen bestehender Kredite
		int kc[] = { -1, -1 };
		if (selKredit > -1) {

			g.setColor(new Color(colSp[selKredit]));
			for (int j = 0; j < 8; j++) {
				if (kredite[selKredit][j] == -1) {
					// Free slots fill a four-column grid rightward from (20, 110); slots held by
					// sp fill leftward and upward from (400, 235).
					int sx = x + co(20) + co((((c % 4))) * 115);
					int sy = y + co(110) + co((c / 4) * 115);
					g.fillRect(sx, sy, co(110), co(110));
					g.drawImage(imperialImg[68 + j], sx, sy, null);
					g.drawImage(imperialImg[IM_FAHNE + selKredit], sx + co(28), sy + co(4),null);
					if (kreditChosed[0] == j) {
						kc[0] = c;
					}
					c++;
				}
				if (sp > -1 && kredite[selKredit][j] == sp) {
					int sx = x + co(400) - co((((c1 % 4))) * 115);
					int sy = y + co(235) - co((c1 / 4) * 115);
					g.fillRect(sx, sy, co(110), co(110));
					g.drawImage(imperialImg[68 + j], sx, sy, null);
					g.drawImage(imperialImg[IM_FAHNE + selKredit],
							sx + co(28), sy + co(4), null);
					if (kreditChosed[1] == j) {
						kc[1] = c1;
					}
					c1++;
				}
			}
		}
		if (kreditChosed[0] >= 0 && kc[0] > -1) {
			g.setColor(whiteShine);
			g.fillRoundRect(x + co(20) + co((kc[0] % 4) * 115), y + co(110)
					+ co((kc[0] / 4) * 115), co(110), co(110), co(16), co(16));
			g.setColor(Color.black);
			g.drawRoundRect(x + co(20) + co((kc[0] % 4) * 115), y + co(110)
					+ co((kc[0] / 4) * 115), co(110), co(110), co(16), co(16));
		}
		if (kreditChosed[1] >= 0 && kc[1] > -1) {
			g.setColor(whiteShine);
			g.fillRoundRect(x + co(400) - co((kc[1] % 4) * 115), y + co(235)
					- co((kc[1] / 4) * 115), co(110), co(110), co(16), co(16));
			g.setColor(Color.black);
			g.drawRoundRect(x + co(400) - co((kc[1] % 4) * 115), y + co(235)
					- co((kc[1] / 4) * 115), co(110), co(110), co(16), co(16));
		}
		// buttons

		if (phase > 0 && krediteOver >= 0 && krediteOver < 6) {
			// In phase 0 the land is fixed to currentLand, so hovering the flags is highlighted
			// only in later phases.
			g.setColor(whiteShine);
			g.fillRoundRect(x + co(20) + co(krediteOver * 85), y + co(35), co(85),
					co(65), co(16), co(16));
			g.setColor(Color.black);
			g.drawRoundRect(x + co(20) + co(krediteOver * 85), y + co(35), co(85),
					co(65), co(16), co(16));
		}

		// Buttons 8, 9 and 10 get the white shine while hovered.
		g.setColor(whiteShine);
		if (krediteOver == 8) {
			g.fillRoundRect(x + co(300), y + co(358), co(86), co(35), co(16),
					co(16));
		}
		if (krediteOver == 9) {
			g.fillRoundRect(x + co(396), y + co(358), co(120), co(35), co(16),
					co(16));
		}
		if (krediteOver == 10) {
			g.fillRoundRect(x + co(18), y + co(358), co(120), co(35), co(16),
					co(16));
		}

		// Nicht verfügbare Bereiche abdunkeln
		g.setColor(blackDisable);
		// In phase 0 the trade button is always darkened. Buy and close are darkened unless this
		// player bids, and every other land is darkened.
		if (phase == 0) {
			g.fillRoundRect(x + co(396), y + co(358), co(120), co(35), co(16),
					co(16));
			if (actBieter != iAmId) {
				g.fillRoundRect(x + co(300), y + co(358), co(86), co(35),
						co(16), co(16));
				g.fillRoundRect(x + co(18), y + co(358), co(120), co(35),
						co(16), co(16));
			}
			// Land auswählen
			for (int k = 0; k < 6; k++) {
				if (k != currentLand) {
					g.setColor(blackDisable);
					g.fillRoundRect(x + co(20) + co(k * 85), y + co(35),
							co(85), co(65), co(16), co(16));
					g.setColor(Color.black);
					g.drawRoundRect(x + co(20) + co(k * 85), y + co(35),
							co(85), co(65), co(16), co(16));
				}
			}
		}
	}

	/**
	 * Codes: -10 title strip, 0–5 flags (phase above 0), 11–18 free slot, 20–27 own slot, 30 the
	 * chosen slot again, 8/9/10 buttons. -2 is elsewhere inside the panel, which absorbs the
	 * click, and -1 is outside.
	 */
	public int getKrediteOver(int x, int y, int mx, int my) {

		if (!kreditDisplay) {
			return -1;
		}

		if (mx > x && mx < x + co(540) && my - y < co(40) && my - y > 0) {
			return -10;
		}

		if (phase > 0 && mx > x + co(25) && my > y + co(40) && mx < x + co(535)
				&& my < y + co(90)) {
			// The flag index is (mx - x - co(25)) / co(85), e.g. 300 px into the panel at width
			// 1220 gives 275 / 85 = 3.
			return (mx - x - co(25)) / co(85);
		}

		int c = 0, c1 = 0; // Zählen bestehender Kredite
		// Walks the slots in the same order as drawKredite, so the grid positions match what is on
		// screen.
		if (kreditSel > -1) {
			for (int j = 0; j < 8; j++) {
				if (kredite[kreditSel][j] == -1) {
					if (mx > x + co(20) + (co((((c % 4))) * 115))
							&& mx < x + co(20) + (co((((c % 4) + 1)) * 115))
							&& my > y + co(110) + (co(((c / 4)) * 115))
							&& my < y + co(110) + (co(((c / 4) + 1) * 115))) {
						return (kreditChosed[0] != j) ? j + 11 : 30;
					}
					c++;
				}
				if (kredite[kreditSel][j] == iAmId) {
					if (mx > x + co(400) - (co((((c1 % 4))) * 115))
							&& mx < x + co(400) - (co(((((c1 % 4)) - 1)) * 115))
							&& my > y + co(235) - (co(((c1 / 4)) * 115))
							&& my < y + co(235) - (co((((c1 / 4) - 1)) * 115))) {
						return (kreditChosed[1] != j) ? j + 20 : 30;
					}
					c1++;
				}
			}
		}

		// Buy and close respond only to the bidder; trade responds in any phase above 0.
		if (my > y + co(358) && my < y + co(393)) {
			if (actBieter == iAmId && mx > x + co(300) && mx < x + co(386)) {
				return 8;
			}
			if (phase > 0 && mx > x + co(396) && mx < x + co(516)) {
				return 9;
			}
			if (actBieter == iAmId && mx > x + co(18) && mx < x + co(138)) {
				return 10;
			}
		}

		// The full co(540) by co(424) panel returns -2, so clicks on empty areas do not fall
		// through to the map.
		if (mx > x && mx < x + co(540) && my - y < co(424) && my - y > 0) {
			return -2;
		}

		return -1;
	}

	/* drawLinfo */
	boolean linfoDisplay = false;

	/**
	 * Same frame as the bond panel but read-only. Free slots are on the left and every taken slot
	 * on the right with its owner's name, plus the donation controls.
	 */
	public void drawLinfo(Graphics g, int sp, int x, int y, int kredite[][],
			int selKredit) {

		if (!linfoDisplay) {
			return;
		}

		g.drawImage(imperialImg[78], x, y, null);

		g.drawImage(imperialImg[90], x + co(10), y + co(350), null);

		for (int i = 0; i < 6; i++) {
			g.drawImage(imperialImg[IM_FAHNE + i], x + co(25) + co(i * 85), y
					+ co(40), null);
		}

		int c = 0, c1 = 0; // Zählen bestehender Kredite

		if (selKredit > -1) {
			for (int j = 0; j < 8; j++) {
				g.setColor(new Color(colSp[selKredit]));
				if (kredite[selKredit][j] == -1) {
					int sx = x + co(20) + co((((c % 4))) * 115);
					int sy = y + co(110) + co((c / 4) * 115);
					g.fillRect(sx, sy, co(110), co(110));
					g.drawImage(imperialImg[68 + j], sx, sy, null);
					g.drawImage(imperialImg[IM_FAHNE + selKredit], sx
							+ co(28), sy + co(4), null);
					c++;
				}
				// Any owner counts here, unlike drawKredite, which shows only the viewer's own
				// bonds.
				if (kredite[selKredit][j] != -1) {
					int sx = x + co(400) - co((((c1 % 4))) * 115);
					int sy = y + co(235) - co((c1 / 4) * 115);
					g.fillRect(sx, sy, co(110), co(110));
					g.drawImage(imperialImg[68 + j], sx, sy, null);
					g.drawImage(imperialImg[IM_FAHNE + selKredit], sx
							+ co(28), sy + co(4), null);
					drawSizedBorderdString(g, Color.white, Color.black,
							spielerName[kredite[selKredit][j]], sx, sy + co(4),
							co(110));
					c1++;
				}
			}
		}

		if (linfoOver >= 0 && linfoOver < 6) {
			g.setColor(whiteShine);

			g.fillRoundRect(x + co(20) + co(linfoOver * 85), y + co(35), co(85),
					co(65), co(16), co(16));
			g.setColor(Color.black);
			g.drawRoundRect(x + co(20) + co(linfoOver * 85), y + co(35), co(85),
					co(65), co(16), co(16));
		}

		// The donation amount is centred on x + co(288) in the large font.
		g.setFont(fontLarge);
		g.setColor(Color.black);
		String spendeText = "" + linfoSpende;
		g.drawString(spendeText, x + co(288)
				- g.getFontMetrics().stringWidth(spendeText) / 2, y + co(384));

		g.setColor(whiteShine);
		if (linfoOver == 11) {
			g.fillOval(x + co(230), y + co(357), co(18), co(18));
		}
		if (linfoOver == 12) {
			g.fillOval(x + co(230), y + co(377), co(18), co(18));
		}
		if (linfoOver == 9) {
			g.fillRoundRect(x + co(396), y + co(358), co(120), co(35), co(16),
					co(16));
		}
		if (linfoOver == 10) {
			g.fillRoundRect(x + co(18), y + co(358), co(120), co(35), co(16),
					co(16));
		}

		// With no land selected, or for a spectator, the +/- controls and the send button are
		// darkened to match getLinfoOver, which ignores them then.
		if (linfoSel == -1 || iAmId == -1) {
			g.setColor(blackDisable);
			g.fillOval(x + co(230), y + co(357), co(18), co(18));
			g.fillOval(x + co(230), y + co(377), co(18), co(18));
			g.fillRoundRect(x + co(396), y + co(358), co(120), co(35), co(16),
					co(16));
		}

	}

	/**
	 * Codes: -10 title strip, 0–5 lands, 11 upper and 12 lower half of the +/- column, 9 send, 10
	 * close, -2 inside the panel, -1 outside.
	 */
	public int getLinfoOver(int x, int y, int mx, int my) {

		if (!linfoDisplay) {
			return -1;
		}

		if (mx > x && mx < x + co(540) && my - y < co(40) && my - y > 0) {
			return -10;
		}

		if (mx > x + co(25) && my > y + co(40) && mx < x + co(535)
				&& my < y + co(90)) {
			return (mx - x - co(25)) / co(85);
		}
		if (my > y + co(358) && my < y + co(393)) {
			if (linfoSel > -1 && iAmId > -1) {
				// The +/- column is split at y + co(377); a point exactly on that line matches
				// neither.
				if (mx > x + co(228) && mx < x + co(250) && my < y + co(377)) {
					return 11;
				}
				if (mx > x + co(228) && mx < x + co(250) && my > y + co(377)) {
					return 12;
				}
				if (mx > x + co(396) && mx < x + co(516)) {
					return 9;
				}
			}

			// Close works even for spectators and with no land selected.
			if (mx > x + co(18) && mx < x + co(138)) {
				return 10;
			}
		}

		if (mx > x && mx < x + co(540) && my - y < co(424) && my - y > 0) {
			return -2;
		}

		return -1;
	}

	/* drawLeiste */
	public void drawLeiste(Graphics g) {

		// drawn marks lands already painted as part of a shared stack, so each position is drawn
		// once.
		boolean drawn[] = new boolean[6];

		for (int i = 0; i < 6; i++) {
			if (!drawn[i]) {
				int c = 0;
				for (int j = 0; j < 6; j++) {
					if (land[j][0] == land[i][0]) {
						c++;
					}
				}
				// Track position to layout x: 0 gives 38, 25 gives 1180, others 98 + 44*(pos-1),
				// e.g. 10 gives 494.
				int we = land[i][0];
				// A land alone on its spot uses the large token 6 + land. Several share one shadow
				// and stack small tokens 45 + land 8 px apart.
				if (c == 1) {
					g.drawImage(imperialImg[12], co(we == 0 ? 38 :
									(we == 25 ? 1180
									: (98 + 44 * (we - 1))) - 20),
						co(744) - 2, null);

					g.drawImage(imperialImg[6 + i], co(we == 0 ? 38
							: ((we == 25 ? 1180
									: (98 + 44 * (we - 1)))) - 16),
							co(728) - 2, null);
				} else {
					g.drawImage(imperialImg[12], co(we == 0 ? 38 :
						(we == 25 ? 1180
									: (98 + 44 * (we - 1))) - 20),
						co(744) - 2, null);
					int h = 0;
					for (int j = 0; j < 6; j++) {
						if (land[j][0] == land[i][0]) {
							drawn[j] = true;
							g.drawImage(imperialImg[45 + j], co(we == 0 ? 38 :
							(we == 25 ? 1180
										: (98 + 44 * (we - 1))) - 16),
											co(738 - (h++) * 8) - 2, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws one player row at y. The x argument is replaced by the side chosen with spielerOff.
	 */
	public void drawSpieler(Graphics g, int x, int y, int sp) {

		x = (spielerOff == 0 ? 2 : co(974) - co(416));
		g.setFont(fontDefault);
		g.drawImage(imperialImg[52], x, y - co(32), null);

		g.drawImage(imperialImg[51], x, y - co(4),
				co(416), co(4), null);
		g.drawImage(imperialImg[51], x, y - co(36),
				co(416), co(4), null);
		g.setColor(new Color(0x00F2EF80));
		if (spielerOff == 0) {
			g.drawLine(x + co(416), y - co(36), x + co(416), y - co(4));
		}
		if (spielerOff == 1) {
			g.drawLine(x, y - co(36), x, y - co(4));
		}

		String s1 = spielerName[sp];
		String s2 = "";
		int w = 0;
		// Money is shown only in this client's own row during a running game, and w reserves its
		// width next to the name.
		if (iAmId == sp && laufendesSpiel) { // Geld
			w = g.getFontMetrics().stringWidth((geld) + localStrings[3]);
			s2 = (geld) + localStrings[3];
		}
		// The active player is wrapped in marker strings: the bidder in phases 0 and 10, the owner
		// of currentLand in phases 1–9.
		if ((phase == 0 && actBieter == sp) || (phase == 10 && sp == actBieter)
				|| (phase > 0 && phase < 10 && sp == land[currentLand][2])) {
			s1 = localStrings[11]+ s1 + localStrings[12];
		}
		// After the game the row shows the name with points instead.
		if (!laufendesSpiel) {
			s1 = spielerName[sp] + localStrings[1] + spielerPunkte[sp] + localStrings[2];
		}

		drawSizedBorderdString(g, (sp == investor) ? Color.red : Color.white,
				Color.black, s1, x + 2, y - co(12), co(220) - w);
		drawSizedBorderdString(g, (sp == investor) ? Color.red : Color.white,
				Color.black, s2, x + co(214) - w + 2, y - co(12), w);

		// Six translucent cells, one per land, show the total value of bonds sp holds in that
		// land, or the interest while spielerOver is -10.
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(colSp[i] | 0x80000000, true));
			g.fillRect(x + co(224 + (32) * i), y - co(32), co(32), co(28));

			g.drawImage(imperialImg[53 + ((sp == i) ? 1 : 0)], x
					+ co(224 + (32) * i), y - co(32), null);

			int kreditSum = 0;
			for (int j = 0; j < kredite[i].length; j++) {
				if (kredite[i][j] == sp) {
					kreditSum += (spielerOver == -10) ? kreditZins[j]
							: kreditWert[j];
				}
			}
			drawSizedBorderdString(g, new Color(colSp[i]), Color.black, ""
					+ kreditSum,
					x + co(224 + (32) * i + 16)
							- g.getFontMetrics().stringWidth(kreditSum + "") / 2,
					y - co(8), co(220));
		}

		// While hovering, an extra header row is drawn one row above the top player, at the y that
		// row index anzMitSpieler would have.
		if (spielerOver == -10) {

			x = (spielerOff == 0 ? 2 : co(974) - co(416));
			y = co(734 - 32 * anzMitSpieler) - 2;
			g.setFont(fontDefault);
			g.drawImage(imperialImg[52], x, y - co(32), null);

			g.drawImage(imperialImg[51], x, y - co(4),
					co(416), co(4), null);
			g.drawImage(imperialImg[51], x, y
					- co(36), co(416), co(4), null);
			g.setColor(new Color(0x00F2EF80));
			if (spielerOff == 0) {
				g.drawLine(x + co(416), y - co(36), x + co(416),
						y - co(4));
			}
			if (spielerOff == 1) {
				g.drawLine(x, y - co(36), x, y - co(4));
			}

			drawSizedBorderdString(g, Color.white, Color.black, localStrings[13], x + 2, y
					- co(12), co(220));
			for (int i = 0; i < 6; i++) {
				g.setColor(new Color(colSp[i] | 0x80000000, true));
				g.fillRect(x + co(224 + (32) * i), y - co(32), co(32), co(28));
				g.drawImage(imperialImg[53 + (sp == i ? 1 : 0)], x
						+ co(224 + (32) * i), y - co(32), null);
			}
		}
	}

	/**
	 * The whole bar of anzMitSpieler rows returns -10; the header row drawn while hovering lies
	 * above this range.
	 */
	public int getOverSpieler(int x, int y, int mx, int my) {
		int spielerPosX = spielerOff == 0 ? 2 : co(974) - 2 - co(416);
		if (mx > spielerPosX && my > co(734 - 32 * anzMitSpieler) - 2
				&& my < co(734) && mx < spielerPosX + co(416)) {
			return -10;
		}
		return -1;
	}

	/* drawKreis */
	public void drawKreis(Graphics g, int x, int y) {

		// Flags sit on a radius-80 ring starting at -1.2 radians and stepping PI/4 per wheel
		// position. Lands sharing a position stack like on the track.
		g.drawImage(imperialImg[43], x - co(110), y - co(110), null);
		g.drawImage(imperialImg[44], x - co(110),
				y - co(110), null);
		boolean drawn[] = new boolean[6];
                
                //Flaggen auf dem Kreis verteilen

		for (int i = 0; i < 6; i++) {
			if (!drawn[i]) {
				int c = 0;
				int ix = x
						+ co((int) (Math.cos((Math.PI * land[i][1] / 4.0) - 1.2) * 80 - 20));

				int iy = y
						+ co((int) (Math.sin((Math.PI * land[i][1] / 4.0) - 1.2) * 80 - 20));

				// A land off the wheel (-1) goes to a fixed spot, the same one getCoor uses for
				// kind 3.
				if (land[i][1] == -1) {
					ix = x
							+ co((int) (Math
									.cos(((0 * Math.PI / 4.0) - 1.2)) * 80 - 50));
					iy = y
							+ co((int) (Math
									.sin(-0.021902754903827537)
									* 80 - 20));
				}

				for (int j = 0; j < 6; j++) {
					if (land[j][1] == land[i][1]) {
						c++;
					}
				}
				if (c == 1) {
					g.drawImage(imperialImg[12], ix, iy, null);
					g.drawImage(imperialImg[6 + i], ix + co(4),
							iy - co(16), null);
				} else if (c > 1) {
					g.drawImage(imperialImg[12], ix, iy, null);
					int h = 0;
					for (int j = 0; j < 6; j++) {
						if (land[j][1] == land[i][1]) {
							drawn[j] = true;
							g.drawImage(imperialImg[45 + j], ix + co(4),
									iy + co(-6 - h++ * 8), null);
						}
					}
				}
			}
		}
	}

	/**
	 * The hub (radius co(40)) returns -10 for dragging and is tested before the sectors. Otherwise
	 * -1 means no sector.
	 */
	public int getKreisOver(int x, int y, int mx, int my) {
		int vx = mx - x;
		int vy = my - y;
		if (vx * vx + vy * vy < co(40) * co(40)) {
			return -10;
		}

		if (mx > x - co(110) && mx < x + co(110) && my > y - co(110)
				&& my < y + co(110)) {
			// The pointer is converted to 1220-scale units inside the 220-unit square and then to
			// a 44×44 mask cell, 5 units per cell. For example, (60, 30) gives 12 + 6*44 = 276.
			int sx = ((mx - (x - co(110))) * 1220) / myWidth();
			int sy = ((my - (y - co(110))) * 1220) / myWidth();
			int mw = sx * 44 / 220 + (sy * 44 / 220) * 44;
			// A cell counts only when its low byte is nonzero and bits 4–7 are below 9. The result
			// is those bits minus 1, so sectors come out as 0–7.
			if ((maskeS[mw] & 255) > 0 && (maskeS[mw] >> 4 & 15) < 9) {
				return (maskeS[mw] >> 4 & 15) - 1;
			}
		}

		return -1;
	}

	/* drawLand */

	public void drawLand(Graphics g, int x, int y, int sp) {

		// Points are shown minus 5 and clamped to 0–10, e.g. 12 points select image 7 from each of
		// the y and b sets.
		int stufe = land[sp][4] - 5;
		if (stufe < 0) {
			stufe = 0;
		}
		if (stufe > 10) {
			stufe = 10;
		}

		g.drawImage(steine[sp], x, y, null);

		g.setColor(new Color(colSp[sp] | 0x80000000));

		g.setFont(fontPlain);

		int strWi = co(236);

                // Kreditwerte werden angezeigt bzw. Schuldenanteile farbig hinterlegt

		if (land[sp][2] > -1) {
			// Bonds held by the land's owner appear as numbered boxes (slot + 1) laid right to
			// left from the highest slot. strWi shrinks so the name stops before them; for
			// example, slots 7 and 2 put 8 rightmost with 3 beside it.
			int w = g.getFontMetrics().stringWidth("0") + co(4);

			int c = 1;
			for (int i = 7; i >= 0; i--) {
				if (kredite[sp][i] == land[sp][2]) {
					g.setColor(new Color(colSp[sp]));
					strWi = co(236) - (c * w + co(c * 2));
					g.fillRect(x + co(236) - (c * w + co(c * 2)),
							y + co(4), w, co(20));
					g.setColor(Color.BLACK);
					g.drawString((i + 1) + "", x + co(238)
							- (c * w + co(c * 2)), y + co(20));
					c++;
				}
			}
		}

		g.setColor(new Color(colSp[sp] | 0x80000000));
		g.setFont(fontDefault);

                // Dann noch den Namen malen

		String s = (land[sp][2] == -1) ? localStrings[14] : spielerName[land[sp][2]];
		if (sp == currentLand) {
			s = localStrings[9] + s + localStrings[10];
		}
		drawSizedString(g, s, x + co(4), y + co(20), strWi);

		// für Einheiten, Flotte und Armee jeweils den leeren Marker drüber malen

		for (int i = 0; i < 16; ++i) {
			// i covers fleet slots first, then army slots. With 6 fleet slots, i 0–5 read fleets
			// and i 6–15 read army slots 0–9. Each free slot gets its empty marker.
			int typ = (i >= einheiten[sp][0].length) ? 0 : 1;
			if (einheiten[sp][typ ^ 1][i - (typ ^ 1) * einheiten[sp][0].length] == -1) {
				g.drawImage(steine[sp + (typ == 0 ? 6 : 12)], x
						+ co(114 + (i % 4) * 30), y + co(34 + (i / 4) * 20),
						null);
			}
		}

                // Ten flag tokens minus the regions flagged by this land; with more than ten flags
                // none are drawn.
                int c=10;
                for(int i=0;i<gebiete.length;i++) if(gebiete[i][0]==sp) c--;
                for(int i=0;i<c;i++){
                        g.drawImage(steine[sp+18], x + co(94 + (i % 2) * 8), y + co(34 + (i / 2) * 8), null);
                }

		g.drawString("" + land[sp][3] + localStrings[3], x + co(4), y + co(112));

		// The current land gets a white shine and frame over its unit area.
		if (sp == currentLand) {
			// Hervorhebung
			g.setColor(whiteShine);
			g.fillRect(x, y + co(27), co(238), co(94));
			g.setColor(Color.white);
			g.drawRect(x, y + co(27), co(238), co(94));
		}

		g.drawImage(imperialImg[IM_FAHNE + sp], x + co(6), y + co(21), null);

		g.drawImage(imperialImg[19 + stufe], x + co(2), y + co(65), null);
		g.drawImage(imperialImg[30 + stufe], x + co(56), y + co(65), null);
	}

	/* drawZoomButton */
	// Nur kleiner Button, Lupe, +/-

	int zoomOver = -1;

	int zoomX = 4;

	int zoomY = 4;

	/**
	 * Draws into backG rather than g, so it works only during paint after backG has been taken.
	 */
	public void drawZoomButton(Graphics g, int x, int y) {
		backG.drawImage(imperialImg[79], x, y, null);
		backG.setColor(whiteShine);
		if (zoomOver == 0) {
			backG.fillOval(x + co(3), y + co(3), co(24), co(24));
		}
		if (zoomOver == 1) {
			backG.fillOval(x + co(36), y + co(3), co(24), co(24));
		}
	}

	/**
	 * Two buttons of radius co(144) squared, about 12 px at width 1220, centred co(15) and co(49)
	 * from the corner.
	 */
	public int getZoomOver(int x, int y, int mx, int my) {
		int vx = mx - (x + co(15));
		int vy = my - (y + co(15));
		if (vx * vx + vy * vy < co(144)) {
			return 0;
		}
		vx = mx - (x + co(49));
		if (vx * vx + vy * vy < co(144)) {
			return 1;
		}
		return -1;
	}

	/**
	 * Builds a tooltip above the pointer with the region text or a rosette name, plus one row of
	 * unit icons per land present. The width is the widest line plus padding, or more if a unit
	 * row is wider.
	 */
	public void drawBubble(Graphics g, int bubbleNr, int x, int y) {

		int wid = 10;

		String[] bte;
		if (bubbleNr >= NUM_LOC) {
                    bte = new String[] { rosetteNamen[bubbleNr - NUM_LOC] };
		} else {
                    bte = bubbleText[bubbleNr];
		}

		int hi = bte.length;
		for (int i = 0; i < hi; ++i) {
			if (i == 0) {
				g.setFont(fontDefault);
			} else {
				g.setFont(fontPlain);
			}
			if (wid < g.getFontMetrics().stringWidth(bte[i])) {
				wid = g.getFontMetrics().stringWidth(bte[i]);
			}
		}

                wid += (bubbleNr >= NUM_LOC) ? co(15) : co(47);
		int hig = hi * (g.getFontMetrics().getHeight());

		// A home region starts with its land's flag (region / 5). A flag piece in the region
		// overrides it.
		int fahne = -1;
		if (bubbleNr < 30) {
			fahne = bubbleNr / 5;
		}

		Vector v = gatherPops(bubbleNr);

		int amount[][] = new int[6][2];
		int friedlich[][] = new int[6][2];
		int moved[][] = new int[6][2];
		int used[][] = new int[6][2];

		// Placeholders (col 7) and imports (8 and up) are left out. Index 0 collects armies and
		// index 1 fleets, through 1 - realTyp.
		for (int i = 0; i < v.size(); i++) {
                    Poeppel w = (Poeppel) v.elementAt(i);
                    if ((w.realTyp < 2) && w.typ != 12 && w.col < 7) {
			amount[w.col][1 - w.realTyp] += w.anz;
			friedlich[w.col][1 - w.realTyp] += w.friedlich;
			moved[w.col][1 - w.realTyp] += w.bewegt;
			used[w.col][1 - w.realTyp] += w.convoyBenutz;
                    }
                    if (w.typ == 12) {
				fahne = w.col;
                    }
		}

		int rows = 0;
		int hiw = 0;
		for (int i = 0; i < 6; ++i) {
                    int hiwt = amount[i][0] + amount[i][1];
                    if (hiwt > 0) {
			rows++;
                    } // rows not null
                    if (hiwt > hiw) {
			hiw = hiwt;
                    }
		}

                hig += co(30) * rows;
                if (hiw * co(30) + co(16) > wid) wid = hiw * co(30) + co(16);

		// The box is moved up by its full height and left if it would pass the right edge.
		y -= hig;

		if (x + wid > myWidth()) {  // Verschieben
			x = myWidth() - 4 - wid;
		}

		drawShadow(g, x + co(6), y + co(6), wid, hig);

		g.setColor(new Color(255, 255, 255, 160));

		g.fillRect(x, y, wid, hig);
		g.setColor(Color.black);
		g.drawRect(x, y, wid, hig);

		for (int i = 0; i < hi; ++i) {

			if (i == 0) {
				g.setFont(fontDefault);
			} else {
				g.setFont(fontPlain);
			}

                        g.drawString(bte[i], x + co(8), y + i * (g.getFontMetrics().getHeight()) + g.getFontMetrics().getAscent());
			
		}

		// Rosette bubbles have only text.
		if (bubbleNr >= NUM_LOC) {
			return;
		}

		if (fahne > -1) {
			g.drawImage(imperialImg[IM_FAHNE + fahne], x + wid - co(8)
					- co(27), y + co(8), co(27), co(20), null);
		}

		// Each land's row shows armies first, then fleets after them. The first friedlich, moved
		// and used icons are marked with overlays, and empty lands take no row.
		int cRow = co(32);
		for (int i = 0; i < 6; i++) {
			for (int ix = 0; ix < amount[i][0]; ix++) {
				g.drawImage(steine[i + 6],
						x + co(8 + ix * 30), y + cRow, null);
				if (ix < friedlich[i][0]) {
                                    g.drawImage(imperialImg[95],
					 x + co(8 + ix * 30),
					 y + cRow - co(6), co(22), co(20), null);
				}
				if (ix < moved[i][0]) {
                                    g.drawImage(imperialImg[96],
					 x + co(8 + ix * 30), y + cRow, null);
				}
				if (ix < used[i][0]) {
                                    g.drawImage(imperialImg[97],
					x + co(8 + ix * 30), y + cRow, null);
				}
			}
			for (int ix = 0; ix < amount[i][1]; ix++) {
                            int sx = ix + amount[i][0];
                            g.drawImage(steine[i + 12],
				x + co(8 + sx * 30), y + cRow, null);
                            if (ix < friedlich[i][1]) {
				g.drawImage(imperialImg[95],
					x + co(8 + sx * 30),
					y + cRow - co(6), co(22), co(20), null);
                            }
                            if (ix < moved[i][1]) {
				g.drawImage(imperialImg[96], x
					 + co(8 + sx * 30), y + cRow, null);
                            }
                            if (ix < used[i][1]) {
				g.drawImage(imperialImg[97],
					x + co(8 + sx * 30), y + cRow, null);
                            }
			}
                        if (amount[i][0] + amount[i][1] > 0) cRow += co(30);
		}
	}

	/**
	 * Collects the pieces whose region is id, including placeholders and flags.
	 */
	public Vector gatherPops(int id) {
		Vector ret = new Vector();
		for (int i = 0; i < pops.size(); i++) {
                    Poeppel w = (Poeppel) pops.elementAt(i);
                    if (w.gebiet == id) {
			ret.addElement(w);
                    }
		}
		return ret;
	}

	/**
	 * True while images are being rebuilt; paint then shows the loading text.
	 */
	boolean scaling = false;

	/**
	 * Offscreen graphics from master, valid only during paint. drawZoomButton and drawObj's shadow
	 * draw through it.
	 */
	Graphics backG;

	/**
	 * Either shows the loading screen or draws everything in layers onto master's offscreen buffer
	 * and hands over with drawRest. The layers are map, pieces, frames, buttons, player and land
	 * panels, track, wheel, overlays, bubble, dragged piece and flights.
	 */
	public void paint(Graphics g) {

		// During a rescale a black screen with localStrings[0] is presented. If the width is
		// unchanged the call ends there; otherwise painting goes on and rescales now.
		if (scaling || oldSize != myWidth()) {
			Graphics gl = master.getOffScreenGraphics();
			gl.setColor(Color.black);
			gl.fillRect(0, 0, myWidth(), myHeight());

			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontDefault);
			gl.drawString(localStrings[0], myWidth() / 2
					- 
                    fm.stringWidth(localStrings[0]) / 2, myHeight() / 2);
			master.drawRest(g);
			if (oldSize == myWidth()) {
				return;
			}
		}
		scaling = true;
		scalePics();
		scaling = false;
		backG = master.getOffScreenGraphics();

		backG.fillRect(0, 0, myWidth(), myHeight());
		// The map is drawn at its scroll offset with a 2 px margin.
		backG.drawImage(imperialImg[0], 2 + mapX, 2 + mapY, null);

		// pops is sorted by y, so lower pieces overlap upper ones. The image corner is moved from
		// the piece anchor by a per-type amount, while the text anchor stays on the anchor itself.
		for (int i = 0; i < pops.size(); i++) {
                    Poeppel w = (Poeppel) pops.elementAt(i);
                    int ix = coMap(w.x) + mapX;
                    int iy = coMap(w.y) + mapY;
                    if (w.typ < 4) {
			ix -= coMap(30);
			iy -= coMap(40);
                    } else if (w.typ < 8) {
			ix -= coMap(32);
			iy -= coMap(30);
                    } else {
			ix -= coMap(27);
			iy -= coMap(28);
                    }
                    int textX = coMap(w.x) + mapX;
                    int textY = coMap(w.y) + mapY;
                    // Placeholders (col 7) use the untinted symbol, and flags use slot 12 + owner.
                    if (w.col == 7) {
			backG.drawImage(steineMap[w.typ], ix, iy, null);
                    } else if (w.typ == 12) {
			backG.drawImage(steineMap[12 + w.col], ix, iy, null);
                    } else if (w.typ >= 4) {
			// Units use 24 + colour, or 86 + colour - 8 for imports, plus (typ - 4) * 6. For
			// example, typ 9 of land 3 gives 57, and an import of land 3 with typ 4 gives 89.
			backG.drawImage(steineMap[(w.typ - 4) * 6
					+ ((w.col > 7) ? (w.col - 8 + 86) : (24 + w.col))], ix,
					iy, null);
			if (w.friedlich > 0) {
				backG.drawImage(steineMap[18], textX
						- coMap(23), textY - coMap(37), null);
			}
                        int wo = 0;
			// Stacks of more than one show their count in the player's colour.
			if (w.anz > 1) {
                            backG.setFont(map2Font);
                            drawBorderdString(backG, new Color(colSp[w.col]), Color.black, w.anz + "",
					textX, textY);
                            wo = backG.getFontMetrics().stringWidth(w.anz + "");
			}
			// In phases 5–8 the current land's pieces are labelled with how many moved and how
			// many used a convoy, each label placed after the previous one.
			if (phase > 4 && phase < 9 && w.col == currentLand) {
				if (w.bewegt > 0) {
					backG.setFont(map1Font);
					drawBorderdString(backG, new Color(colSp[w.col]), Color.black, localStrings[4]
									+ w.bewegt
									+ ((w.convoyBenutz == 0 ? (((w.typ == 0) ? localStrings[6] : "") + localStrings[5]) : "")),
							textX + wo, textY);
					wo += backG.getFontMetrics()
							.stringWidth(
                                                    localStrings[4]+ w.bewegt
					 + ((w.convoyBenutz == 0 ? (((w.typ == 0) ? localStrings[6]
											: "") + localStrings[5])
											: "")));
				}
				if (w.convoyBenutz > 0) {
					backG.setFont(map1Font);
					drawBorderdString(backG, new Color(colSp[w.col]), Color.black, ((w.bewegt == 0 ? (localStrings[4] + localStrings[7])
                                                    : localStrings[8]))
									+ w.convoyBenutz + localStrings[5], textX + wo,
									textY);
					wo += backG
							.getFontMetrics()
							.stringWidth(
						    	    (w.bewegt == 0 ? (localStrings[4] + localStrings[7])
										: localStrings[8])
										+ w.convoyBenutz + localStrings[5]);
				}
			}
			if (w.icon > -1) {
				backG.drawImage(imperialImg[84 + w.icon], textX
                                                - co(16), textY - co(16), null);
			}
                    } else { 	// Fabrik
			// Factories use slot 72 + typ*2 + colour, so col must be 0 or 1 here.
			backG.drawImage(steineMap[72 + w.typ * 2 + w.col],
						ix, iy, null);
			if (w.icon > -1) {
				backG.drawImage(imperialImg[84 + w.icon], textX
						- co(16), textY - co(16), null);
			}
                    }
		}

		if (helper) {
			for (int i = 0; i < dinge.size(); ++i) {
                            int w = dinge.elementAt(i);
                            int c = w >> 8;
                            int ix = ((c % 175) * mapW) / 175 + mapX;
                            int iy = ((c / 175) * mapW) / 175 + mapY;
                            if (setztyp < 4) {
				ix -= co(30);
				iy -= co(40);
                            } else if (setztyp < 8) {
				ix -= co(32);
				iy -= co(30);
                            } else {
				ix -= co(27);
				iy -= co(28);
                            }
                            if ((w & 255) == 12) {
				backG.drawImage(imperialImg[87], ix, iy, null);
                            } else {
				backG.drawImage(imperialImg[IM_MAP + (w & 255)], ix, iy, null);
                            }
			}
		}

		// The frames are drawn from unscaled originals stretched to layout sizes.
		int spielerPosX = (spielerOff == 0) ? 2 : (co(974) - 2 - co(416));
    	if (spielerOff == 0) {
			backG.drawImage(imperialOrgImg[41], 2
					+ co(416), co(734) - 2 - co(30), myWidth(),
					co(53), null);
    	}
		if (spielerOff == 1) {
			backG.drawImage(imperialOrgImg[41], 2, co(734)
					- 2 - co(30), 
			co(974) - 2 - co(416), co(53), null);
		}

		backG.drawImage(imperialOrgImg[41], co(974) - 2,
				co(734) - 2 - co(30), co(246), co(53), null);
		backG.drawImage(imperialOrgImg[42], co(982) - 2
						- co(30), 2, co(53), co(728) - 2, null);
		backG.drawImage(imperialImg[1], 2, co(735) - 2, null);

		// The button at co(771) shows the image for the current phase and, where it depends on
		// ownership, whether this client may act.
		if (phase == 3 && iAmId == land[currentLand][2]) {
			backG.drawImage(imperialImg[82], co(771), 0, null);
		}
		if ((phase == 5) || (phase == 6)||(phase == 8)) {
			if (iAmId == land[currentLand][2]) {
				backG.drawImage(
					imperialImg[80 + manoeverPhase],
						co(771), 0, null);
			} else {
				backG.drawImage(imperialImg[99], co(771), 0, null);
			}
		}
                if(phase == 7) {
                    if(iAmId>-1&&kampfActLand[iAmId]>-1) backG.drawImage(imperialImg[80+manoeverPhase], co(771), 0, null);
                    else backG.drawImage(imperialImg[99], co(771), 0, null);
                }
                if(phase == 4&&iAmId == land[currentLand][2]) backG.drawImage(imperialImg[88], co(771), 0, null);
		if (phase == 1) backG.drawImage(imperialImg[94], co(771), 0, null);
                // phase % 10 == 0 covers both bidding phases, 0 and 10.
                if (phase % 10 == 0) backG.drawImage(imperialImg[93], co(771), 0, null);
		if (phase == 2) backG.drawImage(imperialImg[91], co(771), 0, null);

                // Nur für Tests: aktueller Symboltyp

		if (helper) {
			backG.drawImage(imperialImg[IM_MAP + setztyp], 20, 20, null);
		}

		// Player rows stack upward from the bottom bar, 32 layout units each.
		for (int i = 0; i < anzMitSpieler; i++) {
                    drawSpieler(backG, spielerPosX, co(734 - 32 * i) - 2, i);
		}

		// The six land panels fill the right column in rows of co(121).
		for (int i = 0; i < 6; i++) {
                    drawLand(backG, co(982) - 2, co(121 * i) + 2, i);
		}

		drawLeiste(backG);

		drawKreis(backG, kreisX, kreisY);
		drawKredite(backG, iAmId, krediteX, krediteY, kredite, kreditSel);
		drawLinfo(backG, iAmId, linfoX, linfoY, kredite, linfoSel);
		drawCombat(backG, combatX, combatY);
		drawZoomButton(backG, zoomX, zoomY);

		// The bubble appears only after the 500 ms pause that run() also waits for.
		if (bubbleInfo > -1 && (System.currentTimeMillis() - lastMove) >= 500) {

			drawBubble(backG, bubbleInfo, mx, my);
		}

		// The dragged unit is drawn last but one, so it is above the map and the panels.
		if (dragTile > -1) {
			backG.drawImage(steineMap[24 + ((dragTile & 1) * 4 * 6)
					+ dragColor], ceX, ceY, null);
		}

		// Flight i starts animDelta*i ticks after the first and moves in a straight line to its
		// target. It is lifted by twice jiy, then held at the target once its time is over.
		if (animation == 1) {
			for (int i = 0; i < flying.length; i++) {

				int vx = (fpt[i].x - fp[i].x);
				int vy = (fpt[i].y - fp[i].y);

				// For example, at tick 10 flight 1 is 6/16 of the way along and lifted 24.
				int rjpc = jpc-(i*animDelta);
                                if(rjpc>animLength) rjpc = animLength;

				if ((rjpc >= 0) && (rjpc<=animLength)) {
					drawObj(backG, flying[i], fp[i].x
                                                + vx * rjpc / (animLength),
				fp[i].y + vy * rjpc / (animLength)
				- jiy[rjpc * 16 / animLength] * 2,
				 jiy[rjpc * 16 / animLength]);
				}
			}
		}

		master.drawRest(g);
	}

	/**
	 * Kinds 1 and 2 return 1220-scale coordinates (land panel row and player row). Kinds 3 and 4
	 * already pass through co, kind 3 ignores pos, and unknown kinds give (0, 0).
	 */
	public Point getCoor(int kind, int pos) {
		if (kind == 1) {
			return new Point(1100, pos * 122 + 61);
		}
		if (kind == 2) {
			return new Point((spielerOff == 0 ? 2 : 558), 734 - 32
					* pos - 16);
		}
		if (kind == 3) {
			return new Point(kreisX + co((int) (Math.cos((0 * Math.PI) - 1.2)
					* 80 - 50)), kreisY
					+ co((int) (Math.sin(-0.021902754903827537)
							* 80 - 20)));
		}
		if (kind == 4) {
			return new Point(co(pos == 0 ? 38 : (pos == 25 ? 1180
							: (98 + 44 * (pos - 1))) - 16), co(728) - 2);
		}
		return new Point(0, 0);
	}

    /**
     * 127 is the money image, 0–47 a bond tile of land obj / 8 and slot obj % 8 (e.g. 19 is land 2
     * slot 3), and 48–53 the small token of land obj - 48. h raises the drawing further.
     */
    public void drawObj(Graphics g, int obj, int x, int y, int h) {

			if (obj == 127) {
				drawShadow(backG, co(x - 100 + 4), co(y - 48 + 4), co(200), co(97));
				g.drawImage(imperialImg[98], co(x - 100), co(y - 48 - 3 * h), null);
			}

			if (obj >= 0 && obj < 48) {
				g.setColor(new Color(colSp[obj / 8]));
				g.fillRect(co(x - 55), co(y - 55), co(110), co(110));
				g.drawImage(imperialImg[68 + (obj % 8)], co(x - 55), co(y - 55), null);
				g.drawImage(imperialImg[IM_FAHNE + obj / 8], co(x - 55 + 26), co(y - 55 + 4), null);
			}
			if (obj >= 48 && obj <= 53) {
				g.drawImage(imperialImg[12], x - 4, y - 18, null);
                                g.drawImage(imperialImg[6 + obj - 48], x, y - 2 * h, null);
			}
		}

	/**
	 * Same as the five-argument form without lift.
	 */
	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2) {
                drawLocatedObj(g,obj,pos1,pos2,0);
        }

    public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2,int h) {

			// An object whose flight from this same start has begun is skipped, so it is not drawn
			// in two places. The start tick uses a delay of 4 per flight.
			if (animation==1) {
				for (int i = 0; i < flying.length; i++) {
					if (((jpc-(i*4))>=0) && (flying[i] == obj)
						&& (fsP1[i] == pos1) && (fsP2[i] == pos2)) {
						return;
				}
			}
		}

		Point p = getCoor(pos1, pos2);
		drawObj(g,obj,p.x,p.y,h);
	}

	/**
	 * Reports a fixed 25 MiB (26214400 bytes).
	 */
	public long getMemoryUsage() {
		return 26214400L;
	}

}
