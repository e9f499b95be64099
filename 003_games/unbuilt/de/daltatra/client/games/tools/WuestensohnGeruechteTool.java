/*
 * Shows the rumour board: a pile of face-down tokens at jittered positions, and four rows of two
 * slots. setGeruechte stores the server state and sets the pile size to six minus the filled
 * slots. In each slot value, the low four bits give the face, bits 4-6 the colour, and 0x80 a
 * flag. mouseMove tracks the hovered pile token or slot for highlighting. mouseDown sends the
 * master type-100 messages with code 7. The embedded confirm panel is active only on the player's
 * turn while some slot is flagged.
 */
package de.daltatra.client.games.tools;

import de.Data;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class WuestensohnGeruechteTool extends BaseTool{
	Image[] baseImg;
	/**
	 * A value of 0 marks an empty slot; any other value is packed as described above.
	 */
	int[][] geruechte=new int[4][2];
	
	/**
	 * A value above 0 is the face of a token held at the cursor; it changes the slot-click message
	 * and is drawn under the mouse.
	 */
	int picked=-1;
	WuestensohnGeruechteOkTool geruechteOkTool;
	boolean myTurn=false;

	
	public WuestensohnGeruechteTool(int x,int y){
		this.x=x;
		this.y=y;
		width=350;
		height=80;
		// Field initializers, including placesX and placesY declared further down, run before the
		// constructor body, so shuffle can fill them here.
		shuffle();
		// paint uses baseImg[0] as the backdrop, baseImg[1] for hidden tokens and baseImg[1+face]
		// for shown faces.
		String[] otherStuff={"warentab.png","ohr.png","zp-2_20x20.png","zp-1_20x20.png","zp-5.png","zp+1_20x20.png","zp+2_20x20.png"};
		baseImg=ImageStore.readImageSet("imagesWSGeruechte","wuestensohnPics/",otherStuff);
		// The confirm panel sits 50 pixels above the board.
		geruechteOkTool=new WuestensohnGeruechteOkTool(45,-50);
		geruechteOkTool.setActive(false);
		add(geruechteOkTool);
	}
	public boolean openMode=false;
	public void setOpen(boolean open){
		openMode=open;
		this.validate();
	}
	public void setGeruechte(int[][] geruechte,int picked,boolean myTurn){
		this.myTurn=myTurn;
		this.picked=picked;
		this.geruechte=geruechte;
		// For example, three filled slots leave a pile of 3.
		stapelSize=6-countGeruechte();
		geruechteOkTool.setActive(false);
		for (int i=0;i<4;i++)
			for (int j=0;j<2;j++)
				if (geruechte[i][j]!=0 && (geruechte[i][j]&0x80)==0x80 && myTurn) geruechteOkTool.setActive(true);
	}
	int selGeruechtG=-1;
	int selGeruechtS=-1;
	int overGeruechtG=-1;
	int overGeruechtS=-1;
	int overStapel=-1;
	
	int stapelSize=6;
	public void shuffle(){
		for (int i=0;i<6;i++){
			// X jitter is 0..19, and Y is i*10 plus -2..1, so the pile stacks downward.
			placesX[i]=(int)(Math.random()*20);
			placesY[i]=(int)(Math.random()*4)-2+i*10;
		}
	}
	public int countGeruechte(){
		int c=0;
		for (int i=0;i<4;i++)
			for (int j=0;j<2;j++)
				if (geruechte[i][j]!=0) c++;
		return c;
	}
	int mx,my;
	public boolean mouseMove(int x,int y){
		mx=x;my=y;
		// Hover is packed as row*16+slot so that one int comparison detects a change; no hover
		// gives -17.
		int oldOver=overGeruechtG*16+overGeruechtS;
		int oldStapel=overStapel;
		overGeruechtG=-1;
		overGeruechtS=-1;
		overStapel=-1;
		stapelSize=6-countGeruechte();
		for (int i=0;i<stapelSize;i++)
			if (x>placesX[i] && y>placesY[i] && x<placesX[i]+21 && y<placesY[i]+21) overStapel=i;
		for (int i=0;i<4;i++)
			for (int j=0;j<2;j++)
				if (x>40+felderX[i]+j*40 && y>5+felderY[i] && x<40+felderX[i]+j*40 +21 && y<5+felderY[i]+21) { overGeruechtG=i;overGeruechtS=j;}
		
		// Repaints when a token is carried, since it follows the cursor, or when the hover target
		// changed.
		if (picked>0 || oldStapel!=overStapel || oldOver!=overGeruechtG*16+overGeruechtS) validate();
		return true;
	}
	/**
	 * Uses the stapelSize last computed by setGeruechte, mouseMove or paint.
	 */
	public void mouseDown(int x,int y){
		for (int i=0;i<stapelSize;i++)
			if (x>placesX[i] && y>placesY[i] && x<placesX[i]+21 && y<placesY[i]+21) {
				Data dat=master.makeData(100);
				dat.v.addElement(new Integer(7));
				// A pile click sends the array {0}.
				dat.v.addElement(new int[1]);
				master.sendDataObject(dat);
				break;
			}
				
		for (int i=0;i<4;i++)
			for (int j=0;j<2;j++)
				if (x>40+felderX[i]+j*40 && y>5+felderY[i] && x<40+felderX[i]+j*40 +21 && y<5+felderY[i]+21) {
					selGeruechtG=i;selGeruechtS=j;
					// A slot click sends {1,row,slot} while a token is carried and {2,row,slot}
					// otherwise.
					if (picked>0) {
						Data dat=master.makeData(100);
						dat.v.addElement(new Integer(7));
						dat.v.addElement(new int[]{1,i,j});
						master.sendDataObject(dat);						
					} else {
						Data dat=master.makeData(100);
						dat.v.addElement(new Integer(7));
						dat.v.addElement(new int[]{2,i,j});
						master.sendDataObject(dat);						
					}
				}
	}
	int placesX[]=new int[6];
	int placesY[]=new int[6];
	/**
	 * Rows 0 and 1 use the right column and rows 2 and 3 the left, relative to the backdrop at
	 * (40,5).
	 */
	int[] felderX=new int[]{232,232,83,83};
	int[] felderY=new int[]{10,40,10,40};
	public boolean sblink=false;
	/**
	 * Indexed by colour bits 4-6; only four entries exist, so colours must be 0..3.
	 */
	Color[] farben=new Color[]{Color.blue,Color.yellow,Color.red,new Color(255,0,255)};
	public void paint(Graphics g){
		g.drawImage(baseImg[0],40,5,null);
		stapelSize=6-countGeruechte();
		for (int i=0;i<stapelSize;i++){
			// A translucent shadow offset by 2 pixels sits under each pile token.
			g.setColor(new Color(0,0,0,64));
			g.fillRect(placesX[i]+2,placesY[i]+2,20,20);
			g.drawImage(baseImg[1],placesX[i],placesY[i],null);
			if (sblink) {				
				g.setColor(new Color(255,255,255,64));
				g.fillRect(placesX[i],placesY[i],20,20);
			}
			if (i==overStapel){
				g.setColor(new Color(255,255,255,64));
				g.fillRect(placesX[i],placesY[i],20,20);
				g.setColor(new Color(255,255,255));
				g.drawRect(placesX[i],placesY[i],20,20);				
			}
		}
		for (int i=0;i<4;i++)
			for (int j=0;j<2;j++){
				if (geruechte[i][j]!=0) {
					int col=(geruechte[i][j]>>4)&7;
					int imgIndex=0;
					// && binds before ||, so the face is shown for a flagged slot on the player's
					// turn, or whenever openMode is set.
					if ((geruechte[i][j]&0x80)==0x80 && myTurn || openMode) imgIndex=geruechte[i][j]&0x0f;
					g.drawImage(baseImg[1+imgIndex],40+felderX[i]+j*40,5+felderY[i],null);
					// Hidden tokens get a translucent tint and border in their colour.
					if (imgIndex==0) {
						g.setColor(new Color(farben[col].getRed(),farben[col].getGreen(),farben[col].getBlue(),64));
						g.fillRect(40+felderX[i]+j*40,5+felderY[i],20,20);
						g.setColor(farben[col]);
						g.drawRect(40+felderX[i]+j*40,5+felderY[i],20,20);
					}
				}
				if (i==overGeruechtG && j==overGeruechtS) {
					g.setColor(new Color(255,255,255,64));
					g.fillRect(40+felderX[i]+j*40,5+felderY[i],20,20);
					g.setColor(new Color(255,255,255));
					g.drawRect(40+felderX[i]+j*40,5+felderY[i],20,20);
				}
			}
		// The carried token is drawn offset 18 pixels up-left of the cursor.
		if (picked>0) g.drawImage(baseImg[1+picked],mx-18,my-18,null);
	}
}
