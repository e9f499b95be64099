/*
 * Client-side board for a four-seat territory game on a 12 by 12 grid. Server messages arrive
 * through getData, which unpacks each payload into the game fields, refreshes the opponent panels
 * and status bar, and queues numbered info windows that setWindow shows one at a time. paint draws
 * the grid, edges, pieces, menu, market and hand cards into the master's offscreen graphics. Mouse
 * handlers turn clicks into grid, edge or card choices and pass them to sendAction, which blocks
 * further sends until the next server message. A background thread drives the blinking highlights
 * and repaints, and construct must run before init because init reads the layout computed there.
 */
package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.games.tools.KartenAktionTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.SettingsTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * Runnable drives the blink/repaint thread, ButtonListener receives the zoom, scroll and "weiter"
 * buttons, and DialogListener receives the info, action and card-choice dialogs.
 */
public class LoewenherzBoard extends BaseGameBoard implements ClientPanel, Runnable, ButtonListener, DialogListener {

    /**
     * Player count used to size the per-seat arrays (names, points, money, colours, alliances);
     * seat indices run 0..3.
     */
    static final int mitsp = 4;

    /**
     * Indexed by card number (33 entries, 0..32), the same numbers found in handkarten and
     * machtmarkt; paint prints this price in red at the top left of each hand and market card.
     */
    static final int[] kartenpreis = {1, 3, 6, 2, 3, 3, 3, 6, 4, 4, 4, 3, 7, 4, 6, 5, 4, 7, 5, 5, 5, 7, 5, 7, 5, 4, 5,
            5, 5, 8, 5, 8, 6};
    /**
     * Also indexed by card number; paint prints this value in blue, in parentheses, near the
     * bottom right of each card.
     */
    static final int[] kartenwert = {2, 3, 5, 3, 3, 3, 2, 4, 3, 3, 3, 3, 5, 3, 4, 5, 3, 4, 3, 3, 3, 5, 3, 4, 5, 2, 3, 3,
            3, 4, 3, 4, 4};
    // Kartennummer -> Bild/Beschreibung
    static final int[] kartenbild = {0, 1, 2, 3, 8, 10, 1, 2, 9, 10, 8, 3, 4, 5, 6, 7, 1, 2, 9, 10, 8, 4, 5, 6, 7, 1,
            9, 10, 8, 11, 5, 6, 7};

    /**
     * Indexed by the picture number from kartenbild, not by card number; each row has one line
     * that calcBubble passes to the bubble. The order follows the first twelve entries of
     * kartenNames, so picture index 5 is both the expansion image and the expansion text.
     */
    String bubbleText[][] = {
            {translate("Eine Grenze setzen")},
            {translate("Zwei Grenzen setzen")},
            {translate("Drei Grenzen setzen")},
            {translate("Einen Ritter einsetzen")},
            {translate("Zwei Ritter einsetzen")},
            {translate("Ein Gebiet um 2 Felder erweitern")},
            {translate("Überläufer")},
            {translate("Bündnis schliessen")},
            {translate("2 Grenzen setzen oder Ritter einsetzen")},
            {translate("2 Grenzen setzen oder erweitern")},
            {translate("Erweitern oder Ritter einsetzen")},
            {translate("Erweitern oder 2 Ritter einsetzen")}
    };

    /**
     * Indexed by mine type j in the monopoly window (phase 21); the order matches the mine1..mine4
     * status tools.
     */
    String[] minenNames = {translate("Kupfer"), translate("Silber"), translate("Gold"), translate("Edelstein")};

    /**
     * Chosen in window phase 2 as entry windowInfo - 2, so windowInfo 4 selects the third row (no
     * expansion possible); windowInfo 0 or 1 keeps the default "not enough ducats" line.
     */
    String[][] unspielbarText = {
            {
                    translate("Es können keineGrenzen gesetzt werden.")},
            {
                    translate("Sie können keinen Ritter einsetzen.")},
            {
                    translate("Sie können keine Erweiterung durchführen.")},
            {
                    translate("Keins ihrer Gebiete ist zu einem gegnerischen Gebiet mit mindestens einem Ritter benachbart. Überläufer nicht einsetzbar.")},
            {
                    translate("Es gibt noch keine Gebiete, zwischen denen ein Bündnis geschlossen werden kann")},
            {
                    translate("Hier können sie keinen Überläufer spielen !")}
    };

    /**
     * Fragments spliced into window texts: entry 0 for conquering the king's city, 1 and 2 for the
     * singular and plural of victory points, 3 for a card taken from the market, and 4 as the seat
     * label in the own name strip.
     */
    String[] helpTexte = {
            translate("und die Königstadt erobert"), translate("Siegpunkt"),
            translate("Siegpunkte"), translate("vom Machtmarkt"), translate("Platz")
    };

    /**
     * 0 or 1; indexes felddim and selects between the small (feldImg, bauImg) and large
     * (feldGrImg, bauGrImg) image sets. The zoom buttons toggle it, and init sets it to 1 on
     * boards at least 1024 wide.
     */
    int zoom = 0;

    /**
     * Number of market cards shown at once; the right-scroll limit is machtmarkt.size() -
     * machtMarktSize.
     */
    int machtMarktSize = 3;

    /**
     * Cell size in pixels per zoom level, 39 small and 54 large; drawing and every click hit test
     * multiply grid indices by it.
     */
    static final int[][] felddim = {{39, 39}, {54, 54}};

    /**
     * x, y, width and height of the end-of-game window, followed by the position of its OK button.
     */
    int[] windowWinKor = {260, 190, 270, 240, 370, 370};

    /**
     * Only index 1 is read: drags and hover updates are handled only while the pointer is above
     * this y.
     */
    int[] feldLimitKor = {0, 610};

    /**
     * The first four entries give x, y, width and height of the info window in setWindow.
     */
    int[] windowKor = {10, 205, 170, 264, 45, 370};

    /**
     * Top-left pixel of the grid before panning; construct recentres it by half the excess over
     * 800x600, so a width of 1024 gives x = 176 + 112 = 288.
     */
    int[] feldstart = {176, 10};

    /**
     * Positions of the three opponent panels; construct replaces these defaults with values
     * relative to the board size.
     */
    int[][] userkor = {{77, 35}, {700, 35}, {700, 325}, {77, 333}};

    /**
     * Card slot x positions: 0..2 are the hand cards, 3 the draw pile and 4..6 the visible market
     * cards. construct recomputes all seven.
     */
    int[] kartencor = {26, 106, 159, 212, 536, 589, 642};

    /**
     * Top y of the card row; construct sets it to height - 80. Every card hit test assumes cards
     * 47 wide and 70 high starting here.
     */
    int kartenY = 516;

    /**
     * Layout values filled by construct (see its inline labels); init and paint read them, so
     * construct has to run first.
     */
    int[] menuXY;

    /**
     * Fetched anew from the master at the start of every paint; it is drawn on instead of the
     * Graphics passed to paint.
     */
    Graphics backG;
    /**
     * run keeps looping only while this field still equals the running thread, so stop or a later
     * start ends an older loop.
     */
    volatile Thread thread;

    Font besch = new Font("Helvetica", Font.BOLD, 20);
    Font statusFont = new Font("Helvetica", Font.BOLD, 14);
    Font fortFont = new Font("Helvetica", Font.PLAIN, 14);
    Font normFont = new Font("Helvetica", Font.PLAIN, 12);

    Color[] farben = {new Color(0x4191ff), Color.red, new Color(0xff9200), Color.white};

    Image[] feldImg;
    Image[] feldhighImg;
    Image[] bauImg;
    Image[] kartenImg;
    Image[] butImg;
    Image[] feldGrImg = null;
    Image[] feldhighGrImg;
    Image[] bauGrImg;
    Image[] menuImg;
    Image[][] userImg = new Image[5 * mitsp][3];
    Image[][] koerperImg = new Image[6][11];
    Image[] koerperhelpImg;
    Image[] ordenImg;
    Image[] userStatusImg = new Image[4];

    Color backC = new Color(22, 136, 118);

    Cursor loewencursor[] = new Cursor[15];

    ButtonTool links;
    ButtonTool rechts;
    TextButtonTool weiter;
    TextTool info;
    InfoTool aktion;
    KartenAktionTool kartenWahl;
    BubbleTool bubble;
    /**
     * ceX/ceY hold the drag anchor (pointer minus pan offset at press), and ceX == 0 means no drag
     * is active. seX/seY track hover, with -1 meaning hover tracking is off; message 110 and phase
     * 1 reset them to -1.
     */
    int ceX = 0, ceY = 0, seX = -1, seY = -1;
    int[] offset = new int[2];
    /**
     * blink makes highlighted pieces and borders flash, and sblink flashes the current-player
     * marker. The counters stop each effect after 16 toggles, and the ticks time the toggles
     * inside run.
     */
    boolean blink = true, sblink = true;
    int blinkCount = 0, sblinkCount = 0, sblinkTick = 0, blinkTick = 0;
    int spareCounter2 = 0, spareCounter3 = 0, spareCounter4 = 0, spareCounter5 = 0, spareCounter6 = 0;
    /**
     * Loop period of run in 50 ms units, 150 ms by default; run raises it when repaints keep
     * taking too long.
     */
    int sleeper = 3;// mindestens sleeper mal 50 ms warten
    /**
     * volatile because the blink thread reads these while the event and network threads write
     * them.
     */
    volatile boolean quit = false, leaveFlag = false, verlassen = false, paintagain = false, dispRules = false;

    // Spiel-Daten:
    String[] spielerName = {"", "", "", ""};
    /**
     * Replaced wholesale by the arrays in messages 101 and 109, so the initial arrays only matter
     * before the first state arrives.
     */
    int[] points = new int[mitsp];
    int[] geld = new int[mitsp];
    /**
     * platz and gplatz are the final rankings from message 109. handkarten has three slots holding
     * card numbers, with -1 for an empty slot, and is sent only to seated players. anzHandkarten
     * is each seat's card count.
     */
    int[] platz, gplatz, handkarten, anzHandkarten;
    /**
     * feld cells keep the terrain in the low 10 bits, added to grafik for the image index, and a
     * territory number above bit 10. gebaut keeps the piece kind (1 knight, 2 castle) in the low
     * 10 bits and the owner seat above, which selects the colour image.
     */
    int[][] minen, feld, gebaut, grafik;
    /**
     * kanten[k][row][col] with k 0 for the horizontal edge on top of a cell and 1 for the vertical
     * edge on its left, sized 13x13 so the bottom and right edges fit. Low-bit value 1 draws a
     * normal border and 2 the alternate border image.
     */
    int[][][] kanten;
    /**
     * Card numbers on the power market, in order; while verkauft is set, the last element is the
     * card just sold.
     */
    IntVector machtmarkt;
    int stapelGroesse = 0;
    /**
     * Index of the first visible market card; getData clamps it to the market length after every
     * message, and buttons 11/19 move it.
     */
    int machtStart = 0; // nicht synchronisieren
    boolean verkauft = false;

