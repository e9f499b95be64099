/*
 * Shows a small confirmation panel that asks whether to remove a rumour and offers Ja and Nein
 * buttons. The panel is created hidden, and its owner turns it on and off. Either button sends the
 * master a data object of type 100 that carries the integer 7 and a one-element int array. That
 * array holds 0x100 for Ja and 0xff for Nein.
 */
package de.daltatra.client.games.tools;

import de.Data;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class WuestensohnGeruechteOkTool extends BaseTool implements ButtonListener{
	Image bg;
	TextButtonTool tja;
	TextButtonTool tnein;
	
	TextRectangle te=new TextRectangle();

	public WuestensohnGeruechteOkTool(int x,int y){
		this.x=x;
		this.y=y;
		width=292;
		height=40;
		bg=ImageStore.getOneImage("wuestensohnPics/bgback.png");
		
		// Both buttons sit to the right of the text area, which starts at x=8 and is 170 pixels
		// wide, so they don't overlap the question.
		tnein=new TextButtonTool(180+50,5,"Nein");
		tja=new TextButtonTool(180,5,"Ja");
		tnein.setButtonListener(this);
		tja.setButtonListener(this);
		add(tja);
		add(tnein);
		
		te.setText(t("Wollen Sie das Gerücht entfernen?"));
		te.setRect(new Rectangle(8,2,170,36));
		
		// Starts hidden; the rumour board activates the panel only when the player may remove a
		// rumour.
		setActive(false);
	}
	/**
	 * Overridden so the two child buttons always follow the panel's own active state.
	 */
	public void setActive(boolean active){
		super.setActive(active);
		tja.setActive(active);
		tnein.setActive(active);
	}
	public void buttonPressed(BaseTool bt){
		if (bt==tja){
			Data dat=master.makeData(100);
			dat.v.addElement(new Integer(7));
			dat.v.addElement(new int[]{0x100});
			master.sendDataObject(dat);			
		}
		if (bt==tnein){
			Data dat=master.makeData(100);
			dat.v.addElement(new Integer(7));
			dat.v.addElement(new int[]{0xff});
			master.sendDataObject(dat);
		}
	}
	public void paint(Graphics g){
		super.paint(g);
		
		g.drawImage(bg,0,0,null);
		te.setGraphics(g);
		te.setFont(ImageStore.norm12Font);
		te.paint();
	}
}
