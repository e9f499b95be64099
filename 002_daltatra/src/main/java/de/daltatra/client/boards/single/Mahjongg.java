/*
 * Runs a single-player Mahjongg solitaire board. 140 shuffled tiles are stacked in four layers on
 * a 12-column grid, with four loose extra tiles beside them, and the player removes equal-valued
 * pairs whose tiles are free on the left or right. reStart deals the board, mouseDown selects
 * tiles and decides matches, and paint carries out a pending removal, calls test to see whether
 * equal free tiles remain, and draws the board, hover marker, timer and result dialog. The mouse
 * handlers and paint share state through fields such as fx1/fy1/fh1, feldZgeklickt, removeSoon and
 * blinkenStop, so a matched pair stays on the board until the next paint. A background thread in
 * run turns the clock reading into tenths of a second and repaints when the shown seconds change.
 */
package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.BlackFilter;
import de.daltatra.client.util.Clock;
import de.daltatra.client.util.UhrNutzer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.Vector;

/**
 * Implements Runnable for the timer thread and UhrNutzer so a Clock can call repaintUhr. The board
 * state in the fields below is read and written both by the event handlers and by paint, and zeit
 * and dieZeit are also written by the run thread.
 */
public class Mahjongg
  extends LocalPanel
  implements ClientPanel, Runnable, UhrNutzer
{
  /**
   * Created in localInit with this panel as its user. run reads getMillis from it, mouseDown
   * resets it when start is pressed, and stopTime reads readCurrentTime.
   */
  Clock clock;
  FontMetrics dimension;
  Font font;
  Color background = new Color(192,192,192);
  Color background2 = new Color(224,224,224);
  Color colorA, colorB;
  Color dieZeitColor = new Color(231,217,136);
// Schriftztype
  Font zeitFont;
  Font textFont;
// Soundeffekt?
  boolean noSound = false;
// Breite und H?he der Anzeige
  int xx, yy, hgesamt;
// Punktzahl
  long score = 0;
// Zeit
  long zeit=0;
// Variablen f?r die Anzeige der Gr?e von einem Stein in Pixeln
// und mehr
  int abstand; //Abstand zwischen zwei Steinen
  int ls=5; //L?nge der Schnittlinie um Steine zu Makieren
  boolean lineFlag=false;
  int maxLaenge=0;
  /**
   * Screen-to-grid offset. paint adds 85 and 38 to every tile position, and the mouse handlers add
   * these negative values back before dividing by the cell size, so both directions use the same
   * mapping.
   */
  int offx=-85;
  int offy=-38;
  int steinPosx, steinPosy, steinPosl; // X,Y der Schnittlinie unter Steinen
  int mzsteinNr=-1; // Nr des Extrasteines (0-3) "-1" ist 'nicht (rot) markiert'
  int steinPosxb, steinPosyb; // X,Y von dem Stein mit der Schnittlinie
  int mSteinx=-1, mSteiny=-1, mSteinl=-1; // X,X und Layer des Steins mit dem Kasten oben drauf
  int sxOld=-1, syOld=-1;
  /**
   * 140 tiles from the templates plus 4 extras. az/2 = 72 is the number of pairs needed to win and
   * is shown in the status line.
   */
  int az=144; // Anzahl der Steine
  /**
   * Read from the grund image in localInit and -1 until then. With steinGrap -3 a grid cell is
   * steinSizex-3 wide, so neighbouring tiles overlap by 3 pixels.
   */
  int steinSizex=-1, steinSizey=-1;
  int gewonnenx=-1, gewonneny=-1;
  int gameOverx=-1, gameOvery=-1;
  int nochEinSpielx=-1, nochEinSpiely=-1;
  int steinGrap = -3; // Lucke zwischen zwei Steinen
  int schraegGrap = 6; // Beim Schragen laufen die Steine nicht uber sich
// Koordinaten fur beide gleichen Steine damit sie blinken
  int fx1 = -1;
  int fy1 = -1;
  int fh1 = -1;
  int fx2 = -1;
  int fy2 = -1;
  int fh2 = -1;
// 'Tiefe'
  int layerb;
// Sonstiges
  long startZeit; // Anfang der Zeitrechnung"
  long endZeit2 = 0;
  long endZeit;
  long gameOverZeit = 0;
// Wenn alle geteste Paare nach laden gleich sind
  boolean testFlag;
// Verschiedene Schalter
  boolean dialogKnopf = true; // Zeichne Knopf zum Dialog-Fenster grau oder schwarz
  boolean gameOverFlag = false; // Game over ?
  boolean dialogBox = false; // offene Box ?
  /**
   * Set on press in mouseDown and acted on at release in mouseUp. paint shows the pressed button
   * picture while a flag is set.
   */
  boolean startButtonFlag = false;// Schalter f?r den Startknopf
  boolean stopButtonFlag = false;// Schalter f?r den Stopknopf
  boolean okButtonFlag = false;// Schalter f?r den OKknopf
  boolean nochEinSpielFlag = false;// Schalter f?r den Nochmal Spielen-Knopf
  boolean removeSoon = false;// Wird ein Pickelpaar Gleich Makiert Dann l?sche es nicht sofort weil es ja Makiert wird
  /**
   * blinken is set when a press in play starts a selection and makes paint draw the selected tiles
   * with their bstein pictures. blinkenStop asks the next paint to drop the selection without
   * removing anything.
   */
  boolean blinken = false; // Blinken ?
  boolean blinken2 = false; // Blinken Ende?
  boolean blinkenStop = false; // Blinken jetzt zu Ende ?
  boolean loading = true;
  boolean stopFlag = false;
  boolean dialogFensterOffen;
  int stopValue = 8;
// Spielstatus Des Programms
// 0 = ist am Spielen
// 1 = Spiel ohne Ergebniss (Game over)
// 2 = Spiel mit Ergebniss (Gewonnen)
// 3 = Wartet in bereitschaft
  int gameStatus = 3;
  int versuche; // Versuche wie oft er spielen will
// Anzahl der Beseitigten Paare
  int paareBeseitigt = 0;
  int counter = 0; // generelle Zahl
  Color timeColor;
  boolean register = false;
// Sachsen die erst in "gameOverFlag" gesetzt und dann benutzt werden
  String xeroxZeit;
  long xeroxPunkte;
  int xeroxGameStatus;
  int xeroxPaareBeseitigt;
  /**
   * Filters each tile picture into the bstein copy that paint shows for selected tiles.
   */
  BlackFilter bfilter = new BlackFilter();
// "MediaTracker"-Paramenter zum Prufen ob das Bild fertig geladen ist
  MediaTracker mt = new MediaTracker(this);
  Cursor cuHand, cuDef;
  private boolean rm=false;
  /**
   * Taken from master at the start of each paint. drawButton draws through it, so it must be
   * called after paint has set this field.
   */
  Graphics Screen = null;
  boolean sentScr=false;
// Variablen f?r die Bilder
  Image Bild, startTrue, startFalse, stopTrue, stopFalse, knoepfe, dialogBoden, dialogBoden2;
  Image boden;
  int bodenHoch = -1, bodenBreit = -1, bodenPosx = 0, bodenPosy = 0;
  Image grund;
// 43 Bilder (f?r die Steine)
  Image xstein[] = new Image[43];
  Image bstein[] = new Image[43];
  int meldungx = 0, meldungy = 0;
  int imx2, imy2;
// Das Hauptfeld
  int feld[][][] = new int[12][9][4];
  /**
   * Picture number 1..42 for the tile at the same position in feld. paint uses it to pick the
   * xstein or bstein picture.
   */
  int feldGr[][][] = new int[12][9][4];
// Die 4 Zugabe Steine
  int feldZ[] = new int[4];
  int feldZgr[] = new int[4];
  int feldZgeklickt[] = new int[4];
// Angaben Wo die 0,1,2 und 3 Pixeleiter s?en
  int[] zusatzSteinx = new int[4];
  int[] zusatzSteiny = new int[4];
  /**
   * Free tile values gathered by test. 96 field cells (12x8) plus 4 extras fit exactly into the
   * 100 slots.
   */
  int farbenTest[] = new int[100];
// Ein Feld mit der Form des Steines.
  int vorlage[][][];
  /**
   * Deal buffer of 144 packed tiles, each holding the match value in the low 16 bits and the
   * picture number in the high 16 bits.
   */
  int stapel[];
  int nochEinSpielPosx=100, nochEinSpielPosy=0;
  String dieZeit = "", dieZeitAlt = "";
  int fontHeight=11;

  Vector text[];

  /**
   * Builds the four layer templates and the deal buffer. The board itself is dealt later by
   * reStart from localInit.
   */
  public Mahjongg()
  {
    super();
    int levels [][][];
    levels = new int [4][][];
	// Layer 0 holds 84 tiles, layer 1 holds 36, layer 2 holds 16 and layer 3 holds 4, for 140 in
	// total; with the 4 extras this gives az = 144. The ninth row is all zero and is never read by
	// reStart, which stops at y < 8.
	levels[0] = new int[][] {
		{1,1,1,1,1,1,1,1,1,1,1,1},
		{0,0,1,1,1,1,1,1,1,1,0,0},
		{0,1,1,1,1,1,1,1,1,1,1,0},
		{1,1,1,1,1,1,1,1,1,1,1,1},
		{1,1,1,1,1,1,1,1,1,1,1,1},
		{0,1,1,1,1,1,1,1,1,1,1,0},
		{0,0,1,1,1,1,1,1,1,1,0,0},
		{1,1,1,1,1,1,1,1,1,1,1,1},
		{0,0,0,0,0,0,0,0,0,0,0,0}
	};
	levels[1] = new int[][] {
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,1,1,1,1,1,1,0,0,0},
		{0,0,0,1,1,1,1,1,1,0,0,0},
		{0,0,0,1,1,1,1,1,1,0,0,0},
		{0,0,0,1,1,1,1,1,1,0,0,0},
		{0,0,0,1,1,1,1,1,1,0,0,0},
		{0,0,0,1,1,1,1,1,1,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0}
	};

	levels[2] = new int[][] {
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,1,1,1,1,0,0,0,0},
		{0,0,0,0,1,1,1,1,0,0,0,0},
		{0,0,0,0,1,1,1,1,0,0,0,0},
		{0,0,0,0,1,1,1,1,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0}
	};
	levels[3] = new int[][] {
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,1,1,0,0,0,0,0},
		{0,0,0,0,0,1,1,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0},
		{0,0,0,0,0,0,0,0,0,0,0,0}
	};

    vorlage=levels;
    stapel = new int [144];
    text = new Vector[2];
  }

  /**
   * This board ignores all data delivered through the ClientPanel interface.
   */
  public void getData(int typ, Data dat)
  {
  }

  /**
   * Loads and cuts all images, waits for them, deals the first board and then reads the tile and
   * background sizes. It returns whatever getSoundPack returns for the two sounds. Index 0 is
   * played on a match and index 1 on a failed selection.
   */
  protected boolean localInit()
  {
    MediaTracker mt = new MediaTracker(this);
    // Every extra-tile corner is shifted by these amounts. Extra 0 sits at (52,185), extra 1 at
    // (290,163), extra 2 at (481,185) and extra 3 at (514,185).
    int xadd=35;
    int yadd=8;
    // X,Y fuer die Zusatzsteine (kommentiert)
    zusatzSteinx[0] = 17+xadd;
    zusatzSteiny[0] = 177+yadd;
    zusatzSteinx[1] = 255+xadd;
    zusatzSteiny[1] = 155+yadd;
    zusatzSteinx[2] = 446+xadd;
    zusatzSteiny[2] = 177+yadd;
    zusatzSteinx[3] = 479+xadd;
    zusatzSteiny[3] = 177+yadd;
    timeColor = new Color(51,51,102);
    zeitFont = new Font("Helvetica",Font.PLAIN,17);
    textFont = new Font("Helvetica",Font.PLAIN,15);
    colorA = new Color(206,206,206);
    colorB = new Color(127,127,127);
    font = new Font("Helvetica",Font.PLAIN, fontHeight);
    boden=getImage("sando.jpg");
    grund = getImage("grund4.gif");
    knoepfe = getImage("knoepfe.jpg");
    //"Die 42 Bilder in eine Image aufnehmen"
    //"Ein Bild von 7 Spalten x 6 Reihen 2dt.dim (empfangene Image Src)"
    Image src = getImage("OrginalSteine3.jpg");
    // Erzeuge die 42 Graphiken
    int tempx=0;
    int tempy=0;
    // The sheet is cut row by row into 29x39 cells. A row holds seven cells because tempx wraps at
    // 203 = 7*29, and there are six rows because 234 = 6*39, giving pictures 1..42. For example, t
    // = 8 is the second cell of the second row, cropped at (29,39) into xstein[9].
    for (int t=0; t<42; t++)
    {
      ImageFilter cropFilter = new CropImageFilter(tempx,tempy,29,39);
      xstein[t+1] = createImage(new FilteredImageSource(src.getSource(), cropFilter));
      mt.addImage(xstein[t+1],6);
      tempx += 29;
      if (tempx >= 203)
      {
        tempx = 0;
        tempy += 39;
        if (tempy == 234)
          break;
      }
    }

    // -1 marks unused slots. test writes only the first counter entries and reads no further.
    for (int t=0; t < 100; t++)
      farbenTest[t] = -1;

    for (int t=1; t<43; t++) // X-Bild in Schwarz
    {
      bstein[t] = createImage(new FilteredImageSource(xstein[t].getSource(),bfilter));
      mt.addImage(bstein[t],6);
      // checkID with true starts loading each filtered copy now. The single waitForID below then
      // waits for everything registered under ID 6.
      mt.checkID(6, true);
    }

    // The button sheet is split into four 94x32 quadrants. The top row is the stop button pressed
    // and released, and the bottom row the start button pressed and released; paint draws
    // whichever applies at (0,0).
    ImageFilter cropFilter2 = new CropImageFilter(0,0,94,32);
    stopTrue = createImage(new FilteredImageSource(knoepfe.getSource(), cropFilter2));
    ImageFilter cropFilter3 = new CropImageFilter(94,0,94,32);
    stopFalse = createImage(new FilteredImageSource(knoepfe.getSource(), cropFilter3));
    ImageFilter cropFilter4 = new CropImageFilter(0,32,94,32);
    startTrue = createImage(new FilteredImageSource(knoepfe.getSource(), cropFilter4));
    ImageFilter cropFilter5 = new CropImageFilter(94,32,94,32);
    startFalse = createImage(new FilteredImageSource(knoepfe.getSource(), cropFilter5));
    ImageFilter cropFilter6 = new CropImageFilter(160,0,280,24);
    dialogBoden = createImage(new FilteredImageSource(boden.getSource(), cropFilter6));
    ImageFilter cropFilter7 = new CropImageFilter(0,24,280,100);
    dialogBoden2 = createImage(new FilteredImageSource(boden.getSource(), cropFilter7));
    mt.addImage(stopTrue,6);
    mt.addImage(stopFalse,6);
    mt.addImage(startTrue,6);
    mt.addImage(startFalse,6);
    mt.addImage(dialogBoden,6);
    mt.addImage(dialogBoden2,6);
    mt.addImage(boden,6);
    mt.addImage(grund,6);
    mt.addImage(knoepfe,6);
    // An interruption or error while waiting is swallowed, and initialisation goes on.
    try
    {
      mt.waitForID(6);
    }
    catch (Exception e)
    {
    }
    // Erstellt ein neues Spiel
    reStart();
    // getHeight and getWidth return -1 while the size is not known yet, so these loops spin until
    // the image reports it. The tile size feeds every grid and hit-test calculation.
    while (steinSizey == -1)
    {
      steinSizey=grund.getHeight(this);
    }
    while (steinSizex == -1)
    {
      steinSizex=grund.getWidth(this);
    }
    while (bodenHoch == -1)
    {
      bodenHoch = boden.getHeight(this);
    }
    while (bodenBreit == -1)
    {
      bodenBreit = boden.getWidth(this);
    }

    // halbe Feldangabe
    imx2 = 10*(steinSizex+steinGrap)/2;
    imy2 = 9*(steinSizey+steinGrap)/2;
    // The clock gets this panel as its UhrNutzer. run then reads its time every 50 ms.
    clock=new Clock(this,100);
    return getSoundPack(null,new String[] {"mahjonggS0.au","mahjonggS1.au"});
  }

  /**
   * Stops the clock before the inherited stop runs.
   */
  public void stop()
  {
    if (clock!=null) clock.stop();
    super.stop();
  }

  /**
   * Timer loop for the panel's thread, running until the inherited quit flag is set.
   */
  public void run()
  {
    // Thread-loop, Zeitmessung
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    dieZeit="";
    dieZeitAlt="";
    System.currentTimeMillis();
    // Clearing loading and setting register happen once, before the loop. The first repaint shows
    // the board dealt in localInit.
    loading = false;
    repaint();
    int delay=50;
    register=true;
    while (!quit)
    {
      // While waiting (status 3) nothing is updated. Once the end-of-game paint sets stopFlag,
      // zeit stays frozen. Because the text is built without tenths, it changes, and triggers a
      // repaint, about once per second: for example, zeit 59 shows 0:00:05 until it reaches 60.
      if (gameStatus!= 3)
      {
        if (!stopFlag) zeit = clock.getMillis()/100;
        dieZeit=dieZeit(zeit,false);
        if (!dieZeit.equals(dieZeitAlt)) repaint();
        dieZeitAlt=dieZeit;
      }
      try
      {
        Thread.sleep(Math.max(0,delay));
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Callback from the clock. The passed text is ignored because paint draws the dieZeit field that
   * run builds.
   */
  public void repaintUhr(String zeit)
  {
    repaint();
  }

  /**
   * Tracks the free tile under the pointer for the yellow hover marker. An overlay owned by master
   * gets the event first. Otherwise the coordinates are converted and, only while playing with no
   * result dialog, the extra tiles and then the layers from top to bottom are hit-tested. Returns
   * true only when the overlay took the event or the point lands on a covered tile.
   */
  public boolean mouseMove(Event e, int x, int y)
  {
    if (master.to.mouseMove(x,y))
    {
      repaint();
      return true;
    }

    x=master.convert(x);
    y=master.convert(y);

    // Only the band between y 37 and 377 is board area. Outside it the marker is cleared without a
    // repaint.
    if (y > 37 && y < 377)
    {
      if (gameStatus == 0 && gameOverFlag == false)
      {
// Stellt fest ob man ?ber dem Stein mit dem Quadrat drauf ist
        int msteinoldx = mSteinx, msteinoldy = mSteiny;
// Entweder, markiere (speichere nur Nr)oder unmarkiere (speichere nur -1)
        int mzsteinNrOld = mzsteinNr;
        mzsteinNr = -1;
// Zieht die X,Y ab und teile dann mit den Steingr?ssen mod.Abstand
// bei oberste Stein z.B. : NeueX = x-0*schraegGrap;
// ....2dt. oberster Stein: NeueX = x-1*schraegGrap;
// ......3dt. oberster Stein: NeueX = x-2*schraegGrap;
// ........4dt. oberster Stein: NeueX = x-3*schraegGrap;
// Dann auf die Lage in der Matrix reduzieren
        for (int xt = 0; xt < 4; xt++)
        {
          // Extra tile 2 is not marked while extra tile 3 is still present.
          if (x >= zusatzSteinx[xt] && x <= zusatzSteinx[xt]+steinSizex && y >= zusatzSteiny[xt] && y <= zusatzSteiny[xt]+steinSizey)
          {
            if (feldZ[xt] != 0)
            {
              if (xt == 2) // Ist Stein 'links unten' grade belegt ?
                if (feldZ[3] != 0)
                  continue;
              mzsteinNr = xt;
              if (mzsteinNr != mzsteinNrOld)
              {
// Fuehre einen Repaint durch wenn ein Stein makiert wuerde
                repaint();
              }
            }
          }
        }
        // The scan starts at layer 3. Layer t is drawn shifted 6*t pixels right and up, so undoing
        // that shift and dividing by the cell width w = steinSizex-3 gives the cell. Example: x =
        // 85 + 2*w + 10 on layer 0 gives nx = 2*w + 10 and column 2 when w > 10.
        for (int t = 3; t >= 0; t--)
        {
          int nx = x - t*schraegGrap + offx;
          int ny = y + t*schraegGrap + offy;
          int sx = nx / (steinSizex + steinGrap);
          int sy = ny / (steinSizey + steinGrap);
// Bekommt man einen sx < 0 ist man bereits ausserhalb des Spielfeldes
          if (sx < 0 || sx > 11 || sy < 0 || sy > 8)
          {
            mSteinx = -1;
            mSteiny = -1;
            mSteinl = -1;
            break;
          }
          else if (feld[sx][sy][t] != 0)
          {
            // A tile on the layer above in the same cell covers this one. The marker is cleared
            // and the event is consumed without a repaint.
            if(t < 3 && feld[sx][sy][t+1] != 0)
            {
              mSteinx = -1;
              mSteiny = -1;
              mSteinl = -1;
              return true;
            }
            else
            {
              boolean links, rechts;
              links = checkLeft(t,sx,sy);
              rechts = checkRight(t,sx,sy);
              if (links || rechts)
              {
                mSteinx = sx;
                mSteiny = sy;
                mSteinl = t;
                break;
              }
              else
              {
                // A tile blocked on both sides clears the marker, but the loop does not break, so
                // the next lower layer under the shifted point is still tried.
                mSteinx = -1;
                mSteiny = -1;
                mSteinl = -1;
              }
            }
          }
          else
          {
            mSteinx = -1;
            mSteiny = -1;
            mSteinl = -1;
          }
        }
        // Nothing is redrawn when the hovered field tile and extra tile are unchanged. While a
        // selection is showing (blinken), hover changes are not repainted either.
        if (msteinoldx == mSteinx && msteinoldy == mSteiny && mzsteinNr == mzsteinNrOld) return false;
        if (!blinken) repaint();
        return false;
      }
      else
      {
        return false;
      }
    }
    else
    {
      mSteinx = -1;
      mSteiny = -1;
      mSteinl = -1;
      return false;
    }
  }

  /**
   * Completes the press-and-release buttons started in mouseDown. In the result dialog, releasing
   * over the 12x12 close box at (421,140) closes it and returns to waiting; releasing elsewhere
   * just restores the box. Over the start/stop button the release acts on whichever flag mouseDown
   * set, and releasing anywhere else clears both flags.
   */
  public boolean mouseUp(Event e, int x, int y)
  {
    x=master.convert(x);
    y=master.convert(y);
    if (gameStatus == 1 || gameStatus == 2 || gameOverFlag == true)
    {
      if (okButtonFlag == true)
      {
        if (x <= 421 || x >= 433 || y <= 140 || y >= 152)
        {
          okButtonFlag = false;
          dialogKnopf = true;
          repaint();
          return true;
        }
        else if (x > 421 && x < 433 && y > 140 && y < 152)
        {
          // Closing the dialog only returns to status 3. The board is dealt again when start is
          // released, so the finished board stays visible until then.
          dialogFensterOffen = false;
          okButtonFlag = false;
          dialogKnopf = true;
          paareBeseitigt = 0;
          gameStatus = 3;
          versuche++;
          register = true;
          gameOverFlag = false;
          repaint();
          return true;
        }
      }
    }
    if (x <= 83 && x >= 11 && y <= 23 && y >= 2)
    {
      if (stopButtonFlag == true)
      {
        // Stopping ends the game as status 1. The next paint shows the result dialog and turns
        // this into status 2 if all 72 pairs were removed.
        gameStatus = 1;
        stopButtonFlag = false;
        repaint();
        return true;
      }
      else if (startButtonFlag == true)
      {
        // Releasing start deals a fresh board with reStart and starts play. The clock was already
        // reset on press in mouseDown.
        reStart();
        gameStatus = 0;
        zeit = 0;
        startZeit = System.currentTimeMillis();
        startButtonFlag = false;
        repaint();
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      stopButtonFlag = false;
      startButtonFlag = false;
      repaint();
      return true;
    }
  }

  /**
   * Drag events go to master's overlay. The event is reported as handled whether or not the
   * overlay used it.
   */
  public boolean mouseDrag(Event ev, int x, int y)
  {
    if (master.to.mouseDrag(x,y))
    {
      repaint();
      return true;
    }
    return true;
  }

  /**
   * Snapshots the clock reading used both for the score and for the time shown in the result
   * dialog. It is called on pressing stop and from test when the game ends.
   */
  public void stopTime()
  {
    gameOverZeit = clock.readCurrentTime();
  }

  /**
   * Handles presses on the leave area, the start/stop button, the dialog close box and, while
   * playing, tile selection. A match only sets removeSoon and counts the pair; paint performs the
   * removal, and presses are ignored until that paint has run.
   */
  public boolean mouseDown(Event ev, int x, int y)
  {
    if (master.to.mouseDown(x,y))
    {
      repaint();
      return true;
    }

    x=master.convert(x);
    y=master.convert(y);

    // Pressing in the strip x 275..339 at the top asks master to leave, and the press is still
    // processed below.
    if (x > 274 && x < 340 && y <= 26)
    {
      master.sendLeave();
    }
    if (removeSoon == true) return false;
    if (x <= 83 && x >= 11 && y <= 23 && y >= 2 &&
        gameStatus == 3 && dialogFensterOffen == false)
    {
      startButtonFlag = true;
      repaint();
      clock.resetUhr();
      return true;
    }
    else if (x <= 83 && x >= 11 && y <= 23 && y >= 2 &&
        gameStatus != 3 && dialogFensterOffen == false)
    {
      // Pressing stop during a game freezes the result time at once, before the release in mouseUp
      // sets status 1.
      stopTime();
      stopButtonFlag = true;
      repaint();
    }
// klickt man auf die Schaltfl?che?
    if (((gameStatus == 1 || gameStatus == 2) ||
        gameOverFlag == true) && x > 421 && x < 433 && y > 140 && y < 152)
    {
      okButtonFlag = true;
      dialogKnopf = false;
      repaint();
      return true;
    }
    else
    {
      boolean errSndPlayed;
      // Presses in the board band are processed only during play (status 0) and never while the
      // stop button is held.
      if (stopButtonFlag == true) return true;
      else if (gameStatus == 0);
      else return true;
      if (y > 37 && y < 377)
      {
// Sind wir innerhalb den oberen Zusatzsteinen ?
        if (gameStatus == 0)
        {
          // Stays set until a later paint sees blinkenStop or removeSoon and clears the selection.
          blinken = true;
          boolean extraSteinGeklickt = false;
          errSndPlayed=false;
// Wenn der Stein 3 (links unten belegt ist blockiere ihn
          boolean extraStein2Blockiert = true;
          // Extra tile 2 counts as blocked only while extra tile 3 is present and at least one of
          // the field tiles at column 11, rows 3 and 4 of layer 0 is still there.
          if (feldZ[3] == 0)
            extraStein2Blockiert = false;
          else
          {
// Wenn der Stein links unten belegt ist, gibt es ihn Plaetze rechts daneben?
            if (feld[11][3][0] == 0 && feld[11][4][0] == 0)
              extraStein2Blockiert = false;
          }
          // Each extra tile is hit-tested against its own tile-sized rectangle. Pressing an
          // already selected extra cancels the whole selection with the error sound.
          for (int t = 0; t < 4; t++)
          {
            if (x >= zusatzSteinx[t] && x <= zusatzSteinx[t]+steinSizex &&
                y >= zusatzSteiny[t] && y <= zusatzSteiny[t]+steinSizey && feldZ[t] != 0)
            {
              extraSteinGeklickt = true;
              if (t == 2 && extraStein2Blockiert);
              else
              {
                if (feldZgeklickt[t] == 1)
                {
                  if (!noSound)
                  {
                    playSound(1);
                    errSndPlayed=true;
                  }
                  blinkenStop = true;
                  break;
                }
                else
                {
                  feldZgeklickt[t] = 1;
// ganz zum schlu? prufen ob mind. 1 und 2 gleich geklickt sind :
                  if (fx1 == -1)
                  {
                    // With no field tile selected, the first two selected extras in index order
                    // are compared. Example: extras 1 and 3 selected with values 17 and 17 give
                    // wieOftGeklickt 2 and a match; with 17 and 20 the selection is cancelled.
                    int feldZ1 = -1, feldZ2 = -1;
                    boolean beideAngeklickt = false;
                    int wieOftGeklickt = 0;
                    for (int u = 0; u < 4; u++)
                    {
                      if (feldZgeklickt[u] == 1)
                        wieOftGeklickt++;
                      if (wieOftGeklickt == 1)
                      {
                        if (feldZ1 == -1)
                          feldZ1 = feldZ[u];
                      }
                      if (wieOftGeklickt == 2)
                      {
                        if (feldZ2 == -1)
                          feldZ2 = feldZ[u];
                      }
                    }
                    if (wieOftGeklickt >= 2)
                    {
                      if (feldZ1 != feldZ2)
                      {
                        playSound(1);
                        errSndPlayed=true;
                        blinkenStop = true;
                        removeSoon = false;
                      }
                    }
                    if (wieOftGeklickt == 2)
                    {
                      if (feldZ1 == feldZ2)
                      {
//fertig
                        removeSoon = true;
                        paareBeseitigt++;
                        if (!noSound) playSound(0);
                        return false;
                      }
                    }
                  }
                  // With a field tile already selected, the new extra is compared with it. Equal
                  // values remove both at the next paint; otherwise the selection ends.
                  if (fx1 != -1)
                  {
                    blinkenStop = true;
                    if (feld[fx1][fy1][fh1] == feldZ[t])
                    {
                      if (!noSound) playSound(0);
                      paareBeseitigt++;
                      removeSoon = true;
                      return false;
                    }
                    else if (!noSound && !errSndPlayed)
                    {
                      playSound(1);
                      errSndPlayed=true;
                    }
                  }
                  break;
                }
              }
            }
          }

          // Maps the press to layer 0 without the layer shift. When that ground cell is empty, the
          // press is on a hole in the layout and the selection is cancelled.
          int nnx = x + offx;
          int nny = y + offy;
          int ssx = nnx / (steinSizex + steinGrap);
          int ssy = nny / (steinSizey + steinGrap);
          if(ssx >= 0 && ssx <= 11)
            if(feld[ssx][ssy][0] == 0)
            {
              blinkenStop = true;
              return false;
            }

          // Top-down scan like in mouseMove, but a covered tile moves on to the next lower layer.
          // The first uncovered tile found ends the scan: if it is free on the left or right it
          // becomes the first or second selection, otherwise nothing is selected.
          for (int t = 3; t >= 0; t--)
          {
            int nx = x - t*schraegGrap + offx;
            int ny = y + t*schraegGrap + offy;
            int sx = nx / (steinSizex + steinGrap);
            int sy = ny / (steinSizey + steinGrap);
            if (sx < 0 || sx > 11 || sy < 0 || sy > 8)
            {
              // Outside the grid the press cancels the selection only when it hit no extra tile,
              // so an extra selected just above survives.
              if (extraSteinGeklickt) return false;
              blinkenStop = true;
              return false;
            }
            else
            {
// Das ist hier ganz unten wegen der 'Ubersch?ssigen programm z?ge falls vorher noch eine Bedingung
// wie ein stein dr?ber oder 'steine schon angeklickt' oder ... hier falsch sein sollte
              if (sx >= 0 && sx <= 11 && sy >= 0 && sy <= 8)
                if (feld[sx][sy][t] != 0)
                {
                  // Liegt ein Stein darueber, die naechsttiefere Ebene pruefen
                  if(t < 3 && feld[sx][sy][t+1] != 0)
                  {
                    continue;
                  }
                  boolean links, rechts;
                  links = checkLeft(t,sx,sy);
                  rechts = checkRight(t,sx,sy);
                  if (links || rechts)
                  {
                    if (fx1 == -1)
                    {
                      fx1 = sx;
                      fy1 = sy;
                      fh1 = t;
                    }
                    else if (fx2 == -1)
                    {
                      blinkenStop = true;
                      fx2 = sx;
                      fy2 = sy;
                      fh2 = t;
                      // Two selected tiles match when their values are equal and they lie in
                      // different cells. Pressing the same tile twice plays the error sound and
                      // cancels. Values 35 and 36 each cover four different pictures, so those
                      // tiles match by value even when their pictures differ.
                      if (feld[fx1][fy1][fh1] == feld[fx2][fy2][fh2])
                      {
                        if (fx1 != fx2 || fy1 != fy2)
                        {
                          if (!noSound) playSound(0);
                          paareBeseitigt++;
                          removeSoon = true;
                          return false;
                        }
                        else if (!noSound && !errSndPlayed)
                        {
                          playSound(1);
                          errSndPlayed=true;
                        }
                      }
                      else if (!noSound && !errSndPlayed)
                      {
                        playSound(1);
                        errSndPlayed=true;
                      }
                      break;
                    }
                  }
                  break;
                }
            }
          }
        }
        else
        {
          return false;
        }
        // After a field press, any extra selected earlier is compared with the field tile. A match
        // removes the pair at the next paint; otherwise the selection is cancelled.
        if (fx1 != -1)
        {
          for (int t = 0; t < 4; t++)
          {
            if (feldZgeklickt[t] == 1)
            {
              blinkenStop = true;
              if (feldZ[t] == feld[fx1][fy1][fh1])
              {
                if (!noSound) playSound(0);
                paareBeseitigt++;
                removeSoon = true;
                return false;
              }
              else
              {
                blinkenStop = true;
                if (!noSound && !errSndPlayed)
                {
                  playSound(1);
                  errSndPlayed=true;
                }
              }
            }
          }
          return false;
        }
        return false;
      }
      else
      {
        blinkenStop = true;
        return false;
      }
    }
  }

  /**
   * Draws into master's off-screen graphics and hands the frame to master.drawRest. First it
   * carries out a pending removal or cancelled selection and runs test, which can end the game.
   * Extra tiles 2 and 3 are drawn before the field and 0 and 1 after it. The first paint after the
   * game ends computes and sends the score and opens the result dialog; later paints redraw it
   * from the snapshot fields.
   */
  public void paint(Graphics g)
  {
    Screen = master.getOffScreenGraphics();
 
    if (Screen == null) return;
    Screen.setColor(Color.black);
    Screen.setFont(zeitFont);
    dimension = Screen.getFontMetrics();

    if (gameStatus != 1)
    {
      Screen.drawImage(boden,0,0,this);
      Screen.setColor(Color.black);
    }
    if (gameStatus == 3)
    {
      if (startButtonFlag == false)
      {
        Screen.drawImage(startFalse,0,0,this);
      }
      if (startButtonFlag == true)
      {
        Screen.drawImage(startTrue,0,0,this);
      }
    }
    else
    {
      if (stopButtonFlag == false)
      {
        Screen.drawImage(stopFalse,0,0,this);
      }
      if (stopButtonFlag == true)
      {
        Screen.drawImage(stopTrue,0,0,this);
      }
    }
    // Both flags end the selection, but only removeSoon also deletes the selected extras and field
    // tiles. When two extras formed the pair, wieOftGeklickt is 2 and the field slots are left
    // alone.
    if (removeSoon == true || blinkenStop == true)
    {
      blinken = false;
      blinkenStop = false;
      blinken2=false;
      int wieOftGeklickt = 0;
      for (int u = 0; u < 4; u++)
      {
        if (feldZgeklickt[u] == 1)
          wieOftGeklickt++;
      }

      if (removeSoon == true)
      {
        for (int t = 0; t < 4; t++)
        {
          if (feldZgeklickt[t] == 1)
          {
            feldZ[t] = 0;
            mzsteinNr = -1;
          }
        }
// nur wenn nicht zwei Zusatzsteine geklickt wurden
        if (wieOftGeklickt < 2)
        {
          if (fx1 != -1)
            feld[fx1][fy1][fh1] = 0;
          if (fx2 != -1)
            feld[fx2][fy2][fh2] = 0;
        }
      }
      feldZgeklickt[0] = 0;
      feldZgeklickt[1] = 0;
      feldZgeklickt[2] = 0;
      feldZgeklickt[3] = 0;
      fx1 = -1;
      fy1 = -1;
      fh1 = -1;
      fx2 = -1;
      fy2 = -1;
      fh2 = -1;
      removeSoon = false;
      // test runs after every ended selection, not only after removals. It is skipped once the
      // result dialog has cleared testFlag.
      if (testFlag == true)
      {
        test();
      }
    }
    lineFlag = false;
    if (blinken)
      blinken2 = true;
    else
      blinken2=false;
    if (blinken2==true)
    {
      // Die Pixeler f?r Zusatzsteinchen (kommentaert)
      if (feldZ[3] != 0)
        if (feldZgeklickt[3] == 1)
        {
          Screen.drawImage(grund,zusatzSteinx[3],zusatzSteiny[3],this);
          Screen.drawImage(bstein[feldZgr[3]],zusatzSteinx[3]+5,zusatzSteiny[3]+1,this);
        }
      if (feldZ[2] != 0)
        if (feldZgeklickt[2] == 1)
        {
          Screen.drawImage(grund,zusatzSteinx[2],zusatzSteiny[2],this);
          Screen.drawImage(bstein[feldZgr[2]],zusatzSteinx[2]+5,zusatzSteiny[2]+1,this);
        }
    }
    if (blinken2==false)
    {
      if (feldZ[3] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[3],zusatzSteiny[3],this);
        Screen.drawImage(xstein[feldZgr[3]],zusatzSteinx[3]+5,zusatzSteiny[3]+1,this);
      }
      if (feldZ[2] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[2],zusatzSteiny[2],this);
        Screen.drawImage(xstein[feldZgr[2]],zusatzSteinx[2]+5,zusatzSteiny[2]+1,this);
      }
    }
    if (blinken)
    {
      if (feldZgeklickt[3] == 0 && feldZ[3] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[3],zusatzSteiny[3],this);
        Screen.drawImage(xstein[feldZgr[3]],zusatzSteinx[3]+5,zusatzSteiny[3]+1,this);
      }
      if (feldZgeklickt[2] == 0 && feldZ[2] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[2],zusatzSteiny[2],this);
        Screen.drawImage(xstein[feldZgr[2]],zusatzSteinx[2]+5,zusatzSteiny[2]+1,this);
      }
    }

// Pixeler von den Steinen des Feldes (Hauptfeld)
    int x, y;
    int plusx = 5;
    int plusy = 1;

    // Layers are drawn bottom to top, and each row from column 11 down to 0, so with cells
    // overlapping by 3 pixels a tile's left neighbour is drawn over its right edge. Example:
    // column 2, row 1, layer 1 lands at x = 2*(steinSizex-3)+6+85 and y = (steinSizey-3)-6+38.
    for (int h=0; h < 4; h++)
    {
      for (x=11; x >= 0; x--)
      {
        for (y=0; y < 8; y++)
        {
          if ((feld[x][y][h] != 0))
          {
            steinPosxb = x*steinSizex+x*steinGrap + h*schraegGrap;
            steinPosyb = y*steinSizey+y*steinGrap - h*schraegGrap;
            steinPosxb -= offx;
            steinPosyb -= offy;
            Screen.drawImage(grund, steinPosxb, steinPosyb, this);
            // While a selection shows, the selected field tiles use their bstein picture; every
            // other tile uses xstein.
            if (blinken2==true)
            {
              if (x != fx1 || y != fy1 || h != fh1)
              {
                if (x != fx2 || y != fy2 || h != fh2)
                {
                  Screen.drawImage(xstein[feldGr[x][y][h]],steinPosxb+plusx,steinPosyb+plusy,this);
                }
              }
              if (x == fx1 && y == fy1 && h == fh1)
                Screen.drawImage(bstein[feldGr[x][y][h]],steinPosxb+plusx,steinPosyb+plusy,this);
              if (x == fx2 && y == fy2 && h == fh2)
                Screen.drawImage(bstein[feldGr[x][y][h]],steinPosxb+plusx,steinPosyb+plusy,this);
            }
            if (blinken2==false)
            {
              if (x != fx1 || y != fy1 || h != fh1)
              {
                if (x != fx2 || y != fy2 || h != fh2)
                {
                  Screen.drawImage(xstein[feldGr[x][y][h]],steinPosxb+plusx,steinPosyb+plusy,this);
                }
              }
              if (x == fx1 && y == fy1 && h == fh1)
                Screen.drawImage(xstein[feldGr[x][y][h]],steinPosxb+plusx,steinPosyb+plusy,this);
              if (x == fx2 && y == fy2 && h == fh2)
                Screen.drawImage(xstein[feldGr[x][y][h]],steinPosxb+plusx,steinPosyb+plusy,this);
            }
            // The hovered tile gets eight yellow lines, each ls = 5 pixels long, forming corner
            // brackets, plus an 18x24 copy of its picture at (573,1).
            if (x == mSteinx && y == mSteiny && h == mSteinl)
            {
              int mx=4;
              int my=1;
              int mx2=2;
              int my2=4;
              lineFlag = true;
// Speichere die X,Y vom letzten Makierten Stein
              steinPosx = steinPosxb;
              steinPosy = steinPosyb;
              layerb = h;
              Screen.drawImage(xstein[feldGr[x][y][h]],573,1,18,24,this);
              Screen.setColor(Color.yellow);
              Screen.drawLine(steinPosx+mx, steinPosy+my,
                              steinPosx+mx+ls,   steinPosy+my);
              Screen.drawLine(steinPosx+mx, steinPosy+my,
                              steinPosx+mx,   steinPosy+my+ls);
              Screen.drawLine(steinPosx+steinSizex-mx2, steinPosy+steinSizey-my2-1,
                              steinPosx+(-mx2)+steinSizex-ls, steinPosy+steinSizey-my2-1);
              Screen.drawLine(steinPosx+steinSizex-mx2, steinPosy+steinSizey-my2-2,
                              steinPosx+(-mx2)+steinSizex, steinPosy+steinSizey-my2-ls-2);
              Screen.drawLine(steinPosx+steinSizex-2, steinPosy+my,
                              steinPosx+(-ls)+steinSizex-2, steinPosy+my);
              Screen.drawLine(steinPosx+steinSizex-2, steinPosy+my,
                              steinPosx+(-2)+steinSizex, steinPosy+ls+my);
              Screen.drawLine(steinPosx+mx, steinPosy+steinSizey-my2-1,
                              steinPosx+ls+mx, steinPosy+steinSizey-my2-1);
              Screen.drawLine(steinPosx+mx, steinPosy+steinSizey-my2-1,
                              steinPosx+mx,   steinPosy+steinSizey-my2-ls-1);
            }
          }
        }
      }
    }

    if (blinken2==true)
    {
      if (feldZ[0] != 0)
        if (feldZgeklickt[0] == 1)
        {
          Screen.drawImage(grund,zusatzSteinx[0],zusatzSteiny[0],this);
          Screen.drawImage(bstein[feldZgr[0]],zusatzSteinx[0]+5,zusatzSteiny[0]+1,this);
        }
      if (feldZ[1] != 0)
        if (feldZgeklickt[1] == 1)
        {
          Screen.drawImage(grund,zusatzSteinx[1],zusatzSteiny[1],this);
          Screen.drawImage(bstein[feldZgr[1]],zusatzSteinx[1]+5,zusatzSteiny[1]+1,this);
        }
    }
    if (blinken2==false)
    {
      if (feldZ[0] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[0],zusatzSteiny[0],this);
        Screen.drawImage(xstein[feldZgr[0]],zusatzSteinx[0]+5,zusatzSteiny[0]+1,this);
      }
      if (feldZ[1] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[1],zusatzSteiny[1],this);
        Screen.drawImage(xstein[feldZgr[1]],zusatzSteinx[1]+5,zusatzSteiny[1]+1,this);
      }
    }
    if (blinken)
    {
      if (feldZgeklickt[0] == 0 && feldZ[0] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[0],zusatzSteiny[0],this);
        Screen.drawImage(xstein[feldZgr[0]],zusatzSteinx[0]+5,zusatzSteiny[0]+1,this);
      }
      if (feldZgeklickt[1] == 0 && feldZ[1] != 0)
      {
        Screen.drawImage(grund,zusatzSteinx[1],zusatzSteiny[1],this);
        Screen.drawImage(xstein[feldZgr[1]],zusatzSteinx[1]+5,zusatzSteiny[1]+1,this);
      }
    }

    // The hovered extra tile gets the same brackets and preview. They are drawn after all tiles so
    // nothing covers them.
    if (mzsteinNr != -1)
    {
      x=zusatzSteinx[mzsteinNr];
      y=zusatzSteiny[mzsteinNr];
      int mx=4;
      int my=1;
      int mx2=2;
      int my2=4;
      Screen.drawImage(xstein[feldZgr[mzsteinNr]],573,1,18,24,this);
      Screen.setColor(Color.yellow);
      Screen.drawLine(x+mx, y+my,
                      x+mx+ls,   y+my);
      Screen.drawLine(x+mx, y+my,
                      x+mx,   y+my+ls);
      Screen.drawLine(x+steinSizex-mx2, y+steinSizey-my2-1,
                      x+(-mx2)+steinSizex-ls, y+steinSizey-my2-1);
      Screen.drawLine(x+steinSizex-mx2, y+steinSizey-my2-2,
                      x+(-mx2)+steinSizex, y+steinSizey-my2-ls-2);
      Screen.drawLine(x+steinSizex-2, y+my,
                      x+-ls+steinSizex-2, y+my);
      Screen.drawLine(x+steinSizex-2, y+my,
                      x+(-2)+steinSizex, y+ls+my);
      Screen.drawLine(x+mx, y+steinSizey-my2-1,
                      x+ls+mx, y+steinSizey-my2-1);
      Screen.drawLine(x+mx, y+steinSizey-my2-1,
                      x+mx,   y+steinSizey-my2-ls-1);
    }
    // Later paints redraw the dialog from the snapshot, so the text stays as it was when the game
    // ended.
    if (gameOverFlag == true)
    {
      Screen.setFont(font);
      int addy;
      String temp;
      int xpos=158;
      int ypos=134;
      Screen.setColor(dieZeitColor);
      Screen.fill3DRect(xpos-5,ypos-5,290,134,true);
      Screen.drawImage(dialogBoden,xpos,ypos,this);
      Screen.drawImage(dialogBoden2,xpos,ypos+24,this);
      temp="";
      drawButton(xpos, ypos, dialogKnopf);
      addy=3;
      int textPosy=ypos+50;
      if (xeroxGameStatus == 1)
      {
        Screen.drawString("Game Over !",xpos+10,textPosy);
        textPosy+=fontHeight+addy;
        Screen.drawString("Leider wurden nur "+xeroxPaareBeseitigt+" Paare",xpos+10,textPosy);
        textPosy+=fontHeight+addy;
        Screen.drawString("abger\u00e4umt.",xpos+10,textPosy);
      }
      if (xeroxGameStatus == 2)
      {
        Screen.drawString("Hervorragend !!!!",xpos+10,textPosy);
        textPosy+=fontHeight+addy;
        Screen.drawString("Alle Paare wurden abger\u00e4umt",xpos+10,textPosy);
      }
      textPosy+=fontHeight+addy;
      Screen.drawString("Ben\u00f6tigte Zeit: "+xeroxZeit,xpos+10,textPosy);
      textPosy+=fontHeight+addy;
      Screen.drawString("Erreichte Punkte:"+xeroxPunkte,xpos+10,textPosy);
      Screen.setFont(zeitFont);
    }

    // Runs on the first paint after the game ends; setting gameOverFlag here keeps it to once per
    // game. Clearing testFlag stops test from changing gameStatus while the dialog is open.
    if ((gameStatus == 1 || gameStatus == 2) && gameOverFlag != true)
    {
      dialogFensterOffen = true;
      testFlag = false;
      gameOverFlag = true;
      int addy;
      int bonus=0;
      Screen.setFont(font);
      // The score is pairs*(pairs+bonus)*10000/gameOverZeit, with bonus 6 only for a win, and it
      // is 0 while gameOverZeit/10 is 0. Example: 72 pairs won in 6000 units gives
      // 72*78*10000/6000 = 9360, and 30 pairs lost in 3000 units gives 30*30*10000/3000 = 3000.
      if(stopFlag==false)
      {
        if(gameStatus==2) bonus=6;
        if(gameOverZeit/10!=0)
          score=paareBeseitigt*(paareBeseitigt+bonus)*10000/gameOverZeit;
        else score=0;
      }
      xeroxPunkte=score;
      // sentScr allows one score per dealt game, and reStart clears it. A zero score is not sent.
      if(!sentScr)
      {
        if(score > 0) master.sendScore(10,(int)score,"MahJongg");
        sentScr=true;
      }

      // Freezes zeit in run, so the status line keeps the final time.
      stopFlag = true;

      // A stopped game with all 72 pairs removed still counts as won (status 2). The check after
      // it leaves status 1 unchanged.
      if (gameStatus == 1)
      {
        if (paareBeseitigt == (az/2))
        {
          gameStatus = 2;
        }
      }

      if (gameStatus == 1)
      {
        if (paareBeseitigt < (az/2))
        {
          gameStatus = 1;
        }
      }

      xeroxPaareBeseitigt = paareBeseitigt;
      xeroxGameStatus = gameStatus;
      String temp;
      int xpos=158;
      int ypos=134;
      Screen.setColor(dieZeitColor);
      Screen.fill3DRect(xpos-5,ypos-5,290,134,true);
      Screen.drawImage(dialogBoden,xpos,ypos,this);
      Screen.drawImage(dialogBoden2,xpos,ypos+24,this);
      temp="";
      String dieZeit = dieZeit(gameOverZeit,true);
      drawButton(xpos, ypos, dialogKnopf);
      xeroxZeit =dieZeit;
      addy=3;
      int textPosy=ypos+50;
      if (gameStatus == 1)
      {
        Screen.drawString("Game Over !",xpos+10,textPosy);
        textPosy+=fontHeight+addy;
        Screen.drawString("Leider wurden nur "+xeroxPaareBeseitigt+" Paare",xpos+10,textPosy);
        textPosy+=fontHeight+addy;
        Screen.drawString("abger\u00e4umt.",xpos+10,textPosy);
      }
      if (gameStatus == 2)
      {
        Screen.drawString("Hervorragend !!!!",xpos+10,textPosy);
        textPosy+=fontHeight+addy;
        Screen.drawString("Alle Paare wurden abger\u00e4umt",xpos+10,textPosy);
      }
      textPosy+=fontHeight+addy;
      Screen.drawString("Ben\u00f6tigte Zeit: "+xeroxZeit,xpos+10,textPosy);
      textPosy+=fontHeight+addy;
      Screen.drawString("Erreichte Punkte:"+xeroxPunkte,xpos+10,textPosy);
      nochEinSpielFlag = true;
      Screen.setFont(zeitFont);
    }
    // The time and the pair count are drawn twice, first in black one pixel down and right, then
    // in dieZeitColor, giving a shadow.
    if (gameStatus!= 3)
    {
      Screen.setColor(timeColor);
// Nachtrag Zeit
      Screen.setColor(Color.black);
      Screen.drawString(dieZeit,503,19);
// Nachtrag Paare:
      Screen.drawString("Paare: "+paareBeseitigt + " von " + (az/2),362,19);

      Screen.setColor(dieZeitColor);
      Screen.drawString(dieZeit,502,18);
// Nachtrag Paare:
      Screen.drawString("Paare: "+paareBeseitigt + " von " + (az/2),361,18);
    }
    master.drawRest(g);
  }
  /**
   * Draws the 12x12 close box at xpos+263, ypos+6 as a 3D square with a cross; state false, used
   * while it is pressed, draws it sunken. With xpos 158 and ypos 134 this is the 421..433 by
   * 140..152 area that the mouse handlers test.
   */
  public void drawButton(int xpos, int ypos, boolean state)
  {
    Screen.setColor(dieZeitColor);
    Screen.fill3DRect(xpos+263,ypos+6,12,12,state);
    Screen.setColor(Color.black);
    Screen.drawLine(xpos+263+2,ypos+6+2,xpos+263+12-4,ypos+6+12-4);
    Screen.drawLine(xpos+263+8,ypos+6+2,xpos+263+2,ypos+6+12-4);
    Screen.setColor(dieZeitColor);
  }

