package de.daltatra.client.boards.games;

import static de.daltatra.client.boards.games.BoardsPtoZTest.mouse;
import static de.daltatra.client.boards.games.GameBoardsTest.click;
import static de.daltatra.client.boards.games.GameBoardsTest.draws;
import static de.daltatra.client.boards.games.GameBoardsTest.open;
import static de.daltatra.client.boards.games.GameBoardsTest.sent;
import static de.daltatra.client.boards.games.GameBoardsTest.server;
import static de.daltatra.client.boards.games.GameBoardsTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.StandInClient;
import de.daltatra.client.base.StandIn;
import de.daltatra.client.boards.BaseBoard;

import java.awt.event.MouseEvent;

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

	/** a ghost taken from the stock and dropped left of the board is not placed; dropped on a cell, it is */
	@Test
	void ghostDroppedBesideBoardIsNotPlaced() throws Exception {
		BaseBoard b = open("GeisterBoard");
		server("902 \"GeisterBoard\" \"tester\" 0 \"Bob\" 0");
		server("901 \"GeisterBoard\" 2 0 0 17 0");
		server("900 \"GeisterBoard\" byte[36]");
		waitFor(() -> ((GeisterBoard) b).remainingGhosts == 17);
		for (int x : new int[] {30, 110}) {
			click(b, 400, 250);
			mouse(b, x, 110, MouseEvent.MOUSE_RELEASED);
		}
		assertTrue(StandIn.received("tester 970").endsWith(" 970 9"));
	}

	/** the last round (index 7) still draws */
	@Test
	void lastRoundDraws() throws Exception {
		BaseBoard b = open("FvFBoard");
		server("3902 \"FvFBoard\" \"tester\" 0 \"Bob\" 0 \"\" 0 \"\" 0 \"\" 0");
		server("3900 \"FvFBoard\" int[40] int[35]");
		server("3901 \"FvFBoard\" int[]{2,0,0,0,0,0,0,7}");
		waitFor(() -> ((FvFBoard) b).currentRound == 7);
		draws(b);
	}

	/** a tile dragged to the right part of the next cell is moved to that cell, not to the one after it */
	@Test
	void droppedTileMovesToCellUnderPointer() throws Exception {
		HalaliBoard b = (HalaliBoard) open("HalaliBoard");
		server("902 \"HalaliBoard\" \"tester\" 0 \"Bob\" 0");
		server("900 \"HalaliBoard\" byte[]{8" + ",0".repeat(48) + "}");
		server("901 \"HalaliBoard\" 2 0 0 5");
		waitFor(() -> b.iAmPlaying && b.feld[0][0] == 8);
		draws(b);
		mouse(b, 30, 30, MouseEvent.MOUSE_PRESSED);
		mouse(b, 105, 30, MouseEvent.MOUSE_RELEASED);
		sent("990 " + (1 << 29 | 1 << 6));
	}

	/** a spectator (no own id yet) presses a number field: no build or field action, nothing thrown */
	@Test
	void spectatorPressOnNumberFieldIsNoAction() throws Exception {
		KingsburgBoard b = (KingsburgBoard) open("KingsburgBoard");
		click(b, b.co(KingsburgBoard.fields[0]), b.co(KingsburgBoard.fields[1]));
	}

	/** a tile taken off the track (Moep, animation 2) flies away, then the next board is applied */
	@Test
	void boardAfterTileRemovalIsApplied() throws Exception {
		MoepBoard b = (MoepBoard) open("MoepBoard");
		server("701 \"MoepBoard\" 2 0");
		server("700 \"MoepBoard\" 3 byte[]{0,1,16,0,0} " + (2 << 24) + " \"\"");
		server("700 \"MoepBoard\" 4 byte[]{0,1,16,0,0} 0 \"\"");
		waitFor(() -> b.figur == 4);
		draws(b);
	}

	/** a board of all 34 track fields draws, each field with its own tile */
	@Test
	void boardOfAllFieldsDraws() throws Exception {
		MoepBoard b = (MoepBoard) open("MoepBoard");
		server("700 \"MoepBoard\" 5 byte[34] 0 \"\"");
		waitFor(() -> b.figur == 5 && b.visible[33] == 1);
		draws(b);
	}

	/** the status comes before the players' rows (Ofua): the board draws and follows the pointer */
	@Test
	void statusBeforeRowsDrawsAndHovers() throws Exception {
		OfuaBoard b = (OfuaBoard) open("OfuaBoard");
		server("2701 \"OfuaBoard\" int[]{2,-1,0,-1}");
		waitFor(() -> b.anzSpieler == 2);
		draws(b);
		mouse(b, 300, 200, MouseEvent.MOUSE_MOVED);
	}
}
