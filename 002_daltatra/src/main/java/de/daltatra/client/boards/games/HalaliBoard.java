/*
 * Client-side panel for a two-player game on a 7×7 grid. getData stores board, turn and score
 * messages from the server, the mouse handlers let the player whose turn it is drag a tile and
 * send the result, and paint redraws everything into master's off-screen buffer. feld holds one
 * int per cell and is read by both mouseDown, to decide whether a tile may be picked up, and
 * paint, to pick an image. A drag is active while ceOffX is above -1: mouseDown sets it, mouseDrag
 * moves ceX/ceY, and mouseUp sends the move and clears it.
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

public class HalaliBoard extends LocalPanel implements ClientPanel {
	Font fontNamen = new Font("Helvetica", Font.PLAIN, 14);
	Font fontTimer = new Font("Helvetica", Font.BOLD, 30);

	Image backImage;
	Graphics backG;
	String spielerName[] = { "", "" };
	int spielerPunkte[] = new int[2];
	Color col[] = { Color.orange, new Color(190, 190, 255) };

	int feld[][] = new int[7][7];

	String[] imageNames = { "0.jpg","1.jpg","2.jpg","3.jpg","4.jpg","5.jpg",
			"6.jpg","7.jpg","8.jpg","9.jpg","10.jpg","11.jpg","bg.jpg" };
	Image[] halaliImg;

	boolean iAmPlaying = false;
	int remainingRounds = -1;

	int anzSpieler = 0;
	int iAmId = -1;
	int currentPlayer = -1;

	/**
	 * ceX/ceY are the top-left corner of the dragged tile, ceOffX/ceOffY the pointer's offset
	 * inside it, and remX/remY the source cell.
	 */
	int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1, ceTile = -1;
	int remX = -1, remY = -1;

	public HalaliBoard() {
		// init arrays
		int x, y;
		for (x = 0; x < 7; x++) {
			for (y = 0; y < 7; y++) {
				feld[x][y] = 0;
			}
		}
	}

	public void getData(int typ, Data dat) {
		int i;
		switch (typ) {
		case 900:
			// The 49 bytes are read column by column (x outer, y inner), so b[9] lands in
			// feld[1][2].
			byte b[] = (byte[]) dat.v.elementAt(0);
			int c = 0;
			for (int x = 0; x < 7; x++)
				for (int y = 0; y < 7; y++) {
					feld[x][y] = b[c++];
				}
			repaint();
			break;
		case 901:
			anzSpieler = ((Integer) dat.v.elementAt(0)).intValue();
			iAmId = ((Integer) dat.v.elementAt(1)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(2)).intValue();
			remainingRounds = ((Integer) dat.v.elementAt(3)).intValue();
			// Only the client whose id matches the current player may act, and an id of -1 never
			// does.
			if (currentPlayer == iAmId && iAmId != -1) {
				iAmPlaying = true;
			} else {
				iAmPlaying = false;
			}
			repaint();
			break;
		case 902:
			c = 0;
			// The values alternate name, score, so elements 0 and 1 belong to player 0 and
			// elements 2 and 3 to player 1.
			for (i = 0; i < 2; i++) {
				spielerName[i] = (String) dat.v.elementAt(c++);
				spielerPunkte[i] = ((Integer) dat.v.elementAt(c++)).intValue();
			}
			break;
		}
	}

	protected boolean localInit() {
		int i;
		MediaTracker tracker = new MediaTracker(this);
		halaliImg = new Image[imageNames.length];
		for (i = 0; i < imageNames.length; i++) {
			halaliImg[i] = getImage(imageNames[i]);
			tracker.addImage(halaliImg[i], 5);
		}
		try {
			// All images share tracker id 5, so paint can index halaliImg once this returns; load
			// errors are swallowed and true is returned regardless.
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}

		return true;
	}

	public synchronized void sendString(String s) {
		Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}

	public synchronized void sendTurn(int x, int y) {
		Data dat = master.makeData(990);
		// Each coordinate takes three bits, so cell (2,5) is sent as 2 | 5<<3 = 42.
		dat.v.addElement(new Integer((x) | (y) << 3));
		master.sendDataObject(dat);
	}

	public synchronized void sendMove(int x1, int y1, int x2, int y2) {
		Data dat = master.makeData(990);
		// Bit 29 marks a move rather than a turn; (1,2) to (3,4) packs to 1 + 16 + 192 + 2048 =
		// 2257 plus 1<<29.
		dat.v.addElement(new Integer(1 << 29 | (x1) | (y1) << 3 | (x2) << 6
				| (y2) << 9));
		master.sendDataObject(dat);
	}

	public boolean mouseDrag(Event ev, int x, int y) {
		if(master.to.mouseDrag(x,y)) {repaint();return true;}
		
		x = master.convert(x);
		y = master.convert(y);
		if (ceOffX > -1 && x > 13 && x < 600 && y > 0 && y < 380) {
			ceX = x - ceOffX;
			ceY = y - ceOffY;
			repaint();
		}

		return true;
	}

	public boolean mouseUp(Event ev, int x, int y) {
		x = master.convert(x);
		y = master.convert(y);
		if (iAmPlaying && ceOffX > -1 && remX > -1) {
			// Dropping right of the grid (ix of 7 or more) sends target (7,7) instead of a cell;
			// the two branches never both fire because the second needs ix below 7.
			int ix = (x - 10) / 50;
			int iy = (y - 10) / 50;
			if (ix >= 7) {
				sendMove(remX, remY, 7, 7);
				remX = -1;
				remY = -1;
			}
			if (ix >= 0 && ix < 7 && iy >= 0 && iy < 7) {
				sendMove(remX, remY, ix, iy);
				remX = -1;
				remY = -1;
			}
			ceOffX = -1;
			repaint();
		}

		return false;
	}

	public boolean mouseDown(Event ev, int x, int y) {
		if(master.to.mouseDown(x,y)) {repaint();return true;}
		x = master.convert(x);
		y = master.convert(y);
		// The bounds keep ix and iy within 0..6: x = 115 gives (115 - 10) / 50 = 2.
		if (iAmPlaying && x > 10 && x < 360 && y > 10 && y < 360) {
			int ix = (x - 10) / 50;
			int iy = (y - 10) / 50;
			ceTile = feld[ix][iy];
			boolean move = false;
			// Values 1–5 can be picked up only by player 0, 6–7 only by player 1, and 8–9 by
			// either.
			if ((ceTile > 0 && ceTile <= 5) && (iAmId == 0)) {
				move = true;
			}
			if ((ceTile >= 6 && ceTile <= 7) && (iAmId == 1)) {
				move = true;
			}
			if (ceTile >= 8 && ceTile <= 9) {
				move = true;
			}
			// Tiles with bit 0x10 set, or that this player may not pick up, are not dragged; the
			// click is sent as a turn on that cell.
			if ((ceTile & 0x10) == 0 && move && ceTile != 0) {
				ceX = ix * 50 + 10;
				ceY = iy * 50 + 10;
				remX = ix;
				remY = iy;
				// Keeping the grab offset makes the tile follow the pointer without jumping to its
				// corner.
				ceOffX = x - ceX;
				ceOffY = y - ceY;
				return true;
			} else {
				sendTurn(ix, iy);
				return true;
			}
		}
		ceOffX = -1;
		
		// This corner is where paint draws master.baseImage[0].
		if (x > 578 && y > 360) // Rahmen
		{
			master.sendLeave();
		}
		return false;
	}

	public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.setFont(fontNamen);
		backG.drawImage(halaliImg[12], 0, 0, this);
		int i;
		int x, y, f;
		for (i = 0; i < 2; i++) {
			backG.setColor(Color.black);
			// A name is drawn only when longer than one character; it is drawn black one pixel
			// lower and right, then in the player's colour on top, giving a shadow.
			if (spielerName[i].length() > 1) {
				FontMetrics fm = backG.getFontMetrics();
				int puWi = fm.stringWidth("" + spielerPunkte[i]);
				String spNam = currentPlayer == i ? "* " + spielerName[i] + " *"
						: spielerName[i];
				backG.drawString(spNam, 366, i * 30 + 23);
				// The score is right-aligned at x = 600 by subtracting its measured width.
				backG.drawString("" + spielerPunkte[i], 600 - puWi,
						(i * 30 + 23));
				backG.setColor(col[i]);
				backG.drawString(spNam, 365, i * 30 + 22);
				backG.drawString("" + spielerPunkte[i], 600 - puWi,
						(i * 30 + 22));
			}
		}
		if (remainingRounds > -1) {
			backG.setColor(Color.black);
			backG.fillOval(377, 188, 50, 50);
			backG.setColor(Color.white);
			backG.fillOval(375, 186, 50, 50);
			backG.setColor(Color.black);
			backG.drawOval(375, 186, 50, 50);
			backG.setFont(fontTimer);
			FontMetrics fm = backG.getFontMetrics();
			// Half the text width is subtracted so the number is centred on x = 400, the middle of
			// the circle.
			int puWi = fm.stringWidth("" + remainingRounds) / 2;
			backG.drawString("" + remainingRounds, 400 - puWi, 223);
		}

		for (x = 0; x < 7; x++) {
			for (y = 0; y < 7; y++) {
				f = feld[x][y];
				if (f != 0) {
					// Cells with bit 0x10 set are drawn with image 0 whatever their other bits.
					if ((f & 0x10) == 0) {
						backG.drawImage(halaliImg[f], x * 50 + 10, y * 50 + 10,
								this);
					} else {
						backG.drawImage(halaliImg[0], x * 50 + 10, y * 50 + 10,
								this);
					}
				}
			}
		}

		// The dragged tile is drawn last so it lies above the board, with a black square offset by
		// 2 pixels as its shadow.
		if (ceOffX > -1) {
			backG.setColor(Color.black);
			if (ceTile > 0 && ceTile < 16) {

				backG.fillRect(ceX + 2, ceY + 2, 40, 40);
				backG.drawImage(halaliImg[ceTile], ceX, ceY, this);
			}
		}

		backG.drawImage(master.baseImage[0],578,360,this);
		master.drawRest(g);
	}
}
