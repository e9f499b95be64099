package de.daltatra.client.boards.games;

import de.Data;
import de.IntVector;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;

/**
 * Alhambra table: state, messages and moves. The two window sizes are AlhambraBoard1 (1220x784)
 * and AlhambraBoard2 (915x588); they scale the layout tables below (given for 610x392), paint the
 * table and turn clicks into moves. This class offers no size of its own.
 *
 * A tile (teile[n]) holds its walls in bits 0-3 (left, bottom, right, top), its building type in
 * bits 4-9 (0 = fountain) and its price in bits 10-13. A money card is colour<<10 | value.
 * A field entry is n<<20 | (x+100)<<10 | (y+100).
 *
 * Messages: 701 [Integer players, Integer iAmId], 702 names, 700 [Integer phase,
 * Integer currentPlayer, Boolean laufendesSpiel, int[4] bauhof, int[4] offenGeld,
 * int[2] stapelHoehen, int[] own money, int[] money counts, int[] points, int[][] anzahl (8 per
 * player), int[][] feld, int[][] reserve, int[] neu (bought tiles to place), int[][] neuende,
 * int[] dirk, int[][] startGeld, int[] ok (1 = confirmed), int[][] wertungspoints].
 * Moves (700): [phase, choice] and [phase, choice, where]; sendKauf [3, bauhof slot, money mask].
 */
