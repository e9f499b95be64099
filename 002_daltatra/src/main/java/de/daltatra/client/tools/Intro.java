/*
 * Plays an award intro on a panel: the constructor reads the mode and up to five game names,
 * localInit loads fonts, a sprite image and four sound clips, and run drives the animation on its
 * own thread. run only sets shared fields (bg, foCol, stufe, foSize, door, poeppel, poeppelThere,
 * the door rectangle) and requests repaints, and paint draws whatever those fields describe. The
 * sequence is a fade to black, then each intro line fading in, then for each nominee a door
 * outline, an opening door, a hopping figure and the name appearing. Real mode shows one large
 * door and a single winner instead.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.boards.LocalPanel;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * Field values written by the run thread are read by paint on the painting thread without
 * synchronization.
 */
public class Intro extends LocalPanel implements Runnable {


	private static final long serialVersionUID = -1765103381344422335L;
	Color bg = Color.blue;
	Color foCol = Color.black;
	/**
	 * Intro line shown, 1-based; 0 means no text is drawn.
	 */
	int stufe = 0;
	/**
	 * Index into sized; at 16 paint stops drawing the text.
	 */
	int foSize = 0;
	Font sized[] = new Font[16];
	Font big = new Font("Helvetica", Font.PLAIN, 52);
	Font small = new Font("Courier", Font.PLAIN, 12);
	String textIntro[] = new String[] { "Die Jury", "präsentiert",
			"Die Nominierungen für" };
	String textIntro2[] = new String[] { "", "", "das Spiel des Jahres 2005" };
	String games[] = new String[] { "", "", "", "", "" };
	String textIntrob[] = new String[] { "Die Jury", "präsentiert",
			"Die Nominierungen für das" };
	String textIntro2b[] = new String[] { "", "", "Kinderspiel des Jahres 2005" };
	String textIntror[] = new String[] { "Die Jury", "präsentiert",
			"Das Spiel des Jahres" };
	String textIntro2r[] = new String[] { "", "", "- 2005 -" };
	boolean loading = false;
	public Image sdj; /* Bild */
	public AudioClip sdjaudio[] = new AudioClip[4]; /* Audio */
	boolean realMode = false;
	String mode = "";

	/** Reads the mode and the five game names from the comma separated text. */
	public Intro(Client master, String text) {
		this.master = master;
		/*
		 * Nach dem ersten Komma stehen die Kinder des Spiels des Jahres
		 * nacheinander aufgezählt. Wenn nur ein oder keines benötigt werden,
		 * sollten Kommata trotzdem gesetzt werden.
		 */

		StringTokenizer tok = new StringTokenizer(text, ",");
		// Empty text leaves mode and the game names empty. StringTokenizer merges consecutive
		// commas, so the names present fill the first slots and the remaining ones stay empty.
		if (!tok.hasMoreTokens()) {
			return;
		}
		// A leading "k" selects the children's texts and image, and a leading "r" selects the
		// single-winner texts and layout; the two checks are independent.
		mode = tok.nextToken();
		if (mode.startsWith("k")) {
			textIntro = textIntrob;
			textIntro2 = textIntro2b;
		}
		realMode = false;
		if (mode.startsWith("r")) {
			textIntro = textIntror;
			textIntro2 = textIntro2r;
			realMode = true;
		}
		// With the text "k,A,B" mode is "k", games[0] is "A" and games[1] is "B".
		for(int i=0;i<5 && tok.hasMoreTokens();i++) {
		games[i] = tok.nextToken();
		}

	}

