/*
 * Shows a bar of icons; a click sends one of several text variants for the icon under the mouse.
 * localInit reads the variant count, the icon count and width, and one row of texts per variant
 * under keys "t0.", "t1." and so on. It reports failure if the image wait throws.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class SiedlerTool extends LocalTool implements ToolGame {
    private static final long serialVersionUID = 178168212493894466L;
    int choices = 3;
    int iconCount = 4;
    int iconWidth = 32;
    Image barImg;
    String[][] barText;

    @Override
    public void construct(Client master) {
        super.construct(master);
        setStartLocation(4, 30);

    }

    @Override
    protected boolean localInit() {
        choices = getIntLocal("choices");
        iconCount = getIntLocal("iconCount");
        iconWidth = getIntLocal("iconWidth");
        setPreferredSize(new Dimension(iconCount * iconWidth, 30));
        // barText[variant][icon]: choices rows, each with iconCount texts.
        barText = new String[choices][];
        for (int i = 0; i < choices; i++)
            barText[i] = getStringsLocal("t" + i + ".", iconCount);
        MediaTracker mediatracker = new MediaTracker(master);
        toolImg = getImageLocal("who_t99.gif");
        mediatracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i99.gif");
        mediatracker.addImage(toolIconImg, 0);
        barImg = getImageLocal("icons_99.gif");
        mediatracker.addImage(barImg, 0);
        // Starts loading the three images; waitForAll below blocks until they are done.
        mediatracker.checkID(0, true);
        try {
            mediatracker.waitForAll();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The column is x / iconWidth, e.g. x = 70 with iconWidth 32 picks the third text.
        master.sendString(barText[Tools.rnd(choices)][e.getX() / iconWidth]);
        e.consume();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Draws the bar image as loaded, with no selection overlay.
        g.drawImage(barImg, 1, 1, null);
    }

}