public class AlhambraBoard extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = 6105633485212744181L;

	/** fountain, then 6 building types x 9 tiles */
	static int[] teile = new int[55];
	static {
		int[] wall = { 0, 1, 8, 9, 12, 5, 3, 13, 11 };
		for (int t = 0; t < 6; t++)
			for (int k = 0; k < 9; k++)
				teile[1 + t * 9 + k] = ((t + 2 + k) & 15) << 10 | (t + 1) << 4 | wall[k];
	}

	String picsDir = "1/";
	Graphics backG;
	String[] spielerName = { "", "", "", "", "", "" };
	String[] localStrings = { "P:", "G:", "M:", "Geld: ", "Gebäude: " };

	Image[] alImg = new Image[19];
	Image[] geldImg = new Image[9];
	Image[] zahlImg = new Image[19];
	Image[] textImg = new Image[7];

	// layout for 610x392; the subclasses scale every table
	int[] feldXY = { 10, 90, 470, 200, 0, 0, 0, 0 };
	int[] bauhofXY = { 20, 30, 55, 50 };
	int[] geldoffenXY = { 260, 5, 40, 55, 4, 4 };
	int[] geldXY = { 30, 330, 38, 55, 4, 4 };
	int[] geldPfeileXY = { 450, 340, 14, 25 };
	int[] reserverXY = { 450, 300, 40, 20 };
	int[] randXY = { 490, 0, 120, 75 };
	int[] nameXY = { 245, 88 };
	int[] phasenXY = { 20, 295 };
	int[] startXY = { 250, 45 };
	int[] wertungXY = { 60, 220, 60, 0 };
	int[] fensterXY = { 150, 100, 200, 90 };
	int[] rfensterXY = { 150, 100, 200, 90 };
	int[] reserePfeileXY = { 5, 40, 180, 0, 10, 15 };
	int[] gekaufteXY = { 0, 0, 170, 130, 12, 25 };
	int[] dirkXY = { 490, 225, 120, 75 };
	int[][] kantenXY = { { -3, 0 }, { 0, 47 }, { 47, 0 }, { 0, -3 } };
	int[][] kantenWH = { { 5, 50 }, { 50, 5 } };
	/** prompt image per phase (-1 none); phase 19 shows the one of 5 */
	int[] phasenText = { 0, 1, 2, 3, 1, 4, 5, 5, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	// game state
	int anzMitSpieler = 0, aMS = 0, iAmId = -1, currentPlayer = -1, phase = 0, openPlayer = 0, selected = -1;
	boolean iAmPlaying = false, laufendesSpiel = false, local_ok = false, reserverAktive = false, calculated = false;
	int geldStart = 0, reserveStart = 0, zoomFaktor = 25, feldWidth = 1, feldHeight = 1;
	int ceX = 150, ceY = 100, ceOffX = -1, ceOffY = -1, reX = 150, reY = 100, reOffX = -1, reOffY = -1;
	int[] bauhof = new int[4];
	int[] offenGeld = { -100, -100, -100, -100 };
	int[] stapelHoehen = new int[2];
	int[] geldAnz = new int[6];
	int[] points = new int[6];
	int[][] anzahl = new int[6][8];
	int[][] wertungspoints = new int[6][8];
	boolean[] ok = new boolean[6];
	IntVector geld = new IntVector(), neu = new IntVector(), dirk = new IntVector(), resVect = new IntVector();
	IntVector[] feld = new IntVector[6], reserve = new IntVector[6], neuende = new IntVector[6], startGeld = new IntVector[6];
	{
		for (int i = 0; i < 6; i++) {
			reserve[i] = new IntVector();
			neuende[i] = new IntVector();
			startGeld[i] = new IntVector();
		}
	}

	/** the sizes are the subclasses */
	public boolean hasMode(int mo) {
		return false;
	}

	protected boolean localInit() {
		MediaTracker tracker = new MediaTracker(this);
		Image[][] sets = { alImg, geldImg, zahlImg, textImg };
		String[] names = { "al", "geld", "zahl", "text" };
		for (int s = 0; s < sets.length; s++)
			for (int i = 0; i < sets[s].length; i++)
				tracker.addImage(sets[s][i] = getImage(picsDir + names[s] + i + ".gif"), 1);
		try {
			tracker.waitForID(1);
		} catch (InterruptedException e) {
		}
		return true;
	}

	public void run() {
		while (!quit)
			handleNioData(500);
	}

	static IntVector vec(int[] a) {
		return new IntVector(a == null ? new int[0] : a, 0);
	}

	public void getNioData(int typ, Data dat) {
		int c = 0;
		switch (typ) {
		case 701:
			anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmPlaying = iAmId > -1 && iAmId < anzMitSpieler;
			// with two players the dummy "Dirk" is the third column
			aMS = anzMitSpieler == 2 ? 3 : anzMitSpieler;
			if (iAmPlaying)
				openPlayer = iAmId;
			break;
		case 702:
			for (int i = 0; i < spielerName.length && i < dat.v.size(); i++)
				spielerName[i] = (String) dat.v.elementAt(i);
			break;
		case 700:
			int oldPhase = phase;
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			bauhof = (int[]) dat.v.elementAt(c++);
			offenGeld = (int[]) dat.v.elementAt(c++);
			stapelHoehen = (int[]) dat.v.elementAt(c++);
			geld = vec((int[]) dat.v.elementAt(c++));
			int[] ga = (int[]) dat.v.elementAt(c++);
			System.arraycopy(ga, 0, geldAnz, 0, Math.min(ga.length, 6));
			int[] pt = (int[]) dat.v.elementAt(c++);
			System.arraycopy(pt, 0, points, 0, Math.min(pt.length, 6));
			int[][] an = (int[][]) dat.v.elementAt(c++);
			for (int i = 0; i < an.length && i < 6; i++)
				anzahl[i] = an[i];
			int[][] fe = (int[][]) dat.v.elementAt(c++);
			for (int i = 0; i < fe.length && i < 6; i++)
				feld[i] = vec(fe[i]);
			int[][] re = (int[][]) dat.v.elementAt(c++);
			for (int i = 0; i < re.length && i < 6; i++)
				reserve[i] = vec(re[i]);
			neu = vec((int[]) dat.v.elementAt(c++));
			int[][] ne = (int[][]) dat.v.elementAt(c++);
			for (int i = 0; i < ne.length && i < 6; i++)
				neuende[i] = vec(ne[i]);
			dirk = vec((int[]) dat.v.elementAt(c++));
			int[][] sg = (int[][]) dat.v.elementAt(c++);
			for (int i = 0; i < sg.length && i < 6; i++)
				startGeld[i] = vec(sg[i]);
			int[] o = (int[]) dat.v.elementAt(c++);
			for (int i = 0; i < o.length && i < 6; i++)
				ok[i] = o[i] != 0;
			if (dat.v.size() > c) {
				int[][] wp = (int[][]) dat.v.elementAt(c++);
				for (int i = 0; i < wp.length && i < 6; i++)
					wertungspoints[i] = wp[i];
			}
			if (phase != oldPhase) {
				// a new phase: no choice is carried over, confirmation dialogs show again
				selected = phase == 3 ? 0 : -1;
				local_ok = false;
			}
			calculated = false;
			break;
		}
		repaint();
	}

	public void sendAction(int ph, int choice) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(ph));
		dat.v.addElement(new Integer(choice));
		master.sendDataObject(dat);
	}

	public void sendAction(int ph, int choice, int where) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(ph));
		dat.v.addElement(new Integer(choice));
		dat.v.addElement(new Integer(where));
		master.sendDataObject(dat);
		selected = -1;
	}

	/** buys the tile of a building-yard slot with the money cards of mask (bit i = card i) */
	public void sendKauf(int ph, int slot, int mask) {
		sendAction(ph, slot, mask);
	}

	/** draws img at drawX,drawY, showing only the part inside x,y,w,h (a cut from a picture strip) */
	public void drawClipImage(Image img, int x, int y, int w, int h, int drawX, int drawY) {
		Shape clip = backG.getClip();
		backG.clipRect(x, y, w, h);
		backG.drawImage(img, drawX, drawY, this);
		backG.setClip(clip);
	}

	public void drawClipImage(Image img, int x, int y, int w, int h, int drawX, int drawY, int drawW, int drawH) {
		Shape clip = backG.getClip();
		backG.clipRect(x, y, w, h);
		backG.drawImage(img, drawX, drawY, drawW, drawH, this);
		backG.setClip(clip);
	}

	/**
	 * Lays out the open player's field: its extent plus one free ring for new tiles, the zoom
	 * that fits it into feldXY's area and the origin feldXY[6],[7] (centred).
	 */
	public void calcField() {
		IntVector f = feld[openPlayer];
		int minX = 0, maxX = 0, minY = 0, maxY = 0;
		for (int i = 0; f != null && i < f.size(); i++) {
			int x = (f.elementAt(i) >> 10 & 1023) - 100, y = (f.elementAt(i) & 1023) - 100;
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		feldWidth = maxX - minX + 3;
		feldHeight = maxY - minY + 3;
		zoomFaktor = getBestZoomFaktor();
		feldXY[6] = feldXY[0] + (feldXY[2] - feldWidth * zoomFaktor) / 2 + (1 - minX) * zoomFaktor;
		feldXY[7] = feldXY[1] + (feldXY[3] - feldHeight * zoomFaktor) / 2 + (1 - minY) * zoomFaktor;
		calculated = true;
	}

	/** the biggest tile size up to 50 at which the field fits its area */
	public int getBestZoomFaktor() {
		int z1 = 50, z2 = 50;
		if (feldWidth * 50 >= feldXY[2])
			z1 = feldXY[2] / feldWidth;
		if (feldHeight * 50 >= feldXY[3])
			z2 = feldXY[3] / feldHeight;
		return Math.min(z1, z2);
	}

	/** the field cell (x+100, y+100) under the screen point x,y */
	public int[] getFXY(int x, int y) {
		return new int[] { Math.floorDiv(x - feldXY[6], zoomFaktor) + 100, Math.floorDiv(y - feldXY[7], zoomFaktor) + 100 };
	}

	/** paints the open player's field (the sizes draw it) */
	public void buildUpField() {
	}
}
