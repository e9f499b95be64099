/*
 * Renders and drives a four-seat card game board inside a client panel, using a logical layout 610
 * units wide and 390 high. The server pushes state through getData, which unpacks packed integers
 * and a byte array into the fields below. paint draws those fields onto the master's off-screen
 * graphics, scaling each logical coordinate with co2. The mouse handlers map pixels back with oco,
 * change the selection arrays for hand cards, extra cards and buildings, and the send methods turn
 * those selections into type 700 messages. run counts down the church-blink and gold animations,
 * and images are rescaled lazily whenever the panel width changes.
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
import java.util.StringTokenizer;

/**
 * Every per-player array has four entries indexed by seat 0 to 3. wheel sets where a seat sits on
 * screen, and aufbau sets the order of its twelve building slots.
 */
public class SanJuanBoard extends LocalPanel implements ClientPanel, Runnable {

    /**
     * Unlike the other fonts this one is never scaled, and its 10-pixel size matches the 10-pixel
     * line height that calcBubbleText and paint assume for tooltip lines.
     */
    Font fontBubble = new Font("Helvetica", Font.PLAIN, 10);
    Font fontSmall, fontLarge, sumFont, namenFont;

    Graphics backG;

    /**
     * Mode 0 is the only mode this board reports as supported.
     */
    public boolean hasMode(int mode) {
        if (mode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps a logical coordinate to pixels for the current width, truncating. For example, at width
     * 1220, co2(298) = 298*1220/610 = 596.
     */
    public int co2(int i) {
        return (i * myWidth()) / 610;
    }

    /**
     * Indexed by seat. Used as the text colour of the current player's name and as the bar colour
     * marking who took an action.
     */
    Color[] bauerCol = {new Color(0xb17f92), new Color(0xf7986a), new Color(0xc7ce6b), new Color(0xf9dd5b)};

    /**
     * Fill and border colours for the stack-size number.
     */
    Color[] brownCol = {new Color(0xe4c7a3), new Color(0xa27b54)};

    /**
     * Building card images, indexed by the low five bits of a building code or by a card id. The
     * Org arrays keep the unscaled originals, so rescaling always starts from full quality.
     */
    Image[] hausImg = new Image[29], hausOrgImg = new Image[29];
    Image[] sanjuanImg, sanjuanOrgImg;
    /**
     * paint and drawCards use these by position: 0-4 open action tiles, 5-9 taken tiles, 10 trade
     * strip, 11 background, 12/13 divider idle/grabbed, 14-18 goods markers, 19-22 selection
     * markers, 23/24 flags, 25/26 okay button up/down, 27-30 current-player marker, 31 sixth tile.
     */
    String[] imageNames = {"a1.gif", "a2.gif", "a3.gif", "a4.gif", "a5.gif", "as1.gif", "as2.gif", "as3.gif", "as4.gif", "as5.gif", "haendler.jpg", "bg.jpg", "center.jpg", "center_d.jpg", "rs1.png", "rs2.png", "rs3.png", "rs4.png", "rs5.png", "ok.png", "nok.png", "build.png", "church.png", "flaggen.png", "flagge.png", "weiter.png", "weiter_p.png", "bm0.jpg", "bm1.jpg", "bm2.jpg", "bm3.jpg", "alea.gif",};

    /**
     * Reference width at which images keep their original size. The scale factor is myWidth/1220,
     * so at width 1220 the 610-unit layout spans two pixels per unit.
     */
    static final int orig = 1220;

    boolean iAmPlaying = false; //are we currently playing?

    int anzSpieler = 0; //Anzahl Spieler

    /**
     * Bit sp set means the church of seat sp blinks while animCount is odd.
     */
    int kirchBlink = 0; //should church blink? ( bitfeld for each player )

    /**
     * Per seat: bits 28 and up select how paint shows the find (3 = one card, 1 or 2 = four
     * cards), and the lower bits hold the card ids.
     */
    int[] goldFund = new int[4]; //player found some gold

    /**
     * Decremented every half second by run; paint uses its parity to toggle the church marker.
     */
    int animCount = 0; //countdown for blinking

    int iAmId = -1; //my user nr

    int currentPlayer = -1; //current active player

    int govener = -1; //player is governor

    int startspieler = -1; //round start player

    /**
     * Indexes phasenName, which is loaded with 7 entries, and selects the behaviour of the mouse
     * handlers and the send method for the okay button.
     */
    int status = -1; //game phase

    /**
     * Low 16 bits of the server value: how many markers the current player still has to place.
     * paint shows the remainder as icons.
     */
    int zusatzStatus = 0; //number of cards to choose

    /**
     * High 16 bits of the same server value. Bit 1 and bit 2 unlock extra selection modes in
     * mouseDown, and status 6 also compares it with 1.
     */
    int zusatzFeatures = 0; //additional gui features

    /**
     * Column of the trade strip shown in paint; 7 hides the strip.
     */
    int curHandel = 7; //what trade are shown?

    /**
     * Packs every seat's hand size, 8 bits per seat, read as (anzKarten >> sp*8) & 0xff.
     */
    int anzKarten = 0; //number of cards in players hand

    int stapelSize = 0; // size of the stack

    int unterKirche = 0;//number of colonists under church

    /**
     * Three bits per action tile, in order. 0xffff sets all five fields to 7, meaning no owner bar
     * is drawn.
     */
    int takenAktion = 0xffff; //which actions are already taken

    /**
     * Width the scaled images and fonts were built for. Starting at 0 forces a scale on the first
     * paint.
     */
    int oldSize = 0; // whas scaled here

    boolean scaling; //currently scaling

    // x position of the divider between hand cards and extra cards
    int mitte = 350;

    /**
     * Ticks every 500 ms until the inherited quit flag is set. It repaints only while an animation
     * is active, so an idle board costs no redraws.
     */
    public void run() {
        while (!quit) {
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
            // nb is true while any seat still has a gold display pending.
            boolean nb = false;
            for (int b = 0; b < 4; b++) {
                if (goldFund[b] != 0) {
                    nb = true;
                }
            }
            //countdown for blinking
            if (kirchBlink != 0 || nb) {
                // Once animCount drops below zero, both animations end together. A church start
                // value of 8 gives nine ticks, about 4.5 seconds.
                animCount--;
                if (animCount < 0) {
                    kirchBlink = 0;
                    for (int b = 0; b < 4; b++) {
                        goldFund[b] = 0;
                    }
                }
                // A repaint on each tick makes the church marker alternate with animCount's
                // parity.
                master.repaint();
            }
        }
    }

    /**
     * Reihenfolgen für die Bautypen
     */
    static final int[][] aufbau = {new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, new int[]{5, 4, 3, 2, 1, 0, 11, 10, 9, 8, 7, 6}, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, new int[]{6, 7, 8, 9, 10, 11, 0, 1, 2, 3, 4, 5},};

    /**
     * Maps a seat to a screen quadrant with column spw%2 and row spw/2, giving seats 0,1,2,3
     * top-left, top-right, bottom-right and bottom-left. aufbau[sp][i] gives building i's slot
     * (column slot%6, row slot/6), so each seat's building 0 sits at the outer corner of its
     * quadrant.
     */
    static final int[] wheel = {0, 1, 3, 2};

    String[] phasenName, aktionBeschreibung, beschreibung;

    String[] spielerName = new String[4]; //player names

    int spielerPunkte[] = new int[4];

    /**
     * Twelve building codes per seat, from unsigned bytes. 255 marks an empty slot, the low five
     * bits pick the card image, and bit 64 means a goods marker lies on it.
     */
    int[][] haeuser = new int[4][12]; //buildings

    /**
     * 1 when the player has selected their own building in this slot; cleared by deselectAll.
     */
    int[] hausSel = new int[12];

    /**
     * 1 when the goods marker on the player's own building in this slot is selected.
     */
    int[] rohSel = new int[12];

    int[] handKarten = new int[0]; //cards in hand

    int[] extraKarten = new int[0]; //other cards

    int[] offeneAktionen = new int[5]; //open actions
    /**
     * Selection codes per card: 0 none, 1 marked, 2 the card chosen to build (status 2), 3 the
     * special choice in status 6. The fixed size of 50 bounds the card positions that can be
     * marked.
     */
    int[] handKartenSel = new int[50]; //marked cards from hand
    int[] extraKartenSel = new int[50]; //marked cards from extra

    static String handKartenString, kapelleString;

    /**
     * Loads fonts sized for the current width, localized strings and all images, then returns the
     * sound-pack result as the init result.
     */
    protected boolean localInit() {
        double scale = (myWidth() / (double) orig);
        fontSmall = getFontLocal("smallFont", scale);
        fontLarge = getFontLocal("largeFont", scale);
        sumFont = getFontLocal("sumFont", scale);
        namenFont = getFontLocal("namenFont", scale);
        // Descriptions are indexed like the 29 building images, so mouseMove can show
        // beschreibung[cardId] directly.
        phasenName = getStringsLocal("p", 7);
        aktionBeschreibung = getStringsLocal("a", 5);
        beschreibung = getStringsLocal("b", 29);
        handKartenString = getStringLocal("hk");
        kapelleString = getStringLocal("kp");
        initPics();
        return getSoundPack(null, new String[]{});
    }

    /**
     * Registers every image under tracker id 5 and blocks until loading ends. Load errors are
     * swallowed, and the method always returns true.
     */
    protected boolean initPics() {
        MediaTracker mt = new MediaTracker(this);
        sanjuanOrgImg = new Image[imageNames.length];
        for (int a = 0; a < imageNames.length; a++) {
            sanjuanOrgImg[a] = getImageLocal(imageNames[a]);
            mt.addImage(sanjuanOrgImg[a], 5);
        }
        for (int a = 0; a < 29; a++) {
            hausOrgImg[a] = getImageLocal("b" + a + ".jpg");
            mt.addImage(hausOrgImg[a], 5);
        }
        try {
            mt.checkID(5, true);
            mt.waitForID(5);
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Rebuilds the scaled images and fonts from the originals only when the width changed since
     * the last run. Synchronized so two paints cannot rebuild at once.
     */
    public synchronized void scalePics() {
        if (oldSize == myWidth()) {
            return;
        }
        double scale = (myWidth() / (double) orig);
        sanjuanImg = new Image[sanjuanOrgImg.length];
        for (int a = 0; a < sanjuanOrgImg.length; a++) {
            sanjuanImg[a] = getScaledInstance(sanjuanOrgImg[a], scale);
        }
        for (int a = 0; a < hausOrgImg.length; a++) {
            // Building cards are scaled to a fixed 96x134 at the reference width, so at width 610
            // they are 48x67 pixels, just inside the 50x73 logical slot.
            hausImg[a] = getScaledInstance(hausOrgImg[a], myWidth() * 96 / orig, myWidth() * 134 / orig);
        }
        fontSmall = getFontLocal("smallFont", scale);
        fontLarge = getFontLocal("largeFont", scale);
        sumFont = getFontLocal("sumFont", scale);
        namenFont = getFontLocal("namenFont", scale);
        oldSize = myWidth();
        scaling = false;
    }

    /**
     * apply new board state
     * @param züge
     * @param setup
     */
    public void setBoard(byte[] züge, int[] setup) {
        // Reads züge as 48 building bytes (four seats of twelve), then a count byte followed by
        // that many hand cards, then a count byte followed by the extra cards. The order must
        // match the sender exactly, because c only advances.
        int c = 0;
        for (int a = 0; a < 4; a++) {
            for (int b = 0; b < 12; b++) {
                haeuser[a][b] = (züge[c++] & 0xff);
            }
        }
        // The array is replaced rather than refilled, so the selection arrays indexed by hand
        // position are not resized with it.
        handKarten = new int[züge[c++]];
        for (int a = 0; a < handKarten.length; a++) {
            handKarten[a] = züge[c++];
        }

        extraKarten = new int[züge[c++]];
        for (int a = 0; a < extraKarten.length; a++) {
            extraKarten[a] = züge[c++];
        }

        // Bits 0-4 of setup[0] tell which of the five action tiles are still open. For example,
        // 0b10101 leaves tiles 0, 2 and 4 open.
        for (int a = 0; a < 5; a++) {
            offeneAktionen[a] = (setup[0] >> a) & 1;
        }
        // Bits 16-18 select the trade strip column, where 7 means none.
        curHandel = (setup[0] >> 16) & 7;
        anzKarten = setup[1];
        unterKirche = setup[2];
    }

    /**
     * spielzug ausführen
     * @param typ
     * @param dat
     */
    public void getData(int typ, Data dat) {
        // 700 carries the board, 701 turn and phase info, 702 seat names, and 703 a gold find for
        // one seat.
        switch (typ) {
            case 700: //new board
                setBoard((byte[]) dat.v.elementAt(0), (int[]) dat.v.elementAt(1));
                // The same upper limit mouseDrag enforces when extra cards exist, so the divider
                // cannot cover the extra card area.
                if (extraKarten.length > 0 && mitte > 422) {
                    mitte = 422;
                }
                master.repaint();
                break;
            case 701: //game info
                int oldCP = currentPlayer;
                int oldGov = govener;
                int oldSt = startspieler;
                int oldSa = status;
                // tw packs the seat count in bits 0-2, the stack size in bits 3-10 and the
                // taken-action owners from bit 16. For example, 3 seats and 40 cards give 3 |
                // 40<<3 = 323 in the low bits.
                int tw = (Integer) dat.v.elementAt(0);
                anzSpieler = tw & 7;
                stapelSize = (tw >> 3) & 255;
                takenAktion = tw >> 16;
                iAmId = (Integer) dat.v.elementAt(1);
                currentPlayer = (Integer) dat.v.elementAt(2);
                govener = (Integer) dat.v.elementAt(3);
                startspieler = (Integer) dat.v.elementAt(4);
                // Only the seat whose turn it is may select. All other clients drop their
                // selections each time info arrives.
                if (iAmId > -1 && iAmId == currentPlayer) {
                    iAmPlaying = true;
                } else {
                    deselectAll();
                    iAmPlaying = false;
                }
                status = ((Integer) dat.v.elementAt(5));
                zusatzStatus = ((Integer) dat.v.elementAt(6));
                zusatzFeatures = zusatzStatus >> 16;
                zusatzStatus = zusatzStatus & 0xffff;
                // Any change of turn, governor, start seat or phase wipes the selections, so a
                // stale choice is never sent into a new step.
                if (oldCP != currentPlayer || oldGov != govener || oldSt != startspieler || oldSa != status) {
                    deselectAll();
                }
                // Phase 0 always starts clean. When one choice is pending, every own building with
                // code 21 starts preselected, and mouseDown later reports that via bit 65536.
                if (status == 0) {
                    for (int a = 0; a < handKartenSel.length; a++) {
                        handKartenSel[a] = 0;
                    }
                    for (int a = 0; a < extraKartenSel.length; a++) {
                        extraKartenSel[a] = 0;
                    }
                    deselectAll();
                    if (status == 0 && zusatzStatus == 1 && iAmPlaying) {
                        for (int a = 0; a < 12; a++) {
                            if (haeuser[iAmId][a] == 21) {
                                hausSel[a] = 1;
                            }
                        }
                    }
                }


                // A nonzero element 7 is a per-seat bit mask of churches to blink, run for 8
                // ticks.
                int bew = ((Integer) dat.v.elementAt(7));
                if (bew != 0) {
                    kirchBlink = bew;
                    animCount = 8;
                }
                master.repaint();
                break;

            case 702: //player names
                for (int a = 0; a < 4; a++) {
                    spielerName[a] = ((String) dat.v.elementAt(a));
                }
                break;
            case 703:
                // Stores the packed gold display for seat nr. animCount is reset to 10, which also
                // restarts any church blink still in progress.
                int nr = ((Integer) dat.v.elementAt(0)).intValue();
                goldFund[nr] = ((Integer) dat.v.elementAt(1)).intValue();
                animCount = 10;
                break;
        }
    }

    /**
     * Clears every selection array, including marks beyond the current card count.
     */
    public void deselectAll() {
        for (int a = 0; a < handKartenSel.length; a++) {
            handKartenSel[a] = 0;
        }
        for (int a = 0; a < extraKartenSel.length; a++) {
            extraKartenSel[a] = 0;
        }
        for (int a = 0; a < 12; a++) {
            hausSel[a] = 0;
            rohSel[a] = 0;
        }
    }

    /**
     * Returns the first hand position marked 2 (the build choice), or -1 if there is none.
     */
    public int isBauSelect() {
        for (int a = 0; a < handKarten.length; a++) {
            if (handKartenSel[a] == 2) {
                return a;
            }
        }
        return -1;
    }

    /**
     * Inverse of co2, mapping pixels to logical units. For example, at width 1220, oco(596) =
     * 596*610/1220 = 298.
     */
    public int oco(int i) {
        return (i * 610) / (myWidth());
    }

    /**
     * mitSel is where in the divider grip a drag began (-1 when not dragging). bubSel is the card
     * shown in the tooltip: -1 none, 256 a text tooltip already built.
     */
    int mitSel = -1;
    int bubSel = -1;

    public boolean mouseMove(Event e, int x, int y) {
        // The master.to handler gets the event first; if it consumes it, the board ignores the
        // move.
        if (master.to.mouseMove(x, y)) {
            repaint();
            return true;
        }
        x = oco(master.convert(x));
        y = oco(master.convert(y));

        int oBub = bubSel;
        bubSel = -1;
        // Hand cards span from x 4 to the divider at mitte, and extra cards from mitte+20 to 490,
        // both starting at y 302, with the same widths paint uses.
        int se = clickCards(x, y, 4, 302, mitte - 6, handKarten, handKartenSel);
        if (se > -1 && se < handKarten.length) {
            bubSel = handKarten[se];
        } else {
            se = clickCards(x, y, mitte + 20, 302, 490 - (mitte + 20), extraKarten, extraKartenSel);
            if (se > -1 && se < extraKarten.length) {
                bubSel = extraKarten[se];
            } else {

                bubSel = -1;
                for (int sp = 0; sp < 4; sp++) {
                    int spw = wheel[sp];
                    // Each quadrant is 304 by 145 units, and each building slot is 50 wide with
                    // rows 73 apart, matching paint.
                    int ox = ((spw % 2) * 304) + 3;
                    int oy = (spw / 2) * 145 + 3;
                    for (int i = 0; i < 12; i++) {
                        int iw = aufbau[sp][i];
                        int kx = ox + (iw % 6) * 50;
                        int ky = oy + (iw / 6) * 73;
                        if (x > kx && y > ky && x < (kx + 50) && y < ky + 75) {
                            if (haeuser[sp][i] != 255) {
                                // Masking with 63 drops the goods bit 64 and the top bit, leaving
                                // the description index.
                                bubSel = haeuser[sp][i] & 63;
                            }
                        }
                    }
                }
            }
        }
        // A 32-unit square per seat, arranged around the centre point (304,145) by the same wheel
        // layout, opens a seat info tooltip.
        for (int sp = 0; sp < 4; sp++) {
            int spw = wheel[sp];
            int ox = (spw % 2) * 32 + 304 - 32;
            int oy = (spw / 2) * 32 + 145 - 32;
            if (x > ox && x < ox + 32 && y > oy && y < oy + 32 && sp < anzSpieler) {
                String add = "";
                if (sp == iAmId) {
                    if (unterKirche > 0) {
                        add = "|" + kapelleString + " " + unterKirche;
                    }
                }
                // Lines are split on '|'. For your own seat, a chapel line is added when colonists
                // lie under the church, e.g. "Name|<hand label> 5|<chapel label> 2".
                calcBubbleText(spielerName[sp] + "|" + handKartenString + " " + ((anzKarten >> (sp * 8)) & 0xff) + add, x, y);
                bubSel = 256;
                master.repaint();
            }
        }
        // Action tiles form two rows of three, 30x45 each, from (520,300). The sixth tile has no
        // description.
        for (int a = 0; a < 6; a++) {
            int ax = (30 * (a % 3)) + 610 - 90;
            int ay = (45 * (a / 3)) + 390 - 90;
            if (x > ax && y > ay && x < ax + 30 && y < ay + 45) {
                if (a < 5) {
                    calcBubbleText(aktionBeschreibung[a], x, y);
                    bubSel = 256;
                    master.repaint();
                }
            }
        }
        // On a change of hovered card, either clear the bubble or build its text; 256 skips
        // rebuilding a text tooltip made above.
        if (oBub != bubSel) {
            if (bubSel == -1) {
                bubbleText[0] = "";
            } else {
                if (bubSel < 255) {
                    calcBubbleText(beschreibung[bubSel], x, y);
                }
            }
            master.repaint();
        }
        // Rebuilding on every move keeps the bubble next to the pointer while hovering one card.
        if (bubSel != -1 && bubSel < 255) {
            calcBubbleText(beschreibung[bubSel], x, y);
            master.repaint();
        }
        return true;
    }

    int weiterDown = 0;

    /**
     * The okay button acts on release only if the press also hit it (weiterDown). The current
     * status chooses which selection is sent.
     */
    public boolean mouseUp(Event e, int x, int y) {
        if (master.to.mouseUp(x, y)) {
            repaint();
            return true;
        }
        x = oco(master.convert(x));
        y = oco(master.convert(y));

        int oWe = weiterDown;
        if (weiterDown == 1) {
            // Uses the same okay-button area as mouseDown: x from 436 to 488 and y below 370.
            if (x > 436 && y > 370 && x < 488) {
                if (status == 1) {
                    sendDoRat();
                }
                if (status == 2) {
                    sendDoBuild();
                }
                if (status == 3) {
                    sendDoAufseher();
                }
                if (status == 4) {
                    sendDoHaendler();
                }
                if (status == 5) {
                    sendDoGoldgrube();
                }
                if (status == 6) {
                    sendDoRoundEnd();
                }
            }
        }
        weiterDown = 0;
        if (oWe != weiterDown) {
            master.repaint();
        }
        // Releasing the mouse always ends a divider drag.
        if (mitSel != -1) {
            mitSel = -1;
            master.repaint();
        }
        return false;
    }

    public boolean mouseDrag(Event e, int x, int y) {
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }
        x = oco(master.convert(x));
        y = oco(master.convert(y));
        if (mitSel > -1) {
            // Keeps the grip offset so the divider does not jump on drag. It is clamped to 56 on
            // the left and to 422 or 472 on the right, depending on whether extra cards exist.
            mitte = x - mitSel;
            if (mitte < 56) {
                mitte = 56;
            }
            if (extraKarten.length > 0 && mitte > 422) {
                mitte = 422;
            }
            if (extraKarten.length == 0 && mitte > 472) {
                mitte = 472;
            }
            master.repaint();
            return true;
        }
        return true;
    }

    public boolean mouseDown(Event e, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = oco(master.convert(x));
        y = oco(master.convert(y));
        // Clicking the bottom-right corner leaves the table, and the click is then still handled
        // below.
        if (x > 578 && y > 381) {
            master.sendLeave();
        }

        // A press on the 22-unit divider grip starts a drag, storing the offset within the grip.
        if (x > mitte && x < (mitte + 22) && y > 301 && y < 371) {
            mitSel = x - mitte;
        }
        if (x > 436 && y > 370 && x < 488) {
            weiterDown = 1;
        }

        // Everything below acts only when it is your turn, though the repaint still returns true
        // either way.
        if (iAmPlaying) {
            for (int a = 0; a < 6; a++) {
                int ax = (30 * (a % 3)) + 610 - 90;
                int ay = (45 * (a / 3)) + 390 - 90;
                if (x > ax && y > ay && x < ax + 30 && y < ay + 45) {
                    if (a < 5) {
                        // The action index is sent with bit 65536 added when any preselected
                        // building with code 21 is still selected.
                        int w = a;
                        for (int h = 0; h < 12; h++) {
                            if (haeuser[iAmId][h] == 21 && hausSel[h] == 1) {
                                w |= 65536;
                            }
                        }
                        sendAktionAuswahl(w);
                    }
                }
            }

            if (y > 300) {
                int sel;
                sel = clickCards(x, y, 4, 302, mitte - 6, handKarten, handKartenSel);
                if (sel < handKarten.length && sel > -1) {
                    // In the build phase, clicking the build card again cancels all selections.
                    // With no build card, the click makes it one (2); otherwise it toggles the
                    // card as payment (1).
                    if (status == 2) {
                        if (sel == isBauSelect()) {
                            handKartenSel[sel] = 0;
                            zusatzStatus = 0;
                            deselectAll();
                        } else if (isBauSelect() == -1) {
                            handKartenSel[sel] = 2;
                        } else {
                            if (handKartenSel[sel] == 0) {
                                handKartenSel[sel] = 1;
                            } else if (handKartenSel[sel] == 1) {
                                handKartenSel[sel] = 0;
                            }
                        }
                        // The server is told about every new build choice, so it can answer with
                        // updated info.
                        if (handKartenSel[sel] == 2) {
                            if (status == 2) {
                                sendDoBuildInfo();
                            }
                        }
                    } else if (status == 6 && zusatzFeatures == 1 && zusatzStatus == 0) {
                        boolean desel = false;
                        if (handKartenSel[sel] == 3) {
                            desel = true;
                        }
                        for (int a = 0; a < handKartenSel.length; a++) {
                            handKartenSel[a] = 0;
                        }
                        if (!desel) {
                            handKartenSel[sel] = 3;
                        }
                    } else {
                        // In status 6 a click marks an unmarked card. With feature 1, a marked
                        // card turns into the code-3 choice if none exists, or is cleared if one
                        // does; otherwise it is unmarked.
                        if (status == 6) {
                            if (handKartenSel[sel] == 0) {
                                handKartenSel[sel] = 1;
                            } else {
                                if (zusatzFeatures == 1) {
                                    boolean ch = false;
                                    for (int a = 0; a < handKarten.length; a++) {
                                        if (handKartenSel[a] == 3) {
                                            ch = true;
                                        }
                                    }
                                    if (handKartenSel[sel] >= 1 && ch) {
                                        handKartenSel[sel] = 0;
                                    }
                                    if (handKartenSel[sel] == 1 && !ch) {
                                        handKartenSel[sel] = 3;
                                    }
                                } else if (handKartenSel[sel] == 1) {
                                    handKartenSel[sel] = 0;
                                }
                            }
                        }
                    }
                    // Status 1 toggles the hand card between marked and unmarked; the branches
                    // above do nothing in this status.
                    if (status == 1) {
                        if (handKartenSel[sel] == 0) {
                            handKartenSel[sel] = 1;
                        } else if (handKartenSel[sel] == 1) {
                            handKartenSel[sel] = 0;
                        }
                    }
                }
                // Extra cards toggle only in status 1 and 5.
                sel = clickCards(x, y, mitte + 20, 302, 490 - (mitte + 20), extraKarten, extraKartenSel);
                if (sel < extraKarten.length && sel > -1) {
                    if (status == 1 || status == 5) {
                        extraKartenSel[sel] ^= 1;
                    }
                }
            }
            // Only your own quadrant responds, using the same slot geometry as mouseMove and
            // paint.
            if (iAmId > -1) {
                int sp = iAmId;
                int spw = wheel[sp];
                int ox = ((spw % 2) * 304) + 3;
                int oy = (spw / 2) * 145 + 3;
                for (int i = 0; i < 12; i++) {
                    int iw = aufbau[sp][i];
                    int kx = ox + (iw % 6) * 50;
                    int ky = oy + (iw / 6) * 73;
                    // The lower-right corner of a slot (from +20,+45) selects its goods marker;
                    // the rest of the card selects the building.
                    if (x > kx + 20 && y > ky + 45 && x < kx + 50 && y < ky + 73) {
                        if (status == 4 && haeuser[sp][i] != 255 && ((haeuser[sp][i] & 64) == 64)) {
                            rohSel[i] ^= 1;
                        }
                        // With feature bit 2 in the build phase, at most two goods markers may be
                        // selected; a selected one can always be cleared.
                        if (status == 2 && (zusatzFeatures & 2) == 2 && haeuser[sp][i] != 255 && ((haeuser[sp][i] & 64) == 64)) {
                            int f = 0;
                            for (int c = 0; c < rohSel.length; c++) {
                                if (rohSel[c] != 0) {
                                    f++;
                                }
                            }
                            if (f < 2 || rohSel[i] == 1) {
                                rohSel[i] ^= 1;
                            }
                        }
                    } else {
                        if (x > kx && y > ky && x < kx + 50 && y < ky + 73) {
                            if (status == 0 && haeuser[sp][i] == 21 && zusatzStatus == 1) {
                                hausSel[i] ^= 1;
                            }
                            // In status 3, only buildings with code below 5 can be selected.
                            if (status == 3 && haeuser[sp][i] < 5) {
                                hausSel[i] ^= 1;
                            }
                            // With feature bit 1, building selection works like a radio button: at
                            // most one slot, never an empty one. The server is then sent the new
                            // build info.
                            if (status == 2 && (zusatzFeatures & 1) == 1) {
                                int preSel = hausSel[i] ^ 1;
                                for (int c = 0; c < hausSel.length; c++) {
                                    hausSel[c] = 0;
                                }
                                if (haeuser[sp][i] != 255) {
                                    hausSel[i] = preSel;
                                }
                                sendDoBuildInfo();
                            }
                        }
                    }
                }
            }
            master.repaint();
            return true;
        }
        return true;
    }

    /**
     * Type 700 with the raw action value and an empty card array.
     */
    public synchronized void sendAktionAuswahl(int sel) {
        int[] none = new int[0];
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(sel));
        dat.v.addElement(none);
        master.sendDataObject(dat);
    }

    /**
     * Lists hand positions marked 1 as plain indices and code-3 cards with 256 added. 16777216 is
     * 1<<24, the command value shared by the other send methods.
     */
    public synchronized void sendDoRoundEnd() {
        int c = 0;
        for (int a = 0; a < handKarten.length; a++) {
            if (handKartenSel[a] >= 1) {
                c++;
            }
        }
        int[] a = new int[c];
        c = 0;
        for (int i = 0; i < handKarten.length; i++) {
            if (handKartenSel[i] == 1) {
                a[c++] = i;
            }
            if (handKartenSel[i] == 3) {
                a[c++] = i | 256;
            }
        }
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(16777216));
        dat.v.addElement(a);
        master.sendDataObject(dat);
    }

    /**
     * Hand positions go in as plain indices, and extra card positions with 65536 added so the
     * receiver can tell the two rows apart.
     */
    public synchronized void sendDoRat() {
        int c = 0;
        for (int a = 0; a < handKarten.length; a++) {
            if (handKartenSel[a] == 1) {
                c++;
            }
        }
        for (int a = 0; a < extraKarten.length; a++) {
            if (extraKartenSel[a] == 1) {
                c++;
            }
        }
        int[] a = new int[c];
        c = 0;
        for (int i = 0; i < handKarten.length; i++) {
            if (handKartenSel[i] == 1) {
                a[c++] = i;
            }
        }
        for (int i = 0; i < extraKarten.length; i++) {
            if (extraKartenSel[i] == 1) {
                a[c++] = i | 65536;
            }
        }
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(16777216));
        dat.v.addElement(a);
        master.sendDataObject(dat);
    }

