/*
 * Client panel that shows and drives one Go table, both for playing and for a teaching mode.
 * getData applies server messages of types 200 to 206 to the fields, decoding the packed board
 * with convert and resizing the layout through setNewSize. paint then redraws the whole panel from
 * those fields into master's offscreen image. mouseDown turns clicks into messages of types 200 to
 * 207, and the run thread counts down the local clocks. localInit must finish before the layout
 * values and teachFont exist, so setNewSize holds any size that arrives earlier until then.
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
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Graphics and handling For Go.
 * Handles the Go Board.
 */
public class GoBoard extends LocalPanel implements ClientPanel, Runnable {

    static final boolean DEBUG = false;

    /**
     * Field values in board and mark. BLACK | WHITE is 3, which calcArea stores for an area that
     * borders both colours. MARK (10) is a temporary flood-fill tag kept apart from 0..3.
     */
    static final int EMPTY = 0;
    static final int BLACK = 1;
    static final int WHITE = 2;
    static final int MARK = 10;

    /**
     * Action codes for send(int), which shifts them left by 12 bits so they sit above a packed
     * field (x + (y << 6)). For example, PASS goes out as 4096.
     */
    static final int PASS = 1;
    static final int RESIGN = 2;
    static final int UNDO = 3;
    static final int WEITER = 4;
    static final int ENDE = 5;

    Font fontNamen, fontText1, fontText1b, fontText2, smallFont, teachFont;

    boolean initialized = false;
    String[] localStrings; //local text strings
    String[] phname, modename;

    /**
     * goImg is filled in this order, and paint and paintTeachTool address images by index: 0 is
     * the background, 1..3 and 4..6 are black and white stones picked by offset, and later entries
     * pair an active and an inactive button image. Reordering this list moves every index.
     */
    String[] imageNames = {"back.jpg", "s9.gif", "s13.gif", "s19.gif", "w9.gif", "w13.gif",
                           "w19.gif", "passen.gif", "passenaus.gif", "beenden.gif", "beendenaus.gif",
                           "undo.gif", "undoaus.gif", "weiter.gif", "weiteraus.gif", "aufgeben.gif",
                           "aufgebenaus.gif", "resign.gif", "teach.gif", "teachaus.gif", "koord.gif",
                           "save.gif", "saveaus.gif", "load.gif", "tool.gif", "symnode.gif"};
    Image[] goImg;

    Color brown = new Color(82, 52, 24);
    Color lightbrown = new Color(155, 104, 60);
    Color lightgray = new Color(200, 200, 200);
    Color markColor = new Color(131, 89, 38);
    Color markColor2 = new Color(90, 60, 30);
    Color inactiveColor = new Color(171, 141, 97);
    Color activeColor = new Color(65, 40, 20);

    /**
     * Static layout values shared by all instances and set by setNewSize: space is the pixel pitch
     * of a point, ofs the board margin, width the line thickness, hsize the star-point radius and
     * fofs the baseline shift for teach-mark letters.
     */
    static int space, ofs, width, hsize, fofs;

    String[] spielerName = {"", ""};
    /**
     * Indexed board[x][y]: paint uses the first index as the horizontal position, and values are
     * EMPTY, BLACK or WHITE.
     */
    int board[][];
    boolean iAmPlaying = false;
    /**
     * iAmId -1 means this client has no seat, and currentPlayer -1 means nobody is to move. phase
     * indexes phname (four names). Phase 0 runs the clocks and accepts moves, phase 1 shows areas,
     * and phase 3 enables the teach tools.
     */
    int iAmId = -1, currentPlayer = -1, phase = -1, size = -1, mode = 0,
            offset = 0, vorgabe = 0, komi = 0;
    boolean passallowed = true;
    int moves = 0;
    boolean sicherfrage = false;
    /**
     * Last move packed as (x << 5) | y; -1 means no marker is drawn.
     */
    int last = -1;

    String teacherName = "";
    boolean teacher = false, teach = false, load = true, saveGame = true;
    /**
     * branch and var hold packed move words: x in bits 0-4, y in bits 6-10, colour in bits 12-13,
     * and bits 14/15 flag the up and down connectors. pos and varpos are the positions from the
     * server; showpos and showvar are the locally scrolled view, and showvar -1 hides the
     * variation strip.
     */
    int acttool = 0, branch[] = new int[0], var[] = new int[0], pos = 0, showpos = 0, varpos = 0, showvar = 0;
    boolean updateTool = false;

    int zeitInMin = 0, byoyomi = 0;
    /**
     * Remaining time per player in milliseconds, overwritten by messages 200 and 201 and counted
     * down between them by run.
     */
    long[] restzeit = new long[2];
    boolean[] finished = new boolean[2];
    int[] gefangen = new int[2];
    boolean laufendesSpiel, zeit = false, koords = true, save = false,
            chat = false;
    /**
     * mark is shared by calcArea (area colours in phase 1) and teach marks from message 205. col
     * collects the bordering colours during one flood fill.
     */
    int mark[][], col;

    public GoBoard() {
        super();
    }

