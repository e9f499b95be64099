/*
 * Shows one image centred in a Swing panel and reports the image size as its minimum size and as a
 * lower bound for its preferred size.
 */
package de.daltatra.client.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {
	private static final long serialVersionUID = 8245164132481204161L;
	Image bg = null;

	public ImagePanel(Image bg) {
		this.bg = bg;
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		return new Dimension(
				Math.max(dim.width, bg.getWidth(null)),
				Math.max(dim.height, bg.getHeight(null)));
	}

	public Dimension getMinimumSize() {
		return new Dimension(bg.getWidth(null), bg.getHeight(null));
	}
	
	protected void paintComponent(Graphics g) {
		// A panel 300 pixels wide with a 100-pixel image draws it at x = 100; a smaller panel
		// gives a negative offset.
		g.drawImage(bg, (getWidth()-bg.getWidth(null))/2, (getHeight()-bg.getHeight(null))/2, this);
	}
}
