/*
 * Collects two board places picked by the user and, when the second arrives, sends both to sb as
 * action 31 and clears the selection. Each place is kept as {0, x, y}; getToSend packs these into
 * ints and getToPaint exposes the coordinates for drawing. The public end button must be assigned
 * before reset or setupButtons runs.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * This tool lets the user choose two places at the start
 * of the game; they are sent as soon as two are chosen.
 * Callback for button is supported.
 */
public class CardGameStartSwapTool extends CardGameBaseTool {

    static final int RSSIZE = 110;

    // each entry: {0, x, y}
    Vector<int[]> choosen = new Vector<int[]>();
    TextRectangle tr = new TextRectangle();
    public TextButtonTool end;

    public CardGameStartSwapTool(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public void setText() {
        tr.setText(prepareParam(sb.sonstText[2][2]));
        tr.setRect(new Rectangle(10, 50, 270, 50));
    }

    /**
     * Adding the second place sends and resets at once, so choosen holds at most one entry between
     * calls.
     */
    public void addChoosenPlace(int x, int y) {
        int[] ass = new int[3];
        ass[0] = 0;
        ass[2] = y;
        ass[1] = x;
        choosen.addElement(ass);
        if (ok()) {
            sb.sendAction(31, getToSend());
            reset();
        }
    }

    public void setupButtons() {
        end.setActive(true);
        validate();
    }

    public void reset() {
        choosen.removeAllElements();
        setupButtons();
    }

    public IntVector getToSend() {
        IntVector ret = new IntVector();
        for (int i = 0; i < choosen.size(); i++) {
            int[] dat = choosen.elementAt(i);
            // Packs bits 0–9 from dat[0], bits 10–19 from x+100 and bits 20–29 from y+100; e.g.
            // x=3, y=-2 gives (103<<10)|(98<<20). Each field stays within its 10 bits only for
            // coordinates from -100 to 923.
            ret.addElement(dat[0] | ((dat[1] + 100) << 10) | ((dat[2] + 100) << 20));
        }
        return ret;
    }

    public boolean ok() {
        if (choosen.size() == 2) return true;
        return false;
    }

    public int[][] getToPaint() {
        // Only columns 0 and 1 (x, y) are filled; columns 2 and 3 stay 0.
        int[][] ret = new int[choosen.size()][4];
        for (int i = 0; i < choosen.size(); i++) {
            int[] dat = choosen.elementAt(i);
            ret[i][0] = dat[1];
            ret[i][1] = dat[2];
        }
        return ret;
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setFont(ImageStore.infoFont);
        g.setColor(ImageStore.textCol);
        tr.setGraphics(g);
        tr.paint();

    }

}
