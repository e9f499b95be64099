/*
 * Dialog that shows two images from an image list and lets the player choose one of them for the
 * Elasund board. The caller supplies the images and a pair of x/y offsets, either through the
 * first constructor or through setBilder, and then the image indices for the two slots through
 * setBilder2Display. A click stores the chosen slot in wahl and enables commit, and paint dims the
 * other slot and tints the chosen one.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.base.Client;
import de.daltatra.client.games.boards.ElasundBoard;
import de.daltatra.client.tool.Tools;

import java.awt.Color;
import java.awt.Graphics;

public class ElasundKirchenTool extends de.daltatra.client.tool.DialogTool {
    String info[] = {""};
    java.awt.Image bilder[];
    /**
     * bildKor holds an x/y offset for each of the two slots, and bilder2Display gives the index in
     * bilder shown in each slot.
     */
    int bildKor[][], bilder2Display[];
    ElasundBoard lb;
    public de.daltatra.client.tool.TextButtonTool commit;
    public int wahl = -1;

    public ElasundKirchenTool(java.awt.Image[] im,
                              int x, int y, int w, int h,
                              java.awt.Image[] bilderL, int[][] bildKorL) {
        super(x, y, w, h);
        // Copies the caller's arrays, so later changes to them do not affect the dialog; only the
        // first two offset pairs are taken.
        bilder = new java.awt.Image[bilderL.length];
        bildKor = new int[2][2];
        bilder2Display = new int[2];
        for (int i = 0; i < bilderL.length; i++) {
            bilder[i] = bilderL[i];
        }
        for (int i = 0; i < 2; i++) {
            bildKor[i][0] = bildKorL[i][0];
            bildKor[i][1] = bildKorL[i][1];
        }
    }

    /**
     * Leaves bilder, bildKor and bilder2Display null, so setBilder must run before mouseDown,
     * which reads bildKor.
     */
    public ElasundKirchenTool(java.awt.Image[] im,
                              int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public void construct(Client m) {
        master = m;
        super.construct(m);
    }

    public void afterAdd(int tag) {
        super.afterAdd(tag);
    }

    public void setElasundBoard(ElasundBoard l) {
        lb = l;
    }

    public void setBilder(java.awt.Image[] im, int[][] bildKorL) {
        bilder = new java.awt.Image[im.length];
        bildKor = new int[2][2];
        bilder2Display = new int[2];
        for (int i = 0; i < im.length; i++) {
            bilder[i] = im[i];

        }
        for (int i = 0; i < 2; i++) {
            bildKor[i][0] = bildKorL[i][0];
            bildKor[i][1] = bildKorL[i][1];
        }
    }

    /**
     * info has one entry, so only nr 0 is in range.
     */
    public void setInfo(int nr, String st) {
        info[nr] = st;
    }

    public void setBild(java.awt.Image b, int nr) {
        bilder[nr] = b;
    }

    /**
     * The array grows only for longer input; shorter input overwrites the leading entries and
     * keeps the rest.
     */
    public void setBilder2Display(int[] lBilder2Display) {
        if (lBilder2Display.length > bilder2Display.length)
            bilder2Display = new int[lBilder2Display.length];
        for (int i = 0; i < lBilder2Display.length; i++) {
            bilder2Display[i] = lBilder2Display[i];
        }
    }

    public void mouseDown(int x, int y) {
        for (int i = 0; i < 2; i++) {
            // A slot is hit when x lies inside its 52-pixel span and y is below its top edge. If
            // both slots match, the loop leaves slot 1 chosen.
            if (x > 30 + bildKor[i][0] &&
                    x < 30 + bildKor[i][0] + 52 &&
                    y > 32 + info.length * 20 + bildKor[i][1])
            {
                wahl = i;
                System.out.println("MouseLanded in KirchensTool X:" + x + "," + " wahl=" + wahl);
            }
        }
        // wahl keeps the last choice, so a click that misses both slots still leaves commit
        // enabled once a slot has been chosen.
        if (wahl > -1)
            setActiveButton(1, true);
        else
            setActiveButton(1, false);
    }

    /**
     * Only index 1 maps to commit; any other index just revalidates.
     */
    public void setActiveButton(int nr, boolean f) {
        if (nr == 1) {
            commit.setActive(f);
        }
        validate();
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (info == null) return;
        g.setFont(de.daltatra.client.util.ImageStore.infoFont);
        g.setColor(Tools.fontColor);
        for (int i = 0; i < info.length; i++) {
            if (info[i] != null) {
                g.drawString(info[i],
                        30 + (width - 60 - g.getFontMetrics().stringWidth(info[i])) / 2,
                        50 + i * 20);
            }
        }
        if (bilder != null) {
            for (int i = 0; i < bilder2Display.length; i++) {
                if (bilder[bilder2Display[i]] != null) {
                    System.out.println("bilder2Display[i]" + bilder2Display[i]);
                    // Slot top edge: with one info line and offset {0,0}, the image sits at (30,
                    // 52), the same origin mouseDown tests.
                    g.drawImage(bilder[bilder2Display[i]],
                            30 + bildKor[i][0],
                            32 + info.length * 20 + bildKor[i][1],
                            null);
                    // Once a choice exists, the slot not chosen is darkened and the chosen one
                    // gets the pink tint below.
                    if (wahl == 1 - i) {
                        g.setColor(new Color(0, 0, 0, 128));
                        g.fillRect(
                                30 + bildKor[i][0],
                                32 + info.length * 20 + bildKor[i][1],
                                48,
                                48
                        );
                    }
                    if (wahl == i) {
                        g.setColor(new Color(255, 200, 200, 128));
                        g.fillRect(
                                30 + bildKor[i][0],
                                32 + info.length * 20 + bildKor[i][1],
                                48,
                                48
                        );
                    }
                }
            }
        }
    }
}
