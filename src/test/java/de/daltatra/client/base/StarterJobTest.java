/*
 * Starts the real launchers through their main methods, each on a daemon thread, against a
 * ServerKi on port 5000 and a StarterWeb on 5001, then finds their windows among the open frames
 * and clicks them on the event thread. The run folder is captured before the servers start and
 * restored after all tests. Each launch clears Client.frame first, so the test can wait for the
 * SelfClient that the launcher creates.
 */
package de.daltatra.client.base;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.daltatra.server.base.ServerKi;
import de.daltatra.server.web.StarterWeb;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The launchers started by their main, as a user starts them, against the stand-in
 * server on the port they probe (5000) and the stand-in web side channel (5001).
 */
class StarterJobTest {
	static RunFolder run;

	@BeforeAll
	static void server() throws Exception {
		run = new RunFolder();
		Thread t = new Thread(() -> ServerKi.main(new String[] { "5000" }));
		t.setDaemon(true);
		t.start();
		// StandIn.start only launches its own server while listeningOnPort is -1, so waiting here
		// makes it reuse this one: it just tees System.out and sets Client.port to it.
		await(() -> ServerKi.listeningOnPort != -1);
		StandIn.start();
		StarterWeb.main(new String[] { "5001" });
	}

	@AfterAll
	static void back() throws Exception {
		run.restore();
	}

	static void launch(Runnable main) {
		Client.frame = null; // one client per program, as in its own JVM
		Thread t = new Thread(main);
		t.setDaemon(true);
		t.start();
	}

	static <T> T window(Class<T> c) throws Exception {
		// await polls every 100 ms for up to 30 s and fails on timeout; the second find then
		// returns the window it saw.
		await(() -> find(c) != null);
		return find(c);
	}

	static <T> T find(Class<T> c) {
		for (Frame f : Frame.getFrames())
			if (c.isInstance(f) && f.isShowing())
				return c.cast(f);
		return null;
	}

	static void click(Component c, int x, int y) throws Exception {
		// invokeAndWait runs both events on the event thread and returns only after they are
		// handled, so the assertions that follow see their effect.
		EventQueue.invokeAndWait(() -> {
			long now = System.currentTimeMillis();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void starterRefusesEmptyNameThenStartsTheClientLoggedIn() throws Exception {
		launch(() -> Starter.main(new String[0]));
		Starter s = window(Starter.class);
		await(() -> s.textRect.rect != null); // painted
		// Starter paints at frame coordinates, so the insets shift the button's place past the
		// title bar and border.
		int x = 500 + s.getInsets().left, y = 345 + s.getInsets().top; // the Start button
		s.name.setText("");
		click(s, x, y);
		assertEquals("Bitte einen Namen eingeben.", s.response);
		assertFalse(s.weiterGehts);
		s.name.setText("Anna");
		s.pwd.setText("geheim");
		click(s, x, y);
		// The password travels hashed by Starter.md5It, not as typed.
		received("20 \"Anna\" \"" + Starter.md5It("geheim") + "\"");
		await(() -> Client.frame instanceof SelfClient && ((SelfClient) Client.frame).isShowing());
		// Once the client shows, the launcher window has been disposed.
		assertFalse(s.isDisplayable());
	}

	@Test
	void starterOldOpensTheClientsLoginWindow() throws Exception {
		launch(() -> StarterOld.main(new String[0]));
		StarterOld s = window(StarterOld.class);
		click(s.canvas, 100, 50);
		await(() -> Client.frame instanceof SelfClient && ((SelfClient) Client.frame).c.login != null
				&& ((SelfClient) Client.frame).c.login.isShowing());
		assertFalse(s.isDisplayable());
	}
}
