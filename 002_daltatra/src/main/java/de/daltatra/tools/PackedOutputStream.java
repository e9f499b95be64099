/*
 * Encodes bytes into 12-bit codes through the parent stream, using a table from byte strings to
 * codes with the 256 single-byte entries preset. write extends the current string. When the string
 * is missing from the table, or matches only the code added last, a new code is assigned, the
 * pending code is written and the new byte starts the next string. flush writes the pending code.
 * The constructor writes 99 first, which the reader drops.
 */
package de.daltatra.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class PackedOutputStream extends TwelveBitOutputStream
{
	static final int MAXCODE = 4095;
	Hashtable codes = new Hashtable();
	StringBuffer buf = new StringBuffer();
	int code;
	int newCode;
	boolean flushed;

	public PackedOutputStream(OutputStream out) throws IOException
	{
		super(out);
		byte b[] = new byte[1];
		for (int i = 0; i < 256; i++)
		{
			b[0] = (byte) i;
			String str = new String(b);
			PackedCode pc = new PackedCode(i, str.getBytes());
			codes.put(str, pc);
		}
		newCode = 256;

		this.write(99);
	}

	void writeCode() throws IOException
	{
		super.write(code);
		buf = new StringBuffer();
	}

	public void write(int b) throws IOException
	{

		buf.append((char) b);

		String str = new String(buf);

		PackedCode pc = (PackedCode) codes.get(str);

		// Example: after the constructor, buf holds "c" (99). Writing 'a' makes "ca", which is
		// missing, so "ca" becomes 256, 99 is written and buf restarts as "a". A match on
		// newCode-1 is treated as a miss, because the reader builds that entry only while decoding
		// the code that follows it and could not look it up yet.
		if (flushed || pc == null || pc.code == newCode - 1)
		{
			// Take the last successful matching code to write or take a symbol.
			if (newCode < MAXCODE)
			{
				codes.put(str, new PackedCode(newCode, str.getBytes()));
				newCode++;
			}

			// After a flush the pending code has already been written, so it is dropped instead of
			// written again.
			if (!flushed)
				this.writeCode();
			else
				buf = new StringBuffer();
			buf.append((char) b);
			code = b;
			flushed = false;
		} else
		{
			code = pc.code;
		}

	}

	public void flush() throws IOException
	{
		if (!flushed)
		{
			// Writes the pending code only once; a second flush with no writes in between does
			// nothing.
			super.write(code);
			flushed = true;
			super.flush();
		}
	}
}
