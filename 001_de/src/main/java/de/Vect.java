/*
 * Holds a message's elements as a Vector and converts them to and from a length-prefixed byte
 * frame in b. makeData writes the type and then each element with a tag byte through the recursive
 * write, and patches the three length bytes last. toVector reverses this with read until the
 * frame's bytes run out. Arrays, Vectors, Hashtables and IntVectors nest through the same pair of
 * methods, so write and read must keep each tag's layout in step. decompress inflates a deflated
 * frame body into a new byte array for the caller.
 */
package de;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Der Inhalt einer Nachricht: die Elemente (ein Vector) und ihr Rahmen in Bytes.
 * Rahmen: 3 Bytes Gesamtlaenge (big endian, mit Kopf; 0xFFFFFF = Verbindungsende),
 * dann der Typ (int) und die Elemente, jedes mit einem Kennbyte davor.
 */
public class Vect extends Vector<Object> {

	private static final long serialVersionUID = 1L;

	/** Der Rahmen: b[0..bc) */
	public byte[] b = new byte[256];
	public int bc = 0;

	/**
	 * Tag bytes written before each element; read switches on the same values, so any change here
	 * must be made on both sides.
	 */
	static final int NULL = 0x00, INTEGER = 0x01, STRING = 0x02, BOOLEAN = 0x03, LONG = 0x04;
	static final int SHORT = 0x05, CHAR = 0x06, FLOAT = 0x07, DOUBLE = 0x08;
	static final int BYTES = 0x10, INTS = 0x11, LONGS = 0x12, BOOLEANS = 0x13, ARRAY = 0x20;
	static final int VECTOR = 0x30, HASHTABLE = 0x31, INTVECTOR = 0x32;

	/** Schreibt typ und Elemente als Rahmen nach b, bc ist danach seine Laenge. */
	public void makeData(int typ) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream(256);
			DataOutputStream out = new DataOutputStream(bo);
			// Three placeholder bytes reserve room for the length, which is only known once
			// everything is written.
			out.write(new byte[3]);
			out.writeInt(typ);
			for (int i = 0; i < size(); i++)
				write(out, elementAt(i));
			out.flush();
			// makeData swaps in a new array of exact length, so b.length equals bc afterwards.
			b = bo.toByteArray();
			bc = b.length;
			// The value 0xFFFFFF is reserved to mark the end of the connection, so frames of that
			// size or larger are refused.
			if (bc >= 0xFFFFFF)
				throw new IllegalArgumentException("message too long: " + bc);
			// Big-endian length including the header itself: a 300-byte frame stores 0x00, 0x01,
			// 0x2C.
			b[0] = (byte) (bc >> 16);
			b[1] = (byte) (bc >> 8);
			b[2] = (byte) bc;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Liest die Elemente aus b[3..bc) und gibt den Typ zurueck. */
	public int toVector() {
		// Clears the old elements first, so a reused Vect holds only this frame's elements.
		removeAllElements();
		try {
			// The stream covers only the bc-3 bytes after the length, so available() reaching 0
			// marks the frame's end; reading past it raises EOFException, which is rethrown as
			// IllegalArgumentException.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, 3, bc - 3));
			int typ = in.readInt();
			while (in.available() > 0)
				addElement(read(in));
			return typ;
		} catch (IOException e) {
			throw new IllegalArgumentException("bad message frame", e);
		}
	}

	/** Vergroessert den Puffer b, die ersten Bytes bleiben. */
	public synchronized void ensureCapacity(int n) {
		if (b.length < n)
			b = Arrays.copyOf(b, n);
	}

