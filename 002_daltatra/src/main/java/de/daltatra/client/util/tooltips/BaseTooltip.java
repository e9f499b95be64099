/*
 * Draws a simple boxed tooltip straight onto a Graphics: an optional bold header line, a gray
 * rule, then centered body rows on a pale yellow box with a soft shadow. setText splits a
 * "|"-separated string into header and rows. initParameter stores the mouse point and the drawing
 * area size. paint uses those values to size the box from the font metrics, moves it with
 * correctPosition so it stays inside the area, and draws it with drawBackground. Subclasses reuse
 * correctPosition and drawBackground.
 */
package de.daltatra.client.util.tooltips;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class BaseTooltip implements Tooltip {
	protected int x=0,y=0;
	protected int maxX=0,maxY=0;	
	/**
	 * shadow is static and shared by every instance; the constructor sets it on first use to a
	 * translucent black, or to plain black if creating that color throws.
	 */
	protected static Color shadow,background = new Color(250,250,200);
    protected Font bodyFont = new Font("Helvetica",Font.PLAIN,11);
    protected Font headerFont = new Font("Helvetica",Font.BOLD,12);	
	protected String[] text = {};
	protected String header;
	
	public BaseTooltip() {
        if (shadow==null)
            try {
                shadow = new Color(0,0,0,30);
            } catch (Throwable t) {shadow = Color.black;}		
	}
	
	public BaseTooltip(String text) {
		this();
		setText(text);
	}
	
	public void paint(Graphics g) {
		// Nothing is drawn when there is neither a header nor any body row.
		if (header==null && (text==null || text.length==0))
			return;
		g.setFont(bodyFont);
		FontMetrics fmHeader = g.getFontMetrics(headerFont);
		FontMetrics fmBody = g.getFontMetrics(bodyFont);
		// The box height is one header line, if present, plus one body line per row; the width is
		// the widest of the header and all rows, plus 4 pixels in the Rectangle below.
		int height = (header!=null?fmHeader.getHeight():0) +
			text.length*fmBody.getHeight();
		int titleWidth = (header!=null?fmHeader.stringWidth(header):0);		
		int[] rowWidths = new int[text.length];
		int width = titleWidth;
		for (int i=0;i<text.length;i++) {
			rowWidths[i] = fmBody.stringWidth(text[i]);
			width = Math.max(width,rowWidths[i]);
		}
		Rectangle rect = new Rectangle(x,y,width+4,height);
		correctPosition(rect,maxX,maxY);
		drawBackground(g,rect);
        g.setColor(Color.black);
		int aktY = rect.y;				
		if (header!=null) {
			g.setFont(headerFont);
        	// Each line is centered in the box. Example: content width 100 gives a box 104 wide,
        	// so a 60-pixel header starts at rect.x+1+52-30 = rect.x+23.
        	g.drawString(header,rect.x+1+(rect.width/2-titleWidth/2),aktY+fmHeader.getAscent());
			aktY += fmHeader.getHeight();
			if (text.length>0) {
				g.setColor(Color.gray);
        		g.drawLine(rect.x+1,aktY,rect.x+rect.width-1,aktY);
        		g.setColor(Color.black);			
			}
		}
		g.setFont(bodyFont);
		for (int i=0;i<text.length;i++) {
        	g.drawString(text[i],rect.x+1+(rect.width/2-rowWidths[i]/2),aktY+fmBody.getAscent());
			aktY += fmBody.getHeight();
		}				
	}

    protected void correctPosition(Rectangle rect,int maxX,int maxY) {
        // The box is first placed 20 pixels below the pointer. Example: with maxX=800, x=780 and
        // width 100, 880 > 792, so x becomes 800-100-8 = 692. On bottom overflow the box flips
        // above the pointer, clamped to 0.
        rect.y += 20;
        if (rect.x+rect.width > maxX-8)
            rect.x = Math.max(maxX-rect.width-8,0);
        if (rect.y+rect.height > maxY-8)
            rect.y = Math.max(rect.y-20-rect.height,0);
    }

    protected void drawBackground(Graphics g,Rectangle rect) {
        g.setColor(shadow);
        // Three stacked translucent rectangles, each offset one pixel further and two pixels
        // smaller, build up a shadow that is darker in the middle before the box is painted over
        // it.
        g.fillRect(rect.x+5,rect.y+5,rect.width,rect.height);
        g.fillRect(rect.x+6,rect.y+6,rect.width-2,rect.height-2);
        g.fillRect(rect.x+7,rect.y+7,rect.width-4,rect.height-4);
        g.setColor(background);
        g.fillRect(rect.x,rect.y,rect.width,rect.height);
        g.setColor(Color.black);
        g.drawRect(rect.x,rect.y,rect.width,rect.height);
    }
	
	public void clearText() {
		setText(null);
	}
	
	public void setText(String t) {
		if (t==null || t.equals("")) {
			header = null; 
			text = null;
			return;
		}
		// A leading "|" means there is no header. "Title|a|b" gives header "Title" and rows {a,b};
		// "|a|b" gives no header and rows {a,b}. StringTokenizer drops empty pieces, so "a||b"
		// yields only two tokens.
		boolean hasTitle = !t.startsWith("|");
		StringTokenizer st = new StringTokenizer(t,"|");
		int tc = st.countTokens();
		String[] tokens = new String[tc];
		for (int i=0;i<tc;i++)
			tokens[i] = st.nextToken();
		if (hasTitle) {
			header = tokens[0];
			text = new String[tc-1];
			for (int i=1;i<tc;i++) 
				text[i-1] = tokens[i];
		} else {
			header = null;
			text = tokens;
		}
	}

	public void initParameter(Point mousePos,Dimension maxSize) {
		x = mousePos.x;
		y = mousePos.y;
		maxX = maxSize.width;
		maxY = maxSize.height;
	}	
}
