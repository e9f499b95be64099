/*
 * Runs the client side of a multiplayer board game on an AWT canvas: server messages arrive
 * through getData, which copies their payloads into the board's fields and then refreshes the
 * buttons, the opponent panels and any queued message dialog. construct builds the opponent
 * panels, and init loads every image, cursor and tool and sets initialized last; most refresh
 * methods do nothing before that. Dialog codes and their packed Long payloads wait in the parallel
 * queues windowP and windowI, and setWindow and closeWindow show them one at a time. Player
 * actions go out through sendAction, which locks itself until the next server message arrives. A
 * background thread started by start flips the blink flag and triggers repaints.
 */
package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.games.tools.OrtAktionTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.SettingsTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Acts as the listener for its own buttons (buttonPressed), for the info and location dialogs
 * (dialogSelect) and as the Runnable of the blink thread.
 */
public class AdelBoard extends BaseGameBoard
	implements ClientPanel, Runnable, ButtonListener, DialogListener {

	/**
	 * Upper limit for feldStart, checked by the forward button; setCoors sets it to 15 minus
	 * feldAnz, so the last page still starts inside the 14 fields.
	 */
	int feldSize = 11;
	/**
	 * Page size of the hand area: one page shows handKartenSize objects, or 2 * handKartenSize
	 * cards when cards are shown.
	 */
	int handKartenSize = 2;
	/**
	 * Number of field slots drawn across the top row; setCoors sets it to 4 below 1024 pixels of
	 * width and to as many slots as fit otherwise.
	 */
	int feldAnz = 4;

	/**
	 * One row per dialog layout: x, y, width and height of the info dialog, then the absolute x
	 * and y of its OK button; setWindow subtracts the first two to get the button offset inside
	 * the dialog. setCoors recomputes every row from the board width.
	 */
	int[][] windowKor = { { 200, 230, 250, 264, 291, 435 },
			{ 260, 230, 250, 264, 341, 435 }, { 180, 230, 440, 264, 366, 435 },
			{ 190, 190, 250, 364, 281, 475 } };

	static final int mitsp = 5;

	/**
	 * Pair of numbers per board field, drawn by drawFeld as the label "a | b" on that field.
	 */
	static final int[][] orte = { { 2, 1 }, { 3, 2 }, { 4, 2 }, { 5, 3 },
			{ 3, 2 }, { 4, 2 }, { 2, 1 }, { 3, 2 }, { 4, 2 }, { 3, 2 },
			{ 4, 2 }, { 2, 1 }, { 5, 3 }, { 8, 4 } };

	/**
	 * Number of track slots on each field; fields with at most three slots are drawn as one row of
	 * boxes, and the last field, with 13, as two rows of six plus an end column.
	 */
	static final int[] ortsfelder = { 1, 2, 2, 2, 2, 3, 2, 2, 3, 2, 2, 2, 2, 13 };

	/**
	 * Running total of ortsfelder: each entry is the previous one plus that field's slot count (1
	 * + 2 = 3, 3 + 2 = 5, and so on up to 27 + 13 = 40). A score p lies on field i when
	 * ortssumme[i - 1] <= p < ortssumme[i]; field 0 holds only score 0.
	 */
	static final int[] ortssumme = { 1, 3, 5, 7, 9, 12, 14, 16, 19, 21, 23, 25,
			27, 40 };

	/**
	 * Top-left corners of the four opponent panels; row 4 places the local player's head box in
	 * the bottom menu. setCoors replaces these values.
	 */
	int[][] userkor = { { 50, 345 }, { 50, 195 }, { 720, 195 }, { 720, 345 },
			{ 396, 357 } };

	/**
	 * Top-left corners of the four exhibition panels, one per opponent slot; setCoors shifts them
	 * to keep them centred.
	 */
	int[][] userAuskor = { { 86, 395 }, { 86, 245 }, { 400, 245 },
			{ 400, 395 } };

	/**
	 * Set by end-of-game message 109 and returned by gameFinished.
	 */
	private boolean finished = false;

	// koordinaten spielfeld
	int[] feldCor = { 41, 30, 224, 30, 407, 30, 590, 30, 773, 30, 956, 30,
			1139, 30, 1322, 30, 1505, 30, 1688, 30, 1871, 30, 2054, 30 };

	/**
	 * X and y of the two auction slots; setCoors adds a fifth entry, the x of the auction
	 * background image.
	 */
	int[] aukCor = { 141, 149, 296, 149 };

	/**
	 * Jail x, jail y, and the horizontal step between thief cards drawn inside it.
	 */
	int[] gefCor = { 400, 149, 49 };

	/**
	 * Object image width (also the step between objects in exhibition panels), auction slot
	 * height, and the step between objects in the hand area.
	 */
	int[] kartenCor = { 90, 75, 98 };

	// koordinaten der handKarten
	int[] handKartenCor = { 372, 516, 43, 75, 47 };

	/**
	 * Offsets of a two-by-two grid inside the 210 by 170 image that dialog 62 builds to show up to
	 * four stolen objects.
	 */
	int[][] bilderInfoKor = { { 10, 10 }, { 110, 10 }, { 10, 90 },
			{ 110, 90 } };

	/**
	 * Layout values filled only by setCoors: [1] and [3] are the menu top, [2] the left edge of
	 * the right-hand menu, [4] to [6] widths and heights; [0] stays 0.
	 */
	int[] menuXY;

	/**
	 * Article put in front of an object name, with the same index as bubbleText; dialog 2 uses it
	 * for the first ten objects, dialog 62 for any object.
	 */
	String[] helpText = { translate("die "), translate("die "),
			translate("den "), translate("die "), translate("das "),
			translate("das "), translate("die "), translate("den "),
			translate("die "), translate("die "), " ", " ", " ", " ", " ", " ",
			" ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ", " ",
			" ", translate("das "), translate("das "), translate("die "),
			translate("die "), translate("die "), translate("die "), " ",
			translate(" die "), " ", " ", " ", " ", " ", " ", " " };

	/**
	 * Display name of each of the 45 objects, one single-entry array per object index; the index
	 * also selects objektImg and objektklImg, whose entry 45 is the frame overlay rather than an
	 * object.
	 */
	String[][] bubbleText = { { translate("Sternenfahrer Tasse") },
			{ translate("Erste Insel Tasse") },
			{ translate("Catan Aschenbecher") },
			{ translate("Jubil\u00e4ums Tasse") }, { translate("Bierglas") },
			{ translate("Hemd 'University of Catan'") },
			{ translate("Anstecknadel") },
			{ translate("Schl\u00fcsselanh\u00e4nger") },
			{ translate("Zauberduell Kutten von Nachtfalke und Silberwolke") },
			{ translate("Kelle, mit der Bolto wieder alles gerichtet hat") },
			{ translate("Quendels Kabelschere f\u00fcr F\u00e4lle in denen nichts mehr geht") },
			{ translate("Fribos B\u00e4rwurz Notgroschen") },
			{ translate("Die himmlische Schatzkiste  von Morgenstern und Lichtbote") },
			{ translate("Grauls magische Statistikw\u00fcrfel") },
			{ translate("Tabors und Kirans gesammelte Kartendeck-Strategien") },
			{ translate("Zackos Z\u00e4hne") },
			{ translate("Erster Prototyp des Sternenfahrer Mutterschiffes") },
			{ translate("Sternenfahrer Der F\u00fcrst der Diplomaten") },
			{ translate("Sternenfahrer Der F\u00fcrst des wandernden Volkes") },
			{ translate("Sternenfahrer Der F\u00fcrst des gr\u00fcnen Volkes") },
			{ translate("Sternenfahrer Der F\u00fcrst der H\u00e4ndler") },
			{ translate("Sternenfahrer Der F\u00fcrst des wissenden Volkes") },
			{ translate("Die R\u00e4uber von Teuber") },
			{ translate("Bessere Welt") },
			{ translate("Die Siedler von Catan") },
			{ translate("Dreifelderwirtschaft") }, { translate("Karawane") },
			{ translate("Kundschafter") }, { translate("Ruhige See") },
			{ translate("Tanz der Einh\u00f6rner") },
			{ translate("Werbespiel 'Wasser des Lebens'") },
			{ translate("Werbespiel 'The Communication in Catan'") },
			{ translate("Blechboxausgabe 'Das Kartenspiel f\u00fcr 2'") },
			{ translate("Sonderausgabe 'Der Siedler Almanach'") },
			{ translate("Erste Ausgabe der Catan News 1997") },
			{ translate("Japanische Ausgabe 'Die Siedler von Catan'") },
			{ translate("Der Catan-Bus") },
			{ translate("Blechboxausgabe 'Die Siedler von Catan'") },
			{ translate("Mona Marlene") },
			{ translate("Vincent for President") },
			{ translate("Siegfried im hohen Norden") },
			{ translate("Louis unter Palmen") },
			{ translate("Elisabeth allein in Rom") },
			{ translate("Chi Lou \u00fcber den Wolken") },
			{ translate("Bernadette auf Studienfahrt") } };

	/**
	 * Offscreen graphics fetched from master on every paint; drawFeld draws into this field rather
	 * than into its Graphics parameter, so it is valid only during paint.
	 */
	Graphics backG;

	/**
	 * Volatile because run compares it with the current thread on every tick while start and stop
	 * replace it from other threads.
	 */
	volatile Thread thread;

	Font ausstellFont = new Font("Helvetica", Font.BOLD, 40);

	Font besch = new Font("Helvetica", Font.BOLD, 20);

	Font statusFont = new Font("Helvetica", Font.BOLD, 14);
	Font fortFont = new Font("Helvetica", Font.PLAIN, 14);

	Font normFont = new Font("Helvetica", Font.PLAIN, 12);

	/**
	 * Green fill painted over the whole board before anything else.
	 */
	Color backC = new Color(5, 114, 13);

	/**
	 * Player colour palette, indexed by farbe[player] for names and pawns.
	 */
	Color[] farben = { Color.yellow, new Color(0x4191FF), Color.magenta,
			Color.red, new Color(0x20BB00) };

	// graphic assets
	Image[] feldImg;

	/**
	 * Cheque images, indexed by card index for hand cards of kind 0, played cheques and dialog 22.
	 */
	Image[] scheckImg;

	Image[] diebImg;

	/**
	 * Ten card faces, five exhibition colours then five detective colours, followed by the two
	 * backs at 10 and 11 shown while a played card is still hidden.
	 */
	Image[] kartenImg;

	/**
	 * Large object images, indexed by object number; entry 45 is the frame drawn on top of stolen
	 * or selected objects.
	 */
	Image[] objektImg;

	/**
	 * Small versions of the same object images, used by the end-scoring dialog strip.
	 */
	Image[] objektklImg;

	Image[] adelImg;

	Image[] menuImg;

	/**
	 * One pawn image per player colour, indexed by farbe[player].
	 */
	Image[] steineImg;

	/**
	 * Location button images: 0 and 1 plain, then left and right variants in pairs for location 1
	 * (2, 3) and location 2 (4, 5).
	 */
	Image[] buttonImg;

	/**
	 * Opponent panel background, the done marker and two further images, loaded by init.
	 */
	Image[] userStatusImg = new Image[4];

	/**
	 * Room for 15 cursors; init fills only the first three.
	 */
	Cursor[] adelcursor = new Cursor[15];

	/**
	 * Bottom-menu and field-scrolling buttons; their ids (11, 19, 1, 2, 3, 21, 4, 5) are the cases
	 * handled in buttonPressed.
	 */
	ButtonTool links, rechts, wechsel, annahme, weg, alle, vor, zurueck;

	TextButtonTool weiter;

	/**
	 * Shared message dialog; setWindow fills and places it for each queued code, and its OK button
	 * leads to closeWindow through dialogSelect.
	 */
	TextTool info;

	/**
	 * Location chooser offered in phases 0 and 10 until the local player has picked a location.
	 */
	OrtAktionTool aktion;

	/**
	 * Single tooltip reused by both calcBubble methods.
	 */
	BubbleTool bubble;

	/**
	 * One exhibition panel per opponent slot, created in construct and given the same player as
	 * users[i] by setUserData.
	 */
	AusstellungsDisplay[] ausstellungsFenster = new AusstellungsDisplay[4];

	/**
	 * mouseDrag and mouseUp act only while this is non-zero.
	 */
	int dragStartX = 0, dragStartY = 0;

	/**
	 * -1 turns hover tracking off; mouseMove updates the position only while it is not -1, and
	 * messages 110 and phase 0 reset it.
	 */
	int hoverX = -1, hoverY = -1;

	int[] offset = new int[2];

	/**
	 * Toggled by run; while false, blinking pawns, markers and the weiter button are hidden.
	 */
	boolean blink = true;

	boolean sblink = true;

	int blinkCount = 0;

	int sblinkCount = 0;

	/**
	 * Grows by 1 per tick while blink is true and by 3 while false, and flips blink once past 11:
	 * the visible half lasts 12 ticks and the hidden half 4 (3, 6, 9, 12), which is 1.8 s and 0.6
	 * s at the initial 150 ms tick.
	 */
	int blinkTimer = 0;

	int pad0 = 0, pad2 = 0, pad3 = 0, pad4 = 0, pad5 = 0, pad6 = 0;

	// timer
	int sleeper = 3;

	/**
	 * Volatile so the blink thread sees stop set it.
	 */
	volatile boolean quit = false;

	boolean leaveFlag = false;

	boolean verlassen = false;

	/**
	 * Set by run at each blink flip so that only ticks with a change repaint.
	 */
	boolean paintagain = false;

	boolean dispRules = false;

	// Game data
	String[] spielerName = new String[] { "", "", "", "", "" };

	/**
	 * Score per player; drawFeld places each pawn by this value and phase 0 uses the maximum to
	 * scroll the track.
	 */
	int[] points = new int[5];

	/**
	 * Rank per player from message 109; dialog 1000 names the player whose rank is 1.
	 */
	int[] platz = new int[5];

	int[] altepunkte = new int[5];

	int[] aplatz = new int[5];

	int[] gewinn = new int[5];

	/**
	 * Location per player, 1 or 2; chooses the location button image and which phase reveals the
	 * played card.
	 */
	int[] ort = new int[5];

	/**
	 * Kind of action each player played: 0 a cheque, 1 a thief, 2 and above a card from kartenImg,
	 * -1 none. Phase 4 lets players with 2 build an exhibition.
	 */
	int[] aktionSp = new int[5];

	/**
	 * Index of the played card within the image set chosen by aktionSp.
	 */
	int[] aktionskarte = new int[5];

	/**
	 * Packed cards: value >> 20 is the kind (0 cheque, 1 thief, 2 and above card group) and the
	 * low 20 bits the index; (1 << 20) | 3 is drawn as diebImg[3].
	 */
	IntVector handkarten = new IntVector();

	/**
	 * Object numbers owned by the local player, indexed by the selected bitmask.
	 */
	IntVector austellungskarten = new IntVector();

	/**
	 * Per player: [0] the count shown as cheques, [1] the count shown as objects.
	 */
	int[][] anzHandkarten = new int[5][2];

	/**
	 * Exhibited object numbers per player; the entries are filled only by messages 105 and 107.
	 */
	IntVector[] austellung = new IntVector[5];

	int[] alter = new int[5];

	int[] laenge = new int[5];

	/**
	 * Per-player flag that the player has completed the current step; it hides prompts and shows
	 * the done marker.
	 */
	boolean[] done = new boolean[5];

	/**
	 * gestohlen[j][s] is the object number thief j took from player s; a negative value lets j
	 * still steal there in phase 6.
	 */
	int[][] gestohlen = new int[5][5];

	/**
	 * Player whose thief acts now; only that player can click exhibitions in phase 6.
	 */
	int diebspieler = -1;

	/**
	 * Object number in each of the two auction slots, or a negative value for an empty slot.
	 */
	int[] auktionshaus = new int[2];

	int auktionmoeglich = 3;

	int auktionaer = -1;

	/**
	 * Thief cards in jail; the low 10 bits index diebImg and the last element is drawn leftmost.
	 */
	IntVector gefaengnis = new IntVector();

	IntVector diebeSchloss = new IntVector();

	/**
	 * Image index in feldImg for each board position, indexed by field number.
	 */
	int[] felder;

	/**
	 * Colour index into farben and steineImg for each player.
	 */
	int[] farbe;

	int stapelGroesse = 0;

	/**
	 * First visible entry of the hand area; getData clamps it to the last full page and to 0.
	 */
	int handStart = 0;

	/**
	 * First field drawn; 0 selects the layout with the start field, and phase 0 recentres it on
	 * the leader.
	 */
	int feldStart = 0;

	/**
	 * Bitmask of chosen objects: bit i marks austellungskarten entry i. Button 2 sends it with
	 * action 4 and button 3 clears it.
	 */
	int selected = 0;

	int blinkSpieler = 0;

	/**
	 * Bitmask of players whose pawns flash during the hidden half of blink; dialog 9 sets it and
	 * closing that dialog clears it.
	 */
	int blinkStein = 0;

	/**
	 * Chooses whether the hand area shows cards (false) or objects (true).
	 */
	boolean showObjects = false;

	boolean iAmPlaying = false;

	/**
	 * Send lock: sendAction refuses while false and sets it false after sending; getData sets it
	 * true again for any message except 110, 111 and 998.
	 */
	boolean setzen = true;

	int anzMitSpieler = 0;

	int round = 0;

	int phase = 0;

	int oldphase = 0;

	int oldcur = 0;

	int aufbaustatus = 0;

	int gespielteKarte = -1;

	int gespielteKarte2 = -1;

	int wahlkarte = -1;

	int nachziehStapel = 80;

	int[] wahl = new int[2];

	int[] lastXY = new int[2];

	int currentPlayer = -1;

	int zwischenPlayer = -1;

	/**
	 * setUserData does nothing until a message 101 has set this.
	 */
	boolean laufendesSpiel = false;

	boolean endwertung = false;

	boolean endphase = false;

	boolean regelnull = false;

	/**
	 * Set as the last step of init; getData, setStatus, closeWindow, paint and both panels skip
	 * their work before then.
	 */
	boolean initialized = false;

	// all windows

	boolean windowClosed = false;

	boolean windowStillOpen = false;

	boolean userneu = true;

	/**
	 * Code of the dialog on screen, equal to the head of windowP, or -1 when none is shown.
	 */
	int windowPhase = -1;

	/**
	 * Payload of the dialog on screen; each code packs its own fields into it, unpacked in
	 * setWindow.
	 */
	long windowInfo = -1;

	/**
	 * Queue of dialog codes; windowI holds the matching Long payload at the same position, so both
	 * must always change together.
	 */
	IntVector windowP = new IntVector();

	/**
	 * Payloads for windowP, stored as Long objects.
	 */
	Vector windowI = new Vector();

	int wPhaseF = 0;

	long wInfoF = 0;

	boolean gotSchloss = false;

	/**
	 * Cleared by the weiter button so setupButtons hides the exhibition panels; phase 0 sets it
	 * again.
	 */
	boolean ausstellungActive = true;

	private StatusBar statusBar;

	private StatusTool[] statusTool;

	/**
	 * Panel under an opponent that shows three objects of that player's exhibition at a time,
	 * scrolls with two small arrow buttons, shows tooltips on a non-primary click and, in phase 6,
	 * turns a left click into a theft.
	 */
	class AusstellungsDisplay extends BaseTool implements ButtonListener {

		int nr = 0;

		/**
		 * Player shown, assigned by setUserData; -1 or a seat beyond anzMitSpieler suppresses
		 * painting.
		 */
		int spielernr = -1;

		/**
		 * Index of the leftmost visible object; the panel shows start to start + 2.
		 */
		int start = 0;

		ButtonTool li, re;

		public AusstellungsDisplay(int n) {
			nr = n;
		}

		public void setSpieler(int n) {
			spielernr = n;
		}

		@Override
		public void init() {
			setPlace(userAuskor[nr][0], userAuskor[nr][1], 311, 127);
			String[] sonderKartenNames = new String[] { "left.gif",
					"right.gif", "leftg.gif", "rightg.gif" };
			Image[] sonderImg = ImageStore.readImageSet("sonderKartenA",
					"siedlerPics/menu/karten/", sonderKartenNames);
			li = new ButtonTool(sonderImg[0], sonderImg[0], sonderImg[0],
					sonderImg[2], 5, -16);
			li.setId(300 + (nr * 10));
			li.width = 20;
			li.height = 14;
			li.setButtonListener(this);
			li.setActive(false);
			add(li);
			re = new ButtonTool(sonderImg[1], sonderImg[1], sonderImg[1],
					sonderImg[3], 186, -16);
			re.setId(301 + (nr * 10));
			re.width = 20;
			re.height = 14;
			re.setButtonListener(this);
			re.setActive(false);
			add(re);
		}

		/**
		 * Also rewinds the view to the first object, so every call from setupButtons resets the
		 * scroll position.
		 */
		public void setAusstellung(boolean flag) {
			setActive(flag);
			start = 0;
			super.setActive(flag);
			li.setActive(flag);
			re.setActive(flag);
		}

		@Override
		public void mouseDown(int x, int y) {
			if (ListenerManager.currentEvent.getButton() != MouseEvent.BUTTON1
					&& getActive()) {

				// Bubbles use the 90 pixel step from kartenCor[0], as the objects are drawn, to
				// find the object under the pointer.
				for (int i = start; i < start + 3; i++) {
					if (x > 23 + (i - start) * kartenCor[0]
							&& x < 23 + (i - start) * kartenCor[0]
									+ kartenCor[0] && y > 15
							&& y < 15 + handKartenCor[3]
							&& i < austellung[spielernr].size()) {
						// bubble
						calcBubble(i, austellung[spielernr], nr);
						bubble.setActive(true);
					}
				}

			}

			if (ListenerManager.currentEvent.getButton() != MouseEvent.BUTTON1) {
				return;
			}

			bubble.setActive(false);
			// A theft is allowed only in phase 6 for a seated player whose played action is a
			// thief, whose thief is the one acting, and who has not yet stolen from the player
			// shown here.
			if ((phase == 6 && iAmId > -1)
					&& (aktionSp[iAmId] == 1
							&& diebspieler == iAmId
							&& getActive() && gestohlen[iAmId][ausstellungsFenster[nr].spielernr] < 0)) {
				for (int i = start; i < start + 3; i++) {
					if (x > 23 + (i - start) * kartenCor[0]
							&& x < 23 + (i + 1 - start) * kartenCor[0] && y > 15
							&& y < 15 + handKartenCor[3]
							&& i < austellung[spielernr].size()) {
						// Sends action 6 with the player in the upper bits and the object index in
						// the low ten: player 2, object 1 gives (2 << 10) | 1 = 2049.
						sendKarte(6, (spielernr << 10) | i);
					}
				}
				return;
			}
		}

		/**
		 * Left stops at 0 and right at size - 3, so the last page still shows three objects; with
		 * five objects start runs from 0 to 2, and with three or fewer it never moves.
		 */
		public void buttonPressed(BaseTool bt) {
			int id = bt.id;

			if (!getActive()) {
				return;
			}

			if (id == 300 + nr * 10) {
				if (start > 0)
					start--;
				master.repaint();
			}
			if (id == 301 + nr * 10) {
				if (start < austellung[spielernr].size() - 3)
					start++;
				master.repaint();
			}
		}

		@Override
		public void paint(Graphics g) {
			// Draws the header image and object count above the panel, then up to three objects
			// from start.
			if (!(spielernr >= anzMitSpieler) && spielernr >= 0
					&& initialized && getActive()) {
				try {

					g.drawImage(menuImg[4], 0, -28, null);
					g.setColor(Color.white);
					g.drawString(austellung[spielernr].size()
							+ " Objekte ausgestellt", 28, -2);
					g.setColor(Color.black);
					for (int i = start; i < start + 3; i++) {
						if (i < austellung[spielernr].size()) {
							g.drawImage(objektImg[austellung[spielernr]
									.elementAt(i)], 23 + (i - start)
									* kartenCor[0], 15, null);
							for (int j = 0; j < anzMitSpieler; j++) {
								// Puts the frame overlay on an object when any player's thief has
								// taken exactly that object number from this exhibition.
								if (gestohlen[j][spielernr] == austellung[spielernr]
										.elementAt(i)) {
									g.drawImage(objektImg[45], 23
											+ (i - start) * kartenCor[0], 15,
											null);
								}
							}

						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opponent panel showing head image, three status values, coloured name, the done marker, the
	 * location button and the played card.
	 */
	class UserDisplay extends BaseGameBoard.UserDisplay {
		StatusTool[] userStats;

		/**
		 * Offset applied to all drawing inside the panel.
		 */
		int[] off = { -46, 61 };

		public UserDisplay(int n) {
			super();
			nr = n;
		}

		@Override
		public void init() {
			userBild = new UserHeadTool();
			userBild.setActive(true);
			userBild.setPlace(34 + off[0], -87 + off[1], 87, 87);
			add(userBild);
			setPlace(userkor[nr][0], userkor[nr][1], 155, 127);
			String[] userStatusNames = new String[] { "siegpkt", "scheck",
					"objekte" };

			// icon für status tool
			String[] bubNam = new String[] { t("Siegpunkte"),
					t("Anzahl Schecks"), t("Anzahl Objekte") };
			userStats = new StatusTool[userStatusNames.length];

			// bilder für statustool
			for (int i = 0; i < userStatusNames.length; i++) {
				userStats[i] = new StatusTool(userStatusNames[i], 6 + i * 48
						+ off[0], off[1] + 31);
				add(userStats[i]);
				userStats[i].setActive(true);
			}

			// label für statustool
			for (int i = 0; i < bubNam.length; i++) {
				userStats[i].setBubbleText(bubNam[i]);
			}
			validate();
		}

		/**
		 * Reads the score and the two counts for the player assigned by setUserData.
		 */
		public void setStatus() {
			if (!initialized)
				return;

			userStats[0].setValue(points[spielernr]);
			userStats[1].setValue(anzHandkarten[spielernr][0]);
			userStats[2].setValue(anzHandkarten[spielernr][1]);
		}

		@Override
		public boolean isMultiLayer() {
			return false;
		}

		@Override
		public void paint(Graphics g) {
			try {

				if (!getActive()) {
					return;
				} else if (spielernr >= anzMitSpieler || spielernr < 0
						|| !initialized) {
					return;
				} else {
					g.drawImage(userStatusImg[0], off[0], off[1], null);
					if (spielernr > -1) {
						g.getFontMetrics().stringWidth(name);
						g.setFont(ImageStore.info14Font);
						if (spielernr >= 0) {
							drawSizedBorderdString(g, farben[farbe[spielernr]],
									Color.black, name, off[0] + 75,
									off[1] + 21, 135, true);
						} else {
							g.setColor(farben[farbe[spielernr]]);
							g.drawString(name, off[0] + 7 + 68
									- (g.getFontMetrics().stringWidth(name) / 2),
									off[1] + 21);
						}
						// Done marker: shown when the player is done in phase 0, in phase 1 at
						// location 1, in phase 3 at location 2, or in phase 4 while building an
						// exhibition.
						if ((phase == 0
								|| (phase == 1 && ort[spielernr] == 1 || phase == 3
										&& ort[spielernr] == 2 || phase == 4
										&& aktionSp[spielernr] == 2))
								&& done[spielernr]) {
							g.drawImage(userStatusImg[1], 60
									- (g.getFontMetrics().stringWidth(name) / 2)
									+ off[0], off[1] + 6, 13, 19, null);
						}
						// In phase 1 the location-2 button is steady and the location-1 button
						// blinks until that player is done; phase 3 swaps the roles; phase 2 and
						// phases above 3 show it steadily.
						if ((phase > 0)
								&& ((phase == 1)
										&& (ort[spielernr] == 2 || (ort[spielernr] == 1) && (done[spielernr] || blink))
										|| (phase == 3)
										&& (ort[spielernr] == 1
												|| (ort[spielernr] == 2) && (done[spielernr] || blink))
										|| phase == 2 || phase > 3)) {
							// Index 2 * ort + nr / 2 picks the left variant for slots 0 and 1 and
							// the right variant for slots 2 and 3: location 2 in slot 3 gives
							// image 5.
							g.drawImage(buttonImg[2 * ort[spielernr] + nr / 2],
									74, 3, null);
						}

						// The played card is shown face up once its location's reveal has passed
						// (phase above 1 for location 1, above 3 for location 2), else as back 10
						// or 11; card kind 3 with index 2 draws kartenImg[(3 - 2) * 5 + 2] =
						// kartenImg[7].
						if (aktionSp[spielernr] > -1) {
							if ((phase > 1 && ort[spielernr] == 1)
									|| (phase > 3 && ort[spielernr] == 2)) {
								if (aktionSp[spielernr] == 0) {
									g.drawImage(
											scheckImg[aktionskarte[spielernr]],
											75, 20, null);
								} else if (aktionSp[spielernr] == 1) {
									g.drawImage(diebImg[aktionskarte[spielernr]],
											75, 20, null);
								} else {
									g.drawImage(
											kartenImg[(aktionSp[spielernr] - 2)
													* 5
													+ aktionskarte[spielernr]],
											75, 20, null);
								}
							} else {
								if (ort[spielernr] == 1) {
									g.drawImage(kartenImg[10], 75, 20, null);
								} else {
									g.drawImage(kartenImg[11], 75, 20, null);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				System.err.println("userdisplaY PAINT ERR");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Derives every screen position from the current board size, shifting the centre pieces by
	 * half the width beyond 800 pixels; at width 1024 that shift is 112 and the dialog y shift (a
	 * fifth) is 44.
	 */
	public void setCoors() {
		menuXY = new int[10];

		// The bottom menu is 118 pixels high and the right-hand menu 318 pixels wide.
		menuXY[1] = myHeight() - 118;
		menuXY[2] = myWidth() - (318);

		menuXY[3] = myHeight() - 118;

		menuXY[4] = 118;
		menuXY[5] = 118;
		menuXY[6] = 318;
		menuXY[7] = 118;
		menuXY[8] = 118;
		menuXY[9] = myHeight() - 52;

		userkor = new int[][] { { 50, 345 }, // 0
				{ 50, 195 }, // 1
				{ myWidth() - 80 - 32, 195 }, // 2
				{ myWidth() - 80 - 32, 345 }, // 3
				{ menuXY[2], menuXY[3] - 87 - 25 }, // 4
		};

		userAuskor = new int[][] {
				{ 86 + (myWidth() - 800) / 2, 395 }, // 0
				{ 86 + (myWidth() - 800) / 2, 245 }, // 1
				{ 400 + (myWidth() - 800) / 2, 245 }, // 2
				{ 400 + (myWidth() - 800) / 2, 395 }, // 3
		};

		handKartenCor = new int[] { menuXY[2] + 47, menuXY[3] + 13, 43, 75, 46 };
		feldCor = new int[] { 41, 30, 224, 30, 407, 30, 590, 30 };
		aukCor = new int[] { 141 + (myWidth() - 800) / 2, 149,
				296 + (myWidth() - 800) / 2, 149, 130 + (myWidth() - 800) / 2 };

		gefCor = new int[] { 400 + (myWidth() - 800) / 2, 149, 49 };
		windowKor = new int[][] {
				{ 200 + (myWidth() - 800) / 2, 230 + (myWidth() - 800) / 5, 250,
						264, 291 + (myWidth() - 800) / 2,
						435 + (myWidth() - 800) / 5 },
				{ 260 + (myWidth() - 800) / 2, 230 + (myWidth() - 800) / 5, 250,
						264, 341 + (myWidth() - 800) / 2,
						435 + (myWidth() - 800) / 5 },
				{ 180 + (myWidth() - 800) / 2, 230 + (myWidth() - 800) / 5, 440,
						264, 366 + (myWidth() - 800) / 2,
						435 + (myWidth() - 800) / 5 },
				{ 190 + (myWidth() - 800) / 2, 190 + (myWidth() - 800) / 5, 250,
						364, 281 + (myWidth() - 800) / 2,
						475 + (myWidth() - 800) / 5 } };

		// Counts the field positions whose x is not beyond width - 236 and keeps that many; at
		// width 1024 the limit is 788, so 56 to 788 fit, giving feldAnz 5, feldSize 10 and ten
		// feldCor entries.
		if (myWidth() >= 1024) {
			feldCor = new int[10];
			int[] help = { 56, 30, 239, 30, 422, 30, 605, 30, 788, 30, 971, 30,
					1154, 30, 1337, 30, 1520, 30, 1703, 30, 1886, 30, 2069, 30 };
			int i;
			for (i = 0; (i * 2) < help.length; i++) {
				if (help[i * 2] > myWidth() - 236) {
					break;
				}
			}
			feldCor = new int[i * 2];
			for (i = 0; (i * 2) < help.length; i++) {
				if (help[i * 2] > myWidth() - 236) {
					break;
				} else {
					feldSize = 14 - i;
					feldAnz = i + 1;
					feldCor[2 * i] = help[2 * i];
					feldCor[2 * i + 1] = help[2 * i + 1];
				}
			}
		} else {
			feldSize = 11;
			feldAnz = 4;
		}
	}

	@Override
	public void construct(Client master) {

		this.master = master;
		this.users = new UserDisplay[4];
		for (int i = 0; i < 4; i++) {
			users[i] = new UserDisplay(i);
			ausstellungsFenster[i] = new AusstellungsDisplay(i);
		}
		setCoors();

	}

	@Override
	public void getData(int typ, Data dat) {
		int c = 0;
		// Kept so later steps can tell whether this message changed the phase or the current
		// player.
		oldphase = phase;
		oldcur = currentPlayer;

		switch (typ) {
			case 100:
				pdat = (int[][]) dat.v.elementAt(c++);
				serverId = ((Integer) dat.v.elementAt(c++)).intValue();
				felder = (int[]) dat.v.elementAt(c++);
				farbe = (int[]) dat.v.elementAt(c++);
				initText("adelPics/");
				break;
			case 101:

				for (int i = 0; i < 5; i++) {
					spielerName[i] = (String) dat.v.elementAt(c++);
				}
				round = ((Integer) dat.v.elementAt(c++)).intValue();
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
				iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
				currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
				laufendesSpiel = ((Boolean) dat.v.elementAt(c++))
						.booleanValue();
				endphase = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				anzHandkarten = (int[][]) dat.v.elementAt(c++);
				points = (int[]) dat.v.elementAt(c++);

				if (iAmId > -1) {
					handkarten = (IntVector) dat.v.elementAt(c++);
					austellungskarten = (IntVector) dat.v.elementAt(c++);
				}
				if (currentPlayer == iAmId && iAmId != -1)
					iAmPlaying = true;
				else
					iAmPlaying = false;
				break;
			case 103:
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				ort = (int[]) dat.v.elementAt(c++);
				aktionSp = (int[]) dat.v.elementAt(c++);
				aktionskarte = (int[]) dat.v.elementAt(c++);
				done = (boolean[]) dat.v.elementAt(c++);
				gotSchloss = false;
				break;
			case 104:
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				auktionshaus = (int[]) dat.v.elementAt(c++);
				auktionmoeglich = ((Integer) dat.v.elementAt(c++)).intValue();
				auktionaer = ((Integer) dat.v.elementAt(c++)).intValue();
				diebspieler = ((Integer) dat.v.elementAt(c++)).intValue();
				break;
			case 105:
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				austellung = (IntVector[]) dat.v.elementAt(c++);
				alter = (int[]) dat.v.elementAt(c++);
				laenge = (int[]) dat.v.elementAt(c++);
				done = (boolean[]) dat.v.elementAt(c++);
				gestohlen = (int[][]) dat.v.elementAt(c++);
				gefaengnis = (IntVector) dat.v.elementAt(c++);
				diebspieler = ((Integer) dat.v.elementAt(c++)).intValue();
				gotSchloss = true;
				break;
			case 106:
				done = (boolean[]) dat.v.elementAt(c++);
				break;

			case 107:
				phase = ((Integer) dat.v.elementAt(c++)).intValue();
				points = (int[]) dat.v.elementAt(c++);
				austellung = (IntVector[]) dat.v.elementAt(c++);
				break;


			// Queues a dialog; it is shown at the end of this method only if no other dialog is
			// already on screen.
			case 108: // open window
				int wPhase = ((Integer) dat.v.elementAt(c++))
						.intValue();
				Long wInfo = (Long) dat.v.elementAt(c++);
				windowClosed = false;
				windowP.addElement(wPhase);
				windowI.addElement(wInfo);
				break;

			// Also jumps the track view to field 11 and queues dialog 1000 with an empty payload.
			case 109: // end game
				finished = true;
				platz = (int[]) dat.v.elementAt(c++);
				aplatz = (int[]) dat.v.elementAt(c++);
				points = (int[]) dat.v.elementAt(c++);
				altepunkte = (int[]) dat.v.elementAt(c++);
				gewinn = (int[]) dat.v.elementAt(c++);
				userneu = true;
				feldStart = 11;
				windowP.addElement(1000);
				windowI.addElement(new Long(0));
				windowClosed = false;
				break;
			// The server sets the send lock directly; post-processing below leaves it as received.
			case 110:
				setzen = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				hoverX = -1;
				hoverY = -1;
				break;

			case 111: // play sound
				playSound(((Integer) dat.v.elementAt(c++)).intValue());
				break;

			case 120:
				dispRules = ((Boolean) dat.v.elementAt(c++)).booleanValue();
				if (regeln != null && dispRules) {
					regeln.setActive(true);
					regeln.toFront();
				}
				// Makes the next setupButtons re-raise the rules window once the location chooser
				// is visible.
				regelnull = true;
				dispRules = false;
				gameMode = ((Integer) dat.v.elementAt(c++)).intValue();
				break;
			case 200:

				pdat = (int[][]) dat.v.elementAt(c++);
				break;
			case 911:
				// Reads the first element directly, independent of the counter c.
				int i = ((Integer) dat.v.elementAt(0)).intValue();
				if (einsteigWindow != null) {
					einsteigWindow.setData(i, dat);
					if (einsteigWindow.isOpen()) {
						einsteigWindow.validate();
						einsteigWindow.setActive(true);
					}
				}
				break;
		}
		super.getData(typ, dat);

		// Sound messages and type 998 return after the superclass, skipping all refresh steps.
		if (typ == 998 || typ == 111)
			return;

		// Any other server message but 110, which sets it itself, clears the lock set by
		// sendAction, which allows the next action.
		if (typ != 110)
			setzen = true;
		setUserData();

		// Keeps a full page visible: with five cards and handKartenSize 2, handStart is at most 3.
		if (initialized && handStart > handkarten.size() - handKartenSize) {
			handStart = handkarten.size() - handKartenSize;
		}

		if (handStart < 0) {
			handStart = 0;
		}

		// A player who must still build an exhibition in phase 4 is switched to the object view
		// from its first entry.
		if ((phase == 4 && iAmId > -1 && aktionSp[iAmId] == 2)
				&& !(done[iAmId])) {
			showObjects = true;
			handStart = 0;
		}

		// Each phase-0 message clears the selection and blink counters, and on entering phase 0
		// scrolls the track so the leader's field is the third slot shown.
		if (phase == 0) {
			ausstellungActive = true;
			selected = 0;
			int max = 0;
			blinkCount = 0;
			sblinkCount = 0;
			int o = 0;
			for (int u = 0; u < anzMitSpieler; u++) {
				if (points[u] > max) {
					max = points[u];
				}
			}
			// Finds the first field whose total exceeds the top score: with a leader at 8, totals
			// 1, 3, 5, 7, 9 give o = 4 and feldStart = 2.
			while (max >= ortssumme[o]) {
				o++;
			}

			if (oldphase != phase) {
				feldStart = (o - 2 < 0) ? 0 : o - 2;
				showObjects = false;
			}
			wPhaseF = -1;
			wInfoF = -1;
			hoverX = -1;
			hoverY = -1;
		}

		if (oldphase != phase) {
			blinkCount = 0;
		}

		if (initialized) {

			if (typ != 108) {
				setupButtons();
			}

			// The window is set up only when 108 or 109 actually queued an entry and no window is
			// shown yet.
			if ((typ == 108 || typ == 109) && windowP.size() > 0
					&& windowPhase == -1) {

				setWindow();
			}

		}
	}

	/**
	 * Assigns a seat to each opponent slot relative to the local player, so slots follow seating
	 * order; a spectator is placed as seat 0. Slots whose seat is not in the game become inactive.
	 */
	public void setUserData() {
		if (users == null || !laufendesSpiel) {
			return;
		}
		// userBox shows the local player's head, or seat 0's for a spectator.
		int sm = iAmId;
		if (sm < 0)
			sm = 0;

		if (userBox != null) {
			userBox.setData(pdat[sm]);
		}

		for (int i = 0; i < 4; i++) {
			if (users[i] != null) {

				int ia = iAmId, s = -1;
				if (iAmId == -1)
					ia = 0;

				// Five players: slot i shows seat (ia + 1 + i) % 5, so for seat 3 the slots show
				// 4, 0, 1 and 2.
				if (anzMitSpieler == 5) {

					s = (ia + 1 + i) % 5;
				} else if (anzMitSpieler == 4) {
					if (i == 0) {
						s = (ia + 1) % 4;
					} else if (i == 1) {
						s = (ia + 2) % 4;
					} else if (i == 2) {
						s = (ia + 3) % 4;
					} else if (i == 3) {
						s = 4;
					}

				} else {
					// Three or fewer players fill slot 0, and slot 1 when a third seat exists; the
					// remaining slots get seats at or beyond anzMitSpieler and are switched off.
					if (i == 0) {
						s = (ia + 1) % anzMitSpieler;
					} else if (i == 1) {
						s = (anzMitSpieler == 2) ? 2 : ((ia + 2) % anzMitSpieler);
					} else if (i == 2) {
						s = 3;
					} else if (i == 3) {
						s = 4;
					}
				}
				((UserDisplay) users[i]).setSpieler(s, spielerName[s],
						pdat[s]);
				ausstellungsFenster[i].setSpieler(s);
				((UserDisplay) users[i]).setStatus();
				// A seat number at or beyond the player count is what switches a slot off.
				if (s < anzMitSpieler) {
					users[i].setActive(true);
				} else {
					users[i].setActive(false);
				}
			}
		}
	}

	Cursor boardCursor = adelcursor[0];

	private Image[] menuNeuImg;

	@Override
	public Cursor getCursor() {
		return boardCursor;
	}

	@Override
	public void setCursor(Cursor c) {
		boardCursor = c;
		master.changeCursor(boardCursor);
	}

	/**
	 * Returns to the first cursor, used after each send and button refresh.
	 */
	public void setCursor() {
		setCursor(adelcursor[0]);
		master.repaint();
	}

	/**
	 * Removes the finished dialog from the head of both queues, then shows the next one or, with
	 * the queue empty, clears the dialog state and reopens the location chooser for a seated
	 * player still choosing in phase 0 or 10.
	 */
	public void closeWindow() {
		if (windowP.size() > 0) {
			if (windowPhase == 9) {
				blinkStein = 0;
			}
			// Removal happens even before init, so init's round-0 call can drain the queues.
			windowP.removeFirst();
			windowI.remove(0);
		}
		if (!initialized)
			return;

		// setWindow runs with windowPhase already set, so it skips its own head lookup and only
		// fills the dialog.
		if (windowP.size() > 0) {
			windowPhase = windowP.elementAt(0);
			windowInfo = ((Long) windowI.elementAt(0)).longValue();
			windowClosed = false;
			setWindow();
			if (windowPhase == 1000) {
				System.err.println("drinclose  windowclose " + windowClosed
						+ "windowPhase " + windowPhase + "windowInfo "
						+ windowInfo);
			}
		} else {
			// Marks that no dialog is shown, so the next message 108 can open one straight away.
			windowClosed = true;
			windowStillOpen = false;
			windowPhase = -1;
			windowInfo = -1;
			info.setActive(false);
			// The chooser closes again once the player has a location.
			if ((phase == 0 || phase == 10) && iAmId > -1) {
				if (!done[iAmId]) {
					aktion.setBilder2Display(new int[] { 0, 1 });
					aktion.setActive(true);
					for (int i = 0; i < 4; i++) {
						ausstellungsFenster[i].setAusstellung(false);
					}
				}
				if (ort[iAmId] > 0) {
					aktion.setActive(false);
				}
			}
		}
	}

	/**
	 * Objects page by one within handKartenSize shown; cards page by one within 2 * handKartenSize
	 * shown, so seven cards enable right while handStart is below 3.
	 */
	public void setLinksRechts() {
		if (handStart > 0) {
			links.enable();
		} else {
			links.disable();
		}
		if (showObjects) {
			if (handStart < austellungskarten.size() - handKartenSize) {
				rechts.enable();
			} else {
				rechts.disable();
			}
		} else {
			if (handStart < handkarten.size() - 2 * handKartenSize) {
				rechts.enable();
			} else {
				rechts.disable();
			}
		}
	}

	/**
	 * Forward stays enabled until feldStart reaches feldSize, the last page.
	 */
	public void setVorZurueck() {
		if (feldStart > 0) {
			zurueck.enable();
		} else {
			zurueck.disable();
		}
		if (feldStart < feldSize) {
			vor.enable();
		} else {
			vor.disable();
		}
	}

	/**
	 * Shows the local player's score and counts in the bottom status bar; spectators see seat 0.
	 */
	public void setStatus() {
		if (!initialized) {
			return;
		}
		int sia = iAmId;
		if (sia == -1)
			sia = 0;

		statusTool[0].setValue(points[sia]);
		statusTool[1].setValue(anzHandkarten[sia][0]);
		statusTool[2].setValue(anzHandkarten[sia][1]);
		for (int i = 0; i < statusTool.length; i++) {
			statusTool[i].validate();
		}
	}

	/**
	 * [0] is prefixed to each theft line of dialog 62; [4] labels the local seat in paint.
	 */
	String[] helpTexte = { translate("von "), translate(""), translate(""),
			translate(""), translate("Platz") };

	/**
	 * Fills the info dialog for the current code: it takes the queue head when none is shown,
	 * places the dialog with layout row 0, and each matching block may move it, sets the text and
	 * images and opens it. Blocks meant for other players call closeWindow instead, which moves on
	 * to the next queued dialog.
	 */
	public void setWindow() {
		// Only the first dialog after an empty queue is taken here; closeWindow sets the fields
		// itself for later ones.
		if (windowPhase == -1) {
			windowPhase = windowP.elementAt(0);
			windowInfo = ((Long) windowI.elementAt(0)).longValue();
			windowClosed = false;
			info.tr.setMinWidth(10);
		}
		info.setPlace(windowKor[0][0], windowKor[0][1], windowKor[0][2],
				windowKor[0][3]);

		// Button offset from row 0: 291 - 200 = 91 across and 435 - 230 = 205 down, before any
		// width shift.
		if (info.getTextButton("OK") != null) {
			info.getTextButton("OK")
					.setPlace(windowKor[0][4] - windowKor[0][0],
							windowKor[0][5] - windowKor[0][1]);
		}

		// Dialogs 3 and 1 prompt only players at location 2 or 1 respectively; everyone else skips
		// them.
		if (windowPhase == 3 && !windowClosed) {
			if (iAmId > -1 && ort[iAmId] == 2) {
				String h[] = { translate("W\u00e4hlen Sie Dieb, Detektiv oder Austellung.") };
				String u = translate("Aktion w\u00e4hlen");
				info.setText(u, h, null);
				aktion.setActive(false);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		if (windowPhase == 1 && !windowClosed) {
			if (iAmId > -1 && ort[iAmId] == 1) {
				String h[] = { translate("W\u00e4hlen sie Dieb oder Scheck.") };
				String u = translate("Aktion w\u00e4hlen");
				info.setText(u, h, null);
				aktion.setActive(false);
				info.setActive(true);
			} else {
				closeWindow();
			}
		}
		// Shown only to the player whose seat is the payload.
		if (windowPhase == 21 && !windowClosed) {

			info.setPlace(windowKor[1][0], windowKor[1][1], windowKor[1][2],
					windowKor[1][3]);
			info.getTextButton("OK").setPlace(windowKor[1][4] - windowKor[1][0],
					windowKor[1][5] - windowKor[1][1]);

			if (iAmId == windowInfo) {
				String u = translate("Versteigerung");
				String h[] = {
						translate("\u00a71 w\u00e4hle bitte das Objekt!\u00b0" //
								+ spielerName[(int) windowInfo]) //
				};

				aktion.setActive(false);
				info.setText(u, h, null);
				info.setActive(true);

			} else {
				closeWindow();
			}
		}

		// Payload: low ten bits the object number, bits from 20 the buyer's seat; (3 << 20) | 7
		// reports seat 3 buying object 7.
		if (windowPhase == 2 && !windowClosed) {
			String u = translate("Versteigerung");
			String h[] = { translate("\u00a71 ersteigert \u00b0" //
					+ spielerName[(int) (windowInfo >> 20)]), //
					"",
					"" };
			// Each name array has one entry, so the third line stays empty.
			for (int i = 0; i < bubbleText[(int) (windowInfo & 1023)].length; i++) {
				h[1 + i] = bubbleText[(int) (windowInfo & 1023)][i];
			}
			// Only the first ten objects get an article in front of their name.
			if ((int) (windowInfo & 1023) < 10) {
				h[1] = helpText[(int) (windowInfo & 1023)] + h[1];
			}

			aktion.setActive(false);
			info.setText(
					u,
					h,
					new Image[] { objektImg[(int) (windowInfo & 1023)] });
			info.setActive(true);

		}

		// Bits 10 to 14 flag each player's thief, and the highest set one is named; bit 15 means
		// the thieves cancel out, selecting the other text and leaving the image empty. (1 << 12)
		// | 4 reports seat 2 taking cheque 4.
		if (windowPhase == 22 && !windowClosed) {
			String u = translate("Dieb bei Auktion");
			int s = 0;
			int t = 0;
			// The low ten bits pick the cheque image.
			for (int i = 0; i < 5; i++) {
				if (((windowInfo >> (10 + i)) & 1) == 1) {
					t = 1;
					s = i;
				}
			}
			// Sound 6 plays when the thieves cancel out, sound 1 when a cheque is taken.
			if (((windowInfo >> (15)) & 1) == 1) {
				t = 0;
				playSound(6);
			} else {
				playSound(1);
			}
			String h[][] = {
					{ translate("Die Diebe heben sich auf.") },
					{ translate("\u00a71 klaut den Scheck.\u00b0" //
							+ spielerName[s]) } };

			aktion.setActive(false);
			Image showImg[] = new Image[1];

			if (((windowInfo >> (15)) & 1) == 0) {
				showImg[0] = scheckImg[(int) (windowInfo & 1023)];
			}
			info.setText(u, h[t], showImg);
			info.setActive(true);

		}

		if (windowPhase == 23 && !windowClosed) {
			info.setPlace(windowKor[1][0], windowKor[1][1], windowKor[1][2],
					windowKor[1][3]);
			info.getTextButton("OK").setPlace(windowKor[1][4] - windowKor[1][0],
					windowKor[1][5] - windowKor[1][1]);
			String u = translate("Dieb bei Auktion");
			String h[] = { translate("Es gibt keinen Scheck zum klauen.") };

			playSound(6);

			aktion.setActive(false);
			info.setText(u, h, null);
			info.setActive(true);

		}

		// Bits 0 to 4 flag players preparing an exhibition; those players get the instruction,
		// everyone else a list of names.
		if (windowPhase == 4 && !windowClosed) {
			info.setPlace(windowKor[1][0], windowKor[1][1], windowKor[1][2],
					windowKor[1][3]);
			info.getTextButton("OK").setPlace(windowKor[1][4] - windowKor[1][0],
					windowKor[1][5] - windowKor[1][1]);
			String he = "";
			int c = 0;

			String h[][];
			int t = 0;
			boolean aus = false;
			// Names are joined with commas and counted to choose the singular or plural text.
			for (int i = 0; i < 5; i++) {
				if (((windowInfo >> (i)) & 1) == 1) {
					he += spielerName[i] + ",";
					c++;
					if (i == iAmId)
						aus = true;
				}
			}
			// Drops the trailing comma; bits 0 and 3 seen by seat 1 give two names and text 2.
			if (aus == false && he.length() > 0) {
				he = he.substring(0, he.length() - 1);
				if (c > 1)
					t = 2;
				else
					t = 1;

			}

			h = new String[][] {
					{ translate("Klicken Sie auf die Karten, die Sie austellen m\u00f6chten.") },
					{ translate("\u00a71 bereitet die Ausstellung vor.\u00b0" //
							+ he) },
					{ translate("\u00a71 bereiten ihre Ausstellung vor.\u00b0" //
							+ he) } };
			String u = translate("Ausstellung");

			info.setText(u, h[t], null);
			aktion.setActive(false);
			info.setActive(true);

		}
		if (windowPhase == 41 && !windowClosed) {
			String u = translate("Ung\u00fcltige Ausstellung");
			String h[] = { translate("Die ausgew\u00e4hlten Karten bilden keine g\u00fcltige Ausstellung.") };

			aktion.setActive(false);
			info.setText(u, h, null);
			info.setActive(true);

		}

		if (windowPhase == 42 && !windowClosed) {
			String u = translate("Ung\u00fcltige Aktion");
			String h[] = { translate("Die ausgew\u00e4hlte Aktion ist nicht durchf\u00fchrbar.") };

			aktion.setActive(false);
			info.setText(u, h, null);
			info.setActive(true);

		}

		// Low five bits name the player, bit 20 selects the second-best text; (1 << 20) | 2
		// reports seat 2 in second place.
		if (windowPhase == 5 && !windowClosed) {
			int s = 0;
			int t = 0;
			String he = "";

			for (int i = 0; i < 5; i++) {
				if ((windowInfo & 31) == i) {
					s = i;
					if (((windowInfo >> (20)) & 1) == 1) {
						t = 1;
					} else {
						t = 0;
					}
				}
			}

			String h[][] = {
					{ translate("\u00a71 hat die beste Austellung.\u00b0" //
							+ spielerName[s]) },
					{ translate("\u00a71 hat die zweitbeste Austellung.\u00b0" //
							+ spielerName[s]) } };
			// Stores the low five bits as the named player.
			blinkSpieler = (int) (windowInfo & 31);
			String u = translate("Ausstellung");

			info.setText(u, h[t], null);

			info.setActive(true);

		}

		// Payload 1 selects the detectives-only text, any other value the thieves-only text.
		if (windowPhase == 51 && !windowClosed) {
			info.setPlace(windowKor[1][0], windowKor[1][1], windowKor[1][2],
					windowKor[1][3]);
			info.getTextButton("OK").setPlace(windowKor[1][4] - windowKor[1][0],
					windowKor[1][5] - windowKor[1][1]);
			String u = translate("Keine Aktion");
			String h[][] = { { translate("Es wurden nur Diebe im Schloss gew\u00e4hlt.") },
					{ translate("Es wurden nur Detektive im Schloss gew\u00e4hlt.") } };

			playSound(6);
			aktion.setActive(false);
			// Only the exact value 1 selects the second text.
			info.setText(u, windowInfo == 1 ? h[1] : h[0], null);
			info.setActive(true);

		}

		if (windowPhase == 6 && !windowClosed) {

			// The thief's owner gets the instruction, other players a notice whose turn it is.
			if (iAmId == windowInfo) {
				String u = translate("Dieb");
				String h[] = {
						translate("\u00a71, stehlen Sie aus jeder Ausstellung ein Objekt.\u00b0" //
								+ spielerName[(int) windowInfo]), //
				};
				aktion.setActive(false);
				info.setText(u, h, null);
				info.setActive(true);
			} else {
				String u = translate("Dieb");
				String h[] = { translate("Der Dieb von \u00a71 ist an der Reihe.\u00b0" //
						+ spielerName[(int) windowInfo]) };
				aktion.setActive(false);
				info.setText(u, h, null);
				info.setActive(true);
			}

		}

		if (windowPhase == 61 && !windowClosed) {
			String u = translate("Dieb");
			String h[] = { translate("Es gibt nichts zu stehlen.") };

			aktion.setActive(false);
			info.setText(u, h, null);
			playSound(6);
			info.setActive(true);

		}

		// Payload: five 6-bit fields, bits 6i to 6i + 5 holding the object taken from seat i (0
		// meaning nothing), and the thief's seat from bit 40; (2L << 40) | (7 << 6) reports seat 2
		// taking object 7 from seat 1.
		if (windowPhase == 62 && !windowClosed) {
			int c = 0;
			String u = translate("Dieb");
			String h[] = { translate("Der Dieb von \u00a71 stiehlt \u00b0" //
					+ spielerName[(int) (windowInfo >> 40)]), helpTexte[0],
					helpTexte[0], helpTexte[0], helpTexte[0] };
			// Each non-zero field appends one line after the headline, in seat order.
			for (int i = 0; i < 5; i++) {
				if (((windowInfo >> (6 * i)) & 63) > 0) {
					h[1 + c++] += spielerName[i] + ": "
							+ helpText[(int) ((windowInfo >> (6 * i)) & 63)]
							+ bubbleText[(int) ((windowInfo >> (6 * i)) & 63)][0]
							+ ",";

				}
			}

			// Lines left unfilled are emptied so the prefix alone is not shown.
			for (int i = 1 + c; i < h.length; i++) {
				h[i] = "";

			}

			aktion.setActive(false);
			// With at least one theft the objects are drawn into a 210 by 170 image in the
			// two-by-two grid, in the same order as the lines.
			if (c > 0) {
				final BufferedImage bi[] = new BufferedImage[1];
				bi[0] = ImageStore.createImage(210, 170);
				Graphics g = bi[0].getGraphics();
				// More than two objects switch to layout row 3, which is 100 pixels taller.
				if (c > 2) {
					info.setPlace(windowKor[3][0], windowKor[3][1],
							windowKor[3][2], windowKor[3][3]);
					info.getTextButton("OK").setPlace(
							windowKor[3][4] - windowKor[3][0],
							windowKor[3][5] - windowKor[3][1]);
				}

				c = 0;
				for (int i = 0; i < 5; i++) {
					if (((windowInfo >> (6 * i)) & 63) > 0) {
						g.drawImage(
								objektImg[(int) ((windowInfo >> (6 * i)) & 63)],
								bilderInfoKor[c][0], bilderInfoKor[c][1], null);
						c++;
					}
				}

				info.setText(u, h, bi);
			} else {
				info.setText(u, h, null);
			}
			info.validate();
			info.setActive(true);

		}

		// Payload holds three 5-bit player masks: bits 0 to 4 whose thieves go to jail, 10 to 14
		// whose thieves are freed, 20 to 24 whose detectives caught them.
		if (windowPhase == 7 && !windowClosed) {
			String u = translate("Gef\u00e4ngnis");
			int he = 0, f = 0, c = 0, s = 0, t = 0;
			String ge = "", de = "", fe = "";

			for (int i = 0; i < 5; i++) {
				if (((windowInfo >> (i)) & 1) == 1) {
					ge += spielerName[i] + ", ";
					c++;
				}
				if (((windowInfo >> (10 + i)) & 1) == 1) {
					de += spielerName[i] + ", ";
					f++;
				}
				if (((windowInfo >> (20 + i)) & 1) == 1) {
					fe += spielerName[i] + ", ";
					he++;
				}
			}

			// Picks singular or plural for detectives and thieves: one of each gives text 3,
			// several of both text 0; if either count is 0, text 0 remains.
			if (he == 1 && c == 1) {
				t = 3;
			}
			if (he > 1 && c == 1) {
				t = 2;
			}
			if (he == 1 && c > 1) {
				t = 1;
			}
			if (he > 1 && c > 1) {
				t = 0;
			}
			String h[] = {
					translate("Die Detektive von \u00a71 schicken die Diebe von \u00a72 in das Gef\u00e4ngnis.\u00b0" //
							+ fe.substring(0, (fe.length() - 2 > -1) ? fe
									.length() - 2 : 0) + "\u00b0" //
							+ ge.substring(0, (ge.length() - 2 > -1) ? ge
									.length() - 2 : 0)), //
					translate("Der Detektiv von \u00a71 schickt die Diebe von \u00a72 in das Gef\u00e4ngnis.\u00b0" //
							+ fe.substring(0, (fe.length() - 2 > -1) ? fe
									.length() - 2 : 0) + "\u00b0" //
							+ ge.substring(0, (ge.length() - 2 > -1) ? ge
									.length() - 2 : 0)), //
					translate("Die Detektive von \u00a71 schicken den Dieb von \u00a72 in das Gef\u00e4ngnis.\u00b0" //
							+ fe.substring(0, (fe.length() - 2 > -1) ? fe
									.length() - 2 : 0) + "\u00b0" //
							+ ge.substring(0, (ge.length() - 2 > -1) ? ge
									.length() - 2 : 0)), //
					translate("Der Detektiv von \u00a71 schickt den Dieb von \u00a72 in das Gef\u00e4ngnis.\u00b0" //
							+ fe.substring(0, (fe.length() - 2 > -1) ? fe
									.length() - 2 : 0) + "\u00b0" //
							+ ge.substring(0, (ge.length() - 2 > -1) ? ge
									.length() - 2 : 0)), //
					translate("Es kommen Diebe von \u00a71 aus dem Gef\u00e4ngnis frei.\u00b0" //
							+ de.substring(0, (de.length() - 2 > -1) ? de
									.length() - 2 : 0)), //
			};

			aktion.setActive(false);
			// The freed-thieves line is added only when at least one player's thief is freed.
			info.setText(u, new String[] { h[t], f > 0 ? h[4] : "" }, null);
			info.setActive(true);

		}

		// Payload: five 3-bit fields, bits 3i to 3i + 2 holding the points seat i gains (0 to 7);
		// 2 << 3 reports seat 1 gaining 2.
		if (windowPhase == 8 && !windowClosed) {
			String u = translate("Detektiv");
			int c = 0;
			String h[] = {
					translate("\u00a71 gewinnt \u00a72 Punkte durch seinen Detektiv,\u00b0" //
							+ spielerName[0] + "\u00b0" //
							+ ((windowInfo >> 0) & 7)), //
					translate("\u00a71 gewinnt \u00a72 Punkte durch seinen Detektiv,\u00b0" //
							+ spielerName[1] + "\u00b0" //
							+ ((windowInfo >> 3) & 7)), //
					translate("\u00a71 gewinnt \u00a72 Punkte durch seinen Detektiv,\u00b0" //
							+ spielerName[2] + "\u00b0" //
							+ ((windowInfo >> 6) & 7)), //
					translate("\u00a71 gewinnt \u00a72 Punkte durch seinen Detektiv,\u00b0" //
							+ spielerName[3] + "\u00b0" //
							+ ((windowInfo >> 9) & 7)), //
					translate("\u00a71 gewinnt \u00a72 Punkte durch seinen Detektiv,\u00b0" //
							+ spielerName[4] + "\u00b0" //
							+ ((windowInfo >> 12) & 7)), //

			};

			String[] h2 = { "", "", "", "" };
			// Only players with a non-zero gain get a line, filled from the top.
			for (int i = 0; i < 5; i++) {
				if (((windowInfo >> (3 * i)) & 7) > 0) {
					h2[c++] = h[i];
				}

			}

			aktion.setActive(false);
			info.setText(u, h2, null);
			info.setActive(true);

		}

		// Bits 0 to 4 flag the leaders, named singular or plural.
		if (windowPhase == 9 && !windowClosed) {
			String u = translate("Neue Runde");
			String he = "";
			int c = 0;

			for (int i = 0; i < 5; i++) {
				if (((windowInfo >> (i)) & 1) == 1) {
					he += spielerName[i] + ", ";
					c++;
				}
			}
			if (c > 0) {
				he = he.substring(0, he.length() - 2);
			}

			String h[][] = {
					{ translate("\u00a71 f\u00fchrt. Eine neue Runde beginnt.\u00b0" + he) },
					{ translate("\u00a71 f\u00fchren. Eine neue Runde beginnt.\u00b0" + he) } };

			info.setText(u, c > 1 ? h[1] : h[0], null);
			info.setActive(true);
			playSound(5);
			// Makes the leaders' pawns flash until closeWindow clears it.
			blinkStein = (int) (windowInfo & 31);
		}

		// End scoring: payload as in dialog 5, and the player's exhibition is shown as a strip of
		// small object images.
		if (windowPhase == 998 && !windowClosed) {

			info.setPlace(windowKor[2][0], windowKor[2][1], windowKor[2][2],
					windowKor[2][3]);
			if (info.getTextButton("OK") != null) {
				info.getTextButton("OK").setPlace(
						windowKor[2][4] - windowKor[2][0],
						windowKor[2][5] - windowKor[2][1]);
			}

			String he = "";
			int s = 0, t = 0;

			// Only a low five-bit value below 5 selects a player; otherwise seat 0 and the first
			// text remain.
			for (int i = 0; i < 5; i++) {
				if ((windowInfo & 31) == i) {
					if (((windowInfo >> (20)) & 1) == 1) {
						s = i;
						t = 1;
					} else {
						s = i;
						t = 0;
					}
				}
			}

			String u = translate("Endwertung");

			String h[][] = {
					{ translate("\u00a71 hat die beste Austellung.\u00b0" //
							+ spielerName[s]) },
					{ translate("\u00a71 hat die zweitbeste Austellung.\u00b0" //
							+ spielerName[s]) } };
			int c = austellung[s].size();

			final BufferedImage bi[] = new BufferedImage[1];
			// Eight 45 by 40 tiles per row and a second row above eight objects; ten objects give
			// a 360 by 80 image, an empty exhibition a 180 by 40 one.
			bi[0] = ImageStore.createImage(
					(c > 8 ? 8 : (c > 0 ? c : 4)) * 45,
					(c > 8 ? 2 : 1) * 40);
			Graphics g = bi[0].getGraphics();

			// Object i goes to column i % 8 and row i / 8, so object 9 sits at (45, 40).
			int[][] bilderInfoKor2 = new int[c][2];
			for (int i = 0; i < c; i++) {
				bilderInfoKor2[i][0] = (i % 8) * 45;
				bilderInfoKor2[i][1] = (i / 8) * 40;
			}

			for (int i = 0; i < c; i++) {
				g.drawImage(objektklImg[austellung[s].elementAt(i)],
						bilderInfoKor2[i][0], bilderInfoKor2[i][1], null);
			}
			// The dialog is widened to the image plus 40 pixels, and the OK button is centred 42
			// pixels above its bottom.
			info.setSize(bi[0].getWidth() + 40, info.height);
			info.tr.setMinWidth(40);
			info.setText(u, h[t], bi);
			if (info.getTextButton("OK") != null) {
				info.getTextButton("OK").setPlace(
						info.width / 2 - (info.getTextButton("OK").width / 2),
						info.height - 42);
			}
			info.setActive(true);

		}

		if (windowPhase == 999 && !windowClosed) {
			String u = translate("Endwertung");
			String h[] = { translate("\u00a71 erreicht die Tafelrunde. Jeder Spieler stellt nun seine beste Ausstellung aus.\u00b0" //
					+ spielerName[(int) windowInfo]) };
			aktion.setActive(false);
			info.setText(u, h, null);
			info.setActive(true);
		}

		// The winner is the last seat whose rank is 1.
		if (windowPhase == 1000 && !windowClosed) {
			String h[] = { "", "", "" };
			for (int i = 0; i < anzMitSpieler; i++) {
				if (platz[i] == 1) {
					gewinner = i;
				}
			}
			h[0] += translate("Gl\u00fcckwunsch \u00a71 hat das Spiel mit \u00a72 Punkten gewonnen.\u00b0" //
					+ spielerName[gewinner] + "\u00b0" //
					+ points[gewinner]);
			String u = translate("Spielende");
			info.setText(u, h, null);
			info.setActive(true);

		}

		// Runs after every code, including codes with no matching block.
		info.validate();
		master.repaint();
		windowStillOpen = true;
	}

	/**
	 * Recomputes which buttons and tools are usable from the phase, the done flags and the dialog
	 * queue; the three exhibition buttons start disabled and only the phase-4 exhibitor enables
	 * them.
	 */
	public void setupButtons() {
		weg.disable();
		annahme.disable();
		alle.disable();
		setLinksRechts();

		if (iAmId > -1) {

			// In phases 0 and 10 a seated player still choosing gets the location chooser, unless
			// a dialog is queued, which is shown first.
			if (phase == 0 || phase == 10) {
				if (!done[iAmId]) {
					if (windowP.size() == 0) {
						aktion.setBilder2Display(new int[] { 0, 1 });
						aktion.setActive(true);
						for (int i = 0; i < 4; i++) {
							ausstellungsFenster[i].setAusstellung(false);
						}
					} else {
						setWindow();
					}
				}
				if (ort[iAmId] > 0) {
					aktion.setActive(false);
				}
			}

			// Switching the rules window off and on again brings it back up once after message
			// 120.
			if (aktion != null && aktion.getActive() && regeln != null
					&& regelnull) {
				regeln.setActive(false);
				regeln.setActive(true);
				regelnull = false;
			}

			// The exhibitor's buttons stay usable only until that player is done.
			if (phase == 4 && aktionSp[iAmId] == 2 && !done[iAmId]) {
				weg.enable();
				annahme.enable();
				alle.enable();
			}

			if (iAmId > -1) {

				// The button that closes the exhibitions is offered only in phase 8 to a player
				// not yet done.
				if (phase == 8 && !done[iAmId]) {
					weiter.setActive(true);
				} else {
					weiter.setActive(false);
				}

			}

			for (int i = 0; i < 4; i++) {
				if (users[i] != null) {
					((UserDisplay) users[i]).validate();
					// In phases 5 to 9 opponents who built an exhibition get their panel, shown or
					// hidden according to ausstellungActive.
					if (phase < 10 && phase > 4
							&& aktionSp[((UserDisplay) users[i]).spielernr] == 2) {
						if (ausstellungActive) {
							ausstellungsFenster[i].setAusstellung(true);
						} else {
							ausstellungsFenster[i].setAusstellung(false);
						}
					}
					if (ausstellungsFenster[i].getActive()) {
						ausstellungsFenster[i].validate();
					}
				}
			}

		}

		setCursor();
		setStatus();
		master.repaint();
	}

	/**
	 * Sends one packed integer as the only parameter.
	 */
	public synchronized void sendKarte(int act, int skp) {
		int[] args = new int[1];
		args[0] = skp;
		sendAction(act, args);
	}

	/**
	 * Sends the action code and its parameters as a type-100 message, then locks further sends
	 * until the next server message; calls made while locked are dropped. It is synchronized so
	 * the check and set of the lock do not interleave between threads.
	 */
	public synchronized void sendAction(int act, int params[]) {
		if (!setzen)
			return;
		if (params == null)
			params = new int[0];
		Data dat = master.makeData(100);
		dat.v.addElement(new Integer(act));
		dat.v.addElement(params);
		master.sendDataObject(dat);
		String s = "send" + act;
		if (params != null)
			for (int i = 0; i < params.length; i++)
				s += " p[" + i + "]=" + params[i];
		// Cleared only after sending, so a second click before the server answers is ignored.
		setzen = false;
		setCursor();
	}

	@Override
	public void buttonPressed(BaseTool bt) {
		int id = bt.id;
		int b = -1, r = -1;

		super.buttonPressed(bt);

		switch (id) {

			// handkarten nach links blaettern
			case 11:
				// Left paging stops at the first entry.
				if (handStart > 0)
					handStart--;
				setLinksRechts();
				break;
			case 19:
				// handkarten nach rechts blaettern
				if (showObjects) {
					// With fewer entries than one page the method returns at once, skipping the
					// repaint at the end.
					if (austellungskarten.size() < handKartenSize) {
						return;
					}

					if (handStart < austellungskarten.size() - handKartenSize) {
						handStart++;
					}

				} else {
					if (handkarten.size() < 2 * handKartenSize) {
						return;
					}

					if (handStart < handkarten.size() - 2 * handKartenSize) {
						handStart++;
					}
				}
				setLinksRechts();

				break;
			// Switching view always starts from the first entry.
			case 1:
				showObjects = !showObjects;
				handStart = 0;
				setLinksRechts();
				break;
			// Sends action 4 with the whole selection bitmask as its parameter.
			case 2:
				sendKarte(4, selected);
				break;
			case 3:
				selected = 0;
				break;
			case 4:
				if (feldStart > 0)
					feldStart--;
				setVorZurueck();
				break;
			// Forward stops at feldSize.
			case 5:
				if (feldStart < feldSize)
					feldStart++;
				setVorZurueck();
				break;
			// Sets one bit per owned object: three objects give binary 111, which is 7.
			case 21:
				selected = 0;
				for (int i = 0; i < austellungskarten.size(); i++) {
					selected |= 1 << i;
				}
				break;

			// Sends action 8 and hides the exhibitions locally; setupButtons keeps them hidden
			// while ausstellungActive is false.
			case 25:
				sendKarte(8, 0);
				ausstellungActive = false;
				for (int i = 0; i < 4; i++) {
					if (users[i] != null) {
						if (phase < 10 && phase > 4
								&& aktionSp[((UserDisplay) users[i]).spielernr] == 2) {
							if (ausstellungActive) {
								ausstellungsFenster[i].setAusstellung(false);
							}
						}
					}
				}

				break;
		}
		master.repaint();
	}

	@Override
	public void dialogSelect(String bText) {
		if (bText.equals("OK")) {
			info.setActive(false);
			closeWindow();
			master.repaint();
		}

		super.dialogSelect(bText);
	}

	/**
	 * Replacing the thread makes any earlier loop fail its identity check and end.
	 */
	public void start() {

		thread = null;
		quit = false;

		if (thread == null) {
			thread = new Thread(this);
			// Priority 3 is below the normal priority 5, so the blink loop yields to event
			// handling.
			thread.setPriority(3);
			thread.start();
		}
	}

	/**
	 * Dropping the reference also ends the loop, since it requires the current thread to match.
	 */
	public void stop() {
		quit = true;
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Each tick advances the blink timer, repaints only if the blink flipped, and then sleeps the
	 * rest of a 50 * sleeper ms period.
	 */
	public void run() {
		int w = 0;
		long t, deltat = 0, tolong = 0;

		repaint();
		// The loop ends when stop sets quit or start replaces the thread; stop does not interrupt
		// the thread, so it finishes its current sleep first.
		while (!quit && thread == Thread.currentThread()) {
			t = System.currentTimeMillis();
			deltat = 0;
			// blink
			if (!blink) {
				// Hidden halves advance three times faster, so they are a third as long as visible
				// ones.
				blinkTimer += 3;
			} else {
				blinkTimer++;
			}
			if (blinkTimer > 11) {
				blinkCount++;
				blink = !blink;
				paintagain = true;
				blinkTimer = 0;

				// In phase 8 the weiter button flashes with the blink until the player is done.
				if (phase == 8 && iAmId > -1 && !done[iAmId]) {
					weiter.setHidden(blink);
				}

			}

			if (paintagain) {
				master.repaint();

				for (int i = 0; i < 4; i++) {
					if (users[i] != null) {
						((UserDisplay) users[i]).validate();
						if (ausstellungsFenster[i].getActive()) {
							ausstellungsFenster[i].validate();
						}
					}
				}

				paintagain = false;
				// If ten repaints in a row take longer than 50 * sleeper - 20 ms (130 ms at the
				// start), sleeper grows by one and each tick becomes 50 ms longer; it never
				// shrinks.
				deltat = System.currentTimeMillis() - t;

				// slow down if repainting repeatedly takes too long
				if (deltat > 50 * sleeper - 20) {
					tolong += 1;
					if (tolong == 10) {
						sleeper++;
						tolong = 0;
					}
				} else {
					tolong = 0;
				}
			}
			// A repaint longer than the period makes the sleep argument negative; the exception is
			// swallowed and the loop continues at once.
			try {
				Thread.sleep((50 * sleeper) - deltat);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean mouseDown(Event e, int x, int y) {
		if (e.id != 1) {

			// The tooltip covers a 90 by 75 box on each filled auction slot.
			for (int i = 0; i < 2; i++) {
				if (auktionshaus[i] > -1) {
					if (x > aukCor[0 + i * 2]
							&& x < aukCor[0 + i * 2] + kartenCor[0]
							&& y > aukCor[1] && y < aukCor[1] + kartenCor[1]) {
						calcBubble(i, auktionshaus[i]);
						bubble.setActive(true);
					}
				}
			}
			if (showObjects) {
				for (int i = handStart; i < handStart + handKartenSize; i++) {
					if (x > handKartenCor[0] + (i - handStart) * kartenCor[2]
							&& x < handKartenCor[0] + (i - handStart) * kartenCor[2]
									+ kartenCor[0] && y > handKartenCor[1]
							&& y < handKartenCor[1] + handKartenCor[3]) {
						// In phase 6 and later an exhibitor's object view shows that player's
						// exhibition, so its tooltip uses that list instead of the owned objects.
						if (phase >= 6 && iAmId > -1 && aktionSp[iAmId] == 2) {
							if (i < austellung[iAmId].size()) {
								calcBubble(i, austellung[iAmId], -1);
								bubble.setActive(true);
							}
						} else if (i < austellungskarten.size()) {
							calcBubble(i, austellungskarten, -1);
							bubble.setActive(true);
						}
					}
				}
			}

		}
		if (e.id != 1) {
			return true;
		}

		bubble.setActive(false);
		// During phase 2 the current player picks an auction slot by clicking it, sending action 2
		// with the slot index.
		if (iAmPlaying && phase == 2) {
			for (int i = 0; i < 2; i++) {
				if (auktionshaus[i] > -1) {
					if (x > aukCor[0 + i * 2]
							&& x < aukCor[0 + i * 2] + kartenCor[0]
							&& y > aukCor[1] && y < aukCor[1] + kartenCor[1]) {
						sendKarte(2, i);
					}
				}
			}
		}
		// In card view a click on a visible card sends its hand index, as action 1 in phase 1 or
		// action 3 in phase 3, if the player is not done.
		if (!showObjects) {

			// Cards are 43 pixels wide at a 46 pixel step after setCoors, four to a page.
			for (int i = handStart; i < handStart + 2 * handKartenSize; i++) {
				if (i < handkarten.size()
						&& x > handKartenCor[0] + (i - handStart)
								* handKartenCor[4]
						&& x < handKartenCor[0] + (i - handStart)
								* handKartenCor[4] + handKartenCor[2]
						&& y > handKartenCor[1]
						&& y < handKartenCor[1] + handKartenCor[3]) {
					if (phase == 1 && !done[iAmId]) {
						sendKarte(1, i);
					}
					if (phase == 3 && !done[iAmId]) {
						sendKarte(3, i);
					}

				}
			}
			return true;
		}
		// In object view, phase 4 exhibitors toggle the clicked object's bit; clicking object 0
		// with selection 5 leaves 4.
		for (int i = handStart; i < handStart + handKartenSize; i++) {
			if (i < austellungskarten.size()
					&& x > handKartenCor[0] + (i - handStart) * kartenCor[2]
					&& x < handKartenCor[0] + (i + 1 - handStart) * kartenCor[2]
					&& y > handKartenCor[1]
					&& y < handKartenCor[1] + handKartenCor[3] && phase == 4
					&& aktionSp[iAmId] == 2) {
				if (((selected >> i) & 1) == 0) {
					selected |= (1 << i);
				} else {
					selected &= ~(1 << i);
				}
			}
		}
		return true;
	}

	@Override
	public boolean mouseDrag(Event ev, int x, int y) {
		// Drags update the offset only below y 610.
		if (dragStartX != 0 && ev.id != 1 && y < 610) {
			offset[0] = x - dragStartX;
			offset[1] = y - dragStartY;
			master.repaint();
		}
		return true;
	}

	@Override
	public boolean mouseMove(Event ev, int x, int y) {
		// Hover positions are tracked only below y 610.
		if (hoverX != -1 && y < 610) {
			hoverX = x;
			hoverY = y;
			master.repaint();
		}
		return true;
	}

	@Override
	public boolean mouseUp(Event ev, int x, int y) {
		if (dragStartX != 0 && ev.id != 1) {

			dragStartX = 0;
			dragStartY = 0;
			master.repaint();
		}
		return true;
	}

	/**
	 * Positions the tooltip over entry was of kart: in the hand area when nr is -1, otherwise
	 * inside exhibition panel nr, allowing for its scroll start.
	 */
	public void calcBubble(int was, IntVector kart, int nr) {
		int bx = handKartenCor[0] + (was - handStart) * kartenCor[0], by = handKartenCor[1];
		// Object 4 in panel 1 scrolled to start 3 puts the tooltip at userAuskor[1][0] + 23 + 90.
		if (nr > -1) {
			bx = userAuskor[nr][0] + 23
					+ (was - ausstellungsFenster[nr].start) * kartenCor[0];
			by = userAuskor[nr][1] + 15;
		}
		bubble.setAll(bx, by, 150, 90, bubbleText[kart.elementAt(was)]);
		bubble.setActive(true);
	}

	/**
	 * Places the tooltip over auction slot was and names object kart.
	 */
	public void calcBubble(int was, int kart) {
		int bx = aukCor[0 + was * 2], by = aukCor[1];

		bubble.setAll(bx, by, 150, 90, bubbleText[(kart)]);
		bubble.setActive(true);
	}

	/**
	 * Draws field i at screen slot i - feldStart + c, its label, its boxes, and a pawn for each
	 * player whose score falls on it; a pawn on score ortssumme[i - 1] + k sits in slot k, so i
	 * must be at least 1.
	 */
	public void drawFeld(Graphics g, int i, int c) {
		backG.setColor(Color.black);
		backG.drawImage(feldImg[felder[i]], feldCor[0 + (i - feldStart + c) * 2],
				feldCor[1], null);
		// Short fields carry the label right of the start, the long last field near its left edge.
		if (ortsfelder[i] <= 3) {
			backG.drawString(orte[i][0] + " | " + orte[i][1],
					feldCor[0 + (i - feldStart + c) * 2] + 73,
					feldCor[1] + 18);
		} else {
			backG.drawString(orte[i][0] + " | " + orte[i][1],
					feldCor[0 + (i - feldStart + c) * 2] + 11,
					feldCor[1] + 18);
		}

		backG.setColor(Color.white);

		int anz = 0;
		// The long field runs forward along the bottom row, back along the top row and ends in the
		// right column: on field 13, score 35 = 27 + 12 - 4 lands in the fifth top box.
		if (ortsfelder[i] > 3) {
			for (int j = 0; j < 6; j++) {
				backG.drawRect(feldCor[0 + (i - feldStart + c) * 2] + 5 + 55
						* j, feldCor[1] + 5, 50, 35);
				backG.drawRect(feldCor[0 + (i - feldStart + c) * 2] + 5 + 55
						* j, feldCor[1] + 50, 50, 35);
			}
			backG.drawRect(feldCor[0 + (i - feldStart + c) * 2] + 335,
					feldCor[1] + 5, 24, 80);

			for (int k = 0; k < 6; k++) {
				anz = 0;
				for (int j = 0; j < anzMitSpieler; j++) {
					if (points[j] == ortssumme[i - 1] + k) {
						// Pawns flagged in blinkStein are skipped during the hidden half of blink;
						// pawns sharing a box still advance anz, so the others keep their places.
						if (((blinkStein >> j) & 1) == 0 || blink) {
							backG.drawImage(steineImg[farbe[j]],
									feldCor[0 + (i - feldStart + c) * 2]
											+ anz
											* 10 + 5 + k * 55,
									feldCor[1] + 49, null);
						}
						anz++;
					}
					if (points[j] == ortssumme[i - 1] + 12 - k) {
						if (((blinkStein >> j) & 1) == 0 || blink) {
							backG.drawImage(steineImg[farbe[j]],
									feldCor[0 + (i - feldStart + c) * 2]
											+ anz
											* 10 + 5 + k * 55,
									feldCor[1] + 4, null);
						}
						anz++;
					}
				}
			}
			anz = 0;
			for (int j = 0; j < anzMitSpieler; j++) {
				// Score ortssumme[i - 1] + 6 stands in the end column, stacked 10 pixels apart.
				if (points[j] == ortssumme[i - 1] + 6) {
					if (((blinkStein >> j) & 1) == 0 || blink) {
						backG.drawImage(steineImg[farbe[j]],
								feldCor[0 + (i - feldStart + c) * 2] + 335,
								feldCor[1] + 4 + anz * 10, null);
					}
					anz++;
				}
			}
		} else {
			// Two-slot fields use the outer boxes at +5 and +115 and three-slot fields also the
			// middle one; 2 * k spaces the two-slot pawns: on field 2, score 4 is k = 1 and drawn
			// at 5 + 110.
			if (ortsfelder[i] == 3) {
				backG.drawRect(feldCor[0 + (i - feldStart + c) * 2] + 60,
						feldCor[1] + 50, 50, 35);
			}
			backG.drawRect(feldCor[0 + (i - feldStart + c) * 2] + 5,
					feldCor[1] + 50, 50, 35);
			backG.drawRect(feldCor[0 + (i - feldStart + c) * 2] + 115,
					feldCor[1] + 50, 50, 35);
			for (int k = 0; k < ortsfelder[i]; k++) {
				anz = 0;
				for (int j = 0; j < anzMitSpieler; j++) {
					if (points[j] == ortssumme[i - 1] + k) {
						if (((blinkStein >> j) & 1) == 0 || blink) {
							backG.drawImage(steineImg[farbe[j]], feldCor[0
									+ (i - feldStart + c) * 2]
									+ anz
									* 10
									+ 5
									+ (ortsfelder[i] == 2 ? 2 * k
											: k) * 55, feldCor[1] + 49,
									null);
						}
						anz++;
					}
				}
			}
		}

	}

	@Override
	public void update(Graphics g) {
		paint(g);

	}

	@Override
	public void paint(Graphics g) {
		int c;
		int anz;
		// Refreshed each frame because drawFeld draws through this field.
		backG = master.getOffScreenGraphics();

		backG.setClip(null);
		backG.setColor(backC);
		backG.fillRect(0, 0, myWidth(), myHeight());
		backG.setFont(statusFont);

		// Before init only the background is cleared.
		if (!initialized)
			return;

		// With the view at the start, the start field spans the first two slots with one box
		// holding every player at score 0, and fields 1 to feldAnz - 2 follow one slot later.
		if (feldStart == 0) {
			for (int i = 1; i < feldAnz - 1; i++) {
				drawFeld(backG, i, 1);
			}
			backG.drawImage(feldImg[felder[0]], feldCor[0], feldCor[1], null);
			backG.drawRect(feldCor[0] + 300, feldCor[1] + 50, 50, 35);
			backG.setColor(Color.black);
			backG.drawString(orte[0][0] + " | " + orte[0][1],
					feldCor[0] + 320, feldCor[1] + 25);
			backG.setColor(Color.white);

			anz = 0;
			for (int j = 0; j < anzMitSpieler; j++) {
				if (points[j] == 0) {
					backG.drawImage(steineImg[farbe[j]], feldCor[0] + 300 + anz
							* 10, feldCor[1] + 49, null);
					anz++;
				}
			}
		} else {
			// Otherwise feldAnz fields from feldStart are drawn, stopping at the last field.
			for (int i = feldStart; i < feldStart + feldAnz; i++) {
				if (i < felder.length) {
					drawFeld(backG, i, 0);
				}
			}
		}

		// Below phase 3 the auction image with its objects is shown; from phase 3 on the castle
		// image replaces it.
		if (phase < 3) {
			backG.drawImage(menuImg[0], aukCor[4], 120, null);
			for (int i = 0; i < 2; i++) {
				if (auktionshaus[i] > -1) {
					backG.drawImage(objektImg[auktionshaus[i]], aukCor[0 + i
							* 2], aukCor[1], null);
				}
			}
		} else {
			backG.drawImage(menuImg[1], aukCor[4], 120, null);
		}
		// Five-player games use a different jail image.
		if (anzMitSpieler < 5) {
			backG.drawImage(menuImg[2], gefCor[0], 120, null);
		} else {
			backG.drawImage(menuImg[5], gefCor[0], 120, null);
		}

		c = 0;
		// The jail is drawn from the last element leftwards, one step of gefCor[2] per thief.
		for (int i = gefaengnis.size() - 1; i > -1; i--) {
			backG.drawImage(diebImg[gefaengnis.elementAt(i) & 1023], gefCor[0]
					+ c * gefCor[2] + 19, gefCor[1], null);
			c++;
		}

		backG.setColor(Color.black);
		int w;

		// The right-hand menu is tiled with the 60 pixel wide menu image across menuXY[6] pixels.
		backG.drawImage(menuNeuImg[0], menuXY[0], menuXY[1], null);

		backG.drawImage(menuNeuImg[0], menuXY[0] + 60, menuXY[1], null);

		for (w = 0; w < menuXY[6]; w += 60) {
			backG.drawImage(menuNeuImg[0], menuXY[2] + w, menuXY[1], null);
		}
		backG.setColor(new Color(0x593D15));

		backG.drawLine(menuXY[2], menuXY[1], menuXY[2], menuXY[1] + 120);

		backG.drawImage(menuNeuImg[1], menuXY[2] + 4, menuXY[1] - 25, null);
		backG.setFont(ImageStore.info14Font);
		// A spectator sees seat 0's name; a player sees the seat label and seat number plus one.
		// The returned value of drawSizedBorderdString positions the done marker.
		String nameStr = iAmId == -1 ? spielerName[0] : ((helpTexte[4]) + " "
				+ (iAmId + 1));
		int nameId = iAmId == -1 ? 0 : iAmId;
		int xs = 0;

		if (nameId >= 0) {
			xs = drawSizedBorderdString(backG, farben[farbe[nameId]],
					Color.black, nameStr, menuXY[2] + 62, menuXY[1] - 3, 100,
					true);
		} else {
			backG.setColor(farben[farbe[nameId]]);
			backG.drawString(nameStr,
					menuXY[0] + 62 - (backG.getFontMetrics().stringWidth(nameStr) / 2),
					menuXY[1] - 4);
		}

		if (iAmId > -1) {

			// handkarten oder objekte
			if (showObjects) {
				// From phase 6 on an exhibitor sees their own exhibition here instead of their
				// owned objects.
				if (phase >= 6 && aktionSp[iAmId] == 2) {
					for (int i = handStart; i < handStart + 2; i++) {
						if (i < austellung[iAmId].size()) {
							backG.drawImage(objektImg[austellung[iAmId]
									.elementAt(i)], handKartenCor[0] + (i - handStart)
									* kartenCor[2], handKartenCor[1], null);
							if (phase == 4 && aktionSp[iAmId] == 2
									&& ((selected >> i) & 1) == 1) {
								backG.drawImage(objektImg[45], handKartenCor[0]
										+ (i - handStart) * kartenCor[2],
										handKartenCor[1], null);
							}
						}
					}
				} else {
					for (int i = handStart; i < handStart + 2; i++) {
						if (i < austellungskarten.size()) {
							backG.drawImage(objektImg[austellungskarten
									.elementAt(i)], handKartenCor[0] + (i - handStart)
									* kartenCor[2], handKartenCor[1], null);
							if (phase == 4 && aktionSp[iAmId] == 2
									&& ((selected >> i) & 1) == 1) {
								backG.drawImage(objektImg[45], handKartenCor[0]
										+ (i - handStart) * kartenCor[2],
										handKartenCor[1], null);
							}
						}
					}
				}
			} else {

				// Four cards per page; the packed value selects the image set: (2 << 20) | 3 is
				// kind 2, index 3, drawn as kartenImg[3].
				for (int i = handStart; i < handStart + 4; i++) {
					if (i < handkarten.size()) {
						int kind = handkarten.elementAt(i) >> 20;
						int index = handkarten.elementAt(i) & 0xfffff;

						if (kind == 0) {
							backG.drawImage(scheckImg[index], handKartenCor[0]
									+ (i - handStart) * handKartenCor[4],
									handKartenCor[1], null);
						} else if (kind == 1) {
							backG.drawImage(diebImg[index], handKartenCor[0]
									+ (i - handStart) * handKartenCor[4],
									handKartenCor[1], null);
						} else {
							backG.drawImage(kartenImg[(kind - 2) * 5 + index],
									handKartenCor[0] + (i - handStart)
											* handKartenCor[4], handKartenCor[1],
									null);
						}
					}
				}
			}

		}

		// Spectators see seat 0's marker and card.
		int sid = iAmId;
		if (sid == -1) {
			sid = 0;
		}

		// Same done-marker rule as the opponent panels, drawn left of the name.
		if ((phase == 0
				|| phase == 1 && ort[sid] == 1 || phase == 3 && ort[sid] == 2 || phase == 4
						&& aktionSp[sid] == 2)
				&& done[sid]) {
			g.drawImage(userStatusImg[1], xs - 17, menuXY[1] - 19, 13, 19, null);
		}

		if (sid > -1) {

			// From phase 1 on the local location button is shown next to the head box.
			if (phase > 0) {
				g.drawImage(buttonImg[2 * ort[sid]], userkor[4][0] + 86,
						userkor[4][1] + 23, null);

			}
			// The played card is revealed with the same phase rule as the opponent panels.
			if (aktionSp[sid] > -1) {
				if ((phase > 1 && ort[sid] == 1) || (phase > 3 && ort[sid] == 2)) {
					if (aktionSp[sid] == 0) {
						g.drawImage(scheckImg[aktionskarte[sid]],
								userkor[4][0] + 88, userkor[4][1] + 40, null);
					} else if (aktionSp[sid] == 1) {
						g.drawImage(diebImg[aktionskarte[sid]],
								userkor[4][0] + 88, userkor[4][1] + 40, null);
					} else {
						g.drawImage(kartenImg[(aktionSp[sid] - 2) * 5
								+ aktionskarte[sid]], userkor[4][0] + 88,
								userkor[4][1] + 40, null);
					}
				} else {
					if (ort[sid] == 1) {
						g.drawImage(kartenImg[10], userkor[4][0] + 88,
								userkor[4][1] + 40, null);
					} else {
						g.drawImage(kartenImg[11], userkor[4][0] + 88,
								userkor[4][1] + 40, null);
					}
				}
			}
		}

	}

	/**
	 * Plays clip number clip from the sound set loaded by init.
	 */
	public void playSound(int clip) {
		ImageStore.playClip("adelSounds", clip);
	}

	public void playAni(int clip[], int p) {

	}

	@Override
	public void initSettings() {
		boolean[] active = new boolean[COWPreferences.heads.length];
		for (int i = 0; i < active.length; i++) {
			active[i] = true;
		}
		active[0] = false;
		active[4] = false;
		active[7] = false;
		active[1] = false;
		active[2] = false;
		settingsTool = new SettingsTool(active);
		settingsTool.setSettingsChangeListener(this);
		settingsTool.setActive(false);
		master.to.addTool(settingsTool);
	}

	@Override
	public void init(String params) {

		gewinner = -1;
		finished = false;
		offset[0] = offset[1] = 0;

		// Only the button bar and chat survive the reset; every board tool is added again below.
		master.to.removeAllTools();
		master.to.addTool(master.buttonBar);
		master.to.addTool(master.chatTool);
		setCoors();
		// The chat fills the bottom menu left of the right-hand menu.
		master.chatTool.setPlace(menuXY[4], menuXY[1] - 52 + 22, menuXY[2]
				- menuXY[4], menuXY[5]);

		String path = "";

		String[] menuNames = { "Auktion.jpg", "Schloss.jpg", "Gefaengnis_4.jpg",
				"stadtrahmen.jpg", "ausstellung3.jpg", "Gefaengnis_5.jpg", };

		String[] steineNames = { "gelb.gif", "blau.gif", "lila.gif",
				"rot.gif", "gruen.gif", };

		String[] menuNamesNeu = { "spielMenu.png,O", "spielerName.png",
				"kartenRahmenAV.png", "kartenRahmenHoch.png",

		};
		path = "siedlerPicsNeu/menu/";
		menuNeuImg = ImageStore.readImageSet("menuAV", path, menuNamesNeu);

		path = "adelPics/";
		menuImg = ImageStore.readImageSet("menuA", path, menuNames);
		steineImg = ImageStore.readImageSet("steineA", path, steineNames);

		// The sound set is registered under the name playSound uses.
		String[] soundNames = { "ersteigert.wav", "dieb.wav", "detektiv.wav",
				"ausstellung1.wav", "ausstellung2.wav",
				"playinvention.wav","zweidiebe.wav"
		};
		path = "adelPics" + "/sound/";
		ImageStore.readSoundSet("adelSounds", path, soundNames);

		String[] userStatusNames = { "Gegnerinfo_S.png", "dran.gif", "hut2.gif",
				"bgmhut.gif" };

		path = "adelPics/";
		userStatusImg = ImageStore.readImageSet("userStatusAdel",
				"siedlerPicsNeu/gegner/", userStatusNames);

		path = "adelPics/buttons/";
		String[] buttonNames = { "auktion.gif", "schloss.gif", "auklinks.gif",
				"aukrechts.gif", "schlinks.gif", "schrechts.gif", };
		// Order fixes the indices used by the location buttons: 2 and 3 for location 1, 4 and 5
		// for location 2.
		buttonImg = ImageStore.readImageSet("buttonA", path, buttonNames);

		path = "adelPics/felderNeu/";
		String[] feldNames = { "start.jpg", "altdorf.jpg", "bergamon.jpg",
				"castanien.jpg", "drachenberg.jpg", "dragonwych.jpg",
				"erzberg.jpg", "goldbach.jpg", "katamavikbay.jpg",
				"klausburg.jpg", "kolonistenpolder.jpg", "muenzweiler.jpg",
				"pacifica.jpg", "portniagara.jpg", "raeuberslust.jpg",
				"ringelstein.jpg", "rittersbrunn.jpg", "schafhausen.jpg",
				"settlersgate.jpg", "siedlingen.jpg", "sonnenfels.jpg",
				"steinfurt.jpg", "worldvillage.jpg", "Wuerfelbach.jpg",
				"zauberswalde.jpg", "ziegenheim.jpg", "ziel.jpg" };

		// The 27 field images are reached through felder, not by field number.
		feldImg = ImageStore.readImageSet("feldA", path, feldNames);

		path = "adelPics/karten/";
		String[] scheckNames = { "Scheck_1000.jpg", "Scheck_2000.jpg",
				"Scheck_3000.jpg", "Scheck_4000.jpg", "Scheck_5000.jpg",
				"Scheck_8000.jpg", "Scheck_9000.jpg", "Scheck_10000.jpg",
				"Scheck_11000.jpg", "Scheck_12000.jpg", "Scheck_13000.jpg",
				"Scheck_14000.jpg", "Scheck_15000.jpg", "Scheck_16000.jpg",
				"Scheck_17000.jpg", "Scheck_20000.jpg", "Scheck_21000.jpg",
				"Scheck_22000.jpg", "Scheck_23000.jpg", "Scheck_24000.jpg",

		};
		String[] diebNames = { "Dieb_1.jpg", "Dieb_2.jpg", "Dieb_3.jpg",
				"Dieb_4.jpg", "Dieb_5.jpg", "Dieb_8.jpg", "Dieb_9.jpg",
				"Dieb_10.jpg", "Dieb_11.jpg", "Dieb_12.jpg", };

		// Order fixes the card index rule: five exhibition colours, five detective colours, then
		// the two backs.
		String[] kartenNames = { "Ausstellung_gelb.jpg", "Ausstellung_blau.jpg",
				"Ausstellung_violett.jpg", "Ausstellung_rot.jpg",
				"Ausstellung_gruen.jpg", "Detektiv_gelb.jpg",
				"Detektiv_blau.jpg", "Detektiv_violett.jpg", "Detektiv.jpg",
				"Detektiv_gruen.jpg", "rueckseitea.jpg", "rueckseites.jpg", };

		scheckImg = ImageStore.readImageSet("scheckA", path, scheckNames);
		diebImg = ImageStore.readImageSet("diebA", path, diebNames);
		kartenImg = ImageStore.readImageSet("kartenA", path, kartenNames);

		path = "adelPics/objekte/";
		String[] objNames = { "a1.jpg", "a7.jpg", "a13.jpg",
				"a19.jpg", "a25.jpg", "a31.jpg", "a37.jpg", "a43.jpg",
				"b2.jpg", "b8.jpg", "b14.jpg", "b20.jpg",
				"b26.jpg", "b32.jpg", "b38.jpg", "b44.jpg",
				"c3.jpg", "c9.jpg", "c15.jpg", "c21.jpg",
				"c27.jpg", "c33.jpg", "c39.jpg", "d4.jpg",
				"d10.jpg", "d16.jpg", "d22.jpg", "d28.jpg",
				"d34.jpg", "d40.jpg", "e5.jpg", "e11.jpg",
				"e17.jpg", "e23.jpg", "e29.jpg", "e35.jpg",
				"e41.jpg", "e45.jpg", "f6.jpg", "f12.jpg",
				"f18.jpg", "f24.jpg", "f30.jpg", "f36.jpg",
				"f42.jpg", "rahmen.gif", };

		// Large and small object sets load the same names, so one object number selects both.
		objektImg = ImageStore.readImageSet("objA", path, objNames);
		path = "adelPics/objekte/klein/";
		objektklImg = ImageStore.readImageSet("objAkl", path, objNames);

		// CURSORS
		System.err.println("nach dem wait."+System.currentTimeMillis() );
		String[] cursorNames = { "mouse_simple.gif", "mouse_kartespielen.gif",
				"sanduhr.gif" };
		path = "loewenherzPics/mouse/";
		Image[] cursorImg = ImageStore
				.readImageSet("cursorA", path, cursorNames);
		// Hotspot for each cursor image, in the order of cursorNames.
		int[][] ps = { { 3, 3 }, { 6, 6 }, { 14, 14 } };
		String[] cn = { "Hand", "Karten spielen", "Sanduhr" };

		for (int i = 0; i < cursorNames.length; i++) {
			adelcursor[i] = Toolkit.getDefaultToolkit().createCustomCursor(
					cursorImg[i], hotSpot(cursorImg[i], ps[i]), cn[i]);
		}

		// The ids set on each button are the cases handled by buttonPressed.
		links = new ButtonTool("pfeil-li", menuXY[2] + 8, menuXY[3] + 50);
		links.setId(11);
		links.setButtonListener(this);
		links.activate();
		master.to.addTool(links);

		rechts = new ButtonTool("pfeil-re", menuXY[2] + 242, menuXY[3] + 50);
		rechts.setId(19);
		rechts.setButtonListener(this);
		rechts.activate();
		master.to.addTool(rechts);

		wechsel = new ButtonTool("wechsel", menuXY[2] + 8, menuXY[3] + 20);
		wechsel.setId(1);
		wechsel.setButtonListener(this);
		wechsel.activate();
		wechsel.setBubbleText(translate("Wechsel zwischen Scheck- und Objektansicht"));

		master.to.addTool(wechsel);

		annahme = new ButtonTool("ok", menuXY[2] + 275, menuXY[3] + 20);
		annahme.setId(2);
		annahme.setButtonListener(this);
		annahme.activate();
		master.to.addTool(annahme);

		weg = new ButtonTool("cancel", menuXY[2] + 275, menuXY[3] + 50);
		weg.setId(3);
		weg.setButtonListener(this);
		weg.activate();
		master.to.addTool(weg);

		alle = new ButtonTool("all-karten", menuXY[2] + 275, menuXY[3] + 80);
		alle.setId(21);
		alle.setButtonListener(this);
		alle.activate();
		alle.setBubbleText(translate("Alle Objekte selektieren"));
		master.to.addTool(alle);

		zurueck = new ButtonTool("pfeil-li", 3, 55);
		zurueck.setId(4);
		zurueck.setButtonListener(this);
		zurueck.activate();
		master.to.addTool(zurueck);

		vor = new ButtonTool("pfeil-re", myWidth() - 34, 55);
		vor.setId(5);
		vor.setButtonListener(this);
		vor.activate();
		master.to.addTool(vor);

        String[] statNam = new String[] { "siegpkt", "scheck", "objekte" };

		// tooltip fuer statustool
		String[] bubNam = new String[] { translate("Siegpunkte"),
				translate("Anzahl Schecks"), translate("Anzahl Objekte") };

		// The status bar's three values are filled by setStatus.
		statusBar = new StatusBar();
		statusTool = new StatusTool[statNam.length];
		for (int i = 0; i < statusTool.length; i++) {
			statusTool[i] = new StatusTool(statNam[i], 0);
			statusBar.append(statusTool[i], i, 0);
		}
		// label fuer status tool
		for (int i = 0; i < bubNam.length; i++) {
			statusTool[i].setBubbleText(bubNam[i]);
		}
		statusBar.setActive(true);
		master.to.addTool(statusBar);
		statusBar.setPlace(menuXY[0] + menuXY[4], myHeight() - 30, menuXY[2]
				- menuXY[0] - menuXY[4], 30);
		// Every button-bar entry is enabled, then three are turned off.
		master.buttonBar.enableAll();
		master.buttonBar.disable("handeln");
		master.buttonBar.disable("tabellen");
		master.buttonBar.disable("home");

		// The opponent panels are recreated here, while the exhibition panels from construct are
		// reused.
		for (int i = 0; i < 4; i++) {
			users[i] = new UserDisplay(i);
			((UserDisplay) users[i]).init();
			master.to.addTool(((UserDisplay) users[i]));
			users[i].setActive(true);
			ausstellungsFenster[i].init();
			ausstellungsFenster[i].setAusstellung(false);
			master.to.addTool(ausstellungsFenster[i]);
		}
		userBox = new UserHeadTool();
        userBox.setActive(true);

		userBox.setPlace(userkor[4][0], userkor[4][1], 87, 87);
		master.to.addTool(userBox);

		initWindows(this, 5);

		// Message dialog with id 17; dialogSelect handles its OK button.
		info = new TextTool(ImageStore.getImageSet("dialog"), null, "Spielverlauf",
				"", 5, 170, 170, 220);
		info.construct(master);
		info.setId(17);
		info.setDialogListener(this);
		info.setHeadLine(translate("Nix"));
		info.setActive(false);
		info.setCloseable(false);
		master.to.addTool(info);
		// setWindow places this button by name for each layout.
		info.addTextButton("OK", 20);

		// Location chooser with two location buttons from buttonImg at (0, 30) and (75, 30).
		aktion = new OrtAktionTool(ImageStore.getImageSet("dialog"), 300,
				230, 200, 206, buttonImg,
				new int[][] { { 0, 30 }, { 75, 30 } });

		aktion.construct(master);
		aktion.setId(12);
		aktion.setAdelBoard(this);
		aktion.setDialogListener(this);
		aktion.setHeadLine(translate("Ort w\u00e4hlen!"));
		aktion.setCloseable(false);
		aktion.setActive(false);
		master.to.addTool(aktion);

		ImageStore.getImageSet("dialog");
		// Its id 25 is the case in buttonPressed that closes the exhibitions.
		weiter = new TextButtonTool(173, 194, "Ausstellungen schliessen");
		weiter.setId(25);
		weiter.setButtonListener(this);
		weiter.setActive(false);
		master.to.addTool(weiter);

		bubble = new BubbleTool();
		bubble.setId(400);
		bubble.setActive(false);
		master.to.addTool(bubble);

		initText("adelPics/");

		// Runs before initialized is true, so setStatus and the panels' setStatus return early
		// here.
		setUserData();

		master.repaint();
		setupButtons();

		start();

		verlassen = false;

		// Set last, so getData processes later messages in full.
		initialized = true;

		// A game in round 0 starts with no queued dialogs, and closeWindow then opens the location
		// chooser if the player may choose.
		if (round == 0) {
			windowP.removeAllElements();
			windowI.removeAllElements();
			closeWindow();
		}
		if (tutorialPack != null)
			tutorialPack.reset();
		requestSpielTool();

	}

	@Override
	public boolean gameFinished() {
		return finished;
	}
}
