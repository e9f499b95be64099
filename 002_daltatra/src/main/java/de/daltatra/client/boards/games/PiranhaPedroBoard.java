/*
 * Draws and drives a client-side board for a six-seat game on an 11 by 15 grid, in three
 * resolutions chosen by mode() 1 to 3, which index every layout table below. getData reads
 * numbered server messages into the shared state fields, and mousePressed turns clicks into packed
 * integers that sendAction sends. getAniData expands the server's encoded moves into the aniAblauf
 * step table, and the run thread advances it every 100 ms before calling repaint. paintOffScreen
 * draws everything into the Graphics it is given and keeps that in backG, which paintAni draws
 * through, so paintAni is called from paintOffScreen. initPics reloads the images whenever the
 * resolution changes.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

/** Board class for Piranha Pedro
 */
public class PiranhaPedroBoard extends LocalPanel implements ClientPanel, Runnable {
  private static final long serialVersionUID = 4441505044592664379L;
  final static int mitsp = 6;
  /**
   * Localised texts loaded in localInit: phasenString has five entries, the last shown when phase
   * is outside 0 to 3; nachschubString has seven for the scoring and end windows; laufString has
   * five, entry 0 following the card value and entries 1 to 4 naming the card group.
   */
  String[] phasenString, nachschubString, laufString;
  
  String picsDir = "";
  
  /**
   * One font per resolution, indexed by mode() - 1 and created in construct.
   */
  Font[] fontRechts = new Font[3], fontNamen = new Font[3], bubbleFont = new Font[3],
      zahlFont = new Font[3], laufFont = new Font[3];
  
  Image backImage;
  /**
   * Set to the Graphics passed into paintOffScreen on every call; paintAni draws through it, so it
   * only points at a usable target during a paint.
   */
  Graphics backG;
  /**
   * One name per seat, replaced by message 201 and indexed by seat number in every drawing loop.
   */
  String[] spielerName = { "", "", "", "", "", "" };
  /**
   * Text colours by use: 0 for seats whose ok flag is set, 1 for plain names, 2 for the scoring
   * window OK label, 3 for the phase text and the main OK label.
   */
  Color[] col = { Color.white, new Color( 200, 150, 70 ), new Color( 174, 101, 53 ),
      new Color( 60, 96, 60 ), Color.black, new Color( 85, 151, 187 ) };
  
  /**
   * Indexed by position in pedroImg: 0 full background, 1 current-player marker, 2 piranha icon, 3
   * stone icon, 4 OK button, 5 and 6 the plain and numbered card selection frames, 7 the card
   * symbol in the scoring window, 8, 9 and 10 the scoring, move and end windows, 11 the scoring OK
   * button.
   */
  String[] imageNames = { "hg.jpg", "sombrero.gif", "piranha.gif", // 2
      "stein.gif", "okbutton.gif", "rahmen1.gif", // 5
      "rahmen2.gif", "kartensymbol.gif", "wertungsfenster.gif", // 8
      "bewegungsfenster.gif", "endfenster.gif", "wertungokbutton.gif" };
  
  /**
   * Card i belongs to group i / 3 and has value i % 3 + 1; getAniData also uses the group as the
   * facing to turn to, and bit i of karten says whether this client holds the card.
   */
  String[] kartenNames = { "do1.gif", "do2.gif", "do3.gif", "so1.gif", "so2.gif", "so3.gif",
      "ur1.gif", "ur2.gif", "ur3.gif", "wa1.gif", "wa2.gif", "wa3.gif" };
  
  /**
   * Stone variants; randFeld picks one of these ten for each cell, so a cell keeps the same
   * picture across repaints.
   */
  String[] steinNames = { "astein1.gif", "astein2.gif", "astein3.gif", "astein4.gif",
      "astein5.gif", "astein6.gif", "astein7.gif", "astein8.gif", "astein9.gif",
      "astein10.gif" };
  
  /**
   * Frame lists loaded from ani/ into aniImg with the same indices: row 0 is the waterfall cycled
   * by wfC, row 1 the piranha frames chosen by randoms, frame 0 of row 2 the standing figure, and
   * the other rows are picked through column 0 of aniDaten. Row 8 repeats each picture, so its
   * eight frames show every image for two ticks.
   */
  String[][] aniNames = {
      { "wasserfallframe1.gif", "wasserfallframe2.gif", "wasserfallframe3.gif",
          "wasserfallframe4.gif" },
      { "pir01.gif", "pir02.gif", "pir03.gif", "pir04.gif", "pir05.gif", "pir06.gif",
          "pir07.gif", "pir08.gif", "pir09.gif", "pir10.gif", "pir11.gif" },
      { "l01.gif", "l02.gif", "l03.gif", "l04.gif", "l05.gif", "l06.gif", "l07.gif",
          "l08.gif", "l09.gif", "l10.gif", "l11.gif" },
      { "v01.gif", "v02.gif", "v03.gif", "v04.gif", "v05.gif", "v06.gif", "v07.gif",
          "v08.gif", "v09.gif" },
      { "h01.gif", "h02.gif", "h03.gif", "h04.gif", "h05.gif", "h06.gif", "h07.gif",
          "h08.gif", "h09.gif", "h10.gif" },
      { "w01.gif", "w02.gif", "w03.gif", "w04.gif", "w05.gif", "w06.gif", "w07.gif",
          "w08.gif", "w09.gif", "w10.gif", "w11.gif" },
      { "vw01.gif", "vw02.gif", "vw03.gif", "vw04.gif", "vw05.gif", "vw06.gif", "vw07.gif",
          "vw08.gif", "vw09.gif", "vw10.gif", "vw11.gif" },
      { "hw01.gif", "hw02.gif", "hw03.gif", "hw04.gif", "hw05.gif", "hw06.gif",
          "hw07.gif", "hw08.gif", "hw09.gif", "hw10.gif", "hw11.gif", "hw12.gif",
          "hw13.gif" },
      { "ws01.gif", "ws01.gif", "ws02.gif", "ws02.gif", "ws03.gif", "ws03.gif", "ws04.gif",
          "ws04.gif" },
      { "ps01.gif", "ps02.gif", "ps03.gif", "ps04.gif", "ps05.gif", "ps06.gif",
          "ps07.gif", "ps08.gif", "ps09.gif", "ps10.gif", "ps11.gif", "ps12.gif",
          "ps13.gif" },
      { "u01.gif", "u02.gif", "u03.gif", "u04.gif", "u05.gif" },
      { "uw01.gif", "uw02.gif", "uw03.gif", "uw04.gif", "uw05.gif" },
      { "uu01.gif", "uu02.gif", "uu03.gif", "uu04.gif", "uu05.gif" } };
  
  /**
   * Indexed [mode][animation][column]: 0 to 3 are walks per facing, 4 to 7 the walks getAni picks
   * for a last step with bits 28 to 29 set, 8 and 9 the closing animations, 10 to 21 the turns
   * from getDrehung. A backward row such as {10, 5, ..., 4, 1} plays frames 4, 3, 2, 1, 0.
   */
  final static int[][][] aniDaten = {
      {
          // image row, frame count, x and y offset, two further offsets, first frame, 1 when played backwards
          { 4, 10, 13, 69, 13, 43, 0, 0 },
          { 2, 11, 14, 48, 44, 48, 0, 0 },
          { 3, 9, 13, 43, 13, 71, 0, 0 },
          { 2, 11, 47, 48, 17, 48, 0, 0 },
          { 7, 13, 13, 69, 8, 45, 0, 0 },
          { 5, 11, 14, 48, 50, 54, 0, 0 },
          { 6, 11, 13, 43, 8, 75, 0, 0 },
          { 5, 11, 47, 48, 11, 54, 0, 0 },
          { 8, 8, 41, 56, 41, 56, 0, 0 },
          { 9, 13, 6, 37, 6, 37, 0, 0 },
          { 10, 5, 15, 49, 11, 49, 0, 0 },
          { 10, 5, 11, 49, 15, 49, 4, 1 },
          { 11, 5, 14, 45, 13, 43, 0, 0 },
          { 11, 5, 7, 45, 7, 43, 0, 0 },
          { 10, 2, 15, 49, 14, 49, 0, 0 },
          { 10, 3, 11, 49, 13, 45, 4, 1 },
          { 12, 5, 12, 45, 13, 43, 0, 0 },
          { 12, 5, 13, 45, 12, 43, 4, 1 },
          { 11, 5, 13, 43, 14, 45, 4, 1 },
          { 11, 5, 7, 43, 7, 45, 4, 1 },
          { 10, 2, 14, 49, 15, 49, 1, 1 },
          { 10, 3, 13, 49, 11, 45, 2, 0 } },
      {
          { 4, 10, 20, 104, 20, 65, 0, 0 },
          { 2, 11, 21, 72, 66, 72, 0, 0 },
          { 3, 9, 20, 65, 20, 117, 0, 0 },
          { 2, 11, 71, 72, 26, 72, 0, 0 },
          { 7, 13, 20, 104, 12, 67, 0, 0 },
          { 5, 11, 21, 72, 75, 81, 0, 0 },
          { 6, 11, 20, 65, 12, 113, 0, 0 },
          { 5, 11, 71, 72, 17, 81, 0, 0 },
          { 8, 8, 62, 84, 62, 84, 0, 0 },
          { 9, 13, 9, 56, 9, 56, 0, 0 },
          { 10, 5, 23, 74, 17, 74, 0, 0 },
          { 10, 5, 17, 74, 23, 74, 4, 1 },
          { 11, 5, 21, 68, 20, 65, 0, 0 },
          { 11, 5, 11, 68, 11, 65, 0, 0 },
          { 10, 2, 23, 74, 21, 74, 0, 0 },
          { 10, 3, 17, 74, 20, 68, 4, 1 },
          { 12, 5, 18, 68, 20, 65, 0, 0 },
          { 12, 5, 20, 68, 18, 65, 4, 1 },
          { 11, 5, 20, 65, 21, 68, 4, 1 },
          { 11, 5, 11, 65, 11, 68, 4, 1 },
          { 10, 2, 21, 74, 23, 74, 1, 1 },
          { 10, 3, 20, 74, 17, 68, 2, 0 } },
      {
          { 4, 10, 26, 138, 26, 86, 0, 0 },
          { 2, 11, 28, 96, 88, 96, 0, 0 },
          { 3, 9, 28, 86, 26, 142, 0, 0 },
          { 2, 11, 94, 96, 34, 96, 0, 0 },
          { 7, 13, 26, 138, 16, 90, 0, 0 },
          { 5, 11, 28, 96, 100, 108, 0, 0 },
          { 6, 11, 26, 86, 16, 150, 0, 0 },
          { 5, 11, 94, 96, 22, 108, 0, 0 },
          { 8, 8, 82, 112, 82, 112, 0, 0 },
          { 9, 13, 12, 74, 12, 74, 0, 0 },
          { 10, 5, 30, 98, 22, 98, 0, 0 },
          { 10, 5, 22, 98, 30, 98, 4, 1 },
          { 11, 5, 28, 90, 26, 86, 0, 0 },
          { 11, 5, 14, 90, 14, 86, 0, 0 },
          { 10, 2, 30, 98, 28, 98, 0, 0 },
          { 10, 3, 22, 98, 26, 90, 4, 1 },
          { 12, 5, 24, 90, 26, 86, 0, 0 },
          { 12, 5, 26, 90, 24, 86, 4, 1 },
          { 11, 5, 26, 86, 28, 90, 4, 1 },
          { 11, 5, 14, 86, 14, 90, 4, 1 },
          { 10, 2, 28, 98, 30, 98, 1, 1 },
          { 10, 3, 26, 98, 22, 90, 2, 0 } }
  };
  
