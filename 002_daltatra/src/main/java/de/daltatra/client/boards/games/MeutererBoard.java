/*
 * Shows one player's view of a turn-based island and card game and turns that player's clicks into
 * moves. Server messages reach getData, which reads a flat vector in a fixed order into many
 * fields. paint draws from those fields: twelve islands, four player boxes and status text, plus a
 * draggable selection editor or a result box when the phase calls for one. mouseDown hit-tests the
 * same coordinates paint draws, updates the selection and calls sendAction, which packs the choice
 * to suit the phase. The flags gesetzt, closed and bestaetigt allow one submission per step until
 * getData resets them, and mouseDown reads the selector value that the last paint computed.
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
import java.awt.Shape;

/**
 * None of the fields is private, and master, getStringsLocal, getImageLocal and drawClippedString
 * are not declared here. getData writes the game-state fields, paint only reads them (except
 * selector), and mouseDown writes the selection fields.
 */
public class MeutererBoard extends LocalPanel implements ClientPanel {

    /****************************************************************
     * Client - Display for Meuterei auf der Kap Hoorn
     * 
     * @see de.daltatra.client.ClientPanel
     * 
     ****************************************************************/

    Font defaultFont = new Font("Helvetica", Font.BOLD, 12);

    /**
     * Used for each island's fight value, drawn next to the three smaller sale values.
     */
    Font bigFont = new Font("Helvetica", Font.BOLD, 16);

    /**
     * Used for the three sale values in each island's top row.
     */
    Font smallFont = new Font("Helvetica", Font.BOLD, 10);

    Image backImage;

    /**
     * Taken again from master at every paint, and again right after the ship is drawn, because
     * clipRect narrows the clip on the object it is called on.
     */
    Graphics backG;

    /**
     * Same order as imageNames, so every index used in paint (spielfeld+7, 20+kind, 29+kind,
     * 1+aktion, 19, 26 to 28, 34, 35, 37) points into this array.
     */
    Image meuterImg[];

    /**
     * Three sale values per island type, indexed by the same number as inselName. Island type 1
     * gives {6,3,2}. The result box uses column 0 for a player with aktion 4 and column
     * verkauft[i][k] for everyone else.
     */
    final static int[][] verkaufWert = { { 2, 1, 1 }, { 6, 3, 2 },
            { 3, 2, 1 }, { 5, 2, 2 }, { 4, 2, 1 }, { 4, 2, 2 }, { 3, 1, 1 },
            { 5, 3, 2 }, { 2, 1, 0 }, { 6, 4, 3 }, { 4, 3, 2 }, { 4, 3, 2 } };

    /**
     * Fight value per island type. It is drawn on the island and, in the phase-3 result text,
     * lowered by maat when a mate card was played. Example: value 4 with maat 1 reads 3.
     */
    final static int[] kampfWert = { 2, 4, 3, 4, 3, 3, 2, 4, 2, 5, 5, 5 };

