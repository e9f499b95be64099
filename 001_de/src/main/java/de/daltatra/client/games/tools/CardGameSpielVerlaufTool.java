/*
 * Fixed 340 by 340 px panel holding one text area inset 10 px on every side, to which append adds
 * text; resized restores that inset after the panel's size changes.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.COWTextArea;

public class CardGameSpielVerlaufTool extends BaseTool {

	COWTextArea textArea = new COWTextArea();

	public CardGameSpielVerlaufTool(int x, int y) {
		super();
		this.x = x;
		this.y = y;
		width = 340;
		height = 340;
		textArea.setPlace(10, 10);
		textArea.setSize(width - 20, height - 20);
		textArea.setBackground(null);
		add(textArea);
	}

	public void append(String text) {
		textArea.append(text);
	}

	public void resized() {
		textArea.setPlace(10, 10);
		textArea.setSize(width - 20, height - 20);
	}

}
