/*
 * Draws one line of text in white with a fixed font, vertically centred, without filling a
 * background. Its size comes from the font metrics, which are taken at construction and again in
 * addNotify once the component has a peer. Calling setText recomputes the metrics and repaints.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

class SimpleTransparentLabel extends Component {
	private static final long serialVersionUID = -1911159167700401555L;
	private Font labelFont;
	private String text;
	private int line_height, line_ascent, max_width;
	private int topBottomMargin, leftRightMargin;

	Dimension offDimension;
	Image offImage;
	Graphics offGraphics;

	public SimpleTransparentLabel(String s, Font f) {
		labelFont = f;
		setText(s);
	}

	/**
	 * Recomputes the text metrics once the component has a peer.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		calc();
	}

	// Size is derived from the text metrics, with a fallback of 10 for empty dimensions.
	@Override
	public Dimension getMinimumSize() {
		// The margins are private and never assigned, so they stay 0. The width is the text width
		// and the height is the font's line height.
		Dimension d = new Dimension(max_width + leftRightMargin * 2, line_height + topBottomMargin * 2);
		if (d.width == 0)
			d.width = 10;
		if (d.height == 0)
			d.height = 10;
		return d;
	}

	@Override
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void setText(String s) {
		text = s;

		calc();
		repaint();
	}

	/**
	 * The metrics are only overwritten when getFontMetrics returns non-null; otherwise the
	 * previous values stay.
	 */
	private void calc() {
		FontMetrics fm = getFontMetrics(labelFont);
		if (fm != null) {
			line_height = fm.getHeight();
			line_ascent = fm.getAscent();
			max_width = fm.stringWidth(text);
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
		offImage = null;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Dimension d = getSize();
		g.setFont(labelFont);
		g.setColor(Color.white);
		// The baseline centres the line: a height of 30, a line height of 16 and an ascent of 12
		// give y = 12 + 7 = 19.
		g.drawString(text, leftRightMargin, line_ascent + (d.height - line_height) / 2);
	}

	@Override
	public void update(Graphics g) {
		// Paints without clearing first, so the parent's background stays visible under the text.
		paint(g);
	}

}
