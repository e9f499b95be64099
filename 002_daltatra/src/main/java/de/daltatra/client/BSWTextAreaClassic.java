/*
 * Shows chat lines on an AWT canvas, drawn off-screen and then copied to the screen, with a drawn
 * scroll bar and row selection. Each appended string is one row in text; recalc scrolls to the
 * bottom so the newest row stays visible. The inner Scroll keeps the vertical extent and offset in
 * hMax and hPos and the horizontal ones in vMax and vPos, and paint, getRow and the mouse handlers
 * all read them. A mouse press either grabs the scroll thumb or starts a selection, a drag moves
 * the thumb or extends the selection, and a release copies the selected rows to the system
 * clipboard.
 */
package de.daltatra.client;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Rudimentaere Implementierung der Klasse BSWTextArea auf Basis von 
 * java.awt.Canvas.
 */

class BSWTextAreaClassic extends Canvas implements BSWTextArea,ClipboardOwner {
 	private static final long serialVersionUID = 3403418410137602954L;
    /**
     * Canvas size in pixels as last passed to sizeChange; scrolling and painting use these, not
     * getSize.
     */
    int width;
	int height;
	public static int bswStyle = 0;

	/**
	 * The window part a text area sits in: the enclosing CollectionPanel or TellFrame, or null.
	 */
	static Component getMatchingParent(Component c) {
		// Stops at the nearest ancestor of either kind; if the top of the hierarchy is reached, c
		// becomes null.
		while (c != null && !(c instanceof CollectionPanel) && !(c instanceof TellFrame))
			c = c.getParent();
		return c;
	}

