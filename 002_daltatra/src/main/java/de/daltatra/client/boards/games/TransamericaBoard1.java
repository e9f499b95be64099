/*
 * Draws one board of the Transamerica game and turns clicks on it into start and move messages.
 * Both mouseDown and paint place node (row z, column s) at startkor plus (s*60 + z*30, z*52), so
 * each row sits half a column right of the one above. Rows 1 and 2 have a second run of columns in
 * anfang2/ende2, indexed z-1. mouseDown hit-tests nodes in phase 0 and edges in phases 1 and 2,
 * then calls sendStart or sendMove. paint builds the whole picture from inherited state in
 * master's off-screen graphics and hands the real Graphics only to master.drawRest.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** Transamerica, Game 1
 */
public class TransamericaBoard1 extends TransamericaBoard {
	private static final long serialVersionUID = 3585057516408174654L;

	/**
	 * Sets the picture directory and doubles every entry of the 5 colours x 7 cities x 2 axes
	 * offset table, so a label offset of 10 becomes 20. stkor starts at 0, which shows all 7
	 * cities per colour until paint sets it again.
	 */
	public TransamericaBoard1() {
		picsDir = "3/";
		
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 7; j++)
				for (int k = 0; k < 2; k++)
					offset[i][j][k] = offset[i][j][k] * 2;

		// The grid origin: with row 0 and column 0 the formula gives (-16, 83).
		startkor[0] = -16;
		startkor[1] = 83;

