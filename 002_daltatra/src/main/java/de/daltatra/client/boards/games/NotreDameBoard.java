/*
 * Implements a client-side board panel for a multi-player game. getData receives server messages:
 * board snapshots and animation lists go into the history queue, while hand, phase and name data
 * are applied at once. The run loop takes queued entries one at a time through getBoard, moves
 * card and piece animations forward and asks for repaints. initPics loads and tints images and
 * grabs the pixel masks, and scalePics rescales the images to the panel width. co maps 1220-unit
 * design coordinates to pixels for hit tests and drawing. The mouse handlers keep selection state
 * (selKarten, paramBuild, sticky) and send moves through sendAction, and paint composes everything
 * on the master's offscreen graphics.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * Runnable is implemented so run can drive the animation queue; myWidth, getImage, master and quit
 * are inherited helpers used throughout.
 */
public class NotreDameBoard extends LocalPanel implements ClientPanel, Runnable {

    private static final long serialVersionUID = -81768636155847271L;

	/**
	 * Queue of Vect payloads from getData types 700 and 703, consumed front-first by run; Vector's
	 * per-call synchronization lets the network side append while run removes.
	 */
	Vector history = new Vector();

	Font fontDefault, fontPlain, fontLarge, smallFont;

	Graphics backG;

	/**
	 * True while images are being rescaled; paint then shows a loading text instead of the board.
	 */
	boolean scaling = false;

	boolean sound = true;
	boolean startSound = false;

	int ceX = 100, ceY = 100;
	int ceOffX = -1, ceOffY = -1;

	int from = -1;

	/**
	 * Five x,y centers in design units for the large hexagon display: paint uses pairs 0..3 for
	 * the shown player's place tiles and pair po for a coach standing on that player's quarter.
	 */
	int sechseckPlace[] = { 838, 172, 648, 486, 136, 468, 124, 42, 444, 268 };

	/**
	 * Indexed by anzMitSpieler: mapUse picks the layout in fullMap/anzPlace, mapImgUse picks the
	 * map image (19 + n) and mask (maskMap[n]); e.g. with 3 players mapUse 1 and mapImgUse 0 give
	 * a three-quarter layout, and getPlatzNr scans 3 + 0 quarters.
	 */
	int mapUse[] = { 1, 1, 0, 1, 2, 3 };

	int mapImgUse[] = { 0, 0, 1, 0, 1, 2 };

	/**
	 * Per layout, per quarter, five x,y points in design units; getPlatzNr tests all five, paint
	 * puts place tiles on the first four and coaches on point kutschen % 10.
	 */
	int fullMap[][][] = {
		{ {800, 464, 886, 442, 972, 534, 902, 606, 886, 514},
		  {1194, 670, 1104, 690, 1020, 598, 1092, 524, 1108, 616},
		  {1100, 370, 1118, 454, 1030, 542, 952, 470, 1048, 452},
		  {896, 758, 872, 674, 964, 590, 1040, 664, 946, 676} },
		{ {978, 364, 1002, 484, 870, 594, 772, 494, 902, 476},
		  {1178, 600, 1062, 560, 1032, 394, 1168, 358, 1118, 480},
		  {872, 654, 964, 572, 1126, 630, 1088, 764, 1008, 658} },
		{ {800, 464, 886, 442, 972, 534, 902, 606, 886, 514},
		  {1100, 370, 1118, 454, 1030, 542, 952, 470, 1048, 452},
		  {1194, 670, 1104, 690, 1020, 598, 1092, 524, 1108, 616},
		  {896, 758, 872, 674, 964, 590, 1040, 664, 946, 676} },
		{ {958, 544, 892, 602, 780, 560, 806, 466, 864, 540},
		  {1006, 530, 926, 486, 934, 366, 1034, 362, 980, 438},
		  {1030, 570, 1050, 484, 1168, 452, 1202, 546, 1110, 516},
		  {1000, 604, 1094, 596, 1162, 696, 1080, 760, 1078, 666},
		  {962, 590, 1000, 672, 918, 768, 834, 714, 928, 680} }
	};

	/**
	 * Per layout, 14 values (seven x,y pairs) per quarter giving where paint writes the count
	 * brett[sp][i] for fields 0..6.
	 */
	int anzPlace[][] = {
		{ 822, 518, 828, 472, 866, 468, 912, 480, 944, 512, 946, 554, 916,
		  580, 1172, 634, 1170, 676, 1126, 684, 1082, 670, 1056, 636, 1048,
		  594, 1076, 566, 1048, 410, 1094, 406, 1094, 446, 1092, 490, 1050,
		  514, 1022, 516, 982, 496, 946, 738, 898, 746, 888, 704, 904, 662,
		  936, 634, 978, 626, 1004, 656 },
		{ 908, 419, 956, 425, 967, 472, 956, 529, 914, 558, 859, 563, 813,
		  537, 1180, 549, 1142, 576, 1100, 555, 1056, 527, 1045, 467, 1078,
		  424, 1122, 406, 933, 704, 919, 652, 968, 626, 1009, 619, 1058,
		  630, 1094, 677, 1078, 726 },
		{ 822, 518, 828, 472, 866, 468, 912, 480, 944, 512, 946, 554, 916,
		  580, 1048, 410, 1094, 406, 1094, 446, 1092, 490, 1050, 514, 1022,
		  516, 982, 496, 1172, 634, 1170, 676, 1126, 684, 1082, 670, 1056,
		  636, 1048, 594, 1076, 566, 946, 738, 898, 746, 888, 704, 904, 662,
		  936, 634, 978, 626, 1004, 656 },
		{ 918, 526, 934, 562, 904, 590, 862, 598, 818, 580, 792, 546, 808,
		  508, 1014, 494, 988, 522, 952, 502, 926, 460, 934, 416, 958, 378,
		  998, 380, 1080, 568, 1040, 552, 1050, 516, 1084, 484, 1122, 472,
		  1162, 486, 1184, 522, 1024, 658, 1030, 614, 1068, 616, 1112, 634,
		  1132, 672, 1138, 716, 1100, 738, 918, 638, 962, 624, 976, 660,
		  974, 708, 940, 738, 904, 752, 868, 730 } };

	/**
	 * Indexed by person id personen[i]: how many rat icons paint centers above that person; ids
	 * 0..9 draw none.
	 */
	int rattenCnt[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 2, 0, 1, 2, 2, 1, 2, 3, 1, 2, 2, 1};

	/**
	 * Eleven x,y pairs in half-scale design units (paint doubles them) for the rat marker at
	 * position ratten[displayBrett], 0..10.
	 */
	int rattenPlace[] = {
		93, 18, 113, 26, 135, 33, 157, 39, 180, 34, 201, 29, 223, 28, 244,
		32, 229, 56, 219, 76, 190, 68 };

