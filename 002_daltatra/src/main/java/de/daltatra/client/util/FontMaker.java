package de.daltatra.client.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;

import javax.swing.ImageIcon;

/**
 * Writes text with a bitmap font. The font image holds the printable characters ' ' to '~' side
 * by side in cells of equal width. '|' starts a new line. With onBackground the text is written
 * centred on the background image set last. Without a loaded font image the text is written with
 * a plain font of the same height.
 */
public class FontMaker {
	static final int FIRST = 32, COUNT = 95;

	Image font, tinted;
	boolean onBackground;
	Image background;
	Color color = null;
	int zeilenAbstand = 2;

	public FontMaker(Image font, boolean onBackground) {
		// ImageIcon waits until the image is loaded, so its size is known.
		if (font != null)
			new ImageIcon(font);
		this.font = font;
		this.tinted = font;
		this.onBackground = onBackground;
	}

	public void setBackground(Image background) {
		if (background != null)
			new ImageIcon(background);
		this.background = background;
	}

	public void setColor(int r, int g, int b) {
		color = new Color(r, g, b);
		if (hasFont())
			tinted = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(font.getSource(),
					new ImageColorFilter(color.getRGB() & 0xffffff)));
		if (tinted != null)
			new ImageIcon(tinted);
	}

	public void setZeilenAbstand(int abstand) {
		zeilenAbstand = abstand;
	}

	boolean hasFont() {
		return font != null && font.getWidth(null) >= COUNT;
	}

	public Image createTextImage(String text) {
		String[] lines = text.split("\\|", -1);
		int cw = hasFont() ? font.getWidth(null) / COUNT : 8;
		int ch = hasFont() ? font.getHeight(null) : 12;
		int maxLen = 1;
		for (int i = 0; i < lines.length; i++)
			maxLen = Math.max(maxLen, lines[i].length());
		int tw = maxLen * cw, th = lines.length * ch + (lines.length - 1) * zeilenAbstand;
		int w = tw, h = th;
		boolean back = onBackground && background != null && background.getWidth(null) > 0;
		if (back) {
			w = Math.max(w, background.getWidth(null));
			h = Math.max(h, background.getHeight(null));
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if (back)
			g.drawImage(background, 0, 0, null);
		int ox = back ? (w - tw) / 2 : 0, oy = back ? (h - th) / 2 : 0;
		g.setColor(color != null ? color : Color.white);
		g.setFont(new Font("Monospaced", Font.PLAIN, ch));
		for (int l = 0; l < lines.length; l++) {
			int y = oy + l * (ch + zeilenAbstand);
			for (int i = 0; i < lines[l].length(); i++) {
				int c = lines[l].charAt(i) - FIRST;
				int x = ox + i * cw;
				if (c < 0 || c >= COUNT)
					continue;
				if (hasFont())
					g.drawImage(tinted, x, y, x + cw, y + ch, c * cw, 0, c * cw + cw, ch, null);
				else
					g.drawString(lines[l].substring(i, i + 1), x, y + ch - 2);
			}
		}
		g.dispose();
		return img;
	}
}
