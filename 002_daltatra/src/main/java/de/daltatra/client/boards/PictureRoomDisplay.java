/*
 * Shows one room as a full-size picture with clickable areas and forwards each click the tools
 * leave as a typ 10000 message. getData typ 0 supplies the picture name and the area list, and the
 * picture is loaded synchronously before paint can show it. Mouse moves only switch the cursor
 * between hand and default over those areas.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class PictureRoomDisplay extends LocalPanel implements RoomPanel {

	/**
	 * Position of the last click, in converted coordinates.
	 */
	int lcx = 0, lcy = 0;

	int counti = 0;

	// Klickbereiche: je 4 Werte, Rechteck oder -1,x,y,r für einen Kreis
	int clickC[] = new int[0];
	Image backUp;

	// *********************************************************************
	// Destroy
	// *********************************************************************

	public void destroy() {
		// Releases the picture's resources, drops the reference and requests a garbage collection.
		if (backUp != null)
			backUp.flush();
		backUp = null;
		System.gc();
	}

	// *********************************************************************
	// Daten annehmen
	// *********************************************************************
	public void getData(int typ, Data dat) {
		switch (typ) {
		case 0:
			// Element 0 names the picture ("big" + name + ".jpg" under pics/rooms), and element 1
			// is the area array. The shared Client.mediaTracker ID 27 serves only this load: the
			// image is added, waited for and removed again. Errors are swallowed.
			clickC = (int[]) dat.v.elementAt(1);
			try {
				backUp = getImage2("pics/rooms", "big" + (String) dat.v.elementAt(0) + ".jpg");

				Client.mediaTracker.addImage(backUp, 27);
				Client.mediaTracker.checkID(27, true);
				Client.mediaTracker.waitForID(27);
				Client.mediaTracker.removeImage(backUp);
			} catch (Exception e) {
			}
			break;
		}
	}

	// Man kann die Sizen vorschreiben

	public Dimension getMaximumSize() {
		// Every size query reports master's top area, so layouts keep the panel at exactly that
		// size.
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getMinimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getPreferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	// Also auch für die 1.02er Libraries
	public Dimension minimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension preferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	// ****************************************************************************************************
	// * Mouse Handling
	// ****************************************************************************************************

	// *********************************************************************
	// *** MouseMove
	// *********************************************************************
	public boolean mouseMove(Event ev, int x, int y) {
		if (master.to.mouseMove(x, y)) {
			repaint();
			return true;
		}

		x = master.convert(x);
		y = master.convert(y);
		boolean cu = false;

		// Areas are read four values at a time: the loop step plus i += 3. Circle -1, 100, 50, 20
		// and point (110, 60) give 100 + 100 = 200 <= 400, a hit. Rectangles use strict bounds,
		// and a rectangle whose left edge is -1 is read as a circle.
		for (int i = 0; i < clickC.length; i++) {
			if (clickC[i] == -1) {
				int cx = clickC[i + 1];
				int cy = clickC[i + 2];
				int r = clickC[i + 3];
				int vx = x - cx;
				int vy = y - cy;
				if (vx * vx + vy * vy <= r * r) {
					master.changeCursor(Client.handCursor);
					cu = true;
				}
			}

			else if (x > clickC[i + 0] && y > clickC[i + 1] && x < clickC[i + 2] && y < clickC[i + 3]) {
				master.changeCursor(Client.handCursor);
				cu = true;
			}

			i += 3;
		}
		if (!cu)
			master.changeCursor(Client.defaultCursor);

		return true;

	}

	// *********************************************************************
	// *** MouseDrag
	// *********************************************************************
	public boolean mouseDrag(Event ev, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		return false;
	}

	// *********************************************************************
	// *** MouseDown
	// *********************************************************************

	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}

		x = master.convert(x);
		y = master.convert(y);

		lcx = x;
		lcy = y;

		// The converted position goes out as two Integers, and the click always counts as handled.
		Data dat = master.makeData(10000);
		dat.v.addElement(new Integer(x));
		dat.v.addElement(new Integer(y));

		master.sendDataObject(dat);

		repaint();
		return true;
	}

	// Herrausfinden
	public boolean hasMode(int mo) {
		// Only mode 1 is reported as supported.
		if (mo == 1)
			return true;
		return false;
	}

	// ****************************************************************************************************
	// * drawStuff
	// ****************************************************************************************************

	// *********************************************************************
	// PAINT
	// *********************************************************************
	public void paint(Graphics gi) // Haupt_Zeichenmethode
	{
		Graphics g;

		// Gegenpuffer holen
		g = master.getOffScreenGraphics();

		// Without a picture nothing is drawn, and drawRest is skipped too.
		if (backUp == null)
			return;
		g.drawImage(backUp, 1, 1, this);

		// paintMode 1 lays baseImage[0] over the picture at its own size; paintMode 3 scales it to
		// 915 by 588.
		if (paintMode == 1) {
			g.drawImage(master.baseImage[0], 2, 2, this);
		}
		if (paintMode == 3) {
			g.drawImage(master.baseImage[0], 2, 2, 915, 588, this);
		}

		master.drawRest(gi);
	}
}