	public BSWTextAreaClassic() {
		// A resize remakes the off-screen image at the new size before repainting; otherwise paint
		// would keep drawing into the old image.
		addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentResized(ComponentEvent e) {
				sizeChange(getSize());
				repaint();
			}

			public void componentShown(ComponentEvent e) {
			}
		});
		// The listeners forward to the old-style mouseDown, mouseDrag and mouseUp handlers,
		// passing a null Event that those handlers never read.
		addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				mouseDown(null, e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				mouseUp(null, e.getX(), e.getY());

			}

		});

		addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
				mouseDrag(null, e.getX(), e.getY());
			}

			public void mouseMoved(MouseEvent e) {
			}

		});
	}
	
    public void lostOwnership( Clipboard aClipboard, Transferable aContents){
    }

    /**
    * Place a String on the clipboard, and make this class the
    * owner of the Clipboard's contents.
    */
    public void setClipboardContents( String aString ){
      StringSelection stringSelection = new StringSelection( aString );
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // Passing this as owner means lostOwnership is called when another program puts something on
      // the clipboard.
      clipboard.setContents( stringSelection, this );
    }


    /**
    * Get the String residing on the clipboard.
    *
    * @return any text found on the Clipboard; if none found, return an
    * empty String.
    */
    public String getClipboardContents() {
      String result = "";
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      Transferable contents = clipboard.getContents(null);
      boolean hasTransferableText =
        (contents != null) &&
        contents.isDataFlavorSupported(DataFlavor.stringFlavor)
      ;
      if ( hasTransferableText ) {
        try {
          result = (String)contents.getTransferData(DataFlavor.stringFlavor);
        }
        catch (UnsupportedFlavorException ex){
           System.out.println(ex);
        }
        catch (IOException ex) {
          System.out.println(ex);
        }
      }
      return result;
    }


    /**
     * One String per display row; the index is the row number used by getRow, the selection fields
     * and paint.
     */
    Vector text = new Vector();

	public void createNew(Client cl,String t,int w,int h) {
		design[0]= null;
		text.addElement(t);
		// w and h count 12-pixel units, so createNew(cl, t, 40, 10) asks for 480 by 120 pixels.
		setSize(w * 12, h * 12);
        // AWT's createImage returns null while the canvas is not displayable; paint then draws
        // nothing until sizeChange makes an image.
        bgImg = createImage(10,10);
	}
	Image bgImg = createImage(10, 10);
	Graphics backG;

	/**
	 * The old image is flushed and backG disposed and cleared, so the next paint takes a Graphics
	 * from the new image.
	 */
	public void sizeChange(Dimension d) {
		System.out.println("Removeing image");
		if (bgImg != null) {
			bgImg.flush();
			if (backG != null) backG.dispose(); 
			backG = null;
			bgImg = createImage(d.width, d.height);
		} else
			bgImg = createImage(d.width, d.height);
		width = d.width;
		height = d.height;
		hScr.r = new Rectangle(5, 5, 12, height - 40);
		hScr.r = new Rectangle(5, 5, width/2, height/2);
	}

	public void setEditable(boolean e) {
	}

	public String getText() {
		String t = (text.size() > 0 ? (String) text.get(0) : "");
		for (int i = 1; i < text.size(); i++)
			t += "\n" + ((String) text.get(i));
		return t;
	}

	public void setText(String t) {
		// The selection and both scroll extents are reset; StringTokenizer drops empty tokens, so
		// blank lines in t add no rows.
		text.removeAllElements();
		selRowStart = -1;
		selRowEnd = -1;
		hScr.hMax = 0;
		hScr.vMax = 0;
		StringTokenizer st = new StringTokenizer(t, "\n");
		while (st.hasMoreTokens())
			append(st.nextToken());
	}

	public void appendText(String t) {
		append(t);

	}

	public void append(String t) {
		// vMax holds the widest row plus 8 pixels, the horizontal extent; it grows only while
		// backG exists, so rows appended before the first paint are not measured.
		if (backG != null)
			hScr.vMax = (((backG.getFontMetrics().stringWidth(t) + 8) > hScr.vMax) ? backG.getFontMetrics().stringWidth(
					t) + 8 : hScr.vMax);
		text.addElement(t);
		recalc();
		repaint();
	}

	Image[] design = new Image[4];

	int yPos = 0;

	/**
	 * Puts the view at the last row: with lineHeight 12 and 30 rows, hMax is 360 and a 200-pixel
	 * canvas gets hPos 160; a negative result is clamped to 0 in drawScroll.
	 */
	public void recalc() {
		hScr.hMax = (lineHeight * text.size());
		hScr.hPos = hScr.hMax - height;
	}

	public boolean mouseUp(Event e, int x, int y) {
		String select = "";
		// Copies the selected rows whole, one after another, ignoring the character positions used
		// for the highlight.
		if (selRowStart > -1 && selRowEnd >= selRowStart) {
			for (int i = selRowStart; i <= selRowEnd; i++)
				select += (String) text.elementAt(i);
			setClipboardContents(select);
			return true;
		}
		return true;
	}

	public boolean mouseDrag(Event e, int x, int y) {
		// A drag that started on the scroll thumb only scrolls; otherwise it moves the selection
		// end to the row under the mouse.
		if (hScr.dragScroll(x, y))
			return true;
		if (selRowStart > -1) {
			int li = getRow(x, y);
			selRowEnd = -1;
			if (li > -1 && li >= selRowEnd) {
				selRowEnd = li;
				selPosEnd = getPos(x, y);
			}
			if (selRowEnd != -1) repaint();
		}
		return true;
	}

	public boolean mouseDown(Event e, int x, int y) {
		// A press on the thumb does not touch the selection; anywhere else the old selection is
		// cleared and, over a row, a new one starts.
		if (hScr.clickScroll(x, y))
			return true;
		selRowStart = -1;
		selRowEnd = -1;
		int li = getRow(x, y);
		System.out.println("MouseDown in Row:" + li);
		if (li > -1) {
			selRowStart = li;
			selPosStart = getPos(x, y);
		}
		return true;
	}

	/**
	 * Placeholder until the first paint reads the real height from the font metrics.
	 */
	int lineHeight = 12;

	/**
	 * The selection fields use -1 for none; rows start and end are inclusive indices into text.
	 */
	int selRowStart = -1;

	int selRowEnd = -1;

	int selPosStart = -1;

	int selPosEnd = -1;

	Scroll hScr = new Scroll();

	int left = 4;

	/**
	 * Returns the first character index whose prefix width plus left reaches x, so x at 3 gives 0;
	 * -1 if x lies past the row's end, no row is hit or nothing has been painted yet.
	 */
	public int getPos(int x, int y) {
		int li = getRow(x, y);
		if (li == -1)
			return -1;
		String txt = (String) text.elementAt(li);
		if (backG == null)
			return -1;
		for (int i = 0; i < txt.length(); i++) {
			if (backG.getFontMetrics().stringWidth(txt.substring(0, i)) + left >= x)
				return i;
		}
		return -1;
	}

	public int getRow(int x, int y) {
		// With hPos 160 and lineHeight 12 the search starts at row 13, which covers y from -4 to
		// 8, so y of 5 returns 13.
		int stLi = hScr.hPos / lineHeight;
		if (stLi < 0)
			stLi = 0;
		System.out.println("StartRow:" + stLi + "," + (stLi * lineHeight - hScr.hPos));
		for (int i = stLi; i < text.size(); i++) {
			if (y > i * lineHeight - hScr.hPos && y <= (i + 1) * lineHeight - hScr.hPos) {
				return i;
			}
		}
		return -1;
	}

	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * The track rectangle r is set each paint to a 10-pixel strip at the right edge.
	 */
	class Scroll {
		Color bgCol = new Color(0, 0, 255, 128);

		Color fgCol = new Color(255, 255, 0, 128);

		Rectangle r;

		int hMin;

		int hMax;

		int hPos;

		int hClickD;

		int hClickDy;

		int vMin;

		int vMax;

		int vPos;

		int vClickD;

		int vClickDy;

		boolean horizontal;

		boolean vertical;

		Scroll() {
			r = new Rectangle(5, 5, 12, height - 40);
			hMin = 0;
			hMax = 500;
			hPos = 0;
			hClickD = -1;
			hClickDy = -1;
			vMin = 0;
			vMax = 200;
			vPos = 0;
			vClickD = -1;
			vClickDy = -1;
			horizontal = true;
			vertical = true;
		}

		public boolean clickScroll(int mx, int my) {
			int x = r.x;
			int y = r.y;
			int w = r.width;
			int h = r.height;
			// The thumb is scaled from view to content size: height 200, track 196 and hMax 360
			// give a thumb of 108 pixels at 87 for hPos 160.
			int scrSizeY = hMax > 0 ? (height * h) / hMax : h;
			int scrPosY = hMax > 0 ? (hPos * h) / hMax : 0;
			int scrSizeX = vMax > 0 ? (width * w) / vMax : w;
			int scrPosX = vMax > 0 ? (vPos * w) / vMax : 0;
			if (horizontal == false) {
				scrPosX = 2;
				scrSizeX = w - 4;
			}
			if (vertical == false) {
				scrPosY = 2;
				scrSizeY = h - 4;
			}
			hClickD = -1;
			hClickDy = -1;
			vClickD = -1;
			vClickDy = -1;
			// Only a press inside the thumb counts; the offset of the press within the thumb is
			// kept so dragging does not make the thumb jump.
			if (mx > x + scrPosX && mx < x + scrPosX + scrSizeX && my > y + scrPosY && my < y + scrPosY + scrSizeY) {
				if (vertical) {
					hClickD = my - scrPosY;
					hClickDy = my;
				}
				if (horizontal) {
					vClickD = mx - scrPosX;
					vClickDy = mx;
				}
				return true;
			}
			return false;
		}

		public boolean dragScroll(int mx, int my) {
			int w = r.width;
			int h = r.height;
			if (hClickD > -1) {
				// Turns the thumb top back into a content offset, then clamps it so the view ends
				// at hMax and never starts below 0.
				hPos = ((my - hClickD) * hMax) / h;
				if (hPos + height > hMax)
					hPos = hMax - height;
				if (hPos < 0)
					hPos = 0;
				repaint();
			}
			if (vClickD > -1) {
				vPos = ((mx - vClickD) * vMax) / w;
				if (vPos + width > vMax)
					vPos = vMax - width;
				if (vPos < 0)
					vPos = 0;
				repaint();
			}
			if (vClickD > -1 || hClickD > -1)
				return true;
			else
				return false;
		}

		public void drawScroll(Graphics g) {
			int x = r.x;
			int y = r.y;
			int w = r.width;
			int h = r.height;
			// Clamping here also corrects offsets left out of range by recalc or a shrinking text.
			if (hPos + height > hMax)
				hPos = hMax - height;
			if (hPos < 0)
				hPos = 0;
			if (vPos + width > vMax)
				vPos = vMax - width;
			if (vPos < 0)
				vPos = 0;
			// When content fits in both directions no bar is drawn at all.
			if (vertical && height > hMax && horizontal && width > vMax)
				return;
			g.setColor(shadow);
			if (design[0] != null)
				g.drawImage(design[0], x, y, x + w, y + h, 0, 0, w, 100, null);
			g.fillRect(x, y, w, h);
			g.setColor(new Color(128, 128, 128, 64));
			int scrSizeY = hMax > 0 ? (height * h) / hMax : h;
			int scrPosY = hMax > 0 ? (hPos * h) / hMax : 0;
			int scrSizeX = vMax > 0 ? (width * w) / vMax : w;
			int scrPosX = vMax > 0 ? (vPos * w) / vMax : 0;
			if (horizontal == false || horizontal && width > vMax) {
				scrPosX = 1;
				scrSizeX = w - 2;
			}
			if (vertical == false || vertical && height > hMax) {
				scrPosY = 1;
				scrSizeY = h - 2;
			}
			System.out.println("" + (x + scrPosX) + "," + (y + scrPosY) + "," + scrSizeX + "," + scrSizeY);
			if (design[0] != null)
				g.drawImage(design[0], x + scrPosX, y + scrPosY, x + scrPosX + scrSizeX, y + scrPosY + scrSizeY, 0, 0,
						12, 100, null);
			else
				g.fillRect(x + scrPosX, y + scrPosY, scrSizeX, scrSizeY);
			g.fill3DRect(x + scrPosX, y + scrPosY, scrSizeX, scrSizeY, true);
		}

	} ;

	Color shadow = new Color(0, 0, 0, 64);

	public void paint(Graphics gd) {
		// The image's Graphics is made once and reused; it stays null until an image exists.
		if (backG == null) {
			if (bgImg == null)
				return;
			backG = bgImg.getGraphics();
			backG.setFont(getFont());
		}

		// Row height follows the current font, so rows, hit tests and scrolling all use the same
		// spacing.
		lineHeight = gd.getFontMetrics().getHeight();
		int lineAsc = gd.getFontMetrics().getAscent();
		Graphics g = backG;

		g.setColor(getBackground());
		if (design[0] == null)
		{
			g.fillRect(0, 0, width, height);
		}
		else
		{
			g.drawImage(design[0], 0, 0, width, height, null);
		}

		g.setColor(getForeground());
		// Rows above the view are skipped; rows below it are still drawn and fall outside the
		// image.
		int stLi = hScr.hPos / lineHeight;
		if (stLi < 0)
			stLi = 0;
		for (int i = stLi; i < text.size(); i++) {
			String txt = (String) text.elementAt(i);
			g.setColor(getForeground());
			if (i >= selRowStart && i <= selRowEnd) {
				int sOff = left;
				int sEnd = backG.getFontMetrics().stringWidth(txt) + left;
				if (i == selRowStart && selPosStart > -1)
					sOff = backG.getFontMetrics().stringWidth(txt.substring(0, selPosStart)) + left;
				if (i == selRowEnd && selPosEnd > -1)
					sEnd = backG.getFontMetrics().stringWidth(txt.substring(0, selPosEnd)) + left;
				g.setColor(Color.yellow);
				// The -2 shift matches the text baseline shift below, so the highlight lines up
				// with the row's glyphs.
				g.fillRect(sOff, i * lineHeight - hScr.hPos - 2, sEnd - sOff, lineHeight);
				g.setColor(getBackground());
			}
			g.setColor(shadow);
			// A translucent copy one pixel right and down gives the text a shadow before the text
			// itself is drawn.
			g.drawString(txt, left + 1 - hScr.vPos, i * lineHeight - hScr.hPos + 1 + lineAsc - 2);
			g.setColor(getForeground());
			g.drawString(txt, left - hScr.vPos, i * lineHeight - hScr.hPos + lineAsc - 2);
		}
		hScr.r.x = width - 12;
		hScr.r.y = 2;
		hScr.r.width = 10;
		hScr.r.height = height - 4;
		hScr.drawScroll(g);
		

        g.setColor(Color.gray.brighter());
		g.draw3DRect(0,0,width-1,height-1,false);
		g.setColor(Color.gray);
		g.draw3DRect(1,1,width-3,height-3,false);
		
		
        // The finished off-screen image is copied in one step.
        gd.drawImage(bgImg,0,0,this);
	}
}
