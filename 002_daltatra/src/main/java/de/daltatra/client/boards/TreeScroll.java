/*
 * Shows a column of game tiles above a draggable bar and, below the bar, a collapsible tree list
 * with its own scrollbar, and turns mouse events into scrolling, expanding and game selection.
 * setTree pulls each plain entry out of the top level and out of the children of top-level nodes
 * into gameTops, queues their types in the manager's load list, and leaves the rest as the tree.
 * paint places tiles until they would reach the bar and replaces the rest by a button that opens
 * an overlay, then runs calcTreePart and paintTreePart over the rows the select array makes
 * visible. The mouse methods read layout state that paint leaves behind (weitere, missingCount,
 * myHeight, allWeitereRect), so paint must run before their hits mean anything, and glt must be
 * set before setTree or paint.
 */
package de.daltatra.client.boards;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The tree is assumed to be shaped like this: each element is either a String leaf or a Vector
 * whose element 0 is the node's String and whose element 1 is its child Vector, and the text drawn
 * for an entry is what precedes its first '='.
 */
class TreeScroll {

  // Referenz auf Manager
  Manager2Board glt;

  /**
   * Bounds of the tree list; its y is also the bar position, which mouseDrag moves and paint
   * clamps, and its height minus 16 is the scrollbar track.
   */
  Rectangle listerPlace; // Das Listerplatzierungsrechteck

  int rahmenHeight;

  /**
   * Pixel offset of the tree content; row n is drawn and hit-tested at listerPlace.y - scrollOff +
   * n*16.
   */
  int scrollOff;

  int biggest = 300;

  Vector tree = new Vector(); // Der Baum

  /**
   * Open or selected entry per depth, compared with equals against the full entry string; an empty
   * string means nothing is chosen at that depth, and only five depths exist.
   */
  String[] select = { "DaltaTra=//BSW", "", "", "", "" }; // Tiefenselektionen max 5 Tiefen

  /**
   * Per depth, whether the entry last painted at that depth was the final one in its list;
   * paintTreePart uses it to leave out the vertical guides of finished branches.
   */
  boolean[] tiefenEnd = new boolean[5];

  /**
   * Row index of the last clicked entry, numbered as in clickTreePart.
   */
  int lastSel = -1; // Position der letzten Selektion

  public TreeScroll(Rectangle r) {
    // The caller's Rectangle object is kept, not copied, so moving the bar to 236 also changes it
    // for the caller.
    listerPlace = r;
    listerPlace.y = 236;
  }

  int topOff = 0;

  public int maxWidth = 0;

  public int maxHeight = 0;

  /**
   * Taken from the graphics context in paint; calcTreePart and calcFullTree measure labels with
   * it.
   */
  FontMetrics fm = null;

  /**
   * Widest row of the whole tree regardless of expansion; calcFullTree only ever raises it.
   */
  int extremeWidth = 0;

  boolean openList = true; // Auf/Zu Standard OFFEN

  //----------------------------------------------------------------
  // Setzen eines verlinkten Baumes
  public void setTree(Vector tree) {
    // The given Vector is kept and edited in place, because plain entries are removed from it
    // while they are collected.
    this.tree = tree;

    // Top der Spiele finden
    Vector tb = new Vector();
    // Walks backwards so that removeElementAt in topGame does not shift entries not yet visited;
    // the children of top-level nodes are collected first and the top-level leaves after them,
    // each group in reverse order.
    for (int i = tree.size() - 1; i >= 0; i--) {
      Object o = tree.elementAt(i);
      if (o instanceof Vector) {
        Vector treeSub = (Vector) ((Vector) o).elementAt(1);
        for (int j = treeSub.size() - 1; j >= 0; j--) {
          topGame(tb, treeSub, j);
        }
      }
    }
    for (int i = tree.size() - 1; i >= 0; i--) {
      if (!(tree.elementAt(i) instanceof Vector)) {
        topGame(tb, tree, i);
      }
    }

    // Top Tabelle füllen
    gameTops = new String[tb.size()][2];
    // Each collected row has at least four '|' fields; column 0 gets what follows the first '=' of
    // field 0 (the whole field if there is none), and column 1 gets field 3.
    for (int i = 0; i < tb.size(); i++) {
      String[] tbw = (String[]) tb.elementAt(i);
      gameTops[i][0] = tbw[0].substring(tbw[0].indexOf('=') + 1); // Name
      gameTops[i][1] = tbw[3]; // Typ

      // Queues one load request per tile as "-index,type", e.g. "-0,abc" for the first tile; paint
      // draws a tile only once spielImageName holds an image for its type.
      glt.toLoad.addElement("-" + i + "," + tbw[3]);
    }
  }

