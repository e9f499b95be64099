package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;
import de.IntVector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Scrollable multi-column list. Every add method stores a row as String[], wrapping single
 * strings. Selection -1 means nothing selected.
 */
public class List extends ScrollItem {

    protected Vector<Object> list = new Vector<Object>();

    /**
     * An entry >= 0 fixes that column's width; a missing or negative entry sizes the column to its
     * widest cell.
     */
    protected int[] colWidths = new int[] {};

    /**
     * Column widths actually used, rebuilt from scratch by computeSize.
     */
    protected IntVector widths = new IntVector(3);

    protected int selection = -1;

    protected Image imgSelection;

    protected Dimension dimSelection = new Dimension(0, 0);

    protected boolean doScrollToSelection = false;

    protected int deltaY = 1;

    public List(BaseItemTool parent, String name, int x, int y, int width,
            int height) {
        super(parent, name, x, y, width, height);
        computeSize();
    }

    /**
     * @return Returns the colWidths.
     */
    public int[] getColWidths() {
        return colWidths;
    }

    /** set column widths */
    public void setColWidths(int[] colWidths) {
        this.colWidths = colWidths;
        computeSize();
    }

    /** add a one-col-entry at end of list */
    public void add(String str) {
        add(str, list.size());
    }

    /** add a multi-col-entry at end of list */
    public void add(String[] row) {
        add(row, list.size());
    }

    /** add a one-col-entry at given position of list */
    public void add(String str, int pos) {
        // Out-of-range positions append instead of throwing.
        if (pos > list.size() || pos < 0)
            pos = list.size();
        list.insertElementAt(new String[] { str }, pos);
        computeSize();
    }

    /** add a multi-col-entry at the position of list */
    public void add(String[] row, int pos) {
        if (pos > list.size() || pos < 0)
            pos = list.size();
        list.insertElementAt(row, pos);
        computeSize();
    }

    /** remove all entries from list */
    public void removeAll() {
        list.removeAllElements();
        // Listeners are notified only if something was selected.
        if (selection > -1) {
            selection = -1;
            fireActions(-1, -1);
        }
        selection = -1;
        computeSize();
    }

    /** remove all entries whose first column equals object o. */
    public void remove(Object o) {
        if (o instanceof String) {
            // Iterates backwards so removing an entry shifts only rows that were already checked.
            for (int i = list.size() - 1; i >= 0; i--) {
                String[] elem = (String[]) list.elementAt(i);
                if (elem.length > 0 && elem[0].equals(o))
                    remove(i);
            }
            return;
        }
        if (o instanceof String[]) {
            for (int i = list.size() - 1; i >= 0; i--) {
                String[] elem = (String[]) list.elementAt(i);
                String[] del = (String[]) o;
                if (elem.length > 0 && del.length > 0
                        && elem[0].equals(del[0]))
                    remove(i);
            }
            return;
        }
    }

    /** remove entry at pos. pos */
    public void remove(int index) {
        // An invalid index throws from removeElementAt. A later selection shifts down to stay on
        // the same row, e.g. selection 5 becomes 4 when row 2 is removed. That shift also fires
        // actions.
        int oldSelection = selection;
        list.removeElementAt(index);
        if (selection == index)
            selection = -1;
        else if (selection > index)
            selection--;
        computeSize();
        if (oldSelection != selection)
            fireActions(-1, -1);
    }

    /** add all entries to the end of the list */
    public void addAll(String[] str) {
        for (int i = 0; i < str.length; i++) {
            list.addElement(new String[] { str[i] });
        }
        computeSize();
    }

    /** add all entries to the end of the list */
    public void addAll(String[][] str) {
        for (int i = 0; i < str.length; i++) {
            list.addElement(str[i]);
        }
        computeSize();
    }

    /** get first column entry of the given row */
    public String get(int row) {
        return get(row, 0);
    }

    /** get row at position index in coloumn col. */
    public String get(int row, int col) {
        // An out-of-range row or column returns null.
        if (row > list.size() - 1 || row < 0)
            return null;
        String[] elem = (String[]) list.elementAt(row);
        if (col > elem.length - 1 || col < 0)
            return null;
        return elem[col];
    }

    /** return the selected index of the list */
    public int getSelectedIndex() {
        return selection;
    }

