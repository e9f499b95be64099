/*
 * Lets the user arrange the workspace: the left list holds the active tools from
 * master.to.aktTools/aktParams, the right list holds the programs sent in a data object. Both
 * lists are keyed by the name before the first ';' of a parameter string, and toolParams maps that
 * name back to its tool and parameter string. The arrow, insert and delete buttons edit only the
 * left list. OK rebuilds the active tool lists from it, rewrites each entry's position and state,
 * sends the result and reloads. buildGUI must run before localInit, because imgButtons is only
 * filled there.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.tools.items.ToolImageButton;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Das Tool zum Anordnen der Arbeitsflaeche.
 */
public class ArbeitsplatzTool extends LocalTool implements ToolGame, ActionListener {
  private static final long serialVersionUID = 6900698411874866857L;
    String[] programme;
    String[] localStrings;
    DefaultListModel modA, modC;
    JList tscA, tscC;
    JLabel lbl1, lbl2;
    String[] imgButtonsNames = { "ap_up.gif", "ap_down.gif", "ap_del.gif", "ap_ins.gif" };
    ToolImageButton[] imgButtons;

    /**
     * Display name to an array whose index 0 is the tool and index 1 is its parameter string;
     * later puts with the same name overwrite earlier ones.
     */
    Hashtable toolParams = new Hashtable();

    public void construct(final Client theMaster) {
        super.construct(theMaster);
        setStartLocation(474, 30);
        setPreferredSize(new Dimension(340, 196));

    }

    /**
     * Fills the image buttons created by buildGUI, so calling this earlier fails on the null
     * imgButtons array.
     */
    protected boolean localInit() {
        localStrings = getStringsLocal("a", 2);

        final MediaTracker mediaTracker = new MediaTracker(master);
        for (int i = 0; i < imgButtonsNames.length; i++) {
            final Image img = getImage(imgButtonsNames[i]);
            mediaTracker.addImage(img, 0);
            imgButtons[i].setImage(img);
        }
        toolImg = getImageLocal("who_t16.gif");
        mediaTracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i0.gif");
        mediaTracker.addImage(toolIconImg, 0);

        // Starts loading every image registered under ID 0; waitForAll then blocks until they
        // finish, and an interruption is ignored.
        mediaTracker.checkID(0, true);
        try {
            mediaTracker.waitForAll();
        }
        catch (final Exception e) {}
        setActive(true);

        return true;
    }

    public void updateGUI() {
        lbl1.setText(localStrings[0]);
        lbl2.setText(localStrings[1]);
        super.updateGUI();
    }

    public void buildGUI() {
        setLayout(null);

        modA = new DefaultListModel();
        tscA = master.fac.newToolList(modA);
        JScrollPane sp = master.fac.newToolScrollPane(tscA);
        sp.setBounds(10, 20, 150, 150);
        add(sp);

        modC = new DefaultListModel();
        tscC = master.fac.newToolList(modC);
        sp = master.fac.newToolScrollPane(tscC);
        sp.setBounds(180, 20, 150, 150);
        add(sp);

        lbl1 = master.fac.newToolLabel();
        lbl1.setBounds(10, 5, 150, 15);
        add(lbl1);
        lbl2 = master.fac.newToolLabel();
        lbl2.setBounds(180, 5, 150, 15);
        add(lbl2);
        JButton b = master.fac.newToolButton();
        b.setBounds(100, 174, 140, 18);
        b.setText("OK");
        b.setName("ok");
        b.addActionListener(this);
        add(b);

        imgButtons = new ToolImageButton[imgButtonsNames.length];

        for (int i = 0; i < imgButtonsNames.length; i++) {
            imgButtons[i] = master.fac.newToolImageButton();
            // Buttons 0 and 1 sit at y 20 and 40; buttons 2 and 3 get an extra 20 and land at 80
            // and 100, which leaves a gap between the move pair and the edit pair.
            imgButtons[i].setBounds(161, (i > 1 ? 40 : 20) + i * 20, 18, 18);
            // button name is the file name without "ap_" and ".gif"
            imgButtons[i].setName(imgButtonsNames[i].substring(3, imgButtonsNames[i].length() - 4));
            imgButtons[i].setBaseShape(new Ellipse2D.Double(0, 0, 18, 18));
            imgButtons[i].setBorderPainted(false);
            imgButtons[i].addActionListener(this);
            add(imgButtons[i]);
        }
    }

    public boolean isHidden() {
        return true;
    }

