package de.daltatra.client.tool;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.click;
import static de.daltatra.client.base.StandIn.field;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;
import static de.daltatra.client.base.StandIn.type;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.StandIn;
import de.daltatra.client.board.TileBoard;
import de.daltatra.client.util.ImageStore;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The button bar in a room, each button clicked where it lies, answered by the stand-in. */
@ExtendWith(StandIn.class)
class ButtonBarJobTest {
	static BaseTool child(BaseTool t, String name) {
		for (Object o : t.childs)
			if (((BaseTool) o).getName() != null && ((BaseTool) o).getName().endsWith(name))
				return (BaseTool) o;
		return null;
	}

	@Test
	void messagesHelpOptionsSoundZoomHomeListsAndExit() throws Exception {
		Client c = StandIn.client("Bea");
		StandIn.room(c, "Bea", "StadtBoard");
		ButtonBar bar = c.buttonBar;
		TileBoard room = (TileBoard) c.top;

		click(c, bar.getButton("nachrichtlesen"));
		received("Bea 1001");
		say("@Bea 76 Vector{String[]{\"01.05.2024\",\"Bob\",\"nein\",\"4711\",\"x\"}}");
		await(() -> Client.nachrichtenList != null && Client.nachrichtenList.getActive());
		TableTool list = Client.nachrichtenList;
		Rectangle r = list.getScreenPos();
		click(c, r.x + 200, r.y + 67, 1); // the first row
		await(() -> list.okBut != null);
		click(c, list.okBut);
		received("Bea 1002 \"4711\"");
		say("@Bea 77 \"Bob\" \"Hallo Bea\" \"01.05.2024\" 0");
		await(() -> Client.nachricht != null && Client.nachricht.getActive() && "Bob".equals(Client.nachricht.toName));
		await(() -> child(Client.nachricht, "ANTWORTEN") != null);
		click(c, child(Client.nachricht, "ANTWORTEN"));
		await(() -> child(Client.nachricht, "ABSENDEN") != null);
		click(c, child(Client.nachricht, "ABSENDEN")); // the answer goes to the sender
		received("Bea 1000 \"Bob\"");
		click(c, bar.getButton("nachrichtschreiben"));
		received("Bea 1004");
		say("@Bea 98 \"Dora\" 0");
		await(() -> Client.nachricht.getActive() && "Dora".equals(Client.nachricht.toName)
				&& Client.nachricht.tr.getGraphics() != null); // painted, as the user sees it before clicking
		// LEEREN with the text field selected empties both fields; the text field keeps its limit and
		// mode, so Enter does not wipe what is typed
		Rectangle m = Client.nachricht.getScreenPos();
		click(c, m.x + 100, m.y + 150, 1); // the text field
		type(c, "Hi");
		click(c, child(Client.nachricht, "LEEREN"));
		type(c, "Dora");
		click(c, m.x + 100, m.y + 150, 1); // the text field
		type(c, "Hallo\n Dora");
		click(c, child(Client.nachricht, "ABSENDEN"));
		received("Bea 1000 \"Dora\" \"Hallo Dora\"");

		click(c, bar.getButton("hilfe"));
		BaseTool help = (BaseTool) field(room.baseRoom, "openTool"); // the room's "info" text
		assertTrue(help != null && help.getActive());
		click(c, bar.getButton("optionen"));
		assertTrue(((BaseTool) field(room, "settingsTool")).getActive());
		boolean mute = ImageStore.soundMute;
		click(c, bar.getButton("audio"));
		assertTrue(ImageStore.soundMute != mute);
		Object terrain = field(room, "terrain");
		click(c, bar.getButton("zoom"));
		assertTrue(((Integer) terrain.getClass().getMethod("getZoom").invoke(terrain)) == 320);
		click(c, bar.getButton("zoom-m"));
		assertTrue(((Integer) terrain.getClass().getMethod("getZoom").invoke(terrain)) == 256);
		click(c, bar.getButton("home"));
		click(c, Tools.currentMenuX + 10, Tools.currentMenuY + 5, 1); // its first line, "Haus/Herberge"
		received("Bea 11 0");

		// the friends list in the sidebar: its tab asks, the stand-in answers with a card, the card's menu adds
		AvatarTool ava = c.avatare;
		click(c, ava.getScreenPos().x + 100, ava.getScreenPos().y + 10, 1);
		received("Bea 50 1");
		say("@Bea 50 1 \"Bob\" int[]{-2147483641,0,0,0,1,0,0,0,3,0,0,0,0,0,0}");
		await(() -> ava.spielerCards[1].size() == 1);
		UserCard bob = (UserCard) ava.spielerCards[1].elementAt(0);
		click(c, bob.ignoreButton);
		click(c, Tools.currentMenuX + 10, Tools.currentMenuY + 5, 1); // "Entfernen" from the friends list
		received("Bea 1 \"/delete friends Bob\"");

		click(c, bar.getButton("exit"));
		assertTrue(room.exitDialog.getActive());
		click(c, child(room.exitDialog, "NEIN"));
		assertTrue(!room.exitDialog.getActive());
		c.halt();
	}
}
