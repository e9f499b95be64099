/*
 * Runs a solo dice game with five dice. The player clicks two rows of a sum table (2 to 12), and
 * the selection is kept only if the dice split into two pairs with those sums plus one leftover
 * die that fits a second table of faces. A click above the tables either starts a game or commits
 * the pending move: it adds tally marks, rescores and rethrows. The game ends when one face row
 * reaches 8 marks. paintComponent draws the dice and the marks, with the pending move shown in
 * green.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class SoloTool extends LocalTool implements ToolGame {
	private static final long serialVersionUID = 1493554023177265213L;
	// sprach-abhaengige variablen
	String[] localStrings;
	// variablen
	Font bigFont;
	Font numFont;
	// zu behandelnde daten

	int[] scoreTab = { 100, 70, 60, 50, 40, 30, 40, 50, 60, 70, 100 };

	// ausgefuerte waehlen
	int[] big = new int[12]; // weiss
	int[] small = new int[7]; // schwarz

	int[] dice = new int[5];
	int[] tmpDice = new int[5];
	boolean[] diceUse = new boolean[5];

	Image[] dImg = new Image[6];

	// selektierte Zahl
	int[] sel = new int[2];
	/**
	 * Counts the sum rows clicked so far, 0 or 1 between clicks; the second click triggers the
	 * check.
	 */
	int selC = 0;

	/**
	 * Holds the leftover face of a valid pending move, 7 for the extra row, or -1 when nothing can
	 * be committed.
	 */
	int remain = -1;
	int score = 0;
	/**
	 * True while no game is running; the next click above the tables then restarts.
	 */
	boolean ready = true;

	/**
	 * Ist die selektion in einer der beiden reihenfolgen moeglich?
	 */
	public boolean checkSel() {
		if (isPossible())
			return true;
		// If the swapped order fails too, sel stays swapped; the next first click resets it
		// anyway.
		swapSel();
		if (isPossible())
			return true;
		return false;
	}

	/**
	 * swapt aktuelle groessen.
	 * 
	 */
	public void swapSel() {
		int tmp = sel[0];
		sel[0] = sel[1];
		sel[1] = tmp;
	}

	/**
	 * liegen 2 noch freie wuerfel am ehsten 2 selektierten plaetzen an?
	 * 
	 * @return ist es moeglich?
	 */
	public boolean isPossible() {
		// tmp-wuerfel kopieren
		for (int i = 0; i < 5; i++)
			tmpDice[i] = dice[i];
		// alle 5 varianten fuer kleine zahl rechnen
		int c = 0;
		// Each pass rotates the dice by one, so the greedy pair search starts from a different die
		// and can find other pairings.
		for (int f = 0; f < 5; f++) {
			// alle moeglichkeiten durchprobieren

			// tmp-wuerfel shiften
			int tmp = tmpDice[0];
			for (int k = 0; k < 4; k++)
				tmpDice[k] = tmpDice[k + 1];
			tmpDice[4] = tmp;

			for (int i = 0; i < 5; i++)
				diceUse[i] = true;
			// erste selektierte suchen
			c = 0;
			for (int s = 0; s < 2; s++)
				for (int i = 0; i < 4; i++)
					for (int j = i + 1; j < 5; j++) {
						if (diceUse[i] && diceUse[j] && (tmpDice[i] + tmpDice[j] == sel[s])) {
							diceUse[i] = false;
							diceUse[j] = false;
							// abbruch
							i = j = 100;
							if (++c == 2) {
								i = j = s = f = 100;
								break;
							}
						}
					}
		} // od f
		if (c == 2) {
			// finde remain
			for (int i = 0; i < 5; i++)
				if (diceUse[i])
					remain = tmpDice[i];
			// checke passen
			remain = fitSmall(remain);
			if (remain == -1)
				return false;
			return true;
		}
		return false;
	}

	/**
	 * passt der restwuerfel in die kleine tabelle?
	 */
	public int fitSmall(int wert) {
		// While fewer than three of faces 1 to 6 have marks, any leftover fits. For example, with
		// faces 1, 3 and 5 marked and an unmarked leftover of 2, a 3 among the dice gives -1. If
		// no marked face is among the dice, it gives 7.
		if (countSmall() < 3)
			return wert;
		if (small[wert - 1] > 0)
			return wert;
		for (int i = 0; i < 5; i++)
			if (small[dice[i] - 1] > 0)
				return -1;
		return 7;
	}

	/**
	 * zaehlt wie viele hinten vergeben sind.
	 */
	public int countSmall() {
		int c = 0;
		for (int i = 0; i < 6; i++)
			if (small[i] > 0)
				c++;
		return c;
	}

	/**
	 * wirft 5 wuerfel.
	 */
	public void throwDice() {
		for (int i = 0; i < 5; i++)
			dice[i] = Tools.rnd(6) + 1;
	}

	/**
	 * berechnet die punkte
	 */
	public void calcScore() {
		score = 0;
		// Rows with 1 to 4 marks cost 200. Above 5, each mark up to 10 earns the row's value: 8
		// marks on sum 2 give 3 × 100 = 300. Rows over 10 are clamped to 10.
		for (int i = 0; i < 11; i++) {
			if (big[i] > 0 && big[i] < 5)
				score -= 200;
			if (big[i] > 5) {
				if (big[i] > 10)
					big[i] = 10;
				score += (big[i] - 5) * scoreTab[i];
			}
		}
	}

	/**
	 * Tool-Funktions
	 * 
	 */
	@Override
	public void construct(Client master) {
		super.construct(master);
		setStartLocation(4, 150);
		setPreferredSize(new Dimension(204, 250));
		throwDice();
	}

	/**
	 * initialisiert das tool.
	 */
	@Override
	protected boolean localInit() {
		localStrings = getStringsLocal("a", 5);
		bigFont = getFontLocal("bigFont");
		numFont = getFontLocal("numFont");

		MediaTracker mediaTracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t4.gif");
		mediaTracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i4.gif");
		mediaTracker.addImage(toolIconImg, 0);

		for (int i = 0; i < 6; i++) {
			dImg[i] = getImage2("soloPics", "w" + (i + 1) + ".png");
			mediaTracker.addImage(dImg[i], 0);
		}
		// The tool is activated only after all images have loaded or the wait was interrupted.
		mediaTracker.checkID(0, true);
		try {
			mediaTracker.waitForAll();
		} catch (Exception e) {
		}

		// Set ready for drawing
		setActive(true);
		return true;
	}

	/**
	 * startet das spiel.
	 * 
	 */
	public void restart() {
		ready = false;
		for (int i = 0; i < 11; i++)
			big[i] = 0;
		for (int i = 0; i < 7; i++)
			small[i] = 0;
		throwDice();
		score = 0;
	}

	/**
	 * Mouse select action
	 * 
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		int y = e.getY();
		y -= 44;
		if (y >= 0) {
			// Rows are 18 pixels high, starting at y 44. The row index plus 2 is the selected sum,
			// and only the y coordinate is used.
			y /= 18;
			if (selC == 0) {
				remain = -1;
				sel[0] = -1;
				sel[1] = -1;
			}
			sel[selC++] = y + 2;
			if (selC == 2) {
				checkSel();
				selC = 0;
			}
		} else {
			if (ready)
				restart();
			else if (remain > -1) {

				// Here remain is 1 to 7, so it indexes small 0 to 6, while sel values index big
				// from sum 2.
				small[remain - 1]++;

				big[sel[0] - 2]++;
				big[sel[1] - 2]++;
				calcScore();

				// A face row reaching 8 marks ends the game and reports the score; the dice are
				// still rethrown below.
				if (small[remain - 1] >= 8) {
					remain = -1;
					sel[0] = -1;
					sel[1] = -1;
					ready = true;
					master.sendScore(14, score, "SoloWuerfeln");
				}

				throwDice();
				remain = -1;
				sel[0] = -1;
				sel[1] = -1;
			}
		}
		repaint();
		e.consume();
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.white);
		if (!ready) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(dImg[dice[i] - 1], i * 40 + 4, 2, null);
			} // od i
		} else {
			g.setFont(bigFont);
			g.drawString(localStrings[0], 12, 36);
		} // fi ready->else

		g.setFont(numFont);

		// grosse tabelle
		for (int i = 0; i < 11; i++) {
			g.setColor(Color.red);
			int add = 0;
			if (sel[0] == i + 2)
				add++;
			if (sel[1] == i + 2)
				add++;
			g.setColor(Color.white);
			// Sums 10 to 12 are drawn at x 0 and smaller ones at x 8, which right-aligns the two
			// digits.
			g.drawString(new StringBuffer().append(i + 2).toString(), i > 7 ? 0 : 8, 60 + i * 18);
			drawStriche(g, 32, 44 + i * 18, big[i], big[i] + add);
		} // od i

		g.setColor(Color.white);
		for (int i = 0; i < 7; i++) {
			g.setColor(Color.white);
			int add = 0;
			if (remain == i + 1)
				add = 1;
			g.drawString(
					new StringBuffer().append((i == 6) ? localStrings[1] : (new StringBuffer().append(i + 1).toString()))
							.toString(),
					120, 60 + i * 18);
			drawStriche(g, 144, 44 + i * 18, small[i], small[i] + add);
		}

		// score
		g.setColor(Color.white);
		g.drawString(localStrings[2], 120, 192);
		g.drawString(new StringBuffer(String.valueOf(localStrings[3])).append(score).append(localStrings[4]).toString(),
				120, 210);

	} // paintcomponent

	/*
	 * zeichnet eine reihe mit anz strichen auf x,y
	 */
	public void drawStriche(Graphics g, int x, int y, int anz, int img) {
		// Draws img marks 6 pixels apart, with those from index anz onward in green as a preview.
		// Every fifth mark is a diagonal across the previous four; for example, j 4 runs from x-6
		// to x+24.
		for (int j = 0; j < img; j++) {
			// eventuell fuellfarbe wechseln for vorschau
			if (j >= anz)
				g.setColor(Color.green);
			if ((j + 1) % 5 == 0)
				g.drawLine(x + 6 * (j - 5), y + 10, x + 6 * j, y + 4);
			else
				g.fillRect(x + j * 6, y, 2, 16);
		} // j
	}

}