  /**
   * If entry j is not a Vector, moves it from treeSub into tb as a String array split at '|'; node
   * Vectors stay where they are.
   */
  private void topGame(Vector tb, Vector treeSub, int j) {
    if (!(treeSub.elementAt(j) instanceof Vector)) {
      System.err.println("Removing " + treeSub.elementAt(j));
      String row = (String) treeSub.elementAt(j);

      // A row without '|' takes its type from the text after the last '-' of its last '/' segment,
      // repeated three times so that field 3 exists: "x=//a/b-k" becomes "x=//a/b-k|k|k|k".
      if (row.indexOf('|') == -1) { // einfache Zeile ...
        String row2 = row.substring(row.lastIndexOf('/') + 1); // Name holen
        String typ = row2.substring(row2.lastIndexOf('-') + 1); // Typ holen
        row = row + "|" + typ + "|" + typ + "|" + typ;
      }

      // split drops trailing empty strings, so a row that already has '|' needs a non-empty fourth
      // field for setTree's tbw[3].
      tb.addElement(row.split("\\|"));
      treeSub.removeElementAt(j);
    }
  }

  String[][] gameTops = new String[0][2]; // top's namen und typen

  /**
   * Bounds of the button for tiles that do not fit; paint rebuilds it each time and leaves it null
   * when every tile fits.
   */
  Rectangle weitere = null; // weitere Vorschläge

  boolean weitereOver = false;

  /**
   * Top of that button, used as the vertical anchor of the overlay.
   */
  int weiterY = 0;

  /**
   * Number of trailing gameTops entries that did not fit in the column; these are the ones the
   * overlay shows.
   */
  int missingCount = 0;