		stkor = 0;
	}


	/**
	 * Reports mode 3 as supported; every other mode gives false.
	 */
	public boolean hasMode(int mode) {
		if (mode == 3)
			return true;
		else
			return false;
	}


	/**
	 * Returns true only when master.to takes the click or a start or move is sent from the grid;
	 * the button, rematch and leave paths all return false.
	 */
	public boolean mouseDown(Event ev, int x, int y) {
		// *** mouseDown ***
		if (master.to.mouseDown(x, y)) {
			repaint();

			return true;
		}

		// Conversion comes after the master.to check, so that overlay sees raw coordinates, while
		// every test below, including the buttons and the leave box, uses converted ones.
		x = master.convert(x);
		y = master.convert(y);

		// Coordinates relative to the grid origin, so row z lies at ny = z*52 and column s at nx =
		// s*60 + z*30.
		int nx = x - startkor[0];
		int ny = y - startkor[1];

		int z, s;

		// A node counts as hit when both offsets are strictly within 8 pixels. Example: a
		// converted click at (164, 187) gives nx 180 and ny 104, row 2 (band 96..112) and column 2
		// (band 172..188), so sendStart(2, 2) runs if 2 lies in anfang[2]..ende[2].
		if (iAmPlaying && phase == 0 && !gelegt) {
			// Startphase
			for (z = 0; z < 13; z++) {
				if (ny > z * 52-8 && ny < z * 52+8) {
					for (s = anfang[z]; s <= ende[z]; s++) {
						if (nx > s * 60-8 + z * 30 && nx < s * 60+8 + z * 30) {
							sendStart(z, s);

							return true;
						}
					}

					// Rows 1 and 2 are checked again against their second column run.
					if (z == 1 || z == 2) {
						for (s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
							if (nx > s * 60-8 + z * 30 && nx < s * 60+8 + z * 30) {
								sendStart(z, s);

								return true;
							}
						}
					}
				}
			}
		}

		if (iAmPlaying && (phase == 1 || phase == 2) && !gelegt) {
			// Spielphase
			if (rest < 2 && phase == 1 && x > 24 && x < 168 && y > 500 && y < 540)
				sendStart(-1, -1);

			// A horizontal edge from node s to s+1 takes only the middle 40 of its 60 pixels and 6
			// pixels around the row. s stops before ende, since the last node has no edge to its
			// right. Example: converted (194, 187) gives nx 210 and ny 104, row 2 and column 2
			// (band 190..230), so sendMove(0, 2, 2) runs.
			for (z = 0; z < 13; z++) {
				// Wo klickt User auf das Gitter / setze waagerecht?
				if (ny > z * 52-6 && ny < z * 52+6) {
					for (s = anfang[z]; s < ende[z]; s++)
						if (nx > s * 60+10 + z * 30 && nx < s * 60+50 + z * 30) {
							sendMove(0, z, s);

							return true;
						}

					if (z == 1 || z == 2) {
						for (s = anfang2[z - 1]; s < ende2[z - 1]; s++)
							if (nx > s * 60+10 + z * 30 && nx < s * 60+50 + z * 30) {
								sendMove(0, z, s);

								return true;
							}
					}
				}
			}

			// Diagonal bands span 10..42 pixels below the row, which is clear of the ±6 horizontal
			// band. A down-right edge lies 6..24 pixels right of its node and counts only where
			// column s has a down-right line through row z, that is kanf[0][s] <= z < kend[0][s].
			for (z = 0; z < 13; z++) {
				// Wo klickt User auf das Gitter / setze nach rechts unten?
				if (ny > z * 52+10 && ny < z * 52+42) {
					for (s = anfang[z]; s <= ende[z]; s++)
						if (nx > s * 60+6 + z * 30 && nx < s * 60+24 + z * 30
								&& z >= kanf[0][s] && z < kend[0][s]) {
							sendMove(1, z, s);

							return true;
						}

					if (z == 1 || z == 2) {
						for (s = anfang2[z - 1]; s <= ende2[z - 1]; s++)
							if (nx > s * 60+6 + z * 30 && nx < s * 60+24 + z * 30
									&& z >= kanf[0][s] && z < kend[0][s]) {
								sendMove(1, z, s);

								return true;
							}
					}
				}
			}

			// A down-left edge from (z, s) to (z+1, s-1) lies 6..24 pixels left of the node. It
			// needs a next row and needs s-1 to fall inside that row's main run.
			for (z = 0; z < 13; z++) { // Wo klickt User auf das Gitter / setze nach links unten?
				if (ny > z * 52+10 && ny < z * 52+42) {
					for (s = anfang[z]; s <= ende[z]; s++)
						if (nx > s * 60-24 + z * 30 && nx < s * 60-6 + z * 30
								&& z < 12 && s - 1 >= anfang[z + 1]) {
							sendMove(2, z, s);

							return true;
						}

					if (z == 1 || z == 2) {
						for (s = anfang2[z - 1]; s <= ende2[z - 1]; s++)
							if (nx > s * 60-24 + z * 30 && nx < s * 60-6 + z * 30
									&& z < 12 && s - 1 >= anfang[z + 1]) {
								sendMove(2, z, s);

								return true;
							}
					}
				}
			}
		}

		// Every click that reaches this point repaints, before the rematch and leave checks.
		repaint();

		// Nochmal spielen bei Transamerica?
		if (phase == 3 && !gelegt && iAmId > -1) {
			if (x > 24 && x < 168 && y > 500 && y < 540) {
				sendStart(-1, -1);

				ok[iAmId] = true;
				repaint();
			}
		}

		// The leave box covers the top-left 80x80 of converted coordinates and is checked in every
		// phase.
		if (x < 80 && y < 80)
			master.sendLeave(); // Wenn User Kreuz links oben klickt

		return false;
	}


	/**
	 * Draws in layers: background, texts, grid, red and laid edges, last moves, cities, labels,
	 * figures, then master.baseImage[0] on top. With fewer than 4 players once phase is above -1,
	 * stkor is 2, so only cities 0..4 of each colour are drawn and labelled.
	 */
	public void paint(Graphics g) {
		// *** paint ***
		int i, j, k, z, s, puWi, le, bis;
		String spNam;
		int drX[] = new int[4];
		int drY[] = new int[4];
		Color col2[];

		// Wenn zu wenige Spieler
		if (phase > -1 && anzMitSpieler < 4) stkor = 2;
		else stkor = 0;

		backG = master.getOffScreenGraphics();

		FontMetrics fm = backG.getFontMetrics(fontNamen);
		FontMetrics fm2 = backG.getFontMetrics(fontStadt);

		backG.setFont(fontStadt);
		backG.drawImage(transImg[0], 0, 0, this);

		// Statistikzeilen links
		backG.drawString(localStrings[0] + " " + round, 10, 120);
		// The phase is shown 1-based, and the phase texts are read only when phase > -1, which
		// keeps -1 from indexing them.
		backG.drawString(localStrings[1] + " " + (phase + 1), 10, 152);
		if (phase > -1) backG.drawString(phasentext[phase], 10, 184);
		if (phase > -1) backG.drawString(phasentext2[phase], 10, 216);

		// Punktzahl-Liste links
		for (i = 0; i < anzMitSpieler; i++) {
			backG.setColor(Color.black);
			// Names of length 0 or 1 are skipped. Each text gets a black shadow 2 pixels right and
			// down, then its colour. The name is clipped to 196 minus the score width, so a score
			// 14 pixels wide leaves 182 pixels and the score ends at x 196.
			if (spielerName[i].length() > 1) {
				puWi = fm.stringWidth("" + points[i]);
				// The name gets the localStrings[3]/[4] wrapping for the current player, or in
				// phase 3 once that player's ok is set.
				spNam = currentPlayer != i && (phase != 3 || !ok[i])
						? spielerName[i]
						: localStrings[3] + spielerName[i] + localStrings[4];
				drawClippedString(backG, spNam, 10, i * 28 + 560, 196 - puWi, 30);
				backG.drawString("" + points[i], 210 - puWi, i * 28 + 560);
				backG.setColor(col[i]);
				drawClippedString(backG, spNam, 8, i * 28 + 558, 196 - puWi, 30);
				backG.drawString("" + points[i], 208 - puWi, i * 28 + 558);
			}
		}


		// Verlustliste
		if (phase == 3 || phase == 2) {
			backG.drawImage(transImg[18], 0, 264, this);
			backG.setColor(Color.black);
			backG.drawString(localStrings[2], 14, 312);
			backG.setColor(Color.white);
			backG.drawString(localStrings[2], 12, 310);

			// Phase 3 lists every player's loss; phase 2 lists players only up to and including
			// currentPlayer, so currentPlayer 1 gives two rows. Values are centred on x 68.
			bis = 0; if (phase == 3) bis = anzMitSpieler; else bis = currentPlayer + 1;
			for (i = 0; i < bis; i++) {
				puWi = fm.stringWidth("" + loss[i]);
				backG.setColor(Color.black);
				backG.drawString("" + loss[i], 70-puWi / 2, i * 28 + 360);
				backG.setColor(col[i]);
				backG.drawString("" + loss[i], 68-puWi / 2, i * 28 + 358);
			}
		}

		backG.setColor(Color.black);

		// && binds tighter than ||, so the button shows either while playing phase 1 with rest ==
		// 1 or in phase 3 for a seated viewer without ok. The click test accepts rest < 2.
		if (iAmPlaying && phase == 1 && rest == 1 || phase == 3 && iAmId > -1 && !ok[iAmId])
			backG.drawImage(transImg[17], 26, 500, this);

		// Gitter
		for (z = 0; z < 13; z++) {
			backG.drawLine(startkor[0] + anfang[z] * 60 + z * 30, startkor[1] + z * 52,
					       startkor[0] + ende[z] * 60 + z * 30, startkor[1] + z * 52);
			if (z == 1 || z == 2) {
				backG.drawLine(startkor[0] + anfang2[z - 1] * 60 + z * 30, startkor[1] + z * 52,
						startkor[0] + ende2[z - 1] * 60 + z * 30, startkor[1] + z * 52);
			}
		}

		// Diagonals for 20 columns: down-right lines run at x = s*60 + z*30 from row kanf[0][s] to
		// kend[0][s]. Down-left lines run at x = 240 + s*60 - z*30 over kanf[1]/kend[1], so at row
		// 4 the s = 0 line lies at x 120.
		for (s = 0; s < 20; s++) {
			backG.drawLine(startkor[0] + kanf[0][s] * 30 + s * 60, startkor[1] + kanf[0][s] * 52,
					       startkor[0] +  kend[0][s] * 30 + s * 60 , startkor[1] + kend[0][s] * 52);
			backG.drawLine(startkor[0] + 240 - kanf[1][s] * 30 + s * 60, startkor[1] + kanf[1][s] * 52,
					       startkor[0] + 240 - kend[1][s] * 30 + s * 60, startkor[1] + kend[1][s] * 52);
		}

		for (z = 0; z < 13; z++) {
			for (s = anfang[z]; s <= ende[z]; s++) {
				if ((kanten[0][z][s] >> 9 & 1) == 1) {
					backG.setColor(Color.red);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52,
							       startkor[0] + (s + 1) * 60 + z * 30, startkor[1] + z * 52);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52 + 1,
							       startkor[0] + (s + 1) * 60 + z * 30, startkor[1] + z * 52 + 1);
					backG.setColor(Color.black);
				}
				if ((kanten[1][z][s] >> 9 & 1) == 1) {
					backG.setColor(Color.red);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52,
							       startkor[0] + s * 60 + (z + 1) * 30, startkor[1] + (z + 1) * 52);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52 + 1,
							       startkor[0] + s * 60 + (z + 1) * 30, startkor[1] + (z + 1) * 52 + 1);
					backG.setColor(Color.black);
				}
				if ((kanten[2][z][s] >> 9 & 1) == 1) {
					backG.setColor(Color.red);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52,
							       startkor[0] + s * 60 + (z - 1) * 30, startkor[1] + (z + 1) * 52);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52 + 1,
							       startkor[0] + s * 60 + (z - 1) * 30, startkor[1] + (z + 1) * 52 + 1);
					backG.setColor(Color.black);
				}
			}
		}

		// Bit 6 fills the edge's track shape and bit 8 only picks gray over black; the fill is
		// drawn either way. This pass runs after the red pass, so tracks cover red lines.
		for (z = 0; z < 13; z++) {
			for (s = anfang[z]; s <= ende[z]; s++) {
				if ((kanten[0][z][s] >> 6 & 1) == 1) {
					if ((kanten[0][z][s] >> 8 & 1) == 1) backG.setColor(Color.gray);
						backG.fillRect(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52-4, 62, 10);
					backG.setColor(Color.black);
				}
				if ((kanten[1][z][s] >> 6 & 1) == 1) {
					if ((kanten[1][z][s] >> 8 & 1) == 1) backG.setColor(Color.gray);

					// Worked shape for a node at (100, 200): the corners are (94, 200), (102,
					// 192), (134, 246) and (126, 254), a strip along the 30-by-52 slope.
					drX[0] = startkor[0] + s * 60 + z * 30-6;
					drY[0] = startkor[1] + z * 52;
					drX[1] = drX[0] + 8;
					drY[1] = drY[0]-8;
					drX[2] = drX[1] + 32;
					drY[2] = drY[1] + 54;
					drX[3] = drX[2]-8;
					drY[3] = drY[2] + 8;
					backG.fillPolygon(drX, drY, 4);
					backG.setColor(Color.black);
				}
				if ((kanten[2][z][s] >> 6 & 1) == 1) {
					if ((kanten[2][z][s] >> 8 & 1) == 1) backG.setColor(Color.gray);
					// The same strip mirrored for the down-left slope, starting 6 pixels right of
					// the node and 2 lower.
					drX[0] = startkor[0] + s * 60 + z * 30 + 6;
					drY[0] = startkor[1] + z * 52 + 2;
					drX[1] = drX[0]-8;
					drY[1] = drY[0]-8;
					drX[2] = drX[1]-32;
					drY[2] = drY[1] + 54;
					drX[3] = drX[2] + 8;
					drY[3] = drY[2] + 8;
					backG.fillPolygon(drX, drY, 4);
					backG.setColor(Color.black);
				}
			}
		}

		// The main loops cover only anfang..ende, so the second runs of rows 1 and 2 repeat the
		// red pass and the track pass.
		for (z = 1; z < 3; z++) {
			for (s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
				if ((kanten[0][z][s] >> 9 & 1) == 1) {
					backG.setColor(Color.red);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52
									       , startkor[0] + (s + 1) * 60 + z * 30, startkor[1] + z * 52);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52 + 1
									       , startkor[0] + (s + 1) * 60 + z * 30, startkor[1] + z * 52 + 1);
					backG.setColor(Color.black);
				}
				if ((kanten[1][z][s] >> 9 & 1) == 1) {
					backG.setColor(Color.red);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52
									       , startkor[0] + s * 60 + (z + 1) * 30, startkor[1] + (z + 1) * 52);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52 + 1
									       , startkor[0] + s * 60 + (z + 1) * 30, startkor[1] + (z + 1) * 52 + 1);
					backG.setColor(Color.black);
				}
				if ((kanten[2][z][s] >> 9 & 1) == 1) {
					backG.setColor(Color.red);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52
									       , startkor[0] + s * 60 + (z - 1) * 30, startkor[1] + (z + 1) * 52);
					backG.drawLine(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52 + 1
									       , startkor[0] + s * 60 + (z - 1) * 30, startkor[1] + (z + 1) * 52 + 1);
					backG.setColor(Color.black);
				}
			}
		}

		for (z = 1; z < 3; z++) {
			for (s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
				if ((kanten[0][z][s] >> 6 & 1) == 1) {
					if ((kanten[0][z][s] >> 8 & 1) == 1) backG.setColor(Color.gray);
					backG.fillRect(startkor[0] + s * 60 + z * 30, startkor[1] + z * 52-4, 62, 10);
					backG.setColor(Color.black);
				}
				if ((kanten[1][z][s] >> 6 & 1) == 1) {
					if ((kanten[1][z][s] >> 8 & 1) == 1) backG.setColor(Color.gray);

					drX[0] = startkor[0] + s * 60 + z * 30-6;
					drY[0] = startkor[1] + z * 52;
					drX[1] = drX[0] + 8;
					drY[1] = drY[0]-8;
					drX[2] = drX[1] + 32;
					drY[2] = drY[1] + 54;
					drX[3] = drX[2]-8;
					drY[3] = drY[2] + 8;
					backG.fillPolygon(drX, drY, 4);
					backG.setColor(Color.black);
				}
				if ((kanten[2][z][s] >> 6 & 1) == 1) {
					if ((kanten[2][z][s] >> 8 & 1) == 1) backG.setColor(Color.gray);
					drX[0] = startkor[0] + s * 60 + z * 30 + 6;
					drY[0] = startkor[1] + z * 52 + 2;
					drX[1] = drX[0]-8;
					drY[1] = drY[0]-8;
					drX[2] = drX[1]-32;
					drY[2] = drY[1] + 54;
					drX[3] = drX[2] + 8;
					drY[3] = drY[2] + 8;
					backG.fillPolygon(drX, drY, 4);
					backG.setColor(Color.black);
				}
			}
		}

		// Each used letzte row holds {column, row, direction}, and a column of -1 skips it. Up to
		// two entries are drawn gray over everything, whatever their kanten bits.
		for (i = 0; i < 2; i++) {
			if (letzte[i][0] > -1) {
				if (letzte[i][2] == 0) {
					backG.setColor(Color.gray);
					backG.fillRect(startkor[0] + letzte[i][0] * 60 + letzte[i][1] * 30
							, startkor[1] + letzte[i][1] * 52-4, 62, 10);
					backG.setColor(Color.black);
				}
				if (letzte[i][2] == 1) {
					backG.setColor(Color.gray);
					drX[0] = startkor[0] + letzte[i][0] * 60 + letzte[i][1] * 30-6;
					drY[0] = startkor[1] + letzte[i][1] * 52;
					drX[1] = drX[0] + 8;
					drY[1] = drY[0]-8;
					drX[2] = drX[1] + 32;
					drY[2] = drY[1] + 54;
					drX[3] = drX[2]-8;
					drY[3] = drY[2] + 8;
					backG.fillPolygon(drX, drY, 4);
					backG.setColor(Color.black);
				}
				if (letzte[i][2] == 2) {
					backG.setColor(Color.gray);
					drX[0] = startkor[0] + letzte[i][0] * 60 + letzte[i][1] * 30 + 6;
					drY[0] = startkor[1] + letzte[i][1] * 52 + 2;
					drX[1] = drX[0]-8;
					drY[1] = drY[0]-8;
					drX[2] = drX[1]-32;
					drY[2] = drY[1] + 54;
					drX[3] = drX[2] + 8;
					drY[3] = drY[2] + 8;
					backG.fillPolygon(drX, drY, 4);
					backG.setColor(Color.black);
				}
			}
		}

		//staedte
		for (k = 0; k < 5; k++)
			for (i = 0; i < 7 - stkor; i++)
				if (iAmId > -1 && ziele[iAmId][k][0] == staedte[k][i][0] && ziele[iAmId][k][1] == staedte[k][i][1])
					backG.drawImage(transImg[12 + k], startkor[0] + staedte[k][i][1] * 60 + staedte[k][i][0] * 30-16
								        , startkor[1] + staedte[k][i][0] * 52-16, this);
				else
					backG.drawImage(transImg[1 + k], startkor[0] + staedte[k][i][1] * 60 + staedte[k][i][0] * 30-16
								        , startkor[1] + staedte[k][i][0] * 52-16, this);

		backG.setFont(fontNamen);
		// The five target colours are fixed per city colour and do not depend on the player
		// colours in col.
		col2 = new Color[] {Color.green, Color.blue, Color.yellow, Color.red, Color.orange};
		// Only a seated viewer sees own targets along the bottom, centred at x = k*204 + 304, so k
		// = 2 lands at 712.
		if (iAmId > -1) {
			// Ziele
			for (k = 0; k < 5; k++) {
				backG.setColor(Color.black);
				backG.drawString(orte[k][zielnr[iAmId][k]]
						, k * 204 + 306-fm.stringWidth(orte[k][zielnr[iAmId][k]]) / 2, 778);
				backG.setColor(col2[k]);
				backG.drawString(orte[k][zielnr[iAmId][k]]
						, k * 204 + 304-fm.stringWidth(orte[k][zielnr[iAmId][k]]) / 2, 776);
			}
		}

		backG.setFont(fontStadt);
		backG.setColor(Color.black);

		// Städtenamen
		for (k = 0; k < 5; k++) {
			// Before phase 3 only the viewer's own target cities are labelled. In phase 3 every
			// player's targets are, each in that player's colour; when players share a city, the
			// label with the higher j is drawn last.
			if (phase < 3) {
				for (i = 0; i < 7 - stkor; i++) {
					if (iAmId > -1 && zielnr[iAmId][k] == i) {
						le = fm2.stringWidth(orte[k][i]);
						// The label background is transImg[19] scaled to the text width plus 20 by
						// 28, placed at the node plus the doubled offset, with the text 10 in and
						// 24 down.
						backG.drawImage(transImg[19], startkor[0] + staedte[k][i][1] * 60 + staedte[k][i][0] * 30
								+ offset[k][i][0], startkor[1] + staedte[k][i][0] * 52 + offset[k][i][1]
								, le + 20, 28, this);
						backG.drawString(orte[k][i], startkor[0] + staedte[k][i][1] * 60 + staedte[k][i][0] * 30
									 + offset[k][i][0] + 10, startkor[1] + staedte[k][i][0] * 52 + offset[k][i][1]
									+ 24);
					}
				}
			} else {
				for (i = 0; i < 7 - stkor; i++) {
					for (j = 0; j < anzMitSpieler; j++) {
						if (zielnr[j][k] == i) {
							le = fm2.stringWidth(orte[k][i]);
							backG.setColor(Color.black);
							backG.drawImage(transImg[19], startkor[0] + staedte[k][i][1] * 60 + staedte[k][i][0] * 30
									+ offset[k][i][0], startkor[1] + staedte[k][i][0] * 52 + offset[k][i][1]
									, le + 20, 28, this);
							backG.drawString(orte[k][i], startkor[0] + staedte[k][i][1] * 60 + staedte[k][i][0] * 30
											+ offset[k][i][0] + 12, startkor[1] + staedte[k][i][0] * 52
											+ offset[k][i][1] + 26);
							backG.setColor(col[j]);
							backG.drawString(orte[k][i], startkor[0] + staedte[k][i][1] * 60 + staedte[k][i][0] * 30
											+ offset[k][i][0] + 10, startkor[1] + staedte[k][i][0] * 52
											+ offset[k][i][1] + 24);
						}
					}
				}
			}
		}

		backG.setFont(fontNamen);
		backG.setColor(Color.black);

		// Startfiguren, sofern gesetzt
		for (k = 0; k < anzMitSpieler; k++)
			if (start[k][0] > -1) {
				// start[k] holds {row, column}, and a row of -1 means not placed. The clip box is
				// 26x46, with the node 12 pixels in from its left edge and 36 down from its top.
				backG.clipRect(start[k][1] * 60 + start[k][0] * 30 + startkor[0]-12
					      , start[k][0] * 52 + startkor[1]-36, 26, 46);
				backG.drawImage(transImg[6 + k], start[k][1] * 60 + start[k][0] * 30
								         + startkor[0]-12, start[k][0] * 52 + startkor[1]-36, this);
				// backG is fetched again from master after each clipped figure, before the next
				// figure or the final overlay.
				backG = master.getOffScreenGraphics();
			}

		// master.drawRest receives the Graphics passed to paint.
		backG.drawImage(master.baseImage[0], 0, 0, this);
		master.drawRest(g);
	}


}
