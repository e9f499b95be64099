package de.daltatra.client.boards.games;

import static de.daltatra.client.StandInClient.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.StandInClient;
import de.daltatra.client.base.StandIn;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The game boards as the server drives them: the stand-in sends typ 94 (open), 701/702/700 (state),
 * the board draws it, and a click sends its move (typ 700), which the stand-in prints.
 */
class GameBoardsTest {
	@RegisterExtension
	static StandInClient standIn = new StandInClient("Name=tester", "Password=x");

	static void waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(cond.getAsBoolean());
	}

	static void server(String line) throws Exception {
		StandIn.say(line);
	}

	static BaseBoard open(String cls) throws Exception {
		server("94 \"" + cls + "\" \"\"");
		waitFor(() -> Client.appLoader.currentPanel != null
				&& Client.appLoader.currentPanel.getClass().getSimpleName().equals(cls) && client.top == Client.appLoader.currentPanel);
		return (BaseBoard) Client.appLoader.currentPanel;
	}

	static void draws(BaseBoard b) throws Exception {
		BufferedImage img = new BufferedImage(1300, 900, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> b.paint(img.getGraphics()));
	}

	static void click(BaseBoard b, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, client.convertBack(x), client.convertBack(y), 1, false, MouseEvent.BUTTON1)));
	}

	static void sent(String move) throws Exception {
		StandIn.received("tester " + move);
	}

	/**
	 * card table with a history queue (Diamant): the state moves the arrow, a click on it sends the choice;
	 * with a card shown, a click low in the card frame sends the frame's choice
	 */
	@Test
	void queuedStateDrawsAndClickSendsChoice() throws Exception {
		BaseBoard b = open("DiamantBoard");
		server("701 \"DiamantBoard\" 3 0");
		server("702 \"DiamantBoard\" \"tester\" \"Bob\" \"Eve\" \"\" \"\" \"\" \"\" \"\"");
		server("700 \"DiamantBoard\" 2 -1 0 0 0 196613");
		waitFor(() -> ((DiamantBoard) b).gang == 2 && ((DiamantBoard) b).score == 3);
		draws(b);
		DiamantBoard d = (DiamantBoard) b;
		click(b, d.arrowX + 2 * d.arrowW + 5, d.arrowY + 5);
		sent("700 536870914");
		server("700 \"DiamantBoard\" 2 4 0 0 0 196613");
		waitFor(() -> d.aktKarte == 4 && !d.noResponse);
		click(b, d.frameX + 10, d.frameY + d.frameH - 5);
		sent("700 536870914");
	}

	/** size variants (TichuBoard2 = 915x588): opened in its mode, the dealt state draws, a click says Grand Tichu */
	@Test
	void sizeVariantOpensInItsModeAndSendsMove() throws Exception {
		BaseBoard b = open("TichuBoard2");
		assertEquals(2, b.getPaintMode());
		server("701 \"TichuBoard2\" 4 0");
		server("702 \"TichuBoard2\" \"tester\" \"Bob\" \"Eve\" \"Udo\"");
		server("700 \"TichuBoard2\" -1 0 -1 -1 0 -1 0 5 int[]{1,5,9,13,17,21,25,29,-1,-1,-1,-1,-1,-1}"
				+ " int[]{8,8,8,8} int[]{0,0,0,0} int[]{-1,-1,-1,-1} int[]{0,0} int[]{0,0} int[][]{{},{},{},{}} 0");
		TichuBoard t = (TichuBoard) b;
		waitFor(() -> t.gtf && t.laufend);
		draws(b);
		click(b, t.gtXY[0][0] + 5, t.gtXY[0][1] + 5);
		sent("700 5 1");
	}

	/** a free-size board (mode 0) gets the top area's size before it loads, so its first drawing works */
	@Test
	void freeSizeBoardIsSizedBeforeItLoads() throws Exception {
		BaseBoard b = open("SaeulenDerErdeBoard");
		assertEquals(0, b.getPaintMode());
		draws(b);
	}

	/** every game board finds its texts module in languages.txt (else its localInit fails) */
	@Test
	void everyGameBoardHasItsTextsModule() throws Exception {
		File dir = new File("../src/main/java/de/daltatra/client/boards/games");
		int n = 0;
		for (String f : dir.list()) {
			Class<?> c = Class.forName("de.daltatra.client.boards.games." + f.replace(".java", ""));
			if (!LocalPanel.class.isAssignableFrom(c) || !java.lang.reflect.Modifier.isPublic(c.getModifiers()))
				continue;
			String module = ((LocalPanel) c.getDeclaredConstructor().newInstance()).getConsumerName();
			assertNotNull(client.med.chooseLanguage(module), module);
			n++;
		}
		assertTrue(n > 90);
	}
}
