/*
 * Display-mode-2 variant of YinshBoard. Its constructor scales every inherited layout coordinate
 * by 1.5, sets the image folder to "2/" and uses 21, 18 and 15 point fonts.
 */
package de.daltatra.client.boards.games;

import de.daltatra.client.ClientPanel;

import java.awt.Font;

public class YinshBoard2 extends YinshBoard implements ClientPanel, Runnable {
    Font fontNamen = new Font("Helvetica", Font.PLAIN, 21);
    Font fontStadt = new Font("Helvetica", Font.PLAIN, 18);
    Font bubbleFont = new Font("Helvetica", Font.PLAIN, 15);

    public YinshBoard2() {
        picsDir="2/";
        for (int i = 0; i < 8; i++) {
            feldXY[i] *= 3;
            steinXY[i] *= 3;
        }

        for (int i = 0; i < 4; i++) {
            backXY[i] *= 3;
            koorXY[i] *= 3;
        }
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 3; i++) {
                ringXY[j][i] *= 3;
                nameXY[j][i] *= 3;
            }
            ringXY[j][3] *= 3;
            hkor[j] *= 3;
            phaseXY[j]*=3;
            vorratXY[j]*=3;
        }
        // Multiplying by 3 first and halving afterwards rounds only once, on the larger value: a
        // coordinate of 7 becomes 21 and then 10, whereas halving first would give 3 × 3 = 9.
        for (int i = 0; i < 8; i++) {
            feldXY[i] /= 2;
            steinXY[i] /= 2;
        }

        for (int i = 0; i < 4; i++) {
            backXY[i] /= 2;
            koorXY[i] /= 2;
        }
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 3; i++) {
                ringXY[j][i] /= 2;
                nameXY[j][i] /= 2;
            }
            ringXY[j][3] /= 2;
            hkor[j] /= 2;
            phaseXY[j]/=2;
            vorratXY[j]/=2;
        }
    }
    /**
     * Claims only mode 2, so this layout is used only where that mode is asked for.
     */
    public boolean hasMode(int mo) {
        if( mo==2 ) return true;
        else return false;
    }

}
