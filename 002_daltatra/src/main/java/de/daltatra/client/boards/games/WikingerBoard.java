/*
 * Renders a turn-based board game for up to four players on a Swing panel and turns mouse clicks
 * into packed action codes sent to a server. Incoming messages arrive through getNioData. State
 * snapshots are queued in history, and the run loop passes them one at a time to getBoard, but
 * only while no animation or blink is pending; the same loop also drives flight timing, sounds,
 * the fading error text and the delayed tooltip. getBoard overwrites the shared game state (phase,
 * round, money, grids), which paintComponent and the mouse handlers then read. All drawing uses a
 * 1220-pixel-wide reference layout mapped through co, and scalePics must have run for the current
 * width before images, fonts and window positions are valid.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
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
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class WikingerBoard extends LocalPanel implements ClientPanel, Runnable {
  private static final long serialVersionUID = -2754860687512360287L;
 
  //fonts
  Font 	fontDefault, fontSmall, fontSmaller, fontMini;
  
  //translations
  String[] localStrings;
  
  //names of all players
  String[] spielerName = { "", "", "", "" };
  
  //display colours for the names
  Color[] colSp = { new Color(0x33ad0e), Color.orange, Color.blue, Color.red };
  /**
   * shadowCol greys out unaffordable display slots and already scored men, glowCol marks cells
   * where feldPos returns 0, and mannCol marks cells where it returns 1.
   */
  Color shadowCol = new Color(0,0,0,128), glowCol = new Color(252,180,48,128), mannCol = new Color(192,224,102,255);
  
  //true if I am part of this game
  boolean iAmPlaying = false; 
  
  /**
   * iAmId stays -1 for a client without a seat; each full snapshot in getBoard sets it again.
   */
  int anzSpieler = 0, iAmId = -1;
  
  /**
   * This initializer runs after iAmId's, so it always yields 0 here; afterwards drawPlayer names
   * whose grid the main area shows.
   */
  int drawPlayer = iAmId > -1 ? iAmId : 0;
    
  //windows
  static final int[] wertungen = { 1, 2, 1, 2, 1, 2, 3 }; //mapping index to scoring rule
  
  //window positions and drag offsets, unscaled and scaled
  int[][] feXYOrg = { {230,350,0,0},
      {230,120,0,0},
      {230,105,0,0},
      {325,100,0,0},
      {960,136,0,0} },   
  feXY = { {230,350,0,0},
      {230,120,0,0},
      {230,105,0,0},
      {325,100,0,0},
      {960,136,0,0} },  
  //widths and heights of the windows
  dims = { {388,388,388,410,100}, {181,541,573,410,100} };
    
  /**
   * A copy of the paint Graphics, created and disposed within each paintComponent call, so
   * drawFenster and drawError may only draw on it during painting.
   */
  Graphics backG;
    
  //internal state
  boolean fensterActive[] = new boolean[5]; //informational windows active (score sheets)
  /**
   * Nine grid columns are visible, starting at this index; scroll clicks keep it within 0..maxOff.
   */
  int cardOffset = 0; //scroll offset for the playing fields
  /**
   * transfer is held between 0 and points[iAmId] by the up and down buttons; maxOff comes from
   * getMaxOff for the shown player.
   */
  int transfer = 0, maxOff = 0; //for the transfer window
  /**
   * bootschoice 0 to 4 picks one row of men, 5 picks all types (sent as 10) and -1 picks none;
   * bootsTyp is the boat type held in phase 4, -1 when none is held.
   */
  int bootschoice = 5, bootsTyp = -1; //for the ship choice window 
  
  
  /**
   * mousePressed copies this flag into fensterActive[4] after each press.
   */
  boolean transferOpen = false;
  /**
   * setMan decides whether the man from toBuild goes down with the card in phase 2; noClick turns
   * true once a drag moves more than 4 pixels.
   */
  boolean setMan = true, noClick = true;
  //used for window drag
  int downX = -1, downY = -1, downX0 = -1, downY0 = -1, ceX = -1, ceY = -1, dragWindow = -1;
  //error popup-ing
  String errorText = "";
  /**
   * An errorAge of -1 hides the error popup; otherwise run raises it by 5 per pass and it fades
   * out as it grows.
   */
  int errorX = 200, errorY = 200, errorW, errorH, errorAge = -1;
  
  
  //game statistics
  private boolean laufendesSpiel, wertungSet;
  private int wertung;
  private int[] points;
  /**
   * Per-player score rows for the sheets drawn by drawFenster: wertungspoints for rules 1 and 2,
   * endpoints for rule 3.
   */
  private int[][] wertungspoints, endpoints;
  
  //game state
  private boolean gelegt;
  /**
   * ok[i] turns true once player i has acknowledged the current score sheet; message 204 replaces
   * the whole array.
   */
  private boolean[] ok = new boolean[4];
  /**
   * The display slot at index leiste is drawn leftmost, and slot i costs i - leiste money, going
   * by the shading in paintComponent; round 72 or above is treated as game end.
   */
  private int round, leiste, rundenstart; 
  /**
   * auslage holds an image index per display slot (0 or less means empty), auslageMann the man
   * type drawn on it, geld the money of each player.
   */
  private int[] auslage, auslageMann, geld;
  /**
   * Card values per player, row and column; -1 marks a free cell for feldPos, row 0 takes sea
   * cards (values above 3) and rows 1 to 5 take land.
   */
  private byte[][][] feld = new byte[4][][];
  private boolean [][][] feldMann = new boolean[4][][];
  /**
   * While startDone[p] is false, the player's placement is treated as card 2 without a man.
   */
  private boolean[] startDone;
  private int[] toBuild;
  private IntVector[] festland = new IntVector[4];
  /**
   * Received only when iAmId > -1; these are the boat types still to be placed in phase 4.
   */
  private IntVector bootsToSet;
  int currentPlayer = -1, phase = 0, runde = 0;
  
  int pix2, spacing;
  /**
   * The width scalePics last scaled for; 0 forces a fresh scale.
   */
  int oldSize = 0;
  /**
   * True while paintComponent runs scalePics, so a paint arriving meanwhile shows the placeholder
   * text instead.
   */
  boolean scaling;
  
  /**
   * FIFO of received snapshots: getNioData appends and run removes from the front.
   */
  Vector history = new Vector();
  boolean rep = false;
  /**
   * Set to 1 by getBoard for an animation entry; while it is nonzero, run takes no further
   * snapshot from history.
   */
  int animation = 0;
  
  /**
   * Index into desc for the tooltip, -1 for none.
   */
  int bubbleInfo;
  /**
   * Lets run repaint the tooltip only once per mouse rest; mouseMoved clears it.
   */
  boolean painted = false;
  
  /**
   * Each row of desc holds a heading followed by body lines; a null row means no bubble.
   */
  static String[][] desc;
  
  long lastMove;
  
  /**
   * stepper counts passes down so blinkCounter drops once every 9 passes; dcv is the last target
   * that played sound 5.
   */
  int stepper = 8, dcv = 10;
  boolean noResponse = false;
  
  /**
   * animSleep is handed to handleNioData on each pass; the first object lands after animLength
   * passes, and each further object follows animDelta (16 / 4 = 4) passes later.
   */
  int animSleep = 50, animLength = 16, animDelta = animLength / 4;
  int jpx, jpy;
  int jpvx, jpvy;
  int jpc;
  int[] jiy = { 0,4,6,8,10,12,13,14,14,13,12,10,8,6,4,0,0,0,0 },
      jishrink = { 255,240,220,200,180,160,140,120,100,80,60,40,40,40,40,40,
      40,40,40 }; 
  /**
   * animationArr arrives as groups of five ints: object code, source a and b, target a and b.
   */
  int[] animationArr, flying;
  int[] fsP1, fsP2, fsP3;
  /**
   * Start and target points in reference coordinates, as returned by getPosition.
   */
  Point[] fp, fpt;
  /**
   * mosX and mosY place the tooltip; sx and sy anchor the error popup.
   */
  int mx = 0, my, sx = 0, sy = 0, mosX = 0, mosY;
  /**
   * As long as this is 0 or more, run takes nothing from history.
   */
  int blinkCounter = -1;
  boolean[] selDice = new boolean[5];
  int colSel = -1;
  
  /**
   * The order of these names fixes image indexes that painting computes arithmetically (for
   * example 14 plus man type, 20 plus boat type, 57 plus type for the pale figures), so inserting
   * a name shifts every later index.
   */
  public void initPics() {
    String[] imageNames = new String[] { "bg.jpg", "pl_ende.png", "pl_anfang.png", "pl_mitte1.png", "pl_schiff_rot.png", 
        /*5*/ "pl_schiff_gruen.png", "pl_schiff_gelb.png", "pl_schiff_blau.png", "preise.png", "zeiger.png", 
        /*10*/ "scroll.png", "geld.png", "sp.png", "radar.png", "wikinger_gr_blau.png",
        "wikinger_gr_gelb.png", "wikinger_gr_gruen.png", "wikinger_gr_rot.png", "wikinger_gr_schwarz.png", "wikinger_gr_grau.png", 
        /*20*/ "wikinger_kl_blau.png", "wikinger_kl_gelb.png", "wikinger_kl_gruen.png", "wikinger_kl_rot.png", "wikinger_kl_schwarz.png",
        "wikinger_kl_grau.png", "rad_blau.gif", "rad_gelb.gif", "rad_gruen.gif", "rad_rot.gif", 
        /*30*/ "rad_schwarz.gif", "rad_grau.gif", "radar_ende_blau.gif", "radar_ende_gelb.gif",
        "radar_ende_gruen.gif", "radar_ende_rot.gif", "radar_ende_schwarz.gif", "radar_ende_weiss.gif", "radar_anfang_blau.gif", "radar_anfang_gelb.gif",
        /*40*/ "radar_anfang_gruen.gif", "radar_anfang_rot.gif", "radar_anfang_schwarz.gif", "radar_anfang_weiss.gif", "radar_mitte_blau.gif", 
        "radar_mitte_gelb.gif", "radar_mitte_gruen.gif", "radar_mitte_rot.gif", "radar_mitte_schwarz.gif", 
        "radar_mitte_weiss.gif", /*50*/ "rad_schiff_rot.gif", "rad_schiff_gruen.gif", "rad_schiff_gelb.gif", "rad_schiff_blau.gif",  
        "runde.png", "schalter_zusammen.jpg", "schalter_nurkarte.jpg", "wikinger_geist_blau.png", "wikinger_geist_gelb.png",
        "wikinger_geist_gruen.png", "wikinger_geist_rot.png", "wikinger_geist_schwarz.png", "wikinger_geist_grau.png"
    };
    String[] fensterNames = new String[] { "wertung_klein.jpg", "wertung_klein_spieler.jpg", "wertung_gross.jpg",
        "wertung_gross_spieler.jpg", "wertung_ende.jpg", "wertung_ende_spieler.jpg", "bootsmann.jpg", "bootsmann_spielende.jpg", "tauschfenster.jpg", "zeiger.png",
        "schliessen.png", "schliessenGr.png" 
    };
   
    // Both lists are registered under MediaTracker id 5; checkID(5, true) starts loading and
    // waitForID blocks until every image has finished or failed, and an exception thrown while
    // waiting is ignored.
    MediaTracker tracker = new MediaTracker(this);
    wikingerOrgImg = new Image[imageNames.length];
    for (int i = 0; i < imageNames.length; i++) {
      wikingerOrgImg[i] = getImageLocal(imageNames[i]);
      tracker.addImage(wikingerOrgImg[i], 5);
    }
    
    fensterOrgImg = new Image[fensterNames.length];
    for (int i = 0; i < fensterNames.length; i++) {
      fensterOrgImg[i] = getImageLocal(fensterNames[i]);
      tracker.addImage(fensterOrgImg[i], 5);
    }
    try {
      tracker.checkID(5, true);
      tracker.waitForID(5);
    } catch (Exception e) {
    }
    
    // Zeroing oldSize gets past the width check in scalePics, so the newly loaded originals are
    // scaled even if the width is unchanged.
    oldSize = 0;
    scalePics(); 
  }
  
  Image[] wikingerImg, wikingerOrgImg, fensterOrgImg, fensterImg;
    
  /**
   * The result is cached by width: images, window positions and fonts are rebuilt from the
   * originals only when getWidth differs from oldSize.
   */
  public synchronized void scalePics() {
    if (oldSize == getWidth())
      return;

    // Reference width 1220; a width of 915 gives scale 0.75, spacing 9 and pix2 3.
    double scale = 1.0 * getWidth() / 1220;
    spacing = 12 * getWidth() / 1220;
    pix2 = 4 * getWidth() / 1220;

    wikingerImg = new Image[wikingerOrgImg.length];
    fensterImg = new Image[fensterOrgImg.length];
    for (int i = 0; i < wikingerOrgImg.length; i++) {
      wikingerImg[i] = getScaledInstance(wikingerOrgImg[i], scale);
    }
    for (int i = 0; i < fensterOrgImg.length; i++) {
      fensterImg[i] = getScaledInstance(fensterOrgImg[i], scale);
    }
    
    // Positions are recomputed from feXYOrg, so after a resize any dragged window returns to its
    // default place and its grab offsets are reset.
    for (int i = 0; i < feXY.length; i++) {
      feXY[i][0] = (int)(feXYOrg[i][0] * scale);
      feXY[i][1] = (int)(feXYOrg[i][1] * scale);
      feXY[i][2] = (int)(feXYOrg[i][2] * scale);
      feXY[i][3] = (int)(feXYOrg[i][3] * scale);
    }
        
    fontDefault = getFontLocal("defaultFont", scale);
    fontSmall = getFontLocal("smallFont", scale);
    fontSmaller = getFontLocal("smallerFont", scale);
    fontMini = getFontLocal("miniFont", scale);

    // Recorded only after everything above has been rebuilt, so a later paint retries if scaling
    // did not finish.
    oldSize = getWidth();
    scaling = false;
  }
  
  /**
   * co maps reference coordinates to pixels with integer truncation (at width 610, co(101) = 50);
   * rco goes the other way and throws ArithmeticException while the width is 0.
   */
  public int co(int co) { return co * getWidth() / 1220; }
  public int rco(int co) { return co * 1220 / getWidth(); }
  
  /**
   * Returns true when the player cannot afford the nearest later slot holding a man, or when no
   * later slot holds the same man type as slot leiste; paintComponent shades slot leiste when this
   * is false. Example: leiste 3, the first later man at slot 5 gives sum 2, so geld 1 returns
   * true.
   */
  public boolean kannNull(int curPl) {
    int sum = 0;
    for (int i = leiste + 1; i < auslageMann.length; i++) {
      if (auslageMann[i] > -1) {
        sum = i - leiste;
        // Setting i to 12 ends the loop when auslageMann has at most 13 entries (paint reads 12),
        // so sum is the distance to the nearest later slot with a man; with none, sum stays 0.
        i = 12;
      }
    }
    if (geld[curPl] < sum)
      return true;
    int typ = auslageMann[leiste];
    for (int i = leiste + 1; i < auslageMann.length; i++)
      if (auslageMann[i] == typ)
        return false;
    return true;
  }

  /**
   * Returns -1 when card einbau[0] cannot go at row z, column s of player p, 0 when it can, and 1
   * when it can and the man einbau[1] also matches that row. Cards above 3 are sea cards and
   * follow the row 0 rules further down.
   */
  public int feldPos(int p, int z, int s, int[] einbau) {
    //einbau = {card type, man number or -1}
    boolean land = true; //Baue Land
    if (einbau[0] > 3)
      land = false;
    if (z < 0 || z >= feld[p].length)
      return -1;
    if (s < 0 || s >= feld[p][z].length)
      return -1;
    if (feld[p][z][s] != -1) //Nicht frei
      return -1;
    if (land) {
      if (z <= 0)
        return -1;
      boolean kontakt = false;
      boolean fitting = true;
      for (int i = 0; i < 4; i++) {
        int[] n = new int[] { z + nachbar[i][0], s + nachbar[i][1] };
        // Neighbour rows 0 and below are skipped, so ships never count as contact for land;
        // neighbour columns are bounded by the length of row z.
        if (n[0] <= 0 || n[0] >= feld[p].length)
          continue;
        if (n[1] <= -1 || n[1] >= feld[p][z].length)
          continue;
        if (feld[p][n[0]][n[1]] > -1) {
          kontakt = true;
          // Only the left and right neighbours (i 0 and 1) must match edges: bit i of the new card
          // must equal bit 1^i of the neighbour. Example: card 1 placed right of card 2 compares
          // bit 0 of 1 with bit 1 of 2, both 1, so it fits.
          if (i < 2) {
            if (((einbau[0] >> i) & 1) != ((feld[p][n[0]][n[1]] >> (1 ^ i)) & 1))
              fitting = false;
          }
        }
      }
      // Column 0 counts as contact by itself but accepts only card 2.
      if (s == 0) {
        kontakt = true;
        if (einbau[0] != 2) {
          fitting = false;
        }
      }
      if (kontakt && fitting) {
        if (einbau[1] != -1) {
          // Example: man 3 in row 2 gives 1; a man that does not match the row still leaves the
          // card placeable with result 0.
          if (einbau[1] == 5 - z)
            return 1;
        }
        return 0;
      }
      return -1;
    }
    // Sea cards go only in row 0; columns 0 to 2 are open at once, and any later column needs
    // columns 0 to 2 filled plus the cell to its left. Example: s = 4 requires feld[p][0][0..3]
    // all not -1.
    if (z != 0) //Meer nur in Ring 0
      return -1;
    if (s > -1 && s < 3)
      return 0;
    int[] n = new int[] { z + nachbar[0][0], s + nachbar[0][1] };
    for (int i = 0; i < 3; i++)
      if (feld[p][0][i] == -1)
        return -1;
    if (feld[p][n[0]][n[1]] == -1)
      return -1;
    return 0;
  }
   
  protected void paintComponent(Graphics g) {
    // While scaling is running, or once the width has changed, a black screen with localStrings[0]
    // is drawn first.
    if (scaling || oldSize != getWidth()) {
      g.setColor(Color.black);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.white);
      FontMetrics fm = g.getFontMetrics(fontDefault);
      g.drawString(localStrings[0], getWidth() / 2 - fm.stringWidth(localStrings[0]) / 2, getHeight() / 2);

      // If this width has already been scaled for, the placeholder is all this paint shows;
      // otherwise scaling goes on below.
      if (oldSize == getWidth())
        return;
    }
    scaling = true;
    scalePics();
    scaling = false;

    // Drawing goes to a created copy that is disposed at the end, so font and colour changes do
    // not leak into g.
    backG = g.create();

    backG.drawImage(wikingerImg[0], 0, 0, null);
    backG.drawImage(wikingerImg[0], 0, 0, null);

    // The display slides left by leiste: slot i sits at 4 + (i - leiste) * 101, so slot leiste is
    // at x 4 and earlier slots fall off the left edge.
    for (int i = 0; i < 12; i++) {
      if (auslage[i] > 0) {
        backG.drawImage(wikingerImg[auslage[i]], co(4 + (i - leiste) * 101), co(4), null);
        backG.drawImage(wikingerImg[14 + auslageMann[i]], co(35 + (i - leiste) * 101), co(10), null);
      }
    }

    // Grey-out on this client's turn in phase 1: with leiste 2 and geld 3, slots 6 and above cost
    // 4 or more and are shaded.
    if (iAmPlaying && phase == 1) {
      backG.setColor(shadowCol);
      if (auslage[leiste] > 0 && !kannNull(iAmId))
        backG.fillRect(co(4), co(4), co(100), co(100));
      for (int i = 0; i < 12; i++)
        if (auslage[i] > 0 && i != leiste && geld[iAmId] < i - leiste)
          backG.fillRect(co(4 + (i - leiste) * 101), co(4), co(100), co(100));
    }

    backG.drawImage(wikingerImg[8], co(0), co(84), null);

    if (iAmPlaying && phase == 2)
      backG.drawImage(wikingerImg[setMan ? 55 : 56], co(423), co(139), null);

    // Round markers still left are drawn: with round 24 in phase 1, i runs from 3 to 5, so three
    // markers appear; from phase 3 on, the start drops by one.
    for (int i = round / 12 + (phase > 2 ? 0 : 1); i < 6; i++) {
      backG.drawImage(wikingerImg[54], co(624 + 51 * i), co(140), null);
    }

    for (int i = 0; i < 4; i++) {
      if (i < anzSpieler) {
        backG.drawImage(wikingerImg[12], co(1160), co(165 + 161 * i), null);
        backG.drawImage(wikingerImg[11], co(1180), co(144 + 161 * i), null);
        backG.drawImage(wikingerImg[13], co(1060), co(176 + 161 * i), null);

        backG.setFont(fontSmaller);
        // && binds tighter than ||: in phase 9 a name turns white while that player has not
        // acknowledged, and otherwise while it is that player's turn.
        drawSizedBorderdString(backG, phase == 9 && !ok[i] || phase != 9
            && currentPlayer == i ? Color.white : colSp[i], Color.black, (currentPlayer == i ? "*"
                : "") + spielerName[i], co(1064), co(160 + 161 * i), co(92), false);

        backG.setColor(Color.black);
        backG.setFont(fontMini);
        // ### marks the player in rundenstart.
        if (i == rundenstart)
          backG.drawString("###", co(1064), co(176 + 161 * i));
        backG.setFont(fontSmall);
        backG.drawString(points[i] + "", co(1180) - backG.getFontMetrics().stringWidth(points[i] + "") / 2, co(193 + 161 * i));
        backG.drawString(geld[i] + "", co(1200) - backG.getFontMetrics().stringWidth(geld[i] + "") / 2, co(172 + 161 * i));

        // Side-panel mini maps appear while a game is running or once round has reached 72.
        if (laufendesSpiel || round >= 72) {
          for (int j = 0; j < festland[i].size(); j++) {
            backG.drawImage(wikingerImg[26 + festland[i].elementAt(j)], co(1070 + j * 10), co(190 + 161 * i), null);
          }
          for (int j = 0; j < feld[i][0].length; j++) {
            if (feld[i][0][j] > 0)
              backG.drawImage(wikingerImg[46 + feld[i][0][j]], co(1069 + j * 16), co(200 + 161 * i), null);
          }
          for (int k = 1; k < 6; k++) {
            for (int j = 0; j < feld[i][k].length; j++) {
              if (feld[i][k][j] > 0) {
                // The image index comes from card value and row: a card with a man uses 26 +
                // 6*value + 5 - row, and without a man the row-independent 26 + 6*value + 5.
                if (feldMann[i][k][j])
                  backG.drawImage(wikingerImg[26 + 6 * feld[i][k][j] + 5 - k], co(1069 + j * 16), co(200 + 16 * k + 161 * i), null);
                else
                  backG.drawImage(wikingerImg[26 + 6 * feld[i][k][j] + 5], co(1069 + j * 16), co(200 + 16 * k + 161 * i), null);
              }
            }
          }
        }
      }
    }

    if (laufendesSpiel || round >= 72) {
      if (drawPlayer > -1) {
        // In phase 4 the pending boats come first, and each is counted in skip; every man in
        // festland of a counted type uses up one count instead of being drawn, and the rest are
        // drawn pale. Example: pending {2} and festland {2,2,3} draw boat 2, skip one 2, then pale
        // 2 and pale 3.
        if (phase == 4 && drawPlayer == currentPlayer && bootsToSet != null) {
          int[] skip = new int[6];
          int c = 0;
          for (int j = 0; j < bootsToSet.size(); j++) {
            backG.drawImage(wikingerImg[20 + bootsToSet.elementAt(j)], co(104 + j * 32), co(142), null);
            skip[bootsToSet.elementAt(j)]++;
            c++;
          }
          for (int j = 0; j < festland[drawPlayer].size(); j++) {
            if (skip[festland[drawPlayer].elementAt(j)] <= 0)
              backG.drawImage(wikingerImg[57 + festland[drawPlayer].elementAt(j)], co(104 + (c++) * 32), co(142), null);
            else
              skip[festland[drawPlayer].elementAt(j)]--;
          }
        } else {
          for (int j = 0; j < festland[drawPlayer].size(); j++)
            backG.drawImage(wikingerImg[20 + festland[drawPlayer].elementAt(j)], co(104 + j * 32), co(142), null);
        }

        // Grid of six rows by nine visible columns, 100 pixels per cell from (120, 184), shifted
        // left by cardOffset; a man is drawn with image 19 - row.
        for (int i = 0; i < 6; i++) { // y
          for (int j = cardOffset; j < feld[drawPlayer][i].length && j < cardOffset + 9; j++) { // x
            if (feld[drawPlayer][i][j] > 0) {
              backG.drawImage(wikingerImg[feld[drawPlayer][i][j]], co(120 + (j - cardOffset) * 100), co(184 + 100 * i), null);
              if (feldMann[drawPlayer][i][j]) {
                backG.drawImage(wikingerImg[19 - i], co(145 + (j - cardOffset) * 100), co(190 + 100 * i), null);
              }
            }
          }
        }

        if (iAmPlaying && phase == 2 && drawPlayer == iAmId) {
          backG.setColor(glowCol);
          // Before the start card is down, placement is tested as card 2 without a man, as in the
          // preview below.
          int[] einbau = new int[] { toBuild[0], setMan ? toBuild[1] : -1 };
          if (!startDone[iAmId])
            einbau = new int[] { 2, -1 };
          for (int i = 0; i < 6; i++) { // y
            for (int j = cardOffset; j < feld[drawPlayer][i].length && j < cardOffset + 9; j++) { // x
              // Free cells are tinted by feldPos: glowCol for 0, mannCol for 1, none for -1.
              int ein = feldPos(drawPlayer, i, j, einbau);
              if (feld[drawPlayer][i][j] > 0 || ein <= -1)
                continue;
              backG.setColor(ein == 0 ? glowCol : mannCol);
              backG.fillRect(co(120 + (j - cardOffset) * 100), co(184 + 100 * i), co(102), co(102));
            }
          }
        }
      }
      // Shading for phase 9: in each visible column with a ship and no man in row 1, men in rows 1
      // up to schiff[0][type] - 1 are greyed. Under rule 1 the bounds are set equal (4,4 or 6,6),
      // so the loop shades nothing in that column; a column without a ship gets start 6 and is
      // skipped too.
      if (phase == 9 && (iAmId == -1 || !ok[iAmId])) {
        int w = wertungen[wertung], start = 1, ende = 5;
        int sTyp = -5;
        for (int s = cardOffset; s < feld[drawPlayer][0].length && s < cardOffset + 9; s++) {
          start = 6;
          ende = 5;
          sTyp = feld[drawPlayer][0][s] - 4;
          if (sTyp > -1 && feld[drawPlayer][0][s] > -1 && !feldMann[drawPlayer][1][s]) {
            start = 1;
            ende = schiff[0][sTyp];
            if (w == 1 && start == 1) {
              if (ende >= 4 && feldMann[drawPlayer][4][s]) {
                start = 4;
                ende = 4;
              } else {
                start = 6;
                ende = 6;
              }
            }
          }

          for (int z = start; z < ende; z++) //z=y
            if (feldMann[drawPlayer][z][s]) {
              backG.setColor(shadowCol);
              backG.fillRect(co(120 + (s - cardOffset) * 100), co(184 + 100 * z), co(102), co(102));
            }
        }
        // Spectators see the score sheet at once, and players while wertungSet is true; a score
        // update sets it and their own acknowledgement clears it.
        if (iAmId == -1 || wertungSet)
          drawFenster(feXY[wertungen[wertung] - 1][0], feXY[wertungen[wertung] - 1][1], 0);
      }

      // The ship choice window shows only to the player whose turn it is, in phases 3 and 8.
      if ((phase == 3 || phase == 8) && iAmPlaying) {
        drawFenster(feXY[3][0], feXY[3][1], 3);
      }
      if (transferOpen)
        drawFenster(feXY[4][0], feXY[4][1], 4);

      if (iAmPlaying && phase == 1 && !startDone[iAmId])
        backG.drawImage(wikingerImg[2], co(950), co(154), null);

      // The card being placed follows the cursor at (ceX, ceY); before startDone it is card 2, and
      // the man is drawn only when setMan is on.
      if (iAmPlaying && phase == 2) {
        int[] ce = new int[] { toBuild[0], toBuild[1] };
        if (!startDone[iAmId]) {
          backG.drawImage(wikingerImg[toBuild[0]], co(950), co(154), null);
          backG.drawImage(wikingerImg[14 + toBuild[1]], co(975), co(160), null);
          ce = new int[] { 2, -1 };
        }
        if (ceX > -1) {
          backG.drawImage(wikingerImg[ce[0]], ceX - co(50), ceY - co(50), null);
          if (setMan && ce[1] > -1)
            backG.drawImage(wikingerImg[14 + ce[1]], ceX - co(25), ceY - co(44), null);
        }
      }

      if (iAmPlaying && phase == 4) {
        if (ceX > -1 && bootsTyp > -1) {
          backG.drawImage(wikingerImg[20 + bootsTyp], ceX - co(14), ceY - co(21), null);
        }
      }
    }
    if (errorAge > -1)
      drawError(backG);
    // The tooltip shows only after the mouse has rested 500 ms; run triggers the repaint for it.
    if (bubbleInfo > -1) {
      if (System.currentTimeMillis() - lastMove >= 500)
        drawBubble(backG, bubbleInfo, mosX, mosY + 16);
    }
    backG.dispose();
  }

  /**
   * The width is the widest of the heading and body lines plus 8; the height is one heading line
   * plus (lines + 1) body lines; the bubble is then moved left or up to stay inside the panel.
   */
  public void drawBubble(Graphics g, int nr, int x, int y) {
    Font fh = fontSmall, fb = fontSmaller;
    int pixel = 2;
    // No bubble for a null table, a null row or an empty row.
    if (desc == null || desc[nr] == null || desc[nr].length < 1)
      return;
    String bubbleHead = desc[nr][0];
    int w = 0, h = 60;
    g.setFont(fh);
    w = g.getFontMetrics().stringWidth(bubbleHead) + 8;
    g.setFont(fb);
    int ch = 0;
    if (desc[nr].length >= 1) {
      for (int i = 1; i < desc[nr].length; i++) {
        int wi2 = g.getFontMetrics().stringWidth(desc[nr][i]) + 8;
        if (wi2 > w)
          w = wi2;
        ch++;
      }
    }
    h = g.getFontMetrics(fh).getHeight() + (ch + 1) * g.getFontMetrics(fb).getHeight();
    //keep the bubble inside the panel
    if (x + w > getWidth())
      x = getWidth() - w;
    if (y + h > getHeight())
      y = getHeight() - h;
    g.setColor(new Color(255, 255, 255, 200));
    g.fillRect(x, y, w, h);
    g.setColor(Color.black);
    g.drawRect(x, y, w, h);
    g.setFont(fh);
    int yOff = g.getFontMetrics(fh).getHeight();
    g.drawString(bubbleHead, x + w / 2 - g.getFontMetrics(fh).stringWidth(bubbleHead) / 2,
        y + g.getFontMetrics(fh).getAscent() + g.getFontMetrics(fh).getLeading());
    g.setFont(fb);
    g.drawLine(x + pixel, y + g.getFontMetrics(fh).getHeight(), x + w - pixel, y + g.getFontMetrics(fh).getHeight());
    if (desc[nr].length >= 1) {
      int c = 1;
      for (int i = 1; i < desc[nr].length; i++) {
        g.drawString(desc[nr][i], x + w / 2 - g.getFontMetrics(fb).stringWidth(desc[nr][i]) / 2,
            y + yOff + (c++) * g.getFontMetrics(fb).getHeight());
      }
    }
  }

  /**
   * Finds the rightmost column with any occupied row and allows scrolling until it is the
   * second-to-last of nine visible columns. Example: rightmost column 10 returns 3, showing
   * columns 3 to 11.
   */
  public int getMaxOff(int p) { //calculates how far X could be shifted
    if (feld[p] != null && feld[p][0] != null)
      for (int j = feld[p][0].length - 1; j > -1; j--) {
        for (int k = 0; k < 6; k++)
          if (feld[p][k][j] > -1) {
            return j >= 8 ? j - 7 : 0;
          }
      }
    return 0;
  }

  /**
   * Pulls active windows back so at least 20 pixels stay reachable, snapping them to the nearest
   * edge. At the first window that needed correction it repaints and returns false, which makes
   * mouseMoved stop for this event; it returns true when nothing was moved.
   */
  public boolean checkFenster() { //Korrigiert positionen der fenster
    boolean ret = false;
    int[] dim = new int[2];
    for (int i = 0; i < fensterActive.length; i++) {
      if (fensterActive[i]) {
        dim[0] = co(dims[0][i]);
        dim[1] = co(dims[1][i]);
        if (feXY[i][0] > getWidth() - 20) {
          feXY[i][0] = getWidth() - dim[0];
          ret = true;
        }
        if (feXY[i][0] + dim[0] < 20) {
          feXY[i][0] = 0;
          ret = true;
        }
        if (feXY[i][1] > getHeight() - 20) {
          feXY[i][1] = getHeight() - dim[1];
          ret = true;
        }
        if (feXY[i][1] < -20) {
          feXY[i][1] = 0;
          ret = true;
        }
        // ret is never reset, so the method leaves right after the first corrected window.
        if (ret) {
          repaint();
          return false;
        }
      }
    }
    return true;
  }

  /**
   * f below 3 draws the score sheet for the current rule, 3 the ship choice, 4 the transfer
   * window; x and y are already scaled pixels. Nothing is drawn unless master.to.display is set.
   */
  public void drawFenster(int x, int y, int f) { //f - fensterId
    if (!master.to.display)
      return;
    int size = 92;
    if (f < 3) { //Wertungstafeln
      // Sheet images come in pairs per rule: 2*rule - 2 is the frame and the next index one player
      // column, so rule 1 uses 0 and 1 and rule 3 uses 4 and 5.
      int w = 2 * wertungen[wertung] - 2;
      drawShadow(backG, x + 4, y + 4, co(dims[0][wertungen[wertung] - 1]), co(dims[1][wertungen[wertung] - 1]));
      backG.drawImage(fensterImg[w], x, y, null);
      // Player s gets a 92-pixel column starting at 204; the close button drawn at the end of each
      // pass lands in the same spot every time, right of the last column.
      for (int s = 0; s < anzSpieler; s++) {
        backG.drawImage(fensterImg[w + 1], x + co(204 + size * s), y, null);
        backG.setFont(fontSmaller);
        backG.setColor(colSp[s]);
        backG.drawString(spielerName[s], x + co(204 + size / 2 + size * s) - backG.getFontMetrics().stringWidth(spielerName[s]) / 2,
            y + co(33));
        backG.setColor(Color.black);
        backG.drawString(localStrings[wertungen[wertung]], x + co(102)
            - backG.getFontMetrics().stringWidth(localStrings[wertungen[wertung]]) / 2, y + co(33));
        backG.setFont(fontDefault);
        // Rule 1 shows the men count in column 6 and three times that value.
        if (wertungen[wertung] == 1) {
          backG.drawString(wertungspoints[s][6] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][6] + "") / 2, y + co(116));
          backG.drawString(wertungspoints[s][6] * 3 + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][6] * 3 + "") / 2, y + co(160));
        }
        // Rule 2 shows entries 0 to 6 of the player's row, doubling entry 2 and tripling entry 6
        // on their own lines.
        if (wertungen[wertung] == 2) {
          backG.drawString(wertungspoints[s][0] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][0] + "") / 2, y + co(116));
          backG.drawString(wertungspoints[s][1] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][1] + "") / 2, y + co(150));
          backG.drawString(wertungspoints[s][2] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][2] + "") / 2, y + co(230));
          backG.drawString(wertungspoints[s][2] * 2 + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][2] * 2 + "") / 2, y + co(270));
          backG.drawString(wertungspoints[s][3] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][3] + "") / 2, y + co(335));
          backG.drawString(wertungspoints[s][4] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][4] + "") / 2, y + co(371));
          backG.drawString(wertungspoints[s][5] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][5] + "") / 2, y + co(407));
          backG.drawString(wertungspoints[s][6] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][6] + "") / 2, y + co(471));
          backG.drawString(wertungspoints[s][6] * 3 + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(wertungspoints[s][6] * 3 + "") / 2, y + co(515));
        }
        // Rule 3 shows entries 0 and 1, the four pairs 2 to 9 at 83-pixel steps, a comparison of
        // 5*entry 10 against entry 11, and the total from entry 12.
        if (wertungen[wertung] == 3) {
          backG.drawString(endpoints[s][0] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(endpoints[s][0] + "") / 2, y + co(91));
          backG.drawString(endpoints[s][1] + "", x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth(endpoints[s][1] + "") / 2, y + co(125));
          for (int j = 0; j < 4; j++) {
            backG.drawString(endpoints[s][2 + j * 2] + "", x + co(204 + size / 2 + size * s)
                - backG.getFontMetrics().stringWidth(endpoints[s][2 + j * 2] + "") / 2, y + co(180 + j * 83));
            backG.drawString(endpoints[s][3 + j * 2] + "", x + co(204 + size / 2 + size * s)
                - backG.getFontMetrics().stringWidth(endpoints[s][3 + j * 2] + "") / 2, y + co(220 + j * 83));
          }
          backG.setFont(fontSmaller);
          backG.drawString("5*" + endpoints[s][10] + (endpoints[s][11] < 5 * endpoints[s][10] ? " > " : " < ") + endpoints[s][11], x + co(204 + size / 2 + size * s)
              - backG.getFontMetrics().stringWidth("5*" + endpoints[s][10] + (endpoints[s][11] < 5 * endpoints[s][10] ? " > " : " < ") + endpoints[s][11]) / 2, y + co(530));
          backG.setFont(fontDefault);
          // The total turns red when entry 11 exceeds five times entry 10, green otherwise.
          drawSizedBorderdString(backG, endpoints[s][11] > 5 * endpoints[s][10] ? Color.red : Color.green, Color.black, endpoints[s][12] + "",
              x + co(204 + size / 2 + size * s), y + co(560), co(92), true);
        }
        backG.drawImage(fensterImg[10], x + co(204 + size * anzSpieler - 18), y + co(2), null);
      }
    }
    if (f == 4) { //Tauschfenster
      drawShadow(backG, x + 4, y + 4, co(100), co(100));
      backG.drawImage(fensterImg[8], x, y, null);
      backG.drawImage(fensterImg[10], x + co(78), y + co(2), null);
      backG.setFont(fontSmall);
      backG.setColor(Color.white);
      backG.drawString(transfer + "", x + co(22) - backG.getFontMetrics().stringWidth(transfer
          + "") / 2, y + co(65));
    }
    if (f == 3) { //ships choice
      // Icon offsets for up to ten figures, in reference pixels relative to (42, 30).
      int[][] platz = new int[][] { {48,-10},{24,-8},{0,0},{38,16},{62,18},{53,20},{29,22},{5,30},{43,46},{67,48} };
      drawShadow(backG, x + 4, y + 4, co(410), co(410));
      backG.drawImage(fensterImg[round < 72 ? 6 : 7], x, y, null);
      if (bootschoice > -1) {
        int cl = 0;
        int cf = 0;
        int c = 0;
        int cp = 0;
        // For a single type, the count is the smaller of that type's men waiting in festland and
        // the cards without a man in row 5 - type. Example: two waiting men of type 3 and one such
        // card in row 2 give one icon.
        if (bootschoice <= 4) {
          backG.drawImage(fensterImg[9], x + co(136), y + co(10 + (5 - bootschoice) * 66), null);
          for (int j = 0; j < festland[iAmId].size(); j++)
            if (festland[iAmId].elementAt(j) == bootschoice)
              cl++;
          for (int s = 0; s < feld[iAmId][5 - bootschoice].length; s++) {
            if (feld[iAmId][5 - bootschoice][s] > 0 && !feldMann[iAmId][5 - bootschoice][s])
              cf++;
          }
          if (cf >= cl)
            c = cl;
          if (cf < cl)
            c = cf;
          for (int j = 0; j < c; j++) {
            backG.drawImage(wikingerImg[20 + bootschoice], x + co(42 + platz[cp][0]), y + co(30 + platz[cp++][1]), null);
          }
        }
        // For choice 5, one icon per distinct waiting type below 5 that has at least one card
        // without a man in its row.
        if (bootschoice == 5) {
          backG.drawImage(fensterImg[9], x + co(136), y + co(10), null);
          cl = 0;
          cf = 0;
          c = 0;
          boolean[] found = new boolean[5];
          for (int i = 0; i < festland[iAmId].size(); i++) {
            int t = festland[iAmId].elementAt(i);
            if (t < 5 && !found[t]) {
              for (int s = 0; s < feld[iAmId][5 - t].length; s++) {
                if (feld[iAmId][5 - t][s] > 0 && !feldMann[iAmId][5 - t][s]) {
                  cf++;
                  cl++;
                  found[t] = true;
                }
              }
            }
          }
          for (int j = 0; j < found.length; j++) {
            if (found[j])
              backG.drawImage(wikingerImg[20 + j], x + co(42 + platz[c][0]), y + co(30 + platz[c++][1]), null);
          }
        }
      }
    }
  }

  /**
   * After init(""), the windows return to their default places scaled to the present width.
   */
  public void changeBoard(BaseBoard old) {
    init("");
    double scale = 1.0 * getWidth() / 1220;
    for (int i = 0; i < feXY.length; i++) {
      feXY[i][0] = (int)(feXYOrg[i][0] * scale);
      feXY[i][1] = (int)(feXYOrg[i][1] * scale);
      feXY[i][2] = (int)(feXYOrg[i][2] * scale);
      feXY[i][3] = (int)(feXYOrg[i][3] * scale);
    }
  }
  
  protected boolean localInit() {
    // Four translated strings; index 0 is the loading text and indexes 1 to 3 are the sheet titles
    // for each rule.
    localStrings = getStringsLocal("t",4);
    
    //fonts
    double scale = 1.0 * getWidth() / 1220;
    fontDefault = getFontLocal("defaultFont", scale);
    fontSmall = getFontLocal("smallFont", scale);
    fontSmaller = getFontLocal("smallerFont", scale);
    fontMini = getFontLocal("miniFont", scale);
    
    initPics();
    // The sheet width assumes at least two player columns until the real player count is known.
    int anz = anzSpieler > 2 ? anzSpieler : 2;
    dims = new int[][] { { 204 + 92 * anz, 204 + 92 * anz, 204 + 92 * anz, 410, 100 }, { 181, 541, 573, 410, 100 } };
    return true;
  }

  /**
   * A snapshot of 10 or more entries is a full state, 4 to 9 entries a score update, and 3 or
   * fewer an animation. Fields are read in fixed order with a running index c, so the order must
   * match the sender exactly.
   */
  public void getBoard(Vect v) {
    if (v.size() > 3) {
      int c = 0, oldPhase = phase, oldPl = currentPlayer;
      if (v.size() >= 10) {
        //info
        for (int i = 0; i < 4; i++)
          spielerName[i] = (String)v.elementAt(c++);
        laufendesSpiel = ((Boolean)v.elementAt(c++)).booleanValue();
        //game
        round = ((Integer)v.elementAt(c++)).intValue();
        phase = ((Integer)v.elementAt(c++)).intValue();
        currentPlayer = ((Integer)v.elementAt(c++)).intValue();
        anzSpieler = ((Integer)v.elementAt(c++)).intValue();
        iAmId = ((Integer)v.elementAt(c++)).intValue();
        leiste = ((Integer)v.elementAt(c++)).intValue();
        rundenstart = ((Integer)v.elementAt(c++)).intValue();
        // iAmPlaying is true only on this client's own turn, not merely while it holds a seat.
        if (iAmId > -1 && currentPlayer == iAmId) {
          iAmPlaying = true;
        } else {
          iAmPlaying = false;
        }
        // When this client's turn starts, or in phases 2, 3 and 8, the view switches to its own
        // grid and the ship window opens or closes with the phase.
        if (iAmPlaying && (oldPl != currentPlayer || phase == 2 || phase == 3 || phase == 8)) {
          drawPlayer = iAmId;
          if (phase == 3 || phase == 8) {
            fensterActive[3] = true;
          } else {
            fensterActive[3] = false;
          }
          // At the first rounds, or after phase 0, the sheet widths are refitted to the real
          // player count and the ship choice and scroll position are reset.
          if (round <= 1 || oldPhase == 0) {
            dims = new int[][] {
                { 204 + 92 * anzSpieler, 204 + 92 * anzSpieler, 204 + 92 * anzSpieler, 410, 100 },
                { 181, 541, 573, 410, 100 } };
            bootschoice = 5;
            cardOffset = 0;
          }
        }
        auslage = (int[])v.elementAt(c++);
        auslageMann = (int[])v.elementAt(c++);
        points = (int[])v.elementAt(c++);
        geld = (int[])v.elementAt(c++);
        // Each seated player sends three entries, grid, men and waiting men, so c advances by 3 *
        // anzSpieler.
        for (int j = 0; j < anzSpieler; j++) {
          feld[j] = (byte[][])v.elementAt(c++);
          feldMann[j] = (boolean[][])v.elementAt(c++);
          festland[j] = (IntVector)v.elementAt(c++);
        }
        startDone = (boolean[])v.elementAt(c++);
        toBuild = (int[])v.elementAt(c++);
        if (iAmId > -1)
          bootsToSet = (IntVector)v.elementAt(c++);
      } else { //ende
        // The score update closes all three sheets and reopens the one for the current rule only
        // in phase 9, only for spectators or players who have not acknowledged it yet.
        laufendesSpiel = ((Boolean)v.elementAt(c++)).booleanValue();
        phase = ((Integer)v.elementAt(c++)).intValue();
        wertung = ((Integer)v.elementAt(c++)).intValue();
        points = (int[])v.elementAt(c++);
        wertungspoints = (int[][])v.elementAt(c++);
        endpoints = (int[][])v.elementAt(c++);
        fensterActive[2] = fensterActive[1] = fensterActive[0] = false;
        wertungSet = true;
        if (phase == 9 && wertung > -1 && (iAmId == -1 || !ok[iAmId])) {
          fensterActive[wertungen[wertung] - 1] = true;
        }
      }
      // maxOff is recomputed for the shown player after every state change, so the scroll limit
      // follows newly placed cards.
      maxOff = getMaxOff(drawPlayer);
    } else { //Animation
      animationArr = (int[])v.elementAt(0);
      animation = 1;
    }
    repaint();
  }

  public void run() { // animation thread
    // This local rep shadows the field and starts true, so the first pass repaints.
    boolean rep = true;
    while (!quit) {
      handleNioData(animSleep);

      // The error text rises co(4) per pass and wobbles one pixel sideways at random; 5 per pass
      // hides it after 52 passes.
      if (errorAge > -1) {
        errorAge += 5;
        if (errorAge >= 256)
          errorAge = -1;
        errorY -= co(4);
        if (rnd(2) == 1)
          errorX--;
        else
          errorX++;
        rep = true;
      }
      // stepper goes from 8 down to -1, so blinkCounter drops once every 9 passes.
      if (--stepper < 0) {
        stepper = 8;
        if (blinkCounter >= 0) {
          blinkCounter--;
          rep = true;
        }
      }
      if (history.size() == 0)
        noResponse = false;
      // A snapshot is taken only when no blink or flight is pending; getBoard sets animation to 1
      // if that entry was an animation.
      if (blinkCounter < 0 && animation == 0 && history != null && history.size() > 0) {
        getBoard((Vect)history.elementAt(0));
        history.removeElementAt(0);
        rep = true;
        // Each group of five ints becomes one flight: code, start point from (a, b) and target
        // from the second pair; an empty array ends the animation at once.
        if (animation == 1 && animationArr != null && animationArr.length > 0) {
          flying = new int[animationArr.length / 5];
          fsP1 = new int[animationArr.length / 5];
          fsP2 = new int[animationArr.length / 5];
          fsP3 = new int[animationArr.length / 5];
          fp = new Point[flying.length];
          fpt = new Point[flying.length];
          for (int i = 0; i < flying.length; i++) {
            flying[i] = animationArr[i * 5];
            fsP1[i] = animationArr[i * 5 + 1];
            fsP2[i] = animationArr[i * 5 + 2];
            fsP3[i] = animationArr[i * 5 + 3];
            fp[i] = getPosition(animationArr[i * 5 + 1], animationArr[i * 5 + 2]);
            fpt[i] = getPosition(animationArr[i * 5 + 3], animationArr[i * 5 + 4]);
          }
          jpc = 0;
        } else {
          animation = 0;
          rep = false;
        }
        dcv = 0;
      }

      // jpc counts passes: the first object lands at animLength and each next one animDelta passes
      // later. Example: three objects land at 16, 20 and 24, and the animation ends at 16 + 2*4 =
      // 24.
      if (animation == 1) {
        jpc++;
        if (jpc >= animLength) {
          int w = jpc - animLength;
          // A landing plays a sound chosen by the object code; codes not listed play none.
          if (w % animDelta == 0) {
            int obj = flying[w / animDelta];
            switch (obj) {
              case 0:
                playSound(0);
                break;
              case 1:
                playSound(1);
                break;
              case 2:
                playSound(2);
                break;
              case 6:
                playSound(4);
                break;
              case 7:
                playSound(3);
                break;
            }
            // Targets 10 to 15 play sound 5, but not twice in a row for the same target; dcv is
            // reset to 0 with each snapshot.
            if (fsP3[w / animDelta] >= 10 && fsP3[w / animDelta] <= 15 && fsP3[w / animDelta] != dcv) {
              playSound(5);
              dcv = fsP3[w / animDelta];
            }
          }
        }
        if (jpc == animLength + (flying.length - 1) * animDelta) {
          animation = 0;
          rep = false;
        }
      }
      if (rep || animation > 0) {
        rep = false;
        repaint();
      }

      // One extra repaint once the mouse has rested 500 ms, so the delayed tooltip appears without
      // further mouse movement.
      if (System.currentTimeMillis() - lastMove > 500 && bubbleInfo > -1 && !painted) {
        painted = true;
        repaint();
      }
    }
  }
  
  /**
   * 201 and 202 queue a snapshot for run, 203 sets gelegt, 204 updates phase and acknowledgements
   * and reopens the sheet, and 205 shows an error text.
   */
  public void getNioData(int typ, Data dat) {
    int c = 0;
    switch (typ) {
      case 201:
        history.addElement(dat.v);
        break;
      case 202:
        history.addElement(dat.v);
        break;
      case 203:
        gelegt = ((Boolean)dat.v.elementAt(c++)).booleanValue();
        break;
      case 204:
        phase = ((Integer)dat.v.elementAt(c++)).intValue();
        ok = (boolean[])dat.v.elementAt(c++);
        fensterActive[2] = fensterActive[1] = fensterActive[0] = false; // Wertungen
        if (phase == 9 && wertung > -1 && (iAmId == -1 || !ok[iAmId])) {
          fensterActive[wertungen[wertung] - 1] = true;
        }
        repaint();
        break;
      // The error popup starts at age 0 slightly above (sx, sy) and plays sound 3.
      case 205: //Error
        playSound(3);
        errorText = (String)dat.v.elementAt(0);
        errorAge = 0;
        errorX = sx;
        errorY = sy - co(20);
        repaint();
        break;
    }
    // Every message drops the cursor preview; mouseMoved restarts it only in phases 2 and 4 on
    // this client's turn.
    ceX = -1;
    ceY = -1;
  }

  /**
   * Maps an animation location (a, b) to unscaled reference coordinates: a below 5 are boat rows
   * 156 apart, 10 to 14 grid rows, 15 to 19 land blocks four wide, and 9, 30 and 31 are fixed
   * points; anything else gives (0,0). Example: a 16, b 5 gives (1041 + 50, 24 + 156 + 29) =
   * (1091, 209).
   */
  public Point getPosition(int a, int b) {
    if (a < 5) { //schiffe
      int ux = 784, uy = a * 156;
      if (b == 5)
        return new Point(ux, uy - 10);
      return new Point(813 + (170 * b / 4), 64 + uy);
    } else if (a == 9)
      return new Point(705, 305);
    else if (a >= 10 && a < 15) {
      int ux = 784, uy = (a - 10) * 156;
      return new Point(ux + 46 * b + 25, uy + 88 + 25);
    } else if (a >= 15 && a < 20) { //Land
      int ux = 1041;
      int uy = 24 + (a - 15) * 156;
      int bx = b % 4, by = b / 4;
      return new Point(ux + 50 * bx, uy + 29 * by);
    } else if (a == 30)
      return new Point(584, 730);
    else if (a == 31)
      return new Point(346, 706);
    return new Point(0, 0);
  }

  /**
   * Alpha falls with age: at errorAge 100 the box and its shadow are at 60 and the red text at
   * 155; from 160 on, only the red text is still visible.
   */
  public void drawError(Graphics g) {
    String str = errorText;
    g.setFont(fontSmall);
    int strW = g.getFontMetrics().stringWidth(str);
    int ti = errorAge;
    int h2 = 160 - ti < 0 ? 0 : 160 - ti;
    int h3 = 255 - ti < 0 ? 0 : 255 - ti;
    g.setColor(new Color(255, 255, 255, h2));
    errorW = strW + co(8);
    errorH = co(28);
    g.fillRect(errorX - errorW / 2, errorY, errorW, errorH);
    g.setColor(new Color(0, 0, 0, h2));
    g.drawString(errorText, errorX + co(6) - errorW / 2, errorY + co(22));
    g.setColor(new Color(255, 0, 0, h3));
    g.drawString(errorText, errorX + co(4) - errorW / 2, errorY + co(22));
  }

  public void drawObj(Graphics g, int obj, int x, int y, int h, int time) {
  }

  /**
   * A fixed figure of 25 MiB, not a measurement.
   */
  public long getMemoryUsage() {
    return 25 * 1024 * 1024;
  }
  
  /**
   * Only mode 0 is supported.
   */
  public boolean hasMode(int mo) {
    if (mo == 0) return true;
    return false;
  }
  
  /**
   * Message type 200 carries power in bits 27 and above and act below it. Example: sendAction(2,
   * 788481) sends 268435456 + 788481 = 269223937.
   */
  public synchronized void sendAction(int power, int act) {
    // send an action to the server
    Data dat = master.makeData(200);
    dat.v.addElement(new Integer((power << 27) | act));
    dat.v.addElement(new IntVector());
    master.sendDataObject(dat);
  }

  /**
   * Moves of 4 pixels or less from the press point are treated as a click; beyond that, a window
   * held by its title bar follows the mouse, keeping its grab offset.
   */
  public void mouseDragged(MouseEvent e) {
    int x = e.getX(), y = e.getY();

    if (downX0 - x < -4 || downX0 - x > 4 || downY0 - y < -4 || downY0 - y > 4) {
      noClick = true;
      if (dragWindow > -1) {
        feXY[dragWindow][0] = x - feXY[dragWindow][2];
        feXY[dragWindow][1] = y - feXY[dragWindow][3];
        repaint();
        return;
      }
      repaint();
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (dragWindow > -1) {
      dragWindow = -1;
    }
  }

  public void mouseExited(MouseEvent e) {
    bubbleInfo = -1;
  }

  //neighbour offsets {row, column}
  static final int[][] nachbar = { {0,-1},{0,1},{1,0},{-1,0} };
  /**
   * Only row 0 is read: indexed by ship type (card value minus 4), it gives the row where scoring
   * shading stops, for example type 1 gives 4.
   */
  static final int[][] schiff = { {3,4,5,6},{0,0,1,1},{3,5,2,3} };

  /**
   * Records the time for the tooltip delay; the preview position is tracked only while a preview
   * exists or this client is placing in phase 2 or 4.
   */
  public void mouseMoved(MouseEvent e) {
    int x = e.getX(), y = e.getY();
    lastMove = System.currentTimeMillis();
    if (!checkFenster())
      return;

    painted = false;
    bubbleInfo = -1;
    mosX = x;
    mosY = y;

    if (ceX == -1 && !((phase == 2 || phase == 4) && iAmPlaying))
      return;

    ceX = x;
    ceY = y;
    repaint();
  }

  /**
   * Presses are checked in order: active windows (acknowledge, transfer buttons, ship rows,
   * title-bar drag), player tabs, scroll arrows, the transfer icon, then the actions for the
   * current phase; only some branches return early.
   */
  public void mousePressed(MouseEvent e) {
    int x = e.getX(), y = e.getY();

    downX = x;
    downY = y;
    downX0 = x;
    downY0 = y;
    noClick = false;
    for (int i = 0; i < 5; i++)
      if (fensterActive[i]) {
        // The 32-pixel square at the sheet's top right sends the acknowledgement, action 9, and
        // hides the sheet until the next score update.
        if (i <= 2 && phase == 9 && iAmId > -1 && x > feXY[i][0] + co(204 + anzSpieler * 92 - 32) && x < feXY[i][0]
            + co(204 + anzSpieler * 92)
            && y > feXY[i][1] && y < feXY[i][1] + co(32)) {
          sendAction(9, 0);
          wertungSet = false;
          return;
        }
        // The close button, OK, up and down do not return, so the same press still reaches the
        // checks further down.
        if (i == 4 && transferOpen && laufendesSpiel) { //transfer
          boolean ret = false;
          if (x > feXY[4][0] + co(80) && x < feXY[4][0] + co(100) && y > feXY[4][1] && y < feXY[4][1] + co(30)) {
            transfer = 0;
            transferOpen = fensterActive[4] = false;
            ret = true;
          } //Schliessen
          if (x > feXY[4][0] + co(60) && x < feXY[4][0] + co(80) && y > feXY[4][1] + co(33) && y < feXY[4][1] + co(68)) {
            sendAction(0, transfer);
            transfer = 0;
            transferOpen = fensterActive[4] = false;
            ret = true;
          } //ok
          if (x > feXY[4][0] + co(8) && x < feXY[4][0] + co(38) && y > feXY[4][1] + co(24) && y < feXY[4][1] + co(42)) {
            transfer++;
            // The amount is capped at this client's points, not its money.
            if (transfer > points[iAmId])
              transfer = points[iAmId];
            ret = true;
          } //hoch
          if (x > feXY[4][0] + co(8) && x < feXY[4][0] + co(38) && y > feXY[4][1] + co(72) && y < feXY[4][1] + co(90)) {
            transfer--;
            if (transfer < 0)
              transfer = 0;
            ret = true;
          } //runter
          if (ret)
            repaint();
        }
        // The six rows map to choices 5 down to 0; pressing the selected row again clears the
        // choice to -1.
        if (i == 3 && (phase == 3 || phase == 8) && iAmPlaying) {
          for (int j = 0; j < 6; j++) { //rechts
            if (x > feXY[3][0] + co(248) && x < feXY[3][0] + co(300) && y > feXY[3][1] + co(33 + j * 66) && y < feXY[3][1]
                + co(60 + j * 66)) {
              if (bootschoice == 5 - j)
                bootschoice = -1;
              else
                bootschoice = 5 - j;
              repaint();
              return;
            }
          }
        }
        // The title bar is 60 pixels high on score sheets, 24 on the transfer window and 33 on the
        // ship window; grabbing it stores the offset used by mouseDragged.
        if (dragWindow == -1 && x > feXY[i][0] && x < feXY[i][0] + co(dims[0][i])
            && y > feXY[i][1] && y < feXY[i][1] + co(i <= 2 ? 60 : (i == 4 ? 24 : 33))) {
          dragWindow = i;
          feXY[dragWindow][2] = x - feXY[dragWindow][0];
          feXY[dragWindow][3] = y - feXY[dragWindow][1];
          return;
        }
      }

    // Clicking another player's panel on the right shows that grid and scrolls back to its start.
    for (int i = 0; i < 4; i++) { //Plattenauswahl
      if (i < anzSpieler && drawPlayer != i && x > co(1065) && x < co(1220) && y > co(140 + 161 * i) && y < co(104 + 161
          * (i + 1))) {
        drawPlayer = i;
        cardOffset = 0;
        maxOff = getMaxOff(drawPlayer);
      }
    }
    if (x > co(1004) && x < co(1054) && y > co(146) && y < co(184)) { //Scroll rechts
      cardOffset++;
      if (cardOffset > maxOff)
        cardOffset = maxOff;
    }
    if (x > co(942) && x < co(992) && y > co(146) && y < co(184)) { //Scroll links
      cardOffset--;
      if (cardOffset < 0)
        cardOffset = 0;
    }

    if (iAmId > -1) {
      int vx = co(1200) - x;
      int vy = co(144 + 20 + 161 * iAmId) - y;
      // The squared distance is compared with co(300), so at width 1220 the hit circle has a
      // radius of about 17 pixels.
      if (vx * vx + vy * vy < co(300))
        transferOpen = !transferOpen; //Symbol für Transfer
      fensterActive[4] = transferOpen;
    }

    if (phase == 1 && iAmPlaying) {
      for (int i = 0; i < 12; i++) {
        // Only the inner 90 pixels of each 100-pixel slot react; the press also starts the cursor
        // preview with the man enabled.
        if (x > co(4 + (i - leiste) * 101 + 5) && x < co(4 + (i - leiste) * 101 + 95) && y > co(4) && y < co(104)) {
          sendAction(1, i);
          ceX = x;
          ceY = y;
          setMan = true;
        }
      }
    }
    if (phase == 2 && iAmPlaying && drawPlayer == iAmId) {
      if (x > co(416) && x < co(506) && y > co(138) && y < co(184))
        setMan = true;
      if (x > co(524) && x < co(614) && y > co(138) && y < co(184))
        setMan = false;
      for (int i = 0; i < 6; i++) {
        for (int j = 0; j < feld[drawPlayer][i].length && j < 9; j++) {
          if (x > co(125 + j * 100) && x < co(120 + j * 100 + 95) && y > co(184 + 100 * i + 5) && y < co(184 + 100 * i + 95)) {
            // Packs column (with offset) from bit 18, row from bit 10, and a low bit set when the
            // man goes along and matches the row. Example: column 3, row 2 with the man gives
            // (3<<18)|(2<<10)|1 = 788481.
            sendAction(2, ((j + cardOffset) << 18) | (i << 10) | (setMan && toBuild[1] == 5 - i && i > 0 ? 1 : 0));
            ceX = -1;
            ceY = -1;
          }
        }
      }
    }
    if ((phase == 3 || phase == 8) && iAmPlaying) {
      // The lower button sends 255 in phase 3 and the current choice in phase 8; the upper button,
      // phase 3 only, sends the choice, with 5 mapped to 10.
      if (x > feXY[3][0] + co(20) && x < feXY[3][0] + co(110) && y > feXY[3][1] + co(330) && y < feXY[3][1] + co(393)) {
        if (phase == 3)
          sendAction(3, 255);
        else if (bootschoice > -1)
          sendAction(3, bootschoice == 5 ? 10 : bootschoice);
      }
      if (phase == 3) {
        if (bootschoice > -1 && x > feXY[3][0] + co(20) && x < feXY[3][0] + co(110) && y > feXY[3][1] + co(265) && y < feXY[3][1] + co(328)) {
          sendAction(3, bootschoice == 5 ? 10 : bootschoice);
        }
      }
    }
    if (phase == 4 && iAmPlaying) {
      if (bootsTyp > -1) {
        for (int i = 0; i < 6; i++) {
          for (int j = 0; j < feld[drawPlayer][i].length && j < 9; j++) {
            if (x > co(125 + j * 100) && x < co(120 + j * 100 + 95) && y > co(184 + 100 * i + 5) && y < co(184 + 100 * i + 95)) {
              // The cell is packed as in phase 2, but the low bits carry the boat type; afterwards
              // the held boat is released.
              sendAction(4, ((j + cardOffset) << 18) | (i << 10) | bootsTyp);
              bootsTyp = -1;
              ceX = -1;
              ceY = -1;
            }
          }
        }
      }
      // Picking a boat from the pending row makes it the held type and starts its preview at the
      // cursor.
      for (int j = 0; j < bootsToSet.size(); j++) {
        if (x > co(104 + j * 32) && x < co(104 + j * 32 + 40) && y > co(142) && y < co(182)) {
          bootsTyp = bootsToSet.elementAt(j);
          ceX = x;
          ceY = y;
        }
      }

    }
    repaint();
  }
  
}
