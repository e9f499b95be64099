/*
 * Single-player backgammon panel in which the user plays black against a bot that plays red. The
 * real board is feld, which holds stone IDs per column stack, and the remaining dice are in bdice.
 * Mouse handlers pick up black stones and drop them. Each drop is checked through zugChecken and
 * zugErlaubt and applied by dropStein, which then asks weitererZugMoeglich whether the turn goes
 * on or passes. When red is to move, botMode makes the run loop call callBot. callBot searches
 * two-move combinations with bod on colour-only grids scored by feldBewerten, then queues from/to
 * pairs in zuZiehen. The run loop animates each queued pair over 30 frames and ends it through the
 * same dropStein path. localInit must load images, build shadows and then crop sprites, in that
 * order; paint layers everything into master's off-screen graphics.
 */
package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.Dim;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class Sologammon extends LocalPanel implements ClientPanel, Runnable {

	private static final long serialVersionUID = -6656143061427067271L;

	// ----------------------------
	// -------special Stuff-------
	// ----------------------------
	
	boolean sOut1 = false;
	boolean systemOut = false;
	
	// ----------------------------
	// -------Dimensionen-------
	// ----------------------------
	int[] endfeldBegin = { -1, 18, 5 };

	/**
	 * Indexed by colour (1 black, 2 red): the off-board column each colour bears off to, 24 for
	 * black and -1 for red. Read with index 3 - col, it gives the column from which that colour's
	 * bar stones enter.
	 */
	int[] hinterFeld = { 0, 24, -1 };

	/**
	 * Step per pip by colour: black moves toward higher columns and red toward lower ones. Index 0
	 * is a placeholder so the colour codes can index directly.
	 */
	int[] farbRichtung = { 0, 1, -1 };

	/**
	 * Digit sprites; createSchatten fills indices 0 to 9 from the zahlen strip.
	 */
	Image[] zahl = new Image[11];

	/**
	 * Shadows for the digits, each cut from the background near the pip-count display.
	 */
	Image[] zahlSchatten = new Image[11];
	
	/**
	 * Sprite strip holding the digits, the two eye labels and the score label, cut apart by x
	 * offset in createSchatten.
	 */
	Image zahlen;
	
	Image pfeil;
	Image pfeilSchatten;
	Image pfeilSchatten2;
	
	/**
	 * Top-left corner of the arrow button; the press box is 70x20 from here, and its shadow is
	 * built 10 px right and down of it.
	 */
	int pfeilPosx = 4;	
	int pfeilPosy = 350;
	/**
	 * Set by a press inside the arrow box; a later release inside the box while this is set calls
	 * master.sendLeave().
	 */
	boolean pfeilDown = false;
	
	/**
	 * Final result shown after game over. reStart sets it to 0, and steinLoeschen sets it when one
	 * side has borne off all 15 stones.
	 */
	int score = -1;

	/**
	 * Every image is registered under tracker id 1, so each loading stage waits on that single id.
	 */
	MediaTracker mt = new MediaTracker(this);

	/**
	 * Off-screen graphics fetched at the start of paint; every draw method writes through it, so
	 * those methods are meant to run from paint.
	 */
	Graphics screen;

	/**
	 * Black's pip count from countAugen(1), refreshed by wievielAugenNoch and drawn by drawScore.
	 */
	int augenS;

	/**
	 * Red's pip count from countAugen(2).
	 */
	int augenR;

	// ----------------------------
	// -------Bilder-Schatten-------
	// ---------------------------
	Image bild;

	Image background;

	Image alleSteine;

	Image fishbone;

	Image fishboneSchatten;

	Image fishboneSchatten2;

	Image kule;

	Image alleWuerfelR;

	Image alleWuerfelL;

	Image scorePic;

	Image scorePicSchatten;

	/**
	 * Only indices 1 (black) and 2 (red) are loaded; the same colour index selects the shadows,
	 * positions and flags of the can't-move buttons.
	 */
	Image[] cantMove = new Image[3];

	Image[] cantMoveSchatten = new Image[3];

	Image[] cantMoveSchatten2 = new Image[3];

	Image alleDiceDarkerL;

	Image alleDiceDarkerR;

	/**
	 * Labels drawn beside the two pip counts; indices 1 and 2 are cropped from the zahlen strip.
	 */
	Image[] auge = new Image[3];

	// ----------------------------
	// -------Pfeil und Co-------
	// ---------------------------

	int fishbonePosx = 10;

	/**
	 * The fishbone image is the restart button; its press box is 57x38 from this corner.
	 */
	int fishbonePosy = 160;

	int[] cantMovePosx = { 0, 10, 10 };

	int[] cantMovePosy = { 0, 50, 50 };

	/**
	 * Armed by a press on the fishbone while the game is over; a release over it then restarts.
	 */
	boolean knopfDown = false;

	/**
	 * Per colour, whether the can't-move button is showing. weitererZugMoeglich sets it when dice
	 * remain but none of them can be played.
	 */
	boolean[] showKeinZugMehrMoeglichButton = new boolean[3];

	/**
	 * Pressed look of that button, held from press to release.
	 */
	boolean[] keinZugMehrMoeglichButtonDown = new boolean[3];

	// ----------------------------
	// -------Spieleigene-------
	// ---------------------------
	Image[] steinSchwarz = new Image[16];

	/**
	 * Stone sprites at indices 1..15; red IDs 16..30 are drawn as steinRot[id - 15] and black IDs
	 * 1..15 as steinSchwarz[id].
	 */
	Image[] steinRot = new Image[16];

	Font textFont = new Font("Helvetica", Font.PLAIN, 12);

	/**
	 * IDs of red stones that were hit and wait on the bar; the last element is the one shown and
	 * the next to enter.
	 */
	Vector rausgeflogenRot = new Vector();

	/**
	 * Bar copy the bot edits during callBot, so planned entries leave the real bar alone until the
	 * move is actually dropped.
	 */
	Vector rausgeflogenRotCopy = new Vector();;

	/**
	 * Black stones on the bar, in the same last-is-top order.
	 */
	Vector rausgeflogenSchwarz = new Vector();

	/**
	 * IDs of red stones borne off; the game ends when this or the black list reaches 15.
	 */
	Vector rausgenommenRot = new Vector();;

	Vector rausgenommenRotCopy = new Vector();;

	Vector rausgenommenSchwarz = new Vector();

	// ----------------------------
	// ---Allgemeine Bewegungen---
	// ---------------------------
	boolean gameOver = true;

	/**
	 * Whole seconds black has spent deciding, summed across turns by addDenkZeit and subtracted
	 * from the 900-point time bonus.
	 */
	int denkZeit;

	/**
	 * Millisecond timestamp at which black's current thinking period began; -1 means no period is
	 * running.
	 */
	long denkZeitStart = 0; 

	/**
	 * True while a queued bot move is animating. Mouse presses are ignored then, and run takes no
	 * new pair until it ends.
	 */
	boolean ziehend = false;

	/**
	 * Flat list of bot moves as alternating from/to columns, consumed two at a time by run; -1 as
	 * a source means the red bar.
	 */
	Vector zuZiehen = new Vector(2);

	/**
	 * True when red, the bot's colour, is to move.
	 */
	boolean rotAmZug = (Math.random()*2>1)?true:false;

	/**
	 * While true, dice() rerolls doubles. reStart sets it so a game's opening roll is never a
	 * double, and that first roll clears it.
	 */
	boolean nopash = true;

	/**
	 * Frame index 0..29 of the running move animation.
	 */
	int moveCounter = 0;

	/**
	 * Only index 0 of these move arrays is used: the start pixel, end pixel and difference of the
	 * animated stone.
	 */
	int[] moveStartx = new int[2];

	int[] moveStarty = new int[2];

	int[] moveEndx = new int[2];

	int[] moveEndy = new int[2];

	int[] vectorx = new int[2];

	int[] vectory = new int[2];

	// ----------------------------
	// -------Score-------
	// ---------------------------
	int[] scoreZahlenS = new int[3];

	int[] scoreZahlenR = new int[3];

	/**
	 * Six digits of the absolute final score, for drawScore.
	 */
	int[] scoreGesamt = new int[6];

	/**
	 * Output of posToPix, read by the caller right after the call; steinAusDerHand resets it to
	 * -1.
	 */
	int posToPixx = -1;

	int posToPixy = -1;

	// ----------------------------
	// -------Bot-Variablen-------
	// ---------------------------

	int[] bodZugVon = new int[2];

	/**
	 * Bot's chosen moves for one pair of dice: indices 0 and 1 hold from/to columns, -1 means no
	 * move, and a source of 24 means entering from the bar.
	 */
	int[] bodZugNach = new int[2];

	// ----------------------------
	// -------Wuerfeln-------
	// ---------------------------

	int pash = 0;

	/**
	 * Remaining dice: two values normally, four equal ones after doubles. A used die is set to 0,
	 * so the count of nonzero entries is the number of moves left.
	 */
	int[] bdice = new int[4];

	/**
	 * Face images at indices 1..6; the Dim variants are cut from the filtered sheets for showing
	 * spent dice.
	 */
	Image[] dicePicR = new Image[7];

	Image[] diceDimR = new Image[7];

	Image[] dicePicL = new Image[7];

	Image[] diceDimL = new Image[7];

	/**
	 * Dimmed faces of the last roll, drawn under the live dice so that a spent die still shows its
	 * value; null before the first roll.
	 */
	Image[] diceDahinter = new Image[2];

	/**
	 * Dice area: the left die sits here and the right die 30 px further; on black's turn, a press
	 * within 60x26 of this corner rolls.
	 */
	int dicePosx = 10;

	int dicePosy = 20;

	int[] gezogen = new int[2];

	// ----------------------------
	// -------Steine und Maus-------
	// ---------------------------
	int rasterx = 32;

	/**
	 * Row height in pixels. Stones are 25 px square and columns are 32 px apart (rasterx), so an x
	 * offset above 25 within a column falls in the gap.
	 */
	int rastery = 25;

	/**
	 * True while the player drags a stone; mouseDragged moves only such a stone.
	 */
	boolean steinInDerHand = false;

	/**
	 * Column and stack row the held stone came from. Both are -1 when it comes from the bar or
	 * nothing is held, and steinLoeschen uses this to decide where to remove the stone.
	 */
	int steinAngeklicktx = -1;

	int steinAngeklickty = -1;

	/**
	 * Current pixel position of the held or animated stone.
	 */
	int steinAngeklicktPixx = -1;

	int steinAngeklicktPixy = -1;

	/**
	 * Offset of the click inside the stone's cell, subtracted when drawing so the stone keeps its
	 * place under the cursor.
	 */
	int diffx = -1;

	int diffy = -1;

	/**
	 * ID of the stone in hand or being animated: -1 for none, 0 when an empty cell was clicked.
	 * Board and bar drawing skip this ID.
	 */
	int steinNr = -1;

	/**
	 * Left edge of the board; column pixels are counted from here.
	 */
	int brettPosx = 99;

	/**
	 * Top edge of the board; the upper half shows columns 11 down to 0 from left to right.
	 */
	int brettPosy = 40;

	/**
	 * Bottom edge of the board; the lower half shows columns 12 to 23, and its rows are measured
	 * upward from here.
	 */
	int brettPosb = 355;

	/**
	 * Colour codes matching farbeVonFeld and the bot grids.
	 */
	final int leer = 0;

	final int schwarz = 1;

	final int rot = 2;

	
	
	

	// ----------------------------
	// -------BOT STUFF-------
	// ---------------------------
	
	
	int rausgeflogeneSteineSchwarzBod = 0;

	/**
	 * Quarter, from welchesFeld, where the bot's last trial move hit a black stone.
	 */
	int rausgeflogeneSteineSchwarzFeldNrBod = 0;

	/**
	 * Result of rotInEndfeldBot, cached while the bot searches.
	 */
	boolean rotInEndfeldBod = false;

	/**
	 * Bot working grid with 0 empty, 1 black and 2 red; zieheVonNach changes it while trying
	 * moves.
	 */
	int[][] feldBod = new int[15][24];

	/**
	 * Snapshot of feldBod after the bot's first move, restored before each second-move trial.
	 */
	int[][] feldBodCopy = new int[15][24];

	/**
	 * Colour grid of the board at the start of the current bot round. callBot writes each round's
	 * result back, so the second round of doubles continues from it.
	 */
	int[][] feldCopy = new int[15][24];

	/**
	 * The real board, feld[row][column]: 24 columns with stacks up to 15 high and row 0 at the
	 * base. 0 is empty, 1..15 are black stone IDs and 16..30 red ones.
	 */
	int[][] feld = new int[15][24];
	
	
	
	
	// ----------------------------
	// -------GRAFIK STUFF-------
	// ---------------------------
	
	
	
	boolean botMode = false;

	/**
	 * X offsets of digits 0..9 in the zahlen strip; zahlLang holds each glyph's width, and crops
	 * add 2 px to it.
	 */
	int[] zahlStart = { 0, 14, 23, 34, 44, 56, 67, 79, 91, 102 };

	int[] zahlLang = { 9, 4, 8, 8, 9, 9, 9, 8, 8, 8 };

	/**
	 * Opening position that feldOrginalToFeld copies into feld. Black has 2, 5, 3 and 5 stones on
	 * columns 0, 11, 16 and 18; red has 5, 3, 5 and 2 on columns 5, 7, 12 and 23.
	 */
	int[][] feldOrginal = {
			// 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3
			{ 1, 0, 0, 0, 0, 16, 0, 21, 0, 0, 0, 3, 24, 0, 0, 0, 8, 0, 11, 0,
					0, 0, 0, 29 },
			{ 2, 0, 0, 0, 0, 17, 0, 22, 0, 0, 0, 4, 25, 0, 0, 0, 9, 0, 12, 0,
					0, 0, 0, 30 },
			{ 0, 0, 0, 0, 0, 18, 0, 23, 0, 0, 0, 5, 26, 0, 0, 0, 10, 0, 13, 0,
					0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 19, 0, 0, 0, 0, 0, 6, 27, 0, 0, 0, 0, 0, 14, 0,
					0, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 7, 28, 0, 0, 0, 0, 0, 15, 0,
					0, 0, 0, 0 }, };

	/**
	 * Screen-shaped grid read by screenToFeld: 8 marks borders and the middle bar, 1 is black, 2
	 * is red and 0 is empty. Rows 2..6 are the upper half and rows 8..12 the lower.
	 */
	int[][] screenFeld = { { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
			{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
			{ 0, 2, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 8 },
			{ 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 8 },
			{ 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 8 },
			{ 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 8 },
			{ 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 8 },
			{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
			{ 2, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 8 },
			{ 2, 0, 0, 0, 0, 0, 8, 0, 0, 0, 2, 0, 0, 8 },
			{ 2, 0, 0, 0, 0, 0, 8, 0, 2, 0, 2, 0, 0, 8 },
			{ 2, 0, 0, 0, 0, 0, 8, 0, 2, 2, 2, 1, 1, 8 },
			{ 2, 0, 0, 0, 0, 0, 8, 0, 2, 2, 2, 1, 1, 8 },
			{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 },
			{ 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 }, };

	/**
	 * Target time of the next frame; each threadBremse call advances it by delay.
	 */
	long startTime;

	int delay;

	
	

	// -------------------------------------------------------------------------------------------------
	// ------------------------------------------Konstruktor-------------------------------------------
	// -------------------------------------------------------------------------------------------------
	
 
	public Sologammon() {
		super();
		// 33 ms per frame, so a 30-frame move animation takes about one second.
		delay = 33;
	}

	// -------------------------------------------------------------------------------------------------
	// -------------------------------------------DATA---------------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void getData(int typ, Data dat) {

	}

	// -------------------------------------------------------------------------------------------------
	// ------------------------------------------Sonstiges--------------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void screenToFeld() {

		int xx = 0;

		// IDs are handed out in reading order, red from 16 and black from 1, so they stay in their
		// colour's range only for up to 15 stones of each.
		int counterRot = 16;

		int counterSchwarz = 1;

		// rechts unten
		for (int y = 0; y < 5; y++) {
			xx = 0;
			// Screen x from 12 down to 0 maps to columns 0..11 after skipping the bar marker 8, so
			// the rightmost screen cell becomes column 0.
			for (int x = 12; x >= 0; x--) {
				if (screenFeld[y + 2][x] != 8) {

					if (screenFeld[y + 2][x] == 1) { // Schwarzer Stein
						feld[y][xx] = counterSchwarz;
						counterSchwarz++;
					}

					if (screenFeld[y + 2][x] == 2) { // roter Stein
						feld[y][xx] = counterRot;
						counterRot++;
					}

					if (screenFeld[y + 2][x] == 0) { // leeres Feld
						feld[y][xx] = 0;
					}

					xx++;

				}
			}

		}

		// rechts oben
		int yy = 0;

		// Lower half: screen rows 12 up to 8 become stack rows 0..4, so the bottom screen row is
		// the base of each stack, with columns 12..23 running left to right.
		for (int y = 10; y > 5; y--) {
			xx = 12;
			for (int x = 0; x < 13; x++) {
				if (screenFeld[y + 2][x] != 8) {

					if (screenFeld[y + 2][x] == 1) { // Schwarzer Stein
						feld[yy][xx] = counterSchwarz;
						counterSchwarz++;
					}

					if (screenFeld[y + 2][x] == 2) { // roter Stein
						feld[yy][xx] = counterRot;
						counterRot++;
					}

					if (screenFeld[y + 2][x] == 0) { // leeres Feld
						feld[yy][xx] = 0;
					}

					xx++;

				}
			}
			yy++;
		}

	}

	// -------------------------------------------------------------------------------------------------
	// -------------------------------------------Initialisierung---------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void loadImages() {

		// Images come from getImage and are awaited below before anything is cropped from them.
		background = getImage("hintergrund.jpg");
		
		alleSteine = getImage("alleSteine.gif");
		
		kule = getImage("kule.gif");
		
		fishbone = getImage("fishbone.gif");
		
		cantMove[1] = getImage("cantMoveBlack.gif");
		
		cantMove[2] = getImage("cantMoveRed.gif");
		
		alleWuerfelR = getImage("alleWuerfelL_23x26.gif");
		
		alleWuerfelL = getImage("alleWuerfelR_27x26.gif");
		
		zahlen = getImage("zahlen14_15_2.gif");
		
		pfeil = getImage("pfeil.gif");

		mt.addImage(background, 1);
		
		mt.addImage(alleSteine, 1);
		
		mt.addImage(kule, 1);
		
		mt.addImage(fishbone, 1);
		
		mt.addImage(cantMove[1], 1);
		
		mt.addImage(cantMove[2], 1);
		
		mt.addImage(alleWuerfelL, 1);
		
		mt.addImage(alleWuerfelR, 1);
		
		mt.addImage(zahlen, 1);
		
		mt.addImage(pfeil, 1);
		
		try {

			// checkID(1, true) starts loading and waitForID then blocks until the id-1 images
			// finish; any exception is ignored.
			mt.checkID(1, true);

			mt.waitForID(1);

		} catch (Exception e) {
		}

	}

	/**
	 * Needs loadImages first, since it crops from zahlen and background. It cuts the digit, eye
	 * and score sprites, derives the filtered dice sheets, and builds a shadow image for each
	 * floating element at the spot where the drawing code later places it.
	 */
	public void createSchatten() {
			int tempy = 0;
			for (int t = 0; t < 10; t++) {
					
					// Digit t spans zahlLang[t] + 2 px from zahlStart[t] in the 12-px-high strip;
					// for example, digit 1 starts at 14 and is 6 px wide.
					ImageFilter cropFilter = new CropImageFilter(zahlStart[t], tempy, zahlLang[t]+2, 12);					
					zahl[t] = createImage(new FilteredImageSource(zahlen.getSource(), cropFilter));
					mt.addImage(zahl[t], 1);
					mt.checkID(1, true);				
			}

			ImageFilter cropFilter = new CropImageFilter(183, 0, 21, 12);			
			auge[1] = createImage(new FilteredImageSource(zahlen.getSource(), cropFilter));
			mt.addImage(auge[1], 1);
			mt.checkID(1, true);			

			cropFilter = new CropImageFilter(159, 0, 21, 12);			
			auge[2] = createImage(new FilteredImageSource(zahlen.getSource(), cropFilter));
			mt.addImage(auge[2], 1);
			mt.checkID(1, true);
			
			cropFilter = new CropImageFilter(120, 0, 37, 12);			
			scorePic = createImage(new FilteredImageSource(zahlen.getSource(), cropFilter));
			mt.addImage(scorePic, 1);
			mt.checkID(1, true);	
			
			// Dice sheets passed through Dim(60); cropPictures later cuts the same cells from
			// these, so they must exist before it runs.
			alleDiceDarkerL = createImage(new FilteredImageSource(alleWuerfelL.getSource(), new Dim(60)));

			alleDiceDarkerR = createImage(new FilteredImageSource(alleWuerfelR.getSource(), new Dim(60)));

			// Each shadow is cut from the background where it will be drawn, 10 px right and down
			// of the button; the second variant sits one pixel higher for the pressed look.
			fishboneSchatten = createSchatten(fishbone, fishbonePosx + 10, fishbonePosy + 10, 57, 38, 60);

			fishboneSchatten2 = createSchatten(fishbone, fishbonePosx + 10, fishbonePosy + 10 - 1, 57, 38, 60);
			
			pfeilSchatten = createSchatten(pfeil, pfeilPosx + 10, pfeilPosy + 10, 70, 20, 60);

			pfeilSchatten2 = createSchatten(pfeil, pfeilPosx + 10, pfeilPosy + 10 - 1, 70, 20, 60);
			
			mt.addImage(pfeilSchatten, 1);
			
			mt.addImage(pfeilSchatten2, 1);
			
			for (int t = 1; t < 3; t++) {
				
				// Can't-move shadows use a 4 px offset, matching drawCantMove.
				cantMoveSchatten[t] = createSchatten(cantMove[t], cantMovePosx[t] + 4, cantMovePosy[t] + 4, 57, 38,
						60);

				cantMoveSchatten2[t] = createSchatten(cantMove[t], cantMovePosx[t] + 4, cantMovePosy[t] + 4 - 1, 57,
						38, 60);

			}

			int zahlPosx = 10;

			int zahlPosy = 280;

			// Each digit's shadow comes from a different background spot, starting at (15, 285)
			// and advancing by the glyph widths.
			for (int t = 0; t < 10; t++) {

				zahlSchatten[t] = createSchatten(zahl[t], zahlPosx + 5, zahlPosy + 5, zahlLang[t]+2, 12, 60);
				mt.addImage(zahlSchatten[t], 1);
				mt.checkID(1, true);
				zahlPosx += zahlLang[t]+2;
			}
			
			// Score label shadow taken at (15, 95), next to where drawScore places it.
			scorePicSchatten = createSchatten(scorePic, 15, 95, 36, 12, 60);
			mt.addImage(scorePicSchatten, 1);
			mt.checkID(1, true);			
			
			try {
				mt.checkID(1, true);
				mt.waitForAll();

			} catch (Exception e) {
			}

	}

	/**
	 * Cuts the 25x25 stone sheet into steinRot and steinSchwarz, five per row, with red rows from
	 * y 0 and black from y 75. Cuts each dice sheet into faces 1..6 on a 3-by-2 grid. It reads
	 * alleDiceDarkerL/R, so createSchatten must have run first.
	 */
	public void cropPictures() {
			
		int tempx=0;
		
		int tempy=0;
		
		for (int t=0; t<15; t++) {						
			ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 25, 25);		
			steinRot[t+1] = createImage(new FilteredImageSource(alleSteine.getSource(), cropFilter));
			mt.addImage(steinRot[t+1], 1);
			tempx+=25;
			// After five 25-px cells a new row starts, so cell 6 is at (0, 25).
			if (tempx==125) {
				tempx=0;
				tempy+=25;
			}			
		}
		
		tempx=0;
		
		tempy=75;
		
		for (int t=0; t<15; t++) {						
			ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 25, 25);		
			steinSchwarz[t+1] = createImage(new FilteredImageSource(alleSteine.getSource(), cropFilter));
			mt.addImage(steinSchwarz[t+1], 1);
			tempx+=25;
			if (tempx==125) {
				tempx=0;
				tempy+=25;
			}			
		}
		
		tempx=0;
		
		tempy=0;
		
		for (int t=0; t<6; t++) {						
			ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 27, 26);		
			dicePicL[t+1] = createImage(new FilteredImageSource(alleWuerfelL.getSource(), cropFilter));
			diceDimL[t+1] = createImage(new FilteredImageSource(alleDiceDarkerL.getSource(), cropFilter));
			mt.addImage(dicePicL[t+1], 1);
			mt.addImage(diceDimL[t+1], 1);
			tempx+=27;
			// Left dice are 27 px wide with three per row, so x wraps at 81; the right sheet uses
			// 23 px cells and wraps at 69.
			if (tempx==81) {
				tempx=0;
				tempy+=26;
			}			
		}
		
		tempx=0;
		
		tempy=0;
		
		for (int t=0; t<6; t++) {						
			ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 23, 26);		
			dicePicR[t+1] = createImage(new FilteredImageSource(alleWuerfelR.getSource(), cropFilter));
			diceDimR[t+1] = createImage(new FilteredImageSource(alleDiceDarkerR.getSource(), cropFilter));
			mt.addImage(dicePicR[t+1], 1);
			mt.addImage(diceDimR[t+1], 1);
			tempx+=23;
			if (tempx==69) {
				tempx=0;
				tempy+=26;
			}			
		}
		
		try {
			mt.checkID(1, true);
			mt.waitForID(1);

		} catch (Exception e) {
		}
		
		
	}

	/**
	 * The order matters because each stage reads images made by the one before.
	 */
	protected boolean localInit() {

		loadImages();

		createSchatten();
		
		cropPictures();

		return true;

	}

	// ---------------------------------------------------------------------------------------------------
	// ----------------------------------WICHTIG! AUTO RUN WHOOOOOOOOOO!----------------------------------
	// ---------------------------------------------------------------------------------------------------
	
	public void reStart() {
		// Resets all per-game state for a new game; feld is rebuilt from feldOrginal and the
		// starting side is chosen at random.
		denkZeit=0;
		denkZeitStart=-1;
		score=0;
		cantMovePosx[1]=10;
		cantMovePosy[1]=50;
		cantMovePosx[2]=10;
		cantMovePosy[2]=50;
		showKeinZugMehrMoeglichButton[1]=false;
		keinZugMehrMoeglichButtonDown[1]=false;
		showKeinZugMehrMoeglichButton[2]=false;
		keinZugMehrMoeglichButtonDown[2]=false;
		// The board must be reset before steinAusDerHand, which recomputes the pip counts from
		// feld.
		feldOrginalToFeld();
		clearPash();
		steinAusDerHand();
		knopfDown = false;
		rausgeflogenRot.removeAllElements();
		rausgeflogenRotCopy.removeAllElements();
		rausgeflogenSchwarz.removeAllElements();
		rausgenommenRot.removeAllElements();
		rausgenommenRotCopy.removeAllElements();
		rausgenommenSchwarz.removeAllElements();
		gameOver=false;
		ziehend=false;
		zuZiehen.removeAllElements();
		rotAmZug = (Math.random()*2>1)?true:false;
		// Re-enables the no-doubles rule for the opening roll.
		nopash=true;		
		moveCounter=0;		
		rausgeflogeneSteineSchwarzBod = 0;
		rausgeflogeneSteineSchwarzFeldNrBod = 0;
		rotInEndfeldBod = false;
	}

	/**
	 * True when colour col has no stone on the bar and none on row 0 of the 18 columns outside its
	 * home. After col--, st = 6 - 6 * (1 - col) is 0 for black, which scans columns 0..17, and 6
	 * for red, which scans 6..23.
	 */
	public boolean inEndfeld(int col) {

		col--;
		
		int st = 6 - (6 * (1 - col));
		
		// col has been decremented here, so 0 means black.
		int rausgeflogenSize = col == 0 ? rausgeflogenSchwarz.size():rausgeflogenRot.size();

		boolean erg = true;
		
		for (int x = st; x < st + 18; x++) {
			
			if (farbeVonFeld(0, x) == col + 1 || rausgeflogenSize != 0) {
				erg = false;
				break;
			}

		}
		return erg;

	}

	/**
	 * Colour of feld[x][y], where x is the stack row and y the column: 1 black, 2 red, 0 empty.
	 * Reading row 1 tells whether a column holds at least two stones, which is what blocks it.
	 */
	public int farbeVonFeld(int x, int y) {

		if (feld[x][y] < 16 && feld[x][y] > 0) return 1;

		if (feld[x][y] >= 16 && feld[x][y] < 31) return 2;

		return 0;

	}

	/**
	 * Colour of a stone ID, or -1 for 0 and values outside 1..30.
	 */
	public int farbeVonStein(int stein) {

		if (stein < 16 && stein > 0) return 1;

		if (stein >= 16 && stein < 31) return 2;

		return -1;

	}

	/**
	 * Whether colour col can use a die of augen pips anywhere: bar entry is checked first, then
	 * bearing off, then plain moves. A column counts as open when its row 1 is empty or
	 * own-coloured, so a single opposing stone can be hit.
	 */
	public boolean irgendeinZugMoeglich(int col, int augen) {

		if (augen == 0) return false;

		boolean inEndfeld = inEndfeld(col);

		int rausgeflogenSize = col == 1 ? rausgeflogenSchwarz.size() : rausgeflogenRot.size();

		if (rausgeflogenSize > 0) {
			//-----------------------------------------rausgeflogene Steine-----------------------------
			int feldInh = farbeVonFeld(1, hinterFeld[3 - col] + farbRichtung[col]
					* augen);
			if (feldInh != col && feldInh != 0) return false;
			return true;

		}

		if (inEndfeld) {

			// Walks the six home columns starting from the one farthest from the exit; start
			// records the farthest own stone.
			int x = endfeldBegin[col];
			
			int start = -1;
			
			for (int c = 0; c < 6; c++) {
				
				if (farbeVonFeld(0, x) == col) {
					
					if (start == -1) start = x;
					
					// Exact bear-off; for example, red at column 2 with a 3 reaches -1.
					if (x + farbRichtung[col] * augen == hinterFeld[col]) return true;
	
				}
					
				x += farbRichtung[col];
				
			}

			// A die larger than needed may bear off the farthest stone: red farthest at 3 with a 6
			// gives 3 - 6 = -3 <= -1.
			if (start != -1) {
			
				if (col == 2 && start - augen <= -1) return true; // rot
			
				if (col == 1 && start + augen >= 24) return true; // schwarz

			}

		}

		// -----------------------------------------------normale Zaege-------------------------					

		for (int x = 23; x >= 0; x--) {

			// Row 0 is enough to know whether the column holds an own stone.
			if (farbeVonFeld(0, x) != col) continue;
			
			int zielFeld = x + farbRichtung[col] * augen;

			// Targets off the board are handled only by the bear-off branch above.
			if (zielFeld<0) continue; 
			
			if (zielFeld>23) continue; 
			
			int zielFarbe = farbeVonFeld(1, zielFeld);
				
			if (zielFarbe==col) return true;
			
			if (zielFarbe==0) return true;
				
		}

		return false;

	}

	// -------------------------------------------------------------------------------------------------
	// -------------------------------------------RUN Movement---------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void threadBremse() {
		// Fixed-rate pacing: the target time advances by delay on each call and the thread sleeps
		// until it, so a slow frame is followed by shorter sleeps.
		try {
			startTime += delay;
			Thread.sleep(Math.max(0, startTime - System.currentTimeMillis()));
		} catch (Exception e) {
		}
	}

	/**
	 * Game loop, running until quit is set. Between games it only paces itself. During a game it
	 * starts the bot when botMode is raised, takes the next from/to pair from zuZiehen once no
	 * animation runs, and steps the current animation.
	 */
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		repaint();

		startTime = System.currentTimeMillis();

		moveCounter = 0;

		// *************************WHILE ! QUIT********************

		while (!quit) {

			threadBremse();

			// -------------------------------------------------------------------------------------------------

			while (!gameOver) {

				// botMode is cleared before callBot, so each request runs the bot once.
				if (botMode) {
					botMode = false;
					callBot();
				}

				if (zuZiehen.size() > 0 && !ziehend) {
					// Elements are removed two at a time; callBot appends only complete pairs.
					int von = ((Integer) zuZiehen.elementAt(0)).intValue();
					zuZiehen.removeElementAt(0);
					int nach = ((Integer) zuZiehen.elementAt(0)).intValue();
					zuZiehen.removeElementAt(0);
					zieheVonNach2(von, nach);
				}
				
				if (ziehend) steinBewegDich();

				threadBremse();

			}
		}
	}

	// -------------------------------------------------------------------------------------------------
	// -------------------------------------------steinBewegung-----------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void steinBewegDich() {

		// Linear interpolation: frame n places the stone at start + n * vector / 30. At n = 30 it
		// snaps to the end and is dropped through dropStein like a player move, with +12 picking
		// the stone's centre for pixToPos.
		steinAngeklicktPixx = moveStartx[0]
				+ (moveCounter * vectorx[0] / 30);

		steinAngeklicktPixy = moveStarty[0]
				+ (moveCounter * vectory[0] / 30);

		moveCounter++;

		if (moveCounter == 30) {

			moveCounter = 0;

			steinAngeklicktPixx = moveEndx[0];

			steinAngeklicktPixy = moveEndy[0];

			// For tray targets, pixToPos yields a column below 0 or above 23, which dropStein
			// treats as bearing off.
			dropStein(pixToPos(moveEndx[0] + 12, moveEndy[0] + 12));

			steinAusDerHand();

			ziehend = false;

		}

		repaint();
	}

	/**
	 * Starts animating one move: computes the path, then sets ziehend so run steps it.
	 */
	public void zieheVonNach2(int spalteStart, int spalteEnd) {
		vectorBerechnen(spalteStart, spalteEnd);
		moveCounter = 0;
		ziehend = true;
	}

	/**
	 * Sets steinNr and the start and end pixels for a move. Sources are a column 0..23 (its top
	 * stone), -1 for the red bar or -2 for the black bar. Targets are 0..23, below 0 for the red
	 * tray or above 23 for the black tray.
	 */
	public void vectorBerechnen(int spalteStart, int spalteEnd) {

		int yStart = 0;

		int yEnd = 0;

		if (spalteStart > -1) {

			// The highest occupied row holds the stone that moves.
			for (int y = 14; y >= 0; y--) {
				if (feld[y][spalteStart] != 0) {
					steinNr = feld[y][spalteStart];
					yStart = y;
					break;
				}

			}
		}

		if (spalteStart == -1) {
			steinNr = ((Integer) rausgeflogenRot.lastElement()).intValue();
			moveStartx[0] = brettPosx + (6 * rasterx);
			moveStarty[0] = brettPosb - (6 * rastery);
		}

		if (spalteStart == -2) {
			steinNr = ((Integer) rausgeflogenSchwarz.lastElement()).intValue();
			moveStartx[0] = brettPosx + (6 * rasterx);
			moveStarty[0] = brettPosy + (5 * rastery);
		}

		if (spalteStart > -1) {
			steinAngeklicktx = spalteStart;
		}

		if (spalteStart > -1) {
			steinAngeklickty = yStart;
		}

		// --------------------------------------------------------------------------------------------------

		if (spalteEnd < 24 && spalteEnd > -1) {

			for (int y = 14; y >= 0; y--) {
				if (feld[y][spalteEnd] != 0) {
					// The stone lands one row above the current top.
					yEnd = y + 1;
					break;
				}
			}

			// A lone opposing stone is hit, so the mover lands on row 0 in its place.
			if (farbeVonFeld(0, spalteEnd) != 0
					&& farbeVonFeld(0, spalteEnd) != farbeVonStein(steinNr)
					&& farbeVonFeld(1, spalteEnd) == 0) {
				yEnd = 0;
			}
		}

		if (spalteStart > -1) {
			posToPix(spalteStart, yStart);
			moveStartx[0] = posToPixx;
			moveStarty[0] = posToPixy;
		}

		if (spalteEnd < 24 && spalteEnd > -1) {
			posToPix(spalteEnd, yEnd);
			moveEndx[0] = posToPixx;
			moveEndy[0] = posToPixy;
		}

		// Tray slot of the next borne-off red stone: 25 px per stone, with y restarting lower
		// after 5 and 10 stones, mirroring drawRausgenommeneSteine. For example, 6 stones already
		// off give y 33.
		if (spalteEnd < 0) {
			int posx = 546;
			int posy = 21;
			int counter = 0;
			for (int t = 0; t < rausgenommenRot.size(); t++) {
				posy += 25;
				if (++counter == 6)
					posy = 33;

				if (counter == 11)
					posy = 45;
			}
			moveEndx[0] = posx;
			moveEndy[0] = posy;
		}

		if (spalteEnd > 23) {
			int posx = 547;
			int posy = 192;
			int counter = 0;
			// Black's loop runs one extra step from 192, so it lands on the slot
			// drawRausgenommeneSteine uses for the next stone.
			for (int t = 0; t < rausgenommenSchwarz.size() + 1; t++) {
				posy += 25;
				if (++counter == 6)
					posy = 204;

				if (counter == 11)
					posy = 216;
			}
			moveEndx[0] = posx;
			moveEndy[0] = posy;
		}

		vectorx[0] = moveEndx[0] - moveStartx[0];
		vectory[0] = moveEndy[0] - moveStarty[0];

	}

	// -------------------------------------------------------------------------------------------------
	// ----------------------------------------maus stuff-----------------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void mouseDragged(MouseEvent e) {

		// Dragging only moves the held stone's pixel position; the move is checked on release.
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

		if (steinInDerHand) {
			steinAngeklicktPixx = x;
			steinAngeklicktPixy = y;
			repaint();
		}

	}

	public void mousePressed(MouseEvent e) {

		// Input is ignored while a bot move is animating.
		if (e.isConsumed() || ziehend) return;

		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

//		--------------------Fishbone------------------------------------------
		if (x>fishbonePosx&&x<(fishbonePosx+57)&&y>fishbonePosy&&y<(fishbonePosy+38)) {			
			// The restart button arms only after game over.
			if (gameOver) knopfDown=true;			
		}

		if (x>pfeilPosx&&x<(pfeilPosx+70)&&y>pfeilPosy&&y<(pfeilPosy+20)) pfeilDown=true;
		
//		--------------------can't move Knopf------------------------------------------
		for (int t=1; t<3; t++) {
			
		// A press only arms a visible can't-move button; its action runs on release.
		if (!gameOver&&showKeinZugMehrMoeglichButton[t]) {
			if (x>cantMovePosx[t]&&x<(cantMovePosx[t]+40)&&y>cantMovePosy[t]&&y<(cantMovePosy[t]+25)) {
				keinZugMehrMoeglichButtonDown[t]=true;			
			}
		}
		
		}

		// ---------------------------------------wuerfel-----------------------------------------

		if (!rotAmZug && x < (dicePosx + 60) && x > dicePosx && y > dicePosy
				&& y < dicePosy + 26) {
			
			// The thinking timer starts only when no dice are left, which is when a new roll
			// begins; dice() itself refuses to roll while dice remain.
			if (azDerZuege()==0) {			
				denkZeitStart = System.currentTimeMillis();
			}
			
			dice();
		}

		// With dice remaining, the same press may also pick up a stone.
		if (azDerZuege() > 0)
			einenSteinGeklickt(x, y);

		repaint();

	}

	public void mouseReleased(MouseEvent e) {

		// Consumed events are skipped unless a stone is held, so a held stone still gets dropped.
		if (e.isConsumed()&&!steinInDerHand) return;

		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

		if (x>fishbonePosx&&x<(fishbonePosx+57)&&y>fishbonePosy&&y<(fishbonePosy+38)&&gameOver) {						
			if (knopfDown) {			
				// After a restart, red's turn raises botMode for the run loop and black's turn
				// rolls at once.
				reStart();
				gameOver=false;		
				repaint();
				if (rotAmZug) {
					botMode = true;
				} else {
					dice();
				}				
					
			}
					
		}

		if (x>pfeilPosx&&x<(pfeilPosx+70)&&y>pfeilPosy&&y<(pfeilPosy+20)) {						
			if (pfeilDown) master.sendLeave();
		}
		
		// All pressed states clear on any release; the actions above ran only when the release
		// fell inside the same box.
		knopfDown=false;
		
		pfeilDown=false;
		
		keinZugMehrMoeglichButtonDown[1]=false;
		
		keinZugMehrMoeglichButtonDown[2]=false;

		for (int t=1; t<3; t++) {
			
			if (!isGameOver()&&showKeinZugMehrMoeglichButton[t]) {
				if (x>cantMovePosx[t]&&x<(cantMovePosx[t]+40)&&y>cantMovePosy[t]&&y<(cantMovePosy[t]+25)) {
					
					// Giving up the remaining dice hands the turn to the other colour and sets
					// botMode; callBot returns at once when that colour is black.
					showKeinZugMehrMoeglichButton[t]=false;
					clearPash();				
					
					if (t==1) {
						
						rotAmZug=true;
						
					} else {
						
						rotAmZug=false;
						
					}
					
					botMode = true;
					
				}
			}
			
			}
		
		if (steinInDerHand) {
			// -100 means outside any drop target. The stone leaves the hand either way, and since
			// feld changes only on a successful drop, a rejected stone reappears in its column.
			int target = pixToPos(x, y);
			if (target != -100)
				dropStein(target);
			if (sOut1)
				System.out.println("target..."+target);
			steinAusDerHand();
		}
		
		repaint();
		
	}
	
	/**
	 * Adds the seconds since denkZeitStart, truncated, and stops the timer; with no timer running
	 * it does nothing.
	 */
	public void addDenkZeit() {
		if (denkZeitStart != -1) {
			long denkZeitEnd = System.currentTimeMillis();
			denkZeit = denkZeit + (int)((denkZeitEnd - denkZeitStart)/1000);
			denkZeitStart = -1;
		}
	}

	// -------------------------------------------------------------------------------------------------
	// -------------------------------------------Bot Methoden-----------------------------------------
	// -------------------------------------------------------------------------------------------------
	
	public void callBot() {
		
		// Runs in the game thread on red's turn. It rolls, plans with bod on colour-only copies,
		// and stores the planned moves in zuZiehen for animation: one round of two moves normally,
		// two rounds for doubles.
		if (!rotAmZug) return;				
		
		repaint();

		int counter = 1;

		boolean zugMoeglich = dice();
		
		// When red has no move, dice() has already passed the turn through weitererZugMoeglich.
		if (zugMoeglich==false) return;	
		
		// Black's thinking timer stops once the bot has rolled.
		addDenkZeit();

		if (pash>0) counter = 2;

		Vector zuZiehenC = new Vector();

		// feldCopy and the bar copy carry the board between rounds, so the second round of doubles
		// starts from the first round's result.
		feldToFeldCopy();

		rausgeflogenRotCopy = (Vector)rausgeflogenRot.clone();
		
		for (int t = 0; t < counter; t++) {			

			bodZugVon[0] = -1;

			bodZugNach[0] = -1;

			bodZugVon[1] = -1;

			bodZugNach[1] = -1;			

			bod();					
			
			// A bar entry (source 24) takes one red off the bar copy before the next round.
			if (bodZugVon[0]==24) rausgeflogenRotCopy.removeElementAt(rausgeflogenRotCopy.size()-1);			
			if (bodZugVon[1]==24) rausgeflogenRotCopy.removeElementAt(rausgeflogenRotCopy.size()-1);		
			
			// Replays the chosen moves on a fresh feldBod and saves the result into feldCopy.
			feldCopyToFeldBod();			

			zieheVonNach(bodZugVon[0], bodZugNach[0]);

			zieheVonNach(bodZugVon[1], bodZugNach[1]);											
			
			feldBodToFeldCopy();							
			
			// The bot marks the bar with 24, while vectorBerechnen expects -1 for the red bar.
			if (bodZugVon[0]==24) bodZugVon[0]=-1;
			if (bodZugVon[1]==24) bodZugVon[1]=-1;
			
			// Moves with both ends at -1 are not queued.
			if (bodZugVon[0]!=-1||bodZugNach[0]!=-1) {
				zuZiehenC.addElement(new Integer(bodZugVon[0]));
				zuZiehenC.addElement(new Integer(bodZugNach[0]));
			}	
			
			if (bodZugVon[1]!=-1||bodZugNach[1]!=-1) {
				zuZiehenC.addElement(new Integer(bodZugVon[1]));
				zuZiehenC.addElement(new Integer(bodZugNach[1]));
			}
		
		}

		// The list is replaced rather than appended to, so any pairs not yet played are dropped.
		zuZiehen = zuZiehenC;

	}

	// -------------------------------------------------------------------------------------------------
	// -------------------------------------------userInput-----------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void einenSteinGeklickt(int x, int y) {

		// Maps a click to a stone and picks it up for dragging, checking black's bar stone first
		// and then the board columns. Only the top stone of a column can be taken, and its colour
		// must match the side to move.
		int feldx = 0;

		int feldy = 0;

		int fx = (x - brettPosx) / rasterx;

		int fy = (y - brettPosy) / rastery;

		boolean mittelStreifen = false;

		if (fx == 6)
			mittelStreifen = true;

		// The bar column (fx 6), row 5, with x up to 315 (the bar stone at 291 plus its 24 px)
		// picks the top black bar stone.
		if (rausgeflogenSchwarz.size() > 0 && mittelStreifen && fy == 5
				&& x <= 315 && !rotAmZug) {
			steinNr = ((Integer) rausgeflogenSchwarz.lastElement()).intValue();
			steinAngeklicktPixx = x;
			steinAngeklicktPixy = y;
			diffx = x - ((fx * rasterx) + brettPosx);
			diffy = y - ((fy * rastery) + brettPosy);
			steinInDerHand = true;
			return;
		}
		// --------------------------------------------------------------------------------------------------------------------------------------

		if (rausgeflogenRot.size() > 0 && rotAmZug)
			return;

		// While own stones wait on the bar, nothing else may be picked.
		if (rausgeflogenSchwarz.size() > 0 && !rotAmZug)
			return;

		// Columns right of the bar shift left by one, so fx counts only board columns 0..11.
		if (fx > 5) {
			fx--;
		}

		// Lower half: rows are counted upward from brettPosb and the column is 12 + fx. Upper
		// half: the column is 11 - fx.
		if (fy > 4) {
			fy = (brettPosb - y) / rastery;
			feldx += 12;
		} else
			feldx += 11 - fx;

		// Clicks in the 7-px gap between 25-px stones are ignored.
		if (fx < 0 || fx >= 12 || (((x - brettPosx) % rasterx) > 25)
				|| (x - brettPosx <= 0))
			return;

		if (fy == 5 || fy == 6 || fy == 7)
			return;

		if (y < brettPosy || y > brettPosb)
			return;

		if (mittelStreifen)
			return;

		if (feldx >= 12)
			feldx = feldx + fx;

		// Accepts only the topmost stone: either row 4, the fifth drawn row, or a row with nothing
		// above it. For row 4 the real top is countSteine - 1, because stacks of more than five
		// are squeezed.
		if (fy == 4 || (fy < 4 && (feld[fy + 1][feldx]) == 0)) {

			// Only empty cells and black IDs pass this test.
			if (feld[fy][feldx] < 16 || feld[fy][feldx] > 30) {

				steinAngeklicktx = feldx;

				if (fy == 4)
					feldy = Math.max(countSteine(feldx) - 1, 0);

				else
					feldy = fy;

				steinAngeklickty = feldy;

				steinAngeklicktPixx = x;

				steinAngeklicktPixy = y;

				steinNr = feld[feldy][feldx];

				if (rotAmZug && steinNr > 0 && steinNr < 16) {
					steinAusDerHand();
					return;
				}

				if (!rotAmZug && steinNr >= 16) {
					steinAusDerHand();
					return;
				}

				diffx = x - ((fx * rasterx) + brettPosx);

				diffy = y - ((fy * rastery) + brettPosy);

				// Lower-half stones sit on a base 65 px below five rows, so the y offset is
				// recomputed against that grid.
				if (feldx >= 12) {
					int temp = (y - brettPosy - 65 - rastery * 5) / rastery;
					diffy = y - ((temp + 5) * rastery + brettPosy + 65);
				}

				if (fx > 5)
					diffx -= rasterx;

				steinInDerHand = true;
			}
		}

	}

	// -------------------------------------------------------------------------------------------------
	// -------------------------------------------misc.-----------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void posToPix(int x, int y) {

		// Pixel of stack row y in column x, matching drawSteine. It squeezes rows using the count
		// plus one, for the stone about to land: five stones give cnt 6 and ry = 125 / 6 = 20.
		int pixx = brettPosx;

		int pixy = brettPosy;

		int ry = rastery;

		int cnt = countSteine(x);

		cnt += 1;
		if (cnt >= 5)
			ry = (rastery * 5) / cnt;

		if (x < 12) {
			// unten

			if (x < 6) {
				// Columns 0..5 lie right of the bar; column 0 is at 99 + 7 * 32 + 5 * 32 = 483.
				pixx += ((7) * rasterx);
				pixx += ((5 - x) * rasterx);
			}

			else
				pixx += ((11 - x) * rasterx);

			pixy += (y * ry);
		}

		if (x >= 12) {
			// unten rechts
			pixy += 65 + (5 * rastery);

			// The lower half grows upward from base y 230, and rows below 4 step up by ry.
			if (y < 4)
				pixy += (4 - y) * ry;

			// Columns 18..23 skip the bar column.
			if (x < 18)
				pixx += ((x - 12) * rasterx);

			else
				pixx += ((x - 11) * rasterx);
		}
		posToPixx = pixx;
		posToPixy = pixy;

	}

	/**
	 * Maps a pixel to a drop target: a column 0..23, a value below 0 or above 23 for the trays
	 * beside the board, or -100 for gaps, the bar and the middle band. For (520, 60): fx = 421 /
	 * 32 = 13, shifted to 12, and the upper half gives 11 - 12 = -1.
	 */
	public int pixToPos(int x, int y) {

		int feldx = 0;

		int fx = (x - brettPosx) / rasterx;

		int fy = (y - brettPosy) / rastery;

		boolean mittelStreifen = false;

		if (fx == 6)
			mittelStreifen = true;

		if (fx > 5) {
			fx--;
		}

		if (fy > 4) {
			fy = (brettPosb - y) / rastery;
			feldx += 12;
		} else
			feldx += 11 - fx;

		// fx up to 15 is allowed here, so drops right of the board reach the bear-off trays.
		if (fx < -1 || fx >= 16 || (((x - brettPosx) % rasterx) > 25)
				|| (x - brettPosx <= 0))
			return -100;

		if (fy == 5 || fy == 6 || fy == 7)
			return -100;

		if (y < brettPosy || y > brettPosb)
			return -100;

		if (mittelStreifen)
			return -100;

		if (feldx >= 12)
			feldx = feldx + fx;

		return feldx;

	}

	/**
	 * Checks one die for colour col moving from steinAngeklicktx to column spalte, using the bar
	 * as the source when stones wait there. The target must be exactly that many pips away and
	 * must not hold two or more opposing stones.
	 */
	public boolean zugErlaubt(int col, int spalte, int augen) {

		int vonx = steinAngeklicktx;

		if (augen == 0)
			return false;

		// Bearing off is allowed only toward the own exit and only with every stone home. Exact
		// throws pass; larger ones pass only if no own stone stands farther from the exit.
		if (spalte < 0 || spalte > 23) {

			if (spalte < 0 && col == 1) 	return false; 

			if (spalte > 23 && col == 2) 	return false; 

			if (!inEndfeld(col))	return false; 
			

			int zielX = vonx + farbRichtung[col] * augen;

			if (zielX == hinterFeld[col]) return true;

			// For example, red from 2 with a 5 gives -3 < -1, and the loop walks from column 5
			// down to the source looking for red stones.
			if (zielX < (-1) && col == 2 || zielX > 24 && col == 1) {
				for (int sx = endfeldBegin[col]; sx != vonx; sx += farbRichtung[col]) {
					if (farbeVonFeld(0, sx) == col) { 
						if (sOut1) System.out.println("1return false");
						return false; 
					}
				}
				return true;
			} else
				return false;

		} //---------------------------------------ende out of range------------------------------

		// Bar entry origin is -1 for black and 24 for red, so black enters with a 3 at column 2.
		if (rausgeflogenSchwarz.size() > 0 && col == 1)
			vonx = hinterFeld[3 - col];

		if (rausgeflogenRot.size() > 0 && col == 2)
			vonx = hinterFeld[3 - col];

		if (spalte - farbRichtung[col] * augen != vonx && spalte >= 0
				&& spalte <= 23)
			return false;

		if (farbeVonFeld(1, spalte) == (3 - col))
			return false;

		return true;

	}

	// -------------------------------------------------------------------------------------------------
	// ---------------------------------------dropStein-----------------------------------------------
	// -------------------------------------------------------------------------------------------------

	public boolean zugChecken(int col, int spalte) {
		// Tries the remaining dice from index 3 down and spends the first one that allows the
		// move; at most one die is used per call.
		boolean checken = false;
		if (azDerZuege() > 0) {
			for (int t = 3; t >= 0; t--) {
				if (bdice[t] == 0)
					continue;

				checken = zugErlaubt(col, spalte, bdice[t]);
				if (checken) {
					bdice[t] = 0;
					return true;
				}
			}
		} else
			return false;
		return false;
	}

	/**
	 * Number of unused dice; 0 means the turn has no moves left.
	 */
	public int azDerZuege() {

		int z = 0;

		for (int t = 3; t >= 0; t--) {
			if (bdice[t] != 0)
				z++;
		}

		return z;

	}

	public void clearPash() {
		bdice[0] = 0;
		bdice[1] = 0;
		bdice[2] = 0;
		bdice[3] = 0;
		pash = 0;
	}

	/**
	 * Applies a drop of steinNr on column spalte. zugChecken runs first and spends the matching
	 * die; the later checks handle bearing off, blocked columns, hits and stacking. -1 and 24 are
	 * widened to -2 and 25 so the tray cases below catch both.
	 */
	public boolean dropStein(int spalte) {

		boolean zugOk = true;

		if (steinNr < 16 && steinNr > 0 && !zugChecken(1, spalte))
			zugOk = false;
		
		if (steinNr >= 16)
			if (!zugChecken(2, spalte))
				zugOk = false;
		

		if (!zugOk) {
			if (sOut1) System.out.println("dropStein :zug nicht ok");
			return false;
		}

		if (steinNr <= 0) {
			if (sOut1) System.out.println("kein Stein angeklickt");
			return false;
		}

		if (spalte < 0 && steinNr < 16)
			return false; // rot rein

		if (spalte > 23 && steinNr >= 16)
			return false; // schwarz rein

		if (spalte == -1)
			spalte = -2;

		if (spalte == 24)
			spalte = 25;

		if (spalte <= -2 && steinNr >= 16) {
			rausgenommenRot.addElement(new Integer(steinNr));
			steinLoeschen();
			return true;
		}

		if (spalte >= 25 && steinNr < 16) {
			rausgenommenSchwarz.addElement(new Integer(steinNr));
			steinLoeschen();
			return true;
		}

		// Two or more opposing stones (row 1 filled) block the column.
		if (feld[1][spalte] >= 16 && steinNr < 16)
			return false;

		if (feld[1][spalte] < 16 && feld[1][spalte] != 0 && steinNr >= 16)
			return false;

		// Dropping back onto the source column is not a move.
		if (spalte == steinAngeklicktx)
			return false;

		// A lone red stone is hit: its ID goes to the red bar and black takes row 0.
		if (feld[0][spalte] >= 16 && feld[1][spalte] == 0 && steinNr < 16) {
			rausgeflogenRot.addElement(new Integer(feld[0][spalte]));
			feld[0][spalte] = steinNr;
			steinLoeschen();
			if (sOut1) System.out.println("rot rausgeschmissen");
			return true;
		}

		if (feld[0][spalte] < 16 && feld[0][spalte] != 0 && feld[1][spalte] == 0
				&& steinNr >= 16) {
			rausgeflogenSchwarz.addElement(new Integer(feld[0][spalte]));
			feld[0][spalte] = steinNr;
			steinLoeschen();
			if (sOut1) System.out.println("schwarz rausgeschmissen");
			return true;
		}

		if (feld[0][spalte] == 0) {
			feld[0][spalte] = steinNr;
			steinLoeschen();
			return true;
		}

		// Stacks on top of the highest occupied row.
		for (int y = 14; y >= 0; y--) {
			if (feld[y][spalte] != 0) {
				feld[y + 1][spalte] = steinNr;
				break;
			}

		}

		steinLoeschen();

		return true;

	}

	/**
	 * Removes the moved stone from its origin: the top of its source column if it came from the
	 * board, or the top of a bar whose last ID matches steinNr. It then updates game over, reports
	 * any final score, repaints and checks whether the turn continues.
	 */
	public void steinLoeschen() {

		if (steinAngeklickty != -1)
			for (int j = 14; j >= 0; j--) {
				if (feld[j][steinAngeklicktx] != 0) {
					feld[j][steinAngeklicktx] = 0;
					break;
				}
			}

		if (rausgeflogenSchwarz.size() > 0)
			if (((Integer) rausgeflogenSchwarz.lastElement()).intValue() == steinNr)
				rausgeflogenSchwarz.removeElementAt(rausgeflogenSchwarz.size()-1);

		if (rausgeflogenRot.size() > 0)
			if (((Integer) rausgeflogenRot.lastElement()).intValue() == steinNr)
				rausgeflogenRot.removeElementAt(rausgeflogenRot.size()-1);

		gameOver = isGameOver();
		
		if (isGameOver() && rausgenommenSchwarz.size() == 15) {			
			addDenkZeit();
			// Black's win scores red's remaining pips times 900 plus a time bonus of 900 minus
			// thinking seconds, floored at 0. For example, 40 pips and 300 s give 36000 + 600 =
			// 36600.
			int scoreBonus = 900-denkZeit;
			if (scoreBonus<0) scoreBonus=0;
			int augen = countAugen(2);
			score =  (augen*900)+scoreBonus;
			master.sendScore(18, score, "Backgammon");
		}

		// Red's win scores minus 900 for each black pip left.
		if (isGameOver() && rausgenommenRot.size() == 15) {			
			score=0;
			int augen = countAugen(1);
			score -= (augen*900);
			master.sendScore(18, score, "Backgammon");
		}
		
		repaint();

		weitererZugMoeglich();

	}

	/**
	 * The game ends when either side has 15 stones borne off.
	 */
	public boolean isGameOver() {

		if (rausgenommenRot.size() == 15)
			return true;

		if (rausgenommenSchwarz.size() == 15)
			return true;

		return false;

	}

	/**
	 * Decides what follows a roll or move. With no legal move and no dice left, the turn passes,
	 * and black's pass also raises botMode. With dice left but unusable, that side's can't-move
	 * button appears and waits for a click. Returns true only when a move is possible.
	 */
	public boolean weitererZugMoeglich() {

		if (rotAmZug) {
			if (!mainIrgendeinZugMoeglich(2) && azDerZuege() == 0) {
				rotAmZug = false;
				clearPash();
				return false;
			} else if (!mainIrgendeinZugMoeglich(2) && azDerZuege() != 0 && !gameOver) {
				showKeinZugMehrMoeglichButton[2]=true;
				return false;
			}
		} else {
			if (!mainIrgendeinZugMoeglich(1) && azDerZuege() == 0) {
				clearPash();
				rotAmZug = true;
				botMode = true;
				return false;
			} else if (!mainIrgendeinZugMoeglich(1) && azDerZuege() != 0 && !gameOver) {		
				showKeinZugMehrMoeglichButton[1]=true;
				addDenkZeit();
				return false;
			}
		}
		
		return true;

	}

	/**
	 * True if any remaining die has a legal use for col.
	 */
	public boolean mainIrgendeinZugMoeglich(int col) {

		boolean zugMoeglich = false;

		if (azDerZuege() == 0) {
			return false;
		}

		if (azDerZuege() > 0) {

			for (int t = 3; t >= 0; t--) {

				if (irgendeinZugMoeglich(col, bdice[t])) {
					zugMoeglich = true;
					break;
				}

			}

			if (zugMoeglich == false)
				return false;
			return true;

		} else
			return true;

	}

	/**
	 * Clears hand and animation state and refreshes the pip counts; called after every drop
	 * attempt.
	 */
	public void steinAusDerHand() {
		steinAngeklicktx = -1;
		steinAngeklickty = -1;
		steinAngeklicktPixx = -1;
		steinAngeklicktPixy = -1;
		diffx = -1;
		diffy = -1;
		posToPixx = -1;
		posToPixy = -1;
		steinNr = -1;
		steinInDerHand = false;
		wievielAugenNoch();
	}

	/**
	 * Rolls for the side to move unless dice remain or the game is over; doubles fill all four
	 * slots and set pash. It also sets the dimmed faces and returns whether a move is possible,
	 * which may already have passed the turn.
	 */
	public boolean dice() {		
				
		if (azDerZuege()>0||gameOver) return false;
		
		pash = 0;

		bdice[0] = (int) (Math.random() * 6) + 1;

		bdice[1] = (int) (Math.random() * 6) + 1;

		while (nopash && bdice[0] == bdice[1]) {
			bdice[0] = (int) (Math.random() * 6) + 1;

			bdice[1] = (int) (Math.random() * 6) + 1;
		}

		nopash = false;

		bdice[2] = 0;

		bdice[3] = 0;

		if (bdice[0] == bdice[1]) {
			pash = bdice[0];
			bdice[2] = bdice[0];
			bdice[3] = bdice[0];
		}

		diceDahinter[0] = diceDimL[bdice[0]];
		diceDahinter[1] = diceDimR[bdice[1]];

		boolean erg = weitererZugMoeglich();		

		repaint();

		return erg;

	}

	public void wievielAugenNoch() {

		augenS = countAugen(1);

		augenR = countAugen(2);

	}

	/**
	 * Pip count: each black stone needs 24 - x, each red stone x + 1, and each bar stone counts
	 * 25. For example, red at column 5 adds 6.
	 */
	public int countAugen(int farbe) {

		int[] feldFarbeStart = { 0, 1, 16 };

		int[] feldFarbeEnd = { 0, 16, 31 };

		int augen = 0;

		for (int x = 0; x < 24; x++)
			for (int y = 0; y < 15; y++) {

				if (feld[y][x] >= feldFarbeStart[farbe]
						&& feld[y][x] < feldFarbeEnd[farbe])
					augen += (hinterFeld[farbe] - x) * farbRichtung[farbe];

			}
		if (farbe == 1)
			augen += rausgeflogenSchwarz.size() * 25;

		if (farbe == 2)
			augen += rausgeflogenRot.size() * 25;

		return augen;

	}

	// -------------------------------------------------------------------------------------------------
	// ------------------------------------------paint methoden-----------------------------------------
	// -------------------------------------------------------------------------------------------------

	public void paint(Graphics g) {

		// Later layers cover earlier ones, so the held stone is drawn last, on top.
		screen = master.getOffScreenGraphics();

		screen.drawImage(background, 0, 0, this);

		drawScore();

		drawFishEye();
		
		drawFishbone();
		
		drawPfeil();

		drawCantMove();

		drawWuerfelDahinter();

		drawSteine();

		drawKule();

		drawGeschmisseneSteine();

		drawRausgenommeneSteine();
		
		drawWuerfel();

		drawSteinInDerHand();			

		master.drawRest(g);

	}

	public void drawScore() {

		// Pip counts as three digits each: black on y 280 and red 20 px below.
		scoreZahlenS = numberToArray(augenS, 3);

		scoreZahlenR = numberToArray(augenR, 3);

		int x = 10;

		int y = 280;

		for (int t = 0; t < scoreZahlenS.length; t++) {
			screen.drawImage(zahlSchatten[scoreZahlenS[t]], x + 5, y + 5, this);
			
			screen.drawImage(zahl[scoreZahlenS[t]], x, y, this);

			x += zahlLang[scoreZahlenS[t]]+2;

		}

		x = 10;

		y = 280;

		for (int t = 0; t < scoreZahlenR.length; t++) {									
			
			screen.drawImage(zahlSchatten[scoreZahlenR[t]], x + 5, y + 5+20, this);
			
			screen.drawImage(zahl[scoreZahlenR[t]], x, y+20, this);
			
			x += zahlLang[scoreZahlenR[t]]+2;

		}

		screen.drawImage(auge[1], 47, 280, this);

		screen.drawImage(auge[2], 47, 300, this);
		
		// A negative total is drawn as its absolute value, with a yellow bar left of the digits as
		// the minus sign.
		if (isGameOver()) {
			
			boolean minusFlag = false;
			
			int thisScore = score;
			
			if (score<0) {
				minusFlag=true;
				thisScore=-score; 				
			}
			
			
			scoreGesamt = numberToArray(thisScore, 6);

			x = 10;

			y = 110;			
			
			screen.drawImage(scorePicSchatten, 15+1, y - 20 + 5, this);		
			
			screen.drawImage(scorePic, 10+1, y - 20, this);	
			
			for (int t = 0; t < scoreGesamt.length; t++) {
				
				screen.drawImage(zahlSchatten[scoreGesamt[t]], x+6, y + 5, this);
				
				screen.drawImage(zahl[scoreGesamt[t]], x+1, y, this);
				
				x += zahlLang[scoreGesamt[t]]+2;
	
			}
							
			if (minusFlag) {
			Color dyellow = new Color(254,212,0);
			screen.setColor(dyellow);
			screen.drawLine(2, y+4, 7, y+4);
			screen.drawLine(2, y+5, 7, y+5);			
			}
			
		}

	}

	/**
	 * The pressed state draws the button and its shadow one pixel higher.
	 */
	public void drawFishbone() {		
		if (!knopfDown) {
			screen.drawImage(fishboneSchatten, fishbonePosx + 10, fishbonePosy + 10, this);								
			screen.drawImage(fishbone, fishbonePosx, fishbonePosy, this);			
		}
		
		if (knopfDown) {				
			screen.drawImage(fishboneSchatten2, fishbonePosx + 10, fishbonePosy + 10 - 1, this);			
			screen.drawImage(fishbone, fishbonePosx, fishbonePosy - 1, this);					
		}
		
	}
	
	public void drawPfeil() {		
		if (!pfeilDown) {
			screen.drawImage(pfeilSchatten, pfeilPosx + 10, pfeilPosy + 10, this);								
			screen.drawImage(pfeil, pfeilPosx, pfeilPosy, this);			
		}
		
		if (pfeilDown) {				
			screen.drawImage(pfeilSchatten2, pfeilPosx + 10, pfeilPosy + 10 - 1, this);			
			screen.drawImage(pfeil, pfeilPosx, pfeilPosy - 1, this);					
		}
		
	}

	/**
	 * Turn light: black on black's turn and red on red's; green after game over, since that later
	 * test overrides.
	 */
	public void drawFishEye() {
		screen.setColor(Color.black);
		if (rotAmZug) screen.setColor(Color.red);		
		if (gameOver) screen.setColor(Color.green);		
		screen.fill3DRect(16, 170, 10, 10, true);
	}

	public void drawCantMove() {

		for (int t = 1; t < 3; t++) {
			
			if (showKeinZugMehrMoeglichButton[t]) {
				
				if (!keinZugMehrMoeglichButtonDown[t]) {
					screen.drawImage(cantMoveSchatten[t], cantMovePosx[t] + 4, cantMovePosy[t] + 4, this);
					screen.drawImage(cantMove[t], cantMovePosx[t], cantMovePosy[t], this);
				}
												
				if (keinZugMehrMoeglichButtonDown[t]) {				
					screen.drawImage(cantMoveSchatten2[t], cantMovePosx[t] + 4, cantMovePosy[t] + 4 - 1, this);				
					screen.drawImage(cantMove[t], cantMovePosx[t], cantMovePosy[t] - 1, this);					
				}
				
				}			
		}			
		
	}

	/**
	 * A die's bright face is drawn only while its value is nonzero; a spent die leaves the dimmed
	 * face underneath.
	 */
	public void drawWuerfel() {		
		
		if (bdice[0] > 0)	screen.drawImage(dicePicL[bdice[0]], dicePosx, dicePosy, this);		
		
		if (bdice[1] > 0)	screen.drawImage(dicePicR[bdice[1]], dicePosx + 30, dicePosy, this);		
		
	}

	public void drawWuerfelDahinter() {
				
		if (diceDahinter[0]!=null) screen.drawImage(diceDahinter[0], dicePosx,dicePosy, this)			;					
		
		if (diceDahinter[1]!=null) screen.drawImage(diceDahinter[1], dicePosx + 30, dicePosy, this)			;	
		
	}

	/**
	 * Borne-off stones stack in the tray, with y restarting after 5 and 10 stones so the stacks
	 * overlap; red sprites are indexed by ID - 15.
	 */
	public void drawRausgenommeneSteine() {
		if (rausgenommenRot.size() > 0) {
			
			int posx = 546;
			
			int posy = -4;
			
			int counter = 0;
			
			for (int t = 0; t < rausgenommenRot.size(); t++) {
				int stein = ((Integer) rausgenommenRot.elementAt(t))
						.intValue();
				
				posy += 25;
				
				counter++;
				
				screen.drawImage(steinRot[stein - 15], posx, posy, this);
				
				if (counter == 6)	posy = 8;				
				
				if (counter == 11)	posy = 20;
						
				
			}
		}
		
		if (rausgenommenSchwarz.size() > 0) {
			
			int posx = 547;
			
			int posy = 192;
			
			int counter = 0;
			
			for (int t = 0; t < rausgenommenSchwarz.size(); t++) {
				
				int stein = ((Integer) rausgenommenSchwarz.elementAt(t))
						.intValue();
				
				posy += 25;
				
				counter++;
				
				screen.drawImage(steinSchwarz[stein], posx, posy, this);
				
				if (counter == 6)	posy = 204;				
				
				if (counter == 11)	posy = 216;
						
				
			}
			
		}
	}

	/**
	 * Only the top bar stone of each colour is drawn; if that stone is the one in hand or moving,
	 * the one beneath it is shown instead.
	 */
	public void drawGeschmisseneSteine() {

		if (rausgeflogenRot.size() > 0) {
			
			int stein = ((Integer) rausgeflogenRot.lastElement()).intValue();
			
			if (steinNr != stein) {
				
				screen.drawImage(steinRot[stein - 15], brettPosx + (6 * rasterx),
						brettPosb - (6 * rastery), this);
				
			}
			
			if (steinNr == stein && rausgeflogenRot.size() > 1) {				
				stein = ((Integer) rausgeflogenRot.elementAt(rausgeflogenRot.size() - 2)).intValue();				
				screen.drawImage(steinRot[stein - 15], brettPosx + (6 * rasterx),
						brettPosb - (6 * rastery), this);				
			}
		}

		if (rausgeflogenSchwarz.size() > 0) {
			
			
			int stein = ((Integer) rausgeflogenSchwarz.lastElement())
					.intValue();
			
			if (steinNr != stein) {
				
				screen.drawImage(steinSchwarz[stein],
						brettPosx + (6 * rasterx), brettPosy + (5 * rastery),
						this);
			}
			
			if (steinNr == stein && rausgeflogenSchwarz.size() > 1) {
				
				stein = ((Integer) rausgeflogenSchwarz.elementAt(rausgeflogenSchwarz.size() - 2)).intValue();
				
				screen.drawImage(steinSchwarz[stein],
						brettPosx + (6 * rasterx), brettPosy + (5 * rastery),
						this);
			}
		}

	}

	/**
	 * Bar markers at the two bar stone spots: y 165 for black and 205 for red.
	 */
	public void drawKule() {

		screen.drawImage(kule, brettPosx + (6 * rasterx), brettPosy
				+ (5 * rastery), this);
		screen.drawImage(kule, brettPosx + (6 * rasterx), brettPosb
				- (6 * rastery), this);

	}

	/**
	 * Draws the held or moving stone at its pixel position minus the click offset.
	 */
	public void drawSteinInDerHand() {
		if (steinNr > 0) {
			int posx = steinAngeklicktPixx - diffx;
			int posy = steinAngeklicktPixy - diffy;
			if (steinNr>=16) screen.drawImage(steinRot[steinNr-15], posx, posy,this);
			if (steinNr<16) screen.drawImage(steinSchwarz[steinNr], posx, posy,this);
		}
		
	}

	/**
	 * Stack height of column pos, counted from the base up to the first empty row.
	 */
	public int countSteine(int pos) {
		int erg = 0;
		for (int k = 0; k < 15; k++) {
			if (feld[k][pos] > 0)
				erg++;
			else
				break;
		}
		return erg;
	}

	/**
	 * Draws every board stone except the one in hand. A column of six or more is squeezed into
	 * five rows' height, so 6 stones step 125 / 6 = 20 px. Upper columns run 11..0 left to right
	 * and lower ones 12..23, each half skipping the bar column.
	 */
	public void drawSteine() {

		for (int i = 0; i < 12; i++) {

			int n = countSteine(i);
			int ry = rastery;

			if (n >= 6)
				ry = (rastery * 5) / n;

			for (int j = 0; j < 15; j++) {
				int l = feld[j][i];

				if (l > 0 && l!=steinNr) {
					int x = 11 - i;
						
					x = x * rasterx + brettPosx;					
					
					int y = j * ry + brettPosy;
					
					if (i < 6) x += rasterx;

					if (l>=16) screen.drawImage(steinRot[l-15], x, y, this);
					else screen.drawImage(steinSchwarz[l], x, y,this);
					
				}
			}

		}

		for (int k = 12; k < 24; k++) {
			//-----------------------------------2.Hälfte
			int n = countSteine(k);

			int ry = rastery;
			
			if (n > 5) ry = (rastery * 5) / n;
					
			for (int i = 0; i < 15; i++) {
				
				int l = feld[i][k];

				if (l > 0 && l!=steinNr) {
														
					int x = k - 12;
					x = x * rasterx + brettPosx;
					// Lower stacks grow upward from y 328.
					int y = 328 - ry * i;					
					
					if (k > 17) x += rasterx;
					
					if (l>=16) screen.drawImage(steinRot[l-15], x, y, this);
					else screen.drawImage(steinSchwarz[l], x, y,this);
				}
			}

		}

	}

	// -------------------------------------------------------------------------------------------------
	// ---------------------------------------------BOT----------------------------------------
	// -------------------------------------------------------------------------------------------------
	// zum Beispiel zieheVonNach(23,22) oder zieheVonNach(2,-1)

	public void bod() {

		// Bot search for one pair of dice on feldBod, restored from feldCopy. It tries both die
		// orders; for each legal first move it tries every second move, scores the result with
		// feldBewerten and keeps the lowest score. Two or more red bar stones force entering with
		// both dice. The results go to bodZugVon and bodZugNach.
		feldCopyToFeldBod();

		int ready = 2;

		boolean weitermachen = true;

		int hiScore = 100000;

		int besterZugVon0 = -1;

		int besterZugNach0 = -1;

		int besterZugVon1 = -1;

		int besterZugNach1 = -1;

		int merkeVon0 = -1;

		int merkeVon1 = -1;

		int merkeVon2 = -1;

		int merkeNach0 = -1;

		int merkeNach1 = -1;

		int merkeNach2 = -1;

		int startZug1 = 23;

		int startZug2 = 23;

		int[] diceCopy = new int[2];

		diceCopy[0] = bdice[0];

		diceCopy[1] = bdice[1];

		// Each die enters a separate bar stone from 24; a blocked entry leaves its slot at -1.
		if (rausgeflogenRotCopy.size() >= 2) {
			//-----------------------------------ausnahme wenn 2 rote rausgeflogen sind
			boolean ok = false;
			
			ok = zieheVonNach(24, 24 - diceCopy[0]);
			if (ok) {
				bodZugVon[0] = 24;

				bodZugNach[0] = 24 - diceCopy[0];
			}

			ok = false;
			ok = zieheVonNach(24, 24 - diceCopy[1]);
			if (ok) {
				bodZugVon[1] = 24;
				bodZugNach[1] = 24 - diceCopy[1];
			}

			 return;
		}

		// es soll 2X geprueft werden ob zwei ziehen erlaubt sind

		hiScore = 100000;

		for (ready = 2; ready > 0; ready--) {
			// -----------ready--------------
			for (int x = startZug1; x >= 0; x--) {
				// -----------x--------------
				feldCopyToFeldBod();

				weitermachen = false;

				// Candidate first moves are columns with a red base, or the forced bar entry when
				// exactly one red waits.
				if (feldBod[0][x] == 2 || rausgeflogenRotCopy.size() == 1) {

					if (rausgeflogenRotCopy.size() == 0) {

						merkeVon0 = x;

						merkeNach0 = x - diceCopy[0];

						rausgeflogeneSteineSchwarzBod = 0;

						rausgeflogeneSteineSchwarzFeldNrBod = 0;

						weitermachen = false;

						weitermachen = zieheVonNach(x, x - diceCopy[0]);

					}

					if (rausgeflogenRotCopy.size() == 1) {

						merkeVon0 = 24;

						merkeNach0 = 24 - diceCopy[0];

						rausgeflogeneSteineSchwarzBod = 0;

						rausgeflogeneSteineSchwarzFeldNrBod = 0;

						weitermachen = false;
												
						weitermachen = zieheVonNach(merkeVon0, merkeNach0);

					}

					if (weitermachen == true) {

						merkeVon2 = merkeVon0;

						merkeNach2 = merkeNach0;

						// Snapshot after the first move, so each second move starts from the same
						// position.
						feldBodToFeldBodCopy();

						for (int xx = startZug2; xx >= 0; xx--) {

							merkeVon1 = xx;

							merkeNach1 = xx - diceCopy[1];

							boolean ok = false;

							// The hit counters are saved and restored around each trial.
							int copy = rausgeflogeneSteineSchwarzBod;

							int copy2 = rausgeflogeneSteineSchwarzFeldNrBod;

							feldBodToFeldBodCopy();
														
							ok = zieheVonNach(xx, xx - diceCopy[1]);

							if (ok) {

								int wert = feldBewerten();

								rausgeflogeneSteineSchwarzBod = copy;

								rausgeflogeneSteineSchwarzFeldNrBod = copy2;

								// Lower scores are better.
								if (wert < hiScore) {
									hiScore = wert;

									besterZugVon0 = merkeVon0;
									besterZugNach0 = merkeNach0;
									besterZugVon1 = merkeVon1;
									besterZugNach1 = merkeNach1;
								}

								feldBodCopyToFeldBod();

							}

						}// xx
						// With one bar stone the first move is fixed, so the outer scan stops
						// after one pass.
						if (rausgeflogenRotCopy.size() == 1)
							break;

					}

				}

			}// x
			// ---------------------von Anfang an

			int temp = 0;
			// Swapping the dice makes the second pass try the other order.
			temp = diceCopy[0];
			diceCopy[0] = diceCopy[1];
			diceCopy[1] = temp;

		}// ready

		// Im Notfall wenn ich beim naechsten Zug raus bin nehm ichs mal rückwärts

		if (besterZugVon0 == -1 && besterZugVon1 == -1 && besterZugNach0 == -1
				&& besterZugNach1 == -1) {

			// No two-move combination was found, so the last legal first move is used alone.
			bodZugVon[0] = besterZugVon0 = merkeVon2;

			bodZugNach[0] = besterZugNach0 = merkeNach2;

			bodZugVon[1] = besterZugVon0 = -1;

			bodZugNach[1] = besterZugNach0 = -1;

		} else {

			bodZugVon[0] = besterZugVon0;

			bodZugNach[0] = besterZugNach0;

			bodZugVon[1] = besterZugVon1;

			bodZugNach[1] = besterZugNach1;

		}

		// -----------------------nicht jeder Zug ist möglich zb steine raus und
		// der Zug geht nicht am selben Wuerfel
		// manchmal springt er auch in die Kule

		return;
	}// bod

	/**
	 * Quarter 1..4 of a column from a colour's side: for red, 0..5 is 1; for black, 18..23 is 1.
	 * Returns -1 outside 0..23 or for any other string.
	 */
	public int welchesFeld(int feldNr, String col) {
		if (col.equals("rot")) {
			if (feldNr >= 0 && feldNr <= 5)
				return 1;
			else if (feldNr >= 6 && feldNr <= 11)
				return 2;
			else if (feldNr >= 12 && feldNr <= 17)
				return 3;
			else if (feldNr >= 18 && feldNr <= 23)
				return 4;
		}
		if (col.equals("schwarz")) {
			if (feldNr >= 0 && feldNr <= 5)
				return 4;
			else if (feldNr >= 6 && feldNr <= 11)
				return 3;
			else if (feldNr >= 12 && feldNr <= 17)
				return 2;
			else if (feldNr >= 18 && feldNr <= 23)
				return 1;
		}

		return -1;
	}

	/**
	 * Monte Carlo estimate for a red stone at steinPos. Over 1000 random rolls it counts the ways
	 * black could land on it, either from stones below it (black moves upward) or, when azDraussen
	 * > 0, by entering from the bar at column die - 1. A combined move requires the column passed
	 * over not to be a red point. Returns -1 for a black stone.
	 */
	public int wirdGeschlagenInProzent(int steinPos, int azDraussen) {
		boolean pashi = false;
		int col = feldBod[0][steinPos];
		// Bei schwarzen Steinen mit -1 wenn ueberhaupt rote Steine vorhanden
		if (col == 1)
			return -1;
		int prozent = 0;
		int prozent2 = 0;
		int add;
		int dice1;
		int dice2;
		int x;
		for (int t = 0; t < 1000; t++) {
			dice1 = (int) (Math.random() * 6) + 1;
			dice2 = (int) (Math.random() * 6) + 1;
			//			-------Wat ist Pash?-----------
			pashi = dice1 == dice2;
			add = dice1 + dice2;
			//			--1.Norm AugenMoeglichkeiten raushaun----------
			if (!pashi) {
				// Entry from the bar reaches column die - 1, so steinPos - die == -1 means the
				// entering stone hits.
				if (azDraussen > 0) {
					if (steinPos - dice1 == -1)
						prozent2++;
					if (steinPos - dice2 == -1)
						prozent2++;
					if (steinPos - add == -1
							&& (feldBod[1][steinPos - dice1] != 2 || feldBod[1][steinPos
									- dice2] != 2))
						prozent2++;
				}
				if (steinPos - dice1 >= 0) {
					x = steinPos - dice1;
					if (feldBod[0][x] == 1)
						prozent++;
				}
				if (steinPos - dice2 >= 0) {
					x = steinPos - dice2;
					if (feldBod[0][x] == 1)
						prozent++;
				}
				if (steinPos - add >= 0) {
					x = steinPos - add;
					if (feldBod[0][x] == 1
							&& (feldBod[1][steinPos - dice1] != 2 || feldBod[1][steinPos
									- dice2] != 2))
						prozent++;
				}
			}
			//			---2 Pash AugenMoeglichkeiten
			if (pashi) {
				// Doubles move in steps of one die: once, twice and three times its value.
				if (steinPos - dice1 >= 0) {
					x = steinPos - dice1;
					if (feldBod[0][x] == 1)
						prozent++;
				}
				if (steinPos - add >= 0) {
					x = steinPos - add;
					if (feldBod[0][x] == 1 && feldBod[1][steinPos - dice1] != 2)
						prozent++;
				}
				if (steinPos - add - dice1 >= 0) {
					x = steinPos - add - dice1;
					if (feldBod[0][x] == 1
							&& feldBod[1][steinPos - dice1] != 2
							&& feldBod[1][steinPos - add] != 2)
						prozent++;
				}
			}
			//			---3 Pash AugenMoeglichkeiten raushaun noetig
			if (pashi && azDraussen > 0) {
				if (steinPos - dice1 == -1)
					prozent2++;
				if (steinPos - add == -1 && feldBod[1][steinPos - dice1] != 2)
					prozent2++;
				if (steinPos - add - dice1 == -1
						&& feldBod[1][steinPos - dice1] != 2
						&& feldBod[1][steinPos - add] != 2)
					prozent2++;
			}
		}
		// Several ways per roll can count, so the result may exceed 100; a 0 is raised to 5.
		int erg = (prozent + prozent2) / 10;
		//		---------Sonst meldet er seltsamerweiße 0%
		if (erg == 0)
			erg = 5;
		return erg;
	}

	/**
	 * True if black has a stone out, or a black stone stands below some column holding red,
	 * meaning the sides can still meet.
	 */
	public boolean gegnerVorhanden(int draussen) {
		if (draussen > 0)
			return true;
		boolean gegnerVorhanden = false;
		for (int x = 23; x >= 0; x--) {
			//			---alle Steine von Hinten rot checken
			if (feldBod[0][x] == 2) {
				//				---wenn einer gefunden jetzt nurmehr nach schwarzen rueberschaun
				for (int x2 = x; x2 >= 0; x2--) {
					if (feldBod[0][x2] == 1) {
						gegnerVorhanden = true;
						break;
					}
				}
			}
		}
		return gegnerVorhanden;
	}

	/**
	 * Scores feldBod for red, lower being better. A race without contact scores 1500 minus the sum
	 * of red columns; all home without contact scores 1400 plus the red stones left on 0..5.
	 * Otherwise hits lower the score, single red stones add their weighted hit estimate, red
	 * points subtract 5, and stones left far back add points.
	 */
	public int feldBewerten() {
		// beginnt bei ROT
		boolean gegnerVorhanden = false;
		int punkte = 1500;
		int schwarzDraussen = 0;
		rotInEndfeldBod = rotInEndfeldBot();

		int[] schwarzGeschlagenAnPos = new int[2];

		schwarzGeschlagenAnPos[0] = -1;

		schwarzGeschlagenAnPos[1] = -1;

		int vorPunkte = 0;

		for (int x = 23; x >= 0; x--) {
			//			-----Steinpositionen vom anderen Spieler raschecken
			if (feld[0][x] < 16 && feld[0][x] > 0 && feldBod[0][x] != 1) {
				//				---wieviele wichtig wo verteilt---weiter vorn steinhaufen=gut
				int feld = welchesFeld(x, "schwarz");
				// A black stone in feld that feldBod no longer shows was hit by the candidate. It
				// is worth 200 / quarter², so 200 in black's home quarter and 200 / 16 = 12 in
				// quarter 4.
				schwarzDraussen++;
				vorPunkte += 200 / (feld * feld);
			}
		}
		// The real bar also counts as black stones out.
		schwarzDraussen += rausgeflogenSchwarz.size();
		gegnerVorhanden = gegnerVorhanden(schwarzDraussen);
		//		-------Rennspiel?-------
		if (!gegnerVorhanden && !rotInEndfeldBod) {
			int counter = 0;
			for (int y = 0; y < 15; y++) {
				for (int x = 23; x >= 0; x--) {
					if (feldBod[y][x] == 2)
						counter += x;
				}
			}
			punkte = punkte - counter;
			return punkte;
		}
		//		-------Renne sonst fast ready?------
		if (rotInEndfeldBod && !gegnerVorhanden) {
			punkte -= 100;
			for (int y = 0; y < 15; y++) {
				for (int x = 5; x >= 0; x--) {
					if (feldBod[y][x] == 2)
						punkte++;
				}
			}
			return punkte;
		}
		//		---Ok will woanders Wert hin-----
		punkte -= vorPunkte;
		//		---wichtig wo gechlagen werden kann? Schlagen ist gut
		int prozent = 0;
		for (int xx = 23; xx >= 0; xx--) {
			//			--alle Steine von rot von Hinten checken
			if (feldBod[0][xx] == 2) {
				//				---2 Steine aufeinander sind nicht so gut und zieh ihn weg-----
				if (feldBod[1][xx] == 2)
					punkte -= 5;
				//				-ebenso sind einzelne Steine kewl zum Schlagen wenn schwarz nicht stehnbleiben kann
				if (feldBod[1][xx] == 0) {
					int feld = welchesFeld(xx, "rot");
					int wert = wirdGeschlagenInProzent(xx, schwarzDraussen);
					prozent += wert / (feld * feld);
				}
			}
		}
		punkte = punkte + prozent;
		//		----naechste Maßnahme wenn Stein aus Kule rauskommt Punkte------
		int wert = 0;
		for (int xx = 23; xx >= 18; xx--) {
			for (int y = 0; y <= 14; y++) {
				// Red stones left on 18..23 add (column - 17) * 3 each, 18 at column 23 and 3 at
				// column 18.
				if (feldBod[y][xx] == 2)
					wert += (xx - 17) * 3;
			}
		}
		punkte = punkte + wert;
		return punkte;
	}

	/**
	 * Applies one red move to feldBod and reports whether it is legal; source 24 enters from the
	 * bar, and a target of -1 or lower bears off. Bearing off needs all red home, and an overshoot
	 * also needs no red on higher home columns. A move onto two or more black fails; a lone black
	 * is hit and counted. When it returns false, feldBod is left unchanged.
	 */
	public boolean zieheVonNach(int spalteStart, int spalteEnd) { //Rot
		
		if (spalteStart == -1 && spalteEnd == -1)
			return false;

		if (spalteStart == 24 && spalteEnd == 24)
			return false;

		rotInEndfeldBod = rotInEndfeldBot();

		if (!rotInEndfeldBod && spalteEnd < 0)
			return false; //muss raus

		boolean steinDa = false;
		//----------------------------rein ins rote Auto----------1---
		if (spalteEnd == -1 && rotInEndfeldBod == true && feldBod[0][spalteStart] == 2) {
			
			for (int y = 14; y >= 0; y--) {
				if (feldBod[y][spalteStart] == 2) {
					feldBod[y][spalteStart] = 0;
					break;
				}
			}
			return true;
		}

		//----------------------------rein ins rote Auto----------2---
		if (spalteEnd <= -1 && rotInEndfeldBod == true && feldBod[0][spalteStart] == 2) {
			
			for (int x = 5; x > spalteStart; x--) {
				if (feldBod[0][x] == 2)
					return false;
			}
			for (int y = 14; y >= 0; y--) {
				if (feldBod[y][spalteStart] == 2) {
					feldBod[y][spalteStart] = 0;
					break;
				}
			}
			
			return true;
		}

		//-------------------- duerften hoffentlich schon gecheckt sein------3-----
		if (spalteEnd < 0) {
			return false;
		}

		else if (feldBod[1][spalteEnd] == 1) {
			return false;
		} //net ziehn auf schwarz

		if (spalteStart != 24) {
			
			for (int y = 14; y >= 0; y--) {
				if (feldBod[y][spalteStart] == 2) {
					feldBod[y][spalteStart] = 0;
					steinDa = true;
					break;
				}
			}
		} else if (spalteStart == 24) {
			
			steinDa = true;
		}

		if (steinDa == false) {
			return false;
		}

		if (feldBod[0][spalteEnd] == 0) {
			feldBod[0][spalteEnd] = 2;
			return true;
		}

		if (feldBod[1][spalteEnd] == 0 && feldBod[0][spalteEnd] == 1) {
			
			++rausgeflogeneSteineSchwarzBod;

			rausgeflogeneSteineSchwarzFeldNrBod = welchesFeld(spalteEnd,
					"schwarz");

			feldBod[0][spalteEnd] = 2;

			return true;
		}

		//		-----------Stein draufknallen------

		for (int y = 13; y >= 0; y--) {

			// Stacks onto the topmost red; searching only up to row 13 keeps y + 1 in range.
			if (feldBod[y][spalteEnd] == 2) {
				feldBod[y + 1][spalteEnd] = 2;
				break;
			}
		}

		return true;
	}

	/**
	 * Converts the IDs in feld to the 0/1/2 colour codes the bot uses.
	 */
	public void feldToFeldBod() {
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 24; x++) {
				if (feld[y][x] >= 16)
					feldBod[y][x] = 2; // rot
				if (feld[y][x] < 16 && (feld[y][x]) > 0)
					feldBod[y][x] = 1; // schwarz
				if (feld[y][x] == 0)
					feldBod[y][x] = 0;
			}
	}

	/**
	 * Same conversion into feldCopy, the starting grid for callBot.
	 */
	public void feldToFeldCopy() {
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 24; x++) {
				if (feld[y][x] >= 16)
					feldCopy[y][x] = 2; // rot
				if (feld[y][x] < 16 && (feld[y][x]) > 0)
					feldCopy[y][x] = 1; // schwarz
				if (feld[y][x] == 0)
					feldCopy[y][x] = 0;
			}
	}

	public void feldBodToFeldBodCopy() {
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 24; x++) {
				feldBodCopy[y][x] = feldBod[y][x];
			}
	}

	public void feldBodToFeldCopy() {
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 24; x++) {
				feldCopy[y][x] = feldBod[y][x];
			}
	}

	public void feldCopyToFeldBod() {
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 24; x++) {
				feldBod[y][x] = feldCopy[y][x];
			}
	}

	public void feldBodCopyToFeldBod() {
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 24; x++) {
				feldBod[y][x] = feldBodCopy[y][x];
			}
	}

	/**
	 * Rows 5..14 are cleared, since feldOrginal has only five rows.
	 */
	public void feldOrginalToFeld() {
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 24; x++) {
				if (y < 5)
					feld[y][x] = feldOrginal[y][x];
				else
					feld[y][x] = 0;
			}
	}

	/**
	 * Red counts as home when no red base sits on columns 6..23 and the bar copy is empty.
	 */
	public boolean rotInEndfeldBot() {

		boolean rotInEndFeld2 = true;

		for (int x = 6; x < 24; x++) {
			if (feldBod[0][x] == 2 || rausgeflogenRotCopy.size() != 0) {
				rotInEndFeld2 = false;
				break;
			}
		}

		return rotInEndFeld2;

	}

	/**
	 * Splits a non-negative number into stellenAnzeigen digits, left-padded with zeros: 42 with 3
	 * places gives [0, 4, 2], and 0 gives all zeros. The number is expected to fit in the given
	 * places, since nullerDavor is the first index written.
	 */
	public int[] numberToArray(int number, int stellenAnzeigen) {

		int azDerStellen = 0;

		int temp = number;

		while (temp != 0) {
			temp /= 10;
			azDerStellen++;
		}

		int[] einzelZahlen = new int[stellenAnzeigen];

		int teiler = 1;

		int nullerDavor = stellenAnzeigen - azDerStellen;

		

		// teiler becomes 10^(digits - 1), the place value of the leading digit.
		for (int t = 0; t < azDerStellen - 1; t++)
			teiler *= 10;

		for (int t = nullerDavor; t < azDerStellen + nullerDavor; t++) {

			temp = number / teiler;

			einzelZahlen[t] = temp;

			number -= (teiler * temp);

			teiler /= 10;

		}

		if (nullerDavor != 0) {
			for (int t = 0; t < nullerDavor; t++) {
				einzelZahlen[t] = 0;

			}
			return einzelZahlen;
		}

		else
			return einzelZahlen;
	}

	/**
	 * Builds a shadow for image next. It cuts the background at (tempx, tempy), where the shadow
	 * is later drawn, keeps those pixels wherever next is not fully transparent and clears the
	 * rest. The result is filtered through Dim(darkAmount).
	 */
	public Image createSchatten(Image next, int tempx, int tempy,
			int picSizex, int picSizey, int darkAmount) {

		ImageFilter cropFilter = new CropImageFilter(tempx, tempy, picSizex,
				picSizey);

		Image kuenftigerSchatten = createImage(new FilteredImageSource(
				background.getSource(), cropFilter));

		int[] pixelskSchatten = buildArray(kuenftigerSchatten, picSizex,
				picSizey);

		int[] pixelsNext = buildArray(next, picSizex, picSizey);

		int[] pixelsDest = new int[picSizex * picSizey];

		MemoryImageSource source = new MemoryImageSource(picSizex, picSizey,
				pixelsDest, 0, picSizex);

		source.setAnimated(false);

		int get, test;

		for (int y = 0; y < picSizey; y++) {
			for (int x = 0; x < picSizex; x++) {
				

				get = pixelskSchatten[(y * picSizex) + x];

				test = pixelsNext[(y * picSizex) + x];

				// Alpha byte; the arithmetic shift can make it negative, but only zero versus
				// nonzero is tested.
				test = (test & (255 << 24)) >> 24;

				if (test != 0)
					pixelsDest[(y * picSizex) + x] = get;

				if (test == 0)
					pixelsDest[(y * picSizex) + x] = 0;

			}

		}

		Image temp = createImage(source);

		Image nextSchatten = createImage(new FilteredImageSource(
				temp.getSource(), new Dim(darkAmount)));

		return nextSchatten;

	}

	/**
	 * Grabs w x h pixels from the top-left of pic into an int array; on interruption or abort the
	 * array is returned as it stands.
	 */
	public int[] buildArray(Image pic, int w, int h) {

		int[] pixels = new int[w * h];

		int xx = 0;

		int yy = 0;

		PixelGrabber pg = new PixelGrabber(pic, xx, yy, w, h, pixels, 0, w);

		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
			return pixels;
		}

		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			return pixels;
		}

		return pixels;

	}

}
