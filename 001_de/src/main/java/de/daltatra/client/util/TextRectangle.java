/*
 * Lays out and paints a word-wrapped text block whose string carries inline tags between '§'
 * marks: F for a font given as name,style,size, C for a hex RGB colour, L with a URL to open a
 * link and a bare L to close it, and br for a line break. setText and the other setters run
 * parseVariables, then layoutText, which wraps bare URLs into link tags (tagLinks), strips the
 * tags into plainText plus a sorted tag list (filterTag), and inserts br tags wherever measured
 * width (getStrWidth) overflows. paint and the mouse methods all walk that same tag list through
 * drawAll, which either draws each segment or hit-tests it. Layout only runs once both a rectangle
 * and a Graphics are set. keyDown edits a one-line input and feeds it back through setText.
 */
package de.daltatra.client.util;

import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.Tools;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Textfeld mit Zeilenumbruch, eingebetteten Font-, Farb- und Link-Tags sowie
 * optionalem Hintergrundbild
 */
public class TextRectangle {
	/**
	 * Shared by every instance; parseVariables looks {$key} placeholders up here.
	 */
	public static Hashtable variables = new Hashtable();
	static {
		variables.put("name", "PlayerOne");
		variables.put("home", "Sampletown");
	}

	Font recFont = ImageStore.norm12Font;

	Graphics g = null;
	String text = "";

	String txtArray[] = new String[0];
	Image eckBild = null;

	public Rectangle orgRect;
	public Rectangle rect;
	Rectangle baseRect;
	boolean layouted = false;

	public boolean sprechblase = false;

	Color dWhi = new Color(255, 255, 255, 128);
	Color dBla = new Color(0, 0, 0, 128);

	boolean centered = false;
	/**
	 * Schatten Farbe
	 */
	public Color shadowCol = new Color(0, 0, 0, 70);

	/**
	 * Schrift Farbe
	 */
	public final Color fontColor = new Color(0x382505);
	Color textBorderCol = null;
	Color bgCol = new Color(210, 210, 255);
	Color borderCol = new Color(0, 0, 255);
	Color borderCol2 = new Color(0, 0, 255);
	Color textCol = Tools.fontColor;
	int minWidth = 10;

	/**
	 * Replaces each {$key} with its value from variables, scanning from fr so that inserted text
	 * is never rescanned. For example, "Hi {$name}!" finds st=3 and ent=9, looks up "name", and
	 * continues after the substituted value.
	 */
	public String parseVariables(String inp) {
		int fr = 0;
		while (inp.indexOf("{$", fr) > -1) {
			int st = inp.indexOf("{$", fr);
			int ent = inp.indexOf("}", st);
			int en = inp.indexOf(" ", st);
			// A placeholder counts only if its closing brace comes before the next space, so "{$a
			// b}" is left untouched.
			if (ent > -1 && (en == -1 || en > ent)) {
				String variableName = inp.substring(st + 2, ent);
				String varValue = (String) variables.get(variableName);
				String front = inp.substring(0, st) + varValue;
				fr = front.length();
				inp = front + inp.substring(ent + 1);
			} else {
				// Steps past this "{$" so the while loop cannot find the same match forever.
				fr = st + 3;
			}
		}
		return inp;
	}

