/*
 * Draws a row of text tabs at the top of a rectangle and tracks which tab is selected. Tab x
 * offsets are worked out from font metrics on the first draw and kept in TabPos, so clicks find no
 * tab until draw has run once. Tabs marked STATEDISABLED in TabStates are drawn with gray text,
 * and clicking one counts as a hit but does not change Selection. getClientRect gives the area
 * below the tab row.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class ToolRegisterTab {
    public static final int STATEDISABLED = 0;
    public static final int STATEENABLED = 1;

    // Status Tabs

    public int Selection = 0;
    /**
     * Left edge of each tab plus one end position, so tab i spans TabPos[i] to TabPos[i+1].
     */
    protected int[] TabPos;
    public int[] TabStates;
    protected String[] TabLabels = null;
    /**
     * The tab row height is the font size plus 2, which is 12 pixels with this font.
     */
    public Font RegisterFont = new Font("Helvetica",Font.PLAIN,10);
    protected Rectangle Rect = new Rectangle(0, 0, 0, 0);

    public ToolRegisterTab(String [] TabLabels, Rectangle Rect) {
        this.TabLabels = TabLabels;
        initTabStates();
        this.Rect = Rect;
    }

    public ToolRegisterTab(Vector TabLabels, Rectangle Rect) {
        this.TabLabels = new String [TabLabels.size()];
        TabLabels.copyInto(this.TabLabels);
        initTabStates();
        this.Rect = Rect;
    }

    public void initTabStates() {
        if (TabStates != null) TabStates = null;
        // There is one state per label, and every tab starts enabled.
        TabStates = new int[TabLabels.length];
        for (int i=0;i<TabLabels.length;++i) {
            TabStates[i] = STATEENABLED;
        }
    }
    
    public void draw(Graphics g, int x, int y) {
        int height = RegisterFont.getSize() + 2;
        x = x + Rect.x;
        y = y + Rect.y + 1;
        if (TabPos == null) {
            int off = 0;
            TabPos = new int[TabLabels.length + 1];
            g.setFont(RegisterFont);
            for (int i=0;i<TabLabels.length;++i) {
                TabPos[i]=off;
                // Each tab is its label width plus 8, so there are 4 pixels of padding on each
                // side; labels 30 and 20 wide give TabPos {0, 38, 66}.
                off += (g.getFontMetrics().stringWidth(TabLabels[i]) + 8);
            }
            TabPos[TabLabels.length] = off;
        }
        // The base line leaves a gap under the selected tab so that the tab joins the client area
        // below it.
        g.drawLine(x, y+height, x+TabPos[Selection], y+height);
        g.drawLine(x+TabPos[Selection+1], y+height, x+Rect.width, y+height);
        g.setColor(Color.blue);
        g.fillRect(x, y, TabPos[Selection], height);
        g.setColor(Color.blue);
        // The blue fill to the right of the selected tab stays visible only past the last tab, up
        // to Rect.width; the tab loop paints over the rest.
        g.fillRect(x+TabPos[Selection+1], y, Rect.width-TabPos[Selection+1], height);
        g.setFont(RegisterFont);
		for (int i = 0; i < TabLabels.length; i++) {
		    if (i == Selection) {
		        g.setColor(Color.yellow);
		        g.fillRect(x+TabPos[i], y, TabPos[i+1]-TabPos[i], height+1);
		        g.setColor(Color.black);
		    } else {
								// Unselected tabs sit 2 pixels lower, in darker yellow with a
								// black outline.
								g.setColor(Color.yellow.darker());
		        g.fillRect(x+TabPos[i], y+2, TabPos[i+1]-TabPos[i]    , height-2);
		        g.setColor(Color.black);
		        g.drawLine(x+TabPos[i]  , y+(height/2)+1,x+TabPos[i], y+2);
		        g.drawLine(x+TabPos[i+1], y+(height/2)+1,x+TabPos[i+1], y+2);
		        g.drawLine(x+TabPos[i], y+2,x+TabPos[i+1], y+2);
				if (TabStates[i] == STATEDISABLED) g.setColor(Color.gray);
				else g.setColor(Color.white);
		    }
		    // The selected tab's label is raised by 1 pixel.
		    g.drawString(TabLabels[i], x+TabPos[i]+4, y+height-1-((i==Selection)?1:0));
		}
        g.setColor(Color.white);
        g.drawLine(x+TabPos[Selection]  , y+height, x+TabPos[Selection], y);
        g.drawLine(x+TabPos[Selection+1], y+height, x+TabPos[Selection+1], y);
        g.drawLine(x+TabPos[Selection], y,x+TabPos[Selection+1], y);
    }

	/**
	 * Handles a click; only clicks within the tab row select a tab.
	 * @param x
	 * @param y
	 * @return true if a tab was hit
	 */
	public boolean click(int x, int y)
	{
	    int height = RegisterFont.getSize() + 2;
	    // y is in the same coordinates as Rect and must be strictly inside the tab row.
	    if (y > Rect.y && y < Rect.y + height)
	        return TabClick(x - Rect.x);
	    return false;
	}

    public boolean TabClick(int x) {
    	if (TabPos == null) return false;
        for (int i=0;i<TabPos.length-1;++i) {
            // The bounds are exclusive: with TabPos {0, 38, 66}, x=40 selects tab 1 but x=38 hits
            // no tab.
            if (x>TabPos[i] && x<TabPos[i+1]) {
                if (TabStates[i] != STATEDISABLED) Selection = i;
                return true;
            }
        }
        return false;
    }

    public Rectangle getClientRect(int x, int y) {
        int height = RegisterFont.getSize() + 2;
        return new Rectangle(x+Rect.x, y+Rect.y+height, Rect.width, Rect.height-height);
    }

    public Rectangle getFrameRect(int x, int y) {
        int height = RegisterFont.getSize() + 2;
        // This reverses the origin shift of getClientRect by subtracting the rectangle offset and
        // the tab row height.
        return new Rectangle(x-Rect.x, y-Rect.y-height, Rect.width, Rect.height-height);
    }
}