  /**
   * Filled by initPics from the name tables above; each aniImg row has the length of its aniNames
   * row.
   */
  Image[] pedroImg, kartenImg, steinImg;
  Image[][] aniImg;
  
  /**
   * True only while currentPlayer equals this client's seat; recomputed after every message.
   */
  boolean iAmPlaying = false;
  /**
   * iAmId stays -1 for a client without a seat, which sends no actions; phase runs 0 to 3 and
   * decides what is drawn and what clicks do.
   */
  int anzMitSpieler = 0, iAmId = -1, currentPlayer = -1, round = 0, phase = -1;
  /**
   * Grid state: 1 draws a stone, 3 marks a cell that turns into a stone when an animation step
   * lands on it, and values from 4 up are piranha cells that animate with randoms[value - 4] and
   * can be clicked as move targets.
   */
  byte[][] feld = new byte[11][15];
  /**
   * pedro is replaced by the server's array in message 201: entries 0 and 1 give the figure's cell
   * in phases 0 and 3, and entries 2 and 3 the start cell of the phase 1 animation. steine and
   * piranjas hold counts per seat.
   */
  int[] pedro = new int[2], steine = new int[6], piranjas = new int[6];
  /**
   * karten is a bit mask of this client's cards, bit i for card i; sendKarten holds up to two
   * selected card indices, with -1 for an empty slot.
   */
  int karten = 0, gelegteKarten[] = new int[6], sendKarten[] = new int[2];
  /**
   * Set by messages 201 and 202; a set flag stops card selection and hides the OK button for that
   * seat.
   */
  boolean ok[] = new boolean[6];
  /**
   * Per seat: bits 0 to 11 name the cards shown in the scoring window, and the value shifted right
   * by 12 is the number of new stones drawn there.
   */
  int[] meldung = new int[2];
  /**
   * Two strings inserted into the end window, which is drawn only when the first one is longer
   * than two characters.
   */
  String[] endString = new String[2];
  /**
   * alteSteine is shown while phase 1 animates and is counted down by moveStein as stones are
   * placed; message 200 replaces it only before the animation is calculated.
   */
  int[] neueSteine = new int[6], alteSteine = new int[6];
  /**
   * One int per move, unpacked in getAniData: bits 12 to 14 seat, 24 to 27 card, 20 to 21 step
   * count, 22 to 23 facing, 28 to 29 how the move ends; for step j, bits 4j to 4j+1 give the row
   * change and 4j+2 to 4j+3 the column change, where 2 means -1.
   */
  IntVector bewegung;
  /**
   * bewegen and calculated are set together when getAniData finishes and cleared in phases 0 and
   * 3; laufFenster shows the move window between moves; aniDone marks the end of the phase 1
   * animation and keeps message 201 from replacing feld.
   */
  boolean bewegen, calculated, laufendesSpiel, reseted, aniDone = false, laufFenster,
      wertungsFenster;
  /**
   * count is raised once per run tick and drives the timeouts; currentAni is the aniAblauf row
   * being played and maxAni the number of rows; paintAni and paintStep pick the row and image
   * frame drawn; currentStep counts frames already played in the current row.
   */
  int count = 0, currentAni = 0, paintAni = 0, currentStep = 0, paintStep = 0, maxAni = 0;
  /**
   * Pixel offset built up during the current row and added to its draw position; setSteps resets
   * it.
   */
  float[] gapAni = new float[2];
  /**
   * wfC cycles 0 to 3 and picks the waterfall frame.
   */
  int piC = 0, wfC = 0;
  /**
   * Frame counters for the seven piranha kinds (feld values 4 to 10), seeded in construct at
   * different offsets; run wraps them after 30, and a piranha is drawn only while its counter is
   * below 11.
   */
  int[] randoms = new int[7];
  
  /**
   * Stone picture 0 to 9 for each cell, chosen once in construct.
   */
  int[][] randFeld = new int[11][15];
  
  /**
   * Opened by message 204 or whenever no game is running; run closes it after 100 idle ticks.
   */
  private boolean endFenster;
  /**
   * Set by sendAction after sending and cleared by every incoming message, so at most one action
   * goes out per server update.
   */
  boolean gelegt;
  
  /** field origin x, y, width, stone offset x, y
   * 
   */
  int[][] feldXY = { { 57, 65, 403, -2, 4 }, { 85, 97, 604, -3, 6 }, { 114, 130, 806, -4, 8 } };
  
  /** x skew for every column
   * 
   */
  int[][] feldGapX = { { -17, -14, -11, -8, -5, -2, 2, 5, 8, 11, 14, 17, 20, 24, 27, 28, 28 },
      { -26, -21, -17, -12, -7, -3, 3, 7, 12, 17, 21, 25, 30, 36, 41, 42, 42 },
      { -34, -28, -22, -12, -10, -4, 4, 10, 16, 22, 28, 34, 40, 48, 54, 56, 56 } };
  
  /** height of every row
   * 
   */
  int[][] feldGapY = {
      { 24, 24, 24, 24, 25, 25, 26, 26, 27, 28, 29, 29 },
      { 36, 36, 36, 37, 37, 38, 39, 39, 40, 42, 43, 44 },
      { 48, 48, 48, 48, 50, 50, 52, 52, 54, 56, 58, 58 } };
  
  /** sombrero x, y, name x, y, piranha x, y, stone x, y, -, row height, icon step, -, max name width
   * 
   */
  int[][] nameXY = { { 452, 11, 484, 24, 536, 13, 552, 13, 0, 18, 8, 0, 53 },
      { 678, 16, 726, 36, 804, 19, 828, 19, 0, 27, 12, 0, 79 },
      { 904, 22, 968, 48, 1072, 26, 1104, 26, 0, 36, 16, 0, 106 } };
  
  /** x, y of the four card rows, card step, card height, first card width, click offset, number x, y
   * 
   */
  int[][] kartenXY = {
      { 544, 123, 552, 190, 560, 257, 568, 324, 27, 65, 40, 13, 30, 64 },
      { 816, 184, 828, 285, 840, 385, 852, 486, 40, 97, 60, 19, 45, 96 },
      { 1088, 246, 1104, 380, 1120, 514, 1136, 648, 54, 130, 80, 26, 60, 128 } };
  
  /** phase x, y
   * 
   */
  int[][] phaseXY = { { 435, 377 }, { 652, 565 }, { 870, 754 } };
  
  /** leave area width, y, height
   * 
   */
  int[][] backXY = { { 20, 372, 20 }, { 30, 558, 30 }, { 40, 744, 40 } };
  
