/*
 * Runs a BlackBox puzzle in which five balls are hidden on an 8x8 grid and rays fired from 32
 * border slots reveal hits, reflections and exits. mousePressed turns a pixel into a cell of a
 * 10x10 ring-plus-grid: inner cells toggle a mark, ring cells go to checkMove, which traces the
 * ray with doMove and colours the slots in border, and the strip below the grid scores or
 * restarts. feld, border, anz, curCol and finished are shared between input and paintComponent.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

/**
 * BBoxTool.java This is the BlackBox puzzle tool.
 */
public class BBoxTool extends LocalTool implements ToolGame {
  private static final long serialVersionUID = -6349071043409642513L;
  Image[] tileImage;
  String[] localStrings;

  public BBoxTool() {
  }

  public void construct(Client master) {
    super.construct(master);
    setPreferredSize(new Dimension(143, 156));
    setMaximumSize(new Dimension(143, 156));
    setStartLocation(446, 104);
    // initFeld must run first because mixFeld only adds balls and re-draws while a cell holds
    // exactly 1.
    initFeld();
    mixFeld();
  }

  protected boolean localInit() {
    localStrings = getStringsLocal("a", 2);

    // load graphics
    MediaTracker mediaTracker = new MediaTracker(master);
    toolImg = getImageLocal("who_t8.gif");
    mediaTracker.addImage(toolImg, 0);
    toolIconImg = getImageLocal("who_i8.gif");
    mediaTracker.addImage(toolIconImg, 0);
    mediaTracker.checkID(0, true);
    try {
      mediaTracker.waitForAll();
    } catch (Exception e) {
    }

    // set the BBoxTool active and return success
    setActive(true);
    return true;

  }

  public void mousePressed(MouseEvent e) {
    int x, y;
    x = e.getX();
    y = e.getY();
    // After the 2-pixel shift, dividing by 14 yields 0..9, where 0 and 9 are the ray ring; for
    // example x=30, y=20 gives cell (2,1), which is feld[1][0].
    x = x - 2;

    if (x > 0 && x < 140 && y > 0 && y < 140) {
      x = x / 14;
      y = y / 14;
      if (x > 0 && x < 9 && y > 0 && y < 9) {
        // XOR with 2 toggles the mark bit and keeps the ball bit; a sixth mark is toggled back and
        // anz is held at 5.
        feld[x - 1][y - 1] = feld[x - 1][y - 1] ^ 2;
        anz = 0;
        for (int fy = 0; fy < 8; fy++)
          for (int fx = 0; fx < 8; fx++) {
            if ((feld[fx][fy] & 2) == 2)
              anz++;
          }
        if (anz > 5) {
          feld[x - 1][y - 1] = feld[x - 1][y - 1] ^ 2;
          anz = 5;
        }
        repaint();
      } else if (checkMove(x, y))
        repaint();
    }
    // A click below the board restarts a finished game, or submits a score only when exactly five
    // cells are marked.
    if (y > 140) {
      System.out.println("anz: " + anz);
      if (finished) {
        initFeld();
        mixFeld();
        anz = 0;
        finished = false;
        repaint();
      } else if (5 == anz) {
        // Punktberechnung:
        // a) Für jeden belegten Randplatz gibt's 1 Punkt.
        // b) Für jede nicht markierte Kugel gibt's 5 Punkte.
        moves = 0;
        // For example, 10 used border slots plus one unmarked ball give 10 + 5 = 15.
        for (int i = 0; i < 32; i++)
          if (border[i] != 0)
            moves++;
        for (int fy = 0; fy < 8; fy++)
          for (int fx = 0; fx < 8; fx++)
            if ((feld[fx][fy] & 1) == 1)
              if ((feld[fx][fy] & 2) == 0)
                moves += 5;
        master.sendScore(35, moves, "BlackBox");
        finished = true;
        repaint();
      }
    }
    e.consume();
  }