    int[][] buendnisse = new int[mitsp][2]; // nicht synchronisieren
    int[] ueberlauf = new int[5];

    /**
     * Filled by message 102. A positive entry marks an edge where a border may go, a cell where a
     * knight may go, or a cell open for expansion. burgenmoeglich is a list of [row, col] pairs
     * and anzeige reads its first eight rows.
     */
    int[][][] grenzemoeglich = new int[2][12][12];
    int[][] rittermoeglich = new int[12][12];
    int[][] erweiternmoeglich = new int[12][12];
    int[][] burgenmoeglich;

    /**
     * Positions touched by the last move, also from message 102: borders as [edge type, row, col]
     * and the others as [row, col]. Mainly in phase 20 they blink or are highlighted so the other
     * players see the move.
     */
    int[][] neueGrenzen = new int[3][3];
    int[][] neueRitter = new int[2][2];
    int[][] neueFelder = new int[2][2];
    int[][] neueBurgen = new int[2][2];

    /**
     * Territory number set by window phase 15; anzeigeFeld highlights every cell whose feld
     * territory equals it, and -1 normally matches none.
     */
    int neuesGebiet = -1; // nicht synchronisieren

    int[][][] landkor;

    // Spielertafel-Daten:
    boolean iAmPlaying = false, setzen = true;

    /**
     * gespielteKarte is the hand slot being played. gespielteKarte2 is a card number with extra
     * bits above bit 20, masked off before use. wahlkarte packs the two choosable actions plus one
     * in its low and next four bits.
     */
    int anzMitSpieler = 0,
            round = 0,
            phase = 0,
            oldphase = 0, oldcur = 0,
            aufbaustatus = 0,
            gespielteKarte = -1, gespielteKarte2 = -1, wahlkarte = -1,
            nachziehStapel = 80;

    // Befehlsdaten:
    int[] wahl = new int[2], lastXY = new int[2];
    /**
     * Seat that has to act in phase 10 (removing a knight) even though it is not the current
     * player.
     */
    int currentPlayer = -1, zwischenPlayer = -1;

    boolean laufendesSpiel = false, endwertung = false;

    boolean endphase = false;

    // Spiel-Daten:

    boolean initialized = false, windowClosed = false,
            windowStillOpen = false, userneu = true;

    /**
     * windowP and windowI form a FIFO queue of window phases and their packed info values, kept in
     * step; windowPhase/windowInfo describe the head being shown, with -1 for none.
     */
    int windowPhase = -1;
    long windowInfo = -1;
    IntVector windowP = new IntVector();
    Vector windowI = new Vector();
    int wPhaseF = 0;
    long wInfoF = 0;

    private StatusBar statusBar;
    private StatusTool statusTool[];

    private boolean finished = false;

    static int modusFlags[] = new int[43];

    static String[] modusHead = {"Kamel ziehen", "Einflussstein absetzen", "Oasenwertung", "Gerüchte",
            "Kärtchen passt nicht", "Gegnerische Auslage", "Gegner stiehlt Kärtchen", "Entdecken",
            "toolB1|Kärtchen anlegen", "Wüstenkärtchen", "Oasenwertung", "Oasenwertung", "Turban",
            "Kamel", "Entdecken nicht möglich", "Einflussstein zurücknehmen",
            "Gerüchteplättchen", "Karawane voll", "Letzte Runde", "Tipp: Kamele", "Tipp: Wasser",
            "Tipp: Gerüchte", "Einflussstein absetzen", "Gerücht zuordnen"};

    static String[] modusText = {"Sie sehen eine positive oder negative Zahl. Ordnen Sie das Plättchen einer Ware zu. Hierzu klicken Sie auf ein freies Feld neben einer Ware unten rechts. Der Wert der Ware ist nun der Zahl des Plättchens entsprechend gestiegen bzw. gefallen."};

    static {
        modusFlags[18] = 1;
    }

    /**
     * Side panel for one other seat: nr is the panel slot 0..2, while spielernr (set through
     * setSpieler) is the seat shown, which setUserData recomputes on every update.
     */
    class UserDisplay extends BaseGameBoard.UserDisplay {
        StatusTool userStats[];

        public UserDisplay(int n) {
            nr = n;
        }

        /**
         * Builds seven status fields: points (0), money (1) and card count (6) on the first row,
         * and the four mine counts (2..5) on the second. bubNam is in the same index order, so
         * each field gets the matching tooltip.
         */
        public void init() {
            userBild = new UserHeadTool();
            userBild.setActive(true);
            userBild.setPlace(58, -87, 87, 87);
            add(userBild);
            setPlace(userkor[nr][0], userkor[nr][1], 155, 127);
            String userStatusNames[] = {"siegpkt", "geld", "mine1", "mine2",
                    "mine3", "mine4", "karten"};
            String bubNam[] = {
                    translate("Siegpunkte"), translate("Münzen"),
                    translate("Bronzeminen"), translate("Silberminen"),
                    translate("Goldminen"), translate("Diamantminen"), translate("Anzahl Karten")
            };
            userStats = new StatusTool[userStatusNames.length];

            userStats[0] = new StatusTool(userStatusNames[0], 6, 31);
            add(userStats[0]);
            userStats[0].setActive(true);

            userStats[1] = new StatusTool(userStatusNames[1], 150, 31);
            add(userStats[1]);
            userStats[1].setActive(true);

            userStats[6] = new StatusTool(userStatusNames[6], 54, 31);
            add(userStats[6]);
            userStats[6].setActive(true);

            // Runs length - 3 = 4 times, filling slots 2..5 at x = 6, 54, 102 and 150.
            for (int i = 0; i < userStatusNames.length - 3; i++) {
                userStats[i + 2] = new StatusTool(userStatusNames[i + 2],
                        6 + i * 48, 54);
                add(userStats[i + 2]);
                userStats[i + 2].setActive(true);
            }
            for (int i = 0; i < bubNam.length; i++) {
                userStats[i].setBubbleText(bubNam[i]);
            }
            validate();
        }

        /**
         * The shared game arrays are null until the first state message and init, so nothing is
         * read before initialized. A mine count above 2 is shown in red, as in the main status
         * bar.
         */
        public void setStatus() {
            if (!initialized) {
                return;
            }
            userStats[0].setValue(points[spielernr]);
            userStats[1].setValue(geld[spielernr]);
            userStats[6].setValue(anzHandkarten[spielernr]);
            for (int i = 0; i < 4; i++) {
                userStats[2 + i].setValue(minen[spielernr][i]);
                if (minen[spielernr][i] > 2) {
                    userStats[2 + i].setColor(Color.red);
                } else {
                    userStats[2 + i].setColor(Color.black);
                }
            }
        }

        /**
         * Draws the panel background and the seat name in that seat's colour. The turn marker
         * appears only on the current player's panel, flashing with sblink, and during phases
         * 5..14 the card that player is playing is shown.
         */
        public void paint(Graphics g) {
            if (!getActive()) {
                return;
            }
            g.drawImage(userStatusImg[0], 0, 0, null);
            if (spielernr > -1) {
                g.setFont(ImageStore.info14Font);
                if (spielernr >= 0) {
                    drawSizedBorderdString(g, farben[spielernr], Color.black, name, 102, 21, 184, true);
                } else {
                    g.setColor(farben[spielernr]);
                    g.drawString(name, 75 - g.getFontMetrics().stringWidth(name) / 2, 21);
                }
                if ((spielernr == currentPlayer) && sblink) {
                    g.drawImage(userStatusImg[1], 62 - g.getFontMetrics().stringWidth(name) / 2, 6, 13, 19, null);
                }
                if ((phase > 4) && (phase < 15) && (currentPlayer == spielernr)) {
                    // The high bits of gespielteKarte2 are stripped before the card number is
                    // mapped to its picture.
                    g.drawImage(kartenImg[kartenbild[gespielteKarte2 & 0xfffff]], 55, 8, null);
                }
            }
        }

    }

    /**
     * Computes the layout from the board size and must run before init. For a 800x600 board the
     * menu row sits at y 508 and kartenY at 520, the hand slots are at x 10, 64, 118, and the pile
     * and market start at 534 + 50 = 584, stepping by 54.
     */
    public void construct(Client master) {
        this.master = master;
        users = new UserDisplay[3];
        for (int i = 0; i < 3; i++) {
            users[i] = new UserDisplay(i);
        }
        int[] menu = {
                0,             // x Menü links
                myHeight() - 92, // y Menü
                myWidth() - 266, // x Machtmarkt
                myHeight() - 92, // y Machtmarkt
                172,           // x ChatTool
                114,           // Höhe ChatTool
                266,           // Breite Menü rechts
                92,
                118,
                myHeight() - 52
        };

        menuXY = menu;
        kartenY = myHeight() - 80;

        for (int i = 0; i < 3; i++) { // Handkarten
            kartencor[i] = menuXY[0] + 10 + i * 54;
        }
        for (int i = 0; i < 4; i++) { // Machtkarten
            kartencor[i + 3] = menuXY[2] + 50 + i * 54;
        }
        userkor = new int[][]{
                {2, 140 - 20}, {myWidth() - 205, 140 - 20}, {myWidth() - 205, myHeight() - 206}, {87, myHeight() - 263}
        };
        feldstart[0] = 176 + (myWidth() - 800) / 2;
        feldstart[1] = 10 + (myHeight() - 600) / 2;
    }