    /**
     * Each parameter string, both here and in aktParams, must contain a ';', otherwise substring
     * gets -1 and throws. Available entries are stored before active ones, so an active tool with
     * the same name replaces the available entry in toolParams.
     */
    public void getDataThreadSave(final int typ, final Data dat) {
        final Vector programme = (Vector) dat.v.elementAt(0);
        toolParams.clear();

        modC.removeAllElements();
        for (int i = 0; i < programme.size(); i++) {
            String w = ((String[]) programme.elementAt(i))[1];
            w = w.substring(0, w.indexOf(';'));
            modC.addElement(w);
            toolParams.put(w, programme.elementAt(i));
        }

        modA.removeAllElements();
        for (int i = 0; i < master.to.aktTools.size(); i++) {
            String w = (String) master.to.aktParams.get(i);
            w = w.substring(0, w.indexOf(';'));
            modA.addElement(w);
            toolParams.put(w, new Object[] { master.to.aktTools.get(i), master.to.aktParams.get(i) });
        }

        repaint();
    }

    /**
     * Copies both lists into new Vectors and sends them with the tool name as a type 20001 data
     * object.
     */
    public void sendConfig(final ArrayList tools, final ArrayList parm) {
        final Data dat = master.makeData(20001);
        dat.v.addElement("ArbeitsplatzTool");
        dat.v.addElement(new Vector(tools));
        dat.v.addElement(new Vector(parm));
        master.sendDataObject(dat);
    }

    public void actionPerformed(final ActionEvent e) {
        // Events from anything other than a JButton are ignored, because the button name selects
        // the action.
        if (!(e.getSource() instanceof JButton)) {
            return;
        }
        final String name = ((JButton) e.getSource()).getName();
        // Delete clears the selection, while insert appends a copy of the right-hand selection and
        // selects it, even if that name is already listed.
        if ("del".equals(name) && tscA.getSelectedValue() != null) {
            modA.remove(tscA.getSelectedIndex());
        }
        else if ("ins".equals(name) && tscC.getSelectedValue() != null) {
            modA.addElement(tscC.getSelectedValue());
            tscA.ensureIndexIsVisible(modA.getSize() - 1);
            tscA.setSelectedIndex(modA.getSize() - 1);
        }
        else if ("up".equals(name) && tscA.getSelectedIndex() > 0) {
            final int i = tscA.getSelectedIndex();
            final Object o = tscA.getSelectedValue();
            modA.remove(i);
            modA.insertElementAt(o, i - 1);
            tscA.setSelectedIndex(i - 1);
            tscA.ensureIndexIsVisible(i - 1);
        }
        else if ("down".equals(name) && tscA.getSelectedIndex() >= 0 && tscA.getSelectedIndex() < modA.size() - 1) {
            final int i = tscA.getSelectedIndex();
            final Object o = tscA.getSelectedValue();
            modA.remove(i);
            modA.insertElementAt(o, i + 1);
            tscA.setSelectedIndex(i + 1);
            tscA.ensureIndexIsVisible(i + 1);
        }
        else if ("ok".equals(name)) {
            master.to.aktTools = new ArrayList();
            master.to.aktParams = new ArrayList();
            for (int i = 0; i < modA.size(); i++) {
                // Each left entry must still have a toolParams entry, since a missing key yields
                // null and fails here.
                final Object o[] = (Object[]) toolParams.get(modA.get(i));
                master.to.aktTools.add(new String((String) o[0]));
                master.to.aktParams.add(new String((String) o[1]));
            }
            // Keeps the first three ';' fields and replaces the rest with x;y;state. For example,
            // "Chat;a;b;9;9;c" for a visible internal frame at (5,7) becomes "Chat;a;b;5;7;o". A
            // hidden tool gets -1;-1;c.
            setVisible(false);
            // store current position and state (e = external, o = open, c = closed) of each tool
            for (int i = 0; i < master.to.aktTools.size(); i++) {
                final BaseTool bt = master.to.getUserTool((String) master.to.aktTools.get(i));
                if (bt != null) {
                    final StringTokenizer st = new StringTokenizer((String) master.to.aktParams.get(i), ";");
                    String params = st.nextToken() + ";";
                    params += st.nextToken() + ";";
                    params += st.nextToken() + ";";
                    params += bt.isVisible() ? (bt.isStateSet(TOOL_STATE_EXTERN) ? bt.externalFrame.getX()
                            : bt.internalFrame.getX())
                            : -1;
                    params += ";";
                    params += bt.isVisible() ? (bt.isStateSet(TOOL_STATE_EXTERN) ? bt.externalFrame.getY()
                            : bt.internalFrame.getY())
                            : -1;
                    params += ";";
                    params += bt.isVisible() ? (bt.isStateSet(TOOL_STATE_EXTERN) ? "e" : "o") : "c";
                    master.to.aktParams.set(i, params);
                }
            }
            sendConfig(master.to.aktTools, master.to.aktParams);
            master.to.reload();
        }
    }
}