    /**
     * Each case reads dat.v with the running index c, so the read order must match the order in
     * which the sender appends values. Unknown types change nothing but still repaint.
     */
    public void getData(int typ, Data dat) {
        int c = 0;
        switch (typ) {
            case 200:
                iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
                currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
                // True only for a seated client whose turn it is.
                iAmPlaying = (currentPlayer == iAmId && iAmId != -1);
                phase = ((Integer) dat.v.elementAt(c++)).intValue();
                laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                zeit = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                restzeit = (long[]) dat.v.elementAt(c++);
                zeitInMin = ((Integer) dat.v.elementAt(c++)).intValue();
                byoyomi = ((Integer) dat.v.elementAt(c++)).intValue();
                vorgabe = ((Integer) dat.v.elementAt(c++)).intValue();
                moves = ((Integer) dat.v.elementAt(c++)).intValue();
                passallowed = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                last = ((Integer) dat.v.elementAt(c++)).intValue();
                finished = (boolean[]) dat.v.elementAt(c++);
                // The decoded board's row count gives the size, and the layout is rebuilt only on
                // a change, since setNewSize also clears mark.
                board = convert((int[]) dat.v.elementAt(c++));
                if (size != board.length)
                    setNewSize(board.length);
                gefangen = (int[]) dat.v.elementAt(c++);
                // mode indexes modename (two entries): true selects 1.
                mode = 0;
                if (((Boolean) dat.v.elementAt(c++)).booleanValue())
                    mode = 1;
                komi = ((Integer) dat.v.elementAt(c++)).intValue();
                for (int i = 0; i < 2; i++)
                    spielerName[i] = (String) dat.v.elementAt(c++);
                break;
            case 201:
                laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
                iAmPlaying = (currentPlayer == iAmId && iAmId != -1);
                restzeit = (long[]) dat.v.elementAt(c++);
                moves = ((Integer) dat.v.elementAt(c++)).intValue();
                passallowed = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                last = ((Integer) dat.v.elementAt(c++)).intValue();
                board = convert((int[]) dat.v.elementAt(c++));
                if (size != board.length)
                    setNewSize(board.length);
                gefangen = (int[]) dat.v.elementAt(c++);
                break;
            case 202:
                teach = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                load = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                save = saveGame = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                break;
            case 203:
                teacherName = (String) dat.v.elementAt(c++);
                teacher = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                break;
            case 204:
                acttool = ((Integer) dat.v.elementAt(c++)).intValue();
                break;
            case 205:
                mark = (int[][]) dat.v.elementAt(c++);
                moves = ((Integer) dat.v.elementAt(c++)).intValue();
                break;
            case 206:
                branch = (int[]) dat.v.elementAt(c++);
                var = (int[]) dat.v.elementAt(c++);
                // A new position snaps the scrolled strips back to the server's position.
                showpos = pos = ((Integer) dat.v.elementAt(c++)).intValue();
                showvar = varpos = ((Integer) dat.v.elementAt(c++)).intValue();
                // updateTool is set only by clicking the move or variation strip, so only that
                // navigation lets the shown move's colour choose the tool.
                if (updateTool)
                    setMoveTool();
                break;
        }
        repaint();
    }

    /**
     * Decodes the board from int[] to int[][]. Each int holds one row,
     * one base-3 digit per field.
     *
     * @param rows
     * @return decoded board
     */
    public int[][] convert(int[] rows) {
        // The board is square, so the array length serves as both dimensions, and the most
        // significant base-3 digit lands at index 0. Example with length 3: 5 gives j=2 → 5%3=2,
        // h=1; j=1 → 1, h=0; j=0 → 0, so the entries are {EMPTY, BLACK, WHITE}.
        int erg[][] = new int[rows.length][rows.length];

        for (int i = 0; i < rows.length; i++) {
            int h = rows[i];
            for (int j = rows.length - 1; j >= 0; j--) {
                erg[i][j] = h % 3;
                h /= 3;
            }
        }
        return erg;
    }

    /**
     * Reads the colour bits (12-13) of the branch word at showpos: colour 1 selects tool 1, colour
     * 2 selects tool 0, and colour 0 or an out-of-range showpos keeps the current tool.
     */
    public void setMoveTool() {
        int c;

        updateTool = false;
        if (showpos >= 0 && showpos < branch.length) {
            c = (branch[showpos] >> 12) & 3;
            if (c == 1)
                acttool = 1;
            else if (c == 2)
                acttool = 0;
        }
    }

    public void setNewSize(int s) {
        size = s;
        // Before localInit only size is stored; localInit calls this again, because teachFont
        // needs getFontLocal.
        if (initialized == false)
            return;

        // Integer pitch from a 370 px board: 9 → 41, 13 → 28, 19 → 19. The grid then ends at ofs +
        // size*space, which is 380, 378 and 376 px for the three sizes. offset picks stone images
        // 1/4, 2/5 or 3/6.
        space = 370 / size;
        switch (size) {
            case 9:
                ofs = 11;
                width = 5;
                hsize = 1;
                offset = 0;
                fofs = 6;
                break;
            case 13:
                ofs = 14;
                width = 4;
                hsize = 7;
                offset = 1;
                fofs = 4;
                break;
            case 19:
                ofs = 15;
                width = 2;
                hsize = 5;
                offset = 2;
                fofs = 4;
                break;
        }

        teachFont = getFontLocal("teach" + size + "Font");
        // mark must match the new size, or later mark[i][j] lookups in paint go out of range.
        mark = new int[size][size];
        System.out.println("New board size: " + size);
    }

