/*
 * Shows a game-room browser: a category tree on the left, a scrollable grid of room rows on the
 * right, optional option tabs across the top and a details panel with action buttons at the bottom
 * once a room is selected. start() and sendAction() send requests 989, 988 and 991 through master,
 * and getData() turns the replies into the tree, the tab options and the raeume array of EinRaum
 * records. Each EinRaum it builds queues its game picture in toLoad, and the run() thread loads
 * one queued picture every 200 ms and drives the selection pulse through timer. paint() and
 * mouseMove() walk raeume with the same column layout, so hit tests match what is drawn.
 * construct() must run before changeMode() or any mouse or paint call, because treescr and scrB
 * are created there, and localInit() must run before rooms are parsed, because EinRaum reads
 * localStrings.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.util.JavaVersionChecker;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Panel that draws the room list and the tree itself and runs its own loader loop through
 * Runnable.
 */
public class Manager2Board extends LocalPanel implements ClientPanel, Runnable {

	private static final long serialVersionUID = -1791626885208336477L;
	/**
	 * The fonts are loaded in localInit by key; fontDefault is used for room rows, and infoBold
	 * and infoNorm for the details panel.
	 */
	protected Font fontDefault;
	protected Font bigFont;
	protected Font infoBold;
	protected Font infoNorm;

	/**
	 * Holds 16 localized "m" strings; index 7 separates min and max, 8 prefixes each name, 9 to 15
	 * wrap room labels, 0 and 1 name theme folders, 2 and 3 are sent as chat commands, and 6 is
	 * the archive watermark.
	 */
	public String[] localStrings;
	protected String[] buttonStrings;
	protected String[] infoStrings;
	protected String[] profiOption;

	/**
	 * When true, the category tree is painted and gets mouse events first, and init() selects a
	 * fixed tree entry on every call.
	 */
	protected boolean gameChooser = true;

	/**
	 * localInit sets this true on every path, which sizes treeImg to every imgNames entry and
	 * turns on the image-based row and button styling.
	 */
	boolean newMode = false;

	/**
	 * Indexed like imgNames: 12 is the room-area background, 20 the glass overlay, 21 to 25 row
	 * and button backgrounds, 26 the bottom panel, 27 help, 30 and 31 checkboxes, 32 settings, 33
	 * the gather icon.
	 */
	Image[] treeImg;

	/**
	 * One room parsed from a pipe-separated server line; it keeps the display strings, the seated
	 * and watching users and the action flags that decide which buttons paint() offers.
	 */
	class EinRaum {
		String spielID;
		String name;
		String raumNr;
		String raumSpiel;
		String raumName;
		String minMax;
		String nurSpiel;

		String nurOpts;
		int anzChatter = 0;
		int anzSpieler = 0;
		int experienceLevel = -1;
		boolean runningGame = false;
		boolean mayJoin = false;
		int joinMode = 0;
		String mitspieler = "";
		String mitspieler2 = "";
		String chatter = "";
		String chatter2 = "";
		int maxSpieler = -1;
		int minSpieler = -1;
		Vector mitSpieler = new Vector();
		Vector mitChatter = new Vector();
		boolean zusehen, einsteigen, eroeffnen;
		String gameYell = "";

		/**
		 * Overloads rather than overrides Object.equals, so only direct calls such as those in
		 * replaceIt and deleteId compare rooms by raumNr.
		 */
		public boolean equals(EinRaum e) {
			if (raumNr.equals(e.raumNr))
				return true;

			return false;
		}

		/**
		 * Expects raumNr|spielID|game (options)|raumName|packed min/max|user count|yell|users;
		 * nextToken throws NoSuchElementException if any of the first six fields is missing.
		 */
		public EinRaum(String raum) {
			// StringTokenizer skips empty fields, so each "||" becomes "| |" to keep the field
			// positions; the loop repeats because "|||" still holds "||" after one pass, e.g.
			// "5||x" becomes "5| |x".
			while (raum.indexOf("||") > -1) {
				raum = raum.substring(0, raum.indexOf("||")) + "| |"
						+ raum.substring(raum.indexOf("||") + 2);
			}

			StringTokenizer st = new StringTokenizer(raum, "|");

			raumNr = st.nextToken();
			spielID = st.nextToken();

			raumSpiel = st.nextToken();
			nurSpiel = raumSpiel;

			nurOpts = "";

			// For "Chess (exp:2,result:1,fast)" this sets nurSpiel "Chess", experienceLevel 2 and
			// nurOpts "fast", and raumSpiel is rebuilt as "Chess (fast)"; only the one character
			// after "exp:" is parsed.
			if (raumSpiel.indexOf(" (") > -1) {
				nurSpiel = raumSpiel.substring(0, raumSpiel.indexOf(" ("));
				nurOpts = raumSpiel.substring(raumSpiel.indexOf(" (") + 2,
						raumSpiel.indexOf(")"));

				int expPos = nurOpts.indexOf("exp:");
				if (expPos > -1)
					experienceLevel = Integer.parseInt(nurOpts.substring(
							expPos + 4, expPos + 5));

				String[] optsAry = nurOpts.split(",");
				nurOpts = "";
				int c = 0;
				for (int i = 0; i < optsAry.length; i++) {
					// The result and exp options are dropped case-insensitively; the rest are
					// rejoined with commas and c tracks whether a separator is needed.
					if (optsAry[i].toLowerCase().startsWith("result:"))
						continue;
					if (optsAry[i].toLowerCase().startsWith("exp:"))
						continue;
					if (c != 0)
						nurOpts += ",";
					nurOpts += optsAry[i];
					c++;
				}
			}

			raumSpiel = nurSpiel + ((nurOpts.length() > 0) ? (" (" + nurOpts + ")") : "");
			// Every parsed room queues its picture as "spielID,nurSpiel", including the temporary
			// rooms built by replaceIt and deleteId; run() skips ids it has already loaded.
			toLoad.addElement(spielID + "," + nurSpiel);

			raumName = st.nextToken();
			// The packed int keeps the maximum in the low byte and the minimum in bits 16 to 23,
			// e.g. 131076 (0x00020004) gives max 4 and min 2, shown as "2", localStrings[7], "4".
			int minMaxSpieler = Integer.parseInt(st.nextToken());
			maxSpieler = minMaxSpieler & 0xFF;
			minSpieler = minMaxSpieler >> 16 & 0xFF;

			minMax = minSpieler + localStrings[7] + maxSpieler;
			if (maxSpieler == minSpieler) {
				minMax = "" + (maxSpieler);
			}

			// Whenever any token follows the user count it is read as gameYell, so user entries
			// always start after that slot.
			int usrAnz = Integer.parseInt(st.nextToken());
			if (st.hasMoreTokens()) {
				gameYell = st.nextToken();
			}

			runningGame = false;
			joinMode = 0;

			// Each user token holds a picture letter at index 0, a mode flag at index 1 and the
			// name from index 2; '%' sets joinMode 2 in any order, while '*' only raises it from 0
			// to 1.
			for (int u = 0; u < usrAnz; u++) {
				String nam = st.nextToken();
				char mode = nam.charAt(1);
				boolean audience = false;
				switch (mode) {
				case '*':
					if (joinMode == 0) {
						joinMode = 1;
					}
					break;
				case '%':
					joinMode = 2;
					break;
				case '-':
					audience = true;
					break;
				case '+':
					runningGame = true;
					break;
				}
				// Watchers ('-') and players are kept in separate vectors; the summary strings
				// take only the first 15 watchers and 7 players, each prefixed by localStrings[8],
				// which paint() strips again with substring(2).
				if (audience) {
					anzChatter++;
					mitChatter.addElement(nam);
					if (anzChatter < 16)
						chatter += localStrings[8] + nam.substring(2);
				} else {
					anzSpieler++;
					mitSpieler.addElement(nam);
					if (anzSpieler < 8)
						mitspieler += localStrings[8] + nam.substring(2);
				}
			}

			// Only a '*' flag without any '%' flag makes the room joinable.
			mayJoin = (joinMode == 1);

			// At most one of these flags ends up true: watch when seated players cannot join or a
			// game runs, join when seats are free in a joinable idle room, open when the room is
			// empty and idle; a full joinable idle room gets none.
			if (anzSpieler > 0 && !mayJoin || runningGame)
				zusehen = true;
			if (anzSpieler < maxSpieler && mayJoin && !runningGame)
				einsteigen = true;
			if (anzSpieler == 0 && !runningGame)
				eroeffnen = true;
		}

		/**
		 * Draws the game picture 16 px high per seated player with width scaled by 160/102, e.g. 3
		 * players give 48 by 75 px, and lists the players beside it over a translucent backing
		 * sized to the widest name.
		 */
		public void paintDialog(Graphics g, int px, int py) {
			int iH = anzSpieler * 16;
			int iW = iH * 160 / 102;

			g.setFont(fontDefault);
			FontMetrics fm = g.getFontMetrics();

			int plWi = 0;
			for (int u = 0; u < anzSpieler; u++) {
				String value = (String) mitSpieler.elementAt(u);
				String nam = value.substring(2);

				int wi = fm.stringWidth(nam) + 4 + 16;
				if (wi > plWi)
					plWi = wi;
			}
			g.setColor(new Color(0, 0, 0, 128));
			g.fillRect(px - 8, py - 8, iW + 8 + plWi + 16, iH + 16);
			if (spielImageID.get(spielID) != null) {
				g.drawImage((Image) spielImageID.get(spielID), px, py, iW, iH, null);
			} else {
				g.setColor(Color.blue);
				g.fillRect(px, py, iW, iH);
			}
			for (int u = 0; u < anzSpieler; u++) {
				String value = (String) mitSpieler.elementAt(u);
				// The picture letter minus 'A' indexes levelNum, which names the treeImg icon, so
				// letters A to H are covered.
				int bildNr = value.charAt(0) - 65;
				String nam = value.substring(2);

				g.setColor(Color.white);
				g.drawString(nam, px + 8 + iW + 8 + 16, py + u * 16 + fm.getAscent());
				g.drawImage(treeImg[levelNum[bildNr]], px + 8 + iW + 8, py + u * 16, null);
			}
		}

