/*
 * Models one day cell of a calendar grid. The constructor takes the day from a Calendar and
 * collects, from the given Termin list, the entries that start on that day. It records their type
 * letters and notes whether any 'A' entry overlaps the day. It also lays out the day number
 * centred in the cell. A null Calendar makes an empty cell that paints nothing. paint draws type
 * stripes, an admin background, the selected-Termin bar, the number and an optional today marker,
 * all using colour indexes supplied by the caller.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

class CalendarCell 
{
    public static final DateFormat dayFormat = new SimpleDateFormat("d");
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * These are shared by all cells. The constructor uses boldFont for the current day and
     * defaultFont for every other day.
     */
    static Font defaultFont, boldFont; 
    
	/**
	 * Holds the type letters of the day's Termins, with 'X' stored as 'O'.
	 */
	HashSet types;
    Rectangle2D r;
    Rectangle2D selTerminRect;
    static Image marker;
	
    Date date;
    long from, to;
    Vector myDates; // benötigte Infos aus den eigenen Terminen
    
    boolean empty = false;
    
    TextLayout tlDay;
    Point2D.Float textP;
    
    boolean isToday = false;
    boolean hasAdminTermin = false;
    
    CalendarCell(Calendar cal, Vector termine, Graphics g, int x, int y, int width, int height)
    {
	    r = new Rectangle(x, y, width, height);
	    empty = cal == null;
	    myDates = new Vector();
	    types = new HashSet(5);
	    if (!empty)
	    {
		    date = cal.getTime();
	        
		    // Gleich Tage ermitteln:
		    from = cal.getTimeInMillis(); // Jetzt: Anfang
			cal.add(Calendar.DATE, 1); // morgen
			cal.add(Calendar.MILLISECOND, -1); // Ende: heute
			to = cal.getTimeInMillis();
			
		    // These calls undo both adds, so the caller's Calendar ends at the instant it started
		    // with.
		    cal.add(Calendar.DATE, -1); // Jetzt: wieder heute
			cal.add(Calendar.MILLISECOND, 1);
		    // Infos aus den eigenen Terminen ziehen
	        for (int i = 0; i < termine.size(); i++)
	        {
	            Termin t = (Termin) termine.elementAt(i);
	            // An entry is listed only if it starts within the day, strictly before to.
	            if (t.begin >= from && t.begin < to)
	            {
	                myDates.add(t);
	                types.add(new Character(t.typ == 'X' ? 'O' : t.typ));
	            }
	            // The admin flag tests for overlap rather than start, so an 'A' Termin spanning
	            // several days marks each of them.
	            hasAdminTermin |= t.typ == 'A' && t.begin <= to && t.end >= from;
	        }
			// Text anlegen
            Graphics2D g2 = (Graphics2D) g;
	        long t = System.currentTimeMillis();
	        isToday = (t >= from && t < to);
	        Font font = isToday ? boldFont : defaultFont;
	    	FontRenderContext frc = g2.getFontRenderContext();
	    	tlDay = new TextLayout(dayFormat.format(date), font, frc);
	    	Rectangle2D r2 = tlDay.getBounds();
	    	// Subtracting the text bounds' centre from the cell centre puts the glyphs' visual
	    	// centre on the cell centre, because TextLayout bounds are measured from the baseline
	    	// origin.
	    	textP = new Point2D.Float((float) (x + width / 2.0 - r2.getCenterX()), 
	    			(float) (y + height / 2.0 - r2.getCenterY()));
	     }
    }
    void paint(Graphics g, Color[] colors)
    {
	    if(empty) return;
	    Graphics2D g2 = (Graphics2D) g;
	    if (hasAdminTermin)
	    {
	        g2.setPaint(colors[6]);
	        g2.fill(r);
	    }
	    if (myDates.size() > 0)
	    {
	        // The width is split among the type letters other than 'A', since 'A' is shown as the
	        // background; for types {O,S,A} and a width of 40, each stripe is 20.
	        double partWidth = r.getWidth() / (types.size() - (types.contains(new Character('A')) ? 1 : 0));
	        // The stripes are 5 px high at the top. Each one drawn shifts r2 right by one part, in
	        // the order O, S, L, C.
	        Rectangle2D r2 = new Rectangle2D.Double(r.getX(), r.getY(), partWidth, 5);
	        if (types.contains(new Character('O')))
	        {
		        g2.setPaint(colors[9]);
			    g2.fill(r2);
	 		    r2.setRect(r2.getX() + partWidth, r2.getY(), r2.getWidth(), r2.getHeight());
	        }
	        if (types.contains(new Character('S')))
	        {
	            g2.setPaint(colors[8]);
	            g2.fill(r2);
	            r2.setRect(r2.getX() + partWidth, r2.getY(), r2.getWidth(), r2.getHeight());
	        }
	        if (types.contains(new Character('L')))
	        {
		        g2.setPaint(colors[7]);
			    g2.fill(r2);
	 		    r2.setRect(r2.getX() + partWidth, r2.getY(), r2.getWidth(), r2.getHeight());
	        }
	        if (types.contains(new Character('C')))
	        {
		        g2.setPaint(colors[10]);
			    g2.fill(r2);
	 		    r2.setRect(r2.getX() + partWidth, r2.getY(), r2.getWidth(), r2.getHeight());
	        }
	        
	        
	    }
	    if (selTerminRect != null)
	    {
	        g2.setPaint(colors[12]);
	        g2.fill(selTerminRect);
	    }
	    g2.setPaint(colors[0]);
	    tlDay.draw(g2, textP.x, textP.y);
	    g2.setPaint(colors[11]);
	    g2.draw(r);
	    if (isToday)
		    g2.drawImage(marker, (int) r.getX(), (int) r.getY(), null);
    }
    void setSelectedTermin(Termin selTermin)
    {
        
        // No bar is drawn when there is no selection, the cell is empty, or the Termin lies wholly
        // outside the day.
        if (selTermin == null || empty || selTermin.end < from || selTermin.begin >= to) selTerminRect = null;
        else
        {
            double dayLen = to - from;
            // The bar is clipped to the day. For a Termin from 06:00 to past midnight in a 40 px
            // cell, diffA is 10 and diffB is 0, giving a 30 px bar from x+10 along the bottom
            // edge.
            double diffA = Math.max(0, selTermin.begin - from) / dayLen * r.getWidth();
            double diffB = Math.min(0, selTermin.end - to) * -1 / dayLen
                    * r.getWidth();
            selTerminRect = new Rectangle2D.Double(r.getX() + diffA, r.getY() + r.getHeight() - 5,
                    r.getWidth() - diffA - diffB, 5);
        }

    }
     
}
