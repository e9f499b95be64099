/*
 * Draws vertical scrollbars from a shared image set: scrollImg[0] is the thumb strip, and 1 and 2
 * are the up and down arrows. The static array must be filled before any scrollbar using this UI
 * is laid out or painted. Both arrow buttons come from createIncreaseButton, so the direction
 * depends only on orientation, and horizontal arrows are rejected.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Angepasstes BasicScrollBarUI für vertikale Scrollbars
 */

class InternalFrameVerticalScrollbarUI extends BasicScrollBarUI {
	static Image[] scrollImg;

	public InternalFrameVerticalScrollbarUI() {
	}

	protected JButton createDecreaseButton(int orientation) {
		return createIncreaseButton(orientation);
	}

	/**
	 * The bar width is taken from the thumb image.
	 */
	public Dimension getPreferredSize(JComponent c) {
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL)
			return new Dimension(scrollImg[0].getWidth(null), c.getHeight());
		else
			// Horizontal
			return new Dimension(c.getWidth(), scrollImg[0].getHeight(null));
	}

	protected JButton createIncreaseButton(int orientation) {
		switch (orientation) {
		case SwingConstants.EAST:
			throw new IllegalArgumentException("Horizontale Scrollbar nicht möglich");
		case SwingConstants.NORTH:
			return new InternalFrameArrowButton(new ImageIcon(scrollImg[1]));
		case SwingConstants.SOUTH:
			return new InternalFrameArrowButton(new ImageIcon(scrollImg[2]));
		case SwingConstants.WEST:
			throw new IllegalArgumentException("Horizontale Scrollbar nicht möglich");
		}
		throw new IllegalArgumentException("Ungültiger Wert für ScrollBarButton");
	}

	protected Dimension getMaximumThumbSize() {
		return new Dimension(scrollImg[0].getWidth(null), Integer.MAX_VALUE);
	}

	protected Dimension getMinimumThumbSize() {
		return new Dimension(scrollImg[0].getWidth(null), 6);
	}

	/**
	 * Builds the thumb from parts of the strip image. The middle is tiled from source rows 34
	 * onward in chunks of up to 140 px, so a height of 300 is drawn as 140, 140 and 20. Then 3 px
	 * caps are taken from the image's top and bottom rows, and a 10 px grip from rows 15 to 25 is
	 * centred once the thumb is at least 14 px tall.
	 */
	protected void paintThumb(Graphics g, JComponent c, Rectangle bounds) {
		if (bounds == null || !scrollbar.isEnabled())
			return;

		Image bar = scrollImg[0];
		g.translate(bounds.x, bounds.y);

		// Dynamischer Mittelteil
		for (int i = 0; i < bounds.height; i += 140) {
			int nh = (i + 140) <= bounds.height ? 140
					: (bounds.height - i);
			g.drawImage(bar, 0, i, bounds.width, i + nh, 0, 34, bounds.width,
					34 + nh, null);
		}

		// Anfang
		g.drawImage(bar, 0, 0, bounds.width, 3, 0, 0, bounds.width, 3, null);

		// Ende
		g.drawImage(bar, 0, bounds.height - 3, bounds.width, bounds.height, 0,
				bar.getHeight(null) - 3, bounds.width, bar.getHeight(null),
				null);

		// Mittelstrich nur ab 14 Pixel Thumbhöhe
		if (bounds.height >= 14)
			g.drawImage(bar, 0, bounds.height / 2 - 5, bounds.width,
					bounds.height / 2 + 5, 0, 15, bounds.width, 25, null);

		g.translate(-bounds.x, -bounds.y);
	}

	protected void paintTrack(Graphics g, JComponent c, Rectangle bounds) {
		g.translate(bounds.x, bounds.y);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, bounds.width, bounds.height);
		g.setColor(new Color(100, 100, 100, 10));
		// Each translucent rectangle runs from column i to the right edge, so column j is covered
		// j+1 times and the track darkens gradually from left to right.
		for(int i=0;i<bounds.width; i++)
			g.fillRect(i, 0, bounds.width-i, bounds.height);
		g.translate(-bounds.x, -bounds.y);
	}
}
