/*
 * Draws a bubble of resource counts with their icons, and beside them a column of cards. In mode
 * 1, set by setSonderkarten, the column shows fixed counts for five cards; in mode 2, set by
 * setFortschritt, it shows a list of card indices. Until one of those setters runs, mode is -1 and
 * paint draws nothing. The setters and setRs recompute the inherited width and height to fit the
 * content. A click sets typ 2, which replaces the drawn bubble and text header with a prerendered
 * header image.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;

import java.awt.image.BufferedImage;

/**
 * ResourcenStatistik in einer Bubble mit zuschaltung von Infos
 *
 */
public class BubbleRSDisplayTool extends BaseTool {
    protected int rs[] = new int[5];
    int id = 0;
    int size = 0;
    java.awt.Image rsImg[];
    java.awt.Image fsImg[];
    String fsText[];
    int mode = -1;
    int lines = 10;
    IntVector fsKarten = new IntVector();
    int sonderK[] = new int[5];

    BufferedImage headImg1 = null;

    String headStr1 = "Partner";

    public BubbleRSDisplayTool(int w, int h, java.awt.Image rsI[],
                               java.awt.Image fsImg[], String fsText[]) {
        width = 100;
        // Icon 0 gets no count: with 6 icons, size is 5 and height is 42 + 5*32 + 8 = 210.
        size = rsI.length - 1;
        rs = new int[size];
        height = 42 + size * 32 + 8;
        rsImg = new java.awt.Image[rsI.length];
        this.fsImg = new java.awt.Image[fsImg.length];
        rsImg = rsI;
        this.fsImg = fsImg;
        this.fsText = fsText;

        headImg1 = ImageStore.getTextSchild(headStr1);
    }

    public void setSpielerId(int id) {
        this.id = id;
    }

    @Override
    public void mouseDown(int x, int y) {
        setTyp(2);
    }

    public int[] getRs() {
        return rs;
    }

    public void setRs(int rs[]) {
        this.rs = rs;
        // Here size counts every entry, while the constructor counts one fewer than the icons; in
        // both cases paint draws size-1 counts.
        size = rs.length;
        height = 42 + size * 32 + 8;
        width = 100;
    }

    @Override
    public void paint(java.awt.Graphics g) {

        if (mode == -1) {
            return;
        }
        if (getTyp() != 2) {
            g.setColor(new java.awt.Color(255, 255, 255, 128));
            g.fillRoundRect(0, 0, width, height, 20, 20);
            g.setColor(new java.awt.Color(0, 0, 0));
            g.drawRoundRect(0, 0, width, height, 20, 20);
            g.drawRoundRect(2, 2, width - 4, height - 4, 20, 20);
            g.setColor(java.awt.Color.black);
            g.setFont(ImageStore.norm18Font);

            String str = headStr1;
            g.drawString(str, (width / 2) - g.getFontMetrics().stringWidth(str)
                    / 2, 32);

        }

        g.setColor(ImageStore.textCol);
        g.setFont(ImageStore.verylargeFont);
        int line = 0;
        int col = 0;
        // Count rs[i] is paired with icon rsImg[i+1] and centred on x = sx+46.
        for (int i = 0; i < size - 1; i++) {
            int sx = 22 + col * 68;
            int sy = 42 + line * 32;
            g.setColor(new java.awt.Color(255, 255, 255, 128));
            g.fillRect(sx, sy, 28, 28);
            g.setColor(new java.awt.Color(0, 0, 0));
            g.drawRect(sx, sy, 28, 28);
            g.drawImage(rsImg[i + 1], sx + 4, sy + 4, null);
            g.drawString(rs[i] + "", sx + 46
                    - g.getFontMetrics().stringWidth(rs[i] + "") / 2, sy + 25);
            // Mode 1 keeps col at 0, so the counts form one column. In mode 2, once the first
            // lines rows are used, col advances instead. With lines=2, the third to fifth counts
            // fill row 2 in columns 0 to 2, then col wraps to -1 and the increment starts row 3 at
            // column 0.
            if (col > 1) {
                col = -1;
                line++;
            }
            if (mode == 2 && line >= lines) {
                col++;
            } else {
                line++;
            }

        }
        if (mode == 1) {
            g.setFont(ImageStore.norm18Font);
            for (int i = 0; i < 5; i++) {
                int ka = sonderK[i];
                int sx = 90;
                int sy = (i) * 32 + 42;

                g.drawRect(sx, sy, 48, 28);
                // Copies the source region (0,27)-(110,90) of the card image, scaled into the
                // slot.
                g.drawImage(fsImg[i], sx + 1, sy + 1, sx + 48, sy + 28, 0, 27,
                        110, 90, null);
                g.setFont(ImageStore.norm18Font);
                g.drawString(fsText[i], sx + 50, sy + 24);
                g.setFont(ImageStore.info14Font);
                // The bordered count for card i is drawn near the slot's bottom-right corner.
                ImageStore.drawBorderdString(g, java.awt.Color.white,
                        java.awt.Color.black, (ka + ""), sx + 38, sy + 26);
                g.setColor(java.awt.Color.black);

            }

        }
        if (mode == 2) {
            g.setFont(ImageStore.norm18Font);
            for (int i = 0; i < fsKarten.size(); i++) {
                // Entries are indices into fsImg and fsText.
                int ka = fsKarten.elementAt(i);
                int sx = 90;
                int sy = (i) * 32 + 42;

                g.drawRect(sx, sy, 48, 28);
                g.drawImage(fsImg[ka], sx + 1, sy + 1, sx + 48, sy + 28, 0, 27,
                        110, 90, null);
                g.drawString(fsText[ka], sx + 50, sy + 24);

            }
        }
        if (getTyp() == 2 && headImg1 != null) {
            g.drawImage(headImg1, width / 2 - headImg1.getWidth() / 2, 8, null);
        }

    }

    /**
     * Reads fsText[0..4], so fsText needs at least five entries. Width is 100 plus the widest
     * label plus 52 for the image and gap. Height 210 fits five 32 px rows: 42 + 5*32 + 8.
     */
    public void setSonderkarten(int partnerSonderkarten[]) {
        sonderK = partnerSonderkarten;
        mode = 1;
        int hi = 0;
        for (int i = 0; i < 5; i++) {
            int wi = 48 + 4 + Client.getDummy().getFontMetrics(
                    ImageStore.norm18Font).stringWidth(fsText[i]);
            if (wi > hi) {
                hi = wi;
            }

        }
        width = 100 + hi;
        height = 210;
        lines = 10;

    }

    public void setFortschritt(IntVector partnerKarten) {
        mode = 2;
        fsKarten = partnerKarten;

        int hi = 0;
        for (int i = 0; i < partnerKarten.size(); i++) {
            int ka = partnerKarten.elementAt(i);
            int wi = 48 + 4 + Client.getDummy().getFontMetrics(
                    ImageStore.norm18Font).stringWidth(fsText[ka]);
            if (wi > hi) {
                hi = wi;
            }

        }
        width = 100 + hi;
        lines = partnerKarten.size();
        if (lines > 0) {
            int rest = size - lines;
            int si = rest / 3 + ((rest % 3 == 0 ? 0 : 1));

            height = 42 + (si + lines) * 32 + 8;
        } else {
            // With no cards, the height fits one row per count beyond icon 0, and lines goes back
            // to 10.
            height = 42 + (rs.length - 1) * 32 + 8;
            lines = 10;
        }

    }

}
