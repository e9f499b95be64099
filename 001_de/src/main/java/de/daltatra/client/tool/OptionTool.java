/*
 * Shows a dialog of game options and a password field, parsed from strings of the form
 * "mode|name|param,*param". Each row has a checkbox driven by bit 2 of its mode and, when it has
 * parameters, an arrow box that cycles the selected value. Bit 1 locks a row against clicks.
 * setOptions fills the parallel arrays and sizes the dialog, so it must run before paint, the
 * mouse handlers or getOptionString. paint centres the rows and stores leftOff, which the mouse
 * handlers then use. getOptionString turns the state back into a comma list, and mouseMove shows
 * help bubbles from mouseTexte.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OptionTool extends DialogTool {

    /**
     * Parallel arrays indexed by option: the name, its mode bits (1 = locked and upper-cased on
     * output, 2 = enabled), its parameter list (null if none) and the index of the selected
     * parameter.
     */
    String[] optionen;
    int[] optionenMode;
    String[][] optionenParams;
    int[] optionenSel;
    /**
     * Help texts, keyed by the lower-cased option name.
     */
    Hashtable mouseTexte = new Hashtable();
    TextFieldTool tPassword;

    public OptionTool() {
        super();

        setHeadLine("Optionen", true);
        mouseTexte.put("start", t("Legt den Startspieler fest."));
        mouseTexte.put("players", t("Legt die Mitspieleranzahl fest. Das Spiel kann nur mit genau dieser Anzahl gestartet werden."));
        mouseTexte.put("invisible", t("Keine Zuschauer erlaubt."));
        mouseTexte.put("host", t("Nur der anlegende Spieler kann die Optionen verändern."));
        mouseTexte.put("drawseat", t("Die Sitzreihenfolge wird ausgelost."));
        mouseTexte.put("noscoring", t("Das Spiel wird nicht gewertet."));
        mouseTexte.put("friendlyrobber", t("Der Räuber kann nur zu Spielern mit mindestens 3 Punkten gesetzt werden."));
        mouseTexte.put("immediaterobber", t("Der Räuber kann sofort eingesetzt werden."));
        mouseTexte.put("desertborder", t("Der Rand muss mit Wüste abgeschlossen werden."));
        mouseTexte.put("cardstack", t("An Stelle von zwei Würfel wird ein virtueller Stapel mit 36 Karten verwendet (2=1; 3=2; 4=3; 5=4; 6=5; 7=6; 8=5; 9=4; 10=3; 11=2; 12=1). Damit die Verteilung nicht vorhersagbar ist, werden 5 Karten zufällig entfernt. Ist der Stapel aufgebraucht, werden wieder alle Karten gemischt und erneut 5 entfernt."));
        mouseTexte.put("portmaster", t("Jede Siedlung/Stadt an einem Hafen bringt 1 bzw. 2 Hafen-Punkte. Analog zur Rittermacht erhält man ab 3 Hafenpunkte den Hafenmeister und die Karte wandert jeweils zu dem Spieler, der die meisten Hafenpunkte besitzt."));
        mouseTexte.put("free_for_all", t("Alle Spieler unabhängig von ihrer Spielstatistik können diesem Spiel beitreten. Hat ein Spieler ein hohe Quote von nicht beendeten Spielen ist diese Option beim Anlegen automatisch gesetzt."));
        mouseTexte.put("tradelimit", t("Nur Teamspiel: Jeder Spieler darf teamintern nur einmal in seinem Zug bis zu 3 Rohstoffe an seinen Teampartner abgeben."));
        mouseTexte.put("team", t("Spieler 1 und 3 spielen gegen Spieler 2 und 4"));

        tPassword = new TextFieldTool(6, 10, 12, 20);
        tPassword.setLabel("Password");
        tPassword.setFormat("########");
        add(tPassword);
    }

    @Override
    public void construct(Client m) {
        super.construct(m);
    }

    /**
     * Width of the widest row as measured in setOptions; paint centres the rows with it.
     */
    int realWidth = 0;

    public void setOptions(String[] o) {
        optionen = new String[o.length];
        optionenMode = new int[optionen.length];
        optionenSel = new int[optionen.length];
        optionenParams = new String[optionen.length][];

        FontMetrics fm = Client.baG.getFontMetrics(ImageStore.norm12Font);

        int max = 0;
        for (int i = 0; i < o.length; i++) {
            StringTokenizer st = new StringTokenizer(o[i], "|");
            // A non-numeric mode throws NumberFormatException, and a string without a name throws
            // NoSuchElementException.
            optionenMode[i] = Integer.parseInt(st.nextToken());
            optionen[i] = st.nextToken();
            if (st.hasMoreTokens()) {
                StringTokenizer st2 = new StringTokenizer(st.nextToken(), ",");
                optionenParams[i] = new String[st2.countTokens()];
                for (int u = 0; u < optionenParams[i].length; u++) {
                    String uw = st2.nextToken();
                    // A leading "*" marks the preselected value; "3|start|1,*2,3" gives mode 3,
                    // params 1/2/3 and selection 1. Without a star the selection stays 0, and if
                    // several values are starred the last one wins.
                    if (uw.startsWith("*")) {
                        optionenSel[i] = u;
                        uw = uw.substring(1);
                    }
                    optionenParams[i][u] = uw;
                }
            }
            int wi = 0;

            if (optionenParams[i] != null) {
                // Matches the layout in paint: 30 px of boxes and gap plus the name and the
                // currently selected value only; a row without parameters needs 14 px plus the
                // name.
                wi = 30 + fm.stringWidth(optionen[i]) + fm.stringWidth(optionenParams[i][optionenSel[i]]);
            } else {
                wi = 14 + fm.stringWidth(optionen[i]);
            }
            if (wi > max) {
                max = wi;
            }

        }

        System.out.println("Resizimg to: " + max + "," + (14 * o.length));
        realWidth = max;

        max += 20;
        // Places the password field just below the last row.
        tPassword.setPlace(14, 72 + 14 * o.length - 10, max - 28, 17);
        removeAllTextButtons();
        // Width is at least 120, and height is 72 + 14 per option + 24; five options give 166.
        setPlace(x + 2, y, max > 120 ? max : 120, 72 + 14 * o.length + 24);
        // Placed after setPlace, so it uses the new width.
        addTextButton("Setzen", width - 76);

    }

    /**
     * Set by paint and 0 before the first paint; mouse handlers use the last painted value.
     */
    int leftOff = 0;

    public String getPassword() {
        return tPassword.getText();
    }

    /**
     * Rows are joined by commas; disabled rows get "!" and locked rows are upper-cased. For
     * example, enabled "start" with value 2 and disabled "team" give "start:2,!team". With no
     * options the final substring(1) throws StringIndexOutOfBoundsException.
     */
    public String getOptionString() {
        String ret = "";
        for (int i = 0; i < optionen.length; i++) {
            ret += ",";
            if ((optionenMode[i] & 2) != 2) {
                ret += "!";
            }
            if ((optionenMode[i] & 1) == 1) {
                ret += optionen[i].toUpperCase();

            } else {
                ret += optionen[i];
            }
            if (optionenParams[i] != null) {
                ret += ":" + optionenParams[i][optionenSel[i]];
            }
        }
        return ret.substring(1);
    }

    @Override
    public boolean mouseMove(int x, int y) {

        if (y > 50) {
            // Rows are 14 px bands starting at y 50, so y 80 gives row 2; paint draws row i's box
            // at 50 + 14i, which keeps the two in line.
            int op = (y - 50) / 14;
            if (op > -1 && op < optionen.length) {
                if (x > leftOff) {
                    System.err.println("optionen[op]=" + optionen[op]);
                    if (mouseTexte.containsKey(optionen[op].toLowerCase())) {
                        String text = (String) mouseTexte.get(optionen[op].toLowerCase());
                        System.err.println("found" + op);
                        Tools.setBubbleText(text, this.x + leftOff, this.y + 64 + 14 * op);
                        validate();
                        return true;
                    }
                }
            }
        }
        // Off any row, or on a row with no help text, the bubble is cleared; the method returns
        // true in every case.
        Tools.setBubble(null, 0, 0);
        validate();
        return true;
    }

    @Override
    public void mouseDown(int x, int y) {
        // Any click in the dialog moves keyboard focus to the password field.
        tPassword.requestFocus();
        // From here on, x is relative to the start of the centred rows.
        x -= leftOff;
        if (y > 50) {

            // Clicking the checkbox column (x below 14) flips bit 2 unless bit 1 locks the row.
            if (x < 14) {
                int op = (y - 50) / 14;
                if (op > -1 && op < optionenMode.length) {
                    if ((optionenMode[op] & 1) != 1) {
                        {
                            if (op > -1 && op < optionenMode.length) {
                                if (optionenParams[op] != null) {
                                    optionenMode[op] ^= 2;
                                } else {
                                    optionenMode[op] ^= 2;
                                }
                            }


                        }
                    }
                }
            }
        }
        if (y > 50) {
            // Clicking right of x 14 cycles the parameter and wraps: with three values, index 2
            // goes to 0. A click at exactly x 14 does nothing.
            if (x > 14) {
                int op = (y - 50) / 14;
                if (op > -1 && op < optionenMode.length) {
                    if ((optionenMode[op] & 1) != 1) {
                        if (op > -1 && op < optionenSel.length) {
                            if (optionenParams[op] != null) {
                                optionenSel[op]++;
                                if (optionenSel[op] >= optionenParams[op].length) {
                                    optionenSel[op] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        validate();
    }

    @Override
    public void paint(Graphics g) {

        super.paint(g);
        // Centres a block realWidth wide inside the dialog.
        leftOff = width / 2 - realWidth / 2;

        int x = leftOff;
        int y = 0;
        int topOff = 60;
        g.setFont(ImageStore.norm12Font);
        for (int i = 0; i < optionen.length; i++) {
            if ((optionenMode[i] & 2) == 2) {
                g.setColor(Color.green);
            } else {
                g.setColor(Color.black);
            }
            g.fillRect(x + 1, y + topOff + 14 * i - 10, 10, 10);
            g.setColor(Color.white);
            g.drawRect(x + 1, y + topOff + 14 * i - 10, 10, 10);

            if (optionenParams[i] != null) {
                g.setColor(Color.black);
                g.fillRect(x + 15, y + topOff + 14 * i - 10, 10, 10);
                g.setColor(Color.white);

                // White triangle pointing right inside the second box, marking the value as one
                // that can be cycled.
                g.fillPolygon(new int[]{x + 15 + 3, x + 15 + 8, x + 15 + 3}, new int[]{y + topOff + 14 * i - 10 + 2, y + topOff + 14 * i - 10 + 5, y + topOff + 14 * i - 10 + 9}, 3);
                g.drawRect(x + 15, y + topOff + 14 * i - 10, 10, 10);

                g.setColor(ImageStore.textCol);
                g.drawString(optionen[i], x + 28, y + topOff + 14 * i);
                // The value is drawn 2 px after the name, which itself starts at x + 28.
                g.drawString(optionenParams[i][optionenSel[i]], x + 30 + g.getFontMetrics().stringWidth(optionen[i]), y + topOff + 14 * i);
            } else {
                g.setColor(ImageStore.textCol);
                g.drawString(optionen[i], x + 14, y + topOff + 14 * i);
            }
        }
    }
}
