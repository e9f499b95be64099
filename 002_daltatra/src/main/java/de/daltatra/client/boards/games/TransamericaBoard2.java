/*
 * Draws and handles clicks for a variant of the Transamerica board that reuses the parent class's
 * game state, loads pictures from the "2/" folder, scales city label offsets by 3/2 and moves the
 * grid origin. Board nodes lie on a sheared grid: row z sits at y = z*40 and column s at x = s*46
 * + z*23, both measured from startkor, and mouseDown and paint share this mapping. mouseDown turns
 * a click into a start placement, track move, pass or leave request sent through inherited send
 * methods. paint renders the board into master's off-screen buffer and then calls master.drawRest
 * with the real Graphics. Rows 1 and 2 carry a second node range in anfang2/ende2 that both
 * methods walk as well as anfang/ende.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Board subclass that overrides only construction, the mode check, click handling and painting;
 * the arrays and flags it reads are not declared here and come from the superclass.
 */
public class TransamericaBoard2 extends TransamericaBoard {
	private static final long serialVersionUID = 8577958470330290912L;

	/**
	 * Runs the parent constructor first so offset, startkor and the other arrays exist, then
	 * adjusts them for this board's larger pictures.
	 */
	public TransamericaBoard2() {
        super();
        picsDir = "2/";
        // Multiplying before dividing keeps precision in integer math: an offset of 5 becomes 15
        // and then 7, whereas halving first would give 2 and then 6. For negative values Java
        // division truncates toward zero, so -5 becomes -15 and then -7.
        for (int i = 0; i < 5; i++) {
             for (int j = 0; j < 7; j++) {
                  for (int k = 0; k < 2; k++) {
                       offset[i][j][k] *= 3;
                  }
             }
        }
        for (int i = 0; i < 5; i++) {
             for (int j = 0; j < 7; j++) {
                  for (int k = 0; k < 2; k++) {
                       offset[i][j][k] /= 2;
                  }
             }
        }
        // Grid origin used by every click test and drawing call; for example node row 2, column 3
        // lands at screen x = -16 + 3*46 + 2*23 = 168 and y = 58 + 2*40 = 138.
        startkor[0]=-16;startkor[1]=58;
        // Only an initial value; paint recomputes stkor on every call from phase and the player
        // count.
        stkor=0;
   }

   /**
    * Reports support for mode 2 and no other mode.
    */
   public boolean hasMode(int mo) {
        if (mo == 2) return true;
        return false;
   }

   /**
    * Tries each click target in a fixed order and stops at the first hit, returning true once a
    * start or move has been sent and false in the other cases.
    */
   public boolean mouseDown(Event ev, int x, int y) {
        // The overlay owned by master gets the click first; if it consumes it, the board ignores
        // the click apart from repainting.
        if (master.to.mouseDown(x, y)) {
             repaint();
             return true;
        }
        // Scales the raw pixel position with master.convert; pass and leave use the converted x, y
        // directly, while grid tests use nx, ny relative to startkor.
        x = master.convert(x);
        y = master.convert(y);
        int nx, ny;
        nx = x - startkor[0];
        ny = y - startkor[1];

        /* Startposition festlegen */
        if ((iAmPlaying) && (phase == 0) && (!gelegt)) {
             // Start placement needs a node hit within 6 pixels in both directions: for row 2,
             // column 3 the node is at nx = 3*46 + 2*23 = 184, ny = 80, so nx 179..189 and ny
             // 75..85 match.
             for (int z = 0; z < 13; z++) {
                  if ((ny > z * 40 - 6) && (ny < z * 40 + 6)) {
                       for (int s = anfang[z]; s <= ende[z]; s++) {
                            if ((nx > s * 46 - 6 + z * 23) && (nx < s * 46 + 6 + z * 23)) {
                                 sendStart(z, s);
                                 return true;
                            }
                       }
                       // Rows 1 and 2 hold a second node range whose bounds sit at index z - 1 in
                       // anfang2/ende2.
                       if ((z == 1) || (z == 2)) {
                            for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
                                 if ((nx > s * 46 - 6 + z * 23) && (nx < s * 46 + 6 + z * 23)) {
                                      sendStart(z, s);
                                      return true;
                                 }
                            }
                       }
                  }
             }
        }