  //----------------------------------------------------------------
  // Malen der Struktur 
  public void paint(Graphics backG, int x, int y, int h) {
    // Width of the tile column; tiles are centred in it.
    final int w = listerPlace.width - 16; // Breite 

    // Hintergrund
    backG.drawImage(glt.treeImg[11], x - 16, y, w + 16, h, null);

    // balkY is the top of the bar: 18 above the bottom while the list is closed, 18 above
    // listerPlace.y while it is open, and listerPlace.y is first pulled up to h - 18 so the bar
    // stays inside the height.
    int balkY = h - 18;

    if (listerPlace.y > h - 18) {
      listerPlace.y = h - 18;
    }
    if (openList) {
      balkY = listerPlace.y - 18;
    }
    backG.setClip(x, y, listerPlace.width - 16, balkY); // anpassen

    // Kept for mouseMove, for mouseDown and for the drag limit in mouseDrag.
    myHeight = h; // Höhe merken

    final int realHeight = listerPlace.height;

    // maxHeight still comes from the previous paint, because calcTreePart runs further down.
    rahmenHeight = maxHeight;

    final int scrollBereich = realHeight - 16;
    int scrollSize = 0;
    int scrPos = 0;

    // Scrollen 
    if (rahmenHeight > 0 && realHeight > 4) {
      // Thumb size and position scale the track by track/content: a height of 216 (track 200),
      // maxHeight 400 and scrollOff 100 give a thumb 100 long at 50, and a thumb that would
      // overrun the track resets scrolling to the top.
      scrollSize = (scrollBereich * scrollBereich / rahmenHeight);
      scrPos = (scrollOff * scrollBereich / rahmenHeight);

      if (scrPos + scrollSize > scrollBereich) {
        scrPos = 0;
        scrollOff = 0;
      }
    }

    // SpieleTOP's malen
    backG.setColor(Color.black);

    // ro grows by 70 per tile, so the top of tile i is y + 6 + 70*i.
    int ro = 70;
    weitere = null;
    // Anzahl Top da ...
    missingCount = 0;

    // Punkte Startwerte leeren im Groessenanzeiger
    glt.helps[0][0] = 0; // reset 1.
    glt.helps[1][0] = 0; // reset 2.

    for (int i = 0; i < gameTops.length; i++) {

      final int iW = 108;

      // A tile is placed only if 70 pixels below its top still end above the bar; the first tile
      // that fails ends the loop.
      if (y + ro - 64 + 70 < balkY) { // Platz genug ?
        if (i == 0) {
          glt.helps[0][0] = 1;
          glt.helps[0][1] = listerPlace.width / 2;
          glt.helps[0][2] = y + ro - 64 + 32;
        }
        if (i == 1) {
          glt.helps[1][0] = 1;
          glt.helps[1][1] = listerPlace.width / 2;
          glt.helps[1][2] = y + ro - 64 + 32;
        }

        // A tile whose image has not loaded yet is not drawn but still takes its slot, so
        // positions and the y/70 index in mouseMove stay aligned.
        if (glt.spielImageName.get(gameTops[i][1]) != null) {

          int buX = w / 2 - iW / 2;
          int buY = y + ro - 64;

          // The hovered tile is drawn 2 pixels lower over a shorter shadow, so it looks pressed.
          if (overGameTop == i) { // "Über"-Effekt
            buY += 2;
            glt.drawShadow(backG, buX, buY + 1, 108, 64);
          } else {
            glt.drawShadow(backG, buX, buY + 3, 108, 64);
          }

          backG.drawImage((Image) glt.spielImageName.get(gameTops[i][1]), buX, buY, null);
          backG.drawImage(glt.treeImg[20], buX, buY, 108, 42, null);

          if (overGameTop == i) { // "Über"-Effekt
            backG.drawImage(glt.treeImg[20], buX, buY, 108, 42, null);
          }

          backG.setColor(new Color(255, 255, 255, 128));
          backG.drawRect(buX + 1, buY + 1, 105, 61);
          backG.setColor(Color.black);
          backG.drawRect(buX, buY, 107, 63);
        }

        ro += 70;
      } else {
        // Button für die restlichen Spiele

        int buY = y + ro - 60;
        // The button sits 4 pixels below the top of the failed slot, but never closer than 24
        // pixels to the bar.
        if (buY + 24 > balkY) {
          buY = balkY - 24;
        }
        weiterY = buY;

        final int leO = 24, wiO = 68; // Abstand rechts, Breite

        // Right-aligned, 24 pixels in from the edge of the list, 68 wide and 17 high.
        weitere = new Rectangle(listerPlace.width - leO - wiO, buY, wiO, 17);

        backG.drawImage(glt.treeImg[9], listerPlace.width - leO - wiO, buY, wiO, 17, null);

        if (weitereOver) {
          backG.setColor(new Color(255, 255, 255, 128));
          backG.fillRoundRect(listerPlace.width - leO - wiO, buY - 1, wiO, 18, 6, 6);
        }

        backG.setColor(Color.black);
        backG.drawRoundRect(listerPlace.width - leO - wiO, buY - 1, wiO, 18, 6, 6);
        backG.setColor(Color.white);

        backG.setClip(listerPlace.width - leO - wiO, buY, wiO, 16);
        backG.drawString(glt.localStrings[4], listerPlace.width - leO - wiO + 4, buY + 16 - 3);

        // Counts this tile and every later one as hidden, e.g. 7 tops with room for 4 give 3.
        missingCount = gameTops.length - i;

        break;
      }

    }

    // Laden / Weiter Button
    glt.helps[4][0] = 1; // Weiter auch machbar
    // helps row 4 marks the centre of the bar.
    glt.helps[4][1] = listerPlace.width / 2;
    glt.helps[4][2] = balkY + 8;

    backG.setClip(null);

    {
      // Bar across the list width; its label is clipped short of the icon at width - 34, which
      // shows whether the list is open or closed.
      int buY = balkY;
      backG.drawImage(glt.treeImg[9], x, buY, listerPlace.width - 16, 17, null);
      backG.setColor(Color.black);
      backG.drawRoundRect(x + 2, buY - 1, listerPlace.width - 19, 18, 6, 6);

      backG.setColor(Color.white);
      backG.setClip(x, buY, listerPlace.width - 34, 16);
      backG.drawString(glt.localStrings[5], x + 4, buY + 16 - 3);
      backG.setClip(null);

      if (openList) {
        backG.drawImage(glt.treeImg[29], listerPlace.width - 34, buY + 2, null);
      } else {
        backG.drawImage(glt.treeImg[28], listerPlace.width - 34, buY + 2, null);
      }
    }

    // Scrollbalken rendern 
    if (openList) {

      // The scrollbar appears only when the content is taller than the list; it sits in the
      // rightmost 8 pixels, with end caps above and below the track.
      if (realHeight < maxHeight) {

        int lpHeight = listerPlace.height - 16;
        int lpY = listerPlace.y + 8;

        glt.drawVBar(backG, glt.treeImg[13], x + listerPlace.x + listerPlace.width - 8, y + lpY, lpHeight, x + listerPlace.x + listerPlace.width - 8, 1 + y + lpY +
            scrPos, scrollSize);

        backG.drawImage(glt.treeImg[18], x + listerPlace.x + listerPlace.width - 8, lpY - 7, null);
        backG.drawImage(glt.treeImg[19], x + listerPlace.x + listerPlace.width - 8, lpY + lpHeight, null);
      }

      backG.clipRect(x + listerPlace.x, y + listerPlace.y, listerPlace.width - 8, realHeight);

      fm = backG.getFontMetrics();

      // maxWidth restarts at 100 and calcTreePart only widens it; calcTreePart also refreshes
      // maxHeight for the scrollbar of the next paint.
      maxWidth = 100;
      calcTreePart(tree, 0, 0);

      paintTreePart(backG, tree, 0, 0);
    }

    // Hier an den Weitere-Vorschlägen orientieren
    if (allWeitereOpen) {
      // Overlay for the hidden tiles, laid out in cells 112 wide and 68 high inside a 10-pixel
      // margin.
      backG.setClip(null);
      backG.setColor(new Color(255, 255, 255, 128));

      final int tw = glt.getWidth() - listerPlace.x - 60; // TAB-Weite ohne dem eigenem Bereich
      // aw is how many cells fit beside the list; by default all hidden tiles go into one row.
      final int aw = (tw) / (112); // Anzahl Vorschläge in die Einzelsparte
      int rwc = Math.max(1, missingCount);

      // When there are more tiles than aw, this tries column counts from aw down to 3 and keeps
      // the one that leaves the fewest empty cells, the larger count winning ties; 10 hidden tiles
      // with aw 6 give 5 columns (6 leave 2 empty, 5 leave none). With aw of 2 or less no count is
      // tried and the single row stays.
      if (aw < missingCount) { // da sind weniger, Reihen bestimmen ...
        int rw = 1;
        int wb = 200;
        for (int i = aw; i > 2; i--) {
          int leer = 0;

          if (missingCount % i == 0) { // Ohne Rest
            leer = 0;
          } else {
            leer = i - (missingCount % i); // Anzahl der leeren Felder ...
          }

          if (leer < wb) {
            wb = leer;
            rw = i;
            rwc = rw;
          }
        }
      }

      // Size comes from the columns and the rounded-up rows: 5 columns and 2 rows give 580 by 156.
      final int wi = rwc * 112 + 20, hi = (missingCount / rwc + (missingCount % rwc == 0 ? 0 : 1)) * 68 + 20;
      // Anchored near the button, then pushed up so it ends 10 above the component bottom, and
      // down so it starts at 4 or lower.
      allWeitereRect = new Rectangle(listerPlace.x + 40, weiterY - 20, wi, hi);

      if (allWeitereRect.y + hi > glt.getHeight() - 10) {
        allWeitereRect.y = glt.getHeight() - 10 - hi;
      }
      if (allWeitereRect.y < 4) {
        allWeitereRect.y = 4;
      }

      backG.fillRoundRect(allWeitereRect.x, allWeitereRect.y, wi, hi, 20, 20);
      backG.setColor(Color.black);
      backG.drawRoundRect(allWeitereRect.x, allWeitereRect.y, wi, hi, 20, 20);

      // Spiele antragen
      for (int p = 0; p < missingCount; p++) {
        backG.setColor(Color.black);

        final int buX = allWeitereRect.x + 10 + (p % rwc) * 112;
        int buY = allWeitereRect.y + 10 + (p / rwc) * 68;
        // Overlay cell p shows tile p plus the number of tiles already shown, so the first cell
        // continues where the column stopped.
        final int i = p + gameTops.length - missingCount;

        if (overGameTop == i) { // "Über"-Effekt
          buY += 2;
          glt.drawShadow(backG, buX, buY + 1, 108, 64);
        } else {
          glt.drawShadow(backG, buX, buY + 3, 108, 64);
        }

        backG.drawImage((Image) glt.spielImageName.get(gameTops[i][1]), buX, buY, null);
        backG.drawImage(glt.treeImg[20], buX, buY, 108, 42, null);

        if (overGameTop == i) {
          // "Über"-Effekt
          backG.drawImage(glt.treeImg[20], buX, buY, 108, 42, null);
        }

        backG.setColor(new Color(255, 255, 255, 128));
        backG.drawRect(buX + 1, buY + 1, 105, 61);
        backG.setColor(Color.black);
        backG.drawRect(buX, buY, 107, 63);
      }
    }

  }

