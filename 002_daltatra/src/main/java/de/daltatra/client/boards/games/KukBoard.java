/*
 * Client-side board for a card-and-map game. getData copies each server snapshot into the fields,
 * paintOffScreen draws those fields onto an off-screen image, and mousePressed turns clicks into
 * integer action codes that sendAction sends back. Message type 1000 updates the turn data and the
 * cards played, while type 1001 replaces the whole board. construct must fill the click and draw
 * coordinate tables, and localInit must load the strings and images, before painting or clicks can
 * use them. Most turn and phase logic lives on the server; this panel mostly shows state and
 * forwards choices.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class KukBoard extends LocalPanel implements ClientPanel {
	private static final long serialVersionUID = -6123754498368117911L;
	// Variablen
	Font fontDefault = new Font("Helvetica", Font.BOLD, 12);

	Graphics backG;

	Image[] kukImg;

	/**
	 * Painting relies on the index order of this array. Index 0 is the blank slot. Indices 1-5 are
	 * card images, and 6-10 are their highlighted forms, reached as card+5. Index 11 is the
	 * background. Indices 12-16 are monastery markers chosen as 12+owner. Indices 17-21 are
	 * council markers chosen as 17+seat.
	 */
	String imageNames[] = { "leer.jpg", "Engkl.jpg", "Frkl.jpg", "Itakl.jpg",
			"Baykl.jpg", "Frakl.jpg", "Engrot.jpg", "Frrot.jpg", "Itarot.jpg",
			"Bayrot.jpg", "Frarot.jpg",
			// 0-10
			"kuk.jpg",
			"klogelb.gif", "klogruen.gif", "klorot.gif", "kloblau.gif",
			"klolila.gif", "ratgelb.gif", "ratgruen.gif", "ratrot.gif",
			"ratblau.gif", "ratlila.gif",
			// 11-21
			"ok.gif" };

	/**
	 * Holds five seat names. paintOffScreen skips any seat whose name has fewer than two
	 * characters.
	 */
	String spielerName[] = { "", "", "", "", "" };
	String[] localStrings; // WBS spezifische Strings

	/**
	 * iAmPlaying is recomputed on every update and blocks all game clicks when false.
	 */
	boolean open = true, iAmPlaying = false;

	/**
	 * The server sends currentMove as 0, 1 or 2. It decides which click areas are active and which
	 * prompt is shown.
	 */
	int anzSpieler = 0, // Anzahl der Spieler

	iAmId = -1, // Liefert die Position des eigenen Spielers

	startspieler = 0,

	currentRound = 0,

	currentPlayer = -1,

	currentMove = -1,

	spieldran = 0;

	/**
	 * Colours are indexed by seat. col[0] is also the highlight colour for the discard label.
	 */
	Color col[] = { Color.yellow, Color.green, Color.white, Color.blue,
			Color.magenta, Color.black };

	/**
	 * Each entry is the top-left pixel of one of 51 monastery spots. Hit tests use x..x+9 and
	 * y..y+9, and drawing is clipped to 16x16 from the same corner.
	 */
	int[][] klosterXY = new int[51][2];
	/**
	 * These are anchor points for the nine councils. Clicks hit within 20 pixels right and down,
	 * and seat markers are laid out relative to the anchor.
	 */
	int[][] ratXY = new int[9][2];

	// nicht uebertragene variablen

	boolean[] cardselected = new boolean[3]; // welche Handkarten selektiert sind
	/**
	 * Both fields live only on the client. cardselected is reset when an update reports phase 2.
	 * ablegen flips on a discard click in phase 0 and is drawn highlighted while true.
	 */
	boolean weiter, ablegen;

	// uebertragene variabeln
	int playedcards,

	kloster[] = new int[51], // Der Zaehler im Kloster

	raete[][] = new int[9][5], // Wer macht was in welchem Rat

	points[] = new int[5], // Punkte der Spieler

	monastery_amount[] = new int[5], // aktuelle Klosteranzahl des Spielers

	councillor_amount[] = new int[5], // Anzahl der Ratssitze des Spielers

	handcards[] = new int[3], // Kartenhand, die der Spieler gerade zur

	// Verfuegung hat

	opencards[] = new int[2], // 2 Karten liegen offen fuer alle Spieler sichtbar.

	playedcard[] = new int[3], // was wurde in der vorherigen Runde gelegt

	// stapel

	stapelhoehe; // Hoehe des Zugstapels

	/**
	 * This is the top-left corner of the discard area. The hit box is inclusive, 57x26 pixels,
	 * running from x to x+56 and y to y+25.
	 */
	final int ablagex = 541;
	final int ablagey = 252;

	// Methoden

	public void construct(Client master) {
		super.construct(master);

		// These coordinates are in board pixel space and are compared against master.convert
		// output in mousePressed. Index i here must match kloster[i] and action code i.
		klosterXY[0][0] = 72;
		klosterXY[0][1] = 1;
		klosterXY[1][0] = 120;
		klosterXY[1][1] = 37;
		klosterXY[2][0] = 188;
		klosterXY[2][1] = 1;
		klosterXY[3][0] = 81;
		klosterXY[3][1] = 25;
		klosterXY[4][0] = 47;
		klosterXY[4][1] = 27;
		klosterXY[5][0] = 51;
		klosterXY[5][1] = 113;
		klosterXY[6][0] = 81;
		klosterXY[6][1] = 146;
		klosterXY[7][0] = 152;
		klosterXY[7][1] = 149;
		klosterXY[8][0] = 66;
		klosterXY[8][1] = 235;
		klosterXY[9][0] = 67;
		klosterXY[9][1] = 279;
		klosterXY[10][0] = 124;
		klosterXY[10][1] = 295;
		klosterXY[11][0] = 198;
		klosterXY[11][1] = 160;
		klosterXY[12][0] = 190;
		klosterXY[12][1] = 88;
		klosterXY[13][0] = 109;
		klosterXY[13][1] = 347;
		klosterXY[14][0] = 68;
		klosterXY[14][1] = 346;
		klosterXY[15][0] = 20;
		klosterXY[15][1] = 345;
		klosterXY[16][0] = 4;
		klosterXY[16][1] = 337;
		klosterXY[17][0] = 4;
		klosterXY[17][1] = 287;
		klosterXY[18][0] = 225;
		klosterXY[18][1] = 74;
		klosterXY[19][0] = 266;
		klosterXY[19][1] = 20;
		klosterXY[20][0] = 267;
		klosterXY[20][1] = 64;
		klosterXY[21][0] = 227;
		klosterXY[21][1] = 130;
		klosterXY[22][0] = 256;
		klosterXY[22][1] = 158;
		klosterXY[23][0] = 248;
		klosterXY[23][1] = 202;
		klosterXY[24][0] = 229;
		klosterXY[24][1] = 225;
		klosterXY[25][0] = 213;
		klosterXY[25][1] = 292;
		klosterXY[26][0] = 255;
		klosterXY[26][1] = 298;
		klosterXY[27][0] = 276;
		klosterXY[27][1] = 217;
		klosterXY[28][0] = 279;
		klosterXY[28][1] = 177;
		klosterXY[29][0] = 303;
		klosterXY[29][1] = 194;
		klosterXY[30][0] = 315;
		klosterXY[30][1] = 209;
		klosterXY[31][0] = 343;
		klosterXY[31][1] = 219;
		klosterXY[32][0] = 324;
		klosterXY[32][1] = 262;
		klosterXY[33][0] = 353;
		klosterXY[33][1] = 286;
		klosterXY[34][0] = 366;
		klosterXY[34][1] = 337;
		klosterXY[35][0] = 409;
		klosterXY[35][1] = 343;
		klosterXY[36][0] = 399;
		klosterXY[36][1] = 313;
		klosterXY[37][0] = 384;
		klosterXY[37][1] = 297;
		klosterXY[38][0] = 464;
		klosterXY[38][1] = 223;
		klosterXY[39][0] = 405;
		klosterXY[39][1] = 188;
		klosterXY[40][0] = 377;
		klosterXY[40][1] = 200;
		klosterXY[41][0] = 382;
		klosterXY[41][1] = 158;
		klosterXY[42][0] = 455;
		klosterXY[42][1] = 125;
		klosterXY[43][0] = 391;
		klosterXY[43][1] = 135;
		klosterXY[44][0] = 313;
		klosterXY[44][1] = 44;
		klosterXY[45][0] = 308;
		klosterXY[45][1] = 10;
		klosterXY[46][0] = 319;
		klosterXY[46][1] = 88;
		klosterXY[47][0] = 332;
		klosterXY[47][1] = 136;
		klosterXY[48][0] = 379;
		klosterXY[48][1] = 30;
		klosterXY[49][0] = 418;
		klosterXY[49][1] = 55;
		klosterXY[50][0] = 462;
		klosterXY[50][1] = 32;

		// Council i is reported by clicks as action i+100 and drawn from raete[i].
		ratXY[0][0] = 112;
		ratXY[0][1] = 6;
		ratXY[1][0] = 126;
		ratXY[1][1] = 211;
		ratXY[2][0] = 36;
		ratXY[2][1] = 314;
		ratXY[3][0] = 242;
		ratXY[3][1] = 110;
		ratXY[4][0] = 227;
		ratXY[4][1] = 268;
		ratXY[5][0] = 292;
		ratXY[5][1] = 162;
		ratXY[6][0] = 367;
		ratXY[6][1] = 265;
		ratXY[7][0] = 439;
		ratXY[7][1] = 179;
		ratXY[8][0] = 357;
		ratXY[8][1] = 90;

	}// Construct

	protected boolean localInit() {
		// This loads 14 localized strings. paintOffScreen uses indices 0-13.
		localStrings = getStringsLocal("a", 14);

		// All images share tracker ID 5 so a single wait covers them. Any exception is swallowed
		// and true is still returned, so images that fail to load are simply drawn blank.
		MediaTracker tracker = new MediaTracker(this);
		kukImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			kukImg[i] = getImage(imageNames[i]);
			tracker.addImage(kukImg[i], 5);
		}
		try {
			// The true argument starts loading, and waitForID then blocks until every image under
			// ID 5 finishes or errors.
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Values are read in order from dat.v with cursor c, so the order must match the sender
	 * exactly. Type 1000 carries seven ints plus three played cards, ten elements in all. Type
	 * 1001 carries six ints, anzSpieler names, and spieldran. When spieldran is 1 it also carries
	 * 51+45+5+5+5+3+2+1=117 board ints, so three players make 127 elements. Any other type is
	 * ignored.
	 */
	public void getData(int typ, Data dat) {
		int c = 0;
		switch (typ) {
		case 1000:
			anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue(); // anzahl
																		// Spieler
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue(); // welchr
																	// Spieler
																	// bin ich
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue(); // welcher
																			// Spieler
																			// ist
																			// am
																			// Zug
			startspieler = ((Integer) dat.v.elementAt(c++)).intValue(); // startspieler
			currentRound = ((Integer) dat.v.elementAt(c++)).intValue(); // welche
																		// Runde
																		// ist
																		// an
																		// der
																		// Reihe
			currentMove = ((Integer) dat.v.elementAt(c++)).intValue(); // wele
																		// phase
																		// der
																		// runde
																		// ist
																		// an
																		// der
																		// reihe
																		// zb.
																		// wer
																		// ist
																		// karteneinsammler
			spieldran = ((Integer) dat.v.elementAt(c++)).intValue(); // 1=ich
																		// spiele
																		// 0=ich
																		// spiele
																		// nicht
																		// 2=ich
																		// spiele
																		// nicht
																		// mehr

			if (currentMove == 2) {
				// Entering phase 2 clears the local hand selection and the discard highlight, so
				// old choices from phase 0 do not show.
				cardselected[2] = cardselected[1] = cardselected[0] = false; // reset
																				// selektion
				ablegen = false;
			}

			// Wenn ich spiele und keine pseudoid ist setze variable auf ture
			if ((currentPlayer == iAmId && iAmId != -1)) {
				iAmPlaying = true;
			} else
				iAmPlaying = false;

			// karten auf hand

			for (int i = 0; i < 3; i++)
				playedcard[i] = ((Integer) dat.v.elementAt(c++)).intValue(); // was
																				// wurde
																				// in
																				// der
																				// vorherigen
																				// Runde
																				// gelegt

			repaint();
			break;
		case 1001:

			anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue(); // anzahl
																		// Spieler
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue(); // welchr
																	// Spieler
																	// bin ich
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue(); // welcher
																			// Spieler
																			// ist
																			// am
																			// Zug
			startspieler = ((Integer) dat.v.elementAt(c++)).intValue(); // startspieler
			currentRound = ((Integer) dat.v.elementAt(c++)).intValue(); // welche
																		// Runde
																		// ist
																		// an
																		// der
																		// Reihe
			currentMove = ((Integer) dat.v.elementAt(c++)).intValue(); // wele
																		// phase
																		// der
																		// runde
																		// ist
																		// an
																		// der
																		// reihe
																		// zb.
																		// wer
																		// ist
																		// karteneinsammler

			for (int i = 0; i < anzSpieler; i++)
				spielerName[i] = (String) dat.v.elementAt(c++);
			spieldran = ((Integer) dat.v.elementAt(c++)).intValue(); // 1=ich
																		// spiele
																		// 0=ich
																		// spiele
																		// nicht
																		// 2=ich
																		// spiele
																		// nicht
																		// mehr

			if (spieldran == 1) {
				// Read order is kloster, then raete by council and then seat, then points,
				// monasteries, councils, the three hand cards, the two open cards, and the stack
				// height. All arrays are always read at full size, no matter how many players
				// there are.
				for (int i = 0; i < 51; i++)
					kloster[i] = ((Integer) dat.v.elementAt(c++)).intValue();

				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 5; j++) {
						raete[i][j] = ((Integer) dat.v.elementAt(c++))
								.intValue();
					}
				}
				for (int j = 0; j < 5; j++)
					points[j] = ((Integer) dat.v.elementAt(c++)).intValue();
				for (int j = 0; j < 5; j++)
					monastery_amount[j] = ((Integer) dat.v.elementAt(c++))
							.intValue();
				for (int j = 0; j < 5; j++)
					councillor_amount[j] = ((Integer) dat.v.elementAt(c++))
							.intValue();
				for (int j = 0; j < 3; j++)
					handcards[j] = ((Integer) dat.v.elementAt(c++)).intValue();
				opencards[0] = ((Integer) dat.v.elementAt(c++)).intValue();
				opencards[1] = ((Integer) dat.v.elementAt(c++)).intValue();
				stapelhoehe = ((Integer) dat.v.elementAt(c++)).intValue();
			} else {
				// A client that is not playing gets an empty board. kloster and raete are set to
				// -1 so paintOffScreen draws no markers, and the counters are set to 0, which is
				// the blank image or a zero score.
				for (int i = 0; i < 51; i++)
					kloster[i] = -1;

				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 5; j++) {
						raete[i][j] = -1;
					}
				}
				for (int j = 0; j < 5; j++)
					points[j] = 0;
				for (int j = 0; j < 5; j++)
					monastery_amount[j] = 0;
				for (int j = 0; j < 5; j++)
					councillor_amount[j] = 0;
				for (int j = 0; j < 3; j++)
					handcards[j] = 0;
				opencards[0] = 0;
				opencards[1] = 0;
				stapelhoehe = 0;
			}
			// This repeats the phase 2 reset from type 1000 so a full snapshot also clears stale
			// selections.
			if (currentMove == 2) {
				cardselected[2] = cardselected[1] = cardselected[0] = false; // reset
																				// selektion
				ablegen = false;
			}
			// Wenn ich spiele und keine pseudoid ist setze variable auf ture
			if ((currentPlayer == iAmId && iAmId != -1)) {
				iAmPlaying = true;
			} else
				iAmPlaying = false;

			repaint();

			break;
		}
	}

	public void setBoard() {
		repaint();
	}

	public synchronized void sendAction(int act) {
		// Each action is a type-1000 message holding one integer code. Codes used are 0-50 for
		// monasteries, 100-108 for councils, 200 for discard, 300-302 for phase 2 choices, 400 for
		// the button, and 10xx/11xx for card combinations.
		Data dat = master.makeData(1000);
		dat.v.addElement(new Integer(act));
		master.sendDataObject(dat);
	}

	public void mousePressed(java.awt.event.MouseEvent e) {

		// Screen coordinates are converted to board space, so every constant below is in the same
		// units as klosterXY.
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if ((iAmPlaying)) { // wenn du aktiv bist dann ...
			// Only the map area, left of x 477 and above y 359, holds monasteries and councils.
			if (x < 477 && y < 359) {
				if (currentMove == 1) { // wenn es an der karteneinsammlungs
										// runde ist
					for (int i = 0; i < 51; i++)
						if (klosterXY[i][0] <= x && x <= klosterXY[i][0] + 9
								&& klosterXY[i][1] <= y
								&& y <= klosterXY[i][1] + 9)
							sendAction(i); // Selektion Kloster

					// For example, a click at (130,215) lands in council 1, whose anchor is
					// (126,211), and sends 101.
					for (int i = 0; i < 9; i++)
						if (ratXY[i][0] <= x && x <= ratXY[i][0] + 20
								&& ratXY[i][1] <= y && y <= ratXY[i][1] + 20) // Selektion
																				// Rat
							sendAction(i + 100);
				}
			}
			// In phase 1 the discard area sends 200 at once without changing ablegen.
			if (ablagex <= x && x <= ablagex + 56 && ablagey <= y
					&& y <= ablagey + 25 && currentMove == 1) {
				sendAction(200); // Gezogene Karte abgelegt

				System.out.println("klicked ablegen in phase" + currentMove);
			}

			// In phase 0 clicks on the hand only toggle local selections, and nothing is sent
			// until the button is pressed.
			if (x > 476 && currentMove == 0) {
				if (488 <= x && x <= 538 && 135 <= y && y <= 212) { // Selektion
																	// links
					cardselected[0] = !cardselected[0];
					repaint();
				}
				if (544 <= x && x <= 594 && 135 <= y && y <= 212) { // Selektion
																	// rechts
					cardselected[1] = !cardselected[1];
					repaint();
				}
				if (488 <= x && x <= 538 && 218 <= y && y <= 295) { // Selektion
																	// mitte
					cardselected[2] = !cardselected[2];
					repaint();
				}

				// In phase 0 the discard area both flips the local highlight and sends 200, so
				// every click reports to the server.
				if (ablagex <= x && x <= ablagex + 56 && ablagey <= y
						&& y <= ablagey + 25) {
					ablegen = !ablegen;
					repaint();
					sendAction(200);
				}

				// The code equals 1000+100*middle+10*right+left. For example, left and middle
				// selected gives 1101. Selecting nothing sends nothing.
				if (544 <= x && x <= 597 && 230 <= y && y <= 251) { // Button
					if (cardselected[0] && cardselected[1] && cardselected[2])
						sendAction(1111); // alle 3 karten selektiert
					if (cardselected[0] && cardselected[1] && !cardselected[2])
						sendAction(1011); // links und rechts karte selektiert
					if (cardselected[0] && !cardselected[1] && cardselected[2])
						sendAction(1101); // links und mitte karte selektiert
					if (!cardselected[0] && cardselected[1] && cardselected[2])
						sendAction(1110); // mitte und rechts karte selektiert
					if (cardselected[0] && !cardselected[1] && !cardselected[2])
						sendAction(1001); // nur links selektiert
					if (!cardselected[0] && !cardselected[1] && cardselected[2])
						sendAction(1100); // nur mitte selektiert
					if (!cardselected[0] && cardselected[1] && !cardselected[2])
						sendAction(1010); // nur rechts selektiert

				}
			} // if X

			// Phase 2 sends 300, 301 or 302 depending on which card area was clicked.
			if (x > 476 && currentMove == 2) { // Runde: Ratsbesetzer
				if (488 <= x && x <= 538 && 315 <= y && y <= 392) {
					sendAction(300); // Vorne Rechts
					repaint();
				}
				if (544 <= x && x <= 594 && 315 <= y && y <= 392) {
					sendAction(301); // Hinten Rechts
					repaint();
				}
				if (544 <= x && x <= 594 && 280 <= y && y <= 310) {
					sendAction(302); // Mittig Rechts
					repaint();
				}
			}

			// The button sends 400 in phases 1 and 2. Phase 0 is excluded because the same area
			// sends the card code there instead.
			if (544 <= x && x <= 597 && 229 <= y && y <= 250
					&& currentMove != 0)
				// Button
				sendAction(400);

		}// if iamplaying
		// The panel repaints after every click, even when this client is not the active player.
		repaint();
		// The top-left corner checks for leaving whether or not it is this client's turn. It is
		// drawn by the baseImage at the end of paintOffScreen.
		if (x > 0 && x < 30 && y < 30) {
			master.sendLeave();
			return;
		}// Verlassen
	}// mouse pressed

	protected boolean paintOffScreen(Graphics osg) {
		int k = 0;
		// backG starts as the given Graphics but is replaced after each clipped draw further down.
		backG = osg;
		backG.setColor(Color.white);
		// Hintergrund Grafik
		backG.drawImage(kukImg[11], 0, 0, this);

		// Spielerinfos

		backG.drawString(localStrings[0], 485, 24); // Spieler
		backG.drawString(localStrings[1], 555, 24); // S
		backG.drawString(localStrings[2], 575, 24); // K
		backG.drawString(localStrings[3], 590, 24); // R

		for (int i = 0; i < anzSpieler; i++) { // wenn ein Spieler am Sitz
												// spielen
			backG.setColor(Color.black);
			if (spielerName[i].length() > 1) {
				backG.setColor(col[i]);
                String spNam;
				// A prefix S marks the start player and asterisks mark the current player. Seat 0
				// as both start and current player shows "S*Name *".
				if (startspieler == i) {
					spNam = currentPlayer == i ? "S*" + spielerName[i] + " *"
							: "S " + spielerName[i];
				} else {
					spNam = currentPlayer == i ? "* " + spielerName[i] + " *"
							: spielerName[i];

				}
				// Rows are placed at (i+1)*15+35, so seat 0 is at y 50 and seat 4 at y 110. The
				// name is clipped to 67 pixels.
				drawClippedString(backG, spNam, 485, (i + 1) * 15 + 35, 67,
						12); // Spieler

				backG.drawString(" " + points[i], 555, (i + 1) * 15 + 35); // Punkte
																			// g
				backG.drawString(" " + monastery_amount[i], 570, (i + 1) * 15
						+ 35);
				backG.drawString(" " + councillor_amount[i], 586, (i + 1) * 15
						+ 35);
			} // if Spielername vorhanden
		} // for

		// Zentrale Verteilung der Karten
		for (int i = 0; i < 2; i++) // 2 verdammen Karten
			backG.drawImage(kukImg[opencards[i]], 485 + i * 56, 315, this);

		// HandCards
		for (int i = 0; i < 2; i++)
			// 2 Vorderhand Karten

			if (cardselected[i] && handcards[i] != 0) {
				backG.drawImage(kukImg[handcards[i] + 5], 485 + i * 56, 135,
						this);
			} else
				// Die unselektierten karten
				backG.drawImage(kukImg[handcards[i]], 485 + i * 56, 135, this);

		// Die Hinterhand karte
		if (cardselected[2] && handcards[2] != 0)
			// die selektierte karte
			backG.drawImage(kukImg[handcards[2] + 5], 485, 218, this);
		// die unselektierte karte
		else
			backG.drawImage(kukImg[handcards[2]], 485, 218, this);

		// Infobereich
		backG.setColor(Color.white);
		// Cards played are shown from phase 1 onward, scaled to 20x30.
		if (currentMove > 0) { // nach der ersten Phase der Runde
			backG.drawString(localStrings[4], 30, 380); // Gelegte Karten:
			for (int j = 0; j < 3; j++) {
				if (playedcard[j] > 0)
					backG.drawImage(kukImg[playedcard[j]], 100 + j * 22, 360,
							20, 30, this);
			}
		}
		// Round and phase are stored from 0 but shown from 1.
		backG.drawString(localStrings[5] + " " + (currentRound + 1), 250, 380); // Runde
																				// :
		if (iAmPlaying) {
			if (currentMove == 0)
				backG.drawString(localStrings[6] + " " + (currentMove + 1)
						+ localStrings[7], 320, 380);
			if (currentMove == 1)
				backG.drawString(localStrings[6] + " " + (currentMove + 1)
						+ localStrings[8], 320, 380);
			if (currentMove == 2)
				backG.drawString(localStrings[6] + " " + (currentMove + 1)
						+ localStrings[9], 320, 380);
		} else {
			// When it is not this client's turn, the current player's name is shown. If that name
			// is empty or a single space, the display falls back to "Spieler n" using
			// localStrings[0].
			if (currentPlayer >= 0) {
				if (!"".equals(spielerName[currentPlayer])
						&& !" ".equals(spielerName[currentPlayer]))
					drawClippedString(backG, spielerName[currentPlayer] + " "
							+ localStrings[10], 320, 380, 150, 12);
				else
					drawClippedString(backG, localStrings[0] + " "
							+ (currentPlayer + 1) + " " + localStrings[10],
							320, 380, 150, 12);
			}
		}

		// Klosterkarten
		for (int i = 0; i < 51; i++) {
			if (kloster[i] != -1) {
				backG.clipRect(klosterXY[i][0], klosterXY[i][1], 16, 16);
				backG.drawImage(kukImg[12 + kloster[i]], klosterXY[i][0],
						klosterXY[i][1], this);
				backG = getOffScreenGraphics();
			}

		}

		// Ratskarten
		for (int i = 0; i < 9; i++) {
			// k counts seats already filled in council i, so each player's markers follow the
			// previous player's. Seats 0-3 form a top row at anchor+l*9-9. Seat 4 onward forms a
			// second row 10 pixels lower, starting at anchor-4. For example, with 2 seats for
			// player 0 and 3 for player 1, player 1 fills seats 2, 3 and 4.
			k = 0;
			for (int j = 0; j < anzSpieler; j++) {
				if (raete[i][j] > 0) { // wenn besetzt
					for (int l = k; l < k + raete[i][j]; l++) {
						if (l < 4)
							backG.clipRect(ratXY[i][0] + l * 9 - 9,
									ratXY[i][1] - 6, 9, 16);
						else
							backG.clipRect(ratXY[i][0] + (l - 4) * 9 - 4,
									ratXY[i][1] + 10, 9, 16);

						if (l < 4)
							backG.drawImage(kukImg[17 + j], ratXY[i][0] + l * 9
									- 9, ratXY[i][1] - 6, this);
						else
							backG.drawImage(kukImg[17 + j], ratXY[i][0]
									+ (l - 4) * 9 - 4, ratXY[i][1] + 10, this);
						backG = getOffScreenGraphics();
					}
				}
				// k advances by this player's count for the council even when nothing was drawn.
				k = k + raete[i][j];
			}
		}

		backG.setColor(Color.white);

		// The button label depends on whether the current phase is 0.
		if (currentMove == 0)
			backG.drawString(localStrings[11], 560, 245);
		else
			backG.drawString(localStrings[12], 550, 245);

		// The discard label is drawn in col[0] while ablegen is set, and in white otherwise.
		if (!ablegen) // Wenn noch eine karte vorhanden is die gelegt werden
						// muss
			backG.drawString(localStrings[13], 548, 265); // text : ablegen
		else { // Wenn alle karten entweder in runde 1 oder in runde 2 bearbeitet
				// wurden
			backG.setColor(col[0]);
			backG.drawString(localStrings[13], 548, 265);
			backG.setColor(Color.white);
		}

		// Values of 10 or more start 4 pixels further left, so one- and two-digit stack heights
		// sit at about the same spot.
		if (stapelhoehe > 9)
			backG.drawString(" " + stapelhoehe, 559, 289); // Stapelhoehe =
															// anzahl der noch
															// zu ziehenden
															// karten ( Verdecktage
															// Karten)
		else
			backG.drawString(" " + stapelhoehe, 563, 289);

		// The baseImage is drawn in the top-left corner, where mousePressed treats clicks as
		// leaving.
		backG.drawImage(master.baseImage[0], 2, 2, this);
		return true;
	}

}
