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

/**
 * Board for the settlers game. Declares the board state and sets up the default
 * layout tables, fonts, colours, image arrays and player state.
 */
public class SiedlerBaseBoard extends BaseGameBoard {

  public boolean[] human = new boolean[4];
  public boolean[] kiInit = new boolean[4];
  public int[] kipdat = new int[4];
  public String pathAdd = "";
  public static final int KAMELSPENDE = 100;
  public static final int KAMELABSTIMMUNG = 101;
  public static final int TEAMDATA = 133;
  public static final int KARAWANEDATA = 134;
  /**
   * One entry per frame in wasserAnimImg, so this must not exceed that array's second dimension.
   */
  static final int WATERANIMSTEPS = 8;
  static final int WATERFACTOR = 4;

  public static final String[] grafikSetNames = new String[] { "", "alternativ/", "klassisch/" };
  public static final int[] kiSpeed = { 500, 1000, 250 };

  int[] hafenmeister = new int[4];
  int hafenmeisterbes;
  boolean hafenOption = false;
  int waterAnimStep = 0;
  int[] oldCenter = new int[2];
  /**
   * Starts at -1, outside the player indices 0 to 3.
   */
  int partner = -1;
  boolean teamGame = false;
  int[] partnerRohstoffe = new int[5];
  boolean[] sieger = new boolean[4];
  public int chatSize = 588;
  public int zoom = 0;
  /**
   * Sets the first dimension of every per-zoom image array below, so it must be declared before
   * them.
   */
  int zoomStufen = 4;
  int zoomTypen = 2;
  /**
   * There are zoomTypen rows of zoomStufen entries each, and zoom indexes a column; both rows
   * start at 100 for zoom 0. Resizing the image arrays below through zoomStufen needs matching
   * columns here.
   */
  int[][] zoomFaktoren = { { 100, 80, 65, 50 }, { 100, 80, 75, 65 } };

  final static int FELD = 0, HAUS = 1;

  final static long CardTime = 6000;

  final static int[][] nachbarn;

  protected int Zeilen = 7, Spalten = 7;

  static final int anzSiedlungen = 5;
  protected int anzStaedte = 4;
  /**
   * Static and not final, so the value is shared by every board instance.
   */
  protected static int anzStrassen;
  protected static final int mitsp = 4;

  static final int[] felddim;
  static final int[] feldoffset;
  int[] feldstart = { 600, 160 };

  protected int[] menuXY;

  protected int[][] bauknopfXY = { { 0, 71, 142, 213, 284, 355 }, { 0, 0, 0, 0, 0, 0 } };

  protected int[] baumenu = { 225, 365 };

  final static int[] wkor;

  protected int[][] userkor = { { 66, 45 }, { 716, 45 }, { 716, 325 }, };

  protected final static int[][] w_ani_cor;

  int[][] kosten = { { 1, 1, 1, 1, 0 }, { 0, 0, 0, 2, 3 }, { 1, 1, 0, 0, 0 }, { 1, 0, 1, 0, 0 }, { 0, 0, 1, 1, 1 } };

  protected Font statusFont = new Font("Helvetica", Font.BOLD, 14);
  Font normFont = new Font("Helvetica", Font.PLAIN, 12);

  /**
   * Four colours, the same count as mitsp.
   */
  protected Color[] farben = { new Color(0x4191FF), new Color(0xFF9200), Color.red, Color.white };

  protected Image[][] feldImg = new Image[zoomStufen][20];

  public Image[][] zahlImg = new Image[zoomStufen][12];
  Image[][] hafenImg = new Image[zoomStufen][8];
  protected Image[][] bauwerkImg = new Image[zoomStufen][4 * 9];
  /**
   * The second dimension of 8 matches WATERANIMSTEPS; change both together.
   */
  protected Image[][] wasserAnimImg = new Image[zoomStufen][8];
  protected Image[][] kuesteAnimImg = new Image[zoomStufen][48];
  protected Image[][] hafenAnimImg = new Image[zoomStufen][48];
  protected Image[] kachelImg;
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
  public Image[][] w_ani = new Image[6][20];
  Image[][] r_ani = new Image[6][13];

  protected Cursor[] siedlercursor = { null, null, null, null, null, null, null, null, null, null, null, null, null };

  protected StatsTool stats;
  protected ButtonTool zoomplus, zoomminus;
  protected ButtonTool links, rechts, tauschen, wuerfel, bauen, weiter;
  protected HighButtonTool[] bauknopf;
  protected ShortCutTool shortcut;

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

  protected int[] offset = new int[2];
  protected boolean blink = true, rblink = true, rdblink = true, sblink = true, removeblink, altblink, quit = false, leaveFlag = false;
  protected boolean dispRules = false;
  int dispCount = 0, dispCount2 = 0;
  protected int blinkCount = 0, sblinkCount = 0;

