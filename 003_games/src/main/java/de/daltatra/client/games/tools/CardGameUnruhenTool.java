/*
 * Card-game panel with two buttons: setGold stores an amount, enables both buttons and builds the
 * shown text from a text-table entry joined to the amount by a '°' separator.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameUnruhenTool extends CardGameBaseTool {
	TextRectangle tr = new TextRectangle();
	public TextButtonTool pay;
	public TextButtonTool destroy;
	int gold = 0;
	public CardGameUnruhenTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}
	public void setGold(int g) {
		gold  = g;
		// pay and destroy must be assigned before setGold runs, since both are used here
		// unguarded.
		pay.setActive(true);
		destroy.setActive(true);
		tr.setText(prepareParam(sb.sonstText[1][2]+"°"+gold));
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
