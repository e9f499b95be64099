/*
 * An overlay that draws a row of cards through the card board and records a hover rectangle for
 * each, so mouse moves can set the board's hovered card and move its info bubble. setCardGameBoard
 * must be called before painting or mouse events, since both use sb. setData stores the card ids
 * and position value next to the base overlay data, and radarBub is rebuilt only in paint, so hit
 * tests use the last painted layout.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.games.boards.CardGameBoard;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class CardGameOverlayTool  extends OverlayTool{

	protected CardGameBoard sb;
	public Vector<CardGameBoard.BubblePlace> radarBub=new Vector<CardGameBoard.BubblePlace>();
	
	int[] imgId=new int[0];
	int pos=0;
	public CardGameOverlayTool(){
		super();
	}

	public void setCardGameBoard(CardGameBoard l){
		sb=l;
	}
	
	public void setData(Image[] im,String[] bub,long[] lt, int[] ids, int pos){
		imgId=ids;
		this.pos=pos;
		super.setData(im,bub,lt);
		
	}
	
	

	public void mouseDown(int x,int y){
		// right mouse button
		if(ListenerManager.currentEvent.getButton()==3){
			// A right click resets lastMove only while bubbleSleeper is Integer.MAX_VALUE.
			if(sb.bubbleSleeper==Integer.MAX_VALUE)
				 {
				sb.lastMove=0;
				master.repaint();
			}		
		}
	}
	
	public boolean mouseMove(int x,int y){
		if(data==null||noData) return false;
		sb.lastMove=System.currentTimeMillis();
		int oldBubbleCard=sb.bubbleCard;
		sb.bubbleCard=-1;

		// If places overlap, the last match wins; no match leaves -1.
		for(CardGameBoard.BubblePlace bp:radarBub){
			if(bp.contains(x,y))
			   sb.bubbleCard=bp.getId();
		}
		if(sb.bubbleCard!=oldBubbleCard){
			sb.bubbleInfo.setActive(false);
			sb.bubbleInfo.toFront();
			sb.bubbleInfo.setPlace(x+this.x,y+this.y);
			master.repaint();
		}
		overlayListener.overlayClick(-1);
		Tools.setBubble(null,0,0);
		return false;
	}

	protected void addBubbleInfo(int id,int errId,int rx,int ry){
		radarBub.add(sb.new BubblePlace(id,errId,rx,ry,170,170));
	}
	protected void addBubbleInfo(int id,int errId,int rx,int ry,int width,int height){
		radarBub.add(sb.new BubblePlace(id,errId,rx,ry,width,height));
	}
	
	public void mouseLeave(int x, int y) {
		 overlayListener.overlayClick(-1);
		 Tools.setBubble(null,0,0);
		 
	}
	
	public void paint(Graphics g) {
		
		if(data==null||noData) return;
		radarBub.clear();
		for(int j=0;j<data.length;j++){
			sb.paintCard(g,imgId[j]|0x1400,4,pos|(j<<1),-1);
			// Each card but the last gets only its deltax slice as hover area, the last the full
			// card size; bubble ids are the card ids plus one.
			addBubbleInfo(imgId[j]+1,0,offx+j*deltax,offy+j*deltay,(j<data.length-1)?deltax:CardGameBoard.felddim[2][0],CardGameBoard.felddim[2][1]);
		}
	}

}
