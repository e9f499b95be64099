/*
 * Panel that shows how many of five card kinds the player holds, one row of counts for ordinary
 * cards and one for special cards, and turns a click on a held card into a message to the server
 * through the owning SiedlerBoard's master. showCards takes both count arrays from a Pieces object
 * and asks the board to repaint.
 */
package de.daltatra.client.boards.games;

import de.Data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class Hand extends JPanel {
	private static final long serialVersionUID = -6596990162393699537L;
	SiedlerBoard sboard;
	Image[] karten;
	Pieces pieces;
	int[] cardCount = new int[5];
	int[] cardSpecialCount = new int[5];

	public Hand(Image[] cards, SiedlerBoard master) {
		sboard = master;
		karten = cards;
		setSize(254, 104);
	}

	public void showCards(Pieces p) {
		cardCount=p.card;
		cardSpecialCount = p.specialCard;
		sboard.repaint();
	}

	/**
	 * Columns and rows are 50 pixels wide after a 2-pixel margin: x = 110 gives column 2, which is
	 * sent as card kind 3.
	 */
	public boolean mouseDown(int x, int y) {
		x = (x - 2) / 50;
		if (x > 4)
			return false;
		y = (y - 2) / 50;
		// Karte ausspielen
		if (cardCount[x] > 0 && y == 0) {
			Data dat = sboard.master.makeData(103);
			dat.v.addElement(new Integer((x) + 1));
			sboard.master.sendDataObject(dat);
		}
		if (cardSpecialCount[x] > 0 && y == 1) {
			Data dat = sboard.master.makeData(105);
			dat.v.addElement(new Integer((x) + 1));
			sboard.master.sendDataObject(dat);
		}
		sboard.repaint();
		return false;
	}

	protected void paintComponent(Graphics g) {

		g.setColor(new Color(160, 160, 50));
		for (int x = 0; x < 5; x++) {
			// Two-digit counts get a smaller font and are moved 3 pixels left and 1 up so they fit
			// the same spot.
			if (cardCount[x] < 10) {
				g.setFont(SiedlerBoard.smallFont);
			} else {
				g.setFont(SiedlerBoard.smallerFont);
			}
			g.drawString("" + cardCount[x], (x) * 50 + 6
					- (cardCount[x] < 10 ? 0 : 3),
					13 - (cardCount[x] < 10 ? 0 : 1));
		}

		g.setFont(SiedlerBoard.smallFont);
		for (int x = 0; x < 5; x++)
			g.drawString("" + cardSpecialCount[x], (x) * 50 + 5 + 30
					- (cardSpecialCount[x] < 10 ? 0 : 3),
					63 - (cardSpecialCount[x] < 10 ? 0 : 1));
	}
}
