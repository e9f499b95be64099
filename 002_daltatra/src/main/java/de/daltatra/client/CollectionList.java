/*
 * Draws a hand-painted list of string entries, one 16-pixel row each, and keeps a selection index,
 * a right-click highlight and a blink effect over them. Content turns a mouse press into a row by
 * its y position: a left press selects the row and tells the item listeners, and a right press
 * highlights it and asks master.colFrame for the context menu. makeBlink stores a countdown per
 * entry name and starts one daemon thread on demand. That thread flips blinkOn every 400 ms and
 * counts the countdowns down until none are left, then ends.
 */
package de.daltatra.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The list of collected chats (main chat, tells, channels) beside the collected chat, used like a
 * java.awt.List. An entry that carries the CollectionPanel.MARKER has unread lines; after
 * makeBlink it blinks a number of times (setBlink). A left click selects an entry and tells the
 * item listeners, a right click opens the entry's context menu.
 */
public class CollectionList extends JPanel implements Runnable {
    private static final long serialVersionUID = 2841529364757384317L;
    /**
     * Row height in pixels, shared by painting, hit-testing and the preferred height.
     */
    static final int ROW = 16;

    public Vector liste = new Vector();
    public Content content = new Content();
    Client master;
    /**
     * -1 means no selection; add and removeEntry shift it so it stays on the same entry.
     */
    int selected = -1;
    /**
     * Each blink is two toggles, so the default 6 gives 12 ticks of 400 ms, about 4.8 seconds.
     */
    int blinkCount = 6;
    /**
     * Maps a name without the marker to its remaining toggles; makeBlink and run change it only
     * while holding this object's lock.
     */
    Hashtable blinks = new Hashtable();
    boolean blinkOn = false;
    Thread blinkThread;
    Vector itemListeners = new Vector();

    public CollectionList(Client master) {
        this.master = master;
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
    }

    public Dimension getPreferredSize() {
        // At least one row, so an empty list still asks for 16 pixels of height.
        return new Dimension(100, ROW * Math.max(1, liste.size()));
    }

    public class Content extends JComponent {
        private static final long serialVersionUID = -2210335846425216190L;
        public int menuSel = -1;

        Content() {
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Example: y = 37 gives row 2; a press below the last entry does nothing.
                    int row = e.getY() / ROW;
                    if (row >= getItemCount())
                        return;
                    if (SwingUtilities.isRightMouseButton(e)) {
                        menuSel = row;
                        repaint();
                        master.colFrame.openContextMenu(row, getItem(row), e.getX(), e.getY());
                    } else {
                        select(row);
                        // Listeners get a new empty java.awt.List as source and the row number as
                        // an Integer item, not the entry text.
                        ItemEvent ie = new ItemEvent(new java.awt.List(), ItemEvent.ITEM_STATE_CHANGED,
                                new Integer(row), ItemEvent.SELECTED);
                        for (int i = 0; i < itemListeners.size(); i++)
                            ((ItemListener) itemListeners.elementAt(i)).itemStateChanged(ie);
                    }
                }
            });
        }

        public void refresh() {
            repaint();
        }

        protected void paintComponent(Graphics g) {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int i = 0; i < liste.size(); i++) {
                String s = (String) liste.elementAt(i);
                // The selection colour wins over the menu highlight.
                Color back = i == selected ? new Color(0x2382aa) : (i == menuSel ? Color.lightGray : null);
                // An entry turns orange only in the on phase and only while it still carries the
                // marker.
                if (blinkOn && blinks.containsKey(unmarked(s)) && isMarked(s))
                    back = Color.orange;
                if (back != null) {
                    g.setColor(back);
                    g.fillRect(0, i * ROW, getWidth(), ROW);
                }
                g.setColor(i == selected ? Color.white : Color.black);
                // The baseline sits 4 pixels above the bottom of the row.
                g.drawString(s, 3, i * ROW + ROW - 4);
            }
        }
    }

    static boolean isMarked(String s) {
        // With a null MARKER no entry counts as marked.
        return CollectionPanel.MARKER != null && s.startsWith(CollectionPanel.MARKER);
    }

    static String unmarked(String s) {
        return isMarked(s) ? s.substring(CollectionPanel.MARKER.length()) : s;
    }

    void changed() {
        revalidate();
        content.repaint();
    }

    public void addItemListener(ItemListener l) {
        itemListeners.addElement(l);
    }

    /** Inserts at index; an index outside the list appends. */
    public void add(String item, int index) {
        if (index < 0 || index > liste.size())
            index = liste.size();
        liste.insertElementAt(item, index);
        // Inserting at or before the selected entry pushes it down one place.
        if (selected >= index)
            selected++;
        changed();
    }

    public String getItem(int index) {
        return index >= 0 && index < liste.size() ? (String) liste.elementAt(index) : null;
    }

    public int getItemCount() {
        return liste.size();
    }

    public String[] getItems() {
        String[] s = new String[liste.size()];
        liste.copyInto(s);
        return s;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public String getSelectedItem() {
        return getItem(selected);
    }

    public void replaceItem(String item, int index) {
        if (index >= 0 && index < liste.size()) {
            liste.setElementAt(item, index);
            changed();
        }
    }

    public void select(int index) {
        if (index >= 0 && index < liste.size())
            selected = index;
        changed();
    }

    /** Removes the entry and gives its index, -1 if there is none. */
    public int removeEntry(String item) {
        int i = liste.indexOf(item);
        if (i >= 0) {
            liste.removeElementAt(i);
            // Removing an entry above the selection moves the selection up one. Removing the
            // selected last entry moves it to the new last entry, or to -1 when the list becomes
            // empty.
            if (selected > i || selected >= liste.size())
                selected--;
            changed();
        }
        return i;
    }

    public void setBlink(int count) {
        blinkCount = count;
    }

    public synchronized void makeBlink(String name) {
        // Calling this again for a name that is still blinking restarts its countdown.
        blinks.put(unmarked(name), new Integer(blinkCount * 2));
        // Only one blink thread runs at a time. run clears this field under the same lock, so a
        // later call starts a fresh thread.
        if (blinkThread == null) {
            blinkThread = new Thread(this);
            blinkThread.setName("CollectionList blink");
            blinkThread.setDaemon(true);
            blinkThread.start();
        }
    }

    public void run() {
        while (true) {
            synchronized (this) {
                blinkOn = !blinkOn;
                Object[] keys = blinks.keySet().toArray();
                for (int i = 0; i < keys.length; i++) {
                    // Each tick takes one toggle from every countdown.
                    int left = ((Integer) blinks.get(keys[i])).intValue() - 1;
                    if (left <= 0)
                        blinks.remove(keys[i]);
                    else
                        blinks.put(keys[i], new Integer(left));
                }
                // The thread ends with blinkOn false, so no entry stays orange.
                if (blinks.isEmpty()) {
                    blinkOn = false;
                    blinkThread = null;
                    content.repaint();
                    return;
                }
            }
            // Repaints outside the lock, so painting does not hold up makeBlink.
            content.repaint();
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
