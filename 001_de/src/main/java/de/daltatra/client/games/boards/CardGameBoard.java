/*
 * Client board for a two-player card game: init builds the fixed buttons and all dialog tools
 * once, getData stores the state arrays from server messages, paint draws them, and clicks and
 * button presses become outgoing messages. A 104 message goes through openTool, which finds a tool
 * by simple class name in tools, hands it the message arguments and shows it. A button pressed
 * inside such a tool comes back through buttonPressed, which asks answer for the reply and sends
 * it under the same tool name. Board clicks are tried in mouseDown against the hand cards, then
 * the offered play places, then the grid, where fieldClick routes them to whichever selection tool
 * is open. A background thread started in init polls twice a second to show a delayed info bubble.
 */
package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.CardGameTradeListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.games.tools.CardGameBarbarenTool;
import de.daltatra.client.games.tools.CardGameBaseTool;
import de.daltatra.client.games.tools.CardGameBigTradeShipTool;
import de.daltatra.client.games.tools.CardGameBuildingChooseLeistenTool;
import de.daltatra.client.games.tools.CardGameBuildingChooseTool;
import de.daltatra.client.games.tools.CardGameCardHWZunftTool;
import de.daltatra.client.games.tools.CardGameCardInfoTool;
import de.daltatra.client.games.tools.CardGameCardNiederlassungTool;
import de.daltatra.client.games.tools.CardGameCardTool;
import de.daltatra.client.games.tools.CardGameCardTransferTool;
import de.daltatra.client.games.tools.CardGameCardTurnTool;
import de.daltatra.client.games.tools.CardGameCardWagnerTool;
import de.daltatra.client.games.tools.CardGameDuellFuerstDeckChooserTool;
import de.daltatra.client.games.tools.CardGameDuellSetChooserTool;
import de.daltatra.client.games.tools.CardGameFreeBuildTool;
import de.daltatra.client.games.tools.CardGameGauklerTool;
import de.daltatra.client.games.tools.CardGameHaendlerTool;
import de.daltatra.client.games.tools.CardGameInfoDisplayTool;
import de.daltatra.client.games.tools.CardGameJokerUseTool;
import de.daltatra.client.games.tools.CardGameKundschafterTool;
import de.daltatra.client.games.tools.CardGameLandschaftTool;
import de.daltatra.client.games.tools.CardGameRSArtTool;
import de.daltatra.client.games.tools.CardGameRSDisplayTool;
import de.daltatra.client.games.tools.CardGameRsChooseTool;
import de.daltatra.client.games.tools.CardGameSpaeherTool;
import de.daltatra.client.games.tools.CardGameSpaehturmTool;
import de.daltatra.client.games.tools.CardGameStapelTool;
import de.daltatra.client.games.tools.CardGameStartSwapTool;
import de.daltatra.client.games.tools.CardGameStatsTool;
import de.daltatra.client.games.tools.CardGameTradeTool;
import de.daltatra.client.games.tools.CardGameTriumphTool;
import de.daltatra.client.games.tools.CardGameUnruhenTool;
import de.daltatra.client.games.tools.CardGameZehntscheuerTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleListener;
import de.daltatra.client.tool.CardGameOverlayTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Board of the two player card game (server ids 86 to 90). Each player has a principality of cards
 * (field), resources (rs), hand cards and stacks; the server sends the state, the board draws it
 * and sends the moves as typ 100 [Integer act, int[] payload].
 *
 * Server messages (after the class name):
 * 100 start [int[][] pdat, Integer serverId, int[] stapelsetup]
 * 101 state [String name0, String name1, Integer phase, Integer iAmId, Integer currentPlayer,
 *     int[][][] field, int[][] rs, int[] wurf, int[][][] playerdat, int[][][] stapel,
 *     int[][] statusInfo, Boolean openStacks, int[] executeCard, int[][] kurs]
 * 102 [int[][][] playPlaces], 103 [Integer phase], 109 [Integer winner],
 * 200 [int[] zahlGefallen, int[] spezialGefallen, Integer seherin] for the statistics.
 * 104 [String tool, arguments...] opens the tool of that class name (e.g. "CardGameJokerUseTool")
 *     with the arguments of its setters (ints as Integer): Barbaren int[][] barbAnz; BigTradeShip
 *     int[] coord, player; BuildingChoose and BuildingChooseLeisten toChoose, int[][] chooseable;
 *     CardHWZunft typ, x, y, value; CardInfo card; CardNiederlassung typ, pl, f, s; CardTransfer
 *     typ, pl, f, s, player; CardTurn typ, pl, f, s; CardWagner td1, td2, turnMode;
 *     DuellFuerstDeckChooser and DuellSetChooser String[] sets; FreeBuild toBuild, x, y, card;
 *     Gaukler player; Haendler gold, r; JokerUse and Kundschafter toBuild, i, j; Landschaft int[][]
 *     toChoose; RSArt typ, int[] counts, player; RsChoose the nine of setToChoose; Spaeher x, y,
 *     status, player; Spaehturm int[] schutz; StartSwap none; Triumph toBuild, anz; Unruhen gold;
 *     Zehntscheuer int[] anz, player; CardGameOverlayTool String[] bubbles, int[] cards, pos.
 * A button of an open tool answers 104 [String tool, String button, int[] answer], the answer being
 * the tool's getSendData, getToSend or getChosen (the set's key for the duel choosers, empty for
 * Haendler, Spaehturm, Unruhen); StartSwap sends its two places itself as typ 100 [31, places].
 * A click on a place of the principality goes to the open BuildingChoose, Landschaft, StartSwap,
 * RsChoose, CardHWZunft or CardWagner tool.
 * A field card row is {card, x, y, number, resources, type, ..., resource kind (8), ..., info (10)};
 * a stapel entry is {size, back, first card}; a play place packs (x+100) | (y+100) << 10;
 * kurs holds per player the trade rate of each of the six resources.
 */
