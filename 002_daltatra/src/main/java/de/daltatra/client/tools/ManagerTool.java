/*
 * Shows a 450 by 302 pixel panel where the user switches per-game settings and sees who wants a
 * game, sending text commands through master and receiving lists and flags in getData. A header
 * bar holds three global toggles. Below it, selectmode picks one of two views: a multi-column tree
 * of games, built by getOpen from spiele and the open branches, or a detail view of one game with
 * a name list and a scrollable list from orte. The painters store the hit-test positions and row
 * counts that mousePressed, mouseDownSelect, mouseDownGame and mouseDragged read back, so a paint
 * must come before clicks are handled.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/** Spielverwaltung */
public class ManagerTool extends LocalTool implements ToolGame {

  private static final long serialVersionUID = -3169373949176853323L;
  public static final int BREITE = 450;
  public static final int HOEHE = 302;
  String SPV;
  String localStrings[];

  String spiele[]; // alle Spiele
  Vector open = new Vector(), // offene Zweige
      dispTree; // aktuelle Anzeige

  /**
   * One flag per entry of spiele, not of dispTree; fullIndex maps a visible row to its slot here.
   */
  boolean[] spvcheck, gycheck;

  Image manImg[], pfeil;

  String namen[] = new String [0];

  String orte[] = new String [0];

  /**
   * One selection flag per entry of namen; getData replaces it together with namen.
   */
  boolean selName[] = new boolean [1];

  boolean spv = false, spvchannel = true, gameyell = true;

  int spvx, spvy, spvcx, spvcy, spvgx, spvgy;

  /**
   * Layout values written by the painters and read back by the mouse handlers: gpr and npr are
   * rows per column, rows and nrows the column counts, opr the visible lines of orte, and startpos
   * the first line shown.
   */
  int rows = 1, gpr = 1, nrows = 1, npr = 1, startpos = 0, opr = 1;

  /**
   * Thumb length and offset in pixels, computed in paintGame and used by mouseDragged to decide
   * whether a press hit the thumb.
   */
  int length, ofs; // Rollbar

  boolean selectmode;

  int gamenr;

  /**
   * dragy is reset to -1 on every press and set only when the scrollbar column is hit, so a drag
   * that starts elsewhere fails the thumb test in mouseDragged.
   */
  int dragy, dragofs; // Daten fuer Rollbalken

  boolean imagesLoaded;

  public void construct(Client master) {
    super.construct(master);
    setStartLocation(70, 50);
    setPreferredSize(new Dimension(BREITE, HOEHE));
    selectmode = true;
  }

  protected boolean localInit() {
    SPV = getStringLocal("SPV");
    localStrings = getStringsLocal("a", 3);

    MediaTracker mediaTracker = new MediaTracker(master);
    toolImg = getImageLocal("who_t7.gif");
    mediaTracker.addImage(toolImg, 0);

    toolIconImg = getImageLocal("who_i7.gif");
    mediaTracker.addImage(toolIconImg, 0);

    pfeil = getImageLocal("zurueck7.gif");
    mediaTracker.addImage(pfeil, 0);

    // Starts loading every image registered under id 0 and blocks until they are done; an
    // interruption is ignored and init continues.
    mediaTracker.checkID(0, true);
    try {
      mediaTracker.waitForAll();
    } catch (Exception ignoreit) {
    }

    // The answer arrives in getData and fills spiele.
    master.sendGamesRequest();

    return true;
  }

  public void loadImages() {
    imagesLoaded = false;
    // Without a game list imagesLoaded stays false, so paintGame draws no image.
    if (spiele == null) return;
    MediaTracker tracker = new MediaTracker(master);
    // One slot per entry of spiele; paintGame skips null slots.
    manImg = new Image[spiele.length];
    for (int i = 0; i < spiele.length; i++) {
    }
    try {
      tracker.checkID(5, true);
      tracker.waitForID(5);
    } catch (Exception ignoreit) {
    }
    imagesLoaded = true;
  }

