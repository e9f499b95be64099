/*
 * Shows a stack of cards three at a time, scrolled by start, and lets the user toggle cards by
 * their index in the stack. setStapel splits each packed entry into parallel lists of card value,
 * number and back, and marks the stack as an event stack when any card value is 900 or more. init
 * prepares the stack, the prompt text and the button states, and it uses the commit, build and up
 * buttons, so these must be assigned beforehand. After each toggle, setButtons enables or disables
 * commit and build according to okToSend. In noConfirm mode it presses commit itself, and
 * getToSend returns the chosen indices in descending order.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This tool shows a few cards of a stack.
 * Callback for choosen cards and buttons are supported.
 */
public class CardGameStapelTool extends CardGameBaseTool {


    /**
     * Side length in pixels of each card square. Painting and both hit tests place rows RSSIZE + 4
     * apart.
     */
    static final int RSSIZE = 136;

    String[] info;
    /**
     * Holds indices into stapel, not card values, because mouseDown passes the loop index.
     */
    IntVector choosen = new IntVector();  // chosen cards
    // individual card data
    IntVector stapel = new IntVector();
    /**
     * zahlstapel takes bits 10–19 and backstapel bits 20–29 of each packed entry; both line up by
     * index with stapel.
     */
    IntVector zahlstapel = new IntVector();
    IntVector backstapel = new IntVector();
    // is ereig or card stack
    boolean ereig = false;
    // selection may increase from card min to card max
    int cardMin = 0;
    int cardMax = 0;
    int start = 0;  // scrolling
    public TextButtonTool reset;   // add listener here
    public TextButtonTool commit;  // add listener here
    public TextButtonTool build;   // add listener here
    public ButtonTool up;   // add listener here
    public ButtonTool down;   // add listener here

    TextRectangle tr = new TextRectangle();
    boolean buildMode = false;
    boolean noConfirm = false;

    public boolean isNoConfirm() {
        return noConfirm;
    }

    public void setNoConfirm(boolean noConfirm) {
        this.noConfirm = noConfirm;
    }

    public boolean isBuildMode() {
        return buildMode;
    }

    public void setBuildMode(boolean buildMode) {
        this.buildMode = buildMode;
    }

    /**
     * Y position of the first card row. init sets it to 50 plus the prompt height so the cards
     * start below the text.
     */
    private int ryg = 40;

