/*
 * Button whose highlighted and pressed flags can be set from code; it picks its image from these
 * flags together with hover, up and disabled state.
 */
package de.daltatra.client.tool;

import java.awt.Graphics;
import java.awt.Image;

public class HighButtonTool extends ButtonTool {
	boolean highlighted = false;
	boolean pressed=false;

	public HighButtonTool(String name, int x, int y) {
		super(name,x,y);
	}
	public HighButtonTool(String name, int x, int y,String bubble) {
		super(name,x,y,bubble);
	}
	public HighButtonTool(String name, int x, int y,String bubble,boolean def){
		super(name,x,y,bubble,def);
	} 
	public HighButtonTool(Image i0, int x, int y) {
		super(i0,x,y);
	}
	public HighButtonTool(Image i0, Image i1, int x, int y) {
		super(i0,i1,x,y);
	}
	public HighButtonTool(Image i0, Image i1, Image i2, int x, int y) {
		super(i0,i1,i2,x,y);
	}
	public HighButtonTool(Image i0, Image i1, Image i2, Image i3, int x, int y) {
		super(i0,i1,i2,i3,x,y);
	}
	public HighButtonTool(Image i0, Image i1, Image i2, Image i3, int x, int y, int id) {
		super(i0,i1,i2,i3,x,y,id);
	}	
	public void setHigh(boolean b)
	{
		highlighted=b;
	}
	public boolean getHigh()
	{
		return highlighted;
	}
	public boolean getPressed() {
		return pressed;
	}
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
	public void setActive(boolean flag)
	{
		// Deactivating clears both flags, so the button is not still highlighted when it is shown
		// again.
		if (!flag)
			{
			pressed=flag;
			highlighted=flag;
			}
		super.setActive(flag);
	}
	public void paint(Graphics g) 
	{
		if (img!=null)
		{
			// A single strip holds five frames stacked in fifths: 0 normal, 1 down, 2 hover, 3
			// disabled, 4 hover and down. Hover adds 2 and being down or pressed adds 1; the sum 3
			// moves to 4 because frame 3 is the disabled frame.
			int which=0;
			if (highlighted||mouseInside)
				which+=2;
			if (!(up&&(!pressed)))
				which++;
			if (which==3)
				which=4;
			if (disabled)
				which=3;
			if (!hidden)
			{
				int hi=img.getHeight()/5;
				g.drawImage(img, 0,0, img.getWidth(),hi,0,hi*which, img.getWidth(),hi*(which+1), null);
			}
		} else 
		{
		if (!hidden)
		{
			if (disabled)
				g.drawImage(imgs[4], 0, 0, null);
			else
			{
				// With separate images, imgs[1] is shown only when the button is both not up and
				// pressed is set.
				if ((!up)&&pressed)
					g.drawImage(imgs[1], 0, 0, null);
				else
				{
					if (highlighted||mouseInside)
						g.drawImage(imgs[2], 0, 0, null);
					else
						g.drawImage(imgs[0], 0, 0, null);
				}
			}
		}
		else
			if (mouseInside)
				g.drawImage(imgs[0], 0, 0, null);
		}
	}
}
