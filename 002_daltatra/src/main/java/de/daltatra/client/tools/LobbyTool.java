/*
 * Icon-bar tool that sends the lobby command: a click sends "/manager", or "/manager archive" when
 * the current room is "19" or "43", and its popup menu offers both commands with their own icons.
 * Menu item ids carry the prefix "*C*", which menuSelected strips before sending the rest as a
 * command line.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.IconBar;

import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Der LobbyTool bringt den User zur SpieleLobby bzw. zum SpieleArchiv.
 */
@SuppressWarnings({"unchecked", "serial"})
public class LobbyTool extends LocalTool implements ToolGame {
    private static final long serialVersionUID = -1017764595296679298L;

    String[] mnu;
    // One icon per menu entry, in the same order as the labels in mnu.
    Icon[] mnuPics = new Icon[2];

    public void construct(Client master) {
        super.construct(master);
    }

    protected boolean localInit() {
        // Two localized menu labels with prefix "m", used by setMenu.
        mnu = getStringsLocal("m", 2);

        MediaTracker mediaTracker = new MediaTracker(master);

        // The menu icons come from getImage, the tool images from getImageLocal; only the tool
        // images are waited for.
        mnuPics[0] = new ImageIcon(getImage("icon_lobby.gif"));
        mnuPics[1] = new ImageIcon(getImage("icon_lobby_arc.gif"));

        toolImg = getImageLocal("who_t24.gif");
        mediaTracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i20.gif");
        mediaTracker.addImage(toolIconImg, 0);

        mediaTracker.checkID(0, true);
        try {
            mediaTracker.waitForAll();
        } catch (Exception e) {
        }
        setActive(true);

        return true;
    }

    public void menuSelected(String id) {
        if (id.startsWith("*C*"))
            master.sendString(id.substring(3));
    }

    public String hasAction() {
        // A null room counts as any other room and sends the plain lobby command.
        if (master.getRoom() != null && (master.getRoom().equals("19") || master.getRoom().equals("43"))) {
            master.sendString("/manager archive");
        } else {
            master.sendString("/manager");
        }

        // Returns an empty string instead of LocalTool's "ToolOpen" string.
        return "";
    }

    public boolean hasMenu() {
        return true;
    }

    public JPopupMenu setMenu(JPopupMenu men) {
        JMenuItem jt = IconBar.createMenuItem(this, "*C*/manager", mnu[0]);
        jt.setIcon(mnuPics[0]);
        men.add(jt);
        jt = IconBar.createMenuItem(this, "*C*/manager archive", mnu[1]);
        jt.setIcon(mnuPics[1]);
        men.add(jt);
        return men;
    }

    // Zeigt neben dem Icon einen Hinweistext an.
    public String getBubbleText() {
        // A fixed German text, not taken from the localized resources as in LocalTool.
        return "Lobby|Bringt Dich direkt zur SpieleLobby, oder von dort aus zum SpieleArchiv.";
    }
}
