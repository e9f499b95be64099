/*
 * Shows a live multi-player board game and turns mouse input into moves for a server reached
 * through the inherited master object. getData takes typed Data messages: 700 carries a packed int
 * array that setBoard decodes into per-player arrays, 701 sets players, turn and status, 702 sets
 * names, and 703 sets the status and which buildings can be bought. paint then draws the whole
 * frame off-screen, with drawPlayer drawing each player's row. Mouse handlers map pixels to fields
 * through getMannFeld and mapTo, and reply through the send methods, each of which wraps one int
 * in a 700 Data object. With autoMode on, flags set by message 701 let handleAutoActions make
 * simple moves on the next board message.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.StringTokenizer;

/**
 * Nearly all state is plain arrays indexed by player (0..4) and by a field or building number.
 * mapTo links the local player's screen cells to those numbers.
 */
public class PuertoRicoBoard extends LocalPanel implements ClientPanel {

    Font fontTiny = new Font("Helvetica", Font.PLAIN, 9);
    Font fontSmall = new Font("Helvetica", Font.PLAIN, 10);
    Font fontDefault = new Font("Helvetica", Font.PLAIN, 12);
    Font fontBold = new Font("Helvetica", Font.BOLD, 12);
    Font fontNamen = new Font("Helvetica", Font.PLAIN, 14);
    Font fontNamenBold = new Font("Helvetica", Font.BOLD, 14);
    Font fontScore = new Font("Helvetica", Font.BOLD, 16);

    /**
     * One colour per resource index 0..4, used for the resource counts drawn by paint and
     * drawPlayer.
     */
    Color rohCols[] = { new Color(0x00ffff80), new Color(0x008080ff),
            new Color(0x00ffffff), new Color(0x00fed38e), new Color(0x00b28062) };

    /**
     * Off-screen buffer taken from master at the start of paint. It is fetched again after every
     * clipRect so that later drawing is not clipped.
     */
    Image backImage;
    Graphics backG;

    /**
     * Six slots, but message 702 fills only the first five; the rest stay empty strings.
     */
    String spielerName[] = new String[] { "", "", "", "", "", "" };

    /**
     * Order matters: puertoImg[i] is loaded from imageNames[i], and each *_IMG constant below is
     * the index where a group of these images starts.
     */
    static String imageNames[] = { "bg.jpg", "pr1.gif", "pr2.gif", "pr3.gif",
            "pr4.gif", "pr5.gif", "pr6.gif", "pr7.gif", "pr8.gif", "pr9.gif",
            "pr10.gif", "pr11.gif", "pr12.gif", "pr13.gif", "pr14.gif",
            "pr15.gif", "pr16.gif", "pr17.gif", "pr18.gif", "pr19.gif",
            "pr20.gif", "pr21.gif", "pr22.gif", "pr23.gif", "pr24.gif",
            "pr25.gif", "pr26.gif", "pr27.gif", "pr28.gif", "pr29.gif",
            "pr30.gif", "pr31.gif", "pr32.gif", "pr33.gif", "pr34.gif",
            "pr35.gif", "pr36.gif", "pr37.gif", "ro1.gif", "ro2.gif",
            "ro3.gif", "ro4.gif", "ro5.gif", "pla0.gif", "pla1.gif",
            "pla2.gif", "pla3.gif", "pla4.gif", "pla5.gif", "mann.gif",
            "mann1.gif", "plantage0.gif", "plantage1.gif", "plantage2.gif",
            "plantage3.gif", "plantage4.gif", "plantage5.gif", "plantage5.gif",
            "ak1.gif", "ak2.gif", "ak3.gif", "ak4.gif", "ak5.gif", "ak6.gif",
            "ak7.gif", "kpr1.gif", "kpr2.gif", "kpr3.gif", "kpr4.gif",
            "kpr5.gif", "popup.jpg", "cross.gif", "haken.gif", "drop.gif",
            "round.gif", "gov.gif", "start.gif", "shiny.gif", "abdeckung.gif",
            "sta0.gif", "sta1.gif", "sta2.gif", "sta3.gif", "sta4.gif",
            "sta5.gif", "sta6.gif", "sta7.gif", "sta10.gif", "ak1d.gif",
            "ak2d.gif", "ak3d.gif", "ak4d.gif", "ak5d.gif", "ak6d.gif",
            "ak7d.gif", "double.gif", "popbg.gif", "wald.gif" };

    /**
     * Total count per building index 0..36, shown after the remain text in the popup tooltip as
     * "left of total".
     */
    final static int maxBldgs[] = { 4, 4, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 2, 2,
            2, 2, 2, 2, 2, 2, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1,
            1 };
    /**
     * Copies left per building index; a negative entry means not offered. Replaced by the
     * constructor's table and rewritten by message 703.
     */
    int numBldgs[] = new int[37];
    /**
     * Worker capacity per building index. handleAutoPopulate compares it with arbeiter[sp][i + 7].
     */
    final static int maxCols[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 1, 2, 1,
            1, 1, 1, 1, 1, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1 };
    /**
     * Per role slot: -2 is unknown, -1 means paint saw the slot open, and a value of 0 or more is
     * the player whose name is printed on the taken role. It is static, so every board instance
     * shares it, and it is reset when govener changes.
     */
    static int roleChooser[] = { -2, -2, -2, -2, -2, -2, -2, -2 };
    /**
     * Last govener seen in message 701; a change clears roleChooser.
     */
    static int oldGov = -1;
    /**
     * currentPlayer from before the latest 701 message; paint uses it as the default player who
     * took a role.
     */
    static int prevPlayer = -1;
    /**
     * Word placed between the count and the total in the building tooltip, loaded by localInit.
     */
    static String remain;
    /**
     * Help line printed under the building selection grid.
     */
    static String selectHelp;
    /**
     * Start of the building images: building i uses puertoImg[HAU_IMG + i], so index 0 gives
     * pr1.gif. The other offsets work the same way, for example STA_IMG + aktiv value and TOD_IMG
     * + status.
     */
    final static int HAU_IMG = 1;
    final static int ROH_IMG = 38;
    final static int PLA_IMG = 43;
    final static int MAN_IMG = 49;
    final static int PLA_GR_IMG = 51;
    final static int AKT_IMG = 58;
    final static int ROH_KL_IMG = 65;
    final static int POP_IMG = 70;
    final static int STA_IMG = 71;
    final static int SSP_IMG = 75;
    final static int ABD_IMG = 78;
    final static int TOD_IMG = 79;
    final static int NEG_IMG = 88;
    final static int DOU_IMG = 95;
    final static int SEL_IMG = 96;
    final static int FOR_IMG = 97;

    /**
     * Allocated once in localInit and then refilled on each later call.
     */
    Image[] puertoImg = null;
    Image[] aktionen = new Image[3];
    /**
     * For the local player, maps a screen field from getMannFeld to a logical field. Slots 1..6
     * hold plantation type + 1 (an arbeiter index), and slots 7 and up hold building index + 7.
     * setBoard fills only the local player's row.
     */
    int[][] mapTo = new int[5][44];
    /**
     * True only while the local, seated player is the current player; it gates the turn sound for
     * message 700.
     */
    boolean iAmPlaying = false;
    /**
     * When false, message 701 never raises the iAm* flags, so no automatic moves are sent.
     */
    public boolean autoMode = true;
    /**
     * Each of these four flags is raised by message 701 for one phase and cleared by
     * handleAutoActions once it runs.
     */
    boolean iAmMayor = false;
    boolean iAmCraft = false;
    boolean iAmToss = false;
    boolean iAmCaptain = false; // auto mode

    int govener = 0;
    int startspieler = 0;
    int anzSpieler = 3;
    /**
     * Local seat, or -1 when watching. Many click paths and the popups depend on a value other
     * than -1.
     */
    int iAmId = -1;
    int currentPlayer = -1;
    /**
     * currentPlayer as of the last board message, used to play the sound once per change of turn.
     */
    int lastPlayer = -1;
    /**
     * Switch state that adds bit 16 to a plantation pick in sendSiedlerAuswahl and draws a green
     * frame in paint. setBoard clears it when the local player lacks building 6 or has no worker
     * on it.
     */
    boolean selectForest = false;

