/*
 * Shows a two-player ring-and-stone board game on an 11-by-11 cell grid and turns mouse clicks
 * into encoded moves sent to a server. getData overwrites the game fields from server messages,
 * and paint draws them into the offscreen graphics that master provides. run() is a loop of about
 * 40 ms per frame that animates a moving ring, flips stones one after another, blinks a finished
 * row and counts down the clocks. It shares the fields bewegen, neu, gap, count, blink and the
 * drawRows/drawMove arrays with paint. localInit must load the images before paint indexes
 * yinshImg, steinImg and phaseImg.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Uses the inherited master for coordinate conversion, sending data, changing the cursor and
 * offscreen drawing, and the inherited quit flag to end run().
 */
public class YinshBoard extends LocalPanel implements ClientPanel, Runnable {
  String picsDir = "";
  Font fontNamen = new Font("Helvetica", Font.PLAIN, 14);
  Font fontStadt = new Font("Helvetica", Font.PLAIN, 12);

  Font bubbleFont = new Font("Helvetica", Font.PLAIN, 10);

  Image backImage;
  Graphics backG;
  String[] spielerName = {
    "",
    ""};

  int[] points = new int[2];
  Color[] col = {
    Color.white,
    Color.black};

  String[] imageNames = {
    "bg.jpg", "ring_w.gif", "ring_s.gif", "stein_w.gif", "stein_s.gif",
    "stein_wx.gif", "stein_sx.gif", "koordinaten.gif"};

  /**
   * Frames for a flipping stone: paint picks steinImg[colour * 12 + frame] with frame in 0..11, so
   * colour 0 uses entries 0..11 and colour 1 uses entries 12..23.
   */
  String[] steinNames = {
    "000.gif", "015.gif", "030.gif", "045.gif", "060.gif",
    "075.gif", "090.gif", "105.gif", "120.gif", "135.gif",
    "150.gif", "165.gif", "180.gif", "195.gif", "210.gif",
    "225.gif", "240.gif", "255.gif", "270.gif", "285.gif",
    "300.gif", "315.gif", "330.gif", "345.gif", "000.gif"};

  /**
   * Indexed directly by phase; paint draws an entry only when phase > -1.
   */
  String[] phaseNames = {
    "aktion_ringsetzen.gif", "aktion_stein.gif", "aktion_ring.gif",
    "aktion_reihe.gif", "aktion_ringentfernen.gif", "aktion_bestaetigen.gif"};

  Image[] yinshImg;
  Image[] steinImg;
  Image[] phaseImg;

  boolean iAmPlaying = false;
  boolean laufendesSpiel = false;

  int anzMitSpieler = 0;
  int iAmId = -1;
  int currentPlayer = -1;
  int movingPlayer = -1;
  int phase = -1;
  int round = -1;
  int anzsteine = 0;
  long[] restzeit = new long[2];
  boolean ok[] = new boolean[2];

  /**
   * Cell bits as read by this class: bit 0 means a stone, bit 1 is its colour, bit 2 means a ring
   * and bit 3 is its owner. So knoten >> 2 == (1 | iAmId << 1) matches a cell holding this
   * player's ring.
   */
  int[][] knoten = new int[rows][cols];
  boolean[][] moeglich = new boolean[rows][cols];

  /**
   * Indices 0,1 are the start (z, s) of the animated move, 2,3 its target, and 5 feeds leerStart
   * in bestimmeMove.
   */
  int[] move = new int[6];
  /**
   * moveCor holds corToInt-packed cells whose stones flip; rowCor holds corToInt3-packed cells of
   * a row, with the stone colour in the third field.
   */
  IntVector moveCor = new IntVector(11);
  IntVector rowCor = new IntVector(5);

  int[][] drawRows;
  int[][] drawMove;
  int[] drawSel = new int[5];

  boolean bewegen, neu, blink;
  /**
   * gap counts down from startgap to -500 in steps of 50 per frame. gapz and gaps first hold step
   * distances and then the pixel offsets of the whole ring move.
   */
  int gap, gaps, gapz;
  int startgap, count, leerStart;

