/*
 * A room panel where the player picks a city and edits the trade records that involve it. All
 * trades sit in the flat int array `trades`, 22 ints per record. getData fills the city, resource
 * and trade arrays and rebuilds `tradeList`, the record numbers for the selected city.
 * mousePressed tests fixed screen regions to change the city, step through its trades, edit
 * amounts and status, and send save, new, delete or exit requests through `master`. paintOffScreen
 * draws the state from the same fields, and `clickC` drives the hover cursor in mouseMoved.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class TradeRoomDisplay extends CityBaseDisplay implements RoomPanel {
	private static final long serialVersionUID = -4300257819905330988L;
	/**
	 * Last press position in converted coordinates, returned by getFocus.
	 */
	int lcx = 0, lcy = 0;

	Font cityFont = new Font("TimesRoman", Font.BOLD, 14);

	Font smallestFont = new Font("Helvetica", Font.BOLD, 10);

	Color textCol = new Color(217, 200, 166);

	Image img, action, status[] = new Image[3], imgNoTrade, weiter;

	String curId, curSpiel;

	/**
	 * The three digits of the city-number selector; mousePressed keeps each one within 0..9.
	 */
	int number[] = new int[3];

	/**
	 * In each entry, the characters from index 1 up to the first '-' hold the numeric city id,
	 * which getData, mousePressed and findCity parse with Integer.parseInt.
	 */
	String tradeCities[];

	/**
	 * selCity indexes tradeCities, and cityId is the id parsed from that entry. selTrade is a
	 * record number in trades, and selList is a position in tradeList.
	 */
	int tradeRohstoffe[], trades[], selCity = 0, cityId = 0, selTrade = 0,
			selList = 0;

	/**
	 * Record numbers of the selected city's trades, padded with -1; getSelTrade replaces the whole
	 * array.
	 */
	int tradeList[] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1 };

	int counti = 0;

	/**
	 * Hotspots in groups of four ints: a group starting with -1 is a circle (centre x, centre y,
	 * radius), any other group is a rectangle (x1, y1, x2, y2) with exclusive bounds.
	 */
	int clickC[] = new int[0];

	/**
	 * Blocks until every image in tracker group 27 has loaded, then removes them so the group is
	 * empty for the next load. Load failures are swallowed and the result is always true.
	 */
	protected boolean localInit() {
		super.localInit();
		try {
			imgNoTrade = getImageLocal("notrade.jpg");
			weiter = getImage("weiter.gif");
			status[0] = getImage("ind.gif");
			status[1] = getImage("yes.gif");
			status[2] = getImage("no.gif");
			action = getImageLocal("smallPic.jpg");
			Client.mediaTracker.addImage(status[0], 27);
			Client.mediaTracker.addImage(status[1], 27);
			Client.mediaTracker.addImage(status[2], 27);
			Client.mediaTracker.addImage(weiter, 27);
			Client.mediaTracker.addImage(imgNoTrade, 27);
			Client.mediaTracker.addImage(action, 27);
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27);
			for (int i = 0; i < 3; i++)
				Client.mediaTracker.removeImage(status[i]);
			Client.mediaTracker.removeImage(weiter);
			Client.mediaTracker.removeImage(imgNoTrade);
			Client.mediaTracker.removeImage(action);
		} catch (Exception e) {
		}
		;
		return true;
	}

	public void destroy() {
		System.gc();
	}

	public Point getFocus() {
		return new Point(lcx, lcy);
	}

	/**
	 * localInit runs on every call, but the background image is reloaded only when the id differs
	 * from the last one.
	 */
	public void getRoomImage(String id) {
		localInit();
		if (!id.equals(curId)) {
			try {
				img = getImageLocal("tradeBG.jpg");
				Client.mediaTracker.addImage(img, 27);
				Client.mediaTracker.checkID(27, true);
				Client.mediaTracker.waitForID(27);
				Client.mediaTracker.removeImage(img);
			} catch (Exception e) {
			}
			;
			curId = id;
		}
	} // end getRoomImage

	public void getGameImage(String spiel) {
		if (!spiel.equals(curSpiel)) {
			curSpiel = spiel;
		}
	} // end getGameImage

	/**
	 * Type 0 expects elements 0..6 in this order. After cityId is refreshed, getSelTrade rebuilds
	 * the list and resets selList to 0.
	 */
	public void getData(int typ, Data dat) {
		switch (typ) {
		case 0:
			roomName = (String) (dat.v.elementAt(0));
			clickC = (int[]) (dat.v.elementAt(1));
			getRoomImage((String) dat.v.elementAt(2));
			getGameImage((String) dat.v.elementAt(3));
			tradeCities = (String[]) dat.v.elementAt(4);
			tradeRohstoffe = (int[]) dat.v.elementAt(5);
			trades = (int[]) dat.v.elementAt(6);
			if ((selCity >= 0) && (selCity < tradeCities.length))
				cityId = Integer
						.parseInt(tradeCities[selCity].substring(1, tradeCities[selCity]
								.indexOf('-')));
			getSelTrade();
			break;
		}
	} // end getData

	/**
	 * Shows the hand cursor if any hotspot contains the point. For centre (100,100) and radius 10,
	 * point (106,108) gives 36+64=100 <= 100, so it counts as inside.
	 */
	public void mouseMoved(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		boolean cu = false;
		for (int i = 0; i < clickC.length; i = i + 4) {
			if (clickC[i] == -1) {
				int cx = clickC[i + 1];
				int cy = clickC[i + 2];
				int r = clickC[i + 3];
				int vx = x - cx, vy = y - cy;
				if ((vx * vx + vy * vy) <= r * r) {
					master.changeCursor(Client.handCursor);
					cu = true;
				}
			} else {
				if ((x > clickC[i + 0]) && (y > clickC[i + 1])
						&& (x < clickC[i + 2]) && (y < clickC[i + 3])) {
					master.changeCursor(Client.handCursor);
					cu = true;
				}
			}

		} // end for
		if (!cu)
			master.changeCursor(Client.defaultCursor);
	}

	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		lcx = x;
		lcy = y;
		int ix = x - 30;
		int iy = y - 30;
		Client.input.requestFocus();
		System.out.println("Sel: " + selCity + " " + tradeCities.length);
		if (selCity >= 0) {
			// The action column is split into 25-pixel bands: y=60 gives act 0 (save), y=80 gives
			// 1 (new), y=110 gives 2 (delete).
			if ((x > 473) && (y > 50) && (x < 500) && (y < 125)) {
				int act = (y - 50) / 25;
				Data dat;
				if (act == 0) {
					dat = master.makeData(10010); // save
					dat.v.addElement(trades);
					master.sendDataObject(dat);
					System.out.println("Saving");
				}
				if (act == 2) {
					dat = master.makeData(10011); // delete
					dat.v.addElement(trades);
					master.sendDataObject(dat);
				}
				if (act == 1) {
					System.out.println("- new -");
					// Appends one zero-filled record. For 44 ints the array grows to 66 and w=2,
					// and that record number goes into the first free tradeList slot.
					int trades2[] = new int[(trades.length + 22)];
					System.arraycopy(trades, 0, trades2, 0, trades.length);
					trades = new int[(trades2.length)];
					System.arraycopy(trades2, 0, trades, 0, trades2.length);
					int w = trades2.length / 22 - 1;
					for (int i = 0; i < tradeList.length; i++) {
						if (tradeList[i] == -1) {
							tradeList[i] = w;
							break;
						}
					}
					trades[w * 22 + 21] = 0; // status
					trades[w * 22 + 18] = -1; // second city not set
					trades[w * 22 + 19] = cityId; // this city
					trades[w * 22 + 16] = trades[w * 22 + 17] = 0;
					repaint();
				}
			}
			// Digit wheels are 8 pixels wide, so ix=134 selects digit 1. The top band adds one,
			// the bottom band subtracts one, and meta reverses it; values wrap 9 to 0. Digits
			// 1,0,5 look up city 105, and selCity changes only if it is found.
			if ((ix >= 126) && (ix < 150)) {
				int inc = 0;
				if ((iy <= 6) && (iy >= 0))
					inc = 1;
				if ((iy >= 12) && (iy <= 18))
					inc = -1;
				if (e.isMetaDown())
					inc = -inc;
				number[(ix - 126) / 8] += inc;
				if (number[(ix - 126) / 8] < 0)
					number[(ix - 126) / 8] = 9;
				if (number[(ix - 126) / 8] > 9)
					number[(ix - 126) / 8] = 0;
				int teCity = findCity(number[0] * 100 + number[1] * 10
						+ number[2]);
				System.out.println("Found: " + teCity);
				if (teCity != -1)
					selCity = teCity;
			}
			// The arrows step selCity, then it is clamped to the list range.
			if ((ix > 150) && (ix < 165) && (iy < 20))
				selCity--;
			if ((ix > 365) && (ix < 380) && (iy < 20))
				selCity++;
			if (selCity < 0)
				selCity = 0;
			if (selCity >= tradeCities.length)
				selCity = tradeCities.length - 1;
			// tradeList is rebuilt only when the parsed id actually changed.
			int oCity = cityId;
			if (tradeCities.length > 0)
				cityId = Integer
						.parseInt(tradeCities[selCity].substring(1, tradeCities[selCity]
								.indexOf('-')));
			if (cityId != oCity)
				getSelTrade();
			// This button advances selList, which returns to 0 once it runs past the list or hits
			// a -1 slot.
			if ((x > 410) && (y > 30) && (x < 440) && (y < 50))
				selList++;
			if ((selList < tradeList.length) && (tradeList[selList] != -1))
				selTrade = tradeList[selList];
			else
				selList = 0;
			if ((tradeCities.length > 0) && (tradeList[selList] != -1)) {
				// Cycles slot 16 through 0, 1, 2, the indices paintOffScreen uses into the status
				// images.
				if ((ix > 388) && (iy > 214) && (ix < 400) && (iy < 226)) {
					if ((++trades[22 * selTrade + 16]) > 2)
						trades[22 * selTrade + 16] = 0;
					activateChange(selTrade);
					System.out.println("Status=" + trades[22 * selTrade + 21]);
				}
				// Cells i%2 and i/2 lay the eight amount pairs out in a grid; for i=3, sx=316 and
				// sy=116. The upper 10 pixels of each arrow add and the lower 10 subtract. Steps
				// are 1, 10 with meta, 100 with shift and 1000 with both, and values never go
				// below 0.
				for (int i = 0; (i < 8) && (((22 * selTrade + i + 8)) <= trades.length); i++) {
					int inc = 1;
					if (e.isShiftDown()) {
						if (e.isMetaDown())
							inc = 1000;
						else
							inc = 100;
					} else if (e.isMetaDown())
						inc = 10;
					int sx = 126 + i % 2 * 190, sy = 78 + i / 2 * 38;
					if ((x > sx) && (y > sy) && (x < sx + 14) && (y < sy + 10)) {
						trades[22 * selTrade + i] += inc;
						activateChange(selTrade);
					}
					if ((x > sx + 76) && (y > sy) && (x < sx + 14 + 76)
							&& (y < sy + 10)) {
						trades[22 * selTrade + i + 8] += inc;
						activateChange(selTrade);
					}
					if ((x > sx) && (y > sy + 10) && (x < sx + 14)
							&& (y < sy + 20)) {
						trades[22 * selTrade + i] -= inc;
						activateChange(selTrade);
					}
					if ((x > sx + 76) && (y > sy + 10) && (x < sx + 14 + 76)
							&& (y < sy + 20)) {
						trades[22 * selTrade + i + 8] -= inc;
						activateChange(selTrade);
					}
					if (trades[22 * selTrade + i] < 0)
						trades[22 * selTrade + i] = 0;
					if (trades[22 * selTrade + i + 8] < 0)
						trades[22 * selTrade + i + 8] = 0;
				} // end for
				repaint();
			}
		}
		// The exit region works whether or not a city is selected.
		if ((x > 496) && (y > 345) && (x < 585) && (y < 390)) {
			Data dat;
			dat = master.makeData(10099); // exit
			master.sendDataObject(dat);
		}
		repaint();
		super.mouseDown(x, y);
	} // end mousePressed

	/**
	 * The array length is max(18, records+1), and at most every record matches, so at least one
	 * trailing -1 always ends the list. A record matches when slot 18 or 19 equals cityId.
	 */
	public void getSelTrade() {
		int c = 0;
		tradeList = new int[Math.max(18, trades.length / 22 + 1)];
		for (int i = 0; i < tradeList.length; i++)
			tradeList[i] = -1;
		for (int i = 0; i < trades.length; i = i + 22) {
			if ((trades[i + 18] == cityId) || (trades[i + 19] == cityId)) {
				tradeList[c++] = i / 22;
			}
		}
		selList = 0;
	}

	/**
	 * Returns the first position whose parsed id equals nr, or -1. The local cityId shadows the
	 * field, so the field is left unchanged.
	 */
	public int findCity(int nr) {
		for (int i = 0; i < tradeCities.length; i++) {
			int cityId = Integer
					.parseInt(tradeCities[i].substring(1, tradeCities[i]
							.indexOf('-')));
			if (cityId == nr) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For example, 3 becomes -3, while -3 and 0 stay as they are.
	 */
	public void activateChange(int selTra) { // marks the trade as changed by making its status non-positive
		trades[22 * selTra + 21] = trades[22 * selTra + 21] > 0 ? -trades[22
				* selTra + 21] : trades[22 * selTra + 21];
	}

	/**
	 * Each label is drawn in black one pixel lower-right, then in white, to give a shadow. The +30
	 * offsets match the background drawn at (30,30).
	 */
	protected boolean paintOffScreen(Graphics osg) {
		super.paintOffScreen(osg);
		osg.drawImage(img, 30, 30, null);
		osg.setFont(smallestFont);
		if ((selCity >= 0) && (tradeCities.length > 0)) {
			osg.setColor(Color.black);
			for (int i = 0; i < 3; i++)
				osg.drawString(number[i] + "", 130 + i * 8 + 30, 44);
			osg.setColor(Color.white);
			for (int i = 0; i < 3; i++)
				osg.drawString(number[i] + "", 130 + i * 8 - 1 + 30, 43);
			osg.setFont(cityFont);
			osg.setColor(Color.black);
			osg.drawString(tradeCities[selCity], 277
					- osg.getFontMetrics().stringWidth(tradeCities[selCity])
					/ 2 + 30, 46);
			osg.setColor(Color.white);
			osg.drawString(tradeCities[selCity],
					276
							- osg.getFontMetrics().stringWidth(
									tradeCities[selCity]) / 2 + 30, 45);
			for (int i = 0; i < tradeRohstoffe.length; i++) {
				osg.setColor(Color.black);
				osg.drawString(tradeRohstoffe[i] + "",
						40
								- osg.getFontMetrics().stringWidth(
										tradeRohstoffe[i] + "")
								/ 2 + 30 + i * 47, 311);
				osg.setColor(Color.white);
				osg.drawString(tradeRohstoffe[i] + "",
						39
								- osg.getFontMetrics().stringWidth(
										tradeRohstoffe[i] + "")
								/ 2 + 30 + i * 47, 310);
			}
			// selTrade is also re-synced here from tradeList. The next-trade button is shown only
			// when a second matching trade exists.
			if (tradeList[selList] != -1) {
				if (tradeList[1] != -1)
					osg.drawImage(weiter, 410, 30, null);
				selTrade = tradeList[selList];
				// Slots 16 and 17 each pick one of the three status images.
				osg.drawImage(status[trades[22 * selTrade + 16]], 418, 244,
						null);
				osg.drawImage(status[trades[22 * selTrade + 17]], 418, 229,
						null);
				for (int i = 0; i < 8; i++) { // draw trades
					int sx = 111 + i % 2 * 190, sy = 60 + i / 2 * 38;
					osg.setColor(Color.black);
					osg
							.drawString(
									trades[22 * selTrade + i]
											+ "",
									sx
											- 32
											- osg
													.getFontMetrics()
													.stringWidth(
															trades[22
																	* selTrade
																	+ i] + "")
											/ 2 + 30, sy + 31);
					osg.setColor(Color.white);
					osg
							.drawString(
									trades[22 * selTrade + i] + "",
									sx
											- 33
											- osg
													.getFontMetrics()
													.stringWidth(
															trades[22
																	* selTrade
																	+ i] + "")
											/ 2 + 30, sy + 30);
					osg.setColor(Color.black);
					osg.drawString(trades[22 * selTrade + i + 8] + "", sx + 34
							- osg.getFontMetrics().stringWidth(
									trades[22 * selTrade + i + 8] + "") / 2
							+ 30, sy + 31);
					osg.setColor(Color.white);
					osg.drawString(trades[22 * selTrade + i + 8] + "", sx + 33
							- osg.getFontMetrics().stringWidth(
									trades[22 * selTrade + i + 8] + "") / 2
							+ 30, sy + 30);
				} // end for
			} else
				osg.drawImage(imgNoTrade, 30, 50, null);
		} else
			osg.drawImage(imgNoTrade, 30, 50, null);
		// Drawn always, so the save/new/delete column tested in mousePressed is visible.
		osg.drawImage(action, 473, 50, null);
		return true;
	} // end paintOffScreen

} // end TradeRoomDisplay