    /**
     * Low 8 bits of the server status, compared against the phase constants below. The higher bits
     * go to extendedStatus.
     */
    int status = 0;

    final static int SIEDLER = 1;
    final static int BUERGERMEISTER = 2;
    final static int BAUMEISTER = 3;
    final static int AUFSEHER = 4;
    final static int HAENDLER = 5;
    final static int KAPITAEN = 6;
    final static int VERSCHIFFEN = 7;
    final static int LAGERN = 8;
    final static int GEB_AUSWAEHLEN = 20;
    /**
     * Bits above the low 8 of the status, kept only on the local player's turn. The value >> 6
     * selects a popup mode (1, 2 or 3), and for mode 1 the low 6 bits give the plantation index
     * shown.
     */
    int extendedStatus = 0;

    /**
     * Position where the dragged image is drawn, updated by mouseDrag.
     */
    int ceX = 100, ceY = 100;
    /**
     * Grab offset; ceOffX == -1 means nothing is being dragged. Every drag start sets it, and
     * mouseUp resets it.
     */
    int ceOffX = -1, ceOffY = -1;
    /**
     * Screen field the dragged worker came from; 0 is the unplaced pool.
     */
    int ceMannFeld = -1;
    /**
     * Resource index being dragged, or -1.
     */
    int ceRohCarry = -1;
    /**
     * Whether the buildings list is open. It is toggled by the top-right corner and closed when
     * status becomes GEB_AUSWAEHLEN.
     */
    boolean popup = false;
    /**
     * Top-left corner of the building selection grid; paint and mouseDown must use the same
     * values.
     */
    int popX = 69, popY = 27;

    /**
     * A value of 255 for remainSP or remainCol is drawn as "-".
     */
    int remainSP = 0;
    int remainCol = 0;
    /**
     * Shown as icons when 6 or fewer, otherwise as a number.
     */
    int shipCol = 0;

    /**
     * Three ships: a 3-bit type and a 4-bit amount each, decoded from data[1].
     */
    int shipTyp[] = new int[3];
    int shipAmount[] = new int[3];
    /**
     * Five counts, one per resource index.
     */
    int rohRest[] = new int[5];
    /**
     * Four resource types; a value of 6 or more leaves the slot undrawn.
     */
    int handelsHaus[] = new int[4];
    /**
     * Entry 0 is a count. Entries 1..6 are a stack of plantation types 1..5, with 7 marking an
     * empty slot.
     */
    int plantagen[] = new int[7];
    /**
     * Per role slot: 0 means taken; values above 1 are drawn as value - 1.
     */
    int offeneAktionen[] = new int[8];

    /**
     * Per player and building index, 1 if owned. setBoard rebuilds it from scratch each time.
     */
    int haeuser[][] = new int[5][37];
    /**
     * Status image offset per owned building, drawn as STA_IMG + value.
     */
    int aktiv[][] = new int[5][37];
    /**
     * Worker counts per logical field: 0 is the pool, 1..6 are plantation types and 7..43 are
     * buildings.
     */
    int arbeiter[][] = new int[5][44];
    /**
     * Tiles per plantation type 0..5; entry 6 is drawn with FOR_IMG.
     */
    int spPlantagen[][] = new int[5][7];
    int geld[] = new int[5];
    int siegpunkte[] = new int[5];
    int spRohstoffe[][] = new int[5][5];

    /**
     * Tooltip box in board pixels. bubbleH is 10 per text line.
     */
    int bubbleX = 0, bubbleY = 0, bubbleW = 0, bubbleH = 0;
    /**
     * An empty bubbleText[0] means no tooltip is shown; at most ten lines fit.
     */
    String bubbleText[] = new String[10];
    static String aktionBeschreibung[];
    static String beschreibung[];
    static String gebaeudeNamen[];
    /**
     * Maps each of the 23 popup rows to a building index, skipping buildings that are not offered.
     */
    int posToNdx[] = new int[23];

    /**
     * Cost per building index, drawn in both building popups.
     */
    static int[] gebaeudeKosten = { 1, 2, 1, 1, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6, 6, 5, 6, 7, 7, 8, 8, 8, 8, 9, 9, 10, 10, 10, 10, 10, 10, 10 };

    /**
     * Installs an initial table in which -1 entries are skipped, then numbers the popup rows.
     * Trace: entries 0..2 are 4,4,2 and entry 3 is -1, so rows 0..3 map to 0,1,2,4. Indices 0..35
     * hold exactly 23 non-negative entries, so every row gets a distinct index.
     */
    public PuertoRicoBoard() {
        bubbleText[0] = "";
        int bldgs[] = { 4, 4, 2, -1, 2, 2, -1, -1, 2, -1, 3, 3, 2, -1, 2, 2, -1, -1, 2,
                -1, 3, 3, 2, -1, 2, 2, -1, -1, 2, -1, 1, 1, 1, 1, 1, -1, -1 };
        numBldgs = bldgs;
        int ndx = 0;
        for (int i = 0; i < 23; i++) {
            // Stops at 36, so if fewer than 23 buildings are offered, the rows left over all map
            // to 36.
            while (ndx < 36 && numBldgs[ndx] < 0)
                ndx++;
            posToNdx[i] = ndx;
            if (ndx < 36)
                ndx++;
        }
    }

    /**
     * Loads every image under MediaTracker id 5 and blocks until they finish. checkID(5, true)
     * starts the loading and waitForID waits for it. Any exception while waiting is ignored and
     * string loading goes on. It then loads the three string tables, with 37, 8 and 37 entries.
     */
    protected boolean localInit() {

        MediaTracker track = new MediaTracker(this);
        if (puertoImg == null)
            puertoImg = new Image[imageNames.length];

        for (int i = 0; i < imageNames.length; i++) {
            puertoImg[i] = getImageLocal(imageNames[i]);
            track.addImage(puertoImg[i], 5);
        }
        try {
            track.checkID(5, true);
            track.waitForID(5);
        } catch (Exception e) {
        }
        beschreibung = getStringsLocal("b", 37);
        aktionBeschreibung = getStringsLocal("r", 8);
        gebaeudeNamen = getStringsLocal("n", 37);
        remain = getStringLocal("of");
        selectHelp = getStringLocal("selecthelp");

        return true;
    }

    /**
     * Places workers from the pool (arbeiter[cpl][0]) by sending one sendFromTo(0, field) per
     * worker. If the pool covers every free place, it fills all of them and ends the phase with
     * sendWeiter. If not, it acts only when exactly one building, or exactly one plantation type,
     * has room. Example: pool 3, a building with 1 of 3 places used and a plantation type with 2
     * tiles and none used gives needed = 4 > 3 and one place of each kind, so nothing is sent.
     */
    public void handleAutoPopulate() {
        int cpl = currentPlayer;
        int sanJuan = arbeiter[cpl][0];
        if (sanJuan <= 0)
            return;
        int needed = 0;
        int hplaces = 0;
        int pplaces = 0;
        // Building i keeps its workers at arbeiter index i + 7 and plantation type i at index i +
        // 1; plantation entry 6 is not looked at.
        for (int i = 0; i < 37; i++)
            if (haeuser[cpl][i] > 0) {
                needed += maxCols[i] - arbeiter[cpl][i + 7];
                if (maxCols[i] > arbeiter[cpl][i + 7])
                    hplaces++;
            }
        for (int i = 0; i < 6; i++)
            if (spPlantagen[cpl][i] > 0) {
                needed += spPlantagen[cpl][i] - arbeiter[cpl][i + 1];
                if (spPlantagen[cpl][i] > arbeiter[cpl][i + 1])
                    pplaces++;
            }
        if (needed <= sanJuan) { // easy pop
            // Loop bounds are read from local counts, which do not change until the server sends a
            // new board, so each free place gets exactly one send.
            for (int i = 0; i < 37; i++)
                if (haeuser[cpl][i] > 0)
                    for (int j = maxCols[i] - arbeiter[cpl][i + 7]; j > 0; j--)
                        sendFromTo(0, i + 7);
            for (int i = 0; i < 6; i++)
                if (spPlantagen[cpl][i] > 0) {
                    for (int j = spPlantagen[cpl][i] - arbeiter[cpl][i + 1]; j > 0; j--)
                        sendFromTo(0, i + 1);
                }
            sendWeiter();
            return;
        }
        // With a single building place the pool fills what it can. The final return leaves other
        // mixes to the player.
        if (hplaces == 1 && pplaces == 0) {
            for (int j = 0; j < 37; j++)
                if (haeuser[cpl][j] > 0) {
                    int cols = maxCols[j] - arbeiter[cpl][j + 7];
                    if (cols == 0)
                        continue;
                    if (sanJuan < cols)
                        cols = sanJuan;
                    for (int k = cols; k > 0; k--)
                        sendFromTo(0, j + 7);
                    return;
                }
            return; // have to wait
        }
        if (hplaces == 0 && pplaces == 1) {
            for (int i = 0; i < 6; i++)
                if (spPlantagen[cpl][i] > 0) {
                    int cols = spPlantagen[cpl][i] - arbeiter[cpl][i + 1];
                    if (cols == 0)
                        continue;
                    if (sanJuan < cols)
                        cols = sanJuan;
                    for (int j = cols; j > 0; j--)
                        sendFromTo(0, i + 1);
                    return;
                }
            return; // have to wait
        }
    }