    /**
     * Sends only the marked extra cards, each with 65536 added.
     */
    public synchronized void sendDoGoldgrube() {
        int c = 0;
        for (int i = 0; i < extraKarten.length; i++) {
            if (extraKartenSel[i] == 1) {
                c++;
            }
        }
        int[] a = new int[c];
        c = 0;
        for (int i = 0; i < extraKarten.length; i++) {
            if (extraKartenSel[i] == 1) {
                a[c++] = i | 65536;
            }
        }
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(16777216));
        dat.v.addElement(a);
        master.sendDataObject(dat);
    }

    /**
     * Layout: a[0] is the build card position (-1 if none), a[1] the selected building slot (15 if
     * none), then payment cards as plain indices and goods slots with 65536 added.
     */
    public synchronized void sendDoBuild() {
        int c = 0;
        for (int a = 0; a < handKarten.length; a++) {
            if (handKartenSel[a] == 1) {
                c++;
            }
        }
        for (int b = 0; b < 12; b++) {
            if (rohSel[b] == 1) {
                c++;
            }
        }
        int[] a = new int[c + 2];
        c = 2;
        a[0] = -1;
        for (int i = 0; i < handKarten.length; i++) {
            if (handKartenSel[i] == 1) {
                a[c++] = i;
            }
            if (handKartenSel[i] == 2) {
                a[0] = i;
            }
        }
        for (int i = 0; i < 12; i++) {
            if (rohSel[i] == 1) {
                a[c++] = i | 65536;
            }
        }
        a[1] = 15;
        for (int b = 0; b < 12; b++) {
            if (hausSel[b] == 1) {
                a[1] = b;
            }
        }
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(16777216));
        // Without a build card, an empty array is sent in place of the layout.
        if (a[0] == -1) {
            dat.v.addElement(new int[0]);
        } else {
            dat.v.addElement(a);
        }
        master.sendDataObject(dat);
    }

    /**
     * Same two leading fields as sendDoBuild but with command 3<<24 (50331648) and no payment.
     * a[0] stays 0 when no card is marked 2.
     */
    public synchronized void sendDoBuildInfo() {
        int[] a = new int[2];
        for (int b = 0; b < handKarten.length; b++) {
            if (handKartenSel[b] == 2) {
                a[0] = b;
            }
        }
        a[1] = 15;
        for (int b = 0; b < 12; b++) {
            if (hausSel[b] == 1) {
                a[1] = b;
            }
        }
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(50331648));
        dat.v.addElement(a);
        master.sendDataObject(dat);
    }

    /**
     * Sends the indices of the selected buildings.
     */
    public synchronized void sendDoAufseher() {
        int c = 0;
        for (int b = 0; b < 12; b++) {
            if (hausSel[b] == 1) {
                c++;
            }
        }
        int[] a = new int[c];
        c = 0;
        for (int i = 0; i < 12; i++) {
            if (hausSel[i] == 1) {
                a[c++] = i;
            }
        }
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(16777216));
        dat.v.addElement(a);
        master.sendDataObject(dat);
    }

    /**
     * Sends the selected goods slots as plain indices, with no 65536 flag.
     */
    public synchronized void sendDoHaendler() {
        int c = 0;
        for (int b = 0; b < 12; b++) {
            if (rohSel[b] == 1) {
                c++;
            }
        }
        int[] a = new int[c];
        c = 0;
        for (int i = 0; i < 12; i++) {
            if (rohSel[i] == 1) {
                a[c++] = i;
            }
        }
        Data dat = master.makeData(700);
        dat.v.addElement(new Integer(16777216));
        dat.v.addElement(a);
        master.sendDataObject(dat);
    }

    /**
     * Holds up to ten tooltip lines; an empty first line means no bubble is shown.
     */
    String[] bubbleText = {"", "", "", "", "", "", "", "", "", ""};
    int bubbleX = -1, bubbleY = -1, bubbleW = -1, bubbleH = -1;

    public void removeBubble() {
        if (bubbleText[0].length() > 0) {
            bubbleText[0] = "";
        }
    }

    /**
     * Places the bubble 10 right and 20 below the pointer, in logical units, and splits the text
     * into lines.
     */
    public void calcBubbleText(String te, int x, int y) {
        backG = master.getOffScreenGraphics();
        bubbleX = x + 10;
        bubbleY = y + 20;
        // The edge clamps use the width and height still stored from the previous bubble, because
        // both are recomputed only below.
        if (bubbleX + bubbleW > 610 - 2) {
            bubbleX = 610 - 2 - bubbleW;
        }
        if (bubbleY + bubbleH > 390 - 2) {
            bubbleY = 390 - 2 - bubbleH;
        }
        StringTokenizer st = new StringTokenizer(te, "|");
        // The height starts as the line count and ends as 10 pixels per line plus 2, so three
        // lines give 32.
        bubbleH = st.countTokens();
        int hi = 0;
        for (int i = 0; i < bubbleH; i++) {
            bubbleText[i] = st.nextToken();
            int w = backG.getFontMetrics(fontSmall).stringWidth(bubbleText[i]);
            if (w > hi) {
                hi = w;
            }
        }
        bubbleW = hi + 4;
        bubbleH *= 10;
        bubbleH += 2;
    }

    /**
     * Returns the position of the card under (cx,cy), or -1. Cards overlap when the row is too
     * narrow.
     */
    public int clickCards(int cx, int cy, int x, int y, int w, int[] cards, int[] sels) {
        int delta = 50;
        int ret = -1;
        // For example, 10 cards in width 344 give (344-50)/9 = 32 units between cards.
        if (cards.length * 50 > w && cards.length > 1) {
            delta = (w - 50) / (cards.length - 1);
        }
        // The loop keeps the last hit, which is the card drawn on top.
        for (int i = 0; i < cards.length; i++) {
            if (cx > x + i * delta && cx < x + i * delta + 50 && cy > y && cy < y + 70) {
                ret = i;
            }
        }
        return ret;
    }

    /**
     * Draws the card on backG whatever g is passed, with a white rounded frame 2 units wider on
     * each side.
     */
    public void drawOneCard(Graphics g, int img, int x, int y) {
        backG.setColor(Color.white);
        backG.fillRoundRect(x, y, hausImg[img].getWidth(null) + co2(4), hausImg[img].getHeight(null) + co2(4), co2(8), co2(8));
        backG.setColor(getShadowColor());
        backG.drawRoundRect(x, y, hausImg[img].getWidth(null) + co2(4), hausImg[img].getHeight(null) + co2(4), co2(8), co2(8));
        backG.drawImage(hausImg[img], x + co2(2), y + co2(2), null);
    }

    /**
     * Counts of markers drawn in the current paint. paint resets them, drawCards and the building
     * loop fill them, and the hint icons subtract them from zusatzStatus.
     */
    int handSelC = 0, hausSelC = 0, churchSelC = 0, rohSelC = 0, buildSelC = 0;

    /**
     * Uses the same spacing as clickCards, so clicks land on the drawn cards.
     */
    public void drawCards(int x, int y, int w, int[] cards, int[] sels) {
        int delta = 50;
        if (cards.length * 50 > w && cards.length > 1) {
            delta = (w - 50) / (cards.length - 1);
        }
        for (int i = 0; i < cards.length; i++) {
            drawOneCard(backG, cards[i], co2(x + i * delta), co2(y));
            int o = 0;
            // o picks the marker image 19+o. A plain mark shows image 20 only in status 1, 2 and 6
            // and image 19 otherwise; both count as hand selections.
            if (sels[i] == 1) {
                if (status == 1 || status == 2 || status == 6) {
                    o = 1;
                }
            }
            if (sels[i] == 2) {
                o = 2;
            }
            if (sels[i] == 3) {
                o = 3;
            }
            if (sels[i] > 0) {
                backG.drawImage(sanjuanImg[19 + o], co2(x + i * delta + 5), co2(y + 5), null);
                if (o == 1 || o == 0) {
                    handSelC++;
                }
                if (o == 2) {
                    hausSelC++;
                }
                if (o == 3) {
                    churchSelC++;
                }
            }
        }

    }

    public void paint(Graphics g) {
        // While the size is changing, shows "Scaling..." instead of the board. If the width
        // already matches, another paint is scaling and this one stops.
        if (scaling || oldSize != myWidth()) {
            Graphics gl = master.getOffScreenGraphics();
            gl.setColor(Color.black);
            gl.fillRect(0, 0, myWidth(), myHeight());
            gl.setColor(Color.white);
            FontMetrics fm = gl.getFontMetrics(fontSmall);
            gl.drawString("Scaling...", myWidth() / 2 - fm.stringWidth("Scaling...") / 2, myHeight() / 2);
            master.drawRest(g);
            if (oldSize == myWidth()) {
                return;
            }
        }
        // Scaling runs inside paint, so the first paint after a resize blocks until all images are
        // rescaled.
        scaling = true;
        scalePics();
        scaling = false;

        churchSelC = 0;
        handSelC = 0;
        hausSelC = 0;
        buildSelC = 0;
        rohSelC = 0;
        int bW = 37;
        backG = master.getOffScreenGraphics();
        backG.drawImage(sanjuanImg[11], 0, 0, null);

        //current status
        if (currentPlayer > -1) {
            // The current-player marker at the centre uses images 27-30, so currentPlayer must be
            // 0-3 here.
            backG.drawImage(sanjuanImg[27 + currentPlayer], co2(298), co2(139), null);
        }
        // The governor flag sits next to the centre in the seat's corner. The start seat flag is
        // drawn only when it differs from the governor.
        if (govener > -1 && govener < 4) {
            int x = (wheel[govener] % 2) * 34 + 270;
            int y = (wheel[govener] / 2) * 24 + 121;
            backG.drawImage(sanjuanImg[23], co2(x), co2(y), null);
        }
        if (startspieler > -1 && startspieler < 4 && startspieler != govener) {
            int x = (wheel[startspieler] % 2) * 34 + 270;
            int y = (wheel[startspieler] / 2) * 24 + 121;
            backG.drawImage(sanjuanImg[24], co2(x), co2(y), null);
        }
        //player buildings
        for (int sp = 0; sp < 4; sp++) {
            int spw = wheel[sp];
            if (sp < anzSpieler) {
                int x = (spw % 2) * 26 + 291;
                int y = (spw / 2) * 24 + 139;
                backG.setFont(fontSmall);
                backG.setColor(Color.black);
            }


            int x = ((spw % 2) * 304) + 3;
            int y = (spw / 2) * 145 + 3;
            for (int i = 0; i < 12; i++) {
                int iw = aufbau[sp][i];
                int kx = x + (iw % 6) * 50;
                int ky = y + (iw / 6) * 73;
                // 255 leaves the slot empty, but selection markers are still drawn over it.
                if (haeuser[sp][i] < 255) {
                    drawOneCard(backG, haeuser[sp][i] & 31, co2(kx), co2(ky));
                    if ((haeuser[sp][i] & 64) == 64) {
                        // A goods marker lies on the building, with image 14 plus the code's low
                        // bits.
                        backG.drawImage(sanjuanImg[14 + (haeuser[sp][i] & 31)], co2(kx + 14), co2(ky + 20), null);
                    }
                    // The church marker shows on odd animCount values for the seats flagged in
                    // kirchBlink.
                    if (haeuser[sp][i] == 14 && (animCount & 1) == 1) {
                        if (((kirchBlink >> sp) & 1) == 1) {
                            backG.drawImage(sanjuanImg[22], co2(kx + 5), co2(ky + 5), null);
                        }
                    }
                }
                if (sp == iAmId && hausSel[i] == 1) {
                    backG.drawImage(sanjuanImg[19], co2(kx + 5), co2(ky + 5), null);
                    buildSelC++;
                }
                if (sp == iAmId && rohSel[i] == 1) {
                    backG.drawImage(sanjuanImg[20], co2(kx + 50 - 18), co2(ky + 70 - 18), null);
                    rohSelC++;
                }
            }
            // Mode 3 shows one found card on a green panel. Modes 1 and 2 show four cards on a red
            // or green panel, taking 7 bits per card from goldFund.
            int we = goldFund[sp] >> 28;
            if (we == 3) {
                backG.setColor(Color.black);
                backG.fillRect(co2(x + 50 * 2 + 25 + 3), co2(y + 35 + 3), co2(54), co2(74));
                backG.setColor(Color.green.darker());
                backG.fill3DRect(co2(x + 50 * 2 + 25 - 2), co2(y + 35 - 2), co2(54), co2(74), true);
                backG.drawImage(hausImg[goldFund[sp] & 31], co2(x + 50 * 2 + 25), co2(y + 35), null);
            }
            if (we == 1 || we == 2) {
                backG.setColor(Color.black);
                backG.fillRect(co2(x + 50 * 1 + 3), co2(y + 35 + 3), co2(50 * 4 + 4), co2(74));
                if (we == 1) {
                    backG.setColor(Color.red.darker());
                } else {
                    backG.setColor(Color.green.darker());
                }
                backG.fill3DRect(co2(x + 50 * 1 - 2), co2(y + 35 - 2), co2(50 * 4 + 4), co2(74), true);
                for (int i = 0; i < 4; i++) {
                    backG.drawImage(hausImg[(goldFund[sp] >> (7 * i)) & 31], co2(x + 50 * 1 + 50 * i), co2(y + 35), null);
                }
            }
        }
        // Open tiles show their normal image; a taken tile shows its alternate image plus a bar in
        // the colour of the seat from takenAktion, unless that field is 7.
        for (int a = 0; a < 6; a++) {
            int x = (30 * (a % 3)) + 610 - 90 - 2;
            int y = (45 * (a / 3)) + 392 - 90 - 2;
            if (a < 5) {
                if (offeneAktionen[a] == 1) {
                    backG.drawImage(sanjuanImg[a], co2(x), co2(y), null);
                } else {
                    backG.drawImage(sanjuanImg[a + 5], co2(x), co2(y), null);
                    int who = (takenAktion >> (3 * a)) & 7;
                    if (who != 7) {
                        backG.setColor(bauerCol[who]);
                        backG.fill3DRect(co2(x), co2(y + 40), co2(30), co2(5), true);
                    }
                }
            } else {
                backG.drawImage(sanjuanImg[31], co2(x), co2(y), null);
            }
        }
        // Copies a 24x90 column from the trade strip image, taking source column curHandel; the
        // source coordinates are scaled too, because the image is scaled.
        if (curHandel != 7) {
            int x = 494;
            int y = 300;
            backG.drawImage(sanjuanImg[10], co2(x), co2(y), co2(x + 24), co2(y + 90), co2(curHandel * 24), 0, co2(curHandel * 24 + 24), co2(90), null);
        }
        //player cards
        if (iAmId > -1) {
            // Cards and the divider are drawn only for a seated player; the image switches while
            // the divider is being dragged.
            drawCards(4, 302, mitte - 6, handKarten, handKartenSel);
            backG.drawImage(sanjuanImg[12 + (mitSel > -1 ? 1 : 0)], co2(mitte), co2(301), null);
            drawCards(mitte + 20, 302, 490 - (mitte + 20), extraKarten, extraKartenSel);
        }
        backG.setFont(namenFont);
        if (currentPlayer > -1 && currentPlayer < 4) {
            // Name and phase of the current player.
            String s = spielerName[currentPlayer] + ": " + phasenName[status];
            drawBorderdString(backG, bauerCol[currentPlayer], Color.black, s, co2(11), co2(386));

            // Hint icons run leftward from x 416 in steps of 14, one per selection still owed. For
            // example, status 1 with zusatzStatus 3 and one card marked draws two icons, at 416
            // and 402.
            if (iAmPlaying) {
                if (status == 1) {
                    for (int i = 0; i < zusatzStatus - handSelC; i++) {
                        backG.drawImage(sanjuanImg[20], co2(416 - i * 14), co2(373), null);
                    }
                }
                if (status == 2) {
                    int c = 0;
                    for (int i = 0; i < zusatzStatus - handSelC - rohSelC; i++) {
                        backG.drawImage(sanjuanImg[20], co2(416 - c * 14), co2(373), null);
                        c++;
                    }
                    if (hausSelC == 0) {
                        backG.drawImage(sanjuanImg[21], co2(416 - c * 14), co2(373), null);
                    }
                }
                if (status == 3) {
                    for (int i = 0; i < zusatzStatus - buildSelC; i++) {
                        backG.drawImage(sanjuanImg[19], co2(416 - i * 14), co2(373), null);
                    }
                }
                if (status == 4) {
                    for (int i = 0; i < zusatzStatus - rohSelC; i++) {
                        backG.drawImage(sanjuanImg[20], co2(416 - i * 14), co2(373), null);
                    }
                }
                if (status == 5) {
                    if (handSelC == 0) {
                        backG.drawImage(sanjuanImg[19], co2(416), co2(373), null);
                    }
                }
                // In status 6 with feature 1, the church icon shows until a code-3 card is chosen,
                // and the feature value is taken off the remaining count.
                if (status == 6) {
                    int c = 0;
                    if (churchSelC == 0 && zusatzFeatures == 1) {
                        backG.drawImage(sanjuanImg[22], co2(416 - c * 14), co2(373), null);
                        c++;
                    }
                    for (int i = 0; i < zusatzStatus - handSelC - zusatzFeatures; i++) {
                        backG.drawImage(sanjuanImg[20], co2(416 - c * 14), co2(373), null);
                        c++;
                    }
                }

            }
        }
        //stack size
        backG.setFont(fontSmall);
        // The stack size is centred horizontally on x 593.
        drawBorderdString(backG, brownCol[0], brownCol[1], "" + stapelSize, co2(593) - backG.getFontMetrics().stringWidth("" + stapelSize) / 2, co2(378));

        //okay button
        backG.drawImage(sanjuanImg[25 + weiterDown], co2(436), co2(370), null);

        //bubble
        if (bubbleText[0].length() > 0) {
            // The bubble width is measured again in the bubble font. The position is scaled with
            // co2, but width and height stay in unscaled pixels.
            backG.setFont(fontBubble);
            bubbleW = 0;
            for (int i = 0; i < bubbleH / 10; i++) {
                if (backG.getFontMetrics().stringWidth(bubbleText[i]) + 4 > bubbleW) {
                    bubbleW = backG.getFontMetrics().stringWidth(bubbleText[i]) + 4;
                }
            }
            backG.setColor(Color.white);
            backG.fillRect(co2(bubbleX), co2(bubbleY), bubbleW, bubbleH);
            backG.setColor(Color.black);
            backG.drawRect(co2(bubbleX), co2(bubbleY), bubbleW, bubbleH);
            for (int i = 0; i < bubbleH / 10; i++) {
                backG.drawString(bubbleText[i], co2(bubbleX) + (bubbleW - backG.getFontMetrics().stringWidth(bubbleText[i])) / 2, co2(bubbleY) + 9 + i * 10);
            }
        }
        backG.setColor(Color.black);
        // Drawing ends by handing the off-screen image and g to master.drawRest.
        master.drawRest(g);
    }
}
