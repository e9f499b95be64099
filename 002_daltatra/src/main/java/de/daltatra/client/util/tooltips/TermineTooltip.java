/*
 * A scrollable Swing tooltip that lists rows of labels. Rows with several labels are laid out in
 * columns. Rows with one label are centered as headings, and those after the second row get a
 * separator line above them. When an entry's id is non-negative, its second column becomes a
 * link-style label. Pressing that label fires a property change that this class turns into
 * tool.setSelectedTermin(id). The constructor does all layout and fixes width and height.
 * TooltipTimer later shows the component in a popup at the point chosen by initParameter.
 */
package de.daltatra.client.util.tooltips;

import de.daltatra.client.tools.TermineTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TermineTooltip 
	extends JScrollPane
	implements Tooltip,PropertyChangeListener {
	private static final long serialVersionUID = -3495321427574085555L;

    /**
     * A label that draws an underline while the pointer is over it. Pressing it recolors the text
     * and fires "URL_Clicked". Because the old value false and the new value true differ, the
     * event fires on every press.
     */
    static class URLLabel
    	extends JLabel
    	implements MouseListener {
		private static final long serialVersionUID = 1326989961249162547L;
		boolean hoover,clicked;		
    	final TermineTooltip owner;
    	
    	public URLLabel(TermineTooltip tooltip, String text) { 
			super(text);
			owner = tooltip; 
			hoover = false; 
			clicked = false; 
			setForeground(Color.blue);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			addMouseListener(this);
		}    	
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (hoover) {
				g.setColor(getForeground());
				g.drawLine(0,getHeight()-1,getWidth(),getHeight()-1);
			}
		}
		public void mouseEntered(MouseEvent e) { hoover = true; repaint(); }
		public void mouseExited(MouseEvent e) { hoover = false; repaint(); }
		public void mouseClicked(MouseEvent e) {}
		public void mousePressed(MouseEvent e) { 
			clicked = true; 
			setForeground(new Color(120,0,180)); 
			firePropertyChange("URL_Clicked",false,true);
			repaint();			
		}
		public void mouseReleased(MouseEvent e) {}
    }
    
    /**
     * A panel with no layout manager, because the constructor positions every label by hand. After
     * painting its children it draws the stored separator lines in light gray.
     */
    static class TooltipContainer
    	extends JPanel {
		private static final long serialVersionUID = -4837602033941373158L;
		Vector lines;
		final TermineTooltip owner;
    	
    	public TooltipContainer(TermineTooltip tooltip) { 
    		super();
    		owner = tooltip;
    		setLayout(null);
    	}
    	
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (lines!=null) {
				Graphics2D g2 = (Graphics2D)g;
				g2.setPaint(Color.lightGray);
				for (int i=0;i<lines.size();i++) {
					g2.draw((Line2D)lines.elementAt(i));
				}
			}
		}
		
    }

    /**
     * These values are computed once in the constructor and then used by getPreferredSize and
     * initParameter.
     */
    int width=0,height=0;
    TermineTool tool;
    int[] colWidth,rowHeight;
    
	// each entry of termine is {Integer type, Integer id, String[] columns}
	public TermineTooltip(TermineTool tool,Object[] termine) {
		super();
		this.tool = tool;
		Font font = new Font("Helvetica",Font.PLAIN,10);
		Font boldFont = new Font("Helvetica",Font.BOLD,11);
		Font italicFont = new Font("Helvetica",Font.ITALIC,11);		
		setBorder(BorderFactory.createLineBorder(Color.black,1));	
		TooltipContainer container = new TooltipContainer(this);
		container.setBackground(new Color(250,250,200));

		JLabel[][] labels = new JLabel[termine.length][];
		// Five column slots means a row can have at most five labels. Only rows with more than one
		// label count toward column widths, so headings do not widen the columns.
		colWidth = new int[5];
		rowHeight = new int[termine.length];
		for (int i=0;i<termine.length;i++) {
			Object[] termin = (Object[])termine[i];
			int typ = ((Integer)termin[0]).intValue();
			int id = ((Integer)termin[1]).intValue();
			String[] s = (String[])termin[2];
			labels[i] = new JLabel[s.length];
			for (int j=0;j<s.length;j++){
				if (j==1 && id>=0) {
					labels[i][j] = new URLLabel(this,s[j]);
					// The id is stored as the component name and parsed back in propertyChange.
					labels[i][j].setName(new StringBuffer().append(id).toString());
					labels[i][j].addPropertyChangeListener(this);
				} else {
					labels[i][j] = new JLabel(s[j]);
					labels[i][j].setForeground(Color.black);
				}
				// Types 0 and 3 are bold, type 1 is italic and type 2 is the small plain font. Any
				// other type keeps the label's default font.
				switch(typ) {
					case 0: case 3: labels[i][j].setFont(boldFont); break;
					case 1: labels[i][j].setFont(italicFont); break;
					case 2: labels[i][j].setFont(font); break;					
				}
				if (labels[i].length>1)
					colWidth[j] = Math.max(colWidth[j],labels[i][j].getPreferredSize().width);
				labels[i][j].setSize(labels[i][j].getPreferredSize());
				rowHeight[i] = Math.max(rowHeight[i],labels[i][j].getHeight());
				container.add(labels[i][j]);
			}
		}
		// The width counts only the first three columns, plus 5 pixels on each side and 10 pixels
		// between columns.
		width = colWidth[0]+colWidth[1]+colWidth[2]+30;
		int aktY = 5;
		Vector lines = new Vector();
		for (int i=0;i<termine.length;i++) {
			int aktX = 5;
			for (int j=0;j<labels[i].length;j++) {
				if (labels[i][j]!=null)
					if (labels[i].length>1)
						labels[i][j].setLocation(aktX,aktY);
					else {
						// Starting with the third row, a heading row is pushed down 10 pixels, and
						// a line is drawn 5 pixels above it across the panel.
						if (i>1) {
							aktY += 10;
							lines.add(new Line2D.Float(3,aktY-5,width-3,aktY-5));
						}
						labels[i][j].setLocation(width/2-labels[i][j].getWidth()/2,aktY);
					}
				aktX += colWidth[j]+10;
			}
			aktY += rowHeight[i];
		}
		container.lines = lines;
		height = aktY+5;
		container.setPreferredSize(new Dimension(width,height));
		getViewport().add(container);
		// The visible size is capped at 500x300 and leaves room for the scrollbar that will
		// appear. Example: content of 400x450 becomes 400 plus the scrollbar width by 300.
		if (height > 300) {
			width = Math.min(500,width+getVerticalScrollBar().getPreferredSize().width);
			height = 300;
		}
		if (width > 500) {
			height = Math.min(300,height+getHorizontalScrollBar().getPreferredSize().height);				
			width = 500;
		}
		// The 1-pixel border insets are added so the scroll pane's outer size fits the content.
		Insets i = getInsets();
		width = width+=i.left+i.right;
		height = height+=i.top+i.bottom;
	}

	public Dimension getPreferredSize() {
		System.err.println("getPreferredSize()");
		return new Dimension(width,height);
	}
	
	/**
	 * The tooltip is placed 20 pixels below the pointer. If it would cross the right edge minus 5,
	 * it moves left. If it would cross the bottom, it goes 2 pixels above the pointer when there
	 * is room, and otherwise sits 5 pixels above the screen bottom.
	 */
	public void initParameter(Point mousePos,Dimension maxSize) {
		Point p = new Point(mousePos.x,mousePos.y+20);
		if (mousePos.x+width > maxSize.width-5)
			p.x = maxSize.width-5-width;
		if (mousePos.y+height+20 > maxSize.height)
			if (mousePos.y > height+2)
				p.y = mousePos.y-height-2;
			else 
				p.y = maxSize.height-height-5;
		setLocation(p);
	}
	
	/**
	 * Only URLLabel fires "URL_Clicked", so the cast holds. The label's name carries the entry id.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("URL_Clicked")) 
			tool.setSelectedTermin(Integer.parseInt(((URLLabel)e.getSource()).getName()));			
	}

}
