/*
 * Base for card game dialogs that hold a reference to the board, forward unhandled button presses
 * to it, and keep a list of hover areas used to show card info bubbles. setCardGameBoard must be
 * called before any mouse handling or addBubbleInfo, since both use the board. It then calls the
 * setText hook, which is empty here.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.games.boards.CardGameBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;

import java.util.Vector;

public class CardGameBaseTool extends DialogTool {

	protected CardGameBoard sb;
	public Vector<CardGameBoard.BubblePlace> radarBub = new Vector<CardGameBoard.BubblePlace>();

	public CardGameBaseTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void setCardGameBoard(CardGameBoard l) {
		sb = l;
		setText();
	}

	public void setText() {

	}

	/**
	 * The cast assumes any button reaching this point is a TextButtonTool.
	 */
	public void buttonPressed(BaseTool bt) {
		if (sb != null)
			sb.buttonPressed((TextButtonTool) bt);
	}

	/**
	 * mouse events for radar
	 */
	public boolean mouseMove(int x, int y) {
		if (sb != null)
			sb.lastMove = System.currentTimeMillis();
		// The last hover area containing the point wins. If none contains it, bubbleCard becomes
		// -1.
		int oldBubbleCard = sb.bubbleCard;
		sb.bubbleCard = -1;
		for (CardGameBoard.BubblePlace bp : radarBub) {
			if (bp.contains(x, y)) {
				sb.bubbleCard = bp.getId();
			}
		}
		// Only a change of hovered card moves the info bubble, placing it 50 px left of the
		// dialog's right edge at the pointer height, and then repaints.
		if (sb.bubbleCard != oldBubbleCard) {
			sb.bubbleInfo.setActive(false);
			sb.bubbleInfo.toFront();
			sb.bubbleInfo.setPlace(this.x
					+ width
					- 50
					- sb.bubbleInfo.width,
					y + this.y);
			master.repaint();
		}

		return false;
	}

	/** kill mouse hover */
	public void mouseDown(int x, int y) {
		// Acts only for button 3 while bubbleSleeper equals Integer.MAX_VALUE, resetting lastMove
		// to 0 before repainting.
		if (ListenerManager.currentEvent.getButton() == 3
				&& sb.bubbleSleeper == Integer.MAX_VALUE) {
			sb.lastMove = 0;
			master.repaint();
		}
	}

	/**
	 * Hover areas default to 170 by 170 px. BubblePlace is an inner class of the board, so each
	 * area is created through sb and sb must be set first.
	 */
	protected void addBubbleInfo(int id, int errId, int rx, int ry) {
		radarBub.add(sb.new BubblePlace(id, errId, rx, ry, 170, 170));
	}

	protected void addBubbleInfo(int id, int errId, int rx, int ry, int width,
			int height) {
		radarBub.add(sb.new BubblePlace(id, errId, rx, ry, width, height));
	}

}
