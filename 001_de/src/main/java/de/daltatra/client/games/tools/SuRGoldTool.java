/*
 * Draws five resource images, sb.rsImg[1] to sb.rsImg[5], at y 70 and 50 px apart from x 28, and
 * sends the clicked slot index to sb.sendGold.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.StaedteUndRitterBoard;
import de.daltatra.client.tool.DialogTool;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class SuRGoldTool extends DialogTool {

	String[] info;
	StaedteUndRitterBoard sb;

	public SuRGoldTool(Image[] images, int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void setStaedteUndRitterBoard(StaedteUndRitterBoard _sb) {
		sb = _sb;
	}

	@Override
	public void mouseDown(int x, int y) {
		int wh;
		if (x > 28 && y > 70 && x < 278 && y < 91) {
			// Example: a click at x 130 gives (130 − 28) / 50 = 2, the slot showing rsImg[3].
			wh = (x - 28) / 50;
			if (wh > -1 && wh < 5) {
				sb.sendGold(wh);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		Font f = g.getFont();
		super.paint(g);
		int rx, ry;
		rx = 28;
		for (int i = 0; i < 5; i++) {
			ry = 70;
			g.drawImage(sb.rsImg[1 + i], rx, ry, null);
			rx += 50;
		}
		g.setFont(f);
	}
}