  /**
   * Measures every row of the whole tree, expanded or not, into extremeWidth: label width plus 16
   * per depth plus 32.
   */
  public void calcFullTree(Vector v, int zeile, int tiefe) {
    for (Enumeration e = v.elements(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof Vector) {
        String o0 = (String) ((Vector) o).elementAt(0);
        Vector o1 = (Vector) ((Vector) o).elementAt(1);

        int le = fm.stringWidth(o0.substring(0, o0.indexOf('='))) + tiefe * 16 + 32;
        if (le > extremeWidth) {
          extremeWidth = le;
        }

        zeile++;
        calcFullTree(o1, zeile, tiefe + 1);
      }
      if (o instanceof String) {
        int le = fm.stringWidth(((String) o).substring(0, ((String) o).indexOf('='))) + tiefe * 16 + 32;
        if (le > extremeWidth) {
          extremeWidth = le;
        }

        zeile++;
      }
    }
  }

  /**
   * Counts the visible rows from zeile and returns the count after this list: a node is one row
   * and adds its children only while select holds it at its depth, and maxWidth rises to the
   * widest label plus 16 per depth, with 16 more for nodes, which carry an icon.
   */
  public int calcTreePart(Vector v, int zeile, int tiefe) {
    for (Enumeration e = v.elements(); e.hasMoreElements();) {
      Object o = e.nextElement();
      if (o instanceof Vector) {
        String o0 = (String) ((Vector) o).elementAt(0);
        Vector o1 = (Vector) ((Vector) o).elementAt(1);

        int le = fm.stringWidth(o0.substring(0, o0.indexOf('='))) + tiefe * 16 + 16;
        if (le > maxWidth) {
          maxWidth = le;
        }

        zeile++;
        if (select[tiefe].equals(o0)) {
          zeile = calcTreePart(o1, zeile, tiefe + 1);
        }
      }
      if (o instanceof String) {
        int le = fm.stringWidth(((String) o).substring(0, ((String) o).indexOf('='))) + tiefe * 16;
        if (le > maxWidth) {
          maxWidth = le;
        }

        zeile++;
      }
    }

    // Nested calls write maxHeight too, but the outermost call writes last, so after
    // calcTreePart(tree, 0, 0) it equals visible rows times 16; 25 rows give 400.
    maxHeight = zeile * 16;
    return zeile;
  }

