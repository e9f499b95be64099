/*
 * Provides a fixed 213x35 toolbar that places ButtonTool children from left to right over a
 * background image. It finds, enables, disables or labels them by name. Each name-based method
 * splits its argument on commas and matches names ignoring case, and every child is cast to
 * ButtonTool.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class ShortCutTool extends BaseTool {
	int lastOff = 6;
	Image background;
	ButtonListener bl;

	public ShortCutTool(){
		width = 213;
		height = 35;
		x = 0;
		y = 0;
		background = ImageStore.getOneImage("buttons/leiste-shortcut.png");
	}
	
	/**
	 * Places the button at the running offset, centres it vertically and advances the offset by
	 * the button width plus the gap, so buttons are positioned in the order they are appended.
	 */
	public void append(ButtonTool bt, int offset){
		add(bt);
		bt.x = lastOff;
		bt.y = (height/2)-(bt.height/2);
		lastOff += bt.width+offset;
		// The bar's listener is only given to buttons that have none, so setButtonListener must be
		// called before append for it to take effect.
		if(bt.bl==null)bt.setButtonListener(bl);
		bt.setActive(true);
	}

	
	public void setBubbleText(String names, String text){
		StringTokenizer st = new StringTokenizer(names,",");
		while(st.hasMoreTokens()){
			String na = st.nextToken();
			Enumeration e = childs.elements();
			while(e.hasMoreElements()){
				ButtonTool bt = (ButtonTool)e.nextElement();
				if(bt.name.equalsIgnoreCase(na))bt.setBubbleText(text,true);
			}
		}		
	}


	/**
	 * Returns the first child whose name matches, or null if none does.
	 */
	public ButtonTool getButton(String name){
			Enumeration e = childs.elements();
			while(e.hasMoreElements()){
				ButtonTool bt = (ButtonTool)e.nextElement();
				if(bt.name.equalsIgnoreCase(name))return bt;
			}
			return null;
		}		

	
	public void disable(String names){
		StringTokenizer st = new StringTokenizer(names,",");
		while(st.hasMoreTokens()){
			String na = st.nextToken();
			Enumeration e = childs.elements();
			while(e.hasMoreElements()){
				ButtonTool bt = (ButtonTool)e.nextElement();
				if(bt.name.equalsIgnoreCase(na))bt.disable();
			}
		}		
	}

	public void enable(String names){
		StringTokenizer st = new StringTokenizer(names,",");
		while(st.hasMoreTokens()){
			String na = st.nextToken();
			Enumeration e = childs.elements();
			while(e.hasMoreElements()){
				ButtonTool bt = (ButtonTool)e.nextElement();
				if(bt.name.equalsIgnoreCase(na))bt.enable();
			}
		}		
	}
	
	
	public void disableAll(){
		if(childs==null)return;
		Enumeration e = childs.elements();
		while(e.hasMoreElements()){
			((ButtonTool)e.nextElement()).disable();
		}		
	}
	public void enableAll(){
		if(childs==null)return;
		Enumeration e = childs.elements();
		while(e.hasMoreElements()){
			((ButtonTool)e.nextElement()).enable();
		}		
	}
	
	
	public void setButtonListener(ButtonListener bl){
		this.bl = bl;
	}
	
	@Override
	public void paint(Graphics g) {
		g.drawImage(background,0,0,null);
	}

}
