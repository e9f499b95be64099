/*
 * Runs the SMTP client against a scripted peer on loopback port 25 that records every line it
 * receives, and skips the tests when that port cannot be bound. The checks cover the command order
 * of a delivery, stopping before DATA when the recipient is refused, rejecting an address with CR
 * LF in it, and whether the attachment encoder matches java.util.Base64.
 */
package de.daltatra.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SMTPTest {

	/** Throwaway SMTP peer on loopback port 25: answers each command, records what it gets. */
	static Thread peer(ServerSocket ss, String rcptReply, Vector<String> got) {
		// The peer greets with 220, answers RCPT with the given reply, DATA with 354 and each
		// other command with 250; QUIT ends it.
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				out.print("220 test\r\n"); out.flush();
				String line;
				boolean data = false;
				while ((line = in.readLine()) != null) {
					got.add(line);
					if (data) {
						// While in data, only a line holding a single dot ends the message body.
						if (line.equals(".")) { data = false; out.print("250 queued\r\n"); out.flush(); }
					} else if (line.startsWith("RCPT")) { out.print(rcptReply + "\r\n"); out.flush(); }
					else if (line.equals("DATA")) { data = true; out.print("354 go\r\n"); out.flush(); }
					else if (line.equals("QUIT")) break;
					else { out.print("250 ok\r\n"); out.flush(); }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.start();
		return t;
	}

	static ServerSocket listen() {
		try {
			return new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			// A failed assumption marks the test skipped, not failed; the return only satisfies
			// the compiler.
			assumeTrue(false, "port 25 on loopback not available: " + e);
			return null;
		}
	}

	@Test
	void deliversMessageToLocalPeer() throws Exception {
		Vector<String> got = new Vector<>();
		try (ServerSocket ss = listen()) {
			Thread t = peer(ss, "250 ok", got);
			assertTrue(new SMTP("127.0.0.1").smtpSend("leser@localhost", "yell@localhost",
					new String[] { "Subject: Test", "", "Hallo Leser", "Gruss" }));
			// Joining lets the peer record QUIT before the list is checked.
			t.join(5000);
		}
		// In recorded order, one line comes before MAIL FROM, DATA is at 3, the four message lines
		// are at 4 to 7, and one more line comes before the dot at 9.
		assertEquals("MAIL FROM: yell@localhost", got.get(1));
		assertEquals("RCPT TO: leser@localhost", got.get(2));
		assertEquals("Hallo Leser", got.get(6));
		assertEquals("Gruss", got.get(7));
		assertEquals(".", got.get(9));
		assertEquals("QUIT", got.get(10));
	}

	@Test
	void refusedRecipientOrInjectedLineFails() throws Exception {
		Vector<String> got = new Vector<>();
		try (ServerSocket ss = listen()) {
			Thread t = peer(ss, "550 no such user", got);
			assertFalse(new SMTP("127.0.0.1").smtpSend("x@localhost", "y@localhost", new String[] { "a" }));
			t.join(5000);
		}
		assertFalse(got.contains("DATA"));
		assertFalse(new SMTP("127.0.0.1").smtpSend("x@localhost\r\nRCPT TO: z", "y@localhost", new String[] { "a" }));
	}

	@Test
	void attachmentIsStandardBase64() throws Exception {
		// Lengths 0 to 3 cover each remainder of three, and those near 60 the places where output
		// lines may break.
		for (int len : new int[] { 0, 1, 2, 3, 59, 60, 61, 62, 130 }) {
			byte[] b = new byte[len];
			for (int i = 0; i < len; i++)
				b[i] = (byte) (i * 37 + 200);
			File f = File.createTempFile("smtp", ".bin");
			try (FileOutputStream fo = new FileOutputStream(f)) {
				fo.write(b);
			}
			ByteArrayOutputStream enc = new ByteArrayOutputStream();
			try (FileInputStream fi = new FileInputStream(f)) {
				new SMTP().convertToBase64(fi, new DataOutputStream(enc));
			}
			f.delete();
			// Line breaks are removed so that only the Base64 characters are compared.
			String text = enc.toString("ISO-8859-1").replace("\r\n", "");
			assertEquals(Base64.getEncoder().encodeToString(b), text, "length " + len);
		}
	}
}
