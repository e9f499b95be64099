/*
 * Sets up the big layout of the inherited Cafe International board. Pictures come from "3/", the
 * inherited positions and sizes are doubled, and names and bag text use white 24-point Helvetica.
 * hasMode accepts only mode 3.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Font;

/**
 * Cafe International Board in big mode
 */
public class CafeInternationalBoard1 extends CafeInternationalBoard {
	private static final long serialVersionUID = -4227798331834194799L;

	/**
	 * Konstruktor
	 */
	public CafeInternationalBoard1() {
		picsDir = "3/";

		seatX *= 2;
		seatY *= 2;
		seatOffsetX *= 2;
		seatOffsetY *= 2;
		// Seat size is set to a fixed 51 pixels instead of being doubled like the seat positions
		// and offsets.
		seatSizeX = 51;
		seatSizeY = 51;

		flagOffsetX *= 2;
		flagOffsetY *= 2;
		flagSizeX *= 2;
		flagSizeY *= 2;

		barX *= 2;
		barY *= 2;
		barOffsetX *= 2;
		barOffsetY *= 2;
		barSkipOffsetY *= 2;
		barSizeX *= 2;
		barSizeY *= 2;

		COLORNAMES = Color.white;
		FONTNAMES = new Font("Helvetica", Font.PLAIN, 24);

		nameX *= 2;
		nameY *= 2;
		nameOffsetX *= 2;
		nameOffsetY *= 2;
		nameWidth *= 2;
		nameHeight *= 2;
		pointsOffsetX *= 2;
		pointsOffsetY *= 2;

		handX *= 2;
		handY *= 2;
		handOffsetX *= 2;
		handOffsetY *= 2;

		COLORBAG = Color.white;
		FONTBAG = new Font("Helvetica", Font.PLAIN, 24);

		bagX *= 2;
		bagY *= 2;
		passX *= 2;
		passY *= 2;
		passHeight *= 2;
		passWidth *= 2;
		leaveX *= 2;
		leaveY *= 2;
		leaveHeight *= 2;
		leaveWidth *= 2;

		windowX *= 2;
		windowY *= 2;
		windowHeight *= 2;
		windowWidth *= 2;

		windowTextX *= 2;
		windowTextY *= 2;

		windowFlag1X *= 2;
		windowFlagY *= 2;
		windowFlag2X *= 2;
		flagWidth *= 2;
		flagHeight *= 2;
	}

	/**
	 * Returns true for mode 3 alone, the mode this layout serves.
	 */
	public boolean hasMode(int mo) {
		if (mo == 3) {
			return true;
		} else {
			return false;
		}
	}
}
