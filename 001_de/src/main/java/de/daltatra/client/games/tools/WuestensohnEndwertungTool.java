/*
 * Final scoring table: setData stores player names and their values and sizes the dialog to fit,
 * then paint draws five category icons and, per player, count and value per unit for four
 * categories, a plain count for the fifth and the sum of the four points. The name column width
 * lIndex set by calcSize shifts every other column, so calcSize needs master's offscreen graphics
 * and must run before paint.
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
    int[][] steinColSize = {{4, 5, 9, 16}, {2, 7, 11, 14}, {3, 6, 10, 15}, {1, 8, 12, 13}};
    IntVector[] boni, steine;
    Image[] baseSet;
    Color[] colT = {new Color(0, 0, 255, 64), new Color(255, 255, 0, 64), new Color(255, 0, 0, 64),
            new Color(255, 0, 255, 64)};
    Color[] colF = {new Color(0, 0, 255), new Color(255, 255, 0), new Color(255, 0, 0), new Color(255, 0, 255)};
    String namen[];
    int werte[][];

    public WuestensohnEndwertungTool(int xx, int yy) {
        super(xx, yy, 600, 400);
        setHeadLine("Endwertung", true);

    }


    public void setImages(Image[] baseSets) {
        baseSet = baseSets;
    }

    public void setData(String[] n, int[][] w) {
        namen = n;
        werte = w;
        calcSize();
    }

    int lIndex = 0;

    public void calcSize() {
        int hi = 0, le;
        for (int nr = 0; nr < namen.length; nr++) {
            // Widest name plus 10 pixels; the dialog then gets six 48-pixel columns after it and
            // 20 pixels per player.
            le = master.getOffScreenGraphics().getFontMetrics(ImageStore.info14Font).stringWidth(namen[nr]) + 10;
            if (le > hi) hi = le;
        }
        lIndex = hi;
        setSize(hi + 48 * 6, namen.length * 20 + 120);
    }

    @Override
    public void mouseDown(int mouseX, int mouseY) {
    }

    @Override
    public void buttonPressed(BaseTool button) {
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        for (int i = 0; i < 5; i++) {
            g.drawImage(baseSet[(i == 4 ? 21 : 24 + i)], lIndex + 3 + 48 * i, 60, null);
        }
        g.setFont(ImageStore.info14Font);
        g.drawLine(4, 100, width - 4, 100);
        for (int nr = 0; nr < namen.length; nr++) {
            // werte[nr] holds points in 0 to 3, counts in 4 to 7, a further count in 8 and the
            // display row in 9, so names are drawn by that row while separator lines follow nr.
            int row = werte[nr][9], summe = 0;
            g.drawString(namen[nr], lIndex - g.getFontMetrics().stringWidth(namen[nr]), 116 + row * 20);
            g.drawLine(4, 120 + nr * 20, width - 4, 120 + nr * 20);
            for (int i = 0; i < 5; i++) {
                String str = "";
                if (i < 4) {
                    summe += werte[nr][i];
                    // Value per unit uses integer division, so 12 points for 3 shows "3x 4"; a
                    // zero count shows 0 instead of dividing.
                    str = werte[nr][i + 4] + "x " + (werte[nr][i + 4] > 0 ? werte[nr][i] / werte[nr][i + 4] : 0);
                } else {
                    str = werte[nr][8] + "x";
                }
                g.drawString(str, lIndex + 3 + 48 * i + 24 - g.getFontMetrics().stringWidth(str) / 2, 116 + row * 20);
            }
            // The sum covers only indices 0 to 3 and is centred in a sixth column.
            g.drawString("=" + summe, lIndex + 3 + 240 + 24 - g.getFontMetrics().stringWidth("=" + summe) / 2, 116 + row * 20);
        }
    }
}
