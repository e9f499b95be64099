/*
 * Shows server-side lists as tabs, each a JList of String[] rows holding name, remark and, for the
 * "watch" list, a sound, and lets the user add, change or delete entries by sending slash
 * commands. Message 10015 creates the tabs from parallel arrays of tool tips, external names,
 * internal names and list types. Each tab switch and each add, edit or delete calls requestList,
 * which stores the external name in askedList and sends a 20001 request with the internal name;
 * the 10016 reply refills that tab and clears askedList. For "watch" the sound is kept inside the
 * remark as "(S-name)", split off on receipt and matched against the sound list filled by 10017.
 * updateButtons recomputes the button states after every text, selection or tab change.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.DownloadClient;
import de.daltatra.client.util.ExtendedDocument;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings({"unchecked", "serial"})
public class ListenTool extends LocalTool implements DocumentListener, ActionListener, ChangeListener,
        ListSelectionListener {
    private static final long serialVersionUID = -7177081984152298443L;

    /**
     * Die Breite des Fensters.
     */
    private final static int WIDTH = 520;

    /**
     * Die Höhe des Fensters.
     */
    private final static int HEIGHT = 350;
    // Maps an external list name (the tab title) to its Integer index into listNamesExternal,
    // listNamesInternal and listTypes; filled when message 10015 arrives.
    protected Hashtable itemIdByList = new Hashtable();
    // External names are the tab titles and the names used in the slash commands; internal names
    // are only sent in the 20001 list request.
    protected String[] listNamesExternal;
    protected String[] listNamesInternal;
    // One type constant per list index, used to pick the row in the length tables below.
    protected int[] listTypes;
    // types of the lists - in correct order!
    protected static final int ANY_LIST = 0;
    protected static final int NAME_LIST = 1;
    protected static final int GAME_LIST = 2;
    protected static final int CHANNEL_LIST = 3;
    protected static final int ICON_LIST = 4;
    // len for lists w/o set
    protected static final int[] minNameLen = new int[]{0, 3, 2, 1, 1};
    // The action methods silently return when name or remark exceed these limits for the current
    // list type.
    protected static final int[] maxNameLen = new int[]{30, 30, 30, 30, 30};
    protected static final int[] minBemLen = new int[]{0, 0, 0, 0, 0};
    protected static final int[] maxBemLen = new int[]{60, 60, 60, 60, 60};

    // Locals
    protected String[] localStrings;
    // Indices into localStrings, which localInit loads as 8 strings with prefix "t"; STR_SOUND is
    // 7, the last one.
    protected static final int STR_ÄNDERN = 0;
    protected static final int STR_LÖSCHEN = STR_ÄNDERN + 1;
    protected static final int STR_NEU = STR_LÖSCHEN + 1;
    protected static final int STR_NAME = STR_NEU + 1;
    protected static final int STR_BEMERKUNG = STR_NAME + 1;
    protected static final int STR_SPEICHERN = STR_BEMERKUNG + 1;
    protected static final int STR_ABSPIELEN = STR_SPEICHERN + 1;
    protected static final int STR_SOUND = STR_ABSPIELEN + 1;

    JButton btnEdit;
    JButton btnDelete;
    JButton btnNew;
    JButton btnSave;
    JButton btnPlay;

    JLabel lblName;
    JLabel lblBemerkung;
    JLabel lblSound;

    JTextField edName;
    JTextField edBem;
    JList liSounds;
    JScrollPane spSounds;
    JTabbedPane tabPane;

    Font registerFont;

    // True while a 10016 reply refills a list, so valueChanged ignores the selection events caused
    // by clear, addElement and setSelectedIndex and does not overwrite the text fields.
    boolean requestingList = false;

    // External name of the list last requested; empty means no reply is expected and a 10016
    // message is dropped.
    private String askedList = "";

    public void construct(Client master) {
        super.construct(master);
        setStartLocation(30, 50);
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
    }

    // Loads the 8 localized strings, the tab font and the two tool images, waits for both images,
    // then activates the tool; returning true lets LocalTool.init go on to the base
    // initialization.
    protected boolean localInit() {
        localStrings = getStringsLocal("t", 8);
        registerFont = getFontLocal("registerFont");

        MediaTracker mediaTracker = new MediaTracker(master);

        toolImg = getImageLocal("who_t22.gif");
        mediaTracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i22.gif");
        mediaTracker.addImage(toolIconImg, 0);

        // Passing true starts loading every image of group 0; waitForAll then blocks until both
        // are done, and an interruption is ignored so activation still happens.
        mediaTracker.checkID(0, true);
        try {
            mediaTracker.waitForAll();
        } catch (Exception e) {
        }
        setActive(true);

        return true;
    }

    /**
     * Alle Beschriftungen in der aktuell eingestellten Sprache anzeigen.
     */
    public void updateGUI() {
        btnEdit.setText(localStrings[STR_ÄNDERN]);

        btnDelete.setText(localStrings[STR_LÖSCHEN]);

        btnNew.setText(localStrings[STR_NEU]);

        btnSave.setText(localStrings[STR_SPEICHERN]);

        btnPlay.setText(localStrings[STR_ABSPIELEN]);
        // Each label shows its localized string followed by a colon.
        lblName.setText(new StringBuffer().append(localStrings[STR_NAME]).append(":").toString());
        lblBemerkung.setText(new StringBuffer().append(localStrings[STR_BEMERKUNG]).append(":").toString());
        lblSound.setText(new StringBuffer().append(localStrings[STR_SOUND]).append(":").toString());
    }

    // Places every component with absolute bounds: the action buttons in a column at x=420, the
    // sound list between Save and Play, the name and remark fields along the bottom, and an empty
    // tab pane at the top left whose tabs are added only when message 10015 arrives.
    public void buildGUI() {

        btnEdit = master.fac.newToolButton();
        btnEdit.setBounds(420, 10, 90, 20);
        btnEdit.addActionListener(this);
        add(btnEdit);

        btnDelete = master.fac.newToolButton();
        btnDelete.setBounds(420, 40, 90, 20);
        btnDelete.addActionListener(this);
        add(btnDelete);

        btnNew = master.fac.newToolButton();
        btnNew.setBounds(420, 70, 90, 20);
        btnNew.addActionListener(this);
        add(btnNew);

        btnSave = master.fac.newToolButton();
        btnSave.setBounds(420, 105, 90, 20);
        btnSave.addActionListener(this);
        add(btnSave);

        btnPlay = master.fac.newToolButton();
        btnPlay.setBounds(420, 290, 90, 20);
        btnPlay.addActionListener(this);
        // Stays disabled until a sound is selected in liSounds (see valueChanged).
        btnPlay.setEnabled(false);
        add(btnPlay);

        lblName = master.fac.newToolLabel();
        lblName.setBounds(10, 300, 150, 20);
        add(lblName);

        lblBemerkung = master.fac.newToolLabel();
        lblBemerkung.setBounds(170, 300, 150, 20);
        add(lblBemerkung);

        lblSound = master.fac.newToolLabel();
        lblSound.setBounds(420, 130, 150, 20);
        add(lblSound);


        ExtendedDocument doc = new ExtendedDocument();
        // The text fields are capped with the ANY_LIST limits (30 and 60); per-type limits are
        // checked only in the action methods.
        doc.setMaxLength(maxNameLen[ANY_LIST]);
        edName = master.fac.newToolTextField(doc);
        edName.setBounds(10, 320, 150, 20);
        // Every insert or removal in either field reaches updateButtons through insertUpdate and
        // removeUpdate.
        edName.getDocument().addDocumentListener(this);
        add(edName);

        doc = new ExtendedDocument();
        doc.setMaxLength(maxBemLen[ANY_LIST]);
        edBem = master.fac.newToolTextField(doc);
        edBem.setBounds(170, 320, 340, 20);
        edBem.getDocument().addDocumentListener(this);
        add(edBem);

        {
            spSounds = master.fac.newToolScrollPane();
            spSounds.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            spSounds.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            spSounds.setBounds(420, 150, 90, 130);
            // Filled by message 10017; its selection events go to valueChanged, which then only
            // updates Play and the other buttons.
            liSounds = master.fac.newToolList(new DefaultListModel());
            liSounds.addListSelectionListener(this);
            spSounds.setViewportView(liSounds);
            add(spSounds);
        }

        tabPane = master.fac.newToolTabbedPane();
        tabPane.setBounds(10, 10, 400, 270);
        tabPane.setFont(registerFont);
        // Every tab switch reaches stateChanged, which requests the newly shown list.
        tabPane.addChangeListener(this);
        add(tabPane);

    }

    // returns the list name currently selected (external name, the tab title)
    protected String getListName() {
        // The title of the selected tab, which is the external list name.
        return tabPane.getTitleAt(tabPane.getSelectedIndex());
    }

    // returns the type for the given list
    protected int getListType() {
        Integer sel = (Integer) itemIdByList.get(getListName());
        // Falls back to ANY_LIST (0) when the name is unknown or the types have not been received
        // yet.
        return (sel != null && listTypes != null) ? listTypes[sel.intValue()] : ANY_LIST;
    }

    // returns the JList for the given index
    protected JList getList(int idx) {
        try {
            // Each tab holds a JScrollPane whose viewport shows the JList, as built for message
            // 10015; any exception, such as an invalid index, is printed and null is returned.
            return (JList) ((JScrollPane) tabPane.getComponentAt(idx)).getViewport().getView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // returns the JList for the given list
    protected JList getList(String name) {
        // Linear search over the tab titles; null when no tab has that name.
        for (int i = 0; i < tabPane.getTabCount(); i++)
            if (tabPane.getTitleAt(i).equals(name))
                return getList(i);
        return null;
    }

    protected JList getAktList() {
        return getList(tabPane.getSelectedIndex());
    }

// ---------------------------------------- Aktionen ---------------------------------------- //

    // Edit-Button
    public void actionBtnEdit() {
        // Edits by deleting the entry and adding it again under the same name with the new remark,
        // then reloads the list.
        String name = edName.getText();
        String bem = edBem.getText();
        String list = getListName();
        String sound = (String) liSounds.getSelectedValue();
        int type = getListType();

        // linking:
        if ("watch".equals(list)) {
            if (sound != null) {
                // On the watch list the selected sound is appended as a tag, e.g. remark "hi" and
                // sound "bell" give "hi(S-bell)".
                String tempBem = bem + "(S-" + sound + ")";
                // When the tagged remark would exceed the limit, the remark is cut so the tag
                // still fits: the 4 is the length of "(S-" plus ")", so with limit 60 and an
                // 8-character sound the remark keeps 48 characters and the result is exactly 60.
                if (tempBem.length() > maxBemLen[type])
                    bem = bem.substring(0, maxBemLen[type] - sound.length() - 4) +
                            "(S-" + sound + ")";
                else
                    bem = tempBem;
            }
        }

        // Input that is still too long is dropped without any message.
        if (name.length() > maxNameLen[type] || bem.length() > maxBemLen[type])
            return;

        // The delete must go out before the add, otherwise the add would meet the old entry of the
        // same name.
        master.sendString("/delete " + list + " " + name);
        master.sendString("/add " + list + " " + name + " " + bem);
        requestList(list);
    }

    // Delete-Button
    public void actionBtnDelete() {
        // Only the name identifies the entry to delete; the remark field is not read.
        String name = edName.getText();
        String list = getListName();
        int type = getListType();

        if (name.length() > maxNameLen[type])
            return;

        master.sendString("/delete " + list + " " + name);
        requestList(list);
    }

    // Insert-Button
    public void actionBtnNew() {
        // Same sound tagging and length check as actionBtnEdit, but only an /add is sent.
        String name = edName.getText();
        String bem = edBem.getText();
        String list = getListName();
        String sound = (String) liSounds.getSelectedValue();
        int type = getListType();

        // linking:
        if ("watch".equals(list)) {
            if (sound != null) {
                String tempBem = bem + "(S-" + sound + ")";
                if (tempBem.length() > maxBemLen[type])
                    bem = bem.substring(0, maxBemLen[type] - sound.length() - 4) +
                            "(S-" + sound + ")";
                else
                    bem = tempBem;
            }
        }

        if (name.length() > maxNameLen[type] || bem.length() > maxBemLen[type])
            return;

        master.sendString("/add " + list + " " + name + " " + bem);
        requestList(list);
    }

    // Save-Button
    public void actionBtnSave() {
        // Sends only the save command; the shown lists are not reloaded.
        master.sendString("/save");
    }

    // Play-Button
    public void actionBtnPlay() {
        // Passes the index in liSounds, which lists the same sorted array given to getSoundPack in
        // getData.
        int sel = liSounds.getSelectedIndex();
        if (sel >= 0) playSound(sel);
    }

    // Enables the buttons from the selected row and the text fields: if the typed name differs
    // from the selected row, all three stay off when that name already exists in the list,
    // otherwise only New turns on once both minimum lengths are met; if the name matches the
    // selected row, New is off, Delete on, and Edit on when the remark differs or, on the watch
    // list, the chosen sound differs from the stored one.
    protected void updateButtons() {
        JList l = getAktList();
        if (l == null)
            return;

        DefaultListModel m = (DefaultListModel) l.getModel();
        String[] data = (String[]) l.getSelectedValue();
        int soundIdx = -1;
        int soundSelIdx = -1;
        // check for sound changed
        if (data != null && data.length > 2) { // is stored soundname in the list?
            // Only rows with a third element (watch rows) get these indices; indexOf gives -1 for
            // a stored sound that is not in liSounds, so picking any sound then counts as a
            // change.
            soundIdx = ((DefaultListModel) liSounds.getModel()).indexOf(data[2]);
            soundSelIdx = liSounds.getSelectedIndex();
        }

        String strEdName = edName.getText();
        String strEdBem = edBem.getText();
        // if the selected item hasn't the name equal to the name shown in the edtBox,
        // check if the name is already in the list. The insert button is set to enabled.
        if (data == null || !data[0].equals(strEdName)) {
            // Each model row is a String[] whose first element is the entry name.
            boolean found = false;
            for (int i = 0; i < m.size(); i++)
                if (((String[]) m.get(i))[0].equals(strEdName)) {
                    found = true;
                    break;
                }
            if (found) {
                btnNew.setEnabled(false);
                btnDelete.setEnabled(false);
                btnEdit.setEnabled(false);
            } else {
                // E.g. on a name list, typing "ab" keeps New disabled because 2 is below the
                // minimum of 3.
                btnNew.setEnabled(strEdName.length() >= minNameLen[getListType()]
                        && strEdBem.length() >= minBemLen[getListType()]);
                btnDelete.setEnabled(false);
                btnEdit.setEnabled(false);
            }
        } else {
            btnNew.setEnabled(false);
            btnDelete.setEnabled(true);
            btnEdit.setEnabled(!strEdBem.equals(data[1])
                    || ("watch".equals(getListName()) && soundSelIdx != soundIdx));
        }
        repaint();
    }

// ---------------------------------------- Serverdaten ---------------------------------------- //

    public void getData(int typ, Data dat) {
        // 10015 defines the lists and tabs, 10016 delivers the rows of the requested list, 10017
        // delivers the sound names; other types are ignored.
        switch (typ) {
            case 10015:
                // The four elements are parallel arrays, all indexed by list position.
                String[] toolTips = (String[]) dat.v.elementAt(0);
                listNamesExternal = (String[]) dat.v.elementAt(1);
                listNamesInternal = (String[]) dat.v.elementAt(2);
                listTypes = (int[]) dat.v.elementAt(3);

                for (int i = 0; i < listNamesExternal.length; i++) {
                    itemIdByList.put(listNamesExternal[i], new Integer(i));
                    JList list = master.fac.newToolList(new DefaultListModel());
                    // The component name is "list_" plus the external name.
                    list.setName("list_".concat(listNamesExternal[i]));
                    list.addListSelectionListener(this);
                    JScrollPane sp = master.fac.newToolScrollPane(list);
                    sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                    tabPane.addTab(listNamesExternal[i], null, sp, toolTips[i]);
                }
                tabPane.setSelectedIndex(0);
                updateButtons();
                // Requests the first list by its external name, since requestList maps it to the
                // internal one.
                if (listNamesInternal.length > 0)
                    requestList(listNamesExternal[0]); // call request-list with external (maybe local) name!
                break;
            case 10016:
                if (askedList.length() == 0)
                    return;

                // Selection events from the refill below must not reach the text fields.
                requestingList = true;
                JList l = getList(askedList);
                DefaultListModel m = (DefaultListModel) l.getModel();
                String[][] names = (String[][]) dat.v.elementAt(0);
                // The old selection and scroll position are kept, so the row with the same name is
                // selected again and the view does not jump after the refill.
                String[] sel = (String[]) l.getSelectedValue();

                Rectangle oldPos = l.getVisibleRect();

                m.clear();
                for (int i = 0; i < names.length; i++) {
                    String name = names[i][0];
                    // extracting sound-name
                    if (askedList.equals("watch")) {
                        String comment = names[i][1];
                        String sound = "";
                        // Splits the tag off the remark, e.g. "hi(S-bell)" gives idx 2 and idx2 9,
                        // so the sound is "bell" and the remark "hi"; without a tag the sound is
                        // "" and the remark stays unchanged.
                        int idx = comment.indexOf("(S-");
                        int idx2 = comment.indexOf(")", idx + 1);
                        if (idx > -1 && idx2 > -1) {
                            sound = comment.substring(idx + 3, idx2);
                            comment = comment.substring(0, idx);
                        }
                        names[i] = new String[]{name, comment, sound};
                    }

                    m.addElement(names[i]);
                    if (sel != null && sel[0].equals(names[i][0]))
                        l.setSelectedIndex(i);
                }

                l.scrollRectToVisible(oldPos);

                // The sound controls are shown only while the watch list is the one just loaded.
                boolean vis = askedList.equals("watch");
                spSounds.setVisible(vis);
                btnPlay.setVisible(vis);
                btnPlay.setEnabled(vis && liSounds.getSelectedIndex() >= 0);
                lblSound.setVisible(vis);
                requestingList = false;
                // Clearing askedList makes a later 10016 without a new request be dropped.
                askedList = "";
                updateButtons();
                break;

            case 10017:
                // In a DownloadClient the server names are merged with the plain files in
                // ./clientPics/sounds, the set dropping duplicates; any exception is printed and
                // leaves the server list as it was.
                String[] sounds = (String[]) dat.v.elementAt(0);
                if (master instanceof DownloadClient) {
                    try {
                        HashSet soundSet = new HashSet<String>();
                        for (int i = 0; i < sounds.length; i++)
                            soundSet.add(sounds[i]);

                        // list entries in the sound directory
                        File f = new File(new StringBuilder(".").append(File.separator).append("clientPics").
                                append(File.separator).append("sounds").toString());
                        String[] files = f.list();
                        for (int i = 0; i < files.length; i++) {
                            File f2 = new File(new StringBuilder(f.getPath()).append(File.separator).append(files[i]).
                                    toString());
                            if (f2.isFile())
                                soundSet.add(files[i]);
                        }

                        // get the new complete sound-list
                        sounds = new String[soundSet.size()];
                        int i = 0;
                        for (Iterator iterator = soundSet.iterator(); iterator.hasNext();)
                            sounds[i++] = (String) iterator.next();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Sorting gives one order for both the sound pack and liSounds, whose index
                // actionBtnPlay passes to playSound.
                Arrays.sort(sounds);
                if (sounds.length > 0)
                    getSoundPack("../clientPics/sounds", sounds);
                DefaultListModel mod = (DefaultListModel) liSounds.getModel();
                mod.clear();
                for (int i = 0; i < sounds.length; i++)
                    mod.addElement(sounds[i]);
                break;
        }
    }

    // Fordert die Liste listName vom Server an.
    public void requestList(String listName) {
        // askedList is set before the lookup; a request is sent only for a name found in
        // listNamesExternal, using the internal name at the same index.
        askedList = listName;
        for (int i = 0; i < listNamesExternal.length; i++) {
            if (!listNamesExternal[i].equals(askedList))
                continue;

            // The request carries the tool name followed by the internal list name.
            Data d = master.makeData(20001);
            d.v.addElement("ListenTool");
            d.v.addElement(listNamesInternal[i]);
            master.sendDataObject(d);
            break;
        }
    }

    // Attribute changes do not alter the text, so the buttons need no update here.
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
        updateButtons();
    }

    public void removeUpdate(DocumentEvent e) {
        updateButtons();
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == null)
            return;
        // Dispatches on the identity of the clicked button; other sources are ignored.
        if (src.equals(btnDelete))
            actionBtnDelete();
        else if (src.equals(btnEdit))
            actionBtnEdit();
        else if (src.equals(btnNew))
            actionBtnNew();
        else if (src.equals(btnPlay))
            actionBtnPlay();
        else if (src.equals(btnSave))
            actionBtnSave();
    }

    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == tabPane) {
            // Each tab switch reloads the shown list from the server before the buttons are
            // rechecked.
            requestList(tabPane.getTitleAt(tabPane.getSelectedIndex()));
            updateButtons();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Events from liSounds only toggle Play and recheck Edit; events from a tab list copy the
        // selected row into the text fields unless a refill is running.
        JList l = (JList) e.getSource();
        if (l == liSounds) {
            btnPlay.setEnabled(liSounds.getSelectedIndex() >= 0);
            updateButtons();
            return;
        }

        if (requestingList)
            return;

        String[] data = (String[]) l.getSelectedValue();
        if (data != null) {
            // Setting the texts fires document events, so updateButtons already runs once for each
            // field before the call below.
            edName.setText(data == null ? "" : data[0]);
            edBem.setText(data == null ? "" : data[1]);

            // search the written sound in the comment and select it
            if (data != null && data.length > 2 && data[2] != null)
                if ("watch".equals(getListName()))
                    liSounds.setSelectedValue(data[2], true);
        }
        updateButtons();
    }

}