  /** scoring and end window positions
   * 
   */
  int[][] nachschubXY = {
      { 66, 78, 280, 279, 58, 12, 81, 145, 156, 135, 378, 137, 17, 18, 3, 218, 120 },
      { 99, 117, 420, 419, 87, 18, 121, 217, 234, 202, 567, 205, 26, 27, 4, 327, 180 },
      { 132, 156, 560, 558, 116, 24, 162, 290, 312, 270, 756, 274, 35, 36, 6, 436, 240 } };
  
  /** move window positions
   * 
   */
  int[][] laufXY = { { 337, 219, 36, 41, 40, 13, 85, 46, 12, 18 },
      { 505, 328, 54, 61, 60, 19, 127, 69, 18, 27 },
      { 674, 438, 72, 82, 80, 26, 170, 92, 24, 36 } };
  
  /** ok button x, y, label x, y, width, height; then the same for the scoring window ok button
   * relative to that window
   * 
   */
  int[][] okXY = { { 472, 356, 486, 383, 28, 28, 340, 219, 348, 240, 20, 20 },
      { 709, 537, 729, 574, 40, 40, 503, 326, 521, 359, 30, 30 },
      { 954, 722, 971, 766, 56, 56, 673, 437, 694, 477, 40, 40 } };
  
  /** waterfall x, y
   * 
   */
  int[][] wasserXY = { { 0, 172 }, { 0, 249 }, { 0, 350 } };
  
  /** pedro offsets: standing x, y, animation x, y, end correction x, y
   * 
   */
  int[][] aniXY = { { 6, 36, 8, 11, -1, 0 }, { 9, 54, 12, 16, -2, 1 }, { 12, 72, 16, 22, -3, 2 } };
  
  /** piranha image offset x, y
   * 
   */
  int[][] piraXY = { { -2, -24 }, { -3, -36 }, { -4, -48 } };
  
  /** animation steps: 0 animation, 1 frames, 2,3 start field, 4,5 direction, 6 player, 7 card,
   * 8 card marker, 9,10 draw position, 11,12 pixel movement, 13,14 pixel position, 15,16 pixel
   * step, 17 image row
   * 
   */
  int[][] aniAblauf = new int[31][18];
  
  /**
   * Reloads the images for a new resolution and sets a running animation to a state that can be
   * drawn again.
   */
  public void changeBoard( BaseBoard old ) {
    // In phase 1 the animation is skipped: a seated client acknowledges, currentAni jumps past the
    // last row, and the last frame of the final row is shown.
    if( phase == 1 ) {
      if( iAmId > -1 )
        sendAction( 1, 0, 0 );
      aniDone = true;
      currentAni = maxAni;
      paintAni = maxAni - 1;
      paintStep = setLastStep();
    }
    initPics();
    // If a move animation was under way, the last frame of the row before currentAni is shown; for
    // closing animation 8, currentAni is stepped back instead, so run keeps replaying that row as
    // it does at the end of playback.
    if( calculated && bewegen && currentAni > 0 ) {
      paintAni = currentAni - 1;
      if( aniAblauf[paintAni][0] != 8 )
        paintStep = setLastStep();
      else
        currentAni--;
    }
  }
  
  /**
   * Creates the fonts for all three resolutions and the random state for piranha and stone
   * pictures.
   */
  public void construct( Client master ) {
    super.construct( master );
    for( int i = 0; i < 3; i++ ) {
      // Sizes grow with the resolution index: fontRechts is 12, 18 and 24 points, and fontNamen,
      // by integer division, 11, 16 and 22.
      fontRechts[i] = new Font( "Helvetica", Font.PLAIN, 12 + i * 6 );
      fontNamen[i] = new Font( "Helvetica", Font.PLAIN, 11 + i * 11 / 2 );
      bubbleFont[i] = new Font( "Helvetica", Font.PLAIN, 10 + i * 5 );
      zahlFont[i] = new Font( "Helvetica", Font.BOLD, 12 + i * 6 );
      laufFont[i] = new Font( "Helvetica", Font.BOLD, 11 + i * 11 / 2 );
    }
    // No card is selected at the start.
    sendKarten[0] = sendKarten[1] = -1;
    // Starting offsets for the seven piranha counters; after vec.mix() they are taken off the
    // front one by one, so each kind starts at a different point of its 31-tick cycle.
    int[] source = { 0, 4, 8, 12, 16, 20, 25 };
    IntVector vec = new IntVector( source, 0 );
    vec.mix();
    for( int i = 0; i < randoms.length; i++ )
      randoms[i] = vec.removeFirst();
    
    for( int i = 0; i < randFeld.length; i++ ) {
      for( int j = 0; j < randFeld[i].length; j++ ) {
        // Math.random() is below 1, so the index is 0 to 9, matching the ten steinNames.
        randFeld[i][j] = ( int )( Math.random() * 10 );
      }
    }
  }
  
  /**
   * Accepts exactly the modes 1, 2 and 3, one for each row of the layout tables.
   */
  public boolean hasMode( int modeNo ) {
    return !( modeNo != 1 && modeNo != 2 && modeNo != 3 );
  }
  
  /**
   * Unpacks the flat grid row by row: index i becomes row i / 15, column i % 15, so index 47 lands
   * at row 3, column 2; then fixed cells are cleared. data may hold at most 165 entries.
   */
  public byte[][] fromSend( byte[] data ) {
    byte[][] ret = new byte[11][15];
    for( int i = 0; i < data.length; i++ )
      ret[i / 15][i % 15] = data[i];
    ret[2][4] = ret[3][4] = ret[3][5] = ret[4][2] = ret[4][3] = ret[4][4] = ret[4][5] = ret[5][4] = 0;
    return ret;
  }
  
  /**
   * Reads one server message into the fields, taking values from dat.v in a fixed order through
   * the counter c, so this order has to match the sender's. The steps after the switch bring the
   * window, selection and animation flags in line with the new phase.
   */
  public void getData( int typ, Data dat ) {
    int c = 0;
    switch( typ ) {
      case 200:
        phase = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        // Once the animation is calculated the old counts are skipped, because moveStein is
        // counting them down while it plays.
        if( !calculated )
          alteSteine = ( int[] )dat.v.elementAt( c++ );
        else
          c++;
        bewegung = ( IntVector )dat.v.elementAt( c++ );
        // The animation is built once per move list, and not for a seated player who has already
        // acknowledged phase 1.
        if( phase == 1
            && ( iAmId == -1 || !ok[iAmId] ) && !calculated )
          getAniData();
        break;
      case 201:
        for( int j = 0; j < 6; j++ )
          spielerName[j] = ( String )dat.v.elementAt( c++ );
        laufendesSpiel = ( ( Boolean )dat.v.elementAt( c++ ) ).booleanValue();
        reseted = ( ( Boolean )dat.v.elementAt( c++ ) ).booleanValue();
        round = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        phase = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        currentPlayer = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        anzMitSpieler = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        iAmId = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        // After the animation has ended, the local grid with the stones it placed is kept instead
        // of the server's.
        if( !aniDone )
          feld = fromSend( ( byte[] )dat.v.elementAt( c++ ) );
        else
          c++;
        pedro = ( int[] )dat.v.elementAt( c++ );
        steine = ( int[] )dat.v.elementAt( c++ );
        neueSteine = ( int[] )dat.v.elementAt( c++ );
        piranjas = ( int[] )dat.v.elementAt( c++ );
        gelegteKarten = ( int[] )dat.v.elementAt( c++ );
        ok = ( boolean[] )dat.v.elementAt( c++ );
        // The card mask is only sent to seated clients.
        if( iAmId > -1 )
          karten = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        break;
      case 202:
        ok = ( boolean[] )dat.v.elementAt( c++ );
        break;
      case 203:
        phase = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        meldung = ( int[] )dat.v.elementAt( c++ );
        break;
      case 204:
        phase = ( ( Integer )dat.v.elementAt( c++ ) ).intValue();
        endString = ( String[] )dat.v.elementAt( c++ );
        count = 0;
        endFenster = true;
        break;
    }
    // Any new message allows the next action to be sent.
    gelegt = false;
    if( currentPlayer == iAmId && iAmId > -1 )
      iAmPlaying = true;
    else
      iAmPlaying = false;
    // Selections only survive in phase 0 and only for seated clients.
    if( phase != 0 || iAmId == -1 )
      sendKarten[0] = sendKarten[1] = -1;
    if( phase == 0 )
      endFenster = aniDone = false;
    if( phase == 1 && iAmId == -1 )
      wertungsFenster = false;
    // Phase 3 opens the scoring window for spectators and for players who have not confirmed, and
    // restarts count, so run's 30-tick automatic confirm is timed from this message.
    if( phase == 3 && ( iAmId == -1 || !ok[iAmId] ) ) {
      count = 0;
      wertungsFenster = true;
    }
    if( phase == 2 )
      aniDone = false;
    // Entering phase 3 or 0 ends any animation.
    if( phase == 3 || phase == 0 )
      bewegen = calculated = false;
    // Without a running game the end window stays open and its 100-tick timer restarts with each
    // message.
    if( !laufendesSpiel ) {
      endFenster = true;
      count = 0;
    }
  }
  
