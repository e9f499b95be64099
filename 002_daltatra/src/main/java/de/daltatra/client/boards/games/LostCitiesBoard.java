/*
 * Client-side board for a two-player card game. It receives table state from the server through
 * getData, draws that state into an off-screen buffer in paint, and turns mouse clicks and drags
 * into messages sent back through master. Message 900 refills the card stacks in feld, 901 sets
 * the player, turn and hand state, and 902 sets names and scores. localInit must load the images
 * and build the tinted card images before paint can draw cards. The drag state (ceOffX, ceTile,
 * ceX, ceY) is shared by mouseDown, mouseDrag, mouseUp and paint.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

public class LostCitiesBoard extends LocalPanel implements ClientPanel {

    Font fontDefault = new Font("Helvetica", Font.PLAIN, 12),
            fontNamen = new Font("Helvetica", Font.PLAIN, 14),
            fontScore = new Font("Helvetica", Font.BOLD, 16);

    Image backImage;
    Graphics backG;

    /**
     * One RGB colour per suit; index i matches feld[i], playerImg[i] and playerBottomImg[i], and
     * col[0] and col[1] also colour the two player names.
     */
    int[] col = {0xff4040, 0x00c000, 0x8080ff, 0xf0f0f0, 0xffa000};
    String[] spielerName = {"", "", "", "", "", ""};
    int[] spielerPunkte = new int[4];

    /**
     * Index layout used elsewhere: 0 is the background, 1-10 are card faces by value, 11-15 are
     * per-suit strips, 16-20 are card bottoms, and 21-25 are per-suit column images.
     */
    String[] imageNames = {
            "background.jpg", "fb1.gif", "fb2.gif", "fb3.gif", "fb4.gif", "fb5.gif", "fb6.gif", "fb7.gif", "fb8.gif",
            "fb9.gif", "fb10.gif", "rot.jpg", "gruen.jpg", "blau.jpg", "weiss.jpg", "gelb.jpg", "fbu0.gif", "fbu1.gif",
            "fbu2.gif", "fbu3.gif", "fbu4.gif", "handrot.jpg", "handgruen.jpg", "handblau.jpg", "handweiss.jpg",
            "handgelb.jpg"
    };
    Image[] lostcitiesImg;
    /**
     * Indexed [suit][value] with value 1-10; slot 0 stays null, and paint skips value 0.
     */
    Image[][] playerImg = new Image[5][11];
    Image[] playerBottomImg = new Image[5];

    boolean iAmPlaying = false;
    int anzSpieler = 0,
            iAmId = -1,
            stackSize = 0,
            currentPlayer = -1,
            round = 0;

    boolean play = false;

    /**
     * Position, grab offset and hand slot of the card being dragged; ceOffX of -1 means no drag is
     * active.
     */
    int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1, ceTile = -1;
    int plX = 100, plY = 100, plOffX = -1, plOffY = -1, plTile = -1;

    /**
     * feld[suit][0] and feld[suit][1] are the two players' columns, and feld[suit][2] is a pile
     * whose top card and size are drawn in the middle row.
     */
    Vector[][] feld = new Vector[5][3];

    /**
     * Each entry is suit*11 + value, with value 0 marking an empty slot; for example, 25 is suit
     * 2, value 3.
     */
    int handCards[] = new int[8];

    public LostCitiesBoard() {
        for (int j = 0; j < 5; j++)
            for (int i = 0; i < 3; i++)
                feld[j][i] = new Vector();
    }

    @Override
    public void getData(int typ, de.Data dat) {
        int c;
        switch (typ) {
            case 900:
                // Payload is 15 runs in suit-major order, each a count byte followed by that many
                // value bytes; for example, bytes 2,1,5 make feld[0][0] hold [1,5].
                byte[] rec = (byte[]) dat.v.elementAt(0);
                c = 0;
                for (int j = 0; j < 5; j++) {
                    for (int i = 0; i < 3; i++) {
                        int ks = rec[c++];
                        // Cleared first so that each message replaces the stack rather than
                        // appending to it.
                        feld[j][i].removeAllElements();
                        for (int k = 0; k < ks; k++) {
                            feld[j][i].addElement(Integer.valueOf(rec[c++]));
                        }
                    }
                }
                repaint();
                break;
            case 901:
                anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
                iAmId = ((Integer) dat.v.elementAt(1)).intValue();
                stackSize = ((Integer) dat.v.elementAt(2)).intValue();
                currentPlayer = ((Integer) dat.v.elementAt(3)).intValue();
                round = ((Integer) dat.v.elementAt(4)).intValue();

                // Hand values follow at elements 5-12 only when this client has a seat id; with -1
                // they are not read.
                if (iAmId > -1) {
                    for (int i = 0; i < 8; i++)
                        handCards[i] = ((Integer) dat.v.elementAt(5 + i)).intValue();
                }
                // Dragging (play) is enabled only on this client's own turn and when round is 0,
                // while iAmPlaying is set on every own turn.
                if ((currentPlayer == iAmId) && (iAmId != -1)) {
                    if (round == 0) {
                        play = true;
                    } else {
                        play = false;
                    }
                    iAmPlaying = true;
                } else {
                    play = false;
                    iAmPlaying = false;
                }
                repaint();
                break;
            case 902:
                c = 0;
                // Reads two alternating name/score pairs; the other entries of spielerName stay
                // empty and are skipped by paint.
                for (int i = 0; i < 2; i++) {
                    spielerName[i] = (String) dat.v.elementAt(c++);
                    spielerPunkte[i] = ((Integer) dat.v.elementAt(c++)).intValue();
                }
                break;
        }
    }

    @Override
    protected boolean localInit() {

        // All images share tracker ID 5; checkID with true starts loading and waitForID blocks
        // until done, and interruptions are swallowed, so init continues regardless.
        MediaTracker tracker = new MediaTracker(this);
        lostcitiesImg = new Image[imageNames.length];

        for (int i = 0; i < imageNames.length; i++) {
            lostcitiesImg[i] = getImage(imageNames[i]);
            tracker.addImage(lostcitiesImg[i], 5);
        }
        try {
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
        }

        // The tinted copies are built from the loaded originals' sources and waited on again so
        // that paint finds them ready.
        for (int pl = 0; pl < 5; pl++) {
            playerBottomImg[pl] = createImage(new FilteredImageSource(lostcitiesImg[pl + 16].getSource(),
                    new ImageColorFilter(col[pl])));
            tracker.addImage(playerBottomImg[pl], 5);
            for (int i = 1; i < 11; i++) {
                playerImg[pl][i] = createImage(new FilteredImageSource(lostcitiesImg[i].getSource(),
                        new ImageColorFilter(col[pl])));
                tracker.addImage(playerImg[pl][i], 5);
            }
        }
        try {
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
        }

        return true;
    }

    public void setBoard(int sp[]) {
        repaint();
    }

    public synchronized void sendString(String s) {
        de.Data dat = master.makeData(1);
        dat.v.addElement(s);
        master.sendDataObject(dat);
    }

    public synchronized void sendContinue() {
        de.Data dat = master.makeData(900);
        // Control messages set high bits (0x60000000, 0x20000000, 0x40000000) that sit far above
        // the small values sendPlayedCard packs.
        dat.v.addElement(Integer.valueOf(0x60000000));
        master.sendDataObject(dat);

    }

    public synchronized void sendPlayedCard(int nr, int where) {
        de.Data dat = master.makeData(900);
        // Hand slot nr (0-7) fits in three bits, and the target row goes above it; for example, nr
        // 5 with where 1 sends 5 | 8 = 13.
        dat.v.addElement(Integer.valueOf(nr | (where << 3)));
        master.sendDataObject(dat);
    }

    public synchronized void sendGetStapel() {
        de.Data dat = master.makeData(900);
        dat.v.addElement(Integer.valueOf(0x20000000));
        master.sendDataObject(dat);
    }

    public synchronized void sendGetStapel(int sta) {
        de.Data dat = master.makeData(900);
        dat.v.addElement(Integer.valueOf(0x40000000 | sta));
        master.sendDataObject(dat);
    }

    public int rnd(int x) {
        // Math.random is in [0,1), so the result lies in 0..x-1 for positive x and is 0 for x = 0.
        return (int) (java.lang.Math.random() * (double) x);
    }

    @Override
    public boolean mouseDrag(Event ev, int x, int y) {
        // The overlay in master.to gets the event first; if it consumes the drag, the board does
        // not move the card.
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);

        // The card follows the pointer only while a drag is active and the pointer is inside the
        // board, so leaving the area freezes it at the last valid spot.
        if ((ceOffX > -1) && (x > 13) && (x < 600) && (y > 0) && (y < 380)) {
            ceX = x - ceOffX;
            ceY = y - ceOffY;

            repaint();
        }
        return true;
    }

    @Override
    public boolean mouseUp(Event ev, int x, int y) {
        x = master.convert(x);
        y = master.convert(y);

        // A drop above y 214 targets row 0 and one between 214 and 340 targets row 1; exactly 214
        // or 340 and below sends nothing, but the drag is still ended.
        if (play && (ceOffX > -1)) {
            int wo = -1;
            if (y < 214)
                wo = 0;
            if ((y > 214) && (y < 340))
                wo = 1;

            if ((wo >= 0) && (wo < 2)) {
                System.out.println("Droped " + ceTile + " on " + wo);
                sendPlayedCard(ceTile, wo);
            }
            ceOffX = -1;
            repaint();
        }
        return false;
    }

    @Override
    public boolean mouseDown(Event ev, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);

        // The hand row has eight 32-pixel slots from x 219; for example, x 300 gives slot
        // (300-219)/32 = 2 and ceX 283, and the stored offset keeps the grab point under the
        // pointer.
        if (play && (x > 219) && (x < 475) && (y > 354) && (y < 386)) {
            ceTile = (x - 219) / 32;
            ceX = ceTile * 32 + 219;
            ceY = 354;

            ceOffX = x - ceX;
            ceOffY = y - ceY;
            return true;
        }
        // Any press outside the hand cancels a drag before the button and pile areas are tested.
        ceOffX = -1;

        if ((y > 356) && (y < 373) && (x > 18) && (x < 32))
            sendString("/join");
        if ((y > 356) && (y < 373) && (x > 46) && (x < 60))
            sendString("/start");
        if ((y > 356) && (y < 373) && (x > 75) && (x < 89))
            sendString("/reset");
        if ((y > 356) && (y < 373) && (x > 105) && (x < 119))
            sendContinue();

        if ((x > 144) && (x < 201) && (y > 344) && (y < 392)) {
            sendGetStapel();
        }
        if ((x > 0) && (x < 610) && (y > 165) && (y < 214)) {
            // The middle row is split into 122-pixel columns, so x 400 requests pile 3.
            sendGetStapel(x / 122);
        }

        if ((x > 500) && (y > 344) && (y < 392) && (x < 594))
            master.sendLeave();
        return false;
    }


    @Override
    public void paint(Graphics g) {

        // Everything is drawn into master's off-screen graphics; only drawRest receives the
        // on-screen Graphics.
        backG = master.getOffScreenGraphics();
        backG.setColor(Color.black);
        backG.fillRect(0, 0, 610, 392);
        backG.setFont(fontNamen);

        backG.drawImage(lostcitiesImg[0], 0, 0, this);

        int i;
        for (i = 0; i < 2; i++) {
            backG.setColor(Color.black);

            if (spielerName[i].length() > 1) {
                FontMetrics fm = backG.getFontMetrics();
                int puWi = fm.stringWidth("" + spielerPunkte[i]);

                // The current player's name is starred, and each text is drawn first in black,
                // then one pixel up and left in colour, to give a shadow.
                String spNam = (currentPlayer == i) ? ("* " + spielerName[i] + " *") : spielerName[i];

                backG.drawString(spNam, (i % 2) * 305 + 10, (i / 2) * 20 + 20);
                backG.drawString("" + spielerPunkte[i], (i % 2) * 305 + 296 - puWi, (i / 2) * 20 + 20);
                backG.setColor(new Color(col[i]));
                backG.drawString(spNam, (i % 2) * 305 + 9, (i / 2) * 20 + 19);
                backG.drawString("" + spielerPunkte[i], (i % 2) * 305 + 295 - puWi, (i / 2) * 20 + 19);
            }
        }

        backG.setFont(fontDefault);
        for (i = 0; i < 5; i++) {
            int groesse = feld[i][2].size();
            if (groesse > 0) {
                int wert = ((Integer) feld[i][2].lastElement()).intValue();
                backG.drawImage(playerImg[i][wert], 44 + i * 122, 172, this);
                backG.drawImage(playerBottomImg[i], 44 + i * 122, 195, this);
                backG.setColor(Color.black);
                backG.drawString("" + groesse, 46 + i * 122, 183);
                backG.setColor(Color.white);
                backG.drawString("" + groesse, 45 + i * 122, 182);
            }
        }

        for (i = 0; i < 8; i++) {
            // Decodes the suit*11 + value encoding of handCards.
            int w = handCards[i] % 11;
            int u = handCards[i] / 11;
            if (w != 0) {
                backG.drawImage(playerImg[u][w], 219 + i * 32, 354, this);
                backG.drawImage(playerBottomImg[u], 219 + i * 32, 377, this);
            }
        }

        for (i = 0; i < 5; i++) {
            Color co = new Color(col[i]);

            // plNr is the opponent's index, so the opponent's columns are drawn at y 33 and this
            // client's at y 223; a spectator sees player 0 on top.
            int plNr = 0;
            if (iAmId > -1)
                plNr = iAmId ^ 1;
            int hi = -1;
            int mul = 1;
            int sum = 0;
            for (int a = 0; a < feld[i][plNr].size(); a++) {
                int wert = ((Integer) feld[i][plNr].elementAt(a)).intValue();
                hi = wert;
                backG.setColor(Color.black);
                String w = wert + "";
                // Value 1 is counted as a multiplier and labelled x2, x3 and so on, while other
                // values add to sum.
                if (wert == 1) {
                    mul++;
                    w = "x" + mul;
                } else {
                    sum += wert;
                }
                int ox = ((w.length() == 2) ? 2 : 5);
                backG.drawImage(lostcitiesImg[21 + i], 4 + i * 122, 33, this);
                drawBorderdString(backG, co, Color.black, w, 102 + ox + i * 122, 46 + a * 11);
            }
            // Score is (sum - 20) * multiplier, plus 20 for eight or more cards; for example,
            // cards 1,3,5,7 give mul 2, sum 15 and (15-20)*2 = -10.
            sum = (sum - 20) * mul;
            if (feld[i][plNr].size() >= 8)
                sum += 20;

            if (hi > -1) {
                // The clip limits drawing to a 96-pixel frame, and shifting the strip left by
                // (hi-2)*96 shows the frame for the highest card value.
                backG.clipRect(4 + i * 122, 33, 122 - 26, 123);
                backG.drawImage(lostcitiesImg[11 + i], 4 + i * 122 - (hi - 2) * (122 - 26), 33, this);

                backG.setFont(fontScore);
                drawBorderdString(backG, Color.white, Color.black, " " + sum, 3 + i * 122, 33 + 16);
                // Fetched again from master because clipRect can only narrow the current clip, and
                // later drawing must not be confined to this column.
                backG = master.getOffScreenGraphics();
            }

            hi = -1;
            mul = 1;
            sum = 0;

            // Same scoring and drawing for the other player's column in the lower half.
            for (int a = 0; a < feld[i][plNr ^ 1].size(); a++) {
                int wert = ((Integer) feld[i][plNr ^ 1].elementAt(a)).intValue();
                hi = wert;
                backG.setColor(Color.black);
                String w = wert + "";
                if (wert == 1) {
                    mul++;
                    w = "x" + mul;
                } else
                    sum += wert;
                int ox = ((w.length() == 2) ? 2 : 5);
                backG.drawImage(lostcitiesImg[21 + i], 4 + i * 122, 223, this);
                drawBorderdString(backG, co, Color.black, w, 102 + ox + i * 122, 236 + a * 11);
            }
            sum = (sum - 20) * mul;
            if (feld[i][plNr ^ 1].size() >= 8)
                sum += 20;
            if (hi > -1) {
                backG.clipRect(4 + i * 122, 223, 122 - 26, 123);
                backG.drawImage(lostcitiesImg[11 + i], 4 + i * 122 - (hi - 2) * (122 - 26), 223, this);

                backG.setFont(fontScore);
                drawBorderdString(backG, Color.white, Color.black, " " + sum, 3 + i * 122, 223 + 16);
                backG = master.getOffScreenGraphics();
            }
        }

        backG.setFont(fontScore);
        backG.setColor(Color.white);
        // Two-digit counts start six pixels further left so the number stays roughly in place.
        backG.drawString("" + stackSize, (stackSize > 9) ? 160 : 166, 360);

        // The dragged card is drawn last so that it appears above everything else.
        if (ceOffX > -1) {
            int w = handCards[ceTile] % 11;
            int u = handCards[ceTile] / 11;
            if (w != 0) {
                backG.drawImage(playerImg[u][w], ceX, ceY, this);
                backG.drawImage(playerBottomImg[u], ceX, ceY + 23, this);
            }
        }

        master.drawRest(g);
    }

}
