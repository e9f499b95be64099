package de.daltatra.client.games.boards;

import static de.daltatra.client.games.boards.CardGameBoardTest.receiveTyp;
import static org.junit.jupiter.api.Assertions.*;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.RunFolder;
import de.daltatra.client.base.SelfClient;
import de.daltatra.client.base.StandIn;

import java.awt.Event;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The game boards as the program runs them: one SelfClient connected to a socket of this test;
 * typ 94 opens a board, its state messages follow at once (as a server sends them), the board
 * draws that state, and a click sends the move (typ 100 [act, int[] payload]). Needs a display.
 */
class GameBoardsTest {

	static ServerSocket ss;
	static Socket s;
	static InputStream in;
	static OutputStream out;
	static RunFolder run;

	@BeforeAll
	static void connect() throws Exception {
		run = new RunFolder();
		ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ss.setSoTimeout(20000);
		Client.port = ss.getLocalPort();
		Client.frame = null; // a SelfClient of an earlier test in this JVM
		new Thread(() -> new SelfClient(new String[] { "test", "" })).start();
		s = ss.accept();
		in = s.getInputStream();
		out = s.getOutputStream();
		send(20, "");
	}

	@AfterAll
	static void close() throws IOException {
		s.close();
		ss.close();
		run.restore();
	}

	static void send(int typ, Object... el) throws IOException {
		CardGameBoardTest.send(out, typ, el);
	}

