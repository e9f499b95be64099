/*
 * A chat panel that keeps one conversation entry per channel or private partner. It lists the
 * entry labels in a left column, shows the selected entry's text in the cta text area, and sends
 * typed lines prefixed with that entry's command. Incoming lines arrive through gotAnswer, which
 * finds or creates the matching TellFrame, appends the line and marks unseen activity; main-chat
 * lines of the form "name:text" also open speech bubbles at anchors registered through setBubbler.
 * A thread started in the constructor drops expired bubbles once a second, while paint draws the
 * frame in layer 0 and the bubbles in layer 1. The list, tellFrames, selList and openBubbles
 * fields are shared by input handlers, incoming lines, painting and that thread.
 */
package de.daltatra.client.tool;

import de.Data;
import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.ResizeListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Receives typed text and submissions as an InputRec, reacts to its three buttons as a
 * ButtonListener, and runs the bubble expiry loop as a Runnable.
 */
public class ChatTool2 extends BaseTool implements InputRec, ButtonListener, Runnable {
    boolean isMinimizable = false;
    /**
     * Screen area that bubbles are clamped into when painted; it starts as 1024x768 at the origin
     * and is replaced through setBorder.
     */
    Rectangle border = new Rectangle(0, 0, 1024, 768);
    /**
     * Timestamp format for the entries gotAnswer appends to Client.log.
     */
    DateFormat dflog = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    void setBorder(Rectangle r) {
        this.border = r;
    }

    /**
     * Registered anchor for one speaker: pos is the point the bubble tail aims at, align 1 asks
     * for a left tail and 2 for a right tail, and wi is the wrap width, where -1 means one
     * unwrapped line.
     */
    class BubbleInfo {
        Point pos;
        int align = 0;
        int wi = -1;

        public BubbleInfo(Point p, int a) {
            this.align = a;
            this.pos = p;
        }

        public BubbleInfo(Point p, int a, int w) {
            this.align = a;
            this.pos = p;
            this.wi = w;
        }
    }

    /**
     * A speech bubble on screen, stamped with its creation time so that run can drop it once
     * bubbleTime milliseconds have passed.
     */
    class Bubble {
        long startZeit = 0;
        String text;
        Point pos;
        int align = 0;
        int width = -1;

        public Bubble(Point p, String t) {
            this.text = t;
            this.pos = p;
            startZeit = System.currentTimeMillis();
        }

        public Bubble(Point p, String t, int a) {
            this.text = t;
            this.pos = p;
            startZeit = System.currentTimeMillis();
            this.align = a;
        }

        public Bubble(Point p, String t, int a, int w) {
            this.text = t;
            this.pos = p;
            startZeit = System.currentTimeMillis();
            this.width = w;
            this.align = a;
        }

        public void setAlign(int a) {
            align = a;
        }

