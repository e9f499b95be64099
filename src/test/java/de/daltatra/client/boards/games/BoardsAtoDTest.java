package de.daltatra.client.boards.games;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.ClientStarter;
import de.daltatra.client.SelfClient;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.server.base.ServerKi;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Boards that keep their own message typs (2700 board / 2701 status / 2702 players, moves as 2700),
 * opened and fed by the stand-in the way a server does.
 */
class BoardsAtoDTest {
	static Client client;
	static Method command;
	static final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();

	static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(cond.getAsBoolean());
	}

	static void server(String line) throws Exception {
		command.invoke(null, line);
	}

	@BeforeAll
	static void start() throws Exception {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) {
				synchronized (serverOut) {
					serverOut.write(b);
				}
				out.write(b);
			}
		}, true));
		Thread server = new Thread(() -> ServerKi.main(new String[] {"0"}));
		server.setDaemon(true);
		server.start();
		waitFor(() -> ServerKi.listeningOnPort > 0);
		command = Class.forName("de.daltatra.server.base.Server").getDeclaredMethod("command", String.class);
		command.setAccessible(true);
		new ClientStarter().startClient("de.daltatra.client.SelfClient", new String[] {"Daltatra.prop",
				"Port=" + ServerKi.listeningOnPort, "Name=tester", "Password=x"}, null, Boolean.FALSE);
		client = (Client) SelfClient.frame.getContentPane().getComponent(0);
		waitFor(() -> serverOut.toString().contains(" 20 \"tester\""));
	}

	/** the tile board turns its tile pictures at load; without art it still opens, draws and places a tile */
	@Test
	void tileBoardWithoutArtPlacesTile() throws Exception {
		server("94 \"CCBoard1\" \"\"");
		waitFor(() -> client.top instanceof CCBoard1 && client.top == Client.appLoader.currentPanel);
		BaseBoard b = (BaseBoard) client.top;
		server("2702 \"CCBoard1\" \"tester\" 5 int[]{7,1,1,1} \"Bob\" 3 int[]{7,1,1,1} \"\" 0 int[4] \"\" 0 int[4] \"\" 0 int[4]");
		server("2701 \"CCBoard1\" int[]{2,0,0,50,5,1,0} int[]{0}");
		server("2700 \"CCBoard1\" int[][]{{3,3,16645},{}}");
		waitFor(() -> ((CCBoard1) b).feld != null && ((CCBoard1) b).currentKarte == 5);
		BufferedImage img = new BufferedImage(1300, 900, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> b.paint(img.getGraphics()));
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
			SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), 0,
					client.convertBack(200), client.convertBack(200), 1, false, MouseEvent.BUTTON1)));
		waitFor(() -> serverOut.toString().contains("tester 2700 33153"));
	}
}
