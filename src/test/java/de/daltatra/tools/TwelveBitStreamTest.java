/*
 * Checks the two streams: their main methods write and read back a test.dump file in the working
 * folder, and each pair of values is packed into three bytes, with padding after an odd count.
 */
package de.daltatra.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TwelveBitStreamTest {

	@Test
	void mainsWriteAndReadBackTestDump() throws Exception {
		File dump = new File("test.dump");
		PrintStream old = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		try {
			TwelveBitOutputStream.main(new String[0]);
			// Only the reader's output is captured.
			System.setOut(new PrintStream(shown, true, "ISO-8859-1"));
			TwelveBitInputStream.main(new String[0]);
		} finally {
			System.setOut(old);
			dump.delete();
		}
		StringBuilder expect = new StringBuilder("aa");
		for (int i = 0; i < 100; i++)
			expect.append(i).append("Karl\n");
		expect.append("ab");
		assertEquals(expect.toString(), shown.toString("ISO-8859-1"));
	}

	@Test
	void packsPairsInThreeBytesAndSkipsPadding() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		TwelveBitOutputStream out = new TwelveBitOutputStream(bytes);
		out.write('a');
		out.write('b');
		out.write(0x3ff);
		out.flush(); // odd count: padded
		// For 'a' (0x061) and 'b' (0x062): byte 0 is b & 0xff = 0x62, byte 1 is (a & 0xf) << 4 | b
		// >> 8 = 0x10, and byte 2 is a >> 4 = 0x06; the same layout for 0x3ff and the padding
		// 0xfff gives ff ff 3f.
		assertArrayEquals(new byte[] { 0x62, 0x10, 0x06, (byte) 0xff, (byte) 0xff, 0x3f }, bytes.toByteArray());
		TwelveBitInputStream in = new TwelveBitInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals('a', in.read());
		assertEquals('b', in.read());
		assertEquals(0x3ff, in.read());
		// The padding value is not returned, so the stream ends after three values.
		assertEquals(-1, in.read());
	}
}
