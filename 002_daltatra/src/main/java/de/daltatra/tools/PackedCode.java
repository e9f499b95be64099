/*
 * Byte sequence with an integer code, used as a hash key by its content. equals compares the first
 * length bytes, and hashCode returns a cached value set by calcHashCode or updated by append. The
 * array b may be longer than length and may be shared with the caller, as Dictionary passes one
 * array for all its prefixes.
 */
package de.daltatra.tools;

public class PackedCode
{
	public int code;
	public byte[] b = new byte[10];
	public int length = 0;

	public PackedCode()
	{
	}

	public PackedCode(int code, byte[] b)
	{
		this.code = code;
		this.b = b;
		this.length = b.length;
		calcHashCode();
	}

	public PackedCode(int code, byte[] b, int len)
	{
		this.code = code;
		this.b = b;
		this.length = len;
		calcHashCode();
	}

	void realloc()
	{
		byte[] b = new byte[this.b.length * 2];
		System.arraycopy(this.b, 0, b, 0, this.b.length);
		this.b = b;
	}

	int hashValue = 0;

	public int hashCode()
	{
		return hashValue;
	}

	public void calcHashCode()
	{
		hashValue = 0;
		for (int i = 0; i < length; i++)
		{
			// Shifts left and XORs in each sign-extended byte. For bytes 1 and 2 this gives 1,
			// then (1<<1)^2 = 0; collisions are allowed because equals decides.
			hashValue = (hashValue << 1) ^ b[i];
		}
	}

	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;

		// Any non-null argument is cast, so passing a different type throws ClassCastException.
		PackedCode pc = (PackedCode) obj;

		if (pc.length != length)
			return false;

		for (int i = 0; i < length; i++)
		{
			if (b[i] != pc.b[i])
				return false;
		}
		return true;
	}

	public void append(byte value)
	{
		// Doubles the capacity when full, for example 10 to 20 with the default array.
		if (length == b.length)
		{
			realloc();
		}
		b[length] = value;
		length++;
		hashValue = (hashValue << 1) ^ value;
	}

	public void reset()
	{
		// The array is kept for reuse; only the logical length and hash are cleared.
		length = 0;
		hashValue = 0;
	}
}
