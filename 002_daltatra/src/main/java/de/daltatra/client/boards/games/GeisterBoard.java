/*
 * Runs the client side of a two-player board game on a 6 by 6 grid of 47-pixel cells starting at
 * (57,57). Server messages 900 to 902 fill the grid, the turn state with packed stock counts, and
 * the two names with points. A press on a stock slot, or on the player's turn on a liftable piece,
 * records that piece in the ce and rem fields; mouseDrag moves it with the pointer and mouseUp
 * turns the drop cell into a place or move message 970. paint draws names, stock, grid and finally
 * the held piece on top.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class GeisterBoard extends LocalPanel implements ClientPanel
{

    Font fontNamen=new Font("Helvetica",Font.PLAIN,14);
    Font fontTimer=new Font("Helvetica",Font.BOLD,30);
    Image backImage;
    Graphics  backG; 
    String spielerName[]=new String[] {"",""};
    int spielerPunkte[]=new int[2];
    Color col[]=new Color[] {new Color(255,190,190),new Color(190,190,255)};
    /**
     * Sized seven by seven, but message 900 fills only the first six of each; the last row and
     * column stay 0 from the constructor and are never drawn.
     */
    int feld[][]=new int[7][7];
    
    String[] imageNames = {"bg.jpg","gut0.gif","boese0.gif", "gut1.gif", "boese1.gif"};

    Image geisterImg[];
    boolean iAmPlaying=false;
    int anzSpieler=0,iAmId=-1,currentPlayer=-1,remainingGhosts=-1,killedGhosts=-1; 
    // 2 pro Byte: anzGeister(1=Gut,2=Böse )
    int ceX=100,ceY=100,ceOffX=-1,ceOffY=-1,ceTile=-1;
    // Current Element Stuff X,Y,Offset X,Y and the tile
    
    // remX remY are used to determine if we had no move else; its coordinates or -1,current element ID (1+2=Place from Stock,
    int remX=-1,remY=-1;
    	
	
	public GeisterBoard() {
		resize(610,392);
		for (int j=0;j<7;j++) for(int i=0;i<7;i++) feld[j][i]=0;
	}

	public void getData(int typ,Data dat) {
		switch (typ) {
		case 900:
			byte b[]=(byte[])dat.v.elementAt(0);
			int c=0;
			// The 36 bytes are read with x outer, so b[x*6+y] goes to feld[x][y].
			for (int x=0;x<6;x++) for (int y=0;y<6;y++) feld[x][y]=b[c++];
			repaint();
			break;
		case 901:
			anzSpieler=((Integer)dat.v.elementAt(0)).intValue();
			iAmId=((Integer)dat.v.elementAt(1)).intValue();
			currentPlayer=((Integer)dat.v.elementAt(2)).intValue();
			remainingGhosts=((Integer)dat.v.elementAt(3)).intValue();
			killedGhosts=((Integer)dat.v.elementAt(4)).intValue();
			if (currentPlayer==iAmId && iAmId!=-1) iAmPlaying=true;
			else iAmPlaying=false;
			repaint();
			break;
		case 902:
			c=0;
			// Names and points alternate: name 0, points 0, name 1, points 1.
			for (int i=0;i<2;i++) {spielerName[i]=(String)dat.v.elementAt(c++);spielerPunkte[i]=((Integer)dat.v.elementAt(c++)).intValue();}
		}
	}
	protected boolean localInit() {
	MediaTracker tracker = new MediaTracker(this);
	
	geisterImg = new Image[imageNames.length];
	for(int i = 0; i < imageNames.length; i++) {
		// Each image is registered under tracker id 5 and the wait below blocks until they finish;
		// exceptions are ignored.
		geisterImg[i] = getImage(imageNames[i]);
		tracker.addImage(geisterImg[i], 5);
		
	}
	

	try {
		tracker.checkID(5,true);
		tracker.waitForID(5);
	} catch (Exception e) {}

	return true;
	}

	public synchronized void sendString(String s) {
		Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}

	public synchronized void sendPlace(int what, int x,int y) {
		System.out.println("Sending Place of: " + what + " at " + x + "," + y);
		Data dat = master.makeData( 970);
		// Packs the drop into one int: x in bits 0 to 2, y in bits 3 to 5, what from bit 6;
		// placing what 1 at (2,3) sends 64|2|24 = 90.
		dat.v.addElement(new Integer((what<<6) | x | (y<<3)));
		master.sendDataObject(dat);
	}

	public synchronized void sendMove(int x1,int y1,int x2,int y2) {
		System.out.println("Sending Move of: " + x1 + "," + y1+" to "+x2+","+y2);
		Data dat = master.makeData( 970);
		// Bit 29 marks a move; source x and y take bits 0 to 5 and target x and y bits 6 to 11,
		// three bits each, enough for cells 0 to 5.
		dat.v.addElement(new Integer((1<<29) | x1 | (y1<<3)|(x2<<6)|(y2<<9)));
		master.sendDataObject(dat);
	}

	public boolean mouseDrag(Event ev, int x, int y){
		if (! master.to.mouseDrag(x,y)) {
		}
		else 
			{
				repaint();
				return true;
			}
	x=master.convert(x);y=master.convert(y);
	// Only a held piece, with ceOffX above -1, follows the pointer, and only inside this area;
	// subtracting the grab offset keeps the piece from jumping to the pointer.
	if (ceOffX>-1 && x>13 && x<600 && y>0 && y<380) {
		ceX=x-ceOffX;
		ceY=y-ceOffY;
		repaint();
	}
	return true;
	}

	public boolean mouseUp(Event ev, int x, int y){
		x=master.convert(x); y=master.convert(y);
	if ((iAmPlaying || remainingGhosts>0) && ceOffX>-1 && remY>-1) {
		// Integer division truncates toward zero, so a drop left of or above the board is tested
		// on x and y, not only on the cell.
		int ix=(x-57)/47,iy=(y-57)/47;
		// A drop at (150,200) gives cell (1,3).
		if (x>=57 && y>=57 && ix>=0 && ix<6 && iy>=0 && iy<6) {
			// remX of -1 marks a piece from stock, whose kind 1 or 2 is in remY and is sent as 0
			// or 1; otherwise remX, remY is the cell it was lifted from.
			if (remX==-1) {
			sendPlace(remY-1,ix,iy);remX=-1;remY=-1;}
			else {
			sendMove(remX,remY,ix,iy);remX=-1;remY=-1;}
		}
		// Clearing ceOffX ends the drag on every release that reached this branch, whether or not
		// it landed on the grid.
		ceOffX=-1;
		repaint();
	}
	return false;
	}
	
	
	public boolean mouseDown(Event ev, int x, int y) {
		if (! master.to.mouseDown(x,y))
		{ }
		else 
			{
				repaint();
				return true;
			}
	x=master.convert(x);y=master.convert(y);
	
	// Select a card from Stock
	if ((x>393 && y>243)) {
		if (remainingGhosts>0) {
		// 243 290 290 336 
		int gG=remainingGhosts&0xf;int bG=(remainingGhosts>>4)&0xf;
		int ix=(x-393)/47,iy=(y-243)/47;
		// Taking from stock needs only stock left, not the turn, and the slot column must be below
		// that row's count; the piece snaps to its slot and the grab offset is kept for mouseDrag.
		if (iy==0 && ix<gG) {ceTile=1;remX=-1;remY=1;ceX=ix*47+393;ceY=iy*47+243;ceOffX=x-ceX;ceOffY=y-ceY;return true;}
		if (iy==1 && ix<bG) {ceTile=2;remX=-1;remY=2;ceX=ix*47+393;ceY=iy*47+243;ceOffX=x-ceX;ceOffY=y-ceY;return true;}
		}
	}
	// 339 is 57 plus six cells of 47, so ix and iy stay 0 to 5.
	if (iAmPlaying && (x>57 && x<339 && y>57 && y<339)) {
		int ix=(x-57)/47,iy=(y-57)/47;
		ceTile=feld[ix][iy];
		boolean move=false;
		// Only values 1 to 3, with nothing above the low two bits, can be lifted; the source cell
		// then goes into remX and remY.
		if ((ceTile>>2)==0 && (ceTile&3)>0) move=true;
		if (move && ceTile!=0) {
		ceX=ix*47+57;; ceY=iy*47+57;remX=ix; remY=iy;ceOffX=x-ceX; ceOffY=y-ceY;
		return true;
		}
	}
	else ceOffX=-1;
	if (x>517 && y>360) {
		master.sendLeave();	
	}
	return false;
	}
	
	public void paint(Graphics g) {
	backG=master.getOffScreenGraphics();
	backG.setFont(fontNamen);
	backG.drawImage(geisterImg[0],0,0,this);
	for (int i=0;i<2;i++) {
		backG.setColor(Color.black);
		// Names of one character or less are skipped; each name is drawn in black, then again one
		// pixel up and left in the player's colour, with stars around the current player.
		if (spielerName[i].length()>1) {
			FontMetrics fm=backG.getFontMetrics();
			fm.stringWidth(""+spielerPunkte[i]);
			String spNam=spielerName[i];
			if (currentPlayer==i) spNam="* "+spielerName[i]+" *";
			backG.drawString(spNam,393,(i*32)+32);
			backG.setColor(col[i]);
			backG.drawString(spNam,392,(i*32)+31);
			
		}
	}
	if (remainingGhosts>-1) {
		int gG=remainingGhosts&0xf;int bG=(remainingGhosts>>4)&0xf;
		for(int i=0;i<gG;i++) backG.drawImage(geisterImg[1],393+i*47,243,this); // Stock gut
		for(int i=0;i<bG;i++) backG.drawImage(geisterImg[2],393+i*47,290,this); // Stock Boese
	}
	if (killedGhosts>-1) {
		int gG=killedGhosts&0xf;int bG=(killedGhosts>>4)&0xf;
		for(int i=0;i<gG;i++) backG.drawImage(geisterImg[1],393+i*47,243,this); // Stock gut
		for(int i=0;i<bG;i++) backG.drawImage(geisterImg[2],393+i*47,290,this); // Stock Boese
	}
	
	for(int x=0;x<7;x++){
		for (int y=0;y<7;y++) {
			int f=feld[x][y];
			// The image index is the low two bits plus twice bits 2 and 3: value 1 gives image 1,
			// 2 gives 2, 5 gives 3 and 6 gives 4.
			if (f!=0 && (f&3)>=0 ) backG.drawImage(geisterImg[(f&3)+((f>>2)&3)*2],x*47+57,y*47+57,this); 
		}
	}
	// The held piece is drawn last so it lies over the grid and stock.
	if (ceOffX>-1 && ceTile>0 && ceTile<8 ) backG.drawImage(geisterImg[(ceTile&3)+((ceTile>>2)&3)*2],ceX,ceY,this);
	master.drawRest(g);
	}
}
