/*
 * Breaks text with simple tags into lines that fit a rectangle and paints them with a background,
 * two borders and an optional corner image. Each setter that changes size, text, graphics or
 * borders re-runs layoutText, which works only once both rect and g are set; paint draws nothing
 * until a layout has succeeded. The tags b and i and their closers switch fonts, br ends a line,
 * and a tag starting with C sets the colour while drawing. In edit mode keyDown changes inputLine
 * and shows it, with a '|' cursor, through setText.
 */
package de.daltatra.client.util;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Ein Hilfsobjekt das HTML-&auml;hnlichen Marken
 * Text in ein graphisches Rechteck einbettet.
 */


public class TextRectangle {

    Graphics g = null;
    String text = "";
    Image eckBild = null;
    public Rectangle rect;
    public Rectangle baseRect; // Groesse des Eckbilds
    /**
     * Plain text of each laid-out line with tags stripped; txt2 holds the same lines with their
     * tags, index for index, and only txt2 is drawn.
     */
    Vector txt = new Vector();
    Vector txt2 = new Vector();
    boolean layouted = false;

    Font textFont = new Font("Helvetica", Font.PLAIN, 10);
    Font boldFont = new Font("Helvetica", Font.BOLD, 10);
    Font italicFont = new Font("Helvetica", Font.ITALIC, 10);
    int innerBorder = 2;
    int outerBorder = 2;
    public boolean centered = true;
    /**
     * Line height in pixels; replaced by the font metrics of g on every layout.
     */
    int fontHoehe = 11;
    boolean edit = false;
    public boolean fixedRect = false;  // Flag ob Rechteck in der Hoehe fix ist

    Color bgCol = new Color(210, 210, 255);
    Color borderCol = new Color(0, 0, 255);
    Color borderCol2 = new Color(0, 0, 255);
    Color textCol = new Color(0, 0, 0);

    public void setBaseImage(Image re) {
        eckBild = re;
        baseRect = new Rectangle(0, 0, re.getWidth(null), re.getHeight(null));
        layoutText();
    }

    public void setText(String t) {
        text = t;
        layoutText();
    }

    public void setRect(Rectangle r) {
        rect = new Rectangle(r);
        layoutText();
    }

    public void setGraphics(Graphics gi) {
        g = gi;
        fontHoehe = g.getFontMetrics().getHeight();
        layoutText();
    }

    public void setColor(Color bg, Color bd, Color tc) {
        bgCol = bg;
        borderCol = bd;
        textCol = tc;
    }

    public void setColor(Color bg, Color bd1, Color bd2, Color tc) {
        bgCol = bg;
        borderCol = bd1;
        borderCol2 = bd2;
        textCol = tc;
    }

    public void setBorders(int inner, int outer) {
        innerBorder = inner;
        outerBorder = outer;
        layoutText();
    }

    /**
     * No relayout is needed, because centring is only read while drawing.
     */
    public void setCenterd(boolean c) {
        centered = c;
    }

    public void setEditable(boolean c) {
        edit = c;
    }

    public void setNoLayout() {
        g = null;
    }

    public String getText() {
        return (text);
    }

    /**
     * Bold and italic follow the family and size of the new font; layout is not redone here, so
     * the sizes take effect at the next layout.
     */
    public void setFont(Font ft) {
        textFont = ft;
        boldFont = new Font(textFont.getFamily(), Font.BOLD, textFont.getSize());
        italicFont = new Font(textFont.getFamily(), Font.ITALIC, textFont.getSize());
    }

