/*
 * Runs a sliding-tile puzzle on a 4×3 grid with one empty cell, where the puzzle is solved when
 * every column's top tile matches its bottom tile. A click is turned into a grid cell, and
 * checkMove slides a run of tiles toward the empty cell in that row, or else in that column,
 * leaving the clicked cell empty. Each solve reshuffles the grid and counts down `spiel` from 7.
 * Moves are counted only while rounds remain, and the score is sent once when the count reaches
 * zero. After that, clicking the empty cell starts a new series.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class FluxTool extends LocalTool implements ToolGame {
	private static final long serialVersionUID = -3438057984926384308L;
	Image[] tileImage;
	String[] localStrings;
	/**
	 * Indexed [x][y], with x in 0..3 and y in 0..2; 0 marks the single empty cell and 1..4 select
	 * a tile image.
	 */
	int[][] feld = new int[4][3];
	int[][] copy = new int[4][3];
	int moves = 0;
	/**
	 * Rounds still to solve; 0 means the series is finished.
	 */
	int spiel = 7;
	/**
	 * Guards against sending the score more than once per series.
	 */
	boolean ready = false;
	int tileWidth = 60;
	int tileHeight = 60;

	public FluxTool() {
		super();
	}

	public void construct(Client master) {
		super.construct(master);
		setStartLocation(346, 184);
		setPreferredSize(new Dimension(4 * tileWidth, 3 * tileHeight));
		initFeld();
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("a", 6);

		MediaTracker mediaTracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t3.gif");
		mediaTracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i3.gif");
		mediaTracker.addImage(toolIconImg, 0);
		mediaTracker.checkID(0, true);

		tileImage = new Image[6];
		for (int t = 0; t < 5; t++) {
			tileImage[t] = getImage2("fluxPics", t + ".gif");
			mediaTracker.addImage(tileImage[t], 1);
		}

		try {
			mediaTracker.waitForAll();
		} catch (Exception e) {
		}
		setActive(true);
		return true;
	}

	public void mousePressed(MouseEvent e) {
		int x, y;
		x = e.getX();
		y = e.getY();
		if ((x > 0) && (x < tileWidth * 4) && (y > 0) && (y < tileHeight * 3)) {
			x /= tileWidth;
			y /= tileHeight;
			if (checkMove(x, y))
				repaint();
		}
		e.consume();
	}

	public void initFeld() {
		// Fills the grid with four 1s, four 2s, two 3s, one 4 and one empty cell before shuffling,
		// so exactly one cell is ever 0.
		int[] stapel = new int[12];
		int c, x, y;
		for (int i = 0; i < 4; i++)
			stapel[i + 0] = 1;
		for (int i = 0; i < 4; i++)
			stapel[i + 4] = 2;
		for (int i = 0; i < 2; i++)
			stapel[i + 8] = 3;
		stapel[10] = 4;
		stapel[11] = 0;
		c = 0;
		for (y = 0; y < 3; y++)
			for (x = 0; x < 4; x++) {
				feld[x][y] = stapel[c++];
				copy[x][y] = -1;
			}
		mixFeld();
		repaint();
	}

	public void mixFeld() {
		int t, x1, y1, x2, y2, tmp;
		// Shuffles by 140 random pairwise swaps, which keeps the tile counts unchanged.
		for (t = 0; t < 140; t++) {
			x1 = Tools.rnd(4);
			y1 = Tools.rnd(3);
			x2 = Tools.rnd(4);
			y2 = Tools.rnd(3);
			tmp = feld[x1][y1];
			feld[x1][y1] = feld[x2][y2];
			feld[x2][y2] = tmp;
		}
	}

	public void doMove(int x, int y, int sx, int sy) {
		// Reduces the offset to a unit step in each axis; one of them is always 0 because
		// checkMove only passes a cell in the same row or column.
		int ix = x - sx;
		int iy = y - sy;
		int c = 0;
		if (ix > 0)
			ix = 1;
		if (iy > 0)
			iy = 1;
		if (ix < 0)
			ix = -1;
		if (iy < 0)
			iy = -1;
		// Walks from the empty cell toward the clicked cell, pulling each neighbour in, and counts
		// one move per shifted tile. For example, with the empty cell at x=0 and a click at x=2,
		// tiles 1 and 2 move left, moves rises by 2, and cell 2 becomes empty.
		while (!((sx == x) && (sy == y))) {
			feld[sx][sy] = feld[sx + ix][sy + iy];
			sx += ix;
			sy += iy;
			if (spiel > 0)
				moves++;
		}
		feld[x][y] = 0;
		// The single 0 can never match another cell, so c reaches 4 only when every column is
		// paired with tiles.
		for (int cx = 0; cx < 4; cx++)
			if (feld[cx][0] == feld[cx][2])
				c++;
		if (c == 4) {
			initFeld();
			if (spiel > 0)
				spiel--;
			if (spiel == 0 && !ready) {
				ready = true;
				master.sendScore(13, moves, "Wechselfieber");
			}
		}
	}

	public boolean checkMove(int x, int y) {
		int sx, sy;
		// Once all rounds are done, clicking the empty cell resets the counters and deals a new
		// board.
		if (feld[x][y] == 0 && spiel == 0) {
			spiel = 7;
			moves = 0;
			initFeld();
			ready = false;
			return true;
		}
		// Row search comes first. The clicked cell itself is skipped, so clicking the empty cell
		// during play returns false.
		for (sx = 0; sx < 4; sx++) {
			if ((feld[sx][y] == 0) && (sx != x)) {
				doMove(x, y, sx, y);
				return true;
			}
		}
		for (sy = 0; sy < 3; sy++) {
			if ((feld[x][sy] == 0) && (sy != y)) {
				doMove(x, y, x, sy);
				return true;
			}
		}
		return false;
	}

	protected void paintComponent(Graphics g) {
		int x, y, n;
		g.setColor(Color.white);
		for (y = 0; y < 3; y++)
			for (x = 0; x < 4; x++)
				if ((n = feld[x][y]) != 0)
					g.drawImage(tileImage[n], x * tileWidth, y * tileHeight,
							null);
				else if (spiel == 0) {
					g.drawString(localStrings[0], x * tileWidth + 8, y
							* tileHeight + 16);
					g.drawString(localStrings[1], x * tileWidth + 8, y
							* tileHeight + 33);
					g.drawString(localStrings[2] + moves, x * tileWidth + 8, y
							* tileHeight + 50);
				} else {
					g.drawString(localStrings[3], x * tileWidth + 8, y
							* tileHeight + 16);
					g.drawString(spiel + (spiel == 1 ? localStrings[4]
							: localStrings[5]), x * tileWidth + 8, y
							* tileHeight + 33);
					g.drawString(localStrings[2] + moves, x * tileWidth + 8, y
							* tileHeight + 50);
				}
	}
}
