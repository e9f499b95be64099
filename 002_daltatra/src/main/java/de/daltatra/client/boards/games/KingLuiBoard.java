/*
 * Renders a game board for one client and turns its clicks into moves; all state comes from the
 * server through getData. Message 4510 sets the player count, own seat and names, and 4511
 * replaces the whole game state: table, king values, hands, points, emerald flags and last
 * actions. Each update ends in repaint, and paint redraws everything from those fields into
 * master's off-screen graphics. Mouse handlers read the same fields to decide which action code to
 * send back through master. paint and the field lookups rely on KingLuiImg, which stays null until
 * localInit has filled it.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

public class KingLuiBoard extends LocalPanel implements ClientPanel {

	Font fontZahlen = new Font("Helvetica", Font.BOLD, 12);
	Font fontZahlen1 = new Font("Helvetica", Font.PLAIN, 18);
	Font fontNamen = new Font("Helvetica", Font.BOLD, 12);
	Font fontMini = new Font("Helvetica", Font.PLAIN, 9);
	/**
	 * Entries 0 to 2 are loaded as-is, 3 and 4 are sliced into strips, and 5 to 12 are loaded
	 * as-is, so the order here fixes every KingLuiImg index used in paint.
	 */
	String[] imageNames = { "bg.jpg", "emerald.jpg", "emerald1.jpg", "essen.jpg",
						"anzeige.gif", "kueche.gif", "wertung1.jpg", "wertung.jpg", "wertung2.jpg",
						"drachenfenster.jpg", "koe1.jpg", "koe2.jpg", "schild.gif" };
	String basedir = "";

	/**
	 * Festes Array.
	 */
	Image[] KingLuiImg;
	/**
	 * Click areas by index: 0 to 6 are the seven food piles, 7 the emerald, 8 the emerald count, 9
	 * the draw pile, 10 to 16 the king value under each food, 17 use emerald and 18 continue;
	 * mouseDown depends on this order.
	 */
	Rectangle[] fields = { new Rectangle(17, 247, 72, 63), new Rectangle(106, 225, 67, 70),		// Pilz, Froesche
						new Rectangle(184, 259, 72, 54), new Rectangle(269, 234, 78, 51),		// Eichhoernchen, Verrueckte
						new Rectangle(355, 254, 74, 62), new Rectangle(444, 224, 76, 57),		// Elfen, Zwerge
						new Rectangle(529, 256, 75, 52), new Rectangle(154, 96, 97, 88),		// Trolle, Emerald
						new Rectangle(169, 53, 48, 32), new Rectangle(28, 50, 85, 140),			// Emerald Anz, Ziehen
						new Rectangle(24, 203, 60, 37), new Rectangle(116, 184, 53, 36),		// P1, F1
						new Rectangle(197, 208, 55, 38), new Rectangle(279, 197, 56, 33),		// E1, V1
						new Rectangle(367, 213, 53, 33), new Rectangle(432, 186, 58, 32),		// E2, Z1
						new Rectangle(530, 210, 60, 32), new Rectangle(213, 132, 75, 100),		// T1, Emerald benutzen
						new Rectangle(323, 132, 75, 100) };										// Weiter

	/**
	 * Right edges of the seven food strips in essen.jpg, with index 0 left at 0 as the first left
	 * edge; paint reuses them as x positions.
	 */
	int[] edx = new int[8];
	int eheight = 149;
	/**
	 * Right edges of the eight strips cut from anzeige.gif, which become KingLuiImg 10 to 17.
	 */
	int[] adx = new int[9];
	int aheight = 30;
	/**
	 * Text anchors for the seven king values; drawNumber moves each 25 left and 3 up.
	 */
	int[][] tk = { {52, 219}, {134, 202}, {222, 224}, {307, 210}, {391, 230}, {459, 200}, {559, 225} };
	/**
	 * Text anchors for the own hand counts, one per food kind.
	 */
	int[][] ts = { {56, 359}, {134, 328}, {215, 346}, {302, 329}, {391, 350}, {477, 317}, {555, 360} };

	String[] spielerName = new String[5];
	boolean iAmPlaying = false;
	int anzSpieler = 0;
	int iAmId = -1;
	int currentPlayer = -1;
	int startSpieler;
	/**
	 * A value of -1 in slot 0 means no scoring is shown; any other value opens the score window.
	 */
	int[] spielerPunkte = new int[5];
	int[][] spielerKarten = new int[5][8];
	int anzKarten;
	/**
	 * Slots 0 to 6 count each food on the table, and slot 7 counts emeralds.
	 */
	int[] Tisch = new int[8];
	int[] Koenig = new int[7];
	int sumKoenig;
	boolean feedEmerald; boolean emeraldDrawn;
	int[] lastAction;
	/**
	 * Values 1 and 2 select KingLuiImg 23 and 24; 0 shows no king picture.
	 */
	int kingFace = 0;
	/**
	 * Set by the close box in the score window, and cleared again when an update arrives without
	 * scores so the next scoring shows.
	 */
	boolean closeWindow = false;
	/**
	 * Drag offset of the emerald card; ceOffX of -1 means no drag is running.
	 */
	int ceX = 0;
	int ceY = 0;
	int ceOffX = -1; int ceOffY = -1;

	public KingLuiBoard() {
		edx[1] = 93; edx[2] = 175; edx[3] = 263; edx[4] = 347; edx[5] = 432; edx[6] = 521; edx[7] = 610;
		adx[1] = 34; adx[2] = 61; adx[3] = 96; adx[4] = 129; adx[5] = 158; adx[6] = 192; adx[7] = 226; adx[8] = 256;
	}

	/**
	 * Unpacks one int into 4-bit entries, lowest nibble first, e.g. 0x321 into an array of 8 gives
	 * 1, 2, 3 and then zeros; entries past bit 31 come out 0.
	 */
	void int2array(int i, int[] a) {
		// 4 Bits pro Eintrag
		for (int j = 0; j < a.length; j++) {
			a[j] = (i >> (j * 4)) & 0xF;
		}
	}

	/**
	 * Type 4510 expects count, own id and then exactly five names; type 4511 reads its fields in a
	 * fixed order, one hand per player, so the sender must use the same order and anzSpieler must
	 * already be set.
	 */
	public void getData(int typ, Data dat) {
		switch (typ) {
			case 4510:
				anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
				iAmId = ((Integer) dat.v.elementAt(1)).intValue();
				for (int i = 0; i < 5; i++) {
					spielerName[i] = (String) dat.v.elementAt(i + 2);
				}
				repaint();
				break;
			case 4511:
				int cnt = 0;
				currentPlayer = ((Integer) dat.v.elementAt(cnt++)).intValue();
				startSpieler = ((Integer) dat.v.elementAt(cnt++)).intValue();
				anzKarten = ((Integer) dat.v.elementAt(cnt++)).intValue();
				spielerPunkte = (int[]) dat.v.elementAt(cnt++);
				int2array((Integer) dat.v.elementAt(cnt++), Koenig);
				int2array((Integer) dat.v.elementAt(cnt++), Tisch);
				for (int i = 0; i < anzSpieler; i++) {
					int2array((Integer) dat.v.elementAt(cnt++), spielerKarten[i]);
				}
				emeraldDrawn = ((Boolean) dat.v.elementAt(cnt++)).booleanValue();
				feedEmerald = ((Boolean) dat.v.elementAt(cnt++)).booleanValue();
				kingFace = ((Integer) dat.v.elementAt(cnt++)).intValue();
				lastAction = (int[]) dat.v.elementAt(cnt++);
				// Only the seat given in the setup message may act, and only on its turn.
				iAmPlaying = (iAmId != -1 && currentPlayer == iAmId);
				if (spielerPunkte[0] == -1) {
					closeWindow = false;
				}
				repaint();
				break;
			case 4512:
				playSound(((Integer) dat.v.elementAt(0)).intValue());
				break;
		}
	}


	protected boolean localInit() {
		MediaTracker tracker = new MediaTracker(this);
		// 3 plain images, 7 food strips, 8 number strips and 8 more plain images give 26 slots,
		// which is what the 13 + 6 + 7 adds up to.
		KingLuiImg = new Image[imageNames.length + 6 + 7];
		int imgcnt = 0;

		// bg=0, emerald1=1, emerald2=2
		for (int i = 0; i < 3; i++) {
			KingLuiImg[imgcnt] = getImageLocal(basedir + imageNames[i]);
			tracker.addImage(KingLuiImg[imgcnt++], 5);
		}
		// Essen = 3 - 9
		Image tmpImage = getImageLocal(basedir + imageNames[3]);
		ImageFilter cropFilter;
		for (int i = 1; i < 8; i++) {
			cropFilter = new CropImageFilter(edx[i - 1], 0, edx[i] - edx[i - 1], eheight);
			KingLuiImg[imgcnt] = createImage(new FilteredImageSource(tmpImage.getSource(), cropFilter));
			tracker.addImage(KingLuiImg[imgcnt++], 5);
		}
		// Anzeigezahl = 10 - 17
		tmpImage = getImageLocal(basedir + imageNames[4]);
		for (int i = 1; i < 9; i++) {
			cropFilter = new CropImageFilter(adx[i - 1], 0, adx[i] - adx[i - 1], aheight);
			KingLuiImg[imgcnt] = createImage(new FilteredImageSource(tmpImage.getSource(), cropFilter));
			tracker.addImage(KingLuiImg[imgcnt++], 5);
		}
		// imageNames[5..12]
		for (int i = 5; i < 13; i++) {
			KingLuiImg[imgcnt] = getImageLocal(basedir + imageNames[i]);
			tracker.addImage(KingLuiImg[imgcnt++], 5);
		}
		try {
			// All images share tracker ID 5, so one wait blocks until every image, cropped ones
			// included, has loaded or failed.
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return getSoundPack(null, new String[] { "crunch.au", "ruelps.au" });
	}

	/**
	 * Every move goes out as message type 4510 with one Integer: the action in bits 24 and up, any
	 * argument in the low bits, e.g. sendChoice(3) sends 0x2000003.
	 */
	synchronized void sendWeiter() {
		Data dat = master.makeData(4510);
		dat.v.addElement(new Integer(0x1000000));
		master.sendDataObject(dat);
	}

	synchronized void sendChoice(int which) {
		Data dat = master.makeData(4510);
		dat.v.addElement(new Integer((0x2000000 | which)));
		master.sendDataObject(dat);
	}

	synchronized void sendDraw() {
		Data dat = master.makeData(4510);
		dat.v.addElement(new Integer(0x3000000));
		master.sendDataObject(dat);
	}

	synchronized void sendFeed(int what) {
		Data dat = master.makeData(4510);
		dat.v.addElement(new Integer(0x4000000 | what));
		master.sendDataObject(dat);
	}

	synchronized void sendEmerald() {
		Data dat = master.makeData(4510);
		dat.v.addElement(new Integer(0x5000000));
		master.sendDataObject(dat);
	}

	public boolean mouseDrag(Event ev, int x, int y) {
		// Emerald Karte verschieben
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// ceOffX/ceOffY keep the press point, so the card moves by the pointer's distance from it,
		// and only while the pointer stays inside the board area.
		if (ceOffX > -1) {
			if (x > 13 && x < 600 && y > 0 && y < 380) {
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				repaint();
			}
		}
		return false;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		if (iAmPlaying) {
			// While the drawn emerald card is shown, only use, continue or starting a drag on the
			// card count, and the click returns early, skipping the score window and leave checks.
			if (emeraldDrawn) {
				if (fields[17].contains(x, y)) {
					// Emerald benutzen
					sendEmerald();
				} else if (fields[18].contains(x, y)) {
					// Weiter
					sendWeiter();
				} else {
					// Emerald Karte verschieben
					Rectangle r = new Rectangle(181 + ceX, 108 + ceY, 250, 175);
					if (r.contains(x, y)) {
						ceOffX = x;
						ceOffY = y;
					}
				}
				return true;
			}
			int f = -1;
			// The first matching area wins, so where area 7 and area 17 overlap, the emerald pick
			// takes the click outside the card view.
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].contains(x, y)) {
					f = i;
					break;
				}
			}
			if (f != -1) {
				// In the feed phase, clicks on other areas are swallowed; only a king field with a
				// value above 0 sends its food index 0 to 6.
				if (feedEmerald) {
					// in Phase, in der Emerald verfuettert wird
					if (f >= 10 && f < 17) {
						// Koenig liegt unter Feld
						if (Koenig[f - 10] > 0) {
							sendFeed(f - 10);
						}
					}
					return true;
				}
			}
			if (f == 7 && Tisch[7] > 0) {
				// Emerald ziehen
				sendEmerald();
			} else if (f == 8 && Tisch[7] > 1) {
				// Emerald ziehen
				sendEmerald();
			} else if (f == 9) {
				// ziehen
				sendDraw();
			} else if (f >= 0 && f < 7) {
				if (Tisch[f] > 0) {
					// Essen pressed
					sendChoice(f);
				}
			}
		}
		// Wertungsfenster schliessen
		if (spielerPunkte[0] != -1 && !closeWindow) {
			// Same geometry as the window in paint, e.g. 4 players give width 305, x0 152 and a 20
			// by 20 close box at x 437, y 66.
			int breite = 80 + anzSpieler * 50 + 25;
			int x0 = (610 - breite) / 2;
			int y0 = 66;
			Rectangle r = new Rectangle(x0 + breite - 20, y0, 20, 20);
			if (r.contains(x, y)) {
				closeWindow = true;
				repaint();
			}
		}
		// The top-left 35 by 35 corner leaves the game, for players and watchers alike.
		if (x < 35 && y < 35) {
			master.sendLeave();
		}
		return false;
	}

	public boolean mouseUp(Event ev, int x, int y) {
		// Releasing the mouse ends any drag and snaps the emerald card back to its home position.
		ceOffX = -1;
		ceX = 0; ceY = 0;
		repaint();
		return false;
	}

	/**
	 * A count of 0 draws nothing, so empty kinds leave their spot blank.
	 */
	void drawNumber(Graphics g, int nr, int x, int y) {
		if (nr == 0) {
			return;
		}
		x -= 25;
		y -= 3;
		g.setColor(Color.black);
		g.drawString("" + nr, x, y);
	}

	public void paint(Graphics g) {
		Graphics backG = master.getOffScreenGraphics();
		backG.drawImage(KingLuiImg[0], 0, 0, this);
		backG.setFont(fontZahlen);
		backG.drawImage(KingLuiImg[25], 44, 53, this);
		backG.setColor(Color.black);
		// Shifts the count left by 4 per extra digit, e.g. 5 at x 65, 42 at 61, 120 at 57.
		backG.drawString("" + anzKarten, 65 - (anzKarten > 99 ? 8 : (anzKarten > 9 ? 4 : 0)), 74);
		for (int j = 0; j < 7; j++) {
			// Essen auf dem Tisch
			if (Tisch[j] > 0) {
				backG.drawImage(KingLuiImg[j + 3], edx[j], 192, this);
				if (Tisch[j] > 1) {
					backG.setColor(Color.white);
					// Centers a 30-wide slot in the food strip, e.g. food 0 spans 0 to 93, giving
					// x 31 and the badge circle at 36.
					int x = edx[j] + (edx[j + 1] - edx[j] - 30) / 2;
					backG.fillOval(x + 5, 265, 20, 20);
					backG.setColor(Color.black);
					backG.drawOval(x + 5, 265, 20, 20);
					backG.drawString("" + Tisch[j], x + 12 - (Tisch[j] > 9 ? 4 : 0), 280);
				}
			}
		}
		// The feeding image takes priority over the plain emerald, which only shows when at least
		// one lies on the table.
		if (feedEmerald) {
			backG.drawImage(KingLuiImg[2], 107, 72, this);
		} else if (Tisch[7] > 0) {
			backG.drawImage(KingLuiImg[1], 107, 72, this);
		}
		if (Tisch[7] > 1) {
			backG.drawImage(KingLuiImg[25], 169, 53, this);
			backG.setColor(Color.black);
			backG.drawString("" + Tisch[7], 190 - (Tisch[7] > 9 ? 4 : 0), 74);
		}
		backG.setFont(fontZahlen1);
		for (int i = 0; i < 7; i++) {
			drawNumber(backG, Koenig[i], tk[i][0], tk[i][1]);
		}
		if (iAmId != -1) {
			for (int i = 0; i < 7; i++) {
				drawNumber(backG, spielerKarten[iAmId][i], ts[i][0], ts[i][1]);
			}
		}
		backG.setFont(fontNamen);
		for (int i = 0; i < anzSpieler; i++) {
			int x0 = 427;
			int y0 = 28 + i * 28;
			if (i == currentPlayer) {
				backG.setColor(Color.red);
			} else {
				backG.setColor(Color.white);
			}
			String name = spielerName[i];
			if (i == currentPlayer) {
				name = "*" + name;
			}
			drawClippedString(backG, name, x0, y0, 85, 15);
			// The start player is underlined to the drawn width of the name, capped at the 85
			// pixels the name is clipped to.
			if (i == startSpieler) {
				FontMetrics fm = backG.getFontMetrics();
				int width = fm.stringWidth(name);
				if (width > 85) {
					width = 85;
				}
				backG.drawLine(x0, y0 + 1, x0 + width, y0 + 1);
			}
			if (spielerPunkte[i] != -1) {
				backG.drawString("" + spielerPunkte[i], x0 + 100, y0);
			} else {
				if (i != currentPlayer) {
					// letzte Aktion: Anzahl in den oberen Bits, Sorte in den unteren 4 Bits
					int cnt = lastAction[i] >> 4;
					int what = lastAction[i] & 0xF;
					// Kind 8 draws one icon without a number: the own seat takes the icon index
					// from the count bits, other seats show KingLuiImg 18; e.g. 0x23 shows icon 13
					// with a 2.
					if (cnt != 0 || what == 8) {
						if (what == 8) {
							if (i == iAmId) {
								what = cnt;
							}
							cnt = 1;
						}
						backG.drawImage(KingLuiImg[10 + what], x0 + 85, y0 - 20, this);
						if (cnt > 1) {
							backG.drawString("" + cnt, x0 + 120, y0);
						}
					}
				}
			}
		}
		if (kingFace > 0) {
			backG.drawImage(KingLuiImg[22 + kingFace], 260, 52, this);
		}
		if (emeraldDrawn && iAmPlaying) {
			backG.drawImage(KingLuiImg[22], 181 + ceX, 108 + ceY, this);
		}
		// Score window: a column of king values, then a 50-pixel column per player, then a closing
		// image.
		if (spielerPunkte[0] != -1 && !closeWindow) {
			int breite = 80 + anzSpieler * 50 + 25;
			int x0 = (610 - breite) / 2;
			int y0 = 66;
			backG.setColor(new Color(218, 177, 176));
			backG.fillRect(x0 - 2, y0 - 2, breite + 4, 264);
			backG.setColor(Color.white);
			backG.drawImage(KingLuiImg[19], x0, y0, this);
			for (int j = 0; j < 7; j++) {
				backG.drawString("" + Koenig[j], x0 + 58, y0 + 50 + j * 30);
			}
			x0 += 80;
			for (int i = 0; i < anzSpieler; i++) {
				backG.drawImage(KingLuiImg[20], x0, y0, this);
				backG.setFont(fontMini);
				drawClippedString(backG, spielerName[i], x0 + 3, y0 + 14, 44, 10);
				backG.setFont(fontNamen);
				for (int j = 0; j < 7; j++) {
					String text = spielerKarten[i][j] + " / ";
					// Each food scores cards times king value, or 0 if the player holds more cards
					// than the king value, e.g. 3 cards against 4 give "3 / 12" and 5 against 4
					// give "5 / 0".
					if (spielerKarten[i][j] > Koenig[j]) {
						text += 0;
					} else {
						text += spielerKarten[i][j] * Koenig[j];
					}
					backG.drawString(text, x0 + 10, y0 + 50 + j * 30);
				}
				// Scores up to 99 get two extra spaces of padding so the numbers line up roughly.
				backG.drawString("   " + (spielerPunkte[i] > 99 ? "" : "  ") + spielerPunkte[i], x0 + 10, y0 + 255);
				x0 += 50;
			}
			backG.drawImage(KingLuiImg[21], x0, y0, this);
		}
		// After master's base image is drawn over the board, master.drawRest gets the screen
		// graphics.
		backG.drawImage(master.baseImage[0], 0, 0, this);
		master.drawRest(g);
	}
}
