/*
 * Dialog where the local player moves cards of two resource types, indices 2 and 3, between a
 * supply row and an offer row, and which lists every player's offer so far. mouseDown changes the
 * counts in rsChosen. paint draws both rows as meinerohstoffe minus those counts. setup() enables
 * commit from the board's phase and player state. setSiedlerBoard must run before setup, mouseDown
 * or paint, since all of them read sb.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.SiedlerBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

/**
 * Das KamelzugTool, enthaelt
 * die GUI-Elemente fuer des KamelzugTool.
 *
 * @see SiedlerBoard
 */
public class KarawanenTool extends DialogTool {

    protected SiedlerBoard sb;
    /**
     * Alle im Tool genutzten Texte, die Uebersetzung erfolgt ueber t()
     */
    String[] txt = {"Klicken Sie auf einen Rohstoff, um ihn zwischen Vorrat und Angebot zu verschieben.", "Bieten sie Holz oder Lehm!",
            "Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten.", "Bisher geboten:",
            "Vorrat:", "Gebot:", "Fixieren Sie ihrem Wunsch endgültig mittels Bestätigen", "Sie können nicht abstimmen!",
            "0"};
    TextRectangle tr = new TextRectangle();
    public TextButtonTool reset;
    public TextButtonTool commit;
    /**
     * Set by setup(int[], int): true when the player holds at least one card of rs[0] or rs[1]
     * respectively.
     */
    boolean chooseable[] = new boolean[2];
    /**
     * Welches oder welche der Rohstoffe wurden per Mausklick ausgewaehlt
     */
    private int rsChosen[] = new int[2];
    /**
     * Resource indices into both meinerohstoffe and rsKarten; slots 0 and 1 of rsChosen and
     * chooseable follow this order.
     */
    int rs[] = {2, 3};
    private boolean quit;
    private Thread abTimer;

    /**
     * Initialisiert das KamelzugTool an der angegebenen Position mit der angegebenen Groesse.
     *
     * @param x,y  Position des Kamelzugungstools
     * @param dx,dy Breite und Hoehe des Kamelzugtools
     */
    public KarawanenTool(int x, int y, int dx, int dy) {
        super(x, y, dx, dy);

    }

    /**
     * Empties the text rectangle and places it at x 10, y 50, 220 by 50 pixels; paint draws it
     * last, on top.
     */
    public void setText() {
        tr.setText("");
        tr.setRect(new java.awt.Rectangle(10, 50, 220, 50));
    }

    public void setup(int[] zehntAnz, int player) {
        // Clears both offer counts and refreshes chooseable from current holdings; reset starts
        // enabled and commit disabled.
        getRsChosen()[0] = 0;
        getRsChosen()[1] = 0;
        if (sb.meinerohstoffe[rs[0]] > 0) {
            chooseable[0] = true;
        } else {
            chooseable[0] = false;
        }
        if (sb.meinerohstoffe[rs[1]] > 0) {
            chooseable[1] = true;
        } else {
            chooseable[1] = false;
        }
        reset.setDisabled(false);
        commit.setDisabled(true);
    }

    /**
     * wenn es aktiv ist kann man hier auf einen Rohstoff klicken, um ihn zwischen Vorrat und Gebot zu verschieben.
     */
    public void mouseDown(final int x, final int y) {
        // The supply row spans y 60 to 116 with 36 px cards from x 80, rs[0] first, then rs[1].
        // With 3 of rs[0] and none offered, x 80 to 188 hits rs[0] and rs[1] starts at 188. The
        // offer row, y 120 to 176, uses the same layout on the offered counts. Each click moves
        // one card.
        if (sb.meinerohstoffe[rs[0]] - getRsChosen()[0] > 0 && x > 80 && x < 80 + (sb.meinerohstoffe[rs[0]] - getRsChosen()[0]) * 36 && y > 60 && y < 116) {
            getRsChosen()[0]++;
            // Each change re-runs setup() to update commit and validate() to redraw.
            setup();
            validate();
        } else if (sb.meinerohstoffe[rs[1]] - getRsChosen()[1] > 0 && x > 80 + (sb.meinerohstoffe[rs[0]] - getRsChosen()[0]) * 36 && x < 80 + (sb.meinerohstoffe[rs[0]] - getRsChosen()[0]) * 36 + (sb.meinerohstoffe[rs[1]] - getRsChosen()[1]) * 36 && y > 60 && y < 116) {
            getRsChosen()[1]++;
            setup();
            validate();
        } else if (getRsChosen()[0] > 0 && x > 80 && x < 80 + getRsChosen()[0] * 36 && y > 120 && y < 176) {
            getRsChosen()[0]--;
            setup();
            validate();
        } else if (getRsChosen()[1] > 0 && x > 80 + getRsChosen()[0] * 36 && x < 80 + getRsChosen()[0] * 36 + getRsChosen()[1] * 36 && y > 120 && y < 176) {
            getRsChosen()[1]--;
            setup();
            validate();
        }
    }

