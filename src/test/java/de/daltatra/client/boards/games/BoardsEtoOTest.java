package de.daltatra.client.boards.games;

import static de.daltatra.client.boards.games.GameBoardsTest.click;
import static de.daltatra.client.boards.games.GameBoardsTest.draws;
import static de.daltatra.client.boards.games.GameBoardsTest.open;
import static de.daltatra.client.boards.games.GameBoardsTest.sent;
import static de.daltatra.client.boards.games.GameBoardsTest.server;
import static de.daltatra.client.boards.games.GameBoardsTest.waitFor;

import de.daltatra.client.StandInClient;
import de.daltatra.client.boards.BaseBoard;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Game boards E..O driven through the real client path (stand-in and client of GameBoardsTest).
 */
class BoardsEtoOTest {

	@RegisterExtension
	static StandInClient standIn = GameBoardsTest.standIn;

	/** dice table (Farkle): the dice picked before a scoring click go out with that move */
	@Test
	void pickedDiceGoOutWithTheMove() throws Exception {
		BaseBoard b = open("FarkleBoard");
		server("702 \"FarkleBoard\" 2 false 0 0 0 \"tester\" \"Bob\" \"\" \"\" \"\" \"\" \"\" \"\"");
		server("700 \"FarkleBoard\" 0 150 int[]{1,2,3,4,5,6} int[][]{{},{},{},{},{},{}} int[6] int[]{100,200} int[]{0,50}");
		FarkleBoard f = (FarkleBoard) b;
		waitFor(() -> f.iAmPlaying && f.dice[0] == 1);
		draws(b);
		click(b, 70, 340);
		click(b, 400, 250);
		sent("700 0 int[]{1,0,0,0,0,0}");
	}

	/** a map board whose area mask picture is missing (no art ships) still loads and draws its state */
	@Test
	void mapBoardWithoutMaskLoadsAndDraws() throws Exception {
		BaseBoard b = open("ImperialBoard");
		String e8 = "{-1,-1,-1,-1,-1,-1,-1,-1}", e6 = "{-1,-1,-1,-1,-1,-1}", e10 = "{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1}";
		server("200 \"ImperialBoard\" int[][]{{1,0,0,0,0}" + ",{0,0,0,0,0}".repeat(5) + "} int[][]{" + e8 + ("," + e8).repeat(5)
				+ "} int[][][]{{" + e6 + "," + e10 + "}" + (",{" + e8 + "," + e8 + "}").repeat(2) + ",{" + e10 + "," + e6 + "}"
				+ (",{" + e8 + "," + e8 + "}").repeat(2) + "} int[][]{{-1,-1}" + ",{-1,-1}".repeat(53) + "} int[][]{{0,0}"
				+ ",{0,0}".repeat(5) + "} 0 0 0 0 0 0 0 int[6] 40");
		ImperialBoard im = (ImperialBoard) b;
		waitFor(() -> im.land[0][0] == 1);
		draws(b);
	}
}