  protected byte[] baublinkData = new byte[4];
  protected int baublinkCount = 0;
  protected boolean baublink = false;

  protected byte[] remblinkData = new byte[4];
  protected int remblinkCount = 0;
  protected boolean remblink = false;

  protected String[] spielerName = { "", "", "", "" };
  /**
   * Only points is allocated here; openpoints stays null until it is assigned.
   */
  protected int[] points = new int[mitsp], openpoints; // M: Punkte und offene
                                                       // Punkte
  protected int[] wuerfelz = new int[2];
  protected int sum;

  public int[][] zahl;
  protected int[][] rohstoff, hafen;
  protected int[][][] hafenkante;

  protected int tobuild = -1, handelsstrlen, handelsstrbes;
  protected int[] raeuber = new int[2];
  /**
   * One entry of two ints per settlement, for each of the mitsp players and anzSiedlungen
   * settlements.
   */
  protected int[][][] siedlungen = new int[mitsp][anzSiedlungen][2];
  /**
   * The size comes from the static anzStrassen when each board is built, so anzStrassen must hold
   * its final value before construction; changing it later never resizes this array.
   */
  protected byte[][][] strassen = new byte[mitsp][anzStrassen][3];

  protected byte[][] possibleStreets;
  protected int[] possibleVillages, possibleCities, possibleChips;
  protected byte[][] possibleShipMovements;

  protected int[] robberVictems;

  protected boolean abgeben[] = new boolean[4];
  protected int abgabeanzahl[] = new int[4];
  protected int abgegeben[][] = new int[4][5];
  protected int neueRS[][] = new int[mitsp][6];
  protected int[] weg = new int[6];

  protected int angebot[][] = new int[4][10], angebotstatus[][] = new int[4][4];

  int[] feldLimitKor = { 0, 610 }, windowKor = { 260, 190, 270, 240 };
  protected int[] center = new int[2];
  int[] centerOff = new int[2];
  protected int[][][][] eckenkor;
  protected int[][][][][] kantenkor;
  protected int[][][][] landkor;

  int[][] eckenOff = { { 0, 78, 44, 0 }, {}, {}, {}, {} };
  int[][] kantenOff = { { 24, 39, 24, 117, 93, 0 }, {}, {}, {}, {} };
  int[][] landOff = { { 45, 37 }, {}, {}, {}, {} };

  // Offset zum Zeichnen der Zahlen
  protected int[][] zahlOff = { { 66, 49, -15, -15, 0, 0, -10, -15, -30, -16, 34, 15, -20, -20, -10, -5, 20, 10, -28, -26, -26, -18, 51, 4, 27, 43, 9, -12, 15, 0, -20, -13 }, {}, {}, {}, {} };
  protected int[][] siedlungOff = { { 66, 49, -15, -15, 0, 0, -10, -15, -30, -47, 34, 15, -20, -20, -10, -5, 20, 10, -28, -26, -26, -37, 51, 4, 69, 43, 9, -12, 15, 0, -20, -13 }, {}, {}, {}, {} };

  protected int[][] clickcor = { { 27, 19, 19, 9, 56, 60, 10 }, {}, {}, {}, {} };
  protected int[][][] cor = { { { 56, 10 }, { 24, 40 }, { 29, 37 }, { 43, 24 }, { 28, 40 }, { 29, 37 } }, {}, {}, {}, {} };

