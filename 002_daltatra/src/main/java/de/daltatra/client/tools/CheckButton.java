/*
 * Draws a labelled check box whose place is relative to the draw offset. The inner box is filled
 * when select is set.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class CheckButton {
	boolean select = false;

	String text = "";

	Rectangle place = new Rectangle(0, 0, 0, 0);

	public CheckButton(String t, Rectangle r) {
		place = r;
		text = t;
	}

	/**
	 * Tests against place without any draw offset, so callers pass coordinates relative to that
	 * offset.
	 */
	public boolean click(int x, int y) {
		if (place.contains(x, y))
			return true;
		else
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