    /** Marks every empty area with the colour(s) of the stones bordering it. */
    public void calcArea() {

        // A fresh grid per call, so area results from a previous paint never mix in. Each empty
        // point not yet reached starts one flood fill; setCol then writes the region's OR of
        // bordering colours: 1 for black only, 2 for white only, 3 for both. Only 1 and 2 get a
        // dot in paint.
        mark = new int[size][size];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (mark[i][j] == EMPTY && board[i][j] == EMPTY) {
                    col = EMPTY;
                    markCol(i, j);
                    setCol(col);
                }
            }
        }
    }

    /**
     * Replaces every MARK cell left by the last markCol run with the region's colour. It scans the
     * whole grid once per region.
     */
    public void setCol(int i) {
        for (int j = 0; j < size; j++) {
            for (int k = 0; k < size; k++) {
                if (mark[j][k] == MARK)
                    mark[j][k] = i;
            }
        }
    }

    /**
     * Recursive four-way flood fill over empty points, with recursion depth up to size*size (361
     * on 19×19). Stones are never marked, only ORed into col; hitting the same stone from several
     * sides is harmless because OR is idempotent.
     */
    public void markCol(int i, int j) {

        if (i < 0 || i >= size || j < 0 || j >= size)
            return;

        // Already tagged in this fill, which stops endless recursion back and forth between
        // neighbours.
        if (mark[i][j] == MARK)
            return; // schon markiert

        if (board[i][j] != EMPTY) {
            col |= board[i][j];
            return;
        }

        // The tag must be set before recursing, or two neighbours would call each other without
        // end.
        mark[i][j] = MARK;

        markCol(i + 1, j);
        markCol(i - 1, j);
        markCol(i, j + 1);
        markCol(i, j - 1);
    }

    /**
     * Loads 17 local strings (localStrings[0..16] are used in paint), the fonts and every image.
     * All images are registered under MediaTracker ID 5 so one wait covers them.
     */
    protected boolean localInit() {
        MediaTracker tracker = new MediaTracker(this);
        localStrings = getStringsLocal("a", 17);
        modename = getStringsLocal("m", 2);
        phname = getStringsLocal("p", 4);
        fontNamen = getFontLocal("nameFont");
        fontText1 = getFontLocal("text1Font");
        fontText1b = getFontLocal("text1bFont");
        fontText2 = getFontLocal("text2Font");
        smallFont = getFontLocal("smallFont");

        goImg = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            goImg[i] = getImageLocal(imageNames[i]);
            tracker.addImage(goImg[i], 5);
        }

        // checkID(5, true) starts loading and waitForID blocks until every image is done. An
        // interruption is only printed, and init still continues.
        try {
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initialized = true;
        // Applies a size that arrived through getData before init finished.
        if (size != -1)
            setNewSize(size);

        return true;
    }

///////////// Senden //////////////

    public synchronized void send(int x, int y) {
        // Message 200 with a field packed as x + (y << 6); for example, x=3, y=4 gives 259. The
        // current player's remaining milliseconds follow, or 0 when nobody is to move.
        Data dat = master.makeData(200);
        dat.v.addElement(new Integer(x + (y << 6)));
        if (currentPlayer == -1)
            dat.v.addElement(new Long(0));
        else
            dat.v.addElement(new Long(restzeit[currentPlayer]));
        master.sendDataObject(dat);
    }

    /**
     * Same message 200, but the action code sits above bit 12, out of the range a packed field can
     * reach while x and y stay below 64.
     */
    public synchronized void send(int x) {
        Data dat = master.makeData(200);
        dat.v.addElement(new Integer(x << 12));
        if (currentPlayer == -1)
            dat.v.addElement(new Long(0));
        else
            dat.v.addElement(new Long(restzeit[currentPlayer]));
        master.sendDataObject(dat);
    }

    public synchronized void sendTeach() {
        Data dat = master.makeData(201);
        master.sendDataObject(dat);
    }

    public synchronized void sendExit() {
        Data dat = master.makeData(202);
        master.sendDataObject(dat);
    }

    /**
     * Message 203 packs the field plus the tool in bits 12 and up. The tool palette's tool-5
     * button reuses it with x = acttool and y = 31.
     */
    public synchronized void send(int x, int y, int tool) {
        Data dat = master.makeData(203);
        dat.v.addElement(new Integer(x + (y << 6) + (tool << 12)));
        master.sendDataObject(dat);
    }

    public synchronized void sendShowMove(int nr) {
        Data dat = master.makeData(204);
        dat.v.addElement(new Integer(nr));
        master.sendDataObject(dat);
    }

    public synchronized void sendShowVar(int nr) {
        Data dat = master.makeData(205);
        dat.v.addElement(new Integer(nr));
        master.sendDataObject(dat);
    }

    public synchronized void sendSave() {
        Data dat = master.makeData(206);
        master.sendDataObject(dat);
    }

    public synchronized void sendLoad() {
        Data dat = master.makeData(207);
        dat.v.addElement(Client.input.getText());
        master.sendDataObject(dat);
    }