  public int clickTreePart(Vector v, int zeile, int tiefe, int my) {
    // Numbers rows as calcTreePart does, so row zeile covers the 16 pixels from this y plus
    // 16*zeile.
    int y = listerPlace.y - scrollOff;

    for (Enumeration e = v.elements(); e.hasMoreElements();) {
      Object o = e.nextElement();

      if (o instanceof Vector) {
        String o0 = (String) ((Vector) o).elementAt(0);
        Vector o1 = (Vector) ((Vector) o).elementAt(1);

        if ((my >= y + zeile * 16) && (my < y + zeile * 16 + 16)) // Zeile ?
        {
          // A click on a node toggles it at its depth; closing it passes the empty string to
          // treeSelect.
          if (select[tiefe].equals(o0)) { // klappe ein
            select[tiefe] = "";
          } else { // klappe auf
            select[tiefe] = o0;
          }

          // Deeper selections are cleared, so only the path through the clicked entry stays open.
          for (int i = tiefe + 1; i < select.length; i++) {
            select[i] = ""; // leeren
          }

          if (glt != null) {
            glt.treeSelect(select[tiefe]); // setzen ...
          }
          lastSel = zeile;
        }

        zeile++;
        // The open test comes after the click handling, so a node just opened has its children
        // numbered in this same pass; they follow the clicked row and cannot match again.
        if (select[tiefe].equals(o0)) {
          zeile = clickTreePart(o1, zeile, tiefe + 1, my);
        }
      }

      if (o instanceof String) {
        String o0 = (String) o;

        if ((my >= y + zeile * 16) && (my < y + zeile * 16 + 16)) // Zeile ?
        {
          // A leaf becomes the selection at its depth, and nothing below it opens.
          select[tiefe] = o0; // Endergebnis merken

          for (int i = tiefe + 1; i < select.length; i++) { // Tiefe darunter leeren
            select[i] = ""; // leeren
          }

          if (glt != null) {
            glt.treeSelect(select[tiefe]); // setzen ...
          }
          lastSel = zeile;
        }

        zeile++;
      }
    }

    return zeile;
  }