	/** Entpackt die Nutzdaten (deflate): Kopf, entpackte Daten, 3 freie Bytes. */
	public byte[] decompress() {
		Inflater inf = new Inflater();
		// Only the body after the three length bytes is inflated; the header is copied unchanged,
		// so it still holds the compressed frame's length.
		inf.setInput(b, 3, bc - 3);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write(b, 0, 3);
		byte[] buf = new byte[4096];
		try {
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				// Stops when nothing more comes out and the inflater needs more input or a preset
				// dictionary, so truncated input ends the loop instead of spinning.
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
					break;
				bo.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IllegalArgumentException("bad compressed frame", e);
		} finally {
			// end() frees the inflater's native state even when inflation fails.
			inf.end();
		}
		bo.write(new byte[3], 0, 3);
		return bo.toByteArray();
	}

	public void putElement(String s) {
		addElement(s);
	}

	public void putInt(int i) {
		addElement(Integer.valueOf(i));
	}

	public void putLong(long l) {
		addElement(Long.valueOf(l));
	}

	public void putBoolean(boolean z) {
		addElement(Boolean.valueOf(z));
	}

	/**
	 * Each character's index picks the class at the same index in BASE_CLASSES. The last pair,
	 * Object, is the fallback for component types that are not listed.
	 */
	private static final String BASES = "BIJZSCFDTizjVHNL";
	private static final Class<?>[] BASE_CLASSES = { byte.class, int.class, long.class, boolean.class,
			short.class, char.class, float.class, double.class, String.class, Integer.class, Boolean.class,
			Long.class, Vector.class, Hashtable.class, IntVector.class, Object.class };

