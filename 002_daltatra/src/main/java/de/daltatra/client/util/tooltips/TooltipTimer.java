/*
 * Listens to the mouse on tooltip-capable components and shows a tooltip once the pointer has
 * rested for 600 ms. When the timer fires, the event source, if it is a TooltipProvider, is asked
 * for a tooltip at that point. A tooltip that is a Component is placed in screen coordinates and
 * shown in a Swing Popup. Any other tooltip is stored and painted by the source through
 * paintTooltip during master.repaint. Moving, exiting, pressing or entering another component
 * clears the state through hidePopup.
 */
package de.daltatra.client.util.tooltips;

import de.daltatra.client.Client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

public class TooltipTimer
	implements MouseListener,MouseMotionListener,ActionListener
{
	private Client master;
	private MouseEvent me;
	private Object source;
	public Tooltip tt;
	private Component ttComp;
	/**
	 * This is the rest delay; mouseMoved restarts it while no tooltip is shown.
	 */
	private Timer timer = new Timer(600,this);
	private Popup popup;
	
	public TooltipTimer(Client master) {
		this.master = master;
	}

	public void destruct() {
		timer.stop();
		timer = null;
	}
	
	/**
	 * This uses the last mouse event stored by mouseMoved. Clearing it afterwards stops a second
	 * firing without new movement.
	 */
	public void actionPerformed(ActionEvent e) {
		timer.stop();
		try {
			hidePopup();
			if (me != null) {
				tt = getTooltip(me);
				if (tt!=null) {
					source = me.getSource();		
					if (tt instanceof Component) {	
						ttComp = (Component)tt;
						tt.initParameter(
							getLocationOnScreen(me),
							Toolkit.getDefaultToolkit().getScreenSize());
						// The popup uses the location that initParameter has just set on the
						// component.
						popup = PopupFactory.getSharedInstance().getPopup((Component)source,ttComp,ttComp.getX(),ttComp.getY());
						// Listening on the popup itself lets mouseEntered and mousePressed tell
						// events inside the popup apart and keep it open.
						ttComp.addMouseListener(this);
						popup.show();	
					} else 
						tt.initParameter(me.getPoint(),((Component)source).getSize());
					master.repaint();
				}
			}		
			me = null;
		} 	catch (NullPointerException ex) {}
	}
	
	public void paintTooltip(Object source,Graphics g) {
		// Drawing happens only for a non-popup tooltip, and only into the component that produced
		// it.
		if (tt!=null && popup==null && source!=null && this.source==source)
			tt.paint(g);
	}
	
	public void mouseMoved(MouseEvent e) {
		me = e;
		if (tt!=null) {
			Tooltip newtt = getTooltip(e);
			// If the provider returns the same tooltip object, it stays shown. A different object,
			// null included, clears it and starts a new delay.
			if (newtt != tt) {
				tt = null;
				master.repaint();
				timer.start();
			}
		} else
			timer.restart();
		if (ttComp != null) {
			Point p = getLocationOnScreen(e);
			Rectangle r = new Rectangle(ttComp.getLocationOnScreen(),ttComp.getSize());
			// The area that keeps the popup open reaches 5 pixels left, right and below and 25
			// pixels above, which covers the 20-pixel gap between the pointer and the popup.
			r.setBounds(r.x-5,r.y-25,r.width+10,r.height+30);
			if (!r.contains(p) && tt == null)
				hidePopup();
		}
	}
	
	
	protected Tooltip getTooltip(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		Object src = e.getSource();
		Tooltip newTt = null;
		if (src instanceof TooltipProvider)
			newTt = ((TooltipProvider)src).getTooltip(x,y);
		return newTt;		
	}

	/**
	 * Converts the event point to screen coordinates by offsetting it with the source's screen
	 * position.
	 */
	protected Point getLocationOnScreen(MouseEvent e) {
		Component c = (Component)e.getSource();
		Point p1 = c.getLocationOnScreen();
		Point p2 = e.getPoint();
		p1.translate(p2.x,p2.y);
		return p1;				
	}
	
	public void hidePopup() {
		if (ttComp != null) {
			ttComp.removeMouseListener(this);
			ttComp = null;
		}
		if (popup!=null) {
			popup.hide();
			popup=null;
		}
		tt = null;
		source = null;		
	}

	public void mouseExited(MouseEvent e) {
		if (ttComp != null) {
			Point p = getLocationOnScreen(e);
			Rectangle r = new Rectangle(ttComp.getLocationOnScreen(),ttComp.getSize());
			if (!r.contains(p))
				hidePopup();
		}
		timer.stop();
		if (tt!=null) {
			tt = null;
			master.repaint();
		}
		me = null;
	}

	public void mouseDragged(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) { 
		// Entering the popup component does not hide it; entering any other component does.
		if (ttComp!=e.getSource())
			hidePopup(); 
	}
	
	public void mousePressed(MouseEvent e) { 
		if (ttComp!=e.getSource()) 
			hidePopup(); 
	}
	
	public void mouseReleased(MouseEvent e) { 
		if (ttComp!=e.getSource()) 
			hidePopup(); 
	}
}
