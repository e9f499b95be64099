/*
 * Builds a 150-pixel-wide cost tab: buttons that depend on the view's buildMode are drawn above a
 * list of eight costs, and clicks on those buttons are passed to the TerrainView. render draws
 * into the image once, so the image only matches the buildMode in effect when render last ran.
 */
package de.daltatra.client.boards;

import java.awt.Color;
import java.awt.Graphics;

class KostenReiter extends Reiter {
	TerrainView v = null;

	public KostenReiter(TerrainView tv) {
		v = tv;
		create(tv);
	}

	public void create(TerrainView tv) {
		// The extra 88 pixels fit up to three buttons in 28-pixel slots above the cost panel
		// image.
		img = tv.master.createImage(150, tv.baseImg[9]
				.getHeight(null) + 88);
		render();
	}

	/**
	 * Button rows are y 4..29, 32..57 and 60..85, matching render. Mode 1 has accept only, mode 2
	 * has save and undo, and mode 3 has all three. The method always returns false.
	 */
	public boolean click(int x, int y) {
		if (v.buildMode == 3) {
			if (y > 4 && y < 29) {
				v.saveButtonPressed();
			}
			if (y > 32 && y < 57) {
				v.undoButtonPressed();
			}
			if (y > 60 && y < 85) {
				v.acceptButtonPressed();
			}
		}

		if (v.buildMode == 2) {
			if (y > 4 && y < 29) {
				v.saveButtonPressed();
			}
			if (y > 32 && y < 57) {
				v.undoButtonPressed();
			}
		}
		if (v.buildMode == 1) {
			if (y > 4 && y < 29) {
				v.acceptButtonPressed();
			}
		}
		return false;
	}

	public void render() {
		int topOff = 0;
		Graphics back = img.getGraphics();
		back.drawImage(v.baseImg[0], 0, -216,
				null);
		// buttons are cut from the button strip in baseImg[10], 25 pixels per button
		if (v.buildMode == 1) {
			// In baseImg[10], the 25-pixel strip rows 25..50, 50..75 and 75..100 are the save,
			// undo and accept buttons, matching the actions in click.
			back.drawImage(v.baseImg[10],
					5, 4, 145, 29,
					0, 75, 140, 100,
					null);
			topOff = 32;
		}
		if (v.buildMode == 2) {
			back.drawImage(v.baseImg[10],
					5, 4, 145, 29,
					0, 25, 140, 50,
					null);
			back.drawImage(v.baseImg[10],
					5, 32, 145, 57,
					0, 50, 140, 75,
					null);
			topOff = 60;
		}
		if (v.buildMode == 3) {
			back.drawImage(v.baseImg[10],
					5, 4, 145, 29,
					0, 25, 140, 50,
					null);
			back.drawImage(v.baseImg[10],
					5, 32, 145, 57,
					0, 50, 140, 75,
					null);
			back.drawImage(v.baseImg[10],
					5, 60, 145, 85,
					0, 75, 140, 100,
					null);
			topOff = 88;
		}

		back.drawImage(v.baseImg[9], 0, topOff, null);
		back.setFont(v.nameFont);
		// The first row shows kosten[7] and rows 1 to 7 show kosten[0..6]. Each value is
		// right-aligned at x 146, 36 pixels apart, below topOff.
		for (int i = 0; i < 8; i++) {
			String st = "" + ((i == 0) ? v.kosten[7] : v.kosten[i - 1]);
			v.drawBorderdString(back, v.textCol, Color.black, st, 146
					- back.getFontMetrics().stringWidth(st), 28 + i * 36
					+ topOff);
		}
	}

	public String getBubbleHelp() {
		return "Baukosten";
	}
}
