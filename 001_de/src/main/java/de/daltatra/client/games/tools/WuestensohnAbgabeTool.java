/*
 * Small 200x75 panel of four 50-pixel columns showing amounts; hovering a column marks it with
 * "-1", and a click sends that column index to master as a data object of code 100 carrying 5 and
 * {column, -1, -1}.
 */
package de.daltatra.client.games.tools;

import de.Data;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class WuestensohnAbgabeTool  extends BaseTool{
Image background;

int mouseOver=-1;
int amount[]=new int[4];
public WuestensohnAbgabeTool(int xx,int yy){
    	x=xx;
    	y=yy;
    	width=(200);
    	height=(75);

background=ImageStore.getOneImage("wuestensohnPics/abgabe.png");

this.setActive(false);
}
public void mouseLeave(int mx,int my){
    mouseOver=-1;
}

public void mouseEnter(int mx,int my){
    mouseOver=-1;

}
public boolean  mouseMove(int mx,int my){
    int OldWo=mouseOver;
    // Column under the pointer, e.g. mx = 120 gives 2; the panel repaints only when it changes.
    mouseOver=mx/50;
   if (mouseOver!=OldWo)validate();
return true;
}
 public void mouseDown(int mx,int my){
 	int wo=mx/50;
 	mouseOver=wo;
 	System.err.println("Senden"+wo);
 	Data dat;
 	dat=master.makeData(100);
											   dat.v.addElement(new Integer (5));
											   dat.v.addElement(new int[]{wo, -1, -1});
											   master.sendDataObject(dat);
 }
    @Override
	public void paint(Graphics g) {
        super.paint(g);
        g.drawImage(background,0,0,null);

        g.setFont(ImageStore.norm12Font);
        String z="Abgabe";
        g.drawString(z,(100 - g.getFontMetrics().stringWidth(z) / 2),(20));
        	for	(int i=0;i<4;i++){
        // Amounts are right-aligned at each column's x + 41, so setAmount must supply at least
        // four values.
        z=""+amount[i]+(mouseOver==i ?"-1 ":"")+"x";
        g.drawString(z,(41+i*50 - g.getFontMetrics().stringWidth(z)),(65));}
    }
    public void setAmount(int[] value) {
	    amount=value;
    }


}
