/*
 * Runs the Login window of a fresh SelfClient against the StandIn server. One test refuses a
 * two-letter name, logs in with a password hashed by md5It and follows the message of the day into
 * the starter tool and the main window; the other logs in as a guest, answers the server's refusal
 * of that name through nameSetter and reaches the terms MessageFrame. Both call the AWT 1.0 Event
 * handlers action and mouseDown directly instead of clicking.
 */
package de.daltatra.client.base;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.field;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.Settings;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.COWStarterTool;

import java.awt.Event;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The Login window against the stand-in, up to the main window; new-user name and terms. */
@ExtendWith(StandIn.class)
class LoginJobTest {
	@BeforeAll
	static void modes() throws Exception {
		// Switched off before any client is built, so each SelfClient below runs the normal login
		// in a window.
		Settings.kiMode = false;
		Client.fullScreenMode = false;
	}

	static Login loginWindow() throws Exception {
		Client.frame = null; // one client per window, as in its own program
		SelfClient sc = new SelfClient(new String[0]);
		await(() -> sc.c.login != null && sc.c.login.isShowing());
		return sc.c.login;
	}

	@Test
	void loginRefusesShortNameThenReachesMainWindow() throws Exception {
		Login l = loginWindow();
		Client c = l.master;
		l.log.setText("Al");
		// An ACTION_EVENT from the name field acts as pressing Enter there.
		l.action(new Event(l.log, Event.ACTION_EVENT, null), null);
		assertEquals("Bitte mindestens 3 Zeichen für den Namen.", l.infoLbl.getText());
		l.log.setText("Alice");
		l.pwd.setText("geheim");
		l.action(new Event(l.log, Event.ACTION_EVENT, null), null);
		// The password travels as md5It of it, never as plain text.
		received("20 \"Alice\" \"" + c.md5It("geheim") + "\"");
		say("@Alice 88 String[]{\"100\",\"100\",\"340\",\"200\"} String[]{\"Message of the Day\",\"Willkommen\"}");
		// After the message of the day the client shows a COWStarterTool in toF and disposes the
		// login window.
		await(() -> c.toF != null && c.toF.bt instanceof COWStarterTool);
		assertFalse(l.isDisplayable());
		((COWStarterTool) c.toF.bt).buttonPressed(((BaseTool[]) field(c.toF.bt, "buts"))[0]);
		await(() -> ((SelfClient) Client.frame).isShowing());
	}

	@Test
	void guestLoginThenNewNameAndTerms() throws Exception {
		Login l = loginWindow();
		Client c = l.master;
		l.plzChooser.select("3xxxx");
		l.action(new Event(l.plzChooser, Event.ACTION_EVENT, "3xxxx"), "3xxxx");
		l.mouseDown(new Event(l, Event.MOUSE_DOWN, null), 400, 420 + l.getInsets().top);
		// The guest password is md5It of "Gast" plus the first digit of the chosen region, so
		// "3xxxx" gives "Gast3".
		received("20 \"Gast\" \"" + c.md5It("Gast3") + "\"");
		say("@Gast 4 \"Bitte einen anderen Namen\"");
		await(() -> c.nameSetter != null && c.nameSetter.isShowing());
		assertEquals("Bitte einen anderen Namen", c.nameSetter.infoLbl.getText());
		c.nameSetter.log.setText("Gustav");
		c.nameSetter.plzChooser.select("5xxxx");
		c.nameSetter.action(new Event(c.nameSetter.plzChooser, Event.ACTION_EVENT, "5xxxx"), "5xxxx");
		c.nameSetter.action(new Event(c.nameSetter.log, Event.ACTION_EVENT, null), null);
		// The new name is sent with the digit of the region chosen in nameSetter, here "5".
		received("Gast 6 \"Gustav\" \"5\"");
		say("@Gast 6 \"de\" 1");
		await(() -> c.msgFrame != null && c.msgFrame.isShowing());
		MessageFrame terms = c.msgFrame;
		// Only a mouse-enter over the Ok component is sent; the terms window must stay open and
		// remain the client's msgFrame.
		terms.handleEvent(new Event(terms.getComponent(1), Event.MOUSE_ENTER, null)); // the pointer over Ok
		assertTrue(terms.isShowing() && c.msgFrame == terms);
	}
}