    public CardGameStapelTool(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public void initButtons() {
        up = new ButtonTool("pfeil_o", 170, 70);
        down = new ButtonTool("pfeil_u", 170, 430);
        up.setButtonListener(sb);
        down.setButtonListener(sb);
        add(up);
        add(down);
    }

    public void setActive(boolean f) {
        super.setActive(f);
        if (up != null) up.setActive(f);
        if (down != null) down.setActive(f);
        validate();
    }

    public void shift(boolean up) {
        // Clamps start to 0..size-3 so three cards stay visible. With 5 cards the most is 2; with
        // 2 cards size-3 is -1, so start ends at 0.
        if (up) start--;
        else start++;
        if (start > stapel.size() - 3) start = stapel.size() - 3;
        if (start < 0) start = 0;
    }

    public void addChoosenCard(int c) {
        // Clicking the same index again removes it, so a click toggles the card's selection.
        if (!choosen.contains(c)) choosen.addElement(c);
        else choosen.removeElement(c);
        setButtons();
    }

    public void setMinMax(int mi, int ma) {
        cardMin = mi;
        cardMax = ma;
    }

    /**
     * Set disabled as appropriate.
     */
    public void setButtons() {
        // setActive and setDisabled are separate. Build is only active in build mode while this
        // player is playing in phase 10. Outside build mode, reset is hidden when cardMax is 0 or
        // less.
        reset.setActive(true);
        if (buildMode) {
            commit.setActive(false);
            if (sb.isiAmPlaying() && sb.getPhase() == 10) build.setActive(true);
            else build.setActive(false);
        } else {
            build.setActive(false);
            commit.setActive(true);
            if (cardMax <= 0) reset.setActive(false);
        }

        if (okToSend()) {
            // With noConfirm set, a valid selection fires commit straight away, with no button
            // click.
            if (noConfirm) sb.buttonPressed(commit);
            else {
                commit.setDisabled(false);
                build.setDisabled(false);
            }
        } else {
            commit.setDisabled(true);
            build.setDisabled(true);
        }
        reset.setDisabled(false);
        validate();
    }

    public void reset() {
        choosen.removeAllElements();
        start = 0;
        setButtons();
        sb.setupButtons();
    }

    public IntVector getStapel() {
        return stapel;
    }

    // taking my own cards
    public int getPaintCardBack() {
        // Only with exactly one chosen card in phase 22. It reads the player's own entry
        // [iAmId][10][index] and returns bits 20–29.
        if (choosen.size() != 1) return -1;
        if (sb.getPhase() == 22) {
            int r = sb.getPlayerdat()[sb.iAmId][10][choosen.elementAt(0)];
            int ret = (r >> 20) & 0x3ff;
            return ret;
        }
        return -1;
    }

    // taking my own cards
    public int getPaintCard() {
        if (choosen.size() != 1) return -1;
        if (sb.getPhase() == 22) {
            int r = sb.getPlayerdat()[sb.iAmId][10][choosen.elementAt(0)];
            // Bits 0–9 plus one; e.g. r = (5<<20)|7 gives a card of 8 here and a back of 5 in
            // getPaintCardBack.
            int ret = (r & 0x3ff) + 1;
            return ret;
        }
        return -1;
    }

    public void init(int[] st, int mi, int ma) {
        init(st, mi, ma, false);
    }

    public void init(int[] st, int mi, int ma, boolean mb) {
        // Cleared here because only setStapel sets it again, when the new stack holds a card of
        // 900 or more.
        ereig = false;
        setStapel(st);
        start = 0;
        choosen.removeAllElements();
        setMinMax(mi, ma);
        buildMode = mb;
        if (buildMode) {
            commit.setActive(false);
            if (sb.isiAmPlaying() && sb.getPhase() == 10) build.setActive(true);
            else build.setActive(false);
            setCloseable(true);
        } else {
            build.setActive(false);
            commit.setActive(true);
            setCloseable(false);
        }
        noConfirm = false;
        // t picks the prompt. Phase 22 uses 2 and confirms on its own. Phase 7 uses 3 for a range
        // or 1 for a fixed count. For example, mi = ma = 2 gives sonstText[0][3] followed by "°2".
        int t = 0;
        if (sb.getPhase() == 22) {
            t = 2;
            noConfirm = true;
        }
        if (sb.getPhase() == 7) {
            if (mi != ma) t = 3;
            else t = 1;
        }
        tr.setRect(new Rectangle(5, 40, width - 10, 0));
        // When a prompt is chosen but cardMin is 0 or less, the text is left as it was instead of
        // being set.
        if (t != 0 && cardMin <= 0) {
        } else {
            tr.setText(t == 0 ? ""
                    : prepareParam(sb.sonstText[0][2 + t] + (t == 1 ? "°" + cardMin : t == 3 ? "°" + cardMin + "°" + cardMax : "")));
        }
        ryg = 50 + tr.getHeight();
        // Moves the up arrow to the top of the first card row, which shifts with the prompt
        // height.
        up.setPlace(up.x, ryg);
        setButtons();
        validate();
    }

    /**
     * Set new stack, decode the packed card values (card, number, back);
     * card values of 900 and above mark event cards.
     *
     * @param s encoded card array.
     */
    public void setStapel(int[] s) {
        stapel = new IntVector(s, 5);
        zahlstapel.removeAllElements();
        backstapel.removeAllElements();
        for (int i = 0; i < stapel.size(); i++) {
            // For example, an entry (2<<20)|(4<<10)|905 gives number 4, back 2 and card 5, and it
            // marks the stack as an event stack.
            int z = (stapel.elementAt(i) >> 10) & 0x3ff;
            int c = stapel.elementAt(i) & 0x3ff;
            if (c >= 900) {
                ereig = true;
                c -= 900;
            }
            int b = (stapel.elementAt(i) >> 20) & 0x3ff;
            zahlstapel.addElement(z);
            // Overwrites the packed entry in place, so stapel keeps only the card value from here
            // on.
            stapel.setElementAt(c, i);
            backstapel.addElement(b);
        }
        start = 0;
    }

    public int getCardMin() {
        return cardMin;
    }

    public void setCardMin(int cardMin) {
        this.cardMin = cardMin;
    }

    public int getCardMax() {
        return cardMax;
    }

    public void setCardMax(int cardMax) {
        this.cardMax = cardMax;
    }

    public boolean okToSend() {
        // The count must lie in [cardMin, cardMax]. Outside phase 10 that is enough. In phase 10
        // the play place at the first chosen index + 4 + the length of playerdat[iAmId][0] must
        // also be non-empty; e.g. index 1 with 6 entries checks place 11. An empty selection fails
        // in phase 10 even if cardMin is 0.
        if (choosen.size() < cardMin || choosen.size() > cardMax) return false;
        if (sb.getPhase() != 10) return true;
        if (choosen.size() > 0) {
            int wo = choosen.elementAt(0) + 4 + sb.getPlayerdat()[sb.iAmId][0].length;
            if (sb.getPlayPlaces()[sb.iAmId][wo].length > 0) return true;
        }
        return false;
    }

    public void mouseDown(int x, int y) {
        for (int i = start; i < stapel.size() && i - start < 3; i++) {
            // Hit test over the three visible cards as painted: RSSIZE square at x 30, rows RSSIZE + 4 apart from ryg.
            if (x > 30 && y > ryg + (i - start) * (RSSIZE + 4) && x < RSSIZE + 30 && y < ryg + (i - start) * (RSSIZE + 4) + RSSIZE) {
                // A right click never changes the selection. On an event card it opens bubble mode
                // 1. Otherwise it sets lastMove to 0 and repaints.
                if (ListenerManager.currentEvent.getButton() == MouseEvent.BUTTON3) {
                    if (ereig) {
                        sb.setBubble(new Integer(stapel.elementAt(i)), x, y, 1);
                    } else {
                        sb.lastMove = 0;
                        sb.repaint();
                    }
                    return;
                }
                addChoosenCard(i);
                validate();
            }
        }
    }

    public boolean mouseMove(int x, int y) {
        if (ereig) {
            // Hover bubbles (mode 0) appear only for event stacks. Any other move falls through to
            // the base class.
            for (int i = start; i < stapel.size() && i - start < 3; i++) {
                if (x > 30 && y > ryg + (i - start) * (RSSIZE + 4) && x < RSSIZE + 30 && y < ryg + (i - start) * (RSSIZE + 4) + RSSIZE) {
                    sb.setBubble(new Integer(stapel.elementAt(i)), x, y, 0);
                    return true;
                }
            }
        }
        return super.mouseMove(x, y);
    }

    public void mouseLeave(int x, int y) {
        if (ereig) {
            // Removes the hover bubble when the pointer leaves; only event stacks show one.
            sb.removeBubble(this);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setFont(ImageStore.infoFont);
        g.setColor(ImageStore.textCol);
        int ry = ryg;
        int rx = 30;
        g.setColor(sb.glowCol);
        for (int i = start; i < stapel.size() && i - start < 3; i++) {
            int c = 0;
            if (ereig) {
                // Event cards come from ereignisImg, indexed by the card value with 900 already
                // taken off.
                g.drawImage(sb.ereignisImg[stapel.elementAt(i)], rx, ry, RSSIZE, RSSIZE, null);
            } else {
                sb.paintCard(g, stapel.elementAt(i), rx, ry, 1, -1);
                if (!ereig) addBubbleInfo(stapel.elementAt(i) + 1, 0, rx, ry, RSSIZE, RSSIZE);
                // The number overlay is drawn only for card values 3 to 8, and it indexes zahlImg
                // with number - 1, so those cards need a number of at least 1.
                if (stapel.elementAt(i) >= 3 && stapel.elementAt(i) <= 8)
                    g.drawImage(sb.zahlImg[zahlstapel.elementAt(i) - 1], rx + 48, ry + 48, null);
            }
            // Selection is drawn as a filled glow rectangle, one pixel larger on each side than
            // the card.
            if (choosen.contains(i)) g.fillRect(rx - 1, ry - 1, RSSIZE + 2, RSSIZE + 2);
            ry += RSSIZE + 4;
        }
        tr.setGraphics(g);
        tr.paint();
    }

    public IntVector getToSend() {
        // Chosen indices come out sorted highest first, whatever order they were clicked in.
        IntVector ret = new IntVector(choosen.getArray(), 5);
        ret.sortdesc();
        return ret;
    }

    public boolean isEreig() {
        return ereig;
    }

    public void setEreig(boolean ereig) {
        this.ereig = ereig;
    }

}