    /**
     * c walks the payload vector, so each case reads its entries in exactly the order the server
     * wrote them. Phase and current player are saved first so the blink reset below can detect a
     * phase change.
     */
    public void getData(int typ, Data dat) {
        int c = 0;
        oldphase = phase;
        oldcur = currentPlayer;
        switch (typ) {
            case 100: // start game
                pdat = (int[][]) dat.v.elementAt(c++);
                serverId = ((Integer) dat.v.elementAt(c++)).intValue();
                grafik = (int[][]) dat.v.elementAt(c++);
                initText("loewenherzPics/");
                break;
            // Full game state. The hand is present only for a seated player (iAmId > -1), so for
            // spectators lastXY is read one position earlier.
            case 101: // Spielstand
                for (int i = 0; i < mitsp; i++) {
                    spielerName[i] = (String) dat.v.elementAt(c++);
                }
                round = ((Integer) dat.v.elementAt(c++)).intValue();
                phase = ((Integer) dat.v.elementAt(c++)).intValue();
                anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
                iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
                currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
                zwischenPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
                laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                aufbaustatus = ((Integer) dat.v.elementAt(c++)).intValue();
                gespielteKarte = ((Integer) dat.v.elementAt(c++)).intValue();
                gespielteKarte2 = ((Integer) dat.v.elementAt(c++)).intValue();
                wahlkarte = ((Integer) dat.v.elementAt(c++)).intValue();
                nachziehStapel = ((Integer) dat.v.elementAt(c++)).intValue();
                verkauft = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                endphase = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                anzHandkarten = (int[]) dat.v.elementAt(c++);
                feld = (int[][]) dat.v.elementAt(c++);
                gebaut = (int[][]) dat.v.elementAt(c++);
                kanten = (int[][][]) dat.v.elementAt(c++);
                points = (int[]) dat.v.elementAt(c++);
                geld = (int[]) dat.v.elementAt(c++);
                minen = (int[][]) dat.v.elementAt(c++);
                machtmarkt = (IntVector) dat.v.elementAt(c++);
                if (iAmId > -1) {
                    handkarten = (int[]) dat.v.elementAt(c++);
                }
                // iAmPlaying drives most click and dialog gating; spectators (-1) are never
                // playing even if currentPlayer is -1.
                if (currentPlayer == iAmId && iAmId != -1) {
                    iAmPlaying = true;
                } else {
                    iAmPlaying = false;
                }
                lastXY = (int[]) dat.v.elementAt(c++);
                break;
            case 102: // Die Möglichkeiten
                grenzemoeglich = (int[][][]) dat.v.elementAt(c++);
                rittermoeglich = (int[][]) dat.v.elementAt(c++);
                erweiternmoeglich = (int[][]) dat.v.elementAt(c++);
                burgenmoeglich = (int[][]) dat.v.elementAt(c++);
                neueGrenzen = (int[][]) dat.v.elementAt(c++);
                neueRitter = (int[][]) dat.v.elementAt(c++);
                neueFelder = (int[][]) dat.v.elementAt(c++);
                neueBurgen = (int[][]) dat.v.elementAt(c++);
                ueberlauf = (int[]) dat.v.elementAt(c++);
                break;
            // Before init has finished, a phase message waits 100 ms on the calling thread.
            case 103: // Phase
                phase = ((Integer) dat.v.elementAt(c++)).intValue();
                if (!initialized) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
                break;
            // Only queues the window; it is shown at the end of getData, and only when
            // initialized.
            case 108: // neues Fenster
                int wPhase = ((Integer) dat.v.elementAt(c++)).intValue();
                Long wInfo = ((Long) dat.v.elementAt(c++));
                windowClosed = false;
                windowP.addElement(wPhase);
                windowI.addElement(wInfo);
                break;
            // End of game: marks the board finished and queues the final window (phase 1000, info
            // 0) behind any pending ones.
            case 109: // Win
                finished = true;
                endwertung = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                platz = (int[]) dat.v.elementAt(c++);
                gplatz = (int[]) dat.v.elementAt(c++);
                points = (int[]) dat.v.elementAt(c++);
                geld = (int[]) dat.v.elementAt(c++);
                userneu = true;
                windowP.addElement(1000);
                windowI.addElement(new Long(0));
                windowClosed = false;
                break;
            // The server sets the send gate explicitly; hover tracking is switched off.
            case 110: // Veränderung freigeben
                setzen = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                seX = -1;
                seY = -1;
                break;
            case 111: // Ton
                playSound(((Integer) dat.v.elementAt(c++)).intValue());
                break;

            case 116: // Fenster schliessen
                closeWindow();
                break;

            // dispRules only brings the rules window forward for this one message and is cleared
            // again straight after.
            case 120:
                dispRules = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                if (regeln != null && dispRules) {
                    regeln.setActive(true);
                    regeln.toFront();
                }
                gameMode = ((Integer) dat.v.elementAt(c++)).intValue();
                dispRules = false;
                break;

            case 200: // Info über den Gegner
                pdat = (int[][]) dat.v.elementAt(c++);
                break;

            case 911: // Mitspielanfrage
                // Reads element 0 directly rather than through c.
                int i = ((Integer) dat.v.elementAt(0)).intValue();
                if (einsteigWindow != null) {
                    einsteigWindow.setData(i, dat);
                    if (einsteigWindow.isOpen()) {
                        einsteigWindow.validate();
                        einsteigWindow.setActive(true);
                    }
                }
                break;
            default:
        }
        super.getData(typ, dat);

        // Message 998 and sound messages stop here, so they leave the send gate, panels and
        // windows untouched.
        if (typ == 998 || typ == 111) {
            return;
        }

        // sendAction clears setzen after each send, so every message but 110, which sets it itself,
        // that gets this far allows the next action.
        if (typ != 110)
            setzen = true;

        // An exception in setUserData is printed, so the market clamp, blink reset and window
        // handling below still run.
        try {
            setUserData();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Korrektur bzgl. Länge Machtmarkt
        if (initialized && machtStart > machtmarkt.size() - 3) {
            machtStart = machtmarkt.size() - 3;
        }
        if (machtStart < 0) {
            machtStart = 0;
        }

        // Phase 1 starts a turn: blinking restarts, hover is cleared and the highlighted territory
        // is dropped.
        if (phase == 1) {
            blinkCount = 0;
            sblinkCount = 0;
            wPhaseF = -1;
            wInfoF = -1;
            seX = -1;
            seY = -1;
            neuesGebiet = -1;
        }

        if (oldphase != phase) {
            blinkCount = 0;
        }
        if (phase == 20) {
            blink = true;
            blinkCount = 0;
        }

        if (initialized) {
            // At round 0, and when phase 1 of round 12 arrives, all pending windows are discarded.
            if (round == 0 || ((round == 12) && (phase == 1))) {
                windowP.removeAllElements();
                windowI.removeAllElements();
                closeWindow();
            }

            // The "weiter" button is offered only to the current player in phase 20 once the end
            // phase has begun.
            if (iAmPlaying && (phase == 20) && endphase) {
                weiter.setActive(true);
            } else {
                weiter.setActive(false);
            }
            // Skipped for 108 because setupButtons empties the window queue in phase 2 on the own
            // turn, which would drop the window just queued.
            if (typ != 108) {
                setupButtons();
            }
            if ((typ == 108 || typ == 109) && windowP.size() > 0) {
                setWindow();
            }
        }
    }


    /**
     * Maps the three panels to seats relative to the own seat, treating a spectator as seat 0.
     * With 4 players and iAmId 2 the panels show seats 3, 0, 1. With 3 players and iAmId 1 they
     * show 2, 0 and 3, and seat 3 is hidden because 3 >= anzMitSpieler. With 2 players only the
     * middle panel stays active.
     */
    public void setUserData() {

        if (users == null || !laufendesSpiel) {
            return;
        }
        int sm = iAmId;
        if (sm < 0) {
            sm = 0;
        }

        // The own head box gets the data of the own seat, or of seat 0 for spectators.
        if (userBox != null) {
            userBox.setData(pdat[sm]);
        }
        for (int i = 0; i < 3; i++) {
            if (users[i] == null) {
                continue;
            }
            int ia = iAmId;
            int s = -1;
            if (iAmId == -1) {
                ia = 0;
            }

            if (anzMitSpieler == 4) {
                s = (ia + 1 + i) % 4;
            } else {
                if (anzMitSpieler == 2) {
                    if (i == 0) {
                        s = 2;
                    } else {
                        if (i == 1) {
                            s = (ia + 1) % 2;
                        } else {
                            if (i == 2) {
                                s = 3;
                            }
                        }
                    }
                } else {
                    if (i == 0) {
                        s = (ia + 1) % 3;
                    } else {
                        if (i == 1) {
                            s = (ia + 2) % 3;
                        } else {
                            if (i == 2) {
                                s = 3;
                            }
                        }
                    }
                }
            }
            users[i].setSpieler(s, spielerName[s], pdat[s]);
            ((UserDisplay) users[i]).setStatus();
            if (s < anzMitSpieler) {
                users[i].setActive(true);
            } else {
                users[i].setActive(false);
            }
        }
    }

    Cursor boardCursor = loewencursor[0];

    public Cursor getCursor() {
        return boardCursor;
    }

    /**
     * Stores the cursor and forwards it to the master, which applies it to the window.
     */
    public void setCursor(Cursor c) {
        boardCursor = c;
        master.changeCursor(boardCursor);
    }

    /**
     * Picks the cursor from phase and role; the indices follow cursorNames, so 8 is the card-play
     * cursor and 9 the hourglass. Other players see the hourglass except the seat that must remove
     * a knight in phase 10, which gets the knight cursor. sendAction calls this again after each
     * send.
     */
    public void setCursor() {
        setCursor(loewencursor[0]);
        if (iAmPlaying) {
            if ((phase == 20) || (phase == 1)) {
                setCursor(loewencursor[8]);

            } else if ((phase == 0 && aufbaustatus == 0) || (phase == 14)) {
                setCursor(loewencursor[2]);
            } else if ((phase == 0 && aufbaustatus == 1) || (phase == 6) || (phase == 11)) {
                setCursor(loewencursor[4]);
            } else if (phase == 5) {
                setCursor(loewencursor[3]);
            } else if (phase == 7) {
                setCursor(loewencursor[5]);
            } else if ((phase == 8) || (phase == 9)) {
                setCursor(loewencursor[6]);
            } else if (phase == 12) {
                setCursor(loewencursor[7]);
            } else if (phase == 10) {
                setCursor(loewencursor[9]);
            }
        } else {
            if ((phase == 10) && (zwischenPlayer == iAmId)) {
                setCursor(loewencursor[4]);
            } else {
                setCursor(loewencursor[9]);
            }
        }
    }

    /**
     * Drops the head of the queue, then either shows the next queued window or, when the queue is
     * empty, hides the info tool and clears the window state, including the highlighted territory.
     */
    public void closeWindow() {
        if (windowP.size() > 0) {
            windowP.removeFirst();
            windowI.remove(0);
        }
        if (windowP.size() > 0) {
            windowPhase = windowP.elementAt(0);
            windowInfo = ((Long) windowI.elementAt(0)).longValue();
            windowClosed = false;
            setWindow();
        } else {
            windowClosed = true;
            windowStillOpen = false;
            windowPhase = -1;
            windowInfo = -1;
            neuesGebiet = -1;
            info.setActive(false);
        }
    }

    /**
     * If no window is current, takes the queue head. Each phase block builds a title u and lines
     * h, with translate arguments appended after ° separators. Windows that only concern the
     * acting seat close themselves for everyone else, which moves straight on to the next queued
     * window.
     */
    public void setWindow() {
        if (windowPhase == -1) {
            windowPhase = windowP.elementAt(0);
            windowInfo = ((Long) windowI.elementAt(0)).longValue();
            windowClosed = false;
        }
        info.setPlace(windowKor[0], windowKor[1], windowKor[2], windowKor[3]);

        if (windowPhase == 0 && !windowClosed) {
            // Info packs the seat above bit 10 and the income in the low 10 bits: 2055 = (2 << 10)
            // | 7 means seat 2 earns 7 ducats.
            String[] h = {
                    translate("§1 ist an der Reihe. Das Einkommen durch Minen beträgt §2 Dukaten.°"
                            + spielerName[(int) (windowInfo >> 10)] + "°"
                            + (windowInfo & 0x3ff))
            };
            String u = translate("Minenertrag");
            info.setText(u, h, null);
            info.setActive(true);
        }

        if ((windowPhase == 2) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {
                        translate("Für diese Karte reichen die Dukaten nicht.")};
                // Values above 1 replace the default line with the matching row of unspielbarText.
                if (windowInfo > 1) {
                    for (int i = 0; i < unspielbarText[(int) (windowInfo - 2)].length; i++) {
                        h[i] = unspielbarText[(int) (windowInfo - 2)][i];
                    }
                }
                String u = translate("Karte unspielbar");
                aktion.setActive(false);
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        // The low 2 bits are the selling seat and the rest the card number: 21 = (5 << 2) | 1
        // means seat 1 sold card 5, shown with picture kartenbild[5] = 10.
        if (windowPhase == 3 && !windowClosed) {
            String[] h = {
                    translate("§1 verkauft diese Karte an den Machtmarkt.°" +
                            spielerName[(int) (windowInfo & 3)])
            };
            String u = translate("Machtmarkt");
            aktion.setActive(false);
            info.setText(u, h, new Image[]{kartenImg[kartenbild[(int) (windowInfo >> 2)]]});
            info.setActive(true);
        }
        if ((windowPhase == 6) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {translate(
                        translate("Das Setzen des Ritters auf ein Waldfeld hat Sie ein Gold gekostet."))};
                String u = translate(translate("Ritter"));
                aktion.setActive(false);
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        // Bits 29-30 give the expanding seat p, and a value of 1 in bits 24-25 adds the
        // king's-city phrase. Each seat i has a 6-bit point field at bit 6 * i, and p's own field
        // is the gain. Up to two other seats, excluding currentPlayer and seats beyond the player
        // count, with non-zero fields are reported as losing that many points.
        if ((windowPhase == 7) && !windowClosed) {
            int c = 0;
            String[] h = {
                    translate("§1 hat eines seiner Gebiete erweitert §2. Er erhält §3 §4.°"
                            + spielerName[(int) (windowInfo >> 29 & 3)] + "°"
                            + ((windowInfo >> 24 & 3) == 1 ? helpTexte[0] : "") + "°"
                            + (windowInfo >> (int) (((windowInfo >> 29) & 3) * 6) & 63) + "°"
                            + ((windowInfo >> (int) (((windowInfo >> 29) & 3) * 6) & 63) == 1 ? helpTexte[1] : helpTexte[2]))
            };
            String u = translate("Erweiterung");
            for (int i = 0; i < 4; i++) {
                if ((i != currentPlayer) && ((windowInfo >> (i * 6) & 63) > 0) && (c < 2) && (i < anzMitSpieler)) {
                    h[0] += " " + translate(
                            "§1 verliert §2 §3.°" + spielerName[i] + "°" + (windowInfo >> (i * 6) & 63) + "°" +
                                    (((windowInfo >> (i * 6) & 63) == 1 ? helpTexte[1] : helpTexte[2])
                                    ));
                    c++;
                }
            }
            aktion.setActive(false);
            info.setText(u, h, null);
            info.setActive(true);
        }
        if ((windowPhase == 8) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {
                        translate("In welches Ihrer Gebiete soll ein Ritter überlaufen?")};
                String u = translate("Überläufer");
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        if ((windowPhase == 9) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {
                        translate("Aus welchem Gebiet soll der Ritter überlaufen?")};
                String u = translate("Überläufer");
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        if ((windowPhase == 10) && !windowClosed) {
            if (iAmId == zwischenPlayer) {
                String[] h = {
                        translate("Entfernen Sie einen Ritter aus dem Gebiet.")};
                String u = translate("Überläufer");
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        if ((windowPhase == 11) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {
                        translate("Setzen Sie den Ritter ein.")};
                String u = translate("Überläufer");
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        if ((windowPhase == 12) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {
                        translate("Welches Ihrer Gebiete soll ein Bündnis schließen?")};
                String u = translate("Bündnis");
                blink = true;
                blinkCount = 0;
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        if ((windowPhase == 13) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {
                        translate("Mit welchem gegnerischen Gebiet möchten Sie ein Bündnis schließen?")};
                String u = translate("Bündnis");
                blink = true;
                blinkCount = 0;
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        if ((windowPhase == 14) && !windowClosed) {
            if (iAmPlaying) {
                String[] h = {
                        translate("Wählen Sie das Gebiet von dem aus Sie erweitern wollen.")};
                String u = translate("Gebietswahl");
                info.setText(u, h, null);
                info.setActive(true);
            } else {
                closeWindow();
            }
        }
        // Bits 0-1 are the owner seat, 2-5 the territory (stored in neuesGebiet for highlighting),
        // 6-11 the points and bit 12 the king's-city flag. Bit 13 switches to the wording where
        // the territory came from another seat's action, with that seat in bits 14-15.
        if (windowPhase == 15 && !windowClosed) {
            String[] h = {
                    translate("§1 hat ein Gebiet gegründet §2 Er bekommt dafür §3 §4.°" +
                            spielerName[(int) (windowInfo & 3)] + "°"
                            + ((windowInfo >> 12 & 1) == 1 ? helpTexte[0] : "") + "°"
                            + (windowInfo >> 6 & 63) + "°" +
                            ((windowInfo >> 6 & 63) == 1 ? helpTexte[1] : helpTexte[2]))
            };
            String u = translate("Gebietsgründung");
            if ((windowInfo >> 13 & 1) == 1) {
                h[0] = translate(
                        "Durch die Aktion von §1 wurde für §2 ein Gebiet gegründet.°" +
                                spielerName[(int) (windowInfo >> 14 & 3)] + "°" +
                                spielerName[(int) (windowInfo & 3)]);
            }
            neuesGebiet = (int) (windowInfo >> 2 & 15);
            info.setText(u, h, null);
            info.setActive(true);
            // An owner seat beyond the player count gets no visible window; it is closed right
            // away.
            if ((windowInfo & 3) > anzMitSpieler - 1) {
                closeWindow();
            }
        }
        // Bits 0-1 and bits 2-3 name the two seats of the alliance.
        if (windowPhase == 16 && !windowClosed) {
            String[] h = {
                    translate("§1 hat mit §2 ein Bündnis geschlossen.°"
                            + spielerName[(int) (windowInfo & 3)] + "°"
                            + spielerName[(int) (windowInfo >> 2 & 3)])
            };
            String u = translate("Bündnis");
            info.setText(u, h, null);
            info.setActive(true);
        }
        // Bits 0-1 name the receiving seat and bits 2-3 the seat that lost the knight.
        if ((windowPhase == 17) && !windowClosed) {
            String[] h = {
                    translate("§1 hat von §2 einen Ritter überlaufen lassen.°"
                            + spielerName[(int) (windowInfo & 3)] + "°"
                            + spielerName[(int) (windowInfo >> 2 & 3)])
            };
            String u = translate("Überläufer");
            info.setText(u, h, null);
            info.setActive(true);
        }

        // The low 10 bits are the card number, bits 10-11 the drawing seat, and bits 20-29 equal
        // to 1 mean the card came from the market, in which case its picture is shown. Bit 30 adds
        // four lines announcing that the last power card is gone; h already reserves those slots
        // as empty strings.
        if ((windowPhase == 20) && !windowClosed) {
            String[] h = {
                    translate("§1 zieht eine Karte §2 nach.°" + spielerName[(int) (windowInfo >> 10 & 3)] + "°"
                            + ((windowInfo >> 20 & 1023) == 1 ? helpTexte[3] : ""))
                    , "", "", "", ""
            };
            String u = translate("Nachziehen");
            if ((windowInfo >> 30) == 1) {
                h[h.length - 4] = translate("Die letzte Machtkarte wurde gezogen.");
                h[h.length - 3] = translate("Es dürfen ab sofort nur noch die Karten auf der Hand");
                h[h.length - 2] = translate("gespielt oder verkauft werden. Sobald die letzte");
                h[h.length - 1] = translate("Karte gespielt wurde, ist das Spiel zu Ende");

            }
            if ((windowInfo >> 20 & 1023) == 1) {
                info.setText(u, h, new Image[]{kartenImg[kartenbild[(int) (windowInfo & 1023)]]});
            } else {
                info.setText(u, h, null);
            }
            info.setActive(true);
        }

        // Each seat i owns the byte at 8 * i; for mine j, bit 2j + 1 means the monopoly was gained
        // and bit 2j that it was lost. For example, seat 1 gaining the gold monopoly (j = 2) sets
        // bit 8 + 5 = 13.
        if ((windowPhase == 21) && !windowClosed) {
            String[] h = new String[mitsp];
            String u = translate("Minenmonopol");
            int c = 0;
            for (int i = 0; i < mitsp; i++) {
                c = 0;
                h[i] = "";
                for (int j = 0; j < mitsp; j++) {
                    if ((windowInfo >> (8 * i + j * 2 + 1) & 1) == 1) {
                        h[i] += translate("§1 hat das §2-Minen Monopol. Er bekommt dafür 5 Siegpunkte°" +
                                spielerName[i] + "°" + minenNames[j]);
                    }
                    if ((windowInfo >> (8 * i + j * 2) & 1) == 1) {
                        h[i] += translate("§1 verliert das §2-Minen Monopol. Er verliert 5 Siegpunkte°" +
                                spielerName[i] + "°" + minenNames[j]);
                    }
                }
            }
            info.setText(u, h, null);
            info.setActive(true);
        }

        // Final window. With endwertung, each seat gets a line with its ducats and a +5 or +3
        // bonus for money rank 1 or 2, and the headline moves to index mitsp. Every seat ranked
        // first is appended to the second-to-last line, c picks singular or plural, and the points
        // of the last winner found fill the final line.
        if ((windowPhase == 1000) && !windowClosed) {
            info.setPlace(windowWinKor[0], windowWinKor[1], windowWinKor[2], windowWinKor[3]);
            int c = 0;
            String[] h = {
                    translate("Glückwunsch"), ""
            };
            info.getTextButton("OK").setPlace(windowWinKor[4], windowWinKor[5]);
            if (endwertung) {
                h = new String[mitsp + 2];
                h[mitsp] = translate("Glückwunsch");
                for (int i = 0; i < anzMitSpieler; i++) {
                    h[i] = spielerName[i] + ": " + geld[i] + " " + translate("Dukaten") + "\t\t";
                    if (gplatz[i] == 1) {
                        h[i] += "   +5 " + translate("Punkte");
                    } else if (gplatz[i] == 2) {
                        h[i] += "   +3 " + translate("Punkte");
                    }
                }
            }
            int i;
            for (i = 0; i < anzMitSpieler; i++) {
                if (platz[i] == 1) {
                    c++;
                    gewinner = i;
                    h[h.length - 2] = h[h.length - 2] + ", " + spielerName[gewinner];
                }
            }
            if (c == 1) {
                h[h.length - 2] += translate(" hat");
            } else {
                h[h.length - 2] += translate(" haben");
            }
            h[h.length - 1] = translate("mit") + " " + points[gewinner] + " " +
                    translate("Punkten gewonnen.");
            String u = translate("Spielende");
            info.setText(u, h, null);
            info.setActive(true);
        }

        // Marks a window as shown even if no phase block matched the current windowPhase.
        info.validate();
        master.repaint();
        windowStillOpen = true;
    }

    /**
     * Refreshes the controls after each state change. In phase 2 on the own turn it opens the
     * execute/sell/cancel dialog and drops any queued windows. In phase 4 it offers two actions
     * decoded from wahlkarte: 0x32 gives wahl = {1, 2}.
     */
    public void setupButtons() {

        if ((phase == 2) && iAmPlaying) {
            aktion.setActive(true);
            windowP.removeAllElements();
            windowI.removeAllElements();
            closeWindow();
        }

        setCursor();

        if ((phase == 4) && iAmPlaying) {
            wahl[0] = (wahlkarte & 15) - 1;
            wahl[1] = (wahlkarte >> 4) - 1;
            kartenWahl.setBilder2Display(wahl);
            kartenWahl.setActive(true);
        }

        setStatus();
        setLinksRechts();

        master.repaint();
    }

    /**
     * Spectators see seat 0's values; mine counts above 2 are shown in red.
     */
    public void setStatus() {
        if (!initialized) {
            return;
        }
        int sia = iAmId;
        if (sia == -1) {
            sia = 0;
        }
        statusTool[0].setValue(points[sia]);
        statusTool[1].setValue(geld[sia]);
        for (int i = 0; i < 4; i++) {
            statusTool[2 + i].setValue(minen[sia][i]);
            if (minen[sia][i] > 2) {
                statusTool[2 + i].setColor(Color.red);
            } else {
                statusTool[2 + i].setColor(Color.black);
            }
        }
        for (int i = 0; i < statusTool.length; i++) {
            statusTool[i].validate();
        }
    }

    /**
     * Message 999 carries no payload.
     */
    public void sendLeaveHouse() {
        Data dat = master.makeData(999);
        master.sendDataObject(dat);
    }

    /**
     * Answers a join request with message 911 carrying the yes/no value.
     */
    public synchronized void sendJoinAnswer(int janein) {
        Data dat = master.makeData(911);
        dat.v.addElement(new Integer(janein));
        master.sendDataObject(dat);
    }

    public synchronized void sendRemove(int wen) {
        Data dat = master.makeData(912);
        dat.v.addElement(new Integer(wen));
        master.sendDataObject(dat);
    }

    /**
     * The wrappers below only build payloads for sendAction: a hand or market index, a row/column
     * pair, an edge type followed by row and column (the same order as neueGrenzen), or a dialog
     * choice.
     */
    public synchronized void sendKarte(int act, int skp) {
        int[] a = new int[1];
        a[0] = skp;
        sendAction(act, a);
    }

    public synchronized void sendKoord(int act, int z, int s) {
        int[] a = new int[2];
        a[0] = z;
        a[1] = s;
        sendAction(act, a);
    }

    public synchronized void sendGrenze(int act, int z, int s, int k) {
        int[] a = new int[3];
        a[0] = k;
        a[1] = z;
        a[2] = s;
        sendAction(act, a);
    }

    public synchronized void sendKartenAktion(int act, int typ) {
        int[] a = new int[1];
        a[0] = typ;
        sendAction(act, a);
    }

    /**
     * Sendet eine Aktion mit ihren Parametern an den Server.
     */
    public synchronized void sendAction(int act, int[] payload) {
        // Only one action may be outstanding: while setzen is false the call is dropped silently,
        // and getData re-opens the gate on the next server message. A null payload is sent as an
        // empty array.
        if (!setzen) {
            return;
        }
        if (payload == null) {
            payload = new int[0];
        }

        Data dat = master.makeData(100);
        dat.v.addElement(new Integer(act));
        dat.v.addElement(payload);
        master.sendDataObject(dat);
        String s = "send" + act;
        if (payload != null) {
            for (int i = 0; i < payload.length; i++) {
                s += " p[" + i + "]=" + payload[i];
            }
        }
        // Closing the gate here is what enforces one action per server reply; the cursor is
        // recomputed right away.
        setzen = false;
        setCursor();
    }

    /**
     * With 5 market cards and 3 visible, left is enabled for start > 0 and right for start < 2.
     */
    public void setLinksRechts() {
        if (machtStart > 0) {
            links.enable();
        } else {
            links.disable();
        }

        if (machtStart < machtmarkt.size() - machtMarktSize) {
            rechts.enable();

        } else {
            rechts.disable();
        }
    }

    /**
     * The zoom buttons are handled before the base class and return early. Zooming in loads the
     * large images the first time, and zooming out resets the pan. Id 1 sends action 0 for seated
     * players, 11 and 19 scroll the market, and 26 sends the draw from the pile (20, -1) in phase
     * 20.
     */
    public void buttonPressed(BaseTool bt) {
        int id = bt.id;

        if (bt.getName() != null && bt.getName().equals("zoom")) {
            if (zoom == 0) {
                zoom ^= 1;
                if (feldGrImg == null) {
                    initGross();
                }
                master.buttonBar.disable("zoom");
                master.buttonBar.enable("zoom-m");
            }
            return;
        }

        if (bt.getName() != null && bt.getName().equals("zoom-m")) {
            if (zoom == 1) {
                zoom ^= 1;
                offset[0] = 0;
                offset[1] = 0;
                master.buttonBar.enable("zoom");
                master.buttonBar.disable("zoom-m");
            }
            return;
        }

        super.buttonPressed(bt);

        switch (id) {
            case 1:
                if (iAmId >= 0) {
                    sendAction(0, null);
                }
                break;
            case 11:
                if (machtStart > 0) {
                    machtStart--;
                }
                setLinksRechts();
                break;
            case 19:
                if (machtStart < machtmarkt.size() - machtMarktSize) {
                    machtStart++;
                }
                setLinksRechts();
                break;
            case 26:
                if (iAmId < 0) {
                    return;
                }
                if (phase == 20) {
                    weiter.setActive(false);
                    sendKarte(20, -1);
                    master.repaint();
                } else {
                    weiter.setActive(true);
                }
                break;
            default:
        }
        master.repaint();
    }

    /**
     * Matches the dialog's button label: in phase 2 the action dialog's buttons send choice 0
     * (execute), 1 (sell) or 2 (cancel); OK moves the window queue on.
     */
    public void dialogSelect(String bText) {
        if (bText.equals("Ausführen") && (phase == 2)) {
            sendKartenAktion(2, 0);
            aktion.setActive(false);
            master.repaint();
        }
        if (bText.equals("Verkaufen") && (phase == 2)) {
            sendKartenAktion(2, 1);
            aktion.setActive(false);
            master.repaint();
        }
        if (bText.equals("Abbrechen") && (phase == 2)) {
            sendKartenAktion(2, 2);
            aktion.setActive(false);
            master.repaint();
        }
        if (bText.equals("OK")) {
            info.setActive(false);
            closeWindow();
            master.repaint();
        }
        super.dialogSelect(bText);
    }

    /**
     * Always starts a fresh thread at priority MIN_PRIORITY + 2; any earlier loop stops on its
     * next check because thread no longer refers to it.
     */
    public void start() {
        thread = null;
        quit = false;

        if (thread == null) {
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY + 2);
            thread.start();
        }
    }

    /**
     * Either the flag or the cleared reference ends the run loop at its next check.
     */
    public void stop() {
        quit = true;
        if (thread != null) {
            thread = null;
        }
    }

    /**
     * Each pass sleeps about 50 * sleeper ms, 150 ms by default. In phase 1 the turn marker
     * flashes for 16 toggles: the visible state lasts 12 passes and the hidden state 4, because
     * the off state counts in steps of 3.
     */
    public void run() {
        int w = 0;
        long t, deltat = 0, tolong = 0;
        repaint();
        while (!quit && thread == Thread.currentThread()) {
            t = System.currentTimeMillis();
            deltat = 0;

            // Blinken
            if ((phase == 1) && sblinkCount < 16) {
                if (!sblink) {
                    sblinkTick += 3;
                } else {
                    sblinkTick += 1;
                }
                if (sblinkTick > 11) {
                    sblinkCount++;
                    sblink = !sblink;
                    paintagain = true;
                    sblinkTick = 0;
                }
            } else {
                sblink = true;
            }

            // Once blinkCount reaches 16, blink is held true; the count restarts on phase changes,
            // in phase 20 and when the alliance windows open.
            if ((phase != 20) && (phase >= 14) && (phase <= 7) || (blinkCount >= 16)) {
                blink = true;
            } else {
                if (!blink) {
                    blinkTick += 3;
                } else {
                    blinkTick += 1;
                }
                if (blinkTick > 11) {
                    blinkCount++;
                    blink = !blink;
                    paintagain = true;
                    blinkTick = 0;
                }
            }

            if (paintagain) {
                master.repaint();
                for (int i = 0; i < 3; i++) {
                    if (users[i] != null) {
                        ((UserDisplay) users[i]).validate();
                    }
                }
                paintagain = false;
                deltat = System.currentTimeMillis() - t;
                // If a repaint pass takes longer than 50 * sleeper - 20 ms (130 ms at first) ten
                // times in a row, the period grows by 50 ms.
                if (deltat > 50 * sleeper - 20) {
                    tolong++;
                    if (tolong == 10) {
                        sleeper++;
                        tolong = 0;
                    }
                } else {
                    tolong = 0;
                }
            }
            try {
                // Sleeps the rest of the period, never a negative time.
                Thread.sleep(Math.max(0L, 50 * sleeper - deltat));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Events whose id is not 1 only record the drag anchor (above y 410) and open the card
     * description for a hand card under the pointer, then return. Game clicks are handled only for
     * id 1.
     */
    public boolean mouseDown(Event e, int x, int y) {
        if (e.id != 1) {
            if (y < 410) {
                ceX = x - offset[0];
                ceY = y - offset[1];
            }

            for (int i = 0; i < 3; i++) { // Ausgabe der Kartenbeschreibung
                if ((handkarten != null) && (handkarten[i] > -1) && (gespielteKarte != i)
                        && (x > kartencor[i]) && (x < kartencor[i] + 47) && (y > kartenY) && (y < kartenY + 70)) {
                    calcBubble(i);
                    bubble.setActive(true);
                }
            }

        }

        if (e.id != 1) {
            return true;
        }

        bubble.setActive(false);

        // Cell (i, j) covers the pixels strictly between offset + feldstart + felddim * j and the
        // next multiple. With small zoom, no pan and feldstart (176, 10), a click at (200, 60)
        // hits column 0 and row 1 and sends (phase, 1, 0).
        if ((phase == 0 || (phase > 5 && phase < 15)) && iAmPlaying && phase != 10 ||
                ((iAmId == zwischenPlayer) && (phase == 10))) { // Feldauswahl
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 12; j++) {
                    if ((x > offset[0] + feldstart[0] + felddim[zoom][0] * j) &&
                            (x < offset[0] + feldstart[0] + felddim[zoom][0] * (j + 1)) &&
                            (y > offset[1] + feldstart[1] + felddim[zoom][1] * i) &&
                            (y < offset[1] + feldstart[1] + felddim[zoom][1] * (i + 1))
                            ) {

                        sendKoord(phase, i, j);
                        // The prompt windows of phases 8..14 close once their cell has been
                        // chosen.
                        if (phase > 7 && phase < 15 && !windowClosed) {
                            closeWindow();
                        }
                        return true;
                    }
                }
            }
        }

        // Border placement. Only empty edges are candidates. Horizontal edges start at row 1 and
        // vertical ones at column 1, so the outer grid border cannot be chosen. The hit band is ±5
        // px across the line (±10 large) and 5..33 px along it (10..66 large).
        if ((phase == 5) && iAmPlaying) {

            for (int i = 1; i < 12; i++) { // Grenzenauswahl - horizontal
                for (int j = 0; j < 12; j++) {
                    if ((kanten[0][i][j] & 0x3ff) == 0
                            && (x > offset[0] + feldstart[0] + felddim[zoom][0] * j + (zoom == 0 ? 5 : 10)) &&
                            (x < offset[0] + feldstart[0] + felddim[zoom][0] * j + (zoom == 0 ? 33 : 66)) &&
                            (y > offset[1] + feldstart[1] + felddim[zoom][1] * i - (zoom == 0 ? 5 : 10)) &&
                            (y < offset[1] + feldstart[1] + felddim[zoom][1] * i + (zoom == 0 ? 5 : 10))
                            ) {
                        sendGrenze(phase, i, j, 0);
                        return true;
                    }
                }
            }

            for (int i = 0; i < 12; i++) { // Grenzenauswahl - vertikal
                for (int j = 1; j < 12; j++) {
                    if ((kanten[1][i][j] & 0x3ff) == 0
                            && (x > offset[0] + feldstart[0] + felddim[zoom][0] * j - (zoom == 0 ? 5 : 10)) &&
                            (x < offset[0] + feldstart[0] + felddim[zoom][0] * j + (zoom == 0 ? 5 : 10)) &&
                            (y > offset[1] + feldstart[1] + felddim[zoom][1] * i + (zoom == 0 ? 5 : 10)) &&
                            (y < offset[1] + feldstart[1] + felddim[zoom][1] * i + (zoom == 0 ? 33 : 66))
                            ) {
                        sendGrenze(phase, i, j, 1);
                        return true;
                    }
                }
            }

        }

        // A click on an occupied hand slot that is not already being played sends that slot index.
        if ((phase == 1) && iAmPlaying) { // Kartenauswahl
            for (int i = 0; i < 3; i++) {
                if ((handkarten[i] > -1) &&
                        (gespielteKarte != i) &&
                        (x > kartencor[i]) &&
                        (x < kartencor[i] + 47) &&
                        (y > kartenY) &&
                        (y < kartenY + 70)
                        ) {
                    sendKarte(phase, i);
                }
            }
        }

        // Phase 20: the pile sends -1 and a market slot sends its absolute index i + machtStart.
        // While verkauft is set, the last market card, the one just sold and crossed out in paint,
        // is excluded.
        if ((phase == 20) && iAmPlaying) { // Machtkarte
            if ((x > kartencor[3]) && (x < kartencor[3] + 47) && (y > kartenY) && (y < kartenY + 70)) {
                sendKarte(20, -1);
            }
            for (int i = 0; i < 3; i++) {
                if ((x > kartencor[i + 4]) && (x < kartencor[i + 4] + 47) && (y > kartenY) && (y < kartenY + 70)
                        && ((!verkauft && i + machtStart < machtmarkt.size()) ||
                        ((i + machtStart) < (machtmarkt.size() - 1)))
                        ) {
                    sendKarte(20, i + machtStart);
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Panning moves the grid so the pressed point stays under the pointer; drags on or below
     * feldLimitKor[1] are ignored.
     */
    public boolean mouseDrag(Event ev, int x, int y) {
        if ((ceX != 0) && (ev.id != 1) && (y < feldLimitKor[1])) {
            offset[0] = x - ceX;
            offset[1] = y - ceY;
            master.repaint();
        }
        return true;
    }

    /**
     * Hover coordinates update only while tracking is on (seX != -1).
     */
    public boolean mouseMove(Event ev, int x, int y) {
        if ((seX != -1) && (y < feldLimitKor[1])) {
            seX = x;
            seY = y;
            master.repaint();
        }
        return true;
    }

    public boolean mouseUp(Event ev, int x, int y) {
        // Releasing ends the drag; the pan offset stays where it is.
        if ((ceX != 0) && (ev.id != 1)) {
            int limitY = feldLimitKor[1];
            ceX = 0;
            ceY = 0;
            master.repaint();
        }
        return true;
    }

    /**
     * Anchors the bubble at the card's top-left corner and takes the text from the card's picture
     * number.
     */
    public void calcBubble(int was) {

        int bx = kartencor[was];
        int by = kartenY;

        bubble.setAll(bx, by, 150, 90, bubbleText[kartenbild[handkarten[was]]]);
        bubble.setActive(true);
    }

//----------------------------------------------------------------------------

    public boolean anzeige(int i, int j) {
        // Tells paint whether the piece at (i, j) is drawn in this frame; returning blink makes it
        // flash. Castles in burgenmoeglich flash in phases 8, 9, 12, 13 and 20. In phase 10, cells
        // eligible for knight placement and new castles flash, and new knights flash in phases 10,
        // 11 and 20.
        if (phase == 20 || phase == 12 || phase == 13 || phase == 8 || phase == 9) {
            for (int k = 0; k < 8; k++) {
                if (burgenmoeglich[k][0] == i && (burgenmoeglich[k][1] == j)) {
                    return blink;
                }
            }
        }
        if (phase == 10) {
            if (rittermoeglich[i][j] > 0) {
                return blink;
            }
            for (int k = 0; k < 2; k++) {
                if ((neueBurgen[k][0] == i) && (neueBurgen[k][1] == j)) {
                    return blink;
                }
            }
        }
        if ((phase == 20) || (phase == 10) || phase == 11) {
            for (int k = 0; k < 2; k++) {
                if ((neueRitter[k][0] == i) && (neueRitter[k][1] == j)) {
                    return blink;
                }
            }
            return true;
        }
        return true;
    }

    public boolean anzeigeFeld(int i, int j) {
        // Cells are highlighted where a knight may go (phases 0 and 6), where expansion is
        // possible (phase 7), where a new cell appeared (phase 20), or where they belong to the
        // newly founded territory.
        if (((phase == 0) && (rittermoeglich[i][j] > 0)) ||
                ((phase == 6) && (rittermoeglich[i][j] > 0)) ||
                ((phase == 7) && (erweiternmoeglich[i][j] > 0))) {
            return true;
        } else if (phase == 20) {
            for (int k = 0; k < 2; k++) {
                if ((neueFelder[k][0] == i) && (neueFelder[k][1] == j)) {
                    return true;
                }
            }
        }
        if (((feld[i][j]) >> 10) == neuesGebiet) {
            return true;
        }
        return false;
    }

    public boolean anzeigeGrenzen(int t, int i, int j) {

        // Only in phase 20 do the borders just placed flash; all others are always drawn.
        if (phase == 20) {
            for (int k = 0; k < 3; k++) {
                if ((neueGrenzen[k][0] == t) && (neueGrenzen[k][1] == i) && (neueGrenzen[k][2] == j)) {
                    return blink;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Painting directly instead of the default clear-then-paint avoids flicker; everything is
     * drawn offscreen anyway.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Draws in fixed order: background, terrain, cell highlights, edges and pieces, candidate
     * borders, menu, own name, market, pile and hand. Drawing stops after the background until
     * init and the option data from message 102 are present, and spectators stop before the hand
     * cards.
     */
    public void paint(Graphics bg) {

        // Hintergrund
        backG = master.getOffScreenGraphics();
        backG.setClip(0, 0, myWidth(), myHeight());
        backG.setColor(backC);
        backG.fillRect(0, 0, myWidth(), myHeight());

        if (burgenmoeglich == null) {
            System.out.println("null null");
        }

        if (!initialized || burgenmoeglich == null) {
            return;
        }

        backG.setColor(Color.white);

        // Spielfeld darstellen

        if (zoom != 0 && bauGrImg != null) {
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 12; j++) {
                    // Terrain image index = terrain value from feld plus the variant offset from
                    // grafik, both indexing feldNames.
                    backG.drawImage(feldGrImg[(feld[i][j] & 0x3ff) + grafik[i][j]],
                            offset[0] + feldstart[0] + felddim[zoom][0] * j,
                            offset[1] + feldstart[1] + felddim[zoom][1] * i,
                            null);
                }
            }
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 12; j++) {
                    if (anzeigeFeld(i, j)) {
                        backG.drawImage(feldhighGrImg[(feld[i][j] & 0x3ff) + grafik[i][j]],
                                offset[0] + feldstart[0] + felddim[zoom][0] * j,
                                offset[1] + feldstart[1] + felddim[zoom][1] * i,
                                null);
                    }
                }
            }

            // Edges are walked over 13x13 so the bottom and right border lines are included;
            // pieces are only drawn inside the 12x12 grid. The large set uses twice the small
            // pixel offsets.
            for (int j = 0; j < 13; j++) {
                for (int i = 0; i < 13; i++) {
                    for (int k = 0; k < 2; k++) {
                        if ((kanten[k][i][j] & 0x3ff) == 2) {
                            backG.drawImage(bauGrImg[10 + k],
                                    offset[0] + feldstart[0] + felddim[zoom][0] * j - (k == 0 ? 0 : 10),
                                    offset[1] + feldstart[1] + felddim[zoom][1] * i - (k == 0 ? 16 : 0),
                                    null);
                        }
                        if ((kanten[k][i][j] & 0x3ff) == 1 && anzeigeGrenzen(k, i, j)) {
                            backG.drawImage(bauGrImg[8 + k],
                                    offset[0] + feldstart[0] + felddim[zoom][0] * j - (k == 0 ? 0 : 10),
                                    offset[1] + feldstart[1] + felddim[zoom][1] * i - (k == 0 ? 16 : 0),
                                    null);
                        }
                    }
                    if (i < 12 && j < 12 && (gebaut[i][j] & 0x3ff) > 0 && anzeige(i, j)) {
                        // gebaut = (2 << 10) | 1, a knight of seat 2, gives index 1 - 1 + 4 = 4,
                        // the yellow knight; a castle of seat 0 (kind 2) gives index 1.
                        backG.drawImage(bauGrImg[(gebaut[i][j] & 0x3ff) - 1 + 2 * (gebaut[i][j] >> 10)],
                                offset[0] + feldstart[0] + felddim[zoom][0] * j + ((gebaut[i][j] & 0x3ff) == 1 ? 10 : 4),
                                offset[1] + feldstart[1] + felddim[zoom][1] * i + ((gebaut[i][j] & 0x3ff) == 1 ? -8 : -16),
                                null);
                    }
                }
            }
            backG.setColor(Color.white);
            if (iAmPlaying) {
                for (int k = 0; k < 2; k++) {
                    for (int i = 0; i < 13; i++) {
                        for (int j = 0; j < 13; j++) {
                            // In border phase the current player sees a white outline around every
                            // edge where a border may go.
                            if (phase == 5) {
                                if (grenzemoeglich[k][i][j] > 0) {
                                    if (k == 0) {
                                        backG.drawRect(offset[0] + feldstart[0] + felddim[zoom][0] * j + 6,
                                                offset[1] + feldstart[1] + felddim[zoom][1] * i - 8,
                                                40, 14);
                                    } else {
                                        backG.drawRect(offset[0] + feldstart[0] + felddim[zoom][0] * j - 8,
                                                offset[1] + feldstart[1] + felddim[zoom][1] * i + 6,
                                                14, 40);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 12; j++) {
                    backG.drawImage(feldImg[(feld[i][j] & 0x3ff) + grafik[i][j]],
                            offset[0] + feldstart[0] + felddim[zoom][0] * j,
                            offset[1] + feldstart[1] + felddim[zoom][1] * i,
                            null);
                }
            }
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 12; j++) {
                    if (anzeigeFeld(i, j)) {
                        backG.drawImage(feldhighImg[(feld[i][j] & 0x3ff) + grafik[i][j]],
                                offset[0] + feldstart[0] + felddim[zoom][0] * j,
                                offset[1] + feldstart[1] + felddim[zoom][1] * i,
                                null);
                    }
                }
            }


            for (int j = 0; j < 13; j++) {
                for (int i = 0; i < 13; i++) {
                    for (int k = 0; k < 2; k++) {
                        if ((kanten[k][i][j] & 0x3ff) == 2) {
                            backG.drawImage(bauImg[10 + k],
                                    offset[0] + feldstart[0] + felddim[zoom][0] * j - (k == 0 ? 0 : 5),
                                    offset[1] + feldstart[1] + felddim[zoom][1] * i - (k == 0 ? 8 : 0),
                                    null);
                        }
                        if ((kanten[k][i][j] & 0x3ff) == 1 && anzeigeGrenzen(k, i, j)) {
                            backG.drawImage(bauImg[8 + k],
                                    offset[0] + feldstart[0] + felddim[zoom][0] * j - (k == 0 ? 0 : 5),
                                    offset[1] + feldstart[1] + felddim[zoom][1] * i - (k == 0 ? 8 : 0),
                                    null);
                        }
                    }
                    if (i < 12 && j < 12 && (gebaut[i][j] & 0x3ff) > 0 && anzeige(i, j)) {

                        backG.drawImage(bauImg[(gebaut[i][j] & 0x3ff) - 1 + 2 * (gebaut[i][j] >> 10)],
                                offset[0] + feldstart[0] + felddim[zoom][0] * j + ((gebaut[i][j] & 0x3ff) == 1 ? 5 : 2),
                                offset[1] + feldstart[1] + felddim[zoom][1] * i + ((gebaut[i][j] & 0x3ff) == 1 ? -4 : -8),
                                null);
                    }
                }
            }
            backG.setColor(Color.white);
            if (iAmPlaying) {
                for (int k = 0; k < 2; k++) {
                    for (int i = 0; i < 13; i++) {
                        for (int j = 0; j < 13; j++) {
                            if (phase == 5) {
                                if (grenzemoeglich[k][i][j] > 0) {
                                    if (k == 0) {
                                        backG.drawRect(offset[0] + feldstart[0] + felddim[zoom][0] * j + 4,
                                                offset[1] + feldstart[1] + felddim[zoom][1] * i - 6,
                                                29, 10);
                                    } else {
                                        backG.drawRect(offset[0] + feldstart[0] + felddim[zoom][0] * j - 6,
                                                offset[1] + feldstart[1] + felddim[zoom][1] * i + 4,
                                                10, 29);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Menü darstellen
        backG.drawImage(menuImg[0], menuXY[0], menuXY[1], null);
        backG.drawImage(menuImg[0], menuXY[0] + 60, menuXY[1], null);
        backG.drawImage(menuImg[0], menuXY[0] + 60 + 60, menuXY[1], null);
        // Repeats the 60 px menu tile across the right menu width: 266 gives tiles at 0, 60, 120,
        // 180 and 240.
        for (int w = 0; w < menuXY[6]; w += 60) {
            backG.drawImage(menuImg[0], menuXY[2] + w, menuXY[1], null);
        }

        backG.drawImage(menuImg[1], menuXY[0] + 32, menuXY[1] - 25, null); // Spielername

        backG.drawImage(menuImg[2], menuXY[0] + 10, menuXY[1] + 14, null); // Karten
        backG.drawImage(menuImg[2], menuXY[0] + 64, menuXY[1] + 14, null);
        backG.drawImage(menuImg[2], menuXY[0] + 118, menuXY[1] + 14, null);
        for (int i = 0; i < 4; i++) {
            backG.drawImage(menuImg[2], menuXY[2] + 50 + i * 54, menuXY[3] + 14, null);
        }
        backG.setColor(new Color(0x593d15));
        backG.drawLine(menuXY[2], menuXY[1], menuXY[2], menuXY[1] + 120);

        // Spielername
        backG.setFont(ImageStore.info14Font);
        // Seated players see their 1-based seat label in their own colour; spectators see the
        // first seat's name in the first colour.
        String nameStr = iAmId == -1 ? spielerName[0] : helpTexte[4] + " " + (iAmId + 1);
        int nameId = iAmId == -1 ? 0 : iAmId;
        if (nameId >= 0) {
            drawSizedBorderdString(backG, farben[nameId], Color.black, nameStr, menuXY[0] + 91, menuXY[1] - 3, 148, true);
            if (iAmPlaying && sblink) {
                backG.drawImage(userStatusImg[1], menuXY[0] + 73 - backG.getFontMetrics().stringWidth(nameStr) / 2,
                        menuXY[1] - 19, 13, 19, null);
            }
        } else {
            backG.setColor(farben[nameId]);
            backG.drawString(nameStr, menuXY[0] + 62 - backG.getFontMetrics().stringWidth(nameStr) / 2, menuXY[1] - 4);
        }

        // Karten und Preise darstellen (Machtmarkt)
        for (int i = machtStart; i < machtStart + 3; i++) {
            if (i < machtmarkt.size()) {
                backG.drawImage(kartenImg[kartenbild[machtmarkt.elementAt(i)]], kartencor[i + 4 - machtStart], kartenY, null);
                backG.setColor(Color.red);
                backG.drawString("" + kartenpreis[machtmarkt.elementAt(i)], kartencor[i + 4 - machtStart] + 3, kartenY + 14);
                backG.setColor(Color.blue);
                backG.drawString("(" + kartenwert[machtmarkt.elementAt(i)] + ")", kartencor[i + 4 - machtStart] + 28, kartenY + 64);
                // Only the current player sees the cross over the card just sold.
                if (verkauft && iAmPlaying && (i == machtmarkt.size() - 1)) {
                    backG.drawImage(kartenImg[20], kartencor[i + 4 - machtStart] , kartenY, null);
                }
            }
        }
        backG.setColor(Color.black);

        // Stapel darstellen

        if (nachziehStapel > 0) {
            // The back image steps every 15 cards: 10 cards give image 15 and 40 cards give image
            // 13; the count is printed on top.
            backG.drawImage(kartenImg[15 - ((nachziehStapel - 1) / 15)], kartencor[3], kartenY, null);
            backG.drawString("" + nachziehStapel, kartencor[3] + 4, kartenY + 14);
        } else { // leerer Stapel
            // When the pile is empty in phase 20, the current player sees it alternate between the
            // brightened and the neutral back.
            if ((phase == 20) && iAmPlaying && !blink) {
                backG.drawImage(kartenImg[22], kartencor[3], kartenY, null);
            } else {
                backG.drawImage(kartenImg[21], kartencor[3], kartenY, null);
            }
        }

        if (iAmId < 0) {
            return;
        }

        // Handkarten darstellen
        backG.setFont(statusFont);
        for (int i = 0; i < 3; i++) {
            // The slot being played is hidden from its owner only during the own turn.
            if ((handkarten[i] > -1) && ((i != gespielteKarte) || !iAmPlaying)) {
                backG.drawImage(kartenImg[kartenbild[handkarten[i]]], kartencor[i], kartenY, null);
                backG.setColor(Color.red);
                backG.drawString("" + kartenpreis[handkarten[i]], kartencor[i] + 3, kartenY + 14);
                backG.setColor(Color.blue);
                backG.drawString("(" + kartenwert[handkarten[i]] + ")", kartencor[i] + 28, kartenY + 64);
            }
        }
        backG.dispose();

    }

    public void playSound(int clip) {
        ImageStore.playClip("loewenSounds", clip);
    }

    public void playAni(int[] clip, int extra) {

    }

    public void initSettings() {
        // Starts with every head setting enabled and then switches off entries 0, 1, 2, 4 and 7.
        boolean enabled[] = new boolean[COWPreferences.heads.length];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = true;
        }
        enabled[0] = false;
        enabled[4] = false;
        enabled[7] = false;
        enabled[1] = false;
        enabled[2] = false;
        settingsTool = new SettingsTool(enabled);
        settingsTool.setSettingsChangeListener(this);
        settingsTool.setActive(false);
        master.to.addTool(settingsTool);
    }

    /**
     * Needs construct first because the chat tool, buttons and status bar are placed from menuXY.
     * It loads image and sound sets, builds cursors and tools, and sets initialized only near the
     * end, so state messages arriving earlier update the data but not the tools.
     */
    public void init(String params) {
        gewinner = -1;
        finished = false;
        // Buttonbar..
        master.to.addTool(master.buttonBar);
        master.to.addTool(master.chatTool);
        master.chatTool.setPlace(menuXY[4], menuXY[1] - 52, menuXY[2] - menuXY[4], menuXY[5]);

        // Images
        String[] menuNames = {"spielMenu.png,O", "spielerName.png", "kartenRahmenHoch.png", "statusleiste.png,O"};

        String path = "";
        path = "siedlerPicsNeu/menu/";
        menuImg = ImageStore.readImageSet("menuL", path, menuNames);

        path = "loewenherzPics/";
        String[] soundNames = {
                "ertrag.wav", "getnoresource.wav", "buildsettlement.wav",
                "playknight.wav", "buildstreet.wav", "aufwertung.wav",
                "ueberl.wav", "buendnis.wav", "cardbuy.wav", "winner.wav", "playmonopol02.wav", "vertreiben.wav", "nextplayer.wav", "Mouseclick.wav"
        };
        path = "siedlerSounds/";
        ImageStore.readSoundSet("loewenSounds", path, soundNames);

        String[] userTrad = {"Gegnerinfo_W.png", "dran.gif,G", "hut.gif,G", "bgmhut.gif,G"};
        userStatusImg = ImageStore.readImageSet("userStatusLW", "siedlerPicsNeu/gegner/", userTrad);

        path = "loewenherzPics/feld/";
        String[] feldNames = {
                "Weide_1.jpg", "Wald_1.jpg", "Dorf.jpg", "Koenigsstadt.jpg",
                "Gebirge_Kupfer.jpg", "Gebirge_Silber.jpg", "Gebirge_Gold.jpg", "Gebirge_Edelstein.jpg",
                "Weide_2.jpg", "Weide_3.jpg", "Weide_4.jpg", "Weide_5.jpg",
                "Weide_6.jpg", "Weide_7.jpg", "Weide_8.jpg", "Wald_2.jpg",
                "Wald_3.jpg", "Wald_4.jpg", "Wald_5.jpg", "Wald_6.jpg",
                "Wald_7.jpg", "Wald_8.jpg", "Wald_9.jpg",
            };
        feldImg = ImageStore.readImageSet("feldL", path, feldNames);

        path = "loewenherzPics/feldhigh/H_";
        feldhighImg = ImageStore.readImageSet("feldLH", path, feldNames);

        path = "loewenherzPics/";
        String[] bauNames = {
                "Ritter_blau.gif", "Burg_blau.gif", "Ritter_rot.gif", "Burg_rot.gif",
                "Ritter_gelb.gif", "Burg_gelb.gif", "Ritter_weiss.gif", "Burg_weiss.gif",
                "grenzew.gif", "grenzes.gif", "grenzewh.gif", "grenzesh.gif",
            };
        bauImg = ImageStore.readImageSet("bauL", path, bauNames);

        path = "loewenherzPics/karten/klein/";
        String[] kartenNames = {
                "Grenze.jpg", "2_Grenzen.jpg", "3_Grenzen.jpg", "Ritter.jpg",
                "2_Ritter.jpg", "Erweiterung.jpg", "Ueberlaeufer.jpg", "Buendnis.jpg",
                "Ritter_Grenze.jpg", "Grenze_Erweiterung.jpg", "Ritter_Erweiterung.jpg", "2Ritter_Erweiterung.jpg",
                "Rueckseiten_A.jpg", "Rueckseiten_B.jpg", "Rueckseiten_C.jpg", "Rueckseiten_D.jpg",
                "grauegrenzen.gif", "graueritter.gif", "graue2ritter.gif", "grauerweitern.gif", "kreuz.gif",
                "Rueckseite_neutral.jpg", "Rueckseite_aufgehellt.jpg"
            };
        kartenImg = ImageStore.readImageSet("kartenL", path, kartenNames);

        path = "loewenherzPics/buttons/klein/";
        String[] butsNames = {
                "grenze.gif", "2grenze.gif", "3grenze.gif", "ritter.gif",
                "2ritter.gif", "erweitern.gif", "ueberlaeufer.gif", "buendnis.gif"
            };
        butImg = ImageStore.readImageSet("buttonL", path, butsNames);

        String[] cursorNames = {
                "mouse_simple.gif", "mouse_fire.gif", "mouse_burg.gif", "mouse_grenze.gif",
                "mouse_ritter.gif", "mouse_erweitern.gif", "mouse_ueberlaeufer.gif", "mouse_buendnis.gif",
                "mouse_kartespielen.gif", "sanduhr.gif"
            };
        path = "loewenherzPics/mouse/";
        Image[] cursorImg = ImageStore.readImageSet("cursorL", path, cursorNames);

        int[][] ps = {
                {3, 3}, {6, 6}, {14, 14}, {14, 9}, {14, 14}, {14, 14}, {14, 14}, {14, 14}, {14, 14}, {18, 18}
            };
        String[] cn = {
                "Hand", "brennenderFinger", "Burg", "Grenze", "Ritter",
                "Erweitern", "Überläufer", "Bündnis", "Karten spielen", "Sanduhr"
            };

        // Cursor hotspots come from ps, one pair per cursor; only the first ten slots of
        // loewencursor are filled.
        for (int i = 0; i < cursorNames.length; i++) {
            loewencursor[i] = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg[i],
                    hotSpot(cursorImg[i], ps[i]),
                    cn[i]);
        }

        weiter = new TextButtonTool(10, 530, "weiter");
        weiter.setId(26);
        weiter.setButtonListener(this);
        weiter.setActive(false);
        master.to.addTool(weiter);

        links = new ButtonTool("pfeil-li", menuXY[2] + 9, menuXY[3] + 14);
        links.setId(11);
        links.setButtonListener(this);
        links.activate();
        master.to.addTool(links);

        rechts = new ButtonTool("pfeil-re", menuXY[2] + 9, menuXY[3] + 60);
        rechts.setId(19);
        rechts.setButtonListener(this);
        rechts.activate();
        master.to.addTool(rechts);

        String statNam[] = {"siegpkt", "geld", "mine1", "mine2", "mine3", "mine4"};
        String bubNam[] = {
                translate("Siegpunkte"), translate("Münzen"),
                translate("Bronzeminen"), translate("Silberminen"),
                translate("Goldminen"), translate("Diamantminen")
        };

        statusBar = new StatusBar();
        statusTool = new StatusTool[6];
        for (int i = 0; i < statusTool.length; i++) {
            statusTool[i] = new StatusTool(statNam[i], 0);
        }
        statusBar.setActive(true);
        statusBar.append(statusTool[0], 0, 0);
        statusBar.append(statusTool[1], 1, 0);
        statusBar.append(statusTool[2], 2, 0);
        statusBar.append(statusTool[3], 3, 0);
        statusBar.append(statusTool[4], 4, 0);
        statusBar.append(statusTool[5], 5, 0);
        for (int i = 0; i < bubNam.length; i++) {
            statusTool[i].setBubbleText(bubNam[i]);
        }
        master.to.addTool(statusBar);
        statusBar.setPlace(menuXY[0] + menuXY[4], myHeight() - 30, menuXY[2] - menuXY[0] - menuXY[4], 30);

        // Replaces the panels created in construct with fully initialised ones that are registered
        // with the master.
        for (int i = 0; i < 3; i++) {
            users[i] = new UserDisplay(i);
            ((UserDisplay) users[i]).init();
            master.to.addTool((UserDisplay) users[i]);
            users[i].setActive(true);
        }

        userBox = new UserHeadTool();
        userBox.setActive(true);
        userBox.setPlace(menuXY[0] + 4 + 11, menuXY[1] - 25 - 87, 87, 87);
        master.to.addTool(userBox);

        initWindows(this, 5);
        info = new TextTool(ImageStore.getImageSet("dialog"), null,
                translate("Spielverlauf"), "", 5,
                170, 170, 220);
        info.construct(master);
        info.setId(17);
        info.setDialogListener(this);
        info.setActive(false);
        info.setCloseable(false);
        master.to.addTool(info);
        info.addTextButton("OK", 20);

        aktion = new InfoTool(ImageStore.getImageSet("dialog"), 5, 170, 150, 200);
        aktion.construct(master);
        aktion.setId(12);
        aktion.setDialogListener(this);
        aktion.setHeadLine(translate("Aktion wählen!"));
        aktion.setActive(false);
        master.to.addTool(aktion);
        aktion.addTextButton("Ausführen", 28, 80);
        aktion.addTextButton("Verkaufen", 28, 168);
        aktion.addTextButton("Abbrechen", 28, 124);

        int[][] butKor = {
                {0, 30}, {60, 30}
        };
        kartenWahl = new KartenAktionTool(ImageStore.getImageSet("dialog"), 5, 150,
                170, 200, butImg, butKor);
        kartenWahl.construct(master);
        kartenWahl.setId(13);
        kartenWahl.setDialogListener(this);
        kartenWahl.setLoewenherzBoard(this);
        kartenWahl.setHeadLine(translate("Aktion wählen!"));
        kartenWahl.setActive(false);
        master.to.addTool(kartenWahl);

        bubble = new BubbleTool();
        bubble.setId(400);
        bubble.setActive(false);
        master.to.addTool(bubble);

        initText("loewenherzPics/");

        // Boards at least 1024 wide start zoomed in and panned by (-100, -45); smaller ones start
        // at normal zoom with no pan.
        if (myWidth() >= 1024) {
            offset[0] = -100;
            offset[1] = -45;
            zoom = 1;
            if (feldGrImg == null) {
                initGross();
            }
            master.buttonBar.disable("zoom");
        } else {
            offset[1] = offset[0] = 0;
            master.buttonBar.disable("zoom-m");
        }

        // A game that has not started yet begins with an empty window queue.
        if (round == 0) {
            windowP.removeAllElements();
            windowI.removeAllElements();
            closeWindow();
        }

        master.repaint();
        setupButtons();
        start();
        verlassen = false;
        // Set after the thread starts; until then setStatus and the getData window handling do
        // nothing, and paint stops after the background.
        initialized = true;

        if (tutorialPack != null) {
            tutorialPack.reset();
        }
        setUserData();

        requestSpielTool();

    }

    /**
     * Loads the large image sets; callers check feldGrImg first, so this happens at most once per
     * board unless called directly.
     */
    public void initGross() {

        String path = "loewenherzPics/mittel/";
        String[] feldNames = {
                "Weide_1.jpg", "Wald_1.jpg", "Dorf.jpg", "Koenigsstadt.jpg",
                "Gebirge_Kupfer.jpg", "Gebirge_Silber.jpg", "Gebirge_Gold.jpg", "Gebirge_Edelstein.jpg",
                "Weide_2.jpg", "Weide_3.jpg", "Weide_4.jpg", "Weide_5.jpg",
                "Weide_6.jpg", "Weide_7.jpg", "Weide_8.jpg", "Wald_2.jpg",
                "Wald_3.jpg", "Wald_4.jpg", "Wald_5.jpg", "Wald_6.jpg",
                "Wald_7.jpg", "Wald_8.jpg", "Wald_9.jpg",
            };
        feldGrImg = ImageStore.readImageSet("feldLG", path, feldNames);

        path = "loewenherzPics/mittel/H_";
        feldhighGrImg = ImageStore.readImageSet("feldLHG", path, feldNames);

        path = "loewenherzPics/mittel/";
        String[] bauNames = {
                "Ritter_blau.png", "Burg_blau.png", "Ritter_rot.png", "Burg_rot.png",
                "Ritter_gelb.png", "Burg_gelb.png", "Ritter_cyan.png", "Burg_cyan.png",
                "grenzew.gif", "grenzes.gif", "grenzewh.gif", "grenzesh.gif"
            };
        bauGrImg = ImageStore.readImageSet("bauLG", path, bauNames);

        master.repaint();
    }

    /**
     * True after message 109 and false again after init.
     */
    public boolean gameFinished() {
        return finished;
    }
}