  /**
   * Loads every image set for the current resolution, from the base directory in mode 1 and
   * otherwise from a subdirectory named by the mode number, for example "2/ani/pir01.gif" in mode
   * 2, and blocks until loading ends.
   */
  public void initPics() {
    if( mode() == 1 )
      picsDir = "";
    else
      picsDir = "" + mode() + "/";
    MediaTracker tracker = new MediaTracker( this );
    pedroImg = new Image[imageNames.length];
    for( int i = 0; i < imageNames.length; i++ ) {
      pedroImg[i] = getImage( picsDir + imageNames[i] );
      // All images share tracker id 5, so one wait covers them.
      tracker.addImage( pedroImg[i], 5 );
    }
    kartenImg = new Image[kartenNames.length];
    for( int i = 0; i < kartenNames.length; i++ ) {
      kartenImg[i] = getImage( picsDir + kartenNames[i] );
      tracker.addImage( kartenImg[i], 5 );
    }
    steinImg = new Image[steinNames.length];
    for( int i = 0; i < steinNames.length; i++ ) {
      steinImg[i] = getImage( picsDir + steinNames[i] );
      tracker.addImage( steinImg[i], 5 );
    }
    aniImg = new Image[aniNames.length][];
    for( int i = 0; i < aniNames.length; i++ ) {
      aniImg[i] = new Image[aniNames[i].length];
      for( int j = 0; j < aniNames[i].length; j++ ) {
        aniImg[i][j] = getImage( picsDir + "ani/" + aniNames[i][j] );
        tracker.addImage( aniImg[i][j], 5 );
      }
    }
    try {
      // checkID with true starts loading and waitForID then blocks; an exception is ignored and
      // painting goes on with whatever has loaded.
      tracker.checkID( 5, true );
      tracker.waitForID( 5 );
    } catch( Exception e ) {
    }
  }
  
  /**
   * Loads the texts, sets the resolution, loads the images and finally the sounds, whose result is
   * returned.
   */
  protected boolean localInit() {
    phasenString = getStringsLocal( "p", 5 );
    nachschubString = getStringsLocal( "n", 7 );
    laufString = getStringsLocal( "l", 5 );
    
    paintMode = changeMode();
    Client.appLoader.setResolution( paintMode );
    initPics();
    return getSoundPack( null, new String[] { "steinwa.au", "aufsand.au", "aufstein.au",
        "pedrowa.au", "schrei.au", "smallwaterfall.au" } );
  }
  
  /** Gets the field coordinates at pixel position (x,y).
   * 
   * @param x x position in core resolution
   * @param y y position in core resolution
   * @return row and column, or -1, -1 if none
   */
  int[] getFeld( int x, int y ) {
    // Uses the cell geometry the painter uses: a row's top is the sum of the earlier row heights,
    // and a column edge is the origin plus the column skew scaled by the row plus the column's
    // share of the width.
    int m = mode() - 1;
    // ad[0] holds the current column edge, ad[1] the row top and ad[2] the previous edge.
    int[] ad = { feldXY[m][0], feldXY[m][1], feldXY[m][0] };
    int[] k = { -1, -1 };
    for( int i = 0; i < 11; i++ ) {
      // Edge j closes column j - 1, so 16 edges bound 15 columns; at j = 0 the previous edge is
      // the row origin or the last row's right end, never left of the new edge, so only columns 0
      // to 14 can match.
      for( int j = 0; j < 16; j++ ) {
        ad[2] = ad[0];
        // Example in mode 1: row 5 spans y 186 to 211, and its edges for j = 3 and 4 are 57 - 3 +
        // 80 = 134 and 57 - 2 + 107 = 162, so a click at (150, 200) returns row 5, column 3.
        ad[0] = feldXY[m][0] + ( int )( feldGapX[m][j] * ( i / 11.0f ) )
            + ( int )( feldXY[m][2] * ( j / 15.0f ) );
        // Bounds are strict, so a point exactly on a border matches no cell.
        if( y > ad[1] && y < ad[1] + feldGapY[m][i] )
          if( x > ad[2] && x < ad[0] ) {
            k[0] = i;
            k[1] = j - 1;
            return k;
          }
      }
      ad[1] += feldGapY[m][i];
    }
    return k;
  }
  
  public void sendAction( int act, int[] k ) {
    sendAction( act, k[0], k[1] );
  }
  
  /**
   * Packs an action into one int: act from bit 28, k1 in the low bits and k2 from bit 10, with a
   * k2 of -1 sent as 15. Example: act 2, row 3, column 7 gives 536870912 + 3 + 7168 = 536878083.
   */
  public void sendAction( int act, int k1, int k2 ) {
    // Only one action per received message.
    if( gelegt )
      return;
    if( k2 == -1 )
      k2 = 15;
    Data dat = master.makeData( 200 );
    int o = ( act ) << 28;
    o |= k1;
    o |= k2 << 10;
    dat.v.addElement( new Integer( o ) );
    master.sendDataObject( dat );
    System.err.println( "phase" + phase + "sending action: " + act + " " + k1 + " " + k2 );
    gelegt = true;
  }
  
  /** Selects cards, confirms the windows, moves and leaves.
   */
  public void mousePressed( MouseEvent e ) {
    // Converted to core resolution, so the layout tables can be compared directly.
    int x = master.convert( e.getX() );
    int y = master.convert( e.getY() );
    int m = mode() - 1;
    if( iAmId > -1 ) {
      // The scoring OK button lies at okXY entries 6 and 7 from the window origin, with size
      // entries 10 and 11.
      if( wertungsFenster
          && x > nachschubXY[m][0] + okXY[m][6]
          && x < nachschubXY[m][0] + okXY[m][6] + okXY[m][10]
          && y < nachschubXY[m][1] + okXY[m][7] + okXY[m][11]
          && y > nachschubXY[m][1] + okXY[m][7] ) {
        // Confirms only in phase 3; in other phases the click just closes the window.
        if( phase == 3 )
          sendAction( 3, 0, 0 );
        wertungsFenster = false;
      }
      // No ok pressed:
      if( phase == 0 && !ok[iAmId] ) {
        // Card i sits in row i / 3 at place i % 3; the last card of a row starts at the row x and
        // each earlier card one step further left, so the cards overlap.
        for( int i = 0; i < 12; i++ ) {
          // Except for the first card of a row, only a step-wide strip right of the click offset
          // is clickable. Example in mode 1, card 4: row 1 at x 552 gives kx = 552 - 27 + 13 =
          // 538, so x 538 to 565 and y 190 to 255 select it.
          int kx = kartenXY[m][2 * ( i / 3 )] - ( 2 - i % 3 ) * kartenXY[m][8]
              + ( i % 3 == 0 ? 0 : kartenXY[m][11] );
          
          if( ( ( karten >> i ) & 1 ) == 1 )
            if( x > kx && x < kx + ( i % 3 == 0 ? kartenXY[m][10] : kartenXY[m][8] )
                && y > kartenXY[m][2 * ( i / 3 ) + 1]
                && y < kartenXY[m][2 * ( i / 3 ) + 1] + kartenXY[m][9] ) {
              // Select Cards
              if( anzMitSpieler == 2 && iAmPlaying ) // Special rules with two players
              {
                // With two players the player on turn picks an ordered pair: clicking the second
                // card clears it, clicking the first moves it to second place, otherwise the first
                // empty slot is filled, and with both filled the second is replaced. Everyone else
                // toggles a single card.
                if( sendKarten[1] == i )
                  sendKarten[1] = -1;
                else if( sendKarten[0] == i ) {
                  sendKarten[1] = i;
                  sendKarten[0] = -1;
                } else if( sendKarten[0] == -1 )
                  sendKarten[0] = i;
                else
                  sendKarten[1] = i;
              } else if( sendKarten[0] == i )
                sendKarten[0] = -1;
              else
                sendKarten[0] = i;
            }
        }
        // The OK button sends the selection once a card is chosen, but a player on turn in a
        // two-player game must have chosen both.
        if( x > okXY[m][0] && x < okXY[m][0] + okXY[m][4] && y < okXY[m][1] + okXY[m][5]
            && y > okXY[m][1] ) {
          if( sendKarten[0] > -1
              && ( anzMitSpieler > 2 || !iAmPlaying || sendKarten[1] > -1 ) )
            sendAction( 0, sendKarten );
          wertungsFenster = false;
        }
      }
      // Move
      if( phase == 2 && iAmPlaying ) {
        // In phase 2 the player on turn can only send a move to a piranha cell, one with a value
        // above 3.
        int[] k = getFeld( x, y );
        if( inBounds( k[0], k[1] ) )
          if( feld[k[0]][k[1]] > 3 )
            sendAction( 2, k );
      }
    }
    // The leave area at the left edge works for every client, seated or not.
    if( x < backXY[m][0] && y > backXY[m][1] && y < backXY[m][1] + backXY[m][2] )
      master.sendLeave();
  }
  
  /** Places a stone where the animation step lands on a marked field.
   * 
   * @param p current animation step
   */
  public void moveStein( int p ) {
    // The landing cell is the row's start cell plus its row and column change.
    int[] ad = { -1, -1 };
    ad[0] = aniAblauf[p][2] + aniAblauf[p][4];
    ad[1] = aniAblauf[p][3] + aniAblauf[p][5];
    if( inBounds( ad[0], ad[1] ) )
      if( feld[ad[0]][ad[1]] == 3 ) {
        feld[ad[0]][ad[1]] = 1;
        alteSteine[aniAblauf[p][6]]--;
        playSound( 0 );
      }
  }
  
