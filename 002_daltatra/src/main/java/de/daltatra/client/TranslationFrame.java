/*
 * Shows a Swing window for editing the translations of one text package at a time, and exchanges
 * numbered Data messages with a Client. The constructor builds the panels from a Vect, and
 * addNorth immediately requests the first package. Replies arrive through getData: type 10100
 * loads a language-by-row table and type 10101 lists the packages that hold search hits. While a
 * request is outstanding, busy makes every listener ignore input; update clears it again. Each
 * user action first copies the edit field back into the table through saveState, and sendPackage
 * transmits the table only when that marked it changed.
 */
package de.daltatra.client;

import de.Data;
import de.Vect;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

class TranslationFrame extends JFrame {

    private static final long serialVersionUID = 2650576566341363696L;
    Client master;
    /**
     * busy starts true, so events raised while the panels are filled are ignored until the first
     * package arrives and update runs; changed is set by saveEditText or saveAlternatives and
     * cleared on load or send.
     */
    boolean busy = true, changed = false;
    /**
     * nr is the shown row; helplang and translang are column indexes into each row, -1 when the
     * name is not in langnames; packnr indexes pack during a search.
     */
    int nr, helplang, translang, packnr;
    /**
     * Each translations cell is a one-letter marker followed by the text: "U" for empty, "O" in
     * the bsw column and "T" elsewhere, as written by saveEditText; column 0 is the sort key shown
     * in bswTF.
     */
    String packname, transname, searchtext, langnames[], translations[][], pack[];
    /**
     * searchdisplay is true while a search waits for another package to load; searchinitstate true
     * means the next search press starts a fresh server search instead of stepping to the next
     * hit.
     */
    boolean searchdisplay = false, searchinitstate = true;
    ActionListener actionListener = new MyActionListener();
    ItemListener itemListener = new MyItemListener();
    KeyListener keyListener = new MyKeyListener(this);
    WindowListener windowListener = new MyWindowListener(this);
    JTextField bswTF, helpTF, editTF;
    JComboBox packageC;
    JLabel altL;
    JTextField altTF, searchTF;
    JButton searchB;
    JLabel statusL;
    JButton addMissingB, deleteB, findNewB, saveAndExitB;
    JLabel bswL;
    JComboBox helpC;
    JLabel editL;
    JButton upB;
    JTextField nrTF;
    JButton downB;

    public TranslationFrame(Client master, Vect dat) {
        this.master = master;
        setIconImage(master.baseImage[1]);
        setTitle("Translation");

        getContentPane().setLayout(new BorderLayout());

        addWindowListener(windowListener);

        bswTF = master.fac.newTextField();
        helpTF = master.fac.newTextField();
        editTF = master.fac.newTextField();

        searchTF = master.fac.newTextField();

        nrTF = master.fac.newTextField();

        bswTF.setColumns(60);
        helpTF.setColumns(60);
        editTF.setColumns(60);

        searchTF.setColumns(20);

        nrTF.setColumns(5);
        nrTF.setText("0");

        searchB = master.fac.newButton("Search");

        addMissingB = master.fac.newButton("ADD MISSING");
        deleteB = master.fac.newButton("DELETE");
        findNewB = master.fac.newButton("FIND NEW");
        saveAndExitB = master.fac.newButton("SAVE & EXIT");

        upB = master.fac.newButton("/\\");
        downB = master.fac.newButton("\\/");

        altL = master.fac.newLabel("Alternatives:");
        statusL = master.fac.newLabel("Startup");
        bswL = master.fac.newLabel("bsw");

        altL.setHorizontalAlignment(SwingConstants.RIGHT);

        packageC = master.fac.newComboBox();
        helpC = master.fac.newComboBox();

        // dat element 0 holds the help languages, 1 the package names, 2 the translation language
        // name, 3 the alternatives text and 4 the admin flag.
        addCenter();
        addNorth((String[]) dat.elementAt(1), (String) dat.elementAt(3));
        addSouth((Boolean) dat.elementAt(4));
        addWest((Vector) dat.elementAt(0), (String) dat.elementAt(2));
        addEast();

        setSize(600, 300);
        pack();

        setLocationRelativeTo(null);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Stacks the bsw text, the help-language text and the editable translation; the arrow-key
     * listener on all three moves rows, and Enter in editTF reaches MyActionListener, which saves
     * and moves down.
     */
    public void addCenter() {
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(3, 1));

        bswTF.setEditable(false);
        bswTF.addKeyListener(keyListener);
        p.add(bswTF);

        helpTF.setEditable(false);
        helpTF.addKeyListener(keyListener);
        p.add(helpTF);

        editTF.setEditable(true);
        editTF.addActionListener(actionListener);
        editTF.addKeyListener(keyListener);
        p.add(editTF);

        getContentPane().add(p, BorderLayout.CENTER);
    }

