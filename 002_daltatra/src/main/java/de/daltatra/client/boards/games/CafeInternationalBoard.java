/*
 * Client-side board for a card game in which the server sends the whole board state. getData
 * unpacks that state into the seat, bar, hand, name and score arrays and repaints, and
 * paintOffScreen draws those arrays at positions from the coordinate helpers. Mouse presses,
 * converted by master, are tested against the same layout rectangles. A first press selects a hand
 * card; a later press plays it to a table place or the bar, swaps it onto a place holding a value
 * of 24 or more, or passes, and each move goes out as one packed int. paintOffScreen reads
 * cafeImages, which stays null until localInit fills it.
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

/**
 * Holds the received state in package-visible arrays that getData overwrites and that the paint
 * and mouse methods only read, apart from the selection and nation-choice fields.
 */
public class CafeInternationalBoard extends LocalPanel implements ClientPanel {
	private static final long serialVersionUID = 6350639729587937808L;

	Graphics backG;
	/**
	 * Filled in imageNames order, and paintOffScreen uses index 0 as the background, 1 as the pass
	 * button and 2 as the nation-choice window.
	 */
	Image[] cafeImages;

	// general
	private static final int NUM_CARDS = 26;
	/**
	 * Card images indexed directly by card value, so every value drawn from seats, bar or hands
	 * must lie in 0..25.
	 */
	Image[] cardImages = new Image[NUM_CARDS];
	Image[] cardMarkedImages = new Image[NUM_CARDS];
	// 12 flags
	private static final int NUM_NATIONS = 12;
	/**
	 * Flag i is loaded from the file numbered 2*i, so flag_0, flag_2 up to flag_22.
	 */
	Image[] flagImages = new Image[NUM_NATIONS];

	String[] imageNames = { "bg.jpg", "passen.gif", "window.jpg" };

	// gamespecific
	int anzSpieler;
	String[] spielerName = { "", "", "", "" };
	/**
	 * One card value per table place; -1 marks an empty place and 24 or more is drawn with an
	 * extra flag.
	 */
	int[] seats = new int[NUM_TABLE_PLACES];
	/**
	 * Cards on the bar, indexed 0..19 and laid out row by row by getBarCoord; -1 is empty.
	 */
	int[] bar = new int[NUM_BAR_PLACES];
	int currentPlayer;
	/**
	 * Own player index from the server, or -1 when the header nibble is 15, which blocks every
	 * move in mousePressed.
	 */
	int iAmPlaying;
	/**
	 * Index into my row of hands, not a card value; -1 means no card is picked.
	 */
	int selectedCard = -1;
	/**
	 * Only the first handsize[i] entries of each row are valid and drawn.
	 */
	int[][] hands = new int[4][5];
	int[] handsize = new int[4];
	/**
	 * Place indices to highlight, using 0..67 for table places and 68..87 for bar places (bar
	 * index plus NUM_TABLE_PLACES).
	 */
	int[] lastCards = new int[2];
	int bagSize;
	boolean canPass = false;
	int[] points = new int[4];

	int currentPhase = -1;

	/**
	 * While chooseNation is set, selectedCard and selectedSeat wait for a flag click, and
	 * nationChoice holds the two candidate nations shown.
	 */
	boolean chooseNation = false;
	int[] nationChoice = { -1, -1 };
	int selectedSeat = -1;

	private static final String CARD_BASE_NAME = "card_";
	private static final String CARD_MARKED_EXTENSION = "_leuchtend";
	private static final String FLAG_BASE_NAME = "flag_";

	private static final int NUM_TABLE_PLACES = 68;

