package de.daltatra.client.boards.games;

import de.Data;
import de.IntVector;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

/**
 * Tichu table: state, messages and moves. The two window sizes are TichuBoard1 (1220x784) and
 * TichuBoard2 (915x588); they scale the layout tables below (given for 610x392) and paint the
 * table in paintOffScreen. This class offers no size of its own.
 *
 * Messages: 701 [Integer players, Integer iAmId, Boolean turnierModus], 702 four names,
 * 700 [Integer phase, Integer currentPlayer, Integer hi, Integer aufgespielt, Integer gewu,
 * Integer drachebekommen, Integer hatbombe, Integer flags, int[14] hand, int[4] card counts,
 * int[4] tichu (1 Tichu, 2 Grand Tichu), int[4] fertig, int[2] game points, int[2] team points,
 * int[][4] tricks on the table, Integer anzSpiele]; flags: 1 laufend, 2 zwischenbomben, 4 gtf
 * (only 8 cards dealt), 8 allegetauscht, 16 drachendialog, 32 wish dialog, 64 phoenix dialog,
 * 256<<p player p has swapped.
 * Moves (700): [1, int[] cards] play, [2] pass, [3] bomb, [4] Tichu, [5, 0|1] Grand Tichu,
 * [6, int[3] cards for the seats left, across, right] swap, [7] swap seen, [8, player] dragon
 * given to, [9, value] wish, [10, value] phoenix value.
 */
