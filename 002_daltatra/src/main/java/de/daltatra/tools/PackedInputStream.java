/*
 * Turns a stream of 12-bit codes back into bytes. Codes 0–255 each stand for one byte. From the
 * second code on, each code read adds a table entry made of the previous code's bytes plus the
 * first byte of the current code's bytes, until MAXCODE entries exist. read serves bytes from buf
 * and fetches the next code when buf is used up.
 */
package de.daltatra.tools;

import java.io.IOException;
import java.io.InputStream;

public class PackedInputStream extends TwelveBitInputStream
{
	static final int MAXCODE = 4094;
	byte[][] lookup = new byte[MAXCODE][];
	int newCode;
	byte[] buf;
	int pos;

	public PackedInputStream(InputStream in) throws IOException
	{
		super(in);
		for (int i = 0; i < 256; i++)
		{
			lookup[i] = new byte[1];
			lookup[i][0] = (byte) i;
		}
		newCode = 256;
		buf = new byte[0];
		// Reads and drops the first byte, which PackedOutputStream's constructor always writes as
		// 99.
		read();
	}

	void fillBuffer() throws IOException
	{
		int code = super.read();

		if (code == -1)
		{
			buf = null;
			return;
		}

		// No entry is built for the first code, because buf is still empty, and the table stops
		// growing at 4094.
		if (buf != null && buf.length != 0 && newCode < MAXCODE)
		{
			byte[] b = new byte[buf.length + 1];
			System.arraycopy(buf, 0, b, 0, buf.length);
			b[buf.length] = lookup[code][0];
			lookup[newCode] = b;
			newCode++;
		}

		buf = lookup[code];
		pos = 0;
	}

	public int read() throws IOException
	{

		if (buf == null || pos >= buf.length)
		{
			this.fillBuffer();
			if (buf == null)
				return -1;
		}
		pos++;
		int rc = buf[pos - 1];

		// Maps the signed byte to 0–255, for example -1 to 255, so that -1 is left to mean end of
		// stream.
		return rc < 0 ? rc + 256 : rc;
	}
}
