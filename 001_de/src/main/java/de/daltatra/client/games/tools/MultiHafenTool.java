/*
 * Draws five harbour images, sb.trade[3] to sb.trade[7], 24 px apart in a 120 px strip centred at
 * y 70. A click on the strip sends the slot index to sb.sendHafen.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.MultiCatanBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class MultiHafenTool extends DialogTool {

	String[] info;
	MultiCatanBoard sb;

	public MultiHafenTool(Image[] images, int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void setMultiCatanBoard(MultiCatanBoard _sb) {
		sb = _sb;
	}

	@Override
	public void mouseDown(int x, int y) {
		int wh;
		if (x > width / 2 - 60 && y > 70 && x < width / 2 - 60 + 120 && y < 91) {
			// Example: width 300 puts the strip at x 90, so a click at x 140 gives (140 − 90) / 24
			// = 2.
			wh = (x - (width / 2 - 60)) / 24;
			if (wh > -1 && wh < 5) {
				sb.sendHafen(wh);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int rx, ry;
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		rx = width / 2 - 60;

		for (int i = 0; i < 5; i++) {
			ry = 70;
			g.drawImage(sb.trade[3 + i], rx, ry, null);
			rx += 24;
		}
	}
}
