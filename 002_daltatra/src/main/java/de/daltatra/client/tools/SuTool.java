/*
 * Shows a running list of received entries and per-name statistics for them, with three checkboxes
 * whose states are kept in step with the server. getData appends each type-10069 message as a
 * time-stamped row to games and folds it into stat via addToStat. While mode is 0, paintComponent
 * draws the last nine rows and the checkboxes; while mode is 1, it draws drawStats. mousePressed
 * toggles checkboxes and sends their states with sendTextSU; a press on a row sets statName and
 * switches to mode 1, and any press in mode 1 switches back. localInit must have loaded fonts and
 * strings before the first paint.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SuTool extends LocalTool {

	private static final long serialVersionUID = -3938471726327331913L;

	/**
	 * 0 shows the list and checkboxes, 1 shows the statistics for statName; mousePressed is the
	 * only place it changes.
	 */
	int mode = 0;

	String statName = "ARMistice";

	/**
	 * Maps an entry's first string to a Hashtable that maps its second string to an int[5] of
	 * count, minimum, maximum and sum of points; the fifth slot is left at zero.
	 */
	Hashtable stat = new Hashtable();

	/**
	 * Loaded in localInit: 0 to 2 are the checkbox labels, 3 prefixes the statistics heading, 4 to
	 * 8 are column headings, and 9 to 13 are the pieces joined around each entry's four fields.
	 */
	String localStrings[];

	Font normalFont, bigFont;

	/**
	 * Each element is a String[4] of local time, name, second field and points text, in arrival
	 * order.
	 */
	Vector games = new Vector();

	MediaTracker tracker;

	/**
	 * Alternating row backgrounds, chosen by i % 2.
	 */
	Color yellCol[] = { new Color(200, 200, 200), new Color(180, 180, 180) };

	public static final int BREITE = 300, HOEHE = 122;

	ToolCheckButton allchat = new ToolCheckButton("Chatmeldung.",
			new Rectangle(1, HOEHE - 12, 12, 12));

	ToolCheckButton ownchat = new ToolCheckButton("Eigene Chatmeldung.",
			new Rectangle(108, HOEHE - 12, 12, 12));

	ToolCheckButton sound = new ToolCheckButton("Sound.", new Rectangle(250,
			HOEHE - 12, 12, 12));

	@SuppressWarnings("unchecked")
	public String getBubbleInfo() {
		String ret = "";
		// Walks the last nine entries oldest first: with 12 entries, i = 0..8 reads indices 3..11;
		// with 4 entries, only i = 5..8 reach indices 0..3. With no entries ret stays empty and
		// null is returned.
		for (int i = 0; i < 9; i++) {
			if (games.size() - 9 + i >= 0) {
				String[] ye = (String[]) games.elementAt(games.size() - 9 + i);
				ret += "|" + localStrings[9] + ye[0] + localStrings[10] + ye[1]
						+ localStrings[11] + ye[2] + localStrings[12] + ye[3]
						+ localStrings[13];
			}
		}
		if (ret.length() < 2)
			return null;
		return ret;
	}

	public void construct(Client master) {
		super.construct(master);
		this.setStartLocation(170, 30);
		setPreferredSize(new Dimension(BREITE, HOEHE));
		// Sound starts selected until a type-10068 message sets the checkboxes from the server.
		sound.select = true;
	}

	protected boolean localInit() {

		localStrings = getStringsLocal("a", 14);

		normalFont = getFontLocal("normalFont");
		bigFont = getFontLocal("bigFont");
		allchat.text = localStrings[0];
		ownchat.text = localStrings[1];
		sound.text = localStrings[2];

		tracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t12.gif");
		tracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i12.gif");
		tracker.addImage(toolIconImg, 0);

		// Starts loading both images, and waitForAll blocks until they finish; an interruption is
		// swallowed and setup continues.
		tracker.checkID(0, true);
		try {
			tracker.waitForAll();
		} catch (Exception e) {
		}

		this.setActive(true);

		// The result of loading the sound pack becomes localInit's result; suready.au is the only
		// sound listed, and getData plays index 0.
		return getSoundPack(null, new String[] { "suready.au" });
	}

	public void mousePressed(MouseEvent e) {
		int x = e.getX(), y = e.getY();
		// In mode 1 any press just returns to the list.
		if (mode != 1) {

			if (allchat.click(x, y)) {
				allchat.select = !allchat.select;
				sendTextSU(allchat.select, ownchat.select, sound.select);
			}
			if (sound.click(x, y)) {
				sound.select = !sound.select;
				sendTextSU(allchat.select, ownchat.select, sound.select);
			}
			if (ownchat.click(x, y)) {
				ownchat.select = !ownchat.select;
				sendTextSU(allchat.select, ownchat.select, sound.select);
			}

			boolean got = false;
			// Row i spans y strictly between i*12 and i*12+12, matching drawGames, so edge pixels
			// such as y = 12 hit no row. The checkbox strip at y 110 and below lies past the last
			// row (96 to 108), so toggling a checkbox never opens the statistics.
			for (int i = 0; i < 9 && !got; i++) {
				if (games.size() - 9 + i >= 0) {
					String[] ye = (String[]) games.elementAt(games.size() - 9
							+ i);

					if (y < i * 12 + 12 && y > i * 12) {
						// ye[1] is the entry's name, the key into stat.
						statName = ye[1];

						got = true;
					}
				}
			}
			if (got)
				mode = 1;
		} else {
			mode = 0;
		}
		master.repaint();
		e.consume();
	}

	public void sendTextSU(boolean stateAlg, boolean stateOwn, boolean stateSound) {
		// Type 20069 carries the tag "SuTool", then the all-chat, own-chat and sound states in
		// that order.
		Data d = master.makeData(20069);
		d.v.addElement("SuTool");
		d.v.addElement(new Boolean(stateAlg));
		d.v.addElement(new Boolean(stateOwn));
		d.v.addElement(new Boolean(stateSound));
		master.sendDataObject(d);
	}

	@SuppressWarnings("unchecked")
	public void addToStat(String w[]) {
		// w[3] must parse as an int, or NumberFormatException leaves stat unchanged. Example:
		// entries (A, x, 3) then (A, x, 7) leave stat[A][x] = {2, 3, 7, 10, 0}.
		int punkte = Integer.parseInt(w[3]);

		Hashtable v = (Hashtable) stat.get(w[1]);

		if (v == null) {
			v = new Hashtable();

			// Anzahl,Wenigsten,Meisten,Summe
			int[] si = { 1, punkte, punkte, punkte, 0 };
			v.put(w[2], si);

			stat.put(w[1], v);

		} else {
			int si[] = (int[]) v.get(w[2]);
			if (si == null) {
				// Anzahl,Wenigsten,Meisten,Summe
				si = new int[5];
				si[0] = 1;
				si[1] = punkte;
				si[2] = punkte;
				si[3] = punkte;
				v.put(w[2], si);

			} else {

				si[3] += punkte;
				si[0]++;
				if (punkte < si[1])
					si[1] = punkte;
				if (punkte > si[2])
					si[2] = punkte;
			}

		}

	}

	public void getData(int typ, Data dat) {
		switch (typ) {
		case 10068: {
			// Bits 1, 4 and 16 set all-chat, own-chat and sound; for example, 5 selects the first
			// two and clears sound.
			int sammelmodus = ((Integer) dat.v.elementAt(0)).intValue();
			allchat.select = (sammelmodus & 1) == 1;
			ownchat.select = (sammelmodus & 4) == 4;
			sound.select = (sammelmodus & 16) == 16;

		}
			break;

		case 10069: {
			// The sound plays only if it is selected and the media layer reports sound support.
			if (sound.select && master.med.hasSound())
				playSound(0);
			String[] yel = new String[4];
			// The time comes from the client's own clock at receipt.
			yel[0] = DateFormat.getTimeInstance(DateFormat.SHORT).format(
					new Date());
			yel[1] = (String) dat.v.elementAt(0);
			yel[2] = (String) dat.v.elementAt(1);
			yel[3] = (String) dat.v.elementAt(2);

			// stat is updated first, so a bad points field throws before the row is added to
			// games.
			addToStat(yel);
			games.addElement(yel);
			master.repaint();

		}
		}
	}

	@SuppressWarnings("unchecked")
	public void drawStats(Graphics g) {
		g.setColor(Color.white);
		// Nothing is drawn when statName has no statistics, such as before any entry with that
		// name has arrived.
		Hashtable s = (Hashtable) stat.get(statName);
		if (s != null) {
			g.setFont(bigFont);
			g.drawString(localStrings[3] + statName, 4, 16);
			g.setFont(normalFont);
			FontMetrics fm = g.getFontMetrics();

			int i = 0;
			g.drawString(localStrings[4], 4, 30 + i * 12);
			g.drawString(localStrings[5], 100 - fm.stringWidth(localStrings[5])
					/ 2, 30);
			g.drawString(localStrings[6], 150 - fm.stringWidth(localStrings[6])
					/ 2, 30);
			g.drawString(localStrings[7], 200 - fm.stringWidth(localStrings[7])
					/ 2, 30);
			g.drawString(localStrings[8], 250 - fm.stringWidth(localStrings[8])
					/ 2, 30);
			g.drawLine(0, 33, BREITE, 33);
			Enumeration e = s.keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				int[] si = (int[]) s.get(name);
				// Anzahl,Wenigsten,Meisten,Summe
				int avg = si[3] / si[0];
				int aft = Math.abs((si[3] * 1000 / si[0] % 1000));
				String nu = "";
				if (aft < 100)
					nu = "0";
				if (aft < 10)
					nu = "00";

				String avgStr = avg + "";
				if (avgStr.length() < 5)
					avgStr += "." + nu + aft;

				// Rows start at y 45 in steps of 12, in Hashtable key order; rows past HOEHE are
				// cut off by the clip set in paintComponent.
				g.drawString(name, 4, 45 + i * 12);
				g.drawString(si[0] + "",
						100 - fm.stringWidth(si[0] + "") / 2, 45 + i * 12);
				g.drawString(si[1] + "",
						150 - fm.stringWidth(si[1] + "") / 2, 45 + i * 12);
				g.drawString(si[2] + "",
						200 - fm.stringWidth(si[2] + "") / 2, 45 + i * 12);
				g.drawString(avgStr, 250 - fm.stringWidth(avgStr) / 2,
						45 + i * 12);

				i++;
			}
		}

	}

	public void drawGames(Graphics g) {
		for (int i = 0; i < 9; i++) {
			if (games.size() - 9 + i >= 0) {
				// Uses the same nine-entry window as getBubbleInfo, so screen row i and
				// mousePressed's row i refer to the same entry.
				String[] ye = (String[]) games.elementAt(games.size() - 9 + i);
				g.setColor(yellCol[i % 2]);
				g.fill3DRect(0, i * 12, BREITE, 12, true);
				g.setColor(Color.black);
				g.drawString(localStrings[9] + ye[0] + localStrings[10] + ye[1]
						+ localStrings[11] + ye[2] + localStrings[12] + ye[3]
						+ localStrings[13], 4, 10 + i * 12);
			}
		}
	}

	protected void paintComponent(Graphics g) {
		// The caller's clip is saved and restored so the narrower panel clip does not carry over
		// to later drawing.
		Rectangle orgclip = g.getClipBounds();
		g.setClip(0, 0, BREITE, HOEHE);

		g.setFont(normalFont);

		if (mode == 0) {
			drawGames(g);
			allchat.draw(g, 0, 0);
			sound.draw(g, 0, 0);
			ownchat.draw(g, 0, 0);
		}

		if (mode == 1)
			drawStats(g);

		g.setClip(orgclip);
	}
}
