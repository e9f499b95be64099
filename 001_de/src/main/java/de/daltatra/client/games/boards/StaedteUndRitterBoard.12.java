package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.SuRKartenTool;
import java.awt.Graphics;
import java.awt.Image;

public class StaedteUndRitterBoard extends SiedlerBaseBoard
  implements
    ClientPanel, Runnable, ButtonListener, TradeListener, DialogListener,
    UserClickListener, OverlayListener {

  // Graue Zahlenchips der Kanal-Startplaetze
  Image[][] zahlGrauImg = new Image[zoomStufen][];

  boolean kanalFertig;

  // Kanalplaettchen: grau, fertig (+8) und gebaut (+16)
  Image[][] kanalImg = new Image[zoomStufen][];

  // Bereits gebaute Kanalfelder (als corToInt)
  IntVector kanal;

  /**
   * Bit 0 marks the robber and bit 1 the sea robber as being placed; while set, that figure is
   * only drawn in blink phases.
   */
  int raeuberToSet = 0;

  SuRKartenTool kartenFenster;

  int altblinkCount;

  //////////////////// Variable fuer altblinken

  // Zahl des neuen Chips, der beim Wechsel entsteht
  int neuChipG;

  // Positionen {Zeile, Spalte} der beiden neuen Chips
  int[][] neuChips;

  boolean tauschblink;

  /////////////////// Grafische Ausgabe des Static-Feldes

  @Override
  public void paintField(Graphics backG) {
    int i, j, k;

    ///////////////////
    // 1. Alle Nichtwasserfelder zeichnen

    for (i = 0; i < Zeilen; i++) {
      // Columns run right to left, so left tiles overlap right ones.
      for (j = Spalten - 1; j > -1; j--) {
        if (rohstoff[i][j] >> 10 == 0 && (rohstoff[i][j] & 0xF) > 1) {
          if (hasKamele() && (rohstoff[i][j] & 0xF) == 2) {
            backG.drawImage(
                kamelImg[zoom][0], offset[0] + landkor[zoom][i][j][1],
                offset[1] + landkor[zoom][i][j][0], null);
          } else {
            backG.drawImage(
                feldImg[zoom][rohstoff[i][j] & 0xF],
                offset[0] + landkor[zoom][i][j][1],
                offset[1] + landkor[zoom][i][j][0], null);
          }
        }
      }
    }

    ///////////////////
    // Kanalplaetchen

    final int[][] kanalStapel = {
      { 7, 3 },
      { 7, 4 },
      { 7, 5 },
      { 6, 6 },
      { 5, 6 },
      { 5, 5 },
      { 4, 5 },
      { 3, 5 },
      { 2, 6 }
    };

    // Bildtyp je Kanalplatz
    int[] kanalTyp = new int[9];
    // Types range 0-7 and pick the image within each block of eight; places 0 and 5 share type 1.
    kanalTyp[0] = 0 + 1;
    kanalTyp[1] = 0;
    kanalTyp[2] = 0 + 2;
    kanalTyp[3] = 0 + 3;
    kanalTyp[4] = 0 + 4;
    kanalTyp[5] = 0 + 1;
    kanalTyp[6] = 0 + 5;
    kanalTyp[7] = 0 + 6;
    kanalTyp[8] = 0 + 7;

    int kanalChips[][] = new int[9][];

    kanalChips[0] = new int[2];
    kanalChips[0][1] = 4;

    kanalChips[1] = new int[] { 0, 3 };
    kanalChips[2] = new int[] { 3, 5 };

    kanalChips[3] = new int[] { 2, 4 };
    kanalChips[4] = new int[] { 1, 3 };

    kanalChips[5] = new int[2];
    kanalChips[5][1] = 4;

    kanalChips[6] = new int[] { 1, 4 };
    kanalChips[7] = new int[] { 1, 5 };

    kanalChips[8] = new int[2];
    kanalChips[8][1] = 2;

    int[][] kanalXY = new int[6][];
    kanalXY[0] = new int[] { 0, -9 * 3 };
    kanalXY[1] = new int[] { 20, -14 };
    kanalXY[2] = new int[] { 20, 14 };
    kanalXY[3] = new int[] { 0, 9 * 3 };
    kanalXY[4] = new int[] { -20, 14 };
    kanalXY[5] = new int[] { -20, -14 };

    // Nothing is drawn until kanal holds the built fields.
    if (hasKanal() && kanal != null) {
      for (i = 0; i < kanalTyp.length; i++) {
        int[] kor = kanalStapel[i];
        k = 0;
        if (kanalFertig) {
          // A finished canal overrides the built state: every place shows the image at kanalTyp +
          // 8, otherwise built places use +16 and the rest use +0 (grey). kanalImg needs at least
          // 24 entries per zoom level.
          k = 8;
        } else if (kanal.contains(corToInt(kor))) {
          k = 16;
        }
        backG.drawImage(
            kanalImg[zoom][kanalTyp[i] + k],
            offset[0] + landkor[zoom][kor[0]][kor[1]][1],
            offset[1] + landkor[zoom][kor[0]][kor[1]][0], null);
      }
    }

    ////////////////////
    // 2. Zahlen-chips
    boolean paint = false;
    boolean paintHigh = false;

    final int[][] startStapel = {
      { 1, 7 }, { 1, 8 }, { 2, 8 }, { 3, 7 }, { 4, 7 }
    }; // Die Startplaetze der grauen Chips
    for (i = 0; i < Zeilen; i++) {
      for (j = Spalten - 1; j > -1; j--) {
        paint = false;
        paintHigh = false;
        if (rohstoff[i][j] >> 10 == 0 && (rohstoff[i][j] & 0xF) > 1) {
          if (phase != 18) {
            if (phase == 33 && zahl[i][j] > 1) {
              // For the active player, exchangeable numbers blink with tauschblink. The chips
              // selected in the card window (actions 0/1 and 2/3) get the highlight, which
              // requires kartenFenster to be set.
              if (!iAmPlaying || !tauschbar(zahl[i][j]) || tauschblink) {
                paint = true;
              }
              if (iAmPlaying
                  && ((kartenFenster.getAction(0) == i
                          && kartenFenster.getAction(1) == j)
                      || (kartenFenster.getAction(2) == i
                          && kartenFenster.getAction(3) == j))) {
                paintHigh = true;
              }
            } else if (altblinkCount >= 8) {
              // From count 8 on, chips matching sum blink.
              if (zahl[i][j] > 1 && (zahl[i][j] != sum || blink)) {
                paint = true;
              }
            } else {
              if (zahl[i][j] > 1) {
                // Below count 8 the two new chip places are hidden unless altblink is on, so
                // neuChips must hold two positions here.
                if ((i != neuChips[0][0] || j != neuChips[0][1])
                    && (i != neuChips[1][0] || j != neuChips[1][1])) {
                  paint = true;
                }
                if (altblink) {
                  paint = true;
                }
              }
            }
          } else {
            if (phase == 18) {
              // A chip whose bit i is set in possibleChips[j] is shown only while removeblink is
              // on, so the selectable chips blink.
              if (zahl[i][j] > 1 && ((possibleChips[j] >> i & 1) == 0
                      || removeblink)) {
                paint = true;
              }
            }
          }

          // Auf den grauen Startplaetzen keine Zahlen-chips zeichnen
          if (hasKanal() && kanal != null && !kanalFertig) {
            // This clears only paint, so a phase 33 highlight is still drawn on a start place.
            for (k = 0; k < startStapel.length; k++) {
              if (startStapel[k][0] == i && startStapel[k][1] == j) {
                paint = false;
              }
            }
          }

          if (paint) {
            // Numbers 2-6 map to images 0-4 and 8-12 to 5-9, e.g. 8 gives 8-3=5 and 12 gives 9;
            // image 10 stays free for the highlight ring.
            backG.drawImage(
                zahlImg[zoom][zahl[i][j] - (zahl[i][j] > 7 ? 3 : 2)],
                offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][0],
                offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][1], null);
          }
          if (paintHigh) {
            backG.drawImage(
                zahlImg[zoom][10],
                offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][0],
                offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][1], null);
          }

          /////////////////// Altblinken

          if (zahl[i][j] == -2 && chipwechsel[0][0] == i
              && chipwechsel[0][1] == j && altblink && neuChipG > 1) {
            // The new number appears on the emptied field (-2) at chipwechsel[0] only in altblink
            // phases.
            backG.drawImage(
                zahlImg[zoom][neuChipG - (neuChipG > 7 ? 3 : 2)],
                offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][0],
                offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][1], null);
          }

        }
      } // for j
    } // for i

    /////////////////// Die grauen Startplaetzchen

    if (hasKanal() && kanal != null && !kanalFertig) {
      // Each start place has its own fixed grey image: places 0-4 use images 1, 4, 3, 2, 0.
      backG.drawImage(
          zahlGrauImg[zoom][1],
          offset[0] + landkor[zoom][startStapel[0][0]][startStapel[0][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[0][0]][startStapel[0][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][4],
          offset[0] + landkor[zoom][startStapel[1][0]][startStapel[1][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[1][0]][startStapel[1][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][3],
          offset[0] + landkor[zoom][startStapel[2][0]][startStapel[2][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[2][0]][startStapel[2][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][2],
          offset[0] + landkor[zoom][startStapel[3][0]][startStapel[3][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[3][0]][startStapel[3][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][0],
          offset[0] + landkor[zoom][startStapel[4][0]][startStapel[4][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[4][0]][startStapel[4][1]][0]
              + zahlOff[zoom][1],
          null);
    }
  } // paintField

  /////////////////// Die Raeubergrafik

  @Override
  public void paintRaeuber(Graphics backG) {

    // Raeuber wird gezeichnet, wenn er blinkt oder nicht gerade gesetzt wird
    if ((rblink || (raeuberToSet & 1) == 0) && (raeuber[0] > 0 || raeuber[1] > 0)) {
      // Position is packed as column | row << 4, e.g. {3, 5} gives 3 | 80 = 83, so raeuber[0] must
      // stay below 16. {0, 0} means no robber is drawn.
      drawLocatedObj(backG, 37, 7, raeuber[0] | (raeuber[1] << 4), 0);
    }

    // Seeraeuber wird gezeichnet, wenn er blinkt oder nicht gerade gesetzt wird
    if (schiffe && (rblink || (raeuberToSet & 2) == 0)
        && (seeraeuber[0] > 0 || seeraeuber[1] > 0)) {
      drawLocatedObj(backG, 38, 8, seeraeuber[0] | (seeraeuber[1] << 4), 0);
    }

  } // paintRaeuber
}
