/*
 * Shows the users the client receives as a small tool panel, one coloured line per user under an
 * orange title bar. getData parses each user record into parallel arrays. getPreferredSize,
 * paintComponent, getBubbleInfo and setMenu then read these arrays, mostly through composeStr;
 * until the first getData call they are null and only the title bar is drawn. construct reads the
 * display parameters, and localInit loads the texts and images that paintComponent and setMenu
 * need. Clicking a row sends a tell or info command, and the popup menu offers the same per user
 * plus configured commands.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.IconBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class UserListTool extends LocalTool implements ToolGame {

	private static final long serialVersionUID = -5330700295046016603L;
	
	/**
	 * Parallel arrays with one entry per user, all replaced together by getData, so index i refers
	 * to the same user in each.
	 */
	String nameUp[];

    String titelUp[];

    String techUp[];

    String headUp[];

    String langUp[];

    String typUp[];

    Color colUp[];

    /**
     * Row action images: index 0 for tell, 1 for info, 2 for alive.
     */
    Image actions[] = new Image[3];

    String localStrings[];

    String mnu[];

    Icon mnuPics[] = new Icon[2];

    /**
     * Line format used by composeStr: 0 NameOnly, 1 NameTech, 2 NameTitle, 3 NameTechTitle; set
     * from the Display parameter and cycled by clicks on the title bar.
     */
    int mode = 0;

    /**
     * Optional templates with %N, %L, %T and %R placeholders; displayStr applies only in mode 0,
     * displayBubbleStr only to bubble text.
     */
    String displayStr;

    String displayBubbleStr;

    public void construct(Client master) {
        super.construct(master);
        setStartLocation(474, 30);

        setMaximumSize(new Dimension(Integer.MAX_VALUE, 300));

        displayStr = master.med.getParameter(getName() + "-DisplayStr");
        displayBubbleStr = master.med.getParameter(getName()
                + "-DisplayBubbleStr");
        // An unrecognised Display value leaves mode unchanged.
        if (master.med.getParameter(getName() + "-Display") != null) {
            if (master.med.getParameter(getName() + "-Display")
                    .equalsIgnoreCase("NameOnly"))
                mode = 0;
            if (master.med.getParameter(getName() + "-Display")
                    .equalsIgnoreCase("NameTech"))
                mode = 1;
            if (master.med.getParameter(getName() + "-Display")
                    .equalsIgnoreCase("NameTitle"))
                mode = 2;
            if (master.med.getParameter(getName() + "-Display")
                    .equalsIgnoreCase("NameTechTitle"))
                mode = 3;
        }
    }

    /**
     * L&auml;dt die lokalen Texte sowie die ben&ouml;tigten Graphiken ein
     */
    
    @SuppressWarnings("deprecation")
	protected boolean localInit() {
        localStrings = getStringsLocal("a", 1);
        mnu = getStringsLocal("m", 1);
        MediaTracker mediaTracker = new MediaTracker(master);

        mnuPics[0] = new ImageIcon(getImage("icon_anw_usr.gif"));
        mnuPics[1] = new ImageIcon(getImage("icon_anw_info.gif"));

        toolImg = getImageLocal("who_t0.gif");
        mediaTracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i0.gif");
        mediaTracker.addImage(toolIconImg, 0);

        actions[0] = getImageLocal("user_tell.gif");
        mediaTracker.addImage(actions[0], 0);
        actions[1] = getImageLocal("user_info.gif");
        mediaTracker.addImage(actions[1], 0);
        actions[2] = getImageLocal("user_alive.gif");
        mediaTracker.addImage(actions[2], 0);

        // checkID with true starts loading group 0, and waitForAll blocks until every registered
        // image is done; an interruption is ignored, so the tool still becomes active.
        mediaTracker.checkID(0, true);
        try {
            mediaTracker.waitForAll();
        } catch (Exception ignored) {
        }
        setActive(true);
        return true;
    }

    /**
     * Ids built by setMenu carry the *C* prefix; the rest is run as a client command, and an /info
     * command also opens the user info tool.
     */
    public void menuSelected(String id) {
        if (id.startsWith("*C*")) {
            master.executeCommand(id.substring(3));
            if (id.indexOf("/info") > -1)
                master.executeCommand("ToolOpenUserInfoTool");
        }

    }

    public boolean hasMenu() {
        return true;
    }

    public JPopupMenu setMenu(JPopupMenu popup) {
        for (int i = 0; i < nameUp.length; i++) {
            String name = nameUp[i];
            // Only the word after the last space is used, so a name like "Sir Bob" yields "Bob";
            // mousePressed shortens names the same way.
            int pos = name.lastIndexOf(' ');
            if (pos != -1)
                name = name.substring(pos + 1);
            JMenu submenu = new JMenu(name);
            submenu.setIcon(mnuPics[0]);
            submenu.setFont(IconBar.menuFont);
            popup.add(submenu);
            JMenuItem item = IconBar.createMenuItem(this, "*C*" + "/info " + name, mnu[0]);
            item.setIcon(mnuPics[1]);
            submenu.add(item);
            // Each context-menu entry is a key=value line; a key like ContextMenuUser-Send_Mail
            // yields the label "Send Mail" after dropping the 15-character prefix, turning
            // underscores into spaces and splitting at '-'.
            Enumeration e = master.propContextMenu.elements();
            while (e.hasMoreElements()) {
                String m = (String) e.nextElement();
                if (m.indexOf('=') < 0)
                    continue;
                m = m.substring(0, m.indexOf('=')).trim();
                if (m.startsWith("ContextMenuUser") && m.indexOf('-') >= 0) {
                    StringTokenizer tokenizer = new StringTokenizer(m
                            .substring(15).replace('_', ' '), "-");
                    int anz = tokenizer.countTokens();
                    String dat[] = new String[anz];
                    for (int j = 0; j < anz; j++)
                        dat[j] = tokenizer.nextToken();
                    // The label taken is always dat[0], so turning a last token of *Separator*
                    // into "-" changes the label only when there is a single token.
                    if (dat[anz - 1].equalsIgnoreCase("*Separator*"))
                        dat[anz - 1] = "-";
                    // The command text is looked up by the full key in the client parameters.
                    String wert = master.med.getParameter(m);
                    // Every '$' in the command is replaced by the shortened name, as for the
                    // info item.
                    wert = wert.replace("$", name);
                    submenu.add(IconBar.createMenuItem(this, "*C*" + wert,
                                                       dat[0]));
                }
            }

        }
        return popup;
    }

    /**
     * Each element of dat.v is split at the degree sign into prefix, name, title, tech and an
     * optional language defaulting to "--"; for example "+Sir °Bob°Knight°12" gives head "Sir
     * Bob", language "--" and colour green.
     */
    public void getData(int typ, Data dat) {
        colUp = new Color[dat.v.size()];
        nameUp = new String[dat.v.size()];
        titelUp = new String[dat.v.size()];
        techUp = new String[dat.v.size()];
        headUp = new String[dat.v.size()];
        langUp = new String[dat.v.size()];
        typUp = new String[dat.v.size()];

        for (int s = 0; s < nameUp.length; s++) {
            String got = (String) dat.v.elementAt(s);
            StringTokenizer st = new StringTokenizer(got, "\u00b0");

            String pre = st.nextToken();
            nameUp[s] = st.nextToken();
            titelUp[s] = st.nextToken();
            techUp[s] = st.nextToken();

            // Prefix characters after the first become a lead-in to the head text that mode 0
            // shows.
            headUp[s] = pre.length() > 1 ? pre.substring(1) + nameUp[s]
                    : nameUp[s];
            langUp[s] = st.hasMoreTokens() ? st.nextToken() : "--";
            
            // The first prefix character picks the colour: '+' green, '-' red, anything else
            // white.
            colUp[s]  = Color.white;
            if (pre.charAt(0) == '+')
                colUp[s] = Color.green;
            if (pre.charAt(0) == '-')
                colUp[s] = Color.red;
        }
        // Resizing before repainting lets the panel fit the new number and width of lines.
        setSize(getPreferredSize());
        repaint();
    }

    public void mousePressed(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        try {
            // The top 12 pixels are the title bar; a click there cycles mode through 0, 1 and 2
            // only, so a mode of 3 from the parameters becomes 1 on the first click.
            if (y < 12) {
                mode = (mode + 1) % 3;
                setSize(getPreferredSize());
            }
            if (y > 12) {
                // Rows and columns are taken as 15 pixels each; for example x=20, y=40 gives
                // column 1 and row 1, sending /info for the second user, while column 0 sends
                // /tell. Runtime errors, such as clicks before any data has arrived, are
                // swallowed.
                int selX = x / 15;
                int sel = (y - 12) / 15;
                if (sel < nameUp.length) {
                    String name = nameUp[sel];
                    int pos = name.lastIndexOf(' ');
                    if (pos != -1)
                        name = name.substring(pos + 1);
                    if (selX == 0)
                        master.sendString("/tell " + name);
                    if (selX >= 1) {
                        master.sendString("/info " + name);
                        master.executeCommand("ToolOpenUserInfoTool");
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        e.consume();
    }

    /**
     * Uses the bubble template when asked for and configured, then the displayStr template in mode
     * 0, then a fixed format per mode, and the bare name for any other mode value.
     */
    public String composeStr(int i, boolean inBubble) {
        if (inBubble && displayBubbleStr != null) {
            String ret = displayBubbleStr;
            ret = ret.replace("%N", nameUp[i]);
            ret = ret.replace("%L", langUp[i]);
            ret = ret.replace("%T", titelUp[i]);
            ret = ret.replace("%R", techUp[i]);
            return ret;
        }
        if (displayStr != null && mode == 0) {
            String ret = displayStr;
            ret = ret.replace("%N", nameUp[i]);
            ret = ret.replace("%L", langUp[i]);
            ret = ret.replace("%T", titelUp[i]);
            ret = ret.replace("%R", techUp[i]);
            return ret;
        }

        if (mode == 0)
            return headUp[i];
        
        if (mode == 1)
            return techUp[i] + " " + nameUp[i] + " (" + langUp[i] + ")";
        
        if (mode == 2)
            return titelUp[i] + " " + nameUp[i];
        
        if (mode == 3)
            return titelUp[i] + " " + techUp[i] + " " + nameUp[i] + " (" + langUp[i] + ")";

        return nameUp[i];
    }

    /**
     * Width starts at 86, grows to the widest composed line rounded down to even plus 2, then
     * gains 32; a 101-pixel line gives 102 and a width of 134. Height is the line count times font
     * height minus 1 (15 without metrics), plus 12 for the title bar.
     */
    public Dimension getPreferredSize() {
        int cP;
        int maxWidth = 86;
        int totalHeight = 0;

        if (nameUp != null) {
            FontMetrics fm = getFontMetrics(getFont());
            try {
                cP = nameUp.length;
                int lineHeight = fm != null ? fm.getHeight() - 1 : 15;
                totalHeight = cP * lineHeight;
                if (fm != null)
                    for (int i = 0; i < cP; i++) {
                        String str = composeStr(i, false);
                        int textWidth = fm.stringWidth(str);
                        if (textWidth > maxWidth) maxWidth = (textWidth & (~1)) + 2;
                    }
            } catch (RuntimeException ignored) {
            }
        }
        totalHeight += 12; // Bubble-Title
        return new Dimension(16 + maxWidth + 32 - 16, totalHeight);
    }

    /**
     * Joins the bubble text of every user, each followed by '|'; returns an empty string before
     * the first getData call.
     */
    public String getBubbleInfo() {
        String ret = "";
        if (headUp != null) {
            for (int i = 0; i < headUp.length; i++) {
                ret += composeStr(i, true) + "|";
            }
            return ret;
        }
        return ret;
    }

    protected void paintComponent(Graphics g) {
        int breite = getPreferredSize().width - 24;

        g.setFont(getFont());

        g.setFont(Tools.bubbleFont);
        g.setColor(Color.orange.darker());
        // breite + 24 equals the preferred width, so the title bar spans the whole panel.
        g.fillRect(0, 0, breite + 24, 10);
        g.setColor(Color.white);
        g.drawString(localStrings[0], 4, 9);
        g.drawLine(0, 10, breite + 40, 10);

        g.setFont(Tools.toolFont);
        int cP;
        if (nameUp != null) {
            try {
                cP = nameUp.length;
                int dy = g.getFontMetrics().getHeight() - 1;
                // y0 is four fifths of the line height, for example 11 for a height of 14; each
                // line is drawn in black one pixel right and down, then in its own colour on top,
                // giving a shadow.
                int y0 = (dy * 4 / 5);
                for (int i = 0; i < cP; i++) {
                    // Only the tell image at index 0 is drawn at the left of each row.
                    for (int j = 0; j < 1; j++)
                        g.drawImage(actions[j], 15 * j, y0 + i * dy, null);
                    g.setColor(Color.black);
                    String str = composeStr(i, false);
                    g.drawString(str, 17, y0 + 13 + i * dy);
                    g.setColor(colUp[i]);
                    g.drawString(str, 16, y0 + 12 + i * dy);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        super.paintComponent(g);
    }

}
