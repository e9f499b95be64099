/*
 * Shows a storage room: the player's own store, optionally a target store, and a row of
 * per-resource amounts that can be sent between them. getData fills the store arrays, the capacity
 * level and the list of places from server messages, and each one triggers a repaint. The mouse
 * handlers change the shared button states, the direction, the selected place and the rsTransfer
 * amounts, and paintOffScreen reads that same state. Outgoing actions go through master.makeData
 * and sendDataObject: 10030 transfers, 10031 changes place, 10032 raises the level. When the level
 * arrives as -100 the room is drawn closed, with only a message.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class LagerRoomDisplay extends CityBaseDisplay
{

	private static final long serialVersionUID = -970782834231503870L;

public LagerRoomDisplay() {
    // Each row is {x, y, state} for the button image with the same index. State 0 is idle, 1 is
    // hovered and 2 is pressed, as set by the mouse handlers and read by drawButton.
    buts = new int[][] {
    { 160, 210, 0 }, { 275, 210, 0 }, { 180, 285, 0 }, { 318, 210, 0 },
    { 40, 210, 0 }, { 76, 210, 0 } };
    where = -1;
    whY = -1;
  }

  /**
   * Button geometry and state, indexed in parallel with the button images: 0 left, 1 right, 2
   * level, 3 move, 4 zero, 5 all.
   */
  int[][] buts;
  Image button[] = new Image[6];
  Image bau;
  Image ret;
  Image arrow;
  int ausbau;
  int stufen;
  Color braun = new Color(0x6d491e);
  /**
   * Place entries as strings whose text before the first space is the id sent to the server; the
   * rest is the shown name.
   */
  Vector lager;
  /**
   * Index into lager; wraps around in both directions and resets to 0 whenever a new list arrives.
   */
  int placeSel = 0;
  int storeTTyp = 0;
  int rsTStore[];
  /**
   * Target store limits from message 5002; while rsTStore is null, the target display and the
   * arrows are not drawn.
   */
  int rsTLimit[];
  /**
   * Storage level shown as "Lagerstufe"; the value -100 marks the room as closed.
   */
  int kapazitaet = 0;
  boolean closed = true;
  /**
   * Amounts to transfer, one per resource column, eight columns; kept at zero or above by every
   * handler that changes them.
   */
  int rsTransfer[] = new int[8];
  int transferDir = 1;

  public void construct(Client m) {
    super.construct(m);
    // The parameter is read as a base-16 RGB value, so "6d491e" gives the same colour as the
    // default.
    if (master.med.getParameter("StoreFontCol") != null)
      braun =
          new Color(Integer.parseInt(master.med
              .getParameter("StoreFontCol").trim(), 16));
  }

  Color shadow = new Color(0, 0, 0);
  Color high = new Color(128, 128, 128);

  public void init() {
    // Standalone mode uses half-transparent shadow and highlight colours, and drawButton then
    // fills the highlight instead of outlining it. They are set before super.init() runs.
    if (Client.standAlone) {
      shadow = new Color(0, 0, 0, 128);
      high = new Color(128, 128, 128, 64);
    }
    super.init();
  }

  protected boolean localInit() {
    super.localInit();
    try {
      bau = getImageLocal("bg.jpg");
      ret = getImageLocal("ret.jpg");
      arrow = getImageLocal("arrow.gif");
      // Background, return image and all six buttons share tracker ID 27. checkID(27, true) starts
      // loading them and waitForID blocks until all are done. Only the background is removed from
      // the tracker afterwards.
      Client.mediaTracker.addImage(bau, 27);
      Client.mediaTracker.addImage(ret, 27);
      button[0] = getImageLocal("left.gif");
      button[1] = getImageLocal("right.gif");
      button[2] = getImage2Local("bauPics", "stufe.gif");
      button[3] = getImageLocal("move.gif");
      button[4] = getImageLocal("zero.gif");
      button[5] = getImageLocal("all.gif");
      Client.mediaTracker.addImage(button[0], 27);
      Client.mediaTracker.addImage(button[1], 27);
      Client.mediaTracker.addImage(button[2], 27);
      Client.mediaTracker.addImage(button[3], 27);
      Client.mediaTracker.addImage(button[4], 27);
      Client.mediaTracker.addImage(button[5], 27);
      Client.mediaTracker.checkID(27, true);
      Client.mediaTracker.waitForID(27);
      Client.mediaTracker.removeImage(bau);
    }
    catch (Exception e) {
    }
    // Any exception during loading is swallowed, and the method reports success either way.
    return true;
  }

  public void start() {
    // Each start resets the direction to "in", the selected place and all transfer amounts.
    transferDir = 1;
    placeSel = 0;
    for (int i = 0;
        i < rsTransfer.length;
        i++)
      rsTransfer[i] = 0;
    super.start();
  }

  public void destroy() {
  }

  public void mouseDown(int x, int y) {
    System.out.println("Entering mouseDown:" + x + "," + y);
    // A click in the 50x50 top-left corner sends the level-increase request.
    if ((x > 0) && (y > 0) && (x < 50) && (y < 50)) {
      System.out.println("Sending Stufenausbau");
      sendIncrease();
    }
    super.mouseDown(x, y);
  }

  /**
   * Message 10030 carries the place id, the amounts array itself and the direction as an Integer.
   */
  public void sendTransfer(String toId, int[] what, int dir) {
    Data dat = master.makeData(10030);
    dat.v.addElement(toId);
    dat.v.addElement(what);
    dat.v.addElement(new Integer(dir)); // 1 rein,0 raus
    master.sendDataObject(dat);
  }

  public void sendIncrease() {
    Data dat = master.makeData(10032);
    master.sendDataObject(dat);
  }

  public void getData(int typ, Data dat) {
    switch (typ) {
    case 0:
      setRoomName((String) dat.v.elementAt(0));
      break;
    case 5002:
      rsTStore = (int[]) dat.v.elementAt(0);
      rsTLimit = (int[]) dat.v.elementAt(1);
      storeTTyp = ((Integer) dat.v.elementAt(2)).intValue();
      System.out.println("lagerTarg: " + storeTTyp);
      repaint();
      break;
    case 5004:
      kapazitaet = ((Integer) dat.v.elementAt(0)).intValue();
      // Only the exact value -100 closes the room; every other level, including 0, opens it.
      if (kapazitaet == -100)
        closed = true;
      else
        closed = false;
      repaint();
      break;
    case 5101:
      lager = (Vector) dat.v.elementAt(0);
      placeSel = 0;
      repaint();
      break;
    case 5601:
      rsStore = (int[]) dat.v.elementAt(0);
      rsLimit = (int[]) dat.v.elementAt(1);
      storeTyp = ((Integer) dat.v.elementAt(2)).intValue();
      repaint();
      break;
    }
  }

  public void mouseReleased(MouseEvent e) {
    int x = master.convert(e.getX());
    int y = master.convert(e.getY());
    where = -1;
    for (int i = 0;
        i < buts.length;
        i++) {
      if (buts[i][2] == 2) {
        buts[i][2] = 1; // korrigiere gedrückt-anzeige
        repaint();
      }
      if (overButton(x, y, button[i], i)) {
        if (i == 0) // links
        {
          placeSel--;
          // Stepping left from index 0 wraps to the last entry.
          if (placeSel < 0)
            placeSel = lager.size() - 1;
          Data dat = master.makeData(10031); // geh zum gewünschten Ort
          String w = (String) lager.elementAt(placeSel);
          w = w + " ";
          // The space appended above makes indexOf succeed for entries without a space; "12
          // Nordlager" gives "12", and "12" also gives "12".
          dat.v.addElement(w.substring(0, w.indexOf(' ')));
          master.sendDataObject(dat);
        }
        if (i == 1) // rechts
        {
          placeSel++;
          if (placeSel >= lager.size())
            placeSel = 0;
          Data dat = master.makeData(10031); // geh zum gewünschten Ort
          String w = (String) lager.elementAt(placeSel);
          w = w + " ";
          dat.v.addElement(w.substring(0, w.indexOf(' ')));
          master.sendDataObject(dat);
        }
        if (i == 2)
          // +kapaz.vergrößern
          sendIncrease();
        if (i == 3) { // schicke was von wo wohin
          String w = (String) lager.elementAt(placeSel);
          w = w + " ";
          sendTransfer(w.substring(0, w.indexOf(' ')), rsTransfer, transferDir);
          repaint();
        }
        if (i == 4) { // alles 0 setzen;
          for (int j = 0;
              j < rsTransfer.length;
              j++)
            rsTransfer[j] = 0;
        }
        // "All" copies the source amounts: the own store when sending out (0), the target store
        // when taking in. It only acts for "in" once the target store is known.
        if ((i == 5) && ((transferDir == 0) || (rsTStore != null))) // alles max setzen
          for (int j = 0;
              j < rsTransfer.length;
              j++)
            rsTransfer[j] = (transferDir == 0) ? rsStore[j] : rsTStore[j];
      }
    }
  }

  int where, whY;

  public void mouseDragged(MouseEvent e) {
    int y = master.convert(e.getY());
    if (where > -1) {
      // Dragging up makes d negative and raises the amount. From whY 120 to y 115, d is -5 and the
      // amount grows by 5, or by 50 with the meta key. Only the lower bound of zero is enforced
      // here.
      int d = (y - whY) * (e.isMetaDown() ? 10 : 1);
      rsTransfer[where] -= d;
      if (rsTransfer[where] < 0)
        rsTransfer[where] = 0;
      whY = y;
      repaint();
    }
  }

  public void mousePressed(MouseEvent e) {
    int x = master.convert(e.getX());
    int y = master.convert(e.getY());
    int inc = 1;
    // Steps: shift with meta gives 1000, shift gives 100, meta alone gives 10, no modifier gives
    // 1.
    if (e.isShiftDown())
      if (e.isMetaDown())
        inc = 1000;
      else
        inc = 100;
    else if (e.isMetaDown())
      inc = 10;
    for (int i = 0;
        i < 8;
        i++) {
      // Arrow hit boxes for column i span x from 48+50i to 58+50i, exclusive; for i = 2 that is
      // 149 to 157. The up half is at y 106 to 114 and the down half at y 133 to 141.
      if ((x > 30 + 50 * i + 18) && (x < 40 + 50 * i + 18) && (y > 105)
          && (y < 115)) { // hoch
        rsTransfer[i] += inc;
        // Raising is capped at the source store amount for the current direction, so clicks beyond
        // it leave the amount at the cap.
        if (rsTransfer[i] > ((transferDir == 0) ? rsStore[i] : rsTStore[i]))
          rsTransfer[i] = (transferDir == 0) ? rsStore[i] : rsTStore[i];
        repaint();
      }
      if ((x > 30 + 50 * i + 18) && (x < 40 + 50 * i + 18) && (y > 132)
          && (y < 142)) { // runter
        rsTransfer[i] -= inc;
        if (rsTransfer[i] < 0)
          rsTransfer[i] = 0;
        repaint();
      }
    }
    // The band at y 51 to 89 selects "in" (1), and the band at y 151 to 189 selects "out" (0).
    if ((y > 50) && (y < 90)) {
      transferDir = 1;
      repaint();
    }
    if ((y > 150) && (y < 190)) {
      transferDir = 0;
      repaint();
    }
    for (int i = 0;
        i < buts.length;
        i++) {
      if (overButton(x, y, button[i], i) && (buts[i][2] != 2)) {
        buts[i][2] = 2; // gedrückt-anzeige
        repaint();
      }
    }
    if ((y < 140) && (y > 110)) {
      where = (x - 30) / 50;
      if (where >= rsTransfer.length || where < 0)
        where = -1;
      whY = y;
    }
    // Calls the base mouseDown directly, so this class's top-left level check does not run on a
    // press.
    super.mouseDown(x, y);
  }

  public void mouseMoved(MouseEvent e) {
    int x = master.convert(e.getX());
    int y = master.convert(e.getY());
    for (int i = 0;
        i < buts.length;
        i++) {
      if (overButton(x, y, button[i], i)) {
        if (buts[i][2] != 1) {
          buts[i][2] = 1;
          repaint();
        }
      }
      else {
        if (buts[i][2] != 0) {
          buts[i][2] = 0;
          repaint();
        }
      }
    }
  }

  /**
   * Strict bounds from the image size; getWidth and getHeight return -1 while an image's size is
   * unknown, which makes every hit test fail.
   */
  public boolean overButton(int x, int y, Image img, int nr) {
    if ((x > buts[nr][0])
        && (y > buts[nr][1])
        && (x < buts[nr][0] + img.getWidth(null))
        && (y < buts[nr][1] + img.getHeight(null)))
      return true;
    else
      return false;
  }

  public void drawButton(Graphics g, Image img, int nr) {
    // Idle and hovered buttons get a 3-pixel offset shadow; a pressed button loses it and looks
    // pushed in.
    if (buts[nr][2] < 2)
      drawShadow(g, buts[nr][0] + 3, buts[nr][1] + 3, img.getWidth(null) - 3,
          img.getHeight(null) - 3);
    g.drawImage(img, buts[nr][0], buts[nr][1], null);
    if (buts[nr][2] > 0) {
      g.setColor(high);
      if (Client.standAlone)
        g.fillRect(buts[nr][0], buts[nr][1], img.getWidth(null), img
            .getHeight(null));
      else
        g.drawRect(buts[nr][0], buts[nr][1], img.getWidth(null), img
            .getHeight(null));
    }
  }

  public void drawRSDisplay(Graphics g, int y, int typ, int[] limit, int[] store) {
    int sumRS = 0;
    // Weighted total over the first seven resources: index 5 counts three times, index 6 five
    // times, and index 7 is left out. Seven ones with store[5] = 2 give 5 + 6 + 5 = 16.
    for (int i = 0;
        i < 7;
        i++)
      sumRS += store[i] * ((i == 5) ? 3 : ((i == 6) ? 5 : 1));
    g.setFont(smallFont);
    // typ selects how limits are shown: 2 shows limit[0]/sum once at the left, 1 shows every
    // column's limit, 3 shows columns 0 and 7 with the sum after column 0, and 4 shows only column
    // 7 with the sum.
    if (typ == 2)
      drawBorderdString(g, Color.white, Color.black,
          new StringBuffer().append(limit[0]).append("/").append(sumRS)
              .toString(), 35, 30 + y);
    for (int i = 0;
        i < 8;
        i++) {
      g.setFont(smallFont);
      int len =
          g.getFontMetrics().stringWidth(new StringBuffer().append(limit[i])
              .toString());
      // Limits are right-aligned to the column edge at 30+50(i+1), using the width of the limit
      // number alone.
      if (typ == 1)
        drawBorderdString(g, Color.white, Color.black, new StringBuffer()
            .append(limit[i]).toString(), 30 + 50 * (i + 1) - len, 30 + y);
      if ((typ == 3) && ((i == 0) || (i == 7)))
        drawBorderdString(g, Color.white, Color.black, new StringBuffer()
            .append(limit[i]).append(
                (i == 0) ? ("/" + sumRS) : "").toString(), 30 + 50 * (i + 1)
            - len, 30 + y);
      if ((typ == 4) && (i == 7)) // stufenlimit in letzter Spalte
        drawBorderdString(g, Color.white, Color.black, new StringBuffer()
            .append(limit[i]).append("/").append(sumRS).toString(), 30
            + 50 * (i + 1) - len, 30 + y);
      g.setFont(roomFont);
      drawBorderdString(g, braun, Color.black, new StringBuffer().append(
          store[i]).toString(), 35 + 50 * i, 30 + y + 30);
    }
  }

  protected boolean paintOffScreen(Graphics osg) {
    super.paintOffScreen(osg);
    osg.drawImage(bau, 30, 30, null);
    // When closed, only the background and the notice are drawn; buttons, stores and the place
    // name are skipped.
    if (!closed) {
      osg.setFont(roomFont);

      drawBorderdString(osg, textCol, Color.black, new StringBuffer(
          "Aktuelles Lager: ").append(roomName).toString(), 36, 45);
      if (transferDir == 1)
        osg.drawImage(ret, 115, 50, null);

      osg.setColor(braun);
      // The own store is drawn at offset 30 and the target store at 130, with the arrow row and
      // transfer amounts at y 105 to 130 between them.
      drawRSDisplay(osg, 30, storeTyp, rsLimit, rsStore);
      if (rsTStore != null) {
        drawRSDisplay(osg, 130, storeTTyp, rsTLimit, rsTStore);
        for (int i = 0;
            i < 8;
            i++) {
          // pfeile für transfer der ress.
          osg.drawImage(arrow, 30 + 50 * i + 18, 105, null);
          // jetzt noch die zahlen daneben
          drawBorderdString(osg, braun.brighter(), Color.black,
              new StringBuffer().append(rsTransfer[i]).toString(), 30
                  + 50
                  * i
                  + 25
                  - osg
                      .getFontMetrics().stringWidth(
                          new StringBuffer().append(rsTransfer[i]).toString())
                  / 2, 130);

        }

      }
      String w = (String) lager.elementAt(placeSel);
      // A space is appended only when the entry has none, so "7" gives id "7" and an empty name.
      w = w + ((w.indexOf(' ') > -1) ? "" : " ");
      String st = w.substring(0, w.indexOf(' '));
      String name = w.substring(w.indexOf(' ') + 1);
      osg.setFont(roomFont);
      // The id is centred around x = 233 and drawn below the name.
      drawBorderdString(osg, braun, Color.black, st, 233
          - osg.getFontMetrics().stringWidth(st) / 2, 230);
      osg.setFont(smallFont);
      drawBorderdString(osg, braun, Color.black, name, 233
          - osg.getFontMetrics().stringWidth(name) / 2, 205);
      st = new StringBuffer("Lagerstufe: ").append(kapazitaet).toString();
      osg.setFont(roomFont);
      drawBorderdString(osg, braun, Color.black, st, 232
          - osg.getFontMetrics().stringWidth(st) / 2, 280);
      // Buttons are drawn last so their shadows and highlights lie over the displays.
      for (int i = 0;
          i < button.length;
          i++)
        drawButton(osg, button[i], i);
      return true;
    }
    else {
      osg.setFont(roomFont);
      drawBorderdString(osg, textCol, Color.black, "Lagerzutritt versperrt.",
          36, 45);
      return true;
    }
  }

}
