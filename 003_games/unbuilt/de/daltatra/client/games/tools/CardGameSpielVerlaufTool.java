/*
 * A fixed 340 by 340 panel holding one text area, inset 10 pixels on each side, which append adds
 * text to.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.COWTextArea;

public class CardGameSpielVerlaufTool extends BaseTool {


	COWTextArea textArea = new COWTextArea();

	public CardGameSpielVerlaufTool(int x, int y) {

		this.x = x;
		this.y = y;
		width = 340;
		height = 340;

		textArea.setPlace(10, 10);
		textArea.setSize(width - 20, height - 20);
		textArea.setBackground(null);

		add(textArea);
	}

	public void append(String str) {

		textArea.append(str);

	}

	/**
	 * Re-applies the inset so the area stays 20 pixels smaller than the panel after a size change.
	 */
	public void resized() {
		textArea.setPlace(10, 10);
		textArea.setSize(width - 20, height - 20);
	}
}
