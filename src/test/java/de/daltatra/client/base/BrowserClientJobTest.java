package de.daltatra.client.base;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;

import de.Settings;
import de.daltatra.client.board.BibliothekBoard;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A11: the applet BrowserClient in PipeMode, hosted in a frame, against the stand-in's ServerThread. */
@ExtendWith(StandIn.class)
class BrowserClientJobTest {
	@AfterAll
	static void back() throws Exception {
		Settings.browserMode = false;
		Settings.pipedConnection = false;
	}

	@Test
	void pipeModeLogsInOpensARoomAndStops() throws Exception {
		Map<String, String> params = Map.of("PipeMode", "1", "SpielerName", "Pia", "Nation", "de");
		BrowserClient applet = new BrowserClient();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return getCodeBase(); }
			public URL getCodeBase() {
				try { return new File(".").getCanonicalFile().toURI().toURL(); } catch (Exception e) { throw new RuntimeException(e); }
			}
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		Frame page = new Frame("page");
		page.add(applet);
		page.setSize(800, 600);
		page.setVisible(true);
		applet.init();
		applet.start();
		received("20 \"Pia\"");
		say("@Pia 94 \"BibliothekBoard\" \"\"");
		await(() -> applet.client.top instanceof BibliothekBoard);
		received("Pia 89");
		applet.stop();
		received("Pia 0");
		page.dispose();
	}
}
