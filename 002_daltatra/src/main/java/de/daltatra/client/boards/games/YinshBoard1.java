/*
 * Display-mode-3 variant of YinshBoard. Its constructor doubles the inherited layout coordinates,
 * sets the image folder to "3/" and chooses larger fonts.
 */
package de.daltatra.client.boards.games;

import de.daltatra.client.ClientPanel;

import java.awt.Font;

public class YinshBoard1 extends YinshBoard implements ClientPanel, Runnable {
    Font fontNamen;
    Font fontStadt ;
    Font bubbleFont = new Font("Helvetica", Font.PLAIN, 20);

    public YinshBoard1() {

        fontNamen = new Font("Helvetica", Font.PLAIN, 28);
        fontStadt = new Font("Helvetica", Font.PLAIN, 24);

        picsDir="3/";
        for (int i = 0; i < 8; i++) {
            feldXY[i] *= 2;
            steinXY[i] *= 2;
        }
        // After doubling, the first field coordinate moves back 4 pixels and the third is set to
        // 69 instead of being scaled.
        feldXY[0] -= 4;
        feldXY[2] = 69;

        for (int i = 0; i < 4; i++) {
            backXY[i] *= 2;
            koorXY[i] *= 2;
        }
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 3; i++) {
                ringXY[j][i] *= 2;
                nameXY[j][i] *= 2;
            }
            ringXY[j][3] *= 2;
            hkor[j] *= 2;
            phaseXY[j]*=2;
            vorratXY[j]*=2;
        }
    }
    /**
     * Claims only mode 3.
     */
    public boolean hasMode(int mo) {
        if( mo==3 ) return true;
        else return false;
    }

}
