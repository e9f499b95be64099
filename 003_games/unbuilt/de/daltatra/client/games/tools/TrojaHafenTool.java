/*
 * Shows the harbour stock as a row of trade images and buys the one that is clicked. The board
 * must be set first, because both paint and mouseDown read sb.hafenVorrat, and a click passes the
 * slot index to sb.sendHafen.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.TrojaBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class TrojaHafenTool extends DialogTool {

    String[] info;


    TrojaBoard sb;

    public TrojaHafenTool(Image[] img, int x, int y, int width, int height) {

        super(x, y, width, height);
    }

    public void setTrojaBoard(TrojaBoard sb) {
        this.sb = sb;
    }

    public void mouseDown(int x, int y) {
        int kWi = 24;
        // Kaufen?
        if (x > 18 && y > 70 && x < 18 + sb.hafenVorrat.size() * kWi && y < 91) {
            // Slots are 24 px wide starting at x = 18, so x = 70 selects slot (70 - 18) / 24 = 2.
            int wh = (x - 18) / kWi;
            if (wh > -1 && wh < sb.hafenVorrat.size()) {
                sb.sendHafen(wh);
            }
        }

    }

    public void paint(Graphics g) {
        super.paint(g);
        int rx, ry;
        g.setFont(ImageStore.infoFont);
        g.setColor(ImageStore.textCol);
        // Kauf-Auswahl
        rx = 18;
        for (int i = 0; i < sb.hafenVorrat.size(); i++) {
            ry = 70;
            // Each stock entry is an index into the board's trade images, and paint uses the same
            // 24 px spacing as the hit test.
            g.drawImage(sb.trade[sb.hafenVorrat.elementAt(i)], rx, ry, null);
            rx += 24;
        }
    }
}
