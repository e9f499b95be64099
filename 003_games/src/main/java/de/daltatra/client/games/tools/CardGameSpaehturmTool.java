/*
 * Shows a card text followed by the comma-joined protection values, and activates the dice button
 * whenever new values arrive.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameSpaehturmTool extends CardGameBaseTool {

	TextRectangle tr = new TextRectangle();

	public TextButtonTool dice;

	int[] schutz = { 1, 2 };

	public CardGameSpaehturmTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	/**
	 * dice and sb must be assigned before this is called, since both are used here.
	 */
	public void setSchutz(int[] schutz) {
		dice.setActive(true);
		this.schutz = schutz;
		String str = "";
		for (int i = 0; i < this.schutz.length; i++) {
			str += "," + schutz[i];
		}
		// For {1, 2} the loop builds ",1,2" and the leading comma is cut to give "1,2". An empty
		// array leaves the string empty.
		if (str.length() > 0)
			str = str.substring(1);

		tr.setText(prepareParam(sb.cardAnText[39 + 1][4] + "°" + str));
		tr.setRect(new Rectangle(10, 50, 180, 50));
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		tr.setGraphics(g);
		tr.paint();

	}

}