    /**
     * Fills the package chooser, takes its first entry as packname, and sends the first package
     * request, which leaves busy true until the reply is shown.
     */
    public void addNorth(String[] packs, String alt) {
        JPanel p = new JPanel();

        DefaultComboBoxModel m = new DefaultComboBoxModel<>();
        // Fuer den User wird Admin - Paket ausgeblendet
        for (int i = 0; i < packs.length; i++) {
            if (!packs[i].equals("Admin")) {
                m.addElement(packs[i]);
            }
        }
        packageC.setModel(m);
        packageC.addItemListener(itemListener);
        p.add(packageC);

        packname = (String) packageC.getSelectedItem();

        p.add(altL);

        altTF = master.fac.newTextField();
        altTF.setText(alt);
        altTF.setColumns(10);
        altTF.addActionListener(actionListener);
        p.add(altTF);

        searchTF.addActionListener(actionListener);
        p.add(searchTF);

        searchB.addActionListener(actionListener);
        p.add(searchB);

        getContentPane().add(p, BorderLayout.NORTH);
        sendPackageRequest(packname);
    }

    /**
     * Delete and add-missing get a listener and a place in the panel only for admins, so non-admin
     * users never reach delete or addMissing.
     */
    public void addSouth(boolean admin) {
        JPanel p = new JPanel();

        p.add(statusL);
        if (admin) {
            deleteB.addActionListener(actionListener);
            p.add(deleteB);
            addMissingB.addActionListener(actionListener);
            p.add(addMissingB);
        }

        findNewB.addActionListener(actionListener);
        p.add(findNewB);

        saveAndExitB.addActionListener(actionListener);
        p.add(saveAndExitB);

        getContentPane().add(p, BorderLayout.SOUTH);
    }

    /**
     * helpC offers the reference languages; its selection is looked up again by update on every
     * refresh.
     */
    public void addWest(Vector items, String tname) {
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(3, 1));

        p.add(bswL);

        DefaultComboBoxModel m = new DefaultComboBoxModel<>();
        for (int i = 0; i < items.size(); i++) {
            m.addElement(items.elementAt(i));
        }
        helpC.setModel(m);
        helpC.addItemListener(itemListener);
        p.add(helpC);

        transname = tname;
        editL = master.fac.newLabel(transname);
        p.add(editL);

