/*
 * Shows a two-player bean-sowing board, keeps it in step with the server and turns mouse drags
 * into moves. getData fills feld, pott and reserve (message 1300), the turn state (1301) and names
 * and scores (1302). paintOffScreen reads this state plus the bohnenImg pictures that localInit
 * loads. mousePressed picks the drag source (the supply or one of the own four bowls),
 * mouseDragged moves the stone, and mouseReleased sends a plant or sow command through master
 * depending on the drop point. The ce* fields and vonVorrat/vonTopf are the drag state shared by
 * the three mouse handlers.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

/**
 * Bohnen Board for zwei Spieler
 */
public class BohnenBoard extends LocalPanel implements ClientPanel {
	private static final long serialVersionUID = 1994760495647472339L;

	Font fontDefault = new Font("Helvetica", Font.PLAIN, 12);

	Font fontNamen = new Font("Helvetica", Font.PLAIN, 14);

	Font fontScore = new Font("Helvetica", Font.BOLD, 16);

	java.awt.Graphics backG;

	/**
	 * RGB values indexed by player id; paintOffScreen uses entries 0 and 1 for the coloured name
	 * text.
	 */
	int col[] = { 0xff0000, 0x00ff00, 0x8080ff, 0xf0f0f0, 0xffff00 };

	/**
	 * Only slots 0 and 1 are filled by message 1302; a name is drawn only if it is longer than one
	 * character, so the empty defaults hide an unused seat.
	 */
	String spielerName[] = { "", "", "", "", "", "" };

	int spielerPunkte[] = new int[4];

	int currentRound = 0;

	int sumpoints[] = new int[2];

	int wins[] = new int[2];

	/**
	 * Set from the parity of the draw count in message 1302; when true, ",5" is appended to both
	 * players' win counts.
	 */
	boolean halfpoint = false;

	String imageNames[] = { "bg.jpg", "kule.gif", "rot.gif", "gruen.gif", "bg_pressed.jpg" };

	java.awt.Image bohnenImg[];

	java.awt.Image playerImg[][] = new java.awt.Image[5][11];

	boolean iAmPlaying = false;

	int anzSpieler = 0;

	int iAmId = -1;

	int stackSize = 0;

	int currentPlayer = -1;

	int round = 0;

	boolean vonVorrat = false;

	int vonTopf = -1;

	boolean play = false;

	/* currently dragged stone */
	int ceX = 100, ceY = 100;

	/**
	 * ceOffX above -1 means a drag is active; mousePressed sets it to 0 because the stone is
	 * placed exactly at the press point, and mouseReleased puts it back to -1.
	 */
	int ceOffX = -1, ceOffY = -1;

	int ceTile = -1;

	int plX = 100, plY = 100;

	int plOffX = -1, plOffY = -1;

	int plTile = -1;

	int pressedButton = -1;

	/**
	 * Vertical base for both rows: top-row bowls sit at y 146 and the bottom (own) row at 246, the
	 * height welcherTopf tests against.
	 */
	int centerY = 196;

	static final int schalenAnz = 4;

	/**
	 * Stone counts indexed [player][bowl], written by message 1300.
	 */
	int feld[][] = new int[2][schalenAnz];

	int pott[] = new int[2];

	int reserve[] = new int[2];

	/**
	 * Pixel offsets from a bowl centre for each stone slot; the constructor fills slots 0 to 23
	 * and drawSchale never reads past 23.
	 */
	int steinPx[] = new int[100];

	int steinPy[] = new int[100];