    /** set the selected index of the list */
    public void setSelectedIndex(int index) {
        int oldSelection = selection;
        // Accepts -1 (clear) up to size-1; other values are silently ignored.
        if (index > -2 && index < list.size())
            selection = index;
        if (selection != oldSelection)
            fireActions(-1, -1);
    }

    /** return the string of the 1st column of the selection */
    public String getSelection() {
        return getSelection(0);
    }

    /** return the string of the colno-th column of the selection */
    public String getSelection(int col) {
        if (selection > -1 && selection < list.size()) {
            Object o = list.elementAt(selection);
            if (o instanceof String)
                return (String) o;
            if (o instanceof String[]) {
                String[] cols = (String[]) o;
                if (col < cols.length)
                    return cols[col];
                else
                    return null;
            }
        }
        return null;
    }

    /** return length of list */
    public int size() {
        return list.size();
    }

    /** look if string is in first coloumn of list */
    public boolean contains(String str) {
        return contains(str, 0);
    }

    /** look if string is in col_No.th coloumn of list */
    public boolean contains(String str, int col) {
        if (indexOf(str, col) >= 0)
            return true;
        return false;
    }

    /** return the index of str in the 1st coloumn of the list (-1 not found) */
    public int indexOf(String str) {
        return indexOf(str, 0);
    }

    /** return the index of str in the colno-th coloumn of the list */
    public int indexOf(String str, int col) {
        for (int i = 0; i < list.size(); i++) {
            Object o = list.elementAt(i);
            if ((o instanceof String) && col == 0) {
                if (((String) o).equals(str))
                    return i;
            } else if (o instanceof String[]) {
                String[] cols = (String[]) o;
                if (col < cols.length)
                    if (cols[col].equals(str))
                        return i;
            }
        }
        return -1;
    } // indexOf(String str,int col)

    /**
     * Needs the content pane's Graphics for font metrics. Sets column widths and the virtual size
     * used for scrolling.
     */
    protected void computeSize() {
        final Graphics fmGraphics = parent.master.getContentPane().getGraphics();
        final FontMetrics fm = fmGraphics.getFontMetrics(font);
        fmGraphics.dispose();
        int space = 0;
        widths.removeAllElements();
        // Column 0 always exists, so an empty list still has one column of width 0.
        widths.addElement(0);
        for (int j = 0; j < list.size(); j++) {
            Object o = list.elementAt(j);
            if (o instanceof String) {
                int width = fm.stringWidth((String) o);
                int aktWidth = widths.elementAt(0);
                int fixedWidth = colWidths.length > 0 ? colWidths[0] : -1;

                if (width > aktWidth) { // wider than other columns
                    if (fixedWidth >= 0) // but fixed width set
                        widths.setElementAt(fixedWidth, 0);
                    else
                        // no fixed width set
                        widths.setElementAt(width, 0);
                }
            } else if (o instanceof String[]) {
                String[] cols = (String[]) o;
                for (int i = 0; i < cols.length; i++) {
                    int width = fm.stringWidth(cols[i]);
                    int fixedWidth = colWidths.length > i ? colWidths[i] : -1;
                    // Columns are added in order, so a column is appended when the first row
                    // reaching that index is measured.
                    if (widths.length() == i) { // this is a new column
                        if (fixedWidth > -1)
                            // fixed width set
                            widths.addElement(fixedWidth);
                        else
                            widths.addElement(width);
                    } else { // width of the column is known
                        int aktWidth = widths.elementAt(i);
                        // A fixed width always wins, even over a wider cell.
                        if (fixedWidth < 0) {
                            if (width > aktWidth)
                                widths.setElementAt(width, i);
                        } else
                            // fixed width set
                            widths.setElementAt(fixedWidth, i);
                    }
                }
            }
        }
        for (int i = 0; i < widths.length(); i++)
            space += widths.elementAt(i);

        // Each gap between columns takes padding on both sides plus a 1px line. Example: widths 50
        // and 30 with padding 2 give 80 + 5 = 85.
        space += (widths.length() - 1) * (2 * getPadding() + 1);

        // Row height excludes leading, which matches deltaY in paintScroll and the row math in
        // notifyMouseDown.
        setVirtualSize(space, list.size() * (fm.getHeight() - fm.getLeading()));
    }

