/*
 * Runs the Elasund game board on the client: it stores server state messages, opens the dialog
 * that fits the current game phase, turns mouse clicks into action messages and paints the board.
 * getData unpacks each message into fields, then marks the board dirty, refreshes the opponent
 * panels and, once init has run, calls setupButtons or setWindow. paint rebuilds the cached
 * playField image through drawFeld only when newData is set, then draws bars, highlights and
 * previews over it. construct must come first because it computes the layout that init uses to
 * place tools; init loads images, creates the dialogs, starts the animation thread and finally
 * sets initialized.
 */
package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.games.tools.ElasundKartenTool;
import de.daltatra.client.games.tools.ElasundKirchenTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.MatrixTool;
import de.daltatra.client.tool.SettingsTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Das Spielbrett für Elasund
 * 
 */

public class ElasundBoard extends BaseGameBoard implements ClientPanel,Runnable,ButtonListener,DialogListener {
	/* Konstanten für Spielbrett, Position etc. (wird zum Teil dynamisch gesetzt) */
	Point overPoint = null;
	static final int mitsp=4;
	/**
	 * All per-type tables here are indexed by building type 0..19; the mouse and preview code
	 * reaches them through toBuild-3 and calcBubble through art.
	 */
	static final int[] groessen={1,2,2,2,4,4,1,2,6,6,6,9,9,9,9,9,9,9,9,9};
	/**
	 * Rows a building of this type covers; drawFeld spreads an entry down this many rows into
	 * feldMO, and the preview fill grows by (hoehen-1) cell pitches, so type 8 covers 3 rows.
	 */
	static final int[] hoehen={1,2,2,1,2,2,1,1,3,3,3,1,1,1,1,1,1,1,1,1};
	/**
	 * Columns a building covers, used the same way as hoehen; type 3 spans 2 columns and 1 row.
	 */
	static final int[] breiten={1,1,1,2,2,2,1,2,2,2,2,1,1,1,1,1,1,1,1,1};
	/**
	 * Types 8, 9 and 10 all map to index 7, so they share one placement map.
	 */
	static final int[] format= {0,1,2,3,4,4,5,6,7,7,7,0,0,0,0,0,0,0,0,0}; // Gebaeudetyp -> Index in gebaeudemoeglich
	/**
	 * calcBubble combines this with ertrag: a 0 yield gives an empty yield text, otherwise the
	 * amount is followed by the gold or power-card word.
	 */
	static final int[] typen={2,1,1,2,1,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0}; // Ertragsart: 0 nichts, 1 Gold, 2 Machtkarte
	/**
	 * Gold cost, printed in the info bubble and in the header of the placement preview.
	 */
	static final int[] kosten={0,0,2,1,3,3,5,5,5,5,5,7,7,7,7,7,7,7,7,7};
	/**
	 * Number of Baubriefe shown in the bubble; values above 1 take the plural word.
	 */
	static final int[] briefe={0,0,1,1,2,2,1,1,3,3,3,0,0,0,0,0,0,0,0,0};
	/**
	 * Victory points shown in the bubble for bar and field buildings.
	 */
	static final int[] siegpunkte={0,0,0,0,1,1,1,1,2,2,2,1,1,1,1,1,1,1,1,1};
	static final int[] ertrag={1,1,1,1,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Row 5, column 2 of the field: letter placement skips this cell, and the church preview in
	 * paint is drawn relative to it.
	 */
	static final int[] baugrube={5,2};
	
	/**
	 * Picture sizes per zoom and building type; drawFeld uses them, widened by 6 pixels, for the
	 * frames around recently placed buildings.
	 */
	static final int[][] widths={{38,38,38,80,80,80,38,80,80,80,80,38,38,38,38,38,38,38,38,38},{48,52,52,100,100,100,48,100,100,100,100,48,48,48,48,48,48,48,48,48}};
	static final int[][] heights={{38,80,80,38,80,80,38,38,122,122,122,38,38,38,38,38,38,38,38,38},{48,96,96,48,100,100,48,48,152,152,152,48,48,48,48,48,48,48,48,48}};
	/**
	 * 0 below 1024 pixels of width and 1 otherwise (set in construct); every [zoom] table lookup
	 * depends on it.
	 */
	int zoom=0;
	int bauVorratSize=3; // zeigt an, wieviele Bauvorräte angezeigt werden
	/**
	 * Cell pitch per zoom; feldIndim is the inner cell size, so at zoom 0 a click in the 3-pixel
	 * gap between 38-pixel cells (pitch 41) hits no cell in mouseDown.
	 */
	static final int[][] felddim={{41,41},{53,53}};
	static final int[][] feldIndim={{38,38},{48,48}};

	/**
	 * x, y, w, h of the end-of-game window followed by two more values; construct centres them for
	 * screens larger than 800x600.
	 */
	int[] windowWinKor = {260,190,270,240,370,370};
	int[] feldLimitKor={0,610};
	/**
	 * Place of the info window that setWindow uses for all ordinary messages.
	 */
	int[] windowKor={360,10,170,174,450,130};
	/**
	 * Top-left pixel of the field grid before the pan offset is added.
	 */
	int[] feldstart={255,63};
	int[] mauernstartX={337,337,252};	// oberes Feld, unteres Feld, rechtes Feld
	int[] mauernstartY={22,491,103};
	int[] wkor={590,109};
	/**
	 * x, y, w, h of the ship marker in row 0; each further row lies one cell pitch lower.
	 */
	int[] schiffXY={191,59,54,42};
	/**
	 * Indexed by trade points 0..11: base x, y, then step sizes; row 0 instead holds x,y offset
	 * pairs per slot, read at 2*c+2 and 2*c+3 by drawHandelsLeiste.
	 */
	int[][] handelsleisteXY={{141,474,0,0,0,14,22,0,22,14},{147,443,14,14},{147,411,14,14},{162,358,14,14},{147,323,14,14},
			{162,280,14,14},{147,246,14,14},{162,218,14,14},{147,186,14,14},{162,156,14,14},{147,126,14,14},{162,100,14,14}};
													// Position Handelsleiste, horizontal pro Fahnenzahl und 2x beliebig bei 0 Fahnen
	int[][] userkor;  // x,y (x,y werden spaeter dynamisch gesetzt)
	/**
	 * Left edges of the five letter values in the player's own bar; all share baubriefY, baubriefW
	 * and baubriefH for drawing and hit testing.
	 */
	int[] baubriefX={5,25,45,65,85};
	int baubriefY=536;	// (spaeter) dyn
	int baubriefH=22,baubriefW=17;
	int[] eigenGebX={13,45}; // (spaeter) dyn
	int[] eigenGebY={537,561};
	int[] eigenMauernXY={110,566,40,22};
	int[] bauGebX={520,545,521,571,621,671},bauGebY={537,537,564,538,538,530}; // (spaeter) dyn

	/**
	 * Base square size of a bar building per zoom; bar slots are gebDim multiples of this size.
	 */
	int[][] gebSize={{24,48},{31,62}};// Grundgroesse Geb (and zoom)	
	int[][] eigGebSize={{30,54},{39,72}};	// Groessen fuer eigene Gebaeude
	int[] iconsX={80,265,71,140,185,140,185,550,550,628,668,608,648,765,100,127};	
	int[] iconsY={540,540,525,490,490,530,530,480,520,518,518,532,532,550,485,485};	
											// position der icons (x,y)
	int[] menuXY;	// position von menü + status (startpunkte) (spaeter) dyn
	/**
	 * Per zoom and per bauImg picture index, where the player figure sits on the picture; a -1 y
	 * means no figure. Entries 32 and 33 serve the player-coloured wall pieces, 32 for top and
	 * bottom and 33 for the right side.
	 */
	int[][][] figOffset={{{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{19,6},{18,6},{6,6},{6,6},{6,5},{6,5},{6,5},new int[2],{14,4},{25,4},{6,15},{14,15},{25,15},{6,25},{14,25},{25,25},{14,3},{3,14}},
		{{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{-1,-1},{23,7},{22,7},{7,7},{7,7},{7,6},{7,6},{7,6},new int[2],{17,6},{31,6},{6,18},{17,18},{31,18},{6,31},{17,31},{31,31},{18,5},{5,18}}};
	/**
	 * Wall highlight size per zoom: index 0 horizontal, 1 vertical; anzeigeMauern picks it with
	 * i/2, so sides 0 and 1 are horizontal and side 2 is vertical.
	 */
	int[][][] mauernSize={{{40,22},{22,40}},{{53,29},{29,53}}};		// waagerecht, senkrecht
	/**
	 * Building type held by each build-bar slot (slot 0 is the church); clicking slot i selects
	 * toBuild=gebTyp[i]+3 and the stock is gebaeudeVorrat[gebTyp[i]-4].
	 */
	int[] gebTyp={11,6,7,4,5,8};
	/**
	 * Bit of possibleBuildings tested for bar slot i, read at index i-1.
	 */
	int[] gebTest={5,6,4,4,7};
	/**
	 * Width and height of each bar slot in units of the base size, used for hit tests and for
	 * dimming.
	 */
	int[][] gebDim={{1,1},{1,1},{2,1},{2,2},{2,2},{2,3}};
	/**
	 * Off-screen graphics fetched at the start of each paint; the draw helpers and calcBubble use
	 * it, so they rely on paint having run at least once.
	 */
	Graphics backG;
	/**
	 * run keeps looping only while this field still names the running thread, so stop ends the
	 * loop by clearing it.
	 */
	volatile Thread thread;
	
	/* Fonteinstellungen */
	Font besch = new Font("Helvetica", Font.BOLD, 20); 
	Font statusFont = new Font("Helvetica", Font.BOLD, 14);
	Font fortFont = new Font("Helvetica", Font.BOLD, 13);
	Font normFont = new Font("Helvetica", Font.PLAIN, 12);
	Font bubbleFont = new Font("Helvetica", Font.PLAIN, 11); 
	
 
	// Feste Farben
	Color[] farben = {
		new Color(0xff9200),new Color(0x4191ff), new Color(40,160,40,128),Color.red, new Color(18,255,18,128),new Color(250,170,6,128),
		new Color(255,0,0,128),new Color(0,0,0,128),new Color(220,180,124,128),new Color(0xe40404),new Color(0xda8004),new Color(220,180,124,192)};

	/*** Boardspezifische Variablen *****/
	/*** Grafiken ***/
	Image[] feldImg; // Grafiken für Feld/Menue
	Image[] bauImg; // Gebaeudegrafiken (34)
	Image[] kartenImg; // Karten (5)
	Image[] butImg; // Kirchenbilder (9)
	Image[] figImg; // Figuren (gelb,blau,gruen,rot,schiff) flach und rund
	Image[] mauernImg; // 17 Mauernbilder
	Image[] menuImg; // 2 menueschablonen 1 statusleiste
	Image[][] userImg=new Image[20][3]; // Benutzerbilder
	Image[][] koerperImg=new Image[6][11]; // Bilder für den Körper
	Image[] koerperhelpImg; // Bilder für den Helpkörper
	Image[] ordenImg; // Bilder für den Orden
	Image[] userStatusImg=new Image[4]; // user-Status 0-Gegnerinfo, 1-dranlampe
	Image[] statusImg=new Image[3]; // statusbilder
	Image[][] w_ani; // Wuerfelanimation (6 Wuerfel x 12 Bilder)
	Image[] mouseOverImg; // Kopfzeile bei Mouse-Over
	Cursor[] loewencursor=new Cursor[15]; //Mauszeiger
	
	/*** Spezielle Fenster ***/
	TextTool info;
	protected MatrixTool infoMatrix; 
	/**
	 * Index 0 holds the dice dialog, 1 building, 2 letter action, 3 special action and 4 the
	 * cancel dialog; dialogSelect reaches 2 and 3 as aktion[phase-6] in phases 8 and 9.
	 */
	InfoTool[] aktion=new InfoTool[5]; // Aktionsfenster (id=1-5)
	ElasundKirchenTool kirchenTool;
	ElasundKartenTool kartenTool;
	BubbleTool bubble; 
	
	/*** Zeichenvariablen fuer switching ***/
	int ceX=0,ceY=0;	// click-koordinaten
	/**
	 * Pixel where a selected or carried item is drawn; -1 means nothing is selected.
	 */
	int seX=-1,seY=-1;	// select-koordinaten
	/**
	 * Pan offset added to every board coordinate when painting and hit testing; init sets -100,-45
	 * on wide screens.
	 */
	int[] offset=new int[2];
	boolean blink = true;
	boolean sblink = true;  // dranlampe blinken
	boolean rblink = true;  // schiff blinken
	/**
	 * Ship blink toggles in phase 1; getData resets it on every phase change.
	 */
	int blinkCount=0;		// pro Phase blinken
	/**
	 * Turn-lamp toggles in phase 0; run stops blinking the lamp after 16.
	 */
	int sblinkCount=0;
	int aniFrame=0; // wuerfelphase
	int sblinkFrame=0; // zaehler sblink
	int counter0=0;
	int counter2=0;
	int rblinkFrame=0;	// zaehler rblink
	int counter4=0;
	int counter5=0;
	int counter6=0;
	/**
	 * run sleeps sleeper*50 ms per tick; ten repaints in a row slower than that period minus 20 ms
	 * raise it by one, for example from 150 to 200 ms.
	 */
	int sleeper=3; // anfangswert zum sleepen

	/*** Statusvariablen ***/
	volatile boolean quit = false;
	boolean leaveFlag = false;
	boolean verlassen = false;		// verlassen button gedrückt 
	boolean paintagain = false;
	boolean dispRules=false;		// Regeln anzeigen

	/*** Daten für das Spiel ***/
	int[] currentAni=new int[2];	// Grafikanimation, wenn -1 keine animation, sonst nr.
	String[] spielerName={"","","",""};
	int[] platz=new int[4];
	int spalten=9;
	int zahl=0,lastZahl=0;
	/**
	 * The server sends 15 for no ship; getData turns that into -1.
	 */
	int schiff=-1,lastSchiff=-1;  // 0-9
	/**
	 * Field columns in use: 5+(players-2)*2, so 5, 7 or 9 for 2, 3 or 4 players; every field loop
	 * stops at cols.
	 */
	int cols=9;
	/**
	 * 0 means no die is shown.
	 */
	int[] wuerfel=new int[2]; // 1-6 
	/**
	 * -2 marks a free cell; a value of 0 or more is occupied, with bit 0x400 for a Baubrief, the
	 * owner in the low bits and the building type (6 bits) or the letter value (3 bits) from bit 4
	 * up; drawFeld treats a building entry as its top-left cell.
	 */
	int[][] feld=new int[10][9];
	/**
	 * Rebuilt by drawFeld: every cell a building covers holds that building's feld value, other
	 * cells -1, so mouseDown can name the building from any of its cells.
	 */
	int[][] feldMO=new int[10][9];// angeklickte Elemente von oben erkennen
	byte[][] muehlen=new byte[10][9];
	/**
	 * -1 is a free slot; otherwise bits from 10 up hold the wall number and the low 10 bits the
	 * owner.
	 */
	int[][] mauern=new int[3][8]; // 0-1 waagerecht, 2 rechts
	/**
	 * Entries 0-2 are the next free spot per side; entry 3 is a further right-side spot that
	 * anzeigeMauern shows only with more than 3 gold.
	 */
	int[] mauerplaetze=new int[4]; // -1 kein erlaubt, 0-7 einsetzbar	
	int[] kirchenXY=new int[2]; // nimmt feldindices auf
	int[] kirchenWahl=new int[2]; 
	int[] freiBrief= new int[2];
	Hashtable gebaeude=new Hashtable();
	/**
	 * Stock per building type, indexed by type-4; gebaeudeVorrat[4] also selects the picture
	 * variant of the type 8 group.
	 */
	int[] gebaeudeVorrat=new int[5];
	int kirchenStapelSize=9;
	int machtStapelSize=54;
	int geldStapelSize=100;
	int ablageStapelSize=0;

	/**
	 * The shown score is punkte+(handelsPunkte-1)/2, for example 4+(7-1)/2=7.
	 */
	int[] punkte=new int[4];
	int[] handelsPunkte=new int[4];
	/**
	 * Index 0 is gold and 1-3 the three power-card colours, matching status tools 2-5.
	 */
	public int[] handKarten=new int[4];
	int[] anzKarten=new int[4];
	int[] aktMauer=new int[4]; // -1 alles errichtet
	/**
	 * A count above 0 means the player still holds the letter of that value (0-4).
	 */
	int[][] baubriefe = new int[4][5]; // [spieler][wert]
	/**
	 * Columns 2 and 3 hold the player's own buildings shown in the bar.
	 */
	int[][] eigeneGeb=new int[4][4];
	long wInfo=0;

	/**
	 * Per placement map and cell: bit 0 allows placing, bit 1 makes the build go through the card
	 * dialog first, and bits from 2 up are printed in the hover header.
	 */
	byte[][][] gebaeudemoeglich=new byte[8][10][9]; // platzierbare Gebaeudetypen/Stellen markieren
	byte[][] chipmoeglich = new byte[10][9];  	// platzierbare Stellen (muehlen/chipeinsetzbar)
	/**
	 * True only when currentPlayer equals iAmId and iAmId is not -1; recomputed with each state
	 * snapshot.
	 */
	boolean iAmPlaying=false;		// Toggle für Anzeige etc.
	/**
	 * sendAction does nothing while this is false; it is cleared after each send and set again by
	 * the next data message, except message 110 which supplies its own value.
	 */
	boolean setzen=true; // Toggle zum bremsen, wenn status gesendet wird
	int anzMitSpieler=0;
	int round=0;
	int phase=0; 			// Spielphase
	int oldphase=0;
	int oldcur=0,gespielteKarte=-1,gespielteKarte2=-1,wahlkarte=-1;
	int[] wahl=new int[2];
	int[][] lastXY=new int[5][2]; // Letzte Bauplaetze, -1 - kein Platz (Einfaerben)
	int[][] lastBXY=new int[2][2]; // dito baubriefe
	int[][] oldXY=new int[5][2]; // -1 - kein Platz
	int[][] oldBXY=new int[2][2]; 
	int[][] lastMauerXY = new int[2][2]; // Mauerplaetze, -1 kein Platz
	int[][] oldMauerXY=new int[2][2];
	int currentPlayer=-1;
	int zwischenPlayer=-1;
	boolean laufendesSpiel=false;		// true wenn das Spiel laeuft
	boolean initialized=false;
	boolean windowClosed=false;	// Fenster wurde geschlossen
	boolean windowStillOpen=false; // liegt ein Fenster vor, welches geschlossen wurde?
	boolean userneu=true;
	/**
	 * Window message currently shown, -1 for none; windowP and windowI queue pending (phase,
	 * packed info) pairs in arrival order.
	 */
	int windowPhase = -1;
	long windowInfo = -1;
	IntVector windowP=new IntVector();
	Vector windowI=new Vector();

	int wPhaseF=0;
	long wInfoF=0;
	int tPhase=0;	// ticker
	/**
	 * Lines of the latest ticker message, paired with tHead in setTicker.
	 */
	String[] tInfo = new String[1];
	String tHead="";
	/**
	 * Number of cards each player has to discard in phases 2 and 4.
	 */
	public int[] abgabeAnz;	 // zum abgeben
	boolean[] toGive;  // true -> Benutzer muss karten werfen
	Image[] briefImg;  // Bilder aller Briefe (5 pro Farbe, 20-24 klein)

	/**
	 * The two dice values (1-6) from the last animation message.
	 */
	int[] aniClip;	// animationsclip

	/**
	 * Set to 1 when the player clicks the ship's own row in phase 1; the next click on another row
	 * moves the ship.
	 */
	int schiffselected=0;
	/**
	 * Per player, the most cards that may be chosen in phase 3.
	 */
	public int[] mauerSP;
	public int[][] abgegeben;
	int zwischenGeb;

	/**
	 * Bitmask from buildingsPossible: bit g is set when placement map g has a free cell.
	 */
	int possibleBuildings=0;
	/**
	 * Set while the church info bubble is shown; paint then previews the church at kirchenXY.
	 */
	boolean drawKirche=false;
	/**
	 * toBuild is -1 for nothing, 0 while a building is being chosen, 2 for a wall, and building
	 * type+3 otherwise; toBuildZ/S hold the chosen cell while the card dialog is open; chipZ/S the
	 * letter being upgraded.
	 */
	int toBuild=-1,toBuildZ=-1,toBuildS=-1,chipZ=-1,chipS=-1;
	/**
	 * -2 outside letter mode, -1 while waiting for a letter value, 0-4 once a value is chosen.
	 */
	int buildBrief=-2;
	boolean buildBriefBel=false;
	boolean chipToUpgrade=false,chipToMove=false;
	int chipSelected=-1,chipUpgrade=-1;
	/**
	 * Makes the next paint rebuild playField through drawFeld.
	 */
	boolean newData=false;
	/**
	 * Cached board image with background, buildings, letters, walls and placement frames; paint
	 * draws it at the pan offset.
	 */
	Image playField; 
	Cursor boardCursor; 
	Vector tickerHead=new Vector();
	Vector tickerText=new Vector();
	/**
	 * The ticker is drawn only while it is not this client's turn.
	 */
	private boolean tickerActive;
	int[][] tickerCor={{5,237,132,180,40,130},{5,405,142,180,40,130}};	// x,y,w,h,dy text1,dy text2
	private Image[] menuEImg;
	private StatusBar statusBar;
	private StatusTool[] statusTool;
	/**
	 * Index 10 titles the empty ticker, 9 prefixes the own seat number and 12 the wall number.
	 */
	String[] helpText = {translate("Kosten"),translate("Gold"),translate("Baubrief"),translate("Baubriefe"),translate("Ertrag"),translate("Machtkarte"),
			translate("Machtkarten"),translate("Siegpunkte"),translate("Anzahl"),translate("Platz"),translate("Spielverlauf"),translate("Siegpunkt"),
			translate("Nr.")};	// subtitles
    Color backC = new Color(22,136,118);
	private Image[] bauLeisteImg;
	private Image[] mauernLeisteImg; 
	
	/**
	 * Computes every size-dependent position from the panel size before any picture is loaded;
	 * init relies on menuXY from here to place its tools. A width of 1024 or more selects zoom 1
	 * with larger field coordinates; for example windowWinKor x becomes 260+(1024-800)/2=372
	 * instead of 260.
	 */
	public void construct(Client master)		// Konstruktion ohne Grafik
	{  
		this.master=master;	
		// Three panels for the other seats; setUserData decides which player each one shows.
		users=new UserDisplay[3];
		currentAni[0]=-1;
		// Corner positions of the opponent panels; UserDisplay n uses entry n.
		userkor = new int[][]{{4,110},{myWidth()-135,110},{myWidth()-135,myHeight()-282+55},{61,myHeight()-250+18}};
		// Layout of the bottom bar: menuXY[1] is its top edge 82 pixels above the bottom,
		// menuXY[2] the left edge of the right-hand part, other entries are widths and heights.
		menuXY = new int[] {0,myHeight()-82,myWidth()-318,myHeight()-82,118,82,318,82,118,myHeight()-52};
		bauGebX = new int[] {myWidth()-210,myWidth()-180,myWidth()-198,myWidth()-148,myWidth()-98,myWidth()-48};
		bauGebY = new int[] {myHeight()-68,myHeight()-68,myHeight()-41,myHeight()-67,myHeight()-67,myHeight()-75};
		eigenGebX = new int[] {myWidth()-310,myWidth()-278};
		eigenGebY = new int[] {myHeight()-63,myHeight()-39};
		eigenMauernXY=new int[] {myWidth()-264,myHeight()-63,40,22};
		windowWinKor = new int[]{260+(myWidth()-800)/2,190+(myHeight()-600)/2,270,240,370+(myWidth()-800)/2,370+(myHeight()-600)/2};
		// Dice position: x moves with the extra width beyond 800 and y scales with width, so 1024
		// gives 814,140.
		wkor = new int[]{590+(myWidth()-800),140*myWidth()/1024};
		// Letter row sits 74 pixels above the bottom edge.
		baubriefY = myHeight()-74;
		if (myWidth()>=1024)
		{ 
			zoom=1;
			feldLimitKor[1]=778;
			feldstart[0]=324;feldstart[1]=80;
			mauernstartX[0]=430;mauernstartX[1]=430;mauernstartX[2]=322;;
			mauernstartY[0]=27;mauernstartY[1]=626;mauernstartY[2]=131;
			schiffXY=new int[]{242,70,70,53};
			handelsleisteXY=new int[][]{{178,606,0,0,0,18,32,0,32,18},{189,565,17,17},{189,526,17,17},{207,457,17,17},{189,411,17,17},
					{207,355,17,17},{189,316,17,17},{207,277,17,17},{189,239,17,17},{207,197,17,17},{189,160,17,17},{207,129,17,17}};
		} 
		else 
		{ 
			zoom=0;
			feldLimitKor[1]=610;
			feldstart[0]=255;feldstart[1]=63;
			mauernstartX=new int[]{337,337,252};
			mauernstartY=new int[]{22,491,103};
			schiffXY=new int[]{191,59,54,42};
			handelsleisteXY=new int[][]{{141,474,0,0,0,14,22,0,22,14},{147,443,14,14},{147,411,14,14},{162,358,14,14},{147,323,14,14},
					{162,280,14,14},{147,246,14,14},{162,218,14,14},{147,186,14,14},{162,156,14,14},{147,126,14,14},{162,100,14,14}};
		}
	} 


/**
 * Dispatches a server message by type; c walks through the message elements, so every case must
 * read them in exactly the order the server wrote them. Base-class handling runs for every type,
 * then the block below updates the screen.
 */
public void getData(int typ, Data dat) 
	{
		int c=0;
		int i;
		// The values before this message let setupButtons and the blink reset detect a phase
		// change.
		oldphase=phase;
		oldcur=currentPlayer; 
		switch (typ) 
		{ 			
			// Player data table and server id, then loading of the board texts.
			case 100:
				pdat=(int[][])dat.v.elementAt(c++);
				serverId=((Integer)dat.v.elementAt(c++)).intValue();
				initText(new String("elasundPics/"));				
				break;
			// Full state snapshot; every field the board draws is replaced here.
			case 101:
                int help;
			    for (i=0;i<4;i++) 
					spielerName[i]=(String)dat.v.elementAt(c++); 
				round=((Integer)dat.v.elementAt(c++)).intValue(); 
				phase=((Integer)dat.v.elementAt(c++)).intValue();
				anzMitSpieler= (((Integer)dat.v.elementAt(c++)).intValue()); 
				iAmId= (((Integer)dat.v.elementAt(c++)).intValue());
				currentPlayer=((Integer)dat.v.elementAt(c++)).intValue();
				zwischenPlayer=((Integer)dat.v.elementAt(c++)).intValue();
				zwischenGeb=((Integer)dat.v.elementAt(c++)).intValue();
				laufendesSpiel=((Boolean)dat.v.elementAt(c++)).booleanValue();
				// For example 3 players give 5+1*2=7 columns.
				cols=5+(anzMitSpieler-2)*2; 
				// Four stack sizes packed in one int: bits 0-3 church stack, 4-13 gold, 14-23
				// power cards, 24-33 discard pile; for example (20<<24)|(54<<14)|(100<<4)|9 gives
				// 9, 100, 54 and 20.
				help = ((Integer)dat.v.elementAt(c++)).intValue();
				kirchenStapelSize=help&0xf;
				machtStapelSize=help>>14&1023;
				geldStapelSize=help>>4&1023;
				ablageStapelSize=help>>24&1023;
				// Four 4-bit fields: current number, last number, ship row, last ship row; for
				// example 0x3547 gives zahl 7, lastZahl 4, schiff 5, lastSchiff 3.
				help = ((Integer)dat.v.elementAt(c++)).intValue();
				zahl=help&15;
				lastZahl=help>>4&15;
				schiff=help>>8&15;
				lastSchiff=help>>12&15;
				if (schiff==15) schiff=-1;
				if (lastSchiff==15) lastSchiff=-1;
				wuerfel=(int[])dat.v.elementAt(c++); 
				feld=(int[][])dat.v.elementAt(c++); 
				
				kirchenWahl=(int[])dat.v.elementAt(c++);  
				kirchenXY=(int[])dat.v.elementAt(c++); 
				
				mauern=(int[][])dat.v.elementAt(c++); 
				mauerplaetze=(int[])dat.v.elementAt(c++); 
				gebaeudeVorrat=(int[])dat.v.elementAt(c++); 
				
				punkte=(int[])dat.v.elementAt(c++); 
				handelsPunkte=(int[])dat.v.elementAt(c++); 
				
				abgabeAnz=(int[])dat.v.elementAt(c++); 
				toGive=(boolean[])dat.v.elementAt(c++);
				
				mauerSP=(int[])dat.v.elementAt(c++); 
				abgegeben=(int[][])dat.v.elementAt(c++); 
				aktMauer=(int[])dat.v.elementAt(c++); 
				baubriefe = (int[][])dat.v.elementAt(c++); 
				eigeneGeb=(int[][])dat.v.elementAt(c++); 
				anzKarten=(int[])dat.v.elementAt(c++);
				// The hand is sent only to seated players; spectators (iAmId -1) skip it, which
				// keeps the following reads aligned.
				if (iAmId>-1)
					handKarten=(int[])dat.v.elementAt(c++);  
							
				if (currentPlayer==iAmId && iAmId!=-1) iAmPlaying=true;
				else {
					iAmPlaying=false;
				}
  
				// Rows and columns of the latest and the previous placements, -1 for none;
				// drawFeld frames them.
				lastXY=(int[][])dat.v.elementAt(c++); 
				lastBXY=(int[][])dat.v.elementAt(c++); 
				lastMauerXY=(int[][])dat.v.elementAt(c++);
				
				oldXY=(int[][])dat.v.elementAt(c++); 
				oldBXY=(int[][])dat.v.elementAt(c++); 
				oldMauerXY=(int[][])dat.v.elementAt(c++); 
				break;	
			// Placement maps; the building map is sent only to seated players.
			case 102:
				chipmoeglich=(byte[][])dat.v.elementAt(c++); 
				if (iAmId>-1)
					gebaeudemoeglich=(byte[][][])dat.v.elementAt(c++); 
				break;		
			// Phase only; while init has not finished the handler pauses 100 ms.
			case 103:
				phase=((Integer)dat.v.elementAt(c++)).intValue(); 	
				if (!initialized) try { Thread.sleep(100); } catch(Exception e) { }
				break;	
			case 107:		// obervers tickermeldung
				tHead= (String)dat.v.elementAt(c++);
				tInfo = (String[])dat.v.elementAt(c++);
				setTicker();
				break;
			// Queues a window message; it is shown by setWindow in the block below, and only once
			// init has run.
			case 108:
				int wPhase=((Integer)dat.v.elementAt(c++)).intValue(); 
				Long wInfo= (Long)dat.v.elementAt(c++); 
				windowClosed = false;
				windowP.addElement(wPhase);
				windowI.addElement(wInfo);
				break;
			// Game end: new scores plus a queued window of phase 1000 carrying the winner index.
			case 109:
				gewinner =((Integer)dat.v.elementAt(c++)).intValue(); 
				punkte=(int[])dat.v.elementAt(c++); 
				handelsPunkte=(int[])dat.v.elementAt(c++);
				userneu=true;
				windowP.addElement(1000); // meldung Spielende
				windowI.addElement(new Long(gewinner));
				windowClosed = false;
				break;
			// The server sets the send flag directly and the selection position is cleared.
			case 110:
				setzen=((Boolean)dat.v.elementAt(c++)).booleanValue(); 
				seX=-1; seY=-1;
				break;
			case 111:
				playSound(((Integer)dat.v.elementAt(c++)).intValue());	
				break;
			// Stored only; the block below starts the dice animation once init has run.
			case 116: // animation			
				aniClip=(int[])dat.v.elementAt(c++); 
				break;
			// Brings the rules window to the front when asked, then reads the game mode.
			case 120:
				dispRules=(Boolean)dat.v.elementAt(c++); 
				if (regeln!=null && dispRules) { regeln.setActive(true); regeln.toFront(); }
				gameMode=(Integer)dat.v.elementAt(c++); 
				dispRules=false;
				break;
			case 200:
				pdat=(int[][])dat.v.elementAt(c++); 
				break; 	
			// Reads its first element directly, not through c.
			case 911: // rückmeldung über einsteigen etc.
				int i911=((Integer)dat.v.elementAt(0)).intValue();
				if (einsteigWindow!=null)
				{
					einsteigWindow.setData(i911,dat);
					if (einsteigWindow.isOpen()) 
					{
						einsteigWindow.validate();
						einsteigWindow.setActive(true);
					}
				}
				break; 	
			default:	
		}
		// Runs for every message type, before the screen update below.
		super.getData(typ,dat);
		// Sound messages (111) and 998 skip all board updates. Animation data only plays once init
		// has run, and ticker lines only repaint. Everything else re-enables sending (setzen, which
		// 110 sets itself) and marks the board image for a rebuild on the next paint.
		if (typ!=998 && typ!=111)  
		{
			if (typ==116 && initialized) playAni(aniClip,6);
			else if (typ==107) master.repaint(); // add tickerzeile
			else {
				newData=true; if (typ!=110) setzen=true;
				setUserData(); 
				// A new turn clears the ship selection, both blink counts, the window tracking and
				// the selection position.
				if (phase==0) { schiffselected=0; blinkCount=0; sblinkCount=0; wPhaseF=-1; wInfoF=-1; seX=-1; seY=-1; }
				if (oldphase!=phase) blinkCount=0;
				// Phase 20 restarts blinking from a lit state.
				if (phase==20) { blink=true; blinkCount=0; }
				if (initialized) 
				{			
					// Dialogs are rebuilt only after a full snapshot, because they depend on the
					// whole state.
					if (typ==101) 
						setupButtons();
					if ((typ==108 || typ==109) && windowP.size()>0) setWindow();
				}
			}
		}
	} 

    /**
     * Assigns a player index to each of the three opponent panels relative to this client's seat,
     * treating a spectator as seat 0. With 4 players and seat 2 the panels show 3, 0 and 1; with 2
     * players the panels get 2, the other player and 3; with 3 players and seat 1 they get 2, 0
     * and 3. Seats at or beyond anzMitSpieler end up as inactive panels.
     */
    public void setUserData() {
        if (users != null && laufendesSpiel) {
            int sm=iAmId;
            if (sm<0) sm=0;
            if (userBox!=null) userBox.setData(pdat[sm]);
            int ia,s;
            for (int i=0;i<3;i++)
            {
                s=-1;
                if (users[i]!=null) { 
                    ia=iAmId;
                    if (iAmId<0) ia=0;
                    if (anzMitSpieler==4) 
                        s=(ia+1+i)%4;
                    else if (anzMitSpieler==2) {
                        if (i==0) s=2;
                        else if (i==1) s=(ia+1)%2;
                        else if (i==2) s=3;
                    } else { // dreierspiel
                        if (i==0) s=(ia+1)%3;
                        else if (i==1) s=(ia+2)%3;
                        else if (i==2) s=3;
                    }
                    users[i].setSpieler(s,spielerName[s],pdat[s]);			
                    ((UserDisplay)users[i]).setStatus();	
                    // A panel stays active only for a real seat and only after init.
                    if (s<anzMitSpieler && s>=0 && initialized) 
                        ((UserDisplay)users[i]).setActive(true);
                    else
                        ((UserDisplay)users[i]).setActive(false);			
                }
            }
        }
	} 
	
	/**
	 * Returns the cursor last passed to setCursor(Cursor).
	 */
	public Cursor getCursor() { return boardCursor; }

	/**
	 * Keeps the cursor and hands it to the master panel.
	 */
	public void setCursor(Cursor c) {
		boardCursor=c;
		master.changeCursor(boardCursor);
	}
	
	/**
	 * Picks the cursor from the phase and the current selection: it first sets the normal hand,
	 * and each later matching test overrides it. Examples: dice in phase 0, pirate after a 7 in
	 * phase 1, ship otherwise, hourglass while another player acts or an intermediate build by
	 * someone else is running.
	 */
	public void setCursor()
	{
		setCursor(loewencursor[0]); // normal
		if (iAmPlaying)
		{
			if (zwischenPlayer!=-1 && zwischenPlayer!=iAmId) setCursor(loewencursor[3]);		// anderer Spieler im Zwischenbau
			else {
				if (phase==0) setCursor(loewencursor[2]);											// würfeln
				if (phase==1) 
				{
					if (zahl==7) setCursor(loewencursor[4]);
					else setCursor(loewencursor[10]);
				}																					// bei sieben - piratenmaus
				if (phase==5 && toBuild==0) setCursor(loewencursor[5]);								// gebaeude waehlen
				if ((phase==8 || phase==9) && buildBrief==-1) setCursor(loewencursor[6]);					// baubrief waehlen
				if (phase==9 && chipToUpgrade) setCursor(loewencursor[7]);
				if (phase==9 && chipToMove)
				{
					if (chipSelected<0) setCursor(loewencursor[8]); // zurueckgehen
					else setCursor(loewencursor[9]);
				} 
			}
		} else {
			if (zwischenPlayer==iAmId) setCursor(loewencursor[0]); // Zwischenbau
			else {
				if ((phase==4 || phase==2) && toGive[iAmId])
				{
					setCursor(loewencursor[0]);
				}
				else setCursor(loewencursor[3]);	// warten
			}
		}		
	}	
	
	/**
	 * Keeps the last two ticker messages, dropping the oldest when a third arrives.
	 */
	public void setTicker()
	{
		tickerHead.addElement(tHead);
		if (tickerHead.size()>2) tickerHead.removeElementAt(0);
		tickerText.addElement(tInfo);
		if (tickerText.size()>2) tickerText.removeElementAt(0);
	}
	
	public void drawTicker(Graphics g)
	{
		g.setColor(farben[8]);
		g.fillRect(tickerCor[zoom][0],tickerCor[zoom][1],tickerCor[zoom][2],tickerCor[zoom][3]);
		g.setColor(Color.black);
		g.setFont(statusFont);
		FontMetrics fm = g.getFontMetrics();
		if (tickerHead.size()>0)
		{
			String head="";
			if (tickerHead.elementAt(0) instanceof String) head = tickerHead.elementAt(0).toString();
			else System.err.println("no string");
			g.drawString(head,tickerCor[zoom][0]+(tickerCor[zoom][2]-fm.stringWidth(head))/2,tickerCor[zoom][1]+24);
			if (tickerHead.size()>1)
			{
				if (tickerHead.elementAt(1) instanceof String) head = tickerHead.elementAt(1).toString();
				else System.err.println("no string");
				g.drawString(head,tickerCor[zoom][0]+(tickerCor[zoom][2]-fm.stringWidth(head))/2,tickerCor[zoom][1]+109);
			}
			g.setFont(bubbleFont);
			fm = g.getFontMetrics();
			if (tickerText.size()>0)
			{
				String[] text = new String[1];
				try { text=(String[])tickerText.firstElement(); } catch (NoSuchElementException ex) { System.err.println("no elem"); }
				for (int i=0;i<text.length;i++) g.drawString(text[i],tickerCor[zoom][0]+(tickerCor[zoom][2]-fm.stringWidth(text[i]))/2,tickerCor[zoom][1]+tickerCor[zoom][4]+12*i);
			}
			if (tickerText.size()>1)
			{
				String[] text2 = new String[1];
				try { text2=(String[])tickerText.elementAt(1);  } catch (NoSuchElementException ex) { System.err.println("no elem"); }
				for (int i=0;i<text2.length;i++) g.drawString(text2[i],tickerCor[zoom][0]+(tickerCor[zoom][2]-fm.stringWidth(text2[i]))/2,tickerCor[zoom][1]+tickerCor[zoom][5]+12*i);
			}
		} else g.drawString(helpText[10],tickerCor[zoom][0]+(tickerCor[zoom][2]-fm.stringWidth(helpText[10]))/2,tickerCor[zoom][1]+24);
	}

	
	/**
	 * Called when a message window is confirmed: drops the head of the queue, then shows the next
	 * queued message or, when the queue is empty, resets the window state and hides the info
	 * window.
	 */
	public void closeWindow()
	{
		if (windowP.size()>0)
		{
			windowP.removeFirst();
			windowI.remove(0);
		}
		if (windowP.size()>0)
		{
			windowPhase = windowP.elementAt(0);
			windowInfo = ((Long)windowI.elementAt(0)).longValue();
			windowClosed=false;
			setWindow();
		}
		else	// kein nachfolge
		{
			windowClosed=true;
			windowStillOpen=false;
			windowPhase=-1; windowInfo=-1;	
			info.setActive(false);	
		}
	}

	/**
	 * Shows the queued message in windowPhase, first taking the head of the queue when nothing is
	 * showing. Card totals become a picture matrix, other phases a text window; phases meant for
	 * another player call closeWindow straight away, which moves on to the next queued message.
	 */
	public void setWindow() {
		if (windowPhase==-1) 
		{
			windowPhase = windowP.elementAt(0);
			windowInfo = ((Long)windowI.elementAt(0)).longValue();
			windowClosed=false;
		}
		info.setPlace(windowKor[0],windowKor[1],windowKor[2],windowKor[3]); 
		if (windowPhase == 0 && !windowClosed)
		{	// bitweise pro spieler je 4 bit gold und machtkarten
			int[] sum = new int[anzMitSpieler];
			int max=0;
			for (int i=0;i<anzMitSpieler;i++)
			{
				sum[i]+=(windowInfo>>i*8&0xf)+(windowInfo>>i*8+4&0xf);
				if (sum[i]>max) max=sum[i];
			}
			// Width is the longest row plus a name column; shorter rows are padded with null
			// below.
			Object[][] o = new Object[anzMitSpieler][max+1];
			int p=0;
			for (int i=0;i<anzMitSpieler;i++)
			{
				o[p]=new Object[max+1];
				o[p][0]=spielerName[i]; int c=1;
				for (int j=0;j<2;j++)
				{
					for (int k=0;k<(windowInfo>>j*4+i*8&0xf);k++) o[p][c++]=kartenImg[j*4]; 
				}
				for (int k=c;k<o[p].length;k++) o[p][k]=null;  // Matrix Ergaenzen
				p++;
			}	
			infoMatrix.setHeadLine("Erträge",true);
			infoMatrix.setMatrix(o);
			infoMatrix.setActive(true);	
			info.setActive(false);	
		}
		if (windowPhase==1 && !windowClosed)
		{	// Schiff versetzen
			// The low 2 bits name the player; when the bits from 10 up equal 1 the ship may only
			// move two rows.
			if ((windowInfo&3)==(long)iAmId) 
			{
			    String[] h = new String[]{translate("§1, versetze das Schiff beliebig!°"+spielerName[(int)(windowInfo&3)])};
			    String u = translate("Schiff versetzen");
			    if ((windowInfo>>10)==1) h = new String[]{translate("§1, versetze das Schiff um 2 Zeilen!°"+spielerName[(int)(windowInfo&3)])};
				info.setText(u,h,null);	
				info.setActive(true);			
			}
			else closeWindow();
		}
		if (windowPhase == 2 && !windowClosed)
		{	// bitweise pro spieler 4 je 4 karten (je zahl)
			// For example 16-bit group 0x0120 gives 2 cards of kind 1 and 1 of kind 2, so that row
			// is name plus three pictures.
			int[] sum = new int[anzMitSpieler];
			int max=0;
			for (int i=0;i<anzMitSpieler;i++)
			{
				for (int j=0;j<4;j++) sum[i]+=windowInfo>>i*16+j*4&0xf;
				if (sum[i]>max) max=sum[i];
			}
			Object[][] o = new Object[anzMitSpieler][max+1];
			int p=0;
			for (int i=0;i<anzMitSpieler;i++)
			{
				o[p]=new Object[max+1];
				o[p][0]=spielerName[i]; int c=1;
				for (int j=0;j<4;j++)
				{
					for (int k=0;k<(windowInfo>>j*4+i*16&0xf);k++) o[p][c++]=kartenImg[j]; 
				}
				for (int k=c;k<o[p].length;k++) o[p][k]=null;  // Matrix Ergaenzen
				p++;
			}	
			infoMatrix.setHeadLine("Abgabe",true);
			infoMatrix.setMatrix(o);
			infoMatrix.setActive(true);	
			info.setActive(false);	
		}
		if (windowPhase==3 && !windowClosed)
		{	// bitweise 4 kartenarten je 6 bit, spieler ab bit 29 		
			// The player from bit 29 up sees nothing; everyone else sees that player's loot.
			if (iAmId != (windowInfo>>29)) 
			{
				int[] sum = new int[1];
				int max=0;
				for (int j=0;j<4;j++) sum[0]+=windowInfo>>j*6&0x3f;
				max=sum[0];
				Object[][] o = new Object[1][max+1];
				int p=0;
				for (int i=0;i<1;i++)
				{
					o[p]=new Object[max+1];
					o[p][0]=spielerName[(int)(windowInfo>>29)]; int c=1;
					for (int j=0;j<4;j++)
					{
						for (int k=0;k<(windowInfo>>j*6&0x3f);k++) o[p][c++]=kartenImg[j]; 
					}
					for (int k=c;k<o[p].length;k++) o[p][k]=null;  // Matrix Ergaenzen
					p++;
				}	
				infoMatrix.setHeadLine("Beute",true);
				infoMatrix.setMatrix(o);
				infoMatrix.setActive(true);	
				info.setActive(false);	
			} else closeWindow();
		}
		if (windowPhase == 7 && !windowClosed)
		{	// Zwischenbau: Arbeiterhütte neu einsetzen
			if (windowInfo == iAmId)
			{
				String[] h = new String[] {translate("§1 muss eine Arbeiterhütte neu einsetzen.°"+spielerName[(int)windowInfo])};
			    String u = translate("Zwischenbau");
			    if (iAmId == windowInfo)
			    	h = new String[] {translate("Setze die Arbeiterhütte neu ein!")};
				info.setText(u,h,null);	
				info.setActive(true);			
				seX=400; seY=100;
			}
			else closeWindow();
		}
		if (windowPhase == -2 && !windowClosed)
		{	// warnung für bel. ohne macht
			if (windowInfo == iAmId)
			{
				String[] h = new String[]{translate("Sie können den Baubrief auch ohne Machtkarten plazieren.")};
			    String u = translate("Warnung");
				info.setText(u,h,null);	
				info.setActive(true);			
			}
			else closeWindow();
		}
		// Winner's score uses the same formula as the status bar: punkte+(handelsPunkte-1)/2,
		// shown in the larger end-of-game place.
		if (windowPhase == 1000 && !windowClosed)
		{
			info.setPlace(windowWinKor[0],windowWinKor[1],windowWinKor[2],windowWinKor[3]); 

			int c=0; 
			String[] h = new String[]{translate("Glückwunsch!\t§1 hat mit §2 Punkten gewonnen.°"+spielerName[(int)windowInfo]+"°"+(punkte[(int)windowInfo]+(handelsPunkte[(int)windowInfo]-1)/2))};
		    String u = translate("Spielende");
			info.setText(u,h,null);	
			info.setActive(true);			
		}
		info.validate();
		master.repaint();
		// Stays true until closeWindow empties the queue.
		windowStillOpen=true;
	}
	
	/**
	 * Bit g of the result is set when placement map g has bit 0 set in any cell of the first cols
	 * columns; for example a free cell in map 3 adds 8.
	 */
	public int buildingsPossible()
	{
		int ret=0;
		for (int g=0;g<gebaeudemoeglich.length;g++)
		{
			for (int i=0;i<10;i++)
				for (int j=0;j<cols;j++)
					if ((gebaeudemoeglich[g][i][j]&1)==1) ret |= 1<<g;
		}
		return ret;
	}
	
	/**
	 * Bit j is set for each held letter value j; with money it also needs at least j gold. Holding
	 * values 0 and 3 with 2 gold gives 1 with money and 9 without; 31 means all five are held.
	 */
	public int hasBaubrief(boolean money)	// muss resourcen verbrauchen
	{
		int ret=0;
		for (int j=0;j<5;j++) 
			if (baubriefe[iAmId][j]>0 && (handKarten[0]>=j || !money) ) ret |= 1<<j;
		return ret;
	}
	
	/**
	 * True when any of the three power colours (gold at index 0 excluded) has at least anz cards.
	 */
	public boolean hasEqualCards(int anz)
	{
		for (int i=1;i<4;i++) if (handKarten[i]>=anz) return true;
		return false;
	}
	
	/**
	 * Counts colours with at least one card and compares the count to anz.
	 */
	public boolean hasDifferentCards(int anz)
	{
		int c=0;
		for (int i=1;i<4;i++) if (handKarten[i]>=1) c++;
		if (c>=anz) return true;
		return false;
	}
	
	/**
	 * True when a held letter i has a lower value j not held and gold covers i-j; for example
	 * holding 3, missing 1, with 2 gold.
	 */
	public boolean canUpgrade()
	{
		for (int i=0;i<5;i++)
		{
			if (baubriefe[iAmId][i]>0) 
			{
				for (int j=0;j<i;j++) 
					if (baubriefe[iAmId][j]==0 && handKarten[0]>=i-j) return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any free cell other than the construction pit exists.
	 */
	public boolean baubriefPlatz()	// prüft ob irgendwo baubrief setzbar ist
	{
		for (int i=0;i<10;i++)
			for (int j=0;j<cols;j++)
				if (feld[i][j]==-2 && (i!=baugrube[0] || j!=baugrube[1])) return true; 
		return false;
	}
	
	/**
	 * True only when the first top and bottom slots are taken and all eight right-side slots are
	 * filled.
	 */
	public boolean noMauer()
	{
		if (mauern[0][0]==-1 || mauern[1][0]==-1) return false; // obere/untere mauer noch frei
		for (int i=0;i<8;i++) if (mauern[2][i]<0) return false; // rechte seite hat noch freie plaetze
		return true;
	}
	
	/**
	 * Refreshes the buttons of action dialog i from hand, stacks and board; each block first
	 * enables button 0, then disables buttons whose action is impossible. In the build dialog,
	 * button 1 needs 7 gold and a non-empty church stack, and button 2 needs 2 gold, or 4 once
	 * both first top and bottom slots hold values above 0.
	 */
	public void setActionButtons(int i)
	{
		if (i==1)	// bauen
		{
			for (int j=0;j<3;j++) aktion[i].setActiveButton(0,true);	// freischalten
			possibleBuildings = buildingsPossible();
			if (possibleBuildings==0) aktion[i].setActiveButton(0,false);
			if (handKarten[0]<7 || kirchenStapelSize==0) aktion[i].setActiveButton(1,false);
			if (handKarten[0]<2 || (mauern[0][0]>0 && mauern[1][0]>0 && handKarten[0]<4) || aktMauer[iAmId]==-1 || noMauer()) aktion[i].setActiveButton(2,false);;
		}
		if (i==2)	// baubrief
		{
			for (int j=0;j<3;j++) aktion[i].setActiveButton(0,true);	// freischalten
			if (hasBaubrief(true)==0 || !baubriefPlatz()) aktion[i].setActiveButton(1,false);
			if (hasBaubrief(true)==0 || !hasEqualCards(2) || !baubriefPlatz()) aktion[i].setActiveButton(2,false);
		}
		if (i==3)	// sonderaktion
		{
			for (int j=0;j<4;j++) aktion[i].setActiveButton(0,true);	// freischalten
			if (!hasDifferentCards(3)) aktion[i].setActiveButton(0,false);
			if (hasBaubrief(true)==0 || !hasDifferentCards(3) || !baubriefPlatz()) aktion[i].setActiveButton(1,false);
			if (hasBaubrief(false)==31 || !canUpgrade() || !hasEqualCards(2)) aktion[i].setActiveButton(2,false);
			if (hasBaubrief(false)==31 || !hasEqualCards(2) || !baubriefPlatz()) aktion[i].setActiveButton(3,false);
		}
		aktion[i].validate();
	}
	
	
    /**
     * Fills the own status bar; a spectator sees seat 0's points, and card counts appear only for
     * seated players.
     */
    public void setStatus() {
        if (!initialized) return;
        int sia = iAmId;
		if (sia==-1) sia=0;
		statusTool[0].setValue(punkte[sia]+(handelsPunkte[sia]-1)/2);
		statusTool[1].setValue(handelsPunkte[sia]);
		statusTool[6].setValue(machtStapelSize);
		if (iAmId>-1)
            for (int i=0;i<4;i++) statusTool[2+i].setValue(handKarten[i]);
       for (int i=0;i<statusTool.length;i++) statusTool[i].validate();
	}
	
	/**
	 * Rebuilds the dialogs for the current state after each snapshot and after a cancel. A phase
	 * change first closes the card dialog and all action dialogs; then the dialog for the phase
	 * opens: 0 dice, 2 and 4 discarding, 3 choosing cards, 5 building, 6 church, 7 intermediate
	 * build, 8 letter action, 9 special action.
	 */
	public void setupButtons()
	{
		if (iAmPlaying) tickerActive=false; else tickerActive=true;
		setStatus();
		if (iAmId == -1) return;

		// Dialogs are only closed on a phase change, so an open card dialog survives repeated
		// snapshots within one phase.
		if (phase!=oldphase)  // activate buttons
		{
			kartenTool.close();
			for (int i=0;i<aktion.length;i++) aktion[i].setActive(false);
		}
		if (phase==0 && iAmPlaying)
		{
			aktion[0].setActive(true);
			setActionButtons(0);
			if (phase!=oldphase) 
			{
				// A new turn throws away all queued windows before closing the current one.
				windowP.removeAllElements();
				windowI.removeAllElements();
				closeWindow();
			}
		}
		if (phase==2 || phase==4)
		{
			if (toGive[iAmId])
			{
				kartenTool.setAnz(abgabeAnz[iAmId]);
				if (phase==2) kartenTool.setMode(0);
				else kartenTool.setMode(-1);
				kartenTool.setActive(true);
				kartenTool.setActiveButton(0,false);
				kartenTool.setActiveButton(1,false);
			}
			else kartenTool.close();
			kartenTool.validate();
		}	
		if (phase==3)
		{
			if (iAmPlaying) 
			{ 
				kartenTool.setToSelect();
				int set = mauerSP[iAmId];
				// Caps the count at the cards available: mauerSP 3 with 2 selectable cards allows
				// 2.
				if (kartenTool.toSelect.size()<set) set=kartenTool.toSelect.size();
				kartenTool.setAnz(set);
				kartenTool.setMode(1);
				kartenTool.setActive(true);
				kartenTool.setActiveButton(0,false);
				kartenTool.setActiveButton(1,false);
			}
			else kartenTool.close();
			kartenTool.validate();
		}
		if (phase==5 && iAmPlaying)
		{
			aktion[1].setActive(true);
			setActionButtons(1);
		}
		if (phase==6 && iAmPlaying)
		{
			kirchenTool.setBilder2Display(kirchenWahl); // getauschte aktuelle bildnr darstellen
			kirchenTool.setActive(true);
			kirchenTool.setActiveButton(1,false);
		}
		if (phase==7 && zwischenPlayer==iAmId)
		{
			// +3 turns the building type into toBuild's encoding, so the click handler uses
			// placement map format[zwischenGeb].
			toBuild=zwischenGeb+3;
			seX=400; seY=50; // arbeiterhütten!			
		}
		if (phase==8 && iAmPlaying)
		{
			aktion[2].setActive(true);
			setActionButtons(2);
		}
		if (phase==9 && iAmPlaying)
		{
			aktion[3].setActive(true);
			setActionButtons(3);
		}	
		setCursor();
		master.repaint();
	}	

	/**
	 * Shows the church dialog with the current foundation choices.
	 */
	public void setKirchenWahl()
	{
		kirchenTool.setBilder2Display(kirchenWahl); // getauschte aktuelle bildnr darstellen
		kirchenTool.setActive(true);
		kirchenTool.validate();		
	}
	
	/**
	 * Tells the server this client leaves the room (message 999).
	 */
	public void sendLeaveHouse()
	{ 
		Data dat = master.makeData(999);
		master.sendDataObject(dat); 
	} 
			
	public synchronized void sendJoinAnswer(int janein) {
		Data dat = master.makeData(911);
		dat.v.addElement(new Integer(janein));
		master.sendDataObject(dat);
	}

	public synchronized void sendRemove(int wen) {
		Data dat = master.makeData(912);
		dat.v.addElement(new Integer(wen));
		master.sendDataObject(dat);
	}
	
	/**
	 * Packs building or letter, row, column and card colour into one int array for sendAction.
	 */
	public synchronized void sendBau(int act, int t, int z, int s,int m)
	{
		int[] args = new int[4];
		args[0]=t;args[1]=z;args[2]=s;args[3]=m;
		sendAction(act,args);
	}
	public synchronized void sendKartenAktion(int act,int typ)
	{
		int[] args = new int[1];
		args[0]=typ;
		sendAction(act,args);
	}
	/**
	 * Sends action act with its data as message 100, unless setzen is false; clearing setzen
	 * afterwards allows one action per server reply. It then drops the hover cell, the cancel
	 * dialog and the selection position.
	 */
	public synchronized void sendAction(int act, int[] p) // 2. array ist daten bzw. null
	{
		if (!setzen) return;	
		if (p==null) p=new int[0];  
		Data dat = master.makeData(100); 
		dat.v.addElement(new Integer(act));
		dat.v.addElement(p);
		master.sendDataObject(dat);
		String s="send"+act; 
		if (p!=null) for (int i=0;i<p.length;i++) s=s+" p["+i+"]="+p[i]; 
	  	setzen=false;
	  	overPoint=null;
	  	aktion[4].setActive(false);
	  	seX=-1;
		setCursor();
	}
	
	/**
	 * Button 1 sends action 0 (next player) for seated clients only.
	 */
	public void buttonPressed(BaseTool bt)
	{
		int b=-1,r=-1;
		super.buttonPressed(bt);
		switch(bt.id)
		{
			case 1:	if (iAmId>=0) sendAction(0,null); // Nächster Spieler
					break;
			default:
		}
		master.repaint();
	}
		
	/**
	 * Leaves every building, letter and chip selection mode.
	 */
	public void resetFlags()
	{
		toBuild=-1;toBuildZ=-1;toBuildS=-1;
		buildBrief=-2;buildBriefBel=false;
		chipToUpgrade=false;chipToMove=false;
		chipSelected=-1;chipUpgrade=-1;
		chipZ=-1;chipS=-1;
	}
	
	/**
	 * Reacts to a dialog button by its label, so labels must match the texts passed to
	 * addTextButton in init; each test also checks the phase. Action 63 ends the phase, -1 takes
	 * two gold, and selection modes open the cancel dialog.
	 */
	public void dialogSelect(String bText)
	{
		if (bText.equals("Würfeln") && phase==0)			{ sendKartenAktion(0,0); aktion[0].setActive(false); }
		if (bText.equals("Gebäude bauen") && phase==5)		{ toBuild=0; aktion[1].setActive(false); aktion[4].setActive(true);  }
		if (bText.equals("Kirche bauen") && phase==5)		{ sendKartenAktion(5,1); aktion[1].setActive(false); }
		if (bText.equals("Stadtmauer bauen") && phase==5)	{ toBuild=2; seX=aktion[1].getTextButton("Stadtmauer bauen").x; seY=aktion[1].getTextButton("Stadtmauer bauen").y; aktion[1].setActive(false); aktion[4].setActive(true); }
		if (bText.equals("2 Geld nehmen") && (phase==8 || phase==9))	{ sendKartenAktion(phase,-1); aktion[phase-6].setActive(false); }
		if (bText.equals("Baubr. bel. setzen") && (phase==8 || phase==9))	{ buildBrief=-1; if (phase==8) buildBriefBel=true; aktion[phase-6].setActive(false); aktion[4].setActive(true); }
		if (bText.equals("Baubrief setzen") && phase==8)	{ buildBrief=-1; buildBriefBel=false; aktion[2].setActive(false); aktion[4].setActive(true); }
		if (bText.equals("Baubrief aufwerten") && phase==9)	{ chipToUpgrade=true; aktion[3].setActive(false); aktion[4].setActive(true); }
		if (bText.equals("Baubrief versetzen") && phase==9)	{ chipToMove=true; aktion[3].setActive(false); aktion[4].setActive(true); }
		if (bText.equals("Beenden") && (phase==9||phase==5))	{ sendKartenAktion(phase,63); aktion[3].setActive(false); aktion[1].setActive(false); }
		if (bText.equals("OK, bauen!") && kirchenTool.wahl>-1 && phase==6)
			{ int w=kirchenTool.wahl; sendKartenAktion(phase,w); kirchenTool.setActive(false); kirchenTool.wahl=-1; kirchenTool.validate(); }
		if (bText.equals("OK!") && kartenTool.getActive())	{ 
			if (toBuild>-1) { 
				// s becomes the highest power colour with any selected card; selecting colours 2
				// and 3 gives 3.
				int s=0; for (int i=1;i<4;i++) { if (kartenTool.selected[i]>0) s=i; }
				sendBau(phase,toBuild,toBuildZ,toBuildS,s); 
				resetFlags(); 
			}
			else if (buildBrief>-1) {
				int s=0; for (int i=1;i<4;i++) { if (kartenTool.selected[i]>0) s=i; }
				sendBau(phase,buildBrief,toBuildZ,toBuildS,s); 
				resetFlags(); 
			}
			else if (chipToMove) {
				int s=0; for (int i=1;i<4;i++) { if (kartenTool.selected[i]>0) s=i; }
				// Moving a letter sends 10+its value; upgrading below sends 20+value with the
				// target value as row.
				sendBau(phase,10+chipSelected,toBuildZ,toBuildS,s); 
				resetFlags(); 				
			}
			else if (chipToUpgrade) {
				int s=0; for (int i=1;i<4;i++) { if (kartenTool.selected[i]>0) s=i; }
				sendBau(phase,20+chipSelected,chipUpgrade,0,s); 
				resetFlags();				
			}
			else {
				sendAction(phase,kartenTool.selected);
			}
			kartenTool.close(); 
		}
		// Cancelling drops every selection and redoes setupButtons so the phase dialog returns.
		if (bText.equals("Abbruch") || bText.equals("Abbrechen"))	{ aktion[4].setActive(false); kartenTool.setActive(false); resetFlags(); setupButtons(); }
		if (bText.equals("OK")) 	{ 
			info.setActive(false); infoMatrix.setActive(false); closeWindow();
		}
		setCursor();
		super.dialogSelect(bText);
	}

	
	/**
	 * Starts the animation thread at priority 3.
	 */
	public void start() { thread = null; quit = false; if(thread == null) {thread = new Thread(this); thread.setPriority(3); thread.start();} }

	public void stop() { quit=true; if(thread != null) thread=null; }

	/**
	 * Animation loop: each tick advances the dice frames and the blink counters, repaints only
	 * when something changed, and slows itself down when repaints take long.
	 */
	public void run() 
	{ 
		int w=0;
		long deltat=0; long tolong=0;
		repaint();
		while (!quit && thread == Thread.currentThread()) 
		{
			long t=System.currentTimeMillis();
			deltat=0;
			if (currentAni[0] > -1)		// wuerfelanimation
			{
				// Twelve frames 0-11, then the animation ends.
				if (aniFrame<11) aniFrame++; else currentAni[0]=-1;
				paintagain = true;
			}
			if (phase==0 && sblinkCount<16)	// start blinken (16 pro phase)
			{
				// Dark steps by 3 and lit by 1, so the lamp stays dark 4 ticks and lit 12.
				if (!sblink) sblinkFrame+=3; else sblinkFrame++;   // dunkelphase kuerzer
				if (sblinkFrame>11)
				{
					sblinkCount++;
					sblink=!sblink;
					paintagain=true;
					sblinkFrame=0;	
				}
			} else sblink=true;
			if (phase==1)	// schiff blinken
			{
				if (!rblink) rblinkFrame+=3; else rblinkFrame++;
				if (rblinkFrame>11) 
				{
					blinkCount++;
					rblink=!rblink;
					paintagain=true;
					rblinkFrame=0;					
				}
			} else { 
				if (rblink==false) paintagain=true;
				rblink=true; 
			}		
			
			if (paintagain) 
			{
				master.repaint();
				for (int i=0;i<3;i++) if (users[i]!=null) ((UserDisplay)users[i]).validate();
				paintagain = false;
				deltat = System.currentTimeMillis()-t;
				if (deltat>sleeper*50-20) 
				{
					tolong++;
					if (tolong==10) 
					{
						sleeper++;
						tolong=0;
					}
				} else tolong=0;		// 10 maliges vorkommen
			}
			// Subtracts the repaint time so each tick lasts about sleeper*50 ms; with no repaint
			// deltat stays 0.
			try { Thread.sleep(sleeper*50-deltat); } catch(Exception e) { }
		}
	} 

	/**
	 * Opens the card dialog for the cell at row i, column j; mode is also the card count. Cancel
	 * is offered only when the cancel dialog was open.
	 */
	public void setKartenTool(int mode, int i, int j)
	{
		toBuildZ=i; toBuildS=j; 
		kartenTool.setAnz(mode);
		kartenTool.setMode(mode);
		kartenTool.setActive(true);
		kartenTool.setActiveButton(0,false);
		if (aktion[4].getActive()) kartenTool.setActiveButton(1,true); // abbrechen wieder freigeben!
		else kartenTool.setActiveButton(1,false); 
		aktion[4].setActive(false);
		kartenTool.validate();
		aktion[4].validate();
	}
	
	/**
	 * When e.id is not 1, a press sets the drag anchor and shows an info bubble for bar buildings,
	 * field buildings or the wall chip. When e.id is 1, it handles game actions in order: ship,
	 * field cells, walls, bar buildings, letters; the first matching action returns.
	 */
	public boolean mouseDown(Event e, int x, int y) {
        if (e.id!=1)
        {
            // Presses in the bottom 85 pixels never start a board drag.
            if (y<myHeight()-85) { ceX=x-offset[0]; ceY=y-offset[1]; }
            int art=-1; int mode=-1;
            for (int i=0;i<2;i++)
                if (x>eigenGebX[i] && y>eigenGebY[i] && x<eigenGebX[i]+eigGebSize[0][i] && y<eigenGebY[1]+eigGebSize[0][1-i])
                {
                    art=i+2; mode=1;
                }
            for (int i=0;i<6;i++) 
            {
                if (x>bauGebX[i] && y>bauGebY[i] && x<bauGebX[i]+gebSize[0][0]*gebDim[i][0] && y<bauGebY[i]+gebSize[0][0]*gebDim[i][1]) { art=gebTyp[i]; mode=1; }
            }
            // Pixel to cell, for example x=300 at zoom 0 with no offset gives (300-255)/41=1.
            int s=(x-feldstart[0]-offset[0])/felddim[zoom][0];
            int z=(y-feldstart[1]-offset[1])/felddim[zoom][1];
            if (isInField(z,s))
            {
                // Values of 1024 or more carry the letter flag, so only buildings produce a
                // bubble.
                if (feldMO[z][s]>-1 && feldMO[z][s]<1024) { art=(feldMO[z][s]>>4)&0x3f; mode=0; }
            }
            if (x>eigenMauernXY[0] && x<eigenMauernXY[0]+eigenMauernXY[2] && y>eigenMauernXY[1] && y<eigenMauernXY[1]+eigenMauernXY[3])
                { mode=2; art=iAmId; }		// anzeige mauerchipoptionen
            
            if (mode>-1)
            {
                calcBubble(mode,x,y,art);
                bubble.setActive(true);				
            }
            else
            {
                bubble.setActive(false);
                drawKirche=false;
            }
            master.repaint();
        }
        if (e.id != 1) return true;
        bubble.setActive(false);
        drawKirche=false;
        if (phase==1 && iAmPlaying)
        {
            // The first click selects only the ship's own row; a second click on another row moves
            // it when a 7 was rolled or the row is exactly two away, for example rows 2 or 6 from
            // 4.
            for (int i=(schiff==-1?-1:0);i<10;i++)
            {
                if (x>schiffXY[0]+offset[0] && x<schiffXY[0]+offset[0]+schiffXY[2] && y>schiffXY[1]+offset[1]+felddim[zoom][1]*i 
                            && y<(schiffXY[1]+offset[1]+felddim[zoom][1]*i+schiffXY[3])) 
                {
                    if (schiffselected==0) { 
                        if (schiff==i) schiffselected=1;
                        seX=x; seY=y;
                        setCursor();
                        return true; 
                    }
                    if (i!=schiff && i>-1) {
                        if (zahl==7 || i==schiff-2 || i==schiff+2)
                        {
                            sendKartenAktion(1,i); schiffselected=0;
                            return true;	
                        }
                    }
                }
            }
        }
            
        // Cells are hit only inside their inner size, not in the gaps between them.
        for (int i=0;i<10;i++)
            for (int j=0;j<cols;j++)
            {
                if (x>feldstart[0]+offset[0]+felddim[zoom][0]*j && x<feldstart[0]+offset[0]+felddim[zoom][0]*j+feldIndim[zoom][0] &&
                    y>feldstart[1]+offset[1]+felddim[zoom][1]*i && y<feldstart[1]+offset[1]+felddim[zoom][1]*i+feldIndim[zoom][1]) 
                {
                    if (toBuild>2 && ((phase==5 && iAmPlaying) || (iAmId==zwischenPlayer && phase==7)) ) // geb. bauen
                    {
                        // Bit 1 clear sends the build at once; bit 1 set opens the card dialog for
                        // three cards in phase 5. For toBuild 11 the offset 3-stock picks 11, 12
                        // or 13 for a stock of 3, 2 or 1.
                        if ((gebaeudemoeglich[format[toBuild-3]][i][j]&1)==1)
                        { 
                            if ((gebaeudemoeglich[format[toBuild-3]][i][j]&2)!=2) { 
                                sendBau(phase,toBuild+(toBuild==11?3-gebaeudeVorrat[4]:0),i,j,0); resetFlags(); 
                                return true; 
                            }
                            if (phase==5) setKartenTool(3,i,j);
    
                        }
                    }
                    // Letters go only on free cells other than the construction pit; the any-row
                    // variant in phase 8 first asks for two cards.
                    if (buildBrief>-1 && (phase==8 || phase==9) && iAmPlaying && feld[i][j]==-2 && (i!=baugrube[0] || j!=baugrube[1])) 	// brief setzen
                    { 
                        if (phase==9 || !buildBriefBel) { sendBau(phase,buildBrief,i,j,0); resetFlags(); return true; }
                        if (phase==8 && buildBriefBel) { setKartenTool(2,i,j); setCursor(); }					
                    }
                    if (phase==9 && chipToMove && iAmPlaying)
                    {
                        // Own letter: flag 0x400 set and owner bits equal this seat; the value
                        // sits in bits 4-6.
                        if (feld[i][j]>-1 && (feld[i][j]&0x400)==1024 && (feld[i][j]&3)==iAmId)
                        {
                            if (chipSelected==-1) { chipSelected = (feld[i][j]>>4)&7; setCursor(); return true; } // kann select
                            if (chipSelected==((feld[i][j]>>4)&7)) {chipSelected=-1; setCursor(); return true; } // kann deselekt
                        }
                        else // nix => wegdragen?
                        {
                            if (feld[i][j]==-2 && chipSelected>-1 && chipToMove) //	wegdrag
                            { 
                                setKartenTool(2,i,j); setCursor(); return true; 
                            }
                        }
                    }
                    // Upgrade is allowed when the chosen value exceeds the letter's value by at
                    // most the gold held, for example 1 to 3 with 2 gold.
                    if (phase==9 && chipToUpgrade && iAmPlaying && feld[i][j]>-1 && (feld[i][j]&0x400)==1024 && (feld[i][j]&3)==iAmId && 
                            chipUpgrade>-1 && (chipUpgrade-((feld[i][j]>>4)&7))>0 && (chipUpgrade-((feld[i][j]>>4)&7))<=handKarten[0]) // upgrade
                    {
                        chipSelected = (feld[i][j]>>4)&7; chipZ=i; chipS=j;
                        kartenTool.setAnz(2);
                        kartenTool.setMode(2);
                        kartenTool.setActive(true);
                        kartenTool.setActiveButton(0,false);
                        if (aktion[4].getActive()) kartenTool.setActiveButton(1,true); // abbrechen wieder freigeben!
                        else kartenTool.setActiveButton(1,false); 
                        aktion[4].setActive(false);
                        return true;
                    }
                    
                }
            }
        // Top and bottom wall slots are half a cell high; the right slots start half a cell right
        // of the last column.
        if ((phase==5 && iAmPlaying) || (iAmId==zwischenPlayer && phase==7)) // mauern bauen
        {
            for (int i=0;i<2;i++)
                for (int j=0;j<8;j++)
                {
                    if (toBuild==2 && x>mauernstartX[i]+offset[0]+felddim[zoom][0]*j && x<mauernstartX[i]+offset[0]+felddim[zoom][0]*j+feldIndim[zoom][0] &&
                        y>mauernstartY[i]+offset[1] && y<mauernstartY[i]+offset[1]+feldIndim[zoom][0]/2) 	// oben und unten
                    { 
                        sendBau(phase,2,i,j,0); resetFlags(); return true; 
                    }
                }
                for (int j=0;j<8;j++)
                {
                    if (toBuild==2 && x>mauernstartX[2]+offset[0]+felddim[zoom][0]*cols+feldIndim[zoom][0]/2 && x<mauernstartX[2]+offset[0]+felddim[zoom][0]*cols+feldIndim[zoom][0] &&
                        y>mauernstartY[2]+offset[1]+felddim[zoom][1]*j && y<mauernstartY[2]+offset[1]+felddim[zoom][1]*j+feldIndim[zoom][1]) // rechte
                    { 
                        sendBau(phase,2,2,j,0); resetFlags(); return true; 
                    }
                }
        }
        // Clicking the selected bar building again returns to choosing (toBuild 0).
        if (toBuild>-1 && iAmPlaying)
        {
            for (int i=0;i<2;i++)
            if ( ((possibleBuildings>>i+2)&1)>0 && eigeneGeb[iAmId][2+i]>0 && x>eigenGebX[i] && y>eigenGebY[i] && x<eigenGebX[i]+eigGebSize[0][i] && y<eigenGebY[1]+eigGebSize[0][1-i]) 
                { if (toBuild==i+5) toBuild=0; else { toBuild=i+5; seX=x; seY=y; } }
            for (int i=1;i<6;i++) 
            {
                if (gebaeudeVorrat[gebTyp[i]-4]>0 && ((possibleBuildings>>gebTest[i-1])&1)==1 && x>bauGebX[i] && y>bauGebY[i] && x<bauGebX[i]+gebSize[0][0]*gebDim[i][0] && y<bauGebY[i]+gebSize[0][0]*gebDim[i][1])
                    { if (toBuild==gebTyp[i]+3) toBuild=0; else { toBuild=gebTyp[i]+3; seX=x; seY=y; } } // prüfung ob gebaut werden kann
            }
            setCursor();
        }
        if ((buildBrief>-2 || (chipSelected==-1 && chipToUpgrade)) && iAmPlaying)
        {
            for (int i=0;i<5;i++)
            {
                if (x>baubriefX[i] && x<baubriefX[i]+baubriefW && y>baubriefY && y<baubriefY+baubriefH)
                { 
                    // Upgrade cost is i minus the highest missing value below i, from maxFeldChip.
                    if (phase==9 && chipToUpgrade && baubriefe[iAmId][i]>0 && handKarten[0]>=i-maxFeldChip(i)) //prüfung ob aufwerten möglich
                    { if (chipUpgrade==i) { chipUpgrade=-1; seX=-1; seY=-1; setCursor(); aktion[4].setActive(true); } else if (i>chipSelected) { chipUpgrade=i; seX=x; seY=y; setCursor(); aktion[4].setActive(true); } }
                    else if (buildBrief>-2 && baubriefe[iAmId][i]>0 && handKarten[0]>=i)
                    { if (buildBrief==i) buildBrief=-1; else { buildBrief=i; seX=x; seY=y; } }
                }
            }
            setCursor();
            return true;
        }
        return true;
    }

	
	
	/**
	 * Returns the highest value below chip that the player no longer holds, or -10000 when all are
	 * held, which makes the cost too high for any gold check; for example chip 3 with value 1
	 * missing gives 1, a cost of 2.
	 */
	public int maxFeldChip(int chip)
	{
		int max=-10000;
		for (int i=0;i<chip;i++) if (baubriefe[iAmId][i]==0) max=i;
		return max;
	}
		
	/**
	 * Pans the board while a drag anchor exists and the pointer is above the field limit; offset
	 * is pointer minus anchor.
	 */
	public boolean mouseDrag(Event ev, int x, int y) {
		if (ceX!=0 && ev.id!=1 && y<feldLimitKor[1])
		{
			offset[0]=x-ceX;
			offset[1]=y-ceY;
			master.repaint();
		}
		return true;
	}
	
	/**
	 * Returns column as x and row as y, or null outside the field.
	 */
	public Point getXY(int x, int y)
	{
		int s=(x-feldstart[0]-offset[0])/felddim[zoom][0];
		int z=(y-feldstart[1]-offset[1])/felddim[zoom][1];
		if (!isInField(z,s)) return null;
		else return new Point(s,z);
	}
	
	/**
	 * Valid rows are 0-9 and columns 0 to cols-1.
	 */
	public boolean isInField(int z, int s)
	{
		int[] wo=new int[2];
		wo[0]=z; wo[1]=s;
		if (wo[0]<0 || wo[1]<0 || wo[0]>9 || wo[1]>cols-1) return false; else return true;		
	}
	
	/**
	 * Only while something is being carried, tracks the hovered cell in overPoint. When overPoint
	 * was just replaced by p the cell changed and a repaint follows; otherwise the raw pointer
	 * position is stored for drawing.
	 */
	public boolean mouseMove(Event ev, int x, int y) {
		if (toBuild>1 || buildBrief>-1 || (chipSelected>-1 && chipToMove) || (chipUpgrade>-1 && chipToUpgrade) || schiffselected==1)
		{
			Point p = getXY(x,y);
			if ((p==null && overPoint!=null) || (p!=null && overPoint==null)) overPoint=p;	// andere situation, repaint
			else if (p!=null && overPoint!=null && (p.x!=overPoint.x || p.y!=overPoint.y))  overPoint=p;	// anderes feld, repaint;
			if (overPoint!=null && overPoint==p) master.repaint();
			else { seX=x; seY=y; master.repaint(); }
		}
		return true;
	}

	/**
	 * Ends a pan by clearing the drag anchor.
	 */
	public boolean mouseUp(Event ev, int x, int y) {
		if (ceX!=0 && ev.id!=1)
		{
			int i=feldLimitKor[1];
			ceX=0; ceY=0;
			master.repaint();
		}
		return true;
	}
	

	
/*** Darstellungsmethoden ***/

public void drawFeld(Graphics g) // Feld zeichnen
{
	int s,m;
	// feldMO is cleared and refilled from feld, spreading each building over its hoehen x breiten
	// cells.
	for (int i=0;i<10;i++)
		for (int j=0;j<cols;j++)
		{
			feldMO[i][j]=-1;
		}
	for (int i=0;i<10;i++)
		for (int j=0;j<cols;j++)
		{
			if (feld[i][j]>-1 && (feld[i][j]&0x400)==0) // keine leeren Felder und keine Baubriefe
			{
			    int h=(feld[i][j]>>4)&0x3f;
				for (int k=i;k<i+hoehen[h];k++)
					for (int l=j;l<j+breiten[h];l++)
						feldMO[k][l]=feld[i][j];
			}
		}
	// A new image each time: 800x600 at zoom 0, 1024x768 at zoom 1.
	if (playField != null) { playField.flush(); playField=null; }
	if (playField==null) playField = ImageStore.createImage(800+zoom*224, 600+zoom*168);
	Graphics back = playField.getGraphics();
	back.drawImage(menuEImg[0],0,0,null);
	back.setColor(farben[10]);
	// Older placements are filled first, the latest ones after them in their own colour, so new
	// frames lie on top.
	for (int i=0;i<5;i++)
	{
		// A letter frame is drawn only while a letter still lies on that cell.
		if (i<2 && oldBXY[i][0]>-1 && feld[oldBXY[i][0]][oldBXY[i][1]]>-1 && (feld[oldBXY[i][0]][oldBXY[i][1]]&0x400)==1024) // brief
		    back.fillRect(feldstart[0]+felddim[zoom][0]*oldBXY[i][1]-1+4*zoom,feldstart[1]+felddim[zoom][1]*oldBXY[i][0],36+10*zoom,39+11*zoom);						
		if (oldXY[i][0]>-1 && feld[oldXY[i][0]][oldXY[i][1]]>-1) // gebaeude			
		{
			int typ=(feld[oldXY[i][0]][oldXY[i][1]]>>4)&0x3f;
			back.fillRect(feldstart[0]+felddim[zoom][0]*oldXY[i][1]-3,feldstart[1]+felddim[zoom][1]*oldXY[i][0]-3,widths[zoom][typ]+6,heights[zoom][typ]+6);			
		}
	}
	back.setColor(farben[9]);	// zuletzt gesetzt hervorhebungen
	for (int i=0;i<5;i++)
	{
		if (i<2 && lastBXY[i][0]>-1 && feld[lastBXY[i][0]][lastBXY[i][1]]>-1 && (feld[lastBXY[i][0]][lastBXY[i][1]]&0x400)==1024) // brief
		    back.fillRect(feldstart[0]+felddim[zoom][0]*lastBXY[i][1]-1+4*zoom,feldstart[1]+felddim[zoom][1]*lastBXY[i][0],36+10*zoom,39+11*zoom);						
		if (lastXY[i][0]>-1 && feld[lastXY[i][0]][lastXY[i][1]]>-1) // gebaeude			
		{
			int typ=(feld[lastXY[i][0]][lastXY[i][1]]>>4)&0x3f;
			back.fillRect(feldstart[0]+felddim[zoom][0]*lastXY[i][1]-3,feldstart[1]+felddim[zoom][1]*lastXY[i][0]-3,widths[zoom][typ]+6,heights[zoom][typ]+6);			
		}
	}
	
	int[][] mkor={{2,3},{0,5}};
	for (int i=0;i<10;i++) 
		for (int j=0;j<cols;j++)
		{
			if (feld[i][j]>-1) 
			{
				if ((feld[i][j]&0x400)==1024) back.drawImage(briefImg[(feld[i][j]&7)*5+((feld[i][j]>>4)&7)],feldstart[0]+felddim[zoom][0]*j+2+4*zoom,feldstart[1]+felddim[zoom][1]*i+3,null); // baubrief
				else {
					int h=(feld[i][j]>>4)&0x3f;
					// Types below 4 have one picture per player (type*4+owner, type 2 owner 1
					// gives 9); other types use type+12, so type 8 gives 20. Letters use
					// owner*5+value.
					if (h<4) h=h*4+(feld[i][j]&7); else h=h+12;
					back.drawImage(bauImg[h],feldstart[0]+felddim[zoom][0]*j,feldstart[1]+felddim[zoom][1]*i,null); // geb
					if (figOffset[zoom][h][1]>-1) 	// figur
					{
						back.drawImage(figImg[feld[i][j]&3],figOffset[zoom][h][0]+feldstart[0]+felddim[zoom][0]*j,figOffset[zoom][h][1]+feldstart[1]+felddim[zoom][1]*i,null);	// figur (farbe)
						// Pictures 20-22 get a second figure one row lower.
						if (h>19 && h<23)
						     back.drawImage(figImg[feld[i][j]&3],figOffset[zoom][h][0]+feldstart[0]+felddim[zoom][0]*j,figOffset[zoom][h][1]+feldstart[1]+felddim[zoom][1]*(i+1),null);	// figur (farbe)

					}
				}
			}
		}
   
	for (int i=0;i<3;i++) 
	{
		for (int j=0;j<mauern[i].length;j++)
		{
			if (mauern[i][j]>-1) 
			{
				// Wall number in m, owner in s. Numbers above 4 use the second picture; multiples
				// of 3 use the owner's coloured picture plus a figure; the right side adds 6 for
				// upright pictures. Wall 6 of player 1 gives picture 3, on the right side 9.
				m=mauern[i][j]>>10; 
				s=mauern[i][j]&0x3ff;
				int mi=0; int h=32;
				boolean drawSp=false;
				if (m>4) mi++;
				if (m%3==0) { mi=2+s; drawSp=true; }
				if (i==2) { mi+=6; h++; }
				back.drawImage(mauernImg[mi],mauernstartX[i]+felddim[zoom][0]*(i<2?j:cols)+(i<2?0:feldIndim[zoom][0]/2),mauernstartY[i]+felddim[zoom][1]*(i==2?j:0),null);
				if (drawSp) 
				{
					back.drawImage(figImg[s],figOffset[zoom][h][0]+mauernstartX[i]+felddim[zoom][0]*(i<2?j:cols)+(i<2?0:feldIndim[zoom][0]/2),figOffset[zoom][h][1]+mauernstartY[i]+felddim[zoom][1]*(i==2?j:0),null);
				}
			}		
		}			
	}
	// Corner and edge pieces around the walls, with per-zoom corrections in kor.
	int[][] kor={{-4,-1,-4,-1,-16},{-1,0,0,-5,-19}};
	back.drawImage(mauernImg[13],mauernstartX[0]+felddim[zoom][0]*(cols-2)+kor[zoom][0],mauernstartY[0]+kor[zoom][1],null);
	back.drawImage(mauernImg[12],mauernstartX[0]+felddim[zoom][0]*(cols-3),mauernstartY[0],null);
	back.drawImage(mauernImg[14],mauernstartX[2]+felddim[zoom][0]*cols+feldIndim[zoom][0]/2+kor[zoom][4],mauernstartY[2]-felddim[zoom][1],null);
	back.drawImage(mauernImg[16],mauernstartX[1]+felddim[zoom][0]*(cols-2)+kor[zoom][2],mauernstartY[2]+felddim[zoom][1]*9+kor[zoom][3],null);
	back.drawImage(mauernImg[15],mauernstartX[2]+felddim[zoom][0]*cols+feldIndim[zoom][0]/2+kor[zoom][4],mauernstartY[2]+felddim[zoom][1]*8,null);
	back.drawImage(mauernImg[12],mauernstartX[1]+felddim[zoom][0]*(cols-3),mauernstartY[1],null);
	int[][][] mauerRectXY={{{40,22},{40,22},{22,40}},{{53,29},{53,29},{29,53}}};
	back.setColor(farben[10]);
	// Each old and new wall spot gets a double outline one pixel apart.
	for (int k=0;k<2;k++) // alte mauerPositionen
	{
		if (oldMauerXY[k][0]>-1) 
		{
			back.drawRect(mauernstartX[oldMauerXY[k][0]]+felddim[zoom][0]*(oldMauerXY[k][0]<2?oldMauerXY[k][1]:cols)+(oldMauerXY[k][0]<2?0:feldIndim[zoom][0]/2),mauernstartY[oldMauerXY[k][0]]+felddim[zoom][1]*(oldMauerXY[k][0]==2?oldMauerXY[k][1]:0),mauerRectXY[zoom][oldMauerXY[k][0]][0],mauerRectXY[zoom][oldMauerXY[k][0]][1]);
			back.drawRect(mauernstartX[oldMauerXY[k][0]]+felddim[zoom][0]*(oldMauerXY[k][0]<2?oldMauerXY[k][1]:cols)+(oldMauerXY[k][0]<2?0:feldIndim[zoom][0]/2)-1,mauernstartY[oldMauerXY[k][0]]+felddim[zoom][1]*(oldMauerXY[k][0]==2?oldMauerXY[k][1]:0)-1,2+mauerRectXY[zoom][oldMauerXY[k][0]][0],2+mauerRectXY[zoom][oldMauerXY[k][0]][1]);
		}
	}
	back.setColor(farben[9]);
	for (int k=0;k<2;k++) // neue mauerPositionen
	{
		if (lastMauerXY[k][0]>-1) 
		{
			back.drawRect(mauernstartX[lastMauerXY[k][0]]+felddim[zoom][0]*(lastMauerXY[k][0]<2?lastMauerXY[k][1]:cols)+(lastMauerXY[k][0]<2?0:feldIndim[zoom][0]/2),mauernstartY[lastMauerXY[k][0]]+felddim[zoom][1]*(lastMauerXY[k][0]==2?lastMauerXY[k][1]:0),mauerRectXY[zoom][lastMauerXY[k][0]][0],mauerRectXY[zoom][lastMauerXY[k][0]][1]);
			back.drawRect(mauernstartX[lastMauerXY[k][0]]+felddim[zoom][0]*(lastMauerXY[k][0]<2?lastMauerXY[k][1]:cols)+(lastMauerXY[k][0]<2?0:feldIndim[zoom][0]/2)-1,mauernstartY[lastMauerXY[k][0]]+felddim[zoom][1]*(lastMauerXY[k][0]==2?lastMauerXY[k][1]:0)-1,2+mauerRectXY[zoom][lastMauerXY[k][0]][0],2+mauerRectXY[zoom][lastMauerXY[k][0]][1]);
		}
	}

	back.dispose();
	// The cached image now matches the data until the next message.
	newData=false;			// feld übernommen
} 

/**
 * Draws the bottom bar: tiled background, stock of buildings, own name and turn lamp, then for
 * seated players the held letters, own buildings and next wall chip.
 */
public void drawLeiste(Graphics g)
{
	// menu zeichnen
	g.drawImage(menuImg[0],menuXY[0],menuXY[1],null);
	g.drawImage(menuImg[0],menuXY[0]+60,menuXY[1],null);				// menu von hinten zusammensetzen
	g.drawImage(menuImg[0],menuXY[0]+120,menuXY[1],null);				
	// The right part is tiled in 60-pixel steps across its width.
	for (int w=0;w<menuXY[6];w+=60) g.drawImage(menuImg[0],menuXY[2]+w,menuXY[1],null);	
	g.drawImage(menuImg[1],menuXY[0]+4,menuXY[1]-25,null);				
	// trennstreifen erneut zeichnen
	g.setColor(new Color(0x593d15));
	g.drawLine(menuXY[2],menuXY[1],menuXY[2],menuXY[1]+120);
	g.setColor(Color.black);
	// gebaeudevorräte zeichnen
	int gebStart=0;
	int[] gebSet={16,17,20};
	int[] gebNr={0,1,4};
	if (kirchenStapelSize>0) g.drawImage(bauLeisteImg[32],bauGebX[0],bauGebY[0],gebSize[0][0],gebSize[0][0],null);
	if (gebaeudeVorrat[2]>0) g.drawImage(bauLeisteImg[18],bauGebX[1],bauGebY[1],gebSize[0][0],gebSize[0][0],null);
	if (gebaeudeVorrat[3]>0) g.drawImage(bauLeisteImg[19],bauGebX[2],bauGebY[2],gebSize[0][1],gebSize[0][0],null);
	// The slot with picture 20 shows variant 3-stock (20, 21 or 22) and is one base unit taller.
	for (int i=gebStart;i<gebStart+bauVorratSize;i++)
		if (gebaeudeVorrat[gebNr[i]]>0) g.drawImage(bauLeisteImg[gebSet[i]+(gebSet[i]==20?3-gebaeudeVorrat[gebNr[i]]:0)],bauGebX[i+3],bauGebY[i+3],gebSize[0][1],gebSize[0][1]+(gebSet[i]==20?gebSize[0][0]:0),null);

	// usernamen zeichnen
	backG.setFont(ImageStore.info14Font);
	// A spectator sees the first player's name, a seated client "Platz" with its 1-based seat.
	String nameStr=(iAmId==-1)?spielerName[0]:helpText[9]+" "+(iAmId+1);
	int nameId = iAmId==-1?0:iAmId;
	if (nameId>=0) 
	{
		drawSizedBorderdString(backG,farben[nameId],Color.black,nameStr,menuXY[0]+63,menuXY[1]-3,100,true);
		if (iAmPlaying && sblink) backG.drawImage(userStatusImg[1],menuXY[0]+45-backG.getFontMetrics().stringWidth(nameStr)/2,menuXY[1]-19,13,19,null);
	} else {
		backG.setColor(farben[nameId]);
		backG.drawString(nameStr,menuXY[0]+62-backG.getFontMetrics().stringWidth(nameStr)/2,menuXY[1]-4);
	}
	if (iAmId<0) return;
	
	// baubriefe malen
	for (int i=0;i<5;i++) if (baubriefe[iAmId][i]>0) g.drawImage(briefImg[20+i],baubriefX[i],baubriefY,null);
	// eigene Gebaeude (2)
	if (eigeneGeb[iAmId][2]>0) g.drawImage(bauLeisteImg[8+iAmId],eigenGebX[0],eigenGebY[0],eigGebSize[0][0],eigGebSize[0][1],null);
	if (eigeneGeb[iAmId][3]>0) g.drawImage(bauLeisteImg[12+iAmId],eigenGebX[1],eigenGebY[1],eigGebSize[0][1],eigGebSize[0][0],null);
	// mauerchip
	if (aktMauer[iAmId]>-1 && aktMauer[iAmId]<10) 
	{
		int m=0;
		// Same picture choice as for walls: 1-4 picture 0, above 4 picture 1, multiples of 3 the
		// seat colour; chip 6 for seat 2 gives 4.
		if (aktMauer[iAmId]>4) m++;
		if (aktMauer[iAmId]%3==0) m=2+iAmId;
		g.drawImage(mauernLeisteImg[m],eigenMauernXY[0],eigenMauernXY[1],null);
	}
}


/**
 * Draws the trade track. Each player's round marker goes to the cell of its points; c counts
 * earlier players on the same cell. Odd values above 1 shift left. Then for each odd mark 3-11
 * every player who reached it gets a flat figure, stacked downward.
 */
public void drawHandelsLeiste(Graphics g)
{
	int x=0,y=0,c=0,off=0;
	for (int i=0;i<anzMitSpieler;i++)
	{
		c=0;	// zaehle die spieler oberhalb desselben standortes
		off=0;
		for (int j=0;j<i;j++)
		{
			if (handelsPunkte[j]==handelsPunkte[i]) c++; 
		}
		// At 0 points the slot offsets come from row 0's pairs.
		if (handelsPunkte[i]==0) { x=0;y=0;g.drawImage(figImg[i+5],offset[0]+handelsleisteXY[handelsPunkte[i]][0]+handelsleisteXY[handelsPunkte[i]][2*c+2],offset[1]+handelsleisteXY[handelsPunkte[i]][1]+handelsleisteXY[handelsPunkte[i]][2*c+3],null); }
		else {
			if ((handelsPunkte[i]&1)==1 && handelsPunkte[i]>1) { off=-22; if (zoom==1) off=-28;  }
			// Two columns: c 0, 1, 2 gives (0,0), (1,0), (0,1).
			y=c/2; x=c%2;  // die 2-spaltig berechnen
			g.drawImage(figImg[i+5],offset[0]+handelsleisteXY[handelsPunkte[i]][0]+handelsleisteXY[handelsPunkte[i]][2]*x+off,offset[1]+handelsleisteXY[handelsPunkte[i]][1]+handelsleisteXY[handelsPunkte[i]][3]*y,null);
		}
	}
	for (int j=3;j<=11;j+=2)
		for (int i=0;i<anzMitSpieler;i++)
		{
			c=0;	// zaehle die spieler oberhalb desselben standortes
			if (handelsPunkte[i]>=j)
			{
				for (int k=0;k<i;k++)
				{
					if (handelsPunkte[k]>=j) c++; 
				}
				y=c; x=0; // die 1-spaltig berechnen
				g.drawImage(figImg[i],offset[0]+handelsleisteXY[j][0]+handelsleisteXY[j][2]*x,offset[1]+handelsleisteXY[j][1]+handelsleisteXY[j][3]*y,null);
			}
		}
	// During ship blinking the dark phase hides the ship; picture 4 appears after a 7, picture 9
	// otherwise.
	if (rblink)
	{
		int k=5;
		if (zahl==7) k=0;
		g.drawImage(figImg[4+k],offset[0]+schiffXY[0],offset[1]+schiffXY[1]+felddim[zoom][1]*schiff,null);
	}
}


/**
 * While animating, draws frame aniFrame of both faces; afterwards frame 11 of the rolled faces,
 * the second die 59 pixels right and 12 lower.
 */
public void drawWuerfel(Graphics g){
	if (currentAni[0]>-1) {
		if (aniFrame > 11) aniFrame=11;
		g.drawImage(w_ani[currentAni[0]][aniFrame],wkor[0]-7,wkor[1]+3,null);
		g.drawImage(w_ani[currentAni[1]][aniFrame],wkor[0]+52,wkor[1]+15,null);
	} else {
		if (wuerfel[0]>0 && wuerfel[1]>0) {
			if (wuerfel[0]>0) g.drawImage(w_ani[wuerfel[0]-1][11],wkor[0]-7,wkor[1]+3,null);
			if (wuerfel[1]>0) g.drawImage(w_ani[wuerfel[1]-1][11],wkor[0]+52,wkor[1]+15,null);
		}
	}
}		

/**
 * Draws the building or wall carried by the pointer. Over the field it snaps to the hovered cell
 * and tints it: green when placeable without cards, orange when cards are needed, red when not
 * placeable; a header shows cost, letters, 3 or 0 and the higher map bits.
 */
public void drawMouseBuilding(Graphics g){
	if (iAmId<0) return;
	boolean fill=false;
	int[] off={20,10};
	int fillCol=6;
	if (iAmPlaying || iAmId==zwischenPlayer) 
	{
		if (overPoint!=null && toBuild>2) //geb am mauscursor
		{
			seX=overPoint.x*felddim[zoom][0]+feldstart[0];
			seY=overPoint.y*felddim[zoom][1]+feldstart[1];
			fill=true;
			off[0]=0; off[1]=2; // fuer feld
			if ((gebaeudemoeglich[format[toBuild-3]][overPoint.y][overPoint.x]&1)==1)
				if (gebaeudemoeglich[format[toBuild-3]][overPoint.y][overPoint.x]>>1==0) fillCol=4;
				else fillCol=5;
		}
		if (toBuild>1)
		{
			int m=0;
			if (aktMauer[iAmId]>4) m++;
			if (aktMauer[iAmId]%3==0) m=2+iAmId;
			if (toBuild==2) backG.drawImage(mauernImg[m],seX-20,seY-10,null);	// mauern
			else {
				if (overPoint!=null) {
					int tB = getBauGrafik(toBuild-3);
					if (tB==20)
						tB+=3-gebaeudeVorrat[4];
					g.drawImage(bauImg[tB],seX-off[0]+offset[0],seY-off[1]+offset[1],null);
					if (fill) 
					{
						g.setColor(farben[fillCol]);
						g.fillRect(seX-off[0]+offset[0],seY-off[1]+offset[1],feldIndim[zoom][0]+1+(breiten[toBuild-3]-1)*felddim[zoom][0],feldIndim[zoom][1]+(hoehen[toBuild-3]-1)*felddim[zoom][1]);
					}
					g.drawImage(mouseOverImg[0],seX-off[0]+offset[0],seY-30-off[1]+offset[1],null);
					for (int i=0;i<2;i++)
					{
						if (i==0) g.setColor(Color.black); else g.setColor(Color.white);	
						g.drawString(""+kosten[toBuild-3],seX-off[0]+10-i+offset[0],seY-off[1]-8-i+offset[1]);
						if (i==0) g.drawString(""+briefe[toBuild-3],seX-off[0]+33-i+offset[0],seY-off[1]-8-i+offset[1]);
						g.drawString(""+((gebaeudemoeglich[format[toBuild-3]][overPoint.y][overPoint.x]>>1==1)?3:0),seX-off[0]+58-i+offset[0],seY-off[1]-8-i+offset[1]);
						g.drawString(""+(gebaeudemoeglich[format[toBuild-3]][overPoint.y][overPoint.x]>>2),seX-off[0]+83-i+offset[0],seY-off[1]-8-i+offset[1]);
					}	
				} else {
					int tB = getBauGrafik(toBuild-3);
					if (tB==20)
						tB+=3-gebaeudeVorrat[4];
					g.drawImage(bauImg[tB],seX-off[0],seY-off[1],null); 
					if (fill) 
					{ 
						g.setColor(farben[fillCol]);
						g.fillRect(seX-off[0],seY-off[1],feldIndim[zoom][0]+1+(breiten[toBuild-3]-1)*felddim[zoom][0],feldIndim[zoom][1]+(hoehen[toBuild-3]-1)*felddim[zoom][1]);
					}
				}
			}
		}
	}	
}


/**
 * Draws the carried letter, moved letter, upgrade value or ship at the pointer; letters appear
 * only until a target cell is chosen.
 */
public void drawMouse(Graphics g){
	int c;
	if (iAmId<0) return;
	if (buildBrief>-1 && toBuildZ==-1) g.drawImage(briefImg[iAmId*5+buildBrief],seX-12,seY-30,null);
	else if (chipSelected>-1 && chipToMove && toBuildZ==-1) g.drawImage(briefImg[iAmId*5+chipSelected],seX-12,seY-30,null);
	else if (chipUpgrade>-1 && chipToUpgrade && toBuildZ==-1) g.drawImage(briefImg[iAmId*5+chipUpgrade],seX-12,seY-30,null);
	else if (schiffselected==1) { c=4; if (zahl!=7) c=9; g.drawImage(figImg[c],seX-18,seY-23,null); }
}

/**
 * Dims bar items that cannot be used and highlights usable ones during building, letter choice and
 * upgrading; during an upgrade with a value chosen it highlights own field letters whose upgrade
 * the gold covers.
 */
public void anzeigeBauMoeglichkeiten(Graphics g)
{
	if (iAmId<0) return;
	g.setColor(farben[7]); 
	if (phase==5 && toBuild==0) 
	{
		for (int i=0;i<2;i++) //geb
		{
			if (eigeneGeb[iAmId][2+i]>0)
			{
				if (((possibleBuildings>>i+2)&1)==0) g.setColor(farben[7]); else g.setColor(farben[8]);				
				g.fillRect(eigenGebX[i],eigenGebY[i],eigGebSize[0][i],eigGebSize[0][1-i]);
			}
		}
		for (int i=1;i<6;i++) //geb
		{
			if (gebaeudeVorrat[gebTyp[i]-4]>0)
			{
				if (((possibleBuildings>>gebTest[i-1])&1)==0) g.setColor(farben[7]); else g.setColor(farben[8]);				
				g.fillRect(bauGebX[i],bauGebY[i],gebSize[0][0]*gebDim[i][0],gebSize[0][0]*gebDim[i][1]);
			}
		}
	}
	if ((phase==8 && buildBrief==-1) || (phase==9 && buildBriefBel && buildBrief==-1)) 
	{
		for (int j=0;j<5;j++)
		{
			if (baubriefe[iAmId][j]>0)
			{
				if (handKarten[0]<j) g.setColor(farben[7]);
				else g.setColor(farben[8]);
				g.fillRect(baubriefX[j]+1,baubriefY,baubriefW+1,baubriefH);								
			}
		}
	}	
	if (phase==9 && chipToUpgrade) 
	{
		if (chipUpgrade==-1)
		{
			for (int i=0;i<5;i++)
			{	
				if (baubriefe[iAmId][i]>0)
				{
					// An upgrade is offered when its cost is above 0 and covered by gold.
					if ((i-maxFeldChip(i))>0 && handKarten[0]>=i-maxFeldChip(i)) g.setColor(farben[8]);
					else g.setColor(farben[7]);
					g.fillRect(baubriefX[i]+1,baubriefY,baubriefW+1,baubriefH);
				}
			}
		} 
		else
		{
			backG.setColor(farben[8]);		// aufwertbare baubriefe anzeigen
			for (int i=0;i<10;i++)
				for (int j=0;j<cols;j++)
				{
					if (feld[i][j]>-1 && (feld[i][j]&0x400)==1024 && (feld[i][j]&3)==iAmId && (chipUpgrade-((feld[i][j]>>4)&7))>0 && (chipUpgrade-((feld[i][j]>>4)&7))<=handKarten[0])
						backG.fillRect(feldstart[0]+offset[0]+felddim[zoom][0]*j,feldstart[1]+offset[1]+felddim[zoom][1]*i,felddim[zoom][1],felddim[zoom][1]);	
				}
		}
	}	
}

/**
 * Highlights free letter cells. With bel every free cell counts; otherwise the ship's row if it
 * has room, else the nearest rows with room found by searching outward, up to two rows at the same
 * distance. For example with ship 4 and row 4 full, free rows 3 and 5 are both lit.
 */
public boolean anzeigeBriefe(boolean bel)
{
	backG.setColor(farben[8]);	// frei sind für bel alle, sonst in schiffsreihen suchen
	if (bel) 
	{
		for (int i=0;i<10;i++)
			for (int j=0;j<cols;j++)
			{
				if (feld[i][j]==-2 && (i!=baugrube[0] || j!=baugrube[1])) 
					backG.fillRect(feldstart[0]+offset[0]+felddim[zoom][0]*j+4,feldstart[1]+offset[1]+felddim[zoom][1]*i+3,felddim[zoom][1]-9,felddim[zoom][1]-6);	
			}
		return false;
	}
	int actRow=schiff,gap=1;
	freiBrief[0] = schiff; 
	freiBrief[1] = -1;
	boolean found=false;
	if (!reiheVoll(actRow)) { found=true; }
	while (!found && gap<10)
	{
		actRow=schiff-gap;
		if (actRow>=0)
		{
			if (!reiheVoll(actRow)) { 
				freiBrief[0] = actRow;
				found=true; 
			}
		}
		actRow=schiff+gap;
		if (actRow<=9)
		{
			if (!reiheVoll(actRow)) 
			{
				freiBrief[found?1:0] = actRow;
				found=true; 
			}
		}
		gap++;
	}
	for (int i=0;i<2;i++)
	{
		if (freiBrief[i]>-1)
		{
			for (int j=0;j<cols;j++)
			{
				if (feld[freiBrief[i]][j]==-2 && (freiBrief[i]!=baugrube[0] || j!=baugrube[1]))
					backG.fillRect(feldstart[0]+offset[0]+felddim[zoom][0]*j+4,feldstart[1]+offset[1]+felddim[zoom][1]*freiBrief[i]+3,felddim[zoom][1]-9,felddim[zoom][1]-6);	
			}
		}
	}
	return false;
}

/**
 * A row is full when no free cell outside the construction pit remains.
 */
public boolean reiheVoll(int row)
{
	for (int i=0;i<cols;i++) 
		if (feld[row][i]==-2 && (row!=baugrube[0] || i!=baugrube[1])) return false;
	return true;		
}

/**
 * Highlights the next free wall slot on each side; the extra right-side slot needs more than 3
 * gold.
 */
public boolean anzeigeMauern()
{
	backG.setColor(farben[8]);
	for (int i=0;i<3;i++)
	{
		if (mauerplaetze[i]>-1 && mauerplaetze[i]<8)
			backG.fillRect(mauernstartX[i]+offset[0]+felddim[zoom][0]*(i<2?mauerplaetze[i]:cols)+(i<2?0:feldIndim[zoom][0]/2),mauernstartY[i]+offset[1]+felddim[zoom][1]*(i>1?mauerplaetze[i]:0),mauernSize[zoom][i/2][0],mauernSize[zoom][i/2][1]);
	}
	if (mauerplaetze[3]>-1 && mauerplaetze[3]<8 && handKarten[0]>3)
			backG.fillRect(mauernstartX[2]+offset[0]+felddim[zoom][0]*cols+feldIndim[zoom][0]/2,mauernstartY[2]+offset[1]+felddim[zoom][1]*mauerplaetze[3],mauernSize[zoom][1][0],mauernSize[zoom][1][1]); // rechte seite
	return false;
}

/**
 * Fills the info bubble. Mode 1 describes a bar building (the church gets fixed texts and triggers
 * the church preview), mode 2 a player's next wall chip, mode 0 a building on the field. The
 * bubble is then moved inside the panel and sized to its widest line.
 */
public void calcBubble(int mode, int x, int y,int art)
{	
	int bx=x,by=y;
	int s,z,bw,rows=1;
	String[] gebNames={translate("Arbeiterhütten"),translate("Arbeiterhütten"),translate("Händler"),translate("Handwerker"),
		translate("Kaufmann"),translate("Wirtshaus"),translate("Brunnen"),translate("Marktstand"),translate("Kontor"),
		translate("Fürstensitz"),translate("Versammlungshalle"),translate("Kirche")};		
	String[] h = new String[] {"","","","",""};
	if (mode==1 && art>-1)
	{
		h[0]=gebNames[art];
		h[2]=helpText[0]+": "+kosten[art]+" "+helpText[1]+", "+briefe[art]+" "+(briefe[art]>1?helpText[3]:helpText[2]);
		h[3]=helpText[4]+": "+(ertrag[art]>0?ertrag[art]+(typen[art]==2?" "+helpText[5]:typen[art]==1?" "+helpText[1]:""):"");
		h[4]=helpText[7]+": "+siegpunkte[art];
		if (art==11)
		{
		    drawKirche=true;
		    h[1]=helpText[8]+": "+kirchenStapelSize;
		    h[2]=helpText[0]+": "+7+" Gold";
			h[3]=helpText[4]+": keiner";
			h[4]=helpText[7]+": "+1;
		}
		else if (art>3) h[1]=helpText[8]+": "+gebaeudeVorrat[art-4];
		else h[1]=helpText[8]+": "+eigeneGeb[iAmId][art];
	}
	if (mode==2) // mauerinfo
	{
		h=new String[1];
		// -1 is tested after the multiple-of-3 case, which -1 does not match; chip 4 reads "Nr.4,
		// 1 Machtkarte".
		if (aktMauer[art]%3==0) h[0]=helpText[12]+aktMauer[art]+", 1 "+helpText[11];
		else if (aktMauer[art]==-1) h[0]=translate("Alle Mauern verbaut");
		else if (aktMauer[art]<5) h[0]=helpText[12]+aktMauer[art]+", 1 "+helpText[5];
		else if (aktMauer[art]>4) h[0]=helpText[12]+aktMauer[art]+", 2 "+helpText[6];		
	}
	if (mode==0) // figur auf geb: grunddaten 
	{
		if (art>10 && art<20) art=11; // figur steht auf einem kirchengebaeude: Kirche
		s=(x-feldstart[0])/felddim[zoom][0];
		z=(y-feldstart[1])/felddim[zoom][1];
		h=new String[3];
		h[0]=gebNames[art];
		h[1]=helpText[4]+": "+(ertrag[art]>0?ertrag[art]+(typen[art]==2?" "+helpText[5]:typen[art]==1?" "+helpText[1]:""):"");
		h[2]=helpText[7]+": "+siegpunkte[art];
	}
	rows=h.length;
	// A bubble near the bottom is lifted: 3 rows at y 590 on a 600-pixel panel move to 552.
	if (by+rows*12>myHeight()) by=myHeight()-(rows+1)*12;
	FontMetrics fm = backG.getFontMetrics(ImageStore.norm12Font);	
	bw=fm.stringWidth(h[0]);
	for (int i=0;i<h.length;i++)
		if (bw<fm.stringWidth(h[i])) bw = fm.stringWidth(h[i]);
	bubble.width=bw+8;
	if (x+bubble.width>myWidth()) bx=myWidth()-bubble.width;
	bubble.setAll(bx,by,150,30,h);
	bubble.setActive(true);
}

/**
 * Paints over the old image without clearing first.
 */
public void update(Graphics g) {
	paint(g);
}

/**
 * Paints in layers, later ones on top: cached field if rebuilt, background fill, field at the pan
 * offset, trade track, bottom bar, highlights, chosen target cells, dice, ticker, church previews,
 * carried items.
 */
public void paint(Graphics g) 
{	
	long t=System.currentTimeMillis();
	backG = master.getOffScreenGraphics();
	backG.setColor(Color.white);
	if (newData) drawFeld(backG);
	backG.setColor(backC);
	backG.fillRect(0,0,myWidth(),myHeight());
	if (playField!=null) { backG.drawImage(playField,offset[0],offset[1],null); drawHandelsLeiste(backG); }
	drawLeiste(backG);
	anzeigeBauMoeglichkeiten(backG);
	if (buildBrief>-1) anzeigeBriefe(buildBriefBel || phase==9);
	if (chipToMove && chipSelected>-1) anzeigeBriefe(true);
	if (toBuild==2) anzeigeMauern();
	if (chipSelected>-1 && chipToMove && toBuildZ>-1 && toBuildS>-1)
	{
		backG.setColor(farben[8]);
		backG.fillRect(feldstart[0]+offset[0]+felddim[zoom][0]*chipS,feldstart[1]+offset[1]+felddim[zoom][1]*chipZ,felddim[zoom][1],felddim[zoom][1]);					
	}
	if (buildBrief>-1 && toBuildZ>-1 && toBuildS>-1)
	{
		backG.setColor(farben[8]);
		backG.drawImage(briefImg[iAmId*5+buildBrief],feldstart[0]+offset[0]+felddim[zoom][0]*toBuildS+2+4*zoom,feldstart[1]+offset[1]+felddim[zoom][1]*toBuildZ+3,null); // baubrief
		backG.fillRect(feldstart[0]+offset[0]+felddim[zoom][0]*toBuildS,feldstart[1]+offset[1]+felddim[zoom][1]*toBuildZ,felddim[zoom][1],felddim[zoom][1]);					
	}
	drawWuerfel(backG);
	if (tickerActive) drawTicker(backG);
	if (kirchenTool.getActive() && kirchenTool.wahl>-1) 
	{
		int[] pos=new int[2];
		// A foundation value v places the church v/3 rows up and v%3 columns left of the pit; v=4
		// gives row 4, column 1.
		pos[0]=baugrube[0]-kirchenWahl[kirchenTool.wahl]/3;
		pos[1]=baugrube[1]-kirchenWahl[kirchenTool.wahl]%3;
		backG.drawImage(bauImg[33],feldstart[0]+offset[0]+felddim[zoom][0]*pos[1],feldstart[1]+offset[1]+felddim[zoom][1]*pos[0],null);	
	}
	if (drawKirche && kirchenXY[0]>-1)
		backG.drawImage(bauImg[33],feldstart[0]+offset[0]+felddim[zoom][0]*kirchenXY[1],feldstart[1]+offset[1]+felddim[zoom][1]*kirchenXY[0],null);	
	if (buildBrief>-1 || (chipSelected>-1 && chipToMove) || schiffselected==1 || (chipUpgrade>-1 && chipToUpgrade)) drawMouse(backG);	
	if (toBuild>1) drawMouseBuilding(backG);
	backG.setFont(normFont);
}


/*** Hilfsmethoden ***/

public int getBauGrafik(int typ){
	// Own buildings (types 0-3) use this seat's picture, type*4+iAmId; type 2 for seat 3 gives 11;
	// other types use type+12.
	if (typ<4) return iAmId+typ*4; // eigene gebaeude
	if (typ<8) return typ+12;
	if (typ<11) return typ+12;
	return typ+12;
}		


public void playSound(int clip)
{
	ImageStore.playClip("elasundSounds",clip);
} 

/**
 * Converts dice values 1-6 to faces 0-5 and restarts at frame 0; run advances the frames.
 */
public void playAni(int[] clip, int p)
{
	currentAni[0]=clip[0]-1; currentAni[1]=clip[1]-1;
	aniFrame=0;
}

/**
 * Builds the settings tool with heads 0, 1, 2, 4 and 7 switched off.
 */
public void initSettings() {
    boolean[] active = new boolean[COWPreferences.heads.length];
    for (int i=0;i<active.length;i++) active[i]=true;
    active[0]=false;
    active[4]=false;
    active[7]=false;
    active[1]=false;
    active[2]=false;
    settingsTool = new SettingsTool(active);
    settingsTool.setSettingsChangeListener(this);
    settingsTool.setActive(false);
    master.to.addTool(settingsTool);
}

/**
 * Loads pictures, sounds and cursors, creates the status bar, opponent panels, dialogs and bubble,
 * pans wide screens, then calls setupButtons and starts the animation thread. initialized becomes
 * true only near the end, so until then getData neither rebuilds dialogs nor shows windows.
 */
public void init(String params)
{
	gewinner=-1;
	master.to.addTool(master.buttonBar);
	master.to.addTool(master.chatTool);
	master.chatTool.setPlace(menuXY[4],menuXY[1]-52+22,menuXY[2]-menuXY[4],menuXY[5]);// chat gegenüber buttons
	
	String path = "";
	String[] menuNames = new String[]{"spielMenu.png,O","spielerName.png","statusleiste.png,O"};	
	path = "siedlerPicsNeu/menu/";
	menuImg=ImageStore.readImageSet("menuEb",path,menuNames);
	String[] menuENames = new String[]{"bg2.jpg"};	
	// Screens under 1024 pixels wide take pictures from the 800 folder.
	path = "elasundPics"+(myWidth()>=1024?"/":"/800/");
	menuEImg=ImageStore.readImageSet("menuE"+(myWidth()>=1024?"":"800"),path,menuENames);
	
	String[] soundNames = new String[]{"dice.au","getresource.wav","getnoresource.wav","buildsettlement.wav","buildstreet.wav","ertrag.wav","aufwertung.wav","playinvention.wav","nextplayer.wav","winner.wav","Mouseclick.wav" };
	path = "siedlerSounds/";
	ImageStore.readSoundSet("elasundSounds",path,soundNames);
	
	String[] userStatusNames = new String[]{"Gegnerinfo_E.png","dran.gif","hut2.gif","bgmhut.gif","geb-1.jpg","geb-2.jpg","display_kl.gif"};
	path = "siedlerPicsNeu/gegner/";
	userStatusImg=ImageStore.readImageSet("userStatusE",path,userStatusNames);

	path = "elasundPics"+(myWidth()>=1024?"/":"/800/");
	String[] figNames = new String[]{"gelb.gif","blau.gif","gruen.gif","rot.gif","Schiff.gif","gelb_rund.gif","blau_rund.gif","gruen_rund.gif","rot_rund.gif","Schiff2.gif"};
	figImg=ImageStore.readImageSet("FiguresE"+(myWidth()>=1024?"":"800"),path,figNames); 

	path = "elasundPics/karten/";
	String[] feldNames = new String[]{"gold.jpg","mk-blau.jpg","mk-rot.jpg","mk-gruen.jpg","mk-rueck.jpg"};	
	kartenImg=ImageStore.readImageSet("KartenE",path,feldNames);

	path = "elasundPics"+(myWidth()>=1024?"/":"/800/")+"geb/";
	String[] bauNames = new String[]{"26.jpg","24.jpg","28.jpg","30.jpg","22.jpg","17.jpg","21.jpg","18.jpg","20.jpg","15.jpg","16.jpg","19.jpg","6.jpg","7.jpg","9.jpg","8.jpg","5.jpg","4.jpg","31.jpg","13.jpg","1.jpg","2.jpg","3.jpg"
	,"kirche-1.jpg","kirche-2.jpg","kirche-3.jpg","kirche-4.jpg","kirche-5.jpg","kirche-6.jpg","kirche-7.jpg","kirche-8.jpg","kirche-9.jpg","kirche-b.jpg","kirche.png"};	
	// At zoom 1 the bar keeps using the small pictures.
	bauImg=ImageStore.readImageSet("bauE"+(myWidth()>=1024?"":"800"),path,bauNames);
	if (myWidth()>=1024) 
	{ 
		path = "elasundPics/800/geb/";
		bauLeisteImg=ImageStore.readImageSet("bauE800",path,bauNames);
	} else bauLeisteImg=bauImg;
			
	path = "elasundPics/geb/";
	String[] butNames = new String[]{"kirche-1.jpg","kirche-2.jpg","kirche-3.jpg","kirche-4.jpg","kirche-5.jpg","kirche-6.jpg","kirche-7.jpg","kirche-8.jpg","kirche-9.jpg"};	
	butImg=ImageStore.readImageSet("butE",path,butNames);

	path = "elasundPics"+(myWidth()>=1024?"/":"/800/")+"mauern/";
	String[] mauernNames = new String[]{"1.gif","2.gif","sp-gelb.gif","sp-blau.gif","sp-gruen.gif","sp-rot.gif","1-h.gif","2-h.gif","sp-gelb-h.gif","sp-blau-h.gif","sp-gruen-h.gif","sp-rot-h.gif","ecke-u2.gif","ecke-o1.gif","rand2.jpg","rand1.jpg","ecke-u1.gif" };
	mauernImg=ImageStore.readImageSet("mauernE"+(myWidth()>=1024?"":"800"),path,mauernNames);
	if (myWidth()>=1024) 
	{ 
		path = "elasundPics/800/mauern/";
		mauernLeisteImg=ImageStore.readImageSet("mauernE800",path,mauernNames);
	} else mauernLeisteImg=mauernImg;
	
	path = "elasundPics"+(myWidth()>=1024?"/":"/800/")+"baubriefe/";
	String[] briefNames = new String[]{"gelb-0.jpg","gelb-1.jpg","gelb-2.jpg","gelb-3.jpg","gelb-4.jpg","blau-0.jpg","blau-1.jpg","blau-2.jpg","blau-3.jpg","blau-4.jpg","gruen-0.jpg","gruen-1.jpg",
	"gruen-2.jpg","gruen-3.jpg","gruen-4.jpg","rot-0.jpg","rot-1.jpg","rot-2.jpg","rot-3.jpg","rot-4.jpg","0-klein.gif","1-klein.gif","2-klein.gif","3-klein.gif","4-klein.gif"};
	briefImg=ImageStore.readImageSet("briefE",path,briefNames); 
    

	System.err.println("nach dem wait."+System.currentTimeMillis());	
	path = "staedteURPics/";
	String[] end= { "zahlenwuerfel/eins_","zahlenwuerfel/zwei_","zahlenwuerfel/drei_","zahlenwuerfel/vier_","zahlenwuerfel/fuenf_","zahlenwuerfel/sechs_" };
	String[] end2 = { "0006.gif","0008.gif","0010.gif","0012.gif","0014.gif","0016.gif","0018.gif","0020.gif","0022.gif","0024.gif","0026.gif","0028.gif" };
	// Six dice faces with twelve animation frames each.
	w_ani = ImageStore.readImageSetArray("w_ani_elasund", path, end, end2);
	
	String[] cursorNames = new String[] {"mouse_simple.gif","mouse_fire.gif","mouse_wuerfel.gif","sanduhr.gif","cursor6.gif","mouse-bau.gif","mouse-brief.gif","mouse-upgrade.gif",
			"mouse-weg.gif","mouse-hin.gif","cursor6_weiss.gif"};
	path = "elasundPics/mouse/";
	Image[] cursorImg = ImageStore.readImageSet("cursorE",path,cursorNames);
	int[][] ps=new int[][] {{3,3},{6,6},{14,14},{18,18},{18,18},{10,10},{6,6},{6,6},{6,6},{6,6},{18,18}};
	String[] cn  =new String[] {"Hand","brennenderFinger","Wuerfel","Sanduhr","Pirat","Bauen","Brief","Upgrade","Weg","Hin","Schiff"};
	// Each cursor gets its picture, hotspot and name; the index order is what setCursor uses.
	for (int i=0;i<cursorNames.length;i++)
		loewencursor[i] = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg[i], hotSpot(cursorImg[i], ps[i]), cn[i]);
	
	path = "elasundPics/mouseOver/";
	String[] mONames = new String[]{"kopfzeile.jpg"};	
	mouseOverImg=ImageStore.readImageSet("mOE",path,mONames);
	String[] statNam = new String[]{"siegpkt","handelspkt","geld","macht-blau","macht-rot","macht-gruen","ablage"};
	String[] bubNam = new String[]{translate("Siegpunkte"),translate("Handelspunkte"),translate("Anzahl Münzen"),translate("Anzahl blaue Machtkarten"),translate("Anzahl rote Machtkarten"),translate("Anzahl grüne Machtkarten"),translate("Ablagestapelhöhe")};
	statusBar=new StatusBar();
    statusTool = new StatusTool[7];
    statusBar.setOff(4,3);
	for (int i=0;i<statusTool.length;i++)
    {
        statusTool[i]=new StatusTool(statNam[i],0);
        statusBar.append(statusTool[i],i,0);
    }
    for (int i=0;i<bubNam.length;i++) statusTool[i].setBubbleText(bubNam[i]);
	statusBar.setActive(true);
    master.to.addTool(statusBar);
	statusBar.setPlace(menuXY[0]+menuXY[4],myHeight()-30,menuXY[2]-menuXY[0]-menuXY[4],30);
		
	for (int i=0;i<3;i++) 
	{
		users[i]=new UserDisplay(i);
		((UserDisplay)users[i]).init();
		master.to.addTool((UserDisplay)users[i]);
		((UserDisplay)users[i]).setActive(true);	
	}

	userBox = new UserHeadTool();
	userBox.setActive(true);
	userBox.setPlace(menuXY[0]+4+11,menuXY[1]-25-87,87,87);
	master.to.addTool(userBox);
	
	initWindows(this,4);

	info=new TextTool(ImageStore.getImageSet("dialog"),null,translate("Spielverlauf"),"",270,170,170,220);
	info.construct(master);
	info.setId(17);
	info.setDialogListener(this);
	info.setHeadLine("Nix");
	info.setActive(false);
	info.setCloseable(false);
	master.to.addTool(info);
	info.addTextButton("OK",20);
	
	infoMatrix = new MatrixTool(260,190,270,20,null);
	infoMatrix.construct(master);
	infoMatrix.setDialogListener(this);
	infoMatrix.setHeadLine(translate("Erträge"));
	infoMatrix.setActive(false);
	infoMatrix.setCloseable(false);
	master.to.addTool(infoMatrix);
	infoMatrix.addTextButton("OK",110);
	
// The cancel and dice dialogs are smaller; each dialog is vertically centred on tall screens.
for (int i=0;i<aktion.length;i++)
	{
		if (i==0 || i==4) aktion[i] = new InfoTool(ImageStore.getImageSet("dialog"),5,224+(myHeight()-600)/2,130,140);
		else if (i==3) aktion[i] = new InfoTool(ImageStore.getImageSet("dialog"),5,184+(myHeight()-600)/2,196,280);
		else aktion[i] = new InfoTool(ImageStore.getImageSet("dialog"),5,184+(myHeight()-600)/2,192,230);
		aktion[i].construct(master);
		aktion[i].setId(1+i);
		aktion[i].setDialogListener(this);
		aktion[i].setCloseable(false);
		if (i==0) aktion[i].setHeadLine(translate("Würfeln"));
		if (i==1) aktion[i].setHeadLine(translate("1-2x Bauen"));
		if (i==2) aktion[i].setHeadLine(translate("1 Baubriefaktion"));
		if (i==3) aktion[i].setHeadLine(translate("1 Sonderaktion"));
		if (i==4) aktion[i].setHeadLine(translate("Abbrechen"));
		aktion[i].setActive(false);
		master.to.addTool(aktion[i]);
		if (i==0) aktion[i].addTextButton("Würfeln",20,60);
		else if (i==4) aktion[i].addTextButton("Abbruch",20,60);
		else if (i==1) 
		{ 
			aktion[i].addTextButton("Gebäude bauen",12,60);
			aktion[i].addTextButton("Kirche bauen",12,104);
			aktion[i].addTextButton("Stadtmauer bauen",12,148);
			aktion[i].addTextButton("Beenden",12,192);
		}
		else if (i==2) 
		{
			aktion[i].addTextButton("2 Geld nehmen",12,60);
			aktion[i].addTextButton("Baubrief setzen",12,104);
			aktion[i].addTextButton("Baubr. bel. setzen",12,148);
		}
		else if (i==3) 
		{
			aktion[i].addTextButton("2 Geld nehmen",12,192);
			aktion[i].addTextButton("Baubr. bel. setzen",12,148);
			aktion[i].addTextButton("Baubrief aufwerten",12,60);
			aktion[i].addTextButton("Baubrief versetzen",12,104);
			aktion[i].addTextButton("Beenden",12,236);
		}
	}
	
	int[][] butKor={{0,30},{60,30}};
	kirchenTool = new ElasundKirchenTool(ImageStore.getImageSet("dialog"),5,150,170,220,butImg,butKor); // id=6
	kirchenTool.construct(master);
	kirchenTool.setId(6);
	kirchenTool.setDialogListener(this);
	kirchenTool.setElasundBoard(this);
	kirchenTool.setHeadLine(translate("Kirche"));
	kirchenTool.setInfo(0,translate("Grundstein auswählen!"));
	kirchenTool.setCloseable(false);

	kirchenTool.setActive(false);
	kirchenTool.commit=kirchenTool.addTextButton("OK, bauen!",20,164);
	master.to.addTool(kirchenTool);
	
	kartenTool = new ElasundKartenTool(ImageStore.getImageSet("dialog"),5,150,250,290,kartenImg,anzMitSpieler); // id=5
	kartenTool.construct(master);
	kartenTool.setId(5);
	kartenTool.setDialogListener(this);
	kartenTool.setElasundBoard(this);
	kartenTool.setHeadLine(translate("Kartenauswahl"));
	kartenTool.setActive(false);
	kirchenTool.setCloseable(false);

	kartenTool.commit=kartenTool.addTextButton("OK!",20,234);
	kartenTool.ende=kartenTool.addTextButton("Abbrechen",100,234);
	master.to.addTool(kartenTool);
	
	bubble = new BubbleTool();
	bubble.setId(400);
	bubble.setActive(false);
	master.to.addTool(bubble);
	initText(new String("elasundPics/"));
	System.err.println("ende.");
	// Wide screens start panned so the larger field fits.
	if (myWidth()>=1024) { offset[0]=-100; offset[1]=-45; }
	else offset[0]=offset[1]=0;
	master.repaint();
	setupButtons();
	start();
	verlassen=false;
	initialized=true;	
	requestSpielTool();
	setUserData();
	if (tutorialPack!=null) tutorialPack.reset();
}
	
/**
 * Panel for one opponent seat, showing name, turn lamp, score, trade points, card count, letters,
 * own buildings and next wall chip from the board's shared arrays.
 */
class UserDisplay extends BaseGameBoard.UserDisplay
{
    StatusTool[] userStats;
    
	public UserDisplay(int n)
	{
        nr=n;
    }

    /**
     * Places the panel at userkor[nr] and creates its three status fields, active only for seats
     * that are in play.
     */
    public void init(){
        userBild=new UserHeadTool();
        userBild.setActive(true);
        userBild.setPlace(21,-87,87,87);
        add(userBild);
		this.setPlace(userkor[nr][0],userkor[nr][1],131,127);
		String[] userStatusNames = new String[]{"siegpkt","handelspkt","kartenAnzahl"};
		String[] bubNam = new String[]{translate("Siegpunkte"),translate("Handelspunkte"),translate("Anzahl Karten")};
        userStats = new StatusTool[userStatusNames.length];
        for (int i=0;i<userStatusNames.length;i++)
        {
            userStats[i]=new StatusTool(userStatusNames[i],6+(i%2)*64,31+(i/2)*32);
            add(userStats[i]);
            if (spielernr<anzMitSpieler) userStats[i].setActive(true);
            else userStats[i].setActive(false);
        }
        for (int i=0;i<bubNam.length;i++) userStats[i].setBubbleText(bubNam[i]);
        validate();
	}
    /**
     * Same score formula as the main status bar.
     */
    public void setStatus(){
		if (!initialized) return;
        userStats[0].setValue(punkte[spielernr]+(handelsPunkte[spielernr]-1)/2);
        userStats[1].setValue(handelsPunkte[spielernr]);
        userStats[2].setValue(anzKarten[spielernr]);
    }
	
	/**
	 * A click on the wall chip area opens the wall bubble; adding the panel position turns panel
	 * coordinates into board coordinates.
	 */
	public void mouseDown(int xx, int yy)
	{
		if (xx>86 && xx<118 && yy>95 && yy<111) 
		{
			int mode=2;
			int art=spielernr;
		    calcBubble(mode,x+xx,y+yy,art);
    	    bubble.setActive(true);				
		}
	}
	
	/**
	 * Draws nothing for inactive panels, empty seats or before init.
	 */
	public void paint(Graphics g)
	{ 
		if (!getActive()) return;
		if (spielernr>=anzMitSpieler || spielernr<0 || !initialized) return;
		g.drawImage(userStatusImg[0],0,0,null);
		if (spielernr>-1)
		{
			g.setColor(farben[spielernr]);
			g.setFont(ElasundBoard.this.fortFont);
			g.drawString(name,60-g.getFontMetrics().stringWidth(name)/2,22);
			g.setFont(ImageStore.info14Font);
			if (spielernr>=0) drawSizedBorderdString(g,farben[spielernr],Color.black,name,60,21,110,true);
			else {
				g.setColor(farben[spielernr]);
				g.drawString(name,60-g.getFontMetrics().stringWidth(name)/2,21);
			}
			// The lamp blinks with the turn lamp of the bottom bar.
			if (spielernr==currentPlayer && sblink) g.drawImage(userStatusImg[1],44-g.getFontMetrics().stringWidth(name)/2,6,13,19,null);
			for (int i=0;i<5;i++) { if (baubriefe[spielernr][i]>0) g.drawImage(briefImg[20+i],6+i*15,95,15,17,null); }
			// Own building types 3 and 2 appear as small pictures 5 and 4.
			for (int i=0;i<2;i++) { if (eigeneGeb[spielernr][3-i]>0) g.drawImage(userStatusImg[5-i],70+i*30,63,null); }
		    if (aktMauer[spielernr]<10 && aktMauer[spielernr]>-1)
            {
				int m=0;
				if (aktMauer[spielernr]>4) m++;
				if (aktMauer[spielernr]%3==0) m=2+spielernr;
				// Wall chip picture chosen as in drawLeiste, scaled to 32x16.
				g.drawImage(mauernImg[m],86,95,32,16,null);
			}
		}
	}
 }

}