	// change this if you include images and/or sound and/or other files
	// into your project jar file.
	protected boolean localInit() {
		loading = true;
		loc.setGlobalDir("basePics");
		for (int tu = 0; tu < 16; tu++) {
			// Sizes go from 40 to 47, with each size used for two steps (tu / 2).
			sized[tu] = new Font("Helvetica", Font.PLAIN, 40 + tu / 2);
		}
		master.repaint();
		System.out.println("Started loading");
		if (mode.startsWith("k")) {
			sdj = getImageLocal("sdj2.gif");
		} else {
			sdj = getImageLocal("sdj.gif");
		}
		sdjaudio[0] = getAudioClip("also.au");
		sdjaudio[1] = getAudioClip("drum.au");
		sdjaudio[2] = getAudioClip("fanfar.au");
		sdjaudio[3] = getAudioClip("door.au");

		// Only the image is registered with the tracker, so waitForAll waits for the image and not
		// for the audio clips.
		Client.mediaTracker.addImage(sdj, 27);
		try {
			// wait for loading to complete
			Client.mediaTracker.waitForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Ready loading");

		loading = false;
		return true;

	}

	public void run() {

		int tz;
		int c = 255;

		stufe = 0;
		// c takes the values 255, 239, ..., 15, which gives 16 grey steps at 100 ms each before
		// the background is black.
		for (; c >= 0; c -= 16) {
			bg = new Color(c, c, c);
			master.top.repaint();
			try {
				Thread.sleep(100);
			} catch (Exception x) {
			}
		}

		sdjaudio[0].play();
		for (tz = 0; tz < textIntro.length; tz++) {
			stufe = 1 + tz;
			foSize = 0;
			foCol = Color.black;
			bg = Color.black;
			// Each line gets 16 steps of 310 ms, brightening to grey 240 while foSize grows. After
			// the last step foSize is 16, so paint hides the line before the next one starts.
			for (c = 0; c < 256; c += 16) {
				foCol = new Color(c, c, c);
				master.top.repaint();
				try {
					Thread.sleep(310);
				} catch (Exception x) {
				}
				foSize++;
			}
		}
		try {
			Thread.sleep(2000);
		} catch (Exception x) {
		}

		if (!realMode) {

			for (int tu = 0; tu < 5; tu++) {

				doorx = 20;
				doory = 20 + tu * 75;
				doorw = 40;
				doorh = 52;

				// open door
				xpos = 0;
				poeppel = 0;
				// door runs 1, 5, ..., 197. Up to 100 paint draws the outline growing, and from
				// 101 it draws the panel swinging open; the creak plays exactly at door 101.
				for (int tz2 = 0; tz2 < 200; tz2 += 4) {
					if (tz2 == 100)
						sdjaudio[3].play();
					door = tz2 + 1;
					master.top.repaint();
					try {
						Thread.sleep(100);
					} catch (Exception x) {
					}
				}

				sdjaudio[1].loop();
				// trommel
				for (int tz2 = 0; tz2 < 100; tz2++) {
					if (tz2 > 32)
						poeppelThere = tu + 1;
					if (tz2 == 32) {
						sdjaudio[2].play();
						sdjaudio[1].stop();
					}
					poeppel = tz2 + 1;
					master.top.repaint();
					try {
						Thread.sleep(100);
					} catch (Exception x) {
					}
				}

			}

		} else {
			doorx = 280;
			doory = 120;
			doorw = 80;
			doorh = 104;

			// open door
			xpos = 0;
			poeppel = 0;
			for (int tz2 = 0; tz2 < 200; tz2 += 4) {
				if (tz2 == 100)
					sdjaudio[3].play();
				door = tz2 + 1;
				master.top.repaint();
				try {
					Thread.sleep(100);
				} catch (Exception x) {
				}
			}

			sdjaudio[1].loop();
			// trommel
			for (int tz2 = 0; tz2 < 100; tz2++) {
				if (tz2 > 32)
					poeppelThere = 1;
				if (tz2 == 32) {
					sdjaudio[2].play();
					sdjaudio[1].stop();
				}
				poeppel = tz2 + 1;
				master.top.repaint();
				try {
					Thread.sleep(100);
				} catch (Exception x) {
				}
			}

		}
		try {
			Thread.sleep(5000);
		} catch (Exception x) {
		}

		// Clearing this reference ends the intro as far as the master is concerned; the repaint
		// then draws without it.
		master.to.adv = null;

		master.repaint();
	}

	int door = 0;
	int poeppel = 0;
	int poeppelThere = 0;
	int xpos = 0;
	int doorx, doory, doorw, doorh;

	public void paint(Graphics g, int w, int h) {
		// The background fill comes first; while loading, a blue screen with a status text
		// replaces everything else.
		g.setColor(bg);
		g.fillRect(0, 0, w, h);
		if (loading) {
			g.setColor(Color.blue);
			g.fillRect(0, 0, w, h);

			g.setFont(small);
			g.setColor(Color.white);
			g.drawString("Exception received, please standby...", 5, 20);
			g.drawString("Loading data...", 5, 40);
			return;
		}

		String te;
		if (stufe >= 1 && stufe <= textIntro.length && foSize < 16) {
			te = textIntro[stufe - 1];
			String te2 = textIntro2[stufe - 1];
			g.setFont(sized[foSize]);
			g.setColor(foCol);
			// Only a stage with a second line (the third one) gets two rows at h/2 - 20 and h/2 +
			// 20; single lines sit at h/2 + 20.
			if (te2.length() == 0) {
				// centered text
				g.drawString(te, (w - g.getFontMetrics().stringWidth(te)) / 2,
						h / 2 + 20);
			} else {
				g.drawString(te, (w - g.getFontMetrics().stringWidth(te)) / 2,
						h / 2 - 20);
				g.drawString(te2, (w - g.getFontMetrics().stringWidth(te2)) / 2,
						h / 2 + 20);
			}
		}

		if (door > 0 && door <= 100) {
			int dx = doorx;
			int dy = doory;
			int dw = doorw;
			int dh = doorh;
			g.setColor(Color.white);
			// Each edge grows from a different corner in proportion to door/100, so at door 50
			// every side is half drawn.
			g.drawLine(dx, dy, dx + dw * door / 100, dy);
			g.drawLine(dx, dy + dh, dx, dy + dh - dh * door / 100);
			g.drawLine(dx + dw, dy, dx + dw, dy + dh * door / 100);
			g.drawLine(dx + dw, dy + dh, dx + dw - dw * door / 100, dy + dh);
		}

		// The open door is drawn only while poeppelThere is still 0.
		if (door > 100 && door <= 200 && poeppelThere == 0) {
			int door2 = door - 100;
			int dx = doorx;
			int dy = doory;
			int dw = doorw;
			int dh = doorh;
			g.setColor(Color.white);
			g.fillRect(dx, dy, dw, dh);
			if (poeppel == 0) {
				g.drawImage(sdj, dx + 1, dy + 1, dx + dw - 2, dy + dh - 2, 0, 0,
						100, 135, null);
			}
			// The door panel narrows from full width to zero and flares 10 px up and down as door2
			// goes from 0 to 100.
			int px[] = { dx, dx + dw - dw * door2 / 100,
					dx + dw - dw * door2 / 100, dx };
			int py[] = { dy, dy - 10 * door2 / 100, dy + dh + 10 * door2 / 100,
					dy + dh };
			g.setColor(Color.black);
			g.fillPolygon(px, py, 4);
			g.setColor(Color.white);
			g.drawPolygon(px, py, 4);
		}
		if (!realMode) {
			// games
			for (int tu = 0; tu < poeppelThere; tu++) {
				int px = 20;
				int py = 20 + tu * 75;
				int di = 60;
				g.drawImage(sdj, px + di, py, px + 40 + di, py + 52, 0, 0, 100,
						135, null);
				g.setColor(Color.white);
				g.setFont(big);
				g.drawString(games[tu], px + di + 50, py + 50);

			}
		}
		if (realMode && poeppelThere == 1) {
			int px = 280;
			int py = 120;
			int di = 0;
			g.drawImage(sdj, px + di, py, px + 80 + di, py + 104, 0, 0, 100,
					135, null);
			g.setColor(Color.white);
			g.setFont(big);
			int wit = g.getFontMetrics().stringWidth(games[0]);
			int wit2 = g.getFontMetrics().stringWidth("Spiel des Jahres");
			// Both strings are centred on px + 40, the middle of the 80 px door: the title goes
			// above it and the winner below it.
			g.drawString("Spiel des Jahres", px + 40 - wit2 / 2, py - 10);
			g.drawString(games[0], px + 40 - wit / 2, py + 50 + 104);
		}
		if (poeppel > 0 && poeppel <= 32) {
			int ypo[] = { 0, 5, 10, 30, 40, 20, 5, 0 };
			int dx = doorx;
			int dy = doory;
			int dw = doorw;
			int dh = doorh;
			// The frame comes from poeppel % 8: mod 0..7 gives frames 2,1,0,0,0,0,1,2 and heights
			// 0,5,10,30,40,20,5,0. For example, poeppel 12 gives mod 4, frame 0, raised 40 px.
			int mod = poeppel % 8;
			int bild = 0;
			if (mod < 3)
				bild = 2 - mod;
			else if (mod > 5)
				bild = mod - 5;
			// xpos is changed inside paint, so the sideways drift grows by 4 on every paint call
			// made while poeppel is up to 15 and mod is non-zero, not once per animation step.
			if (mod != 0 && poeppel <= 15)
				xpos += 4;
			int ypos = ypo[mod];
			if (realMode) {
				// Frame bild is cut from a sheet of 100 by 135 cells at x = bild * 100.
				g.drawImage(sdj, dx, dy - ypos, dx + dw, dy + dh - ypos, bild
						* 100, 0, bild * 100 + 100, 135, null);
			} else {
				g.drawImage(sdj, dx + xpos, dy - ypos, dx + dw + xpos, dy + dh
						- ypos, bild * 100, 0, bild * 100 + 100, 135, null);

			}

		}
	}

}
