/*
 * Canvas that draws a notification panel: a frame, the user's photo, the name and one localized
 * line, sliding up from its bottom edge and back down. The animation advances only through the
 * overridden repaint, which a driver thread calls once per step. paint places everything at an
 * offset derived from currentSizeUp.
 */
package de.daltatra.client.vampire;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

public class VampireWatchPopup extends Canvas
{

	private static final long serialVersionUID = -1759400469981857909L;
	private Image imgPhoto;
	private Image imgCadre;

	private int numPass = 0;

	private int sizeUp;
	private int currentSizeUp = 0;

	private float nbSecondInfo = (float) 1.7;

	private int totalPass;

	private int inc;

	private String label;

	public int getNumPass()
	{
		return numPass;
	}

	public int getTotalPass()
	{
		return totalPass;
	}

	public VampireWatchPopup(VampireUser user)
	{
		super();

		sizeUp = 116;
		inc = 1;
		// With sizeUp 116 and inc 1 this gives 2*116 + 170 = 402 passes. Passes 0–115 grow the
		// panel, the next 170 hold it, and 286–401 shrink it; at 10 ms per pass that is about 4 s.
		totalPass = 2 * sizeUp / inc + (int) (100 * nbSecondInfo) * inc;

		imgCadre = Vampire.img.getImage("info.gif");
		imgPhoto = Vampire.img.getImage2Local(".", user.getPicture());
		label = user.getName();
		// Fixed width of 201 and a height of sizeUp; the frame image is drawn into this area.
		this.setSize(201, sizeUp);

	}

	/*
	 * Advances the slide animation by one step: slides in, stays, then slides
	 * out; only repaints while the visible height changes.
	 */
	public void repaint()
	{
		boolean draw = false;
		if ((numPass >= 0) && (numPass < sizeUp))
		{
			currentSizeUp = currentSizeUp + inc;
			draw = true;
		}
		// The threshold is 402 - 116 = 286, above the last growing pass of 115, so the two
		// branches never run in the same step. Between them the size stays at 116 and nothing is
		// repainted.
		if (numPass >= (totalPass - sizeUp))
		{
			currentSizeUp = currentSizeUp - inc;
			draw = true;
		}
		if (draw)
		{
			super.repaint();
		}
		// numPass advances even when nothing is drawn; the driver thread's loop ends on this
		// count.
		numPass = numPass + inc;

	}

	public void paint(Graphics g)
	{

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// top is 116 when currentSizeUp is 0 (the panel is fully below the canvas) and 0 at full
		// height; every element is offset by top so it all slides together.
		int top = sizeUp - this.currentSizeUp;
		g2d.drawImage(imgCadre, 0, top, null);

		g2d.drawImage(imgPhoto, 10, top + 25, null);

		g2d.setColor(Color.BLACK);

		g2d.setFont(Vampire.str.loc.getFontLocal("bigFont"));
		g2d.drawString(label, 85, top + 50);

		g2d.setFont(Vampire.str.loc.getFontLocal("defaultFont"));
		// Draws the first entry of Vampire.str.wp below the name, in the default font.
		g2d.drawString(Vampire.str.wp[0], 85, top + 70);

	}
}
