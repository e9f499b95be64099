/*
 * Implements a single-line text input item. Painting lays out the text, records each character's x
 * offset and width, scrolls horizontally to keep the cursor visible, and draws the selection and
 * cursor. The mouse handlers map clicks and drags back to character positions through those
 * recorded offsets, so they rely on a paint having run since the last text change. Key events edit
 * the text, move the cursor, extend the selection and use the system clipboard. All instances
 * share one static blink thread and one visibility flag, and text changes notify listeners through
 * setText.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * This is a simple edit field.
 * 
 */
public class Edit extends BaseItem {

    /** Blink thread to paint blinking curser */
    private static Blinker blinkThread;

    /** Curser visibility */
    private static boolean blinkVisible;

    /** Selection start. -1 means no selection start */
    protected int selStart = -1;

    /** Selection end. -1 means no selection */
    protected int selEnd = -1;

    /** Selection start for deselect and refresh on mouse down */
    protected int downSelStart = -1;

    /** Selection end for deselect and refresh on mouse down */
    protected int downSelEnd = -1;

    /** Selection color used for painting selection background */
    public static Color selColor = new Color(35, 130, 170);

    /** Selection text color used for painting selection text */
    public static Color selTextColor = Color.white;

    /** Content of the input field */
    public String text = "";

    /** Maximum length of input. Default 30 */
    protected int maxLength = 30;

    /** Character offsets, cOffsets[i] is the x offset of the character text[i] */
    protected int[] cOffsets;

    /** Widths of the corresponding characters. cWidths[i] is the width of the characater text[i] */
    protected int[] cWidths;

    /** Virtual x offset of the painted text string */
    protected int virtX = 0;

    /** Input position, an index to the char array. For text.length > aktInputPos is text[aktInputPos] */
    protected int aktInputPos = 0;

    /** Item has focus at the moment */
    protected boolean hasFocus;

    /**
     * Standard constructor.
     * 
     * @param p
     *            The parent tool
     * @param n
     *            Name of item.
     * @param x
     *            The x position of the related item. Negative values are relative to the bottom/right edge.
     * @param y
     *            The y position of the related item. Negative values are relative to the bottom/right edge.
     * @param w
     *            Width of item.
     * @param h
     *            Height of item.
     */
    public Edit(final BaseItemTool p, final String n, final int x, final int y, final int w,
            final int h) {
        super(p, n, x, y, w, h);
        
        setColor(Color.black);
        setBorderColor(Color.lightGray);
        setBackgroundColor(Color.white);
        // The first Edit constructed creates and starts the shared blinker and becomes its owner;
        // that owner's parent's master component is what the blinker repaints for every field.
        if (blinkThread == null) {
            blinkThread = new Blinker(this);
            blinkThread.setName("Edit Blinker");
            blinkThread.start();
        }
    }

    /**
     * Return the maximum length of input.
     * 
     * @return {@link #maxLength}
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the maximum length of input. Default is 30;
     * 
     * @param len
     *            The maximum length of input. Default is 30;
     */
    public void setMaxLength(final int len) {
        // Negative lengths are ignored and zero is accepted, which blocks typing; lowering the
        // limit leaves longer existing text untouched, because only typing and pasting consult
        // maxLength.
        if (len < 0) return;
        maxLength = len;
    }

    /**
     * Gets the text of this edit field.
     * 
     * @return Text of this edit field.
     */
    public String getText() {
        return text;
    }

    /**
     * Set a new text into the field.
     * 
     * @param txt
     *            the new content
     */
    public void setText(final String txt) {
        // Null is ignored. Listeners are notified only when the content actually changes. Cursor
        // and selection are limited to the new length.
        if (txt == null) {
            return;
        }
        boolean notify = !txt.equals(text);
        text = txt;
        // Clamping keeps -1 as -1, so an absent selection stays absent; example: text shortened to
        // 3 with the cursor at 5 moves the cursor to 3.
        aktInputPos = Math.min(aktInputPos, text.length());
        selStart = Math.min(selStart, text.length());
        selEnd = Math.min(selEnd, text.length());
        if (notify) fireActions(-1, -1);
    }

    /**
     * Draws the background, bevelled border, selection, cursor and text inside a box inset 4 px
     * horizontally and 2 px vertically, and rebuilds cOffsets and cWidths on every call. cOffsets
     * gets one extra entry holding the x just past the last character, so cOffsets[text.length()]
     * is the end of the text.
     */
    public void paint(final Graphics g, final int x, final int y) {
        Rectangle pr = getPaintRect(x, y);
        int baseLine = 0;
        int top = 0;
        int bottom = 0;
        int cursorX = 0;
        int selX = 0;
        int selWidth = 0;

        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(pr.x, pr.y, pr.width, pr.height);
        }

