/*
 * Shows a Wuestensohn game panel with a randomly scattered face-down stack of tiles and four
 * fields of two cells each, and turns clicks into command-7 messages to master. setGeruechte feeds
 * in the state, and both paint and mouseMove read it. mouseMove tracks which tile the mouse is
 * over and redraws only when that changes or a tile is being carried. Each cell value packs a flag
 * in bit 0x80, a colour index in bits 4 to 6 and a face value in the low four bits. A child OK
 * tool is enabled only on this player's turn when some cell carries the flag.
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
 * Four fields by two cells; zero means empty, and any other value is a packed tile as decoded in
 * paint.
 */
int[][] geruechte=new int[4][2];
int picked=-1;
WuestensohnGeruechteOkTool geruechteOkTool;
boolean myTurn=false;

	public WuestensohnGeruechteTool(int x,int y){
		this.x = x;
		this.y = y;
		this.width = 350;
		this.height = 80;
		shuffle();
		String[] otherStuff ={"warentab.png","ohr.png","zp-2_20x20.png","zp-1_20x20.png","zp-5.png","zp+1_20x20.png","zp+2_20x20.png"};
		baseImg=ImageStore.readImageSet("imagesWSGeruechte", "wuestensohnPics/", otherStuff);
		
		// Placed above the panel at a negative y; it starts disabled until setGeruechte finds a
		// flagged cell on the player's turn.
		geruechteOkTool=new WuestensohnGeruechteOkTool(45,-50);
		geruechteOkTool.setActive(false);
		add(geruechteOkTool);
	}
	
	public boolean openMode=false;
	public void setOpen(boolean op){
		openMode=op;
		validate();
	}
	
	public void setGeruechte(int[][] geruechte,int picked,boolean myTurn){
		this.myTurn=myTurn;
		this.picked=picked;
		// Keeps the caller's array rather than a copy, so later changes to it show up on the next
		// paint.
		this.geruechte=geruechte;
		// The stack shrinks as cells fill: with 4 occupied cells it shows 2 tiles, and with more
		// than 6 the count drops below zero so no stack tile is drawn or hit.
		stapelSize=6-countGeruechte();
		geruechteOkTool.setActive(false);
		for(int i=0;i<4;i++){
			for(int j=0;j<2;j++){
				// Enables the OK tool if any cell has the 0x80 flag and it is this player's turn;
				// otherwise it stays off from the reset above.
				if(geruechte[i][j]!=0 && (geruechte[i][j]&0x80)==0x80 && myTurn){
					geruechteOkTool.setActive(true);
				}
			}
		}
	}
	
	int selGeruechtG=-1;
	int selGeruechtS=-1;
	int overGeruechtG=-1;
	int overGeruechtS=-1;
	int overStapel=-1;
	int stapelSize=6;
	int mx,my;
	
	public void shuffle(){
		// Scatters six stack spots with x in 0..19 and y at i*10 shifted by -2..1, so spot 3 lands
		// at y 28..31. This works in the constructor because field initializers have already
		// created placesX and placesY.
		for(int i=0;i<6;i++){
			placesX[i]=(int)(Math.random()*20);
			placesY[i]=(int)(Math.random()*4)-2+i*10;
		}
	}
	
	public int countGeruechte(){
		int c=0;
		for(int i=0;i<4;i++){
			for(int j=0;j<2;j++){
				if(geruechte[i][j]!=0) c++;
			}
		}
		return c;
	}
	
	public boolean mouseMove(int x,int y){
		mx=x;my=y;
		// Packs the hovered field and cell into one int for a cheap change test, e.g. field 2 cell
		// 1 gives 33 and no hover gives -17.
		int oldOver=overGeruechtG*16+overGeruechtS;
		int oldStapel=overStapel;
		overGeruechtG=-1;
		overGeruechtS=-1;
		overStapel=-1;
		stapelSize=6-countGeruechte();
		// Later spots win, matching paint, which draws higher indices on top.
		for(int i=0;i<stapelSize;i++){
			if(x>placesX[i] && y>placesY[i] && x<placesX[i]+21 && y<placesY[i]+21){
				overStapel=i;
			}
		}
		for(int i=0;i<4;i++){
			for(int j=0;j<2;j++){
				// Each cell sits at 40+felderX[i]+j*40, 5+felderY[i] with an open 21-pixel hit
				// box; field 2 cell 1 is at 163,15.
				if(x>40+felderX[i]+j*40 && y>5+felderY[i] && x<40+felderX[i]+j*40+21 && y<5+felderY[i]+21){
					overGeruechtG=i;
					overGeruechtS=j;
				}
			}
		}
		// While a tile is picked it follows the cursor, so every move repaints.
		if(picked>0 || oldStapel!=overStapel || oldOver!=overGeruechtG*16+overGeruechtS) validate();
		return true;
	}
	
	public void mouseDown(int x,int y){
		// Clicking any stack tile sends command 7 with {0}; break keeps overlapping tiles from
		// sending it twice.
		for(int i=0;i<stapelSize;i++){
			if(x>placesX[i] && y>placesY[i] && x<placesX[i]+21 && y<placesY[i]+21){
				Data dat=master.makeData(100);
				dat.v.addElement(new Integer(7));
				dat.v.addElement(new int[1]);
				master.sendDataObject(dat);
				break;
			}
		}
		for(int i=0;i<4;i++){
			for(int j=0;j<2;j++){
				if(x>40+felderX[i]+j*40 && y>5+felderY[i] && x<40+felderX[i]+j*40+21 && y<5+felderY[i]+21){
					selGeruechtG=i;
					selGeruechtS=j;
					// With a tile picked the message is {1,field,cell}, otherwise {2,field,cell};
					// the clicked cell is also remembered locally.
					if(picked>0){
						Data dat=master.makeData(100);
						dat.v.addElement(new Integer(7));
						dat.v.addElement(new int[]{1,i,j});
						master.sendDataObject(dat);
					}else{
						Data dat=master.makeData(100);
						dat.v.addElement(new Integer(7));
						dat.v.addElement(new int[]{2,i,j});
						master.sendDataObject(dat);
					}				
				}
			}
		}
	}
	
	int[] placesX=new int[6];
	int[] placesY=new int[6];
	int[] felderX={232,232,83,83};
	int[] felderY={10,40,10,40};
	public boolean sblink=false;
	Color[] farben={Color.blue,Color.yellow,Color.red,new Color(255,0,255)};
	public void paint(Graphics g){
		g.drawImage(baseImg[0], 40, 5, null);
		stapelSize=6-countGeruechte();
		for(int i=0;i<stapelSize;i++){
			g.setColor(new Color(0,0,0,64));
			g.fillRect(placesX[i]+2, placesY[i]+2, 20, 20);
			g.drawImage(baseImg[1], placesX[i], placesY[i], null);
			if(sblink){
				g.setColor(new Color(255,255,255,64));
				g.fillRect(placesX[i], placesY[i], 20, 20);
			}
			if(i==overStapel){
				g.setColor(new Color(255,255,255,64));
				g.fillRect(placesX[i], placesY[i], 20, 20);
				g.setColor(new Color(255,255,255));
				g.drawRect(placesX[i], placesY[i], 20, 20);
			}
		}
		for(int i=0;i<4;i++){
			for(int j=0;j<2;j++){
				if(geruechte[i][j]!=0){
					int col=geruechte[i][j]>>4&7;
					int w=0;
					// The face value shows only for flagged cells on the player's turn, or for
					// every cell in open mode; && binds before ||.
					if((geruechte[i][j]&0x80)==0x80 && myTurn || openMode){
						w=geruechte[i][j]&0xf;
					}
					g.drawImage(baseImg[1+w], 40+felderX[i]+j*40, 5+felderY[i], null);
					// Hidden tiles get a translucent wash and an outline in their colour from
					// farben.
					if(w==0){
						g.setColor(new Color(farben[col].getRed(),farben[col].getGreen(),farben[col].getBlue(),64));
						g.fillRect(40+felderX[i]+j*40, 5+felderY[i], 20, 20);
						g.setColor(farben[col]);
						g.drawRect(40+felderX[i]+j*40, 5+felderY[i], 20, 20);
					}
				}
				if(i==overGeruechtG && j==overGeruechtS){
					g.setColor(new Color(255,255,255,64));
					g.fillRect(40+felderX[i]+j*40, 5+felderY[i], 20, 20);
					g.setColor(new Color(255,255,255));
					g.drawRect(40+felderX[i]+j*40, 5+felderY[i], 20, 20);
				}
			}
		}
		if(picked>0){
			// Draws the picked tile near the cursor, 18 pixels up and left of it.
			g.drawImage(baseImg[1+picked], mx-18, my-18, null);
		}
	}
}
