/*
 * Shows a game table's info panel, with game name, seat occupants and action state read from a
 * Data message, and one button per seat plus two trailing buttons. setData parses the message into
 * fields, and paint calls setButtons each time to work out which buttons are active from
 * mitSpieler, aktionNr, turnierId and hideYesNo before drawing the names. When dialogListener is a
 * WirtshausBoard, empty seats get active buttons and closing the window selects "Verlassen".
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.board.WirtshausBoard;
import de.daltatra.client.games.boards.BaseGameBoard;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

public class UserGameTool extends InfoTool {

    int playerMinMax = 0;

    String gameName = "";

    String[] mitSpieler;

    int countPlayer = 0;

    String aktion = "";

    boolean noGame = true;

    boolean empty = false;

    boolean open = false;

    /**
     * The digit after a leading "+", "-" or "#" in aktion, or -1 when there is none.
     */
    int aktionNr = -1;

    /**
     * 1 for "+", 2 for "-", 3 for "#", 0 otherwise.
     */
    int aktionTyp = 0;

    /**
     * -1 by default and -2 when the message has no trailing entries.
     */
    int turnierId = -1;

    /**
     * Nonzero activates the last two buttons outside the Wirtshaus.
     */
    int hideYesNo = 0;

    public UserGameTool(Image[] img, int x, int y, int w, int h) {
        super(img, x, y, w, h);
    }

    public int getTurnierId() {
        return turnierId;
    }

    public void setTurnierId(int turnierId) {
        this.turnierId = turnierId;
    }

    /**
     * In the Wirtshaus a seat button is active when its seat name is empty. Elsewhere it is active
     * when the name is longer than two characters, no action is pending and turnierId is not -1,
     * so -2 also counts; otherwise the last two buttons follow hideYesNo and the rest stay
     * inactive.
     */
    public void setButtons() {
        open = false;
        if (mitSpieler != null) {
            if (dialogListener instanceof WirtshausBoard) {
                for (int i = 0; i < childs.size(); i++) {
                    if (i < mitSpieler.length && mitSpieler[i] != null
                            && mitSpieler[i].length() < 1) {
                        setActiveButton(i, true); // offene Buttons sind klar
                                                    // erkennbar.
                    } else {
                        setActiveButton(i, false);
                    }
                }
            } else {
                for (int i = 0; i < childs.size(); i++) {
                    if (i < mitSpieler.length && mitSpieler[i] != null
                            && mitSpieler[i].length() > 2 && aktionNr == -1 && turnierId != -1) { // turnier
                        setActiveButton(i, true); // offene Buttons sind klar
                                                    // erkennbar.
                        open = true;
                    } else {
                        if (i < childs.size() - 2) {
                            setActiveButton(i, false);
                        } else {
                            setActiveButton(i, hideYesNo != 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Text buttons carry ids 9000 plus nr; every child is cast to TextButtonTool.
     */
    public void setTextButton(int nr, String text) {
        for (int i = 0; i < childs.size(); i++) {
            TextButtonTool bt = (TextButtonTool) childs.elementAt(i);
            if (bt.id == 9000 + nr) {
                bt.setText(text);
                bt.setImage(ImageStore.getTextButton(text));
            }
        }
    }

    /**
     * Choice 0 resets to "Kein Spiel"; choice 1 reads from index 1 on: player limits, game name,
     * seat count, that many names, the action string, a String array whose first entry is the info
     * text, then optional turnierId and hideYesNo. Any other choice only revalidates.
     */
    public void setData(int choice, Data dat) {
        switch (choice) {
        case 0:
            playerMinMax = 0;
            gameName = "Kein Spiel";
            countPlayer = 0;
            open = false;
            break;
        case 1:
            open = false;
            int c = 1;
            playerMinMax = ((Integer) dat.v.elementAt(c++)).intValue();
            gameName = (String) dat.v.elementAt(c++);
            // Cuts the last five characters, e.g. "SchachBoard" becomes "Schach".
            if (gameName.indexOf("Board") > -1) {
                gameName = gameName.substring(0, gameName.length() - 5);
            }
            countPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
            mitSpieler = new String[countPlayer];
            boolean missingPlayer = false;
            empty = true;
            for (int i = 0; i < countPlayer; i++) {
                mitSpieler[i] = (String) dat.v.elementAt(c++);
                if (mitSpieler[i].length() != 0) {
                    empty = false;
                } else {
                    missingPlayer = true;
                }
            }
            aktion = (String) dat.v.elementAt(c++);
            noGame = aktion.equals("not running");
            aktionNr = -1;
            aktionTyp = 0;
            if (aktion.startsWith("+") || aktion.startsWith("-")
                    || aktion.startsWith("#")) {
                // Only the single character at index 1 is read, e.g. "+3" gives action 3 of type
                // 1; a non-digit there throws NumberFormatException.
                aktionNr = (Integer.parseInt(aktion.charAt(1) + ""));
                if (aktion.startsWith("+")) {
                    aktionTyp = 1;
                }
                if (aktion.startsWith("-")) {
                    aktionTyp = 2;
                }
                if (aktion.startsWith("#")) {
                    aktionTyp = 3;
                }
                open = true;
            }
            // Tisch voll besetzt während ein Spielbrett oben liegt: Kanal schließen
            if ((master.getTop() instanceof BaseGameBoard) && (!missingPlayer)) {
                Data datc = master.makeData(911);
                datc.v.addElement("channelClose");
                master.sendDataObject(datc);
            }
            String[] help = (String[]) dat.v.elementAt(c++);
            // If the trailing two entries are missing, turnierId is set to -2 and
            // hideYesNo to 0.
            try {
                turnierId = ((Integer) dat.v.elementAt(c++)).intValue();
                hideYesNo = ((Integer) dat.v.elementAt(c++)).intValue();
            } catch (NoSuchElementException | ArrayIndexOutOfBoundsException e) {
                turnierId = -2;
                hideYesNo = 0;
                e.printStackTrace();
            }
            // The info text is wrapped to the panel width minus 30 in info14Font.
            info = TextRectangle.getTextArray(help[0],
                    ImageStore.info14Font, width - 30);
        }
        validate();
    }

    @Override
    public void paint(Graphics g) {
        Font f = g.getFont();
        g.setFont(ImageStore.info14Font);
        g.setColor(ImageStore.textCol);
        setButtons();
        super.paint(g);
        int wi = 0;
        if (dialogListener instanceof WirtshausBoard) {
            // Names are drawn where a seat button is inactive, rows 44 pixels apart starting at y
            // 139, e.g. seat 2 at y 227.
            for (int i = 0; i < childs.size(); i++) {
                ButtonTool bt = (ButtonTool) childs.elementAt(i);
                if (!bt.getActive()) {
                    if (i < mitSpieler.length)
                        g.drawString(mitSpieler[i], 10, 124 + i * 44 + 15);
                }
            }
        } else { // normaler inhalt.
            for (int i = 0; i < childs.size(); i++) {
                TextButtonTool bt = (TextButtonTool) childs.elementAt(i);
                if (bt != null && bt.getActive() && mitSpieler != null && i < mitSpieler.length
                        && mitSpieler[i].length() > 2) {
                    // The name goes right of the button text, 58 pixels past its width.
                    wi = g.getFontMetrics().stringWidth(bt.getText()) + 28;
                    g.drawString(mitSpieler[i], 30 + wi, 124 + i * 44 + 11);
                }
            }
        }
        // Restores the caller's font.
        g.setFont(f);
    }

    @Override
    public void closeWindow() {
        if (dialogListener instanceof WirtshausBoard) {
            ((WirtshausBoard) dialogListener).dialogSelect("Verlassen");
        }
    }

    public boolean isOpen() {
        return open;
    }

}
