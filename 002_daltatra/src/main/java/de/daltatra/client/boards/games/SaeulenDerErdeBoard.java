/*
 * Renders a board game client panel. getData queues update vectors in history; the run thread
 * passes them one at a time to getBoard and animates the flying objects an update carries before
 * it takes the next one. Coordinates exist twice: as values for a 915-pixel-wide layout in the
 * *Org arrays, and as copies that scalePics scales to the current width, while pop-up windows keep
 * the unscaled values. setFenster derives which of eight windows are open from phase, subPhase and
 * the player ids, and clicks inside those windows lead to sendAction or sendBauen. paintComponent
 * sets the shared backG that every draw helper uses.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.TextRectangle;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * Runs its own loop in run(), which applies queued updates and advances the animation counter
 * while the AWT event thread paints and handles the mouse on the same fields; getBoard and
 * scalePics are synchronized on this panel.
 */
public class SaeulenDerErdeBoard extends LocalPanel implements ClientPanel,
		Runnable {
	private static final long serialVersionUID = 7794848140939431058L;

	/**
	 * Used only as the row count of nextBubble; the per-player arrays size themselves with the
	 * literal 4.
	 */
	static final int mitsp = 4;

	/**
	 * Nine resource cards, packed one per entry. In drawCard the low five bits minus one pick the
	 * sprite column. Bits 5-9 give the worker count that cardPossible checks and the board draws,
	 * and paintComponent takes the low three bits as the number of resource icons it draws below
	 * the workers. Card index / 3 selects the row and the rs_names entry, so cards 0-2, 3-5 and
	 * 6-8 share a resource.
	 */
	static final int[] rs_def = { 66, 131, 228, 1122, 1219, 1316, 2210, 2307,
			2372 };

	String[] rs_names;

	/**
	 * Maps each of the sixteen vorteil numbers to an index into vorteil_types, which drawBubble
	 * appends after the vorteil text.
	 */
	static final int[] vorteil_def = { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2,
			2, 2, 2 };

	String[] vorteil_types;
	String[] vorteil_name;
	String[] vorteil_text;
	/**
	 * Three lengths of the vorteil texts: drawCard uses vorteil_text_shortest at panel widths up
	 * to 760, vorteil_text above 1100 for board-sized cards, and this array for everything in
	 * between and for windows wider than 760.
	 */
	String[] vorteil_text_short;
	String[] vorteil_text_shortest;
	/**
	 * Indexed by ereignis; the status text in paintComponent uses ereignis_def_short instead of
	 * ereignis_def when the panel is narrower than imgSize.
	 */
	String[] ereignis_name;
	String[] ereignis_def;
	String[] ereignis_def_short;

	// bits: 0-2 kurs, 3 out, 4-7 kap, 8-11 me1, 12-15 me2, 16-19 rs1,
	// 20-23 rs2, 24-27 kost
	static final int[] hw_def = { 15729457, 15794753, 15860289,
			82838065, 66126124, 99746081, 49676570, 99615009,
			66126113, 82968881, 117374993, 133169457, 99680561,
			82968897, 116523282, 116457793, 99746129, 133300514,
			134418707, 116457809, 150077746, 151195939, 133497697,
			150077762, 152244502, 183697700, 133497729 };

	/**
	 * hw_name and hw_text have 27 entries, one per hw_def entry; hw_name is printed on handwerker
	 * cards wider than 60 pixels and hw_text fills hover bubbles.
	 */
	String[] hw_name;
	String[] hw_text;
	String[] knopf_text;
	String[] area_name;
	String[] area_text;
	/**
	 * Per handwerker, the index into the card images that drawCard uses as the full-card
	 * background.
	 */
	static final int[] hw_gr = { 3, 4, 5, 3, 4, 8, 10, 6, 7, 8, 11, 6, 7, 8, 9,
			7, 8, 9, 12, 7, 9, 12, 15, 9, 13, 14, 15 };

	/**
	 * Index order matters: 0 is the board background, 1 the player box, 3 the seal, 4 the button
	 * sprite sheet, 5 + player and 9 + player per-player pieces, 13-16 resource icons by type, 17
	 * the startPlayer marker, and 18-20 the pictures for object codes 4, 5 and 6.
	 */
	String[] imageNames = { "bg.jpg", "spieleranzeige.gif", "maske.gif",
			"siegel.jpg", "baum_knoepfe.gif", "poeppel_gruen.png",
			"poeppel_gelb.png", "poeppel_blau.png", "poeppel_rot.png",
			"arbeiter1_gruen_kl.png", "arbeiter1_gelb_kl.png",
			"arbeiter1_blau_kl.png", "arbeiter1_rot_kl.png", "kies1.png",
			"holz1.png", "stein1.png", "metall1.png", "startspieler.gif",
			"sp.gif", "geld_ohneWert.gif", "arbeiter3_grau_kl.png" };

	/**
	 * Window graphics: 0-6 are the backgrounds of the windows with the same index and 14 that of
	 * window 7; 7 and 12 are 30-pixel sprite strips for resource squares, 8 the doubleHW marker, 9
	 * the four-state 72x30 button sheet, 10 the coin, 11 the close icon and 13 the message window
	 * that drawObj draws.
	 */
	String[] fensterNames = { "fenster_auswahl.jpg", "fenster_verwaltung.jpg",
			"fenster_markt.jpg", "fenster_baumeister.jpg",
			"fenster_AK_Baum.jpg", "fenster_schutz.jpg", "fenster_Steuern.jpg",
			"fenster_markt_markierterRS.gif", "fenster_verwaltung_marker.gif",
			"knoepfe.jpg", "geld_ohneWert.gif", "x.jpg", "fenster_markt.gif",
			"fenster_leer.jpg", "fenster_baumeister_ohne.jpg" };

	/**
	 * Card images indexed by drawCard: 0-2 are resource card backgrounds chosen by card / 3, 3-15
	 * handwerker backgrounds reached through hw_gr, 16 the half-card base, 17-32 vorteil pictures
	 * (17 + card), 33 the vorteil lower part, and 34-37 sprite sheets from which drawCard cuts
	 * single cells.
	 */
	String[] kartenNames = { "Kiesgrube.jpg", "Wald.jpg", "Steinbruch.jpg",
			"Handw_Moer.jpg", "Handw_Schr.jpg", "Handw_Stei.jpg",
			"Handw_Toep.jpg", "Handw_Zimm.jpg", "Handw_Maur.jpg",
			"Handw_Bild.jpg", "Handw_Werk.jpg", "Handw_Stat.jpg",
			"Handw_Glas.jpg", "Handw_Orge.jpg", "Handw_Gloc.jpg",
			"Handw_Gold.jpg", "Handw_unten.jpg", "VK_Rich.jpg", "VK_Alie.jpg",
			"VK_TomB.jpg", "VK_Elle.jpg", "VK_Phil.jpg", "VK_Fran.jpg",
			"VK_Jack.jpg", "VK_Remi.jpg", "VK_Erzb.jpg", "VK_Stur.jpg",
			"VK_Woll.jpg", "VK_Told.jpg", "VK_Mado.jpg", "VK_Black.jpg",
			"VK_Kath.jpg", "VK_Koen.jpg", "VK_unten.jpg", "geld.gif",
			"pfeile.gif", "rohstoffe_mit_zahlen.gif", "siegpunkte.gif" };

	/**
	 * drawKathedrale shows entry round - 1 and overlays entry 5 when no game is running; on 1.1
	 * runtimes initPics renames the entries from index 2 on to .gif.
	 */
	String[] kathedraleNames = { "runde1.png", "runde2.png", "runde3.png",
			"runde4.png", "runde5.png", "runde6.png" };

	/**
	 * drawZaehler shows entry preis during phase 1 and entry 0 otherwise; entry 8 is the strip
	 * drawn when dm is 1.
	 */
	String[] zaehlerNames = { "0.jpg", "1.jpg", "2.jpg", "3.jpg", "4.jpg",
			"5.jpg", "6.jpg", "7.jpg", "leiste.png" };

	int namenSize = 36;

	int namenSizeKl = 16;

	/**
	 * Card geometry at 915 pixels width, read by index: 0-1 the full card 72x119, 2-3 the 20x20
	 * sprite cell, 10-11 the handwerker card 72x94, 12-13 the half card 72x25. The other entries
	 * are offsets and sizes of the parts drawCard places on a card. For 72-wide cards in windows
	 * drawCard reads this array directly, and cardXY otherwise.
	 */
	int[] cardXYOrg = { 72, 119, 20, 20, 26, 97, 40, 14, 9, 18, 72, 94, 72, 25,
			20, 20, 46, 14, 4, 2, 2, 8, 6, 0, 26, 2, 48, 1, 72, 66, 72, 53,
			15, 15, 0, 58, 72, 61 };

	/**
	 * The first 34 values are the centres of the 17 buttons as x,y pairs. 34 and 35 are the half
	 * width and half height, 36-37 the offset of a placed piece, 39 the label baseline, and 40-41
	 * the offset of the pass target from a gepasst slot.
	 */
	int[] knopfXYOrg = { 616, 111, 477, 307, 567, 307, 673, 406, 705, 406, 24,
			517, 40, 571, 67, 556, 100, 546, 46, 294, 123, 294, 127, 105, 273,
			169, 303, 169, 333, 169, 363, 169, 267, 264, 15, 15, -12, -30, 0, 6,
			2, 20 };

	/**
	 * Player box geometry: 0 is the x where the player column starts, 1 its top, 3 the height of
	 * one player row and 5 the name baseline. 6 is the name width limit and, with 7, is passed to
	 * drawClippedString; 8-11 are the origin and steps of the number grid, and 13 is the top of
	 * the band that opens the card bubble.
	 */
	int[] spielerXYOrg = { 765, 0, 150, 147, 0, 17, 78, 0, 24, 43, 33, 32, 0,
			114 };

	/**
	 * x, y, width and height of the cathedral picture; getCoor aims at its right edge at half
	 * height.
	 */
	int[] kathXYOrg = { 287, 198, 152, 115 };

	/**
	 * Board areas by index, as paintComponent and getCoor read them: row 0 is the status text box
	 * plus the seal position at 4-5, and row 2 the origin and steps of the worker grid. Rows 3 and
	 * 9 hold two slots each, at 0-1 and 4-5; rows 5-7 have the worker origins of the three
	 * resource rows at 4-5. Row 8 is one position, row 10 a pair and row 11 the market origin and
	 * steps. Rows 1 and 4 are empty.
	 */
	int[][] feldXYOrg = { { 637, 8, 112, 76, 730, 75 }, {}, { 642, 124, 24, 0, 5,
			24 }, { 445, 173, 72, 119, 528, 173, 72, 119 }, {},
			{ 155, 430, 75, 100, 95, 380, 150, 60 },
			{ 520, 400, 80, 120, 600, 419, 125, 70 },
			{ 365, 390, 85, 95, 250, 350, 95, 55 }, { 5, 436, 25, 40 },
			{ 10, 163, 72, 119, 93, 163, 72, 119 }, { 30, 90, 27, 0 },
			{ 265, 46, 26, 30 } };

	/**
	 * 0-1 place the counter and 2-3 the baumeisterRow strip drawn when dm is 1.
	 */
	int[] zaehlXYOrg = { 268, 492, 456, 548 };

	/**
	 * Seven x,y offsets from the counter, one per gepasst slot; slot preis - 1 also serves as the
	 * click target for passing in mouseReleased.
	 */
	int[] gepasstXYOrg = { 154, 29, 133, 10, 105, -3, 77, -3, 47, 10, 30, 29,
			17, 57 };

	/**
	 * Four absolute x,y positions for the baumeisterRow pieces.
	 */
	int[] dmXYOrg = { 472, 536, 497, 536, 522, 536, 547, 536 };

	/**
	 * The scaled arrays start as copies of the 915-wide values and stay so until the first
	 * scalePics.
	 */
	int[] zaehlXY = { 268, 492, 456, 548 };

	int[] gepasstXY = { 154, 29, 133, 10, 105, -3, 77, -3, 47, 10, 30, 29, 17,
			57 };

	int[] dmXY = { 472, 536, 497, 536, 522, 536, 547, 536 };

	/**
	 * scalePics allocates each row with the length of the matching feldXYOrg row, so the empty
	 * rows stay empty.
	 */
	int[][] feldXY = new int[feldXYOrg.length][];

	int[] kathXY = new int[kathXYOrg.length];

	int[] spielerXY = new int[spielerXYOrg.length];

	int[] knopfXY = new int[knopfXYOrg.length];

	int[] cardXY = new int[cardXYOrg.length];

	/**
	 * x,y offsets of four 30-pixel resource squares in the market window; mouseReleased tests and
	 * drawFenster draws at the same offsets, and buying offers only the first three.
	 */
	int[] mxy = { 132, 40, 102, 57, 160, 57, 132, 72 };

	/**
	 * Same role in window 1, drawn 150 pixels further right; the abgabe squares repeat this layout
	 * 122 pixels lower.
	 */
	int[] mxy1 = { 127, 34, 102, 57, 152, 57, 127, 87 };

	/**
	 * Fonts whose names end in F are loaded once in localInit and used for windows and bubbles,
	 * which keep unscaled coordinates; scalePics rebuilds the plain fonts for the current scale.
	 */
	Font fontDefaultF;

	Font smallFontF;

	Font rsFontF;

	Font tafelFontF;

	Font buttonFontF;

	Font fontDefault;

	Font rsFont;

	Font tafelFont;

	Font buttonFont;

	/**
	 * One flag per window. paintComponent draws from index 7 down to 0, so lower indices end up on
	 * top, and the mouse handlers test from 0 upwards, so the topmost window takes the event.
	 */
	boolean fensterActive[] = new boolean[8];

	/**
	 * Per window the default x, y, width and height; window 1 adds the close icon offset at 4-5.
	 * Width and height bound the hit tests and the screen clamping in checkFenster.
	 */
	int fensterXY[][] = { { 80, 10, 315, 375 }, { 70, 10, 330, 360, 302, 332 },
			{ 55, 80, 450, 120 }, { 150, 310, 315, 120 },
			{ 200, 310, 210, 120 }, { 262, 60, 240, 250 },
			{ 277, 120, 210, 120 }, { 150, 282, 200, 120 } };

	/**
	 * Current window x,y; while dragWindow is set, entries 2-3 hold the grab offset between the
	 * pointer and the window corner. scalePics overwrites all four entries from feXYOrg, so a
	 * resize puts every window back in its default place.
	 */
	int feXY[][] = { { 80, 10, -1, -1 }, { 70, 10, -1, -1 },
			{ 55, 80, -1, -1 }, { 150, 310, -1, -1 }, { 200, 310, -1, -1 },
			{ 262, 60, -1, -1 }, { 277, 120, -1, -1 }, { 150, 310, -1, -1 }, };

	int feXYOrg[][] = { { 80, 10, -1, -1 }, { 70, 10, -1, -1 },
			{ 55, 80, -1, -1 }, { 150, 310, -1, -1 }, { 200, 310, -1, -1 },
			{ 262, 60, -1, -1 }, { 277, 120, -1, -1 }, { 150, 310, -1, -1 }, };

	/**
	 * Created from the paint graphics at the start of each paint and disposed at its end;
	 * drawCard, drawKnopf, drawFenster and the other draw helpers use it, so they rely on
	 * paintComponent having set it.
	 */
	Graphics backG;

	/**
	 * True while scalePics rebuilds the images; paintComponent then shows only the loading text.
	 */
	boolean scaling = false;

	boolean sound = true;

	boolean startSound = false;

	/**
	 * Six-slot placeholders; initPics replaces each image array with one sized to its name list.
	 */
	Image saeulenOrgImg[] = new Image[6];

	Image saeulenImg[] = new Image[6];

	Image kartenOrgImg[] = new Image[6];

	Image kartenImg[] = new Image[6];

	Image zaehlerOrgImg[] = new Image[6];

	Image zaehlerImg[] = new Image[6];

	Image fensterImg[] = new Image[6];

	Image kathedraleOrgImg[] = new Image[6];

	Image kathedraleImg[] = new Image[6];

	/**
	 * Four names, read in order from each 4701 update.
	 */
	String spielerName[] = { " ", " ", " ", " " };

	String phasentext[];

	String localStrings[];

	/**
	 * getBoard replaces these per-player arrays as a whole with the arrays an update carries.
	 */
	int points[] = new int[4];

	int geld[] = new int[4];

	int rs[][] = new int[4][4];

	int arbeiter[] = new int[4];

	int restArbeiter[] = new int[4];

	int hwLimit[] = new int[4];

	/**
	 * Per-player lists filled by 4702 updates for the first anzMitSpieler players: karten holds
	 * vorteil numbers, and handwerker holds hw_def indices, of which only the first six get
	 * resource slots.
	 */
	IntVector karten[] = new IntVector[4];

	IntVector handwerker[] = new IntVector[4];

	/**
	 * -1 means no ereignis; values above 4 enable the protection and baumeister buttons in window
	 * 5, and 4 starts the doubleHW marker.
	 */
	int ereignis = -1;

	int vorteil[] = new int[2];

	int wolle[] = new int[4];

	int hwSteigern[] = new int[2];

	int hwBau[] = new int[2];

	/**
	 * Slots 0-8 are the resource cards and 9-10 the two auctioned handwerker; -1 means open, -2
	 * hides a resource card, and any other value is the claiming player, whose piece is drawn on
	 * the card.
	 */
	int ersteigert[] = new int[11];

	boolean aktiv[] = new boolean[4];

	boolean karteOk[][] = new boolean[4][11];

	boolean layedBack = false;

	boolean stadtmauer = false;

	/**
	 * One entry per button: -1 when free, otherwise the player placed there; baumeister[0] also
	 * decides who gets the extra choices in window 5.
	 */
	int baumeister[] = new int[17];

	int preis = 0;

	/**
	 * Player allowed to place a piece; checkBm refuses everyone else.
	 */
	int currentBm = -1;

	/**
	 * Seven counter slots, each -1 or the id of a player drawn next to the counter.
	 */
	int gepasst[] = new int[7];

	boolean schutz[] = new boolean[4];

	/**
	 * Player ids, or -1, holding special rights. bmKostenlos skips the money check in checkBm and
	 * gets window 4, ereignisSchutz gets the bit-4 buttons in window 5, and steuerFreiheit gets
	 * the choice in window 6. ereignisOffen may see the ereignis outside phase 2, and fixsteuer is
	 * shown a tax of 2.
	 */
	int bmKostenlos = -1;

	int ereignisSchutz = -1;

	int steuerFreiheit = -1;

	int extraRs[] = new int[3];

	int extraSp = -1;

	int fixsteuer = -1;

	int ereignisOffen = -1;

	int extraHw = -1;

	int dm = 0;

	int steuer = 0;

	/**
	 * Three stock counts; paintComponent draws marktVorrat[2 - i] in row i, and buying caps the
	 * amount at the stock of the chosen resource.
	 */
	int marktVorrat[] = new int[3];

	boolean sorteGekauft[] = new boolean[3];

	/**
	 * Read from kartenDat[17..20]; each entry is -1 or a player id.
	 */
	int baumeisterRow[] = new int[4];

	/**
	 * Per player; while an entry is false, that player's windows 1 and 5 stay open in phase 2.
	 */
	boolean ok[] = new boolean[4];

	int round = 0;

	/**
	 * phase and subPhase drive setFenster and decide which clicks mouseReleased accepts; both stay
	 * -1 until the first 4701 update.
	 */
	int phase = -1;

	int subPhase = -1;

	int startPlayer = -1;

	int currentPlayer = -1;

	/**
	 * setFenster recomputes this as iAmId == currentPlayer.
	 */
	boolean iAmPlaying = false;

	boolean playing = false;

	int anzMitSpieler = 0;

	/**
	 * -1 for an onlooker; many uses test iAmId > -1 before they index per-player arrays with it.
	 */
	int iAmId = -1;

	/**
	 * The meaning depends on the window: a card slot in window 0, a handwerker slot in window 1,
	 * bit flags in window 5.
	 */
	int selected = -1;

	int selectedRs = -1;

	/**
	 * Blocks further sends until setFenster clears it on the next 4702 update or 4705 message.
	 */
	boolean gelegt = false;

	boolean laufendesSpiel = false;

	int nextBubble[][] = new int[mitsp][3];

	Color darkgreen = new Color(12, 130, 70);

	/**
	 * Indices 0-3 colour the player names; 6 and 7 are translucent fills for selected and
	 * unavailable cards.
	 */
	Color col[] = { darkgreen, Color.yellow, Color.blue, Color.red,
			Color.black, Color.white, new Color(255, 255, 204, 128),
			new Color(0, 0, 0, 128), new Color(15983278),
			new Color(15983278),
			new Color(15983278) };

	int oldSize = 0;

	/**
	 * Top-left corner of the dragged resource or marker icon; ceOffX/ceOffY hold the grab offset,
	 * and ceOffX > -1 marks a drag in progress.
	 */
	int ceX = -1;

	int ceY = -1;

	int ceOffX = -1;

	int ceOffY = -1;

	/**
	 * Pointer position at which the player's piece follows the mouse; seX -1 hides it, and
	 * setFenster sets 200 to start it.
	 */
	int seX = -1;

	int seY = -1;

	/**
	 * Resource being dragged in window 1: 0-3 a resource type, 5 a unit of three money, -1
	 * nothing. swapFrom tells where it came from: 0-5 a handwerker slot, 7 the rest pool, 8 the
	 * abgabe pool.
	 */
	int swapRs = -1;

	int swapFrom = -1;

	int swapTo = -1;

	int swapDouble = -1;

	/**
	 * Hover code read by drawBubble: 0-16 a button, 100-113 a mask area, 200 + handwerker, 300 +
	 * vorteil, 1000 + player for the name and 1010 + player for the card fan; bX,bY anchor the
	 * bubble.
	 */
	int selZ = -1;

	int bX = -1;

	int bY = -1;

	/**
	 * Set after a drag so that the following release is not handled as a click; mousePressed
	 * clears it.
	 */
	boolean noClick = true;

	boolean newData = false;

	/**
	 * downX0/downY0 keep the press point for the 4-pixel drag threshold in mouseDragged.
	 */
	int downX = -1;

	int downY = -1;

	int downX0 = -1;

	int downY0 = -1;

	/**
	 * Index of the window being moved, -1 when none; its grab offset lives in feXY[i][2..3].
	 */
	int dragWindow = -1;

	/**
	 * Player whose cards window 1 shows; resource dragging and selecting need it to equal iAmId.
	 */
	int managerSpieler = -1;

	/**
	 * Button pressed during placement; drawKnopf shows it in sprite column 2.
	 */
	int activeButton = -1;

	int buttenPressed = -1;

	/**
	 * First of the three vorteil cards shown in window 1; the arrows keep it between 0 and the
	 * card count minus three.
	 */
	int kartenStart = 0;

	/**
	 * Market state: [0] the mode, 1 buy, 2 sell or -1; [1] the chosen resource or -1; [2] the
	 * amount; [3] the largest amount allowed.
	 */
	int marktStatus[] = new int[4];

	/**
	 * Amounts placed on the two inputs of each of the first six handwerker while the build step is
	 * being planned.
	 */
	int hwRs[][] = new int[6][2];

	/**
	 * Resources moved to the abgabe pool, sent as 5 bits per type.
	 */
	int abgabeRs[] = new int[4];

	/**
	 * Filled by setFensterRs: 0-3 the resources left, 4 the money left, 5 the extra money the
	 * allocation yields.
	 */
	int restRs[] = new int[6];

	/**
	 * How often each handwerker builds; setAnzBauen sets it and it is sent as 4 bits per slot.
	 */
	int anzBauen[] = new int[6];

	/**
	 * Slot of the handwerker holding the marker. setFenster sets 0 in the ereignis-4 build step
	 * and -1 otherwise, and sendBauen receives it in bits 20 and up of the abgabe value.
	 */
	int doubleHW = -1;

	/**
	 * Bit 0 keeps saeulenImg[16] visible in phase 2; bit 1 shows two saeulenImg[20] pieces.
	 */
	int feldStatus = 3;

	/**
	 * Last hover code that run() repainted for; bubbleTime is the time of the last mouse move, and
	 * a bubble appears only 600 ms after it.
	 */
	int bubbleRep = -1;

	long bubbleTime = 0;

	/**
	 * ARGB pixels of the 305x196 mask image, one row per mask; checkSel compares the low 20 bits
	 * of a pixel with 1 << area to find the board area under the pointer.
	 */
	private int maskenCor[][];

	int animSleep = 50;

	/**
	 * An object flies for animLength ticks of about 60 ms each, and each following object starts
	 * animDelta ticks later.
	 */
	int animLength = 16;

	int animDelta = animLength / 4;

	/**
	 * 0 idle, 1 flying, 2 set by getBoard when an update carries animation bytes, -1 while
	 * initPics loads; run takes queued updates only at 0.
	 */
	volatile int animation = 0;

	int animParm = 0;

	/**
	 * Queue of update vectors from getData; run takes them from the front, so they apply in
	 * arrival order.
	 */
	Vector history = new Vector();

	/**
	 * Per flying object: its code, the source position pair in fsP1/fsP2, and the start and end
	 * points from getCoor in fp and fpt.
	 */
	int[] flying;

	int[] fsP1;

	int[] fsP2;

	Point fp[];

	Point fpt[];

	byte animationArr[];

	/**
	 * jpc counts animation ticks from 0.
	 */
	int jpx, jpy, jpvx, jpvy, jpc;

	/**
	 * Jump height per step: the index rjpc * 16 / animLength gives 0 at both ends and 14 in the
	 * middle, and paintComponent lifts the object by twice the value.
	 */
	int jiy[] = { 0, 4, 6, 8, 10, 12, 13, 14, 14, 13, 12, 10, 8, 6, 4, 0, 0 };

	/**
	 * Reference width of the layout values; every scaled coordinate is value * getWidth() /
	 * imgSize.
	 */
	public static final int imgSize = 915;

	public static final int imgWidth = 588;

	/**
	 * Only mode 0 is offered.
	 */
	public boolean hasMode(int mo) {
		if (mo == 0)
			return true;
		else
			return false;
	}

	/**
	 * Switching to this board reloads and rescales every image.
	 */
	public void changeBoard(BaseBoard old) {
		initPics();
	}

	public int changeMode() {
		repaint();
		return super.changeMode();
	}

	/**
	 * Loads every image through one MediaTracker under id 5, grabs the mask pixels, waits for all
	 * loads and then rescales. Setting animation to -1 first keeps run() from applying updates in
	 * the meantime. The queue is cleared at the end, so updates queued during loading are dropped.
	 */
	public void initPics() {
		MediaTracker tracker = new MediaTracker(this);
		animation = -1;

		// On 1.1 runtimes the last three characters of each name are replaced with gif, from index
		// 5 in imageNames and from index 2 in kathedraleNames.
		if (System.getProperty("java.version").startsWith("1.1.")) {
			for (int i = 5; i < imageNames.length; i++) {
				imageNames[i] = imageNames[i].substring(0,
						imageNames[i].length() - 3)
						+ "gif";
			}
			for (int i = 2; i < kathedraleNames.length; i++) {
				kathedraleNames[i] = kathedraleNames[i].substring(0,
						kathedraleNames[i].length() - 3)
						+ "gif";
			}
		}

		saeulenOrgImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			saeulenOrgImg[i] = this.getImage(imageNames[i]);
			tracker.addImage(saeulenOrgImg[i], 5);
		}
		kartenOrgImg = new Image[kartenNames.length];
		for (int i = 0; i < kartenNames.length; i++) {
			kartenOrgImg[i] = getImageLocal("karten/" + kartenNames[i]);
			tracker.addImage(kartenOrgImg[i], 5);
		}
		kathedraleOrgImg = new Image[kathedraleNames.length];
		for (int i = 0; i < kathedraleNames.length; i++) {
			kathedraleOrgImg[i] = getImageLocal("kathedrale/" + kathedraleNames[i]);
			tracker.addImage(kathedraleOrgImg[i], 5);
		}
		fensterImg = new Image[fensterNames.length];
		for (int i = 0; i < fensterNames.length; i++) {
			fensterImg[i] = getImageLocal("fenster/" + fensterNames[i]);
			tracker.addImage(fensterImg[i], 5);
		}
		zaehlerOrgImg = new Image[zaehlerNames.length];
		for (int i = 0; i < zaehlerNames.length; i++) {
			zaehlerOrgImg[i] = this.getImage("zaehler/" + zaehlerNames[i]);
			tracker.addImage(zaehlerOrgImg[i], 5);
		}

		String maskenNames[] = { "maske.gif" };
		Image maskenImg[] = new Image[maskenNames.length];

		// 59780 is 305 * 196, one int per mask pixel.
		maskenCor = new int[maskenNames.length][59780];
		for (int i = 0; i < maskenNames.length; i++) {
			maskenImg[i] = this.getImage(maskenNames[i]);
			tracker.addImage(maskenImg[i], 5);
		}
		for (int i = 0; i < maskenNames.length; i++) {
			// Reads a 305x196 region with a scan width of 305, so pixel (x, y) lands at y * 305 +
			// x.
			PixelGrabber pg = new PixelGrabber(maskenImg[i], 0, 0, 305, 196,
					maskenCor[i], 0, 305);
			try {
				pg.grabPixels();
			} catch (InterruptedException e) {
				System.err.println("interrupted waiting for pixels!");
			}
			if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
				System.err.println("image fetch aborted or errored");
			}
		}

		// checkID(5, true) starts loading any image not yet started, and waitForID blocks until
		// every id-5 image has finished; exceptions are ignored.
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		// Images are removed from the tracker once loaded; the Image objects stay in the arrays.
		for (int i = 0; i < imageNames.length; i++) {
			tracker.removeImage(saeulenOrgImg[i]);
		}
		for (int i = 0; i < kartenNames.length; i++) {
			tracker.removeImage(kartenOrgImg[i]);
		}
		for (int i = 0; i < fensterNames.length; i++) {
			tracker.removeImage(fensterImg[i]);
		}
		for (int i = 0; i < kathedraleNames.length; i++) {
			tracker.removeImage(kathedraleOrgImg[i]);
		}
		for (int i = 0; i < zaehlerNames.length; i++) {
			tracker.removeImage(zaehlerOrgImg[i]);
		}
		tracker.removeImage(maskenImg[0]);

		tracker = null;

		// Setting scaling to true and oldSize to 0 forces scalePics to rebuild, and paints show
		// the loading text in the meantime.
		scaling = true;
		oldSize = 0;
		repaint();
		scalePics();
		animation = 0;
		history.clear();
	}

	/**
	 * Rebuilds every scaled image, font and coordinate table for the current width, and returns at
	 * once when the width matches oldSize. Positions use integer arithmetic, value * width / 915;
	 * at width 732 a 72-pixel card becomes 72 * 732 / 915 = 57.
	 */
	public synchronized void scalePics() {
		if (oldSize == getWidth())
			return;
		double scale = ((double) getWidth()) / (double) imgSize;

		saeulenImg = new Image[saeulenOrgImg.length];
		for (int i = 0; i < saeulenOrgImg.length; i++) {
			saeulenImg[i] = this.getScaledInstance(saeulenOrgImg[i], scale);
		}
		kartenImg = new Image[kartenOrgImg.length];
		for (int i = 0; i < kartenOrgImg.length; i++) {
			kartenImg[i] = this.getScaledInstance(kartenOrgImg[i], scale);
		}
		zaehlerImg = new Image[zaehlerOrgImg.length];
		for (int i = 0; i < zaehlerOrgImg.length; i++) {
			zaehlerImg[i] = this.getScaledInstance(zaehlerOrgImg[i], scale);
		}
		kathedraleImg = new Image[kathedraleOrgImg.length];
		for (int i = 0; i < kathedraleOrgImg.length; i++) {
			kathedraleImg[i] = this
					.getScaledInstance(kathedraleOrgImg[i], scale);
		}
		fontDefault = getFontLocal("defaultFont", scale);
		rsFont = getFontLocal("rsFont", scale);
		tafelFont = getFontLocal("tafelFont", scale);
		buttonFont = getFontLocal("buttonFont", scale);

		// Resets window positions and grab offsets to the scaled defaults, so a resize moves every
		// window back; the -1 defaults become 0 below a width of 915.
		for (int i = 0; i < feXY.length; i++) {
			for (int j = 0; j < feXY[i].length; j++) {
				feXY[i][j] = feXYOrg[i][j] * getWidth() / imgSize;
			}
		}
		for (int i = 0; i < cardXY.length; i++) {
			cardXY[i] = cardXYOrg[i] * getWidth() / imgSize;
		}
		for (int i = 0; i < knopfXY.length; i++) {
			knopfXY[i] = knopfXYOrg[i] * getWidth() / imgSize;
		}
		for (int i = 0; i < spielerXY.length; i++) {
			spielerXY[i] = spielerXYOrg[i] * getWidth() / imgSize;
		}
		for (int i = 0; i < kathXY.length; i++) {
			kathXY[i] = kathXYOrg[i] * getWidth() / imgSize;
		}

		for (int i = 0; i < feldXYOrg.length; i++) {
			feldXY[i] = new int[feldXYOrg[i].length];
			for (int j = 0; j < feldXYOrg[i].length; j++) {
				feldXY[i][j] = feldXYOrg[i][j] * getWidth() / imgSize;
			}
		}
		for (int i = 0; i < zaehlXY.length; i++) {
			zaehlXY[i] = zaehlXYOrg[i] * getWidth() / imgSize;
		}
		for (int i = 0; i < gepasstXY.length; i++) {
			gepasstXY[i] = gepasstXYOrg[i] * getWidth() / imgSize;
		}
		for (int i = 0; i < dmXY.length; i++) {
			dmXY[i] = dmXYOrg[i] * getWidth() / imgSize;
		}

		// Stored last, so a paint during the rebuild still sees a width mismatch and shows the
		// loading text.
		oldSize = getWidth();
		scaling = false;
	}

	public SaeulenDerErdeBoard() {
	}

	/**
	 * Loads the localized string arrays with fixed counts, the fixed-size fonts and all images,
	 * then returns the result of loading the sound pack. The counts must cover the indices used
	 * elsewhere, e.g. localStrings up to 33 and knopf_text up to 16.
	 */
	protected boolean localInit() {
		rs_names = getStringsLocal("rs", 3);
		localStrings = getStringsLocal("if", 34);
		vorteil_types = getStringsLocal("vy", 3);
		vorteil_name = getStringsLocal("vn", 16);
		vorteil_text = getStringsLocal("vt", 16);
		vorteil_text_short = getStringsLocal("vs", 16);
		vorteil_text_shortest = getStringsLocal("vh", 16);
		ereignis_name = getStringsLocal("en", 10);
		ereignis_def = getStringsLocal("ed", 10);
		ereignis_def_short = getStringsLocal("es", 10);
		hw_name = getStringsLocal("hn", 27);
		hw_text = getStringsLocal("ht", 27);
		knopf_text = getStringsLocal("kt", 13 + 4);
		area_name = getStringsLocal("an", 14);
		area_text = getStringsLocal("at", 14);
		phasentext = getStringsLocal("pt", 3);
		fontDefaultF = getFontLocal("defaultFontF");
		smallFontF = getFontLocal("smallFontF");
		rsFontF = getFontLocal("rsFontF");
		tafelFontF = getFontLocal("tafelFontF");

		buttonFontF = getFontLocal("buttonFontF");

		initPics();
		// The order of the sound names fixes the playSound indices used in run, e.g. index 5 for
		// object codes 5 and 8.
		return getSoundPack("sound", new String[] { "sand.au", "holz.au",
				"stein.au", "metall.au", "sp.au", "coins.au", "worker.au",
				"schutz.au", "dran.au", "pass.au", "takecard.au", "back.au",
				"bm.au", "build.au", "good.au", "bad.au", "kathedrale.au" });
	}

	/**
	 * Types 4701-4703 only queue dat.v for run(); 4705 takes effect at once.
	 */
	public void getData(int typ, Data dat) {
		System.err.println("getData" + typ);
		switch (typ) {
		case 4701:
			history.addElement(dat.v);
			break;
		case 4702:
			history.addElement(dat.v);
			break;
		case 4703:
			history.addElement(dat.v);
			break;
		case 4705:
			setFenster();
			// Read after setFenster, which clears gelegt, so the received flag wins.
			gelegt = ((Boolean) dat.v.elementAt(0)).booleanValue();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies one queued update, told apart by its shape. More than two elements with a
	 * boolean[][] first is the 4702 card state, more than two otherwise is the 4701 player state,
	 * and two or fewer is the 4703 animation bytes. Elements are read strictly in order through c,
	 * so every element must be present in this order.
	 */
	public synchronized void getBoard(Vect v) {
		int c = 0;
		int type = 0;
		System.err.print("getBoard");
		if (v.size() > 2) {
			System.err.println("type 4702");
			type = 4702;
			if (v.elementAt(0) instanceof boolean[][]) {
				karteOk = (boolean[][]) v.elementAt(c++);
				baumeister = (int[]) v.elementAt(c++);
				gepasst = (int[]) v.elementAt(c++);
				// anzMitSpieler comes from an earlier 4701 update and decides how many lists are
				// read, so a 4702 update needs a 4701 update applied before it.
				for (int i = 0; i < anzMitSpieler; i++) {
					karten[i] = (IntVector) v.elementAt(c++);
				}
				for (int i = 0; i < anzMitSpieler; i++) {
					handwerker[i] = (IntVector) v.elementAt(c++);
				}
				// kartenDat carries 21 ints: 0-16 the single values below and 17-20 baumeisterRow.
				int kartenDat[] = (int[]) v.elementAt(c++);
				ereignis = kartenDat[0];
				vorteil[0] = kartenDat[1];
				vorteil[1] = kartenDat[2];
				wolle[0] = kartenDat[3];
				wolle[1] = kartenDat[4];
				wolle[2] = kartenDat[5];
				wolle[3] = kartenDat[6];
				hwBau[0] = kartenDat[7];
				hwBau[1] = kartenDat[8];
				feldStatus = kartenDat[9];
				steuer = kartenDat[10];
				bmKostenlos = kartenDat[11];
				ereignisSchutz = kartenDat[12];
				steuerFreiheit = kartenDat[13];
				ereignisOffen = kartenDat[14];
				fixsteuer = kartenDat[15];
				dm = kartenDat[16];
				for (int i = 0; i < baumeisterRow.length; i++) {
					baumeisterRow[i] = kartenDat[17 + i];
				}
				ok = (boolean[]) v.elementAt(c++);
				marktVorrat = (int[]) v.elementAt(c++);
				if (iAmId > -1)
					sorteGekauft = (boolean[]) v.elementAt(c++);
			} else {
				System.err.println("type 4701");
				type = 4701;
				for (int i = 0; i < 4; i++) {
					spielerName[i] = (String) v.elementAt(c++);
				}
				round = ((Integer) v.elementAt(c++)).intValue();
				phase = ((Integer) v.elementAt(c++)).intValue();
				subPhase = ((Integer) v.elementAt(c++)).intValue();
				startPlayer = ((Integer) v.elementAt(c++)).intValue();
				currentPlayer = ((Integer) v.elementAt(c++)).intValue();
				iAmId = ((Integer) v.elementAt(c++)).intValue();
				laufendesSpiel = ((Boolean) v.elementAt(c++)).booleanValue();
				anzMitSpieler = ((Integer) v.elementAt(c++)).intValue();
				layedBack = ((Boolean) v.elementAt(c++)).booleanValue();
				stadtmauer = ((Boolean) v.elementAt(c++)).booleanValue();
				preis = ((Integer) v.elementAt(c++)).intValue();
				currentBm = ((Integer) v.elementAt(c++)).intValue();
				points = (int[]) v.elementAt(c++);
				geld = (int[]) v.elementAt(c++);
				rs = (int[][]) v.elementAt(c++);
				restArbeiter = (int[]) v.elementAt(c++);
				hwSteigern = (int[]) v.elementAt(c++);
				ersteigert = (int[]) v.elementAt(c++);
				aktiv = (boolean[]) v.elementAt(c++);
			}
		} else {
			System.err.println("type 4703");
			// Only the byte array is kept here; run() turns it into flying objects when it sees
			// animation 2.
			animationArr = (byte[]) v.elementAt(0);
			animation = 2;
		}

		// Only card-state updates recompute the windows.
		if (type == 4702)
			setFenster();
	}

	/**
	 * Recomputes which windows are open for the current phase, subPhase and player, resets
	 * per-step UI state, and clears gelegt so that sending is possible again. Called after each
	 * 4702 update and each 4705 message.
	 */
	public void setFenster() {
		this.gelegt = false;
		if (this.iAmId == this.currentPlayer) {
			this.iAmPlaying = true;
		} else {
			this.iAmPlaying = false;
		}
		// Starts the piece that follows the pointer when this player places in phase 1, subPhase
		// 0.
		if (iAmPlaying && phase == 1 && subPhase == 0)
			seX = 200;
		else
			seX = -1;
		// Window 0 opens for everyone in phase 0, subPhase 0, and for players not on turn during
		// all of phase 0.
		if (phase == 0 && (subPhase == 0 || !iAmPlaying))
			fensterActive[0] = true;
		else
			fensterActive[0] = false;
		// In phase 1, subPhases 0-1, window 3 shows for the player on turn in subPhase 1, and
		// window 7 shows in every other case.
		if (phase == 1 & subPhase < 2) {
			if (subPhase == 1 && iAmPlaying) {
				fensterActive[3] = true;
				fensterActive[7] = false;
			} else {
				fensterActive[3] = false;
				fensterActive[7] = true;
			}
		} else {
			fensterActive[3] = false;
			fensterActive[7] = false;
		}
		if (phase == 1 && subPhase == 2 && iAmId == bmKostenlos) {
			fensterActive[4] = true;
		} else {
			fensterActive[4] = false;
		}
		// Window 5 opens for each player still without ok in phase 2, subPhase 1; selected
		// restarts at 0 because it collects bit flags there.
		if (iAmId > -1 && phase == 2 && subPhase == 1 && !ok[iAmId]) {
			fensterActive[5] = true;
			selected = 0;
			selectedRs = -1;
		} else {
			fensterActive[5] = false;
		}
		if (phase == 2 && subPhase == 3 && iAmPlaying) {
			fensterActive[6] = true;
		} else {
			fensterActive[6] = false;
		}
		// Opening the market sets mode and resource to -1 and amount and limit to 0.
		if (phase == 2 && subPhase == 4 && iAmPlaying) {
			marktStatus[0] = marktStatus[1] = -1;
			marktStatus[2] = marktStatus[3] = 0;
			fensterActive[2] = true;
		} else {
			fensterActive[2] = false;
		}
		// In the ereignis-4 build step the marker starts on slot 0 for players still without ok.
		if (iAmId > -1 && phase == 2 && subPhase == 5 && ereignis == 4
				&& !ok[iAmId]) {
			doubleHW = 0;
		} else {
			doubleHW = -1;
		}
		// The allocation arrays are cleared in phase 0 and once this player's build step is
		// confirmed, so old amounts do not carry into the next build step.
		if (iAmId > -1 && (phase == 0 || (phase == 2 && subPhase == 5 && ok[iAmId]))) {
			for (int i = 0; i < anzBauen.length; i++)
				anzBauen[i] = 0;
			for (int i = 0; i < abgabeRs.length; i++)
				abgabeRs[i] = 0;
			for (int i = 0; i < hwRs.length; i++)
				for (int k = 0; k < 2; k++)
					hwRs[i][k] = 0;
		}
		// Runs last because it closes window 1 when any of windows 0-6 is open, which needs the
		// flags set above.
		setFenster(1);
		repaint();
	}

	/**
	 * For f == 1, opens window 1 on this player's own cards in the three steps that use it: phase
	 * 0 subPhase 1 while on turn, and phase 2 subPhases 2 and 5 while ok is false.
	 */
	public void setFenster(int f) {
		if (f == 1) {
			if ((phase == 0 && subPhase == 1 && iAmPlaying)
					|| (iAmId > -1 && phase == 2 && subPhase == 2 && !ok[iAmId])
					|| (phase == 2 && subPhase == 5 && iAmId > -1 && !ok[iAmId])) {
				fensterActive[1] = true;
				kartenStart = 0;
				managerSpieler = iAmId;
				setFensterRs(iAmId);
			} else {
				// Outside those steps window 1 stays open only if none of windows 0-6 is open.
				for (int i = 0; i < 7; i++) {
					if (i != 1 && fensterActive[i])
						fensterActive[1] = false;
				}
			}
		}
	}

	/**
	 * Computes what player s keeps after the planned build. For each of the first six handwerker
	 * and both inputs, input types 0-3 add hwRs to that resource's use, and type 5 adds it to
	 * money use. restRs[i] is rs minus abgabeRs minus use, e.g. 5 held, 1 given and 2 used leaves
	 * 2. restRs[4] is money minus use plus extra, and restRs[5] is the extra alone.
	 */
	public void setFensterRs(int s) {
		int hwsum[] = new int[5];
		int extraGeld[] = new int[2];
		for (int i = 0; i < (handwerker[s].length() > 6 ? 6 : handwerker[s]
				.length()); i++) {
			for (int k = 0; k < 2; k++) {
				// Bit 3 of hw_def; handwerker 4 and 6 yield money only with it set, and only on
				// the first input.
				int out = (hw_def[handwerker[s].elementAt(i)] >> 3) & 1;
				int rs1 = (hw_def[handwerker[s].elementAt(i)] >> (16 + k * 4)) & 0x0f;
				if (rs1 < 4)
					hwsum[rs1] += hwRs[i][k];
				if (rs1 == 5)
					hwsum[4] += hwRs[i][k];
				// Handwerker 4 yields 4 per unit on its first input; handwerker 6 yields a flat 2
				// when player s holds any resource 3.
				if (out == 1 && k == 0) {
					if (handwerker[s].elementAt(i) == 4) {
						extraGeld[1] += hwRs[i][k] * 4;
						extraGeld[0] += hwRs[i][k] * 4;
					}
					if (handwerker[s].elementAt(i) == 6 && rs[s][3] > 0) {
						extraGeld[1] += 2;
						extraGeld[0] += 2;
					}
				}
			}
		}
		for (int i = 0; i < 4; i++)
			restRs[i] = rs[s][i] - abgabeRs[i] - hwsum[i];
		restRs[4] = geld[s] - hwsum[4] + extraGeld[0];
		restRs[5] = extraGeld[1];
	}

	/**
	 * Checks the allocation and fills anzBauen. For handwerker whose first input type is neither
	 * 15 nor 6, two inputs need equal amounts, and each amount must be a multiple of that input's
	 * me value. The build count is the first amount divided by me1, e.g. me1 2 with 6 placed gives
	 * 3. Returns false at the first violation and leaves earlier anzBauen entries set.
	 */
	public boolean setAnzBauen() {
		for (int i = 0; i < (handwerker[managerSpieler].length() > 6 ? 6
				: handwerker[managerSpieler].length()); i++) {
			int me1 = (hw_def[handwerker[managerSpieler].elementAt(i)] >> 8) & 0x0f;
			int rs1 = (hw_def[handwerker[managerSpieler].elementAt(i)] >> 16) & 0x0f;
			int me2 = (hw_def[handwerker[managerSpieler].elementAt(i)] >> 12) & 0x0f;
			int rs2 = (hw_def[handwerker[managerSpieler].elementAt(i)] >> 20) & 0x0f;
			// For these handwerker me1, and me2 when a second input exists, must be nonzero, since
			// % and / by zero throw.
			if (rs1 != 15 && rs1 != 6) {
				if (rs2 != 15 && hwRs[i][0] != hwRs[i][1])
					return false;
				if (hwRs[i][0] % me1 != 0)
					return false;
				if (rs2 != 15 && hwRs[i][1] % me2 != 0)
					return false;
				anzBauen[i] = hwRs[i][0] / me1;
			}
		}
		return true;
	}

	public void setBoard() {
		repaint();
	}

	/**
	 * Packs one action as act << 27, sel in bits 0-9 and to from bit 10 up, e.g. act 3 with sel 5
	 * gives 402653189, and sends it as type 4700. It then sets gelegt, so nothing else goes out
	 * before setFenster clears it. sel must stay below 1024 to keep clear of the to bits; 1023 is
	 * used for passing.
	 */
	public synchronized void sendAction(int act, int sel, int to) {
		if (!gelegt) {
			Data dat = master.makeData(4700);
			int ft = (act << 27);
			if (sel > -1)
				ft |= sel;
			if (to > -1)
				ft |= (to << 10);
			dat.v.addElement(new Integer(ft));
			master.sendDataObject(dat);
			gelegt = true;
			selected = -1;
			selectedRs = -1;
		}
	}

	/**
	 * Sends the build plan as type 4701. The first value is 0x48000000, which is 9 << 27 in
	 * sendAction's layout, ORed with the abgabe bits; the second value is the packed build counts.
	 * Like sendAction, it sends only once until gelegt is cleared.
	 */
	public synchronized void sendBauen(int anz, int abgabe) {
		if (!gelegt) {
			Data dat = master.makeData(4701);
			dat.v.addElement(new Integer(0x48000000 | abgabe));
			dat.v.addElement(new Integer(anz));
			master.sendDataObject(dat);
			gelegt = true;
			selected = -1;
			selectedRs = -1;
		}
	}

	/**
	 * Pushes an open window back when it has moved almost off the panel. Past the right or bottom
	 * edge minus 20 it is pinned to that edge, and with less than 20 pixels left or above it snaps
	 * to 0. At the top, window 1 is measured with a 20-pixel band instead of its height, so it
	 * cannot go above 0. After the first correction the method repaints and returns false, and
	 * mouseMoved skips that event.
	 */
	public boolean checkFenster() {
		boolean ret = false;
		for (int i = 0; i < fensterActive.length; i++)
			if (fensterActive[i]) {
				if (feXY[i][0] > getWidth() - 20) {
					feXY[i][0] = getWidth() - fensterXY[i][2];
					ret = true;
				}
				if (feXY[i][0] + fensterXY[i][2] < 20) {
					feXY[i][0] = 0;
					ret = true;
				}
				if (feXY[i][1] > getHeight() - 20) {
					feXY[i][1] = getHeight() - fensterXY[i][3];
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
		return true;
	}

	/**
	 * Returns which input of handwerker hw, 0 or 1, takes resource type sorte, or -1 if neither
	 * does.
	 */
	public int getRs(int hw, int sorte) {
		for (int k = 0; k < 2; k++) {
			if (((hw_def[hw] >> (16 + k * 4)) & 0x0f) == sorte) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * Finds the card under the pointer inside window i and returns its hover code, setting selZ
	 * and the bubble anchor bX,bY; otherwise returns old. Window 0 checks the two auctioned
	 * handwerker at y + 253. Window 1 checks the handwerker grid, three per row, 76 pixels apart
	 * and rows 121 apart, e.g. card 4 at x + 82, y + 124, and then the three visible vorteil cards
	 * shifted by kartenStart.
	 */
	public int checkFensterSel(int x, int y, int i, int old) {
		if (i == 0) {
			if (x > feXY[i][0] + 6
					&& x < feXY[i][0] + 6 + 72
					&& y > feXY[i][1] + 3 + 250
					&& y < feXY[i][1] + 3 + 250 + 119) {
				selZ = 200 + hwSteigern[0];
				bX = feXY[i][0] - 8;
				bY = feXY[i][1] + 3 + 250 + 55;
				return selZ;
			}
			if (x > feXY[i][0] + 6 + 84
					&& x < feXY[i][0] + 6 + 84 + 72
					&& y > feXY[i][1] + 3 + 250
					&& y < feXY[i][1] + 3 + 250 + 119) {
				selZ = 200 + hwSteigern[1];
				bX = feXY[i][0] + 76;
				bY = feXY[i][1] + 3 + 250 + 55;
				return selZ;
			}
		}
		if (i == 1 && managerSpieler > -1) {
			for (int j = 0; j < handwerker[managerSpieler].length(); j++) {
				if (x > feXY[i][0] + 6 + (j % 3 * 76)
						&& x < feXY[i][0] + 6 + (j % 3 * 76) + 72
						&& y > feXY[i][1] + 3 + (j / 3 * 121)
						&& y < feXY[i][1] + 3 + (j / 3 * 121) + 119) {
					selZ = 200 + handwerker[managerSpieler].elementAt(j);
					bX = feXY[i][0] + 6 + (j % 3 * 76) - 14;
					bY = feXY[i][1] + 3 + (j / 3 * 121) + 55;
					return selZ;
				}
			}
			for (int j = 0; j < 3; j++) {
				if (j + kartenStart < karten[managerSpieler].length()
						&& x > feXY[i][0] + 6 + j * 76
						&& x < feXY[i][0] + 6 + j * 76 + 72
						&& y > feXY[i][1] + 3 + 242
						&& y < feXY[i][1] + 3 + 242 + 119) {
					selZ = 300 + karten[managerSpieler].elementAt(j
							+ kartenStart);
					bX = feXY[i][0] + 6 + j * 76 - 14;
					bY = feXY[i][1] + 3 + 242 + 55;
					return selZ;
				}
			}
			return old;
		}
		return old;
	}

	/**
	 * Updates selZ for the pointer and returns whether the hover target changed. Open windows come
	 * first, lowest index first, to match the draw order. Then come the buttons and mask areas on
	 * the board left of the player column, and then the player rows.
	 */
	public boolean checkSel(int bx, int by) {
		int old = selZ;
		selZ = -1;
		for (int j = 0; j < fensterActive.length; j++) {
			if (fensterActive[j] && inFenster(bx, by, j)) {
				if (old != checkFensterSel(bx, by, j, old))
					return true;
				else
					return false;
			}
		}
		if (bx < spielerXY[0]) {
			int kor[] = new int[2];
			kor[0] = (bx * 320 / getWidth());
			kor[1] = (by * 196 / getHeight());
			// Maps the pointer to mask coordinates, x scaled by 320 / width and y by 196 / height,
			// and reads the pixel at row * 305 + column; at width 915, x = 457 becomes column 159.
			int h = maskenCor[0][kor[1] * 305 + kor[0]] & 0xfffff;
			// Buttons take precedence over the mask area beneath them.
			for (int i = 0; i < baumeister.length; i++) {
				if (overKnopf(i, bx, by)) {
					selZ = i;
					// The bubble is anchored 50 pixels left of the button but not below 0. It sits
					// knopfXY[34] below the button centre, or at height - 50 when that position
					// plus 50 would pass the bottom.
					bX = knopfXY[2 * i] - 50 < 0 ? 0 : knopfXY[2 * i] - 50;
					bY = knopfXY[2 * i + 1] + knopfXY[34] + 50 > getHeight() ? getHeight() - 50
							: knopfXY[2 * i + 1] + knopfXY[34];
					if (old != selZ)
						return true;
					return false;
				}
			}
			// Only a pixel with exactly one of the low 14 bits set names an area; any other value
			// leaves selZ at -1.
			for (int j = 0; j < 14; j++) {
				if (h == (1 << j)) {
					selZ = j + 100;
					bX = bx;
					bY = by;
					if (old != selZ)
						return true;
					else
						return false;
				}
			}
		} else if (bx > spielerXY[0]) {// spielerbox
			// The row gives the player index. The band from spielerXY[13] to [13] + [11], left of
			// spielerXY[0] + [10], gives the card fan code 1010 + i; the rest of the row gives the
			// name code 1000 + i.
			for (int i = 0; i < anzMitSpieler; i++) {
				if (by > i * spielerXY[3] && by < (i + 1) * spielerXY[3]) {
					if (bx < spielerXY[0] + spielerXY[10]
							&& by > i * spielerXY[3] + spielerXY[13]
							&& by < i * spielerXY[3] + spielerXY[13]
									+ spielerXY[11]) {
						selZ = 1010 + i;
						bX = spielerXY[0] + spielerXY[6];
						bY = (i + 1) * spielerXY[3] - 119 < 0 ? 0 : (i + 1)
								* spielerXY[3] - 119;
					} else {
						selZ = 1000 + i;
						bX = spielerXY[0] + 3;
						bY = spielerXY[5] + spielerXY[1] + i * spielerXY[3];
					}
				}
			}
		}
		if (old != selZ)
			return true;
		return false;
	}

	/**
	 * Whether player curPl has a handwerker that counts for base: id 0 or 3 for base 0, 1 or 4 for
	 * base 1, and 2 for base 2.
	 */
	public boolean hasBaseHw(int curPl, int base) {
		for (int i = 0; i < handwerker[curPl].size(); i++) {
			int h = handwerker[curPl].elementAt(i);
			if (base == 0 && (h == 0 || h == 3))
				return true;
			if (base == 1 && (h == 1 || h == 4))
				return true;
			if (base == 2 && (h == 2))
				return true;
		}
		return false;
	}

	/**
	 * Each move hides the bubble and restarts the 600 ms wait before run() shows the next one.
	 */
	public void mouseMoved(MouseEvent e) {

		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if (bubbleRep > -1) {
			bubbleRep = -1;
			repaint();
		}
		selZ = -1;
		bubbleTime = System.currentTimeMillis();

		// If a window had to be pushed back on screen, that correction uses up the event.
		if (!checkFenster())
			return;
		checkSel(x, y);
		// While the piece cursor is active it follows the pointer.
		if (seX != -1) {
			seX = x;
			seY = y;
			repaint();
		}
	}

	public void mouseExited(MouseEvent e) {
		selZ = -1;
		repaint();
	}

	/**
	 * Movement within 4 pixels of the press point is ignored. Beyond that, a resource drag started
	 * inside window 1 moves its icon while the pointer stays inside that window. Otherwise a
	 * grabbed window follows the pointer using its grab offset, and noClick keeps the later
	 * release from acting as a click.
	 */
	public void mouseDragged(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

		if (downX0 - x < -4 || downX0 - x > 4 || downY0 - y < -4
				|| downY0 - y > 4) {
			if (fensterActive[1] && x > feXY[1][0]
					&& x < feXY[1][0] + fensterXY[1][2] && y > feXY[1][1]
					&& y < feXY[1][1] + fensterXY[1][3] && ceOffX > -1) {
				if (fensterActive[1] && x > feXY[1][0]
						&& x < feXY[1][0] + fensterXY[1][2] && y > feXY[1][1]
						&& y < feXY[1][1] + fensterXY[1][3]) {
					ceX = x - ceOffX;
					ceY = y - ceOffY;
					noClick = false;
					repaint();
					return;
				}
			} else {
				noClick = true;
				if (dragWindow > -1) {
					feXY[dragWindow][0] = x - feXY[dragWindow][2];
					feXY[dragWindow][1] = y - feXY[dragWindow][3];
					repaint();
					return;
				}
				downX = x;
				downY = y;
				repaint();
			}
		}
	}

	/**
	 * Handles clicks. A release in the top-left 40x40 corner leaves the game, and a release after
	 * a window drag only ends the drag. Otherwise the topmost open window under the pointer gets
	 * the click and the method returns. Outside windows, the player column opens window 1, and
	 * during placement the buttons and the pass target send actions.
	 */
	public void mouseReleased(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

		if (x < 40 && y < 40)
			master.sendLeave();

		for (int i = 0; i < fensterActive.length; i++) {
			if (dragWindow == i)
				dragWindow = -1;
		}
		// A resource drop still gets here, because dragging inside window 1 clears noClick.
		if (noClick)
			return;

		for (int i = 0; i < fensterActive.length; i++) {
			if (fensterActive[i] && inFenster(x, y, i)) {
				// Only window 1 can be closed, and only outside its working steps.
				if (closed(x, y, i) && closePossible(i)) {
					fensterActive[i] = false;
					repaint();
					return;
				}

				// The card layout must match drawFenster: only slots with ersteigert above -2 take
				// a place, counted by c, four per row, 76 pixels apart and rows 125 apart, so
				// hidden cards leave no gaps. Clicking an available card toggles its selection.
				if (i == 0 && phase == 0 && subPhase == 0 && iAmPlaying) {
					int c = 0;
					for (int j = 0; j < ersteigert.length - 2; j++) {
						if (ersteigert[j] > -2) {
							if (cardPossible(j) && x > feXY[i][0] + 6 + (c % 4 * 76)
									&& x < feXY[i][0] + 6 + (c % 4 * 76) + 72
									&& y > feXY[i][1] + 3 + (c / 4 * 125)
									&& y < feXY[i][1] + 3 + (c / 4 * 125)
											+ 119)
								selected = selected == j ? -1 : j;
							c++;
						}
					}
					if (cardPossible(9) && x > feXY[i][0] + 6
							&& x < feXY[i][0] + 6 + 72
							&& y > feXY[i][1] + 3 + 250
							&& y < feXY[i][1] + 3 + 250 + 119)
						selected = selected == 9 ? -1 : 9;
					if (cardPossible(10) && x > feXY[i][0] + 6 + 84
							&& x < feXY[i][0] + 6 + 84 + 72
							&& y > feXY[i][1] + 3 + 250
							&& y < feXY[i][1] + 3 + 250 + 119)
						selected = selected == 10 ? -1 : 10;
					// With nothing selected the right button passes (action 0); with a card
					// selected the left button takes it (action 1).
					if (selected == -1 && x > feXY[i][0] + 236
							&& x < feXY[i][0] + 236 + 72
							&& y > feXY[i][1] + 336 && y < feXY[i][1] + 366) {
						sendAction(0, 0, 0);
					}
					if (selected > -1 && x > feXY[i][0] + 160
							&& x < feXY[i][0] + 160 + 72
							&& y > feXY[i][1] + 336 && y < feXY[i][1] + 366) {
						sendAction(1, selected, 0);
					}
				}

				// Market window: the left buttons choose buy (1) or sell (2), and then mode + 2
				// resource squares are offered, three for buying and four for selling. The arrows
				// change the amount, and confirm sends action 8.
				if (i == 2 && phase == 2 && subPhase == 4 && iAmPlaying) {
					if (x > feXY[i][0] + 15 && x < feXY[i][0] + 15 + 72
							&& y > feXY[i][1] + 45 && y < feXY[i][1] + 75)
						marktStatus[0] = 1;
					if (x > feXY[i][0] + 15 && x < feXY[i][0] + 15 + 72
							&& y > feXY[i][1] + 77 && y < feXY[i][1] + 107)
						marktStatus[0] = 2;
					if (marktStatus[0] > -1) {
						for (int j = 0; j < marktStatus[0] + 2; j++) {
							if (x > feXY[i][0] + mxy[2 * j]
									&& x < feXY[i][0] + mxy[2 * j] + 30
									&& y > feXY[i][1] + mxy[2 * j + 1]
									&& y < feXY[i][1] + mxy[2 * j + 1] + 30) {
								marktStatus[1] = marktStatus[1] == j ? -1 : j;
								marktStatus[2] = 0;
								// The limit is the market stock when buying and the player's own
								// stock when selling; choosing a resource resets the amount to 0.
								marktStatus[3] = marktStatus[0] == 1 ? marktVorrat[j]
										: rs[iAmId][j];

								// Per hasBaseHw, resource 1 cannot be bought and resource 2 cannot
								// be sold without a matching handwerker.
								if (marktStatus[0] == 1 && marktStatus[1] == 1
										&& !hasBaseHw(iAmId, 1)) {
									marktStatus[3] = 0;
									marktStatus[1] = -1;
								}
								if (marktStatus[0] == 2 && marktStatus[1] == 2
										&& !hasBaseHw(iAmId, 2)) {
									marktStatus[3] = 0;
									marktStatus[1] = -1;
								}
							}
						}
					}
					if (marktStatus[1] > -1) {
						if (x > feXY[i][0] + 250
								&& x < feXY[i][0] + 250 + 27
								&& y > feXY[i][1] + 40
								&& y < feXY[i][1] + 40 + 37) {
							// Raises the amount up to the limit. When buying, a total price of
							// amount * (2 + resource) above the player's money undoes the step;
							// e.g. three units of resource 1 cost 9, so with 8 money the amount
							// stays 2.
							marktStatus[2] = ++marktStatus[2] > marktStatus[3] ? marktStatus[3]
									: marktStatus[2];
							if (marktStatus[0] == 1
									&& marktStatus[2] * (2 + marktStatus[1]) > geld[iAmId])
								marktStatus[2]--;
						}
						if (x > feXY[i][0] + 250
								&& x < feXY[i][0] + 250 + 27
								&& y > feXY[i][1] + 83
								&& y < feXY[i][1] + 83 + 17) {
							marktStatus[2] = --marktStatus[2] < 0 ? 0
									: marktStatus[2];
						}
					}
					if (marktStatus[1] > -1 && marktStatus[2] > 0
							&& marktStatus[2] <= marktStatus[3] && x > feXY[i][0] + 360
							&& x < feXY[i][0] + 360 + 72
							&& y > feXY[i][1] + 45 && y < feXY[i][1] + 75) {
						// sel packs the mode in bits 0-2, the resource in bits 3-5 and the amount
						// from bit 6, e.g. buying resource 2 three times gives 1 | 16 | 192 = 209.
						sendAction(8, marktStatus[0] | (marktStatus[1] << 3)
								| (marktStatus[2] << 6), 0);
					}
					// With no resource chosen, the second button ends the market step with sel 0.
					if (marktStatus[1] == -1 && x > feXY[i][0] + 360
							&& x < feXY[i][0] + 360 + 72
							&& y > feXY[i][1] + 77 && y < feXY[i][1] + 77 + 32) {
						sendAction(8, 0, 0);
					}
				}

				// Windows 3 and 4 answer with sel 0 or 1, under actions 4 and 5.
				if (i == 3 && phase == 1 && subPhase == 1) {
					if (x > feXY[i][0] + 157 && x < feXY[i][0] + 157 + 72
							&& y > feXY[i][1] + 80 && y < feXY[i][1] + 80 + 30)
						sendAction(4, 0, 0);
					if (x > feXY[i][0] + 230 && x < feXY[i][0] + 230 + 72
							&& y > feXY[i][1] + 80 && y < feXY[i][1] + 80 + 30)
						sendAction(4, 1, 0);
				}

				if (i == 4 && phase == 1 && subPhase == 2
						&& iAmId == bmKostenlos) {
					if (x > feXY[i][0] + 20 && x < feXY[i][0] + 20 + 72
							&& y > feXY[i][1] + 80 && y < feXY[i][1] + 80 + 30)
						sendAction(5, 0, 0);
					if (x > feXY[i][0] + 118 && x < feXY[i][0] + 118 + 72
							&& y > feXY[i][1] + 80 && y < feXY[i][1] + 80 + 30)
						sendAction(5, 1, 0);
				}

				// Window 5 collects choices as bits of selected: bit 4 from the protection holder,
				// bit 3 from the player on baumeister[0], and, with bit 3 clear, a resource 0-2 in
				// selectedRs. Confirm ORs 1 << selectedRs into selected and sends action 6; e.g.
				// selectedRs 2 alone sends 4.
				if (i == 5 && phase == 2 && subPhase == 1 && iAmId > -1
						&& !ok[iAmId]) {
					if (ereignis > 4 && ereignisSchutz == iAmId) {
						if (x > feXY[i][0] + 10 && x < feXY[i][0] + 10 + 72
								&& y > feXY[i][1] + 80
								&& y < feXY[i][1] + 80 + 30)
							selected |= 0x10;
						if (x > feXY[i][0] + 240 - 82
								&& x < feXY[i][0] + 240 - 82 + 72
								&& y > feXY[i][1] + 80
								&& y < feXY[i][1] + 80 + 30)
							selected &= 0x0f;
					}
					if (baumeister[0] == iAmId) {
						if (ereignis > 4 && x > feXY[i][0] + 11
								&& x < feXY[i][0] + 11 + 72
								&& y > feXY[i][1] + 125
								&& y < feXY[i][1] + 125 + 30) {
							selected |= (1 << 3);
							selectedRs = -1;
						}
						if (x > feXY[i][0] + 240 - 82
								&& x < feXY[i][0] + 240 - 82 + 72
								&& y > feXY[i][1] + 125
								&& y < feXY[i][1] + 125 + 30 && ereignis > 4)
							selected ^= (1 << 3);
						if ((selected & (1 << 3)) == 0) {
							for (int j = 0; j < 3; j++) {
								if (x > feXY[i][0] + 60 + j * 30 && x < feXY[i][0] + 60 + j * 30 + 30 && y > feXY[i][1] + 170 && y < feXY[i][1] + 170 + 30)
									selectedRs = selectedRs == j ? -1 : j;
							}
						}
					}
					if (baumeister[0] == iAmId && selected != (1 << 3) && selectedRs <= -1) {
					}
					if (x > feXY[i][0] + 120 - 36
							&& x < feXY[i][0] + 120 + 36 && y > feXY[i][1] + 215
							&& y < feXY[i][1] + 215 + 30) {
						if (selectedRs > -1)
							selected |= (1 << selectedRs);
						sendAction(6, selected, 0);
					}
				}

				// Window 6 gives steuerFreiheit's player action 7 with sel 0 or 1.
				if (i == 6 && phase == 2 && subPhase == 3 && iAmPlaying
						&& steuerFreiheit == iAmId) {
					if (x > feXY[i][0] + 20 && x < feXY[i][0] + 20 + 72
							&& y > feXY[i][1] + 80 && y < feXY[i][1] + 80 + 30)
						sendAction(7, 0, 0);
					if (x > feXY[i][0] + 118 && x < feXY[i][0] + 118 + 72
							&& y > feXY[i][1] + 80 && y < feXY[i][1] + 80 + 30)
						sendAction(7, 1, 0);
				}

				// In own window 1 during a selection step, clicking a handwerker toggles it, and
				// the button sends action 2 with that slot and closes the window.
				if (i == 1 && managerSpieler == iAmId) {
					if ((phase == 0 && iAmPlaying && subPhase == 1)
							|| (subPhase == 2 && !ok[iAmId])) {
						for (int j = 0; j < handwerker[managerSpieler].length(); j++) {
							if (x > feXY[i][0] + 6 + (j % 3 * 76)
									&& x < feXY[i][0] + 6 + (j % 3 * 76) + 72
									&& y > feXY[i][1] + 3 + (j / 3 * 121)
									&& y < feXY[i][1] + 3 + (j / 3 * 121) + 119) {
								selected = selected == j ? -1 : j;
								repaint();
								return;
							}
						}
						if (selected > -1 && x > feXY[i][0] + 250
								&& x < feXY[i][0] + 250 + 72
								&& y > feXY[i][1] + 250
								&& y < feXY[i][1] + 250 + 30) {
							sendAction(2, selected, 0);
							fensterActive[i] = false;

						}
					}
					// Build step: confirm packs abgabeRs as 5 bits per type from bit 0, with
					// doubleHW from bit 20, and anzBauen as 4 bits per slot; e.g. abgabeRs {1, 0,
					// 2, 0} gives 2049. The plan is sent only if setAnzBauen accepts it and fewer
					// than 6 resources remain in total; otherwise sound 1 plays.
					if (phase == 2 && iAmPlaying && subPhase == 5) {
						if (x > feXY[i][0] + 250
								&& x < feXY[i][0] + 250 + 72
								&& y > feXY[i][1] + 250
								&& y < feXY[i][1] + 250 + 30) {
							int sum = 0;
							int a = 0, b = 0;
							for (int j = 0; j < 4; j++) {
								sum += restRs[j];
								a |= abgabeRs[j] << (j * 5);
							}
							if (setAnzBauen() && sum < 6) {
								for (int j = 0; j < anzBauen.length; j++) {
									b |= anzBauen[j] << (j * 4);
								}
								sendBauen(b, a
										| ((doubleHW > -1 ? doubleHW : 0) << 20));
								fensterActive[i] = false;
							} else {
								master.snd.play(1);
							}
						}

					}
					// The arrows scroll the vorteil row one card at a time.
					if (y > feXY[i][1]) {
						if (x > feXY[i][0] + 250
								&& x < feXY[i][0] + 250 + 14
								&& y > feXY[i][1] + 328
								&& y < feXY[i][1] + 328 + 25) {
							if (kartenStart > 0)
								kartenStart--;
							repaint();
							return;
						}
						if (x > feXY[i][0] + 267
								&& x < feXY[i][0] + 267 + 14
								&& y > feXY[i][1] + 328
								&& y < feXY[i][1] + 328 + 25) {
							if (kartenStart < karten[managerSpieler].size() - 3)
								kartenStart++;
							repaint();
							return;
						}
						// Drop of a dragged icon. Onto the rest pool area it returns from the
						// abgabe pool or a handwerker. Onto the abgabe area, for resources only,
						// it comes from the pool or a handwerker. Onto a handwerker card with a
						// matching input it moves there. Money moves in units of three. Afterwards
						// setFensterRs recomputes restRs from abgabeRs and hwRs, which hold the
						// result.
						if (ceOffX > -1) {
							if (swapRs > -1 && x > feXY[i][0] + 250
									&& x < feXY[i][0] + 250 + 75
									&& y > feXY[i][1] + 30
									&& y < feXY[i][1] + 30 + 80) {
								if (swapFrom == 8) {
									abgabeRs[swapRs]--;
									if (swapRs < 4)
										restRs[swapRs]++;
									if (swapRs == 5)
										restRs[4] += 3;
								}
								if (swapFrom < 7) {
									int j = getRs(handwerker[managerSpieler]
											.elementAt(swapFrom), swapRs);
									if (j > -1) {
										hwRs[swapFrom][j]--;
										if (swapRs < 4)
											restRs[swapRs]++;
										if (swapRs == 5) {
											// Together with the decrement above, a money unit
											// removes 3 from the handwerker.
											hwRs[swapFrom][j] -= 2;
											restRs[4] += 3;
										}
									}
								}
							}
							if (swapRs > -1 && swapRs < 5 && x > feXY[i][0] + 250
									&& x < feXY[i][0] + 250 + 75
									&& y > feXY[i][1] + 156
									&& y < feXY[i][1] + 156 + 80) {
								if (swapFrom == 7) {
									restRs[swapRs]--;
									if (swapRs < 4)
										abgabeRs[swapRs]++;
								}
								if (swapFrom < 7) {
									int j = getRs(handwerker[managerSpieler]
											.elementAt(swapFrom), swapRs);
									if (j > -1) {
										hwRs[swapFrom][j]--;
										if (swapRs < 4)
											abgabeRs[swapRs]++;
									}
								}
							}
							for (int k = 0; k < (handwerker[managerSpieler]
									.size() > 6 ? 6 : handwerker[managerSpieler]
									.size()); k++) {
								if (swapRs > -1
										&& x > feXY[i][0] + 6 + (k % 3 * 76)
										&& x < feXY[i][0] + 6 + (k % 3 * 76)
												+ 72
										&& y > feXY[i][1] + 3 + (k / 3 * 125)
										&& y < feXY[i][1] + 3 + (k / 3 * 125)
												+ 119) {
									int j = getRs(handwerker[managerSpieler]
											.elementAt(k), swapRs);
									if (j > -1) {
										if (swapRs == 5)
											hwRs[k][j] += 3;
										else
											hwRs[k][j]++;
										if (swapFrom == 8)
											abgabeRs[swapRs]--;
										else if (swapFrom == 7) {
											if (swapRs == 5)
												restRs[4] -= 3;
											else
												restRs[swapRs]--;
										} else {
											int j2 = getRs(
													handwerker[managerSpieler]
															.elementAt(swapFrom),
													swapRs);
											if (swapRs == 5)
												hwRs[swapFrom][j2] -= 3;
											else
												hwRs[swapFrom][j2]--;
										}
									}
								}
								// The marker may be dropped on any handwerker slot except those
								// holding handwerker 24, 25, 6 or 10.
								if (swapDouble > -1
										&& handwerker[managerSpieler]
												.elementAt(k) != 24
										&& handwerker[managerSpieler]
												.elementAt(k) != 25
										&& handwerker[managerSpieler]
												.elementAt(k) != 6
										&& handwerker[managerSpieler]
												.elementAt(k) != 10
										&& x > feXY[i][0] + 6 + (k % 3 * 76)
										&& x < feXY[i][0] + 6 + (k % 3 * 76)
												+ 72
										&& y > feXY[i][1] + 3 + (k / 3 * 125)
										&& y < feXY[i][1] + 3 + (k / 3 * 125)
												+ 119)
									doubleHW = k;
							}
							if (iAmId > -1)
								setFensterRs(iAmId);
							// Ends the drag whether or not the drop hit a target.
							ceOffX = -1;
							ceOffY = -1;
							swapRs = -1;
							swapFrom = -1;
							swapTo = -1;
							swapDouble = -1;
							repaint();
							return;
						}
					}
					repaint();
					return;
				}
				repaint();
				return;
			}
		}
		// Clicking a player row opens window 1 on that player when the window may be closed. The
		// row is y / row height; e.g. at width 915 rows are 147 high, so y = 300 picks player 2.
		if (x > spielerXY[0]) {// spielerbox
			if (closePossible(1)) {
				int s = y / spielerXY[3];
				if (s > -1 && s < anzMitSpieler) {
					managerSpieler = s;
					fensterActive[1] = true;
					kartenStart = 0;
					// Only the own row recomputes restRs; for other players the window shows rs
					// and geld directly.
					if (s == iAmId)
						setFensterRs(iAmId);
					repaint();
					return;
				}
			}
		}
		// Placement: a click on a button that checkBm allows sends action 3 with the button index
		// and hides the piece cursor.
		if (phase == 1 && subPhase == 0 && iAmPlaying) {
			for (int j = 0; j < 17; j++) {
				if (overKnopf(j, x, y)) {
					if (checkBm(iAmId, j, preis)) {
						sendAction(3, j, 0);
						seX = -1;
						activeButton = -1;
					}
				}
			}
			// Pass target: a button-sized box at the gepasst slot for the current price, offset by
			// knopfXY[40..41]; a click there sends sel 1023 under action 3.
			if (preis > 0 && x > zaehlXY[0] + gepasstXY[preis * 2 - 2] + knopfXY[40] &&
					x < zaehlXY[0] + gepasstXY[preis * 2 - 2] + knopfXY[34] + knopfXY[40] &&
					y > zaehlXY[1] + gepasstXY[preis * 2 - 1] + knopfXY[41] &&
					y < zaehlXY[1] + gepasstXY[preis * 2 - 1] + knopfXY[35] + knopfXY[41]){
				sendAction(3, 1023, 0);
				seX = -1;
			}
		}
		repaint();
	}

	/**
	 * Records the press point and starts a drag. In own window 1 it can pick up a resource or
	 * money icon from a handwerker, the rest pool or the abgabe pool, or pick up the doubleHW
	 * marker; any other press in a window starts moving that window. Outside windows, during
	 * placement, it highlights a legal button.
	 */
	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		downX = x;
		downY = y;
		downX0 = x;
		downY0 = y;
		noClick = false;
		for (int i = 0; i < fensterActive.length; i++) {
			if (fensterActive[i] && x > feXY[i][0]
					&& x < feXY[i][0] + fensterXY[i][2] && y > feXY[i][1]
					&& y < feXY[i][1] + fensterXY[i][3]) {
				if (i == 1) {
					if (managerSpieler == iAmId) {
						for (int k = 0; k < (handwerker[managerSpieler].size() > 6 ? 6
								: handwerker[managerSpieler].size()); k++) {
							for (int j = 0; j < 2; j++) {
								// A slot's resource icons sit 16 + 25 * input pixels from the
								// card's left edge, in a 20x90 strip. Column 1 also picks up money
								// when the first input takes type 5, because drawFenster draws
								// every second coin there.
								if (swapRs == -1
										&& (hwRs[k][j] > 0 || (j == 1
												&& ((hw_def[handwerker[managerSpieler]
														.elementAt(k)] >> 16) & 0x0f) == 5 && hwRs[k][0] > 0))
										&& x > feXY[i][0] + 16 + (k % 3 * 76)
												+ j * 25
										&& x < feXY[i][0] + 16 + (k % 3 * 76)
												+ j * 25 + 20
										&& y > feXY[i][1] + 25 + (k / 3 * 125)
										&& y < feXY[i][1] + 25 + (k / 3 * 125)
												+ 90) {
									swapRs = (hw_def[handwerker[managerSpieler]
											.elementAt(k)] >> (16 + j * 4)) & 0x0f;
									// Type 15 marks an unused input; on a money handwerker it
									// means the coin column, otherwise nothing is picked up.
									if (swapRs == 15)
										if (((hw_def[handwerker[managerSpieler]
												.elementAt(k)] >> 16) & 0x0f) == 5)
											swapRs = 5;
										else
											swapRs = -1;
									// Only resource types 0-3 and money start a drag.
									if (swapRs < 4 || swapRs == 5) {
										swapFrom = k;
										ceX = feXY[i][0] + 16 + (k % 3 * 76)
												+ j * 25;
										ceY = y - 5;
										ceOffX = x - ceX;
										ceOffY = y - ceY;
									}
								}
							}
							// The marker is picked up from a 51x25 strip at the top of its card.
							if (doubleHW == k
									&& swapDouble == -1
									&& x > feXY[i][0] + 6 + (k % 3 * 76)
									&& x < feXY[i][0] + 6 + (k % 3 * 76) + 21
											+ 30
									&& y > feXY[i][1] + (k / 3 * 125)
									&& y < feXY[i][1] + (k / 3 * 125)
											+ 25) {
								swapDouble = k;
								ceX = feXY[i][0] + (k % 3 * 76) + 21;
								ceY = feXY[i][1] + (k / 3 * 125) + 3;
								ceOffX = x - ceX;
								ceOffY = y - ceY;
								return;
							}
						}
						for (int k = 0; k < 4; k++) {
							if (swapRs == -1
									&& restRs[k] > 0
									&& x > feXY[i][0] + 150 + mxy1[2 * k]
									&& x < feXY[i][0] + 150 + mxy1[2 * k] + 30
									&& y > feXY[i][1] + mxy1[2 * k + 1]
									&& y < feXY[i][1] + mxy1[2 * k + 1] + 30) {
								swapRs = k;
								swapFrom = 7;
								ceX = feXY[i][0] + 150 + mxy1[2 * k];
								ceY = feXY[i][1] + mxy1[2 * k + 1];
								ceOffX = x - ceX;
								ceOffY = y - ceY;
							}
							if (swapRs == -1
									&& abgabeRs[k] > 0
									&& x > feXY[i][0] + 150 + mxy1[2 * k]
									&& x < feXY[i][0] + 150 + mxy1[2 * k] + 30
									&& y > feXY[i][1] + mxy1[2 * k + 1] + 122
									&& y < feXY[i][1] + mxy1[2 * k + 1] + 30
											+ 122) {
								swapRs = k;
								swapFrom = 8;
								ceX = feXY[i][0] + 150 + mxy1[2 * k];
								ceY = feXY[i][1] + 122 + mxy1[2 * k + 1];
								ceOffX = x - ceX;
								ceOffY = y - ceY;
							}
						}
						// Money leaves the pool in units of three, so at least 3 must remain
						// there.
						if (swapRs == -1
								&& restRs[4] > 2
								&& x > feXY[i][0] + 150 + 131
								&& x < feXY[i][0] + 150 + 131 + 30
								&& y > feXY[i][1] + 60
								&& y < feXY[i][1] + 60 + 30) {
							swapRs = 5;
							swapFrom = 7;
							ceX = feXY[i][0] + 150 + 131;
							ceY = feXY[i][1] + 60;
							ceOffX = x - ceX;
							ceOffY = y - ceY;
						}
					}
					if (swapDouble > -1 || swapRs > -1)
						return;
				}
				// Any other press in a window starts moving it and stores the pointer offset from
				// its corner.
				if (dragWindow == -1) {
					feXY[i][2] = x - feXY[i][0];
					feXY[i][3] = y - feXY[i][1];
					dragWindow = i;
					return;
				}
				return;
			}
		}

		// Marks a legal button as active; the action itself is sent on release.
		if (phase == 1 && subPhase == 0 && iAmPlaying) {
			for (int j = 0; j < 17; j++) {
				if (overKnopf(j, x, y)) {
					if (checkBm(iAmId, j, preis)) {
						activeButton = j;
					}
				}
			}
		}
	}

	/**
	 * Chooses the board size by type: handwerker 72x94, half card 72x25, all others 72x119, each
	 * scaled.
	 */
	public void drawCard(int type, int card, int x, int y) {
		if (type == 1) {
			drawCard(type, card, x, y, cardXY[10], cardXY[11]);
		} else if (type == 3) {
			drawCard(type, card, x, y, cardXY[12], cardXY[13]);
		} else {
			drawCard(type, card, x, y, cardXY[0], cardXY[1]);
		}
	}

	/**
	 * Draws card number card of the given type at x,y on backG: 0 resource, 1 handwerker, 2
	 * vorteil, 3 the half card of a handwerker. A width of exactly 72 marks drawing inside a
	 * window and switches to the unscaled images, cardXYOrg and the fixed fonts; any other width
	 * uses the scaled ones. A negative card draws nothing.
	 */
	public void drawCard(int type, int card, int x, int y, int w, int h) {
		if (card < 0)
			return;
		Font fon = fontDefault;
		Font rsFon = rsFont;
		Image img[] = kartenImg;
		int ko[] = cardXY;
		if (w == 72) {
			img = kartenOrgImg;
			ko = cardXYOrg;
			fon = fontDefaultF;
			rsFon = rsFontF;
		}
		// Draws the background chosen by card / 3, then a cell cut from the numbered resource
		// sheet at column (low five bits - 1) and row card / 3, then the name and the worker
		// count; e.g. card 7 uses background 2 and sheet row 2.
		if (type == 0) {// rohstoff
			int anz = (rs_def[card]) & 0x1f;
			anz--;
			int arb = (rs_def[card] >> 5) & 0x1f;
			int t = card / 3;
			backG.drawImage(img[t], x, y, w, h, null);
			backG.drawImage(img[36],
					x + ko[4], y + ko[5], x + ko[4] + ko[2], y + ko[5] + ko[3],
					anz * ko[2], t * ko[3], (anz + 1) * ko[2], (t + 1) * ko[3],
					null);
			backG.setFont(fon);
			backG.setColor(Color.black);
			backG.drawString(rs_names[t], x + ko[6] - backG.getFontMetrics().stringWidth(rs_names[t]) / 2, y + ko[7]);
			backG.setFont(rsFon);
			backG.drawString("" + arb, x + ko[8] - backG.getFontMetrics().stringWidth("" + arb) / 2, y + ko[9]);
		} else if (type == 1) {// handwerker
			// The cost from bits 24-27 picks a cell of sheet 34 at column kost - 2.
			int kost = (hw_def[card] >> 24) & 0x0f;
			int roundXY[] = new int[4];
			roundXY[0] = (kost - 2) * cardXYOrg[2] * getWidth() / imgSize;
			roundXY[2] = (kost - 1) * cardXYOrg[2] * getWidth() / imgSize;
			roundXY[3] = ko[3];
			if (w == 72) {
				roundXY[0] = (kost - 2) * ko[2];
				roundXY[1] = 0;
				roundXY[2] = (kost - 1) * ko[2];
				roundXY[3] = ko[3];
			}

			backG.drawImage(img[hw_gr[card]], x, y, w, h, null);
			backG.drawImage(img[34], x, y, x + ko[14], y
					+ ko[15], roundXY[0], roundXY[1], roundXY[2], roundXY[3],
					null);
			backG.setFont(fon);
			backG.setColor(Color.black);
			// Names are drawn only on cards wider than 60 pixels, so not at width 732, where a
			// board card is 57 wide.
			if (w > 60) {
				backG.drawString(hw_name[card],
						x + ko[16] - backG.getFontMetrics().stringWidth(hw_name[card]) / 2,
						y + ko[17]);
			}
			// The half card goes right below: 94 pixels down in windows, cardXY[11] on the board.
			if (w == 72) {
				drawCard(3, card, x, y + 94, 72, 25);
			} else {
				drawCard(3, card, x, y + ko[11]);
			}
		} else if (type == 3) {// halbhoch
			// Fields of hw_def per the bit layout above, each minus one so it becomes a sheet
			// column; a kurs of 5 after the subtraction is drawn as 4, and a kap of 7 as 6.
			int kurs = (hw_def[card] & 0x7) - 1 == 5 ? 4 : (hw_def[card] & 0x7) - 1;
			int out = (hw_def[card] >> 3) & 1;
			int kap = ((hw_def[card] >> 4) & 0x0f) - 1;
			int me1 = ((hw_def[card] >> 8) & 0x0f) - 1;
			int me2 = ((hw_def[card] >> 12) & 0x0f) - 1;
			int rs1 = (hw_def[card] >> 16) & 0x0f;
			int rs2 = (hw_def[card] >> 20) & 0x0f;
			if (kap == 7)
				kap--;
			backG.drawImage(img[16], x, y, w, h, null);
			// With one input (rs2 15), a resource type picks the cell at column me1 and row rs1 of
			// sheet 36; e.g. me field 3 and type 1 cut x 40-60, y 20-40 at full size. Type 5 uses
			// sheet 34 at column me1 - 1. With two inputs the second is drawn whole, and the first
			// only as the right-hand ko[32] x ko[33] part of its cell.
			if (rs2 == 15) {
				if (rs1 < 4) {
					int roundXY[] = new int[4];
					roundXY[0] = me1 * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[1] = rs1 * cardXYOrg[3] * getWidth() / imgSize;
					roundXY[2] = (me1 + 1) * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[3] = (rs1 + 1) * cardXYOrg[3] * getWidth() / imgSize;

					if (w == 72) {
						roundXY[0] = me1 * ko[2];
						roundXY[1] = rs1 * ko[3];
						roundXY[2] = (me1 + 1) * ko[2];
						roundXY[3] = (rs1 + 1) * ko[3];
					}

					backG.drawImage(img[36], x + ko[18], y + ko[19], x
							+ ko[18] + ko[2], y + ko[19] + ko[3],
							roundXY[0], roundXY[1],
							roundXY[2], roundXY[3], null);
				}
				if (rs1 == 5) {
					int roundXY[] = new int[4];
					roundXY[0] = (me1 - 1) * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[2] = me1 * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[3] = cardXYOrg[3] * getWidth() / imgSize;

					if (w == 72) {
						roundXY[0] = (me1 - 1) * ko[2];
						roundXY[1] = 0;
						roundXY[2] = me1 * ko[2];
						roundXY[3] = ko[3];
					}

					backG.drawImage(img[34], x + ko[18], y + ko[19],
							x + ko[18] + ko[2], y + ko[19] + ko[3], roundXY[0],
							roundXY[1], roundXY[2], roundXY[3], null);
				}
			} else {
				if (rs2 < 4) {
					int roundXY[] = new int[4];
					roundXY[0] = me2 * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[1] = rs2 * cardXYOrg[3] * getWidth() / imgSize;
					roundXY[2] = (me2 + 1) * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[3] = (rs2 + 1) * cardXYOrg[3] * getWidth() / imgSize;
					if (w == 72) {
						roundXY[0] = me2 * ko[2];
						roundXY[1] = rs2 * ko[3];
						roundXY[2] = (me2 + 1) * ko[2];
						roundXY[3] = (rs2 + 1) * ko[3];
					}

					backG.drawImage(img[36], x + ko[22], y + ko[23],
							x + ko[22] + ko[2], y + ko[23] + ko[3], roundXY[0],
							roundXY[1], roundXY[2], roundXY[3], null);
				}
				if (rs1 < 4) {
					int roundXY[] = new int[4];
					roundXY[0] = (me1 + 1) * cardXYOrg[2] * getWidth() / imgSize
							- cardXYOrg[32] * getWidth() / imgSize;
					roundXY[1] = rs1 * cardXYOrg[3] * getWidth() / imgSize;
					roundXY[2] = (me1 + 1) * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[3] = rs1 * cardXYOrg[3] * getWidth() / imgSize
							+ cardXYOrg[33] * getWidth() / imgSize;
					if (w == 72) {
						roundXY[0] = (me1 + 1) * ko[2] - ko[32];
						roundXY[1] = rs1 * ko[3];
						roundXY[2] = (me1 + 1) * ko[2];
						roundXY[3] = rs1 * ko[3] + ko[33];
					}

					backG.drawImage(img[36], x + ko[20], y + ko[21],
							x + ko[20] + ko[32], y + ko[21] + ko[33], roundXY[0],
							roundXY[1], roundXY[2], roundXY[3], null);
				}
				if (rs1 == 5) {
					int roundXY[] = new int[4];
					roundXY[0] = (me1 - 1) * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[2] = me1 * cardXYOrg[2] * getWidth() / imgSize;
					roundXY[3] = cardXYOrg[3] * getWidth() / imgSize;

					if (w == 72) {
						roundXY[0] = (me1 - 1) * ko[2];
						roundXY[1] = 0;
						roundXY[2] = me1 * ko[2];
						roundXY[3] = ko[3];
					}

					backG.drawImage(img[34], x + ko[20], y + ko[21],
							x + ko[20] + ko[2], y + ko[21] + ko[3], roundXY[0],
							roundXY[1], roundXY[2], roundXY[3], null);
				}
			}
			// Capacity cell from sheet 35, for handwerker whose first input is used.
			if (rs1 < 15) {
				int roundXY[] = new int[4];
				roundXY[0] = kap * cardXYOrg[2] * getWidth() / imgSize;
				roundXY[2] = (kap + 1) * cardXYOrg[2] * getWidth() / imgSize;
				roundXY[3] = cardXYOrg[3] * getWidth() / imgSize;

				if (w == 72) {
					roundXY[0] = kap * ko[2];
					roundXY[1] = 0;
					roundXY[2] = (kap + 1) * ko[2];
					roundXY[3] = ko[3];
				}

				backG.drawImage(img[35], x + ko[24], y + ko[25],
						x + ko[24] + ko[2], y + ko[25] + ko[3], roundXY[0],
						roundXY[1], roundXY[2], roundXY[3], null);
			}
			// Bit 3 chooses the sheet for kurs: when set, sheet 34 at column kurs - 1; when clear,
			// sheet 37 at column kurs.
			if (out == 1) {
				int roundXY[] = new int[4];
				roundXY[0] = (kurs - 1) * cardXYOrg[2] * getWidth() / imgSize;
				roundXY[2] = kurs * cardXYOrg[2] * getWidth() / imgSize;
				roundXY[3] = cardXYOrg[3] * getWidth() / imgSize;

				if (w == 72) {
					roundXY[0] = (kurs - 1) * ko[2];
					roundXY[1] = 0;
					roundXY[2] = kurs * ko[2];
					roundXY[3] = ko[3];
				}

				backG.drawImage(img[34], x + ko[26], y + ko[27],
						x + ko[26] + ko[2], y + ko[27] + ko[3], roundXY[0],
						roundXY[1], roundXY[2], roundXY[3], null);
			} else {
				int roundXY[] = new int[4];
				roundXY[0] = kurs * cardXYOrg[2] * getWidth() / imgSize;
				roundXY[2] = (kurs + 1) * cardXYOrg[2] * getWidth() / imgSize;
				roundXY[3] = cardXYOrg[3] * getWidth() / imgSize;

				if (w == 72) {
					roundXY[0] = kurs * ko[2];
					roundXY[1] = 0;
					roundXY[2] = (kurs + 1) * ko[2];
					roundXY[3] = ko[3];
				}

				backG.drawImage(img[37], x + ko[26], y + ko[27],
						x + ko[26] + ko[2], y + ko[27] + ko[3], roundXY[0],
						roundXY[1], roundXY[2], roundXY[3], null);
			}
		} else if (type == 2) {// vorteil
			// Vorteil card: picture 17 + card, then the lower part 33, then the text wrapped into
			// a rectangle.
			backG.drawImage(img[17 + card], x, y, ko[28], ko[29], null);
			backG.drawImage(img[33], x, y + ko[29], ko[30], ko[31], null);

			TextRectangle tr1 = new TextRectangle();
			Rectangle statRect = new Rectangle(x, y + ko[35], ko[36], ko[37]);
			tr1.setColor(null, null, null, Color.black);
			tr1.setFont(this.smallFontF);
			if (getWidth() <= 760)
				tr1.setText(vorteil_text_shortest[card]);
			else if (getWidth() > 1100 && w != 72)
				tr1.setText(vorteil_text[card]);
			else
				tr1.setText(vorteil_text_short[card]);
			tr1.setGraphics(backG);
			tr1.setRect(statRect);
			tr1.paint();
		}
	}

	/**
	 * Draws player s's box at x,y: the start marker, the name with a leading * for the current
	 * player (clipped when wider than spielerXY[6]), then points, money, the four resources, the
	 * card count and the workers left on a two-column grid, and up to six half cards on the right.
	 */
	public void drawSpielerBox(int s, int x, int y) {
		backG.drawImage(saeulenImg[1], x, y, null);
		backG.setFont(rsFont);
		backG.setColor(col[s]);
		FontMetrics fmb = backG.getFontMetrics();
		if (startPlayer == s)
			backG.drawImage(saeulenImg[17], x + 1, y, null);
		String nam = (s == currentPlayer ? "*" : "") + spielerName[s];
		int w = fmb.stringWidth(nam);
		if (w > spielerXY[6]) {
			drawClippedString(backG, nam, x + 3, y
					+ spielerXY[5], spielerXY[6], spielerXY[7]);
		} else
			backG.drawString(nam, x + 3, y + spielerXY[5]);

		backG.setColor(Color.white);
		backG.drawString("" + points[s], x + spielerXY[8]
				- backG.getFontMetrics().stringWidth("" + points[s]) / 2, y
				+ spielerXY[9]);
		backG.setColor(Color.black);
		backG.drawString("" + geld[s], x + spielerXY[8]
				+ spielerXY[10]
				- backG.getFontMetrics().stringWidth("" + geld[s]) / 2, y
				+ spielerXY[9]);
		// With i from 2 to 5, resource i - 2 goes to column i % 2 and row i / 2, so resources 0-1
		// fill row 1 and 2-3 fill row 2, below points and money.
		for (int i = 2; i < 6; i++) {
			backG.drawString("" + rs[s][i - 2], x + spielerXY[8] + i % 2
					* spielerXY[10]
					- backG.getFontMetrics().stringWidth("" + rs[s][i - 2]) / 2, y
					+ spielerXY[9] + i / 2 * spielerXY[11]);
		}
		backG.drawString("" + karten[s].size(), x + spielerXY[8]
				- backG.getFontMetrics().stringWidth("" + karten[s].size()) / 2, y
				+ spielerXY[9] + 3 * spielerXY[11]);
		backG.drawString("" + restArbeiter[s], x + spielerXY[8]
				+ spielerXY[10]
				- backG.getFontMetrics().stringWidth("" + restArbeiter[s]) / 2, y
				+ spielerXY[9] + 3 * spielerXY[11]);
		for (int i = 0; i < (handwerker[s].size() > 6 ? 6 : handwerker[s]
				.size()); i++)
			drawCard(3, handwerker[s].elementAt(i), x
					+ spielerXY[6], y + i * cardXY[13]);
	}

	/**
	 * Whether curPl may place on button platz for kosten. Only currentBm may place. platz -1 is a
	 * pass and is allowed only when kosten is above 0. Money must cover kosten unless curPl is
	 * bmKostenlos, and the button must be free.
	 */
	public boolean checkBm(int curPl, int platz, int kosten) {
		if (curPl != currentBm)
			return false;
		if (platz == -1 && kosten > 0)
			return true;
		if (platz == -1 && kosten == 0)
			return false;
		if (kosten > geld[curPl] && bmKostenlos != curPl)
			return false;
		if (baumeister[platz] != -1)
			return false;
		return true;
	}

	/**
	 * Whether this player may take slot karte. The slot must be open; an auctioned handwerker
	 * (9-10) needs money of at least its cost from bits 24 and up; a resource card needs as many
	 * rest workers as its bits 5-9. Per-player arrays are read at iAmId.
	 */
	public boolean cardPossible(int karte) {
		if (ersteigert[karte] != -1)
			return false;
		if (karte > 8 && geld[iAmId] < (hw_def[hwSteigern[karte - 9]] >> 24))
			return false;
		if (karte <= 8 && restArbeiter[iAmId] < ((rs_def[karte] >> 5) & 0x1f))
			return false;
		return true;
	}

	/**
	 * Only window 1 can close, and only outside phase 0 subPhase 1 while on turn and phase 2
	 * subPhases 2 and 5.
	 */
	public boolean closePossible(int i) {
		if (i == 1
				&& !((phase == 0 && subPhase == 1 && iAmPlaying)
						|| (phase == 2 && subPhase == 2) || (phase == 2 && subPhase == 5)))
			return true;
		return false;
	}

	/**
	 * Hit test for window 1's 25x25 close icon at fensterXY[1][4..5].
	 */
	public boolean closed(int x, int y, int i) {
		if (i == 1 && x > feXY[i][0] + fensterXY[i][4]
				&& x < feXY[i][0] + fensterXY[i][4] + 25
				&& y > feXY[i][1] + fensterXY[i][5]
				&& y < feXY[i][1] + fensterXY[i][5] + 25)
			return true;
		return false;
	}

	public boolean inFenster(int x, int y, int i) {
		if (x > feXY[i][0] && x < feXY[i][0] + fensterXY[i][2]
				&& y > feXY[i][1] && y < feXY[i][1] + fensterXY[i][3])
			return true;
		return false;
	}

	/**
	 * Button hit test: the squared distance to the centre must be below half width times half
	 * height, which is a circle for square buttons; at width 915 both halves are 15, so the
	 * pointer must be within 15 pixels.
	 */
	public boolean overKnopf(int n, int x, int y) {
		if ((x - knopfXY[2 * n]) * (x - knopfXY[2 * n]) + (y - knopfXY[2 * n + 1])
						* (y - knopfXY[2 * n + 1]) < knopfXY[35]
						* knopfXY[34])
			return true;
		return false;
	}

	/**
	 * Same test over all 17 buttons, returning the first hit or -1.
	 */
	public int overKnopf(int x, int y) {
		for (int n = 0; n < 17; n++) {
			if ((x - knopfXY[2 * n]) * (x - knopfXY[2 * n]) + (y - knopfXY[2 * n + 1])
							* (y - knopfXY[2 * n + 1]) < knopfXY[35]
							* knopfXY[34])
				return n;
		}
		return -1;
	}

	/**
	 * Draws button n from the sprite sheet. dy picks row 0 for the labelled buttons 3, 4 and 12-15
	 * and row 1 otherwise. dx picks column 1 when placing there is legal, 2 when the button is
	 * active, and 3 when pressed, which also shifts it by 1 pixel. Labels are 2, with 1 for button
	 * 4 and 1. to 4. for 12-15, and a placed piece is drawn on top.
	 */
	public void drawKnopf(int n) {
		int dx = 0;
		int dy = 1;
		int c = 0;

		if (n == 3 || n == 4 || (n > 11 && n < 16))
			dy = 0;

		String s = "2";
		if (n == 4)
			s = "1";
		if (n > 11 && n < 16)
			s = (n - 11) + "";

		if (phase == 1 && iAmPlaying && subPhase == 0) {
			if (checkBm(iAmId, n, preis))
				dx = 1;
			if (activeButton == n)
				dx = 2;
			if (buttenPressed == n) {
				dx = 3;
				c = 1;
			}
		}
		backG.drawImage(saeulenImg[4], knopfXY[2 * n] - knopfXY[34] + c,
				knopfXY[2 * n + 1] - knopfXY[35] + c,
				knopfXY[2 * n] + knopfXY[34] + c, knopfXY[2 * n + 1]
						+ knopfXY[35] + c, dx * 2 * knopfXY[34], dy * 2
						* knopfXY[35], (dx + 1) * 2 * knopfXY[34], (dy + 1) * 2
						* knopfXY[35], null);
		if (dy == 0) {
			backG.setFont(buttonFont);
			backG.setColor(Color.black);
			backG.drawString(s + (n > 11 ? "." : ""), knopfXY[2 * n]
					- backG.getFontMetrics().stringWidth(s) / 2 + c, knopfXY[2 * n + 1] + knopfXY[39] + c);
		}
		if (baumeister[n] > -1)
			backG.drawImage(saeulenImg[5 + baumeister[n]], knopfXY[2 * n]
					+ knopfXY[36], knopfXY[2 * n + 1] + knopfXY[37], null);
	}

	/**
	 * Draws a 72x30 button from the four-state sheet at column status, with gray text for status 0
	 * and text shifted 1 pixel for status 3.
	 */
	public void drawKnopf(String text, int x, int y, int status) {
		int c = status == 3 ? 1 : 0;
		backG.drawImage(fensterImg[9], x, y, x + 72, y + 30, status * 72, 0, (status + 1) * 72, 30, null);
		backG.setFont(buttonFontF);
		if (status == 0)
			backG.setColor(Color.gray);
		else
			backG.setColor(Color.black);
		backG.drawString(text, x + c + 36 - backG.getFontMetrics().stringWidth(text) / 2, y + c + 20);
	}

	/**
	 * The counter shows preis in phase 1. gepasst slots 3-6 are drawn first, then 2 down to 0, so
	 * lower slots overlap higher ones.
	 */
	public void drawZaehler(int x, int y) {
		if (phase == 1)
			backG.drawImage(zaehlerImg[preis], x, y, null);
		else
			backG.drawImage(zaehlerImg[0], x, y, null);
		for (int i = 3; i < gepasst.length; i++) {
			if (gepasst[i] > -1)
				backG.drawImage(saeulenImg[5 + gepasst[i]], x + gepasstXY[2 * i], y + gepasstXY[2 * i + 1], null);
		}
		for (int i = 2; i >= 0; i--) {
			if (gepasst[i] > -1)
				backG.drawImage(saeulenImg[5 + gepasst[i]], x + gepasstXY[2 * i], y + gepasstXY[2 * i + 1], null);
		}
		if (dm == 1) {
			backG.drawImage(zaehlerImg[8], zaehlXY[2], zaehlXY[3], null);
			for (int i = 0; i < baumeisterRow.length; i++)
				if (baumeisterRow[i] > -1)
					backG.drawImage(saeulenImg[5 + baumeisterRow[i]], dmXY[2 * i], dmXY[2 * i + 1], null);
		}
	}

	/**
	 * round 0 draws no round image.
	 */
	public void drawKathedrale() {
		if (round > 0)
			backG.drawImage(kathedraleImg[round - 1], kathXY[0], kathXY[1],
					null);
		if (!laufendesSpiel)
			backG.drawImage(kathedraleImg[5], kathXY[0], kathXY[1], null);
	}

	/**
	 * Draws the contents of window f at x,y on backG, returning at once unless master.to.display
	 * is set. Each window index has its own block below; all of them use unscaled coordinates and
	 * fixed fonts.
	 */
	public void drawFenster(int x, int y, int f) {
		if (!master.to.display)
			return;
		backG.setFont(buttonFontF);
		backG.setColor(Color.black);
		FontMetrics fmb = backG.getFontMetrics();
		if (f == 7)
			backG.drawImage(fensterImg[14], x, y, null);
		else
			backG.drawImage(fensterImg[f], x, y, null);
		if (closePossible(f))
			backG.drawImage(fensterImg[11],
					x + fensterXY[f][4], y
							+ fensterXY[f][5], null);
		if (f == 0) {
			backG.setFont(buttonFontF);
			backG.setColor(Color.black);
			int c = 0;
			backG.drawString(localStrings[0], x + 190, y + 270);
			// Lists the active players in turn order, starting at currentPlayer and wrapping; e.g.
			// with three players and currentPlayer 2 the order is 2, 0, 1.
			if (currentPlayer > -1) {
				int count = 0;
				int i = currentPlayer;
				while (count < anzMitSpieler) {
					if (aktiv[i]) {
						backG.drawString(spielerName[i], x + 190, y + 286 + (c++) * 16);
					}
					count++;
					i++;
					i = i < anzMitSpieler ? i : 0;
				}
			}
			c = 0;
			// Same compacted layout as the hit test in mouseReleased. Claimed cards are darkened
			// and show the claiming player's piece; open cards are tinted when selected and
			// darkened when cardPossible fails.
			for (int i = 0; i < ersteigert.length - 2; i++) {
				if (ersteigert[i] > -2) {
					drawCard(0, i, x + 6 + (c % 4 * 76), y + 3 + (c / 4 * 125), 72, 119);
					if (ersteigert[i] == -1) {
						if (selected == i) {
							backG.setColor(col[6]);
							backG.fillRect(x + 6 + (c % 4 * 76), y + 3 + (c / 4 * 125), 72, 119);
						}
						if (iAmId > -1 && !cardPossible(i)) {
							backG.setColor(col[7]);
							backG.fillRect(x + 6 + (c % 4 * 76), y + 3 + (c / 4 * 125), 72, 119);
						}
					} else {
						backG.setColor(col[7]);
						backG.fillRect(x + 6 + (c % 4 * 76), y + 3 + (c / 4 * 125), 72, 119);
						backG.drawImage(saeulenImg[9 + ersteigert[i]], x + 6 + (c % 4 * 76) + 25, y + 3 + (c / 4 * 125) + 25, this);
					}
					c++;
				}
			}
			backG.setColor(Color.black);
			if (ersteigert[9] == -1) {
				drawCard(1, hwSteigern[0], x + 6, y + 3 + 250, 72, 94);
				if (selected == 9) {
					backG.setColor(col[6]);
					backG.fillRect(x + 6, y + 3 + 250, 72, 119);
				}
				if (iAmId > -1 && !cardPossible(9)) {
					backG.setColor(col[7]);
					backG.fillRect(x + 6, y + 3 + 250, 72, 119);
				}
			}
			if (ersteigert[10] == -1) {
				drawCard(1, hwSteigern[1], x + 6 + 76, y + 3 + 250, 72, 94);
				if (selected == 10) {
					backG.setColor(col[6]);
					backG.fillRect(x + 6 + 76, y + 3 + 250, 72, 119);
					backG.setColor(Color.black);
				}
				if (iAmId > -1 && !cardPossible(10)) {
					backG.setColor(col[7]);
					backG.fillRect(x + 6 + 76, y + 3 + 250, 72, 119);
				}
			}
			backG.setColor(Color.black);
			// The take and pass buttons swap their active states with the selection; an onlooker
			// sees both inactive.
			if (iAmPlaying) {
				if (selected > -1) {
					drawKnopf(localStrings[1], x + 160, y + 336, 1);
					drawKnopf(localStrings[2], x + 236, y + 336, 0);
				} else {
					drawKnopf(localStrings[1], x + 160, y + 336, 0);
					drawKnopf(localStrings[2], x + 236, y + 336, 1);
				}
			} else {
				drawKnopf(localStrings[1], x + 160, y + 336, 0);
				drawKnopf(localStrings[2], x + 236, y + 336, 0);
			}
		}
		// Window 1 shows managerSpieler's three visible vorteil cards and all their handwerker,
		// and for the own player the planned resources on the first six.
		if (f == 1 && managerSpieler > -1) {// karten
			backG.setFont(buttonFontF);
			backG.setColor(Color.black);
			for (int i = 0; i < 3; i++) {
				if (i + kartenStart < karten[managerSpieler].length()) {
					drawCard(2, karten[managerSpieler].elementAt(i + kartenStart), x + 6
							+ i * 76, y + 3
							+ 242, 72, 119);
				}
			}
			// hws
			for (int i = 0; i < handwerker[managerSpieler].length(); i++) {
				drawCard(1, handwerker[managerSpieler].elementAt(i), x + 6 + i % 3
						* 76, y + 3 + i / 3 * 121, 72, 94);
				if (i < 6 && managerSpieler == iAmId) {
					for (int k = 0; k < 2; k++) {
						// Resources stack 22 pixels per unit. Money shows a coin labelled 3 for
						// every third unit, switching column every three coin units; e.g. 6 money
						// puts coins at units 2 and 5, in columns 0 and 1.
						for (int j = 0; j < hwRs[i][k]; j++) {
							int rs1 = (hw_def[handwerker[managerSpieler].elementAt(i)] >> (16 + k * 4)) & 0x0f;
							if (rs1 < 4)
								backG.drawImage(saeulenOrgImg[13 + rs1], x + 16 + i % 3
										* 76 + k * 25, y + 25
										+ i / 3 * 121 + j * 22, null);
							else if (j % 3 == 2) {
								backG.drawImage(fensterImg[10],
										x + 16 + i % 3 * 76 + (j % 6 == 5 ? 1 : 0) * 25,
										y + 25 + i / 3 * 121 + j / 6 * 22,
										null);
								backG.drawString("3",
										x + 16 + i % 3 * 76 + 7 + (j % 6 == 5 ? 1 : 0) * 25,
										y + 25 + i / 3 * 121 + 15
												+ j / 6 * 22);
							}
						}
					}
				}
				if (doubleHW == i)
					backG.drawImage(fensterImg[8], x + 6 + i % 3 * 76 + 21, y + 3
							+ i / 3 * 121 - 5, null);
				if (selected == i && managerSpieler == iAmId
						&& ((phase == 0 && subPhase == 1 && iAmPlaying)
								|| (phase == 2 && subPhase == 2 && managerSpieler > -1 && !ok[managerSpieler]))) {
					backG.setColor(col[7]);
					backG.fillRect(x + 6 + i % 3 * 76, y + 3 + i / 3 * 121, 72, 119);
					backG.setColor(Color.black);
				}
			}
			// The own player sees restRs, with the extra money in parentheses; for other players
			// the window shows their rs and geld.
			int frs[] = new int[6];
			for (int i = 0; i < 4; i++) {
				if (managerSpieler == iAmId)
					frs[i] = restRs[i];
				else
					frs[i] = rs[managerSpieler][i];
			}
			if (managerSpieler == iAmId) {
				frs[4] = restRs[4];
				frs[5] = restRs[5];
			} else {
				frs[4] = geld[managerSpieler];
			}
			for (int i = 0; i < 4; i++) {
				if (frs[i] > 0) {
					backG.drawImage(saeulenOrgImg[13 + i], x + 150 + mxy1[2 * i],
							y + mxy1[2 * i + 1], null);
					if (frs[i] > 1)
						backG.drawString(frs[i] + "", x + 150 + mxy1[2 * i] + 7,
								y + mxy1[2 * i + 1] + 15);
				}
				if (abgabeRs[i] > 0) {
					backG.drawImage(saeulenOrgImg[13 + i],
							x + 150 + mxy1[2 * i], y + 122 + mxy1[2 * i + 1],
							null);
					if (abgabeRs[i] > 1)
						backG.drawString(abgabeRs[i] + "", x + 150 + mxy1[2 * i]
								+ 7, y + 122 + mxy1[2 * i + 1] + 15);
				}
			}
			backG.drawImage(fensterImg[10], x + 150 + mxy1[0], y + 60, null);
			String gs = frs[4]
					+ (managerSpieler == iAmId ? "(" + frs[5] + ")" : "");
			backG.drawString(gs, x + 150 + mxy1[0] + 10 - backG.getFontMetrics().stringWidth(gs) / 2, y + 60 + 15);
			// Selection steps show the take button, and the build step shows the confirm button
			// with its help lines.
			if ((iAmPlaying && phase == 0 && subPhase == 1)
					|| (subPhase == 2 && managerSpieler == iAmId && !ok[iAmId])) {
				drawKnopf(localStrings[3], x + 250, y + 250, selected > -1 ? 1 : 0);
				backG.setColor(Color.black);
				backG.drawString(localStrings[4], x + 250, y + 295);
				backG.drawString(localStrings[5], x + 250, y + 311);
				backG.drawString(localStrings[6], x + 250, y + 327);
			}
			if (iAmPlaying && phase == 2 && subPhase == 5) {
				drawKnopf(localStrings[7], x + 250, y + 250, 1);
				backG.setColor(Color.black);
				backG.drawString(localStrings[8], x + 250, y + 295);
				backG.drawString(localStrings[9], x + 250, y + 311);
				backG.drawString(localStrings[10], x + 250, y + 327);
			}
		}
		// Market: a marker on the chosen resource, the amount and the limit, the buy and sell
		// buttons shown pressed by mode, and confirm active under the same rule that mouseReleased
		// applies.
		if (f == 2) {
			backG.setFont(buttonFontF);
			backG.setColor(Color.black);

			if (marktStatus[1] > -1) {
				backG.drawImage(fensterImg[7], x + mxy[2 * marktStatus[1]], y + mxy[2 * marktStatus[1] + 1],
						x + mxy[2 * marktStatus[1]] + 30, y + mxy[2 * marktStatus[1] + 1] + 30,
						marktStatus[1] * 30, 0, (marktStatus[1] + 1) * 30, 30, null);
			}
			backG.drawString(marktStatus[2] + "", x + 265 - fmb.stringWidth(marktStatus[2] + "") / 2, y + 78);
			backG.drawString(marktStatus[3] + "", x + 330 - fmb.stringWidth(marktStatus[3] + "") / 2, y + 78);

			if (marktStatus[0] == 1)
				drawKnopf(localStrings[11], x + 15, y + 45, 3);
			else
				drawKnopf(localStrings[11], x + 15, y + 45, 1);
			if (marktStatus[0] == 2)
				drawKnopf(localStrings[12], x + 15, y + 77, 3);
			else
				drawKnopf(localStrings[12], x + 15, y + 77, 1);
			if (marktStatus[1] > -1 && marktStatus[2] > 0 && marktStatus[2] <= marktStatus[3])
				drawKnopf(localStrings[13], x + 360, y + 45, 1);
			else
				drawKnopf(localStrings[13], x + 360, y + 45, 0);
			if (marktStatus[1] == -1)
				drawKnopf(localStrings[14], x + 360, y + 77, 1);
			else
				drawKnopf(localStrings[14], x + 360, y + 77, 0);
		}
		// Windows 3 and 7 show currentBm's piece; while on turn, window 3 offers the two answers
		// in subPhase 1 and window 7 shows a notice in subPhase 0.
		if (f == 3) {
			backG.drawImage(saeulenImg[5 + currentBm], x + 116, y + 45, null);
			backG.setFont(buttonFontF);
			backG.setColor(Color.black);
			if (iAmPlaying && subPhase == 1) {
				backG.drawString(localStrings[15], x + 149, y + 65);
				drawKnopf(localStrings[16], x + 157, y + 80, 1);
				drawKnopf(localStrings[17], x + 230, y + 80, 1);
			}
		}
		if (f == 7) {
			backG.drawImage(saeulenImg[5 + currentBm], x + 94, y + 60, null);
			backG.setFont(buttonFontF);
			backG.setColor(Color.black);
			if (iAmPlaying && subPhase == 0) {
				backG.drawString(localStrings[18], x + 125, y + 70);
				backG.drawString(localStrings[19], x + 125, y + 86);
			}
		}
		if (f == 4 && iAmId == bmKostenlos) {
			drawKnopf(localStrings[16], x + 20, y + 80, 1);
			drawKnopf(localStrings[17], x + 118, y + 80, 1);
		}
		// Window 5 mirrors the bit choices. The player on baumeister[0] gets the bit-3 buttons and
		// the three resource squares; confirm shows for everyone else, and for that player once
		// bit 3 alone or a resource is chosen. Players whose cards contain 8 get the bit-4 buttons
		// when ereignis is above 4.
		if (f == 5) {
			backG.setFont(buttonFontF);
			backG.setColor(Color.black);
			if (baumeister[0] == iAmId) {
				if (ereignis < 5)
					drawKnopf(localStrings[20], x + 10, y + 125, 0);
				else if ((selected & (1 << 3)) == (1 << 3))
					drawKnopf(localStrings[20], x + 10, y + 125, 3);
				else
					drawKnopf(localStrings[20], x + 10, y + 125, 1);
				if ((selected & (1 << 3)) == 0) {
					drawKnopf(localStrings[21], x + 240 - 82, y + 125, 3);
					for (int i = 0; i < 3; i++) {
						backG.drawImage(fensterImg[12],
								x + 60 + i * 30, y + 170, x + 60 + i  * 30 + 30,
								y + 170 + 30, i * 30, 0, (i + 1) * 30, 30, null);
					}
				} else {
					drawKnopf(localStrings[21], x + 240 - 82, y + 125, 1);
				}
			} else {
				drawKnopf(localStrings[20], x + 10, y + 125, 0);
				drawKnopf(localStrings[21], x + 240 - 82, y + 125, 0);
			}
			if (baumeister[0] != iAmId
					|| selected == (1 << 3)
					|| selectedRs > -1) {
				drawKnopf(localStrings[33], x + 120 - 36, y + 215, 1);
				if (selectedRs > -1) {
					backG.drawImage(fensterImg[7], x + 60 + selectedRs * 30,
							y + 170, x + 60 + selectedRs * 30 + 30, y + 170 + 30,
							selectedRs * 30, 0, (selectedRs + 1) * 30, 30, null);
				}
			}

			if (ereignis > 4 && karten[iAmId].contains(8)) {
				backG.drawString(localStrings[22], x + 1, y + 66);
				if ((selected & (1 << 4)) == 1 << 4) {
					drawKnopf(localStrings[17], x + 10, y + 80, 3);
					drawKnopf(localStrings[16], x + 240 - 82, y + 80, 1);
				} else {
					drawKnopf(localStrings[17], x + 10, y + 80, 1);
					drawKnopf(localStrings[16], x + 240 - 82, y + 80, 3);
				}
			}
		}
		// Tax window: shows 2 to fixsteuer's player and steuer otherwise; steuerFreiheit's player
		// gets two answers, everyone else one confirm button.
		if (f == 6) {
			backG.setFont(tafelFontF);
			backG.setColor(Color.black);
			backG.drawString(
					"" + (fixsteuer == iAmId ? 2 : steuer), x + 168, y
							+ 51);
			if (steuerFreiheit == iAmId) {
				backG.setFont(buttonFontF);
				backG.drawString(localStrings[23], x + 1, y + 66);
				drawKnopf(localStrings[16], x + 20, y + 80, 1);
				drawKnopf(localStrings[17], x + 118, y + 80, 1);
			} else {
				drawKnopf(localStrings[33], x + 69, y + 80, 1);
			}
		}
	}

	/**
	 * Draws the hover bubble for code b at x,y once the pointer has rested for 600 ms. Depending
	 * on the code it shows a player name, the player's card fan drawn leftwards from x, button
	 * text with vorteil or handwerker details for buttons 1-2 and 9-10, mask area text, handwerker
	 * text or vorteil text.
	 */
	public void drawBubble(int x, int y, int b) {
		if (b > -1 && bubbleTime + 600 < System.currentTimeMillis() && master.to.display) {
			{// Bubble
				TextRectangle bubbleTxt = new TextRectangle();
				bubbleTxt.setCenterd(true);
				bubbleTxt.setColor(new Color(15983278), new Color(15983278),
						new Color(15983278), Color.black);
				bubbleTxt.setFont(smallFontF);
				backG.setFont(smallFontF);
				Rectangle bubRect = new Rectangle(x, y, 100, 100);
				if (b >= 1000) {
					if (b >= 1010) {
						b -= 1010;
						int spieler = b;
						for (int i = karten[spieler].size() - 1; i >= 0; i--) {
							this.drawCard(2, karten[spieler].elementAt(i), x
									- (karten[spieler].size() - i) * 72, y,
									72, 119);
						}
					} else {
						b -= 1000;
						int spieler = b;
						if (spieler == -1)
							return;
						String s = spielerName[spieler];
						bubbleTxt.setText(s);
					}
				} else if (b > -1 && b < 100) {
					String s = knopf_text[b];
					// When present, buttons 1 and 2 show the vorteil in vorteil[b - 1], and
					// buttons 9 and 10 the handwerker in hwBau[b - 9].
					if ((b == 1 || b == 2) && vorteil[b - 1] > -1) {
						s += vorteil_text[vorteil[b - 1]] + "<br>"
								+ vorteil_types[vorteil_def[vorteil[b - 1]]];
					}
					if ((b == 10 || b == 9) && hwBau[b - 9] > -1) {
						s += hw_text[hwBau[b - 9]];
					}
					bubbleTxt.setText(s);
				} else if (b > 99 && b < 200) {
					b -= 100;
					// Area 12 adds the round; area 0 shows the ereignis once it is public, which
					// means in phase 2 or to ereignisOffen's player.
					if (b == 12) {
						bubbleTxt.setText(area_name[b] + "\n" + area_text[b]
								+ " " + round + " " + localStrings[24]);
					} else if (b == 0 && ereignis > -1 && (phase == 2 || (iAmId > -1 && ereignisOffen == iAmId))) {
						bubbleTxt.setText(area_name[b] + "<br>" + ereignis_name[ereignis]
								+ "<br>" + ereignis_def[ereignis]);
					} else {
						bubbleTxt.setText(area_name[b] + "\n" + area_text[b]);
					}
				} else if (b > 199 && b < 300) {
					b -= 200;
					bubbleTxt.setText(hw_text[b]);
				} else if (b > 299 && b < 400) {
					b -= 300;
					bubbleTxt.setText(vorteil_name[b] + "<br>" + vorteil_text[b]
							+ "<br>" + vorteil_types[vorteil_def[b]]);
				}
				bubbleTxt.setGraphics(backG);
				bubbleTxt.setRect(bubRect);
				bubbleTxt.paint();
			}
		}
	}

	/**
	 * Paints the loading text while scaling or after a width change, and returns if the width is
	 * unchanged, since scaling is then still under way. Otherwise it rescales and then draws, in
	 * this order on backG: board, counter, game areas, buttons, player boxes, cathedral and
	 * overlay, flying objects, windows, bubble, the piece cursor and the dragged icons.
	 */
	protected void paintComponent(Graphics g) {
		if (scaling || oldSize != getWidth()) {
			Graphics gl = g.create();
			gl.setColor(Color.black);
			gl.fillRect(0, 0, getWidth(), getHeight());
			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontDefault);
			gl.drawString(localStrings[25], getWidth() / 2 - fm.stringWidth(localStrings[25]) / 2,
					getHeight() / 2);
			gl.dispose();

			if (oldSize == getWidth())
				return;
		}
		scaling = true;
		scalePics();
		scaling = false;
		backG = g.create();

		backG.drawImage(saeulenImg[0], 0, 0, this);
		drawZaehler(zaehlXY[0], zaehlXY[1]);
		if (laufendesSpiel) {
			{// Statustext
				TextRectangle ereignisTxt = new TextRectangle();
				Rectangle statRect = new Rectangle(feldXY[0][0], feldXY[0][1],
						feldXY[0][2], feldXY[0][3]);
				ereignisTxt.setColor(null, null, null, Color.black);
				ereignisTxt.setFont(this.smallFontF);
				ereignisTxt.setRect(statRect);
				String rStr = localStrings[26] + " " + (round + 1) + " "
						+ localStrings[27];
				// The ereignis shows in phase 2 or to ereignisOffen's player; an ereignis below 5
				// also shows the seal.
				if ((ereignis > -1 && (phase == 2 || (iAmId > -1 && ereignisOffen == iAmId)))) {
					if (getWidth() < imgSize)
						ereignisTxt.setText(rStr + "<br>" + ereignis_def_short[ereignis]);
					else
						ereignisTxt.setText(rStr + "<br>" + ereignis_def[ereignis]);
					if (ereignis < 5)
						backG.drawImage(saeulenImg[3], feldXY[0][4], feldXY[0][5], this);
				} else {
					ereignisTxt.setText(rStr);
				}
				ereignisTxt.setGraphics(backG);
				// A text box shorter than the field is centred vertically in it.
				if (ereignisTxt.rect.height < feldXY[0][3]) {
					statRect = new Rectangle(feldXY[0][0], feldXY[0][1]
							+ (feldXY[0][3] - ereignisTxt.rect.height)
							/ 2, feldXY[0][2],
							ereignisTxt.rect.height);
				}
				ereignisTxt.setRect(statRect);
				ereignisTxt.paint();
				ereignisTxt.setFont(rsFont);
			}
			// wolle
			for (int i = 0; i < anzMitSpieler; i++) {
				// Up to five pieces per player column, shifting sideways with j & 1; with more
				// than five the number is added, e.g. 7 shows five pieces and the number 7.
				for (int j = 0; j < wolle[i]; j++) {
					if (j < 5) {
						backG.drawImage(saeulenImg[9 + i], feldXY[2][0] + i
								* feldXY[2][2] + ((j & 1) * feldXY[2][4]),
								feldXY[2][1] + (j * feldXY[2][5]), this);
					}
				}
				if (wolle[i] > 5) {
					backG.drawString("" + wolle[i], feldXY[2][0] + i
							* feldXY[2][2] + (2 * feldXY[2][4]), feldXY[2][1]
							+ 5 * feldXY[2][5]
							+ rsFont.getBaselineFor((char) wolle[i]));
				}
			}
			// vorteile
			for (int i = 0; i < 2; i++) {
				if (vorteil[i] > -1) {
					drawObj(backG, vorteil[i] + 40, feldXY[3][0 + i
							* 4], feldXY[3][1 + i * 4], 0);
				}
			}
			// For each claimed resource card, i is the resource row and j the card. Workers fill
			// columns 2j and 2j + 1, five per column, in a zigzag. The low three bits of rs_def
			// give the resource icons, placed below at most five worker rows.
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					if (ersteigert[i * 3 + j] > -1) {
						for (int k = 0; k < ((rs_def[i * 3 + j] >> 5) & 0x1f); k++) {
							backG.drawImage(saeulenImg[9 + ersteigert[i * 3
									+ j]]
									, feldXY[i + 5][4]
											+ (2 * j + (k / 5)) * feldXY[2][2]
											+ ((k & 1) * feldXY[2][4]),
									feldXY[i + 5][5]
											+ ((k % 5) * feldXY[2][5]), this);
						}
						for (int k = 0; k < (rs_def[i * 3 + j] & 7); k++) {
							backG.drawImage(saeulenImg[13 + i],
									feldXY[i + 5][4] - 2 * feldXY[2][4] + 2
											* j * feldXY[2][2] + (k * cardXY[2]),
									feldXY[i + 5][5]
											+ (((rs_def[i * 3 + j] >> 5) & 0x1f) < 5
													? ((rs_def[i * 3 + j] >> 5) & 0x1f)
													: 5) * feldXY[2][5], this);
						}
					}
				}
			}
			// saeulenImg[16] is hidden only in phase 2 with bit 0 of feldStatus clear.
			if (phase != 2 || (feldStatus & 1) == 1) {
				backG.drawImage(saeulenImg[16], feldXY[8][0], feldXY[8][1], this);
			}
			for (int i = 0; i < 2; i++) {
				if (hwBau[i] > -1) {
					drawObj(backG, hwBau[i] + 10, feldXY[9][0 + i
							* 4], feldXY[9][1 + i * 4], 0);
				}
			}
			if ((feldStatus & 2) == 2) {
				for (int j = 0; j < 2; j++) {
					backG.drawImage(saeulenImg[20],
							feldXY[10][0] + (j & 1) * feldXY[10][2], feldXY[10][1], this);
				}
			}
			// markt
			for (int i = 0; i < 3; i++) {
				// Row i shows resource 2 - i, as many icons as its stock count.
				for (int j = 0; j < marktVorrat[2 - i]; j++) {
					backG.drawImage(saeulenImg[15 - i], feldXY[11][0] + j
							* feldXY[11][2], feldXY[11][1] + i * feldXY[11][3],
							this);
				}
			}
		}
		for (int i = 0; i < baumeister.length; i++)
			drawKnopf(i);
		for (int i = 0; i < anzMitSpieler; i++)
			drawSpielerBox(i, spielerXY[0], spielerXY[1] + i * spielerXY[3]);
		drawKathedrale();

		backG.drawImage(master.baseImage[0], 0, 0, this);

		// Object i starts i * animDelta ticks after the first and is clamped to animLength, so
		// finished objects rest at their target. The position is interpolated linearly and lifted
		// by twice jiy; e.g. halfway, at rjpc 8 of 16, it rises 28 pixels.
		if (this.animation == 1) {
			for (int i = 0; i < flying.length; i++) {
				int vx = fpt[i].x - fp[i].x;
				int vy = fpt[i].y - fp[i].y;
				int rjpc = jpc - i * animDelta;
				if (rjpc > animLength)
				{
					rjpc = animLength;
				}
				if (rjpc >= 0 && rjpc <= animLength) {
					drawObj(backG, flying[i], fp[i].x + vx * rjpc / animLength, fp[i].y + vy
							* rjpc / animLength
							- (jiy[rjpc * 16 / animLength] * 2), jiy[rjpc * 16 / animLength]);
				}
			}
		}

		// Windows are hidden while objects fly, except during the own pending build step.
		if ((phase == 2 && subPhase == 5 && iAmId > -1 && !ok[iAmId]) || animation != 1) {
			for (int i = fensterActive.length - 1; i > -1; i--) {
				if (fensterActive[i])
					drawFenster(feXY[i][0], feXY[i][1], i);
			}
		}
		drawBubble(bX, bY, selZ);
		// The piece cursor is drawn offset from the pointer by knopfXY[37].
		if (seX > -1 && iAmPlaying)
			backG.drawImage(saeulenImg[5 + iAmId], seX + knopfXY[37] / 3, seY + knopfXY[37], null);
		// Dragged icon: a resource image, or the coin for money.
		if (swapRs != -1) {
			if (swapRs < 4) {
				backG.drawImage(saeulenOrgImg[13 + swapRs], ceX, ceY, null);
			} else {
				backG.drawImage(fensterImg[10], ceX, ceY, null);
			}
		}
		if (swapDouble != -1) {
			backG.drawImage(fensterImg[8], ceX, ceY, null);
		}

		backG.dispose();
	}

	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2) {
		drawLocatedObj(g, obj, pos1, pos2, 0);
	}

	/**
	 * Skips an object whose flight from position pos1,pos2 has already begun, so it is not drawn
	 * twice; the start check uses 4 ticks per object, which is animDelta's default.
	 */
	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
		if (this.animation == 1) {
			for (int i = 0; i < flying.length; i++) {
				if(jpc - i * 4 >= 0)
					if (flying[i] == obj && fsP1[i] == pos1 && fsP2[i] == pos2) {
						return;
					}
			}
		}
		Point p = getCoor(pos1, pos2);
		drawObj(g, obj, p.x, p.y, h);
	}

	/**
	 * Draws object code obj: 0-3 resources; 4-6 single pictures; 10-36 and 60-86 handwerker obj -
	 * 10 and obj - 60; 40-55 vorteil obj - 40; 8 the tax window. With bits 5-7 all set it shows
	 * the message window: bits 3-4 name the player and bits 0-2 choose the text, where 4-6 are
	 * fixed lines and 1-3 a resource name; e.g. 233 is player 1 with rs_names[0].
	 */
	public void drawObj(Graphics g, int obj, int x, int y, int h) {
		if (obj > -1 && obj < 4)
			g.drawImage(saeulenImg[13 + obj], x, y, null);
		if (obj == 6)
			g.drawImage(saeulenImg[20], x, y, null);
		if (obj == 5)
			g.drawImage(saeulenImg[19], x, y, null);
		if (obj == 4)
			g.drawImage(saeulenImg[18], x, y, null);
		if (obj > 9 && obj < 37)
			drawCard(1, obj - 10, x, y);
		if (obj > 59 && obj < 87)
			drawCard(1, obj - 60, x, y);
		if (obj > 39 && obj < 56)
			drawCard(2, obj - 40, x, y);
		int feW = 315;
		int feH = 120;
		if (((obj >> 5) & 7) == 7) {
			g.setColor(Color.black);
			g.drawImage(fensterImg[13], feXY[7][0], feXY[7][1], null);
			String s = "";
			if ((obj & 7) == 4) {
				s = spielerName[(obj >> 3) & 3] + " " + localStrings[28];
			} else if ((obj & 7) == 5) {
				s = spielerName[(obj >> 3) & 3] + " " + localStrings[29];
			} else if ((obj & 7) == 6) {
				s = spielerName[(obj >> 3) & 3] + " " + localStrings[30];
			} else if ((obj & 7) > 0) {
				s = spielerName[(obj >> 3) & 3] + " "
						+ localStrings[31] + " "
						+ rs_names[(obj & 7) - 1] + ".";
			}
			g.setFont(this.tafelFont);
			g.drawString(localStrings[32], feXY[7][0]
					+ feW / 2 - g.getFontMetrics().stringWidth(localStrings[32]) / 2,
					feXY[7][1] + 30);

			g.setFont(rsFont);
			g.drawString(s, feXY[7][0] + feW / 2
					- g.getFontMetrics().stringWidth(s) / 2, feXY[7][1]
					+ feH / 2 + 12);
		}
		if (obj == 8) {
			drawFenster(feXY[6][0], feXY[6][1], 6);
		}
	}

	/**
	 * Maps position code a with index b to a screen point for animations: 0 player row b, 1 window
	 * 5 or the ereignis field, 2 worker column, 3 vorteil slot, 4 button b + 3, 5-7 resource rows,
	 * 8 field or tax window, 9 handwerker slot, 10 pair slot, 11 market, 12 cathedral, 13 window
	 * 5, 14 off screen. Unknown codes give 0,0.
	 */
	public Point getCoor(int a, int b) {
		if (a == 0) {// spieler
			return new Point(spielerXY[0] + (spielerXY[3] / 4), spielerXY[1] + b
					* spielerXY[3] + (spielerXY[3] / 2));
		}
		if (a == 1) {
			if (b == 0)
				return new Point(feXY[5][0], feXY[5][1]);
			if (b == 1)// ereignisfeld
				return new Point(feldXY[0][0], feldXY[0][1]);
		}
		if (a == 2) {// arbeiter
			return new Point(feldXY[2][0] + b * feldXY[2][2], feldXY[2][1]);
		}
		if (a == 3) {// vorteile
			return new Point(feldXY[3][0 + b * 4], feldXY[3][1 + b * 4]);
		}
		if (a == 4) {// knopf
			return new Point(knopfXY[6 + b * 2], knopfXY[6 + b * 2 + 1]);
		}
		if (a == 5 || a == 6 || a == 7) {
			return new Point(feldXY[a][4] + 2 * b * feldXY[2][2], feldXY[a][5]);
		}
		if (a == 8) {
			if (b == 0)
				return new Point(feldXY[8][0], feldXY[8][1]);
			if (b == 1)// steuern
				return new Point(feXY[6][0], feXY[6][1]);
		}
		if (a == 9) {// handwerk
			return new Point(feldXY[9][0 + b * 4], feldXY[9][1 + b * 4]);
		}
		if (a == 10) {
			return new Point(feldXY[10][0] + (b & 1) * feldXY[10][2], feldXY[10][1]);
		}
		// The market target is the next free place in the row of resource b; a b of 3 or more uses
		// column 1.
		if (a == 11) {// markt
			int j = 1;
			if (b < 3)
				j = marktVorrat[b];
			return new Point(feldXY[11][0] + j * feldXY[11][2], feldXY[11][1]
					+ (2 - b) * feldXY[11][3]);
		}
		if (a == 12) {// kathedrale
			return new Point(kathXY[0] + kathXY[2], kathXY[1]
					+ kathXY[3] / 2);
		}
		if (a == 13) {
			return new Point(feXY[5][0], feXY[5][1]);
		}
		if (a == 14) {
			return new Point(-100, -100);
		}
		return new Point(0, 0);
	}

	/**
	 * Background loop that ticks every 60 ms until quit. It triggers bubble repaints, applies one
	 * queued update when idle and turns that update's animation bytes into flying objects,
	 * advances the tick counter with a sound as each object lands, and repaints when something
	 * changed.
	 */
	@SuppressWarnings("static-access")
	public void run() {
		boolean rep = false;
		while (!quit) {
			try {
				Thread.currentThread().sleep(60);
			} catch (InterruptedException eit) {
			}
			;

			// Repaints once per new hover target after the 600 ms rest, so that drawBubble's time
			// check can pass.
			if (selZ != bubbleRep && bubbleTime + 600 < System.currentTimeMillis()) {
				bubbleRep = selZ;
				rep = true;
			}
			// Updates are applied only while idle, so each update waits until the previous
			// animation ends.
			if (animation == 0 && history != null && history.size() > 0) {
				getBoard((Vect) history.elementAt(0));
				history.removeElementAt(0);
				rep = true;
				if (animation == 2 && animationArr != null && animationArr.length > 0) {
					// Five bytes per object: code, source a and b, and target a and b for getCoor;
					// bytes past the last full record are ignored. Bytes are signed, so codes
					// above 127 arrive negative, but the masks in drawObj still read the same low
					// bits.
					flying = new int[animationArr.length / 5];
					fsP1 = new int[animationArr.length / 5];
					fsP2 = new int[animationArr.length / 5];
					fp = new Point[flying.length];
					fpt = new Point[flying.length];
					for (int i = 0; i < flying.length; i++) {
						flying[i] = animationArr[i * 5];
						fsP1[i] = animationArr[i * 5 + 1];
						fsP2[i] = animationArr[i * 5 + 2];
						fp[i] = getCoor(animationArr[i * 5 + 1], animationArr[i * 5 + 2]);
						fpt[i] = getCoor(animationArr[i * 5 + 3], animationArr[i * 5 + 4]);
					}
					jpc = 0;
					animation = 1;
				} else {
					animation = 0;
				}
			}
			if (animation == 1) {
				jpc++;
				// Object w / animDelta lands whenever w is a multiple of animDelta, e.g. with 16
				// and 4 object 2 lands at tick 24; its code chooses the sound.
				if (jpc >= animLength) {
					int w = jpc - animLength;
					if (w % this.animDelta == 0) {
						int obj = flying[w / animDelta];
						switch (obj) {
						case 0:
							playSound(0);
							break;
						case 1:
							playSound(1);
							break;
						case 2:
							playSound(2);
							break;
						case 3:
							playSound(3);
							break;
						case 4:
							playSound(4);
							break;
						case 5:
						case 8:
							playSound(5);
							break;
						case 6:
							playSound(6);
							break;
						case 96:
							playSound(14);
							break;
						case 97:
							playSound(15);
							break;
						case 98:
							playSound(16);
							break;
						case 99:
							playSound(11);
							break;
						}
						// Codes with bits 5-7 set and codes in the handwerker and vorteil ranges
						// add their own sounds.
						if (((obj >> 5) & 7) == 7)
							playSound(7);
						if (obj >= 10 && obj <= 36)
							playSound(10);
						if (obj >= 40 && obj <= 55)
							playSound(13);
						if (obj >= 60 && obj <= 86)
							playSound(11);
					}
				}
				// The last object lands at animLength + (n - 1) * animDelta, which ends the
				// animation; the 200 ms pause holds the final frame before the next update is
				// taken.
				if (jpc == animLength + (flying.length - 1) * animDelta) {
					animation = 0;
					try { Thread.currentThread().sleep(200); } catch(InterruptedException e) {};
				}
			}
			if (rep || animation > 0) {
				repaint();
				rep = false;
			}
		}
	}

	/**
	 * Fixed estimate of 25 * 1024 * 1024 = 26214400 bytes.
	 */
	public long getMemoryUsage() {
		return 25 * 1024 * 1024;
	}
}
