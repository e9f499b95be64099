package de.daltatra.client.games.boards;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The hex neighbours of the merged SiedlerBaseBoard: the coast mask of a water field has bit k set
 * for land at neighbour k (nachbarn, whose values came from a piece), fields off the board and
 * fields with high bits do not count.
 */
class SiedlerBaseBoardTest {

	@Test
	void coastMaskMarksLandNeighbours() {
		SiedlerBaseBoard b = new SiedlerBaseBoard();
		b.rohstoff = new int[b.Zeilen][b.Spalten];
		for (int[] r : b.rohstoff)
			java.util.Arrays.fill(r, 1);
		b.rohstoff[3][4] = 2; // neighbour 0 {0,1} of (3,3)
		b.rohstoff[2][3] = 3; // neighbour 2 {-1,0}
		b.rohstoff[4][2] = 2 | (1 << 10); // neighbour 4 {1,-1}, but marked: not land
		b.rohstoff[0][1] = 2; // neighbour 0 of the corner (0,0)
		int[][] k = b.getKueste();
		assertEquals(1 | 4, k[3][3]);
		assertEquals(1, k[0][0]);
		assertEquals(0, k[3][4], "land itself gets no mask");
		assertEquals(1 << 3, k[3][5], "(3,4) is neighbour 3 {0,-1} of (3,5)");
	}
}
