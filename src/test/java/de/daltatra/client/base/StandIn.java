package de.daltatra.client.base;

import static org.junit.jupiter.api.Assertions.fail;

import de.Settings;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.COWStarterTool;
import de.daltatra.server.base.Server;
import de.daltatra.server.base.ServerKi;

import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Test helper: the stand-in game server in this JVM, its console, what it printed, and program A
 * clients started against it the way Starter starts them. As an extension of a test class
 * (@ExtendWith(StandIn.class)) it starts the server and puts the run folder back afterwards.
 */
public class StandIn implements BeforeAllCallback, AfterAllCallback {
	public static final Vector<String> lines = new Vector<String>();
	RunFolder run;

	public void beforeAll(ExtensionContext context) throws Exception {
		run = new RunFolder();
		start();
	}

	public void afterAll(ExtensionContext context) throws Exception {
		run.restore();
	}

	/** Starts ServerKi once (any free port) and points Client.port at it. */
	public static synchronized void start() throws Exception {
		PrintStream out = System.out;
		System.setOut(new PrintStream(out, true) {
			public void println(String s) {
				lines.add(s);
				super.println(s);
			}
		});
		if (ServerKi.listeningOnPort == -1) {
			Thread t = new Thread(() -> ServerKi.main(new String[] { "0" }));
			t.setDaemon(true);
			t.start();
			await(() -> ServerKi.listeningOnPort != -1);
		}
		Client.port = ServerKi.listeningOnPort;
	}

	/** One line typed on the stand-in's console, e.g. @Anna 94 "StadtBoard" "". */
	public static void say(String line) throws Exception {
		Method m = Server.class.getDeclaredMethod("command", String.class);
		m.setAccessible(true);
		m.invoke(null, line);
	}

	/** Waits for a message the stand-in printed as received: "who typ elements", e.g. ("Anna 105"). */
	public static String received(String... parts) throws Exception {
		for (int n = 0; n < 300; n++) {
			for (String l : lines.toArray(new String[0]))
				if (l.startsWith("<- ") && containsAll(l, parts)) {
					lines.remove(l);
					return l;
				}
			Thread.sleep(100);
		}
		fail("the stand-in did not receive " + String.join(" ", parts));
		return null;
	}

	static boolean containsAll(String l, String[] parts) {
		for (String p : parts)
			if (!l.contains(p))
				return false;
		return true;
	}

	public static void await(BooleanSupplier c) throws Exception {
		for (int n = 0; n < 300; n++) {
			if (c.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/** A client logged in as name through its Login window and the message of the day. */
	public static Client client(String name) throws Exception {
		Settings.kiMode = false;
		Settings.browserMode = false;
		Settings.pipedConnection = false;
		Client.fullScreenMode = false;
		Client.frame = null; // one client per window, as in its own program
		SelfClient sc = new SelfClient(new String[0]);
		Client c = sc.c;
		await(() -> c.login != null && c.login.isShowing());
		c.login.log.setText(name);
		c.login.action(new Event(c.login.log, Event.ACTION_EVENT, null), null);
		received("20 \"" + name + "\"");
		say("@" + name + " 88 String[]{\"100\",\"100\",\"340\",\"200\"} String[]{\"Message of the Day\",\"Willkommen\"}");
		await(() -> c.toF != null && c.toF.bt instanceof COWStarterTool);
		((COWStarterTool) c.toF.bt).buttonPressed(((BaseTool[]) field(c.toF.bt, "buts"))[0]);
		await(() -> sc.isShowing());
		return c;
	}

	/** The stand-in opens a room (typ 94) for name alone in it, as RoomJobTest does. */
	public static void room(Client c, String name, String room) throws Exception {
		StringBuilder users = new StringBuilder("int[]{" + (10 | 10 << 8));
		for (int i = 1; i < 100; i++)
			users.append(",-1");
		users.append("} String[]{\"" + name + "\"");
		for (int i = 1; i < 100; i++)
			users.append(",null");
		users.append('}');
		say("@" + name + " 94 \"" + room + "\" \"\"");
		await(() -> c.top != null && c.top.getClass().getSimpleName().equals(room));
		received(name + " 89");
		say("@" + name + " 100 \"" + room + "\" 1 0 17 0 0 " + users + " int[6] 100 int[]{30,0}");
		say("@" + name + " 89 \"\"");
	}

	/** A mouse click at x,y of the client's drawing area, as the user makes it on its window. */
	public static void click(Client c, int x, int y, int button) {
		Component f = (Component) c.display;
		Insets in = f instanceof Frame ? ((Frame) f).getInsets() : new Insets(0, 0, 0, 0);
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			f.dispatchEvent(new MouseEvent(f, id, System.currentTimeMillis(), 0, x + in.left, y + in.top, 1, false,
					button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}

	/** A left click in the middle of a tool (a button), at its place on the screen. */
	public static void click(Client c, BaseTool t) {
		java.awt.Rectangle p = t.getScreenPos();
		click(c, p.x + t.width / 2, p.y + t.height / 2, 1);
	}

	/** Keys typed on the client's window, as the user types them ('\n' is Enter). */
	public static void type(Client c, String keys) {
		Component f = (Component) c.display;
		for (char k : keys.toCharArray())
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, k));
	}

	public static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}
}
