package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameFreeBuildTool extends CardGameBaseTool {

	TextRectangle tr = new TextRectangle();
	int sendData[] = new int[3];
	// Welche Karte wurde gezogen bei FreierBau
	int card = 0;
	public TextButtonTool bau, ablage;
	
	
	public CardGameFreeBuildTool(int x, int y, int h, int w) {
		super(x,y,h,w);
	}
	public void setText() {
		try {
			tr.setText(prepareParam(sb.sonstText[12][2]));
			tr.setRect(new Rectangle(10,50,220,50));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		// The card image is looked up at index card+1.
		g.drawImage(sb.feldImg[1][card+1],10,80,null);
		tr.setGraphics(g);
		tr.paint();
	}
	/**
	 * @return Returns the card.
	 */
	public int getCard() {
		return card;
	}
	/**
	 * @param card The card to set.
	 */
	public void setCard(int card) {
		this.card = card;
		// Phase 54 makes the discard button inactive and every other phase makes it active again,
		// so this must run on each new card.
		if (sb.getPhase()==54) {
			ablage.setActive(false);
		} else {
			ablage.setActive(true);
		}
	}
	/**
	 * @param toBuild
	 * @param x
	 * @param y
	 */
	public void setData(int toBuild, int x, int y) {
		sendData[0] = toBuild;
		sendData[1] = x;
		sendData[2] = y;
	}
	
	/**
	 * @return Returns the sendData.
	 */
	public int[] getSendData() {
		// Returns the internal array, so changes by the caller affect this tool.
		return sendData;
	}
	/**
	 * @param sendData The sendData to set.
	 */
	public void setSendData(int[] sendData) {
		this.sendData = sendData;
	}
}
