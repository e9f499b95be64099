/*
 * Dialog that shows centred text lines and two card images; a click on either image sends that
 * choice to the LoewenherzBoard. Images and offsets come from the long constructor or setBilder,
 * and which images show comes from setBilder2Display. paint and mouseDown both place image i at 30
 * + bildKor[i][0] across and 32 + 20 per info line + bildKor[i][1] down.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.base.Client;
import de.daltatra.client.games.boards.LoewenherzBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class KartenAktionTool extends DialogTool {
    String[] info = {""};
    Image[] bilder;
    int[][] bildKor;
    int[] bilder2Display;
    LoewenherzBoard lb;

    // Konstruktoren der Superklasse rufen
    public KartenAktionTool(final Image[] bilder, final int x, final int y, final int dx, final int dy) {
        super(x, y, dx, dy);
    }

    /**
     * Copies the image array but only the first two offset pairs. bilder2Display starts as two
     * zeros, so image 0 fills both slots until setBilder2Display runs.
     */
    public KartenAktionTool(final Image[] bilder, final int x, final int y, final int dx, final int dy, final Image[] bilderPara, final int[][] bildKor2Display) {
        super(x, y, dx, dy);
        this.bilder = new Image[bilderPara.length];
        bildKor = new int[2][2];
        bilder2Display = new int[2];
        for (int j = 0; j < bilderPara.length; j++) {
            this.bilder[j] = bilderPara[j];
        }
        for (int j = 0; j < 2; j++) {
            bildKor[j][0] = bildKor2Display[j][0];
            bildKor[j][1] = bildKor2Display[j][1];
        }
    }

    /**
     * Der Spielclient
     *
     * @param master the Client Module which this Section belongs to
     */
    public void construct(final Client master) {
        this.master = master;
        super.construct(master);
    }


    public void setLoewenherzBoard(final LoewenherzBoard lb) {
        this.lb = lb;
    }

    /**
     * Rebuilds the same state as the long constructor, resetting both displayed indices to zero.
     */
    public void setBilder(final Image[] bilderPara, final int[][] bildKor2Display) {
        this.bilder = new Image[bilderPara.length];
        bildKor = new int[2][2];
        bilder2Display = new int[2];
        for (int j = 0; j < bilderPara.length; j++) {
            this.bilder[j] = bilderPara[j];
        }
        for (int j = 0; j < 2; j++) {
            bildKor[j][0] = bildKor2Display[j][0];
            bildKor[j][1] = bildKor2Display[j][1];
        }
    }

    public void setBild(final Image bildPara, final int biNummer) {
        bilder[biNummer] = bildPara;
    }

    public void setBilder2Display(final int[] bilder2Display2) {
        // The array only grows: a shorter input overwrites the leading entries and keeps the rest,
        // so [3, 5] updated with [1] becomes [1, 5].
        if (bilder2Display2.length > bilder2Display.length) {
            bilder2Display = new int[bilder2Display2.length];
        }
        for (int j = 0; j < bilder2Display2.length; j++) {
            bilder2Display[j] = bilder2Display2[j];
        }
    }

    public void mouseDown(final int x, final int y) {
        for (int i = 0; i < 2; i++) {
            // Columns are 40 px wide to match the drawn size. There is no lower y bound, so any
            // point below an image's top counts. A hit sends sendKarte(4, i) and closes the
            // dialog.
            if (x > 30 + bildKor[i][0] && x < 30 + bildKor[i][0] + 40 && y > 32 + info.length * 20 + bildKor[i][1]) {
                lb.sendKarte(4, i);
                setActive(false);
            }
        }
    }

    public void paint(final Graphics g) {
        final Font f = g.getFont();
        super.paint(g);
        if (info == null) {
            return;
        }
        g.setColor(Tools.fontColor);
        g.setFont(ImageStore.infoFont);

// rs/text printen
        final FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < info.length; i++) {
            if (info[i] != null) {
                // Centres each line between 30 px margins: width 300 and a 100 px string give x =
                // 30 + (300 - 60 - 100) / 2 = 100.
                g.drawString(info[i], 30 + (width - 60 - fm.stringWidth(info[i])) / 2, 50 + i * 20);
            }
        }
        if (bilder != null) {
            for (int i = 0; i < bilder2Display.length; i++) {
                if (bilder[bilder2Display[i]] != null) {
                    System.out.println("bilder2Display[i]" + bilder2Display[i]);
                    // Drawn scaled to 40 by 47 px at the same origin mouseDown tests.
                    g.drawImage(bilder[bilder2Display[i]], 30 + bildKor[i][0], 32 + info.length * 20 + bildKor[i][1], 40, 47, null);
                }
            }
        }
        // Restores the font saved before super.paint.
        g.setFont(f);
    }

}
