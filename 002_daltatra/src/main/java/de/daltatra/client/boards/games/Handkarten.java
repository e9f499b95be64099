/*
 * Lays out a row of hand cards that widen near the mouse pointer and narrow away from it, and
 * reports clicks and painting through named callbacks. init recomputes every card rectangle from
 * the pointer position and the anchor set by setPos, so setPos must be called before the layout is
 * meaningful. mouseMove reruns init on each pointer move, mouseDown passes the clicked index to a
 * "CardSelect" callback, and paint draws each rectangle either by default or through a
 * "CardPainter" callback.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

class Handkarten extends GameBoardElement {
	final static int ZOOM_CARD = 0;
	
	final static int FIXED_CARD = 1;
	
	int cardMode = FIXED_CARD;

	final static int ALIGN_CENTER = 0;
	
	final static int ALIGN_RIGHT = 1;
	
	final static int ALIGN_LEFT = 2;

	int alignment = ALIGN_RIGHT;
	
	Rectangle[] karten = new Rectangle[24];

	int kartenWidth = 150, kartenHeight = 220;
	
	int range = 6;
	
	int minimumSize = 10;
	int maximumSize = 75;
	
	/**
	 * Starts with 24 cards, centred and zooming, laid out as if no card were under the pointer.
	 */
	public Handkarten() {
		for (int i = 0; i < karten.length; i++)
			karten[i] = new Rectangle(i * kartenWidth, 0, kartenWidth,
					kartenHeight);

		alignment = ALIGN_CENTER;
		cardMode = ZOOM_CARD;
		init(-1, -1, -1);
	}
	
	public void setAnzKarten(int w) {
		karten = new Rectangle[w];
		for (int i = 0; i < karten.length; i++)
			karten[i] = new Rectangle(i * kartenWidth, 0, kartenWidth,
					kartenHeight);
		init(-1, -1, -1);
	}

	int initIndex = -1;
	/**
	 * With no card under (x, y), index stays -700, so every card falls outside range and gets
	 * minimumSize.
	 */
	public void init(int target, int x, int y) {
		int index=-700;
		double across=0;
		for(int i=0;i<karten.length;i++)
		{
			Rectangle check=karten[i];
			if(cardMode==FIXED_CARD) check = new Rectangle(karten[i].x,karten[i].y,kartenWidth,kartenHeight);
			if(check.contains(x,y)) 
			{
				index=i;
				// across is how far along the hovered card the pointer lies, from 0 at its left
				// edge towards 1 at its right edge.
				across=(x-karten[i].x)/(double)karten[i].width;
			}
		}
		initIndex=index;
		for(int i=0;i<karten.length;i++)
		{
			
				// Cards within six of the hovered one shrink along a cosine curve: with across at
				// 0, the card just right of it gets 10 + round(64 × (cos(π/6) + 1) / 2) = 70
				// pixels, while the hovered card gets 75.
				if (i >= index-range && i <= index+range)
				if(i==index) karten[i].width=maximumSize;
				else if(i<index) karten[i].width = (int) (minimumSize + Math.round(((maximumSize - minimumSize) - 1)
						* (Math.cos(((i-index-across+1) / (double) range) * Math.PI) + 1) / 2));
				else karten[i].width = (int) (minimumSize + Math.round(((maximumSize - minimumSize ) - 1)
						* (Math.cos(((i-index-across) / (double) range) * Math.PI) + 1) / 2));
			else {
				karten[i].width = minimumSize;
			}
		}
		int tw=0;
		for(int i=0;i<karten.length;i++) tw+=karten[i].width;
		int c=px;
		if(alignment==ALIGN_RIGHT) c=px-tw;
		if(alignment==ALIGN_CENTER) c=px-(cardMode==FIXED_CARD?kartenWidth-minimumSize:0)/2;
		if(alignment==ALIGN_LEFT) c=px;
		for(int i=0;i<karten.length;i++)
		{
			// Height keeps the 150:220 card proportion, and in zoom mode each card's bottom sits
			// at py.
			karten[i].height=karten[i].width*kartenHeight/kartenWidth;
			karten[i].y=py-(cardMode==FIXED_CARD?kartenHeight+karten[i].height/6:karten[i].height);
			karten[i].x=c;
			// When centred, half the total width is subtracted, so 24 cards at 10 pixels each
			// start at px - 120.
			if(alignment==ALIGN_CENTER) karten[i].x=c-tw/2;
			c+=karten[i].width;
		}
	}
	
	int px,py;
	
	public void setPos(int x,int y){px=x;py=y;}

	public boolean mouseMove(MouseEvent me, int x, int y){
		int savInit=initIndex;
		init(-1,x,y);
		// True when a card is hovered now or was before, so the caller also redraws when the
		// pointer leaves the cards.
		if(initIndex>-1 || savInit>-1) return true;else return false;}

	public boolean mouseDown(MouseEvent me, int x, int y) {
		int index=-1;
		// If several rectangles contain the point, the highest index wins.
		for(int i=0;i<karten.length;i++)
		{
			Rectangle check=karten[i];
			if(cardMode==FIXED_CARD) check = new Rectangle(karten[i].x,karten[i].y,kartenWidth,kartenHeight);
			if(check.contains(x,y)) 
			{
				index=i;
			}
		}
		if(index>-1 && hasCall("CardSelect"))
		{
			// Errors from the reflective call are printed and the click is still reported as
			// handled.
			try {
				((GameBoardElement.Callable) calls.get("CardSelect")).method.invoke(((GameBoardElement.Callable) calls.get("CardSelect")).object,new ParameterObject(new Integer(index)));
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}
	
	public void paint(Graphics g) {
		for(int i=0;i<karten.length;i++)
			if(cardMode==FIXED_CARD)
				drawCard(g,i,karten[i].x,karten[i].y,kartenWidth,kartenHeight);
			else
				drawCard(g,i,karten[i].x,karten[i].y,karten[i].width,karten[i].height);
	}
	
	public void drawCard(Graphics g,int nr,int x,int y,int w,int h) {
		// Without a "CardPainter" callback each card is a white rounded rectangle with a black
		// outline; otherwise the callback receives the graphics, the card number and its bounds.
		if (!hasCall("CardPainter")) {			
			g.setColor(Color.white);
			g.fillRoundRect(x, y, w, h, 8, 8);
			g.setColor(Color.black);
			g.drawRoundRect(x, y, w, h, 8, 8);
		} else {
			try {
				((GameBoardElement.Callable) calls.get("CardPainter")).method.invoke(((GameBoardElement.Callable) calls.get("CardPainter")).object,new ParameterObject(g,new Integer(nr),new Rectangle(x,y,w,h)));
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
		}
	}
}