  /**
   * ceOffX == -1 means no ring is being dragged; otherwise (ceOffX, ceOffY) is where the grab
   * point lies inside the dragged ring image.
   */
  int ceX = 100, ceY = 100;
  int ceOffX = -1, ceOffY = -1;
  int startz = -1, starts = -1;
  int rowz = -1, rowss = -1;
  int selS = -1, selZ = -1;
  boolean lastSel = false;

  boolean zeit = false;
  boolean gelegt;
  boolean koorOn = false;

  static final int rows = 11, cols = 11;
  /**
   * Six (z, s) offsets covering the three grid axes in both directions.
   */
  static final int[][] nachbarn = {
		  { 0, 1 },
		  { 0, -1 },
		  { 1, 0 },
		  { -1, 0 },
		  { 1, 1 },
		  { -1, -1 },
  };
  /**
   * For row z, only columns anfang[z]..ende[z] inclusive are board cells; for example, row 0
   * covers s = 1..4. Every grid loop here uses these bounds.
   */
  static final int[] anfang = {
		  1, 0, 0, 0, 0, 1, 1,
		  2, 3, 4, 6,
  };
  static final int[] ende = {
		  4, 6, 7, 8, 9, 9, 10,
		  10, 10, 10, 9,
  };

  // Bildkoordinaten
  int[] feldXY = {136, 294, 34, 40, 0, 20, 15, 0};
  /**
   * A cell (z, s) lies on screen at x = feldXY[0] + z*feldXY[2] and y = feldXY[1] - s*feldXY[3] +
   * z*feldXY[5]. For example, (2, 3) gives x = 136 + 68 = 204 and y = 294 - 120 + 40 = 214. Stones
   * are offset by steinXY[2..3] and rings by steinXY[6..7].
   */
  int[] steinXY = {28, 28, 13, 13, 40, 39, 19, 18};
  /**
   * For each player: the origin of the captured-ring display, and in [2] the horizontal spacing
   * between rings.
   */
  int[][] ringXY = {
		  { 15, 60, 40, 0 },
		  { 479, 289, 40, 0 },
  };
  /**
   * For each player: the name's centre x, its baseline y, and the line gap down to the clock.
   */
  int[][] nameXY = {
		  { 75, 26, 20 },
		  { 540, 354, 20 },
  };
  int[] hkor = {
		  1, 4,
  };
  int[] phaseXY = {
		  500, 120,
  };
  int[] vorratXY = {
		  576, 90,
  };
  /**
   * Rectangles given as x, y, width, height. A click in backXY leaves the game, and a click in
   * koorXY toggles the coordinate overlay.
   */
  int[] backXY = {
		  20, 284, 84, 26,
  };
  int[] koorXY = {
		  4, 129, 89, 13};

  /**
   * Takes over view and animation state from another board of this class; the cast throws if old
   * is a different type. Drag coordinates are halved when the old board reports mode 2 or 3. This
   * class reports only mode 1, so copying between two instances of it never halves them.
   */
  public void changeBoard(BaseBoard old) {
    YinshBoard tb = (YinshBoard) old;
    bewegen = tb.bewegen;
    neu = tb.neu;
    blink = tb.blink;
    gap = tb.gap;
    gaps = tb.gaps;
    gapz = tb.gapz;
    startgap = tb.startgap;
    count = tb.count;
    leerStart = tb.leerStart;
    ceX = tb.ceX;
    ceY = tb.ceY;
    ceOffX = tb.ceOffX;
    ceOffY = tb.ceOffY;
    if (tb.hasMode(3) || tb.hasMode(2)) {
      ceX /= 2;
      ceY /= 2;
      ceOffX /= 2;
      ceOffY /= 2;
    }
    startz = tb.startz;
    starts = tb.starts;
    rowz = tb.rowz;
    rowss = tb.rowss;
    koorOn = tb.koorOn;
  }

  public boolean hasMode(int mo) {
	if (mo == 1)
      return true;
    return false;
  }

  /**
   * Packs x above bit 10 and y into the low 10 bits, so y must stay within 0..1023. For example,
   * (3, 7) gives 3*1024 + 7 = 3079.
   */
  int corToInt(int x, int y) {
    return (y + (x << 10));
  }

  int corToInt(int cor[]) {
    return (cor[1] + (cor[0] << 10));
  }

  int[] intToCor(int i) {
    int cor[] = new int[2];
    cor[1] = i & 1023;
    cor[0] = i >> 10;
    return cor;
  }