	/** Opens the board by typ 94, sends its state and waits until it is on top and initialized. */
	static BaseGameBoard open(String name, Object[]... state) throws Exception {
		send(94, name, "");
		for (Object[] m : state) {
			int typ = (Integer) m[0];
			m[0] = name; // the state messages of a board begin with its class name
			send(typ, m);
		}
		BaseGameBoard b = null;
		// (the board is taken from the top, not from getClientPanel: that would create a second one
		// while the client's thread still constructs the first)
		for (int i = 0; i < 600 && (b == null || !initialized(b)); i++) {
			Thread.sleep(100);
			if (Client.master != null && Client.master.top != null && Client.master.top.getClass().getSimpleName().equals(name))
				b = (BaseGameBoard) Client.master.top;
		}
		assertNotNull(b, "typ 94 opened " + name);
		Thread.sleep(300);
		b.paint(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_ARGB).getGraphics());
		return b;
	}

	static boolean initialized(BaseGameBoard b) throws Exception {
		for (Class<?> c = b.getClass(); c != BaseGameBoard.class; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField("initialized");
				f.setAccessible(true);
				return f.getBoolean(b);
			} catch (NoSuchFieldException ex) {
			}
		return true;
	}

	/** A state message: typ, then the elements after the class name. */
	static Object[] m(int typ, Object... el) {
		Object[] m = new Object[el.length + 1];
		m[0] = Integer.valueOf(typ);
		System.arraycopy(el, 0, m, 1, el.length);
		return m;
	}

	static Event left() {
		return new Event(null, 1, null);
	}

	static void assertMove(int act, int[] payload) throws Exception {
		Data move = receiveTyp(in, 100);
		assertEquals(Integer.valueOf(act), move.v.elementAt(0));
		assertArrayEquals(payload, (int[]) move.v.elementAt(1));
	}

	/** The state of a 7x7 Siedler board in the given phase, player 0 at the turn. */
	static Object[][] siedler(int phase) {
		int z = 7, sp = 7;
		int[][] roh = new int[z][sp], zahl = new int[z][sp];
		for (int i = 0; i < z; i++)
			for (int j = 0; j < sp; j++)
				roh[i][j] = i == 0 || j == 0 || i == z - 1 || j == sp - 1 ? 1 : 2 + (i + j) % 5;
		int[] villages = new int[2 * z + 2];
		villages[6] = 1 << 2;
		int[][][] sied = new int[4][5][2];
		sied[1][0] = new int[] { 4, 3 };
		byte[][] streets = new byte[2 * z + 1][sp + 1];
		return new Object[][] {
				m(100, new int[4][16], z, sp, 1, zahl, roh, new int[] { 3, 3 }, new int[2 * z + 2][sp + 1],
						new int[2 * z + 1][sp + 1][3]),
				m(101, "Anna", "Bert", "Cleo", "Dirk", 1, phase, 4, 0, 0, true, 0, 0, 0, -1, -1, new int[4], new int[4],
						new int[] { 3, 4 }, new int[] { 3, 3 }, new int[4], new int[4], new int[4], new int[4],
						new int[4][5], new int[4], new int[] { 1, 2, 0, 1, 0 }, new int[5], new int[5], streets,
						villages, new int[2 * z + 2]),
				m(102, phase, 0, new int[4][5], new int[4], sied, new byte[4][15][3], new byte[4][4][2], new int[4][5],
						new int[4], new int[4], new int[4], new int[4], new int[] { 1, 2, 0, 1, 0 }, new int[5],
						new int[5], streets, villages, new int[2 * z + 2], 0, 0, -1, -1, new int[4], new int[4], 25) };
	}

	/** Siedler family (SiedlerBaseBoard): set-up phase, the settlement button, a click on a free corner. */
	@Test
	void siedlerBoardPlacesASettlement() throws Exception {
		SiedlerBoard b = (SiedlerBoard) open("SiedlerBoard", siedler(0));
		assertTrue(b.iAmPlaying);
		assertEquals("Bert", b.spielerName[1]);
		assertArrayEquals(new int[] { 4, 3 }, b.siedlungen[1][0]);
		b.buttonPressed(b.bauknopf[0]);
		b.mouseDown(left(), b.offset[0] + b.eckenkor[b.zoom][6][2][1], b.offset[1] + b.eckenkor[b.zoom][6][2][0]);
		assertMove(1, new int[] { 1, 6, 2 });
	}

	/** Typ 9999 (the tutorial wish) before the state: the board reads its rules text, the help button opens it. */
	@Test
	void helpOpensTheRulesAfterTheTutorialWish() throws Exception {
		BaseGameBoard b = open("CardGameBoard", m(9999, 2), m(100, new int[0][0], 86, new int[10]));
		b.buttonPressed(Client.master.buttonBar.getButton("hilfe"));
		assertTrue(b.regeln.getActive());
	}

	/** CardGameBoard's tools of typ 104 take the resource that a click shows: Wagner's trade, HWZunft's resource. */
	@Test
	void cardGameToolsTakeTheClickedResource() throws Exception {
		int[][][] pd = new int[2][11][0];
		pd[0][7] = new int[] { 0, 1, 0, 0, 0, 0 };
		CardGameBoard b = (CardGameBoard) open("CardGameBoard", m(100, new int[0][0], 86, new int[10]),
				m(101, "Anna", "Bert", 10, 0, 0, new int[2][0][11], new int[][] { { 1, 0, 2, 1, 0, 0, 3, 0 }, new int[8] },
						new int[2], pd, new int[2][20][3], new int[2][10], false, new int[] { -100 }, new int[2][6]));
		// picked 2, 0, 3, shown by kind (0, 2, 3): a click on the first shown drops the 0, then 2 again
		send(104, "CardGameBoard", "CardGameCardWagnerTool", 5, 6, 0);
		StandIn.await(() -> b.wagner.getActive());
		b.buttonPressed(b.wagner.trade);
		for (int r : new int[] { 2, 0, 3 })
			b.wagner.mouseDown(15 + r * 40, 240);
		b.wagner.mouseDown(65, 300);
		b.wagner.mouseDown(15 + 2 * 40, 240);
		b.buttonPressed(b.wagner.commit);
		assertArrayEquals(new int[] { 5, 6, 1, 2, 3, 2, 0 }, (int[]) receiveTyp(in, 104).v.elementAt(2));
		// only resource 1 is held: a click on resource 0 picks nothing
		send(104, "CardGameBoard", "CardGameCardHWZunftTool", 0, 1, -1, 0);
		StandIn.await(() -> b.hwZunft.getActive());
		b.buttonPressed(b.hwZunft.rs);
		b.hwZunft.mouseDown(15, 260);
		assertTrue(b.hwZunft.commit.isDisabled());
		b.hwZunft.mouseDown(55, 260);
		b.buttonPressed(b.hwZunft.commit);
		assertArrayEquals(new int[] { 1, 1, 0 }, (int[]) receiveTyp(in, 104).v.elementAt(2));
	}

	/** MultiCatanBoard: phase 12 shows the harbour choice, a click on the second harbour sends it. */
	@Test
	void multiCatanBoardChoosesAHarbour() throws Exception {
		MultiCatanBoard b = (MultiCatanBoard) open("MultiCatanBoard", siedler(12));
		assertTrue(b.hafenTool.getActive());
		b.hafenTool.mouseDown(b.hafenTool.width / 2 - 60 + 30, 80);
		assertMove(12, new int[] { 1 });
		assertFalse(b.hafenTool.getActive());
	}

	/** LoewenherzBoard: the set-up phase 0, a click on field (2, 3). */
	@Test
	void loewenherzBoardChoosesAField() throws Exception {
		int[][] feld = new int[13][13];
		feld[2][3] = 1;
		LoewenherzBoard b = (LoewenherzBoard) open("LoewenherzBoard",
				m(100, new int[4][16], 20, new int[13][13]),
				m(101, "Anna", "Bert", "Cleo", "Dirk", 1, 0, 4, 0, 0, -1, true, 0, -1, -1, -1, 20, false, false,
						new int[] { 3, 3, 3, 3 }, feld, new int[13][13], new int[2][13][13], new int[] { 5, 0, 0, 0 },
						new int[] { 7, 0, 0, 0 }, new int[4][5], new de.IntVector(), new int[] { 1, 2, 3 },
						new int[] { -1, -1 }));
		assertTrue(b.iAmPlaying);
		assertEquals(1, b.feld[2][3]);
		b.mouseDown(left(), b.offset[0] + b.feldstart[0] + LoewenherzBoard.felddim[b.zoom][0] * 3 + 5,
				b.offset[1] + b.feldstart[1] + LoewenherzBoard.felddim[b.zoom][1] * 2 + 5);
		assertMove(0, new int[] { 2, 3 });
	}

	/** ElasundBoard, phase 1 with a 5 thrown: a click on the ship (row 3), then two rows down. */
	@Test
	void elasundBoardMovesTheShip() throws Exception {
		ElasundBoard b = (ElasundBoard) open("ElasundBoard",
				m(100, new int[4][16], 93),
				m(101, "Anna", "Bert", "Cleo", "Dirk", 1, 1, 4, 0, 0, -1, -1, true, 9 | 100 << 4, 0xF305,
						new int[] { 2, 3 }, new int[10][9], new int[2], new int[2], new int[3][8], new int[4],
						new int[] { 3, 3, 3, 3, 3 }, new int[4], new int[4], new int[4], new boolean[4], new int[4],
						new int[4][5], new int[4], new int[4][5], new int[4][4], new int[] { 4, 4, 4, 4 },
						new int[] { 2, 1, 0, 1 }, new int[5][2], new int[2][2], new int[2][2], new int[5][2],
						new int[2][2], new int[2][2]),
				m(102, new byte[10][9], new byte[8][10][9]));
		assertTrue(b.iAmPlaying);
		assertEquals(3, b.schiff);
		assertEquals(5, b.zahl);
		for (int row : new int[] { 3, 5 })
			b.mouseDown(left(), b.schiffXY[0] + b.offset[0] + 5,
					b.schiffXY[1] + b.offset[1] + ElasundBoard.felddim[b.zoom][1] * row + 5);
		assertMove(1, new int[] { 5 });
	}

	/** AdelBoard, phase 1: a click on the second hand card plays it. */
	@Test
	void adelBoardPlaysAHandCard() throws Exception {
		de.IntVector hand = new de.IntVector();
		for (int k : new int[] { 3, 5, 7 })
			hand.addElement(k);
		de.IntVector[] ausstellung = new de.IntVector[5];
		for (int i = 0; i < 5; i++)
			ausstellung[i] = new de.IntVector();
		AdelBoard b = (AdelBoard) open("AdelBoard",
				m(100, new int[5][16], 70, new int[14], new int[] { 0, 1, 2, 3, 4 }),
				m(101, "Anna", "Bert", "Cleo", "Dirk", "", 1, 1, 4, 0, 0, true, false, new int[5][2], new int[5], hand,
						new de.IntVector()),
				m(107, 1, new int[5], ausstellung));
		assertTrue(b.iAmPlaying);
		assertEquals(3, b.handkarten.size());
		b.mouseDown(left(), b.handKartenCor[0] + b.handKartenCor[4] + 5, b.handKartenCor[1] + 5);
		assertMove(1, new int[] { 1 });
	}

	/**
	 * Wuestensohn, phase 1 (moving the caravan): a click on field (4, 3). The single-player board reads
	 * its own map (11x6 fields, two layers: 132 values) in its own code.
	 */
	@Test
	void wuestensohnBoardsMoveTheCaravan() throws Exception {
		int[] spiel = { 4, 1, 1, 0, 0, -1, -1, 0, 0, -1, 20, -1, 0 };
		String[] names = { "Anna", "Bert", "Cleo", "Dirk" };
		WuestensohnBoard b = (WuestensohnBoard) open("WuestensohnBoard",
				m(100, new int[4][16], names, spiel, new int[121], new int[4][16], new int[4][2]));
		assertTrue(b.iAmPlaying);
		b.mouseDown(left(), b.feldX + b.bWi * 4 + 5, b.feldY + b.bWi * 3 + 5);
		assertMove(1, new int[] { 4, 3 });
		WuestensohnSingleBoard s = (WuestensohnSingleBoard) open("WuestensohnSingleBoard",
				m(100, new int[4][16], names, spiel, new int[132], new int[4][16], new int[4][2]));
		assertTrue(s.iAmPlaying);
		s.mouseDown(left(), s.feldX + s.bWi * 4 + 5, s.feldY + s.bWi * 3 + 5);
		assertMove(1, new int[] { 4, 3 });
	}
}
