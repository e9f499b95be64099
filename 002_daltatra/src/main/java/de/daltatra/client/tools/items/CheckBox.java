/*
 * Draws a check box as a small square left of a multi-line label, and flips its selection when a
 * press and a release both land inside the square. paint recomputes clickRect on every call, and
 * the mouse handlers test against it, so hit testing follows the last paint. doLayout splits the
 * text on newlines, wraps it to the maximum width if one is set, and sizes the item between its
 * minimum and maximum sizes. setText only splits on newlines.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Klasse, die eine CheckBox darstellt
 */

public class CheckBox extends BaseItem {

	public String text = "";

	protected boolean selected = false;
	/**
	 * Square of the box in paint coordinates; paint sets it and the mouse handlers read it.
	 */
	protected Rectangle clickRect = new Rectangle(0, 0, 0, 0);
	protected Vector rows = new Vector();

	public CheckBox(final BaseItemTool parent, final String name, final int x, final int y, final int width, final int height, final String text, final boolean selected) {
		this(parent, name, x, y, width, height, text);
		this.selected = selected;
	}

	public CheckBox(final BaseItemTool parent, final String name, final int x, final int y, final int width, final int height, final String text) {
		super(parent, name, x, y, width, height);
		setText(text);
		borderColor = DEFAULT_BORDER;
	}

	public CheckBox(final BaseItemTool parent, final String name, final int x, final int y, final int width, final int height) {
		super(parent, name, x, y, width, height);
		setText("");
		borderColor = DEFAULT_BORDER;
	}

	/**
	 * Blank lines are dropped because StringTokenizer skips adjacent newlines; no wrapping happens
	 * until doLayout.
	 */
	public void setText(final String text) {
		this.text = text;
		rows.clear();
		final StringTokenizer st = new StringTokenizer(text, "\n");
		while (st.hasMoreTokens()) {
			rows.add(st.nextToken());
		}
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Fires actions with -1, -1 only when the value changes; it doesn't repaint.
	 */
	public void setSelected(final boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			fireActions(-1, -1);
		}
	}

	@Override
	public void paint(final Graphics g, final int x, final int y) {
		g.setFont(font);
		final FontMetrics fm = g.getFontMetrics();
		final Rectangle pr = getPaintRect(x, y);
		// One extra pixel in each direction keeps the right and bottom edges from drawRect, drawn
		// at x + width, inside the clip.
		setClip(g, pr.x, pr.y, pr.width + 1, pr.height + 1);
		// The box side is ascent minus 3, capped at 12: ascent 13 gives 10 and ascent 20 gives 12.
		final int boxSize = Math.min(fm.getAscent() - 3, 12);
		// Centers the box against the text block: two rows of lineHeight 16 with a box of 10 put
		// it 16 - 5 = 11 below the top.
		final int top = rows.size() * (fm.getAscent() + fm.getDescent()) / 2 - boxSize / 2;
		clickRect.x = pr.x;
		clickRect.y = pr.y + top;
		clickRect.width = boxSize;
		clickRect.height = boxSize;
		if (enabled) {
			g.setColor(selected ? backgroundColor : DEFAULT_EMPTY_BACKGROUND);
		} else {
			// A disabled selected box is translucent white or light gray depending on useNew; an
			// unselected one takes the disabled background.
			g.setColor(selected ? (useNew ? new Color(255, 255, 255, 200) : Color.lightGray) : DEFAULT_DISABLE_BACKGROUND);
		}
		g.fillRect(clickRect.x, clickRect.y, clickRect.width, clickRect.height);

		g.setColor(borderColor);
		g.drawRect(clickRect.x, clickRect.y, clickRect.width, clickRect.height);

		/*
		 * 3D-Rand, damit sich die ausgewählte Box abhebt
		 */
		if (useNew && selected) {
			// The bevel colors swap while mouseDown holds, so the box looks pushed in during a
			// press.
			g.setColor(mouseDown ? DEFAULT_EMPTY_BACKGROUND : DEFAULT_DISABLE_BACKGROUND);
			g.drawLine(clickRect.x + 1, clickRect.y + 1, clickRect.x + 1, clickRect.y + clickRect.height - 1);
			g.drawLine(clickRect.x + 1, clickRect.y + 1, clickRect.x + clickRect.width - 1, clickRect.y + 1);

			g.setColor(mouseDown ? DEFAULT_DISABLE_BACKGROUND : DEFAULT_EMPTY_BACKGROUND);
			g.drawLine(clickRect.x + 1, clickRect.y + clickRect.height - 1, clickRect.x + clickRect.width - 1, clickRect.y + clickRect.height - 1);
			g.drawLine(clickRect.x + clickRect.width - 1, clickRect.y + 1, clickRect.x + clickRect.width - 1, clickRect.y + clickRect.height - 1);
		}

		int aktY = pr.y + fm.getAscent();
		final int lineHeight = fm.getAscent() + fm.getDescent();
		for (int i = 0; i < rows.size(); i++) {
			final String t = (String) rows.elementAt(i);
			// Each row is drawn twice: first one pixel right and down in the empty background
			// color as a shadow, then in the text color.
			g.setColor(DEFAULT_EMPTY_BACKGROUND);
			g.drawString(t, pr.x + boxSize + 5, aktY + 1);
			g.setColor(getColor());
			g.drawString(t, pr.x + boxSize + 4, aktY);
			aktY += lineHeight;
		}
		resetClip(g);
	}