		/**
		 * Sets the row font first so measurements match what paint() draws with the same graphics.
		 */
		public Dimension getPaintSize(Graphics backG) {
			backG.setFont(fontDefault);
			return getPaintSize(backG.getFontMetrics());
		}

		/**
		 * Repeats paint()'s layout without drawing: 54 px for the picture, line one holds the game
		 * label and seated players, line two the room name and watchers, each person taking name
		 * width plus 20; the width is the longer line and the height is always 32.
		 */
		public Dimension getPaintSize(FontMetrics fm) {
			int zeile1 = 54;
			int zeile2 = 54;

			String name = localStrings[9] + raumNr + localStrings[10] + raumName + localStrings[11];
			String rNam = (runningGame ? localStrings[12] : localStrings[13]) + raumSpiel
					+ (runningGame ? localStrings[14] : localStrings[15]);

			zeile1 += fm.stringWidth(rNam) + 4;
			zeile2 += fm.stringWidth(name) + 4 + 16;
			for (int u = 0; u < anzSpieler; u++) {
				String value = (String) mitSpieler.elementAt(u);
				String nam = value.substring(2);

				int wi = fm.stringWidth(nam) + 4 + 16;
				zeile1 += wi;
			}
			for (int u = 0; u < anzChatter; u++) {
				String value = (String) mitChatter.elementAt(u);
				String nam = value.substring(2);

				int wi = fm.stringWidth(nam) + 4 + 16;
				zeile2 += wi;
			}

			return new Dimension((zeile1 > zeile2 ? zeile1 : zeile2), 32);
		}

		/**
		 * Draws one row at the given position, the background coloured by state (running, joinMode
		 * 1, joinMode 2), then picture, labels, people and hover or selection overlays, and
		 * returns the width actually used.
		 */
		public Dimension paint(Graphics backG, int posX, int posY) {
			int zeile1 = 54;
			int zeile2 = 54;
			backG.setFont(fontDefault);
			FontMetrics fm = backG.getFontMetrics();

			Dimension di = getPaintSize(fm);

			if (newMode)
				if (raumSelektiert.equals(raumNr)) {} if (raumOver.equals(raumNr)) {
				// Hovered rows get a shadow rectangle, opaque when isSimple because alpha colours
				// are avoided then; in the old style the row is then drawn 3 px up and left so it
				// seems raised.
				if (isSimple)
					backG.setColor(new Color(0, 0, 0));
				else
					backG.setColor(new Color(0, 0, 0, 128));
				backG.fillRect(posX, posY, di.width, di.height);
				if (!newMode) {
					posX -= 3;
					posY -= 3;
				}
			}

			backG.setColor(new Color(7957066));
			backG.fillRect(posX, posY, di.width, di.height);
			if (newMode)
				backG.drawImage(treeImg[24], posX, posY, di.width, di.height, null);

			if (runningGame) {
				backG.setColor(new Color(100, 100, 150));
				backG.fillRect(posX, posY, di.width, di.height);
				if (newMode)
					backG.drawImage(treeImg[23], posX, posY, di.width, di.height, null);
			} else {
				if (joinMode == 1) {
					backG.setColor(new Color(80, 150, 60));
					if (newMode)
						backG.drawImage(treeImg[21], posX, posY, di.width, di.height, null);
				}

				if (joinMode == 2) {
					backG.setColor(new Color(40, 110, 20));
					if (newMode)
						backG.drawImage(treeImg[22], posX, posY, di.width, di.height, null);
				}

				if (!newMode)
					backG.fillRect(posX, posY, di.width, di.height);
			}
			// The picture is the small 54x32 copy made by run(); until it exists a blue box stands
			// in, and the experience badge uses experienceLevel + 1 so rooms without a level (-1)
			// get knopfImg[0].
			if (spielImageID.get(spielID) != null) {
				backG.drawImage((Image) spielImageID.get(spielID), posX, posY, null);
				backG.drawImage(knopfImg[experienceLevel + 1], posX + 54 + 2, posY + 32 - 15, null);
			} else {
				backG.setColor(Color.blue);
				backG.fillRect(posX, posY, 54, 32);
			}

			backG.setColor(Color.white);

			String name = localStrings[9] + raumNr + localStrings[10] + raumName + localStrings[11];
			String rNam = (runningGame ? localStrings[12] : localStrings[13]) + raumSpiel
					+ (runningGame ? localStrings[14] : localStrings[15]);
			// Line one starts right of the picture; line two is drawn 16 px lower and 18 px
			// further in, and each name follows a 16 px level icon.
			backG.drawString(rNam, posX + zeile1 + 1, posY + fm.getAscent());
			zeile1 += fm.stringWidth(rNam) + 4;
			backG.drawString(name, posX + zeile2 + 18, posY + fm.getAscent() + 16);
			zeile2 += fm.stringWidth(name) + 4 + 14;
			for (int u = 0; u < anzSpieler; u++) {
				String value = (String) mitSpieler.elementAt(u);
				int bildNr = value.charAt(0) - 65;
				String nam = value.substring(2);

				int wi = fm.stringWidth(nam) + 4 + 16;
				backG.drawString(nam, posX + zeile1 + 17, posY + fm.getAscent());
				backG.drawImage(treeImg[levelNum[bildNr]], posX + zeile1, posY + 1, null);

				zeile1 += wi;
			}
			for (int u = 0; u < anzChatter; u++) {
				String value = (String) mitChatter.elementAt(u);
				int bildNr = value.charAt(0) - 65;
				String nam = value.substring(2);

				int wi = fm.stringWidth(nam) + 4 + 16;
				backG.drawString(nam, posX + zeile2 + 17, posY + fm.getAscent() + 16);

				backG.drawImage(treeImg[levelNum[bildNr]], posX + zeile2, posY + 17, null);

				zeile2 += wi;
			}

			// Hover highlight spans from the picture edge to the end of the longer line, drawn as
			// a translucent fill or, when isSimple, as a white outline.
			if (raumOver.equals(raumNr)) {
				if (!isSimple) {
					backG.setColor(new Color(255, 255, 255, 64));
					backG.fillRect(posX + 54, posY, (zeile1 > zeile2 ? zeile1 : zeile2) - 54, 32);
				} else {
					backG.setColor(new Color(255, 255, 255));
					backG.drawRect(posX + 54, posY + 1, (zeile1 > zeile2 ? zeile1 : zeile2) - 54 - 1, 30);
				}
			}
			// The selected row pulses with alpha 64 + sin(timer) * 64, which stays between 0 and
			// 128; with timer 1 it is about 64 + 53 = 117, and run() advances timer roughly every
			// 200 ms.
			if (newMode) {
				if (raumSelektiert.equals(raumNr)) {
					backG.setColor(new Color(100, 100, 0, 64 + (int) (Math.sin(timer) * 64)));
					if (runningGame)
						backG.setColor(new Color(100, 100, 255, 64 + (int) (Math.sin(timer) * 64)));
					else if (joinMode == 1)
						backG.setColor(new Color(25, 255, 25, 64 + (int) (Math.sin(timer) * 64)));
					else if (joinMode == 2)
						backG.setColor(new Color(25, 200, 25, 64 + (int) (Math.sin(timer) * 64)));

					backG.fillRect(posX + 54, posY, di.width - 54, di.height);

					backG.setColor(new Color(200, 200, 200, (64 + (int) (Math.sin(timer) * 64)) / 2));
					backG.fillRect(posX, posY, 54, di.height);
				}

				backG.drawImage(treeImg[20], posX, posY, di.width, di.height, null);
				backG.setColor(new Color(0, 0, 0));
				backG.drawRect(posX - 1, posY - 1, di.width + 1, di.height + 1);
			} else {
				backG.setColor(new Color(7957066));
				backG.draw3DRect(posX, posY, zeile1 > zeile2 ? zeile1 : zeile2, 32, false);
			}

			return new Dimension((zeile1 > zeile2 ? zeile1 : zeile2), 32);
		}
	}

	/**
	 * The panel name is fixed at construction.
	 */
	public Manager2Board() {
		panelName = "Manager";
	}

	/**
	 * Appends "2" to the help key returned by loc.
	 */
	public String getHelp() {
		return loc.getHelp() + "2";
	}

	/**
	 * Reports support for mode 0 only.
	 */
	public boolean hasMode(int mode) {
		if (mode == 0)
			return true;
		return false;
	}

	/**
	 * Order matters because paint code uses fixed indices into treeImg loaded from these names.
	 */
	String[] imgNames = { "open.png", "close.png", "entry.gif", "lastentry.gif", "thru.gif", "m.gif", "w.gif",
			"f4.gif", "f5.gif", "border.jpg", "f6.gif", "bg4.jpg", "bg.jpg", "bg2.jpg", "bg3.jpg", "arrowUp.jpg",
			"arrowDown.jpg", "button.jpg", "arrowSUp.jpg", "arrowSDown.jpg", "glass.png", "room_wanted.jpg",
			"room_wanted2.jpg", "room_playing.jpg", "room_empty.jpg", "room_dark.jpg", "bottom.jpg", "hilfe.png",
			"up.png", "down.png", "check.png", "checksel.png", "settings.png", "gather.png" };

	/**
	 * Maps a user's picture letter to a treeImg index, e.g. 'C' gives 7, which is f4.gif.
	 */
	int[] levelNum = new int[] { 5, 6, 7, 8, 7, 8, 10, 10 };

	/**
	 * Experience badges loaded from levels/0.png to levels/5.png; index 0 is for rooms without a
	 * level.
	 */
	Image[] knopfImg = new Image[6];

	ScrollBalken scrB; // Erworben in construct()

	/**
	 * Caches filled by run(): the small picture by game id, the 108x64 copy by game id and the
	 * 108x64 copy by game name.
	 */
	Hashtable spielImageID = new Hashtable();
	Hashtable spielImageIDLarge = new Hashtable();
	Hashtable spielImageName = new Hashtable();

