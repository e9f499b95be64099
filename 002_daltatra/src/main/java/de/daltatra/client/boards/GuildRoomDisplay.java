/*
 * Draws a guild room and its sign panel, and turns clicks on it into messages for the server.
 * getData stores each server message in fields and sets schildStatus, which picks one of four sign
 * views: festival and lottery, member list, no-confidence vote, or statement vote. paintOffScreen
 * draws from those fields. mousePressed reads the same fields to decide which clicks are valid. It
 * sends actions, votes and navigation through master. localStrings is filled in localInit and is
 * indexed by the later handlers, so localInit must run before any data message other than type 0
 * arrives.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.util.NumberSelector;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class GuildRoomDisplay extends CityBaseDisplay implements RoomPanel {

	private static final long serialVersionUID = -4582250925301704912L;
	/**
	 * Last pressed position in converted coordinates, which getFocus returns.
	 */
	int lcx = 0, lcy = 0;
	
	String roomName = "Kein Raum Name";

	Font roomFont = new Font("Helvetica", Font.BOLD, 16);
	Font cityFont = new Font("Helvetica", 0, 12);
	Font smallFont = new Font("Helvetica", 0, 10);
	/**
	 * In applet mode these vote highlight colours are opaque; construct swaps them for translucent
	 * versions (alpha 64) when running standalone.
	 */
	Color red = new Color(128, 0, 0), green = new Color(0, 128, 0), textCol = new Color(217, 200, 166);
	Image img, action, homePage, schild, scroller, button;
	String curId = null, curSpiel, nextId = null;
	Color lightYellow = new Color(241, 223, 65);
	/**
	 * Horizontal centres of the three post labels, measured from the room image's left edge at x
	 * 30.
	 */
	int[] postenPos = new int[] { 66, 340, 210 };
	String[] posten = new String[] { "", "", "" };
	/**
	 * Sign lines for the festival view. Index 0 to 4 hold the fixed text and indexes 5 to 9 hold
	 * lottery winners; indexes 2 and 5 to 9 stay empty until a 5101 message arrives.
	 */
	String[] fest = new String[] { "Derzeit kein Fest", "in Plannung.",
			"", "Derzeit keine laufende", "Lotterie.", "", "", "", "", "" };
	int missProzent = 0, vermoegen = 0;
	boolean largeFest = false;
	String[] statements;
	String statementEnd = "", url = "";
	int[] statementStimmen;
	int stateVote = -1;

	String[] mitglieder = new String[0];

	String[] localStrings;

	int mitgliederOff = 0, counti = 0;
	/**
	 * Clickable areas in groups of four ints. A group starting with -1 is a circle (-1, cx, cy,
	 * r); any other group is an open rectangle (x1, y1, x2, y2).
	 */
	int[] clickC = new int[0];
	boolean mitglied = false;

	String missDatum;
	int[] misstrauen;
	String[] missName;

	/**
	 * user information:
	 * 0 - Stimmenanzahl
	 * 1 - Stimmen (P)
	 * 2 - Stimmen (K)
	 * 3 - Voting
	 * 4 - Gilde
	 * 
	 */
	int[] userInfo;

	/**
	 * 0 hides the sign; 1 to 4 select the festival, member, no-confidence and statement views.
	 */
	int schildStatus = 0;

	TextRectangle tr1 = new TextRectangle(), tr2 = new TextRectangle();

	public void construct(Client master) {
		super.construct(master);
		// Set different colors if we run as an application
		if (Client.standAlone) {
			red = new Color(128, 0, 0, 64);
			green = new Color(0, 128, 0, 64);
		}
	}

	public Point getFocus() {
		return new Point(lcx, lcy);
	}

	/**
	 * Hit areas of the two statement texts. tr1 and tr2 get copies, so changing the text
	 * rectangles does not move these click areas.
	 */
	Rectangle[] statRect = new Rectangle[] {
			new Rectangle(75, 125, 320, 65), new Rectangle(75, 195, 320, 65) };

	public void init() {
		tr1.setRect(new Rectangle(statRect[0]));
		tr1.setColor(null, Color.black, Color.white);
		tr1.setFont(cityFont);
		tr2.setRect(new Rectangle(statRect[1]));
		tr2.setColor(null, Color.black, Color.white);
		tr2.setFont(cityFont);
		super.init();
	}

	/**
	 * The festival defaults are replaced with localized strings, and the first room image is
	 * loaded with nextId, or "1" if no room data came yet. The images are queued on media tracker
	 * ID 27 and waited for; any load exception is ignored.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("g", 29);
		fest[0] = localStrings[0];
		fest[1] = localStrings[1];
		fest[3] = localStrings[2];
		fest[4] = localStrings[3];

		setSize(getMaximumSize().width, getMaximumSize().height);
		super.localInit();
		getRoomImage(nextId != null ? nextId : "1");
		try {
			action = getImageLocal("smallPic.jpg");
			schild = getImage("schild.jpg");
			scroller = getImage("scroller.jpg");
			button = getImage("absenden.gif");
			homePage = getImage("homepage.gif");

			Client.mediaTracker.addImage(homePage, 27);
			Client.mediaTracker.addImage(action, 27);
			Client.mediaTracker.addImage(scroller, 27);
			Client.mediaTracker.addImage(schild, 27);
			Client.mediaTracker.addImage(button, 27);
			Client.mediaTracker.checkID(27, true);
			Client.mediaTracker.waitForID(27);
		} catch (Exception e) {
		}

		return true;
	}

	public void destroy() {
		System.gc();
	}

	/**
	 * The image file is fixed. id only decides whether it is reloaded, which happens once per
	 * change of curId. The image is removed from the tracker afterwards so that later waits on ID
	 * 27 do not include it.
	 */
	public void getRoomImage(String id) {
		System.out.println("GRD, CityRoomId: " + curId + " -> " + id);
		if (!id.equals(curId)) {
			try {
				img = getImageLocal("guildBG.jpg");
				Client.mediaTracker.addImage(img, 27);
				Client.mediaTracker.checkID(27, true);
				Client.mediaTracker.waitForID(27);
				Client.mediaTracker.removeImage(img);
			} catch (Exception e) {
			}

			curId = id;
		}

	}

	public void getData(int typ, Data dat) {
		switch (typ) {
		// Room data: name, click areas, room id, post names, and an optional homepage URL at index
		// 4. The image is only reloaded here once localInit has set curId; before that, localInit
		// picks nextId up itself.
		case 0: {
			roomName = (String) dat.v.elementAt(0);
			clickC = (int[]) dat.v.elementAt(1);
			nextId = (String) dat.v.elementAt(2);
			if (curId != null) {
				getRoomImage(nextId);
			}
			posten = (String[]) dat.v.elementAt(3);
			if (dat.v.size() > 4) {
				url = (String) dat.v.elementAt(4);
			}
			break;
		}
		case 5101: {
			schildStatus = 1;
			int[] lottoD = (int[]) dat.v.elementAt(0);
			String[] gewinn = (String[]) dat.v.elementAt(1);
			vermoegen = (Integer) dat.v.elementAt(2);
			if (gewinn == null)
				gewinn = new String[0];

			fest[0] = localStrings[20];
			fest[1] = localStrings[21];
			fest[2] = vermoegen + " Taler.";
			largeFest = false;
			for (int i = 5; i < fest.length; i++)
				fest[i] = "";

			// A negative first value with remaining seconds above zero means a lottery is running;
			// it shows the pot lottoD[2] and the remaining time. Otherwise any winners are copied
			// from fest[5]. The copy stops at the end of fest, so at most five names fit.
			// largeFest then switches painting to nine tighter lines.
			if (lottoD[0] < 0 && lottoD[1] > 0) {
				fest[3] = localStrings[12] + " " + lottoD[2] + " Taler";
				fest[4] = localStrings[13] + " " + convertTime(lottoD[1]) + " "
						+ localStrings[14];
			} else {
				fest[3] = localStrings[15];
				fest[4] = "";
				if (gewinn.length > 0) {
					fest[4] = localStrings[16];
					for (int i = 0; i < gewinn.length && 5 + i < fest.length; i++)
						fest[5 + i] = gewinn[i];

					largeFest = true;
				}
			}
			repaint();
			break;
		}
		case 5102: {
			mitglieder = (String[]) dat.v.elementAt(0);
			// A new list always starts scrolled to the top.
			mitgliederOff = 0;
			schildStatus = 2;
			repaint();
			break;
		}
		case 5103: {
			missDatum = (String) dat.v.elementAt(0);
			misstrauen = (int[]) dat.v.elementAt(1);
			missName = (String[]) dat.v.elementAt(2);
			userInfo = (int[]) dat.v.elementAt(3);
			// userInfo[4] is -1 when the user has no guild, which hides the vote controls.
			if (userInfo[4] == -1) {
				mitglied = false;
			} else
				mitglied = true;

			schildStatus = 3;
			repaint();
			break;
		}
		case 5104: {
			statements = (String[]) dat.v.elementAt(0);
			statementEnd = (String) dat.v.elementAt(1);
			statementStimmen = (int[]) dat.v.elementAt(2);
			userInfo = (int[]) dat.v.elementAt(3);
			if (userInfo[4] == -1) {
				mitglied = false;
			} else
				mitglied = true;
			// Each statement is prefixed in place with a bold heading and its vote count, so tr1
			// and tr2 render it as markup.
			statements[0] = "<b>" + localStrings[22] + ":</b> ("
					+ statementStimmen[0] + ")<br>" + statements[0];
			statements[1] = "<b>" + localStrings[23] + ":</b> ("
					+ statementStimmen[1] + ")<br>" + statements[1];
			// userInfo[3] holds the user's earlier vote: 0 or 1 marks the chosen statement green
			// and the other red; -1 leaves both uncoloured and allows voting.
			if (userInfo[3] == 0) {
				tr1.setColor(green, null, Color.white);
				tr2.setColor(red, null, Color.white);
			}
			if (userInfo[3] == 1) {
				tr1.setColor(red, null, Color.white);
				tr2.setColor(green, null, Color.white);
			}

			schildStatus = 4;

			repaint();
			break;
		}
		}
	}

	/**
	 * Formats seconds as hours:minutes.seconds, with two-digit minutes and seconds. For example,
	 * 3725 gives 1, 2 and 5, so "1:02.05".
	 */
	public String convertTime(int time) {
		int sek = time % 60, min = (time / 60) % 60, std = time / 3600;
		return std
				+ ":"
				+ (min < 10 ? "0" + min : "" + min)
				+ "."
				+ (sek < 10 ? "0" + sek : "" + sek);
	}

	public void sendStatementVoting(int voteFor) {
		System.out.println("Sending vote: " + voteFor);
		Data dat = master.makeData(10020);
		dat.v.addElement(new Integer(voteFor));
		master.sendDataObject(dat);
	}

	public void sendMisstrauenVoting(int voteFor, int voteAgainst) {
		Data dat = master.makeData(10021);
		dat.v.addElement(new Integer(voteFor));
		dat.v.addElement(new Integer(voteAgainst));
		master.sendDataObject(dat);
	}

	NumberSelector numSel1 = new NumberSelector(4, true),
			numSel2 = new NumberSelector(4, true);

	public void mouseMoved(MouseEvent e) {
		int x = master.convert(e.getX()), y = master.convert(e.getY());
		boolean cu = false;
		// The hand cursor is shown if the pointer is in any area, using squared distance for
		// circles. For example, a centre at (100,100) with r 10 matches (106,108), since 36+64 =
		// 100 <= 100.
		for (int i = 0; i < clickC.length; i += 4) {
			if (clickC[i] == -1) {
				int cx = clickC[i + 1], cy = clickC[i + 2], r = clickC[i + 3];
				int vx = x - cx, vy = y - cy;
				if (vx * vx + vy * vy <= r * r) {
					master.changeCursor(Client.handCursor);
					cu = true;
				}
			} else if (x > clickC[i + 0] && y > clickC[i + 1]
					&& x < clickC[i + 2] && y < clickC[i + 3]) {
				master.changeCursor(Client.handCursor);
				cu = true;
			}
		}
		if (!cu)
			master.changeCursor(Client.defaultCursor);
	}

	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX()), y = master.convert(e.getY());
		lcx = x;
		lcy = y;
		// Offsets from the room image origin at (30,30). The submit area ix 170..243, iy 226..243
		// is the screen box x 200..273, y 256..273, where the button image is drawn.
		int ix = x - 30;
		int iy = y - 30;
		Client.input.requestFocus();
		repaint();
		Data dat;
		if (x > 473 && y > 51 && x < 600 && y < 122) {
			// Action menu rows are 18 pixels high from y 51. For example, y 90 gives 39/18 = 2,
			// which sends 10012; the bounds allow rows 0 to 3.
			int act = (y - 51) / 18;
			if (act == 0) {
				dat = master.makeData(10010);
				master.sendDataObject(dat);
			}
			if (act == 1) {
				dat = master.makeData(10011);
				master.sendDataObject(dat);

				repaint();

			}
			if (act == 2) {
				dat = master.makeData(10012);
				master.sendDataObject(dat);
			}
			if (act == 3) {
				dat = master.makeData(10013);
				master.sendDataObject(dat);
			}

		}
		if (x > 496 && y > 345 && x < 585 && y < 390) {
			dat = master.makeData(10);
			dat.v.addElement(new Integer(x));
			dat.v.addElement(new Integer(y));
			master.sendDataObject(dat);
		}
		if (url != null && url.length() > 0 && x > 402 && y > 278 && x < 440
				&& y < 324) {
			master.showDocument(url, "gildenFrame");
		}
		if (schildStatus == 2 && x > 371 && x < 396 && y > 95 && y < 115) {
			mitgliederOff--;
			if (mitgliederOff < 0)
				mitgliederOff = 0;
			repaint();
		}
		if (schildStatus == 2 && x > 371 && x < 396 && y > 251 && y < 271) {
			mitgliederOff++;
			// The down arrow clamps at five entries from the end, then at 0 for short lists. For
			// example, 12 members stop at offset 7.
			if (mitgliederOff >= mitglieder.length - 5)
				mitgliederOff = mitglieder.length - 5;
			if (mitgliederOff < 0)
				mitgliederOff = 0;
			repaint();
		}

		if (schildStatus == 3) {
			numSel1.mouseDown(x, y);
			numSel2.mouseDown(x, y);
			// A vote is sent only by a guild member while misstrauen[2] is 0, with a total between
			// 1 and the user's vote count userInfo[0]. The same condition decides whether
			// paintOffScreen draws the button.
			int sum = (numSel1.getValue() + numSel2.getValue());
			if (mitglied && misstrauen[2] == 0 && (numSel1.getValue() != 0 || numSel2.getValue() != 0) && sum > 0
					&& sum <= userInfo[0] && ix > 170 && iy > 226 && ix < 243
					&& iy < 243) {
				sendMisstrauenVoting(numSel1.getValue(), numSel2.getValue());
			}
		}
		// Statement voting needs a member who has not voted (userInfo[3] == -1) and a running vote
		// (non-empty statementEnd). A click in a statement box selects it, and the submit area
		// sends only after a selection.
		if (schildStatus == 4 && userInfo[3] == -1 && mitglied) {
			// Statement-Voting
			if (statementEnd.length() > 0) {
				if (statRect[0].contains(x, y)) {
					tr1.setColor(green, null, Color.white);
					tr2.setColor(red, null, Color.white);
					stateVote = 0;
				}
				if (statRect[1].contains(x, y)) {
					tr1.setColor(red, null, Color.white);
					tr2.setColor(green, null, Color.white);
					stateVote = 1;
				}
				if (ix > 170 && iy > 226 && ix < 243 && iy < 243&&stateVote>-1) {
					sendStatementVoting(stateVote);
				}
				repaint();

			}
		}
		// Clicks are always passed on to the base class, after this panel's own handling.
		super.mouseDown(x, y);
	}

	protected boolean paintOffScreen(Graphics osg) {
		osg.drawImage(bg, 0, 0, null);
		osg.drawImage(img, 30, 30, null);
		int offX = 68, offY = 94;
		osg.setFont(cityFont);
		osg.drawImage(action, 473, 50, null);
		// Each label is drawn twice, a black copy one pixel right and down under the yellow one,
		// giving a shadow. The same pattern is used for the other centred texts.
		for (int i = 0; i < 3; i++) {
			osg.setColor(Color.black);
			osg.drawString(
					posten[i],
					30
							+ postenPos[i]
							- osg.getFontMetrics().stringWidth(posten[i]) / 2,
					64);
			osg.setColor(lightYellow);
			osg.drawString(
					posten[i],
					30
							+ postenPos[i]
							- osg.getFontMetrics().stringWidth(posten[i]) / 2
							- 1, 63);
		}
		if (schildStatus > 0) {
			osg.drawImage(schild, 65, 90, null);
			if (schildStatus == 1) {
				osg.setFont(roomFont); // Guild-Info
				// Without winners five lines are 30 pixels apart; with winners nine lines are 18
				// pixels apart, so fest[0..8] fit in the same area.
				for (int i = 0; i < (largeFest ? 9 : 5); i++) {
					osg.setColor(Color.black);
					osg.drawString(fest[i],
							235 - osg.getFontMetrics().stringWidth(fest[i])
									/ 2 + 2, 132 + i * (largeFest ? 18 : 30));
					osg.setColor(lightYellow);
					osg.drawString(fest[i],
							235 - osg.getFontMetrics().stringWidth(fest[i])
									/ 2, 130 + i * (largeFest ? 18 : 30));
				}

			}
			if (schildStatus == 2) {
				osg.drawImage(scroller, 371, 95, null);
				osg.setFont(cityFont);
				// Ten rows of 16 pixels are drawn from mitgliederOff; rows past the end of the
				// list are skipped.
				for (int i = 0; i < 10; i++) {
					if (mitgliederOff + i < mitglieder.length) {
						osg.setColor(Color.black);
						osg.drawString(mitglieder[mitgliederOff + i], 235
								- osg.getFontMetrics().stringWidth(
										mitglieder[mitgliederOff + i]) / 2 + 2,
								122 + i * 16);
						osg.setColor(lightYellow);
						osg.drawString(mitglieder[mitgliederOff + i], 235
								- osg.getFontMetrics().stringWidth(
										mitglieder[mitgliederOff + i]) / 2,
								120 + i * 16);
					}
				}
			}
			if (schildStatus == 3) {
				osg.setFont(cityFont);
				FontMetrics fm = osg.getFontMetrics();
				// The no-confidence view uses the sign origin (68,94). Columns centred at 85 and
				// 255 show both names, their counts, and, for members, the user's own votes in
				// brackets.
				osg.drawString(localStrings[24] + ": " + missName[0],
						13 + offX, 24 + offY);
				osg.drawString(localStrings[25] + ": " + missDatum,
						13 + offX, 38 + offY);
				osg.drawString(localStrings[26], 170 - fm.stringWidth(localStrings[26])/2+offX, 64+offY);
				osg.drawString(missName[0] + "", 85 - fm.stringWidth(missName[0] + "") / 2
						+ offX, 85 + offY);
				osg.drawString(missName[1] + "", 255 - fm.stringWidth(missName[1] + "") / 2
						+ offX, 85 + offY);
				osg.drawString(misstrauen[0] + "", 85
						- fm.stringWidth(misstrauen[0] + "") / 2 + offX,
						105 + offY);
				osg.drawString(misstrauen[1] + "", 255
						- fm.stringWidth(misstrauen[1] + "") / 2 + offX,
						105 + offY);
				if (mitglied) {
					osg.setFont(smallFont);
					fm = osg.getFontMetrics();
					osg.drawString("(" + userInfo[1] + ")", 85
							- fm.stringWidth("(" + userInfo[1] + ")") / 2
							+ offX, 118 + offY);
					osg.drawString("(" + userInfo[2] + ")", 255
							- fm.stringWidth("(" + userInfo[2] + ")") / 2
							+ offX, 118 + offY);
					osg.setFont(cityFont);
					fm = osg.getFontMetrics();
					if (misstrauen[2] == 0) {
						osg.drawString(localStrings[27] + ": " + userInfo[0],
								170 - fm.stringWidth(localStrings[27] + ": " + userInfo[0])
										/ 2 + offX, 134 + offY);

						numSel1.paint(osg, 85 + offX, 146 + offY);
						numSel2.paint(osg, 255 + offX, 146 + offY);
						int sum = (numSel1.getValue() + numSel2.getValue());
						if ((numSel1.getValue() != 0 || numSel2.getValue() != 0) && sum > 0
								&& sum <= userInfo[0])
							osg.drawImage(button, 200, 256, null);
					} else {
						osg.drawString(localStrings[28], 170 - fm.stringWidth(localStrings[28])
								/ 2 + offX, 134 + offY);
					}
				}

			}
			if (schildStatus == 4) { // Guild-Statement
				osg.setFont(roomFont);
				// Only miss[0], the end text, is drawn; the loop covers just that entry.
				String[] miss = new String[] { statementEnd, "", "", "", "" };
				for (int i = 0; i < 1; i++) {
					osg.setColor(Color.black);
					osg.drawString(miss[i], 235
							- osg.getFontMetrics().stringWidth(miss[i]) / 2
							+ 1, 121 + i * 30);
					osg.setColor(lightYellow);
					osg.drawString(miss[i], 235
							- osg.getFontMetrics().stringWidth(miss[i]) / 2,
							120 + i * 30);
				}
				tr1.setGraphics(osg);
				tr2.setGraphics(osg);
				tr1.setText(statements[0]);
				tr2.setText(statements[1]);
				tr1.paint();
				tr2.paint();
				osg.setFont(roomFont);
				if (mitglied && userInfo[3] == -1 && statementEnd.length() > 0) {
					osg.drawImage(button, 200, 256, null);
				}
			}
		}
		if (url != null && url.length() > 0) {
			osg.drawImage(homePage, 402, 278, null);
		}
		osg.setFont(roomFont);
		FontMetrics fm = osg.getFontMetrics();
		osg.setColor(Color.black);
		// The room name is centred on x 235, with a black shadow one pixel right and down.
		int off = fm.stringWidth(roomName) / 2;
		osg.drawString(roomName, 236 - off, 374);
		osg.setColor(textCol);
		osg.drawString(roomName, 235 - off, 373);
		return true;
	}
}
