/*
 * A scrollable table tool that wraps a TableView and adds a vertical ScrollTool along its right
 * edge. Scroll positions from the bar become the table's top offset. A click above ty in the
 * header row is passed on to the table's headClick. A click in the body can mark a row and report
 * it to a SelectListener. setVector and setHeadVector load new data and set the scroll range from
 * the table's total height.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.util.TableView;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class PlainTableTool extends BaseTool implements ScrollListener,DialogListener
{    	

	public TableView tv;	
	String tabName = "";
	Color shadowColor = new Color(0,0,0,128);	
	boolean hasTop = false;
	ScrollTool scrollBar;

	int tx,ty;
	int tw,th;
	
	int canSelect = 0;
	SelectListener selLis = null;

	int myOrgHeight = 0;	
	TextButtonTool okBut = null;

	public PlainTableTool(int x, int y, int w, int h, Vector v, String header[] )
	{
		scrollBar = new ScrollTool();
	    this.x=x;this.y=y;
	    this.width=w;this.height=h;
	    hasTop=true;
	    scrollBar. active = true;
	    scrollBar. vertical = true;
	    scrollBar. horizontal = false;
	    add( scrollBar );
	    scrollBar. setScrollListener( this );
	    // The bar starts 20 px down, level with ty, so the header row stays clear of it.
	    scrollBar. setPlace( width-11, 20, 14, height-20 );
	    scrollBar. setHMax( 0 );
	    // The added term is zero in both cases, so the visible size is always height-69.
	    scrollBar. setHSize( height-69+(hasTop?0:0) );
	    // tw and th bound the clickable body, which is 60 px narrower and shorter than the tool.
	    this.tw = w-60;
	    this.th = h - 60;
	    this.ty = 20;
	    this.tx=0;

	    myOrgHeight = height;

		tv = new TableView(v,w-10,h-20,header);
		setVector(v);
	}
	
	public void setSelectable( int a ) {
	    this.canSelect=a;
	}
	public void setSelectListener( SelectListener sl ) {
	    this.selLis=sl;
	}

    public void dialogSelect(String what) {
    }
    /**
     * Builds a fresh TableView with the current rows, headings and tool size, then reloads the
     * data so the scroll range matches.
     */
    public void resetTop() {
	tv = new TableView(tv.v,width-10,height-20,tv.heads);
	setVector(tv.v);
	this.validate();
    }
    public void mouseWheel(int x, int y, int notches) {
	// Each wheel notch is passed on as two.
	scrollBar.mouseWheel( x,y,notches * 2 );
    }
	public void mouseDown(int x, int y) {
	    // click into the header row sorts the table
	    if((y<this.ty)&&(x>this.tx) && ( x < this.tx+width-10) ) {

		this.tv.headClick(x-tx);
		this.validate();
	    }
	    // Any nonzero canSelect marks the clicked row. Only the value 1 also notifies the
	    // listener, and only when clickOn returns an index above -1. The row element must be a
	    // String[].
	    if(( this.canSelect != 0 )&&(x>this.tx)&&(y>this.ty) && ( x < this.tx+tw ) && ( y < this.ty + this.th ) ) {
		int ik = this.tv.clickOn(x-this.tx,y-this.ty);
		this.tv.setSelected( ik );
		if(( this.canSelect == 1 )&&(this.selLis != null )) {
		    if ((ik > -1)) {
		    this.selLis.tableSelect( ik , (String[]) this.tv.v.elementAt(ik));
		    }
		}
	    }
	}
	public void fitSize() {
	    // Sets the height to the table's drawn size plus the same 69 px margin used for the scroll
	    // size.
	    height = tv.getDrawnSize()+69;
	    myOrgHeight = height;
	    this.validate();
	}
	
	public void setVector( Vector v ) {
	    this.tv.setVector(v);
	    tv.getDrawnSize();
	    scrollBar.setHMax( this.tv.getTotalHeight() );
	    myOrgHeight = height;
	    this.validate();
	}
	public void setHeadVector( Vector v ) {
	    // Element 0 is taken as the heading row and translated cell by cell with t(). It is then
	    // removed from the caller's vector, so the remaining elements are the data rows.
	    String headline[] = ((String[])v.elementAt(0));
	    for(int a=0;a<headline.length;a++) {
		headline[a] = t(headline[a]);
	    }
	    this.tv.setHeads( headline );
	    v.remove(0);
	    this.tv.setVector(v);
	    tv.getDrawnSize();
	    scrollBar.setHMax( this.tv.getTotalHeight() );
	    myOrgHeight = height;
	    this.validate();
	}
	public void setArt( String art ) {
		tabName=art;
	}
	public String getArt() {
		return tabName;
	}
	public void paint(Graphics g) {
		super.paint(g);
		tv.paint(g,tx,ty);
	}
	public void scrollChange(int id, int i) {
	    // The scroll value is used directly as the table's top offset.
	    tv.setTopOffset( i );
	}


}
