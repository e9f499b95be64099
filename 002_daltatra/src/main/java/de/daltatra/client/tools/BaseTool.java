/*
 * A Swing base component for client tools that can sit in one of two hosts: an internal frame on
 * the client's layered pane or a separate tool frame. construct must run before anything that
 * shows, moves, titles or resizes the tool, because it creates both frames and the viewport. The
 * state bitmask records which host is used, and setVisible and setState show or hide the matching
 * frame. Every child added gets a listener that brings the internal frame to the front on a mouse
 * press. init sends a registration message and then runs updateGUI on the event thread.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class BaseTool extends JComponent implements MouseListener,MouseMotionListener,MouseWheelListener {
	private static final long serialVersionUID = -2154400956140061442L;
	public Client master;
    ToolFrame externalFrame;
    InternalToolFrame internalFrame;
	JViewport view;
	/**
	 * The two placement values are separate bits, so state is tested and changed with masks.
	 */
	public final static int TOOL_STATE_INTERN=1;
	public final static int TOOL_STATE_EXTERN=2;
	/**
	 * One listener instance is shared, so recursiveRemove detaches exactly what recursiveAdd
	 * attached.
	 */
	private ToolToFrontListener toFront = new ToolToFrontListener(this);
	static class ToolToFrontListener extends MouseAdapter
	{
		final BaseTool tool;
		ToolToFrontListener(BaseTool tool) {this.tool=tool;}
		public void mousePressed(MouseEvent e){
			if(tool.isStateSet(TOOL_STATE_INTERN))
				{
				JLayeredPane lp = tool.master.getLayeredPane();
				// Position 0 keeps the frame in its current layer but moves it to the front within
				// that layer.
				lp.setLayer(tool.internalFrame,JLayeredPane.getLayer(tool.internalFrame),0);
				}
		}
	}
	
     /**
      * Starts as internal, so the first setVisible call targets internalFrame.
      */
     int state = TOOL_STATE_INTERN;
     public Image toolImg;
     public Image toolIconImg;
     private String text = "";
     private boolean active = false;
     protected boolean initialized=false;


    public BaseTool() {
        super();
        this.setOpaque(false);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
        setFocusable(false);
    }


    public void construct(final Client master) {
        this.master = master;
        externalFrame = new ToolFrame(this);
        internalFrame = new InternalToolFrame(this);
		view = new ToolViewPort(this);
		view.setView(this);
        // This must come after both frames exist, because the overridden setVisible uses one of
        // them.
        setVisible(false);
        master.getLayeredPane().add(internalFrame, JLayeredPane.PALETTE_LAYER);
    }
    
    public void destruct(){}
    public void buildGUI(){}
	public void updateGUI(){}
    /**
     * Blocks until updateGUI has finished on the event thread, and any exception from
     * invokeAndWait is dropped. initialized is set even if updateGUI failed.
     */
    public void init() {
    	sendInit();
        if(SwingUtilities.isEventDispatchThread())
        	updateGUI();
        else
        try {
        	SwingUtilities.invokeAndWait(new Runnable(){
				public void run() {
		        	updateGUI();
				}
        	});
        } catch (Exception e1){}
        initialized=true;
    }
    
	/**
	 * The flag is set before init runs, so a nested checkInit call made during init does nothing.
	 */
	public void checkInit(){if(!initialized){initialized=true;init();}}
    public void sendInit()
    {
        // Tool beim Server anmelden
        Data d = master.makeData(20000);
        d.v.addElement(this.getName());
        master.sendDataObject(d);
    }
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if ( (state & TOOL_STATE_INTERN) > 0)
            internalFrame.setVisible(visible);
        else
        {
            externalFrame.setVisible(visible);
            // Hiding an external tool switches it back to internal. The component is already
            // invisible here, so setState only changes the bit and does not toggle any frame.
            if(!visible) setState(TOOL_STATE_INTERN);
            else externalFrame.toFront();
        }
    }
    
    public String getHelp(){return null;}

    public boolean isStateSet(int askState)
    {
		// True only when every bit of askState is set, so askState 0 always returns true.
		if( (state & askState) == askState ) return true;
		else return false;
    }
    public void setState(int newState)
    {
    	int mask =  (TOOL_STATE_EXTERN | TOOL_STATE_INTERN);
    	// A value with neither placement bit leaves state unchanged.
    	if( (newState & mask) > 0 )
    	{
	        // 0xffff XOR 3 gives 0xfffc, which clears both placement bits.
	        state &= (0xffff ^ mask );	//Bedeutende States loeschen
	        // A value with both bits set (3) matches no case, so both bits stay cleared.
	        switch( ( newState & mask) )	//Neue Bits eintragen
	        {
	    	    case TOOL_STATE_INTERN:
	    	        // A hidden tool only records the new mode; the frames are swapped only while
	    	        // it is shown.
	    	        if (isVisible())
	    	        {
	    	            externalFrame.setVisible(false);
	    	            internalFrame.setVisible(true);
	    	        } state |= TOOL_STATE_INTERN;break;
				case TOOL_STATE_EXTERN:
	    	        if (isVisible())
	    	        {
	    	        	internalFrame.setVisible(false);
	    	        	externalFrame.setVisible(true);
	    	        } state |= TOOL_STATE_EXTERN;break;
	        }
    	}
    }

    // Startpositionen einstellen
    public void setStartLocation(int x, int y)
    {
        internalFrame.setLocation(x, y);
        externalFrame.setLocation(x, y);
    }

    public void setText(String text) 
    {
    	// A null text is stored as an empty string, but the frame title still receives the
    	// argument as given.
    	if(text == null) this.text = ""; else this.text = text;
		externalFrame.setTitle(text);
    }

    public String getText()
    {
		return text;
    }


	public boolean isActive() {return active;}
	public void setActive(boolean active)
	{
		// Layout and the client's icon bar are refreshed only when the flag actually changes.
		if(this.active != active)
		{
			this.active=active;
			doLayout();
			master.icons.repaint();
		}
	}
	public void getData(int typ,Data dat){}
	public void getDataThreadSave(int typ, Data dat){}
	public void maximize(){setVisible(true);};
	
	public void setSize(int width, int height) {
		// Comparing the size before and after means the host frame is revalidated only on a real
		// size change while the tool is visible.
		Dimension oldSize=getSize();
        super.setSize(width,height);
        if(!oldSize.equals(getSize()) && this.isVisible()) revalidateFrame();
    }

	public void setBounds(int x,int y,int width,int height){
		Dimension oldSize=getSize();
        super.setBounds(x,y,width,height);
        if(!oldSize.equals(getSize()) && this.isVisible()) revalidateFrame();
	}
	
	public void revalidateFrame(){
		Component c=this;
        // Walks up the parents until it reaches one of the tool's own frames; it ends at null if
        // neither frame contains the tool, and then no branch below runs.
        while(c!=null && c!=internalFrame && c!=externalFrame){
        	c=c.getParent();
        }
        // The external frame is invalidated and validated at once, while the internal frame gets a
        // Swing revalidate.
        if(c instanceof ToolFrame){
        	((ToolFrame)c).invalidate();
        	((ToolFrame)c).validate();
        }
        if(c instanceof InternalToolFrame){
        	((InternalToolFrame)c).revalidate();
        }
	}

	public boolean hasMenu(){return false;}
	public JPopupMenu setMenu(JPopupMenu men) {return men;}
	public void menuSelected(String id) {}
	public String hasAction() {return null;}
	public boolean isHidden(){return false;}
	public String getBubbleText(){return null;}
	public String getBubbleInfo(){return null;}

    ///////////////////////////////////////////////
    // Maus Events
    public void mouseClicked(MouseEvent e)  { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseDragged(MouseEvent e) { }
    public void mouseMoved(MouseEvent e) { }
    public void mouseWheelMoved(MouseWheelEvent e) { }
	
   
	protected void addImpl(Component comp, Object constraints, int index)
	{
		super.addImpl(comp, constraints, index);
		// The new component and its current subtree get the bring-to-front listener.
		recursiveAdd(comp);
	};
	public void remove(int idx)
    {
		// The listener is detached before the component is removed. A failure, such as a bad
		// index, is ignored here and left to super.remove.
		try{recursiveRemove(getComponent(idx));}catch(Exception hmm){};
		super.remove(idx);
    }
	public void removeAll()
    {
		// The children are copied to an array before super.removeAll empties the container.
		Component[] comps = getComponents();
		for (int i=0; i<comps.length; i++)
		{
			try{recursiveRemove(comps[i]);}catch(Exception hmm){};
		}
		super.removeAll();
    }

	
	private void recursiveAdd(Component c) {
		c.addMouseListener(toFront);
		if ( c instanceof Container) {
			Component[] comps = ((Container)c).getComponents();
			for (int i=0; i<comps.length; i++)
				{recursiveAdd(comps[i]);}
		}
	}

	private void recursiveRemove(Component c) {
		c.removeMouseListener(toFront);
		if ( c instanceof Container) {
			Component[] comps = ((Container)c).getComponents();
			for (int i=0; i<comps.length; i++)
				{recursiveRemove(comps[i]);}
			}
	}
	
	
}
