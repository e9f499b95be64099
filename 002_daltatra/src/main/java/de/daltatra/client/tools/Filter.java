/*
 * Draws a filter entry as a red box followed by its label.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Graphics;

class Filter {
	String text;

	Selector parm;

	public Filter(String t, Selector p) {
		this.text = t;
		this.parm = p;
	}

	public void draw(Graphics g, int x, int y) {
		String di = text;
		// The label is cut before the first "[", so "Name[x]" shows as "Name".
		if (di.indexOf("[") > -1)
			di = di.substring(0, di.indexOf("["));
		g.setColor(Color.red);
		g.fill3DRect(x + 1, y + 1, 10, 10, true);
		g.setColor(Color.white);
		g.drawRect(x, y, 11, 11);
		g.drawString(di, x + 4 + 12, y + 10);

		// An optional Selector draws over the entry, and drawAfter gives it a second pass.
		if (parm != null)
			parm.drawSelector(g, x, y);
	}

	public void drawAfter(Graphics g, int x, int y) {
		if (parm != null)
			parm.drawSelectorAfter(g, x, y);
	}
}
