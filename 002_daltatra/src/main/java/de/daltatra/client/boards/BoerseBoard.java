/*
 * Trading screen for seven goods. On start it requests type 990, and `getData` stores the town's
 * stock and a price history. Mouse clicks edit a buy/sell quantity table, and the trade button
 * sends it as type 991 or 992 depending on `modus`. Painting draws price bars scaled to the
 * highest price, the stock, and both quantity columns. In `modus` 1, the weighted totals of the
 * two columns limit edits and colour the figures.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.ClientPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class BoerseBoard extends LocalPanel implements ClientPanel {
	private static final long serialVersionUID = -2704402475009758877L;
	/**
	 * Either 0 or 1, flipped by clicking the header. It picks the background image and the message
	 * type 991+modus.
	 */
	int modus = 0;
	/**
	 * Indexed by the result of `test()`.
	 */
	Color []colTab = new Color[] { Color.white, new Color(255, 128, 128), new Color(128, 255, 128) };
	Font fontBig = new Font("TimesRoman", Font.BOLD, 38);
	Font fontDefault = new Font("TimesRoman", Font.BOLD, 14);
	Image backImage;
	Graphics backG;
	int mouseX = 0, mouseY = 0;
	Image[] boersImg = new Image[1];

	String imageNames[] = { 
			"BoerseARMfeld0.jpg", 
			"BoerseARMfeld1.jpg", 
			"red.jpg", 
			"green.jpg"};

	// Getreide, Eisen, Lehm, Wolle, Kohle, Gold, Brot
	int[] tradeIn = {5, 5, 5, 5, 5, 15, 25};
	int[] tradeIn2 = {1, 1, 1, 1, 1, 3, 5 };
	/**
	 * Two quantity columns for each of the seven goods. `sendTrade` zeroes both columns after
	 * sending.
	 */
	int [][]value = new int[7][2];
	/**
	 * Entries 0–6 are stock per good; entry 7 is drawn large at the top right.
	 */
	int []rohTown = new int[8];
	/**
	 * Starts at 1 so the bar scaling in `paintOffScreen` never divides by zero.
	 */
	int preisMax = 1;
	int[][]preisHist = new int[7][3]; //min, akt, max

	public void start() {
		sendAction();
		super.start();

	}

	protected boolean localInit() {
		MediaTracker tracker = new MediaTracker(this);
		boersImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			this.boersImg[i] = getImageLocal(imageNames[i]);
			tracker.addImage(boersImg[i], 5);
		}
		try {
			// Passing true makes `checkID` start loading. Exceptions from waiting are swallowed
			// and init still reports success.
			tracker.checkID(5, true);
			tracker.waitForID(5); // wait for all images
		} catch (Exception e) {
		}
		return true;
	}

	public void stop() {
	}

	public void getData(int typ, Data dat) {
		switch (typ) {
			case 990 :
				rohTown = (int []) dat.v.elementAt(0);
				preisHist = (int [][]) dat.v.elementAt(1);
				// The maximum is taken over the current and max columns only; column 0 (min) is
				// not considered.
				preisMax = 1;
				for (int i = 0; i < 7; i++) {
					if (preisHist[i][1] > preisMax) {
						preisMax = preisHist[i][1];
					}
					if (preisHist[i][2] > preisMax) {
						preisMax = preisHist[i][2];
					}
				}
				repaint();
				break;
		}

	}

	public synchronized void sendAction() {
		Data dat = master.makeData(990);
		master.sendDataObject(dat);
	}
	
	public synchronized void sendTrade() {
		Data dat = master.makeData(991+modus);
		dat.v.addElement(value);
		master.sendDataObject(dat);
		for (int i = 0; i < 7; i++) {
			value[i][0]=0;value[i][1]=0;
		}
	}

	public synchronized void sendString(String str) {
		Data dat = master.makeData(1);
		dat.v.addElement(str);
		master.sendDataObject(dat);
	}

	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if((y<40)&&(x<40)) {
			master.sendLeave();                    
		}
		// Shift+Meta gives 1000, Shift gives 100, Meta gives 10, and a plain click gives 1.
		int inc=1;
		if(e.isShiftDown()) {
			if(e.isMetaDown()) {
				inc=1000;
			} else {
				inc=100;
			}
		} else {
			if(e.isMetaDown()) {
				inc=10;
			} else {
				inc=1;
			}
		}
		
		if (x > 110 && x < 320 && y < 60) {
			modus ^= 1;
			repaint();
		}
		for (int i = 0; i < 7; i++) {
			// Each good's row is 38 px tall. Clicks between 10 and 20 px into the row raise a
			// column and clicks between 20 and 30 px lower it. Column 0 sits at x 526–546 and
			// column 1 at x 581–603.
			if (x > 526 && x < 546 && y > 72 + i * 38 && y < 82 + i * 38) {
				value[i][0] += inc; //add
				//check
				if (modus == 1) {
					// In `modus` 1, the change is undone if column 0's weighted total exceeds
					// column 1's. Example: one unit of good 5 in column 0 weighs 15 (tradeIn), so
					// column 1 must hold at least 3 units of good 6 (tradeIn2 weight 5) for it to
					// stand.
					int sum = 0;
					int sum2 = 0;
					for (int j = 0; j < 7; j++) {
						sum += value[j][1] * tradeIn2[j];
						sum2 += value[j][0] * tradeIn[j];
					}
					if (sum2 > sum) {
						value[i][0] -= inc;
						master.snd.play(1);  //beep                 
					}
				}
			}
			if (x > 526 && x < 546 && y > 82 + i * 38 && y < 92 + i * 38)value[i][0] -= inc;
			if (x > 581 && x < 603 && y > 72 + i * 38 && y < 82 + i * 38) {
				value[i][1] += inc; //add
			}
			if (x > 581 && x < 603 && y > 82 + i * 38 && y < 92 + i * 38) {
				// Lowering column 1 can break the same balance, so it is checked and undone the
				// same way.
				value[i][1] -= inc;
				//check
				if (modus == 1) {
					int sum = 0;
					int sum2 = 0;
					for (int j = 0; j < 7; j++) {
						sum += value[j][1] * tradeIn2[j];
						sum2 += value[j][0] * tradeIn[j];
					}
					if (sum2 > sum) {
						value[i][1] += inc;
						master.snd.play(1);  //beep
						
					}
				}
			}
			// Quantities never go below zero, whatever the step size.
			if (value[i][0] < 0) {
				value[i][0] = 0;
			}
			if (value[i][1] < 0) {
				value[i][1] = 0;
			}

		}
		repaint();
		if (x > 449 && y > 338 && x < 602 && y < 372) {
			sendTrade();
		}
	}

	public void mouseMoved(MouseEvent e) {
		mouseX = master.convert(e.getX());
		mouseY = master.convert(e.getY());
	}

	protected boolean paintOffScreen(Graphics osg) {
		backG = getOffScreenGraphics();
		int delta,w1;
		backG.drawImage(boersImg[modus], 0, 0, this);
		backG.setFont(fontDefault);
		int col = test();
		for (int i = 0; i < 7; i++) {
			delta = preisHist[i][1];
			// Bar height is scaled to 290 px. For example, a price of 50 with `preisMax` 200 gives
			// 72 px. The clip then reveals only that part of the red or green image.
			w1 = delta * 290 / preisMax;
			backG.clipRect(i * 58 + 20, 290 - w1 + 73, 50, w1);
			backG.drawImage(boersImg[2], 10, 62, null);
			// Fetched again before the next draw because `clipRect` only narrows the existing
			// clip.
			backG = getOffScreenGraphics();
			backG.setFont(fontDefault);
			delta = preisHist[i][2];
			w1 = delta * 290 / preisMax;
			backG.clipRect(i * 58 + 20, 290 - w1 + 73, 50, w1);
			backG.drawImage(boersImg[3], 10, 62, null);
			backG = getOffScreenGraphics();
			backG.setFont(fontDefault);
			backG.setColor(Color.black);
			// Each figure is drawn in black one pixel down-right, then in white or a status
			// colour, giving a shadow.
			backG.drawString("" + preisHist[i][1], 46 + i * 58 - backG.getFontMetrics().stringWidth("" + preisHist[i][1]) / 2, 241);
			backG.drawString("" + preisHist[i][2], 46 + i * 58 - backG.getFontMetrics().stringWidth("" + preisHist[i][2]) / 2, 271);
			backG.drawString("" + rohTown[i], 475 - backG.getFontMetrics().stringWidth("" + rohTown[i]) / 2, 98 + i * 38);
			// The quantity columns are right-aligned at x 526 and 581.
			backG.drawString("" + value[i][0], 526 - backG.getFontMetrics().stringWidth("" + value[i][0]), 88 + i * 38);
			backG.drawString("" + value[i][1], 581 - backG.getFontMetrics().stringWidth("" + value[i][1]), 88 + i * 38);
			backG.setColor(Color.white);
			backG.drawString("" + preisHist[i][1], 45 + i * 58 - backG.getFontMetrics().stringWidth("" + preisHist[i][1]) / 2, 240);
			backG.drawString("" + preisHist[i][2], 45 + i * 58 - backG.getFontMetrics().stringWidth("" + preisHist[i][2]) / 2, 270);
			backG.drawString("" + rohTown[i], 474 - backG.getFontMetrics().stringWidth("" + rohTown[i]) / 2, 97 + i * 38);
			backG.setColor(colTab[col]);
			backG.drawString("" + value[i][0], 525 - backG.getFontMetrics().stringWidth("" + value[i][0]), 87 + i * 38);
			backG.drawString("" + value[i][1], 580 - backG.getFontMetrics().stringWidth("" + value[i][1]), 87 + i * 38);
		}
		backG.setColor(Color.white); // RoundCount
		backG.setFont(fontBig);
		backG.drawString("" + rohTown[7], 535 - backG.getFontMetrics().stringWidth("" + rohTown[7]) / 2, 38);
		backG.drawImage(master.baseImage[0], 2, 0, this);
		return true;
	}

	/**
	 * Returns 0 outside `modus` 1 or when the totals are equal. It returns 1 when column 0's
	 * weighted total is larger and 2 when it is smaller.
	 */
	public int test() {
		int col = 0;
		if (modus == 1) {
			int sum = 0;
			int sum2 = 0;
			for (int j = 0; j < 7; j++) {
				sum += value[j][1] * tradeIn2[j];
				sum2 += value[j][0] * tradeIn[j];
			}
			if (sum2 > sum)col = 1;
			if (sum2 < sum)col = 2;
			return col;
		}
		return col;
	}

}
