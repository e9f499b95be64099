/*
 * These are round-trip tests for the message format: a Data message is serialised with makeData
 * into its byte buffer, written to an in-memory stream and read back through the client's own
 * receiver. receive starts that receiver once per stream and then takes frames from the queue it
 * fills, so several calls on one stream return consecutive frames.
 */
package de;

import static org.junit.jupiter.api.Assertions.*;

import de.daltatra.client.base.Client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class VectTest {

	/**
	 * One receiver queue per stream, so a later receive on the same stream continues with the next
	 * frame instead of starting a second reader.
	 */
	static final Map<InputStream, Vector<Data>> frames = new HashMap<InputStream, Vector<Data>>();

	/**
	 * Reads one frame through program A's receiver (Client.ClientReceiver), which reads in on a thread of its
	 * own from the first call on; null once 0xFFFFFF ended the connection.
	 */
	@SuppressWarnings("unchecked")
	public static Data receive(InputStream in) throws Exception {
		Vector<Data> got = frames.get(in);
		if (got == null) {
			Client c = new Client();
			c.inStream = in;
			c.connected = true;
			// The receiver's constructor is reached by reflection and, as for an inner class,
			// takes the enclosing Client as its argument.
			Constructor<?> r = Class.forName(Client.class.getName() + "$ClientReceiver")
					.getDeclaredConstructor(Client.class);
			r.setAccessible(true);
			new Thread((Runnable) r.newInstance(c)).start();
			// The test reads the received frames from the Client's field stapel, which the
			// receiver thread fills.
			Field f = Client.class.getDeclaredField("stapel");
			f.setAccessible(true);
			frames.put(in, got = (Vector<Data>) f.get(c));
		}
		// Waits up to 200 * 100 ms = 20 s for a frame; if none arrives, remove(0) on the empty
		// Vector throws ArrayIndexOutOfBoundsException and fails the test.
		for (int i = 0; i < 200 && got.isEmpty(); i++)
			Thread.sleep(100);
		Data dat = got.remove(0);
		return dat.v.bc == 0 ? null : dat; // the receiver's last entry holds no frame
	}

	@Test
	void everyElementTypeComesBackWithItsClass() throws Exception {
		IntVector iv = new IntVector();
		iv.addElement(7);
		iv.addElement(-3);
		Vector<Object> nested = new Vector<Object>();
		nested.addElement(new Object[] { "a", 1, new String[] { "x" } });
		nested.addElement(new int[] { 1, 2 });
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("k", "v\u00b0\u00a7\u20ac");
		Object[] elements = { "Gr\u00fc\u00dfe", 5, Boolean.TRUE, 9L, new byte[] { 1, -2 }, new int[] { 3 },
				new long[] { 4L }, new boolean[] { true, false }, new String[] { "s", null },
				new String[][] { { "a" } }, new int[][] { { 1, 2 }, {} }, new int[][][] { { { 5 } } },
				new byte[][] { { 9 } }, new byte[][][] { { { 8 } } }, new boolean[][] { { true } },
				new long[][] { { 6L } }, iv, new IntVector[] { iv }, nested, h, new short[] { -2 },
				new char[][] { { 'x' } }, new float[] { 1.5f }, new double[] { -0.25 }, null };
		Data out = new Data();
		for (Object o : elements)
			out.v.addElement(o);
		out.v.makeData(20211);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		wire.write(out.v.b, 0, out.v.bc);
		// Three 0xFF bytes after the frame end the connection, which the last receive of this test
		// checks.
		wire.write(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
		InputStream in = new ByteArrayInputStream(wire.toByteArray());

		Data dat = receive(in);
		assertEquals(20211, dat.typ);
		assertEquals(elements.length, dat.v.size());
		for (int i = 0; i < elements.length; i++) {
			Object sent = elements[i], got = dat.v.elementAt(i);
			if (sent == null) {
				assertNull(got);
				continue;
			}
			assertSame(sent.getClass(), got.getClass(), "element " + i);
			// IntVector and Vector elements get only the class check here; Vector.equals would
			// compare their nested arrays by identity, so their contents are checked below.
			if (sent instanceof IntVector[] || sent instanceof IntVector || sent instanceof Vector)
				continue;
			// deepEquals also covers nested arrays and null entries, such as the null inside the
			// String[].
			if (sent.getClass().isArray())
				assertTrue(java.util.Objects.deepEquals(sent, got), "element " + i);
			else
				assertEquals(sent, got);
		}
		// Index 17 is the IntVector[] and index 18 the nested Vector in the elements list.
		assertEquals("[7, -3]", ((IntVector[]) dat.v.elementAt(17))[0].toString());
		Object[] node = (Object[]) ((Vector<?>) dat.v.elementAt(18)).elementAt(0);
		assertSame(String[].class, node[2].getClass());
		assertNull(receive(in), "0xFFFFFF ends the connection");
	}

	@Test
	void aReusedMessageIsRebuiltFromScratch() throws Exception {
		Data d = new Data();
		d.v.addElement("long text that makes the first frame bigger");
		d.v.makeData(1);
		d.v.removeAllElements();
		d.v.makeData(23);
		// An empty frame of type 23 is 7 bytes, so bc must not keep the length of the longer first
		// frame.
		assertEquals(7, d.v.bc);
		// This stream carries no end marker; only its single frame is read.
		Data back = receive(new ByteArrayInputStream(d.v.b, 0, d.v.bc));
		assertEquals(23, back.typ);
		assertEquals(0, back.v.size());
	}
}
