/*
 * Shows a room lobby in two modes: a selection map with sixteen clickable spots, and a room list
 * that shows three rooms at a time with their players, watchers and a join button. Room records
 * arrive as typ 5134 in getData. setDisplay splits them into per-slot arrays (numbers, names,
 * player and watcher lists), which paint and the mouse handlers read. spielAuswahl chooses the
 * mode, and mouseDown switches between the modes and sends slash commands through sendString. Each
 * mouse handler first offers the event to master.to and passes coordinates through master.convert
 * before any hit test. Drawing goes to master's off-screen graphics and ends with master.drawRest.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OlympiaRoomDisplay extends LocalPanel implements RoomPanel {
	/**
	 * Time in milliseconds of the last accepted reload click; starting at 0 lets the first click
	 * through.
	 */
	long lastUsed = 0;
	// *******************************************
	// Definition der Daten
	// *******************************************

	// Farben
	Color darkblue = new Color(0x0a0ad5);
	Color lightblue = new Color(0x40a5e3);

	// Fonts
	Font fontBig = new Font("TimesRoman", Font.BOLD, 16);
	Font fontSmall = new Font("Helvetica", Font.PLAIN, 9);
	Font fontDefault = new Font("Helvetica", Font.PLAIN, 12);

	/**
	 * Off-screen graphics used by paint; it is fetched again after each clipRect, because clipRect
	 * only narrows the clip of the object it is called on.
	 */
	Graphics backG; // *** Hintergrund-Graphik

	// Hilfsobjekte
	TextRectangle tr = new TextRectangle();

	// Bilder
	Image[] dispImg;
	Image[] schildImg;

	/**
	 * Set by loadImages to 3 for fewer than ten games and to 4 otherwise.
	 */
	int size = 1;

	// Angebot
	String[] spieleAngebot; // die Spiele
	String[] spieleLabel; // die Bezeichnungen
	String[] spielePicture; // die Bilder
	String[] raeume; // der Status der RÄume
	int[] spieleAmount; // wieviele

	// Lademechanismus für Bilder
	boolean imagesLoaded = false;

	// Wo sind wir ?
	boolean spielAuswahl = true; // Spiele auswählen

	// Display
	int toDisp = 0; // Ausschnitt der Tische
	/**
	 * Set by loadImages when there are more than 16 games.
	 */
	boolean needScroll = false; // Scrollen ?
	int topLeft = 0;

	/**
	 * Indexed by display slot, that is room toDisp + slot; each slot holds at most 16 watcher
	 * names, with runningGame and anzChatter sharing the slot index.
	 */
	String[][] chatter = new String[16][16];
	boolean[] runningGame = new boolean[16];
	int[] anzChatter = new int[16];
	/**
	 * Figure index per watcher, the first letter of its token minus 'A', so it selects dispImg[4 +
	 * index]; only 'A' to 'G' fall on the seven figures.
	 */
	int[][] bildChatter = new int[16][16];

	/**
	 * Players per slot, at most 8, with their figure indexes in bildSpieler.
	 */
	String[][] mitSpieler = new String[16][8];
	int[] anzSpieler = new int[16];
	int[][] bildSpieler = new int[16][8];

	int spielNr = 0; // welches Spiel

	// Auswahl der Tische
	int[][] minMax = new int[16][2];
	/**
	 * minMax[i][0] is -1 for an empty slot and 2 for a filled one, and minMax[i][1] holds the
	 * fourth record field; raumName, raumNr and raumSpiel hold the other fields, all filled by
	 * setDisplay.
	 */
	String[] raumName = new String[16];
	String[] raumNr = new String[16];
	String[] raumSpiel = new String[16];
	/**
	 * Map spot under the pointer, or -1 for none; overX/overY hold the pointer position in
	 * converted panel coordinates and place the tooltip.
	 */
	int overIcon = -1;
	int overX, overY;
	String spielSel = "";

	String[] manStr;
	String[] openManStr;

	/**
	 * Cache of game pictures keyed by file name, so a picture named by several games is fetched
	 * once.
	 */
	Hashtable manImg = new Hashtable();

	// Laden der Bilder
	MediaTracker tracker;

	// *******************************************
	// Definition der Methoden
	// *******************************************

	public OlympiaRoomDisplay() {
		tracker = new MediaTracker(this);

		panelName = "Manager";
	}

	// *********************************************************************
	// Init
	// *********************************************************************
	public void init() {
		super.init();

		// Sends a typ 990 request, with no payload, right after the superclass setup.
		Data dat = master.makeData(990);
		master.sendDataObject(dat);
	}

	// *********************************************************************
	// Initien
	// *********************************************************************
	protected boolean localInit() {
		// zunächst mal die Hilfsbilder speichern
		spielAuswahl = true;
		// schildImg: 0 to 2 are sign pieces, 3/4 light arrows, 5 reload, 6 the button strip, 7/8
		// dark arrows, 9 the selection map background.
		schildImg = new Image[10];
		for (int i = 0; i < 3; i++) {
			schildImg[i] = getImage("schild" + i + ".gif");
			tracker.addImage(schildImg[i], 5);
		}
		schildImg[3] = getImage("pfeilUp.jpg"); // Pfeile, leicht
		tracker.addImage(schildImg[3], 5);
		schildImg[4] = getImage("pfeilDown.jpg");
		tracker.addImage(schildImg[4], 5);
		schildImg[5] = getImage("reload.jpg"); // Reload
		tracker.addImage(schildImg[5], 5);
		schildImg[6] = getImage("knoepfe.gif"); // Knöpfe
		tracker.addImage(schildImg[6], 5);
		schildImg[7] = getImage("pfeilUp1.jpg"); // Dunkle Pfeile zum Blinken
		tracker.addImage(schildImg[7], 5);
		schildImg[8] = getImage("pfeilDown1.jpg");
		tracker.addImage(schildImg[8], 5);

		// dispImg: 0 table, 1 table end, 2 room box background, 3 panel background, 4 to 10 the
		// seven figures.
		dispImg = new Image[11];
		dispImg[0] = getImage("tisch.gif"); // der Tisch
		tracker.addImage(dispImg[0], 5);
		dispImg[1] = getImage("tischend.gif");
		tracker.addImage(dispImg[1], 5);
		dispImg[2] = getImage("raumbg.jpg");
		tracker.addImage(dispImg[2], 5);
		dispImg[3] = getImage2("olympiaPics", "bg2008.jpg");
		tracker.addImage(dispImg[3], 5);
		schildImg[9] = getImage2("olympiaPics", "bg.jpg");
		tracker.addImage(schildImg[9], 5);

		for (int i = 0; i < 7; i++) // die Spielfiguren
		{
			dispImg[4 + i] = getImage("figur" + i + ".gif");
			tracker.addImage(dispImg[4 + i], 5);
		}

		// All these images share tracker ID 5: checkID(5, true) starts loading and waitForID
		// blocks until it is done, so paint can draw them at once. Errors and interrupts are
		// swallowed, and true is still returned.
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		return true;
	}

	// *********************************************************************
	// Destroy
	// *********************************************************************

	public void destroy() {

	}

	// *********************************************************************
	// Images
	// *********************************************************************

	public void loadImages() {
		master.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		imagesLoaded = false;

		// die Hilfsbilder laden

		if (spieleAngebot == null) {
			master.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		manStr = new String[spieleAngebot.length];
		openManStr = new String[spieleAngebot.length];

		for (int i = 0; i < spieleAngebot.length; i++) {
			// Each spielePicture entry holds one or two comma-separated names. The first gets
			// ".jpg" appended unless it ends in ".gif" ("x" becomes "x.jpg", "y.gif" stays); the
			// second is stored in openManStr as given.
			StringTokenizer fileName = new StringTokenizer(spielePicture[i], ",");
			String fNam = fileName.nextToken();
			
			if (!fNam.endsWith(".gif"))
				fNam += ".jpg";
			
			manStr[i] = fNam;
			Image im;

			// Only names not yet cached are fetched; game i uses tracker ID 10 + i, and checkID(10
			// + i, true) starts loading without waiting.
			if (manImg.get(fNam) == null) {
				im = getImage("spiele/" + fNam);
				tracker.addImage(im, 10 + i);
				if (im != null)
					manImg.put(fNam, im);
			}

			if (fileName.hasMoreTokens()) {
				String fnm = fileName.nextToken();
				openManStr[i] = fnm;
				if (manImg.get(fnm) == null) {
					im = getImage("spiele/" + fnm);
					tracker.addImage(im, 10 + i);
					if (im != null)
						manImg.put(fnm, im);
				}
			}
			tracker.checkID(10 + i, true);
		}

		needScroll = false;

		// Höhe bestimmen
		if (spieleAngebot.length < 10) {
			size = 3;
		} else {
			size = 4;
			if (spieleAngebot.length > 16)
				needScroll = true;
		}
		imagesLoaded = true;
		master.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	}

	// Hilfskram
	String selPath = "/";

	// *********************************************************************
	// Daten annehmen
	// *********************************************************************
	public void getData(int typ, Data dat) {
		int c = 0, k = 0;

		switch (typ) {
		// The first vector element is the array of room records; the view restarts at the first
		// room.
		case 5134:
			// die Daten einlesen
			raeume = (String[]) dat.v.elementAt(c++);
			for (int i = 0; i < raeume.length; i++)
				System.out.println("Raeume: " + raeume[i]);

			setDisplay(0);
			repaint();
			break;

		}
	}

	// Hilfsvariablen

	boolean blink = true;
	int blinkPhase = 0;

	// *********************************************************************
	// Set die Daten des Brettes
	// *********************************************************************
	public void setBoard() {
		repaint();
	}

	// *********************************************************************
	// gewählte Aktion senden
	// *********************************************************************
	public synchronized void sendAction(String spiel) {
		System.out.println("Spiel: " + spiel);

		// Sends the given path as typ 991; mouseDown passes selPath cut at its last slash.
		Data dat = master.makeData(991);
		dat.v.addElement(spiel);
		master.sendDataObject(dat);
	}

	// *********************************************************************
	// String senden
	// *********************************************************************

	public synchronized void sendString(String str) {
		// Wraps a text command such as "/join" into a typ 1 data object.
		Data dat = master.makeData(1);
		dat.v.addElement(str);
		master.sendDataObject(dat);
	}

	// ****************************************************************************************************
	// * Mouse Handling
	// ****************************************************************************************************

	// *********************************************************************
	// *** MouseDrag
	// *********************************************************************
	public boolean mouseDrag(Event ev, int x, int y) {
		// Returns true even when master.to did not take the drag.
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		return true;
	}

	// *********************************************************************
	// *** MouseDown
	// *********************************************************************
	public boolean mouseDown(Event ev, int x, int y) {
		// Tools in master.to get the click first; only clicks they leave reach the panel.
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		if (spielAuswahl) // Spieleauswahl
		{
			// From here on, coordinates are relative to the map origin at (63, 34).
			x -= 63;
			y -= 34;

			// platzC holds 16 rectangles of four values (left, top, right, bottom) in map
			// coordinates; spot 0 spans x 14 to 62 and y 148 to 213. A hit on a filled slot sends
			// "/game" with its room number.
			for (int i = 0; i < 16; i++)
				if (x > platzC[i * 4] && x < platzC[i * 4 + 2] && y > platzC[i * 4 + 1] && y < platzC[i * 4 + 3]) {
					int tmp = i;
					if (tmp >= 0 && minMax[tmp][0] > -1 && raumNr[tmp] != null)
						sendString("/game " + raumNr[tmp]);
				}

			// zur Raumansicht wechseln
			if (raeume != null && x > 205 && x < 271 && y > 35 && y < 133) {
				setDisplay(0);
				spielAuswahl = false;
				repaint();
			}
		} else {
			// Raumauswahl
			if (x > 63 && x < 547 && y > 34 && y < 358) {
				// Each box is 108 pixels high, so sel is 0 to 2: a converted y of 250 gives (250 -
				// 34) / 108 = 2.
				int sel = (y - 34) / 108;
				if (minMax[sel][0] > -1) {
					sendString("/game " + raumNr[sel]);
					// The join button is the 17-pixel strip from x 463 (63 + 400, where paint
					// draws it) and, for box 0, y 71 to 88. With no players it resets, joins and
					// calls for players; otherwise it only joins. Both cases then maximize the
					// game tool.
					if (x > 463 && y > sel * 108 + 34 + 54 - 17 && y < sel * 108 + 34 + 54) {
						if (anzSpieler[sel] == 0) {
							sendString("/reset");
							sendString("/join");
							sendString("/gameyell Mitspieler gesucht !!!");
							master.to.getUserTool("UserGameTool").maximize();
						} else {
							sendString("/join");
							master.to.getUserTool("UserGameTool").maximize();
						}
					}
				}
			}
			// war es ein Pfeil ?

			if (x > 560 && y > 152 && x < 600 && y < 197)
				if (toDisp > 0)
					setDisplay(--toDisp);
			// The down arrow stops once the last three rooms are shown, matching the three boxes
			// paint draws.
			if (x > 560 && y > 197 && x < 600 && y < 242)
				if (toDisp < raeume.length - 3)
					setDisplay(++toDisp);

			// The top-right corner is the reload button.
			if ((x > 547) && (y < 35)) {
				// Reload höchstens alle 5 Sekunden
				if (lastUsed + 5000 < System.currentTimeMillis()) {
					lastUsed = System.currentTimeMillis();
					spielSel = "";
					master.sendDataObject(master.makeData(990)); // asks for the rooms again, as init does

					repaint();
				}

			}
		}

		// Top-left corner: sends typ 10099. In selection mode it then sends selPath up to its last
		// slash through sendAction, which is the empty string for "/"; in room view it returns to
		// the map.
		if (x < 63 && y < 35) {
			Data dat = master.makeData(10099);
			master.sendDataObject(dat);

			if (spielAuswahl) {
				topLeft = 0;
				sendAction(selPath.substring(0, selPath.lastIndexOf("/")));
			} else
				spielAuswahl = true;
			repaint();
		}

		// Returns false even when a click was handled.
		return false;
	}

	// ****************************************************************************************************
	// * drawStuff
	// ****************************************************************************************************

	// *********************************************************************
	// Set die Daten der Anzeige
	// *********************************************************************
	public void setDisplay(int nr) {
		// All 16 slots are marked empty first, so slots past the end of raeume count as empty
		// while keeping their old strings.
		toDisp = nr;

		for (int i = 0; i < 16; i++)
			minMax[i][0] = -1;

		for (int i = 0; i < 16 && nr + i < raeume.length; i++) {
			// Record fields, split on '|': number, game, name, an integer kept in minMax[i][1],
			// the user count, then that many user tokens.
			StringTokenizer st = new StringTokenizer(raeume[nr + i], "|");
			raumNr[i] = st.nextToken();
			raumSpiel[i] = st.nextToken();
			raumName[i] = st.nextToken();
			minMax[i][1] = Integer.parseInt(st.nextToken());
			minMax[i][0] = 2;
			int usrAnz = Integer.parseInt(st.nextToken());

			anzChatter[i] = 0;
			anzSpieler[i] = 0;
			runningGame[i] = false;

			// Each token is a figure letter, a flag character and the name: "B*abc" adds player
			// abc with figure 1.
			for (int u = 0; u < usrAnz; u++) {
				String nam = st.nextToken();

				// laufendes Spiel markiert, volle Tische geben Spieler als Zuschauer weiter
				switch (nam.charAt(1)) {
				// '+' marks a running game and falls through to add a player. A ninth or later
				// player falls through to '-' and becomes a watcher. Watchers beyond sixteen and
				// any other flag are dropped.
				case '+':
					runningGame[i] = true;
				case '*':
					if (anzSpieler[i] < 8) {
						bildSpieler[i][anzSpieler[i]] = nam.charAt(0) - 65;
						mitSpieler[i][anzSpieler[i]++] = nam.substring(2);
						break;
					}
				case '-':
					if (anzChatter[i] < 16) {
						bildChatter[i][anzChatter[i]] = nam.charAt(0) - 65;
						chatter[i][anzChatter[i]++] = nam.substring(2);
					}
				}
			}
		}

		repaint();
	}

	// Position der Click-Areas
	int platzC[] = { 14, 148, 62, 213, 82, 152, 134, 215, 154, 154, 206, 215, 227, 152, 273, 211, 296, 149, 339, 207,
			356, 144, 394, 199, 408, 137, 438, 192, 449, 130, 475, 185, 11, 247, 65, 308, 82, 249, 135, 308, 153, 248,
			206, 308, 225, 247, 273, 305, 293, 243, 337, 299, 352, 230, 395, 289, 405, 223, 436, 281, 446, 216, 472,
			267 };

	// ****************************************************************************************************
	// MouseMove
	// ****************************************************************************************************

	public boolean mouseMove(Event ev, int x, int y) {
		if (master.to.mouseMove(x, y)) {
			repaint();
			return true;
		}

		x = master.convert(x);
		y = master.convert(y);

		x -= 63;
		y -= 34;

		// Maus ueber einem Icon ?
		int oO = overIcon;
		// The previous value is kept so that repaint runs only when the hovered spot changes.
		overIcon = -1;

		if (spielAuswahl) // Spieleauswahl
		{
			// There is no break, so the last matching spot wins; overX/overY are shifted back to
			// panel coordinates.
			for (int i = 0; i < 16; i++) {
				if (x > platzC[i * 4] && x < platzC[i * 4 + 2] && y > platzC[i * 4 + 1] && y < platzC[i * 4 + 3]) {
					int tmp = i;
					if (tmp >= 0) {
						overIcon = tmp;
						overX = x + 63;
						overY = y + 34;
					}
				}
			}
		} else // Raumbild
		{
			overIcon = -1;

		}
		if (oO != overIcon)
			repaint();
		return false;
	}

	// ****************************************************************************************************
	// * paint
	// ****************************************************************************************************

	// *********************************************************************
	// PAINT
	// *********************************************************************
	public void paint(Graphics g) // Haupt_Zeichenmethode
	{
		// Gegenpuffer holen
		backG = master.getOffScreenGraphics();
		backG.drawImage(dispImg[3], 0, 0, null);

		if (!spielAuswahl) // Raumbilder
		{
			backG.drawImage(schildImg[5], 536, 0, null); // Reload
			// The index arithmetic alternates the arrows: blinkPhase 0 gives a dark up arrow (7)
			// and a light down arrow (4), and phase 1 gives light up (3) and dark down (8).
			if (toDisp > 0)
				backG.drawImage(schildImg[3 + (4 - (4 * blinkPhase))], 560, 152, null); // up
			if (toDisp < raeume.length - 3)
				backG.drawImage(schildImg[4 + (4 * blinkPhase)], 560, 197, null); // down

			int posX = 63;
			int posY = 34; // Startpos

			// Boxes 108 pixels apart show slots 0 to 2.
			for (int i = 0; i < 3; i++) // die 3 Boxen
			{
				backG.setFont(fontSmall);
				backG.setColor(Color.white);
				if (minMax[i][0] > -1) // Tisch da ???
				{
					backG.drawImage(dispImg[2], posX, +i * 108 + posY, null); // der Raumhintergrund

					// Spieler zählen
					int off[] = new int[2];
					int startU = 0;

					backG.setColor(Color.white);

					// Players alternate between a top row (even u) and a bottom row (odd u). This
					// pass advances both row widths but draws only the top row. Each name takes
					// its text width plus 4, at least 30, and is centred in that space: top-row
					// widths 40 and 30 put the centres at 20 and 55.
					for (int u = 0; u < anzSpieler[i]; u++) // tiggert mal auf
					// den Tisch hoch
					{
						String nam = mitSpieler[i][u];
						int top = u % 2;
						int wi = backG.getFontMetrics().stringWidth(nam) + 4;
						if (wi < 30)
							wi = 30;
						off[top] += wi / 2;
						if (u == 0)
							startU = wi / 2;

						if (top == 0) {
							backG.drawImage(dispImg[4 + bildSpieler[i][u]], posX + off[top] - 15,
									posY + i * 108 + 90 * top + 10,
									null);

							backG.drawString(nam, posX + off[top] - backG.getFontMetrics().stringWidth(nam) / 2,
									posY + i * 108 + 90 * top + 10);
						}

						off[top] += wi / 2;
					}

					// The table is as long as the longer row. Its image is clipped to that length
					// and 50 pixels high, and the end piece is drawn right after it.
					int tischL = (off[0] > off[1] ? off[0] : off[1]);

					backG.clipRect(posX + 4, posY + i * 108 + 30 + 10, tischL, 50);
					backG.drawImage(dispImg[0], posX + 4, posY + i * 108 + 30 + 10,
							null);
					backG = master.getOffScreenGraphics();
					backG.drawImage(dispImg[1], posX + tischL, posY + i * 108 + 30 + 10,
							null);

					backG.setFont(fontSmall);
					backG.setColor(Color.white);

					// The bottom row starts half the first player's width in, so its names sit
					// between the top row's. Its figures go 30 pixels and its names 100 pixels
					// below the box top.
					off[1] = startU;

					for (int u = 1; u < anzSpieler[i]; u += 2) // tiggert mal
					// auf den
					// Tisch hoch
					{
						String nam = mitSpieler[i][u];
						int top = u % 2;
						int wi = backG.getFontMetrics().stringWidth(nam) + 4;
						if (wi < 30)
							wi = 30;
						off[top] += wi / 2;
						if (u == 0)
							off[1] = wi / 2;

						backG.drawImage(dispImg[4 + bildSpieler[i][u]], posX + off[top] - 15, posY + i * 108 + 20 * top
								+ 10,
								null);

						backG.drawString(nam, posX + off[top] - backG.getFontMetrics().stringWidth(nam) / 2,
								posY + i * 108 + 90 * top + 10);
						off[top] += wi / 2;
					}

					// The button strip is clipped to one 17-pixel row. With no players its first
					// row shows; otherwise it is shifted up to show the second row, matching the
					// two actions in mouseDown.
					if (!runningGame[i]) {
						backG.clipRect(posX + 482 - 82, i * 108 + posY + 54 - 17, 80, 17);
						backG.drawImage(schildImg[6], posX + 482 - 82, i * 108 + posY + 54 - 17
								- (anzSpieler[i] == 0 ? 0 : 17), null);
						backG = master.getOffScreenGraphics();
					}

					backG.setFont(fontDefault);

					// The label, prefixed with '*' for a running game, is right-aligned at x 545
					// (63 + 482) on a left cap, a middle piece stretched to the text width and a
					// right cap.
					String rNam = ((runningGame[i] ? "*" : "") + raumSpiel[i] + " " + raumNr[i] + " " + raumName[i]);

					backG.drawImage(schildImg[0], posX + 482 - backG.getFontMetrics().stringWidth(rNam) - 14, i
							* 108 + posY + 1,
							null);
					backG.drawImage(schildImg[1], posX + 482 - backG.getFontMetrics().stringWidth(rNam) - 7, i
							* 108 + posY + 1,
							backG.getFontMetrics().stringWidth(rNam), 21, null);
					backG.drawImage(schildImg[2], posX + 482 - 7, i * 108 + posY + 1,
							null);

					backG.setColor(Color.black);
					posX = (posX + 482 - backG.getFontMetrics().stringWidth(rNam));

					// Black text one pixel right and down forms a shadow under the yellow text;
					// posX is reset to 63 afterwards.
					backG.drawString(rNam, posX - 7, i * 108 + posY + 15);
					backG.setColor(Color.yellow);
					backG.drawString(rNam, posX - 8, i * 108 + posY + 14);
					backG.setFont(fontSmall);
					backG.setColor(Color.white);
					posX = 63;

					// Watchers start 30 pixels right of the table end and use the same width rule,
					// with figures 17 pixels and names 100 pixels below the box top.
					off[0] = tischL + 30;

					for (int u = 0; u < anzChatter[i]; u++) // über den Tisch
					// verteilen
					{
						String nam = chatter[i][u];
						int wi = backG.getFontMetrics().stringWidth(nam) + 4;
						if (wi < 30)
							wi = 30;
						off[0] += wi / 2;

						backG.drawImage(dispImg[4 + bildChatter[i][u]], posX + off[0] - 15, posY + i * 108 + 17,
								null);

						backG.drawString(nam, posX + off[0] - backG.getFontMetrics().stringWidth(nam) / 2, posY + i
								* 108 + 90 + 10);
						off[0] += wi / 2;
					}
				}
			}
		} // Spieleauswahl
		else {
			backG.drawImage(schildImg[9], 63, 34, null);
			// Tooltip width is the widest of game, room number and the indented player names, plus
			// 8. Its height is 11 per player plus 28, so two players give 50.
			if (overIcon > -1 && raumSpiel.length > overIcon) {
				if (raumSpiel[overIcon] != null) {
					int wi = backG.getFontMetrics().stringWidth(raumSpiel[overIcon]);
					int win = backG.getFontMetrics().stringWidth(raumNr[overIcon]);
					if (win > wi)
						wi = win;

					for (int i = 0; i < anzSpieler[overIcon]; i++) {
						int wi2 = backG.getFontMetrics().stringWidth(mitSpieler[overIcon][i]) + 8;
						if (wi2 > wi)
							wi = wi2;
					}

					int he = anzSpieler[overIcon] * 11 + 28;
					wi += 8;
					backG.setColor(Color.white);
					backG.fillRect(overX - 4, overY - 12, wi, he);
					backG.setColor(Color.black);
					backG.drawRect(overX - 4, overY - 12, wi, he);
					backG.drawString(raumNr[overIcon], overX, overY);
					backG.drawString(raumSpiel[overIcon], overX, overY + 11);
					backG.drawLine(overX, overY + 13, overX + wi, overY + 13);
					for (int i = 0; i < anzSpieler[overIcon]; i++)
						backG.drawString(mitSpieler[overIcon][i], overX + 8, overY + 11 * i + 24);
				}
			}
		}

		// pos berechnen
		backG.setFont(fontBig);
		backG.setColor(Color.black);
		// The path is centred on x 305 unless it would start left of 126, in which case it is
		// right-aligned to 479. A 100-pixel path starts at 255; a 400-pixel one starts at 79 and
		// is cut by the clip.
		String sp = selPath + (spielAuswahl ? "" : ("/" + spielSel));
		int le = (305 - backG.getFontMetrics().stringWidth(sp) / 2);
		if (le < 126)
			le = 479 - backG.getFontMetrics().stringWidth(sp);

		backG.clipRect(126, 367, 354, 17);
		// A copy offset by 2 pixels is drawn first, then the two-colour bordered text.
		backG.drawString(sp, le + 2, 367 + 15);
		drawBorderdString(backG, lightblue, darkblue, sp, le, 367 + 13);

		// Receives the on-screen graphics passed to paint.
		master.drawRest(g);
	}
}
