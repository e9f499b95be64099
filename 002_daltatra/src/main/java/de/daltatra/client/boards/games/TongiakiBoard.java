/*
 * Client panel for a hex-tile board game. localInit loads the images and reads pixel masks into
 * maskenCor. getData copies server state into the fields and sets newData, and paint then calls
 * buildUpFieldImg to redraw the whole map into the off-screen playField before drawing the score
 * and action panels over it. Mouse handlers turn screen points into grid cells, tile edges or
 * beaches using those masks and the offsets feldCenDim and kartenPosXY, which painting updates,
 * and send the choice as one packed integer through sendAction. A type 201 message must arrive
 * before the first paint or click, because paint and hit testing read landTeile, wasserTeile and
 * gelegteKarten without null checks.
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
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class TongiakiBoard extends LocalPanel implements ClientPanel {
private static final long serialVersionUID = -6553730651285918482L;
  Font baseFont = new Font("TimesRoman", Font.BOLD, 12);
  Font bubbleFont = new Font("Helvetica", Font.PLAIN, 10);
  Graphics backG;
  String[] localStrings;
  /**
   * Six colours indexed by player number in the score list; paint also uses index 0 for the
   * water-tile counter.
   */
  static Color[] cols = { new Color(2378384), new Color(9970078), new Color(12084736), new Color(11601925), new Color(2917249), new Color(15129269) };

  /**
   * Tooltip names indexed by tile number (0 is Tonga); drawBubble looks them up with selZ.
   */
  String[] inselNamen = { "Tonga", "Oahu", "Hawaii", "Tuvalu", "Hiva Oa", "Nauru", "Mangareva", "Samoa", "Tahiti", "Fidschi", "Tokelau", "Tuamotu", "Rapa Nui", "Rarotonga", "Tubuai", "Muroroa"};

  /**
   * Filled with digits 0..9 in construct and read by buildUpFieldImg as (x+y)%100, so the
   * background pattern is the same on every rebuild in one session.
   */
  int[] randoms = new int[100];

  /**
   * Grid offsets of the six neighbouring cells; getXY picks one when a pixel falls in a
   * neighbour's part of the mask.
   */
  final static int nachbarn[][] = { { 0, 1 }, { 1, 0 }, { 1, -1 }, { 0, -1 }, { -1, 0 }, { -1, 1 } };

  /**
   * Only indices 2, 4 and 5 are read: the cell at grid (cx, cy) has its pixel origin at x = cx*111
   * + cy*57 and y = cy*96, so each row is sheared 57 pixels to the right.
   */
  final static int feldXY[] = { 100, 100, 57, 0, 111, 96 };
  /**
   * Groups of four values (distance from right edge, distance from bottom edge, width, height).
   * The first three groups are the action buttons and the last two are the confirm/cancel choice
   * that mouseUp tests while aktion is 6.
   */
  final static int aktionXY[] = { 100, 62, 20, 20, 79, 66, 12, 26, 64, 64, 23, 22, 102, 65, 20, 15, 73, 65, 36, 15 };
  /**
   * Jetty pixel offsets inside a tile, indexed by side 0..5 and then by position 0..2 along that
   * side.
   */
  final static int[][][] stegeXY = {
    { { 91, 95 }, { 71, 98 }, { 57, 106 } },
    { { 36, 106 }, { 26, 94 }, { 16, 86 } },
    { { 0, 72 }, { 8, 54 }, { 7, 39 } },
    { { 17, 17 }, { 38, 12 }, { 51, 5 } },
    { { 69, 5 }, { 81, 19 }, { 93, 27 } },
    { { 103, 54 }, { 98, 70 }, { 99, 82 } },
  };

  /**
   * Pixel position of the danger marker for each of the six sides of a water tile.
   */
  final static int[][] wasserXY = { { 75, 90 }, { 95, 55 }, { 72, 20 }, { 32, 20 }, { 10, 55 }, { 35, 90 } };

  /**
   * Ship slots on the Tonga tile, six rows of three; paintInsel reads row 5-i for tongaSchiffe row
   * i.
   */
  final static int[][][] schiffTongaXY = {
    { { 17, 87 }, { 24, 78 }, { 32, 69 } },
    { { 5, 66 }, { 11, 55 }, { 9, 42 } },
    { { 28, 15 }, { 35, 25 }, { 39, 37 } },
    { { 63, 11 }, { 72, 22 }, { 83, 25 } },
    { { 96, 54 }, { 84, 53 }, { 72, 52 } },
    { { 76, 79 }, { 65, 83 }, { 55, 89 } }
  };

  /**
   * Twelve rows of five ship slots. Rows 3..5 and 9..11 start as zeros and the constructor fills
   * them by mirroring rows 0..2 and 6..8. The field is not static, so every board fills its own
   * copy.
   */
  int[][][] schiffXY = { { { 22, 78 }, { 35, 82 }, { 48, 88 }, { 60, 83 }, { 73, 81 } },
    { { 7, 39 }, { 10, 51 }, { 8, 66 }, { 20, 73 }, { 28, 82 } },
    { { 40, 14 }, { 26, 19 }, { 15, 26 }, { 14, 40 }, { 12, 52 } },
    { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
    { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
    { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
    { { 8, 63 }, { 20, 67 }, { 29, 75 }, { 38, 84 }, { 48, 90 } },
    { { 13, 28 }, { 12, 40 }, { 14, 52 }, { 11, 65 }, { 7, 77 } },
    { { 57, 6 }, { 48, 13 }, { 37, 17 }, { 25, 21 }, { 14, 25 } },
    { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
    { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
    { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
  };

  /**
   * Mirror reference per row: a mirrored slot is reference minus original. Row 0 slot 0 (22,78)
   * with reference (106,98) gives row 3 slot 0 = (84,20).
   */
  final static int[][] schiffrelXY = { { 106, 98 }, { 90, 106 }, { 89, 105 }, { 96, 98 }, { 89, 115 }, { 97, 99 } };

  /**
   * Start offset into a schiffXY slot row, indexed by the beach side s (0..11) and by the beach
   * size group a/2.
   */
  final static int[][] schiffstart = {
    { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 },
    { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 }, { 2, 1, 1, 0 }
  };
  /**
   * Ship image variant for each Tonga row; the image index is colour*6 + variant, since schiffImg
   * holds six variants per colour.
   */
  final static int[] tongaSchiffsfolge = { 5, 0, 1, 2, 3, 4 };

  /**
   * Row 0 maps the beach side s (0..11) to a ship image variant; row 1 maps it to the schiffXY row
   * holding the slot positions.
   */
  final static int[][] schiffsfolge = {
    { 0, 2, 4, 0, 2, 4, 5, 1, 3, 5, 1, 3 },
    { 0, 1, 2, 3, 4, 5, 11, 6, 7, 8, 9, 10 }
  };

  /**
   * Base water image per water tile (tile number minus 16). Tiles 16..23 use it modulo 2 and tiles
   * 24 and up use it modulo 3 plus 2.
   */
  final static int[] wasserGrafik = { 1, 1, 0, 0, 1, 1, 0, 0, 2, 2, 2, 2, 0, 0, 0, 0 };

  /**
   * Danger value for each side of a water tile, indexed by tile number minus 16. A value v is
   * drawn as wasserImg[v+4], so 1..4 select w1.gif to w4.gif.
   */
  final static int[][] wasserGefahr = {
    { 1, 1, 1, 1, 1, 1 },
    { 2, 2, 2, 2, 2, 2 },
    { 2, 2, 2, 1, 1, 2 },
    { 1, 1, 1, 2, 2, 1 },
    { 1, 1, 2, 2, 4, 4 },
    { 1, 1, 4, 4, 3, 3 },
    { 3, 4, 4, 2, 2, 3 },
    { 3, 2, 2, 1, 1, 3 },
    { 1, 2, 1, 4, 2, 4 },
    { 2, 4, 2, 3, 4, 3 },
    { 3, 4, 3, 3, 4, 3 },
    { 4, 3, 4, 4, 3, 4 },
    { 4, 4, 4, 4, 4, 4 },
    { 4, 3, 1, 4, 1, 3 },
    { 3, 2, 1, 3, 1, 2 },
    { 3, 3, 3, 3, 3, 3 }
  };

  /**
   * Number printed on each tile, indexed by tile number; index 0 is Tonga.
   */
  final static int[] inselWert = { 0, 4, 5, 4, 4, 2, 4, 5, 4, 5, 3, 3, 3, 3, 2, 2 };

  /**
   * Beach codes per tile number. For code c: h = 1 if c > 23, a = (c - 24h)/3 picks the beach
   * group and s = (c%3 + 3h + rotation*5)%6 picks the image column. Example: 45 at rotation 0
   * gives h=1, a=7, s=3, which is gedreht/5gerade_a.gif.
   */
  final static int[][] inselGrafiken = {
    {},
    { 7, 45, 31 },
    { 7, 45, 25 },
    { 1, 39, 31 },
    { 1, 27, 43 },
    { 1, 33, 25 },
    { 1, 30, 41 },
    { 7, 39, 47 },
    { 1, 30, 41 },
    { 22, 14, 37 },
    { 16, 8, 25 },
    { 17, 37 },
    { 19, 34 },
    { 7, 40 },
    { 7, 31 },
    { 4, 5, 31 }
  };

  /**
   * Jetties as (side, position) pairs. The side is rotated as (side + rotation*5)%6, and the image
   * is stegImg[side%3] drawn at stegeXY[side][position].
   */
  final static int[][] inselStegGrafiken = {
    {},
    { 3, 1, 1, 2, 4, 2, 2, 0, 5, 0 },
    { 3, 1, 1, 2, 4, 2, 2, 0, 5, 0 },
    { 3, 1, 1, 2, 4, 2, 2, 0, 5, 0 },
    { 3, 1, 1, 2, 4, 2, 2, 0, 5, 1 },
    { 3, 1, 1, 2, 4, 2, 2, 0, 5, 0 },
    { 3, 2, 1, 2, 4, 0, 2, 0, 5, 1 },
    { 3, 1, 1, 2, 4, 0, 2, 0, 5, 1 },
    { 3, 2, 1, 2, 4, 0, 2, 0, 5, 1 },
    { 3, 1, 1, 1, 4, 2, 2, 2, 5, 1 },
    { 3, 0, 1, 1, 4, 2, 2, 2, 5, 0 },
    { 3, 0, 1, 2, 4, 1, 2, 1, 5, 0 },
    { 3, 2, 1, 2, 4, 1, 2, 0, 5, 0 },
    { 3, 2, 1, 2, 4, 1, 2, 0, 5, 0 },
    { 1, 2, 4, 2, 2, 0, 5, 0 },
    { 1, 1, 4, 2, 2, 1, 5, 0 }
  };

  /**
   * Hint image shown for each phase 0..10 outside phase 1; -1 means no image is shown.
   */
  final static int[] aktions = { 4, 0, 3, 4, 5, 7, 7, -1, -1, 4, 7 };
  final static int[] helpSteg = { 0, 0, 0, 3, 3, 3 };

  //gespiegelte Schiffspositionen berechnen
  public TongiakiBoard() {
    // Point-reflects rows 0..2 into 3..5 and rows 6..8 into 9..11, using schiffrelXY[i] and
    // schiffrelXY[3+i] as the reference points.
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 5; j++) {
        schiffXY[3 + i][j][0] = schiffrelXY[i][0] - schiffXY[i][j][0];
        schiffXY[3 + i][j][1] = schiffrelXY[i][1] - schiffXY[i][j][1];
      }
      for (int j = 0; j < 5; j++) {
        schiffXY[9 + i][j][0] = schiffrelXY[3 + i][0] - schiffXY[6 + i][j][0];
        schiffXY[9 + i][j][1] = schiffrelXY[3 + i][1] - schiffXY[6 + i][j][1];
      }
    }
  }

  /** The Images */
  Image tongiakiImg[];
  /** Images for jetties */
  Image stegImg[];
  /**
   * First index is the beach group 0..7 (from strandNames in threes); columns 0..2 come from
   * "strand/" and 3..5 from "gedreht/".
   */
  Image strandImg[][];
  Image wasserImg[];
  Image schiffImg[];
  Image aktionImg[];
  Image koenigImg[];
  /**
   * Five 120x129 pixel arrays. 0 gives the neighbour offset, 1 the edge number, 2 the Tonga beach
   * number, and 3 and 4 are summed masks whose bits getStrand tests.
   */
  int[][] maskenCor;

  /**
   * Set by getData and cleared at the end of buildUpFieldImg, so the map is rebuilt at most once
   * for each batch of new data.
   */
  boolean newData = false;
  // True in the first paint after new Data
  Image playField;
  /**
   * Smallest pixel x of any placed tile, less a 110-pixel margin; paintInsel subtracts it so the
   * leftmost tile starts near x = 0.
   */
  int minX = 0;
  /**
   * [0],[1] are the screen position of the playField; [2],[3] are its width and height, set in
   * buildUpFieldImg.
   */
  int[] kartenPosXY = { 230, 130, 0, 0 };
  /**
   * Pixel position of Tonga inside playField. Hit tests subtract it and kartenPosXY so that
   * Tonga's cell becomes grid (0,0).
   */
  int[] feldCenDim = new int[2];
  String spielerName[] = new String[6];
  int punkte[] = new int[6];
  int schiffe[] = new int[6];
  /**
   * Colour of the arriving ship in each of six waiting slots, or -1 for an empty slot.
   */
  int ankommend[];
  /**
   * paint shows [1] beside the land icon and [0] beside the water icon.
   */
  int[] gelegteKarten;
  int[][] tongaSchiffe;
  /**
   * Entry [j][0] holds {tile number, x+32, y+32, rotation, king colour or -1}; entries [j][1..]
   * hold the ship colours on each beach, in inselGrafiken order.
   */
  int[][][] landTeile;
  /**
   * Each entry holds {tile number, x+32, y+32, rotation}; the +32 offset puts Tonga at (32,32).
   */
  int[][] wasserTeile;
  boolean aktionmoeglich[] = new boolean[3];
  boolean ok[] = new boolean[6];
  /**
   * Rotation 0..5 of the tile being placed in phase 10, or -1 when there is no preview.
   */
  int neuDreh = -1;
  int neuesTeil = -1;
  int neueSchiffe = 0;
  int aktiveInsel = -1;
  /**
   * Chosen action button 0..2; 6 means the third button waits for confirmation.
   */
  int aktion = 0;
  int stapel = 31;
  boolean iAmPlaying = false;
  int anzMitSpieler = 0;
  int currentPlayer = -1;
  int iAmId = -1;
  int round = 0;
  int phase = 0;
  boolean laufendesSpiel;
  boolean gelegt;
  /**
   * In phase 0 the player's colour; in phases 3 and 9 the index of the chosen slot in ankommend;
   * -1 when nothing is chosen.
   */
  int selSchiff = -1;
  /**
   * Grid bounds {min x, max x, min y, max y}, in the same +32-offset coordinates as the tile
   * entries.
   */
  int[] feldDim = new int[4];
  /**
   * Cursor position of the dragged ship or previewed tile; -1 means nothing follows the mouse.
   */
  int ceX = -1, ceY = -1, ceOffX = -1, ceOffY = -1;
  /**
   * Tile number under the cursor for the name tooltip, or -1.
   */
  int selZ = -1;
  int bX = -1, bY = -1;

  /**
   * When true, the next mouseUp does nothing: the press came from a spectator, was a pan drag, or
   * rotated the preview.
   */
  boolean noClick = true;
  /**
   * downX/downY hold the last pan position; downX0/downY0 hold where the press started, which
   * mouseUp uses as the click point.
   */
  int downX = -1, downY = -1;
  int downX0 = -1, downY0 = -1;

  public void construct(Client master) {
    super.construct(master);
    // Seeds the background pattern once per board; Math.random()*10 truncates to a digit 0..9.
    for (int i = 0; i < 100; i++) {
      randoms[i] = (int) (Math.random() * 10);
    }
  }

  public boolean hasMode(int mo) {
    // Only mode 0 is supported.
    if (mo == 0)
      return true;
    return false;
  }

  /**
   * Reads the whole file from the code base's global directory into memory and builds an image
   * from the bytes. On any failure it prints the error and returns null.
   */
  public Image loadImage(String filename) {
    Image img = null;
    try {
      URL u = new URL(master.med.getCodeBase(), this.getGlobalDir() + "/" + filename);
      InputStream in = u.openStream();
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      try {
        int b;
        while ((b = in.read()) != -1)
          bout.write(b);
      } finally {
        in.close();
      }
      byte[] buffer = bout.toByteArray();
      img = Toolkit.getDefaultToolkit().createImage(buffer);
      return img;
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("Image File [" + filename + "] not found");
    }
    return img;
  }

  protected boolean localInit() {
    // The two local strings are the column headers drawn above the ship and point columns.
    localStrings = getStringsLocal("a", 2);
    MediaTracker tracker = new MediaTracker(this);
    String[] imageNames = { "insel.gif", "inselhell.gif", "tonga.gif", "maske.gif", "bg.gif", "bg_fisch1.gif", "bg_fisch2.gif", "bg_fisch3.gif", "bg_obenrechts.gif", "kasten.jpg", "tonga_hell.gif", "maskerot.gif" };

    String[] wasserNames = { "wasser_a.gif", "wasser_a2.gif", "wasser_b1.gif", "wasser_b2.gif", "wasser_b3.gif", "w1.gif", "w2.gif", "w3.gif", "w4.gif", "punkt.gif" };

    String[] schiffNames = { "schiff_bl_1.gif", "schiff_bl_2.gif", "schiff_bl_3.gif", "schiff_bl_4.gif", "schiff_bl_5.gif", "schiff_bl_6.gif", "schiff_vi_1.gif", "schiff_vi_2.gif", "schiff_vi_3.gif", "schiff_vi_4.gif", "schiff_vi_5.gif", "schiff_vi_6.gif", "schiff_or_1.gif", "schiff_or_2.gif", "schiff_or_3.gif", "schiff_or_4.gif", "schiff_or_5.gif", "schiff_or_6.gif", "schiff_ro_1.gif", "schiff_ro_2.gif", "schiff_ro_3.gif", "schiff_ro_4.gif", "schiff_ro_5.gif", "schiff_ro_6.gif", "schiff_cy_1.gif", "schiff_cy_2.gif", "schiff_cy_3.gif", "schiff_cy_4.gif", "schiff_cy_5.gif", "schiff_cy_6.gif", "schiff_he_1.gif", "schiff_he_2.gif", "schiff_he_3.gif", "schiff_he_4.gif", "schiff_he_5.gif", "schiff_he_6.gif" };

    String[] maskenNames = { "maske-insel.gif", "beach.gif", "tonga_maske.gif", "maske0.gif", "maske1.gif", "maske2.gif", "maske3.gif", "maske4.gif", "maske5.gif", "maske6.gif", "maske7.gif" };

    String[] stegNames = { "steg_a.gif", "steg_b.gif", "steg_c.gif", "steg_a_rot.gif", "steg_b_rot.gif", "steg_c_rot.gif" };

    String[] aktionNames = { "aktion1.gif", "aktion2.gif", "aktion3.gif" , "aktion1zusatz.gif", "aktion1a.gif", "aktion_auswandern.gif", "aktion3abfrage.gif", "aktion_karte.gif", "aktion_kl1.gif", "aktion_kl2.gif", "aktion_kl3.gif", "kl_schiff_bl.gif", "kl_schiff_vi.gif", "kl_schiff_or.gif", "kl_schiff_ro.gif", "kl_schiff_cy.gif", "kl_schiff_he.gif"};

    String[] koenigNames = { "koenig_bl.gif", "koenig_vi.gif", "koenig_or.gif", "koenig_ro.gif", "koenig_cy.gif", "koenig_he.gif" };

    String[] strandNames = {
      "2ecke_a.gif", "2ecke_b.gif", "2ecke_c.gif",
      "2gerade_a.gif", "2gerade_b.gif", "2gerade_c.gif",
      "3ecke_a.gif", "3ecke_b.gif", "3ecke_c.gif",
      "3gerade_a.gif", "3gerade_b.gif", "3gerade_c.gif",
      "4ecke_a.gif", "4ecke_b.gif", "4ecke_c.gif",
      "4gerade_a.gif", "4gerade_b.gif", "4gerade_c.gif",
      "5ecke_a.gif", "5ecke_b.gif", "5ecke_c.gif",
      "5gerade_a.gif", "5gerade_b.gif", "5gerade_c.gif"
    };

    tongiakiImg = new Image[imageNames.length];
    strandImg = new Image[8][6];
    stegImg = new Image[stegNames.length];
    wasserImg = new Image[wasserNames.length];
    schiffImg = new Image[schiffNames.length];
    aktionImg = new Image[aktionNames.length];
    koenigImg = new Image[koenigNames.length];

    // Masks are only needed long enough to extract their pixels into maskenCor.
    Image[] maskenImg = new Image[maskenNames.length];

    // 15480 = 120 * 129, one int per pixel of a mask, stored row by row with a scan width of 120.
    maskenCor = new int[5][15480];
    int[] help = new int[15480];

    for (int i = 0; i < maskenNames.length; i++) {
      maskenImg[i] = getImage(maskenNames[i]);
      tracker.addImage(maskenImg[i], 5);
    }
    // The first three masks are copied unchanged into maskenCor[0..2]; grabPixels waits until the
    // pixels have been delivered.
    for (int i = 0; i < 3; i++) {
      PixelGrabber pg = new PixelGrabber(maskenImg[i], 0, 0, 120, 129, maskenCor[i], 0, 120);
      try {
        pg.grabPixels();
      } catch (InterruptedException e) {
        System.err.println("interrupted waiting for pixels!");
      }
      if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
        System.err.println("image fetch aborted or errored");
      }
    }
    // Masks 3..6 are added into maskenCor[3] and masks 7..10 into maskenCor[4], keeping only the
    // low 24 bits of each pixel. getStrand reads the sums as bit sets: bit ind for ind < 24 in
    // [3], and bit ind-24 in [4] otherwise.
    for (int j = 0; j < 2; j++)
      for (int i = 3 + j * 4; i < 7 + j * 4; i++) {
        // help is cleared before each grab so pixels the grab leaves unwritten add nothing to the
        // sum.
        for (int i2 = 0; i2 < help.length; i2++)
          help[i2] = 0;
        PixelGrabber pg = new PixelGrabber(maskenImg[i], 0, 0, 120, 129, help, 0, 120);
        try {
          pg.grabPixels();
        } catch (InterruptedException e) {
          System.err.println("interrupted waiting for pixels!");
        }
        if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
          System.err.println("image fetch aborted or errored");
        }
        for (int i2 = 0; i2 < help.length; i2++)
          maskenCor[3 + j][i2] += help[i2] & 0xffffff;
      }

    // None of the listed names ends in ".png", so every entry here goes through getImage.
    for (int i = 0; i < imageNames.length; i++) {
      if (imageNames[i].endsWith(".png"))
        tongiakiImg[i] = loadImage(imageNames[i]);
      else
        tongiakiImg[i] = getImage(imageNames[i]);
      tracker.addImage(tongiakiImg[i], 5);
    }
    // Image i goes to group i/3 and column i%3; for example i = 21 (5gerade_a.gif) lands at
    // [7][0].
    for (int i = 0; i < strandNames.length; i++) {
      strandImg[i / 3][i % 3] = getImage("strand/" + strandNames[i]);
      tracker.addImage(strandImg[i / 3][i % 3], 5);
    }
    // Same layout from the "gedreht/" folder, shifted to columns 3..5.
    for (int i = 0; i < strandNames.length; i++) {
      strandImg[i / 3][3 + i % 3] = getImage("gedreht/" + strandNames[i]);
      tracker.addImage(strandImg[i / 3][3 + i % 3], 5);
    }
    for (int i = 0; i < stegNames.length; i++) {
      stegImg[i] = getImage(stegNames[i]);
      tracker.addImage(stegImg[i], 5);
    }
    for (int i = 0; i < koenigNames.length; i++) {
      koenigImg[i] = getImage(koenigNames[i]);
      tracker.addImage(koenigImg[i], 5);
    }
    for (int i = 0; i < wasserNames.length; i++) {
      wasserImg[i] = getImage(wasserNames[i]);
      tracker.addImage(wasserImg[i], 5);
    }
    for (int i = 0; i < schiffNames.length; i++) {
      schiffImg[i] = getImage("schiffe/" + schiffNames[i]);
      tracker.addImage(schiffImg[i], 5);
    }
    for (int i = 0; i < aktionNames.length; i++) {
      // Action images are loaded with getImageLocal rather than getImage, unlike every other image
      // group.
      aktionImg[i] = getImageLocal(aktionNames[i]);
      tracker.addImage(aktionImg[i], 5);
    }
    // checkID(5, true) starts loading all images in group 5 and waitForID blocks until they
    // finish; any exception is ignored and painting goes ahead.
    try {
      tracker.checkID(5, true);
      tracker.waitForID(5);
    } catch (Exception e) {
    }
    return getSoundPack(null, new String[] { "vermehren.au", "koenig.au", "alleweg.au", "schiffsetzen.au", "wandern.au", "untergehen.au", "landsetzen.au" });
  }

//--- data stuff ------------------------------------------------------------

  public void getData(int typ, Data dat) {
    // Index into dat.v. Each case reads its values in a fixed order that must match the sender.
    int c = 0;
    // Previous phase and player, kept so a new phase-1 turn can reset the action choice below.
    int oldP = phase;
    int oldC = currentPlayer;

    switch (typ) {
      case 201:

        for (int j = 0; j < 6; j++) {
          spielerName[j] = (String) dat.v.elementAt(c++);
        }
        laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
        round = ((Integer) dat.v.elementAt(c++)).intValue();
        phase = ((Integer) dat.v.elementAt(c++)).intValue();
        currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
        anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
        iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
        // The player is active only when a seat id is assigned (iAmId != -1) and it is that seat's
        // turn.
        if ((currentPlayer == iAmId) && (iAmId != -1))
          iAmPlaying = true;
        else
          iAmPlaying = false;
        schiffe = (int[]) dat.v.elementAt(c++);
        tongaSchiffe = (int[][]) dat.v.elementAt(c++);
        landTeile = (int[][][]) dat.v.elementAt(c++);
        wasserTeile = (int[][]) dat.v.elementAt(c++);
        feldDim = (int[]) dat.v.elementAt(c++);
        // Packs four values: stack size, number of arriving ships, active tile, and the tile
        // currently being placed.
        int[] stapelV = (int[]) dat.v.elementAt(c++);
        stapel = stapelV[0];
        neueSchiffe = stapelV[1];
        aktiveInsel = stapelV[2];
        neuesTeil = stapelV[3];
        gelegteKarten = (int[]) dat.v.elementAt(c++);
        ankommend = (int[]) dat.v.elementAt(c++);
        aktionmoeglich = (boolean[]) dat.v.elementAt(c++);
        ok = (boolean[]) dat.v.elementAt(c++);
        break;
      case 202:
        // Type 202 carries only the running flag, the phase and the points.
        laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
        phase = ((Integer) dat.v.elementAt(c++)).intValue();
        punkte = (int[]) dat.v.elementAt(c++);
        break;
      case 203:
        // Type 203 only acknowledges a sent action and keeps sendAction blocked.
        gelegt = ((Boolean) dat.v.elementAt(c++)).booleanValue();
        break;
      case 204:
        phase = ((Integer) dat.v.elementAt(c++)).intValue();
        ok = (boolean[]) dat.v.elementAt(c++);
        break;
    }
    // Any message marks the map for a rebuild on the next paint.
    newData = true;
    // Every message except 203 unblocks sendAction.
    if (typ != 203)
      gelegt = false;
    if (!laufendesSpiel)
      aktion = 0;
    // A new phase-1 turn, or a different player, shows the action buttons again.
    if ((phase == 1) && ((oldP != phase) || (oldC != currentPlayer)))
      aktion = 0;

    if (iAmPlaying) {
      // In phase 0 the ship to place is always the player's own colour.
      if (phase == 0)
        selSchiff = iAmId;
      // In phase 3 the first non-empty arrival slot is chosen; ankommend = {-1,-1,2,...} gives
      // selSchiff = 2.
      if ((phase == 3) && (selSchiff == -1)) {
        int h;
        for (h = 0; ((selSchiff == -1) && (ankommend[h] == -1)); h++) {
        }
        selSchiff = h;
      }
    }
    repaint();
  }

  public void sendAufdecken(int stack) {
    // Message 450 carries only the index of the stack to reveal.
    Data dat = master.makeData(450);

    dat.v.addElement(new Integer(stack));
    master.sendDataObject(dat);
  }

  synchronized public void sendAction(int act, int x, int y, int strand) {
    sendAction(act, x, y, strand, 0);
  }
  synchronized public void sendAction(int act, int x, int y, int strand, int schiff) {
    // Once an action is sent, more clicks are dropped until getData receives a message other than
    // 203.
    if (gelegt) return;
    Data dat = master.makeData(200);
    // Bits 25 and up hold the action, 15..24 the ship, 12..14 the beach or rotation, 6..11 y+32
    // and 0..5 x+32. x and y must lie in -32..31 and strand in 0..7. Example: act 4, x -1, y 2,
    // strand 3 gives 134217728 + 31 + 2176 + 12288 = 134232223.
    int ft = act << 25;

    ft |= x + 32;
    ft |= ((y + 32) << 6);
    ft |= (strand << 12);
    ft |= (schiff << 15);
    dat.v.addElement(new Integer(ft));
    master.sendDataObject(dat);
    gelegt = true;
  }


//--- stuff for input ------------------------------------------------------

  public int[] getXY(int x, int y, boolean diff) {
    // With diff set, the screen point is shifted so Tonga's cell origin becomes (0,0); callers
    // that have shifted it already pass false.
    if (diff) {
      x -= feldCenDim[0];
      y -= feldCenDim[1];
      x -= kartenPosXY[0];
      y -= kartenPosXY[1];
    }
    int[] kor = new int[2];
    int h;
    kor[0] = kor[1] = -33;
    // Row from y/96. Java division rounds toward zero, so a negative y is moved down one row, as y
    // = -10 gives row -1.
    kor[1] = y / feldXY[5];
    if (y < 0)
      kor[1]--;
    // The column is taken after removing the 57-pixel shear of the row; a negative remainder is
    // moved one column left in the same way.
    kor[0] = (x - kor[1] * feldXY[2]) / feldXY[4];
    if ((x - kor[1] * feldXY[2]) < 0)
      kor[0]--;
    // Looks up the red channel of mask 0 at the pixel's position inside the cell. 255 keeps the
    // cell; a lower value divided by 40 picks a neighbour, as red 85 gives 2 and offset (1,-1).
    if ((h = (maskenCor[0][(y - kor[1] * feldXY[5]) * 120 + (x - kor[0] * feldXY[4] - kor[1] * feldXY[2])] >> 16) & 0xff) < 255) {
      h = h / 40;
      kor[0] += nachbarn[h][0];
      kor[1] += nachbarn[h][1];
    }
    return kor;
  }

  /**
   * Same as getTeil(x, y, false): only cells that hold a tile are accepted.
   */
  public int[] getTeil(int x, int y) {
    return getTeil(x, y, false);
  }

  /**
   * Converts a screen point to a grid cell. With neu set any cell is returned, for placing a new
   * tile. Otherwise only Tonga at (0,0) or a land tile's cell is returned, and anything else gives
   * the sentinel (-33,-33).
   */
  public int[] getTeil(int x, int y, boolean neu) {
    x -= feldCenDim[0];
    y -= feldCenDim[1];
    x -= kartenPosXY[0];
    y -= kartenPosXY[1];
    int[] kor = getXY(x, y, false);
    if (!neu) {
      if ((kor[0] == 0) && (kor[1] == 0)) {
        return kor;
      }
      for (int j = 0; j < landTeile.length; j++) {
        if ((landTeile[j][0][1] == kor[0] + 32) && (landTeile[j][0][2] == kor[1] + 32)) {
          return kor;
        }
      }
      kor[0] = kor[1] = -33;
      return kor;
    } else
      return kor;
  }

  /**
   * Accepts a point only inside the centre box 42<x<77, 47<y<84 of a cell, where paintInsel draws
   * the centre mask; otherwise it returns (-33,-33).
   */
  public int[] getMaske(int x, int y) {
    x -= feldCenDim[0];
    y -= feldCenDim[1];
    x -= kartenPosXY[0];
    y -= kartenPosXY[1];
    int[] kor = getXY(x, y, false);
    if (((x - kor[0] * feldXY[4] - kor[1] * feldXY[2]) > 42) && ((x - kor[0] * feldXY[4] - kor[1] * feldXY[2]) < 77)
        && ((y - kor[1] * feldXY[5]) > 47) && ((y - kor[1] * feldXY[5]) < 84)) {
      return kor;
    } else {
      kor[0] = kor[1] = -33;
      return kor;
    }
  }

  /**
   * Returns {x, y, edge}. The edge is 0..5 from the low byte of mask 1, or -1 when the pixel is on
   * no edge. It stays -33 when the cell is empty, because index then stays -2.
   */
  public int[] getKante(int x, int y) {
    int[] kor = new int[3];
    kor[0] = kor[1] = kor[2] = -33;

    x -= feldCenDim[0];
    y -= feldCenDim[1];
    x -= kartenPosXY[0];
    y -= kartenPosXY[1];
    int index;
    int[] hkor = getXY(x, y, false);
    kor[0] = hkor[0];
    kor[1] = hkor[1];

    // Tonga counts as an occupied cell, so it gets index -1.
    if ((kor[0] == 0) && (kor[1] == 0)) {
      index = -1;
    } else {
      index = -2;
      // index only tells whether a land or water tile is present; its value as a tile number is
      // never read.
      for (int j = 0; j < landTeile.length; j++) {
        if ((landTeile[j][0][1] == kor[0] + 32) && (landTeile[j][0][2] == kor[1] + 32)) {
          index = landTeile[j][0][0];
        }
      }
      for (int j = 0; j < wasserTeile.length; j++) {
        if (((wasserTeile[j][1] == kor[0] + 32) && (wasserTeile[j][2] == kor[1] + 32))) {
          index = wasserTeile[j][0];
        }
      }
    }
    if (index > -2) {
      kor[2] = maskenCor[1][(y - kor[1] * feldXY[5]) * 120 + (x - kor[0] * feldXY[4] - kor[1] * feldXY[2])] & 0xff;
      if (kor[2] > 5) {
        kor[2] = -1;
      }
    }
    return kor;
  }

  /**
   * Returns {x, y, beach}. On Tonga the beach is the low byte of mask 2 (0..5). On a land tile it
   * is the position of the beach in inselGrafiken[nr], which is also its row in
   * landTeile[index][i+1]. Water and empty cells keep -33.
   */
  public int[] getStrand(int x, int y) {
    int[] kor = new int[3];
    kor[0] = kor[1] = kor[2] = -33;

    int index;
    int nr, s, a, h, ind;
    x -= feldCenDim[0];
    y -= feldCenDim[1];
    x -= kartenPosXY[0];
    y -= kartenPosXY[1];
    int[] hkor = getXY(x, y, false);
    kor[0] = hkor[0];
    kor[1] = hkor[1];

    if ((kor[0] == 0) && (kor[1] == 0)) {
      kor[2] = maskenCor[2][(y - kor[1] * feldXY[5]) * 120 + (x - kor[0] * feldXY[4] - kor[1] * feldXY[2])] & 0xff;
      if (kor[2] > 5) {
        kor[2] = -33;
      }
    } else {
      index = -1;
      nr = -1;
      for (int j = 0; j < landTeile.length; j++) {
        if ((landTeile[j][0][1] == kor[0] + 32) && (landTeile[j][0][2] == kor[1] + 32)) {
          index = j;
          nr = landTeile[j][0][0];
        }
      }
      if (nr > -1) {
        //nachsehen, welcher Strand das ist
        for (int i = 0; i < inselGrafiken[nr].length; i++) {
          // Decodes the beach code exactly as paintInsel draws it, using the tile's rotation. ind
          // = a*6 + s runs 0..47 and names one bit in the combined masks.
          h = (inselGrafiken[nr][i] > 23) ? 1 : 0;
          a = (inselGrafiken[nr][i] - h * 24) / 3;
          s = ((inselGrafiken[nr][i] % 3) + h * 3 + landTeile[index][0][3] * 5) % 6;
          ind = a * 6 + s;
          if (ind < 24) {
            // The first beach whose bit is set at this pixel wins.
            if (((maskenCor[3][(y - kor[1] * feldXY[5]) * 120 + (x - kor[0] * feldXY[4] - kor[1] * feldXY[2])] >> ind) & 1) == 1) {
              kor[2] = i;
              return kor;
            }
          } else {
            if (((maskenCor[4][(y - kor[1] * feldXY[5]) * 120 + (x - kor[0] * feldXY[4] - kor[1] * feldXY[2])] >> (ind - 24)) & 1) == 1) {
              kor[2] = i;
              return kor;
            }
          }
        }
      }
    }
    return kor;
  }

  /**
   * Updates the tooltip target under the cursor and returns true only when it changed, so callers
   * repaint only then.
   */
  public boolean checkSel(int bx, int by) {
    int old = selZ;
    selZ = -1;
    int[] kor = getMaske(bx, by);
    if ((kor[0] == 0) && (kor[1] == 0)) {
      selZ = 0;
      // The bubble offset for Tonga is (0,0) because Tonga's cell is the origin of the hit-test
      // grid.
      bX = bY = 0;
      if (old != selZ) return true;
      return false;
    } else {
      for (int j = 0; j < landTeile.length; j++) {
        if ((landTeile[j][0][1] == kor[0] + 32) && (landTeile[j][0][2] == kor[1] + 32)) {
          selZ = landTeile[j][0][0];
          // Pixel offset of the tile from Tonga, using the same shear as getXY.
          bX = kor[0] * feldXY[4] + kor[1] * feldXY[2];
          bY = kor[1] * feldXY[5];
          if (old != selZ) return true;
          return false;
        }
      }
      if (old != selZ) return true;
      return false;
    }
  }

  public boolean mouseMove(Event ev, int x, int y) {
    boolean paint = false;
    // The overlay in master.to gets the event first; if it uses it, the board ignores the event.
    if (master.to.mouseMove(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);
    // Entering phase 10 starts the tile preview at rotation 0 at the cursor; in other phases the
    // preview is turned off.
    if (phase == 10) {
      if (neuDreh == -1) {
        neuDreh = 0;
        ceX = x;
        ceY = y;
      }
    } else {
      neuDreh = -1;
    }
    // A chosen ship in phase 0 or 3 starts following the cursor.
    if (((phase == 0) || (phase == 3)) && (selSchiff > -1)) {
      if (ceX == -1) {
        ceX = x;
        ceY = y;
      }
    }
    // While something follows the cursor, every move repaints; otherwise only a change of tooltip
    // does.
    if (ceX != -1) {
      ceX = x;
      ceY = y;
      paint = true;
    } else {
      paint = checkSel(x, y);
    }
    if (paint) master.repaint();
    return true;
  }

  public boolean mouseDrag(Event ev, int x, int y) {
    if (master.to.mouseDrag(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);

    // A press becomes a pan once the cursor moves more than 4 pixels from where it started, and
    // the release is then not treated as a click.
    if ((downX0 - x < -4) || (downX0 - x > 4) || (downY0 - y < -4) || (downY0 - y > 4)) {
      noClick = true;
      // Moves the map by the change since the last drag event, not since the press.
      kartenPosXY[0] -= downX - x;
      kartenPosXY[1] -= downY - y;

      // Keeps part of the map on screen: the right and bottom edges stay at or past 0, and the
      // origin stays at or before the panel's width and height.
      if (kartenPosXY[0] < -kartenPosXY[2])
        kartenPosXY[0] = -kartenPosXY[2];
      if (kartenPosXY[1] < -kartenPosXY[3])
        kartenPosXY[1] = -kartenPosXY[3];
      if (kartenPosXY[0] > myWidth())
        kartenPosXY[0] = myWidth();
      if (kartenPosXY[1] > myHeight())
        kartenPosXY[1] = myHeight();

      downX = x;
      downY = y;
      repaint();
    }
    return true;
  }

  public boolean mouseDown(Event ev,int x,int y) {
    if (master.to.mouseDown(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);

    downX = x;
    downY = y;
    downX0 = x;
    downY0 = y;
    noClick = false;
    // Spectators can pan but their presses never become clicks.
    if (!iAmPlaying) {
      noClick = true;
      return true;
    }
    // A meta-button press turns the preview one step and moves it to the press point: rotation 5
    // becomes 0, and -1 becomes 0.
    if (ev.metaDown()) {
      ceX = x;
      ceY = y;
      noClick = true;
      neuDreh = (neuDreh + 1) % 6;
      repaint();
      return true;
    }
    return true;
  }

  public boolean mouseUp(Event ev, int x, int y) {
    if (master.to.mouseUp(x, y)) {
      repaint();
      return true;
    }
    x = master.convert(x);
    y = master.convert(y);
    // Uses the press point rather than the release point, so a small jitter under 5 pixels does
    // not move the click.
    if (noClick) return true;
    x = downX0;
    y = downY0;

    int l;
    int[] kor = new int[3];
    System.out.println("up selSchiff" + selSchiff + " phase " + phase);
    if (phase == 1) {
      // While the buttons are shown (aktion 0..2), each of the three areas is tested; the third
      // button asks for confirmation by setting aktion to 6 instead of sending.
      if (aktion < 3) {
        for (l = 0; l < 12; l += 4) {
          if ((x > myWidth() - aktionXY[l]) && (y > myHeight() - aktionXY[l + 1]) && (x < (myWidth() - aktionXY[l]) + aktionXY[l + 2]) && (y < (myHeight() - aktionXY[l + 1]) + aktionXY[l + 3])) {
            aktion = l / 4;
            if (aktion == 2)
              aktion = 6;
            master.repaint();
            return true;
          }
        }
      } else if (aktion == 6) {
        // The confirm area (l = 12) sends action 6 and sets aktion to 2; the cancel area (l = 16)
        // returns to the buttons.
        for (l = 12; l < 20; l += 4) {
          if ((x > myWidth() - aktionXY[l]) && (y > myHeight() - aktionXY[l + 1]) && (x < (myWidth() - aktionXY[l]) + aktionXY[l + 2]) && (y < (myHeight() - aktionXY[l + 1]) + aktionXY[l + 3])) {
            aktion = l / 4 - 3;
            if (aktion == 0) {
              aktion = 2;
              sendAction(6, 0, 0, 0);
            } else {
              aktion = 0;
              master.repaint();
            }
            return true;
          }
        }
      }
    }
    // Phase 1 needs an occupied cell and sends 1 for button 0 or 5 for the others. Phase 10
    // accepts any cell and sends 10 with the preview rotation in the beach field. A miss plays
    // sound 1.
    if ((phase == 1) || (phase == 10)) {
      kor = getTeil(x, y, (phase == 10));
      if (phase == 1) {
        if (kor[0] > -33)
          sendAction(aktion == 0 ? 1 : 5, kor[0], kor[1], 0);
        else
          master.snd.play(1);
      }
      if (phase == 10) {
        if (kor[0] > -33)
          sendAction(10, kor[0], kor[1], neuDreh);
        else
          master.snd.play(1);
      }
    }
    // Phase 4 sends action 4 and phase 5 sends action 7, both with the edge number under the
    // click.
    if (phase == 4) {
      kor = getKante(x, y);
      if (kor[2] > -1)
        sendAction(4, kor[0], kor[1], kor[2]);
      else
        master.snd.play(1);
    }
    if (phase == 5) {
      kor = getKante(x, y);
      if (kor[2] > -1)
        sendAction(7, kor[0], kor[1], kor[2]);
      else
        master.snd.play(1);
    }
    // Beach clicks send the phase number as the action; only phases 3 and 9 pass the chosen
    // arrival slot. A hit clears the selection and the cursor ship.
    if (((phase == 0) || (phase == 2)) || (((phase == 3) || (phase == 9)) && (selSchiff > -1))) {
      kor = getStrand(x, y);
      if ((kor[2] > -1) && (kor[2] < 6)) {
        sendAction(phase, kor[0], kor[1], kor[2], ((phase == 3) || (phase == 9)) ? selSchiff : 0);
        selSchiff = -1;
        ceX = -1;
        ceY = -1;
        return true;
      } else {
        master.snd.play(1);
      }
    }
    // The arrival area is a 3x2 grid of 25-pixel cells starting at (12,10), matching paint. A
    // click at (40,40) selects slot 4 if that slot holds a ship.
    if ((phase == 3) || (phase == 9)) {
      for (int i = 0; i < 6; i++) {
        if ((x > 12 + (i % 3) * 25) && (x < 12 + ((i % 3) + 1) * 25) && (y > 10 + (i / 3) * 25) && (y < 10 + ((i / 3) + 1) * 25) && (ankommend[i] > -1)) {
          selSchiff = i;
          ceX = x;
          ceY = y;
        }
      }
      return false;
    }
    return false;
  }

//--- graphic stuff ---------------------------------------------------------

  public void paint(Graphics g) {
    int i;

    // Everything is drawn into the master's off-screen graphics, and master.drawRest then puts it
    // on g.
    backG = master.getOffScreenGraphics();
    backG.setFont(baseFont);

    // The map image is rebuilt only after new data, so scrolling just redraws the cached image.
    if (newData)buildUpFieldImg();

    // Background tiles are aligned to the map origin modulo the 128x96 tile size and drawn only
    // outside the map area, which the playField covers.
    for (int x = (kartenPosXY[0] % 128) - 128; x < myWidth(); x += 128) {
      for (int y = (kartenPosXY[1] % 96) - 96; y < myHeight(); y += 96) {
        if ((x < kartenPosXY[0]) || (x >= kartenPosXY[0] + kartenPosXY[2] - 128) || (y < kartenPosXY[1]) || (y >= kartenPosXY[1] + kartenPosXY[3] - 96)) {
          backG.drawImage(tongiakiImg[4], x, y, null);
        }
      }
    }
    if (playField != null)
      backG.drawImage(playField, kartenPosXY[0], kartenPosXY[1], null);

    //der Neuankommer-Bereich
    if (neueSchiffe > 0) {
      // The arrival box is shown only while ships are arriving; slot i is drawn at column i%3 and
      // row i/3.
      backG.drawImage(tongiakiImg[9], 0, 0, null);
      for (i = 0; i < ankommend.length; i++) {
        if (ankommend[i] > -1)
          backG.drawImage(aktionImg[11 + ankommend[i]], 12 + (i % 3) * 25, 10 + (i / 3) * 25, null);
      }

    }

    //Stapel, Spieler und Punkte
    backG.drawImage(tongiakiImg[8], myWidth() - 160, 0, null);
    backG.drawString("" + stapel, myWidth() - 102, 32);
    backG.setColor(Color.black);
    backG.drawString(localStrings[0], myWidth() - 33, 74);
    backG.drawString(localStrings[1], myWidth() - 17, 74);
    // Lists the players with ship and point counts, and marks the current player with "*".
    for (i = 0; i < anzMitSpieler; i++) {
      // The sixth player's line gets a black copy one pixel lower-right behind its coloured text.
      if (i == 5) {
        backG.setColor(Color.black);
               backG.drawString("" + ((currentPlayer == i) ? "*" : "") + spielerName[i], myWidth() - 121, 89 + i * 14);
        backG.drawString("" + schiffe[i], myWidth() - 32, 89 + i * 14);
        backG.drawString("" + punkte[i], myWidth() - 16, 89 + i * 14);
      }
      backG.setColor(cols[i]);
            backG.drawString("" + ((currentPlayer == i) ? "*" : "") + spielerName[i], myWidth() - 122, 88 + i * 14);
      backG.drawString("" + schiffe[i], myWidth() - 33, 88 + i * 14);
      backG.drawString("" + punkte[i], myWidth() - 17, 88 + i * 14);
    }
    backG.drawImage(tongiakiImg[0], myWidth() - 50, 158, 23, 24, this);
    // drawString outlines the counts in black so they stay readable over the icons.
    drawString(backG, Color.yellow, "" + gelegteKarten[1], myWidth() - 17, 175);
    backG.drawImage(wasserImg[0], myWidth() - 50, 183, 23, 24, this);
    drawString(backG, cols[0], "" + gelegteKarten[0], myWidth() - 17, 200);
    //die Auswahl der Aktionen
    if (phase == 1) {
      // aktion 0..2 shows that button image and 6 shows the confirmation image; aktionImg[4]
      // covers button 0 when it cannot be used.
      backG.drawImage(aktionImg[aktion], myWidth() - 150, myHeight() - 170, null);
      if ((!aktionmoeglich[0]) && (aktion == 0))
        backG.drawImage(aktionImg[4], myWidth() - 150, myHeight() - 170, null);
      // Images 8..10 highlight the buttons the active player may use.
      if (aktion < 3) {
        for (i = 8; i < 11; i++)
          if (aktionmoeglich[i - 8] && iAmPlaying)
            backG.drawImage(aktionImg[i], myWidth() - 150, myHeight() - 170, null);
      }
    } else if (aktions[phase] > -1)
      backG.drawImage(aktionImg[aktions[phase]], myWidth() - 150, myHeight() - 170, null);

    // Places the tooltip 50 pixels right of and below the tile's cell origin on screen.
    drawBubble(bX + kartenPosXY[0] + feldCenDim[0] + 50, bY + kartenPosXY[1] + feldCenDim[1] + 50, selZ);

    //Ein Schiff mit der Maus
    if ((ceX > -1) && (selSchiff > -1)) {
      // In phase 0 selSchiff is itself a colour; in other phases it is a slot, and the colour
      // comes from ankommend. The -10/-13 offset roughly centres the icon on the cursor.
      if (phase != 0) {
        if (ankommend[selSchiff] > -1)
          backG.drawImage(aktionImg[11 + ankommend[selSchiff]], ceX - 10, ceY - 13, null);
      } else
        backG.drawImage(aktionImg[11 + selSchiff], ceX - 10, ceY - 13, null);
    }

    //Eine Insel mit der Maus
    if ((phase == 10) && (neuDreh > -1))
      drawBubbleInsel(neuesTeil, ceX - 60, ceY - 66, backG);

    master.drawRest(g);

  }

  /**
   * Draws the tile being placed at screen point (x, y) with rotation neuDreh, using the same rules
   * as paintInsel but without ships, king or highlight.
   */
  public void drawBubbleInsel(int nr, int x, int y, Graphics back) {
    int i, h, a, s, p;
    int[] off = new int[2];
    off[0] = x;
    off[1] = y;

    if (nr < 16) {
      back.drawImage(tongiakiImg[0], off[0], off[1], this);
      back.drawImage(tongiakiImg[3], off[0] + 42, off[1] + 47, this);

      for (i = 0; i < inselGrafiken[nr].length; i++) {
        h = (inselGrafiken[nr][i] > 23) ? 1 : 0;
        a = (inselGrafiken[nr][i] - h * 24) / 3;
        // Each rotation step adds 5, which is one side back modulo 6: side 0 goes to 5 at rotation
        // 1 and to 4 at rotation 2.
        s = (inselGrafiken[nr][i] % 3 + h * 3 + neuDreh * 5) % 6;
        back.drawImage(strandImg[a][s], off[0], off[1], this);
      }
      for (i = 0; i < inselStegGrafiken[nr].length / 2; i++) {
        s = (inselStegGrafiken[nr][2 * i] + neuDreh * 5) % 6;
        p = inselStegGrafiken[nr][2 * i + 1];
        back.drawImage(stegImg[s % 3], off[0] + stegeXY[s][p][0], off[1] + stegeXY[s][p][1], this);
      }
      drawString(backG, Color.white, "" + inselWert[nr], off[0] + 57, off[1] + 68);
    } else if (nr < 24) {
      h = 0;
      // Tiles 16..23 switch between two water images as they turn; tiles from 24 use three images,
      // indices 2..4.
      back.drawImage(wasserImg[(wasserGrafik[nr - 16] + neuDreh) % 2], off[0], off[1], this);
      for (i = 0; i < 6; i++) {
        // h is the table column that shows up at drawn side i after rotation. The dot image marks
        // the side where column 0 ended up.
        h = (i + 5 * neuDreh) % 6;
        if (h == 0) {
          back.drawImage(wasserImg[9], off[0] + wasserXY[i][0] - 4, off[1] + wasserXY[i][1], this);
        }
        back.drawImage(wasserImg[wasserGefahr[nr - 16][h] + 4], off[0] + wasserXY[i][0], off[1] + wasserXY[i][1], this);
      }
    } else {
      h = 0;
      back.drawImage(wasserImg[((wasserGrafik[nr - 16] + 2 * neuDreh) % 3) + 2], off[0], off[1], this);
      for (i = 0; i < 6; i++) {
        h = (i + 5 * neuDreh) % 6;
        if (h == 0) {
          back.drawImage(wasserImg[9], off[0] + wasserXY[i][0] - 4, off[1] + wasserXY[i][1], this);
        }
        back.drawImage(wasserImg[wasserGefahr[nr - 16][h] + 4], off[0] + wasserXY[i][0], off[1] + wasserXY[i][1], this);
      }
    }
  }

  /**
   * Draws the name of tile b in a white box at (x, y), centred horizontally but never left of 0.
   * It draws only when b is a tile and master.to.display is true.
   */
  public void drawBubble(int x, int y, int b) {
    if ((b > -1) && master.to.display) {
      //Inselnamen als Tooltip
      backG.setFont(bubbleFont);
      FontMetrics fmb = backG.getFontMetrics();
      // The box is the text width plus 4 pixels of padding on each side.
      int bw = fmb.stringWidth("" + inselNamen[b]) + 8;
      int bh = 12;

      int[] off = { 4, 10 };

      backG.setColor(Color.white);
      backG.fillRect(((x - bw / 2) > 0) ? (x - bw / 2) : 0, y, bw, bh);
      backG.setColor(Color.black);
      backG.drawRect(((x - bw / 2) > 0) ? (x - bw / 2) : 0, y, bw, bh);
      backG.drawString("" + inselNamen[b], (((x - bw / 2) > 0) ? (x - bw / 2) : 0) + off[0], y + off[1]);
    }
  }

  public void paintInsel(int j, int nr, int x, int y, int p, Graphics back) {
    int[] pos = { x, y, p };
    paintInsel(j, nr, pos, back);
  }

  /**
   * Draws one tile into the map image. pos holds the +32-offset grid x, grid y and rotation; index
   * selects the landTeile entry for ships and king.
   */
  public void paintInsel(int index, int nr, int[] pos, Graphics back) {
    int i, j, h, a, s, p;
    int[] off = new int[2];
    // Pixel origin within playField. Example: pos (33,32) with feldDim[0]=31 and feldDim[2]=30
    // gives x = 2*111 + 2*57 - minX = 336 - minX and y = 192.
    off[0] = (pos[0] - feldDim[0]) * feldXY[4] + (pos[1] - feldDim[2]) * feldXY[2] - minX;
    off[1] = (pos[1] - feldDim[2]) * feldXY[5];

    if (nr == 0) {
      //Tonga mit den Schiffen
      if (aktiveInsel != nr) {
        back.drawImage(tongiakiImg[2], off[0], off[1], this);
      } else
        back.drawImage(tongiakiImg[10], off[0], off[1], this);
      // Moves the map's screen position by however far Tonga moved inside the new image, so Tonga
      // stays put on screen after a rebuild. feldCenDim then holds Tonga's new offset for hit
      // testing.
      kartenPosXY[0] += feldCenDim[0] - off[0];
      kartenPosXY[1] += feldCenDim[1] - off[1];
      feldCenDim[0] = off[0];
      feldCenDim[1] = off[1];
      for (i = 0; i < 6; i++) {
        for (j = 0; j < 5; j++) {
          if (tongaSchiffe[i][j] > -1) {
            // Tonga row i uses variant tongaSchiffsfolge[i] and the slot positions of row 5-i.
            back.drawImage(schiffImg[tongaSchiffe[i][j] * 6 + tongaSchiffsfolge[i]], off[0] + schiffTongaXY[5 - i][j][0], off[1] + schiffTongaXY[5 - i][j][1], this);
          }
        }
      }
      return;
    } else if (nr < 16) {
      // The active tile is drawn with its bright image and red centre mask.
      if (aktiveInsel != nr) {
        back.drawImage(tongiakiImg[0], off[0], off[1], this);
        back.drawImage(tongiakiImg[3], off[0] + 42, off[1] + 47, this);
      } else {
        back.drawImage(tongiakiImg[1], off[0], off[1], this);
        back.drawImage(tongiakiImg[11], off[0] + 42, off[1] + 47, this);
      }

      for (i = 0; i < inselGrafiken[nr].length; i++) {
        h = (inselGrafiken[nr][i] > 23) ? 1 : 0;
        a = (inselGrafiken[nr][i] - h * 24) / 3;
        s = (inselGrafiken[nr][i] % 3 + h * 3 + pos[2] * 5) % 6;
        back.drawImage(strandImg[a][s], off[0], off[1], this);
      }
      for (i = 0; i < inselStegGrafiken[nr].length / 2; i++) {
        s = (inselStegGrafiken[nr][2 * i] + pos[2] * 5) % 6;
        p = inselStegGrafiken[nr][2 * i + 1];
        back.drawImage(stegImg[s % 3], off[0] + stegeXY[s][p][0], off[1] + stegeXY[s][p][1], this);
      }
      // Ships go on top of beaches and jetties. A beach in an odd group uses the second half of
      // schiffsfolge (s + 6), and its slots start at schiffstart[s][a/2].
      for (i = 0; i < inselGrafiken[nr].length; i++) {
        h = (inselGrafiken[nr][i] > 23) ? 1 : 0;
        a = (inselGrafiken[nr][i] - h * 24) / 3;
        s = (inselGrafiken[nr][i] % 3 + h * 3 + pos[2] * 5) % 6;
        if (a % 2 == 1)
          s += 6;
        for (j = 0; j < 5; j++) {
          if (landTeile[index][i + 1][j] > -1) {
            back.drawImage(schiffImg[landTeile[index][i + 1][j] * 6 + schiffsfolge[0][s]], off[0] + schiffXY[schiffsfolge[1][s]][schiffstart[s][a / 2] + j][0], off[1] + schiffXY[schiffsfolge[1][s]][schiffstart[s][a / 2] + j][1], this);
          }
        }
      }
      // With a king the value is drawn 2 pixels further right and lower than without.
      if (landTeile[index][0][4] > -1) {
        back.drawImage(koenigImg[landTeile[index][0][4]], off[0], off[1], this);
        back.drawString("" + inselWert[nr], off[0] + 59, off[1] + 68);
      } else {
        back.drawString("" + inselWert[nr], off[0] + 57, off[1] + 66);
      }
    } else if (nr < 24) {
      h = 0;
      back.drawImage(wasserImg[(wasserGrafik[nr - 16] + pos[2]) % 2], off[0], off[1], this);
      for (i = 0; i < 6; i++) {
        h = (i + 5 * pos[2]) % 6;
        if (h == 0) {
          back.drawImage(wasserImg[9], off[0] + wasserXY[i][0] - 4, off[1] + wasserXY[i][1], this);
        }
        back.drawImage(wasserImg[wasserGefahr[nr - 16][h] + 4], off[0] + wasserXY[i][0], off[1] + wasserXY[i][1], this);
      }
    } else {
      h = 0;
      back.drawImage(wasserImg[((wasserGrafik[nr - 16] + 2 * pos[2]) % 3) + 2], off[0], off[1], this);
      for (i = 0; i < 6; i++) {
        h = (i + 5 * pos[2]) % 6;
        if (h == 0) {
          back.drawImage(wasserImg[9], off[0] + wasserXY[i][0] - 4, off[1] + wasserXY[i][1], this);
        }
        back.drawImage(wasserImg[wasserGefahr[nr - 16][h] + 4], off[0] + wasserXY[i][0], off[1] + wasserXY[i][1], this);
      }
    }
  }

  /**
   * Lowers minX to the pixel x of cell (x, y) when that is further left.
   */
  public void calcInsel(int x, int y) {
    int startx = (x - feldDim[0]) * feldXY[4] + (y - feldDim[2]) * feldXY[2];

    if (startx < minX)
      minX = startx;
    System.out.println("minX" + minX + "startx" + startx);
  }
  /**
   *   Baut die PlayField-Map neu auf.
   */
  public void buildUpFieldImg() {
    // Width and height cover the grid bounds at 120x130 pixels per cell, with two extra columns of
    // width for the row shear.
    kartenPosXY[2] = (feldDim[1] - feldDim[0] + 3) * 120;
    kartenPosXY[3] = (feldDim[3] - feldDim[2] + 1) * 130;

    // 1000 is a start value above the cell positions that lets calcInsel find the minimum; with no
    // tiles minX stays 0.
    if ((wasserTeile.length + landTeile.length) > 0)
      minX = 1000;
    else
      minX = 0;
    for (int j = 0; j < wasserTeile.length; j++) {
      calcInsel(wasserTeile[j][1], wasserTeile[j][2]);
    }
    for (int j = 0; j < landTeile.length; j++) {
      calcInsel(landTeile[j][0][1], landTeile[j][0][2]);
    }
    minX -= 110;
    // The old image is flushed before a new one of the current size is created.
    if (playField != null) {
      playField.flush();
      playField = null;
    }
    // Keeps asking the master until it returns an image.
    while (playField == null) {
      playField = master.createImage(kartenPosXY[2], kartenPosXY[3]);
    }
    Graphics back = playField.getGraphics();

    int x, y;
    //Den Hintergrund
    for (x = 0; x < kartenPosXY[2]; x += 128) {
      for (y = 0; y < kartenPosXY[3]; y += 96) {
        // Background variant per cell: a digit above 3 gives bg.gif, and 0..3 gives images 4..7.
        // About six cells in ten are plain.
        back.drawImage(tongiakiImg[4 + ((randoms[(x + y) % 100] > 3) ? 0 : randoms[(x + y) % 100])], x, y, null);
      }
    }

    back.setFont(baseFont);
    back.setColor(Color.white);
    // Water first, then land, then Tonga last, so that Tonga's paint sets feldCenDim and
    // kartenPosXY after every other tile is in place.
    for (int j = 0; j < wasserTeile.length; j++) {
      paintInsel(j, wasserTeile[j][0], wasserTeile[j][1], wasserTeile[j][2], wasserTeile[j][3], back);
    }
    //und alle Inseln und eingebauten Schiffe
    for (int j = 0; j < landTeile.length; j++) {
      paintInsel(j, landTeile[j][0][0], landTeile[j][0][1], landTeile[j][0][2], landTeile[j][0][3], back);
    }

    // Tonga is always at grid (32,32), the origin of the +32-offset coordinates.
    paintInsel(0, 0, 32, 32, 0, back);
    back.dispose();

    newData = false;
  }

  /**
   * Draws str in col with a one-pixel black outline, made by drawing it black at the eight
   * neighbouring offsets first.
   */
  public void drawString(Graphics backG, Color col, String str, int x, int y) {
    backG.setColor(Color.black);
    backG.drawString(str, x + 1, y + 1);
    backG.drawString(str, x - 1, y - 1);
    backG.drawString(str, x - 1, y + 1);
    backG.drawString(str, x + 1, y - 1);
    backG.drawString(str, x + 1, y);
    backG.drawString(str, x - 1, y);
    backG.drawString(str, x, y + 1);
    backG.drawString(str, x, y - 1);
    backG.setColor(col);
    backG.drawString(str, x, y);
  }


}
