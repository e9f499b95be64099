/*
 * Draws a rounded, glass-style push button and turns a press-and-release inside its rounded
 * outline into fired actions. The mouse handlers keep the pressed and hover flags and repaint only
 * when a flag changes. paint picks a tinted background by state, draws the centered text rows
 * clipped to the outline, then lays the foreground image over them. Both images are built from ten
 * shared piece images that initPics loads once for all buttons. They are cached in a static table
 * keyed by size, and by tint for the background, so buttons of equal size and color reuse one
 * image. doLayout splits and wraps the text into rows and sizes the button to fit them.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Klasse, die einen Button darstellt.
 */
public class Button extends BaseItem {
	/**
	 * True while the button is held down with the pointer inside its outline; paint then uses the
	 * full background color.
	 */
	protected boolean pressed = false;
	/**
	 * True while the pointer rests over the outline; it is cleared on exit and when the button is
	 * disabled.
	 */
	protected boolean hover = false;

	public String text = "";

	/**
	 * Zeilen des Buttons
	 */
	protected Vector rows = new Vector();
	protected Rectangle oldPr = new Rectangle(0, 0, 0, 0);

	/**
	 * Soll die Hintergrundfarbe gezeigt werden, auch wenn keine Pressung oder kein hover vorliegt?
	 */
	private boolean baseVisible = false;

	/**
	 * Indices into images and img_dimension, in the same order as the file names listed in
	 * initPics. The BG pieces build the tintable background, the H pieces the foreground of wide
	 * buttons and the V pieces the foreground of tall ones.
	 */
	static final int IMG_BUTTON_BG_BOTTOM = 0;
	static final int IMG_BUTTON_BG_LEFT = 1;
	static final int IMG_BUTTON_BG_RIGHT = 2;
	static final int IMG_BUTTON_BG_TOP = 3;
	static final int IMG_BUTTON_H_CENTER = 4;
	static final int IMG_BUTTON_H_LEFT = 5;
	static final int IMG_BUTTON_H_RIGHT = 6;
	static final int IMG_BUTTON_V_BOTTOM = 7;
	static final int IMG_BUTTON_V_CENTER = 8;
	static final int IMG_BUTTON_V_TOP = 9;

	/**
	 * Shared by all buttons: the piece images, their natural sizes, the tracker used to wait for
	 * loading, and the cache of composed images.
	 */
	protected static Image[] images;
	protected static Dimension[] img_dimension;
	protected static MediaTracker tracker;
	protected static Hashtable buttonImages;

	public Button(final BaseItemTool parent, final String name, final int x, final int y, final int width, final int height) {
		super(parent, name, x, y, width, height);
		initPics();
	}

	public Button(final BaseItemTool parent, final String name, final int x, final int y, final int width, final int height, final String text) {
		this(parent, name, x, y, width, height);
		setText(text);
	}

	/**
	 * Runs from every constructor but loads only once, since images stays set after the first
	 * call. It blocks in waitForAll until the pieces are loaded so img_dimension reads real sizes;
	 * an interrupt is swallowed and the sizes are read anyway.
	 */
	protected void initPics() {
		if (images != null)
			return;
		final String[] imageNames = new String[] { "bg_b.png", "bg_l.png", "bg_r.png", "bg_t.png", "h_c.png", "h_l.png", "h_r.png", "v_b.png", "v_c.png",
				"v_t.png" };
		tracker = new MediaTracker(parent.master);
		images = new Image[imageNames.length];
		img_dimension = new Dimension[imageNames.length];
		buttonImages = new Hashtable();

		for (int i = 0; i < imageNames.length; i++) {
			images[i] = loc.getImage2("basePics/glassButton", imageNames[i]);
			tracker.addImage(images[i], 0);
		}
		try {
			tracker.waitForAll();
		} catch (final Exception e) {
		}
		for (int i = 0; i < imageNames.length; i++) {
			tracker.removeImage(images[i], 0);
			// Each piece is taken off the tracker once loaded, so the later waitForAll in
			// getBackgroundImage waits only for the image added there.
			img_dimension[i] = new Dimension(images[i].getWidth(null), images[i].getHeight(null));
		}
	}