	/**
	 * Grid column (0..12) of each table place; entries not assigned keep 0, for example place 6.
	 */
	private static final int[] SEATX;
	static {
		int[] seatXValues = new int[NUM_TABLE_PLACES];
		seatXValues[0] = 1;
		seatXValues[1] = 3;
		seatXValues[2] = 5;
		seatXValues[3] = 7;
		seatXValues[4] = 9;
		seatXValues[5] = 11;

		seatXValues[7] = 2;
		seatXValues[8] = 4;
		seatXValues[9] = 6;
		seatXValues[10] = 8;
		seatXValues[11] = 10;
		seatXValues[12] = 12;

		seatXValues[13] = 1;
		seatXValues[14] = 3;
		seatXValues[15] = 5;
		seatXValues[16] = 7;
		seatXValues[17] = 9;
		seatXValues[18] = 11;

		seatXValues[20] = 2;
		seatXValues[21] = 4;
		seatXValues[22] = 8;
		seatXValues[23] = 10;
		seatXValues[24] = 12;

		seatXValues[25] = 1;
		seatXValues[26] = 3;
		seatXValues[27] = 9;
		seatXValues[28] = 11;

		seatXValues[30] = 2;
		seatXValues[31] = 10;
		seatXValues[32] = 12;

		seatXValues[33] = 1;
		seatXValues[34] = 11;

		seatXValues[36] = 2;
		seatXValues[37] = 10;
		seatXValues[38] = 12;

		seatXValues[39] = 1;
		seatXValues[40] = 3;
		seatXValues[41] = 9;
		seatXValues[42] = 11;

		seatXValues[44] = 2;
		seatXValues[45] = 4;
		seatXValues[46] = 8;
		seatXValues[47] = 10;
		seatXValues[48] = 12;

		seatXValues[49] = 1;
		seatXValues[50] = 3;
		seatXValues[51] = 5;
		seatXValues[52] = 7;
		seatXValues[53] = 9;
		seatXValues[54] = 11;

		seatXValues[56] = 2;
		seatXValues[57] = 4;
		seatXValues[58] = 6;
		seatXValues[59] = 8;
		seatXValues[60] = 10;
		seatXValues[61] = 12;

		seatXValues[62] = 1;
		seatXValues[63] = 3;
		seatXValues[64] = 5;
		seatXValues[65] = 7;
		seatXValues[66] = 9;
		seatXValues[67] = 11;

		SEATX = seatXValues;
	}

	/**
	 * Grid row of each table place; places 0..5 keep the default 0.
	 */
	private static final int[] SEATY;
	static {
		int[] seatYValues = new int[NUM_TABLE_PLACES];
		seatYValues[6] = 1;
		seatYValues[7] = 1;
		seatYValues[8] = 1;
		seatYValues[9] = 1;
		seatYValues[10] = 1;
		seatYValues[11] = 1;
		seatYValues[12] = 1;

		seatYValues[13] = 2;
		seatYValues[14] = 2;
		seatYValues[15] = 2;
		seatYValues[16] = 2;
		seatYValues[17] = 2;
		seatYValues[18] = 2;

		seatYValues[19] = 3;
		seatYValues[20] = 3;
		seatYValues[21] = 3;
		seatYValues[22] = 3;
		seatYValues[23] = 3;
		seatYValues[24] = 3;

		seatYValues[25] = 4;
		seatYValues[26] = 4;
		seatYValues[27] = 4;
		seatYValues[28] = 4;

		seatYValues[29] = 5;
		seatYValues[30] = 5;
		seatYValues[31] = 5;
		seatYValues[32] = 5;

		seatYValues[33] = 6;
		seatYValues[34] = 6;

		seatYValues[35] = 7;
		seatYValues[36] = 7;
		seatYValues[37] = 7;
		seatYValues[38] = 7;

		seatYValues[39] = 8;
		seatYValues[40] = 8;
		seatYValues[41] = 8;
		seatYValues[42] = 8;

		seatYValues[43] = 9;
		seatYValues[44] = 9;
		seatYValues[45] = 9;
		seatYValues[46] = 9;
		seatYValues[47] = 9;
		seatYValues[48] = 9;

		seatYValues[49] = 10;
		seatYValues[50] = 10;
		seatYValues[51] = 10;
		seatYValues[52] = 10;
		seatYValues[53] = 10;
		seatYValues[54] = 10;

		seatYValues[55] = 11;
		seatYValues[56] = 11;
		seatYValues[57] = 11;
		seatYValues[58] = 11;
		seatYValues[59] = 11;
		seatYValues[60] = 11;
		seatYValues[61] = 11;

		seatYValues[62] = 12;
		seatYValues[63] = 12;
		seatYValues[64] = 12;
		seatYValues[65] = 12;
		seatYValues[66] = 12;
		seatYValues[67] = 12;

		SEATY = seatYValues;
	}

	/**
	 * Table number at [tableX][tableY] on a 6x6 grid, where the first index is the column; -1
	 * means no table, and [0][0] keeps its default 0.
	 */
	private static final int[][] TABLENUMBER;
	static {
		int[][] tableNumberRows = new int[6][];
		int[] firstTableRow = new int[6];
		firstTableRow[1] = 6;
		firstTableRow[2] = 10;
		firstTableRow[3] = 12;
		firstTableRow[4] = 14;
		firstTableRow[5] = 18;

		tableNumberRows[0] = firstTableRow;
		tableNumberRows[1] = new int[] { 1, 7, -1, -1, 15, 19 };
		tableNumberRows[2] = new int[] { 2, -1, -1, -1, -1, 20 };
		tableNumberRows[3] = new int[] { 3, -1, -1, -1, -1, 21 };
		tableNumberRows[4] = new int[] { 4, 8, -1, -1, 16, 22 };
		tableNumberRows[5] = new int[] { 5, 9, 11, 13, 17, 23 };

		TABLENUMBER = tableNumberRows;
	}