	/**
	 * Konstruktor
	 */
	public BohnenBoard() {
		// Slot 0 is the centre, 1-6 a ring of radius 18 in 60-degree steps, 7-18 a ring of radius
		// 34 in 30-degree steps, 19-22 a ring of radius 10 in 90-degree steps, and 23 the centre
		// again. For example slot 1 gets (int)(sin 60°·18) = 15 and (int)(cos 60°·18) = 9.
		steinPx[0] = 0;
		steinPy[0] = 0;
		for (int i = 0; i < 6; i++) {
			steinPx[i + 1] = (int) (Math.sin(i * Math.PI / 3) * 18);
			steinPy[i + 1] = (int) (Math.cos(i * Math.PI / 3) * 18);
		}
		for (int i = 0; i < 12; i++) {
			steinPx[i + 7] = (int) (Math.sin((i + 1) * Math.PI / 6) * 34);
			steinPy[i + 7] = (int) (Math.cos((i + 1) * Math.PI / 6) * 34);
		}
		for (int i = 0; i < 4; i++) {
			steinPx[i + 19] = (int) (Math.sin(i * Math.PI / 2) * 10);
			steinPy[i + 19] = (int) (Math.cos(i * Math.PI / 2) * 10);
		}
		steinPx[23] = 0;
		steinPy[23] = 0;
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < schalenAnz; i++) {
				feld[j][i] = 0;
			}
		}
	}

	/**
	 * For data eventually coming from server.
	 */
	public void getData(int typ, Data dat) {
		int c = 0;
		switch (typ) {
		// Twelve integers are read in player order 0 then 1: for each player the four bowls, then
		// the pot, then the reserve.
		case 1300: // Update field:
			c = 0;
			for (int j = 0; j < 2; j++) {
				for (int i = 0; i < schalenAnz; i++) {
					feld[j][i] = ((Integer) dat.v.elementAt(c++)).intValue();
				}
				pott[j] = ((Integer) dat.v.elementAt(c++)).intValue();
				reserve[j] = ((Integer) dat.v.elementAt(c++)).intValue();
			}
			repaint();
			break;
		case 1301:
			anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
			iAmId = ((Integer) dat.v.elementAt(1)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(2)).intValue();
			// Only the client whose id matches currentPlayer may drag stones; spectators have
			// iAmId -1 and never do. play becomes true only while round is 0.
			if ((currentPlayer == iAmId) && (iAmId != -1)) {
				if (round == 0) {
					play = true;
				} else {
					play = false;
				}
				iAmPlaying = true;
			} else {
				iAmPlaying = false;
			}
			repaint();
			break;
		case 1302:
			c = 0;
			for (int i = 0; i < 2; i++) {
				spielerName[i] = (String) dat.v.elementAt(c++);
				spielerPunkte[i] = ((Integer) dat.v.elementAt(c++)).intValue();
			}
			sumpoints = (int[]) dat.v.elementAt(c++);
			wins = (int[]) dat.v.elementAt(c++);
			currentRound = ((Integer) dat.v.elementAt(c++)).intValue();
			// Splits the raw win counts into whole wins plus a half point for draws. Worked
			// example: currentRound 4 (three rounds played) with wins {2,2} gives draws 2+2-3 = 1,
			// so halfpoint is true and each count drops by (1+1)/2 = 1 to {1,1}, shown as "(1,5)".
			if (currentRound > 0) {
				int draws = (wins[0] + wins[1]) - (currentRound - 1);
				halfpoint = ((draws & 1) != 0);
				wins[0] -= (draws + 1) / 2;
				wins[1] -= (draws + 1) / 2;
			}
			repaint();
			break;
		}
	}

	/**
	 * Lade alle Pics
	 */
	protected boolean localInit() {
		// All images share tracker id 5; checkID with true starts loading and waitForID blocks
		// until loading ends. Exceptions are ignored and true is returned either way.
		java.awt.MediaTracker tracker = new java.awt.MediaTracker(this);
		bohnenImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			bohnenImg[i] = getImage(imageNames[i]);
			tracker.addImage(bohnenImg[i], 5);
		}
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Sende Kommando an Server
	 */
	public synchronized void sendString(String s) {
		Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}

	/**
	 * Sende <code>continue</code> an Server
	 */
	public synchronized void sendContinue() {
		Data dat = master.makeData(1300);
		// Message 1300 packs a command into one Integer: this flag bit alone means continue, the
		// next flag ORed with a bowl index means sow from that bowl, and a bare index means plant
		// into it.
		dat.v.addElement(new Integer(0x40000000));
		master.sendDataObject(dat);
	}

	/**
	 * Sende Zug an Server
	 */
	public synchronized void sendSaehen(int where) {
		Data dat = master.makeData(1300);
		dat.v.addElement(new Integer(0x20000000 | where));
		master.sendDataObject(dat);
	}

	/**
	 * Sends the bowl index with no flag bit, which marks planting into that bowl.
	 */
	public synchronized void sendPflanzen(int where) {
		Data dat = master.makeData(1300);
		dat.v.addElement(new Integer(where));
		master.sendDataObject(dat);
	}

	/**
	 * Dragging-Event
	 */
	public void mouseDragged(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if (ceOffX > -1) {
			// Points outside 13..600 by 0..380 are ignored, so the stone stays at its last
			// position inside the board.
			if (x > 13 && x < 600 && y > 0 && y < 380) {
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				repaint();
			}
		}
	}

	/**
	 * Liefert die eigene Schale unter (x, y), 99 fuer den eigenen Pott, sonst -1.
	 */
	public int welcherTopf(int x, int y) {
		// Own bowls sit 102 pixels apart from x 150 at y centerY+50, and a point counts when it
		// lies within radius 35 (35² = 1225). For example (252, 250) gives dx 0 and dy 4 for bowl
		// 1, so 1 is returned. The pot test at x 560 uses radius 45 (45² = 2025).
		int step = 102;
		for (int i = 0; i < schalenAnz; i++) {
			int dx = x - (i * step + 150);
			int dy = y - (centerY + 100 - 50);
			if (dx * dx + dy * dy < 1225) {
				return i;
			}
		}
		int dx = x - 560;
		int dy = y - (centerY + 100 - 50);
		if (dx * dx + dy * dy < 2025) {
			return 99;
		}
		return -1;
	}

	/**
	 * Loslassen und Move ausspielen.
	 */
	public void mouseReleased(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		int wo;
		if (ceOffX > -1) {
			wo = welcherTopf(x, y);
			System.out.println("Droped in Topf: " + wo);
			// A drop on the pot sows only when the drag began in an own bowl, and a drop on a bowl
			// plants only when it began from the supply. Any other drop sends nothing but still
			// ends the drag.
			if ((wo == 99) && (vonTopf > -1)) {
				sendSaehen(vonTopf);
				System.out.println("Sending saehen: " + vonTopf);
			}
			if ((wo > -1) && (wo < 99)) {
				if (vonVorrat) {
					System.out.println("Sending pflanzen: " + wo);
					sendPflanzen(wo);
				}
			}
			ceOffX = -1;
			repaint();
		}
		if (pressedButton > -1) {
			pressedButton = -1;
			repaint();
		}
	}

	/**
	 * Maustaste gedrueckt.
	 */
	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		// Clearing both sources first means a click that starts no drag leaves no old source for
		// mouseReleased to act on.
		vonVorrat = false;
		vonTopf = -1;
		int wo = welcherTopf(x, y);
		// welcherTopf returns -1 everywhere outside the bowls and pot. So while iAmPlaying, such a
		// click above the button row starts a drag from the supply and returns.
		if ((wo == -1) && iAmPlaying && (y <= 348)) {
			ceX = x;
			ceY = y;
			ceOffX = x - ceX;
			ceOffY = y - ceY;
			vonVorrat = true;
			System.out.println("Got from Vorrat: ");
			return;
		} else if (((wo > -1) && (wo < 99)) && iAmPlaying) {
			ceX = x;
			ceY = y;
			ceOffX = x - ceX;
			ceOffY = y - ceY;
			vonTopf = wo;
			System.out.println("Got from topf: " + wo);
			return;
		}
		// check for pressed buttons
		if ((y > 348) && (y < 384)) {
			if ((x > 128) && (x < 192)) {
				sendString("/reset");
				pressedButton = 0;
				repaint();
			}
			if ((x > 224) && (x < 288)) {
				sendString("/join");
				pressedButton = 1;
				repaint();
			}
			if ((x > 320) && (x < 384)) {
				sendString("/start");
				pressedButton = 2;
				repaint();
			}
			if ((x > 416) && (x < 480) && (iAmId > -1)) {
				sendContinue();
				pressedButton = 3;
				repaint();
			}
		}
		// The bottom-right corner holds the leave icon that paintOffScreen draws at (578, 360).
		if ((x > 578) && (y > 360)) {
			master.sendLeave();
		}
	}

	/**
	 * Draw the board.
	 */
	protected boolean paintOffScreen(Graphics osg) {
		backG = osg;
		int i, j;
		int regX = 150, mx, my;
		int step = 102;
		int sJ;
		backG.setColor(Color.black);
		backG.fillRect(0, 0, 610, 392);
		backG.setFont(fontNamen);
		backG.drawImage(bohnenImg[0], 0, 0, this);
		for (i = 0; i < 2; i++) {
			backG.setColor(java.awt.Color.black);
			if (spielerName[i].length() > 1) {
				java.awt.FontMetrics fm = backG.getFontMetrics();
				String punkte = "" + spielerPunkte[i];
				if (sumpoints[i] > 0) {
					punkte += " / " + sumpoints[i];
				}
				int puWi = fm.stringWidth(punkte);
				String spNam = (currentPlayer == i) ? "* " + spielerName[i] + " *" : spielerName[i];
				if (halfpoint || (wins[i] > 0)) {
					spNam += " (" + wins[i] + ((halfpoint) ? ",5" : "") + ")";
				}
				// Each entry is drawn twice, first in black one pixel lower right and then in the
				// player's colour, to give a shadow. Player 1 is shifted 305 pixels right, and the
				// points are right-aligned to x 296 within each half.
				backG.drawString(spNam, (i % 2) * 305 + 10, (i / 2) * 20 + 18);
				backG.drawString(punkte, (i % 2) * 305 + 296 - puWi, (i / 2) * 20 + 18);
				backG.setColor(new Color(col[i]));
				backG.drawString(spNam, (i % 2) * 305 + 9, (i / 2) * 20 + 17);
				backG.drawString(punkte, (i % 2) * 305 + 295 - puWi, (i / 2) * 20 + 17);
			}
		}
		/* show current round: */
		backG.setColor(Color.white);
		backG.setFont(fontDefault);
		backG.drawString("Round: " + currentRound, 280, 40);
		sJ = 0;
		// Rows are ordered so this client's own row is at the bottom: with iAmId 0, sJ is 1, so
		// the top row shows player 1 and the bottom row player 0. Spectators get sJ 0.
		if (iAmId > -1) {
			sJ = 1 ^ iAmId;
		}
		for (j = 0; j < 2; j++) {
			for (i = 0; i < schalenAnz; i++) {
				// The top row is mirrored (index schalenAnz - i - 1) and its pot is drawn on the
				// left, so the bowls read as one loop round the board. The bottom row keeps
				// welcherTopf's screen order.
				drawSchale(regX + i * step, centerY + j * 100 - 50, 70, feld[(sJ + j) & 1][(j == 0) ? schalenAnz - i - 1
						: i], (sJ + j) & 1);
			}
			/* draw pot */
			drawSchale((j == 0) ? 50 : 560, centerY + j * 100 - 50, 90, pott[(sJ + j) & 1], (sJ + j) & 1);
			/* draw reserve */
			mx = 105;
			my = centerY + j * 220 - 130;
			// Reserve stones go 20 to a row on a 20-pixel grid, the top player's at y 66 and the
			// bottom player's at y 286.
			for (i = 0; i < reserve[(sJ + j) & 1]; i++) {
				backG.drawImage(bohnenImg[2 + ((sJ + j) & 1)], mx + (i % 20) * 20, my + (i / 20) * 20, this);
			}
		}
		/* draw currently moving stone: */
		if ((ceOffX > -1) && (iAmId > -1)) {
			backG.drawImage(bohnenImg[2 + iAmId], ceX, ceY, this);
		}
		if (pressedButton > -1) {
			// The clip limits the pressed-state image to the one button; backG is then swapped for
			// getOffScreenGraphics() before the leave icon is drawn.
			backG.clipRect(128 + 96 * pressedButton, 348, 70, 40);
			backG.drawImage(bohnenImg[4], 127, 350, this);
			backG = getOffScreenGraphics();
		}
		backG.drawImage(master.baseImage[0], 578, 360, this);
		return true;
	}

	/**
	 * Zeichne eine Schale mit ihren Steinen und deren Anzahl.
	 */
	public void drawSchale(int x, int y, int size, int anz, int col) {
		backG.drawImage(bohnenImg[1], x - size / 2, y - size / 2, size, size, this);
		int i, mx = x, my = y, wid;
		backG.setColor(java.awt.Color.black);
		for (int k = 0; k < anz; k++) {
			i = k;
			// Bowls (size below 90) use slots 0-6 and then jump to 19-23, so they show at most 12
			// stones, while pots run through slots 0-23 and show at most 24. The number drawn
			// afterwards always shows the full anz.
			if ((size < 90) && ((i) > 6)) {
				i += 12;
			}
			if (i > 23) {
				break;
			}
			backG.fillOval(mx + steinPx[i] - 5, my + steinPy[i] - 5, 16, 16);
			backG.drawImage(bohnenImg[2 + col], mx + steinPx[i] - 7, my + steinPy[i] - 7, this);
		}
		backG.setFont(fontScore);
		java.awt.FontMetrics fm = backG.getFontMetrics();
		wid = fm.stringWidth("" + anz);
		// The count is right-aligned near the lower right of the bowl, with a black shadow under a
		// brownish face offset by one pixel.
		backG.drawString("" + anz, mx + size / 2 - wid + 4, my + size / 2 - 1);
		backG.setColor(new Color(120, 90, 90));
		backG.drawString("" + anz, mx + size / 2 - wid + 3, my + size / 2 - 2);
	}
}
