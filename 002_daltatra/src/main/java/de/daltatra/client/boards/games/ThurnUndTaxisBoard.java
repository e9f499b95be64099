/*
 * Draws and drives the client side of a board game for up to four players on one of two maps,
 * chosen by map. Server messages reach getData, which overwrites the shared state fields (hands,
 * routes, houses per city, role status, phase) and repaints. paint then draws everything into the
 * master's off-screen graphics, scaled by mo2 and mo, which come from mode(). The mouse handlers
 * turn clicks into actions by phase and send them as packed integers through sendAktion, which
 * refuses further sends until the next state message clears gelegt. A background loop in run ticks
 * every 100 ms to time hover bubbles, repeat a warning sound and replay queued draw animations.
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
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runnable so that run can act as the timer thread for hover bubbles, the warning sound and the
 * draw animation; it loops until the inherited quit flag is set.
 */
public class ThurnUndTaxisBoard extends LocalPanel implements ClientPanel,
		Runnable {
	private static final long serialVersionUID = -4334762869455537704L;

	public ThurnUndTaxisBoard() {
	}

	/**
	 * One description table per map, filled in localInit with 10 and 11 localized entries, indexed
	 * like the bonus markers; an entry is split on '|' into bubble lines by calcBubbleText.
	 */
	String[][] beschreibung = new String[2][];

	/**
	 * Nine localized phase captions; paint picks one by phase and action flags, and shows the last
	 * one when there is no current player.
	 */
	String[] phasenName;

	/**
	 * Fetched again at the start of paint and calcBubbleText; every draw helper paints into it, so
	 * they may only run after one of those has set it.
	 */
	Graphics backG;

	/**
	 * The three fonts are rebuilt in initPics with sizes scaled by mo2 / 2, so these initial sizes
	 * only hold until then.
	 */
	Font namenFont = new Font("Helvetica", Font.PLAIN, 12);

	Font fontSmall = new Font("Helvetica", Font.PLAIN, 10);

	Font fontLarge = new Font("Helvetica", Font.PLAIN, 11);

	Color shadowBord = new Color(0x6e461b);

	Color[] brownCol = { new Color(0xe4c7a3), new Color(0xa76d2d) };

	Color[] col = { new Color(0x177217), new Color(0xfee901), new Color(
			0x2e2eab), new Color(0x9d1313), new Color(0xb59977) };

	/**
	 * Per map, card images indexed by the low five bits of a card code; on map 0 the extra last
	 * entry is drawn as the face-down card of a draw animation.
	 */
	Image[][] stadtImg;

	Image[][] routeImg;

	Image[][] markerImg;

	Image[] thurnUndTaxisImg;

	Image[] huettenImg;

	/**
	 * Index 1 + role number is the role card shown in the role bubble.
	 */
	Image[] backImg; // 0=back, 1-4=Rollen

	Image[] erwImg;

	/**
	 * Indices used elsewhere: 2 marks a lay slot, 3 is the selection glow, 9 to 13 are action
	 * buttons, 18 to 22 the coach bubble (level + 17), 23 the empty button, 24 the arrow sprite,
	 * 25 the template every house colour is derived from, 26 the start-player marker, 27 the map 1
	 * plan and 28 the horse icon. On a 1.1 runtime initPics swaps some entries for GIF files.
	 */
	String[] imageNames = new String[] { "bg.jpg", // 0
			"Trenner_oben.jpg", // 1
			"Anlegen.jpg", // 2
			"Leuchten.png", // 3
			"Trenner_unten.jpg",
			"austauschen_oben.jpg",
			"2_nehmen_oben.jpg",
			"2legen_oben.jpg",
			"Wagner_oben.jpg",
			"Weiter.jpg",
			"Werten.jpg",
			"Abriss.jpg",
			"Fertig.jpg",
			"Zurueck.jpg",
			"austauschen_unten.jpg",
			"2_nehmen_unten.jpg",
			"2legen_unten.jpg",
			"Wagner_unten.jpg",
			"Kutsche_3.jpg",
			"Kutsche_4.jpg",
			"Kutsche_5.jpg",
			"Kutsche_6.jpg",
			"Kutsche_7.jpg",
			"Button_leer.jpg",
			"Pfeile.png", // 24
			"Huette.png", // 25
			"Posthorn.jpg", // 26
			"plan.jpg", // 27
			"huf.jpg", // 28
	};

	/**
	 * Per map, marker sprite strips; index i matches bonusBed row i, the last entry is drawn for a
	 * player's last chip, and on map 1 index 11 is drawn once per free bonus a player holds.
	 */
	String[][] markerNames = new String[][] {
			{ "Ende_Marker.jpg", "noBaiern_Marker.jpg", "Baden_Marker.jpg",
					"Wuerttemberg_Marker.jpg", "Schweiz_Marker.jpg",
					"Boehmen_Marker.jpg", "Baiern_Marker.jpg", "5er_Marker.jpg",
					"6er_Marker.jpg", "7er_Marker.jpg", "Marker_Rueckseite.jpg" },
			{ "Ende_Marker.jpg", "noBaiern_Marker.jpg", "Belgien_Marker.jpg",
					"Schweiz_Marker.jpg", "Wuerttemberg_Marker.jpg",
					"Hannover_Marker.jpg", "Preussen_Marker.jpg",
					"5er_Marker.jpg", "6er_Marker.jpg", "7er_Marker.jpg",
					"8er_Marker.jpg", "Freie_Marker.jpg",
					"Marker_Rueckseite1.jpg" } };

	/**
	 * Per map, full card images in city index order, loaded from the Stadtkarten folder.
	 */
	String[][] stadtNames = new String[][] {
			{ "TH_STR_MANNHEIM.jpg", "TH_STR_CARLSRUHE.jpg",
					"TH_STR_FREIBURG.jpg", "TH_STR_STUTTGART.jpg",
					"TH_STR_ULM.jpg", "TH_STR_SIGMARINGEN.jpg",
					"TH_STR_BASEL.jpg", "TH_STR_ZUERICH.jpg",
					"TH_STR_INNSBRUCK.jpg", "TH_STR_SALZBURG.jpg",
					"TH_STR_LINZ.jpg", "TH_STR_BUDWEIS.jpg",
					"TH_STR_PILSEN.jpg", "TH_STR_LODZ.jpg",
					"TH_STR_WUERZBURG.jpg", "TH_STR_NUERNBERG.jpg",
					"TH_STR_REGENSBURG.jpg", "TH_STR_INGOLSTADT.jpg",
					"TH_STR_AUGSBURG.jpg", "TH_STR_KEMPTEN.jpg",
					"TH_STR_MUENCHEN.jpg", "TH_STR_PASSAU.jpg", "rueck.jpg" },
			{ "amsterdam.jpg", "rotterdam.jpg", "bruessel.jpg", "marburg.jpg",
					"kassel.jpg", "wuerzburg.jpg", "dresden.jpg",
					"leipzig.jpg", "weimar.jpg", "goettingen.jpg",
					"hannover.jpg", "rostock.jpg", "aachen.jpg", "coelln.jpg",
					"muenster.jpg", "halle.jpg", "berlin.jpg", "stettin.jpg",
					"cottbus.jpg", "frankfurt.jpg", "bremen.jpg",
					"hamburg.jpg", "luebeck.jpg" } };

	/**
	 * Per map, the narrow images stacked in a player's route column, in the same city order as
	 * stadtNames.
	 */
	String[][] routeNames = new String[][] {
			{ "TH_STR_MANNHEIM.png", "TH_STR_CARLSRUHE.png",
					"TH_STR_FREIBURG.png", "TH_STR_STUTTGART.png",
					"TH_STR_ULM.png", "TH_STR_SIGMARINGEN.png",
					"TH_STR_BASEL.png", "TH_STR_ZUERICH.png",
					"TH_STR_INNSBRUCK.png", "TH_STR_SALZBURG.png",
					"TH_STR_LINZ.png", "TH_STR_BUDWEIS.png",
					"TH_STR_PILSEN.png", "TH_STR_LODZ.png",
					"TH_STR_WUERZBURG.png", "TH_STR_NUERNBERG.png",
					"TH_STR_REGENSBURG.png", "TH_STR_INGOLSTADT.png",
					"TH_STR_AUGSBURG.png", "TH_STR_KEMPTEN.png",
					"TH_STR_MUENCHEN.png", "TH_STR_PASSAU.png" },
			{ "amsterdam.png", "rotterdam.png", "bruessel.png", "marburg.png",
					"kassel.png", "wuerzburg.png", "dresden.png",
					"leipzig.png", "weimar.png", "goettingen.png",
					"hannover.png", "rostock.png", "aachen.png", "coelln.png",
					"muenster.png", "halle.png", "berlin.png", "stettin.png",
					"cottbus.png", "frankfurt.png", "bremen.png",
					"hamburg.png", "luebeck.png" } };

	/**
	 * Card codes whose bits from 5 up hold 1 to 3 get overlay 3 to 5 via (code >> 5) + 2; a
	 * player's horse stack base is 6 + player id; card backs and the horse-rule pile use 10 plus a
	 * two-bit value, so indices 10 to 13.
	 */
	String[] erwNames = new String[] { "back1.jpg", "back2.jpg", "back3.jpg", // 0-2
			"horses1.png", "horses2.png", "horses3.png", // 3-5
			"back_gruen.jpg", "back_gelb.jpg", "back_blau.jpg",
			"back_rot.jpg", "glow.png", // 6-10
			"back1s.jpg", "back2s.jpg", "back3s.jpg" }; // 11-13

	/**
	 * Per map, x and y of each city at half scale; callers multiply by mo2 / 2.
	 */
	int stadtXY[][] = {
			{ 86, 38, 36, 116, 24, 208, 116, 88, 136, 166, 80, 176, 28, 264,
					76, 286, 210, 290, 382, 280, 404, 188,
					396, 92, 316, 24, 404, 20, 172, 16, 236, 56, 288, 100, 228,
					136, 196, 184, 156, 248, 264, 216, 336, 184 },
			{ 61, 101, 30, 146, 30, 213, 172, 238, 227, 213, 229, 294, 383,
					231, 326, 211, 272, 238, 204, 151, 218, 104,
					310, 21, 60, 248, 112, 207, 130, 148, 287, 157, 330, 101,
					383, 51, 395, 156, 150, 284, 154, 65, 205, 43, 248, 10 } };

	/**
	 * Offsets from a city point: entries 6 and 0 bound the click box horizontally and 3 and 1
	 * vertically, while the pair at 2 + 2c and 3 + 2c places house slot c for c from 0 to 3.
	 */
	int[] stadtWH = new int[] { 30, 30, 2, -16, 12, -8, -10, -8, // 0-7
			0, 0 // 8-9
	};

	/**
	 * Per map, x and y of each bonus marker stack at half scale, indexed like bonusBed.
	 */
	int[][] plattenXY = { { 28, 4, 28, 28, 126, 10, 100, 140, 108, 296, 380,
			148, 290, 152, 4, 4, 4, 28, 4, 52 // 0-19
			},
			{ 28, 4, 28, 28, 52, 171, 197, 271, 314, 255, 262, 63, 380, 103, 4,
					4, 4, 28, 4, 52, // 0-19
					4, 76 } // 20-21
	};

	int[] freieXY = { 160, 288, 162, 62, 210, 40, 250, 18,
	};

	/**
	 * A marker is plattenWH[0] + mode * plattenWH[2] wide and plattenWH[1] + mode * plattenWH[3]
	 * high, so it grows by one step per mode.
	 */
	int[] plattenWH = { 21, 21, 10, 10
	};

	/**
	 * Player sp's panel sits at (userXY[0] + sp % 2 * userXY[2], userXY[1] + sp / 2 * userXY[3]),
	 * a two by two grid; for sp 3 that is (263, 52) before scaling by mo2.
	 */
	int[] userXY = new int[] { 221, 2, 42, 50, // 0-3 Spielerbereiche
			2, 6, 9, 14, // 4-5 Name, 6-7 Handkarten
			9, 26, 9, 35, // 8-11 Huetten, Kutschen
			9, 45, // 12-13 Plaettchen
	};

	/**
	 * Offsets inside a player panel; route rows are spaced user2XY[7] * mo2 / 4 apart and are
	 * user2XY[6] * mo2 / 4 wide.
	 */
	int[] user2XY = new int[] { 5, 39, 8, 8, // 0-3 Plaettchen
			15, 2, 90, 26, // 4-7 Route
			17, 31 // 8-9 Posthorn
	};

	/**
	 * The six open cards form a three by two grid: origin in the first two entries, column and row
	 * step in the last two.
	 */
	int[] offenXY = new int[] { 232, 101, 24, 35 // 0-3
	};

	/**
	 * Button grid: origin in 0 and 1, button size in 2 and 3, column and row step in 4 and 5;
	 * clicks and drawing use three columns and two rows.
	 */
	int[] buttonXY = new int[] { 220, 172, 21, 11, 22, 12 // 0-3
	};

	/**
	 * Card size at mo 1: the first value is the step along a row of cards, the second the other
	 * side, which horse cards use as their width.
	 */
	int[] cardXY = new int[] { 90, 139
	};

	/**
	 * Corners of the draw pile's click box in 0 to 3, and the size of the pile icon drawn under
	 * the horse rule in 4 and 5.
	 */
	int[] stapelXY = new int[] { 288, 172, 308, 196, 15, 23 // 0-3, 4-5 Kartensymbole
	};

	/**
	 * Half-scale text positions: phase caption at entries 0 and 1, current player's name at 4 and
	 * 5.
	 */
	int[] phaseXY = new int[] { 52, 13, 46, 10, 52, 25, 25, 10
	};

	/**
	 * Per map, the leave button's position (scaled) and its width and height (unscaled).
	 */
	int[][] backXY = new int[][] { { 5, 36, 10, 16 }, { 5, 48, 10, 16 }
	};

	/**
	 * Up-arrow offset in entries 0 and 1 and down-arrow offset in 2 and 3, both relative to a
	 * player panel.
	 */
	int[] pfeilXY = new int[] { 35, 0, 35, 40, 6, 10 
	};

	/**
	 * Arrow width and height per mode, read as pfeilWH[2 * mode] and pfeilWH[2 * mode + 1]; the
	 * sprite holds the up arrow in its left half and the down arrow in its right half.
	 */
	int[] pfeilWH = new int[] { 11, 20, 16, 25, 20, 34 
	};

	/**
	 * Horse icon offset in a player panel in entries 0 and 1; x and y of the own horse stack in 2
	 * and 3.
	 */
	int erwXY[] = new int[] { 4, 28, 183, 136, 6
	};

	boolean iAmPlaying = false;

	int anzSpieler = 0;

	int round = 0;

	int phase = 0;

	int weiterDown = 0;

	/**
	 * Index 0 means the selected card fits before the route start, 1 after its end, 2 on the horse
	 * stack; setLayCard sets them.
	 */
	boolean[] layCard = new boolean[3]; // Anlegemoeglichkeiten

	int anzMitSpieler;

	int animCount = 0;

	int iAmId = -1;

	int currentPlayer = -1;

	int startSpieler = -1;

	/**
	 * Bit 1 of the packed status word from the server, so either 0 or 2.
	 */
	int wagner = 0;

	int schlussSpieler = -1;

	int anzAct = 0;

	/**
	 * Hand index of the card chosen in phase 0 for laying, or -1.
	 */
	int selCard = -1;

	/**
	 * Bit i set means hand card i is selected; in phase 0 at most one bit is set.
	 */
	int handKartenSel = 0;

	/**
	 * Bit i set means city i is chosen for a house in phase 2.
	 */
	int stadtSel = 0;

	/**
	 * Bit mask of candidate cities that may still be added to stadtSel; setUpCandidates recomputes
	 * it after every change.
	 */
	int stillPossible = 0;

	/**
	 * Per player, the first route entry shown; a panel shows seven rows and the arrows move this
	 * offset.
	 */
	int routeStart[] = new int[4];

	int mouseX = 0;

	int mouseY = 0; // aktuelle Mausposition

	/**
	 * Hover countdown in 100 ms ticks; mouse moves and presses set it to 4, and run shows the
	 * bubble once it falls to -1, about half a second after the mouse comes to rest.
	 */
	int stillC = -1;

	/**
	 * Index of the player, role or marker the bubble is about, or -1 for no bubble.
	 */
	int bubbleOn = -1;

	/**
	 * Bubble kind: 0 coach, 1 marker list, 2 route, 3 role card, 4 marker description, 5 horse
	 * stack, 6 hand backs.
	 */
	int bubbleType = -1;

	int anzKarten = 0;

	final static int mitsp = 4;

	/**
	 * X position, in scaled pixels, of the divider between the own hand and the own route; the
	 * mouse can drag it.
	 */
	int mitte = 350;

	/**
	 * X position of the draggable divider left of the own horse stack.
	 */
	int horseEnd = erwXY[2];

	String spielerName[] = new String[4];

	int spielerPunkte[] = new int[4];

	int restHuetten[] = new int[4];

	int kutsche[] = new int[4];

	int anzPlaettchen[] = new int[4];

	int anzHand[] = new int[4];

	/**
	 * Per player, the code of the last marker taken, or -1; bits from 10 up hold the marker type
	 * and pick the sprite frame.
	 */
	int lastChip[] = new int[4];

	/**
	 * Low ten bits hold the pile count; under the horse rule the bits above pick the back image
	 * drawn for the pile.
	 */
	int stapelSize = 0;

	int ablageStapelSize = 0;

	/**
	 * Either 0 or 1; it selects the row of every per-map table.
	 */
	int map = 0;

	boolean horseRule = false;

	/**
	 * Each entry holds the id of the player owning that free bonus, or -1; every match adds one to
	 * that player's marker count and points.
	 */
	int[] freiBonus = new int[4];

	/**
	 * Six open card codes, -1 for an empty place.
	 */
	int offen[] = new int[6];

	/**
	 * Markers left per type; a type with 0 left is not drawn.
	 */
	int[] anzBonus = new int[10];

	/**
	 * Card codes: the low five bits are the city index, the bits from 5 up select an overlay.
	 */
	IntVector hand = new IntVector();

	int handBacks[] = new int[4];

	/**
	 * Per player, the ordered cities of the route; setLayCard only extends it at the first or last
	 * element.
	 */
	IntVector[] route = new IntVector[4];

	IntVector plaettchen = new IntVector();

	/**
	 * City indices on which the current player may place houses in phase 2.
	 */
	IntVector candidates = new IntVector();

	IntVector siegChips[] = new IntVector[4];

	/**
	 * Per player horse cards; getData fills them only when map is 1.
	 */
	IntVector pferde[] = new IntVector[4];

	boolean endChips = false;

	/**
	 * Per city, a bit mask of the players with a house there: bit j stands for player j.
	 */
	int[] karte = new int[22];

	int[] actionDone = new int[3];

	/**
	 * Per role, -1 when absent; values above 1 draw the alternate button image and 2 also shows it
	 * to players not on turn.
	 */
	int[] roleStatus = new int[4];

	/**
	 * Flags from the server that gate clicks in phase 0 and 1 and pick the phase caption: 0 for a
	 * button, 1 for open cards and pile, 2 for laying, 3 for the second-row buttons.
	 */
	boolean[] actionPossible = new boolean[4];

	/**
	 * Which of the buttons 9 to 13 are drawn outside phases 2 and 3; entry 0 also gates action 3
	 * with value 0.
	 */
	boolean[] otherPossible = new boolean[5];

	String[] localStrings;

	boolean laufendesSpiel = false;

	/**
	 * Per map, the region of each city from 0 to 8; -1 marks a city in no region, which the
	 * selection rules treat as free.
	 */
	static final int[][] farben = new int[2][];

	/**
	 * Points per coach level, added in the end tally.
	 */
	final static int kutschenPoints[] = new int[] { 0, 2, 3, 5, 7, 10 };

	/**
	 * Per map and marker type, a triple: element 1 is the stack size used to pick the sprite
	 * frame, element 2 the extra points each chip of that type adds in getPlaettchen.
	 */
	static final int[][][] bonusBed = new int[][][] {
			{ { 0, 1, 0 }, { 1, 4, 2 }, { 2, 3, 0 }, { 2, 3, 0 }, { 2, 3, 0 },
					{ 2, 3, 1 }, { 2, 4, 1 }, { 3, 2, 0 }, { 3, 3, 0 },
					{ 3, 4, 0 } },
			{ { 0, 1, 0 }, { 1, 4, 2 }, { 2, 3, 0 }, { 2, 3, 0 }, { 2, 3, 0 },
					{ 2, 3, 0 }, { 2, 4, 2 }, { 3, 2, 0 }, { 3, 3, 0 },
					{ 3, 4, 0 }, { 3, 5, 0 } } };

	static {
		// Map 0 has 22 cities, each in a region.
		farben[0] = new int[] { 0, 0, 0, 1, 1, 2, 3, 3, 4, 5, 5, 6, 6, 7, 8,
				8, 8, 8, 8, 8, 8, 8 };
		// Map 1 has 23 cities; the last four belong to no region.
		farben[1] = new int[] { 0, 0, 1, 2, 2, 3, 4, 4, 5, 6, 6, 7, 8, 8, 8,
				8, 8, 8, 8, -1, -1, -1, -1 };
	}

	final static String[][] staedteNamen = new String[][] {
			{ "Mannheim", "Carlsruhe", "Freiburg", "Stuttgart", "Ulm",
					"Sigmaringen", "Basel", "Z\u00fcrich", "Innsbruck",
					"Salzburg", "Linz", "Budweis", "Pilsen", "Lodz",
					"W\u00fcrzburg", "N\u00fcrnberg", "Regensburg",
					"Ingolstadt", "Augsburg", "Kempten", "M\u00fcnchen",
					"Passau" },
			{ "Amsterdam", "Rotterdam", "Br\u00fcssel", "Marburg", "Kassel",
					"W\u00fcrzburg", "Dresden", "Leipzig", "Weimar",
					"G\u00f6ttingen", "Hannover", "Rostock", "Aachen",
					"C\u00f6lln", "M\u00fcnster", "Halle", "Berlin", "Stettin",
					"Cottbus", "Frankfurt", "Bremen", "Hamburg", "L\u00fcbeck" } };

	/**
	 * Per map, the neighbours of each city; setLayCard uses them to decide whether a card can
	 * extend a route end.
	 */
	final static int[][][] nachbarn = new int[][][] {
			{ { 1, 3, 14 }, { 0, 2, 3 }, { 1, 5, 6, 7 },
					{ 0, 1, 4, 5, 14, 15, 17 }, { 3, 5, 17, 18, 19 },
					{ 3, 4, 2, 7, 19 }, { 2, 7 }, { 2, 6, 5, 19 },
					{ 19, 18, 20, 9 }, { 8, 10, 20, 21 }, { 9, 21, 11 },
					{ 10, 12 }, { 13, 11, 15, 16 }, { 12 }, { 0, 3, 15 },
					{ 3, 14, 12, 16, 17 }, { 12, 15, 17, 20, 21 },
					{ 3, 4, 15, 16, 18, 20 }, { 4, 19, 20, 8, 17 },
					{ 18, 4, 5, 7, 8 }, { 16, 17, 18, 21, 8, 9 },
					{ 9, 10, 20, 16 } },
			{ { 1, 14, 20 }, { 0, 2, 12, 13, 14 }, { 1, 12 }, { 4, 13, 19 },
					{ 3, 5, 8, 9, 14, 15 }, { 4, 7, 8, 19 }, { 7, 16, 18 },
					{ 5, 6, 8, 15, 16 }, { 4, 5, 7, 15 }, { 4, 10 },
					{ 9, 14, 15, 16, 20, 21 }, { 16, 17, 22 },
					{ 1, 2, 13, 19 }, { 1, 3, 12, 14, 19 },
					{ 0, 1, 4, 10, 13, 20 }, { 4, 7, 8, 10, 16 },
					{ 6, 7, 10, 11, 15, 17, 18, 21 }, { 11, 16, 18 },
					{ 6, 16, 17 }, { 3, 5, 12, 13 }, { 0, 10, 14, 21 },
					{ 10, 16, 20, 22 }, { 11, 21 } } };

	/**
	 * mode indexes per-mode tables, mo2 multiplies coordinates and mo = mo2 / 4 scales card sizes;
	 * for mode() 1 this gives mode 0, mo2 2, mo 0.5, maxX 610 and maxY 392. initPics computes them
	 * again.
	 */
	int mode = mode() - 1;

	double mo = (mode() + 1.0) / 4.0;

	int mo2 = mode() + 1, maxX = 1220 * mo2 / 4, maxY = 784 * mo2 / 4;

	public void run() {
		while (!quit) {
			// Set when this tick changed something visible, so the repaint happens at most once
			// per tick.
			boolean nb = false;
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			// The bubble is computed from the last stored mouse position once the countdown runs
			// out.
			if (stillC >= 0) {
				stillC--;
				if (stillC <= -1) {
					showBubble(mouseX, mouseY);
				}
			}

			// getData sets warnungC to 0 when the own turn enters phase 1 or 3; after 100 ticks,
			// about ten seconds, sound 5 plays and the count starts again, until a new state sets
			// it back to 100.
			if ((phase == 1 || phase == 3) && warnungC < 100) {
				warnungC++;
				if (warnungC >= 100) {
					warnungC = 0;
					playSound(5);
				}
			}
			// justDrawn -2 means no draw animation is showing, so the next queued draw from
			// history is decoded and shown.
			if (justDrawn == -2 && history != null && history.size() > 0) {
				getBoard((Vect) history.elementAt(0));
				history.removeElementAt(0);
				// The card stays for 23 ticks, about 2.3 seconds, because it is decremented once
				// in this same tick before reaching -1.
				cardC = 22;
				nb = true;
			}
			if (cardC >= 0) {
				cardC--;
				if (cardC <= -1) {
					justDrawn = -2;
					nb = true;
				}
			}
			if (nb) {
				master.repaint();
			}
		}
	}

	protected boolean localInit() {
		// Also loads the images; the order of the sound files fixes the numbers that playSound
		// uses.
		beschreibung[0] = getStringsLocal("b0.", 10);
		beschreibung[1] = getStringsLocal("b1.", 11);
		phasenName = getStringsLocal("p", 9);
		initPics();
		return getSoundPack(
				null,
				new String[] { "abreissen.au", "ziehen.au", "legen.au",
						"werten.au", "setzen.au", "weiterwarnung.au",
						"weiter.au", "warnung.au", "ende.au" });
	}

	public void initPics() {
		// Scale values and fonts are recomputed first, because every image path below depends on
		// mode().
		mode = mode() - 1;
		mo = ((double) (mode() + 1)) / 4;
		mo2 = mode() + 1;
		maxX = 1220 * mo2 / 4;
		maxY = 784 * mo2 / 4;
		namenFont = new Font("Helvetica", Font.PLAIN, 12 * mo2 / 2);
		fontSmall = new Font("TimesRoman", Font.PLAIN, 10 * mo2 / 2);
		fontLarge = new Font("TimesRoman", Font.PLAIN, 11 * mo2 / 2);
		MediaTracker tracker = new MediaTracker(this);
		// On a 1.1 runtime, GIF files replace the PNG images of the main table and of the map 0
		// route names.
		if (System.getProperty("java.version").startsWith("1.1.")) {
			imageNames[3] = "Leuchten.gif";
			imageNames[24] = "Pfeile.gif";
			imageNames[25] = "Huette.gif";
			routeNames[0] = new String[] { "TH_STR_MANNHEIM.gif",
					"TH_STR_CARLSRUHE.gif", "TH_STR_FREIBURG.gif",
					"TH_STR_STUTTGART.gif", "TH_STR_ULM.gif",
					"TH_STR_SIGMARINGEN.gif", "TH_STR_BASEL.gif",
					"TH_STR_ZUERICH.gif", "TH_STR_INNSBRUCK.gif",
					"TH_STR_SALZBURG.gif", "TH_STR_LINZ.gif",
					"TH_STR_BUDWEIS.gif", "TH_STR_PILSEN.gif",
					"TH_STR_LODZ.gif", "TH_STR_WUERZBURG.gif",
					"TH_STR_NUERNBERG.gif", "TH_STR_REGENSBURG.gif",
					"TH_STR_INGOLSTADT.gif", "TH_STR_AUGSBURG.gif",
					"TH_STR_KEMPTEN.gif", "TH_STR_MUENCHEN.gif",
					"TH_STR_PASSAU.gif" };
		}
		thurnUndTaxisImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			thurnUndTaxisImg[i] = getImageLocal(mode() + "/" + imageNames[i]);
			tracker.addImage(thurnUndTaxisImg[i], 5);
		}
		markerImg = new Image[markerNames.length][];
		stadtImg = new Image[stadtNames.length][];
		routeImg = new Image[routeNames.length][];
		for (int k = 0; k < 2; k++) {
			markerImg[k] = new Image[markerNames[k].length];
			System.err.println("markerImg[k]=" + markerImg[k].length);
			for (int i = 0; i < markerNames[k].length; i++) {
				markerImg[k][i] = getImage(mode() + "/" + markerNames[k][i]);
				tracker.addImage(markerImg[k][i], 5);
			}
			stadtImg[k] = new Image[stadtNames[k].length];
			for (int i = 0; i < stadtNames[k].length; i++) {
				stadtImg[k][i] = getImage(mode() + "/Stadtkarten/"
						+ stadtNames[k][i]);
				tracker.addImage(stadtImg[k][i], 5);
			}
			routeImg[k] = new Image[routeNames[k].length];
			for (int i = 0; i < routeNames[k].length; i++) {
				routeImg[k][i] = getImage(mode() + "/Stadtnamen/"
						+ routeNames[k][i]);
				tracker.addImage(routeImg[k][i], 5);
			}
		}
		// Colours 0 to 3 are the players' houses, 4 to 7 their phase 2 selection preview, and 8
		// marks candidates that can no longer be added.
		int cols[] = new int[] { 0x5FA300, 0xFFFF00, 0x3939E5, 0xE71A1A,
				0x8FF332, 0xFFFF55, 0x6969FF, 0xFF4A4A, 0xAAAAAA };
		huettenImg = new Image[cols.length];
		for (int j = 0; j < cols.length; j++) {
			// Each house image is a recoloured copy of image 25, filtered through
			// ImageColorFilter.
			huettenImg[j] = createImage(new FilteredImageSource(
					thurnUndTaxisImg[j == 1 ? 25 : 25].getSource(),
					new ImageColorFilter(cols[j], j % 4 == 100)));

			tracker.addImage(huettenImg[j], 5);
		}
		String backNam[] = new String[] { "back.gif", "Amtsmann.jpg",
				"Postmeister.jpg", "Postillion.jpg", "Wagner.jpg" };
		backImg = new Image[5];
		for (int i = 0; i < backNam.length; i++) {
			backImg[i] = getImageLocal(backNam[i]);
			tracker.addImage(backImg[i], 5);
		}
		erwImg = new Image[erwNames.length];
		for (int i = 0; i < erwNames.length; i++) {
			erwImg[i] = getImage(mode() + "/" + erwNames[i]);
			tracker.addImage(erwImg[i], 5);
		}
		// checkID starts loading group 5 and waitForID blocks until all images have arrived;
		// exceptions are swallowed, so drawing starts even if loading was cut short.
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}
		for (int i = 0; i < imageNames.length; i++) {
			tracker.removeImage(thurnUndTaxisImg[i]);
		}
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < markerImg[k].length; i++) {
				tracker.removeImage(markerImg[k][i]);
			}
		}
		tracker = null;
	}

	/**
	 * Beschreibt, welche Werte von mode() unterstuetzt werden.
	 */
	public boolean hasMode(int mo) {
		// Modes 1 and 2 are always supported; mode 3 only in a standalone client.
		if (mo == 1 || mo == 2 || Client.standAlone && mo == 3)
			return true;
		return false;
	}

	/**
	 * Laedt die Bilder neu.
	 */
	public void changeBoard(BaseBoard old) {
		// The previous board is not read; the images are simply loaded again for the current
		// mode().
		initPics();
	}

	/**
	 * justDrawn holds the card code being animated (-2 for none), cardC the ticks it still shows
	 * and justDrawnPl the player whose panel shows it.
	 */
	int justDrawn = -2, cardC = 0, justDrawnPl = -1;

	/**
	 * 100 means the warning timer is idle.
	 */
	int warnungC = 100;

	/**
	 * Queue of draw messages from type 705; run takes them one at a time in order of arrival.
	 */
	Vector history = new Vector();

	public void getBoard(Vect v) {
		// The first element packs a card code in the low ten bits and the drawing player above
		// them; for example (2 << 10) | 37 gives card 37 (city 5, overlay 1) for player 2.
		justDrawn = ((Integer) v.elementAt(0)).intValue() & 0x3FF; // Nummer
		justDrawnPl = ((Integer) v.elementAt(0)).intValue() >> 10;
	}

	/**
	 * Set after an action is sent, so that a second click cannot send another; state messages 701
	 * and 706 clear it.
	 */
	boolean gelegt = false;

	/**
	 * Grab offset within the hand/route divider while it is being dragged, -1 otherwise; horseSel
	 * does the same for the horse divider.
	 */
	int mitSel = -1;

	int horseSel = -1;

	/**
	 * Elements are read in a fixed order through the counter c, so the order here must match the
	 * sender; phase is kept in oldP to notice phase changes.
	 */
	public void getData(int typ, Data dat) {
		int c = 0, oldP = phase;
		switch (typ) {
		case 700:
			anzBonus = (int[]) dat.v.elementAt(c++);
			anzPlaettchen = (int[]) dat.v.elementAt(c++);
			lastChip = (int[]) dat.v.elementAt(c++);
			spielerPunkte = (int[]) dat.v.elementAt(c++);
			restHuetten = (int[]) dat.v.elementAt(c++);
			kutsche = (int[]) dat.v.elementAt(c++);
			karte = (int[]) dat.v.elementAt(c++);

			// Once the own route has cards, the divider may not stay beyond 422.
			if (iAmId > -1 && route[iAmId].size() > 0 && mitte > 422)
				mitte = 422;
			master.repaint();
			break;
		case 701:

			// Full state: names, flags and counters, then hand and markers only for a seated
			// player, then one route per player.
			for (int j = 0; j < 4; j++)
				spielerName[j] = (String) dat.v.elementAt(c++);
			laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			round = ((Integer) dat.v.elementAt(c++)).intValue();
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			stapelSize = ((Integer) dat.v.elementAt(c++)).intValue();
			offen = (int[]) dat.v.elementAt(c++);

			if (iAmId > -1) {
				hand = (IntVector) dat.v.elementAt(c++);
				plaettchen = (IntVector) dat.v.elementAt(c++);
			}
			for (int j = 0; j < anzMitSpieler; j++) {
				route[j] = (IntVector) dat.v.elementAt(c++);
			}
			anzHand = (int[]) dat.v.elementAt(c++);
			candidates = (IntVector) dat.v.elementAt(c++);
			actionDone = (int[]) dat.v.elementAt(c++);
			roleStatus = (int[]) dat.v.elementAt(c++);
			actionPossible = (boolean[]) dat.v.elementAt(c++);
			otherPossible = (boolean[]) dat.v.elementAt(c++);
			// Packed word: bit 1 is wagner, bits 2 to 4 anzAct, bits 10 to 12 the last player and
			// bits 20 to 22 the start player, where 7 means none; (1 << 20) | (7 << 10) | (2 << 2)
			// | 2 yields wagner 2, anzAct 2, no last player and start player 1.
			int h = ((Integer) dat.v.elementAt(c++)).intValue();
			wagner = h & 2;
			anzAct = (h >> 2) & 7;
			schlussSpieler = (h >> 10) & 7;
			startSpieler = (h >> 20) & 7;
			map = ((Integer) dat.v.elementAt(c++)).intValue();
			// Only map 1 sends horse cards, hand backs, free bonuses and the horse rule flag; on
			// map 0 the rule is off and no free bonus is owned.
			if (map == 1) {
				for (int j = 0; j < anzMitSpieler; j++) {
					pferde[j] = (IntVector) dat.v.elementAt(c++);
				}
				handBacks = (int[]) dat.v.elementAt(c++);
				freiBonus = (int[]) dat.v.elementAt(c++);
				horseRule = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			} else {
				horseRule = false;
				freiBonus = new int[] { -1, -1, -1, -1 };
			}
			if (schlussSpieler == 7)
				schlussSpieler = -1;
			if (startSpieler == 7)
				startSpieler = -1;
			if (currentPlayer == iAmId && iAmId != -1)
				iAmPlaying = true;
			else
				iAmPlaying = false;
			// A route cut back to fewer than eight entries fits without scrolling, so its offset
			// is reset.
			for (int sp = 0; sp < anzMitSpieler; sp++) {
				if (routeStart[sp] > 0 && route[sp].size() < 8)
					routeStart[sp] = 0;
			}
			// On the own phase 2 turn all candidates start selected, before setUpCandidates
			// derives what may still be added.
			if (phase == 2 && currentPlayer == iAmId) {
				initCandidates();
			}
			setUpCandidates();
			// The warning only starts when the own turn has just entered phase 1 or 3; every other
			// state message stops it.
			if ((phase == 1 || phase == 3) && currentPlayer == iAmId
					&& phase != oldP)
				warnungC = 0;
			else
				warnungC = 100;
			// A new state lifts the send lock, so the next click can send again.
			gelegt = false;
			// An empty horse stack snaps its divider to the rightmost position.
			if (iAmId > -1 && pferde != null && pferde[iAmId] != null
					&& pferde[iAmId].length() == 0)
				horseEnd = (erwXY[2] - 6) * mo2;
			master.repaint();
			break;
		case 705:
			// Draws are only queued here; run shows them one after another.
			history.addElement(dat.v);
			break;
		case 706:
			gelegt = false;
			break;
		case 707:
			// End-of-game chips, one vector per player, read in player order.
			endChips = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			for (int i = 0; i < anzMitSpieler; i++)
				siegChips[i] = (IntVector) dat.v.elementAt(c++);
			break;
		}
	}

	public void deselectAll() {
		handKartenSel = 0;
		stadtSel = 0;
		stillPossible = 0;
		for (int i = 0; i < layCard.length; i++)
			layCard[i] = false;
	}

	/**
	 * Candidate indices at or above karte.length are skipped; candidates {3, 5} give stadtSel 40.
	 */
	public void initCandidates() {
		// trivial: es werden alle Kandidaten ausgewaehlt
		stadtSel = 0;
		for (int i = 0; i < karte.length; i++)
			if (candidates.contains(i)) {
				stadtSel |= 1 << i;
			}
	}

	public void setUpCandidates() {
		// Bestimmung, welche Kandidaten zusaetzlich gewaehlt werden koennen
		int[] used = new int[9];
		// used counts chosen cities per region, frei those in no region and anz all chosen ones.
		boolean[] set = new boolean[karte.length];
		int multiGebiet = -1, anz = 0, anzGebiet = 0, frei = 0;
		for (int i = 0; i < karte.length; i++)
			if (candidates.contains(i) && (stadtSel >> i & 1) == 1) {
				set[i] = true;
				if (farben[map][i] > -1)
					used[farben[map][i]]++;
				else
					frei++;
				anz++;
			}
		for (int i = 0; i < used.length; i++) {
			if (used[i] > 0)
				anzGebiet++;
			if (used[i] > 1)
				if (multiGebiet == -1)
					multiGebiet = i;
				else
					System.err.println("Fehler");
		}
		// With no houses left beyond those chosen nothing more can be added; with fewer than two
		// chosen any other candidate is open; a region chosen twice only admits more of that
		// region; otherwise only unused regions, or one free city if none is chosen yet. On map 0,
		// cities 3 and 4 share region 1, so after choosing both only region 1 candidates stay
		// open.
		stillPossible = 0;
		if (currentPlayer > -1 && restHuetten[currentPlayer] - anz == 0)
			stillPossible = 0;
		else if (anz < 2)
			for (int i = 0; i < karte.length; i++) {
				if (candidates.contains(i) && !set[i])
					stillPossible |= 1 << i;
			}
		else if (multiGebiet > -1) {
			for (int i = 0; i < karte.length; i++) {
				if (candidates.contains(i) && !set[i]
						&& farben[map][i] == multiGebiet)
					stillPossible |= 1 << i;
			}
		} else
			for (int i = 0; i < karte.length; i++) {
				if (candidates.contains(i) && !set[i]
						&& (farben[map][i] > -1 && used[farben[map][i]] == 0
								|| farben[map][i] == -1 && frei == 0))
					stillPossible |= 1 << i;
			}
	}

	/**
	 * Counts the set bits among the lowest 24 of handKartenSel.
	 */
	public int cardSel() {
		int anz = 0;
		for (int i = 0; i < 24; i++)
			if ((handKartenSel >> i & 1) == 1)
				anz++;
		return anz;
	}

	/**
	 * Applies the same rules as setUpCandidates to the full stadtSel: every bit must be a
	 * candidate, at most one region may appear twice and then alone, at most one free city is
	 * allowed, and the count may not exceed the remaining houses. An empty selection passes;
	 * currentPlayer must be a valid index.
	 */
	public boolean isLegal() {
		int[] used = new int[9];
		boolean[] toSet = new boolean[karte.length];
		int multiGebiet = -1, anz = 0, anzGebiet = 0, frei = 0;
		for (int i = 0; i < karte.length; i++)
			if ((stadtSel >> i & 1) == 1) {
				if (!candidates.contains(i)) {
					return false;
				} // kein Kandidat
				toSet[i] = true;
				if (farben[map][i] > -1)
					used[farben[map][i]]++;
				else
					frei++;
				anz++;
			}
		for (int i = 0; i < used.length; i++) {
			if (used[i] > 0)
				anzGebiet++;
			if (used[i] > 1)
				if (multiGebiet == -1)
					multiGebiet = i;
				else {
					return false;
				}
		}
		if (frei > 1) {
			return false;
		}
		if (multiGebiet > -1) {
			if (anzGebiet > 1 || frei > 0)
				return false;
		}
		if (anz > restHuetten[currentPlayer]) {
			return false;
		}
		return true;
	}

	public boolean mouseMove(Event ev, int x, int y) {
		// The master's overlay gets the event first; only when it does not consume it does the
		// board react.
		if (master.to.mouseMove(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// Every move restarts the hover countdown and hides a visible bubble.
		stillC = 4;
		mouseX = x;
		mouseY = y;
		if (bubbleOn != -1) {
			bubbleOn = -1;
			repaint();
		}
		return true;
	}

	public boolean mouseUp(Event ev, int x, int y) {
		if (master.to.mouseUp(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// Releasing the button ends either divider drag.
		if (mitSel != -1) {
			mitSel = -1;
			master.repaint();
		}
		if (horseSel != -1) {
			horseSel = -1;
			master.repaint();
		}
		return false;
	}

	// Verschieben der Trenner
	public boolean mouseDrag(Event ev, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		boolean paint = false;
		// The hand divider stays at least 26 * mo2 and at most 187 * mo2 with a route, or 213 *
		// mo2 without one.
		if (mitSel > -1 && iAmId > -1) {
			mitte = x - mitSel;
			if (mitte < 26 * mo2)
				mitte = 26 * mo2;
			if (route[iAmId].length() > 0 && mitte > 187 * mo2)
				mitte = 187 * mo2;
			if (route[iAmId].length() == 0 && mitte > 213 * mo2)
				mitte = 213 * mo2;
			paint = true;
		}
		if (horseSel > -1 && iAmId > -1) {
			horseEnd = x - horseSel;
			if (horseEnd < 0)
				horseEnd = 0;
			// The horse divider can move left by at most one card width per horse card; with mo2
			// 2, mo 0.5 and three cards it stays between 147 and 354.
			if (horseEnd < (erwXY[2] - 6) * mo2
					- pferde[iAmId].length() * (int) (cardXY[1] * mo))
				horseEnd = (erwXY[2] - 6) * mo2
						- pferde[iAmId].length() * (int) (cardXY[1] * mo);
			if (horseEnd > (erwXY[2] - 6) * mo2)
				horseEnd = (erwXY[2] - 6) * mo2;
			if (pferde[iAmId].length() == 0)
				horseEnd = (erwXY[2] - 6) * mo2;
			paint = true;
		}
		if (paint)
			master.repaint();
		return true;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// A press also restarts the hover countdown, like a move.
		stillC = 4;
		mouseX = x;
		mouseY = y;
		// A press on the thin divider above the card rows starts a drag; the offset keeps the
		// divider from jumping to the pointer.
		if (x > mitte && x < mitte + 6 * mo2 && y > 164 * mo2
				&& y < 192 * mo2) {
			mitSel = x - mitte;
		}
		if (horseRule && x > horseEnd && x < horseEnd + 6 * mo2
				&& y > erwXY[3] * mo2 && y < erwXY[3] * mo2 + cardXY[0] * mo) {
			horseSel = x - horseEnd;
		}
		// Game actions only react on the own turn; the leave button and the scroll arrows below
		// work for everyone.
		if (iAmPlaying) {
			if (phase == 0) {
				if (actionPossible[0]
						&& x > (buttonXY[0] + buttonXY[4]) * mo2
						&& x < (buttonXY[0] + buttonXY[2] + buttonXY[4]) * mo2
						&& y > buttonXY[1] * mo2
						&& y < (buttonXY[1] + buttonXY[3]) * mo2)
					sendAktion(0, 0);
				if (actionPossible[1]) {
					// Open cards are hit-tested as the same three by two grid paint uses; index 6
					// stands for the draw pile.
					for (int i = 0; i < 6; i++) {
						if (x > (offenXY[0] + i % 3 * offenXY[2]) * mo2
								&& y > (offenXY[1] + i / 3 * offenXY[3]) * mo2

						&& x < (offenXY[0] + i % 3 * offenXY[2]) * mo2
								+ (int) (cardXY[0] * mo)
								&& y < (offenXY[1] + i / 3 * offenXY[3]) * mo2
										+ (int) (cardXY[1] * mo))
							sendAktion(1, i);
					}
					if (x > stapelXY[0] * mo2 && x < stapelXY[2] * mo2
							&& y > stapelXY[1] * mo2 && y < stapelXY[3] * mo2)
						sendAktion(1, 6);
				}
				if (actionPossible[2]) {
					// The hand click updates the selection and lay flags first, so the route click
					// below can test the new lay slots.
					selCard = clickCards(x, y, 2 * mo2, 160 * mo2, mitte - 3
							* mo2, hand, handKartenSel, true);
					int ort = clickCards(x, y, mitte + 9 * mo2, 160 * mo2,
							219 * mo2 - (mitte + 9 * mo2), route[iAmId], 0,
							false);
					// ort 0 lays before the route start and 1 after its end; the selection is then
					// cleared.
					if (ort > -1) {
						sendAktion(2, selCard, ort);
						selCard = -1;
						handKartenSel = 0;
						for (int i = 0; i < layCard.length; i++)
							layCard[i] = false;
					}
					// The first button lays the selected card with place 2.
					if (selCard > -1 && x > buttonXY[0] * mo2
							&& x < (buttonXY[0] + buttonXY[2]) * mo2
							&& y > buttonXY[1] * mo2
							&& y < (buttonXY[1] + buttonXY[3]) * mo2) {
						sendAktion(2, selCard, 2);
						selCard = -1;
						handKartenSel = 0;
						for (int i = 0; i < layCard.length; i++)
							layCard[i] = false;
					}
					// Place 3 lays on the own horse stack, only under the horse rule.
					if (horseRule && selCard > -1
							&& x > erwXY[2] * mo2
							&& x < erwXY[2] * mo2 + (int) (cardXY[1] * mo)
							&& y > erwXY[3] * mo2
							&& y < erwXY[3] * mo2 + (int) (cardXY[0] * mo)) {
						// anlegen bei den Pferden
						sendAktion(2, selCard, 3);
						selCard = -1;
						handKartenSel = 0;
						for (int i = 0; i < layCard.length; i++)
							layCard[i] = false;
					}
				}
				// The role buttons in the second and third column send action 7 with the role
				// number.
				if (roleStatus[1] > -1
						&& x > (buttonXY[0] + 2 * buttonXY[4]) * mo2
						&& x < (buttonXY[0] + 2 * buttonXY[4] + buttonXY[2])
								* mo2 && y > buttonXY[1] * mo2
						&& y < (buttonXY[1] + buttonXY[5]) * mo2)
					sendAktion(7, 1);
				if (roleStatus[2] > -1 && x > (buttonXY[0] + buttonXY[4]) * mo2
						&& x < (buttonXY[0] + buttonXY[4] + buttonXY[2]) * mo2
						&& y > (buttonXY[1] + buttonXY[5]) * mo2
						&& y < (buttonXY[1] + buttonXY[3] + buttonXY[5]) * mo2)
					sendAktion(7, 2);
			}
			if (phase == 1 || phase == 0) {
				if (actionPossible[3]) {
					if (x > buttonXY[0] * mo2
							&& x < (buttonXY[0] + buttonXY[2]) * mo2
							&& y > (buttonXY[1] + buttonXY[5]) * mo2
							&& y < (buttonXY[1] + buttonXY[3] + buttonXY[5])
									* mo2)
						sendAktion(3, 1);
					// Without the horse rule, the third column of the second row sends action 3
					// with value 2.
					if (!horseRule
							&& roleStatus[3] > -1
							&& x > (buttonXY[0] + 2 * buttonXY[4]) * mo2
							&& x < (buttonXY[0] + 2 * buttonXY[4] + buttonXY[2])
									* mo2 && y > (buttonXY[1] + buttonXY[5])
									* mo2
							&& y < (buttonXY[1] + buttonXY[3] + buttonXY[5])
									* mo2)
						sendAktion(3, 2);
				}
				if (otherPossible[0]) {
					if (x > buttonXY[0] * mo2
							&& x < (buttonXY[0] + buttonXY[2]) * mo2
							&& y > buttonXY[1] * mo2
							&& y < (buttonXY[1] + buttonXY[3]) * mo2)
						sendAktion(3, 0);
				}
			}
			// A click on an unselected city selects it only if stillPossible allows it; a click on
			// a selected city removes it.
			if (phase == 2) {
				for (int i = 0; i < karte.length; i++) {
					if (candidates.contains(i)
							&& x > (stadtXY[map][2 * i] + stadtWH[6]) * mo2 / 2
							&& x < (stadtXY[map][2 * i] + stadtWH[0]) * mo2 / 2
							&& y > (stadtXY[map][2 * i + 1] + stadtWH[3]) * mo2
									/ 2
							&& y < (stadtXY[map][2 * i + 1] + stadtWH[1]) * mo2
									/ 2) {
						if ((stadtSel >> i & 1) == 0
								&& (stillPossible >> i & 1) == 1)
							stadtSel |= 1 << i;
						else
							stadtSel &= ~(1 << i);
						setUpCandidates();
					}
				}
				// Confirming sends the whole city mask, then selects all candidates again for the
				// next try.
				if (x > buttonXY[0] * mo2
						&& x < (buttonXY[0] + buttonXY[2]) * mo2
						&& y > buttonXY[1] * mo2
						&& y < (buttonXY[1] + buttonXY[3]) * mo2) {
					sendAktion(4, stadtSel);
					initCandidates();
					setUpCandidates();
				}
				// This box runs from the top button down through the second row and resets the
				// selection to all candidates.
				if (x > buttonXY[0] * mo2
						&& x < (buttonXY[0] + buttonXY[2]) * mo2
						&& y > buttonXY[1] * mo2
						&& y < (buttonXY[1] + buttonXY[3] + buttonXY[5]) * mo2) {
					initCandidates();
					setUpCandidates();
				}
			}
			if (phase == 3) {
				// In phase 3 several cards may be selected; the first button sends the selection
				// mask as action 6.
				clickCards(x, y, 2 * mo2, 160 * mo2, mitte - 3 * mo2, hand,
						handKartenSel, true);
				if (x > buttonXY[0] * mo2
						&& x < (buttonXY[0] + buttonXY[2]) * mo2
						&& y > buttonXY[1] * mo2
						&& y < (buttonXY[1] + buttonXY[3]) * mo2) {
					sendAktion(6, handKartenSel);
					handKartenSel = 0;
				}
			}
			// Repaints after every click during the own turn, as selections may have changed.
			master.repaint();
		} // iAmPlaying
		// The leave button's x range is centred on its scaled position with the unscaled width on
		// both sides.
		if (x > backXY[map][0] * mo2 - backXY[map][2]
				&& y > backXY[map][1] * mo2
				&& x < backXY[map][0] * mo2 + backXY[map][2]
				&& y < backXY[map][1] * mo2 + backXY[map][3]) {
			master.sendLeave();
		}
		for (int sp = 0; sp < anzMitSpieler; sp++) {
			// Only routes longer than seven entries scroll: the up arrow lowers the offset to no
			// less than 0, the down arrow raises it while seven rows still fit.
			int[] cor = new int[] { userXY[0] + sp % 2 * userXY[2],
					userXY[1] + sp / 2 * userXY[3] };
			if (x > (cor[0] + pfeilXY[0]) * mo2
					&& x < (cor[0] + pfeilXY[0]) * mo2 + pfeilWH[2 * mode]) {
				// Pfeil oben
				if (y > (cor[1] + pfeilXY[1]) * mo2
						&& y < (cor[1] + pfeilXY[1]) * mo2
								+ pfeilWH[2 * mode + 1]) {
					if (routeStart[sp] > 0)
						routeStart[sp]--;
					master.repaint();
					return true;
				}
				// Pfeil unten
				else if (y > (cor[1] + pfeilXY[3]) * mo2
						&& y < (cor[1] + pfeilXY[3]) * mo2
								+ pfeilWH[2 * mode + 1]) {
					if (routeStart[sp] + 7 < route[sp].size())
						routeStart[sp]++;
					master.repaint();
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Both overloads are synchronized, so the test and the set of gelegt happen as one step for
	 * each caller.
	 */
	public synchronized void sendAktion(int act, int value) {
		if (gelegt)
			return;
		sendAktion(act, value, 0);
		gelegt = true;
	}

	public synchronized void sendAktion(int act, int value, int ort) {
		if (gelegt)
			return;
		Data dat = master.makeData(700);
		// The action goes in bits 25 and up, ort from bit 10 and value at the bottom;
		// sendAktion(2, 4, 1) sends 67109892.
		dat.v.addElement(
				new Integer((act << 25 | ort << 10 | value)));
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * Room for up to ten bubble lines, filled by calcBubbleText.
	 */
	String[] bubbleText = new String[] { "", "", "", "", "", "", "", "", "",
			"" };

	int bubbleX = -1;

	int bubbleY = -1;

	int bubbleW = -1;

	int bubbleH = -1;

	public void removeBubble() {
		// Only the first line is cleared.
		if (bubbleText[0].length() > 0) {
			bubbleText[0] = "";
		}
	}

	// Bereitet Position, Groesse und Zeilen der Bubble in bubbleText vor
	public void calcBubbleText(String text, int x, int y) {
		// The offset places the bubble below and right of the point, then it is pushed inside the
		// area and at least 2 away from its left and top edges.
		backG = master.getOffScreenGraphics();
		bubbleX = x + 10;
		bubbleY = y + 20;
		if (bubbleX + bubbleW > 608) // Breite des canvas
			bubbleX = 608 - bubbleW;
		if (bubbleY + bubbleH > 388) // Hoehe des canvas
			bubbleY = 388 - bubbleH;
		if (bubbleX < 2)
			bubbleX = 2;
		if (bubbleY < 2)
			bubbleY = 2;
		StringTokenizer st = new StringTokenizer(text, "|");
		// Each '|' part is one line; height is 5 * mo2 per line plus mo2, so three lines at mo2 2
		// give 32, and width is the widest line plus 2 * mo2.
		bubbleH = st.countTokens();
		int hi = 0;
		for (int i = 0; i < bubbleH; i++) {
			bubbleText[i] = st.nextToken();
			int w = backG.getFontMetrics(fontSmall).stringWidth(bubbleText[i]);
			if (w > hi)
				hi = w;
		}
		bubbleW = hi + 2 * mo2;
		bubbleH *= 5 * mo2;
		bubbleH += mo2;
	}

	public void setLayCard(int card) {
		// The flags are cleared first so a card with no option shows no slot.
		layCard[0] = layCard[1] = layCard[2] = false;
		int karte = hand.elementAt(card) & 31;
		// The horse stack accepts a card while it holds fewer than six.
		if (horseRule && pferde[iAmId].size() < 6)
			layCard[2] = true;
		// An empty route accepts any card, but only as its first entry.
		if (route[iAmId].size() == 0) {
			layCard[0] = true;
			layCard[1] = false;
			return;
		}
		// A city already on the route fits neither end.
		for (int i = 0; i < route[iAmId].size(); i++)
			if (karte == (route[iAmId].elementAt(i) & 31))
				return;
		// Each end fits when the card's city is a neighbour of that end; on map 0, route [3, 4]
		// and card 17 fit at both ends.
		int anlage = route[iAmId].elementAt(0) & 31;
		for (int i = 0; i < nachbarn[map][anlage & 31].length; i++) {
			if (nachbarn[map][anlage & 31][i] == karte)
				layCard[0] = true;
		}
		anlage = route[iAmId].elementAt(route[iAmId].size() - 1);
		for (int i = 0; i < nachbarn[map][anlage & 31].length; i++) {
			if (nachbarn[map][anlage & 31][i] == karte)
				layCard[1] = true;
		}
	}

	/**
	 * Hit-tests the same layout drawCards paints, so both must change together. With h true the
	 * row is the hand: a hit toggles the card (phase 0 keeps only one), updates the lay flags
	 * outside phase 3 and returns its index, or -1 on deselection; a miss returns selCard.
	 * Otherwise it returns 0 or 1 for a hit lay slot, else -1.
	 */
	public int clickCards(int cx, int cy, int x, int y, int w, IntVector k,
			int sel, boolean h) {
		int cor = 0;
		if (!h && layCard[0])
			cor++;
		if (!h && layCard[1])
			cor++;
		int delta = (int) (cardXY[0] * mo);
		int ret = -1;
		// When the cards do not fit into w they overlap so the last one ends at w: w 200, step 45
		// and six cards give a step of 31.
		if ((k.size() + cor) * delta > w && k.size() + cor > 1) {
			delta = (w - delta) / (k.size() + cor - 1);
		}
		if (h) {
			for (int i = 0; i < k.length(); i++) {
				if (cx > x + i * delta
						&& cx < x + (i + 1) * delta
						&& cy > y
						&& cy < y + (int) (cardXY[0] * mo)) {
					if ((sel >> i & 1) == 0) {
						if (phase == 0)
							handKartenSel = 0;
						handKartenSel |= 1 << i;
						if (phase != 3)
							setLayCard(i);
						return i;
					} else if (phase == 0)
						handKartenSel = 0;
					else
						handKartenSel &= ~(1 << i);
					return -1;
				}
			}
			if (ret == -1)
				return selCard;
			else
				return ret;
		}
		// In the route row one slot left of the cards is reserved when the route can be extended
		// at its start.
		cor = 0;
		if (layCard[0])
			cor = 1;
		if (layCard[0] && cx > x && cx < x + (int) (cardXY[0] * mo) && cy > y
				&& cy < y + (int) (cardXY[1] * mo))
			ret = 0;
		if (layCard[1] && cx > x + (k.size() + cor) * delta
				&& cx < x + (k.size() + cor) * delta + (int) (cardXY[0] * mo)
				&& cy > y && cy < y + (int) (cardXY[1] * mo))
			ret = 1;
		return ret;
	}

	public int getPlaettchen() {
		return getPlaettchen(plaettchen, iAmId);
	}

	/**
	 * On map 1 each free bonus the player owns counts as one more marker.
	 */
	public int getAnzPlaettchen(int wer) {
		int ret = anzPlaettchen[wer];
		if (map == 1) {
			for (int i = 0; i < 4; i++)
				if (freiBonus[i] == wer)
					ret++;
			return ret;
		}
		return ret;
	}

	/**
	 * Each chip adds its value (low ten bits) plus the extra points of its type (bits from 10 up);
	 * on map 0 the chip (1 << 10) | 3 is worth 5. On map 1 each free bonus owned adds 1.
	 */
	public int getPlaettchen(IntVector vec, int wer) {
		int ret = 0;
		for (int i = 0; i < vec.size(); i++) {
			int h = vec.elementAt(i);
			int t = (h >> 10);
			int w = (h & 0x3FF);
			ret += w + bonusBed[map][t][2];
		}
		if (map == 1) {
			for (int i = 0; i < 4; i++)
				if (freiBonus[i] == wer)
					ret++;
			return ret;
		}
		return ret;
	}

	public int getPferde(int curPl) {
		// Starts at 2 and adds each horse card's level from bits 5 up; cards of level 1 and 3 give
		// 6.
		int c = 2;
		for (int i = 0; i < pferde[curPl].size(); i++) {
			c += pferde[curPl].elementAt(i) >> 5;
		}
		return c;
	}

	public void drawCards(int x, int y, int w, IntVector k, int sel, boolean h) {
		drawCards(x, y, w, k, sel, h, false);
	}

	public void drawCards(int x, int y, int w, IntVector k, int sel, boolean h,
			boolean back) {
		// The step is computed with both lay slots counted so all fit, while drawing only shifts
		// the cards by one slot for the start slot.
		int cor = 0;
		if (!h && layCard[0])
			cor++;
		if (!h && layCard[1])
			cor++;
		int delta = (int) (cardXY[0] * mo);
		if ((k.size() + cor) * delta > w && k.size() + cor > 1)
			delta = (w - delta) / (k.size() + cor - 1);
		cor = 0;
		if (!h && layCard[0])
			cor = 1;
		for (int i = 0; i < k.size(); i++) {
			backG.drawImage(stadtImg[map][k.elementAt(i) & 31], x + (i + cor)
					* delta, y, null);
			// Cards with bits from 5 up get the matching overlay drawn on top.
			if ((k.elementAt(i) >> 5) > 0) {
				backG.drawImage(erwImg[(k.elementAt(i) >> 5) + 2], x
						+ (i + cor) * delta, y, null);
			}
			// Only hand rows show the selection glow, offset by mo2 to surround the card.
			if (h && (sel >> i & 1) == 1)
				backG.drawImage(thurnUndTaxisImg[3],
						x + (i + cor) * delta - 1 * mo2, y - 1 * mo2, null);
		}
		if (!h) {
			if (layCard[0])
				backG.drawImage(thurnUndTaxisImg[2], x, y, null);
			if (layCard[1])
				backG.drawImage(thurnUndTaxisImg[2], x + (k.size() + cor)
						* delta, y, null);
		}
	}

	/**
	 * handBacks[wer] packs two bits per card; each value picks back image 10 to 13, drawn left to
	 * right with the same overlap rule as drawCards.
	 */
	public void drawCardBacks(int x, int y, int w, int wer, int size) {
		int delta = (int) (cardXY[0] * mo);
		if (size * delta > w)
			delta = (w - delta) / (size - 1);
		for (int i = 0; i < size; i++) {
			backG.drawImage(erwImg[10 + (handBacks[wer] >> (2 * i) & 3)], x + i
					* delta, y, null);
		}
	}

	public void drawHorseCards(int x, int y, int w, IntVector k, int sel) {
		drawHorseCards(x, y, w, k, sel, false);
	}

	/**
	 * The stack base for player sel is drawn at the right end, then the cards leftward from it,
	 * the first card nearest the base and later cards on top. The glow for a possible lay is left
	 * out in bubbles.
	 */
	public void drawHorseCards(int x, int y, int w, IntVector k, int sel,
			boolean bubble) {
		int cor = 1;
		int delta = (int) (cardXY[1] * mo);
		if (k.size() == 0)
			delta = 0;
		else if ((k.size() + cor) * delta > w) {
			delta = (w - delta) / (k.size() + cor - 1);
		}
		backG.drawImage(erwImg[6 + sel], x + w - (int) (cardXY[1] * mo), y,
				null);
		for (int i = k.size() - 1; i > -1; i--) {
			backG.drawImage(erwImg[(k.elementAt(k.size() - 1 - i) >> 5) - 1], x
					+ i * delta, y, null);
		}
		if (!bubble && layCard[2])
			backG.drawImage(erwImg[10], x + w - (int) (cardXY[1] * mo), y, null);
	}

	public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		// Drawing order matters: background, markers, houses, player panels, open cards, buttons,
		// own cards, caption, then bubbles on top of all.
		backG.drawImage(thurnUndTaxisImg[0], 0, 0, null); // Hintergrund
		if (map == 1)
			backG.drawImage(thurnUndTaxisImg[27], 0, 0, null); // map plan

		// The frame is (stack size - markers left) times the marker width, so a type with element
		// 1 of 3 and one marker left shows frame 2.
		for (int i = 0; i < anzBonus.length && i < bonusBed[map].length; i++) {
			if (anzBonus[i] > 0) { // Plaettchen
				int hc = (bonusBed[map][i][1] - anzBonus[i])
						* (plattenWH[0] + mode * plattenWH[2]);
				drawShadow(backG, (plattenXY[map][2 * i] + 1) * mo2 / 2,
						(plattenXY[map][2 * i + 1] + 1) * mo2 / 2, plattenWH[0]
								+ mode * plattenWH[2], plattenWH[1] + mode
								* plattenWH[3]);
				backG.drawImage(markerImg[map][i], plattenXY[map][2 * i] * mo2
						/ 2, plattenXY[map][2 * i + 1] * mo2 / 2,
						plattenXY[map][2 * i] * mo2 / 2 + plattenWH[0] + mode
								* plattenWH[2], plattenXY[map][2 * i + 1] * mo2
								/ 2 + plattenWH[1] + mode * plattenWH[3], hc, 0,
						hc + plattenWH[0] + mode * plattenWH[2], plattenWH[1]
								+ mode * plattenWH[3], null);
			}
		}

		// Houses fill the last slots: with two owners the count starts at 2, so they use slots 2
		// and 3.
		for (int i = 0; i < karte.length; i++) {
			int c = 0, c2 = 0;
			for (int j = 0; j < anzMitSpieler; j++) {
				if ((karte[i] >> j & 1) == 1)
					c2++;
			}
			c = (4 - c2);
			for (int j = 0; j < anzMitSpieler; j++) {
				if ((karte[i] >> j & 1) == 1) {
					backG
							.drawImage(
									huettenImg[j],
									(stadtXY[map][2 * i] + stadtWH[2 + 2 * c])
											* mo2 / 2,
									(stadtXY[map][2 * i + 1] + stadtWH[3 + 2
											* c])
											* mo2 / 2, null);
					c++;
				}
			}
			// In phase 2 the preview for a candidate goes into the slot just before the existing
			// houses.
			if (phase == 2) {
				c = (4 - c2) - 1;
				if (candidates.contains(i)) {
					// Chosen cities show the current player's preview colour; candidates that can
					// no longer be added show colour 8 to the player on turn, all others the plain
					// template.
					if (iAmPlaying && (stadtSel >> i & 1) == 1) {
						backG.drawImage(huettenImg[currentPlayer + 4],
								(stadtXY[map][2 * i] + stadtWH[2 + 2 * c])
										* mo2 / 2,
								(stadtXY[map][2 * i + 1] + stadtWH[3 + 2 * c])
										* mo2 / 2, null);
						c++;
					} else {
						if ((stillPossible >> i & 1) != 1 && iAmPlaying) {
							backG.drawImage(
									huettenImg[8],
									(stadtXY[map][2 * i] + stadtWH[2 + 2 * c])
											* mo2 / 2,
									(stadtXY[map][2 * i + 1] + stadtWH[3 + 2
											* c])
											* mo2 / 2, null);
						} else
							backG.drawImage(
									thurnUndTaxisImg[25],
									(stadtXY[map][2 * i] + stadtWH[2 + 2 * c])
											* mo2 / 2,
									(stadtXY[map][2 * i + 1] + stadtWH[3 + 2
											* c])
											* mo2 / 2, null);
						c++;
					}
				}
			}
		}

		for (int sp = 0; sp < anzMitSpieler; sp++) {
			int[] cor = new int[] { userXY[0] + sp % 2 * userXY[2],
					userXY[1] + sp / 2 * userXY[3] };
			if (startSpieler == sp)
				backG.drawImage(thurnUndTaxisImg[26], (cor[0] + user2XY[8])
						* mo2, (cor[1] + user2XY[9]) * mo2, null);
			if(horseRule)
				backG.drawImage(thurnUndTaxisImg[28], (cor[0] + erwXY[0]) * mo2, (cor[1] + erwXY[1]) * mo2, null);
			// The last chip is cropped from the back strip using its type bits to pick the frame.
			if (lastChip[sp] > -1) { // Plaettchen
				int hc = (lastChip[sp] >> 10) * (plattenWH[0] + mode * plattenWH[2]);
				backG.drawImage(markerImg[map][markerImg[map].length - 1],
						(cor[0] + user2XY[0]) * mo2,
						(cor[1] + user2XY[1]) * mo2, (cor[0] + user2XY[0])
								* mo2 + user2XY[2] * mo2, (cor[1] + user2XY[1])
								* mo2 + user2XY[3] * mo2, hc, 0, hc
								+ plattenWH[0] + mode * plattenWH[2],
						plattenWH[1] + mode * plattenWH[3], null);
			}
			backG.setFont(fontSmall);
			drawBorderdString(backG, brownCol[0], brownCol[1], spielerName[sp],
					(cor[0] + userXY[4]) * mo2, (cor[1] + userXY[5]) * mo2);
			backG.setFont(namenFont);
			drawBorderdString(backG, brownCol[0], brownCol[1],
					"" + anzHand[sp],
					(cor[0] + userXY[6]) * mo2
							- backG.getFontMetrics().stringWidth(
									"" + anzHand[sp]) / 2, (cor[1] + userXY[7])
							* mo2);
			drawBorderdString(backG, brownCol[0], brownCol[1], ""
					+ restHuetten[sp],
					(cor[0] + userXY[8]) * mo2
							- backG.getFontMetrics().stringWidth(
									"" + restHuetten[sp]) / 2, (cor[1]
							+ userXY[9])
							* mo2);
			// A coach level above 0 is shown as level + 2, so level 3 shows 5; under the horse
			// rule the panel shows card count / getPferde instead.
			if(!horseRule)
				drawBorderdString(backG, brownCol[0], brownCol[1], ""
						+ (kutsche[sp] == 0 ? 0 : kutsche[sp] + 2),
						(cor[0] + userXY[10])
								* mo2
								- backG.getFontMetrics().stringWidth(
										"" + (kutsche[sp] == 0 ? 0 : kutsche[sp] + 2)) / 2,
						(cor[1] + userXY[11]) * mo2);
			else
				drawBorderdString(backG, brownCol[0], brownCol[1], "" + pferde[sp].size() + "/" + getPferde(sp),
						(cor[0] + userXY[10])
								* mo2
								- backG.getFontMetrics().stringWidth(
										"" + pferde[sp].size() + "/" + getPferde(sp)) / 2,
						(cor[1] + userXY[11]) * mo2);
			// Only the own panel adds the point value after the marker count.
			if (!endChips)
				drawBorderdString(backG, brownCol[0], brownCol[1], ""
						+ getAnzPlaettchen(sp) + (sp == iAmId ? "/"
						+ getPlaettchen() : ""), (cor[0] + userXY[12])
						* mo2
						- backG.getFontMetrics().stringWidth(
								"" + getAnzPlaettchen(sp)
										+ (sp == iAmId ? "/"+ getPlaettchen() : "")) / 2,
						(cor[1] + userXY[13]) * mo2);
			// routenzeichnung
			for (int i = routeStart[sp]; i < route[sp].size(); i++) {
				// At most seven rows show from routeStart; a route shorter than seven starts one
				// row down.
				if (i - routeStart[sp] < 7) {
					int j = (route[sp].size() < 7 ? i + 1 : i)
							- routeStart[sp];
					backG
							.drawImage(routeImg[map][route[sp].elementAt(i)
									& 31], (cor[0] + user2XY[4]) * mo2,
									(cor[1] + user2XY[5]) * mo2 + j
											* user2XY[7] * mo2 / 4, null);
				}
			}
			if (route[sp].size() > 7) {
				// The arrows are cropped from one sprite: left half up, right half down, shown
				// only when there is more to scroll to.
				if (routeStart[sp] > 0)
					backG.drawImage(thurnUndTaxisImg[24], (cor[0] + pfeilXY[0])
							* mo2, (cor[1] + pfeilXY[1]) * mo2, (cor[0]
							+ pfeilXY[0])
							* mo2 + pfeilWH[2 * mode], (cor[1] + pfeilXY[1])
							* mo2 + pfeilWH[2 * mode + 1], 0, 0, pfeilWH[2
							* mode], pfeilWH[2 * mode + 1], null);
				if (routeStart[sp] + 7 < route[sp].size())
					backG.drawImage(thurnUndTaxisImg[24], (cor[0] + pfeilXY[2])
							* mo2, (cor[1] + pfeilXY[3]) * mo2, (cor[0]
							+ pfeilXY[2])
							* mo2 + pfeilWH[2 * mode], (cor[1] + pfeilXY[3])
							* mo2 + pfeilWH[2 * mode + 1], pfeilWH[2 * mode],
							0, 2 * pfeilWH[2 * mode], pfeilWH[2 * mode + 1],
							null);
			}
			backG.setFont(fontLarge);
			// End tally reads count / chip points + coach points - houses left = total; 12 points,
			// coach level 3 and two houses left give 12+5-2=15.
			if (endChips)
				drawBorderdString(backG, brownCol[0], brownCol[1], ""
						+ getAnzPlaettchen(sp) + "/"
						+ getPlaettchen(siegChips[sp], sp) + "+"
						+ kutschenPoints[kutsche[sp]] + "-"
						+ restHuetten[sp] + "="
						+ ((getPlaettchen(siegChips[sp], sp)
								+ kutschenPoints[kutsche[sp]] - restHuetten[sp])), (cor[0] + user2XY[0]) * mo2,
								(cor[1] + userXY[13]) * mo2);
			backG.setFont(namenFont);
			// The drawn card replaces the first route row; codes from 252 up show a back, on map 1
			// image 265 - code, so 252 to 255 use images 13 to 10.
			if (justDrawnPl == sp && justDrawn > -2) {
				if (justDrawn >= 252) {
					if (map == 0)
						backG.drawImage(
								stadtImg[0][stadtImg[0].length - 1],
								(cor[0] + user2XY[4]) * mo2,
								(cor[1] + user2XY[5]) * mo2 + user2XY[7]
										* mo2 / 4, null);
					else
						backG.drawImage(erwImg[265 - justDrawn],
								(cor[0] + user2XY[4]) * mo2, (cor[1]
										+ user2XY[5])
										* mo2 + user2XY[7] * mo2 / 4, null);
				} else {
					backG.drawImage(stadtImg[map][justDrawn & 31],
							(cor[0] + user2XY[4]) * mo2, (cor[1]
									+ user2XY[5])
									* mo2 + user2XY[7] * mo2 / 4, null);
					if ((justDrawn >> 5) > 0)
						backG.drawImage(erwImg[(justDrawn >> 5) + 2],
								(cor[0] + user2XY[4]) * mo2, (cor[1]
										+ user2XY[5])
										* mo2 + user2XY[7] * mo2 / 4, null);
				}
			}
		}
		for (int i = 0; i < 6; i++) {
			if (offen[i] > -1) {
				backG.drawImage(stadtImg[map][offen[i] & 31], (offenXY[0] + i % 3
						* offenXY[2])
						* mo2, (offenXY[1] + i / 3 * offenXY[3]) * mo2, null);
				if ((offen[i] >> 5) > 0)
					backG.drawImage(erwImg[(offen[i] >> 5) + 2],
							(offenXY[0] + i % 3 * offenXY[2]) * mo2,
							(offenXY[1] + i / 3 * offenXY[3]) * mo2, null);
			}
		}
		for (int i = 0; i < 6; i++) {
			backG.drawImage(thurnUndTaxisImg[23], (buttonXY[0] + i % 3
					* buttonXY[4])
					* mo2, (buttonXY[1] + i / 3 * buttonXY[5]) * mo2, null);
		}
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 2; i++) {
				int c = 5;
				// c is 5 for the normal role image set and 14 when the status is above 1.
				if (roleStatus[j * 2 + i] > -1) { // present role
					if (roleStatus[j * 2 + i] > 1)
						c = 14;
					if (iAmPlaying || roleStatus[j * 2 + i] == 2)
						backG
								.drawImage(
										thurnUndTaxisImg[j * 2 + i + c],
										(buttonXY[0] + (i + 1) * buttonXY[4])
												* mo2,
										(buttonXY[1] + j * buttonXY[5]) * mo2,
										null);
				}
			}
		}
		if (iAmPlaying) {
			if (phase != 2 && phase != 3) {
				for (int i = 0; i < 5; i++) {
					if (otherPossible[i]) {
						// Row p is i % 2, flipped for i above 2, so buttons 0, 2 and 3 sit in the
						// top row and 1 and 4 in the bottom row.
						int p = i % 2;
						if (i > 2)
							p ^= 1;
						// Button 2 only appears while a hand card is selected.
						if (i != 2 || handKartenSel > 0) {
							backG.drawImage(
									thurnUndTaxisImg[9 + i],
									buttonXY[0] * mo2, (buttonXY[1] + p
											* buttonXY[5])
											* mo2, null);
						}
					}
				}
			} else if (phase == 2) {
				// Confirm is only offered for a legal selection; the second button always resets.
				if (isLegal())
					backG.drawImage(thurnUndTaxisImg[12], buttonXY[0] * mo2,
							buttonXY[1] * mo2, null);
				backG.drawImage(thurnUndTaxisImg[13], buttonXY[0] * mo2,
						(buttonXY[1] + buttonXY[5]) * mo2, null);
			} else if (phase == 3) {
				// In phase 3 confirm shows only when exactly three cards would stay in hand.
				if (hand.size() - cardSel() == 3)
					backG.drawImage(thurnUndTaxisImg[12], buttonXY[0] * mo2,
							buttonXY[1] * mo2, null);
				backG.drawImage(thurnUndTaxisImg[13], buttonXY[0] * mo2,
						(buttonXY[1] + buttonXY[5]) * mo2, null);
			}
		}
		backG.setFont(fontSmall);
		// Under the horse rule the pile gets its back image and the count is drawn higher; both
		// ways only the low ten bits are the count.
		if(horseRule) {
			if (laufendesSpiel)
				backG.drawImage(erwImg[10 + (stapelSize >> 10)], 288 * mo2, 173 * mo2, stapelXY[4] * mo2, stapelXY[5] * mo2, null);
			drawBorderdString(backG, brownCol[0], brownCol[1], ""+(stapelSize & 0x3FF), 296 * mo2 -
					backG.getFontMetrics().stringWidth("" + ((stapelSize) & 0x3ff)) / 2, 178 * mo2);
		}
		else
			drawBorderdString(backG, brownCol[0], brownCol[1], ""
				+ ((stapelSize) & 0x3ff), 296
				* mo2
				- backG.getFontMetrics().stringWidth(
						"" + ((stapelSize) & 0x3ff)) / 2, 192 * mo2);
		// Hand
		if (iAmId > -1) {
			// The own hand fills the space left of the divider and the route the space from the
			// divider to 219 * mo2.
			drawCards(2 * mo2, 160 * mo2, mitte - 3 * mo2, hand, handKartenSel,
					true);
			backG.drawImage(thurnUndTaxisImg[1 + (mitSel > -1 ? 3 : 0)],
					mitte, 163 * mo2, null);
			drawCards(mitte + 9 * mo2, 160 * mo2, 219 * mo2
					- (mitte + 9 * mo2), route[iAmId], 0, false);
			if(horseRule) {
				drawHorseCards(horseEnd + 6 * mo2, erwXY[3] * mo2, 219 * mo2
						- (horseEnd + 9 * mo2), pferde[iAmId], iAmId);
				backG.drawImage(thurnUndTaxisImg[1 + (horseSel > -1 ? 3 : 0)],
						horseEnd, erwXY[3] * mo2, 13*mo2*6/14, (int) (cardXY[0] * mo), null);
			}
		}
		backG.setFont(fontSmall);
		backG.setColor(shadowBord);
		if (currentPlayer > -1 && currentPlayer < 4) {
			// Later tests override earlier ones, so actionPossible 2 together with 3 shows caption
			// 4 even if 1 is also set.
			int pn = phase == 2 ? 6 : phase == 3 ? 7 : phase == 1 ? 5 : 0;
			if (phase == 0) {
				if (actionPossible[1])
					pn = 1;
				if (actionPossible[0])
					pn = 0;
				if (actionPossible[2])
					pn = 3;
				if (actionPossible[1] && actionPossible[2])
					pn = 2;
				if (actionPossible[2] && actionPossible[3])
					pn = 4;
			}
			backG.drawString(spielerName[currentPlayer],
					phaseXY[4] * mo2 / 2, phaseXY[5] * mo2 / 2);
			backG.drawString(phasenName[pn], phaseXY[0] * mo2 / 2, phaseXY[1]
					* mo2 / 2);
		} else
			backG.drawString(phasenName[phasenName.length - 1], phaseXY[0]
					* mo2 / 2, phaseXY[1] * mo2 / 2);
		backG.drawImage(backImg[0], backXY[map][0] * mo2 - backXY[map][2], backXY[map][1]
				* mo2, this);
		// BUBBLE
		if (bubbleOn > -1 && bubbleType == 0) {
			// Bubbles are placed around the mouse at a quarter of the card size and kept between 0
			// and maxX, maxY.
			int ox = mouseX + cardXY[1] * mo2 / 8 > maxX ? maxX - cardXY[1]*mo2/4
					: mouseX - cardXY[1] * mo2 / 8;
			int oy = mouseY + cardXY[0] * mo2 / 8 > maxY ? maxY
					- cardXY[0] * mo2 / 4 : mouseY - cardXY[0] * mo2 / 8;
			if (ox < 0)
				ox = 0;
			if (oy < 0)
				oy = 0;
			drawShadow(backG, ox + mo2/2, oy + mo2/2, cardXY[1] * mo2 / 4,
					cardXY[0] * mo2 / 4);
			if (kutsche[bubbleOn] > 0)
				backG.drawImage(thurnUndTaxisImg[kutsche[bubbleOn] + 17], ox,
						oy, null);
		}
		// Horse stack bubble, drawn with room for every card plus the base.
		if (bubbleOn > -1 && bubbleType == 5) {
			int ox = mouseX + cardXY[1] * mo2 / 8 > maxX ? maxX - cardXY[1]*mo2/4
					: mouseX - cardXY[1] * mo2 / 8 + (int) (cardXY[1] * mo);
			int oy = mouseY + cardXY[0] * mo2 / 8 > maxY ? maxY
					- cardXY[0] * mo2 / 4 : mouseY - cardXY[0] * mo2 / 8;
			if (ox < 0)
				ox = 0;
			if (ox > myWidth())
				ox = myWidth();
			if (oy < 0)
				oy = 0;
			if(horseRule)
				drawHorseCards(ox - (pferde[bubbleOn].size() + 1) * (int) (cardXY[1] * mo), oy,
					(pferde[bubbleOn].size() + 1) * (int) (cardXY[1] * mo), pferde[bubbleOn],
					bubbleOn, false);
		}
		// Route bubble, showing the whole route at full card size.
		if (bubbleOn > -1 && bubbleType == 2) {
			int ox = mouseX + cardXY[1] * mo2 / 8 > maxX ? maxX - cardXY[1]*mo2 / 4
					: mouseX - cardXY[1] * mo2 / 8 + (int) (cardXY[0] * mo);
			int oy = mouseY + cardXY[0] * mo2 / 8 > maxY ? maxY
					- cardXY[0] * mo2 / 4 : mouseY - cardXY[0] * mo2 / 8;
			if (ox < 0)
				ox = 0;
			if (ox > myWidth())
				ox = myWidth();
			if (oy < 0)
				oy = 0;
			drawCards(ox - route[bubbleOn].size() *(int)(cardXY[0]*mo), oy, route[bubbleOn].size() * (int) (cardXY[0] * mo), route[bubbleOn], 0, false);
		}
		if (bubbleOn > -1 && bubbleType == 6) {
			int ox = mouseX + cardXY[1] * mo2 / 8 > maxX ? maxX - cardXY[1]*mo2 / 4
					: mouseX - cardXY[1] * mo2 / 8 + (int) (cardXY[0] * mo);
			int oy = mouseY + cardXY[0] * mo2 / 8 > maxY ? maxY
					- cardXY[0] * mo2 / 4 : mouseY - cardXY[0] * mo2 / 8;
			if (ox < 0)
				ox = 0;
			if (ox > myWidth())
				ox = myWidth();
			if (oy < 0)
				oy = 0;
			// Counts two-bit groups until the remaining bits are zero: handBacks 14 gives two
			// cards.
			int size = 0, c= 0;
			while((handBacks[bubbleOn] >> (2*c++))>0)size++;
			drawCardBacks(ox - size * (int) (cardXY[0] * mo), oy, size * (int) (cardXY[0] * mo),
					bubbleOn, size);
		}

		// The player's markers are stacked vertically; when taller than the area the stack is
		// shifted up.
		if (bubbleOn > -1 && bubbleType == 1) {
			int[] cor = new int[] { userXY[0] * mo2, offenXY[1] * mo2,
					plattenWH[0] + mode * plattenWH[2], 2 * offenXY[3] * mo2 };
			// malt die Plaettchen untereinander
			int offsetY = plaettchen.size() * cor[2] - cor[3];
			if (offsetY < 0)
				offsetY = 0;
			IntVector vec = plaettchen;
			// At game end the list shows the hovered player's chips instead of the own ones.
			if (endChips)
				vec = siegChips[bubbleOn];
			for (int i = 0; i < vec.size(); i++) {
				int m = vec.elementAt(i);
				int hc = (bonusBed[map][m >> 10][1] - (m & 0x3FF))
						* (plattenWH[0] + mode * plattenWH[2]);
				drawShadow(backG, cor[0] + mo2/2, cor[1] - offsetY + mo2/2 + i
						* (plattenWH[1] + mode * plattenWH[3]), cor[2], cor[2]);
				backG.drawImage(markerImg[map][m >> 10], cor[0], cor[1]
						- offsetY + i * (plattenWH[1] + mode * plattenWH[3]),
						cor[0] + cor[2], cor[1] - offsetY + cor[2] + i
								* (plattenWH[1] + mode * plattenWH[3]), hc, 0, hc
								+ plattenWH[0] + mode * plattenWH[2],
						plattenWH[1] + mode * plattenWH[3], null);
			}
			// On map 1 free bonuses follow the chips in the same column.
			if (map == 1) {
				int c = vec.size();
				for (int i = 0; i < 4; i++)
					if (freiBonus[i] == bubbleOn) {
						drawShadow(backG, cor[0] + mo2/2, cor[1] - offsetY + mo2/2
								+ c * (plattenWH[1] + mode * plattenWH[3]),
								cor[2], cor[2]);
						backG.drawImage(
								markerImg[map][11],
								cor[0],
								cor[1]
										- offsetY
										+ c
										* (plattenWH[1] + mode * plattenWH[3]),
								null);
						c++;
					}
			}
		}
		// The role card is centred above its button, then kept inside 305 * mo2 by 192 * mo2.
		if (bubbleOn > -1 && bubbleType == 3) {
			int[] cors = new int[] {
					(buttonXY[0] + (bubbleOn % 2 + 1) * buttonXY[4]
							+ buttonXY[2] / 2)
							* mo2 - 80,
					(buttonXY[1] + (bubbleOn / 2) * buttonXY[5]) * mo2 - 93 };
			if (cors[0] + 160 > 305 * mo2)
				cors[0] = 305 * mo2 - 160;
			if (cors[1] + 88 > 192 * mo2)
				cors[1] = 192 * mo2 - 88;
			drawShadow(backG, cors[0] + mo2, cors[1] + mo2, 160, 88);
			backG.drawImage(backImg[1 + bubbleOn], cors[0] + mo2,
					cors[1] + mo2, null);
		}

		// The description of the hovered marker type is laid out near its stack.
		if (bubbleOn > -1 && bubbleType == 4) {
			calcBubbleText(beschreibung[map][bubbleOn], (plattenXY[map][2 * bubbleOn] + 1)
					* mo2 / 2, (plattenXY[map][2 * bubbleOn + 1] + 1) * mo2 / 2);
			backG.setFont(fontSmall);
			backG.setColor(brownCol[0]);
			backG.fillRect(bubbleX, bubbleY, bubbleW, bubbleH);
			backG.setColor(Color.black);
			backG.drawRect(bubbleX, bubbleY, bubbleW, bubbleH);
			// Line count is recovered from the height computed in calcBubbleText.
			for (int i = 0; i < bubbleH / (5 * mo2); i++) {
				backG.drawString(bubbleText[i], bubbleX
						+ (bubbleW - backG.getFontMetrics().stringWidth(
								bubbleText[i])) / 2, bubbleY + 1 + mo2 * 4 + i
						* 5 * mo2);
			}
		}

		backG.setColor(Color.black);
		master.drawRest(g);
	}

	public void showBubble(int x, int y) {
		try {
			// The upper right holds the player panels; every other position is checked against
			// roles and markers.
			if (x > 219 * mo2 && y < 101 * mo2) {
				for (int sp = 0; sp < anzMitSpieler; sp++) {
					int cor[] = new int[] {
							userXY[0] + sp % 2 * userXY[2],
							userXY[1] + sp / 2 * userXY[3] };
					// The coach area shows the coach bubble without the horse rule and the horse
					// stack with it; the hand-count area shows card backs under the horse rule;
					// the marker area only for the own panel or at game end.
					if (x > (cor[0] + userXY[10] - user2XY[2] / 2)
							* mo2
							&& x < (cor[0] + userXY[10] + user2XY[2] / 2)
									* mo2) {
						if (y > (cor[1] + userXY[11] - user2XY[2] / 2)
								* mo2
								&& y < (cor[1] + userXY[11] + user2XY[2] / 2)
										* mo2) {
							if (!horseRule && kutsche[sp] > 0) {
								bubbleType = 0;
								bubbleOn = sp;
								master.repaint();
								return;
							} else if (horseRule) {
								bubbleType = 5;
								bubbleOn = sp;
								master.repaint();
								return;
							}
						} else if (horseRule && y > (cor[1] + userXY[7] - user2XY[2] / 2)
								* mo2
								&& y < (cor[1] + userXY[7] + user2XY[2] / 2)
										* mo2) {
							bubbleType = 6;
							bubbleOn = sp;
							master.repaint();
							return;
						} else if ((sp == iAmId || endChips) && y > (cor[1] + userXY[13] - user2XY[2] / 2)
								* mo2
								&& y < (cor[1] + userXY[13] + user2XY[2] / 2)
										* mo2) {
							bubbleType = 1;
							bubbleOn = sp;
							master.repaint();
							return;
						}
					}
					// The route column only counts as far down as rows are shown, seven at most.
					if (x > (cor[0] + user2XY[4]) * mo2
							&& x < (cor[0] + user2XY[4]) * mo2 + user2XY[6]
									* mo2 / 4) {
						int j = route[sp].size() < 7 ? route[sp].size() : 7;
						if (y > (cor[1] + userXY[5]) * mo2
								&& y < (cor[1] + userXY[5]) * mo2 + j
										* user2XY[7] * mo2 / 4) {
							bubbleType = 2;
							bubbleOn = sp;
							master.repaint();
							return;
						}
					}
				}
			} else {
				for (int j = 0; j < 2; j++) {
					for (int i = 0; i < 2; i++) {
						if (roleStatus[j * 2 + i] > -1
								&& x > (buttonXY[0] + (i + 1) * buttonXY[4])
										* mo2
								&& y > (buttonXY[1] + j * buttonXY[5]) * mo2
								&& x < (buttonXY[0] + (i + 1) * buttonXY[4]
										+ buttonXY[2])
										* mo2
								&& y < (buttonXY[1] + j * buttonXY[5] + buttonXY[3])
										* mo2) {
							bubbleType = 3;
							bubbleOn = j * 2 + i;
							master.repaint();
							return;
						}
					}
				}
				// Only these marker types have description bubbles.
				int[] plc = new int[] { 0, 1, 7, 8, 9 };
				for (int j = 0; j < 5; j++) {
					int i = plc[j];
					if (x > (plattenXY[map][2 * i] + 1)
							* mo2
							/ 2
							&& x < (plattenXY[map][2 * i] + 1) * mo2 / 2
									+ plattenWH[0] + mode * plattenWH[2]
							&& y > (plattenXY[map][2 * i + 1] + 1) * mo2 / 2
							&& y < ((plattenXY[map][2 * i + 1] + 1) * mo2 / 2
									+ plattenWH[1] + mode * plattenWH[3])) {
						bubbleType = 4;
						bubbleOn = i;
						master.repaint();
						return;
					}
				}
			}
		} catch (Exception ex) {
			// Any exception while hit-testing is printed and the bubble stays hidden.
			ex.printStackTrace();
		}
	}
}
