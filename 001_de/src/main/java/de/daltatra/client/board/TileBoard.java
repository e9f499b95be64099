/*
 * Shows a tile map of up to 100 by 100 fields with player figures and keeps it in step with server
 * messages. construct loads the map file and lays out the radar, status bar and chat, and init
 * then registers those tools with master. getData reads each message type, fills the static sprite
 * array and starts the thread whose run loop moves figures and repaints the changed areas every 50
 * ms. The mouse handlers turn screen pixels into fields through getCoor and the view offset mx/my,
 * then send move (105) or object-click (108) messages. The lock on this, held by getData,
 * setupSprites and the run loop's per-sprite block, keeps sprite changes from overlapping, and
 * gatheringData stops painting until the data is complete. In "simpleCOW" mode no terrain, radar
 * or status bar is built, and every message goes to baseRoom alone.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.RadarClickListener;
import de.daltatra.client.tool.AvatarTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.RadarTool;
import de.daltatra.client.tool.SettingsTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Basisklasse jeden Bibliothekraums, implementiert die Standard-Methoden und
 * die Laufzeitschleife.
 */
public class TileBoard extends Panel implements ClientPanel,
    Runnable, RadarClickListener {
  /**
   * Built anew on every init call; answering "JA" halts master and ends the JVM, and any other
   * button only hides it.
   */
  public DialogTool exitDialog;
  SettingsTool settingsTool;
  private static final long serialVersionUID = -9119328546761022179L;
  /**
   * Stays true until message 100 or 899 has been handled; while it is true paint returns early and
   * mouseMove clears the bubble. construct sets it again, and so does message 102 when the leaving
   * player is this client's own figure.
   */
  boolean gatheringData = true;

  // Farben der Figuren je Beruf
  static Color[] berufCol = { new Color(120, 240, 120, 128),
      new Color(240, 240, 100, 128), new Color(240, 240, 240, 128),
      new Color(180, 180, 180, 128), new Color(230, 180, 120, 128),
      new Color(255, 255, 255, 128) };
  Graphics allG;

  // Bilder für Avatare
  Image[] userChar, userHead, userOrden;
  // Karte wird von TerrainDrawer gemalt
  TerrainDrawer terrain;

  /**
   * Each arr entry is a packed int: bits 0-7 field x, 8-15 field y, 16-23 profession, bit 24 sex,
   * 26-27 chat status, 28-30 level. A value of -1 clears the slot. Both arrays are read for every
   * one of the 100 slots, so they need at least that many entries.
   */
  public synchronized void setupSprites(int[] arr, String[] namen) {
    for (int i = 0; i < sprite.length; i++) {
      if (arr[i] > -1) {
        sprite[i] = new Sprite();
        // Random jitter inside the field: x field 5 gives a pixel x between 320 and 383, so
        // figures on the same field do not overlap exactly.
        sprite[i].x = (arr[i] & 0xff) * 64 + (int) (Math.random() * 64);
        sprite[i].y = ((arr[i] >> 8) & 0xff) * 64 + (int) (Math.random() * 64);
        sprite[i].fx = arr[i] & 0xff;
        sprite[i].fy = (arr[i] >> 8) & 0xff;
        sprite[i].beruf = (arr[i] >> 16) & 0xff;
        sprite[i].sex = (arr[i] >> 24) & 1;
        sprite[i].stufe = (arr[i] >> 28) & 7;
        sprite[i].wc = 0;
        sprite[i].dir = 2;
        sprite[i].chatStatus = (arr[i] >> 26) & 3;
        sprite[i].dx = 0;
        sprite[i].dy = 0;
        sprite[i].color = berufCol[sprite[i].beruf];
        sprite[i].setName(namen[i]);
      } else {
        sprite[i] = null;
      }
    }
  }

  /**
   * Indexed by player number and static, so every TileBoard shares it; construct empties it, and
   * the run loop and getData both change it while holding the lock on this.
   */
  public static Sprite[] sprite = new Sprite[100];
  Thread thread;

  public boolean isSmallMan = false;

  /**
   * mx/my are the view's top-left corner in zoomed map pixels, dx/dy the last click and ich the
   * slot index of this client's own figure.
   */
  int mx = 0, my = 0, dx = 0, dy = 0, ich = 0;
  int myStufe = 0, myAusbau = 0, myRohstoffe = 0, myTier = 0, myMuenzen = 0;
  int[] myOrden = new int[4];
  String myName = "";
  /**
   * ceX/ceY anchor a drag in map pixels, and a non-zero ceX marks a drag as running.
   */
  int ceX = 0, ceY = 0, seX = -1, seY = -1;
  int[] offset = new int[2];
  boolean autoCenter = false;
  /**
   * Static, so the eleven status entries survive when a board is rebuilt; construct only creates
   * entries that are still null.
   */
  public static StatusTool[] personalInfo;
  public StatusBar statusBar;
  RadarTool radar;

  Client master;
  Graphics backG;
  public BaseRoomBoard baseRoom;

  /**
   * paintT holds how many milliseconds the last terrain paint took.
   */
  long globalt, paintT;
  long lastMove = 0;
  boolean visibleBubble = false;
  int mouseX, mouseY;
  boolean drag = false;
  TranslateObject language = new TranslateObject(this);

  public String t(String u) {
    return language.t(u);
  }

  public String getPath() {
    return "biblioPics";
  }

  @Override
  public String getName() {
    return "bibliothek";
  }

  /**
   * Reads dat.v in this layout: element 0 the board grid, 1 a Vector of int[]{x, y, type}, 2 a
   * Vector of action strings, 4 a byte grid of block values. The block loop copies a fixed 100 by
   * 100 area.
   */
  public void readMapData(Data dat, String[] bubble) {
    terrain.resetObjects();
    terrain.board = ((int[][]) dat.v.elementAt(0));
    byte[][] blockTmp = (byte[][]) dat.v.elementAt(4);
    for (int x = 0; x < 100; x++)
      for (int y = 0; y < 100; y++)
        terrain.block[x][y] = blockTmp[x][y] & 0xFF;
    Vector objs = (Vector) dat.v.elementAt(1);
    if (objs != null) {
      int count = 0;
      for (Enumeration e = objs.elements(); e.hasMoreElements();) {
        TerrainObject placed = null;
        int[] k = (int[]) e.nextElement();
        // Bit 16 of the type marks a house, whose own type is the low 16 bits. For example,
        // 0x10003 places house type 3.
        if (((k[2] >> 16) & 1) == 1) {
          placed = terrain.placeHouse(k[2] & 0xFFFF, k[0], k[1]);
        } else {
          placed = terrain.placeObject(k[2], k[0], k[1]);
        }
        // Numbers go only to objects that were actually placed and count up from 0, which is the
        // numbering getObjectFromNr uses below.
        if (placed != null) {
          placed.nr = count++;
        }
      }
    }
    Vector acts = (Vector) dat.v.elementAt(2);
    if (acts != null) {
      for (Enumeration e = acts.elements(); e.hasMoreElements();) {
        StringTokenizer st = new StringTokenizer((String) e.nextElement(), ":");
        // countTokens reports the tokens still left, so only entries of the form "nr:action" reach
        // the lookup below. A three-field entry has two fields parsed and then has one token left.
        if (st.countTokens() == 3) {
          // Koordinaten werden übersprungen
          Integer.parseInt(st.nextToken());
          Integer.parseInt(st.nextToken());
        }
        if (st.countTokens() == 2) {
          int objNr = Integer.parseInt(st.nextToken());
          TerrainObject tro = terrain.getObjectFromNr(objNr);
          String action = st.nextToken();
          // Each bubble line of the form "key=text" is checked; for every key equal to the action,
          // the object gets the translated text, so the last matching line wins.
          for (int i = 0; i < bubble.length; i++) {
            if (bubble[i].indexOf('=') > -1) {
              String left = bubble[i].substring(0, bubble[i].indexOf('='))
                  .trim();
              String right = bubble[i].substring(bubble[i].indexOf('=') + 1)
                  .trim();
              if (left.equals(action)) {
                tro.setBubble(t(right));
              }
            }
          }
        }
      }
    }
  }

  /**
   * The terrain area is the client size less 200 pixels in width and 140 in height. The map file
   * is loaded in every mode, but the terrain, status bar, radar and chat layout are set up only
   * outside "simpleCOW".
   */
  public void construct(Client master) {
    gatheringData = true;
    TerrainDrawer.SCREEN_WIDTH = master.topWidth - 200;
    TerrainDrawer.SCREEN_HEIGHT = master.topHeight - 140;
    if (master.clientMode.equals("simpleCOW"))
    {
      
    }
    else
    {
      terrain = new TerrainDrawer(isSmallMan);
      terrain.setImageStore();
      // The image store takes the terrain's zoom before setZoom runs.
      TerrainDrawer.images.zoom = terrain.zoom;
      terrain.setFeld(null, null);
      terrain.setZoom(terrain.zoom);
    }

    Data dat = ImageStore
        .getDataFile(getPath() + "/test.data");
    String[] bubTexte = new String[0];
    // If bubble.txt cannot be read, the array stays empty and no object gets a bubble text.
    try {
      bubTexte = ImageStore.getTxtFile(getPath() + "/bubble.txt");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (!master.clientMode.equals("simpleCOW"))
    {
      readMapData(dat, bubTexte);
    }
    
    this.master = master;
    // Figures from an earlier room are dropped; the slots fill again with message 100 or 101.
    for (int i = 0; i < sprite.length; i++) {
      sprite[i] = null;
    }
    // baseRoom is built in every mode, and getData forwards messages to it.
    baseRoom = new BaseRoomBoard();
    baseRoom.construct(master);
    baseRoom.init(getPath(), language);
    // Subclasses that implement PassOnListener get the base room's pass-on events.
    if (this instanceof PassOnListener) {
      baseRoom.setPassOnListener((PassOnListener) this);
    }
    chatX = master.topWidth == 1024 ? 114 : 0;
    AvatarTool ava = master.avatare;
    if (!master.clientMode.equals("simpleCOW"))
    {
      // Statusbar
    if (personalInfo == null) {
      // Created only once per JVM because the field is static; later boards reuse the same tools.
      personalInfo = new StatusTool[11];
    }
    statusBar = new StatusBar();
    statusBar.setActive(true);

    if (personalInfo[0] == null) {
      personalInfo[0] = new StatusTool("kleidstufe", 0,
          t("Kleidungsstufe"));
    }
    if (personalInfo[1] == null) {
      personalInfo[1] = new StatusTool("hausstufe", 0,
          t("Hausstufe"));
    }
    if (personalInfo[2] == null) {
      personalInfo[2] = new StatusTool("holz", 0, t("Holz"));
    }
    if (personalInfo[3] == null) {
      personalInfo[3] = new StatusTool("lehm", 0, t("Lehm"));
    }
    if (personalInfo[4] == null) {
      personalInfo[4] = new StatusTool("wolle", 0, t("Wolle"));
    }
    if (personalInfo[5] == null) {
      personalInfo[5] = new StatusTool("getreide", 0, t("Getreide"));
    }
    if (personalInfo[6] == null) {
      personalInfo[6] = new StatusTool("erz", 0, t("Erz"));
    }
    if (personalInfo[7] == null) {
      personalInfo[7] = new StatusTool("gold", 0, t("Gold"));
    }
    if (personalInfo[8] == null) {
      personalInfo[8] = new StatusTool("muenzen", 0, t("Münzen"));
    }
    if (personalInfo[9] == null) {
      personalInfo[9] = new StatusTool("calender", 0,
          t("verbliebene Tage der Periode"));
    }
    if (personalInfo[10] == null) {
      personalInfo[10] = new StatusTool("uhr", 0, t("Serverzeit (CET)"));
    }
    // Colours entries 2 to 6 (wood, clay, wool, grain, ore) by the static red flag; gold and the
    // other entries keep their colour.
    for (int i = 0; i < 5; i++) {
      personalInfo[2 + i].setColor(red ? Color.red : Color.black);
    }

    // The last two arguments place each entry: the resource and coin entries take positions 0 to 6
    // with 0, and the two level entries, the calendar and the clock take 0, 1, 3 and 5 with 1.
    statusBar.append(personalInfo[0], 0, 1);
    statusBar.append(personalInfo[1], 1, 1);

    statusBar.append(personalInfo[2], 0, 0);
    statusBar.append(personalInfo[3], 1, 0);
    statusBar.append(personalInfo[4], 2, 0);
    statusBar.append(personalInfo[5], 3, 0);
    statusBar.append(personalInfo[6], 4, 0);
    statusBar.append(personalInfo[7], 5, 0);
    statusBar.append(personalInfo[8], 6, 0);
    statusBar.append(personalInfo[9], 3, 1);
    statusBar.append(personalInfo[10], 5, 1);
    radar = new RadarTool();
    radar.setActive(true);
    // The radar sits in the bottom-left corner, and its width sets where the status bar and chat
    // begin.
    radar.setPlace(0, master.topHeight - radar.height);
    radar.addRadarClickListener(this);

    // The status bar is 52 pixels high along the bottom, between the radar and the avatar strip.
    statusBar
        .setPlace(radar.width, master.topHeight - 52, master.topWidth
            - ava.width - radar.width, 52);

    // The chat starts at topHeight-202 and is 150 high, so it ends at topHeight-52, exactly where
    // the status bar begins.
    master.chatTool.setPlace(radar.width, master.topHeight - 202,
        master.topWidth - ava.width - radar.width, 150);
    // When maximised, the chat spans the full width from topHeight-402 to topHeight-52.
    master.chatTool.setMaxPlace(0, master.topHeight - 402, master.topWidth,
        350);
    }
  }

  /**
   * Recomputes the layout after the client size changes. The shared background image is discarded
   * first, so the null check below always passes and a new image of the terrain size is created.
   */
  public void posit(Client master) {
    TerrainDrawer.backG = null;
    TerrainDrawer.bgImg = null;

    TerrainDrawer.SCREEN_WIDTH = master.topWidth - 200;
    TerrainDrawer.SCREEN_HEIGHT = master.topHeight - 140;

    if (TerrainDrawer.bgImg == null) {
      TerrainDrawer.bgImg = ImageStore.createImage(
          TerrainDrawer.SCREEN_WIDTH, TerrainDrawer.SCREEN_HEIGHT);
      TerrainDrawer.backG = TerrainDrawer.bgImg.getGraphics();
    }
    chatX = master.topWidth == 1024 ? 114 : 0;
    // radar and statusBar are null in "simpleCOW" mode. Both are created together in construct, so
    // the statusBar check also guards the use of radar.width.
    if (radar != null) {
      radar.setPlace(0, master.topHeight - radar.height);
    }

    AvatarTool ava = master.avatare;
    // The avatar strip keeps its width and takes the full client height.
    ava.setSize(ava.width, master.topHeight);
    if (statusBar != null) {
      statusBar
          .setPlace(radar.width, master.topHeight - 52, master.topWidth
              - ava.width - radar.width, 52);
      master.chatTool.setPlace(radar.width, master.topHeight - 202,
          master.topWidth - ava.width - radar.width, 150);
      master.chatTool.setMaxPlace(0, master.topHeight - 402,
          master.topWidth, 350);
    }
  }

  public void actionPerformed(ActionEvent e) {

  }

  int chatX = 0;
  public static boolean red;

  /**
   * Needs construct to have run first, because it uses master and, outside plain mode, the radar.
   * The string "simpleCOW" selects the plain layout without a map, radar or status bar.
   */
  public void init(String params) {
    boolean plain = params.equals("simpleCOW");
    posit(master);
    System.err.println("-- TILE BOARD: init");
    master.chatTool.setMinimized(false);
    master.chatTool.setMinimizable(false);
    // The chat cannot be minimised here; in plain mode it fills the bottom 140 pixels next to the
    // avatar strip.
    if (!plain)
      master.chatTool.setPlace(radar.width, master.topHeight - 202,
        master.topWidth - master.avatare.width - radar.width, 150);
    else
    master.chatTool.setPlace(0, master.topHeight - 140,
          master.topWidth - master.avatare.width, 140);
    // Every button is enabled first and then selectively disabled: avatar and tables always, zoom
    // in plain mode, exit when a browser is set, and trading in WirtshausBoard.
    master.buttonBar.enableAll();
    master.buttonBar.disable("avatar");
    master.buttonBar.disable("tabellen");
    if (plain)
    {
      master.buttonBar.disable("zoom");
      master.buttonBar.disable("zoom-m");
    }
    master.wirtshausButton.setBubbleText(t("Teleport zum Wirtshaus"));
    if (ImageStore.browser != null) {
      master.buttonBar.disable("exit");
    }
    if (this instanceof WirtshausBoard) {
      master.buttonBar.disable("handeln");
    }
    master.avatare.setActive(true);
    // Tools go into master.to in this order, and the chat is then brought to the front and given
    // focus last.
    master.to.addTool(master.buttonBar);
    if (!plain)
    master.to.addTool(radar);
    master.to.addTool(master.avatare);
    master.to.addTool(master.trto);
    master.to.addTool(master.abuseTool);
    if (!plain)
    master.to.addTool(statusBar);
    master.to.addTool(master.chatTool);
    master.chatTool.toFront();
    master.chatTool.requestFocus();


    // Exit-Dialog:
    exitDialog = new DialogTool(100, 100, 330, 60);
    exitDialog.setHeadLine(t("Catan Online Welt verlassen?"));
    exitDialog.addTextButton("JA", 200);
    exitDialog.addTextButton("NEIN", 250);
    exitDialog.construct(master);
    exitDialog.setActive(false);
    master.to.addTool(exitDialog);
    exitDialog.setDialogListener(new DialogListener() {
      public void dialogSelect(String bText) {
        if (bText.equals("JA")) {
          TileBoard.this.master.halt();
          System.exit(0);
        }
        exitDialog.setActive(false);
      }
    });

      // Keeps the field at the screen centre in view: the centre field is found, zoom below 380 is
      // reapplied unchanged, and the view is centred on that field again.
      if (!plain) {
      Point po = getCoor(TerrainDrawer.SCREEN_WIDTH / 2,
          TerrainDrawer.SCREEN_HEIGHT / 2, mx, my);
      int v = terrain.getZoom();
      if (v < 380) {
        terrain.setZoom(v);
      }
      centerOn(po.x, po.y);
      }

    initSettings();
  }

  /**
   * Turns on every settings heading except indexes 0, 1, 2, 4, 7 and 8, so COWPreferences.heads
   * needs at least nine entries. The tool starts hidden until settings() is called.
   */
  public void initSettings() {
    boolean[] active = new boolean[COWPreferences.heads.length];
    for (int i = 0; i < active.length; i++) {
      active[i] = true;
    }
    active[0] = false;
    active[4] = false;
    active[7] = false;
    active[1] = false;
    active[2] = false;
    active[8] = false;
    settingsTool = new SettingsTool(active);
    settingsTool.setActive(false);
    master.to.addTool(settingsTool);

  }

  /**
   * Shows the settings tool at pixel 40,40 and puts it in front.
   */
  public void settings() {
    settingsTool.x = 40;
    settingsTool.y = 40;
    settingsTool.setActive(true);
    settingsTool.validate();
    settingsTool.toFront();
  }

  /**
   * Zoom is in 256ths, so a 64-pixel field is drawn 64*zoom/256 wide. Each step adds 64 and
   * applies only while zoom is below 380, so 320 becomes 384 and then stops. The field at the
   * screen centre is taken before the change and centred again after it.
   */
  public void zoomIn() {
    Point po = getCoor(TerrainDrawer.SCREEN_WIDTH / 2,
        TerrainDrawer.SCREEN_HEIGHT / 2, mx, my);
    int v = terrain.getZoom();
    if (v < 380) {
      terrain.setZoom(v + 64);
    }
    centerOn(po.x, po.y);
  }

  /**
   * Steps down by 64 only while zoom is above 64, so 128 goes to 64 and no lower; the centre field
   * stays in place as in zoomIn.
   */
  public void zoomOut() {
    Point po = getCoor(TerrainDrawer.SCREEN_WIDTH / 2,
        TerrainDrawer.SCREEN_HEIGHT / 2, mx, my);
    int v = terrain.getZoom();
    if (v > 64) {
      terrain.setZoom(v - 64);
    }
    centerOn(po.x, po.y);
  }

  public void start() {
  }

  /**
   * Clearing thread ends run, because its loop continues only while this field still refers to the
   * running thread.
   */
  public void stop() {
    if (thread != null) {
      thread = null;
    }
  }

  /**
   * Each pass sleeps 50 ms, which gives about 20 frames per second, then advances animated objects
   * and figures. It works only on the areas that change, through master.repaint.
   */
  public void run() {

    long sleepTime = 0;
    int skipped = 0;
    while (thread == Thread.currentThread()) {
      boolean radarValidate = false;
      sleepTime = 50; // 50: 20fps 33:30 40:25 100:10

      try {
        Thread.sleep(sleepTime);
      } catch (Exception e) {
      }
      terrain.paint(0, 0, 10, 10);
      // Each animated object moves one frame ahead, and its screen box from objectInfo (size in 0
      // and 1, anchor offsets in 2 and 3) is repainted, scaled by zoom/256.
      for (int i = 0; i < terrain.animationObj.size(); i++) {
        TerrainObject toa = terrain.animationObj
            .elementAt(i);
        toa.animation++;
        master.repaint((toa.tmpX - TerrainDrawer.images.objectInfo[toa.typ][2]
            * terrain.zoom / 256), (toa.tmpY - TerrainDrawer.images.objectInfo[toa.typ][3]
            * terrain.zoom / 256), TerrainDrawer.images.objectInfo[toa.typ][0]
            * terrain.zoom / 256,
            TerrainDrawer.images.objectInfo[toa.typ][1]
                * terrain.zoom / 256);
      }
      skipped = 0;
      for (int i = 0; i < 100; i++) {
        // The lock is taken per slot, so getData can add or remove figures between slots but never
        // while one is being moved.
        synchronized (this) {
        if (sprite[i] != null) {
          int oldX = sprite[i].x, oldY = sprite[i].y, oldW = sprite[i].realnameWidth;

          // moveOn returns -1 while nothing special happens. Otherwise its value is sent to the
          // server for the own figure, and a value of 1 also removes the figure and repaints its
          // old place.
          int leaveFlag = sprite[i].moveOn();
          if (leaveFlag > -1) {
            if (i == ich) {
              sendLeave(sprite[i].fx, sprite[i].fy, leaveFlag);
            }
            if (leaveFlag == 1) {
              sprite[i] = null;
              Point po = terrain.getScreenCoor(
                  oldX - TerrainDrawer.figurImgW / 2, oldY
                      - TerrainDrawer.figurImgH);
              radarValidate = true;
              master.repaint(po.x, po.y, oldW,
                  TerrainDrawer.figurImgH);
              continue;
            }
          }

          // Pixel position divided by 64 gives the field: pixel 200 lies in field 3.
          int sx = sprite[i].x / 64, sy = sprite[i].y / 64;
          // With autoCenter on, the view follows the own figure at an offset of 300 pixels, and
          // the whole client is repainted.
          if (i == ich && autoCenter) { // auf eigene Figur zentrieren
            setMapPos(sprite[i].x - 300, sprite[i].y - 300);
            master.repaint(0, 0, 9000, 9000);
          }
          sprite[i].fx = sx;
          sprite[i].fy = sy;
          // For a figure that moved, the union of its old and new boxes is repainted. A box is at
          // least one figure wide and stretches 20 pixels above and below the figure image, so the
          // name and bubble get cleared too.
          if ((oldX != sprite[i].x) || (oldY != sprite[i].y)) {
            int br = sprite[i].realnameWidth;
            if (br < TerrainDrawer.figurImgW)
              br = TerrainDrawer.figurImgW;
            Rectangle poO = terrain.getScreenRect(oldX - br / 2,
                oldY - TerrainDrawer.figurImgH - 20, br,
                TerrainDrawer.figurImgH + 40);
            Rectangle teO = new Rectangle(oldX,
                oldY - TerrainDrawer.figurImgH - 20, br,
                TerrainDrawer.figurImgH + 40);
            Rectangle poN = terrain.getScreenRect(sprite[i].x - br
                / 2, sprite[i].y - TerrainDrawer.figurImgH - 20, br,
                TerrainDrawer.figurImgH + 40);
            Rectangle teN = new Rectangle(sprite[i].x,
                sprite[i].y - TerrainDrawer.figurImgH
                    - 20, br, TerrainDrawer.figurImgH + 40);
            Rectangle po2 = poO.union(poN);
            teO.union(teN);
            master.repaint(po2.x, po2.y, po2.width, po2.height);
            radarValidate = true;
          }

        }
        }
      }
      // The radar is redrawn at most once per pass, and only if some figure moved or left.
      if (radarValidate) {
        radar.validate();
        radarValidate = false;
      }
    }
  }

  /**
   * The map features are on in every client mode except "simpleCOW".
   */
  public boolean isTileEnabled() {
    return !master.clientMode.equals("simpleCOW");
  }

  /**
   * Data ist immer 'dat'. Diese Methode wird als eine Art Schalter benutzt:
   * abhängig vom typ werden bestimmte Daten ausgelesen.
   */
  public synchronized void getData(int typ, Data dat) {
    // In "simpleCOW" mode every message goes only to baseRoom. Otherwise the switch handles the
    // map and figure types first, and baseRoom gets the message afterwards. The method shares its
    // lock with the run loop's per-sprite block.
    if (!isTileEnabled()) {
      if (baseRoom != null) {
        baseRoom.getData(typ, dat);
      }
      return;
    }
    int c = 0, i = 0;
    switch (typ) {
    case 100: // Initialer Datentransfer
      // Only kind 1 (the own character) is read, but any kind starts the thread and clears
      // gatheringData.
      int art = ((Integer) dat.v.elementAt(c++)).intValue();

      if (art == 1) { // Auswahl der Art, momentan nur 1: mein char
        i = ((Integer) dat.v.elementAt(c++)).intValue();
        // Packs 4-bit fields: bits 0-3 level, 4-7 resources, 8-11 building level. For example,
        // 0x234 gives building 2, resources 3 and level 4.
        int myInfo = ((Integer) dat.v.elementAt(c++)).intValue();
        myAusbau = (myInfo >> 8) & 0xf;
        myRohstoffe = (myInfo >> 4) & 0xf;
        myStufe = myInfo & 0xf;
        // Holds four medals of 2 bits each: 0xE4 is binary 11100100, which gives medals 0, 1, 2
        // and 3.
        int myOrdenT = ((Integer) dat.v.elementAt(c++)).intValue();
        for (int o = 0; o < 4; o++) {
          myOrden[o] = (myOrdenT >> (o * 2)) & 3;
        }
        myTier = ((Integer) dat.v.elementAt(c++)).intValue();

        int[] personen = (int[]) dat.v.elementAt(c++);
        String[] personenNamen = (String[]) dat.v.elementAt(c++);
        // The sprites must be set up before ich is used, because centerOn reads sprite[ich], so
        // the own slot must hold a figure.
        setupSprites(personen, personenNamen);
        ich = i;
        radar.ich = ich;
        myName = personenNamen[ich];
        System.out.println("MyName: " + myName + " Ich:" + ich);
        centerOn(sprite[ich].fx, sprite[ich].fy);
        // rohs fills status entries 2 to 7 with six values; datetime[0] gives the days left and
        // datetime[1] the server time.
        int[] rohs = (int[]) dat.v.elementAt(c++);
        myMuenzen = ((Integer) dat.v.elementAt(c++)).intValue();
        int[] datetime = (int[]) dat.v.elementAt(c++);
        personalInfo[0].setValue(myStufe);
        personalInfo[1].setValue(myAusbau);
        for (int in = 0; in < 6; in++) {
          personalInfo[2 + in].setValue(rohs[in]);
        }
        personalInfo[8].setValue(myMuenzen);
        personalInfo[9].setValue(datetime[0]);
        personalInfo[10].setTime(datetime[1]);
        statusBar.validate();
      }
      // The animation thread is started only once; later messages find it already running.
      if (thread == null) {
        thread = new Thread(this);
        thread.start();
      }
      gatheringData = false;
      break;
    case 101: // neuer Charakter betritt den Raum
      i = ((Integer) dat.v.elementAt(0)).intValue();
      // This layout differs from setupSprites: bits 0-7 slot, 8-15 x, 16-23 y, 24-26 profession,
      // 28 sex, 29-30 level. For example, 0x01050A03 puts slot 3 at field 10,5 with profession 1.
      int xp = ((i >> 8) & 0xff), yp = ((i >> 16) & 0xff), beru = ((i >> 24) & 7), gesch = ((i >> 28) & 1), stufe = ((i >> 29) & 3);
      i = i & 0xff;
      String nam = (String) dat.v.elementAt(1);
      Sprite spr = new Sprite();
      spr.sex = gesch;
      spr.stufe = stufe;
      spr.wc = 0;
      spr.dir = 2;
      spr.chatStatus = 0;
      spr.fx = xp;
      spr.fy = yp;
      // ox/oy are set to half a field, 32 pixels.
      spr.ox = 32;
      spr.oy = 32;
      spr.x = xp * 64 + (int) (Math.random() * 64);
      spr.y = yp * 64 + (int) (Math.random() * 64);
      spr.dx = 0;
      spr.dy = 0;
      // Colors are taken from berufCol as in setupSprites. Repainting waits until the initial load
      // is done.
      if (beru >= 0 && beru < berufCol.length) {
        spr.color = berufCol[beru];
      } else {
        spr.color = Color.white;
      }
      spr.setName(nam);
      sprite[i] = spr;
      // repaint
      terrain.getScreenCoor(spr.x + spr.nameOff, spr.y
          - TerrainDrawer.figurImgH);
      // During the first load only the array is filled; the single full repaint comes with message
      // 100 or 899.
      if (!gatheringData) {
        terrain.fullPaint();
        master.repaint();
      }
      break;
    case 102: // Spieler verlässt den Raum
      // When the own figure leaves, gatheringData is set again, which stops painting and bubbles
      // until new room data arrives.
      i = ((Integer) dat.v.elementAt(0)).intValue();
      if (ich == i) {
        gatheringData = true;
      }
      // The figure's old area is painted and repainted before the slot is cleared; a full paint
      // follows in any case.
      if (sprite[i] != null) {
        int px = sprite[i].x + sprite[i].nameOff;
        int py = sprite[i].y;
        Point po2 = terrain
            .getScreenCoor(px, py - TerrainDrawer.figurImgH);
        terrain.paint(px, py - TerrainDrawer.figurImgH,
            sprite[i].nameWidth, TerrainDrawer.figurImgH);
        master.repaint(po2.x, po2.y, sprite[i].nameWidth,
            TerrainDrawer.figurImgH);
      }
      sprite[i] = null;
      terrain.fullPaint();
      master.repaint();
      break;
    case 103: // Chatstatus des Spielers ändert sich
      // The low byte is the slot and bits 8-9 the new status: 0x205 sets figure 5 to status 2. An
      // empty slot only triggers the repaint.
      i = ((Integer) dat.v.elementAt(0)).intValue();
      if (sprite[i & 0xff] != null)
        sprite[i & 0xff].chatStatus = ((i >> 8) & 3);
      master.repaint();
      break;
    case 105: // Spieler geht
      // Walking needs the animation loop, so the thread is started here as well if it is not yet
      // running.
      if (thread == null) {
        thread = new Thread(this);
        thread.start();
      }
      i = ((Integer) dat.v.elementAt(0)).intValue();
      int wer = i & 0xff, wx = ((i >> 8) & 0xff), wy = ((i >> 16) & 0xff);
      // A figure that is already leaving with flag 1 gets no new target.
      if (sprite[wer] != null && sprite[wer].leaveFlag != 1) {
        sprite[wer].setTarget(terrain, wx, wy);
      }
      break;
    case 109: // Spieler geht, mit Verlassen-Flag
      // Uses the same slot, x and y layout as 105, and bits 30-31 set the leave flag that moveOn
      // reports back through run.
      i = ((Integer) dat.v.elementAt(0)).intValue();
      int wer2 = i & 0xff, wx2 = ((i >> 8) & 0xff), wy2 = ((i >> 16) & 0xff);
      if (sprite[wer2] != null) {
        sprite[wer2].leaveFlag = (i >> 30) & 3;
        sprite[wer2].setTarget(terrain, wx2, wy2);
      }
      break;
    case 111: // Kartengröße
      // size holds the map's first field x and y, then its width and height in fields. The radar
      // scale is 100000 divided by the size, so a width of 50 gives 2000, and a width of 0 would
      // throw ArithmeticException.
      int[] size = (int[]) dat.v.elementAt(0);
      if (terrain != null) {
        terrain.rmx = -1000;
        terrain.rmy = -1000;
        TerrainDrawer.MAP_X = size[0];
        TerrainDrawer.MAP_Y = size[1];
        TerrainDrawer.MAP_WIDTH = size[2];
        TerrainDrawer.MAP_HEIGHT = size[3];
        terrain.fullPaint();
        radar.map = terrain.drawRadar();
        radar.faktorX = 100000 / TerrainDrawer.MAP_WIDTH;
        radar.faktorY = 100000 / TerrainDrawer.MAP_HEIGHT;
        radar.xOff = TerrainDrawer.MAP_X;
        radar.yOff = TerrainDrawer.MAP_Y;
        radar.validate();
      }
      break;
    case 899: // Daten vollständig, Karte zeichnen
      // Marks the end of the first transfer: drawing starts with one full paint.
      gatheringData = false;
      terrain.fullPaint();
      master.repaint();
      break;
    default:
      break;
    }
    if (baseRoom != null) {
      baseRoom.getData(typ, dat);
    }
  }

  /**
   * Packs the field as x + (y << 8): field 12,3 becomes 12 + 768 = 780, sent as message 109
   * together with the leave type.
   */
  public synchronized void sendLeave(int x, int y, int reachedTyp) {
    // Erreichtes Feld und Verlassen-Art senden
    Data dat = master.makeData(109);
    dat.v.addElement(new Integer(x + (y << 8)));
    dat.v.addElement(new Integer(reachedTyp));
    master.sendDataObject(dat);
  }

  /**
   * Sends the target field as message 105 in the same x + (y << 8) packing; the figure moves only
   * when the server answers with 105.
   */
  public synchronized void sendMove(int x, int y) {
    // Zielfeld für Bewegungsablauf senden
    Data dat = master.makeData(105);
    dat.v.addElement(new Integer(x + (y << 8)));
    master.sendDataObject(dat);
  }

  public void radarClick(int x, int y) {
    centerOn(x, y);
  }

  /**
   * When e.id is not 1, the press starts a drag and the anchor is the map pixel under the cursor.
   * ceX is only set above the bottom 90 pixels of master, while ceY is always set. When e.id is 1,
   * the press is handled as a click on the map area, which excludes the right 150 and bottom 100
   * pixels.
   */
  @Override
  public boolean mouseDown(Event e, int x, int y) {
    System.out.println("click TileBoard x " + x + " y " + y + "meta "
        + e.metaDown());
    if ((e.id != 1)) {
      offset[0] = mx;
      offset[1] = my;
      if (y < master.getHeight() - 90)
        ceX = (offset[0] + x);
      ceY = (offset[1] + y);
    }
    if (!(e.id != 1)) {
      dx = x;
      dy = y;
      if (x > 0 && x < master.topWidth - 150 && y > 0
          && y < master.topHeight - 100) { // MouseClick
        System.err.println("Hmm hier ein click!");
        // clickBoard returns -1 here, so a click on no object becomes a move request unless a
        // subclass reports a figure.
        int spNr = clickBoard(x, y);
        TerrainObject objClick = (TerrainObject) terrain
            .getObject(x, y);
        if (objClick != null) {
          Point po = getCoor(x, y, mx, my);
          // Object clicks are only sent for fields 1 to 99 in both directions.
          if (po.x > 0 && po.y > 0 && po.x < 100 && po.y < 100) {
            Data dat = master.makeData(108);
            dat.v.addElement(new Integer(objClick.nr));
            System.err.println("Das ist ein objClick" + objClick.nr);

            // For a residential house the click also sends a move to the clicked field and then
            // -1. For other houses it sends the field below the clicked one: field 10,20 becomes
            // 10 + (21 << 8) = 5386. Non-house objects send 0.
            if (objClick.art == TerrainObject.HOUSE) {
           if(objClick instanceof House && ((House)objClick).wohnHaus){
                getFeld(x, y, mx, my);
                dat.v.addElement(new Integer(-1));
              }  else {

              dat
                  .v
                  .addElement(new Integer(po.x + (((po.y + 1) << 8))));
              }
            } else {
              dat.v.addElement(new Integer(0));

            }
            master.sendDataObject(dat);
            return true;
          }
        }
        if (spNr > -1) {
          System.out.println("missing action ");
        } else {
          getFeld(x, y, mx, my);

        }
      }
    }
    return true;
  }

  /**
   * The mouse position is stored, and the bubble text of the object under the cursor is shown.
   * Objects without text leave the bubble as it was, and empty ground clears it.
   */
  @Override
  public boolean mouseMove(Event e, int x, int y) {
    mouseX = x;
    mouseY = y;
    if (gatheringData) {
      Tools.setBubble(null, 0, 0);
      return false;
    }
    lastMove = System.currentTimeMillis();
    TerrainObject objClick = (TerrainObject) terrain.getObject(mouseX,
        mouseY);

    if (objClick != null) {
      if (objClick.bubbleText != null) {
        Tools.setBubble(objClick.bubbleText, mouseX, mouseY);
      }
      visibleBubble = true;
    } else {
      Tools.setBubble(null, 0, 0);
    }

    return false;
  }

  /**
   * Ends a drag started by a non-click press by clearing the anchor and repainting everything.
   */
  @Override
  public boolean mouseUp(Event ev, int x, int y) {
    drag = false;
    if (ceX != 0 && ((ev.id != 1))) {
      ceX = 0;
      ceY = 0;
      master.repaint();
    }
    return true;
  }

  /**
   * The view offset becomes the anchor minus the cursor, so the grabbed map point stays under the
   * cursor. With anchor x 500 and the cursor at 200, mx becomes 300, after clamping.
   */
  @Override
  public boolean mouseDrag(Event ev, int x, int y) {
    if (ceX != 0 && ((ev.id != 1))) {
      if (y < master.topHeight) {
        offset[0] = ceX - x;
        offset[1] = ceY - y;
        drag = true;
        master.repaint(0, 0, 9000, 9000);
        setMapPos(offset[0], offset[1]);
      }
    }
    return true;
  }

  /**
   * Limits the offset to the map's edges in zoomed pixels, 64*zoom/256 per field. A map smaller
   * than the screen is centred instead, and that rule comes last, so it overrides the edge limits.
   * For example, MAP_X 10, width 50, zoom 128 and a screen 1800 wide give x = 320 - (1800-1600)/2
   * = 220.
   */
  public synchronized void setMapPos(int x, int y) {
    if (x < TerrainDrawer.MAP_X * 64 * terrain.zoom / 256)
      x = TerrainDrawer.MAP_X * 64 * terrain.zoom / 256;
    if (y < TerrainDrawer.MAP_Y * 64 * terrain.zoom / 256)
      y = TerrainDrawer.MAP_Y * 64 * terrain.zoom / 256;
    if ((x + (TerrainDrawer.SCREEN_WIDTH) > (TerrainDrawer.MAP_X + TerrainDrawer.MAP_WIDTH)
        * 64 * terrain.zoom / 256))
      x = (TerrainDrawer.MAP_X + TerrainDrawer.MAP_WIDTH) * 64
          * terrain.zoom / 256 - TerrainDrawer.SCREEN_WIDTH;
    if ((y + (TerrainDrawer.SCREEN_HEIGHT)) > (TerrainDrawer.MAP_Y + TerrainDrawer.MAP_HEIGHT)
        * 64 * terrain.zoom / 256)
      y = (TerrainDrawer.MAP_Y + TerrainDrawer.MAP_HEIGHT) * 64
          * terrain.zoom / 256 - TerrainDrawer.SCREEN_HEIGHT;
    if (TerrainDrawer.MAP_WIDTH * 64 * terrain.zoom / 256 < TerrainDrawer.SCREEN_WIDTH) {
      x = TerrainDrawer.MAP_X
          * 64
          * terrain.zoom
          / 256
          - (TerrainDrawer.SCREEN_WIDTH - (TerrainDrawer.MAP_WIDTH * 64 * terrain.zoom / 256))
          / 2;
    }
    if (TerrainDrawer.MAP_HEIGHT * 64 * terrain.zoom / 256 < TerrainDrawer.SCREEN_HEIGHT) {
      y = TerrainDrawer.MAP_Y
          * 64
          * terrain.zoom
          / 256
          - (TerrainDrawer.SCREEN_HEIGHT - TerrainDrawer.MAP_HEIGHT * 64
              * terrain.zoom / 256) / 2;
    }

    mx = x;
    my = y;
  }

  /**
   * Converts screen plus view offset to a field. Scaling happens before division by 64: pixel 700
   * at zoom 128 gives 700*256/128 = 1400, then 1400/64 = 21.
   */
  public Point getCoor(int px, int py, int bx, int by) {
    // The division by zoom comes before the division by 64, so the result is rounded down only
    // once at the end.
    return (new Point(((px + bx) * 256 / terrain.zoom / 64),
        ((py + by) * 256 / terrain.zoom / 64)));
  }

  /**
   * Sends a move only for fields 1 to 99; clicks on field 0 or beyond the edge are dropped.
   */
  public void getFeld(int px, int py, int bx, int by) {
    Point po = getCoor(px, py, bx, by);
    if (po.x > 0 && po.y > 0 && po.x < 100 && po.y < 100) {
      sendMove(po.x, po.y);
    }
  }

  /**
   * Divides the centre pixel by the zoomed field size, computed as an integer first. At zoom 128 a
   * field is 32 pixels, so mx 300 on an 800-pixel screen gives (300+400)/32 = field 21.
   */
  public Point getCenter() {
    int px = ((mx + (TerrainDrawer.SCREEN_WIDTH / 2)) / (64 * terrain.zoom / 256));
    int py = ((my + (TerrainDrawer.SCREEN_HEIGHT / 2)) / (64 * terrain.zoom / 256));
    return (new Point(px, py));
  }

  /**
   * Puts the field's top-left corner at the screen centre: field 20 at zoom 256 on an 800-pixel
   * screen gives 1280 - 400 = 880, which setMapPos then clamps.
   */
  public void centerOn(int toX, int toY) {
    System.out.println("Center on: " + toX + "-" + toY);
    setMapPos((toX * 64) * terrain.zoom / 256 - TerrainDrawer.SCREEN_WIDTH
        / 2,
        (toY * 64) * terrain.zoom / 256 - TerrainDrawer.SCREEN_HEIGHT / 2);
    terrain.fullPaint();
    master.repaint();
  }

  /**
   * Returns the slot of a figure hit by a click; this class never reports a hit, so it always
   * returns -1.
   */
  public int clickBoard(int clx, int cly) {
    return -1;
  }

  /**
   * While data is still loading, nothing is drawn. Otherwise the terrain renders into the shared
   * background image at the current offset, which is then copied to the screen. In "simpleCOW"
   * mode only the frame background is drawn.
   */
  @Override
  public synchronized void paint(Graphics g) {
    if (isTileEnabled()) {
      long paintStart = System.currentTimeMillis();
      if (gatheringData)
        return;
      try {
        if (!gatheringData) {
          terrain.setTopPos(mx, my);
          terrain.paint();
        }
        paintT = System.currentTimeMillis() - paintStart;

      } catch (Exception ex) {
        ex.printStackTrace();
      }
      g.drawImage(TerrainDrawer.bgImg, 0, 0, null);
    } else {
      Tools.drawFrameBg(g, 0, 0, master.topWidth, master.topHeight);
    }
  }
}
