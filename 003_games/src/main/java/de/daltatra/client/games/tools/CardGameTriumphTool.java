/*
 * Card-game panel that shows a prepared text block and keeps a two-slot int array for a choice to
 * send. setData puts the value to build in slot 0 and a count in slot 1, which defaults to 2.
 * getSendData returns that same array.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameTriumphTool extends CardGameBaseTool {
	TextRectangle tr = new TextRectangle();
	int[] sendData = new int[2];
	public TextButtonTool rs;
	public TextButtonTool rs1;
	public TextButtonTool triumph;
	
	public CardGameTriumphTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	@Override
	public void setText() {
		try {
			// If preparing the text throws, the trace is printed and setRect is skipped, so paint
			// keeps drawing whatever text was set before.
			tr.setText(prepareParam(sb.sonstText[19][2]));
			tr.setRect(new Rectangle(10, 50, 220, 50));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		tr.setGraphics(g);
		tr.paint();
	}

	public void setData(int toBuild) {
		sendData[0] = toBuild;
		sendData[1] = 2;
	}

	public void setData(int toBuild, int anz) {
		sendData[0] = toBuild;
		sendData[1] = anz;
	}
	
	public int[] getSendData() {
		return sendData;
	}

	public void setSendData(int[] sendData) {
		// The caller's array itself is kept, so later setData calls write into it.
		this.sendData = sendData;
	}

}
