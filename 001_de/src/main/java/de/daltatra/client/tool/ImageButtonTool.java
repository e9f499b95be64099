/*
 * Button that paints one chosen overlay image on top of its normal look.
 */
package de.daltatra.client.tool;

import java.awt.Graphics;
import java.awt.Image;

public class ImageButtonTool extends ButtonTool {
	Image[] overlayImg;
	int activeImg=-1;

	public ImageButtonTool(String name, int x, int y,Image[] o) {
		super(name,x,y);
		overlayImg=new Image[o.length];
		for (int i=0;i<o.length;i++)
			overlayImg[i]=o[i];
	}
	public int getActiveImg() {
		return activeImg;
	}
	public void setActiveImg(int activeImg) {
		this.activeImg = activeImg;
	}
	public void paint(Graphics g)
	{
		super.paint(g);
		// The default activeImg of -1 shows no overlay; any other value indexes the array copied
		// in the constructor.
		if (activeImg>-1)
			g.drawImage(overlayImg[activeImg],0,0,null);
	}	
}