// Macht die Uhr
  public String dieZeit(long zzeit, boolean zehntel)
  {
    String dieZeit="";
    long copyZeit = zzeit;
    long stunden = copyZeit / 36000;
    copyZeit -= stunden * 36000;
    long minuten = copyZeit / 600;
    copyZeit -= minuten * 600;
    long sekunden = copyZeit / 10;
    copyZeit -= sekunden * 10;
    String derNuller="0";
    String derNuller2="0";
    if(sekunden>=10)derNuller="";
    if(minuten>=10)derNuller2="";

    if (zehntel)
      dieZeit = stunden + ":"+derNuller2+minuten + ":"+derNuller+sekunden+":"+copyZeit;
    if (!zehntel)
      dieZeit = stunden + ":"+derNuller2+minuten + ":"+derNuller+sekunden;
    return dieZeit;
  }

// Links Testen
  public boolean checkLeft(int h,int x,int y)
  {
    // Wenn schon dann links nicht weiter testen
    if (!checkZsteineLinks(h,x,y)) return false;
    boolean links = true;
    for (int tt = x-1; tt >= 0; tt--)
    {
      if (feld[tt][y][h] != 0)
      {
        links = false;
      }
    }
    return links;
  }

// Rechts Testen
  public boolean checkRight(int h,int x,int y)
  {
    // Wenn schon dann rechts nicht weiter testen
    if (!checkZsteineRechts(h,x,y)) return false;

    boolean rechts = true;
    for (int tt = x+1; tt < 12; tt++)
    {
      if (feld[tt][y][h] != 0)
      {
        rechts = false;
      }
    }
    return rechts;
  }

  /**
   * While extra 1 is present, every layer-3 tile is blocked on both sides; checkZsteineRechts
   * applies the same rule. While extra 0 is present, the layer-0 tiles at column 0, rows 3 and 4,
   * are blocked on the left.
   */
  public boolean checkZsteineLinks(int h, int x, int y)
  {
    if (h == 3)
      if (feldZ[1] != 0)
        return false;
    if (h == 0 && x == 0 && y == 3 && feldZ[0] != 0)
      return false;
    if (h == 0 && x == 0 && y == 4 && feldZ[0] != 0)
      return false;
    return true;
  }
  /**
   * While extra 2 or extra 3 is present, the layer-0 tiles at column 11, rows 3 and 4, are blocked
   * on the right.
   */
  public boolean checkZsteineRechts(int h, int x, int y)
  {
    if(h == 3)
      if(feldZ[1] != 0) return false;
    if (h == 0 && x == 11 && y == 3 && (feldZ[2] != 0 || feldZ[3] != 0))
      return false;
    if (h == 0 && x == 11 && y == 4 && (feldZ[2] != 0 || feldZ[3] != 0))
      return false;
    return true;
  }

  /**
   * Collects the value of every free topmost field tile and every free extra, then looks for any
   * value that appears twice. A duplicate sets status 0 and returns false. With none, the game
   * ends as status 1, or as status 2 when nothing was collected, and stopTime stores the clock
   * reading.
   */
  public boolean test()
  {
    int counter = 0;
//"Speichere die Werte aller freien Steine in farbenTest"
    for (int x=0; x < 12; x++)
    {
      for (int y=0; y < 8; y++)
      {
        // Only the top tile of each cell is considered: the break stops at the first tile found
        // from layer 3 down, whether it is free or not.
        for (int t = 3; t >= 0; t--)
        {
          if (feld[x][y][t] != 0)
          {
            boolean links, rechts;
            links = checkLeft(t,x,y);
            rechts = checkRight(t,x,y);
            if (links || rechts)
            {
              farbenTest[counter] = feld[x][y][t];
              counter++;
            }
            break;
          }
        }
      }
    }
    // Extras 0, 1 and 3 always count as free when present.
    if (feldZ[0] != 0)
    {
      farbenTest[counter] =  feldZ[0];
      counter++;
    }
    if (feldZ[1] != 0)
    {
      farbenTest[counter] =  feldZ[1];
      counter++;
    }
    if (feldZ[2] != 0)
    {
      // Extra 2 counts as free under the same rule mouseDown uses to block it.
      if (feldZ[3] == 0 || (feld[11][3][0] == 0 && feld[11][4][0] == 0))
      {
        farbenTest[counter] =  feldZ[2];
        counter++;
      }
    }
    if (feldZ[3] != 0)
    {
      farbenTest[counter] =  feldZ[3];
      counter++;
    }
    if (counter != 0)
    {
      // Pairwise comparison of the collected values. Example: values 5, 12, 5 find the duplicate
      // at d = 0, x = 2.
      for (int d = 0; d < counter-1; d++)
      {
        int temp = farbenTest[d];
        for (int x=d+1; x < counter; x++)
        {
          if (temp == farbenTest[x])
          {
//"Farbe doppelt gefunden = Spiel noch nicht zu ende"
            gameStatus = 0;
            return false;
          }
        }
      }
      gameStatus = 1;
    }
    else
    {
      gameStatus = 2;
    }
    stopTime();
    return true;
  }

  /**
   * Resets all game and selection state and deals a new board. It builds the 144 packed tiles in
   * stapel, shuffles them and lays them out by the vorlage templates, and the last four become the
   * extra tiles. gameStatus is not changed here; callers set it.
   */
  public void reStart()
  {
    sentScr = false;
    dialogFensterOffen = false;
    testFlag = true;
    okButtonFlag = false;
    dialogKnopf = true;
    gameOverZeit = 0;
    xeroxZeit = "";
    xeroxPunkte = -1;
    xeroxGameStatus = -1;
    xeroxPaareBeseitigt = -1;
    paareBeseitigt = 0;
    startZeit = System.currentTimeMillis();
    gameOverFlag = false;
    dieZeit = "";
    dieZeitAlt = "";
    fx1 = -1;
    fy1 = -1;
    fh1 = -1;
    fx2 = -1;
    fy2 = -1;
    fh2 = -1;
    nochEinSpielFlag = true;
    removeSoon = false;
    blinken = false;
    blinken2 = false;
    blinkenStop = false;
    stopFlag = false;

    feldZgeklickt[0] = 0;
    feldZgeklickt[1] = 0;
    feldZgeklickt[2] = 0;
    feldZgeklickt[3] = 0;

    // Values 1..34 get four copies of pictures 1..34. Value 35 gets pictures 35..38 and value 36
    // gets 39..42, because ut keeps counting up from 35. Example: value 35 with picture 37 is
    // stored as 35 | (37 << 16).
    int tt = 1, ut = 1;
// Kreiere alle Steine (Bilder '1' bis '42'
    for (int t = 0; t < az; t+=4)
    {
      if (tt < 35)
        ut = tt;
      stapel[t]= (tt) | ((ut) << 16);
      if (tt >= 35)
        ut++;
      stapel[t+1] = (tt) | ((ut) << 16);
      if (tt >= 35)
        ut++;
      stapel[t+2] = (tt) | ((ut) << 16);
      if (tt >= 35)
        ut++;
      stapel[t+3] = (tt) | ((ut) << 16);
      tt++;
      ut++;
    }
//"Mischen durch Variierung der Rucken innerhalb des Ri-Array"
    for (int t = az - 1; t > 0; t--)
    {
//"Errechnet eine neue Position anhand der Ruckenlange*z"
      int first = t;
      // Fisher-Yates shuffle: each slot from 143 down to 1 swaps with a random slot from 0 to t,
      // so with a uniform Math.random every order is equally likely.
      int second = (int) (Math.random() * (t + 1));
//"Tauscht beide Positionen von Farben"
      int tmp = stapel[first];
      stapel[first] = stapel[second];
      stapel[second] = tmp;
    }
//"Abladen der Steine anhand des Kartenmaterials vorlage"
//"counter wird alle Steine ?ber das Kartenmaterial 'vorlage' mit der
// Spielkarte Hinzufugen es wird im Kartenmaterial 'feld' abgelegt"
    counter = 0;
    // Tiles are taken from stapel in order, layer by layer and column by column. The 140 template
    // positions use entries 0..139 and the extras get 140..143. counter here is the field, not the
    // local in test.
    int steinanzahl = 0;
    for (int h=0; h < 4; h++)
    {
      for (int x = 0; x < 12; x++)
      {
        for (int y = 0; y < 8; y++)
        {
          if (vorlage[h][y][x] == 1)
          {
            int value = (stapel[counter] & 0xFFFF);
            int graphic = (stapel[counter++] >> 16) & 0xFFFF;
            feld[x][y][h] = value;
            feldGr[x][y][h]=graphic;
            steinanzahl++;
          }
        }
      }
    }

// Die 4 Zusatzsteine
    feldZ[0] = (stapel[counter] & 0xFFFF);
    feldZgr[0] = (stapel[counter++] >> 16) & 0xFFFF;
    feldZ[1] = (stapel[counter] & 0xFFFF);
    feldZgr[1] = (stapel[counter++] >> 16) & 0xFFFF;
    feldZ[2] = (stapel[counter] & 0xFFFF);
    feldZgr[2] = (stapel[counter++] >> 16) & 0xFFFF;
    feldZ[3] = (stapel[counter] & 0xFFFF);
    feldZgr[3] = (stapel[counter++] >> 16) & 0xFFFF;
  }
}
