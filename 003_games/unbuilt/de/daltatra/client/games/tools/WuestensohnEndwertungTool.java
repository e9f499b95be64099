/*
 * Draws the final scoring table, with one row per player under five header images and a sum
 * column. setData stores the names and value rows, and calcSize sizes the dialog from the longest
 * name, so master must be available at that point. Each value row holds points in entries 0 to 3,
 * counts in 4 to 7, a further count in 8 and the display row in 9.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class WuestensohnEndwertungTool extends DialogTool {

    int[][] steinColSize = {
        {4, 5, 9, 16}, {2, 7, 11, 14}, {3, 6, 10, 15}, {1, 8, 12, 13}
    };
    IntVector[] boni;
    IntVector[] steine;
    Image[] baseSet;
    Color[] colT = {new Color(0, 0, 255, 64), new Color(255, 255, 0, 64), new Color(255, 0, 0, 64), new Color(255, 0, 255, 64)};
    Color[] colF = {new Color(0, 0, 255), new Color(255, 255, 0), new Color(255, 0, 0), new Color(255, 0, 255)};
    String[] namen;
    int[][] werte;

    public WuestensohnEndwertungTool(int x, int y) {
        super(x, y, 600, 400);
        setHeadLine("Endwertung", true);
    }

    public void setImages(Image[] baseSet) {
        this.baseSet = baseSet;
    }

    public void setData(String[] names, int[][] werte) {
        this.namen = names;
        this.werte = werte;
        calcSize();
    }

    int lIndex = 0;

    public void calcSize() {
        int hi = 0;
        for (int nr = 0; nr < namen.length; nr++) {
        // Each name is measured with info14Font on master's offscreen graphics and padded by 10
        // px; the widest one becomes the name column width lIndex.
        int le = master.getOffScreenGraphics().getFontMetrics(ImageStore.info14Font).stringWidth(namen[nr]) + 10;
        if (le > hi) hi = le;
        }
        lIndex = hi;
        // Five 48 px columns plus the 48 px sum column make 288 px. With 3 players the height is 3
        // * 20 + 120 = 180.
        setSize(hi + 288, namen.length * 20 + 120);
    }

    public void mouseDown(int x, int y) {

    }

    public void buttonPressed(BaseTool bt) {

    }

    public void paint(Graphics g) {
        super.paint(g);
        for (int i = 0; i < 5; i++)
            g.drawImage(baseSet[i == 4 ? 21 : 24 + i], lIndex + 3 + 48 * i, 60, null);
        g.setFont(ImageStore.info14Font);

        g.drawLine(4, 100, width - 4, 100);
        for (int nr = 0; nr < namen.length; nr++) {
            // Text is placed by werte[nr][9], while the separator lines follow nr, so the order of
            // the names comes from that entry.
            int row = werte[nr][9];
            int summe = 0;
            g.drawString(namen[nr],
                         lIndex - g.getFontMetrics().stringWidth(namen[nr]),
                         100 + 16 + row * 20);
            g.drawLine(4, 120 + (nr) * 20, width - 4, 120 + (nr) * 20);
            for (int i = 0; i < 5; i++) {
                String str = "";
                if (i < 4) {
                    summe += werte[nr][i];
                    // Each cell shows the count and the integer points per item: 12 points over a
                    // count of 3 reads "3x 4". A count of 0 shows 0, which avoids dividing by
                    // zero.
                    str = werte[nr][i + 4] + "x " + (werte[nr][i + 4] > 0 ? werte[nr][i] / werte[nr][i + 4] : 0);
                } else
                    str = werte[nr][8] + "x";
                g.drawString(str, lIndex + 3 + 48 * i + 24 - g.getFontMetrics().stringWidth(str) / 2, 100 + 16 + row * 20);
            }
            // Only the four point entries are summed; the fifth column's count adds nothing to the
            // total.
            g.drawString("=" + summe, lIndex + 3 + 240 + 24 - g.getFontMetrics().stringWidth("=" + summe) / 2, 100 + 16 + row * 20);
        }
    }
}
