package de.daltatra.server.games;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import de.Data;
import de.Vect;
import de.daltatra.server.base.Server;
import de.daltatra.server.base.ServerThread;

class AufAchseInformerTest {

	/** A connected user; what the server sends it arrives in the returned pipe. */
	static PipedInputStream connect(Vector<ServerThread> users) throws IOException {
		PipedOutputStream toClient = new PipedOutputStream();
		// A 1 MiB buffer lets the game write all its messages without blocking, since a piped
		// writer waits when the buffer is full and the test reads only later.
		PipedInputStream client = new PipedInputStream(toClient, 1 << 20);
		// Nothing writes into this input pipe, so the connection gets no client data; moves arrive
		// through move instead.
		users.addElement(new ServerThread(new PipedInputStream(new PipedOutputStream()), toClient));
		return client;
	}

	/** The next message of this typ that the client gets. */
	static Vect next(PipedInputStream in, int typ) throws IOException {
		while (true) {
			Vect v = new Vect();
			DataInputStream d = new DataInputStream(in);
			d.readFully(v.b, 0, 3);
			// The three header bytes are a big-endian length that counts the header too: 00 01 02
			// gives 258, so 255 more bytes follow.
			int len = (v.b[0] & 0xff) << 16 | (v.b[1] & 0xff) << 8 | (v.b[2] & 0xff);
			v.ensureCapacity(len);
			d.readFully(v.b, 3, len - 3);
			v.bc = len;
			// Frames of any other typ are dropped and the loop reads on.
			if (v.toVector() == typ)
				return v;
		}
	}

	static void move(AufAchseInformer g, ServerThread st, int act) {
		Data dat = st.makeData(700);
		// The single action int carries its kind in the top bits, as the tests use it: 1 << 28 |
		// field places the truck on that field.
		dat.v.addElement(Integer.valueOf(act));
		g.doAnswer(700, st, dat);
	}

	@Test
	@Timeout(10)
	void twoPlayersGetTheirOrdersAndPlaceTheirTrucksInTurn() throws Exception {
		Vector<ServerThread> users = new Vector<ServerThread>();
		PipedInputStream[] client = { connect(users), connect(users) };
		AufAchseInformer g = (AufAchseInformer) Server.startGame(AufAchseInformer.class.getName(), users);

		for (int p = 0; p < 2; p++) {
			Vect board = next(client[p], 700);
			assertEquals("AufAchseBoard", board.elementAt(0));
			int[][] orders = (int[][]) board.elementAt(14);
			assertEquals(3, orders[p].length, "own orders, all shown");
			assertEquals(0, orders[1 - p].length, "the other's orders are not loaded yet, so hidden");
			for (int open : (int[]) board.elementAt(7))
				assertNotEquals(-1, open);
			// 12 orders minus 4 open ones leaves 8.
			assertEquals(8, board.elementAt(8), "12 orders for two players, 4 of them open");
			assertEquals(5000, board.elementAt(19));
		}

		int first = g.currentPlayer;
		ServerThread now = users.elementAt(first), other = users.elementAt(1 - first);
		// A move by the player whose turn it is not is ignored, so his truck stays unplaced at -1.
		move(g, other, 1 << 28 | 5);
		assertEquals(-1, g.brummi[1 - first].pos, "not his turn");
		move(g, now, 1 << 28 | 5);
		assertEquals(5, g.brummi[first].pos);
		assertEquals(1 - first, g.currentPlayer);
		move(g, other, 1 << 28 | 10);
		assertEquals(10, g.brummi[1 - first].pos);
		assertEquals(1, g.phase, "all trucks placed: driving begins");
		assertEquals(first, g.currentPlayer);
		assertTrue(g.wuerfel[0] >= 0 && g.wuerfel[0] < 6 && g.wuerfel[2] == 2, "dice rolled");
	}

	@Test
	@Timeout(10)
	void theJokerChosenAsEightDrivesToAFieldEightAway() throws Exception {
		Vector<ServerThread> users = new Vector<ServerThread>();
		connect(users);
		connect(users);
		AufAchseInformer g = (AufAchseInformer) Server.startGame(AufAchseInformer.class.getName(), users);
		int p = g.currentPlayer;
		move(g, users.elementAt(p), 1 << 28 | 5);
		move(g, users.elementAt(1 - p), 1 << 28 | 10);
		g.wuerfel[0] = g.wuerfel[1] = 5; // the joker on both dice

		// The chosen value is the distance minus one, so 7 asks for fields eight away.
		move(g, users.elementAt(p), 2 << 28 | 7 << 1); // choose 7, that is eight fields
		int target = -1;
		for (int i = 0; i < g.places.size(); i++)
			if ((g.places.elementAt(i) & 128) != 0)
				target = g.places.elementAt(i);
		assertNotEquals(-1, target, "fields eight away are offered");
		move(g, users.elementAt(p), 2 << 28 | 1 << 8 | 7 << 1);
		move(g, users.elementAt(p), 1 << 28 | target);
		assertEquals(target & 127, g.brummi[p].pos);
	}

	@Test
	@Timeout(10)
	void eventDeckHoldsEachCardOnceAndTheAuctionStarterMayBidNothing() throws Exception {
		Vector<ServerThread> users = new Vector<ServerThread>();
		connect(users);
		connect(users);
		AufAchseInformer g = (AufAchseInformer) Server.startGame(AufAchseInformer.class.getName(), users);
		assertEquals(g.evCard.length, g.events.size(), "the deck is dealt anew at each start");

		int p = g.currentPlayer; // started the auction of order 0, nobody has bid yet
		g.phase = 4;
		g.versteigerAuftrag = g.new Auftrag(0);
		g.versteigerAuftrag.versteigerungInitiator = p;
		// 4 << 28 with nothing in the low bits is a bid of 0; the starter still becomes owner and
		// the turn passes.
		move(g, users.elementAt(p), 4 << 28); // bid 0
		assertEquals(p, g.versteigerAuftrag.versteigerungOwner);
		assertEquals(1 - p, g.currentPlayer);
	}
}
