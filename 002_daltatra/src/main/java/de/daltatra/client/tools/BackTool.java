package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.IconBar;

import java.awt.MediaTracker;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * BackTool.java This tool shows a backlink to the lobby.
 */
public class BackTool extends LocalTool implements ToolGame {

  private static final long serialVersionUID = -7117135526786348344L;
  String[] mnu;
  Icon[] mnuPics = new Icon[2];

  public void construct(Client master) {
    super.construct(master);
    setStartLocation(4, 30);
  }

  protected boolean localInit() {
    mnu = getStringsLocal("m", 2);
    // load menu graphics
    mnuPics[0] = new ImageIcon(getImage("icon_lobby.gif"));
    mnuPics[1] = new ImageIcon(getImage("icon_lobby_arc.gif"));

    // load tool graphics
    MediaTracker mediaTracker = new MediaTracker(master);
    toolImg = getImageLocal("who_t20.gif");
    mediaTracker.addImage(toolImg, 0);
    toolIconImg = getImageLocal("who_i20.gif");
    mediaTracker.addImage(toolIconImg, 0);
    mediaTracker.checkID(0, true);
    try {
      mediaTracker.waitForAll();
    } catch (Exception e) {
    }

    // set the BackTool active and return success
    setActive(true);
    return true;
  }

  public void menuSelected(String id) {
    // send command strings to the server
    if (id.startsWith("*C*")) {
      master.sendString(id.substring(3));
    }
  }

  public String hasAction() {
    // Clicking on the tool sends a "leave" to the server.
    master.sendLeave();
    return "";
  }

  public boolean hasMenu() {
    return true;
  }

  /**
   * Needs mnu and mnuPics filled by localInit. Index 0 is the lobby entry and index 1 the archive
   * entry.
   */
  public JPopupMenu setMenu(JPopupMenu men) {
    JMenuItem jt = IconBar.createMenuItem(this, "*C*/manager", mnu[0]);
    jt.setIcon(mnuPics[0]);
    men.add(jt);
    jt = IconBar.createMenuItem(this, "*C*/manager archive", mnu[1]);
    jt.setIcon(mnuPics[1]);
    men.add(jt);
    return men;
  }
}