	@Override
	public void notifyMouseDown(final MouseEvent e, final int x, final int y) {
		super.notifyMouseDown(e, x, y);
		// A press counts only when the base handler has set mouseDown, the point lies inside the
		// rounded outline and the event is not consumed.
		pressed = mouseDown && isOver(x, y) && !e.isConsumed();
		parent.repaint();
	}

	@Override
	public void notifyMouseDrag(final MouseEvent e, final int x, final int y) {
		super.notifyMouseDrag(e, x, y);
		final boolean oldPressed = pressed;
		// Dragging out of the outline drops the pressed look and dragging back in restores it,
		// without firing anything; it repaints only on change.
		pressed = mouseDown && isOver(x, y);
		if (oldPressed != pressed)
			parent.repaint();
	}

	@Override
	public void notifyMouseMove(final MouseEvent e, final int x, final int y) {
		super.notifyMouseMove(e, x, y);
		final boolean oldHover = hover;
		hover = isOver(x, y) && !e.isConsumed();
		if (hover != oldHover)
			parent.repaint();
	}

	@Override
	public void notifyMouseUp(final MouseEvent e, final int x, final int y) {
		// The click test reads mouseDown before the base handler is called, and fires only for an
		// enabled button released inside the outline.
		if (mouseDown && enabled && isOver(x, y) && !e.isConsumed()) {
			fireActions(x, y);
		}
		super.notifyMouseUp(e, x, y);
		final boolean oldPressed = pressed;
		// pressed is cleared on every release, wherever it happens.
		pressed = false;
		if (pressed != oldPressed)
			parent.repaint();
	}

	@Override
	public void notifyMouseExited(final MouseEvent e, final int x, final int y) {
		super.notifyMouseExited(e, x, y);
		// Repaints only if the hover highlight was showing.
		final boolean repaint = hover;
		hover = false;
		if (repaint)
			parent.repaint();
	}