  public void initFeld() {
    int x, y;
    for (y = 0; y < 32; y++)
      border[y] = 0;
    for (y = 0; y < 8; y++)
      for (x = 0; x < 8; x++)
        feld[x][y] = 0;
    curCol = 3;
  }

  public void mixFeld() {
    int i, a, b;

    for (i = 0; i < 5; i++) {
      a = Tools.rnd(8);
      b = Tools.rnd(8);
      while (feld[a][b] == 1) {
        a = Tools.rnd(8);
        b = Tools.rnd(8);
      }
      feld[a][b] = 1;
    }
    curCol = 3;
  }

  /**
   * Returns the exit position dir*8+pos combined with col<<8; on a hit
   * start|256, on a reflection start|512.
   */
  public int doMove(int start, int col) {
    int x = 0, y = 0, i, j, a, ziel, dir = 0;
    int[] w = new int[3];
    boolean ready = false, moved = false;

    // Slots 0-7 are on the top and travel down (dir 2), 8-15 on the right travel left, 16-23 on
    // the bottom travel up, and 24-31 on the left travel right.
    if (start < 8) {
      x = start;
      y = -1;
      dir = 2;
    } else if (start >= 8 && start < 16) {
      y = start - 8;
      x = 8;
      dir = 3;
    } else if (start >= 16 && start < 24) {
      x = start - 16;
      y = 8;
      dir = 0;
    } else if (start >= 24 && start < 32) {
      y = start - 24;
      x = -1;
      dir = 1;
    }
    // ready is never set, so the loop ends only through a return.
    while (!ready) {
      // w[1] is the cell straight ahead and w[0], w[2] are the two diagonals ahead; cells off the
      // grid count as empty.
      for (j = 0; j < 3; j++) {
        i = x + sx[dir][j];
        a = y + sy[dir][j];
        if (i >= 0 && i <= 7 && a >= 0 && a <= 7)
          w[j] = feld[i][a] & 1;
        else
          w[j] = 0;
      }
      if (w[1] == 1)
        return (start |= 256);
      if (w[0] == 1 && w[2] == 1)
        return (start |= 512);
      // A diagonal ball turns the ray away from it, but before the first step it reflects the ray
      // back into its own slot.
      if (w[0] == 1) {
        if (!moved)
          return (start |= 512);
        dir++;
      }
      if (w[2] == 1) {
        if (!moved)
          return (start |= 512);
        dir--;
      }
      // Masking wraps the direction, so 4 becomes 0 and -1 becomes 3.
      dir &= 3;
      x += dx[dir];
      y += dy[dir];
      moved = true;
      // The exit slot is dir*8 plus the coordinate along that edge, which matches the start
      // numbering: a ray leaving downward at x=5 gives 16+5=21.
      if (x < 0 || x > 7 || y < 0 || y > 7) {
        if (x >= 0 && x <= 7)
          ziel = dir * 8 + x;
        else
          ziel = dir * 8 + y;

        return (ziel | (col << 8));

      }
    }
    // kann eigentlich nie auftreten
    return -1;
  }

