package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements
        ClientPanel, Runnable, ButtonListener, TradeListener,
        DialogListener, UserClickListener, OverlayListener
{


    @Override
    public void paintFigs(Graphics backG) {
        super.paintFigs(backG);
        for (int i = 0; i < 2 * Zeilen + 1; i += 1)
            for (int j = 0; j < Spalten + 1; j += 1)
                for (int k = 0; k < 3; k += 1) {
                    // Bit removeTyp - 3 + 2 * k marks edge slot k, so each slot has a bit pair.
                    // For removeTyp 3 slots 0..2 read bits 0, 2 and 4; for removeTyp 4 they read
                    // bits 1, 3 and 5.
                    if (phase == 62 && iAmPlaying && (possibleStreets[i][j] >> (removeTyp - 3 + 2 * k) & 1) == 1)
                        backG.drawRect(offset[0] + kantenkor[zoom][i][j][k][1] + siedlungOff[zoom][14],
                                offset[1] + kantenkor[zoom][i][j][k][0] + siedlungOff[zoom][15], siedlungOff[zoom][16], siedlungOff[zoom][17]);
                }
        for (int i = 0; i < 3; i++) {
            if (metropolenbes[i] > -1 && (!isBlinkBau(8, metropolenpos[i][0], metropolenpos[i][1]) || baublink))
                backG.drawImage(surImg[zoom][metropolenbes[i]], offset[0] + eckenkor[zoom][metropolenpos[i][0]][metropolenpos[i][1]][1] +
                        siedlungOff[zoom][8], offset[1] + eckenkor[zoom][metropolenpos[i][0]][metropolenpos[i][1]][0] + siedlungOff[zoom][9], null);
        }
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 3; j++)
                if ((mauern[i][j][0] != 0 || mauern[i][j][1] != 0) && (!isBlinkBau(6, mauern[i][j][0], mauern[i][j][1]) || baublink))
                    backG.drawImage(surImg[zoom][6], offset[0] + eckenkor[zoom][mauern[i][j][0]][mauern[i][j][1]][1] + siedlungOff[zoom][8],
                            offset[1] + eckenkor[zoom][mauern[i][j][0]][mauern[i][j][1]][0] + siedlungOff[zoom][9], null);
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < anzStaedte; j += 1) {
                if (staedte[i][j][0] != 0 || staedte[i][j][1] != 0) {
                    // Width and height are the negated offsets. With offsets -12 and -20 the box
                    // starts 12 left of and 20 above the corner and is 24 wide and 20 tall.
                    if (phase == 23 && i == iAmId && iAmPlaying && !isMetro(staedte[i][j])) {
                        backG.drawRect(offset[0] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1] + siedlungOff[zoom][20],
                                offset[1] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0] + siedlungOff[zoom][21],
                                -2 * siedlungOff[zoom][20], -siedlungOff[zoom][21]);
                    }
                    // Only the own player's cities are marked: non-metropolis ones in phase 21
                    // after a loss, or, while a wall is being built, the ones still without a
                    // wall.
                    if (((phase == 21 && verloren[iAmId] && !isMetro(staedte[i][j])) || (tobuild == 6 && !hasMauer(staedte[i][j]))) && i == iAmId) {
                        backG.drawRect(offset[0] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1] + siedlungOff[zoom][20],
                                offset[1] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0] + siedlungOff[zoom][21],
                                -2 * siedlungOff[zoom][20], -siedlungOff[zoom][21]);
                    }
                }
            }
        if (hasDragon()) {
            for (int i = 0; i < 5; i++)
                if (schatzFelderPosition[i][0] > -1 && schatzFelderPosition[i][1] > -1)
                    backG.drawImage(verLImg[zoom][0], offset[0] + landkor[zoom][schatzFelderPosition[i][0]][schatzFelderPosition[i][1]][1] + surCor[zoom][8],
                            offset[1] + landkor[zoom][schatzFelderPosition[i][0]][schatzFelderPosition[i][1]][0] + surCor[zoom][9], null);
            for (int i = 0; i < 19; i++)
                if (schatzPosition[i][0] > -1)
                    backG.drawImage(verLImg[zoom][1], offset[0] + eckenkor[zoom][schatzPosition[i][0]][schatzPosition[i][1]][1] + zahlOff[zoom][30],
                            offset[1] + eckenkor[zoom][schatzPosition[i][0]][schatzPosition[i][1]][0] + zahlOff[zoom][31], null);
        }
        for (int i = 0; i < 4; i++) {
            // Roads and ships are redrawn and marked in this loop only in phase 51 while playing.
            for (int j = 0; j < anzStrassen; j++) {
                if (phase == 51 && iAmPlaying) {
                    // Each player's strassen holds roads at [0, anzStrassen) and ships at
                    // [anzStrassen, 2 * anzStrassen). Image 8 + i + 4 * direction gives roads
                    // 8..19 and ships 20..31.
                    if (((strassen[i][j][0] != 0 || strassen[i][j][1] != 0)) && (!isBlinkBau(3, strassen[i][j][0], strassen[i][j][1], strassen[i][j][2]) || baublink))
                        backG.drawImage(bauwerkImg[zoom][8 + i + 4 * strassen[i][j][2]], offset[0] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][1] -
                                cor[zoom][strassen[i][j][2]][0], offset[1] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][0] -
                                cor[zoom][strassen[i][j][2]][1], null);
                    if (schiffe && ((strassen[i][anzStrassen + j][0] != 0 || strassen[i][anzStrassen + j][1] != 0)) && (!isBlinkBau(4, strassen[i][anzStrassen + j][0], strassen[i][anzStrassen + j][1], strassen[i][anzStrassen + j][2]) || baublink))
                        backG.drawImage(bauwerkImg[zoom][20 + i + 4 * strassen[i][anzStrassen + j][2]],
                                offset[0] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][1] -
                                        cor[zoom][strassen[i][anzStrassen + j][2] + 3][0],
                                offset[1] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][0] -
                                        cor[zoom][strassen[i][anzStrassen + j][2] + 3][1], null);
                    // strasseentfernFlag is a long with road j at bit j and ship j at bit
                    // anzStrassen + j. A long shift uses only the low 6 bits of the count, so 2 *
                    // anzStrassen must stay at most 64.
                    if (((strasseentfernFlag[i] >> j) & 1) == 1) {
                        backG.drawRect(offset[0] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][1] + zahlOff[zoom][14],
                                offset[1] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][0] + zahlOff[zoom][15], zahlOff[zoom][16], zahlOff[zoom][17]);
                    }
                    if (((strasseentfernFlag[i] >> (anzStrassen + j)) & 1) == 1) {
                        backG.drawRect(offset[0] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][1] + zahlOff[zoom][14],
                                offset[1] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][0] + zahlOff[zoom][15], zahlOff[zoom][16], zahlOff[zoom][17]);
                    }
                }
            }
            // remblinkData[2..4] hold the row, column and direction of the removed piece.
            if (isRemBau(3, i) && remblink)
                backG.drawImage(bauwerkImg[zoom][8 + i + 4 * remblinkData[4]], offset[0] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][1] -
                        cor[zoom][remblinkData[4]][0], offset[1] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][0] -
                        cor[zoom][remblinkData[4]][1], null);
            if (schiffe && isRemBau(4, i) && remblink)
                backG.drawImage(bauwerkImg[zoom][20 + i + 4 * remblinkData[4]], offset[0] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][1] -
                        cor[zoom][remblinkData[4] + 3][0], offset[1] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][0] -
                        cor[zoom][remblinkData[4] + 3][1], null);
        }
        if (haendler[2] > -1)
            drawLocatedObj(backG, 9 + haendler[2], 2, haendler[0] | (haendler[1] << 4), 0);
        // This white stays set for every rectangle drawn from here on.
        backG.setColor(Color.white);
        for (int i = 0; i < ritter.size(); i++) {
            Ritter r = (Ritter) ritter.elementAt(i);
            if (((blinkRitter >> r.nr) & 1) == 0 || ritterBlink)
                if (!isBlinkBau(7, r.pos[0], r.pos[1]) || baublink)
                    backG.drawImage(ritterImg[zoom][6 * r.besitzer + 2 * r.stufe - (r.status == 0 ? 2 : 1)], offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] +
                            surCor[zoom][4 + (r.status == 0 ? 0 : 2)], offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5 + (r.status == 0 ? 0 : 2)], null);
            // && binds tighter than ||, so level 2 qualifies only when stadtausbau[owner][2] > 2,
            // while level 1 always does.
            if (phase == 37 && iAmPlaying && r.besitzer == iAmId && (r.stufe == 1 || r.stufe == 2 && stadtausbau[r.besitzer][2] > 2) && !r.aufgewertet && materialvorrat[r.besitzer][5 + r.stufe] > 0)
                backG.drawRect(offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] + surCor[zoom][4] + surCor[zoom][14],
                        offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
            if (phase == 60 && iAmId == zwischenPlayer && r.besitzer == iAmId && !westen(r))
                backG.drawRect(offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] + surCor[zoom][4] + surCor[zoom][14],
                        offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
            // The length test keeps knight numbers beyond the flag array from throwing.
            if (phase == 54 && iAmId == currentPlayer && r.nr < ritterentfernFlag.length && ritterentfernFlag[r.nr])
                backG.drawRect(offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] + surCor[zoom][4] + surCor[zoom][14],
                        offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
        }
        for (int i = 0; i < 4; i++)
            if (isRemBau(7, i) && remblink)
                backG.drawImage(ritterImg[zoom][6 * remblinkData[1] + 2 * (remblinkData[4] >> 10) + ((remblinkData[4] & 1) == 0 ? 0 : 1)],
                        offset[0] + eckenkor[zoom][remblinkData[2]][remblinkData[3]][1] + surCor[zoom][4 + ((remblinkData[4] & 1) == 0 ? 0 : 2)],
                        offset[1] + eckenkor[zoom][remblinkData[2]][remblinkData[3]][0] + surCor[zoom][5 + ((remblinkData[4] & 1) == 0 ? 0 : 2)], null);
        // Corners have 2 * Zeilen + 2 rows against 2 * Zeilen + 1 edge rows. possibleKnights[i]
        // keeps column j at bit j of an int, so Spalten + 1 must stay at most 32.
        for (int i = 0; i < 2 * Zeilen + 2; i++)
            for (int j = 0; j < Spalten + 1; j++) {
                if (iAmPlaying && (tobuild == 7 || phase == 61) && ((possibleKnights[i] >> j) & 1) == 1)
                    backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                            offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) - surCor[zoom][13],
                            surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                if (zwischenPlayer == iAmId && phase == 26 && aktiverRitter != null) {
                    // The other player sees the active knight's target corners minus its own
                    // corner; the playing one sees the corners in westenVertreiben.
                    if (!iAmPlaying && (aktiverRitter.plaetze.indexOf(corToInt(i, j)) > -1 && (aktiverRitter.pos[0] != i || aktiverRitter.pos[1] != j)))
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                    else if (iAmPlaying && westenVertreiben.indexOf(corToInt(i, j)) > -1)
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                }
                // Status 2 knights show both plain targets and corners where another knight would
                // be displaced.
                if (iAmPlaying && ritterVersetzen > -1 && aktiverRitter != null && aktiverRitter.status == 2) {
                    if (aktiverRitter.plaetze.indexOf(corToInt(i, j)) > -1)
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                    else if (aktiverRitter.vertreibplaetze.indexOf(corToInt(i, j)) > -1)
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                }
            }
    }

    // True when the dragon is in play and one of the three fields around the knight is in the listed area.
    public boolean westen(Ritter r) {
        // Listed (row, column) field pairs; none is below 1, so border fields computed as -1 never
        // match.
        int w[][] = {{2, 3}, {2, 4}, {2, 5}, {3, 3}, {3, 4}, {1, 6}, {4, 2}, {1, 3}, {1, 4}, {1, 5}, {2, 2}, {2, 6}, {3, 2}, {3, 5}, {4, 3}, {4, 4}};
        int[][] feld = new int[3][2];
        // An even corner row touches fields (r/2-1, c-1), (r/2-1, c) and (r/2, c-1); corner (4, 3)
        // gives (1, 2), (1, 3) and (2, 2), and (1, 3) is listed.
        if ((r.pos[0] % 2) == 0) {
            feld[0][0] = (r.pos[0] / 2) - 1;
            feld[0][1] = r.pos[1] - 1;
            feld[1][0] = (r.pos[0] / 2) - 1;
            feld[1][1] = r.pos[1];
            feld[2][0] = r.pos[0] / 2;
            feld[2][1] = r.pos[1] - 1;
        } else {
            // An odd corner row touches ((r-1)/2, c-1), ((r-1)/2, c) and ((r-1)/2-1, c); corner
            // (5, 4) gives (2, 3), (2, 4) and (1, 4).
            feld[0][0] = (r.pos[0] - 1) / 2;
            feld[0][1] = r.pos[1] - 1;
            feld[1][0] = (r.pos[0] - 1) / 2;
            feld[1][1] = r.pos[1];
            feld[2][0] = (r.pos[0] - 1) / 2 - 1;
            feld[2][1] = r.pos[1];
        }
        if (!hasDragon()) return false;
        for (int i = 0; i < w.length; i++)
            for (int j = 0; j < 3; j++)
                if (w[i][0] == feld[j][0] && w[i][1] == feld[j][1]) return true;
        return false;
    }

    @Override
    public void update(Graphics g) {
        // AWT's default update clears the background before painting; calling paint directly skips
        // that clearing.
        paint(g);
    }


    int[][] surCor;

    Image[][] ritterImg, verLImg;
    public Image[][] surImg;

    /**
     * Holds Ritter objects; paintFigs casts each element.
     */
    Vector ritter;
    long strasseentfernFlag[];
    boolean ritterentfernFlag[];
    int zwischenPlayer, possibleKnights[], metropolenpos[][], metropolenbes[], stadtausbau[][], mauern[][][];
    boolean verloren[];
    int ritterVersetzen;
    Ritter aktiverRitter;
    int haendler[];
    int removeTyp;
    boolean ritterBlink;
    int blinkRitter;
    /**
     * Board coordinates as bytes, with -1 in the first entry for an unused slot.
     */
    byte[][] schatzPosition, schatzFelderPosition;
    IntVector westenVertreiben;

}
