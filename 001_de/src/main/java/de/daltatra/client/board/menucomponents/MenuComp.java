package de.daltatra.client.board.menucomponents;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Common contract for the menu widgets in this package: painting, mouse input, placement, a string
 * value and name, and lifecycle hooks, which these choosers leave empty.
 */
public interface MenuComp {
	
	public void paint(Graphics u);
	public void mouseDown(int x,int y);
	public void mouseMove(int x,int y);
	
	public Rectangle getPlace();
	public void setPlace(Rectangle r);
	public String getValue();
	public String getName();
	public void setName(String n);
	public void init();
	public void start();
	public void stop();
	



}
