/*
 * Renders a board view for a tile-and-money game at one and a half times its parent's layout, and
 * turns mouse input on it into game actions. The constructor rescales the inherited coordinate
 * arrays once. The mouse handlers update inherited state: phase, openPlayer, selected, the
 * reserveStart and geldStart scroll positions, and the positions of two floating windows (ceX/ceY
 * and reX/reY) with their drag offsets. They then request a repaint. paint reads the same state
 * back and draws the whole frame on master's off-screen graphics. Tiles, money cards and field
 * entries are packed ints, decoded with the same shifts and masks in both the hit tests and the
 * drawing.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class AlhambraBoard2 extends AlhambraBoard {

    /**
     * Bold 18-point font for names, counters and tile costs; paint sets it again before each block
     * that draws text, because buildUpField leaves a smaller field font selected.
     */
    Font defaultFont = new Font("Helvetica", Font.BOLD, 18);
    /**
     * Field fonts from 12 down to 6 points; buildUpField picks one by zoom level, so smaller tiles
     * get smaller cost digits.
     */
    Font[] feldFont = new Font[7];

    // Felderdaten

    int[][] feldkantenXY = {{-3, 0}, {0, 47}, {47, 0}, {0, -3}};
    /**
     * Wall strips in 50-unit tile coordinates, indexed by edge j: edge 0 is a 6x50 strip at x -3,
     * edge 1 a 50x6 strip at y 47, edge 2 a 6x50 strip at x 47, edge 3 a 50x6 strip at y -3. Even
     * edges therefore use the vertical size and odd edges the horizontal one, which is why sizes
     * are looked up by j % 2.
     */
    int[][] feldkantenWH = {{6, 50}, {50, 6}};

    /**
     * Switches to the "2/" image set and scales every inherited layout array in place by 3/2, so
     * each array must hold unscaled values when this runs.
     */
    public AlhambraBoard2() {
        // picsDir selects the image subfolder for this layout.
        picsDir = "2/";
        // Initialisiere Fontarrays
        feldFont[0] = new Font("Helvetica", Font.BOLD, 12);
        feldFont[1] = new Font("Helvetica", Font.BOLD, 11);
        feldFont[2] = new Font("Helvetica", Font.BOLD, 10);
        feldFont[3] = new Font("Helvetica", Font.BOLD, 9);
        feldFont[4] = new Font("Helvetica", Font.BOLD, 8);
        feldFont[5] = new Font("Helvetica", Font.BOLD, 7);
        feldFont[6] = new Font("Helvetica", Font.BOLD, 6);

        // Anpassungen der Bildmasze um den Faktor 3/2
        for (int i = 0; i < 4; i++) {
            // All arrays are multiplied by 3 in one pass and divided by 2 in a second. Multiplying
            // first keeps the rounding to a single truncation: 25 becomes 75 and then 37, whereas
            // halving first would give 12 * 3 = 36.
            geldPfeileXY[i] *= 3;
            randXY[i] *= 3;
            bauhofXY[i] *= 3;
            reserverXY[i] *= 3;
            fensterXY[i] *= 3;
            rfensterXY[i] *= 3;
            dirkXY[i] *= 3;
            wertungXY[i] *= 3;
        }
        for (int i = 0; i < 8; i++) {
            feldXY[i] *= 3;
        }
        for (int i = 0; i < 6; i++) {
            geldoffenXY[i] *= 3;
            geldXY[i] *= 3;
            gekaufteXY[i] *= 3;
            reserePfeileXY[i] *= 3;
        }
        for (int i = 0; i < 2; i++) {
            nameXY[i] *= 3;
            phasenXY[i] *= 3;
            startXY[i] *= 3;
        }
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 2; i++) {
                kantenXY[i][j] *= 3;
                kantenWH[i][j] *= 3;
                kantenXY[2 + i][j] *= 3;
            }
        }
        // Integer division truncates, so odd products lose half a pixel, e.g. 7 * 3 = 21 becomes
        // 10.
        for (int i = 0; i < 4; i++) {
            geldPfeileXY[i] /= 2;
            randXY[i] /= 2;
            bauhofXY[i] /= 2;
            reserverXY[i] /= 2;
            fensterXY[i] /= 2;
            rfensterXY[i] /= 2;
            dirkXY[i] /= 2;
            wertungXY[i] /= 2;
        }
        for (int i = 0; i < 8; i++) {
            feldXY[i] /= 2;
        }
        for (int i = 0; i < 6; i++) {
            geldoffenXY[i] /= 2;
            geldXY[i] /= 2;
            gekaufteXY[i] /= 2;
            reserePfeileXY[i] /= 2;
        }
        for (int i = 0; i < 2; i++) {
            nameXY[i] /= 2;
            phasenXY[i] /= 2;
            startXY[i] /= 2;
        }
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 2; i++) {
                kantenXY[i][j] /= 2;
                kantenWH[i][j] /= 2;
                kantenXY[2 + i][j] /= 2;
            }
        }
        // Field cells are drawn zoomFaktor pixels wide; 50 matches the 50-unit wall geometry
        // above, so walls are drawn at full size.
        zoomFaktor = 50;
    }

    /**
     * Only mode 2 is supported by this board.
     */
    public boolean hasMode(int m) {
        if (m == 2) {
            return true;
        }
        return false;
    }

    /**
     * Converts the coordinates and reports the event as unhandled; a release needs no action
     * because drags are tracked through the offsets set in mouseDown.
     */
    public boolean mouseUp(Event e, int x, int y) {
        x = master.convert(x);
        y = master.convert(y);
        return false;
    }

    /**
     * Moves whichever floating window mouseDown armed. An offset of -1 means that window is not
     * being dragged.
     */
    public boolean mouseDrag(Event e, int x, int y) {
        // master.to gets the raw coordinates first; if it consumes the drag, the board only
        // repaints.
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }

        x = master.convert(x);
        y = master.convert(y);
        // The window follows the pointer only while it stays inside the play area (13 < x < 900, 0
        // < y < 570), so a window cannot be dragged off the board. Subtracting the grab offset
        // keeps the grabbed point under the cursor.
        if (ceOffX > -1 && x > 13 && x < 900 && y > 0 && y < 570) {
            ceX = x - ceOffX;
            ceY = y - ceOffY;
            repaint();
        }
        // mouseDown resets the other window's offset to -1 when a drag starts, so at most one of
        // these two blocks normally moves a window.
        if (reOffX > -1 && x > 13 && x < 900 && y > 0 && y < 570) {
            reX = x - reOffX;
            reY = y - reOffY;
            repaint();
        }
        return false;
    }

    /**
     * Routes a click through a fixed priority chain. The order is: overlay, reserve window,
     * phase-specific dialogs and selections, money arrows, the reserve toggle, the player rows,
     * then the leave area. The first match returns, so earlier regions shadow later ones where
     * they overlap. Every path except the overlay returns false.
     */
    public boolean mouseDown(Event e, int x, int y) {
        System.out.println(new StringBuffer("clicked").append(
                x).append(" ").append(y).append(
                " in phase").append(phase).append(
                " as ").append(iAmId).append("while").toString());
        // Overlay hit tests use unconverted coordinates; every test below runs on the converted x
        // and y.
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }

        // Clicks with the meta modifier are ignored by the board.
        if (e.metaDown()) {
            return false;
        }

        x = master.convert(x);
        y = master.convert(y);
        // The reserve window floats above everything else, so its controls are tested before any
        // phase-specific region.
        if (reserverAktive) {
            // The 26-pixel square at the window's top-right corner closes it, but only when the
            // local player cannot use the reserve now. While it is their placement turn in phases
            // 6 to 8, the click falls through and the window stays open.
            if (x > reX + rfensterXY[2] - 26 && x < reX + rfensterXY[2]
                    && y > reY && y < reY + 26) {
                // Same condition paint uses to decide whether to draw the close icon.
                if (!iAmPlaying
                        || openPlayer != iAmId
                        || phase <= 5 || phase >= 9) {
                    reserverAktive = false;
                    master.repaint();
                    return false;
                }
            }
            // Left arrow: scrolls the three-tile view one step toward the start and stops at 0.
            if (x > reX + reserePfeileXY[0]
                    && x < reX + reserePfeileXY[0] + reserePfeileXY[4]
                    && y > reY + reserePfeileXY[1]
                    && y < reY + reserePfeileXY[1] + reserePfeileXY[5]) {
                System.out.println("ziedrin --");
                if (reserveStart > 0) {
                    System.out.println("ziedrin II");
                    reserveStart--;
                    master.repaint();
                    return false;
                }
            }
            // Right arrow sits reserePfeileXY[2] to the right of the left one. It scrolls while at
            // least one tile lies beyond the three shown. With 5 tiles reserveStart stops at 2,
            // which shows tiles 2, 3 and 4.
            if (x > reX + reserePfeileXY[0]
                    + reserePfeileXY[2]
                    && x < reX + reserePfeileXY[0]
                    + reserePfeileXY[2] + reserePfeileXY[4]
                    && y > reY + reserePfeileXY[1]
                    && y < reY + reserePfeileXY[1] + reserePfeileXY[5]) {
                // In a two-player game, player slot 2 takes its tiles from a separate vector
                // instead of reserve[2]; paint makes the same switch, so the scroll limit matches
                // what is drawn.
                if (openPlayer == 2 && anzMitSpieler == 2) {
                    if (reserveStart < dirk.size() - 3) {
                        reserveStart++;
                        master.repaint();
                        return false;
                    }
                } else {
                    if (reserveStart < reserve[openPlayer].size() - 3) {
                        reserveStart++;
                        master.repaint();
                        return false;
                    }
                }
            }
            // A press in the top 45 pixels of the window starts a drag. It records the grab offset
            // and disarms the other window.
            if (x > reX && x < reX + rfensterXY[2]
                    && y > reY && y < reY + 45) {
                reOffX = x - reX;
                reOffY = y - reY;
                ceOffX = -1;
                return false;
            }
            // Any other press stops a pending reserve drag and falls through to the later tests.
            reOffX = -1;
        }
        // Start dialog OK button: the local flag is set even without an id, so a viewer with iAmId
        // -1 can dismiss the dialog without sending anything.
        if (phase == 0) {
            if (x > 541 && y > 138 && x < 567 && y < 162) {
                if (iAmId > -1) {
                    sendAction(0, 0);
                }
                local_ok = true;
                master.repaint();
                return false;
            }
        }
        // Scoring dialog OK button. A two-player game shows three columns, so the button moves one
        // column width right. With aMS 3 it is the 26-pixel square ending at 90 + 4 *
        // wertungXY[2].
        if (phase == 9) {
            // This local aMS only exists inside the phase 9 block.
            int aMS = anzMitSpieler;
            if (anzMitSpieler == 2) {
                aMS = 3;
            }
            // The button's x range is computed from the column count; its y range is fixed at 117
            // to 143.
            if (x > 90 + (aMS + 1) * wertungXY[2] - 26 && y > 117
                    && x < 90 + (aMS + 1) * wertungXY[2] && y < 143) {
                if (iAmId > -1) {
                    sendAction(9, 0);
                }
                local_ok = true;
                master.repaint();
                return false;
            }
        }

        // Everything in this block acts on the player being viewed and only applies when that is
        // the local player.
        if (openPlayer == iAmId) {
            // Phase 19 reuses the tile-placement window for the tiles in neuende[iAmId]. Unlike
            // phase 5, it does not require iAmPlaying.
            if (phase == 19) {
                if (neuende[iAmId].size() > 0) {
                    // The top 30 pixels of the window act as its drag handle.
                    if (x > ceX && x < ceX + gekaufteXY[2]
                            && y > ceY && y < ceY + 30) {
                        ceOffX = x - ceX;
                        ceOffY = y - ceY;
                        reOffX = -1;
                        return false;
                    }
                    ceOffX = -1;
                    // Tiles sit two per row on an 82-pixel pitch and are 75 pixels square. Index i
                    // is in column i % 2 and row i / 2, so i = 3 sits at offset (82, 82). Clicking
                    // the selected tile again deselects it.
                    for (int i = 0; i < neuende[iAmId].size(); i++) {
                        if (x > ceX + gekaufteXY[4]
                                + 82 * (i % 2) && x < ceX + gekaufteXY[4]
                                + (i % 2) * 82 + 75
                                && y > ceY + gekaufteXY[4]
                                + 82 * (i / 2) && y < ceY + gekaufteXY[4]
                                        + 82 * (i / 2) + 75) {
                            if (selected == i) {
                                selected = -1;
                            } else {
                                selected = i;
                            }
                            master.repaint();
                            return false;
                        }
                    }

                    // Once a tile is chosen, three targets remain: the button at offset 157 sends
                    // -1, a second button below it (two players only) sends -2, and any click left
                    // of x 744 is taken as a board cell.
                    if (selected > -1) {
                        if (x > ceX + gekaufteXY[4]
                                + 157 && x < ceX + gekaufteXY[4]
                                + 157 + 75
                                && y > ceY + gekaufteXY[5] && y < ceY + gekaufteXY[5] + 75) {
                            sendAction(phase, selected, -1);
                            return false;
                        }
                        // Two-player games have an extra target one row lower; paint draws
                        // alImg[11] there.
                        if (anzMitSpieler == 2) {
                            if (x > ceX + gekaufteXY[4]
                                    + 157 && x < ceX + gekaufteXY[4]
                                    + 157 + 75
                                    && y > ceY + gekaufteXY[5]
                                    + 82 && y < ceY + gekaufteXY[5]
                                            + 157) {
                                sendAction(phase, selected, -2);
                                return false;
                            }
                        }

                        // Only x is bounded: everything left of 744 is treated as field area and
                        // converted to cell coordinates.
                        if (x < 744) {
                            int[] kxy = getFXY(x, y);
                            System.out.println(new StringBuffer(" x")
                                    .append(kxy[0]).append(" y").append(
                                    kxy[1]).toString());
                            // The cell is packed as x << 10 | y, the same layout as bits 0-19 of a
                            // field entry in buildUpField; getFXY's values are assumed to fit in
                            // 10 bits.
                            sendAction(
                                    phase,
                                    selected,
                                    (kxy[0] << 10) | (kxy[1]));
                            return false;
                        }
                    }

                }
            }

            // Actions below require the local player to be seated, not just viewing their own
            // panel.
            if (iAmPlaying) {
                // Phases 1 and 4 show a three-choice window; each choice is 60 pixels wide on a
                // 90-pixel pitch, starting 18 pixels in and 54 pixels down.
                if (phase == 1
                        || phase == 4) {
                    // Drag handle is the top 45 pixels, as for the reserve window.
                    if (x > ceX && x < ceX + fensterXY[2]
                            && y > ceY && y < ceY + 45) {
                        ceOffX = x - ceX;
                        ceOffY = y - ceY;
                        reOffX = -1;
                        return false;
                    }
                    ceOffX = -1;
                    // A click on choice i sends the index 0 to 2 at once, with no separate
                    // selection step.
                    for (int i = 0; i < 3; i++) {
                        if (x > ceX + 18 + i * 90
                                && x < ceX + 78 + i * 90
                                && y > ceY + 54
                                && y < ceY + 54 + fensterXY[3]) {
                            sendAction(phase, i);

                            return false;
                        }
                    }
                }

                // Phase 5 places the newly bought tiles in neu using the same grid, buttons and
                // field target as phase 19.
                if (phase == 5) {
                    if (x > ceX && x < ceX + gekaufteXY[2]
                            && y > ceY && y < ceY + 30) {
                        ceOffX = x - ceX;
                        ceOffY = y - ceY;
                        reOffX = -1;
                        return false;
                    }
                    ceOffX = -1;
                    // Same two-column, 82-pixel grid as phase 19, driven by neu.size().
                    for (int i = 0; i < neu.size(); i++) {
                        if (x > ceX + gekaufteXY[4]
                                + 82 * (i % 2) && x < ceX + gekaufteXY[4]
                                + (i % 2) * 82 + 75
                                && y >ceY + gekaufteXY[4]
                                + 82 * (i / 2) && y < ceY + gekaufteXY[4]
                                        + 82 * (i / 2) + 75) {
                            if (selected == i) {
                                selected = -1;
                            } else {
                                selected = i;
                            }
                            master.repaint();
                            return false;
                        }
                    }

                    // The second button here ends at +152 rather than +157, so its clickable area
                    // is slightly shorter than in phase 19.
                    if (selected > -1) {
                        if (x > ceX + gekaufteXY[4]
                                + 157 && x < ceX + gekaufteXY[4]
                                + 157 + 75
                                && y > ceY + gekaufteXY[5]
                                && y < ceY + gekaufteXY[5]
                                        + 75) {
                            sendAction(phase, selected, -1);
                            return false;
                        }
                        // -2 is offered only in two-player games.
                        if (anzMitSpieler == 2) {
                            if (x > ceX + gekaufteXY[4]
                                    + 157 && x < ceX + gekaufteXY[4]
                                    + 157 + 75
                                    && y > ceY + gekaufteXY[5]
                                    + 82 && y < ceY + gekaufteXY[5]
                                            + 152) {
                                sendAction(phase, selected, -2);
                                return false;
                            }
                        }


                        // Same packed x << 10 | y cell encoding as in phase 19.
                        if (x < 744) {
                            int[] kxy = getFXY(x, y);
                            System.out.println(new StringBuffer(" x")
                                    .append(kxy[0]).append(
                                    " y").append(kxy[1])
                                    .toString());
                            sendAction(phase, selected, (kxy[0] << 10)
                                    | (kxy[1]));
                            return false;
                        }
                    }

                }

                // Phases 6 to 8 place tiles on the field; the target prints a diagnostic position
                // before the hit tests.
                if (phase == 6
                        || phase == 8
                        || phase == 7) {
                    System.out.println(new StringBuffer(
                            "ziel").append(
                            (ceX + reserePfeileXY[0]
                            + reserePfeileXY[2]))
                            .append(" y").append(
                            (ceY
                            + reserePfeileXY[1])).toString());
                    // Phase 7 skips choosing from the reserve and goes straight to the field
                    // target.
                    if (phase != 7) {
                        // Tests the three visible reserve slots. Slot positions use i -
                        // reserveStart while selected stores the absolute index i, so the
                        // selection survives scrolling.
                        for (int i = reserveStart; i < reserveStart + 3; i++) {
                            if (i < reserve[openPlayer].size()) {
                                if (x > reX + 18 + (i - reserveStart) * 90
                                        && x < reX + 78 + (i - reserveStart) * 90
                                        && y > reY + 54
                                        && y < reY + 54 + rfensterXY[3]) {
                                    if (selected == i) {
                                        selected = -1;
                                    } else {
                                        selected = i;
                                    }
                                    master.repaint();
                                    return false;
                                }
                            }

                        }
                    }
                    // Phase 7 needs no selection and sends 0 instead of an index.
                    if (selected > -1 || phase == 7) {
                        if (x < 744) {
                            int[] kxy = getFXY(x, y);
                            System.out.println(new StringBuffer(" x")
                                    .append(kxy[0]).append(
                                    " y").append(kxy[1])
                                    .toString());
                            // Same packed cell encoding as above.
                            sendAction(phase, (phase == 7 ? 0 : selected), (kxy[0] << 10)
                                    | (kxy[1]));
                            return false;
                        }
                    }
                }

                // Phase 2: a click on one of the four offered money slots sends its index. Slots
                // with a value of 0 or less are empty or marked and cannot be taken.
                if (phase == 2) {
                    for (int i = 0; i < 4; i++) {
                        // Only positive entries are real cards; paint draws negative ones in a
                        // separate style.
                        if (offenGeld[i] > 0) {
                            if (x > geldoffenXY[0] + i * geldoffenXY[2]
                                    && x < geldoffenXY[0] + (i + 1) * geldoffenXY[2]
                                    && y > geldoffenXY[1]
                                    && y < geldoffenXY[1] + geldoffenXY[3]) {
                                sendAction(phase, i);
                                return false;
                            }
                        }
                    }
                }

                // Phase 3: money cards are toggled into a bitmask, then a building-site slot is
                // clicked to buy with them.
                if (phase == 3) {
                    // Eleven cards are visible starting at geldStart; i is the absolute card
                    // index.
                    for (int i = geldStart; i < geldStart + 11; i++) {
                        if (i < geldAnz[iAmId]) {
                            // selected is an int bitmask here, so only card indexes 0 to 31 can be
                            // marked.
                            if (i < 32) {
                                if (x > geldXY[0] + (i - geldStart) * geldXY[2]
                                        && x < geldXY[0] + (i - geldStart + 1)
                                                * geldXY[2]
                                        && y > geldXY[1]
                                        && y < geldXY[1] + geldXY[3]) {
                                    // Toggles bit i. Choosing cards 0 and 3 gives selected =
                                    // 0b1001 = 9; clicking card 3 again clears it back to 1.
                                    if (((selected >> i) & 1) == 0) {
                                        selected |= (1 << i);
                                    } else {
                                        selected &= ~(1 << i);
                                    }
                                    master.repaint();
                                    return false;
                                }
                            }
                        }
                    }
                    // Four building-site slots, each bauhofXY[2] wide.
                    for (int i = 0; i < 4; i++) {
                        if (x > bauhofXY[0] + i * bauhofXY[2]
                                && x < bauhofXY[0] + (i + 1) * bauhofXY[2]
                                && y > bauhofXY[1]
                                && y < bauhofXY[1] + bauhofXY[3]) {
                            // The buy request carries the slot and the whole card bitmask.
                            sendKauf(phase, i, selected);
                            return false;
                        }
                    }
                }

            }

            // Money scroll arrows: left stops at 0, right stops when the last of the player's
            // cards is in the 11-card window. Both repaint even when nothing moves.
            if (x > geldPfeileXY[0] && x < geldPfeileXY[0] + geldPfeileXY[2]
                    && y > geldPfeileXY[1]
                    && y < geldPfeileXY[1] + geldPfeileXY[3]) {
                if (geldStart > 0) {
                    geldStart--;
                }
                master.repaint();
                return false;
            }
            if (x > geldPfeileXY[0] + geldPfeileXY[2]
                    && x < geldPfeileXY[0] + 2 * geldPfeileXY[2]
                    && y > geldPfeileXY[1]
                    && y < geldPfeileXY[1] + geldPfeileXY[3]) {
                // Example: with 14 cards geldStart stops at 3, showing cards 3 to 13.
                if (geldStart < geldAnz[openPlayer] - 11) {
                    geldStart++;
                }
                master.repaint();
                return false;
            }
        }

        // The reserve toggle works for any viewed player. Opening it resets the window to its home
        // position at rfensterXY, which discards any earlier drag.
        if (x > reserverXY[0] && x < reserverXY[0] + reserverXY[2]
                && y > reserverXY[1] && y < reserverXY[1] + reserverXY[3]) {
            reserverAktive = !reserverAktive;
            if (reserverAktive) {
                reX = rfensterXY[0];
                reY = rfensterXY[1];
            }
            master.repaint();
            return false;
        }
        // aMS here is the inherited field, not the local from the phase 9 block, which is out of
        // scope.
        for (int i = 0; i < aMS; i++) {
            // Clicks right of randXY[0] in row band i switch the viewed player. The bands are
            // randXY[3] tall from y 0.
            if (x > randXY[0] && y > i * randXY[3] && y < (i + 1) * randXY[3]) {
                openPlayer = i;
                reserverAktive = false;
                // The reserve window opens automatically when switching to the local player during
                // phases 6 to 8; otherwise it is closed.
                if (iAmPlaying && openPlayer == iAmId && phase > 5 && phase < 9) {
                    reserverAktive = true;
                }
                // Scroll positions belong to the previous player's lists, so they restart at 0.
                reserveStart = 0;
                geldStart = 0;
                master.repaint();
                return false;
            }
        }
        // Repaint happens for any unmatched click, before the leave test.
        repaint();
        // The strip at x < 40, 450 < y < 510 leaves the game; paint draws master.baseImage[0] at
        // (2, 453) in that area.
        if (y < 510 && x < 40 && y > 450) {
            master.sendLeave();
        }
        return false;
    }

    /* Hauptmethode paint */

    public void paint(Graphics g) {
        // Nothing is drawn until calcField reports the layout as calculated. Every draw call below
        // targets backG; the real Graphics g is only handed to master.drawRest at the end.
        calcField();

        if (!calculated) {
            return;
        }
        // Drawing order defines stacking: background, panels, money, field, then floating windows
        // and dialogs last, so later ones cover earlier ones.
        backG = master.getOffScreenGraphics();
        backG.setColor(Color.black);
        backG.setFont(defaultFont);
        // alImg[0] fills the frame from the origin, so the whole picture is rebuilt each time.
        backG.drawImage(alImg[0], 0, 0, this);

        FontMetrics fm = backG.getFontMetrics(defaultFont);

        // Each player row is randXY[3] tall. Row i gets a name at +22, score, money count and
        // anzahl[i][7] at +44, and seven counts 22 pixels apart at +90.
        for (int i = 0; i < anzMitSpieler; i++) {
            if (spielerName != null && spielerName[i] != null
                    && spielerName[i].length() > 0) {
                // The "* " prefix marks the player whose turn it is.
                if (currentPlayer == i) {
                    drawClippedString(backG, new StringBuffer("* ").append(
                            spielerName[i]).toString(),
                            randXY[0] + 1, randXY[1] + randXY[3] * i + 22,
                            165, 22);
                } else {
                    drawClippedString(backG, spielerName[i],
                            randXY[0] + 1, randXY[1] + randXY[3] * i + 22,
                            165, 22);
                }
                // localStrings supply the labels; String.valueOf keeps a null label printable as
                // "null" instead of failing.
                drawClippedString(backG, new StringBuffer(
                        String.valueOf(localStrings[0])).append(
                        points[i]).toString(), randXY[0] + 1, randXY[1]
                        + randXY[3] * i + 44, 67, 22);
                drawClippedString(backG, new StringBuffer(
                        String.valueOf(localStrings[1])).append(
                        geldAnz[i]).toString(), randXY[0] + 75, randXY[1]
                        + randXY[3] * i + 44, 49, 22);
                // Entry 7 of anzahl is shown in the totals line, separate from the seven per-type
                // counts.
                drawClippedString(backG, new StringBuffer(
                        String.valueOf(localStrings[2])).append(
                        anzahl[i][7]).toString(), randXY[0] + 126, randXY[1]
                        + randXY[3] * i + 44, 39, 22);
                // Seven columns, 22 pixels apart from x + 6.
                for (int j = 0; j < 7; j++) {
                    drawClippedString(backG, new StringBuffer().append(
                            anzahl[i][j]).toString(),
                            randXY[0] + 6 + j * 22, randXY[1] + randXY[3] * i
                            + 90, 22, 22);
                }
            }
        }
        // Two-player games draw a third row for slot 2 with a fixed name and the same layout as
        // the player rows.
        if (anzMitSpieler == 2) {
            backG.setFont(defaultFont);
            backG.setColor(Color.black);
            drawClippedString(backG, "Dirk", randXY[0] + 1,
                    randXY[1] + randXY[3] * 2 + 22, 110, 22);
            drawClippedString(backG, new StringBuffer(
                    String.valueOf(localStrings[0])).append(
                    points[2]).toString(), randXY[0] + 1, randXY[1]
                    + randXY[3] * 2 + 44, 67, 22);
            drawClippedString(backG, new StringBuffer(
                    String.valueOf(localStrings[1])).append(
                    geldAnz[2]).toString(), randXY[0] + 75, randXY[1]
                    + randXY[3] * 2 + 44, 49, 22);
            drawClippedString(backG, new StringBuffer(
                    String.valueOf(localStrings[2])).append(
                    anzahl[2][7]).toString(), randXY[0] + 126, randXY[1]
                    + randXY[3] * 2 + 44, 39, 22);
            for (int j = 0; j < 7; j++) {
                drawClippedString(backG, new StringBuffer().append(
                        anzahl[2][j]).toString(), randXY[0] + 6 + j * 22,
                        randXY[1] + randXY[3] * 2 + 90, 22, 22);
            }
        }


        // The viewed player's name is centred on nameXY[0] by subtracting half its width; a
        // 100-pixel name starts 50 pixels left of the centre.
        if (openPlayer > -1) {
            drawClippedString(backG, spielerName[openPlayer],
                    nameXY[0] - fm.stringWidth(spielerName[openPlayer]) / 2,
                    nameXY[1],
                    fm.stringWidth(spielerName[openPlayer]), 22);
        }
        // Stack heights appear only while a game is running, beside the money slots.
        if (laufendesSpiel) {
            backG.drawString(
                    new StringBuffer(String.valueOf(localStrings[3])).append(stapelHoehen[0]).toString(),
                    geldoffenXY[0], geldoffenXY[1] + 76);
            backG.drawString(
                    new StringBuffer(String.valueOf(localStrings[4])).append(stapelHoehen[1]).toString(),
                    geldoffenXY[0] + 2 * geldoffenXY[2] + 36,
                    geldoffenXY[1] + 76);
        }
        // Phase 19 reuses phase 5's caption; phasenText holds -1 where a phase has no caption.
        int p = phase;
        if (phase == 19) {
            p = 5;
        }
        if (phasenText[p] > -1) {
            backG.drawImage(textImg[phasenText[p]], phasenXY[0], phasenXY[1],
                    this);
        }
        // Each non-empty building site shows a money image above it, the tile sprite, its cost and
        // its walls.
        for (int i = 0; i < 4; i++) {
            if (bauhof[i] > 0) {
                backG.drawImage(geldImg[i], bauhofXY[0] + i * bauhofXY[2]
                        + 7, bauhofXY[1] - 30,this);
                // A 75x75 window with the sprite sheet shifted 75 * type pixels left; type 2 shows
                // the sheet's third column.
                drawClipImage(alImg[1],
                        bauhofXY[0] + i * bauhofXY[2], bauhofXY[1],
                        75, 75,
                        bauhofXY[0] + i * bauhofXY[2] - 75 * ((teile[bauhof[i]] >> 4) & 7), bauhofXY[1]);
                // Type 4 gets black text and all others white, presumably for contrast with that
                // tile art.
                if (((AlhambraBoard.teile[bauhof[i]] >> 4) & 0x3f) == 4) {
                    backG.setColor(Color.black);
                } else {
                    backG.setColor(Color.white);
                }
                backG.setFont(defaultFont);
                // The cost (teile >> 10) is centred on x + 12 by subtracting half its width.
                backG.drawString(new StringBuffer().append(
                        AlhambraBoard.teile[bauhof[i]] >> 10).toString(),
                        bauhofXY[0] + i * bauhofXY[2] + 12
                        - fm.stringWidth(new StringBuffer().append(
                                AlhambraBoard.teile[bauhof[i]] >> 10).toString())
                                / 2, bauhofXY[1] + 18);
                // Bits 0 to 3 of a tile mark its walls. Even edges use alImg[14] and odd edges
                // alImg[15], placed by the scaled kantenXY offsets.
                for (int j = 0; j < 4; j++) {
                    if (((AlhambraBoard.teile[bauhof[i]] >> j) & 1) == 1) {
                        backG.drawImage(
                                alImg[14 + (j % 2)],
                                bauhofXY[0] + i * bauhofXY[2]
                                + kantenXY[j][0],
                                bauhofXY[1] + kantenXY[j][1], this);
                    }
                }

            }
        }

        // Offered money is drawn only while a game runs.
        if (laufendesSpiel) {
            for (int i = 0; i < 4; i++) {
                if (offenGeld[i] > 0) {
                    // Card encoding: bits 10 and up select the card image, the low 10 bits the
                    // number. When the image index is 0, the number image is shifted by 9: (2 <<
                    // 10) | 7 uses zahlImg[7], while 3 alone uses zahlImg[12].
                    backG.drawImage(geldImg[offenGeld[i] >> 10],
                            geldoffenXY[0] + i * geldoffenXY[2],
                            geldoffenXY[1],
                            this);
                    backG.drawImage(zahlImg[(offenGeld[i] & 0x3ff) +
                            ((offenGeld[i] >> 10)==0?9:0)
                            ],
                            geldoffenXY[0]
                            + i * geldoffenXY[2]
                            + geldoffenXY[4],
                            geldoffenXY[1] + geldoffenXY[5],
                            this);
                } else {
                    if (phase < 5) {
                        // Unary minus binds before the shift, so the value is negated first. A
                        // deselected card of colour c gets geldImg[4 + c], and -5 uses zahlImg[14];
                        // an empty slot (0 or -100) draws nothing.
                        if (offenGeld[i] < 0 && offenGeld[i] != -100) {
                            backG.drawImage(
                                    geldImg[4 + (-offenGeld[i] >> 10)],
                                    geldoffenXY[0]
                                            + i * geldoffenXY[2],
                                    geldoffenXY[1], this);
                            backG.drawImage(
                                    zahlImg[(-offenGeld[i] & 0x3ff) +
                                            ((-offenGeld[i] >> 10)==0?9:0)
                                    ],
                                    geldoffenXY[0]
                                    + i * geldoffenXY[2]
                                    + geldoffenXY[4],
                                    geldoffenXY[1] + geldoffenXY[5],
                                    this);
                        }
                    }
                }
            }

        }

        // Shows eleven of the viewed player's cards from geldStart. Cards of other players show
        // only the back image geldImg[8].
        for (int i = geldStart; i < geldStart + 11; i++) {
            if (i < geldAnz[openPlayer]) {
                // The local player's own cards are shown face up, which is why only they can be
                // selected.
                if (openPlayer == iAmId) {
                    // Selected cards before phase 5 use the alternate image set at geldImg[+4];
                    // the number image stays the same.
                    if (((selected >> i) & 1) == 1
                            && phase < 5) {
                        backG.drawImage(
                                geldImg[(geld.elementAt(i) >> 10) + 4],
                                geldXY[0] + (i - geldStart) * geldXY[2],
                                geldXY[1],
                                this);
                        backG.drawImage(
                                zahlImg[(geld.elementAt(i) & 0x3ff)
                                        +
                                        ((geld.elementAt(i) >> 10)==0?9:0)
                                ],
                                geldXY[0] + (i - geldStart) * geldXY[2]
                                + geldXY[4],
                                geldXY[1] + geldXY[5],
                                this);
                    } else {
                        backG.drawImage(
                                geldImg[geld.elementAt(i) >> 10],
                                geldXY[0] + (i - geldStart) * geldXY[2],
                                geldXY[1],
                                this);
                        backG.drawImage(
                                zahlImg[(geld.elementAt(i) & 0x3ff) +
                                        ((geld.elementAt(i) >> 10)==0?9:0)
                                ],
                                geldXY[0] + (i - geldStart) * geldXY[2]
                                + geldXY[4],
                                geldXY[1] + geldXY[5],
                                this);
                    }
                } else {
                    backG.drawImage(geldImg[8], geldXY[0]
                            + (i - geldStart) * geldXY[2], geldXY[1], this);
                }
            }
        }

        // An arrow is drawn only where scrolling is possible, matching the limits in mouseDown.
        for (int i = 0; i < 2; i++) {
            if (geldStart > 0 && i == 0 || geldStart + 11 < geldAnz[openPlayer]
                    && i == 1) {
                backG.drawImage(alImg[12 + i], geldPfeileXY[0] + i
                        * geldPfeileXY[2],
                        geldPfeileXY[1], this);
            }
        }


        // The field is drawn only for a player who has one.
        if (feld[openPlayer] != null) {
            buildUpField();
        }

        backG.setFont(defaultFont);
        // The reserve window is drawn after the field and money so it floats above them.
        if (reserverAktive) {
            // Same vector switch as the scroll limit in mouseDown: slot 2 in a two-player game
            // uses its separate vector.
            resVect = reserve[openPlayer];
            if (anzMitSpieler == 2 && openPlayer == 2) {
                resVect = dirk;
            }
            backG.setColor(Color.black);
            // A black rectangle offset by 3 pixels acts as a drop shadow behind the window image.
            backG.fillRect(reX + 3, reY + 3, fensterXY[2],
                    fensterXY[3]);
            backG.drawImage(alImg[5], reX, reY, null);
            // The close icon appears exactly when mouseDown would accept a close click.
            if (!iAmPlaying
                    || openPlayer != iAmId
                    || phase <= 5 || phase >= 9) {
                backG.drawImage(textImg[6], reX + rfensterXY[2] - 26, reY,
                        null);
            }
            // Arrows match the mouseDown scroll limits.
            for (int i = 0; i < 2; i++) {
                if (reserveStart > 0 && i == 0
                        || reserveStart + 3 < resVect.size()
                        && i == 1) {
                    backG.drawImage(alImg[12 + i], reX + reserePfeileXY[0] + i
                            * reserePfeileXY[2], reY + reserePfeileXY[1],
                            this);
                }
            }


            // Three slots on a 90-pixel pitch. The selected tile uses the highlighted sheet
            // alImg[18], and only for a seated player.
            for (int i = reserveStart; i < reserveStart + 3; i++) {
                if (i < resVect.size()) {
                    if (selected == i && iAmPlaying) {
                        drawClipImage(alImg[18], reX + 18 + (i - reserveStart)
                                * 90, reY + 54, 75, 75,
                                reX + 18 + (i - reserveStart) * 90
                                        - 75 * ((teile[(resVect.elementAt(i))] >> 4) & 7), reY + 54);
                    } else {
                        drawClipImage(alImg[1], reX + 18 + (i - reserveStart)
                                * 90, reY + 54, 75, 75,
                                reX + 18 + (i - reserveStart) * 90
                                        - 75 * ((teile[(resVect.elementAt(i))] >> 4) & 7), reY + 54);
                    }
                    // Cost colour, cost and walls follow the building-site drawing, shifted to the
                    // slot origin.
                    if (((AlhambraBoard.teile[resVect.elementAt(i)] >> 4) & 0x3f) == 4) {
                        backG.setColor(Color.black);
                    } else {
                        backG.setColor(Color.white);
                    }
                    backG.setFont(defaultFont);
                    backG.drawString(new StringBuffer().append(
                            AlhambraBoard.teile[resVect.elementAt(i)] >> 10).toString(),
                            reX + 18 + (i - reserveStart) * 90 + 12
                            - fm.stringWidth(new StringBuffer().append(
                                    AlhambraBoard.teile[resVect.elementAt(i)] >> 10).toString())
                                    / 2, reY + 72);
                    for (int j = 0; j < 4; j++) {
                        if (((AlhambraBoard.teile[resVect.elementAt(i)] >> j) & 1) == 1) {
                            backG.drawImage(
                                    alImg[14 + (j % 2)],
                                    reX + 18 + (i - reserveStart)
                                    * 90 + kantenXY[j][0],
                                    reY + 54 + kantenXY[j][1], this);
                        }
                    }
                }
            }
        }

        // Choice and placement windows are drawn only for seated players, matching the mouseDown
        // checks.
        if (iAmPlaying) {
            if (phase == 1
                    || phase == 4) {
                backG.setColor(Color.black);
                backG.fillRect(ceX + 3, ceY + 3, fensterXY[2],
                        fensterXY[3]);
                // Phase 4 uses the next image after phase 1's.
                backG.drawImage(alImg[2 + (phase == 4 ? 1 : 0)],
                        ceX, ceY, null);
            }
            // Phase 5 window: shadow, frame, optional second button, then tiles from neu in the
            // two-column grid.
            if (phase == 5) {
                backG.setColor(Color.black);
                backG.fillRect(ceX + 3, ceY + 3, gekaufteXY[2],
                        gekaufteXY[3]);
                backG.drawImage(alImg[4], ceX, ceY, null);
                // The second button image sits one 82-pixel row below the first and exists only
                // for two players.
                if (anzMitSpieler == 2) {
                    backG.drawImage(alImg[11], ceX + gekaufteXY[4]
                            + 157, ceY + gekaufteXY[5] + 82, null);
                }
                // Grid positions use gekaufteXY[5] as the y origin; the selected tile is drawn
                // from alImg[18].
                for (int i = 0; i < neu.size(); i++) {
                    if (selected == i) {
                        drawClipImage(alImg[18],
                                ceX
                                + gekaufteXY[4]
                                + 82
                                * (i % 2), ceY + gekaufteXY[5]
                                + 82 * (i / 2), 75, 75,
                                ceX + gekaufteXY[4] + 82 * (i % 2) - 75 * ((teile[(neu.elementAt(i))] >> 4) & 7),
                                ceY + gekaufteXY[5] + 82 * (i / 2)
                        );
                    } else {
                        drawClipImage(alImg[1],
                                ceX
                                + gekaufteXY[4]
                                + 82
                                * (i % 2), ceY + gekaufteXY[5]
                                + 82 * (i / 2), 75, 75,
                                ceX + gekaufteXY[4] + 82 * (i % 2) - 75 * ((teile[(neu.elementAt(i))] >> 4) & 7),
                                ceY + gekaufteXY[5] + 82 * (i / 2)
                        );
                    }
                    if (((AlhambraBoard.teile[neu.elementAt(i)] >> 4) & 0x3f) == 4) {
                        backG.setColor(Color.black);
                    } else {
                        backG.setColor(Color.white);
                    }
                    backG.setFont(defaultFont);
                    backG.drawString(new StringBuffer().append(
                            AlhambraBoard.teile[neu.elementAt(i)] >> 10).toString(),
                            ceX + gekaufteXY[4] + 82 * (i % 2) + 12
                            - fm.stringWidth(new StringBuffer().append(
                                    AlhambraBoard.teile[neu.elementAt(i)] >> 10).toString())
                                    / 2,
                            ceY + gekaufteXY[5] + 82 * (i / 2) + 18);
                    for (int j = 0; j < 4; j++) {
                        if (((AlhambraBoard.teile[neu.elementAt(i)] >> j) & 1) == 1) {
                            backG.drawImage(alImg[14 + (j % 2)], ceX
                                    + gekaufteXY[4] + 82 * (i % 2)
                                    + kantenXY[j][0],
                                    ceY + gekaufteXY[5] + 82
                                    * (i / 2) + kantenXY[j][1], this);
                        }
                    }
                }
            }
        }
        // Phase 19 draws the same window, filled from neuende[iAmId], for any player with an id,
        // whether or not seated.
        if (iAmId > -1) {
            if (phase == 19) {
                // The window stays hidden once all those tiles are placed.
                if (neuende[iAmId].size() > 0) {
                    backG.setColor(Color.black);
                    backG.fillRect(ceX + 3, ceY + 3, gekaufteXY[2],
                            gekaufteXY[3]);
                    backG.drawImage(alImg[4], ceX, ceY, null);
                    if (anzMitSpieler == 2) {
                        backG.drawImage(alImg[11], ceX + gekaufteXY[4]
                                + 157, ceY + gekaufteXY[5] + 82, null);
                    }
                    for (int i = 0; i < neuende[iAmId].size(); i++) {
                        if (selected == i) {
                            drawClipImage(alImg[18],
                                    ceX + gekaufteXY[4] + 82
                                            * (i % 2),
                                    ceY + gekaufteXY[5] + 82
                                            * (i / 2), 75, 75,
                                    ceX + gekaufteXY[4] + 82 * (i % 2) - 75 * ((teile[(neuende[iAmId].elementAt(i))] >> 4) & 7),
                                    ceY + gekaufteXY[5] + 82 * (i / 2)
                            );
                        } else {
                            drawClipImage(alImg[1],
                                    ceX + gekaufteXY[4] + 82
                                            * (i % 2),
                                    ceY + gekaufteXY[5] + 82
                                            * (i / 2), 75, 75,
                                    ceX + gekaufteXY[4] + 82 * (i % 2) - 75 * ((teile[(neuende[iAmId].elementAt(i))] >> 4) & 7),
                                    ceY + gekaufteXY[5] + 82 * (i / 2)
                            );
                        }
                        if (((AlhambraBoard.teile[neuende[iAmId].elementAt(i)] >> 4) & 0x3f) == 4) {
                            backG.setColor(Color.black);
                        } else {
                            backG.setColor(Color.white);
                        }
                        backG.setFont(defaultFont);
                        backG
                                .drawString(
                                        new StringBuffer()
                                                .append(
                                                        AlhambraBoard.teile[neuende[iAmId].elementAt(i)] >> 10)
                                                .toString(),
                                        ceX + gekaufteXY[4] + 82
                                                * (i % 2)
                                                + 12
                                                - fm
                                                        .stringWidth(new StringBuffer()
                                                                .append(
                                                                        AlhambraBoard.teile[neuende[iAmId].elementAt(i)] >> 10)
                                                                .toString()) / 2, ceY
                                                + gekaufteXY[5]
                                                + 82 * (i / 2) + 18);
                        for (int j = 0; j < 4; j++) {
                            if (((AlhambraBoard.teile[neuende[iAmId].elementAt(i)] >> j) & 1) == 1) {
                                backG.drawImage(alImg[14 + (j % 2)], ceX
                                        + gekaufteXY[4] + 82 * (i % 2)
                                        + kantenXY[j][0],
                                        ceY + gekaufteXY[5] + 82
                                        * (i / 2) + kantenXY[j][1],
                                        this);
                            }
                        }
                    }
                }
            }
        }
        // Start dialog, shown until this client has confirmed: local_ok is used without an id,
        // ok[iAmId] otherwise.
        if (phase == 0) {
            // iAmId is checked first so ok is never indexed with -1.
            if (iAmId == -1 ? !local_ok : !ok[iAmId]) {
                backG.setColor(Color.black);
                // Shadow height grows with the player count: startXY[1] per player plus 30.
                backG.fillRect(189, 138, startXY[0], anzMitSpieler
                        * startXY[1] + 30);
                backG.drawImage(alImg[9], 186, 135, null);
                for (int i = 0; i < anzMitSpieler; i++) {
                    backG.drawImage(alImg[10], 186, 195 + i * startXY[1]
                            - 30, null);
                    backG
                            .drawImage(alImg[10], 186,
                                    195 + i * startXY[1], null);
                    drawClippedString(backG, spielerName[i], 186,
                            222 + i * startXY[1], 75, 22);
                    // Start money is drawn scaled to 60x60 on a 45-pixel pitch, so cards overlap;
                    // the number image is placed with geldoffenXY's offsets.
                    for (int j = 0; j < geldAnz[i]; j++) {
                        backG.drawImage(geldImg[startGeld[i].elementAt(j) >> 10],
                                261 + j * 45, 195 + i * startXY[1] - 30, 60, 60,
                                this);
                        backG.drawImage(zahlImg[(startGeld[i]
                                        .elementAt(j) & 0x3ff) + ((startGeld[i].elementAt(j)>>10)==0?9:0)],
                                261 + (j) * 45 + geldoffenXY[4],
                                195 + i * startXY[1] + geldoffenXY[5]
                                - 30, this);
                    }
                }
            }
        }
        // Scoring dialog, hidden after confirmation like the start dialog.
        if (phase == 9) {
            if (iAmId == -1 ? !local_ok : !ok[iAmId]) {
                // A two-player game has three columns, matching the phase 9 button position in
                // mouseDown.
                int aMS = anzMitSpieler;
                if (anzMitSpieler == 2) {
                    aMS = 3;
                }
                backG.setColor(Color.black);
                backG.setFont(defaultFont);
                // Shadow width is wertungXY[0] plus one column per scoring entry.
                backG.fillRect(93, 117, wertungXY[0] + aMS * wertungXY[2],
                        wertungXY[1]);
                backG.drawImage(alImg[6], 90, 114, null);
                // The frame has a left piece, aMS - 1 middle pieces and a right piece, each
                // wertungXY[2] apart: three columns give left, two middles and right.
                for (int i = 0; i < aMS - 1; i++) {
                    backG.drawImage(alImg[7], wertungXY[0] + 90 + i * wertungXY[2],
                            114, null);
                }
                backG.drawImage(alImg[8], wertungXY[0] + 90 + (aMS - 1)
                        * wertungXY[2], 114, null);
                // For each column: name at +18, per-type counts at +18, and points at +63.
                for (int i = 0; i < aMS; i++) {
                    drawClippedString(backG, spielerName[i], 90 + wertungXY[0]
                            + i * wertungXY[2] + 18, 144, 94, 22);
                    // Seven rows, 34 pixels apart from y 199.
                    for (int j = 0; j < 7; j++) {
                        backG.drawString(
                                new StringBuffer().append(anzahl[i][j]).toString(),
                                90 + wertungXY[0] + i * wertungXY[2] + 18,
                                199 + j * 34);
                        backG.drawString(new StringBuffer().append(
                                wertungspoints[i][j]).toString(), 90 + wertungXY[0]
                                + i * wertungXY[2] + 63, 199 + j * 34);
                    }
                    // Entry 7 is the total, printed at y 437 below the seven rows.
                    backG.drawString(new StringBuffer().append(
                            wertungspoints[i][7]).toString(), 90 + wertungXY[0]
                            + i * wertungXY[2] + 63, 437);
                }
            }
        }

        // Leave-button image at the same spot mouseDown checks.
        backG.drawImage(master.baseImage[0], 2, 453, this);
        // Only here does the real Graphics g get used, after the whole frame is ready on backG.
        master.drawRest(g);
    } // paint


    /**
     * Draws every tile of the viewed player's field at zoomFaktor pixels per cell. It must run
     * from paint after backG is set, and it leaves a field font selected on backG.
     */
    public void buildUpField() {
        // Smaller zoom picks a smaller font, capped at index 6. Zoom 50 gives index 0 (12 pt),
        // zoom 30 gives 5 (7 pt), and zoom 20 gives 7, capped to 6 (6 pt).
        int z = (50 - zoomFaktor) / 4;
        if (z > 6) {
            z = 6;
        }
        backG.setFont(feldFont[z]);
        FontMetrics fm = backG.getFontMetrics(feldFont[z]);
        // Entry layout: tile index in bits 20 and up, x + 100 in bits 10-19, y + 100 in bits 0-9.
        for (int i = 0; i < feld[openPlayer].size(); i++) {
            int feldEntry = feld[openPlayer].elementAt(i);
            int[] cor = new int[2];
            // The 100 bias allows negative cells: (5 << 20) | (101 << 10) | 98 decodes to tile 5
            // at (1, -2).
            cor[0] = ((feldEntry >> 10) & 0x3ff) - 100;
            cor[1] = (feldEntry & 0x3ff) - 100;
            // The tile's own bits give walls (0-3), type (4 and up) and cost (10-13).
            int tei = AlhambraBoard.teile[feldEntry >> 20];
            int type = (tei >> 4) & 0x3f;
            int kosten = (tei >> 10) & 0xf;
            // zahlImg[0] is used as a sprite sheet seven cells wide, scaled to 7 * zoomFaktor.
            // Shifting it zoomFaktor * type left shows the column for that type.
            drawClipImage(zahlImg[0],
                    feldXY[6] + cor[0] * zoomFaktor,
                    feldXY[7] + cor[1] * zoomFaktor,
                    zoomFaktor, zoomFaktor,
                    feldXY[6] + cor[0] * zoomFaktor - zoomFaktor * type,
                    feldXY[7] + cor[1] * zoomFaktor,
                    7 * zoomFaktor, zoomFaktor);
            if (type == 4) {
                backG.setColor(Color.black);
            } else {
                backG.setColor(Color.white);
            }
            // Type 0 tiles get no cost number.
            if (type > 0) {
                // Offsets are given for a 50-pixel cell and scaled: at zoom 50 the cost is centred
                // on x + 8 with baseline y + 12; at zoom 30 on x + 4, baseline y + 8.
                backG.drawString(
                        new StringBuffer().append(kosten).toString(),
                        feldXY[6]
                                + cor[0] * zoomFaktor
                                + 8 * zoomFaktor / 50 - fm.stringWidth(new StringBuffer().append(kosten).toString()) / 2,
                        feldXY[7]
                                + cor[1] * zoomFaktor
                                + 9 * zoomFaktor / 50 + 3);
            }
            // Wall strips come from feldkantenXY/WH scaled by zoomFaktor / 50 with truncation. At
            // zoom 30 edge 0 starts at x -1 and is 3x30 pixels.
            for (int j = 0; j < 4; j++) {
                if (((tei >> j) & 1) == 1) {
                    // Even edges use alImg[16] and odd ones alImg[17], the field counterparts of
                    // alImg[14] and alImg[15].
                    backG.drawImage(alImg[16 + (j % 2)], feldXY[6] + cor[0]
                            * zoomFaktor + feldkantenXY[j][0] * zoomFaktor
                            / 50, feldXY[7] + cor[1] * zoomFaktor
                            + feldkantenXY[j][1] * zoomFaktor / 50,
                            feldkantenWH[j % 2][0] * zoomFaktor / 50,
                            feldkantenWH[j % 2][1] * zoomFaktor / 50, this);
                }
            }
        }
    }
}
