/*
 * Runs the client side of a card-table game panel with four board rows, a hand, laid cards, player
 * scores and a numbered sheet. Packets from the master feed getData: 701 sets the player count and
 * own seat, 702 the names, and 700 board updates, which are queued in history. The run thread
 * takes one queued update per 50 ms tick, but only while no animation is running. It decodes the
 * update with getBoard, starts a timed animation with a sound, and repaints. paint draws
 * everything into the master's off-screen graphics, scaled by the layout values initPics computes
 * for mode(), so initPics must load nimmtImg before anything is drawn. Mouse handlers turn clicks
 * into tagged 700 packets, and noResponse blocks further sends until the queue is empty.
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
 * Acts as a panel and as the Runnable whose run loop drives the animations.
 */
public class SechsNimmtBoard extends LocalPanel implements ClientPanel,Runnable {
    Font nameFont = new Font("TimesRoman", Font.PLAIN, 10);
    Font bigFont = new Font("TimesRoman", Font.PLAIN, 16);
    /**
     * Has eight slots because packet 702 supplies exactly eight names; player indices used
     * elsewhere must stay below 8, like the score arrays.
     */
    String spielerName[] = {"", "", "", "", "", "", "", ""};
    String localStrings[];
    int spielerPunkte[] = new int[8];
    int spielerPunkteGesamt[] = new int[8];
    Graphics backG;
    /**
     * Every size in initPics is a base value times this over 4, so mode 1 halves it (cardW 100*2/4
     * = 50), mode 2 takes three quarters and mode 3 keeps it.
     */
    int modeScale[] = new int[]{0, 2, 3, 4}; // scale factor in quarters, indexed by mode()
    /**
     * Order is relied on by index: 0 is painted as the background, drawKarte draws digit d with
     * index d+1, 13 is drawn for each horn, 14/15 in animation 5, 16/17 for the hand button and 18
     * for the sheet.
     */
    String imageNames[] = new String[]{"bg.jpg", "0.gif", "1.gif", "2.gif", "3.gif", "4.gif",
                                             "5.gif", "6.gif", "7.gif", "8.gif", "9.gif",
                                             "head_blue.gif", "head_red.gif", "horn.gif",
                                             "nimm.gif", "nimm_shdw.png",
                                             "hand.png", "hand_shdw.png",
                                             "logic.jpg"};
    Image nimmtImg[];
    // Things to be filled by init():
    int anzSpieler = 0;
    /**
     * Stays -1 until packet 701 arrives; paint and mouseMove treat -1 as having no seat, so no
     * hand or hover is shown.
     */
    int iAmId = -1;
    // Things to be updated with each new board-Data (= running the Game):
    byte board[][] = new byte[4][0]; // The visible cards on board
    byte auslage[] = new byte[0]; // The laid cards of this round
    byte hand[] = new byte[0]; // My hand cards
    /**
     * Y offsets for animation 5, read at index 40 - animC and scaled by modeScale, so the 41
     * entries cover animC from 40 down to 0.
     */
    int fallY[] = new int[]{-390, -300, -240, -180, -130, -80, -40, 0, 30, 60, 80, 95, 105, 110, 108, 105, 95, 85, 80, 75, 70, 72, 78, 84, 82, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
    /**
     * X positions for one result line, read at animD % 50 and scaled, so only indices 0 to 49 are
     * reached.
     */
    int fluppX[] = new int[]{2000, 1800, 1600, 1400, 1200, 1000, 800, 600, 550, 600, 700, //0-10
                                   750, 690, 650, 610, 660, 630, 610, 595, 608, 610,            //11-20
                                   610, 610, 610, 610, 610, 610, 610, 610, 610, 610, 610, 610,  //21-32
                                   610, 610, 610, 610, 610, 613, 618, 630,632,580,500,400,250,   //33-45
                                   0,-200,-400,-1000,-1000};          //46-50
    /**
     * Queue of raw packet-700 vectors in arrival order, drained by run one per tick when idle, so
     * animations never overlap.
     */
    Vector history = new Vector();
    /**
     * Tick counter; paint uses frame % 5 to lift one card in the hovered row, which makes the lift
     * walk along the row.
     */
    int frame = 0;
    int nextSound = 0;
    boolean handBPressed = false;
    /**
     * Frames left in the current animation: 20 for card moves and 40 for animations 4 and 5;
     * painting uses 20 - animC as progress.
     */
    int animC = 0;
    /**
     * Current animation code from getBoard: 1 moves a row to a player, 2 moves a laid card to a
     * row, 3 starts the ranking, 4 flashes names, 5 drops images 14/15, 7 moves a sheet number; 0
     * means idle.
     */
    int animation = 0;
    int animRow = 0;
    int animCol = 0;
    int animPl = 0;
    /**
     * Low 16 bits of the packed status: 0 allows a hand choice, 2 shows the sheet, and any value
     * above 3 means player phase - 4 picks a row.
     */
    int phase = 0; // game-phase at the moment
    int animCard = 0;
    /**
     * Ranking timer: -1 when idle, otherwise it counts up to animDest, and each player's line gets
     * 50 ticks.
     */
    int animD = -1;
    int animDest = 40;
    /**
     * Lowest total score found in animation 4; names whose total equals it are drawn orange.
     */
    int winnerScore = 0;
    /**
     * Pairs of {player index, round points} sorted ascending by points for the ranking display.
     */
    int result[][] = null;

    /**
     * Row corners as x,y pairs for rows 0 to 3. From here to numberL5 the defaults equal the
     * mode-1 values initPics computes (634*2/4 = 317, handW = 105*2/4 = 52). The hand-button and
     * sheet fields below do not match, and initPics overwrites all of them.
     */
    int coor[]= new int[]{32, 48, 32, 148, 317, 48, 317, 148};
    int handX = 47;
    int handY = 265;
    int handW = 52;
    int cardW=50;
    int cardH=75;
    int nameY=340;
    int hornH=8;
    int hornKT=3;
    int hornBT=13;
    int hornL=1;
    int hornT=17;
    int cardBorder=5;
    int cardRound=6;
    int numberT=40;
    int numberL1=5;
    int numberL2=24;
    int numberL3=-3;
    int numberL4=11;
    int numberL5=29;
    /**
     * Rectangle of the hand button; pressing inside it shows the hand until the mouse is released.
     */
    int handBX=16;
    int handBY=635;
    int handBW=106;
    int handBH=131;
    /**
     * Sheet image position; lshiX/lshiY are the origin of the 10-column number grid and lshiG is
     * the cell size, shared by drawLogicSheet and mouseDown.
     */
    int lshX=301;
    int lshY=10;
    int lshiX=354;
    int lshiY=46;
    int lshiG=48;
    /**
     * Set when a choice is sent and cleared by run once history is empty, so a second click cannot
     * send again before an answer arrives.
     */
    boolean noResponse = false;

    /*
    packet number 700 =: Player clicked something on the board
    packet number 701 =: Initial setup, sent by master to client
    packet number 702 =: Players sitting around the "card-table" (sent by master to client)
     */
    int overRow = -1;
    /**
     * Per mode (mode() - 1): x,y of the back-button image, then the side of the top-left square
     * whose click calls master.sendLeave.
     */
    int backXY[][] = new int[][]{{2, 2, 36}, {2, 2, 36}, {2, 2, 36}};
    /**
     * Vertical lift per animC value (20 down to 0), multiplied by 4 and not scaled, so moving
     * cards follow an arc that returns to 0 at both ends.
     */
    int jiy[] = new int[]{0, 4, 6, 8, 10, 11, 12, 13, 14, 14, 14, 13, 12, 11, 10, 8, 6, 4, 0, 0, 0};
    /**
     * Index 0 is compared with player indices to colour a name red in phase 2; indices 1 to 84
     * belong to the sheet numbers, and a zero entry is drawn raised with a shadow.
     */
    byte logicArr[] = new byte[85];
    Color hellblau = new Color(0x9ed5f5);
    Color hellgrau = new Color(0xe0e0e0);
    Color lila = new Color(0x57107c);
    Color tuerkis = new Color(0x36b486);
    Color rot = new Color(0xde0036);
    /**
     * Replaced in localInit by a translucent black where possible.
     */
    Color shadow = new Color(0, 0, 0);

    public SechsNimmtBoard() {
    }

    /**
     * Accepts modes 1 and 2, and mode 3 only when Client.standAlone is set.
     */
    public boolean hasMode(int gameMode) {
        return (gameMode == 1 || gameMode == 2
                || (Client.standAlone && gameMode == 3));
    }

    /**
     * Recomputes the layout and reloads the images for the current mode().
     */
    public void changeBoard(BaseBoard old) {
        initPics();
    }

    /**
     * Each pass is one tick; the loop ends when quit becomes true.
     */
    public void run() {
        while (!quit) {
            try {
                Thread.sleep(50); // one run takes 0.05s => 20 frames per second
            } catch (InterruptedException e) {
            }
            frame++;
            // Pushes the next due tick forward by 60 plus rnd(25) ticks once frame reaches it.
            if (frame >= nextSound || nextSound == 0) {
                nextSound += 60 + rnd(25);
            }
            if (animD >= 0) {
                animD++;
                if (animD >= animDest) animD = -1;
            }
            // Reopens input once no updates are pending.
            if (history.size() == 0) noResponse = false;
            // Takes a new update only when idle, so each update's animation finishes before the
            // next board state is applied.
            if (animation == 0 && history != null && history.size() > 0) {
                getBoard((Vect) history.elementAt(0));
                history.removeElementAt(0);
                // Each animation code chooses its sound and its length in ticks.
                if (animation == 1) {
                    playSound(3);
                    animC = 20;
                }
                if (animation == 2) {
                    playSound(1);
                    animC = 20;
                }
                if (animation == 7) {
                    playSound(1);
                    animC = 20;
                }
                // Builds the ranking by round points with pairwise swaps, e.g. points {5,2,9}
                // become order 1,0,2. Resetting animation to 0 lets the queue continue while animD
                // plays the ranking for 50 ticks per player.
                if (animation == 3) {
                    result = new int[anzSpieler][2];
                    for (int i = 0; i < anzSpieler; i++) {
                        result[i][0] = i;
                        result[i][1] = spielerPunkte[i];
                    }
                    for (int i = 0; i < anzSpieler - 1; i++) {
                        for (int j = i + 1; j < anzSpieler; j++) {
                            if (result[i][1] > result[j][1]) {
                                int tmp[] = result[j];
                                result[j] = result[i];
                                result[i] = tmp;
                            }
                        }
                    }
                    animDest = 50 * anzSpieler;
                    animD = 0;
                    animation = 0;
                }
                // Finds the lowest total, starting from 10000, so the matching names turn orange;
                // the names flash for 40 ticks.
                if (animation == 4) {
                    master.snd.play(12);
                    winnerScore = 10000;
                    for (int i = 0; i < anzSpieler; i++) if (spielerPunkteGesamt[i] < winnerScore) winnerScore = spielerPunkteGesamt[i];
                    animC = 40;
                }
                if (animation == 5) {
                    playSound(0);
                    animC = 40;
                }

                repaint();
                if (history.size() == 0) noResponse = false;
            }
            // Counts down and ends the animation once animC has already reached 0; until then each
            // tick repaints.
            if (animation > 0) {
                if (animC-- <= 0) {
                    animation = 0;
                } else {
                    repaint();
                }
            }
            // Keeps repainting for the hover wave and the ranking, which have no animC.
            if (overRow > -1 || animD > -1) repaint();
        }
    }

    /**
     * Expects: rows at 0 to 3, the packed status int at 4, laid cards at 5, round and total points
     * at 6 and 7, the sheet at 8 only in phase 2, then the optional hand.
     */
    public void getBoard(Vect vect) {
        board[0] = (byte[]) vect.elementAt(0);
        board[1] = (byte[]) vect.elementAt(1);
        board[2] = (byte[]) vect.elementAt(2);
        board[3] = (byte[]) vect.elementAt(3);
        int phasT = ((Integer) vect.elementAt(4)).intValue();
        // The high 16 bits hold the animation: bits 8 to 10 give its code. For other codes, bits 0
        // to 2 are the row, bit 3 the column flag and bits 4 to 7 the player; for code 7, bits 0
        // to 7 are the card and bits 12 to 15 the player. E.g. 0x0239 gives code 2, row 1, column
        // 1, player 3.
        int ani = ((phasT >> 16) & 0xffff);
        int animationT = ((ani >> 8) & 7);
        if (animationT != 7) {
            animRow = ani & 7;
            animCol = (ani >> 3) & 1;
            animPl = (ani >> 4) & 15;
            animation = animationT;
        } else {
            animCard = ani & 255;
            animPl = (ani >> 12) & 15;
            animation = animationT;
        }
        phase = phasT & 0xffff;
        overRow = -1;
        auslage = (byte[]) vect.elementAt(5);
        spielerPunkte = (int[]) vect.elementAt(6);
        spielerPunkteGesamt = (int[]) vect.elementAt(7);
        // The hand sits one slot later in phase 2 because the sheet takes slot 8; with no element
        // there, hand is null and paint shows no hand button.
        int siz = phase == 2 ? 9 : 8;
        if (phase == 2) logicArr = (byte[]) vect.elementAt(8);
        if (vect.size() > siz) {
            hand = (byte[]) vect.elementAt(siz);
        } else {
            hand = null;
        }
    }

    public void getData(int typ, Data dat) {
        switch (typ) {
            case 700: // Something happened on the board, so update it here in our Panel
                // Only queued here, so run applies updates one animation at a time.
                history.addElement(dat.v);
                break;
            case 701: // Here we know how many players are there and who am I
                anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
                iAmId = ((Integer) dat.v.elementAt(1)).intValue();
                repaint();
                break;
            case 702: // Here we get the names of the players
                String sp;
                // Reads exactly eight names, one per seat slot.
                for (int i = 0; i < 8; i++) {
                    sp = (String) dat.v.elementAt(i);
                    spielerName[i] = sp;
                }
                break;
        }
    }

    /**
     * Loads the local strings, images and sounds.
     *
     * @return true if the sound pack was loaded, false otherwise
     */
    protected boolean localInit() {
        localStrings = getStringsLocal("a", 1);
        initPics();
        try {
            // If creating the colour with alpha 0x40 throws, an opaque black is used instead.
            shadow = new Color(0, 0, 0, 0x40);
        } catch (Throwable t) {
            shadow = new Color(0, 0, 0);
        }
        // The result of getSoundPack for these six files becomes the return value.
        return getSoundPack(null, new String[]{"moo.au", "throw.au", "over.au", "baeh.au", "place.au", "ready.au"});
    }

    public void initPics() {
        // Each value is base * modeScale[mode()] / 4 with integer division, e.g. in mode 2 cardW =
        // 100*3/4 = 75 and numberL3 = -6*3/4 = -4.
        bigFont = new Font("Helvetica", Font.PLAIN, 40 * modeScale[mode()] / 4);
        nameFont = new Font("TimesRoman", Font.PLAIN, 20 * modeScale[mode()] / 4);

        coor = new int[]{64 * modeScale[mode()] / 4, 96 * modeScale[mode()] / 4, 64 * modeScale[mode()] / 4, 296 * modeScale[mode()] / 4, 634 * modeScale[mode()] / 4, 96 * modeScale[mode()] / 4, 634 * modeScale[mode()] / 4, 296 * modeScale[mode()] / 4};
        handX = 95 * modeScale[mode()] / 4;
        handY = 530 * modeScale[mode()] / 4;
        handW = 105 * modeScale[mode()] / 4;
        cardW = 100 * modeScale[mode()] / 4;
        cardH = 150 * modeScale[mode()] / 4;
        nameY = 680 * modeScale[mode()] / 4;
        hornH = 16 * modeScale[mode()] / 4;
        hornKT = 6 * modeScale[mode()] / 4;
        hornBT = 26 * modeScale[mode()] / 4;
        hornL = 2 * modeScale[mode()] / 4;
        hornT = 34 * modeScale[mode()] / 4;
        cardBorder = 10 * modeScale[mode()] / 4;
        cardRound = 12 * modeScale[mode()] / 4;
        numberT = 80 * modeScale[mode()] / 4;
        numberL1 = 10 * modeScale[mode()] / 4;
        numberL2 = 48 * modeScale[mode()] / 4;
        numberL3 = -6 * modeScale[mode()] / 4;
        numberL4 = 22 * modeScale[mode()] / 4;
        numberL5 = 58 * modeScale[mode()] / 4;
        handBX = 16 * modeScale[mode()] / 4;
        handBY = 635 * modeScale[mode()] / 4;
        handBW = 106 * modeScale[mode()] / 4;
        handBH = 131 * modeScale[mode()] / 4;
        lshX = 301 * modeScale[mode()] / 4;
        lshY = 10 * modeScale[mode()] / 4;
        lshiX = 354 * modeScale[mode()] / 4;
        lshiY = 46 * modeScale[mode()] / 4;
        lshiG = 48 * modeScale[mode()] / 4;

        System.out.println("sechsnimmt" + mode() + "/");

        MediaTracker tracker = new MediaTracker(this);
        nimmtImg = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            // Images come from a folder named after the mode number, so each mode has its own set
            // of sizes.
            nimmtImg[i] = getImageLocal(mode() + "/" + imageNames[i]);
            tracker.addImage(nimmtImg[i], 5);
        }
        try {
            // checkID with true starts loading all images under id 5, and waitForID blocks until
            // they finish; an exception, such as an interrupted wait, is ignored.
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
        }
        // Unregisters the images once loaded; the tracker is used only for this wait.
        for (int i = 0; i < imageNames.length; i++) tracker.removeImage(nimmtImg[i]);
        tracker = null;
    }