        if (borderColor != null) {
            // The border is two nested rectangles in a brighter shade whose top and left edges are
            // then redrawn darker, giving a sunken look.
            g.setColor(getColorBrighter(borderColor));
            g.drawRect(pr.x, pr.y, pr.width, pr.height);
            g.drawRect(pr.x + 1, pr.y + 1, pr.width - 2, pr.height - 2);
            g.setColor(getColorDarker(borderColor));
            g.drawLine(pr.x, pr.y, pr.x + pr.width, pr.y); // top
            g.drawLine(pr.x, pr.y + 1, pr.x + pr.width - 1, pr.y + 1); // 2. top
            g.drawLine(pr.x, pr.y, pr.x, pr.y + pr.height);
            g.drawLine(pr.x + 1, pr.y, pr.x + 1, pr.y + pr.height - 1); // 2. left
        }

        pr.x = pr.x + 4;
        pr.y = pr.y + 2;
        pr.width = pr.width - 8;
        pr.height = pr.height - 4;

        g.setColor(getColor());
        g.setFont(font);

        FontMetrics fm = g.getFontMetrics();

        // Centres the text vertically; example: inner y 2, height 16, ascent 12, descent 4 gives
        // baseline 2 + 8 + 6 - 2 = 14, top 3 and bottom 17.
        baseLine = pr.y + (pr.height / 2) + (fm.getAscent() / 2) - (fm.getDescent() / 2);
        top = Math.max(baseLine - fm.getAscent() + 1, pr.y);
        bottom = Math.min(baseLine + fm.getDescent() - 1, pr.y + pr.height);

        char[] ca = text.toCharArray();
        cOffsets = new int[ca.length + 1];
        cWidths = new int[ca.length];
        // Offsets start from the item's own rect with the same 4 px inset, not from the paint
        // origin; the paint position x is added back whenever an offset becomes a screen
        // coordinate.
        int aktOffset = rect.x + 4;

        for (int i = 0; i < ca.length; i++) {
            cOffsets[i] = aktOffset;
            cWidths[i] = fm.charWidth(ca[i]);
            aktOffset += cWidths[i];
        }
        cOffsets[cOffsets.length - 1] = aktOffset;

        cursorX = pr.x;
        if (hasFocus) {
            // Only a focused field scrolls: the cursor's screen x is its offset minus the scroll
            // amount virtX plus the paint origin.
            cursorX = cOffsets.length > 0 ? cOffsets[aktInputPos] - virtX + x : pr.x;
            if (cursorX > pr.x + pr.width) {
                // When the cursor leaves the inner box, virtX moves by a quarter of the inner
                // width if that exceeds four of the font's widest glyphs, otherwise just by the
                // overshoot; example: width 200 and max advance 10 scroll by 50. Scrolling left
                // never goes below zero.
                virtX += (pr.width > fm.getMaxAdvance() * 4 ? pr.width / 4 : cursorX - pr.x
                        - pr.width);
                cursorX = cOffsets[aktInputPos] - virtX + x;
            } else if (cursorX < pr.x) {
                virtX -= (pr.width > fm.getMaxAdvance() * 4 ? pr.width / 4 : pr.x - cursorX);
                if (virtX < 0) virtX = 0;
                cursorX = cOffsets[aktInputPos] - virtX + x;
            }

        }

        // Draw the selection
        if (selStart > -1 && selEnd > -1 && selEnd != selStart) {
            int first = Math.min(selStart, selEnd);
            int last = Math.max(selStart, selEnd);

            // The highlight spans from the smaller to the larger selection index, whichever end
            // the user started from, and is clipped to the inner box plus one pixel on the right.
            selX = x + cOffsets[first] - virtX;

            int selXend = selX + cOffsets[last] - cOffsets[first];

            selX = selX < pr.x ? pr.x : selX;
            selXend = selXend > pr.x + pr.width + 1 ? pr.x + pr.width + 1 : selXend;
            selWidth = selXend - selX;

            g.setColor(selColor);
            g.fillRect(selX, top, selWidth, bottom - top + 1);

        }

