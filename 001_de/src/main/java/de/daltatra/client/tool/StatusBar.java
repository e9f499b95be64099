/*
 * Bottom bar that paints a background image and holds StatusTool children. A child is placed
 * either on a grid by append or at exact coordinates by appendXY, and both activate it.
 */
package de.daltatra.client.tool;

import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Statusleiste unten
 *
 */
public class StatusBar extends BaseTool {

    int row = 24;
    int col = 52;

    int offx = 8;
    int offy = 3;

    BufferedImage bkgr;

    public StatusBar(){
	width = 395;
	height = 52;
	x=0;
	y=0;
	bkgr = ImageStore.getOneImage("status/statusleiste.png");
    }
    
    public StatusBar(String im){
    	bkgr = ImageStore.getOneImage("status/"+im);
    	width = bkgr.getWidth();
    	height = bkgr.getHeight();
    	x=0;
    	y=0;

    }

    public void setOff(int ox,int oy){
	offx = ox;
	offy = oy;
    }

    public void append(StatusTool bt,int xp,int yp){
	add(bt);
	// Grid cells are col by row pixels, shifted by the offset. For example, xp=2 and yp=1 with the
	// defaults give x=112, y=27.
	bt.x = col*xp + offx;
	bt.y = row*yp + offy;
	bt.setActive(true);
    }

    public void appendXY(StatusTool bt,int x,int y){
	add(bt);
	bt.x = x;
	bt.y = y;
	bt.setActive(true);
    }

    public void paint(Graphics g){
    int wi = width;
    // Above 1400 pixels, the first 1400 columns are drawn as they are. The area from 1398 to the
    // right edge is filled from the image's leftmost columns.
    if(wi>1400){
    	wi = 1400;
    	g.drawImage(bkgr,1398,0,width+2,height,0,0,width-1400+2,height,null);
    }
	g.drawImage(bkgr,0,0,wi,height,0,0,wi,height,null);
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getOffx() {
        return offx;
    }

    public int getOffy() {
        return offy;
    }
}
