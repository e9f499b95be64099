/*
 * Round-trips bytes through PackedOutputStream and PackedInputStream; roundTrip writes each part
 * with a flush after it, then reads back byte by byte until -1.
 */
package de.daltatra.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.jupiter.api.Test;

class PackedStreamTest {

	static byte[] roundTrip(byte[]... parts) throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		PackedOutputStream out = new PackedOutputStream(packed);
		for (byte[] p : parts) {
			out.write(p);
			out.flush();
		}
		out.close();
		PackedInputStream in = new PackedInputStream(new ByteArrayInputStream(packed.toByteArray()));
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1)
			back.write(c);
		return back.toByteArray();
	}

	@Test
	void repeatedTextPacksSmallerAndReadsBack() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 300; i++)
			sb.append(i % 7).append("Karl und der Hund\n");
		byte[] text = sb.toString().getBytes("ISO-8859-1");
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		PackedOutputStream out = new PackedOutputStream(packed);
		out.write(text);
		out.close();
		assertTrue(packed.size() < text.length / 3, "packed " + packed.size() + " of " + text.length);
		assertArrayEquals(text, roundTrip(text));
	}

	@Test
	void flushesBetweenPartsAndFullTableReadBack() throws IOException {
		// random bytes fill the 4096-code table; flushes in between restart a sequence
		byte[] noise = new byte[60000];
		// A fixed seed makes the noise, and so the filling of the table, the same on every run.
		new Random(7).nextBytes(noise);
		byte[] aa = "aaaaaaaaaaaaaaaa".getBytes();
		byte[] all = new byte[aa.length * 2 + noise.length + 1];
		System.arraycopy(aa, 0, all, 0, aa.length);
		System.arraycopy(noise, 0, all, aa.length, noise.length);
		// A lone 0xff must read back as 255; were it read as -1, the loop in roundTrip would stop
		// early and the arrays would differ.
		all[aa.length + noise.length] = (byte) 0xff;
		System.arraycopy(aa, 0, all, aa.length + noise.length + 1, aa.length);
		assertArrayEquals(all, roundTrip(aa, noise, new byte[] { (byte) 0xff }, aa));
	}
}
