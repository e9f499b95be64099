/*
 * Renders the "Vermoegen" tab into a 150-pixel-wide image over tv.baseImg[9]. It draws eight
 * right-aligned values ending at x 146, in rows 36 pixels apart starting at y 28.
 */
package de.daltatra.client.boards;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Reiter "Vermoegen"
 */
class VermoegenReiter extends Reiter
{
	public VermoegenReiter(TerrainView tv)
	{
		create(tv);
	}

	/**
	 * Reiter neu zeichnen
	 * 
	 * @param tv
	 *            TerrainView
	 */
	public void create(TerrainView tv)
	{
		img = tv.master.createImage(150, tv.baseImg[9].getHeight(null));
		Graphics back = img.getGraphics();
		back.drawImage(tv.baseImg[9], 0, 0, null);
		back.setFont(tv.nameFont);
		for (int i = 0; i < 8; i++)
		{
			String st;
			// Row 0 shows rohstoffe[7]/cityInfos[2]; any later row i shows rohstoffe[i-1], so row
			// 3 shows rohstoffe[2] at y 136.
			if (i > 0)
				st = "" + tv.rohstoffe[i - 1];
			else
				st = "" + tv.rohstoffe[7] + "/" + tv.cityInfos[2];
			tv.drawBorderdString(back, tv.textCol, Color.black, st, 146
					- back.getFontMetrics().stringWidth(st), 28 + i * 36);
			back.setColor(Color.black);
			back.drawString(st, 146 - back.getFontMetrics().stringWidth(st)
					+ 1, 28 + i * 36 + 1);
			back.setColor(tv.textCol);
			back
					.drawString(st, 146 - back.getFontMetrics().stringWidth(st),
							28 + i * 36);
		}
	}

	/**
	 * @see Reiter#getBubbleHelp()
	 */
	public String getBubbleHelp()
	{
		return "Vermögen der Stadt";
	}
}