  /**
   * Hit-tests a click in the tree view. The column is x divided by the column width, and the row
   * is (y - 14) / 12; with two 225-pixel columns and gpr 24, a click at (300, 50) gives column 1,
   * xp 75, row 3 and entry 27. Pixels 2 to 10 of a column toggle the red box, 14 to 22 the green
   * box, and from 26 on the label opens the detail view.
   */
  public void mouseDownSelect(int x, int y) {
    int row, yp, xp, game;
    row = x / (BREITE / rows);
    xp = x % (BREITE / rows);
    yp = (y - 14) / 12;
    game = yp + row * gpr;
    if (game >= dispTree.size()) return;
    if ((xp >= 2) && (xp <= 10)) {
      // The flag is stored by position in spiele, while the command carries the path name.
      int full = fullIndex(game);
      spvcheck[full] = !spvcheck[full];
      master.sendString("/spv game " + dispTree.elementAt(game) + " switch");
      repaint();
      return;
    }
    if ((xp >= 14) && (xp <= 22)) {
      int full = fullIndex(game);
      gycheck[full] = !gycheck[full];
      String sel = (String) dispTree.elementAt(game);
      // Removes every open path that starts with the clicked path, so a branch collapses together
      // with its sub-branches; if none was open, the path is added, expanding one level.
      boolean flag = false;
      for (int i = open.size() - 1; i >= 0; i--)
        if (((String) open.elementAt(i)).startsWith(sel)) {
          open.removeElementAt(i);
          flag = true;
        }
      if (!flag) open.addElement(sel);
      System.out.println("Wert: " + dispTree.elementAt(game));
      dispTree = getOpen(spiele);
      master.sendString("/spv gameyell " + dispTree.elementAt(game) + " switch");
      repaint();
      return;
    }
    if (xp >= 26) {
      selectmode = false;
      // paintGame and mouseDownGame index dispTree with this visible row; the name and place lists
      // are filled later by getData.
      gamenr = game;
      startpos = 0;
      master.sendWhoWants((String) dispTree.elementAt(gamenr));
      return;
    }
  }

  /**
   * Hit-tests the detail view. The upper 120 pixels (y 14 to 134) hold the game line and image in
   * the left 126 pixels and the name columns to their right; below lies the list from orte, with
   * its scrollbar at x 437 and beyond.
   */
  public void mouseDownGame(int x, int y) {
    int yp;
    if ((y >= 16) && (y <= 28) && (x >= 2) && (x <= 10)) {
      int full = fullIndex(gamenr);
      spvcheck[full] = !spvcheck[full];
      master.sendString("/spv game " + dispTree.elementAt(gamenr) + " switch");
      repaint();
      return;
    }
    if ((y >= 16) && (y <= 28) && (x >= 14) && (x <= 22)) {
      int full = fullIndex(gamenr);
      gycheck[full] = !gycheck[full];
      master.sendString("/spv gameyell " + dispTree.elementAt(gamenr) + " switch");
      repaint();
      return;
    }
    if (((y >= 16) && (y <= 28) && (x >= 26) && (x < 126)) // Name
        || ((y >= 28) && (y < 111) && (x < 126)))
    // Besitzer
    {
      startpos = 0;
      master.sendWhoWants((String) dispTree.elementAt(gamenr));
      return;
    }
    // This is the back arrow that paintGame draws at the bottom of the left box.
    if ((x < 126) && (y > 111) && (y < 134)) {
      selectmode = true;
      return;
    }
    if (y < 134) {
      // With npr 10 and three columns of 108 pixels, a click at x 250, y 40 gives column 1, row 2
      // and name 12.
      int row = (x - 126) / ((BREITE - 126) / nrows);
      yp = (y - 14) / 12;
      int name = yp + row * npr;
      if (name >= namen.length) return;
      selName[name] = !selName[name];
      // Rebuilds the input line as /mtell followed by every selected name, keeping any text after
      // the first " - "; for example, selected names a and b with input "/mtell a - hi" give
      // "/mtell a b - hi". If nothing is selected and no text remains, the line is cleared.
      String inp = "";
      for (int i = 0; i < selName.length; i++)
        if (selName[i]) inp += " " + namen[i];
      String su = Client.input.getText();
      int so = su.indexOf(" - ");
      if (so > -1)
        su = su.substring(so + 3);
      else
        su = "";
      inp = "/mtell" + inp + " - " + su;
      if (inp.equals("/mtell - ")) inp = "";
      Client.input.setText(inp);
      Client.input.select(inp.length(), inp.length());
      repaint();
      return;
    }
    // Stores the press point and the thumb offset at that moment for mouseDragged.
    if (x >= 437) {
      dragy = y;
      dragofs = ofs;
      return;
    }
    // 134 is the top of the list (14 for the header plus 120 for the upper area), and startpos
    // shifts the row to the scrolled line; only the text before the first space of that line is
    // sent.
    yp = (y - 14 - 16 - 81 - 23) / 12 + startpos;
    if (yp >= orte.length) return;
    master.sendString("/game " + (orte[yp].substring(0, orte[yp].indexOf(" ")).trim()));
  }

