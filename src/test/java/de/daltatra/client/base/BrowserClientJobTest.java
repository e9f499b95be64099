/*
 * Opens BrowserClient through AppletViewer in pipe mode as the player Pia, has the server put a
 * BibliothekBoard room on top, then closes the page window and expects Pia's leaving line. The
 * static Settings flags are reset after the class.
 */
package de.daltatra.client.base;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;

import appletviewer.AppletViewer;
import de.Settings;
import de.daltatra.client.board.BibliothekBoard;

import java.awt.Window;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The applet BrowserClient in PipeMode, hosted by the applet viewer stand-in, against the stand-in's ServerThread. */
@ExtendWith(StandIn.class)
class BrowserClientJobTest {
	@AfterAll
	static void back() throws Exception {
		// Put back after the class so other test classes in the same JVM start out of browser and
		// pipe mode.
		Settings.browserMode = false;
		Settings.pipedConnection = false;
	}

	@Test
	void pipeModeLogsInOpensARoomAndStops() throws Exception {
		BrowserClient applet = (BrowserClient) AppletViewer.open(new String[] { BrowserClient.class.getName(),
				"PipeMode=1", "SpielerName=Pia", "Nation=de" });
		received("20 \"Pia\"");
		say("@Pia 94 \"BibliothekBoard\" \"\"");
		await(() -> applet.client.top instanceof BibliothekBoard);
		received("Pia 89");
		Window page = (Window) applet.getParent();
		// The closing event is dispatched to the applet's page window directly, as the window
		// system would send it.
		page.dispatchEvent(new WindowEvent(page, WindowEvent.WINDOW_CLOSING));
		received("Pia 0");
	}
}