        /**
         * Draws the bubble above pos. The box is raised by its own height plus the 12-pixel tail,
         * clamped vertically into border, and moved to the left of pos when it would pass the
         * right edge of border.
         */
        public void paint(Graphics backG) {
            backG.setFont(ImageStore.norm12Font);
            String gameYell = text;
            String[] lines = null;
            int bx = pos.x - 2, by = pos.y;
            int bh = backG.getFontMetrics().getHeight() + 2,
                    bw = backG.getFontMetrics().stringWidth(gameYell);
            // With a wrap width the text is split into lines no wider than width, and the height
            // grows per line; for example, three lines at font height 15 give bh = 47.
            if (width > -1) {
                lines = ImageStore.breakString(gameYell, ImageStore.norm12Font, width);
                bw = width;
                bh = (lines.length * backG.getFontMetrics().getHeight()) + 2;
            }
            by -= (bh + 12 + 1);
            int arc = 12;
            boolean right = false;
            // The bottom check runs before the top check, so a box taller than border ends up at
            // border.y.
            if (by + bh > border.y + border.height) by = border.y + border.height - bh;
            if (by < border.y) by = border.y;
            // An explicit align only presets the tail side; the horizontal overflow checks below
            // can still override it.
            if (align == 1) right = false;
            if (align == 2) right = true;
            // Right overflow makes the box end at the anchor and puts the tail on the right. For
            // example, anchor x 1000 gives bx 998, and with bw 100 in a 1024-wide border bx
            // becomes 898.
            if (bx + bw > border.x + border.width) {
                bx -= bw;
                right = true;
            }
            // Clamping to the left edge is applied last and puts the tail back on the left.
            if (bx < border.x) {
                bx = border.x;
                right = false;
            }
            // Two offset dark rounded rectangles form a drop shadow, and the white body and black
            // outline are drawn over them. The box is bw + 8 wide, which leaves 4 pixels of
            // padding on each side of the text.
            backG.setColor(Tools.shadowCol);
            backG.fillRoundRect(bx + 2, by + 2, bw + 8, bh, arc, arc);
            backG.fillRoundRect(bx + 1, by + 1, bw + 8 + 2, bh + 2, arc, arc);
            backG.setColor(Color.white);
            backG.fillRoundRect(bx, by, bw + 8, bh, arc, arc);
            backG.setColor(Color.black);
            backG.drawRoundRect(bx, by, bw + 8, bh, arc, arc);
            // The tail triangle has two points on the box's bottom edge and a tip 12 pixels below.
            // It sits near the left corner by default and is mirrored near the right corner when
            // right is set.
            int[] wx = {bx + 8, bx + 16, bx + 6},
                    wy = {by + bh, by + bh, by + bh + 12};
            if (right) {
                wx = new int[]{bx + bw - 8, bx + bw - 16, bx + bw - 6};
                wy = new int[]{by + bh, by + bh, by + bh + 12};
            }
            backG.setColor(Color.white);
            backG.fillPolygon(wx, wy, 3);
            backG.setColor(Color.black);
            // Only the two slanted sides are outlined, so the tail joins the box without a line
            // across its base.
            backG.drawLine(wx[0], wy[0], wx[2], wy[2]);
            backG.drawLine(wx[1], wy[1], wx[2], wy[2]);
            // Wrapped lines are stacked at font height, each with its baseline at the ascent plus
            // one pixel below the top of its row.
            if (width != -1) {
                for (int i = 0; i < lines.length; i++)
                    backG.drawString(lines[i], bx + 4, by + i * backG.getFontMetrics().getHeight() + backG.getFontMetrics().getAscent() + 1);
            } else backG.drawString(gameYell, bx + 4, by + backG.getFontMetrics().getAscent() + 1);
        }
    }

    Rectangle maxSize = new Rectangle(0, 0, 800, 300);
    /**
     * Last bounds recorded by resized while the chat is not maximized.
     */
    Rectangle orgSize = new Rectangle(0, 0, 800, 800);
    public boolean maximized = false;
    /**
     * Bubbles on screen; gotAnswer adds them, while removeOpenBubble and the expiry loop in run,
     * on another thread, remove them.
     */
    Vector openBubbles = new Vector();
    /**
     * Bubble lifetime in milliseconds; because run checks only once per second, a bubble can stay
     * up to about one second longer.
     */
    long bubbleTime = 9000;
    /**
     * Conversation entries keyed by their hash; list holds the same frames in display order, and
     * each add or remove updates both.
     */
    Hashtable tellFrames = new Hashtable();
    Image[] background;
    Image[] backgroundHidden;
    public COWTextArea cta = new COWTextArea();
    String input = "";
    /**
     * Entries in display order; index 0 is the entry that noLocalChat blocks in inputChange,
     * inputSubmit and mouseDown.
     */
    Vector list = new Vector();
    /**
     * selList indexes the selected entry in list; offX is the width of the label column,
     * recomputed on each layer-0 paint.
     */
    int selList = 0, offX = 30;
    ResizeListener resizeListener = null;
    boolean hiddenChat = false, minimized = false, bubbleChat = true;
    /**
     * Bubble anchors keyed by speaker name; the key *MAIN* is the fallback anchor for speakers
     * without one of their own.
     */
    Hashtable bubbler = new Hashtable();

    public void removeBubbler(String p) {
        bubbler.remove(p);
    }

    /**
     * Removes every bubble whose anchor has the same coordinates as p, walking backwards so
     * removals don't skip elements. gotAnswer calls it before adding, so each anchor shows only
     * its newest bubble.
     */
    public void removeOpenBubble(Point p) {
        for (int i = openBubbles.size() - 1; i >= 0; i--) {
            Bubble b = (Bubble) openBubbles.elementAt(i);
            if (b.pos.equals(p)) openBubbles.removeElementAt(i);
        }
    }

    /**
     * Registers or replaces the anchor for p with align 0, so the tail side is decided only by the
     * overflow checks in Bubble.paint.
     */
    public void setBubbler(String p, int x, int y) {
        Point ppos = new Point(x, y);
        bubbler.remove(p);
        bubbler.put(p, new BubbleInfo(ppos, 0));
    }

