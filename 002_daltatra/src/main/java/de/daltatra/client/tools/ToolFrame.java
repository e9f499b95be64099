/*
 * Shows a tool in its own window that cannot be resized. The constructor wraps the tool in a
 * scroll pane that has a vertical scroll bar and never a horizontal one. Calling setVisible(true)
 * moves the tool's view into that scroll pane as its viewport, then packs the window. doLayout
 * sizes the window from the tool's preferred and maximum sizes, and adds room for the scroll bar
 * when the preferred height is larger than the maximum height. The frame listens to its own window
 * events: closing the window hides the tool and sets it back to BaseTool.TOOL_STATE_INTERN.
 */
package de.daltatra.client.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ToolFrame extends JFrame implements WindowListener 
{
	private static final long serialVersionUID = -8577332497333861507L;
	BaseTool bt;
	
	JScrollPane scrollPane;
	
	public ToolFrame(BaseTool bt)
	{
		this.bt = bt;
		// The window icon is the second entry of the master client's baseImage array.
		setIconImage(bt.master.baseImage[1]);
		setResizable(false);
        // The scroll pane starts with bt as its view; setVisible later replaces the viewport with
        // bt.view.
        scrollPane = new JScrollPane(bt);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);        
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setOpaque(true);
        scrollPane.setBackground(Color.lightGray);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(scrollPane);

        this.addWindowListener(this);
	}

	public void setVisible(boolean b) {
		if(b) {
			// move the tool's view into this frame's scroll pane unless it is already there
			Container c = bt.view.getParent(); 
			if (c != null) {
				while (c!= null && c!=scrollPane) {
					c = c.getParent();
				}
				if (c == null) {
					bt.view.getParent().remove(bt.view);
					scrollPane.setViewport(bt.view);
				}
			}
			else
				scrollPane.setViewport(bt.view);
			
			// pack() lays out the frame, which runs the doLayout override below and fixes the
			// window size.
			pack();
		}
		super.setVisible(b);
	}
	
    public void doLayout()
    {

	    Dimension max = bt.getMaximumSize();
	    Dimension pref = bt.getPreferredSize();
        // For example, preferred 300x500 and maximum height 400 give 300x400, then the scroll bar
        // width is added (300 plus, say, 16 gives 316), the height becomes 402, and the frame
        // insets are added last.
        Dimension dim = new Dimension(pref.width, Math.min(max.height, pref.height));

        if(max.height < pref.height)
	    	dim.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;

	    dim.height += 2;
        Insets insets = getInsets();
        scrollPane.setBounds(insets.left, insets.top, dim.width, dim.height);
	    scrollPane.doLayout();

        dim.width += (insets.left + insets.right);
        dim.height += (insets.top + insets.bottom);

        // The frame cannot be resized, so this computed size is the window's final size.
        setSize(dim);
        super.doLayout();
    }

	public void windowActivated(WindowEvent arg0) {
	}

	public void windowClosed(WindowEvent arg0) {
	}

	public void windowClosing(WindowEvent arg0) {
		// Hiding the tool and setting the internal state tells the tool that it no longer lives in
		// this window.
		bt.setVisible(false);
		bt.setState(BaseTool.TOOL_STATE_INTERN);//Tool._set Schließen
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent arg0) {
	}
}
