package de.daltatra.server.base;

import de.Data;
import de.IntVector;
import de.daltatra.server.games.SpielInformer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * STAND-IN, not the real game server. A plain server that lets the clients run: it accepts every
 * login (typ 20 -> [""]), relays chat (typ 1) to everybody and "/tell name text" to that user
 * (typ 2), answers a heartbeat (typ 15) with a ping (typ 23), prints every message it receives and
 * sends what the tester types on standard input. It has no rooms, no KI and no game logic of its
 * own; a SpielInformer game (e.g. de.daltatra.server.games.AufAchseInformer) can be hosted with
 * the connected users as its players.
 *
 * Console, one line each:
 *   [@user] typ element...   send typ with the elements to everybody, or to one user (name or #number)
 *   users                    list the connections
 *   game CLASS               start the SpielInformer CLASS with the logged-in users as players
 *   help
 * Elements: "text" (escapes \" \\ \n \t), 12 (Integer), 12L (Long), true/false, null,
 *   int[]{1,2}, byte[]{..}, long[]{..}, boolean[]{..}, String[]{"a",null}, Object[]{1,"a"},
 *   int[][]{{1,2},{3}} (any depth; inner braces take the component type), int[100] or String[8]
 *   (new array of that length), IntVector{1,2}, IntVector[]{{1},{2}}, Vector{1,"a",int[]{1}},
 *   Hashtable{"key"="value"}. Commas are optional. Printed messages use the same syntax.
 */
public class Server {

	/** Mode of the server; 2 lets a game start with one player (AufAchseInformer.getMinMaxPlayer). */
	public static int mode = 0;

	/** All connections. */
	static final Vector<ServerThread> users = new Vector<ServerThread>();
	/** The hosted game, if one was started. */
	static SpielInformer game = null;
	static boolean console = false;

	static void out(String s) {
		System.out.println(s);
	}

	/**
	 * Reads the console in a daemon thread, which ends at the end of the input.
	 */
	static synchronized void startConsole() {
		if (console)
			return;
		console = true;
		Thread t = new Thread("ServerConsole") {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
					String line;
					while ((line = r.readLine()) != null) {
						try {
							command(line.trim());
						} catch (Exception ex) {
							out("? " + ex.getMessage());
						}
					}
				} catch (Exception ex) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	static void command(String line) throws Exception {
		if (line.length() == 0)
			return;
		if (line.equals("help")) {
			out("[@user] typ element...  |  users  |  game CLASS      (elements: see Server.java)");
		} else if (line.equals("users")) {
			for (int i = 0; i < users.size(); i++) {
				ServerThread st = users.elementAt(i);
				out(st + (st.name == null ? " (not logged in)" : "") + (st.playing > -1 ? " seat " + st.playing : "")
						+ (st.kiebitz ? " watching" : ""));
			}
		} else if (line.startsWith("game ")) {
			Vector<ServerThread> pl = new Vector<ServerThread>();
			for (int i = 0; i < users.size(); i++)
				if (users.elementAt(i).name != null)
					pl.addElement(users.elementAt(i));
			startGame(line.substring(5).trim(), pl);
		} else {
			Parser p = new Parser(line);
			ServerThread to = null;
			if (line.startsWith("@")) {
				to = find(p.word(1));
				if (to == null)
					throw new Exception("no user " + line.substring(0, p.pos));
			}
			Data dat = new Data();
			Object typ = p.element(null);
			if (!(typ instanceof Integer))
				throw new Exception("typ (a number) expected");
			dat.typ = ((Integer) typ).intValue();
			while (p.more())
				dat.v.addElement(p.element(null));
			if (to != null)
				to.sendDataObject(dat);
			else
				for (int i = 0; i < users.size(); i++)
					users.elementAt(i).sendDataObject(dat);
		}
	}

	/** Starts the game class with these users: the first ones get the seats, the others watch. */
	public static SpielInformer startGame(String className, Vector<ServerThread> pl) throws Exception {
		SpielInformer g = (SpielInformer) Class.forName(className).getDeclaredConstructor().newInstance();
		int minMax = g.getMinMaxPlayer();
		int seats = Math.min(pl.size(), minMax & 0xffff);
		if (seats < (minMax >> 16))
			throw new Exception(className + " needs " + (minMax >> 16) + " players");
		g.construct(0);
		for (int i = 0; i < pl.size(); i++) {
			ServerThread st = pl.elementAt(i);
			st.playing = i < seats ? i : -1;
			st.kiebitz = i >= seats;
			if (i < seats) {
				g.spieler[i] = st;
				g.spielerName[i] = st.getPName();
			}
			g.player.addElement(st);
		}
		g.anzMitSpieler = seats;
		synchronized (g) {
			game = g;
			g.spielStart();
		}
		out("game " + className + " started with " + seats + " players");
		return g;
	}

	static ServerThread find(String who) {
		for (int i = 0; i < users.size(); i++) {
			ServerThread st = users.elementAt(i);
			if (who.equals(st.name) || who.equals("#" + st.id) || who.equals("" + st.id))
				return st;
		}
		return null;
	}

	/** One message of a client. */
	static void received(ServerThread st, Data dat) {
		if (dat.typ == 20) // before printing: a console line read after it may already address the name
			login(st, dat.v.size() > 0 && dat.v.elementAt(0) instanceof String ? ((String) dat.v.elementAt(0)).trim() : "");
		StringBuilder sb = new StringBuilder("<- " + st + " " + dat.typ);
		for (int i = 0; i < dat.v.size(); i++)
			sb.append(' ').append(format(dat.v.elementAt(i), false));
		out(sb.toString());
		switch (dat.typ) {
		case 0:
			st.close();
			return;
		case 1:
			chat(st, (String) dat.v.elementAt(0));
			return;
		case 15:
			st.sendDataObject(st.makeData(23));
			return;
		}
		SpielInformer g = game;
		if (g != null && dat.typ >= 100 && dat.typ < 10000 && g.player.contains(st)) {
			synchronized (g) {
				g.doAnswer(dat.typ, st, dat);
			}
		}
	}

	static void login(ServerThread st, String name) {
		if (name.length() == 0)
			name = "Gast" + st.id;
		ServerThread other = find(name);
		if (other != null && other != st)
			name = name + st.id;
		st.name = name;
		Data dat = st.makeData(20);
		dat.v.addElement("");
		st.sendDataObject(dat);
	}

	static void chat(ServerThread st, String text) {
		if (text == null)
			return;
		if (text.startsWith("/tell ")) {
			String rest = text.substring(6).trim();
			int sp = rest.indexOf(' ');
			String to = sp < 0 ? rest : rest.substring(0, sp);
			String msg = sp < 0 ? "" : rest.substring(sp + 1);
			ServerThread target = find(to);
			if (target == null) {
				Data dat = st.makeData(1);
				dat.v.addElement("-- " + to + " ist nicht online.");
				st.sendDataObject(dat);
				return;
			}
			tell(target, msg, st.getPName(), false);
			tell(st, msg, target.getPName(), true);
		} else if (!text.startsWith("/")) {
			for (int i = 0; i < users.size(); i++) {
				ServerThread to = users.elementAt(i);
				Data dat = to.makeData(1);
				dat.v.addElement(st.getPName() + ": " + text);
				to.sendDataObject(dat);
			}
		}
	}

	/** typ 2: text, partner, place, own message. */
	static void tell(ServerThread to, String text, String partner, boolean self) {
		Data dat = to.makeData(2);
		dat.v.addElement(text);
		dat.v.addElement(partner);
		dat.v.addElement("");
		dat.v.addElement(Boolean.valueOf(self));
		to.sendDataObject(dat);
	}

	/** A connection ended: it no longer watches the game. */
	static void left(ServerThread st) {
		SpielInformer g = game;
		if (g != null)
			g.player.removeElement(st);
	}

	static String format(Object o, boolean typeKnown) {
		if (o == null)
			return "null";
		if (o instanceof String)
			return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + "\"";
		if (o instanceof Long)
			return o + "L";
		if (o.getClass().isArray()) {
			StringBuilder sb = new StringBuilder(typeKnown ? "" : typeName(o.getClass()));
			sb.append('{');
			boolean known = o.getClass().getComponentType().isArray() || o.getClass().getComponentType().isPrimitive()
					|| o.getClass().getComponentType() == IntVector.class;
			for (int i = 0; i < Array.getLength(o); i++)
				sb.append(i > 0 ? "," : "").append(format(Array.get(o, i), known));
			return sb.append('}').toString();
		}
		if (o instanceof IntVector) {
			StringBuilder sb = new StringBuilder(typeKnown ? "{" : "IntVector{");
			IntVector iv = (IntVector) o;
			for (int i = 0; i < iv.size(); i++)
				sb.append(i > 0 ? "," : "").append(iv.elementAt(i));
			return sb.append('}').toString();
		}
		if (o instanceof Vector) {
			StringBuilder sb = new StringBuilder("Vector{");
			Vector<?> v = (Vector<?>) o;
			for (int i = 0; i < v.size(); i++)
				sb.append(i > 0 ? "," : "").append(format(v.elementAt(i), false));
			return sb.append('}').toString();
		}
		if (o instanceof Hashtable) {
			StringBuilder sb = new StringBuilder("Hashtable{");
			Hashtable<?, ?> h = (Hashtable<?, ?>) o;
			boolean first = true;
			for (Enumeration<?> e = h.keys(); e.hasMoreElements(); first = false) {
				Object k = e.nextElement();
				sb.append(first ? "" : ",").append(format(k, false)).append('=').append(format(h.get(k), false));
			}
			return sb.append('}').toString();
		}
		return String.valueOf(o);
	}

	static String typeName(Class<?> c) {
		String dims = "";
		while (c.isArray()) {
			dims += "[]";
			c = c.getComponentType();
		}
		return c.getSimpleName() + dims;
	}

	static final String[] TYPE_NAMES = { "byte", "int", "long", "boolean", "String", "Integer", "Long", "Boolean",
			"Object", "IntVector", "Vector", "Hashtable" };
	static final Class<?>[] TYPES = { byte.class, int.class, long.class, boolean.class, String.class, Integer.class,
			Long.class, Boolean.class, Object.class, IntVector.class, Vector.class, Hashtable.class };

	/** The console's element syntax (see the class comment). */
	static class Parser {
		final String s;
		int pos = 0;

		Parser(String s) {
			this.s = s;
		}

		void skip() {
			while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ','))
				pos++;
		}

		boolean more() {
			skip();
			return pos < s.length();
		}

		char peek() {
			skip();
			if (pos >= s.length())
				throw new IllegalArgumentException("line ends too early");
			return s.charAt(pos);
		}

		void expect(char c) {
			if (peek() != c)
				throw new IllegalArgumentException("'" + c + "' expected at " + pos);
			pos++;
		}

		String word(int from) {
			pos += from;
			int st = pos;
			while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && "{}[]=,\"".indexOf(s.charAt(pos)) < 0)
				pos++;
			return s.substring(st, pos);
		}

		/** One element; type is the component type the surrounding array gives, or null. */
		Object element(Class<?> type) {
			char c = peek();
			if (c == '{') {
				if (type == null || type == Object.class)
					throw new IllegalArgumentException("type needed before '{' at " + pos);
				return body(type);
			}
			if (c == '"')
				return string();
			String w = word(0);
			if (w.length() == 0)
				throw new IllegalArgumentException("unexpected '" + c + "' at " + pos);
			if (w.equals("null"))
				return null;
			if (w.equals("true") || w.equals("false"))
				return Boolean.valueOf(w);
			if (Character.isDigit(w.charAt(0)) || w.charAt(0) == '-') {
				if (w.endsWith("L") || w.endsWith("l"))
					return Long.valueOf(w.substring(0, w.length() - 1));
				Integer i = Integer.valueOf(w);
				if (type == byte.class || type == Byte.class)
					return Byte.valueOf(i.byteValue());
				if (type == long.class || type == Long.class)
					return Long.valueOf(i.longValue());
				return i;
			}
			int t = java.util.Arrays.asList(TYPE_NAMES).indexOf(w);
			if (t < 0)
				throw new IllegalArgumentException("unknown word " + w);
			Class<?> cl = TYPES[t];
			int size = -1, dims = 0;
			while (pos < s.length() && s.charAt(pos) == '[') {
				pos++;
				String n = word(0);
				expect(']');
				if (n.length() == 0)
					dims++;
				else if (size < 0 && dims == 0)
					size = Integer.parseInt(n);
				else
					throw new IllegalArgumentException("only the first [] takes a length, at " + pos);
			}
			for (int i = 0; i < dims; i++)
				cl = Array.newInstance(cl, 0).getClass();
			if (size >= 0) // T[n][]...: a new array of length n
				return Array.newInstance(cl, size);
			return body(cl);
		}

		/** {...} of an array, IntVector, Vector or Hashtable. */
		Object body(Class<?> type) {
			expect('{');
			Vector<Object> items = new Vector<Object>();
			Hashtable<Object, Object> h = new Hashtable<Object, Object>();
			while (peek() != '}') {
				Object e = element(type.isArray() ? type.getComponentType() : type == IntVector.class ? int.class : null);
				if (type == Hashtable.class) {
					expect('=');
					h.put(e, element(null));
				} else
					items.addElement(e);
			}
			pos++;
			if (type == Hashtable.class)
				return h;
			if (type == Vector.class)
				return items;
			if (type == IntVector.class) {
				IntVector iv = new IntVector();
				for (int i = 0; i < items.size(); i++)
					iv.addElement(((Number) items.elementAt(i)).intValue());
				return iv;
			}
			if (!type.isArray())
				throw new IllegalArgumentException("no {...} for " + type.getSimpleName());
			Object a = Array.newInstance(type.getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++)
				Array.set(a, i, items.elementAt(i));
			return a;
		}

		String string() {
			StringBuilder sb = new StringBuilder();
			pos++;
			while (true) {
				if (pos >= s.length())
					throw new IllegalArgumentException("string not closed");
				char c = s.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c == '\\' && pos < s.length()) {
					c = s.charAt(pos++);
					c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
				}
				sb.append(c);
			}
		}
	}
}
