/*
 * Client board for a trick-taking card game for three to six players that turns server messages
 * into drawing state and mouse clicks into actions. getData unpacks messages 201 to 204 into
 * fields such as phase, hand, trick and scores, and then asks for a repaint. paint draws from
 * those fields into the master's off-screen graphics. mouseDown selects a hand card and, through
 * sendAction, sends the chosen card or the end-of-round confirmation to the server. The gelegt
 * flag blocks a second send until the next server update. localInit must run before paint, because
 * paint indexes the loaded strings and images.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class StichelnBoard extends LocalPanel implements ClientPanel {

    static final int mitsp = 6, cardanzahl = 15, feldbreite = 75, kartenbreite = 69, okbreite = 50;
    static final int[] farben = {5, 5, 5, 6, 6, 6};
    static final int[] anzahl = {9, 12, 15, 15, 18, 19};
    Font defaultFont = new Font("Helvetica", Font.BOLD, 12);
    Font stichFont = new Font("Helvetica", Font.BOLD, 18);
    Font smallFont = new Font("Helvetica", Font.BOLD, 10);
    Graphics backG;
    /**
     * Index 0 is the background and index 1 the player box; from index 2 on, each colour takes 15
     * consecutive slots, in the order of imageNames.
     */
    Image[] stichelImg;// Bilder Stichel
    String[] imageNames = {
            "entwurf4.jpg",
            "spieler.gif",
            "gruen_0.jpg", "gruen_1.jpg", "gruen_2.jpg", "gruen_3.jpg",
            "gruen_4.jpg", "gruen_5.jpg", "gruen_6.jpg", "gruen_7.jpg",
            "gruen_8.jpg", "gruen_9.jpg", "gruen_10.jpg", "gruen_11.jpg",
            "gruen_12.jpg", "gruen_13.jpg", "gruen_14.jpg",
            "gelb_0.jpg", "gelb_1.jpg", "gelb_2.jpg", "gelb_3.jpg",
            "gelb_4.jpg", "gelb_5.jpg", "gelb_6.jpg", "gelb_7.jpg",
            "gelb_8.jpg", "gelb_9.jpg", "gelb_10.jpg", "gelb_11.jpg",
            "gelb_12.jpg", "gelb_13.jpg", "gelb_14.jpg",
            "blau_0.jpg", "blau_1.jpg", "blau_2.jpg", "blau_3.jpg",
            "blau_4.jpg", "blau_5.jpg", "blau_6.jpg", "blau_7.jpg",
            "blau_8.jpg", "blau_9.jpg", "blau_10.jpg", "blau_11.jpg",
            "blau_12.jpg", "blau_13.jpg", "blau_14.jpg",
            "braun_0.jpg", "braun_1.jpg", "braun_2.jpg", "braun_3.jpg",
            "braun_4.jpg", "braun_5.jpg", "braun_6.jpg", "braun_7.jpg",
            "braun_8.jpg", "braun_9.jpg", "braun_10.jpg", "braun_11.jpg",
            "braun_12.jpg", "braun_13.jpg", "braun_14.jpg",
            "rot_0.jpg", "rot_1.jpg", "rot_2.jpg", "rot_3.jpg",
            "rot_4.jpg", "rot_5.jpg", "rot_6.jpg", "rot_7.jpg",
            "rot_8.jpg", "rot_9.jpg", "rot_10.jpg", "rot_11.jpg",
            "rot_12.jpg", "rot_13.jpg", "rot_14.jpg",
            "lila_0.jpg", "lila_1.jpg", "lila_2.jpg", "lila_3.jpg",
            "lila_4.jpg", "lila_5.jpg", "lila_6.jpg", "lila_7.jpg",
            "lila_8.jpg", "lila_9.jpg", "lila_10.jpg", "lila_11.jpg",
            "lila_12.jpg", "lila_13.jpg", "lila_14.jpg"
    };

    String[] localStrings;
    String spielerName[] = {" ", " ", " ", " ", " ", " ", " ", " "};
    String[] phasentext;

    String[][] buttontext = {{"Ärgerfarbe", "wählen"}, {"Karte", "spielen"}, {"OK", ""}};
    int[] points = new int[6];
    int[] gpoints = new int[6];
    /**
     * Each slot holds an encoded card or -1 for an empty slot; the hand is drawn and hit-tested
     * slot by slot, 15 slots wide.
     */
    int cards[] = new int[cardanzahl];
    int aergerfarbe[] = new int[6];
    int stich[] = new int[6];
    int letzter[] = new int[6];
    int anzStiche[] = new int[6];

    int round, phase, aufspieler, spieleAnzahl = 5;
    IntVector spiele = new IntVector();
    boolean[] ok = new boolean[6];
    boolean iAmPlaying = false;
    int anzMitSpieler = 0, iAmId = -1, currentPlayer = -1;
    int selected = -1;
    boolean gelegt = false, reseted = false, displayOld = true;
    int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1, from = -1;
    /**
     * Overwrites the first two button captions; the phase-20 caption stays "OK". Every image is
     * registered under tracker id 5 and waited for before returning, so paint can draw any index
     * of stichelImg.
     */
    protected boolean localInit() {
        // paint indexes localStrings 0 to 6 and phasentext 0 to 2, so these counts must not
        // shrink.
        localStrings = getStringsLocal("a", 7);
        phasentext = getStringsLocal("p", 3);
        String btns[] = getStringsLocal("b", 4);
        buttontext[0][0] = btns[0];
        buttontext[0][1] = btns[1];
        buttontext[1][0] = btns[2];
        buttontext[1][1] = btns[3];
        MediaTracker pmt = new MediaTracker(this);
        stichelImg = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            stichelImg[i] = getImage(imageNames[i]);
            pmt.addImage(stichelImg[i], 5);
        }
        try {
            pmt.checkID(5, true);
            pmt.waitForID(5);
        } catch (Exception e) {
        }
        return true;
    }
    Color darkgreen = new Color(12, 130, 70);

    Color[] col = {darkgreen, Color.blue, Color.yellow, Color.red, Color.magenta, Color.orange};

    int hi;
    int aufgespielt;

    /**
     * Slot 0 (the bottom box) is always the local player's; the other slots follow in seat order.
     */
    int boxcor[][][] = {{{200, 235}, {65, 120}, {335, 120}}//id=boxcor[nplayers-3][player]
            , {{200, 235}, {65, 120}, {200, 5}, {335, 120}}
            , {{200, 235}, {25, 155}, {80, 45}, {315, 45}, {370, 155}}
            , {{200, 250}, {45, 180}, {45, 80}, {200, 5}, {355, 80}, {355, 180}}};
    int stichcor[][][] = {{{37, -53}, {120, 3}, {-45, 3}}//id=stichcor[nplayers-3][player]
            , {{37, -53}, {120, 3}, {37, 63}, {-45, 3}}
            , {{37, -53}, {120, 3}, {120, 3}, {-45, 3}, {-45, 3}}
            , {{37, -53}, {120, 3}, {120, 3}, {37, 63}, {-45, 3}, {-45, 3}}};
    /**
     * Entry 3 (31 px) is the hand-card spacing that paint and mouseDown both use; change them
     * together.
     */
    int[] kartendist = {47, 40, 31, 31};

    int[] cardxy = {4, 4};
    int[] fensterxy = {40, 5};
    int oky = 313, okx = 320, abx = 458, aby = 361, abbreite = 142, abhoehe = 30;


    /**
     * The elements of dat.v are read in a fixed order by the counter c, so the server's field
     * order for each type must match exactly.
     */
    public void getData(int typ, Data dat) {
        int c = 0;
        switch (typ) {
            case 201:
                phase = (Integer) dat.v.elementAt(c++);
                aergerfarbe = (int[]) dat.v.elementAt(c++);

                // A spectator (iAmId -1) receives no hand, so the cards element is present only
                // for seated players.
                if (iAmId > -1) {
                    cards = (int[]) dat.v.elementAt(c++);
                }
                ok = (boolean[]) dat.v.elementAt(c++);
                repaint();
                break;
            case 202:
                points = (int[]) dat.v.elementAt(c++);
                gpoints = (int[]) dat.v.elementAt(c++);
                spiele = (IntVector) dat.v.elementAt(c++);
                ok = (boolean[]) dat.v.elementAt(c++);
                repaint();
                break;
            case 203:
                gelegt = (Boolean) dat.v.elementAt(c++);
                repaint();
                break;
            case 204://spielupdate full
                for (int i = 0; i < 6; i++) {
                    spielerName[i] = (String) dat.v.elementAt(c++);
                }
                stich = (int[]) dat.v.elementAt(c++);
                letzter = (int[]) dat.v.elementAt(c++);
                anzStiche = (int[]) dat.v.elementAt(c++);

                anzMitSpieler = (Integer) dat.v.elementAt(c++);
                reseted = (Boolean) dat.v.elementAt(c++);
                hi = (Integer) dat.v.elementAt(c++);
                aufspieler = (Integer) dat.v.elementAt(c++);
                round = (Integer) dat.v.elementAt(c++);
                phase = (Integer) dat.v.elementAt(c++);
                currentPlayer = (Integer) dat.v.elementAt(c++);
                anzMitSpieler = (Integer) dat.v.elementAt(c++);
                iAmId = (Integer) dat.v.elementAt(c++);
                ok = (boolean[]) dat.v.elementAt(c++);

                if (iAmId > -1) {
                    cards = (int[]) dat.v.elementAt(c++);
                }
                // spieleAnzahl is an optional trailing element; if it is absent, the previous
                // value (default 5) is kept.
                if (c < dat.v.size()) {
                    spieleAnzahl = (Integer) dat.v.elementAt(c++);
                }
                repaint();
                break;
        }
        if (currentPlayer == iAmId) {
            iAmPlaying = true;
        } else {
            iAmPlaying = false;
        }
        // Every incoming message but 203, which sets gelegt itself, unlocks sending again.
        if (typ != 203)
            gelegt = false;

    }
    public void setBoard() {

        repaint();

    }
    /**
     * Silently drops the call while an earlier action is still unanswered; the next non-203
     * message from getData clears gelegt.
     */
    public synchronized void sendAction(int act, int card) {
        if (gelegt) {
            return;
        }
        Data dat = master.makeData(200);
        // action in the upper bits, card index in the lower bits
        int ft = (act << 25);
        if (card > -1) {
            ft |= card;
        }
        dat.v.addElement(new Integer(ft));
        master.sendDataObject(dat);
        gelegt = true;
        System.out.println("send" + act + " card " + card);
    }
    public boolean mouseDrag(Event ev, int x, int y) {
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }

        x = master.convert(x);
        y = master.convert(y);

        return false;
    }
    public boolean mouseUp(Event ev, int x, int y) {
        x = master.convert(x);
        y = master.convert(y);

        return false;
    }
    /**
     * Coordinates are converted only after master.to has had a chance to consume the raw click.
     * Meta (right) clicks are ignored.
     */
    public boolean mouseDown(Event ev, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }

        if (ev.metaDown()) {
            return false;
        }
        x = master.convert(x);
        y = master.convert(y);

        if (iAmId > -1 && phase < 20) {
            for (int i = 0; i < cardanzahl; i++) {

                // Example: converted x = 70 lies between 7+2*31 = 69 and 100, so slot 2 is hit.
                // Clicking the selected slot again deselects it, and empty slots (-1) cannot be
                // selected.
                if (x > 7 + i * kartendist[3] && x < 7 + (i + 1) * kartendist[3] && y > 300) {
                    if (selected != i && cards[i] > -1) {
                        selected = i;
                    } else if (selected == i) {
                        selected = -1;
                    }

                }
            }
            // The button is active on one's own turn, or in phase 0 for every seated player,
            // because the per-player card choice there is not turn-bound.
            if (x > 497 && x < 603 && y > 322 && y < 384 && (iAmPlaying || (phase == 0 && iAmId > -1)) && selected > -1 && !gelegt) { //send card
                System.out.println("sendpressed" + phase + " selected " + selected);
                if (cards[selected] > -1) {
                    sendAction(phase, selected);
                    gelegt = true;
                }
                selected = -1;
            }
        }

        // In phase 20 the same button confirms the round result with action 20 and card 0.
        if (iAmId > -1 && phase == 20) {
            if (x > 497 && x < 603 && y > 322 && y < 384) {
                sendAction(20, 0);
                selected = -1;
                gelegt = true;

            }
        }
        repaint();
        // Tested on converted coordinates after every other handling, so a leave click still
        // repaints first.
        if (x > 0 && x < 40 && y < 40) {
            master.sendLeave();
        }
        return false;
    }

    public void paint(Graphics g) {
        int[] f = new int[2];
        // Everything is drawn into the master's off-screen buffer, and master.drawRest(g) is
        // called last with the real Graphics.
        backG = master.getOffScreenGraphics();

        backG.setColor(Color.white);
        backG.setFont(defaultFont);
        backG.drawImage(stichelImg[0], 0, 0, this);
        backG.drawString(localStrings[0], 492, 20);
        backG.drawString(localStrings[1], 552, 20);
        FontMetrics fm = backG.getFontMetrics(defaultFont);
        FontMetrics fmkl = backG.getFontMetrics(smallFont);

        if (!reseted) {
            backG.drawString(localStrings[2] + ": " + round + " " + localStrings[3] + " " + spieleAnzahl, 492, 162);
        }
        // Maps phase to the button and phase-text row: 0 stays 0, 20 becomes 2, and any other
        // positive phase becomes 1. A negative phase keeps p negative, which the phase > -1 check
        // below keeps from being used as an index.
        int p = phase;
        if (phase > 0) {
            p = 1;
            if (phase == 20) {
                p = 2;
            }
        }
        if (!reseted && phase > -1) {
            // Centres each caption in the 106 px wide button that starts at x 494.
            backG.drawString(buttontext[p][0], 494 + (106 - fm.stringWidth(buttontext[p][0])) / 2, 345);
            backG.drawString(buttontext[p][1], 494 + (106 - fm.stringWidth(buttontext[p][1])) / 2, 359);
            backG.drawString(phasentext[p], 492, 145);
        }
        if (phase == 20) {
            backG.drawString(localStrings[4], 492, 176);
        }

        backG.setFont(smallFont);
        //player infobox

        if (!reseted) {
            for (int i = 0; i < anzMitSpieler; i++) {
                // A spectator sees the table from seat 0. Slot i shows seat (ia + i) mod
                // anzMitSpieler, so the own seat lands in slot 0.
                int ia = iAmId;
                if (iAmId == -1) {
                    ia = 0;
                }
                // A card is decoded to an image index as (card >> 6) * 15 + (card & 63) + 2.
                // Example: 130 = 2<<6 | 2 gives 2*15 + 2 + 2 = 34, which is "blau_2.jpg".
                int a = (aergerfarbe[(ia + i) % anzMitSpieler] >> 6) * 15 + (aergerfarbe[(ia + i) % anzMitSpieler] & 63);
                a += 2;
                backG.drawImage(stichelImg[1], boxcor[(anzMitSpieler - 3)][i][0], boxcor[(anzMitSpieler - 3)][i][1], this);
                if (phase > 0) {
                    backG.drawImage(stichelImg[a], boxcor[(anzMitSpieler - 3)][i][0] + cardxy[0], boxcor[(anzMitSpieler - 3)][i][1] + cardxy[1], 30, 45, this);
                }
                backG.drawString(spielerName[(ia + i) % anzMitSpieler], boxcor[(anzMitSpieler - 3)][i][0] + fensterxy[0] + (61 - fmkl.stringWidth(spielerName[(ia + i) % anzMitSpieler])) / 2, boxcor[(anzMitSpieler - 3)][i][1] + fensterxy[1] + 12);
                if (phase > 0) {
                    backG.drawString(localStrings[5], boxcor[(anzMitSpieler - 3)][i][0] + fensterxy[0] + (61 - fmkl.stringWidth(localStrings[5])) / 2, boxcor[(anzMitSpieler - 3)][i][1] + fensterxy[1] + 27);
                }
                if (phase > 0) {
                    backG.drawString("" + anzStiche[(ia + i) % anzMitSpieler], boxcor[(anzMitSpieler - 3)][i][0] + fensterxy[0] + (61 - fmkl.stringWidth("" + anzStiche[(ia + i) % anzMitSpieler])) / 2, boxcor[(anzMitSpieler - 3)][i][1] + fensterxy[1] + 40);
                }
            }

            if (phase > 0) {
                for (int i = 0; i < anzMitSpieler; i++) {
                    if (stich[i] != -1) {
                        // This is the inverse of the box rotation: seat i goes to slot (i - iAmId)
                        // mod n. Example: with 4 players and iAmId 2, seat 2 lands in slot 0 and
                        // seat 0 in slot 2.
                        int ia = anzMitSpieler - iAmId;
                        if (iAmId == -1) {
                            ia = anzMitSpieler;
                        }
                        int a = (stich[i] >> 6) * 15 + (stich[i] & 63);
                        a += 2;
                        backG.drawImage(stichelImg[a], boxcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][0] + stichcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][0], boxcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][1] + stichcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][1], 30, 45, null);
                    }
                }
            }

            // The previous trick is also drawn as a small row, 19 px per card, starting at x 492.
            if (phase > 1) {
                for (int i = 0; i < anzMitSpieler; i++) {
                    if (letzter[i] != -1) {
                        int a = (letzter[i] >> 6) * 15 + (letzter[i] & 63);
                        a += 2;
                        backG.drawImage(stichelImg[a], 492 + i * 19, 264, 19, 29, null);
                    }
                }
            }
            // While the player who leads has not yet played to the new trick, the previous trick
            // stays in the table slots, with a centred line naming that player.
            if (aufspieler != -1 && stich[aufspieler] == -1 && phase > 1) {
                if (displayOld) {
                    for (int i = 0; i < anzMitSpieler; i++) {
                        if (letzter[i] != -1) {
                            int ia = anzMitSpieler - iAmId;
                            if (iAmId == -1) {
                                ia = anzMitSpieler;
                            }
                            int a = (letzter[i] >> 6) * 15 + (letzter[i] & 63);
                            a += 2;
                            backG.drawImage(stichelImg[a], boxcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][0] + stichcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][0], boxcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][1] + stichcor[(anzMitSpieler - 3)][(ia + i) % anzMitSpieler][1], 30, 45, null);
                        }
                    }
                }

                backG.drawString(spielerName[aufspieler] + " " + localStrings[6], 257 - fmkl.stringWidth(spielerName[aufspieler] + " " + localStrings[6]) / 2, 150);
            }

            if (iAmId > -1) {
                for (int i = 0; i < cardanzahl; i++) {
                    if (cards[i] != -1) {
                        int a = (cards[i] >> 6) * 15 + (cards[i] & 63);
                        a += 2;
                        // The selected card is raised by 16 px, to y 300, which is also the top
                        // edge of the hand hit area in mouseDown.
                        backG.drawImage(stichelImg[a], 7 + i * kartendist[3], (selected == i) ? 300 : 316, null);
                    }
                }

            }
        }
        // The score list is drawn last so it sits above the table; each seat keeps its colour from
        // col, which holds six entries.
        for (int i = 0; i < anzMitSpieler; i++) {//scores as last
            if (spielerName != null && spielerName[i] != null && spielerName[i].length() > 0) {
                backG.setColor(col[i]);
                backG.setFont(defaultFont);

                if (currentPlayer == i) {
                    backG.drawString("* " + spielerName[i], 492, 32 + i * 16);
                } else {
                    backG.drawString(spielerName[i], 492, 32 + i * 16);
                }
                // Non-negative totals get a leading space in the place where negative totals show
                // their minus sign.
                if (gpoints[i] > -1) {
                    backG.drawString(" " + (gpoints[i]), 582, 32 + i * 16);
                } else {
                    backG.drawString("" + (gpoints[i]), 582, 32 + i * 16);
                }

                backG.setFont(smallFont);
                backG.setColor(col[i]);
                backG.drawString(spielerName[i], 512, 188 + i * 12);
                // In phases 0 and 20, an asterisk beside a name shows that ok is set for that
                // seat. Phase 20 also shows the round points.
                if (phase == 20 || phase == 0) {
                    if (ok[i]) {
                        backG.drawString(" *", 492, 188 + i * 12);
                    } else {
                        backG.drawString(" ", 492, 188 + i * 12);
                    }
                    backG.setFont(smallFont);
                    if (ok[i]) {
                        backG.drawString(" *", 492, 188 + i * 12);
                    } else {
                        backG.drawString(" ", 492, 188 + i * 12);
                    }
                }
                if (phase == 20) {
                    backG.drawString("" + points[i], 582, 188 + i * 12);
                }
            }
        }

        // The master's base image is drawn over the top-left corner, the area mouseDown treats as
        // the leave button.
        backG.drawImage(master.baseImage[0], 2, 2, this);
        master.drawRest(g);


    }
}