	/**
	 * liegt der Punkt innerhalb einer runden Ellipse? darum wird der Punkt ueberprueft
	 */
	protected boolean isOver(final int x, final int y) {
		// Ellipsenbereich -> dia, wobei aktuell dia=min(Breite,Hoehe)
		final int dia = Math.min(rect.width, rect.height);
		// The corner arc diameter min(width, height) gives fully round ends: a 100x30 button is a
		// pill with 30-pixel semicircular ends, and a click in its square corners misses.
		final RoundRectangle2D r = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, dia, dia);
		return r.contains(x, y);
	}

	@Override
	public void paint(final Graphics g, int x, int y) {
		// Clears the flag that setText raises, marking the current state as drawn.
		viewStateChanged = false;

		// x and y arrive as the parent's offset and are shifted by the button's own position.
		x += rect.x;
		y += rect.y;
		if (enabled) {
			if (pressed) {
				// Hintergrund mit dunklerer Hintergrundfarbe
				g.drawImage(getBackgroundImage(backgroundColor), x, y, null);
			} else {
				// When idle and not forced visible, the button shows the neutral empty background.
				// Otherwise, on hover or after setVisibleBaseColor(true), it shows a fainter
				// version of the color.
				if (!hover && !baseVisible) {
					// normaler hintergrundzustand
					g.drawImage(getBackgroundImage(DEFAULT_EMPTY_BACKGROUND), x, y, null);

				} else {
					// Hintergrund mit normaler Hintergrundfarbe
					int rgba = backgroundColor.getRGB();
					// Alpha drops to about two thirds, divided before multiplying: 255 gives 85*2
					// = 170 and 100 gives 33*2 = 66. The RGB bits stay unchanged.
					int alpha = ((rgba >> 24) & 0xff) / 3 * 2;
					rgba = (rgba & 0xffffff) | (alpha << 24);
					g.drawImage(getBackgroundImage(new Color(rgba, true)), x, y, null);
				}
			}
		} else {
			// button ist disabled
			g.drawImage(getBackgroundImage(DEFAULT_DISABLE_BACKGROUND), x, y, null);
		}
		if (text != null) {
			// Text is clipped to the rounded outline, then cut down to the bounding box of the
			// caller's clip; the caller's clip is restored afterwards.
			final Shape oldClip = g.getClip();
			final int dia = Math.min(rect.width, rect.height);
			g.setClip(new RoundRectangle2D.Double(x, y, rect.width, rect.height, dia, dia));
			if (oldClip != null) {
				final Rectangle clipRect = oldClip.getBounds();
				g.clipRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
			}
			/* Jetzt den Text zeichnen */
			if (rows != null && rows.size() > 0) {
				g.setFont(font);
				final FontMetrics fm = g.getFontMetrics();
				final int lineHeight = fm.getAscent() + fm.getDescent();
				final int numRows = rows.size();
				// Centers the block of rows vertically. With height 30, one row, ascent 12 and
				// descent 3, lineHeight is 15 and the baseline lands at y + 15 - 7 + 12 = y + 20.
				int startY = (y + (rect.height / 2) - (numRows * lineHeight) / 2 + fm.getAscent());
				for (int i = 0; i < numRows; i++) {
					final String text = (String) rows.elementAt(i);
					// Each row is centered horizontally on its own width.
					final int tx = (x + rect.width / 2 - fm.stringWidth(text) / 2);
					final int ty = startY + i * lineHeight;
					drawString(g, tx, ty, getColor(), text, false);
				}
			}

			g.setClip(oldClip);
		}
		/* Vordergrundbild */
		g.drawImage(getForegroundImage(), x, y, null);
	}

	/**
	 * Changes only when the text differs. The whole text goes in as a single row, so newline
	 * splitting and wrapping wait for the next doLayout.
	 */
	public void setText(final String text) {
		if ((this.text == null) || (!this.text.equals(text))) {
			this.text = text;
			rows.clear();
			rows.add(text);
			viewStateChanged = true;
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Clearing hover here keeps a re-enabled button from showing a stale highlight before the
		// pointer moves again.
		if (!enabled)
			hover = false;
		super.setEnabled(enabled);
	}

	/**
	 * Gibt an, ob die Hintergrundfarbe gezeigt werden soll, auch wenn keine Pressuns oder kein hover vorliegt
	 */
	public void setVisibleBaseColor(final boolean baseVisible) {
		this.baseVisible = baseVisible;
	}

	/**
	 * Das blanke Image wird besorgt: in der Farbe angepaßt
	 */
	protected Image getBackgroundImage(final Color col) {
		// The key combines width, height and ARGB color, so each size and color pair is composed
		// once and shared by all buttons.
		final String key = new StringBuffer("bg_").append(rect.width).append("_").append(rect.height).append("_").append(col.getRGB()).toString();
		Image img = (Image) buttonImages.get(key);
		if (img == null) {
			img = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = ((BufferedImage) img).createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			// Skalierung wird ermittelt
			final double scale = (rect.width >= rect.height) ? ((double) rect.height / img_dimension[IMG_BUTTON_V_CENTER].width) : ((double) rect.width / img_dimension[IMG_BUTTON_H_CENTER].width);
			// Wide buttons get scaled left and right caps with a white fill between; tall ones get
			// top and bottom caps with the fill between. The white only marks opaque area for the
			// filter below.
			if (rect.width >= rect.height) {
				final int h = getScaledHeight(IMG_BUTTON_BG_LEFT, scale);
				final int w = rect.width;
				final int wl = getScaledWidth(IMG_BUTTON_BG_LEFT, scale);
				final int wr = getScaledWidth(IMG_BUTTON_BG_RIGHT, scale);
				final int wc = w - wl - wr;

				g.drawImage(images[IMG_BUTTON_BG_LEFT], 0, 0, wl, h, null);
				g.drawImage(images[IMG_BUTTON_BG_RIGHT], w - wr, 0, wr, h, null);
				g.setColor(Color.white);
				g.fillRect(wl, 0, wc, h);
			} else {
				final int w = getScaledWidth(IMG_BUTTON_BG_TOP, scale);
				final int h = rect.height;
				final int ht = getScaledHeight(IMG_BUTTON_BG_TOP, scale);
				final int hb = getScaledHeight(IMG_BUTTON_BG_BOTTOM, scale);
				final int hc = h - ht - hb;

				g.drawImage(images[IMG_BUTTON_BG_TOP], 0, 0, w, ht, null);
				g.drawImage(images[IMG_BUTTON_BG_BOTTOM], 0, h - hb, w, hb, null);
				g.setColor(Color.white);
				g.fillRect(0, ht, w, hc);
			}
			// The filter recolors each pixel with alpha of at least 0xC0 to the tint, with a
			// top-to-bottom gradient, and makes the rest transparent.
			img = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(img.getSource(), new BackgroundFilter(this, col.getRGB(), true)));
			// Waits for the filtered image to be fully produced before caching it, so paint draws
			// a complete image.
			try {
				tracker.addImage(img, 0);
				tracker.waitForAll();
				tracker.removeImage(img);
			} catch (final InterruptedException e) {
			}
			buttonImages.put(key, img);
		}
		return img;
	}

	protected Image getForegroundImage() {
		// The key holds only the size, because the foreground isn't tinted.
		final String key = new StringBuffer("fg_").append(rect.width).append("_").append(rect.height).toString();
		BufferedImage img = (BufferedImage) buttonImages.get(key);
		if (img == null) {
			img = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			final double scale = (rect.width >= rect.height) ? ((double) rect.height / img_dimension[IMG_BUTTON_V_CENTER].width) : ((double) rect.width / img_dimension[IMG_BUTTON_H_CENTER].width);
			// Three pieces stretch along the long side. The center piece fills whatever the two
			// scaled end pieces leave, so width 120 with 15-pixel ends gives a 90-pixel center.
			if (rect.width >= rect.height) {
				final int h = getScaledHeight(IMG_BUTTON_H_LEFT, scale);
				final int w = rect.width;
				final int wl = getScaledWidth(IMG_BUTTON_H_LEFT, scale);
				final int wr = getScaledWidth(IMG_BUTTON_H_RIGHT, scale);
				final int wc = w - wl - wr;
				g.drawImage(images[IMG_BUTTON_H_LEFT], 0, 0, wl, h, null);
				g.drawImage(images[IMG_BUTTON_H_CENTER], wl, 0, wc, h, null);
				g.drawImage(images[IMG_BUTTON_H_RIGHT], w - wr, 0, wr, h, null);
			} else {
				final int w = getScaledWidth(IMG_BUTTON_V_TOP, scale);
				final int h = rect.height;
				final int ht = getScaledHeight(IMG_BUTTON_V_TOP, scale);
				final int hb = getScaledHeight(IMG_BUTTON_V_BOTTOM, scale);
				final int hc = h - ht - hb;
				g.drawImage(images[IMG_BUTTON_V_TOP], 0, 0, w, ht, null);

				g.drawImage(images[IMG_BUTTON_V_CENTER], 0, ht, w, hc, null);
				g.drawImage(images[IMG_BUTTON_V_BOTTOM], 0, h - hb, w, hb, null);
			}
			buttonImages.put(key, img);
		}
		return img;
	}

	/**
	 * Truncates toward zero: a 20-pixel piece at scale 1.5 gives 30, and at scale 1.26 gives 25.
	 */
	protected int getScaledWidth(final int img, final double scale) {
		return (int) (img_dimension[img].width * scale);
	}

	protected int getScaledHeight(final int img, final double scale) {
		return (int) (img_dimension[img].height * scale);
	}

	@Override
	public void doLayout() {
		// Without text, the button gets a fixed 25x25 size.
		if (text == null || text.equals("")) {
			setSize(rect.x, rect.y, 25, 25);
			return;
		}
		rows.clear();
		final Graphics g = parent.master.getOffScreenGraphics();
		final FontMetrics fm = g.getFontMetrics(font);
		// Blank lines are dropped because StringTokenizer skips adjacent newlines; minRows counts
		// only the non-empty lines.
		final StringTokenizer st1 = new StringTokenizer(text, "\n");
		final int minRows = st1.countTokens();
		final int lineHeight = fm.getAscent() + fm.getDescent();
		String row;
		String tempRow;
		int maxWidth = 0;
		int width;
		while (st1.hasMoreTokens()) {
			row = st1.nextToken();
			// With a maximum width, each line is wrapped word by word. A row closes when the next
			// word would exceed maximumSize.width minus minRows*lineHeight + 10. With a maximum of
			// 200, one line and lineHeight 15, rows stay within 175 pixels.
			if (maximumSize != null && maximumSize.width > 0) {
				tempRow = "";
				StringTokenizer st2 = new StringTokenizer(row, " ");
				while (st2.hasMoreTokens()) {
					String word = st2.nextToken();
					if (fm.stringWidth(tempRow + word) > maximumSize.width - (minRows * lineHeight + 10)) {
						// A single word wider than the limit gets its own row and is never cut.
						if (tempRow.length() > 0) {
							tempRow = tempRow.trim();
							width = fm.stringWidth(tempRow);
							maxWidth = (maxWidth < width ? width : maxWidth);
							rows.add(tempRow);
							tempRow = word + " ";
						} else {
							width = fm.stringWidth(word);
							maxWidth = (maxWidth < width ? width : maxWidth);
							rows.add(word);
						}
					} else {
						tempRow += word + " ";
					}
					// After the last word, the pending row is flushed, trimmed of its trailing
					// space.
					if (!st2.hasMoreTokens() && tempRow.trim().length() > 0) {
						tempRow = tempRow.trim();
						width = fm.stringWidth(tempRow);
						maxWidth = (maxWidth < width ? width : maxWidth);
						rows.add(tempRow);
					}
				}
			} else {
				width = fm.stringWidth(row);
				maxWidth = (maxWidth < width ? width : maxWidth);
				rows.add(row);
			}
		}
		// Padding of rows*lineHeight + 10 goes on both axes. One 15-pixel row gives height 25 and
		// text width plus 25, leaving room for the round ends.
		setSize(rect.x, rect.y, maxWidth + (rows.size() * lineHeight + 10), rows.size() * lineHeight + 10);
	}

	/**
	 * Image filter that turns the composed white-and-cap background into the tinted one;
	 * getBackgroundImage builds it with the gradient on.
	 */
	static class BackgroundFilter extends RGBImageFilter {
		int col;
		int[][] gradient;
		int height, width, alpha;
		boolean withGradient;
		final Button button;

		public BackgroundFilter(final Button button, final int col) {
			this.button = button;
			alpha = 0;
			this.col = col;
			withGradient = false;
		}

		public BackgroundFilter(final Button button, final int col, final boolean gradient) {
			this.button = button;
			alpha = 0;
			this.col = col;
			withGradient = gradient;
		}

		/**
		 * Builds one RGB value per row, with each channel moving 40% of the way toward 255 over
		 * the full height. A channel of 100 has diff 62 (155*0.4) and gives 131 at half height.
		 * The alpha comes from col.
		 */
		protected void computeGradient() {
			gradient = new int[height][3];
			alpha = col & 0xff000000;
			int[] startCol;
			startCol = new int[] { (col >> 16) & 0xff, (col >> 8) & 0xff, col & 0xff };
			final int[] diffCol = new int[3];
			for (int i = 0; i < 3; i++)
				diffCol[i] = (int) (((255 - startCol[i]) * 0.4));

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < 3; j++) {
					gradient[i][j] = Math.min(255, (i >= 0 ? (startCol[j] + (diffCol[j] * (i - 0)) / height) : startCol[j])) << ((2 - j) * 8);
				}
			}
		}

		/**
		 * Stores the height that the image producer reports before delivering pixels;
		 * computeGradient needs it to size its table.
		 */
		@Override
		public void setDimensions(final int width, final int height) {
			super.setDimensions(width, height);
			this.width = width;
			this.height = height;
		}

		@Override
		public int filterRGB(final int x, final int y, final int rgb) {
			// Pixels below alpha 0xC0 (192) become fully transparent, which trims the soft edge of
			// the caps.
			if (((rgb >> 24) & 0xff) < 0xC0)
				return 0;
			if (withGradient) {
				// The gradient is built lazily on the first opaque pixel, once the height is
				// known.
				if (gradient == null)
					computeGradient();
				return alpha | gradient[y][0] | gradient[y][1] | gradient[y][2];
			}
			// Without the gradient, every opaque pixel takes the flat color as given.
			return col;
		}
	}
}
