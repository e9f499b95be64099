package de.daltatra.client.tool;

import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.util.TableView;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A tool displaying a table in a scrollable plane.
 */
public class InnerTableTool extends BaseTool implements ScrollListener
{
    public TableView tv;
    String tabName = "";
    Color sa = new Color (000, 000, 000, 128);
    boolean hasTop = false;
    ScrollTool vst = new ScrollTool ();
    int tx, ty, tw, th;
    int canSelect = 0;
    SelectListener selLis = null;
    int myOrgHeight = 0;
    TextButtonTool okBut = null;


    /**
     * Create the InnerTableTool.
     *
     * @param x       Left corner of the window.
     * @param y       Upper corner of the window.
     * @param width   Width of the window.
     * @param height  Height of the window.
     * @param v       A vector of String arrays to be displayed in columns.
     * @param head    The name of the columns.
     */
    public InnerTableTool(int x, int y, int width, int height, Vector v, String[] head)
    {
        setPlace (x, y, width, height);
        hasTop = true;
        // The scroll bar is a 10 px strip at the right edge, starting below the 14 px header row.
        vst.active = true;
        vst.vertical = true;
        vst.horizontal = false;
        add (vst);
        vst.setScrollListener (this);
        vst.setPlace (width - 10, 14, 10, height - 12);
        // 730 is only the first range; setVector replaces it with the table's total height.
        vst.setHMax (730);
        vst.setHSize (height - 12);
        vst.setActive (true);
        ty = 14;
        tx = 0;
        myOrgHeight = this.height;
        // The table gets the window size minus the scroll bar width and the header row.
        tv = new TableView (v, width - 10, height - 14, head);
        setVector (v);
    }


    /**
     * Sets how a click on a row is handled.
     *
     * @param selectable 0: none.
     *                   1: Fire select listener
     *                   2: Only indicate selection.
     */
    public void setSelectable(int selectable)
    {
        this.canSelect = selectable;
    }


    /**
     * Sets a listener to indicate that a row was selected.
     *
     * @param sl  The listener to be informed.
     */
    public void setSelectListener(SelectListener sl)
    {
        selLis = sl;
    }


    /**
     * Delegates scrolling to this tools scroll tool.
     *
     * @param x  Mouse x
     * @param y  Mouse y
     * @param clicks The number of wheel notches.
     */
    public void mouseWheel(int x, int y, int clicks)
    {
        // Each wheel notch scrolls two steps of the scroll tool.
        vst.mouseWheel (x, y, clicks * 2);
    }


    /**
     * Delegates selection of rows.
     *
     * @param x  Mouse x
     * @param y  Mouse y
     */
    public void mouseDown(int x, int y)
    {
        int ik = -1;
        if (canSelect != 0)
        {
            // y above ty is the header row. The click goes to headClick with x relative to the
            // table, but only when rows are selectable at all.
            if (y < ty)
            {
                if (x > tx)
                {
                    if (x < tx + width - 10)
                    {
                        tv.headClick (x - tx);
                        validate ();
                    }
                }
            }
            // The row area excludes the scroll bar strip at the right.
            if ((x > tx) && (y > ty))
            {
                if (x < tx + width - 10)
                {
                    if (y < height)
                    {
                        ik = tv.clickOn (x - tx, y - ty);
                        // The selection is set even when ik is -1.
                        tv.setSelected (ik);
                        if ((canSelect == 1) && (selLis != null))
                        {
                            if (ik > -1)
                            {
                                // Elements of the vector must be String arrays, or this cast
                                // throws ClassCastException.
                                selLis.tableSelect (ik, (String[]) (tv.v.elementAt (ik)));
                            }
                        }
                        // Mode 2 only repaints to show the selection and informs no listener.
                        if (canSelect == 2)
                        {
                            if (ik > -1)
                            {
                                validate ();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets the entries of the table.
     *
     * @param v  A vector of String arrays to be displayed in columns.
     */
    public void setVector(Vector v)
    {
        tv.setVector (v);
        tv.getDrawnSize ();
        System.err.println ("TabView: " + tv.getTotalHeight ());
        // The scroll range follows the table's total height, so every row can be scrolled into
        // view.
        vst.setHMax (tv.getTotalHeight ());
        myOrgHeight = height;
        validate ();
    }


    /**
     * Sets the heading of this table.
     *
     * @param art  The name of the table.
     */
    public void setArt(String art)
    {
        tabName = art;
    }


    /**
     * Returns the heading of this table.
     *
     * @return the heading of this table.
     */
    public String getArt()
    {
        return tabName;
    }


    /**
     * Draws the tool at its current location.
     * Displays the table in this tools scrollable area.
     *
     * @param g  Graphics context to draw in.
     */
    public void paint(Graphics g)
    {
        super.paint (g);
        tv.paint (g, tx, ty);
    }


    /**
     * Sets the top offset of the scrollable area.
     *
     * @param id       The id of the scroll tool (unused)
     * @param offset   The amount shifted up.
     */
    public void scrollChange(int id, int offset)
    {
        // The offset reaches the table, which applies it on the next paint.
        tv.setTopOffset (offset);
    }
}
