/*
 * Draws a four-player card table at twice the base layout scale and lets the local player drag a
 * hand card during the exchange phase. The constructor doubles every inherited layout coordinate
 * in place and sets the image folder and the drag fields. mouseDragged moves the dragged card by
 * updating ceX/ceY. paintOffScreen reads that position and the inherited game state to draw one
 * frame in layers: background, buttons, scoreboard, seat rows, tricks, hand, messages, dialogs,
 * the dragged card, and finally the master overlay image. Because each layer paints over the
 * earlier ones, the order of the drawing blocks decides what stays visible.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class TichuBoard1 extends TichuBoard {

	private static final long serialVersionUID = 7086662260551801998L;

	/**
	 * Bold 24 is used for labels. midFont (plain 24) is also the font measured by fm2 to centre
	 * text. smallFont is only selected after image 7 is drawn, and tichuFont (36) is used for the
	 * large score numbers.
	 */
	Font fontDefault = new Font("Helvetica", Font.BOLD, 24);
	Font midFont = new Font("Helvetica", Font.PLAIN, 24);
	Font smallFont = new Font("Helvetica",  Font.BOLD, 20);
	Font tichuFont = new Font("Helvetica",  Font.BOLD, 36);
	
	public TichuBoard1() {
		// Images are loaded from this sub-folder rather than the parent's default.
		picsDir = "3/";

		// Every inherited position and size is doubled in place, so a base coordinate of 150
		// becomes 300. The loop bounds (4, 2, 3, 4, 5) must match the sizes of the inherited
		// arrays.
		for (int i = 0; i < 4; i++) {
			drXorg[i] *= 2;
			drYorg[i] *= 2;

			drX[i] *= 2;
			drY[i] *= 2;

			wuX[i] *= 2;
			wuY[i] *= 2;

			wuXorg[i] *= 2;
			wuYorg[i] *= 2;

			selXY[i] *= 2;
			wunschXY[i] *= 2;
		}

		for (int i = 0; i < 2; i++) {
			handkartenXY[i] *= 2;
			handkartenWH[i] *= 2;
			kartenSize[i] *= 2;
		}

		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 2; i++) {
				gtFlagXY[i][j] *= 2;
				tichuXY[i][j] *= 2;

				getauschtXY[i][j] *= 2;
				stichXY[i][j] *= 2;
				// The trick origin is moved 4 px after doubling, so a base value of 100 ends at
				// 196.
				stichXY[i][j] -= 4;
				meldungsXY[i][j] *= 2;
			}
			for (int i = 0; i < 3; i++) {
				weiterXY[i][j] *= 2;
				gtXY[i][j] *= 2;
				schupf[i][j] *= 2;

			}
			for (int i = 0; i < 4; i++) {
				knoepfe[i][j] *= 2;
				namenXY[i][j] *= 2;
				pointsXY[i][j] *= 2;
			}
			for (int i = 0; i < 5; i++) {
				drachenXY[i][j] *= 2;
			}
		}
		// ceOffX = -1 and ceTile = -1 mean no card is being dragged. mouseDragged and
		// paintOffScreen both test for this before using ceX/ceY.
		ceX = 200;
		ceY = 200;
		ceOffX = -1;
		ceOffY = -1;
		ceTile = -1;
	}

	/**
	 * Only mode 3 is reported as supported; every other value gives false.
	 */
	public boolean hasMode(int mo) {
		if (mo == 3)
			return true;
		else
			return false;
	}

	public void mouseDragged(MouseEvent e) {
		// Event coordinates go through master.convert before any comparison with board
		// coordinates.
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		// Dragging works only in phase 0 while a drag is active, the game is running and the
		// exchange is not finished. Positions outside 26<x<1200 and 0<y<760 are ignored, so the
		// card stays where it was last drawn.
		if (currentPhase == 0 && ceOffX > -1 && laufend)
			if (!allegetauscht)  {
				if (x > 26 && x < 1200 && y > 0 && y < 760) {
					// Subtracting the grab offset keeps the card fixed under the pointer. If the
					// card was grabbed 10 px from its left edge and x is 300, it is drawn at 290.
					ceX = x - ceOffX;
					ceY = y - ceOffY;
					repaint();
				}
			}		
	}


	protected boolean paintOffScreen(Graphics osg) {
		int i;
		// Before the first game anzSpiele is -1, so seating row 0 is used and the turnierfolge
		// index stays valid.
		int number = anzSpiele;
		if (anzSpiele == -1)
			number = 0;

		// myPos is the seat index whose entry in the current seating row equals iAmId. If none
		// matches, the previous myPos is kept.
		for (int k = 0; k < 4; k++) {
			if (turnierfolge[number % 3][k] == iAmId) {
				myPos = k;
			}
		}

		backG = osg;

		// The background goes first; everything below paints over it.
		backG.drawImage(TichuImg[0], 0, 0, null);

		FontMetrics fm2 = backG.getFontMetrics(midFont);
		backG.setColor(Color.white);

		// The button image depends on whether hi is the local player, and it is drawn only after
		// something has been played.
		if (hi > -1 && iAmPlaying) {
			if (aufgespielt != -1)
				if (hi != iAmId)
					backG.drawImage(TichuImg[4], knoepfe[1][0], knoepfe[1][1],
							this);
				else
					backG.drawImage(TichuImg[3], knoepfe[1][0], knoepfe[1][1],
							this);
		}

		// Slot 2 shows image 5 during phase 0. In later phases it shows image 6 or 2 depending on
		// zwischenbomben, otherwise slot 0 may show image 1 when the player holds a bomb count
		// above zero.
		if (currentPhase == 0) {
			backG.drawImage(TichuImg[5], knoepfe[2][0], knoepfe[2][1], this);
		} else {
			if (iAmPlaying && !zwischenbomben && (!(hi == iAmId && aufgespielt>0)))
				backG.drawImage(TichuImg[6], knoepfe[2][0], knoepfe[2][1], this);
			else if (iAmPlaying && zwischenbomben)
				backG.drawImage(TichuImg[2], knoepfe[2][0], knoepfe[2][1], this);
			else if (iAmId > -1 && hatbombe > 0 && !zwischenbomben)
				backG.drawImage(TichuImg[1], knoepfe[0][0], knoepfe[0][1], this);

		}

		backG.setFont(fontDefault);

		// PUNKTE UND SPIELERNAMEN IN DER SCOREBOARD ANZEIGEN

		if (!turnierModus) {

			if (gtf)
				backG.drawImage(TichuImg[13], gtFlagXY[0][0] - 1,
						gtFlagXY[0][1] + 1, this);
			else
				backG.drawImage(TichuImg[8], gtFlagXY[0][0], gtFlagXY[0][1],
						this);

			backG.setFont(fontDefault);

			for (i = 0; i < 4; i++) {
				// Names are stacked with the two-step offsets: i/2 adds namenXY[1][0] and i%2 adds
				// namenXY[1][1], so i=3 gets both. Seats 0 and 2 share one team colour, as do 1
				// and 3.
				drawSizedBorderdString(backG, col[i % 2][0], Color.black,
						spielerName[i], namenXY[0][0], namenXY[0][1] + i / 2
								* namenXY[1][0] + (i % 2) * namenXY[1][1], 220);
			}

			backG.setFont(tichuFont);

			for (i = 0; i < 2; i++) {
				// Leading spaces right-align each score in a four-character slot. For example 5
				// becomes "   5", -5 "  -5", 42 "  42", -50 " -50", 123 " 123", and 1234 or -100
				// is left unpadded.
				if (gpoints[i] < -99 || gpoints[i] > 999)
					drawString(backG, col[i][0], gpoints[i] + "", pointsXY[0][0],
							pointsXY[0][1] + i * pointsXY[1][1]);
				else if (gpoints[i] < -9 || gpoints[i] > 99)
					drawString(backG, col[i][0], " " + gpoints[i], pointsXY[0][0],
							pointsXY[0][1] + i * pointsXY[1][1]);
				else if (gpoints[i] < 0 || gpoints[i] > 9)
					drawString(backG, col[i][0], "  " + gpoints[i], pointsXY[0][0],
							pointsXY[0][1] + i * pointsXY[1][1]);
				else if (gpoints[i] > -1)
					drawString(backG, col[i][0], "   " + gpoints[i], pointsXY[0][0],
							pointsXY[0][1] + i * pointsXY[1][1]);
			}

			backG.setFont(midFont);
						
			for (i = 0; i < 4; i++) {

				// Even seats get a 220 px name width and odd seats 160 px (160+60*(1-i%2)).
				drawSizedBorderdString(backG, col[i % 2][0], Color.black,
						spielerName[i], namenXY[2][0], namenXY[2][1] + (i / 2)
								* namenXY[3][0] + (i % 2) * namenXY[3][1], 160+60*(1-i%2));
			}

			for (i = 0; i < 2; i++) {
				if (teampoints[i] < -99 || teampoints[i] > 999)
					drawString(backG, col[i][0], teampoints[i] + "", pointsXY[2][0],
							pointsXY[2][1] + i * pointsXY[3][1]);
				else if (teampoints[i] < -9 || teampoints[i] > 99)
					drawString(backG, col[i][0], " " + teampoints[i],
							pointsXY[2][0], pointsXY[2][1] + i * pointsXY[3][1]);
				else if (teampoints[i] < 0 || teampoints[i] > 9)
					drawString(backG, col[i][0], "  " + teampoints[i],
							pointsXY[2][0], pointsXY[2][1] + i * pointsXY[3][1]);
				else if (teampoints[i] > -1)
					drawString(backG, col[i][0], "   " + teampoints[i],
							pointsXY[2][0], pointsXY[2][1] + i * pointsXY[3][1]);
			}
		} else {
			backG.setFont(midFont);

			// Tournament mode gives each of the four players their own colour and row, spaced by
			// namenXY[1][0].
			for (i = 0; i < 4; i++) {
				drawSizedBorderdString(backG, turniercol[i], Color.black,
						spielerName[i], namenXY[0][0], namenXY[0][1] + i
								* namenXY[1][0], 160);
			}
			backG.setFont(tichuFont);

			// Each row shows tichupoints 40 px right of the score column and turnierpoints 60 px
			// left of it, with the same four-character padding.
			for (i = 0; i < 4; i++) {
				if (tichupoints[i] < -99 || tichupoints[i] > 999)
					drawString(backG, turniercol[i], tichupoints[i] + "",
							pointsXY[0][0] + 40, namenXY[0][1] + i
									* namenXY[1][0]);
				else if (tichupoints[i] < -9 || tichupoints[i] > 99)
					drawString(backG, turniercol[i], " " + tichupoints[i],
							pointsXY[0][0] + 40, namenXY[0][1] + i
									* namenXY[1][0]);
				else if (tichupoints[i] < 0 || tichupoints[i] > 9)
					drawString(backG, turniercol[i], "  " + tichupoints[i],
							pointsXY[0][0] + 40, namenXY[0][1] + i
									* namenXY[1][0]);
				else if (tichupoints[i] > -1)
					drawString(backG, turniercol[i], "   " + tichupoints[i],
							pointsXY[0][0] + 40, namenXY[0][1] + i
									* namenXY[1][0]);
				if (turnierpoints[i] < -99 || turnierpoints[i] > 999)
					drawString(backG, turniercol[i], turnierpoints[i] + "",
							pointsXY[0][0] - 60, namenXY[0][1] + i
									* namenXY[1][0]);
				else if (turnierpoints[i] < -9 || turnierpoints[i] > 99)
					drawString(backG, turniercol[i], " " + turnierpoints[i],
							pointsXY[0][0] - 60, namenXY[0][1] + i
									* namenXY[1][0]);
				else if (turnierpoints[i] < 0 || turnierpoints[i] > 9)
					drawString(backG, turniercol[i], "  " + turnierpoints[i],
							pointsXY[0][0] - 60, namenXY[0][1] + i
									* namenXY[1][0]);
				else if (turnierpoints[i] > -1)
					drawString(backG, turniercol[i], "   " + turnierpoints[i],
							pointsXY[0][0] - 60, namenXY[0][1] + i
									* namenXY[1][0]);
			}
			if (anzSpiele > -1) {
				backG.setColor(Color.black);
				// The game counter is shown 1-based, so anzSpiele 0 displays 1. It sits on a sixth
				// row below the four players.
				backG.drawString(localStrings[0]+": " + (anzSpiele + 1), pointsXY[0][0] - 60,
						namenXY[0][1] + 5 * namenXY[1][0]);
			}
			System.out.println("anzSpiele" + anzSpiele);
			// From the second game on, the previous seating is shown as well. (anzSpiele+2)%3
			// selects the row used by the previous game, for example anzSpiele 1 gives row 0.
			if (anzSpiele > 0) {
				backG.setFont(midFont);
	
				for (i = 0; i < 4; i++) {
					drawSizedBorderdString(backG,
							turniercol[turnierfolge[(anzSpiele + 2) % 3][i]],
							Color.black,
							spielerName[turnierfolge[(anzSpiele + 2) % 3][i]],
							namenXY[2][0], namenXY[2][1] + (i / 2) * namenXY[3][0]
									+ (i % 2) * namenXY[3][1],160);
				}
	
				for (i = 0; i < 2; i++) {
					if (tteampoints[i] < -99 || tteampoints[i] > 999)
						drawString(backG, col[i][0], tteampoints[i] + "",
								pointsXY[2][0] - 80, pointsXY[2][1] + i * pointsXY[3][1]);
					else if (tteampoints[i] < -9 || tteampoints[i] > 99)
						drawString(backG, col[i][0], " " + tteampoints[i],
								pointsXY[2][0] - 80, pointsXY[2][1] + i * pointsXY[3][1]);
					else if (tteampoints[i] < 0 || tteampoints[i] > 9)
						drawString(backG, col[i][0], "  " + tteampoints[i],
								pointsXY[2][0] - 80, pointsXY[2][1] + i * pointsXY[3][1]);
					else if (tteampoints[i] > -1)
						drawString(backG, col[i][0], "   " + tteampoints[i],
								pointsXY[2][0] - 80, pointsXY[2][1] + i * pointsXY[3][1]);
				}
				for (i = 0; i < 2; i++) {
					if (teampoints[i] < -99 || teampoints[i] > 999)
						drawString(backG, col[i][0], teampoints[i] + "", pointsXY[2][0],
								pointsXY[2][1] + i * pointsXY[3][1]);
					else if (teampoints[i] < -9 || teampoints[i] > 99)
						drawString(backG, col[i][0], " " + teampoints[i],
								pointsXY[2][0], pointsXY[2][1] + i * pointsXY[3][1]);
					else if (teampoints[i] < 0 || teampoints[i] > 9)
						drawString(backG, col[i][0], "  " + teampoints[i],
								pointsXY[2][0], pointsXY[2][1] + i * pointsXY[3][1]);
					else if (teampoints[i] > -1)
						drawString(backG, col[i][0], "   " + teampoints[i],
								pointsXY[2][0], pointsXY[2][1] + i * pointsXY[3][1]);
				}
			}
		}

		// SPIELERNAMEN UND REGULAERE KARTENANZAHL INS SPIELFELD EINTRAGEN

		int h = 0;
		// Each seat row is drawn twice: first with colour index 1 shifted 1 px right and down,
		// then with index 0 at the base position, which gives a shadow. Rows are 84 px apart from
		// y=92, so seat 2 is at y=260.
		for (int j = 1; j > -1; j--) {
			for (int k = 0; k < 4; k++) {
				backG.setColor(col[k % 2][j]);
				backG.setFont(midFont);

				// The name is wrapped in asterisks for the current player, or, before phase 1, for
				// a player whose ok flag is set.
				if (currentPlayer != turnierfolge[number % 3][k]
						&& (currentPhase >= 1 || !ok[turnierfolge[number % 3][k]])) {
					drawSizedBorderdString(backG, col[k % 2][j], Color.black,
							spielerName[turnierfolge[number % 3][k]],
							30 + j, 92 + 84 * k + j, 170);
				} else {
					drawSizedBorderdString(backG, col[k % 2][j], Color.black,
							"*" + spielerName[turnierfolge[number % 3][k]] + "*",
							30 + j, 92 + 84 * k + j, 170);
				}
				// A single space pads counts under 10 so one- and two-digit counts line up.
				if (anzahlkarten[turnierfolge[number % 3][k]] < 10) {
					drawString(backG, col[k % 2][j],
							" " + anzahlkarten[turnierfolge[number % 3][k]],
							232 + j, 92 + 84 * k + j);
				} else {
					drawString(backG, col[k % 2][j],
							anzahlkarten[turnierfolge[number % 3][k]] + "", 232 + j,
							92 + 84 * k + j);
				}

				// Announcement images are drawn only on the first pass, so they are not doubled.
				if (j == 1) {
					if (tichu[turnierfolge[number % 3][k]] == 1)
						backG.drawImage(TichuImg[11], 281 + j, 60 + 84 * k + j,
								this);
					else if (grtichu[turnierfolge[number % 3][k]])
						backG.drawImage(TichuImg[12], 281 + j, 60 + 84 * k + j,
								this);
				}
				for (i = 0; i < 4; i++) {
					if (fertig[i] == k)
						h = i;

				}
				backG.setColor(col[0][j]);

			}
		}

		if (currentPhase > 0 && laufend) {
			for (i = 0; i < 4; i++)
				if (stich[turnierfolge[number % 3][i]].size() > 0) {
					for (int j = 0; j < stich[turnierfolge[number % 3][i]]
							.size(); j++) {
						if (stich[turnierfolge[number % 3][i]].elementAt(j) != -1) {
							backG
									.drawImage(
											KartenImg[stich[turnierfolge[number % 3][i]]
													.elementAt(j) + 56],
											stichXY[0][0] + j * stichXY[1][0],
											stichXY[0][1] + i * stichXY[1][1],
											null);
						}
					}

				}

			// cardAt maps the 14 hand slots to positions in cards, and -1 marks an empty card.
			// Selected cards are raised 30 px.
			for (i = 0; i < 14; i++) {
				if (cards[cardAt[i]] != -1) {
					backG.drawImage(KartenImg[cards[cardAt[i]]],
							handkartenXY[0] + i * handkartenWH[0],
							selektiert[i] ? handkartenXY[1] - 30
									: handkartenXY[1], null);
				}
			}
		}

		for (int j = 1; j > -1; j--) {
			for (int k = 0; k < 4; k++) {
				// h becomes the index in fertig holding this seat's player, shown as finishing
				// place h+1 once the player has no cards left.
				for (i = 0; i < 4; i++)
					if (fertig[i] == turnierfolge[number % 3][k])
						h = i;

				backG.setColor(col[0][j]);
				if (anzahlkarten[turnierfolge[number % 3][k]] == 0)
					drawString(backG, col[k % 2][j],
							spielerName[turnierfolge[number % 3][k]] + " "
									+ localStrings[1] + " " + (h + 1) + ". "
									+ localStrings[2] + ".", 560 + j, 92 + 84 * k + j);
			}
		}
		backG.setColor(Color.white);
		backG.setFont(midFont);

		// gewu values 2 to 10 are shown as numbers, and 11 and up as text from gewuStr[gewu-11],
		// so 12 shows gewuStr[1]. The text is centred on meldungsXY[0][0] using midFont metrics.
		if (gewu > 1) {
			backG.drawImage(TichuImg[9], 22, 376, this);
			if (gewu < 11)
				drawString(backG, Color.white, gewu + "", meldungsXY[0][0]
						- fm2.stringWidth(gewu + "") / 2, meldungsXY[0][1] - 1);
			else
				drawString(backG, Color.white, gewuStr[gewu - 11],
						meldungsXY[0][0] - fm2.stringWidth(gewuStr[gewu - 11])
								/ 2, meldungsXY[0][1]);
		}

		// The same text is drawn again 1 px offset to give an outline effect.
		if (gewu > 1) {
			if (gewu < 11)
				drawString(backG, Color.white, gewu + "", meldungsXY[0][0] - 1
						- fm2.stringWidth(gewu + "") / 2, meldungsXY[0][1]);
			else
				drawString(backG, Color.white, gewuStr[gewu - 11],
						meldungsXY[0][0] - 1 - fm2.stringWidth(gewuStr[gewu - 11])
								/ 2, meldungsXY[0][1] + 1);
		}

		// The player name is centred and drawn twice with a 1 px offset, like the gewu text.
		if (drachebekommen > -1) {
			backG.drawImage(TichuImg[10], 22, 430, this);
			drawString(backG, Color.white, spielerName[drachebekommen],
					meldungsXY[0][0]
							- fm2.stringWidth(spielerName[drachebekommen]) / 2,
					meldungsXY[1][1]);
		}

		if (drachebekommen > -1)
			drawString(backG, Color.white, spielerName[drachebekommen],
					meldungsXY[0][0] - 1
							- fm2.stringWidth(spielerName[drachebekommen]) / 2,
					meldungsXY[1][1] - 1);

		backG.setFont(midFont);

		if (!turnierModus)
			backG.fillRect(970, 160, 236, 2);

		backG.fillRect(970, 300, 236, 2);
		drawString(backG, Color.white, localStrings[3], 974, 326);
		backG.setColor(Color.black);
		backG.fillRect(970, 298, 236, 2);
		backG.fillRect(970, 302, 236, 2);

		if (!turnierModus)
			backG.fillRect(970, 162, 236, 2);
		if (!turnierModus)
			backG.fillRect(970, 158, 236, 2);

		// During the exchange, cards already marked abgeben are left out of the hand.
		if (currentPhase == 0 && !allegetauscht && laufend) {
			for (i = 0; i < 14; i++) {
				if (cards[cardAt[i]] != -1 && !abgeben[i]) {
					backG.drawImage(KartenImg[cards[cardAt[i]]], handkartenXY[0]
							+ i * handkartenWH[0], handkartenXY[1], null);
				}
			}
		}
		backG.setFont(fontDefault);
		backG.setColor(Color.black);
		// After the exchange, received cards are raised 40 px and labelled with the giving
		// player's name from von.
		if (currentPhase == 0 && allegetauscht && laufend) {
			backG.setColor(Color.black);

			for (i = 0; i < 14; i++) {
				if (cards[cardAt[i]] != -1) {
					backG.drawImage(KartenImg[cards[cardAt[i]]], handkartenXY[0]
							+ i * handkartenWH[0],
							neu[i] ? handkartenXY[1] - 40 : handkartenXY[1], null);
				}
				if (neu[i]) {
					backG.drawString(spielerName[von[i]], 40 + handkartenXY[0] + i
							* handkartenWH[0], handkartenXY[1] - 20);
				}

			}

		}

		backG.setColor(Color.white);
		if (currentPhase == -1 && laufend) {
			// With gtf set, only the first 8 cards are shown, and until grtklar a dialog with a
			// black shadow offset by 6 px covers the table.
			if (gtf) {
				for (i = 0; i < 8; i++) {
					if (cards[cardAt[i]] != -1) {
						backG.drawImage(KartenImg[cards[cardAt[i]]],
								handkartenXY[0] + i * handkartenWH[0],
								handkartenXY[1], null);
					}
				}
				if (!grtklar) {
					backG.setColor(Color.black);
					backG.fillRect(330, 150, 424, 226);
					backG.drawImage(fensterImg[1], 324, 144, null);
					backG.setColor(Color.white);
				}

			} else {
				for (i = 0; i < 14; i++) {
					if (cards[cardAt[i]] != -1) {
						backG.drawImage(KartenImg[cards[cardAt[i]]],
								handkartenXY[0] + i * handkartenWH[0],
								handkartenXY[1], null);
					}

				}
			}
		}

		backG.setColor(Color.white);

		// Image 7 appears only while the local player holds all 14 cards and has made neither
		// announcement.
		if (iAmId > -1)
			if (anzahlkarten[iAmId] == 14)
				if (tichu[iAmId] == 0 && !grtichu[iAmId]) {
					backG.drawImage(TichuImg[7], 1076, 490, this);
					backG.setColor(Color.white);
					backG.setFont(smallFont);
				}

		// Dialog boxes draw a black rectangle first, then the window image 6 px up and left of it,
		// so the rectangle shows as a shadow.
		if (iAmId > -1 && currentPhase == 3) {
			backG.setColor(Color.black);
			backG.fillRect(530, 230, 486, 302);
			backG.drawImage(fensterImg[0], 524, 224, null);
			backG.setColor(Color.white);
		}

		if (currentPhase == 0 && allegetauscht && !bestaetigt && iAmId > -1) {
			backG.setColor(Color.black);
			backG.fillRect(330, 170, 368, 202);
			backG.drawImage(fensterImg[2], 324, 164, null);
			backG.setColor(Color.white);

		}

		if (currentPhase == 1) {
		
			// The two opponents next to the local seat (myPos+1 and myPos+3) are centred at x=516
			// and x=716. The one matching weg (1 or 3) is drawn in red.
			if (drachendialog) {
				backG.setColor(Color.black);
				backG.fillRect(drachenXY[0][0] + 3, drachenXY[0][1] + 3, 580, 372);
				backG.drawImage(fensterImg[3], drachenXY[0][0], drachenXY[0][1], null);
				
				
				backG.setFont(midFont);
				Color c1 = Color.white;
				if (weg == 1)
					c1 = red;
				drawString(
						backG,
						c1,
						spielerName[turnierfolge[number % 3][(myPos + 1) % 4]],
						516 - fm2.stringWidth(spielerName[turnierfolge[number % 3][(myPos + 1) % 4]]) / 2,
						452);
				c1 = Color.white;
				if (weg == 3)
					c1 = red;
				drawString(
						backG,
						c1,
						spielerName[turnierfolge[number % 3][(myPos + 3) % 4]],
						716 - fm2.stringWidth(spielerName[turnierfolge[number % 3][(myPos + 3) % 4]]) / 2,
						452);

								
				backG.setColor(Color.white);
			}
		}

		if (iAmId > -1 && wunschdialog > 0) {
			backG.setColor(Color.black);
			backG.fillRect(330, 230, 580, 372);
			if (wunschdialog == 1) {
				backG.drawImage(fensterImg[5], 324, 224, null);
			} else {
				backG.drawImage(fensterImg[6], 324, 224, null);
			}
			backG.setFont(midFont);

			// The value grid is 2 rows of 7 boxes, 80 px across and 90 px down. Box (k,i) stands
			// for 2+i+7k, so values run 2 to 15, and k=1,i=3 is 12. The selected value is outlined
			// in red: wunsch for dialog 1, phoenix for dialog 2.
			for (int k = 0; k < 2; k++)
				for (i = 0; i < 7; i++) {
					if (wunschdialog == 1 && wunsch == 2 + i + k * 7 || wunschdialog == 2 && phoenix == 2 + i + k * 7) {
						backG.setColor(red);
						backG.drawRect((wuXorg[0]) - 2 + i * 80, (wuYorg[0])
								- 2 + k * 90, 74, 74);
					}

				}

			// Value 1 has its own box 480 px right and 90 px above the grid.
			if (wunschdialog == 1 && wunsch == 1) {
				backG.setColor(red);
				backG.drawRect((wuXorg[0]) - 4 + 480, (wuYorg[0]) - 90 - 4, 74, 74);
			}

		}

		// The pass dialog labels the three other seats at x=446, 626 and 806. abgabe entries index
		// cards directly, not through cardAt, and each chosen card is drawn 178 px apart.
		if (currentPhase == 0 && iAmId > -1 && !kartenweg && !allegetauscht
				&& laufend) {
			backG.setColor(Color.black);
			backG.fillRect(340, 10, 580, 376);
			backG.drawImage(fensterImg[4], 334, 4, null);
			backG.setFont(midFont);
			drawString(
					backG,
					Color.white,
					spielerName[turnierfolge[number % 3][(myPos + 1) % 4]],
					446 - fm2.stringWidth(spielerName[turnierfolge[number % 3][(myPos + 1) % 4]]) / 2,
					364);
			drawString(
					backG,
					Color.white,
					spielerName[turnierfolge[number % 3][(myPos + 2) % 4]],
					626 - fm2.stringWidth(spielerName[turnierfolge[number % 3][(myPos + 2) % 4]]) / 2,
					364);
			drawString(
					backG,
					Color.white,
					spielerName[turnierfolge[number % 3][(myPos + 3) % 4]],
					806 - fm2.stringWidth(spielerName[turnierfolge[number % 3][(myPos + 3) % 4]]) / 2,
					364);

			for (int j = 0; j < 3; j++)
				if (abgabe[j] > -1) {
					backG.drawImage(KartenImg[cards[abgabe[j]]], schupf[0][0]
							+ (j) * (178), schupf[0][1] - 2, null);
				}

		}
		// The dragged card is drawn over all dialogs, but only if its slot and card are still
		// present.
		if (ceOffX > -1 && ceTile != -1)
			if (cardAt[ceTile] != -1)
				if (cards[cardAt[ceTile]] > -1) {
					backG.drawImage(KartenImg[cards[cardAt[ceTile]]], ceX, ceY,
							null);
				}
		// The master overlay is painted last, so it stays on top of everything.
		backG.drawImage(master.baseImage[0], 2, 2, this);

		return true;
	}

}
