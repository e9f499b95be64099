/*
 * Stock panel for SiedlerBoard: it keeps four counters and a selection from 1 to 3. A click picks
 * one of three 50 px columns, or, in the fourth column, sends message 104 with no payload.
 * paintComponent draws the counters and highlights the selected column.
 */
package de.daltatra.client.boards.games;

import de.Data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class Stock extends JPanel {

    private static final long serialVersionUID = -9063674524630065374L;
    SiedlerBoard sboard;
    Image[] steine;
    public int selected = 2;
    int[] amount = new int[4];

    public Stock(Image[] poeppel, SiedlerBoard master) {
        sboard = master;
        steine = poeppel;
        amount[0] = 0;
        amount[1] = 0;
        amount[2] = 0;
        amount[3] = 0;
        setSize(254, 74);
    }

    /**
     * Example: x = 115 becomes 85, giving column 1 and selected 2. x = 20 becomes -10; Java
     * division truncates that to column 0, so only the x >= 0 check ignores it.
     */
    public boolean mouseDown(int x, int y) {
        // Columns are 50 px wide after a 30 px left margin. Column 3 and beyond sends message 104
        // without payload. A click in the margin selects nothing.
        x -= 30;
        if (x / 50 >= 3) {
            Data dat = sboard.master.makeData(104);
            sboard.master.sendDataObject(dat);
        } else {
            if (x >= 0) {
                selected = x / 50 + 1;
                sboard.repaint();
            }
        }
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        int[] xs = {418, 467, 516, 565};

        g.setFont(SiedlerBoard.smallFont);
        g.setColor(new Color(160, 160, 50));

        for (int x = 0; x < 4; x++) {
            g.drawString("" + amount[x], xs[x] - (amount[x] < 10 ? 0 : 4), 62);
        }
        for (int x = 0; x < 3; x++) {
            if (x + 1 == selected) {
                // The clip narrows drawing to the selected 48x65 column, so only that part of the
                // steine[0] strip, which is drawn at x 383, shows through.
                g.clipRect(433 - 50 + x * 50, 5, 48, 65);
                g.drawImage(steine[0], 433 - 50, 6, null);
            }
        }
        for (int x = 0; x < 4; x++) {
            g.drawString("" + amount[x], xs[x] - (amount[x] < 10 ? 0 : 4), 62);
        }
    }
}
