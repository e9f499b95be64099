/*
 * A transparent viewport for a tool that tiles InternalToolFrame.frameImg[10] across its whole
 * area before painting normally. That static image must be loaded before the first paint; tiles at
 * the edges are clipped by the component bounds.
 */
package de.daltatra.client.tools;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JViewport;

public class ToolViewPort extends JViewport
{
	private static final long serialVersionUID = 8622579845028862056L;
	BaseTool bt;
	
	public ToolViewPort(BaseTool bt)
	{
		super();
		this.bt = bt;
		setOpaque(false);
		
	}
	
    protected void paintComponent(Graphics g)
    {
    	InternalToolFrame internalFrame = bt.internalFrame;
		Image bg = InternalToolFrame.frameImg[10];
		// tile the background image over the whole viewport
		int fh = this.getHeight(), fw = this.getWidth();
		int ih = bg.getHeight(null), iw = bg.getWidth(null);
		for (int i = 0; i < fh; i+=ih)
			for (int j = 0; j < fw; j+=iw)
				g.drawImage(bg, j, i, null);
    	
    	super.paintComponent(g);
	}
}
