/*
 * The constructor builds five Die and fourteen PunkteFeld objects, and newGame resets them all.
 * mouseDown sends each click to roll, to a die's selected flag or to fill. roll and fill share the
 * rolls counter and the over flag: a field can be filled only after at least one roll, and each
 * fill starts the next turn with a full roll. paint draws the current state into the master's
 * off-screen graphics.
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

/**
 * Five dice, thirteen rounds: roll up to three times (a clicked die is rolled again), then write
 * the throw into one free score field (PunkteFeld.calc gives its points). When all thirteen are
 * filled the total (with 35 bonus for 63 in the upper six) goes to the server as the score.
 */
public class FiveDice extends LocalPanel implements ClientPanel {
	private static final long serialVersionUID = 4528391107364129012L;
	static final int GAME_ID = 4;
	Die[] dice = new Die[5];
	/**
	 * Indices 0 to 12 are the playable fields, with 0 to 5 forming the upper part for the bonus;
	 * index 13 is never filled by fill and only shows the total.
	 */
	PunkteFeld[] scores = new PunkteFeld[14];
	/**
	 * Rolls taken in the current turn, 0 to 3; 0 means no throw is on the table yet.
	 */
	int rolls = 0;
	boolean over = false;
	Image backImg;
	Font font = new Font("Helvetica", Font.BOLD, 14), bigFont = new Font("Helvetica", Font.BOLD, 36);
	/** the roll button */
	int[] wurfXY = { 400, 50, 110, 40 };

	public FiveDice() {
		for (int i = 0; i < 5; i++)
			dice[i] = new Die(this, i);
		for (int i = 0; i < 14; i++)
			scores[i] = new PunkteFeld(this, i);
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
		return true;
	}

	void newGame() {
		for (int i = 0; i < 5; i++)
			dice[i].zeroDie();
		for (int i = 0; i < 14; i++)
			scores[i].zeroScore();
		rolls = 0;
		over = false;
	}

	public void getData(int typ, Data dat) {
	}

	/** rolls the clicked dice (all of them on the first roll) */
	void roll() {
		if (rolls >= 3 || over)
			return;
		// On the first roll of a turn every die is thrown whatever its selection; later rolls
		// throw only the clicked dice.
		for (int i = 0; i < 5; i++)
			if (dice[i].selected || rolls == 0)
				dice[i].value = rnd(6) + 1;
		for (int i = 0; i < 5; i++)
			dice[i].selected = false;
		rolls++;
		// Each open field recomputes its points for the new throw, so paint can show them as
		// preview values in the yellow fields.
		for (int i = 0; i < 13; i++)
			if (!scores[i].filled)
				scores[i].calc(i);
	}

	/** writes the throw into field nr; true when the game ended with it */
	boolean fill(int nr) {
		// Rejects a fill before the first roll of a turn, after the game ended, for the total
		// field 13 and for a field already written.
		if (rolls == 0 || over || nr > 12 || scores[nr].filled)
			return false;
		scores[nr].calc(nr);
		scores[nr].filled = true;
		int upper = 0, total = 0, filled = 0;
		for (int i = 0; i < 13; i++)
			if (scores[i].filled) {
				total += scores[i].value;
				if (i < 6)
					upper += scores[i].value;
				filled++;
			}
		// Example: upper fields summing to 63 and lower ones to 120 give 63 + 120 + 35 = 218; an
		// upper sum of 62 gets no bonus.
		scores[13].value = total + (upper >= 63 ? 35 : 0);
		// Clearing the dice and the roll count ends the turn, so the next roll throws all five
		// again.
		for (int i = 0; i < 5; i++)
			dice[i].zeroDie();
		rolls = 0;
		if (filled == 13) {
			over = true;
			master.sendScore(GAME_ID, scores[13].value, "FiveDice");
		}
		return over;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// Coordinates are converted first; the top-left 40 by 35 corner leaves the game.
		if (x < 40 && y < 35) {
			master.sendLeave();
			return true;
		}
		// Once the game is over, any click outside the leave corner starts a new game.
		if (over) {
			newGame();
		} else if (x > wurfXY[0] && x < wurfXY[0] + wurfXY[2] && y > wurfXY[1] && y < wurfXY[1] + wurfXY[3]) {
			roll();
		} else {
			// Dice can be toggled only after the first and second roll; after the third, roll
			// refuses to throw, so a selection would have no effect.
			for (int i = 0; i < 5; i++)
				if (rolls > 0 && rolls < 3 && dice[i].contains(x, y))
					dice[i].selected = !dice[i].selected;
			for (int i = 0; i < 13; i++)
				if (scores[i].contains(x, y))
					fill(i);
		}
		repaint();
		return true;
	}

	public void paint(Graphics g) {
		Graphics bg = master.getOffScreenGraphics();
		bg.setColor(new Color(0, 90, 40));
		bg.fillRect(0, 0, 610, 392);
		bg.drawImage(backImg, 0, 0, this);
		bg.setFont(bigFont);
		for (int i = 0; i < 5; i++) {
			Die d = dice[i];
			if (d.noPaint)
				continue;
			// The selection is shown only while a throw is on the table, since fill sets rolls
			// back to 0.
			bg.setColor(d.selected && rolls > 0 ? Color.lightGray : Color.white);
			bg.fillRoundRect(d.x, d.y, d.width, d.height, 12, 12);
			bg.setColor(Color.black);
			bg.drawRoundRect(d.x, d.y, d.width, d.height, 12, 12);
			if (d.value > 0)
				bg.drawString("" + d.value, d.x + 22, d.y + 48);
		}
		bg.setFont(font);
		bg.setColor(Color.white);
		bg.fillRect(wurfXY[0], wurfXY[1], wurfXY[2], wurfXY[3]);
		bg.setColor(Color.black);
		bg.drawString((over ? "Neues Spiel" : "Würfeln " + rolls + "/3"), wurfXY[0] + 10, wurfXY[1] + 25);
		for (int i = 0; i < 14; i++) {
			PunkteFeld p = scores[i];
			bg.setColor(p.filled || i == 13 ? Color.white : Color.yellow);
			bg.drawRect(p.x, p.y, p.width, p.height);
			// Open fields show their preview value only once the turn has a throw; the total field
			// is always shown.
			if (p.filled || i == 13 || rolls > 0)
				bg.drawString("" + p.value, p.x + 4, p.y + 20);
		}
		bg.drawImage(master.baseImage[0], 2, 2, this);
		master.drawRest(g);
	}
}