	/**
	 * Moves the scroll bar to the bottom strip and limits the tree height before the parent
	 * switches mode, so construct() must already have created both.
	 */
	public int changeMode() {
		scrB.setPlace(new Rectangle(2, getHeight() - 18, getWidth() - 4, 16));

		treescr.biggest = getHeight() - 100;

		return super.changeMode();
	}

	/**
	 * Set in localInit when JavaVersionChecker.isPossible(1, 2, 0) is false; hover effects then
	 * use opaque colours and outlines instead of alpha fills.
	 */
	boolean isSimple = false;

	/**
	 * Reads applet parameters: managerHelp "off" hides the help button, and geselligkeitMode gives
	 * the five filter checkboxes as bits, e.g. 5 selects levels 0 and 2; without it the defaults
	 * depend on master.rang.
	 */
	public void init(String params) {
		if (master.med.getParameter("managerHelp") != null
				&& master.med.getParameter("managerHelp").equalsIgnoreCase("off"))
			noHelp = true;
		if (profiSel == null) {
			if (master.med.getParameter("geselligkeitMode") != null) {
				int flags = Integer.parseInt(master.med.getParameter("geselligkeitMode"));
				profiSel = new boolean[5];
				for (int i = 0; i < 5; i++)
					profiSel[i] = ((flags >> i) & 1) == 1;
			} else if (master.rang <= 1) {
				profiSel = new boolean[] { true, true, false, false, false };
			} else {
				profiSel = new boolean[] { true, true, true, false, false };
			}
		}

		String pa = master.med.getParameter("managerPath", "BSW");
		// A path without '/' is treated as a root name, so "X" becomes "//X/ZZ-MitspielerGesucht".
		if (pa.indexOf("/") == -1) {
			pa = "//" + pa + "/" + "ZZ-MitspielerGesucht";
		}

		// selTree is only filled when still null, keeping an earlier choice across calls; with
		// gameChooser the next line replaces it anyway and sends the requests.
		if (selTree == null)
			selTree = pa;
		if (gameChooser) {
			treeSelect("Mitspieler Gesucht=//BSW/ZZ-MitspielerGesucht");
		}
		super.init(params);
	}

	TreeScroll treescr;

	/**
	 * Creates the tree and the horizontal room scroll bar after the parent is set up and gives the
	 * tree a reference back to this panel.
	 */
	public void construct(Client client) {
		super.construct(client);

		treescr = new TreeScroll(new Rectangle(8, 24, 300, 300));
		treescr.glt = this;
		scrB = new ScrollBalken(new Rectangle(0, getHeight() - 18, getWidth(), 16));
	}

	/**
	 * Loads fonts, localized string arrays (16 "m", 14 "i", 4 "b", 7 help, 6 "e") and all images
	 * before first paint, waiting on MediaTracker id 5; any exception while waiting is ignored and
	 * the method still returns true.
	 */
	protected boolean localInit() {
		leaving = false;

		fontDefault = getFontLocal("defaultFont");
		bigFont = getFontLocal("bigFont");
		infoNorm = getFontLocal("infoNormFont");
		infoBold = getFontLocal("infoBoldFont");

		localStrings = getStringsLocal("m", 16);
		infoStrings = getStringsLocal("i", 14);
		buttonStrings = getStringsLocal("b", 4);
		helpt = getBubbleArray(getStringsLocal("h", 7));
		profiOption = getStringsLocal("e", 6);

		String folder = master.med.getParameter("managerTheme");
		if (folder == null)
			folder = localStrings[0];

		// A managerTheme not starting with "new" is replaced by the folder named in
		// localStrings[1].
		newMode = folder.startsWith("new");
		if (!newMode) {
			folder = localStrings[1];
			newMode = true;
		}

		isSimple = !JavaVersionChecker.isPossible(1, 2, 0);

		MediaTracker tracker = new MediaTracker(this);

		treeImg = new Image[newMode ? imgNames.length : 20];

		for (int i = 0; i < treeImg.length; i++) {
			treeImg[i] = getImage(folder + "/" + imgNames[i]);
			tracker.addImage(treeImg[i], 5);
		}

		for (int i = 0; i < knopfImg.length; i++) {
			knopfImg[i] = getImageLocal("levels/" + i + ".png");
			tracker.addImage(knopfImg[i], 5);
		}

		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		return true;
	}

	boolean archive = false;

	/**
	 * Rooms "60" and "33" turn on the archive watermark; request 989 asks for the tree, then the
	 * current path is re-sent untrimmed so a selected tab option stays attached, e.g.
	 * "//X/Y|Freie_Raeume".
	 */
	public void start() {
		super.start();
		System.err.println("staaaaarting MANAGER " + master.getRoom());
		if (master.getRoom() != null && (master.getRoom().equals("60") || master.getRoom().equals("33")))
			archive = true;
		else
			archive = false;

		Data dat = master.makeData(989);
		master.sendDataObject(dat);

		sendAction(selTree + (selAktion == -1 ? "" : "|" + aktOptionen[selAktion].replace(' ', '_')), false);
	}

	/**
	 * Reports a fixed 25 MiB, 26214400 bytes.
	 */
	public long getMemoryUsage() {
		return 1024L * 1024L * 25L;
	}

	/**
	 * Queue of "id,name" picture requests filled by the EinRaum constructor and drained one entry
	 * per pass by run().
	 */
	Vector toLoad = new Vector(5);
	/**
	 * Cleared when the pointer enters a room and set once run() has asked for a repaint, so the
	 * yell bubble is requested only once per hover pause.
	 */
	boolean painted = false;
	String fileName;