  protected int[][][] kamelCor = {
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } },
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } },
      { { -25, -42, 5, -49, -25, -40 }, { -25, 10, -26, -3, 0, 9 }, { 1, 10, -13, 14, 14, -10 }, { 1, -42, 17, -37, -40, -27 } },
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } },
      { { -18, -37, -2, -37, -20, -35 }, { -18, 10, -33, -10, -3, 20 }, { 8, 10, -23, 14, 12, -2 }, { 8, -37, 12, -37, 12, -37 } } };
  int[][][] hafencor = { { { -52, -52, 7, -33 }, { -90, -35, -20, 2 }, { -91, -50, -16, -4 }, { -54, 24, 10, -17 }, { 2, -48, 20, -4 }, { 5, -30, 20, -4 } }, {}, {}, {}, {} };
  protected int[][][] saebelcor = { { { 36, -20 }, { 8, 22 }, { 10, 25 } }, {}, {}, {}, {} };
  int[][] kuestenCor = { { 47, 0, -1, 0, 0, 78, 47, 120, 122, 79, 121, 0 }, {}, {}, {}, {} };

  /**
   * Sized from Zeilen and Spalten at construction (7 × 7); changing either field afterwards does
   * not resize it.
   */
  protected int[][] kueste = new int[Zeilen][Spalten];

  protected int[] handelsstr;

  protected boolean displayTrade = false;
  boolean statuson = false;
  protected boolean iAmPlaying = false, setzen = true;
  protected int aufbaustatus;
  public int anzMitSpieler = 0;
  protected int round = 0;
  public int phase = 0;
  /**
   * currentPlayer starts at -1, outside the player indices 0 to 3.
   */
  protected int oldphase = 0, currentPlayer = -1;
  protected boolean laufendesSpiel = false, initialized = false;
  protected boolean userneu = true, dispCardInfo = false, windowClosed = false, windowStillOpen = false;
  protected int windowPhase = -1;
  protected long windowInfo = -1;

  protected IntVector windowP = new IntVector();
  protected Vector windowI = new Vector();

  protected int raeuberselected = 0;

  protected boolean schiffe = false;
  protected int[] seeraeuber = new int[2];
  protected boolean setseeraeuber = false;
  protected boolean movingShip = false;
  protected boolean move = false;

  protected int[] displayRemove = new int[3];
  protected int p1 = 0, p2 = 0, p3 = 0, p4 = 0, p5 = 0, p7 = 0, sleeper = 3, pa = 0, par = 0, par2 = 0;
  protected int[] currentAni = new int[2];
  protected boolean paintagain = false, verlassen = false, rsAni = false, rsAniplayed = true;
  protected int oldangebot[] = new int[10], netto[] = new int[5];
  int skSize = 2, skRest = 0;

  // Karten: Anzeigen und spielen
  int playCard = -1, discardCard = -1;
  int actCards[] = new int[mitsp];
  /**
   * Java leaves the elements of this array null; each slot needs its own IntVector before use.
   */
  IntVector[] playedCards = new IntVector[mitsp];
  /**
   * Elements start null, as with playedCards.
   */
  Vector[] playedCardsTime = new Vector[mitsp];
  /**
   * translate runs while the object is still being built, before any subclass constructor body, so
   * it must work without subclass state.
   */
  String[] bauBubbles = { translate("Siedlung"), translate("Stadt"), translate("Strasse"), translate("Schiff"), translate("Sonderkarte") };

  static int[] modusFlags;
  static String[] modusHead;
  static String[] modusText;

  int[][][] spielerErtrag = new int[mitsp][3][8];
  int[][] spielerGesperrt = new int[mitsp][9];
  int[][][] spielerVerlust = new int[mitsp][3][8];
  int[] rsErtrag = new int[8];
  int[] zahlGefallen = new int[11];
  int[] spezialGefallen = new int[4];

  /**
   * An empty array rather than null, so loops over it run zero times before any data arrives.
   */
  public byte[][] kamele = new byte[0][0];

  public int restKamele = 22;

  /**
   * Zero rows of three, so iteration is safe before any building sites are known.
   */
  public int[][] kamelBauplaetze = new int[0][3];
  public int[][] kamelWunsch = new int[mitsp][3];

  public int zwischenPlayerKara = -1; // Karawane zwischen Spielern verschieben:
  // Index im Agebotsarray
  public IntVector[] spenden = new IntVector[mitsp];
  public boolean[] abstimmungDone = new boolean[mitsp];
  public boolean[] abstimmungAktiv = new boolean[mitsp];
  public boolean[] spendeDone = new boolean[mitsp];
  public Hashtable centerCor = new Hashtable();

  /**
   * Also translated during construction, like bauBubbles.
   */
  String[] shortCutText = { translate("Ich möchte mehr haben."), translate("Das habe ich nicht"), translate("Das brauche ich selbst"), translate("Ich möchte was anderes") };

  /**
   * This copies the first slot while every slot of siedlercursor is still null, so boardCursor
   * starts null and does not follow later changes to that array.
   */
  Cursor boardCursor = siedlercursor[0];

  public int[] meinerohstoffe = new int[6];

  protected int[][] chipwechsel = new int[2][2];
  protected int neuChip;
  protected int[][] kurs = new int[4][5];
  protected boolean[][] feldgesperrt;
  protected boolean[][] eckegesperrt;
  protected boolean[][][] kantegesperrt;
  protected Image[][] wuestenreiterImg = new Image[zoomStufen][2];
  protected int[][] materialvorrat = new int[mitsp][5];
  /**
   * Instance initializers run in textual order, so this uses anzStaedte as set above (4); a
   * subclass that changes anzStaedte in its constructor leaves this at four cities per player.
   */
  protected byte[][][] staedte = new byte[mitsp][anzStaedte][2];
  public Image[] rsKarten;
  public Image[][] kamelImg = new Image[zoomStufen][2]; // [Groesse][orient]

  protected KarawanenTool karawane;
  protected KarawanenShowTool karawaneShow;

  public long endTime = 0;
  public boolean kamelChanged = false;
  public Image[] rsImg;

  public SiedlerBaseBoard() {
    // all state is set up by the field initializers
  }

}
