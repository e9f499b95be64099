/*
 * Base for the card game dialogs. It holds the board sb, forwards button presses to the board, and
 * tracks which registered bubble place is under the mouse. When the hovered place changes, the
 * board's bubbleCard is updated and the info bubble is moved. A right-click can make the large
 * bubble appear at once. setCardGameBoard must be called before the mouse handlers run, since they
 * use sb directly.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.games.boards.CardGameBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;

import java.awt.event.MouseEvent;
import java.util.Vector;

public class CardGameBaseTool extends DialogTool {

	protected CardGameBoard sb;

	public Vector<CardGameBoard.BubblePlace> radarBub = new Vector<CardGameBoard.BubblePlace>();

	public CardGameBaseTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void setCardGameBoard(CardGameBoard sb) {
		this.sb = sb;
		// Runs after sb is set so subclasses can read board texts in their setText override.
		setText();
	}

	public void setText() {

	}

	@Override
    public void buttonPressed(BaseTool button) {
		if (sb != null)
			sb.buttonPressed((TextButtonTool) button);
	}

	@Override
    public boolean mouseMove(int x, int y) {
		if (sb != null)
			sb.lastMove = System.currentTimeMillis();
		int oldBubbleCard = sb.bubbleCard;
		sb.bubbleCard = -1;
		// When places overlap the last matching one wins; leaving all places sets bubbleCard to
		// -1.
		for (CardGameBoard.BubblePlace bp : radarBub) {
			if (bp.contains(x, y)) {
				sb.bubbleCard = bp.getId();
			}
		}
		if (sb.bubbleCard != oldBubbleCard) {
			sb.bubbleInfo.setActive(false);
			sb.bubbleInfo.toFront();
			// Puts the bubble 50px inside the dialog's right edge, at the cursor's height in the
			// master's coordinates.
			sb.bubbleInfo.setPlace(this.x + width - 50 - sb.bubbleInfo.width, y
					+ this.y);
			master.repaint();
		}
		return false;
	}

	public void mouseDown(int x, int y) {
		if (ListenerManager.currentEvent.getButton() == MouseEvent.BUTTON3)
			if (sb.bubbleSleeper == Integer.MAX_VALUE) {
				sb.lastMove = 0; // sofort grosse bubble anzeige
				master.repaint();
			}
	}

	protected void addBubbleInfo(int id, int errId, int rx, int ry) {
		// Default bubble area is 170x170.
		radarBub.add(sb.new BubblePlace(id, errId, rx, ry, 170, 170));
	}

	protected void addBubbleInfo(int id, int errId, int rx, int ry, int width,
			int height) {
		radarBub.add(sb.new BubblePlace(id, errId, rx, ry, width, height));
	}

}