        // Draw the curser
        if (parent.hasFocus(this) && blinkVisible) {
            // Inside the highlight the cursor takes the selection text colour so it stays visible
            // on the selection background; it is drawn only while the parent reports this item
            // focused and the shared blink flag is on.
            if (cursorX >= selX && cursorX < selX + selWidth) {
                g.setColor(selTextColor);
            } else {
                g.setColor(color);
            }
            g.drawLine(cursorX, top, cursorX, bottom);
        }

        if (text.length() > 0) {
            setClip(g, pr.x, pr.y, pr.width + 1, pr.height + 1);
            g.setColor(color);
            // The text is drawn whole in the normal colour, then again clipped to the highlight in
            // the selection text colour, so characters change colour exactly at the highlight
            // edges.
            g.drawString(text, x + cOffsets[0] - virtX, baseLine);
            resetClip(g);
            if (selWidth > 0) {
                setClip(g, Math.max(selX, pr.x), top, selWidth, bottom - top + 1);
                g.setColor(selTextColor);
                drawString(g, x + cOffsets[0] - virtX, baseLine, selTextColor, text, true);
                resetClip(g);
            }
        }
    }

    /**
     * Returns true once the parent no longer reports this item as focused.
     */
    public boolean releaseFocus(final int x, final int y) {
        return !parent.hasFocus(this);
    }

    public void notifyMouseDown(final MouseEvent e, final int x, final int y) {
        super.notifyMouseDown(e, x, y);
        // Remembers the selection as it stood before this press.
        downSelStart = selStart;
        downSelEnd = selEnd;
        if (rect.contains(x, y) && !e.isConsumed()) {
            blinkVisible = true;
            // Converts the click into the coordinate space of cOffsets by adding the scroll
            // amount; this relies on the offsets from the latest paint.
            final int xx = x + virtX; // relative x
            // find character
            if (text.length() == 0) { // empty string
                aktInputPos = 0;
            } else {

                // A click right of the middle of the last character puts the cursor after it;
                // otherwise the first character whose midpoint plus one pixel lies at or right of
                // the click gets the cursor before it. Example: offsets 10 and 18, widths 8: x 13
                // gives position 0, x 16 gives position 1.
                if (xx < cOffsets[cWidths.length - 1] + cWidths[cWidths.length - 1] / 2) {
                    boolean found = false;
                    for (int i = 0; i < cWidths.length; i++) { // Find the clicket
                        // character position
                        if (xx <= cOffsets[i] + cWidths[i] / 2 + 1) {
                            aktInputPos = i;
                            found = true;
                            break;
                        }
                    }
                    // if not found it must be the last character
                    if (!found) aktInputPos = cWidths.length;
                } else { // Input after the last character
                    aktInputPos = cWidths.length;
                }
            }
            // The press sets the selection anchor at the cursor with no end and registers the
            // field with the blinker; setting blinkVisible first shows the cursor at once.
            selStart = aktInputPos;
            selEnd = -1;
            hasFocus = true;
            blinkThread.addActiveItem(this);
        } else {
            // A press elsewhere drops focus and the selection end but keeps selStart, and stops
            // this field from keeping the blinker running.
            hasFocus = false;
            selEnd = -1;
            downSelEnd = selEnd;
            blinkThread.removeActiveItem(this);
        }
    }

    /**
     * Handles double and triple clicks only; single clicks and counts above three are left to the
     * press handling. A triple click selects the whole text and puts the cursor at its end.
     */
    public void notifyMouseClicked(final MouseEvent e, final int x, final int y) {
        super.notifyMouseClick(e, x, y);
        int clix = e.getClickCount();
        if (e.isConsumed() || text.length() == 0 || clix < 2 || clix > 3) {
            return;
        }

        if (rect.contains(x, y)) {
            final int xx = x + virtX; // relative x
            if (clix == 3) {
                aktInputPos = cOffsets.length - 1;
                selStart = 0;
                selEnd = aktInputPos;
                return;
            }

            // Clicks left of the first or right of the last character are ignored for word
            // selection.
            if (xx < cOffsets[0] || xx > cOffsets[cOffsets.length - 1]) return;

            // The loop only checks that the click falls on a character; the word is found around
            // aktInputPos, which the preceding press already set. Only spaces delimit words: in
            // "ab cd" with the cursor at 4, the left scan stops after the space at 2 and the right
            // scan at the end, selecting 3 to 5, "cd".
            for (int i = 0; i < cWidths.length; i++) {
                if (xx <= cOffsets[i] + cWidths[i] / 2 + 1) {
                    int first = aktInputPos - 1;
                    while (first >= 0) {
                        if (text.charAt(first) == ' ') {
                            ++first;
                            break;
                        }
                        --first;
                    }
                    if (first < 0) first = 0;
                    int last = aktInputPos;
                    while (last < text.length()) {
                        if (text.charAt(last) == ' ') {
                            break;
                        }
                        ++last;
                    }
                    aktInputPos = last;
                    selStart = first;
                    selEnd = last;

                    parent.repaint();
                    break;
                }
            }
        }
    }

    /**
     * Dragging uses the same hit test as a press but moves the selection end and the cursor
     * together while selStart stays at the press position; dragging back onto the anchor collapses
     * the selection to -1.
     */
    public void notifyMouseDrag(final MouseEvent e, final int x, final int y) {
        super.notifyMouseDrag(e, x, y);
        if (hasFocus && !e.isConsumed()) {
            final int xx = x + virtX; // relative x
            // find character
            if (text.length() == 0) { // empty string
                selEnd = 0;
            } else {

                if (xx < cOffsets[cWidths.length - 1] + cWidths[cWidths.length - 1] / 2) {
                    boolean found = false;
                    for (int i = 0; i < cWidths.length; i++) { // Find the clicket
                        // character position
                        if (xx <= cOffsets[i] + cWidths[i] / 2 + 1) {
                            selEnd = i;
                            found = true;
                            break;
                        }
                    }
                    // if not found it must be the last character
                    if (!found) selEnd = cWidths.length;
                } else { // Input after the last character
                    selEnd = cWidths.length;
                }

            }
            aktInputPos = selEnd;
            if (selEnd == selStart) selEnd = -1;
            parent.repaint();
        }
    }

    public void notifyMouseUp(final MouseEvent e, final int x, final int y) {
        super.notifyMouseUp(e, x, y);
        // On release a selection whose ends coincide becomes no selection; the repaint happens
        // only if that changed anything.
        int oldSelEnd = selEnd;
        if (selEnd == selStart) selEnd = -1;
        if (oldSelEnd != selEnd) parent.repaint();
    }

    /**
     * Handles typed characters for editing and pressed keys for navigation and clipboard, then
     * reports selection-only changes and consumes the event.
     */
    public void notifyKeyEvent(final KeyEvent e) {
        downSelStart = selStart;
        downSelEnd = selEnd;
        // first and last come from the selection before the key is handled; with no selection end,
        // first is -1. They bound the range that deletion, replacement, copy, cut and paste act
        // on.
        int first = Math.min(selStart, selEnd);
        int last = Math.max(selStart, selEnd);
        // Snapshot of the text so the end of the method can tell a text change from a
        // selection-only change.
        String before = text;
        if (e.getID() == KeyEvent.KEY_TYPED) {
            int ascii = e.getKeyChar();
            // Speciale Tastaturaktionen
            switch (e.getKeyChar()) {
            case '\b': // Zeichen links loeschen
                // With a selection, backspace removes the selected range and leaves the cursor at
                // its start; otherwise it removes the character before the cursor, but only
                // without modifier keys.
                if (selStart > -1 && selEnd > -1) {
                    aktInputPos = first;
                    selEnd = -1;
                    String newText = "";
                    if (first > 0) newText = text.substring(0, first);
                    if (last < text.length()) newText = newText.concat(text.substring(last,
                            text.length()));
                    setText(newText);
                } else if (aktInputPos > 0 && e.getModifiers() == 0 && (selStart == -1 || selEnd == -1)) {
                    aktInputPos--;
                    setText(text.substring(0, aktInputPos)
                            + (text.length() > aktInputPos ? text.substring(aktInputPos + 1, text.length())
                                    : ""));
                }
                selStart = aktInputPos;
                break;
            // Delete works like backspace but removes the character after the cursor; at the end
            // of the text the rebuilt string equals the old one, so setText fires nothing.
            case 127: // Zeichen rechts loeschen
                if (selStart > -1 && selEnd > -1) {
                    aktInputPos = first;
                    selEnd = -1;
                    String newText = "";
                    if (first > 0) newText = text.substring(0, first);
                    if (last < text.length()) newText = newText.concat(text.substring(last,
                            text.length()));
                    setText(newText);
                } else if (aktInputPos >= 0 && e.getModifiers() == 0) {
                    setText(text.substring(0, aktInputPos)
                            + (text.length() > aktInputPos ? text.substring(aktInputPos + 1, text.length())
                                    : ""));
                }
                selStart = aktInputPos;
            }

            // Backspace and delete fall outside this printable range, so they never insert a
            // character. Typing is accepted only while the current text, any selected part
            // included, is shorter than maxLength; a selection is first deleted and the character
            // then inserted at its start, each step going through setText.
            if (((ascii >= 32 && ascii < 127) || ascii >= 160) && (text.length() < maxLength)) {
                // Selection replace!
                if (selStart > -1 && selEnd > -1) {
                    aktInputPos = first;
                    selEnd = -1;
                    String newText = "";
                    if (first > 0) newText = text.substring(0, first);
                    if (last < text.length()) newText = newText.concat(text.substring(last,
                            text.length()));
                    setText(newText);
                }
                // Neue Aktion ohne Selection
                setText(text.substring(0, aktInputPos) + e.getKeyChar()
                        + (text.length() > aktInputPos ? text.substring(aktInputPos, text.length()) : ""));
                aktInputPos++;
                selStart = aktInputPos;
            }
        } else if (e.getID() == KeyEvent.KEY_PRESSED) {

            switch (e.getKeyCode()) {
            // Shift+arrow extends the selection, setting the anchor at the cursor first when there
            // is no selection end. Example: cursor 2, Shift+Right makes selStart 2 and cursor and
            // selEnd 3; Shift+Left then collapses it back to -1.
            case KeyEvent.VK_RIGHT:
                if (e.isShiftDown()) {
                    if (aktInputPos < text.length()) {
                        if (selEnd == -1) selStart = aktInputPos;
                        aktInputPos++;
                        selEnd = aktInputPos;
                        if (selStart == selEnd) selEnd = -1;
                    }
                } else {
                    // Without Shift the cursor moves within 0 to the text length, any selection is
                    // dropped and selStart follows the cursor, making it the anchor for the next
                    // Shift move or drag.
                    if (aktInputPos < text.length()) {
                        aktInputPos++;
                    }
                    if (selEnd != -1) selEnd = -1;
                    selStart = aktInputPos;
                }
                break;
            case KeyEvent.VK_LEFT:
                if (e.isShiftDown()) {
                    if (aktInputPos > 0) {
                        if (selEnd == -1) selStart = aktInputPos;
                        aktInputPos--;
                        selEnd = aktInputPos;
                        if (selStart == selEnd) selEnd = -1;
                    }
                } else {

                    if (aktInputPos > 0) {
                        aktInputPos--;
                    }
                    if (selEnd != -1) selEnd = -1;
                    selStart = aktInputPos;
                }
                break;
            case KeyEvent.VK_C: // Copy to clipboard
                // The modifiers must be exactly Ctrl, so Ctrl+Shift+C does nothing; the copied
                // range is first to last.
                if (e.getModifiers() == Event.CTRL_MASK && selStart > -1 && selEnd > -1
                        && canAccessClipboard()) {
                    Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
                    StringSelection selection = new StringSelection(text.substring(first, last));
                    systemClip.setContents(selection, selection);
                }
                break;
            case KeyEvent.VK_V: // Paste from clipboard
                if (e.getModifiers() == Event.CTRL_MASK && canAccessClipboard()) {
                    String clipContent = "";
                    Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // Takes the first text/plain flavour that yields a String or a StringReader; a
                    // reader is read only up to its first line break, keeping the field
                    // single-line. Failures leave the content empty.
                    Transferable t = systemClip.getContents(null);
                    DataFlavor[] dataFlavors = t.getTransferDataFlavors();
                    try {
                        for (int i = 0; i < dataFlavors.length; i++) {
                            DataFlavor dataFlavor = dataFlavors[i];
                            if (dataFlavor.isMimeTypeEqual("text/plain")) {
                                Object content = t.getTransferData(dataFlavor);
                                if (content instanceof String) {
                                    clipContent = (String) content;
                                    break;
                                } else if (content instanceof StringReader) {
                                    StringReader r = (StringReader) content;
                                    int c;
                                    while ((c = r.read()) != -1) {
                                        if (c == '\n' || c == '\r') break;
                                        clipContent += (char) c;
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (UnsupportedFlavorException e1) {
                    } catch (IOException e1) {
                    }
                    // Nothing to paste returns here, before the event is consumed and before the
                    // final repaint.
                    if (clipContent.length() == 0) return;

                    String prefix = "";
                    String suffix = "";
                    // A non-empty selection is replaced; otherwise the content is inserted at the
                    // cursor.
                    if (first < 0 || last <= first) {
                        if (aktInputPos > 0) {
                            prefix = text.substring(0, aktInputPos);
                        }
                        if (aktInputPos < text.length()) {
                            suffix = text.substring(aktInputPos, text.length());
                        }
                    } else {
                        if (first > 0) prefix = text.substring(0, first);
                        if (last < text.length()) suffix = text.substring(last, text.length());
                    }

                    String newText = prefix + clipContent + suffix;
                    // The result is cut to maxLength and the cursor placed after the pasted part
                    // but not beyond the limit; example: limit 30, 28 characters, cursor at the
                    // end, pasting 5 gives 33 characters cut to 30 and cursor 30.
                    aktInputPos = Math.min(prefix.length() + clipContent.length(), maxLength);
                    if (newText.length() > maxLength) {
                        newText = newText.substring(0, maxLength);
                    }
                    selEnd = -1;
                    setText(newText);
                    selStart = aktInputPos;
                }
                break;
            case KeyEvent.VK_X:
                if (e.getModifiers() == Event.CTRL_MASK && selStart > -1 && selEnd > -1
                        && canAccessClipboard()) {
                    // Cut copies the selection as Ctrl+C does, then removes it as backspace does.
                    Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
                    StringSelection selection = new StringSelection(text.substring(first, last));
                    systemClip.setContents(selection, selection);
                    aktInputPos = first;
                    selEnd = -1;
                    String newText = "";
                    if (first > 0) newText = text.substring(0, first);
                    if (last < text.length()) newText = newText.concat(text.substring(last,
                            text.length()));
                    setText(newText);
                    selStart = aktInputPos;
                }
                break;
            }
        }
        // Text changes already notify in setText, so only a changed selection is reported here
        if (before.equals(text) && (first != Math.min(selStart, selEnd) || last != Math.max(selStart, selEnd))) {
            parent.repaint();
            fireActions(-1, -1);
        }
        // Every key event reaching this point is consumed, whether or not it changed anything.
        e.consume();
        parent.repaint();
    }

    /**
     * Prueft, ob der SecurityManager den Zugriff auf die Zwischenablage erlaubt.
     * 
     * @return True, wenn der Zugriff auf die Zwischenablage erlaubt ist.
     */
    protected boolean canAccessClipboard() {
        // Without a security manager access is allowed; with one, the AWT clipboard permission is
        // checked and a refusal becomes false instead of an exception.
        SecurityManager securityManager = System.getSecurityManager();
        boolean canAccessClipboard = true;
        if (securityManager != null) {
            try {
                securityManager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
            } catch (SecurityException e) {
                canAccessClipboard = false;
            }
        }
        return canAccessClipboard;
    }


    /**
     * All cursors share a common blinker; the thread waits while no item has the cursor. Here is a list with all
     * items that have the cursor.
     */
    static class Blinker extends Thread {
        /** The item that holds the blinker object */
        final Edit owner;
        /**
         * Fields currently blinking; an empty list makes the thread wait with no timeout.
         */
        private Vector activeItems;

        /**
         * Initialisiert die Eigentuemer-Komponente.
         * 
         * @param owner
         *            Der Eigentuemer
         */
        public Blinker(final Edit owner) {
            super("Blinker");
            this.owner = owner;
            activeItems = new Vector();
        }

        /**
         * Toggles the shared flag every 500 ms while any field is registered and repaints the
         * owner's master component. An interrupt from addActiveItem ends the wait early and sets
         * the flag false before the toggle, so a newly focused field shows its cursor immediately.
         */
        public void run() {
            while (true) {
                try {
                    synchronized (this) {
                        // The size check and wait hold the thread's own monitor as wait requires;
                        // nothing notifies it, so the untimed wait ends only by interrupt.
                        if (activeItems.size() == 0) {
                            wait();
                        } else {
                            wait(500);
                        }
                    }
                } catch (InterruptedException e) {
                    blinkVisible = false;
                }
                blinkVisible = !blinkVisible;
                owner.parent.master.repaint();
            }
        }

        /**
         * Add an Item that wants to receive blinks.
         * 
         * @param o
         *            The item object
         */
        public void addActiveItem(final Object o) {
            // Duplicates are ignored and only a new entry interrupts the thread, waking it from
            // either wait.
            if (!activeItems.contains(o)) {
                activeItems.addElement(o);
                interrupt();
            }
        }

        /**
         * Remove an Item, that doesn't want to receive blinks.
         * 
         * @param o
         *            The item object
         */
        public void removeActiveItem(final Object o) {
            // Removal does not wake the thread; it notices the empty list after its current 500 ms
            // wait, repaints once more and then waits without timeout.
            activeItems.removeElement(o);
        }

    }

}