	/**
	 * Nation of each of the 24 tables; tables 0 and 6 keep the default 0.
	 */
	private static final int[] TABLENATION;
	static {
		int[] tableNationValues = new int[24];
		tableNationValues[1] = 1;
		tableNationValues[2] = 1;
		tableNationValues[3] = 2;
		tableNationValues[4] = 2;
		tableNationValues[5] = 3;
		tableNationValues[7] = 4;
		tableNationValues[8] = 4;
		tableNationValues[9] = 3;
		tableNationValues[10] = 5;
		tableNationValues[11] = 6;
		tableNationValues[12] = 5;
		tableNationValues[13] = 6;
		tableNationValues[14] = 7;
		tableNationValues[15] = 8;
		tableNationValues[16] = 8;
		tableNationValues[17] = 9;
		tableNationValues[18] = 7;
		tableNationValues[19] = 10;
		tableNationValues[20] = 10;
		tableNationValues[21] = 11;
		tableNationValues[22] = 11;
		tableNationValues[23] = 9;

		TABLENATION = tableNationValues;
	}

	private static final int NUM_BAR_PLACES = 20;

	// commands from server
	private static final int SENDBOARD = 100;
	private static final int SENDGAME = 101;
	private static final int SENDBOARDBYTES = 103;
	private static final int SENDBOARDMARKED = 104;

	// client actions
	private static final int ACTION_PLAYCARD = 150;
	private static final int ACTION_PASS = 151;
	private static final int ACTION_EXCHANGE_JOKER = 152;

	String picsDir = "";
	String[] localStrings;

	// table layout
	private static final int SEAT_COLUMNS = 13;
	private static final int SEAT_ROWS = 13;
	/**
	 * Table origin and cell pitch: grid cell (c, r) starts at floor(seatX + c*seatOffsetX),
	 * floor(seatY + r*seatOffsetY).
	 */
	double seatX = 17.5;
	double seatY = 20.0;
	double seatOffsetX = 27.5;
	double seatOffsetY = 27.5;
	int flagOffsetX = 5;
	int flagOffsetY = 2;
	int seatSizeX = 26;
	int seatSizeY = 26;
	int flagSizeX = 16;
	int flagSizeY = 10;

	// bar layout
	private static final int BAR_COLUMNS = 5;
	private static final int BAR_ROWS = 4;
	/**
	 * Bar rows from this index on are pushed down by barSkipOffsetY.
	 */
	private static final int SKIP_ROW = 1;
	double barX = 130.0;
	double barY = 133.0;
	int barSkipOffsetY = 28;
	double barOffsetX = 26.0;
	double barOffsetY = 26.0;
	int barSizeX = 25;
	int barSizeY = 25;

	// names and points
	Color COLORNAMES = Color.white;
	Font FONTNAMES = new Font("Helvetica", 0, 12);
	int nameX = 400;
	int nameY = 88;
	int nameOffsetX = 0;
	int nameOffsetY = 70;
	int nameWidth = 140;
	int nameHeight = 24;
	int pointsOffsetX = 150;
	int pointsOffsetY = 0;

	// hands
	int handX = 396;
	int handY = 100;
	int handOffsetX = 36;
	int handOffsetY = 70;

	// bag
	Color COLORBAG = Color.white;
	Font FONTBAG = new Font("Helvetica", 0, 12);
	int bagX = 444;
	int bagY = 46;

	// buttons
	int passX = 500;
	int passY = 28;
	int passHeight = 26;
	int passWidth = 66;
	int leaveX = 490;
	int leaveY = 350;
	int leaveHeight = 30;
	int leaveWidth = 92;

	// dragged card position, -1 if none
	int ceX = -1;
	int ceY = -1;

	// nation choice window
	Color COLORWINDOW = Color.white;
	int windowX = 150;
	int windowY = 150;
	int windowHeight = 74;
	int windowWidth = 100;
	int windowTextX = 6;
	int windowTextY = 24;
	int windowFlag1X = 8;
	int windowFlagY = 32;
	int windowFlag2X = 58;
	int flagWidth = 34;
	int flagHeight = 20;

	/**
	 * Marks every table and bar place as empty and clears the highlights, so the board draws empty
	 * until the first board message arrives.
	 */
	public void construct(Client master) {
		super.construct(master);
		for (int i = 0; i < NUM_TABLE_PLACES; i++) {
			seats[i] = -1;
		}
		for (int i = 0; i < NUM_BAR_PLACES; i++) {
			bar[i] = -1;
		}
		lastCards[0] = lastCards[1] = -1;
	}

