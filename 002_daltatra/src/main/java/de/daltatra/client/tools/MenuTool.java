/*
 * Builds the application's menus from the Menu entries in master.propMenu and runs the command of
 * a chosen item. Each entry reads key=command, where the key after "Menu" is a dash-separated path
 * that may end in a one-character shortcut. localInit registers the shortcuts and setMenu builds
 * the popup. The item ids carry the command behind a "*C*" prefix, which menuSelected strips
 * before executing it.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.IconBar;
import de.daltatra.client.util.MenuAction;

import java.awt.MediaTracker;
import java.awt.MenuShortcut;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/** Menuemanager */
public class MenuTool extends LocalTool implements ToolGame {
  private static final long serialVersionUID = -7334389423678512610L;
  String localStrings[];

  MediaTracker mediaTracker;

  Hashtable keyAction = new Hashtable();

  public void construct(Client master) {
    super.construct(master);
    setStartLocation(4, 205);
  }

  protected boolean localInit() {
    localStrings = getStringsLocal("a", 3);

    mediaTracker = new MediaTracker(master);
    toolImg = getImageLocal("who_t15.gif");
    mediaTracker.addImage(toolImg, 0);

    toolIconImg = getImageLocal("who_i15.gif");
    mediaTracker.addImage(toolIconImg, 0);

    mediaTracker.checkID(0, true);
    try {
      mediaTracker.waitForAll();
    } catch (Exception ignoreit) {
    }

    setText(localStrings[0]);
    setActive(true);

    // For a key such as "Menu-File-Open-O", the part after the first dash ends in a dash and one
    // character, so O becomes the shortcut of a MenuAction for the command.
    for (Enumeration e = master.propMenu.elements(); e.hasMoreElements();) {
      String m = (String) e.nextElement();
      if (m.indexOf('=') < 0) continue;
      String toDo = m.substring(m.indexOf('=') + 1).trim();
      m = m.substring(0, m.indexOf('=')).trim();
      if (m.startsWith("Menu") && (m.indexOf('-') >= 0)) {
        String rest = m.substring(m.indexOf('-') + 1);
        int key = 0;
        if ((rest.length() > 1) && (rest.charAt(rest.length() - 2) == '-'))
          key = rest.charAt(rest.length() - 1);
        if (key != 0)
          new MenuAction(master, toDo, String.valueOf((char) key), rest);
      } // Menu
    }

    return true;
  } // localInit

  /**
   * Returns true only when a command is mapped to the shortcut and has been run.
   */
  public boolean controlKey(MenuShortcut c) {
    String w = (String) keyAction.get(c);
    if (w != null) {
      master.executeCommand(w);
      return true;
    }
    return false;
  }

  public void menuSelected(String id) {
    if (id.startsWith("*C*")) master.executeCommand(id.substring(3)); // Kontext-Menue
  }

  public String hasAction() {
    return null;
  }

  public boolean hasMenu() {
    return true;
  }

  public JPopupMenu setMenu(JPopupMenu men) {
    Hashtable menus = new Hashtable();
    // Stored in menus under its own label, so entries whose first segment matches it join it,
    // ahead of its closing separator and quit item.
    JMenu mi = new JMenu(localStrings[1]);

    mi.setFont(IconBar.menuFont);
    men.add(mi);
    menus.put(localStrings[1], mi);

    for (Enumeration e = master.propMenu.elements(); e.hasMoreElements();) {
      String m = (String) e.nextElement();
      if (m.indexOf('=') < 0) continue;
      String toDo = m.substring(m.indexOf('=') + 1).trim();
      m = m.substring(0, m.indexOf('=')).trim();
      if (m.startsWith("Menu") && (m.indexOf('-') >= 0)) {
        // Underscores become spaces; "Menu-File-Open-O" yields File, Open and O, and O is taken as
        // the shortcut because it is one character long.
        StringTokenizer base = new StringTokenizer(m.substring(4).replace('_', ' '), "-");
        int anz = base.countTokens();
        String[] dat = new String[anz];
        for (int i = 0; i < anz; i++)
          dat[i] = base.nextToken();
        int key = 0, i;
        if (dat[anz - 1].length() == 1) {
          anz--;
          key = dat[anz].charAt(0);
        }
        // Each path prefix, such as "File" or "File-Sub", maps to one JMenu, so entries sharing a
        // prefix share submenus; entries with fewer than two segments are skipped.
        if (anz >= 2) {
          JMenu pare = null;
          JMenu submenu;
          String log = "", rest;
          for (i = 0; i < anz - 1; i++) {
            log += (i == 0 ? "" : "-") + dat[i];
            if (!menus.containsKey(log)) {
              submenu = new JMenu(dat[i]);
              submenu.setFont(IconBar.menuFont);
              menus.put(log, submenu);
            } else
              submenu = (JMenu) menus.get(log);
            if (i == 0)
              men.add(submenu);
            else
              pare.add(submenu);
            pare = submenu;
          } // for
          rest = dat[anz - 1];
          // The item name *Separator* adds a separator in place of an item.
          if (rest.equalsIgnoreCase("*Separator*"))
            pare.addSeparator();
          else if (key != 0)
            pare.add(IconBar.createMenuItem(this, "*C*" + toDo, rest, key));
          else
            pare.add(IconBar.createMenuItem(this, "*C*" + toDo, rest));
        } // if
      } // Menu
    }

    mi.addSeparator();
    mi.add(IconBar.createMenuItem(this, "*C*TotalQuit", localStrings[2]));
    return men;
  } // setMenu

} // MenuTool
