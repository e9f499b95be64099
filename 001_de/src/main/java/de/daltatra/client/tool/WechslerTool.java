/*
 * A dialog for picking up to three units from five resources, each limited by its toBuy count.
 * Each click on a resource icon adds one unit and swaps in a button set that includes JA. paint
 * lists the coin value per resource and the summed value of the selection. getSel packs the counts
 * into one int.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class WechslerTool extends DialogTool implements ButtonListener {
	
	Image roh[];
	int[] toBuy,muenzWert=new int[6];
	public int[] selected = new int[6];
	int userLevel=0;
	int wanted=0,give=-1;
	int rohYPos=0;
	int stufe = 0;

	public WechslerTool(Image[] imgs, String headline, int toBuy[], int x, int y,
			int width,int height) {
		
		// The dialog is 36 px taller than requested.
		super(x,y,width,height+36);
		this.toBuy = toBuy;
		this.roh = imgs;
		setHeadLine(headline,true);
		rohYPos=152;

	}

	@Override
	public void afterAdd(int id) {
		// The initial buttons omit JA, so confirming requires at least one selection.
		removeAllTextButtons();
		addTextButton("NEIN",this.width-90);
		addTextButton("NEU",30);
		super.afterAdd(id);
	}
	
	@Override
	public void setActive(boolean active){
		super.setActive(active);
	}
	
	public void setRohstoffe(int[] buy) {
		toBuy = buy;
	}
	
	public void setWert(int[] muenzWert, int stufe) {
		this.muenzWert=muenzWert;
		this.stufe = stufe;
	}
	
	@Override
	public void buttonPressed(BaseTool button) {
	    master.repaint();
		super.buttonPressed(button);
	}
	
	
	@Override
	public void mouseDown(int x, int y){
		// Five 40-px icon slots start 100 px left of centre, with y between rohYPos and
		// rohYPos+40.
		int center = 10+(this.width-20)/2;
		center-=100;
		for(int i=0;i<5;i++) {
			if(x>center+i*40&&x<center+i*40+40&&y>rohYPos&&y<rohYPos+40
					&&selected[i]<toBuy[i]&&countSel()<3) {
				selected[i]++;
				removeAllTextButtons();
				addTextButton("JA",this.width-140);
				addTextButton("NEIN",this.width-90);
				addTextButton("NEU",30);
				setActive(true);
			}
		}
		super.mouseDown(x,y);
		
	}

	
	
	
	public int countSel() {
		int i,sum=0;
		for(i=0;i<5;i++)
			sum += selected[i];
		return sum;
	}
	
	public int getSel(){
		int res=0;
		// Counts go in 2-bit fields, resource 0 lowest. Since the total never exceeds 3, each
		// count fits. For example, {1,0,2,0,0} gives 1|2<<4 = 33.
		for(int i=0;i<5;i++) res|=(selected[i]<<(i*2));
		return res;
	}
		
	String[] namen = { "Holz","Lehm","Schaf","Getreide","Erz" };
	@Override
	public void paint (Graphics g ) {
		int center = 10+(this.width-20)/2;
		
		super.paint(g);
		g.setColor(ImageStore.textColLight);
		g.setFont(ImageStore.norm12Font);
		int sum=0;
		
		int oy = 12;
		
		for(int i=0;i<5;i++) {
			// The sum leaves out stufe, which appears only as the "(+n)" label.
			sum+=selected[i]*muenzWert[i];
			g.drawString(t(namen[i]),30,oy+32+i*14+12);
			g.drawLine(30,oy+32+i*14+13,this.width-30,oy+32+i*14+13);
			g.drawString(""+muenzWert[i],this.width-50,oy+32+i*14+12);
			if(selected[i]>0) 
				g.drawString(selected[i]+"x",this.width-80,oy+32+i*14+12);
		}
		g.setFont(ImageStore.norm14Font);
				
		g.drawString(t("Summe M\u00fcnzen:")+(stufe>0?" (+"+stufe+")":""),30,oy+32+70+14);
		g.drawLine(30,oy+32+70+17,this.width-30,oy+32+70+17);
		g.drawLine(30,oy+32+70+15,this.width-30,oy+32+70+15);
	
		g.drawString(""+sum,this.width-50,oy+32+70+14);
		center-=100;
		g.setColor(Color.black);
		g.drawRect(center-5,rohYPos-5,210,50);
		g.drawRect(center-3,rohYPos-3,206,46);
		
		for(int i=0;i<5;i++) {
			// Each resource stacks its remaining unselected icons 2 px apart, using images 6..10
			// of the set.
			for(int j=0;j<toBuy[i]-selected[i];j++) 
				g.drawImage(roh[6+i],center+i*40+j*2,rohYPos+j*2,null);
		}
		
	}
	
	
	
}
