package de.daltatra.client.util;

import de.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Resource reader. style 1 XORs every byte with a running key, 0 passes bytes through, and -1 also
 * passes them through.
 */
public class CodedInputStream extends InputStream {

	int style = -1;

	int counter = 238;

	InputStream base;

	ZipFile zfile;

	boolean generated = true;

	static Vector collected = new Vector();

	public CodedInputStream(InputStream is) {
		style = -1;
		base = is;
	}

	public CodedInputStream(String name) {
		// Browser mode loads from the code base, and style stays -1, so bytes are returned
		// unchanged.
		if (Settings.browserMode) {
			try {
				base = new URL(ImageStore.codeBase + name).openStream();
			} catch (MalformedURLException murle) {
				murle.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			return;
		}
		// style=0 : nicht kodiert
		// style=1 : kodiert
		style = -1;

		try {
			// 1. versuche die Datei in basis.zip zu oeffnen
			zfile = new ZipFile("basis.zip");
			Enumeration e = zfile.entries();
			// No break, so the last matching entry wins. If none matches, the plain file is used.
			while (e.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) e.nextElement();
				if (ze.getName().equals(name)) {
					base = zfile.getInputStream(ze);
					style = 1;
				}
			}
			if (base == null) {
				zfile.close();
				zfile = null;
				throw new IOException(name);
			}
		} catch (Exception e) {
			try {
				// Any failure opening the zip or finding the entry appends the name to listing.txt, then falls back to
				// the plain file.
				if (!collected.contains(name)) {
					FileOutputStream fos = new FileOutputStream("listing.txt",
							true);
					fos.write((name + "\",\n\"").getBytes());
					fos.close();
					collected.add(name);
				}
				// basis.zip nicht lesbar: unkodierte Datei direkt oeffnen
				base = new FileInputStream(name);
				style = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public int read() throws IOException {
		int c;
		c = base.read();
		if (style > 0) {
			// End of stream (-1) is returned before decoding so it stays -1.
			if (c < 0) {
				return c;
			}
			// Key advances by 3 modulo 256 per byte: the first byte is XORed with 241, the second
			// with 244.
			counter += 3;
			counter &= 255;
			c ^= counter;
		}
		return c;
	}

	public void close() throws IOException {
		base.close();
		if (zfile != null) {
			zfile.close();
		}
	}
}
