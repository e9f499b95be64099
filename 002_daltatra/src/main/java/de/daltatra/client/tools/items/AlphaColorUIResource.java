/*
 * Marks a java.awt.Color as a Swing UIResource and passes three of Color's constructors straight
 * through, so colors built with an explicit alpha value or a packed RGBA int keep their
 * transparency.
 */
package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.color.ColorSpace;

import javax.swing.plaf.UIResource;

/**
 * Farbe mit Alpha-Kanal, die als UIResource markiert ist.
 */
class AlphaColorUIResource extends Color implements UIResource {

	private static final long serialVersionUID = 8192171659330282684L;
	public AlphaColorUIResource(ColorSpace cspace, float[] components, float alpha) {
		super(cspace, components, alpha);
	}
	public AlphaColorUIResource(int rgba, boolean hasalpha) {
		super(rgba, hasalpha);
	}
	public AlphaColorUIResource(int r, int g, int b, int a) {
		super(r, g, b, a);
	}
}
