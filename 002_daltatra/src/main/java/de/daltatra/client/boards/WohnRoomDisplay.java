/*
 * Shows a living room in the city field: a shared background, a room image chosen by id and a game
 * image chosen by game name. getData type 0 sets the room name, hit regions and images. Type 5005
 * delivers the resident list and move-in/move-out rights, which choose the buttons. Button presses
 * send a type 10030 request carrying 0 for moving in or 1 for moving out.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Allgemeine Darstellung eines Wohn-Raumes im Stadtfeld
 */
public class WohnRoomDisplay extends CityBaseDisplay implements RoomPanel
{
	private static final long serialVersionUID = -2061527166459828761L;
	
	
	String curId;

	/**
	 * Name of the game whose image is loaded; getGameImage skips reloading while it is unchanged,
	 * and sets it even when loading failed.
	 */
	String curSpiel;

	Image img;

	Image imgGame;

	int counti = 0;

	/**
	 * Groups of four ints: -1,cx,cy,r for a circle, otherwise x1,y1,x2,y2 of a rectangle whose
	 * edges do not count.
	 */
	int[] clickC = new int[0];

	String[] bewohnerNames = null;

	int canMoveIn = 0;

	int canMoveOut = 0;

	protected boolean localInit()
	{
		super.localInit();
		loc.setGlobalDir("pics/rooms");
		try
		{
			bg = getImage("cityroom_bg.jpg");
			Client.mediaTracker.addImage(bg, 27);
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27);
			Client.mediaTracker.removeImage(bg);
		} catch (Exception e)
		{
		}
		return true;
	}

	public void destroy()
	{
		System.gc();
	}

	public Point getFocus()
	{
		return new Point(0, 0);
	}

	public void getRoomImage(String id, String spiel, String roomName)
	{
		try
		{
			img = getImage2("pics/rooms", "cityroom_" + id + ".jpg");
			Client.mediaTracker.addImage(img, 27);
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27);
			Client.mediaTracker.removeImage(img);
		} catch (Exception e)
		{
		}
		curId = id;
	}

	public void getGameImage(String spiel)
	{
		if (spiel.equals(curSpiel))
			return;
		try
		{
			imgGame = getImage2("pics/rooms", "citygame_" + spiel + ".jpg");
			Client.mediaTracker.addImage(imgGame, 27);
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27);
			Client.mediaTracker.removeImage(imgGame);
		} catch (Exception e)
		{
		}
		curSpiel = spiel;
	}

	public void getData(int typ, Data dat)
	{
		switch (typ)
		{
		case 0:
			roomName = (String) dat.v.elementAt(0);
			clickC = (int[]) dat.v.elementAt(1);
			// Element 2 is the room id for the room image; element 3 is the game name for the game
			// image.
			getRoomImage((String) dat.v.elementAt(2), (String) dat.v
					.elementAt(3), roomName);
			getGameImage((String) dat.v.elementAt(3));
			break;
		case 5005: // bewohnerliste
			bewohnerNames = (String[]) dat.v.elementAt(0);
			canMoveIn = ((Integer) dat.v.elementAt(1)).intValue();
			canMoveOut = ((Integer) dat.v.elementAt(2)).intValue();
			// With both counts positive, setButtons gets "movein" and then "moveout"; with both
			// zero it gets an empty string.
			if (canMoveIn > 0)
				setButtons("movein");
			if (canMoveOut > 0)
				setButtons("moveout");
			if (canMoveOut == 0 && canMoveIn == 0)
				setButtons("");

			System.out.println("CanMoveIn: " + canMoveIn);
			repaint();
			break;
		}
	}

	public void buttonPressed(String but)
	{
		if (but.equals("movein"))
		{
			Data dat = master.makeData(10030);
			dat.v.addElement(new Integer(0));
			master.sendDataObject(dat);
		}
		if (but.equals("moveout"))
		{
			Data dat = master.makeData(10030);
			dat.v.addElement(new Integer(1));
			master.sendDataObject(dat);
		}
	}
	
	public void mouseMoved(MouseEvent e)
	{
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		boolean cu = false;
		for (int i = 0; i < clickC.length; i += 4)
		{
			if (clickC[i] == -1)
			{ // kreis
				int cx = clickC[i + 1];
				int cy = clickC[i + 2];
				int r = clickC[i + 3];
				int vx = x - cx;
				int vy = y - cy;
				// Example: circle -1,100,50,20 and point (110,60) give 100+100=200 ≤ 400, so the
				// hand cursor is shown.
				if (vx * vx + vy * vy <= r * r)
				{
					master.changeCursor(Client.handCursor);
					cu = true;
				}
			} else if (x > clickC[i + 0] && y > clickC[i + 1]
					&& x < clickC[i + 2] && y < clickC[i + 3])
			{
				master.changeCursor(Client.handCursor);
				cu = true;
			}
		}
		if (!cu)
			master.changeCursor(Client.defaultCursor);
	}

	/**
	 * Mausklick
	 */
	public void mousePressed(MouseEvent e)
	{
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		repaint();
		super.mouseDown(x, y);
	}
	
	protected boolean paintOffScreen(Graphics osg)
	{
		super.paintOffScreen(osg);
		// Either image may be null if its load never ran or failed, so each one is drawn only when
		// present, over what super painted.
		if (img != null)
			osg.drawImage(img, 30, 30, null);
		if (imgGame != null)
			osg.drawImage(imgGame, 474, 50, null);

		return true;
	}

}
