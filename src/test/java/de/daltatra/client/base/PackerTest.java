/*
 * Builds a small tree in the run folder, a copy of Decode.class under bin and one text file per
 * Packer.filenames entry under Client, then runs Packer.main. It checks that a packed resource
 * reads back through CodedInputStream, that the class in the "code" zip keeps its length but not
 * its bytes, and that Decode.main prints a string whose length follows from the class size.
 * RunFolder puts the working folder back in finally.
 */
package de.daltatra.client.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.util.CodedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/** Packer packs a compiled tree and its resource list; Decode.main prints its class as a string. */
class PackerTest {

	/**
	 * Creates missing parent folders first, since the paths lie in folders the run folder may not
	 * have.
	 */
	static void write(String name, byte[] b) throws Exception {
		Path p = Paths.get(name);
		Files.createDirectories(p.getParent());
		Files.write(p, b);
	}

	@Test
	void packedFilesReadBackAndDecodePrintsItsClass() throws Exception {
		RunFolder run = new RunFolder();
		PrintStream err = System.err;
		try {
			byte[] cls = Decode.class.getResourceAsStream("Decode.class").readAllBytes();
			write("bin/de/daltatra/client/base/Decode.class", cls);
			// Each file holds a line naming its own path, so a file read back can be matched to
			// its name.
			for (String f : Packer.filenames)
				write("Client/" + f, ("name=" + f + "\n").getBytes("ISO-8859-1"));
			Packer.main(new String[0]);

			try (CodedInputStream in = new CodedInputStream("kiStuff/script/kampagne1/szenario7.txt")) {
				// The read-back must give the exact bytes written, so this path must be one of
				// Packer.filenames.
				assertEquals("name=kiStuff/script/kampagne1/szenario7.txt\n", new String(in.readAllBytes(), "ISO-8859-1"));
			}
			try (ZipFile code = new ZipFile("code")) {
				byte[] packed = code.getInputStream(code.getEntry("de/daltatra/client/base/Decode.class")).readAllBytes();
				assertEquals(cls.length, packed.length);
				assertFalse(Arrays.equals(cls, packed), "classes are stored scrambled");
			}

			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// System.err is captured because Decode.main prints there; it is reset right after and
			// again in finally.
			System.setErr(new PrintStream(printed, true, "UTF-8"));
			Decode.main(new String[0]);
			System.setErr(err);
			// Removes the string joins that break the printed text over lines, leaving one
			// continuous string.
			String s = printed.toString("UTF-8").replace("\"+\n\"", "");
			// The check thread that Decode starts may print its missing-file trace before main stops it.
			s = s.substring(Math.max(0, s.indexOf("\"#\u00a7$%")));
			assertTrue(s.startsWith("\"#\u00a7$%MBVC?*9@QW68"));
			// The trimmed text has 16 leading characters, one more, and two per class byte; a
			// 1000-byte class gives 2017.
			assertEquals(16 + 1 + 2 * cls.length, s.trim().length());
		} finally {
			System.setErr(err);
			run.restore();
		}
	}
}
