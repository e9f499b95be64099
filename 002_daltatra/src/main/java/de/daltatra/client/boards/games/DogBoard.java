/*
 * Client-side view of a four-colour board game played with cards. It receives game state from a
 * server and draws the board, hands and pieces, scaled from a layout 1220 units wide. Mouse clicks
 * and drags become encoded actions sent back. getNioData queues incoming vectors in history; run
 * dequeues one snapshot at a time, and only while no animation plays, so a flight always finishes
 * before the next state appears. getBoard fills the shared fields that paint and the mouse
 * handlers read, and paint queues pieces and cards as GraphObject entries, sorts them by depth and
 * draws them onto the master's offscreen buffer.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;
import de.IntVector;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.FilteredImageSource;
import java.util.Collections;
import java.util.Vector;

public class DogBoard extends LocalPanel implements ClientPanel, Runnable {
	Graphics backG;
	Font fontDefault, fontSmall, fontSmaller;
	String[] spielerName = { "", "", "", "", "", "" };
	/**
	 * Packed 0xRRGGBB player colours; initPics turns the first four into spCol and uses all six to
	 * tint piece images.
	 */
	int[] colSp = { 0x40F040, 0xFFFF40, 0xF04040, 0x4040F0, 0, 0 };
	int[] colSpBrighter = { 0xA0F0A0, 0xFFFFC0, 0xF0A0A0, 0xA0A0F0, 0, 0 };
	Color[] spCol = new Color[6];

	boolean iAmPlaying = false;
	int anzSpieler = 0;
	int iAmId = -1;
	int ceX, ceY;
	int dragTyp;
	/**
	 * Width of the joker fan in reference units: run grows it by 12 per tick from 0 up to 84, and
	 * -1 stops the growth.
	 */
	int jokerMove = 0;

	String errorText = "";
	int errorX = 200;
	int errorY = 200;
	int errorW, errorH;
	/**
	 * -1 means no error bubble; otherwise it is the bubble's age, raised by 5 per tick until it
	 * reaches 256 and is reset to -1, about 52 ticks.
	 */
	int errorAge = -1;
	int currentPlayer = -1;
	int phase = 0;
	/**
	 * When not -1, a click on a played figure in phase 1 sends action 3 instead of starting a card
	 * selection.
	 */
	int sieben = -1;
	int runde = 0;
	int aufspieler = 0;
	int anzahlStiche = 1;
	int pix2, spacing;
	int oldSize = 0;
	boolean scaling;

	/**
	 * Queue of state or animation vectors filled by getNioData and drained one element at a time
	 * by run.
	 */
	Vector history = new Vector();
	boolean rep = false;

	/**
	 * 0 is idle, 2 means getBoard has just received an animation array, and 1 means the flights
	 * are playing; it is read from paint and the event handlers as well as from run.
	 */
	volatile int animation = 0;

	/**
	 * dogOrgImg holds the images as loaded and dogImg the copies scaled to the current width; a
	 * card of value v is drawn from index v + 1, because index 0 is the background and index 1 the
	 * piece image.
	 */
	Image[] dogImg, dogOrgImg, popImg;
	/**
	 * Tinted images for six colours: 0-5 are normal pieces, 6-11 brighter highlight pieces and
	 * 12-17 the dog image.
	 */
	Image[] popOrgImg = new Image[18];
	int curCard;
	int curFig;
	int ablageStapel;
	int handSize;
	int rundenStarter;

	/**
	 * figuren[player][figure] holds a field number in that player's own frame, which convertPos
	 * turns into a board index.
	 */
	int[][] figuren = new int[4][4];
	/**
	 * Index of the figure set each player moves; every figure lookup for the current player goes
	 * through figuren[playingFor[currentPlayer]].
	 */
	int[] playingFor = { 0, 1, 2, 3, 4, 5, 6 };

	IntVector hand = new IntVector();
	IntVector possibleTargets = new IntVector();
	/**
	 * Card values a joker may stand for; the open joker fan shows one card per entry.
	 */
	byte[] possibleJoker;
	// x, y per field: 64 track fields, then 8 fields per player
	int[] figPos = new int[] { 439, 672,

    399, 650, 358, 626, 318, 601, 277, 577,

    314, 551, 350, 524, 387, 498, 423, 472,

    419, 435, 419, 399, 415, 362, 409, 328,

    368, 303, 328, 279, 289, 255, 249, 231,

    287, 206, 324, 180, 360, 151, 397, 125,

    435, 149, 476, 174, 516, 198, 555, 222,

    612, 220, 666, 218, 721, 216, 776, 214,

    812, 188, 849, 162, 885, 135, 922, 109,

    962, 133, 1003, 158, 1043, 182, 1082, 206,

    1045, 233, 1009, 257, 972, 283, 936, 312,

    940, 348, 942, 383, 946, 419, 948, 455,

    988, 480, 1029, 504, 1068, 526, 1108, 551,

    1072, 577, 1035, 603, 999, 630, 962, 656,

    922, 632, 881, 610, 841, 585, 802, 563,

    745, 563, 691, 565, 634, 567, 585, 569,

    547, 593, 510, 622, 476, 646,

    718, 696, 662, 696, 611, 696, 556, 696,

    434, 611, 431, 575, 467, 549, 503, 522,

    225, 418, 223, 381, 221, 345, 219, 311,

    349, 230, 405, 227, 445, 252, 484, 277,

    646, 94, 701, 94, 754, 94, 807, 94, 928, 175, 931, 212, 894, 239, 858, 266,

    1136, 372, 1138, 407, 1141, 442, 1143, 476,

    1010, 558, 956, 559, 915, 536, 876, 511, };

	long lastMove = 0;
	int bubbleInfo = 0;
	boolean painted = false;
	boolean noResponse = false;

	int animSleep = 50;
	int animLength = 16;
	/**
	 * Delay in ticks between the starts of consecutive flights, which is 4 when animLength is 16.
	 */
	int animDelta = animLength / 4;
	int jpx, jpy, jpvx, jpvy, jpc;

	/**
	 * Vertical lift per animation step, indexed 0..16 by rjpc * 16 / animLength; it rises to 14 at
	 * mid-flight and falls back to 0.
	 */
	int[] jiy = { 0, 4, 6, 8, 10, 12, 13, 14, 14, 14, 13, 12, 10, 8, 6, 4, 0, 0, 0,
			0 };
	int[] jishrink = { 255, 240, 220, 200, 180, 160, 140, 120, 100, 80, 60, 40,
			40, 40, 40, 40, 40, 40, 40 };

	/**
	 * Five ints per flight: object, source kind, source index, target kind and target index, as
	 * unpacked in run.
	 */
	int[] animationArr;
	int[] flying;
	/**
	 * fsP1 keeps each flight's raw target index and fsP2 its raw source index.
	 */
	int[] fsP1, fsP2;

	Point[] fp, fpt;

	int feldLaenge = 64;
	int mx = 0, my = 0, sx = 0, sy = 0;
	boolean showBlock = true;
	/**
	 * Drag preview width in reference units; run moves it by 10 per tick toward dragCardSizeWish,
	 * which is 80 normally and 40 while the pointer is over a figure.
	 */
	int dragCardSize = 80;
	int dragCardSizeWish = 80;
	int highlight = -1;
	boolean inputMode = false;
	/**
	 * Hand row whose joker fan is open, or -1.
	 */
	int openDrop = -1;
	/**
	 * Either -1, or the selected hand row in the low 4 bits with the chosen joker alternative from
	 * bit 4 up.
	 */
	int selCard = -1;
	int tradeCard = -1;

	/**
	 * GraphObject entries queued by drawObj during one paint and cleared at the start of the next.
	 */
	Vector objects = new Vector();

	/**
	 * x, y pairs in reference units, one pair per player, where the empty-hand image is drawn.
	 */
	int[] noMores = { 599, 570, 162, 332, 568, 42, 993, 306 };
	/**
	 * x, y pairs in reference units, one pair per player, for the round-starter flag drawn in
	 * phase 5.
	 */
	int[] flags = { 757, 503, 270, 216, 576, -62, 1045, 192 };

	/**
	 * Vertical offset of the scrolling dog strip at the left edge, advanced by run.
	 */
	int scroller;
	int colSel = -1;

	/**
	 * Loads the images through MediaTracker ID 5 and waits on it, then builds tinted piece and dog
	 * variants for each of six colours and waits on those too, before scaling everything.
	 */
	public void initPics() {
		for (int p = 0; p < 4; p++)
			spCol[p] = new Color((colSp[p] >> 16) & 255,
					(colSp[p] >> 8) & 255, (colSp[p] >> 0) & 255);

		String[] imgs = { "bg.jpg", "fig.png", "1.jpg", "2.jpg", "3.jpg",
				"4.jpg", "5.jpg", "6.jpg", "7.jpg", "8.jpg", "9.jpg", "10.jpg",
				"11.jpg", "12.jpg", "13.jpg", "14.jpg", "shadow.png",
				"trade.png", "nomore.png", "flag.png", "dog.jpg", "tatze.png",
				"fahne.png", "hand.png" };

		MediaTracker m = new MediaTracker(this);
		dogOrgImg = new Image[imgs.length];

		for (int i = 0; i < imgs.length; i++) {
			dogOrgImg[i] = getImageLocal(imgs[i]);
			m.addImage(dogOrgImg[i], 5);
		}

		try {
			m.checkID(5, true);
			m.waitForID(5);
		} catch (Exception e) {
		}

		for (int i = 0; i < 6; i++) {
			ImageColorFilter colFil = new ImageColorFilter(colSp[i], false);
			colFil.setLevel(240);
			popOrgImg[i] = createImage(new FilteredImageSource(dogOrgImg[1]
					.getSource(), colFil));
			popOrgImg[i + 6] = createImage(new FilteredImageSource(
					dogOrgImg[1].getSource(), new ImageColorFilter(
							colSpBrighter[i], false)));
			popOrgImg[i + 12] = createImage(new FilteredImageSource(
					dogOrgImg[20].getSource(), colFil));
			m.addImage(popOrgImg[i], 5);
			m.addImage(popOrgImg[i + 6], 5);
			m.addImage(popOrgImg[i + 12], 5);
		}

		try {
			m.checkID(5, true);
			m.waitForID(5);
		} catch (Exception e) {
		}

		// Resetting oldSize forces scalePics to rebuild even when the width has not changed.
		oldSize = 0;
		scalePics();
	}

	/**
	 * Rebuilds the scaled images and fonts only when the width differs from the last build; the
	 * scale is width / 1220, so at 610 pixels every image is halved. spacing and pix2 use long
	 * arithmetic for their products.
	 */
	public synchronized void scalePics() {
		if (oldSize == myWidth())
			return;
		double scale = (double) myWidth() / (double) 1220;

		spacing = ((int) (12L * (long) myWidth() / (long) 1220));
		pix2 = ((int) (4L * (long) myWidth() / (long) 1220));

		dogImg = new Image[dogOrgImg.length];
		for (int i = 0; i < dogOrgImg.length; i++) {
			dogImg[i] = getScaledInstance(dogOrgImg[i], scale);
		}

		popImg = new Image[popOrgImg.length];
		for (int i = 0; i < popOrgImg.length; i++) {
			popImg[i] = getScaledInstance(popOrgImg[i], scale);
		}

		fontDefault = getFontLocal("defaultFont", scale);
		fontSmall = getFontLocal("smallFont", scale);
		fontSmaller = getFontLocal("smallerFont", scale);

		oldSize = myWidth();
		scaling = false;
	}

	/**
	 * Converts a reference coordinate to pixels by integer scaling: at width 915, co(130) = 130 *
	 * 915 / 1220 = 97. rco is the inverse and truncates too, so rco(97) gives 129.
	 */
	public int co(int co) {
		return ((co * myWidth()) / 1220);
	}

	public int rco(int co) {
		return ((co * 1220) / myWidth());
	}

	/**
	 * Only mode 0 is reported as supported.
	 */
	public boolean hasMode(int mo) {
		if (mo == 0)
			return true;
		return false;
	}

	/**
	 * Switching to this board re-runs init with an empty argument.
	 */
	public void changeBoard(BaseBoard old) {
		init("");
	}

	String[] localStrings;

	/**
	 * Loads the strings, sets the fonts for the current width, loads and scales the images, and
	 * returns the result of loading the six sounds that playSound addresses by index 0 to 5.
	 */
	protected boolean localInit() {

		localStrings = getStringsLocal("t", 5);

		double scale = (double) myWidth() / (double) 1220;
		fontDefault = getFontLocal("defaultFont", scale);
		fontSmall = getFontLocal("smallFont", scale);
		fontSmaller = getFontLocal("smallerFont", scale);

		initPics();

		return getSoundPack(null, new String[] { "sucker2.wav", "pop4.wav",
				"eek.wav", "rubstamp.wav", "heaven.wav", "ominous.wav" });
	}

	/**
	 * A vector of more than three elements is a full state snapshot read in a fixed order.
	 * Anything shorter carries only an animation array in element 0, and setting animation to 2
	 * hands that array to run, which builds the flights.
	 */
	public void getBoard(Vect v) {
		if (v.size() > 3) {
			int c = 0;
			anzSpieler = (Integer) v.elementAt(c++);
			iAmId = (Integer) v.elementAt(c++);
			currentPlayer = (Integer) v.elementAt(c++);

			if (iAmId > -1 && currentPlayer == iAmId)
				iAmPlaying = true;
			else
				iAmPlaying = false;

			phase = (Integer) v.elementAt(c++);
			sieben = (Integer) v.elementAt(c++);
			curCard = (Integer) v.elementAt(c++);
			rundenStarter = (Integer) v.elementAt(c++);
			ablageStapel = (Integer) v.elementAt(c++); // ablage, ablageSize,
														// stackSize
			handSize = (Integer) v.elementAt(c++); // 3 bits per player, flags from bit 20
			figuren = (int[][]) v.elementAt(c++);

			playingFor = (int[]) v.elementAt(c++);
			possibleJoker = (byte[]) v.elementAt(c++);
			possibleTargets = (IntVector) v.elementAt(c++);
			hand = (IntVector) v.elementAt(c++);

			// Outside phase 5 any marked trade card is forgotten; the hover highlight is cleared
			// on every snapshot.
			if (phase != 5)
				tradeCard = -1;
			highlight = -1;

		} else {
			animationArr = (int[]) v.elementAt(0);
			animation = 2;
		}
		repaint();

	}

	/**
	 * Each tick starts with handleNioData(animSleep). It then ages the error bubble, scrolls the
	 * left strip, dequeues state, steps the flight animation and eases the drag card and joker
	 * fan, and finally repaints either everything or only the left strip.
	 */
	public void run() {
		boolean rep = true;
		boolean repLeft = false;

		while (!quit) {
			handleNioData(animSleep);

			if (errorAge > -1) {
				errorAge += 5;
				if (errorAge >= 256)
					errorAge = -1;
				errorY--;
				if (rnd(2) == 1)
					errorX--;
				else
					errorX++;
				rep = true;
			}

			if (iAmPlaying || (iAmId > -1 && phase == 5)) {
				if (phase == 5) {
					scroller -= 2;
					if (scroller < 0)
						scroller += popImg[iAmId + 12].getHeight(null);
				} else
					scroller+=2;
				repLeft = true;
			}

			if (history.size() == 0)
				noResponse = false;

			// A new snapshot is taken only after the previous animation has ended, so moves queue
			// up behind a running flight.
			if (animation == 0 && history != null && history.size() > 0) {
				getBoard((Vect) history.elementAt(0));
				history.removeElementAt(0);
				rep = true;

				// For kind 2 the index is a packed piece position that convertPosAnim unpacks;
				// other kinds pass the index to getPosition unchanged.
				if (animation == 2 && animationArr != null
						&& animationArr.length > 0) {
					flying = new int[animationArr.length / 5];
					fsP1 = new int[animationArr.length / 5];
					fsP2 = new int[animationArr.length / 5];
					fp = new Point[flying.length];
					fpt = new Point[flying.length];
					for (int i = 0; i < flying.length; i++) {
						flying[i] = animationArr[i * 5];
						fsP1[i] = animationArr[i * 5 + 4];
						fsP2[i] = animationArr[i * 5 + 2];
						fp[i] = getPosition(animationArr[i * 5 + 1],
								animationArr[i * 5 + 1] == 2 ? convertPosAnim(animationArr[i * 5 + 2])
										: animationArr[i * 5 + 2]);
						fpt[i] = getPosition(animationArr[i * 5 + 3],
								animationArr[i * 5 + 3] == 2 ? convertPosAnim(animationArr[i * 5 + 4])
										: animationArr[i * 5 + 4]);
					}
					jpc = 0;
					animation = 1;
				} else {
					// An animation vector with no flights drops back to idle at once.
					animation = 0;
					rep = false;
				}
			}

			if (animation == 1) {

				// Flight k starts at tick k * animDelta. A piece (objects 0-6) plays sound 2 there
				// if its target's low byte is below 4, which is a negative field after
				// convertPosAnim, and sound 0 otherwise; cards 10-24 play sound 3 outside phase 5.
				int pcNow = jpc;

				if (pcNow % animDelta == 0 && pcNow / animDelta < flying.length) {
					int obj = flying[pcNow / animDelta];
					if (obj >= 0 && obj < 7) {
						if ((fsP1[pcNow / animDelta] & 255) < 4)
							playSound(2);
						else
							playSound(0);
					}
					if (obj >= 10 && obj <= 24 && phase != 5)
						playSound(3);
				}
				jpc++;

				// Flight k lands at tick animLength + k * animDelta, where its end sound plays.
				if (jpc >= animLength) {
					int elapsed = (jpc - animLength);
					if (elapsed % animDelta == 0) { // end sound
						int obj = flying[elapsed / animDelta];
						if (obj >= 0 && obj < 7) {
							// A target low byte of at least feldLaenge + 4 means the piece lands
							// past the track's last field.
							if ((fsP1[elapsed / animDelta] & 255) >= feldLaenge + 4)
								playSound(4);
							else
								playSound(1);
						}
					}
				}

				// The last flight lands at animLength + (n - 1) * animDelta: with three flights,
				// tick 16 + 2 * 4 = 24 ends the animation.
				if (jpc == animLength + (flying.length - 1) * animDelta) {
					animation = 0;
					rep = false;
				}
			}

			// The joker fan opens from 0 to 84 in seven steps of 12.
			if (jokerMove < 84 && jokerMove != -1) {
				jokerMove += 12;
				rep = true;
			}
			if (dragCardSize < dragCardSizeWish) {
				dragCardSize += 10;
				rep = true;
			}
			if (dragCardSize > dragCardSizeWish) {
				dragCardSize -= 10;
				rep = true;
			}

			if (rep || animation > 0) {
				rep = false;
				repLeft = false;
				repaint();
			}

			// When nothing else changed, only the left strip, co(100) by co(784), is redrawn for
			// the scroller.
			if (repLeft) {
				repaint(0, 0, co(100), co(784));
			}

			if (System.currentTimeMillis() - lastMove > 500 && bubbleInfo > -1) {
			}
		}
	}

	/**
	 * Codes 700 and 703 both queue the vector for run. Code 702 carries six player names. Code 704
	 * shows an error text at the last mouse position and plays sound 3.
	 */
	public void getNioData(int typ, Data dat) {
		int c = 0;
		switch (typ) {
		case 700:
			history.addElement(dat.v);
			break;
		case 702:
			for (int i = 0; i < 6; i++)
				spielerName[i] = (String) dat.v.elementAt(c++);
			repaint();
			break; // player names
		case 703:
			history.addElement(dat.v);
			break;
		case 704:
			playSound(3);
			errorText = (String) dat.v.elementAt(0);
			errorAge = 0;
			errorX = sx;
			errorY = sy;
			repaint();
			break; // error
		}
	}

	/**
	 * Maps a player's own field number to a board index into figPos. Track fields rotate by 16 per
	 * player: player 2, field 10 gives (32 + 10) % 64 = 42. Fields -1..-4 map to that player's
	 * first four extra slots: player 1, field -1 gives 64 + 8 + 1 - 1 = 72. Fields from 64 up
	 * follow after those: player 1, field 64 gives 64 + 4 + 8 = 76.
	 */
	public int convertPos(int sp, int feld) {
		if (feld >= 0 && feld < feldLaenge) {
			return (sp * 16 + feld) % feldLaenge;
		} else if (feld < 0) {
			return feldLaenge + sp * 8 - feld - 1;
		} else if (feld >= feldLaenge) {
			return (feldLaenge + 4 + sp * 8 + (feld - feldLaenge));
		}
		return 0;
	}

	/**
	 * Unpacks a position with the player in bits 8-10 and the field in the low byte, offset by 4:
	 * 0x0203 gives player 2, field -1, index 80.
	 */
	public int convertPosAnim(int w) {
		return convertPos((w >> 8) & 7, (w & 255) - 4);
	}

	/**
	 * master.to.mouseDrag handles the drag first, and when it returns true only a repaint follows.
	 * While a card is selected in phase 1, hovering within co(30) of a played figure shrinks the
	 * preview to 40 and highlights that field. The test compares squared distances, and the last
	 * matching figure wins.
	 */
	public boolean mouseDrag(Event ev, int dx, int dy) {

		if (master.to.mouseDrag(dx, dy)) {
			repaint();
			return true;
		}
		// Drag coordinates are clamped to the panel only while dragTyp is positive.
		if (dragTyp > 0 && dx > myWidth())
			dx = myWidth();
		if (dragTyp > 0 && dy > myHeight())
			dy = myHeight();
		if (dragTyp > 0 && dx < 0)
			dx = 0;
		if (dragTyp > 0 && dy < 0)
			dy = 0;

		if (phase == 1 && iAmPlaying && selCard > -1) {
			mx = dx;
			my = dy;
			dragCardSizeWish = 80;
			highlight = -1;
			for (int i = 0; i < 4; i++) {
				Point wh = getPosition(2, convertPos(
						playingFor[currentPlayer],
						figuren[playingFor[currentPlayer]][i]));
				int vx = (mx - wh.x);
				int vy = (my - wh.y);
				if (vx * vx + vy * vy < co(30) * co(30)) {
					dragCardSizeWish = 40;
					highlight = convertPos(playingFor[currentPlayer],
							figuren[playingFor[currentPlayer]][i]);
				}
			}
			repaint();
			return false;
		}
		return false;
	}

	/**
	 * Records the pointer for placing error bubbles and closes the joker fan once the pointer
	 * leaves its 130-unit row.
	 */
	public boolean mouseMove(Event e, int x, int y) {
		boolean rep = false;

		sx = x;
		sy = y;

		if (inputMode)
			repaint();

		if (openDrop > -1
				&& (y < co(openDrop * 130) || y > co(openDrop * 130 + 130))) {
			openDrop = -1;
			repaint();
		}

		if (animation == 0 && history.size() == 0 && rep)
			repaint();

		return false;
	}

	/**
	 * Releasing a selected card on a figure sends action 1 with the selection in the low bits and
	 * the figure number from bit 8: selCard 3 dropped on figure 2 sends act 0x203. The selection
	 * is cleared on every release.
	 */
	public boolean mouseUp(Event ev, int x, int y) {
		dragTyp = 0;

		if (selCard > -1) {
			for (int i = 0; i < 4; i++) {
				Point wh = getPosition(2, convertPos(
						playingFor[currentPlayer],
						figuren[playingFor[currentPlayer]][i]));
				int vx = (x - wh.x);
				int vy = (y - wh.y);
				if (vx * vx + vy * vy < co(30) * co(30)) {
					System.err.println("HIIIIT DROP: " + i + ", "
							+ figuren[playingFor[currentPlayer]][i]);
					sendAction(1, selCard | (i << 8));
				}
			}
			selCard = -1;
			repaint();
			return false;
		}

		return false;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}

		// In input mode a click only prints its position in reference units.
		if (inputMode) {
			System.out.println(rco(x) + "," + rco(y));
			return true;
		}

		dragCardSize = 80;
		dragCardSizeWish = 80;

		// In phase 5 the clicked row, y / co(130), marks the trade card and is sent as action 5;
		// at width 1220 a click at y 300 picks row 2.
		if (phase == 5) {
			int selCardY = y / co(130);
			if (selCardY < hand.size()) {
				tradeCard = selCardY;
				sendAction(5, selCardY);
				repaint();
			}
		}

		// While sieben is set, clicking a played figure sends action 3 with the figure number from
		// bit 8.
		if (phase == 1 && iAmPlaying && sieben > -1) {
			for (int i = 0; i < 4; i++) {
				Point wh = getPosition(2, convertPos(
						playingFor[currentPlayer],
						figuren[playingFor[currentPlayer]][i]));
				int vx = (x - wh.x);
				int vy = (y - wh.y);
				if (vx * vx + vy * vy < co(30) * co(30)) {
					System.err.println("HIIIIT DROP: " + i + ", "
							+ figuren[playingFor[currentPlayer]][i]);
					sendAction(3, (i << 8));
				}
			}
		}

		if (phase == 1 && iAmPlaying && sieben == -1) {
			selCard = -1;
			int selCardY = y / co(130);
			int selCardX = x / co(84);

			// A click in the first column on a card opens the fan if the card is a joker (value
			// 14) and selects it otherwise. With the fan open, the clicked column picks the
			// alternative, which is stored from bit 4 of selCard.
			if (openDrop == -1 && selCardX == 0 && selCardY < hand.size()) {
				if (hand.elementAt(selCardY) == 14) {
					openDrop = selCardY;
					jokerMove = 0;
					repaint();
				} else
					selCard = selCardY;
			} else if (openDrop != -1 && selCardX < possibleJoker.length) {
				selCard = openDrop | (selCardX << 4);
				jokerMove = -1;
				openDrop = -1;
			}
		}

		// In phase 2, clicking a marked target sends that target's index in possibleTargets as
		// action 2.
		if (phase == 2 && iAmPlaying)
			for (int i = 0; i < possibleTargets.size(); i++) {
				Point wh = getPosition(2, convertPos(
						playingFor[currentPlayer], possibleTargets.elementAt(i)));
				int vx = (x - wh.x);
				int vy = (y - wh.y);
				if (vx * vx + vy * vy < co(30) * co(30)) {
					System.err.println("HIIIIT: " + i);
					sendAction(2, i);
				}
			}

		return false;
	}

	/**
	 * Packs the action type from bit 27 up and the argument below it: power 1 with act 0x203 gives
	 * 0x08000203, sent in a 700 message.
	 */
	public synchronized void sendAction(int power, int act) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer((power << 27) | act));
		master.sendDataObject(dat);
	}

	public void paint(Graphics g) {
		int le, wi;

		// While scaling or after a width change, a loading text is drawn. paint returns early only
		// if the width already matches oldSize; otherwise it scales here and carries on.
		if (scaling || oldSize != myWidth()) {
			Graphics gl = master.getOffScreenGraphics();
			gl.setColor(Color.black);
			gl.fillRect(0, 0, myWidth(), myHeight());
			gl.setColor(Color.white);
			FontMetrics fm = gl.getFontMetrics(fontDefault);

			gl.drawString(localStrings[0], myWidth() / 2
					- fm.stringWidth(localStrings[0]) / 2, myHeight() / 2);

			master.drawRest(g);
			if (oldSize == myWidth())
				return;
		}

		scaling = true;
		scalePics();
		scaling = false;

		// Objects from the previous frame are dropped before this frame queues new ones.
		objects.removeAllElements();

		backG = master.getOffScreenGraphics();

		Graphics2D gu = (Graphics2D) backG;
		gu.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		backG.setFont(fontDefault);

		backG.drawImage(dogImg[0], 0, 0, null);

		if (iAmId > -1) {

			for (int i = 0; i < 4; i++) {
				int hi = popImg[iAmId + 12].getHeight(null);
				backG.drawImage(popImg[iAmId + 12], co(102)
						- popImg[iAmId + 12].getWidth(null),
						hi * i - scroller % hi, null);
			}
		}

		// ablageStapel packs the top card in bits 0-7, the discard count in bits 8-15 and the
		// stack count in bits 16-23.
		int topCard = (ablageStapel & 255);
		int stackSize = ((ablageStapel >> 16) & 255);
		int dropSize = ((ablageStapel >> 8) & 255);

		if (topCard > 0)
			backG.drawImage(dogImg[topCard + 1], co(610), co(330), null);

		drawBorderdString(backG, new Color(0xA9A9AA), Color.black,
				stackSize + "", co(762) - backG.getFontMetrics().stringWidth(stackSize + "") / 2, co(402));
		drawBorderdString(backG, new Color(0x4E96C2), Color.black,
				dropSize + "", co(560) - backG.getFontMetrics().stringWidth(dropSize + "") / 2, co(402));

		// Each player gets an equal share of the 1118 reference units to the right of the strip.
		// Bit 20 + i of handSize puts a star before the name, and bits 3i..3i+2 hold the hand
		// count.
		for (int i = 0; i < anzSpieler; i++) {
			le = 102;
			wi = 1220 - le;
			int sx = co(le + (wi * i) / anzSpieler);
			int rx = co(wi / anzSpieler);
			String str = ((handSize >> (20 + i)) & 1) == 1 ? "*" : "";
			str += spielerName[i];

			int strw = backG.getFontMetrics().stringWidth(str);

			backG.setColor(spCol[i].darker());
			backG.fillRect(co(le + (wi * i) / anzSpieler), co(750), co(wi
					/ anzSpieler), co(40));

			// The paw is placed left of the centred name and at least co(30) in for the round
			// starter, whose flag is drawn at the segment's left edge. Each icon takes 30 units
			// from the name's width.
			int tatzW = rx / 2 - strw / 2 - dogImg[21].getWidth(null) - co(2);
			if (tatzW < 0)
				tatzW = 0;

			if (i == rundenStarter && tatzW < co(30))
				tatzW = co(30);

			if (i == currentPlayer) {
				backG.drawImage(dogImg[21], sx + tatzW, co(750), null);
				tatzW += dogImg[21].getWidth(null);
			}
			backG.drawImage(dogImg[23], sx + rx - dogImg[23].getWidth(null), co(722),
					null);

			backG.setColor(Color.black);
			int lenSub = (i == rundenStarter ? 30 : 0)
					+ (i == currentPlayer ? 30 : 0);
			drawSizedBorderdString(backG, Color.white, Color.black, str,
					sx + tatzW, co(774), rx - co(40+lenSub));

			if (i == rundenStarter)
				backG.drawImage(dogImg[22], sx, co(726), null);

			backG.setColor(Color.black);
			backG.drawString(((handSize >> (i * 3)) & 7) + "", sx + rx - co(28)
					- backG.getFontMetrics().stringWidth(((handSize >> (i * 3)) & 7) + "") / 2,
					co(764));
		}

		// Possible targets are marked. When sieben is set but there are no targets, every played
		// figure with a field above -1 is marked instead.
		if (iAmPlaying) {
			for (int i = 0; i < possibleTargets.size(); i++) {
				drawLocatedObj(backG, 8, 2, convertPos(
						playingFor[currentPlayer], possibleTargets.elementAt(i)));
			}

			if (sieben > -1 && possibleTargets.size() == 0) {
				for (int i = 0; i < 4; i++)
					if (figuren[playingFor[currentPlayer]][i] > -1)
						drawLocatedObj(backG, 8, 2,
								convertPos(playingFor[currentPlayer],
										figuren[playingFor[currentPlayer]][i]));
			}
			backG.setColor(Color.white);
		}

		for (int sp = 0; sp < 4; sp++) {
			for (int i = 0; i < 4; i++)
				drawLocatedObj(backG, sp, 2, convertPos(sp, figuren[sp][i]));
		}

		// Flight i starts i * animDelta ticks after jpc 0, moves linearly and is lifted by jiy; at
		// rjpc 8 of 16 the lift is jiy[8] = 14.
		if (animation == 1 && flying != null) {
			for (int i = 0; i < flying.length; i++) {
				int vx = fpt[i].x - fp[i].x;
				int vy = fpt[i].y - fp[i].y;

				int rjpc = jpc - i * animDelta;
				if (rjpc > animLength)
					rjpc = animLength;

				if (rjpc >= 0 && rjpc <= animLength)
					drawObj(backG, flying[i], fp[i].x + (vx * rjpc)
							/ animLength, fp[i].y + (vy * rjpc)
							/ animLength, jiy[(rjpc * 16) / animLength]);

			}
		}

		// All queued pieces and cards are drawn here in depth order; the hand, drag preview and
		// error bubble go on top afterwards.
		drawAllObjects(backG);

		for (int i = 0; i < anzSpieler; i++) {
			if (((handSize >> (i * 3)) & 7) == 0)
				backG.drawImage(dogImg[18], co(noMores[i * 2]), co(noMores[i * 2 + 1]),
						null);
			if (i == rundenStarter && phase == 5)
				backG.drawImage(dogImg[19], co(flags[i * 2]), co(flags[i * 2 + 1]), null);
		}

		Composite bo = null;

		if (iAmId > -1) {
			for (int i = 0; i < hand.size(); i++) {
				le = 10;

				// The selected row is drawn half transparent while its copy follows the pointer.
				if (i == (selCard & 7)) {
					bo = gu.getComposite();
					gu.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.5f));
				}

				backG.drawImage(dogImg[(hand.elementAt(i) + 1)], 2 + co(le), 2 + i * co(130),
						null);
				if (i == (selCard & 7))
					gu.setComposite(bo);

				if (i == tradeCard)
					backG.drawImage(dogImg[17], co(60 + le), 2 + co(10) + i * co(130), null);
				// The open joker fan lays the alternatives out jokerMove units apart, each with a
				// shadow.
				if (openDrop == i) {
					getPosition(3, i);
					for (int j = 0; j < possibleJoker.length; j++) {
						drawShadow(backG, 2 + j * co(jokerMove) + co(4 + le), 2 + i * co(130)
								- co(4), co(80), co(130));
						backG.drawImage(dogImg[(possibleJoker[j] + 1)], 2 + j
								* co(jokerMove) + co(le), 2 + i * co(130), null);
					}
				}
			}
		}

		// A joker selection draws the chosen alternative, possibleJoker[selCard >> 4], at the
		// pointer, sized by dragCardSize.
		if (selCard > -1) {
			int toDrawSelCard = (hand.elementAt(selCard & 15) == 14) ? possibleJoker[selCard >> 4]
					: hand.elementAt(selCard);

			bo = gu.getComposite();
			gu.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.5f));
			backG.drawImage(dogImg[(toDrawSelCard + 1)], mx - co(dragCardSize / 2), my
					- co(130 * dragCardSize / 160), co(dragCardSize),
					co(130 * dragCardSize / 80), null);
			gu.setComposite(bo);
		}

		if (errorAge > -1)
			drawError(backG);

		if (inputMode) {
			drawTheObj(backG, 8, sx, sy, 0);
		}

		master.drawRest(g);

	}

	/**
	 * The box and the two text layers fade with errorAge from alphas 100, 160 and 255, each
	 * clamped at 0: at age 120 they are 0, 40 and 135. The black copy sits co(2) right of the red
	 * one as a shadow.
	 */
	public void drawError(Graphics g) {

		String str = errorText;
		g.setFont(fontDefault);
		int strW = g.getFontMetrics().stringWidth(str);

		int ti = errorAge;
		int h1 = 100 - ti < 0 ? 0 : 100 - ti;
		int h2 = 160 - ti < 0 ? 0 : 160 - ti;
		int h3 = 255 - ti < 0 ? 0 : 255 - ti;

		g.setColor(new Color(255, 0, 0, h1));

		errorW = strW + co(8);
		errorH = co(24);
		g.fillRect(errorX - errorW / 2, errorY, errorW, errorH);
		g.setColor(new Color(0, 0, 0, h2));
		g.drawString(errorText, errorX + co(6) - errorW / 2, errorY + co(18));
		g.setColor(new Color(255, 0, 0, h3));
		g.drawString(errorText, errorX + co(4) - errorW / 2, errorY + co(18));
	}

	/*
	 * Drawings
	 */

	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2) {
		drawLocatedObj(g, obj, pos1, pos2, 0, 0, 0);
	}

	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
		drawLocatedObj(g, obj, pos1, pos2, h, 0, 0);
	}

	/**
	 * A piece whose flight has started is skipped at its source field, so it is not drawn twice.
	 * The highlighted field gets h = -1, which drawTheObj draws with the brighter piece image.
	 */
	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h,
			int deltaX, int deltaY) {

		if (animation == 1 && flying != null) {
			for (int i = 0; i < flying.length; i++) {
				if (jpc - i * 4 >= 0 && flying[i] == obj
						&& convertPosAnim(fsP2[i]) == pos2)
					return;
			}
		}

		Point p = getPosition(pos1, pos2);
		if (pos2 == highlight)
			h = -1;
		drawObj(g, obj, p.x + deltaX, p.y + deltaY, h);
	}

	/**
	 * Orders non-cards (below 10) before cards, then by y and x as y * 1220 + x, so lower objects
	 * are drawn later and overlap higher ones.
	 */
	class GraphObject implements Comparable {
		int obj, x, y, h;

		public int compareTo(Object o) {
			GraphObject k = (GraphObject) o;
			if (obj >= 10 && k.obj < 10)
				return 1;
			if (k.obj >= 10 && obj < 10)
				return -1;
			if ((k.y * 1220 + k.x) > (y * 1220 + x))
				return -1;
			if ((k.y * 1220 + k.x) < (y * 1220 + x))
				return 1;
			return 0;
		}
	}

	public void drawAllObjects(Graphics g) {
		Collections.sort(objects);
		for (int i = 0; i < objects.size(); i++) {
			GraphObject w = (GraphObject) objects.elementAt(i);
			drawTheObj(g, w.obj, w.x, w.y, w.h);
		}
	}

	/**
	 * Only queues the object; nothing appears until drawAllObjects runs.
	 */
	public void drawObj(Graphics g, int obj, int x, int y, int h) {
		GraphObject go = new GraphObject();
		go.x = x;
		go.y = y;
		go.h = h;
		go.obj = obj;

		objects.addElement(go);
	}

	/**
	 * Types 0-6 are pieces with a shadow, where h lifts the piece by 4h units and moves the shadow
	 * by 2h. Type 8 is a translucent oval marker, and types 10-29 are cards drawn from dogImg[type
	 * - 9].
	 */
	public void drawTheObj(Graphics g, int obj, int x, int y, int h) {
		int objTyp = obj & 255;
		if (objTyp >= 0 && objTyp < 7) {
			int goff = 0;
			if (h == -1) {
				h = 0;
				goff = 6;
			}
			g.drawImage(dogImg[16], x - co(20 - h * 2), y - co(60), null);
			g
					.drawImage(popImg[objTyp + goff], x - co(24), y - co(68 + h
							* 4), null);
		}
		if (objTyp == 8) {
			g.setColor(new Color(255, 255, 255, 128));
			g.fillOval(x - co(30), y - co(20), co(60), co(40));
		}
		if (objTyp >= 10 && objTyp < 30) {
			drawShadow(g, x - co(40 - h * 2), y - co(60), co(80), co(130));
			g.drawImage(dogImg[(objTyp - 10) + 1], x - co(40), y - co(60 + h * 4),
					null);
		}
	}

	/**
	 * Kind 2 is a board index into figPos, kind 3 a hand row at x 40, y 50 + 130 * index, kind 4 a
	 * fixed centre point, and kind 5 field -2 of the given player. All are reference units scaled
	 * by co, and any other kind gives (0, 0).
	 */
	public Point getPosition(int kind, int index) {
		if (kind == 1 || kind == 3) {
			int seat = (index + anzSpieler - (iAmId > -1 ? iAmId : 0))
					% anzSpieler;
		}

		if (kind == 2) {
			int x = figPos[index * 2];
			int y = figPos[index * 2 + 1];
			return new Point(co(x), co(y));
		}
		if (kind == 3) {
			int x = 40;
			int y = 50 + index * 130;
			return new Point(co(x), co(y));
		}
		if (kind == 4) {
			return new Point(co(650), co(390));
		}
		if (kind == 5) {
			System.err.println("B: " + index);
			int bt = convertPos(index, -2);
			int x = figPos[bt * 2];
			int y = figPos[bt * 2 + 1];
			return new Point(co(x), co(y));
		}

		return new Point(0, 0);
	}

	/**
	 * A fixed estimate of 25 MiB.
	 */
	public long getMemoryUsage() {
		return 25 * 1024l * 1024;
	}

}