  int corToInt3(int x, int y, int t) {
    return (y + (x << 10) + (t << 20));
  }

  int corToInt3(int cor[]) {
    return (cor[1] + (cor[0] << 10) + (cor[2] << 20));
  }

  /**
   * Masks the middle field so that the third value packed at bit 20 does not leak into x.
   */
  int[] intToCor3(int i) {
    int cor[] = new int[3];
    cor[1] = i & 1023;
    cor[0] = (i >> 10) & 1023;
    cor[2] = i >> 20;
    return cor;
  }

  /**
   * Reads the vector entries strictly in order, so the sender's field order must match. Message
   * 4400 replaces the whole game state, 4404 only gelegt, and 4405 only ok. Any other type changes
   * no field.
   */
  public void getData(int typ, Data dat) {
    int c = 0;
    switch (typ) {
      case 4400:
        for (int j = 0; j < 2; j++) {
          spielerName[j] = (String) dat.v.elementAt(c++);
        }
        iAmId = ( (Integer) dat.v.elementAt(c++)).intValue();
        currentPlayer = ( (Integer) dat.v.elementAt(c++)).intValue();
        round = ( (Integer) dat.v.elementAt(c++)).intValue();
        phase = ( (Integer) dat.v.elementAt(c++)).intValue();
		anzsteine = ( (Integer) dat.v.elementAt(c++)).intValue();
		laufendesSpiel = ( (Boolean) dat.v.elementAt(c++)).booleanValue();
	    zeit = ( (Boolean) dat.v.elementAt(c++)).booleanValue();

	    // A spectator has iAmId -1, so it never counts as playing.
	    if (currentPlayer == iAmId && iAmId != -1) {
        	iAmPlaying = true;
        }
        else
        	iAmPlaying = false;
        	
	    restzeit = (long[]) dat.v.elementAt(c++);
	    knoten = (int[][])dat.v.elementAt(c++);
	    moeglich = (boolean[][])dat.v.elementAt(c++);
	    points = (int[])dat.v.elementAt(c++);
        bewegen = ( (Boolean) dat.v.elementAt(c++)).booleanValue();
	    movingPlayer = ( (Integer) dat.v.elementAt(c++)).intValue();
	    move = (int[])dat.v.elementAt(c++);
	    moveCor = (IntVector) dat.v.elementAt(c++);
	    rowCor = (IntVector) dat.v.elementAt(c++);
	    break;
	  case 4404:
		gelegt = ( (Boolean) dat.v.elementAt(c++)).booleanValue();
        break;
	  case 4405:
		ok = (boolean[])dat.v.elementAt(c++);
        break;
	  }

	  // Any message except 4404 unblocks input, and every message drops a half-chosen row start.
	  if (typ != 4404)
	    gelegt = false;
	  rowz = -1;
      rowss = -1;

	  // neu tells run() to set up a new animation. While this client's own move is animating,
	  // run() does the repainting.
	  if (bewegen)
        neu = true;
	  if (!bewegen || movingPlayer != iAmId)
        repaint();

	  System.out.println("cur "+currentPlayer + " iam "+iAmId + " phase "+phase);
	  System.out.println("!quit "+movingPlayer+"bewegen"+bewegen);
  }

  /**
   * Loads all images under tracker id 5 and blocks until they have loaded. Load errors and
   * interruptions are swallowed, so the method returns true in every case.
   */
  protected boolean localInit() {
    MediaTracker tracker = new MediaTracker(this);
    yinshImg = new Image[imageNames.length];
    for (int i = 0; i < imageNames.length; i++) {
      yinshImg[i] = getImageLocal(picsDir + imageNames[i]);
      tracker.addImage(yinshImg[i], 5);
    }

    steinImg = new Image[steinNames.length];
    for (int i = 0; i < steinNames.length; i++) {
      steinImg[i] = getImage(picsDir + steinNames[i]);
      tracker.addImage(steinImg[i], 5);
    }

    phaseImg = new Image[phaseNames.length];
    for (int i = 0; i < phaseNames.length; i++) {
      phaseImg[i] = getImageLocal(picsDir + phaseNames[i]);
      tracker.addImage(phaseImg[i], 5);
    }

    try {
      tracker.checkID(5, true);
      tracker.waitForID(5);
    }
    catch (Exception e) {
    }
    return true;
  }

