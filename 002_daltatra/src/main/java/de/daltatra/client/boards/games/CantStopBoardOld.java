/*
 * Draws and drives a client board for a four-dice game with eleven columns, one for each pair sum
 * from 2 to 12. getData takes server messages: 701 sets players, turn, phase and scoring options,
 * 702 sets names, and 700 brings the dice and the packed board, from which the playable columns in
 * moeglich are worked out. Pointer moves and clicks choose a pair of dice through selectAt, which
 * shares selected, moeglich and the last pointer position with getData and paint. Clicks send the
 * choice back as one packed integer through sendAction. paint renders into the master's off-screen
 * graphics, scaled by the display mode.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;

public class CantStopBoardOld extends LocalPanel implements ClientPanel {

	private static final long serialVersionUID = 8779630232154153539L;
	/**
	 * Upper bound on player slots; player membership in a board cell uses bits 0 to 4, so this
	 * also bounds the bit scans in paint.
	 */
	static final int maxMitSpieler = 5;
	Font fontDefault = new Font("Helvetica", Font.BOLD, 12);
	Graphics backG;
	/**
	 * After initPics, cantStopImg indices 0-5 are die faces 1-6, 6 the background, and 7 and 8 the
	 * bottom-right pictures; diceImg holds highlighted copies of the six faces.
	 */
	Image cantStopImg[], diceImg[] = new Image[6];
	String localStrings[];
	/**
	 * An empty name marks an unused slot and is skipped when drawing.
	 */
	String spielerName[] = { "", "", "", "", "" };

	boolean iAmPlaying = false;
	int anzSpieler = 0;
	int iAmId = -1;
	int currentPlayer = -1;
	Color col[] = { Color.red, Color.green, Color.cyan, Color.yellow,
			Color.pink };
	Color colMoeglich = Color.white;
	Color colUnmoeglich = colMoeglich.darker();
	/**
	 * Pixel multiplier for all layout units; modes 1 to 3 give 2 to 4.
	 */
	int scale = mode() + 1;

	/**
	 * Die values 1 to 6; they stay 0 until the first 700 message.
	 */
	int dice[] = new int[4];
	/**
	 * selected[0] and selected[1] index the chosen pair, selected[2] and selected[3] the other two
	 * (filled by paint); selectC picks which of the first two slots a die click fills next; selX
	 * and selY keep the last raw pointer position.
	 */
	int selected[] = { 0, 1, 2, 3 }, selectC = 0, sel1 = -1, sel2 = -1, selX = 0, selY = 0;
	/**
	 * Per column and step, bits 0-4 mark players present, bit 8 a marker of the player on turn,
	 * and bit 9 on step 0 a finished column, drawn in a player colour and never offered as
	 * playable.
	 */
	int feld[][] = new int[11][13];
	/**
	 * Indexed by pair sum minus 2; the 83 cells are the Integers a 700 message carries after the
	 * dice.
	 */
	int hoehe[] = { 3, 5, 7, 9, 11, 13, 11, 9, 7, 5, 3 };

	/**
	 * Per column: 0 unreachable with this roll, 1 reachable but unusable, 2 this turn's marker
	 * already on the top step, 3 playable; only filled while this client is on turn.
	 */
	int moeglich[] = new int[11];

	int phase = 0, distanz = 1;
	boolean team = false, unique = false;
	int[] wins = new int[maxMitSpieler];

	/**
	 * Resets the pair to dice 0 and 1 and, if the Altcolors parameter is on (case and surrounding
	 * spaces ignored), swaps in a second palette with a darker unplayable colour.
	 */
	public void init(String args) {
		selected[0] = 0;
		selected[1] = 1;
		String altColors = master.med.getParameter("Altcolors");
		if (altColors != null && altColors.trim().equalsIgnoreCase("on")) {
			col[0] = new Color(255, 0, 0);
			col[1] = new Color(255, 204, 0);
			col[2] = new Color(0, 160, 255);
			col[3] = new Color(160, 255, 204);
			col[4] = new Color(200, 40, 100);
			colMoeglich = Color.white;
			colUnmoeglich = colMoeglich.darker().darker();
		}
		super.init(args);
	}

	/**
	 * scale is recomputed first because the font size (12, 18, 24 for scale 2, 3, 4) and the image
	 * folder depend on it. All nine images are awaited under tracker ID 5, ignoring any exception,
	 * before the highlighted faces are derived.
	 */
	public void initPics() {
		scale = mode() + 1;
		fontDefault = new Font("Helvetica", Font.BOLD, 12 * scale / 2);
		String picName[] = { "w1.gif", "w2.gif", "w3.gif", "w4.gif",
				"w5.gif", "w6.gif", "cantstop.jpg", "reroll.gif", "canstop.gif" };
		MediaTracker tr = new MediaTracker(this);

		cantStopImg = new Image[picName.length];
		for (int i = 0; i < picName.length; i++) {
			cantStopImg[i] = getImageLocal(mode() + "/" + picName[i]);
			tr.addImage(cantStopImg[i], 5);
		}
		try {
			tr.checkID(5, true);
			tr.waitForID(5);
		} catch (Exception e) {
		}
		for (int i = 0; i < 6; i++) {
			diceImg[i] = createImage(new FilteredImageSource(
					cantStopImg[i].getSource(), new ImageColorFilter(0x8080ff)));
		}
	}

	/**
	 * Mode 3 is only offered when the client runs stand-alone.
	 */
	public boolean hasMode(int mo) {
		if (mo == 1 || mo == 2 || (Client.standAlone && mo == 3))
			return true;
		return false;
	}

	public void changeBoard(BaseBoard oldBoard) {
		init("");
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("t", 1);

		initPics();
		// The sound pack result becomes the init result.
		return getSoundPack(null, new String[] { "falsch.au", "stoppen.au",
				"weiter.au", "fallen.au" });
	}

	public void getData(int id, Data dat) {
		int c = 0;
		switch (id) {
		// The dice array comes first, then one Integer per cell, column by column from step 0 up.
		case 700:
			dice = (int[]) dat.v.elementAt(c++);
			for (int i = 0; i < hoehe.length; i++)
				for (int j = 0; j < hoehe[i]; j++) {
					feld[i][j] = ((Integer) dat.v.elementAt(c++)).intValue();
				}
			for (int i = 0; i < hoehe.length; i++) {
				moeglich[i] = 0;
			}
			if (iAmPlaying) {
				// Each of the three ways to split four dice into two pairs marks both sums.
				// Example: dice 3,4,2,6 give vs 11; pairing dice 0 and 1 marks column 5 and
				// 11-5=6.
				int vs = dice[0] + dice[2] + dice[1] + dice[3] - 4;
				int v = dice[0] + dice[1] - 2;
				moeglich[v] = 1;
				moeglich[vs - v] = 1;
				v = dice[0] + dice[2] - 2;
				moeglich[v] = 1;
				moeglich[vs - v] = 1;
				v = dice[0] + dice[3] - 2;
				moeglich[v] = 1;
				moeglich[vs - v] = 1;
				// ropes counts columns holding bit 8 at their lowest such step; a reachable one
				// becomes 3, or 2 if that step is the top.
				int ropes = 0;
				for (int i = 0; i < hoehe.length; i++) {
					for (int u = 0; u < hoehe[i]; u++) {
						if (((feld[i][u] >> 8) & 1) == 1) {
							if (moeglich[i] == 1)
								moeglich[i] = (u == hoehe[i] - 1) ? 2 : 3;
							ropes++;
							break;
						}
					}
				}
				// With fewer than three in use, a reachable column without bit 8 is playable
				// unless its step 0 has bit 9.
				if (ropes < 3) {
					for (int i = 0; i < hoehe.length; i++) {
						if (moeglich[i] == 1 && ((feld[i][0] >> 9) & 1) != 1)
							moeglich[i] = 3;
					}
				}

			}
			// Re-applies the last pointer position so the chosen pair fits the new dice.
			selectAt(selX, selY);
			repaint();
			break;
		case 701:
			anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			// iAmPlaying must be set before a 700 message arrives, or moeglich stays all 0.
			iAmPlaying = (currentPlayer == iAmId && iAmId != -1);
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			distanz = ((Integer) dat.v.elementAt(c++)).intValue();
			int options = ((Integer) dat.v.elementAt(c++)).intValue();
			// Options bit 0 sets team, bit 1 unique.
			team = (options & 1) != 0;
			unique = (options >> 1 & 1) != 0;
			wins = (int[]) dat.v.elementAt(c++);
			repaint();
			break;
		case 702:
			// No repaint follows; names appear on the next paint.
			for (int i = 0; i < spielerName.length; i++) {
				spielerName[i] = (String) dat.v.elementAt(c++);
			}
			break;

		}
	}

	public void setBoard() {
		repaint();
	}

	/**
	 * Click handlers pack the pair as selected[0]<<2 | selected[1], some with bit 8 (256) set;
	 * phase 1 sends 1<<29.
	 */
	public synchronized void sendAction(int action) {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(action));
		master.sendDataObject(dat);
	}

	public Dimension getMaximumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getMinimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getPreferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension minimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension preferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public boolean mouseDrag(Event evt, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		return true;
	}

	/**
	 * Maps the pointer to a column and, inside a reachable column's band, rechooses the pair
	 * summing to it. Returns 2 for the column's top, 3 for its lower part when it or its
	 * complementary column is playable, 1 if only the selection changed, else 0.
	 */
	protected int selectAt(int x, int y) {
		selX = x;
		selY = y;
		x = master.convert(selX);
		y = master.convert(selY);
		// Columns are 24 units wide from 28; at scale 2, x=150 gives (150-56)/24/2 = 1.
		int i = (x - 28 * scale) / 24 / scale;
		int ret = 0;
		if (i >= 0 && i < 11 && moeglich[i] != 0 && y < 164 * scale
				&& y > (138 - hoehe[i] * 10) * scale) {
			// v0a is the partner value die 0 needs to reach column i, v0b the one that lets the
			// other two dice reach it. Dice 3,4,2,6 and i=5 give v0a 4, found at die 1, so the
			// pair is 0 and 1.
			int v0a = i - dice[0] + 2;
			int v0b = dice[1] + dice[2] + dice[3] - i - 2;
			int v1 = dice[selected[0]] + dice[selected[1]] - 2;

			for (int j = 1; j < 4; j++)
				if (dice[j] == v0a) {
					selected[0] = 0;
					selected[1] = j;
					break;
				} else if (dice[j] == v0b) {
					// The pair is the two indices among 1-3 other than j: j=1 gives 2,3, j=2 gives
					// 3,1, j=3 gives 1,2.
					selected[0] = 1 + j % 3;
					selected[1] = 1 + (j + 1) % 3;
					break;
				}
			if (v1 != dice[selected[0]] + dice[selected[1]] - 2)
				ret = 1;

			if (y < (165 - hoehe[i] * 10) * scale
					&& y > (138 - hoehe[i] * 10) * scale)
				return 2; // top
			// i - v0a + v0b reduces to vs - i, the column the other two dice reach.
			if ((moeglich[i] == 3 || moeglich[i - v0a + v0b] == 3)
					&& y > (154 - (hoehe[i] - 2) * 10) * scale)
				return 3; // selected bottom

		}
		return ret;
	}

	public boolean mouseMove(Event evt, int x, int y) {
		if (master.to.mouseMove(x, y)) {
			repaint();
			return true;
		}
		// Hover only chooses pairs on turn in phase 0.
		if (iAmPlaying && phase == 0) {
			if (selectAt(x, y) > 0)
				repaint();
		}
		return true;
	}

	/**
	 * A click goes to master.to first. On turn, phase 1 makes any click send 1<<29; otherwise a
	 * column top sends the pair with bit 8, its lower part without unless meta is held, and meta
	 * alone also sends with bit 8.
	 */
	public boolean mouseDown(Event evt, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		if (iAmPlaying) {
			if (phase == 1) {
				sendAction(1 << 29);
				phase = 0;
				return true;
			}
			switch (selectAt(x, y)) {
			case 0:
				if ((evt.modifiers & Event.META_MASK) != 0) {
					sendAction((selected[0] << 2 | selected[1]) | 256);
				}
				break;
			case 1: // changed selection
				repaint();
				break;
			case 2:
				sendAction((selected[0] << 2 | selected[1]) | 256);
				break;
			case 3: // selected bottom
				if ((evt.modifiers & Event.META_MASK) != 0) {
					sendAction((selected[0] << 2 | selected[1]) | 256);
					break;
				}
				sendAction(selected[0] << 2 | selected[1]);
				break;
			}
		}

		// Column handling falls through; the top-left 20 by 20 area leaves the game.
		x = master.convert(x);
		y = master.convert(y);
		if (x > 0 && x < 20 * scale && y < 20 * scale) {
			master.sendLeave();
		}
		if (iAmPlaying) {
			// Dice sit 32 units apart from x 10; at scale 2, x=90 gives (90-10)/32/2 = 1, die 1.
			int wx = (x - 5 * scale) / 32 / scale;
			if (y > 165 * scale && wx >= 0 && wx < 4) {
				selectC ^= 1;
				// The die is not stored if the other slot holds it, so the pair never names one
				// die twice.
				if (selected[selectC ^ 1] != wx)
					selected[selectC] = wx;
				repaint();
			}
			// Matches picture 8 drawn at x 267 by paint.
			if (y > 165 * scale && x >= 267 * scale && x < 299 * scale) {
				sendAction((selected[0] << 2 | selected[1]) | 256);
			}
		}

		return false;
	}

	/**
	 * Draws scale-1 shadow copies stepping one pixel down-right, then the text; scale 2 gives one
	 * shadow.
	 */
	public void drawShadowString(Graphics g, Color fg, Color shadow,
			String text, int x, int y) {
		g.setColor(shadow);
		for (int i = 1; i < scale; i++) {
			g.drawString(text, x + i, y + i);
		}
		g.setColor(fg);
		g.drawString(text, x, y);
	}

	public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.setFont(fontDefault);
		backG.setColor(Color.black);
		backG.drawImage(cantStopImg[6], 0, 0, this);
		backG.setColor(Color.white);
		for (int i = 0; i < 4; i++)
			if (dice[i] > 0) {
				backG
						.drawImage(cantStopImg[dice[i] - 1], (i * 32 + 10)
								* scale, 165 * scale, this);
				if (i == selected[0] || i == selected[1]) {
					if (iAmPlaying) {
						backG.drawImage(diceImg[dice[i] - 1],
								(i * 32 + 10) * scale, 165 * scale, this);
					}
				}
			}
		// Before any roll v1 and v2 are both -2, so no mini dice are drawn.
		int vs = dice[0] + dice[2] + dice[1] + dice[3] - 4;
		int v1 = dice[selected[0]] + dice[selected[1]] - 2;
		int v2 = vs - v1;
		// Fills selected[2] and selected[3] with the unchosen dice in index order; v2's mini dice
		// below rely on this.
		int cd = 2;
		for (int i = 0; i < 4; i++)
			if (selected[0] != i && selected[1] != i) {
				selected[cd++] = i;
			}
		for (int i = 0; i < hoehe.length; i++) {
			// Lifts each column by its distance from the middle column, 0 to 5 units.
			int hoff = 5 - i;
			if (hoff < 0)
				hoff = -hoff;
			Color winCol;
			winCol = moeglich[i] == 3 && iAmPlaying ? colMoeglich
					: colUnmoeglich;
			// A finished column takes the colour of its highest player bit on step 0.
			if (((feld[i][0] >> 9) & 1) == 1) {
				for (int f = 0; f < 5; f++)
					if (((feld[i][0] >> f) & 1) == 1) {
						winCol = col[f];
					}
			}
			backG.setColor(winCol);
			if (i == v1) {
				backG.drawImage(cantStopImg[dice[selected[0]] - 1],
						(i * 24 + 31) * scale, (154 - hoff - hoehe[i] * 10)
								* scale, 12 * scale, 13 * scale, this);
				backG.drawImage(cantStopImg[dice[selected[1]] - 1],
						(i * 24 + 37) * scale, (162 - hoff - hoehe[i] * 10)
								* scale, 12 * scale, 13 * scale, this);
			}
			if (i == v2) {
				backG.drawImage(cantStopImg[dice[selected[2]] - 1],
						(i * 24 + 31) * scale, (154 - hoff - hoehe[i] * 10)
								* scale, 12 * scale, 13 * scale, this);
				backG.drawImage(cantStopImg[dice[selected[3]] - 1],
						(i * 24 + 37) * scale, (162 - hoff - hoehe[i] * 10)
								* scale, 12 * scale, 13 * scale, this);
			}
			// Line width grows with scale: 1, 2, 3 pixels for scale 2, 3, 4.
			for (int u = -scale / 3; u <= (scale - 1) / 3; u++)
				backG.drawLine((i * 24 + 40) * scale + u, (161 - hoff) * scale,
						(i * 24 + 40) * scale + u, (171 - hoff - hoehe[i] * 10)
								* scale);
			for (int u = 0; u < hoehe[i]; u++) {
				int dy = (156 - hoff - u * 10) * scale + 1;
				if (((feld[i][u] >> 8) & 1) == 1 && currentPlayer > -1) {
					backG.setColor(col[currentPlayer]);
					backG.fillOval((i * 24 + 35) * scale, dy, 10 * scale,
							10 * scale);
					backG.setColor(Color.black);
					backG.fillOval((i * 24 + 35) * scale + mode(), dy + mode(),
							10 * scale - 2 * mode(), 10 * scale - 2 * mode());
					backG.setColor(winCol);
				}
				backG.fillOval((i * 24 + 37) * scale + scale / 2, dy + 3
						* scale - scale / 2, 5 * scale, 5 * scale);
				// Players on a step share a pie of 360/c degrees each, e.g. 72 with five.
				int c = 0;
				for (int f = 0; f < maxMitSpieler; f++)
					if (((feld[i][u] >> f) & 1) == 1)
						c++;
				if (c > 0) {
					int ic = 0;
					c = 360 / c;
					for (int f = 0; f < maxMitSpieler; f++)
						if (((feld[i][u] >> f) & 1) == 1) {
							backG.setColor(col[f]);
							backG.fillArc((i * 24 + 36) * scale + scale / 2,
									dy + 2 * scale - scale / 2, 7 * scale,
									7 * scale, ic, c);
							backG.setColor(winCol);
							ic += c;
						}
				}
			}
		}
		for (int i = 0; i < maxMitSpieler; i++) {
			if (spielerName[i].length() > 0) {
				if (currentPlayer != i)
					drawShadowString(backG, col[i], Color.black, spielerName[i],
							20 * scale - 1, (20 + i * 6) * scale - 1);
				else
					drawShadowString(backG, col[i], Color.black, "* "
							+ spielerName[i], 20 * scale - 1, (20 + i * 6)
							* scale - 1);

			}
		}
		if (team || distanz != 1) {
			// In team mode row j lists players j and j+2, otherwise player j alone.
			int anzTeams = team ? 2 : maxMitSpieler; // 5
			int maxSpieler = anzTeams * (team ? 2 : 1);
			for (int j = 0; j < anzTeams; j++) {
				for (int i = j; i < maxSpieler; i += anzTeams) {
					if (spielerName[i].length() > 0) {
						drawShadowString(backG, col[i], Color.black,
								spielerName[i], (215 + (i / anzTeams) * 45)
										* scale - 1, (14 + j * 12) * scale - 1);
					}
				}
				if (spielerName[j].length() > 0) {
					// Above 10 the count is printed; otherwise distanz pips are drawn, in team
					// mode split between col[j] and col[j+2], and pips from wins[j] on are
					// hollowed: distanz 3 with wins 1 leaves one solid pip.
					if (distanz > 10)
						drawShadowString(backG, col[j], Color.black, wins[j]
								+ "", 205 * scale - 1, (14 + j * 12) * scale
								- 1);
					else if (distanz != 1) {
						if (team) {
							backG.setColor(col[j]);
							for (int k = 0; k < distanz; k++)
								backG.fillArc((215 + k * 5) * scale,
										(15 + j * 12) * scale, 4 * scale,
										4 * scale, 0, 179);
							backG.setColor(col[j + anzTeams]);
							for (int k = 0; k < distanz; k++)
								backG.fillArc((215 + k * 5) * scale,
										(15 + j * 12) * scale, 4 * scale,
										4 * scale, 180, 180);
						} else {
							backG.setColor(col[j]);
							for (int k = 0; k < distanz; k++)
								backG.fillOval((215 + k * 5) * scale,
										(15 + j * 12) * scale, 4 * scale,
										4 * scale);
						}
						backG.setColor(Color.black);
						for (int k = wins[j]; k < distanz; k++)
							backG.fillOval((215 + k * 5) * scale + mode(),
									(15 + j * 12) * scale + mode(), 4 * scale
											- 2 * mode(), 4 * scale - 2 * mode());
					}
				}
			}
		}
		if (phase == 1 && iAmPlaying) {
			backG.drawImage(cantStopImg[7], 230 * scale, 168 * scale - 1, this);
			drawShadowString(backG, Color.white, Color.black, localStrings[0],
					242 * scale, 187 * scale);
		} else if (iAmPlaying) {
			// Picture 7 shows only if some column is playable.
			boolean nochance = true;
			for (int i = 0; i < hoehe.length; i++)
				if (moeglich[i] == 3) {
					nochance = false;
					break;
				}
			if (!nochance)
				backG.drawImage(cantStopImg[7], 230 * scale, 168 * scale - 1,
						this);
			backG.drawImage(cantStopImg[8], 267 * scale, 169 * scale, this);
		}
		backG.drawImage(master.baseImage[0], scale, scale, this);
		master.drawRest(g);

	}
}
