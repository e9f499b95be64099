/*
 * Shows a statistics dialog with bar charts of how often each number and each special event came
 * up, and per-player resource tables built from income, loss and blocked counts. The constructor
 * loads eight header images, fills every data array with fixed values, and adds one or two page
 * buttons plus a close button. setStats later replaces the player names and roll counts.
 * buttonPressed selects the page and paint draws page 0 through drawBalken. drawMatrix renders a
 * table from setupTable and records which cell lies under the pointer stored by mouseMove, which
 * paint turns into a tooltip.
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

public class CardGameStatsTool extends DialogTool implements ButtonListener {
    Image[] titelImg;

    String[] spieler;
    /**
     * Indexed by player, then income category, then amounts that are always summed. Categories 0
     * to 3 line up with the first four columns of heads[1].
     */
    int[][][] spielerErtrag;
    /**
     * One row per player; setupTable sums a row into the first column of table 0.
     */
    int[][] spielerGesperrt;
    /**
     * Same layout as spielerErtrag, but for losses; categories 0 to 3 line up with the first four
     * columns of heads[2].
     */
    int[][][] spielerVerlust;

    int[] rsErtrag;

    int[] zahlGefallen;
    int[] spezialGefallen;
    /**
     * One-element array so the single count can go through drawBalken, which takes an int[];
     * setStats writes element 0 in place.
     */
    int[] seherin = new int[1];
    String[] pages = new String[]{"Allgemein", "Speziell"};

    String[][][] tabs = new String[8][][];

    boolean hasSide2 = true;
    /**
     * Column headers per table, where the row index is the table number given to setupTable and
     * drawMatrix; paint reuses them as tooltip text.
     */
    String[][] heads = new String[][]{{t("Rohstoffe entgangen durch Sperrung"), t("Summe Rohstoffeinkommen"),
      t("Summe Rohstoffabgaben"), t("Verf\u00fcgbare Rohstoffe")},
      {t("Rohstoff Einkommen durch Ertrag"), t("Rohstoff Einkommen durch Raub"),
      t("Rohstoff Einkommen durch Karten"), t("Rohstoff Einkommen durch Handel"),
      t("Summe aller Rohstoffeinnahmen")},
      {t("Rohstoff Verluste durch Abgabe"), t("Rohstoff Verluste durch Raub"),
      t("Rohstoff Verluste durch Karten"), t("Rohstoff Verluste durch Handel"), t("Summe aller Rohstoffverluste")}
    };
    /**
     * For each table and column, the titelImg index drawn above that column; e.g. table 1, column
     * 0 uses image 2, the third file loaded. Each row needs at least as many entries as the
     * matching heads row.
     */
    int[][] headImg = new int[][]{{1, 2, 3, 4}, {2, 5, 6, 7, 0}, {3, 5, 6, 7, 0}};

    int mx, my;

    int page;
    /**
     * Packed hover target (see drawMatrix); -1 means nothing is hovered.
     */
    int mouseOver = 1;

    public CardGameStatsTool() {
        this(true);
    }

    public CardGameStatsTool(boolean hasSide2) {
        super(100, 100, 400, 500);
        this.hasSide2 = hasSide2;

        titelImg = ImageStore.readImageSet("statistikImages", "siedlerNeuPics/Stats/", new String[]{"statistik_summe.png",
          "statistik_sperrung.png", "statistik_ertrag.png", "statistik_abgabe.png", "statistik_verfuegbar.png",
          "statistik_raub.png", "statistik_karten.png", "statistik_handel.png"});

        rsErtrag = new int[]{10, 12, 20, 10, 15, 20, 21, 19};

        zahlGefallen = new int[]{0, 2, 4, 10, 12, 20, 10, 15, 20, 21, 19};
        spezialGefallen = new int[]{5, 2, 4, 3};

        spielerGesperrt = new int[][]{{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}};

        spielerErtrag = new int[][][]{
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}},
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}},
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}},
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}}
        };

        spielerVerlust = new int[][][]{
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}},
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}},
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}},
          {{1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}, {1, 2, 3, 2, 1, 2, 4, 0}}
        };

        spieler = new String[]{"Anton", "Berta", "Caesar", "Dora"};
        setHeadLine("Statistiken", true);

        int ox = 4;
        TextButtonTool bt;
        // With hasSide2 false only the first page button is made; the "dl-" names are what
        // buttonPressed and setStats look up.
        for (int i = 0; i < (hasSide2 ? pages.length : 1); i++) {
            add(bt = new TextButtonTool(ox, 65, pages[i]));
            bt.setName("dl-" + pages[i]);
            ox += bt.width + 8;
            bt.setActive(false);
            bt.setButtonListener(this);
        }

        addTextButton("Schliessen", -4);
        setActive(true);
    }

    public void setStats(String[] spieler, int[] zahlGefallen, int[] spezialGefallen, int seherin) {
        this.spieler = spieler;
        this.zahlGefallen = zahlGefallen;
        this.spezialGefallen = spezialGefallen;
        this.seherin[0] = seherin;

        TextButtonTool bt;
        for (int i = 0; i < (hasSide2 ? pages.length : 1); i++) {
            // getTextButton can return null, so only buttons actually found are reset.
            if ((bt = getTextButton(pages[i])) != null) bt.setActive(false);
        }
    }

    int sumIntArr(int[] arr) {
        int sum = 0;
        for (int i = 0; i < arr.length; i++) sum += arr[i];
        return sum;
    }

    int sum2IntArr(int[][] arr) {
        int sum = 0;
        for (int i = 0; i < arr.length; i++) sum += sumIntArr(arr[i]);
        return sum;
    }

    public String[][] setupTable(int v) {
        // Row 0 holds headers and column 0 holds player names; v must be 0 to 2 because heads has
        // three rows, and any other v throws here.
        String[][] ret = new String[spieler.length + 1][heads[v].length + 1];
        for (int i = 0; i < spieler.length; i++) ret[i + 1][0] = spieler[i];
        ret[0][0] = "";
        for (int i = 0; i < heads[v].length; i++) ret[0][i + 1] = heads[v][i];
        if (v == 0)
            for (int j = 0; j < spieler.length; j++) {
                // With the constructor data each row sums to 15 and each player has four rows, so
                // table 0 reads 15, 60, 60 and 0.
                ret[j + 1][1] = "" + sumIntArr(spielerGesperrt[j]);
                ret[j + 1][2] = "" + sum2IntArr(spielerErtrag[j]);
                ret[j + 1][3] = "" + sum2IntArr(spielerVerlust[j]);
                ret[j + 1][4] = "" + (sum2IntArr(spielerErtrag[j]) - sum2IntArr(spielerVerlust[j]));
            }
        if (v == 1)
            for (int j = 0; j < spieler.length; j++) {
                // Columns 1 to 4 are the four categories; column 5 repeats their total.
                ret[j + 1][1] = "" + sumIntArr(spielerErtrag[j][0]);
                ret[j + 1][2] = "" + sumIntArr(spielerErtrag[j][1]);
                ret[j + 1][3] = "" + sumIntArr(spielerErtrag[j][2]);
                ret[j + 1][4] = "" + sumIntArr(spielerErtrag[j][3]);
                ret[j + 1][5] = "" + sum2IntArr(spielerErtrag[j]);
            }
        if (v == 2)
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
     * dat is expected in setupTable's layout; tabelle selects both the header images and the table
     * bits of the hover code.
     */
    public void drawMatrix(Graphics g, int tabelle, String titel, String[][] dat, int x, int y, int w, int h) {
        int bX = 0;
        int bY = 0;

        g.setFont(ImageStore.textFont);
        int subs = dat.length;

        g.drawString(titel, x + 4, y + 12);

        bY = 14;
        h -= bY;

        g.setFont(ImageStore.normFont);
        // Name column is as wide as the widest name plus 8 px; the data columns share what
        // remains.
        for (int i = 1; i < dat.length; i++)
            if (bX < g.getFontMetrics().stringWidth(dat[i][0])) bX = g.getFontMetrics().stringWidth(dat[i][0]);
        bX += 8;
        w -= bX + 8;

        for (int jY = 1; jY < subs; jY++) {
            int deltaW = w / dat[0].length;
            int deltaH = h / subs;
            g.drawString("" + dat[jY][0], x + 4, bY + y + h * jY / subs + deltaH / 2 + 5);
        }
        for (int iX = 0; iX < dat[0].length - 1; iX++) {
            // Boundaries split w into dat[0].length - 1 data columns, one per header.
            g.drawLine(bX + x + w * iX / (dat[0].length - 1), bY + y, bX + x + w * iX / (dat[0].length - 1), bY + y + h);
            g.drawImage(titelImg[headImg[tabelle][iX]], bX + x + w * iX / (dat[0].length - 1) + w / dat[0].length / 2 - 15,
              bY + y - 9, null);
            // Header strip is 32 px tall and starts 9 px above the grid; a hit here leaves the row
            // bits at zero.
            Rectangle cell = new Rectangle(bX + x + w * iX / (dat[0].length - 1), bY + y - 9, w / dat[0].length, 32);
            // hover target encoded as column | row << 8 | table << 16
            if (cell.contains(mx, my)) mouseOver = iX | tabelle << 16;
            for (int jY = 1; jY < subs; jY++) {
                cell = new Rectangle(bX + x + w * iX / (dat[0].length - 1), bY + y + h * jY / subs, w / dat[0].length, h / subs);
                // Later cells overwrite earlier hits, so the last matching cell wins.
                if (cell.contains(mx, my)) mouseOver = iX | jY << 8 | tabelle << 16;
                g.drawLine(x, bY + y + h * jY / subs, bX + x + w, bY + y + h * jY / subs);
                int deltaW = w / dat[0].length;
                int deltaH = h / subs;
                g.drawString("" + dat[jY][iX + 1], bX + x + w * iX / (dat[0].length - 1) + deltaW / 2,
                  bY + y + h * jY / subs + deltaH / 2 + 5);
            }
        }
    }

    /**
     * Draws a grid, one bar per value scaled to the largest, and a label under each slot; each
     * slot is w / desc.length wide.
     */
    public void drawBalken(Graphics g, String[] desc, int[] balken, int x, int y, int w, int h) {
        // 32 px are kept for labels and grid lines are about 12 px apart, so h must be at least 44
        // or subs is zero and the grid division throws.
        h -= 32;
        int subs = h / 12;
        int bX = 0;
        int bY = 6;

        // hi starts at 0, so all-zero or negative data leaves hi at 0 and skips every bar below.
        int hi = 0;
        for (int i = 0; i < balken.length; i++)
            if (balken[i] > hi) hi = balken[i];

        g.setFont(ImageStore.normFont);
        // Left margin fits the largest value, which is printed at the top left as the scale.
        bX = g.getFontMetrics(ImageStore.normFont).stringWidth("" + hi);
        w -= bX;
        // desc.length + 1 vertical lines close both outer edges.
        for (int i = 0; i <= desc.length; i++) {
            g.drawLine(bX + x + w * i / desc.length, bY + y, bX + x + w * i / desc.length, bY + y + h);
            for (int j = 0; j <= subs; j++) {
                g.drawLine(bX + x, bY + y + h * j / subs, bX + x + w, bY + y + h * j / subs);
            }
        }
        g.drawString("" + hi, x, y + ImageStore.normFont.getSize());

        // Loops over balken but indexes desc, so desc needs at least as many entries.
        for (int i = 0; i < balken.length; i++) {
            // Even-indexed labels sit 10 px lower so neighbours in narrow slots do not overlap.
            int texO = (i % 2 == 0) ? 10 : 0;
            if (hi > 0) {
                // E.g. h = 100, hi = 20, value 10 gives a 50 px bar rising from the grid bottom.
                int hb = h * balken[i] / hi;
                // Three translucent inset rectangles build a soft shadow before the solid bar is
                // drawn over them.
                g.setColor(new Color(0, 0, 0, 32));
                g.fillRect(bX + x + w * i / desc.length + 1, bY + y + h - hb, w / desc.length - 2, hb);
                g.fillRect(bX + x + w * i / desc.length + 2, bY + y + h - hb + 1, w / desc.length - 2 - 2, hb - 2);
                g.fillRect(bX + x + w * i / desc.length + 3, bY + y + h - hb + 2, w / desc.length - 2 - 4, hb - 4);

                g.setColor(ImageStore.textCol);
                g.fillRect(bX + x + w * i / desc.length - 1, bY + y + h - hb + 3, w / desc.length - 2 - 2, hb - 3);

                g.setColor(ImageStore.textColLight);
                if (balken[i] > 0) {
                    g.setFont(ImageStore.norm12Font);
                    drawBorderedString(g, ImageStore.textColLight, Color.black, balken[i] + "",
                      bX + x + w * i / desc.length + 2,
                      bY + y + h - hb + g.getFontMetrics().getAscent() + g.getFontMetrics().getLeading());
                    g.setFont(ImageStore.normFont);
                }
                g.setColor(ImageStore.textCol);
            }
            g.drawString(desc[i], bX + x + w * i / desc.length +
              ((w / desc.length - g.getFontMetrics(ImageStore.normFont).stringWidth("" + desc[i])) / 2), texO + y + h + 16);
        }
    }

    /**
     * Labels "1" to "n"; the constructor's 11 counts give "1" to "11".
     */
    private String[] zahlLabels(int n) {
        String[] ret = new String[n];
        for (int i = 0; i < n; i++) ret[i] = "" + (i + 1);
        return ret;
    }

    @Override
    public void buttonPressed(BaseTool bt) {
        // A page button sets the page index; validate runs for both page and close presses.
        for (int i = 0; i < pages.length; i++) if (bt.getName().equals("dl-" + pages[i])) page = i;
        validate();

        if (bt.getName().equals("dl-bottom-Schliessen")) setActive(false);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        int x, y;
        // Cleared before drawing so a target from an earlier paint is not shown; only a drawMatrix
        // call after this reset sets it again.
        mouseOver = -1;

        // Page 0 uses the height minus 150 px, split into halves. The number chart takes the top
        // half at full width. The bottom half holds the events chart at three quarters width and,
        // after a 30 px gap, the single seherin bar.
        int realHeight = height - 150;
        if (page == 0) {
            drawBalken(g, zahlLabels(zahlGefallen.length), zahlGefallen, 4, 100, width - 8, realHeight / 2);
            drawBalken(g, new String[]{t("R\u00e4uber\u00fcberfall"), t("Fest"), t("Handel"), t("Reiche Ernte"), t("Ereignis")},
              spezialGefallen, 4, 100 + realHeight / 2, 3 * width / 4 - 8 - 30, realHeight / 2);
            drawBalken(g, new String[]{t("Brigitta")}, seherin, 4 + 3 * width / 4 + 30,
              100 + realHeight / 2, width / 4 - 8 - 30, realHeight / 2);
        }

        if (mouseOver > -1) {
            // Reverses the packing from drawMatrix; only the table and column pick the bubble
            // text.
            int tab = mouseOver >> 16 & 0xff;
            int row = mouseOver >> 8 & 0xff;
            int col = mouseOver >> 0 & 0xff;
            String bubble = heads[tab][col];
            int bw = g.getFontMetrics().stringWidth(bubble) + 4;
            x = mx;
            y = my;
            // Shifts the bubble left so it does not run past the right edge.
            if (x + bw > width) x = width - bw;
            g.setColor(Color.white);
            g.fillRect(x, y + 16, bw, 11);
            g.setColor(Color.black);
            g.drawRect(x, y + 16, bw, 11);
            g.drawString(bubble, x + (bw - g.getFontMetrics().stringWidth(bubble)) / 2, y + 25);
        }
    }

    @Override
    public void mouseEnter(int x, int y) {
        // Clears any hover target when the pointer enters.
        mouseOver = -1;
        validate();
    }

    @Override
    public void mouseLeave(int x, int y) {
        // Clears any hover target when the pointer leaves.
        mouseOver = -1;
        validate();
    }

    @Override
    public boolean mouseMove(int x, int y) {
        // Only the pointer position is stored; hit testing happens when drawMatrix draws the
        // cells.
        mx = x;
        my = y;
        validate();
        return false;
    }
}