    /**
     * Sends a sheet number tagged with 0x60000000, e.g. number 23 goes as 0x60000017; it is
     * ignored while animating or waiting for an answer.
     */
    public synchronized void sendLogicWahl(int what) {
        if (animation == 0 && !noResponse) {
            noResponse = true;
            Data dat = master.makeData(700);
            dat.v.addElement(new Integer(0x60000000 | what));
            master.sendDataObject(dat);
        }
    }

    /**
     * Sends a hand slot tagged with 0x20000000 under the same guard, e.g. slot 3 as 0x20000003.
     */
    public synchronized void sendHandWahl(int what) {
        if (animation == 0 && !noResponse) {
            noResponse = true;
            Data dat = master.makeData(700);
            dat.v.addElement(new Integer(0x20000000 | what));
            master.sendDataObject(dat);
        }
    }

    /**
     * Sends a row index tagged with 0x40000000 under the same guard.
     */
    public synchronized void sendRowWahl(int what) {
        if (animation == 0 && !noResponse) {
            noResponse = true;
            Data dat = master.makeData(700);
            dat.v.addElement(new Integer(0x40000000 | what));
            master.sendDataObject(dat);
        }
    }

    /**
     * master.to is offered the event first; if it takes it, only a repaint happens.
     */
    public boolean mouseMove(Event event, int x, int y) {
        if (master.to.mouseMove(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        // Hover applies only when this seat is the one choosing a row (phase - 4). The hit box is
        // five card steps wide and one card high, and a sound plays on entering a new row.
        if (iAmId > -1 && iAmId == phase - 4) {
            int oldOver = overRow;
            overRow = -1;
            for (int i = 0; i < 4; i++) {
                if (x >= coor[i * 2] && x < coor[i * 2] + 5 * handW && y > coor[(i * 2) + 1] && y < coor[(i * 2) + 1] + cardH) {
                    if (phase > 3) {
                        if (oldOver != i) playSound(2);
                        overRow = i;
                    }
                }
            }
            if (oldOver != overRow) repaint();
        } else {
            overRow = -1;
        }
        return false;
    }

    /**
     * Releases the hand button, hiding the hand again unless paint's other conditions show it.
     */
    public boolean mouseUp(Event event, int x, int y) {
        if (master.to.mouseUp(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        if (handBPressed) {
            handBPressed = false;
            repaint();
        }
        return false;
    }

    public boolean mouseDown(Event event, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        // Grid cell i covers column i % 10 and row i / 10 and sends number i + 1, e.g. number 23
        // is cell 22 at column 2, row 2.
        if (phase == 2) {
            for (int i = 0; i < 84; i++) {
                int ix = (i % 10) * lshiG;
                int iy = (i / 10) * lshiG;
                if (x > lshiX + ix && x < lshiX + ix + lshiG && y > lshiY + iy && y < lshiY + iy + lshiG) sendLogicWahl(i + 1);
            }
        }
        if (x >= handBX && x < handBX + handBW && y > handBY && y < handBY + handBH) {
            handBPressed = true;
            repaint();
        }
        // Picks one of ten slots as (x - handX) / handW, only in phase 0, e.g. in mode 3 x = 400
        // gives (400 - 95) / 105 = 2.
        if (x >= handX && x < handX + 10 * handW && y > handY && y < handY + cardH && phase == 0) sendHandWahl((x - handX) / handW);
        for (int i = 0; i < 4; i++) {
            if (x >= coor[i * 2] && x < coor[i * 2] + 5 * handW && y > coor[(i * 2) + 1] && y < coor[(i * 2) + 1] + cardH) {
                // Row clicks are sent whenever phase is above 3, without checking whose turn it
                // is.
                if (phase > 3) sendRowWahl(i);
            }
        }
        // Clicking inside the top-left square of the current mode leaves the game.
        if (x < backXY[mode() - 1][2] && y < backXY[mode() - 1][2]) master.sendLeave();
        return false;
    }

    public void drawKarte(Graphics g, int x, int y, int w) {
        drawKarte(g, x, y, w, true);
    }

    /**
     * w is the card number: w > 0 draws a face, or only its horns when full is false; -2 draws a
     * back; other values draw nothing.
     */
    public void drawKarte(Graphics g, int x, int y, int w, boolean full) {
        if (w > 0) {
            g.setFont(bigFont);
            if (full) {
                g.setColor(Color.white);
                g.fillRoundRect(x, y, cardW, cardH, cardRound, cardRound);
                // Later rules override earlier ones: grey by default, blue for multiples of 5,
                // orange for multiples of 10, purple for repeated digits such as 44.
                g.setColor(hellgrau);
                if (w % 5 == 0) g.setColor(hellblau);
                if (w % 10 == 0) g.setColor(Color.orange);
                if (w / 10 == w % 10) g.setColor(lila);
                g.fillRect(x + cardBorder, y + cardBorder, cardW - (2 * cardBorder), cardH - (2 * cardBorder));
                if (w % 5 == 0)
                    g.drawImage(nimmtImg[12], x + hornL, y + hornT, null);
                else
                    g.drawImage(nimmtImg[11], x + hornL, y + hornT, null);
                // Two digit images below 100; otherwise it draws the images for 1 and 0, then the
                // last digit.
                if (w < 100) {
                    int wl = w / 10;
                    int wr = w % 10;
                    g.drawImage(nimmtImg[wl + 1], x + numberL1, y + numberT, null);
                    g.drawImage(nimmtImg[wr + 1], x + numberL2, y + numberT, null);
                } else {
                    int wr = w % 10;
                    g.drawImage(nimmtImg[2], x + numberL3, y + numberT, null);
                    g.drawImage(nimmtImg[1], x + numberL4, y + numberT, null);
                    g.drawImage(nimmtImg[wr + 1], x + numberL5, y + numberT, null);
                }
            }
            // Horn count: 1, plus 1 for a multiple of 5, plus 1 for a multiple of 10, plus 4 for
            // repeated digits, plus 1 for 55, e.g. 10 gives 3, 33 gives 5, 55 gives 7.
            int s=1;
            if(w % 5 == 0) s++;
            if(w % 10 == 0) s++;
            if (w / 10 == w % 10) s += 4;
            if(w == 55) s++;

            // Counts of 7 and 5 are split into two centred rows (4+3 and 3+2); any other count
            // goes in one centred top row.
            int tr= s==7?4:s==5?3:s;
            int br=s==7?3: s==5 ?2 :0;
            for(int i=0;i<tr;i++)
                g.drawImage(nimmtImg[13], x + (cardW/2 - tr*hornH/2)+i*hornH, y +hornKT, null);
            for(int i=0;i<br;i++)
                 g.drawImage(nimmtImg[13], x + (cardW/2 - br*hornH/2)+i*hornH, y +hornKT+hornH, null);

        }
        if (w == -2) {
            g.setColor(Color.white);
            g.fillRoundRect(x, y, cardW, cardH, cardRound, cardRound);
            g.setColor(Color.black);
            g.fillRect(x + cardBorder, y + cardBorder, cardW - (2 * cardBorder), cardH - (2 * cardBorder));
            g.drawImage(nimmtImg[11], x + hornL, y + hornBT, null);
        }
    }

    /**
     * Draws 84 numbers centred in their cells; a zero entry gets a shadow 6 scaled units lower,
     * while any other entry is drawn 3 units lower without a shadow.
     */
    public void drawLogicSheet(Graphics g) {
        g.drawImage(nimmtImg[18], lshX, lshY, null);
        g.setFont(nameFont);
        for (int i = 0; i < 84; i++) {
            int x = (i % 10) * lshiG + (lshiG / 2);
            int y = (i / 10) * lshiG + g.getFontMetrics().getHeight();
            String w = "" + (i + 1);
            if (logicArr[i + 1] == 0) {
                drawBorderdString(g, shadow, shadow, w, lshiX + x - g.getFontMetrics().stringWidth(w) / 2, lshiY + y + (6 * modeScale[mode()] / 4));
            }
            drawBorderdString(g, Color.white, lila, w, lshiX + x - g.getFontMetrics().stringWidth(w) / 2, lshiY + y + ((logicArr[i + 1] == 0 ? 0 : 3) * modeScale[mode()] / 4));
        }
    }

    public void paint(Graphics g) {
        backG = master.getOffScreenGraphics();
        backG.drawImage(nimmtImg[0], 0, 0, this);
        // Shows the own hand in phase 0 while the own laid entry is not -2 (the value drawn as a
        // card back), while the hand button is held, or in phase 2 outside animation 7.
        boolean dispHand = (phase == 0 && iAmId > -1 && iAmId < auslage.length && auslage[iAmId] != -2) || handBPressed || (phase == 2 && animation != 7);
        if(iAmId > -1 && hand != null) {
            // The button's shadow moves up 5 scaled units while the hand is shown.
            backG.drawImage(nimmtImg[17], handBX, handBY - (dispHand ? 5*modeScale[mode()]/4 : 0), null);
            backG.drawImage(nimmtImg[16], handBX, handBY, null);
        }

        // Shows one ranking line at a time: w = animD / 50 is the rank and d slides in from
        // fluppX, e.g. animD 75 shows rank 2 at fluppX[25] = 610 scaled. The three parts are
        // centred on d as one string.
        if (animD > -1 && result != null) {
            backG.setFont(bigFont);
            int d = fluppX[animD % 50] * modeScale[mode()] / 4;
            int y = 506*modeScale[mode()]/4;
            int w = animD / 50;
            String strA = "" + (w + 1) + ". ";
            String strB = "" + spielerName[result[w][0]] + " ";
            String strC = result[w][1] + " " + localStrings[0];
            int widthA = backG.getFontMetrics().stringWidth(strA);
            int widthB = backG.getFontMetrics().stringWidth(strB);
            int widthC = backG.getFontMetrics().stringWidth(strC);
            drawBorderdString(backG,shadow,shadow,strA+strB+strC,d-(widthA+widthB+widthC)/2+2*modeScale[mode()]/4,y+4*modeScale[mode()]/4);
            drawBorderdString(backG,rot,lila,strA,d-(widthA+widthB+widthC)/2,y);
            drawBorderdString(backG,Color.white,lila,strB,d-(widthA+widthB+widthC)/2+widthA,y);
            drawBorderdString(backG,tuerkis,lila,strC,d-(widthA+widthB+widthC)/2+widthA+widthB,y);
        }
        for (int i = 0; i < 4; i++) {
            // A row being carried off in animation 1 is skipped here and drawn moving below.
            if (animation != 1 || animRow != i) {
                for (int j = 0; j < board[i].length; j++) {
                    if (overRow == i) {
                        // The hovered row is lifted 8 scaled units, and one card 12, above a
                        // shadow offset the same amount downward.
                        int of = j == frame % 5 ? 12 : 8;
                        drawShadow(backG, coor[(i * 2) + 0] + handW * j, coor[(i * 2) + 1] + of * modeScale[mode()] / 4, cardW, cardH);
                        drawKarte(backG, coor[(i * 2) + 0] + handW * j, coor[(i * 2) + 1] - of * modeScale[mode()] / 4, board[i][j]);
                    } else {
                        int cx = coor[(i * 2) + 0] + handW * j;
                        // In animation 2 with column flag 1, the row's cards slide right by one
                        // card step over the 20 ticks.
                        if (animCol == 1 && animRow == i && animation == 2) cx += handW * (20 - animC) / 20;
                        drawKarte(backG, cx, coor[(i * 2) + 1], board[i][j]);
                    }
                }
            }
        }
        if (phase == 2) {
            drawLogicSheet(backG);
        }
        backG.setColor(shadow);
        // Slot outlines: ten from slot 0 when the hand is shown, otherwise slots 1 to 8, where
        // player j's laid card sits.
        for (int j = dispHand ? 0 : 1; j < 9 + (dispHand ? 1 : 0); j++)
            backG.drawRect(handX + handW * j - 1, handY - 1, cardW + 2, cardH + 2);

        if (hand != null && dispHand) {
            for (int j = 0; j < hand.length; j++) {
                drawKarte(backG, handX + handW * j, handY, hand[j]);
            }
        } else {
            backG.setColor(Color.white);
            // Laid cards sit at slot j + 1; the one in flight during animation 2 is skipped.
            for (int j = 0; j < auslage.length; j++) if (animation != 2 || animPl != j) drawKarte(backG, handX + handW * (j + 1), handY, auslage[j]);
        }
        backG.setFont(nameFont);
        // Name colours are applied in order, so red for the current chooser beats the flashing
        // white of animations 4 and up, which beats orange for the lowest total.
        for (int i = 0; i < anzSpieler; i++) {
            Color nameColor = Color.white;
            if (winnerScore == spielerPunkteGesamt[i]) nameColor = Color.orange;
            if (animation >= 4 && (animC / 10) % 2 == i % 2) nameColor = Color.white;
            if (phase - 4 == i || (phase == 2 && logicArr[0] == i)) nameColor = Color.red;
            drawSizedBorderdString(backG,nameColor,Color.black,spielerName[i],handX+(i+1)*handW,nameY+backG.getFontMetrics().getHeight(),handW + numberL3);
            drawBorderdString(backG, Color.white, Color.black, " : " + spielerPunkte[i] + " / " + spielerPunkteGesamt[i], handX + (i + 1) * handW + hornH, nameY + backG.getFontMetrics().getHeight() + backG.getFontMetrics().getAscent());
            backG.drawImage(nimmtImg[13],handX+(i+1)*handW,nameY+backG.getFontMetrics().getHeight()+backG.getFontMetrics().getAscent()-hornH,null);
        }

        if (animation == 2) {
            // The card flies from the player's slot to just past the row's end when the column
            // flag is 0, or to the row start when it is 1. Its position is interpolated by (20 -
            // animC)/20 and lifted by jiy, e.g. animC 10 is halfway up with a 40-pixel lift.
            int dx = coor[(animRow * 2) + 0] + (animCol == 0 ? handW * board[animRow].length : 0);
            int dy = coor[(animRow * 2) + 1];
            int sx = handX + handW * (animPl + 1);
            int sy = handY;
            int vx = dx - sx;
            int vy = dy - sy;
            drawShadow(backG, sx + (vx * (20 - animC) / 20), sy + (vy * (20 - animC) / 20), cardW, cardH);
            drawKarte(backG, sx + (vx * (20 - animC) / 20), sy + (vy * (20 - animC) / 20) - (jiy[animC] * 4), auslage[animPl]);
        }
        if (animation == 1) {
            // Each card of the taken row flies to the player's name with only its horns shown.
            for (int j = 0; j < board[animRow].length; j++) {
                int sx = coor[(animRow * 2) + 0] + handW * j;
                int sy = coor[(animRow * 2) + 1];
                int dx = handX + handW * (animPl + 1);
                int dy = nameY;
                int vx = dx - sx;
                int vy = dy - sy;
                drawKarte(backG, sx + (vx * (20 - animC) / 20), sy + (vy * (20 - animC) / 20) - (jiy[animC] * 4), board[animRow][j], false);
            }
        }
        if (animation == 5 && 40 - animC >= 0) {
            // The frame index 40 - animC walks fallY; the image at index 15 is drawn first as the
            // underlay, and the player's name is centred below it.
            int py = fallY[40 - animC] * modeScale[mode()] / 4;
            backG.drawImage(nimmtImg[15], 450 * modeScale[mode()] / 4, py, null);
            backG.drawImage(nimmtImg[14], 450 * modeScale[mode()] / 4, py, null);
            backG.setFont(bigFont);
            drawBorderdString(backG, tuerkis, lila, spielerName[animPl], 620 * modeScale[mode()] / 4 - backG.getFontMetrics().stringWidth(spielerName[animPl]) / 2, py + 283 * modeScale[mode()] / 4);
        }
        if (animation == 7) {
            // Starts at the centre of the sheet cell of animCard, using mouseDown's grid, and ends
            // on the player's laid slot.
            int sx = lshiX + (animCard % 10) * lshiG + (lshiG / 2) - cardW / 2;
            int sy = lshiY + (animCard / 10) * lshiG + (lshiG / 2) - cardH / 2;
            int dx = handX + handW * (animPl + 1);
            int dy = handY;
            int vx = dx - sx;
            int vy = dy - sy;
            drawShadow(backG, sx + (vx * (20 - animC) / 20), sy + (vy * (20 - animC) / 20), cardW, cardH);
            drawKarte(backG, sx + (vx * (20 - animC) / 20), sy + (vy * (20 - animC) / 20) - (jiy[animC] * 4), animCard);
        }
        // Draws the back button last so it stays on top.
        backG.drawImage(master.baseImage[0], backXY[mode() - 1][0], backXY[mode() - 1][1], this);
        master.drawRest(g);
    }
}