	/**
	 * Splits st into the lines that layout would give at width w, using the off-screen graphics
	 * for measuring. Tags are dropped from the returned lines. On any exception it prints the
	 * trace and returns null.
	 */
	public static String[] getTextArray(String st, Font f, int w) {
		String[] txtArray = (String[]) null;
		if (st != null)
			try {
				TextRectangle t = new TextRectangle();
				Rectangle rect = new Rectangle(100, 100, w, 45);
				Client.master.getOffScreenGraphics().getFontMetrics(f);
				// Rect and font are set before the graphics, because setGraphics is the call that
				// first triggers layoutText.
				t.setRect(rect);
				t.setFont(f);
				t.setGraphics(Client.master.getOffScreenGraphics());
				t.setText(st);
				txtArray = new String[t.lines];
				int c = 0;
				int lc = 0;
				String line = "";
				String te = t.plainText;
				// Text between tags is gathered into the current line; each br or final E tag
				// closes it. There is one entry per line, so the count matches t.lines, which is
				// one more than the number of br tags.
				for (int i = 0; i < t.tagListCount; i++) {
					String ret = te.substring(lc, t.tagListPos[i]);
					lc = t.tagListPos[i];
					line = line + ret;
					String tag = t.tagListTag[i];
					if (tag.equalsIgnoreCase("br")
							|| tag.equalsIgnoreCase("E")) {
						txtArray[c++] = line;
						line = "";
					}
				}
				return txtArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return txtArray;
	}

	public boolean isLayouted() {
		return layouted;
	}

	/**
	 * Setzt ein Hintergrund Image
	 *
	 * @param image
	 */
	public void setBaseImage(Image image) {
		eckBild = image;
		// The image box is padded by 5 px each way; layoutText narrows every line whose top lies
		// within baseRect.height by baseRect.width.
		if (image != null)
			baseRect = new Rectangle(0, 0, image.getWidth(null) + 5,
					image.getHeight(null) + 5);
		else
			baseRect = null;
		layoutText();
	}

	/**
	 * Setzt den Text
	 *
	 * @param t
	 */
	public void setText(String t) {
		text = parseVariables(t);
		layoutText();
	}

	/**
	 * Lets callers write tags with '%' as the delimiter, so "%br%" becomes "§br§".
	 */
	public void setTextPercent(String newText) {
		text = parseVariables(newText.replace('%', '§'));
		layoutText();
	}

	/**
	 * Setzt das Rechteckt
	 *
	 * @param rectangle
	 */
	public void setRect(Rectangle rectangle) {
		// Only the clone in orgRect keeps the original size: rect is the caller's own object, and
		// layoutText overwrites its height.
		orgRect = (Rectangle) rectangle.clone();
		rect = rectangle;
		if (!layouted) {
			layoutText();
		}
	}

	/**
	 * Setzt die Farben
	 *
	 * @param background
	 * @param border
	 */
	public void setColor(Color background, Color border, Color tc) {
		bgCol = background;
		borderCol = border;
		textCol = tc;
	}

	/**
	 * Setzt die Farben
	 *
	 * @param background
	 * @param border1
	 * @param border2
	 */
	public void setColor(Color background, Color border1, Color border2,
			Color tc) {
		bgCol = background;
		borderCol = border1;
		borderCol2 = border2;
		textCol = tc;
	}

	/**
	 * Setzt den Font für den Text (wird dann an den Anfang des Textes gesetzt)
	 *
	 * @param f
	 */
	public void setFont(Font f) {
		// The base font is also stored in the font table, under a key that starts with F like a
		// font tag. The text is not laid out again here.
		fonts.put("FbaseFont", f);
		recFont = f;
	}

	public void setGraphics(Graphics graphics) {
		g = graphics;
		if (!layouted) {
			layoutText();
		}
	}

	public Graphics getGraphics() {
		return g;
	}

	public String getText() {
		return text;
	}

	public Font getFont() {
		return (Font) fonts.get("FbaseFont");
	}

	/**
	 * Gives lines times the base-font line height, but never less than the padded image height. If
	 * the text is not laid out yet, it first lays out using Client.baG.
	 */
	public int getHeight() {
		int ret = 0;
		if (layouted) {
			ret = lines * maxLineHeight;
		} else {
			g = Client.baG;
			layoutText();
			if (layouted) {
				ret = lines * maxLineHeight;
			}
		}
		if (baseRect != null && baseRect.height > ret)
			ret = baseRect.height;
		return ret;
	}

	int tagListCount = 0;
	/**
	 * These arrays are kept sorted by position in plainText. filterTag fills them from index 0,
	 * and insertTag adds to them and doubles their size when they are full.
	 */
	int tagListPos[] = new int[50];
	String tagListTag[] = new String[50];
	Hashtable fonts = new Hashtable();

	/**
	 * Removes every §tag§ from in and records each tag with its offset in the result. For example,
	 * "a§Cff0000§b" gives "ab" with tag Cff0000 at offset 1. After 45 tags the rest of the input
	 * is appended unchanged.
	 */
	public String filterTag(String in) {
		String ret = "";
		int pos, c;
		pos = 0;
		c = 0;
		while ((pos = in.indexOf("§")) > -1 && c < 45) {
			ret += in.substring(0, pos);
			tagListPos[c] = ret.length();
			in = in.substring(pos + 1);
			pos = in.indexOf("§");
			// If a tag is never closed, the text from the opening '§' onward is dropped, and only
			// the tags found so far are kept.
			if (pos == -1) {
				System.err.println("Error in Tag: " + in);
				tagListCount = c;
				return ret.replace('§', '?');
			}
			String tag = in.substring(0, pos);
			tagListTag[c++] = tag;
			// The full tag string, such as "FArial,bold,12", is the key in fonts. Any style other
			// than bold is plain, and the size must parse as an int.
			if (tag.startsWith("F")) {
				// Fence,bold,12
				String[] parts = tag.substring(1).split(",");
				fonts.put(tag, new Font(parts[0], parts[1]
						.equalsIgnoreCase("bold") ? Font.BOLD : Font.PLAIN,
						Integer.parseInt(parts[2])));
			}
			in = in.substring(pos + 1);
		}
		ret += in;
		tagListCount = c;
		return ret;
	}

	/**
	 * Fügt ein Tag an der gewünschten Stelle ein
	 *
	 * @param pos
	 */
	public void insertTag(String tag, int pos) {
		// po ends up after every tag at or before pos, so a new tag follows any existing tags at
		// the same offset. For example, with tags at offsets [3,7], inserting at 5 gives po=1 and
		// then [3,5,7].
		int po = 0;
		for (int i = 0; i < tagListCount; i++) {
			if (pos >= tagListPos[i]) {
				po = i + 1;
			} else {
				break;
			}
		}
		// The shift below writes up to index tagListCount+1, so one slot beyond the count must
		// already exist.
		if (tagListCount + 1 >= tagListPos.length) {
			tagListPos = Arrays.copyOf(tagListPos, tagListPos.length * 2);
			tagListTag = Arrays.copyOf(tagListTag, tagListTag.length * 2);
		}
		for (int i = tagListCount; i >= po; i--) {
			tagListPos[i + 1] = tagListPos[i];
			tagListTag[i + 1] = tagListTag[i];
		}
		tagListPos[po] = pos;

		tagListTag[po] = tag;
		tagListCount++;
	}

	/**
	 * Counts br tags at or before pos, which gives the zero-based line that holds offset pos.
	 */
	public int inLine(int pos) {
		int c = 0;
		for (int i = 0; i < tagListCount; i++) {
			if (tagListPos[i] <= pos && tagListTag[i].equalsIgnoreCase("br")) {
				c++;
			}
		}
		return c;
	}

	/**
	 * Lieferet die Stringbreite vom wobei das aktuell gewählte Tag beachtet
	 * wird Gibt -1 bei einem <br> zurück
	 *
	 * @param in
	 * @return
	 */
	public int getStrWidth(String in, int from, int to) {
		// Measures in[from,to) while switching fonts at F tags. It returns -1 if a br tag lies
		// after from and before to.
		int len;
		Font font = recFont;
		int i;
		int tagIndex = -1;
		for (i = 0; i < tagListCount; i++) {
			if (tagListPos[i] <= from && tagListTag[i].startsWith("F")) {
				font = (Font) fonts.get(tagListTag[i]);
			}
			if (tagListPos[i] <= from) {
				tagIndex = i;
			}
		}
		len = 0;
		int pfrom = from;
		// The scan starts after the last tag at or before from, so a br at exactly from does not
		// count as inside the range.
		for (i = tagIndex + 1; i < tagListCount; i++) {
			if (tagListPos[i] < to && tagListTag[i].equalsIgnoreCase("br")) {
				return -1;
			} else if (tagListPos[i] < to && tagListTag[i].startsWith("F")) {
				len += g.getFontMetrics(font).stringWidth(
						in.substring(pfrom, tagListPos[i]));
				font = (Font) fonts.get(tagListTag[i]);
				pfrom = tagListPos[i];
			}
			if (tagListPos[i] >= to) {
				break;
			}
		}
		len += g.getFontMetrics(font).stringWidth(in.substring(pfrom, to));
		// recFont stays the base font, and later measurements and drawing start from it.
		return len;
	}

	String plainText = "";
	int lines = 1;
	int maxLineHeight = 0;

	Color currentColor;
	Font currentFont;

	public void layoutText() {
		int ftextpos;
		// Until both the rectangle and a Graphics are set, nothing is laid out and layouted stays
		// false.
		if (rect == null || g == null)
			return;
		FontMetrics fm = g.getFontMetrics(recFont);
		// Every line gets the height of the base font, even when F tags switch to larger fonts.
		maxLineHeight = fm.getHeight();
		int i;
		int inZeile;
		int maxW = rect.width;
		if (baseRect != null)
			maxW = rect.width - baseRect.width;
		text = tagLinks(text + " ");
		// The closing E tag ends the last segment; drawAll draws only text that precedes a tag, so
		// without it the final words would never be painted. A typed '<' is stored as 129 (keyDown)
		// and is measured and shown as '<'.
		String te = filterTag(text + "§E§").replace((char) 129, '<');
		plainText = te;
		ftextpos = 0;
		inZeile = 0;
		i = 0;
		while (ftextpos + i < te.length()) {
			int len = getStrWidth(te, ftextpos, ftextpos + i);
			// Available width is the rectangle minus both borders on each side, and minus the
			// image on lines beside it. For example, width 200 with inner border 1 and a 45 px
			// padded image gives 153, so a 148 px run wraps because 148+6 > 153.
			int breite = rect.width - 2 * innerBorder - 2 * outerBorder;
			boolean besideBase = baseRect != null && inZeile * maxLineHeight < baseRect.height;
			if (besideBase)
				breite -= baseRect.width;
			if (len + 6 > breite) {
				// zurück bis zum letzten Leerzeichen für den Umbruch
				int spaceIdx = i - 1 >= 0 ? i - 1 : 0;
				while ((te.charAt(ftextpos + spaceIdx) != ' ') && (spaceIdx > 0))
					spaceIdx--;
				// If the line holds a space, it breaks just after it. With no space, a long word
				// breaks where it overflowed. If nothing fits beside the image, i stays 0, so the
				// br goes at ftextpos and the next line starts below the image.
				if (spaceIdx > 0)
					i = spaceIdx + 1;
				else if (i == 0 && !besideBase)
					i = 1; // a line too narrow for one character still takes one
				insertTag("br", ftextpos + i);
				inZeile++;
				ftextpos += i;
				i = 0;
			} else if (len < 0) {
				inZeile++;
				ftextpos += i;
				i = 1;
			} else
				i++;
		}
		layouted = true;
		// Lines are counted again from the br tags; both explicit and wrap-inserted br tags count.
		lines = 1;
		for (i = 0; i < tagListCount; i++) {
			if (tagListTag[i].equalsIgnoreCase("br"))
				lines++;
		}
		// layouted is already true here, so getHeight does not call layoutText again.
		rect.height = getHeight();
	}

	/**
	 * Zeichnet den String ohne Layout und entweder an der angebenen Stelle
	 * (draw&1==1) oder, falls Maus innerhalb des Rectangles liegt, den String
	 * dort
	 *
	 * @return Index des Link-Tags unter der Maus oder -1
	 */
	public int drawAll(Graphics g, String te, int x, int y, int draw, int mx,
			int my) {
		// This cast assumes the Graphics is a Graphics2D.
		if (Settings.ALIASED) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
		int lc;
		int advance;
		int mouseFlag = -1;
		lc = 0;
		advance = 0;
		// Baseline of the first line, moved in by both borders. Each br moves it down by one
		// base-font line height.
		int lineY = maxLineHeight - 2 + outerBorder + innerBorder - 1;
		int offx = 0;
		g.setColor(currentColor);
		g.setFont(recFont);
		int inZeile = 0;
		for (int i = 0; i < tagListCount; i++) {

			offx = 0;
			// Lines whose top lies within the image height start to the right of the image.
			if (baseRect != null && inZeile * maxLineHeight < baseRect.height)
				offx = baseRect.width;
			String ret = te.substring(lc, tagListPos[i]);
			lc = tagListPos[i];
			int len = g.getFontMetrics().stringWidth(ret);
			int ascent = g.getFontMetrics().getAscent();
			int height = ascent + g.getFontMetrics().getDescent();
			// Bit 1 draws the segments, and bit 2 adds a tint to the link that mouseOn last
			// recorded in overTag. With draw 0, nothing is drawn and only link segments are tested
			// against the mouse.
			if ((draw & 1) == 1) {
				if ((draw & 2) == 2 && mouseFlag > -1 && overTag == mouseFlag) {
					g.setColor(new Color(0, 0, 100, 32));
					g.fillRect(x + advance + offx, y + lineY - ascent, len,
							height);
				}
				g.setColor(currentColor);
				g.drawString(ret, x + advance + offx, y + lineY);
				if (mouseFlag > -1) {
					g.fillRect(x + advance + offx, y + lineY + 1, len, 1);
				}
			} else if (draw == 0 && mouseFlag > -1) {
				if (new Rectangle(x + advance + offx, y + lineY - ascent, len,
						height).contains(mx, my)) {
					return mouseFlag;
				}
			}
			advance += len;
			String tag = tagListTag[i];
			if (tag.startsWith("F")) {
				Font tagFont = (Font) fonts.get(tag);
				g.setFont(tagFont);
			}
			if (tag.startsWith("L")) {
				if (tag.length() > 7) {
					mouseFlag = i;
				} else
					mouseFlag = -1;
			}
			if (tag.startsWith("C")) {
				// C tags give the colour in hex, for example "Cff0000" for red; a value that is
				// not hex throws NumberFormatException.
				currentColor = new Color(Integer.parseInt(tag.substring(1), 16));
				g.setColor(currentColor);
			}
			if (tag.equalsIgnoreCase("br")) {
				advance = 0;
				lineY += maxLineHeight;
				inZeile++;
			}
		}
		return -1;
	}

	public String tagLinks(String inp) {

		int fr = 0;
		while (inp.indexOf(" www.", fr) > -1) {
			int st = inp.indexOf(" www.", fr) + 1;
			int ent = inp.indexOf("§L§", st);
			int en = inp.indexOf(" ", st);
			if (en > -1 && (ent == -1 || en < ent)) {
				String url = inp.substring(st, en);
				String front = inp.substring(0, st) + "§Lhttp://" + url + "§"
						+ url + "§L§";
				fr = front.length();
				inp = front + inp.substring(en);
			} else {
				fr = st + 5;
			}
		}
		fr = 0;
		while (inp.indexOf(" http://", fr) > -1) {
			int st = inp.indexOf(" http://", fr) + 1;
			int ent = inp.indexOf("§L§", st);
			int en = inp.indexOf(" ", st);
			if (en > -1 && (ent == -1 || en < ent)
					&& inp.charAt(st - 1) != 'L') {
				String url = inp.substring(st, en);
				String front = inp.substring(0, st) + "§L" + url + "§" + url
						+ "§L§";
				fr = front.length();
				inp = front + inp.substring(en);
			} else {
				fr = st + 6;
			}
		}
		return inp;
	}

	int mx = 0;
	int my = 0;

	int overTag = -1;

	public int mouseOn(int mx, int my) {
		this.mx = mx;
		this.my = my;
		int hit = drawAll(g, plainText, rect.x + innerBorder + outerBorder, rect.y, 0, mx, my);
		// Stored so that the next paint tints this link, and so that mouseLink can return it
		// without testing again.
		overTag = hit;
		return hit;
	}

	public String mouseLink(int mx, int my) {
		int hit;
		// Once mouseOn has found a link, it is returned regardless of the mx and my passed here.
		if (overTag > -1)
			return tagListTag[overTag].substring(1);
		this.mx = mx;
		this.my = my;
		hit = drawAll(g, plainText, rect.x + innerBorder + outerBorder, rect.y, 0, mx, my);
		if (hit > -1)
			return tagListTag[hit].substring(1);
		return null;
	}

	public void paint() {
		if (layouted) {
			try {
				// Speech-bubble mode draws a translucent rounded box 10 px outside rect, always
				// uses black text, and ignores the borders and the image.
				if (sprechblase) {
					g.setFont(recFont);
					int ho = getHeight();

					g.setColor(dWhi);
					g.fillRoundRect(rect.x - 10, rect.y - 10, rect.width + 20,
							ho + 20, 20, 20);
					g.setColor(dBla);
					g.drawRoundRect(rect.x - 10, rect.y - 10, rect.width + 20,
							ho + 20, 20, 20);

					currentColor = Color.black;
					g.setColor(currentColor);
					drawAll(g, plainText, rect.x, rect.y, 3, mx, my);
				} else {
					// Image and text are clipped to rect, whose height layoutText set to the text
					// height.
					g.setClip(rect);
					if (baseRect != null) {
						if (centered)
							g.drawImage(eckBild, rect.x + rect.width / 2
									- eckBild.getWidth(null) / 2, rect.y, null);
						else
							g.drawImage(eckBild, rect.x, rect.y, null);
					}
					if (textCol != null)
						currentColor = textCol;
					else
						currentColor = Tools.fontColor;
					g.setColor(currentColor);
					drawAll(g, plainText, rect.x + innerBorder + outerBorder, rect.y, 3, mx, my);
				}
			} catch (Exception ex) {
				System.err.println("Fehler beim Textrect");
				ex.printStackTrace();
			}
		}
		// This runs even when nothing was painted, so g must already be set.
		g.setClip(null);
	}

	public int getMinWidth() {
		return minWidth;
	}

	/**
	 * @param minWidth
	 */
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public boolean isCentered() {
		return centered;
	}

	/**
	 * @param centered
	 */
	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public void setTextBorderCol(Color boCol) {
		this.textBorderCol = boCol;

	}

	public Rectangle getRect() {
		return rect;
	}

	public Rectangle getOrgRect() {
		return orgRect;
	}



	// Members the program B callers use (taken from its former own copy): borders, an
	// editable one-line input with its cursor, and the centring switch. The borders start where
	// program A draws its text: 1 px in, no outer border.
    int innerBorder = 1;
    int outerBorder = 0;
    boolean edit = false;

    public void setBorders(int inner, int outer) {
        innerBorder = inner;
        outerBorder = outer;
        layoutText();
    }

    public void setCenterd(boolean c) {
        centered = c;
    }

    public void setEditable(boolean c) {
        edit = c;
    }

    /**
     * This is the editable buffer and its cursor, which ranges from 0 to inputLine.length().
     */
    public String inputLine = "";
    public int inputPos = 0;
    public int maxLength = 65000;

    public void setMaxInput(int leng) {
        maxLength = leng;
    }

    public String getInput() {
        return (inputLine);
    }

    /**
     * Returns true when the key was handled in edit mode, and false otherwise. Enter returns at
     * once without changing or re-rendering the text.
     */
    public boolean keyDown(int k) {
        if (edit) {
            switch (k) {
                case Event.LEFT:
                    if (inputPos > 0)
                        inputPos--;
                    break;
                case Event.RIGHT:
                    if (inputPos < inputLine.length())
                        inputPos++;
                    break;
                case 127:
                case 8:
                    // backspace
                    if (k == 8) {
                        // Removes the character before the cursor and moves the cursor back one.
                        if (inputPos > 0) {
                            inputPos--;
                            inputLine = inputLine.substring(0, inputPos) + (inputLine.length() > inputPos ? inputLine.substring(inputPos + 1, inputLine.length()) : "");
                        }
                    } else // del
                    {
                        // Removes the character at the cursor; at the end of the line nothing
                        // changes.
                        if (inputPos >= 0)
                            inputLine = inputLine.substring(0, inputPos) + (inputLine.length() > inputPos ? inputLine.substring(inputPos + 1, inputLine.length()) : "");
                    }
                    break;
                case 10:
                    return (true);
                // Navigation and function keys change nothing but still cause the display to be
                // rebuilt below.
                case Event.UP:
                case Event.DOWN:
                case Event.HOME:
                case Event.END:
                case Event.PGUP:
                case Event.PGDN:
                case Event.F1:
                case Event.F2:
                case Event.F3:
                case Event.F4:
                case Event.F5:
                case Event.F6:
                case Event.F7:
                case Event.F8:
                case Event.F9:
                case Event.F10:
                case Event.F11:
                case Event.F12:
                    break;
                default:
                    if (inputLine.length() < maxLength) {
                        if (k == 60)
                            k = 129;    // '<' leitet Tags ein und wird intern als 129 gespeichert

                        String h = "" + (char) k;
                        inputLine = inputLine.substring(0, inputPos) + h +
                                (inputLine.length() > inputPos ? inputLine.substring(inputPos, inputLine.length()) : "");
                        inputPos++;
                    }
                    break;

            }
            // Shows the buffer with a '|' caret at the cursor. For example, "abc" at position 1
            // becomes "a|bc".
            setText(inputLine.substring(0, inputPos) + "|" + (inputLine.length() > inputPos ? inputLine.substring(inputPos, inputLine.length()) : ""));
            return (true);
        } else return (false);
    }
}
