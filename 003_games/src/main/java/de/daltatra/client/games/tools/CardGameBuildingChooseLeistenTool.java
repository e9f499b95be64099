/*
 * Compact strip variant of the building chooser. It fixes the dialog type to 0 and uses 55px
 * cards. paint draws the chosen cards in a row and the prompt to the right of them, without
 * calling super.paint.
 */
package de.daltatra.client.games.tools;

import java.awt.Graphics;

public class CardGameBuildingChooseLeistenTool extends
		CardGameBuildingChooseTool {

	static final int SIZE = 55;

	public CardGameBuildingChooseLeistenTool(int x, int y, int w, int h) {
		super(x, y, w, h);
		setTyp(0);
	}

	@Override
    public void mouseDown(int x, int y) {
		int rx = 10;
		int ry = 70;
		for (int i = 0; i < choosen.size(); i++) {
			if (x > rx + i * (SIZE + 10) && x < rx + i * (SIZE + 10) + SIZE
					&& y > ry && y < ry + SIZE) {
				int[] is = choosen.elementAt(i);
			}
		}
	}

	@Override
    public void paint(Graphics g) {
		// The prompt's x moves 65px per chosen card past a start of 20; with two cards drawn at 10
		// and 75 it lands at 150, clear of the last card's edge at 130.
		int offx = 20;
		for (int i = 0; i < choosen.size(); i++) {
			offx += SIZE + 10;
		}
		// Phases 59, 47 and 30 have fixed prompts; any other phase falls back to the count-based
		// prompt.
		if (sb.getPhase() == 59) {
			g.drawString(sb.sonstText[8][6], offx, 20);
		} else if (sb.getPhase() == 47) {
			g.drawString(sb.sonstText[8][sb.wettstreit[0][2] == 0 ? 4 : 5],
					offx, 20);
		} else if (sb.getPhase() == 30) {
			g.drawString(sb.sonstText[8][7], offx, 20);
		} else
			g.drawString(toChoose > 1 ? prepareParam(sb.sonstText[8][3] + "°"
					+ toChoose) : sb.sonstText[8][2], offx, 20);

		int rx = 10;
		int ry = 18;
		for (int i = 0; i < choosen.size(); i++) {
			sb.paintCard(g, choosen.elementAt(i)[0], rx, ry, 4, -1);
			rx += SIZE + 10;

		}
	}
}
