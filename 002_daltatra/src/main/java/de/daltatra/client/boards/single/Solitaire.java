/*
 * The 7 by 7 brett holds the board, and newGame fills it. mouseDown turns clicks into a selection
 * held in selX and selY and then into a jump. jump checks the rules, moves the pegs and ends the
 * game through canMove. The run loop only animates: jump marks the removed peg's cell in fadeX and
 * fadeY, run advances fadeStep, and paint draws the matching image from fadeImg, which localInit
 * builds.
 */
package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;

/**
 * Peg solitaire on the 33-hole cross: a peg jumps over a neighbour into a free hole two steps
 * away (not diagonally), the jumped peg fades out (SolitairFade). When no jump is left the
 * score, 10 points per removed peg plus 50 when the last peg stands in the centre, goes to the
 * server.
 */
public class Solitaire extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = -5872281938420655071L;
	static final int GAME_ID = 5, STEPS = 8, FELD = 40, OX = 165, OY = 56;
	/** 1 peg, 0 free hole, -1 no hole */
	int[][] brett = new int[7][7];
	/**
	 * selX and selY are both -1 while no peg is selected.
	 */
	int selX = -1, selY = -1, score = 0;
	boolean over = false;
	Image backImg, pegImg, holeImg;
	Image[] fadeImg;
	/**
	 * fadeX is -1 while no fade runs; fadeStep indexes fadeImg from 0 to STEPS.
	 */
	int fadeX = -1, fadeY = -1, fadeStep = 0;
	Font font = new Font("Helvetica", Font.BOLD, 16);

	public Solitaire() {
		newGame();
	}

	protected boolean localInit() {
		MediaTracker tracker = new MediaTracker(this);
		backImg = getImage("backg.jpg");
		tracker.addImage(backImg, 5);
		try {
			tracker.waitForID(5);
		} catch (InterruptedException e) {
		}
		holeImg = drawPiece(false);
		pegImg = drawPiece(true);
		// the jumped peg, step by step faded into the empty hole
		SolitairFade fade = new SolitairFade(holeImg, this, STEPS);
		// STEPS + 1 images, so every fadeStep from 0 to STEPS is a valid index for paint.
		fadeImg = new Image[STEPS + 1];
		for (int i = 0; i <= STEPS; i++) {
			fade.setStep(i);
			fadeImg[i] = createImage(new FilteredImageSource(pegImg.getSource(), fade));
			tracker.addImage(fadeImg[i], 6);
		}
		try {
			tracker.waitForID(6);
		} catch (InterruptedException e) {
		}
		return true;
	}

	Image drawPiece(boolean peg) {
		// Tiles are FELD - 4 = 36 pixels square; paint draws them 2 pixels inside each 40-pixel
		// cell.
		BufferedImage img = new BufferedImage(FELD - 4, FELD - 4, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(90, 60, 30));
		g.fillRect(0, 0, FELD - 4, FELD - 4);
		g.setColor(Color.black);
		// The hole is a 16-pixel black circle; the peg's 28-pixel red circle covers it.
		g.fillOval(10, 10, FELD - 24, FELD - 24);
		if (peg) {
			g.setColor(new Color(200, 40, 40));
			g.fillOval(4, 4, FELD - 12, FELD - 12);
		}
		g.dispose();
		return img;
	}

	void newGame() {
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++)
				brett[x][y] = (x < 2 || x > 4) && (y < 2 || y > 4) ? -1 : 1;
		brett[3][3] = 0;
		selX = selY = -1;
		score = 0;
		over = false;
	}

	public void getData(int typ, Data dat) {
	}

	boolean hole(int x, int y) {
		// Checks bounds before reading the array, so jump and canMove can call it with cells
		// outside the board.
		return x >= 0 && y >= 0 && x < 7 && y < 7 && brett[x][y] != -1;
	}

	/** jumps the peg at fx,fy to tx,ty when the rules allow it */
	boolean jump(int fx, int fy, int tx, int ty) {
		int dx = tx - fx, dy = ty - fy;
		// Testing hole for both ends first keeps the following array reads in bounds.
		if (!hole(fx, fy) || !hole(tx, ty) || brett[fx][fy] != 1 || brett[tx][ty] != 0)
			return false;
		if (!(Math.abs(dx) == 2 && dy == 0 || Math.abs(dy) == 2 && dx == 0))
			return false;
		// Example: a jump from (1,3) to (3,3) gives dx 2, so the jumped peg sits at (2,3).
		int mx = fx + dx / 2, my = fy + dy / 2;
		if (brett[mx][my] != 1)
			return false;
		brett[fx][fy] = 0;
		brett[mx][my] = 0;
		brett[tx][ty] = 1;
		fadeX = mx;
		fadeY = my;
		fadeStep = 0;
		// Checked after every successful jump, so the game ends as soon as no jump is left.
		if (!canMove()) {
			over = true;
			int pegs = 0;
			for (int x = 0; x < 7; x++)
				for (int y = 0; y < 7; y++)
					if (brett[x][y] == 1)
						pegs++;
			// Example: one peg left in the centre scores 31 * 10 + 50 = 360; five pegs left score
			// 27 * 10 = 270.
			score = (32 - pegs) * 10 + (pegs == 1 && brett[3][3] == 1 ? 50 : 0);
			master.sendScore(GAME_ID, score, "Solitaire");
		}
		return true;
	}

	boolean canMove() {
		int[][] d = { { 2, 0 }, { -2, 0 }, { 0, 2 }, { 0, -2 } };
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++)
				for (int k = 0; k < 4; k++)
					if (brett[x][y] == 1 && hole(x + d[k][0], y + d[k][1]) && brett[x + d[k][0]][y + d[k][1]] == 0
							&& brett[x + d[k][0] / 2][y + d[k][1] / 2] == 1)
						return true;
		return false;
	}

	public void run() {
		while (!quit) {
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
			}
			if (fadeX > -1) {
				// Starting from 0, the step reaches STEPS on the eighth tick, and the ninth tick
				// ends the fade, about 9 * 60 ms after the jump.
				if (++fadeStep > STEPS)
					fadeX = -1;
				repaint();
			}
		}
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		if (x < 40 && y < 44) {
			master.sendLeave();
			return true;
		}
		if (over) {
			newGame();
			repaint();
			return true;
		}
		// floorDiv keeps clicks left of or above the board negative: x = 150 gives floorDiv(-15,
		// 40) = -1, which hole rejects, where plain division would give column 0.
		int fx = Math.floorDiv(x - OX, FELD), fy = Math.floorDiv(y - OY, FELD);
		if (hole(fx, fy)) {
			// Clicking a peg selects it, clicking it again deselects it, and clicking another peg
			// moves the selection; a click on an empty hole tries the jump and clears the
			// selection only when the jump succeeds.
			if (brett[fx][fy] == 1) {
				boolean same = selX == fx && selY == fy;
				selX = same ? -1 : fx;
				selY = same ? -1 : fy;
			} else if (selX > -1 && jump(selX, selY, fx, fy))
				selX = selY = -1;
		}
		repaint();
		return true;
	}

	public void paint(Graphics g) {
		Graphics bg = master.getOffScreenGraphics();
		bg.setColor(new Color(60, 40, 20));
		bg.fillRect(0, 0, 610, 392);
		bg.drawImage(backImg, 0, 0, this);
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++)
				if (brett[x][y] != -1) {
					Image img = brett[x][y] == 1 ? pegImg : holeImg;
					// fadeImg is null until localInit has built it; Math.min clamps the index
					// because run raises fadeStep to STEPS + 1 before it clears fadeX.
					if (x == fadeX && y == fadeY && fadeImg != null)
						img = fadeImg[Math.min(fadeStep, STEPS)];
					bg.drawImage(img, OX + x * FELD + 2, OY + y * FELD + 2, this);
					if (x == selX && y == selY) {
						bg.setColor(Color.yellow);
						bg.drawRect(OX + x * FELD, OY + y * FELD, FELD - 1, FELD - 1);
					}
				}
		if (over) {
			bg.setFont(font);
			drawBorderdString(bg, Color.yellow, Color.black, "Punkte: " + score, 470, 40);
		}
		bg.drawImage(master.baseImage[0], 2, 2, this);
		master.drawRest(g);
	}
}