        getContentPane().add(p, BorderLayout.WEST);
    }

    public void addEast() {
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(3, 1));

        JPanel pp = new JPanel();
        upB.addActionListener(actionListener);
        pp.add(upB);
        p.add(pp);

        // Enter in the number field jumps to the typed row through gotoNr.
        nrTF.addActionListener(actionListener);
        nrTF.addKeyListener(keyListener);
        p.add(nrTF);

        pp = new JPanel();
        downB.addActionListener(actionListener);
        pp.add(downB);
        p.add(pp);

        getContentPane().add(p, BorderLayout.EAST);
    }

    /**
     * v is read in order through c. Type 10100 replaces the table, sorts it, shows row 0 and,
     * while a search is moving between packages, resumes it from the top. Type 10101 holds the
     * names of the packages with hits and starts stepping through them.
     */
    public void getData(int type, Vect v) {
        statusL.setText("");
        int c = 0;

        switch (type) {
            case 10100:
                langnames = (String[]) v.elementAt(c++);
                translations = (String[][]) v.elementAt(c++);
                sort();
                nr = 0;
                changed = false;
                update();
                if (searchdisplay) {
                    // Search wurde in einem anderen Paket ausgeloest
                    showFirstInPack();
                }
                break;
            case 10101:
                pack = (String[]) v.elementAt(c++);
                showFirst();
                break;
            default:
                break;
        }
    }

    /**
     * Sets busy so that input waits for the reply, and pauses 10 ms before sending; any exception
     * from the sleep is ignored.
     */
    public void sendPackageRequest(String pack) {
        busy = true;
        statusL.setText("Loading Package");
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        Data dat = master.makeData(10100);
        dat.v.addElement(pack);
        master.sendDataObject(dat);
    }

    /**
     * Nothing is sent before a table is loaded or when nothing changed. The payload order is
     * language, package, alternatives, language names and table, and changed is cleared once it is
     * handed to master.
     */
    public void sendPackage() {
        if (translations == null) {
            return;
        }

        if (!changed) {
            return;
        }

        statusL.setText("Saving Package");
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        Data dat = master.makeData(10101);
        dat.v.addElement(transname);
        dat.v.addElement(packname);
        dat.v.addElement(altTF.getText());
        dat.v.addElement(langnames);
        dat.v.addElement(translations);
        master.sendDataObject(dat);
        changed = false;
    }

    /**
     * Keeps busy true; the 10101 reply ends in update through showFirst, which clears it.
     */
    public void sendSearch(String suchtext, String text1, String text2) {
        busy = true;
        statusL.setText("Searching");
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        Data dat = master.makeData(10102);
        dat.v.addElement(suchtext);
        dat.v.addElement(text1);
        dat.v.addElement(text2);
        master.sendDataObject(dat);
    }

    /**
     * The row is identified by its bsw text without the marker letter.
     */
    public void sendDelete(String pack, String text) {
        Data dat = master.makeData(10103);
        dat.v.addElement(pack);
        dat.v.addElement(text);
        master.sendDataObject(dat);
    }

    public void sendAddMissing() {
        Data dat = master.makeData(10104);
        master.sendDataObject(dat);
    }

    /**
     * Reports an edited bsw text, giving old and new values without their marker letters.
     */
    public void sendUpdateBSW(String pack, String oldtext, String newtext) {
        Data dat = master.makeData(10105);
        dat.v.addElement(pack);
        dat.v.addElement(oldtext);
        dat.v.addElement(newtext);
        master.sendDataObject(dat);
    }

    /**
     * Expects a loaded table. It recomputes both column indexes, strips each marker with
     * substring(1), leaves a field empty when its column is unknown or the table is empty, and
     * clears busy as the last step.
     */
    public void update() {
        boolean nix = translations.length == 0;
        helplang = findlang((String) helpC.getSelectedItem());
        translang = findlang(transname);
        bswTF.setText(nix ? "" : translations[nr][0].substring(1));
        helpTF.setText((nix || helplang == -1) ? "" : translations[nr][helplang].substring(1));
        editTF.setText((nix || translang == -1) ? "" : translations[nr][translang].substring(1));
        nrTF.setText("" + nr);
        checkFindNew();
        busy = false;
    }

    public void saveState() {
        if (translations == null) {
            return;
        }
        saveEditText();
        saveAlternatives();
    }

    /**
     * Encodes the edit field back into a cell, for example "Hello" becomes "OHello" in the bsw
     * column, "THello" elsewhere, and an empty field becomes "U". It relies on translang being a
     * valid column. Only a different value is stored and marks changed, and a bsw change is also
     * reported at once through sendUpdateBSW.
     */
    public void saveEditText() {
        String newstring;
        String t = editTF.getText();
        if (t.length() == 0) {
            newstring = "U";
        } else if (langnames[translang].equals("bsw")) {
            newstring = "O" + editTF.getText();
        } else {
            newstring = "T" + editTF.getText();
        }
        if (translations.length > 0 && !newstring.equals(translations[nr][translang])) {
            if (langnames[translang].equals("bsw")) {
                sendUpdateBSW(packname, translations[nr][translang].substring(1), newstring.substring(1));
            }
            translations[nr][translang] = newstring;
            changed = true;
        }
    }

    /**
     * Normalises the colon list of alternative languages. With langnames {bsw,de,en,fr}, translang
     * 1 and text "en:xx:de:en:fr", it keeps en, drops the unknown xx, drops de as the translation
     * language, drops the repeated en and keeps fr, giving "en:fr".
     */
    public void saveAlternatives() {
        StringBuffer b = new StringBuffer();
        StringTokenizer st = new StringTokenizer(altTF.getText(), ":");
        boolean[] exists = new boolean[langnames.length];
        // bsw immer gesetzt
        exists[0] = true;
        // translang *unbedingt* hier hinein
        exists[translang] = true;
        String nt;
        int langnr;
        while (st.hasMoreTokens()) {
            nt = st.nextToken();
            langnr = findlang(nt);
            // unbekannte Sprachen werden verworfen
            if (langnr != -1 && !exists[langnr]) {
                exists[langnr] = true;
                b.append(':').append(nt);
            }
        }
        String newstring = b.toString();
        // Removes the leading ':' left by the first appended token.
        if (newstring.length() > 0) {
            newstring = newstring.substring(1);
        }

        if (!altTF.getText().equals(newstring)) {
            altTF.setText(newstring);
            changed = true;
        }
    }

    /**
     * Exact, case-sensitive match; -1 also when no table has been loaded.
     */
    public int findlang(String s) {
        if (langnames == null) {
            return -1;
        }
        for (int i = 0; i < langnames.length; i++) {
            if (langnames[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selection sort, ascending by the full column-0 string, so the marker letter takes part in
     * the comparison.
     */
    public void sort() {
        for (int i = 0; i < translations.length - 1; i++) {
            int minpos = i;
            for (int j = i + 1; j < translations.length; j++) {
                if (translations[j][0].compareTo(translations[minpos][0]) < 0) {
                    minpos = j;
                }
            }
            String[] h = translations[i];
            translations[i] = translations[minpos];
            translations[minpos] = h;
        }
    }

    /**
     * Enables Find New only while some row's translation cell is exactly "U"; the state is set
     * only when it differs.
     */
    public void checkFindNew() {
        boolean exists = false;
        if (translations != null) {
            for (int i = 0; i < translations.length; i++) {
                if (translations[i][translang].equals("U")) {
                    exists = true;
                    break;
                }
            }
        }
        if (findNewB.isEnabled() != exists) {
            findNewB.setEnabled(exists);
        }
    }

    /**
     * Looks after nr to the end, then wraps to 0 up to nr-1, so the current row is never picked.
     * With no hit, nr stays and the button is disabled.
     */
    public void findNextMissing() {
        if (translations == null) {
            return;
        }
        for (int i = nr + 1; i < translations.length; i++) {
            if (translations[i][translang].equals("U")) {
                nr = i;
                return;
            }
        }
        for (int i = 0; i < nr; i++) {
            if (translations[i][translang].equals("U")) {
                nr = i;
                return;
            }
        }
        findNewB.setEnabled(false);
    }

    /**
     * An empty field is ignored, and so is a press while the next package is still loading. Text
     * that differs from the stored lowercase searchtext, ignoring case, restarts the search; the
     * same text steps to the next hit.
     */
    public void search() {
        if (searchTF.getText().length() == 0) {
            return;
        }
        if (searchdisplay) {
            // Naechster Paket noch nicht geladen
            return;
        }
        if (!searchinitstate && !searchTF.getText().equalsIgnoreCase(searchtext)) {
            searchinitstate = true;
        }
        if (searchinitstate) {
            initSearch();
        } else {
            showNext();
        }
    }

    /**
     * The server answers with the package list handled by getData type 10101.
     */
    public void initSearch() {
        searchinitstate = false;
        searchtext = searchTF.getText().toLowerCase();
        sendSearch(searchtext, (String) helpC.getSelectedItem(), transname);
    }

    /**
     * Ends a search and redraws the current row without a highlight; update also clears busy left
     * from sendSearch.
     */
    public void finishSearch() {
        editTF.select(0, 0);
        searchTF.setText("");
        searchtext = null;
        searchinitstate = true;
        update();
    }

    /**
     * packnr starts at -1 because loadNextPack increments before indexing, so the first package
     * used is pack[0].
     */
    public void showFirst() {
        if (pack.length == 0) {
            finishSearch();
        } else {
            packnr = -1;
            loadNextPack();
        }
    }

    /**
     * Tries the current package first, then the next listed package, and ends the search after the
     * last one.
     */
    public void showNext() {
        if (showNextInPack()) {
            return;
        }
        if (packnr < pack.length - 1) {
            loadNextPack();
        } else {
            finishSearch();
        }
    }

    /**
     * nr = -1 makes showNextInPack start scanning at row 0.
     */
    public void showFirstInPack() {
        nr = -1;
        if (!showNextInPack()) {
            // es wurde nix gefunden
            nr = 0;
            update();
        }
    }

    /**
     * Scans rows after nr in the bsw, help and translation columns for the lowercase searchtext.
     * On a hit it shows that row and highlights each match. For example, cell "THallo Welt" with
     * "welt" gives pos 7, and the field, which lacks the marker, selects 6 to 10.
     */
    public boolean showNextInPack() {
        searchdisplay = false;
        if (translations == null) {
            return false;
        }
        int pos1, pos2, pos3;
        for (int i = nr + 1; i < translations.length; i++) {
            pos1 = translations[i][0].toLowerCase().indexOf(searchtext, 1);
            pos2 = translations[i][helplang].toLowerCase().indexOf(searchtext, 1);
            pos3 = translations[i][translang].toLowerCase().indexOf(searchtext, 1);
            // Each stored string starts with a one-letter state marker, so the search starts at index 1.
            if (pos1 >= 1 || pos2 >= 1 || pos3 >= 1) {
                nr = i;
                // update replaces the field texts, which would drop any selection made before it.
                update();
                // MUSS *NACHHER* kommen!
                if (pos1 >= 1) {
                    bswTF.select(pos1 - 1, pos1 + searchtext.length() - 1);
                }
                if (pos2 >= 1) {
                    helpTF.select(pos2 - 1, pos2 + searchtext.length() - 1);
                }
                if (pos3 >= 1) {
                    editTF.select(pos3 - 1, pos3 + searchtext.length() - 1);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * For the package already loaded, the search continues in place. Otherwise choosePackage saves
     * and requests the package, and its busy flag makes the item event from setSelectedItem be
     * ignored by MyItemListener.
     */
    public void loadNextPack() {
        packnr++;
        if (pack[packnr].equals(packname)) {
            showFirstInPack();
        } else {
            // Suche wird nach dem Laden des Pakets fortgesetzt
            searchdisplay = true;
            choosePackage(pack[packnr]);
            packageC.setSelectedItem(pack[packnr]);
        }
    }

    public void up() {
        if (nr > 0) {
            nr--;
            update();
        }
    }

    public void down() {
        if (translations == null) {
            return;
        }
        if (nr < translations.length - 1) {
            nr++;
            update();
        }
    }

    /**
     * A number outside the table is ignored; text that is not a number puts the current nr back
     * into the field.
     */
    public void gotoNr(String cmd) {
        try {
            int h = Integer.parseInt(cmd);
            if (translations != null && h >= 0 && h < translations.length) {
                nr = h;
                update();
            }
        } catch (Exception ex) {
            nrTF.setText("" + nr);
        }
    }

    /**
     * Sends pending edits, clears master's tf reference and closes the window.
     */
    public void saveAndExit() {
        savePackage();
        master.tf = null;
        dispose();
    }

    /**
     * The bsw column itself is never sent as a package; bsw edits go out row by row through
     * sendUpdateBSW.
     */
    public void savePackage() {
        if (!transname.equals("bsw")) {
            sendPackage();
        }
    }

    /**
     * Tells the server, then copies every row except nr. With 4 rows and nr 1, h receives rows 0,
     * 2 and 3. If the last row was removed, nr steps back one. changed is left as it was.
     */
    public void delete() {
        if (translations == null || translations.length == 0) {
            return;
        }
        sendDelete(packname, translations[nr][0].substring(1));
        String[][] h = new String[translations.length - 1][];
        int ofs = 0;
        for (int i = 0; i < translations.length - 1; i++) {
            if (i == nr) {
                ofs++;
            }
            h[i] = translations[i + ofs];
        }
        translations = h;
        if (nr == translations.length && nr > 0) {
            nr--;
        }
        update();
    }

    /**
     * Unlike saveAndExit, this closes the window without sending the package.
     */
    public void addMissing() {
        sendAddMissing();
        master.tf = null;
        dispose();
    }

    /**
     * Saves the current package under its old packname before requesting the new one; packname
     * changes only after the request is sent.
     */
    public void choosePackage(String p) {
        if (p.equals(packname)) {
            return;
        }
        savePackage();
        sendPackageRequest(p);
        packname = p;
    }

    /**
     * The reply replaces the table and clears changed, so unsent edits are dropped.
     */
    public void refresh() {
        sendPackageRequest((String) packageC.getSelectedItem());
    }

    /**
     * Every action runs saveState first, so the shown text is stored before the row or package
     * changes. Enter in editTF moves down, like the down button.
     */
    class MyActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (busy) {
                return;
            }

            saveState();

            Object source = e.getSource();
            String cmd = e.getActionCommand();
            if (source == upB) {
                up();
            } else if (source == downB || source == editTF) {
                down();
            } else if (source == nrTF) {
                gotoNr(cmd);
            } else if (source == findNewB) {
                findNextMissing();
                update();
            } else if (source == saveAndExitB) {
                saveAndExit();
            } else if (source == altTF) {
                update();
            } else if (source == searchTF || source == searchB) {
                search();
                // Returning early keeps searchinitstate false, so the next press continues the
                // same search; every other action resets it below.
                return;
            } else if (source == deleteB) {
                delete();
            } else if (source == addMissingB) {
                addMissing();
            }

            searchinitstate = true;
        }
    }

    /**
     * A package change saves and switches through choosePackage; a help-language change only
     * redraws, because update looks up helplang again.
     */
    class MyItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            if (busy) {
                return;
            }
            searchinitstate = true;
            saveState();
            ItemSelectable is = e.getItemSelectable();
            if (is.equals(packageC)) {
                choosePackage((String) e.getItem());
            } else if (is.equals(helpC)) {
                update();
            }
        }
    }

    /**
     * Any key press while not busy restarts the next search; the up and down arrows save the row
     * and move, and other keys change no state here.
     */
    static class MyKeyListener extends KeyAdapter {

        final TranslationFrame frame;

        MyKeyListener(TranslationFrame frame) {
            this.frame = frame;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (frame.busy) {
                return;
            }
            frame.searchinitstate = true;
            int code = e.getKeyCode();
            if (code == KeyEvent.VK_UP) {
                frame.saveState();
                frame.up();
            } else if (code == KeyEvent.VK_DOWN) {
                frame.saveState();
                frame.down();
            }
        }
    }

    /**
     * Closing saves and exits, minimizing saves the package, and restoring reloads the selected
     * package from the server.
     */
    static class MyWindowListener extends WindowAdapter {

        final TranslationFrame frame;

        MyWindowListener(TranslationFrame frame) {
            this.frame = frame;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            frame.searchinitstate = true;
            frame.saveState();
            frame.saveAndExit();
        }

        @Override
        public void windowIconified(WindowEvent e) {
            frame.searchinitstate = true;
            frame.saveState();
            frame.savePackage();
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
            frame.searchinitstate = true;
            frame.refresh();
        }
    }
}
