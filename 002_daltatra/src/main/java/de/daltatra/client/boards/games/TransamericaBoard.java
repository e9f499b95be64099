/*
 * Client board for a route-building game with up to six player slots. getData copies server
 * messages into fields, paint redraws the whole board from those fields into master's off-screen
 * image, and mouseDown turns clicks into packed start, move or continue messages. Node (row z,
 * column s) sits at pixel startkor + (s*30 + z*15, z*26), and mouseDown and paint both rely on
 * that one mapping, so changing it in one place breaks hit-testing. The gelegt flag set by
 * sendStart and sendMove blocks further board clicks until the server answers. localInit must run
 * before paint, since the fonts, strings and images come from it.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class TransamericaBoard extends LocalPanel implements ClientPanel {

    private static final long serialVersionUID = 9204505838948317428L;
    /**
     * fontNamen is used for player names, points, loss values and the goal names at the bottom;
     * fontStadt for the round and phase headings and the city labels. Both are scaled in
     * localInit.
     */
    Font fontNamen, fontStadt;
    /**
     * phasentext and phasentext2 are indexed by phase 0..3. localStrings supplies the round and
     * phase labels [0] and [1], the loss heading [2], and the two markers [3] and [4] wrapped
     * around the active or ready player's name.
     */
    String[] phasentext, phasentext2, localStrings;
    Image backImage;
    /**
     * Off-screen Graphics that paint draws into; fetched again from master at the start of each
     * paint and after each clipped start marker.
     */
    Graphics backG;
    /**
     * Per-slot name and points from message 4302, plus loss values from 4301; paint shows a name
     * only if it is longer than one character.
     */
    String[] spielerName = {"", "", "", "", "", ""};
    int[] points = new int[6], loss = new int[6];
    Color lightblue = new Color(128, 128, 255);
    /**
     * Color for each player slot; it colors that player's name, loss value, and the goal-city
     * labels in phase 3.
     */
    Color[] col =
                    {Color.white, Color.magenta, Color.orange, lightblue, Color.yellow,
                     Color.green};

    /**
     * paint uses index 0 as background, 1..5 as city icons per region, 6..11 as start markers per
     * player, 12..16 as highlighted own-goal icons per region, 17 as the continue button, 18 as
     * the loss panel and 19 as the label sign.
     */
    String[] imageNames =
                    {"bg2.jpg", "gruen.gif", "blau.gif", "gelb.gif", "rot.gif",
                     "orange.gif", "ratrot.gif", "ratlila.gif", "ratorange.gif", "ratblau.gif",
                     "ratgelb.gif", "ratgruen.gif", "gruenh.gif", "blauh.gif",
                     "gelbh.gif", "roth.gif", "orangeh.gif", "weiter.gif", "loss.jpg",
                     "schildkl.gif", "leiste.jpg"};
    Image[] transImg;
    /**
     * Set by message 4300; true only when the current player equals our own id and that id is
     * known.
     */
    boolean iAmPlaying = false;
    /**
     * rest starts at 2, so the phase-1 continue click (needs rest < 2) and the continue button
     * (needs rest == 1) stay off until the server sends a smaller value.
     */
    int anzMitSpieler = 0, iAmId = -1, currentPlayer = -1, phase = -1, round =
                    -1, rest = 2;
    /**
     * Per-player ready flag for phase 3; it only matters for the first anzMitSpieler slots.
     */
    boolean ok[] = new boolean[6];
    /**
     * start[k] is {row, column} of player k's start marker; a row of -1 means none is drawn.
     */
    int[][] start = new int[6][2];
    /**
     * ziele holds each player's five goal cities as {row, column} and is compared with staedte to
     * pick the highlighted icon. zielnr holds the same goals as indexes into staedte[k] and
     * orte[k].
     */
    int[][][] ziele = new int[6][5][2];
    int[][] zielnr = new int[6][5];
    /**
     * paint multiplies [0] by 30 and [1] by 15 and 26, so [0] acts as the column and [1] as the
     * row; direction 0, 1 or 2 matches the kanten layer of the same number.
     */
    int[][] letzte = new int[2][3]; // x,y,Richtung (bei -1 nix)
    /**
     * Replaced as a whole by each 4300 message.
     */
    int[][] knoten = new int[13][20];
    /**
     * kanten[d][z][s] holds flags for the edge leaving node (z, s) in direction d: 0 to (z, s+1),
     * 1 down-right to (z+1, s), 2 down-left to (z+1, s-1). Bit 9 draws a red double line, bit 6 a
     * filled track, and bit 8 turns that track gray.
     */
    int[][][] kanten;
    /**
     * Row z has nodes in columns anfang[z]..ende[z], both inclusive. anfang2 and ende2, indexed by
     * z-1, add a second stretch for rows 1 and 2; for example, row 1 has columns 3..14 and 17..19.
     */
    int anfang[] =
                    {4, 3, 2, 2, 1, 1, 0, 0, 0, 0, 0, 1, 3}, ende[] =
                    {13, 14, 14, 18, 17, 16, 15, 15, 15, 14, 13, 12, 11},
            anfang2[] = {18, 17}, ende2[] = {19, 19};
    /**
     * Per column s, kanf[0][s]..kend[0][s] is the row range of the down-right diagonal through
     * that column, and kanf[1]/kend[1] the range of the down-left lines drawn in paint. mouseDown
     * accepts a down-right edge only when kanf[0][s] <= z < kend[0][s]; column 0 allows rows 6..9.
     */
    int[][] kanf =
                    {{6, 4, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 3, 2, 1,
                      1},
                     {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 1, 1, 2, 7,
                      8}};
    int[][] kend =
                    {{10, 11, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12, 11, 10, 9, 8, 5, 4, 3,
                      2},
                     {2, 4, 6, 7, 8, 9, 10, 10, 11, 11, 11, 12, 12, 12, 12, 12, 12, 12,
                      12, 12}};

    /**
     * staedte[k][i] is {row, column} of city i in region k, with seven cities per region; paint
     * skips the last two when stkor is 2.
     */
    final static int[][][] staedte =
                    {
                     {{1, 3}, {3, 2}, {5, 1}, {6, 0}, {9, 0}, {10, 0},
                      {0, 4}},
                     {{1, 6}, {1, 10}, {2, 12}, {3, 14}, {5, 14}, {2, 17},
                      {1, 13}},
                     {{4, 4}, {4, 9}, {6, 11}, {8, 4}, {8, 7}, {5, 6},
                      {6, 9}},
                     {{9, 2}, {11, 3}, {10, 7}, {12, 8}, {9, 10},
                      {10, 11}, {12, 6}},
                     {{4, 17}, {5, 16}, {8, 13}, {10, 13}, {12, 11},
                      {2, 19}, {7, 15}}};
    /**
     * City names, laid out like staedte and built from the "c" strings in localInit.
     */
    String[][] orte;

    /**
     * Pixel offset of each city's label sign from its node: y 9 puts it below, y -22 above, and
     * negative x shifts it left.
     */
    int[][][] offset =
                    {{{-10, 9}, {-10, 9}, {-10, 9}, {-10, 9}, {-20, 9}, {-10, 9},
                      {-10, 9}},
                     {{-10, -22}, {-10, -22}, {-10, 9}, {-10, -22}, {-10, -22},
                      {-10, -22}, {-10, -22}},
                     {{-35, 9}, {-10, 9}, {-10, 9}, {-10, 9}, {-10, 9},
                      {-25, 9}, {-30, 9}},
                     {{-10, 9}, {-10, 9}, {-10, 9}, {-10, 9}, {-30, 9},
                      {-10, 9}, {-10, 9}},
                     {{-10, 9}, {-10, 9}, {9, 0}, {9, 0}, {9, 0}, {-30, 9}, {-10, 9}}};
    /**
     * startkor is the pixel position of node (0, 0). stkor is how many cities per region paint
     * leaves out.
     */
    int startkor[] = {-8, 40}, stkor = 0;
    /**
     * Set just before a start or move is sent; while it is true, mouseDown ignores board clicks.
     */
    boolean gelegt;
    /**
     * Prefix put before every entry of imageNames when loading.
     */
    String picsDir = "";

    public TransamericaBoard() {
        super();
        // Builds three 13 by 20 edge layers with bit 9 (512) set on a fixed set of edges. paint
        // shows these red before any server data, and the 4303 loop needs rows of this size to
        // write into. Rows given as new int[20] start with no flags.
        kanten = new int[3][][];
        kanten[0] =
                        new int[][]{
                                        {0, 0, 0, 0, 512, 0, 0, 0, 0, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 512, 0, 512, 512, 0, 0, 512,
                                         0, 0, 512, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 512, 0, 0, 512, 512, 0, 0, 512,
                                         0, 0, 512, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 512, 0, 0, 0, 512, 0, 0, 512,
                                         0, 0, 512, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 512, 0, 0, 0, 0, 0, 0, 0, 512,
                                         0, 512, 0, 0, 0, 0, 512, 0, 0, 0},
                                        {0, 512, 512, 0, 0, 512, 0, 0, 0, 512,
                                         0, 512, 0, 0, 0, 512, 0, 0, 0, 0},
                                        {0, 512, 0, 512, 0, 512, 0, 0, 0, 0,
                                         0, 512, 512, 0, 512, 0, 0, 0, 0, 0},
                                        {512, 0, 512, 0, 512, 0, 0, 0, 0, 0,
                                         0, 512, 0, 512, 0, 0, 0, 0, 0, 0},
                                        {512, 512, 512, 0, 0, 0, 0, 0, 0, 0,
                                         512, 0, 512, 0, 0, 0, 0, 0, 0, 0},
                                        {512, 512, 512, 0, 0, 0, 0, 0, 0, 512,
                                         0, 512, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {512, 0, 0, 0, 0, 0, 0, 0, 512, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 0, 0, 0, 0, 0, 512, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 0, 0, 0, 0, 512, 0, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        kanten[1] =
                        new int[][]{
                                        {0, 0, 0, 0, 512, 0, 0, 0, 512, 512,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 512, 0, 0, 0, 0, 0, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        new int[20],
                                        {0, 0, 512, 0, 0, 0, 0, 0, 0, 0,
                                         0, 0, 512, 0, 0, 0, 0, 512, 0, 0},
                                        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                         0, 0, 0, 0, 0, 0, 512, 0, 0, 0},
                                        {0, 512, 512, 0, 512, 0, 0, 0, 0, 0,
                                         512, 512, 0, 512, 512, 512, 0, 0, 0, 0},
                                        {0, 0, 0, 512, 0, 512, 0, 0, 0, 0,
                                         0, 0, 512, 0, 512, 0, 0, 0, 0, 0},
                                        {0, 0, 512, 0, 0, 0, 0, 0, 0, 0,
                                         0, 512, 0, 512, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                         512, 0, 512, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 512, 0, 512, 0, 0, 0, 0, 0, 512,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        new int[20],
                                        {0, 0, 0, 0, 0, 0, 0, 0, 512, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        new int[20]};
        kanten[2] =
                        new int[][]{
                                        {0, 0, 0, 0, 0, 0, 512, 0, 512, 512,
                                         512, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 0, 0, 0, 512, 512, 0, 0,
                                         512, 0, 0, 512, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 512, 0, 0, 0, 512, 0, 0,
                                         512, 0, 0, 512, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                         512, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 512, 512, 0, 512, 0, 0, 0, 0,
                                         512, 0, 512, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 0, 0, 512, 512, 0, 0, 0,
                                         512, 512, 512, 0, 512, 0, 0, 0, 0, 0},
                                        {0, 512, 0, 0, 0, 0, 0, 0, 0, 0,
                                         0, 0, 512, 0, 0, 0, 0, 0, 0, 0},
                                        new int[20],
                                        {0, 0, 512, 512, 0, 0, 0, 0, 0, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 512, 0, 0, 0, 0, 0, 0,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        {0, 0, 0, 0, 0, 0, 0, 0, 0, 512,
                                         0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                        new int[20],
                                        new int[20]};
    }

    /**
     * Only mode 1 is supported; localInit scales fonts by (mode()+1)/4, which gives 0.5 for mode
     * 1.
     */
    @Override
    public boolean hasMode(int mode) {
        if (mode == 1) return true;
        return false;
    }

    /**
     * Applies one server message; every type but 4304 ends with gelegt cleared, and each with a
     * repaint.
     */
    @Override
    public void getData(int typ, Data dat) {
        // c walks dat.v in order, so each case must read entries in exactly the order the server
        // wrote them; a mismatch makes the casts throw.
        int c = 0;
        switch (typ) {
            // Turn state: current player, round, phase, the rest counter, the last two edges, and
            // the start, goal and node arrays.
            case 4300:
                currentPlayer = (Integer) dat.v.elementAt(c++);
                round = (Integer) dat.v.elementAt(c++);
                phase = (Integer) dat.v.elementAt(c++);
                rest = (Integer) dat.v.elementAt(c++);
                if (currentPlayer == iAmId && iAmId != -1) iAmPlaying = true;
                else iAmPlaying = false;
                // Jede Position kommt gepackt mit x, y und Richtung (je 6 Bit)
                int[] help2 = (int[]) dat.v.elementAt(c++);
                // A negative packed value means there is no last edge. Only [0] is set to -1 and
                // the other two stay stale, because paint checks [0] alone. For example, 4293 = 5
                // | 3<<6 | 1<<12 unpacks to {5, 3, 1}.
                if (help2[0] > -1) {
                    letzte[0][0] = help2[0] & 63;
                    letzte[0][1] = (help2[0] >> 6) & 63;
                    letzte[0][2] = (help2[0] >> 12) & 63;
                } else letzte[0][0] = -1;
                if (help2[1] > -1) {
                    letzte[1][0] = help2[1] & 63;
                    letzte[1][1] = (help2[1] >> 6) & 63;
                    letzte[1][2] = (help2[1] >> 12) & 63;
                } else letzte[1][0] = -1;
                // These four arrays are taken over from the message as they are, replacing the
                // current ones, so their sizes come from the server.
                start = (int[][]) dat.v.elementAt(c++);
                ziele = (int[][][]) dat.v.elementAt(c++);
                zielnr = (int[][]) dat.v.elementAt(c++);
                knoten = (int[][]) dat.v.elementAt(c++);
                break;
            // Player count and our own id. This must arrive before 4305, which reads exactly
            // anzMitSpieler flags, and before paint lists players.
            case 4301:
                anzMitSpieler = (Integer) dat.v.elementAt(c++);
                iAmId = (Integer) dat.v.elementAt(c++);
                for (int i = 0; i < 6; i++)
                    loss[i] = (Integer) dat.v.elementAt(c++);
                break;
            // Always six name and points pairs, whatever the player count.
            case 4302:
                for (int i = 0; i < 6; i++) {
                    spielerName[i] = (String) dat.v.elementAt(c++);
                    points[i] = (Integer) dat.v.elementAt(c++);
                }
                break;
            // Each int carries the three direction layers in 10-bit fields. For example, 512 |
            // 64<<10 sets the red-line bit on the horizontal edge and the track bit on the
            // down-right edge of that node.
            case 4303:
                int[][] help = (int[][]) dat.v.elementAt(c++);
                for (int f = 0; f < 13; f++)
                    for (int i = 0; i < 20; i++) {
                        // The loop overwrites every cell of all three 13 by 20 layers, so flags
                        // not sent again are cleared.
                        kanten[0][f][i] = (help[f][i]) & 1023;
                        kanten[1][f][i] = (help[f][i] >> 10) & 1023;
                        kanten[2][f][i] = (help[f][i] >> 20) & 1023;
                    }
                break;
            // The only message that sets gelegt instead of clearing it.
            case 4304:
                gelegt = (Boolean) dat.v.elementAt(c++);
                break;
            // Ready flags for the phase-3 continue step, one per active player.
            case 4305:
                for (int i = 0; i < anzMitSpieler; i++)
                    ok[i] = (Boolean) dat.v.elementAt(c++);
                break;
        }
        // Any other server message clears gelegt and lets the next click through.
        if (typ != 4304)
            gelegt = false;
        repaint();
    }

    @Override
    protected boolean localInit() {
        // Loads five "a" strings and four "p" and "x" phase texts; paint indexes phasentext by
        // phase, so phase must stay within 0..3.
        localStrings = getStringsLocal("a", 5);
        phasentext = getStringsLocal("p", 4);
        phasentext2 = getStringsLocal("x", 4);
        orte = getBubbleArray(getStringsLocal("c", staedte.length));
        double scale = (mode() + 1) / (double) 4;
        fontNamen = getFontLocal("nameFont", scale);
        fontStadt = getFontLocal("cityFont", scale);
        // All images are registered under tracker ID 5. checkID(5, true) starts loading them and
        // waitForID blocks until each one has loaded or failed; an interruption is swallowed, and
        // the method still returns true.
        MediaTracker tracker = new MediaTracker(this);
        transImg = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            transImg[i] = getImageLocal(picsDir + imageNames[i]);
            tracker.addImage(transImg[i], 5);
        }
        try {
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Wraps a plain string in a message of type 1.
     */
    public synchronized void sendString(String s) {
        Data dat = master.makeData(1);
        dat.v.addElement(s);
        master.sendDataObject(dat);
    }

    /**
     * Packs the row into the low 6 bits and the column into the next 6; -1 is sent instead as the
     * continue or pass signal. For example, z=2, s=3 gives 2 | 192 = 194. gelegt is set first so
     * that clicks stop until the server answers.
     */
    public synchronized void sendStart(int z, int s) {
        gelegt = true;
        Data dat = master.makeData(4300);
        if (z == -1) dat.v.addElement(-1);
        else dat.v.addElement(z | (s << 6));
        master.sendDataObject(dat);
    }

    /**
     * Bit 29 marks a move and the direction type goes from bit 12 upward. sendMove(1, 3, 5) gives
     * 0x20000000 | 4096 | 3 | 320 = 0x20001143. Row and column must stay below 64 to fit their 6
     * bits; the grid tops out at row 12 and column 19.
     */
    public synchronized void sendMove(int type, int z, int s) {
        gelegt = true;
        Data dat = master.makeData(4300);
        dat.v.addElement(0x20000000 | (type << 12) | z | (s << 6));
        master.sendDataObject(dat);
    }

    @Override
    public boolean mouseUp(Event ev, int x, int y) {
        // The converted coordinates are not used and the event is always passed on.
        x = master.convert(x);
        y = master.convert(y);
        return false;
    }

    @Override
    public boolean mouseDown(Event ev, int x, int y) {
        // master.to gets the click first; if it takes the click, the board does nothing with it.
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        // Converts to board scale, then makes nx and ny relative to node (0, 0): nx = x + 8 and ny
        // = y - 40.
        x = master.convert(x);
        y = master.convert(y);
        int nx = x - startkor[0];
        int ny = y - startkor[1];
        // Start-Auswahl
        if (iAmPlaying && phase == 0 && !gelegt) {
            for (int z = 0; z < 13; z++) {
                if (ny > z * 26 - 4 && ny < z * 26 + 4) {
                    for (int s = anfang[z]; s <= ende[z]; s++)
                        if (nx > (s * 30) - 4 + z * 15 && nx < (s * 30) + 4 + z * 15) {
                            sendStart(z, s);
                            return true;
                        }
                    // Rows 1 and 2 also test their second stretch of nodes.
                    if (z == 1 || z == 2) {
                        for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++)
                            if (nx > (s * 30) - 4 + z * 15 && nx < (s * 30) + 4 + z * 15) {
                                sendStart(z, s);
                                return true;
                            }
                    }
                }
            }
        }
        // Track laying needs our turn, phase 1 or 2, and no move still waiting for an answer.
        if (iAmPlaying && (phase == 1 || phase == 2) && !gelegt) {
            // The continue area sits at converted x 12..84, y 250..270. There is no return here,
            // so the same click still goes through the edge tests below.
            if (rest < 2 && phase == 1 && x > 12 && x < 84 && y > 250 && y < 270) {
                sendStart(-1, -1);
            }
            // Waagerechte Kanten
            for (int z = 0; z < 13; z++) {
                // A horizontal edge is hit within 3 px of the row and in the middle 20 px of its
                // 30 px span. The loop stops before ende because the edge leads on to column s+1.
                if (ny > z * 26 - 3 && ny < z * 26 + 3) {
                    for (int s = anfang[z]; s < ende[z]; s++)
                        if (nx > (s * 30) + 5 + z * 15 && nx < (s * 30 + 25) + z * 15) {
                            sendMove(0, z, s);
                            return true;
                        }
                    if (z == 1 || z == 2) {
                        for (int s = anfang2[z - 1]; s < ende2[z - 1]; s++)
                            if (nx > s * 30 + 5 + z * 15 && nx < s * 30 + 25 + z * 15) {
                                sendMove(0, z, s);
                                return true;
                            }
                    }
                }
            }
            // Kanten nach rechts unten
            for (int z = 0; z < 13; z++) {
                // Diagonals are tested in the band between two rows (5..21 px below the row). A
                // down-right edge is hit 3..12 px right of its upper node, and only inside that
                // column's kanf/kend range.
                if (ny > z * 26 + 5 && ny < z * 26 + 21) {
                    for (int s = anfang[z]; s <= ende[z]; s++)
                        if (nx > (s * 30) + 3 + z * 15 && nx < (s * 30 + 12) + z * 15 && z >= kanf[0][s] &&
                            z < kend[0][s]) {
                            sendMove(1, z, s);
                            return true;
                        }
                    if (z == 1 || z == 2) {
                        for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++)
                            if ((nx > s * 30 + 3 + z * 15) && (nx < s * 30 + 12 + z * 15) && z >= kanf[0][s] &&
                                z < kend[0][s]) {
                                sendMove(1, z, s);
                                return true;
                            }
                    }
                }
            }

            // Kanten nach links unten
            for (int z = 0; z < 13; z++) {
                if (ny > z * 26 + 5 && ny < z * 26 + 21) {
                    for (int s = anfang[z]; s <= ende[z]; s++) {
                        // A down-left edge is hit 3..12 px left of its upper node. z < 12 is
                        // tested before anfang[z+1] so the 13-entry array is never read past its
                        // end, and s-1 must be a real node of the next row.
                        if (((nx > (s * 30) - 12 + z * 15) && (nx < (s * 30) - 3 + z * 15)) &&
                            (z < 12) && (s - 1) >= anfang[z + 1]) {
                            sendMove(2, z, s);
                            return true;
                        }
                    }
                    if (z == 1 || z == 2) {
                        for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
                            if ((nx > s * 30 - 12 + z * 15) && (nx < s * 30 - 3 + z * 15) && z < 12 &&
                                s - 1 >= anfang[z + 1]) {
                                sendMove(2, z, s);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Redraws for any click that did not send a move.
        repaint();
        // Phase 3 continue step; it works for any player with a known id, not only the current
        // one.
        if (phase == 3 && !gelegt) {
            if (iAmId > -1 && x > 12 && x < 84 && y > 250 && y < 270) {
                sendStart(-1, -1);
                // Marked ready locally so the button disappears at once, before the server's 4305
                // message confirms it.
                ok[iAmId] = true;
                repaint();
            }
        }
        // A click in the top-left 40 by 40 corner leaves the game in any phase, unless an earlier
        // branch already returned.
        if (x < 40 && y < 40) master.sendLeave();
        return false;
    }

    @Override
    public void paint(Graphics g) {
        // Corner buffers reused for every parallelogram drawn below.
        int[] drX = new int[4], drY = new int[4];
        // With the game running and fewer than four players, the last two cities of each region
        // are hidden.
        if (phase > -1 && anzMitSpieler < 4) stkor = 2;
        else stkor = 0;
        backG = master.getOffScreenGraphics();
        FontMetrics fm = backG.getFontMetrics(fontNamen);
        FontMetrics fm2 = backG.getFontMetrics(fontStadt);
        backG.setFont(fontStadt);
        // Background first; everything after it is painted on top in the order written.
        backG.drawImage(transImg[0], 0, 0, this);
        backG
                        .drawString(localStrings[0] + " " + round, 5,
                                        60);
        backG
                        .drawString(localStrings[1] + " " + (phase + 1), 5,
                                        76);
        if (phase > -1) backG.drawString(phasentext[phase], 5, 92);
        if (phase > -1) backG.drawString(phasentext2[phase], 5, 108);
        for (int i = 0; i < anzMitSpieler; i++) {
            // Each label is drawn twice: black first, then one pixel up and left in the player's
            // color, which gives a shadow.
            backG.setColor(Color.black);
            if (spielerName[i].length() > 1) {
                int puWi = fm.stringWidth("" + points[i]);
                String spNam;
                // The active player, and in phase 3 each player who is ready, gets the marker
                // strings around the name.
                if (currentPlayer == i || (phase == 3 && ok[i]))
                    spNam =
                                    localStrings[3] + spielerName[i] +
                                    localStrings[4];
                else spNam = spielerName[i];
                // The name is clipped to 98 - puWi so that the points, right-aligned at x 105,
                // never overlap it.
                drawClippedString(backG, spNam, 5, i * 14 + 280, 98 - puWi,
                                  15);
                backG.drawString("" + points[i], 105 - puWi,
                                i * 14 + 280);
                backG.setColor(col[i]);
                drawClippedString(backG, spNam, 4, i * 14 + 279, 98 - puWi,
                                  15);
                backG.drawString("" + points[i], 104 - puWi, i * 14 + 279);
            }
        }
        // The loss panel appears in phases 2 and 3.
        if (phase == 3 || phase == 2) {
            backG.drawImage(transImg[18], 0, 132, this);
            backG.setColor(Color.black);
            backG.drawString(localStrings[2], 7, 156);
            backG.setColor(Color.white);
            backG.drawString(localStrings[2], 6, 155);
            // Phase 3 lists every player; phase 2 lists only slots up to the current player.
            int bis = 0;
            if (phase == 3) bis = anzMitSpieler;
            else bis = currentPlayer + 1;
            for (int i = 0; i < bis; i++) {
                int puWi = fm.stringWidth(loss[i] + "");
                backG.setColor(Color.black);
                backG.drawString(loss[i] + "", 35 - puWi / 2,
                                i * 14 + 180);
                backG.setColor(col[i]);
                backG.drawString(loss[i] + "", 34 - puWi / 2,
                                i * 14 + 179);
            }
        }
        backG.setColor(Color.black);
        // && binds tighter than ||, so the button shows either on our phase-1 turn with rest == 1,
        // or in phase 3 while we are not yet ready.
        if (iAmPlaying && phase == 1 && rest == 1 || phase == 3 &&
                                                     iAmId > -1 &&
                                                     !ok[iAmId]) {
            backG.drawImage(transImg[17], 13, 250, this);
        }
        // Grid lines along each row, plus the second stretch of rows 1 and 2.
        for (int z = 0; z < 13; z++) {
            backG.drawLine(startkor[0] + anfang[z] * 30 + z * 15, startkor[1] +
                                                                  (z * 26), startkor[0] + ende[z] * 30 + z * 15,
                           startkor[1] + (z * 26));
            if (z == 1 || z == 2) backG.drawLine(startkor[0] + anfang2[z - 1] * 30 + z * 15,
                                                startkor[1] +
                                                (z * 26), startkor[0] +
                                                          ende2[z - 1] *
                                                          30 + z *
                                                               15,
                                                startkor[1] +
                                                (z * 26));
        }
        // Each column s gets a down-right line over rows kanf[0][s]..kend[0][s]. The second line
        // uses x = 120 - z*15 + s*30 = (s+4-z)*30 + z*15, so down-left line s passes through
        // column s+4-z in row z.
        for (int s = 0; s < 20; s++) {
            backG
                            .drawLine(startkor[0] + kanf[0][s] * 15 + s * 30,
                                            startkor[1] + (kanf[0][s] * 26),
                                            startkor[0] + kend[0][s] * 15 + s * 30,
                                            startkor[1] + (kend[0][s] * 26));
            backG
                            .drawLine(startkor[0] + 120 - kanf[1][s] * 15 + s *
                                                                            30,
                                            startkor[1] + (kanf[1][s] * 26),
                                            startkor[0] + 120 - kend[1][s] * 15 + s *
                                                                                  30,
                                            startkor[1] + (kend[1][s] * 26));
        }
        // Edge flags for the main stretch of each row, in three direction layers.
        for (int z = 0; z < 13; z++) {
            for (int s = anfang[z]; s <= ende[z]; s++) {
                // Bit 9 gives a 2 px red line to the neighbor: (s+1, z) for horizontal edges, one
                // row down and 15 px right for down-right, and 15 px left for down-left.
                if (((kanten[0][z][s] >> 9) & 1) == 1) {
                    backG.setColor(Color.red);
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26), startkor[0] + (s + 1) * 30 +
                                                                            z * 15,
                                   startkor[1] + (z * 26));
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) + 1, startkor[0] + (s + 1) * 30 +
                                                                                z * 15,
                                   startkor[1] + (z * 26) + 1);
                    backG.setColor(Color.black);
                }
                // Bit 6 gives a 30 by 5 bar centred on the row. Bit 8 turns it gray; otherwise the
                // black left by the earlier resets is used.
                if (((kanten[0][z][s] >> 6) & 1) == 1) {
                    if (((kanten[0][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                    backG.fillRect(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) - 2, 30, 5);
                    backG.setColor(Color.black);
                }
                if (((kanten[1][z][s] >> 9) & 1) == 1) {
                    backG.setColor(Color.red);
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26), startkor[0] + s * 30 +
                                                                            (z + 1) * 15,
                                   startkor[1] + ((z + 1) * 26));
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) + 1, startkor[0] + s * 30 +
                                                                                (z + 1) * 15,
                                   startkor[1] + ((z + 1) * 26) + 1);
                    backG.setColor(Color.black);
                }
                if (((kanten[1][z][s] >> 6) & 1) == 1) {
                    if (((kanten[1][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                    // A 4 px thick parallelogram from the node to the node below right. For a node
                    // at (px, py) the corners are (px-3, py), (px+1, py-4), (px+16, py+22) and
                    // (px+12, py+26).
                    drX[0] = startkor[0] + s * 30 + z * 15 - 3;
                    drY[0] = startkor[1] + (z * 26);
                    drX[1] = drX[0] + 4;
                    drY[1] = drY[0] - 4;
                    drX[2] = drX[1] + 15;
                    drY[2] = drY[1] + 26;
                    drX[3] = drX[2] - 4;
                    drY[3] = drY[2] + 4;
                    backG.fillPolygon(drX, drY, 4);
                    backG.setColor(Color.black);
                }
                if (((kanten[2][z][s] >> 9) & 1) == 1) {
                    backG.setColor(Color.red);
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26), startkor[0] + s * 30 +
                                                                            (z - 1) * 15,
                                   startkor[1] + ((z + 1) * 26));
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) + 1, startkor[0] + s * 30 +
                                                                                (z - 1) * 15,
                                   startkor[1] + ((z + 1) * 26) + 1);
                    backG.setColor(Color.black);
                }
                if (((kanten[2][z][s] >> 6) & 1) == 1) {
                    if (((kanten[2][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                    // The mirror image of the down-right parallelogram, leaning 15 px left per
                    // row.
                    drX[0] = startkor[0] + s * 30 + z * 15 + 2;
                    drY[0] = startkor[1] + (z * 26);
                    drX[1] = drX[0] - 4;
                    drY[1] = drY[0] - 4;
                    drX[2] = drX[1] - 15;
                    drY[2] = drY[1] + 26;
                    drX[3] = drX[2] + 4;
                    drY[3] = drY[2] + 4;
                    backG.fillPolygon(drX, drY, 4);
                    backG.setColor(Color.black);
                }
            }
        }
        // VSpitze
        for (int z = 1; z < 3; z++) {
            // The same six edge tests for the second stretch of rows 1 and 2; the main loop above
            // does not reach those columns.
            for (int s = anfang2[z - 1]; s <= ende2[z - 1]; s++) {
                if (((kanten[0][z][s] >> 9) & 1) == 1) {
                    backG.setColor(Color.red);
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26), startkor[0] + (s + 1) * 30 +
                                                                            z * 15,
                                   startkor[1] + (z * 26));
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) + 1, startkor[0] + (s + 1) * 30 +
                                                                                z * 15,
                                   startkor[1] + (z * 26) + 1);
                    backG.setColor(Color.black);
                }
                if (((kanten[0][z][s] >> 6) & 1) == 1) {
                    if (((kanten[0][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                    backG.fillRect(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) - 2, 30, 5);
                    backG.setColor(Color.black);
                }
                if (((kanten[1][z][s] >> 9) & 1) == 1) {
                    backG.setColor(Color.red);
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26), startkor[0] + s * 30 +
                                                                            (z + 1) * 15,
                                   startkor[1] + ((z + 1) * 26));
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) + 1, startkor[0] + s * 30 +
                                                                                (z + 1) * 15,
                                   startkor[1] + ((z + 1) * 26) + 1);
                    backG.setColor(Color.black);
                }
                if (((kanten[1][z][s] >> 6) & 1) == 1) {
                    if (((kanten[1][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                    drX[0] = startkor[0] + s * 30 + z * 15 - 3;
                    drY[0] = startkor[1] + (z * 26);
                    drX[1] = drX[0] + 4;
                    drY[1] = drY[0] - 4;
                    drX[2] = drX[1] + 15;
                    drY[2] = drY[1] + 26;
                    drX[3] = drX[2] - 4;
                    drY[3] = drY[2] + 4;
                    backG.fillPolygon(drX, drY, 4);
                    backG.setColor(Color.black);
                }
                if (((kanten[2][z][s] >> 9) & 1) == 1) {
                    backG.setColor(Color.red);
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26), startkor[0] + s * 30 +
                                                                            (z - 1) * 15,
                                   startkor[1] + ((z + 1) * 26));
                    backG.drawLine(startkor[0] + s * 30 + z * 15, startkor[1] +
                                                                  (z * 26) + 1, startkor[0] + s * 30 +
                                                                                (z - 1) * 15,
                                   startkor[1] + ((z + 1) * 26) + 1);
                    backG.setColor(Color.black);
                }
                if (((kanten[2][z][s] >> 6) & 1) == 1) {
                    if (((kanten[2][z][s] >> 8) & 1) == 1) backG.setColor(Color.gray);
                    drX[0] = startkor[0] + s * 30 + z * 15 + 2;
                    drY[0] = startkor[1] + (z * 26);
                    drX[1] = drX[0] - 4;
                    drY[1] = drY[0] - 4;
                    drX[2] = drX[1] - 15;
                    drY[2] = drY[1] + 26;
                    drX[3] = drX[2] + 4;
                    drY[3] = drY[2] + 4;
                    backG.fillPolygon(drX, drY, 4);
                    backG.setColor(Color.black);
                }
            }
        }
        // Zuletzt gelegte Strecken
        for (int i = 0; i < 2; i++) {
            // The last two edges are drawn gray after all other edges, so they stay on top.
            if (letzte[i][0] > -1) {
                if (letzte[i][2] == 0) {
                    backG.setColor(Color.gray);
                    backG.fillRect(startkor[0] + letzte[i][0] * 30 +
                                   letzte[i][1] * 15, startkor[1] +
                                                      (letzte[i][1] * 26) - 2, 30, 5);
                    backG.setColor(Color.black);
                }
                if (letzte[i][2] == 1) {
                    backG.setColor(Color.gray);
                    drX[0] = startkor[0] + letzte[i][0] * 30 + letzte[i][1] *
                                                               15 - 3;
                    drY[0] = startkor[1] + (letzte[i][1] * 26);
                    drX[1] = drX[0] + 4;
                    drY[1] = drY[0] - 4;
                    drX[2] = drX[1] + 15;
                    drY[2] = drY[1] + 26;
                    drX[3] = drX[2] - 4;
                    drY[3] = drY[2] + 4;
                    backG.fillPolygon(drX, drY, 4);
                    backG.setColor(Color.black);
                }
                if (letzte[i][2] == 2) {
                    backG.setColor(Color.gray);
                    drX[0] = startkor[0] + letzte[i][0] * 30 +
                             letzte[i][1] * 15 + 2;
                    drY[0] = startkor[1] + (letzte[i][1] * 26);
                    drX[1] = drX[0] - 4;
                    drY[1] = drY[0] - 4;
                    drX[2] = drX[1] - 15;
                    drY[2] = drY[1] + 26;
                    drX[3] = drX[2] + 4;
                    drY[3] = drY[2] + 4;
                    backG.fillPolygon(drX, drY, 4);
                    backG.setColor(Color.black);
                }
            }
        }
        // Städte-Symbole, eigene Zielstädte hervorgehoben
        for (int k = 0; k < 5; k++)
            for (int i = 0; i < 7 - stkor; i++) {
                // iAmId > -1 is tested first so that ziele is never indexed with -1; an icon whose
                // {row, column} equals our goal in that region uses the highlighted image.
                if (iAmId > -1 && ziele[iAmId][k][0] ==
                                  staedte[k][i][0] &&
                    ziele[iAmId][k][1] == staedte[k][i][1]) {
                    backG
                                    .drawImage(transImg[12 + k], startkor[0] +
                                                                 staedte[k][i][1] * 30 + staedte[k][i][0] * 15
                                                                 - 8, startkor[1] + (staedte[k][i][0] * 26) - 8,
                                                    this);
                } else
                    backG
                                    .drawImage(transImg[1 + k], startkor[0] +
                                                                staedte[k][i][1] * 30 + staedte[k][i][0] * 15 -
                                                                8, startkor[1] + (staedte[k][i][0] * 26) - 8,
                                                    this);
            }
        // Our five goal names along the bottom, centred on x = k*102 + 152 (356 for region 2),
        // shadowed like the player list; fm belongs to fontNamen, matching the font set here.
        backG.setFont(fontNamen);
        Color[] col2 =
                        {Color.green, Color.blue, Color.yellow, Color.red,
                         Color.orange};
        if (iAmId > -1) {
            for (int k = 0; k < 5; k++) {
                backG.setColor(Color.black);
                backG.drawString(orte[k][zielnr[iAmId][k]],
                                k * 102 + 153 -
                                fm.stringWidth(orte[k][zielnr[iAmId][k]]
                                               ) / 2, 389);
                backG.setColor(col2[k]);
                backG.drawString(orte[k][zielnr[iAmId][k]],
                                k * 102 + 152 -
                                fm.stringWidth(orte[k][zielnr[iAmId][k]]
                                               ) / 2, 388);
            }
        }
        // Städtenamen
        backG.setFont(fontStadt);
        // Before phase 3 only our own goal in each region gets a label; in phase 3 every player's
        // goals are labelled.
        backG.setColor(Color.black);
        for (int k = 0; k < 5; k++) {
            if (phase < 3) {
                for (int i = 0; i < 7 - stkor; i++)
                    if (iAmId > -1 && zielnr[iAmId][k] == i) {
                        // The sign image is stretched to the text width plus 10 and 14 px high,
                        // and the text starts 5 px into it.
                        int le = fm2.stringWidth(orte[k][i]);
                        backG.drawImage(transImg[19], startkor[0] +
                                                      staedte[k][i][1] * 30 +
                                                      staedte[k][i][0] * 15 +
                                                      offset[k][i][0], startkor[1] +
                                                                       (staedte[k][i][0] * 26) + offset[k][i][1],
                                        le + 10, 14, this);
                        backG.drawString(orte[k][i], startkor[0] +
                                                     staedte[k][i][1] * 30 +
                                                     staedte[k][i][0] * 15 +
                                                     offset[k][i][0] + 5, startkor[1] +
                                                                          (staedte[k][i][0] * 26) + offset[k][i][1] +
                                                                          12);
                    }
            } else {
                for (int i = 0; i < 7 - stkor; i++) {
                    for (int j = 0; j < anzMitSpieler; j++) {
                        // A city that is the goal of several players is drawn once for each of
                        // them, and the last one in the loop ends up on top.
                        if (zielnr[j][k] == i) {
                            int le = fm2.stringWidth(orte[k][i]);
                            backG.setColor(Color.black);
                            backG.drawImage(transImg[19], startkor[0] +
                                                          staedte[k][i][1] * 30 +
                                                          staedte[k][i][0] * 15 +
                                                          offset[k][i][0], startkor[1] +
                                                                           (staedte[k][i][0] * 26) +
                                                                           offset[k][i][1],
                                            le + 10, 14, this);
                            backG.drawString(orte[k][i], startkor[0] +
                                                         staedte[k][i][1] * 30 +
                                                         staedte[k][i][0] * 15 +
                                                         offset[k][i][0] + 6, startkor[1] +
                                                                              (staedte[k][i][0] * 26) +
                                                                              offset[k][i][1] +
                                                                              13);
                            backG.setColor(col[j]);
                            backG.drawString(orte[k][i], startkor[0] +
                                                         staedte[k][i][1] * 30 +
                                                         staedte[k][i][0] * 15 +
                                                         offset[k][i][0] + 5, startkor[1] +
                                                                              (staedte[k][i][0] * 26) +
                                                                              offset[k][i][1] +
                                                                              12);
                        }
                    }
                }
            }
        }
        // Start markers last, so they cover edges and city icons.
        backG.setFont(fontNamen);
        backG.setColor(Color.black);
        for (int k = 0; k < anzMitSpieler; k++) {
            // The clip restricts the marker image to a 13 by 23 box reaching 6 px left and 18 px
            // above the node.
            if (start[k][0] > -1) {
                backG
                                .clipRect(start[k][1] * 30 + start[k][0] * 15 +
                                          startkor[0] - 6, start[k][0] * 26 +
                                                           startkor[1] - 18, 13, 23);
                backG.drawImage(transImg[6 + k], start[k][1] * 30 +
                                                 start[k][0] * 15 + startkor[0] - 6,
                                start[k][0] * 26 + startkor[1] - 18, this);
                // clipRect can only narrow the clip, so backG is fetched again; otherwise the next
                // marker would be cut to the overlap with this box.
                backG = master.getOffScreenGraphics();
            }
        }
        // Finishes by drawing master.baseImage[0] into the buffer and then handing the on-screen
        // Graphics to master.drawRest.
        backG.drawImage(master.baseImage[0], 0, 0, this);
        master.drawRest(g);
    }

}
