/*
 * Game-room panel built on the city room. Server messages set the room name (0), load a room
 * picture (5001), or load a game picture and switch state (5002). Clicks send 10098 for the game
 * area, send 10097 when the two-state switch changes, and otherwise fall through to the parent's
 * handling. `mouseMoved` shows a hand cursor over the hotspots listed in `clickC`. Painting draws
 * the parent first, then its own images and the name over it.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class GameRoomDisplay extends CityBaseDisplay implements RoomPanel {
	private static final long serialVersionUID = -372515439542196295L;
	/**
	 * Last click position, reported by `getFocus`.
	 */
	int lcx = 0,lcy = 0;
	/**
	 * Hides the parent's `bg`; the parent paints its own background, and this picture is drawn on
	 * top at (30,30).
	 */
	Image bg;
	Image imgGame;
	String curId;
	String curSpiel;
	Image [] knoepfe = new Image[2];
	int counti=0;
	/**
	 * Empty by default, so no hotspots exist until it is filled.
	 */
	int clickC[] = new int[0];
	/**
	 * Stays -1 until a 5002 message arrives; while it is -1 the switch is neither drawn nor
	 * clickable.
	 */
	int active = -1;
	public Point getFocus() {
		return new Point(lcx,lcy);
	}
	
	protected boolean localInit() {
		super.localInit();
		loc.setGlobalDir("pics/rooms");
		try {
			for(int i=0;i<2;i++) {
				knoepfe[i] = getImageLocal("schalter_"+i+".jpg");
				Client.mediaTracker.addImage(knoepfe[i], 27);
			}
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27); // wait for image:
			return true;
		} catch (Exception e) { }
		return true;
	}

	public void getRoomImage(String id) {
		try {
			bg = getImage2("pics/rooms", "cityroom_"+id+".jpg");
			Client.mediaTracker.addImage(bg, 27);

			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27); // wait for image:
			Client.mediaTracker.removeImage(bg);
		} catch (Exception e) {
		}
		curId = id;
		repaint();
	}

	public void getGameImage(String spiel) {
		// A picture is reloaded only when the game name changes.
		if(!spiel.equals(curSpiel)) {
			try {
				imgGame = getImage2("pics/rooms", "citygame_"+spiel+".jpg");
				Client.mediaTracker.addImage(imgGame, 27);

				Client.mediaTracker.checkID(27, true);
				Client.mediaTracker.waitForID(27); // wait for images:
				Client.mediaTracker.removeImage(imgGame);
			} catch (Exception e) {
			}
			curSpiel = spiel;
		}
	}
	
	public void getData(int typ, Data dat)  { // data from comServer
		switch(typ) {
			case 0:
				roomName = (String) dat.v.elementAt(0);
				break; 
			case 5001:
				getRoomImage((String)dat.v.elementAt(0));
				break;
			case 5002:
				getGameImage((String)dat.v.elementAt(0));
				// Used as an index into `knoepfe`, so it must be -1, 0 or 1.
				active = ((Integer)dat.v.elementAt(1)).intValue();
				repaint();
				break;
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		boolean cu=false;
		// clickC holds groups of four: a circle (-1, cx, cy, r) or a rectangle (x1, y1, x2, y2)
		for(int i=0; i<clickC.length; i++) {
			if(clickC[i]==-1) {
				int cx=clickC[i+1],cy=clickC[i+2],r=clickC[i+3];
				int vx=x-cx,vy=y-cy;
				// Compares squared distances to avoid a square root. For centre (100,100) and r
				// 10, the point (106,108) gives 36+64=100, so it hits.
				if( vx*vx + vy*vy <= r*r) {
					master.changeCursor(Client.handCursor);
					cu=true;
				}
			} else if(x > clickC[i+0] && y > clickC[i+1] && x < clickC[i+2] && y < clickC[i+3]) {
				master.changeCursor(Client.handCursor);
				cu=true;
			}
			// Together with the loop's `i++`, this advances to the next group of four.
			i+=3;
		}
		if(!cu) master.changeCursor(Client.defaultCursor);
	}

	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		lcx = x;
		lcy = y;
		Client.input.requestFocus();
		if(x>470&&y>50&&y<131) {
			Data dat = master.makeData(10098);
			master.sendDataObject(dat);
		}
		if(y<44&&active>-1) {
			int oldAct = active;
			// x 500–544 selects 1 and x 544–588 selects 0. A message is sent only when the value
			// actually changes.
			if(x>500&&x<544)active = 1;
			if(x>544&&x<588)active = 0;
			if(oldAct!=active) {
				Data dat = master.makeData(10097);
				dat.v.addElement(new Integer(active));
				master.sendDataObject(dat);
			}
		}
		repaint();
		// Passes the converted coordinates, so the parent's hit areas are tested in the same
		// space.
		super.mouseDown(x,y);
	}
	

	protected boolean paintOffScreen(Graphics osg) {
		// The parent's name is overdrawn by these images, so the name is drawn again afterwards to
		// stay on top.
		super.paintOffScreen(osg);
		if(bg != null) osg.drawImage(bg, 30, 30, null);
		if(imgGame != null) osg.drawImage(imgGame, 474, 50, null);
		
		osg.setFont(roomFont);
		FontMetrics fm = osg.getFontMetrics();
		osg.setColor(Color.black);
		int off = fm.stringWidth(roomName)/2;  // Text muss zentriert werden
		osg.drawString(roomName,236-off, 374);
		osg.setColor(this.textCol);
		osg.drawString(roomName,235-off, 373);
		
		if(active> -1) osg.drawImage(knoepfe[active], 500,0,null);
		return true;
	}
	
	
}
