package de.daltatra.client.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

/** The unlock window refuses a made-up key and stores nothing. */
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
			StandIn.await(() -> f.getFocusOwner() != null); // a field has the focus, as when the user types
			f.error = false;
			// a click on the register spot, posted as the window system posts it
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(f, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, 320, 240 + f.getInsets().top, 1, false, MouseEvent.BUTTON1));
			StandIn.await(() -> f.error);
			assertEquals(before, c.registeredFor);
			assertFalse(new File("starterPics/register.jpg").exists());
			f.dispose();
		} finally {
			run.restore();
		}
	}
}
