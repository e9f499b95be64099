/*
 * Shows the outcome of a fight as a row of card images that are revealed one at a time. setData
 * copies the card list and shows the first card, and setShowLimit or incShowLimit reveal more. The
 * reveal count is capped at the list size, and reaching it enables button 0. paint draws the
 * revealed cards left to right, and once every card is visible it also draws the centred info
 * lines.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.games.boards.TrojaBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class TrojaKampfTool extends DialogTool {

    String[] info;
    TrojaBoard sb;
    IntVector karten = new IntVector();
    public int ergebnis = -2;
    public int showLimit = 0;
    Image[] rsImg = new Image[5];

    public TrojaKampfTool(Image[] img, int x, int y, int width, int height, Image[] trImg) {

        super(x, y, width, height);
        // Kartenbilder liegen ab Index 10 in trImg
        for (int i = 0; i < 5; i++) {
            // Only trImg entries 10 to 14 are kept, so each card value in karten must lie between
            // 0 and 4 to index rsImg in paint.
            rsImg[i] = trImg[10 + i];
        }
    }

    public void setTrojaBoard(TrojaBoard sb) {
        this.sb = sb;
    }

    public void setData(int erg, IntVector karten, String[] info) {
        this.ergebnis = erg;
        this.karten.removeAllElements();
        // The first card is visible at once; for an empty list, paint then reads an element that
        // does not exist.
        showLimit = 1;
        for (int i = 0; i < karten.size(); i++) {
            int k = karten.elementAt(i);
            this.karten.addElement(k);
        }
        this.info = info;
    }

    public void setShowLimit(int nr) {
        showLimit = nr;
        // Clamping keeps paint from reading past the card list, and enabling button 0 lets the
        // dialog be closed once everything is visible.
        if (showLimit >= karten.size()) {
            showLimit = karten.size();
            setActiveButton(0, true);
        }
    }

    public void incShowLimit() {
        showLimit++;
        if (showLimit >= karten.size()) {
            showLimit = karten.size();
            setActiveButton(0, true);
        }
    }

    public void setActiveButton(int nr, boolean on) {
        getTextButton(nr).setActive(on);
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setFont(ImageStore.infoFont);
        g.setColor(ImageStore.textCol);
        // Info text appears only after the last card is revealed, and info must be non-null by
        // then.
        if (showLimit == karten.size()) {
            for (int i = 0; i < info.length; i++) {
                if (info[i] != null) g.drawString(info[i], 30 + (width - 60 - g.getFontMetrics().stringWidth(info[i])) / 2,
                                                  50 + (i) * 20);

            }
        }
        int rx = 60, ry;
        for (int i = 0; i < showLimit; i++) {
            ry = 80;
            g.drawImage(rsImg[karten.elementAt(i)], rx, ry, null);
            rx += 35;
        }
    }
}
