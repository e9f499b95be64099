/*
 * Keeps the client-side state of a hex-grid board and draws it: pieces per player, resources,
 * number chips, harbours, raeuber and seeraeuber, camels, dice and the current phase. initkor
 * computes pixel tables for field anchors, corners and edges at zoom 0 and scales them, with the
 * offset tables, to every zoom level through zoomFaktoren; every paint method adds offset (the
 * pan) to those tables, so initkor must run before any painting. The image loaders fill level 0 of
 * each per-zoom image array, and scalePics or scaleAnimPics derive the other levels from it. Moves
 * are packed into Data objects and sent through master; action and trade-answer messages pass only
 * while setzen is true, and each one clears it. getCenter, setCenterTo and getScreenCenter keep
 * the view on the same grid position when the zoom changes.
 */
package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.games.tools.BubbleRSDisplayTool;
import de.daltatra.client.games.tools.KarawanenShowTool;
import de.daltatra.client.games.tools.KarawanenTool;
import de.daltatra.client.games.tools.StatsTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.tool.MatrixTool;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.ResourceTool;
import de.daltatra.client.tool.ResourceViewTool;
import de.daltatra.client.tool.ShortCutTool;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.TradeBankTool;
import de.daltatra.client.tool.TradeTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;
import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.TradeAnswerTool;
import de.daltatra.client.util.TextRectangle;
import java.awt.Point;
import java.util.Properties;
import de.Data;
import java.awt.Graphics;
import de.daltatra.client.util.ImageStore;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Board for the settlers game. Declares the board state and sets up the default
 * layout tables, fonts, colours, image arrays and player state.
 */
public class SiedlerBaseBoard extends BaseGameBoard {

  /**
   * Per-seat flags read by isKI. isKI looks only at seats 0 to 2 and returns true as soon as one
   * of them is false, so with the all-false array created here it returns true until other code
   * sets the flags.
   */
  public boolean[] human = new boolean[4];
  public boolean[] kiInit = new boolean[4];
  public int[] kipdat = new int[4];
  /**
   * Subfolder added to the building image path. changedSettings takes it from grafikSetNames using
   * the numeric 'grafik' setting, and getBaseImg and getSetImg read it when they load bauwerkImg.
   * The image set name passed to ImageStore also includes it, so each graphic set is loaded under
   * its own name.
   */
  public String pathAdd = "";
  public static final int KAMELSPENDE = 100;
  public static final int KAMELABSTIMMUNG = 101;
  public static final int TEAMDATA = 133;
  public static final int KARAWANEDATA = 134;
  /**
   * Water animation timing: the paint code picks frame waterAnimStep / WATERFACTOR %
   * WATERANIMSTEPS. Each of the eight frames therefore stays for four steps, and the cycle repeats
   * every 32 steps. Step 13 gives 13 / 4 = 3, frame 3; step 35 gives 8 % 8 = 0, frame 0.
   * WATERANIMSTEPS must match the eight frames per direction in the animation image sets.
   */
  static final int WATERANIMSTEPS = 8;
  static final int WATERFACTOR = 4;

  /**
   * Indexed by the 'grafik' setting. An index outside 0 to 2, or a missing or non-numeric setting,
   * throws inside the first try of changedSettings. pathAdd then keeps its previous value.
   */
  public static final String[] grafikSetNames = new String[] { "", "alternativ/", "klassisch/" };
  /**
   * Values sent to the server as '/setkisleep <value>' in Settings.kiMode, indexed by the 'speed'
   * setting. For example, speed 1 sends '/setkisleep 1000'.
   */
  public static final int[] kiSpeed = { 500, 1000, 250 };

  int[] hafenmeister = new int[4];
  int hafenmeisterbes;
  boolean hafenOption = false;
  /**
   * Counter behind the water, coast and harbour animation frames. In this class it is only read:
   * the paint code divides it by WATERFACTOR and takes the remainder modulo WATERANIMSTEPS.
   */
  int waterAnimStep = 0;
  /**
   * Grid position [row, column] that getCoor kind 5 saves from getCenter and kind 4 pans back to.
   * This lets a camera move made for an animation return to the earlier view.
   */
  int[] oldCenter = new int[2];
  int partner = -1;
  boolean teamGame = false;
  int[] partnerRohstoffe = new int[5];
  boolean[] sieger = new boolean[4];
  public int chatSize = 588;
  /**
   * Current zoom index into every per-zoom array, with 0 at full size. buttonPressed moves it one
   * step at a time and keeps it between 0 and zoomStufen-1. setZoom then enables or disables the
   * two zoom buttons to match.
   */
  public int zoom = 0;
  /**
   * Sets the first dimension of every per-zoom image array below, so it must be declared before
   * them.
   *
   * Zoomfaktor
   *
   * Number of zoom levels. It must match the row length of zoomFaktoren, and zoom indexes 0 to
   * zoomStufen-1 in every per-zoom array.
   */
  int zoomStufen = 4;
  int zoomTypen = 2;
  /**
   * There are zoomTypen rows of zoomStufen entries each, and zoom indexes a column; both rows
   * start at 100 for zoom 0. Resizing the image arrays below through zoomStufen needs matching
   * columns here.
   *
   * Percent per zoom level, where level 0 is unscaled. Row 0 scales all board geometry and row 1
   * only siedlungOff.
   *
   * Wieviele Zooms
   *
   * Scale in percent for each zoom level, with level 0 at full size. Row 0 applies to most
   * images and row 1 to some building images. At level 2 a 200 px image becomes 130 px with row
   * 0 and 150 px with row 1.
   */
  int[][] zoomFaktoren = { { 100, 80, 65, 50 }, { 100, 80, 75, 65 } };

  final static int FELD = 0, HAUS = 1;

  final static long CardTime = 6000;

  /**
   * The six neighbour offsets in two-coordinate (axial) hex form. Every pair's components sum to
   * -1, 0 or 1, e.g. {-1,1} sums to 0 and {1,0} to 1. The order matters: entry i and entry
   * (i+3)%6 are exact negations of each other, such as index 1 {-1,1} and index 4 {1,-1}, or
   * index 2 {-1,0} and index 5 {1,0}. Consecutive entries are adjacent directions around the
   * cell. Reordering the rows breaks that opposite-direction relation even though the same six
   * offsets remain. The final modifier fixes only the array reference; the rows can still be
   * overwritten from anywhere in the package.
   *
   * Field's Order relative to one Field
   */
  final static int[][] nachbarn = new int[][]{{0, 1}, {-1, 1}, {-1, 0}, {0, -1}, {1, -1}, {1,0}};

  /**
   * Size of the field grid. The corner tables have 2*Zeilen+2 rows and the edge tables 2*Zeilen+1
   * rows, both with Spalten+1 columns, because every field row owns two corner rows and the board
   * needs one more row and column of corners and edges around it.
   */
  protected int Zeilen = 7, Spalten = 7;

  /**
   * Settlement slots per player, used to size siedlungen. paintFigs treats a slot whose corner is
   * {0,0} as empty.
   */
  static final int anzSiedlungen = 5;
  protected int anzStaedte = 4;
  /**
   * Static and not final, so the value is shared by every board instance.
   *
   * Not final and static, so an assignment made through any board changes the value seen by all
   * of them. The starting value is 15.
   *
   * Static, so shared by every board. Each strassen row needs 2 * anzStrassen entries when ships
   * are used.
   */
  protected static int anzStrassen =15;
  /**
   * Maximum number of players; it sizes every per-player array. The drawing loops use
   * anzMitSpieler or a fixed 4 as their bound instead.
   */
  protected static final int mitsp = 4;

  /**
   * Field spacing at zoom 0, in the tables' [y, x] order. Moving one column changes y by 156, and
   * moving two rows changes x by 280. feldoffset holds half of each value, which is the shift
   * applied to odd rows.
   */
  static final int[] felddim = new int[]{156,280};
  /**
   * Each row moves the anchor 140 px right and 78 px up: odd rows get this through feldoffset,
   * even rows through felddim times i/2. Row 1, column 0 lands at x 300, y 522, and row 2 at x
   * 440, y 444.
   */
  static final int[] feldoffset = new int[]{78,140};
  /**
   * Screen anchor of field (0,0) at zoom 0 in [y, x] order, y 600 and x 160, before the pan offset
   * is added. Higher column numbers go up the screen, because each column subtracts 156 from y.
   */
  int[] feldstart = { 600, 160 };

  /**
   * Assigned outside this class. setBaseTools reads indices 0, 1, 4 and 11, so it must be set
   * before that call.
   */
  protected int[] menuXY;

  protected int[][] bauknopfXY = { { 0, 71, 142, 213, 284, 355 }, { 0, 0, 0, 0, 0, 0 } };

  protected int[] baumenu = { 225, 365 };

  /**
   * Dice anchor in [x, y] order, (190, 530). paintAni draws the first die 3 px left and 1 px down
   * of this point and the second die 26 px right and 7 px down, each plus w_ani_cor[19].
   */
  final static int[] wkor = new int[]{190,530};

  /**
   * Screen positions of the three opponent boxes in [x, y] order, chosen by the slot that
   * getUserBox computes. getUserBox raises each one by 60 px and also moves slot 0 by 130 px to
   * the right, so slot 0 yields (196, -15).
   */
  protected int[][] userkor = { { 66, 45 }, { 716, 45 }, { 716, 325 }, };

  /**
   * In this class only entry 19, {0,0}, is read, by paintAni and paintWaterAni, so the dice end up
   * at the fixed shifts from wkor.
   */
  protected final static int[][] w_ani_cor = new int[][]{{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-20},{2,0},{5,10},{5,-5},{0,0}};

  /**
   * Animation für Wasserfelder
   */
  int[][] kosten = { { 1, 1, 1, 1, 0 }, { 0, 0, 0, 2, 3 }, { 1, 1, 0, 0, 0 }, { 1, 0, 1, 0, 0 }, { 0, 0, 1, 1, 1 } };

  protected Font statusFont = new Font("Helvetica", Font.BOLD, 14);
  Font normFont = new Font("Helvetica", Font.PLAIN, 12);

  protected Color[] farben = { new Color(0x4191FF), new Color(0xFF9200), Color.red, Color.white };

  /**
   * Land tiles per zoom. getBaseImg replaces row 0 with the images of its fs list. The low four
   * bits of a rohstoff code pick the tile (1 draws water), and the overlay pass in paintPostField
   * picks index 11 and up. scalePics rebuilds rows 1 to zoomStufen-1 with feldImg[0].length
   * entries, so the size 20 given here only holds until then.
   */
  protected Image[][] feldImg = new Image[zoomStufen][20];

  /**
   * Number chips per zoom, loaded from the zs list, which has no 7. A number n maps to index n-2
   * up to 6 and to n-3 from 8 upward: 6 gives 4, 8 gives 5 and 12 gives 9. The same formula
   * appears at each zahlImg lookup in paintField.
   */
  public Image[][] zahlImg = new Image[zoomStufen][12];
  /**
   * Harbour and coast images per zoom, in the order of getBaseImg's hs list. Index 0 is the corner
   * harbour symbol, and the chip for harbour kind k sits at k-1, filling 1 to 6. Indexes 7 to 12
   * hold the static coast strips per neighbour direction, and 13 to 18 the static harbour pieces,
   * three for each value of the hafenkante high part.
   */
  Image[][] hafenImg = new Image[zoomStufen][8];
  /**
   * Pieces per zoom, in getSetImg's bw order: 0-3 settlements and 4-7 cities by player, then 8-19
   * streets and 20-31 ships as base + player + 4*direction. After those come 32 and 33, the grey
   * placement previews, 34 the removal marker, 35 for raeuber and 36 for seeraeuber. Player 2's
   * ship in direction 1 is 20 + 2 + 4 = 26.
   */
  protected Image[][] bauwerkImg = new Image[zoomStufen][4 * 9];
  /**
   * Eight water frames per zoom, drawn over water fields by paintPreField when hasWaterAni is 1.
   */
  protected Image[][] wasserAnimImg = new Image[zoomStufen][8];
  /**
   * Animated coast per zoom: six neighbour directions of eight frames each, read at 8*direction +
   * frame. Direction 2 at frame 5 is index 21.
   */
  protected Image[][] kuesteAnimImg = new Image[zoomStufen][48];
  /**
   * Animated harbour pieces per zoom, eight frames each. Entries 0 to 23 serve edges whose
   * hafenkante high part is 1, read at 8*direction + frame; entries 24 to 47 serve the others,
   * read at 24 + 8*direction + frame.
   */
  protected Image[][] hafenAnimImg = new Image[zoomStufen][48];
  /**
   * Background tile; fillRect repeats kachelImg[0] across the whole board size.
   */
  protected Image[] kachelImg;
  /**
   * Board-sized background buffer. changedSettings sets it to null, and fillRect allocates a new
   * one at the current myWidth and myHeight.
   */
  protected BufferedImage bgImg;

  protected Image[] menuImg = new Image[1];
  Image[] iconImg = new Image[17];
  Image[] icondisImg = new Image[8];
  Image[] iconprsImg = new Image[9];
  protected Image[] bauknopfImg = new Image[5];
  protected Image[] bauknopfdisImg = new Image[5];
  Image[] rohstoffImg = new Image[5];
  Image[] dicePicR = new Image[6];
  Image[] dicePicL = new Image[6];
  /**
   * Dice animation frames. getBaseImg replaces this array with rows from its ws list (0-5 the
   * first die's faces, 6-11 the wuerfel_rot faces, 12-17 the ereigniswuerfel entries) and columns
   * from its we list, twelve frames. That is why paintAni clamps the frame to 11.
   */
  public Image[][] w_ani = new Image[6][20];
  Image[][] r_ani = new Image[6][13];

  /**
   * Thirteen cursors, filled by getBaseImg in the order of its cn names, and only when it is
   * called with ani true. Until then every slot is null.
   */
  protected Cursor[] siedlercursor = { null, null, null, null, null, null, null, null, null, null, null, null, null };

  protected StatsTool stats;
  protected ButtonTool zoomplus, zoomminus;
  protected ButtonTool links, rechts, tauschen, wuerfel, bauen, weiter;
  protected HighButtonTool[] bauknopf;
  protected ShortCutTool shortcut;

  /**
   * Trade shortcut buttons. In pressShortcut, index 0 accepts and index 1 rejects the current
   * player's offer, and any further entry sends shortcut i-2. setBaseTools creates two of them in
   * Settings.kiMode and six otherwise.
   */
  protected ButtonTool[] shortcuts;

  protected ResourceTool res;
  protected ResourceViewTool resV;
  protected BubbleRSDisplayTool bubbleRs;
  ButtonTool exit;
  protected TradeTool trt;
  TradeBankTool trtBank;
  protected StatusTool[][] statusTool;
  protected TextTool info;
  protected TextTool cardPlayFenster;
  protected MatrixTool infoMatrix;
  protected OverlayTool cardPlayed;

  protected int bubbleImage = -1, ceX = 0, ceY = 0, seX = -1, seY = -1;

  /**
   * Pan offset in screen order: offset[0] is added to the x value, which is index 1 of every
   * coordinate table, and offset[1] to the y value at index 0. setCenterTo changes it in place and
   * returns this same array.
   */
  protected int[] offset = new int[2];
  /**
   * Declared volatile so that a change made on one thread is seen by the thread that paints. blink
   * flashes the chip of the rolled number, and rblink the raeuber and seeraeuber. removeblink
   * flashes the chips in phase 18 and the camel wishes, and altblink the swapped chip.
   */
  protected volatile boolean blink = true, rblink = true, rdblink = true, sblink = true, removeblink, altblink, quit = false, leaveFlag = false;
  protected boolean dispRules = false;
  int dispCount = 0, dispCount2 = 0;
  protected int blinkCount = 0, sblinkCount = 0;

  /**
   * The piece that blinks, as {type, row, column, direction}. The paint calls pass type 1 for
   * settlements, 2 for cities, 3 for streets, 4 for ships and 127 for camels. The matching piece
   * is drawn only while baublink is true. The values are stored as bytes, so any value above 127
   * can never match.
   */
  protected byte[] baublinkData = new byte[4];
  protected int baublinkCount = 0;
  protected boolean baublink = false;

  /**
   * Compared by isRemBau as {type, bes, ...}: the first two entries must match, and at least one
   * later entry must be positive.
   */
  protected byte[] remblinkData = new byte[4];
  protected int remblinkCount = 0;
  protected boolean remblink = false;

  protected String[] spielerName = { "", "", "", "" };
  protected int[] points = new int[mitsp], openpoints; // M: Punkte und offene
                                                       // Punkte
  protected int[] wuerfelz = new int[2];
  /**
   * Last rolled total. Outside phase 18, paintField blinks every number chip equal to it.
   */
  protected int sum;

  /**
   * Rollresult
   */
  public int[][] zahl;
  /**
   * rohstoff holds one code per field. The low four bits choose the tile (1 water, above 1 land),
   * and bits from 10 upward mark an overlay. A field with rohstoff >> 10 != 0 is drawn only by the
   * overlay pass, never as water or land. hafen marks harbour corners, drawn where the value is
   * above 1.
   */
  protected int[][] rohstoff, hafen;
  /**
   * Edge harbours per [edge row][column][direction]. The low ten bits (& 1023) hold the kind,
   * which is drawn when above 1, with chip hafenImg[kind-1]. The high part (>> 10) chooses the
   * pieces: exactly 1 picks the first three pieces and hafencor rows 0 to 2, and anything else the
   * last three and rows 3 to 5. For example, 1024 + 3 is a kind-3 harbour with high part 1 and
   * chip index 2.
   */
  protected int[][][] hafenkante;

  /**
   * Selected build type, -1 for none. paintFigs previews corners for 1 and 2 (settlement, city),
   * edges for 3 and 4 (street, ship), and the two stages of moving a ship for 8. sendBau resets it
   * after its send call.
   */
  protected int tobuild = -1, handelsstrlen, handelsstrbes;
  /**
   * Field of the raeuber as [row, column]. It is packed as row | column << 4 for drawing, so both
   * values must stay within 0 to 15. Position (0,0) is never drawn.
   */
  protected int[] raeuber = new int[2];
  /**
   * [player][slot][corner row, column]. An all-zero slot is empty, so a settlement can never be
   * shown at corner (0,0).
   */
  protected int[][][] siedlungen = new int[mitsp][anzSiedlungen][2];
  /**
   * [player][slot][edge row, column, direction]. Streets use slots 0 to anzStrassen-1, and ships
   * use the same index plus anzStrassen. A slot whose row and column are both 0 is empty.
   */
  protected byte[][][] strassen = new byte[mitsp][anzStrassen][3];

  /**
   * Allowed edges, one byte per [edge row][column] with two bits per direction k: bit 2k allows a
   * street and bit 2k+1 a ship. The value 0x24 (bits 2 and 5) allows a street in direction 1 and a
   * ship in direction 2.
   */
  protected byte[][] possibleStreets;
  /**
   * In catan, 'chips' are the little plates on the fields that tell you
   *
   * the dice roll for that field.
   */
  protected int[] possibleVillages, possibleCities, possibleChips;
  /**
   * One byte per [edge row][column], with bit k set when the ship in direction k may be moved.
   * noShipMove and paintFigs read bits 0 to 2.
   */
  protected byte[][] possibleShipMovements;

  protected int[] robberVictems;

  protected boolean abgeben[] = new boolean[4];
  protected int abgabeanzahl[] = new int[4];
  protected int abgegeben[][] = new int[4][5];
  protected int neueRS[][] = new int[mitsp][6];
  protected int[] weg = new int[6];

  protected int angebot[][] = new int[4][10], angebotstatus[][] = new int[4][4];

  /**
   * Replaced in initkor by {0, myHeight()-118}.
   */
  int[] feldLimitKor = { 0, 610 }, windowKor = { 260, 190, 270, 240 };
  /**
   * View centre as a grid position [row, column]. setStartCenter sets it, buttonPressed stores
   * getCenter in it before a zoom change, and setCentered pans to it.
   */
  protected int[] center = new int[2];
  /**
   * Ansichts-Center
   */
  int[] centerOff = new int[2];
  /**
   * Corner pixels as [zoom][corner row][column][y, x]. The rows come in pairs per field row, and
   * column index j+1 covers j starting from -1.
   */
  protected int[][][][] eckenkor;
  /**
   * Edge midpoints as [zoom][edge row][column][direction 0..2][y, x]. Even edge rows hold
   * directions 1 and 2, and odd edge rows hold direction 0.
   */
  protected int[][][][][] kantenkor;
  /**
   * Field anchors as [zoom][row][column][y, x]. Index 0 is the vertical screen value and index 1
   * the horizontal one, which is why the drawing code adds offset[0] to index 1.
   */
  protected int[][][][] landkor;

  /**
   * Corner offsets at zoom 0 in the order {x of even corner row, y of even corner row, x of odd
   * corner row, y of odd corner row}. initkor overwrites rows 1 to zoomStufen-1 with scaled
   * copies.
   */
  int[][] eckenOff = { { 0, 78, 44, 0 }, {}, {}, {}, {} };
  /**
   * Edge offsets at zoom 0 as x/y pairs for direction 2, then direction 1, then direction 0.
   * initkor scales them like eckenOff.
   */
  int[][] kantenOff = { { 24, 39, 24, 117, 93, 0 }, {}, {}, {}, {} };
  /**
   * initkor scales this per zoom like the other offset tables.
   */
  int[][] landOff = { { 45, 37 }, {}, {}, {}, {} };

  // Offset zum Zeichnen der Zahlen
  protected int[][] zahlOff = { { 66, 49, -15, -15, 0, 0, -10, -15, -30, -16, 34, 15, -20, -20, -10, -5, 20, 10, -28, -26, -26, -18, 51, 4, 27, 43, 9, -12, 15, 0, -20, -13 }, {}, {}, {}, {} };
  /**
   * Piece offsets as x/y pairs, scaled with row 1 of zoomFaktoren. Pair 8/9 places cities, 20/21
   * settlements and corner previews, and 12/13 the removal marker. Entries 14 to 17 give the x, y,
   * width and height of edge highlight boxes, and pairs 26/27 and 28/29 place wuestenreiterImg on
   * settlements and cities.
   */
  protected int[][] siedlungOff = { { 66, 49, -15, -15, 0, 0, -10, -15, -30, -47, 34, 15, -20, -20, -10, -5, 20, 10, -28, -26, -26, -37, 51, 4, 69, 43, 9, -12, 15, 0, -20, -13 }, {}, {}, {}, {} };

  /**
   * initkor scales this per zoom like the other offset tables.
   */
  protected int[][] clickcor = { { 27, 19, 19, 9, 56, 60, 10 }, {}, {}, {}, {} };
  /**
   * Anchor of each edge piece, subtracted from the edge midpoint. Entries 0-2 serve streets and
   * 3-5 ships, by direction, and paintKamele reuses the first three. initkor rebuilds every zoom
   * row from row 0.
   */
  protected int[][][] cor = { { { 56, 10 }, { 24, 40 }, { 29, 37 }, { 43, 24 }, { 28, 40 }, { 29, 37 } }, {}, {}, {}, {} };

