/*
 * Shows a player's stack of up to four pieces, read from spDat entries 11 to 14 of a
 * WuestensohnBoard, with a height bubble on hover. Both paint and mouseMove read board unchecked,
 * so setBoard has to run first.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.WuestensohnBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.Tools;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class WuestensohnUserPopTool extends BaseTool{
public int nr=0;
Image[] baseImg;
int si=10;
WuestensohnBoard board;
public BufferedImage tileD=null;

	public WuestensohnUserPopTool(int nr,int x,int y){
		this.nr=nr;
		this.x = x;
		this.y = y;
		this.width = 50;
		this.height = 80;
		setActive(true);
	}
	
	String bubbleText=null;
	
	public void mouseLeave(@SuppressWarnings("unused") int x, @SuppressWarnings("unused") int y){
		// Clears the shared bubble only if this tool set one.
		if(bubbleText!=null) Tools.setBubble(null, 0, 0);
		bubbleText=null;
	}
	
	public boolean mouseMove(int mx,int my){
		for(int i=3;i>=0;i--){
			// Scanned from column 3 down to 0, so with overlapping hit areas the lowest column
			// matches last and wins.
			if(mx>i*si && mx<i*si+board.baseImg[5].getWidth(null)/2 && my>50){
				int si,hi;
				si=board.steinColSize[nr][i];
				hi=board.getPoeppelNumber(nr, i);
				// Shadows the field si; the height is steinColSize[nr][i], raised by 4 for piece
				// numbers 37 and up.
				if(hi>=37) si+=4;
				if(board.spDat[nr][11+i]>0) bubbleText=t("H\u00f6he: ")+si;
			}
		}
		if(bubbleText!=null) Tools.setBubble(new String[]{bubbleText}, getScreenPos().x+mx, getScreenPos().y+my);
		return true;
	}
	
	public void setBoard(WuestensohnBoard board){
		this.board=board;
	}
	
	public void paint(Graphics g){
		if(tileD!=null) g.drawImage(tileD,0,0,null);
		if(board.spDat[nr]==null) return;
		for(int i=0;i<4;i++){
			int w=board.spDat[nr][11+i];
			if(w>0){
				// Scaled to 17x26; y is 50-4*(3-i), so column 0 sits 12 pixels higher than column
				// 3.
				g.drawImage(board.baseImg[board.getPoeppelNumber(nr,w-1)],i*si,50-4*(3-i),17,26,null);
			}
		}
	}
}
