package de.daltatra.client.boards.games;

import static de.daltatra.client.StandInClient.client;
import static de.daltatra.client.boards.games.GameBoardsTest.click;
import static de.daltatra.client.boards.games.GameBoardsTest.draws;
import static de.daltatra.client.boards.games.GameBoardsTest.open;
import static de.daltatra.client.boards.games.GameBoardsTest.sent;
import static de.daltatra.client.boards.games.GameBoardsTest.server;
import static de.daltatra.client.boards.games.GameBoardsTest.waitFor;

import de.daltatra.client.StandInClient;
import de.daltatra.client.boards.BaseBoard;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Boards that keep their own message typs (2700 board / 2701 status / 2702 players, moves as 2700),
 * opened and fed by the stand-in the way a server does (stand-in and client of GameBoardsTest).
 */
class BoardsAtoDTest {

	@RegisterExtension
	static StandInClient standIn = GameBoardsTest.standIn;

	/** the tile board turns its tile pictures at load; without art it still opens, draws and places a tile */
	@Test
	void tileBoardWithoutArtPlacesTile() throws Exception {
		BaseBoard b = open("CCBoard1");
		server("2702 \"CCBoard1\" \"tester\" 5 int[]{7,1,1,1} \"Bob\" 3 int[]{7,1,1,1} \"\" 0 int[4] \"\" 0 int[4] \"\" 0 int[4]");
		server("2701 \"CCBoard1\" int[]{2,0,0,50,5,1,0} int[]{0}");
		server("2700 \"CCBoard1\" int[][]{{3,3,16645},{}}");
		waitFor(() -> ((CCBoard1) b).feld != null && ((CCBoard1) b).currentKarte == 5);
		draws(b);
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
			SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), 0,
					client.convertBack(200), client.convertBack(200), 1, false, MouseEvent.BUTTON1)));
		sent("2700 33153");
	}

	/** the state moves on from the player's merger trade to placing a stone: a click under the old dialog places it */
	@Test
	void stateAfterTradePlacesStoneUnderDialog() throws Exception {
		AcquireBoard b = (AcquireBoard) open("AcquireBoard");
		server("1201 \"AcquireBoard\" 2 0 0 1 6000 0 0 0 2"); // phase 1: the player's trade, merger into company 2
		waitFor(() -> b.trade);
		server("1201 \"AcquireBoard\" 2 0 0 0 6000 0 0 0 -1"); // phase 0: place a stone, no merger
		waitFor(() -> b.phase == 0);
		click(b, 225, 200); // cell 5.F, in the dialog's minus column
		sent("1200 " + (4 | 5 << 4));
	}

	/** the player on turn presses "continue" under the bowls: the board sends it */
	@Test
	void playerOnTurnPressesContinue() throws Exception {
		BaseBoard b = open("BohnenBoard");
		server("1302 \"BohnenBoard\" \"tester\" 0 \"Bob\" 0 int[2] int[2] 0");
		server("1300 \"BohnenBoard\" 4 4 4 4 0 0 4 4 4 4 0 0");
		server("1301 \"BohnenBoard\" 2 0 0");
		waitFor(() -> ((BohnenBoard) b).iAmPlaying);
		draws(b);
		click(b, 450, 365);
		sent("1300 1073741824");
	}
}
