/*
 * Shows a two-player stacking board game on a five-row hexagonal grid and keeps it in step with a
 * game server. getData unpacks server messages into the shared board arrays: knoten holds owner
 * codes, hoehe holds stack heights and hist holds per-level stone codes, and the *alt arrays hold
 * the pre-move copies. The mouse handlers turn clicks and drags into placement, move or confirm
 * messages. The run thread animates the last move, blinks removed stacks and counts down clocks,
 * and paint renders all of it into master's off-screen graphics. The gelegt flag blocks further
 * sends until the server answers, and phase decides which input and drawing paths apply.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class DvonnBoard extends LocalPanel implements ClientPanel, Runnable {

  Font fontNamen = new Font("Helvetica", Font.PLAIN, 14);
  Font fontStadt = new Font("Helvetica", Font.PLAIN, 12);
  Font bubbleFont = new Font("Helvetica", Font.PLAIN, 10);
  /**
   * Indexed directly by phase in paint; localInit loads three entries, one for each of phases 0 to
   * 2.
   */
  String phasentext[];
  String[] column = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                     "K"};

  String[] localStrings;
  Image backImage;
  Graphics backG;
  String[] spielerName = {"", ""};
  int points[] = new int[2];

  /**
   * paint uses entries 0 and 1 as the colours of the two players' names and clocks.
   */
  Color col[] = {Color.white, Color.black, Color.orange, Color.blue, Color.
                  yellow, Color.green, new Color(190, 190, 255)};

  /**
   * Loaded into dvonnImg in this order: index 0 is the backdrop, 1 to 3 are stone images picked by
   * two-bit codes or by currentPlayer+1, 4 is the result panel, 5 the continue button and 6 the
   * plate behind each name.
   */
  String imageNames[] = {"bg5.jpg", "ring3dneuwt.gif", "ring3dneut.gif",
                         "ring3dneurt.gif", "ende.jpg", "weiter.gif",
                         "schild.gif"};
  Image dvonnImg[];

  /**
   * True only while the server's currentPlayer equals this client's id; iAmId -1 means a watcher
   * who may not move.
   */
  boolean iAmPlaying = false;
  int anzMitSpieler = 0;
  int iAmId = -1;
  int currentPlayer = -1;
  int movingPlayer = -1;
  int phase = -1;
  int round = -1;
  int anzsteine = 0;
  /**
   * Milliseconds left per player; replaced by each 4400 message and counted down locally by run
   * between messages.
   */
  long restzeit[] = new long[2];
  /**
   * Per-player confirmation flags from message 4405; gates blinking and the continue button.
   */
  boolean[] ok = new boolean[2];

  /**
   * 0 means empty, and player id + 1 marks a stack the player owns (mouseDown compares with iAmId
   * + 1). Only columns anfang[z]..ende[z] of row z are used.
   */
  int[][] knoten = new int[5][11]; // Steine
  /**
   * Stack height per cell, 0 to 63 because each value arrives as a 6-bit field.
   */
  int[][] hoehe = new int[5][11]; // Anzahl Steine
  /**
   * hoehealt and histalt hold the board before the last move (message 4403); they drive the move
   * animation and the blinking of removed stacks.
   */
  int[][] hoehealt = new int[5][11];
  /**
   * Each cell packs two bits per stone level: level j sits at bits 2j and 2j+1 and selects
   * dvonnImg[1..3].
   */
  long[][] hist = new long[5][11];
  long[][] histalt = new long[5][11];

  /**
   * died: the last move removed stacks and players must confirm; bewegen: a move animation is
   * running; neu: run must set the animation up first; blink: toggled by run to flash removed
   * stacks.
   */
  boolean died;
  boolean bewegen;
  boolean neu;
  boolean blink;
  boolean laufendesSpiel;

  /**
   * Last move from message 4403: sendZ/sendS are the source row and column, sendzZ/sendzS the
   * target row and column.
   */
  int sendS;
  int sendZ;
  int sendzS;
  int sendzZ;
  /**
   * gap is the animation time left, counted down from startgap; gaps and gapz first hold row and
   * column distances, then the pixel offset to the target.
   */
  int gap;
  int gaps;
  int gapz;
  int startgap;
  /**
   * First and last valid column per row, so row 0 spans columns 2 to 10 and row 4 spans 0 to 8,
   * giving 9+10+11+10+9 = 49 cells.
   */
  int[] anfang = {2, 1, 0, 0, 0};
  int[] ende = {10, 10, 10, 9, 8};
  /**
   * Screen position of cell (z, s) is x = -49 + s*55 + z*27, y = 110 + z*50; each stacked level is
   * shifted by hkor, 1 px right and 4 px up.
   */
  int[] startkor = {-49, 110};
  int[] hkor = {1, -4};
  /**
   * Small extra pixel nudge added to the moving stack while it is animated.
   */
  int[] div = new int[2];
  /**
   * Position of the dragged stack; ceOffX -1 means no drag is in progress.
   */
  int ceX = 100;
  int ceY = 100;
  int ceOffX = -1;
  int ceOffY = -1;
  int ceTile = -1;

  /**
   * Hovered cell found by checkSel; selZ -1 means none.
   */
  int selS = -1;
  int selZ = -1;
  /**
   * Source cell of the stack being dragged, or -1.
   */
  int startz = -1;
  int starts = -1;
  boolean lastSel = false;
  boolean zeit = false;
  /**
   * Send lock: set by every send and cleared by every message except 4404.
   */
  boolean gelegt;

  public DvonnBoard() {

  }

  /**
   * Each case reads dat.v in order with cursor c, so the element order must match the server's
   * message layout exactly.
   */
  public void getData(int typ, Data dat) {
    int c = 0;
    int i;

    switch (typ) {

      case 4401:
        // Player info: count, own id, then a name and a point count for each of the two players.
        anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
        iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
        for (i = 0; i < 2; i++) {
          spielerName[i] = (String) dat.v.elementAt(c++);
          points[i] = ((Integer) dat.v.elementAt(c++)).intValue();
        }
        break;

      case 4400:
        int[] help;
        iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
        currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
        movingPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
        round = ((Integer) dat.v.elementAt(c++)).intValue();
        phase = ((Integer) dat.v.elementAt(c++)).intValue();
        anzsteine = ((Integer) dat.v.elementAt(c++)).intValue();
        laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).
                booleanValue();
        zeit = ((Boolean)dat.v.elementAt(c++)).booleanValue();
        if (currentPlayer == iAmId && iAmId != -1) {
          iAmPlaying = true;
        }
        else {
          iAmPlaying = false;
        }
        restzeit = (long[]) dat.v.elementAt(c++);
        
        hist = (long[][]) dat.v.elementAt(c++);
        help = (int[]) dat.v.elementAt(c++);
        // Each int packs five 6-bit fields, one per row: row z sits at bits 6z to 6z+5. For
        // example, help[3] = 0x41 gives row 0 and row 1 of column 3 the value 1.
        for (i = 0; i < 11; i++) {
          knoten[0][i] = help[i] & 0x3f;
          knoten[1][i] = (help[i] >> 6) & 0x3f;
          knoten[2][i] = (help[i] >> 12) & 0x3f;
          knoten[3][i] = (help[i] >> 18) & 0x3f;
          knoten[4][i] = (help[i] >> 24) & 0x3f;
        }
        help = (int[]) dat.v.elementAt(c++);
        for (i = 0; i < 11; i++) {
          hoehe[0][i] = help[i] & 0x3f;
          hoehe[1][i] = (help[i] >> 6) & 0x3f;
          hoehe[2][i] = (help[i] >> 12) & 0x3f;
          hoehe[3][i] = (help[i] >> 18) & 0x3f;
          hoehe[4][i] = (help[i] >> 24) & 0x3f;
        }
        break;

      case 4403: // Zug
        histalt = (long[][]) dat.v.elementAt(c++);
        hoehealt = (int[][]) dat.v.elementAt(c++);
        // Same layout as sendMove: source row in bits 0-5, source column 6-11, target row 12-17,
        // target column 18-23.
        int movekor = ((Integer) dat.v.elementAt(c++)).intValue();
        sendZ = movekor & 0x3f;
        sendS = (movekor >> 6) & 0x3f;
        sendzZ = (movekor >> 12) & 0x3f;
        sendzS = (movekor >> 18) & 0x3f;
        died = ((Boolean) dat.v.elementAt(c++)).
                booleanValue();
        bewegen = ((Boolean) dat.v.elementAt(c++)).booleanValue();
        if (bewegen) {
          // Makes run recompute the animation distances before it starts counting down.
          neu = true;
        }
        // Only watchers and players who have not yet confirmed see the removed stacks flash.
        if (died && (iAmId == -1 || !ok[iAmId])) {
          blink = true;
        }
        if(phase==2) blink=false;
        break;

      case 4405: // OK Liste
        // ok holds two entries, so an anzMitSpieler above 2 would overrun it.
        for (i = 0; i < anzMitSpieler; i++) {
          ok[i] = ( (Boolean) dat.v.elementAt(c++)).booleanValue();
        }
        break;

      case 4404:
        gelegt = ((Boolean) dat.v.elementAt(c++)).booleanValue();
        break;
    }
    // Every incoming message but 4404 clears the local send lock, so after any send, input stays
    // blocked until the server answers.
    if (typ != 4404)
      gelegt=false;
    // While an animation runs, the run thread does the repainting.
    if (!bewegen) {
      repaint();
    }
  }

  /**
   * Loads texts and images and blocks until every image registered under tracker id 5 is loaded;
   * interruptions are swallowed, so it still returns true.
   */
  protected boolean localInit() {

    localStrings = getStringsLocal("a", 7);
    phasentext = getStringsLocal("p", 3);
    MediaTracker tracker = new MediaTracker(this);
    dvonnImg = new Image[imageNames.length];
    for (int i = 0; i < imageNames.length; i++) {
      dvonnImg[i] = getImage(imageNames[i]);
      tracker.addImage(dvonnImg[i], 5);
    }
    try {
      // Passing true starts loading before waitForID blocks.
      tracker.checkID(5, true);
      tracker.waitForID(5);
    }
    catch (Exception e) {}
    return true;
  }

  // Chatstring senden
  public synchronized void sendString(String s) {
    Data dat;

    dat = master.makeData(1);
    dat.v.addElement(s);
    master.sendDataObject(dat);
  }

  // Startstein legen
  public synchronized void sendStart(int z, int s) {
    // Locking before the send ignores further clicks until the server replies. A cell is packed as
    // row | column << 6, so row 2, column 5 gives 322; -1 is the confirm / continue request.
    gelegt = true;
    Data dat = master.makeData(4400);
    if(z==-1) dat.v.addElement(new Integer(-1));
    else dat.v.addElement(new Integer(z | (s << 6)));
    master.sendDataObject(dat);
  }

  // Zug ausführen
  public synchronized void sendMove(int z, int s, int zz, int zs) {
    gelegt = true;
    Data dat = master.makeData(4400);
    // Bit 29 marks a move rather than a placement. For example, from (1,3) to (1,5) gives
    // 0x20000000 | 5<<18 | 1<<12 | 3<<6 | 1.
    dat.v.addElement(new Integer(0x20000000 | (zs << 18) | (zz << 12) | z |
                                 (s << 6)));
    master.sendDataObject(dat);
  }

  public boolean mouseDrag(Event ev, int x, int y) {

    // The window manager gets the event first; if it consumes it, the board ignores it.
    if(master.to.mouseDrag(x,y)) {
		  repaint();
		  return true;
		}

    x=master.convert(x);
    y=master.convert(y);

    // The y > 50 bound keeps the dragged stack out of the header area.
    if (ceOffX > -1 && y > 50) {
      ceX = x - ceOffX;
      ceY = y - ceOffY;
      repaint();
    }
    return false;
  }

  public boolean mouseUp(Event ev, int x, int y) {

    x=master.convert(x);
    y=master.convert(y);
    int nx = x - startkor[0];
    int ny = y - startkor[1];
    // Zug ausführen
    if (iAmPlaying && phase == 1 && !gelegt && ceOffX > -1 && startz > -1) {
      // The hit box follows the top stone of each stack. For cell (2,5) at height 3: ny must lie
      // between 88 and 133 and nx between 328 and 377. The first cell hit, scanning row 4 upward,
      // becomes the target with no rule check here, so the source cell itself can be hit.
      for (int z = 4; z > -1; z--) {
        for (int s = anfang[z]; s <= ende[z]; s++) {
          if (ny > z * 50 + hkor[1] * hoehe[z][s] &&
              ny < z * 50 + 45 + hkor[1] * hoehe[z][s] &&
              nx > s * 55 - 4 + z * 27 + hkor[0] * hoehe[z][s] &&
              nx < s * 55 + 45 + z * 27 + hkor[0] * hoehe[z][s]) {
            sendMove(startz, starts, z, s);
            startz = -1;
            starts = -1;
            return false;
          }
        }
      }
    }
    // Releasing outside any cell cancels the drag.
    ceOffX = -1;
    startz = -1;
    repaint();
    return false;
  }

  // Maustaste gedrückt
  public boolean mouseDown(Event e, int x, int y) {

    if(master.to.mouseDown(x,y)) {
		  repaint();
		  return true;
		}

    x=master.convert(x);
    y=master.convert(y);
    int nx = x - startkor[0];
    int ny = y - startkor[1];

    // Startstein legen
    if (iAmPlaying && phase == 0 && !gelegt) {
      for (int z = 0; z < 5; z++) {
        if (ny > z * 50 && ny < z * 50 + 45) {
          for (int s = anfang[z]; s <= ende[z]; s++) {
            if (nx > s * 55 + z * 27 && nx < s * 55 + 45 + z * 27 &&
                knoten[z][s] == 0) {
              sendStart(z, s);
              return false;
            }
            ceOffX = -1;
          }
        }
      }
    }

    // Zug auswählen
    if (iAmPlaying && phase == 1 && !gelegt && !bewegen && !died) {
      for (int z = 4; z > -1; z--) {
        if (ny > z * 50 && ny < z * 50 + 45) {
          for (int s = anfang[z]; s <= ende[z]; s++) {
            if (nx > s * 55 + z * 27 && nx < s * 55 + 45 + z * 27 &&
                knoten[z][s] == iAmId + 1) {
              startz = z;
              starts = s;
              ceX = s * 55 + z * 27;
              ceY = z * 50;
              ceOffX = nx - ceX;
              ceOffY = ny - ceY;
              return false;
            }
            ceOffX = -1;
          }
        }
      }
    }

    // Weiter nach entfernten Steinen
    if (iAmId > -1 && phase == 1 && !gelegt && died && x > 94 && x < 188 &&
        y > 100 && y < 115) {
      blink = false;
      sendStart(-1,0);
      repaint();
    }

    // Weiter
    if (iAmId > -1 && phase == 2 && !gelegt && x > 94 && x < 188 && y > 100 &&
        y < 115) {
      sendStart(-1,0);
    }

    repaint();

    // Spiel verlassen
    if (x < 40 && y < 40) {
      master.sendLeave();
    }
    return false;
  }

  // Bewegen der Maus
  public boolean mouseMove(Event e, int x, int y) {

    if(master.to.mouseMove(x,y)) { // Übernahmen an Fenstermanager
		  repaint();
		  return true;
		}

    x=master.convert(x);
    y=master.convert(y);

    boolean newSel = checkSel(x, y);
    // Repaints on every move while hovering, so the height bubble follows, and once more when the
    // hover ends.
    if (lastSel != newSel || newSel) {
      // Änderung des Mauscursors
      if (newSel && knoten[selZ][selS] == iAmId + 1) {
        master.changeCursor(Client.handCursor);
      }
      else {
        master.changeCursor(Client.defaultCursor);
      }
      repaint();
      lastSel = newSel;
    }
    return false;
  }

  /**
   * Uses the same height-shifted boxes as mouseUp but skips empty cells. On a miss only selZ is
   * reset, and selS keeps its old value.
   */
  public boolean checkSel(int bx, int by) {
    int nx = bx - startkor[0];
    int ny = by - startkor[1];
    for (int z = 0; z < 5; z++) {
      for (int s = anfang[z]; s <= ende[z]; s++) {
        if (ny > z * 50 + hkor[1] * hoehe[z][s] &&
            ny < z * 50 + 45 + hkor[1] * hoehe[z][s] &&
            nx > s * 55 - 4 + z * 27 + hkor[0] * hoehe[z][s] &&
            nx < s * 55 + 45 + z * 27 + hkor[0] * hoehe[z][s] && hoehe[z][s] > 0) {
          selZ = z;
          selS = s;
          return true;
        }
      }
    }
    selZ = -1;
    return false;
  }

  /**
   * Loops in 40 ms ticks until quit, driving the animation, the blinking and the clocks.
   */
  public void run() {
    int p = 0;
    repaint();
    while ( (!quit)) {
      if (phase == 1 && bewegen) {
        if (neu) {
          gap = 0;

          // Duration is the larger of the row and column distances times 500 ms. For example, from
          // (1,3) to (1,6): gapz 0, gaps 3, so gap is 1500 and div is (0,10).
          gapz = sendZ - sendzZ;
          if (gapz < 0) {
            gapz = -gapz;
          }
          gaps = sendS - sendzS;
          if (gaps < 0) {
            gaps = -gaps;
          }

          // Versatz je nach Zugrichtung
          if (gapz == 0) {
            div[0] = 0;
            div[1] = 10;
          }
          else {
            if (gaps == 0) {
              div[0] = -5;
              div[1] = 5;
            }
            else {
              div[0] = 5;
              div[1] = -5;
            }
          }
          if (gapz < gaps) {
            gap = gaps * 500;
          }
          else {
            gap = gapz * 500;
          }
          // Verschiebung bis zum Zielfeld
          gaps = (sendzS - sendS) * 55;
          gapz = (sendzZ - sendZ) * 50;
          if (gaps == 0) {
            gaps = gapz / 2;
          }
          if (gaps * 50 == -gapz * 55) {
            gaps = gaps / 2;
          }
          startgap = gap;
          neu = false;
        }
        // ziehe Stein zum Zielort
        if (gap > 0) {
          // Each 40 ms tick removes 50, so 1500 takes 30 ticks, about 1.2 s; at zero the flags
          // reset for the next move.
          gap -= 50;
          repaint();
          if (gap <= 0) {
            bewegen = false;
            neu = true;
            repaint();
          }
        }
      }
      // blinken bei dead
      if (phase == 1 && died && !bewegen && !gelegt) {
        blink = ! (blink);
        restzeit[currentPlayer] -= 350;
        repaint();
        if (!ok[0]) {
          restzeit[0] -= 390;
        }
        if (!ok[1]) {
          restzeit[1] -= 390;
        }
        try {
          Thread.sleep(350);
        }
        catch (Exception e) {}
      }
      if (laufendesSpiel) {
        // Restzeit laufendes Spiel
        if (!died && currentPlayer > -1) {
          restzeit[currentPlayer] -= 40;
        }
        // In a running game, the clocks are repainted about once a second (25 ticks of 40 ms).
        if (++p == 25) {
          repaint();
          p = 0;
        }
      }
      // Outside a running game, only a slow 3-second refresh continues.
      if (!laufendesSpiel) {
        try {
          Thread.sleep(3000);
        }
        catch (Exception e) {}
        repaint();
      }
      try {
        Thread.sleep(40);
      }
      catch (Exception e) {}
    } // While
  }

  public void paint(Graphics g) {
    int i, z, s, j, naWi, puWi;
    int[] drX = new int[4];
    int[] drY = new int[4];

    backG = master.getOffScreenGraphics();
    FontMetrics fm = backG.getFontMetrics(fontNamen);
    FontMetrics fmb;
    backG.getFontMetrics(fontStadt);
    backG.setFont(fontStadt);
    backG.drawImage(dvonnImg[0], 0, 0, this);

    backG.setColor(Color.black);
    backG.drawString(localStrings[0] + " " + (phase + 1), 5, 40);

    backG.setFont(fontNamen);

    String spT;
    String spNam;

    for (i = 0; i < 2; i++) {
      backG.setColor(col[i]);
      backG.drawImage(dvonnImg[6], 200 + i * 200, 0, this);

      // The current player's name is framed with asterisks.
      spNam = (currentPlayer == i)?"* "+spielerName[i] + " *":spielerName[i];

      naWi = fm.stringWidth(spNam);
      // Player 0's name is drawn in white, so a black copy offset by one pixel serves as a shadow.
      if (i == 0) {
        backG.setColor(Color.black);
        backG.drawString(spNam, 261 - naWi / 2 + i * 200, 21);
      }
      backG.setColor(col[i]);
      backG.drawString(spNam, 260 - naWi / 2 + i * 200, 20);

      if (zeit) {
        // Zeit
        if (restzeit[i] < 0) {
          // Clamps negative clocks in place. Example: 95000 ms shows "01:35 min"; under 30 s it
          // turns red.
          restzeit[i] = 0;
        }
        long m = restzeit[i] / 60000;
        long ms=restzeit[i] - m * 60000;
        long s1=ms/1000;

        spT = (m < 10)?"0":"";
        spT = spT + m + ":" + ((s1<10)?"0":"")+ s1 + " min";
        int zWi = fm.stringWidth(spT);
        if (i == 0) {
          backG.setColor(Color.black);
          backG.drawString(spT, 260 + i * 201 - zWi / 2, 41);
        }
        backG.setColor(col[i]);
        if(m<1 && s1<30) backG.setColor(Color.red);
        backG.drawString(spT, 260 + i * 200 - zWi / 2, 40);
      }
    }
    backG.setColor(Color.black);
    backG.setFont(fontStadt);

    // Spielfeld
    for (i = 0; i < 9; i++) {
      backG.drawString(column[i], 95 + i * 55, 370);
    }
    backG.drawString(column[9], 562, 320);
    backG.drawString(column[10], 589, 270);

    backG.drawString("1", 50, 340);
    backG.drawString("2", 23, 290);
    backG.drawString("3", 0, 240);
    backG.drawString("4", 23, 190);
    backG.drawString("5", 50, 140);

    backG.setColor(Color.black);
    // Wo-ist-wer?
    if (phase > -1 && currentPlayer > -1) {
      backG.drawString(phasentext[phase], 5, 56);
      backG.drawImage(dvonnImg[currentPlayer + 1], 3, 58, 20, 20, this);


      backG.drawString(spielerName[currentPlayer] + " " + localStrings[1], 25,
                       73);
    }

    // Watchers and the opponent see the old board without the source cell, then the moving stack
    // drawn at div plus the fraction (startgap - gap) / startgap of the offset. For example,
    // halfway through a 165 px offset adds 82 px.
    if (bewegen && (movingPlayer != iAmId || movingPlayer==-1) && phase!=2) {
      for (z = 0; z < 5; z++) {
        for (s = anfang[z]; s <= ende[z]; s++) {
          for (j = 0; j < hoehealt[z][s]; j++) {
            if (knoten[z][s] > 0 && (sendZ != z || sendS != s)) {
              backG.drawImage(dvonnImg[ (int) (histalt[z][s] >> (2 * j)) & 3],
                              startkor[0] + s * 55 + z * 27 + hkor[0] * j,
                              startkor[1] + z * 50 + hkor[1] * j, this);
            }
          }
        }
      }
      for (j = 0; j < hoehealt[sendZ][sendS]; j++) {
        backG.drawImage(dvonnImg[ (int) (histalt[sendZ][sendS] >> (2 * j)) & 3],
                        startkor[0] + sendS * 55 + sendZ * 27 + hkor[0] * j +
                        (neu || startgap == 0 ? 0 : div[0] +
                        (gaps * (startgap - gap)) / startgap),
                        startkor[1] + sendZ * 50 + hkor[1] * j +
                        (neu || startgap == 0 ? 0 : div[1] +
                        (gapz * (startgap - gap)) / startgap), this);
      }

    }
    else {
      // On blink-on ticks, cells emptied by the move are drawn from the old data, so removed
      // stacks flash.
      if (blink && died) {
        for (z = 0; z < 5; z++) {
          for (s = anfang[z]; s <= ende[z]; s++) {
            if (hoehe[z][s] == 0 && hoehealt[z][s] > 0 &&
                (sendZ != z || sendS != s)) {
              for (j = 0; j < hoehealt[z][s]; j++) {
                backG.drawImage(dvonnImg[ (int) (histalt[z][s] >> (2 * j)) &
                                3],
                                startkor[0] + s * 55 + z * 27 + hkor[0] * j,
                                startkor[1] + z * 50 + hkor[1] * j, this);
              }
            }
            else {
              for (j = 0; j < hoehe[z][s]; j++) {
                if (knoten[z][s] > 0 && (startz != z || starts != s)) {
                  backG.drawImage(dvonnImg[ (int) (hist[z][s] >> (2 * j)) & 3], startkor[0] + s * 55 + z * 27 + hkor[0] * j,
                                  startkor[1] + z * 50 + hkor[1] * j, this);
                }
              }
            }
          }
        }
      }
      else {
        // Normal view: each stack level by level, leaving out the cell currently being dragged.
        for (z = 0; z < 5; z++) {
          for (s = anfang[z]; s <= ende[z]; s++) {
            for (j = 0; j < hoehe[z][s]; j++) {
              if (knoten[z][s] > 0 && (startz != z || starts != s)) {
                backG.drawImage(dvonnImg[ (int) (hist[z][s] >> (2 * j)) & 3], startkor[0] + s * 55 + z * 27 + hkor[0] * j,
                                startkor[1] + z * 50 + hkor[1] * j, this);
              }
            }
          }
        }
      }
    }

    // Stein-Info
    if (selZ > -1 && master.to.display) {
      backG.setFont(bubbleFont);
      fmb = backG.getFontMetrics();
      int bx = startkor[0] + selS * 55 + selZ * 27 + hkor[0] * hoehe[selZ][selS] +
          17;
      int by = startkor[1] + selZ * 50 + hkor[1] * hoehe[selZ][selS] + 22;
      int bw = fmb.stringWidth(new StringBuffer().
                               append(hoehe[selZ][selS])
          .toString()) + 8;
      backG.setColor(Color.white);
      backG.fillRect(bx, by, bw, 12);
      backG.setColor(Color.black);
      backG.drawRect(bx, by, bw, 12);
      backG.drawString(new StringBuffer().
                       append(hoehe[selZ][selS]).toString(), bx + 4, by + 10);
    }

    if (ceOffX > -1 && phase < 2) {
      backG.setColor(Color.black);
      // The dragged stack is drawn at ceX/ceY with the same per-level shift.
      if (startz > -1) {
        for (j = 0; j < hoehe[startz][starts]; j++) {
          if (knoten[startz][starts] > 0) {
            backG.drawImage(dvonnImg[ (int) (hist[startz][starts] >> (2 * j)) &
                            3], ceX + hkor[0] * j, ceY + hkor[1] * j, this);
          }
        }
      }

    }

    // Phase 2 shows names and points; after a removal in phase 1 it shows four text lines, plus
    // the continue button for a player who has neither confirmed nor sent.
    if (phase == 2 || (phase == 1 && died)) {
      backG.setColor(Color.white);
      backG.drawImage(dvonnImg[4], 80, 0, this);

      backG.setFont(fontNamen);
      if (phase == 2) {
        backG.drawString(localStrings[2]+" ", 94, 20);
        for (i = 0; i < 2; i++) {
          puWi = fm.stringWidth(new StringBuffer().
                                append(points[i])
                                .toString());
          naWi = fm.stringWidth(spielerName[i]);
          backG.drawString(spielerName[i], 135 - naWi / 2, 40 + i * 40);
          backG.drawString(new StringBuffer().
              append(points[i]).toString(), 135 - puWi / 2, 60 + i * 40);
        }

      }
      else {
        backG.drawString(localStrings[3]+" ", 94, 20);
        backG.drawString(localStrings[4]+" ", 94, 40);
        backG.drawString(localStrings[5]+" ", 94, 60);
        backG.drawString(localStrings[6]+" ", 94, 80);
        if (phase == 1 && iAmId>-1 && !gelegt && !ok[iAmId]) {
          backG.drawImage(dvonnImg[5], 94, 100, this);
        }
      }
    }
    // The base image goes on top last, then master takes g to finish the frame.
    backG.drawImage(master.baseImage[0], 2, 0, this);
    master.drawRest(g);
  }
}
