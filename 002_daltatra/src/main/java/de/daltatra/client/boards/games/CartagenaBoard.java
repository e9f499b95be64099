/*
 * Client-side view and input handler for a 36-field path board game. getData receives packed board
 * and player state from the server, paint draws it into the master's off-screen graphics, and the
 * mouse handlers turn presses, drags and releases into packed move messages. Each field in weg
 * holds a card symbol in bits 0–2 and up to three figure slots of three bits above that, and
 * knastBoot holds per-player figure counts for two off-path areas in three-bit slots. Mouse
 * handlers scale screen coordinates to a base layout by x*2/modeScales[mode()], and drawing scales
 * base values back by modeScales/2, or by /4 for values kept at double size. mouseDown picks a
 * selection, mouseDrag moves the dragged image, mouseUp sends the move, and run plays background
 * sounds until quit.
 */
package de.daltatra.client.boards.games;

import de.Data;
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

public class CartagenaBoard
 extends LocalPanel
 implements ClientPanel, Runnable {

    /**
     * background is the board image; buttDown is the pressed pass button, drawn only while bDown
     * is set.
     */
    Image background, buttDown;
    Image karte[] = new Image[6];
    Image runde[] = new Image[3];
    /**
     * Columns are player index 0..4; row 0 is the normal figure, row 1 the highlighted or dragged
     * figure, row 2 the marker drawn behind the current player's card row.
     */
    Image spielerImg[][] = new Image[3][5];
    Graphics screen;
    Color farbe[] = new Color[5];
    /**
     * Has six entries, while the other per-player arrays have five; filled by getData type 2702.
     */
    String spielerName[] = {"", "", "", "", "", ""};
    int spielerPunkte[] = new int[5];
    /**
     * Up to 12 card symbols shown in the top row; -1 leaves a place empty.
     */
    int kartenOben[] = new int[12];
    /**
     * Index 0 is the left area and index 1 the boat (selected by passing 37); player p uses bits
     * 3p..3p+2 of each word.
     */
    int knastBoot[] = new int[2];
    /**
     * spielerKarten[player][symbol] is the number of that symbol held; zero hides the card.
     */
    int spielerKarten[][] = new int[5][6];
    boolean iAmPlaying = false;
    /**
     * Quarter-scale x positions of at most three round images drawn by drawCounter.
     */
    int placeC[] = {812, 868, 932};
    /**
     * Grid column and row of each of the 36 path fields; field t covers 32x32 base pixels at
     * (feldX*32+61, feldY*32+70), e.g. field 0 at (61, 230) and field 35 at (509, 198).
     */
    int feldX[] = {0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 4, 5, 6, 6, 6, 6, 6, 7, 8, 9, 9, 9, 9, 9, 9, 10, 11, 11, 11, 12, 13, 13, 14};
    int feldY[] = {5, 4, 3, 2, 1, 0, 0, 0, 0, 1, 2, 3, 4, 4, 4, 4, 3, 2, 1, 0, 0, 0, 0, 1, 2, 3, 4, 5, 5, 5, 4, 3, 3, 3, 4, 4};
    /**
     * Boat positions at double base scale: drawing divides by 4 after scaling and hit tests divide
     * by 2, e.g. player 0 has 1151, drawn at x 575 in mode 1 and hit-tested from 1151/2 = 575.
     */
    int bootX[] = {4604 / 4, 4460 / 4, 4484 / 4, 4588 / 4, 4636 / 4};
    int bootY[] = {1740 / 4, 2100 / 4, 1876 / 4, 2252 / 4, 2004 / 4};
    /**
     * Base y of each player's card row; players 3 and 4 reuse the rows of players 1 and 2 in a
     * right-hand column.
     */
    int tabY[] = {240 + 20, 380 - 71, 435 - 77, 543 - 234, 596 - 238};
    /**
     * Replaced by the server array in getData, which also carries the two knastBoot words at
     * indices 36 and 37.
     */
    int weg[] = new int[36];
    /**
     * iAmId -1 means this client has no seat; kartex, kartey and gangKarteGeklickt are read by
     * sendZug.
     */
    int anzSpieler = 0, iAmId = -1, currentPlayer = -1,
            currentSteps = -1, counter = 0, angeklicktx = -1,
            angeklickty = -1, kartex = -1, kartey = -1,
            gangKarteGeklickt = -1;
    boolean bDown = false;
    Font textFont = new Font("Helvetica", Font.PLAIN, 10),
            counterFont = new Font("TimesRoman", Font.BOLD, 18);
    MediaTracker mt = new MediaTracker(this);
    String picsDir = "1/";
    /**
     * Indexed by mode(); index 0 holds 0 and is used as a divisor, so only modes 1..3 work, giving
     * base-to-screen factors 1, 1.5 and 2.
     */
    int modeScales[] = {0, 2, 3, 4};
    /**
     * frame counts 150 ms ticks of run; nextSound is the frame at which the next background sound
     * is due.
     */
    int frame = 0, nextSound = 0;
    int dragX = 0, dragY = 0;
    boolean drag = false;
    /**
     * selFeld is a field 0..35, 254 for the boat or 255 for the left area; selPos is a figure slot
     * 0..2, or 1 for boat and area picks; selKarte is a card symbol; -1 means none.
     */
    int selFeld = -1, selPos = -1, selKarte = -1;
    /**
     * (x, y) offsets of figure slots 0..2 inside a field: (0,0), (13,7) and (0,13), before an
     * extra 3 pixels in x.
     */
    int popOff[] = {0, 0, 13, 7, 0, 13};

    public CartagenaBoard() {
        resize(610, 392);
    }

    public void changeBoard(BaseBoard old) {
        // The images and font are rebuilt for the new mode; the game state is taken over from the
        // old board.
        CartagenaBoard board = (CartagenaBoard) old;
        // Arrays are assigned by reference, so both boards share the same state objects after the
        // switch.
        weg = board.weg;
        kartenOben = board.kartenOben;
        knastBoot = board.knastBoot;
        spielerKarten = board.spielerKarten;
        spielerName = board.spielerName;
        spielerPunkte = board.spielerPunkte;
        anzSpieler = board.anzSpieler;
        iAmId = board.iAmId;
        currentPlayer = board.currentPlayer;
        currentSteps = board.currentSteps;
        iAmPlaying = board.iAmPlaying;
        loadImages();
    }

    public void loadImages() {
        // Each mode has its own image folder; the font size 10*modeScales/2 gives 10, 15 and 20
        // for modes 1, 2 and 3.
        picsDir = mode() + "/";
        textFont = new Font("Helvetica", Font.PLAIN, 10 * modeScales[mode()] / 2);
        background = getImage(picsDir + "bg.jpg");
        buttDown = getImage(picsDir + "bhigh.gif");
        // Every image uses tracker ID 1, so a single wait covers them all.
        mt.addImage(background, 1);
        mt.addImage(buttDown, 1);
        for (int t = 0; t < 6; t++) {
            karte[t] = getImage(picsDir + "symbol" + (t + 1) + ".gif");
            mt.addImage(karte[t], 1);
        }
        for (int t = 0; t < 3; t++) {
            runde[t] = getImage(picsDir + "runde" + (t + 1) + ".gif");
            mt.addImage(runde[t], 1);
        }
        for (int t = 0; t < 5; t++) {
            spielerImg[0][t] = getImage(picsDir + "figur" + t + ".gif");
            mt.addImage(spielerImg[0][t], 1);
            spielerImg[1][t] = getImage(picsDir + "bfigur" + t + (Client.standAlone ? ".png" : ".gif"));
            mt.addImage(spielerImg[1][t], 1);
            spielerImg[2][t] = getImage(picsDir + "high" + (t + 1) + ".gif");
            mt.addImage(spielerImg[2][t], 1);
        }
        // checkID with true starts loading; waitForID blocks until each ID-1 image has finished or
        // failed, and an interruption is swallowed.
        try {
            mt.checkID(1, true);
            mt.waitForID(1);
        } catch (Exception e) {
        }
    }

    public boolean hasMode(int mo) {
        return mo == 1 || mo == 2 || mo == 3;
    }

    public void init(String params) {
        // Player colours in player-index order, set before the params reach the base init.
        farbe[0] = new Color(255, 255, 255);
        farbe[1] = new Color(246, 51, 51);
        farbe[2] = new Color(39, 82, 242);
        farbe[3] = new Color(221, 248, 39);
        farbe[4] = new Color(164, 105, 50);
        super.init(params);
    }
    
    protected boolean localInit () {
        loadImages ();
        repaint ();
	// run picks index 4 + rnd(5), the positions of the five bg entries in this list.
	return getSoundPack (null,
			     new String[] {
				 "walk.au", "yeah.au", "no.au", "door.au",
                "bg0.au", "bg1.au", "bg2.au", "bg3.au", "bg4.au"
			     });
    }
    
    public void run() {
        while (!quit) {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
            }
            frame++;
            // The next due frame moves forward by 60 + rnd(25) frames, and 60 frames of 150 ms are
            // 9 seconds.
            if (frame >= nextSound || nextSound == 0) {
                playSound(4 + rnd(5));
                nextSound += 60 + rnd(25);
            }
        }
    }
    
    public void getData (int typ, Data dat) {

        switch (typ) {
            // Board message: weg must have at least 38 entries (36 fields plus both knastBoot
            // words), followed by kartenOben.
            case 2700:
                weg = (int[]) (dat.v.elementAt(0));
                knastBoot[0] = weg[36];
                knastBoot[1] = weg[37];
                kartenOben = (int[]) (dat.v.elementAt(1));
                repaint();
                break;
            // daten holds player count, own id, current player and steps; playerK is 30 bytes
            // row-major, so player i, symbol j sits at i*6+j.
            case 2701:
                int[] daten = (int[]) (dat.v.elementAt(0));
                byte[] playerK = (byte[]) (dat.v.elementAt(1));
                int c = 0;
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 6; j++) {
                        spielerKarten[i][j] = playerK[c++];
                    }
                }
                anzSpieler = daten[0];
                iAmId = daten[1];
                currentPlayer = daten[2];
                currentSteps = daten[3];
                // Input is enabled only on this client's own turn and only when it has a seat.
                if (currentPlayer == iAmId && iAmId != -1) {
                    iAmPlaying = true;
                } else {
                    iAmPlaying = false;
                }
                break;
            // Names sit at even positions of the vector, one per player; odd elements are skipped.
            case 2702:
                int c1 = 0;
                for (int i = 0; i < anzSpieler; i++) {
                    spielerName[i] = (String) (dat.v.elementAt(c1));
                    c1 += 2;
                }
                break;
        }
        // Every message type ends in a repaint, so type 2700 repaints twice.
        repaint();
    }
    
    /**
     * Reads spielerKarten[kartey][kartex] first, so both must be valid indices; sends 255 when no
     * gang card was clicked, then clears the click state.
     */
    public void sendZug() {
        int skarte = spielerKarten[kartey][kartex];
        int gangKarte = gangKarteGeklickt;
        if (gangKarte == -1) {
            gangKarte = 255;
        }
        sendMoveForward(gangKarte, kartex);
        kartex = -1;
        kartey = -1;
        angeklicktx = -1;
        angeklickty = -1;
        gangKarteGeklickt = -1;
    }
    
    public synchronized void sendPasse() {

        Data dat = master.makeData(2700);
        // A pass is type 2700 with only bit 30 set.
        dat.v.addElement(new Integer(1 << 30));
        master.sendDataObject(dat);
    }
    
    public synchronized void sendMoveForward(int von, int mit) {

        Data dat = master.makeData(2700);
        // The field goes in the low 8 bits and the card symbol above them, e.g. field 12 with
        // symbol 3 gives 12 | 768 = 780.
        dat.v.addElement(new Integer(von | (mit << 8)));
        master.sendDataObject(dat);
    }
    
    public synchronized void sendMoveBackward(int von, int nach) {

        Data dat = master.makeData(2700);
        // Bit 29 marks a backward move, with the source field in the low 8 bits and the target in
        // bits 8..15.
        dat.v.addElement(new Integer(1 << 29 | von | (nach << 8)));
        master.sendDataObject(dat);
    }
    
    public void setStartEnd (int wo, int anz, int spieler) {

        if (wo == 37) {
            wo = 1;
        } else {
            wo = 0;
        }
        // Clears the player's three bits, then sets anz; e.g. spieler 2, anz 5 makes bits 6..8
        // read 101, adding 320. anz must be 0..7, or it overlaps the next player's slot.
        knastBoot[wo] = (knastBoot[wo] & ~(7 << (spieler * 3))) | (anz << (spieler * 3));
    }
    
    public int getStartEnd (int wo, int spieler) {

        if (wo == 37) {
            wo = 1;
        } else {
            wo = 0;
        }
        // 37 reads the boat word and any other value reads the left-area word, as in setStartEnd.
        return ((knastBoot[wo] >> (spieler * 3)) & 7);
    }
    
    public int getGangFigur (int gangNr, int stelle) {

        // Slot stelle uses bits 3*stelle+3..3*stelle+5 and stores colour+1, so 0 means empty and
        // is reported as 100; e.g. weg[t] = 19 gives figure 1 in slot 0 and card 3.
        int das = (weg[gangNr] >> (stelle * 3 + 3)) & 7;
        if (das == 0) {
            return 100;
        } else {
            return das - 1;
        }
    }
    
    public void setGangFigur (int wo, int farbe, int stelle) {

        // Adds 1 so that 0 stays free to mark an empty slot; farbe must be 0..6.
        farbe++;
        weg[wo] = (weg[wo] & ~(7 << (3 * stelle + 3))) | (farbe << (3 * stelle + 3));
    }
    
    public int getGangKarte (int gangNr) {

        return (weg[gangNr] & 7);
    }
    
    public void setGangKarte (int wo, int welche) {

        // drawGangKarten indexes the six karte images with this value, so it must be 0..5.
        weg[wo] = (weg[wo] & ~7) | welche;
    }
    
    public boolean mouseMove (Event ev, int x, int y) {
        // The overlay master.to gets the event first; if it handles it, nothing else runs.
        if (master.to.mouseMove (x, y)) {
            repaint ();
            return true;
        }
        x = master.convert (x);
        y = master.convert (y);
        x = x * 2 / modeScales[mode()];
        y = y * 2 / modeScales[mode()];
        boolean oldOver = bDown;
        bDown = false;
        if (iAmPlaying == true) {
            // Pass button hit box in base coordinates; paint draws the button at 992/4, 180/4
            // times the scale, which is 496, 90 in mode 1.
            if (x > 495 && y > 90 && x < 522 && y < 124) {
                bDown = true;
                repaint();
            }
        }
        if (oldOver != bDown) {
            repaint();
        }
        return true;
    }
    
    public boolean mouseDrag (Event ev, int x, int y) {

        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }

        // Keeps converted but unscaled coordinates, because paint draws the dragged image directly
        // at screen scale.
        if (drag && (selKarte > -1 || selFeld > -1)) {
            x = master.convert(x);
            y = master.convert(y);
            dragX = x;
            dragY = y;
            repaint();
        }
        return true;
    }
    
    public boolean mouseUp (Event ev, int x, int y) {
        if (master.to.mouseUp (x, y)) {
            repaint ();
            return true;
        }
        x = master.convert (x);
        y = master.convert (y);
        x = x * 2 / modeScales[mode()];
        y = y * 2 / modeScales[mode()];
        // Returns -100 when the pointer is off the board, which blocks both sends below.
        int wo = getOverFeld (x, y);
        if (drag && wo > -1) {
            if (selKarte > -1) {
                sendMoveForward(wo, selKarte);
            }
            // A figure may only be moved to a lower field index; the boat's 254 is above every
            // field.
            if (selFeld > wo) {
                sendMoveBackward(selFeld, wo);
            }
        }
        if (drag) {
            selKarte = -1;
            selFeld = -1;
            selPos = -1;
            dragX = x;
            dragY = y;
            repaint();
            drag = false;
        }
        if (bDown) {
            bDown = false;
            // The pass is sent only if the release is still over the button.
            if (x > 495 && y > 90 && x < 522 && y < 124) {
                sendPasse();
            }
            repaint();
        }
        return false;
    }
    
    public boolean mouseDown (Event ev, int tx, int ty) {
        if (master.to.mouseDown (tx, ty)) {
            repaint ();
            return true;
        }
        tx = master.convert (tx);
        ty = master.convert (ty);
        // Scaled base coordinates feed hit tests, while tx and ty are kept for the drag image.
        int x = tx * 2 / modeScales[mode()];
        int y = ty * 2 / modeScales[mode()];
        drag = false;
        selKarte = -1;
        selFeld = -1;
        selPos = -1;
        // A press in the top-left 40x40 corner leaves the game but does not return, so the checks
        // below still run.
        if (x < 40 && y < 40) {
            master.sendLeave ();
        }
        if (iAmPlaying) {
            if (x > 495 && y > 90 && x < 522 && y < 124) {
                bDown = true;
                repaint();
            }
        }
        if (iAmPlaying) {
            // Fields are tested before the boat and the card rows, and the first hit returns, so a
            // field press wins.
            if (gang (x, y)) {
                drag = true;
                dragX = tx;
                dragY = ty;
                repaint();
                return true;
            }
        }
        if (iAmPlaying) {
            if (boot(x, y)) {
                drag = true;
                dragX = tx;
                dragY = ty;
                repaint();
                return true;
            }
        }
        if (spielerKarten (x, y, tx, ty)) {
            return true;
        }
        return false;
    }
    
    /**
     * Only the current player's boat figure can be picked, only when its count is above zero,
     * inside a 16x16 base box; sets selFeld 254.
     */
    public boolean boot (int mx, int my) {

        int x, y, pl;
        for (pl = 0; pl < anzSpieler; pl++) {
            if (pl == currentPlayer) {
                if (getStartEnd(37, pl) > 0) {
                    x = bootX[pl] / 2;
                    y = bootY[pl] / 2;
                    if (mx > x && mx < x + 16 && my > y && my < y + 16) {
                        selFeld = 254;
                        selPos = 1;
                        repaint();
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Player columns sit 15 base pixels apart starting at x 18, and figures stack 15 pixels down
     * from y 280, the same layout as drawKnast; only current-player figures set selFeld 255.
     */
    public boolean knast (int mx, int my) {

        int x, y, pl, az;
        if (mx > 21 && mx < 94 && my > 280 && my < 366) {
            x = 3;
            y = 280;
            for (pl = 0; pl < anzSpieler; pl++) {
                x = x + 15;
                for (az = 0; az < getStartEnd(0, pl); az++) {
                    if (mx > x && mx < x + 16 && my > y + az * 15 &&
                            my < y + az * 15 + 16 && pl == currentPlayer) {
                        selFeld = 255;
                        selPos = 1;
                        repaint();
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Fields are tested first and give 0..35; the left-area rectangle gives 255 and anything else
     * gives -100.
     */
    public int getOverFeld (int mx, int my) {

        int t, x, y;
        for (t = 0; t < 36; t++) {
            x = feldX[t] * 32 + 61;
            y = feldY[t] * 32 + 70;
            if (mx > x && mx < x + 32 && my > y && my < y + 32) {
                return t;
            }
        }
        if (mx > 21 && mx < 94 && my > 280 && my < 366) {
            return 255;
        }
        return -100;
    }
    
    /**
     * Any press on a field selects it, even an empty one; selPos is set only on a 13x13 slot
     * holding the current player's figure, e.g. field 0, slot 1 starts at (77, 237).
     */
    public boolean gang (int mx, int my) {

        int t, x, y, c, vx, vy;
        for (t = 0; t < 36; t++) {
            x = feldX[t] * 32 + 61;
            y = feldY[t] * 32 + 70;
            if (mx > x && mx < x + 32 && my > y && my < y + 32) {
                selPos = -1;
                selFeld = t;
                for (c = 0; c < 3; c++) {
                    vx = feldX[t] * 32 + 61 + 3 + popOff[c * 2];
                    vy = feldY[t] * 32 + 70 + popOff[c * 2 + 1];

                    if (mx > vx && my > vy && mx < vx + 13 && my < vy + 13) {
                        if (getGangFigur(t, c) == currentPlayer) {
                            selPos = c;
                        }
                    }
                }
                repaint();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only the current player's row, only cards with a nonzero count and only while iAmPlaying;
     * card x is symbol*32 + px.
     */
    public boolean spielerKarten (int mx, int my, int tx, int ty) {

        int x, y, px = 125;
        for (y = 0; y < anzSpieler; y++) {
            if (y > 2) {
                px = 328;
            }
            for (x = 0; x < 6; x++) {
                if (spielerKarten[y][x] != 0) {
                    if (y == currentPlayer) {
                        if (mx > x * 32 + px && mx < x * 32 + px + 32 &&
                                my > tabY[y] && my < tabY[y] + 32 && iAmPlaying) {
                            selKarte = x;
                            drag = true;
                            dragX = tx;
                            dragY = ty;
                            repaint();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    public void paint (Graphics g) {

        // Every layer goes to the master's off-screen graphics, later layers over earlier ones,
        // before master.drawRest receives g.
        screen = master.getOffScreenGraphics();
        screen.drawImage(background, 0, 0, this);
        if (bDown) {
            screen.drawImage(buttDown, 992 * modeScales[mode()] / 4, 180 * modeScales[mode()] / 4, null);
        }
        drawGangKarten();
        drawKartenOben();
        drawSpielerKarten();
        drawKnast();
        drawBoot();
        drawCounter();
        if (selKarte > -1 && drag) {
            // The dragged image is drawn last so it stays on top, centred by half of 24 base
            // pixels.
            screen.drawImage(karte[selKarte], dragX - 12 * modeScales[mode()] / 2,
                    dragY - 12 * modeScales[mode()] / 2, null);
        }
        // Needs a chosen slot, so dragging an empty field draws no figure.
        if (selFeld > -1 && selPos > -1 && currentPlayer > -1 && drag) {
            screen.drawImage(spielerImg[1][currentPlayer], dragX - 12 * modeScales[mode()] / 2,
                    dragY - 12 * modeScales[mode()] / 2, null);
        }
        master.drawRest(g);
    }
    
    public void drawGangKarten() {

        int t, c, x, y, vx, vy, b, figur;
        for (t = 0; t < 36; t++) {
            screen.drawImage(karte[getGangKarte(t)], (feldX[t] * 32 + 61) * modeScales[mode()] / 2,
                    (feldY[t] * 32 + 70) * modeScales[mode()] / 2, null);
            for (c = 0; c < 3; c++) {
                figur = getGangFigur(t, c);
                if (figur != 100) {
                    b = 0;
                    vx = feldX[t] * 32 + 61 + 3 + popOff[c * 2];
                    vy = feldY[t] * 32 + 70 + popOff[c * 2 + 1];
                    // The selected slot uses the highlighted row 1.
                    if (selPos == c && selFeld == t) {
                        b = 1;
                    }
                    screen.drawImage(spielerImg[b][figur], vx * modeScales[mode()] / 2,
                            vy * modeScales[mode()] / 2, null);
                }
            }
        }
    }
    
    public void drawKartenOben() {

        int t;
        for (t = 0; t < 12; t++) {
            if (kartenOben[t] != -1) {
                // Top row at base y 14, card places 32 pixels apart from x 87.
                screen.drawImage(karte[kartenOben[t]], (t * 32 + 87) * modeScales[mode()] / 2,
                        14 * modeScales[mode()] / 2, null);
            }
        }
    }
    
    public void drawSpielerKarten() {

        int x, y, px = 127, px2 = 252, py2 = 480;
        // The first pass draws the current player's marker so that every card row drawn in the
        // second pass lies above it; px2 and py2 are quarter-scale values, with rows at 480, 580
        // and 680.
        for (y = 0; y < anzSpieler; y++) {
            if (y > 2) {
                px = 330;
                px2 = 648;
                py2 = 480 + 100 * (y - 2);
            } else {
                py2 = 480 + 100 * y;
            }
            if (y == currentPlayer) {
                screen.drawImage(spielerImg[2][y], px2 * modeScales[mode()] / 4, py2 * modeScales[mode()] / 4, null);
            }
        }
        px = 127;
        px2 = 252;
        py2 = 480;
        for (y = 0; y < anzSpieler; y++) {
            if (y > 2) {
                px = 330;
                px2 = 648;
                py2 = 480 + 100 * (y - 2);
            } else {
                py2 = 480 + 100 * y;
            }
            for (x = 0; x < 6; x++) {
                if (spielerKarten[y][x] != 0) {
                    screen.drawImage(karte[x], (x * 32 + px) * modeScales[mode()] / 2,
                            tabY[y] * modeScales[mode()] / 2, null);
                    screen.setColor(Color.red);
                    screen.setFont(textFont);
                    // Count label at the lower right of each card.
                    drawBorderdString(screen, Color.white, Color.black, "" + spielerKarten[y][x],
                            (x * 32 + px + 22) * modeScales[mode()] / 2, (tabY[y] + 30) * modeScales[mode()] / 2);
                    if (kartex == x && kartey == y) {
                        screen.setColor(Color.white);
                    }
                }
            }
            screen.setFont(textFont);
            screen.setColor(Color.black);
            // The current player's name is shifted by two spaces and marked with a 3x3 square.
            if (y == currentPlayer) {
                screen.drawString("  " + spielerName[y], (px + 6) * modeScales[mode()] / 2, (tabY[y] - 5) * modeScales[mode()] / 2);
                screen.fillRect((px + 6) * modeScales[mode()] / 2, (tabY[y] - 10) * modeScales[mode()] / 2,
                        3 * modeScales[mode()] / 2, 3 * modeScales[mode()] / 2);
            } else {
                screen.drawString("" + spielerName[y], (px + 6) * modeScales[mode()] / 2, (tabY[y] - 5) * modeScales[mode()] / 2);
            }
        }
    }
    
    public void drawKnast() {

        // Reads the left-area word; only the first figure of a stack is highlighted when selFeld
        // is 255.
        int x = 3, y = 280, b, pl, az;
        for (pl = 0; pl < anzSpieler; pl++) {
            x = x + 15;
            for (az = 0; az < getStartEnd(0, pl); az++) {
                b = 0;
                if (selFeld == 255 && selPos == 1 && az == 0) {
                    b = 1;
                }
                screen.drawImage(spielerImg[b][pl], x * modeScales[mode()] / 2,
                        (y + az * 15) * modeScales[mode()] / 2, null);
            }
        }
    }
    
    public void drawBoot() {

        int pl, b;
        for (pl = 0; pl < anzSpieler; pl++) {
            // Draws the boat figure only when the count is above zero, with the count as a label.
            if (getStartEnd(37, pl) > 0) {
                b = 0;
                if (selFeld == 254 && selPos == 1 && pl == currentPlayer) {
                    b = 1;
                }
                screen.drawImage(spielerImg[b][pl], bootX[pl] * modeScales[mode()] / 4, bootY[pl] * modeScales[mode()] / 4, null);
                drawBorderdString(screen, Color.white, Color.black, "" + getStartEnd(37, pl),
                        (bootX[pl] + 20) * modeScales[mode()] / 4, (bootY[pl] + 38) * modeScales[mode()] / 4);
            }
        }
    }
    
    public void drawCounter() 
    {
        if ( currentPlayer > -1 )
        {

               // Draws one round image per step; runde and placeC each have three entries, so
               // currentSteps must be at most 3.
               for (int i = 0; i < currentSteps; i++)
                    screen.drawImage(runde[ i ], placeC[ i ] * modeScales[mode()] / 4, 180 * modeScales[mode()] / 4, null);
        }
    }
}