  /**
   * turns all marked fields back into stone fields
   */
  public void resetFeld() {
    // repair Field
    for( int i = 0; i < 11; i++ )
      for( int j = 0; j < 15; j++ )
        if( feld[i][j] == 3 )
          feld[i][j] = 1;
  }
  
  /**
   * @param o previous facing
   * @param n new facing
   * @return turning animation or -1
   */
  public int getDrehung( int o, int n ) {
    // Facings are 0 to 3; each pair of different facings maps to one turn animation, for example 1
    // to 3 gives 10 and 3 back to 1 gives 11; equal facings or other values give -1, meaning no
    // turn.
    if( o == 1 )
      if( n == 3 )
        return 10;
      else if( n == 2 )
        return 14;
      else if( n == 0 )
        return 12;
    if( o == 2 )
      if( n == 1 )
        return 20;
      else if( n == 3 )
        return 21;
      else if( n == 0 )
        return 16;
    if( o == 3 )
      if( n == 1 )
        return 11;
      else if( n == 2 )
        return 15;
      else if( n == 0 )
        return 13;
    if( o == 0 )
      if( n == 1 )
        return 18;
      else if( n == 2 )
        return 17;
      else if( n == 3 )
        return 19;
    return -1;
  }
  
  /** get animation number
   * 
   * @param d encoded move
   * @param nr step number within the move
   * @return animation index
   */
  public int getAni( int d, int nr ) {
    // The facing in bits 22 to 23 picks walk 0 to 3; on the last step, where nr + 1 equals the
    // step count in bits 20 to 21, a nonzero value in bits 28 to 29 adds 4. Example: facing 2, two
    // steps, bits 28 to 29 set to 1: step 0 gives 2, step 1 gives 6.
    int o = ( d >> 22 ) & 3;
    if( nr + 1 == ( ( d >> 20 ) & 3 ) )
      if( ( ( ( d >> 28 ) & 3 ) ) > 0 )
        o += 4;
    return o;
  }
  
  /**
   * Turns bewegung into aniAblauf rows: for each move a marker row, an optional turn, then one row
   * per step, and at the end a closing animation or a turn back to facing 1. Later passes add
   * pixel positions and corrections, and the last lines reset the playback state that run and
   * paintAni read.
   */
  public void getAniData() {
    int m = mode() - 1;
    System.err.println( "getAniData()" );
    // alles zeichenfertig machen
    int schritt = 0;
    // Playback stops while the table is rebuilt.
    bewegen = calculated = false;
    aniDone = false;
    int[] actPedro = { -1, -1 };
    // Steps start from the animation start cell sent in pedro.
    actPedro[0] = pedro[2];
    actPedro[1] = pedro[3];
    // Filling with -1 lets later code recognise marker rows and the end of the table by column 0
    // being -1.
    for( int i = 0; i < aniAblauf.length; i++ )
      for( int j = 0; j < aniAblauf[i].length; j++ )
        aniAblauf[i][j] = -1;
      
    // fuer alle aktionen
    for( int i = 0; i < bewegung.size(); i++ ) {
      // The marker row carries only seat, card and column 8; its column 0 stays -1, which run
      // treats as the pause that shows the move window.
      aniAblauf[schritt][6] = ( bewegung.elementAt( i ) >> 12 ) & 7;
      aniAblauf[schritt][7] = ( bewegung.elementAt( i ) >> 24 ) & 15;
      // meldedrehung oder animation
      int old = 1;
      // The previous facing is the last row's animation modulo 4, or facing 1 before the first
      // move; the target facing is the card group.
      if( schritt > 0 )
        old = aniAblauf[schritt - 1][0] % 4;
      int dreh = getDrehung( old, aniAblauf[schritt][7] / 3 );
      aniAblauf[schritt++][8] = 1;
      // The turn row stays on the current cell, with no row or column change.
      if( dreh > -1 ) {
        aniAblauf[schritt][2] = actPedro[0];
        aniAblauf[schritt][3] = actPedro[1];
        aniAblauf[schritt][6] = ( bewegung.elementAt( i ) >> 12 ) & 7;
        aniAblauf[schritt][4] = 0;
        aniAblauf[schritt][5] = 0;
        aniAblauf[schritt][0] = dreh;
        // Image row and frame count are copied from aniDaten, so run and paintAni read them from
        // the row itself.
        aniAblauf[schritt][17] = aniDaten[m][aniAblauf[schritt][0]][0];
        aniAblauf[schritt][1] = aniDaten[m][aniAblauf[schritt][0]][1];
        schritt++;
      }
      // Drehung und aniIndex bestimmen
      for( int j = 0; j < ( ( bewegung.elementAt( i ) >> 20 ) & 3 ); j++ ) {
        aniAblauf[schritt][2] = actPedro[0];
        aniAblauf[schritt][3] = actPedro[1];
        aniAblauf[schritt][6] = ( bewegung.elementAt( i ) >> 12 ) & 7;
        // Each step takes a 4-bit slice of the move: two bits of row change and two of column
        // change, with 2 decoded as -1.
        aniAblauf[schritt][4] = ( bewegung.elementAt( i ) >> ( 4 * j ) ) & 3;
        aniAblauf[schritt][5] = ( bewegung.elementAt( i ) >> ( 4 * j + 2 ) ) & 3;
        if( aniAblauf[schritt][4] == 2 )
          aniAblauf[schritt][4] = -1;
        if( aniAblauf[schritt][5] == 2 )
          aniAblauf[schritt][5] = -1;
        // actPedro follows the figure, so the next row starts where this one ends.
        actPedro[0] += aniAblauf[schritt][4];
        actPedro[1] += aniAblauf[schritt][5];
        aniAblauf[schritt][0] = getAni( bewegung.elementAt( i ), j );
        aniAblauf[schritt][17] = aniDaten[m][aniAblauf[schritt][0]][0];
        aniAblauf[schritt][1] = aniDaten[m][aniAblauf[schritt][0]][1];
        schritt++;
      }
    }
    // If the last row is one of walks 4 to 7, a closing animation at the end cell follows: 9 when
    // bits 28 to 29 of the last move equal 2, otherwise 8. Reading row schritt - 1 needs bewegung
    // to produce at least one row.
    if( aniAblauf[schritt - 1][0] > 3 && aniAblauf[schritt - 1][0] < 8 ) {
      aniAblauf[schritt][2] = actPedro[0];
      aniAblauf[schritt][3] = actPedro[1];
      aniAblauf[schritt][6] = aniAblauf[schritt - 1][6];
      aniAblauf[schritt][4] = 0;
      aniAblauf[schritt][5] = 0;
      int ani = 8;
      if( ( ( bewegung.elementAt( bewegung.size() - 1 ) >> 28 ) & 3 ) == 2 )
        ani = 9;
      aniAblauf[schritt][0] = ani;
      // For 8 and 9 the animation number equals its image row in aniDaten, so it is stored
      // directly.
      aniAblauf[schritt][17] = ani;
      aniAblauf[schritt][1] = aniDaten[m][ani][1];
      schritt++;
    } else {
      // otherwise turn back to the front if needed
      int old = aniAblauf[schritt - 1][0] % 4;
      // Otherwise the figure turns back to facing 1 when it ends facing another way.
      int dreh = getDrehung( old, 1 );
      if( dreh > -1 ) {
        aniAblauf[schritt][2] = actPedro[0];
        aniAblauf[schritt][3] = actPedro[1];
        aniAblauf[schritt][6] = aniAblauf[schritt - 1][6];
        aniAblauf[schritt][4] = 0;
        aniAblauf[schritt][5] = 0;
        aniAblauf[schritt][0] = dreh;
        aniAblauf[schritt][17] = aniDaten[m][aniAblauf[schritt][0]][0];
        aniAblauf[schritt][1] = aniDaten[m][aniAblauf[schritt][0]][1];
        schritt++;
      }
    }
    System.err.println( "schritt" + schritt );
    // pixeldaten zu allen aniindixen setzen
    int[] io = { -1, -1 };
    
    // First pass: finds each row's start cell by scanning from row -1 and column -1, so cells just
    // outside the grid also get pixel positions.
    for( int k = 0; k < schritt; k++ ) {
      io[1] = feldXY[m][1] - feldGapY[m][0];
      // Marker rows keep -1 as their cell, which the scan would match at row -1, column -1, so
      // they are skipped.
      if( aniAblauf[k][0] == -1 )
        k++;
      for( int i = -1; i < 12; i++ ) {
        for( int j = -1; j < 16; j++ ) {
          // Column -1 borrows the skew of column 0.
          io[0] = feldXY[m][0]
              + ( int )( feldGapX[m][j == -1 ? 0 : j] * ( i / 11.0f ) )
              + ( int )( feldXY[m][2] * ( j / 15.0f ) );
          if( aniAblauf[k][2] == i && aniAblauf[k][3] == j ) {
            // setze Bewegung und pixelBewegung
            int jf = j;
            // For a move to the left the column on the left is measured; column -1 is clamped to
            // 0.
            if( aniAblauf[k][5] < 0 && j > 0 )
              jf--;
            if( jf == -1 )
              jf = 0;
            // n - v is the pixel width of column jf in row i. Example in mode 1, row 5, column 3:
            // n = -2.27 + 107 = 104.73 and v = -3.64 + 80 = 76.36, so a step right covers 28
            // pixels.
            float n = feldGapX[m][jf + 1] * ( i / 11.0f )
                + ( int )( feldXY[m][2] * ( ( jf + 1 ) / 15.0f ) );
            float v = feldGapX[m][jf] * ( i / 11.0f )
                + ( int )( feldXY[m][2] * ( jf / 15.0f ) );
            // Columns 13 and 14 get the figure's start pixel, and 15 and 16 the pixel length of
            // the step; a move up measures the row above.
            aniAblauf[k][13] = io[0] + aniXY[m][2];
            aniAblauf[k][14] = io[1] + aniXY[m][3];
            aniAblauf[k][15] = aniAblauf[k][5] * ( ( int )( n - v ) );
            aniAblauf[k][16] = aniAblauf[k][4]
                * feldGapY[m][aniAblauf[k][4] < 0 && i > 0 ? i - 1 : ( i == -1 ? 0 : i )];
            // The draw origin is the start pixel minus this animation's offsets from aniDaten.
            aniAblauf[k][9] = aniAblauf[k][13] - aniDaten[m][aniAblauf[k][0]][2];
            aniAblauf[k][10] = aniAblauf[k][14] - aniDaten[m][aniAblauf[k][0]][3];
          }
        }
        // Row -1 takes the height of row 0.
        io[1] += feldGapY[m][( i == -1 ? 0 : i )];
      }
    }
    // alle pixelbewegungen setzen und einen überspringen!
    // war position - (pixelpos + pixel Bewegung)
    int succ = schritt - 1;
    // Second pass, backwards: each row's correction is the gap between the next row's start pixel
    // and its own start plus step length, so its frames end where the next row begins; succ keeps
    // the next row that is not a marker.
    for( int k = schritt - 2; k > -1; k-- ) {
      if( aniAblauf[k][0] == -1 )
        k--;
      if( k < 0 )
        break;
      aniAblauf[k][11] = aniAblauf[succ][13]
          - ( aniAblauf[k][13] + aniAblauf[k][15] );
      aniAblauf[k][12] = aniAblauf[succ][14]
          - ( aniAblauf[k][14] + aniAblauf[k][16] );
      succ = k;
    }
    // letzte bewegung
    io[0] = feldXY[m][0];
    io[1] = feldXY[m][1] - feldGapY[m][0];
    for( int i = -1; i < 12; i++ ) {
      for( int j = -1; j < 16; j++ ) {
        io[0] = feldXY[m][0]
            + ( int )( feldGapX[m][j == -1 ? 0 : j] * ( i / 11.0f ) )
            + ( int )( feldXY[m][2] * ( j / 15.0f ) );
        if( actPedro[0] == i && actPedro[1] == j ) {
          aniAblauf[schritt - 1][11] = io[0] - aniXY[m][0]
              + aniDaten[m][1][2] + aniXY[m][4]
              - ( aniAblauf[schritt - 1][13] + aniAblauf[schritt - 1][15] );
          aniAblauf[schritt - 1][12] = io[1] - aniXY[m][1]
              + aniDaten[m][1][3] + aniXY[m][5]
              - ( aniAblauf[schritt - 1][14] + aniAblauf[schritt - 1][16] );
        }
      }
      io[1] += feldGapY[m][( i == -1 ? 0 : i )];
    }
    // paintAni -1 draws no figure before the first step, and laufFenster opens the move window for
    // the first marker row.
    paintAni = -1;
    paintStep = currentStep = currentAni = 0;
    bewegen = calculated = laufFenster = true;
    maxAni = schritt;
    count = 0;
    
    System.err.println( "schritt" + schritt );
    for( int i = 0; i < schritt; i++ )
      System.err.println( aniAblauf[i][0] + " " + aniAblauf[i][1] + " " + aniAblauf[i][2] + " "
          + aniAblauf[i][3] + " " + aniAblauf[i][4] + " " + aniAblauf[i][5] + " || "
          + aniAblauf[i][6] + " " + aniAblauf[i][7] + " " + aniAblauf[i][8] + " || "
          + aniAblauf[i][9] + " " + aniAblauf[i][10] + " " + aniAblauf[i][11] + " "
          + aniAblauf[i][12] + " " + aniAblauf[i][13] + " " + aniAblauf[i][14] + " "
          + aniAblauf[i][15] + " " + aniAblauf[i][16] );
  }
  