        /* Spiel, Phase 1 und 2 */
        if ((iAmPlaying) && ((phase == 1) || (phase == 2)) && (!gelegt)) {

             /* Pass */
             if ((rest < 2) && (phase == 1)) {
                  // Pass area is the same rectangle where paint draws the pass image at 19, 375,
                  // and it is offered only in phase 1 when rest is below 2.
                  if ((x > 18) && (x < 126) && (y > 375) && (y < 405)) sendStart(-1, -1);
             }

             /* Diagonale Strecke */
             for (int z = 0; z < 13; z++) {
                  // A horizontal edge gets a narrower 4-pixel band around the row line, so clicks
                  // near a node are less likely to be taken for a start placement.
                  if ((ny > z * 40 - 4) && (ny < z * 40 + 4)) {
                       // The column runs only to ende[z] - 1 because each horizontal edge leads
                       // from node s to node s + 1.
                       for (int s = anfang[z]; s < ende[z]; s++) {
                            // Only the middle of the 46-pixel gap counts, from 7 to 37 past the
                            // node; for row 0, column 2 that is nx 99..129. This keeps the ends
                            // near both nodes free.
                            if ((nx > s * 46 + 7 + z * 23) && (nx < s * 46 + 37 + z * 23)) {
                                 sendMove(0, z, s);
                                 return true;
                            }
                       }
                       if ((z == 1) || (z == 2)) {
                            for (int s = anfang2[z - 1]; s < ende2[z - 1]; s++) {
                                 if ((nx > s * 46 + 7 + z * 23) && (nx < s * 46 + 37 + z * 23)) {
                                      sendMove(0, z, s);
                                      return true;
                                 }
                            }
                       }
                  }
             }

             /* Strecke eine Reihe vertikal-Abkuerzung */
             for (int z = 0; z < 13; z++) {
                  // Sloped edges are hit in the band between two rows, 7 to 31 pixels below row z,
                  // so they cannot compete with the horizontal band around the row line.
                  if ((ny > z * 40 + 7) && (ny < z * 40 + 31)) {
                       for (int s = anfang[z]; s <= ende[z]; s++) {
                            // The shortcut edge runs down to the right, from node (z, s) to (z +
                            // 1, s), which lies 23 pixels further right. The click must be 4 to 18
                            // pixels right of the upper node, and kanf[0][s]..kend[0][s] must
                            // cover row z so the edge exists on the board.
                            if ((nx > s * 46 + 4 + z * 23) && (nx < s * 46 + 18 + z * 23) &&
                                 (z >= kanf[0][s]) && (z < kend[0][s])) {
                                 sendMove(1, z, s);
                                 return true;
                            }
                       }
                       if ((z == 1) || (z == 2)) {
                            for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
                                 // Same shortcut test for the second node range of rows 1 and 2.
                                 if ((nx > s * 46 + 4 + z * 23) && (nx < s * 46 + 18 + z * 23) &&
                                      (z >= kanf[0][s]) && (z < kend[0][s])) {
                                      sendMove(1, z, s);
                                      return true;
                                 }
                            }
                       }
                  }
             }

