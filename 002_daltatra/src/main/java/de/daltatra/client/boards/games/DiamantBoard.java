/*
 * Runs the client-side board panel for a turn-based card game and draws every state it receives
 * from the server. getData queues each type 700 board state in history, and the run thread wakes
 * every 150 ms. When no animation is playing, it takes one queued state, decodes it with getBoard,
 * starts that state's sound and animation countdown, and repaints. Mouse handlers track hover
 * areas and send the player's choice through sendWahl, which then ignores further clicks until run
 * has drained the queue. initPics scales all layout coordinates to the current display mode, and
 * paint draws the whole scene into master's off-screen graphics.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Vector;

/**
 * Both the Runnable loop and the AWT event methods read and write the same plain fields, and only
 * the send methods are synchronized.
 */
public class DiamantBoard extends LocalPanel implements ClientPanel, Runnable {

    Font nameFont = new Font("TimesRoman", Font.PLAIN, 10);
    Font bigFont = new Font("TimesRoman", Font.PLAIN, 16);
    Font scoreFont = new Font("TimesRoman", Font.PLAIN, 32);
    String[] spielerName = {"", "", "", "", "", "", "", ""};
    Graphics backG;
    String[] help;
    /**
     * Indexed directly by mode(), this is the x position of the card strip image (diamantImg[9])
     * and its counters.
     */
    int[] kartenPos = {587, 587, 887, 1195};
    /**
     * Rectangles as x, y, width, height in groups of four, given at scale 4; initPics writes the
     * scaled copy into helpC, which mouseMove uses to pick the hovered help string.
     */
    int[] helpCOrg = {268, 134, 96, 126, 270, 278, 92, 140, 1046, 648, 160, 160};
    int[] helpC = {268, 134, 96, 126, 270, 278, 92, 140, 1046, 648, 160, 160};
    /**
     * Eight x, y, width, height rectangles, one per player index, for the player figures; popC
     * receives the scaled values used for drawing and hit tests.
     */
    int[] popCOrg = {204, 536, 134, 126,
            288, 542, 170, 154,
            510, 520, 68, 104,
            564, 512, 82, 96,
            584, 536, 146, 152,
            707, 522, 97, 118,
            736, 536, 143, 142,
            857, 540, 159, 162};
    int[] popC = {204, 536, 134, 126,
            288, 542, 170, 154,
            510, 520, 68, 104,
            564, 512, 82, 96,
            584, 536, 146, 152,
            707, 522, 97, 118,
            736, 536, 143, 142,
            857, 540, 159, 162};
    /**
     * These starting values equal initPics' base numbers at scale 2 (for example 84 * 2 / 4 = 42),
     * and initPics overwrites them.
     */
    int deathH = 42;
    int deathX = 540;
    int deathY = 15;
    int deathD = 45;
    int lampX = 224;
    int lampH = 44;
    int lampHL = 39;
    int lampW = 27;
    int arrowX = 91;
    int arrowY = 194;
    int arrowW = 37;
    int arrowH = 35;
    int outX = 184;
    int outY = 215;
    int outW = 16;
    int kompassX = 304;
    int kompassY = 208;
    int kompassW = 27;
    int kompassH = 22;
    int gemColX = 158;
    int gemColY = 115;
    int gemGangX = 157;
    int gemGangY = 191;
    int scoreX = 525;
    int scoreY = 330;
    int scoreTX = 570;
    int scoreTY = 355;
    int frameX = 174;
    int frameY = 55;
    int frameH = 152;
    int frameW = 293;
    int kartenX = 167;
    int kartenY = 49;
    Color[] col = {new Color(255, 190, 190), new Color(190, 190, 255)};
    /**
     * Offsets into diamantImg: player i's figure is at POEPEL + i ("pl0.gif" onward), and card k
     * is at KARTEN + k ("1.jpg" onward).
     */
    final static int POEPEL = 10, KARTEN = 18;
    // scale factor per display mode, in quarters
    int[] modeScale = {0, 2, 3, 4};
    /**
     * Last mouse position after master.convert, used to place the help bubble.
     */
    int mx = 0, my = 0;
    /**
     * paint refers to images by their position in this list, so reordering entries changes what
     * gets drawn.
     */
    String[] imageNames = {"bg.jpg",
            "bg1.jpg",
            "lamp.jpg",
            "lampon.jpg",
            "gefahren.gif",
            "arrows.jpg",
            "out.gif",
            "kompass.gif",
            "gems.jpg",
            "karten.gif",
            "pl0.gif",
            "pl1.gif",
            "pl2.gif",
            "pl3.gif",
            "pl4.gif",
            "pl5.gif",
            "pl6.gif",
            "pl7.gif",
            "1.jpg",
            "2.jpg",
            "3.jpg",
            "4.jpg",
            "5.jpg",
            "6.jpg",
            "7.jpg",
            "8.jpg",
            "9.jpg",
            "10.jpg",
            "11.jpg",
            "12.jpg",
            "13.jpg",
            "14.jpg",
            "15.jpg",
            "16.jpg",
            "17.jpg"
    };
    Image[] diamantImg;
    int anzSpieler = 0;
    int iAmId = -1;
    /**
     * paint reads three bits per player: bit i+8 chooses lamp versus figure, bit i lights the
     * lamp, and bit i+16 adds a marker.
     */
    int flags = 0;
    /**
     * When -1, the overview screen with arrows is shown; otherwise the card screen is shown and
     * the card-only clicks and hovers are enabled.
     */
    int aktKarte = -1;
    int inHand, imGang, score, gefahren = 0, gang = 0;
    /**
     * -1 means no highlight, 0 means the pointer is inside the frame, and 1 means it is in the
     * lower band; the value also selects the horizontal slice of the compass image.
     */
    int kompFl = -1;
    /**
     * Non-zero while an animation plays, with animC counting down the remaining ticks; run
     * dequeues no new state until this returns to 0.
     */
    int animation = 0;
    int animSound = 0;
    int overPop = -1, overLamp = -1, overBubble = -1;
    int endTheGame = 0;
    Vector history = new Vector();
    int frame = 0, nextSound = 0, animC = 0;
    /**
     * Set by sendWahl and cleared by run only when history becomes empty, so clicks made before
     * new states arrive are dropped.
     */
    boolean noResponse = false;
    /**
     * For each mode 1 to 3, the x and y where the back button image is drawn, followed by the size
     * of the square click area in the top-left corner.
     */
    int[][] backXY = {{2, 2, 36}, {2, 2, 36}, {2, 2, 36}};

