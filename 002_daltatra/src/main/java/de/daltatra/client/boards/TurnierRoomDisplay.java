/*
 * Shows a tournament room with a background image, the tournament name drawn with a drop shadow,
 * and clickable regions that switch the cursor to a hand. getData type 0 fills in the name and the
 * regions. Each click is sent as a type 10000 data object with converted coordinates and is kept
 * as the focus point. Mouse handlers first offer the event to master.to and only repaint if it
 * consumes it.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/**
 * Darstellung des Turnier-Raumes
 */
public class TurnierRoomDisplay extends LocalPanel implements RoomPanel
{

	int lcx = 0;

	int lcy = 0;

	String turnierName = "Kein Turnier Name";

	Font turnierFont = new Font("Helvetica", Font.PLAIN, 30);

	Image img;

	int counti = 0;

	/**
	 * Groups of four ints: -1,cx,cy,r for a circle, otherwise x1,y1,x2,y2 for a rectangle whose
	 * edges do not count.
	 */
	int[] clickC = new int[0];

	protected boolean localInit()
	{
		try
		{
			img = getImage2("pics/rooms", "main1.jpg");
			// Tracker ID 27 lets waitForID block until the image is loaded; load errors are
			// ignored and init still reports success.
			Client.mediaTracker.addImage(img, 27);
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27);
			Client.mediaTracker.removeImage(img);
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
		return new Point(lcx, lcy);
	}

	public void getData(int typ, Data dat)
	{
		switch (typ)
		{
		case 0:
			turnierName = (String) dat.v.elementAt(0);
			clickC = (int[]) dat.v.elementAt(1);
			break;
		}
	}

	public boolean mouseMove(Event ev, int x, int y)
	{
		if (master.to.mouseMove(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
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
				// hand cursor shows.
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
		return true;
	}

	public boolean mouseDrag(Event ev, int x, int y)
	{
		if (master.to.mouseDrag(x, y))
		{
			repaint();
			return true;
		}
		return false;
	}

	public boolean mouseDown(Event ev, int x, int y)
	{
		if (master.to.mouseDown(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		Client.input.requestFocus();
		Data dat = master.makeData(10000);
		dat.v.addElement(new Integer(x));
		dat.v.addElement(new Integer(y));
		master.sendDataObject(dat);
		lcx = x;
		lcy = y;
		repaint();
		return true;
	}

	public void paint(Graphics gi)
	{
		Graphics g = master.getOffScreenGraphics();
		g.drawImage(img, 0, 0, null);
		g.setFont(turnierFont);
		g.setColor(Color.black);
		// The black copy two pixels down-right forms the shadow under the orange text.
		g.drawString(turnierName, 132, 62);
		g.setColor(Color.orange.darker().darker());
		g.drawString(turnierName, 130, 60);
		
		master.drawRest(gi);
	}
}
