/*
 * Dialog in which the player picks cards from the Elasund board's state, either to hand them in or
 * to choose among cards handed in. setMode picks the layout and prompt, setAnz sets how many cards
 * must be picked, and in mode 1 setToSelect builds the list of cards on offer. mouseDown moves
 * cards between the upper candidate row and the lower picked row, counting picks per card type in
 * selected and in total in anzSelected. It enables the commit button only when exactly anzToSelect
 * cards are picked. paint draws both rows from that same state, and close clears it.
 * setElasundBoard must come before setMode, setToSelect, mouseDown and paint, because all four
 * read the board.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.games.boards.ElasundBoard;
import de.daltatra.client.tool.Tools;

import java.awt.Color;
import java.awt.Graphics;

public class ElasundKartenTool extends de.daltatra.client.tool.DialogTool {
    String info[] = {""};
    ElasundBoard lb;
    public de.daltatra.client.tool.TextButtonTool ende, commit;
    int mode = 0;
    /**
     * Number of picked cards per card type (0 to 3); the lower row is drawn in type order from
     * these counts.
     */
    public int selected[] = new int[4];
    /**
     * Card types on offer in mode 1, one entry per card, so the same type can appear several
     * times.
     */
    public IntVector toSelect = new IntVector();
    /**
     * vectorSel has one bit per toSelect position, and a set bit means that card is picked and
     * hidden from the upper row; anzToSelect is the target that enables commit.
     */
    int vectorSel = 0, anzSelected = 0, anzToSelect = 0;
    java.awt.Image kartenImg[] = null;
    int anzMitSpieler = 0;
    int reihe1[][] = {// x, y, Abstand, -, Versatz, -, Breite, Höhe
            {32, 60, 50, 0, 0, 0, 35, 57},// nur Machtkarten
            {32, 60, 40, 0, 0, 0, 35, 57},// nur Entwicklungskarten
            {17, 60, 77, 0, 35, 0, 70, 57},// 2x
            {17, 60, 77, 0, 18, 0, 70, 57}// 3x
    };
    int reihe2[][] = {// x, y, Abstand, -, Versatz, -, Breite, Höhe
            {30, 140, 40, 0, 0, 0, 35, 57},// nur Machtkarten
            {30, 140, 40, 0, 0, 0, 35, 57},// nur Entwicklungskarten
            {90, 140, 35, 0, 0, 0, 70, 57},// 2x
            {90, 140, 18, 0, 0, 0, 70, 57}// 3x
    };


    public ElasundKartenTool(java.awt.Image[] im,
                             int x, int y, int w, int h,
                             java.awt.Image[] kimg,
                             int anzMitSp) {
        super(x, y, w, h);
        kartenImg = kimg;
        anzMitSpieler = anzMitSp;
    }

    public void construct(Client m) {
        master = m;
        super.construct(m);
    }

    public void afterAdd(int tag) {
        super.afterAdd(tag);
    }

    public void setElasundBoard(ElasundBoard l) {
        lb = l;
    }


    /*
    Art des Tools:
    0-nur machtkarten, 1-nur EP-Karten, 2-2x, 3-3x; -1 die Deiligen
     */
    public void setMode(int m) {
        mode = m;
        if (mode == 0) {
            // The count is appended after the ° marker inside the text passed to t(); a single
            // card uses the fixed singular prompt.
            info[0] = lb.abgabeAnz[lb.iAmId] > 1 ?
                    t("§1 Karten abgeben.°"
                            + lb.abgabeAnz[lb.iAmId]) :
                    t("1 " +
                            "Karte abgeben.");
        }
        if (mode == 1) {
            info[0] = lb.mauerSP[lb.iAmId] > 1 ?
                    t("§1 Karten auswählen.°"
                            + lb.mauerSP[lb.iAmId]) :
                    t("1 Karte auswählen.");
        }
        if (mode == 2) {
            info[0] = t("2 gleiche Machtkarten abgeben.");
        }
        if (mode == 3) {
            info[0] = t("3 gleiche Machtkarten abgeben.");
        }
        if (mode == -1) {
            info[0] = t("Die Hälfte der Machtkarten abgeben (§1)°" +
                    lb.abgabeAnz[lb.iAmId]);
        }
    }

    /**
     * Resets every pick so that reopening starts empty; setActive(false) zeroes anzToSelect again
     * as well.
     */
    public void close() {
        selected[0] = selected[1] = selected[2] = selected[3] = 0;
        toSelect.removeAllElements();
        vectorSel = 0;
        anzSelected = 0;
        anzToSelect = 0;
        setActive(false);
    }

    /**
     * Must be set above zero before any click can pick, because every pick branch requires
     * anzSelected < anzToSelect.
     */
    public void setAnz(int a) {
        anzToSelect = a;
    }

    /**
     * Flattens lb.abgegeben[player][type] into one entry per card. Example: one player with
     * {1,0,2,0} gives toSelect [0,2,2].
     */
    public void setToSelect() {
        toSelect.removeAllElements();
        for (int i = 0; i < anzMitSpieler; i++) {
            for (int ii = 0; ii < 4; ii++) {
                for (int iii = 0; iii < lb.abgegeben[i][ii]; iii++) {
                    toSelect.addElement(ii);
                }
            }
        }
    }

    /**
     * Deactivating also clears the target count, so a later reopen needs setAnz again.
     */
    public void setActive(boolean b) {
        if (!b)
            anzToSelect = 0;
        super.setActive(b);
    }

    /**
     * Index 0 is commit and 1 is ende; both buttons are public fields that must be assigned before
     * this is called.
     */
    public void setActiveButton(int i, boolean b) {
        if (i == 0) {
            commit.setActive(b);
        }
        if (i == 1) {
            ende.setActive(b);
        }
        validate();
    }

    /**
     * Returns the type of the element-th card in the lower row by summing selected until the sum
     * passes element. Example: selected {2,0,1,0}, element 2: the sums go 2, 2, 3, the loop stops
     * with i=3, and the result is type 2.
     */
    int kind(int element) {
        int c = 0, i;
        for (i = 0; i < 4 && c < element + 1; c += selected[i++]) ;
        return i - 1;
    }

    int sum() {
        int ret = 0;
        for (int i = 0; i < 4; i++)
            ret += selected[i];
        return ret;
    }

    /**
     * Finds the first position of the given type that is already picked (its vectorSel bit is
     * set), or -1 if there is none.
     */
    public int getCard(int typ) {
        for (int i = 0; i < toSelect.size(); i++) {
            if (((vectorSel >> i) & 1) == 1 && toSelect.elementAt(i) == typ)
                return i;
        }
        return -1;
    }

    public void mouseDown(int x, int y) {
        if (mode == -1 || mode == 0) { /* Abgabe, nach Mitspieler*/
            for (int i = 0; i < 4; i++) {
                // A type is clickable only while picks remain and the hand still has unpicked
                // cards of that type; in mode -1 type 0 is never offered.
                if ((mode == 0 || i > 0) && anzSelected < anzToSelect && lb.handKarten[i] - selected[i] > 0) {
                    // Hit box for card i: x from 32+50i to 32+50i+35 and y from 60 to 117; for
                    // example, i=2 accepts x from 132 to 167.
                    if (x > reihe1[0][0] + i * reihe1[0][2] && x < reihe1[0][0] + i * reihe1[0][2] + reihe1[0][6] &&
                            y > reihe1[0][1] && y < reihe1[0][1] + reihe1[0][7]) {
                        selected[i]++;
                        anzSelected++;
                    }
                }
            }
        } else if (mode == 1) { /*Abgabe(Ende Edeles auf fremden Ih)*/
            for (int i = 0; i < toSelect.size(); i++) {
                // Only cards not already picked can be clicked; a pick adds the type to selected
                // and marks the position in vectorSel.
                if (anzSelected < anzToSelect && ((vectorSel >> i) & 1) == 0) {
                    if (x > reihe1[1][0] + i * reihe1[1][2] && x < reihe1[1][0] + i * reihe1[1][2] + reihe1[1][6] &&
                            y > reihe1[1][1] && y < reihe1[1][1] + reihe1[1][7]) {
                        selected[toSelect.elementAt(i)]++;
                        anzSelected++;
                        vectorSel |= 1 << i;
                    }
                }
            }
        } else if (mode > 1) { /*Wahl (2 od. 3 gleiche Machtkarten)*/
            for (int i = 0; i < 3; i++) {
                // Mode 2 or 3 offers types 1 to 3 only when the hand holds at least mode of them,
                // and one click picks mode cards at once.
                if (anzSelected < anzToSelect && lb.handKarten[i + 1] >= mode) {
                    if (x > reihe1[mode][0] + i * reihe1[mode][2] && x < reihe1[mode][0] + i * reihe1[mode][2] + reihe1[mode][6] &&
                            y > reihe1[mode][1] && y < reihe1[mode][1] + reihe1[mode][7]) {
                        selected[i + 1] += mode;
                        anzSelected += mode;
                    }
                }
            }
        }

        int r = sum() / 10, mo = mode;
        // Mode -1 uses the mode-0 layout of the lower row.
        if (mode == -1)
            mo = 0;
        // With more than five picked cards the lower rows overlap, each one a third of a card
        // height lower than the one above, so the hit boxes shrink to match.
        int diff = 1;
        if (sum() > 5)
            diff = 3;
        // Lower-row hit test: five cards per row. Example: mo 0, i=7 with more than five picked
        // means column 2, x from 110 to 145, and row 1, y from 159 to 178.
        if (y > reihe2[0][1] && y < reihe2[0][1] + sum() / 5 * reihe2[0][7] / 3 + reihe2[0][7]) {
            for (int i = 0; i < sum(); i++) {
                if (anzSelected > 0) {
                    if (x > reihe2[mo][0] + (i % 5) * reihe2[mo][2] && x < reihe2[mo][0] + (i % 5) * reihe2[mo][2] + reihe2[mo][6] &&
                            y > reihe2[mo][1] + (i / 5) * reihe2[mo][7] / diff && y < reihe2[mo][1] + (i / 5 + 1) * reihe2[mo][7] / diff) {
                        // In modes below 2 a click returns one card. In mode 1, getCard finds a
                        // picked position of that type, and clearing its bit shows that card in
                        // the upper row again.
                        if (mode < 2) {
                            int kind = kind(i);
                            selected[kind]--;
                            anzSelected--;
                            //suche zu diesem Kindtyp obersten Img:Wenn EDele(1) ist diesr wieder auswählbar
                            int card = getCard(kind);
                            if (mode == 1 && card > -1) {
                                vectorSel &= ~(1 << card);
                            }
                        } else {
                            // In modes 2 and 3 a click returns the whole group of mode cards of
                            // that type.
                            anzSelected -= mode;
                            selected[kind(i)] -= mode;
                        }
                    }
                }
            }
        }
        // Commit is enabled only at exactly the target count, so both under-picking and
        // over-picking keep it disabled.
        if (anzSelected == anzToSelect)
            setActiveButton(0, true);
        else
            setActiveButton(0, false);
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (info == null) return;
        g.setFont(de.daltatra.client.util.ImageStore.infoFont);
        g.setColor(Tools.fontColor);
        for (int i = 0; i < info.length; i++) {
            if (info[i] != null) {
                // Centres each line inside a 30-pixel margin on each side. Example: width 300 and
                // a text 100 wide give x = 30 + 70 = 100.
                g.drawString(info[i],
                        30 + (width - 60 - g.getFontMetrics().stringWidth(info[i])) / 2,
                        60 + i * 20);
            }
        }
        if (mode == -1 || mode == 0) {
            for (int i = 0; i < 4; i++) {
                if ((mode == 0 || i > 0) && lb.handKarten[i] > 0) {
                    g.drawImage(kartenImg[i], reihe1[0][0] + i * reihe1[0][2], reihe1[0][1], null);
                    // Shows how many of that type remain unpicked, centred under the card at
                    // baseline y 60+35=95.
                    g.drawString(lb.handKarten[i] - selected[i] + "",
                            reihe1[0][0] + i * reihe1[0][2] + (reihe1[0][6] - g.getFontMetrics().stringWidth(lb.handKarten[i] - selected[i] + "")) / 2,
                            reihe1[0][1] + reihe1[0][6]);
                }
            }
        } else if (mode == 1) {
            for (int i = 0; i < toSelect.size(); i++) {
                if (((vectorSel >> i) & 1) == 0) {
                    g.drawImage(kartenImg[toSelect.elementAt(i)], reihe1[1][0] + i * reihe1[1][2], reihe1[1][1], null);
                }
            }
        } else if (mode > 1) {
            for (int i = 0; i < 3; i++) {
                if (lb.handKarten[i + 1] >= mode) {
                    g.drawImage(kartenImg[i + 1], reihe1[mode][0] + i * reihe1[mode][2], reihe1[mode][1], null);
                    // The extra copies are shifted by the Versatz column: 35 pixels for 2x and 18
                    // for 3x. Example: mode 3, i=1 draws at x 94, 112 and 130.
                    g.drawImage(kartenImg[i + 1], reihe1[mode][0] + i * reihe1[mode][2] + reihe1[mode][4], reihe1[mode][1], null);
                    if (mode == 3)
                        g.drawImage(kartenImg[i + 1], reihe1[mode][0] + i * reihe1[mode][2] + 2 * reihe1[mode][4], reihe1[mode][1], null);
                }
            }
        }
        // UnderScore für Z usw..
        g.setColor(new Color(255, 200, 200, 128));
        // Translucent band behind the lower row, starting 5 pixels above and left of its first
        // card.
        g.fillRect(
                reihe2[0][0] - 5,
                reihe2[0][1] - 5,
                width - 50,
                reihe2[0][7] + 10
        );
        int c = 0, mo = mode;
        if (mode == -1)
            mo = 0;
        // Draws picked cards in type order, five per row with each row a third of a card height
        // lower, matching the order kind() uses for clicks.
        for (int i = 0; i < 4; i++) {
            for (int ii = 0; ii < selected[i]; ii++) {
                g.drawImage(kartenImg[i], reihe2[mo][0] + (c % 5) * reihe2[mo][2], reihe2[mo][1] + (c / 5) * reihe2[mo][7] / 3, null);
                c++;
            }
        }
    }
}