  /**
   * offsets for the different objects built on edges
   *
   * (Streets and Ships)
   */
  protected int[][][] kamelCor = {
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } },
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } },
      { { -25, -42, 5, -49, -25, -40 }, { -25, 10, -26, -3, 0, 9 }, { 1, 10, -13, 14, 14, -10 }, { 1, -42, 17, -37, -40, -27 } },
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } },
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } } };
  /**
   * offsets for the new camels wants
   */
  int[][][] hafencor = { { { -52, -52, 7, -33 }, { -90, -35, -20, 2 }, { -91, -50, -16, -4 }, { -54, 24, 10, -17 }, { 2, -48, 20, -4 }, { 5, -30, 20, -4 } }, {}, {}, {}, {} };
  protected int[][][] saebelcor = { { { 36, -20 }, { 8, 22 }, { 10, 25 } }, {}, {}, {}, {} };
  /**
   * Coast strip offsets: pair 2k and 2k+1 serves neighbour direction k and is added to the water
   * field's anchor.
   */
  int[][] kuestenCor = { { 47, 0, -1, 0, 0, 78, 47, 120, 122, 79, 121, 0 }, {}, {}, {}, {} };

  /**
   * Bit mask per water field of the neighbour directions that touch land. paintPostField replaces
   * it with getKueste on every call.
   */
  protected int[][] kueste = new int[Zeilen][Spalten];

  protected int[] handelsstr;

  protected boolean displayTrade = false;
  boolean statuson = false;
  /**
   * Send gate. sendAction and sendTradeAnw return without sending while it is false and set it to
   * false after sending, so at most one such message leaves until other code sets it back to true.
   */
  protected boolean iAmPlaying = false, setzen = true;
  protected int aufbaustatus;
  public int anzMitSpieler = 0;
  protected int round = 0;
  /**
   * Game phase number. In this class phase 5 turns on the cost check and the shortcuts, and phase
   * 18 the chip blinking. Phases 101 and 102 show the camel spots and wishes, and any phase above
   * 1 shows the final dice.
   */
  public int phase = 0;
  protected int oldphase = 0, currentPlayer = -1;
  protected boolean laufendesSpiel = false, initialized = false;
  protected boolean userneu = true, dispCardInfo = false, windowClosed = false, windowStillOpen = false;
  protected int windowPhase = -1;
  protected long windowInfo = -1;

  protected IntVector windowP = new IntVector();
  protected Vector windowI = new Vector();

  protected int raeuberselected = 0;

  /**
   * Enables ships: paintFigs draws the ship slots only while it is true, and checkKosten rejects
   * type 3 while it is false.
   */
  protected boolean schiffe = false;
  protected int[] seeraeuber = new int[2];
  protected boolean setseeraeuber = false;
  /**
   * Together with move and tobuild 8: move && !movingShip highlights the ships that may be moved,
   * and !move && movingShip highlights the edges they may go to.
   */
  protected boolean movingShip = false;
  protected boolean move = false;

  /**
   * Edge [row, column, direction] where paintFigs draws the removal marker. A first entry of -1
   * shows none.
   */
  protected int[] displayRemove = new int[3];
  protected int p1 = 0, p2 = 0, p3 = 0, p4 = 0, p5 = 0, p7 = 0, sleeper = 3, pa = 0, par = 0, par2 = 0;
  /**
   * Dice animation rows, set by playAni. While currentAni[0] is above -1, paintAni shows animation
   * frames instead of the final faces.
   */
  protected int[] currentAni = new int[2];
  protected boolean paintagain = false, verlassen = false, rsAni = false, rsAniplayed = true;
  protected int oldangebot[] = new int[10], netto[] = new int[5];
  int skSize = 2, skRest = 0;

  // Karten: Anzeigen und spielen
  int playCard = -1, discardCard = -1;
  int actCards[] = new int[mitsp];
  IntVector[] playedCards = new IntVector[mitsp];
  Vector[] playedCardsTime = new Vector[mitsp];
  String[] bauBubbles = { translate("Siedlung"), translate("Stadt"), translate("Strasse"), translate("Schiff"), translate("Sonderkarte") };

  /**
   * Flags per tutorial step; readTutorialFile replaces this array with values from the mods file.
   */
  static int[] modusFlags  = new int[164];
  /**
   * Tutorial step headings, indexed by tutorial mode; an optional prefix before '|' names the highlighted element
   */
  static String[] modusHead =   {"Einleitung",			//0
									"Einleitung",			//1
									"toolL(4)|Lupe",		//2
									"Einleitung",			//3
									"Einleitung",			//4
									"ecke+11-3|Startaufbau",//5
									"kante+10-4-1|Startaufbau",//6
									"Startaufbau",			//7
									"ecke+7-5|Startaufbau",	//8
									"feld+3-5|Startaufbau",	//9
									"toolRS(3)@70,15|Startaufbau",//10
									"Startaufbau",			//11
									"Startaufbau",			//12
									"toolW|W\u00fcrfeln",			//13
									"Ertrag",				//14
									"toolB|Baumen\u00fc", 	//15
									"toolH|Handelsmen\u00fc",//16
									"toolE|Zug Beenden",	//17
									"toolB|Bauen", 			//18
									"Bauen",				//19
									"bau1(3)|Bauen", 		//20
									"bau2(3)|Bauen", 		//21
									"bau3(3)|Bauen", 		//22
									"bau5(3)|Bauen", 		//23
									"bau3(3)|Bauen",		//24
									"bau1(3)|Bauen",		//25
									"Strasse bauen",		//26
									"Siedlung bauen", 		//27
									"Siedlung bauen", 		//28
									"statusSP(5)|Siedlung bauen",		//29
									"Siedlung bauen", 		//30
									"3:1 Hafen", 			//31
									"Handel",				//32
									"tausch(4)@197,174|Handel",			//33
									"tausch2(5)|Handel", 	//34
									"tausch(4)@197,74|Handel", //35
									"tausch4|Handel",		//36
									"Handel",				//37
									"3:1 Hafen",			//38
									"4:1 Tausch",			//39
									"ecke+13-3|2:1 Spezialhafen",		//40
									"Entwicklungskarte",	//41
									"7 gew\u00fcrfelt",			//42
									"7 gew\u00fcrfelt",			//43
									"7 gew\u00fcrfelt",			//44
									"R\u00e4uber aufnehmen", 	//45
									"R\u00e4uber setzen", 		//46
									"Rohstoff klauen",		//47
									"Rohstoff klauen",		//48
									"karten(5)|Monopolkarte",	//49
									"statusLHS(3)|L\u00e4ngste Handelsstra\u00dfe",//50
									"statusR(3)|Rittermacht",	//51
									"karten(5)|Siegpunktkarte",	//52
									"karten(5)|Erfindung",		//53
									"karten(5)|Stra\u00dfenbaukarte",//54
									"L\u00e4ngste Handelsstra\u00dfe",		//55
									"Rittermacht",				//56
									"karten(5)|Ritterkarte",	//57
									"Entwicklungskarte",		//58
									"bau2(3)|Stadt",		//59
									"statusRS(3)|Rohstofflimit",//60
									"Gr\u00fcndungsphase",		//61
									"Gr\u00fcndungsphase",		//62
									"Gr\u00fcndungsphase",		//63
									"Gr\u00fcndungsphase",		//64
									"K\u00FCstensiedlung",		//65
									"Seer\u00e4uber",			//66
									"Sondersiegpunkte",			//67
									"Sondersiegpunkte",			//68
									"Schiffe",					//69
									"Gr\u00fcndungsphase",		//70
									"Gr\u00fcndungsphase",		//71
									"Gr\u00fcndungsphase",		//72
									"ecke+8-5|Gr\u00fcndungsphase",		//73
									"ecke+9-3|Gr\u00fcndungsphase",		//74
									"Gr\u00fcndungsphase",		//75
									"wuerfel|W\u00fcrfeln",		//76
									"wuerfel|Barbaren",			//77
									"barbT@85,58|Barbaren", 	//78
									"toolRS@200,15|Handelsware",//79
									"toolHW2|Handelsware",		//80
									"toolHW2|Handelsware",		//81
									"Stadtausbau",				//82
									"Stadtausbau",				//83
									"Stadtausbau",				//84
									"Stadtausbau",				//85
									"Baumenu",					//86
									"bau5|Baumenu",				//87
									"bau6|Baumenu",				//88
									"bau6|Ritter",				//89
									"ritterM4|Rittermen\u00fc", 	//90
									"ritterM3|Rittermen\u00fc", 	//91
									"ritterM2|Rittermen\u00fc", 	//92
									"ritterM1|Rittermen\u00fc", 	//93
									"ritterM1|Rittermen\u00fc", 	//94
									"karten0|Fortschrittskarte", 	//95
									"karten0|Fortschrittskarte", 	//96
									"Barbaren\u00fcberfall",		//97
									"R\u00e4uber",					//98
									"Metropole",					//99
									"Metropole",					//100
									"Ritter",						//101
									"Ritter",						//102
									"Ritter",						//103
									"Rohstoffe",					//104
									"feld+2-4(3)|Lehm",				//105
									"feld+4-2(3)|Getreide",			//106
									"feld+2-3(3)|Holz",				//107
									"feld+3-2(3)|Erz",				//108
									"feld+4-3|Wolle",				//109
									"tradeAnsCancel1|Tauschangebot",//110
									"tradeAnsCancel1|Tauschangebot",//111
									"toolRS@40,15|3:1 Banktausch",	//112
									"toolRS@40,15|3:1 Banktausch",	//113
									"tauschBank|3:1 Banktausch",	//114
									"ecke+7-6|2:1 Spezialhafen",	//115
									"tausch4|Abgabe",				//116
									"raeuber|Ritter",				//117
									"toolH|Tipp",					//118
									"toolH|Tipp",					//119
									"toolE|Zug beenden",			//120
									"statusK|Tipp",					//121
									"statusRS|Tipp",				//122
									"Tipp",							//123
									"statusLHS|Tipp",				//124
									"statusR|Tipp",					//125
									"Spielende",					//126
									"Spielende",					//127
									"bau4|Schiffe",					//128
									"barbT@85,81|Barbaren",			//129
									"barbT@85,104|Barbaren",		//130
									"bau6|Ritter",					//131
									"Ritter",						//132
									"Banktausch", 					//133
									"Barbaren",						//134
									"Stadtausbau",					//135
									"statusSSP|Barbaren",			//136
									"Barbaren",						//137
									"Barbaren",						//138
									"Intrige",						//139
									"toolHW1|Stadtausbau",			//140
									"Stadtausbau",					//141
									"toolHW2|Stadtausbau",			//142
									"Stadtausbau",					//143
									"toolHW3|Stadtausbau",			//144
									"Stadtausbau",					//145
									"Fortschrittskarte",			//146
									"statusSSP|Fortschrittskarte",	//147
									"toolE|Zugende",				//148
									"Spielende",					//149
									"Spielende",					//150
									"Spielstart",					//151
									"Spielende",					//152
									"Spielende",					//153
									"Spielende",					//154
									"Seeraeuber",					//155
									"Schiff",						//156
									"Zug Beenden",					//157
									"tradeAnsCancel0|Tauschangebot",//158
									"tradeAnsCancel0|Tauschangebot",//159
									"Stadtausbau",					//160
									"Stadtausbau",					//161
									"Stadtausbau",					//162
									"Fortschrittskarte"				//163
		
	};
  /**
   * Tutorial step texts, indexed like modusHead
   */
  static String[] modusText =   {
									"Willkommen auf Catan! Ihre beiden Mitspieler, Marianne und Siegfried warten schon auf Sie. Mein Name ist Prof.Easy und ich freue mich, Ihnen bei Ihrem ersten Spiel \"Die Siedler von Catan\" zur Seite stehen zu dürfen. Nur eine Bitte habe ich: Für einen optimalen Ablauf des Tutorials befolgen Sie bitte genau meine Anweisungen.",				//0
									"In der Mitte des Bildschirms sehen Sie die Insel Catan. Sie besteht aus verschiedenen Landfeldern und einer Küste mit Häfen. Sie können die Insel verschieben, indem Sie mit dem Mauszeiger auf die Insel zeigen, dann die rechte Maustaste gedrückt halten und die Maus bewegen.",			//1
									"Die Spielfläche können Sie zudem mit der Lupenfunktion vergrößern oder verkleinern.", //2
									"Im Laufe des Spiels werden Sie sich mit Straßen, Siedlungen und Städten auf Catan ausbreiten. Unter anderem zählt jede Siedlung einen Siegpunkt und jede Stadt 2 Siegpunkte. Wenn es Ihnen gelingt, als erster Spieler 10 Siegpunkte zu erreichen, haben Sie das Spiel gewonnen.",					//3
									"Besitzen Sie eine Siedlung an einer Landschaft, bekommen Sie jedes Mal einen Rohstoff, wenn die Zahl der Landschaft gewürfelt wird. Zu Beginn des Spiels gründet jeder Spieler seine beiden Startsiedlungen. Siegfried und Marianne beginnen.", //4
									"Jetzt sind Sie an der Reihe. Da dies ein Einführungsspiel ist, werde ich Ihre Startsiedlungen für Sie platzieren. Die erste Siedlung setze ich auf die Kreuzung zwischen Hügelland, Weideland und Gebirge.", //5
									"Die Straße setzen wir hier hin.", //6
									"Wer als Letzter seine erste Siedlung gesetzt hat, darf seine zweite Siedlung gleich im Anschluss setzen.", //7
									"Hier ist noch ein sehr guter Platz für Ihre zweite Siedlung. Warum? "+
									"Nun, mit zwei Würfeln werden manche Zahlen häufig, andere eher selten gewürfelt. So fällt bei 36 Würfelwürfen im Durchschnitt sechsmal die \"7\", je fünfmal die \"6\" und die\"8\", je viermal die \"5\" und "+
									"die \"9\", je dreimal die \"10\" und die \"4\", je zweimal die \"11\" und die \"3\" und nur einmal jeweils die \"2\" und die \"12\".", //8
									"Insbesondere die \"8\" und die \"6\" haben gute Ertragsaussichten und werden Sie voraussichtlich gut mit Getreide und Wolle versorgen.", //9
									"Sie haben jetzt die Startrohstoffe der Landschaften erhalten, die an Ihre zweite Siedlung grenzen. Der Rohstoffbestand jedes Spielers wird hier angezeigt. "+
									"Zurzeit besitzen Sie 1 Holz, 1 Lehm und 1 Getreide. Was Sie damit machen können, erkläre ich Ihnen später.",
									"Jetzt sind die anderen Spieler erst einmal wieder an der Reihe.",
									"Damit ist die Startaufstellung  abgeschlossen. Jetzt beginnt das eigentliche Spiel. Am Anfang jedes Spielzugs wird gewürfelt. Siegfried fängt an.", //12
									"Nun sind Sie das erste Mal an der Reihe. Klicken Sie zunächst auf \"Weiter\" und dann auf den Button mit dem  Würfelsymbol unten links.", //13
									"Es wurde eine 4 gewürfelt. Da sowohl eine Wald- als auch eine Lehmlandschaft mit einer \"4\" an Ihre Siedlungen grenzen, haben Sie einmal Holz als auch einmal Lehm erhalten."+ 
									" Alle weiteren Aktionen in Ihrem Zug können Sie über die 3 Buttons im linken unteren Bereich vornehmen.", //14
									"Der Button Baumenü öffnet das Baumenü. Hier können Sie mit Ihren gesammelten Rohstoffen weitere Siedlungen, Straßen und andere "+
									"Objekte bauen, die Ihnen Siegpunkte bringen.", //15
									"Mit dem Button \"Handelsmenü\" öffnen Sie das Handelsmenü, um mit Ihren Mitspielern oder der Bank Rohstoffe zu tauschen.", //16
									"Ein Klick auf den Button Zug beenden schließlich beendet Ihren Zug und Ihre Mitspieler sind an der Reihe.", //17
									"Sie haben jetzt alle Rohstoffe, um eine Straße und anschließend eine Siedlung zu bauen. Um die Spielhilfe fortzusetzen, klicken Sie jetzt bitte auf \"Weiter\" und dann auf den Baumenü-Button.", //18
									"Sie sehen alle Objekte, welche Sie auf Catan bauen können. "+
									"Unterhalb jedes Objektes sind die Rohstoffe abgebildet, die sie zu dessen Bau benötigen.", //19
									"Sie sehen, dass der Bau einer Siedlung je einmal Holz, Lehm, Wolle und Getreide kostet. Jede Siedlung zählt einen Siegpunkt. "+
									"Zwei Siegpunkte besitzen Sie somit bereits. Alleine mit Siedlungen können Sie jedoch kaum gewinnen.", //20
									"Daher ist es wichtig, später Siedlungen zu Städten auszubauen. "+
									"Städte zählen 2 Siegpunkte und bringen 2 Rohstoffe ein, wenn die Zahl einer angrenzenden Landschaft gewürfelt wird. "+
									"Mit 3 Erz und 2 Getreide sind die Baukosten der Städte allerdings auch nicht ganz billig.", //21
									"Um neue Siedlungen bauen zu können, benötigen Sie Straßen. Denn auf einer Kreuzung dürfen Sie nur dann eine Siedlung bauen, wenn zu dieser Kreuzung eine eigene Straße "+
									"führt. Da außerdem gilt, dass zwischen zwei Siedlungen immer mindestens eine freie Kreuzung liegen muss, benötigen Sie ausgehend von einer Siedlung immer mindestens 2 Straßen, um eine neue Siedlung bauen zu können. ", //22
									"Zu guter Letzt gibt es noch Entwicklungskarten. "+
									"Diese kosten je einmal Erz, Getreide und Wolle und bringen verschiedene Vorteile wie zusätzliche Rohstoffe oder sogar Siegpunkte. "+
									"Dazu aber später mehr.", //23
									"Klicken Sie jetzt auf \"Weiter\" und anschließend auf das Fenster mit der Straße im Baumenü.", //24
									"Bauen Sie jetzt eine Siedlung. Klicken Sie hierzu auf die Siedlung in Ihrem Baumenü und platzieren Sie sie anschließend auf der markierten Kreuzung.", //25
									"Die Straße klebt nun an Ihrem Mauszeiger. "+
									"Klicken Sie auf \"Weiter\" und setzen Sie die Straße zwischen das Weideland und das Erzfeld.", //26
									"Sie haben eine Straße zu einer Kreuzung gebaut, auf deren drei benachbarten Kreuzungen keine Siedlung steht. "+
									"Sie dürfen daher jetzt auf dieser Kreuzung eine Siedlung errichten."+
									" Klicken Sie auf \"Weiter\" und dann im geöffneten Baumenü auf das Fenster mit der Siedlung.", //27
									"Die Siedlung klebt nun an Ihrem Mauszeiger. Klicken Sie auf \"Weiter\" und setzen Sie die Siedlung dann auf die markierte Kreuzung.", //28
									"Nun besitzen Sie 3 Siedlungen, die 3 Siegpunkte zählen. Die Anzahl der Siegpunkte jedes Spielers "+
									"werden neben dem Symbol mit der Catan-Fahne angezeigt.", //29
									"Klicken Sie auf \"Weiter\" und schließen Sie dann das Baumenü mit einem Klick auf den Button mit dem Hammer.", //30
									"Sie haben eine Siedlung an einem 3:1 Hafen gebaut. "+
									"Ohne einen Hafen können Sie mit der Bank (Handelsmenü) 4 gleiche Rohstoffe gegen einen beliebigen anderen Rohstoff tauschen (4:1). "+
									"Der Hafen erlaubt Ihnen einen besseren Tauschkurs von 3:1.", //31
									"In diesem Fenster können Sie Ihr Handelsangebot einstellen.", //32
									"Klicken Sie zunächst auf \"Weiter\" und dann auf einen Rohstoff, den Sie anbieten möchten. Der Rohstoff wird dann in das Angebotsfenster transferiert.", //33
									"Klicken Sie zunächst auf \"Weiter\" und dann in der Forderungsleiste auf den Rohstoff, den Sie erwerben möchten.", //34
									"Der ausgewählte Rohstoff wird im Forderungsfenster angezeigt. "+
									"Wenn Sie Rohstoffe in den Fenstern wieder entfernen möchten, genügt ebenfalls ein Klick.", //35
									"Haben Sie Ihr Angebot fertig eingestellt, können Sie es über den Knopf mit dem grünen Häkchen freigeben.", //36
									"Sie haben Ihr erstes Handelsangebot gemacht. Ihre Mitspieler zeigen Ihnen mittels eines "+
									"Daumen nach oben bzw. eines Daumen nach unten an, ob Sie das Angebot akzeptieren oder ablehnen. "+
									"Durch einen Klick auf das grüne Häkchen im Angebotsfenster eines willigen Mitspielers wird der Handel schließlich durchgeführt.", //37
									"Da Sie eine Siedlung an einem 3:1 Hafen besitzen und über 3 gleiche Rohstoffe verfügen, können Sie diese mit der Bank gegen einen beliebigen anderen Rohstoff tauschen. "+
									"Klicken Sie hierzu auf \"Weiter\" und öffnen Sie dann das Handelsmenü.", //38
									"Sie besitzen mindestens 4 gleiche Rohstoffe. Diese können Sie mit der Bank - auch ohne eine Siedlung an einem Hafen zu besitzen - gegen einen beliebigen anderen Rohstoff tauschen. "+
									"Wenn Sie jetzt tauschen möchten, öffnen Sie das Handelsmenü und machen Sie ihr Angebot. Anschließend klicken Sie auf das Banksymbol (Schatztruhe) und Ihr Handel wird abgewickelt.", //39
									"Sie besitzen 2 Wolle. Wenn Sie eine Siedlung  am  2:1 Spezialhafen \"Wolle\" besitzen, können Sie die 2 Wolle "+
									"gegen einen beliebigen anderen Rohstoff mit der Bank tauschen. "+
									"Um mit der Bank zu tauschen, öffnen Sie das Handelsmenü.", //40
									"Sie besitzen jetzt die Rohstoffe für den Kauf einer Entwicklungskarte. "+
									"Entwicklungskarten können sehr hilfreich sein. "+
									"Sie enthalten z.B. Ritterkarten mit denen man den Räuber vertreiben kann als auch Siegpunktkarten. "+
									"Wenn Sie jetzt eine Entwicklungskarte kaufen möchten, klicken Sie auf das Baumenü.", //41
									"Siegfried hat eine \"7\" gewürfelt. Jetzt wird der Räuber aktiv. Das bedeutet, jeder Spieler mit mehr als 7 Handkarten muss "+
									"die Hälfte seiner Handkarten abgeben. Anschließend darf Siegfried den Räuber versetzen und einen Rohstoff bei einem Spieler stehlen, "+
									"der eine Siedlung oder Stadt an dem vom Räuber besetzten Feld besitzt.", //42
									"Siegfried hat den Räuber versetzt und eine Karte  gestohlen.", //43
									"Ein vom Räuber besetztes Feld liefert keine Rohstoffe. "+
									"Der Räuber kann nur mit einer Ritterkarte vertrieben werden "+
									"oder wenn erneut eine \"7\" gewürfelt wird.", //44
									"Da Sie die \"7\" gewürfelt haben, müssen Sie nun den Räuber versetzen. Klicken Sie auf die Räuberfigur, um sie aufzunehmen.", //45
									"Klicken Sie auf \"Weiter\" und dann auf ein Landschaftsfeld, auf das Sie den Räuber setzen möchten. "+
									"Bedenken Sie, dass dieses Feld keine Rohstoffe liefert, solange der Räuber dort steht. "+
									"Zudem können Sie bei einem Spieler einen Rohstoff stehlen, der eine Siedlung oder eine Stadt an diesem Landschaftsfeld besitzt.", //46
									"Klicken Sie auf \"Weiter\" und dann auf einen Spieler, der an dem Feld, auf das Sie den Räuber gesetzt haben, eine Siedlung oder Stadt besitzt. "+
									"Damit stehlen Sie diesem Spieler einen Rohstoff \u2013 vorausgesetzt natürlich, er besitzt einen.", //47
									"Der Räuber wurde auf ein Feld gesetzt, an welches Sie gebaut haben. "+
									"Solange der Räuber dort steht, erhalten Sie keine Erträge mehr von diesem Feld. Der Räuber verschwindet erst, "+
									"wenn wieder ein \"7\" gewürfelt wird "+
									"oder aber ein Spieler eine Ritterkarte spielt.", //48
									"Sie haben eine Monopolkarte erhalten: "+
									"Wenn Sie diese Karten einsetzen, wählen Sie eine Rohstoffart. Ihre Mitspieler müssen Ihnen alle Rohstoffkarten dieser Art überlassen. "+
									"Zum richtigen Zeitpunkt gespielt, kann diese Karte sehr mächtig sein. Sie können die Karte erst einsetzen, wenn Sie erneut am Zug sind.", //49
									"Sie haben die längste Handelsstraße gebaut und erhalten 2 Sondersiegpunkte. "+
									"Diese behalten Sie, solange kein anderer Spieler eine längere Straße baut.", //50
									"Sie haben die größte Rittermacht und erhalten 2 Sondersiegpunkte. "+
									"Diese behalten Sie, solange kein anderer Spieler mehr Ritterkarten eingesetzt hat.", //51
									"Sie haben eine Siegpunktkarte erhalten. Diese zählt einen Siegpunkt und wird nicht ausgespielt. "+
									"Erst am Ende der Partie werden alle Siegpunktkarten aufgedeckt und können dann zu einer großen Überraschung führen.", //52
									"Sie haben eine Erfinderkarte erhalten. Diese bringt ihnen 2 beliebige Rohstoffe. "+
									"Sie können die Karte erst einsetzen, wenn Sie erneut am Zug sind.", //53
									"Sie haben eine Straßenbaukarte erhalten. Mit dieser Karte können Sie kostenlos zwei Straßen bauen. "+
									"Sie können die Karte erst einsetzen, wenn Sie erneut am Zug sind.", //54
									"Einer Ihrer Mitspieler hat die längste Handelsstraße gebaut und dafür 2 Sondersiegpunkte bekommen. "+
									"Diese behält er, solange kein anderer Spieler eine längere Straße baut. Der längste zusammenhängende Straßenzug jedes Spielers wird neben dem Straßenicon unterhalb seines Avatars angezeigt.", //55
									"Einer Ihrer Mitspieler hat die größte Rittermacht aufgestellt und "+
									"dafür 2 Sondersiegpunkte erhalten. "+
									"Diese behält er/sie, solange kein anderer Spieler mehr Ritterkarten eingesetzt hat. Die Anzahl der ausgespielten Ritterkarten jedes Spielers wird neben dem Rittericon unterhalb seines Avatars angezeigt.", //56
									"Sie haben eine Ritterkarte erhalten. Wenn Sie diese Karte ausspielen, versetzen Sie den Räuber. "+
									"Sie können die Karte allerdings erst einsetzen, wenn Sie erneut am Zug sind. "+
									"Die Ritterkarte kann als einzige Entwicklungskarte auch vor dem Würfeln gespielt werden, um "+
									"den Räuber z.B. von einem eigenen Feld zu vertreiben!", //57
									"Einer Ihrer Mitspieler hat eine Entwicklungskarte gekauft. "+
									"Diese darf er erst in seinem nächsten Zug einsetzen. "+
									"Die Anzahl der noch nicht gespielten Entwicklungskarten jedes Spielers wird hier angezeigt.", //58
									"Sie besitzen die Rohstoffe für eine Stadt. "+
									"Wenn Sie die Stadt jetzt bauen möchten, klicken Sie auf \"Weiter\", öffnen Sie das Baumenü und klicken Sie dann auf das Stadt-Fenster.", //59
									"Sie besitzen mehr als 7 Rohstoffe. Wenn in den "+
									"folgenden Spielzügen eine \"7\" gewürfelt wird, verlieren Sie "+
									"die Hälfte Ihrer Rohstoffkarten. "+
									"Versuchen Sie, mit Ihren Mitspielern zu handeln oder "+
									"tauschen Sie \u2013falls möglich- mit der Bank. "+
									"Wenn Sie nicht tauschen und Ihren Zug beenden möchten, klicken Sie erneut auf \"Zug beenden\".", //60
									"Willkommen beim ersten Szenario mit Seefahrern Regeln. Jetzt ist es Ihren Siedlern "+
									" auch möglich, mit Schiffen ins Meer zu stechen, um neue Inseln zu erkunden und zu besiedeln. Zu diesem Zweck finden Sie im Baumenü den neuen Button \"Schiff bauen\".", //61
									"Schiffe werden auf die Kanten von Meeresfeldern gesetzt und zählen zur längsten Handelsstraße hinzu. In diesem ersten Szenario mit "+
									"Seefahrer-Regeln bekommen Sie für jede Insel, auf der Sie eine Siedlung gründen, zwei Sondersiegpunkte. Daher sollten Sie, wenn möglich, "+
									"zumindest eine Ihrer Startsiedlungen an der Küste oder in der Nähe der Küste gründen, um sich den freien Zugang zu den Inseln zu sichern", //62
									"Wenn Sie eine Ihrer Startsiedlungen an der Küste bauen, können Sie wählen, ob Sie anschließend eine "+
									"Straße oder ein Schiff bauen möchten.", //63
									"In Szenarien mit Seefahrer Regeln gibt es neben dem Räuber auch den Piraten, der die catanischen Gewässer unsicher macht. Wenn Sie den Piraten auf ein Meerfeld "+
									"versetzen, dürfen Sie dem Besitzer eines angrenzenden Schiffes eine Rohstoffkarte entwenden. Außerdem darf auf den Kanten des Meerfeldes, auf "+
									"dem sich der Pirat aufhält auch kein Schiff eingesetzt werden. Damit können Sie die \"Weiterfahrt\" eines Mitspielers "+
									"blockieren. Sie haben jetzt die Wahl: Versetzen Sie, nachdem Sie auf \"Weiter\" geklickt haben, entweder den Räuber oder den Piraten." , //64
									"Da Sie eine Siedlung an der Küste gebaut haben, steht es Ihnen nun frei, statt einer Straße ein Schiff zu bauen. Ich empfehle Ihnen, ein Schiff zu bauen.", //65
									"n Szenarien mit Seefahrer Regeln gibt es neben dem Räuber auch den Piraten, der die catanischen Gewässer unsicher macht. Wenn Sie den Piraten auf ein Meerfeld "+
									"versetzen, dürfen Sie dem Besitzer eines angrenzenden Schiffes eine Rohstoffkarte entwenden."+
									"", //66
									"Ihr Mitspieler hat auf einer Insel erstmals eine Siedlung gegründet und "+
									"dafür 2 zusätzliche Siegpunkte (Sondersiegpunkte) erhalten.", //67
									"Sie haben auf einer Insel erstmals eine Siedlung gegründet und "+
									"dafür 2 zusätzliche Siegpunkte (Sondersiegpunkte) erhalten.", //68
									"In jedem Ihrer Spielzüge dürfen Sie einmal   eines Ihrer Schiffe versetzen, sofern es sich um ein Schiff am Ende einer Schiffslinie handelt. "+
									"Im Baumenü finden Sie hierzu ebenfalls den neuen Button \"Schiff versetzen\". Nicht versetzen dürfen Sie ein Schiff, welches Sie "+
									"in Ihrem aktuellen Zug gebaut haben oder das an ein Feld mit dem Piraten grenzt.", //69
									"Herzlich Willkommen zum \"Städte und Ritter\" - Tutorial. Bis auf wenige Ausnahmen gelten die Regeln des Basisspiels. Allerdings kommen einige neue Regeln hinzu. "+
									"Aber keine Sorge, sie sind nicht schwer und ich werde sie nach und nach erklären. Ich konzentriere mich dabei allerdings allein auf die neuen Regeln. "+
									"Wenn Sie Catan noch nie gespielt haben oder noch unsicher im Basisspiel sind, sollten Sie erst dieses üben, bevor Sie sich an \"Städte und Ritter\" wagen. "+
									"Und noch eine Bitte habe ich: Für einen optimalen Ablauf des Tutorials befolgen Sie bitte meine Anweisungen." , //70
									"Als erstes werden Ihre Mitspieler ihre erste Siedlung einsetzen.", //71
									"Ihre Mitspieler haben nun ihre Startsiedlung gesetzt. Um die Spielhilfe optimal ablaufen zu lassen, werde ich für "+
									"Sie die Gründungsphase übernehmen.", //72
									"Hier gründe ich für Sie eine Straße und eine Siedlung.", //73
									"Und jetzt kommt die erste Besonderheit bei Städte und Ritter: An Stelle einer zweiten Siedlung baut jeder Spieler in der Gründungsphase eine Stadt.", //74
									"Nun sind Ihre Mitspieler wieder an der Reihe.", //75
									"Wie Sie sehen, wird bei Städte und Ritter mit drei an Stelle von zwei Würfeln gewürfelt.", //76
									"Der Symbol-Würfel zeigt an, ob das Barbarenschiff sich bewegt. Nach 7 Bewegungen erreichen die Barbaren Catan und überfallen die Insel.", //77
									"In diesem Fenster können Sie ablesen, wie weit die Barbaren noch von Catan entfernt sind. Die Zahl 6 bedeutet, dass noch 6 Mal das Barbarensymbol gewürfelt werden muss, bis die Barbaren eintreffen.", //78
									"Es wurde eine 4 gewürfelt. Ihre Stadt an der "+
									" Weidelandschaft mit der Zahl 4 hat statt 2 Wolle nur eine Wolle produziert. Statt der zweiten Wolle haben Sie die Handelsware Tuch erhalten.", //79
									"Mit Handelswaren können Sie in Ihrem eigenen Zug Ihre Städte in den Richtungen Handel, Wissenschaft und Politik ausbauen. "+
									"Der Ausbau wird in den Stadtausbaufenstern (Pfeil) angezeigt. Je weiter Sie Ihre Städte ausbauen, "+
									"umso höher sind die Chancen, mächtige Fortschrittskarten zu erhalten.", //80
									"Sie haben in der vorangegangenen Runde eine Handelsware \"Tuch\" erhalten. Das Tuch sollten Sie nun in den Stadtausbau HANDEL investieren. Klicken Sie zunächst auf \"Weiter\" und dann auf das gelbe,  hervorgehobene Stadtausbau-Fenster.", //81
									"Sie haben nun ihren ersten Stadtausbau im Bereich Handel fertig gestellt. "+
									"Es sind zwei rote Würfel mit den Zahlen 1 und 2 im Ausbaufenster erschienen. Wenn zukünftig "+
									"mit dem roten Würfel eine 1 oder 2 und mit dem Symbolwürfel ein gelbes Stadttor gewürfelt wird, erhalten Sie eine Handels-Fortschrittskarte. "+
									"Je höher Sie einen Bereich ausbauen, umso größer wird die Wahrscheinlichkeit, dass Sie eine Fortschrittskarte erhalten.", //82
									"Weitere Stadtausbauten in einem Bereich werden jedoch immer teurer. Kostet der erste Ausbau nur eine Handelsware, müssen Sie für den zweiten Ausbau schon 2 Handelswaren, für den dritten Ausbau 3 Handelswaren usw. ausgeben.", //83
									"Bauen Sie einen Bereich bis zur 3. Stufe aus, erhalten Sie eine besondere Fähigkeit. So erlauben Ihnen drei Ausbauten im Bereich \"Handel\", Handelswaren im Verhältnis 2:1 zu tauschen. "+
									"Wer den dritten Ausbau im Bereich Politik (Münzen) geschafft hat, darf Ritter der Stärke 3 aufstellen und wer den dritten Ausbau im Bereich Wissenschaft (Buch) fertig gestellt hat, erhält einen beliebigen Rohstoff, wenn er beim Auswürfeln des Ertrags leer ausgeht.", //84
									"Schaffen Sie es gar, als erster einen Bereich bis zur Stufe 4 auszubauen, können Sie eine Ihrer Städte in eine Metropole verwandeln, welche zusätzlich 2 Siegpunkte zählt. "+
									"Für jeden der drei Bereiche Handel, Politik und Wissenschaft  wird eine Metropole vergeben. Wer eine Metropole erhalten hat, kann sie allerdings auch wieder verlieren, "+
									"wenn ein Mitspieler vor ihm den fünften und letzten Ausbau des Bereichs der Metropole tätigt.", //85
									"Im Baumenü gibt es zwei neue Buttons.", //86
									"Als erstes ist es nun möglich, pro Stadt eine Stadtmauer zu bauen. Mit jeder Stadtmauer erhöht sich die Grenze um zwei Rohstoffe, ab der Sie beim Wurf einer \"7\" die Hälfte Ihrer Rohstoffe abgeben müssen. Mit einer Stadtmauer können Sie so z.B. 9 Rohstoffe an Stelle von 7 gefahrlos horten.", //87
									"Als zweites werden Ritter nun direkt gebaut und auf dem Spielfeld aufgestellt. Ritter sind in diesem Spiel von entscheidender Bedeutung, denn nur mit Ihnen kann man die Barbaren abwehren. Daher sollten Sie jetzt direkt ihren ersten Ritter aufstellen. Klicken Sie hierzu auf den Button \"Ritter bauen\".", //88
									"Bravo! Sie haben einen schwachen Ritter (1 Stärkepunkt) aufgestellt. Klicken Sie jetzt auf \"Weiter\" und öffnen Sie dann das Rittermenü mit einem Klick auf ihren Ritter.", //89
									"Für je einmal Erz und Wolle können Sie Ihren schwachen Ritter (1 Stärkepunkt) mit einem Klick auf den Button \"Ritter aufwerten\" zu einem starken Ritter aufwerten. Ein starker Ritter besitzt schon 2 Stärkepunkte. Die Aufwertung zu einem mächtigen Ritter ist erst dann möglich, wenn Sie den dritten Stadtausbau im Bereich Politik vollzogen haben.", //90
									"Mit dieser Aktion vertreiben Sie einen Räuber, sofern dieser auf einem Landschaftsfeld neben dem ausgewählten Ritter steht.", //91
									"Mit dieser Aktion dürfen Sie Ihren Ritter entlang Ihrer Straße auf eine beliebige freie Kreuzung versetzen. Sollte ein gegnerischer Ritter Ihre Straße blockieren, können Sie ihn mit dieser Aktion vertreiben, wenn Ihr Ritter mindestens einen Stärkepunkt mehr besitzt als der gegnerische Ritter.", //92
									"Die Stärkepunkte eines Ritters zählen nur dann, wenn er aktiviert ist."+
									" Auch darf man nur mit einem aktivierten Ritter den Räuber oder einen gegnerischen Ritter vertreiben. "+
									"Die Aktivierung eines Ritters kostet ein Getreide und wird mit einer erhobenen Fahne angezeigt. "+
									"Nachdem Sie einen Ritter aktiviert haben, können Sie allerdings erst in Ihrem nächsten Zug eine Aktion mit ihm ausführen.", //93
									"Da Sie ein Getreide im Vorrat haben und die Barbaren nicht mehr weit sind, aktivieren Sie Ihren Ritter jetzt:"+
									" Klicken Sie auf WEITER und dann auf den Button \"Ritter aktivieren\".", //94
									"Da der rote Würfel eine \"1\" zeigt und der Symbolwürfel ein gelbes Stadttor, haben Sie Ihre erste Fortschrittskarte, eine \"Händlerkarte\" erhalten. "+
									"Wenn Sie den Mauszeiger über die Karte bewegen, wird Ihnen eine Erläuterung zur Funktion angezeigt. "+
									"Ausspielen können Sie die Karte in dem Sie auf sie klicken. "+
									"Bitte beachten Sie, dass Sie nie mehr als vier Karten auf der Hand halten dürfen.", //95
									"Wenn Sie den Händler spielen, positionieren Sie ihn auf eine Ihrer Landschaften. Den Rohstoff der Landschaft können Sie dann 2:1 tauschen und zwar solange, bis ein anderer Spieler eine Händler-Karte spielt. Zudem bekommt der Spieler, der den Händler gerade besitzt, einen zusätzlichen Siegpunkt.", //96
									"Die Barbaren haben Catan erreicht. "+ 
									"Sie konnten nicht abgewehrt werden, da die aktivierten Ritter aller Spieler über weniger Stärkepunkte verfügten als die Barbaren. "+
									" Der oder die Spieler, welche die wenigsten bzw. keine Stärkepunkte beigesteuert haben, haben eine Stadt verloren. ", //97
									"Der Räuber blockiert eines Ihrer Landschaftsfelder. Glücklicherweise haben Sie dort einen aktivierten Ritter postiert. Mit einem Klick auf den Ritter öffnen Sie das Rittermenü können den Räuber vertreiben.", //98
									"Einer Ihrer Mitspieler hat in einem Bereich als Erster den vierten Stadtausbau errichtet und durfte dafür eine seiner Städte zu einer Metropole ausbauen. Die Metropole bringt 2 zusätzliche Siegpunkte und zählt somit 4 Siegpunkte. Ein Spieler behält eine Metropole, solange kein anderer Spieler vor ihm den fünften und letzten Stadtausbau errichtet.", //99
									"Glückwunsch, Sie haben Ihre erste Metropole errichtet. Die Metropole bringt 2 zusätzliche Siegpunkte und zählt somit 4 Siegpunkte. Sie behalten die Metropole, solange kein anderer Spieler in diesem Bereich vor Ihnen den fünften und letzten Stadtausbau errichtet.", //100
									"Ein Mitspieler hat Ihren Ritter mit einem stärkeren Ritter vertrieben.", //101
									"Platzieren Sie Ihren Ritter auf einer der angezeigten Kreuzungen.", //102
									"Leider gibt es keine freie Kreuzung, auf der Sie Ihren vertriebenen Ritter aufstellen könnten. "+
									"Ihr Ritter geht daher verloren.", //103
									"Um Straßen, Siedlungen und Städte bauen zu können, brauchen Sie die Rohstoffe Lehm, Holz, Erz, Wolle und Getreide.", //104
									"Im Hügelland wird Lehm gewonnen.", //105
									"Im Ackerland wird Getreide geerntet.", //106
									"Im Wald wird Holz geschlagen.", //107
									"Im Gebirge wird Erz abgebaut.", //108
									"Im Weideland wird Wolle gewonnen.", //109
									"Marianne möchte tauschen. Sie bietet Wolle an und möchte dafür ein "+
									"Getreide. Tauschen Sie jetzt bitte NICHT mit Ihr und klicken Sie zunächst auf \"Weiter\" und dann auf das rote Kreuz.", //110
									"Marianne scheint dringend Getreide zu benötigen. Sie hat ihr Angebot auf zwei Wolle erhöht. Tauschen Sie bitte auch jetzt NICHT mit Ihr. Klicken Sie zunächst auf \"Weiter\" und lehnen Sie das Angebot mit einem Klick auf das rote Kreuz ab.", //111
									"Klicken Sie auf \"Weiter\" und dann in Ihrem Vorratsfenster auf einen Rohstoff, von dem Sie mindestens drei Stück besitzen.", //112
									"Der Rohstoff erscheint in Ihrem Angebotsfenster. "+
									"Klicken Sie auf \"Weiter\" und dann in der Forderungsleiste auf einen Rohstoff, den Sie gerne dafür eintauschen "+
									"würden.", //113
									"Es erscheint nun automatisch eine Schatztruhe als Symbol für den Banktausch. "+ 
									"Sie haben die Wahl: "+
									"Wenn Sie versuchen möchten, günstig mit einem Spieler zu tauschen, klicken Sie auf das "+
									"grüne Häkchen. "+
									"Wenn Sie mit der Bank 3:1 tauschen möchten, klicken Sie auf die Schatztruhe. "+
									"Wenn Sie gar nicht tauschen möchten, schließen Sie das Handelsmenü.", //114
									"Sie besitzen 2 Getreide. Wenn Sie eine Siedlung  am  2:1 Spezialhafen \"Getreide\" besitzen, "+
									"können Sie die 2 Getreide "+
									"gegen einen beliebigen anderen Rohstoff mit der Bank tauschen. "+
									"Um mit der Bank zu tauschen, öffnen Sie das Handelsmenü.", //115
									"Eine \"7\" wurde gewürfelt und Sie besitzen mehr als 7 Rohstoffe. "+
									"Sie müssen nun die Hälfte Ihrer Rohstoffe abgeben. Klicken Sie hierzu auf die Rohstoffe in Ihrem Vorratsfenster. "+
									"Sobald sie genügend Rohstoffe in das Abgabefenster befördert haben, erscheint das Häkchen grün. "+
									"Klicken Sie zum Abschluss des Vorgangs auf das Häkchen.", //116
									"Da Sie einen Ritter gespielt haben, müssen Sie nun den Räuber versetzen. "+
									"Klicken Sie auf \"Weiter\" und dann die Räuberfigur, um sie aufzunehmen.", //117
									"Tipp: Jetzt fehlt Ihnen nur noch ein Getreide, um eine Stadt zu bauen. Vielleicht tauscht ein Mitspieler mit Ihnen?", //118
									"Tipp: Jetzt fehlt Ihnen nur noch ein Erz, um eine Stadt zu bauen. Vielleicht tauscht ein Mitspieler mit Ihnen?", //119
									"Sie besitzen jetzt nur noch einen Rohstoff, mit dem Sie nichts mehr anfangen können. "+
									"Klicken Sie auf \"Weiter\" und dann auf den Button \"Zug beenden\".", //120
									"Tipp: In der Entwicklungskarten-Anzeige ist die Zahl der Entwicklungskarten angegeben, die ein Spieler gekauft aber noch nicht gespielt hat.", //121
									"Tipp: In der Rohstoff-Anzeige ist die Anzahl der Rohstoffe angegeben, die ein Spieler besitzt.", //122
									"Tipp: Sollten Sie im Lauf eines Spiels eine Frage haben, klicken Sie auf den Hilfe-Button.", //123
									"Tipp: Die Anzeige \"Längste Straße\" informiert Sie über den längsten zusammenhängenden Straßenzug eines Spielers. "+
									"Wer zuerst 5 zusammenhängende Straßen gebaut hat, erhält 2 Sondersiegpunkte (Längste Handelsstraße). "+
									"Diese Sondersiegpunkte verliert er jedoch an einen anderen Spieler, wenn es diesem gelingt, einen "+
									"längeren Straßenzug zu errichten.", //124
									"Tipp: Die Anzeige \"Gespielte Ritter\" informiert Sie über die Anzahl der Ritterkarten, die ein Spieler ausgespielt hat. "+
									"Wer zuerst 3 Ritterkarten eingesetzt hat, erhält 2 Sondersiegpunkte für die Größte Rittermacht. "+
									"Diese Sondersiegpunkte verliert er jedoch an einen anderen Spieler, wenn dieser mehr Ritterkarten ausgespielt hat.", //125
									"Herzlichen Glückwunsch! Sie haben Ihr erstes Spiel \"Die Siedler von Catan\" gewonnen. Ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //126
									"Leider haben Sie verloren. Ich empfehle Ihnen, das Basisspiel noch einige Male im Trainingsmodus zu spielen, bevor  Sie sich an die "+
									"Spielstärke \"normal\" oder die Kampagne heranwagen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //127
									"Beachten Sie bitte, dass Sie niemals direkt ein Schiff an eine Straße oder umgekehrt eine "+
									"Straße an ein Schiff setzen dürfen. Wenn Sie von Schiff auf Straße oder von Straße auf Schiff "+
									"wechseln wollen, müssen Sie zuvor eine Siedlung bauen.", //128
									"In diesem Fenster werden die Stärkepunkte der Barbaren (=Anzahl der Städte) angezeigt. Momentan gibt es 3 Städte auf Catan, also besitzen die Barbaren 3 Stärkepunkte.", //129
									"In diesem Fenster werden die Stärkepunkte aller Ritter Catans angezeigt. Noch wurden keine Ritter aufgestellt, daher gibt es auch noch keine Stärkepunkte. Ein Angriff der Barbaren kann nur abgewehrt werden, wenn alle Ritter Catans zusammen nicht weniger Stärkepunkte als die Barbaren besitzen.", //130
									"Sie sollten jetzt direkt ihren ersten Ritter aufstellen. Klicken Sie hierzu zunächst auf \"Weiter\" und dann auf den Button RITTER BAUEN.", //131
									"Ritter werden auf freien Kreuzungen aufgestellt. Klicken Sie auf \"Weiter\" und dann auf eine der beiden markierten Kreuzungen.", //132
									"Klicken Sie, nachdem Sie auf \"Weiter\" geklickt haben, auf eine Landschaft, deren Rohstoff Sie 2:1 "+
									"mit der Bank tauschen wollen. Sie müssen an dieser Landschaft eine Siedlung oder eine Stadt besitzen.", //133
									"Die Barbaren konnten abgewehrt werden. Da es mehrere Spieler gibt, die mit den meisten Stärkepunkten zum Sieg beigetragen haben, darf jeder dieser Spieler eine Fortschrittskarte aus einem der drei Bereiche ziehen.", //134
									"Klicken Sie jetzt auf weiter und dann auf einen der drei oben angezeigten Bereiche Handel, Wissenschaft oder Politik.", //135
									"Glückwunsch, Sie haben alleine mit den meisten Stärkepunkten zum Sieg beigetragen und erhalten den Sondersiegpunkt \"Held Catans\". Sondersiegpunkte erhöhen das Siegpunktkonto "+
									"und werden gesondert auch in der Anzeige \"Sondersiegpunkte\" angezeigt.", //136
									"Einer Ihrer Mitspieler hat alleine mit den meisten Stärkepunkten zum Sieg beigetragen und den Sondersiegpunkt \"Held Catans\" erhalten. ", //137
									"Die Barbaren haben Catan erreicht. Sie konnten nicht abgewehrt werden. Sie hatten die wenigsten Stärkepunkte und verlieren daher leider eine Stadt.", //138
									"Ein Mitspieler hat die Fortschrittskarte \"Intrige\" gegen Sie gespielt und ihren Ritter vertrieben.", //139
									"Glückwunsch, Sie haben den dritten Stadtausbau im Bereich \"Wissenschaft\", ein Aquädukt, errichtet. Von nun an erhalten Sie jedes Mal, wenn Ihre Zahlen nicht gewürfelt werden,  einen Rohstoff Ihrer Wahl.", //140
									"Vincent hat den dritten Stadtausbau im Bereich \"Wissenschaft\", ein Aquädukt, errichtet. Von nun an erhält er jedes Mal, wenn seine Zahlen nicht gewürfelt werden, einen Rohstoff seiner Wahl.", //141
									"Glückwunsch, Sie haben den dritten Stadtausbau im Bereich \"Handel\", eine Gilde, errichtet. Von nun an dürfen Sie beliebig oft in Ihrem Zug 2 gleiche Handelswaren gegen eine andere Handelsware oder einen Rohstoff tauschen.", //142
									"Vincent hat den dritten Stadtausbau im Bereich \"Handel\", eine Gilde, errichtet. Von nun an darf er beliebig oft in seinem Zug 2 gleiche Handelswaren gegen eine andere Handelsware oder einen Rohstoff tauschen.", //143
									"Glückwunsch, Sie haben den dritten Stadtausbau im Bereich \"Politik\", eine Festung, errichtet. Von nun an dürfen Sie starke Ritter (2 Stärkepunkte) zu mächtigen Rittern (3 Stärkepunkte) aufwerten.", //144
									"Vincent hat den dritten Stadtausbau im Bereich \"Politik\", eine Festung, errichtet. Von nun an darf er starke Ritter (2 Stärkepunkte) zu mächtigen Rittern (3 Stärkepunkte) aufwerten.", //145
									"Vincent hat eine Fortschrittskarte gezogen, die ihm einen Sondersiegpunkt eingebracht hat.", //146
									"Sie haben eine Fortschrittskarte gezogen, die Ihnen einen Sondersiegpunkt eingebracht hat.", //147
									"Sie sollten jetzt noch nicht Ihren Zug beenden. Sie haben die Rohstoffe, "+
									"um einen Ritter zu bauen. Klicken Sie zunächst auf \"Weiter\" und öffnen Sie dann das Baumenü.", //148
									"Herzlichen Glückwunsch! Sie haben Ihre erste \"Städte und Ritter\" Partie gewonnen. Ich wünsche Ihnen weiterhin viel Spaß auf Catan!Ihr Prof. Easy", //149
									"Leider haben Sie verloren. Ich empfehle Ihnen, \"Städte und Ritter\" noch einige Male im Trainingsmodus zu spielen, bevor  Sie sich an die Spielstärke \"normal\" oder die Kampagne heranwagen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan!Ihr Prof. Easy", //150
									"Willkommen auf Catan! Ihre beiden Mitspieler, Marianne und Siegfried warten schon auf Sie. "+
									"Mein Name ist Prof.Easy und ich freue mich, Ihnen beim ersten Szenario der Kampagne Seite stehen zu dürfen. "+
									"Nur eine Bitte habe ich: Für einen optimalen Ablauf des Tutorials befolgen Sie bitte genau meine Anweisungen.", //151
									"Herzlichen Glückwunsch! Sie haben das erste Szenario der Kampagne gewonnen. Damit wurde das nächste Szenario für Sie frei geschaltet. Ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //152
									"Leider haben Sie verloren. Aber  dafür, dass Sie in der Kampagne auf ernst zu nehmende Gegner stoßen, haben Sie sich gut geschlagen. Ich empfehle Ihnen, das Basisspiel einige Male im Trainingsmodus zu spielen und sich erst dann wieder an die Kampagne heranzuwagen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! Ihr Prof. Easy", //153
									"Leider haben Sie verloren. Aber wundern Sie sich bitte nicht. In der Kampagne spielen Ihre "+
									"Gegner mit der Spielstärke \"normal\" und sind nicht leicht zu besiegen. Vielleicht sollten Sie \"Städte und Ritter\" noch einige Male als Einzelszenario spielen, bevor Sie die Kampagne fortsetzen. Wie auch immer, ich wünsche Ihnen weiterhin viel Erfolg und Spaß auf Catan! "+
									"Ihr Prof. Easy", //154
									"Außerdem darf auf den Kanten des Meerfeldes, auf dem sich der Pirat aufhält auch kein Schiff eingesetzt werden. Damit können Sie die \"Weiterfahrt\" eines Mitspielers "+
									"blockieren. Sie haben jetzt die Wahl: Versetzen Sie, nachdem Sie auf \"Weiter\" geklickt haben, entweder den Räuber oder den Piraten.", //155
									"In jedem Ihrer Spielzüge dürfen Sie einmal eines Ihrer Schiffe versetzen, sofern es sich um ein Schiff am Ende einer Schiffslinie handelt. "+
									"Im Baumenü finden Sie hierzu ebenfalls den neuen Button \"Schiff versetzen\".Nicht versetzen dürfen Sie ein Schiff, "+
									"welches Sie in Ihrem aktuellen Zug gebaut haben oder das an ein Feld mit dem Piraten grenzt." , //156
									"Sie besitzen jetzt nur noch einen Rohstoff, mit dem Sie nichts mehr anfangen können. Klicken Sie auf \"Weiter\" und dann auf den Button \"Zug beenden\".", //157
									"Siegfried möchte tauschen. Er bietet Wolle an und möchte dafür ein "+
									"Holz. Tauschen Sie jetzt bitte NICHT mit Ihm und klicken Sie zunächst auf \"Weiter\" und dann auf das rote Kreuz.", //158
									"Siegfried scheint dringend Holz zu benötigen. Er hat sein Angebot auf ein Lehm geändert. Tauschen Sie bitte auch jetzt NICHT mit Ihm. Klicken Sie zunächst auf \"Weiter\" und lehnen Sie das Angebot mit einem Klick auf das rote Kreuz ab.", //159
									"Candamir hat den dritten Stadtausbau im Bereich \"Wissenschaft\" ein Aquädukt, errichtet. Von nun an erhält er jedes Mal, wenn seine Zahlen nicht gewürfelt werden, einen Rohstoff seiner Wahl.", //160
									"Candamir hat den dritten Stadtausbau im Bereich \"Handel\" eine Gilde, errichtet. Von nun an darf er beliebig oft in seinem Zug 2 gleiche Handelswaren gegen eine andere Handelsware oder einen Rohstoff tauschen.", //161
									"Candamir hat den dritten Stadtausbau im Bereich \"Politik\" eine Festung, errichtet. Von nun an darf er starke Ritter (2 Stärkepunkte) zu mächtigen Rittern (3 Stärkepunkte) aufwerten.", //162
									"Candamir hat eine Fortschrittskarte gezogen, die ihm einen Sondersiegpunkt eingebracht hat." //163
									};

  /**
   * Statistics per player that setStatTool hands to stats, together with rsErtrag, zahlGefallen
   * and spezialGefallen. The arrays are passed as references, so later writes here reach the tool.
   */
  int[][][] spielerErtrag = new int[mitsp][3][8];
  int[][] spielerGesperrt = new int[mitsp][9];
  int[][][] spielerVerlust = new int[mitsp][3][8];
  int[] rsErtrag = new int[8];
  int[] zahlGefallen = new int[11];
  int[] spezialGefallen = new int[4];

  /**
   * Camels, one byte array per camel holding at least {edge row, column, direction, a fourth
   * value}; the fourth value times 3 shifts the image index. paintKamele draws the entries from
   * the last one down to restKamele.
   */
  public byte[][] kamele = new byte[0][0];

  /**
   * First camel index that gets drawn. With 25 camels and restKamele 22, paintKamele draws only
   * entries 24, 23 and 22.
   */
  public int restKamele = 22;

  /**
   * Candidate camel spots shown in phases 101 and 102. paintKamele reads four values per entry:
   * row, column, direction, and a fourth value that is multiplied by 3 into the grey image index.
   */
  public int[][] kamelBauplaetze = new int[0][3];
  /**
   * Wished camel edge per player, as {row, column, direction}. A direction of -1 shows no wish.
   */
  public int[][] kamelWunsch = new int[mitsp][3];

  public int zwischenPlayerKara = -1; // Karawane zwischen Spielern verschieben:
  // Index im Agebotsarray
  public IntVector[] spenden = new IntVector[mitsp];
  public boolean[] abstimmungDone = new boolean[mitsp];
  public boolean[] abstimmungAktiv = new boolean[mitsp];
  public boolean[] spendeDone = new boolean[mitsp];
  /**
   * Start centres keyed by serverId + "." + anzMitSpieler. initCenter fills it and setStartCenter
   * reads it; the key "45.4" yields {4,5}.
   */
  public Hashtable centerCor = new Hashtable();

  /**
   * Shortcut texts shown over a player box by setShortCut, indexed 0 to 3.
   */
  String[] shortCutText = { translate("Ich möchte mehr haben."), translate("Das habe ich nicht"), translate("Das brauche ich selbst"), translate("Ich möchte was anderes") };

  /**
   * Taken from siedlercursor[0] during construction, before getBaseImg has filled that array. It
   * therefore starts as null until setCursor is called.
   */
  Cursor boardCursor = siedlercursor[0];

  /**
   * Own resources. checkKosten compares entries 0 to 4 with the matching kosten row.
   */
  public int[] meinerohstoffe = new int[6];

  /**
   * chipwechsel[0] holds the [row, column] of the field whose chip is being swapped. paintField
   * shows neuChip there while altblink is true and that field's zahl is -2.
   */
  protected int[][] chipwechsel = new int[2][2];
  protected int neuChip;
  protected int[][] kurs = new int[4][5];
  protected boolean[][] feldgesperrt;
  /**
   * Marked corners. When hasWuestenreiter is true, paintFigs draws wuestenreiterImg on settlements
   * and cities standing at marked corners.
   */
  protected boolean[][] eckegesperrt;
  protected boolean[][][] kantegesperrt;
  protected Image[][] wuestenreiterImg = new Image[zoomStufen][2];
  /**
   * Remaining pieces per [player][build type]. checkKosten refuses types 0 to 3 once the count
   * drops below 1.
   */
  protected int[][] materialvorrat = new int[mitsp][5];
  /**
   * [player][slot][corner row, column] for cities. An all-zero slot is empty.
   */
  protected byte[][][] staedte = new byte[mitsp][anzStaedte][2];
  /**
   * Card images in getBaseImg's rs order; drawObj uses objects 0 to 8 as indexes into it.
   */
  public Image[] rsKarten;
  /**
   * Per zoom, in getBaseImg's ka order: 0 the oasis tile, 1-6 camels, 7-18 wish arrows (three per
   * player), 19-24 grey camels for candidate spots.
   */
  public Image[][] kamelImg = new Image[zoomStufen][2]; // [Groesse][orient]

  protected KarawanenTool karawane;
  protected KarawanenShowTool karawaneShow;

  public long endTime = 0;
  public boolean kamelChanged = false;
  public Image[] rsImg;

  public SiedlerBaseBoard() {
    // all state is set up by the field initializers
  }



	
    /**
     * Player box used by this board. Its own dispCount, cardPlayed and bubbleImage hide the
     * enclosing board's fields of the same names, so writes inside the box never change the
     * board's copies. pressShortcut reaches the box's accept and reject buttons through trAns.
     */
    class UserDisplay extends BaseGameBoard.UserDisplay implements ButtonListener {
       int dispCount=0;
       TextRectangle tr;
       TradeAnswerTool trAns;
       OverlayTool cardPlayed;
       int bubbleImage=-1;
       
       UserDisplay() {
    	   super();
    	   tr=new TextRectangle();
       }
   	/**
   	 * Shows text in the box's TextRectangle and resets dispCount to 40. The console line prints
   	 * the value from before the reset.
   	 */
   	public void setText(String text) {
		tr.setText(text);
		System.out.println("settext: dispcount "+dispCount);
		dispCount=40;
	}
	public void buttonPressed(BaseTool bt) {
	}
    }
    /**
     * Fills centerCor with start centres per serverId and player count. A second call puts the
     * same values under the same keys, so repeated calls change nothing.
     */
    public void initCenter() {
    	centerCor.put("1.3",new int[]{3,3});
    	centerCor.put("1.4",new int[]{3,3});
    	centerCor.put("41.3",new int[]{3,3});
    	centerCor.put("41.4",new int[]{3,3});
    	centerCor.put("42.3",new int[]{3,3});
    	centerCor.put("42.4",new int[]{3,3});
    	centerCor.put("16.3",new int[]{3,3});
    	centerCor.put("16.4",new int[]{3,3});
    	
    	centerCor.put("43.3",new int[]{4,4});
    	centerCor.put("43.4",new int[]{4,5});
    	centerCor.put("44.3",new int[]{4,4});
    	centerCor.put("44.4",new int[]{4,5});
    	
    	centerCor.put("50.3",new int[]{6,6});
    	centerCor.put("50.4",new int[]{6,6});
 
    	centerCor.put("45.3",new int[]{3,6});
    	centerCor.put("45.4",new int[]{4,5});
    	
    	centerCor.put("46.3",new int[]{3,5});
    	centerCor.put("46.4",new int[]{4,6});

    	centerCor.put("47.3",new int[]{4,5});
    	centerCor.put("47.4",new int[]{4,5});
    	
    	centerCor.put("48.3",new int[]{4,5});
    	centerCor.put("48.4",new int[]{5,5});

    	centerCor.put("49.3",new int[]{5,6});
    	centerCor.put("49.4",new int[]{5,6});

    	centerCor.put("51.3",new int[]{4,6});
    	centerCor.put("51.4",new int[]{5,6});
    	
    	centerCor.put("52.3",new int[]{4,4});
    	centerCor.put("52.4",new int[]{4,5});

    	centerCor.put("53.3",new int[]{4,5});
    	centerCor.put("53.4",new int[]{5,5});

    	centerCor.put("54.3",new int[]{4,6});
    	centerCor.put("54.4",new int[]{5,6});
    }
    /**
     * The arrays are sized from z and s, while the loops run over Zeilen and Spalten, so callers
     * must pass z >= Zeilen and s >= Spalten. Zoom 0 is computed from feldstart, felddim and the
     * offset tables, and the other levels are scaled copies of it. hafen and hafenkante are
     * allocated anew, which drops any harbour data set before the call.
     */
    public void initkor(int z, int s) {

    	initCenter();
    	feldLimitKor=new int[2];
    	// getScreenCenter and getCenter apply the same 118-pixel reduction of the height.
    	feldLimitKor[1]=myHeight()-118;
    	eckenkor = new int[zoomStufen][2*z+2][s + 1][2];
    	kantenkor = new int[zoomStufen][2*z+1][s + 1][3][2];
    	landkor = new int[zoomStufen][z][s][2];
    	hafen = new int[2*z+2][s+1];
    	hafenkante=new int[2*z+1][s+1][3];
        // Felder berechnen
        for (int i = 0; i < Zeilen; i++) {
            for (int j = 0; j < Spalten; j++) {
                // Even and odd rows differ only by the feldoffset half step. Row 3, column 1
                // (odd): x = 160 + 140 + 280*1 = 580, and y = 600 - 156 - 78 - 156 = 210.
                if(i%2==0) {
                    landkor[0][i][j][1] = feldstart[1] + felddim[1] * (i / 2);
                    landkor[0][i][j][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * j;
                } else {
                    landkor[0][i][j][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2);
                    landkor[0][i][j][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * j;                	
                }
            }
        }
        // Linien und Punkte berechnen
        for (int i = 0; i <= Zeilen; i++) {
        	
            // j starts at -1 and is stored at j+1, which gives the extra column of corners and
            // edges on the far side of column 0. i runs up to Zeilen inclusive to produce the
            // closing corner rows.
            for (int j = -1; j < Spalten; j++) {
            	
                if (i%2 == 0) {
                    // gerade Zeilen
                	eckenkor[0][2 * i][j + 1][1] = feldstart[1] + felddim[1] * (i / 2) + eckenOff[0][0];
                	// Field row i yields corner rows 2i and 2i+1. For i = 0 and j = 0, stored at
                	// column 1: corner row 0 sits at x 160, y 600 + 156 + 78 - 156 = 678, and
                	// corner row 1 at x 160 + 44 = 204, y 600.
                	eckenkor[0][2 * i][j + 1][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) + eckenOff[0][1] - felddim[0];

                    eckenkor[0][2 * i + 1][j + 1][1] = feldstart[1] + felddim[1] * (i / 2) + eckenOff[0][2];
                    eckenkor[0][2 * i + 1][j + 1][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) - felddim[0] + eckenOff[0][3];

                    kantenkor[0][2*i][j+1][2][1] = feldstart[1] + felddim[1] * (i / 2) + kantenOff[0][0];
                    kantenkor[0][2*i][j+1][2][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) + kantenOff[0][1] - felddim[0];

                    kantenkor[0][2*i][j+1][1][1] = feldstart[1] + felddim[1] * (i / 2) + kantenOff[0][2];
                    kantenkor[0][2*i][j+1][1][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) + kantenOff[0][3] - felddim[0];

                    // For i == Zeilen only corner rows and edge row 2i are filled. Edge row 2i+1
                    // would lie outside the 2z+1 rows when z equals Zeilen.
                    if (i<Zeilen) {                    	
	                    kantenkor[0][2 * i + 1][j + 1][0][1] = feldstart[1] + felddim[1] * (i / 2) + kantenOff[0][4];
	                    kantenkor[0][2 * i + 1][j + 1][0][0] = feldstart[0] - (i / 2) * felddim[0] - felddim[0] * (j - 1) - felddim[0] + kantenOff[0][5];
                    }

                } else if (i%2 == 1) {
                    // ungerade Zeilen
                	eckenkor[0][2 * i][j + 1][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + eckenOff[0][0];
                	eckenkor[0][2 * i][j + 1][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) + eckenOff[0][1] - felddim[0];

                    eckenkor[0][2 * i + 1][j + 1][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + eckenOff[0][2];
                    eckenkor[0][2 * i + 1][j + 1][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] + eckenOff[0][3];

                    kantenkor[0][2*i][j+1][2][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + kantenOff[0][0];
                    kantenkor[0][2*i][j+1][2][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] +kantenOff[0][1];

                    kantenkor[0][2*i][j+1][1][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + kantenOff[0][2];
                    kantenkor[0][2*i][j+1][1][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] + kantenOff[0][3];

                    if (i<Zeilen) {                    	
		                kantenkor[0][2 * i + 1][j + 1][0][1] = feldstart[1] + feldoffset[1] + felddim[1] * (i / 2) + kantenOff[0][4];
		                kantenkor[0][2 * i + 1][j + 1][0][0] = feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * (j - 1) - felddim[0] + kantenOff[0][5];
                    }
                }               

            }
        }        
        // Each zoom level from 1 up is scaled directly from level 0, so rounding does not build up
        // from level to level. Integer division truncates toward zero: 678 at 80% gives 54240 /
        // 100 = 542, and -15 at 65% gives -975 / 100 = -9.
        int i,j,k,l,l2;
        // Koordinaten für die weiteren Zoomstufen skalieren
        for (k=1;k<zoomStufen;k++) {
            // landkor
	        for (i = 0; i < Zeilen; i++) {
	            for (j = 0; j < Spalten; j++) {
	            	for(l=0;l<landkor[0][i][j].length;l++) {
	            		landkor[k][i][j][l]=landkor[0][i][j][l]*zoomFaktoren[0][k]/100;
	            	}            	            	
	            }
	        }
	        // eckenkor
	        for (i = 0; i < eckenkor[0].length; i++) {
	            for (j = 0; j < eckenkor[0][i].length; j++) {
	            	for(l=0;l<eckenkor[0][i][j].length;l++) {
	            		eckenkor[k][i][j][l]=eckenkor[0][i][j][l]*zoomFaktoren[0][k]/100;
	            	}            	            	
	            }
	        }
	        // kantenkor
	        for (i = 0; i < kantenkor[0].length; i++) {
	            for (j = 0; j < kantenkor[0][i].length; j++) {
	            	for(l=0;l<kantenkor[0][i][j].length;l++) {
	            		for(l2=0;l2<kantenkor[0][i][j][l].length;l2++) {
	            			kantenkor[k][i][j][l][l2]=kantenkor[0][i][j][l][l2]*zoomFaktoren[0][k]/100;
	            		}
	            	}            	            	
	            }
	        }
	        // offsets
	        eckenOff[k]=new int[eckenOff[0].length];
	        kantenOff[k]=new int[kantenOff[0].length];
	        landOff[k]=new int[landOff[0].length];
	        zahlOff[k]=new int[zahlOff[0].length];
	        clickcor[k]=new int[clickcor[0].length];
	        kuestenCor[k]=new int[kuestenCor[0].length];
	        siedlungOff[k]=new int[siedlungOff[0].length];
            for(l=0;l<eckenOff[0].length;l++) {
            	eckenOff[k][l]=eckenOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<kantenOff[0].length;l++) {
            	kantenOff[k][l]=kantenOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<landOff[0].length;l++) {
            	landOff[k][l]=landOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<zahlOff[0].length;l++) {
            	zahlOff[k][l]=zahlOff[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<siedlungOff[0].length;l++) {
            	// siedlungOff alone scales with row 1 of zoomFaktoren. Offset -26 at zoom 2
            	// becomes -26 * 75 / 100 = -19, where row 0 would give -16.
            	siedlungOff[k][l]=siedlungOff[0][l]*zoomFaktoren[1][k]/100;
            }
            for(l=0;l<clickcor[0].length;l++) {
            	clickcor[k][l]=clickcor[0][l]*zoomFaktoren[0][k]/100;
            }
            for(l=0;l<kuestenCor[0].length;l++) {
            	kuestenCor[k][l]=kuestenCor[0][l]*zoomFaktoren[0][k]/100;
            }
            // cor
	        cor[k]=new int[cor[0].length][];
	        for(i=0;i<cor[0].length;i++) {
	        	cor[k][i]=new int[cor[0][i].length];
	        	for(j=0;j<cor[0][i].length;j++) {
	        		cor[k][i][j]=cor[0][i][j]*zoomFaktoren[0][k]/100;
	        	}
	        }
            // Häfen  
	        hafencor[k]=new int[hafencor[0].length][];
	        for(i=0;i<hafencor[0].length;i++) {
	        	hafencor[k][i]=new int[hafencor[0][i].length];
	        	for(j=0;j<hafencor[0][i].length;j++) {
	        		hafencor[k][i][j]=hafencor[0][i][j]*zoomFaktoren[0][k]/100;
	        	}
	        }
            // Säbel  
	        saebelcor[k]=new int[saebelcor[0].length][];
	        for(i=0;i<saebelcor[0].length;i++) {
	        	saebelcor[k][i]=new int[saebelcor[0][i].length];
	        	for(j=0;j<saebelcor[0][i].length;j++) {
	        		saebelcor[k][i][j]=saebelcor[0][i][j]*zoomFaktoren[0][k]/100;
	        	}
	        } 
	   }
	   // kamelCor is rescaled from its zoom-2 row instead of zoom 0, by the ratio
	   // zoomFaktoren[0][k] / zoomFaktoren[0][2]. Rows 0, 1 and 3 are overwritten in place on
	   // every call, and row 4 is left as declared because k stops below zoomStufen.
	   for(k=0;k<zoomStufen;k++) {
		   // Kamel: Basis ist Zoomstufe 2
		   if (k!=2)
			for(l=0;l<kamelCor[0].length;l++) {
				for(l2=0;l2<kamelCor[0][l].length;l2++) {
					// Example: -25 in row 2 becomes -25 * 100 / 65 = -38 at zoom 0 and -25 * 80 /
					// 65 = -30 at zoom 1. Multiplying before dividing keeps small values from
					// truncating to 0.
					kamelCor[k][l][l2]=kamelCor[2][l][l2]*zoomFaktoren[0][k]/zoomFaktoren[0][2];
				}
			}
	   }
    }


    /**
     * Turns a tutorial marker name into a screen point at the current zoom and pan. A name without
     * coordinates uses position 0, a parse failure uses the fallback values set in each catch, and
     * an unknown prefix returns null.
     */
    @Override
    public Point getMarker(String name){
		if (name.startsWith("ecke")) {
			int x=0,y=0;
			try {
				if(name.length()>5) {
					// "ecke+11-3" parses 11 from index 5 up to the last '-' and 3 after it, giving
					// corner row 11, column 3.
					x=Integer.parseInt(name.substring(5,name.lastIndexOf('-')));
					y=Integer.parseInt(name.substring(name.lastIndexOf('-')+1));
				}
			} catch (Exception e) { x=0; }
			return new Point(offset[0]+eckenkor[zoom][x][y][1],offset[1]+eckenkor[zoom][x][y][0]);
		} else if (name.startsWith("kante")) {
			int x=0,y=0,z=0;
			try {
				if(name.length()>6) {
					// "kante+10-4-1" reads 10, 4 and 1 from between the dashes. A failure falls
					// back to edge (0,0), direction 2.
					x=Integer.parseInt(name.substring(6,name.indexOf('-')));
					y=Integer.parseInt(name.substring(name.indexOf('-')+1,name.lastIndexOf('-')));
					z=Integer.parseInt(name.substring(name.lastIndexOf('-')+1));
				}
			} catch (Exception e) { x=0;y=0;z=2; }
			return new Point(offset[0]+kantenkor[zoom][x][y][z][1],offset[1]+kantenkor[zoom][x][y][z][0]);
		} else if (name.startsWith("feld")) {
			int x=0,y=0;
			try {
				if(name.length()>5) {
					x=Integer.parseInt(name.substring(5,name.lastIndexOf('-')));
					y=Integer.parseInt(name.substring(name.lastIndexOf('-')+1));
				}
			} catch (Exception e) { x=0;y=0; }			
			// Field points add the number chip offset, so the marker lands on the chip. "feld+3-5"
			// targets landkor row 3, column 5.
			return new Point(offset[0]+landkor[zoom][x][y][1]+zahlOff[zoom][0],offset[1]+landkor[zoom][x][y][0]+zahlOff[zoom][1]);
		} else if (name.startsWith("raeuber")) {
			return new Point(offset[0]+landkor[zoom][raeuber[0]][raeuber[1]][1]+zahlOff[zoom][22],offset[1]+landkor[zoom][raeuber[0]][raeuber[1]][0]+zahlOff[zoom][23]);
		} else return null;
	}

    /**
     * Applies client settings in a fixed order: graphic set, water animation, speed, background,
     * then the base class, and finally sleeper = 3. The first two parses fall back on any
     * exception, while the speed parse catches only NumberFormatException.
     */
    @Override
    public void changedSettings(Properties settings) {
        int grafikSet=0;
        try {
        	// The building images are reloaded only after initialization. A missing 'grafik' entry
        	// makes parseInt throw, and pathAdd keeps its value.
        	grafikSet=Integer.parseInt(settings.getProperty("grafik"));
            pathAdd=grafikSetNames[grafikSet];
	        if (initialized)
	                getSetImg(pathAdd);        		
        } catch (Exception e) {
        	grafikSet=0;
        }
        try {
            // The water animation setting is read only in Settings.kiMode outside browserMode;
            // otherwise, or on a bad value, hasWaterAni becomes 0. When it ends up 1 on an
            // initialized board, the animation images are loaded right away.
            if (Settings.kiMode&&!Settings.browserMode)
            	hasWaterAni = Integer.parseInt(settings.getProperty("waterAni"));
            else hasWaterAni=0;
        } catch (Exception e) {
        	hasWaterAni = 0;
        }
        if (initialized&&hasWaterAni==1) {
        	getAnimImg();
        }
        try {
        	// A missing 'speed' entry also throws NumberFormatException from parseInt, which is
        	// printed to the error stream here.
        	if (Settings.kiMode) {
        		int speed=Integer.parseInt(settings.getProperty("speed"));
        		Client.master.sendString("/setkisleep "+kiSpeed[speed]);
        	}
        } catch (NumberFormatException e) { e.printStackTrace(); }
        // Clearing bgImg before fillRect rebuilds the background for the current size.
        bgImg=null;
        if (initialized)
        fillRect();
        super.changedSettings(settings);
        sleeper=3;
    }

    /**
     * Finds the box whose spielernr equals p and shows shortCutText[sc] in it. Null slots are
     * skipped, and if several boxes match, all of them show the text.
     */
    public void setShortCut(int p,int sc) {
		for (int i=0;i<users.length;i++) {
			if((users[i]!=null)&&(((UserDisplay)users[i]).spielernr==p)) {
				((UserDisplay)users[i]).setText(shortCutText[sc]);
			}
		} 
    }
    @Override
    public Cursor getCursor() { return boardCursor; }
    @Override
    public void setCursor(Cursor c) { boardCursor=c; master.changeCursor(boardCursor); }
    
    
    /**
     * "zoom-m" steps to a higher index, which is a smaller scale, and is enabled below the last
     * level. "zoom" steps back and is enabled above level 0.
     */
    public void setZoom() {
    	if  (zoom<zoomStufen-1) {
    		master.buttonBar.enable("zoom-m");
    	} else master.buttonBar.disable("zoom-m");
    	if  (zoom>0) {
    		master.buttonBar.enable("zoom");
    	} else master.buttonBar.disable("zoom");   
    }
    /**
     * Returns [x, y], the reverse of the tables' [y, x] order: the point where a field anchor must
     * go so that the field's middle sits in the middle of the area above the bottom 118 px. At
     * zoom 0 on a 1000 x 718 board this gives x = 500 - 140 = 360 and y = 300 - 78 = 222.
     */
    public int[] getScreenCenter() {
    	int[] ret=new int[2];
    	ret[0]=(myWidth()/2)-(felddim[1]/2*zoomFaktoren[0][zoom])/100;
    	ret[1]=((myHeight()-118)/2)-(felddim[0]/2*zoomFaktoren[0][zoom])/100;
    	return ret;
    }   
    /**
     * True when the field cor = [row, column], as placed by the current pan and zoom, lies
     * strictly inside the margins of 155 px left and right, 40 px at the top and 158 px at the
     * bottom. getCoor kind 3 pans only when this returns false.
     */
    public boolean inCenterRect(int cor[]) {
    	int[] limits = { 155, myWidth()-155, 40, myHeight()-158 }; // { minx, maxx, miny, maxy }
		int xy[]=getOutOfBoundsCor(cor[0],cor[1]);
		// getOutOfBoundsCor returns [y, x], so offset[0] goes to index 1 and offset[1] to index 0.
		xy[1]+=offset[0];xy[0]+=offset[1];
		if (xy[1]>limits[0]&&xy[1]<limits[1]&&xy[0]>limits[2]&&xy[0]<limits[3]) return true;
		return false;    	
    }
    /**
     * Uses the same anchor formula as initkor's landkor, scaled to the current zoom in one step.
     * Inside the grid it therefore equals landkor[zoom][i][j], and it also accepts rows and
     * columns outside the grid. The x value depends only on i, which lets getCenter search the
     * rows at column 0.
     */
    public int[] getOutOfBoundsCor(int i, int j) {
    	int ret[]=new int[2];
        if(i%2==0) {
            ret[1] = (feldstart[1] + felddim[1] * (i / 2))*zoomFaktoren[0][zoom]/100;
            ret[0] = (feldstart[0] - (i / 2) * felddim[0] - felddim[0] * j)*zoomFaktoren[0][zoom]/100;
        } else {
            ret[1] = (feldstart[1] + feldoffset[1] + felddim[1] * (i / 2))*zoomFaktoren[0][zoom]/100;
            ret[0] = (feldstart[0] - ((i-1) / 2) * felddim[0] - feldoffset[0] - felddim[0] * j)*zoomFaktoren[0][zoom]/100;                	
        }
        return ret;
    }



    /**
     * Finds the grid position nearest the middle of the board area: first the row whose anchor x
     * range holds the horizontal middle, then the column whose y range holds the vertical middle.
     * Beyond the grid it answers -10 or the size plus 10. When a column is found, it also stores
     * centerOff, the pixel distance from that anchor to the middle converted to zoom-0 units.
     */
    public int[] getCenter() {
        final int[] ret = new int[2];
        ret[0] = Zeilen / 2;
        ret[1] = Spalten / 2;

        final int[] xy = new int[2];
        // If even row -10 lies right of the middle, or row Zeilen+10 left of it, the row is
        // clamped instead of searched.
        if (offset[0]
                + getOutOfBoundsCor(-10, 0)[1] > myWidth() / 2)
            ret[0] = -10;
        else if (offset[0]
                + getOutOfBoundsCor(Zeilen + 10, 0)[1] < myWidth() / 2)
            ret[0] = Zeilen + 10;
        else
            for (int i = -9; i < Zeilen + 10; i++) {
                // Row i is chosen when its anchor x is left of the middle and row i+1's is at or
                // right of it. Later matches overwrite earlier ones.
                xy[0] = offset[0]
                        + getOutOfBoundsCor(i, 0)[1];
                xy[1] = offset[0]
                        + getOutOfBoundsCor(i + 1, 0)[1];
                if (xy[0] < myWidth() / 2
                        && xy[1] >= myWidth() / 2) {
                    ret[0] = i;
                }
            }

        // Columns run upward, with y falling as j grows, so these tests are mirrored: column -10
        // above the middle, or column Spalten+10 below it, clamps the column.
        if (offset[1]
                + getOutOfBoundsCor(ret[0], -10)[0] < (myHeight() - 118) / 2)
            ret[1] = -10;
        else if (offset[1]
                + getOutOfBoundsCor(ret[0], Spalten + 10)[0] > (myHeight() - 118) / 2)
            ret[1] = Spalten + 10;
        else {
            // Column j+1 is chosen when its y is at or above the middle and column j's y is below
            // it. The method returns at the first match.
            for (int j = -9; j < Spalten + 10; j++) {
                xy[0] = offset[1]
                        + getOutOfBoundsCor(ret[0], j + 1)[0];
                xy[1] = offset[1]
                        + getOutOfBoundsCor(ret[0], j)[0];
                if (xy[0] <= (myHeight() - 118) / 2
                        && xy[1] > (myHeight() - 118) / 2) {
                    ret[1] = j + 1;
                    // The distance is multiplied by 100 and divided by the zoom factor, so 30 px
                    // at zoom 1 (80%) is stored as 37.
                    centerOff[0] = (myWidth() / 2 - (offset[0]
                            + getOutOfBoundsCor(ret[0], j + 1)[1])) * 100 / zoomFaktoren[0][zoom];
                    centerOff[1] = ((myHeight() - 118) / 2 - (offset[1]
                            + getOutOfBoundsCor(ret[0], j + 1)[0])) * 100 / zoomFaktoren[0][zoom];
                    return ret;
                }
            }
        }

        return ret;
    }

    /**
     * Pans so that the anchor of toCenter lands on getScreenCenter, then shifts by centerOff
     * scaled back to the current zoom: 37 at zoom 2 (65%) moves the view by 24 px. Returns the
     * offset array itself.
     */
    public int[] setCenterTo(final int[] toCenter) {
        final int[] actXY = new int[2];
        actXY[0] = offset[0]
                + getOutOfBoundsCor(toCenter[0], toCenter[1])[1];
        actXY[1] = offset[1]
                + getOutOfBoundsCor(toCenter[0], toCenter[1])[0];

        offset[0] += getScreenCenter()[0] - actXY[0];
        offset[1] += getScreenCenter()[1] - actXY[1];

        offset[0] -= centerOff[0] * (zoomFaktoren[0][zoom]) / 100;
        offset[1] -= centerOff[1] * (zoomFaktoren[0][zoom]) / 100;
        return offset;
    }

    /**
     * Uses {3,3} unless centerCor holds an entry for this serverId and player count. initkor is
     * what calls initCenter, so the lookup finds entries only after initkor has run.
     */
    public void setStartCenter() {
        center = new int[]{3, 3};

        final int[] tmp = (int[]) centerCor.get(serverId + "."
                + anzMitSpieler);
        if (tmp != null) {
            center[0] = tmp[0];
            center[1] = tmp[1];
        }
    }

    public int[] setCentered() {
        return setCenterTo(center);
    }

    /**
     * Looks only at seats 0 to 2 and returns true at the first seat whose human flag is false.
     */
    public boolean isKI() {
        for (int i = 0; i < 3; i++) {
            if (!human[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a Data message of code 999 with no values and without the setzen gate.
     */
    @Override
    public void sendLeaveHouse() {
        final Data dat = master.makeData(999);
        master.sendDataObject(dat);
    }

    /**
     * Handles a shortcut button only while another player is on turn and phase is 5. Returns 1
     * when it acted and 0 otherwise. Accept and reject are forwarded to that player's box only
     * while the box's button is active; every other button sends its index minus 2.
     */
    public int pressShortcut(final BaseTool tool) {
        if (this.currentPlayer == this.iAmId || this.phase != 5) {
            return 0;
        }
        // Maps the current player's number to box index 0 to 2. It stays -1 if no box shows that
        // player, which turns off accept and reject.
        int currentPlayerId = -1;
        for (int i = 0; i < 3; i++) {
            if (((SiedlerBaseBoard.UserDisplay) this.users[i]).spielernr == this.currentPlayer) {
                currentPlayerId = i;
            }
        }

        if (tool.equals(shortcuts[0]) && currentPlayerId > -1
                && ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.ok.getActive()) {
            ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).buttonPressed(((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.ok);
            return 1;
        }

        if (tool.equals(shortcuts[1]) && currentPlayerId > -1
                && ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.cancel.getActive()) {
            ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).buttonPressed(((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.cancel);
            return 1;
        }

        // In Settings.kiMode shortcuts holds only two buttons, so this loop has nothing to do
        // there.
        for (int i = 2; i < this.shortcuts.length; i++) {
            if (tool.equals(shortcuts[i])) {
                sendShortcut(i - 2);
                return 1;
            }
        }

        return 0;
    }

    /**
     * The base class handles the button first. For a zoom change the centre is taken before zoom
     * moves, because getCenter measures with the old scale; setCentered then pans that grid
     * position to the middle at the new scale, and setZoom updates the buttons.
     */
    @Override
    public void buttonPressed(final BaseTool tool) {
        super.buttonPressed(tool);

        if (tool.getName() != null && tool.getName().equals("zoom")
                && zoom > 0) {
            center = getCenter();
            zoom--;
            setCentered();
            setZoom();
        }

        if (tool.getName() != null
                && tool.getName().equals("zoom-m")
                && zoom < zoomStufen - 1) {
            center = getCenter();
            zoom++;
            setCentered();
            setZoom();
        }

        // The statistics button toggles: while stats is hidden it sends a request, and while shown
        // it hides it.
        if (tool.getName() != null
                && tool.getName().equals("tabellen")) {
            if (!stats.getActive()) {
                sendStatsReq();
            } else
                stats.setActive(false);
        }

    }

    /**
     * Hands the statistics arrays to stats by reference, lays the tool out and shows it.
     */
    public void setStatTool() {
        stats.setStats(spielerName, spielerErtrag, spielerGesperrt,
                spielerVerlust, rsErtrag, zahlGefallen, spezialGefallen);
        stats.validate();
        stats.setActive(true);
    }

    @Override
    public boolean hasTable() {
        return true;
    }

    /**
     * Feature check keyed by serverId: the listed ids return true and every other id returns
     * false.
     */
    public boolean hasMoreCities() {
        if (serverId == 7 || serverId == 51 || serverId == 69
                || serverId == 79 || serverId == 29 || serverId == 54
                || serverId == 72 || serverId == 85) {
            return true;
        }
        return false;
    }

    /**
     * Inverse form: the listed ids return false, and every other id, including ones not listed
     * anywhere, returns true.
     */
    public boolean hasHafenmeister() {
        if (serverId == 1 || serverId == 19 || serverId == 22
                || serverId == 24 || serverId == 31 || serverId == 32
                || serverId == 33) {
            return false;
        }
        return true;
    }

    /**
     * Also in inverse form. It lists 102 and 103, the ids for which hasKamele is true, so those
     * boards have no ships.
     */
    public boolean hasShips() {
        if (serverId == 1 || serverId == 41 || serverId == 42
                || serverId == 49 || serverId == 102 || serverId == 103) {
            return false;
        }
        return true;
    }
 
    /**
     * True only for the four listed ids. paintFigs then draws wuestenreiterImg on marked corners.
     */
    public boolean hasWuestenreiter() {
        if (serverId == 8 || serverId == 55 || serverId == 73
                || serverId == 80) {
            return true;
        }
        return false;
    }

    /**
     * For these ids paintField draws terrain code 2 with kamelImg[zoom][0] instead of its feldImg
     * tile.
     */
    public boolean hasKamele() {
        if (serverId == 102 || serverId == 103) {
            return true;
        }
        return false;
    }

    public boolean hasSchatz() {
        if (serverId == 50 || serverId == 49 || serverId == 68) {
            return true;
        }
        return false;
    }

    /**
     * True when ships are off, or when no bit 0 to 2 of any possibleShipMovements entry is set.
     * With hasShips true, possibleShipMovements must hold 2*Zeilen+1 rows of Spalten+1 entries.
     */
    public boolean noShipMove() {
        if (hasShips()) { // bei spielen mit Schiffen
            for (int i = 0; i < 2 * Zeilen + 1; i++)  // geht ein Schiff?
                for (int j = 0; j < Spalten + 1; j++) {
                    for (int k = 0; k < 3; k++) {
                        if (((possibleShipMovements[i][j] >> k) & 1) == 1) {
                            return false;
                        }
                    }
                }
            return true;
        } else { // bei andern Spielen
            return true;
        }
    }

    /**
     * Decides whether build type i may be chosen now, checking in order: our own seat, the cost,
     * ships being enabled, pieces left, and a legal place. Types 0 to 3 are settlement, city,
     * street and ship. Type 4 faces only the seat and cost checks, and any higher i passes as soon
     * as the seat check does.
     */
    public boolean checkKosten(final int i) {
        if (iAmId < 0) { // nur wenn ich Tuwas will
            return false;
        }
        // Costs count only in phase 5; in any other phase this loop accepts whatever is owned.
        // With meinerohstoffe {0,0,0,2,2} a city (row 1) fails on the last column.
        if (i < kosten.length) {
            for (int j = 0; j < kosten[i].length; j++) {
                if (phase == 5 && this.meinerohstoffe[j] < kosten[i][j]) {
                    return false;
                }
            }
        }
        // Ships are refused while schiffe is false, even when the cost is met.
        if (!this.schiffe && i == 3) {  // kauf Schiffsteil vor Freischaltung
            return false;
        }

        // materialvorrat rows have five entries, but only types 0 to 3 are checked against them.
        if (i < 4 && this.materialvorrat[this.iAmId][i] < 1) {
            return false; // wenn kein Material
        }
        if (i == 0 && !getVillagePossible()) {
            return false;
        }
        if (i == 1 && !getCityPossible()) {
            return false;
        }
        if (i == 3 & (!getShipPossible())) {
            return false;
        }
        if (i == 2 && !getStreetPossible()) {
            return false;
        }
        return true;
    }

    /**
     * Scans the street bits, 2k, of every edge byte and returns true at the first one set.
     */
    public boolean getStreetPossible() {
        for (int i = 0; i < 2 * Zeilen + 1; i++)  // geht eine Straße
            for (int j = 0; j < Spalten + 1; j++) {
                for (int k = 0; k < 3; k++) {
                    if (((possibleStreets[i][j] >> (k * 2)) & 1) == 1) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * The same scan over the ship bits: (v >> 2k) & 2 tests bit 2k+1, so an edge byte of 0x20
     * passes at k = 2.
     */
    public boolean getShipPossible() {
        for (int i = 0; i < 2 * Zeilen + 1; i++)  // geht ein Schiff
            for (int j = 0; j < Spalten + 1; j++) {
                for (int k = 0; k < 3; k++) {
                    if (((possibleStreets[i][j] >> (k * 2)) & 2) == 2) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * possibleVillages holds one int per corner row, with bit j for column j. 2*Zeilen+2 rows are
     * read, so the array must have at least that many.
     */
    public boolean getVillagePossible() {
        for (int i = 0; i < 2 * Zeilen + 2; i++)  // geht ein Dorf
            for (int j = 0; j < Spalten + 1; j++) {
                if (((possibleVillages[i] >> j) & 1) == 1) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Same layout and scan as getVillagePossible, applied to possibleCities.
     */
    public boolean getCityPossible() {
        for (int i = 0; i < 2 * Zeilen + 2; i++)  // geht eine Stadt
            for (int j = 0; j < Spalten + 1; j++) {
                if (((possibleCities[i] >> j) & 1) == 1) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Builds the coast mask. For every plain water field (code exactly 1), bit k is set when
     * neighbour k, found through nachbarn, lies inside the grid, has no overlay bits and a code
     * above 1. Neighbours outside the grid, water and code 0 never set a bit.
     */
    protected int[][] getKueste() {
        final int[][] ret = new int[Zeilen][Spalten];
        for (int i = 0; i < Zeilen; i++)
            for (int j = 0; j < Spalten; j++) {
                if ((rohstoff[i][j] >> 10) == 0 && rohstoff[i][j] == 1) {
                    for (int k = 0; k < nachbarn.length; k++) {
                        if (i + nachbarn[k][0] > -1
                                && j + nachbarn[k][1] > -1
                                && i + nachbarn[k][0] < Zeilen
                                && j + nachbarn[k][1] < Spalten
                                && (rohstoff[i + nachbarn[k][0]][j
                                + nachbarn[k][1]] >> 10) == 0
                                && rohstoff[i + nachbarn[k][0]][j
                                + nachbarn[k][1]] > 1) {
                            // Water at (2,3) with land at (3,3), which is direction 5 {1,0}, gets
                            // bit 5, value 32. Land also at (2,4), direction 0 {0,1}, adds 1,
                            // giving 33.
                            ret[i][j] |= 1 << k;
                        }
                    }
                }
            }
        return ret;
    }

    /**
     * Sends a game action as code 100 with the action number and its values. Returns at once while
     * setzen is false; otherwise null values become an empty array, the message is sent and setzen
     * is cleared. Because this method and sendTradeAnw are synchronized on the board, two threads
     * cannot both pass the gate before setzen is set again.
     */
    public synchronized void sendAction(final int act, int values[]) {
        String s;

        if (this.setzen != true) {
            return;
        }

        if (values == null) {
            values = new int[0];
        }

        final Data dat = master.makeData(100);
        dat.v.addElement(new Integer(act));
        dat.v.addElement(values);
        master.sendDataObject(dat);
        s = "send" + act;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                s += " p[" + i + "]=" + values[i];
            }
        }

        this.setzen = false;
        setCursor();
    }

    /**
     * Asks for statistics with a code-101 message that also carries 101. It does not check setzen.
     */
    public synchronized void sendStatsReq() {
        final Data dat = master.makeData(101);
        dat.v.addElement(new Integer(101));
        master.sendDataObject(dat);
    }

    private void setCursor() {
    }

    /**
     * Answers a trade as action 15 through the same setzen gate. The value packs partner into the
     * low 8 bits and yesno above them: partner 2 with yesno 1 gives 2 | 256 = 258, so partner must
     * stay below 256.
     */
    public synchronized void sendTradeAnw(final int partner, final int yesno) {
        if (this.setzen != true) {
            return;
        }
        final Data dat = master.makeData(100);
        final int[] values = new int[1];
        values[0] = partner | (yesno << 8);
        dat.v.addElement(new Integer(15));
        dat.v.addElement(values);
        this.setzen = false;
        master.sendDataObject(dat);
    }

    /**
     * Sends the coordinates {z, s} for an action, so the setzen gate of sendAction applies.
     */
    public synchronized void sendKoord(final int act, final int z, final int s) {
        final int[] values = new int[2];
        values[0] = z;
        values[1] = s;
        sendAction(act, values);
    }

    public synchronized void sendKoord(final int act, final int z, final int s,
                                       final int t) {
        final int[] values = new int[3];
        values[0] = z;
        values[1] = s;
        values[2] = t;
        sendAction(act, values);
    }

    /**
     * Sends a build as {was, z, s} through sendAction, then clears tobuild. tobuild is cleared
     * whether or not the gate let the message out.
     */
    public synchronized void sendBau(final int act, final int was, final int z,
                                     final int s) {
        final int[] values = new int[3];
        values[0] = was;
        values[1] = z;
        values[2] = s;
        sendAction(act, values);
        this.tobuild = -1;
    }

    public synchronized void sendBau(final int act, final int was, final int z,
                                     final int s, final int t) {
        final int[] values = new int[4];
        values[0] = was;
        values[1] = z;
        values[2] = s;
        values[3] = t;
        sendAction(act, values);
        this.tobuild = -1;
    }

// ----------------------------------Message Senden ---------------------

    @Override
    public synchronized void sendJoinAnswer(final int janein) {
        // Code 911 carrying janein; there is no setzen gate.
        final Data dat = master.makeData(911);
        dat.v.addElement(new Integer(janein));
        master.sendDataObject(dat);
    }

    @Override
    public synchronized void sendRemove(final int wen) {
        // Code 912 carrying wen; there is no setzen gate.
        final Data dat = master.makeData(912);
        dat.v.addElement(new Integer(wen));
        master.sendDataObject(dat);
    }

    /**
     * Draws the water tiles beneath everything else: fields with no overlay and low bits 1,
     * animated when hasWaterAni is 1 and drawn with feldImg[zoom][1] otherwise.
     */
    public void paintPreField(final Graphics backG) {

        if (hasWaterAni == 1) {
            // Columns are walked from the highest down. Higher columns sit higher on screen, so
            // lower tiles are drawn later and overlap them.
            for (int i = 0; i < Zeilen; i++)
                for (int j = Spalten - 1; j > -1; j--) {
                    if (rohstoff[i][j] >> 10 == 0
                            && (rohstoff[i][j] & 15) == 1) {
                        backG.drawImage(
                                this.wasserAnimImg[this.zoom][this.waterAnimStep / WATERFACTOR % WATERANIMSTEPS],
                                offset[0] + landkor[this.zoom][i][j][1],
                                offset[1] + landkor[this.zoom][i][j][0], null);
                    }
                }
        } else
            for (int i = 0; i < Zeilen; i++)
                for (int j = Spalten - 1; j > -1; j--) {
                    if (rohstoff[i][j] >> 10 == 0
                            && (rohstoff[i][j] & 15) == 1) {
                        backG.drawImage(this.feldImg[this.zoom][1],
                                offset[0] + landkor[this.zoom][i][j][1],
                                offset[1] + landkor[this.zoom][i][j][0], null);
                    }
                }
    }


    /*
    * Painting routines for the board: coast and harbour overlays, field tiles and
    * number tokens, buildings, roads, ships, the robber and the camels.
    */


    public void paintPostField(Graphics backG) {
        // Draws coast strips, harbours and field overlays over the water. kueste is recomputed on
        // every call, so changes to rohstoff show on the next paint. A RuntimeException anywhere
        // skips the rest of this pass for that frame.
        kueste = getKueste();
        try {
            // Paints the coast, animated or static.
            if (hasWaterAni == 1) {
                // Animation frame 0..7, advancing every fourth step.
                int currentFrame = (waterAnimStep / WATERFACTOR) % WATERANIMSTEPS;
                for (int i = 0; i < Zeilen; i++) {
                    for (int j = Spalten - 1; j > -1; j--) {
                        if (rohstoff[i][j] >> 10 == 0
                                && rohstoff[i][j] == 1) {
                            for (int k = 0; k < nachbarn.length; k++) {
                                // The coast strip of direction k uses animation index 8k + frame
                                // and offset pair 2k, 2k+1 from kuestenCor.
                                if ((kueste[i][j] >> k & 1) == 1) {
                                    backG
                                            .drawImage(
                                                    kuesteAnimImg[zoom][8
                                                            * k + currentFrame],
                                                    this.offset[0]
                                                            + this.landkor[zoom][i][j][1]
                                                            + kuestenCor[zoom][2 * k],
                                                    this.offset[1]
                                                            + this.landkor[zoom][i][j][0]
                                                            + kuestenCor[zoom][2 * k + 1],
                                                    null);
                                }
                            }
                        }
                    }
                }
            } else {
                // Draw the static water images
                for (int i = 0; i < Zeilen; i++) {
                    for (int j = Spalten - 1; j > -1; j--) {
                        if (rohstoff[i][j] >> 10 == 0
                                && rohstoff[i][j] == 1) {
                            for (int k = 0; k < nachbarn.length; k++) {
                                if ((kueste[i][j] >> k & 1) == 1) {
                                    // The static coast images sit at hafenImg 7 to 12, one per
                                    // direction.
                                    backG
                                            .drawImage(
                                                    hafenImg[zoom][7 + k],
                                                    this.offset[0]
                                                            + this.landkor[zoom][i][j][1]
                                                            + kuestenCor[zoom][2 * k],
                                                    this.offset[1]
                                                            + this.landkor[zoom][i][j][0]
                                                            + kuestenCor[zoom][2 * k + 1],
                                                    null);
                                }
                            }
                        }
                    }
                }
            }

            // Draws the generic Harbor images centered on the specific harbor
            // nodes (eckenkor)
            for (int i = 0; i < (Zeilen * 2 + 2); i++) {
                for (int j = 0; j < Spalten + 1; j++) {
                    // Corner harbours: any hafen value above 1 draws the generic symbol, shifted
                    // by zahlOff pair 2, 3.
                    if (hafen[i][j] > 1) {
                        backG.drawImage(hafenImg[zoom][0], this.offset[0]
                                + this.eckenkor[zoom][i][j][1]
                                + this.zahlOff[zoom][2], this.offset[1]
                                + this.eckenkor[zoom][i][j][0]
                                + this.zahlOff[zoom][3], null);
                    }
                }
            }

            if (hasWaterAni == 1) {
                int currentFrame = (waterAnimStep / WATERFACTOR) % WATERANIMSTEPS;
                for (int i = 0; i < (Zeilen * 2 + 1); i++) {
                    for (int j = 0; j < Spalten + 1; j++) {
                        for (int k = 0; k < 3; k++) {
                            // An edge harbour is drawn only when the kind in its low ten bits is
                            // above 1.
                            if ((hafenkante[i][j][k] & 1023) > 1) {
                                try {
                                    // A high part of exactly 1 selects animation pieces 0-2 and
                                    // hafencor rows 0-2; any other value selects pieces from 24 on
                                    // and rows 3-5.
                                    if (hafenkante[i][j][k] >> 10 == 1) {
                                        backG.drawImage(hafenAnimImg[zoom][8
                                                * k + currentFrame], this.offset[0]
                                                + this.kantenkor[zoom][i][j][k][1]
                                                + this.hafencor[zoom][k][0],
                                                this.offset[1]
                                                        + this.kantenkor[zoom][i][j][k][0]
                                                        + this.hafencor[zoom][k][1],
                                                null);

                                    } else {
                                        backG
                                                .drawImage(
                                                        hafenAnimImg[zoom][24 + 8
                                                                * k + currentFrame],
                                                        this.offset[0]
                                                                + this.kantenkor[zoom][i][j][k][1]
                                                                + this.hafencor[zoom][3 + k][0],
                                                        this.offset[1]
                                                                + this.kantenkor[zoom][i][j][k][0]
                                                                + this.hafencor[zoom][3 + k][1],
                                                        null);

                                    }
                                    // draw the specific resource on the harbor
                                    // chips based on the harbor map
                                    if (hafenkante[i][j][k] >> 10 == 1) {
                                        // The resource chip goes on top of the piece, at the edge
                                        // midpoint plus zahlOff pair 4, 5, the piece offset
                                        // hafencor[..][0..1] and the chip offset
                                        // hafencor[..][2..3]. Kind 2 shows hafenImg index 1.
                                        backG.drawImage(
                                                hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                                this.offset[0]
                                                        + this.kantenkor[zoom][i][j][k][1]
                                                        + this.zahlOff[zoom][4]
                                                        + this.hafencor[zoom][k][0]
                                                        + this.hafencor[zoom][k][2],
                                                this.offset[1]
                                                        + this.kantenkor[zoom][i][j][k][0]
                                                        + this.zahlOff[zoom][5]
                                                        + this.hafencor[zoom][k][1]
                                                        + this.hafencor[zoom][k][3],
                                                null);
                                    } else {
                                        backG
                                                .drawImage(
                                                        hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                                        this.offset[0]
                                                                + this.kantenkor[zoom][i][j][k][1]
                                                                + this.zahlOff[zoom][4]
                                                                + this.hafencor[zoom][3 + k][0]
                                                                + this.hafencor[zoom][3 + k][2],
                                                        this.offset[1]
                                                                + this.kantenkor[zoom][i][j][k][0]
                                                                + this.zahlOff[zoom][5]
                                                                + this.hafencor[zoom][3 + k][1]
                                                                + this.hafencor[zoom][3 + k][3],
                                                        null);
                                    }
                                } catch (Exception e) {
                                    // Fall back to the static water images.
                                    hasWaterAni = 0;
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                // draw regular harbor images
                for (int i = 0; i < (Zeilen * 2 + 1); i++) {
                    for (int j = 0; j < Spalten + 1; j++) {
                        for (int k = 0; k < 3; k++) {
                            if ((hafenkante[i][j][k] & 1023) > 1) {
                                if (hafenkante[i][j][k] >> 10 == 1) {
                                    // Static harbour pieces use index 13 + k for high part 1 and
                                    // 16 + k otherwise, with the same hafencor rows as the
                                    // animated pieces.
                                    backG.drawImage(hafenImg[zoom][13 + k],
                                            this.offset[0] + kantenkor[zoom][i][j][k][1]
                                                    + hafencor[zoom][k][0],
                                            this.offset[1] + this.kantenkor[zoom][i][j][k][0]
                                                    + this.hafencor[zoom][k][1],
                                            null);

                                } else {
                                    backG
                                            .drawImage(
                                                    hafenImg[zoom][16 + k],
                                                    this.offset[0]
                                                            + this.kantenkor[zoom][i][j][k][1]
                                                            + this.hafencor[zoom][3 + k][0],
                                                    this.offset[1]
                                                            + this.kantenkor[zoom][i][j][k][0]
                                                            + this.hafencor[zoom][3 + k][1],
                                                    null);
                                }
                                // draw the resource chip for the harbor
                                // drawn according to the harbor map
                                if (hafenkante[i][j][k] >> 10 == 1) {
                                    backG.drawImage(
                                            hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                            this.offset[0]
                                                    + this.kantenkor[zoom][i][j][k][1]
                                                    + this.zahlOff[zoom][4]
                                                    + this.hafencor[zoom][k][0]
                                                    + this.hafencor[zoom][k][2],
                                            this.offset[1]
                                                    + this.kantenkor[zoom][i][j][k][0]
                                                    + this.zahlOff[zoom][5]
                                                    + this.hafencor[zoom][k][1]
                                                    + this.hafencor[zoom][k][3],
                                            null);
                                } else {
                                    backG
                                            .drawImage(
                                                    hafenImg[zoom][(hafenkante[i][j][k] & 1023) - 1],
                                                    this.offset[0]
                                                            + this.kantenkor[zoom][i][j][k][1]
                                                            + this.zahlOff[zoom][4]
                                                            + this.hafencor[zoom][3 + k][0]
                                                            + this.hafencor[zoom][3 + k][2],
                                                    this.offset[1]
                                                            + this.kantenkor[zoom][i][j][k][0]
                                                            + this.zahlOff[zoom][5]
                                                            + this.hafencor[zoom][3 + k][1]
                                                            + this.hafencor[zoom][3 + k][3],
                                                    null);
                                }
                            }
                        }
                    }
                }
            }
            // Draw the overlay of fields flagged in the upper bits of rohstoff
            for (int i = 0; i < Zeilen; i++) {
                for (int j = 0; j < Spalten; j++) {
                    // Bit 10 marks an overlaid field; once it is set, the image index starts at
                    // 11.
                    if ((rohstoff[i][j] >> 10 & 1) > 0) {
                        int img = 11;
                        // Shift binds more loosely than addition, so this tests bit 10 + k. Each
                        // set bit overwrites img, so the highest one from 11 to 29 wins: bits 10
                        // and 11 give 12.
                        for (int k = 1; k < 20; k++) {
                            if ((rohstoff[i][j] >> 10 + k & 1) > 0) {
                                img = 11 + k;
                            }
                        }
                        backG
                                .drawImage(
                                        feldImg[zoom][img],
                                        this.offset[0]
                                                + this.landkor[zoom][i][j][1]
                                                + this.zahlOff[zoom][18],
                                        this.offset[1]
                                                + this.landkor[zoom][i][j][0]
                                                + this.zahlOff[zoom][19], null);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws land tiles and their number chips, walking columns from high to low as paintPreField
     * does. zahl holds each field's chip number, and only values above 1 are drawn as chips.
     */
    public void paintField(Graphics backG) {
        for (int i = 0; i < Zeilen; i++) {
            for (int j = Spalten - 1; j > -1; j--) {
                if (rohstoff[i][j] >> 10 == 0
                        && (rohstoff[i][j] & 15) > 1) {
                    // On camel boards terrain 2 is drawn with the oasis image instead of its
                    // feldImg tile.
                    if ((this.hasKamele() && (rohstoff[i][j] & 15) == 2)) {
                        backG.drawImage(kamelImg[zoom][0], this.offset[0]
                                + this.landkor[zoom][i][j][1], this.offset[1]
                                + this.landkor[zoom][i][j][0], null);
                    } else {
                        backG.drawImage(feldImg[zoom][rohstoff[i][j] & 15],
                                this.offset[0] + this.landkor[zoom][i][j][1],
                                this.offset[1] + this.landkor[zoom][i][j][0],
                                null);
                    }
                    // Outside phase 18, the chip matching sum shows only while blink is true,
                    // which makes it flash; chips with other numbers stay steady.
                    if (phase != 18 && zahl[i][j] > 1
                            && (zahl[i][j] != sum || blink)) {
                        backG.drawImage(
                                this.zahlImg[zoom][zahl[i][j]
                                        - (zahl[i][j] > 7 ? 3 : 2)],
                                this.offset[0] + this.landkor[zoom][i][j][1]
                                        + this.zahlOff[zoom][0], this.offset[1]
                                        + this.landkor[zoom][i][j][0]
                                        + this.zahlOff[zoom][1], null);
                    }
                    // A field whose zahl is -2 and which is chipwechsel[0] shows the new chip
                    // neuChip while altblink is true.
                    if (zahl[i][j] == -2
                            && chipwechsel[0][0] == i
                            && chipwechsel[0][1] == j && altblink) {
                        backG.drawImage(
                                this.zahlImg[zoom][neuChip
                                        - (neuChip > 7 ? 3 : 2)],
                                this.offset[0] + this.landkor[zoom][i][j][1]
                                        + this.zahlOff[zoom][0], this.offset[1]
                                        + this.landkor[zoom][i][j][0]
                                        + this.zahlOff[zoom][1], null);
                    }
                    // In phase 18, chips whose bit is set in possibleChips[column] (bit index =
                    // row) flash with removeblink; the others stay steady.
                    if (phase == 18
                            && zahl[i][j] > 1
                            && ((possibleChips[j] >> i & 1) == 0 || removeblink)) {
                        backG.drawImage(
                                this.zahlImg[zoom][zahl[i][j]
                                        - (zahl[i][j] > 7 ? 3 : 2)],
                                this.offset[0] + this.landkor[zoom][i][j][1]
                                        + this.zahlOff[zoom][0], this.offset[1]
                                        + this.landkor[zoom][i][j][0]
                                        + this.zahlOff[zoom][1], null);
                    }
                }
            }
        }

    }

    /**
     * Draws every piece, then the current player's hints. Streets and ships loop over
     * anzMitSpieler players, settlements and cities over all four, skipping empty slots. The piece
     * marked in baublinkData is hidden while baublink is false.
     */
    public void paintFigs(Graphics backG) {
        // Strassen malen(Spieler)

        for (int i = 0; i < anzMitSpieler; i++) {
            for (int j = 0; j < anzStrassen; j++) {
                if ((strassen[i][j][0] != 0 || strassen[i][j][1] != 0)
                        && (!isBlinkBau(3, strassen[i][j][0],
                                strassen[i][j][1], strassen[i][j][2]) || baublink)) {
                    // Street image 8 + player + 4*direction, placed at the edge midpoint minus
                    // cor[direction].
                    backG.drawImage(bauwerkImg[zoom][8 + i + (4 * strassen[i][j][2])],
                            offset[0]
                                    + this.kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][1]
                                    - this.cor[zoom][strassen[i][j][2]][0],
                            offset[1]
                                    + this.kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][0]
                                    - this.cor[zoom][strassen[i][j][2]][1],
                            null);
                }
                // Schiffe
                if (schiffe
                        && (strassen[i][anzStrassen + j][0] != 0 || strassen[i][anzStrassen
                                + j][1] != 0)
                        && (!isBlinkBau(4,
                                strassen[i][anzStrassen + j][0],
                                strassen[i][anzStrassen + j][1],
                                strassen[i][anzStrassen + j][2]) || baublink)) {
                    // Ships use slot anzStrassen + j, image 20 + player + 4*direction and anchor
                    // cor[direction + 3].
                    backG
                            .drawImage(
                                    bauwerkImg[zoom][20 + i
                                            + (4 * strassen[i][anzStrassen
                                                    + j][2])],
                                    offset[0]
                                            + kantenkor[zoom][strassen[i][anzStrassen
                                                    + j][0]][strassen[i][anzStrassen
                                                    + j][1]][strassen[i][anzStrassen
                                                    + j][2]][1]
                                            - cor[zoom][strassen[i][anzStrassen
                                                    + j][2] + 3][0],
                                    offset[1]
                                            + kantenkor[zoom][strassen[i][anzStrassen
                                                    + j][0]][strassen[i][anzStrassen
                                                    + j][1]][strassen[i][anzStrassen
                                                    + j][2]][0]
                                            - cor[zoom][strassen[i][anzStrassen
                                                    + j][2] + 3][1], null);
                }
            }
        }

        for (int i = 0; i < 4; i++) {
            // Siedlungen malen(Spieler)
            for (int j = 0; j < siedlungen[i].length; j++) {
                // Settlements use siedlungOff pair 20, 21. At a marked corner, wuestenreiterImg is
                // added on top at the extra pair 26, 27.
                if (siedlungen[i][j][0] != 0 || siedlungen[i][j][1] != 0) {
                    if (!isBlinkBau(1, siedlungen[i][j][0],
                            siedlungen[i][j][1])
                            || baublink) {

                        backG.drawImage(bauwerkImg[zoom][i],
                                offset[0]
                                        + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][1]
                                        + siedlungOff[zoom][20],
                                offset[1]
                                        + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][0]
                                        + siedlungOff[zoom][21], null);
                    }
                    if (hasWuestenreiter()
                            && eckegesperrt[siedlungen[i][j][0]][siedlungen[i][j][1]]) {

                        backG
                                .drawImage(
                                        wuestenreiterImg[zoom][1],
                                        offset[0]
                                                + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][1]
                                                + siedlungOff[zoom][20]
                                                + siedlungOff[zoom][26],
                                        offset[1]
                                                + eckenkor[zoom][siedlungen[i][j][0]][siedlungen[i][j][1]][0]
                                                + siedlungOff[zoom][21]
                                                + siedlungOff[zoom][27], null);
                    }
                }

            }
            // Staedte malen(Spieler)
            for (int j = 0; j < anzStaedte; j++) {
                if (staedte[i][j][0] != 0 || staedte[i][j][1] != 0) {
                    if (!isBlinkBau(2, staedte[i][j][0], staedte[i][j][1])
                            || baublink) {

                        // Cities use siedlungOff pair 8, 9, and wuestenreiterImg the extra pair
                        // 28, 29.
                        backG.drawImage(bauwerkImg[zoom][4 + i],
                                offset[0]
                                        + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1]
                                        + siedlungOff[zoom][8],
                                offset[1]
                                        + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0]
                                        + siedlungOff[zoom][9], null);
                    }
                    if (hasWuestenreiter()
                            && eckegesperrt[staedte[i][j][0]][staedte[i][j][1]]) {

                        backG
                                .drawImage(
                                        wuestenreiterImg[zoom][1],
                                        offset[0]
                                                + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1]
                                                + siedlungOff[zoom][8]
                                                + siedlungOff[zoom][28],
                                        offset[1]
                                                + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0]
                                                + siedlungOff[zoom][9]
                                                + siedlungOff[zoom][29], null);
                    }
                }
            }
        }

        // Strassen und Staedte malen(Eigener Spieler)

        backG.setColor(Color.white);
        // Edge hints over all edges. The highlight boxes are white rectangles sized by siedlungOff
        // entries 16 and 17.
        for (int i = 0; i < 2 * Zeilen + 1; i++) {
            for (int j = 0; j < Spalten + 1; j++) {
                for (int k = 0; k < 3; k++) {
                    if ((this.displayRemove[0] != -1)
                            && (displayRemove[0] == i && displayRemove[1] == j && displayRemove[2] == k)) {
                        backG.drawImage(bauwerkImg[zoom][34],
                                this.offset[0]
                                        + this.kantenkor[zoom][i][j][k][1]
                                        + this.siedlungOff[zoom][12],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][13], null);
                    }
                    // tobuild 3 tests bit 2k (street) and tobuild 4 tests bit 2k+1 (ship); a ship
                    // in direction 2 tests bit 5.
                    if (tobuild > 2 && tobuild < 5 && iAmPlaying
                            && ((possibleStreets[i][j] >> ((tobuild - 3) + 2
                                    * k)) & 1) == 1) {
                        backG.drawRect(this.offset[0]
                                + this.kantenkor[zoom][i][j][k][1]
                                + this.siedlungOff[zoom][14],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][15],
                                this.siedlungOff[zoom][16],
                                this.siedlungOff[zoom][17]);
                    }
                    // First stage of moving a ship: edges whose possibleShipMovements bit k is
                    // set, meaning the ships that may be moved.
                    if (schiffe && tobuild == 8 && move
                            && !movingShip
                            && ((possibleShipMovements[i][j] >> k) & 1) == 1) {
                        backG.drawRect(this.offset[0]
                                + this.kantenkor[zoom][i][j][k][1]
                                + this.siedlungOff[zoom][14],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][15],
                                this.siedlungOff[zoom][16],
                                this.siedlungOff[zoom][17]);
                    }
                    // Second stage: target edges that have ship bit 1 + 2k set in possibleStreets.
                    if (schiffe && tobuild == 8 && !move
                            && movingShip
                            && ((possibleStreets[i][j] >> (1 + 2 * k)) & 1) == 1) {
                        backG.drawRect(this.offset[0]
                                + this.kantenkor[zoom][i][j][k][1]
                                + this.siedlungOff[zoom][14],
                                this.offset[1]
                                        + this.kantenkor[zoom][i][j][k][0]
                                        + this.siedlungOff[zoom][15],
                                this.siedlungOff[zoom][16],
                                this.siedlungOff[zoom][17]);
                    }
                }
            }
        }
        // Corner previews: tobuild 1 draws the grey settlement (index 32) where possibleVillages
        // allows it, and tobuild 2 draws the grey city (index 33) where possibleCities allows it.
        for (int i = 0; i < 2 * Zeilen + 2; i++) {
            for (int j = 0; j < Spalten + 1; j++) {
                if (iAmPlaying
                        && ((tobuild == 1 && (possibleVillages[i] >> j & 1) == 1) || (tobuild == 2 && (possibleCities[i] >> j & 1) == 1))) {
                    backG.drawImage(bauwerkImg[zoom][31 + tobuild],
                            this.offset[0] + this.eckenkor[zoom][i][j][1]
                                    + this.siedlungOff[zoom][(tobuild == 2 ? 8
                                            : 20)],
                            this.offset[1] + this.eckenkor[zoom][i][j][0]
                                    + this.siedlungOff[zoom][(tobuild == 2 ? 9
                                            : 21)], null);
                }
            }
        }

    }

    /**
     * Draws the raeuber and seeraeuber through drawLocatedObj, so a flying copy hides the one at
     * the target. Position (0,0), or rblink false, draws nothing.
     */
    public void paintRaeuber(Graphics backG) {
        if (rblink && (raeuber[0] > 0 || raeuber[1] > 0)) {
            // Row 3, column 2 packs to 3 | 2 << 4 = 35. getCoor kind 7 unpacks the low and high
            // four bits and adds zahlOff pair 22, 23.
            drawLocatedObj(backG, 37, 7, raeuber[0] | raeuber[1] << 4, 0);
        }
        if (schiffe && rblink && (seeraeuber[0] > 0 || seeraeuber[1] > 0)) {
            drawLocatedObj(backG, 38, 8, seeraeuber[0] | seeraeuber[1] << 4, 0);
        }
    }

    /**
     * Draws the placed camels, then in phases 101 and 102 the candidate spots and each player's
     * wish arrow.
     */
    public void paintKamele(Graphics backG) {

        for (int i = kamele.length - 1; i >= restKamele; i--) {
            if (!isBlinkBau(127, kamele[i][0], kamele[i][1], kamele[i][2])
                    || baublink) {
                // Image 1 + direction + 3*fourth value. The anchor is the edge midpoint minus half
                // of cor[direction]'s x (both branches of the ternary are 2) and minus its y,
                // tripled for direction 0.
                backG.drawImage(kamelImg[zoom][1 + kamele[i][2]
                        + 3 * kamele[i][3]], this.offset[0]
                        + this.kantenkor[zoom][kamele[i][0]][kamele[i][1]][kamele[i][2]][1]
                        - this.cor[zoom][kamele[i][2]][0]
                        / (kamele[i][2] == 0 ? 2 : 2), this.offset[1]
                        + this.kantenkor[zoom][kamele[i][0]][kamele[i][1]][kamele[i][2]][0]
                        - this.cor[zoom][kamele[i][2]][1]
                        * (kamele[i][2] == 0 ? 3 : 1), null);
            }
        }
        if (phase == 101 || phase == 102) {
            // Candidate spots use the grey camels, image 19 + direction + 3*fourth value, with the
            // same anchor as placed camels.
            for (int i = kamelBauplaetze.length - 1; i >= 0; i--) {
                backG.drawImage(kamelImg[zoom][19 + kamelBauplaetze[i][2]
                        + 3 * kamelBauplaetze[i][3]], this.offset[0]
                        + this.kantenkor[zoom][kamelBauplaetze[i][0]][kamelBauplaetze[i][1]][kamelBauplaetze[i][2]][1]
                        - this.cor[zoom][kamelBauplaetze[i][2]][0]
                        / (kamelBauplaetze[i][2] == 0 ? 2 : 2), this.offset[1]
                        + this.kantenkor[zoom][kamelBauplaetze[i][0]][kamelBauplaetze[i][1]][kamelBauplaetze[i][2]][0]
                        - this.cor[zoom][kamelBauplaetze[i][2]][1]
                        * (kamelBauplaetze[i][2] == 0 ? 3 : 1), null);
            }

            // Abstimmungsphase
            for (int i = 0; i < anzMitSpieler; i++) {
                // A wish shows only with a direction above -1 and voting active for that player,
                // and it flashes with removeblink. It uses image 7 + direction + 3*player, placed
                // at the edge midpoint plus the kamelCor pair for that player and direction.
                if (kamelWunsch[i][2] > -1 && abstimmungAktiv[i] && removeblink) {
                    backG
                            .drawImage(
                                    kamelImg[zoom][7 + kamelWunsch[i][2] + 3
                                            * i],
                                    offset[0]
                                            + kantenkor[zoom][kamelWunsch[i][0]][kamelWunsch[i][1]][kamelWunsch[i][2]][1]
                                            + kamelCor[zoom][i][2 * kamelWunsch[i][2]],
                                    offset[1]
                                            + kantenkor[zoom][kamelWunsch[i][0]][kamelWunsch[i][1]][kamelWunsch[i][2]][0]
                                            + kamelCor[zoom][i][2 * kamelWunsch[i][2] + 1],
                                    null);
                }
            }
        }
    }



    /**
     * Rebuilds bgImg at the board size by tiling kachelImg[0] column by column from the top left.
     * The tile must be loaded with a known positive size: getWidth and getHeight return -1 while
     * the size is unknown, and the loops advance only by these values.
     */
    public void fillRect() {
        if (bgImg != null) {
            bgImg.flush();
            bgImg = null;
        }
        if (bgImg == null) {
            // The buffer was just flushed and cleared, so this always allocates a new image.
            bgImg = new BufferedImage(myWidth(), myHeight(), BufferedImage.TYPE_3BYTE_BGR);
        }
        Graphics back = bgImg.getGraphics();
        int x = 0;
        int y = 0;
        int i = 0;
        int j;
        // Each column advances x by the tile width and restarts y at 0; the counters i and j only
        // count tiles.
        while (x < myWidth()) {
            j = 0;
            while (y < myHeight()) {
                back.drawImage(kachelImg[0], x, y, null);
                y += kachelImg[0].getHeight(null);
                j++;
            }
            x += kachelImg[0].getWidth(null);
            y = 0;
            i++;
        }
        back.dispose();
    }

    /**
     * Draws the dice. While an animation runs (currentAni[0] above -1), it shows frame pa, clamped
     * to 11, of the rows that currentAni names, with the second die from row 6 on. Otherwise,
     * after phase 1, it shows the last frame of the faces in wuerfelz.
     */
    public void paintAni(Graphics backG) {
        if(currentAni[0]>-1){
            int pad = pa;
            if (pa > 11) {
                pad = 11;
            }

            backG.drawImage(w_ani[currentAni[0]][pad], wkor[0] - 3
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 1, null);
            backG.drawImage(w_ani[6 + currentAni[1]][pad], wkor[0] + 26
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 7, null);
        }else if (phase > 1) {
            // Face f uses row f-1, and the second die uses row 6 + f - 1: faces 3 and 5 draw rows
            // 2 and 10 at frame 11.
            if (wuerfelz[0] > 0) {
                backG.drawImage(w_ani[wuerfelz[0] - 1][0 + 11], wkor[0] - 3
                                + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 1, null);
            }
            if (wuerfelz[1] > 0) {
                backG.drawImage(w_ani[6 + wuerfelz[1] - 1][0 + 11], wkor[0]
                                + 26 + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 7, null);
            }
        }
    }

    /**
     * Draws the dice exactly as paintAni does.
     */
    public void paintWaterAni(Graphics backG) {
        if(currentAni[0]>-1){
            int pad = pa;
            if (pa > 11) {
                pad = 11;
            }

            backG.drawImage(w_ani[currentAni[0]][pad], wkor[0] - 3
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 1, null);
            backG.drawImage(w_ani[6 + currentAni[1]][pad], wkor[0] + 26
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 7, null);
        }else if (phase > 1) {
            if (wuerfelz[0] > 0) {
                backG.drawImage(w_ani[wuerfelz[0] - 1][0 + 11], wkor[0] - 3
                                + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 1, null);
            }
            if (wuerfelz[1] > 0) {
                backG.drawImage(w_ani[6 + wuerfelz[1] - 1][0 + 11], wkor[0]
                                + 26 + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 7, null);
            }
        }
    }

    @Override
    public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
        // During a flight, an object whose flying entry has started is not drawn at its target
        // yet. Entry i counts once jpc reaches i*animDelta, when it starts to fly, and objects 9
        // to 13 match each other as one kind.
        if(animation==1){
            for(int i=0;i<flying.length;i++){
                if(jpc-i*animDelta>=0
                    &&(flying[i]==obj
                        ||obj>=9&&obj<=13&&flying[i]>=9&&flying[i]<=13)
                    &&fsP1[i]==pos1
                    &&fsP2[i]==pos2){
                    return;
                }
            }
        }
        // pos1 selects the coordinate kind in getCoor and pos2 carries the packed location; h is
        // passed on to drawObj.
        Point p = getCoor(pos1, pos2);
        drawObj(g, obj, p.x, p.y, h, 0);
    }

    /**
     * Draws an object by number: 0-8 card images over a shadow, 9-12 and 13-36 images from the
     * StaedteUndRitterBoard subclass, and 37 and 38 for raeuber and seeraeuber. h moves the shadow
     * down and right and the image up by the same amount.
     */
    @Override
    public void drawObj(Graphics g, int obj, int x, int y, int h, int c) {
        // The shadow is black at alpha 96 of 255, a 36 x 50 rounded box for cards.
        if (obj > -1 && obj < 9) { //Ressourcenkarte
            g.setColor(new Color(0, 0, 0, 96));
            g.fillRoundRect(x + h, y + h, 36, 50, 3, 3);
            g.drawImage(rsKarten[obj], x, y - h, null);
        }
        // 9-12 map to surImg entries 7-10. Both subclass ranges are drawn only when this board is
        // a StaedteUndRitterBoard.
        if (obj >= 9 && obj < 13 && this instanceof StaedteUndRitterBoard ) {
            g.setColor(new Color(0, 0, 0, 96));
            g.fillOval(x + h, y + h, 36, 36);
            g.drawImage(((StaedteUndRitterBoard)this).surImg[zoom][obj-2], x, y - h, null);
        }
        if (obj >= 13 && obj < 37 && this instanceof StaedteUndRitterBoard ) { //Ritter
            g.setColor(new Color(0, 0, 0, 96));
            g.fillOval(x + h, y + h, 36, 36);
            g.drawImage(((StaedteUndRitterBoard)this).ritterImg[zoom][obj-13], x, y - h, null);
        }
        // 37 and 38 map to bauwerkImg 35 and 36; no shadow is filled here.
        if (obj == 37 || obj == 38) {
            g.setColor(new Color(0, 0, 0, 96));
            g.drawImage(bauwerkImg[zoom][obj - 2], x, y - h, null);
        }
    }


    /**
     * Returns [x, y] of a player's box. Our own seat, taken as seat 0 when iAmId is -1, uses
     * userBox; the others map to userkor slots, and a player with no slot gets (-100, -100).
     */
    public int[] getUserBox(int user) {
        int ia = iAmId;
        int s = -1;
        if (iAmId == -1) {
            ia = 0;
        }
        if (user == ia) {
            return new int[] { userBox.x, userBox.y };
        }
        // With four players the slot is (user - me + 3) % 4, so the seats after ours fill slots 0,
        // 1 and 2 in turn. Me 2, user 0: (0 - 2 + 3) % 4 = 1.
        if (anzMitSpieler == 4) {
            s = (user - ia + 3) % 4;
        } else{
            // With three players the next seat gets slot 0, the one after it slot 1, and seat 3
            // slot 2.
            if (anzMitSpieler == 3) {
                if (user == (ia + 1) % 3) {
                    s = 0;
                } else if (user == (ia + 2) % 3) {
                    s = 1;
                } else if (user == 3) {
                    s = 2;
                }
            }
        }
        // Slot 0 shifts 130 px to the right, and every slot moves 60 px up.
        return (s > -1)?((s==0)?new int[]{userkor[s][0] + 130, userkor[s][1] - 60}:new int[]{userkor[s][0],
                userkor[s][1]-60}):new int[] { -100, -100 };
    }

    /**
     * True when baublinkData matches type, row and column; the int arguments are compared with the
     * stored bytes.
     */
    public boolean isBlinkBau(int typ, int z, int s) {
        if (baublinkData[0] == typ && baublinkData[1] == z && baublinkData[2] == s) {
            return true;
        }
        return false;
    }

    /**
     * Edge variant that also matches the direction.
     */
    public boolean isBlinkBau(int typ, int z, int s, int t) {
        if (baublinkData[0] == typ && baublinkData[1] == z && baublinkData[2] == s
                && baublinkData[3] == t) {
            return true;
        }
        return false;
    }

    /**
     * True when type and bes match and one of entries 2 and 3, or entry 4 if the array holds five
     * or more, is positive.
     */
    public boolean isRemBau(int typ, int bes) {
        if (remblinkData[0] == typ && remblinkData[1] == bes
                && ((remblinkData[2] > 0) || (remblinkData[3] > 0)
                        || (remblinkData.length > 4 && remblinkData[4] > 0))) {
            return true;
        }
        return false;
    }



    /**
     * Turns a location kind a and a packed value b into a screen point. The bit loops copy bits 0
     * to 7 of b, the same as b & 0xFF, so field kinds read the row from the low four bits and the
     * column from the next four, both 0 to 15. Kinds 3 to 5 move the view and set jpc, and
     * unmatched kinds end at (0, 0).
     */
    @Override
    public Point getCoor(int a, int b) {
        if (a == 0) {
            int[] ub = getUserBox(b);
            return new Point(ub[0], ub[1]);
        }
        if (a == 1) {
            return new Point(myWidth() / 2, 20);
        }
        if (a == 2) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            // Kind 2 needs a StaedteUndRitterBoard; otherwise it logs the position and falls
            // through to (0, 0).
            int x = i & 0xf;
            int y = (i >> 4) & 0xf;
            if (x > -1 && y > -1 && this instanceof StaedteUndRitterBoard) {
                return new Point(offset[0] + landkor[zoom][x][y][1]+((StaedteUndRitterBoard)this).surCor[zoom][10],
                        offset[1] + landkor[zoom][x][y][0]+((StaedteUndRitterBoard)this).surCor[zoom][11]);
            } else {
                System.err.println ("Error: x=" + x + " y=" + y);
            }
        }
        // Kind 3 pans only when the field lies outside inCenterRect, then returns the screen
        // middle and sets jpc five steps before animLength.
        if (a == 3) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            int[] cor = new int[2];
            cor[0] = (i) & 0xf;
            cor[1] = (i >> 4) & 0xf;
            if (!inCenterRect(cor)) {
                setCenterTo(cor);
            }
            int[] ret = getScreenCenter();
            jpc = animLength - 5;
            return new Point(ret[0], ret[1]);
        }
        // Kind 4 pans back to oldCenter and kind 5 stores the current centre there; both set jpc
        // to animLength.
        if (a == 4) {
            setCenterTo(oldCenter);
            int[] ret = getScreenCenter();
            jpc = animLength;
            return new Point(ret[0], ret[1]);
        }
        if (a == 5) {
            oldCenter = getCenter();
            int[] ret = getScreenCenter();
            jpc = animLength;
            return new Point(ret[0], ret[1]);
        }
        // Kind 6 is the spot of a field's number chip.
        if (a == 6) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            int x = i & 0xf;
            int y = (i >> 4) & 0xf;
            if (x > -1 && y > -1) {
                return new Point(offset[0] + landkor[zoom][x][y][1] + zahlOff[zoom][0],
                        offset[1] + landkor[zoom][x][y][0] + zahlOff[zoom][1]);
            } else {
                System.err.println ("Error: x=" + x + " y=" + y);
            }
        }
        if (a == 7 || a == 8) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            int x = i & 0xf;
            int y = (i >> 4) & 0xf;
            if (x > -1 && y > -1) {
                // Kind 7 reads zahlOff 22, 23 and kind 8 reads zahlOff 24, 25, through 2a + 8 and
                // 2a + 9.
                return new Point(offset[0] + landkor[zoom][x][y][1] + zahlOff[zoom][2 * a + 8],
                        offset[1] + landkor[zoom][x][y][0] + zahlOff[zoom][2 * a + 9]);
            } else {
                System.err.println ("Error: x=" + x + " y=" + y);
            }
        }
        // Kinds 9 and 10 use a 12-bit corner index: bits 0-7 come from b and bits 4-7 of a are
        // moved up to bits 8-11, then row and column take six bits each.
        if ((a & 0xf) == 9 || ((a & 0xf) == 10)) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            for (int j = 4; j < 8; j++) {
                if ((a & (1 << j)) == (1 << j)) {
                    i = i | (1 << (j + 4));
                }
            }
            // a = 0x19 and b = 0x85 give i = 0x185 = 389: row 389 & 63 = 5 and column 389 >> 6 =
            // 6.
            int x = i & 0x3f;
            int y = (i >> 6) & 0x3f;

            if (x > -1 && y > -1 && ((a & 0xf) == 9) && this instanceof StaedteUndRitterBoard) {
                return new Point(offset[0] + eckenkor[zoom][x][y][1]+((StaedteUndRitterBoard)this).surCor[zoom][4],
                        offset[1] + eckenkor[zoom][x][y][0]+((StaedteUndRitterBoard)this).surCor[zoom][5]);
            } else {
                if (x > -1 && y > -1 && ((a & 0xf) == 10)) {
                    return new Point(offset[0] + eckenkor[zoom][x][y][1], offset[1]
                            + eckenkor[zoom][x][y][0]);
                }
            }
        }
        // A low nibble of 15 gives an off-screen point.
        if ((a & 0xf) == 15) {
            return new Point(-100, -100);
        }
        return new Point(0, 0);
    }

    /**
     * Maps objects 100-107 to clips 27-31; other objects play nothing. It always returns 0.
     */
    @Override
    public int setSound(int obj) {
        switch (obj) {
            case 100:
            case 105:
                playSound(27);
                break;
            case 101:
                playSound(28);
                break;
            case 102:
            case 106:
                playSound(29);
                break;
            case 103:
                playSound(30);
                break;
            case 104:
            case 107:
                playSound(31);
                break;
        }
        return 0;
    }

    /**
     * Clips below 18 come from the siedlerSounds set, and all others from extraCatanSounds at clip
     * - 27, so setSound's 27 to 31 play entries 0 to 4. In Settings.kiMode with hasAni 2, clips 8
     * and 9 are muted. A RuntimeException is printed and otherwise ignored.
     */
    public void playSound(int clip) {
        try {
            if (clip < 18) {
                boolean ok = true;
                if (Settings.kiMode && hasAni == 2
                        && (clip == 8 || (clip == 9))) {
                    ok = false;
                }
                if (ok)
                    ImageStore.playClip("siedlerSounds", clip);
            } else {
                ImageStore.playClip("extraCatanSounds", clip - 27);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.err.println("siedlerSounds error clip: " + clip);
        }

    }

    /**
     * Stores clip[i] - 1 for every entry of clip except the last, so a three-entry clip sets both
     * dice rows and its last entry is ignored. currentAni holds two rows, so clip may have at most
     * three entries. p becomes the frame that paintAni shows.
     */
    public void playAni(int[] clip, int p) {
        for(int i=0;i<clip.length-1;i++){
            currentAni[i] = clip[i]-1;
        }
        pa=p;
	}

    /**
     * When the chat tool changes size, moves the build buttons, the trade tool and the shortcut
     * bar so that their bottom edges meet the chat tool's top.
     */
    @Override
    public void sizeChanged(BaseTool bt) {
        if (bt.equals(master.chatTool)) {
            for (int i = 0; i < bauknopf.length; i++) {
                bauknopf[i].setPlace(bauknopf[i].x, bt.y - bauknopf[i].height);
                bauknopf[i].validate();
            }
            trt.setPlace(trt.x, bt.y - trt.height);
            trt.validate();
            shortcut.setPlace(shortcut.x, bt.y - shortcut.height);
            shortcut.validate();
        }
    }

    /**
     * Full rescale of every per-zoom image set.
     */
    public void scalePics(MediaTracker tracker){
        scalePics(tracker, false);
    }

    /**
     * For each level from 1 to zoomStufen-1, creates new arrays and fills them with the level-0
     * images scaled by zoomFaktoren. With resized true, tiles, harbours and numbers are skipped,
     * while buildings and camels are still redone. Each image that fails is printed and left null.
     */
    public void scalePics(MediaTracker tracker, boolean resized){
        for (int i = 1; i < zoomStufen; i++) {
            if (!resized) {
                try {
                    feldImg[i] = new Image[feldImg[0].length];
                    for (int j = 0; j < feldImg[i].length; j++) {
                        try {
                            feldImg[i][j] = getScaledInstance(feldImg[0][j],
                                    feldImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    feldImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(feldImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    hafenImg[i] = new Image[hafenImg[0].length];
                    for (int j = 0; j < hafenImg[i].length; j++) {
                        try {
                            hafenImg[i][j] = getScaledInstance(hafenImg[0][j],
                                    hafenImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    hafenImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(hafenImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    zahlImg[i] = new Image[zahlImg[0].length];
                    for (int j = 0; j < zahlImg[i].length; j++) {
                        try {
                            zahlImg[i][j] = getScaledInstance(zahlImg[0][j],
                                    zahlImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    zahlImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(zahlImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                bauwerkImg[i] = new Image[bauwerkImg[0].length];
                for (int j = 0; j < bauwerkImg[i].length; j++) {
                    try {
                        // Settlements and cities (0-7) and the previews and marker (32-34) use row
                        // 1 of zoomFaktoren; streets, ships, raeuber and seeraeuber use row 0. A
                        // 60 px city at zoom 3 becomes 39 px, while a 60 px street becomes 30 px.
                        bauwerkImg[i][j] = getScaledInstance(bauwerkImg[0][j],
                                bauwerkImg[0][j].getWidth(null)
                                        * zoomFaktoren[(j >= 8 && j < 32 || (j > 34)) ? 0 : 1][i]
                                / 100,
                                bauwerkImg[0][j].getHeight(null)
                                        * zoomFaktoren[(j >= 8 && j < 32 || (j > 34)) ? 0 : 1][i]
                                / 100);
                        tracker.addImage(bauwerkImg[i][j], 5);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                // Waits for this level's building images before the camel images and the next
                // level start.
                tracker.checkAll(true);
                tracker.waitForAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Camel images are rescaled on every call. An exception around them is dropped without
            // output.
            try {
                kamelImg[i] = new Image[kamelImg[0].length];
                for (int j = 0; j < kamelImg[i].length; j++) {
                    try {
                        kamelImg[i][j] = getScaledInstance(kamelImg[0][j],
                                kamelImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                kamelImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                        tracker.addImage(kamelImg[i][j], 5);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                tracker.checkAll(true);
                tracker.waitForAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Full rescale of the three animation sets.
     */
    public void scaleAnimPics(MediaTracker tracker){
        scaleAnimPics(tracker, false);
    }

    /**
     * Rebuilds levels 1 to zoomStufen-1 of the water, coast and harbour animations from level 0;
     * with resized true it does nothing. Unlike scalePics, it only registers the images with the
     * tracker and does not wait for them.
     */
    public void scaleAnimPics(MediaTracker tracker, boolean resized){
        for (int i = 1; i < zoomStufen; i++) {
            if (!resized) {
                try {
                    wasserAnimImg[i] = new Image[wasserAnimImg[0].length];
                    for (int j = 0; j < wasserAnimImg[i].length; j++) {
                        try {
                            wasserAnimImg[i][j] = getScaledInstance(wasserAnimImg[0][j],
                                    wasserAnimImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    wasserAnimImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(wasserAnimImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    kuesteAnimImg[i] = new Image[kuesteAnimImg[0].length];
                    for (int j = 0; j < kuesteAnimImg[i].length; j++) {
                        try {
                            kuesteAnimImg[i][j] = getScaledInstance(kuesteAnimImg[0][j],
                                    kuesteAnimImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    kuesteAnimImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(kuesteAnimImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    hafenAnimImg[i] = new Image[hafenAnimImg[0].length];
                    for (int j = 0; j < hafenAnimImg[i].length; j++) {
                        try {
                            hafenAnimImg[i][j] = getScaledInstance(hafenAnimImg[0][j],
                                    hafenAnimImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    hafenAnimImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(hafenAnimImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads every base image, including the dice animation and the cursors.
     */
    public void getBaseImg() {
       getBaseImg(true);
    }



    /**
     * Loads level 0 of the three animation sets and scales them to the other levels. The coast
     * names follow the directions in the order unten, unten-rechts, oben-rechts, oben, oben-links,
     * unten-links, eight frames each, which matches the order of the static coast images in
     * hafenImg.
     */
    public void getAnimImg() {
        String path = "siedlerKIPics/Wasserplaettchen/";
        String[] wa = {"COW_Plaett_Wasser_a.png", "COW_Plaett_Wasser_b.png", "COW_Plaett_Wasser_c.png", "COW_Plaett_Wasser_d.png",
                "COW_Plaett_Wasser_e.png", "COW_Plaett_Wasser_f.png", "COW_Plaett_Wasser_g.png", "COW_Plaett_Wasser_h.png"};
        String[] ka = {"COW_Kueste_unten_a.png", "COW_Kueste_unten_b.png", "COW_Kueste_unten_c.png", "COW_Kueste_unten_d.png",
                "COW_Kueste_unten_e.png", "COW_Kueste_unten_f.png", "COW_Kueste_unten_g.png", "COW_Kueste_unten_h.png",
                "COW_Kueste_unten-rechts_a.png", "COW_Kueste_unten-rechts_b.png", "COW_Kueste_unten-rechts_c.png", "COW_Kueste_unten-rechts_d.png",
                "COW_Kueste_unten-rechts_e.png", "COW_Kueste_unten-rechts_f.png", "COW_Kueste_unten-rechts_g.png", "COW_Kueste_unten-rechts_h.png",
                "COW_Kueste_oben-rechts_a.png", "COW_Kueste_oben-rechts_b.png", "COW_Kueste_oben-rechts_c.png", "COW_Kueste_oben-rechts_d.png",
                "COW_Kueste_oben-rechts_e.png", "COW_Kueste_oben-rechts_f.png", "COW_Kueste_oben-rechts_g.png", "COW_Kueste_oben-rechts_h.png",
                "COW_Kueste_oben_a.png", "COW_Kueste_oben_b.png", "COW_Kueste_oben_c.png", "COW_Kueste_oben_d.png",
                "COW_Kueste_oben_e.png", "COW_Kueste_oben_f.png", "COW_Kueste_oben_g.png", "COW_Kueste_oben_h.png",
                "COW_Kueste_oben-links_a.png", "COW_Kueste_oben-links_b.png", "COW_Kueste_oben-links_c.png", "COW_Kueste_oben-links_d.png",
                "COW_Kueste_oben-links_e.png", "COW_Kueste_oben-links_f.png", "COW_Kueste_oben-links_g.png", "COW_Kueste_oben-links_h.png",
                "COW_Kueste_unten-links_a.png", "COW_Kueste_unten-links_b.png", "COW_Kueste_unten-links_c.png", "COW_Kueste_unten-links_d.png",
                "COW_Kueste_unten-links_e.png", "COW_Kueste_unten-links_f.png", "COW_Kueste_unten-links_g.png", "COW_Kueste_unten-links_h.png",};
        String[] ha = {"COW_Hafen-oben_a.png", "COW_Hafen-oben_b.png", "COW_Hafen-oben_c.png", "COW_Hafen-oben_d.png",
                "COW_Hafen-oben_e.png", "COW_Hafen-oben_f.png", "COW_Hafen-oben_g.png", "COW_Hafen-oben_h.png",
                "COW_Hafen-links-unten_a.png", "COW_Hafen-links-unten_b.png", "COW_Hafen-links-unten_c.png", "COW_Hafen-links-unten_d.png",
                "COW_Hafen-links-unten_e.png", "COW_Hafen-links-unten_f.png", "COW_Hafen-links-unten_g.png", "COW_Hafen-links-unten_h.png",
                "COW_Hafen-links-oben_a.png", "COW_Hafen-links-oben_b.png", "COW_Hafen-links-oben_c.png", "COW_Hafen-links-oben_d.png",
                "COW_Hafen-links-oben_e.png", "COW_Hafen-links-oben_f.png", "COW_Hafen-links-oben_g.png", "COW_Hafen-links-oben_h.png",
                "COW_Hafen-unten_a.png", "COW_Hafen-unten_b.png", "COW_Hafen-unten_c.png", "COW_Hafen-unten_d.png",
                "COW_Hafen-unten_e.png", "COW_Hafen-unten_f.png", "COW_Hafen-unten_g.png", "COW_Hafen-unten_h.png",
                "COW_Hafen-rechts-oben_a.png", "COW_Hafen-rechts-oben_b.png", "COW_Hafen-rechts-oben_c.png", "COW_Hafen-rechts-oben_d.png",
                "COW_Hafen-rechts-oben_e.png", "COW_Hafen-rechts-oben_f.png", "COW_Hafen-rechts-oben_g.png", "COW_Hafen-rechts-oben_h.png",
                "COW_Hafen-rechts-unten_a.png", "COW_Hafen-rechts-unten_b.png", "COW_Hafen-rechts-unten_c.png", "COW_Hafen-rechts-unten_d.png",
                "COW_Hafen-rechts-unten_e.png", "COW_Hafen-rechts-unten_f.png", "COW_Hafen-rechts-unten_g.png", "COW_Hafen-rechts-unten_h.png",};
        wasserAnimImg[0] = ImageStore.readImageSet("WasserAnim", path, wa);

        path = "siedlerKIPics/Kueste/";
        kuesteAnimImg[0] = ImageStore.readImageSet("KuesteAnim", path, ka);
        path = "siedlerKIPics/Hafen/";
        hafenAnimImg[0] = ImageStore.readImageSet("HafenAnim", path, ha);
        MediaTracker t = new MediaTracker(this);
        scaleAnimPics(t);
    }

    /**
     * Loads the level-0 building images of the graphic set selected by pathAdd, then rescales with
     * resized true, so only buildings and camels are redone.
     */
    public void getSetImg(String pathAdd) {
        // Bauwerke
        String[] bw = {
                "Cow_Blau-Siedlung.png", "Cow_Gelb-Siedlung.png", "Cow_Rot-Siedlung.png",
                "Cow_Weiss-Siedlung.png", "Cow_Blau-Stadt.png", "Cow_Gelb-Stadt.png",
                "Cow_Rot-Stadt.png", "Cow_Weiss-Stadt.png", "Cow_Blau-Strasse-gerade.png",
                "Cow_Gelb-Strasse-gerade.png", "Cow_Rot-Strasse-gerade.png", "Cow_Weiss-Strasse-gerade.png",
                "Cow_Blau-Strasse-schraeg_02.png", "Cow_Gelb-Strasse-schraeg_02.png", "Cow_Rot-Strasse-schraeg_02.png",
                "Cow_Weiss-Strasse-schraeg_02.png", "Cow_Blau-Strasse-schraeg_01.png", "Cow_Gelb-Strasse-schraeg_01.png",
                "Cow_Rot-Strasse-schraeg_01.png", "Cow_Weiss-Strasse-schraeg_01.png", "Cow_Blau-Schiff-gerade.png",
                "Cow_Gelb-Schiff-gerade.png", "Cow_Rot-Schiff-gerade.png", "Cow_Weiss-Schiff-gerade.png",
                "Cow_Blau-Schiff-schraeg_02.png", "Cow_Gelb-Schiff-schraeg_02.png", "Cow_Rot-Schiff-schraeg_02.png", "Cow_Weiss-Schiff-schraeg_02.png",
                "Cow_Blau-Schiff-schraeg_01.png", "Cow_Gelb-Schiff-schraeg_01.png", "Cow_Rot-Schiff-schraeg_01.png", "Cow_Weiss-Schiff-schraeg_01.png",
                "Cow_Grau-Siedlung.png", "Cow_Grau-Stadt.png", "moveship.gif,G", "Cow_Raeuber.png", "Cow_Seeraeuber.png"
        };

        String path = "siedlerNeuPics/Spielsteine/" + pathAdd;
        bauwerkImg[0] = ImageStore.readImageSet("bauwerkNeu" + pathAdd, path, bw);

        MediaTracker t = new MediaTracker(this);
        scalePics(t, true);
    }

    /**
     * Loads what the board draws and plays. getSetImg runs first, then the animations if
     * hasWaterAni is 1. Level 0 of menus, tiles, harbours, numbers and camels follows, then the
     * sounds; with ani true, the dice frames and cursors; and last the card images.
     */
    public void getBaseImg(boolean ani) {
        // Landschaftsplaettchen
        String[] fs = {
                "COW_Plaett_Leer.png", "COW_Plaett_Wasser.png", "COW_Plaett_Wueste.png"
                , "COW_Plaett_Wald.png", "COW_Plaett_Lehm.png", "COW_Plaett_Weide.png",
                "COW_Plaett_Kornfeld.png", "COW_Plaett_Berge.png",
                "COW_Plaett_Gold.png", "COW_Plaett_Gold.png", "COW_Plaett_Vulkan.png",
                "COW_Plaett_Wolke.png", "COW_Plaett_Wolke_dunkel.png"

        };

        // Hafen -> Symbole (3:1 und 2:1 je Rohstoff), 6 Kuesten, 6 Hafenteile
        String[] hs = {
                "COW_Hafen_Symbol.png", "COW_Hafen_Symb-3zu1.png", "COW_Hafen_Symb-Holz.png",
                "COW_Hafen_Symb-Lehm.png", "COW_Hafen_Symb-Weide.png", "COW_Hafen_Symb-Korn.png", "COW_Hafen_Symb-Erz.png",

                "COW_Kueste_unten.png", "COW_Kueste_unten-rechts.png",
                "COW_Kueste_oben-rechts.png", "COW_Kueste_oben.png", "COW_Kueste_oben-links.png",
                "COW_Kueste_unten-links.png",

                "COW_Hafen-oben.png", "COW_Hafen-links-unten.png"
                , "COW_Hafen-links-oben.png", "COW_Hafen-unten.png",
                "COW_Hafen-rechts-oben.png", "COW_Hafen-rechts-unten.png"
        };

        // Zahlenplaettchen
        String[] zs = {
                "COW_Zahlen-02.png", "COW_Zahlen-03.png", "COW_Zahlen-04.png"
                , "COW_Zahlen-05.png", "COW_Zahlen-06.png", "COW_Zahlen-08.png",
                "COW_Zahlen-09.png", "COW_Zahlen-10.png",
                "COW_Zahlen-11.png", "COW_Zahlen-12.png", "COW_Zahlen-glow.png"
        };


        // MenuBilder
        String[] mn = {
                "spielMenu.png,O", "spielerName.png", "kartenRahmen.png", "statusleiste.png,O"
        };

        String[] ka = {"COW_Plaett_Oase.png", "Camel_L.png",
                "Camel_LO.png", "Camel_LU.png", "Camel_R.png",
                "Camel_RU.png", "Camel_RO.png",
                "Pfeil_B_U.png", "Pfeil_B_LU.png",
                "Pfeil_B_RU.png", "Pfeil_O_O.png", "Pfeil_O_RO.png",
                "Pfeil_O_LO.png", "Pfeil_R_O.png", "Pfeil_R_RO.png",
                "Pfeil_R_LO.png", "Pfeil_W_U.png", "Pfeil_W_LU.png",
                "Pfeil_W_RU.png",
                "Camel_L_grau.png", "Camel_LO_grau.png",
                "Camel_LU_grau.png", "Camel_R_grau.png",
                "Camel_RU_grau.png", "Camel_RO_grau.png", "wahl_aktiv.png"
        };

        getSetImg(pathAdd);

        if (hasWaterAni == 1)
            getAnimImg();

        String path = "siedlerPicsNeu/menu/";
        menuImg = ImageStore.readImageSet("menu", path, mn);
        kachelImg = ImageStore.readImageSet("WasserKachel", "siedlerKIPics/", new String[]{"Wasser-platte4.jpg"});

        path = "siedlerNeuPics/Landschaften/";
        feldImg[0] = ImageStore.readImageSet("feldNeu", path, fs);
        hafenImg[0] = ImageStore.readImageSet("hafenNeu", path, hs);
        zahlImg[0] = ImageStore.readImageSet("zahlNeu", path, zs);

        path = "siedlerNeuPics/Karawane/";
        kamelImg[0] = ImageStore.readImageSet("karawane", path, ka);

        String[] cs = {
                "buildsettlement.wav", "buildtown.wav", "buildstreet.wav", "buildship.wav",
                "cardbuy.wav", "nextplayer.wav", "dice.wav", "trade.wav", "getresource.wav"
                , "getnoresource.wav", "gettraderoute.wav", "getknight.wav", "winner.wav"
                , "playknight.wav", "playinvention.wav", "playmonopol02.wav", "playstreet02.wav", "Mouseclick.wav"

        };
        path = "siedlerSounds/";
        ImageStore.readSoundSet("siedlerSounds", path, cs);

        String[] dc = {
                "wood.wav", "brick.wav", "sheep.wav", "wheat.wav", "ore.wav", "Schatz.wav", "wall.wav"
        };
        path = "siedlerSounds/";
        ImageStore.readSoundSet("siedlerSounds", path, cs);
        ImageStore.readSoundSet("extraCatanSounds", path, dc);


        // The dice frames and cursors are loaded only when ani is true; otherwise siedlercursor
        // keeps its null slots.
        if (ani) {
            path = "siedlerPicsNeu/animation/";
            String[] ws = {"zahlenwuerfel/eins_", "zahlenwuerfel/zwei_", "zahlenwuerfel/drei_",
                    "zahlenwuerfel/vier_", "zahlenwuerfel/fuenf_", "zahlenwuerfel/sechs_",
                    "wuerfel_rot/eins_", "wuerfel_rot/zwei_", "wuerfel_rot/drei_",
                    "wuerfel_rot/vier_", "wuerfel_rot/fuenf_", "wuerfel_rot/sechs_",
                    "ereigniswuerfel/gruen_", "ereigniswuerfel/gelb_", "ereigniswuerfel/blau_",
                    "ereigniswuerfel/schwarz1_", "ereigniswuerfel/schwarz1_", "ereigniswuerfel/schwarz1_",};
            // Twelve frames per die row, indexes 0 to 11, the range that paintAni clamps pa to.
            String[] we = {"0006.gif,G", "0008.gif,G", "0010.gif,G",
                    "0012.gif,G", "0014.gif,G", "0016.gif,G",
                    "0018.gif,G", "0020.gif,G", "0022.gif,G",
                    "0024.gif,G", "0026.gif,G", "0028.gif,G"};

            System.err.println("vor den  wuerfel-bildern." + System.currentTimeMillis());
            w_ani = ImageStore.readImageSetArray("w_ani_sur", path, ws, we);

            String[] cN = {"Cursor_leer.png", "Cursor_leer.png", "wuerfeln3.png", "Siedlung_platzieren.png"
                    , "Stadt_platzieren.png", "Strasse_platzieren.png",
                    "Schiff_platzieren.png", "cursor_no.gif,G", "cursor_yes.gif,G", "build_yes.gif,G",
                    "Seeraeuber_versetzen.png", "Raeuber_versetzen.png", "sanduhr.png"};
            path = "siedlerPics/mouse/";
            Image[] cursorimg = ImageStore.readImageSet("cursor", path, cN);

            // Hotspot of each cursor image
            int[][] ps = {
                    {1, 1}, {1, 1},
                    {1, 1}, {16, 16},
                    {16, 16}, {16, 16},
                    {16, 16}, {18, 18},
                    {18, 18}, {18, 18},
                    {16, 16}, {16, 16},
                    {16, 16}
            };
            String[] cn = {
                    "Hand", "brennenderFinger", "Wuerfel", "Siedlung", "Stadt",
                    "Strasse", "Schiff", "Cursor_no", "Cursor_yes", "Cursor_build",
                    "Seeraeuber", "Raeuber", "Sanduhr",
            };
            // Cursor i is built from image i, its hotspot pair ps[i] and the name cn[i]. The
            // thirteen names fill all thirteen siedlercursor slots.
            for (int i = 0; i < cn.length; i++)
                siedlercursor[i] = Toolkit.getDefaultToolkit().createCustomCursor(
                        cursorimg[i],
                        hotSpot(cursorimg[i], ps[i]),
                        cn[i]);
        }
        String[] rs = {
                "RSKarte_holz.png", "RSKarte_lehm.png", "RSKarte_wolle.png",
                "RSKarte_getreide.png", "RSKarte_erz.png", "RSKarte_buch.png",
                "RSKarte_tuch.png", "RSKarte_muenzen.png", "RSKarte_rueck.png",
        };
        rsKarten = ImageStore.readImageSet("rsKarten", "siedlerNeuPics/Menu/", rs);
    }

    /**
     * Creates the four turn buttons in a 2 x 2 grid next to menuXY, plus the shortcut bar, and
     * registers each with master.to. Each button is activated and then disabled, and its marker
     * name (toolW, toolB, toolE, toolH) matches a prefix used in the tutorial headers.
     */
    public void setBaseTools() {
        wuerfel = new ButtonTool("wuerfel-gr", menuXY[0] + 14, menuXY[1] + 10);
        wuerfel.setId(1);
        wuerfel.setButtonListener(this);
        wuerfel.activate();
        wuerfel.disable();
        wuerfel.setBubbleText(translate("Würfeln"));
        wuerfel.setMarkerName("toolW");
        master.to.addTool(wuerfel);

        bauen = new ButtonTool("bauen-gr", menuXY[0] + 72, menuXY[1] + 46);
        bauen.setId(2);
        bauen.setButtonListener(this);
        bauen.activate();
        bauen.disable();
        bauen.setBubbleText(translate("Bauen"));
        bauen.setMarkerName("toolB");
        master.to.addTool(bauen);

        weiter = new ButtonTool("weiter-gr", menuXY[0] + 14, menuXY[1] + 46);
        weiter.setId(3);
        weiter.setButtonListener(this);
        weiter.activate();
        weiter.disable();
        weiter.setBubbleText(translate("Zug beenden"));
        weiter.setMarkerName("toolE");
        master.to.addTool(weiter);

        tauschen = new ButtonTool("handel-gr", menuXY[0] + 72, menuXY[1] + 10);
        tauschen.setId(4);
        tauschen.setButtonListener(this);
        tauschen.activate();
        tauschen.disable();
        tauschen.setBubbleText(translate("Handeln"));
        tauschen.setMarkerName("toolH");
        master.to.addTool(tauschen);

        shortcut = new ShortCutTool();
        shortcut.setActive(false);
        shortcut.setButtonListener(this);
        // The shortcut bar is placed at x menuXY[4], with its bottom 100 px above menuXY[1] minus
        // menuXY[11].
        shortcut.setPlace(menuXY[4], menuXY[1] - menuXY[11] - shortcut.height - 100);
        // Two buttons in Settings.kiMode and six otherwise, taking the first names and labels of
        // the two lists below in order; indexes 0 and 1 are the accept and reject buttons for
        // pressShortcut.
        shortcuts = new ButtonTool[Settings.kiMode?2:6];
        String scs[] = {"ok", "cancel", "plus", "null", "eigenbed", "frage"};
        String scst[] = {"Annehmen", "Ablehnen", "Mehr fordern", "Nicht vorhanden", "Eigenbedarf", "Etwas anderes fordern"};
        for (int i = 0; i < shortcuts.length; i++) {
            shortcuts[i] = new ButtonTool(scs[i], 0, 0, scst[i], true);
            shortcut.append(shortcuts[i], 3);
        }
        master.to.addTool(shortcut);
    }

    /**
     * Replaces the tutorial arrays with the files for Client.nation: text, then headers, then mode
     * flags. Each file is read from a URL when ImageStore.browser is set and from disk otherwise,
     * decoded as ISO-8859-1. A file that cannot be opened or read is printed and skipped.
     */
    public void readTutorialFile() {
        String names[] = {"tutorialText.txt", "tutorialHead.txt", "tutorialMods.txt"};
        for (int i = 0; i < names.length; i++) {
            File file = new File("siedlerPics/Tutorial/" + Client.nation + "/" + names[i]);
            try {
                InputStream fis;
                if (ImageStore.browser != null) {
                    URL u = ImageStore.getURL("siedlerPics/Tutorial/" + Client.nation + "/" + names[i]);
                    fis = u.openStream();
                } else {
                    fis = new FileInputStream(file);
                }
                InputStreamReader reader = new InputStreamReader(fis, "iso-8859-1");
                BufferedReader input = new BufferedReader(reader);
                String str = input.readLine();
                String dat[] = null;
                Vector found = new Vector();
                while (str != null) {
                    try {
                        // the third file holds comma-separated mode flags
                        if (i == 2) {
                            // Mode flags are comma-separated integers. A bad number throws, is
                            // printed, and drops the rest of that line, while the tokens before it
                            // stay.
                            String[] split = str.split(",");
                            for (int j = 0; j < split.length; j++) {
                                found.add(new Integer(split[j]));
                            }
                        } else
                            found.add(str);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    str = input.readLine();
                }
                // All three arrays are sized from the text file's line count, so the header file
                // and the flag list must not hold more entries than that. If the text file fails,
                // the built-in arrays remain and the other two files write into them.
                if (i == 0) {
                    modusText = new String[found.size()];
                    modusHead = new String[found.size()];
                    modusFlags = new int[found.size()];
                }
                for (int j = 0; j < found.size(); j++) {
                    if (i == 0) modusText[j] = (String) found.elementAt(j);
                    if (i == 1) modusHead[j] = (String) found.elementAt(j);
                    if (i == 2) modusFlags[j] = (Integer) found.elementAt(j);
                }
                fis.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Name of player farbeId, which must be 0 to 3.
     */
    public String getSpielerName(int farbeId) {
        return spielerName[farbeId];
    }
}
