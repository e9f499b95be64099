package de.daltatra.client.boards.games;

import static de.daltatra.client.StandInClient.client;
import static de.daltatra.client.boards.games.GameBoardsTest.draws;
import static de.daltatra.client.boards.games.GameBoardsTest.open;
import static de.daltatra.client.boards.games.GameBoardsTest.sent;
import static de.daltatra.client.boards.games.GameBoardsTest.server;
import static de.daltatra.client.boards.games.GameBoardsTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.daltatra.client.StandInClient;
import de.daltatra.client.boards.BaseBoard;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Boards with their own message typs (TurnIt 1200, TopRace 1700, Transamerica 4300), opened and fed
 * by the stand-in the way a server does (stand-in and client of GameBoardsTest): without art or texts
 * they load, draw and send their moves.
 */
class BoardsPtoZTest {

	@RegisterExtension
	static StandInClient standIn = GameBoardsTest.standIn;

	static void mouse(BaseBoard b, int x, int y, int... ids) throws Exception {
		for (int id : ids)
			SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), 0,
					client.convertBack(x), client.convertBack(y), 1, false, MouseEvent.BUTTON1)));
	}

	/** the memory board cuts its tiles out of picture sheets: without art it loads, draws the deal and turns a card */
	@Test
	void sheetBoardWithoutArtLoadsAndTurnsCard() throws Exception {
		TurnItBoard b = (TurnItBoard) open("TurnItBoard");
		waitFor(() -> b.karte[31] != null && b.start != null);
		StringBuilder deal = new StringBuilder();
		for (int i = 0; i < 64; i++)
			deal.append(i > 0 ? "," : "").append(i % 32);
		server("1203 \"TurnItBoard\" int[]{2,0,0,1}");
		server("1200 \"TurnItBoard\" byte[]{" + deal + "}");
		waitFor(() -> b.stapel[9] == 9);
		draws(b);
		mouse(b, 170, 80, MouseEvent.MOUSE_PRESSED);
		sent("1200 9");
	}

	/** two turned cards cleared by the server (1205): the next card can be turned */
	@Test
	void clearedCardsLetNextCardTurn() throws Exception {
		TurnItBoard b = (TurnItBoard) open("TurnItBoard");
		waitFor(() -> b.karte[31] != null && b.start != null);
		server("1200 \"TurnItBoard\" byte[]{" + "0,".repeat(63) + "0}");
		server("1201 \"TurnItBoard\" 1");
		server("1201 \"TurnItBoard\" 2");
		waitFor(() -> b.azKartenGeklickt == 2);
		server("1205 \"TurnItBoard\"");
		waitFor(() -> b.dreh[0] == -1);
		mouse(b, 170, 80, MouseEvent.MOUSE_PRESSED);
		sent("1200 9");
	}

	/** the race reads its track file; with the state a hovered possible move is sent */
	@Test
	void raceBoardLoadsTrackAndSendsMove() throws Exception {
		TopRaceBoard b = (TopRaceBoard) open("TopRaceBoard");
		b.places = null;
		b.loadTrack(0);
		assertNotNull(b.places);
		server("1702 \"TopRaceBoard\" \"tester\" 10 \"Bob\" 10 \"\" 0 \"\" 0 \"\" 0 \"\" 0");
		server("1700 \"TopRaceBoard\" int[]{" + (2 | 3 << 4) + "," + (1 << 12) + ",0,0,0,0,1,2,4,5,6,3} 0");
		waitFor(() -> b.iAmPlaying && b.moegZuegeC == 1);
		draws(b);
		int x = b.places[6] * b.myWidth() / 610 + 3, y = b.places[7] * b.myWidth() / 610 - 10;
		mouse(b, x, y, MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED);
		sent("1700 " + (3 << 26 | 3));
	}

	/** a seated player's goal cities are named from the texts (blank names as no texts ship); a start node is sent */
	@Test
	void routeBoardDrawsGoalsAndSendsStart() throws Exception {
		BaseBoard b = open("TransamericaBoard");
		String start = "int[][]{" + "{-1,-1},".repeat(5) + "{-1,-1}}";
		String ziele = "int[][][]{" + "{{0,0},{0,0},{0,0},{0,0},{0,0}},".repeat(5) + "{{0,0},{0,0},{0,0},{0,0},{0,0}}}";
		String zielnr = "int[][]{" + "{0,0,0,0,0},".repeat(5) + "{0,0,0,0,0}}";
		String row = "{" + "0,".repeat(19) + "0}";
		String knoten = "int[][]{" + (row + ",").repeat(12) + row + "}";
		server("4301 \"TransamericaBoard\" 2 0 0 0 0 0 0 0");
		server("4302 \"TransamericaBoard\" \"tester\" 0 \"Bob\" 0 \"\" 0 \"\" 0 \"\" 0 \"\" 0");
		server("4300 \"TransamericaBoard\" 0 1 0 3 int[]{-1,-1} " + start + " " + ziele + " " + zielnr + " " + knoten);
		waitFor(() -> ((TransamericaBoard) b).iAmPlaying);
		draws(b);
		mouse(b, 112, 40, MouseEvent.MOUSE_PRESSED);
		sent("4300 256");
	}

	/** a press on the right edge of the settler board's hand column hits no card and throws nothing */
	@Test
	void handColumnRightEdgePressIsNoCard() throws Exception {
		SiedlerBoard b = (SiedlerBoard) open("SiedlerBoard");
		mouse(b, b.board.width + 253, 82 + b.dice.height + 30, MouseEvent.MOUSE_PRESSED);
	}

	/** the seat comes before the first board, and a board without hand cards (6 nimmt): it draws, later boards apply */
	@Test
	void boardWithoutHandKeepsUpdating() throws Exception {
		SechsNimmtBoard b = (SechsNimmtBoard) open("SechsNimmtBoard");
		server("701 \"SechsNimmtBoard\" 2 0");
		waitFor(() -> b.anzSpieler == 2);
		draws(b);
		String rows = "700 \"SechsNimmtBoard\" byte[]{1} byte[]{2} byte[]{3} byte[]{4} 0 byte[]{-1,-1} int[2] int[2]";
		server(rows);
		server(rows + " byte[]{5,6}");
		waitFor(() -> b.hand != null && b.hand.length == 2);
	}

	/** phase 5: a click says "go on", and the board still draws while it waits for the next state */
	@Test
	void betrayalBoardGoesOnAndDraws() throws Exception {
		VerratBoard b = (VerratBoard) open("VerratBoard");
		server("602 \"VerratBoard\" \"tester\" \"Bob\" \"Eve\" \"Udo\"");
		server("600 \"VerratBoard\" int[13]");
		server("601 \"VerratBoard\" int[]{4,0,0,0,0,1,0,5,0,0,0,0,0,0,0,0,0,0}");
		waitFor(() -> b.currentMove == 5);
		mouse(b, 300, 300, MouseEvent.MOUSE_PRESSED);
		sent("600 -1");
		draws(b);
	}

	/** a move animation (a short 201) plays out in the board's thread, which then takes the next message */
	@Test
	void animationLeavesBoardTakingMessages() throws Exception {
		WikingerBoard b = (WikingerBoard) open("WikingerBoard");
		server("201 \"WikingerBoard\" int[]{0,0,0,30,0}");
		waitFor(() -> b.flying != null && b.animation == 0);
		server("205 \"WikingerBoard\" \"Halt\"");
		waitFor(() -> b.errorText.equals("Halt"));
	}
}
