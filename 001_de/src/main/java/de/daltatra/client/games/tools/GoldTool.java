/*
 * Gold dialog for the Siedler board: it draws five resource icons in a row and sends the index of
 * the clicked icon to the board with sendGold.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.SiedlerBoard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class GoldTool extends de.daltatra.client.tool.DialogTool {
    java.awt.Color sa = new Color(0, 0, 0, 128);
    java.awt.Color goldColor = new Color(0xf7f375);
    String info[];
    SiedlerBoard sb;

    public GoldTool(java.awt.Image[] im,
                    int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public void setSiedlerBoard(SiedlerBoard b) {
        sb = b;
    }

    public void mouseDown(int x, int y) {
        if (x > 28 && y > 70 && x < 278 && y < 91) {
            // Each icon occupies a 50-pixel column from x 28, so x=130 gives (130-28)/50 = 2.
            int wh = (x - 28) / 50;
            if (wh > -1 && wh < 5)
                sb.sendGold(wh);
        }
    }

    public void paint(Graphics g) {
        // The font is saved and restored so the dialog's painting does not change it for later
        // drawing.
        Font f = g.getFont();
        super.paint(g);
        int rx = 28;
        for (int i = 0; i < 5; i++) {
            int ry = 70;
            g.drawImage(sb.trade[3 + i], rx, ry, null);
            rx += 50;
        }
        g.setFont(f);
    }
}