    /**
     * Drops everything from '<' to the next '>', so "a<b>c" gives "ac"; a '>' outside a tag is
     * kept.
     */
    public String filterTag(String in) {
        boolean inTag = false;
        String ret = "";
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '<' && inTag == false)
                inTag = true;
            if (c == '>' && inTag == true)
                inTag = false;
            else if (inTag == false)
                ret += c;
        }
        return (ret);
    }

    // Substring das Zeichen, nicht Tags zählt

    public String substrTag(String in, int st, int le) {
        // Counting starts at st, but the result always begins at index 0. The cut falls before
        // visible character le+1, so tags right after the last counted character stay in the
        // prefix: "<b>ab</b>c" with le 2 gives "<b>ab</b>".
        int c = 0, i;
        String ret = in;
        boolean inTag = false;
        for (i = st; i < in.length(); i++) {
            if ((inTag == false) && (in.charAt(i) != '<'))
                c++;
            if (in.charAt(i) == '<' && inTag == false)
                inTag = true;
            else if (in.charAt(i) == '>' && inTag == true)
                inTag = false;
            if (inTag == false && c > le)
                break;
        }
        return (in.substring(0, i));
    }

    /**
     * In edit mode an empty text still takes one line so the cursor has room. With 3 lines, height
     * 11 and both borders 2: 33 + 4 + 4 = 41.
     */
    public int getHeight() {
        if (edit)
            return ((txt.size() == 0 ? 1 : txt.size()) * fontHoehe + 2 * outerBorder + 2 * innerBorder);
        else
            return (txt.size() * fontHoehe + 2 * outerBorder + 2 * innerBorder);
    }

    /**
     * Same scan as above, but returns what follows the cut: "<b>ab</b>c" with le 2 gives "c".
     * layoutText relies on both versions cutting at the same point.
     */
    public String substrTag(String in, int le) {
        int c = 0, i;
        String ret = in;
        boolean inTag = false;
        for (i = 0; i < in.length(); i++) {
            if ((inTag == false) && (in.charAt(i) != '<'))
                c++;
            if (in.charAt(i) == '<' && inTag == false)
                inTag = true;
            else if (in.charAt(i) == '>' && inTag == true)
                inTag = false;
            if (inTag == false && c > le)
                break;
        }
        return (in.substring(i));
    }

    /**
     * Returns the visible characters of the next line with tags removed, so its length tells
     * layoutText how many plain characters the line holds. Fonts switched by tags are set on g
     * while measuring, and a br tag ends the line at once.
     */
    public String getLine(String in, int maxW) {
        int len = 0;
        boolean inTag = false;
        String ret = "";
        String tag = "";
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '<' && inTag == false) {
                tag = "";
                inTag = true;
            } else if (c == '>' && inTag == true) {
                if (tag.equalsIgnoreCase("b"))
                    g.setFont(boldFont);
                if (tag.equalsIgnoreCase("/b"))
                    g.setFont(textFont);
                if (tag.equalsIgnoreCase("i"))
                    g.setFont(italicFont);
                if (tag.equalsIgnoreCase("/i"))
                    g.setFont(textFont);
                fm = g.getFontMetrics();
                if (tag.equalsIgnoreCase("br"))
                    return (ret);
                inTag = false;
            } else if (inTag == false) {
                // 129 steht fuer ein eingegebenes '<' und wird auch so vermessen
                char c1 = (c == 129) ? '<' : c;
                // On overflow the line is cut after the last space taken, so words stay whole and
                // the space stays at the line end. Without a space it is cut at the character that
                // overflows. The first character is always taken, so every line holds at least one.
                if ((len + fm.stringWidth("" + c1)) > maxW && ret.length() > 0) {
                    // Example: with characters 6 wide, maxW 50 and "hello world", 'r' would reach
                    // 54, so "hello wo" is cut back to "hello ".
                    if (ret.lastIndexOf(' ') > -1) {
                        i = ret.lastIndexOf(' ') + 1;
                        ret = ret.substring(0, i);
                    }
                    return (ret);
                }
                ret += c;
                len += fm.stringWidth("" + c1);
            } else tag = tag + c;
        }
        return (ret);
    }

    public void layoutText() {
        layouted = false;
        // Without a rectangle or graphics nothing can be measured; layouted stays false and paint
        // draws nothing.
        if (rect == null || g == null) return;
        g.setFont(textFont);
        fontHoehe = g.getFontMetrics().getHeight();
        FontMetrics fm = g.getFontMetrics();
        int maxW = rect.width;
        if (baseRect != null)
            maxW = rect.width - baseRect.width;
        txt.removeAllElements();
        txt2.removeAllElements();
        // te is the plain text and te2 the tagged text. Both are consumed in step, te by visible
        // characters and te2 through substrTag, so each plain line pairs with its tagged one.
        String te2 = text, te = filterTag(text), vT = "", vT2 = "";
        while (te.length() > 0) {
            int i = 0;
            String u = getLine(te2, maxW - 2 * innerBorder - 2 * outerBorder);
            i = u.length();
            if (i >= te.length()) i = te.length();
            vT = te.substring(0, i);
            vT2 = substrTag(te2, 0, i);
            txt2.addElement(vT2);
            txt.addElement(vT);
            // Once the lines reach below the corner image, the full width applies.
            if (baseRect != null && txt.size() * fontHoehe > baseRect.height)
                maxW = rect.width;

            te = te.substring(i);
            te2 = substrTag(te2, i);
        }
        // rect.height holds the inner height, lines plus inner borders, because paint adds the
        // outer border as an offset.
        if (fixedRect != true)
            rect.height = getHeight() - 2 * outerBorder;
        layouted = true;
    }

    public void drawIt(String in, int x, int y, Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int len = fm.stringWidth(filterTag(in));
        String tag = "";
        String ret = "";
        // Centring uses the plain width in the current font: with rect width 100, outer border 2
        // and text width 40, drawing starts 28 pixels in.
        int pos = centered ? (rect.width - 2 * outerBorder - len) / 2 : 0;
        boolean inTag = false;
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c == '<' && inTag == false) {
                inTag = true;
                // Text collected so far is drawn before the tag and the position moves past it;
                // the tag name is then read up to '>'.
                g.drawString(ret.replace((char) 129, '<'), x + pos, y);
                pos += fm.stringWidth(ret.replace((char) 129, '<'));
                ret = "";
                while ((c = in.charAt(++i)) != '>')
                    tag += c;
            }
            if (c == '>' && inTag == true) {
                // A C tag carries a hex RGB value, so "C0000FF" sets blue.
                if (tag.startsWith("C"))
                    g.setColor(new Color(Integer.parseInt(tag.substring(1), 16)));
                if (tag.equalsIgnoreCase("b"))
                    g.setFont(boldFont);
                if (tag.equalsIgnoreCase("/b"))
                    g.setFont(textFont);
                if (tag.equalsIgnoreCase("i"))
                    g.setFont(italicFont);
                if (tag.equalsIgnoreCase("/i"))
                    g.setFont(textFont);
                // Fonts and colours set here stay on g for the following lines, since paint sets
                // the text font only once.
                fm = g.getFontMetrics();
                tag = "";
                inTag = false;
            } else if (inTag == false)
                ret += c;
        }
        // Draws what follows the last tag; 129 becomes '<' again for display.
        g.drawString(ret.replace((char) 129, '<'), x + pos, y);
    }

    public void paint() {
        if (!layouted) return;
        g.setFont(textFont);
        // Drawn first at the rectangle's origin, so the background and borders paint over the
        // parts they cover.
        if (baseRect != null)
            g.drawImage(eckBild, rect.x, rect.y, null);
        if (bgCol != null) {
            g.setColor(bgCol);
            g.fillRect(rect.x + outerBorder, rect.y + outerBorder, rect.width - 2 * outerBorder, rect.height);
        }
        if (borderCol != null) {
            g.setColor(borderCol);
            g.drawRect(rect.x + outerBorder, rect.y + outerBorder, rect.width - 1 - 2 * outerBorder, rect.height - 1);
        }
        if (borderCol2 != null) {
            g.setColor(borderCol2);
            // The second border is shifted one pixel right and down, which gives a two-pixel
            // frame.
            g.drawRect(rect.x + outerBorder + 1, rect.y + outerBorder + 1, rect.width - 1 - 2 * outerBorder, rect.height - 1);
        }

        int offx = 0;
        if (textCol != null)
            g.setColor(textCol);
        else
            g.setColor(Color.white);
        for (int i = 0; i < txt.size(); i++) {
            // Lines still within the image height are indented by its width plus 2.
            if (baseRect != null) {
                if (i * fontHoehe > baseRect.height)
                    offx = 0;
                else offx = baseRect.width + 2;
            }
            drawIt((String) txt2.elementAt(i), rect.x + offx + innerBorder + outerBorder, rect.y + i * fontHoehe + fontHoehe - 2 + outerBorder + innerBorder - 1, g);
        }
    }

    /**
     * Raw edited text; a typed '<' is stored as 129 so that it is not read as a tag.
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
     * Returns true whenever the field is editable, also for keys it ignores, and false otherwise;
     * Enter (10) returns at once without redrawing.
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
                        if (inputPos > 0) {
                            inputPos--;
                            // Removes the character before the cursor: "abc" with the cursor at 2
                            // becomes "ac" with the cursor at 1.
                            inputLine = inputLine.substring(0, inputPos) + (inputLine.length() > inputPos ? inputLine.substring(inputPos + 1, inputLine.length()) : "");
                        }
                    } else // del
                    {
                        // Delete removes the character at the cursor; at the end of the line
                        // nothing changes.
                        if (inputPos >= 0)
                            inputLine = inputLine.substring(0, inputPos) + (inputLine.length() > inputPos ? inputLine.substring(inputPos + 1, inputLine.length()) : "");
                    }
                    break;
                case 10:
                    return (true);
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
                    // Typing stops at maxLength characters.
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
            // The shown text gets a '|' at the cursor and is laid out again; inputLine itself
            // stays without it.
            setText(inputLine.substring(0, inputPos) + "|" + (inputLine.length() > inputPos ? inputLine.substring(inputPos, inputLine.length()) : ""));
            return (true);
        } else return (false);
    }
}