    public void setBubbler(String p, int x, int y, int align) {
        Point ppos = new Point(x, y);
        bubbler.remove(p);
        bubbler.put(p, new BubbleInfo(ppos, align));
    }

    public void setBubbler(String p, int x, int y, int align, int w) {
        Point ppos = new Point(x, y);
        bubbler.remove(p);
        bubbler.put(p, new BubbleInfo(ppos, align, w));
    }

    /**
     * Gives the anchor a new Point rather than changing the old one, so bubbles already open keep
     * their position; unknown names are ignored.
     */
    public void moveBubbler(String p, int x, int y) {
        BubbleInfo b = (BubbleInfo) bubbler.get(p);
        if (b != null) b.pos = new Point(x, y);
    }

    public void setResizeListener(ResizeListener rl) {
        resizeListener = rl;
    }

    public void setMaxPlace(int x, int y, int w, int h) {
        maxSize.x = x;
        maxSize.y = y;
        maxSize.width = w;
        maxSize.height = h;
    }

    /**
     * tbt is the minimize toggle, and the tbtC and tbtCan buttons sit to its left.
     */
    ButtonTool tbt;
    ButtonTool tbtC;
    /**
     * Offsets of tbtC and tbtCan from the tbt slot; setMinimizable widens them while the minimize
     * button is shown, so the buttons don't overlap.
     */
    int tbtCPos = 0;

    ButtonTool tbtCan;
    int tbtCanPos = 36;

    /**
     * A button that skips painting in draw layer 1, so the chat's buttons appear only in the
     * layer-0 pass.
     */
    class DoppelPfeil extends ButtonTool {
        public DoppelPfeil(String bn, int px, int py) {
            super(bn, px, py);
        }

        public void paint(Graphics g) {
            if (Tools.getDrawLayer() == 1) return;
            super.paint(g);
        }
    }

    /**
     * Height restored when leaving the minimized state; resized keeps it in step with manual
     * resizing.
     */
    int bigHeight = 130;

    /**
     * Creates the buttons, places the text area right of the label column, loads both image sets,
     * and starts the bubble expiry thread as its last step.
     */
    public ChatTool2() {
        // cannedMsg is a field initializer, so it already exists here even though it is declared
        // further down.
        cannedMsg.setChatTool(this);
        width = 395;
        height = 130;
        x = 20;
        y = 20;
        add(cta);
        tbtCan = new DoppelPfeil("chat", width - 36 - tbtCanPos, height - 28);
        tbtCan.setBubbleText("Chat Vorlagen", true);
        tbtCan.setActive(true);
        tbtCan.setButtonListener(this);
        add(tbtCan);
        tbtC = new DoppelPfeil("chat-speichern", width - 36 - tbtCPos, height - 28);
        tbtC.setBubbleText("Chat speichern", true);
        tbtC.setActive(true);
        tbtC.setButtonListener(this);
        add(tbtC);
        tbt = new DoppelPfeil("doppelpfeil",
                width - 36, height - 28);
        tbt.setBubbleText("Chat minimieren", true);
        tbt.setActive(false);
        tbt.setButtonListener(this);
        add(tbt);
        cta.backCol = null;
        cta.setPlace(offX + 3, 5);
        cta.setSize(width - 19 - offX, height - 27);
        cta.active = true;
        // minimize sets this to 0 while minimized and back to 3 when restored.
        canBeResized = 3;
        setHiddenChat(Settings.kiMode);
        // Must come after the buttons are created, because setMinimizable repositions all three.
        setMinimizable(true);
        // Index order matters to paint: 0 is the tiled fill, 1 to 8 are the edges and corners, 9
        // and 11 are label icons, and 13 is the top-left corner used while minimized.
        background = ImageStore.readImageSet("chat", "chat/", new String[]{"bg.png", "top.png", "right.png", "bottom.png", "left.png", "top_left.png", "top_right.png", "bottom_left.png", "bottom_right.png", "chan1.png", "chan2.png", "tell1.png", "tell2.png", "top_left2.png"});
        backgroundHidden = ImageStore.readImageSet("chat", "chat/", new String[]{"bgHid.png", "topHid.png", "rightHid.png", "bottomHid.png", "leftHid.png", "top_leftHid.png", "top_rightHid.png", "bottom_leftHid.png", "bottom_rightHid.png"});
        (new Thread(this)).start();
    }

