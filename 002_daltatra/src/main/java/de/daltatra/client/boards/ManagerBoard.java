/*
 * Shows a game lobby board in two modes: a grid of game and folder tiles for the current path, and
 * a list of up to three rooms for a chosen game. localInit loads the fixed artwork, waits for it
 * and sends a type-990 request. getData fills the tile list on type 990, and loadImages then
 * starts loading each tile's pictures. On type 991 it fills the room list, and setDisplay then
 * parses three rooms. Mouse handlers turn clicks into path requests through sendAction, chat
 * commands through sendString, or scrolling of topLeft or toDisp. paint redraws whichever mode is
 * active from that shared state into the master's off-screen buffer, and run toggles blinkPhase so
 * the scroll arrows blink.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.StringTokenizer;


public class ManagerBoard extends LocalPanel implements ClientPanel, Runnable {

    private static final long serialVersionUID = 237167625045160658L;
    /**
     * Time in milliseconds of the last accepted reload click, used to allow at most one reload
     * every 5000 ms.
     */
    long lastUsed = 0;

    Color darkblue = new Color(0x0A0AD5);
    Color lightblue = new Color(0x40A5E3);

    Font fontBig = new Font("TimesRoman", Font.BOLD, 16);
    Font fontSmall = new Font("Helvetica", Font.PLAIN, 9);
    Font fontDefault = new Font("Helvetica", Font.PLAIN, 12);

    Graphics backG;
    Image[] dispImg, schildImg;
    /**
     * Side length of the tile grid: 3 for a 3x3 grid or 4 for a 4x4 grid, set by loadImages from
     * the number of offers.
     */
    int size = 1;

    String[] spieleAngebot, spieleLabel, spielePicture, raeume;
    int[] spieleAmount;

    /**
     * imagesLoaded gates all of paint's content. spielAuswahl is true for the tile grid and false
     * for the room view. toDisp is the index in raeume of the first room shown. topLeft is the
     * index of the first tile shown and moves in steps of size.
     */
    boolean imagesLoaded = false;
    boolean spielAuswahl = true;
    int toDisp = 0;
    boolean needScroll = false;
    int topLeft = 0;

    /**
     * Per visible room slot i (0..2), these hold up to 16 chatters and 8 players with their figure
     * numbers, plus whether a player entry marked the game as running.
     */
    String[][] chatter = new String[4][16];
    boolean[] runningGame = new boolean[4];
    int[] anzChatter = new int[4];
    int[][] bildChatter = new int[4][16];
    String[][] mitSpieler = new String[4][8];
    int[] anzSpieler = new int[4];
    int[][] bildSpieler = new int[4][8];

    int spielNr = 0;
    /**
     * minMax[i][0] is -1 for an empty slot and 2 for a filled one; minMax[i][1] holds the room's
     * maximum parsed from the room string.
     */
    int[][] minMax = new int[4][2];
    String[] raumName = new String[4];
    String[] raumNr = new String[4];
    String[] raumSpiel = new String[4];

    /**
     * Index into spieleAngebot of the tile under the mouse, or -1 when no tile is hovered.
     */
    int overIcon = -1;
    /**
     * Label of the chosen game with its tags replaced by spaces, appended to the footer path in
     * room view.
     */
    String spielSel = "";

    /**
     * Per offer, the file name of the normal picture and of the optional hover picture; manImg
     * maps each file name to its Image, so a picture shared by several offers is fetched only
     * once.
     */
    String[] manStr, openManStr;
    Hashtable manImg = new Hashtable();
    /**
     * Tracker ID 5 groups the fixed artwork; ID 10 + i groups the pictures of offer i, so paint
     * can check each tile separately.
     */
    MediaTracker tracker = new MediaTracker(this);

    /**
     * The fixed size matches the hard-coded coordinates used by the mouse handlers and paint.
     */
    public ManagerBoard() {
        this.setSize(610, 392);
    }

    /**
     * Loads nine sign images (three title-sign pieces, two pairs of scroll arrows, reload, a
     * button sprite) and eleven display images (table, table end, room background, board
     * background, seven player figures) under tracker ID 5. Then it requests the offer list.
     */
    protected boolean localInit() {
        loc.setGlobalDir("manPics");
        topLeft = 0;
        spielAuswahl = true;
        schildImg = new Image[9];
        for (int i = 0; i < 3; i++) {
            schildImg[i] = getImage("schild" + i + ".gif");
            tracker.addImage(schildImg[i], 5);
        }
        schildImg[3] = getImage("pfeilUp.jpg");
        tracker.addImage(schildImg[3], 5);
        schildImg[4] = getImage("pfeilDown.jpg");
        tracker.addImage(schildImg[4], 5);
        schildImg[5] = getImage("reload.jpg");
        tracker.addImage(schildImg[5], 5);
        schildImg[6] = getImageLocal("knoepfe.gif");
        tracker.addImage(schildImg[6], 5);
        schildImg[7] = getImage("pfeilUp1.jpg");
        tracker.addImage(schildImg[7], 5);
        schildImg[8] = getImage("pfeilDown1.jpg");
        tracker.addImage(schildImg[8], 5);

        dispImg = new Image[11];
        dispImg[0] = getImage("tisch.gif");
        tracker.addImage(dispImg[0], 5);
        dispImg[1] = getImage("tischend.gif");
        tracker.addImage(dispImg[1], 5);
        dispImg[2] = getImage("raumbg.jpg");
        tracker.addImage(dispImg[2], 5);
        dispImg[3] = getImageLocal("bg.jpg");
        tracker.addImage(dispImg[3], 5);
        for (int i = 0; i < 7; i++) {
            dispImg[4 + i] = getImage("figur" + i + ".gif");
            tracker.addImage(dispImg[4 + i], 5);
        }
        // checkID with true starts loading and waitForID blocks until every ID-5 image is done; an
        // interruption is swallowed and init continues with whatever has loaded.
        try {
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
        }
        // A type-990 message with no payload; incoming type-990 data is handled by getData.
        Data dat = master.makeData(990);
        master.sendDataObject(dat);
        return true;
    }

    /**
     * Resolves each offer's picture names and starts loading them without waiting, then picks the
     * grid size; paint checks tracker ID 10 + i per tile to know when to draw the picture instead
     * of the label.
     */
    public void loadImages() {
        master.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        imagesLoaded = false;
        if (spieleAngebot == null)
            return;

        manStr = new String[spieleAngebot.length];
        openManStr = new String[spieleAngebot.length];
        for (int i = 0; i < spieleAngebot.length; i++) {
            // spielePicture holds "normal[,hover]"; for example "chess,chessOpen.gif" yields
            // "chess.jpg" for the normal image and "chessOpen.gif" for the hover image.
            StringTokenizer fileName = new StringTokenizer(spielePicture[i],
                    ",");
            String fNam = fileName.nextToken();
            // Only the normal picture gets ".jpg" appended when it lacks ".gif"; the hover name is
            // used exactly as given.
            if (!fNam.endsWith(".gif"))
                fNam += ".jpg";
            manStr[i] = fNam;
            // An already cached picture is not added to tracker ID 10 + i again, so that ID may
            // hold no images, and MediaTracker then reports it as complete.
            if (manImg.get(fNam) == null) {
                Image im = getImageLocal("spiele/" + fNam);
                tracker.addImage(im, 10 + i);
                if (im != null)
                    manImg.put(fNam, im);
            }
            if (fileName.hasMoreTokens()) {
                String fnm = fileName.nextToken();
                openManStr[i] = fnm;
                if (manImg.get(fnm) == null) {
                    Image im = getImageLocal("spiele/" + fnm);
                    tracker.addImage(im, 10 + i);
                    if (im != null)
                        manImg.put(fnm, im);
                }
            }
            // Starts loading for this offer's ID without blocking.
            tracker.checkID(10 + i, true);
        }
        needScroll = false;
        // Fewer than 10 offers fit a 3x3 grid; 10 to 16 use a 4x4 grid; more than 16 show 16 at a
        // time and enable the scroll arrows.
        if (spieleAngebot.length < 10)
            size = 3;
        else {
            size = 4;
            if (spieleAngebot.length > 16)
                needScroll = true;
        }
        imagesLoaded = true;
        master.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Current folder path; the back button cuts it at its last '/', and a click on a tile appends
     * "/" plus the tile's name without its first character.
     */
    String selPath = "/Original";

    /**
     * Type 990 carries the current path and the offer array; type 991 carries the room strings of
     * the chosen game. Both switch the view mode and repaint.
     */
    public void getData(int typ, Data dat) {
        int c = 0;
        switch (typ) {
        case 990:
            selPath = (String) dat.v.elementAt(c++);
            spielSel = "";
            System.out.println("SelPath" + selPath);
            // The received array is rewritten in place: each entry becomes just its name field.
            spieleAngebot = (String[]) dat.v.elementAt(c++);
            spieleLabel = new String[spieleAngebot.length];
            spielePicture = new String[spieleAngebot.length];
            spieleAmount = new int[spieleAngebot.length];
            for (int i = 0; i < spieleAngebot.length; i++) {
                StringTokenizer st = new StringTokenizer(spieleAngebot[i], "|");
                // An entry with exactly three '|' fields is "name|label|picture"; any other entry
                // becomes a folder tile, labelled with the entry minus its first character and
                // shown with "Folder.gif".
                if (st.countTokens() == 3) {
                    spieleAngebot[i] = st.nextToken();
                    spieleLabel[i] = st.nextToken();
                    spielePicture[i] = st.nextToken();
                } else {
                    spieleLabel[i] = spieleAngebot[i].substring(1);
                    spielePicture[i] = "Folder.gif";
                }
            }
            loadImages();
            spielAuswahl = true;
            repaint();
            break;
        case 991:
            // Shows the first three rooms and switches to room view.
            raeume = (String[]) dat.v.elementAt(c++);
            setDisplay(0);
            spielAuswahl = false;
            repaint();
            break;
        }
    }

    boolean blink = true;
    int blinkPhase = 0;

    /**
     * Loops until the inherited quit flag is set; each repaint goes through master so the whole
     * frame is redrawn.
     */
    public void run() {
        while (!quit) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            // blinkPhase alternates 0/1 every 500 ms. It swaps the scroll arrows between schildImg
            // 3/7 (up) and 4/8 (down) to make them blink.
            if (blink) {
                blinkPhase ^= 1;
                master.repaint();
            }
        }
    }

    public void setBoard() {
        repaint();
    }

    /**
     * A path shorter than 3 characters leaves the board instead of being requested; for example,
     * going back from "//Familienspiele" cuts at the last '/' to "/", which has length 1 and
     * triggers sendLeave.
     */
    public synchronized void sendAction(String spiel) {
        System.out.println("Spiel: " + spiel);
        if (spiel.length() < 3) {
            master.sendLeave();
        } else {
            System.out.println("Sending Spiel: " + spiel);
            Data dat = master.makeData(991);
            dat.v.addElement(spiel);
            master.sendDataObject(dat);
        }
    }

    /**
     * Sends str as a type-1 message; mouseDown uses it for slash commands such as "/game" and
     * "/join" and for plain chat lines.
     */
    public synchronized void sendString(String str) {
        Data dat = master.makeData(1);
        dat.v.addElement(str);
        master.sendDataObject(dat);
    }

    /**
     * The master's tool layer gets the drag first; either way the event is reported as consumed.
     */
    public boolean mouseDrag(Event ev, int x, int y) {
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }
        return true;
    }

    /**
     * The master's tool layer gets the click first and consumes it if it reacts. Otherwise the
     * converted coordinates are hit-tested against the grid or room area, the scroll arrows, the
     * reload sign and the back button. The method returns false.
     */
    public boolean mouseDown(Event ev, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }

        x = master.convert(x);
        y = master.convert(y);
        if (spielAuswahl) {
            // The grid covers x 63..547 (484 px) and y 34..358 (324 px), split into size x size
            // cells.
            if (x > 63 && x < 547 && y > 34 && y < 358) {
                int platzW = 484 / size;
                int platzH = 324 / size;
                // For example, with size 4 the cells are 121 x 81; a click at (200, 150) gives
                // column 137/121 = 1 and row 116/81 = 1, so index 1 + 1 * 4 = 5 plus topLeft.
                int tmp = (x - 63) / platzW + (((y - 34) / (platzH)) * size)
                        + topLeft;
                if (tmp >= 0 && spieleAngebot != null && tmp < spieleAngebot.length) {
                    spielNr = tmp;
                    sendAction(selPath + "/"
                            + spieleAngebot[spielNr].substring(1));
                    // Builds the footer label by replacing each tag with one space and dropping
                    // its contents, so "Mitspieler<br>Gesucht" becomes "Mitspieler Gesucht".
                    String spielSelB = spieleLabel[spielNr];
                    spielSel = "";
                    boolean inTag = false;
                    for (int c = 0; c < spielSelB.length(); c++) {
                        if (spielSelB.charAt(c) == '<') {
                            spielSel += " ";
                            inTag = true;
                        }
                        if (!inTag)
                            spielSel += spielSelB.charAt(c);
                        if (inTag && spielSelB.charAt(c) == '>')
                            inTag = false;
                    }
                }
            }
            // Up arrow at x 560..600, y 152..197 moves one grid row back while topLeft > 0.
            if (x > 560 && y > 152 && x < 600 && y < 197) {
                if (needScroll && topLeft > 0)
                    topLeft -= size;
                master.repaint();
            }
            if (x > 560 && y > 197 && x < 600 && y < 242) {
                // The down arrow advances one row while fewer than the last 16 offers are in view;
                // with 20 offers and size 4, topLeft goes 0 then 4 and stops, showing offers
                // 4..19.
                if (needScroll && topLeft < spieleAngebot.length - 16)
                    topLeft += size;
                master.repaint();
            }
        } else {
            if (x > 63 && x < 547 && y > 34 && y < 358) {
                // Each room row is 108 px tall, so y 34..357 maps to slots 0..2; only filled slots
                // (minMax[sel][0] > -1) react, and any click in one first selects the room with
                // "/game".
                int sel = (y - 34) / 108;
                if (minMax[sel][0] > -1) {
                    sendString("/game " + raumNr[sel]);
                    // The join button is the 17-px band ending at the row's middle, right of x
                    // 463, where paint draws the button sprite at posX + 400.
                    if (x > 463 && y > sel * 108 + 34 + 54 - 17
                            && y < sel * 108 + 34 + 54) {
                        // In an empty room the user resets and joins the game, announces it in the
                        // player's language and opens the game tool; otherwise a request to join
                        // is sent as a chat line.
                        if (anzSpieler[sel] == 0) {
                            sendString("/reset");
                            sendString("/join");
                            if (getNation().equals("en")) {
                                sendString("/gameyell Players Wanted !!!");
                            } else
                                sendString("/gameyell Mitspieler gesucht !!!");
                            if (master.to.getUserTool("UserGameTool") != null)
                                master.to.getUserTool("UserGameTool")
                                        .maximize();
                        } else {
                            if (getNation().equals("en")) {
                                sendString("** would like to join the game. :) **");
                            } else
                                sendString("** wuerde gerne dem Spiel beitreten. :) **");
                            if (master.to.getUserTool("UserGameTool") != null)
                                master.to.getUserTool("UserGameTool")
                                        .maximize();
                        }
                    }
                }
            }
            // Room arrows scroll one room at a time; the last position shows the final three
            // rooms.
            if (x > 560 && y > 152 && x < 600 && y < 197 && toDisp > 0)
                setDisplay(--toDisp);
            if (x > 560 && y > 197 && x < 600 && y < 242
                    && toDisp < raeume.length - 3)
                setDisplay(++toDisp);

            // The reload sign re-requests the last chosen game's path, which refreshes the room
            // list, but only if 5000 ms have passed since the previous reload.
            if (x > 547 && y < 35
                    && (lastUsed + 5000) < System.currentTimeMillis()) {
                lastUsed = System.currentTimeMillis();
                spielSel = "";
                sendAction(selPath + "/"
                        + spieleAngebot[spielNr].substring(1));
                repaint();
            }
        }
        // The top-left button goes back. In game selection it requests the parent path, which is
        // everything before the last '/'. A path shorter than 11 characters, such as "/Original",
        // leaves the board directly instead. In room view it only returns to the game grid.
        if (x < 63 && y < 35) {
            if (spielAuswahl && selPath.length() < 11)
                master.sendLeave();
            else if (spielAuswahl) {
                topLeft = 0;
                sendAction(selPath.substring(0, selPath.lastIndexOf("/")));
            } else
                spielAuswahl = true;
            repaint();
        }
        return false;
    }

    /**
     * Parses up to three room strings from raeume[nr] onward into slots 0..2, first marking all
     * three slots empty so missing rooms stay hidden. Fields are split on '|': number, game, name,
     * maximum, user count, then that many user entries.
     */
    public void setDisplay(int nr) {
        toDisp = nr;
        for (int i = 0; i < 3; i++)
            minMax[i][0] = -1;
        for (int i = 0; i < 3 && (nr + i) < raeume.length; i++) {
            StringTokenizer st = new StringTokenizer(raeume[nr + i], "|");
            raumNr[i] = st.nextToken();
            raumSpiel[i] = st.nextToken();
            raumName[i] = st.nextToken();
            minMax[i][1] = Integer.parseInt(st.nextToken());
            // A filled slot always gets 2 in minMax[i][0]; that value is what mouseDown and paint
            // test to treat the slot as filled.
            minMax[i][0] = 2;
            int usrAnz = Integer.parseInt(st.nextToken());
            anzChatter[i] = 0;
            anzSpieler[i] = 0;
            runningGame[i] = false;
            for (int u = 0; u < usrAnz; u++) {
                String nam = st.nextToken();
                // Each user entry is a figure letter, a role flag and the name; "C*Anna" gives
                // figure 'C' - 'A' = 2 (dispImg[6]) and player "Anna". The letter must be A..G to
                // hit one of the seven figure images; entries with any other flag are ignored.
                switch (nam.charAt(1)) {
                // '+' marks the game as running and then falls through to be counted as a player.
                case '+':
                    runningGame[i] = true;
                // A player is stored only while fewer than 8 are listed; the break sits inside the
                // if, so a ninth player falls through to the chatter list.
                case '*':
                    if (anzSpieler[i] < 8) {
                        bildSpieler[i][anzSpieler[i]] = nam.charAt(0) - 'A';
                        mitSpieler[i][anzSpieler[i]++] = nam.substring(2);
                        break;
                    }
                // Chatters, and any overflowing players, are kept up to 16 per room; further
                // entries are dropped.
                case '-':
                    if (anzChatter[i] < 16) {
                        bildChatter[i][anzChatter[i]] = nam.charAt(0) - 'A';
                        chatter[i][anzChatter[i]++] = nam.substring(2);
                    }
                }
            }
        }
        repaint();
    }

    /**
     * Uses the same cell arithmetic as mouseDown to find the hovered tile, and repaints only when
     * the hovered index changes, so paint can swap in the hover picture and label.
     */
    public boolean mouseMove(Event ev, int x, int y) {
        if (master.to.mouseMove(x, y))
            return true;
        x = master.convert(x);
        y = master.convert(y);
        int oO = overIcon;
        overIcon = -1;
        if (spielAuswahl && spieleAngebot != null
                && x > 63 && x < 547 && y > 34 && y < 358) {
            int platzW = 484 / size;
            int platzH = 324 / size;
            int tmp = (x - 63) / platzW + (((y - 34) / (platzH)) * size)
                    + topLeft;
            if (tmp >= 0 && tmp < spieleAngebot.length)
                overIcon = tmp;
        } else
            overIcon = -1;
        if (oO != overIcon)
            repaint();
        return false;
    }

    public void paint(Graphics g) {
        // All drawing goes to the master's off-screen graphics; master.drawRest(g) at the end
        // receives the real Graphics.
        backG = master.getOffScreenGraphics();

        backG.drawImage(dispImg[3], 0, 0, null);
        if (imagesLoaded) {
            if (spielAuswahl) {
                backG.setFont(fontDefault);
                // At most 16 tiles are drawn, starting at topLeft; tile i sits at column i % size
                // and row i / size relative to the visible window.
                for (int i = 0; i < spieleAngebot.length && i < 16; i++) {
                    int f = i + topLeft;
                    if (f >= spieleAngebot.length)
                        break;
                    int bildW = 484 / size;
                    int bildH = 324 / size;
                    int platzW = 484 / size;
                    int platzH = 324 / size;
                    int posX = ((i % size) * platzW + 63);
                    int posY = ((i / size) * platzH + 34);
                    // The picture is drawn only once its tracker ID reports complete; a hovered
                    // tile uses its hover image when one exists and is cached.
                    if (tracker.checkID(10 + f)) {
                        if (overIcon == f && openManStr[f] != null
                                && manImg.get(openManStr[f]) != null) {
                            backG.drawImage((Image) manImg.get(openManStr[f]),
                                    posX, posY, bildW, bildH, null);
                        } else {
                            if (manStr[f] != null
                                    && manImg.get(manStr[f]) != null) {
                                backG.drawImage((Image) manImg.get(manStr[f]),
                                        posX, posY, bildW, bildH, null);
                            }
                        }
                    }
                    // The label is drawn while the picture is still loading or when the tile is
                    // hovered; for English users known German category labels are replaced.
                    if (!tracker.checkID(10 + f) || overIcon == f) {
                        TextRectangle tr = new TextRectangle();
                        tr.setGraphics(backG);
                        tr.setText(spieleLabel[f]);
                        if (getNation().equals("en")) {
                            System.out.println(spieleLabel[f]);
                            if (spieleLabel[f].equals("Mitspieler<br>Gesucht"))
                                tr.setText("Opponents Wanted");
                            if (spieleLabel[f].equals("Alle Spiele"))
                                tr.setText("All Games");
                            if (spieleLabel[f].equals("Familienspiele"))
                                tr.setText("Family Games");
                            if (spieleLabel[f].equals("Fun und Unterhaltung"))
                                tr.setText("Fun Games");
                            if (spieleLabel[f].equals("Spiele f\u00fcr Liebhaber"))
                                tr.setText("Games for Game Fans");
                            if (spieleLabel[f].equals("Spieleklassiker"))
                                tr.setText("Classic Games");
                            if (spieleLabel[f].equals("Strategiespiele"))
                                tr.setText("Strategy Games");
                            if (spieleLabel[f].equals("Zwei Personen Spiele"))
                                tr.setText("Two Player Games");
                            if (spieleLabel[f].equals("Auch f\u00fcr Zwei"))
                                tr.setText("Also for 2 Players");
                        }
                        tr.setRect(new Rectangle(posX, posY, platzW, platzH));
                        // The first setRect lets the text rectangle measure its height; the second
                        // moves it so the text sits at the bottom of the cell.
                        tr.setRect(new Rectangle(posX, posY
                                + platzH - tr.getHeight(), platzW, platzH));
                        tr.paint();
                    }
                    // Phase 0 gives schildImg[7] for up and schildImg[4] for down, phase 1 gives
                    // [3] and [8], so the two arrows alternate in opposite phase.
                    if (needScroll && topLeft > 0)
                        backG.drawImage(schildImg[3 + (4 - 4 * blinkPhase)],
                                560, 152, null);
                    if (needScroll && topLeft < spieleAngebot.length - 16)
                        backG.drawImage(schildImg[4 + 4 * blinkPhase], 560,
                                197, null);
                }
            } else {
                // The reload sign at (536, 0) lies in the area mouseDown tests for reload (x >
                // 547, y < 35).
                backG.drawImage(schildImg[5], 536, 0, null);
                if (toDisp > 0)
                    backG
                            .drawImage(schildImg[3 + (4 - 4 * blinkPhase)],
                                    560, 152, null);
                if (toDisp < raeume.length - 3)
                    backG.drawImage(schildImg[4 + 4 * blinkPhase], 560,
                            197, null);
                int posX = 63, posY = 34;
                for (int i = 0; i < 3; i++) {
                    backG.setFont(fontSmall);
                    backG.setColor(Color.white);
                    if (minMax[i][0] > -1) {
                        backG.drawImage(dispImg[2], posX + 0, i * 108 + posY,
                                null);
                        // Players alternate between a top row (even index) and a bottom row (odd
                        // index). off[0] and off[1] are the running x offsets of the two rows, and
                        // each name takes its text width plus 4, at least 30 px.
                        int[] off = new int[2];
                        int startU = 0;
                        backG.setColor(Color.white);
                        for (int u = 0; u < anzSpieler[i]; u++) {
                            String nam = mitSpieler[i][u];
                            // This pass draws only top-row players but advances both offsets, so
                            // off[1] ends up as the bottom row's total width, used for the table
                            // length.
                            int top = u % 2;
                            int wi = backG.getFontMetrics().stringWidth(nam) + 4;
                            if (wi < 30)
                                wi = 30;
                            // Advancing half the width before and half after centres figure and
                            // name in their slot; a narrow name gets 30 px, so its centre is 15 px
                            // in.
                            off[top] += wi / 2;
                            if (u == 0)
                                startU = wi / 2;
                            if (top == 0) {
                                backG.drawImage(dispImg[4 + bildSpieler[i][u]],
                                        posX + off[top] - 15, posY + i * 108 + 90
                                                * top + 10, null);
                                backG.drawString(nam, posX + off[top]
                                        - backG.getFontMetrics().stringWidth(nam)
                                        / 2, posY + i * 108 + 90 * top + 10);
                            }
                            off[top] += wi / 2;
                        }
                        // The table is as long as the longer player row; clipRect cuts the table
                        // image to that length, and fresh off-screen graphics are then fetched
                        // because a clip can only be narrowed.
                        int tischL = off[0] > off[1] ? off[0] : off[1];
                        backG.clipRect(posX + 4, posY + i * 108 + 30 + 10,
                                tischL, 50);
                        backG.drawImage(dispImg[0], posX + 4, posY + i * 108
                                + 30 + 10, null);
                        backG = master.getOffScreenGraphics();
                        backG.drawImage(dispImg[1], posX + tischL, posY + i
                                * 108 + 30 + 10, null);
                        backG.setFont(fontSmall);
                        backG.setColor(Color.white);
                        // The bottom row restarts half the first player's width in, so its figures
                        // sit staggered between the top-row figures.
                        off[1] = startU;
                        for (int u = 1; u < anzSpieler[i]; u += 2) {
                            String nam = mitSpieler[i][u];
                            int top = u % 2;
                            int wi = backG.getFontMetrics().stringWidth(nam) + 4;
                            if (wi < 30)
                                wi = 30;
                            off[top] += wi / 2;
                            if (u == 0)
                                off[1] = wi / 2;
                            backG.drawImage(dispImg[4 + bildSpieler[i][u]],
                                    posX + off[top] - 15, posY + i * 108 + 20
                                            * top + 10, null);
                            backG.drawString(nam, posX + off[top]
                                    - backG.getFontMetrics().stringWidth(nam)
                                    / 2, posY + i * 108 + 90 * top + 10);
                            off[top] += wi / 2;
                        }
                        // The button sprite is clipped to an 80 x 17 window; shifting it up 17 px
                        // when players are present shows the sprite's second band instead of its
                        // first. The buffer is then reset to remove the clip.
                        if (!runningGame[i]) {
                            backG.clipRect(posX + 482 - 82, i * 108 + posY
                                    + 54 - 17, 80, 17);
                            backG.drawImage(schildImg[6], posX + 482 - 82, i * 108
                                    + posY + 54 - 17 - (anzSpieler[i] == 0 ? 0 : 17), null);
                            backG = master.getOffScreenGraphics();
                        }
                        // The same sprite shifted up by 36 px shows a third band in an 80 x 17
                        // window below the table.
                        backG.clipRect(265, i * 108 + posY + 86, 80, 17);
                        backG.drawImage(schildImg[6], 265, i * 108 + posY + 86 - 36,
                                null);
                        backG = master.getOffScreenGraphics();
                        backG.setFont(fontDefault);
                        // The room title, prefixed with "*" for a running game, sits on a sign
                        // right-aligned at posX + 482. The sign is a left cap, a middle piece
                        // stretched to the text width and 21 px high, and a right cap.
                        String rNam = (runningGame[i] ? "*" : "") + raumSpiel[i] + " "
                                + raumNr[i] + " " + raumName[i];
                        int shWi = backG.getFontMetrics().stringWidth(rNam);
                        backG.drawImage(schildImg[0], posX + 482 - shWi - 14, i * 108
                                + posY + 1, null);
                        backG.drawImage(schildImg[1], posX + 482 - shWi - 7, i * 108
                                + posY + 1, shWi, 21, null);
                        backG.drawImage(schildImg[2], posX + 482 - 7, i * 108
                                + posY + 1, null);
                        // Drawing the title black one pixel lower-right and then yellow gives it a
                        // drop shadow.
                        backG.setColor(Color.black);
                        backG.drawString(rNam, posX + 482 - shWi - 7, i * 108 + posY + 15);
                        backG.setColor(Color.yellow);
                        backG.drawString(rNam, posX + 482 - shWi - 8, i * 108 + posY + 14);
                        backG.setFont(fontSmall);
                        backG.setColor(Color.white);
                        // Chatters form one row starting 30 px past the table end, figures at row
                        // top + 17 and names at row top + 100.
                        off[0] = tischL + 30;
                        for (int u = 0; u < anzChatter[i]; u++) {
                            String nam = chatter[i][u];
                            int wi = backG.getFontMetrics().stringWidth(nam) + 4;
                            if (wi < 30)
                                wi = 30;
                            off[0] += wi / 2;
                            backG.drawImage(dispImg[4 + bildChatter[i][u]],
                                    posX + off[0] - 15, posY + i * 108 + 17, null);
                            backG.drawString(nam, posX + off[0]
                                    - backG.getFontMetrics().stringWidth(nam) / 2,
                                    posY + i * 108 + 90 + 10);
                            off[0] += wi / 2;
                        }
                    }
                }
            }
            backG.setFont(fontBig);
            backG.setColor(Color.black);
            String sp = selPath
                    + (spielAuswahl ? "" : ("/" + spielSel));
            // The footer path is centred on x 305; if it would start left of the clip box at 126,
            // it is right-aligned to 479 instead, so its end stays visible. A 400-px path gives
            // 105 < 126, so it starts at 79 and its beginning is cut off.
            int le = (305 - backG.getFontMetrics().stringWidth(sp) / 2);
            if (le < 126)
                le = 479 - backG.getFontMetrics().stringWidth(sp);
            // Clips the footer to x 126..480, y 367..384.
            backG.clipRect(126, 367, 354, 17);
            // English users get German paths mapped to English names; only "//Mitspieler Gesucht"
            // is compared with the full footer text, the others with selPath plus the chosen
            // label.
            if (getNation().equals("en")) {
                String enPath = sp;
                if (sp.equals("//Mitspieler Gesucht"))
                    enPath = "//Opponents Wanted";
                if (selPath.equals("//Alle-Spiele"))
                    enPath = "//All Games" + "/" + spielSel;
                if (selPath.equals("//Familienspiele"))
                    enPath = "//Family Games" + "/" + spielSel;
                if (selPath.equals("//Funspiele"))
                    enPath = "//Fun Games" + "/" + spielSel;
                if (selPath.equals("//Spiele f\u00fcr Liebhaber"))
                    enPath = "//Game Fans" + "/" + spielSel;
                if (selPath.equals("//Spiele Klassiker"))
                    enPath = "//Classic Games" + "/" + spielSel;
                if (selPath.equals("//Strategiespiele"))
                    enPath = "//Strategy Games" + "/" + spielSel;
                if (selPath.equals("//Zwei Personen Spiele"))
                    enPath = "//Two Player Games" + "/" + spielSel;
                if (selPath.equals("//Zwei Personen Spiele/auchZuZweit"))
                    enPath = "//Games that can also be 2 Players" + "/" + spielSel;
                drawBorderdString(backG, lightblue, darkblue, enPath, le, 380);
            } else {
                drawBorderdString(backG, lightblue, darkblue, sp, le, 380);
            }
        }
        master.drawRest(g);
    }
}
