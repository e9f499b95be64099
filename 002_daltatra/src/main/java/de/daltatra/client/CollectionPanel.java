/*
 * Gathers several chat conversations into one panel: a CollectionList names them, entry 0 being
 * the main chat and the other entries keys into tellFrames. setActive swaps the chosen
 * conversation's text area and input field into the panel. Incoming messages arrive through
 * gotAnswer and gotMainAnswer, which create or update TellFrame windows, reorder entries and
 * prefix them with the shared static MARKER until they are viewed. Key, action, item and mouse
 * events from the list, the inputs and the popup menus are routed here and passed on to the active
 * TellFrame or to the Client. init must run first, and gotAnswer and gotMainAnswer ignore messages
 * until addColMaster sets hasMasterChat.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class CollectionPanel extends JPanel implements MediaConsumer, ActionListener, MouseListener, ItemListener, KeyListener {
    private static final long serialVersionUID = 591889485190243702L;

    protected String location = null;
    /**
     * Localized name of the main chat entry; it is static, so every panel shares it, and
     * changeConstants rewrites it.
     */
    protected static String HAUPT = null;
    /**
     * Prefix put before an entry's name to flag unread text; it is static and shared, and
     * changeConstants replaces it after a language change.
     */
    public static String MARKER = null;

    public BSWTextArea textArea = null;
    public Component input;
    public TellFrame aF;

    /**
     * Maps a conversation key (a user name, or "C " plus a channel name) to its TellFrame; list
     * entries use the same keys, with or without MARKER.
     */
    public Hashtable tellFrames = new Hashtable();
    public CollectionList list;

    public Client master;
    /**
     * Read by gotAnswer for new conversations: 1 marks new user frames collected, any nonzero
     * value marks new channel frames collected, and the value also decides the factory's second
     * argument.
     */
    protected int active = 2;
    protected boolean hasMasterChat = false;
    protected boolean tellSound = false;
    protected boolean chanTellSound = false;
    boolean mainTellSound = false;
    /**
     * When true, gotAnswer moves a conversation with new text to index 1, just below the main
     * chat; when false it keeps its old index.
     */
    protected boolean moveUp = true;
    protected MediaAppender loc;
    protected String[] localStrings;

    /**
     * mnubar holds the menu titles and mnu one label array per title, sized 3, 3, 2, 2 by
     * localInit; createContextMenu and menuSelection compare action commands against these labels.
     */
    protected String[] mnubar, mnu[];
    protected Font inputFont;

    public CollectionPanel(Client maste) {
        master = maste;
    }

    public String getConsumerName() {
        return "Collection";
    }

    public void init() {
        try {
            // moveUp is true when CollectChatFix is absent, "off" or "false"; any other value
            // keeps entries in place.
            moveUp = master.med.getParameter("CollectChatFix") == null ||
                    master.med.getParameter("CollectChatFix").equalsIgnoreCase("off") ||
                    master.med.getParameter("CollectChatFix").equalsIgnoreCase("false");
            setLayout(master.fac.newLayoutCollection());
            textArea = Client.createTextArea(master, "", 16, 9);
            list = new CollectionList(master);
            loc = master.fac.newMediaAppender(this);
            // Loads the strings and menus, then applies them to the list through initCollectChat.
            languageChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void languageChanged() {
        // Strings and layout are rebuilt only when chooseLanguage returns true.
        if (loc.chooseLanguage()) {
            localInit();
            refresh();
        }
    }

    protected boolean localInit() {
        // localStrings indices used in this class: 0 is the main chat name, 1 the default list
        // location, 2 and 3 the layout constraints for text area and input, 4 the marker, and 5 to
        // 9 pieces of window titles.
        localStrings = loc.getStringsLocal("t", 10);
        inputFont = loc.getFontLocal("inputFont");

        int[] msize = new int[]{3, 3, 2, 2};

        mnubar = loc.getStringsLocal("m", msize.length);
        mnu = new String[msize.length][];
        // Each row is read under the key prefix m0. to m3.; for example mnu[2] gets two strings
        // with prefix m2..
        for (int i = 0; i < msize.length; i++) mnu[i] = loc.getStringsLocal("m" + i + ".", msize[i]);
        initCollectChat();
        return true;
    }

    protected void initCollectChat() {
        // Layout position of the list; the CollectChatLocation parameter overrides the localized
        // default.
        location = localStrings[1];
        String bm = master.med.getParameter("CollectChatLocation");
        if (bm != null && bm.length() > 0) location = bm;
        String am = master.med.getParameter("CollectChatBlinkCount");
        if (am != null && am.length() > 0) {
            try {
                // A non-numeric blink count is ignored, and the list keeps its own setting.
                list.setBlink(Integer.parseInt(am.trim()));
            } catch (Exception e) {
            }
        }
        list.addItemListener(this);
        changeConstants();
    }

    public void changeConstants() {
        // Does nothing until addColMaster has put the main chat at index 0.
        if (!hasMasterChat) return;
        // Renames entry 0 when the localized main chat name changed, keeping its marker if it
        // carried one.
        if (!isMainChat(localStrings[0])) {
            HAUPT = localStrings[0];
            if (list.getItemCount() > 0) {
                String sele = list.getItem(0);
                sele = sele != null && sele.startsWith(MARKER) ? (MARKER + HAUPT) : HAUPT;
                list.replaceItem(sele, 0);
            }
        }
        // When the marker changes, every flagged entry gets the new prefix: with old marker "*"
        // and new "+", "*bob" becomes "+bob".
        if (MARKER == null || !MARKER.equals(localStrings[4])) {
            if (MARKER != null)
                for (int platz = list.getItemCount() - 1; 0 <= platz; platz--) {
                    String sele = list.getItem(platz);
                    if (sele.startsWith(MARKER)) {
                        sele = localStrings[4] + sele.substring(MARKER.length());
                        list.replaceItem(sele, platz);
                    }
                }
            MARKER = localStrings[4];
        }
        // Reselects the main chat, which also clears its flag.
        if (list.getItemCount() > 0) setActive(0);
    }

    public boolean isMainChat(String name) {
        return name.equals(HAUPT);
    }

    public void setInputField(Component input, String location) {
        input.setSize(0, 0);
        add(input, location);
    }

    public Component getInputComponent() {
        return Client.input;
    }

    public void restoreChat() {
        // Switches back to the main chat, hiding the panel while the shared main text area is
        // revalidated and the layout refreshed.
        setActive(0);
        setVisible(false);
        try {
            Client.textArea.validate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ;
        refresh();
        setVisible(true);
    }

    public void setActive(int platz) {
        // The marker is stripped so the entry shows as read; the unmarked name is also the
        // tellFrames key used further down.
        String sele = list.getItem(platz);
        if (sele != null) {
            if (sele.startsWith(MARKER)) sele = sele.substring(MARKER.length());
            list.replaceItem(sele, platz); // auf jeden Fall Blinken beenden
        }
        list.select(platz);
        // Removes whichever text area and input field are shown now, so only the chosen pair is
        // added back.
        Component[] pl = getComponents();
        for (int i = 0; i < pl.length; i++)
            if (pl[i] instanceof BSWTextArea || pl[i] instanceof TextField) remove(pl[i]);
        refresh();
        // Index 0 always shows the Client's shared main text area and input; aF stays null so
        // input events go to the Client.
        if (platz == 0) {
            textArea = Client.textArea;
            input = Client.input;
            aF = null;
        } else {
            // Any other index needs a TellFrame stored under the unmarked name; that frame's own
            // text area and input are borrowed into this panel.
            TellFrame tf = (TellFrame) tellFrames.get(sele);
            textArea = tf.textArea;
            input = tf.input;
            aF = tf;
        }
        add((Component) textArea, localStrings[2]);
        textArea.validate();
        setInputField(input, localStrings[3]);
        master.cursorToLastLine(textArea);
        refresh();
    }

    /**
     * Closes a conversation completely: drops both the plain and the marked list entry, disposes
     * the frame and, once only the main chat is left, takes the list out of the panel.
     */
    public void removeTotal(String addr) {
        // Only one of the two entry forms exists, so removeEntry may throw for the other; that is
        // ignored.
        try {
            list.removeEntry(addr);
        } catch (Exception e) {
        }
        ;
        try {
            list.removeEntry(MARKER + addr);
        } catch (Exception e) {
        }
        ;
        TellFrame tf = (TellFrame) tellFrames.get(addr);
        if (tf != null) {
            tellFrames.remove(addr);
            tf.dispose();
            if (list.getItemCount() == 1) {
                remove(list);
                refresh();
            }
        }
    }

    public void refresh() {
        revalidate();
    }

    /**
     * Detaches a conversation back into its own window: the frame's text area and input return to
     * its content pane, and the frame is shown. The main chat is never detached here.
     */
    public void removeCol(String addr) {
        if (!isMainChat(addr)) {
            try {
                list.removeEntry(addr);
            } catch (Exception e) {
            }
            ;
            try {
                list.removeEntry(MARKER + addr);
            } catch (Exception e) {
            }
            ;
            TellFrame tf = (TellFrame) tellFrames.get(addr);
            if (tf != null) {
                tf.collect = false;
                tf.getContentPane().removeAll();
                tf.getContentPane().add((Component) tf.textArea, localStrings[2]);
                tf.setInputField(localStrings[3]);
                tf.validate();
                tf.setVisible(true);
                // With only the main chat left, the list is taken out of the layout.
                if (list.getItemCount() == 1) {
                    remove(list);
                    refresh();
                    doLayout();
                }
            }
        }
    }

    /**
     * Puts the main chat at index 0 and enables collecting; changeConstants then gives it its
     * localized name. If anything throws, collecting stays off.
     */
    public void addColMaster() {
        try {
            list.add(HAUPT, 0);
            hasMasterChat = true;
            changeConstants();
            if (list.getItemCount() > 1) {
                setVisible(false);
                list.setVisible(false);
                add(list, location);
                setVisible(true);
                list.setVisible(true);
            }
        } catch (Exception ex) {
            hasMasterChat = false;
        }
    }

    /**
     * Collects a known frame that is not yet collected at index 1; the list is shown when the
     * second entry arrives, and the main chat is selected again.
     */
    public void addCol(String addr) {
        TellFrame tf = (TellFrame) tellFrames.get(addr);
        if (tf != null && !tf.collect) {
            tf.collect = true;
            list.add(addr, 1);
            if (list.getItemCount() == 2) {
                setVisible(false);
                list.setVisible(false);
                add(list, location);
                setVisible(true);
                list.setVisible(true);
            }
            setActive(0);
        }
    }

    /**
     * Forgets a frame the user closed; only collected frames have a list entry, and only the
     * unmarked form is removed.
     */
    public void closing(String teller) {
        TellFrame tf = (TellFrame) tellFrames.get(teller);
        tellFrames.remove(teller);
        if (tf != null && tf.collect) list.removeEntry(teller);
    }

    public void goChat(String from) {
    }

    /**
     * collect is cleared first so that addCol's guard accepts the frame and lists it.
     */
    public void putChat(String key, TellFrame tf) {
        tellFrames.put(key, tf);
        if (tf.collect) {
            tf.collect = false;
            addCol(key);
        }
    }

    /**
     * Registers a new frame; a collected one is listed at index 1 with the marker, since its text
     * has not been viewed yet.
     */
    public void addTell(String nam, TellFrame tf) {
        tellFrames.put(nam, tf);
        if (tf.collect) {
            list.add(MARKER + nam, 1);
            if (list.getItemCount() == 2) {
                setVisible(false);
                list.setVisible(false);
                add(list, location);
                setVisible(true);
                list.setVisible(true);
            }
            refresh();
        }
    }

    /**
     * Selects every entry equal to na; used to restore the selection after the list was reordered.
     */
    public void selectByName(String na) {
        String[] st = list.getItems();
        for (int i = 0; i < st.length; i++) if (st[i].equals(na)) list.select(i);
    }

    /**
     * Brings one conversation forward as its own window, detaching it first if it is collected.
     * When from is empty the key is "C " plus the channel: ort "lobby" gives "C lobby".
     */
    public void toFront(String ort, String from) {
        String addr = from.length() == 0 ? ("C " + ort) : from;
        TellFrame tf = (TellFrame) tellFrames.get(addr);
        if (tf != null) {
            if (tf.collect) removeCol(addr);
            tf.setState(JFrame.NORMAL);
            tf.toFront();
            tf.input.requestFocus();
        }
    }

    /**
     * Uses the same key rule as toFront; unknown keys are ignored.
     */
    public void setColor(String ort, String from, int[] colo) {
        String addr = from.length() == 0 ? ("C " + ort) : from;
        TellFrame tf = (TellFrame) tellFrames.get(addr);
        if (tf != null) {
            tf.setColor(colo);
        }
    }

    /**
     * Flags new main chat text: if the main chat is selected it is just reselected, otherwise
     * entry 0 gets the marker, and in both cases it blinks. Sound 18 plays when mainTellSound is
     * on.
     */
    public void gotMainAnswer() {
        if (!hasMasterChat) return;
        if (mainTellSound) master.snd.play(18);
        String platz = list.getSelectedItem();
        if (isMainChat(platz)) list.select(0);
        else {
            String sele = list.getItem(0);
            if (!sele.startsWith(MARKER)) list.replaceItem(MARKER + sele, 0);
        }
        list.makeBlink(HAUPT);
    }

    /**
     * Routes one incoming message to its conversation, creating the TellFrame on first contact.
     * The key is the sender, or "C " plus the channel when from is empty; titles are built from
     * localStrings 5 to 7 for users and 8 to 9 for channels.
     */
    public void gotAnswer(String ort, String from, String tellResponse) {
        if (!hasMasterChat) return;
        String addr = from.length() == 0 ? ("C " + ort) : from;
        TellFrame tf = (TellFrame) tellFrames.get(addr);
        if (tf != null) {
            if (from.length() != 0) tf.setTitle(localStrings[5] + from + localStrings[6] + ort + localStrings[7]);
            else tf.setTitle(localStrings[8] + ort + localStrings[9]);
            if (tf.soundOn) master.snd.play(18);
            // Repositions the entry: it is removed in whichever form exists, and u keeps its old
            // index, or -1 if neither form was found.
            if (tf.collect) {
                String platz = list.getSelectedItem();
                int u = -1;
                try {
                    u = list.removeEntry(addr);
                } catch (Exception e) {
                }
                ;
                try {
                    if (u == -1) u = list.removeEntry(MARKER + addr);
                } catch (Exception e) {
                }
                ;
                // Example: with moveUp off and "bob" at index 3, it goes back to 3, or to the end
                // of the list if it was not found; with moveUp on, it goes to index 1.
                if (moveUp) u = 1;
                else if (u == -1) u = list.getItemCount();
                // The selected conversation is reinserted unmarked and stays selected; any other
                // one is reinserted with the marker, and the old selection is found again by name.
                if (platz.equals(addr)) {
                    list.add(addr, u);
                    list.select(u);
                    list.makeBlink(addr);
                } else {
                    list.add(MARKER + addr, u);
                    selectByName(platz);
                    list.makeBlink(addr);
                }
            }
            master.localCmd.output(tf.textArea, tellResponse);
            master.cursorToLastLine(tf.textArea);
        } else {
            System.err.println("starting colkram:" + active);
            if (from.length() != 0) {
                // A new user conversation is flagged collected only when active is 1, and addTell
                // then lists it with the marker.
                tf = master.fac.newTellFrame(addr, active == 2 || active == 0);
                tf.setSound(tellSound);
                if (active == 1) {
                    tf.collect = true;
                    addCol(addr);
                }
                tf.hash = addr;
                addTell(addr, tf);
                tf.setTitle(localStrings[5] + addr + localStrings[6] + ort + localStrings[7]);
            } else {
                tf = master.fac.newTellFrame(addr, active == 0);
                tf.setSound(chanTellSound);
                if (active != 0) tf.collect = true;
                tf.hash = addr;
                addTell(addr, tf);
                tf.setTitle(localStrings[8] + ort + localStrings[9]);
            }
            master.localCmd.output(tf.textArea, tellResponse);
            master.cursorToLastLine(tf.textArea);
            tf.toFront();
        }
    }

    /**
     * Moves the selection one entry up and swaps in that conversation; at index 0 nothing happens.
     */
    public void moveColSelUp() {
        int platz = list.getSelectedIndex();
        if (platz > 0) {
            setActive(platz - 1);
            input.requestFocus();
        }
    }

    /**
     * Moves the selection one entry down; at the last entry nothing happens.
     */
    public void moveColSelDown() {
        int platz = list.getSelectedIndex();
        if (platz < list.getItemCount() - 1) {
            setActive(platz + 1);
            input.requestFocus();
        }
    }

    /**
     * Any list selection swaps in that conversation and puts focus back on its input.
     */
    public void itemStateChanged(ItemEvent e) {
        int platz = list.getSelectedIndex();
        setActive(platz);
        input.requestFocus();
    }

    /**
     * A key from the shown input goes to the active TellFrame, if there is one; a key from any
     * other component except the Client's main input goes to the TellFrame that encloses it. The
     * Client gets every event that no frame consumed.
     */
    public void keyPressed(KeyEvent e) {
        Component c = e.getComponent();
        if (c == input) { // wir sind auf der input-Zeile
            if (aF != null) aF.keyPressed(e);
        } else if (c != Client.input) {
            while ((c != null) && !(c instanceof TellFrame)) c = c.getParent();
            if (c != null) ((TellFrame) c).keyPressed(e);
        }
        if (!e.isConsumed()) master.keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Menu items are not Components, so a null c means the event came from a popup menu.
     */
    public void actionPerformed(ActionEvent e) {
        Component c = (e.getSource() instanceof Component) ? (Component) e.getSource() : null;
        if (c == input) { // wir sind auf der inputzeile
            if (aF != null) aF.actionPerformed(e);
            else master.actionPerformed(e);
        } else if (c != null) {
            while ((c != null) && !(c instanceof TellFrame)) c = c.getParent();
            if (c != null) ((TellFrame) c).actionPerformed(e);
        } else {
            int platz = list.getSelectedIndex();
            String sele = list.getSelectedItem();
            // When menuSel is set, the menu was opened for a row other than the selection; that
            // row's index and the name saved by openContextMenu are used instead, and menuSel is
            // reset.
            if (list instanceof CollectionList && list.content.menuSel > -1) {
                platz = list.content.menuSel;
                list.content.menuSel = -1;
                sele = openPopSele;
                list.content.refresh();
            }
            menuSelection(e, platz, sele);
        }
    }

    /**
     * Acts on a popup choice for entry platz. The action command is looked up as a
     * ContextMenuTell- or ContextMenuChan- parameter, whose value runs with the first $ replaced
     * by sele: "msg $ hi" for bob gives "msg bob hi". A leading ! sends the command to that
     * conversation's TellFrame instead of the Client.
     */
    public void menuSelection(ActionEvent e, int platz, String sele) {
        if (sele.startsWith(MARKER)) sele = sele.substring(MARKER.length());
        System.out.println(e.getSource());
        if (e.getSource() instanceof MenuItem || e.getSource() instanceof CheckboxMenuItem) {
            if (master.med.getParameter("ContextMenuTell-" + e.getActionCommand()) != null) {
                String s = master.med.getParameter("ContextMenuTell-" + e.getActionCommand());
                if (s.indexOf("$") > -1) s = s.substring(0, s.indexOf("$")) + sele + s.substring(s.indexOf("$") + 1);
                if (s.startsWith("!")) {
                    ((TellFrame) tellFrames.get(sele)).executeCommand(s.substring(1));
                } else master.executeCommand(s);
            }
            if (master.med.getParameter("ContextMenuChan-" + e.getActionCommand()) != null) {
                String s = master.med.getParameter("ContextMenuChan-" + e.getActionCommand());
                if (s.indexOf("$") > -1) s = s.substring(0, s.indexOf("$")) + sele + s.substring(s.indexOf("$") + 1);
                if (s.startsWith("!")) {
                    ((TellFrame) tellFrames.get(sele)).executeCommand(s.substring(1));
                } else master.executeCommand(s);
            }
            // User-only items (index above 0, name not starting with "C ") send the hook, info and
            // whereis commands for that name.
            if (e.getActionCommand().equals(mnu[0][0]) && platz > 0 && !sele.startsWith("C ")) {
                master.executeCommand("*/hook " + sele);
            }
            if (e.getActionCommand().equals(mnu[0][1]) && platz > 0 && !sele.startsWith("C ")) {
                master.executeCommand("*/info " + sele);
                master.executeCommand("ToolOpenUserInfoTool");
            }
            if (e.getActionCommand().equals(mnu[0][2]) && platz > 0 && !sele.startsWith("C ")) {
                master.executeCommand("*/whereis " + sele);
            }
            // The leave item is matched as a substring; a command that also contains mnu[1][1]
            // adds close.
            if ((e.getActionCommand().indexOf(mnu[1][0]) > -1) && platz > 0 && sele.startsWith("C ")) {
                master.executeCommand("*/leave " + sele.substring(3) + (e.getActionCommand().indexOf(mnu[1][1]) > -1 ? " close" : ""));
            }
            // Removing any non-main entry closes it fully and shows the main chat again.
            if (platz > 0 && (e.getActionCommand().equals(mnu[1][2]))) {
                removeTotal(sele);
                setActive(0);
            }
            // Detach: for the main chat this switches the Client to a separate chat window,
            // creating it only once; removeCol itself ignores the main chat.
            if (e.getActionCommand().equals(mnu[3][1])) {
                if (platz == 0) {
                    if (!master.chatFenster) {
                        master.remove(master.colFrame);
                        master.fac.newChatFenster();
                    }
                    master.chatFenster = true;
                    master.correctFrame();
                }
                removeCol(sele);
                setActive(0);
            }
            // Sound item labels start with the mnubar[2] title; each choice flips the sound flag
            // of the main chat or of the chosen frame.
            if (e.getActionCommand().startsWith(mnubar[2])) {
                if (platz == 0) mainTellSound = !mainTellSound;
                if (platz > 0) {
                    TellFrame tf = (TellFrame) tellFrames.get(sele);
                    tf.soundOn = !tf.soundOn;
                }
            }
            // Collect: the frame's content moves into this panel, and its own window is disposed.
            if (e.getActionCommand().equals(mnu[3][0])) {
                addCol(sele);
                TellFrame tf = (TellFrame) tellFrames.get(sele);
                tf.collect = true;
                tf.setVisible(false);
                tf.dispose();
            }
        } else {
            removeCol(sele);
            setActive(0);
        }
    }

    /**
     * Adds one item for each key of the Client's property lines that starts with "ContextMenu"
     * plus typ and contains '-'.
     */
    public void addChannelMen(PopupMenu pop, String typ) {
        for (Enumeration e = master.propContextMenu.elements(); e.hasMoreElements(); ) {
            String m = (String) e.nextElement();
            if (m.indexOf('=') < 0) continue;
            m = m.substring(0, m.indexOf('=')).trim();
            if (m.startsWith("ContextMenu" + typ) && m.indexOf('-') >= 0) {
                // 11 is the length of "ContextMenu", so the text starts after typ, is split at '-'
                // and shows '_' as a space. With typ "Tell", the key "ContextMenuTell-Greet_all"
                // gives the item "Greet all"; a single token *Separator* becomes "-".
                StringTokenizer base = new StringTokenizer(m.substring(11 + typ.length()).replace('_', ' '), "-");
                int anz = base.countTokens();
                String[] dat = new String[anz];
                for (int i = 0; i < anz; i++) dat[i] = base.nextToken();
                if (dat[anz - 1].equalsIgnoreCase("*Separator*")) dat[anz - 1] = "-";
                MenuItem menun = master.fac.newMenuItem(dat[0]);
                menun.setFont(IconBar.menuFont);
                menun.addActionListener(this);
                pop.add(menun);
            }
        }
    }

    /**
     * For a non-main entry, the configured items come first, then the user or channel labels; the
     * channel list leaves out its last label, which is added at the end as the remove item.
     */
    public PopupMenu createContextMenu(ActionListener lis, int platz, String sele) {
        if (sele.startsWith(MARKER)) sele = sele.substring(MARKER.length());
        PopupMenu pop = master.fac.newPopupMenu(sele);
        if (platz > 0) {
            int mindex = (sele.startsWith("C ") ? 1 : 0);
            int msize = mnu[mindex].length;
            if (mindex == 1) msize--;
            addChannelMen(pop, mnubar[mindex]);
            for (int i = 0; i < msize; i++) {
                MenuItem menun = master.fac.newMenuItem(mnu[mindex][i]);
                menun.setFont(IconBar.menuFont);
                menun.addActionListener(lis);
                pop.add(menun);
            }
            pop.add(master.fac.newMenuItem("-"));
        }
        // The sound item shows mnu[2][0] when sound is on for the main chat or the chosen frame,
        // and mnu[2][1] otherwise.
        boolean fl = mainTellSound;
        if (platz > 0) {
            TellFrame tf = ((TellFrame) tellFrames.get(sele));
            fl = tf != null && tf.soundOn;
        }
        MenuItem menun = master.fac.newMenuItem(mnu[2][fl ? 0 : 1]);
        menun.setFont(IconBar.menuFont);
        menun.addActionListener(lis);
        pop.add(menun);
        // The collect item is left out only for the main chat while the Client has a separate chat
        // window; platz 99 picks mnu[3][0], and any other index picks mnu[3][1].
        if (!master.chatFenster || platz != 0) {
            menun = master.fac.newMenuItem(mnu[3][platz == 99 ? 0 : 1]);
            menun.setFont(IconBar.menuFont);
            menun.addActionListener(lis);
            pop.add(menun);
        }
        if (platz > 0) {
            menun = master.fac.newMenuItem(mnu[1][2]);
            menun.setFont(IconBar.menuFont);
            menun.addActionListener(lis);
            pop.add(menun);
        }
        return pop;
    }

    /**
     * Builds the same menu, with copy and paste items for the text component appended after a
     * separator.
     */
    public PopupMenu createContextMenu(ActionListener lis, int platz, String sele, Object textComponent) {
        PopupMenu pop = createContextMenu(lis, platz, sele);
        if (textComponent != null) {
            pop.addSeparator();
            pop = master.cpp.addCopyPaste(textComponent, pop);
        }
        return pop;
    }

    /**
     * Name the last popup was opened for; actionPerformed uses it when the menu targets an
     * unselected row.
     */
    String openPopSele;
    PopupMenu contextMenu;

    public void openContextMenu(int platz, String sele, int x, int y) {
        PopupMenu pop = createContextMenu(this, platz, sele);
        // Only one popup stays attached: the previous one is removed before the new one is added
        // and shown at the click point on the list.
        if (contextMenu != null) remove(contextMenu);
        contextMenu = pop;
        add(pop);
        openPopSele = sele;
        pop.show(list, x, y);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // The comparison is exact, so only a right press with no modifier keys opens the menu, and
        // it acts on the currently selected entry.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            int platz = list.getSelectedIndex();
            String sele = list.getSelectedItem();
            openContextMenu(platz, sele, e.getX(), e.getY());
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Sets the shared input font and routes the field's events to this panel.
     */
    public void initInputField(TextField tf) {
        initListeners(tf);
        tf.setFont(inputFont);
    }

    /**
     * Points the main input and every frame's input at this panel.
     */
    public void initAllListeners() {
        initListeners(Client.input);
        Enumeration e = tellFrames.elements();
        while (e.hasMoreElements()) {
            initListeners(((TellFrame) e.nextElement()).input);
        }
    }

    /**
     * Leaves exactly one CollectionPanel as action and key listener: listeners from other panels
     * are removed, and this one is added unless it is already there, so repeated calls add nothing
     * twice.
     */
    public void initListeners(TextField tf) {
        boolean addedAl = false;
        boolean addedKl = false;
        if (tf != null) {
            ActionListener[] al = tf.getActionListeners();
            for (int i = 0; i < al.length; i++) {
                if (al[i] instanceof CollectionPanel) {
                    if (al[i] != this) tf.removeActionListener(al[i]);
                    else addedAl = true;
                }
            }
            if (!addedAl) tf.addActionListener(this);
            KeyListener[] kl = tf.getKeyListeners();
            for (int i = 0; i < kl.length; i++) {
                if (kl[i] instanceof CollectionPanel) {
                    if (kl[i] != this) tf.removeKeyListener(kl[i]);
                    else addedKl = true;
                }
            }
            if (!addedKl) tf.addKeyListener(this);
        }
    }
}
