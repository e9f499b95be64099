/*
 * Lets the player make the choice a played card asks for. setKarte turns the card number into a
 * selection mode through the type table. setAktiv marks which of the 27 slots can be picked and
 * which of the three opponent name buttons are enabled. mouseDown stores picks in action and
 * enables commit (button 0) once the pick is complete, and paint draws the choosable slots and the
 * current picks. The board sb and the buttons commit, ende, yes, no and namen must be assigned
 * before setKarte, clicks or painting, because every branch reads them. Callers read the result
 * through getAction.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.StaedteUndRitterBoard;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class SuRKartenTool extends DialogTool {

    String[] info = { "" };
    StaedteUndRitterBoard sb;
    // Kartennummer -> Auswahltyp (siehe setAktiv)
    static final int[] type = {
        0, 4, 0, 0, 0,
        0, 0, 0, 0, 0,
        1, 2, 0, 3, 5,
        5, 0, 5, 0, 0,
        0, 0, 0, 5, 0,
        0, 7, 6, 0, 0,
        0, 0, 0
    };
    // Muss am Ende noch echte Belegung bekommen:
    public TextButtonTool ende, commit, yes, no;
    public TextButtonTool[] namen = new TextButtonTool[3];
    public TextRectangle tr = new TextRectangle();
    public BubbleTool bubbleT = new BubbleTool();
    /**
     * Holds one flag per selectable slot; setAktiv clears all 27 and then enables one range of
     * them.
     */
    boolean[] aktiv = new boolean[27];
    int typ = 0;
    /**
     * What each slot means depends on the mode: first and second pick, a column plus 1 in mode 4,
     * or two pairs of coordinates in phase 33. A value of -1 means no pick.
     */
    public int[] action = new int[4];
    int karte = -1;  // -1 inaktiv

    public SuRKartenTool(Image[] images, int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public void setStaedteUndRitterBoard(StaedteUndRitterBoard sb) {
        this.sb = sb;
    }

    /**
     * Non-null entries are joined with spaces into the fixed text rectangle. The headline changes
     * only when head is non-empty, so the one-argument overload keeps the current headline.
     */
    public void setInfo(String head, String[] inf) {
        info = inf;
        String text = "";

        if (inf != null) {
            for (int i = 0; i < inf.length; i++) {
                if (inf[i] != null) {
                    text = text + inf[i] + " ";
                }
            }
        }
        tr.setRect(new Rectangle(125, 46, 175, 100));
        tr.setFont(ImageStore.norm12Font);
        tr.setText(text);
        if (head.length() > 0) {
            super.setHeadLine(head);
        }

    }

    public void setInfo(String[] inf) {
        setInfo("", inf);
    }

    public void setAction(int nr, int ok) {
        action[nr] = ok;
    }

    public int getAction(int nr) {
        return action[nr];
    }

    /**
     * Only ok.length entries are copied, and the rest keep their values; more than four entries
     * throws.
     */
    public void setAction(int[] ok) {
        for (int i = 0; i < ok.length; i++) {
            action[i] = ok[i];
        }
    }

    public void setKarte(int karte) {
        this.karte = karte;
        // karte must lie between 0 and 32, because type has 33 entries.
        setAktiv(type[karte]);
    }

    /**
     * Ranges are half-open: mode 1 enables slots 0 to 4, mode 2 slots 5 to 7, mode 3 slots 0 to 7,
     * mode 4 slots 8 to 19, mode 5 slots 20 to 22 and mode 6 slots 23 to 26. Modes 0 and 7 enable
     * no range.
     */
    public void setAktiv(int typ) {
        System.out.println("setaktiv");
        int start = 0, end = 0;
        this.typ = typ;
        for (int i = 0; i < 27; i++) {
            aktiv[i] = false;
        }
        if (typ == 1) {
            start = 0;
            end = 5;
        } else if (typ == 2) {
            start = 5;
            end = 8;
        } else if (typ == 3) {
            start = 0;
            end = 8;
        } else if (typ == 4) {
            start = 8;
            end = 20;
        } else if (typ == 5) {
            start = 20;
            end = 23;
        } else if (typ == 6) {
            start = 23;
            end = 27;
        }
        for (int i = start; i < end; i++) {
            aktiv[i] = true;
        }
        System.out.println("aktiv[5]" + aktiv[5]);
        // Mode 7 enables each of the first eight slots in which the other player still holds at
        // least one item.
        if (typ == 7) {
            for (int i = 0; i < 8; i++) {
                if (sb.fremderohstoffe[i] > 0) {
                    aktiv[i] = true;
                }
            }
        }
        // in Überfallphase nicht selector für eigene sondern gegner
        if (typ == 5) {
            // Name button 2+i stands for the player at seat (iAmId + i + 1) % anzMitSpieler, so
            // with 4 players and iAmId 2 the buttons map to seats 3, 0 and 1. The phase decides
            // which players are offered: undone players in phase 44, players holding special cards
            // in phase 47, players with a knight in phase 53, and flagged undone players in phase
            // 45.
            for (int i = 0; i < 3; i++) {
                setActiveButton(2 + i, false);
            }
            for (int i = 0; i < sb.anzMitSpieler - 1; i++) {
                if ((sb.phase == 44 && !sb.done[(sb.iAmId + i + 1) % sb.anzMitSpieler])
                    || (sb.phase == 47 && sb.anzahlsonder[(sb.iAmId + i + 1) % sb.anzMitSpieler][0] + sb.anzahlsonder[(sb.iAmId + i + 1) % sb.anzMitSpieler][1] + sb.anzahlsonder[(sb.iAmId + i + 1) % sb.anzMitSpieler][2] > 0)
                    || (sb.phase == 53 && sb.hasRitter((sb.iAmId + i + 1) % sb.anzMitSpieler) > 0)
                    || (sb.phase == 45 && sb.mehrSp[(sb.iAmId + i + 1) % sb.anzMitSpieler] && !sb.done[(sb.iAmId + i + 1) % sb.anzMitSpieler]))
                {
                    setActiveButton(2 + i, true);
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                setActiveButton(2 + i, false);
            }
        }
        // After the first pick in phase 44, the name buttons are switched off and each own
        // resource slot from 0 to 4 with a count above zero is added for the second pick. These
        // slots add to those already enabled.
        if (sb.phase == 44 && action[0] > -1) {
            for (int i = 0; i < 3; i++) {
                setActiveButton(2 + i, false);
            }
            for (int i = 0; i < 5; i++) {
                if (sb.meinerohstoffe[i] > 0) {
                    aktiv[i] = true;
                }
            }
            return;
        }
    }

    /**
     * Number 0 is commit, 1 is ende, 2 to 4 are the name buttons, 5 is yes and 6 is no; any other
     * number only revalidates.
     */
    public void setActiveButton(int nr, boolean on) {
        if (nr == 0) {
            commit.setActive(on);
        }
        if (nr == 1) {
            ende.setActive(on);
        }
        for (int i = 2; i < 5; i++) {
            if (nr == i) {
                namen[i - 2].setActive(on);
            }
        }
        if (nr == 5) {
            yes.setActive(on);
        }
        if (nr == 6) {
            no.setActive(on);
        }
        validate();
    }

    public void setTextButton(int nr, String text) {
        setTextButton(nr, text, true);
    }

    /**
     * Only numbers 0 to 4 are handled; other numbers leave every button untouched. The field is
     * pointed at the rebuilt button so later setActiveButton calls reach it.
     */
    public void setTextButton(int nr, String text, boolean active) {
        TextButtonTool bt = null;
        if (nr == 0) {
            bt = commit;
        }
        if (nr == 1) {
            bt = ende;
        }
        for (int i = 2; i < 5; i++) {
            if (nr == i) {
                bt = namen[i - 2];
            }
        }
        if (bt != null) {
            // The button is rebuilt at the old position and fetched back by its text. The new one
            // starts with the given active state.
            removeTextButton(bt);
            addTextButton(text, bt.x, bt.y);
            getTextButton(text).setActive(active);
            if (nr == 0) {
                commit = getTextButton(text);
            }
            if (nr == 1) {
                ende = getTextButton(text);
            }
            for (int i = 2; i < 5; i++) {
                if (nr == i) {
                    namen[nr - 2] = getTextButton(text);
                }
            }
        }
        validate();
    }

    /**
     * The three hit areas are tested one after another rather than as alternatives, so a single
     * click can act in more than one of them.
     */
    public void mouseDown(int x, int y) {
        int wh;
        System.out.println("MouseLanded in kartenTool X:" + x + "," + y + "typ=" + typ);
        if (x > 8 && y > 100 && x < 248 && y < 121) {
            // The top strip has 30 px slots starting at x = 8, so x = 70 gives (70 - 8) / 30 = 2,
            // and the widest click, at x = 247, gives slot 7.
            wh = (x - 8) / 30;
            System.out.println("est wh" + wh);
            if (wh > -1) {
                if (aktiv[wh]) {
                    // Modes 1 to 3 take one pick: clicking a new slot selects it and enables
                    // commit, and clicking the same slot again clears it.
                    if (typ > 0 && typ < 4) {
                        if (action[0] != wh) {
                            action[0] = wh;
                            System.out.println("choosed" + wh);
                            setActiveButton(0, true);
                        } else {
                            action[0] = -1;
                            setActiveButton(0, false);
                        }
                    } else {
                        // The second pick in phase 44 toggles action[1] in the same way while
                        // keeping the first pick.
                        if (sb.phase == 44 && action[0] > -1) {
                            if (action[1] != wh) {
                                action[1] = wh;
                                setActiveButton(0, true);
                            } else {
                                action[1] = -1;
                                setActiveButton(0, false);
                            }
                        } else if (typ == 7) {
                            if (wh > -1 && wh < 8) {
                                if (aktiv[wh]) {
                                    // Mode 7 keeps the last two picks in order. A slot that holds
                                    // only one item is disabled once picked, so it cannot be taken
                                    // twice. A third pick drops the oldest pick and makes its slot
                                    // pickable again.
                                    if (action[0] == -1) {
                                        action[0] = wh;
                                        if (sb.fremderohstoffe[wh] == 1) {
                                            aktiv[wh] = false;
                                        }
                                    } else if (action[1] == -1) {
                                        action[1] = wh;
                                        if (sb.fremderohstoffe[wh] == 1) {
                                            aktiv[wh] = false;
                                        }
                                    } else {
                                        if (sb.fremderohstoffe[action[0]] == 1) {
                                            aktiv[action[0]] = true;
                                        }
                                        action[0] = action[1];
                                        action[1] = wh;
                                        if (sb.fremderohstoffe[wh] == 1) {
                                            aktiv[wh] = false;
                                        }
                                    }
                                    // Commit is enabled only when both picks are set.
                                    if (action[0] > -1 && action[1] > -1) {
                                        setActiveButton(0, true);
                                    } else {
                                        setActiveButton(0, false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The area from x 16 to 277 has 40 px columns, and a click below y = 115 fills action[1]
        // instead of action[0]. x = 100 at y = 130 gives column 2 and stores 3, because the value
        // is stored as column + 1.
        if (x > 15 && y > 80 && x < 288 - 10 && y < 200) {
            int w = 0;
            wh = (x - 15) / 40;
            if (y > 115) {
                w = 1;
            }
            if (wh > -1 && wh < 6) {
                if (typ == 4) {
                    if (action[w] != wh + 1) {
                        action[w] = wh + 1;
                    } else {
                        action[w] = -1;
                        setActiveButton(0, false);
                    }
                    // In mode 4, commit stays enabled only while both rows hold a pick.
                    if (action[0] > -1 && action[1] > -1) {
                        setActiveButton(0, true);
                    } else {
                        setActiveButton(0, false);
                    }
                }
            }
        }
        // Each card of the other player is a box 55 px wide starting at x = 10; clicking it
        // toggles that card's index in action[0].
        if (typ == 6) {
            for (int i = 0; i < sb.fremdehandkarten.size(); i++) {
                if (x > 10 + 55 * i && y > 80 && x < 10 + 55 * (i + 1) && y < 125) {
                    if (action[0] != i) {
                        action[0] = i;
                    } else {
                        action[0] = -1;
                    }
                    if (action[0] > -1) {
                        setActiveButton(0, true);
                    } else {
                        setActiveButton(0, false);
                    }
                }
            }
        }
        // In phase 33 the two small boxes clear the first and the second coordinate pair
        // respectively.
        if (sb.phase == 33) {
            if (x > 70 && x < 95 && y > 90 && y < 115) {
                action[0] = action[1] = -1;
                setActiveButton(0, false);
            }
            if (x > 110 && x < 135 && y > 90 && y < 115) {
                action[2] = action[3] = -1;
                setActiveButton(0, false);
            }
        }
    }

    /**
     * In mode 6, hovering over a card shows its info bubble at the card's x. When a 155 px bubble
     * would not fit, it is placed at width - 155 instead: with width 300, card 3 starts at 175,
     * and 175 + 155 ≥ 300 gives 145. Otherwise the bubble is cleared only when the board reports
     * -1 for both the overlay click and the user bubbles.
     */
    public boolean mouseMove(int x, int y) {

        if (typ == 6) {
            for (int i = 0; i < sb.fremdehandkarten.size(); i++) {
                if (x > 10 + 55 * i && y > 80 && x < 10 + 55 * (i + 1) && y < 125) {
                    bubbleT.setAll(10 + 55 * i + 155 < width ? 10 + 55 * i : width - 155, 10, 155, 45, sb.cardInfoText[sb.fremdehandkarten.elementAt(i)]);
                    Tools.setBubbleText(sb.cardInfoText[sb.fremdehandkarten.elementAt(i)][0],
                                        this.x + (10 + 55 * i + 155 < width ? 10 + 55 * i : width - 155),
                                        this.y + 10, 155);
                    validate();
                    return true;

                }
            }
        }
        if (sb.getOverlayClick() == -1 && sb.getUserBubs() == -1) {
            Tools.setBubble(null, 0, 0);
        }
        validate();
        return true;
    }

    public void paint(Graphics g) {
        g.getFont();
        g.setFont(ImageStore.infoFont);
        super.paint(g);
        g.setFont(ImageStore.infoFont);
        g.setColor(Tools.fontColor);
        int rx, ry;
        g.setFont(ImageStore.infoFont);
        // The branches are tested in order: the pick strip, mode 4's two rows, mode 6's cards, and
        // only then phase 33.
        if ((typ > 0 && typ < 4) || typ == 7 || (sb.phase == 44 && action[0] > -1)) {
            rx = 8;
            ry = 100;
            for (int i = 0; i < 8; i++) {
                if (aktiv[i]) {
                    // Slot i is drawn from sb.rsImg[1 + i], and only slots that are enabled are
                    // drawn.
                    g.drawImage(sb.rsImg[1 + i], rx, ry, null);
                    if (typ == 7) {
                        g.drawString("" + sb.fremderohstoffe[i], rx + 5, ry + 28);
                    }
                }
                rx += 30;
            }
            // In phase 44 the first pick has no "Gewählt" preview; there only the second pick is
            // shown, labelled as the offer.
            if (action[0] > -1 && sb.phase != 44) {
                g.drawImage(sb.rsImg[1 + action[0]], 60, ry - 12, null);
                g.drawString(t("Gewählt:"), 10, ry);
            }
            if (action[1] > -1) {
                g.drawImage(sb.rsImg[1 + action[1]], 90, ry - 12, null);
                if (sb.phase == 44) {
                    g.drawString(t("Biete:"), 10, ry);
                }
            }
        } else if (typ == 4) {
            // Mode 4 draws six columns 40 px apart at x = -24, with the second row 35 px lower.
            // Stored picks are column + 1, so 1 is subtracted to find the image.
            rx = -24;
            ry = 16;
            for (int i = 0; i < 6; i++) {
                g.drawImage(sb.w_ani[i][11], rx, ry, 120, 120, null);
                g.drawImage(sb.w_ani[6 + i][11], rx, ry + 35, 120, 120, null);
                rx += 40;
            }
            if (action[0] > 0) {
                g.drawImage(sb.w_ani[action[0] - 1][11], 40, ry - 35, 120, 120, null);
            }
            if (action[1] > 0) {
                g.drawImage(sb.w_ani[6 + action[1] - 1][11], 80, ry - 35, 120, 120, null);
            }
            if (action[1] > 0 || action[0] > 0) {
                g.drawString(t("Gewählt:"), 10, 60);
            }
        } else if (typ == 5) {

        } else if (typ == 6) {
            for (int i = 0; i < sb.fremdehandkarten.size(); i++) {
                g.drawImage(sb.fortschrittImg[sb.fremdehandkarten.elementAt(i)], 10 + 55 * i, 80, 55, 45, null);
                if (action[0] > -1) {
                    g.setColor(Color.red);
                    // Drawing the red frame inside the loop puts it on the same card on every
                    // pass.
                    g.drawRect(10 + 55 * action[0], 80, 55, 45);
                    g.setColor(Tools.fontColor);
                }
            }
        } else if (sb.phase == 33)
        {
            if (action[0] > 0) {
                // This turns a token number into an image index that skips 7: 2 gives 0, 6 gives
                // 4, 8 gives 5 and 12 gives 9.
                int z = sb.zahl[action[0]][action[1]] - (sb.zahl[action[0]][action[1]] > 7 ? 3 : 2);
                g.drawImage(sb.zahlImg[sb.zoom][z], 60, 110, 30, 30, null);
            }
            if (action[2] > 0) {
                int z = sb.zahl[action[2]][action[3]] - (sb.zahl[action[2]][action[3]] > 7 ? 3 : 2);
                g.drawImage(sb.zahlImg[sb.zoom][z], 100, 110, 30, 30, null);
            }
            if (action[2] > 0 || action[0] > 0) {
                g.drawString(t("Gewählt:"), 10, 95);
            }
            if (action[2] > 0 && action[0] > 0) {
                String ds = t("Wollen sie die §1 |gegen die §2 austauschen?°" + sb.zahl[action[0]][action[1]] + "°" + sb.zahl[action[2]][action[3]]);
                int i = 0;
                StringTokenizer st = new StringTokenizer(ds, "|");
                while (st.hasMoreTokens()) {
                    g.drawString(st.nextToken(), 10, 65 + i++ * 15);
                }
            }
        }
    }
}
