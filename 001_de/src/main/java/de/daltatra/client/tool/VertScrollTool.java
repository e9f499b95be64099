/*
 * A 13-pixel-wide vertical scrollbar whose position runs from 0 to 1000. Dragging moves it
 * relative to where the mouse went down and reports each change to a listener.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ScrollListener;

import java.awt.Graphics;
import java.awt.Image;

public class VertScrollTool extends BaseTool {
	
	Image[] imgs;
	int pos=0;
	int savePos=0, downY=-1;

	public VertScrollTool(Image[] imgs, int x, int y, int h, int pos) { 
		this.imgs=imgs; this.x=x; this.y=y; width=13; height=h; this.pos=pos;
		savePos = 0;
		downY=-1;
	}

	public VertScrollTool(Image[] imgs, int x, int y, int h) {
		this.imgs=imgs; this.x=x; this.y=y; width=13; height=h; pos=0;
		savePos = 0;
		downY=-1;
	}
	
	ScrollListener scrollListener;

	public void setScrollListener(ScrollListener sl) {
		scrollListener = sl;
	}
	
	@Override
	public void mouseDown(int px, int py) { downY=py; savePos=pos; }
	@Override
	public void mouseUp(int px, int py) { downY=-1; }
	@Override
	public boolean mouseDrag(int px, int py) { 
		if (downY>-1) {
			// A drag over height-26 pixels covers the full range. With height 126, a 50-pixel drag
			// adds 500.
			int delta = (py-downY)*1000/((height-26));
			pos = savePos+delta;
			if (pos>1000) pos = 1000;
			if (pos<0) pos = 0;
			validate();
			if (scrollListener!=null) {
				scrollListener.scrollChange(id, pos);
				// Returns true only when a listener received the change.
				return true;
			}		
		}
		return false;
	}
	
	@Override
	public void paint (Graphics g ){
		// Clipping keeps the track image above the bottom cap.
		g.setClip(0,0,width,height-13);
		g.drawImage(imgs[0],0,0,null);
		g.setClip(0,0,width,height);
		g.drawImage(imgs[1],0,height-13,null);
		// The thumb spans y 13 to height-26. With height 126 and pos 500, it is drawn at y 56.
		g.drawImage(imgs[2],1,13+pos*(height-39)/1000,null);
		g.setClip(0,0,1024,768);
	}
	
}