    boolean quit = false;

    // Removes expired speech bubbles once per second.
    public void run() {
        // Interrupted sleeps are swallowed, so only the quit flag ends the loop.
        while (!quit) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
            try {
                boolean removedBubble = false;
                // Walks backwards so removing an element doesn't shift the ones still to be
                // checked.
                for (int i = openBubbles.size() - 1; i >= 0; i--) {
                    Bubble b = (Bubble) openBubbles.elementAt(i);
                    if (b.startZeit + bubbleTime < System.currentTimeMillis()) {
                        openBubbles.removeElementAt(i);
                        removedBubble = true;
                    }
                }
                // Repaints only when a bubble was actually removed, instead of every second.
                if (removedBubble && master != null) {
                    master.repaint();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the minimize button shown, tbtC moves one slot left (31 px) and tbtCan two slots (68
     * px). For example, width 395 puts tbt at x 359, tbtC at 328 and tbtCan at 291.
     */
    public void setMinimizable(boolean mini) {
        isMinimizable = mini;
        tbtCPos = mini ? 31 : 0;
        tbtCanPos = mini ? 36 + 32 : 36;
        tbt.setPlace(width - 36, height - (minimized ? 27 : 27));
        tbtC.setPlace(width - 36 - tbtCPos, height - (minimized ? 27 : 27));
        tbtCan.setPlace(width - 36 - tbtCanPos, height - (minimized ? 27 : 27));
        tbt.setActive(mini);
    }

    /**
     * Returns the hash of the selected entry, or "*" when selList is out of range, as it is while
     * the list is empty.
     */
    public String getSelName() {
        if (selList >= 0 && selList < list.size())
            return ((TellFrame) list.elementAt(selList)).hash;
        return "*";
    }

    public boolean isMultiLayer() {
        return true;
    }

    /**
     * Row height of the label list; paint sets it and mouseDown uses it for hit testing, so it
     * stays 12 until the first unminimized paint.
     */
    int effHeight = 12;
    Color lineBrown = new Color(0x967D46);

    public void paint(Graphics g) {
        Font fo = g.getFont();
        g.setFont(ImageStore.norm12Font);
        if (Tools.getDrawLayer() == 0) {
            // The hidden style shifts the drawing down 3 pixels and shrinks height by 4 while
            // drawing, then restores both so the tool's real size is unchanged.
            if (hiddenChat) {
                tbt.setActive(false);
                tbtCan.setActive(false);
                tbtC.setActive(false);
                cta.setActive(false);
                g.translate(0, 3);
                this.height -= 4;
                g.setClip(8, 0, this.width - 16, this.height);
                // Edges are tiled at fixed steps of 407 across and 111 down, clipped to leave the
                // 8-pixel corners free; the corner images are drawn over them afterwards.
                for (int i = 0; i < this.width; i += 407) {
                    g.drawImage(backgroundHidden[1], 8 + i, 0, null);
                    g.drawImage(backgroundHidden[3], 8 + i, height - 8, null);
                }
                g.setClip(0, 8, this.width, this.height - 16);

                for (int i = 0; i < this.height; i += 111) {
                    g.drawImage(backgroundHidden[4], 0, 8 + i, null);
                    g.drawImage(backgroundHidden[2], width - 8, 8 + i, null);
                }
                g.setClip(null);

                g.drawImage(this.backgroundHidden[minimized ? 13 : 5], 0, 0, null);
                g.drawImage(this.backgroundHidden[6], width - 8, 0, null);
                g.drawImage(this.backgroundHidden[7], 0, height - 8, null);
                g.drawImage(this.backgroundHidden[8], width - 8, height - 8, null);

                g.setClip(8, 8, this.width - 16, this.height - 16);

                // The interior is filled with background tile 0 in 37-pixel steps, clipped to the
                // 8-pixel inset.
                for (int i = 0; i < this.width; i += 37) {
                    for (int j = 0; j < this.height; j += 37) {
                        g.drawImage(this.background[0], 8 + i, 8 + j, null);
                    }
                }
                g.setClip(null);
                this.height += 4;
                g.translate(0, -3);
            } else {
                // The local sizes leave out offWidth and offHeight, which resized later subtracts
                // from the stored size before resetting them to zero.
                int width = this.width - offWidth;
                int height = this.height - offHeight;

                g.setClip(8, 0, width - 16, height);
                for (int i = 0; i < width; i += 407) {
                    g.drawImage(this.background[1], 8 + i, 0, null);
                    g.drawImage(this.background[3], 8 + i, height - 8, null);
                }
                g.setClip(0, 8, width, height - 16);
                for (int i = 0; i < height; i += 111) {
                    g.drawImage(this.background[4], 0, 8 + i, null);
                    g.drawImage(this.background[2], width - 8, 8 + i, null);
                }
                g.setClip(null);
                g.drawImage(this.background[minimized ? 13 : 5], 0, 0, null);
                g.drawImage(this.background[6], width - 8, 0, null);
                g.drawImage(this.background[7], 0, height - 8, null);
                g.drawImage(this.background[8], width - 8, height - 8, null);
                g.setClip(8, 8, width - 16, height - 16);
                for (int i = 0; i < width; i += 37) {
                    for (int j = 0; j < height; j += 37) {
                        g.drawImage(this.background[0], 8 + i, 8 + j, null);
                    }
                }
                g.setClip(null);

                int maxWidth = 0;
                if (!minimized) {
                    g.setColor(lineBrown);

                    // Ascent plus descent gives the row height, and storing it in effHeight makes
                    // mouseDown hit-test with the same rows that are drawn.
                    int lineHeight = g.getFontMetrics().getDescent();
                    int ascent = g.getFontMetrics().getAscent();
                    lineHeight += ascent;
                    effHeight = lineHeight;

                    for (int i = 0; i < list.size(); i++) {
                        TellFrame tf = (TellFrame) list.elementAt(i);
                        // Channel keys carry a "C #" prefix that is stripped for display;
                        // gotAnswer creates channel keys as "C " plus the place name.
                        boolean channel = tf.hash.startsWith("C #");
                        String dispStr = channel ? tf.hash.substring(3) : tf.hash;
                        // A leading * marks an entry with unread lines.
                        String labelText = (tf.changed) ? "*" + dispStr : dispStr;
                        int labelWidth = g.getFontMetrics().stringWidth(labelText) + 14;
                        g.setColor(lineBrown);
                        if (i == selList) {
                            g.fillRect(20, (6 + i * lineHeight), offX - 22,
                                    lineHeight);
                            g.setColor(Color.white);
                        }
                        // Channels and entry 0 get icon 9, private entries icon 11.
                        g.drawImage(background[channel || i == 0 ? 9 : 11], 6, 6
                                + i * lineHeight, null);

                        // The *MAIN* entry is labelled Local and still gets the unread star.
                        g.drawString(dispStr.equals("*MAIN*") ? (tf.changed ? "*" : "")
                                + "Local" : labelText, 21, 6 + i * lineHeight + ascent);

                        if (labelWidth > maxWidth) maxWidth = labelWidth;
                    }
                    // The column is as wide as the widest label plus 12 pixels. For example, a
                    // 60-pixel label gives labelWidth 74 and offX 86, and the text area is then
                    // moved just right of the column.
                    offX = maxWidth + 12;
                    this.cta.setPlace(offX + 3, 5);
                    this.cta.setSize(width - 7 - offX, height - 35);
                }

                // Runs even when minimized, where maxWidth stays 0 and offX becomes 12.
                offX = maxWidth + 12;
                g.setColor(lineBrown);
                if (!minimized) {
                    // Double lines separate the label column and the input line from the text
                    // area.
                    g.drawLine(offX + 1, 3, offX + 1, height - 30);
                    g.drawLine(offX - 1, 3, offX - 1, height - 30);
                    g.drawLine(3, height - 30, width - 3, height - 30);
                    g.drawLine(3, height - 28, width - 3, height - 28);
                }
                g.setColor(Color.black);

                // When the text left of the caret is wider than the visible area, the line is
                // shifted so the caret stays near the right edge. For example, effWidth 375 and
                // left 500 draw the text from x -125.
                int effWidth = width - 20;
                g.setClip(10, height - 30, effWidth, 30);
                if (this.left < effWidth) {
                    g.drawString(input.length() == 0 ? "|" : input, 10, height - 12);
                } else {
                    g.drawString(input.length() == 0 ? "|" : input, 10 + (effWidth - this.left - 10), height - 12);
                }
                g.setClip(null);
            }
        }
        if (Tools.getDrawLayer() == 1) {
            // Bubble anchors are screen coordinates, so the tool's own offset is undone while they
            // are painted and restored afterwards.
            g.translate(-x, -y);
            // Bubbles are painted only while the chat is minimized.
            if (minimized) {
                for (int i = this.openBubbles.size() - 1; i >= 0; i--) {
                    try {
                        ((Bubble) this.openBubbles.elementAt(i)).paint(g);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            g.translate(x, y);
        }
        g.setFont(fo);
    }

    /**
     * Pixel widths of the input text before and after the caret, kept by inputChange for scrolling
     * the input line.
     */
    int left, right;

    public void inputChange(String inp) {
        // With noLocalChat set, typing into entry 0 is ignored.
        if (noLocalChat && selList == 0) return;
        // Line breaks become spaces so the input stays on one line.
        inp = inp.replace('\r', ' ');
        inp = inp.replace('\n', ' ');

        // The caret position comes from the InputStats registered under this tool's toString key.
        InputStats iSt = (InputStats) ListenerManager.inputs.get(this.toString());
        // Widths on each side of the caret are updated while the caret is inside the text or at
        // the end of the line.
        if (iSt != null && iSt.inputPos <= inp.length()) {
            int leftWidth = Client.getFontMetrics()
                    .stringWidth(inp.substring(0, iSt.inputPos)), rightWidth = Client
                    .getFontMetrics().stringWidth(inp.substring(iSt.inputPos));
            left = leftWidth;
            right = rightWidth;
        }
        input = inp;
        validate();
    }

    /**
     * Every submitted line, in order.
     */
    Vector<String> history = new Vector<String>();

    /**
     * Sends the line prefixed with the selected entry's command, so the same text goes to a
     * channel, a private partner or the local chat depending on selList. With no valid selection
     * the prefix is empty.
     */
    public void inputSubmit(String inp) {
       if (noLocalChat && selList == 0) return;

        inp = inp.replace('\r', ' ');
        inp = inp.replace('\n', ' ');
        // The input line is cleared before sending, so the next paint shows an empty line.
        input = "";
        TellFrame activeFrame = null;
        if (this.selList < list.size() && selList > -1) {
            activeFrame = (TellFrame) list.elementAt(this.selList);
        }
        String exec = activeFrame == null ? "" : activeFrame.command;
        Client.master.sendString(exec + inp);
        history.add(inp);

        validate();
    }

    public void mouseDown(int mx, int my) {
        // A click left of offX hits a label row, with row = (my - 6) / effHeight; for example, my
        // 40 with effHeight 15 gives row 2.
        if (mx < offX && ((my - 6) / effHeight) < list.size() && ((my - 6) / effHeight) >= 0) {
            int row = ((my - 6) / effHeight);
            selEintrag(row);
            if (row == 0) {
                // Entry 0 takes no input when noLocalChat is set, so any pending text is discarded
                // on switching to it.
                if (noLocalChat) {
                    InputStats iSt = (InputStats) ListenerManager.inputs.get(this.toString());
                    iSt.inputLine = "";
                    iSt.inputPos = 0;
                    input = "";
                    validate();
                }
            }
            // A right-click closes the entry; entry 0 can never be closed.
            if (ListenerManager.currentEvent.getButton() == MouseEvent.BUTTON3) {
                if (row > 0) {
                    TellFrame tf = (TellFrame) list.elementAt(row);
                    boolean channel = tf.hash.startsWith("C #");
                    // A channel is left by sending its command followed by "/exit", and a private
                    // entry by sending a data object that carries its hash.
                    if (channel) {
                        Client.master.sendString(tf.command+"/exit");
                    } else {
                        Data dat = Client.master.makeData(17);
                        dat.v.addElement(tf.hash);
                        System.err.println("Remove: "+tf.hash);
                        Client.master.sendDataObject(dat);
                    }
                    // The entry is dropped from both list and tellFrames, and the selection falls
                    // back to entry 0.
                    list.removeElementAt(row);
                    tellFrames.remove(tf.hash);
                    selEintrag(0);
                    validate();
                }
            }
        }
        requestFocus();
    }

    /**
     * Closes the entry at index ro the way a right-click does, except that nothing is sent for a
     * private entry.
     */
    public void delEintrag(int ro) {
        TellFrame tf = (TellFrame) list.elementAt(ro);
        boolean channel = tf.hash.startsWith("C #");
        if (channel) {
            Client.master.sendString(tf.command+"/exit");
        }
        list.removeElementAt(ro);
        tellFrames.remove(tf.hash);
        selEintrag(0);
        validate();
    }

    /**
     * Closes only the first entry whose hash equals nam, and does nothing when none matches.
     */
    public void delEintrag(String nam) {
        for (int i = 0; i < list.size(); i++) {
            TellFrame tf = (TellFrame) list.elementAt(i);
            if (tf.hash.equals(nam)) {
                delEintrag(i);
                return;
            }
        }
    }

    public void getChat(String inp, String sender, int playing, int type) {
    }

    public void getStimmung(Integer laune, String name, int playing) {
    }

    /**
     * Selects the entry whose hash is ei, creating one titled ei when none exists; the second loop
     * then finds the newly appended entry and selects it.
     */
    public synchronized void selEintrag(String ei) {
        for (int i = 0; i < list.size(); i++) {
            TellFrame tf = (TellFrame) list.elementAt(i);
            if (tf.hash.equals(ei)) {
                selEintrag(i);
                return;
            }
        }
        openNew(ei, ei);
        for (int i = 0; i < list.size(); i++) {
            TellFrame tf = (TellFrame) list.elementAt(i);
            if (tf.hash.equals(ei)) selEintrag(i);
        }
    }

    /**
     * Indices past the end are ignored. Selecting copies the entry's stored text into the text
     * area and clears its unread mark, and force passes on whether the selection actually changed.
     */
    public synchronized void selEintrag(int index) {
        if (index < list.size()) {
            boolean force = false;
            if (selList != index) force = true;
            selList = index;
            TellFrame tf = ((TellFrame) list.elementAt(index));
            cta.setText(tf.content);
            tf.changed = false;
            validate();
            Client.master.avatare.sendAuswahl(force);
        }
    }

    public synchronized void gotAnswer(String ort, String from, String tellResponse) {
        // Every incoming line is logged with a timestamp, the place, the sender and the text,
        // before any routing.
        Client.log.addElement(new String[]{dflog.format(new Date()), ort, from, tellResponse});
        TellFrame tf;
        // An empty sender means a channel line for place ort, keyed "C " + ort; otherwise the key
        // is the sender.
        if (from.length() == 0) {
            tf = (TellFrame) tellFrames.get("C " + ort);
        } else {
            tf = (TellFrame) tellFrames.get(from);
        }
        // Only *MAIN* lines with a colon make a bubble, and the text before the first colon names
        // the speaker; for example, "x:hi" gives user x and text hi.
        if (from.equals("*MAIN*") && tellResponse.indexOf(":") > -1) {
            String user = tellResponse.substring(0, tellResponse.indexOf(":")),
                    text = tellResponse.substring(tellResponse.indexOf(":") + 1);
            if (bubbler.containsKey(user)) {
                BubbleInfo bi = (BubbleInfo) bubbler.get(user);
                removeOpenBubble(bi.pos);
                openBubbles.add(new Bubble(bi.pos, text, bi.align, bi.wi));
                master.repaint();
            } else {
                BubbleInfo bi = (BubbleInfo) bubbler.get("*MAIN*");
                if (bi != null) {
                    removeOpenBubble(bi.pos);
                    openBubbles.add(new Bubble(bi.pos, user + ":" + text, bi.align, bi.wi));
                }
                master.repaint();
            }
        }
        // For a known entry the title is updated and the line appended to its stored content.
        if (tf != null) {
            if (from.length() > 0)
                tf.setTitle(from + " - " + ort + " - Chat");
            else
                tf.setTitle(ort + " - Chat");
            String content = tf.content;
            tf.content = content + tellResponse + "\n";
            // Frames are compared by identity; only the selected entry also appends to the visible
            // text area, and any other entry is marked unread.
            if (list.elementAt(selList) == tf) {
                cta.append(tellResponse + "\n");
            } else {
                tf.changed = true;
            }
        } else {
            // An unknown key creates a new entry and registers it in tellFrames and list; addTell
            // plays a sound unless the key is *MAIN*.
            if (from.length() > 0) {
                tf = new TellFrame(master, from, false);
                tf.collect = true;
                tf.hash = from;
                addTell(from, tf);
                addCol(from);
                tf.setTitle(from + " - " + ort + " - Chat");
            } else {
                tf = new TellFrame(master, "C " + ort, false);
                tf.collect = true;
                tf.hash = "C " + ort;
                addTell("C " + ort, tf);
                addCol("C " + ort);
                tf.setTitle(ort + " - Chat");
            }
            String content = tf.content;
            tf.content = content + tellResponse + "\n";
            if (list.elementAt(selList) == tf) {
                cta.append(tellResponse + "\n");
            } else {
                tf.changed = true;
            }
        }
        validate();
    }

    public void openNew(String from, String titel) {
        TellFrame tf = new TellFrame(master, from, false);
        tf.collect = true;
        tf.hash = from;
        addTell(from, tf);
        addCol(from);
        tf.setTitle(titel);
    }

    /**
     * Plays a sound for every name except *MAIN*, then stores the frame under its name.
     */
    public void addTell(String name, TellFrame tf) {
        if (!name.equalsIgnoreCase("*MAIN*")) {
            ImageStore.playClip("Oberwelt", 0);
        }
        tellFrames.put(name, tf);
    }

    /**
     * Relies on addTell having stored the frame under addr first; the frame's title becomes the
     * key and the frame is appended to the display order.
     */
    public void addCol(String addr) {
        TellFrame tf = (TellFrame) tellFrames.get(addr);
        tf.title = addr;
        list.add(tf);
    }

    /**
     * Applies the current minimized flag, so callers set the flag first. Shrinking to 34 pixels
     * keeps the bottom edge fixed: y 500 and height 130 become y 596 and height 34. Restoring uses
     * bigHeight to move y back up by the same amount.
     */
    public void minimize() {
        if (minimized) {
            canBeResized = 0;
            y = y + height - 34;
            height = 34;
            tbt.setPlace(width - 36, height - 27);
            tbtC.setPlace(width - 36 - tbtCPos, height - 27);
            tbtCan.setPlace(width - 36 - tbtCanPos, height - 27);
            tbt.setBubbleText("Chat maximieren", true);
            cta.setActive(false);
        } else {
            canBeResized = 3;
            height = bigHeight;
            y -= (height - 34);
            tbt.setBubbleText("Chat minimieren", true);
            tbtC.setPlace(width - 36 - tbtCPos, height - 27);
            tbtCan.setPlace(width - 36 - tbtCanPos, height - 27);
            tbt.setPlace(width - 36, height - 27);
            cta.setActive(true);
        }
        // The listener is told about both directions.
        if (resizeListener != null) resizeListener.sizeChanged(this);
    }

    /**
     * Folds the pending offsets into the real size and records the bounds unless maximized.
     * bigHeight follows the new height, so a later restore from minimized uses it.
     */
    public void resized() {
        width -= offWidth;
        height -= offHeight;
        offWidth = 0;
        offHeight = 0;
        if (!maximized) {
            orgSize.x = x;
            orgSize.y = y;
            orgSize.width = width;
            orgSize.height = height;
        }
        bigHeight = height;
        tbt.setPlace(width - 36, height - 27);
        tbtC.setPlace(width - 36 - tbtCPos, height - 27);
        tbtCan.setPlace(width - 36 - tbtCanPos, height - 27);
        if (resizeListener != null) resizeListener.sizeChanged(this);
    }

    public void buttonPressed(BaseTool bt) {
        if (bt == tbt) {
            // The flag is flipped first because minimize reads it to decide which layout to apply.
            minimized = !minimized;
            minimize();
            validate();
            master.repaint();
        }
        if (bt == tbtC) {
            master.activateAbuseTool();
        }
        if (bt == tbtCan) {
            // Places the popup with its bottom edge at the button's top and its right edge 80
            // pixels right of the button's left edge.
            cannedMsg.setPlace(bt.getScreenPos().x - cannedMsg.width + 80, bt.getScreenPos().y - cannedMsg.height + 0);
            cannedMsg.setActive(true);
            master.to.addTool(cannedMsg);
        }
    }

    public boolean isMinimized() {
        return minimized;
    }

    public void setHiddenChat(boolean hid) {
        hiddenChat = hid;
        // Turning the hidden style off while minimized applies the minimized layout again.
        if (!hiddenChat && minimized) minimize();
        validate();
    }

    public boolean isHiddenChat() {
        return hiddenChat;
    }

    public void setMinimized(boolean min) {
        minimized = min;
        minimize();
    }

    CannedMessageTool cannedMsg = new CannedMessageTool(10, 10);
    /**
     * When set, entry 0 accepts no typing and no sending.
     */
    public boolean noLocalChat = false;

    public void setCannedMessages(Vector elements) {
        cannedMsg.setCannedMessages(elements);
    }
}