  /**
   * Packs the phase at bit 28, z into bits 0-5 and s into bits 6-11. For example, p=1, z=4, s=5
   * gives 268435456 + 4 + 320 = 268435780. Setting gelegt blocks ring dragging until getData
   * clears it.
   */
  public synchronized void sendStart(int p, int z, int s) {
	gelegt = true;
	Data dat = master.makeData(4400);
    if (z == -1)
      dat.v.addElement(new Integer( -1));
    else
      dat.v.addElement(new Integer(p << 28 | z | s << 6));
    master.sendDataObject(dat);
    System.out.println("phase " + p + "x= " + z + " y= " + s);
  }

  /**
   * Same layout as sendStart, plus the target z at bit 12 and the target s at bit 18.
   */
  public synchronized void sendMove(int p, int z, int s, int zz, int zs) {
	gelegt = true;
    Data dat = master.makeData(4400);
    dat.v.addElement(new Integer(p << 28 | zs << 18 | zz << 12 | z | s << 6));
    master.sendDataObject(dat);
    System.out.println("phase " + p + "x= " + z + " y= " + s + "zx= " + zz +
                       " zy= " + zs);
  }

  /**
   * master.to gets the event first. Otherwise the dragged ring follows the pointer, keeping the
   * original grab offset.
   */
  public boolean mouseDrag(Event ev, int x, int y) {
    if (master.to.mouseDrag(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);
    if (ceOffX > -1) {
      ceX = x - ceOffX;
      ceY = y - ceOffY;
      repaint();
    }
    return false;
  }

  /**
   * Dropping a dragged phase-2 ring on a cell sends the move from (startz, starts). A cell (z, s)
   * is hit when nx is within 15 px of z*34 and ny within 15 px of z*20 - s*40. Any other release
   * ends the drag.
   */
  public boolean mouseUp(Event ev, int x, int y) {
	x = master.convert(x);
	y = master.convert(y);
    int nx = x - feldXY[0];
    int ny = y - feldXY[1];

    if (iAmPlaying && phase == 2 && !gelegt && ceOffX > -1 && startz > -1) {
      for (int z = 0; z < rows; z++) {
        if (nx > z * feldXY[2] - feldXY[6] && nx < z * feldXY[2] + feldXY[6]) {
          for (int s = anfang[z]; s <= ende[z]; s++) {
            if (ny > z * feldXY[5] - s * feldXY[3] - feldXY[6] &&
                ny < z * feldXY[5] - s * feldXY[3] + feldXY[6]) {
              System.out.println("sendz= " + z + " s= " + s + "startz= " +
                                 startz + " starts= " + starts);
              sendMove(phase, startz, starts, z, s);
              startz = -1;
              starts = -1;
              return false;
            }
          }
        }
      }
    }
    ceOffX = -1;
    startz = -1;
    repaint();
    return false;
  }

  /**
   * Clicks are ignored while a move animates. The first block sends single-cell actions, and in
   * phase 3 it sends the row's end once a start cell is chosen. The second block picks up an own
   * ring in phase 2, or records the row's start cell in phase 3.
   */
  public boolean mouseDown(Event ev, int x, int y) {
    if (master.to.mouseDown(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);
    if (bewegen)
      return false;
    int nx = x - feldXY[0];
    int ny = y - feldXY[1];

    System.out.println("nx= " + nx + " ny= " + ny + "rowz" + rowz + " rows" +
                       rowss);
    if ( (iAmPlaying &&
          (phase == 0 || phase == 1 || phase == 4)) ||
        (phase == 3 && rowz > -1)) {
      for (int z = 0; z < rows; z++) {
        if (nx > z * feldXY[2] - feldXY[6] && nx < z * feldXY[2] + feldXY[6]) {
          for (int s = anfang[z]; s <= ende[z]; s++) {
            if (ny > z * feldXY[5] - s * feldXY[3] - feldXY[6] &&
                ny < z * feldXY[5] - s * feldXY[3] + feldXY[6]) {
              if (phase != 3)
                sendStart(phase, z, s);
              else
                sendMove(phase, rowz, rowss, z, s);
              return false;
            }
            else
              ceOffX = -1;
          }
        }
      }
    }

    if (iAmPlaying && (phase == 2 || (phase == 3 && rowz == -1)) && !gelegt &&
        !bewegen) {
      for (int z = 0; z < rows; z++) {
        if (nx > z * feldXY[2] - feldXY[6] && nx < z * feldXY[2] + feldXY[6]) {
          for (int s = anfang[z]; s <= ende[z]; s++) {
            if (ny > z * feldXY[5] - s * feldXY[3] - feldXY[6] &&
                ny < z * feldXY[5] - s * feldXY[3] + feldXY[6] &&
                (phase == 3 || knoten[z][s] >> 2 == (1 | iAmId << 1))) {
              if (phase == 2) {
                startz = z;
                starts = s;
                // The ring's image corner is computed in board-relative coordinates, so
                // ceOffX/ceOffY keep the pointer at the same spot inside the ring while dragging.
                ceX = z * feldXY[2] - feldXY[5];
                ceY = (z - 1) * feldXY[5] - s * feldXY[3];
                ceOffX = nx - ceX;
                ceOffY = ny - ceY;
                System.out.println("cex= " + ceOffX + " cey= " + ceOffY);
              }
              else {
                rowz = z;
                rowss = s;
              }
              return false;
            }
            else
              ceOffX = -1;
          }
        }
      }
    }

    if (x > backXY[0] && y > backXY[1] && x < backXY[0] + backXY[2] &&
        y < backXY[1] + backXY[3])
      master.sendLeave();

    if (x > koorXY[0] && y > koorXY[1] && x < koorXY[0] + koorXY[2] &&
        y < koorXY[1] + koorXY[3])
      koorOn = !koorOn;

    repaint();
    return false;
  }

  /**
   * Repaints on every move while hovering over a selectable ring, and once when leaving one. The
   * hand cursor appears only over this player's ring.
   */
  public boolean mouseMove(Event e, int x, int y) {
    if (master.to.mouseMove(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);
    boolean newSel = checkSel(x, y);
    if (lastSel != newSel || newSel) {
      if (newSel && knoten[selZ][selS] >> 2 == (1 | iAmId << 1))
        master.changeCursor(Client.handCursor);
      else
        master.changeCursor(Client.defaultCursor);
      repaint();
      lastSel = newSel;
    }
    return false;
  }

  /**
   * Uses a taller band than the click test, ±feldXY[5] around the cell centre. It matches only
   * cells whose value is exactly an own ring with no stone. A miss resets selZ but leaves selS as
   * it was.
   */
  public boolean checkSel(int bx, int by) {
    int nx = bx - feldXY[0];
    int ny = by - feldXY[1];
    for (int z = 0; z < rows; z++) {
      if (nx > z * feldXY[2] - feldXY[6] && nx < z * feldXY[2] + feldXY[6]) {
        for (int s = anfang[z]; s <= ende[z]; s++) {
          if (ny > (z - 1) * feldXY[5] - s * feldXY[3] &&
              ny < (z + 1) * feldXY[5] - s * feldXY[3] &&
              knoten[z][s] == (4 | iAmId << 3)) {
            selZ = z;
            selS = s;
            return true;
          }
        }
      }
    }
    selZ = -1;
    return false;
  }

  /**
   * Both loops over rowCor serve to size drawRows first and then fill it with row cells that do
   * not flip. drawMove keeps each flipping cell together with the inverted colour of its current
   * knoten value. leerStart shifts when the flips begin; for example, move[5]=5 with three cells
   * gives 5 - 3 - 1 = 1.
   */
  public void bestimmeMove() {
    drawMove = new int[moveCor.size()][3];
    int r = 0;
    for (int i = 0; i < rowCor.size(); i++) {
      int cor[] = intToCor3(rowCor.elementAt(i));
      if (!moveCor.contains(corToInt(cor[0], cor[1])))
        r++;
    }
    drawRows = new int[r][3];
    r = 0;
    for (int i = 0; i < rowCor.size(); i++) {
      int cor[] = intToCor3(rowCor.elementAt(i));
      if (!moveCor.contains(corToInt(cor[0], cor[1]))) {
        drawRows[r][0] = cor[0];
        drawRows[r][1] = cor[1];
        drawRows[r++][2] = cor[2];
      }
    }

    leerStart = move[5] - moveCor.size() - 1;
    r = 0;
    for (int i = 0; i < moveCor.size(); i++) {
      int cor[] = intToCor(moveCor.elementAt(i));
      drawMove[r][0] = cor[0];
      drawMove[r][1] = cor[1];
      drawMove[r++][2] = (knoten[cor[0]][cor[1]] >> 1) ^ 1;
    }
  }

  public void run() {
    int p = 0;
    long diff = 0, start = 0;
    while (!quit) {
      start = System.currentTimeMillis();
      if (bewegen) {
        // A player watching someone else's move skips the animation, because getData has already
        // repainted the final state.
        if (movingPlayer != iAmId && iAmId != -1)
          bewegen = false;
        else {
          if (neu) {
            gap = 0;
            count = 0;
            gapz = move[2] - move[0];
            if (gapz < 0)
              gapz = -gapz;
            gaps = move[3] - move[1];
            if (gaps < 0)
              gaps = -gaps;
            // gap = 500 times the longer step distance. For example, a move from (2,3) to (2,6)
            // gives 1500, which takes 2000/50 = 40 frames to reach -500.
            if (gapz < gaps)
              gap = gaps * 500;
            else
              gap = gapz * 500;

            gaps = (move[1] - move[3]) * feldXY[3];
            gapz = (move[2] - move[0]) * feldXY[2];

            // A move along z alone gets half the horizontal offset as its vertical drift. When the
            // z and s changes are equal, the true screen y change is -ds*20, which is why gaps is
            // halved.
            if (gaps == 0)
              gaps = gapz / 2;
            if ( (move[1] - move[3]) == (move[0] - move[2]))
              gaps /= 2;

            startgap = gap;
            neu = false;
            bestimmeMove();
          }
          if (gap > -500) {
            gap -= 50;
            count++;
            repaint();
            if (gap <= -500) {
              count = 0;
              bewegen = false;
              neu = true;
            }
          }
        }
      }

      // Phase 4 row blink: count rises 3, then 1, alternately (3, 4, 7, 8, 11, 12, 15), so it
      // stops after seven 350 ms ticks. At that point blink is reset and the row overlay is
      // dropped.
      if (phase == 4 && !bewegen && count > -1) {
        if (!blink)
          count += 3;
        else
          count++;
        blink = !blink;
        restzeit[currentPlayer] -= 100;
        repaint();
        if (count > 12) {
          blink = false;
          count = -1;
          drawRows = null;
        }
        try {
          Thread.sleep(350);
        }
        catch (Exception e) {}
      }

      if (laufendesSpiel) {
 
        // The shown clock loses 40 ms per frame, and a full repaint happens about once a second
        // (every 25 frames).
        if (currentPlayer > -1)
          restzeit[currentPlayer] -= 40;
        if (++p == 25) {
          if (!bewegen)
            repaint();
          p = 0;
        }
      }

      if (!laufendesSpiel) {
        try {
          Thread.sleep(3000);
        }
        catch (Exception e) {}
        repaint();
      }
      // If the frame took longer than 40 ms, the negative argument makes sleep throw
      // IllegalArgumentException. The empty catch swallows it, and the next frame starts at once.
      diff = System.currentTimeMillis() - start;
      try {
        Thread.sleep(40 - diff);
      }
      catch (Exception e) {}
    }
  }

  /**
   * Composes the whole screen offscreen in layers: background, optional overlay, names and clocks,
   * phase and supply, board, captured rings, dragged ring. It then hands g to master.drawRest.
   */
  public void paint(Graphics g) {
    int[] drX = new int[4];
    int[] drY = new int[4];

    backG = master.getOffScreenGraphics();
    FontMetrics fm = backG.getFontMetrics(fontNamen);
    backG.getFontMetrics(fontStadt);
    backG.setFont(fontStadt);
    backG.drawImage(yinshImg[0], 0, 0, this);

    if (koorOn)
      backG.drawImage(yinshImg[7], 0, 0, this);

    backG.setColor(Color.black);
    backG.setFont(fontNamen);
    for (int i = 0; i < 2; i++) {
      backG.setColor(col[i]);
      // The player to move is framed in asterisks. Player 0's text gets a black shadow offset by 1
      // px.
      String spNam = currentPlayer == i ? "* " + spielerName[i] + " *" :
          spielerName[i];
      int naWi = fm.stringWidth(spNam);
      if (i == 0) {
        backG.setColor(Color.black);
        backG.drawString(spNam, nameXY[i][0] + 1 - naWi / 2, nameXY[i][1] + 1);
      }
      backG.setColor(col[i]);
      backG.drawString(spNam, nameXY[i][0] - naWi / 2, nameXY[i][1]);
      if (zeit) {
        if (restzeit[i] < 0)
          restzeit[i] = 0;
        // Splits milliseconds into minutes and seconds; for example, 125000 becomes "02:05 min".
        // Under 30 seconds the clock is drawn in red. A negative remainder is stored back as 0.
        long m = restzeit[i] / (1000 * 60);
        long s = (restzeit[i] - m * 60 * 1000) / 1000;
        String spT = (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s +
            " min";
        fm.stringWidth(spT);
        if (i == 0) {
          backG.setColor(Color.black);
          backG.drawString(spT, nameXY[i][0] + 1 - naWi / 2,
                           nameXY[i][1] + nameXY[i][2] + 1);
        }
        backG.setColor(col[i]);
        if (m < 1 && s < 30)
          backG.setColor(Color.red);
        backG.drawString(spT, nameXY[i][0] - naWi / 2,
                         nameXY[i][1] + nameXY[i][2]);
      }
    }

    backG.setColor(Color.black);
    backG.setFont(fontStadt);

    if (phase > -1) {
      backG.drawImage(phaseImg[phase], phaseXY[0], phaseXY[1], this);
      backG.drawString(new StringBuffer().append(anzsteine).toString(),
                       vorratXY[0], vorratXY[1]);
    }

    // Animation view: static pieces are drawn except the flipping cells and the target cell, which
    // are drawn separately below.
    if ( (iAmId == movingPlayer || iAmId == -1) && bewegen) {
      for (int z = 0; z < rows; z++) {
        for (int s = anfang[z]; s <= ende[z]; s++) {
          if (knoten[z][s] > 0 && !moveCor.contains(corToInt(z, s)) &&
              (move[2] != z || move[3] != s)) {
            if ( (knoten[z][s] & 1) == 1)
              backG.drawImage(yinshImg[3 + ( (knoten[z][s] >> 1) & 1)],
                              feldXY[0] + z * feldXY[2] - steinXY[2],
                              feldXY[1] - s * feldXY[3] + z * feldXY[5] -
                              steinXY[3], this);
            if ( (knoten[z][s] >> 2 & 1) == 1) {
              if (startz != z || starts != s) {
                backG.drawImage(yinshImg[1 + ( (knoten[z][s] >> 3) & 1)],
                                feldXY[0] + z * feldXY[2] - steinXY[6],
                                feldXY[1] - s * feldXY[3] + z * feldXY[5] -
                                steinXY[7], this);
              }
            }
          }
        }
      }

      if (drawRows != null) {
        for (int i = 0; i < drawRows.length; i++) {
          backG.drawImage(yinshImg[3 + drawRows[i][2]],
                          feldXY[0] + drawRows[i][0] * feldXY[2] - steinXY[3],
                          feldXY[1] - drawRows[i][1] * feldXY[3] +
                          drawRows[i][0] * feldXY[5] - steinXY[2], this);
        }
      }

      if (drawMove != null) {
        for (int i = 0; i < drawMove.length; i++) {
          // Cell i flips once count reaches 10*(i+leerStart+1), showing frames 0..11. For example,
          // with leerStart 1, cell 0 flips for count 20..31. Before its flip it shows the inverted
          // colour, and afterwards knoten's value, which already holds the result.
          if ( (i + leerStart) * 10 <= count - 10)
            if ( (i + leerStart) * 10 > count - 22)
              backG.drawImage(steinImg[ (drawMove[i][2]) * 12 +
                              count - 10 * (i + leerStart + 1)],
                              feldXY[0] + drawMove[i][0] * feldXY[2] -
                              steinXY[3],
                              feldXY[1] - drawMove[i][1] * feldXY[3] +
                              drawMove[i][0] * feldXY[5] - steinXY[2], this);
            else
              backG.drawImage(yinshImg[3 + ( (knoten[drawMove[i][0]][drawMove[i][1]] >>
                  1) & 1)],
                              feldXY[0] + drawMove[i][0] * feldXY[2] -
                              steinXY[3],
                              feldXY[1] - drawMove[i][1] * feldXY[3] +
                              drawMove[i][0] * feldXY[5] - steinXY[2], this);
          else
            backG.drawImage(yinshImg[3 + (drawMove[i][2])],
                            feldXY[0] + drawMove[i][0] * feldXY[2] - steinXY[3],
                            feldXY[1] - drawMove[i][1] * feldXY[3] +
                            drawMove[i][0] * feldXY[5] - steinXY[2], this);
        }
      }

      // While gap > 0, the ring sits between the start and target in proportion
      // (startgap-gap)/startgap. Afterwards it stays at the target until gap reaches -500.
      if (gap > 0)
        backG.drawImage(yinshImg[1 + (movingPlayer ^ 1)],
                        feldXY[0] + move[0] * feldXY[2] - steinXY[7] +
                        (gapz * (startgap - gap)) / startgap,
                        feldXY[1] - move[1] * feldXY[3] + move[0] * feldXY[5] -
                        steinXY[6] + (gaps * (startgap - gap)) / startgap, this);
      else
        backG.drawImage(yinshImg[1 + (movingPlayer ^ 1)],
                        feldXY[0] + move[2] * feldXY[2] - steinXY[7],
                        feldXY[1] - move[3] * feldXY[3] + move[2] * feldXY[5] -
                        steinXY[6], this);
    }
    else {
      for (int z = 0; z < rows; z++) {
        for (int s = anfang[z]; s <= ende[z]; s++) {
          if (knoten[z][s] > 0) {
            // A chosen row start in phase 3 is drawn with the highlighted stone image. The ring at
            // (startz, starts) is left out because it is drawn following the pointer.
            if (phase == 3 && iAmPlaying && rowz == z && rowss == s)
              backG.drawImage(yinshImg[5 + ( (knoten[z][s] >> 1) & 1)],
                              feldXY[0] + z * feldXY[2] - steinXY[2],
                              feldXY[1] - s * feldXY[3] + z * feldXY[5] -
                              steinXY[3], this);
            else {
              if ( (knoten[z][s] & 1) == 1)
                backG.drawImage(yinshImg[3 + ( (knoten[z][s] >> 1) & 1)],
                                feldXY[0] + z * feldXY[2] - steinXY[2],
                                feldXY[1] - s * feldXY[3] + z * feldXY[5] -
                                steinXY[3], this);
              if ( (knoten[z][s] >> 2 & 1) == 1) {
                if (startz != z || starts != s)
                  backG.drawImage(yinshImg[1 + ( (knoten[z][s] >> 3) & 1)],
                                  feldXY[0] + z * feldXY[2] - steinXY[6],
                                  feldXY[1] - s * feldXY[3] + z * feldXY[5] -
                                  steinXY[7], this);
              }
            }
          }
        }
      }
      // On blink ticks the row cells from rowCor are drawn over the board in their recorded
      // colours.
      if (blink) {
        for (int i = 0; i < rowCor.size(); i++) {
          int cor[] = intToCor3(rowCor.elementAt(i));
          backG.drawImage(yinshImg[3 + cor[2]],
                          feldXY[0] + cor[0] * feldXY[2] - steinXY[3],
                          feldXY[1] - cor[1] * feldXY[3] + cor[0] * feldXY[5] -
                          steinXY[2], this);

        }
      }
    }

    // Draws points[z] captured rings for each player, spaced ringXY[z][2] apart.
    for (int z = 0; z < 2; z++) {
      for (int i = 0; i < points[z]; i++)
        backG.drawImage(yinshImg[1 + z], ringXY[z][0] + i * ringXY[z][2],
                        ringXY[z][1], this);
    }

    // The dragged ring is drawn last so that it appears on top of the board.
    if (ceOffX > -1 && phase < 4) {
      backG.setColor(Color.black);
      if (startz > -1) {
        backG.drawImage(yinshImg[1 + ( (knoten[startz][starts] >> 3) & 1)],
                        ceX + hkor[0],
                        ceY + hkor[1], this);
      }
    }

    master.drawRest(g);
  }
}
