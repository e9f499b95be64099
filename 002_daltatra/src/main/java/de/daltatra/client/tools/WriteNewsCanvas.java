/*
 * Paints its background by tiling the given image in 64 by 16 pixel steps across the full size,
 * then runs the normal JComponent painting on top.
 */
package de.daltatra.client.tools;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

class WriteNewsCanvas extends JComponent {
    private static final long serialVersionUID = -7415023177555358248L;
    private Image bg;

    WriteNewsCanvas(Image bg, String[] localStrings) {
        this.bg = bg;
    }

    protected void paintComponent(Graphics g) {
        int wi = getWidth();
        int he = getHeight();
        // The steps assume a 64x16 tile, so the image should have that size to tile without gaps
        // or overlap.
        for (int i = 0; i < he; i += 16) {
            for (int j = 0; j < wi; j += 64)
                g.drawImage(bg, j, i, null);
        }
        super.paintComponent(g);
    }

}