public class TichuBoard extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = -2440231380339463181L;

	String picsDir = "1/";
	Graphics backG;
	Color red = new Color(220, 30, 30);
	Color[][] col = { { new Color(255, 230, 120), new Color(90, 60, 0) }, { new Color(150, 210, 255), new Color(0, 40, 90) } };
	Color[] turniercol = { new Color(255, 230, 120), new Color(150, 210, 255), new Color(255, 160, 160), new Color(170, 255, 170) };
	String[] spielerName = { "", "", "", "" };
	String[] localStrings = { "Spiel", "ist", "fertig", "Letzte Spiele" };
	String[] gewuStr = { "Bube", "Dame", "König", "As" };

	Image[] TichuImg = new Image[14];
	Image[] KartenImg = new Image[112];
	Image[] fensterImg = new Image[7];

	// layout for 610x392; the subclasses scale every table
	int[] handkartenXY = { 150, 330 };
	int[] handkartenWH = { 30, 50 };
	int[] kartenSize = { 28, 48 };
	int[][] stichXY = { { 160, 40 }, { 14, 42 } };
	int[][] namenXY = { { 487, 15 }, { 30, 12 }, { 487, 90 }, { 30, 12 } };
	int[][] pointsXY = { { 560, 22 }, { 0, 30 }, { 560, 97 }, { 0, 30 } };
	int[][] knoepfe = { { 490, 260 }, { 490, 290 }, { 540, 290 }, { 50, 20 } };
	int[][] meldungsXY = { { 40, 205 }, { 0, 232 } };
	int[][] gtFlagXY = { { 555, 60 }, { 40, 20 } };
	int[][] tichuXY = { { 538, 245 }, { 50, 20 } };
	int[][] getauschtXY = { { 300, 160 }, { 60, 20 } };
	int[][] gtXY = { { 210, 150 }, { 300, 150 }, { 60, 20 } };
	int[][] weiterXY = { { 400, 170 }, { 300, 160 }, { 60, 20 } };
	int[][] schupf = { { 178, 120 }, { 30, 50 }, { 89, 0 } };
	int[][] drachenXY = { { 165, 115 }, { 208, 205 }, { 308, 205 }, { 100, 20 }, { 0, 0 } };
	int[] wuXorg = { 185, 145, 37, 37 };
	int[] wuYorg = { 185, 145, 37, 37 };
	int[] wuX = { 40, 45, 37, 37 };
	int[] wuY = { 40, 45, 37, 37 };
	int[] drXorg = { 0, 0, 0, 0 };
	int[] drYorg = { 0, 0, 0, 0 };
	int[] drX = { 0, 0, 0, 0 };
	int[] drY = { 0, 0, 0, 0 };
	int[] selXY = { 0, 0, 0, 0 };
	int[] wunschXY = { 400, 260, 60, 20 };
	int[][] turnierfolge = { { 0, 1, 2, 3 }, { 0, 2, 1, 3 }, { 0, 3, 1, 2 } };

	// game state
	int iAmId = -1, myPos = 0, currentPhase = -1, currentPlayer = -1, hi = -1, aufgespielt = -1;
	int gewu = 0, drachebekommen = -1, hatbombe = 0, weg = 0, wunsch = 0, phoenix = 0, wunschdialog = 0;
	int anzSpiele = -1;
	boolean iAmPlaying = false, laufend = false, zwischenbomben = false, gtf = false, grtklar = false;
	boolean allegetauscht = false, bestaetigt = false, kartenweg = false, drachendialog = false, turnierModus = false;
	int[] cards = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	int[] cardAt = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };
	boolean[] selektiert = new boolean[14];
	boolean[] abgeben = new boolean[14];
	boolean[] neu = new boolean[14];
	int[] von = new int[14];
	int[] abgabe = { -1, -1, -1 };
	int[] anzahlkarten = new int[4];
	int[] tichu = new int[4];
	boolean[] grtichu = new boolean[4];
	boolean[] ok = new boolean[4];
	int[] fertig = { -1, -1, -1, -1 };
	int[] gpoints = new int[2], teampoints = new int[2], tteampoints = new int[2];
	int[] tichupoints = new int[4], turnierpoints = new int[4];
	IntVector[] stich = { new IntVector(), new IntVector(), new IntVector(), new IntVector() };
	int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1, ceTile = -1;

	/** the sizes are the subclasses */
	public boolean hasMode(int mo) {
		return false;
	}

	protected boolean localInit() {
		MediaTracker tracker = new MediaTracker(this);
		for (int i = 0; i < TichuImg.length; i++)
			tracker.addImage(TichuImg[i] = getImage(picsDir + "tichu" + i + ".gif"), 1);
		for (int i = 0; i < fensterImg.length; i++)
			tracker.addImage(fensterImg[i] = getImage(picsDir + "fenster" + i + ".gif"), 1);
		for (int i = 0; i < KartenImg.length; i++)
			tracker.addImage(KartenImg[i] = getImage(picsDir + "k" + i + ".gif"), 1);
		try {
			tracker.waitForID(1);
		} catch (InterruptedException e) {
		}
		return true;
	}

	public void run() {
		while (!quit) {
			handleNioData(500);
		}
	}

	public void getNioData(int typ, Data dat) {
		int c = 0;
		switch (typ) {
		case 701:
			c++; // players: always 4
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmPlaying = iAmId > -1 && iAmId < 4;
			if (dat.v.size() > c)
				turnierModus = ((Boolean) dat.v.elementAt(c)).booleanValue();
			break;
		case 702:
			for (int i = 0; i < 4 && i < dat.v.size(); i++)
				spielerName[i] = (String) dat.v.elementAt(i);
			break;
		case 700:
			int oldPhase = currentPhase;
			currentPhase = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			hi = ((Integer) dat.v.elementAt(c++)).intValue();
			aufgespielt = ((Integer) dat.v.elementAt(c++)).intValue();
			gewu = ((Integer) dat.v.elementAt(c++)).intValue();
			drachebekommen = ((Integer) dat.v.elementAt(c++)).intValue();
			hatbombe = ((Integer) dat.v.elementAt(c++)).intValue();
			int flags = ((Integer) dat.v.elementAt(c++)).intValue();
			laufend = (flags & 1) != 0;
			zwischenbomben = (flags & 2) != 0;
			gtf = (flags & 4) != 0;
			allegetauscht = (flags & 8) != 0;
			drachendialog = (flags & 16) != 0;
			wunschdialog = (flags & 32) != 0 ? 1 : (flags & 64) != 0 ? 2 : 0;
			for (int i = 0; i < 4; i++)
				ok[i] = (flags & (256 << i)) != 0;
			int[] hand = (int[]) dat.v.elementAt(c++);
			if (currentPhase != oldPhase || !laufend) {
				// a new deal or phase: the hand comes in the server's order, nothing selected
				for (int i = 0; i < 14; i++) {
					cardAt[i] = i;
					selektiert[i] = abgeben[i] = false;
				}
				if (currentPhase <= 0)
					kartenweg = bestaetigt = grtklar = false;
				abgabe[0] = abgabe[1] = abgabe[2] = -1;
			}
			for (int i = 0; i < 14; i++)
				cards[i] = i < hand.length ? hand[i] : -1;
			anzahlkarten = (int[]) dat.v.elementAt(c++);
			tichu = (int[]) dat.v.elementAt(c++);
			for (int i = 0; i < 4; i++)
				grtichu[i] = tichu[i] == 2;
			fertig = (int[]) dat.v.elementAt(c++);
			gpoints = (int[]) dat.v.elementAt(c++);
			teampoints = (int[]) dat.v.elementAt(c++);
			int[][] st = (int[][]) dat.v.elementAt(c++);
			for (int i = 0; i < 4; i++)
				stich[i] = new IntVector(i < st.length ? st[i] : new int[0], 0);
			if (dat.v.size() > c)
				anzSpiele = ((Integer) dat.v.elementAt(c++)).intValue();
			break;
		case 704:
			// error: the move was refused, the selection is offered again
			kartenweg = false;
			break;
		}
		repaint();
	}

	void sendAction(int action, Object arg) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(action));
		if (arg != null)
			dat.v.addElement(arg);
		master.sendDataObject(dat);
	}

	static boolean in(int x, int y, int bx, int by, int w, int h) {
		return x >= bx && x < bx + w && y >= by && y < by + h;
	}

	/** the hand slot under x,y, or -1 */
	int slotAt(int x, int y) {
		for (int i = 13; i >= 0; i--)
			if (cards[cardAt[i]] != -1 && in(x, y, handkartenXY[0] + i * handkartenWH[0], handkartenXY[1] - (selektiert[i] ? 30 * kartenSize[1] / 48 : 0), i == 13 ? kartenSize[0] * 3 : handkartenWH[0], handkartenWH[1] * 2))
				return i;
		return -1;
	}

	public void mousePressed(MouseEvent e) {
		if (master.to.mouseDown(e.getX(), e.getY())) {
			repaint();
			return;
		}
		int x = master.convert(e.getX()), y = master.convert(e.getY());
		if (!iAmPlaying || !laufend)
			return;
		int bw = knoepfe[3][0], bh = knoepfe[3][1];
		if (currentPhase == -1) {
			if (gtf && !grtklar) {
				if (in(x, y, gtXY[0][0], gtXY[0][1], gtXY[2][0], gtXY[2][1]) || in(x, y, gtXY[1][0], gtXY[1][1], gtXY[2][0], gtXY[2][1])) {
					grtklar = true;
					sendAction(5, new Integer(in(x, y, gtXY[0][0], gtXY[0][1], gtXY[2][0], gtXY[2][1]) ? 1 : 0));
				}
			}
		} else if (currentPhase == 0) {
			if (!kartenweg && !allegetauscht) {
				int s = slotAt(x, y);
				if (s > -1 && !abgeben[s]) {
					// press on a hand card: it is dragged (see mouseDragged) and dropped on a seat
					ceTile = s;
					ceOffX = x - (handkartenXY[0] + s * handkartenWH[0]);
					ceOffY = y - handkartenXY[1];
					ceX = x - ceOffX;
					ceY = y - ceOffY;
				} else if (abgabe[0] > -1 && abgabe[1] > -1 && abgabe[2] > -1 && in(x, y, weiterXY[0][0], weiterXY[0][1], weiterXY[2][0], weiterXY[2][1])) {
					kartenweg = true;
					sendAction(6, new int[] { cards[abgabe[0]], cards[abgabe[1]], cards[abgabe[2]] });
				}
			} else if (allegetauscht && !bestaetigt && in(x, y, weiterXY[1][0], weiterXY[1][1], weiterXY[2][0], weiterXY[2][1])) {
				bestaetigt = true;
				sendAction(7, null);
			}
		} else if (drachendialog) {
			int[] seats = { (myPos + 1) % 4, (myPos + 3) % 4 };
			for (int i = 0; i < 2; i++)
				if (in(x, y, drachenXY[1 + i][0], drachenXY[1 + i][1], drachenXY[3][0], drachenXY[3][1])) {
					weg = i == 0 ? 1 : 3;
					sendAction(8, new Integer(turnierfolge[Math.max(anzSpiele, 0) % 3][seats[i]]));
				}
		} else if (wunschdialog > 0) {
			for (int k = 0; k < 2; k++)
				for (int i = 0; i < 7; i++)
					if (in(x, y, wuXorg[0] + i * wuX[0], wuYorg[0] + k * wuX[1], wuX[2], wuX[3])) {
						if (wunschdialog == 1)
							wunsch = 2 + i + k * 7;
						else
							phoenix = 2 + i + k * 7;
					}
			if (wunschdialog == 1 && in(x, y, wuXorg[0] + 6 * wuX[0], wuYorg[0] - wuX[1], wuX[2], wuX[3]))
				wunsch = 1;
			if (in(x, y, wunschXY[0], wunschXY[1], wunschXY[2], wunschXY[3]))
				sendAction(wunschdialog == 1 ? 9 : 10, new Integer(wunschdialog == 1 ? wunsch : phoenix));
		} else {
			if (anzahlkarten[iAmId] == 14 && tichu[iAmId] == 0 && in(x, y, tichuXY[0][0], tichuXY[0][1], tichuXY[1][0], tichuXY[1][1]))
				sendAction(4, null);
			else if (hatbombe > 0 && in(x, y, knoepfe[0][0], knoepfe[0][1], bw, bh))
				sendAction(3, null);
			else if (in(x, y, knoepfe[2][0], knoepfe[2][1], bw, bh)) {
				IntVector sel = new IntVector();
				for (int i = 0; i < 14; i++)
					if (selektiert[i] && cards[cardAt[i]] != -1)
						sel.addElement(cards[cardAt[i]]);
				if (sel.size() > 0) {
					sendAction(1, sel.getArray());
					for (int i = 0; i < 14; i++)
						selektiert[i] = false;
				} else
					sendAction(2, null);
			} else {
				int s = slotAt(x, y);
				if (s > -1)
					selektiert[s] = !selektiert[s];
			}
		}
		repaint();
	}

	/** a dragged card dropped on one of the three swap seats is given to that player */
	public void mouseReleased(MouseEvent e) {
		if (ceTile > -1 && currentPhase == 0) {
			for (int j = 0; j < 3; j++)
				if (in(ceX + kartenSize[0] / 2, ceY + kartenSize[1] / 2, schupf[0][0] + j * schupf[2][0], schupf[0][1], schupf[1][0], schupf[1][1])) {
					for (int i = 0; i < 14; i++)
						if (abgabe[j] == cardAt[i])
							abgeben[i] = false;
					abgabe[j] = cardAt[ceTile];
					abgeben[ceTile] = true;
				}
		}
		ceTile = -1;
		ceOffX = -1;
		ceOffY = -1;
		repaint();
	}

	/** str at x,y in colour c with a black shadow */
	public void drawString(Graphics g, Color c, String str, int x, int y) {
		g.setColor(Color.black);
		g.drawString(str, x + 1, y + 1);
		g.setColor(c);
		g.drawString(str, x, y);
	}

	/** paints the table into osg; true when it painted */
	protected boolean paintOffScreen(Graphics osg) {
		return false;
	}

	public void paint(Graphics g) {
		if (master == null)
			return;
		if (paintOffScreen(master.getOffScreenGraphics()))
			master.drawRest(g);
	}
}
