/*
 * Dialog with five images, rsImg[1] to rsImg[5], in a row that sends the clicked image's position
 * 0 to 4 to StaedteUndRitterBoard.sendGold.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.StaedteUndRitterBoard;
import de.daltatra.client.tool.DialogTool;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class SuRGoldTool extends DialogTool {
    String[] info;
    StaedteUndRitterBoard sb;

    // Konstruktoren der Superklasse rufen
    public SuRGoldTool(final Image[] bilder, final int x, final int y, final int dx, final int dy) {
        super(x, y, dx, dy);
    }

    public void setStaedteUndRitterBoard(final StaedteUndRitterBoard sb) {
        this.sb = sb;
    }

    public void mouseDown(final int x, final int y) {
        if (x > 28 && y > 70 && x < 278 && y < 70 + 21) {
            // Images sit 50 px apart from x 28, within y 70 to 91: x 130 gives (130 - 28) / 50 =
            // 2.
            final int wh = (x - 28) / 50;
            if (wh > -1 && wh < 5) {
                sb.sendGold(wh);
            }
        }
    }

    public void paint(final Graphics g) {
        // The font saved here is restored after drawing.
        final Font f = g.getFont();
        super.paint(g);
        int rx, ry;
        rx = 28;
        for (int i = 0; i < 5; i++) {
            ry = 70;
            g.drawImage(sb.rsImg[1 + i], rx, ry, null);
            rx += 50;
        }
        g.setFont(f);
    }

}
