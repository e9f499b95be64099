/*
 * Shows a two-column panel: channel entries with join boxes on the left, names on the right, and a
 * list of places below. Server replies handled in getData (types 10015 and 10016) replace the
 * arrays, then the panel resizes and repaints. getPreferredSize computes the layout positions
 * mitte, unten, hoehe and breite, which painting and mouse handling then read. Mouse presses map
 * pixel rows to command strings sent through master. For the popup menu, setMenu stores the menu
 * and requests the list, and respond fills the menu when the reply arrives.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.IconBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class ChannelTool extends LocalTool implements ToolGame {
	private static final long serialVersionUID = 6043119332110389156L;
	String[] lang;
    /**
     * Each entry is a pair [name, suffix] displayed joined together. check and anz run parallel to
     * it by row.
     */
    String[][] spiele = new String[0][2];
    String[] namen = new String[0];
    String[] orte = new String[0];
    boolean[] selName = new boolean[1];
    boolean[] check = new boolean[0];
    int[] anz = new int[0];
    /**
     * Pixel positions set by getPreferredSize: mitte is the x of the column divider, and unten is
     * the y where the places section begins.
     */
    int mitte = 0, unten = 0, hoehe = 0, breite = 0;
    int markSpiel = -1;
    /**
     * The start* fields are row offsets into the arrays. splen and nalen are reset from the array
     * lengths in getData and getPreferredSize.
     */
    int startspiel = 0, startname = 0, startort = 0, splen = 14, olen = 12,
            nalen = 14;

    MediaTracker mediaTracker;


    public void construct(Client master) {
        super.construct(master);
        setStartLocation(250, 50);
        setMaximumSize(new Dimension(Integer.MAX_VALUE,300));
    }

    // Lokale init: Texte und Bilder holen
    protected boolean localInit() {
        lang = getStringsLocal("a", 2);

        mediaTracker = new MediaTracker(master);
        toolImg = getImageLocal("who_t9.gif");
        mediaTracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i9.gif");
        mediaTracker.addImage(toolIconImg, 0);
        // checkID with true starts loading both images, and waitForAll blocks until they are done;
        // an interruption is ignored.
        mediaTracker.checkID(0, true);
        try { mediaTracker.waitForAll(); } catch (Exception ignore) { }
        setActive(true);
        return true;
    }

    public void menuSelected(String id)
    {
        // "*C*" items carry a command after the prefix, which is sent before the list is
        // refreshed; "*R*" only refreshes.
        if (id.startsWith("*C*")) { master.sendString(id.substring(3)); master.sendChannelRequest(); }
        if (id.startsWith("*R*")) master.sendChannelRequest();
    }

    public boolean hasMenu()
    {
        return false;
    }

    JPopupMenu needRespond = null;

    public JPopupMenu setMenu(JPopupMenu men)
    {
        // Returns null at once. The menu is filled later by respond when the entry list arrives in
        // getData.
        needRespond = men;
        master.sendChannelRequest();
        return null;
    }

    public void respond()
    {
        JPopupMenu men = needRespond;
        for (int i = 0; i < splen; i++)
        {
            // The label reads name, suffix, then the count in parentheses.
            String ni = spiele[i + startspiel][0] + spiele[i][1] + " ("
                    + anz[i] + ")";

            // A checked item sends "/leave" and an unchecked one sends "/channel". The "*C*"
            // prefix routes the choice through menuSelected.
            men
                    .add(IconBar.createCheckboxMenuItem(this,
                            (check[i] ? "*C*/leave " : "*C*/channel ")
                                    + spiele[i][0], ni, check[i]));
        }
        // needRespond is cleared so that later replies do not fill the menu again.
        if (men instanceof JPopupMenu) master.icons.setMenu(men);
        needRespond = null;
    }


    public void mousePressed(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        // A press in the header strip (x 1..69, y 1..11) requests a fresh list.
        if (x > 0 && y > 0 && y < 12 && x < 70)
            master.sendChannelRequest();
        if (x > 0 && x < mitte) {
            // Rows are 12 px tall and start at y=14; for example, y=40 gives (40-14)/12 = 2, the
            // third row.
            int ly = (y - 14) / 12;
            if (splen > ly && y >= 14) {
                // A press at x 12 or less hits the checkbox and toggles joining. A press further
                // right asks who is on that entry and marks the row.
                if (x > 12) {
                    master.sendWhoChannel(spiele[ly + startspiel][0]);
                    markSpiel = ly;
                } else {
                    if (check[ly + startspiel])
                        master.sendString("/leave "
                                + spiele[ly + startspiel][0]);
                    else {
                        master.sendString("/channel "
                                + spiele[ly + startspiel][0]);
                        master.sendWhoChannel(spiele[ly + startspiel][0]);
                        markSpiel = ly;
                    }
                    check[ly + startspiel] = !check[ly + startspiel];
                }
            }
        }
        if (x > mitte) {
            int ly = (y - 14) / 12;
            String inp = "";
            if (nalen > ly && y >= 14) {
                // Toggles the clicked name, then builds the "/mtell" command with every selected
                // name.
                selName[ly + startname] = !selName[ly + startname];
                for (int i = 0; i < selName.length; i++)
                    if (selName[i + startname])
                        inp += " " + namen[i + startname];
            }
            // Keeps any text after the first " - " in the input as the message body; "/mtell a -
            // hi" then becomes "/mtell a b - hi".
            String su = Client.input.getText();
            int so = su.indexOf(" - ");
            if (so > -1)
                su = su.substring(so + 3);
            else
                su = "";
            inp = "/mtell" + inp + " - " + su;

            Client.input.setText(inp);
            master.cursorToEnd(Client.input);
        }
        if (y > unten + 10) {
            // Place rows start 9 px below unten. The command uses each entry's text before its
            // first space.
            int ly = (y - unten - 9) / 12;
            if (orte.length > ly && ly >= 0 && 13 > ly) {
                master.sendString("/game "
                        + orte[ly + startort].substring(0,
                                orte[ly + startort].indexOf(" ")).trim());
            }
        }
        e.consume();
    }

    public void getData(int typ, Data dat) {
        switch (typ) {
        case 10015:
            // The vector holds, in this order: the entry pairs, their join flags and their counts.
            spiele = (String[][]) dat.v.elementAt(0);
            check = (boolean[]) dat.v.elementAt(1);
            anz = (int[]) dat.v.elementAt(2);
            splen = spiele.length;
            if(needRespond!=null) respond();
            revalidate();
            break;
        case 10016:
            namen = (String[]) dat.v.elementAt(0);
            nalen = namen.length;
            // Each new name list clears the name selection.
            selName = new boolean[namen.length];
            revalidate();
            break;
        }
        // The panel resizes and repaints for every message type, including ones not handled above.
        setSize(getPreferredSize());
        repaint();
    }

    public Dimension getPreferredSize() {
        int huH = 128, huW = 70, huW2 = 0;
        splen = spiele.length;
        nalen = namen.length;
        // The height is (rows + 2) * 12; for example, 5 entries give 84 px and unten 93.
        huH = (splen + 2) * 12;
        unten = huH + 9;
        FontMetrics fm = getFontMetrics(getFont());
        for (int i = 0; i < spiele.length; i++) {
            // When entries exist but no font metrics are available yet, a fixed 50x14 size is
            // returned.
            if(fm==null) return new Dimension(50,14);
            int b = fm.stringWidth(spiele[i][0] + spiele[i][1]);
            if (b > huW)
                huW = (b & ~1) + 2;
        }
        // The divider sits 20 px right of the widest entry.
        mitte = huW + 20;
        for (int i = 0; i < namen.length; i++) {
            int b = fm.stringWidth(namen[i]);
            if (b > huW2)
                huW2 = (b & ~1) + 2;
        }
        hoehe = huH;
        // The total width is the entry column, plus a 28 px gap, plus the widest name.
        breite = huW + 28 + huW2;
        return new Dimension(breite, hoehe);
    }

    public String getBubbleInfo() {
        String ret = lang[0];
        String ni;
        // The bubble text is the header followed by each checked entry, with "|" in front of each.
        for (int i = 0; i < splen; i++) {
            ni = spiele[i + startspiel][0] + spiele[i][1];
            if (check[i])
                ret += "|" + ni;
        }
        return ret;
    }

    // Ersetzt JComponent's paintComponent
    protected void paintComponent(Graphics g) {
        g.setFont(getFont());
        g.setColor(Color.orange.darker());
        // This draws the 10 px orange title bar, with the column divider running down below it.
        g.fillRect(0, 0, breite, 10);
        g.setColor(Color.white);
        g.drawString(lang[1], 4, 9);
        g.drawLine(0, 10, breite + 40, 10);
        g.setColor(Color.white);
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < splen; i++) {
            if (check[i + startspiel]) {
                g.setColor(Color.green);
                g.fillRect(2, (i + 1) * 12 + 3, 8, 8);
                g.setColor(Color.white);
            }
            g.drawRect(2, (i + 1) * 12 + 3, 8, 8);
            String ni = spiele[i + startspiel][0] + spiele[i + startspiel][1];
            if (i != markSpiel)
                g.drawString(ni, 14, (i + 1) * 12 + 11);
            else {
                // The marked row is drawn inverted: a white block with black text.
                g.fillRect(14, (i + 1) * 12 + 1, fm.stringWidth(ni), 12);
                g.setColor(Color.black);
                g.drawString(ni, 14, (i + 1) * 12 + 11);
                g.setColor(Color.white);
            }
        }
        if (nalen > 0)
            g.drawLine(mitte, 10, mitte, unten - 7);
        for (int i = 0; i < nalen; i++) {
            if (selName[i])
                g.setColor(Color.gray.brighter());
            else
                g.setColor(Color.white);
            g.drawString(namen[i], mitte + 4, (i + 1) * 12 + 11);
        }
        super.paintComponent(g);
    }



}
