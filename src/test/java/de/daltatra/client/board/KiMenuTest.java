/*
 * Runs ServerKi and a KI-mode SelfClient in this JVM and walks the MenuBoard screens by pressing
 * their buttons. System.in is replaced by a pipe, so the test can type server console lines
 * through console, and System.out is copied into serverOut, so serverGot can search what the
 * server printed. screen polls MenuBoard.load until the named screen is current; press finds the
 * named button on it; both must run after startKi.
 */
package de.daltatra.client.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.base.RunFolder;
import de.daltatra.client.base.SelfClient;
import de.daltatra.server.base.ServerKi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** KI mode from the local server to the MenuBoard screens built from the shipped kiStuff files. */
class KiMenuTest {
	static RunFolder run;
	static PrintStream console;
	static ByteArrayOutputStream serverOut = new ByteArrayOutputStream();

	@BeforeAll
	static void startKi() throws Exception {
		run = new RunFolder();
		// The pipe must be in place before ServerKi starts, so its console reads from what the
		// test prints to console.
		PipedInputStream in = new PipedInputStream();
		console = new PrintStream(new PipedOutputStream(in), true);
		System.setIn(in);
		PrintStream out = System.out;
		// Each byte goes to the real output and into serverOut; the lock is shared with serverGot,
		// which reads while server threads write.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public void write(int b) { out.write(b); synchronized (serverOut) { serverOut.write(b); } }
		}, true));
		new Thread(() -> ServerKi.main(new String[] { "0", "1" })).start();
		while (ServerKi.listeningOnPort == -1)
			Thread.sleep(100);
		SelfClient.main(new String[] { "KI" });
	}

	@AfterAll
	static void back() throws Exception {
		run.restore();
	}

	/**
	 * Compares by identity against the registered instance in klassen; gives up after 150 polls of
	 * 100 ms, about 15 s.
	 */
	static GameComponent screen(String name) throws Exception {
		for (int i = 0; i < 150; i++) {
			MenuBoard mb = (MenuBoard) MenuBoard.load;
			if (mb != null && mb.gc == MenuBoard.klassen.get(name)) {
				Thread.sleep(300); // the screen's start() runs just after it is chosen
				return mb.gc;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("screen " + name + " did not open");
	}

	/** Presses the button of the screen's file whose action is given (again if the menu missed it). */
	static void press(String screen, String action) throws Exception {
		Inputer in = (Inputer) screen(screen);
		for (Object[] b : in.buttons)
			if (b[2].equals(action)) {
				// Re-presses at i = 0, 10 and 20 while the screen is still current, so at most
				// three presses within about 3 s; "Set" stays on its screen, so the loop only
				// waits and the single press comes after it.
				for (int i = 0; i < 30 && ((MenuBoard) MenuBoard.load).gc == in; i++) {
					if (i % 10 == 0 && !action.equals("Set"))
						in.buttonExecute(b, 1);
					Thread.sleep(100);
				}
				if (action.equals("Set"))
					in.buttonExecute(b, 1);
				return;
			}
		throw new AssertionError(screen + " has no button " + action);
	}

	/**
	 * Searches everything printed since startKi, never cleared, so text printed by an earlier step
	 * also matches; gives up after about 10 s.
	 */
	static boolean serverGot(String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			synchronized (serverOut) {
				if (serverOut.toString("UTF-8").contains(text))
					return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	void menuScreensProfilesOptionsRankingAndGameStart() throws Exception {
		assertNotNull(((Chooser) screen("Chooser")).tt, "the unregistered version shows its note");
		assertEquals(11, MenuBoard.klassen.size());

		press("Chooser", "MenuOptions");
		((Inputer) screen("MenuOptions")).getChooser("speed").setValue("2");
		press("MenuOptions", "Set");
		Properties prefs = new Properties();
		// The Set button writes the chosen speed into preferences.prop in the run folder.
		try (FileInputStream f = new FileInputStream("preferences.prop")) { prefs.load(f); }
		assertEquals("2", prefs.getProperty("speed"));
		press("MenuOptions", "Chooser");
		press("Chooser", "Inputer[Credits]");
		press("Inputer[Credits]", "Chooser");

		press("Chooser", "MenuSpielerWahl");
		MenuSpielerWahl wahl = (MenuSpielerWahl) screen("MenuSpielerWahl");
		wahl.sendMessage("Wegwerf", "", "", 0);
		// Sending a name from the player choice creates its save file under kiStuff/save.
		assertTrue(new File("kiStuff/save/Wegwerf.sav").exists());
		press("MenuSpielen", "MenuSpielerWahl");
		screen("MenuSpielerWahl");
		wahl.deleteName = "Wegwerf";
		wahl.toolSelect("L\u00f6schen", "Ja");
		assertFalse(new File("kiStuff/save/Wegwerf.sav").exists());
		wahl.sendMessage("Testspieler", "", "", 0);
		press("MenuSpielen", "MenuSpielerWahl");
		press("MenuSpielerWahl", "Chooser");

		press("Chooser", "MenuRangliste");
		MenuRangliste rangliste = (MenuRangliste) screen("MenuRangliste");
		// The ranking table arrives asynchronously; waits up to 5 s for its first row.
		for (int i = 0; i < 50 && (rangliste.tab == null || rangliste.tab.isEmpty()); i++)
			Thread.sleep(100);
		Vector rang = rangliste.tab;
		// Column 1 of each row is the player name, and Testspieler is the only profile left.
		assertEquals("Testspieler", ((String[]) rang.elementAt(0))[1]);
		press("MenuRangliste", "Chooser");

		press("Chooser", "MenuSpielerWahl");
		wahl.selected(0, 0);
		press("MenuSpielen", "EinzelTutorial");
		press("MenuTutorial", "MenuSpielen");
		press("MenuSpielen", "EinzelSzenario");
		press("MenuSpielErstellen", "MenuSpielen");
		press("MenuSpielen", "Kampagne");
		press("MenuKampagneAuswahl", "MenuKampagnenUebersicht");
		press("MenuKampagnenUebersicht", "MenuStorysequenz");
		((MenuStorysequenz) screen("MenuStorysequenz")).story.stepEnd();

		// the story's end starts scenario 1 of the campaign: typ 20 with the game data
		assertTrue(serverGot("\"Catan Spiele|Basisspiel| \""), "KI start with the game data");
		assertTrue(serverGot("Candamir|Siegfried|Magister William"));
		// the server sends the way back to the menu, as the KI server does after a game
		console.println("94 \"MenuBoard\" \"return:running\"");
		press("Chooser", "MenuSpielerWahl");
		((MenuSpielerWahl) screen("MenuSpielerWahl")).selected(0, 0);
		press("MenuSpielen", "EinzelTutorial");
		press("MenuTutorial", "surspiel");
		assertTrue(serverGot("\"tutorial\" String[]{\"Catan Spiele|Staedte und Ritter| "), "tutorial start, as a tutorial");
	}
}