    /**
     * reicht gedrueckte Buttons des Tools an das Board weiter.
     */
    public void buttonPressed(final de.daltatra.client.tool.BaseTool bt) {
        if (sb != null) {
            sb.buttonPressed((de.daltatra.client.tool.TextButtonTool) bt);

        }
    }

    public void reset() {
        // Replaces the array instead of zeroing it, so a reference taken earlier from getRsChosen
        // no longer tracks the tool.
        setRsChosen(new int[2]);
        setup();
    }

    /**
     * Phase 100 enables commit only for the player at zwischenPlayer. Phase 101 enables it only
     * for a player whose vote is active and not yet done. Other phases leave the button as it was.
     */
    public void setup() {

        if (sb.phase == 100) {
            commit.setDisabled(sb.iAmId != sb.zwischenPlayer); // bin ich nicht dran -> deakt.
        }
        if (sb.phase == 101) { // Abstimmungsphase?
            commit.setDisabled(!sb.abstimmungAktiv[sb.iAmId] || sb.abstimmungDone[sb.iAmId]); // bin ich nicht dran -> deakt.
        }

    }

    /**
     * zeichnet das KamelzugTool
     *
     * @param g the graphics to draw on
     */
    @Override
    public void paint(final java.awt.Graphics g) {
        super.paint(g);
        int c = 0;
        g.setFont(ImageStore.infoFont);
        g.setColor(ImageStore.textCol);
        // Only a seated player (iAmId above -1) in phase 100 sees the supply and offer rows;
        // otherwise the confirm hint and sb.endTime in large type appear.
        if (sb.phase == 100 && sb.iAmId > -1) {
            g.drawString(t(txt[0]), 10, 60);
            g.drawString(t(txt[4]), 10, 93);
            g.drawString(t(txt[5]), 10, 153);
            for (int j = 0; j < sb.meinerohstoffe[rs[0]] - getRsChosen()[0]; j++) {
                g.drawImage(sb.rsKarten[rs[0]], 80 + 36 * (c++), 60, null);
            }
            for (int j = 0; j < sb.meinerohstoffe[rs[1]] - getRsChosen()[1]; j++) {
                g.drawImage(sb.rsKarten[rs[1]], 80 + 36 * (c++), 60, null);
            }
            // c restarts so the offer row begins at x 80 like the supply row, matching the hit
            // test in mouseDown.
            c = 0;
            for (int j = 0; j < getRsChosen()[0]; j++) {
                g.drawImage(sb.rsKarten[rs[0]], 80 + 36 * (c++), 120, null);
            }
            for (int j = 0; j < getRsChosen()[1]; j++) {
                g.drawImage(sb.rsKarten[rs[1]], 80 + 36 * (c++), 120, null);
            }
        } else {
            g.drawString(t(txt[6]), 10, 93);
            g.setFont(ImageStore.verylargeFont);
            g.drawString("" + sb.endTime, 180, 140);
            g.setFont(ImageStore.infoFont);
        }
        int gb = 200;
        g.drawString(t(txt[3]), 10, gb);

        // Each player gets a 60 px band from y 224. The camel marks zwischenPlayer and shifts the
        // name to x 31. Offered cards start at x 80 at the band top. For player 1 the cards sit at
        // y 284 and the name at y 317.
        for (int i = 0; i < sb.anzMitSpieler; i++) {
            c = 0;
            if (i == sb.zwischenPlayer) {
                g.drawImage(sb.kamelImg[0][25], 10, gb + 24 + 21 + i * 60, null);
            }
            g.drawString(sb.getSpielerName(i), i == sb.zwischenPlayer ? 31 : 10, gb + 24 + 33 + i * 60);
//rs Abbilden
            if (sb.spenden[i].size() == 0 && sb.spendeDone[i]) {
                g.drawString(txt[8], 100, gb + 24 + 33 + i * 60);
            } else {
                for (int j = 0; j < sb.spenden[i].size(); j++) {
                    g.drawImage(sb.rsKarten[(sb.spenden[i].elementAt(j)).intValue()], 80 + 36 * (c++), gb + 24 + i * 60, null);
                }
            }
        }
        tr.setGraphics(g);
        tr.paint();
    }

    public void setSiedlerBoard(final SiedlerBoard sb) {
        this.sb = sb;
    }

    public int[] getRsChosen() {
        return rsChosen;
    }

    public void setRsChosen(int[] rsChosen) {
        this.rsChosen = rsChosen;
    }

}
