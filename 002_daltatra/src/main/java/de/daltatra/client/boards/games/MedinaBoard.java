/*
 * Runs the client side of a four-seat board game: the server pushes state through getData, paint
 * draws it into the master's off-screen buffer, and mouse clicks become packed action ints that
 * sendAction sends back. getData replaces the shared arrays feld, vorrat, sonderkarten and letzte
 * wholesale, and recomputes iAmPlaying, gelegt and selected from the new state. The mouse handlers
 * and paint share selected and seX/seY to show a picked piece under the cursor until a click
 * places it. localInit must run before the first paint, because paint indexes medinaImg and
 * localStrings. Each mouse handler first offers the event to master.to and skips its own handling
 * when that call returns true.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class MedinaBoard extends LocalPanel implements ClientPanel {

  Font defaultFont = new Font("Helvetica", Font.BOLD, 12);
  Font stichFont = new Font("Helvetica", Font.BOLD, 18);
  Font smallFont = new Font("Helvetica", Font.BOLD, 10);

  Graphics backG;
  Image[] medinaImg;
  /**
   * The position of each name matters: code indexes medinaImg by these positions. Entries from
   * index 23 on sit exactly 22 places after their plain counterparts, which paint relies on when
   * it adds 22 to highlight the last placed pieces.
   */
  String[] imageNames = {"Medina01.jpg", "Turm_grau.gif", "Turm_schwarz.gif", "Turm_rot.gif", "Turm_gelb.gif",
      "stall.gif", "puppe.gif", "mauer_h.gif", "mauer_v.gif",
      "dach_gruen1.gif", "dach_gelb1.gif", "dach_blau1.gif", "dach_rot1.gif",
      "chip1.gif", "chip2.gif", "chip3.gif", "chip4.gif",
      "chip_turm1.gif", "chip_turm2.gif", "chip_turm3.gif", "chip_turm4.gif",
      "eckturm.gif", "pfeil.jpg",
      "neu_Turm_grau.gif", "neu_Turm_schwarz.gif", "neu_Turm_rot.gif", "neu_Turm_gelb.gif",
      "neu_stall.gif", "neu_puppe.gif", "neu_mauer_h.gif", "neu_mauer_v.gif",
      "neu_dach_gruen1.gif", "neu_dach_gelb1.gif", "neu_dach_blau1.gif", "neu_dach_rot1.gif"};
  /**
   * Eight slots exist, but only the first mitsp are filled by getData and the first anzMitSpieler
   * are drawn.
   */
  String[] spielerName = {" ", " ", " ", " ", " ", " ", " ", " "};
  String[] localStrings;

  static final int mitsp = 4;

  int[] points = new int[mitsp];
  /**
   * Per seat, eight counts; paint reads columns 0 to 7, and mouseDown reaches them through
   * vorratIndex.
   */
  int[][] vorrat = new int[mitsp][8];

  // [0]: Turm-Chips, [1]: Puppen-Chips; Wert ist der Besitzer
  int[][] sonderkarten = new int[2][mitsp];
  /**
   * The 11x16 inner cells are rows 1-11 and columns 1-16, as mouseDown maps them; rows 0 and 12
   * and columns 0 and 17 form the border. Each cell holds a piece image index in bits 0-4 and an
   * overlay in bits 5-9, and 0 means empty.
   */
  int[][] feld = new int[13][18];
  boolean[] ok = new boolean[mitsp];
  /**
   * Two [row, column] pairs that paint highlights; a row of -1 in letzte[0][0] turns the highlight
   * off.
   */
  int[][] letzte = new int[2][2];
  int round;
  int phase;
  boolean iAmPlaying = false;
  int anzMitSpieler = 0;
  int iAmId = -1;
  int currentPlayer = -1;
  /**
   * Maps supply slot i (0-7) to a vorrat column: slots 0-5 give columns 1-6, slot 6 gives column 0
   * and slot 7 gives column 7, which matches paint drawing column 0 at offset 336 (slot 6 times
   * 56) and column 7 at 392.
   */
  static final int[] vorratIndex = {1, 2, 3, 4, 5, 6, 0, 7};
  /**
   * -1 means nothing is held; otherwise 1 plus the supply slot. It is sent as the chip value and
   * used as an image index in paint.
   */
  int selected = -1;
  /**
   * Set from server message 203; while true, sendAction sends nothing.
   */
  boolean gelegt = false;
  boolean laufendesSpiel = false;

  // Mausposition der ausgewaehlten Figur
  int seX = -1;
  int seY = -1;

  Color darkgreen = new Color(12, 130, 70);
  Color[] col = {darkgreen, Color.yellow, Color.blue, Color.red};
  int[] vorratX = {47, 40, 31, 31};
  /**
   * Pixel origin of the first inner 28-pixel cell; mauerxy is the origin of the border strip
   * outside it.
   */
  int[] feldxy = {21, 21};
  int[] mauerxy = {7, 7};
  /**
   * Vertical lift in pixels, indexed by the piece code top read from feld.
   */
  int[] corY = {11, 11, 11, 11, 11, 0, 0, 7};
  int oky = 313;
  int okx = 320;

  /**
   * Blocks until every image in imageNames has loaded under tracker id 5. Load errors are
   * swallowed, and the method returns true in every case.
   */
  protected boolean localInit() {
    localStrings = getStringsLocal("a", 2);
    MediaTracker tr = new MediaTracker(this);
    medinaImg = new Image[imageNames.length];
    for (int i = 0; i < imageNames.length; i++) {
      medinaImg[i] = getImage(imageNames[i]);
      tr.addImage(medinaImg[i], 5);
    }
    try {
      tr.checkID(5, true);
      tr.waitForID(5);
    } catch (Exception e) {
    }
    return true;
  }

  /**
   * Values are read by position from d.v, with c as the cursor, so the order must match the
   * server's.
   */
  public void getData(int code, Data d) {

    int c = 0;
    // vom Server
    switch (code) {
      case 201: // Allgemeine Neuinformation am Start
        for (int i = 0; i < mitsp; i++)
          spielerName[i] = (String) d.v.elementAt(c++);
        laufendesSpiel = (Boolean) d.v.elementAt(c++);
        round = (Integer) d.v.elementAt(c++);
        phase = (Integer) d.v.elementAt(c++);
        currentPlayer = (Integer) d.v.elementAt(c++);
        anzMitSpieler = (Integer) d.v.elementAt(c++);
        iAmId = (Integer) d.v.elementAt(c++);
        sonderkarten = (int[][]) d.v.elementAt(c++);
        vorrat = (int[][]) d.v.elementAt(c++);
        feld = (int[][]) d.v.elementAt(c++);
        letzte = (int[][]) d.v.elementAt(c++);
        repaint();
        break;
      case 202: // Ergebnis
        laufendesSpiel = (Boolean) d.v.elementAt(c++);
        points = (int[]) d.v.elementAt(c++);
        repaint();
        break;
      case 203: // Legen abgeschlossen
        gelegt = (Boolean) d.v.elementAt(c++);
        repaint();
        break;
    }

    // Setzen
    if (currentPlayer == iAmId && iAmId > -1)
      iAmPlaying = true;
    else
      iAmPlaying = false;

    // Only message 203 can leave gelegt set; any other server message unlocks sending again.
    if (code != 203)
      gelegt = false;
    // In phase 0 the active player is given selection 6, so a single board click places it without
    // picking from the supply.
    if (phase == 0 && iAmPlaying)
      selected = 6;
  }

  public void setBoard() {
    repaint();
  }

  /**
   * The bit layout puts wozu at bit 25, chip at bit 10, z at bits 5-9 and s at bits 0-4, so z and
   * s must stay below 32. For example, (1, 3, 4, 7) packs to 33554432 + 3072 + 128 + 7 = 33557639.
   */
  public synchronized void sendAction(int wozu, int chip, int z, int s) {
    if (gelegt) return;
    Data d = master.makeData(200);
    // Aktion, Teil, Zeile und Spalte in ein int packen
    int c = (wozu << 25);
    c |= chip << 10;
    c |= z << 5;
    c |= s;
    d.v.addElement(new Integer(c));
    master.sendDataObject(d);
  }

  public boolean mouseDrag(Event ev, int x, int y) {
    if (master.to.mouseDrag(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);
    return false;
  }

  public boolean mouseUp(Event ev, int x, int y) {
    x = master.convert(x);
    y = master.convert(y);
    return false;
  }

  /**
   * The held piece follows the cursor whenever it is the active player's phase 0 or a piece is
   * selected (seX set). master.repaint then makes paint draw it at seX/seY.
   */
  public boolean mouseMove(Event ev, int x, int y) {
    if (master.to.mouseMove(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);

    if (phase == 0 && iAmPlaying) {
      seX = x;
      seY = y;
      master.repaint();
    }
    if (seX != -1) {
      seX = x;
      seY = y;
      master.repaint();
    }
    return false;
  }

  public boolean mouseDown(Event ev, int x, int y) {
    if (master.to.mouseDown(x, y)) {
      repaint();
      return true;
    }
    // Clicks with the meta flag set, such as a right button, are ignored.
    if (ev.metaDown()) return false;

    x = master.convert(x);
    y = master.convert(y);

    if (iAmPlaying && phase == 0) {
      // Anfangsphase: Figur auf ein Feld setzen
      for (int i = 0; i < 16; i++) {
        for (int j = 0; j < 11; j++) {
          if (x > feldxy[0] + i * 28 && x < feldxy[0] + (i + 1) * 28 &&
              y > feldxy[1] + j * 28 && y < feldxy[1] + (j + 1) * 28 && selected > -1) {
            sendAction(2, selected, j + 1, i + 1);
            selected = -1;
            seX = -1;
            seY = -1;
          }
        }
      }
    }

    if (iAmPlaying && phase == 1) {
      // Figur aus dem Vorrat auswaehlen
      for (int i = 0; i < 8; i++) {
        if (x > feldxy[0] + 2 * i * 28 && x < feldxy[0] + (2 * i + 1) * 28 &&
            y > 345 && vorrat[iAmId][vorratIndex[i]] > 0) {
          selected = 1 + i;
          seX = x;
          seY = y;
        }
      }

      // Klick auf den Mauerrand: Randspalte x bzw. Randzeile y bestimmen
      int xx = -1;
      int yy = -1;
      if (x > mauerxy[0] && x < feldxy[0]) xx = 0;
      if (x > feldxy[0] + 448 && x < feldxy[0] + 448 + 7) xx = 17;
      if (y > mauerxy[1] && y < feldxy[1]) yy = 0;
      if (y > feldxy[1] + 308 && y < feldxy[1] + 308 + 7) yy = 12;

      if (xx > -1) {
        for (int i = 0; i < 11; i++) {
          if (y > feldxy[1] + i * 28 && y < feldxy[1] + (i + 1) * 28 && selected > -1) {
            sendAction(1, selected, i + 1, xx);
            selected = -1;
            seX = -1;
            seY = -1;
          }
        }
      }
      if (yy > -1) {
        for (int i = 0; i < 16; i++) {
          if (x > feldxy[0] + i * 28 && x < feldxy[0] + (i + 1) * 28 && selected > -1) {
            sendAction(1, selected, yy, i + 1);
            selected = -1;
            seX = -1;
            seY = -1;
          }
        }
      }
      // Ausgewaehlte Figur auf ein Feld legen
      for (int i = 0; i < 16; i++) {
        for (int j = 0; j < 11; j++) {
          if (x > feldxy[0] + i * 28 && x < feldxy[0] + (i + 1) * 28 &&
              y > feldxy[1] + j * 28 && y < feldxy[1] + (j + 1) * 28 && selected > -1) {
            sendAction(1, selected, j + 1, i + 1);
            selected = -1;
            seX = -1;
            seY = -1;
          }
        }
      }
    }
    repaint();
    // This area surrounds the image paint draws at 505, 180, and a click there leaves the game in
    // any phase.
    if (x > 512 && x < 582 && y > 180 && y < 200) {
      master.sendLeave();
    }
    return false;
  }

  /**
   * Everything is drawn into master's off-screen graphics; the Graphics passed in is only handed
   * on to master.drawRest at the end.
   */
  public void paint(Graphics g) {
    backG = master.getOffScreenGraphics();
    backG.setColor(Color.white);
    backG.setFont(defaultFont);

    backG.drawImage(medinaImg[0], 0, 0, this);
    backG.drawImage(medinaImg[22], 505, 180, this);

    // Each string is drawn in white and then in black one pixel up and left, which gives a shadow.
    backG.drawString(localStrings[1], 495, 20);
    backG.drawString(localStrings[0], 552, 20);
    backG.setColor(Color.black);
    backG.drawString(localStrings[1], 494, 19);
    backG.drawString(localStrings[0], 551, 19);

    backG.getFontMetrics(defaultFont);
    backG.getFontMetrics(smallFont);
    backG.setFont(smallFont);

    // Die 4 potentiellen Spieler
    for (int i = 0; i < anzMitSpieler; i++) {
      if (spielerName != null && spielerName[i] != null && spielerName[i].length() > 0) {
        backG.setColor(col[i]);
        backG.setFont(defaultFont);
        if (currentPlayer == i) {
          drawClippedString(backG, "* " + spielerName[i], 495, 32 + i * 16 * 2, 83, 15);
        } else
          drawClippedString(backG, spielerName[i], 495, 32 + i * 16 * 2, 83, 15);
        // Non-negative scores get a leading space so they line up with negative ones.
        if (points[i] > -1) backG.drawString(" " + points[i], 582, 32 + i * 16 * 2);
        else backG.drawString("" + points[i], 582, 32 + i * 16 * 2);

        // Die gewonnenen 2 x 4 Trophaeen
        int nutQ = 0;
        // sonderkarten[j][k] holds the owning seat. Each chip owned by seat i is drawn left to
        // right in 15-pixel steps, using image 17+k for j = 0 and 13+k for j = 1, or a text label
        // when the image is null.
        for (int j = 0; j < 2; j++) {
          for (int k = 0; k < 4; k++) {
            if (sonderkarten[j][k] == i) {
              if (medinaImg[(j == 0 ? 17 : 13) + k] != null)
                backG.drawImage(medinaImg[(j == 0 ? 17 : 13) + k], 495 + nutQ * 15, 33 + i * 16 * 2, this);
              else backG.drawString("" + (j == 0 ? 't' : 'p') + (k + 1), 495 + nutQ * 15, 48 + i * 16 * 2);
              nutQ++;
            }
          }
        }
      }
    }

    backG.setColor(Color.black);
    int top = 0;
    int w = 0;
    int v = 0;
    int xx[] = new int[2];

    for (int i = 0; i < 13; i++) {
      for (int j = 0; j < 18; j++) {
        if (feld[i][j] > 0) {
          // Example: a cell value of 71 gives top = 71 & 31 = 7 and w = 2, so piece image 7 is
          // drawn with overlay image 10.
          top = (feld[i][j]) & 31;
          w = (feld[i][j] >> 5) & 31;

          // The four corner cells always draw image 21 with a fixed label, whatever the cell
          // value.
          if (i == 0 && j == 0) {
            backG.drawImage(medinaImg[21], 0, -2, this);
            backG.drawString("1", 10, 14);
          } else if (i == 0 && j == 17) {
            backG.drawImage(medinaImg[21], 462, -2, this);
            backG.drawString("3", 472, 14);
          } else if (i == 12 && j == 0) {
            backG.drawImage(medinaImg[21], 0, 321, this);
            backG.drawString("4", 10, 335);
          } else if (i == 12 && j == 17) {
            backG.drawImage(medinaImg[21], 462, 321, this);
            backG.drawString("2", 472, 335);
          } else {

            // On the left and right border columns, piece code 7 is drawn with the next image, 8.
            v = (top == 7 && (j == 0 || j == 17)) ? 1 : 0;
            if (top < 5) {
              xx[0] = 9;
              xx[1] = 2;
            }
            if (top == 5) {
              xx[0] = 3;
              xx[1] = 2;
            }
            if (top == 6) {
              xx[0] = -4;
              xx[1] = -4;
            }
            if (top == 7) {
              xx[0] = 2;
              xx[1] = -4;
            }
            if (top == 21) {
              xx[0] = 2;
              xx[1] = -4;
            }
            int neu = 0;
            // neu = 22 switches to the highlighted copy of the image. Without an overlay, either
            // letzte cell matches; with an overlay, this step matches only when both entries name
            // this cell.
            if (letzte[0][0] > -1) {
              if (w == 0) {
                if ((i == letzte[0][0] && j == letzte[0][1]) || (i == letzte[1][0] && j == letzte[1][1]))
                  neu = 22;
              } else if (i == letzte[0][0] && j == letzte[0][1] && i == letzte[1][0] && j == letzte[1][1])
                neu = 22;
            }

            // x is the column's left edge, mauerxy[0] + (j-1)*28, plus 14 - xx[0] for inner
            // columns or 28 - xx[0] for column 0. For example, j = 3 and top = 1 give 7 + 56 + 5 =
            // 68.
            backG.drawImage(medinaImg[top + v + neu],
                    mauerxy[0] + (j - 1) * 28 + (j > 0 ? (14 - xx[0]) : (28 - xx[0])),
                    mauerxy[1] + (i - 1) * 28 - corY[top] + (i > 0 ? (14 - xx[1]) : (28 - xx[1])), this);

            // The overlay is image 8 + w, and it is highlighted when either letzte cell matches.
            if (w > 0) {
              neu = 0;
              if ((i == letzte[0][0] && j == letzte[0][1]) ||
                      (i == letzte[1][0] && j == letzte[1][1])) neu = 22;
              backG.drawImage(medinaImg[8 + w + neu], mauerxy[0] + (j - 1) * 28 + (j > 0 ? 4 : -2),
                      mauerxy[1] + (i - 1) * 28 - corY[top] + (i > 0 ? 12 : -1), this);
            }
          }
        }
      }
    }

    // The own supply is drawn only once the server has assigned a seat; tower codes below 5 are
    // raised 6 pixels.
    if (iAmId > -1) {
      for (int i = 1; i < 7; i++)
        if (vorrat[iAmId][i] > 0) {
          backG.drawImage(medinaImg[i], feldxy[0] + (i - 1) * 56, 350 - (i < 5 ? 6 : 0), this);
          backG.drawString("" + vorrat[iAmId][i], feldxy[0] + 36 + (i - 1) * 56 + (i < 5 ? 6 : 0), 366);
        }
      if (vorrat[iAmId][0] > 0) {
        backG.drawImage(medinaImg[7], feldxy[0] + 336, 350, this);
        backG.drawString("" + vorrat[iAmId][0], feldxy[0] + 36 + 336, 366);
      }
      if (vorrat[iAmId][7] > 0) {
        // The vorrat[7] piece uses image 9 + iAmId, so each seat sees its own variant.
        backG.drawImage(medinaImg[9 + iAmId], feldxy[0] + 392, 350, this);
        backG.drawString("" + vorrat[iAmId][7], feldxy[0] + 36 + 392, 366);
      }

      if (seX > -1 && selected > -1) {
        int sn = selected;
        int offs = 10;
        // Selection 8 becomes image 9 + iAmId, the same image as in the supply row. The picture is
        // offset by 19 pixels for codes below 5 and 8, and by 10 otherwise, so that it sits around
        // the cursor.
        if (selected == 8) {
          sn += iAmId + 1;
          offs = 19;
        } else if (selected < 5) offs = 19;
        backG.drawImage(medinaImg[sn], seX - offs, seY - offs, null);
      }
    }


    master.drawRest(g);
  }

}
