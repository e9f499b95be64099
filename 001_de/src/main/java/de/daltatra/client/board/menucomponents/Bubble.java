/*
 * Draws a speech bubble: a white rounded box with a two-layer shadow and a triangular tail,
 * sitting just above the anchor point pos. With no width the text is one line as wide as it
 * measures. With a width, ImageStore.breakString wraps the text into lines and the box takes that
 * width. paint reads all state fresh on each call, so setFont and setAlign take effect on the next
 * paint.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

public class Bubble {
	public int timeToLive = 0;
	long startZeit=0;
	String text;
	Point pos;
	int align=0; // 2 = tail on the right, otherwise on the left
	int width=-1;
	Font bubbleFont=ImageStore.norm12Font;
	int location;
	
	
	public Bubble(Point p,  String te) {
		text = te;
		pos=p;
	    startZeit=System.currentTimeMillis();
		
	}
	public Bubble(Point p,  String te, int align) {
		text = te;
		pos=p;
		startZeit=System.currentTimeMillis();
		this.align=align;
	}
	public Bubble(Point p, String te, int align, int wi) {
		
		text = te;
		pos=p;
		startZeit=System.currentTimeMillis();
		width=wi;
		this.align=align;
	}
	public void setFont(Font b){
		bubbleFont=b;
	}
	public void setAlign(int align) {
		this.align=align;
	}
	
	public void paint(Graphics backG){
		backG.setFont(bubbleFont);
		String gameYell=text;
		String[] s=null;
		// bx starts 2 pixels left of the anchor, and by starts at the anchor before it is lifted
		// by the box and tail height.
		int bx=pos.x-2,by=pos.y;
		// One text line plus 2 pixels of padding; the wrapped case below replaces this with the
		// line count times the font height.
		int bh=backG.getFontMetrics().getHeight()+2;
		int bw=backG.getFontMetrics().stringWidth(gameYell);
		// breakstrings!
		if(width>-1){
			s=ImageStore.breakString(gameYell, bubbleFont, width);
			bw=width;
			bh=s.length*backG.getFontMetrics().getHeight()+2;
		}
		by-=bh+12+1;
		// by is now pos.y - bh - 13, so the tail tip at by + bh + 12 lands 1 pixel above the
		// anchor.
		int r=12;
		boolean right =false;
		if(align==1)right=false;
		if(align==2)right=true;
		
		// Two offset fills build a soft shadow down and right before the white box is drawn over
		// it.
		backG.setColor(Tools.shadowCol);
		backG.fillRoundRect(bx+2, by+2, bw+8, bh, r, r);
		backG.fillRoundRect(bx+1, by+1, bw+8+2, bh+2, r, r);
		backG.setColor(Color.white);
		backG.fillRoundRect(bx, by, bw+8, bh, r, r);
		backG.setColor(Color.black);
		backG.drawRoundRect(bx, by, bw+8, bh, r, r);
		// The left tail spans bx+8 to bx+16 on the box's bottom edge, with its tip 12 pixels lower
		// at bx+6; align 2 mirrors it near the right end.
		int[] wx={bx+8,bx+16,bx+6};
		int[] wy={by+bh,by+bh,by+bh+12};
		if(right){
			wx=new int[]{bx+bw-8,bx+bw-16,bx+bw-6};
			wy=new int[]{by+bh,by+bh,by+bh+12};
		}
		backG.setColor(Color.white);
		
		
		backG.fillPolygon(wx,wy,3);
		backG.setColor(Color.black);
		// Only the two slanted edges are outlined, so the white fill hides the box border where
		// the tail joins it.
		backG.drawLine(wx[0],wy[0],wx[2],wy[2]);
		backG.drawLine(wx[1],wy[1],wx[2],wy[2]);
		
		if(width!=-1){
			// Each wrapped line moves down one font height from the first baseline.
			for(int i=0;i<s.length;i++){
				backG.drawString(s[i],bx+4,by+1+backG.getFontMetrics().getAscent()+i*backG.getFontMetrics().getHeight());
			}
		}else backG.drawString(gameYell,bx+4,by+1+backG.getFontMetrics().getAscent());
		
	}
	
	


}
