/*
 * Something that can be positioned near the pointer and painted.
 */
package de.daltatra.client.util.tooltips;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public interface Tooltip {
	public void paint(Graphics g);
	public void initParameter(Point mousePos,Dimension maxSize);
}