  public boolean checkMove(int x, int y) {
    int start = -1, z;

    // Corner cells match none of these cases and leave start at -1, so they do nothing.
    if (y == 0 && x > 0 && x <= 8) // oben
      start = x - 1;
    if (y == 9 && x > 0 && x <= 8) // unten
      start = 16 + x - 1;
    if (x == 0 && y > 0 && y <= 8) // links
      start = 24 + y - 1;
    if (x == 9 && y > 0 && y <= 8) // rechts
      start = 8 + y - 1;
    if (start > -1) {
      if (border[start] == 0) {
        z = doMove(start, curCol);
        if (z > -1) {
          border[start] = curCol;
          // For an exit, the low byte is the exit slot and the high byte is curCol; a hit stores 1
          // and a reflection stores 2 on the start slot itself.
          border[z & 255] = (z >> 8);
          // Only a ray that exits advances curCol, so each entry/exit pair gets its own colour
          // from index 3 on.
          if ((z >> 8) == curCol)
            curCol++;
          return true;
        }
      }
    }
    return false;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int i, x, y;

    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (isStateSet(TOOL_STATE_EXTERN)) {
      g2.setColor(Color.black);
      g2.fillRect(0, 0, 156, 156);
    }
    g2.setColor(Color.white);

    for (i = 0; i < 8; i++) {
      if (border[i] > 0) {
        // A border value indexes cols, so 1 (hit) draws gray and 2 (reflection) draws white.
        g2.setColor(cols[border[i]]);
        g2.fillOval(i * 14 + 14 + 1, 1, 13, 13);
        g2.setColor(Color.white);
      }
      g2.drawOval(i * 14 + 14 + 1, 1, 12, 12);

      if (border[i + 16] > 0) {
        g2.setColor(cols[border[i + 16]]);
        g2.fillOval(i * 14 + 14 + 1, 127, 13, 13);
        g2.setColor(Color.white);
      }
      g2.drawOval(i * 14 + 14 + 1, 127, 12, 12);

      if (border[i + 8] > 0) {
        g2.setColor(cols[border[i + 8]]);
        g2.fillOval(127, i * 14 + 14 + 1, 13, 13);
        g2.setColor(Color.white);
      }
      g2.drawOval(127, i * 14 + 14 + 1, 12, 12);

      if (border[i + 24] > 0) {
        g2.setColor(cols[border[i + 24]]);
        g2.fillOval(1, i * 14 + 14 + 1, 13, 13);
        g2.setColor(Color.white);
      }
      g2.drawOval(1, i * 14 + 14 + 1, 12, 12);
    }
    g2.setColor(Color.white);
    if (!finished)
      g2.drawString(localStrings[0], 14, 153);
    else
      g2.drawString(localStrings[1] + moves, 14, 153);

    // Grid cells are offset 14 pixels inside the ring; marks are filled gray, and balls are drawn
    // only once finished.
    for (y = 0; y < 8; y++)
      for (x = 0; x < 8; x++) {
        g2.setColor(Color.white.darker());
        if ((feld[x][y] & 2) != 0)
          g2.fillRect(x * 14 + 14, y * 14 + 14, 14, 14);
        g2.setColor(Color.red);
        if ((feld[x][y] & 1) != 0 && finished)
          g2.fillOval(x * 14 + 15, y * 14 + 15, 13, 13);
        g2.setColor(Color.white);
        g2.drawRect(x * 14 + 14, y * 14 + 14, 14, 14);
      }
    g2.dispose();
  }

  Color[] cols = {
      Color.black,
      Color.gray,
      Color.white,
      Color.red,
      Color.green,
      Color.blue,
      Color.pink,
      Color.yellow,
      Color.cyan,
      Color.magenta,
      Color.orange,
      new Color(0, 128, 0),
      new Color(90, 200, 80),
      new Color(90, 128, 255),
      new Color(255, 128, 128),
      new Color(255, 128, 255),
      new Color(90, 255, 200)
  };
  /**
   * Bit 1 marks a hidden ball and bit 2 marks a player's guess.
   */
  int[][] feld = new int[8][8];
  /**
   * The 32 ray slots hold 0 when unused, otherwise a cols index.
   */
  int[] border = new int[32];
  /**
   * dx/dy step in the directions 0 up, 1 right, 2 down and 3 left; sx/sy list the three cells
   * ahead for each direction.
   */
  int[] dx = { 0, 1, 0, -1 }, dy = { -1, 0, 1, 0 }, sx[] = {
      {
          -1, 0, 1
      }, {
          1, 1, 1
      }, {
          1, 0, -1
      }, {
          -1, -1, -1
      }
  }, sy[] = {
      {
          -1, -1, -1
      }, {
          -1, 0, 1
      }, {
          1, 1, 1
      }, {
          1, 0, -1
      }
  };

  int moves = 0;
  boolean finished = false;
  int curCol = 3;
  int anz = 0;
  final static int kugelAnz = 5;

}