    public boolean hasMode(int modeNo) {
        // Modes 1 and 2 are always allowed; mode 3 is allowed only when Client.standAlone is set.
        if (modeNo != 1 && modeNo != 2 && (!Client.standAlone || modeNo != 3)) return false;
        return true;
    }


    public void changeBoard(BaseBoard old) {
        initPics();
    }


    public void run() {
        while (!quit) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException ex) {
            }
            // Each tick is about 150 ms. When the tick count reaches nextSound, or at the start
            // when nextSound is 0, the next point moves 60 + rnd(25) ticks later.
            frame++;
            if (frame >= nextSound || nextSound == 0) {
                nextSound += 60 + rnd(25);
            }

            // Only one state is applied per tick, and only while no animation runs, so consecutive
            // states are shown one after another instead of merging.
            if (animation == 0 && history != null && history.size() > 0) {
                getBoard((Vect) history.elementAt(0));
                history.removeElementAt(0);
                if (animSound > 0) playSound(animSound);
                // Countdowns in ticks: 20 ticks is about 3 s, and 26 ticks is about 3.9 s at 150
                // ms each.
                if (animation == 1) animC = 20;
                if (animation == 2) animC = 26;
                if (animation == 3) animC = 26;
                repaint();
                if (history.size() == 0) {
                    noResponse = false;
                }
            }
            if (animation > 0) {
                // The post-decrement means a start value of 20 gives 20 repainting ticks, and
                // animation resets on the 21st tick.
                if (animC-- <= 0) {
                    animation = 0;
                } else {
                    repaint();
                }
            }
            // This fires once the queue is empty and the last animation has finished, and only for
            // a seated player (iAmId > -1). Clearing endTheGame makes it send once per flagged
            // state.
            if (animation == 0 && history != null && history.size() == 0 && endTheGame != 0 && iAmId > -1) {
                Data dat = master.makeData(700);
                dat.v.addElement(new Integer(1073742079));
                master.sendDataObject(dat);
                endTheGame = 0;
            }
        }
    }

    /**
     * Element 0 is a packed int and elements 1 to 4 are card, corridor count, hazards and flags;
     * element 5 is optional, and when it is absent inHand and score keep their old values.
     */
    public void getBoard(Vect v) {
        // first value packs sound, animation, end flag and corridor into one int
        int gangT = ((Integer) v.elementAt(0)).intValue();
        // Example: 0x00030102 gives sound 3, animation 1 and gang 2, while bit 30 sets endTheGame.
        animSound = (gangT >> 16) & 255;
        animation = (gangT >> 8) & 255;
        endTheGame = (gangT >> 30) & 1;
        gang = ((Integer) v.elementAt(0)).intValue() & 255;
        aktKarte = ((Integer) v.elementAt(1)).intValue();
        imGang = ((Integer) v.elementAt(2)).intValue();
        gefahren = ((Integer) v.elementAt(3)).intValue();
        flags = ((Integer) v.elementAt(4)).intValue();
        if (v.size() > 5) {
            // upper 16 bits carry the score, lower 16 bits the gems in hand
            inHand = ((Integer) v.elementAt(5)).intValue();
            score = (inHand >> 16) & 0xffff;
            inHand = inHand & 0xffff;
        }
    }


    public void getData(int typ, Data dat) {
        switch (typ) {
            case 700:
                // The state is queued rather than applied here, so the run thread can pace it
                // against running animations.
                history.addElement(dat.v);
                break;
            case 701:
                anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
                iAmId = ((Integer) dat.v.elementAt(1)).intValue();
                repaint();
                break;
            case 702:
                // Expects at least eight names; a shorter vector throws out of elementAt.
                for (int i = 0; i < 8; i++) {
                    spielerName[i] = (String) dat.v.elementAt(i);
                }
                break;
        }
    }

    protected boolean localInit() {
        help = getStringsLocal("a", 3);
        initPics();
        // Init succeeds only if the sound pack loads, because the method returns getSoundPack's
        // result.
        return getSoundPack(null, new String[]{"1.au", "1.au", "2.au", "3.au", "4.au", "5.au", "start.au", "move.au", "death.au"});
    }

    /**
     * The base numbers are layout values at scale 4 and are multiplied by modeScale[mode()] / 4
     * with integer truncation; for example, mode 1 gives lampX = 449 * 2 / 4 = 224. mode() of 0
     * would make every value 0.
     */
    public void initPics() {
        deathH = 84 * modeScale[mode()] / 4;
        deathX = 1080 * modeScale[mode()] / 4;
        deathY = 30 * modeScale[mode()] / 4;
        deathD = 90 * modeScale[mode()] / 4;
        lampX = 449 * modeScale[mode()] / 4;
        lampH = 88 * modeScale[mode()] / 4;
        lampHL = 79 * modeScale[mode()] / 4;
        lampW = 54 * modeScale[mode()] / 4;
        arrowX = 182 * modeScale[mode()] / 4;
        arrowY = 389 * modeScale[mode()] / 4;
        arrowW = 74 * modeScale[mode()] / 4;
        arrowH = 70 * modeScale[mode()] / 4;
        outX = 368 * modeScale[mode()] / 4;
        outY = 430 * modeScale[mode()] / 4;
        outW = 32 * modeScale[mode()] / 4;
        kompassX = 608 * modeScale[mode()] / 4;
        kompassY = 416 * modeScale[mode()] / 4;
        kompassW = 55 * modeScale[mode()] / 4;
        kompassH = 44 * modeScale[mode()] / 4;
        gemColX = 316 * modeScale[mode()] / 4;
        gemColY = 230 * modeScale[mode()] / 4;
        gemGangX = 314 * modeScale[mode()] / 4;
        gemGangY = 382 * modeScale[mode()] / 4;
        scoreX = 1050 * modeScale[mode()] / 4;
        scoreY = 661 * modeScale[mode()] / 4;
        scoreTX = 1140 * modeScale[mode()] / 4;
        scoreTY = 711 * modeScale[mode()] / 4;
        frameX = 348 * modeScale[mode()] / 4;
        frameY = 110 * modeScale[mode()] / 4;
        frameH = 304 * modeScale[mode()] / 4;
        frameW = 586 * modeScale[mode()] / 4;
        kartenX = 334 * modeScale[mode()] / 4;
        kartenY = 98 * modeScale[mode()] / 4;
        // nameFont is not rescaled and stays at 10 points in every mode.
        bigFont = new Font("TimesRoman", Font.PLAIN, 32 * modeScale[mode()] / 4);
        scoreFont = new Font("TimesRoman", Font.PLAIN, 64 * modeScale[mode()] / 4);
        // Every image shares tracker ID 5, so waitForID blocks until the whole set has loaded.
        // Exceptions are swallowed, so drawing may start with images that failed to load.
        MediaTracker tracker = new MediaTracker(this);
        diamantImg = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            diamantImg[i] = getImage(mode() + "/" + imageNames[i]);
            tracker.addImage(diamantImg[i], 5);
        }
        try {
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
        }
        for (int i = 0; i < imageNames.length; i++) {
            tracker.removeImage(diamantImg[i]);
        }
        tracker = null;
        for (int i = 0; i < popC.length; i++) {
            popC[i] = popCOrg[i] * modeScale[mode()] / 4;
        }
        for (int i = 0; i < helpC.length; i++) {
            helpC[i] = helpCOrg[i] * modeScale[mode()] / 4;
        }
    }

    public synchronized void sendString(String s) {
        Data dat = master.makeData(1);
        dat.v.addElement(s);
        master.sendDataObject(dat);
    }

    /**
     * Sends only when no animation runs and no earlier choice is pending; bit 29 is set on top of
     * the choice value (1 or 2 from mouseDown).
     */
    public synchronized void sendWahl(int what) {
        if (animation == 0 && noResponse == false) {
            noResponse = true;
            Data dat = master.makeData(700);
            dat.v.addElement(new Integer((1 << 29) | what));
            master.sendDataObject(dat);
        }
    }

    public boolean mouseMove(Event ev, int x, int y) {
        // master.to gets the event first; if it handles the event, the board does no hover
        // tracking.
        if (master.to.mouseMove(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        int oldOver, oldOverL, oldBub;
        mx = x;
        my = y;
        if (aktKarte > -1) {
            int oKo = kompFl;
            kompFl = -1;
            // The lower-band threshold is 392 at scale 4. The frame test runs afterward, so it
            // wins where the two areas overlap.
            if (y > 392 * modeScale[mode()] / 4) kompFl = 1;
            if (x > frameX && x < frameX + frameW && y > frameY && y < frameY + frameH) kompFl = 0;
            if (oKo != kompFl) {
                repaint();
            }
        }
        oldBub = overBubble;
        overBubble = -1;
        for (int i = 0; i < help.length; i++) {

            // Help areas 0 and 1 respond only on the card screen, and later areas respond on both
            // screens.
            if ((i < 2 && aktKarte != -1 || i >= 2) && x > helpC[i * 4] && x < helpC[i * 4] + helpC[i * 4 + 2] && y > helpC[i * 4 + 1] && y < helpC[i * 4 + 1] + helpC[i * 4 + 3]) {
                overBubble = i;
                repaint();
            }
        }
        oldOver = overPop;
        oldOverL = overLamp;
        overPop = -1;
        overLamp = -1;
        for (int i = 0; i < anzSpieler; i++) {
            // Figure and lamp hit tests use the same player loop, so only the first anzSpieler
            // entries of popC are ever checked.
            if (x > popC[i * 4] && x < popC[i * 4] + popC[i * 4 + 2] && y > popC[i * 4 + 1] && y < popC[i * 4 + 1] + popC[i * 4 + 3]) overPop = i;
            int dx = lampX + i * lampW;
            if (aktKarte > -1 && x > dx && x < dx + lampW && y > 0 && y < lampH) overLamp = i;
        }
        // Repaints only when some hover index changed; it returns false in every case except when
        // master.to handled the event.
        if (overPop != oldOver || overLamp != oldOverL || oldBub != overBubble) repaint();
        return false;
    }

    public boolean mouseDown(Event ev, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        // On the overview screen, only the arrow column at index gang is clickable, and its hit
        // area is two arrow heights tall while paint draws one.
        if (aktKarte == -1 && gang >= 0 && x > arrowX + gang * arrowW && x < arrowX + (gang + 1) * arrowW && y > arrowY && y < arrowY + 2 * arrowH) {
            sendWahl(2);
        }
        if (aktKarte > -1) {
            // On the card screen, a click inside the frame sends choice 2 and a click in the lower
            // band sends choice 1.
            if (x > frameX && x < frameX + frameW && y > frameY && y < frameY + frameH) sendWahl(2);
            else if (y > 392 * modeScale[mode()] / 4) sendWahl(1);
        }
        // backXY is indexed with mode() - 1, so this expects mode() between 1 and 3.
        if (x < backXY[mode() - 1][2] && y < backXY[mode() - 1][2]) {
            master.sendLeave();
        }
        return false;
    }

    public void paint(Graphics g) {
        backG = master.getOffScreenGraphics();
        backG.drawImage(diamantImg[0], 0, 0, this);
        int c = 0;
        if (aktKarte > -1) {
            backG.drawImage(diamantImg[1], 0, 0, this);

            // The card is drawn over the second background, and the compass slice below marks
            // which click area is under the pointer.
            backG.drawImage(diamantImg[KARTEN + aktKarte], kartenX, kartenY, null);
            if (kompFl > -1) {
                backG.drawImage(diamantImg[7], kompassX, kompassY, kompassX + kompassW, kompassY + kompassH, kompFl * kompassW, 0, (kompFl + 1) * kompassW, kompassH, null);
            }
            backG.setFont(bigFont);
            // Each number is centered on its anchor by subtracting half its rendered width.
            drawBorderdString(backG, Color.black, Color.red, "" + inHand, gemColX - backG.getFontMetrics().stringWidth("" + inHand) / 2, gemColY);
            drawBorderdString(backG, Color.black, Color.red, "" + imGang, gemGangX - backG.getFontMetrics().stringWidth("" + imGang) / 2, gemGangY);
        }
        else if (gang >= 0 && gang <= 4) {
            backG.drawImage(diamantImg[5], arrowX + gang * arrowW, arrowY, arrowX + (gang + 1) * arrowW, arrowY + arrowH, gang * arrowW, 0, (gang + 1) * arrowW, arrowH, null);
        }
        c = 0;
        backG.setFont(nameFont);
        for (int i = 0; i < anzSpieler; i++) {
            // With bit i+8 clear, the player's figure is drawn. Otherwise, on the card screen
            // only, the player's lamp column is drawn, and when bit i is set, the lit version
            // covers its top lampHL pixels.
            if (((flags >> (i + 8)) & 1) == 0) backG.drawImage(diamantImg[POEPEL + i], popC[i * 4], popC[i * 4 + 1], null);
            else {
                if (aktKarte > -1) {
                    int dx = lampX + i * lampW;
                    backG.drawImage(diamantImg[2], dx, 0, dx + lampW, lampH, i * lampW, 0, (i + 1) * lampW, lampH, null);
                    if (((flags >> i) & 1) == 1) backG.drawImage(diamantImg[3], dx, 0, dx + lampW, lampHL, i * lampW, 0, (i + 1) * lampW, lampHL, null);
                }
            }
            if (((flags >> (i + 16)) & 1) == 1 && aktKarte > -1) {
                // c counts only the players drawn so far, so markers pack left to right from outX
                // with no gaps for players skipped.
                backG.drawImage(diamantImg[6], outX + c * outW, outY, outX + (c + 1) * outW, outY + outW, i * outW, 0, (i + 1) * outW, outW, null);
                c++;
            }
        }
        for (int i = 0; i < anzSpieler; i++) {
            if (overLamp == i) {
                int dx = lampX + i * lampW;
                int dy = lampH;
                backG.setColor(Color.white);
                int hei = backG.getFontMetrics().getHeight();
                int heia = backG.getFontMetrics().getAscent();
                backG.fillRect(dx, dy - heia, backG.getFontMetrics().stringWidth("  " + spielerName[i]), hei);
                backG.setColor(Color.black);
                backG.drawString(" " + spielerName[i], dx, dy);
            }
        }
        for (int i = 0; i < anzSpieler; i++) {
            if (((flags >> (i + 8)) & 1) == 0 && (((flags >> (i + 16)) & 1) == 1 && aktKarte > -1 || overPop == i)) {
                backG.setColor(Color.white);
                int hei = backG.getFontMetrics().getHeight();
                int heia = backG.getFontMetrics().getAscent();
                backG.fillRect(popC[i * 4], popC[i * 4 + 1] + popC[i * 4 + 3] - heia, backG.getFontMetrics().stringWidth("  " + spielerName[i]), hei);
                backG.setColor(Color.black);
                backG.drawString(" " + spielerName[i], popC[i * 4], popC[i * 4 + 1] + popC[i * 4 + 3]);
            }
        }
        backG.drawImage(diamantImg[9], kartenPos[mode()], 0, null);
        for (int i = 0; i < 5; i++) {
            int dy = deathY + i * deathD;
            // gefahren holds five 2-bit fields in bits 0 to 9 that choose the hazard icons, five
            // more in bits 10 to 19 that are printed as counts, and the rest from bit 20 up as the
            // total. During animation 2, icons with a field value of 2 or more show only on odd
            // animC ticks, so they blink.
            if (((gefahren >> (i * 2)) & 3) > 0) {
                if (animation == 2 && ((gefahren >> (i * 2)) & 3) > 1) {
                    if ((animC & 1) == 1) {
                        backG.drawImage(diamantImg[4], deathX, dy, deathX + deathH, dy + deathH, 0, deathH * i, deathH, deathH * (i + 1), null);
                    }
                } else {
                    backG.drawImage(diamantImg[4], deathX, dy, deathX + deathH, dy + deathH, 0, deathH * i, deathH, deathH * (i + 1), null);

                }
            }
            drawBorderdString(backG, Color.white, Color.black, "" + (((gefahren >> (i * 2 + 10))) & 3), kartenPos[mode()] + 15, (i + 1) * 16 + 19);
        }
        // Right-aligned so that its right edge sits at kartenPos + 20.
        drawBorderdString(backG, Color.white, Color.black, "" + (gefahren >> 20), kartenPos[mode()] + 20 - backG.getFontMetrics().stringWidth("" + (gefahren >> 20)), 18);
        backG.setColor(Color.black);
        // The black rectangle shrinks by 10 px per side each tick. At scale 2 with animC 5, it is
        // 293 - 100 = 193 px wide, and at high animC the width goes negative and nothing is drawn.
        if (animation == 1) backG.fillRect(frameX + animC * 10, frameY + animC * 10, frameW - animC * 20, frameH - animC * 20);
        backG.drawImage(diamantImg[8], scoreX, scoreY, this);
        backG.setFont(scoreFont);
        drawBorderdString(backG, Color.white, Color.black, "" + score, scoreTX - backG.getFontMetrics().stringWidth("" + score) / 2, scoreTY);
        if (overBubble > -1) {
            backG.setFont(this.nameFont);
            int dx = mx;
            int dy = my;
            String strH = help[overBubble];
            int wh = backG.getFontMetrics().stringWidth("  " + strH);
            // If the bubble would reach past x = 1220 at scale 4, it is drawn to the left of the
            // pointer instead.
            if (dx + wh > 1220 * modeScale[mode()] / 4) dx = mx - wh;
            backG.setColor(Color.white);
            int hei = backG.getFontMetrics().getHeight();
            int heia = backG.getFontMetrics().getAscent();
            backG.fillRect(dx, dy - heia, wh, hei);
            backG.setColor(Color.black);
            backG.drawRect(dx, dy - heia, wh, hei);
            backG.drawString(" " + strH, dx, dy);
        }
        // The back button is drawn last, so it sits above everything else, including the help
        // bubble.
        backG.drawImage(master.baseImage[0], backXY[mode() - 1][0], backXY[mode() - 1][1], this);

        master.drawRest(g);
    }
}
