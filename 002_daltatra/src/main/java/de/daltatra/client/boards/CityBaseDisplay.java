/*
 * Base room panel: paints a background, an optional vertical stack of named image buttons, and the
 * room name centred with a shadow. Clicks on the lower-right area send type 10099. Clicks on a
 * button pass its name to `buttonPressed`, which subclasses can override.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class CityBaseDisplay extends LocalPanel implements RoomPanel {
	private static final long serialVersionUID = 5692600785185659399L;
	Image bg;
	String roomName = "Kein Raum Name"; // Default Raumname
	Font roomFont = new Font("Helvetica", Font.BOLD, 16);
	Font smallFont = new Font("Helvetica", Font.BOLD, 10);
	Color textCol = new Color(217,200,166);
	int[] rsStore; // Rohstoffe im Lager
	int[] rsLimit; // Speicherlimits
	int storeTyp = 0; // Speicherlimit Nr.
	
	protected boolean localInit() {
		try {
			bg = getImage2("pics/rooms", "cityroom_bg.jpg");
			// Uses tracker group 27 and removes the image afterwards, so later waits on group 27
			// do not include it.
			Client.mediaTracker.addImage(bg, 27);

			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27); // wait for image:
			Client.mediaTracker.removeImage(bg);
		} catch (Exception e) {
		}
		return true;
	}
		
	public void destroy() {
	}
	
	Image[] buttonImg = null;
	String [] buttonNames=null;
	boolean buttonsActive = true;
	
	public void unsetButtons() {
		buttonImg = null;
		buttonNames = null;
	}
	
	public void setButtons(String buts) {
		StringTokenizer bt = new StringTokenizer(buts,",");
		// Both arrays are sized before any token is consumed, because `countTokens` counts only
		// the tokens that remain.
		buttonImg = new Image[bt.countTokens()];
		buttonNames = new String[bt.countTokens()];
		for(int i=0;i<buttonImg.length;i++) {
			String nam = bt.nextToken();
			buttonNames[i] = nam;
			buttonImg[i] = getImage2Local("roomPics",nam+".gif");
			Client.mediaTracker.addImage(buttonImg[i], 27);
		}
		try {
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27); // wait for image:
		} catch (Exception e) {
		}
		for(int i=0;i<buttonImg.length;i++) {
			Client.mediaTracker.removeImage(buttonImg[i]);
		}
	}
	
	public void setRoomName(String name) {
		roomName = name;
	}

	public void mouseDown(int x, int y) {

		if(x>496&&y>345&&x<585&&y<390) {
			master.sendDataObject(master.makeData(10099));
		}
		// Buttons are 32 px tall and start at y 185. The index is (y-185)/32; for example, y 250
		// gives button 2.
		if(buttonImg != null&&buttonsActive&&x>474&&x<599&&y>185&&y<185+32*buttonImg.length) {
			buttonPressed(buttonNames[(y-185)/32]);
		}
		
	}
	public void buttonPressed(String name) {
		System.out.println("Button pressed: "+name);
	}

	protected boolean paintOffScreen(Graphics osg) {
		osg.drawImage(bg, 0, 0, null);
		if(buttonImg != null&&buttonsActive) {
			for(int i=0;i<buttonImg.length;i++) {
				osg.drawImage(buttonImg[i], 474,185+i*32, null);
			}
		}

		osg.setFont(roomFont);
		FontMetrics fm = osg.getFontMetrics();
		osg.setColor(Color.black);
		// Centres the name on x 235 and draws a black copy one pixel lower-right as a shadow.
		int off = fm.stringWidth(roomName)/2;  // Text muss zentriert werden
		osg.drawString(roomName,236-off, 374);
		osg.setColor(this.textCol);
		osg.drawString(roomName,235-off, 373);
		return true;
	}

}
