/*
 * Builds a 1.5-times layout of the inherited Cafe International board. Pictures come from "2/",
 * and each layout position and size is multiplied by 3 and then divided by 2. Names and bag text
 * use white 18-point Helvetica. hasMode accepts only mode 2.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Font;

/**
 * Cafe International Board scaled by 1.5
 */
public class CafeInternationalBoard2 extends CafeInternationalBoard {
	private static final long serialVersionUID = 7658649197034899355L;

	/**
	 * Konstruktor
	 */
	public CafeInternationalBoard2() {
		picsDir = "2/";

		// Multiplying before dividing keeps integer rounding to one step. An inherited 15 becomes
		// 45 and then 22, whereas halving first would give 7 and then 21.
		seatX *= 3;
		seatY *= 3;
		seatOffsetX *= 3;
		seatOffsetY *= 3;
		seatSizeX *= 3;
		seatSizeY *= 3;

		flagOffsetX *= 3;
		flagOffsetY *= 3;
		flagSizeX *= 3;
		flagSizeY *= 3;

		// The halving follows the tripling of the same fields, so each value must be tripled
		// exactly once before it is halved here.
		seatX /= 2;
		seatY /= 2;
		seatOffsetX /= 2;
		seatOffsetY /= 2;
		seatSizeX /= 2;
		seatSizeY /= 2;

		flagOffsetX /= 2;
		flagOffsetY /= 2;
		flagSizeX /= 2;
		flagSizeY /= 2;

		barX *= 3;
		barY *= 3;
		barOffsetX *= 3;
		barOffsetY *= 3;
		barSkipOffsetY *= 3;
		barSizeX *= 3;
		barSizeY *= 3;

		barX /= 2;
		barY /= 2;
		barOffsetX /= 2;
		barOffsetY /= 2;
		barSkipOffsetY /= 2;
		barSizeX /= 2;
		barSizeY /= 2;

		COLORNAMES = Color.white;
		FONTNAMES = new Font("Helvetica", Font.PLAIN, 18);

		nameX *= 3;
		nameY *= 3;
		nameOffsetX *= 3;
		nameOffsetY *= 3;
		nameWidth *= 3;
		nameHeight *= 3;

		nameX /= 2;
		nameY /= 2;
		nameOffsetX /= 2;
		nameOffsetY /= 2;
		nameWidth /= 2;
		nameHeight /= 2;

		pointsOffsetX *= 3;
		pointsOffsetY *= 3;

		pointsOffsetX /= 2;
		pointsOffsetY /= 2;

		handX *= 3;
		handY *= 3;
		handOffsetX *= 3;
		handOffsetY *= 3;

		handX /= 2;
		handY /= 2;
		handOffsetX /= 2;
		handOffsetY /= 2;

		COLORBAG = Color.white;
		FONTBAG = new Font("Helvetica", Font.PLAIN, 18);

		bagX *= 3;
		bagY *= 3;

		bagX /= 2;
		bagY /= 2;

		passX *= 3;
		passY *= 3;
		passHeight *= 3;
		passWidth *= 3;

		passX /= 2;
		passY /= 2;
		passHeight /= 2;
		passWidth /= 2;

		leaveX *= 3;
		leaveY *= 3;
		leaveHeight *= 3;
		leaveWidth *= 3;

		leaveX /= 2;
		leaveY /= 2;
		leaveHeight /= 2;
		leaveWidth /= 2;

		windowX *= 3;
		windowY *= 3;
		windowHeight *= 3;
		windowWidth *= 3;

		windowTextX *= 3;
		windowTextY *= 3;

		windowFlag1X *= 3;
		windowFlagY *= 3;
		windowFlag2X *= 3;
		flagWidth *= 3;
		flagHeight *= 3;

		windowX /= 2;
		windowY /= 2;
		windowHeight /= 2;
		windowWidth /= 2;

		windowTextX /= 2;
		windowTextY /= 2;

		windowFlag1X /= 2;
		windowFlagY /= 2;
		windowFlag2X /= 2;
		flagWidth /= 2;
		flagHeight /= 2;
	}

	public boolean hasMode(int mo) {
		// Returns true for mode 2 alone, the mode this layout serves.
		if (mo == 2) {
			return true;
		} else {
			return false;
		}
	}
}
