/*
 * Lists server-sent rows in headUp, each holding a name, a field whose first character is a digit
 * flag and whose text starts at index 2, and a third field that is empty for open entries. getData
 * type 10001 replaces the rows and repaints. paintComponent, getPreferredSize and mousePressed all
 * use 24-pixel rows under a 12-pixel header, and rows with a non-empty third field count only
 * while longDisplay is on. Clicking a row or choosing it from the popup menu sends "/ttake" with
 * the last word of its name, and a click in the right 24 pixels sends "/info" and opens the user
 * info tool.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.IconBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class TutorTool extends LocalTool {
	private static final long serialVersionUID = -6937185446837194799L;
	String[] localStrings;
	Font bigFont;
	FontMetrics bigFM;
	Image tutorInfo;
	/**
	 * Starts empty so painting and menu queries work before any data arrives.
	 */
	String[][] headUp = new String[0][0];

	public void construct(Client master) {
		super.construct(master);
		setStartLocation(474, 30);
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 300));
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("a", 3);
		bigFont = getFontLocal("bigFont");
		MediaTracker mediaTracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t18.gif");
		mediaTracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i18.gif");
		mediaTracker.addImage(toolIconImg, 0);
		tutorInfo = getImage("tutorInfo.gif");
		mediaTracker.addImage(tutorInfo, 0);
		mediaTracker.checkID(0, true);
		try {
			mediaTracker.waitForAll();
		} catch (Exception e) {
		}
		setActive(true);
		return true;
	}

	public void menuSelected(String id) {
		// Menu ids prefixed "*C*" carry a command, which is sent without that prefix.
		if (id.startsWith("*C*")) {
			master.sendString(id.substring(3));
			master.sendChannelRequest();

			master.executeCommand(hasAction());
		}
	}

	public boolean hasMenu() {
		// True when any row has an empty third field, which are the same rows setMenu lists.
		for (int i = 0; i < headUp.length; i++) {
			if (headUp[i][2].length() == 0) {
				return true;
			}
		}
		return false;
	}

	public JPopupMenu setMenu(JPopupMenu men) {
		for (int i = 0; i < headUp.length; i++) {
			String name = headUp[i][0];
			if (headUp[i][2].length() == 0) {
				String wp = headUp[i][1].substring(0, 1);
				int w = Integer.parseInt(wp);
				name += " ["
					+ ((w & 1) == 1 ? "T" : "")
					+ ((w & 2) == 2 ? "H" : "")
					+ "] "
					+ headUp[i][1].substring(2);
				men.add(IconBar.createMenuItem(this, ("*C*/ttake " + headUp[i][0].substring(headUp[i][0].lastIndexOf(' ') + 1)), name));
			}
		}
		return men;
	}

	public void getData(int typ, Data dat) {
		switch (typ) {
			case 10001 :
				// Any other type leaves the rows unchanged, but the tool still repaints.
				headUp = (String[][])dat.v.elementAt(0);
				break;
			default :
		}
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		e.consume();
		int x = e.getX(), y = e.getY();
		try {
			// A click in the header band toggles between long and short display.
			if (y < 12) {
				longDisplay = !longDisplay;
				repaint();
				return;
			}
			// For example, y = 40 gives (40-12)/24 = 1, the second visible row.
			int sel = (y - 12) / 24;
			boolean flag = false;
			if (sel < headUp.length) {
				int c = 0;
				// Counts only visible rows, skipping rows with a third field while longDisplay is
				// off, so the index matches the painted order.
				for (int i = 0; i < headUp.length; i++) {
					if (headUp[i][2].length() != 0) {
						if (longDisplay) {
							if (c == sel)
								flag = true;
							c++;
						}
					} else {
						if (c == sel)
							flag = true;
						c++;
					}
					if (flag) {
						String name = headUp[i][0];
						int pos = name.lastIndexOf(' ');
						if (pos != -1)
							name = name.substring(pos + 1);
						// The rightmost 24 pixels hold the info icon.
						if (x < (getPreferredSize().width - 24)) {
							master.sendString("/ttake " + name);
							master.executeCommand(hasAction());
						} else {
							master.sendString("/info " + name);
							master.executeCommand("ToolOpenUserInfoTool");
						}
						return;
					}
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	public Dimension getPreferredSize() {
		int huW = 0, huH = 0, b;
		// Width is the widest text rounded down to even plus 2 (101 gives 102), then max(60, that)
		// + 40; height is 24 per visible row plus 14. bigFM is set only in paintComponent, so
		// before the first paint measuring an open row throws, and the catch keeps whatever was
		// summed so far.
		if (headUp != null) {
			int cP = headUp.length;
			try {
				FontMetrics fm = getFontMetrics(getFont());
				if (fm != null) {
					for (int i = 0; i < cP; i++) {
						if (headUp[i][2].length() > 0) {
							if (longDisplay) {
								String na =
									headUp[i][0]
										+ " ("
										+ headUp[i][1].substring(2)
										+ ")";
								b = fm.stringWidth(na);
								if (b > huW)
									huW = (b & ~1) + 2;
								b = fm.stringWidth(localStrings[2] + headUp[i][2]);
								if (b > huW)
									huW = (b & ~1) + 2;
								huH += 24;
							}
						} else {
							String na =
								headUp[i][0]
									+ " ("
									+ headUp[i][1].substring(2)
									+ ")";
							b = bigFM.stringWidth(na);
							if (b > huW)
								huW = (b & ~1) + 2;
							huH += 24;
						}
					}
				}
			} catch (RuntimeException e) {
			}
		}
		huH += 14;
		return new Dimension(Math.max(60, huW) + 16 + 24, huH);
	}

	/**
	 * One segment per row, each ended by '|', with " / " and the third field appended when that
	 * field is present.
	 */
	public String getBubbleInfo() {
		String name;
		String ret = "";
		for (int i = 0; i < headUp.length; i++) {
			name = headUp[i][0];
			String wp = headUp[i][1].substring(0, 1);
			int w = Integer.parseInt(wp);
			name += " ["
				+ ((w & 1) == 1 ? "T" : "")
				+ ((w & 2) == 2 ? "H" : "")
				+ "] "
				+ headUp[i][1].substring(2);
			ret += name;
			if (headUp[i][2].length() != 0) {
				ret += " / " + headUp[i][2];
			}
			ret += "|";
		}
		return ret;
	}

	Color gray = new Color(0xd0d0d0);
	boolean longDisplay = true;

	protected void paintComponent(Graphics g) {
		try {
			// breite is the text area width, leaving 24 pixels for the info icon; the header shows
			// localStrings[0] in long mode and localStrings[1] in short mode.
			int breite = getPreferredSize().width-24;
			String to = localStrings[0];
			if(!longDisplay) to = localStrings[1];
			g.setFont(Tools.bubbleFont);
			g.setColor(Color.orange.darker());
			g.fillRect(0, 0, breite+24, 10);
			g.setColor(Color.white);
			g.drawString(to, 4, 9);
			g.drawLine(0, 10, breite+40, 10);
			// bigFM is captured once, from bigFont, on the first paint.
			if(bigFM==null) {
				g.setFont(bigFont);
				bigFM = g.getFontMetrics();				
			}
			int y=12;
			int c=0;
			for (int i = 0; i < headUp.length; i++) {
				g.drawImage(tutorInfo, breite, y+c*24, null);
				if (headUp[i][2].length() != 0) {
					if (longDisplay) {
						String na =
							headUp[i][0]
								+ " ("
								+ headUp[i][1].substring(2)
								+ ")";
						g.setColor(gray);
						// Rows with a third field show the name in toolFont at offset 12 and the
						// third field, prefixed by localStrings[2], at offset 22.
						g.fill3DRect(0, y+c*24, breite, 24, true);				
						g.setFont(Tools.toolFont);
						g.setColor(Color.black);
						g.drawString(na, 4, y+12+c*24);
						g.setFont(Tools.textFont);
						g.setColor(Color.black);
						g.drawString(localStrings[2] + headUp[i][2], 4, y+22+c*24);
						c++;
					}
				} else {
					// Open rows are drawn in bigFont twice, dark and then light one pixel lower
					// right, for an engraved look.
					g.setColor(gray);
					String na = headUp[i][0]+" ("+headUp[i][1].substring(2)+")";
					g.fill3DRect(0, y+c*24, breite, 24, true);				
					g.setFont(bigFont);
					g.setColor(gray.darker());
					g.drawString(na, 4, y+18+c*24);
					g.setColor(gray.brighter());
					g.drawString(na, 5, y+18+c*24+1); 
					c++;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