  /**
   * Moves playback to the next row and resets its counters; paintStep starts at the row's first
   * frame from aniDaten, or at 0 for a marker row.
   */
  public void setSteps() {
    count = 0;
    currentAni++;
    currentStep = 0;
    gapAni[0] = gapAni[1] = 0;
    paintAni = currentAni;
    if( aniAblauf[currentAni][0] > -1 )
      paintStep = aniDaten[mode() - 1][aniAblauf[currentAni][0]][6];
    else
      paintStep = currentStep;
  }
  
  /**
   * Frame index of a row's last image: first + frames - 1 when played forward, first - (frames -
   * 1) when backward. Example: turn {10, 5, ..., 4, 1} ends on 4 + 1 - 5 = 0, walk {4, 10, ..., 0,
   * 0} on 9.
   */
  public int setLastStep() {
    return aniDaten[mode() - 1][aniAblauf[paintAni][0]][6]
        + ( ( aniDaten[mode() - 1][aniAblauf[paintAni][0]][7] == 0 ) ? ( aniAblauf[paintAni][1] - 1 )
            : 1 - aniAblauf[paintAni][1] );
  }
  
  /**
   * nr and b are the landing row and column: closing animation 9 and walks 4 to 7 have their own
   * sounds, the listed cells play sound 1, and other walks 0 to 3 play sound 2.
   */
  public void playLaufSound( int nr, int b ) {
    if( aniAblauf[currentAni][0] == 9 )
      playSound( 4 );
    else if( aniAblauf[currentAni][0] > 3 && aniAblauf[currentAni][0] < 8 )
      playSound( 3 );
    else if( ( nr == 4 && b > 1 && b < 6 )
        || ( nr == 3 && b > 3 && b < 6 )
        || ( b == 4 && ( nr == 2 || nr == 5 ) ) )
      playSound( 1 );
    else if( aniAblauf[currentAni][0] < 4 && aniAblauf[currentAni][0] > -1 )
      playSound( 2 );
  }
  
  /** animation, waterfall and timer loop
   */
  public void run() {
    // t2 times the move window in 100 ms steps.
    long diff = 0, t = 0, t2 = 0;
    while( !quit ) {
      t = System.currentTimeMillis();
      // Plays animation while rows remain; otherwise the idle timers below run.
      if( bewegen && currentAni < maxAni ) {
        try {
          // The move window stays for 30 ticks, 3000 ms at 100 ms each; then playback moves past
          // the marker row and the first step may place a stone.
          if( laufFenster ) {
            t2 += 100;
            if( t2 >= 3000 ) {
              t2 = 0;
              laufFenster = false;
              setSteps();
              moveStein( currentAni );
              gapAni[0] = gapAni[1] = 0;
            }
          } else {
            // The correction is spread evenly: each tick adds 1 / frames of it, so the whole
            // amount is added by the last frame. Example: 10 frames and a 5-pixel correction add
            // 0.5 per tick.
            gapAni[0] += ( 1.0f / aniAblauf[currentAni][1] ) * aniAblauf[currentAni][11];
            gapAni[1] += ( 1.0f / aniAblauf[currentAni][1] ) * aniAblauf[currentAni][12];
            currentStep++;
            // Column 7 of aniDaten decides whether the frame index counts up or down.
            if( aniDaten[mode() - 1][aniAblauf[currentAni][0]][7] == 0 )
              paintStep++;
            else
              paintStep--;
            // The step sound plays three frames before the row ends, for the landing cell.
            if( currentStep == aniAblauf[currentAni][1] - 3 )
              playLaufSound( aniAblauf[currentAni][2] + aniAblauf[currentAni][4],
                  aniAblauf[currentAni][3] + aniAblauf[currentAni][5] );
            if( currentStep >= aniAblauf[currentAni][1] ) {
              setSteps();
              // After the last row its last frame stays visible; closing animation 8 instead steps
              // currentAni back, so the loop keeps replaying that row. In phase 1 a seated client
              // acknowledges, and sendAction drops repeats until the next message.
              if( currentAni >= maxAni ) {
                paintAni = currentAni - 1;
                if( aniAblauf[paintAni][0] != 8 )
                  paintStep = setLastStep();
                else
                  currentAni--;
                if( phase == 1 ) {
                  if( iAmId > -1 )
                    sendAction( 1, 0, 0 );
                  aniDone = true;
                }
              } else if( aniAblauf[currentAni][0] == -1 ) {
                laufFenster = true;
                paintAni = currentAni - 1;
                paintStep = setLastStep();
              } else
                moveStein( currentAni );
            }
          }
        } catch( Exception ex ) {
          // An error in the table closes the move window, and a seated client still acknowledges
          // phase 1.
          ex.printStackTrace();
          if( iAmId > -1 )
            sendAction( 1, 0, 0 );
          laufFenster = false;
        }
      } else {
        // In phase 3 a seated client confirms the scoring by itself every 30 idle ticks; since
        // count is reset here, it never reaches 100 in phase 3.
        if( count == 30 && phase == 3 ) {
          if( iAmId > -1 )
            sendAction( 3, 0, 0 );
          count = 0;
        }
        // After 100 idle ticks phase 1 is acknowledged and the end window closes.
        if( count == 100 ) {
          if( phase == 1 && iAmId > -1 )
            sendAction( 1, 0, 0 );
          endFenster = false;
          count = 0;
        }
      }
      
      // for water and stones
      for( int i = 0; i < randoms.length; i++ )
        if( randoms[i] > 30 )
          randoms[i] = 0;

      // Counters above 30 were wrapped to 0 just before, so each runs 0 to 30 and a piranha shows
      // its 11 frames once per 31 ticks.
      repaint();
      count++;
      for( int i = 0; i < randoms.length; i++ )
        randoms[i]++;
      // The waterfall shows one of its four frames per tick.
      wfC++;
      if( wfC > 3 )
        wfC = 0;
      
      // Sleeps for the rest of 100 ms; if the tick took longer, the negative argument makes
      // Thread.sleep throw IllegalArgumentException, which is caught, so the next tick starts at
      // once.
      diff = System.currentTimeMillis() - t;
      try {
        Thread.sleep( 100 - diff );
      } catch( Exception e ) {
      }
    }
  }
  
