/*
 * Panel with a hint text and three pay buttons. setGold activates all three buttons, then
 * deactivates pay2 when either argument is below 2.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameHaendlerTool extends CardGameBaseTool {


	TextRectangle tr = new TextRectangle();
	
	public TextButtonTool pay0, pay1, pay2;
	
	int gold = 0;
	
	public CardGameHaendlerTool(int x, int y, int h, int w) {
		super(x,y,h,w);
	}
	public void setText() {
		tr.setText(prepareParam(sb.ereignisText[5][10]));
		tr.setRect(new Rectangle(10,50,180,50));
	}
	
	/**
	 * For example, g=3 and r=1 leave pay0 and pay1 active and pay2 inactive.
	 */
	public void setGold(int g, int r) {
		gold = g;
		pay0.setActive(true);
		pay1.setActive(true);
		pay2.setActive(true);
		if (g < 2 || r < 2) {
			pay2.setActive(false);
		}
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		tr.setGraphics(g);
		tr.paint();
	}
}
