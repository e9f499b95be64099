/*
 * A message view that wraps a JTextArea in this scroll pane; text added through appendText keeps
 * the caret on the newest line while autoScroll is on. The vertical scrollbar listener turns
 * autoScroll off while the user drags away from the bottom and back on near it. Mouse listeners on
 * the text area switch cursors and, on a Ctrl-click or other-button release, build a context menu
 * from cl.colFrame whose choices return through actionPerformed. createNew must run before any of
 * this, since it wires the listeners, the viewport and the client reference both menu methods use.
 */
package de.daltatra.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A Component representing the area in the client that shows messages.
 * 
 * JScrollPane with contained JTextArea
 * 
 */


class BSWTextAreaJClassic extends JScrollPane implements BSWTextArea,AdjustmentListener,MouseListener,ActionListener {

    private static final long serialVersionUID = -4151137320347080265L;

    /**
     * Read by the constructor for line wrapping and by appendText on every call to choose the
     * caret position.
     */
    public boolean wrapMode = false;
    
    // Instance-Vars
	JTextArea jt = new JTextArea("",1,1);
	boolean autoScroll=true;
	PopupMenu contextMenu;
    Client cl=null;
    static Cursor textCursor;
    static Cursor defaultCursor;

	
	public BSWTextAreaJClassic() {
		
        jt = new JTextArea("",0,60);
        if( wrapMode ) {
            jt.setWrapStyleWord(true);
            jt.setLineWrap(true);
        }
        // The cursors are static, so they are created once and shared by all instances; if
        // creation throws, both fall back to this component's current cursor.
        if( textCursor == null ) {
            try {
                textCursor = new Cursor(Cursor.TEXT_CURSOR);
                defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
            } catch( Exception e ) {
                textCursor = this.getCursor();
                defaultCursor = this.getCursor();
            }
        }
		
	}

    public void createNew(Client c,String t,int w, int h) {
        cl=c;
        jt.setDoubleBuffered(true);
        JScrollBar vbar = getVerticalScrollBar();
        vbar.addAdjustmentListener(this);
        jt.addMouseListener(this);
        setViewportView(jt);
        setDoubleBuffered(true);
        appendText(t);
        jt.setSize(w*12,h*12);
        this.setSize(w*12,h*12);
		this.setSize(new Dimension(100, 50));
        
    }
 	public void appendText(String t) {
		jt.append(t);
		if( autoScroll ){
			// Without wrapping, the caret goes to the start of the last line: for "a\nb" the last
			// newline is at 1, so the caret goes to 2; with no newline or in wrap mode it goes to
			// the end.
			int w=jt.getText().lastIndexOf('\n');
			if( w==-1 || wrapMode )
				jt.setCaretPosition(jt.getText().length());
			else
				jt.setCaretPosition(w+1);
		}
 	}
 	public void setText(String t) {
		jt.setText(t);
 	}
 	public String getText() {
        return jt.getText();
 	}
 	public void setEditable(boolean e) {
		jt.setEditable(e);
	}

	public void setBackground(Color col)  {
		super.setBackground(col);
		// Calls made while the superclass constructor runs find jt still null, because field
		// initializers run afterwards.
		if( jt!=null )
			jt.setBackground(col);
	}

		public void setForeground(Color col) {
		    if( jt!=null )
		        jt.setForeground(col);
    }
	public void setFont(Font fo) {
		super.setFont(fo);
		if( jt!=null )
		    jt.setFont(fo);

    }




 	public void append(String t) {
		appendText(t);
 	}
 	
	public void validate() {
		jt.validate();
		jt.repaint();
		super.validate();
		this.repaint();
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if( e.getValueIsAdjusting()){
			JScrollBar vbar = getVerticalScrollBar();
			// Near bottom means within 10 of the maximum, e.g. value 480, visible 100, maximum 590
			// gives 590 >= 590, so autoScroll stays on.
			autoScroll = (vbar.getValue()+vbar.getVisibleAmount()+10 >= vbar.getMaximum());
		}
	}
	
	/**
	 * Not needed but mandatory for MouseListener 
	 */
	public void mouseClicked(MouseEvent e) {}
	
	/**
	 * Sets the "Text"-cursor when entering 
	 */
	public void mouseEntered(MouseEvent e) {
		setCursor(textCursor);	
	}
	
	
	/**
	 * Sets the default cursor when leaving the window
	 */
	public void mouseExited(MouseEvent e) {
		setCursor(defaultCursor);
	}
	
	/**
	 * Not needed but mandatory for MouseListener
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Generates the pop-up menu when a button other than the first is
	 * released or Ctrl is held
	 */
	public void mouseReleased(MouseEvent e) {
		if( (e.getModifiers() & InputEvent.CTRL_MASK) != 0 || e.getButton() >= MouseEvent.BUTTON2)  {
		    
		    Point p  = e.getPoint();
		    // Shifts the click point by the scroll offsets before showing the menu on this pane.
		    p.translate(-getHorizontalScrollBar().getValue(), -getVerticalScrollBar().getValue());
		    
		    Component parent = BSWTextAreaClassic.getMatchingParent(this);
		    PopupMenu pop;
		    
		    // Popup menus in different contexts
		    if( parent instanceof CollectionPanel ) {
		        CollectionPanel cp = (CollectionPanel) parent;
		        pop = cl.colFrame.createContextMenu(this, cp.list.getSelectedIndex(), cp.list.getSelectedItem(), e.getSource());
		    } else {
		        // Any parent that is not a CollectionPanel is cast to TellFrame, and its teller is
		        // passed with the fixed index 99.
		        pop = cl.colFrame.createContextMenu(this, 99, ((TellFrame)parent).teller, e.getSource());
		    }
		    
			// Add menu to text area and set ActionListener
			pop.addActionListener(this);
			// Detaches the previous menu so only the newest one stays added to this pane.
			if (contextMenu != null) this.remove(contextMenu);
			contextMenu = pop;
			this.add(pop);
			
			pop.show(this,p.x,p.y);
			e.consume();
		}		
	}

	/**
	 * Handles the events from the pop-up menu
	 */
	public void actionPerformed(ActionEvent e) {
		String telli = "";
		// sel stays 1 and telli comes from the TellFrame unless the parent is a CollectionPanel.
		int sel = 1;
	    Component parent = BSWTextAreaClassic.getMatchingParent(this);
	    // Get the current player marked
	    if( parent instanceof CollectionPanel ) {
	        CollectionPanel cp = (CollectionPanel) parent;
		    telli = cp.list.getSelectedItem();
		    sel = cp.list.getSelectedIndex();
	    } else {
	        telli = ((TellFrame)parent).teller;
	    }

		cl.colFrame.menuSelection(e, sel,telli);
	}
}