    /**
     * Sends the resource index as the action only when the current player holds exactly one kind
     * of resource; with more kinds the player picks.
     */
    public void handleAutoCraft() {
        int sp = currentPlayer;
        int count = 0;
        int which = -1;
        for (int i = 0; i < 5; i++)
            if (spRohstoffe[sp][i] > 0) {
                count++;
                which = i;
            }
        if (count == 1)
            sendAktion(which);
    }

    /**
     * When building 13 has a worker, it first waits while any of buildings 8, 9 or 18 is owned but
     * empty. Otherwise, if exactly one kind of resource is held, it sends that index once per unit
     * beyond the first, keeping one. Example: 4 units of kind 2 gives three sendAktion(2).
     */
    public void handleAutoToss() {
        int sp = currentPlayer;
        int count = 0;
        int which = -1;
        if (haeuser[sp][13] > 0 && arbeiter[sp][13 + 7] > 0) {
            if (haeuser[sp][8] > 0 && arbeiter[sp][8 + 7] == 0)
                return; // wait for Lagerhaus occupation
            if (haeuser[sp][9] > 0 && arbeiter[sp][9 + 7] == 0)
                return; // wait for Lagerhaus occupation
            if (haeuser[sp][18] > 0 && arbeiter[sp][18 + 7] == 0)
                return; // wait for Lagerhaus occupation
        }
        for (int i = 0; i < 5; i++)
            if (spRohstoffe[sp][i] > 0) {
                count++;
                which = i;
            }
        if (count == 1)
            for (int z = spRohstoffe[sp][which]; z > 1; z--)
                sendAktion(which);
    }

    /**
     * Loads a ship only when exactly one (resource, ship) pair is possible, and never when
     * building 19, 25 or 28 is owned. A ship qualifies if it already carries that type with room,
     * or if it is empty and no ship carries the type. Example with 3 players (capacities 4, 5, 6):
     * ship 0 holds 2 of type 1 and the player holds types 1 and 3. That gives ship 0 for type 1
     * and both empty ships for type 3, three pairs in all, so nothing is sent.
     */
    public void handleAutoShip() {
        int sp = currentPlayer;
        int from = 0;
        int to = 0;
        int count = 0;
        if (haeuser[sp][19] > 0 || haeuser[sp][25] > 0 || haeuser[sp][28] > 0)
            return;
        for (int i = 0; i < 5; i++) {
            if (spRohstoffe[sp][i] > 0) {
                for (int j = 0; j < 3; j++)
                    if (shipAmount[j] > 0 && shipTyp[j] == i) {
                        // Capacity grows with ship index: anzSpieler + j + 1.
                        if (shipAmount[j] < anzSpieler + j + 1) {
                            from = i;
                            to = j;
                            count++;
                        }
                    } else {
                        if (shipAmount[j] == 0
                                && (shipTyp[0] != i || shipAmount[0] == 0)
                                && (shipTyp[1] != i || shipAmount[1] == 0)
                                && (shipTyp[2] != i || shipAmount[2] == 0)) {
                            from = i;
                            to = j;
                            count++;
                        }
                    }
            }
        }
        if (count == 1)
            sendFromTo(to, from);
    }

    /**
     * Clears owned buildings, money, scores and pools, then unpacks. data[0] holds three bytes;
     * data[1] holds ship types (3 bits at 0, 3, 6) and amounts (4 bits at 16, 20, 24); data[2] to
     * data[5] hold 4-bit counts. data[6] is the player count, and each player block starts at
     * data[7]. A block has four words plus one word per two buildings, so the next block follows.
     */
    public void setBoard(int data[]) { // decode long data

        for (int sp = 0; sp < 5; sp++) {
            arbeiter[sp][0] = 0;
            siegpunkte[sp] = 0;
            geld[sp] = 0;
            for (int i = 0; i < 37; i++) {
                haeuser[sp][i] = 0;
                aktiv[sp][i] = 0;
                mapTo[sp][i + 7] = 0;
                if (i < 7)
                    spPlantagen[sp][i] = 0;
            }
        }

        remainSP = data[0] & 0xFF;
        remainCol = (data[0] >> 8) & 0xFF;
        shipCol = (data[0] >> 16) & 0xFF;
        for (int i = 0; i < 3; i++) {
            shipTyp[i] = (data[1] >> (3 * i)) & 7;
            shipAmount[i] = (data[1] >> (4 * i + 16)) & 15;
        }
        for (int i = 0; i < 5; i++) {
            rohRest[i] = (data[2] >> (4 * i)) & 15;
        }
        for (int i = 0; i < 4; i++) {
            handelsHaus[i] = (data[3] >> (4 * i)) & 15;
        }
        for (int i = 0; i < 7; i++)
            plantagen[i] = 7;
        // The top bits give the count in entry 0. The five 3-bit counts from bit 0 are expanded in
        // order, so counts 2,0,0,1,0 give entries 1..3 = 1,1,4 and leave 4..6 at 7.
        plantagen[0] = data[4] >> 24;
        int uf = 1;
        // stack representation for plantations
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < ((data[4] >> (i * 3)) & 7); j++)
                plantagen[uf++] = i + 1;

        for (int i = 0; i < 8; i++) {
            offeneAktionen[i] = (data[5] >> (4 * i)) & 15;
        }