    @Override
	public void paintScroll(Graphics g, int x, int y) {
        Object o;
        int aktX, aktY, vY, i, internWidth, colNo;
        FontMetrics fm;
        String cell;

        g.setFont(font);
        fm = g.getFontMetrics(g.getFont());
        // deltaY is refreshed here; wheel scrolling and doScrollToSelection use the last painted
        // value.
        deltaY = fm.getHeight() - fm.getLeading();

        // Scrolling is deferred to paint so it uses the current row height.
        if (doScrollToSelection)
            doScrollToSelection();

        // draw selection image
        if (selection > -1 && backgroundColor != null) {
            internWidth = Math.max(getVirtualSize().width, rect.width - 1);
            // The selection box image is cached and rebuilt only when its size changes.
            if (imgSelection == null || dimSelection.height != deltaY
                    || dimSelection.width != internWidth) {
                // get new 3dBox image
                imgSelection = get3dBox(internWidth, deltaY, backgroundColor,
                        false);
                dimSelection.height = deltaY;
                dimSelection.width = internWidth;
            }
            if (enabled)
                g.drawImage(imgSelection, x, y + selection * deltaY, null);
            else {
                g.setColor(Color.darkGray);
                g.fillRect(x, y + selection * deltaY, internWidth, deltaY);
            }
        } // if selection > -1

        // draw text
        aktX = 0;
        vY = getVirtualPosition().y;
        for (colNo = 0; colNo < widths.length(); colNo++) {
            // for each column
            aktY = fm.getAscent() - fm.getLeading();
            g.setColor(getColor());
            for (i = 0; i < list.size(); i++) {
                // for each row
                // scrolled out bottom or top?
                o = list.elementAt(i);
                // Rows outside the visible area, with one row of margin, are not drawn but still
                // advance aktY.
                if (aktY > vY - deltaY && aktY < vY + rect.height + deltaY) {
                    if (o instanceof String && colNo == 0)
                        cell = (String) o;
                    else if (o instanceof String[]
                            && ((String[]) o).length > colNo)
                        cell = ((String[]) o)[colNo];
                    else {
                        // row has no cell in this column, keep row position
                        aktY += deltaY;
                        continue;
                    }
                    drawString(g, aktX + x, aktY + y, getColor(), cell, false);
                }
                aktY += deltaY;
            }

            // Trennlinien
            if (colNo + 1 < widths.length()) {
                g.setColor(Color.gray);
                // The separator sits padding+1 after the column; the next column starts padding
                // after it, matching the gap in computeSize.
                aktX += widths.elementAt(colNo) + getPadding() + 1;
                g.drawLine(aktX + x, 0, aktX + x, getVirtualSize().height + y);
                aktX += getPadding();
            }
        }
    }

    @Override
	public void notifyMouseDown(MouseEvent e, int x, int y) {
        if (!e.isConsumed() && getClippingRectangle().contains(x - rect.x, y - rect.y)) {
            int newSelection;
            boolean fireEvent;

            Graphics fmGraphics = parent.master.top.getGraphics();
            FontMetrics fm = fmGraphics.getFontMetrics(font);
            fmGraphics.dispose();
            int deltaY = fm.getHeight() - fm.getLeading();
            // Row index from the virtual offset plus the click's offset in the clip area. Example:
            // offset 30, click 25px in, row height 15 gives row 3.
            newSelection = (getVirtualPosition().y + (y - rect.y - getClippingRectangle().y))/ deltaY;

            if (newSelection >= list.size())
                newSelection = -1;

            fireEvent = true;
            // Clicking the selected row deselects it and fires. A click below the last row with
            // nothing selected fires nothing.
            if (selection == newSelection) {
                fireEvent = newSelection > -1;
                selection = -1;
            } else
                selection = newSelection;

            if (fireEvent)
                fireActions(x, y);
        } // if rect.contains
        // The superclass receives every press, including consumed ones and those outside the list.
        super.notifyMouseDown(e, x, y);
    }

    protected int getWheelUnit() {
        return deltaY;
    }

    public void setSize(int x, int y, int width, int height) {
        super.setSize(x, y, width, height);
        // list is still null if this runs from the superclass constructor, before field
        // initializers.
        if (list != null)
            computeSize();
    }

    public void scrollToSelection() {
        doScrollToSelection = true;
    }

    protected void doScrollToSelection() {
        doScrollToSelection = false;
        if (selection < 0)
            return;
        // Scrolls so the selected row is at the top of the view.
        int scrollY = selection * deltaY; // y to scroll to
        setVirtualPosition(new Point(getVirtualPosition().x, scrollY));
    }

}