             /* Strecke eine Reihe vertikal-Umweg */
             for (int z = 0; z < 13; z++) {
                  if ((ny > z * 40 + 7) && (ny < z * 40 + 31)) {
                       for (int s = anfang[z]; s <= ende[z]; s++) {
                            // The detour edge runs down to the left toward (z + 1, s - 1), so the
                            // click must be 4 to 18 pixels left of the node. z < 12 keeps the last
                            // row out, and s - 1 must not fall before the first node of the next
                            // row.
                            if ((nx > s * 46 - 18 + z * 23) && (nx < s * 46 - 4 + z * 23) &&
                                 (z < 12) && (s - 1 >= anfang[z + 1])) {
                                 sendMove(2, z, s);
                                 return true;
                            }
                       }
                       if ((z == 1) || (z == 2)) {
                            for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
                                 // Same detour test for the second node range of rows 1 and 2.
                                 if ((nx > s * 46 - 18 + z * 23) && (nx < s * 46 - 4 + z * 23) &&
                                      (z < 18) && (s - 1 >= anfang[z + 1])) {
                                      sendMove(2, z, s);
                                      return true;
                                 }
                            }
                       }
                  }
             }
        }
        // Reached when no start or move was sent, so the board is redrawn before the remaining
        // round-end and leave checks.
        repaint();

        /* naechste Runde */
        if ((phase == 3) && (!gelegt) && (iAmId > -1))
             if ((x > 18) && (x < 126) && (y > 375) && (y < 405)) {
                  // In phase 3 the pass rectangle confirms the next round. ok is set locally so
                  // paint hides the button at once, since its condition needs !ok[iAmId].
                  sendStart(-1, -1);
                  ok[iAmId] = true;
                  repaint();
             }
        // A click in the top-left 60x60 pixels asks master to leave, whatever the phase.
        if ((x < 60) && (y < 60)) master.sendLeave();
        return false;
   }

   // Grafik aufbauen.
   public void paint(Graphics g) {
        // Reusable corner arrays for the parallelograms that draw sloped track pieces.
        int[] drX = new int[4];
        int[] drY = new int[4];

        // With fewer than 4 players in a running game, each colour shows 5 cities instead of 7,
        // because the city loops stop at 7 - stkor.
        if ((phase > -1) && (anzMitSpieler < 4)) stkor = 2; else stkor = 0;
        // backG is the shared off-screen buffer from master; everything below draws into it, not
        // into g.
        backG = master.getOffScreenGraphics();
        FontMetrics fm = backG.getFontMetrics(fontNamen);
        FontMetrics fm2 = backG.getFontMetrics(fontStadt);
        backG.setFont(fontStadt);

        /* Hintergrund */
        backG.drawImage(transImg[0], 0, 0, this);
        // Round number and phase text; phase is shown one-based, and the phase descriptions are
        // only drawn once phase is 0 or more.
        backG.drawString(localStrings[0]+" "+round, 7, 90);
        backG.drawString(localStrings[1]+" "+(phase + 1), 7, 114);
        if (phase > -1) backG.drawString(phasentext[phase], 7, 138);
        if (phase > -1) backG.drawString(phasentext2[phase], 7, 162);

        /* Spielernamen und Punkte */
        for (int i = 0; i < anzMitSpieler; i++) {
             backG.setColor(Color.black);
             // Names of length 0 or 1 are skipped, so empty seats show no entry.
             if (spielerName[i].length() > 1) {
                  // Points are right-aligned so they end at x = 157, and the name is clipped to
                  // 147 - width so it never runs into the score.
                  int puWi = fm.stringWidth(points[i] + "");
                  // The current player, or in phase 3 a player who has confirmed, is wrapped in
                  // localStrings[3] and [4] as a marker.
                  String spNam = ((currentPlayer == i) || ((phase == 3) && (ok[i])))? (localStrings[3]+spielerName[i]+localStrings[4]): spielerName[i];
                  // Each text is drawn twice, black one pixel right and down first and then in the
                  // player colour on top, which gives a drop shadow.
                  drawClippedString(backG, spNam, 7, i * 21 + 420, 147 - puWi, 22);
                  backG.drawString(points[i] + "", 157 - puWi, i * 21 + 420);
                  backG.setColor(col[i]);
                  drawClippedString(backG, spNam, 6, i * 21 + 419, 147 - puWi, 22);
                  backG.drawString(points[i] + "", 156 - puWi, i * 21 + 419);
             }
        }

        /* Verluste der Spieler */
        if ((phase == 3) || (phase == 2)) {
             backG.drawImage(transImg[18], 0, 198, this);
             backG.setColor(Color.black);
             backG.drawString(localStrings[2], 10, 234);
             backG.setColor(Color.white);
             backG.drawString(localStrings[2], 9, 233);
             // In phase 3 all losses are listed; in phase 2 only players up to currentPlayer, so
             // later entries stay hidden until their turn is reached.
             int bis = 0;
             if (phase == 3) {
                  bis = anzMitSpieler;
             } else {
                  bis = currentPlayer + 1;
             }
             for (int i = 0; i < bis; i++) {
                  int puWi = fm.stringWidth(loss[i] + "");
                  backG.setColor(Color.black);
                  backG.drawString(loss[i] + "", 52 - puWi / 2, i * 21 + 270);
                  backG.setColor(col[i]);
                  backG.drawString(loss[i] + "", 51 - puWi / 2, i * 21 + 269);
             }
        }

        /* Pass-Button */
        backG.setColor(Color.black);
        // Pass image shows when the player may pass in phase 1 with rest equal to 1, or has not
        // yet confirmed in phase 3; mouseDown tests the same rectangle.
        if (((iAmPlaying) && (phase == 1) && (rest == 1)) || ((phase == 3) && (iAmId > -1) && (!ok[iAmId]))) {
             backG.drawImage(transImg[17], 19, 375, this);
        }

        /* Streckenzuege */
        for (int z = 0; z < 13; z++) {
             // Draws each row's line from its first to its last node, and also the second span for
             // rows 1 and 2.
             backG.drawLine(startkor[0] + anfang[z] * 46 + z * 23, startkor[1] + (z) * 40,
                           startkor[0] + ende[z] * 46 + z * 23, startkor[1] + (z) * 40);
             if ((z == 1) || (z == 2)) {
                  backG.drawLine(startkor[0] + anfang2[z - 1] * 46 + z * 23, startkor[1] + (z) * 40,
                                startkor[0] + ende2[z - 1] * 46 + z * 23, startkor[1] + (z) * 40);
             }
        }
        // Draws the sloped grid lines of 20 columns: the first family moves 23 pixels right per
        // row, and the second is mirrored around an extra 184 pixels so it moves 23 pixels left
        // per row.
        for (int s = 0; s < 20; s++) {
             backG.drawLine(startkor[0] + kanf[0][s] * 23 + s * 46, startkor[1] + kanf[0][s] * 40,
                           startkor[0] + kend[0][s] * 23 + s * 46, startkor[1] + kend[0][s] * 40);
             backG.drawLine(startkor[0] + 184 - kanf[1][s] * 23 + s * 46, startkor[1] + kanf[1][s] * 40,
                           startkor[0] + 184 - kend[1][s] * 23 + s * 46, startkor[1] + kend[1][s] * 40);
        }



        /* Nuetzliche Hilfslinien */
        for (int z = 0; z < 13; z++)
             for (int s = anfang[z]; s <= ende[z]; s++) {
                  // Bit 9 of an edge code marks a helper edge, drawn as a two-pixel red line;
                  // layers 0, 1 and 2 of kanten are the horizontal, shortcut and detour edges.
                  if (((kanten[0][z][s] >> 9) & 1) == 1) {
                       backG.setColor(Color.red);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40,
                                     startkor[0] + (s + 1) * 46 + z * 23, startkor[1] + (z) * 40);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 + 1,
                                     startkor[0] + (s + 1) * 46 + z * 23, startkor[1] + (z) * 40 + 1);
                       backG.setColor(Color.black);
                  }
                  if (((kanten[1][z][s] >> 9) & 1) == 1) {
                       backG.setColor(Color.red);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40,
                                     startkor[0] + s * 46 + (z + 1) * 23, startkor[1] + (z + 1) * 40);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 + 1,
                                     startkor[0] + s * 46 + (z + 1) * 23, startkor[1] + (z + 1) * 40 + 1);
                       backG.setColor(Color.black);
                  }
                  if (((kanten[2][z][s] >> 9) & 1) == 1) {
                       backG.setColor(Color.red);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40,
                                     startkor[0] + s * 46 + (z - 1) * 23, startkor[1] + (z + 1) * 40);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 - 1,
                                     startkor[0] + s * 46 + (z - 1) * 23, startkor[1] + (z + 1) * 40 - 1);
                       backG.setColor(Color.black);
                  }
             }

        /* Strecken aufbauen */
        for (int z = 0; z < 13; z++)
             for (int s = anfang[z]; s <= ende[z]; s++) {

                  /* Strecke eine Reihe diagonal */
                  if (((kanten[0][z][s] >> 6) & 1) == 1) {
                       // Bit 6 marks a laid track, filled 7 pixels thick across the 46-pixel gap;
                       // if bit 8 is also set it is filled grey instead of black.
                       if (((kanten[0][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                       backG.fillRect(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 - 3, 46, 7);
                       backG.setColor(Color.black);
                  }

                  /* Strecke eine Reihe vertikal-Abkuerzung */
                  if (((kanten[1][z][s] >> 6) & 1) == 1) {
                       if (((kanten[1][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                       // Shortcut piece as a parallelogram: for a node at (x0, y0) the corners are
                       // (x0-4, y0), (x0+2, y0-6), (x0+25, y0+34) and (x0+19, y0+40), which covers
                       // the slope to the next row 23 pixels right.
                       drX[0] = startkor[0] + s * 46 + (z) * 23 - 4;
                       drY[0] = startkor[1] + (z) * 40;
                       drX[1] = drX[0] + 6;
                       drY[1] = drY[0] - 6;
                       drX[2] = drX[1] + 23;
                       drY[2] = drY[1] + 40;
                       drX[3] = drX[2] - 6;
                       drY[3] = drY[2] + 6;
                       backG.fillPolygon(drX, drY, 4);
                       backG.setColor(Color.black);
                  }

                  /* Strecke eine Reihe vertikal-Umweg */
                  if (((kanten[2][z][s] >> 6) & 1) == 1) {
                       if (((kanten[2][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                       // Detour piece mirrored to the left: the corners are (x0+3, y0), (x0-3,
                       // y0-6), (x0-26, y0+34) and (x0-20, y0+40).
                       drX[0] = startkor[0] + s * 46 + (z) * 23 + 3;
                       drY[0] = startkor[1] + (z) * 40;
                       drX[1] = drX[0] - 6;
                       drY[1] = drY[0] - 6;
                       drX[2] = drX[1] - 23;
                       drY[2] = drY[1] + 40;
                       drX[3] = drX[2] + 6;
                       drY[3] = drY[2] + 6;
                       backG.fillPolygon(drX, drY, 4);
                       backG.setColor(Color.black);
                  }
             }
        // Helper lines for the second node range of rows 1 and 2, drawn with the same geometry as
        // the main range.
        for (int z = 1; z < 3; z++)
             for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {

                  /* Strecke eine Reihe diagonal */
                  if (((kanten[0][z][s] >> 9) & 1) == 1) {
                       backG.setColor(Color.red);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40,
                                     startkor[0] + (s + 1) * 46 + z * 23, startkor[1] + (z) * 40);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 + 1,
                                     startkor[0] + (s + 1) * 46 + z * 23, startkor[1] + (z) * 40 + 1);
                       backG.setColor(Color.black);
                  }

                  /* Strecke eine Reihe vertikal-Abkuerzung */
                  if (((kanten[1][z][s] >> 9) & 1) == 1) {
                       backG.setColor(Color.red);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40,
                                     startkor[0] + s * 46 + (z + 1) * 23, startkor[1] + (z + 1) * 40);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 + 1,
                                     startkor[0] + s * 46 + (z + 1) * 23, startkor[1] + (z + 1) * 40 + 1);
                       backG.setColor(Color.black);
                  }

                  /* Strecke eine Reihe vertikal-Umweg */
                  if (((kanten[2][z][s] >> 9) & 1) == 1) {
                       backG.setColor(Color.red);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40,
                                     startkor[0] + s * 46 + (z - 1) * 23, startkor[1] + (z + 1) * 40);
                       backG.drawLine(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 + 1,
                                     startkor[0] + s * 46 + (z - 1) * 23, startkor[1] + (z + 1) * 40 + 1);
                       backG.setColor(Color.black);
                  }
             }
        // Track pieces for the second node range of rows 1 and 2; grey and black are chosen from
        // bits 8 and 6 as above.
        for (int z = 1; z < 3; z++)
             for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {

                  /* Strecke eine Reihe diagonal */
                  if (((kanten[0][z][s] >> 6) & 1) == 1) {
                       if (((kanten[0][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                       backG.fillRect(startkor[0] + s * 46 + z * 23, startkor[1] + (z) * 40 - 3, 46, 7);
                       backG.setColor(Color.black);
                  }

                  /* Strecke eine Reihe vertikal-Abkuerzung */
                  if (((kanten[1][z][s] >> 6) & 1) == 1) {
                       if (((kanten[1][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                       drX[0] = startkor[0] + s * 46 + (z) * 23 - 3;
                       drY[0] = startkor[1] + (z) * 40;
                       drX[1] = drX[0] + 6;
                       drY[1] = drY[0] - 6;
                       drX[2] = drX[1] + 23;
                       drY[2] = drY[1] + 40;
                       drX[3] = drX[2] - 6;
                       drY[3] = drY[2] + 6;
                       backG.fillPolygon(drX, drY, 4);
                       backG.setColor(Color.black);
                  }

                  /* Strecke eine Reihe vertikal-Umweg */
                  if (((kanten[2][z][s] >> 6) & 1) == 1) {
                       if (((kanten[2][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                       drX[0] = startkor[0] + s * 46 + (z) * 23 + 3;
                       drY[0] = startkor[1] + (z) * 40;
                       drX[1] = drX[0] - 6;
                       drY[1] = drY[0] - 6;
                       drX[2] = drX[1] - 23;
                       drY[2] = drY[1] + 40;
                       drX[3] = drX[2] + 6;
                       drY[3] = drY[2] + 6;
                       backG.fillPolygon(drX, drY, 4);
                       backG.setColor(Color.black);
                  }
             }
        // Up to two last moves are shown in grey. An entry is skipped when its first value is -1,
        // and its third value picks the same three shapes as kanten layers 0, 1 and 2.
        for (int i = 0; i < 2; i++) {
             if (letzte[i][0] > -1) {
                  if (letzte[i][2] == 0) {
                       backG.setColor(Color.gray);
                       backG.fillRect(startkor[0] + letzte[i][0] * 46 + letzte[i][1] * 23, startkor[1] + letzte[i][1] * 40 - 3, 46, 7);
                       backG.setColor(Color.black);
                  }
                  if (letzte[i][2] == 1) {
                       backG.setColor(Color.gray);
                       drX[0] = startkor[0] + letzte[i][0] * 46 + letzte[i][1] * 23 - 4;
                       drY[0] = startkor[1] + letzte[i][1] * 40;
                       drX[1] = drX[0] + 6;
                       drY[1] = drY[0] - 6;
                       drX[2] = drX[1] + 23;
                       drY[2] = drY[1] + 40;
                       drX[3] = drX[2] - 6;
                       drY[3] = drY[2] + 6;
                       backG.fillPolygon(drX, drY, 4);
                       backG.setColor(Color.black);
                  }
                  if (letzte[i][2] == 2) {
                       backG.setColor(Color.gray);
                       drX[0] = startkor[0] + letzte[i][0] * 46 + letzte[i][1] * 23 + 3;
                       drY[0] = startkor[1] + letzte[i][1] * 40;
                       drX[1] = drX[0] - 6;
                       drY[1] = drY[0] - 6;
                       drX[2] = drX[1] - 23;
                       drY[2] = drY[1] + 40;
                       drX[3] = drX[2] + 6;
                       drY[3] = drY[2] + 6;
                       backG.fillPolygon(drX, drY, 4);
                       backG.setColor(Color.black);
                  }
             }
        }


        /* Staedte aufbauen */
        for (int k = 0; k < 5; k++)
             for (int i = 0; i < 7 - stkor; i++) {
                  // staedte stores row then column, so a city lands at column*46 + row*23. The
                  // picture is shifted 12 pixels up and left to centre it, and the player's own
                  // target in colour k uses the alternate picture 12 + k.
                  if ((iAmId > -1) && (ziele[iAmId][k][0] == staedte[k][i][0]) && (ziele[iAmId][k][1] == staedte[k][i][1]))
                       backG.drawImage(transImg[12 + k], startkor[0] + staedte[k][i][1] * 46 + staedte[k][i][0] * 23 - 12,
                                      startkor[1] + staedte[k][i][0] * 40 - 12, this);
                  else
                       backG.drawImage(transImg[1 + k], startkor[0] + staedte[k][i][1] * 46 + staedte[k][i][0] * 23 - 12,
                                      startkor[1] + staedte[k][i][0] * 40 - 12, this);
             }

        /* Ziele aufbauen */
        backG.setFont(fontNamen);
        // Fixed text colours for the five target groups in the bottom bar.
        Color[] col2 = {Color.green, Color.blue, Color.yellow, Color.red, Color.orange};
        if (iAmId > -1)
             for (int k = 0; k < 5; k++) {
                  backG.setColor(Color.black);
                  // Each target name is centred on x = 228 + k*153 and drawn black one pixel
                  // offset and then in its group colour.
                  backG.drawString(orte[k][zielnr[iAmId][k]], k * 153 + 229 - fm.stringWidth(orte[k][zielnr[iAmId][k]]) / 2, 585);
                  backG.setColor(col2[k]);
                  backG.drawString(orte[k][zielnr[iAmId][k]], k * 153 + 228 - fm.stringWidth(orte[k][zielnr[iAmId][k]]) / 2, 584);
             }


        /* Staedtenamen */
        backG.setFont(fontStadt);
        backG.setColor(Color.black);
        for (int k = 0; k < 5; k++) {
             // Before phase 3 only the viewer's own targets get a name label; in phase 3 the
             // targets of every player are labelled.
             if (phase < 3)
                  for (int i = 0; i < 7 - stkor; i++) {
                       if ((iAmId > -1) && (zielnr[iAmId][k] == i)) {
                            int le = fm2.stringWidth(orte[k][i]);
                            // The label background picture is scaled to the text width plus 15
                            // pixels and a height of 21, and it is placed by the scaled offset
                            // table from the constructor.
                            backG.drawImage(transImg[19], startkor[0] + staedte[k][i][1] * 46 + staedte[k][i][0] * 23 + offset[k][i][0],
                                           startkor[1] + staedte[k][i][0] * 40 + offset[k][i][1], le + 15, 21, this);
                            backG.drawString(orte[k][i], startkor[0] + staedte[k][i][1] * 46 + staedte[k][i][0] * 23 + offset[k][i][0] + 7,
                                            startkor[1] + staedte[k][i][0] * 40 + offset[k][i][1] + 18);
                       }
                  }
             else
                  for (int i = 0; i < 7 - stkor; i++)
                       for (int j = 0; j < anzMitSpieler; j++)
                            if (zielnr[j][k] == i) {
                                 // A city that is the target of several players is labelled once
                                 // per player, each time over the same spot, so the last one drawn
                                 // shows on top.
                                 int le = fm2.stringWidth(orte[k][i]);
                                 backG.setColor(Color.black);
                                 backG.drawImage(transImg[19], startkor[0] + staedte[k][i][1] * 46 + staedte[k][i][0] * 23 + offset[k][i][0],
                                                startkor[1] + staedte[k][i][0] * 40 + offset[k][i][1], le + 15, 21, this);
                                 backG.drawString(orte[k][i], startkor[0] + staedte[k][i][1] * 46 + staedte[k][i][0] * 23 + offset[k][i][0] + 9,
                                                 startkor[1] + staedte[k][i][0] * 40 + offset[k][i][1] + 19);
                                 backG.setColor(col[j]);
                                 backG.drawString(orte[k][i], startkor[0] + staedte[k][i][1] * 46 + staedte[k][i][0] * 23 + offset[k][i][0] + 8,
                                                 startkor[1] + staedte[k][i][0] * 40 + offset[k][i][1] + 18);
                            }
        }

        /* Spielfiguren */
        backG.setFont(fontNamen);
        backG.setColor(Color.black);
        for (int k = 0; k < anzMitSpieler; k++)
             if (start[k][0] > -1) {
                  // Each figure picture is clipped to a 19x35 box whose bottom part covers the
                  // start node.
                  backG.clipRect(start[k][1] * 46 + start[k][0] * 23 + startkor[0] - 9, start[k][0] * 40 + startkor[1] - 27, 19, 35);
                  backG.drawImage(transImg[6 + k], start[k][1] * 46 + start[k][0] * 23 + startkor[0] - 9, start[k][0] * 40 + startkor[1] - 27, this);
                  // backG is replaced from master after each figure because clipRect only narrows
                  // the clip of the object it is called on, so a second figure drawn through the
                  // same object would be cut to the overlap.
                  backG = master.getOffScreenGraphics();
             }

        // master.baseImage[0] is drawn last onto the buffer, on top of the board layers.
        backG.drawImage(master.baseImage[0], 0, 0, this);
        // Hands the real screen Graphics to master, which finishes the output from there.
        master.drawRest(g);
   }
}