  /**
   * Rows 0 to 10 and columns 0 to 14, matching feld; checked before feld is read at a clicked or
   * computed cell.
   */
  public boolean inBounds( int z, int s ) {
    return !( z < 0 || z > 10 || s < 0 || s > 14 );
  }
  
  /**
   * whether the current animation is drawn mirrored
   */
  public boolean spiegelAni() {
    // Animations 3, 7, 13 and 19 share their image rows with 1, 5, 12 and 18 and are drawn
    // flipped.
    return !( aniAblauf[paintAni][0] != 3 && aniAblauf[paintAni][0] != 7
        && aniAblauf[paintAni][0] != 19 && aniAblauf[paintAni][0] != 13 );
  }
  
  /**
   * Draws the figure of the current row and, in the pause between moves, the move window with the
   * mover's name, old stones, piranhas and card.
   */
  public void paintAni() {
    int m = mode() - 1;
    try {
      // The mirrored call swaps the source x corners, width to 0, which flips the frame
      // horizontally inside the same target rectangle.
      if( paintAni != -1 )
        if( !spiegelAni() )
          backG.drawImage( aniImg[aniAblauf[paintAni][17]][paintStep],
              aniAblauf[paintAni][9] + ( int )gapAni[0], aniAblauf[paintAni][10]
                  + ( int )gapAni[1], this );
        else
          backG.drawImage( aniImg[aniAblauf[paintAni][17]][paintStep],
              aniAblauf[paintAni][9] + ( int )gapAni[0],
              aniAblauf[paintAni][10] + ( int )gapAni[1],
              aniAblauf[paintAni][9] + ( int )gapAni[0]
                  + aniImg[aniAblauf[paintAni][17]][paintStep].getWidth( null ),
              aniAblauf[paintAni][10] + ( int )gapAni[1]
                  + aniImg[aniAblauf[paintAni][17]][paintStep].getHeight( null ),
              aniImg[aniAblauf[paintAni][17]][paintStep].getWidth( null ), 0, 0,
              aniImg[aniAblauf[paintAni][17]][paintStep].getHeight( null ), this );
      if( laufFenster ) {
        backG.setFont( bubbleFont[m] );
        FontMetrics fm = backG.getFontMetrics( bubbleFont[m] );
        backG.drawImage( pedroImg[9], laufXY[m][0], laufXY[m][1], this );
        backG.drawImage( kartenImg[aniAblauf[currentAni][7]], laufXY[m][0]
            + laufXY[m][6], laufXY[m][1] + laufXY[m][7], this );
        // Names wider than nameXY entry 12 are drawn with the sized variant.
        int naWi = fm.stringWidth( spielerName[aniAblauf[currentAni][6]] );
        if( naWi > nameXY[m][12] )
          drawSizedBorderdString( backG, col[1], Color.black,
              spielerName[aniAblauf[currentAni][6]], laufXY[m][0] + laufXY[m][8],
              laufXY[m][1] + laufXY[m][9], nameXY[m][12] );
        else
          drawBorderdString( backG, col[1], Color.black,
              spielerName[aniAblauf[currentAni][6]], laufXY[m][0] + laufXY[m][8],
              laufXY[m][1] + laufXY[m][9] );
        // alte steine
        for( int j = 0; j < alteSteine[aniAblauf[currentAni][6]]; j++ )
          backG.drawImage( pedroImg[3], laufXY[m][0] + laufXY[m][8] + nameXY[m][12]
              + ( 2 + j ) * nameXY[m][10], laufXY[m][1] + laufXY[m][9] - nameXY[m][10],
              this );
        // piranjas
        for( int j = 0; j < piranjas[aniAblauf[currentAni][6]]; j++ )
          backG.drawImage( pedroImg[2], laufXY[m][0] + laufXY[m][8] + nameXY[m][12]
              + j * nameXY[m][10], laufXY[m][1] + laufXY[m][9] - nameXY[m][10], this );
        backG.setFont( laufFont[m] );
        backG.setColor( Color.black );
        // The card value is the card index modulo 3 plus 1, and its group picks one of laufString
        // entries 1 to 4.
        backG.drawString( ( aniAblauf[currentAni][7] % 3 + 1 ) + laufString[0],
            laufXY[m][0] + laufXY[m][2], laufXY[m][1] + laufXY[m][3] );
        backG.drawString( laufString[1 + aniAblauf[currentAni][7] / 3], laufXY[m][0]
            + laufXY[m][2], laufXY[m][1] + laufXY[m][3] + laufXY[m][5] );
      }
    } catch( Exception ex ) {
      // If drawing fails, the standing figure is still drawn at the animation start cell when no
      // row is being shown.
      ex.printStackTrace();
      int[] ad = { feldXY[m][0], feldXY[m][1] };
      for( int i = 0; i < 11; i++ ) {
        for( int j = 0; j < 15; j++ ) {
          ad[0] = feldXY[m][0] + ( int )( feldGapX[m][j] * ( i / 11.0f ) )
              + ( int )( feldXY[m][2] * ( j / 15.0f ) );
          if( phase == 1 && paintAni == -1 && pedro[2] == i
              && pedro[3] == j )
            backG.drawImage( aniImg[2][0], ad[0] - aniXY[m][0], ad[1] - aniXY[m][1], this );
        }
        ad[1] += feldGapY[m][i];
      }
    }
  }
  
