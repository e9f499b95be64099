/*
 * A layout manager filling up to five border regions. Sides have a fixed width, and the center
 * height follows its width in a 610:392 ratio. Every layout or size query first runs calc, which
 * rewrites shared geometry fields from the container's insets and current size; the other methods
 * then read those fields.
 */
package de.daltatra.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;

public class TopLayout implements LayoutManager, LayoutManager2 {

	private static final long serialVersionUID = 7007041405686089933L;

	/**
	 * Fixed pixel width given to both the west and the east region.
	 */
	public static final int CITYDISPLAYWIDTH = 48;

	Client master;

	Component north = null;

	Component east = null;

	Component south = null;

	Component west = null;

	Component center = null;

	int x = 0;

	int y = 0;

	int width = 0;

	int height = 0;

	int northHeight = 0;

	int westWidth = 0;

	int southHeight = 0;

	int eastWidth = 0;

	int centerWidth = 0;

	int centerHeight = 0;

	public TopLayout(Client master) {
		this.master = master;
	}

	public void addLayoutComponent(String name, Component decor) {
		addLayoutComponent(decor, name);
	}

	/**
	 * North spans the top; west, center and east share one row of centerHeight; south takes the
	 * full width below.
	 */
	public void layoutContainer(Container target) {
		calc(target);
		if (north != null)
			north.setBounds(x, y, width, northHeight);
		if (east != null) {
			east.setBounds(x + width - eastWidth, y + northHeight, eastWidth,
					centerHeight);
		}
		if (south != null) {
			south.setBounds(x, y + northHeight + centerHeight, width,
					southHeight);
		}
		if (west != null)
			west.setBounds(x, y + northHeight, westWidth, centerHeight);
		if (center != null) {
			center.setBounds(x + westWidth, y + northHeight, centerWidth,
					centerHeight);
		}
	}

	public Dimension minimumLayoutSize(Container c) {
		calc(c);
		// The minimum assumes a 100 by 64 center, ignoring the aspect ratio.
		return new Dimension(westWidth + 100 + eastWidth, northHeight + 64
				+ southHeight);
	}

	/**
	 * This depends on the current container width, because calc derives centerWidth from it.
	 */
	public Dimension preferredLayoutSize(Container c) {
		calc(c);
		return new Dimension(westWidth + centerWidth + eastWidth, northHeight
				+ centerHeight + southHeight);
	}

	public void removeLayoutComponent(Component c) {
		if (c == north)
			north = null;
		else if (c == east)
			east = null;
		else if (c == south)
			south = null;
		else if (c == west)
			west = null;
		else if (c == center)
			center = null;
	}

	public void addLayoutComponent(Component c, Object position) {
		// A null constraint throws NullPointerException; adding to a filled region replaces the
		// stored component.
		if (position.equals("North"))
			north = c;
		else if (position.equals("East"))
			east = c;
		else if (position.equals("South"))
			south = c;
		else if (position.equals("West"))
			west = c;
		else if (position.equals("Center"))
			center = c;
		else {
			throw new IllegalArgumentException(
					"cannot add to layout: unknown constraint: " + position);
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.0F;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.0F;
	}

	public void invalidateLayout(Container target) {
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(2147483647, 2147483647);
	}

	protected void calc(Container c) {
		Insets insets = c.getInsets();
		x = insets.left;
		y = insets.top;
		width = c.getWidth() - insets.left - insets.right;
		height = c.getHeight() - insets.top - insets.bottom;
		northHeight = north == null ? 0 : north.getPreferredSize().height;
		westWidth = west == null ? 0 : CITYDISPLAYWIDTH;
		eastWidth = east == null ? 0 : CITYDISPLAYWIDTH;
		// E.g. width 800 with both sides gives a center of 704 by 452 (704*392/610); the center is
		// never narrower than 100, even in a smaller container.
		centerWidth = Math.max(100, width - westWidth - eastWidth);
		centerHeight = centerWidth * 392 / 610;
		// South gets only the leftover height, never negative.
		southHeight = south == null ? 0 : Math.max(0, height - northHeight
				- centerHeight);
	}

}