	@Override
	public void notifyMouseDown(final MouseEvent e, final int x, final int y) {
		// Tests the event's own coordinates rather than x and y, and doesn't call the base
		// handler.
		mouseDown = !e.isConsumed() && clickRect.contains(e.getX(), e.getY());
	}

	@Override
	public void notifyMouseUp(final MouseEvent e, final int x, final int y) {
		final boolean oldSel = selected;
		if (mouseDown && clickRect.contains(e.getX(), e.getY()) && !e.isConsumed()) {
			selected = !selected;
			fireActions(x, y);
		}
		// Repaints when the selection flipped or a press was pending. mouseDown is cleared only
		// here, which ends the pushed-in bevel.
		if (oldSel != selected || mouseDown) {
			mouseDown = false;
			parent.repaint();
		}
	}

	@Override
	public void doLayout() {
		final Graphics g = parent.master.getOffScreenGraphics();
		final FontMetrics fm = g.getFontMetrics(font);
		final int boxSize = Math.min(fm.getAscent() - 3, 12);
		int width = 0;
		int maxWidth = 0;
		String row;
		String tempRow;
		// Without text, the minimum size is used if set; otherwise the size is the box plus one
		// pixel by one line height plus one.
		if (text == null || text.length() == 0) {
			if (minimumSize != null)
				setSize(rect.x, rect.y, minimumSize.width, minimumSize.height);
			else
				setSize(rect.x, rect.y, boxSize + 1, fm.getAscent() + fm.getDescent() + 1);
		} else {
			rows.clear();
			final StringTokenizer st1 = new StringTokenizer(text, "\n");
			final int lineHeight = fm.getAscent() + fm.getDescent();
			while (st1.hasMoreTokens()) {
				row = st1.nextToken();
				if (maximumSize != null && maximumSize.width > 0) {
					tempRow = "";
					StringTokenizer st2 = new StringTokenizer(row, " ");
					while (st2.hasMoreTokens()) {
						String word = st2.nextToken();
						// The wrap limit counts the box and its 5-pixel gap, so each row's width
						// includes them; a word wider than the limit still gets its own row.
						if (fm.stringWidth(tempRow + word) + boxSize + 5 > maximumSize.width) {
							if (tempRow.length() > 0) {
								tempRow = tempRow.trim();
								width = fm.stringWidth(tempRow) + boxSize + 5;
								maxWidth = (maxWidth < width ? width : maxWidth);
								rows.add(tempRow);
								tempRow = word + " ";
							} else {
								width = fm.stringWidth(word) + boxSize + 5;
								maxWidth = (maxWidth < width ? width : maxWidth);
								rows.add(word);
							}
						} else {
							tempRow += word + " ";
						}
						if (!st2.hasMoreTokens() && tempRow.trim().length() > 0) {
							tempRow = tempRow.trim();
							width = fm.stringWidth(tempRow) + boxSize + 5;
							maxWidth = (maxWidth < width ? width : maxWidth);
							rows.add(tempRow);
						}
					}
				} else {
					width = fm.stringWidth(row) + boxSize + 5;
					maxWidth = (maxWidth < width ? width : maxWidth);
					rows.add(row);
				}
			}
			// Height is at least the box. Clamping to the maximum comes before the minimum, so a
			// set minimum wins: 3 rows of 15 give 45, a maximum of 40 cuts that to 40, and a
			// minimum of 50 raises it to 50.
			int height = Math.max(rows.size() * lineHeight, boxSize);
			if (maximumSize != null) {
				if (height > maximumSize.height && maximumSize.height > 0)
					height = maximumSize.height;
				if (maxWidth > maximumSize.width && maximumSize.width > 0)
					maxWidth = maximumSize.width;
			}

			if (minimumSize != null) {
				if (height < minimumSize.height && minimumSize.height > 0)
					height = minimumSize.height;
				if (maxWidth < minimumSize.width && minimumSize.width > 0)
					maxWidth = minimumSize.width;
			}
			setSize(rect.x, rect.y, maxWidth, height);
		}
	}
}