  /**
   * Draws a whole frame into osg from back to front: background, player list, OK button, cards,
   * phase text, grid, waterfall and animation, then the scoring and end windows on top.
   */
  protected boolean paintOffScreen( Graphics osg ) {
    int m = mode() - 1;
    backG = osg;
    FontMetrics fm = backG.getFontMetrics( fontNamen[m] );
    FontMetrics fm3 = backG.getFontMetrics( fontRechts[m] );
    backG.setFont( fontRechts[m] );
    backG.drawImage( pedroImg[0], 0, 0, this );
    backG.setColor( Color.black );
    for( int i = 0; i < anzMitSpieler; i++ ) {
      String spNam = spielerName[i];
      int naWi = fm3.stringWidth( spNam );
      if( naWi > nameXY[m][12] )
        drawSizedBorderdString( backG, col[1], Color.black, spNam, nameXY[m][2],
            nameXY[m][3] + i * nameXY[m][9] - 1, nameXY[m][12] );
      else
        drawBorderdString( backG, col[1], Color.black, spNam, nameXY[m][2], nameXY[m][3]
            + i * nameXY[m][9] );
      // Seats that have confirmed in phases 0 and 3 get their name drawn again in col[0] over the
      // first one.
      if( ( phase == 0 || phase == 3 ) && ok[i] )
        if( naWi > nameXY[m][12] )
          drawSizedBorderdString( backG, col[0], Color.black, spNam, nameXY[m][2],
              nameXY[m][3] + i * nameXY[m][9] - 1, nameXY[m][12] );
        else
          drawBorderdString( backG, col[0], Color.black, spNam, nameXY[m][2], nameXY[m][3]
              + i * nameXY[m][9] );
      // While phase 1 still animates, the old stone counts are shown and no current-player marker;
      // otherwise the new counts, except the old ones while the scoring window is open in phase 0.
      if( phase != 1 || aniDone ) {
        if( currentPlayer == i )
          backG.drawImage( pedroImg[1], nameXY[m][0], nameXY[m][1] + i * nameXY[m][9], this );
        if( phase == 0 && wertungsFenster )
          for( int j = 0; j < alteSteine[i]; j++ )
            backG.drawImage( pedroImg[3], nameXY[m][6] + j * nameXY[m][10], nameXY[m][7]
                + i * nameXY[m][9], this );
        else
          for( int j = 0; j < steine[i]; j++ )
            // neue steine
            backG.drawImage( pedroImg[3], nameXY[m][6] + j * nameXY[m][10], nameXY[m][7]
                + i * nameXY[m][9], this );
      } else
        for( int j = 0; j < alteSteine[i]; j++ )
          backG.drawImage( pedroImg[3], nameXY[m][6] + j * nameXY[m][10], nameXY[m][7]
              + i * nameXY[m][9], this );
      for( int j = 0; j < piranjas[i]; j++ )
        backG.drawImage( pedroImg[2], nameXY[m][4] + j * nameXY[m][10], nameXY[m][5]
            + i * nameXY[m][9], this );
    }
    backG.setFont( fontNamen[m] );
    // The OK button appears only for a seated player who has not confirmed in phase 0.
    if( phase == 0 && iAmId > -1 && !ok[iAmId] ) {
      backG.setFont( bubbleFont[m] );
      backG.drawImage( pedroImg[4], okXY[m][0], okXY[m][1], this );
      drawBorderdString( backG, col[3], Color.black, "OK", okXY[m][2], okXY[m][3] );
    }
    backG.setColor( Color.black );
    // karten
    backG.setFont( zahlFont[m] );
    // Drawn from card 11 down, so each card of a row lies over the next one it overlaps.
    for( int i = 11; i >= 0; i-- )
      if( ( ( karten >> i ) & 1 ) == 1 ) {
        int[] ad = { kartenXY[m][2 * ( i / 3 )] - ( 2 - i % 3 ) * kartenXY[m][8],
            kartenXY[m][2 * ( i / 3 ) + 1] };
        backG.drawImage( kartenImg[i], ad[0], ad[1], this );
        // For the player on turn with two or fewer players, selections get the numbered frame with
        // "1." or "2."; otherwise the plain frame.
        if( sendKarten[0] == i )
          if( anzMitSpieler <= 2 && iAmPlaying ) {
            backG.drawImage( pedroImg[6], ad[0], ad[1], this );
            backG.drawString( "1.", ad[0] + kartenXY[m][12], ad[1] + kartenXY[m][13] );
          } else
            backG.drawImage( pedroImg[5], ad[0], ad[1], this );
        if( sendKarten[1] == i ) {
          backG.drawImage( pedroImg[6], ad[0], ad[1], this );
          backG.drawString( "2.", ad[0] + kartenXY[m][12], ad[1] + kartenXY[m][13] );
        }
      }
    // phase
    backG.setFont( bubbleFont[m] );
    // p falls back to text 4 for phases outside 0 to 3.
    int p = 4;
    if( phase > -1 && phase < 4 )
      p = phase;
    int phaWi = fm.stringWidth( phasenString[p] );
    // In phase 2 the current player's name is drawn half an ascent above the phase text and the
    // phase text half an ascent below.
    if( phase != 2 )
      drawBorderdString( backG, col[3], Color.black, phasenString[p], phaseXY[m][0]
          - phaWi / 2, phaseXY[m][1] );
    else if( phase == 2 && currentPlayer > -1 ) {
      drawBorderdString( backG, col[3], Color.black, spielerName[currentPlayer], phaseXY[m][0]
          - phaWi / 2, phaseXY[m][1] - fm.getAscent() / 2 );
      drawBorderdString( backG, col[3], Color.black, phasenString[p], phaseXY[m][0]
          - phaWi / 2, phaseXY[m][1] + fm.getAscent() / 2 );
    }
    // Same cell geometry as getFeld: ad holds each cell's top-left corner.
    int[] ad = { feldXY[m][0], feldXY[m][1] };
    for( int i = 0; i < 11; i++ ) {
      for( int j = 0; j < 15; j++ ) {
        ad[0] = feldXY[m][0] + ( int )( feldGapX[m][j] * ( i / 11.0f ) )
            + ( int )( feldXY[m][2] * ( j / 15.0f ) );
        // A piranha cell is drawn only while its kind's counter is below 11, the number of piranha
        // frames; a stone cell uses its fixed random picture.
        if( feld[i][j] > 3 && randoms[feld[i][j] - 4] < 11 )
          backG.drawImage( aniImg[1][randoms[feld[i][j] - 4]], ad[0] + piraXY[m][0], ad[1]
              + piraXY[m][1], this );
        else if( feld[i][j] == 1 )
          backG.drawImage( steinImg[randFeld[i][j]], ad[0] + feldXY[m][3], ad[1]
              + feldXY[m][4], this );
        // In phases 0 and 3 the standing figure stands at pedro entries 0 and 1.
        if( phase == 0 || phase == 3 )
          if( pedro[0] == i && pedro[1] == j )
            backG.drawImage( aniImg[2][0], ad[0] - aniXY[m][0], ad[1] - aniXY[m][1], this );
        // In phase 1 the standing figure stays at the start cell until the animation table is
        // ready and a row is being shown.
        if( ( !calculated || paintAni == -1 ) && phase == 1 && pedro[2] == i
            && pedro[3] == j )
          backG.drawImage( aniImg[2][0], ad[0] - aniXY[m][0], ad[1] - aniXY[m][1], this );
      }
      ad[1] += feldGapY[m][i];
    }
    if( wfC < 4 )
      backG.drawImage( aniImg[0][wfC], wasserXY[m][0], wasserXY[m][1], this );
    // The animation layer is drawn over the grid only in phases 1 and 2 once the table is
    // calculated.
    if( ( phase == 1 || phase == 2 ) && calculated )
      paintAni();
    // scoring window
    if( wertungsFenster ) {
      backG.setFont( fontNamen[m] );
      backG.drawImage( pedroImg[8], nachschubXY[m][0], nachschubXY[m][1], this );
      for( int i = 0; i < anzMitSpieler; i++ ) {
        String spNam = spielerName[i];
        int naWi = fm.stringWidth( spNam );
        // Long names are fitted into the width in nachschubXY entry 4.
        if( naWi > nachschubXY[m][4] )
          drawSizedBorderdString( backG, col[i % 2 + 1], Color.black, spNam,
              nachschubXY[m][6], nachschubXY[m][7] + i * nachschubXY[m][12],
              nachschubXY[m][4] );
        else
          drawBorderdString( backG, col[1], Color.black, spNam, nachschubXY[m][6],
              nachschubXY[m][7] + i * nachschubXY[m][12] );
        // new stones and piranhas
        for( int j = 0; j < ( meldung[i] >> 12 ); j++ )
          backG.drawImage( pedroImg[3],
              nachschubXY[m][10] + j * nameXY[m][10],
              nachschubXY[m][11] + i * nachschubXY[m][12], this );
        // Piranhas are drawn from the right end of the name area leftwards.
        for( int j = 0; j < piranjas[i]; j++ )
          backG.drawImage( pedroImg[2],
              nachschubXY[m][6] + nachschubXY[m][4] - j * nameXY[m][10],
              nachschubXY[m][11] + i * nachschubXY[m][12], this );
        // Card symbols for set bits 0 to 11 of meldung: j % 3 picks a group of four columns, j / 3
        // the column in it, and each group adds an extra gap. Example in mode 1, j = 5: 156 + (8 +
        // 1) * 18 + 2 * 3 = 324.
        for( int j = 0; j < 12; j++ )
          if( ( ( meldung[i] >> j ) & 1 ) == 1 )
            backG.drawImage( pedroImg[7],
                nachschubXY[m][8]
                    + ( j % 3 * 4 + j / 3 ) * nachschubXY[m][13]
                    + ( ( j % 3 * 4 ) / 4 ) * nachschubXY[m][14],
                nachschubXY[m][9] + i * nachschubXY[m][12], this );
            
      }
      backG.setFont( zahlFont[m] );
      backG.setColor( Color.black );
      // The first three texts are stacked by nachschubXY entry 5.
      for( int j = 0; j < 3; j++ )
        backG.drawString( nachschubString[j], nachschubXY[m][2], nachschubXY[m][3]
            + j * nachschubXY[m][5] );
      backG.setFont( bubbleFont[m] );
      backG.drawImage( pedroImg[11], nachschubXY[m][0] + okXY[m][6], nachschubXY[m][1]
          + okXY[m][7], this );
      drawBorderdString( backG, col[2], Color.black, "OK", nachschubXY[m][0] + okXY[m][8],
          nachschubXY[m][1] + okXY[m][9] );
    }
    // endfenster
    if( !reseted && endFenster && endString[0] != null && endString[0].length() > 2 ) {
      // Drawn only when not reseted, with the end window open and a first end string longer than
      // two characters.
      backG.setFont( laufFont[m] );
      backG.setColor( Color.black );
      backG.drawImage( pedroImg[10], nachschubXY[m][0], nachschubXY[m][1], this );
      backG.drawString( nachschubString[3] + endString[0] + nachschubString[4],
          nachschubXY[m][15], nachschubXY[m][16] + 0 * nachschubXY[m][5] );
      backG.drawString( endString[1] + nachschubString[5], nachschubXY[m][15],
          nachschubXY[m][16] + 1 * nachschubXY[m][5] );
      // The third line starts with 3 for two players and 2 otherwise.
      backG.drawString( ( anzMitSpieler == 2 ? 3 : 2 ) + nachschubString[6],
          nachschubXY[m][15], nachschubXY[m][16] + 2 * nachschubXY[m][5] );
    }
    // master's base image is drawn 36 pixels above the bottom edge, near the left.
    backG.drawImage( master.baseImage[0], 2, getHeight() - 36, this );
    return true;
  }
}
