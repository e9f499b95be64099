/*
 * Builds a table of byte sequences, giving each new sequence the next integer code. The
 * constructor seeds codes 0–255 with every single byte. addByteArray registers every prefix of an
 * array, and the default dictionary adds word fragments, the object stream header, runs of zero
 * bytes and the serialized forms of a few common objects. packedCodes finds a code by content and
 * lookup finds content by code.
 */
package de.daltatra.tools;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Dictionary
{
	static String words[] = { "java/lang/String", "java.util.Hashtable", "java.util.Vector", "Ljava/lang/String;",
			"this", "Ljava/io/Serializable;", "en ", "er ", "der ", "die ", "das ", "wer ", "wie ", "was ", "und ",
			"es ", "sie ", "ier ", "gen", "den ", "in ", "ng", "ab", "an", "auf", "zu", "ver", "vor", "le", "sag",
			". ", ", " };

	static byte[] objectStreamHeader = new byte[] { (byte) 0xac, (byte) 0xed, (byte) 0x0, (byte) 0x5 };

	static Dictionary def;

	int currentCode = 0;
	public Hashtable packedCodes = new Hashtable();
	/**
	 * Holds codes 0–4094; registering a 4096th distinct sequence throws
	 * ArrayIndexOutOfBoundsException in addCode.
	 */
	public PackedCode[] lookup = new PackedCode[4095];

	public Dictionary()
	{
		for (int i = 0; i < 256; i++)
		{
			byte[] b = new byte[1];
			b[0] = (byte) i;
			this.addByteArray(b);
		}
	}

	void addCode(PackedCode pc)
	{
		// PackedCode compares by content, so a sequence that is already present keeps its first
		// code and currentCode does not advance.
		if (packedCodes.get(pc) == null)
		{
			pc.code = currentCode;
			packedCodes.put(pc, pc);
			lookup[currentCode] = pc;
			currentCode++;
		}
	}

	public void addByteArray(byte[] b)
	{
		for (int i = 0; i < b.length + 0; i++)
		{
			// Registers each prefix length from 1 to b.length. For "das " that is "d", "da", "das"
			// and "das "; "d" is already among the seeded single bytes, so only three new codes
			// are made.
			addCode(new PackedCode(currentCode, b, i + 1));
		}
	}

	public void addString(String str)
	{
		addByteArray(str.getBytes());
	}

	public void addIntegers(int pos)
	{
		for (int i = 0; i < 256; i++)
		{
			byte[] b = new byte[4];
			// Each array is four bytes with a single non-zero position, so pos must be 0–3.
			b[pos] = (byte) i;
			addByteArray(b);
		}
	}

	public void addWords()
	{
		for (int i = 0; i < words.length; i++)
		{
			addString(words[i]);
		}
		addByteArray(objectStreamHeader);
		// Eight zero bytes register the runs of 2 to 8 zeros; the single zero byte already exists.
		addByteArray(new byte[8]);
	}

	public void addObject(Object obj)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new ObjectOutputStream(out).writeObject(obj);
			// The serialized bytes begin with the same 4-byte header that addWords registers
			// separately.
			byte[] b1 = out.toByteArray();
			// skip the 4-byte stream header
			byte[] b2 = new byte[b1.length - 4];
			for (int i = 4; i < b1.length; i++)
			{
				b2[i - 4] = b1[i];
			}
			addByteArray(b2);
			System.out.println("codes used: " + currentCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void addDefaultObjects()
	{
		addObject(new Vector());
		addObject(new Object[0]);
		addObject(new String());
		addObject(new Integer(0));
	}

	/**
	 * Built and filled on the first call; later calls return the same instance.
	 */
	static Dictionary getDefaultDictionary()
	{
		if (def == null)
		{
			def = new Dictionary();
			def.addWords();
			def.addDefaultObjects();
		}
		return def;
	}
}
