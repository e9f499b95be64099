/*
 * Shows centred info lines above two card images and sends the clicked card to the board with
 * action 4, then closes itself. The images and their offsets come from the long constructor or
 * from setBilder, and an instance built with the short constructor needs setBilder before it is
 * painted or clicked. bilder2Display maps each of the two image slots to an index in bilder.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.base.Client;
import de.daltatra.client.games.boards.LoewenherzBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class KartenAktionTool extends DialogTool {

	String[] info = {""};
	Image[] bilder;
	int[][] bildKor;
	int[] bilder2Display;

	LoewenherzBoard lb;

	public KartenAktionTool(Image[] image, int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	/**
	 * Copies the image array and the first two offset pairs of bKor, which must have at least two
	 * rows of two values.
	 */
	public KartenAktionTool(Image[] image, int x, int y, int w, int h, Image[] bilderIn, int[][] bKor) {
		super(x, y, w, h);
		bilder = new Image[bilderIn.length];
		bildKor = new int[2][2];
		bilder2Display = new int[2];
		for (int i = 0; i < bilderIn.length; i++) {
			bilder[i] = bilderIn[i];
		}
		for (int i = 0; i < 2; i++) {
			bildKor[i][0] = bKor[i][0];
			bildKor[i][1] = bKor[i][1];
		}
	}

	@Override
	public void construct(Client master) {
		// Sets the static master before the superclass construct runs.
		KartenAktionTool.master = master;
		super.construct(master);
	}

	public void setLoewenherzBoard(LoewenherzBoard board) {
		lb = board;
	}

	public void setBilder(Image[] bilderIn, int[][] bKor) {
		bilder = new Image[bilderIn.length];
		bildKor = new int[2][2];
		bilder2Display = new int[2];
		for (int i = 0; i < bilderIn.length; i++) {
			bilder[i] = bilderIn[i];
		}
		for (int i = 0; i < 2; i++) {
			bildKor[i][0] = bKor[i][0];
			bildKor[i][1] = bKor[i][1];
		}
	}

	public void setBild(Image bild, int i) {
		bilder[i] = bild;
	}

	/**
	 * The array grows only for longer input, and shorter input overwrites just its prefix, keeping
	 * earlier trailing entries.
	 */
	public void setBilder2Display(int[] bilderIn) {
		if (bilderIn.length > bilder2Display.length) {
			bilder2Display = new int[bilderIn.length];
		}

		for (int i = 0; i < bilderIn.length; i++) {
			bilder2Display[i] = bilderIn[i];
		}
	}

	@Override
	public void mouseDown(int x, int y) {
		for (int i = 0; i < 2; i++) {
			// The hit box matches the 40 px wide image. The top edge is 32 + 20 per info line +
			// the y offset, and there is no bottom edge. Slot i is sent as the card index.
			if (x > 30 + bildKor[i][0] && x < (30 + bildKor[i][0]) + 40 &&
					y > 32 + info.length * 20 + bildKor[i][1]) {
				lb.sendKarte(4, i);
				setActive(false);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		Font f = g.getFont();
		super.paint(g);
		if (info == null) {
			return;
		}
		g.setColor(Tools.fontColor);
		g.setFont(ImageStore.infoFont);
		for (int i = 0; i < info.length; i++) {
			if (info[i] != null) {
				// Centres each line between 30 px margins. Example: width 300 and a 100 px line
				// gives x = 30 + (300 − 60 − 100) / 2 = 100.
				g.drawString(info[i], 30 + (width - 60 - g.getFontMetrics().stringWidth(info[i])) / 2, 50 + i * 20);
			}
		}
		if (bilder != null) {
			for (int i = 0; i < bilder2Display.length; i++) {
				if (bilder[bilder2Display[i]] != null) {
					System.out.println("bilder2Display[i]" + bilder2Display[i]);
					g.drawImage(bilder[bilder2Display[i]], 30 + bildKor[i][0], 32 + info.length * 20 + bildKor[i][1], 40, 47, null);
				}
			}
		}
		g.setFont(f);
	}
}