	/**
	 * Loops until quit, sleeping 200 ms per pass: after 500 ms without mouse movement over a room
	 * it repaints once for the yell bubble, advances timer while it is not -1, and loads at most
	 * one picture.
	 */
	public void run() {
		while (!quit) {

			if (System.currentTimeMillis() - lastMove > 500) {
				if (overIt != null && !painted) {
					painted = true;
					master.repaint();
				}
			}
			if (timer > -1) {
				timer++;
				repaint();
			}
			if (toLoad.size() > 0) {
				String id = "nooooone";
				String spName = "";
				// Pops entries until one is not yet cached or the queue is empty, e.g.
				// ["12,A","12,A","7,B"] with 12 cached pops both 12s and loads 7; if the last
				// entry popped is cached, nothing is loaded.
				do {
					id = (String) toLoad.elementAt(0);
					spName = id.substring(id.indexOf(',') + 1);
					id = id.substring(0, id.indexOf(','));
					toLoad.removeElementAt(0);
				} while (spielImageID.get(id) != null && toLoad.size() > 0);

				if (spielImageID.get(id) == null) {
					// Loads spiele/<name>.jpg through the shared Client.mediaTracker under id 442
					// and waits, then scales it to 54x32 for rows and 108x64 for the details panel
					// and waits again for the scaled copies.
					Image pic = getImage2Local("manPics", "spiele/" + spName + ".jpg");
					Client.mediaTracker.addImage(pic, 442);
					Client.mediaTracker.checkID(442, true);
					try {
						Client.mediaTracker.waitForID(442);
					} catch (Exception e) {
					}
					if (pic != null && pic.getWidth(null) > 0) {
						Image small = pic.getScaledInstance(54, 32, Image.SCALE_AREA_AVERAGING);
						Image large = pic.getScaledInstance(108, 64, Image.SCALE_AREA_AVERAGING);

						Client.mediaTracker.addImage(small, 442);
						Client.mediaTracker.addImage(large, 442);
						Client.mediaTracker.checkID(442, true);
						try {
							Client.mediaTracker.waitForID(442);
						} catch (Exception e) {
						}

						// Ids starting with '-' only fill the by-name cache, so their rows keep
						// the blue placeholder.
						if (id.charAt(0) != '-') {
							spielImageID.put(id, small);
							spielImageIDLarge.put(id, large);
						}
						spielImageName.put(spName, large);

						// Removing the finished images keeps id 442 from waiting on them again on
						// the next load.
						Client.mediaTracker.removeImage(pic);
						Client.mediaTracker.removeImage(small);

						pic.flush();
						repaint();
					} else {
						// If the jpg has no width, spiele/<id>.gif is tried and only a small copy
						// is cached, so the details panel shows no large picture for it.
						pic = getImage2Local("manPics", "spiele/" + id + ".gif");
						Client.mediaTracker.addImage(pic, 442);
						Client.mediaTracker.checkID(442, true);
						try {
							Client.mediaTracker.waitForID(442);
						} catch (Exception e) {
						}
						if (pic != null && pic.getWidth(null) > 0) {
							Image small = pic.getScaledInstance(54, 32, Image.SCALE_AREA_AVERAGING);

							Client.mediaTracker.addImage(small, 442);
							Client.mediaTracker.checkID(442, true);
							try {
								Client.mediaTracker.waitForID(442);
							} catch (Exception e) {
							}

							spielImageID.put(id, small);
							Client.mediaTracker.removeImage(pic);
							Client.mediaTracker.removeImage(small);

							pic.flush();

							repaint();
						}
					}
				}
			}
			// Sets the 200 ms pace of the loop; an interruption is ignored and the loop goes on
			// until quit.
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Zustandsvariablen für die Anzeige
	 */
	String spielLabel = "";
	/**
	 * Filled from reply 988; spielOptions "None" means no option tabs.
	 */
	String spielPicture;
	String spielOptions = "";
	String spielTexte;
	String spielInfo;
	/**
	 * Tab labels with underscores turned into spaces; the index in selAktion refers to this array.
	 */
	String[] aktOptionen = new String[0];

	/**
	 * True when the last requested path contains "MitspielerGesucht"; it enables the experience
	 * filter, the settings button and its popup.
	 */
	boolean mitspielerGesucht;

	/**
	 * Dispatches server replies by type; every branch that changes data repaints.
	 */
	public void getData(int typ, Data dat) {
		switch (typ) {
		case 988:
			String spielAngebot = (String) dat.v.elementAt(0);
			StringTokenizer st = new StringTokenizer(spielAngebot, "|");

			// Reply 988 reads file|label|picture|options|texts|info...; with fewer than three
			// fields the previous values stay, and the trailing fields are joined back into
			// spielInfo with '|'.
			if (st.countTokens() >= 3) {
				fileName = st.nextToken();
				spielLabel = st.nextToken();
				spielPicture = st.nextToken();
				if (st.hasMoreTokens()) {
					spielOptions = st.nextToken();
				}
				if (st.hasMoreTokens()) {
					spielTexte = st.nextToken();
				}
				spielInfo = "";
				while (st.hasMoreTokens()) {
					spielInfo += st.nextToken() + "|";
				}
				// Options are comma-separated, e.g. "Freie_Raeume,Laufende" gives the tabs "Freie
				// Raeume" and "Laufende".
				if (!spielOptions.equals("None")) {
					StringTokenizer op = new StringTokenizer(spielOptions, ",");
					aktOptionen = new String[op.countTokens()];

					for (int i = 0; i < aktOptionen.length; i++) {
						aktOptionen[i] = op.nextToken().replace('_', ' ');
					}
				} else {
					aktOptionen = new String[0];
				}
			}
			repaint();
			break;
		case 989:
			// A tree reply before construct() only logs, since treescr does not exist yet.
			if (treescr != null) {
				treescr.setTree((Vector) dat.v.elementAt(0));
				if (gameChooser)
					treeOpen = true;
				repaint();
			} else {
				System.err.println("Manager2Board: Got 989 before init!");
			}
			break;
		case 991:
			// Reply 991 replaces the whole list; the new array is filled before being assigned so
			// painting never sees a half-built list.
			String[] vt = (String[]) dat.v.elementAt(0);
			EinRaum[] rNew = new EinRaum[vt.length];
			for (int i = 0; i < vt.length; i++) {
				rNew[i] = new EinRaum(vt[i]);
			}
			raeume = rNew;
			repaint();
			break;
		case 992:
			repaint();
			break;
		// Reply 995 removes a room; its payload must be a complete room line because deleteId
		// parses it.
		case 995: // Raum löschen
			String raumDel = (String) dat.v.elementAt(0);
			deleteId(raumDel);
			repaint();
			break;
		// Replies 996 and 997 both update an existing room with the same number or append it.
		case 996: // Raum addieren
			String raumAdd = (String) dat.v.elementAt(0);
			if (!replaceIt(raumAdd))
				addIt(raumAdd);
			repaint();
			break;
		case 997: // Raum ändern
			String raumMod = (String) dat.v.elementAt(0);
			if (!replaceIt(raumMod))
				addIt(raumMod);
			repaint();
			break;
		}
	}

	/**
	 * An entry "Label=path" selects the text after the first '='; an entry without '=' is used
	 * whole, because indexOf gives -1 and the cut starts at 0; the tab choice is reset.
	 */
	public void treeSelect(String entry) {
		if (entry.length() > 0) {
			selTree = entry.substring(entry.indexOf("=") + 1);
			if (selTree != null) {
				selAktion = -1;
				sendAction(selTree);
			}
		}
	}

	/**
	 * Drops any tab option after '|' before sending.
	 */
	public synchronized void sendAction(String spiel) {
		sendAction(spiel, true);
	}

	/**
	 * Sends the same path as request 988 for game details and then 991 for the room list, in that
	 * order.
	 */
	public synchronized void sendAction(String spiel, boolean trim) {
		if (trim && spiel.indexOf('|') > -1) {
			spiel = spiel.substring(0, spiel.indexOf('|'));
		}
		mitspielerGesucht = (spiel.indexOf("MitspielerGesucht") > -1);

		Data dat = master.makeData(988);
		dat.v.addElement(spiel);
		master.sendDataObject(dat);

		dat = master.makeData(991);
		dat.v.addElement(spiel);
		master.sendDataObject(dat);
	}

	/**
	 * The current rooms; it is replaced by copying, never changed in size in place.
	 */
	EinRaum[] raeume = new EinRaum[0];

	/**
	 * Appends by copying into an array one longer.
	 */
	public void addIt(String raumAdd) {
		EinRaum[] rNew = new EinRaum[raeume.length + 1];
		System.arraycopy(raeume, 0, rNew, 0, raeume.length);
		rNew[rNew.length - 1] = new EinRaum(raumAdd);
		raeume = rNew;
	}

	/**
	 * Parses the line, replaces the first room with the same raumNr and returns false when there
	 * is none so the caller can append.
	 */
	public boolean replaceIt(String raumMod) {
		EinRaum ne = new EinRaum(raumMod);
		for (int i = 0; i < raeume.length; i++) {
			if (raeume[i].equals(ne)) {
				raeume[i] = ne;
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the last room whose number matches, e.g. index 1 of 4 copies element 0, then
	 * elements 2 and 3 into positions 1 and 2; a line with no match leaves the list unchanged.
	 */
	public void deleteId(String raumDel) {
		EinRaum ne = new EinRaum(raumDel);
		int c = -1;
		for (int i = 0; i < raeume.length; i++) {
			if (raeume[i] != null && raeume[i].equals(ne)) {
				c = i;
			}
		}
		if (c > -1) {
			EinRaum[] rNew = new EinRaum[raeume.length - 1];
			System.arraycopy(raeume, 0, rNew, 0, c);
			System.arraycopy(raeume, c + 1, rNew, c, raeume.length - c - 1);
			raeume = rNew;
		}
	}

	/**
	 * selAktion and overAktion use -1 for no tab; raumOver and raumSelektiert hold room numbers,
	 * with "" for none; lastMove times the pointer's last movement.
	 */
	boolean treeOpen = false;
	int selAktion = -1;
	int overAktion = -1;
	String selTree = null;
	String raumOver = "";
	String raumSelektiert = "";
	EinRaum overIt = null;
	long lastMove = 0;

	boolean leaving = false;
	Cursor resX = new Cursor(Cursor.E_RESIZE_CURSOR);
	Cursor resY = new Cursor(Cursor.N_RESIZE_CURSOR);
	Cursor defC = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * True while the pointer is over the 108x68 game picture of the details panel.
	 */
	private boolean overGameImage = false;

	/**
	 * The resize handle is the 8 px strip starting at borderX, down to the top of the details
	 * panel.
	 */
	public boolean overResize(int x, int y) {
		Rectangle borderR = new Rectangle(borderX, 0, 8, bottomLineY);
		if (borderR.contains(x, y))
			return true;

		return false;
	}

	/**
	 * Tabs split the width right of borderX evenly in the top 17 px, e.g. width 740, borderX 140
	 * and 3 options give 140-340, 340-540 and 540-740; points on a boundary hit no tab.
	 */
	public int overSubsel(int x, int y) {
		int uw = getWidth() - borderX;
		int stX = 0;
		int enX = 0;
		for (int i = 0; i < aktOptionen.length; i++) {
			stX = borderX + uw * (i) / aktOptionen.length;
			enX = borderX + uw * (i + 1) / aktOptionen.length;

			if (y < 17 && x > stX && x < enX)
				return i;
		}

		return -1;
	}

	/**
	 * Order matters: closing the tree's popup, tree hover, the filter popup and the settings
	 * button each end the method early; only then are cursor, tabs, tree opening and room hover
	 * updated.
	 */
	public boolean mouseMove(Event e, int x, int y) {
		mouseX = x;
		mouseY = y;

		lastMove = System.currentTimeMillis();
		EinRaum selected = null;
		for (int i = 0; i < raeume.length; i++)
			if (raumSelektiert.equals(raeume[i].raumNr))
				selected = raeume[i];

		boolean oldOverGI = overGameImage;
		overGameImage = false;
		if (selected != null) {
			if (new Rectangle(6, getHeight() - 70, 108, 68).contains(x, y)) {
				overGameImage = true;
			}
			if (overGameImage != oldOverGI) {
				repaint();
			}
		}

		// Leaving the tree's open popup closes it and consumes this move.
		if (treescr.allWeitereOpen && !treescr.allWeitereRect.contains(x, y)) {
			treescr.allWeitereOpen = false;
			return true;
		}

		if (gameChooser) {
			if (treeOpen && treescr.mouseMove(x, y)) {
				return true;
			}
		}

		// While the filter popup is open, moves inside it are consumed and leaving it closes it.
		if (mitspielerGesucht) {
			if (profiLevel != null && !profiLevel.contains(x, y)) {
				profiLevel = null;
				repaint();
			}
			if (profiLevel != null && profiLevel.contains(x, y)) {
				return true;
			}
		}

		boolean oldOv = overSettings;
		boolean oldHil = overHilfe;
		if (hilfeRect.contains(x, y)) {
			overHilfe = true;
			if (!oldHil)
				repaint();
		} else {
			overHilfe = false;
		}

		if (settingsRect.contains(x, y)) {
			overSettings = true;
			if (!oldOv)
				repaint();
			return true;
		}
		overSettings = false;
		if (oldOv || oldHil)
			repaint();

		FontMetrics fm = getOffScreenGraphics().getFontMetrics();

		int balkY = treescr.myHeight - 14;
		if (treescr.openList)
			balkY = treescr.listerPlace.y - 14;

		// Shows the horizontal resize cursor on the border and the vertical one on the tree's list
		// splitter.
		if (overResize(x, y)) {
			master.changeCursor(resX);
		} else if (treescr.openList && y > balkY && y < balkY + 20 && x < borderX - 20) {
			master.changeCursor(resY);
		} else {
			master.changeCursor(defC);
		}

		int oldOvAkt = overAktion;
		overAktion = overSubsel(x, y);
		if (gameChooser) {
			boolean ot = treeOpen;
			// The tree opens when the pointer is in the top 30 px over the tree's width, or when
			// no game label is known; it is never closed here.
			if (x > xlPosX && x < xlPosX + treescr.extremeWidth && y < 30 || spielLabel.equals("null")
					|| spielLabel.length() == 0) {
				treeOpen = true;
			}
			if (ot != treeOpen) {
				repaint();
			}
		}

		String oldRaumOver = raumOver;
		raumOver = "";
		overIt = null;

		// Repeats paint()'s column layout for hit testing: rows stack with a gap of dist and a new
		// column starts when the next row would pass roomRect.height - 18, e.g. height 300 and
		// dist 6 hold 7 rows per column.
		int dist = newMode ? 6 : 4;

		int xOff = 6, yOff = dist, maxW = 0;
		for (int i = 0; i < raeume.length; i++) {
			if (raumFilter(raeume[i])) {
				Dimension st = raeume[i].getPaintSize(fm);
				if (st.width > maxW)
					maxW = st.width;

				// Room positions are shifted left by scrB.scrollOff, as in paint().
				if (x > roomRect.x + xOff - scrB.scrollOff && y > roomRect.y + yOff
						&& x < roomRect.x + xOff + st.width - scrB.scrollOff && y < roomRect.y + yOff + st.height) {
					raumOver = raeume[i].raumNr;
					overIt = raeume[i];
					painted = false;
				}

				yOff += st.height + dist;
				if (yOff + 32 > roomRect.height - 18) {
					yOff = dist;
					xOff += maxW + dist;
					maxW = 0;
				}
			}
		}

		if (oldOvAkt != overAktion || !raumOver.equals(oldRaumOver))
			repaint();

		return true;
	}

	/**
	 * Rooms without a level always pass; in the MitspielerGesucht view a room is hidden when its
	 * level's checkbox is off.
	 */
	public boolean raumFilter(EinRaum raum) {
		if (raum.experienceLevel == -1)
			return true;

		if (mitspielerGesucht)
			if (!profiSel[raum.experienceLevel])
				return false;

		return true;
	}

	/**
	 * Outside the room area the wheel scrolls the tree by 5 per unit, inside it the room scroll
	 * bar by 10 per unit.
	 */
	public void mouseWheelMoved(MouseEvent e, int units) {
		if (!roomRect.contains(e.getX(), e.getY())) {
			treescr.mouseWheel(units * 5);
		} else {
			scrB.mouseWheel(units * 10);
		}
		repaint();
	}

	/**
	 * While resizing, the border snaps to 0, hiding the tree, below x 80 and is capped at the
	 * tree's maxWidth + 24.
	 */
	public boolean mouseDrag(Event e, int x, int y) {
		mcdx = x;
		mcdy = y;
		if (shiftDrag) {
			if (x < 80) {
				borderX = 0;
			} else {
				if (x > treescr.maxWidth + 24) {
					x = treescr.maxWidth + 24;
				}
				borderX = x;
			}
		}

		treescr.mouseDrag(x, y);
		scrB.mouseDrag(x, y);
		repaint();
		return false;
	}

	int mouseX = 0, mouseY = 0;

	/**
	 * Ends any border resize and releases the tree and scroll bar drags.
	 */
	public boolean mouseUp(Event e, int x, int y) {
		shiftDrag = false;

		treescr.mouseUp(x, y);
		scrB.mouseUp(x, y);
		repaint();
		return true;
	}

	int[] buttons = null;
	int selBut = 0;
	int mcx = 0, mcy = 0, mcdx = 0, mcdy = 0;
	boolean shiftDrag = false;

	/**
	 * Handled in order: tree, filter popup, settings button, option tabs, resize start, scroll
	 * bar, room selection, then the details-panel buttons of the room selected before this click.
	 */
	public boolean mouseDown(Event e, int x, int y) {
		if (gameChooser) {
			if (treeOpen && treescr.mouseDown(x, y, e.metaDown()))
				return true;
		}

		if (mitspielerGesucht) {
			if (profiLevel != null && profiLevel.contains(x, y)) {
				// The five checkboxes are 13x13 px at a 16 px pitch; any click inside the popup is
				// consumed even if it misses them.
				for (int i = 0; i < 5; i++)
					if (new Rectangle(profiLevel.x + 10, profiLevel.y + 10 + i * 16, 13, 13).contains(x, y)) {
						profiSel[i] = !profiSel[i];
						repaint();
					}
				return true;
			}
			if (overSettings) {
				// Opens the 190x100 popup anchored to the bottom-right corner of the settings
				// button.
				profiLevel = new Rectangle(settingsRect.x + settingsRect.width - 190,
						settingsRect.y + settingsRect.height - 100, 190, 100);
				overSettings = false;
				repaint();
				return true;
			}
		}

		int onAkt = overSubsel(x, y);
		if (onAkt > -1) {
			// Clicking the selected tab again clears it; the path is sent without any old option
			// and then with the new one.
			if (onAkt == selAktion)
				selAktion = -1;
			else
				selAktion = onAkt;

			System.err.println(
					"SelTree: " + selTree + (selAktion == -1 ? "" : "|" + aktOptionen[selAktion].replace(' ', '_')));

			String sendTree = selTree;
			if (sendTree.indexOf('|') > -1)
				sendTree = sendTree.substring(0, sendTree.indexOf('|'));

			sendAction(sendTree + (selAktion == -1 ? "" : "|" + aktOptionen[selAktion].replace(' ', '_')), false);
		}

		if (overResize(x, y)) {
			shiftDrag = true;
		} else {
			shiftDrag = false;
		}

		overIt = null;
		mcdx = x;
		mcx = x;
		mcdy = y;
		mcy = y;

		// A scroll bar click returns before room selection, so lastClick is not updated.
		if (scrB.place.contains(x, y)) {
			scrB.mouseDown(x, y);
			return false;
		}

		EinRaum selected = null;
		for (int i = 0; i < raeume.length; i++)
			if (raumSelektiert.equals(raeume[i].raumNr))
				selected = raeume[i];

		if (roomRect.contains(x, y)) {
			// raumOver comes from mouseMove, so a click in empty space clears the selection; a
			// second click on the selected room within 400 ms enters it with "/game".
			raumSelektiert = raumOver;

			if (raumSelektiert != null && selected != null && raumSelektiert.equals(selected.raumNr)) {
				if ((System.currentTimeMillis() - lastClick) < 400) {
					master.sendString("/game " + raumOver);
					if (master.to.getUserTool("UserGameTool") != null)
						master.to.getUserTool("UserGameTool").setVisible(true);
				}
			}
			// Restarts the selection pulse that run() animates.
			timer = 0;
		}

		if (selected != null) {
			int bWidth = 108;
			// This local shadows the field and holds the previously selected room.
			String raumOver = selected.raumNr;

			if (new Rectangle(6, getHeight() - 70, 108, 68).contains(x, y)) {
				if (master.to.getUserTool("GatherTool") != null) {
					master.to.getUserTool("GatherTool").setVisible(true);

					Data dat = master.makeData(20003);
					dat.v.addElement("GatherTool");
					// Packs max and min the same way the EinRaum constructor unpacks them, e.g.
					// max 4 and min 2 give 131076.
					dat.v.addElement("-1," + selected.spielID + "," + selected.nurSpiel + ","
							+ (selected.maxSpieler | (selected.minSpieler << 16)) + "," + 1);
					dat.v.addElement(new Integer(selected.spielID));
					dat.v.addElement(new Integer(-1));
					dat.v.addElement(new Integer(-1));
					dat.v.addElement(new Integer(-1));
					master.sendDataObject(dat);
				}
			}

			// The lower button, drawn by paint() as button 0, enters the room; the one 28 px above
			// opens or joins it depending on the room flags.
			if (new Rectangle(getWidth() - 6 - bWidth, getHeight() - 30, bWidth, 28).contains(x, y)) {
				master.sendString("/game " + raumOver);
				if (master.to.getUserTool("UserGameTool") != null)
					master.to.getUserTool("UserGameTool").setVisible(true);
			}
			if (new Rectangle(getWidth() - 6 - bWidth, getHeight() - 30 - 28, bWidth, 28).contains(x, y)) {
				if (selected.eroeffnen) {
					master.sendString("/game " + raumOver);
					master.sendString("/reset");
					master.sendString("/join");
					// Opening a room sends four commands in order: select, reset, join, then a
					// yell with localStrings[2].
					master.sendString("/gameyell " + localStrings[2]);
					if (master.to.getUserTool("UserGameTool") != null)
						master.to.getUserTool("UserGameTool").setVisible(true);
				}
				if (selected.einsteigen) {
					master.sendString("/game " + raumOver);
					master.sendString("/join");
					// After joining, localStrings[3] is sent as a raw line.
					master.sendString(localStrings[3]);
					if (master.to.getUserTool("UserGameTool") != null)
						master.to.getUserTool("UserGameTool").setVisible(true);

				}
			}
		}

		repaint();
		lastClick = System.currentTimeMillis();
		return true;
	}

	/**
	 * -1 means no pulse; mouseDown sets 0 and run() counts up from there.
	 */
	long timer = -1;
	long lastClick = 0;

	Dimension roomSize = new Dimension(100, 32);

	/**
	 * Tiles the texture over a clipped area, moving rows by scrollOff modulo the tile height; one
	 * extra row is drawn so the shifted tiles still reach the bottom.
	 */
	public void fillTextured(Graphics backG, Image texture, int x, int y, int w, int h, int scrollOff) {
		backG.clipRect(x, y, w, h);
		for (int i = x; i < x + w; i += texture.getWidth(null))
			for (int j = y; j < y + h + texture.getHeight(null); j += texture.getHeight(null))
				backG.drawImage(texture, i, j - (scrollOff % texture.getHeight(null)), null);
	}

	/**
	 * Draws a horizontal scroll bar: a white track darkened by stacked 10-alpha strips that
	 * overlap more toward the bottom, a thumb stretched in 280 px slices from source x 4, 3 px end
	 * caps from both edges of bar, and a 10 px grip from source x 290 when the thumb is at least
	 * 14 px wide.
	 */
	public void drawHBar(Graphics g, Image bar, int x, int y, int w, int sx, int sy, int sw) {

		int h = bar.getHeight(null);
		int sh = h;
		g.setColor(Color.WHITE);
		g.fillRect(x, y, w, h);
		for (int i = 0; i < h; i++) {
			g.setColor(new Color(100, 100, 100, 10));
			g.fillRect(x, y + i, w, h - i);
		}
		for (int i = 0; i < sw; i += 280) {
			// With sw 600 the slices are 280, 280 and 40 px.
			int nw = (i + 280 <= sw) ? 280 : (sw - i);
			g.drawImage(bar, sx + i, sy, sx + i + nw, sy + sh, 4, 0, 4 + nw, h, null);
		}

		g.drawImage(bar, sx, sy, sx + 3, sy + sh, 0, 0, 3, h, null);
		g.drawImage(bar, sx + sw - 3, sy, sx + sw, sy + sh, bar.getWidth(null) - 3, 0, bar.getWidth(null), h, null);
		if (sw >= 14)
			g.drawImage(bar, sx + sw / 2 - 5, sy, sx + sw / 2 + 5, sy + sh, 290, 0, 290 + 10, h, null);
	}

	/**
	 * Vertical version: the strips darken toward the right, slices are 140 px from source y 4,
	 * caps 3 px, and the 8 px grip comes from source y 150 when the thumb is at least 8 px high.
	 */
	public void drawVBar(Graphics g, Image bar, int x, int y, int h, int sx, int sy, int sh) {

		int w = bar.getWidth(null);
		int sw = w;
		g.setColor(Color.WHITE);
		g.fillRect(x, y, w, h);
		for (int i = 0; i < h; i++) {
			g.setColor(new Color(100, 100, 100, 10));
			g.fillRect(x + i, y, w - i, h);
		}

		for (int i = 0; i < sh; i += 140) {
			int nh = (i + 140 <= sh) ? 140 : (sh - i);
			g.drawImage(bar, sx, sy + i, sx + sw, sy + i + nh, 0, 4, w, 4 + nh, null);
		}

		g.drawImage(bar, sx, sy, sx + sw, sy + 3, 0, 0, w, 3, null);
		g.drawImage(bar, sx, sy + sh - 3, sx + sw, sy + sh, 0, bar.getHeight(null) - 3, w, bar.getHeight(null), null);
		if (sh >= 8)
			g.drawImage(bar, sx, sy + sh / 2 - 4, sx + sw, sy + sh / 2 + 4, 0, 75 + 75, w, 75 + 75 + 8, null);
	}

	int xsPosX = 0;
	/**
	 * Left edge of the tree's width measured from the right border, set by paint() and used by
	 * mouseMove to open the tree.
	 */
	int xlPosX = 0;

	/**
	 * borderX is the tree column's width and the resize handle's position; bottomLineY is the top
	 * of the details panel, recomputed by paint().
	 */
	int borderX = 140;
	int bottomLineY = 1024;

	/**
	 * Recomputed by every paint(); the large start values only matter before the first frame.
	 */
	Rectangle roomRect = new Rectangle(0, 0, 1000, 1000);
	Rectangle settingsRect = new Rectangle(0, 0, 1000, 1000);
	Rectangle hilfeRect = new Rectangle(0, 0, 0, 0);
	boolean overSettings, overHilfe;
	boolean noHelp = false;

	/**
	 * Row indices into helps and helpt.
	 */
	static final int HLP_MITSPIELER = 0, HLP_SPIEL = 1, HLP_SETTINGS = 2, HLP_ZUSATZWAHL = 3, HLP_MEHRSPIELE = 4,
			HLP_BUTTONS = 5, HLP_INFO = 6, HLP_COUNT = 7;

	/**
	 * Direction 0 places the bubble below the anchor, 1 to the left, 2 above, 3 to the right;
	 * paint() changes the active flag and anchors of rows 2, 3, 5 and 6 as parts appear.
	 */
	int[][] helps = new int[][] {
			// aktiv, x, y, Breite, Richtung, offX, offY
			{ 1, 80, 30, 180, 3, 0, -20 }, { 1, 80, 90, 180, 3, 0, 0 }, { 0, 80, 30, 180, 1, 0, -40 },
			{ 0, 80, 30, 180, 0, 40, 0 }, { 0, 80, 90, 180, 3, 0, 0 }, { 0, 80, 90, 180, 1, 0, 0 },
			{ 0, 80, 90, 180, 2, 40, 0 } };
	/**
	 * From getBubbleArray of the seven "h" strings; drawHelpRect uses [nr][0] as title and [nr][1]
	 * as body.
	 */
	String[][] helpt;
	/**
	 * Bounds of the open filter popup, null when closed.
	 */
	Rectangle profiLevel = null;
	/**
	 * One flag per experience level 0 to 4, indexed by EinRaum.experienceLevel in raumFilter.
	 */
	boolean[] profiSel = null;

	/**
	 * Draws every help bubble whose active flag is 1; paint() calls it while the help button is
	 * hovered.
	 */
	public void drawAllHelps(Graphics g) {
		for (int i = 0; i < HLP_COUNT; i++) {
			if (helps[i][0] == 1)
				drawHelpRect(g, i);
		}
	}

	/**
	 * Clamps left and top first, then right and bottom, so a rectangle wider than the panel ends
	 * right-aligned with a negative x, e.g. width 100 at x 10 in an 80 px panel gives x -20.
	 */
	public void correctRect(Rectangle r) {
		if (r.x < 0)
			r.x = 0;
		if (r.y < 0)
			r.y = 0;
		if (r.x + r.width > getWidth())
			r.x = getWidth() - r.width;
		if (r.y + r.height > getHeight())
			r.y = getHeight() - r.height;
	}

	/**
	 * Places a text bubble by direction around the anchor (tx, ty) shifted by offX and offY,
	 * clamps it into the panel, draws a pointer triangle from the anchor to the bubble's facing
	 * edge, then a shadow and the text.
	 */
	public void drawHelpRect(Graphics g, int nr) {
		int tx = helps[nr][1];
		int ty = helps[nr][2];
		Color hbg = new Color(255, 255, 255, 180);
		Color hbr = new Color(0, 0, 0, 180);

		TextRectangle tr = new TextRectangle();

		int offX = helps[nr][5];
		int offY = helps[nr][6];
		tr.setRect(new Rectangle(tx, ty, helps[nr][3], 2));
		tr.setFont(fontDefault);
		tr.setText("<b>" + helpt[nr][0] + "</b><br>" + helpt[nr][1]);
		tr.setColor(hbg, hbr, null, Color.black);
		tr.setGraphics(g);
		// hi is half the text height, so rect.y + hi is the bubble's vertical middle for the side
		// pointers.
		int hi = tr.getHeight() / 2;
		// Below: the bubble starts 30 + offY under the anchor, centred, and the pointer meets its
		// top edge on a 40 px base.
		if (helps[nr][4] == 0) {
			tr.rect.y += 30 + offY;
			tr.rect.x = tr.rect.x - (tr.rect.width / 2 - offX);
			correctRect(tr.rect);
			g.setColor(hbg);
			g.fillPolygon(new int[] { tx, tr.rect.x + tr.rect.width / 2 - 20, tr.rect.x + tr.rect.width / 2 + 20 },
					new int[] { ty, tr.rect.y, tr.rect.y }, 3);
			g.setColor(hbr);
			g.drawPolygon(new int[] { tx, tr.rect.x + tr.rect.width / 2 - 20, tr.rect.x + tr.rect.width / 2 + 20 },
					new int[] { ty, tr.rect.y, tr.rect.y }, 3);
		}
		if (helps[nr][4] == 2) {
			tr.rect.y = tr.rect.y - (30 + offY + tr.rect.height);
			tr.rect.x = tr.rect.x - (tr.rect.width / 2 - offX);
			correctRect(tr.rect);
			g.setColor(hbg);
			g.fillPolygon(new int[] { tx, tr.rect.x + tr.rect.width / 2 - 20, tr.rect.x + tr.rect.width / 2 + 20 },
					new int[] { ty, tr.rect.y + tr.rect.height, tr.rect.y + tr.rect.height }, 3);
			g.setColor(hbr);
			g.drawPolygon(new int[] { tx, tr.rect.x + tr.rect.width / 2 - 20, tr.rect.x + tr.rect.width / 2 + 20 },
					new int[] { ty, tr.rect.y + tr.rect.height, tr.rect.y + tr.rect.height }, 3);

		}
		// Left: the bubble ends 40 - offX px left of the anchor plus its width and the pointer's
		// 12 px base meets its right edge.
		if (helps[nr][4] == 1) {
			tr.rect.y = tr.rect.y - (hi / 2 - offY);
			tr.rect.x = tr.rect.x - (40 + helps[nr][3] - offX);
			correctRect(tr.rect);
			g.setColor(hbg);
			g.fillPolygon(new int[] { tx, tr.rect.x + tr.rect.width, tr.rect.x + tr.rect.width },
					new int[] { ty, tr.rect.y + hi - 6, tr.rect.y + hi + 6 }, 3);
			g.setColor(hbr);
			g.drawPolygon(new int[] { tx, tr.rect.x + tr.rect.width, tr.rect.x + tr.rect.width },
					new int[] { ty, tr.rect.y + hi - 6, tr.rect.y + hi + 6 }, 3);
		}
		if (helps[nr][4] == 3) {
			tr.rect.y = tr.rect.y - (hi / 2 - offY);
			tr.rect.x = tr.rect.x + 40 + offX;
			correctRect(tr.rect);
			g.setColor(hbg);
			g.fillPolygon(new int[] { tx, tr.rect.x, tr.rect.x }, new int[] { ty, tr.rect.y + hi - 6, tr.rect.y + hi + 6 }, 3);
			g.setColor(hbr);
			g.drawPolygon(new int[] { tx, tr.rect.x, tr.rect.x }, new int[] { ty, tr.rect.y + hi - 6, tr.rect.y + hi + 6 }, 3);
		}
		drawShadow(g, tr.rect.x + 3, tr.rect.y + 3, tr.rect.width - 4, tr.rect.height);
		tr.paint();
	}

	/**
	 * Builds each frame in the offscreen buffer, later steps drawing over earlier ones, and
	 * finishes with master.drawRest(g).
	 */
	public void paint(Graphics g) {
		EinRaum selected = null;
		for (int i = 0; i < raeume.length; i++) {
			if (raumSelektiert.equals(raeume[i].raumNr))
				selected = raeume[i];
		}

		Graphics backG = getOffScreenGraphics();
		int subHigh = 0;
		FontMetrics fm = backG.getFontMetrics();

		treescr.fm = fm;

		// Tree extents are computed on first use, when extremeWidth is still 0.
		if (treescr.extremeWidth == 0)
			treescr.calcFullTree(treescr.tree, 0, 0);

		xlPosX = getWidth() - treescr.extremeWidth - 12;

		int bottomSub = 0;

		treescr.listerPlace.x = -16;
		treescr.listerPlace.height = master.topHeight - treescr.listerPlace.y;
		treescr.listerPlace.width = borderX + 16;

		// With a selection, a 74 px details panel is reserved at the bottom; its image keeps the
		// left 118 px unscaled and stretches source columns 118 to 500 over the rest.
		if (selected != null) {
			bottomSub = -74;
			int topY = getHeight() + bottomSub;
			backG.drawImage(treeImg[26], 0, topY, 118, getHeight(), 0, 0, 118, -bottomSub, null);
			backG.drawImage(treeImg[26], 118, topY, getWidth(), getHeight(), 118, 0, 500, -bottomSub, null);
			String[] but = { buttonStrings[0] };

			helps[HLP_BUTTONS][0] = 1;
			helps[HLP_BUTTONS][1] = getWidth() - 52;
			helps[HLP_BUTTONS][2] = getHeight() - 16;

			helps[HLP_INFO][0] = 1;
			helps[HLP_INFO][1] = getWidth() / 2 + 52;
			helps[HLP_INFO][2] = getHeight() - 66;

			// The button list follows the room flags: watch running gives buttonStrings[1], open
			// adds [2], join adds [3]; index 0 is drawn lowest, matching mouseDown's button
			// rectangles.
			if (selected.zusehen && selected.runningGame) {
				but = new String[] { buttonStrings[1] };
			}
			if (selected.zusehen && !selected.runningGame) {
				but = new String[] { buttonStrings[0] };
			}
			if (selected.eroeffnen)
				but = new String[] { buttonStrings[0], buttonStrings[2] };
			if (selected.einsteigen)
				but = new String[] { buttonStrings[0], buttonStrings[3] };

			int bWidth = 108;

			backG.setColor(Color.black);
			backG.fillRect(0, topY - 2, getWidth(), 2);

			for (int i = 0; i < but.length; i++) {
				drawButton(backG, but[i], getWidth() - 6 - bWidth, getHeight() - 30 - 28 * i, bWidth, 2, 1);
			}

			if (spielImageIDLarge.get(selected.spielID) != null) {
				backG.drawImage((Image) spielImageIDLarge.get(selected.spielID), 4, topY + 5, null);
				backG.drawImage(treeImg[20], 4, topY + 5, 108, 42, null);
				backG.setColor(Color.black);
				backG.drawRect(5, topY + 5 + 1, 106, 62);

				if (overGameImage) {
					int cx = 34;
					int cy = topY + 5 + 20;
					backG.setColor(new Color(255, 255, 255, 128));
					backG.fillOval(cx + 1, cy - 2, 46, 35);
					backG.setColor(new Color(0, 0, 0, 80));
					backG.drawOval(cx + 1, cy - 2, 46, 35);
					backG.drawImage(treeImg[33], cx, cy, null);
				}
			}

			// Eight label/value pairs; the level text uses experienceLevel + 1, so -1 shows
			// profiOption[0], and the player and watcher lists lose their leading separator.
			String[][] infos = new String[][] { { infoStrings[0], selected.nurSpiel },
					{ infoStrings[1],
							selected.minMax + infoStrings[2] + selected.anzSpieler + infoStrings[3] },
					{ infoStrings[4], selected.nurOpts }, { infoStrings[5], profiOption[selected.experienceLevel + 1] },
					{ infoStrings[6], selected.raumName + infoStrings[7] + selected.raumNr + infoStrings[8] },
					{ infoStrings[9],
							(selected.mitspieler.length() > 2 ? selected.mitspieler.substring(2) : infoStrings[10]) },
					{ infoStrings[11],
							(selected.chatter.length() > 2 ? selected.chatter.substring(2) : infoStrings[12]) },
					{ infoStrings[13], selected.gameYell } };

			drawIntoRect(backG, infos, new Rectangle(120, topY + 5, getWidth() - 6 - bWidth - 120, getHeight() - topY));
			treescr.listerPlace.height = master.topHeight - treescr.listerPlace.y + bottomSub - 3;
		} else {
			helps[HLP_BUTTONS][0] = 0;
			helps[HLP_INFO][0] = 0;
		}

		bottomLineY = getHeight() + bottomSub;

		int moveI = (aktOptionen.length > 0 ? 14 : 0);
		// The room area overlaps the tree column by 12 px and moves down 14 px when option tabs
		// are shown.
		roomRect = new Rectangle(treescr.listerPlace.width - 12, moveI, getWidth() - treescr.listerPlace.width + 12,
				getHeight() + bottomSub - moveI);

		backG.setClip(roomRect);
		double scW = (double) treeImg[12].getWidth(null) / (double) roomRect.width;
		double scH = (double) treeImg[12].getHeight(null) / (double) roomRect.height;
		int alignImg = 2;

		// The low three bits of the background image's width choose its layout: 4 keeps the aspect
		// ratio, 1 aligns right, 2 aligns bottom, e.g. width 1029 gives 5, an aspect-kept,
		// right-aligned image.
		alignImg = treeImg[12].getWidth(null) & 7;

		int wi = roomRect.width, hi = roomRect.height, xi = roomRect.x, yi = roomRect.y;

		if ((alignImg & 4) == 4) {
			if (scW < scH)
				hi = (treeImg[12].getHeight(null) * roomRect.width) / treeImg[12].getWidth(null);
			else
				wi = (treeImg[12].getWidth(null) * roomRect.height) / treeImg[12].getHeight(null);
		}

		if ((alignImg & 1) == 1) {
			xi = roomRect.x + roomRect.width - wi;
		}
		if ((alignImg & 2) == 2) {
			yi = roomRect.y + roomRect.height - hi;
		}

		backG.drawImage(treeImg[12], xi, yi, wi, hi, null);
		if (archive) {
			backG.setColor(new Color(255, 255, 255, 128));
			backG.setFont(bigFont);
			backG.drawString(localStrings[6], xi+10, bottomLineY - 20);
		}

		// Same column layout as mouseMove, here in panel coordinates by adding roomRect.x and
		// roomRect.y.
		int dist = newMode ? 6 : 4;
		int xOff = 6 + roomRect.x, yOff = roomRect.y + dist, maxW = 0;
		for (int i = 0; i < raeume.length; i++) {
			if (raumFilter(raeume[i])) {
				Dimension st = raeume[i].getPaintSize(backG);
				if (st.width > maxW)
					maxW = st.width;
				raeume[i].paint(backG, xOff - scrB.scrollOff, yOff);

				yOff += st.height + dist;

				if (yOff + 32 > roomRect.height + roomRect.y - 18 - subHigh) {
					yOff = roomRect.y + dist;
					xOff += maxW + dist;
					maxW = 0;
				}
			}
		}

		// Total content width, which the scroll bar uses as its range.
		scrB.maxHeight = xOff + maxW - roomRect.x;
		backG.setClip(null);
		backG = getOffScreenGraphics();
		backG = getOffScreenGraphics();

		// Settings and help share the bottom-right 58 px square; help moves 62 px left when the
		// settings button is shown, and both rise 18 px when scrB.paint returns true.
		settingsRect = new Rectangle(getWidth() - 62, roomRect.height + roomRect.y - 62, 58, 58);
		if (!noHelp)
			hilfeRect = new Rectangle(getWidth() - 62, roomRect.height + roomRect.y - 62, 58, 58);
		if (aktOptionen.length > 0) {
			int uw = getWidth() - borderX;
			int stX = 0;
			int enX = 0;
			helps[HLP_ZUSATZWAHL][0] = 1;
			helps[HLP_ZUSATZWAHL][1] = borderX + (uw) / 2;
			helps[HLP_ZUSATZWAHL][2] = 8;

			for (int i = 0; i < aktOptionen.length; i++) {
				stX = borderX + uw * (i) / aktOptionen.length;
				enX = borderX + uw * (i + 1) / aktOptionen.length;
				int ind = 4;

				// A tab's colour comes from its text: "freie", "mitspieler" and "laufende" are
				// checked in that order, the last match winning, otherwise the index 4 image is
				// used.
				if (aktOptionen[i].toLowerCase().indexOf("freie") > -1)
					ind = 3;
				if (aktOptionen[i].toLowerCase().indexOf("mitspieler") > -1)
					ind = 0;
				if (aktOptionen[i].toLowerCase().indexOf("laufende") > -1)
					ind = 2;

				backG.drawImage(treeImg[21 + ind], stX, -2, enX - stX, 17, null);
				int cX = stX + (enX - stX) / 2;
				backG.setColor(Color.white);
				backG.drawString(aktOptionen[i], cX - fm.stringWidth(aktOptionen[i]) / 2, 12);
				if (selAktion == i) {
					backG.setColor(new Color(0, 255, 0, 64));
					if (ind == 3)
						backG.setColor(new Color(138, 67, 15, 104));
					if (ind == 2)
						backG.setColor(new Color(60, 60, 255, 104));
					if (ind == 0)
						backG.setColor(new Color(0, 255, 0, 104));
					backG.fillRect(stX, -2, enX - stX, 17);
				}
				if (overAktion == i) {
					backG.setColor(new Color(255, 255, 255, 64));
					backG.fillRect(stX, -2, enX - stX, 17);
				}

			}
		} else {
			helps[HLP_ZUSATZWAHL][0] = 0;
		}

		backG.setColor(new Color(180, 180, 180));

		// Divider between the tree column and the rooms.
		backG.fill3DRect(treescr.listerPlace.width - 16, 0, 4, getHeight() + bottomSub, true);

		// The scroll offset is clamped to the new range before drawing.
		scrB.setPlace(new Rectangle(roomRect.x, roomRect.y + roomRect.height - 18, roomRect.width, 18));
		scrB.correctScrollOff();
		if (scrB.paint(backG, 0, 0, this)) {
			settingsRect.y -= 18;
			hilfeRect.y -= 18;
		}
		if (mitspielerGesucht) {
			hilfeRect.x -= 62;

			helps[HLP_SETTINGS][0] = 1;
			helps[HLP_SETTINGS][1] = settingsRect.x + 25;
			helps[HLP_SETTINGS][2] = settingsRect.y + 25;
			backG.drawImage(treeImg[32], settingsRect.x + 2, settingsRect.y + 2, null);

			if (overSettings) {
				backG.setColor(new Color(255, 255, 255, 64));
				backG.fillRoundRect(settingsRect.x, settingsRect.y, settingsRect.width, settingsRect.height, 10, 10);

				backG.setColor(new Color(255, 255, 255));
				backG.drawRoundRect(settingsRect.x, settingsRect.y, settingsRect.width, settingsRect.height, 10, 10);
			}
		} else {
			helps[HLP_SETTINGS][0] = 0;
		}

		if (!noHelp) {
			backG.drawImage(treeImg[27], hilfeRect.x + 2, hilfeRect.y + 2, null);

			if (overHilfe) {
				backG.setColor(new Color(255, 255, 255, 64));
				backG.fillRoundRect(hilfeRect.x, hilfeRect.y, hilfeRect.width, hilfeRect.height, 10, 10);

				backG.setColor(new Color(255, 255, 255));
				backG.drawRoundRect(hilfeRect.x, hilfeRect.y, hilfeRect.width, hilfeRect.height, 10, 10);
			}
		}

		backG = getOffScreenGraphics();

		// A yell longer than two characters is shown above the pointer only after 500 ms of
		// stillness; run() triggers that repaint, and the bubble is pushed back inside the right
		// and bottom edges.
		if (overIt != null && overIt.gameYell != null && overIt.gameYell.length() > 2) {
			if (System.currentTimeMillis() - lastMove < 500) {

			} else {
				String gameYell = overIt.gameYell;
				int bx = mouseX - 2, by = mouseY, bh = backG.getFontMetrics().getHeight(),
						bw = backG.getFontMetrics().stringWidth(gameYell);

				by -= bh + 12;

				int r = 12;
				if (bx + bw > getWidth())
					bx = getWidth() - bw;
				if (by + bh > getHeight())
					by = getHeight() - bh;

				backG.setColor(getShadowColor());
				backG.fillRoundRect(bx + 2, by + 2, bw + 8, bh, r, r);
				backG.fillRoundRect(bx + 1, by + 1, bw + 8 + 2, bh + 2, r, r);

				backG.setColor(Color.white);
				backG.fillRoundRect(bx, by, bw + 8, bh, r, r);

				backG.setColor(Color.black);
				backG.drawRoundRect(bx, by, bw + 8, bh, r, r);

				int[] wx = { bx + 8, bx + 16, bx + 6 };
				int[] wy = { by + bh, by + bh, by + bh + 12 };

				backG.setColor(Color.white);
				backG.fillPolygon(wx, wy, 3);
				backG.setColor(Color.black);
				backG.drawLine(wx[0], wy[0], wx[2], wy[2]);
				backG.drawLine(wx[1], wy[1], wx[2], wy[2]);

				backG.drawString(gameYell, bx + 4, by + backG.getFontMetrics().getAscent());
			}
		}

		// The tree is drawn after the rooms so, when open, it covers them.
		if (gameChooser) {
			if (treeOpen)
				treescr.paint(backG, 0, 0, bottomLineY);
			backG.setClip(null);
		}

		if (mitspielerGesucht && profiLevel != null) {
			backG.setColor(new Color(255, 255, 255, 192));
			backG.fillRoundRect(profiLevel.x, profiLevel.y, profiLevel.width, profiLevel.height, 16, 16);
			backG.setColor(new Color(0, 0, 0));
			backG.drawRoundRect(profiLevel.x, profiLevel.y, profiLevel.width, profiLevel.height, 16, 16);

			// Each level row shows checkbox, badge knopfImg[i + 1] and profiOption[i + 1] at the
			// 16 px pitch mouseDown tests.
			for (int i = 0; i < 5; i++) {
				backG.drawImage(treeImg[profiSel[i] ? 31 : 30], profiLevel.x + 10, profiLevel.y + 10 + i * 16, null);
				backG.drawImage(knopfImg[i + 1], profiLevel.x + 10 + 16, profiLevel.y + 10 + i * 16, null);
				backG.drawString(profiOption[i + 1], profiLevel.x + 10 + 32, profiLevel.y + 10 + i * 16 + 11);
			}
		}

		if (overHilfe)
			drawAllHelps(backG);

		master.drawRest(g);
	}

	/**
	 * Lays out label/value pairs in columns: rows per column is the height over the line height,
	 * labels are right-aligned to the widest one, columns that do not fit are dropped and the last
	 * shown column's values go through drawSizedString.
	 */
	private void drawIntoRect(Graphics backG, String[][] infos, Rectangle rectangle) {
		FontMetrics fmb = backG.getFontMetrics(infoBold);
		FontMetrics fmn = backG.getFontMetrics(infoNorm);
		int x = rectangle.x;
		int y = rectangle.y;
		int h = rectangle.height;
		int w = rectangle.width;
		backG.setColor(Color.white);

		int possibleRows = h / fmn.getHeight();
		// With 74 px and 15 px lines there are 4 rows, so 8 entries reserve 3 columns and the
		// third stays empty.
		int neededCols = (infos.length / possibleRows) + 1;

		int showCols = neededCols;

		int[] maxL = new int[neededCols];
		int[] maxW = new int[neededCols];
		for (int i = 0; i < infos.length; i++) {
			int ws = fmb.stringWidth(infos[i][0] + ":");
			if (ws > maxL[i / possibleRows])
				maxL[i / possibleRows] = ws;
		}

		for (int i = 0; i < infos.length; i++) {
			if (infos[i][1] == null)
				infos[i][1] = "";

			int wt = maxL[i / possibleRows] + fmn.stringWidth(infos[i][1]);
			if (wt > maxW[i / possibleRows])
				maxW[i / possibleRows] = wt;
		}

		int tw = 0;
		for (int i = 0; i < neededCols; i++) {
			if (tw + maxL[i] + 16 >= w) {
				showCols = i;
				break;
			}
			tw += maxW[i];
		}
		if (showCols == 0)
			return;
		int lBorder = 0;
		// Leftover width is split evenly as padding on both sides of each shown column.
		if (tw < w)
			lBorder = (w - tw) / showCols / 2;

		int px = 0;
		int py = 0;
		int col = 0;
		for (int r = 0; r < infos.length; r++) {
			if (infos[r][1] == null)
				infos[r][1] = "";
			backG.setColor(Color.gray);
			backG.setFont(infoBold);
			backG.drawString(infos[r][0], lBorder + x + px + maxL[col] - fmb.stringWidth(infos[r][0] + ":"),
					y + py + fmn.getLeading() + fmn.getAscent());
			backG.setColor(Color.black);
			backG.setFont(infoNorm);
			if ((col + 1) == showCols)
				drawSizedString(backG, infos[r][1], lBorder + x + px + maxL[col],
						y + py + fmn.getLeading() + fmn.getAscent(), w - (px + maxL[col]));
			else
				backG.drawString(infos[r][1], lBorder + x + px + maxL[col], y + py + fmn.getLeading() + fmn.getAscent());
			py += fmn.getHeight();

			// Moves to the next column once the next line would not fit; drawing stops after the
			// last shown column.
			if (py + fmn.getHeight() > h) {
				py = 0;
				px += maxW[col] + 6 + 2 * lBorder;
				col++;
				if (col >= showCols)
					return;
			}
		}
	}

	/**
	 * Draws a 23 px high button: background treeImg[21 + col], border, text with a one-pixel dark
	 * shadow, a pulse driven by timer when glow > 0, and the glass overlay; wi -1 fits the text
	 * plus 4.
	 */
	private void drawButton(Graphics backGO, String text, int xsPos, int ysPos, int wi, int col, int glow) {
		Graphics2D backG = (Graphics2D) backGO;
		backG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		if (wi == -1)
			wi = backG.getFontMetrics().stringWidth(text) + 4;

		int wi2 = wi / 2 - backG.getFontMetrics().stringWidth(text) / 2;

		backG.setColor(Color.BLACK);
		backG.drawImage(treeImg[21 + col], xsPos, ysPos, wi, 23, null);

		backG.drawRect(xsPos, ysPos, wi, 23);
		backG.setColor(new Color(255, 255, 255, 40));
		backG.drawRect(xsPos - 1, ysPos - 1, wi + 2, 25);

		backG.setColor(new Color(0, 0, 0, 200));
		backG.drawString(text, xsPos + wi2 + 1, backG.getFontMetrics().getAscent() + ysPos + 3);
		backG.setColor(new Color(255, 255, 255, 200));
		backG.drawString(text, xsPos + wi2, backG.getFontMetrics().getAscent() + ysPos + 2);
		if (glow > 0) {
			backG.setColor(new Color(100, 100, 0, 64 + (int) (Math.sin(timer) * 64)));
			if (col == 1)
				backG.setColor(new Color(100, 100, 255, 64 + (int) (Math.sin(timer) * 64)));
			else if (col == 2)
				backG.setColor(new Color(255, 255, 255, 32 + (int) (Math.cos(timer) * 32)));
			else if (col == 3)
				backG.setColor(new Color(25, 200, 25, 64 + (int) (Math.sin(timer) * 64)));

			backG.fillRect(xsPos, ysPos, wi, 23);

			backG.setColor(new Color(200, 200, 200, (64 + (int) (Math.sin(timer) * 64)) / 2));
			backG.fillRect(xsPos, ysPos, wi, 23);
		}
		backG.drawImage(treeImg[20], xsPos + 1, ysPos + 1, wi, 23, null);
	}
}