	/**
	 * Reports support only for mode 1.
	 */
	public boolean hasMode(int mo) {
		switch (mo) {
		case 1:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Dispatches on the server command. Each board variant replaces seats, bar, hands and bagSize,
	 * and all variants end in a repaint.
	 */
	public void getData(int typ, Data dat) {
		int dataElement;
		int[] all;
		int c1;
		int i, j;

		switch (typ) {
		case SENDBOARD:
			all = (int[]) dat.v.elementAt(0);
			dataElement = all[0];
			// Header nibbles, low to high: player count, own index, pass flag, current player. For
			// example, 0x1302 gives 2 players, me = 0, pass allowed and current player 1.
			anzSpieler = dataElement & 15;
			iAmPlaying = (dataElement >> 4) & 15;
			// The value 15 stands for none in this 4-bit field and is stored as -1.
			if (iAmPlaying == 15) {
				iAmPlaying = -1;
			}
			canPass = ((dataElement >> 8) & 15) == 1;
			currentPlayer = (dataElement >> 12) & 15;
			if (currentPlayer == 15) {
				currentPlayer = -1;
			}
			// Payload after the header: 68 table values, then 20 bar values, then five hand slots
			// per player, then the bag count.
			for (i = 0; i < NUM_TABLE_PLACES; i++) {
				seats[i] = all[1 + i];
			}
			for (i = 0; i < NUM_BAR_PLACES; i++) {
				bar[i] = all[1 + i + NUM_TABLE_PLACES];
			}
			// Only the first anzSpieler rows of hands and handsize are rewritten; other rows keep
			// older values.
			for (i = 0; i < anzSpieler; i++) {
				handsize[i] = 5;
				for (j = 0; j < 5; j++) {
					hands[i][j] = -1;
				}
				for (j = 0; j < 5; j++) {
					// The first slot at or below -1 ends the hand, so handsize counts the cards
					// before it; with no such slot it stays 5.
					if (all[1 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 5 * i
							+ j] <= -1) {
						handsize[i] = j;
						break;
					} else {
						hands[i][j] = all[1 + NUM_TABLE_PLACES + NUM_BAR_PLACES
								+ 5 * i + j];
					}
				}
			}
			// With 4 players the bag count sits at index 1+68+20+20 = 109.
			bagSize = all[1 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 5
					* anzSpieler];
			break;
		case SENDGAME:
			c1 = 0;
			// Spielernamen
			for (i = 0; i < 4; i++) {
				// Expects exactly four name and points pairs in alternating order, eight elements
				// in all.
				spielerName[i] = (String) dat.v.elementAt(c1++);
				points[i] = ((Integer) dat.v.elementAt(c1++)).intValue();
			}
			break;
		case SENDBOARDBYTES:
			// Same layout as SENDBOARD, but the four header fields take one byte each, so the seat
			// data starts at offset 4.
			byte[] allb = (byte[]) dat.v.elementAt(0);

			// Bytes are signed, so -1 arrives as -1 with no nibble decoding.
			anzSpieler = allb[0];
			iAmPlaying = allb[1];
			canPass = allb[2] == 1;
			currentPlayer = allb[3];
			for (i = 0; i < NUM_TABLE_PLACES; i++) {
				seats[i] = allb[4 + i];
			}
			for (i = 0; i < NUM_BAR_PLACES; i++) {
				bar[i] = allb[4 + i + NUM_TABLE_PLACES];
			}
			for (i = 0; i < anzSpieler; i++) {
				handsize[i] = 5;
				for (j = 0; j < 5; j++) {
					hands[i][j] = -1;
				}
				for (j = 0; j < 5; j++) {
					if (allb[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 5 * i
							+ j] <= -1) {
						handsize[i] = j;
						break;
					} else {
						hands[i][j] = allb[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES
								+ 5 * i + j];
					}
				}
			}
			bagSize = allb[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 5
					* anzSpieler];
			break;
		case SENDBOARDMARKED:
			// Same byte layout as SENDBOARDBYTES, followed by two highlight place indices after
			// the bag count.
			byte[] allb2 = (byte[]) dat.v.elementAt(0);

			anzSpieler = allb2[0];
			iAmPlaying = allb2[1];
			canPass = allb2[2] == 1;
			currentPlayer = allb2[3];
			for (i = 0; i < NUM_TABLE_PLACES; i++) {
				seats[i] = allb2[4 + i];
			}
			for (i = 0; i < NUM_BAR_PLACES; i++) {
				bar[i] = allb2[4 + i + NUM_TABLE_PLACES];
			}
			for (i = 0; i < anzSpieler; i++) {
				handsize[i] = 5;
				for (j = 0; j < 5; j++) {
					hands[i][j] = -1;
				}
				for (j = 0; j < 5; j++) {
					if (allb2[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 5 * i
							+ j] <= -1) {
						handsize[i] = j;
						break;
					} else {
						hands[i][j] = allb2[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES
								+ 5 * i + j];
					}
				}
			}
			bagSize = allb2[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 5
					* anzSpieler];
			// With 2 players the highlights are read from indices 4+68+20+1+10 = 103 and 104.
			lastCards[0] = allb2[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 1 + 5
					* anzSpieler];
			lastCards[1] = allb2[4 + NUM_TABLE_PLACES + NUM_BAR_PLACES + 2 + 5
					* anzSpieler];
			break;
		}
		repaint();
	}

	/**
	 * Draws in layers: background, table, bar, names and points, hands, bag count, pass button,
	 * dragged card and the nation window, so later layers cover earlier ones.
	 */
	protected boolean paintOffScreen(Graphics osg) {
		backG = osg;
		int seat, az;
		backG.drawImage(cafeImages[0], 0, 0, this);
		for (seat = 0; seat < NUM_TABLE_PLACES; seat++) {
			// Values of 24 and up use card image 24 or 25 by parity plus a flag, so 31 gives image
			// 25 and nation (31-24)/2 = 3.
			if (seats[seat] >= 24) {
				az = seats[seat] % 2 + 24;
				int[] coord = getSeatCoord(seat);
				if ((seat == lastCards[0] || seat == lastCards[1])) {
					backG.drawImage(cardMarkedImages[az], coord[0], coord[1],
							seatSizeX, seatSizeY, this);
				} else {
					backG.drawImage(cardImages[az], coord[0], coord[1],
							seatSizeX, seatSizeY, this);
				}
				int nation = (seats[seat] - 24) / 2;
				coord = getFlagCoord(seat);
				backG.drawImage(flagImages[nation], coord[0], coord[1],
						flagSizeX, flagSizeY, this);
			} else if (seats[seat] >= 0) {
				int[] coord = getSeatCoord(seat);
				if ((seat == lastCards[0] || seat == lastCards[1])) {
					backG.drawImage(cardMarkedImages[seats[seat]], coord[0],
							coord[1], seatSizeX, seatSizeY, this);
				} else {
					backG.drawImage(cardImages[seats[seat]], coord[0],
							coord[1], seatSizeX, seatSizeY, this);
				}
			}
		}
		for (seat = 0; seat < NUM_BAR_PLACES; seat++) {
			if (bar[seat] >= 0) {
				int[] coord = getBarCoord(seat);
				// Bar places are matched against lastCards after adding NUM_TABLE_PLACES.
				if ((seat + NUM_TABLE_PLACES == lastCards[0] || seat
						+ NUM_TABLE_PLACES == lastCards[1])) {
					backG.drawImage(cardMarkedImages[bar[seat]], coord[0],
							coord[1], seatSizeX, seatSizeY, this);
				} else {
					backG.drawImage(cardImages[bar[seat]], coord[0], coord[1],
							seatSizeX, seatSizeY, this);
				}
			}
		}
		// names and points
		backG.setFont(FONTNAMES);
		backG.setColor(COLORNAMES);
		for (int i = 0; i < anzSpieler; i++) {
			String spNam;
			// The current player's name is framed by asterisks.
			if (currentPlayer == i) {
				spNam = new StringBuffer("* ").append(spielerName[i]).append(
						" *").toString();
			} else {
				spNam = spielerName[i];
			}
			int[] coord = getNameCoord(i);
			drawClippedString(backG, spNam, coord[0], coord[1], nameWidth,
					nameHeight);
			coord = getPointsCoord(i);
			backG.drawString(Integer.toString(points[i]), coord[0], coord[1]);
		}
		// hands
		for (int i = 0; i < anzSpieler; i++) {
			for (int j = 0; j < handsize[i]; j++) {
				int[] coord = getHandCoord(i, j);
				// Hands are drawn at image size without scaling, unlike table and bar cards.
				backG.drawImage(cardImages[hands[i][j]], coord[0], coord[1],
						this);
			}
		}
		backG.setFont(FONTBAG);
		backG.setColor(COLORNAMES);
		backG.drawString(Integer.toString(bagSize), bagX, bagY);
		// The pass button appears only when passing is allowed and it is this client's turn.
		if (canPass && iAmPlaying == currentPlayer) {
			backG.drawImage(cafeImages[1], passX, passY, this);
		}
		// The picked card follows the mouse, drawn 10 pixels up and left of the pointer.
		if (ceX > -1 && selectedCard > -1) {
			az = hands[iAmPlaying][selectedCard];
			int of = 10;
			backG.drawImage(cardImages[az], ceX - of, ceY - of, seatSizeX,
					seatSizeY, this);
		}
		if (chooseNation) {
			backG.drawImage(cafeImages[2], windowX, windowY, windowWidth,
					windowHeight, this);
			backG.setColor(COLORWINDOW);
			backG.drawString(localStrings[0], windowX + windowTextX, windowY
					+ windowTextY);
			backG.drawImage(flagImages[nationChoice[0]], windowX + windowFlag1X,
					windowY + windowFlagY, flagWidth, flagHeight, this);
			backG.drawImage(flagImages[nationChoice[1]], windowX + windowWidth
					- windowFlag1X - flagWidth, windowY + windowFlagY,
					flagWidth, flagHeight, this);
		}
		// Disposes the graphics object it was given before returning.
		backG.dispose();
		return true;
	}

	protected int[] getSeatCoord(int seat) {
		int[] returnValue = new int[2];
		// Place 0 (column 1, row 0) gives floor(17.5 + 27.5) = 45 and floor(20.0) = 20.
		returnValue[0] = (int) Math.floor(seatX + SEATX[seat] * seatOffsetX);
		returnValue[1] = (int) Math.floor(seatY + SEATY[seat] * seatOffsetY);
		return returnValue;
	}

	protected int[] getFlagCoord(int seat) {
		int[] returnValue = new int[2];
		returnValue[0] = (int) Math.floor(seatX + SEATX[seat] * seatOffsetX)
				+ flagOffsetX;
		returnValue[1] = (int) Math.floor(seatY + SEATY[seat] * seatOffsetY)
				+ flagOffsetY;
		return returnValue;
	}

	protected int[] getBarCoord(int seat) {
		int[] returnValue = new int[2];
		// Bar index 7 is row 1, column 2, giving x = floor(130 + 52) = 182 and y = floor(133 + 26)
		// + 28 = 187.
		int row = seat / BAR_COLUMNS;
		int column = seat % BAR_COLUMNS;
		returnValue[0] = (int) Math.floor(barX + column * barOffsetX);
		returnValue[1] = (int) Math.floor(barY + row * barOffsetY);
		if (row >= SKIP_ROW) {
			returnValue[1] = returnValue[1] + barSkipOffsetY;
		}
		return returnValue;
	}

	protected int[] getHandCoord(int player, int card) {
		int[] returnValue = new int[2];
		// Cards step 36 pixels across and players step 70 pixels down from (396, 100).
		returnValue[0] = handX + card * handOffsetX;
		returnValue[1] = handY + player * handOffsetY;
		return returnValue;
	}

	protected int[] getNameCoord(int pos) {
		int[] returnValue = new int[2];
		returnValue[0] = nameX + pos * nameOffsetX;
		returnValue[1] = nameY + pos * nameOffsetY;
		return returnValue;
	}

	protected int[] getPointsCoord(int pos) {
		int[] returnValue = new int[2];
		returnValue[0] = nameX + pos * nameOffsetX + pointsOffsetX;
		returnValue[1] = nameY + pos * nameOffsetY + pointsOffsetY;
		return returnValue;
	}

	/**
	 * Tracks the mouse only while a card is being dragged, that is while ceX is not -1.
	 */
	public void mouseMoved(MouseEvent e) {
		if (ceX == -1) {
			return;
		}
		ceX = master.convert(e.getX());
		ceY = master.convert(e.getY());
		repaint();
	}

	/**
	 * The leave button works for everyone, including spectators and players waiting for their
	 * turn.
	 */
	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if (isOnLeave(x, y)) {
			master.sendLeave();
		}

		if (iAmPlaying == -1 || iAmPlaying != currentPlayer) {
			return;
		}
		// Makes the nation window modal: clicks outside it and clicks in it that miss both flags
		// are ignored.
		if (chooseNation) {
			if (isOnWindow(x, y)) {
				if (isOnCard1(x, y)) {
					sendPlaySeat(selectedCard, selectedSeat, nationChoice[0]);
					selectedCard = -1;
					selectedSeat = -1;
					chooseNation = false;
					return;
				} else if (isOnCard2(x, y)) {
					sendPlaySeat(selectedCard, selectedSeat, nationChoice[1]);
					selectedCard = -1;
					selectedSeat = -1;
					chooseNation = false;
					return;
				} else {
					return;
				}
			}
			return;
		}
		int seat;
		// The bar area lies inside the table rectangle, so the bar test must come first within
		// this branch.
		if (isOnTable(x, y)) {
			if (selectedCard == -1) {
				return;
			}
			if (isOnBar(x, y)) {
				sendPlayBar(selectedCard);
				return;
			}

			trace("isontable");
			// Cells are seatOffsetX by seatOffsetY; the first place whose cell holds the point
			// wins, and a loop that finds none leaves seat at 68.
			for (seat = 0; seat < NUM_TABLE_PLACES; seat++) {
				int[] coord = getSeatCoord(seat);
				int seatPosX = coord[0];
				int seatPosY = coord[1];
				if (x >= seatPosX && x < seatPosX + seatOffsetX) {
					if (y >= seatPosY && y < seatPosY + seatOffsetY) {
						break;
					}
				}
			}
			if (seat == NUM_TABLE_PLACES) {
				return;
			}

			if (seats[seat] == -1) {
				// Values below 24 are sent with nation 15; higher values need a nation taken from
				// the tables next to the place.
				if (hands[iAmPlaying][selectedCard] < 24) {
					sendPlaySeat(selectedCard, seat, 15);
					ceX = -1;
					ceY = -1;
					return;
				} else {
					int[] tableChoice = getAdjacentTables(seat);
					for (int i = 0; i < 2; i++) {
						nationChoice[i] = (tableChoice[i] == -1) ? -1
								: TABLENATION[tableChoice[i]];
					}
					// With one neighbouring table, or two of the same nation, the nation is sent
					// at once; otherwise the window opens and selectedCard is kept for the flag
					// click.
					if (nationChoice[1] == -1 || nationChoice[1]
							== nationChoice[0]) {
						sendPlaySeat(selectedCard, seat, nationChoice[0]);
						ceX = -1;
						ceY = -1;
						return;
					} else {
						chooseNation = true;
						selectedSeat = seat;
						ceX = -1;
						ceY = -1;
						repaint();
						return;
					}
				}
			}
			// Pressing an occupied place holding 24 or more sends a swap; other occupied places
			// are ignored.
			if (seats[seat] >= 24) {
				sendPlayJoker(selectedCard, seat);
				ceX = -1;
				ceY = -1;
				return;
			}
			return;
		}
		if (isOnMyHand(x, y)) {
			// Integer division picks the slot, so x = 450 gives (450-396)/36 = 1.
			int card = (x - handX) / handOffsetX;
			if (card == selectedCard) {
				selectedCard = -1;
				ceX = -1;
				ceY = -1;
			} else {
				selectedCard = card;
				ceX = x;
				ceY = y;
			}
			trace(new StringBuffer("Selected: ").append(selectedCard)
					.toString());
			repaint();
			return;
		}
		// Passing needs no card to be selected.
		if (isOnPass(x, y) && canPass && selectedCard == -1) {
			sendPass();
			return;
		}
	}

	/**
	 * Returns up to two table numbers next to a place, with -1 in unused slots. Odd grid columns
	 * look at the tables above and below, even columns at those left and right. Place 7 (column 2,
	 * row 1) checks tables [0][0] and [1][0] and returns {0, 1}.
	 */
	public int[] getAdjacentTables(int place) {
		int result[] = { -1, -1 };
		int xPos, yPos, tableX, tableY;
		int counter = 0;
		xPos = SEATX[place];
		yPos = SEATY[place];
		for (int shift = -1; shift <= 1; shift = shift + 2) {
			if (xPos % 2 == 1) {
				tableX = xPos / 2;
				// The guard is needed because Java's -1/2 is 0, which would wrongly select the
				// table at row 0.
				tableY = ((yPos + shift < 0) ? -1 : (yPos + shift) / 2);
			} else {
				tableX = ((xPos + shift < 0) ? -1 : (xPos + shift) / 2);
				tableY = yPos / 2;
			}
			if (tableX >= 0 && tableY >= 0 && tableX < 6 && tableY < 6
					&& TABLENUMBER[tableX][tableY] >= 0) {
				result[counter++] = TABLENUMBER[tableX][tableY];
			}
		}
		if (counter == 1) {
			result[1] = -1;
		}
		return result;
	}

	public boolean isOnWindow(int x, int y) {
		if (x >= windowX && x <= windowX + windowWidth) {
			if (y >= windowY && y <= windowY + windowHeight) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnCard1(int x, int y) {
		if (x >= (windowX + windowFlag1X) && x <= (windowX + windowFlag1X
				+ flagWidth)) {
			if (y >= (windowY + windowFlagY) && y <= (windowY + windowFlagY
					+ flagHeight)) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnCard2(int x, int y) {
		if (x >= (windowX + windowFlag2X) && x <= (windowX + windowFlag2X
				+ flagWidth)) {
			if (y >= (windowY + windowFlagY) && y <= (windowY + windowFlagY
					+ flagHeight)) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnTable(int x, int y) {
		// Covers 13 cells from seatX and seatY, about 17.5..375 by 20..377.5.
		if (x >= seatX && x <= seatX + seatOffsetX * SEAT_COLUMNS) {
			if (y >= seatY && y <= seatY + seatOffsetY * SEAT_ROWS) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnBar(int x, int y) {
		// Covers four bar rows plus the skip gap, so y runs up to 133 + 104 + 28 = 265.
		if (x > barX && x <= barX + barOffsetX * BAR_COLUMNS) {
			if (y > barY && y <= barY + barOffsetY * BAR_ROWS
					+ barSkipOffsetY) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnMyHand(int x, int y) {
		// Uses the band of the own hand row and only as many card slots as handsize; callers must
		// already have ruled out iAmPlaying = -1.
		if (y > handY + handOffsetY * iAmPlaying
				&& y <= handY + handOffsetY * (iAmPlaying + 1)) {
			if (x > handX && x <= handX + handOffsetX * handsize[iAmPlaying]) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnPass(int x, int y) {
		if (x >= passX && x <= passX + passWidth) {
			if (y >= passY && y <= passY + passHeight) {
				return true;
			}
		}
		return false;
	}

	public boolean isOnLeave(int x, int y) {
		if (x >= leaveX && x <= leaveX + leaveWidth) {
			if (y >= leaveY && y <= leaveY + leaveHeight) {
				return true;
			}
		}
		return false;
	}

	public synchronized void sendPlaySeat(int card, int seat, int nation) {
		Data dat = master.makeData(ACTION_PLAYCARD);
		// Packs the hand index in bits 0-3, the nation in bits 4-7 and the place from bit 8; card
		// 2, nation 3 and place 7 give 2 + 48 + 1792 = 1842.
		dat.v.addElement(new Integer(card | (nation << 4) | (seat << 8)));
		selectedCard = -1;
		trace(new StringBuffer("TABLE: card= ").append(card).append(" seat= ")
				.append(seat).append(" nation= ").append(nation).toString());
		master.sendDataObject(dat);
	}

	public synchronized void sendPlayBar(int card) {
		Data dat = master.makeData(ACTION_PLAYCARD);
		// Bar plays use nation 15 and place 0x44, which is 68, the same offset that paintOffScreen
		// adds to bar indices.
		dat.v.addElement(new Integer(card | (0x0f << 4) | (0x44 << 8)));
		selectedCard = -1;
		trace(new StringBuffer("BAR: card= ").append(card).toString());
		master.sendDataObject(dat);
	}

	public synchronized void sendPlayJoker(int card, int seat) {
		Data dat = master.makeData(ACTION_EXCHANGE_JOKER);
		// Same packing without a nation, so bits 4-7 stay zero.
		dat.v.addElement(new Integer(card | (seat << 8)));
		selectedCard = -1;
		trace(new StringBuffer("JOKER: card= ").append(card).append(" seat= ")
				.append(seat).toString());
		master.sendDataObject(dat);
	}

	/**
	 * Sends the command with no payload and clears any selection.
	 */
	public synchronized void sendPass() {
		Data dat = master.makeData(ACTION_PASS);
		selectedCard = -1;
		trace("PASS:");
		master.sendDataObject(dat);
	}

	/**
	 * Loads the text and all images under MediaTracker id 5 and blocks until they finish; a
	 * failure while waiting is ignored and the method still returns true.
	 */
	protected boolean localInit() {
		// read in texts
		localStrings = getStringsLocal("a", 1);

		MediaTracker tracker = new MediaTracker(this);
		cafeImages = new Image[imageNames.length];
		{
			for (int i = 0; i < imageNames.length; i++) {
				cafeImages[i] = getImageLocal(picsDir + imageNames[i]);
				tracker.addImage(cafeImages[i], 5);
			}
		}
		for (int i = 0; i < NUM_CARDS; i++) {
			cardImages[i] = getImage(new StringBuffer(picsDir).append(
					CARD_BASE_NAME).append(i).append(".gif").toString());
			tracker.addImage(cardImages[i], 5);
			cardMarkedImages[i] = getImage(new StringBuffer(picsDir).append(
					CARD_BASE_NAME).append(i).append(CARD_MARKED_EXTENSION)
					.append(".gif").toString());
			tracker.addImage(cardMarkedImages[i], 5);
		}
		for (int i = 0; i < NUM_NATIONS; i++) {
			flagImages[i] = getImage(new StringBuffer(picsDir).append(
					FLAG_BASE_NAME).append(2 * i).append(".jpg").toString());
			tracker.addImage(flagImages[i], 5);
		}
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}
		;
		return true;
	}

	/**
	 * Does nothing with the message, so the trace calls have no effect.
	 */
	private void trace(String message) {
	}
}
