/*
 * Dialog with a row of five images, trade[3] to trade[7], that sends the clicked image's position
 * 0 to 4 to MultiCatanBoard.sendHafen.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.MultiCatanBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class MultiHafenTool extends DialogTool {
    String[] info;
    MultiCatanBoard sb;

    // Konstruktoren der Superklasse rufen
    public MultiHafenTool(final Image[] bilder, final int x, final int y, final int dx, final int dy) {
        super(x, y, dx, dy);
    }

    public void setMultiCatanBoard(final MultiCatanBoard sb) {
        this.sb = sb;
    }

    public void mouseDown(final int x, final int y) {
        if (x > width / 2 - 60 && y > 70 && x < width / 2 - 60 + 120 && y < 70 + 21) {
            // The 120 px strip is centred, 24 px per image: with width 300 it starts at 90, and x
            // 140 gives (140 - 90) / 24 = 2.
            final int wh = (x - (width / 2 - 60)) / 24;
            if (wh > -1 && wh < 5) {
                sb.sendHafen(wh);
            }
        }
    }

    public void paint(final Graphics g) {
        super.paint(g);
        g.setFont(ImageStore.infoFont);
        g.setColor(ImageStore.textCol);
        int rx, ry = 70;
        rx = width / 2 - 60;
        for (int i = 0; i < 5; i++) {
            ry = 70;
            g.drawImage(sb.trade[3 + i], rx, ry, null);
            rx += 24;
        }
    }

}