    /**
     * Maps each island type to a goods kind; every kind from 0 to 5 appears exactly twice. Kinds 0
     * to 4 draw icon 29+kind; kind 5 draws image 31+5=36 (joker.gif) instead of 34.
     */
    final static int[] rohstoffArt = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };

    // *** Spielfeld ***************************

    int plX[] = { -4, 94, 190, 286, 286, 286, 286, 190, 94, -4, -4, -4 };

    int plY[] = { -4, -4, -4, -4, 93, 189, 286, 286, 286, 286, 189, 93 };

    /**
     * Top-left corners of the four player boxes, indexed by player: 0 at (0,2), 1 at (497,2), 2 at
     * (497,196), 3 at (0,196).
     */
    int spX[] = { 0, 497, 497, 0 }; // *** Spielerbox

    int spY[] = { 2, 2, 196, 196 };

    /**
     * Scratch corner arrays, overwritten just before each OK or pass button outline is drawn.
     */
    int drX[] = new int[4];

    int drY[] = new int[4]; // *** Eckpunkte fuer Polygone

    /**
     * Corner arrays of the phase-0 number box. paint rewrites wuX for each box as wuXorg plus
     * 23*i, so box i covers x 300+23i to 320+23i.
     */
    int wuX[] = { 300, 320, 320, 300 };

    int wuY[] = { 133, 133, 153, 153 };

    /**
     * Outline of this player's own hand area in the middle of the board.
     */
    int handX[] = { 213, 396, 396, 213 };

    int handY[] = { 190, 190, 286, 286 };

    /**
     * Fixed copy of the box corners. mouseDown and paint compute every box offset from these,
     * never from the wuX that paint overwrites.
     */
    int wuXorg[] = { 300, 320, 320, 300 };

    int wuYorg[] = { 133, 133, 153, 153 };

    /**
     * Index layout: 0 background, 1-6 action cards with the back first, 7-18 the twelve islands,
     * 19 and 37 the inactive and active frames, 20-25 goods cards, 26 ship, 27-28 flags, 29-34
     * small icons, 35 captain card.
     */
    String[] imageNames = { "bg.jpg", // 0
            "a-rueckseite.jpg", "a-maat.jpg", "a-meuterer.jpg",
            "a-schiffsjunge.jpg", // 4
            "a-haendler.jpg", "a-lademeister.jpg", "affeninsel.jpg",
            "kargezunge.jpg", "frosthoehle.jpg", // 9
            "kalteklippe.jpg", "sandkap.jpg", "rotesriff.jpg",
            "sommerland.jpg", "gruenland.jpg", // 14
            "fingerhut.jpg", "eisfelsen.jpg", "piratennest.jpg",
            "hochland.jpg", "rahmen.gif", // 19
            "w-korn.jpg", "w-tuch.jpg", "w-wein.jpg", "w-salz.jpg",
            "w-edelsteine.jpg", // 24
            "w-konflikt.jpg", "schiff.gif", "f-kapitaen.gif",
            "f-meuterer.gif", "korn.gif", // 29
            "tuch.gif", "wein.gif", "salz.gif", "rubin.gif", "konflikt.gif", // 34
            "k-kapitaen.gif", "joker.gif", "rahmena.gif" // 37
    };

    /**
     * A player box shows a name only when it is longer than one character, so these empty defaults
     * stay blank until message 3901 fills them.
     */
    String[] spielerName = { "", "", "", "" };

    /**
     * Indexed by island type (a spielfeld value or a verkaufsOrt value), not by board slot.
     */
    String[] inselName = { "Affeninsel", "Karge Zunge", "Frosthöhle",
            "Kalte Klippe", "Sandkap", "Rotes Riff", "Sommerland",
            "Grünland", "Fingerhut", "Eisfelsen", "Piratennest", "Hochland" };

    /**
     * Set only in paint, from phase and iAmPlaying. Values 1 to 4 mean the card editor and 6 means
     * the two-row hand editor. mouseDown acts on whatever the last paint left here.
     */
    int selector = 0; // 0 - nothing, 1 - rohstoff selected, 2...,

    // 6 - new hand

    int selX = 100; // Upper left corner of the selector

    int selY = 100;

    /**
     * Offset from the click point to the editor corner, set on each press inside an editor so
     * mouseDrag keeps the grab point. Example: editor at x 100 pressed at 130 gives -30; dragging
     * to 200 moves it to 170.
     */
    int seliX = 0; // Drag offset of the selector

    int seliY = 0;

    /**
     * One state per card slot: 0 free, 1 chosen, and in phase 4 only, 2 for the second sale place.
     * Slots 0-4 are cards; in phase 6, slots 5-7 are the three loading cards.
     */
    int[] selected = new int[8];

    /**
     * Chooses each slot's frame: image 37 when true, 19 when false.
     */
    boolean[] aktiv = new boolean[12];

    /**
     * Island type at each of the twelve slots, used as the index into inselName, verkaufWert,
     * kampfWert and rohstoffArt.
     */
    int spielfeld[] = new int[12]; // *** *************************

    /**
     * Two board slots. Entry 0 gets the captain flag when kapraus is set, and entry 1 gets the
     * mutineer flag when meuterei is set. The phase-3 text reads the island of entry 0 in the
     * first two outcomes and entry 1 in the third.
     */
    int fahrtziel[] = new int[2];

    int verkaufsStoff[] = new int[2];

    /**
     * Island types of the two sale places; -1 in either entry skips that name in the editor, and
     * in entry 1 also in the player boxes.
     */
    int verkaufsOrt[] = new int[2];

    int kampfkraft[] = new int[2];

    /**
     * In phase 3 with meuterei set, 0 picks the "captain held" text; any other value picks the
     * third outcome.
     */
    int sieger = 0; // 0 - nicht festgelegt

    /**
     * Board slot that gets the ship picture; -1 matches no slot, so no ship is drawn.
     */
    int schiff = -1; // Insel des Schiffs

    /**
     * Player index; that player's box shows the captain card.
     */
    int kapitaen = -1;

    /**
     * Shown as "maat +1" and taken off the fight value in the phase-3 text.
     */
    int maat = 0;

    /**
     * Goods kind of the discard top, drawn as icon 29+ablagetop; -1 draws nothing.
     */
    int ablagetop = -1;

    int nachsize = 0;

    /**
     * Number of seated players. It bounds the player-box loop and the result scans, and getData
     * uses it to keep currentPlayer in range.
     */
    int anzMitSpieler = 0;

    /**
     * Seat of this client; -1 when not seated, which blocks every input path that needs a seat.
     */
    int iAmId = -1;

    int round = 0;

    /**
     * Phases with their own handling here: -1, 0 through 6, and 10, which behaves like 1 but
     * offers action cards instead of goods cards.
     */
    int phase = 0;

    int currentPlayer = -1;

    boolean meuterei = false;

    boolean kapraus = false;

    /**
     * Recomputed in getData as currentPlayer == iAmId with a seat.
     */
    boolean iAmPlaying = false; // ich bin am Zug

    /**
     * Action card per editor slot in phase 10; -1 is drawn as the card back and cannot be chosen.
     */
    int[] aktionsKarten = new int[5];

    /**
     * This player's hand of goods cards; -1 marks an empty slot. Only cards holding 5 can be
     * chosen in phase 2.
     */
    int[] rohstoffKarte = new int[5];

    int[] points = new int[4];

    /**
     * Action card per player. paint draws image 1+aktion, so 1 is a-maat, 2 a-meuterer, 3
     * a-schiffsjunge and 4 a-haendler, and the result box keys on these same numbers.
     */
    int[] aktion = new int[4];

    /**
     * Five goods per player, shown as small cards; -1 is empty. In phase 4 only kinds 0 to 4 can
     * be chosen for sale.
     */
    int[][] rohstoffe = new int[4][5];

    /**
     * In phase 6, hand slots below this count are crossed out and ignore clicks.
     */
    int[] anzahlhandkarten = new int[4];

    int[] anzahlauskarten = new int[4];

    /**
     * Count shown next to the sabre icon once phase is above 0.
     */
    int[] saebel = new int[4];

    /**
     * In phases 1 and 10, a true entry shows the card back and the text localStrings[6] in that
     * player's box.
     */
    boolean[] ausgestiegen = new boolean[4];

    boolean[] ok = new boolean[4];

    /**
     * Three extra cards offered in phase 6, stored as selection slots 5 to 7.
     */
    int[] ladekarten = new int[3];

    /**
     * Three tables filled by message 3902, indexed by player and sale place: was holds the goods
     * kind, wieviel the amount (the number of icons drawn), and verkauft the value column; -1 in
     * verkauft hides that line in the result box.
     */
    int[][] was = new int[4][2];

    int[][] wieviel = new int[4][2];

    int[][] verkauft = new int[4][2];

    int[] orte = new int[5];

    /**
     * The three slot indices picked in phase 6; mouseDown fills it just before sendAction reads
     * it.
     */
    int[] weg = new int[3];

    Color lightblue = new Color(128, 128, 255);

    /**
     * Colour of each player, indexed by seat.
     */
    Color[] col = { Color.red, lightblue, Color.yellow, Color.magenta };

    /**
     * The three string tables are loaded in localInit. localStrings must hold index 32, and
     * rundenDesc needs an entry for each phase from 0 to 9.
     */
    String[] localStrings;

    String[] rString;

    String[] rundenDesc;

    // *******************************************

    int val = 0; // wenn Kapitaen, dann temporaere Auswahl

    /**
     * Number of slots in state 1 or 2. The OK rules check it: exactly one in phases 1 and 10, at
     * least one in phase 4, exactly three in phase 6.
     */
    int anzselected = 0;

    /**
     * Hides the result box once this player clicks OK. getData clears it only when phase is 0 or
     * above 3.
     */
    boolean bestaetigt = false;

    /**
     * True once a move is sent for the current step; blocks repeat sends until getData clears it.
     */
    boolean gesetzt = false;

    /**
     * True once OK or pass shuts the editor. In the same mouseDown call it triggers the send
     * branch for the phase.
     */
    boolean closed = false;

    // *******************************************

    public MeutererBoard() {
        // Writes the same values the initialisers already give: 2+208+287 is 497.
        spY[2] = spY[3] = 196;
        spX[1] = spX[2] = 2 + 208 + 287;
    }

    /**
     * Loads the text tables and all images. It blocks until the images have finished loading or
     * failed, then returns true.
     */
    protected boolean localInit() {
        // The keys and counts must match the indices used later: localStrings up to 32, rString up
        // to goods kind 4, rundenDesc up to 9.
        localStrings = getStringsLocal("a", 33);
        rString = getStringsLocal("c", 5);
        rundenDesc = getStringsLocal("r", 10);

        // ************************************************ init Abstimmung
        selector = 0;
        selX = 100;
        selY = 100;
        seliX = 0;
        seliY = 0;

        // Every image is registered under id 5, so a single wait covers them all.
        MediaTracker tracker = new MediaTracker(this);

        meuterImg = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            meuterImg[i] = getImageLocal(imageNames[i]);
            tracker.addImage(meuterImg[i], 5);
        }

        try {
            // checkID with true starts the loading; waitForID then blocks until every id-5 image
            // is done or has failed. Any exception is dropped, so init still returns true.
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * c is a cursor into dat.v. Each case must read values in exactly the order the sender wrote
     * them, because casts are unchecked: a wrong type throws ClassCastException, and a short
     * vector throws an index exception. Unknown types only repaint.
     */
    public void getData(int typ, Data dat) {
        int c = 0;
        switch (typ) {
            // Twelve integers, one island type per slot.
            case 3900: // Spielfeld neu
                for (int i = 0; i < 12; i++) {
                    spielfeld[i] = ((Integer) dat.v.elementAt(c++)).intValue();
                }
                break;
            // Reads 29 values in this order: 4 names, 9 ints, 2 booleans, 2 ints, then 12 active
            // flags.
            case 3901: // Daten aktuell
                for (int i = 0; i < 4; i++) {
                    spielerName[i] = (String) dat.v.elementAt(c++);
                } // namen

                anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
                iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
                currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
                round = ((Integer) dat.v.elementAt(c++)).intValue();
                phase = ((Integer) dat.v.elementAt(c++)).intValue();

                kapitaen = ((Integer) dat.v.elementAt(c++)).intValue();
                maat = ((Integer) dat.v.elementAt(c++)).intValue();
                schiff = ((Integer) dat.v.elementAt(c++)).intValue();
                sieger = ((Integer) dat.v.elementAt(c++)).intValue();
                meuterei = ((Boolean) dat.v.elementAt(c++)).booleanValue();

                kapraus = ((Boolean) dat.v.elementAt(c++)).booleanValue();

                ablagetop = ((Integer) dat.v.elementAt(c++)).intValue();
                nachsize = ((Integer) dat.v.elementAt(c++)).intValue();

                for (int j = 0; j < 12; j++) {
                    aktiv[j] = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                }

                // A currentPlayer equal to the player count is pulled back to the last seat, so it
                // stays a valid index. Example: 3 players with currentPlayer 3 becomes 2.
                if (currentPlayer == anzMitSpieler && anzMitSpieler > 0) {
                    currentPlayer--; // Nach letzter Runde bleibt currentplayer
                }

                if (currentPlayer == iAmId && iAmId != -1) {
                    iAmPlaying = true;
                } else {
                    iAmPlaying = false;
                }

                // Every state update drops half-finished selections, so the editor always starts
                // empty.
                for (int j = 0; j < 8; j++) {
                    selected[j] = 0;
                }

                anzselected = 0;
                // A confirmation survives updates in phases 1 to 3, so the phase-3 result box
                // stays hidden; phase 0 or any phase above 3 shows the box again.
                if (phase > 3)
                    bestaetigt = false;
                if (phase == 0)
                    bestaetigt = false;

                break;
            // Reads 91 values: 9 for loading cards, destinations, sale places and fight values, 28
            // per-player values (5 int arrays, 2 boolean arrays), 5 hand cards, 20 goods, 24 in
            // the three sale tables, and 5 action cards.
            case 3902: // neue Abstimmung
                for (int j = 0; j < 3; j++) {
                    ladekarten[j] = ((Integer) dat.v.elementAt(c++)).intValue();
                } // Ladekarten

                for (int j = 0; j < 2; j++) {
                    fahrtziel[j] = ((Integer) dat.v.elementAt(c++)).intValue();
                } // Fahrtziel

                for (int j = 0; j < 2; j++) {
                    verkaufsOrt[j] = ((Integer) dat.v.elementAt(c++))
                            .intValue();
                } // Verkaufsort

                for (int j = 0; j < 2; j++) {
                    kampfkraft[j] = ((Integer) dat.v.elementAt(c++)).intValue();
                } // Kampfkraft
                  // punkte

                for (int j = 0; j < 4; j++) {
                    points[j] = ((Integer) dat.v.elementAt(c++)).intValue();
                }

                for (int j = 0; j < 4; j++) {
                    aktion[j] = ((Integer) dat.v.elementAt(c++)).intValue();
                }

                for (int j = 0; j < 4; j++) {
                    anzahlhandkarten[j] = ((Integer) dat.v.elementAt(c++))
                            .intValue();
                }

                for (int j = 0; j < 4; j++) {
                    anzahlauskarten[j] = ((Integer) dat.v.elementAt(c++))
                            .intValue();
                }

                for (int j = 0; j < 4; j++) {
                    saebel[j] = ((Integer) dat.v.elementAt(c++)).intValue();
                } // saebel

                for (int j = 0; j < 4; j++) {
                    ausgestiegen[j] = ((Boolean) dat.v.elementAt(c++))
                            .booleanValue();
                } // ausgestiegen

                for (int j = 0; j < 4; j++) {
                    ok[j] = ((Boolean) dat.v.elementAt(c++)).booleanValue();
                } // ok

                for (int j = 0; j < 5; j++) {
                    rohstoffKarte[j] = ((Integer) dat.v.elementAt(c++))
                            .intValue();
                }

                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 5; j++) {
                        rohstoffe[i][j] = ((Integer) dat.v.elementAt(c++))
                                .intValue();
                    }
                }

                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 2; j++) {
                        was[i][j] = ((Integer) dat.v.elementAt(c++)).intValue();
                    }
                }

                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 2; j++) {
                        wieviel[i][j] = ((Integer) dat.v.elementAt(c++))
                                .intValue();
                    }
                }

                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 2; j++) {
                        verkauft[i][j] = ((Integer) dat.v.elementAt(c++))
                                .intValue();
                    }
                }

                for (int j = 0; j < 5; j++) {
                    aktionsKarten[j] = ((Integer) dat.v.elementAt(c++))
                            .intValue();
                }

                // Reopens the editor at its default spot and allows one new submission. The
                // selection itself is left untouched here.
                selX = 100;
                selY = 100;
                seliX = 0;
                seliY = 0;
                gesetzt = false;
                closed = false;
                break;
            // Carries no payload. It re-derives iAmPlaying from the stored currentPlayer and
            // resets editor and selection just as 3901 does.
            case 3903: // update gerade
                        // verkaufte...

                selX = 100;
                selY = 100;
                seliX = 0;
                seliY = 0;
                gesetzt = false;
                closed = false;

                if (currentPlayer == iAmId && iAmId != -1) {
                    iAmPlaying = true;
                } else {
                    iAmPlaying = false;
                }

                for (int j = 0; j < 8; j++) {
                    selected[j] = 0;
                }

                anzselected = 0;
                if (phase > 3)
                    bestaetigt = false;
                if (phase == 0)
                    bestaetigt = false;
                break;
        }
        repaint();
    }

    /**
     * Sends message type 3900 with act first. In phases 3 to 9 val is ignored: phase 4 adds five
     * entries of selected minus 1 (-1 unsold, 0 first place, 1 second place), phase 6 adds the
     * three weg indices, and phases 3 and 5 add nothing. Phase 10 and phases below 3 add val.
     */
    synchronized public void sendAction(int act, int val) {
        Data dat = master.makeData(3900);
        dat.v.addElement(new Integer(act));

        if (phase >= 3 && phase != 10) {
            // Example for phase 4: selected {1,0,2,0,0} is sent as {0,-1,1,-1,-1}.
            if (phase == 4) {
                // sende selected
                for (int i = 0; i < 5; i++)
                    dat.v.addElement(new Integer(selected[i] - 1));
            } else if (phase == 6) {
                // sende weg
                for (int i = 0; i < 3; i++) {
                    dat.v.addElement(new Integer(weg[i]));
                    System.out.println("weg[" + i + "]= " + weg[i]);
                }
            }
        } else {
            dat.v.addElement(new Integer(val));
        }
        master.sendDataObject(dat);
    }

    /**
     * master.to gets the event first. Otherwise the editor follows the pointer, keeping the offset
     * stored at the last press.
     */
    public boolean mouseDrag(Event ev, int x, int y) {
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }
        // Maps screen coordinates to board coordinates before they are compared with the drawing
        // positions.
        x = master.convert(x);
        y = master.convert(y);

        selX = x + seliX;
        selY = y + seliY;

        repaint();
        return false;
    }

    /**
     * Runs one branch per active editor or phase and sends a move as soon as the editor is closed.
     * A click that no branch handled may still hit the leave area.
     */
    public boolean mouseDown(Event ev, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);

        // Cleared by every handled click, so the leave area at the end only reacts to clicks
        // nothing else used.
        boolean checkforleave = true;

        // Only the current player gets here, although paint draws these boxes for the captain. Box
        // i covers x 300+23i to 320+23i; a click at x 350 lands in box 2 (346 to 366).
        if (phase == 0 && iAmPlaying) { // ***********************
                                // Rohstoffauswahl
            for (int i = 0; i < 4; i++) {
                if (x > (wuXorg[0] + i * 23) && x < (wuXorg[0] + 20 + i * 23)
                        && y > wuYorg[0] && y < (wuYorg[0] + 20)) {
                    val = i;
                    checkforleave = false;
                    repaint();
                } // val temporaer setzen
            }
            // Ok-Feld
            if (x > (wuXorg[0] + 92) && x < (wuXorg[0] + 20 + 92)
                    && y > wuYorg[0] && y < (wuYorg[0] + 20) && val > -1
                    && !gesetzt) {
                // Sends the chosen number once; gesetzt blocks a second Ok until getData clears
                // it.
                sendAction(0, val);
                checkforleave = false;
                gesetzt = true;
            }
        } // ***********************//
        // Selector values 1 to 4 come from phases 1, 2, 4 and 10 (10 maps to 1). The offset is
        // stored on every press so a drag that starts anywhere in the editor moves it.
        if (selector > 0 && selector < 5) { // ********************
                                        // Auswahleditor
            seliX = selX - x;
            seliY = selY - y;
            int sx = x - (selX + 5);
            int sy = y - (selY + 5);
            // OK button at selX+350 to 400, selY+135 to 155. Phase 2 always accepts, phase 4 needs
            // at least one choice, and phases 1 and 10 need exactly one.
            if (x >= (selX + 400 - 50) && x <= (selX + 400)
                    && y >= (selY + 135) && y <= (selY + 155)) {
                if ((phase != 1 && phase != 10 && (anzselected > 0 || phase == 2))
                        || (anzselected == 1)) {
                    closed = true;
                    checkforleave = false;
                    selX = 100;
                    selY = 100;
                    seliX = 0;
                    seliY = 0;
                }
            }
            // Pass is only possible in phase 1 with nothing chosen; the send branch then finds no
            // selection and sends -1.
            if (x >= (selX + 10) && x <= (selX + 80) && y >= (selY + 135)
                    && y <= (selY + 155) && phase == 1 && anzselected == 0) { // passe
                closed = true;
                checkforleave = false;
                selX = 100;
                selY = 100;
                seliX = 0;
                seliY = 0;
            }
            // Five cards, each 78 wide on an 80 pixel pitch between selY+5 and selY+129. Once
            // closed, the editor ignores clicks.
            for (int i = 0; i < 5; i++) {
                if (x > selX + 5 + 80 * i && x < selX + 5 + 80 * i + 78
                        && y > selY + 5 && y < selY + 129 && !closed) {
                    // auswaehlen...
                    if (selected[i] == 0) {
                        // Phases 1 and 10 allow a single choice, so the old one is cleared first.
                        // A click on an empty slot therefore only clears.
                        if (phase == 1 || phase == 10) {
                            for (int j = 0; j < 5; j++)
                                selected[j] = 0;
                            anzselected = 0;
                        } // soll nur 1 selektiert werden...
                        // Phase 2 allows several choices, but only of cards holding 5.
                        if (phase == 2) {
                            if (rohstoffKarte[i] == 5) {
                                anzselected++;
                                selected[i] = 1;
                            }
                        }
                        else if ((phase == 1 && rohstoffKarte[i] > -1)
                                || (phase == 10 && aktionsKarten[i] > -1)
                                || (phase == 4 && rohstoffe[iAmId][i] > -1 && rohstoffe[iAmId][i] < 5)) {
                            selected[i] = 1;
                            anzselected++;
                        }
                    } else if (selected[i] == 1) {
                        // verkaufsort setzen/loeschen oder nur deselect
                        if (phase == 4)
                            selected[i] = 2;
                        else {
                            selected[i] = 0;
                            anzselected--;
                        }
                    } else if (phase == 4 && selected[i] == 2) {
                        selected[i] = 0;
                        anzselected--;
                    }
                    checkforleave = false;
                }
            }
            repaint();
        } // ***********************
        // Two rows of four cells, slot index i+k*4: hand cards 0 to 3 on top, then hand card 4 and
        // loading cards 5 to 7 below. OK at selX+270 to 320, selY+275 to 295 needs exactly three
        // choices.
        if (selector == 6) { // ***********************
            seliX = selX - x;
            seliY = selY - y;
            int sx = x - (selX + 5);
            int sy = y - (selY + 5);
            if (x >= (selX + 320 - 50) && x <= (selX + 320)
                    && y >= (selY + 275) && y <= (selY + 295)) {
                if (anzselected == 3) {
                    closed = true;
                    checkforleave = false;
                    selX = 100;
                    selY = 100;
                    seliX = 0;
                    seliY = 0;
                }
            }
            // Cells with an index below the hand count are crossed out and skipped. Choices toggle
            // without a limit; only the OK check enforces three.
            for (int k = 0; k < 2; k++) {
                for (int i = 0; i < 4; i++) {
                    if (x > selX + 5 + 80 * (i) && x < selX + 5 + 80 * (i) + 78
                            && y > selY + 5 + k * 140
                            && y < selY + 129 + k * 140 && !closed
                            && (i + k * 4) >= anzahlhandkarten[iAmId]) {
                        // auswaehlen...
                        if (selected[i + k * 4] == 0) {
                            anzselected++;
                            selected[i + k * 4] = 1;
                        } else if (selected[i + k * 4] == 1) {
                            anzselected--;
                            selected[i + k * 4] = 0;
                        }
                        checkforleave = false;
                    }
                }
            }
            repaint();
        } // ************************
        // Any seated player, not only the current one, confirms the phase 3 or 5 result with the
        // OK at (328 to 378, 300 to 320). Only act is sent, since sendAction adds nothing for
        // these phases.
        if ((phase == 3 || phase == 5) && iAmId > -1 && !bestaetigt) { //  ***********************
            if (x > (328) && x < (378) && y > (300) && y < (320)) {
                sendAction(phase, 0);
                bestaetigt = true;
                checkforleave = false;
                repaint();
            }
        } // ************************
        // Sends the last chosen slot index, or -1 after a pass. Selections are cleared only after
        // the send.
        if ((phase == 1 || phase == 10) && iAmPlaying && closed && !gesetzt) { // ***********************
            int c = -1;
            for (int i = 0; i < 5; i++) {
                if (selected[i] == 1) {
                    c = i;
                }
            }
            sendAction(phase, c);
            for (int i = 0; i < 5; i++) {
                selected[i] = 0;
            }
            anzselected = 0;
            checkforleave = false;
            gesetzt = true;

        } // *************************
        // Sends how many cards holding 5 were chosen; 0 is allowed because OK always closes in
        // phase 2.
        if (phase == 2 && iAmPlaying && closed && !gesetzt) {
            int c = 0;
            for (int i = 0; i < 5; i++) {
                if (selected[i] == 1) {
                    c++;
                }
            }
            sendAction(phase, c);
            for (int i = 0; i < 5; i++) {
                selected[i] = 0;
            }
            anzselected = 0;
            checkforleave = false;
            gesetzt = true;
        }
        // The 0 is not sent. sendAction reads the phase-4 choices from selected itself, so
        // clearing has to come after the call.
        if (phase == 4 && iAmPlaying && closed && !gesetzt) {
            sendAction(phase, 0);
            for (int i = 0; i < 5; i++) {
                selected[i] = 0;
            }
            anzselected = 0;
            checkforleave = false;
            gesetzt = true;
        }
        if (phase == 6 && iAmPlaying && closed && !gesetzt) {
            // sende die abgelegten Karten an master
            int c = 0;
            // Collects the chosen slots in ascending order. Since OK needs exactly three, weg is
            // filled completely; for example choices 1, 5 and 6 give {1,5,6}.
            for (int i = 0; i < 8; i++) {
                if (selected[i] == 1 && c < 3) {
                    weg[c++] = i;
                }
            }

            sendAction(phase, 0);
            for (int i = 0; i < 8; i++) {
                selected[i] = 0;
            }
            anzselected = 0;
            gesetzt = true;
            checkforleave = false;
        } // *****************
        if (checkforleave) {
            // Same box where paint draws master.baseImage[0], at 367,102.
            if (x > 367 && x < 397 && y < 132 && y > 102) {
                master.sendLeave();
            }
        }
        return false;
    }

    /**
     * Draws into master's offscreen graphics in this order: background, islands, status text,
     * player boxes, then the editor or result box on top, and finally hands g to master.drawRest.
     */
    public void paint(Graphics g) {
        // *** Localmaps & -offsets ****************************

        backG = master.getOffScreenGraphics();

        // selector is recomputed on every paint: phases 1, 2, 4 and 6 map to themselves and 10
        // maps to 1, but only for the current player; anything else gives 0.
        selector = 0; // 0 - nothing, sonst Auswahleditor der Phase
        // (phase 10 -> 1), 6 - new hand
        if ((phase == 1 || phase == 2 || phase == 4 || phase == 6)
                && iAmPlaying) {
            selector = phase;
        }
        if ((phase == 10) && iAmPlaying) {
            selector = 1;
        }

        // ** Fonts **************

        FontMetrics fm = backG.getFontMetrics(defaultFont);
        backG.getFontMetrics(bigFont);

        // ** zeichne Insel **************

        backG.drawImage(meuterImg[0], 0, 0, this);
        backG.drawImage(master.baseImage[0], 367, 102, this);

        for (int i = 0; i < 12; i++) {
            backG.setColor(Color.black);
            // Island pictures sit at index 7+type. The name is drawn twice: black shifted one
            // pixel, then yellow, giving a shadow. It is centred on the slot by subtracting half
            // its measured width.
            backG.drawImage(meuterImg[spielfeld[i] + 7], 120 + plX[i],
                    11 + plY[i], 87, 87, this);
            if (!aktiv[i]) {
                backG.drawImage(meuterImg[19], 117 + plX[i], 8 + plY[i], 93,
                        93, this);
            } else {
                backG.drawImage(meuterImg[37], 117 + plX[i], 8 + plY[i], 93,
                        93, this);
            }
            backG.setFont(defaultFont);
            backG.drawString(inselName[spielfeld[i]], 118 + plX[i] + 47
                    - (fm.stringWidth(inselName[spielfeld[i]])) / 2, plY[i]
                    + 100);
            backG.setColor(Color.yellow);
            backG.drawString(inselName[spielfeld[i]], 117 + plX[i] + 47
                    - (fm.stringWidth(inselName[spielfeld[i]])) / 2, plY[i]
                    + 99);

            if (rohstoffArt[spielfeld[i]] < 5) {
                backG.drawImage(meuterImg[29 + rohstoffArt[spielfeld[i]]],
                        134 + plX[i], 9 + plY[i], 12, 12, this);
            } else {
                backG.drawImage(meuterImg[31 + rohstoffArt[spielfeld[i]]],
                        134 + plX[i], 9 + plY[i], 12, 12, this);
            }

            backG.setFont(smallFont);
            // Three sale values in small type at x +150, +162 and +174, then the fight value in
            // large type.
            backG.drawString((verkaufWert[spielfeld[i]][0]) + "", 150 + plX[i],
                    plY[i] + 20);
            backG.drawString((verkaufWert[spielfeld[i]][1]) + "", 162 + plX[i],
                    plY[i] + 20);
            backG.drawString((verkaufWert[spielfeld[i]][2]) + "", 174 + plX[i],
                    plY[i] + 20);
            backG.setFont(bigFont);
            backG.drawString(kampfWert[spielfeld[i]] + "", 184 + plX[i],
                    plY[i] + 21);

            if (schiff == i) {
                // The clip is narrowed to the 40x40 ship area, and backG is then fetched again so
                // this clip is not used for the rest of the frame.
                backG.clipRect(144 + plX[i], plY[i] + 34, 40, 40);
                backG.drawImage(meuterImg[26], 144 + plX[i], plY[i] + 34, this);
                backG = master.getOffScreenGraphics();
            }
            if (phase > 0 && kapraus == true && fahrtziel[0] == i) {
                backG.drawImage(meuterImg[27], 130 + plX[i], plY[i] + 73, 67,
                        21, this);
            }
            // When both flags point at the same slot, the mutineer flag moves up 21 pixels to y+52
            // so it sits above the captain flag rather than on it.
            if (phase > 1 && phase != 10 && meuterei == true && fahrtziel[1] == i) {
                if (fahrtziel[1] == fahrtziel[0]) {
                    backG.drawImage(meuterImg[28], 130 + plX[i], plY[i] + 52,
                            67, 21, this);
                } else {
                    backG.drawImage(meuterImg[28], 130 + plX[i], plY[i] + 73,
                            67, 21, this);
                }
            }
        }

        // ** Play Info ***********************

        backG.setColor(Color.white);
        backG.setFont(defaultFont);
        // The round is shown counting from 1. In phases 3 and 5 the evaluation text replaces the
        // current player's name. A currentPlayer at or past the player count shows the previous
        // seat.
        if (currentPlayer != -1 && phase != -1) {
            backG.drawString(localStrings[1] + ": " + (round + 1), 213, 122); // Rundentitel
            if (phase != 3 && phase != 5) {
                if (currentPlayer < anzMitSpieler) {
                    drawClippedString(backG, spielerName[currentPlayer], 213,
                            134, 188, 12); // wer ist dran
                } else {
                    drawClippedString(backG, spielerName[currentPlayer - 1],
                            213, 134, 188, 12); // Spieler aktion vorbei
                }
            } else {
                backG.drawString(localStrings[2], 213, 134); // Auswertung
            }
        } else {
            backG.drawString(localStrings[0], 213, 110); // init...
        }
        if (phase > -1 && phase < 10) {
            backG.drawString(rundenDesc[phase], 213, 146); // beschreibung
                                                            // Aktion
        }
        // Phase 10 has no entry of its own in rundenDesc; it reuses the phase-1 text one line
        // lower.
        if (phase == 10) {
            backG.drawString(rundenDesc[1], 213, 158); // beschreibung Aktion
        }

        if ((phase > 0 && phase < 6) || phase == 10) {
            backG.drawString(localStrings[3] + ": " + (maat) + " +1", 213, 170); // kraft
                                                                                    // maat
        }
        backG.drawString(localStrings[4] + ": " + nachsize, 213, 182); // karten

        if (ablagetop > -1) {
            backG.drawImage(meuterImg[29 + ablagetop], 335, 168, 17, 18, this);
        }

        // *** PICK A CARD *****
        if (phase == 0 && iAmId > -1 && iAmId == kapitaen) { // *****
            backG.drawString(localStrings[5] + ":", wuXorg[0], wuYorg[0] - 3);
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 4; j++) {
                    wuX[j] = wuXorg[j] + i * 23;
                }

                backG.setColor(Color.black);
                backG.fillPolygon(wuX, wuY, 4);
                backG.setColor(Color.white);
                backG.drawPolygon(wuX, wuY, 4);

                if (val == i) {
                    backG.setColor(Color.red);
                }

                if (i < 4) {
                    backG.drawString(i + "", wuX[0] + 7, wuY[0] + 15);
                } else {
                    backG.drawString("Ok", wuX[0] + 3, wuY[0] + 15);
                }
                backG.setColor(Color.white);
            }
        } // ****** // ****************

        // *** Spieler *******************************
        for (int i = 0; i < anzMitSpieler; i++) { // *************
            backG.setFont(defaultFont);
            if (spielerName[i].length() > 1) {
                backG.setColor(Color.black);
                // Shadowed name with a "* " prefix for the player whose turn it is, followed by
                // that player's points.
                drawClippedString(backG, (((currentPlayer == i) ? "* " : "") + spielerName[i]), spX[i] + 4, spY[i] + 11, 90,
                        12);
                drawClippedString(backG, points[i] + "", spX[i] + 97, spY[i] + 11, 20, 12);
                if ((phase == 1 || phase == 10) && ausgestiegen[i]) {
                    backG.drawString(localStrings[6], spX[i] + 4, spY[i] + 23);
                }
                backG.setColor(col[i]);
                drawClippedString(backG, (((currentPlayer == i) ? "* " : "") + spielerName[i]), spX[i] + 3, spY[i] + 10, 90,
                        12);
                drawClippedString(backG, points[i] + "", spX[i] + 96, spY[i] + 10, 20, 12);
                if ((phase == 1 || phase == 10) && ausgestiegen[i]) {
                    backG.drawString(localStrings[6], spX[i] + 4, spY[i] + 22);
                }
            }

            // The captain card wins over the other cases. Dropped-out players in phases 1 and 10
            // show the back; in later phases each player shows image 1+aktion, so aktion 0 also
            // shows the back.
            if (kapitaen == i) {
                backG.drawImage(meuterImg[35], spX[i], spY[i] + 23, 53, 83,
                        this);
            } else if ((phase == 1 || phase == 10) && ausgestiegen[i]) {
                backG.drawImage(meuterImg[1], spX[i], spY[i] + 23, 53, 83, this);
            } else if (phase > 1 && phase != 10) {
                backG.drawImage(meuterImg[1 + aktion[i]], spX[i], spY[i] + 23,
                        53, 83, this);
            }
            // boxen;
            for (int v = 0; v < 5; v++) {
                if (rohstoffe[i][v] > -1) {
                    backG.drawImage(meuterImg[20 + rohstoffe[i][v]], spX[i] + v
                            * 13, spY[i] + 109, 53, 83, this);
                }
            }

            // This player's hand is shown in phases below 4 and in phase 10. vc packs the cards
            // left to right, skipping empty slots.
            if ((iAmId == i) && (phase < 4 || phase == 10)) {
                int vc = 0;
                backG.setColor(col[i]);
                backG.drawPolygon(handX, handY, 4);
                for (int v = 0; v < 5; v++) {
                    if (rohstoffKarte[v] > -1) {
                        backG.drawImage(meuterImg[20 + rohstoffKarte[v]],
                                handX[0] + 2 + (vc++) * 30, handY[0] + 2, 60,
                                93, this);
                    }
                }
            }

            // Phase 4 shows both sale places with one icon for each unit the player offers: yellow
            // for place 1, red for place 2, matching the editor's highlight colours.
            if (phase == 4) {
                backG.setColor(Color.black);
                backG.drawString(inselName[verkaufsOrt[0]] + " :", spX[i] + 54, spY[i] + 53);
                if (verkaufsOrt[1] > -1) {
                    backG.drawString(inselName[verkaufsOrt[1]] + " :", spX[i] + 54, spY[i] + 76);
                }
                backG.setColor(Color.yellow);
                backG.drawString(inselName[verkaufsOrt[0]] + " :", spX[i] + 53, spY[i] + 52);
                for (int v = 0; v < wieviel[i][0]; v++) {
                    backG.drawImage(meuterImg[29 + (was[i][0])], spX[i] + 53
                            + v * 13, spY[i] + 54, 12, 12, this); // ort
                                                                                    // 1
                }
                backG.setColor(Color.red);
                if (verkaufsOrt[1] > -1) {
                    backG.drawString(inselName[verkaufsOrt[1]] + " :", spX[i] + 53, spY[i] + 75);
                }
                for (int v = 0; v < wieviel[i][1]; v++) {
                    backG.drawImage(meuterImg[29 + (was[i][1])], spX[i] + 53
                            + v * 13, spY[i] + 77, 12, 12, this); // ort
                                                                                    // 2
                }
                backG.setColor(col[i]);
            }

            backG.drawImage(meuterImg[34], spX[i] + 53, spY[i] + 27, 12, 12,
                    this);
            if (phase > 0) // saebel
            {
                backG.setColor(Color.black);
                backG.drawString(saebel[i] + "", spX[i] + 74, spY[i] + 36);
                backG.setColor(col[i]);
                backG.drawString(saebel[i] + "", spX[i] + 73, spY[i] + 35);
            }

        } // **********************

        // *** draw Editor *******************************
        int w = -1;
        if (selector < 5 && selector > 0) { // ************************
                                    // Auswahleditor
            if (!closed) {

                backG.setColor(Color.black);
                backG.fillRect(selX, selY, 410, 160);

                // Phase 10 draws action cards at offset 1, where -1 becomes 0 (the back). Other
                // phases draw goods at offset 20, where empty becomes -19 so that 20-19 = 1 also
                // shows the back. Phase 4 treats kind 5 as empty too.
                for (int i = 0; i < 5; i++) {
                    w = -1;
                    int off = 20; // Bildindex-Offset
                    if (phase == 10) {
                        w = aktionsKarten[i];
                        if (w == -1)
                            w = 0;
                        off = 1;
                    } else if (phase == 4) {
                        w = rohstoffe[iAmId][i];
                        if (w == -1 || w == 5)
                            w = -19;
                    } else {
                        w = rohstoffKarte[i];
                        if (w == -1)
                            w = -19;
                    }
                    backG.drawImage(meuterImg[off + w], selX + 5 + 80 * (i),
                            selY + 5, this);

                    if (phase == 4) {
                        if (selected[i] == 1) {
                            backG.setColor(Color.yellow);
                        }
                        if (selected[i] == 2) {
                            backG.setColor(Color.red);
                        }
                    } else if (selected[i] == 1) {
                        backG.setColor(Color.white);
                    }

                    if (selected[i] > 0) {
                        backG.drawRect(selX + 5 + 80 * (i), selY + 5, 79, 125);
                    }

                }
                backG.setColor(Color.white);

                // OK button outline. drX is reused below, so the text after it is placed relative
                // to whichever button was drawn last.
                drX[0] = drX[3] = selX + 350;
                drX[1] = drX[2] = selX + 400;
                drY[0] = drY[1] = selY + 135;
                drY[2] = drY[3] = selY + 155;
                backG.drawPolygon(drX, drY, 4);
                backG.drawString("  OK  ", drX[0] + 12, drY[0] + 14);
                // In phase 1 the pass button is drawn last, so drX[0] becomes selX+10 and
                // localStrings[8] lands at selX+110.
                if (phase == 1) {
                    drX[0] = drX[3] = selX + 10;
                    drX[1] = drX[2] = selX + 80;
                    drY[0] = drY[1] = selY + 135;
                    drY[2] = drY[3] = selY + 155;
                    backG.drawPolygon(drX, drY, 4);
                    backG.drawString(localStrings[7], drX[0] + 4, drY[0] + 14);
                }
                // Here drX[0] is still selX+350, so the two place names land at selX+50 and
                // selX+150.
                if (phase == 4) {
                    backG.setColor(Color.yellow);
                    if (verkaufsOrt[0] > -1) {
                        backG.drawString(inselName[verkaufsOrt[0]], drX[0] - 300, drY[0] + 13);                       
                    }
                    backG.setColor(Color.red);
                    if (verkaufsOrt[1] > -1) {
                        backG.drawString(inselName[verkaufsOrt[1]], drX[0] - 200, drY[0] + 13);
                    }
                }
                if (phase == 1) {
                    backG.drawString(localStrings[8], drX[0] + 100, drY[0] + 13);
                }
                if (phase == 2) {
                    backG.drawString(localStrings[9], drX[0] - 300, drY[0] + 13);
                }
                if (phase == 10) {
                    backG.drawString(localStrings[10], drX[0] - 300, drY[0] + 13);
                }
            }
        } // ************************
          // *** draw Editor *******************************
        if (selector == 6) { //  ************************
            if (!closed) {

                backG.setColor(Color.black);
                backG.fillRect(selX, selY, 330, 300);

                // Top row: hand cards 0 to 3. Cards below the hand count get two diagonals, drawn
                // as two polylines with swapped x ends, forming a cross.
                for (int i = 0; i < 4; i++) {
                    w = rohstoffKarte[i];
                    if (w == -1)
                        w = -19;
                    backG.drawImage(meuterImg[20 + w], selX + 5 + 80 * (i), selY + 5, this);
                    backG.setColor(Color.white);
                    if (i < anzahlhandkarten[iAmId]) {
                        int[] xPoints = { selX + 5 + 80 * (i), selX + 5 + 80 * (i + 1) };
                        int[] yPoints = { selY + 5, selY + 129 };
                        backG.drawPolyline(xPoints, yPoints, 2);
                        xPoints[0] = selX + 5 + 80 * (i + 1);
                        xPoints[1] = selX + 5 + 80 * (i);
                        backG.drawPolyline(xPoints, yPoints, 2);
                    }

                    if (selected[i] == 1) {
                        backG.drawRect(selX + 5 + 80 * (i), selY + 5, 79, 125);
                    }
                }
                // Bottom row: hand card 4 on the left, then the three loading cards, which use
                // selection slots 5 to 7.
                w = rohstoffKarte[4];
                if (w == -1)
                    w = -19;
                backG.drawImage(meuterImg[20 + w], selX + 5, selY + 140, this);
                backG.setColor(Color.white);
                if (4 < anzahlhandkarten[iAmId]) {
                    int[] xPoints = { selX + 5, selX + 5 + 80 };
                    int[] yPoints = { selY + 140, selY + 269 };
                    backG.drawPolyline(xPoints, yPoints, 2);
                    xPoints[0] = selX + 5 + 80;
                    xPoints[1] = selX + 5;
                    backG.drawPolyline(xPoints, yPoints, 2);
                }

                if (selected[4] == 1) {
                    backG.drawRect(selX + 5, selY + 140, 79, 125);
                }

                for (int i = 0; i < 3; i++) {
                    w = ladekarten[i];
                    if (w == -1)
                        w = -19;
                    backG.drawImage(meuterImg[20 + w], selX + 5 + 80 * (i + 1), selY + 140, this);
                    backG.setColor(Color.white);
                    if (selected[5 + i] == 1) {
                        backG.drawRect(selX + 5 + 80 * (i + 1), selY + 140, 79, 125);
                    }
                }

                drX[0] = drX[3] = selX + 270;
                drX[1] = drX[2] = selX + 320;
                drY[0] = drY[1] = selY + 275;
                drY[2] = drY[3] = selY + 295;
                backG.drawPolygon(drX, drY, 4);
                backG.drawString("  OK  ", drX[0] + 7, drY[0] + 13);
                backG.drawString(localStrings[11], selX + 3, drY[0] + 13);

            }
        } // ************************

        // ** draw results ************************************
        if ((phase == 3 || phase == 5) && !bestaetigt) { //  ***********************
            int m = -1, s = -1, me = -1;

            for (int i = 0; i < anzMitSpieler; i++) {
                if (aktion[i] == 1)
                    m = i;
                if (aktion[i] == 2)
                    me = i;
                if (aktion[i] == 3)
                    s = i;
            }

            backG.setColor(Color.black);
            backG.fillRect(209, 134, 288, 190);
            backG.setColor(Color.white);
            backG.drawRect(209, 134, 288, 190);
            backG.drawRect(209, 134, 288, 30);
            backG.setFont(defaultFont);

            // Text is clipped to the inside of the box; the old clip is restored after the OK
            // button.
            Shape orig_s = backG.getClip();
            backG.setClip(210, 135, 286, 188);

            if (phase == 5) {
                backG.drawString(localStrings[12], 211, 154); // Verkauf
            } else {
                backG.drawString(localStrings[13], 211, 154); // Auswertung
            }

            if (phase != 3) {
                // **** Verkaufen ****************************************************

                int a = 0;
                // a counts lines printed 13 pixels apart from y 184. A line measuring 188 pixels
                // or more is split after the island name and takes two rows. A player with aktion
                // 4 gets an extra prefix and always gets value column 0.
                for (int k = 0; k < 2; k++) {
                    for (int i = 0; i < anzMitSpieler; i++) {
                        if (verkauft[i][k] > -1) {
                            if (aktion[i] == 4) {
                                if ((fm.stringWidth(localStrings[29] + " " + spielerName[i] + " " + localStrings[30] + " " + inselName[verkaufsOrt[k]] + " " + wieviel[i][k] + " "
                                        + rString[was[i][k]] + " " + localStrings[31] + verkaufWert[verkaufsOrt[k]][0] + " " + localStrings[32])) < 188) {
                                    backG.drawString(localStrings[29] + " " + spielerName[i] + " " + localStrings[30] + " " + inselName[verkaufsOrt[k]] + " " + (wieviel[i][k])
                                            + " " + rString[was[i][k]] + " " + localStrings[31]
                                                    + (verkaufWert[verkaufsOrt[k]][0]) + " " + localStrings[32], 211, 184 + a * 13);
                                } else {
                                    backG.drawString(localStrings[29] + " " + spielerName[i] + " " + localStrings[30] + " " + inselName[verkaufsOrt[k]] + " ", 211, 184 + a * 13);
                                    a++;
                                    backG.drawString((wieviel[i][k]) + " " + rString[was[i][k]] + " " + localStrings[31]
                                            + (verkaufWert[verkaufsOrt[k]][0]) + " " + localStrings[32], 211, 184 + a * 13);
                                }
                            } else {
                                // Other players use the column in verkauft. Example: sale place 1
                                // with column 2 shows verkaufWert[1][2] = 2.
                                if ((fm.stringWidth((spielerName[i]) + " " + localStrings[30] + " " + inselName[verkaufsOrt[k]] + " " + (wieviel[i][k]) + " " + rString[was[i][k]] + " " + localStrings[31]
                                        + (verkaufWert[verkaufsOrt[k]][verkauft[i][k]]) + " " + localStrings[32])) < 188) {
                                    backG.drawString((spielerName[i]) + " " + localStrings[30] + " " + inselName[verkaufsOrt[k]] + " " + (wieviel[i][k]) + " " + rString[was[i][k]] + " "
                                            + localStrings[31] + (verkaufWert[verkaufsOrt[k]][verkauft[i][k]]) + " " + localStrings[32], 211, 184 + a * 13);
                                } else {
                                    backG.drawString((spielerName[i]) + " " + localStrings[30] + " " + inselName[verkaufsOrt[k]] + " ", 211, 184 + a * 13);
                                    a++;
                                    backG.drawString((wieviel[i][k]) + " " + rString[was[i][k]] + " " + localStrings[31]
                                            + (verkaufWert[verkaufsOrt[k]][verkauft[i][k]]) + " " + localStrings[32], 211, 184 + a * 13);
                                }
                            }
                            a++;
                        }
                    }
                }
            } // phase != 3
            else if (!meuterei) {
                // ** Kapitaen loyal **************************************************
                backG.drawString(localStrings[14], 211, 184);
                backG.drawString(localStrings[15] + " " + spielerName[kapitaen] + " " + localStrings[16], 211, 197);
                if (m == -1) {
                    backG.drawString(localStrings[15] + " " + spielerName[kapitaen] + " " + localStrings[17] + " ", 211, 210);
                    backG.drawString(kampfWert[spielfeld[fahrtziel[0]]] + " " + localStrings[18] + " " + inselName[spielfeld[fahrtziel[0]]] + ".",
                            211, 223);
                } else {
                    backG.drawString(localStrings[15] + " " + spielerName[kapitaen] + " " + localStrings[17] + " ", 211, 210);
                    backG.drawString((kampfWert[spielfeld[fahrtziel[0]]] - maat) + " " + localStrings[18] + " "
                            + inselName[spielfeld[fahrtziel[0]]] + ".", 211, 223);
                }
                if (m > -1) {
                    backG.drawString(localStrings[19] + " " + spielerName[m] + " " + localStrings[20] + " ", 211, 236);
                    backG.drawString((maat + 1) + " " + localStrings[21], 211, 249);
                }
            } // ******************************************************************
            else if (sieger == 0) {
                // ** Kapitaen meutererbgewehrt ***********************************************
                backG.drawString(localStrings[22] + " " + spielerName[me] + " " + localStrings[23], 211, 184);
                backG.drawString(localStrings[15] + " " + spielerName[kapitaen] + " " + localStrings[16], 211, 197);
                if (m == -1) {
                    backG.drawString(localStrings[15] + " " + spielerName[kapitaen] + " " + localStrings[17] + " ", 211, 210);
                    backG.drawString(kampfWert[spielfeld[fahrtziel[0]]] + " " + localStrings[18] + " " + inselName[spielfeld[fahrtziel[0]]] + ".",
                            211, 223);
                } else {
                    backG.drawString(localStrings[15] + " " + spielerName[kapitaen] + " " + localStrings[17] + " ", 211, 210);
                    backG.drawString((kampfWert[spielfeld[fahrtziel[0]]] - maat) + " " + localStrings[18] + " "
                            + inselName[spielfeld[fahrtziel[0]]] + ".", 211, 223);
                }
                if (m > -1) {
                    backG.drawString(localStrings[19] + " " + spielerName[m] + " " + localStrings[20] + " ", 211, 236);
                    backG.drawString((maat + 1) + " " + localStrings[21], 211, 249);
                }
            } // ***************************************************************
            else {
                // ** Kapitaen ermordet ***************************************************
                backG.drawString(localStrings[24], 211, 184);
                backG.drawString(localStrings[25] + ": " + spielerName[kapitaen], 211, 197);
                backG.drawString(spielerName[kapitaen] + ", " + localStrings[26] + " ", 211, 210);
                backG.drawString(kampfWert[spielfeld[fahrtziel[1]]] + " " + localStrings[18] + " " + inselName[spielfeld[fahrtziel[1]]] + ".",
                        211, 223);
                if (s > -1) {
                    backG.drawString(localStrings[27] + " " + spielerName[s] + " " + localStrings[20], 211, 236);
                    backG.drawString(localStrings[28], 211, 249);
                }
            } // ***************************************************************

            backG.setColor(Color.white);
            // The OK button is drawn only for seated players, the same condition mouseDown checks
            // before accepting it.
            if (iAmId > -1) {
                drX[0] = drX[3] = 328;
                drX[1] = drX[2] = 378;
                drY[1] = drY[0] = 300;
                drY[2] = drY[3] = 320;
                backG.drawPolygon(drX, drY, 4);
                backG.drawString("  OK  ", drX[0] + 7, drY[0] + 14);
                backG.setColor(Color.white);
            } // ******************************

            backG.setClip(orig_s);

        } // ************************

        // Everything above went to backG; the real Graphics is passed only to master here.
        master.drawRest(g);
    }
}
