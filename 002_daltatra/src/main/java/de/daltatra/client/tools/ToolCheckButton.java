/*
 * Draws a checkbox straight onto a Graphics at place shifted by (x, y): a 10-pixel white outline,
 * a darker-yellow filled square inside it when select is set, and the text to its right. click
 * only hit-tests place and leaves toggling to the caller.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class ToolCheckButton {
	boolean select = false;

	String text = "";

	Rectangle place = new Rectangle(0, 0, 0, 0);

	public ToolCheckButton(String t, Rectangle r) {
		place = r;
		text = t;
	}

	public boolean click(int x, int y) {
		if (place.contains(x, y)) {
			return true;
		}
		return false;
	}

	public void draw(Graphics backG, int x, int y) {
		backG.setColor(Color.yellow.darker());
		if (select)
			backG.fill3DRect(x + place.x + 1, y + place.y + 1, 9, 9, true);
		backG.setColor(Color.white);
		backG.drawRect(x + place.x, y + place.y, 10, 10);
		backG.drawString(text, x + place.x + 14, y + place.y + 9);
	}
}
