/*
 * Displays four amounts in 50 px columns on a fixed 200x75 panel that starts out inactive. The
 * hovered column shows a "-1" marker, and a click sends the column through master as data object
 * 100 carrying 5 and {column, -1, -1}. setAmount stores the given array itself, and it must hold
 * at least four entries for paint.
 */
package de.daltatra.client.games.tools;

import de.Data;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class WuestensohnAbgabeTool extends BaseTool {
    Image bg;
    int mouseOver = -1;
    int[] amount = new int[4];

    public WuestensohnAbgabeTool(int x, int y) {
        this.x = x;
        this.y = y;
        width = 200;
        height = 75;
        bg = ImageStore.getOneImage("wuestensohnPics/abgabe.png");
        this.setActive(false);
    }

    public void mouseLeave(int x, int y) {
        mouseOver = -1;
    }

    public void mouseEnter(int x, int y) {
        mouseOver = -1;
    }

    public boolean mouseMove(int x, int y) {
        int oldWo = mouseOver;
        // The column is x / 50, so x = 120 gives 2, and the panel width of 200 yields columns 0 to
        // 3.
        int wo = x / 50;
        mouseOver = wo;
        // The panel is revalidated only when the hovered column changes.
        if (mouseOver != oldWo) validate();
        return true;
    }

    public void mouseDown(int x, int y) {
        int wo = x / 50;
        mouseOver = wo;
        System.err.println("Senden" + wo);
        Data dat = master.makeData(100);
        dat.v.addElement(new Integer(5));
        dat.v.addElement(new int[]{wo, -1, -1});
        master.sendDataObject(dat);
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.drawImage(bg, 0, 0, null);
        g.setFont(ImageStore.norm12Font);
        String str = "Abgabe";
        g.drawString(str, 100 - g.getFontMetrics().stringWidth(str) / 2, 20);
        for (int i = 0; i < 4; i++) {
            // A hovered column with amount 3 reads "3-1 x"; any other column reads "3x".
            str = amount[i] + (mouseOver == i ? "-1 " : "") + "x";
            // Each string ends at x = 41 + 50 * i, so the text is right-aligned in its column.
            g.drawString(str, 41 + (i) * 50 - g.getFontMetrics().stringWidth(str), 65);
        }
    }

    public void setAmount(int[] am) {
        amount = am;
    }
}