	/**
	 * Per field, x,y pairs in half-scale design units; paint doubles them and puts stone j of
	 * field i at pair j, so field i shows at most as many stones as it has pairs, and getFeldNr
	 * uses pair 0 as the confidant's center.
	 */
	int brettPlace[][] = {
		{ 309, 28, 356, 54, 385, 66, 361, 73, 332, 74, 322, 55, 303, 71,
		  277, 59, 283, 83, 259, 93, 245, 106, 264, 70, 288, 44, 303, 42,
		  329, 35, 338, 42, 343, 64, 370, 58, 313, 83, 293, 88 },
		{ 360, 116, 380, 99, 406, 111, 422, 131, 380, 124, 364, 139, 281,
		  125, 340, 119, 317, 114, 319, 137, 264, 132, 300, 130, 299, 112,
		  348, 102, 364, 97, 400, 125, 384, 141, 407, 143, 249, 126, 429,
		  136 },
		{ 334, 171, 351, 193, 378, 172, 393, 174, 312, 207, 302, 192, 289,
		  164, 262, 155, 281, 183, 343, 198, 304, 163, 318, 166, 322, 185,
		  355, 170, 374, 188, 358, 205, 342, 217, 327, 213, 286, 202, 269,
		  167 },
		{ 258, 216, 227, 229, 249, 242, 270, 243, 288, 242, 217, 253, 212,
		  271, 233, 202, 248, 184, 234, 180, 258, 192, 269, 219, 279, 253,
		  258, 259, 235, 249, 233, 265, 275, 215, 227, 164, 219, 203, 301,
		  250 },
		{ 158, 228, 171, 258, 184, 231, 117, 219, 141, 246, 104, 237, 169,
		  194, 196, 201, 188, 182, 204, 168, 205, 186, 178, 204, 153, 196,
		  140, 206, 135, 220, 121, 239, 91, 225, 155, 249, 186, 265, 187,
		  249 },
		{ 82, 176, 60, 185, 79, 207, 40, 187, 30, 160, 94, 157, 118, 188,
		  123, 166, 143, 150, 174, 146, 192, 137, 160, 157, 144, 168, 134,
		  177, 101, 174, 92, 189, 110, 198, 57, 204, 52, 157, 75, 153 },
		{ 60, 98, 86, 87, 66, 68, 49, 55, 30, 108, 49, 124, 86, 121, 108,
		  82, 144, 98, 164, 112, 141, 115, 182, 112, 118, 102, 126, 83, 97,
		  99, 114, 119, 66, 112, 23, 127, 41, 78, 89, 60 },
		{ 482, 38, 516, 59, 551, 55, 548, 82, 478, 88, 507, 79, 530, 33,
		  576, 78, 503, 69, 513, 23 } };

	/**
	 * Fifteen x,y slots in design units; paint fills them in order with every player's
	 * brett[sp][7] stones using one shared counter, so all players together have these 15 slots.
	 */
	int notrePlaces[] = {
		946, 108, 964, 72, 1006, 40, 1038, 28, 1122, 36, 1158, 74, 1186,
		112, 946, 234, 1120, 214, 1012, 208, 1108, 162, 1028, 144, 1106,
		114, 1022, 102, 1090, 72 };

	/**
	 * Replaced in initPics by an array of START_SMKARTEN + 15 originals; notreImg holds the scaled
	 * copies paint uses.
	 */
	Image[] notreOrgImg = new Image[6];
	Image[] notreImg = new Image[6];
	Image[] notreHandImg = new Image[5];

	String[] spielerName = new String[] { "", "", "", "", "" };

	/**
	 * Offsets into imageNames: START_SYM for symbol slots, START_TODO for to-do pictures,
	 * START_KARTEN for the 15 large person cards.
	 */
	static final int START_SYM = 55;
	static final int START_TODO = 70;
	static final int START_KARTEN = 40;
	String imageNames[] = { "bg.jpg", "blue.gif", // 0 1
			"violet.gif", "yellow.gif", "green.gif", "red.gif", // 2 3 4 5
			"feldklick.gif", "selector.png", "selectorhigh.png", "todo.png", // 6 7 8 9
			"k0.png", "k1.png", "k2.png", "k3.png", "k4.png", "k5.png",
			"k6.png", "k8.png", "k7.png", "3er.jpg", "4er.jpg", "5er.jpg",
			"stein.png", "rattenstein.png", // 10 11 12 13 14 15 16 17 18 19
											// 20 21 22 23
			"sechseck.png", "se1.png", "se2.png", "se3.png", "se4.png",
			"stein1.png", "stein2.png", "ratte.png", "3ermap.gif", "4ermap.gif",
			"5ermap.gif", // 24 25 26 27 28 29 30 31 32 33 34
			"cancel.png", "display.png", "allefelder.gif", "greybg.png",
			"brownbg.png", // 35 36 37 38 39
			"i0.jpg", "i1.jpg", "i2.jpg", "i3.jpg", "i4.jpg", "i5.jpg",
			"i6.jpg", "i7.jpg", "i8.jpg", "i9.jpg", "i10.jpg", "i11.jpg",
			"i12.jpg", "i13.jpg", "i14.jpg", // 40 ... 54
			"sgold.png", "svorrat.png", "sratte.png", "s1sp.png", "s41.png",
			"s42.png", "s43.png", "s51.png", "s52.png", "s53.png", "s101.png",
			"s102.png", "spass1.png", "spass2.png", "sbestech.png", // 55 ...
																		// 69
			"tdkutsche.jpg", "td3versetzen.png", "tdversetz.png", "tdremove.jpg",
			"tdplace.jpg", "tdgesandte.jpg" }; // 70 - 75
	/**
	 * Index just past the named images; the 15 slots after it hold cut-down copies of cards
	 * START_KARTEN..START_KARTEN+14 made in initPics.
	 */
	int START_SMKARTEN = imageNames.length; //76

	/**
	 * One RGB value per field 0..6, drawn at alpha 128 behind the per-player field table when a
	 * map is hovered.
	 */
	int colFelder[] = { 14794838, 7911244, 11959603, 7584166,
			15896643, 15222832, 11702662 };

	/**
	 * One row per selectorNr: each value v is drawn as a slot with image START_SYM + v, while a
	 * single negative entry -k draws to-do picture k instead.
	 */
	int selectorDat[][] = { { 0, 0, 0 }, { 0, 1, 2 }, { -1 }, { -4 }, { 4, 5, 6 },
			{ 7, 8, 9 }, { -3 }, { -5 }, { -6 }, { -2 }, { 10, 11 }, { 12 },
			{ 13 }, { 14 }, { -4 }, { 0 }, { 1 }, { 0 }, { 1 }, { 0 }, { 1 } };

	String roundStr[];
	String localStrings[];

	/**
	 * Player-tinted images in groups of five: 0-4 stones, 5-9 hexagons, 10-14 confidant stones,
	 * 15-19 coach pieces; index = group start + player.
	 */
	Image[] steine = new Image[20];
	Image[] steineOrg = new Image[20];
	/**
	 * Board state replaced by getBoard on each snapshot, indexed by player; brett[sp][0..6] are
	 * field stone counts and brett[sp][7] is drawn through notrePlaces.
	 */
	int[] kutschen = new int[5];
	int[] aktiveSteine = new int[5];
	int[] vorratsSteine = new int[5];
	int[][] brett = new int[5][8];
	int[][] plaetze = new int[5][4];
	int[] ratten = new int[5];
	int[] gold = new int[5];
	int[] vertrauter = new int[5];
	int[] personen = new int[3];
	int[] bestochen = new int[5];
	int[][] botschaften = new int[5][0];

	/**
	 * Each entry packs the card face in bits 0-4 (31 means empty) and the card back type in bits
	 * 5-7.
	 */
	int handKarten[] = new int[3];

	int punkte = 0;

	boolean iAmPlaying = false;
	boolean playing = false;
	int anzMitSpieler = 0;
	int iAmId = -1;

	int currentRound = 0;
	int currentPlayer = -1;
	int startSpieler = -1;

	/**
	 * phase and round come from one packed server value; paramRequest's high 16 bits pick the
	 * input mode wp in mouseDown and selectorNr in getData.
	 */
	int phase = -1;
	int round = 0;
	int paramRequest = -1;

	boolean laufendesSpiel = false;

	int oldSize = 0;

	int spacing = 1 * 6;
	int pix2 = 2;

	/**
	 * maske has one sample per 10 design units of the house area (88 x 57 from image 6); maskMap
	 * holds three 47 x 45 masks from images 32..34, one per map image.
	 */
	int maske[] = new int[88 * 57];
	int maskMap[][] = new int[3][47 * 45];

	/**
	 * Per-player RGB, used as tint for ImageColorFilter and as text color; new Color(int) ignores
	 * the zero top byte.
	 */
	int colSp[] = new int[] { 0x008080ff, 0x00ff80ff, 0x00ffff80, 0x0080ff80,
			0x00ff8080 };

