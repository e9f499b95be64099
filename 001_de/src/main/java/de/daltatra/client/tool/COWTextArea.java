/*
 * A scrollable multi-line text view that keeps one String per line, draws through an off-screen
 * image and lets the user mark a range with the mouse. hScr is set up as the vertical bar and its
 * H values (position, maximum, size) hold the pixel row offset, while vScr is the horizontal bar
 * whose V values hold the column offset. append and setText add lines, grow the widest-line extent
 * and, through recalc, scroll to the bottom. The mouse handlers and getSelectedText share the four
 * sel fields, and getRow and getPos map pointer coordinates with the same offsets that paint uses.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.util.ImageStore;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.StringTokenizer;
import java.util.Vector;

public class COWTextArea extends BaseTool {

	public static int bswStyle = 0;

	/**
	 * One String per displayed line, in order; getRow and paint index it directly.
	 */
	Vector text = new Vector();

	Image bgImg = null;

	Graphics backG;

	Image[] design = new Image[4];

	int yPos = 0;

	/**
	 * Left text margin in pixels, added before the horizontal scroll offset is subtracted.
	 */
	int left = 4;

	/**
	 * Starts at 12 but paint replaces it with the current font height, so row hit-testing before
	 * the first paint uses 12.
	 */
	int lineHeight = 12;

	/**
	 * Selection anchor (row and character index) and end; -1 marks an unset value.
	 */
	int selRowStart = -1, selRowEnd = -1, selPosStart = -1, selPosEnd = -1;

	ScrollTool hScr = new ScrollTool();

	ScrollTool vScr = new ScrollTool();

	public COWTextArea() {
		add(hScr);
		add(vScr);

		// hScr becomes the vertical bar and vScr the horizontal one; the rest of the class uses
		// hScr's H values for rows and vScr's V values for columns.
		hScr.horizontal = false;
		hScr.vertical = true;
		vScr.horizontal = true;
		vScr.vertical = false;
		hScr.active = true;
		vScr.active = true;
	}

	public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
	}
	
	public void mouseWheel(int mx, int my, int notches) {
		hScr.mouseWheel(mx, my, notches*2);
	}
	
	public String getSelectedText() {
		String ret = "";
		// Middle rows are collected first, each ending in "\n", then wrapped with the tail of the
		// start row and the head of the end row; e.g. rows 2..4 give row 2 from selPosStart, "\n",
		// row 3, "\n", then row 4 up to selPosEnd.
		if (selRowStart > -1 && selPosStart > -1 && selRowEnd > -1 && selPosEnd > -1) {
			for (int i = selRowStart + 1; i < selRowEnd; i++) {
				String txt = (String) text.elementAt(i);
				ret += txt + "\n";
			}
			String txt = (String) text.elementAt(selRowStart);
			String txtPost = (String) text.elementAt(selRowEnd);

			// Within one row the two positions may come in either order, so min and max are used.
			if (selRowStart == selRowEnd) {
				return txt.substring(Math.min(selPosStart, selPosEnd), Math.max(selPosStart, selPosEnd));
			}
			ret = txt.substring(selPosStart) + "\n" + ret
					+ txtPost.substring(0, selPosEnd);
		}

		return ret;
	}

	public void setClipboardContents(String aString) {
	}

	public String getClipboardContents() {
		return "";
	}

	public void setSize(int w, int h) {
		// Twelve pixels are kept free on the right and bottom for the 13-pixel scroll bars placed
		// below.
		width = w - 12;
		height = h - 12;

		sizeChange(new Dimension(w - 12, h - 12));
		hScr.setPlace(w - 10, 0, 13, h - 11);
		vScr.setPlace(0, h - 11, w - 10, 13);
	}

	public void sizeChange(Dimension d) {
		// The back buffer is replaced at the new size; backG is disposed and cleared so paint
		// takes a fresh Graphics.
		if (bgImg != null) {
			bgImg.flush();
			if (backG != null)
				backG.dispose();
			backG = null;
			bgImg = ImageStore.createImage(d.width, d.height);
		} else
			bgImg = ImageStore.createImage(d.width, d.height);

		width = d.width;
		height = d.height;

		vScr.setVSize(width);
		hScr.setVSize(width);

		vScr.setHSize(height);
		hScr.setHSize(height);
	}

	public void setEditable(boolean editable) {
	}

	public void setText(String t) {
		text.removeAllElements();

		vScr.setVSize(width);
		vScr.setVMax(0);

		hScr.setHSize(height);
		hScr.setHMax(0);

		// StringTokenizer skips empty tokens, so blank lines in t are dropped.
		StringTokenizer st = new StringTokenizer(t, "\n");
		while (st.hasMoreTokens())
			append(st.nextToken());
	}
   public void appendText(String t) {
	   append(t);
	}
   
	public void append(String t) {
		if (t == null)
			return;

		Graphics dummyG = Client.getDummy();
		// The horizontal maximum only grows: it becomes this line's pixel width plus 8 when that
		// exceeds the current maximum, and stays as is when no dummy Graphics or metrics exist.
		if (dummyG != null && dummyG.getFontMetrics() != null && vScr != null)
			vScr.setVMax(dummyG.getFontMetrics().stringWidth(t) + 8 > vScr.getVMax() ? (dummyG
					.getFontMetrics().stringWidth(t) + 8)
					: vScr.getVMax());

		text.addElement(t);
		recalc();

		validate();
	}

	public void recalc() {
		vScr.setVSize(width);
		hScr.setHSize(height);
		// Example: 20 lines of height 12 give a maximum of 240; with a 100-pixel view the position
		// becomes 140, showing the last lines. When the text fits, the requested position is
		// negative, and getRow and paint ignore the offset then.
		hScr.setHMax(lineHeight * text.size());
		hScr.setHPos(hScr.hMax - height);
	}

	/**
	 * Joins every selected row in full, without separators or column limits, and passes the result
	 * to setClipboardContents.
	 */
	public void mouseUp(int x, int y) {
		String select = "";
		if (selRowStart > -1 && selRowEnd >= selRowStart) {
			for (int i = selRowStart; i <= selRowEnd; i++) {
				select += (String) text.elementAt(i);
			}
			setClipboardContents(select);
			return;
		}
	}

	public boolean mouseDrag(int x, int y) {
		if (selRowStart > -1) {
			int li = getRow(x, y);
			// The end is reset on each drag, so with selRowEnd at -1 the second test only needs a
			// valid row and the end follows the row under the pointer.
			selRowEnd = -1;

			if (li > -1 && li >= selRowEnd) {
				selRowEnd = li;
				selPosEnd = getPos(x, y);
			}
			if (selRowEnd != -1) {
				validate();
			}
		}
		return false;
	}

	public void mouseDown(int x, int y) {
		selRowStart = -1;
		selRowEnd = -1;

		int li = getRow(x, y);
		System.out.println("MouseDown in Row:" + li);
		if (li > -1) {
			selRowStart = li;
			selPosStart = getPos(x, y);
		}
	}

	/**
	 * Returns the first index whose prefix width plus the margin, less the horizontal scroll
	 * offset, reaches x. It never returns
	 * txt.length(), and it returns -1 before the first paint because backG is still null.
	 */
	public int getPos(int x, int y) {
		int li = getRow(x, y);
		if (li == -1)
			return -1;

		String txt = (String) text.elementAt(li);
		if (backG == null)
			return -1;
		// Example: with left 4 and no horizontal scroll, x = 4 returns 0, because the empty prefix
		// measures 0 and 0 + 4 reaches 4.
		for (int i = 0; i < txt.length(); i++)
			if (backG.getFontMetrics().stringWidth(txt.substring(0, i)) + left - vScr.getVPos() >= x)
				return i;

		return -1;
	}

	public int getRow(int x, int y) {
		// The first candidate row is the vertical offset divided by the line height, clamped to 0.
		int stLi = hScr.getHPos() / lineHeight;
		if (stLi < 0)
			stLi = 0;
		System.out.println("StartRow:" + stLi + ","
				+ (stLi * lineHeight - hScr.hPos));
		int hScrPos = hScr.getHPos();
		// When all lines fit, the offset is ignored so the text stays at the top, as in paint.
		if (text.size() * lineHeight < height)
			hScrPos = 0;
		for (int i = stLi; i < text.size(); i++) {
			// Row i covers y in (i*lineHeight - offset, (i+1)*lineHeight - offset]; e.g. height
			// 12, offset 24 and y 5 give row 2.
			if (y > (i * lineHeight - hScrPos)
					&& y <= ((i + 1) * lineHeight - hScrPos)) {
				return i;
			}
		}
		return -1;
	}

	public void setActive(boolean act) {
		vScr.setActive(act);
		hScr.setActive(act);
		super.setActive(act);

	}

	public boolean isMultiLayer() {
		return false;
	}

	public void paint(Graphics gd) {
		if (Tools.getDrawLayer() == 1)
			return;

		// The back buffer is recreated at the current size on every paint.
		if (bgImg != null) {
			bgImg.flush();
			if (backG != null)
				backG.dispose();
			backG = null;
			bgImg = ImageStore.createImage(width, height);
		} else
			bgImg = ImageStore.createImage(width, height);

		if (backG == null) {
			if (bgImg == null)
				return;
			backG = bgImg.getGraphics();
		}

		// lineHeight follows the target's font, and getRow then works with this value.
		lineHeight = gd.getFontMetrics().getHeight();
		int lineAsc = gd.getFontMetrics().getAscent();

		Graphics g = backG;

		if (getBackground() != null) {
			g.setColor(getBackground());
			// design[0], when set, is stretched over the area in place of the flat fill.
			if (design[0] == null) {
				g.fillRect(0, 0, width, height);
			} else {
				g.drawImage(design[0], 0, 0, width, height, null);
			}
		}

		g.setColor(getForeground());

		int stLi = hScr.getHPos() / lineHeight;
		if (stLi < 0)
			stLi = 0;

		int hScrPos = hScr.getHPos();
		if (text.size() * lineHeight < height) {
			hScrPos = 0;
		}
		for (int i = stLi; i < text.size(); i++) {
			String txt = (String) text.elementAt(i);

			g.setColor(getForeground());
			// Rows in the selection are highlighted from selPosStart on the start row and up to
			// selPosEnd on the end row, otherwise across the whole text width.
			if (i >= selRowStart && i <= selRowEnd) {
				int sOff = left, sEnd = backG.getFontMetrics().stringWidth(txt)
						+ left;

				if (i == selRowStart && selPosStart > -1)
					sOff = backG.getFontMetrics().stringWidth(
							txt.substring(0, selPosStart))
							+ left;

				if (i == selRowEnd && selPosEnd > -1)
					sEnd = backG.getFontMetrics().stringWidth(
							txt.substring(0, selPosEnd))
							+ left;

				g.setColor(Tools.shadowCol);
				// Highlight and text share the same -2 shift and both subtract the horizontal
				// scroll and the row offset, so the box sits behind the glyphs.
				g.fillRect(sOff - vScr.getVPos(), i * lineHeight - hScrPos
						- 2, sEnd - sOff, lineHeight);

			}
			g.setColor(getForeground());
			g.drawString(txt, left - vScr.getVPos(), i * lineHeight - hScrPos
					+ lineAsc - 2);
		}

		gd.drawImage(bgImg, 0, 0, null);
	}
}
