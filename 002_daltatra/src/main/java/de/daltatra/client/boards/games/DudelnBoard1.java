/*
 * Larger-graphics form of DudelnBoard that keeps all its message, input and send logic and changes
 * only sizes and positions. The constructor replaces the fonts, loads images from the "2/" prefix,
 * scales the click rectangles by 3/2 and enlarges the answer layout. paint repeats the parent's
 * drawing order with coordinates about one and a half times larger. hasMode reports support only
 * for mode 2.
 */
package de.daltatra.client.boards.games;

import de.daltatra.client.ClientPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

// Variante mit HighRes-Grafiken

public class DudelnBoard1 extends DudelnBoard implements ClientPanel {
	public DudelnBoard1() {
		super();
		fontText = new Font("Helvetica", Font.PLAIN, 14);
		fontAnswer = new Font("Helvetica", Font.PLAIN, 14);
		fontNamen = new Font("Helvetica", Font.BOLD | Font.ITALIC, 18);
		fontQuestion = new Font("Helvetica", Font.BOLD, 24);
		fontQuestionSmaller = new Font("Helvetica", Font.BOLD, 18);
		picsDir = "2/";

		// Example: AnswerRect (104, 192, 180, 38) becomes (156, 288, 270, 57).
		AnswerRect = resizeRect(AnswerRect, 3, 2);
		AnswerOKRect = resizeRect(AnswerOKRect, 3, 2);
		SendOkRect = resizeRect(SendOkRect, 3, 2);
		BackRect = resizeRect(BackRect, 3, 2);
		answerHeight = 45;
		answerWidth = 495;
		answerX0 = 7;
		answerXOffset = 30;
		answerYOffset = 45;
		// getData recomputes answerYOffset from myHeight once answers arrive; with 4 answers, (588
		// - 4*45)/5 = 81.
		myHeight = 588;
	}

	/**
	 * Integer division truncates, so a width of 75 scales to 112.
	 */
	private Rectangle resizeRect(Rectangle r, int numerator, int denominator) {
		int x = r.x * numerator / denominator;
		int y = r.y * numerator / denominator;
		int width = r.width * numerator / denominator;
		int height = r.height * numerator / denominator;
		return new Rectangle(x, y, width, height);
	}

	public boolean hasMode(int mode) {
		if (mode == 2)
			return true;
		else
			return false;
	}

	/**
	 * Same layers and phase rules as the parent paint, with the countdown, names and answer text
	 * placed for the larger images.
	 */
	public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.drawImage(DudelnImg[0], 0, 0, this);

		if (phase != -1)
			backG.drawImage(DudelnImg[11], 579, 186, this);
		backG.setFont(fontNamen);
		for (int i = 0; i < anzSpieler; i++) {
			if (spielerName[i].length() > 0) {
				backG.setColor(col[i]);
				if (!phaseDone[i])
					backG.drawString("*", 715 - i * 3, 213 + i * 19);
				drawClippedString(backG, spielerName[i], 727 - i * 3, 213 + i * 19, 142, 19); // Spieler da ?
				drawClippedString(backG, "" + spielerPunkte[i], 870 - i * 3, 213 + i * 19, 30, 19); // Spieler da ?
			}
		}
		backG.setFont(fontText);
		backG.setColor(Color.yellow);
		if (phase == 0)
			backG.drawString(localStrings[0], 600, 30);
		if (phase == 1)
			backG.drawString(localStrings[1], 600, 30);
		if (phase == 2)
			backG.drawString(localStrings[2], 600, 30);
		backG.setColor(Color.black);
		drawText(backG, Frage, myDeriveFont(fontText, 14), 14, 600, 45, 285, 82);
		if (phase == 0 && iAmId != -1) { // in Eingabephase
			backG.drawImage(DudelnImg[2], 105, 105, this);
			backG.setColor(Color.black);
			backG.setFont(fontQuestion);
			drawText(backG, Frage, myDeriveFont(fontQuestion, 24), 24, 150, 150, 285, 142);
			tr.setGraphics(backG);
			tr.paint();
		}
		if (phase == 0 || phase == 1) { // Countdown
			backG.setFont(fontQuestionSmaller);
			backG.setColor(Color.white);
			int dx = remaining > 9 ? 6 : 0;
			backG.drawString("" + (remaining >= 0 ? remaining : 0), 615 - dx, 315);
			int ndx = (duration - remaining) * 7 / duration;
			if (ndx > 6)
				ndx = 6;
			backG.drawImage(DudelnImg[4 + ndx], 579, 186, this);
		}
		if (phase == 1 || phase == 2) { // in Auswahl- und Ergebnisphase
			backG.setFont(fontAnswer);
			int i, y, j = 0;
			int x;

			for (i = 0; i < Antworten.length; i++) {
				if (Antworten[i] == null || Antworten[i].length() == 0) // Kästchen ?
					continue;
				y = (j + 1) * answerYOffset + j * answerHeight - answerHeight / 3;
				x = answerX0 + (j & 1) * answerXOffset;
				if (i == myWahl) // Markierte Antwort
					backG.drawImage(DudelnImg[20], x, y, this);
				else
					backG.drawImage(DudelnImg[1], x, y, this);
				if (phase == 1) // Auswahlphase
					backG.setColor(i == myAnsw ? col[iAmId] : Color.black); // In Farbe der eigenen Antwort
				else
					// Ergebnisphase
					backG.setColor(mix[i] == anzSpieler ? Color.black : col[mix[i]]); // Farbe des Autors
				drawText(backG, Antworten[i], myDeriveFont(fontAnswer, 14), 14, x + 15, y + 22, answerWidth, 60); // Antworttext
				j++;
			}
		}
		if (phase == 2) {
			int i, y, j = 0;
			int x;

			for (i = 0; i < Antworten.length; i++) {
				if (Antworten[i] == null || Antworten[i].length() == 0) // Kästchen ?
					continue;
				y = (j + 1) * answerYOffset + j * answerHeight + answerHeight / 6;
				x = answerX0 + (j & 1) * answerXOffset;
				j++;
				int cnt = 0;
				for (int k = 0; k < anzSpieler; k++) {
					if (Wahl[k] == i) {
						cnt++;
						// Seat markers are spaced 32 pixels apart here, against 22 in the parent.
						backG.drawImage(DudelnImg[12 + k], x + answerWidth - cnt * 32 + 12, y, this);
					}
				}
			}
			if (!localok && iAmId != -1)
				backG.drawImage(DudelnImg[3], SendOkRect.x, SendOkRect.y, this);
		}
		master.drawRest(g);
	}
}