  /**
   * The header toggles are tested first, against the box positions stored by the last paint; each
   * box covers 8 by 8 pixels ending at its baseline y. A click on the header bar that misses every
   * box is dropped.
   */
  public void mousePressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    e.consume();
    dragy = -1;
    x -= 3;
    if ((x >= spvx) && (x <= spvx + 8) && (y >= spvy - 8) && (y <= spvy)) {
      spv = !spv;
      master.sendString("/spv game all switch");
      repaint();
      return;
    }
    if ((x >= spvcx) && (x <= spvcx + 8) && (y >= spvcy - 8) && (y <= spvcy)) {
      spvchannel = !spvchannel;
      if (spvchannel)
        master.sendString("/channel " + SPV);
      else
        master.sendString("/leave " + SPV);
      repaint();
      return;
    }
    if ((x >= spvgx) && (x <= spvgx + 8) && (y >= spvgy - 8) && (y <= spvgy)) {
      gameyell = !gameyell;
      master.sendString("/spv gameyell all switch");
      repaint();
      return;
    }
    if (y <= 14) return; // Leiste
    if (selectmode)
      mouseDownSelect(x, y);
    else
      mouseDownGame(x, y);
  }

  /**
   * The thumb offset dragofs + dy is scaled from pixels to a first line: with 30 places, opr 14
   * and a 76-pixel thumb, dragging 46 pixels from offset 0 gives 46 * 16 / 92 = 8. The result is
   * clamped to 0 through orte.length - opr.
   */
  public void mouseDragged(MouseEvent e) {
    int dy;
    if (orte.length <= opr) return;
    // Only a press that landed on the thumb, measured from 134, starts a drag.
    if ((dragy - 134 < dragofs) || (dragy - 134 > dragofs + length)) return;
    dy = e.getY() - dragy;
    startpos = (dragofs + dy) * (orte.length - opr) / (168 - length);
    if (startpos < 0) startpos = 0;
    if (startpos > orte.length - opr) startpos = orte.length - opr;
    repaint();
  }

  /**
   * Shows every top-level entry (no '/') and every entry one level deeper than an open path whose
   * text it contains. With open holding "A", "A/B" is shown, but "A/B/C" appears only once "A/B"
   * is open too. The order follows games.
   */
  public Vector getOpen(String[] games) {
    Vector<String> all = new Vector<String>();
    boolean drin;
    StringTokenizer stOpen, stKey;

    int i = 0, j;
    while (i < games.length) {
      drin = false;
      stKey = new StringTokenizer(games[i], "/");
      if (stKey.countTokens() == 1) {
        drin = true;
      }
      for (j = 0; j < open.size(); j++) {
        stOpen = new StringTokenizer((String) open.elementAt(j), "/");
        if (stKey.countTokens() == stOpen.countTokens() + 1) {
          if (games[i].indexOf((String) open.elementAt(j)) != -1) {
            drin = true;
          }
        }
      }
      if (drin) {
        all.addElement(games[i]);
      }
      i++;
    }
    return all;
  }

  /**
   * Each list arrives as the first element of dat.v. A new game list resets both flag arrays to
   * false and rebuilds the tree, and a new name list clears all name selections. The codes
   * carrying a game name set or clear that game's red or green flag, and the Boolean codes set the
   * three header flags. Unknown codes return without repainting.
   */
  public void getData(int typ, Data dat) {
    int i;
    switch (typ) {
      case 10005:
        spiele = (String[]) dat.v.elementAt(0);
        dispTree = getOpen(spiele);
        spvcheck = new boolean[spiele.length];
        gycheck = new boolean[spiele.length];
        loadImages();
        break;
      case 10006:
        namen = (String[]) dat.v.elementAt(0);
        selName = new boolean[namen.length];
        break;
      case 10007:
        orte = (String[]) dat.v.elementAt(0);
        break;
      case 10008:
        String welchen = (String) dat.v.elementAt(0);
        for (i = 0; i < spiele.length; i++)
          if (spiele[i].equals(welchen)) spvcheck[i] = false;
        break;
      case 10009:
        String which = (String) dat.v.elementAt(0);
        for (i = 0; i < spiele.length; i++)
          if (spiele[i].equals(which)) spvcheck[i] = true;
        break;
      case 10010:
        welchen = (String) dat.v.elementAt(0);
        for (i = 0; i < spiele.length; i++)
          if (spiele[i].equals(welchen)) gycheck[i] = false;
        break;
      case 10011:
        which = (String) dat.v.elementAt(0);
        for (i = 0; i < spiele.length; i++)
          if (spiele[i].equals(which)) gycheck[i] = true;
        break;
      case 10012:
        spv = ((Boolean) dat.v.elementAt(0)).booleanValue();
        break;
      case 10013:
        gameyell = ((Boolean) dat.v.elementAt(0)).booleanValue();
        break;
      case 10014:
        spvchannel = ((Boolean) dat.v.elementAt(0)).booleanValue();
        break;
      default:
        return;
    }
    repaint();
  }

  /**
   * Draws an 8 by 8 box whose bottom edge is at y, filled with c when on. The fill is darkened
   * twice when bright is false, so a game's box looks dim while the matching header toggle is off.
   * The outline uses the restored current colour.
   */
  private void setBox(Graphics g, int x, int y, boolean on, boolean bright, Color c) {
    if (on) {
      Color savec = g.getColor();
      if (!bright) c = c.darker().darker();
      g.setColor(c);
      g.fillRect(x, y - 8, 8, 8);
      g.setColor(savec);
    }
    g.drawRect(x, y - 8, 8, 8);
  }

  /**
   * Matches by equality; if the name is not found, the row number itself is returned.
   */
  private int fullIndex(int vis) {
    Object key = dispTree.elementAt(vis);
    for (int i = 0; i < spiele.length; i++)
      if (spiele[i].equals(key)) return i;
    return vis;
  }

  /**
   * 30 entries give (30 - 1) / 24 + 1 = 2 columns of 225 pixels; each column is clipped to its
   * width minus 4, so long labels do not run into the next one.
   */
  public void paintSelect(Graphics g, int x, int y) {
    if (dispTree == null) return;
    Rectangle orgclip = g.getClipBounds();
    String label;
    int indent;
    y += 14;
    gpr = 24;
    rows = (dispTree.size() - 1) / gpr + 1;
    if (rows <= 0) rows = 1;
    for (int i = 1; i < rows; i++)
      g.drawLine(x + i * (BREITE / rows) - 2,
          y,
          x + i * (BREITE / rows) - 2,
          y + HOEHE - 14);

    for (int j = 0; j < rows; j++) {
      g.setClip(x + j * (BREITE / rows), y, BREITE / rows - 4, HOEHE - 14);
      for (int i = 0; i < gpr; i++) {
        if (j * gpr + i < dispTree.size()) {
          int full = fullIndex(j * gpr + i);
          setBox(g,
              j * (BREITE / rows) + x + 2,
              y + i * 12 + 12 - 3,
              spvcheck[full],
              spv,
              Color.red);
          setBox(g,
              j * (BREITE / rows) + x + 14,
              y + i * 12 + 12 - 3,
              gycheck[full],
              gameyell,
              Color.green.darker());
          label = (String) dispTree.elementAt(j * gpr + i);
          // Einrueckung nach Tiefe im Baum
          indent = 12 * (new StringTokenizer(label, "/").countTokens());
          // Only the last path segment is drawn, after an indent of 12 pixels per segment, e.g. 24
          // for "A/B".
          label = label.substring(label.lastIndexOf('/') + 1);
          g.drawString(label, j * (BREITE / rows) + x + 26 + indent, y + i * 12 + 12 - 3);
        }
      }
      g.setClip(orgclip);
    }
  }

  public void paintGame(Graphics g, int x, int y) {
    int i;
    Rectangle orgclip = g.getClipBounds();
    y += 14;
    g.setClip(x, y, 126, 12);
    int full = fullIndex(gamenr);
    setBox(g, x + 2, y + 11, spvcheck[full], spv, Color.red);
    setBox(g, x + 14, y + 11, gycheck[full], gameyell, Color.green.darker());
    g.drawString((String) dispTree.elementAt(gamenr), x + 26, y + 11);
    g.setClip(orgclip);
    if (imagesLoaded)
      if (manImg[gamenr] != null) g.drawImage(manImg[gamenr], x, y + 16, null);
    int ny = 120;
    g.drawLine(x + 126, y, x + 126, y + ny);
    g.drawLine(x, y, x, y + ny);
    g.drawLine(x, y + 16, x + 126, y + 16);
    g.drawLine(x, y + 16 + 81, x + 126, y + 16 + 81);
    g.drawLine(x, y + ny, x + BREITE, y + ny);
    g.drawImage(pfeil, x + 1, y + 1 + ny - 23, null);

    // 10 names fit in 120 pixels; the 324 pixels right of the left box are split evenly among the
    // columns.
    npr = ny / 12;
    nrows = (namen.length - 1) / npr + 1;
    if (nrows <= 0) nrows = 1;
    for (i = 1; i < nrows; i++)
      g.drawLine(x + 126 + i * ((BREITE - 126) / nrows) - 2,
          y,
          x + 126 + i * ((BREITE - 126) / nrows) - 2,
          y + ny);
    for (int j = 0; j < nrows; j++) {
      g.setClip(x + 126 + j * ((BREITE - 126) / nrows),
          y,
          ((BREITE - 126) / nrows) - 4,
          ny);
      for (i = 0; i < npr; i++) {
        if (j * npr + i < namen.length) {
          if (selName[j * npr + i])
            g.setColor(Color.gray.brighter());
          else
            g.setColor(Color.white);
          g.drawString(namen[j * npr + i], 126 + j * ((BREITE - 126) / nrows) + x + 2,
              y + i * 12 + 9);
        }
      }
      g.setClip(orgclip);
    }

    // The list takes the remaining 168 pixels, giving opr 14; the scrollbar is drawn at x 437,
    // where mouseDownGame starts a drag.
    int oy = HOEHE - ny - 14;
    for (i = y + ny + 11; i <= y + HOEHE - 14 - 6; i += 2)
      g.drawImage(master.to.toolImg[11], x + BREITE - 12 - 1, i, null);
    g.drawImage(master.to.toolImg[10], x + BREITE - 12 - 1, y + ny + 1, null);
    g.drawImage(master.to.toolImg[12], x + BREITE - 12 - 1, y + HOEHE - 14 - 6,
        null);

    opr = oy / 12;
    oy -= 4;
    // The thumb gets the visible share of the 164-pixel track: with 30 places, length is 14 * 164
    // / 30 = 76, and startpos 8 puts it at 8 * 88 / 16 = 44. When all places fit, it fills the
    // track.
    length = orte.length <= opr ? oy : (opr * oy / orte.length);
    ofs = orte.length <= opr ? 0 : (startpos * (oy - length) / (orte.length - opr));
    for (i = y + ny + 13 + ofs; i < y + ny + 1 + ofs + length - 6; i += 2)
      g.drawImage(master.to.toolImg[7], x + BREITE - 10 - 1, i, null);
    g.drawImage(master.to.toolImg[6], x + BREITE - 10 - 1, y + ny + 3 + ofs,
        null);
    g.drawImage(master.to.toolImg[8], x + BREITE - 10 - 1,
        y + ny + 1 + ofs + length - 6, null);

    g.setClip(x, y + ny + 1, BREITE - 11 - 4, HOEHE - ny - 14);
    g.setColor(Color.white);
    for (i = startpos; i < startpos + opr; i++)
      if (i < orte.length) g.drawString(orte[i], x + 4, y + ny + (i - startpos) * 12 + 10);
  }

  /**
   * Records the header box positions for mousePressed; the middle label is centred and the right
   * one aligned to the edge, so the positions depend on the font.
   */
  protected void paintComponent(Graphics g) {
    Rectangle orgclip = g.getClipBounds();
    g.setClip(0, 0, BREITE, HOEHE);
    g.setFont(getFont());
    g.setColor(Color.cyan.darker().darker());
    g.fillRect(0, 0, BREITE, 12);
    g.setColor(Color.white);
    spvx = 4;
    spvy = 10;
    setBox(g, spvx, spvy, spv, true, Color.red);
    g.drawString(localStrings[0], spvx + 12, spvy);

    spvcx = BREITE / 2 - g.getFontMetrics().stringWidth(localStrings[1]) / 2 - 6; // -6 für Quadrat
    spvcy = 10;
    setBox(g, spvcx, spvcy, spvchannel, true, Color.blue);
    g.drawString(localStrings[1], spvcx + 12, spvcy);

    spvgx = BREITE - g.getFontMetrics().stringWidth(localStrings[2]) - 16;
    spvgy = 10;
    setBox(g, spvgx, spvgy, gameyell, true, Color.green.darker());
    g.drawString(localStrings[2], spvgx + 12, spvgy);

    g.drawLine(0, 12, BREITE, 12);
    if (selectmode)
      paintSelect(g, 0, 0);
    else
      paintGame(g, 0, 0);

    g.setClip(orgclip);
  }
}