  public int paintTreePart(Graphics g, Vector v, int zeile, int tiefe) {
    final int x = listerPlace.x;
    // Draws rows in the same order and numbering as calcTreePart and returns the next free row.
    final int y = listerPlace.y - scrollOff;

    for (Enumeration e = v.elements(); e.hasMoreElements();) {
      Object o = e.nextElement();

      // Each ancestor depth whose entry still has later siblings gets a vertical guide in its
      // column.
      for (int sl = 0; sl < tiefe; sl++) // Verlaufslinien
      {
        if (!tiefenEnd[sl]) {
          g.drawImage(glt.treeImg[4], x + sl * 16, y + zeile * 16, null);
        }
      }

      // Set before any recursion, so the children see whether this entry ends its list.
      tiefenEnd[tiefe] = !e.hasMoreElements();

      if (o instanceof Vector) {
        String o0 = (String) ((Vector) o).elementAt(0);
        Vector o1 = (Vector) ((Vector) o).elementAt(1);
        boolean open = false;

        if (select[tiefe].equals(o0)) { // geöffnet ?
          open = true;
        }

        // Connector image 2 when siblings follow, image 3 for the last entry.
        if (e.hasMoreElements()) {
          g.drawImage(glt.treeImg[2], x + tiefe * 16, y + zeile * 16, null);
        } else {
          g.drawImage(glt.treeImg[3], x + tiefe * 16, y + zeile * 16, null);
        }
        // Node icon one column right of the connector, image 1 when open and 0 when closed; the
        // label follows 20 pixels further right.
        g.drawImage(glt.treeImg[open ? 1 : 0], x + (tiefe + 1) * 16, y + zeile * 16, null);

        String stu = o0;
        stu = stu.substring(0, stu.indexOf("="));

        // Highlight behind the label of the selected node: solid grey when glt.isSimple holds,
        // translucent white otherwise.
        if (o0.equals(select[tiefe])) { // Selektiert
          if (glt.isSimple) {
            g.setColor(new Color(100, 100, 100));
          } else {
            g.setColor(new Color(255, 255, 255, 80));
          }

          g.fillRect(x + 4 * 5 + (tiefe + 1) * 16, y + zeile * 16, g.getFontMetrics().stringWidth(stu), 16);
        }

        g.setColor(Color.black);
        g.drawString(stu, x + 4 * 5 + (tiefe + 1) * 16, y + zeile * 16 + 12);

        zeile++;

        if (select[tiefe].equals(o0)) { // geöffnet ?
          zeile = paintTreePart(g, o1, zeile, tiefe + 1);
        }
      }

      if (o instanceof String) {
        if (e.hasMoreElements()) {
          g.drawImage(glt.treeImg[2], x + tiefe * 16, y + zeile * 16, null);
        } else {
          g.drawImage(glt.treeImg[3], x + tiefe * 16, y + zeile * 16, null);
        }

        // Leaf labels start one column left of node labels because leaves have no icon; the
        // selected leaf gets layered translucent rounded boxes drawn over its text.
        String stu = (String) o;
        stu = stu.substring(0, stu.indexOf("="));
        g.setColor(new Color(40, 40, 40));
        g.drawString(stu, x + (4 * 5) + tiefe * 16, y + zeile * 16 + 13);

        if (((String) o).equals(select[tiefe])) {
          g.setColor(new Color(200, 200, 255, 60));
          g.fillRoundRect(x + (4 * 5) + tiefe * 16 - 2, y + zeile * 16 - 1, g.getFontMetrics().stringWidth(stu) + 3, 18, 6, 6);

          g.setColor(new Color(250, 250, 255, 60));
          g.fillRoundRect(x + (4 * 5) + tiefe * 16 - 2, y + zeile * 16 - 1, g.getFontMetrics().stringWidth(stu) + 3, 10, 6, 6);

          g.setColor(new Color(255, 255, 255, 128));
          g.drawRoundRect(x + (4 * 5) + tiefe * 16 - 2 + 1, y + zeile * 16 - 1 + 1, g.getFontMetrics().stringWidth(stu) + 3 - 2, 16, 6, 6);

          g.setColor(new Color(150, 150, 175, 128));
          g.drawRoundRect(x + (4 * 5) + tiefe * 16 - 2, y + zeile * 16 - 1, g.getFontMetrics().stringWidth(stu) + 3, 18, 6, 6);
        }

        zeile++;
      }
    }

    return zeile;
  }

  /**
   * Thumb drag state: top and bottom of the track, the pointer's distance from the top of the
   * thumb, and curScrolling set to -1 while no thumb is held.
   */
  int liScrollFrom = 0, liScrollTo = 0, liScrollGrabDelta = 0, curScrolling = -1;

  /**
   * True while the bar is dragged to move listerPlace.y.
   */
  boolean grabLister;

  //------------------------------------------------------------
  public void mouseUp(int x, int y) {
    // Ends both kinds of drag.
    curScrolling = -1;
    grabLister = false;
  }

