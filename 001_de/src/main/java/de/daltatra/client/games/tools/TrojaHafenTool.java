/*
 * Shows the board's harbour stock hafenVorrat as a row of trade icons and sends the clicked
 * entry's index to the board through sendHafen; paint and mouseDown share one layout of 24-pixel
 * cells from x = 18, y = 70.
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

    public TrojaHafenTool(Image[] img, int xx, int yy, int ww, int hh) {
        super(xx, yy, ww, hh);

    }

    public void setTrojaBoard(TrojaBoard b) {
        sb = b;
    }

    @Override
    public void mouseDown(int mx, int my) {
        int wh = 0;
        if (mx > 18 && my > 70 && mx < (18 + sb.hafenVorrat.size() * 24) && my < 91) {

            // mx = 70 gives index 2; the row's right edge already bounds the index by the list
            // size.
            wh = (mx - 18) / 24;
            if (wh > -1 && wh < sb.hafenVorrat.size()) {
                sb.sendHafen(wh);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        g.setFont(ImageStore.infoFont);
        g.setColor(ImageStore.textCol);
        int x = 18, y;
        for (int i = 0; i < sb.hafenVorrat.size(); i++) {
            y = 70;
            g.drawImage(sb.trade[sb.hafenVorrat.elementAt(i)], x, y, null);
            x += 24;
        }
    }
}
