/*
 * Shows game statistics in a dialog with two pages chosen by text buttons: page 0 draws three bar
 * charts from dice-roll, resource and special-event counts, and page 1 draws three player tables
 * of resource balance, income and losses. setupTable builds the tables as string grids from the
 * per-player arrays and caches them in tabs. They are rebuilt whenever setStats swaps in new data;
 * the constructor starts with fixed sample data. Each paint clears mouseOver, lets drawMatrix
 * record which table header or cell lies under the last mouse position from mouseMove, then draws
 * a tooltip with that column's heading.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class StatsTool extends DialogTool implements ButtonListener {
    /**
     * Labels of the page buttons; each button's name is set to its label, and buttonPressed turns
     * the position of the matching label into the page index.
     */
    String[] pages = { "Allgemein", "Speziell" };

    Image[] titelImg;

    /**
     * Player names; their count sets the number of data rows in every table, so each per-player
     * array needs at least as many entries.
     */
    String[] spieler;

    int[][][] spielerErtrag;

    int[][] spielerGesperrt;

    int[][][] spielerVerlust;

    /**
     * Resource totals for the lower left bar chart on page 0, one per resource label passed in
     * paint.
     */
    int[] rsErtrag;

    /**
     * Counts per dice sum, drawn against the eleven labels 2 to 12 on page 0, so index 0 belongs
     * to a sum of 2.
     */
    int[] zahlGefallen;

    /**
     * Counts for the four special labels drawn in the lower right chart on page 0.
     */
    int[] spezialGefallen;

    /**
     * Cached tables built by setupTable; only the first heads.length slots are filled, and paint
     * reads slots 0 to 2.
     */
    String[][][] tabs = new String[8][][];

    boolean hasSide2 = true;

    /**
     * Row i gives the column titles of table i, its length sets that table's column count, and
     * paint also reads these strings as tooltip text.
     */
    String[][] heads = {
            { t("Rohstoffe entgangen durch Sperrung"),
                    t("Summe Rohstoffeinkommen"),
                    t("Summe Rohstoffabgaben"),
                    t("Verfügbare Rohstoffe") },
            { t("Rohstoff Einkommen durch Ertrag"),
                    t("Rohstoff Einkommen durch Raub"),
                    t("Rohstoff Einkommen durch Karten"),
                    t("Rohstoff Einkommen durch Handel"),
                    t("Summe aller Rohstoffeinnahmen") },
            { t("Rohstoff Verluste durch Abgabe"),
                    t("Rohstoff Verluste durch Raub"),
                    t("Rohstoff Verluste durch Karten"),
                    t("Rohstoff Verluste durch Handel"),
                    t("Summe aller Rohstoffverluste") } };

    // indices into titelImg: 0 summe, 1 sperrung, 2 ertrag, 3 abgabe,
    // 4 verfuegbar, 5 raub, 6 karten, 7 handel
    int[][] headImg = {
            { 1, 2, 3, 4 },
            { 2, 5, 6, 7, 0 },
            { 3, 5, 6, 7, 0 } };

    /**
     * mx and my hold the last mouse position; page selects what paint draws; mouseOver packs the
     * column in bits 0-7, the row in bits 8-15 and the table from bit 16, or holds -1 for no hit.
     */
    int mx, my, page, mouseOver;

    public StatsTool() {
        this(true);
    }

    /**
     * With hasSide2 false, only the first page button is created, so no button switches to the
     * table page.
     */
    public StatsTool(boolean hasSide2) {
        super(100, 100, 400, 500);
        page = 0;
        mouseOver = 1;
        this.hasSide2 = hasSide2;

        titelImg = ImageStore.readImageSet("statistikImages",
                "siedlerNeuPics/Stats/", new String[] {
                "statistik_summe.png",
                "statistik_sperrung.png",
                "statistik_ertrag.png",
                "statistik_abgabe.png",
                "statistik_verfuegbar.png",
                "statistik_raub.png",
                "statistik_karten.png",
                "statistik_handel.png"
                });
        // rs summe
        rsErtrag = new int[] { 10, 12, 20, 10, 15, 20, 21, 19 };
        // würfelzalen gefallen, sumiert alle spieler
        zahlGefallen = new int[] { 0, 2, 4, 10, 12, 20, 10, 15, 20, 21, 19 };
        // spezielles (Barbaren, Grün, Gelb, Blau)
        spezialGefallen = new int[] { 5, 2, 4, 3 };

        // spielerGesperrt  [spieler][rohstoff]
        spielerGesperrt = new int[][] { { 1, 2, 3, 2, 1, 2, 4, 0 },
                { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                { 1, 2, 3, 2, 1, 2, 4, 0 } };
        // spielerErtrag  [spieler][art(ertrag, raub, karten, handel)][rohstoff]
        spielerErtrag = new int[][][] {
                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } },
                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } },

                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } },
                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } } };
        // spielerVerlust  [spieler][art(abgabe, raub, karten, handel)][rohstoff]
        spielerVerlust = new int[][][] {
                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } },
                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } },

                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } },
                { { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 },
                        { 1, 2, 3, 2, 1, 2, 4, 0 }, { 1, 2, 3, 2, 1, 2, 4, 0 } } };

        // Names must be set before the loop below, because setupTable sizes its rows from
        // spieler.length and reads the per-player arrays.
        spieler = new String[] { "Anton", "Berta", "Caesar", "Dora" };

        for (int i = 0; i < heads.length; i++)
            tabs[i] = setupTable(i);

        setHeadLine("Statistiken", true);
        // ox is the x position of the next page button; each is placed right of the previous one
        // with an 8 pixel gap, all at y 65.
        int ox = 4;
        for (int i = 0; i < (hasSide2 ? pages.length : 1); i++) {
            TextButtonTool bt = new TextButtonTool(ox, 65, pages[i]);
            add(bt);
            bt.setName(pages[i]);
            ox += bt.width + 8;
            bt.setActive(true);
            bt.setButtonListener(this);
        }
        addTextButton("Schliessen", -4);

        setActive(true);
    }

    /**
     * Stores the new arrays and rebuilds the cached tables, since page 1 is drawn only from tabs
     * and would otherwise keep the old numbers; the bar charts read the arrays directly.
     */
    public void setStats(String[] spieler, int[][][] spielerErtrag,
            int[][] spielerGesperrt, int[][][] spielerVerlust, int[] rsErtrag,
            int[] zahlGefallen, int[] spezialGefallen) {
        this.spieler = spieler;

        this.spielerErtrag = spielerErtrag;
        this.spielerVerlust = spielerVerlust;
        this.spielerGesperrt = spielerGesperrt;

        this.rsErtrag = rsErtrag;

        this.zahlGefallen = zahlGefallen;
        this.spezialGefallen = spezialGefallen;
        for (int i = 0; i < heads.length; i++)
            tabs[i] = setupTable(i);

    }

    /**
     * Sums all entries; an empty array gives 0, and the total wraps on int overflow.
     */
    int sumIntArr(int[] arr) {
        int sum = 0;
        for (int i = 0; i < arr.length; i++)
            sum += arr[i];
        return sum;
    }

    /**
     * Adds up every row's sum, so for one player's income array it totals all kinds over all
     * resources.
     */
    int sum2IntArr(int[][] arr) {
        int sum = 0;
        for (int i = 0; i < arr.length; i++)
            sum += sumIntArr(arr[i]);
        return sum;
    }

    /**
     * Builds a grid with one header row and one name column: ret[0][c] holds
     * heads[tableIndex][c-1], ret[r][0] holds player r-1, and the other cells hold numbers as
     * strings. Indexes other than 0 to 2 leave the number cells null.
     */
    public String[][] setupTable(int tableIndex) {
        String[][] ret = new String[spieler.length + 1][heads[tableIndex].length + 1];
        for (int i = 0; i < spieler.length; i++)
            ret[i + 1][0] = spieler[i];
        ret[0][0] = "";
        for (int i = 0; i < heads[tableIndex].length; i++)
            ret[0][i + 1] = heads[tableIndex][i];
        // summen:
        if (tableIndex == 0)
            for (int j = 0; j < spieler.length; j++) {
                // With the sample data each row {1,2,3,2,1,2,4,0} sums to 15, so the blocked
                // column shows 15, and income and losses, four rows each, show 60.
                ret[j + 1][1] = ""
                        + sumIntArr(spielerGesperrt[j]);
                ret[j + 1][2] = ""
                        + sum2IntArr(spielerErtrag[j]);
                ret[j + 1][3] = ""
                        + sum2IntArr(spielerVerlust[j]);
                // Available resources are total income minus total losses; with the sample data 60
                // - 60 gives 0, and the result can be negative.
                ret[j + 1][4] = ""
                        + (sum2IntArr(spielerErtrag[j]) - sum2IntArr(spielerVerlust[j]));
            }
        if (tableIndex == 1)
            for (int j = 0; j < spieler.length; j++) {
                // Columns 1 to 4 each sum one kind of income over all resources, in the order
                // ertrag, raub, karten, handel; column 5 holds their total.
                ret[j + 1][1] = "" + sumIntArr(spielerErtrag[j][0]);
                ret[j + 1][2] = "" + sumIntArr(spielerErtrag[j][1]);
                ret[j + 1][3] = "" + sumIntArr(spielerErtrag[j][2]);
                ret[j + 1][4] = "" + sumIntArr(spielerErtrag[j][3]);
                ret[j + 1][5] = "" + sum2IntArr(spielerErtrag[j]);
            }
        if (tableIndex == 2)
            for (int j = 0; j < spieler.length; j++) {
                ret[j + 1][1] = "" + sumIntArr(spielerVerlust[j][0]);
                ret[j + 1][2] = "" + sumIntArr(spielerVerlust[j][1]);
                ret[j + 1][3] = "" + sumIntArr(spielerVerlust[j][2]);
                ret[j + 1][4] = "" + sumIntArr(spielerVerlust[j][3]);
                ret[j + 1][5] = "" + sum2IntArr(spielerVerlust[j]);
            }

        return ret;
    }

    /**
     * Draws a titled grid of dat, with names on the left and one column per heading icon, and
     * records in mouseOver which header or cell contains (mx, my). tabelle selects the icon row in
     * headImg and the table id stored in mouseOver.
     */
    public void drawMatrix(Graphics g, int tabelle, String titel, String[][] dat, int x, int y, int w, int h) {
        int bX = 0; // border X. border Y
        int bY = 0;
        int subs = dat.length; // höhe

        g.setFont(ImageStore.textFont);
        g.drawString(titel, x + 4, y + 12);
        // The title takes the top 14 pixels, so the grid starts that far down and its height
        // shrinks by the same amount.
        bY = 14;
        h -= bY;
        g.setFont(ImageStore.normFont);

        // bX becomes the width of the widest player name, the left margin before the first data
        // column.
        for (int i = 1; i < dat.length; i++)
            if (bX < g.getFontMetrics().stringWidth(dat[i][0]))
                bX = g.getFontMetrics().stringWidth(dat[i][0]);

        // Adds 8 pixels of padding after the names and takes that margin plus another 8 off the
        // width left for data columns.
        bX += 8;
        w -= bX + 8;
        // Rows are spaced h / subs apart, with subs counting the header row; with 4 players and h
        // 100, the name bands start 20, 40, 60 and 80 pixels below the grid top.
        for (int jY = 1; jY < subs; jY++) {
            int deltaW = w / dat[0].length;
            int deltaH = h / subs;
            // text der Y zeile
            g.drawString(dat[jY][0] + "", x + 4, bY + y + h * jY / subs
                    + deltaH / 2 + 5);
        }

        // schleife x ----
        for (int iX = 0; iX < dat[0].length - 1; iX++) {
            // linie vertikal
            g.drawLine(bX + x + w * iX / (dat[0].length - 1), bY + y, bX + x
                    + w * iX / (dat[0].length - 1), bY + y + h);

            // Column iX starts at w * iX / (cols - 1), where cols also counts the name column; the
            // icon's left edge sits 15 pixels before the middle of a w / cols slot.
            g.drawImage(titelImg[headImg[tabelle][iX]], bX + x + w * iX
                    / (dat[0].length - 1) + w / dat[0].length / 2 - 15, bY + y
                    - 9, null);

            // A heading's hover area covers a band 32 pixels high around the icon, and a hit there
            // stores only the column and the table, leaving the row bits 0.
            Rectangle rect = new Rectangle(bX + x + w * iX
                    / (dat[0].length - 1), bY + y - 9, w / dat[0].length, 32);
            if (rect.contains(mx, my))
                mouseOver = iX | (tabelle << 16);

            // schleife y |
            for (int jY = 1; jY < subs; jY++) {
                // rechteck mouseOver
                rect = new Rectangle(bX + x + w * iX / (dat[0].length - 1), bY
                        + y + h * jY / subs, w / dat[0].length, h / subs);
                // Column 2, row 3 of table 1 packs to 2 + 768 + 65536 = 66306; a later hit in the
                // same paint overwrites an earlier one.
                if (rect.contains(mx, my))
                    mouseOver = iX | (jY << 8) | (tabelle << 16);
                // linie horizontal
                g.drawLine(x, bY + y + h * jY / subs, bX + x + w, bY + y + h
                        * jY / subs);

                int deltaW = w / dat[0].length;
                int deltaH = h / subs;

                // Cell text starts half a w / cols slot into its column, with deltaH / 2 + 5
                // placing the baseline near the middle of the row band.
                g.drawString(dat[jY][iX + 1] + "", bX + x + w * iX
                        / (dat[0].length - 1)
                        + deltaW / 2, bY + y + h * jY / subs + deltaH / 2 + 5);

            }
        }
    }

    /**
     * Draws a bar chart of balken in the box x, y, w, h, scaled so the largest value fills the
     * height, with a grid, the maximum printed at the top left and desc labels under the bars.
     * Each bar i uses desc[i] and a slot of w / desc.length, so desc needs at least balken.length
     * entries.
     */
    public void drawBalken(Graphics g, String[] desc, int[] balken, int x, int y, int w, int h) {
        // The bottom 32 pixels are kept for the labels, some of which are moved 10 pixels lower.
        h -= 32;
        // Horizontal grid lines come about every 12 pixels; with h 168, subs is 14.
        int subs = h / 12; // höhe
        int bX = 0, bY = 6; // border X. border Y
        int hi = 0;

        for (int i = 0; i < balken.length; i++)
            if (balken[i] > hi) hi = balken[i];

        g.setFont(ImageStore.normFont);
        // The left margin is the width of the maximum's text, which is printed in that margin.
        bX = g.getFontMetrics(ImageStore.normFont).stringWidth(hi + "");
        w -= bX;
        // Draws desc.length + 1 vertical lines so each slot is closed on both sides; the
        // horizontal lines are redrawn on every pass.
        for (int i = 0; i <= desc.length; i++) {
            g.drawLine(bX + x + w * i / desc.length, bY + y, bX + x + w * i
                    / desc.length, bY + y + h);

            for (int j = 0; j <= subs; j++) {
                g.drawLine(bX + x, bY + y + h * j / subs, bX + x + w, bY + y
                        + h * j / subs);
            }
        }
        g.drawString(hi + "", x, y + ImageStore.normFont.getSize());
        // Bars are drawn only when some value is positive, which also keeps the scaling below from
        // dividing by zero.
        if (hi > 0) {
            // draw bars
            for (int i = 0; i < balken.length; i++) {

                // Labels of even bars drop 10 pixels, staggering neighbouring labels in narrow
                // slots.
                int texO = (i % 2 == 0) ? 10 : 0;

                // Bar height scales linearly to the maximum: h 100, value 10 and maximum 20 give
                // 50.
                int hb = h * balken[i] / hi;
                // Three translucent rectangles, each inset one more pixel, overlap into a shadow
                // that darkens toward the middle; the solid bar is drawn one pixel left of the
                // slot and three pixels lower, so the shadow shows at the top and right.
                g.setColor(new Color(0, 0, 0, 32));
                g.fillRect(bX + x + w * i / desc.length + 1, bY + y + h - hb,
                        w / desc.length - 2, hb);
                g.fillRect(bX + x + w * i / desc.length + 2, bY + y + h - hb
                        + 1, w / desc.length - 2 - 2, hb - 2);
                g.fillRect(bX + x + w * i / desc.length + 3, bY + y + h - hb
                        + 2, w / desc.length - 2 - 4, hb - 4);
                g.setColor(ImageStore.textCol);
                g.fillRect(bX + x + w * i / desc.length - 1, bY + y + h - hb
                        + 3, w / desc.length - 2 - 2, hb - 3);
                g.setColor(ImageStore.textColLight);

                // Zero values get no number; other values are written with an outline just below
                // the bar's top.
                if (balken[i] > 0) {
                    g.setFont(ImageStore.norm12Font);
                    drawBorderedString(g, ImageStore.textColLight, Color.black,
                            balken[i] + "", bX + x + w * i / desc.length + 2, bY
                            + y
                            + h
                            - hb
                            + g.getFontMetrics().getAscent()
                            + g.getFontMetrics().getLeading());
                    g.setFont(ImageStore.normFont);
                }
                g.setColor(ImageStore.textCol);
                // Centres the label in its slot by adding half the width left over.
                g.drawString(desc[i], bX + x + w * i / desc.length
                        + (w / desc.length - g.getFontMetrics(
                                ImageStore.normFont).stringWidth(desc[i] + ""))
                        / 2, texO + y + h + 16);
            }
        }
    }

    @Override
    public void buttonPressed(BaseTool bt) {
        // Only page button names match here, so the close button leaves page unchanged.
        for (int i = 0; i < pages.length; i++)
            if (bt.getName().equals(pages[i]))
                page = i;
        validate();
        // The close button is recognised by this name and deactivates the dialog.
        if (bt.getName().equals("dl-bottom-Schliessen"))
            setActive(false);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Reset before drawing so only hits found during this paint produce a tooltip; page 0
        // never sets it, so no tooltip shows there.
        mouseOver = -1;
        // 150 pixels are kept for the area above y 100 and the space below the charts; with height
        // 500, each half is 175 pixels and each table is 112.
        int realHeight = height - 150;
        if (page == 0) {
            drawBalken(g, new String[] { "2", "3", "4", "5", "6", "7", "8", "9",
                    "10", "11", "12" }, zahlGefallen, 4, 100, width - 8,
                    realHeight / 2);

            // The lower half is split unevenly: with width 400, the resource chart spans 4 to 226
            // and the special chart spans 234 to 396.
            drawBalken(g, new String[] { t("Holz"), t("Lehm"), t("Schaf"),
                    t("Getreide"), t("Erz"), t("Buch"), t("Tuch"),
                    t("Münzen") }, rsErtrag, 4, 100 + realHeight / 2,
                    width / 2 - 8 + 30, realHeight / 2);
            drawBalken(g, new String[] { t("Barbaren"), t("Grün"),
                    t("Gelb"), t("Blau") }, spezialGefallen, 4
                    + width / 2 + 30, 100 + realHeight / 2, width / 2 - 8 - 30,
                    realHeight / 2);

        }
        // The three tables are stacked in thirds of realHeight, 4 pixels apart, and their indexes
        // match the rows of heads and headImg.
        if (page == 1) {
            drawMatrix(g, 0, t("Gesamtbilanz"), tabs[0], 4, 100, width - 8, realHeight / 3 - 4);
            drawMatrix(g, 1, t("RS Einkommen"), tabs[1], 4, 100 + realHeight / 3
                    + 4, width - 8, realHeight / 3 - 4);
            drawMatrix(g, 2, t("RS Verluste"), tabs[2], 4, 100 + realHeight * 2
                    / 3 + 4, width - 8, realHeight / 3 - 4);
        }

        if (mouseOver > -1) {
            // bubble
            int tab = (mouseOver >> 16) & 0xFF;
            int row = (mouseOver >> 8) & 0xFF;
            int col = (mouseOver >> 0) & 0xFF;

            // The tooltip text is the heading of the hovered column in the hovered table.
            String bubble = heads[tab][col];

            int bw = g.getFontMetrics().stringWidth(bubble) + 4;
            int x = mx;
            int y = my;
            // Shifts the tooltip left so it ends at the dialog's right edge instead of running
            // past it.
            if (x + bw > width)
                x = width - bw;
            g.setColor(Color.white);
            // The box sits 16 pixels below the pointer and is 11 pixels high, with the text
            // baseline 25 pixels below the pointer.
            g.fillRect(x, y + 16, bw, 11);

            g.setColor(Color.black);

            g.drawRect(x, y + 16, bw, 11);

            g.drawString(bubble, x + (bw - g.getFontMetrics().stringWidth(bubble)) / 2,
                    y + 25);

        }
    }

    @Override
    public void mouseEnter(int x, int y) {
        mouseOver = -1;
        validate();
    }

    @Override
    public void mouseLeave(int x, int y) {
        mouseOver = -1;
        validate();
    }

    @Override
    public boolean mouseMove(int x, int y) {
        // Only stores the position; drawMatrix tests it against headers and cells during the next
        // paint.
        mx = x;
        my = y;
        validate();
        return false;
    }
}
