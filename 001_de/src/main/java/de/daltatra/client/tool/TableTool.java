/*
 * Shows rows from a TableView in a dialog with a vertical ScrollTool beside them; the scrollbar
 * reports offsets back through scrollChange, which moves the table's top row. Clicks above the
 * table top go to the column heads, and clicks inside the tx/ty/tw/th area pick a row. In mode 1
 * each row click is reported to selLis at once. In mode 2 the dialog grows by 40 pixels and shows
 * an OK button, and dialogSelect then reports the chosen row to selLis and subLis. setVector and
 * fitSize set the height to the drawn table plus 69 and record it in myOrgHeight, which the OK
 * button placement uses.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.events.SubTabListener;
import de.daltatra.client.util.TableView;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class TableTool extends DialogTool
       implements ScrollListener, DialogListener
{

    /**
     * Rows are kept in tv.v as String[] entries, and the selected row index is read back with
     * getSelected.
     */
    public TableView tv;

    String tabName="";

    Color sa = new Color(0,0,0,128);
    boolean hasTop = false;

    /**
     * Vertical scrollbar; this table is its scroll listener.
     */
    ScrollTool vst = new ScrollTool();
    /**
     * tx/ty is the table origin inside the dialog; tw/th is the clickable table area, set to w-60
     * by h-60.
     */
    int tx,ty,tw,th;
    
    int canSelect = 0;
    SelectListener selLis = null;
    SubTabListener subLis = null;
    /**
     * Column of the selected row that is passed to subLis on OK; it stays -1 until setSubTab is
     * called.
     */
    int subTabIndx = -1;
    String subTabTable = "";
    
    /**
     * Height without the OK-button strip. mouseDown always sizes the dialog to this plus 40, so
     * repeated row clicks do not keep growing it.
     */
    int myOrgHeight = 0;
    
    TextButtonTool okBut = null;
    
    /**
     * Builds a table without headings; the table starts at (20,70) and the scrollbar track starts
     * at y=50.
     */
    public TableTool(int x, int y, int w, int h, Vector v) {
        super(x,y,w,h);
        vst.vertical = true;
        vst.horizontal = false;
        vst.setActive(true);


        vst.setScrollListener(this);
        vst.setPlace(width-30,50,width-20,height-69);
        // The scroll range stays 0 until setVector supplies the table's total height; the visible
        // size is height-69.
        vst.setHMax(0);
        vst.setHSize(height-69);
        add(vst);
        tw=w-60;
        th=h-60;
        ty=70;
        tx=20;
        myOrgHeight = height;
        tv = new TableView(v,w-60,h-60);
    }



    
    /**
     * Builds a table with column headings; the table starts at (18,60) and TableView gets w-48 by
     * h-70 plus the headings.
     */
    public TableTool(int x, int y, int w, int h, Vector v,String heads[]) {
        super(x,y,w,h);
        hasTop = true;
        vst.active = true;
        vst.vertical = true;
        vst.horizontal = false;
        add(vst);

        vst.setScrollListener(this);

        vst.setPlace(width-30,60,14,height-69);
        vst.setHMax(0);
        vst.setHSize(height-69);
        tw=w-60;
        th=h-60;
        ty=60;
        tx=18;
        myOrgHeight = height;        
        tv = new TableView(v,w-48,h-70,heads);
    }

    
    /**
     * Sets the column index and table name that dialogSelect hands to the SubTabListener.
     */
    public void setSubTab(int indx, String subTab) {
        subTabIndx = indx;
        subTabTable = subTab;
    }
    
    /**
     * Ist die Tabelle anwählbar
     * 
     * @param select
     *            die Art des Anwählvorgangs (0 ist nicht anwählbar, 1 ist
     *            anwählbar, 2 ist auswählbar)
     */
    public void setSelectable(int select) {
        canSelect = select;
        // Only mode 2 registers this as dialog listener, so only then does the OK button reach
        // dialogSelect.
        if (canSelect > 1)
            super.setDialogListener(this);
    }



    /**
     * Setzt einen Listener, der als Veränderung der Auswahl in der Tabelle die
     * Neue auswahl mitgetielt bekommt.
     * 
     * @param sl
     */
    public void setSelectListener(SelectListener sl) {
        selLis = sl;
    }
    

    /**
     * Setzt einen Listener, der nach Bestätigung der Auswahl mit OK den
     * Eintrag der gewählten Zeile in der Spalte subTabIndx mitgeteilt bekommt.
     * 
     * @param sl
     */
    public void setSubTabListener(SubTabListener sl) {
        subLis = sl;
    }

    
    /**
     * Acts only in mode 2, for "OK", with a row selected. Example: row 3 selected and subTabIndx 1
     * sends subTabTable plus column 1 of row 3 to subLis.
     */
    public void dialogSelect(String what) {
        if (canSelect==2 && what.equals("OK") &&
            tv.getSelected()>-1) {
            if (selLis!=null)
                selLis.tableSelect(tv.getSelected(),
                        (String[])tv.v.elementAt(tv.getSelected()));
            if (subLis!=null)
                subLis.subtabSelect(subTabTable,
                        ((String[])tv.v.elementAt(tv.getSelected()))[subTabIndx]);
            if (okBut!=null)
                removeAllTextButtons();
        }
    }
    

    public void mouseWheel(int mx, int my, int notches) {
        // Each wheel notch is doubled before the scrollbar sees it.
        vst.mouseWheel(mx,my,notches*2);
    }
    
    public void mouseDown(int mx, int my) {
        // A click above the table but within its horizontal span is a heading click, passed
        // relative to tx; mx=120 with tx=20 gives 100.
        if (my<ty && mx>tx && mx<(tx+width-10)) {
            tv.headClick(mx-tx);
            validate();
        }
        if (canSelect!=0 && 
            mx>tx && my>ty &&
            mx<tx+tw && my<ty+th) {
            // Coordinates are made relative to the table origin; a negative result means no row
            // was hit.
            int ik=tv.clickOn(mx-tx,my-ty);
            tv.setSelected(ik);
            if (canSelect==1 &&
                selLis!=null && ik>-1) {
                selLis.tableSelect(ik,
                        (String[])tv.v.elementAt(ik));;
            }
            if (canSelect==2 &&
                ik>-1) {
                // Old buttons are removed first so only one OK exists; a 200-pixel button is
                // centred at width/2-100 in the added strip.
                removeAllTextButtons();
                setSize(width,myOrgHeight+40);
                okBut = 
                    addTextButton("OK", width/2-100, myOrgHeight, 200);
                validate();
            }
        }
    }
    
    public void fitSize() {
        // The 69 pixels of margin match the space subtracted for the scrollbar in the
        // constructors.
        height = tv.getDrawnSize()+69;
        myOrgHeight = height;
        validate();
    }
    
    
    /**
     * Replaces the rows, sets the scroll range to the full table height and shrinks the dialog to
     * the drawn part plus 69.
     */
    public void setVector(Vector v) {
        tv.setVector(v);
        int hoehe=tv.getDrawnSize();
        vst.setHMax(tv.getTotalHeight());
        height = hoehe+69;
        myOrgHeight = height;
        validate();
    }


    

    /**
     * Stores a free label that is only returned by getArt.
     */
    public void setArt(String art) {
        tabName=art;
    }
    
    public String getArt() {
        return tabName;
    }
    
    
    public void paint(Graphics g) {
        super.paint(g);
        // The table is painted after the dialog frame so that it lies on top.
        tv.paint(g,tx,ty);
    }

    /**
     * The id is ignored; the offset becomes the table's top offset.
     */
    public void scrollChange(int id, int offset) {
        tv.setTopOffset(offset);
    }
}
