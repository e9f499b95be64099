/*
 * Draws a fixed-layout tooltip: a name line, then three rows, each with two images and two
 * right-aligned numbers taken from points. mode selects the scale: it picks the image size from
 * imageSize and multiplies every padding. Placement and background come from
 * BaseTooltip.correctPosition and drawBackground, using the position that initParameter stored.
 */
package de.daltatra.client.util.tooltips;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class EinfachGenialTooltip extends BaseTooltip {
	protected Image[] egImages;
	public int mode;
	protected int[] points;
	/**
	 * mode indexes this array, so only 0, 1 and 2 are valid.
	 */
	protected int[] imageSize = {26,39,52};
	protected int[] fontDimension;
	protected int playerNo;
	protected String name;
	
	public EinfachGenialTooltip(Image[] egImages,Font font,int mode) {
		bodyFont = font;
		this.egImages = egImages;
		this.mode = mode;
		playerNo = -1;
		name = "";
	}
	
	public void paint(Graphics g) {
		g.setFont(bodyFont);
		FontMetrics fm = g.getFontMetrics();
		// The metrics are measured once, on the first paint, from bodyFont and then reused. Slot 0
		// is the width reserved for a number, measured as the string "88".
		if (fontDimension==null) {
			fontDimension = new int[5];
			fontDimension[0] = fm.stringWidth("88");
			fontDimension[1] = fm.getHeight();
			fontDimension[2] = fm.getAscent();
			// This is the baseline offset that centers a number vertically within its image row.
			// Example: mode 0, image 26, line height 14, ascent 11 gives 13-7+11-1 = 16.
			fontDimension[3] = (int)(imageSize[mode]/2.0-fontDimension[1]/2.0+fontDimension[2]-(mode+1)*1);
		}
		int[] padding = new int[3];
		padding[0] = (mode+1)*2;
		padding[1] = (mode+1)*8;
		padding[2] = (mode+1)*10;
		// The width is the larger of the two image-and-number columns and the name plus padding.
		// The height is one text line plus three image rows.
		Rectangle rect = new Rectangle(x,y,
			Math.max(fontDimension[0]*2+imageSize[mode]*2+padding[2],fm.stringWidth(name)+padding[1]),
			fontDimension[1]+imageSize[mode]*3+padding[0]);
		correctPosition(rect,maxX,maxY);
		drawBackground(g,rect);
        g.setColor(Color.black);
		g.drawString(name,rect.x+padding[0],rect.y+fm.getAscent()+padding[0]);
		// These are the x positions of the left image, the right image, the left number and the
		// right number.
		int[] xPoints = 
			{rect.x,rect.x+padding[1]+fontDimension[0]+imageSize[mode],
			 rect.x+imageSize[mode],rect.x+imageSize[mode]*2+fontDimension[0]+padding[1]};
		for (int i=0;i<3;i++) {
			int aktY = rect.y+fontDimension[1]+padding[0]+imageSize[mode]*i;
			g.drawImage(egImages[5+i],xPoints[0],aktY,null);
			g.drawImage(egImages[8+i],xPoints[1],aktY,null);
			if (points!=null) {
				String p = Integer.toString(points[i]);
				// Numbers are right-aligned in the reserved width. points[i] fills the left column
				// and points[i+3] the right column, so points must hold at least six values.
				g.drawString(p,xPoints[2]+fontDimension[0]-fm.stringWidth(p),aktY+fontDimension[3]);
				p = Integer.toString(points[i+3]);
				g.drawString(p,xPoints[3]+fontDimension[0]-fm.stringWidth(p),aktY+fontDimension[3]);
			}
		}		
	}
	
	public void setPoints(int[] points) {
		this.points = points;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPlayerNo() {
		return playerNo;	
	}
	public void setPlayerNo(int playerNo) {
		this.playerNo = playerNo;
	}
}
