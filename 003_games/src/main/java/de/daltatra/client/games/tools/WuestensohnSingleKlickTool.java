/*
 * Shows a small popup over the single-player board that asks to confirm an action with ok and
 * cancel, offers to end the turn, or shows a message sized to its text. The board drives it
 * through setMode, which picks the content and which of the three buttons are live, and clearMode,
 * which hides it again. paint then draws according to the current pair of content and mode. A
 * button press is passed back to the board's actionDone together with the current content, so
 * setBoard must be called before any button can be pressed.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.games.boards.WuestensohnSingleBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class WuestensohnSingleKlickTool extends BaseTool implements ButtonListener {


    public WuestensohnSingleKlickTool(int x, int y) {
        this.x = x;
        this.y = y;
        imgs[0] = ImageStore.getOneImage("wuestensohnPics/macht_grau.png");
        imgs[1] = ImageStore.getOneImage("wuestensohnPics/minus_wasser.png");
        imgs[2] = ImageStore.getOneImage("wuestensohnPics/nomore.png");
        width = 150;
        height = 70;
        // The end-turn button starts at x 44 and overlaps ok at 78 and cancel at 114, all 35
        // pixels above the bottom; this is why setMode never activates it together with them.
        endeBut = new TextButtonTool(width - 106, height - 35, "Zug beenden");
        okBut = new ButtonTool("ok", width - 62 - 10, height - 35);
        cancelBut = new ButtonTool("cancel", width - 31 - 5, height - 35);

        endeBut.setButtonListener(this);
        okBut.setButtonListener(this);
        cancelBut.setButtonListener(this);
        add(endeBut);
        add(okBut);
        add(cancelBut);
        // The text area starts below the 24-pixel headline band and keeps an 8-pixel margin on the
        // left and right.
        tr.setRect(new Rectangle(8, 24, width - 16, height - 16));
    }

    /**
     * mode picks the button set (1 confirm, 2 end turn, 0 or 3 none) and content picks the
     * question or message; both zero means the popup is hidden.
     */
    int mode = 0;
    int content = 0;
    Image[] imgs = new Image[3];
    ButtonTool okBut, cancelBut, endeBut;
    WuestensohnSingleBoard board;
    TextRectangle tr = new TextRectangle();

    public void setBoard(WuestensohnSingleBoard board) {
        this.board = board;
    }

    public void setMode(int i, int cont) {
        // stealing a tile always needs a confirmation
        if (i == 0 && cont == 10) i = 1;
        mode = i;
        content = cont;
        // Hidden only when both are zero, which matches the early return in paint.
        if (content == 0 && mode == 0) {
            setActive(false);
        } else {
            setActive(true);
        }
        if (i == 1) {
            okBut.setActive(true);
            cancelBut.setActive(true);
            endeBut.setActive(false);
        }
        if (i == 2) {
            okBut.setActive(false);
            cancelBut.setActive(false);
            endeBut.setActive(true);
        }
        if (i == 3 || i == 0) {
            okBut.setActive(false);
            cancelBut.setActive(false);
            endeBut.setActive(false);
        }
        // content 5 and above are plain messages sized to their text
        if (content >= 5 && i == 0) {
            // Because content 10 in mode 0 is moved to mode 1 above, this lookup only sees content
            // 5 to 9, the five entries of texte.
            tr.setText(texte[content - 5]);
            // Height is the wrapped text height plus 24 for the headline and bottom margin, e.g.
            // 40 pixels of text gives 64.
            height = tr.getHeight() + 8 + 16;
        } else {
            height = 70;
        }
        validate();

    }

    public void paint(Graphics g) {
        if (content == 0 && mode == 0) return;
        // A failure in setGraphics is only logged with content, mode and text, and painting
        // carries on.
        try {
            tr.setGraphics(g);
        } catch (Exception ex) {
            System.err.println("Exception in Wuestensohn: " + content + "," + mode + " --> " + tr.getText());
        }
        g.setColor(new Color(255, 255, 255, 128));
        g.fillRoundRect(0, 0, width, height, 20, 20);
        g.setColor(new Color(0, 0, 0));
        g.drawRoundRect(0, 0, width, height, 20, 20);
        g.drawRoundRect(2, 2, width - 4, height - 4, 20, 20);
        g.setFont(ImageStore.norm14Font);

        if (content == 1) {
            // Each question is centred as width/2 minus half its width, e.g. a 100-pixel string at
            // width 150 starts at x 25.
            g.drawString(t("Bonuszug?"), width / 2 - g.getFontMetrics().stringWidth(t("Bonuszug?")) / 2, 22);
            g.drawImage(imgs[1], 10, 26, null);
        }
        if (content == 2) {
            g.drawString(t("Einsetzen/entfernen?"), width / 2 - g.getFontMetrics().stringWidth(t("Einsetzen/entfernen?")) / 2, 22);
            g.drawImage(imgs[0], 10, 26, null);
        }
        if (content == 3) {
            g.drawString(t("Beliebig weit ziehen?"), width / 2 - g.getFontMetrics().stringWidth(t("Beliebig weit ziehen?")) / 2, 22);
            g.drawImage(imgs[1], 10, 26, null);
        }
        if (content == 4) {
            g.drawString(t("Kärtchen nehmen?"), width / 2 - g.getFontMetrics().stringWidth(t("Kärtchen nehmen?")) / 2, 22);
            g.drawImage(imgs[1], 10, 26, null);
        }
        // Content 9 is a question only outside mode 0; in mode 0 it is the fifth message and is
        // drawn by the block below.
        if (content == 9 && mode != 0) {
            g.drawString(t("Entdecken unmöglich"), width / 2 - g.getFontMetrics().stringWidth(t("Entdecken unmöglich")) / 2, 22);
            g.drawImage(imgs[2], 10, 26, null);
        }
        if (content == 10) {
            g.drawString(t("Kärtchen klauen?"), width / 2 - g.getFontMetrics().stringWidth(t("Kärtchen klauen?")) / 2, 22);
            g.drawImage(imgs[1], 10, 26, null);
        }
        if (content >= 5 && mode == 0) {
            g.drawString(headlines[content - 5], width / 2 - g.getFontMetrics().stringWidth(t(headlines[content - 5])) / 2, 20);
            tr.paint();
        }
    }

    /**
     * Message bodies for content 5 to 9, indexed by content minus 5; headlines holds the matching
     * titles at the same indexes.
     */
    String[] texte = new String[]{
            t("Sie besitzen nun 1 Ware mehr, als Sie Platz in Ihrer Karawane haben. Wählen Sie die Ware, die Sie abgeben möchten."),
            t("Sie dürfen 1 Gerücht entfernen. Klicken Sie auf ein bliebiges Gerücht auf der Gerüchtetafel."),
            t("Ein Mitspieler hat sich ein Kärtchen von Ihnen genommen. Sie haben als Ersatz das oberste Kärtchen vom Stapel erhalten."),
            t("Sie haben 3 Kärtchen in Ihrer Auslage. Der Stapel ist gesperrt, bis sie eines dieser Kärtchen angelegt haben."),
            t("Ein Mitspieler hat sich ein Kärtchen von Ihnen genommen.")


    };
    String[] headlines = new String[]{t("Karawane voll"), t("Gerücht entfernen"), t("Kärtchen gestohlen"), t("Stapel gesperrt"),
            t("Kärtchen gestohlen")

    };

    /**
     * Maps the source button to 1 for ok, 2 for cancel, 3 for end turn, or 0 for anything else.
     */
    public void buttonPressed(BaseTool bt) {
        int sel = 0;
        if (bt == okBut) sel = 1;
        if (bt == cancelBut) sel = 2;
        if (bt == endeBut) sel = 3;
        board.actionDone(content, sel);
    }

    /**
     * Closes the popup only if it still shows the given content, so clearing one content never
     * hides a different one shown since.
     */
    public void clearMode(int i) {
        if (content == i) {
            setMode(0, 0);
        }
    }
}
