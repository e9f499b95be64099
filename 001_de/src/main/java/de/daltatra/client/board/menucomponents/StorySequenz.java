/*
 * Plays one scripted story scene inside a menu area. readSequence picks the script rows for one
 * situation from a coded text file and runs prepareCmd on each: it preloads images and starts the
 * playSound sounds. A periodic ticker then counts down `wait` and runs rows in order through
 * executeCmd until one sets a new wait. paint draws the background, the characters held in `chars`
 * and the current speech bubble. setPlace must come before init and paint, and setKampagneLoc
 * before readSequence, because both build paths and rectangles from those values.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.util.CodedInputStream;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.Mp3Player;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class StorySequenz implements MenuComp, MenuTicker {
	/**
	 * actionPC is the index of the next script row that ticker runs; wait is the number of ticks
	 * left before it runs more rows.
	 */
	int actionPC = 0;
	long nextAction = 0;
	Vector<String[]> actionScript = new Vector<String[]>();
	Rectangle place;

	BufferedImage bg = null;
	BufferedImage ctrl;
	Hashtable<String, BufferedImage> imgs = new Hashtable<String, BufferedImage>();

	/**
	 * One entry per character slot, holding the parameter array of that slot's last setCharakter
	 * command; null means the slot is empty.
	 */
	String[][] chars = new String[10][];
	String kampagneHome = "";
	String kampagnePics = "";
	String kampagneSnds = "";

	StoryListener storyListener = null;

	Mp3Player player = null;
	Mp3Player ambient = null;
	Vector<Mp3Player> ambients = new Vector<Mp3Player>();

	public void setKampagneLoc(String home, String pics, String snds) {
		this.kampagneHome = home;
		this.kampagnePics = pics;
		this.kampagneSnds = snds;
	}

	public void init() {
		ctrl = ImageStore.getOneImage(MenuBoard.dataPath + "button/ctrl.png");
		// The two 20x20 hit boxes sit 26 px apart at the bottom right of place, so setPlace must
		// already have been called.
		ctrl1 = new Rectangle(place.width - 60, place.height - 30, 20, 20);
		ctrl2 = new Rectangle(place.width - 60 + 26, place.height - 30, 20, 20);
	}

	public void start() {
	}

	public void stop() {
	}

	int wait = 0;

	/**
	 * For each character id there are five x boundaries inside its sprite image; frame st spans
	 * columns st to st+1, e.g. id 1, frame 2 spans 434 to 677, a width of 243.
	 */
	int[][] charX = { { 0, 290, 564, 897, 1215 }, { 0, 215, 434, 677, 1040 },//Siegfried
			{ 0, 158, 365, 568, 787 }, { 0, 176, 380, 605, 833 },// LOUIS
			{ 0, 234, 474, 687, 921 }, { 0, 200, 425, 641, 854 },
			{ 0, 225, 441, 657, 870 }, { 0, 179, 371, 553, 742 } };

	/**
	 * Maps a mood index (0..3) to a frame index for each character id, e.g. id 1 with mood 1 gives
	 * frame 2.
	 */
	int[][] stimmungsMatrix = { { 0, 1, 2, 3 }, { 0, 2, 3, 1 }, { 0, 1, 2, 3 },
			{ 0, 1, 3, 2 }, { 0, 2, 1, 3 }, { 0, 3, 2, 1 }, { 0, 3, 2, 1 }, { 0, 1, 2, 3 } };

	Bubble bubble;

	/**
	 * Cuts the current dialog short: it stops its sound and zeroes wait, so the next ticker call
	 * runs rows up to the next wait.
	 */
	public void stepNext() {
		if (player != null) {
			player.stopPlay();
			player = null;
		}
		wait = 0;
	}

	/**
	 * Stops every sound and moves actionPC past the last row, so the next ticker call notifies the
	 * listener and returns false.
	 */
	public void stepEnd() {
		if (player != null) {
			player.stopPlay();
			player = null;
		}
		if (ambient != null) {
			ambient.stopPlay();
			ambient = null;
		}
		for (Mp3Player p : ambients)
			p.stopPlay();
		ambients.clear();
		wait = 0;
		actionPC = actionScript.size();
	}

	public void setStoryListener(StoryListener st) {
		storyListener = st;
	}

	/**
	 * Returns true while the scene is running. A row that adds n to wait holds the script for n
	 * further ticks before later rows run.
	 */
	public boolean ticker() {
		if (wait > 0)
			wait--;
		while (wait <= 0 && actionPC < actionScript.size()) {
			executeCmd(actionScript.elementAt(actionPC++));
		}
		// The end is reached only once the last row has run and its wait has expired; stepEnd then
		// releases all sounds.
		if (wait <= 0 && actionPC >= actionScript.size()) {
			if (storyListener != null)
				storyListener.storyEnd();
			stepEnd();
			return false;
		}
		return true;
	}

	// script columns:
	// 1 situation
	// 2 command
	// 3 sound
	// 4 text
	public void readSequence(int situation) {
		// Resets all playback state, so a new sequence starts clean even if a previous one was
		// still running.
		wait = 0;
		actionPC = 0;
		nextAction = 0L;
		actionScript.clear();
		for (int i = 0; i < chars.length; i++)
			chars[i] = null;
		try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(new CodedInputStream(
							MenuBoard.dataPath + "script/" + kampagneHome
									+ "/script.txt")))) {
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Each pair of tabs becomes one tab, so a run of three tabs still leaves two and
				// yields an empty column.
				line = line.replaceAll("\t\t", "\t");
				String[] row = line.split("\t");
				for (int i = 0; i < row.length; i++) {
					if (row[i] != null && row[i].startsWith("\"")
							&& row[i].endsWith("\""))
						row[i] = row[i].substring(1, row[i].length() - 1);
				}
				// Zero-based indices: row[1] must equal the situation as a decimal string, row[2]
				// holds the command, row[3] the sound name and row[4] the text.
				if (row.length > 1 && row[1].equals("" + situation))
					actionScript.addElement(row);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int i = 0; i < actionScript.size(); i++) {
			String[] row = actionScript.elementAt(i);
			String cmd = row[2];
			prepareCmd(row);
		}
	}

	public void preLoad(String file) {
		imgs.put(file, ImageStore.getOneImage(MenuBoard.dataPath
				+ "script/" + kampagnePics + "/" + file));
	}

	/**
	 * The command must have the form name(a,b,...); without "(" or ")" the substring calls throw.
	 */
	public void prepareCmd(String[] row) {
		String cmd = row[2];
		String n = cmd.substring(0, cmd.indexOf("(")).trim();
		String[] param = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")"))
				.split(",");

		if (n.equalsIgnoreCase("setBackground")) {
			preLoad(param[0].trim() + ".jpg");
		}
		if (n.equalsIgnoreCase("setCharakter")) {
			preLoad(param[2].trim() + ".png");
		}
		if (n.equalsIgnoreCase("setDialog")) {
		}
		if (n.equalsIgnoreCase("wait")) {
		}
		// playSound params: 0 name, 1 loop
		if (n.equalsIgnoreCase("playSound")) {
			// Sounds start during preparation, not during playback. The previous ambient player is
			// moved to ambients so that stepEnd can still stop it. A second parameter of 1 loops
			// the sound; any other number plays it once.
			if (ambient != null)
				ambients.addElement(ambient);
			if (Integer.parseInt(param[1].trim()) == 1)
				ambient = Mp3Player.loop(MenuBoard.dataPath + "script/"
						+ kampagneSnds + "/" + param[0].trim() + ".mp3", 1.0);
			else
				ambient = Mp3Player.play(MenuBoard.dataPath + "script/"
						+ kampagneSnds + "/" + param[0].trim() + ".mp3");
		}
	}

	/**
	 * Later name checks win and an unknown name gives id 0, while an unknown mood gives index 0.
	 * Returns x as the source start and y as the source end, with the width between them and a
	 * height of 0. For "rechts" start and end are swapped, so paint draws the frame mirrored; any
	 * other direction returns null.
	 */
	public Rectangle getChar(String name, String stimm, String dir) {
		int id = 0;
		int st = 0;

		if (name.toLowerCase().contains("candamir"))
			id = 0;
		if (name.toLowerCase().contains("siegfried"))
			id = 1;
		if (name.toLowerCase().contains("vincent"))
			id = 2;
		if (name.toLowerCase().contains("louis"))
			id = 3;
		if (name.toLowerCase().contains("jean"))
			id = 4;
		if (name.toLowerCase().contains("william"))
			id = 5;
		if (name.toLowerCase().contains("marianne"))
			id = 6;
		if (name.toLowerCase().contains("hildegard"))
			id = 7;

		if (stimm.trim().equalsIgnoreCase("normal"))
			st = 0;
		if (stimm.trim().equalsIgnoreCase("traurig"))
			st = 1;
		if (stimm.trim().equalsIgnoreCase("wütend"))
			st = 2;
		if (stimm.trim().equalsIgnoreCase("freundlich"))
			st = 3;

		st = stimmungsMatrix[id][st];

		if (dir.trim().equalsIgnoreCase("links"))
			return new Rectangle(charX[id][st], charX[id][st + 1], charX[id][st
					+ 1]
					- charX[id][st], 0);
		else if (dir.trim().equalsIgnoreCase("rechts"))
			return new Rectangle(charX[id][st + 1], charX[id][st],
					charX[id][st + 1] - charX[id][st], 0);

		return null;
	}

	// setCharakter params:
	// 0 slot
	// 1 side
	// 2 char
	// 3 direction
	// 4 mood
	// 5 wait
	public void executeCmd(String[] row) {
		// The bubble is cleared by every command, so it lasts only until the next row runs.
		bubble = null;
		String cmd = row[2];
		String n = cmd.substring(0, cmd.indexOf("(")).trim();
		String[] param = cmd.substring(cmd.indexOf("(") + 1, cmd.indexOf(")"))
				.split(",");
		if (n.equalsIgnoreCase("setBackground")) {
			bg = imgs.get(param[0].trim() + ".jpg");
		}
		if (n.equalsIgnoreCase("setCharakter")) {
			int slot = Integer.parseInt(param[0].trim());
			int w = Integer.parseInt(param[5].trim());
			// A wait of 500 is shortened to 50 ticks; the same rule applies to dialog durations
			// below.
			if (w == 500)
				w = 50;

			wait += w;
			chars[slot] = param;
		}
		if (n.equalsIgnoreCase("removeCharakter")) {
			int slot = Integer.parseInt(param[0].trim());
			chars[slot] = null;
		}
		if (n.equalsIgnoreCase("setDialog")) {
			// Parameter 3 is the duration; the sound comes from row[3] and the text from row[4].
			int dauer = Integer.parseInt(param[3].trim());
			if (dauer == 500)
				dauer = 50;
			wait += dauer;
			player = Mp3Player.play(MenuBoard.dataPath + "script/"
					+ kampagneSnds + "/" + row[3] + ".mp3");
			bubble = new Bubble(new Point(20, 20), row[4], 0, place.width / 3);
			// location names the chars slot that paint attaches the bubble to. Side "rechts" or
			// "links" pins the bubble at a fixed spot and sets location to 100, which matches no
			// slot, so paint leaves it in place.
			bubble.location = Integer.parseInt(param[0].trim());
			if (param[2].trim().equalsIgnoreCase("rechts")) {
				bubble.pos = new Point(place.width - 10, place.height - 400);
				bubble.align = 2;
				bubble.pos.x -= bubble.width;
				bubble.location = 100;
			}
			if (param[2].trim().equalsIgnoreCase("links")) {
				bubble.pos = new Point(10, place.height - 400);
				bubble.align = 1;
				bubble.location = 100;
			}
		}
		if (n.equalsIgnoreCase("wait")) {
			wait += Integer.parseInt(param[0].trim());
		}
		if (n.equalsIgnoreCase("playSound")) {
		}
	}

	public String getName() {
		return null;
	}

	public Rectangle getPlace() {
		return place;
	}

	public String getValue() {
		return null;
	}

	/**
	 * These are placeholder hit boxes until init places them relative to place.
	 */
	Rectangle ctrl1 = new Rectangle(0, 0, 20, 20);
	Rectangle ctrl2 = new Rectangle(0, 0, 20, 20);
	boolean ctrlState1;
	boolean ctrlState2;

	public void mouseDown(int x, int y) {
		if (ctrl1.contains(x, y)) {
			stepNext();
		}
		if (ctrl2.contains(x, y)) {
			stepEnd();
		}
	}

	public void mouseMove(int x, int y) {
		boolean bStatus = ctrlState1;
		boolean bStatus2 = ctrlState2;
		ctrlState1 = false;
		ctrlState2 = false;
		if (ctrl1.contains(x, y)) {
			ctrlState1 = true;
		}
		if (ctrl2.contains(x, y)) {
			ctrlState2 = true;
		}
	}

	/**
	 * drawOrder lists, per side, the rank drawn in each pass. slots holds x anchors: indices 0..4
	 * for the "links" side and 5..9 for the other.
	 */
	int[] drawOrder = { 2, 1, 3, 0 };
	int[] slots = { 350, 154, 58, 252, 0, 567, 751, 841, 661, 890 };

	public void paint(Graphics g) {
		// Nothing is drawn until a setBackground command has run.
		if (bg == null)
			return;

		g.setColor(new Color(0xf1e370));
		g.drawRoundRect(0, 0, place.width, place.height, 12, 12);

		g.setClip(new RoundRectangle2D.Double(2, 2, place.width - 4,
				place.height - 4, 12, 12));

		if (bg != null)
			g.drawImage(bg, 0, 0, place.width, place.height, null);

		for (int i = 0; i < drawOrder.length; i++) {
			// cnt counts the characters met so far per side in slot order. A character is drawn in
			// pass i only when its rank equals drawOrder[i], so rank 2 is drawn first and rank 0
			// last, on top. For example, the third left-side character gets anchor slots[0+3-1] =
			// 58.
			int[] cnt = new int[14];
			for (int side = 0; side < chars.length; side++) {

				if (chars[side] != null) {
					int slot = 0;
					if (chars[side][1].trim().equalsIgnoreCase("links"))
						slot = 0;
					else
						slot = 5;
					cnt[slot]++;
					if (cnt[slot] - 1 == drawOrder[i]) {
						BufferedImage bi = imgs
								.get(chars[side][2].trim() + ".png");
						Rectangle r = getChar(chars[side][2].trim(),
								chars[side][4].trim(), chars[side][3].trim());
						int bottom = bi.getHeight();
						int y = place.height - 20;
						// y is the top of a frame at least 310 px high; it is used only to place
						// the bubble above the speaker.
						int h = bi.getHeight() < 310 ? 310 : bi.getHeight();
						y -= h;
						int xD = 0;
						xD = slots[slot + cnt[slot] - 1];
						// Frames up to 350 px wide are centred on the anchor. Wider ones are
						// shifted by a fixed 90 px on the right side or 250 px on the left.
						int xDB = (r.width > 350 ? (slot >= 5 ? 90 : 250) : r.width / 2);
						xD -= xDB;
						// The frame is bottom-aligned to place. The source x runs from r.x to r.y,
						// which mirrors it for "rechts".
						g.drawImage(bi, xD, place.height - bottom, xD + r.width, place.height, r.x, 0, r.y, bottom, null);
						// A bubble whose location equals this chars index follows its speaker and
						// opens to the left on the right side.
						if (bubble != null && side == bubble.location) {
							bubble.pos = new Point(slots[slot + cnt[slot] - 1], y);
							if (slot >= 5) {
								bubble.align = 2;
								bubble.pos.x -= bubble.width;
							} else
								bubble.align = 1;
						}
					}
				}
			}
		}
		if (bubble != null)
			bubble.paint(g);

		g.drawImage(ctrl, place.width - 60, place.height - 30, null);
		g.setColor(new Color(255, 255, 255, 128));
		if (ctrlState1)
			g.fillRect(ctrl1.x, ctrl1.y, ctrl1.width, ctrl1.height);
		if (ctrlState2)
			g.fillRect(ctrl2.x, ctrl2.y, ctrl2.width, ctrl2.height);
		// Clears the rounded clip so later drawing by other components is not cut.
		g.setClip(null);
	}

	public void setName(String value) {
	}

	public void setPlace(Rectangle place) {
		this.place = place;
		int wi = place.width;
	}

}