  //------------------------------------------------------------
  public void mouseWheel(int inc) {
    // Adds the wheel step in pixels, then clamps.
    scrollOff += inc;
    correctScrollOff();
  }

  //------------------------------------------------------------
  int myHeight = 0;

  //------------------------------------------------------------
  public void mouseDrag(int x, int y) {
    if (grabLister) {
      // Keeps the bar between 24 and 20 pixels above the last painted height.
      listerPlace.y = y < 24 ? 24 : y > myHeight - 20 ? myHeight - 20 : y;
    } else if (curScrolling != -1) {

      rahmenHeight = maxHeight;
      final int lpHeight = listerPlace.height - 16;
      int scrollSize = (lpHeight * lpHeight / rahmenHeight);

      // Clamps the top of the thumb (y minus the grab offset) between the start of the track and
      // its end minus the thumb.
      if (y - liScrollGrabDelta <= liScrollFrom) {
        y = liScrollFrom + liScrollGrabDelta;
      }
      if (y - liScrollGrabDelta >= liScrollTo - scrollSize) {
        y = liScrollTo - scrollSize + liScrollGrabDelta;
      }

      if (y - liScrollGrabDelta >= liScrollFrom && y - liScrollGrabDelta <= liScrollTo - scrollSize) {

        y -= liScrollGrabDelta;

        // Maps the top of the thumb back to content: track 200, maxHeight 400, liScrollFrom 244, a
        // grab offset of 10 and y 304 give a thumb top of 294 and scrollOff 50*400/200 = 100.
        scrollOff = (y - liScrollFrom) * rahmenHeight / lpHeight;

      }
    }

  }

  //------------------------------------------------------------
  int overGameTop = -1;

  /**
   * Updates the hover state and repaints only when it changes; returns true while the pointer is
   * over the button, a tile or the overlay.
   */
  public boolean mouseMove(int x, int y) {

    // Bar top from the last painted height, with 14 here where paint uses 18.
    int balkY = myHeight - 14;
    if (openList) {
      balkY = listerPlace.y - 14;
    }

    if ((weitere != null)) {
      boolean altWei = weitereOver;

      weitereOver = false;
      // Hovering over the button clears any tile hover, so mouseDown opens the overlay instead.
      if (weitere.contains(x, y)) {
        weitereOver = true;
        overGameTop = -1;
      }

      if (weitereOver != altWei) {
        glt.repaint();
      }
    }

    if (!weitereOver) {
      int oOver = overGameTop;

      overGameTop = -1;

      if (allWeitereOpen && allWeitereRect.contains(x, y)) {
        // Welches Spiel ?
        final int tpw = allWeitereRect.width / 112;
        // Overlay cell is column x/112 plus row y/68 times the column count; the width is
        // columns*112 + 20, so tpw equals the column count, and the 20-pixel margin yields column
        // tpw, which is rejected.
        final int w = (x - allWeitereRect.x) / 112 + (y - allWeitereRect.y) / 68 * tpw;

        overGameTop = gameTops.length - missingCount + w;
        if ((x - allWeitereRect.x) / 112 >= tpw || overGameTop >= gameTops.length) {
          overGameTop = -1;
        }
      } else {
        final int w = listerPlace.width - 16;
        if (w <= 5) {
          return false;
        }

        final int wi = 108;

        // In the column the tile index is y/70, and only tiles actually shown, those below
        // gameTops.length - missingCount, count.
        if (x < listerPlace.width && y < gameTops.length * 70 && y < balkY && (x > w / 2 - wi / 2 && x < w / 2 + wi / 2)) {
          overGameTop = y / 70;
          if (overGameTop >= gameTops.length - missingCount) {
            overGameTop = -1;
          }
        }
      }

      if (overGameTop != oOver) {
        glt.repaint();
      }
    }

    return (weitereOver || overGameTop > -1 || (allWeitereOpen && allWeitereRect.contains(x, y)));
  }

  //------------------------------------------------------------
  boolean allWeitereOpen = false;

  /**
   * Overlay bounds, computed by paint while allWeitereOpen holds; mouseMove reads it only then.
   */
  Rectangle allWeitereRect = null;