public class CardGameBoard extends BaseGameBoard implements ClientPanel, Runnable, DialogListener, BubbleListener,
		CardGameTradeListener, OverlayListener {

	/**
	 * Action codes sent as the first element of a typ 100 message by sendAction.
	 */
	public static final int ACT_WEITER = 1, ACT_WUERFELN = 2, ACT_SPIELEN = 10, ACT_ABWERFEN = 11, ACT_STAPEL = 12,
			ACT_HANDEL = 20;

	/** card sizes {w,h}: 0 large, 1 medium, 2 small, 3 field, 4 overlay strip */
	public static int[][] felddim = { { 180, 252 }, { 136, 136 }, { 80, 112 }, { 60, 84 }, { 50, 70 } };
	/** per card+1: resources needed, symbols, and per server id the cards discarded directly */
	public static int[][] costs = new int[300][0];
	public static int[][] cardAtts = new int[300][0];
	public static int[][] directDiscard = new int[5][0];

	/**
	 * Each 101 message replaces the whole array; it is indexed by player, then by card row.
	 */
	public int[][][] field = new int[2][0][11];
	/**
	 * uebernahme reads the first tradeTool.size entries of a player's row as that player's stock.
	 */
	public int[][] rs = new int[2][8];
	int[][] kurs = new int[2][6];
	public int[] wurf = new int[2];
	public int[][] barbAnz = new int[2][2];
	public int[][] wettstreit = new int[2][3];
	int[][][] playerdat = new int[2][11][0];
	int[][][] playPlaces = new int[2][0][0];
	int[][][] stapel = new int[2][20][3];
	int[] stapelsetup = new int[10];
	int[][] statusInfo = new int[2][10];
	int[] executeCard = { -100 };
	boolean openStacks = false;
	int phase = 0;
	int currentPlayer = 0;
	String[] spielerName = { "", "" };

	public String[][] sonstText = texts(22, 20), cardText = texts(300, 6), cardAnText = texts(300, 6),
			ereignisText = texts(100, 11);
	public Image[] rsImg, zahlImg, ereignisImg;
	public Image[][] feldImg, symImg;
	public Color glowCol = new Color(255, 255, 0, 96), glowCol3 = new Color(240, 230, 200);

	/**
	 * run shows the delayed bubble only while bubbleCard is above -1, and passes bubbleCard - 1 to
	 * the info tool.
	 */
	public int bubbleCard = -1, bubbleSleeper = Integer.MAX_VALUE, seX, seY;
	/**
	 * run measures the rest time against this timestamp; while it is 0, no delayed bubble appears.
	 */
	public long lastMove = 0;
	public boolean noActionCardPlay = false;
	public CardGameInfoDisplayTool bubbleInfo;

	/**
	 * Cached mirror board built by getUs; each 101 clears it so the next call shares the new
	 * stapel array.
	 */
	CardGameBoard us;
	CardGameStapelTool stapelTool;
	CardGameCardTool cardTool;
	CardGameTradeTool tradeTool;
	CardGameStatsTool stats;
	CardGameRSDisplayTool[] rsDisplay = new CardGameRSDisplayTool[2];
	/** the tools of message 104 by class name */
	Hashtable tools = new Hashtable();
	CardGameBarbarenTool barbaren;
	CardGameBigTradeShipTool bigTradeShip;
	CardGameBuildingChooseTool buildingChoose;
	CardGameBuildingChooseLeistenTool leisten;
	CardGameCardHWZunftTool hwZunft;
	CardGameCardInfoTool cardInfo;
	CardGameCardNiederlassungTool niederlassung;
	CardGameCardTransferTool transfer;
	CardGameCardTurnTool turn;
	CardGameCardWagnerTool wagner;
	CardGameDuellFuerstDeckChooserTool duellFuerst;
	CardGameDuellSetChooserTool duellSet;
	CardGameFreeBuildTool freeBuild;
	CardGameGauklerTool gaukler;
	CardGameHaendlerTool haendler;
	CardGameJokerUseTool jokerUse;
	CardGameKundschafterTool kundschafter;
	CardGameLandschaftTool landschaft;
	CardGameRSArtTool rsArt;
	CardGameRsChooseTool rsChoose;
	CardGameSpaeherTool spaeher;
	CardGameSpaehturmTool spaehturm;
	CardGameStartSwapTool startSwap;
	CardGameTriumphTool triumph;
	CardGameUnruhenTool unruhen;
	CardGameZehntscheuerTool zehntscheuer;
	CardGameOverlayTool overlay;
	TextButtonTool weiter, wuerfeln, stapelKnopf, handelKnopf, statistikKnopf;
	/**
	 * Index into hand(), -1 when no card is selected; reset by every 101 because the hand may have
	 * changed.
	 */
	int selectedHand = -1;
	/**
	 * Volatile because run reads them on its own thread.
	 */
	volatile boolean quit = false, initialized = false;
	volatile Thread thread;

	/** places of a clickable card of the principality, rows -2..2 per player */
	int cellW = 60, cellH = 64;

	/**
	 * An inner class, so each place knows its board: a rectangle of a dialog or overlay that shows
	 * the bubble of card id while the mouse is on it.
	 */
	public class BubblePlace {
		int id, errId, x, y, w, h;

		public BubblePlace(int id, int errId, int x, int y, int w, int h) {
			this.id = id;
			this.errId = errId;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public boolean contains(int px, int py) {
			// The bounds are half-open, so two places sharing an edge never both match.
			return px >= x && py >= y && px < x + w && py < y + h;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Filled with empty strings so that paintCard's length() check works before any text is
	 * loaded.
	 */
	static String[][] texts(int n, int m) {
		String[][] ret = new String[n][m];
		for (int i = 0; i < n; i++)
			java.util.Arrays.fill(ret[i], "");
		return ret;
	}

	/**
	 * Only stores the client and sizes users for two players; all tools are created later in init.
	 */
	public void construct(Client master) {
		this.master = master;
		users = new UserDisplay[2];
	}

	public void init(String params) {
		gewinner = -1;
		master.to.addTool(master.buttonBar);
		master.to.addTool(master.chatTool);
		// The chat sits at the bottom left and ends at x 310, just left of the hand cards, which
		// start at x 330.
		master.chatTool.setPlace(10, myHeight() - 130, 300, 120);
		String[] rsNames = { "holz.png", "lehm.png", "wolle.png", "getreide.png", "erz.png", "gold.png", "joker.png",
				"status.png" };
		// These images are indexed by resource number, and tradeTool gets the same array.
		rsImg = ImageStore.readImageSet("cardRs", "kartenPics/rohstoffe/", rsNames);
		String[] zahlNames = { "1.png", "2.png", "3.png", "4.png", "5.png", "6.png" };
		zahlImg = ImageStore.readImageSet("cardZahl", "kartenPics/zahlen/", zahlNames);
		String[] ereigNames = new String[10];
		for (int i = 0; i < ereigNames.length; i++)
			ereigNames[i] = "ereignis" + i + ".png";
		ereignisImg = ImageStore.readImageSet("cardEreignis", "kartenPics/ereignis/", ereigNames);
		feldImg = new Image[3][];
		String[] sizes = { "gross/", "mittel/", "klein/" };
		// One file per cardText row, so feldImg[s][id + 1] lines up with cardText[id + 1].
		String[] cardNames = new String[cardText.length];
		for (int i = 0; i < cardNames.length; i++)
			cardNames[i] = "karte" + i + ".png";
		for (int s = 0; s < 3; s++)
			feldImg[s] = ImageStore.readImageSet("cardFeld" + s, "kartenPics/" + sizes[s], cardNames);
		symImg = new Image[][] { ImageStore.readImageSet("cardSym", "kartenPics/symbole/",
				new String[] { "sieg.png", "handel.png", "staerke.png", "ritter.png", "fortschritt.png" }) };

		initWindows(this, 2);

		bubbleInfo = new CardGameInfoDisplayTool(0, 0);
		bubbleInfo.construct(master);
		bubbleInfo.setCardGameBoard(this);
		bubbleInfo.setId(400);
		bubbleInfo.setActive(false);
		master.to.addTool(bubbleInfo);

		int bx = myWidth() - 250;
		// The five buttons stack upward 35 pixels apart; their ids run from 21 to 25.
		weiter = button(bx, myHeight() - 160, "Weiter", 21);
		wuerfeln = button(bx, myHeight() - 195, "Würfeln", 22);
		stapelKnopf = button(bx, myHeight() - 230, "Stapel", 23);
		handelKnopf = button(bx, myHeight() - 265, "Handel", 24);
		statistikKnopf = button(bx, myHeight() - 300, "Statistik", 25);

		stapelTool = new CardGameStapelTool(myWidth() - 380, 40, 190, 500);
		stapelTool.construct(master);
		stapelTool.setCardGameBoard(this);
		stapelTool.setId(31);
		stapelTool.setDialogListener(this);
		stapelTool.initButtons();
		stapelTool.reset = stapelTool.addTextButton("Zurück", 10);
		stapelTool.commit = stapelTool.addTextButton("OK", 100);
		stapelTool.build = stapelTool.addTextButton("Bauen", 100);
		stapelTool.setActive(false);
		master.to.addTool(stapelTool);

		cardTool = new CardGameCardTool(200, 100, 400, 300);
		cardTool.construct(master);
		cardTool.setCardGameBoard(this);
		cardTool.setId(32);
		cardTool.setDialogListener(this);
		cardTool.reset = cardTool.addTextButton("Abbrechen", 10);
		cardTool.commit = cardTool.addTextButton("Ausspielen", 140);
		cardTool.discard = cardTool.addTextButton("Abwerfen", 270);
		cardTool.setActive(false);
		master.to.addTool(cardTool);

		tradeTool = new CardGameTradeTool(myWidth() / 2 - 150, 100, 6);
		tradeTool.construct(master);
		tradeTool.setTradeListener(this);
		tradeTool.setCardImgs(rsImg);
		tradeTool.setId(33);
		tradeTool.setActive(false);
		master.to.addTool(tradeTool);

		stats = new CardGameStatsTool();
		stats.construct(master);
		stats.setDialogListener(this);
		stats.setId(34);
		stats.setCloseable(true);
		stats.setActive(false);
		master.to.addTool(stats);

		for (int i = 0; i < 2; i++) {
			rsDisplay[i] = new CardGameRSDisplayTool(0, 0);
			rsDisplay[i].construct(master);
			rsDisplay[i].setCardGameBoard(this);
			rsDisplay[i].setSpielerId(i);
			rsDisplay[i].setPlace(myWidth() - 110, i == 0 ? myHeight() / 2 + 10 : 40);
			rsDisplay[i].setActive(true);
			master.to.addTool(rsDisplay[i]);
		}

		barbaren = new CardGameBarbarenTool(null, myWidth() - 250, 40, 130, 110);
		tool(barbaren);
		bigTradeShip = new CardGameBigTradeShipTool(10, 10, 300, 140);
		bigTradeShip.reset = bigTradeShip.addTextButton("Zurück", 0);
		bigTradeShip.commit = bigTradeShip.addTextButton("OK", 0);
		tool(bigTradeShip);
		buildingChoose = new CardGameBuildingChooseTool(10, 10, 370, 200);
		buildingChoose.reset = buildingChoose.addTextButton("Zurück", 0);
		buildingChoose.commit = buildingChoose.addTextButton("OK", 0);
		tool(buildingChoose);
		leisten = new CardGameBuildingChooseLeistenTool(10, 10, 370, 100);
		leisten.reset = leisten.addTextButton("Zurück", 0);
		leisten.commit = leisten.addTextButton("OK", 0);
		tool(leisten);
		hwZunft = new CardGameCardHWZunftTool(10, 10, 420, 340);
		hwZunft.cancel = hwZunft.addTextButton("Abbrechen", 0);
		hwZunft.resi = hwZunft.addTextButton("Karten", 0);
		hwZunft.rs = hwZunft.addTextButton("Rohstoff", 0);
		hwZunft.commit = hwZunft.addTextButton("OK", 0);
		tool(hwZunft);
		niederlassung = new CardGameCardNiederlassungTool(10, 10, 420, 270);
		niederlassung.cancel = niederlassung.addTextButton("Abbrechen", 0);
		niederlassung.side1 = niederlassung.addTextButton("Seite 1", 0);
		niederlassung.side2 = niederlassung.addTextButton("Seite 2", 0);
		niederlassung.side3 = niederlassung.addTextButton("Seite 3", 0);
		tool(niederlassung);
		transfer = new CardGameCardTransferTool(10, 10, 300, 220);
		transfer.cancel = transfer.addTextButton("Abbrechen", 0);
		transfer.side0 = transfer.addTextButton("Seite 1", 0);
		transfer.side1 = transfer.addTextButton("Seite 2", 0);
		tool(transfer);
		turn = new CardGameCardTurnTool(10, 10, 420, 300);
		turn.cancel = turn.addTextButton("Abbrechen", 0);
		turn.side1 = turn.addTextButton("Seite 1", 0);
		turn.side2 = turn.addTextButton("Seite 2", 0);
		turn.side3 = turn.addTextButton("Seite 3", 0);
		turn.up = turn.addTextButton("Hoch", 270, 140);
		turn.down = turn.addTextButton("Runter", 270, 180);
		tool(turn);
		wagner = new CardGameCardWagnerTool(10, 10, 460, 350);
		wagner.cancel = wagner.addTextButton("Abbrechen", 0);
		wagner.trade = wagner.addTextButton("Tauschen", 0);
		wagner.move = wagner.addTextButton("Verschieben", 0);
		wagner.commit = wagner.addTextButton("OK", 0);
		tool(wagner);
		duellFuerst = new CardGameDuellFuerstDeckChooserTool(10, 10, 300, 100);
		tool(duellFuerst);
		duellSet = new CardGameDuellSetChooserTool(10, 10, 300, 100);
		tool(duellSet);
		freeBuild = new CardGameFreeBuildTool(10, 10, 300, 230);
		freeBuild.bau = freeBuild.addTextButton("Bauen", 0);
		freeBuild.ablage = freeBuild.addTextButton("Ablegen", 0);
		tool(freeBuild);
		gaukler = new CardGameGauklerTool(10, 10, 300, 180);
		gaukler.reset = gaukler.addTextButton("Zurück", 0);
		gaukler.commit = gaukler.addTextButton("OK", 0);
		tool(gaukler);
		haendler = new CardGameHaendlerTool(10, 10, 340, 110);
		haendler.pay0 = haendler.addTextButton("Zahle 0", 0);
		haendler.pay1 = haendler.addTextButton("Zahle 1", 0);
		haendler.pay2 = haendler.addTextButton("Zahle 2", 0);
		tool(haendler);
		jokerUse = new CardGameJokerUseTool(10, 10, 300, 110);
		jokerUse.look = jokerUse.addTextButton("Ansehen", 0);
		jokerUse.normal = jokerUse.addTextButton("Normal", 0);
		tool(jokerUse);
		kundschafter = new CardGameKundschafterTool(10, 10, 300, 110);
		kundschafter.look = kundschafter.addTextButton("Ansehen", 0);
		kundschafter.normal = kundschafter.addTextButton("Normal", 0);
		tool(kundschafter);
		landschaft = new CardGameLandschaftTool(10, 10, 300, 220);
		landschaft.reset = landschaft.addTextButton("Zurück", 0);
		landschaft.commit = landschaft.addTextButton("OK", 0);
		tool(landschaft);
		rsArt = new CardGameRSArtTool(10, 10, 300, 210);
		rsArt.reset = rsArt.addTextButton("Zurück", 0);
		rsArt.commit = rsArt.addTextButton("OK", 0);
		tool(rsArt);
		rsChoose = new CardGameRsChooseTool(10, 10, myWidth() - 140, 110);
		rsChoose.reset = rsChoose.addTextButton("Zurück", 0);
		rsChoose.commit = rsChoose.addTextButton("OK", 0);
		tool(rsChoose);
		spaeher = new CardGameSpaeherTool(10, 10, 440, 110);
		spaeher.cancel = spaeher.addTextButton("Abbrechen", 0);
		spaeher.ereig = spaeher.addTextButton("Ereignis", 0);
		spaeher.hand = spaeher.addTextButton("Handkarte", 0);
		spaeher.draw = spaeher.addTextButton("Ziehen", 0);
		tool(spaeher);
		spaehturm = new CardGameSpaehturmTool(10, 10, 300, 110);
		spaehturm.dice = spaehturm.addTextButton("Würfeln", 0);
		tool(spaehturm);
		startSwap = new CardGameStartSwapTool(10, 10, 300, 110);
		startSwap.end = startSwap.addTextButton("Fertig", 0);
		tool(startSwap);
		triumph = new CardGameTriumphTool(10, 10, 350, 110);
		triumph.rs = triumph.addTextButton("Rohstoff", 0);
		triumph.rs1 = triumph.addTextButton("Rohstoff 1", 0);
		triumph.triumph = triumph.addTextButton("Triumph", 0);
		tool(triumph);
		unruhen = new CardGameUnruhenTool(10, 10, 300, 110);
		unruhen.pay = unruhen.addTextButton("Zahlen", 0);
		unruhen.destroy = unruhen.addTextButton("Zerstören", 0);
		tool(unruhen);
		zehntscheuer = new CardGameZehntscheuerTool(10, 10, 320, 180);
		zehntscheuer.reset = zehntscheuer.addTextButton("Zurück", 0);
		zehntscheuer.commit = zehntscheuer.addTextButton("OK", 0);
		tool(zehntscheuer);
		cardInfo = new CardGameCardInfoTool(0, 0, 0, 0);
		cardInfo.construct(master);
		cardInfo.setCardGameBoard(this);
		cardInfo.setPlace(10, 10);
		// cardInfo is set up by hand because it needs setPlace; addTool still registers it by name
		// for 104.
		addTool(cardInfo);
		overlay = new CardGameOverlayTool();
		overlay.construct(master);
		overlay.setCardGameBoard(this);
		overlay.setOverlayListener(this);
		overlay.setPlace(10, (myHeight() - 140) / 2 + 10, 150, 90);
		addTool(overlay);

		// initText and setupButtons run before initialized is set, while the thread already runs.
		initText("kartenPics/");
		setupButtons();
		quit = false;
		thread = new Thread(this);
		thread.start();
		// Set last, so getData refreshes buttons and repaints only after every tool above exists.
		initialized = true;
		requestSpielTool();
		master.repaint();
	}

	/** a tool of message 104, hidden until the server opens it */
	void tool(CardGameBaseTool t) {
		t.construct(master);
		t.setCardGameBoard(this);
		addTool(t);
	}

	/**
	 * The key is the simple class name, the same string openTool looks up and buttonPressed sends
	 * back.
	 */
	void addTool(BaseTool t) {
		t.setActive(false);
		master.to.addTool(t);
		tools.put(t.getClass().getSimpleName(), t);
	}

	TextButtonTool button(int x, int y, String text, int id) {
		// Buttons are 120 wide, show translated text and report presses to this board.
		TextButtonTool b = new TextButtonTool(x, y, 120, translate(text), false);
		b.construct(master);
		b.setId(id);
		b.setButtonListener(this);
		b.setActive(true);
		master.to.addTool(b);
		return b;
	}

	/**
	 * Clearing thread also ends run, because run loops only while thread is its own thread; after
	 * a new init, an old loop still running stops for the same reason.
	 */
	public void stop() {
		quit = true;
		thread = null;
	}

	/** repaints while bubbles and blinking need it */
	public void run() {
		while (!quit && thread == Thread.currentThread()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// The bubble appears once more than a second has passed since lastMove; with the 500
			// ms sleep, that is 1 to 1.5 s later.
			if (lastMove > 0 && System.currentTimeMillis() - lastMove > 1000 && bubbleInfo != null
					&& bubbleCard > -1 && !bubbleInfo.getActive()) {
				bubbleInfo.setInfo(bubbleCard - 1);
				bubbleInfo.setActive(true);
				master.repaint();
			}
		}
	}

	public void getData(int typ, Data dat) {
		// Elements are taken positionally with c, so the order must match the server's message
		// layout.
		int c = 0;
		switch (typ) {
		case 100:
			pdat = (int[][]) dat.v.elementAt(c++);
			serverId = ((Integer) dat.v.elementAt(c++)).intValue();
			stapelsetup = (int[]) dat.v.elementAt(c++);
			initText("kartenPics/");
			break;
		case 101:
			spielerName[0] = (String) dat.v.elementAt(c++);
			spielerName[1] = (String) dat.v.elementAt(c++);
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			field = (int[][][]) dat.v.elementAt(c++);
			rs = (int[][]) dat.v.elementAt(c++);
			wurf = (int[]) dat.v.elementAt(c++);
			playerdat = (int[][][]) dat.v.elementAt(c++);
			stapel = (int[][][]) dat.v.elementAt(c++);
			statusInfo = (int[][]) dat.v.elementAt(c++);
			openStacks = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			executeCard = (int[]) dat.v.elementAt(c++);
			kurs = (int[][]) dat.v.elementAt(c++);
			// Clearing us makes getUs rebuild the mirror with the new stapel array; the old hand
			// selection may no longer point at the same card.
			us = null;
			selectedHand = -1;
			break;
		case 102:
			playPlaces = (int[][][]) dat.v.elementAt(c++);
			break;
		case 103:
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			break;
		case 104:
			openTool(dat.v);
			break;
		case 109:
			gewinner = ((Integer) dat.v.elementAt(c++)).intValue();
			break;
		case 200:
			stats.setStats(spielerName, (int[]) dat.v.elementAt(0), (int[]) dat.v.elementAt(1),
					((Integer) dat.v.elementAt(2)).intValue());
			break;
		}
		// The base board sees every message after the fields above are updated.
		super.getData(typ, dat);
		// Messages can arrive before init has created the buttons that setupButtons uses.
		if (initialized) {
			setupButtons();
			master.repaint();
		}
	}

	/**
	 * Unboxes element i of a 104 message; a non-Integer element throws ClassCastException.
	 */
	static int n(Vector v, int i) {
		return ((Integer) v.elementAt(i)).intValue();
	}

	/** message 104: the named tool gets the arguments of its setters (see the class comment) and opens */
	void openTool(Vector v) {
		BaseTool t = (BaseTool) tools.get(v.elementAt(0));
		if (t == barbaren) {
			barbAnz = (int[][]) v.elementAt(1);
			barbaren.setStatus();
		}
		if (t == bigTradeShip)
			bigTradeShip.setup((int[]) v.elementAt(1), n(v, 2));
		// Both choosers share one layout, toChoose at index 1 and the chooseable rows at index 2;
		// the rows are set before toChoose and setup.
		if (t == buildingChoose || t == leisten) {
			CardGameBuildingChooseTool b = (CardGameBuildingChooseTool) t;
			b.setChooseable((int[][]) v.elementAt(2));
			b.setToChoose(n(v, 1));
			b.setup();
		}
		if (t == hwZunft) {
			hwZunft.setText(n(v, 1));
			hwZunft.setData(n(v, 2), n(v, 3), n(v, 4));
		}
		if (t == cardInfo)
			cardInfo.setActiveCard(n(v, 1));
		if (t == niederlassung) {
			niederlassung.setText(n(v, 1));
			niederlassung.setData(n(v, 2), n(v, 3), n(v, 4));
		}
		if (t == transfer) {
			transfer.setText(n(v, 1));
			transfer.setData(n(v, 2), n(v, 3), n(v, 4));
			transfer.setup(n(v, 5));
		}
		if (t == turn) {
			turn.setData(n(v, 2), n(v, 3), n(v, 4));
			turn.setText(n(v, 1));
		}
		if (t == wagner)
			wagner.setData(n(v, 1), n(v, 2), n(v, 3));
		if (t == duellFuerst)
			duellFuerst.setDuellSets((String[]) v.elementAt(1));
		if (t == duellSet)
			duellSet.setDuellSets((String[]) v.elementAt(1));
		if (t == freeBuild) {
			freeBuild.setData(n(v, 1), n(v, 2), n(v, 3));
			freeBuild.setCard(n(v, 4));
		}
		if (t == gaukler)
			gaukler.setup(n(v, 1));
		if (t == haendler)
			haendler.setGold(n(v, 1), n(v, 2));
		if (t == jokerUse)
			jokerUse.setData(n(v, 1), n(v, 2), n(v, 3));
		if (t == kundschafter)
			kundschafter.setData(n(v, 1), n(v, 2), n(v, 3));
		if (t == landschaft)
			landschaft.setToChoose((int[][]) v.elementAt(1));
		if (t == rsArt) {
			rsArt.setText(n(v, 1));
			rsArt.setup((int[]) v.elementAt(2), n(v, 3));
		}
		// Nine arguments at indices 1 to 9; element 6 arrives as an IntVector because Vect reads
		// the INTVECTOR tag back as one.
		if (t == rsChoose)
			rsChoose.setToChoose((int[]) v.elementAt(1), n(v, 2), n(v, 3), n(v, 4), (int[]) v.elementAt(5),
					(IntVector) v.elementAt(6), (int[]) v.elementAt(7), n(v, 8), (int[]) v.elementAt(9));
		if (t == spaeher) {
			spaeher.setData(n(v, 1), n(v, 2), n(v, 3));
			spaeher.setup(n(v, 4));
		}
		if (t == spaehturm)
			spaehturm.setSchutz((int[]) v.elementAt(1));
		if (t == startSwap)
			startSwap.reset();
		if (t == triumph)
			triumph.setData(n(v, 1), n(v, 2));
		if (t == unruhen)
			unruhen.setGold(n(v, 1));
		if (t == zehntscheuer)
			zehntscheuer.setup((int[]) v.elementAt(1), n(v, 2));
		if (t == overlay) {
			// Ids are masked to their low 10 bits and shifted by one to index the small card
			// images, as in paintCard: 0x405 selects image 6.
			int[] ids = (int[]) v.elementAt(2);
			Image[] im = new Image[ids.length];
			for (int i = 0; i < ids.length; i++)
				im[i] = feldImg[2][(ids[i] & 0x3ff) + 1];
			overlay.setData(im, (String[]) v.elementAt(1), new long[ids.length], ids, n(v, 3));
		}
		// Every path ends by showing the tool and raising it above the others.
		t.setActive(true);
		t.toFront();
	}

	/** what a button of tool t answers, or null for a button that works inside the tool */
	int[] answer(BaseTool t, BaseTool bt) {
		// Buttons that rearrange a tool (trade, move, the card and resource switch, each reset)
		// come first and end at return null, so they never close the tool. Any other button of t
		// produces an answer, and a tool without its own case answers an empty array.
		if (bt == wagner.trade)
			wagner.setup(2);
		else if (bt == wagner.move) {
			wagner.setChooseStatus(1);
			wagner.setup(1);
		} else if (bt == hwZunft.resi || bt == hwZunft.rs) {
			hwZunft.setToDo(bt == hwZunft.rs ? 1 : 0);
			hwZunft.setup();
		} else if (bt == buildingChoose.reset || bt == leisten.reset) {
			((CardGameBuildingChooseTool) t).reset();
			((CardGameBuildingChooseTool) t).setup();
		} else if (bt == bigTradeShip.reset)
			bigTradeShip.reset();
		else if (bt == gaukler.reset)
			gaukler.reset();
		else if (bt == landschaft.reset)
			landschaft.reset();
		else if (bt == rsArt.reset)
			rsArt.reset();
		else if (bt == rsChoose.reset)
			rsChoose.reset();
		else if (bt == zehntscheuer.reset)
			zehntscheuer.reset();
		else if (t == bigTradeShip)
			return new int[] { bigTradeShip.getChosen() };
		else if (t == gaukler)
			return new int[] { gaukler.getChosen() };
		else if (t == rsArt)
			return new int[] { rsArt.getChosen() };
		else if (t == zehntscheuer)
			return new int[] { zehntscheuer.getChosen() };
		else if (t == buildingChoose || t == leisten)
			return ((CardGameBuildingChooseTool) t).getToSend().getArray();
		else if (t == landschaft)
			return landschaft.getToSend().getArray();
		else if (t == rsChoose)
			return rsChoose.getToSend().getArray();
		else if (t == startSwap)
			return startSwap.getToSend().getArray();
		else if (t == wagner)
			return wagner.getSendData(wagner.getWagnerMode() == 2 ? 1 : 0);
		else if (t == hwZunft)
			return hwZunft.getSendData();
		else if (t == niederlassung)
			return niederlassung.getSendData();
		else if (t == transfer)
			return transfer.getSendData();
		else if (t == turn)
			return turn.getSendData();
		else if (t == freeBuild)
			return freeBuild.getSendData();
		else if (t == jokerUse)
			return jokerUse.getSendData();
		else if (t == kundschafter)
			return kundschafter.getSendData();
		else if (t == spaeher)
			return spaeher.getSendData();
		else if (t == triumph)
			return triumph.getSendData();
		else if (t == duellFuerst)
			return new int[] { Integer.parseInt(duellFuerst.setter.getSelectionKey()) };
		else if (t == duellSet)
			return new int[] { Integer.parseInt(duellSet.setter.getSelectionKey()) };
		else
			return new int[0];
		return null;
	}

	/** a click on place x,y of a player's principality, for the open tool that takes it */
	boolean fieldClick(int p, int x, int y) {
		// Tools are tried in a fixed order and only the first active one gets the click.
		// Landschaft and StartSwap accept own places without a card (i may be -1); the others need
		// a card there. Returns false when no tool takes the click, so mouseDown keeps scanning.
		int i = getFeldAt(p, x, y);
		boolean own = p == iAmId;
		if (buildingChoose.getActive() && i > -1)
			buildingChoose.addChoosenPlace(p, x, y);
		else if (leisten.getActive() && i > -1)
			leisten.addChoosenPlace(p, x, y);
		else if (landschaft.getActive() && own)
			landschaft.addChoosenPlace(x, y);
		else if (startSwap.getActive() && own)
			startSwap.addChoosenPlace(x, y);
		else if (rsChoose.getActive() && own && i > -1)
			rsChoose.addChoosenRs(field[p][i][0], x, y);
		else if (hwZunft.getActive() && own && i > -1) {
			hwZunft.addChoosenCard(i, x, y, 0);
			hwZunft.setup();
		} else if (wagner.getActive() && own && i > -1) {
			wagner.addChoosenCard(i, x, y, 0);
			wagner.setup(wagner.getWagnerMode());
		} else
			return false;
		return true;
	}

	public void overlayClick(int image) {
	}

	public int getOverlayClick() {
		return -1;
	}

	public void setupButtons() {
		// Dice only in phase 1; the stack button is enabled for any seated player. In phase 22 the
		// stack tool opens by itself, and the getActive check keeps later messages from reopening
		// it while it is open.
		boolean dran = isiAmPlaying();
		weiter.setDisabled(!dran);
		wuerfeln.setDisabled(!dran || phase != 1);
		stapelKnopf.setDisabled(iAmId < 0);
		handelKnopf.setDisabled(!dran);
		if (phase == 22 && dran && !stapelTool.getActive())
			openStapel();
	}

	void openStapel() {
		// Row 10 of the own player data feeds the stack tool; spectators or shorter rows give an
		// empty array.
		int[] st = iAmId > -1 && playerdat[iAmId].length > 10 ? playerdat[iAmId][10] : new int[0];
		stapelTool.setActive(true);
		stapelTool.init(st, 1, 1);
		stapelTool.toFront();
	}

	public int getPhase() {
		return phase;
	}

	public boolean isiAmPlaying() {
		return iAmId > -1 && currentPlayer == iAmId;
	}

	public int[][][] getPlayerdat() {
		return playerdat;
	}

	public int[][] getPlayerdat(int player) {
		return playerdat[player];
	}

	public int[][][] getPlayPlaces() {
		return playPlaces;
	}

	public int[] getExecuteCard() {
		return executeCard;
	}

	public int[] getStapelsetup() {
		return stapelsetup;
	}

	public int[][] getStatusInfo() {
		return statusInfo;
	}

	public boolean hasOpenStacks() {
		return openStacks;
	}

	int stapelOf() {
		// Spectators (iAmId < 0) see player 0's side.
		return iAmId < 0 ? 0 : iAmId;
	}

	public int getStapelSize(int i) {
		return stapel[stapelOf()][i][0];
	}

	public int getStapelBack(int i) {
		return stapel[stapelOf()][i][1];
	}

	public int getStapelFirstCard(int i) {
		return stapel[stapelOf()][i][2];
	}

	/** the same game seen from the other player: his stacks */
	public CardGameBoard getUs() {
		// The mirror shares the stapel array and takes the other seat: seat 0 gives 1, and a
		// spectator also gives 1.
		if (us == null) {
			us = new CardGameBoard();
			us.stapel = stapel;
			us.iAmId = 1 - stapelOf();
		}
		return us;
	}

	/** index in field[player] of the card at x,y, or -1 */
	public int getFeldAt(int player, int x, int y) {
		// Linear scan; if two rows share a place, the first one wins.
		for (int i = 0; i < field[player].length; i++)
			if (field[player][i][1] == x && field[player][i][2] == y)
				return i;
		return -1;
	}

	public int getFeldAt(int x, int y) {
		return getFeldAt(stapelOf(), x, y);
	}

	public int getCardAt(int player, int index) {
		return field[player][index][0];
	}

	public int[] getCardInfoAt(int player, int index) {
		return field[player][index];
	}

	public int[] getCardInfoAt(int player, int x, int y) {
		int i = getFeldAt(player, x, y);
		return i < 0 ? null : field[player][i];
	}

	public boolean hasCard(int player, int card) {
		for (int i = 0; i < field[player].length; i++)
			if (field[player][i][0] == card)
				return true;
		return false;
	}

	/** a card can be sold when it cost resources */
	public boolean okSell(int card) {
		// Rows are indexed by card + 1, so card -1 reads row 0, and card 299 or more is out of
		// range and cannot be sold.
		if (card + 1 < 0 || card + 1 >= costs.length)
			return false;
		for (int i = 0; i < costs[card + 1].length; i++)
			if (costs[card + 1][i] > 0)
				return true;
		return false;
	}

	public synchronized void sendAction(int act, IntVector payload) {
		Data dat = master.makeData(100);
		dat.v.addElement(new Integer(act));
		// A null payload sends an empty int[], so the message always has two elements.
		dat.v.addElement(payload == null ? new int[0] : payload.getArray());
		master.sendDataObject(dat);
	}

	public void paintCard(Graphics g, int card, int x, int y, int size, int rot) {
		// Only the low 10 bits are the card id; higher bits are ignored for drawing.
		int id = card & 0x3ff;
		int w = felddim[size][0], h = felddim[size][1];
		g.setColor(glowCol3);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(Color.black);
		g.drawRoundRect(x, y, w, h, 8, 8);
		// The name drawn before the image stays visible only where the image leaves it uncovered.
		if (id + 1 < cardText.length) {
			g.setFont(ImageStore.infoFont);
			// Falls back to the numeric id when text 2 of the card is empty.
			String n = cardText[id + 1][2].length() > 0 ? cardText[id + 1][2] : "" + id;
			g.drawString(n, x + 3, y + 14);
			if (feldImg != null)
				g.drawImage(feldImg[Math.min(size, 2)][id + 1], x, y, w, h, null);
		}
	}

	/** pos packs the slot in bits 1.. and the row in bit 0 */
	public void paintCard(Graphics g, int card, int size, int pos, int rot) {
		// Size 2 and pos 5 give slot 2 and row 1, so x = 2 * 80 / 2 = 80 and y = 112.
		paintCard(g, card, (pos >> 1) * felddim[size][0] / 2, (pos & 1) * felddim[size][1], size, rot);
	}

	public void setBubble(Object o, int x, int y, int w) {
		// Only Integer objects show a bubble; any other object is ignored.
		if (o instanceof Integer) {
			bubbleInfo.setInfo(((Integer) o).intValue() + 900);
			bubbleInfo.setPlace(x, y);
			bubbleInfo.setActive(true);
			bubbleInfo.toFront();
			master.repaint();
		}
	}

	public void removeBubble(Object o) {
		// Hides both the board's own bubble tool and the shared Tools bubble.
		bubbleInfo.setActive(false);
		Tools.setBubble(null, 0, 0);
		master.repaint();
	}

	public void buttonPressed(BaseTool bt) {
		// The checks are independent ifs, so one press runs every matching branch. The loop at the
		// end then asks every registered tool that owns the button for an answer.
		super.buttonPressed(bt);
		if (bt == weiter)
			sendAction(ACT_WEITER, null);
		if (bt == wuerfeln)
			sendAction(ACT_WUERFELN, null);
		if (bt == stapelKnopf)
			openStapel();
		if (bt == handelKnopf) {
			if (tradeTool.getActive())
				tradeTool.setActive(false);
			else
				uebernahme(new int[2 * tradeTool.size]);
			tradeTool.toFront();
		}
		if (bt == statistikKnopf) {
			stats.validate();
			stats.setActive(!stats.getActive());
			stats.toFront();
		}
		if (stapelTool != null && (bt == stapelTool.commit || bt == stapelTool.build)) {
			// OK and Bauen both send the stack selection with the same action.
			sendAction(ACT_STAPEL, stapelTool.getToSend());
			stapelTool.setActive(false);
		}
		if (stapelTool != null && bt == stapelTool.reset)
			stapelTool.reset();
		if (stapelTool != null && (bt == stapelTool.up || bt == stapelTool.down)) {
			stapelTool.shift(bt == stapelTool.up);
			master.repaint();
		}
		if (cardTool != null && bt == cardTool.commit) {
			// Playing from the dialog sends only the hand index; a click on an offered place in
			// mouseDown also sends its coordinates.
			sendAction(ACT_SPIELEN, new IntVector(new int[] { selectedHand }, 5));
			cardTool.setActive(false);
		}
		if (cardTool != null && bt == cardTool.discard) {
			sendAction(ACT_ABWERFEN, new IntVector(new int[] { selectedHand }, 5));
			cardTool.setActive(false);
		}
		if (cardTool != null && bt == cardTool.reset) {
			selectedHand = -1;
			cardTool.setActive(false);
		}
		for (Enumeration e = tools.elements(); e.hasMoreElements();) {
			BaseTool t = (BaseTool) e.nextElement();
			// Only the tool that owns the button is asked, and a null answer means the button was
			// handled inside the tool.
			int[] a = t.childs != null && t.childs.contains(bt) ? answer(t, bt) : null;
			if (a != null) {
				Data dat = master.makeData(104);
				dat.v.addElement(t.getClass().getSimpleName());
				// The button name is sent without a leading "dl-" or "dl-bottom-", so
				// "dl-bottom-OK" becomes "OK".
				dat.v.addElement(bt.getName().replaceFirst("dl-(bottom-)?", ""));
				dat.v.addElement(a);
				master.sendDataObject(dat);
				// Sending an answer closes the tool.
				t.setActive(false);
			}
		}
		master.repaint();
	}

	public void dialogSelect(String bText) {
		super.dialogSelect(bText);
	}

	public void executeTrade(CardGameTradeTool source, int[] have) {
		sendAction(ACT_HANDEL, new IntVector(have, 5));
		source.setActive(false);
	}

	public void uebernahme(int[] have) {
		// trade holds three blocks of length l and have holds two. Block 0 takes have's second
		// block, block 1 takes have[i] only if the old block 2 covers it, and block 2 is then
		// recomputed as stock - have[i] + have[i + l]. With stock 3, have[0] = 1 and have[l] = 0:
		// block 0 gets 0, block 1 gets 1 if the old block 2 was at least 1, and block 2 becomes 2.
		int l = tradeTool.size;
		for (int i = 0; i < l; i++) {
			tradeTool.kurs[i] = kurs[stapelOf()][i];
			tradeTool.trade[i] = have[i + l];
			if (tradeTool.trade[i + 2 * l] >= have[i])
				tradeTool.trade[i + l] = have[i];
			tradeTool.trade[i + 2 * l] = rs[stapelOf()][i] - have[i] + have[i + l];
		}
		tradeTool.setActive(true);
	}

	/** sets the in and out buttons to the stock, as the resource trade does */
	public void setButtons(CardGameTradeTool t) {
		// Column 1 is enabled while block 2 plus block 0 is positive, and column 2 while block 1
		// plus block 0 is positive; column 2 is then always set inactive. Any positive total in
		// block 0 disables all of column 0, and any in block 1 disables all of column 1.
		for (int i = 0; i < t.size; i++) {
			t.rs[0][i].enable();
			if (t.trade[2 * t.size + i] + t.trade[i] > 0)
				t.rs[1][i].enable();
			else
				t.rs[1][i].disable();
			if (t.trade[t.size + i] + t.trade[i] > 0)
				t.rs[2][i].enable();
			else
				t.rs[2][i].disable();
			t.rs[2][i].setActive(false);
		}
		int sumG = 0, sumP = 0;
		for (int i = 0; i < t.size; i++) {
			sumG += t.trade[i];
			sumP += t.trade[i + t.size];
		}
		for (int i = 0; i < t.size; i++) {
			if (sumP > 0)
				t.rs[1][i].disable();
			if (sumG > 0)
				t.rs[0][i].disable();
		}
	}

	int[] hand() {
		// Row 5 of the own player data; spectators or shorter rows get an empty hand.
		return iAmId > -1 && playerdat[iAmId].length > 5 ? playerdat[iAmId][5] : new int[0];
	}

	/** top left corner of grid place x,y of a player: own cards below the middle, the other's mirrored above */
	int[] place(int player, int x, int y) {
		// With height 740, mid is 300: own row 0 starts at y 374, the other's row 0 at y 162. With
		// width 800, x = 1 starts at 430.
		int mid = (myHeight() - 140) / 2;
		int cx = myWidth() / 2 - cellW / 2 + x * cellW;
		if (player == stapelOf())
			return new int[] { cx, mid + 10 + (y + 2) * cellH / 2 };
		return new int[] { cx, mid - 10 - cellH - (y + 2) * cellH / 2 };
	}

	public boolean mouseDown(Event e, int x, int y) {
		if (iAmId < 0)
			return false;
		int[] h = hand();
		int hy = myHeight() - 130 + 10;
		for (int i = 0; i < h.length; i++) {
			int hx = 330 + i * (felddim[3][0] + 6);
			if (x >= hx && x < hx + felddim[3][0] && y >= hy && y < hy + felddim[3][1]) {
				// a card with places offered shows them (the dialog would cover them); a second click opens it
				if (selectedHand == i || !isiAmPlaying() || placesFor(i).length == 0) {
					cardTool.setCard(i, h[i], 0, 0, 1, 0);
					cardTool.setActive(true);
					cardTool.toFront();
				} else
					cardTool.setActive(false);
				selectedHand = i;
				master.repaint();
				return true;
			}
		}
		if (selectedHand > -1 && isiAmPlaying()) {
			for (int[] p : placesFor(selectedHand)) {
				int[] xy = place(iAmId, p[0], p[1]);
				// The hit box is one grid step, cellW by cellH/2.
				if (x >= xy[0] && x < xy[0] + cellW && y >= xy[1] && y < xy[1] + cellH / 2) {
					sendAction(ACT_SPIELEN, new IntVector(new int[] { selectedHand, p[0], p[1] }, 5));
					selectedHand = -1;
					cardTool.setActive(false);
					master.repaint();
					return true;
				}
			}
		}
		// Scans x from -10 to 10 and y from -2 to 2 on both sides; the first cell hit whose
		// fieldClick accepts the click ends the search.
		for (int p = 0; p < 2; p++)
			for (int gx = -10; gx <= 10; gx++)
				for (int gy = -2; gy <= 2; gy++) {
					int[] xy = place(p, gx, gy);
					if (x >= xy[0] && x < xy[0] + cellW && y >= xy[1] && y < xy[1] + cellH / 2 && fieldClick(p, gx, gy)) {
						master.repaint();
						return true;
					}
				}
		return false;
	}

	/** the places where hand card i may be played, from message 102 */
	int[][] placesFor(int i) {
		if (iAmId < 0)
			return new int[0][];
		// The entry for hand card i sits at i + 4 + the length of the own player data's row 0.
		int wo = i + 4 + playerdat[iAmId][0].length;
		if (iAmId >= playPlaces.length || wo >= playPlaces[iAmId].length)
			return new int[0][];
		int[] pp = playPlaces[iAmId][wo];
		int[][] ret = new int[pp.length][];
		for (int k = 0; k < pp.length; k++)
			ret[k] = new int[] { (pp[k] & 0x3ff) - 100, ((pp[k] >> 10) & 0x3ff) - 100 };
		return ret;
	}

	public void update(Graphics g) {
		// Calls paint directly, skipping AWT's default clearing of the background.
		paint(g);
	}

	public void paint(Graphics bg) {
		// Drawing goes to the client's off-screen graphics, not bg, and that graphics is disposed
		// before returning.
		Graphics g = master.getOffScreenGraphics();
		g.setClip(0, 0, myWidth(), myHeight());
		g.setColor(new Color(40, 90, 40));
		g.fillRect(0, 0, myWidth(), myHeight());
		// Before init, only the background is drawn.
		if (!initialized) {
			g.dispose();
			return;
		}
		g.setFont(ImageStore.infoFont);
		for (int p = 0; p < 2 && p < field.length; p++) {
			// The name sits at the outermost row on each side: y 2 for the own player, -2 for the
			// other.
			int[] nxy = place(p, -5, p == stapelOf() ? 2 : -2);
			g.setColor(p == currentPlayer ? Color.yellow : Color.white);
			g.drawString(spielerName[p], 10, nxy[1] + 14);
			for (int i = 0; i < field[p].length; i++) {
				int[] xy = place(p, field[p][i][1], field[p][i][2]);
				paintCard(g, field[p][i][0], xy[0], xy[1], 4, -1);
				// Field row element 4 is drawn in red at the strip's corner when it is positive.
				if (field[p][i][4] > 0) {
					g.setColor(Color.red);
					g.drawString("" + field[p][i][4], xy[0] + felddim[4][0] - 10, xy[1] + felddim[4][1] - 4);
				}
			}
		}
		if (selectedHand > -1 && isiAmPlaying()) {
			g.setColor(glowCol);
			for (int[] p : placesFor(selectedHand)) {
				int[] xy = place(iAmId, p[0], p[1]);
				g.fillRect(xy[0], xy[1], felddim[4][0], felddim[4][1]);
			}
		}
		g.setColor(Color.white);
		// The second die is shown only when wurf has two entries.
		g.drawString(translate("Wurf") + ": " + wurf[0] + (wurf.length > 1 ? " / " + wurf[1] : ""), 10,
				(myHeight() - 140) / 2 + 4);
		int[] h = hand();
		int hy = myHeight() - 130 + 10;
		for (int i = 0; i < h.length; i++) {
			int hx = 330 + i * (felddim[3][0] + 6);
			paintCard(g, h[i], hx, hy, 3, -1);
			if (i == selectedHand) {
				g.setColor(glowCol);
				g.fillRect(hx, hy, felddim[3][0], felddim[3][1]);
			}
		}
		if (gewinner > -1) {
			g.setColor(Color.yellow);
			// The & 1 keeps the index at 0 or 1.
			g.drawString(translate("Gewinner") + ": " + spielerName[gewinner & 1], myWidth() / 2 - 40, 20);
		}
		g.dispose();
	}
}
