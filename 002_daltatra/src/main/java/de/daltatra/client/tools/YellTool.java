/*
 * Shows recent yells from other users with seven level meters and a volume slider, and sends the
 * user's volume choice and votes on yells through the Client. getData receives new yells (type
 * 10210) and level data (type 10211). The mouse handlers and the popup menu turn slider moves and
 * clicks on a highlighted yell into messages 20210 and 20211. A background thread wakes every
 * halteDauer milliseconds, lowers the meter levels by 5 and schedules cleanYells on the Swing
 * event thread, which drops yells older than halteDauer. lastYells and lastZ are shared by the
 * painting, mouse, menu and cleanup code.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.IconBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class YellTool extends LocalTool implements Runnable {

	private static final long serialVersionUID = 7560948836259830592L;

	Font smallFont;

	String[] localStrings;

	String[] mnu;

	String[] lev;

	Image[] imgs = new Image[3];

	/**
	 * Meter heights in pixels, 0 to 54, drawn by drawDisp; rlevel holds the same levels as the
	 * received percentages, and access holds a 0/1 flag per level.
	 */
	int[] level = new int[7];

	int[] rlevel = new int[7];

	int[] access = new int[7];

	/**
	 * Used both as the thread's sleep and as a yell's lifetime, so a yell disappears between 30
	 * and 60 seconds after it arrives.
	 */
	static final long halteDauer = 30000;

	Thread runThread = null;
	
	/**
	 * run checks quit only after each sleep, so the thread can end up to 30 seconds later.
	 */
	public void destruct() {
		quit = true;
		runThread.setName("Yell (exiting)");
		runThread = null;
	}

	public void construct(Client master) {
		super.construct(master);
		setStartLocation(446,130);
		setPreferredSize(new Dimension(220,200));
	}

	/**
	 * Waits until all images have loaded, then starts the timer thread; a later call finds
	 * runThread set and starts no second thread.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("a", 2);
		mnu = getStringsLocal("m", 3);
		lev = getStringsLocal("v", 7);
		smallFont = getFontLocal("smallFont");
		MediaTracker mediaTracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t13.gif");
		mediaTracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i13.gif");
		mediaTracker.addImage(toolIconImg, 0);
		mediaTracker.checkID(0, true);
		imgs[0] = getImageLocal("yellbg.gif");
		imgs[1] = getImage("yellbuttonred.gif");
		imgs[2] = getImage("yellbuttongreen.gif");
		mediaTracker.addImage(imgs[0], 0);
		mediaTracker.addImage(imgs[1], 0);
		mediaTracker.addImage(imgs[2], 0);
		try {
			mediaTracker.waitForAll();
		} catch (Exception e) {
		}

		if (runThread == null) {
			runThread = new Thread(this);
			runThread.setName("Yell");
			runThread.start();
		}
		setActive(true);
		return true;
	}

	/**
	 * The ids come from setMenu: "*Y*n" selects volume n, and "*V*id§vote" is split at character
	 * 167, the § in those ids. E.g. "*V*42§1" sends a vote of 1 for yell 42 and removes that yell
	 * from the list.
	 */
	public void menuSelected(String id) {
		if (id.startsWith("*Y*")) {
			sendVolume(Integer.parseInt(id.substring(3)));
		}

		if (id.startsWith("*V*")) {
			String all = id.substring(3);
			String yid = all.substring(0, all.indexOf((char)167));
			String vote = all.substring(all.indexOf((char)167) + 1);
			Data d = master.makeData(20211);
			d.v.addElement("YellTool");
			d.v.addElement(new Long(yid));
			d.v.addElement(new Integer(vote));
			master.sendDataObject(d);
			System.out.println("Votum: " + new Long(yid) + " Qual: " + new Integer(vote));
			long ids = Long.parseLong(yid);
			for (int i = 0; i < lastYells.size(); i++) {
				if (((Yell) lastYells.elementAt(i)).id == ids) {
					lastYells.removeElementAt(i);
					lastZ = -1;
					repaint();
					return;
				}
			}
		}

	}

	public boolean hasMenu() {
		return true;
	}

	/**
	 * Builds one submenu per distinct author, in order of first appearance, each holding that
	 * author's yells with vote items for 1 and 0. Texts longer than 20 characters are cut to 19
	 * plus "...". Then it adds one checkbox per level, with the percentage in parentheses when
	 * access is set and in brackets otherwise, e.g. "(40%) " plus the name; levels up to the
	 * slider are checked.
	 */
	public JPopupMenu setMenu(JPopupMenu men) {
		JMenu menu = new JMenu(mnu[0]);
		menu.setFont(IconBar.menuFont);
		men.add(menu);

		if (lastYells.size() == 0)
			menu.setEnabled(false);
		men.addSeparator();
		Vector yeller = new Vector();

		for (int i = 0; i < lastYells.size(); i++) {
			Yell ye = (Yell) lastYells.elementAt(i);
			if (yeller.indexOf(ye.yeller) == -1) {
				yeller.addElement(ye.yeller);

				JMenu menu2 = new JMenu(ye.yeller);
				menu2.setFont(IconBar.menuFont);
				menu.add(menu2);
				for (int j = 0; j < lastYells.size(); j++) {
					Yell ye2 = (Yell) lastYells.elementAt(j);
					if (ye2.yeller.equals(ye.yeller)) {
						JMenu menu3 = new JMenu(ye2.yell.length() > 20 ? new StringBuffer(String.valueOf(ye2.yell.substring(0, 19))).append("...").toString() : ye2.yell);
						menu3.setFont(IconBar.menuFont);
						menu2.add(menu3);
						menu3.add(IconBar.createMenuItem(this, new StringBuffer("*V*").append(ye2.id).append("§1").toString(), mnu[1]));
						menu3.add(IconBar.createMenuItem(this, new StringBuffer("*V*").append(ye2.id).append("§0").toString(), mnu[2]));
					}
				}

			}
		}

		for (int i = 0; i < lev.length; i++)
			men.add(IconBar.createCheckboxMenuItem(this, new StringBuffer("*Y*").append(i).toString(), new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(access[i] != 0 ? new StringBuffer("(").append(rlevel[i]).append("%)").toString() : new StringBuffer("[").append(rlevel[i]).append("%]").toString())).append(" ").append(lev[i]).toString())).toString(), i <= slider));
		return men;
	}

	volatile boolean quit = false;

	/**
	 * level is changed on this thread, while the yell list is touched only through invokeLater, on
	 * the thread that also runs the mouse and menu handlers.
	 */
	public void run() {

		while (!quit) {
			try {
				Thread.sleep(halteDauer);
			} catch (Exception e) {
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					cleanYells();
				}
			});
			for (int i = 0; i < level.length; i++) {
				// A full 54-pixel bar empties after eleven ticks, about five and a half minutes,
				// unless new level data arrives.
				level[i] -= 5;
				if (level[i] < 0)
					level[i] = 0;
			}

			repaint();
		}
	}

	int slider = 0;

	boolean slDown = true;

	int slStart = -1;

	/**
	 * Sends the slider position only while slDown is set, then clears it so a later release sends
	 * nothing.
	 */
	public boolean mouseUp(int x, int y) {
		if (slDown) {
			sendVolume(slider);
			slDown = false;
			repaint();
		}

		return true;
	}

	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		slDown = false;

		// Hit box of the slider thumb: y from 79 to 99, and x inside slider*30+15 to slider*30+30,
		// e.g. slider 2 accepts x 76 to 89.
		if (y > 78 && y < 100 && x > slider * 30 + 15 && x < slider * 30 + 30) {
			slDown = true;
			slStart = slider;
		}

		// The highlighted row's green box (x 13 to 22) votes 1, and its red box (x 23 to 32) votes
		// 0; resetting lastZ after the first hit keeps the second test from firing on the same
		// click.
		if (lastZ > -1 && x > 12 && y > 119 + lastZ * 11 && x < 23 && y < 119 + lastZ * 11 + 11) {
			System.out.println("Vote: (+) " + lastZ);
			sendVote((Yell) lastYells.elementAt(lastZ), 1);
			lastYells.removeElementAt(lastZ);
			lastZ = -1;
		}
		if (lastZ > -1 && x > 22 && y > 119 + lastZ * 11 && x < 33 && y < 119 + lastZ * 11 + 11) {
			System.out.println("Vote: (-) " + lastZ);
			sendVote((Yell) lastYells.elementAt(lastZ), 0);
			lastYells.removeElementAt(lastZ);
			lastZ = -1;
		}

		e.consume();
	}

	public void sendVote(Yell ye, int vote) {
		Data d = master.makeData(20211);
		d.v.addElement("YellTool");
		d.v.addElement(new Long(ye.id));
		d.v.addElement(new Integer(vote));
		master.sendDataObject(d);
	}

	public void sendVolume(int volume) {
		// Only the seven levels 0 to 6 are sent; any other value is ignored.
		if (volume < 0 || volume >= 7)
			return;
		Data d = master.makeData(20210);
		d.v.addElement("YellTool");
		d.v.addElement(new Integer(volume));
		master.sendDataObject(d);
	}

	public void mouseMoved(MouseEvent e) {
		int y = e.getY();
		int z = -1;
		// Rows are 11 pixels high from y 118, with room for five; e.g. y 140 gives row 2, which is
		// kept only if at least three yells exist.
		if (y > 118 && y < (118 + 55)) {
			z = (y - 118) / 11;
			if (z >= lastYells.size())
				z = -1;
		}
		if (z != lastZ) {
			lastZ = z;
			repaint();
		}
	}

	public void mouseDragged(MouseEvent e) {
		int oSl = slider;
		if (slDown) {
			// Maps x to the level under it, e.g. x 100 gives (100 - 15) / 30 = 2.
			slider = (e.getX() - 15) / 30;
			// keep the slider on one of the seven levels
			if (slider < 0)
				slider = 0;
			if (slider > 6)
				slider = 6;
			if (slider != oSl)
				repaint();
		}

	}

	public String getBubbleInfo() {
		// null when there are no yells, otherwise "author: text|" for each yell in list order.
		String ret = lastYells.size() == 0 ? null : "";
		for (int i = 0; i < lastYells.size(); i++) {
			Yell ye = (Yell) lastYells.elementAt(i);
			ret = new StringBuffer(String.valueOf(ret)).append(ye.yeller).append(": ").append(ye.yell).append("|").toString();
		}

		return ret;
	}

	Vector lastYells = new Vector();

	int lastZ = -1;

	/**
	 * timeStamp is the local arrival time, which cleanYells compares against halteDauer.
	 */
	class Yell {
		long timeStamp = 0;

		long id = -1;

		String yeller;

		String yell;

		public Yell(long id, String who, String what) {
			this.id = id;
			timeStamp = System.currentTimeMillis();
			yell = what;
			yeller = who;

		}
	}

	public void cleanYells() {
		// Walks backwards so that removals do not shift entries still to be checked; a highlight
		// at or after a removed row is dropped because that row has moved.
		for (int i = lastYells.size() - 1; i >= 0; i--) {
			if (((Yell) lastYells.elementAt(i)).timeStamp + halteDauer < System.currentTimeMillis()) {
				lastYells.removeElementAt(i);
				if (lastZ >= i)
					lastZ = -1;
			}
		}
		repaint();
	}

	public void getData(int typ, Data dat) {
		long id;
		switch (typ) {
		case 10210:
			id = ((Long) dat.v.elementAt(0)).longValue();
			String yeller = (String) dat.v.elementAt(1);
			String yell = (String) dat.v.elementAt(2);
			Yell ye = new Yell(id, yeller, yell);
			lastYells.addElement(ye);
			break;

		case 10211:
			// Each int packs one level: the low 8 bits are a percentage, bit 8 is the access flag,
			// and bit 9 marks the current slider level. E.g. 818 gives rlevel 50, a 27-pixel bar
			// and access 1, and moves the slider to that index.
			int[] lev = (int[]) dat.v.elementAt(0);
			for (int i = 0; i < level.length; i++) {
				rlevel[i] = (lev[i] & 255);
				level[i] = ((lev[i] & 255) * 54) / 100;
				access[i] = ((lev[i] >> 8) & 1);
				if (((lev[i] >> 9) & 1) == 1)
					slider = i;
			}

			break;
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {


		g.drawImage(imgs[0], 0, -1, null);
		// The thumb uses imgs[2] when the current level has access and imgs[1] otherwise.
		g.drawImage(imgs[1+access[slider]], 15+slider*30, 79, null);

		for (int i = 0; i < 7; i++)
			drawDisp(g, 12+29*i, 8, level[i]);
		// Confines the yell text to the list area, so rows beyond it are cut off.
		g.clipRect(10, 118, 198, 58);

		g.setFont(smallFont);
		for (int i = 0; i < lastYells.size(); i++) {
			if (i == lastZ)
				g.setColor(Color.red);
			else
				g.setColor(Color.white);
			Yell ye = (Yell) lastYells.elementAt(i);
			g.drawString(new StringBuffer(String.valueOf(ye.yeller)).append(localStrings[0]).append(ye.yell).toString(), 14, 129+i*11);

		}

		if (lastZ > -1) {

			g.setColor(Color.green);
			g.fill3DRect(12, 119+lastZ*11, 10, 10, true);
			g.setColor(Color.red);
			g.fill3DRect(23, 119+lastZ*11, 10, 10, true);
			g.setColor(Color.black);
			g.drawRect(12, 119+lastZ*11, 10, 10);
			g.drawRect(23, 119+lastZ*11, 10, 10);
			g.drawString(localStrings[1], 12, 128+lastZ*11);
		}

	}

	/**
	 * Draws a horizontal line every 2 pixels upward from y+54 while i stays below val: green below
	 * 32, yellow from 32, red from 48. E.g. val 40 gives 20 lines, 16 green and 4 yellow.
	 */
	public void drawDisp(Graphics g, int x, int y, int val) {
		for (int i = 0; i < val; i = i + 2) {
			if (i < 54)
				g.setColor(Color.red);
			if (i < 48)
				g.setColor(Color.yellow);
			if (i < 32)
				g.setColor(Color.green);
			g.drawLine(x, y+54-i, x+20, y+54-i);

		}
	}

}
