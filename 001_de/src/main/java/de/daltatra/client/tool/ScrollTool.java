/*
 * Draws a custom scrollbar with arrow buttons, a track and a draggable thumb, and turns wheel,
 * click and drag input into scroll positions. The horizontal flag moves vPos against vMax and
 * panelWidth, and the vertical flag moves hPos against hMax and panelHeight. Each change clamps
 * the position and reports it to the ScrollListener, then calls validate. mouseDown stores the
 * grab offset that mouseDrag later uses. paint re-clamps both positions and draws the track and
 * thumb from the image sets loaded in the constructor.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

class ScrollTool extends BaseTool {
	
	/**
	 * The four fields vClickD, vClickDy, hClickD and hClickDy hold the drag state: -1 means no
	 * drag is in progress, and any other value is the grab offset inside the thumb set by
	 * mouseDown.
	 */
	Color bgCol = new Color(0,0,255,128);
	Color fgCol = new Color(255,255,0,128);
	boolean displayAlways = false;
	int scrollArrowSize = 13;
	int barOff = 0;
	int hMin = 0;
	int hMax= 500;
	int hPos = 0;
	int hClickD = -1;
	int hClickDy = -1;
	int vMin = 0;
	int vMax= 200;
	int vPos = 0;
	int vClickD = -1;
	int vClickDy = -1;
	int panelWidth, panelHeight;
	Image[] imgs,vimgs;
	ScrollListener bl;

	boolean horizontal = true;
	boolean vertical = true;
	
	public ScrollTool(){
		// Index 0 of each image set is the track, 1 and 2 are the arrow buttons and 3 is the
		// thumb, as paint uses them; the arrow image height sets the length of the arrow area.
		imgs = ImageStore.readImageSet("scroll","scroll/",new String[]{"bg.png","up.png","down.png","bar.png"});
		vimgs = ImageStore.readImageSet("vscroll","scroll/",new String[]{"vbg.png","vup.png","vdown.png","vbar.png"});
		scrollArrowSize = imgs[1].getHeight(null);
	}
	
	public void setImage(Image imgSet[]){
		imgs = imgSet;
		scrollArrowSize = imgs[1].getHeight(null);
		// barOff centres the thumb across the track, for example (17-11)/2 = 3 for a 17 px track
		// and an 11 px thumb.
		barOff = (imgs[0].getWidth(null)-imgs[3].getWidth(null))/2; 
	}
	
	public void setVMax(int max){
		vMax = max;
		if(vPos > vMax){
			vPos = vMax-panelWidth;
			// Reports hPos whenever vertical is set, otherwise vPos, as every notification in this
			// class does.
			if(bl!=null)bl.scrollChange(id,(vertical)? hPos:vPos);
		}
	}
	
	public void setHMax(int max) {
		hMax = max;
	}
	
	public int getVMax(){
		return vMax;
	}
	
	public int getHMax(){
		return hMax;
	}
	
	public void setAlways(boolean always){
		displayAlways = always;
	}
	
	public int getVPos(){
		return vPos;
	}
	
	public void setVPos(int pos){
		vPos = pos;
		if(bl!=null)bl.scrollChange(id,(vertical)? hPos:vPos);
	}

	public int getHPos(){
		return hPos;
	}
	
	public void setHPos(int pos){
		hPos = pos;
		if(bl!=null)bl.scrollChange(id,(vertical)? hPos:vPos);
	}
	
	public void setVSize(int size){
		panelWidth = size;
	}
	
	public void setHSize(int size){
		panelHeight = size;
	}
	
	@Override
	public void mouseWheel(int mx, int my, int notches){
		// Each wheel notch moves 12 units; with horizontal set the wheel drives vPos, otherwise
		// hPos.
		if(horizontal)vPos +=notches*12;
		if(!horizontal)hPos +=notches*12;

		if(hPos < 0)hPos = 0;
		if(vPos < 0)vPos = 0;
		// The upper clamp allows 16 units of slack beyond the panel size, unlike the click and
		// drag clamps.
		if(hPos+panelHeight-16 > hMax) hPos = hMax -panelHeight + 16; 
		if(vPos+panelWidth-16 > vMax) vPos = vMax -panelWidth + 16; 
		if(bl!=null){ 
			// When the content fits inside the panel, no notification is sent, but validate still
			// runs.
			if(vertical && panelHeight > hMax ) return;
			if(horizontal && panelWidth > vMax ) return;
			bl.scrollChange(id,(vertical)? hPos:vPos);
		}
		validate();
}

	@Override
	public void mouseDown(int mx, int my){
		// Same track geometry as paint: the two arrow areas and one extra pixel are taken off the
		// long side.
		int x=0,y=scrollArrowSize,w=width,h=height-2*scrollArrowSize-1;
		if(horizontal){
			x=scrollArrowSize;
			y=0;
			w=width-2*scrollArrowSize-1;
			h=height;
		}
		if(hMax == 0 || vMax == 0)return;
		// Converts positions to track pixels, for example h=100, hMax=500, panelHeight=100 and
		// hPos=200 give a 20 px thumb starting at 40.
		int scrSizeY = panelHeight*h/hMax;
		int scrPosY = hPos*h/hMax;
		int scrSizeX = panelWidth*w/vMax;
		int scrPosX = vPos*w/vMax;
		if(!horizontal){ 
		  scrPosX = 0;
		  scrSizeX = w;
		  if(scrSizeY < 8){
			scrSizeY = 8;
			if(scrPosY+8 > h)scrPosY = h - 8;
		  }
		}
		if(!vertical){ 
			  scrPosY = 0;
			  scrSizeY = h;
			  if(scrSizeX < 8){
				scrSizeX = 8;
				if(scrPosX+8 > w)scrPosX = w - 8;
			  }
		}
		// gespeicherte Position löschen
		hClickD = -1;
		hClickDy = -1;
		vClickD = -1;
		vClickDy = -1;
		// A click before the thumb moves 12 on the arrow and a page of 120 on the track. A click
		// after the thumb is also clamped to the upper bound.
		if(mx < x+scrPosX || my < y+ scrPosY){
			// Buttons klick vor dem Balken
			if(horizontal)vPos -= (mx < scrollArrowSize)? 12:120;
			if(!horizontal)hPos -= (my < scrollArrowSize)? 12:120;
			if(hPos < 0)hPos = 0;
			if(vPos < 0)vPos = 0;
			if(bl!=null)bl.scrollChange(id,(vertical)? hPos:vPos);
			validate();
			return;			
		}
		if(mx > x+scrPosX+scrSizeX || my > y+scrPosY+scrSizeY){
			// Buttons klick hinter dem Balken
			if(horizontal)vPos += (mx > width -scrollArrowSize)? 12:120;
			if(!horizontal)hPos += (my > height -scrollArrowSize)? 12:120;
			if(hPos+panelHeight>hMax)hPos = hMax - panelHeight;
			if(vPos+panelWidth>vMax)vPos = vMax - panelWidth;
			if(hPos < 0)hPos = 0;
			if(vPos < 0)vPos = 0;
			if(bl!=null)bl.scrollChange(id,(vertical)? hPos:vPos);
			validate();
			return;
		}
		// Scrollbar klick: Drag Anfang
		if(mx > x+scrPosX && mx < x+scrPosX+scrSizeX && my > y+scrPosY && my < y+scrPosY+scrSizeY){
			if(vertical){
				// Stores the pointer's offset inside the thumb, so that mouseDrag keeps the same
				// point of the thumb under the pointer.
				hClickD = my-scrPosY;
				hClickDy = my;
			}
			if(horizontal){
				vClickD = mx-scrPosX;
				vClickDy = mx;
			}
			validate();
		}
	}
	
	@Override
	public boolean mouseDrag(int mx, int my){
		int w=width-(2*scrollArrowSize+1),h=height-(2*scrollArrowSize+1);
		if(hClickD>-1){
			// Maps the thumb top back to a position: with h=100 and hMax=500, a thumb top at 40
			// gives hPos=(40*500)/100=200.
			hPos = ((my-hClickD) * hMax)/h;
			if(hPos+panelHeight>hMax)hPos = hMax - panelHeight;
			if(hPos<0)hPos=0;
		}		if(vClickD>-1){
			vPos = ((mx-vClickD)* vMax)/w;
			if(vPos+panelWidth>vMax)vPos = vMax - panelWidth;
			if(vPos<0)vPos=0;
		}
		if(vClickD>-1 || hClickD>-1){
			if(bl!=null)bl.scrollChange(id,(vertical)? hPos:vPos);
			validate();
		}
		return false;
	}
	
	/**
	 * Stretches img to height h by repeating its middle band, from row border onward, every step
	 * pixels, then draws the top and bottom border caps over the ends. The clip cuts off the last
	 * tile; for h=100, border=5 and step=70, tiles start at 5 and 75.
	 */
	public void drawVCuttedImage(Graphics g, Image img, int x, int y, int w, int h, int border, int step){
		g.setClip(x,y,w,h);
		for(int i = border; i < h; i+=step){
			g.drawImage(img,x,y+i,x+w,y+i+step,0,border,w,step+border,null);
		}
		g.drawImage(img,x,y,x+w,y+border,0,0,w,border,null);
		g.drawImage(img,x,y+h-border,x+w,y+h,0,img.getHeight(null)-border,w,img.getHeight(null),null);
		g.setClip(null);
	}
	/**
	 * The horizontal counterpart of drawVCuttedImage, tiling along the width instead of the
	 * height.
	 */
	public void drawHCuttedImage(Graphics g, Image img, int x, int y, int w, int h, int border, int step){
		g.setClip(x,y,w,h);
		for(int i = border; i < w; i+=step){
			g.drawImage(img,x+i,y,x+i+step,y+h,border,0,step+border,h,null);
		}
		g.drawImage(img,x,y,x+border,y+h,0,0,border,h,null);
		g.drawImage(img,x+w-border,y,x+w,y+h,img.getWidth(null)-border,0,img.getWidth(null),h,null);
		g.setClip(null);
	}

	@Override
	public void paint(Graphics g){
		int x=0,y=scrollArrowSize,w=width,h=height-2*scrollArrowSize-1;
		if(horizontal){
			x=scrollArrowSize;
			y=0;
			w=width-2*scrollArrowSize-1;
			h=height;
		}
		/////////////////////////////////////////////////////////////////////
		// Wenn die panelHeight groesser wird als die aktuelle hm
		// scrolle komplett nach oben
		if(hPos + panelHeight > hMax)hPos = hMax - panelHeight; 
		if(hPos<0)hPos=0;
		if(vPos + panelWidth > vMax)vPos = vMax - panelWidth; 
		if(vPos<0)vPos=0;
		// Keine Scrollbalken wenn groesse keine Bewegung moeglich
		if(vertical && panelHeight > hMax) if(horizontal && panelWidth > vMax) return;
		if(vertical && displayAlways){
			// Hintergrund
			drawVCuttedImage(g,imgs[0],x,y,w,h,5,250);
			// Button Hoch
			g.drawImage(imgs[1],0,0,null);
			// Button Runter
			g.drawImage(imgs[2],0,scrollArrowSize+h,null);
		}
		if(horizontal && displayAlways){
			// Hintergrund
			drawHCuttedImage(g,vimgs[0],x,y,w,h,5,250);
			// Button Hoch
			g.drawImage(vimgs[1],0,0,null);
			// Button Runter
			g.drawImage(vimgs[2],scrollArrowSize+w,0,null);
		}
		
		// Stops before the divisions below whenever an active axis has a zero maximum.
		if(hMax == 0 && vertical)return;
		if(vMax == 0 && horizontal)return;
		int scrSizeY = panelHeight*h/hMax;
		int scrPosY = hPos*h/hMax;
		int scrSizeX = panelWidth*w/vMax;
		int scrPosX = vPos*w/vMax;
		
		// Minimale Balkenpixel
		if(scrSizeX < 8){
			scrSizeX = 8;
			if(scrPosX+8 > w)scrPosX = w - 8;
		}
		// Minimale Balkenpixel
		if(scrSizeY < 8){
			scrSizeY = 8;
			if(scrPosY+8 > h)scrPosY = h - 8;
		}
		if(vertical && panelHeight < hMax){
			scrPosX = barOff;
			scrSizeX = w;

			// Hintergrund
			if(!displayAlways){ 
				drawVCuttedImage(g,imgs[0],x,y,w,h,5,250);
				// Button Hoch
				g.drawImage(imgs[1],0,0,null);
				// Button Runter
				g.drawImage(imgs[2],0,scrollArrowSize+h,null);
			}
			drawVCuttedImage(g,imgs[3],x+scrPosX,y+scrPosY,scrSizeX,scrSizeY,5,70);
		}
		if(horizontal && panelWidth < vMax){
			scrPosY = 0;
			scrSizeY = h;
			// Hintergrund
			if(!displayAlways){ 
				drawHCuttedImage(g,vimgs[0],x,y,w,h,5,250);
				// Button Hoch
				g.drawImage(vimgs[1],0,0,null);
				// Button Runter
				g.drawImage(vimgs[2],scrollArrowSize+w,0,null);
			}
			drawHCuttedImage(g,vimgs[3],x+scrPosX,y+scrPosY,scrSizeX,scrSizeY,5,70);
		}
	}
	
	public void setScrollListener(ScrollListener sl){
		bl = sl;
	}
}
