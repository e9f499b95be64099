package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.LineMetrics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A Panel which dispays an optional title inside its border.
 */
public class ToolTitledPanel extends JPanel implements ToolUIDefaults
{
	private static final long serialVersionUID = -2658701477092770311L;

    
    /** The title of this panel. If null, no title is displayed. */
    protected String  title;

    // Rectangles used for layouting
    /** the border rectangle */
    protected Rectangle borderRect;
    /** the background rectangle */
    protected Rectangle bgRect;
    /** the rectangle of the title box */
    protected Rectangle titleRect;
    /** the coordinates of the title text */
    protected Point titleLocation;

    /** 
     * Constructs an Panel with an optional title.
     */
    public ToolTitledPanel(String theTitle) {
        // A null or empty title gives a panel without a title; doLayout and getInsets treat both
        // alike.
        title=theTitle;
        setForeground(toolForegroundEnabled);
        setFont(toolDefaultFont);
        // This border is the one paintBorder interrupts where the title box crosses it.
        setBorder(BorderFactory.createLineBorder(toolBorderLight,1));
        // Not opaque, so Swing does not fill the whole bounds; only bgRect is filled, and the
        // strip above the border line stays see-through.
        setOpaque(false);
    }
    
    /**
     * @return the title.
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Sets the title to <var>t</var>.
     */
    public void setTitle(String t) {
        // The insets and layout rectangles depend on the title, so the panel is laid out and
        // painted again.
        title=t;
        revalidate();
        repaint();
    }
    
    /*
     * Overriden methods from JComponent
     */
    
    /** Overriden, to respect the title height. */
    public Insets getInsets() {
        Insets in=super.getInsets();        
        if (title!=null && title.length()>0) {
            FontMetrics fm=getFontMetrics(getFont());
            // The top inset grows to at least one text line so children start below the title;
            // ascent 12 and descent 3 give a top of at least 15.
            in.top=Math.max(in.top,fm.getAscent()+fm.getDescent());
        }
        // Always 3 extra pixels at the bottom, with or without a title.
        in.bottom+=3;
        return in;
    } 

    /** Overriden, to respect the minimum size. */
    public Dimension getPreferredSize()
    {
        Dimension dim=super.getPreferredSize();
        Dimension min=getMinimumSize();
        if (min!=null) {
            dim.width=Math.max(dim.width,min.width);
            dim.height=Math.max(dim.height,min.height);
        }
        return dim;
    }
     
    /** Overridden to draw the background, border and title. */
    protected void paintComponent(Graphics g)
    {
        // Needs bgRect from doLayout, so the panel must be laid out before its first paint.
        g.setColor(toolBackgroundEnabled);
        g.fillRect(bgRect.x,bgRect.y,bgRect.width,bgRect.height);
        super.paintComponent(g);
        // titleLocation is null after a layout without a title, so then no text is drawn.
        if (title!=null && titleLocation!=null) {
            // translucent shadow behind the title text
            g.setColor(new Color(0,0,0,80));
            g.drawString(title,titleLocation.x+1,titleLocation.y+1);
            g.setColor(getForeground());
            g.drawString(title,titleLocation.x,titleLocation.y);
        }
    }

    /** Overridden to draw the border around the title.*/
    protected void paintBorder(Graphics g)
    {
        Border border=getBorder();
        if (border==null) return;
        
        // The border is painted three times through clips: left of the title box, right of it, and
        // below it. The line is hidden only where it crosses the title box.
        if (title!=null && title.length()>0) {
            // A copy, so the clip changes do not reach the caller's Graphics; disposed after the
            // third pass.
            Graphics  clipped=g.create();
            Rectangle  clip=new Rectangle(borderRect.x,borderRect.y,
                                          titleRect.x,borderRect.height);
            clipped.setClip(clip);
            border.paintBorder(this,clipped,borderRect.x,borderRect.y,borderRect.width,borderRect.height);
        
            clip=new Rectangle(borderRect.x+titleRect.x+titleRect.width,borderRect.y,borderRect.width,borderRect.height);
            clipped.setClip(clip);
            border.paintBorder(this,clipped,borderRect.x,borderRect.y,borderRect.width,borderRect.height);
        
            clip=new Rectangle(titleRect.x,titleRect.y+titleRect.height,
                               titleRect.width,borderRect.height);
            clipped.setClip(clip);
            border.paintBorder(this,clipped,borderRect.x,borderRect.y,borderRect.width,borderRect.height);
            clipped.dispose();
        } else {
            border.paintBorder(this,g,borderRect.x,borderRect.y,borderRect.width,borderRect.height);
        }
    }
    
    /** Overriden to layout children. */
    public void doLayout() 
    {
        super.doLayout();
        int borderTop=0;
        FontMetrics   fm=getFontMetrics(getFont());
        // Falls back to "" when the title is null, because getLineMetrics needs a string.
        LineMetrics   lm=fm.getLineMetrics(title!=null?title:"",getGraphics());
        Insets  bi=(getBorder()!=null)?getBorder().getBorderInsets(this):(new Insets(0,0,0,0));
        
        if (title!=null && title.length()>0) {
            lm.getStrikethroughOffset();
            // The border line is placed at the title's strike-through height, so it runs through
            // the text. The offset is usually negative. Ascent 12, offset -4 and bi.top 1 give 12
            // - 4 - 0 = 8, since 1/2 is 0 in int division and the float sum is truncated.
            borderTop+=lm.getAscent()+lm.getStrikethroughOffset()-bi.top/2;
            borderRect=new Rectangle(0,borderTop,getWidth(),getHeight()-borderTop);
            bgRect=new Rectangle(bi.left,borderTop+bi.top,
                                 getWidth()-bi.left-bi.right,
                                 getHeight()-borderTop-bi.top-bi.bottom);
            // The box starts 3 px inside the left border edge and is 4 px wider than the text.
            titleRect=new Rectangle(bi.left+3,0, // expanding left border
                                    fm.stringWidth(title)+4, // expanding all sides about 2
                                    fm.getAscent()+fm.getDescent());
            // Baseline at the ascent, so the text's top touches the panel top; x sits 2 px inside
            // the title box.
            titleLocation=new Point(bi.left+5,fm.getAscent());
        } else {
            borderRect=new Rectangle(0,0,getWidth(),getHeight());
            bgRect=new Rectangle(bi.left,bi.top,
                                 getWidth()-bi.left-bi.right,
                                 getHeight()-bi.top-bi.bottom);
            // Clearing these makes paintComponent skip the title.
            titleRect=null;
            titleLocation=null;
        }
    }
}
