package de.daltatra.client.games.boards;

import static de.daltatra.client.base.StandIn.click;
import static org.junit.jupiter.api.Assertions.*;

import de.Data;
import de.VectTest;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.SelfClient;
import de.daltatra.client.base.StandIn;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * The card game board as the program runs it: a SelfClient connected to a socket of this test,
 * typ 94 opens the board, typ 100/101/102 give the state, a click on a hand card and then on a
 * place the server offered sends typ 100 [10, {hand, x, y}]; typ 104 opens a tool, whose answer
 * comes back as typ 104. The clicks go through the client's window. Needs a display (xvfb-run).
 */
class CardGameBoardTest {

	static void send(OutputStream out, int typ, Object... el) throws IOException {
		Data dat = new Data();
		for (Object o : el)
			dat.v.addElement(o);
		dat.v.makeData(typ);
		out.write(dat.v.b, 0, dat.v.bc);
		out.flush();
	}

	static Data receiveTyp(InputStream in, int typ) throws Exception {
		while (true) {
			Data d = VectTest.receive(in);
			if (d.typ == typ)
				return d;
		}
	}

	@Test
	void stateIsDrawnAndAClickSendsTheMove() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ss.setSoTimeout(20000);
			Client.port = ss.getLocalPort();
			new Thread(() -> new SelfClient(new String[] { "test", "" })).start();
			Socket s = ss.accept();
			s.setSoTimeout(20000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			send(out, 20, "");
			send(out, 94, "CardGameBoard", "");
			// own card 7 at (0,-1) with 2 resources, the other player's card 8; hand {40, 41}
			int[][][] field = { { { 7, 0, -1, 3, 2, 0, 0, 0, 1, 0, 0 } }, { { 8, 1, 0, 4, 0, 0, 0, 0, 2, 0, 0 } } };
			int[][][] pd = new int[2][11][0];
			pd[0][0] = new int[] { 1 };
			pd[0][5] = new int[] { 40, 41 };
			send(out, 100, "CardGameBoard", new int[0][0], Integer.valueOf(86), new int[10]);
			send(out, 101, "CardGameBoard", "Anna", "Bert", Integer.valueOf(10), Integer.valueOf(0),
					Integer.valueOf(0), field, new int[][] { { 2, 1, 0, 0, 0, 0, 0, 0 }, new int[8] }, new int[] { 3, 0 },
					pd, new int[2][20][3], new int[2][10], Boolean.FALSE, new int[] { -100 },
					new int[][] { { 2, 4, 4, 4, 4, 4 }, new int[6] });
			// hand card 1 may go to (1,-1): wo = 1 + 4 + pd[0][0].length = 6
			int[][][] places = new int[2][8][0];
			places[0][6] = new int[] { 101 | (99 << 10) };
			send(out, 102, "CardGameBoard", (Object) places);

			CardGameBoard b = null;
			for (int i = 0; i < 200 && (b == null || b.placesFor(1).length == 0 || Client.master.top != b); i++) {
				Thread.sleep(100);
				if (Client.appLoader != null)
					b = (CardGameBoard) Client.appLoader.getClientPanel("CardGameBoard");
			}
			assertSame(b, Client.master.top, "typ 94 opened the board");
			assertEquals(10, b.getPhase());
			assertTrue(b.isiAmPlaying());
			assertEquals(0, b.getFeldAt(0, -1));
			assertEquals(-1, b.getFeldAt(1, -1));
			assertEquals(0, b.getFeldAt(1, 1, 0));
			assertTrue(b.hasCard(1, 8));
			b.paint(null);

			int hy = b.myHeight() - 120;
			int hx = 330 + (CardGameBoard.felddim[3][0] + 6);
			click(Client.master, hx + 5, hy + 5, 1);
			assertEquals(1, b.selectedHand);
			int[] pxy = b.place(0, 1, -1);
			click(Client.master, pxy[0] + 5, pxy[1] + 5, 1);

			Data move = receiveTyp(in, 100);
			assertEquals(Integer.valueOf(CardGameBoard.ACT_SPIELEN), move.v.elementAt(0));
			assertArrayEquals(new int[] { 1, 1, -1 }, (int[]) move.v.elementAt(1));

			// a second click on a hand card opens its dialog; an error message set then is drawn in the
			// column under the picture, above the buttons
			click(Client.master, hx + 5, hy + 5, 1);
			click(Client.master, hx + 5, hy + 5, 1);
			assertTrue(b.cardTool.getActive());
			b.cardTool.setErrorText("Diese Karte kann jetzt nicht ausgespielt werden, es fehlen noch Rohstoffe.");
			BufferedImage dialog = new BufferedImage(b.cardTool.width, b.cardTool.height, BufferedImage.TYPE_INT_ARGB);
			b.cardTool.paint(dialog.getGraphics());
			int ink = 0;
			for (int y = 226; y < b.cardTool.commit.y; y++)
				for (int x = 10; x < 185; x++)
					if (dialog.getRGB(x, y) >>> 24 != 0)
						ink++;
			assertTrue(ink > 0, "the error message is drawn");
			click(Client.master, b.cardTool.reset);

			// the server names a tool: pick the other player's card 8 at (1,0) and confirm
			send(out, 104, "CardGameBoard", "CardGameBuildingChooseTool", Integer.valueOf(1), new int[][] { { 1, 1, 0 } });
			CardGameBoard board = b;
			StandIn.await(() -> board.buildingChoose.getActive());
			int[] cxy = b.place(1, 1, 0);
			click(Client.master, cxy[0] + 5, cxy[1] + 5, 1);
			click(Client.master, b.buildingChoose.commit);
			Data answer = receiveTyp(in, 104);
			assertEquals("CardGameBuildingChooseTool", answer.v.elementAt(0));
			assertEquals("OK", answer.v.elementAt(1));
			assertArrayEquals(new int[] { 8 | 101 << 10 | 100 << 20 | 1 << 30 }, (int[]) answer.v.elementAt(2));

			// the trade: one wood offered at rate 2 and one clay wanted; ok rounds the offer up to the rate
			click(Client.master, b.handelKnopf);
			click(Client.master, b.tradeTool.rs[1][0]);
			click(Client.master, b.tradeTool.rs[0][1]);
			click(Client.master, b.tradeTool.ok);
			Data trade = receiveTyp(in, 100);
			assertEquals(Integer.valueOf(CardGameBoard.ACT_HANDEL), trade.v.elementAt(0));
			assertArrayEquals(new int[] { 0, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0 },
					(int[]) trade.v.elementAt(1));

			// the statistics before the server sent any (typ 200): the dialog draws its sample figures
			click(Client.master, b.statistikKnopf);
			assertTrue(b.stats.getActive());
			b.stats.paint(new BufferedImage(b.stats.width, b.stats.height, BufferedImage.TYPE_INT_ARGB).getGraphics());
			s.close();
		}
	}
}