////////////////// Events //////////////////////////////////

    public boolean mouseDrag(Event ev, int x, int y) {
        // master.to gets the drag first; the panel repaints only when that call returns true.
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }
        return true;
    }

    /**
     * master.to sees the click first. The remaining coordinates go through master.convert, and
     * every rectangle below is tested in those converted units.
     */
    public boolean mouseDown(Event ev, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);

        if (x > 0 && x < 34 && y < 34) {
            master.sendLeave();
            return false;
        }

        // Teach
        if (x >= 22 && x <= 76 && y >= 187 && y <= 214) {
            // The teach button works only while teach is allowed and before phase 3.
            if (teach && phase < 3) {
                sendTeach();
                return true;
            }
        }

        // Koords
        if (x >= 83 && x <= 137 && y >= 187 && y <= 214) {
            koords = !koords;
            repaint();
            return true;
        }

        // Load / Save
        if (x >= 144 && x <= 198 && y >= 187 && y <= 214) {
            if (load && phase < 3)
                sendLoad();
            else if (saveGame)
                sendSave();
            return true;
        }

        // Phase 3 consumes all clicks here: exit, then the teacher-only palette, the board and the
        // two strips. Nothing below this block runs in phase 3.
        if (phase == 3) {
            if (x >= 169 && x <= 196 && y >= 252 && y <= 279) {
                sendExit();
                return true;
            }

            // Palette cells are 29 px apart in two rows of six, which matches the frame
            // paintTeachTool draws at 24 + 29*(acttool%6), 224 + 28*(acttool/6). The row-0,
            // column-5 cell sends immediately instead of selecting a tool.
            if (!teacher)
                return false;
            else if (x >= 24 && x <= 51 && y >= 223 && y <= 250) {
                acttool = 0;
                repaint();
                return true;
            } else if (x >= 53 && x <= 80 && y >= 223 && y <= 250) {
                acttool = 1;
                repaint();
                return true;
            } else if (x >= 82 && x <= 109 && y >= 223 && y <= 250) {
                acttool = 2;
                repaint();
                return true;
            } else if (x >= 111 && x <= 138 && y >= 223 && y <= 250) {
                acttool = 3;
                repaint();
                return true;
            } else if (x >= 140 && x <= 167 && y >= 223 && y <= 250) {
                acttool = 4;
                repaint();
                return true;
            } else if (x >= 169 && x <= 196 && y >= 223 && y <= 250) {
                send(acttool, 31, 5);
                return true;
            } else if (x >= 24 && x <= 51 && y >= 252 && y <= 279) {
                acttool = 6;
                repaint();
                return true;
            } else if (x >= 53 && x <= 80 && y >= 252 && y <= 279) {
                acttool = 7;
                repaint();
                return true;
            } else if (x >= 82 && x <= 109 && y >= 252 && y <= 279) {
                acttool = 8;
                repaint();
                return true;
            } else if (x >= 111 && x <= 138 && y >= 252 && y <= 279) {
                acttool = 9;
                repaint();
                return true;
            } else if (x >= 140 && x <= 167 && y >= 252 && y <= 279) {
                acttool = 10;
                repaint();
                return true;
            }

            // Board point from pixels: for 19×19, x=300 and y=100 give (300-218-15)/19 = 3 and
            // (100-15)/19 = 4.
            if (x > 218) {
                x = (x - 218 - ofs) / space;
                y = (y - ofs) / space;
                send(x, y, acttool);
                return true;
            } else if (x > 22 && x < 32 && y > 294 && y < 324) {
                if (showpos > 0)
                    showpos--;
                repaint();
                return true;
            } else if (x > 188 && x < 198 && y > 294 && y < 324) {
                if (showpos < branch.length - 1)
                    showpos++;
                repaint();
                return true;
            } else if (x > 34 && x < 186 && y > 294 && y < 324) {
                // Strip cells start at 97 + 29*i for i = -2..2, and this formula is showpos +
                // (x-9)/29 - 3. For example, x=110 gives 101/29 = 3, so nr = showpos, and x=81
                // gives 2, so nr = showpos-1.
                int nr = showpos + (x - 96 + 87) / 29 - 3;
                if (nr >= 0 && nr < branch.length) {
                    sendShowMove(nr);
                    updateTool = true;
                }
            } else if (x > 22 && x < 32 && y > 342 && y < 372) {
                if (showvar > 0)
                    showvar--;
                repaint();
                return true;
            } else if (x > 188 && x < 198 && y > 342 && y < 372) {
                if (showvar != -1 && showvar < var.length - 1)
                    showvar++;
                repaint();
                return true;
            } else if (x > 34 && x < 186 && y > 342 && y < 372) {
                // Variation clicks are ignored while the strip is hidden (showvar -1).
                if (showvar != -1) {
                    int nr = showvar + (x - 96 + 87) / 29 - 3;
                    if (nr >= 0 && nr < var.length) {
                        sendShowVar(nr);
                        updateTool = true;
                    }
                }
            }
            return false;
        }

        // Spectators can use nothing below.
        if (iAmId == -1)
            return false;

        // While the resign confirmation is shown, only its yes and no boxes act; any other click
        // is swallowed.
        if (sicherfrage) {
            if (x >= 234 && x <= 300 && y >= 202 && y <= 241) {
                send(RESIGN); // Aufgeben
                sicherfrage = false;
                repaint();
                return true;
            } else if (x >= 310 && x <= 376 && y >= 202 && y <= 241) {
                sicherfrage = false;
                repaint();
                return true;
            } else
                return false;
        }
        // Moves go out for the player to move in phase 0, and for any seated client in phase 1.
        if (x > 218) { // Brett wurde getroffen
            x = (x - 218 - ofs) / space;
            y = (y - ofs) / space;
            // Side buttons stack at 32 px steps from y=221. These click areas do not test the
            // enabling conditions paint uses to choose active or inactive images.
            if ((iAmPlaying && phase == 0) || phase == 1)
                send(x, y);
            return true;
        } else {
            // Pass
            if (x >= 22 && x <= 199 && y >= 221 && y <= 248)
                send(PASS);
            // Beenden
            if (x >= 22 && x <= 199 && y >= 253 && y <= 280)
                send(ENDE);
            // Undo
            if (x >= 22 && x <= 199 && y >= 285 && y <= 312)
                send(UNDO);
            // Weiter
            if (x >= 22 && x <= 199 && y >= 317 && y <= 344)
                send(WEITER);
            // Aufgeben
            if (x >= 22 && x <= 199 && y >= 349 && y <= 376) {
                // Resign only opens the confirmation dialog; the RESIGN message is sent from the
                // dialog.
                sicherfrage = true;
                repaint();
            }
        }
        return false;
    }

    /**
     * Formats seconds as m:ss, left-padded to five characters: 65 → "1:05" → " 1:05", and 600 →
     * "10:00". A negative value shows the infinite-time text.
     */
    public String getTime(int t) {
        if (t < 0) // Infinite Time
            return "---:---";

        int m = t / 60;
        int s = t % 60;

        String h = s + "";
        if (s < 10)
            h = "0" + h;
        h = m + ":" + h;
        if (h.length() < 5)
            h = " " + h;
        return h;
    }

    /**
     * Ticks about every 100 ms until quit. The work time of each tick is subtracted from the
     * sleep, and a tick that took longer than 100 ms skips the sleep entirely.
     */
    public void run() {
        int p = 0;
        long diff = 0, start = 0;

        while (!quit) {
            start = System.currentTimeMillis();
            // Counts the mover's clock down locally by 100 ms per tick and repaints every tenth
            // tick, about once a second. Messages 200 and 201 replace restzeit with the server's
            // values.
            if (laufendesSpiel && phase == 0) {
                if (currentPlayer > -1)
                    restzeit[currentPlayer] -= 100;
                if (++p == 10) {
                    repaint();
                    p = 0;
                }
            }
            if (!laufendesSpiel) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                repaint();
            }
            // When no game is running, the 3 s sleep above already happened, so this loop also
            // repaints once per cycle.
            diff = System.currentTimeMillis() - start;
            if (diff > 100)
                continue;
            try {
                Thread.sleep(100 - diff);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Random red and green with a fixed blue of 0.5, filled over the given span.
     */
    public void showPress(Graphics g, int x1, int x2, int y1, int y2) {
        g.setColor(new Color((float) Math.random(), (float) Math.random(), (float) 0.5));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * (31,31) is shown as "P". Otherwise the letters skip one character: x=7 gives 'H' (7+65), x=8
     * gives 'J' (8+66). Rows count down from the top, so with size 19, y=0 gives "19".
     */
    public String getKoord(int x, int y) {
        if (x == 31 && y == 31)
            return "P";
        else
            return ((char) (x + (x >= 8 ? 66 : 65))) + "" + (size - y);
    }

    /**
     * Everything is drawn into master's offscreen graphics. Image 0 repaints the whole background
     * first, which also wipes the previous frame.
     */
    public void paint(Graphics g) {
        Graphics backG = master.getOffScreenGraphics();
        backG.drawImage(goImg[0], 0, 0, this);

        // Kept so that each text block can clip to its own box and then restore the full area.
        Rectangle orgclip = backG.getClipBounds();

        backG.setColor(Color.white);
        // The name box narrows from 180 to 125 px when clocks are shown, to leave room for the
        // time.
        backG.setClip(20, 18, zeit ? 125 : 180, 34);
        backG.setFont(fontNamen);
        // Asterisks mark the player to move, or both players in phase 1. In phase 3 teacherName
        // replaces both player names.
        backG.drawString((currentPlayer == 0 || phase == 1 ? "* " : "") + (phase == 3 ? teacherName : spielerName[0]) + (currentPlayer == 0 || phase == 1 ? " *" : ""), 30, 34);

        backG.setClip(20, 18, zeit ? 125 : 180, 34);
        backG.setFont(fontText1);
        backG.drawString(localStrings[0] + ": " + gefangen[0], 30, 48);

        if (zeit) {
            // The clock turns red and bold at or below the byoyomi seconds or 10 s. The colour is
            // reset to black before player 1 is drawn.
            if (restzeit[0] <= byoyomi * 1000L || restzeit[0] <= 10000) {
                backG.setColor(Color.red);
                backG.setFont(fontText1b);
            }
            backG.setClip(155, 18, 60, 34);
            backG.drawString(getTime((int) (restzeit[0] / 1000)), 155, 48);
        }
        backG.setClip(orgclip);
        backG.setColor(Color.black);
        backG.setClip(20, 63, 180, 34);
        backG.setFont(fontNamen);
        backG.drawString((currentPlayer == 1 || phase == 1 ? "* " : "") + (phase == 3 ? teacherName : spielerName[1]) + (currentPlayer == 1 || phase == 1 ? " *" : ""), 30, 79);

        backG.setClip(20, 63, (zeit ? 125 : 180), 34);
        backG.setFont(fontText1);
        backG.drawString(localStrings[0] + ": " + gefangen[1], 30, 92);

        if (zeit) {
            if (restzeit[1] <= byoyomi * 1000L || restzeit[1] <= 10000) {
                backG.setColor(Color.red);
                backG.setFont(fontText1b);
            }
            backG.setClip(150, 63, 60, 34);
            backG.drawString(getTime((int) (restzeit[1] / 1000)), 155, 92);
        }

        backG.setFont(fontText2);
        backG.setClip(orgclip);
        backG.setColor(Color.black);
        backG.drawLine(110, 110, 110, 178);

        backG.setClip(20, 100, 85, 88);
        // phname, modename and localStrings all come from localInit, so paint relies on localInit
        // having run.
        backG.drawString(phname[phase], 27, 125);
        backG.drawString(localStrings[1], 27, 157);
        backG.drawString(localStrings[2], 27, 173);

        backG.drawString((zeit ? zeitInMin + localStrings[7] : localStrings[8]), 60, 157);
        backG.drawString((zeit ? (byoyomi > 0 ? byoyomi + localStrings[10] : localStrings[9]) : localStrings[11]), 60, 173);

        backG.setClip(115, 100, 85, 88);
        if (vorgabe == 0)
            backG.drawString(localStrings[3], 117, 125);
        else
            backG.drawString(localStrings[4] + vorgabe + localStrings[5], 117, 125);
        if (komi == 0)
            backG.drawString(localStrings[12], 117, 141);
        else if (komi > 0)
            backG.drawString(localStrings[13] + komi + localStrings[14], 117, 141);
        else
            backG.drawString(localStrings[15] + (-komi) + localStrings[16], 117, 141);
        backG.drawString(modename[mode], 117, 157);
        backG.drawString(localStrings[6], 117, 173);
        backG.drawString(moves + "", 170, 173);

        // darf means a seated client whose finished flag is still false. It switches the side
        // buttons between active and inactive images.
        boolean darf = (iAmId != -1 && finished[iAmId] == false);

        backG.setClip(orgclip);

        // Each button shows its active image only under the same conditions mouseDown checks for
        // teach and load; otherwise save or its inactive form is shown.
        backG.drawImage(goImg[teach && phase < 3 ? 18 : 19], 21, 185, this);
        backG.drawImage(goImg[20], 82, 185, this);
        backG.drawImage(goImg[load && phase < 3 ? 23 : (saveGame ? 21 : 22)], 143, 185, this);

        if (phase < 3) {
            backG.drawImage(goImg[(darf && phase == 0 && passallowed ? 7 : 8)], 18, 217, this);
            backG.drawImage(goImg[(darf && phase == 1 ? 9 : 10)], 18, 249, this);
            backG.drawImage(goImg[(darf && phase == 1 ? 11 : 12)], 18, 281, this);
            backG.drawImage(goImg[(darf && phase == 1 ? 13 : 14)], 18, 313, this);
            // Resign looks active only after 20 moves and outside phase 2.
            backG.drawImage(goImg[(darf && phase != 2 && moves >= 20 ? 15 : 16)], 18, 345, this);
        }

        // Each label is drawn twice, black one pixel down and right, then lightbrown on top, as a
        // shadow. Clips keep each set inside its margin strip; the board spans x 218..610.
        if (koords) {
            backG.setFont(smallFont);
            FontMetrics fontMetrics = backG.getFontMetrics(smallFont);
            String s;
            int w, j1;
            j1 = ofs + space / 2;

            // Left margin row numbers, counted down from size, matching getKoord.
            backG.setClip(218, 0, ofs + space / 2, 384);
            for (int j = 0; j < size; j++) {
                s = "" + (size - j);
                w = fontMetrics.stringWidth(s);

                backG.setColor(Color.black);
                backG.drawString(s, 218 + (j1 - w) / 2 + 1, ofs + j * space + space / 2 + 4);
                backG.setColor(lightbrown);
                backG.drawString(s, 218 + (j1 - w) / 2, ofs + j * space + space / 2 + 3);
            }

            // The right-margin strip is measured back from the board's right edge at x 610.
            backG.setClip(610 - ofs - space / 2, 0, ofs + space / 2, 384);
            for (int j = 0; j < size; j++) {
                s = "" + (size - j);
                w = fontMetrics.stringWidth(s);

                backG.setColor(Color.black);
                backG.drawString(s, 610 - (j1 + w) / 2 + 1, ofs + j * space + space / 2 + 4);
                backG.setColor(lightbrown);
                backG.drawString(s, 610 - (j1 + w) / 2, ofs + j * space + space / 2 + 3);
            }

            backG.setClip(218, 0, 392, ofs + space / 2);
            for (int j = 0; j < size; j++) {
                s = "" + ((char) (j + (j >= 8 ? 66 : 65)));
                w = fontMetrics.stringWidth(s);

                backG.setColor(Color.black);
                backG.drawString(s, 218 + ofs + j * space + (space - w) / 2 + 1, 19);
                backG.setColor(lightbrown);
                backG.drawString(s, 218 + ofs + j * space + (space - w) / 2, 18);
            }

            backG.setClip(218, 392 - ofs - space / 2, 392, ofs + space / 2);
            for (int j = 0; j < size; j++) {
                s = "" + ((char) (j + (j >= 8 ? 66 : 65)));
                w = fontMetrics.stringWidth(s);

                backG.setColor(Color.black);
                backG.drawString(s, 218 + ofs + j * space + (space - w) / 2 + 1, 382);
                backG.setColor(lightbrown);
                backG.drawString(s, 218 + ofs + j * space + (space - w) / 2, 381);
            }
            backG.setClip(orgclip);
        }

        backG.setColor(Color.black);
        // Each i draws one vertical and one horizontal bar, width px thick and centred on the
        // point centre ofs + 218 + i*space + space/2. Each bar spans (size-1)*space + width px.
        for (int i = 0; i < size; i++) {
            backG.fillRect(ofs + 218 + i * space + space / 2 - width / 2,
                    ofs + space / 2 - width / 2,
                    width, (size - 1) * space + width);

            backG.fillRect(ofs + 218 + space / 2 - width / 2,
                    ofs + i * space + space / 2 - width / 2,
                    (size - 1) * space + width, width);
        }
        // Star points at 3, 9 and 15: for 13×13 that gives 3 and 9, four points; for 19×19 nine
        // points; 9×9 gets none.
        if (size > 9) {
            for (int i = 3; i < size; i += 6)
                for (int j = 3; j < size; j += 6)
                    backG.fillOval(ofs + 218 + i * space + space / 2 - hsize,
                            ofs + j * space + space / 2 - hsize,
                            2 * hsize - 1, 2 * hsize - 1);
        }
        // Areas are recomputed on every phase-1 paint. Dots 4*width px wide mark black areas in
        // black and white areas in lightgray.
        if (phase == 1) {
            calcArea();
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (board[i][j] == EMPTY && (mark[i][j] == BLACK || mark[i][j] == WHITE)) {
                        backG.setColor((mark[i][j] == BLACK ? Color.black : lightgray));
                        backG.fillOval(ofs + 218 + i * space + space / 2 - 2 * width,
                                ofs + j * space + space / 2 - 2 * width,
                                4 * width, 4 * width);
                    }
                }
            }
        }

        // Stone images are centred on the point. For white, the horizontal inset uses space-4, so
        // on 19×19 it is 7 px instead of 8, which shifts white stones one pixel right.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                switch (board[i][j]) {
                    case BLACK:
                        backG.drawImage(goImg[1 + offset],
                                ofs + 218 + i * space + space / 2 - (space - 2) / 2,
                                ofs + j * space + space / 2 - (space - 2) / 2,
                                this);
                        break;
                    case WHITE:
                        backG.drawImage(goImg[4 + offset],
                                ofs + 218 + i * space + space / 2 - (space - 4) / 2,
                                ofs + j * space + space / 2 - (space - 2) / 2,
                                this);
                        break;
                }
            }
        }

        if (phase == 3) {
            paintTeachTool(backG);
        }

        // Unpacks the last move: last = 100 gives x = 100 >> 5 = 3 and y = 100 & 31 = 4. A cross
        // is drawn in the colour that contrasts with the stone there.
        if (last >= 0) {
            int x = last >> 5;
            int y = last & 31;

            // The cross is left out where mark holds a value, for example a teach mark on that
            // point.
            if (mark[x][y] == EMPTY) {
                if (board[x][y] == BLACK)
                    backG.setColor(Color.white);
                else
                    backG.setColor(Color.black);
                backG.drawLine(ofs + 218 + x * space + space / 2 - 3, ofs + y * space + space / 2 - 3,
                        ofs + 218 + x * space + space / 2 + 3, ofs + y * space + space / 2 + 3);
                backG.drawLine(ofs + 218 + x * space + space / 2 - 3, ofs + y * space + space / 2 + 3,
                        ofs + 218 + x * space + space / 2 + 3, ofs + y * space + space / 2 - 3);
            }
        }
        // The confirmation image is drawn after the board so that it covers it.
        if (sicherfrage) {
            backG.drawImage(goImg[17], 210, 126, this);
        }
        backG.drawImage(master.baseImage[0], 2, 0, this);
        master.drawRest(g);
    }

    /**
     * teachFont is set only by setNewSize after init, so the method draws nothing until then.
     */
    public void paintTeachTool(Graphics g) {
        if (teachFont == null)
            return;

        g.setFont(teachFont);
        FontMetrics fm = g.getFontMetrics(teachFont);
        // Non-teachers see the palette with the frame fixed at column 5, row 1; teachers see the
        // frame on acttool.
        if (teacher || iAmId != -1) {
            g.drawImage(goImg[24], 21, 220, this);
            g.setColor(markColor);
            int x = (teacher ? acttool % 6 : 5);
            int y = (teacher ? acttool / 6 : 1);
            g.drawRect(24 + 29 * x, 224 + 28 * y, 26, 26);
        }

        Rectangle orgclip = g.getClipBounds();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (board[i][j] == BLACK) {
                    g.setColor(Color.white);
                } else if (board[i][j] == WHITE) {
                    g.setColor(Color.black);
                } else {

                    // On an empty point with a mark, a background patch inset by width is redrawn
                    // first, hiding the grid lines under the mark.
                    if (mark[i][j] != 0) {
                        g.setClip(ofs + 218 + i * space + space / 2 - (space - 2) / 2 + width,
                                ofs + j * space + space / 2 - (space - 2) / 2 + width,
                                space - 2 * width - 1,
                                space - 2 * width - 1);
                        g.drawImage(goImg[0], 0, 0, this);
                        g.setClip(orgclip);
                    }
                    g.setColor(Color.white);
                }

                // Mark values: 1 draws a thick cross, 2 a triangle, 3 a square, and 65 or more
                // draws that character, so 65 shows "A". The colour is white on black stones and
                // empty points and black on white stones.
                switch (mark[i][j]) {
                    case 1:
                        g.drawLine(ofs + 218 + i * space + space / 4, ofs + j * space + space / 4,
                                ofs + 218 + i * space + 3 * space / 4, ofs + j * space + 3 * space / 4);
                        g.drawLine(ofs + 218 + i * space + space / 4 + 1, ofs + j * space + space / 4,
                                ofs + 218 + i * space + 3 * space / 4, ofs + j * space + 3 * space / 4 - 1);
                        g.drawLine(ofs + 218 + i * space + space / 4, ofs + j * space + space / 4 + 1,
                                ofs + 218 + i * space + 3 * space / 4 - 1, ofs + j * space + 3 * space / 4);

                        g.drawLine(ofs + 218 + i * space + space / 4, ofs + j * space + 3 * space / 4,
                                ofs + 218 + i * space + 3 * space / 4, ofs + j * space + space / 4);
                        g.drawLine(ofs + 218 + i * space + space / 4 + 1, ofs + j * space + 3 * space / 4,
                                ofs + 218 + i * space + 3 * space / 4, ofs + j * space + space / 4 + 1);
                        g.drawLine(ofs + 218 + i * space + space / 4, ofs + j * space + 3 * space / 4 - 1,
                                ofs + 218 + i * space + 3 * space / 4 - 1, ofs + j * space + space / 4);
                        break;
                    case 2:
                        g.drawLine(ofs + 218 + i * space + space / 2, ofs + j * space + space / 4 - 1,
                                ofs + 218 + i * space + space / 4, ofs + j * space + 3 * space / 4 - 2);
                        g.drawLine(ofs + 218 + i * space + space / 2, ofs + j * space + space / 4 + 1,
                                ofs + 218 + i * space + space / 4 + 1, ofs + j * space + 3 * space / 4 - 2);
                        g.drawLine(ofs + 218 + i * space + space / 2, ofs + j * space + space / 4 - 1,
                                ofs + 218 + i * space + 3 * space / 4, ofs + j * space + 3 * space / 4 - 2);
                        g.drawLine(ofs + 218 + i * space + space / 2, ofs + j * space + space / 4 + 1,
                                ofs + 218 + i * space + 3 * space / 4 - 1, ofs + j * space + 3 * space / 4 - 2);
                        g.drawLine(ofs + 218 + i * space + space / 4, ofs + j * space + 3 * space / 4 - 2,
                                ofs + 218 + i * space + 3 * space / 4, ofs + j * space + 3 * space / 4 - 2);
                        g.drawLine(ofs + 218 + i * space + space / 4 + 1, ofs + j * space + 3 * space / 4 - 3,
                                ofs + 218 + i * space + 3 * space / 4 - 1, ofs + j * space + 3 * space / 4 - 3);
                        g.drawLine(ofs + 218 + i * space + space / 2, ofs + j * space + space / 4 - 1,
                                ofs + 218 + i * space + space / 2, ofs + j * space + space / 4 + 1);
                        break;
                    case 3:
                        g.drawRect(ofs + 218 + i * space + space / 4, ofs + j * space + space / 4, space / 2, space / 2);
                        g.drawRect(ofs + 218 + i * space + space / 4 + 1, ofs + j * space + space / 4 + 1, space / 2 - 2, space / 2 - 2);
                        break;
                }
                if (mark[i][j] >= 65) {
                    String s = "" + (char) mark[i][j];
                    g.drawString(s, ofs + 218 + i * space + space / 2 - fm.stringWidth(s) / 2, ofs + j * space + space / 2 + fofs);
                }

            }
        }
        // The move and variation strips are drawn only for the teacher.
        if (!teacher)
            return;

        ///// Zug-Tool /////
        g.setFont(smallFont);
        // The strip shows five cells (i = -2..2) around showpos at a 29 px pitch. Each entry is
        // unpacked as in branch: x, y, colour and the two connector flags.
        FontMetrics fs = getFontMetrics(smallFont);

        for (int i = -2; i <= 2; i++) {
            if (showpos + i < 0 || showpos + i >= branch.length)
                continue;
            int h = branch[showpos + i];
            int x = h & 31;
            int y = (h >> 6) & 31;
            int c = (h >> 12) & 3;
            int oben = (h >> 14) & 1;
            int unten = (h >> 15) & 1;

            g.setColor(Color.black);

            //Pfeil
            if (i + showpos > 0) {
                // Horizontal links go left unless the entry is the first and right unless it is
                // the last. Vertical links from bits 14/15 show branching.
                g.drawLine(111 + 29 * i, 307, 111 + 29 * i - 17, 307);
                g.drawLine(111 + 29 * i, 308, 111 + 29 * i - 17, 308);
                g.drawLine(111 + 29 * i, 309, 111 + 29 * i - 17, 309);
            }
            if (i + showpos < branch.length - 1) {
                g.drawLine(111 + 29 * i, 307, 111 + 29 * i + 17, 307);
                g.drawLine(111 + 29 * i, 308, 111 + 29 * i + 17, 308);
                g.drawLine(111 + 29 * i, 309, 111 + 29 * i + 17, 309);
            }
            if (oben == 1) {
                g.drawLine(110 + 29 * i, 308, 110 + 29 * i, 291);
                g.drawLine(111 + 29 * i, 308, 111 + 29 * i, 291);
                g.drawLine(112 + 29 * i, 308, 112 + 29 * i, 291);
            }
            if (unten == 1) {
                g.drawLine(110 + 29 * i, 308, 110 + 29 * i, 325);
                g.drawLine(111 + 29 * i, 308, 111 + 29 * i, 325);
                g.drawLine(112 + 29 * i, 308, 112 + 29 * i, 325);
            }

            // Colour 0 uses the empty-node icon. Colours 1 and 2 reuse the 13×13 stone images (2
            // and 5) with the coordinate written in the contrasting colour.
            switch (c) {
                case 0: // kein Zug
                    g.drawImage(goImg[25], 97 + 29 * i, 295, this);
                    break;
                case 1: // Schwarz
                    g.setColor(Color.white);
                    g.drawImage(goImg[2], 97 + 29 * i, 295, this);
                    String s1 = getKoord(x, y);
                    g.drawString(s1, 110 + 29 * i - (fs.stringWidth(s1) / 2), 313);
                    break;
                case 2: // Weiß
                    g.setColor(Color.black);
                    g.drawImage(goImg[5], 97 + 29 * i, 295, this);
                    String s2 = getKoord(x, y);
                    g.drawString(s2, 110 + 29 * i - (fs.stringWidth(s2) / 2), 313);
                    break;
            }
        }
        // The server's position gets a frame only when it falls inside the five visible cells.
        if (pos - 2 <= showpos && showpos <= pos + 2) {
            g.setColor(markColor2);
            g.drawRect(97 + (pos - showpos) * 29, 295, 26, 26);
        }

        ///// Varianten-Tool /////
        if (showvar != -1) {

            // Variation strip, laid out like the move strip 48 px lower but without connectors.
            for (int i = -2; i <= 2; i++) {
                if (showvar + i < 0 || showvar + i >= var.length)
                    continue;
                int h = var[showvar + i];
                int x = h & 31;
                int y = (h >> 6) & 31;
                int c = (h >> 12) & 3;
                //Icon
                switch (c) {
                    case 0: // kein Zug
                        g.drawImage(goImg[25], 97 + 29 * i, 343, this);
                        break;
                    case 1: // Schwarz
                        g.setColor(Color.white);
                        g.drawImage(goImg[2], 97 + 29 * i, 343, this);
                        String s1 = getKoord(x, y);
                        g.drawString(s1, 110 + 29 * i - (fs.stringWidth(s1) / 2), 361);
                        break;
                    case 2: // Weiß
                        g.setColor(Color.black);
                        g.drawImage(goImg[5], 97 + 29 * i, 343, this);
                        String s2 = getKoord(x, y);
                        g.drawString(s2, 110 + 29 * i - (fs.stringWidth(s2) / 2), 361);
                        break;
                }
            }
            if (varpos - 2 <= showvar && showvar <= varpos + 2) {
                g.setColor(markColor2);
                g.drawRect(97 + (varpos - showvar) * 29, 343, 26, 26);
            }
        }
        // Scroll triangles sit where mouseDown tests for clicks (x 22-32 and 188-198). They use
        // activeColor only when the matching click would move the view.
        g.setColor(showpos > 0 ? activeColor : inactiveColor);
        int[] xa1 = {22, 32, 32};
        int[] ya1 = {308, 293, 323};
        g.fillPolygon(xa1, ya1, 3);

        g.setColor(showpos < branch.length - 1 ? activeColor : inactiveColor);
        int[] xa2 = {198, 188, 188};
        int[] ya2 = {308, 293, 323};
        g.fillPolygon(xa2, ya2, 3);

        g.setColor(showvar > 0 ? activeColor : inactiveColor);
        int[] xa3 = {22, 32, 32};
        int[] ya3 = {356, 341, 371};
        g.fillPolygon(xa3, ya3, 3);

        g.setColor((showvar != -1 && showvar < var.length - 1) ? activeColor : inactiveColor);
        int[] xa4 = {198, 188, 188};
        int[] ya4 = {356, 341, 371};
        g.fillPolygon(xa4, ya4, 3);
    }

    /**
     * simple logging
     *
     * @param method
     * @param message
     */
    private void logging(String method, String message) {
        // Prints "(date) - class - method - message" to standard output; MessageFormat fills
        // {0}..{3} in that order.
        String clazz = getClass().getName();
        clazz = clazz.substring(clazz.length() - 40);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM-hh:mm:ss");
        String date = sdf.format(new Date());
        String msgFormat = "({0}) - {1} - {2} - {3}";
        System.out.println(MessageFormat.format(msgFormat, date, clazz, method, message));
    }
}
