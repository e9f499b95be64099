/*
 * Client panel for a multi-player round game whose state arrives from the server through getData
 * and is redrawn in full by paint. getData stores the player table (count and names) and each
 * round's state (phase, own seat, question, answers, scores, timers), then repaints. Phase 0 is
 * text entry: keyDown edits inputLine and mirrors it with a "|" cursor into the TextRectangle, and
 * Enter or the OK area sends it. Phase 1 turns a click on an answer box into a choice, and phase 2
 * shows the choices with an OK button. run ticks the countdown, and getData's answerYOffset is
 * shared by mouseDown and paint so hit boxes follow the drawn layout.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.media.LocalManager;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

public class DudelnBoard extends LocalPanel implements ClientPanel, Runnable {

	/**
	 * Bounds the per-seat arrays and fixes how many names a table message carries.
	 */
	static final int MAXSPIELER = 8;

	Font fontText = new Font("Helvetica", Font.PLAIN, 10);

	Font fontAnswer = new Font("Helvetica", Font.PLAIN, 9);
	Font fontNamen = new Font("Helvetica", Font.BOLD | Font.ITALIC, 12);
	Font fontQuestion = new Font("Helvetica", Font.BOLD, 16);
	Font fontQuestionSmaller = new Font("Helvetica", Font.BOLD, 12);
	Color green = Color.green.darker();
	Color darkblue = Color.blue;
	Color darkred = new Color(214, 64, 64);
	Color lightblue = new Color(134, 134, 185);
	Color purple = new Color(204, 134, 134);
	Color cyan = new Color(83, 185, 185);
	Color darkgreen = Color.green.darker().darker().darker();
	Color gray = new Color(96, 96, 96);
	/**
	 * Indexed by seat number in paint; the final black entry is used when a phase-2 author index
	 * equals anzSpieler.
	 */
	Color col[] = { green, darkblue, darkred, lightblue, purple, cyan, darkgreen, gray, Color.black };
	Graphics backG;
	/**
	 * Order is relied on by paint: 0 background, 1 and 20 answer box unselected and selected, 2
	 * entry panel, 3 OK button, 4 to 10 countdown frames (4 + ndx), 11 clock base, 12 to 19 seat
	 * markers (12 + seat).
	 */
	String imageNames[] = { "bg.jpg", "rolle.gif", "Eingabe.gif", "ok.jpg",
			"uhr1.gif", "uhr2.gif", "uhr3.gif", "uhr4.gif", "uhr5.gif",
			"uhr6.gif", "uhr7.gif", "uhr8.gif", "klecks_green.gif",
			"klecks_darkblue.gif", "klecks_darkred.gif", "klecks_lightblue.gif", "klecks_purple.gif",
			"klecks_cyan.gif", "klecks_darkgreen.gif", "klecks_gray.gif", "rolle_a.gif" };
	Image[] DudelnImg;
	String picsDir = "";
	String localStrings[];
	int anzSpieler = 0;
	int iAmId = -1;
	String spielerName[] = new String[MAXSPIELER];
	int spielerPunkte[] = new int[MAXSPIELER];
	int phase;

	String Frage = "";
	/**
	 * Nine slots; a null or empty slot gets no box, and the remaining boxes are numbered by j in
	 * paint and mouseDown.
	 */
	String Antworten[] = new String[9];
	int AntwortenCnt = 0;
	String Antwort = "";
	int myAnsw;
	int myWahl = -1;
	int mix[];
	boolean phaseDone[] = new boolean[MAXSPIELER];
	int duration;
	int remaining;
	/**
	 * Starts with one element; a phase-2 data message replaces it with the choice of each seat.
	 */
	int Wahl[] = new int[1];
	/**
	 * Hides the OK button once this client has confirmed; getData clears it when the phase or own
	 * seat changes.
	 */
	boolean localok = false;

	Rectangle AnswerRect = new Rectangle(104, 192, 180, 38);
	Rectangle AnswerOKRect = new Rectangle(158, 245, 75, 22);
	Rectangle SendOkRect = new Rectangle(388, 324, 60, 52);
	Rectangle BackRect = new Rectangle(550, 332, 60, 60);
	Rectangle QuestionRect = new Rectangle(70, 70, 250, 225);

	TextRectangle tr = new TextRectangle();
	String inputLine = "";
	int inputPos = 0;
	boolean edit = false;

	/**
	 * Row j of the answer list sits at y = (j+1)*answerYOffset + j*answerHeight, and odd rows are
	 * shifted right by answerXOffset.
	 */
	int answerHeight = 30, answerWidth = 330, answerX0 = 5, answerXOffset =
	 20, answerYOffset = 30;
	int myHeight = 392;

	public DudelnBoard() {
		super();
		for (int i = 0; i <= 8; i++)
			Antworten[i] = "";
	}

	/**
	 * Counts remaining down once a second until quit; it repaints only while the value is not
	 * negative, so the countdown stops redrawing at 0.
	 */
	public void run() {
		while (!quit) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			remaining--;
			if (remaining >= 0)
				repaint();
		}
	}

	public void getData(int type, Data dat) {
		switch (type) {
		// Element 0 is the player count, and elements 1 to MAXSPIELER are the names.
		case 0x113a: // table
			anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
			for (int i = 0; i < MAXSPIELER; i++)
				spielerName[i] = ((String) dat.v.elementAt(i + 1));
			repaint();
			break;
		case 0x113b: // data
			// Fields are read in a fixed order via cnt: answers only when phase > 0, and mix and
			// Wahl only in phase 2.
			int oldphase, oldId, cnt = 0;

			oldphase = phase;
			oldId = iAmId;
			phase = ((Integer) dat.v.elementAt(cnt++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(cnt++)).intValue();
			Frage = ((String) dat.v.elementAt(cnt++));
			myAnsw = ((Integer) dat.v.elementAt(cnt++)).intValue();
			spielerPunkte = (int[]) dat.v.elementAt(cnt++);
			phaseDone = (boolean[]) dat.v.elementAt(cnt++);
			duration = ((Integer) dat.v.elementAt(cnt++)).intValue();
			remaining = ((Integer) dat.v.elementAt(cnt++)).intValue();
			if (phase > 0) {
				Antworten = (String[]) dat.v.elementAt(cnt++);
				AntwortenCnt = 0;
				for (int i = 0; i < Antworten.length; i++) {
					if (Antworten[i] != null && Antworten[i].length() > 0)
						AntwortenCnt++;
				}
				// Spreads the non-empty answers evenly over myHeight; with 4 answers, (392 -
				// 4*30)/5 = 54, giving rows at y = 54, 138, 222, 306.
				answerYOffset = (myHeight - AntwortenCnt * answerHeight) / (AntwortenCnt + 1);
			}
			if (phase == 2) {
				mix = (int[]) dat.v.elementAt(cnt++);
				Wahl = (int[]) dat.v.elementAt(cnt++);
				// A seat of -1 means this client only watches, so there is no own choice to read.
				if (iAmId != -1)
					myWahl = Wahl[iAmId];
			}
			// The input is cleared only on entering phase 0; later phase-0 messages leave the
			// typed text alone because edit is already true.
			if (phase == 0 && !edit) {
				edit = true;
				tr.setText("|");
				inputLine = "";
				inputPos = 0;
				myWahl = -1;
			} else
				edit = phase == 0;
			if (phase != oldphase || iAmId != oldId)
				localok = false;
			repaint();
			break;
		}
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("a", 3);
		MediaTracker m = new MediaTracker(this);
		DudelnImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			DudelnImg[i] = getImageLocal(picsDir + imageNames[i]);
			m.addImage(DudelnImg[i], 5);
		}
		try {
			// checkID with true starts loading every image under ID 5, and waitForID blocks until
			// they are done.
			m.checkID(5, true);
			m.waitForID(5);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (DudelnImg[0] == LocalManager.MISSING_IMAGE) { // a missing background: an opaque gray blank of the board's size (its black texts, white countdown and player colours show on it), so each paint starts on a clean board
			DudelnImg[0] = new BufferedImage(myWidth(), myHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics bg = DudelnImg[0].getGraphics();
			bg.setColor(Color.gray);
			bg.fillRect(0, 0, myWidth(), myHeight());
		}
		// Sets up the answer editor inside AnswerRect; keyDown feeds it text and paint draws it
		// during phase 0.
		tr.setEditable(true);
		tr.setRect(new Rectangle(AnswerRect));
		tr.setColor(null, null, Color.black);
		tr.setFont(fontAnswer);
		return true;
	}

	/**
	 * Returns false (keep focus) only during phase 0 when the click, converted to board
	 * coordinates, falls inside the answer field.
	 */
	public boolean releaseFocus(int x, int y) {
		if (phase != 0)
			return true;
		x = master.convert(x);
		y = master.convert(y);
		if (AnswerRect.contains(x, y))
			return false;
		return true;
	}

	/**
	 * Acts only while edit is set, inserting and removing at inputPos; it always returns false.
	 */
	public boolean keyDown(Event e, int key) {
		if (edit) {
			if (key == 10) {
				if (inputLine.length() > 0) {
					Antwort = inputLine;
					if (phase == 0) {
						sendAntwort();
					}
				}
			} else {
				String h;
				switch (key) {
				case 8: // backspace
					if (inputPos > 0) {
						inputPos--;
						// Example: "abc" with inputPos 2 becomes "ac" with inputPos 1.
						inputLine = inputLine.substring(0, inputPos)
								+ (inputLine.length() > inputPos ? inputLine.substring(inputPos + 1, inputLine.length()) : "");
					}
					break;

				// With inputPos at the end of the line, nothing follows the cut, so the line stays
				// unchanged.
				case 127: // delete
					if (inputPos >= 0)
						inputLine = inputLine.substring(0, inputPos)
								+ (inputLine.length() > inputPos ? inputLine.substring(inputPos + 1, inputLine.length()) : "");
					break;

				case Event.LEFT:
					if (inputPos > 0)
						inputPos--;
					break;

				case Event.RIGHT:
					if (inputPos < inputLine.length())
						inputPos++;
					break;

				default:
					if (e.id == Event.KEY_ACTION || key == 9 || key == 27)
						break;
					// Key 60 is stored as character 129; drawText maps '\201' back to '<' before
					// drawing.
					h = "" + (char) (key == 60 ? 129 : key);
					inputLine = inputLine.substring(0, inputPos)
							+ h
							+ (inputLine.length() > inputPos ? inputLine.substring(inputPos, inputLine.length()) : "");
					inputPos++;
				}
				// Shows the cursor as "|" inserted at inputPos.
				tr
						.setText(inputLine.substring(0, inputPos)
								+ "|"
								+ (inputLine.length() > inputPos ? inputLine.substring(inputPos, inputLine.length()) : ""));
			}
			repaint();
		} // if edit
		return false;
	} // KeyDown

	/**
	 * All three messages use type 0x113a with the action in the high byte: 0x1000000 plus the
	 * text, 0x2000000 plus the answer index, 0x3000000 for OK.
	 */
	synchronized void sendAntwort() {
		Data dat = master.makeData(0x113a);
		dat.v.addElement(new Integer(0x1000000));
		dat.v.addElement(Antwort);
		master.sendDataObject(dat);
	}

	synchronized void sendWahl(int wahl) {
		Data dat = master.makeData(0x113a);
		dat.v.addElement(new Integer(0x2000000 + wahl));
		master.sendDataObject(dat);
	}

	synchronized void sendok() {
		Data dat = master.makeData(0x113a);
		dat.v.addElement(new Integer(0x3000000));
		master.sendDataObject(dat);
	}

	/**
	 * The click goes to master.to first (the no-focus variant while a player is typing) and stops
	 * there if handled; only then is it converted to board coordinates.
	 */
	public boolean mouseDown(Event event, int x, int y) {

		if (iAmId > -1 && phase == 0) // in Eingabephase
		{
			requestFocus(); // Focus holen, damit keine Tastendrücke verlorengehen
			if (master.to.mouseDownOhneFokus(x, y)) {
				repaint();
				return true;
			}
		} else {
			if (master.to.mouseDown(x, y)) {
				repaint();
				return true;
			}
		}

		x = master.convert(x);
		y = master.convert(y);
		if (BackRect.contains(x, y)) {
			master.sendLeave();
			return true;
		}

		if (iAmId > -1) { // Spieler ?
			if (phase == 0) {
				if (inputLine.length() > 0 && AnswerOKRect.contains(x, y)) {
					Antwort = inputLine;
					if (phase == 0)
						sendAntwort();
				}
			} else if (phase == 1) { // in Auswahlphase
				int i, y0, j = 0;
				int x0;

				// Repeats paint's layout by counting only non-empty answers in j, so index i maps
				// to its box; a player's own answer (myAnsw) cannot be chosen.
				for (i = 0; i < Antworten.length; i++) {
					if (Antworten[i] == null || Antworten[i].length() == 0)
						continue;
					y0 = (j + 1) * answerYOffset + j * answerHeight;
					x0 = answerX0 + (j & 1) * answerXOffset;
					Rectangle r = new Rectangle(x0, y0, answerWidth, answerHeight);
					if (r.contains(x, y) && i != myAnsw) {
						sendWahl(i);
						myWahl = i;
						return true;
					}
					j++;
				}
			} else if (phase == 2) {
				if (SendOkRect.contains(x, y)) {
					sendok();
					localok = true;
					return true;
				}
			}
		}
		return false;
	} // MouseDown

	void myDrawClippedString(Graphics g, String s, int x, int y, int width, int height) {
		Shape origClip = g.getClip();
		// The clip box ends 5 pixels below the baseline y, so descenders stay visible.
		g.setClip(x, y - height + 5, width, height);
		g.drawString(s, x, y);
		g.setClip(origClip);
	}

	Font myDeriveFont(Font font, int size) {
		return new Font(font.getFamily(), font.getStyle(), size);
	}

	/**
	 * Wraps str to width, sums the line heights, and if they fit sets the font and returns half
	 * the spare height for vertical centring; otherwise it shrinks the size by one and retries
	 * down to size 10. Example: 2 lines of height 13 in height 55 return (55 - 26)/2 = 14.
	 */
	int adjustFont(Graphics g, String str, Font font, int fontSize, int width, int height) {
		String savestr = str;

		do {
			str = savestr;
			int myheight = 0;
			// Measures with backG, so paint must have set backG before any call.
			FontMetrics fm = backG.getFontMetrics(font);
			int last = str.length();
			int flen = fm.stringWidth(str);
			int line = 0;
			int h = fm.getHeight();
			while (last > 0) {
				// Breaks at the last space that makes the line fit; with no space left, it falls
				// back to cutting one character at a time.
				while (flen > width) {
					last = str.lastIndexOf(' ', last - 1);
					if (last == -1)
						break;
					flen = fm.stringWidth(str.substring(0, last));
				}
				if (last == -1) {
					last = str.length();
					while (flen > width) {
						last--;
						flen = fm.stringWidth(str.substring(0, last));
					}
				}
				myheight += h;
				str = str.substring(last).trim();
				last = str.length();
				flen = fm.stringWidth(str);
				line++;
			}
			if (myheight <= height) {
				g.setFont(font);
				int dy = height - myheight;
				return dy < 0 ? 0 : dy / 2;
			}
			fontSize--;
			font = myDeriveFont(font, fontSize);
		} while (fontSize >= 10);
		g.setFont(font);
		return 0;
	}

	/**
	 * Uses the same wrapping as adjustFont with the font it chose, drawing line n at y + dy + n*h
	 * clipped to height plus a fifth.
	 */
	void drawText(Graphics g, String str, Font font, int fontSize, int x, int y, int width, int height) {
		str = str.replace('\201', '<');
		int dy = adjustFont(g, str, font, fontSize, width, height);
		FontMetrics fm = backG.getFontMetrics(g.getFont());
		int last = str.length();
		int flen = fm.stringWidth(str);
		int line = 0;
		int h = fm.getHeight();

		while (last > 0) {
			while (flen > width) {
				last = str.lastIndexOf(' ', last - 1);
				if (last == -1)
					break;
				flen = fm.stringWidth(str.substring(0, last));
			}
			if (last == -1) {
				last = str.length();
				while (flen > width) {
					last--;
					flen = fm.stringWidth(str.substring(0, last));
				}
			}
			myDrawClippedString(backG, str.substring(0, last), x, y + dy
					+ line * h, width, height + height / 5);
			str = str.substring(last).trim();
			last = str.length();
			flen = fm.stringWidth(str);
			line++;
		}
	}

	/**
	 * Rebuilds the whole board on master's off-screen graphics in layer order: background, clock,
	 * names, phase label, question, entry panel, countdown, answers, choice markers, and finally
	 * master.drawRest.
	 */
	public void paint(Graphics g) {

		backG = master.getOffScreenGraphics();
		backG.drawImage(DudelnImg[0], 0, 0, this);

		if (phase != -1)
			backG.drawImage(DudelnImg[11], 386, 124, this);
		backG.setFont(fontNamen);
		for (int i = 0; i < anzSpieler; i++) {
			if (spielerName[i].length() > 0) {
				backG.setColor(col[i]);
				if (!phaseDone[i])
					backG.drawString("*", 477 - i * 2, 142 + i * 13);
				drawClippedString(backG, spielerName[i], 485 - i * 2, 142 + i * 13, 95, 13); // Spieler da ?
				drawClippedString(backG, "" + spielerPunkte[i], 580 - i * 2, 142 + i * 13, 20, 13); // Spieler da ?
			}
		}
		backG.setFont(fontText);
		backG.setColor(Color.yellow);
		if (phase == 0)
			backG.drawString(localStrings[0], 400, 20);
		if (phase == 1)
			backG.drawString(localStrings[1], 400, 20);
		if (phase == 2)
			backG.drawString(localStrings[2], 400, 20);
		backG.setColor(Color.black);
		drawText(backG, Frage, myDeriveFont(fontText, 10), 10, 400, 30, 200, 55);
		if (phase == 0 && iAmId != -1) { // in Eingabephase
			backG.drawImage(DudelnImg[2], 70, 70, this);
			backG.setColor(Color.black);
			backG.setFont(fontQuestion);
			drawText(backG, Frage, myDeriveFont(fontQuestion, 16), 16, 100, 100, 190, 95);
			tr.setGraphics(backG);
			tr.paint();
		}
		if (phase == 0 || phase == 1) { // Countdown
			backG.setFont(fontQuestionSmaller);
			backG.setColor(Color.white);
			// Moves two-digit counts 4 pixels left.
			int dx = remaining > 9 ? 4 : 0;
			backG.drawString("" + (remaining >= 0 ? remaining : 0), 410 - dx, 210);
			// Picks the clock frame from elapsed time; with duration 60 and remaining 30, 30*7/60
			// = 3 selects image 7, and overrun past 6 is capped.
			int ndx = (duration - remaining) * 7 / duration;
			if (ndx > 6)
				ndx = 6;
			backG.drawImage(DudelnImg[4 + ndx], 386, 124, this);
		}
		if (phase == 1 || phase == 2) { // in Auswahl- und Ergebnisphase
			backG.setFont(fontAnswer);
			int i, y, j = 0;
			int x;

			for (i = 0; i < Antworten.length; i++) {
				if (Antworten[i] == null || Antworten[i].length() == 0) // Kästchen ?
					continue;
				// Boxes are drawn a third of answerHeight above the row position used in
				// mouseDown.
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
				drawText(backG, Antworten[i], myDeriveFont(fontAnswer, 9), 9, x + 10, y + 15, answerWidth, 40); // Antworttext
				j++;
			}
		}
		if (phase == 2) {
			int i, y, j = 0;
			int x;

			for (i = 0; i < Antworten.length; i++) {
				if (Antworten[i] == null || Antworten[i].length() == 0) // Kästchen ?
					continue;
				// Each seat k that chose answer i gets its marker, stacked leftward from the box's
				// right edge 22 pixels apart.
				y = (j + 1) * answerYOffset + j * answerHeight + answerHeight / 6;
				x = answerX0 + (j & 1) * answerXOffset;
				j++;
				int cnt = 0;
				for (int k = 0; k < anzSpieler; k++) {
					if (Wahl[k] == i) {
						cnt++;
						backG.drawImage(DudelnImg[12 + k], x + answerWidth - cnt * 22 + 8, y, this);
					}
				}
			}
			// The OK button shows only to a seated player who has not confirmed yet.
			if (!localok && iAmId != -1)
				backG.drawImage(DudelnImg[3], SendOkRect.x, SendOkRect.y, this);
		}
		master.drawRest(g);
	}
}
