/*
 * Draws the launcher panel into a 440x207 off-screen image: background, optional banner, localized
 * labels from StarterOld.pBase, server status, progress bar and version line. StarterOld sets the
 * images and the serverStatus, percent, border, loading and downloading fields, then calls
 * repaint. The constructor loads settings.txt into p and restores the resolution choice and
 * full-screen box from it. A mouse click sets starter.weiterGehts, which the launcher's main
 * thread polls before it goes on.
 */
package de.daltatra.client.base;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

class StarterCanvas extends Panel {
	/**
	 * Only chk[0], the full-screen box, is added to the panel here; chk[1] is preset to true, and
	 * StarterOld.main reads it to decide whether to run the update check.
	 */
	public Checkbox[] chk = new Checkbox[5];
	public Choice rt = new Choice();
	int percent = 0;
	int height, width;
	Image bgImg;
	Graphics buffer;
	int border = 0;
	boolean installer = false;
	Font bigFont = new Font("Helvetica", Font.BOLD, 12);
	Font smallFont = new Font("Helvetica", Font.BOLD, 10);
	FontMetrics metrics = null;
	String infoText = "Lade Updatedaten ...";
	public Properties p;
	boolean bgFill = true;
	int serverStatus = 0;
	String serverVersion = "0000";
	boolean soundOn = true, checkUpdate = true, loading = false,
			downloading = false;
	Image startBild, icon, stImg;
	StarterOld starter;

	public StarterCanvas(StarterOld starter, int width, int height) {
		super();
		p = new Properties();
		try {
			FileInputStream fileIn = new FileInputStream(StarterOld.pfad
					+ "settings.txt");
			p.load(fileIn);
			fileIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < chk.length; i++) {
			chk[i] = new Checkbox("");
			chk[i].setBackground(Color.black);
		}

		// The position in this list is stored as Resolution in settings.txt and passed on as
		// Client.resolution, so inserting or reordering entries changes which mode a saved index
		// picks.
		rt.add("1024x768 16Bit");
		rt.add("1024x768 32Bit");
		rt.add("800x600 16Bit");
		rt.add("800x600 32Bit");
		rt.add("1280x800 16Bit");
		rt.add("1280x800 32Bit");

		rt.add("1024x640 16Bit");
		rt.add("1024x640 32Bit");
		rt.add("1680x1050 16Bit");
		rt.add("1680x1050 32Bit");
		rt.add("2560x1440 16Bit");
		rt.add("2560x1440 32Bit");
		rt.add("2560x1600 16Bit");
		rt.add("2560x1600 32Bit");
		rt.add("1920x1200 16Bit");
		rt.add("1920x1200 32Bit");
		rt.add("1920x1080 16Bit");
		rt.add("1920x1080 32Bit");
		rt.add("1600x1200 16Bit");
		rt.add("1600x1200 32Bit");
		rt.add("1600x900 16Bit");
		rt.add("1600x900 32Bit");
		rt.add("1280x800 16Bit");
		rt.add("1280x800 32Bit");
		rt.add("1024x600 16Bit");
		rt.add("1024x600 32Bit");

		// A non-numeric Resolution throws NumberFormatException and an index past the end throws
		// IllegalArgumentException, either of which leaves the constructor.
		rt.select(Integer.parseInt(p.getProperty("Resolution",
				"0")));
		setLayout(null);
		add(rt);
		rt.setBounds(100, 158, 120, 13);
		add(chk[0]);
		chk[1].setState(true);
		chk[0].setBounds(20, 161, 13, 13);
		chk[1].setBounds(82, 161, 13, 13);
		chk[0].setState("1".equals(p.getProperty("FullScreen", "0")));
		this.starter = starter;
		this.height = height;
		this.width = width;
	}

	/**
	 * Returns 1 when a TCP connection to StarterOld.hostName on port 5000 opens and 2 when it
	 * fails; 0, the field's initial value, paints as checking. On success serverVersion is set
	 * before the socket closes.
	 */
	public int getServerStatus() {
		int status = 1;
		Socket s = null;
		int port = 5000;
		for (int i = 0; i < 1; i++) {
			status = 1;
			try {
				s = new Socket(InetAddress.getByName(StarterOld.hostName), port);
				break;
			} catch (Exception e) {
				s = null;
				status = 2;
				e.printStackTrace();
			}
		}
		try {
			if (s != null) {
				boolean okay = true;
				serverVersion = "2.01";
				s.close();
				if (!okay)
					status = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = null;
			status = 2;
		}
		return status;
	}

	public void setInfoText(String i) {
		infoText = i;
		bgFill = true;
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		return new Dimension(width, height);
	}

	public Dimension getMaximumSize() {
		return new Dimension(width, height);
	}

	/**
	 * Skipping the default background clear avoids flicker, since paint redraws the whole area
	 * from the buffer.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	Color blue = new Color(0xAFBFE0), red = new Color(0xE0AFAF);

	public void paint(Graphics g) {
		// bgImg is created only on the first paint; later calls reuse it with a fresh Graphics
		// that is disposed at the end.
		if (buffer == null) {
			bgImg = createImage(440, 207);
		}
		buffer = bgImg.getGraphics();
		buffer.drawImage(startBild, 0, 0, null);
		if (stImg != null)
			buffer.drawImage(stImg, 0, 0, null);
		buffer.drawString(StarterOld.pBase.getProperty("StarterSetting_"
				+ StarterOld.nation, "Einstellungen"), 20, 151);
		String start = StarterOld.pBase.getProperty("StarterStart_"
				+ StarterOld.nation, "Start");
		String vollbild = StarterOld.pBase.getProperty("StarterFullscreen_"
				+ StarterOld.nation, "Vollbild");
		// Centers the label on x 407: a 30-pixel string starts at 392.
		buffer.drawString(start, 407 - buffer.getFontMetrics()
				.stringWidth(start) / 2, 182);
		buffer.drawString(vollbild, 35, 171);

		switch (serverStatus) {
		case 0: {
			buffer.drawString("Status: Checking.", 8, 103);
			break;
		}
		case 1: {
			buffer.drawString("Status: Okay.", 8, 103);
			break;
		}
		case 2: {
			buffer.drawString("Status: Unreachable.", 8, 103);
			break;
		}
		}
		if (loading && downloading) {
			// paint progress bar
			buffer.setColor(Color.black);
			buffer.drawRoundRect(10, 114, 418, 14, 8, 8);
			if (border == 1)
				buffer.setColor(blue);
			if (border == 2)
				buffer.setColor(red);
			// Fill width is percent of 408 pixels, so 50 gives 204; border 1 (download) paints
			// blue, 2 (copy) red.
			buffer.fillRect(15, 117, 408 * percent / 100, 9);
		}
		buffer.setFont(smallFont);
		buffer.setColor(Color.white);
		String version = "Version: 1." + StarterOld.showVersion
				+ " / Server: " + serverVersion;
		buffer.drawString(version, 436 - buffer.getFontMetrics().stringWidth(
				version), 102);
		g.drawImage(bgImg, 0, 0, null);
		buffer.dispose();
	}

	public boolean mouseDown(Event evt, int x, int y) {

		// Such a click releases the wait loop in StarterOld.main.
		if (y < 336 && x < 525) {
			starter.weiterGehts = true;
			repaint();
		}
		if (x > 524 && x < 544) {
			if (y > 331 && y < 347) {
				checkUpdate = !checkUpdate;
				repaint();
			}
			if (y > 311 && y < 327) {
				soundOn = !soundOn;
				repaint();
			}
		}
		return true;
	}
}