  /**
   * Dispatches in order: button, hovered tile, bar, tree rows, then scrollbar and arrows, using
   * the hover state that mouseMove left behind.
   */
  public boolean mouseDown(int x, int y, boolean right) {
    boolean ret = false;

    if (weitereOver) { // Weitere Vorschläge öffnen
      allWeitereOpen = true;
      glt.repaint();
      return true;
    } else if (overGameTop > -1) {
      // Spiel wurde angeklickt ...

      glt.sendAction(gameTops[overGameTop][0]);
      // The tile's name goes to sendAction and is stored as selTree; clearing the hover makes a
      // second press do nothing until the pointer moves.
      glt.selTree = gameTops[overGameTop][0]; // Das Spiel
      overGameTop = -1;

      return true;
    } else {
      int balkY = myHeight - 14;
      if (openList) {
        balkY = listerPlace.y - 14;
      }
      // The bar rectangle starts 16 left of the pointer, so horizontally it only requires x <
      // listerPlace.width - 16, tested next; the left part starts a bar drag and the last 16
      // pixels toggle the list.
      Rectangle bar = new Rectangle(x - 16, balkY, listerPlace.width, 14);

      if (bar.contains(x, y) && x < listerPlace.width - 16) {

        if (x < listerPlace.width - 32) {
          grabLister = true;
        } else {
          openList = !openList;
        }
        return true;
      } else if (!right && x > listerPlace.x && x < listerPlace.x + listerPlace.width - 14 && y > listerPlace.y && y < listerPlace.y + listerPlace.height) {
        clickTreePart(tree, 0, 0, y);

        return true;
      } else {
        final int lpHeight = listerPlace.height - 16;
        int lpY = listerPlace.y + 8;
        // A right click that got this far is moved onto the scrollbar column, so only its height
        // decides.
        if (right) {
          x = listerPlace.x + listerPlace.width - 4;
        }

        if ((x < listerPlace.x + listerPlace.width) && x >= listerPlace.x + listerPlace.width - 8 && x <= listerPlace.x + listerPlace.width &&
            ((y > lpY && y < lpY + lpHeight))) {
          final int realHeight = listerPlace.height;
          rahmenHeight = maxHeight;
          final int scrollBereich = realHeight - 16;
          int scrollSize = 0;
          if (rahmenHeight > 0) {
            scrollSize = (scrollBereich * scrollBereich / rahmenHeight);
          }
          int scrPos = rahmenHeight > 0 ? (scrollOff * scrollBereich / rahmenHeight) : 0;

          // Pressing the thumb starts a drag that keeps the grab offset, so the thumb does not
          // jump.
          if (y >= lpY + scrPos && y <= lpY + scrPos + scrollSize) { // auf dem Balken
            curScrolling = 0;
            liScrollFrom = lpY;
            liScrollTo = lpY + lpHeight;
            liScrollGrabDelta = y - (lpY + scrPos);
          } else { // oberhalb / unterhalb des Balkens
            // Pressing the track centres the thumb on the pointer, clamps, then starts a drag from
            // there.
            scrollOff = (y - lpY - scrollSize / 2) * maxHeight / lpHeight;
            correctScrollOff();

            scrPos = maxHeight > 0 ? (scrollOff * lpHeight / maxHeight) : 0;

            curScrolling = 0;
            liScrollFrom = lpY;
            liScrollTo = lpY + lpHeight;
            liScrollGrabDelta = y - (lpY + scrPos);
          }
        } else {
          // Arrow areas as tall as the list is wide, directly above and below the track, each
          // scroll by 30 pixels.
          Rectangle uBut = new Rectangle(listerPlace.x, lpY - 8, listerPlace.width, listerPlace.width);
          Rectangle dBut = new Rectangle(listerPlace.x, lpY + lpHeight, listerPlace.width, listerPlace.width);

          if (uBut.contains(x, y)) {
            scrollOff -= 30;
          }
          if (dBut.contains(x, y)) {
            scrollOff += 30;
          }
          correctScrollOff();
        }
      }
    }

    // Only the scrollbar and arrow paths reach this point, and they return false.
    return ret;
  }

  /**
   * Clamps scrollOff so the thumb stays in the track: with track 200, maxHeight 400 and scrollOff
   * 300 the thumb would end at 250, so scrollOff drops to 400 - 100*400/200 = 200. Content shorter
   * than the track always ends at 0, negative offsets become 0, and with maxHeight 0 the offset is
   * left as it is.
   */
  public void correctScrollOff() {
    final int lpHeight = listerPlace.height - 16;
    int scrollSize = 0;
    if (maxHeight > 0) {
      scrollSize = (lpHeight * lpHeight / maxHeight);
    }
    int scrPos = maxHeight > 0 ? (scrollOff * lpHeight / maxHeight) : 0;

    if (scrPos + scrollSize > lpHeight) {
      scrPos = lpHeight - scrollSize;
      scrollOff = maxHeight - (scrollSize * maxHeight / lpHeight);
    }
    if (scrPos < 0) {
      scrPos = 0;
      scrollOff = 0;
    }
  }
}