	/**
	 * The type checks run in this order. Byte, int, long and boolean arrays have their own tags,
	 * while every other array, including int[][], goes through ARRAY. A nested Vect is a Vector,
	 * so it is written with the VECTOR tag and read back as a plain Vector.
	 */
	static void write(DataOutputStream out, Object o) throws IOException {
		if (o == null) {
			out.writeByte(NULL);
		} else if (o instanceof Integer) {
			out.writeByte(INTEGER);
			out.writeInt((Integer) o);
		} else if (o instanceof String) {
			byte[] s = ((String) o).getBytes(StandardCharsets.UTF_8);
			out.writeByte(STRING);
			out.writeInt(s.length);
			out.write(s);
		} else if (o instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean) o);
		} else if (o instanceof Long) {
			out.writeByte(LONG);
			out.writeLong((Long) o);
		} else if (o instanceof Short) {
			out.writeByte(SHORT);
			out.writeShort((Short) o);
		} else if (o instanceof Character) {
			out.writeByte(CHAR);
			out.writeChar((Character) o);
		} else if (o instanceof Float) {
			out.writeByte(FLOAT);
			out.writeFloat((Float) o);
		} else if (o instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble((Double) o);
		} else if (o instanceof byte[]) {
			byte[] a = (byte[]) o;
			out.writeByte(BYTES);
			out.writeInt(a.length);
			out.write(a);
		} else if (o instanceof int[]) {
			int[] a = (int[]) o;
			out.writeByte(INTS);
			out.writeInt(a.length);
			for (int v : a)
				out.writeInt(v);
		} else if (o instanceof long[]) {
			long[] a = (long[]) o;
			out.writeByte(LONGS);
			out.writeInt(a.length);
			for (long v : a)
				out.writeLong(v);
		} else if (o instanceof boolean[]) {
			boolean[] a = (boolean[]) o;
			out.writeByte(BOOLEANS);
			out.writeInt(a.length);
			for (boolean v : a)
				out.writeBoolean(v);
		} else if (o.getClass().isArray()) {
			Class<?> c = o.getClass();
			int dims = 0;
			while (c.isArray()) {
				c = c.getComponentType();
				dims++;
			}
			int base = Arrays.asList(BASE_CLASSES).indexOf(c);
			if (base < 0)
				base = BASES.length() - 1;
			out.writeByte(ARRAY);
			out.writeByte(dims);
			out.writeByte(BASES.charAt(base));
			int n = Array.getLength(o);
			out.writeInt(n);
			for (int i = 0; i < n; i++)
				write(out, Array.get(o, i));
		} else if (o instanceof Vector) {
			Vector<?> v = (Vector<?>) o;
			out.writeByte(VECTOR);
			out.writeInt(v.size());
			for (int i = 0; i < v.size(); i++)
				write(out, v.elementAt(i));
		} else if (o instanceof Hashtable) {
			Hashtable<?, ?> h = (Hashtable<?, ?>) o;
			out.writeByte(HASHTABLE);
			out.writeInt(h.size());
			// Each key is followed by its value, in the table's enumeration order; read rebuilds
			// the table from the pairs whatever their order.
			for (Enumeration<?> e = h.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				write(out, k);
				write(out, h.get(k));
			}
		} else if (o instanceof IntVector) {
			IntVector iv = (IntVector) o;
			out.writeByte(INTVECTOR);
			out.writeInt(iv.size());
			for (int i = 0; i < iv.size(); i++)
				out.writeInt(iv.elementAt(i));
		} else {
			// makeData catches only IOException, so this exception passes through it to the
			// caller.
			throw new IllegalArgumentException("no message element: " + o.getClass().getName());
		}
	}

	/** Liest eine Laenge; jedes Element braucht mindestens ein Byte des Rahmens. */
	static int length(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0 || n > in.available())
			throw new IOException("bad length " + n);
		return n;
	}

	static Object read(DataInputStream in) throws IOException {
		int tag = in.readUnsignedByte();
		switch (tag) {
		case NULL:
			return null;
		case INTEGER:
			return in.readInt();
		case STRING: {
			byte[] s = new byte[length(in)];
			in.readFully(s);
			return new String(s, StandardCharsets.UTF_8);
		}
		case BOOLEAN:
			return in.readBoolean();
		case LONG:
			return in.readLong();
		case SHORT:
			return in.readShort();
		case CHAR:
			return in.readChar();
		case FLOAT:
			return in.readFloat();
		case DOUBLE:
			return in.readDouble();
		case BYTES: {
			byte[] a = new byte[length(in)];
			in.readFully(a);
			return a;
		}
		case INTS: {
			int[] a = new int[length(in)];
			for (int i = 0; i < a.length; i++)
				a[i] = in.readInt();
			return a;
		}
		case LONGS: {
			long[] a = new long[length(in)];
			for (int i = 0; i < a.length; i++)
				a[i] = in.readLong();
			return a;
		}
		case BOOLEANS: {
			boolean[] a = new boolean[length(in)];
			for (int i = 0; i < a.length; i++)
				a[i] = in.readBoolean();
			return a;
		}
		case ARRAY: {
			int dims = in.readUnsignedByte();
			// readUnsignedByte gives the character code as an int, which indexOf(int) matches
			// against the characters of BASES.
			int base = BASES.indexOf(in.readUnsignedByte());
			if (base < 0)
				throw new IOException("bad array base");
			Class<?> c = BASE_CLASSES[base];
			// Wraps the base class dims-1 times so that the array made below has dims dimensions:
			// dims 2 with base int builds int[].class and then an int[][] of length n.
			for (int i = 1; i < dims; i++)
				c = Array.newInstance(c, 0).getClass();
			int n = length(in);
			Object a = Array.newInstance(c, n);
			for (int i = 0; i < n; i++)
				Array.set(a, i, read(in));
			return a;
		}
		case VECTOR: {
			int n = length(in);
			Vector<Object> v = new Vector<Object>(n);
			for (int i = 0; i < n; i++)
				v.addElement(read(in));
			return v;
		}
		case HASHTABLE: {
			int n = in.readInt();
			Hashtable<Object, Object> h = new Hashtable<Object, Object>();
			for (int i = 0; i < n; i++) {
				Object k = read(in);
				Object v = read(in);
				h.put(k, v);
			}
			return h;
		}
		case INTVECTOR: {
			int n = length(in);
			IntVector iv = new IntVector(Math.max(n, 1));
			for (int i = 0; i < n; i++)
				iv.addElement(in.readInt());
			return iv;
		}
		default:
			throw new IOException("unknown element tag " + tag);
		}
	}
}