        int off = 7;
        for (int sp = 0; sp < data[6]; sp++) {
            arbeiter[sp][0] = (data[off] >> 24) & 0xFF;
            int anzHaus = (data[off] >> 16) & 0xFF;
            // A low byte above 128 is turned into a signed byte, so 200 becomes -56; exactly 128
            // stays 128.
            geld[sp] = (data[off]) & 0xFF;
            if (geld[sp] > 128) {
                geld[sp] = (byte) geld[sp];
            }
            siegpunkte[sp] = (data[off] >> 8) & 0xFF;
            for (int i = 0; i < 5; i++) {
                spRohstoffe[sp][i] = (data[off + 1] >> (4 * i)) & 15;
            }
            int c = 1;
            // Each byte of words 2 and 3 holds the tile count in its low 4 bits and the worker
            // count in its high 4 bits. For the local player, the plantation types that have tiles
            // get screen slots 1, 2 and so on in order.
            for (int i = 0; i < 3; i++) {
                spPlantagen[sp][i] = (data[off + 2] >> (8 * i)) & 15;
                arbeiter[sp][i + 1] = (data[off + 2] >> (8 * i + 4)) & 15;
                if (iAmId == sp && spPlantagen[sp][i] > 0) {
                    mapTo[sp][c++] = i + 1;
                }
            }
            for (int i = 0; i < 3; i++) {
                spPlantagen[sp][i + 3] = (data[off + 3] >> (8 * i)) & 15;
                arbeiter[sp][i + 4] = (data[off + 3] >> (8 * i + 4)) & 15;
                if (iAmId == sp && spPlantagen[sp][i + 3] > 0) {
                    mapTo[sp][c++] = i + 4;
                }
            }
            // Word 3 bits 24..27 go to plantation entry 6, which has no workers.
            spPlantagen[sp][6] = (data[off + 3] >> 24) & 15;
            c = 7;
            for (int i = 0; i < anzHaus; i++) {
                // Buildings come two per word, one in each 16-bit half: bits 3 and up give the
                // index, bit 2 gives the flag and bits 0..1 give workers. Example: 0x6D gives
                // building 13, flag 1 and one worker.
                int wert = (data[off + 4 + i / 2] >> ((i % 2) * 16)) & 0xFFFF;
                int hNr = wert >> 3;
                haeuser[sp][hNr] = 1;
                aktiv[sp][hNr] = (wert >> 2) & 1;
                // Buildings 19 and 28 store 2 instead of 1 when flagged, and building 4 always
                // stores 3; drawPlayer adds these to STA_IMG.
                if (hNr == 19)
                    aktiv[sp][hNr] = ((wert >> 2) & 1) == 1 ? 2 : 0;
                if (hNr == 28)
                    aktiv[sp][hNr] = ((wert >> 2) & 1) == 1 ? 2 : 0;
                if (hNr == 4)
                    aktiv[sp][hNr] = 3;

                arbeiter[sp][7 + hNr] = wert & 3;
                // The local player's buildings take screen fields 7 and up in the order they are
                // sent.
                if (iAmId == sp)
                    mapTo[sp][c++] = hNr + 7;
            }
            off += (anzHaus + 1) / 2 + 4;
        }
        if (iAmId == -1)
            selectForest = false;
        else if (haeuser[iAmId][6] == 0 || arbeiter[iAmId][6 + 7] == 0) {
            selectForest = false;
        }
    }

    /**
     * Message 700 applies the board and then runs the automatic move chosen by the last 701.
     * Message 701 must therefore come first to pick the phase flags; on its own it only repaints.
     */
    public void getData(int typ, Data dat) {

        switch (typ) {
        case 700: // board data
            setBoard((int[]) dat.v.elementAt(0));
            repaint();
            if (iAmPlaying && lastPlayer != currentPlayer)
                master.snd.play(0);
            lastPlayer = currentPlayer;
            handleAutoActions();

            break;
        case 701: // players and status
            anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
            // Fewer than 3 players is raised to 3, which fixes the role count (anzSpieler + 3) and
            // the ship capacities.
            anzSpieler = (anzSpieler < 3) ? 3 : anzSpieler;
            iAmId = ((Integer) dat.v.elementAt(1)).intValue();
            prevPlayer = currentPlayer;
            currentPlayer = ((Integer) dat.v.elementAt(2)).intValue();
            govener = ((Integer) dat.v.elementAt(3)).intValue();
            if (govener != oldGov) {
                oldGov = govener;
                for (int j = 0; j < 8; j++)
                    roleChooser[j] = -2;
            }
            startspieler = ((Integer) dat.v.elementAt(4)).intValue();
            status = ((Integer) dat.v.elementAt(5)).intValue();
            if (iAmId > -1 && iAmId == currentPlayer)
                extendedStatus = status >> 8;
            else
                extendedStatus = 0;
            status &= 255;
            if (currentPlayer == iAmId && iAmId != -1)
                iAmPlaying = true;
            else
                iAmPlaying = false;
            // All four flags are cleared first, so at most one is set. AUFSEHER and KAPITAEN set
            // theirs only when no popup mode is pending (extendedStatus 0).
            if (currentPlayer == iAmId) {
                iAmMayor = false;
                iAmCraft = false;
                iAmCaptain = false;
                iAmToss = false;
                if (autoMode) {
                    if (status == BUERGERMEISTER)
                        iAmMayor = true;
                    else if (status == AUFSEHER) {
                        iAmCraft = (extendedStatus == 0);
                    } else if (status == KAPITAEN) {
                        iAmCaptain = (extendedStatus == 0);
                    } else if (status == LAGERN) {
                        iAmToss = true;
                    }
                }
            }
            repaint();
            break;

        case 702: // spielernamen ...
            for (int i = 0; i < 5; i++)
                spielerName[i] = (String) dat.v.elementAt(i);
            break;

        case 703: // status beim Wechsel der Aktion wechseln
            status = ((Integer) dat.v.elementAt(0)).intValue();
            if (iAmId > -1 && iAmId == currentPlayer)
                extendedStatus = status >> 8;
            else
                extendedStatus = 0;
            status &= 255;
            int arr[] = (int[]) dat.v.elementAt(1);
            int i = 0, j = 0;
            // Availability comes 3 bits per building, ten buildings per int, minus 1, so a stored
            // 0 means not offered. Example: building 23 is read from arr[2], bits 9..11.
            for (int ndx = 0; ndx < 37; ndx++) {
                numBldgs[ndx] = ((arr[i] >> (j * 3)) & 7) - 1;
                j++;
                if (j == 10) {
                    j = 0;
                    i++;
                }
            }
            if (status == GEB_AUSWAEHLEN)
                popup = false; // auto fast snapback
            int ndx = 0;
            // Same row numbering as in the constructor, redone for the new availability.
            for (i = 0; i < 23; i++) {
                while (ndx < 36 && numBldgs[ndx] < 0)
                    ndx++; // skip unavailable buildings
                posToNdx[i] = ndx; // position to logical position
                if (ndx < 36)
                    ndx++;
            }
            repaint();
            break;
        }
    }

    /**
     * master.to gets the event first; if it uses the event, the board only repaints. Coordinates
     * are then turned into board pixels, and while nothing is dragged a tooltip is picked:
     * building rows when the list is open, otherwise role slots or cells in a player's row.
     */
    public boolean mouseMove(Event ev, int x, int y) {
        if (master.to.mouseMove(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        if (ceOffX == -1) { // kein drag
            if (popup) {
                // Rows are 15 px from y = 45; for y > 45, -(45 - y) / 15 equals (y - 45) / 15, so
                // y = 80 gives row 2.
                int pos = -(45 - y) / 15;
                if (x > 430 && y > 45 && pos < 23) {
                    int bC = posToNdx[pos];
                    removeBubble();
                    calcBubbleText(numBldgs[bC] + " " + remain + " " + maxBldgs[bC]
                            + ".|" + beschreibung[bC], x, y);
                    repaint(convertBack(bubbleX - 1), convertBack(bubbleY - 1), convertBack(bubbleW + 3), convertBack(bubbleH + 3));
                } else
                    removeBubble();
            } else {
                if (x > 430 && y > 210) { // evtl Aktionsauswahl
                    // Role slots form a 3-column grid of 60 px cells from (430, 210), so the slot
                    // is row * 3 + column.
                    int feld = -(210 - y) / 60 * 3 + (x - 430) / 60;
                    if (feld < anzSpieler + 3 && offeneAktionen[feld] != 0) {
                        removeBubble();
                        calcBubbleText(aktionBeschreibung[feld], x, y);
                        repaint(convertBack(bubbleX - 1), convertBack(bubbleY - 1), convertBack(bubbleW + 3), convertBack(bubbleH + 3));
                    } else
                        removeBubble();
                } else if (x > 78 && y > 0 && x < 429 && y < 390) { // find
                                                                     // Spieler
                    int spi = (y / 78);
                    removeBubble();
                    int bC = mapTo[spi][getMannFeld(x, y)] - 7;
                    calcBubbleText(bC < 0 ? "" : beschreibung[bC], x, y);
                    repaint(convertBack(bubbleX - 1), convertBack(bubbleY - 1), convertBack(bubbleW + 3), convertBack(bubbleH + 3));
                } else
                    removeBubble();
            }

        }
        return false;
    }

    /**
     * Scales a board coordinate by master.picFactor / 255 to get screen pixels for repaint areas.
     */
    public int convertBack(int coor) {
        return (coor * master.picFactor) / 255;
    }

    /**
     * Repaints the old area only if a tooltip was showing.
     */
    public void removeBubble() {
        if (bubbleText[0].length() > 0) {
            bubbleText[0] = "";
            repaint(convertBack(bubbleX - 1), convertBack(bubbleY - 1), convertBack(bubbleW + 3), convertBack(bubbleH + 3));
        }
    }

    /**
     * The edge clamps use the previous bubbleW and bubbleH, because the new size is set only
     * afterwards. Text is split at '|' into one line per 10 px of height.
     */
    public void calcBubbleText(String text, int x, int y) {
        bubbleX = x + 10;
        bubbleY = y + 20;
        if (bubbleX + bubbleW > 608)
            bubbleX = 608 - bubbleW;
        if (bubbleY + bubbleH > 390)
            bubbleY = 390 - bubbleH;
        StringTokenizer st = new StringTokenizer(text, "|");
        bubbleH = st.countTokens();
        for (int i = 0; i < bubbleH; i++)
            bubbleText[i] = st.nextToken();
        bubbleW = 104;
        bubbleH = bubbleH * 10;
    }

    /**
     * After master.to, it moves the dragged image only while the pointer stays within x 14..599
     * and y 1..379.
     */
    public boolean mouseDrag(Event ev, int x, int y) {
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        if (ceOffX > -1 && x > 13 && x < 600 && y > 0 && y < 380) {
            ceX = x - ceOffX;
            ceY = y - ceOffY;
            repaint();
        }
        return false;
    }

    /**
     * Ends a drag and turns the drop into a move. A worker dropped on another field of the local
     * row goes out with sendGuestTo when its source maps to 20, or as sendFromTo in the
     * BUERGERMEISTER phase. A resource dropped on a building field mapped to 26, 35 or 23 sends
     * its own message. A resource dropped on the ship column chooses a ship or the row below them.
     */
    public boolean mouseUp(Event ev, int x, int y) {
        x = master.convert(x);
        y = master.convert(y);
        if (ceOffX > -1) { // drag ended
            ceOffX = -1;
            if (ceMannFeld > -1 && iAmId > -1) { // was dragging a worker
                if (x > 78 && y > 78 * iAmId && x < 429
                        && y < 78 * iAmId + 78) { // recipient is own player
                    int ceToFeld = getMannFeld(x, y);
                    if (ceToFeld > -1 && ceToFeld != ceMannFeld) {
                        if (mapTo[iAmId][ceMannFeld] == 20) // auswahlFeld
                            sendGuestTo(mapTo[iAmId][ceToFeld]);
                        else if (status == BUERGERMEISTER)
                            sendFromTo(mapTo[iAmId][ceMannFeld],
                                    mapTo[iAmId][ceToFeld]);
                    }
                }
                ceMannFeld = -1;
            }
            if (ceRohCarry > -1) { // was dragging a ressource
                if (x > 78 && y > 78 * iAmId && x < 429 && y < 78 * iAmId + 78) {
                    int ceToFeld = getMannFeld(x, y);
                    if (mapTo[iAmId][ceToFeld] == 20 + 6)
                        sendFromTo(6, ceRohCarry);
                    if (mapTo[iAmId][ceToFeld] == 20 + 6 + 9)
                        sendFromTo(7, ceRohCarry);
                    if (mapTo[iAmId][ceToFeld] == 20 + 3)
                        sendAktion(16 + ceRohCarry);
                }
                if (x > 428 && y > 78 && y < 174) {
                    // Ship rows are 24 px from y = 78, so y = 150 gives (150 - 78) / 24 = 3, the
                    // row below the ships, which sends the resource as an action.
                    int toShip = -(78 - y) / 24;
                    if (toShip > -1 && toShip < 3)
                        sendFromTo(toShip, ceRohCarry);
                    if (toShip == 3) {
                        sendAktion(ceRohCarry);
                    }
                }
                ceRohCarry = -1;
            }
            repaint();
        }
        return false;
    }

    /**
     * Each player row is 78 px tall, with two 39 px rows of cells. Columns 0..2 from x = 78 are
     * plantation fields 1..6, and columns 3..8 (x 195..428) are building fields 7..18, laid out
     * like drawPlayer's grid. Example: (250, 100) gives sp 1, column 4, row 0, so field 8.
     * Otherwise it returns -1.
     */
    public int getMannFeld(int x, int y) { // calculate Canvas position to
                                            // field index
        if (x > 0 && y > 0 && x < 429 && y < 392) {
            int sp = y / 78;
            int feldx = (x - 78) / 39;
            int feldy = (y - sp * 78) / 39;
            if (feldy >= 0 && feldy < 2 && feldx >= 0 && feldx < 3)
                return feldy * 3 + feldx + 1;
            if (feldy >= 0 && feldy < 2 && feldx >= 3 && feldx < 9)
                return feldy * 6 + feldx - 3 + 7;
        }
        return -1;
    }

    /**
     * Checks run in order: master.to, the leave corner, watchers (who can only toggle the list),
     * the building selection grid, the list toggle, popup modes 1 and 2, a click in the open list,
     * then normal play. The first match wins.
     */
    public boolean mouseDown(Event ev, int x, int y) {

        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);

        if (x > 560 && y > 332) {
            master.sendLeave();
            return (false);
        }
        if (iAmId == -1) {
            if (x > 590 && y < 20) {
                popup = !popup;
                repaint();
            }
            return (false);
        }
        if (status == GEB_AUSWAEHLEN) { // select from popup
            int width = 120, height = 40;
            if (x >= popX && x <= popX + width * 4) {
                if (y >= popY && y <= popY + height * 8) {
                    int dx = (x - popX) / width;
                    int dy = (y - popY) / height;
                    // Columns are 120 px and rows 40 px. paint skips buildings 0, 1, 10, 11, 20
                    // and 21, so the first three columns begin two indices later. Example: column
                    // 1, row 3 gives 1 * 10 + 3 + 2 = 15.
                    int ndx = dx * 10 + dy;
                    if (dx < 3)
                        ndx += 2;
                    sendAktion(ndx);
                }
            }
            return false;
        }
        if (x > 590 && y < 20) { // switch popup
            popup = !popup;
            repaint();
        } else if (extendedStatus >> 6 == 1) { // select popup
            if (x >= 264 && x <= 346) {
                // The 4 px gap between the two cells is ignored. The right cell sends plantation
                // entry 6 instead of the index from extendedStatus, packed as (plant << 8) + 4, so
                // plant 2 becomes 516.
                if (x > 264 + 39 && x < 264 + 43)
                    return false;
                if (y >= 176 && y <= 215) {
                    int plant = extendedStatus & 63;
                    if (x >= 268 + 39)
                        plant = 6;
                    plant = (plant << 8) + 4;
                    sendHouseClick(plant);
                }
            }
        } else if (extendedStatus >> 6 == 2) { // occupy popup
            // Clicks in the local row send codes 64, 128, 128 plus the mapped field, or 192 plus
            // the resource column, depending on the part of the row that was hit.
            if (y >= 78 * iAmId && y <= 78 * iAmId + 78) {
                if (x >= 39 && x < 78 && y < 78 * iAmId + 15)
                    sendAktion(64);
                if (x >= 39 && x < 78 && y > 78 * iAmId + 39)
                    sendAktion(128);
                if (x > 78 && x < 429 && y > 78 * iAmId + 10)
                    sendAktion(128 + mapTo[iAmId][getMannFeld(x, y)]);
                if (x >= 3 && x < 78 && y < 78 * iAmId + 45
                        && y > 78 * iAmId + 15)
                    sendAktion(192 + (x - 3) / 15);
            }
        } else if (popup) {
            if (x > 429 && y > 45) {
                // Buys the building shown on the clicked list row.
                sendAktion(posToNdx[-(45 - y) / 15]);
            } else { // hide
                popup = !popup;
                repaint();
            }
        } else { // really playing
            if (!popup) {
                if (x > 440 && y > 180 && x < 601 && y < 180 + 23) {
                    // Plantation choices are 23 px tiles from x = 440, matching where paint draws
                    // the stack; 0 is the first tile.
                    int act = (x - 440) / 23;
                    sendSiedlerAuswahl(act);
                }
            }
            if (x > 429 && y > 210)
                sendAktionAuswahl(-(210 - y) / 60 * 3 + (x - 429) / 60);
            if (x > 510 && x < 554 && y < 50)
                sendWeiter();
            if (iAmId > -1) {
                // Pressing the pool icons starts a worker drag from field 0 when the pool is not
                // empty.
                if (x > 34 && y > 44 + 78 * iAmId && x < 76
                        && y < 60 + 78 * iAmId && arbeiter[iAmId][0] > 0) {
                    ceOffX = 7 - 3;
                    ceOffY = 13 - 7;
                    ceMannFeld = 0;
                }
                if (x > 78 && y > 78 * iAmId && x < 429
                        && y < 78 * iAmId + 78) { // pick up
                    // Cells are 39 px and the row starts at 78 = 2 * 39, so these remainders are
                    // offsets inside a cell. The top 10 px of a building cell send a click on that
                    // building, and the right half of building 6's cell with a worker toggles
                    // selectForest.
                    int topy = y % 39;
                    int rightx = x % 39;
                    if (x > 195 && topy < 10) {
                        int hNr = getMannFeld(x, y);
                        if (hNr >= 7)
                            sendHouseClick(mapTo[iAmId][hNr] - 7);
                    } else if (rightx > 19) {
                        int hNr = getMannFeld(x, y);
                        if (hNr >= 7 && mapTo[iAmId][hNr] - 7 == 6
                                && arbeiter[iAmId][13] > 0) {
                            selectForest = !selectForest;
                            repaint();
                        }
                    } else {
                        int where = getMannFeld(x, y);
                        int pos = mapTo[iAmId][where];
                        if (arbeiter[iAmId][pos] > 0) {
                            ceOffX = 7 - 3;
                            ceOffY = 13 - 7;
                            ceMannFeld = where;
                        }
                    }
                }

                if (x >= 3 && x < 78 && y < 78 * iAmId + 45
                        && y > 78 * iAmId + 15) { // Rohstoff
                    ceMannFeld = -1;
                    if (extendedStatus >> 6 != 3) {
                        if (status == VERSCHIFFEN || status == HAENDLER
                                || status == KAPITAEN) { // Rohstoff
                            // verschiffen
                            int where = (x - 3) / 15;
                            if (spRohstoffe[iAmId][where] > 0) {
                                ceRohCarry = where;
                                ceOffX = 7 - 2;
                                ceOffY = 13 - 6;
                            }
                        } else if (status != BAUMEISTER) {
                            sendAktion((x - 3) / 15);
                        }
                    }
                }
            }
        }
        return (false);
    }

    /**
     * Tag 0 in bits 24 and up marks a role choice; the slot is sel.
     */
    public synchronized void sendAktionAuswahl(int sel) {
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(sel));
        master.sendDataObject(dat);
    }

    /**
     * Tag 1; sendFromTo(0, sel) sends the same int for any sel below 256.
     */
    public synchronized void sendAktion(int sel) {
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer((1 << 24) | sel));
        master.sendDataObject(dat);
    }

    /**
     * Tag 2 marks a click on a house; sel is a building index or a packed plantation choice.
     */
    public synchronized void sendHouseClick(int sel) { // click on a house
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer((2 << 24) | sel));
        master.sendDataObject(dat);
    }

    /**
     * Tag 3; to is the logical target field of a worker whose source maps to 20.
     */
    public synchronized void sendGuestTo(int to) {
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer((3 << 24) | to));
        master.sendDataObject(dat);
    }

    /**
     * Tag 1 with source in bits 8..15 and target in bits 0..7, so both must be below 256.
     */
    public synchronized void sendFromTo(int fro, int to) {
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer((1 << 24) | ((fro << 8) | to)));
        master.sendDataObject(dat);
    }

    /**
     * Tag 1 with 0xFFFF, the same as source 255 and target 255.
     */
    public synchronized void sendWeiter() {
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer((1 << 24) | 0xFFFF));
        master.sendDataObject(dat);
    }

    /**
     * Choice 0 sends tag 1 alone. Choices 1..6 send the plantation type at that place in the
     * stack, but only if it is below 6 (7 marks an empty slot), and add bit 16 when selectForest
     * is on. Example: plantagen[2] = 4 with selectForest gives (1 << 24) | 20.
     */
    public synchronized void sendSiedlerAuswahl(int sel) {
        if (status != BAUMEISTER) { // not during builder phase
            int wh = -1;
            if (sel == 0) // quarry
                wh = 1 << 24;
            else if (sel < 7 && plantagen[sel] < 6) { // plantation
                wh = (1 << 24) | plantagen[sel];
                if (selectForest)
                    wh |= 16;
            }
            if (wh > -1) {
                Data dat = master.makeData(700);
                dat.v.addElement(new Integer(wh));
                master.sendDataObject(dat);
            }
        }
    }

    /**
     * Runs at most one helper and clears its flag, so each 701 message leads to at most one
     * automatic move.
     */
    public void handleAutoActions() {
        if (iAmMayor) {
            iAmMayor = false;
            handleAutoPopulate();
        } else if (iAmCraft) {
            iAmCraft = false;
            handleAutoCraft();
        } else if (iAmCaptain) {
            iAmCaptain = false;
            handleAutoShip();
        } else if (iAmToss) {
            iAmToss = false;
            handleAutoToss();
        }
    }

    /**
     * Draws one player's 78 px row into backG (paint passes backG as g): markers, money and score,
     * resources, buildings, plantations, entry 6 tiles, the pool and the name. Numbers get a black
     * copy one pixel down-right for a shadow.
     */
    public void drawPlayer(Graphics g, int sp) {
        int y = sp * 78 + 1;
        if (startspieler == sp)
            g.drawImage(puertoImg[76], 0, y + 45, null);
        if (govener == sp)
            g.drawImage(puertoImg[75], 0, y + 45, null);
        if (currentPlayer == sp)
            g.drawImage(puertoImg[77], 0, y, null);
        g.setFont(fontDefault);
        // The second number appears after a slash only when siegpunkte is not zero.
        String geD = "" + geld[sp]
                + (siegpunkte[sp] == 0 ? "" : "/" + siegpunkte[sp]);
        g.setColor(Color.black);
        g.drawString(geD, 75 - g.getFontMetrics().stringWidth(geD), y + 16);
        g.setColor(Color.white);
        g.drawString(geD, 75 - g.getFontMetrics().stringWidth(geD) - 1,
                y + 16 - 1);

        for (int i = 0; i < 5; i++) {
            g.setColor(Color.black);
            g.drawString("" + spRohstoffe[sp][i],
                    10 + i * 15 - backG.getFontMetrics().stringWidth(
                            "" + spRohstoffe[sp][i]) / 2, y + 41 + 1);
            g.setColor(rohCols[i]);
            g.drawString(
                    "" + spRohstoffe[sp][i],
                    9 + i * 15
                            - backG.getFontMetrics().stringWidth(
                                    "" + spRohstoffe[sp][i]) / 2, y + 41);
        }

        int c = 0;
        for (int i = 0; i < 37; i++) {
            if (haeuser[sp][i] > 0) {
                // Owned buildings fill six 39 px cells per row from x = 195 in index order. Each
                // gets its status icon 32 px to the right and one worker icon every 7 px.
                backG.drawImage(puertoImg[HAU_IMG + i], 195 + (c % 6) * 39, y
                        + (c / 6) * 39, this);
                if (aktiv[sp][i] >= 0)
                    backG.drawImage(puertoImg[STA_IMG + aktiv[sp][i]], 195
                            + (c % 6) * 39 + 32, y + (c / 6) * 39, this);
                for (int j = 0; j < arbeiter[sp][i + 7]; j++)
                    backG.drawImage(puertoImg[MAN_IMG], 195 + (c % 6) * 39
                            + j * 7, y + (c / 6) * 39 + 15, this);
                c++;
            }
        }
        // Each owned building 30..36 also takes the next cell with DOU_IMG.
        for (int k = 30; k < 37; k++) {
            if (haeuser[sp][k] > 0) {
                backG.drawImage(puertoImg[DOU_IMG], 195 + (c % 6) * 39, y
                        + (c / 6) * 39, this);
                c++;
            }
        }

        // Plantation types fill three cells per row from x = 78. Tiles show in lines of five, a
        // filled icon for each worker and the other icon for each empty tile.
        c = 0;
        for (int i = 0; i < 6; i++) {
            if (spPlantagen[sp][i] > 0) {
                backG.drawImage(puertoImg[PLA_GR_IMG + i], 78 + (c % 3) * 39, y
                        + (c / 3) * 39, this);
                for (int j = 0; j < spPlantagen[sp][i]; j++) {
                    if (arbeiter[sp][i + 1] > j)
                        backG.drawImage(puertoImg[MAN_IMG], 78 + (c % 3) * 39
                                + (j % 5) * 7, y + (c / 3) * 39 + 15
                                + (j / 5) * 12, this);
                    else
                        backG.drawImage(puertoImg[MAN_IMG + 1], 78 + (c % 3)
                                * 39 + (j % 5) * 7, y + (c / 3) * 39 + 15
                                + (j / 5) * 12, this);
                }
                c++;
            }
        }
        // Entry 6 tiles are 20 px apart, six per row, over the plantation cells.
        c = 0;
        for (int i = 0; i < spPlantagen[sp][6]; i++) {
            backG.drawImage(puertoImg[FOR_IMG], 78 + (c % 6) * 20, y
                    + (c / 6) * 39, this);
            c++;
        }

        int sanjuan = arbeiter[sp][0];
        // Only five icons are drawn, ending at x = 75, with the real count printed beside them.
        if (sanjuan > 5) { // too many to draw: show the number
            g.setColor(Color.black);
            g.drawString("" + sanjuan, 33, y + 57);
            g.setColor(Color.white);
            g.drawString("" + sanjuan, 32, y + 57 - 1);
            sanjuan = 5;
        }
        for (int i = 0; i < sanjuan; i++)
            backG.drawImage(puertoImg[MAN_IMG], 75 - sanjuan * 7 + i * 7, y
                    + 45, null);

        g.setFont(fontSmall);
        g.setColor(Color.black);
        if (currentPlayer == sp) {
            g.drawString("*" + spielerName[sp], 3, y + 72);
            g.setColor(Color.yellow);
            g.drawString("*" + spielerName[sp], 2, y + 72 - 1);
        } else {
            g.drawString(spielerName[sp], 3, y + 72);
            g.setColor(new Color(0x00d0d0ff));
            g.drawString(spielerName[sp], 2, y + 72 - 1);
        }
        g.setFont(fontDefault);
        g.setColor(Color.black);
    }

    /**
     * Builds the frame in master's off-screen buffer in layers, each drawn over the last:
     * background, cover pieces, phase image, supply counts, ships, trading slots, plantation
     * stack, roles, counters, player rows, dragged item, the building list, the selection grid,
     * popup mode 1 and the tooltip. master.drawRest(g) finishes the output.
     */
    public void paint(Graphics g) {
        backG = master.getOffScreenGraphics();
        backG.setFont(fontNamen);
        backG.drawImage(puertoImg[0], 0, 0, this);

        // draw end round clip
        for (int i = 0; i < 3; i++) {
            // Three cover windows move right 18 px per player above 3, so fewer players show more
            // of the cover image.
            backG.clipRect(534 + (anzSpieler - 3 + i) * 18, 78 + i * 25, 75, 25);
            backG.drawImage(puertoImg[ABD_IMG], 534, 78 + i * 25, this);
            backG = master.getOffScreenGraphics();
        }

        // draw current phase
        if (status == GEB_AUSWAEHLEN) {
            backG.drawImage(puertoImg[TOD_IMG], 514, 0, this);
        } else if (extendedStatus >> 6 == 3) {
            backG.drawImage(puertoImg[TOD_IMG + 2], 514, 0,
                    this);
        } else
            backG.drawImage(puertoImg[TOD_IMG + status], 514, 0, this);

        // Rohstoffe
        for (int i = 0; i < 5; i++) {
            backG.setColor(Color.black);
            backG.drawString(
                    "" + rohRest[i],
                    454 + i * 32
                            - backG.getFontMetrics().stringWidth(
                                    "" + rohRest[i]) / 2 + 1, 73);
            backG.setColor(rohCols[i]);
            backG.drawString("" + rohRest[i],
                    454 + i * 32
                            - backG.getFontMetrics().stringWidth("" + rohRest[i])
                            / 2, 72);
        }

        // Schiffe
        for (int i = 0; i < 3; i++)
            if (shipAmount[i] > 0) {
                // Cargo icons are 18 px apart, in rows 24 px apart from y = 80, matching the ship
                // rows that mouseUp drops onto.
                for (int j = 0; j < shipAmount[i]; j++)
                    backG.drawImage(puertoImg[ROH_IMG + shipTyp[i]], 463 + 18
                            * j, 80 + i * 24, null);
            }

        // Handelshäuser
        for (int i = 0; i < 4; i++)
            if (handelsHaus[i] < 6) {
                backG.drawImage(puertoImg[ROH_IMG + handelsHaus[i]], 463
                        + (18 * i), 80 + 72, null);
            }
        // Plantagen
        if (plantagen[0] > 0) {
            backG.drawImage(puertoImg[PLA_IMG], 439, 180, null);
            backG.setColor(Color.black);
            backG.drawString("" + plantagen[0], 439 - 1, 180 + 10);
            backG.setColor(Color.white);
            backG.drawString("" + plantagen[0], 439 - 2, 180 + 10 - 1);
        }
        // Stack tiles are 23 px apart, matching the choice tiles in mouseDown.
        for (int i = 1; i < 7; i++)
            if (plantagen[i] < 6)
                backG.drawImage(puertoImg[PLA_IMG + plantagen[i]], 439 + 23 * i,
                        180, null);
        if (selectForest) {
            backG.setColor(Color.green.darker());
            backG.drawRect(460, 178, 139, 24);
            backG.drawRect(460 + 1, 178 + 1, 139 - 2, 24 - 2);
        }

        // Rollen
        backG.setColor(Color.black);
        // Role slots 7 and above reuse image 6.
        for (int i = 0; i < anzSpieler + 3; i++) {
            if (offeneAktionen[i] != 0) {
                roleChooser[i] = -1;
                backG.drawImage(puertoImg[AKT_IMG + (i > 6 ? 6 : i)], 430 + (i
                        % 3) * 60, 210 + (i / 3) * 60, null);
                backG.setFont(fontNamen);
                backG.setColor(Color.black);
                if (offeneAktionen[i] > 1)
                    backG.drawString("" + (offeneAktionen[i] - 1),
                            429 + (i % 3) * 60 + 5, 210 + (i / 3) * 60 + 15);
            } else {
                backG.drawImage(puertoImg[NEG_IMG + (i > 6 ? 6 : i)], 430 + (i
                        % 3) * 60, 210 + (i / 3) * 60, null);
                // A slot that paint last saw open is credited once. It goes to the current player
                // when status equals the role number (i + 1) and the current player is
                // startspieler, and otherwise to prevPlayer.
                if (roleChooser[i] == -1) {
                    if (status == i + 1 && startspieler == currentPlayer)
                        roleChooser[i] = currentPlayer;
                    else
                        roleChooser[i] = prevPlayer;
                }
                if (roleChooser[i] > -1) {
                    backG.setFont(fontSmall);
                    String s = spielerName[roleChooser[i]];
                    // Names longer than 9 characters are cut to 8; a 9-character name is kept
                    // whole.
                    if (s.length() > 9)
                        s = s.substring(0, 8);
                    backG.setColor(Color.black);
                    backG.drawString(s, 429 + (i % 3) * 60 + 6,
                            210 + (i / 3) * 60 + 14);
                    backG.setColor(Color.white);
                    backG.drawString(s, 429 + (i % 3) * 60 + 5,
                            210 + (i / 3) * 60 + 13);
                }
            }
        }

        backG.setFont(fontNamen);
        backG.setColor(Color.black);
        String rSp = remainSP == 255 ? "-" : "" + remainSP;
        backG.drawString(
                rSp,
                455 - backG.getFontMetrics().stringWidth(rSp) / 2 + 1, 48);
        backG.setColor(Color.white);
        backG.drawString(
                rSp,
                455 - backG.getFontMetrics().stringWidth(rSp) / 2, 47);
        backG.setColor(Color.black);
        backG.drawString(
                remainCol == 255 ? "-" : "" + remainCol,
                492
                        - backG.getFontMetrics().stringWidth(
                                remainCol == 255 ? "-" : "" + remainCol) / 2 + 1,
                48);
        backG.setColor(Color.white);
        backG.drawString(
                remainCol == 255 ? "-" : "" + remainCol,
                492
                        - backG.getFontMetrics().stringWidth(
                                remainCol == 255 ? "-" : "" + remainCol) / 2, 47);
        // Up to six icons are centred at x = 578.
        if (shipCol <= 6) {
            for (int i = 0; i < shipCol; i++)
                backG.drawImage(puertoImg[MAN_IMG], 578 - (shipCol * 7) / 2 + i
                        * 7, 34, null);
        } else {
            backG.setColor(Color.black);
            backG.drawString(
                    "" + shipCol,
                    578
                            - backG.getFontMetrics().stringWidth("" + shipCol)
                            / 2 + 1, 48);
            backG.setColor(Color.white);
            backG.drawString("" + shipCol,
                    578 - backG.getFontMetrics().stringWidth("" + shipCol) / 2,
                    47);
        }

        for (int i = 0; i < anzSpieler; i++) {
            drawPlayer(backG, i);
        }
        if (ceOffX > -1) { // dragging
            if (ceMannFeld > -1)
                backG.drawImage(puertoImg[MAN_IMG], ceX, ceY, this);
            if (ceRohCarry > -1)
                backG.drawImage(puertoImg[ROH_KL_IMG + ceRohCarry], ceX, ceY,
                        this);
        }

        if (popup) { // display popup
            backG.drawImage(puertoImg[POP_IMG], 430, 45, null);
            for (int i = 0; i < 23; i++) {
                backG.setFont(fontNamenBold);
                backG.setColor(Color.black);
                // Each of the 23 rows shows the cost, a red number (index / 10 + 1, or 8 for
                // building 35) and the name, with colours chosen by row position.
                int k = gebaeudeKosten[posToNdx[i]];
                backG.drawString("" + k, 457 + (k < 10 ? 8 : 0), 57 + i * 15);
                backG.setColor(Color.red);
                if (posToNdx[i] != 35)
                    backG.drawString("" + (posToNdx[i] / 10 + 1), 480,
                            57 + i * 15);
                else
                    backG.drawString("8", 480, 57 + i * 15);
                if (i == 0 || i == 6)
                    backG.setColor(Color.blue);
                else if (i == 1 || i == 7)
                    backG.setColor(Color.white);
                else if (i == 12)
                    backG.setColor(new Color(224, 184, 68));
                else if (i == 13)
                    backG.setColor(new Color(132, 82, 56));
                else
                    backG.setColor(Color.black);
                backG.setFont(fontBold);
                backG.drawString(gebaeudeNamen[posToNdx[i]], 500, 57 + i * 15);
            }
        }

        if (status == GEB_AUSWAEHLEN) {
            int width = 120, height = 40;
            backG.setColor(Color.gray.darker());
            // Draws a shadow, clips to the grid, tiles SEL_IMG in 40 x 20 steps and prints the
            // help line, then fetches backG again to drop the clip.
            backG.fillRect(popX + 6, popY + 7, width * 4, height * 8 + 20);
            backG.clipRect(popX - 2, popY - 2, width * 4 + 4, height * 8 + 24);
            for (int x = -2; x < width * 4 + 2; x += 40) {
                for (int y = -2; y < height * 8 + 22; y += 20) {
                    backG.drawImage(puertoImg[SEL_IMG], popX + x, popY + y, this);
                }
            }
            backG.setColor(Color.black);
            backG.setFont(fontTiny);
            backG.drawString(selectHelp, popX + 10, popY + height * 8 + 13);
            backG = master.getOffScreenGraphics();
            int x = 0, y = 0;
            for (int i = 0; i < 37; i++) {
                // These six indices take no cell; any other building takes a cell even when not
                // offered, keeping columns aligned with mouseDown.
                if (i == 0 || i == 1 || i == 10 || i == 11 || i == 20
                        || i == 21)
                    continue;
                if (numBldgs[i] != -1) { // available
                    backG.setColor(new Color(222, 148, 90));
                    backG.fillRect(popX + x * width + 2, popY + y * height + 2,
                            width - 4, height - 4);
                    backG.setFont(fontBold);
                    backG.setColor(Color.black);
                    backG.drawString(gebaeudeNamen[i], popX + x * width + 6,
                            popY + y * height + 15);
                    if (i != 35) {
                        backG.setColor(Color.black);
                        backG.drawOval(popX + x * width + 6,
                                popY + y * height + 19, 16, 16);
                        backG.setColor(Color.white);
                        backG.fillOval(popX + x * width + 7,
                                popY + y * height + 20, 15, 15);
                    }
                    int xoff = 0;
                    // Building 13 gets a second circle, and its text is moved 18 px right.
                    if (i == 13) {
                        xoff = 18;
                        backG.setColor(Color.black);
                        backG.drawOval(popX + x * width + 6 + xoff, popY + y * height + 19,
                                16, 16);
                        backG.setColor(Color.white);
                        backG.fillOval(popX + x * width + 7 + xoff, popY + y * height + 20,
                                15, 15);
                    }
                    backG.setColor(Color.gray.darker());
                    backG.setFont(fontDefault);
                    if (x < 3)
                        backG.drawString("" + gebaeudeKosten[i], popX + x
                                * width + 11, popY + y * height + 32);
                    else
                        backG.drawString("" + gebaeudeKosten[i], popX + x
                                * width + 7, popY + y * height + 32);
                    backG.setFont(fontScore);
                    backG.setColor(Color.red.darker().darker());
                    backG.drawString(
                            "" + (i == 35 ? 8 : (x + 1)),
                            popX + x * width + 104, popY + y * height + 18);

                    backG.setColor(Color.black);
                    backG.setFont(fontTiny);
                    StringTokenizer st = new StringTokenizer(beschreibung[i],
                            "|");
                    int lines = st.countTokens();
                    for (int j = 0; j < lines; j++) {
                        String line = st.nextToken();
                        backG.drawString(line, popX + x * width + 26 + xoff, popY
                                + y * height + 26 + j * 9);
                    }
                    // A red frame marks buildings with at least one copy left.
                    if (numBldgs[i] > 0) { // highlight available buildings
                        backG.setColor(Color.red);
                        backG.drawRect(popX + x * width + 1, popY + y * height + 1,
                                width - 2, height - 2);
                        backG.drawRect(popX + x * width + 2, popY + y * height + 2,
                                width - 4, height - 4);
                    }
                }
                y++;
                // Cells fill columns of eight rows before moving to the next column.
                if (y == 8) {
                    y = 0;
                    x++;
                }
            }
        }
        // Shows the plantation from the low 6 bits on the left and FOR_IMG on the right, in the
        // cells that mouseDown checks from x = 264.
        if (extendedStatus >> 6 == 1) { // occupation popup
            int plant = extendedStatus & 63;
            backG.setColor(Color.gray.darker());
            backG.fillRect(263, 172, 90, 47);
            backG.clipRect(260, 172, 90, 47);
            for (int x = 260; x < 260 + 90; x += 40)
                for (int y = 172; y < 172 + 47; y += 20)
                    backG.drawImage(puertoImg[SEL_IMG], x, y, this);
            backG.drawImage(puertoImg[PLA_GR_IMG + plant], 264, 172 + 4, this);
            backG.fillRect(264 + 43, 172 + 4, 39, 39);
            backG.drawImage(puertoImg[FOR_IMG], 264 + 53, 172 + 4 + 10, this);
            backG = master.getOffScreenGraphics();
        }

        if (bubbleText[0].length() > 0) {
            backG.setFont(fontSmall);
            backG.setColor(Color.white);
            backG.fillRect(bubbleX, bubbleY, bubbleW, bubbleH);
            backG.setColor(Color.black);
            backG.drawRect(bubbleX, bubbleY, bubbleW, bubbleH);
            // Line count comes from bubbleH / 10; each line is centred in the box.
            for (int i = 0; i < (bubbleH / 10); i++)
                backG.drawString(bubbleText[i], bubbleX
                        + (bubbleW - backG.getFontMetrics().stringWidth(
                                bubbleText[i]))
                        / 2, bubbleY + 9 + i * 10);
        }

        master.drawRest(g);
    }
}