	Color shadowC = null;

	/**
	 * 0 when idle, 1 while a flight animation runs; written by run and read by paint on the
	 * painting thread, hence volatile.
	 */
	volatile int animation;
	int animParm;

	/**
	 * Row of bubbleText to show as tooltip, or -1 for none.
	 */
	int bubbleInfo = -1, bubbleAmount = -1;

	long lastMove;
	long lastPress;

	boolean painted;
	boolean idleSent;
	boolean displayCounter;

	/**
	 * Number of stones drawn following the cursor (1..3), or -1 when nothing is carried.
	 */
	int sticky = -1;

	int mouseX, mouseY;

	boolean tookVertrauten = false;

	int displayedMap = -1;
	int overPerson = -1;
	int overHandKarte = -1;
	int mx, my;
	boolean handDrag = false;
	boolean slotDrag = false;
	int handKX, handKY;
	IntVector selKarten = new IntVector();
	/**
	 * Mask colors of fields 0..6; getFeldNr and getMapNr compare a pixel's low 24 bits with each
	 * entry in order.
	 */
	int[] maCol = { 16096302, 12476835, 7195352, 5663149, 7059783,
			16771606, 15018800 };

	/**
	 * Build request under construction: bits 0-2 target field, bits 3-5 source field, bits 6-8
	 * stone count; bit 10 is added when sent if the confidant was taken. -1 means none.
	 */
	int paramBuild = 0;

	/**
	 * Set to 1 by getFeldNr when the click lies within 20 design units of the player's confidant.
	 */
	int aufVertrauten = -1;

	int selectorSel = -1;
	int selectorNr = -1;

	String[][] bubbleText;

	long readyTimer;
	boolean noResponse = false;

	/**
	 * Animation timing: run ticks every animSleep ms, a flight takes animLength ticks, and each
	 * later object starts animDelta ticks after the one before; with 3 objects the run ends at
	 * tick 16 + 2 * 4 = 24, about 1.2 s.
	 */
	int animSleep = 50;
	int animLength = 16;
	int animDelta = animLength / 4;

	int jpx, jpy, jpvx, jpvy, jpc;
	/**
	 * Jump-height profile for a flight, read at index rjpc * 16 / animLength (0..16), rising to 14
	 * and back to 0.
	 */
	int jiy[] = { 0, 4, 6, 8, 10, 12, 13, 14, 14, 13, 12, 10, 8, 6, 4, 0, 0 };

	/**
	 * animationArr holds groups of five ints (object, from place, from nr, to place, to nr);
	 * flying, fp and fpt hold one entry per group.
	 */
	int animationArr[];
	int flying[];

	int fsP1[], fsP2[];
	Point fp[], fpt[];

	/**
	 * Only mode 0 is supported.
	 */
	public boolean hasMode(int mode) {
		if (mode == 0)
			return true;
		else
			return false;
	}

	public void changeBoard(BaseBoard old) {
		initPics();
	}

	public int changeMode() {
		repaint();
		return super.changeMode();
	}

