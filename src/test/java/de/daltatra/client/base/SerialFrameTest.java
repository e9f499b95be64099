package de.daltatra.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** A8 licence: the unlock window refuses a made-up key and stores nothing. */
class SerialFrameTest {

	@Test
	void madeUpKeyIsRefused() throws Exception {
		RunFolder run = new RunFolder();
		try {
			Client c = new Client();
			String before = c.registeredFor;
			SerialFrame f = new SerialFrame(c);
			f.name.setText("Max Muster");
			f.email.setText("max@mail.example");
			f.serial.setText("ABCD-EFGH-JKLM-NPQR-STUV");
			f.error = false;
			f.mouseDown(null, 320, 240 + f.getInsets().top);
			assertTrue(f.error, "the refusal is shown");
			assertEquals(before, c.registeredFor);
			assertFalse(new File("starterPics/register.jpg").exists());
			f.dispose();
		} finally {
			run.restore();
		}
	}
}
