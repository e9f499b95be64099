package de.daltatra.client.boards;

import static de.daltatra.client.StandInClient.client;
import static de.daltatra.client.base.StandIn.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.StandInClient;
import de.daltatra.client.base.StandIn;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Program B's rooms, single-player boards and tutorial, each opened by the stand-in server the way
 * it opens them for a user (SelfClient through ClientStarter, one client per JVM).
 */
class BoardFamiliesTest {
	@RegisterExtension
	static StandInClient standIn = new StandInClient("Name=Rita", "Password=x");
	static final Vector<String> received = StandIn.lines;

	static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(cond.getAsBoolean());
	}

	/** waits until the stand-in printed that it received a message containing text */
	static void serverGot(String text) throws Exception {
		StandIn.received(text);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		throw new NoSuchMethodException(name);
	}

	@Test
	void lobbyShowsTheGamesSentAndAClickAsksForTheRooms() throws Exception {
		say("94 \"ManagerBoard\" \"\"");
		say("990 \"ManagerBoard\" \"/Spiele\" String[]{\"xSiedler|Siedler|s.gif\",\"xTichu|Tichu|t.gif\"}");
		waitFor(() -> client.top instanceof ManagerBoard && ((ManagerBoard) client.top).spieleLabel != null);
		ManagerBoard lobby = (ManagerBoard) client.top;
		assertEquals("Tichu", lobby.spieleLabel[1]);
		lobby.mouseDown(null, 100, 60); // first cell of the game grid
		serverGot("991 \"/Spiele/Siedler\"");
		say("991 \"ManagerBoard\" String[]{\"1|Siedler|Tisch eins|4|2|a Anna|b Bert\"}");
		waitFor(() -> !lobby.spielAuswahl);
	}

	@Test
	void backAtTheTopLeavesOnce() throws Exception {
		say("94 \"ManagerBoard\" \"\"");
		say("990 \"ManagerBoard\" \"/Spiele\" String[]{\"xSiedler|Siedler|s.gif\"}");
		waitFor(() -> client.top instanceof ManagerBoard && ((ManagerBoard) client.top).spielAuswahl);
		((ManagerBoard) client.top).mouseDown(null, 10, 10); // the back button
		serverGot(" 10 -1 -1");
		Thread.sleep(1000);
		synchronized (received) {
			assertTrue(received.stream().noneMatch(l -> l.startsWith("<- ") && l.contains(" 10 -1 -1")));
		}
	}

	/** the Olympia lobby and room display: the room view's reload corner asks for the rooms again */
	@Test
	void olympiaReloadAsksForTheRoomsAgain() throws Exception {
		say("94 \"OlympiaBoard\" \"\"");
		waitFor(() -> client.top instanceof OlympiaBoard);
		OlympiaBoard lobby = (OlympiaBoard) client.top;
		say("790 \"OlympiaBoard\" String[]{\"1|Siedler|Tisch eins|4|0\"}");
		say("5100 \"OlympiaRoomDisplay\" \"Olympia\"");
		waitFor(() -> lobby.raeume != null && get(Client.appLoader, "currentRoom") instanceof OlympiaRoomDisplay);
		OlympiaRoomDisplay room = (OlympiaRoomDisplay) get(Client.appLoader, "currentRoom");
		say("5134 \"OlympiaRoomDisplay\" String[]{\"1|Siedler|Tisch eins|4|0\"}");
		waitFor(() -> room.raeume != null);
		for (Object panel : new Object[] {lobby, room}) {
			call(panel, "mouseDown", null, 300, 100); // the board on the selection picture opens the room view
			received.removeIf(l -> l.contains("Rita 990")); // the asks at opening
			call(panel, "mouseDown", null, 580, 10); // the reload corner
			serverGot("Rita 990");
		}
	}

	/** a room update naming its game shows that game's picture */
	@Test
	void multiRoomShowsTheGameItIsSent() throws Exception {
		say("5100 \"MultiRoomDisplay\" \"Saal\" int[]{} \"1\" \"Tichu\"");
		waitFor(() -> get(Client.appLoader, "currentRoom") instanceof MultiRoomDisplay);
		assertEquals("Tichu", ((MultiRoomDisplay) get(Client.appLoader, "currentRoom")).curSpiel);
	}

	@Test
	void gameInfoEndingWithATagIsShown() throws Exception {
		say("94 \"ManagerBigGameBoard\" \"\"");
		waitFor(() -> client.top instanceof ManagerBigGameBoard);
		ManagerBigGameBoard lobby = (ManagerBigGameBoard) client.top;
		say("992 \"ManagerBigGameBoard\" \"Zwei bis vier Spieler.<br>\"");
		waitFor(() -> lobby.infoText != null);
		assertEquals("[Zwei bis vier Spieler.]", lobby.infoText.toString());
	}

	@Test
	void rotacticalLoadsItsLevelAndTurnsTheCaughtBall() throws Exception {
		int before = received.size();
		say("94 \"Rotactical\" \"\"");
		waitFor(() -> client.top != null && client.top.getClass().getSimpleName().equals("Rotactical"));
		Object board = client.top;
		waitFor(() -> !(Boolean) get(board, "loading"));
		int[][] feld = (int[][]) field(board, "screenFeld");
		assertEquals(5 << 27, feld[1][5]); // level_000: one open drehkugel under the start ball's run
		call(board, "mouseUp", new Event(board, 0, null), 113 + 290, 4 + 230); // start button
		waitFor(() -> (Integer) get(board, "gameStatus") == 2 && !(Boolean) get(board, "fadeFlag"));
		waitFor(() -> (feld[1][5] >> 9 & 7) == 1); // the start ball (colour 1 only) dropped in at north
		call(board, "mouseDown", new Event(board, 0L, Event.MOUSE_DOWN, 0, 0, 0, Event.META_MASK), 113 + 176, 4 + 48);
		waitFor(() -> (feld[1][5] >> 6 & 7) == 1 && (feld[1][5] >> 9 & 7) == 0); // right click turned it east
		// the level file's checksum was accepted: a defective one makes the board leave (typ 10)
		synchronized (received) {
			assertTrue(received.subList(before, received.size()).stream().noneMatch(l -> l.startsWith("<- ") && l.contains(" 10 ")));
		}
	}

	@Test
	void sologammonDiceClickedOnTheBotsTurnStayForTheBot() throws Exception {
		say("94 \"Sologammon\" \"\"");
		waitFor(() -> client.top != null && client.top.getClass().getSimpleName().equals("Sologammon"));
		Object board = client.top;
		set(board, "rotAmZug", true); // the turn just passed to the bot, its thread has not rolled yet
		set(board, "gameOver", false);
		call(board, "mousePressed", new MouseEvent((Component) board, MouseEvent.MOUSE_PRESSED, 0, 0, 40, 33, 1, false));
		assertEquals("[0, 0, 0, 0]", Arrays.toString((int[]) field(board, "bdice")));
		set(board, "gameOver", true);
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void tutorialReadsItsChaptersAndRuns() throws Exception {
		say("94 \"TutorialBoard\" \"\"");
		waitFor(() -> client.top instanceof TutorialBoard);
		serverGot("1 \"/channel ARMfeld\"");
		Object tutorial = ((TutorialBoard) client.top).tutorial;
		waitFor(() -> {
			try {
				return field(tutorial, "parts") != null && (Integer) field(tutorial, "ticker") > 2;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(3, ((Object[]) field(tutorial, "kapitel")).length);
	}

	static void click(TutorialBoard board, int x, int y) {
		board.mouseDown(null, x, y);
		board.mouseUp(null, x, y);
	}

	@Test
	void tutorialSwitchedWhileReadingChapterTwoStartsAtItsFirst() throws Exception {
		say("94 \"TutorialBoard\" \"\"");
		waitFor(() -> client.top instanceof TutorialBoard);
		TutorialBoard board = (TutorialBoard) client.top;
		Object t = board.tutorial;
		waitFor(() -> !(Boolean) get(t, "masterLoad"));
		click(board, 598, 56); // the chapter list's arrow, then its second entry
		click(board, 500, 77);
		waitFor(() -> (Integer) get(t, "curKapitel") == 1 && !(Boolean) get(t, "loading"));
		click(board, 598, 36); // the tutorial list's arrow, then its second entry (one chapter)
		click(board, 500, 57);
		waitFor(() -> ((Object[]) get(t, "kapitel")).length == 1 && (Integer) get(t, "curKapitel") == 0
				&& !(Boolean) get(t, "loading") && (Integer) get(t, "ticker") > 2);
		click(board, 598, 36); // back to the first: the board stays cached for the other tests
		click(board, 500, 47);
		waitFor(() -> ((Object[]) get(t, "kapitel")).length == 3 && !(Boolean) get(t, "loading"));
	}
}