	// --local Bildimplementierung ---------------------------------
	public void initPics() {
		Thread.dumpStack();
		// All images share tracker ID 5 so one wait covers them.
		MediaTracker tracker = new MediaTracker(this);
		notreOrgImg = new Image[START_SMKARTEN + 15];
		for (int i = 0; i < START_SMKARTEN; i++) {
			notreOrgImg[i] = getImage(imageNames[i]);
			tracker.addImage(notreOrgImg[i], 5);
		}

		// Blank 100x50 ARGB buffers that later receive the cut-down card images.
		for (int i = 0; i < 15; i++) {
			notreOrgImg[START_SMKARTEN + i] = new BufferedImage(100, 50,
					BufferedImage.TYPE_INT_ARGB);
			tracker.addImage(notreOrgImg[START_SMKARTEN + i], 5);
		}

		try {
			// checkID(5, true) starts loading and waitForID blocks until done; exceptions are
			// swallowed, so drawing continues with whatever loaded.
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		// Steine in den Spielerfarben einfaerben

		for (int i = 0; i < 5; i++) {
			// Four base images are tinted per player to fill the five-image groups in steineOrg.
			steineOrg[i] = createImage(new FilteredImageSource(
					notreOrgImg[22].getSource(),
					new ImageColorFilter(colSp[i], false)));
			steineOrg[i + 5] = createImage(new FilteredImageSource(
					notreOrgImg[24].getSource(),
					new ImageColorFilter(colSp[i], false)));
			steineOrg[i + 10] = createImage(new FilteredImageSource(
					notreOrgImg[29].getSource(),
					new ImageColorFilter(colSp[i], false)));
			steineOrg[i + 15] = createImage(new FilteredImageSource(
					notreOrgImg[30].getSource(),
					new ImageColorFilter(colSp[i], false)));
			tracker.addImage(steineOrg[i], 5);
			tracker.addImage(steineOrg[i + 5], 5);
			tracker.addImage(steineOrg[i + 10], 5);
			tracker.addImage(steineOrg[i + 15], 5);
		}

		// Each large card is scaled to 100x172 and drawn at y -122 into its 100x50 buffer, so only
		// the bottom 50 rows (172 - 122) remain.
		for (int i = 0; i < 15; i++) {
			Image tmp = notreOrgImg[START_KARTEN + i].getScaledInstance(100,
					172, Image.SCALE_AREA_AVERAGING);
			try {
				tracker.addImage(tmp, 5);
				tracker.checkID(5, true);
				tracker.waitForID(5);
				tracker.removeImage(tmp);
			} catch (Exception e) {
			}
			notreOrgImg[START_SMKARTEN + i].getGraphics().drawImage(tmp, 0,
					-122, null);

		}

		// Scansize 88 stores pixel (x, y) at maske[y * 88 + x], the index getFeldNr reads.
		PixelGrabber pg = new PixelGrabber(notreOrgImg[6], 0, 0, 88, 57, maske,
				0, 88);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
		}

		// Mask i comes from image 32 + i, matching the index mapImgUse gives.
		for (int i = 0; i < 3; i++) {
			pg = new PixelGrabber(notreOrgImg[32 + i], 0, 0, 47, 45,
					maskMap[i], 0, 47);
			try {
				pg.grabPixels();
			} catch (InterruptedException e) {
				System.err.println("interrupted waiting for pixels!");
			}
			if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
				System.err.println("image fetch aborted or errored");
			}
		}
		for (int i = 0; i < START_SMKARTEN + 15; i++)
			tracker.removeImage(notreOrgImg[i]);
		tracker = null;
		// Resetting oldSize to 0 makes scalePics rebuild every scaled image even if the width is
		// unchanged.
		scaling = true;
		oldSize = 0;
		repaint();
		scalePics();

	}

	/**
	 * Created once on first use; if the alpha constructor fails, an opaque black is used instead.
	 */
	public Color getShadowColor() {
		if (shadowC == null) {
			try {
				shadowC = new Color(0, 0, 0, 64);
			} catch (Throwable t) {
				shadowC = new Color(0, 0, 0);
			}
		}
		return shadowC;
	}

	/**
	 * Runs only when the width changed since the last scaling; scale = width / 1220, so a
	 * 610-pixel panel gives 0.5, spacing 6, pix2 2, and moves the selector home to co(9), co(490).
	 */
	public synchronized void scalePics() {
		if (oldSize == myWidth())
			return;
		double scale = myWidth() / (double) 1220;
		handKY = co(490);
		handKX = co(9);
		spacing = 1 * 12 * myWidth() / 1220;
		pix2 = 2 * 2 * myWidth() / 1220;

		notreImg = new Image[notreOrgImg.length];
		for (int i = 0; i < notreOrgImg.length; i++) {
			notreImg[i] = getScaledInstance(notreOrgImg[i], scale);
		}

		for (int i = 0; i < 20; i++)
			steine[i] = getScaledInstance(steineOrg[i], scale);

		fontDefault = getFontLocal("defaultFont", scale);
		fontPlain = getFontLocal("plainFont", scale);
		fontLarge = getFontLocal("largeFont", scale);
		smallFont = getFontLocal("smallFont", scale);
		oldSize = myWidth();
		scaling = false;
	}

	/**
	 * Loads the text tables (one title string, ten round names, 24 bubble entries) before the
	 * images; the return value is the sound pack result.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("t", 1);
		roundStr = getStringsLocal("r", 10);
		bubbleText = getBubbleArray(getStringsLocal("b", 24));

		initPics();
		return getSoundPack(null, new String[] { "coin.au", "food.au",
				"cloth.au", "shield.au", "stone.au" });
	}

	public void getBoard(Vect v) {
		// A full board state has ten entries in fixed order. A Vect with at most two entries
		// carries an animation list in its first entry instead, which run then starts.
		if (v.size() > 2) {
			kutschen = (int[]) v.elementAt(0);
			aktiveSteine = (int[]) v.elementAt(1);
			vorratsSteine = (int[]) v.elementAt(2);
			brett = (int[][]) v.elementAt(3);
			ratten = (int[]) v.elementAt(4);
			gold = (int[]) v.elementAt(5);
			vertrauter = (int[]) v.elementAt(6);
			personen = (int[]) v.elementAt(7);
			plaetze = (int[][]) v.elementAt(8);
			botschaften = (int[][]) v.elementAt(9);
		} else {
			animationArr = (int[]) v.elementAt(0);
		}

	}

	/**
	 * Synchronized on the panel, like scalePics; types 700 and 703 are only queued for run, while
	 * 701 and 702 update state at once.
	 */
	public synchronized void getData(int typ, Data dat) {

		switch (typ) {
		case 700: // Boarddata
			history.addElement(dat.v);
			break;
		case 701:{ // Handkartendaten
			int oldPhase = phase;
			anzMitSpieler = ((Integer) dat.v.elementAt(0)).intValue();
			iAmId = ((Integer) dat.v.elementAt(1)).intValue();
			int phasep = ((Integer) dat.v.elementAt(2)).intValue();

			// Phase is in the low byte and round above it, e.g. 0x0302 gives phase 2, round 3.
			phase = (phasep & 255);
			round = (phasep >> 8);
			int cP = ((Integer) dat.v.elementAt(3)).intValue();

			// Low byte 255 means no current player (-1); the next byte is the start player, e.g.
			// 0x01FF gives -1 and 1.
			currentPlayer = ((cP & 255) == 255 ? -1 : cP & 255);
			startSpieler = (cP >> 8) & 255;

			paramRequest = ((Integer) dat.v.elementAt(4)).intValue();
			handKarten = (int[]) dat.v.elementAt(5);
			punkte = ((Integer) dat.v.elementAt(6)).intValue();

			int weiterGeben = ((Integer) dat.v.elementAt(7)).intValue();

			// Discard selections belong to one phase and are dropped when it changes.
			if (phase != oldPhase)
				selKarten.removeAllElements();

			if (currentPlayer == iAmId && iAmId > -1)
				iAmPlaying = true;
			else
				iAmPlaying = false;

			// When it is this client's turn, the request's high 16 bits pick the selector row;
			// rows 7 and 8 start with one stone carried on the cursor.
			if (paramRequest != -1 && iAmPlaying) {
				selectorNr = paramRequest >> 16;
				if (selectorNr == 7)
					sticky = 1;
				if (selectorNr == 8)
					sticky = 1;

			} else
				selectorNr = -1;

			// Discard phases show row 12 in phase 0 and row 11 in phase 1 when weiterGeben is
			// positive, even when it is not this client's turn.
			if (iAmId > -1 && (phase == 0 || phase == 1) && weiterGeben > 0)
				selectorNr = 12 - phase;

			if (iAmId > -1 && iAmPlaying && phase == 3 && selectorNr == -1) {
				selectorNr = 13;
			}

			// In phase 4 row 14 replaces any row chosen above.
			if (iAmId > -1 && iAmPlaying && phase == 4) {
				selectorNr = 14;
			}

			repaint();
			break;
			}
		case 702: // Namendaten
			// Names arrive at elements 1..5.
			for (int i = 0; i < 5; i++)
				spielerName[i] = (String) dat.v.elementAt(i + 1);

			repaint();
			break;
		// Queued like board data; run tells the two apart by the Vect's size in getBoard.
		case 703: // Animationdaten
			history.addElement(dat.v);

			break;
		}

		repaint();
	}

	/**
	 * The first element packs power into the top four bits and act below, e.g. power 3, act 0xffff
	 * gives 0x3000FFFF; the second is -1 when there is no parameter.
	 */
	public void sendAction(int power, int act) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer((power << 28) | act));
		dat.v.addElement(new Integer(-1));

		master.sendDataObject(dat);
	}

	public void sendAction(int power, int act, int param) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer((power << 28) | act));
		dat.v.addElement(new Integer(param));

		master.sendDataObject(dat);
	}

	/**
	 * Recomputes every hover state and repaints only on change; lastMove and painted let run
	 * trigger the delayed bubble repaint 500 ms after the mouse stops.
	 */
	public boolean mouseMove(Event ev, int x, int y) {
		lastMove = System.currentTimeMillis();
		painted = false;
		int oldSel = selectorSel;
		selectorSel = overSelector(x, y);

		int oldBub = bubbleInfo;
		int oldOverHand = overHandKarte;
		bubbleInfo = -1;
		overHandKarte = -1;

		int oldOverPerson = overPerson;
		overPerson = -1;

		// The person row has three 100-unit columns starting at 918, giving overPerson 0..2.
		if (x > co(918) && y > co(230) && y < co(298) && x < co(1218)) {
			overPerson = (x - co(918)) / co(100);
			bubbleInfo = personen[overPerson];
		}
		if (oldSel != selectorSel || overPerson != oldOverPerson)
			repaint();

		// Hand cards are 120-unit columns starting at 424; an empty card (face 31) shows no
		// bubble.
		if (x > co(424) && y > co(588) && x < co(784)
				&& handKarten.length > 0) { // Handkartendarstellung
			int kSel = handKarten[(x - co(424)) / co(120)] & 31;
			bubbleInfo = kSel < 31 ? kSel : -1;
			overHandKarte = kSel < 31 ? (x - co(424)) / co(120) : -1;
		}

		// The house fields are tested only when no hand card is hovered.
		if (x > co(8) && y > co(12) && x < co(892) && y < co(583)
				&& overHandKarte == -1) { // Haus Felder
			overHandKarte = getFeldNr(x, y);
			bubbleInfo = overHandKarte;
		}
		if (oldOverHand != overHandKarte)
			repaint();

		int oldDisplayedMap = displayedMap;
		displayedMap = -1;
		// Pixels are converted to design units relative to the map origin (748, 330) before
		// getMapNr divides them into 10-unit cells.
		if (x > co(748) && y > co(330)) {
			displayedMap = getMapNr(mapImgUse[anzMitSpieler], x * 1220
					/ getWidth() - 748, y * 1220 / getWidth() - 330);
		}

		if (oldDisplayedMap != displayedMap)
			repaint();

		if (sticky > -1) {
			mouseX = x;
			mouseY = y;
			repaint();
		}

		// The bubble follows the cursor while one is shown.
		if ((bubbleInfo != oldBub || bubbleInfo > -1)) {
			mx = x;
			my = y;
			repaint();
		}

		return true;
	}

	/**
	 * The master's overlay gets the drag first; otherwise coordinates are clamped to the panel
	 * before moving a dragged hand.
	 */
	public boolean mouseDrag(Event ev, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		bubbleInfo = -1;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (x > myWidth())
			x = myWidth();
		if (y > myHeight())
			y = myHeight();

		if (handDrag) {
			handKX = x - ceOffX;
			handKY = y - ceOffY;
			repaint();
		}

		repaint();
		return true;
	}

	/**
	 * Ends any drag and returns false so the event is not consumed.
	 */
	public boolean mouseUp(Event ev, int x, int y) {
		x = master.convert(x);
		y = master.convert(y);

		handDrag = false;
		slotDrag = false;
		return false;
	}

	/**
	 * Returns quarter * 10 + point for the first map point whose squared pixel distance is below
	 * co(225), e.g. quarter 2, point 3 gives 23; -1 if none.
	 */
	public int getPlatzNr(int x, int y) {
		for (int sp = 0; sp < 3 + mapImgUse[anzMitSpieler]; sp++)
			for (int i = 0; i < 5; i++) {
				int dx = x - co(fullMap[mapUse[anzMitSpieler]][sp][i * 2]);
				int dy = y - co(fullMap[mapUse[anzMitSpieler]][sp][i * 2 + 1]);
				if (dx * dx + dy * dy < co(15 * 15))
					return sp * 10 + i;
			}
		return -1;
	}

	/**
	 * Converts to design units, samples the mask on a 10-unit grid (design 455,300 reads cell
	 * 45,30) and returns the field 0..6 whose color matches; also sets aufVertrauten as a side
	 * effect for mouseDown.
	 */
	public int getFeldNr(int x, int y) {

		if (x > co(8) && y > co(12) && x < co(892) && y < co(583)) {

			x = x * 1220 / getWidth();
			y = y * 1220 / getWidth();
			int sx = x, sy = y;
			x = x / 10;
			y = y / 10;

			aufVertrauten = -1;
			if (x >= 88 || y >= 57)
				return -1;

			for (int i = 0; i < 7; i++) {
				if ((maske[y * 88 + x] & 16777215) == maCol[i]) {

					if (iAmId > -1 && vertrauter[iAmId] == i) {

						int dx = sx - brettPlace[i][0] * 2;
						int dy = sy - brettPlace[i][1] * 2;

						if (dx * dx + dy * dy < 20 * 20)
							aufVertrauten = 1;
					}
					return i;
				}
			}

		}

		// The cathedral rectangle counts as field 7.
		if (x > co(918) && y > co(36) && x < co(1133) && y < co(227))
			return 7;

		return -1;
	}

	/**
	 * Expects design-unit offsets from the map origin; anything outside the 47 x 45 grid or with
	 * no matching color gives -1.
	 */
	public int getMapNr(int mapNr, int x, int y) {
		x = x / 10;
		y = y / 10;

		if (x < 0 || y < 0 || x >= 47 || y >= 45)
			return -1;

		for (int i = 0; i < 7; i++) {
			if ((maskMap[mapNr][y * 47 + x] & 16777215) == maCol[i]) {
				return i;
			}
		}

		return -1;

	}

	/**
	 * The order matters: master overlay first, then the place pick (wp 2) and selector clicks,
	 * which both return early, then fields, persons and hand cards.
	 */
	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}

		mouseX = x;
		mouseY = y;
		System.out.print((x * 1220 / myWidth()) / 2 + ","
				+ (y * 1220 / myWidth()) / 2 + ",");

		int wp = paramRequest >> 16;
		if (wp == 2) { // Startfelder freilegen
			int pl = getPlatzNr(x, y);
			if (pl > -1) {
				sendAction(phase, -1, pl);
				paramBuild = -1;
			}
			return true;
		}

		// Phases 0 and 1 need exactly 2 - phase cards marked; the unmarked index at or above phase
		// is kept, e.g. phase 0 with 0 and 2 marked keeps card 1. Otherwise sound 1 plays and
		// nothing is sent.
		if (selectorSel > -1) {
			if (phase == 0 || phase == 1) {
				if (selKarten.size() == 2 - phase) {
					int behalteKarte = 0;
					for (int i = phase; i < 3; i++)
						if (!selKarten.contains(i))
							behalteKarte = i;
					sendAction(1, behalteKarte);
				} else
					master.snd.play(1);
			} else if (phase == 3) {
				if (selectorNr == 13) {
					sendAction(3, 0xffff);// Person wählen
				} else
					sendAction(2, -1, selectorSel);

			} else
				sendAction(2, -1, selectorSel);

			return true;
		}

		int fe = getFeldNr(x, y);
		if ((wp == 6 || wp == 9) && aufVertrauten > -1)
			tookVertrauten = true;

		// A click off every field cancels any build in progress.
		if (fe == -1) {
			tookVertrauten = false;
			paramBuild = -1;
			sticky = -1;
		}

		if (fe > -1) {
			if (phase == 4 && fe < 7)
				sendAction(4, fe);

			if (wp == 3 && fe < 7) {
				sendAction(phase, -1, fe); // Feld wählen
				sticky = -1;
				paramBuild = -1;
			}

			if (wp == 8 && fe < 7) { // Feld wählen (Wunderwessir)
				sendAction(phase, -1, fe);
				sticky = -1;
				paramBuild = -1;
			}

			if (wp == 7 && fe < 7) { // Feld wählen (Wunderwessir)
				sendAction(phase, -1, fe);
				sticky = -1;
				paramBuild = -1;
			}

			// wp 6 is two clicks: an own field with stones becomes the source (bits 3-5) and one
			// stone follows the cursor, then a target is ORed in; from 2 to 5 sends 21, or 1045
			// with the confidant bit.
			if (wp == 6 && paramBuild == -1 && iAmId > -1
					&& brett[iAmId][fe] > 0) {
				sticky = 1;
				paramBuild = fe << 3;
			} else if (wp == 6 && fe < 7 && paramBuild != -1) {
				sticky = -1;
				paramBuild |= fe;
				sendAction(phase, -1, paramBuild | (tookVertrauten ? 1 : 0)
						<< 10); // Feld wählen (Bauaktion)
				paramBuild = -1;
				tookVertrauten = false;
			}

			// wp 9 adds a stone per repeated click on the same source, up to 3 and only while
			// countFeld allows, then a click on another field sends; e.g. source 4 clicked twice
			// gives 160, target 1 sends 161.
			if (wp == 9) { // Botschaft bauen
				int anz = (paramBuild >> 6) & 7;

				if (paramBuild == -1 && iAmId > -1 && brett[iAmId][fe] > 0) {
					sticky = 1;
					paramBuild = (fe << 3) | (sticky << 6); // carrierField an,
															// sticky an,
															// Bauanzahl 0
				} else if (anz > 0 && anz < 3 && anz < countFeld(fe)
						&& fe == ((paramBuild >> 3) & 7)) {
					sticky++;
					paramBuild = (fe << 3) | (sticky << 6);
				} else if (anz > 0 && anz < 4 && fe < 7
						&& fe != ((paramBuild >> 3) & 7)) {
					sticky = -1;
					paramBuild |= fe;
					sendAction(phase, -1, paramBuild
							| (tookVertrauten ? 1 : 0) << 10); // Feld wählen
																// (Bauaktion)
					paramBuild = -1;
					tookVertrauten = false;
				}
			}
		}

		// Person ids are sent one-based.
		if (overPerson > -1 && phase == 3)
			sendAction(3, overPerson + 1); // Person wählen

		// The remove zone is the lower right of a card (x offset 76..120, below 730); it sets bit
		// 8 of the phase-2 choice. In phases 0 and 1 cards at or above phase toggle, up to 2 -
		// phase marked.
		if (x > co(424) && y > co(588) && x < co(784)) { // Handkartendarstellung

			int kSel = (x - co(424)) / co(120);
			boolean remove = false;
			if (y > co(730) && x > co(424 + 120 * kSel + 76)
					&& x < co(424 + 120 * kSel + 120))
				remove = true;

			if (phase == 2) {
				sendAction(2, kSel | (remove ? 256 : 0)); // Handkarte wählen <<
															// 8
			}
			if (phase == 0 || phase == 1) { // Abwerfen
				if (kSel >= phase) {

					if (selKarten.contains(kSel))
						selKarten.removeElement(kSel);
					else if ((phase == 0 || phase == 1)
							&& selKarten.size() < 2 - phase)
						selKarten.addElement(kSel);
				}
			}

		}

		repaint();
		return false;
	}

	/**
	 * Stones on an own field available for building: the confidant is not counted unless it was
	 * taken, e.g. 3 stones with the confidant there gives 2.
	 */
	public int countFeld(int f) {
		int ret = brett[iAmId][f];
		if (tookVertrauten)
			return ret;
		if (vertrauter[iAmId] == f)
			return ret - 1;
		else
			return ret;
	}

	/**
	 * Slots are 71 units wide and 94 tall from the selector origin; returns the slot index or -1.
	 */
	public int overSelector(int x, int y) {
		if (selectorNr < 0)
			return -1;
		if (x > handKX && y > handKY
				&& x < handKX + selectorDat[selectorNr].length * co(71)
				&& y < handKY + co(94))
			return (x - handKX) / co(71);
		return -1;
	}

	public void drawSelector(Graphics g, int selectorIndex) {
		// A negative first entry means a to-do picture rather than clickable slots.
		if (selectorDat[selectorIndex][0] < 0) {
			drawToDo(g, handKX, handKY, -selectorDat[selectorIndex][0]);
			return;
		}

		for (int i = 0; i < selectorDat[selectorIndex].length; i++)
			drawSlot(g, handKX + co(71 * i), handKY,
					selectorDat[selectorIndex][i], selectorSel == i);
	}

	/**
	 * Draws frame, then highlight, then the symbol on top.
	 */
	public void drawSlot(Graphics g, int x, int y, int cardType, boolean high) {
		g.drawImage(notreImg[7], x, y, null);
		if (high)
			g.drawImage(notreImg[8], x, y, null);
		g.drawImage(notreImg[START_SYM + cardType], x, y, null);
	}

	public void drawToDo(Graphics g, int x, int y, int cardType) {
		g.drawImage(notreImg[9], x, y, null);
		g.drawImage(notreImg[START_TODO + cardType - 1], x + co(22), y + co(24), null);
	}

	/**
	 * Shows a loading text while scaling or after a width change, then scales (a no-op at the same
	 * width) and draws the whole board offscreen before master.drawRest puts it on screen.
	 */
	public void paint(Graphics g) {
		// Card buffers are recreated through master when missing.
		if (notreOrgImg[START_SMKARTEN] == null) {
			for (int i = 0; i < 15; i++)
				notreOrgImg[START_SMKARTEN + i] = master.createImage(100, 50);
		}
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

		backG = master.getOffScreenGraphics();
		backG.setFont(fontDefault);
		backG.setColor(Color.BLACK);
		backG.drawImage(notreImg[0], 0, 0, null);
		backG.drawImage(notreImg[19 + mapImgUse[anzMitSpieler]], co(748),
				co(330), null);

		backG.setFont(smallFont);
		FontMetrics fm = backG.getFontMetrics();

		backG.drawString(
				"" + ((anzMitSpieler + 1) * 2),
				co(1204) - fm.stringWidth("" + ((anzMitSpieler + 1) * 2)) / 2,
				co(52));

		backG.setFont(fontDefault);
		fm = backG.getFontMetrics();

		drawBorderdString(backG, Color.gray, Color.black, roundStr[round],
				co(1176) - fm.stringWidth(roundStr[round]) / 2, co(210));

		// Each player row shows the field-count table and embassy markers while a map is hovered,
		// otherwise rats, gold and active stones.
		for (int sp = 0; sp < anzMitSpieler; sp++) { // Spielfarbensymbole

			int xo = 238;

			if (displayedMap > -1) {

				if (displayedMap == sp) {
					backG.setColor(new Color(255, 255, 255, 64));
					backG.fillRect(co(8), co(595 + 34 * sp), co(403), co(34));
				}

				backG.drawImage(notreImg[37], co(200), co(563), null);
				backG.setFont(smallFont);
				fm = backG.getFontMetrics();

				for (int i = 0; i < 7; i++) {
					backG.setColor(new Color((colFelder[i] >> 16) & 0xff,
							(colFelder[i] >> 8) & 0xff,
							(colFelder[i] >> 0) & 0xff, 128));
					backG.fillRect(co(410 - (7 - i) * 30), co(595 + 34 * sp),
							co(30) + 1, co(34) + 1);
					backG.setColor(Color.black);
					backG.drawString("" + brett[sp][i], co(410 - (7 - i) * 30
							+ 17)
							- fm.stringWidth("" + brett[sp][i]) / 2, co(595
							+ 34 * sp + 26));
				}
				backG.setFont(fontDefault);
				fm = backG.getFontMetrics();

				xo = 154;
				int delta = 20;
				// More than two markers are packed into 20 units, e.g. five markers sit 5 units
				// apart.
				if (botschaften[sp].length > 2)
					delta = 20 / (botschaften[sp].length - 1);

				for (int i = 0; i < botschaften[sp].length; i++)
					backG.drawImage(steine[5 + botschaften[sp][i] / 10],
							co(xo + i * delta), co(595 + 34 * sp + 6), co(24),
							co(24), null); // Symbol

			} else {

				backG.drawImage(notreImg[36], co(xo - 4), co(600 + 34 * sp),
						null);

				String str = "" + ratten[sp];
				drawBorderdString(backG, Color.gray.darker(), Color.black, str,
						co(xo + 126 + 20), co(600 + 34 * sp + 22)); // Symbol
				str = "" + gold[sp];
				drawBorderdString(backG, Color.yellow.darker(), Color.black, str,
						co(xo + 8 + 20), co(600 + 34 * sp + 22)); // Symbol
				str = "" + aktiveSteine[sp];
				drawBorderdString(backG, new Color(colSp[sp]), Color.black, str,
						co(xo + 62 + 20), co(600 + 34 * sp + 22)); // Symbol
			}
			drawSizedBorderdString(backG, sp == startSpieler ? Color.yellow
					: Color.white, Color.black, spielerName[sp], co(16), co(600
					+ 34 * sp + 22), co(xo)); // Name
		}

		if (iAmId > -1) {

			String vorrat = "" + vorratsSteine[iAmId];
			backG.setColor(Color.black);
			backG.setFont(smallFont);
			backG.drawString(vorrat, co(732)
					- backG.getFontMetrics().stringWidth(vorrat) / 2, co(26));

			backG.setFont(fontLarge);
			String str = "" + aktiveSteine[iAmId];
			drawBorderdString(backG, Color.gray.darker(), Color.black, str,
					co(726) - backG.getFontMetrics().stringWidth(str) / 2, co(54));

			str = "" + gold[iAmId];
			drawBorderdString(backG, Color.yellow.darker(), Color.black, str,
					co(796) - backG.getFontMetrics().stringWidth(str) / 2, co(48));

			str = "" + punkte;
			drawBorderdString(backG, Color.white, Color.black, str,
					co(863) - backG.getFontMetrics().stringWidth(str) / 2, co(48));

			backG.setFont(fontDefault);
			int delta = 30;
			// More than three own markers are packed into 70 units.
			if (botschaften[iAmId].length > 3)
				delta = 70 / (botschaften[iAmId].length - 1);

			for (int i = 0; i < botschaften[iAmId].length; i++)
				backG.drawImage(steine[5 + botschaften[iAmId][i] / 10],
						co(792 + i * delta), co(74), co(30), co(30), null);

		}

		backG.setFont(smallFont);
		for (int i = 0; i < handKarten.length; i++) { // Handkarte 1
			int typ = handKarten[i] & 31;

			if (typ < 31) {

				// Card back image is bits 5-7 plus 1 and face image is bits 0-4 plus 10, the same
				// mapping drawObj uses.
				backG.drawImage(notreImg[((handKarten[i] >> 5) & 7) + 1], co(424 + 120 * i), co(588), null);// Kartentyp
				backG.drawImage(
						notreImg[(handKarten[i] & 31) + 10],
						co(424 + 120 * i + 18), co(601), null);// Kartenbild
			}

			if (selKarten.contains(i)) {
				backG.setColor(getShadowColor());
				backG.fillRect(co(424 + 120 * i), co(588), co(114), co(190));
			}
			if (i == overHandKarte && iAmPlaying && phase == 2)
				backG.drawImage(notreImg[35], co(424 + 120 * i + 76), co(730),
						null);
		}

		for (int i = 0; i < 3; i++) { // Personen und Ratten

			// Person id minus 9 picks the cut-down card, so ids here run from 9 up; the rat icons
			// are centered on the card using their total width wi.
			backG.drawImage(notreImg[START_SMKARTEN + personen[i] - 9],
					co(914 + 100 * i), co(246), null);

			int wi = co((32) * rattenCnt[personen[i]]);

			for (int j = 0; j < rattenCnt[personen[i]]; j++)
				backG.drawImage(notreImg[31], co(914 + 100 * i + 50 + j * 32)- wi / 2, co(234), null);

		}

		backG.setFont(smallFont);

		// With two players, four color sets are drawn on the four-quarter layout.
		for (int sp = 0; sp < (anzMitSpieler == 2 ? 4 : anzMitSpieler); sp++) { // Spieler
			backG.setColor(new Color(colSp[sp]));

			for (int i = 0; i < 7; i++) {
				drawBorderdString(backG, new Color(colSp[sp]), getShadowColor(), "" + brett[sp][i], co(anzPlace[mapUse[anzMitSpieler]][sp * 14 + i * 2]), co(anzPlace[mapUse[anzMitSpieler]][sp * 14 + i * 2 + 1]));
			}
			for (int i = 0; i < 4; i++) {

				if (plaetze[sp][i] > 0) {
					int size = displayedMap > -1 ? 30 : 15;
					if (size == 30) {
						backG.drawImage(steine[5 + sp], co(fullMap[mapUse[anzMitSpieler]][sp][i * 2] - size), co(fullMap[mapUse[anzMitSpieler]][sp][i * 2 + 1] - size), null);
						backG.drawImage(notreImg[24 + plaetze[sp][i]], co(fullMap[mapUse[anzMitSpieler]][sp][i * 2] - size), co(fullMap[mapUse[anzMitSpieler]][sp][i * 2 + 1] - size), null);
					} else {
						backG.drawImage(steine[5 + sp], co(fullMap[mapUse[anzMitSpieler]][sp][i * 2] - size), co(fullMap[mapUse[anzMitSpieler]][sp][i * 2 + 1] - size), co(size * 2), co(size * 2), null);
						backG.drawImage(notreImg[24 + plaetze[sp][i]], co(fullMap[mapUse[anzMitSpieler]][sp][i * 2] - size), co(fullMap[mapUse[anzMitSpieler]][sp][i * 2 + 1] - size), co(size * 2), co(size * 2), null);
					}

				}
			}
		}
		// For two players hover indices 1 and 2 are swapped before choosing which board to show.
		if (anzMitSpieler == 2) {
			if (displayedMap == 1)
				displayedMap = 2;
			else if (displayedMap == 2)
				displayedMap = 1;

		}

		// The board shown is the hovered player's, else the client's own, else player 0's.
		int displayBrett = 0;
		if (iAmId > -1)
			displayBrett = iAmId;
		if (displayedMap > -1)
			displayBrett = displayedMap;

		for (int i = 0; i < 4; i++) {
			if (plaetze[displayBrett][i] > 0) {
				backG.drawImage(steine[5 + displayBrett], co(sechseckPlace[i * 2] - 30), co(sechseckPlace[i * 2 + 1] - 30), null);
				backG.drawImage(notreImg[24 + plaetze[displayBrett][i]], co(sechseckPlace[i * 2] - 30), co(sechseckPlace[i * 2 + 1] - 30), null);
			}
		}

		for (int i = 0; i < 7; i++) { // Brett
			for (int j = 0; j < brett[displayBrett][i]; j++) {
				// The first stone on the confidant's field uses the confidant image.
				if (j == 0 && vertrauter[displayBrett] == i) {
					backG.drawImage(steine[10 + displayBrett],
							co(brettPlace[i][j * 2] * 2 - 20),
							co(brettPlace[i][j * 2 + 1] * 2 - 30), null);
				} else
					backG.drawImage(steine[displayBrett], co(brettPlace[i][j * 2] * 2 - 25), co(brettPlace[i][j * 2 + 1] * 2 - 25), null);
			}
		}

		int c = 0;

		for (int sp = 0; sp < anzMitSpieler; sp++) { // Notre Dame

			for (int j = 0; j < brett[sp][7]; j++) {

				backG.drawImage(steine[sp], co(notrePlaces[c * 2] - 25), co(notrePlaces[c * 2 + 1] - 25), null);
				c++;

			}
		}

		// Rat marker of the shown player, doubled from half-scale units.
		backG.drawImage(notreImg[23], co(rattenPlace[ratten[displayBrett] * 2] * 2 - 31), co(rattenPlace[ratten[displayBrett] * 2 + 1] * 2 - 24), null); // Rattenstein

		int size = 20;

		// Coaches encode quarter * 10 + point, e.g. 23 is quarter 2, point 3; coaches on the same
		// spot fan out by their rank cNr among cnt sharers, centered around the spot.
		for (int sp = 0; sp < anzMitSpieler; sp++) {
			int po = kutschen[sp] % 10;
			int poFe = kutschen[sp] / 10;

			int cnt = 0;
			int cNr = 0;
			for (int sp2 = 0; sp2 < anzMitSpieler; sp2++) {
				if (sp == sp2)
					cNr = cnt;
				if (kutschen[sp] == kutschen[sp2])
					cnt++;
			}

			int offX = cnt * 4;
			int offY = cnt * 10;

			int addX = cNr * 8;
			int addY = cNr * 20;

			backG.drawImage(steine[15 + sp], co(fullMap[mapUse[anzMitSpieler]][poFe][po * 2] - size - offX/2 + addX/2), co(fullMap[mapUse[anzMitSpieler]][poFe][po * 2 + 1] - size - offY/2 + addY/2), co(size * 2), co(size * 2), null); // Symbol

			if (poFe == displayBrett) {
				backG.drawImage(steine[15 + sp], co(sechseckPlace[po * 2] - 40 - offX + addX), co(sechseckPlace[po * 2 + 1] - 40 - offY + addY), null); // Symbol
			}
		}

		// The hovered person is also shown large at the top right.
		if (overPerson > -1) {
			backG.drawImage(notreImg[38 + (overPerson == 2 ? 0 : 1)], co(915 + 64 * overPerson), co(22), null);
			backG.drawImage(notreImg[START_KARTEN + personen[overPerson] - 9], co(915 + 64 * overPerson + 20), co(42), null);
		}

		if (selectorNr != -1)
			drawSelector(backG, selectorNr);

		// The bubble appears only after 500 ms without mouse movement.
		if (bubbleInfo > -1 && System.currentTimeMillis() - lastMove >= 500) {
			drawBubble(backG, bubbleInfo, mx, my);
		}

		// Object i starts i * animDelta ticks late and moves linearly while lifted by jiy; e.g.
		// jpc 10, i 1 gives rjpc 6, 6/16 of the way with lift 13.
		if (animation == 1) {
			for (int i = 0; i < flying.length; i++) {
				int vx = ((fpt[i].x - fp[i].x));
				int vy = ((fpt[i].y - fp[i].y));

				int rjpc = jpc-i*animDelta;
				if (rjpc>animLength)
					rjpc=animLength;

				if (rjpc>=0 && rjpc<=animLength)
					drawObj(backG, flying[i], fp[i].x+vx*rjpc/animLength,
					fp[i].y+vy*rjpc/animLength-jiy[rjpc*16/animLength]*2
					,jiy[rjpc*16/animLength]);
			}
		}

		// Carried stones follow the cursor; the confidant image is used in mode 8, or for the
		// first stone when the confidant was taken.
		if (sticky > 0 && sticky < 4) {
			for (int i = 0; i < sticky; i++) {
				backG.drawImage(steine[(((((paramRequest >> 16) == 8) || ((i == 0) && tookVertrauten)) ? 10 : 0) + iAmId)], mouseX - co(20 * sticky) + co(i * 40), mouseY - co(30), null);

			}
		}

		master.drawRest(g);

	}

	/**
	 * Integer scaling from design units: at width 610, co(100) is 50, and the division rounds
	 * down.
	 */
	public int co(int co) {
		return co * myWidth() / 1220;
	}

	/**
	 * The width is the widest line plus 8 and the height is lines times the current font height;
	 * the box sits above the cursor and is pulled left if it would leave the panel.
	 */
	public void drawBubble(Graphics g, int kartentyp, int x, int y) {
		int wid = 10;
		int hi = bubbleText[kartentyp].length;

		for (int i = 0; i < hi; i++) {

			if (i == 0)
				g.setFont(fontDefault);
			else
				g.setFont(fontPlain);

			if (wid < g.getFontMetrics().stringWidth(bubbleText[kartentyp][i]))
				wid = g.getFontMetrics().stringWidth(bubbleText[kartentyp][i]);
		}
		wid += 8;

		int hig = hi * g.getFontMetrics().getHeight();
		y = y - hig;

		if (x + wid > myWidth())
			x = myWidth() - 4 - wid;

		drawShadow(g, x + co(6), y + co(6), wid, hig);
		g.setColor(new Color(255, 255, 255, 160));
		g.fillRect(x, y, wid, hig);
		g.setColor(Color.black);
		g.drawRect(x, y, wid, hig);

		for (int i = 0; i < hi; i++) {
			if (i == 0)
				g.setFont(fontDefault);
			else
				g.setFont(fontPlain);

			g.drawString(bubbleText[kartentyp][i], x + wid / 2
					- g.getFontMetrics().stringWidth(bubbleText[kartentyp][i])
					/ 2, y + i * g.getFontMetrics().getHeight()
					+ g.getFontMetrics().getAscent());
		}
	}

	/**
	 * Place codes 1..4 map to design points, with nr choosing the row or person column; any other
	 * code gives 0,0.
	 */
	public Point getCoor(int place, int nr) {
		if (place == 1)
			return new Point(100, nr * 34 + 611);
		if (place == 2)
			return new Point(444, 268);
		if (place == 3)
			return new Point(915 + 64 * (nr) + 87, 160);
		if (place == 4)
			return new Point(790, 31);
		return new Point(0, 0);
	}

	/**
	 * Object ranges: 0..254 hand card (back and face bits), 256..259 person, 300..309 symbol, 310
	 * and up stone obj - 310; lift raises the drawing 10 units per step.
	 */
	public void drawObj(Graphics g, int obj, int x, int y, int lift) {

		if (obj >= 0 && obj < 255) {
			drawShadow(backG, co(x - 60 + 4), co(y - 90 + 4), co(126), co(186));

			backG.drawImage(notreImg[((obj >> 5) & 7) + 1], // KartenRueckseite
					co(x - 60), co(y - 90 - 10 * lift), null);
			backG.drawImage(
					notreImg[(obj & 31) + 10], // KartenVorderseite
					co(x + 18 - 60), co(y + 13 - 90 - 10 * lift), null);
		}
		if (obj > 255 && obj < 260) { // Personen
			int personNr = obj - 256;
			drawShadow(backG, co(x - 87 + 4), co(y - 276 / 2), co(174), co(276));

			backG.drawImage(notreImg[38 + (personNr == 2 ? 0 : 1)],
			 co(x
			 - 87),
			 co(y - 276 / 2 - 10 * lift), null);
			backG.drawImage(notreImg[START_KARTEN + personen[personNr] - 9],
			 co(x - 87
					+ 20), co(y - 276 / 2 + 20 - 10 * lift), null);
		}
		if (obj >= 300 && obj < 310) // Symbole
			g.drawImage(notreImg[START_SYM + obj - 300],
					co(x - 80 / 2), co(y - 90 / 2 - 10 * lift), null);

		if (obj >= 310) { // Steine
			g.drawImage(steine[obj - 310], co(x - 50 / 2),
					co(y - 50 / 2 - 10 * lift), null);
		}
	}

	/**
	 * Ticks every animSleep ms; a new queue entry is applied only while no animation runs, so
	 * updates keep their order and wait for flights to finish.
	 */
	public void run() {
		boolean rep = true;
		while (!quit) {
			try {
				Thread.sleep(animSleep);
			} catch (InterruptedException e) {
			}
			try {

				if (history.size() == 0)
					noResponse = false;

				if (animation == 0 && history != null && history.size() > 0) {
					// getBoard stores animationArr when the entry is an animation list.
					animationArr = null;
					getBoard((Vect) history.elementAt(0));
					history.removeElementAt(0);
					rep = true;

					if (animationArr != null
							&& animationArr.length > 0) {

						// Each group of five becomes one flying object with start and end points
						// from getCoor.
						flying = new int[animationArr.length / 5];
						fsP1 = new int[animationArr.length / 5];
						fsP2 = new int[animationArr.length / 5];
						fp = new Point[flying.length];
						fpt = new Point[flying.length];
						for (int i = 0; i < flying.length; i++) {
							flying[i] = animationArr[i * 5];
							fsP1[i] = animationArr[i * 5 + 1];
							fsP2[i] = animationArr[i * 5 + 2];
							fp[i] = getCoor(animationArr[i * 5 + 1],
									animationArr[i * 5 + 2]);
							fpt[i] = getCoor(animationArr[i * 5 + 3],
									animationArr[i * 5 + 4]);
						}
						jpc = 0;
						animation = 1;

					} else {
						animation = 0;
					}

				}

				if (animation == 1) {
					jpc++;

					// When object k lands (jpc = animLength + k * animDelta) its sound plays:
					// symbols 300..303 have their own, cards and persons below 260 share sound 2.
					if ((jpc >= animLength)) {
						int w = jpc - animLength;
						if (w % animDelta == 0) {
							int obj = flying[w / animDelta];

							switch (obj) {
							case (300):
								playSound(0);
								break;
							case (301):
								playSound(4);
								break;
							case (302):
								playSound(1);
								break;
							case (303):
								playSound(3);
								break;
							}
							if (obj < 260)
								playSound(2);

						}
					}
					// Animation ends when the last object lands.
					if (jpc == animLength + (flying.length - 1) * animDelta)
						animation = 0;

				}
				if (rep || animation > 0) {
					rep = false;
					repaint();
				}

				// Repaints the master once after 500 ms without mouse movement so the bubble
				// appears.
				if (System.currentTimeMillis() - lastMove > 500 &&
				(bubbleInfo > -1) && !painted) { // ueberprüfe ob lange nix
														// passiert
					painted = true;
					master.repaint();
				}
			} catch (Exception e) {
				// Errors are printed and the loop goes on.
				e.printStackTrace();

			}
		}
	}

	/**
	 * Reports a fixed 25 MiB.
	 */
	public long getMemoryUsage() {
		return 25 * 1024 * 1024;
	}
}
