package de.daltatra.client.board;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.click;
import static de.daltatra.client.base.StandIn.field;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;
import static de.daltatra.client.base.StandIn.type;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.StandIn;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DataBaseTool;
import de.daltatra.client.tool.Tools;

import java.awt.Color;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The city and every room board, opened by the stand-in (typ 94) with the users it sends. */
@ExtendWith(StandIn.class)
class RoomJobTest {
	static final String[] ROOMS = { "StadtBoard", "WirtshausBoard", "KartenWirtshausBoard", "TurnierWirtshausBoard",
			"HomeBoard", "HerbergeBoard", "RathausBoard", "MaurerBoard", "VersammlungsBoard", "BankBoard",
			"BankAussenBoard", "BibliothekBoard", "CasinoBoard", "KircheBoard", "GemischtwarenBoard", "SchneiderBoard",
			"ZeughausBoard" };
	static boolean shows(int slot, String name) {
		return TileBoard.sprite[slot] != null && name.equals(TileBoard.sprite[slot].getName());
	}

	@Test
	void everyRoomOpensWithItsUsersThenWalkAndTeleport() throws Exception {
		Client c = StandIn.client("Rita");
		StringBuilder users = new StringBuilder("int[]{" + (10 | 10 << 8));
		for (int i = 1; i < 100; i++)
			users.append(",-1");
		users.append("} String[]{\"Rita\"");
		for (int i = 1; i < 100; i++)
			users.append(",null");
		users.append('}');
		for (String room : ROOMS) {
			say("@Rita 94 \"" + room + "\" \"\"");
			await(() -> c.top != null && c.top.getClass().getSimpleName().equals(room));
			received("Rita 89");
			say("@Rita 100 \"" + room + "\" 1 0 17 0 0 " + users + " int[6] 100 int[]{30,0}");
			say("@Rita 101 \"" + room + "\" " + (1 | 12 << 8 | 12 << 16) + " \"Bob\"");
			await(() -> shows(0, "Rita") && shows(1, "Bob"));
			say("@Rita 102 \"" + room + "\" 1");
			await(() -> TileBoard.sprite[1] == null);
		}
		TileBoard room = (TileBoard) c.top;
		click(c, c.buttonBar.getButton("hilfe")); // the room's info text, a dialog with no button of its own
		BaseTool info = (BaseTool) field(room.baseRoom, "openTool");
		click(c, info.x + info.width - Tools.borderWidth - 15, info.y - Tools.borderHeight / 2, 1); // its close corner
		assertFalse(info.getActive());
		BufferedImage shown = (BufferedImage) field(c, "vImg");
		await(() -> shown.getRGB(info.x + 2, info.y + 2) != Color.white.getRGB()); // the map drawn over it
		await(() -> shown.getRGB(info.x + info.width + Tools.borderWidth / 2, info.y) != Color.white.getRGB()); // and the avatar column over its right border
		room.mouseDown(new Event(room, 1, null), 300, 200);
		received("Rita 105");
		click(c, c.buttonBar.getButton("zoom")); // zoom 320: a field is 80 px wide
		await(() -> room.terrain.getZoom() == 320);
		room.mouseDown(new Event(room, 1, null), 810 - room.mx, 810 - room.my); // 10 px into field (10,10)
		received("Rita 105 " + (10 | 10 << 8));
		c.popUpMenuSelected("teleport", 1);
		received("Rita 11 1");
		say("@Rita 105 \"ZeughausBoard\" " + (99 << 8 | 10 << 16)); // Rita walks to field (99,10)
		await(() -> TileBoard.sprite[0].path != null);
		StandIn.room(c, "Rita", "WirtshausBoard"); // a table's data without the tournament id and hideYesNo, then a user
		say("@Rita 911 \"WirtshausBoard\" 1 2 \"SchachBoard\" 2 \"Rita\" \"\" \"open\" String[]{\"Hilfe\"}");
		say("@Rita 101 \"WirtshausBoard\" " + (1 | 12 << 8 | 12 << 16) + " \"Bob\"");
		await(() -> shows(1, "Bob"));
		c.halt();
	}

	@Test
	void aBoardOfProgramBOnlyIsSkipped() throws Exception {
		Client c = StandIn.client("Ute");
		StandIn.room(c, "Ute", "StadtBoard");
		say("@Ute 94 \"DiamantBoard\" \"\"");
		say("@Ute 700 \"DiamantBoard\" 1");
		StandIn.room(c, "Ute", "HomeBoard");
		c.halt();
	}

	/**
	 * HomeBoard's database tool (typ 950): each "???" part is picked, typed and set (SETZEN), then the
	 * statement is sent (typ 951). After a SETZEN the field keeps its limit and mode: Enter wipes nothing.
	 */
	@Test
	void homeBoardDataBaseToolSetsThePartsAndSends() throws Exception {
		Client c = StandIn.client("Ida");
		StandIn.room(c, "Ida", "HomeBoard");
		received("Ida 952");
		say("@Ida 950 \"HomeBoard\" String[][]{{\"GO_STADT\",\"Goldvergabe\"}} String[][]{{\"Die Stadt\",\"???\",\"erhält\",\"???\",\"Gold.\"}}");
		DataBaseTool db = (DataBaseTool) field(c.top, "dataBaseTool");
		await(() -> db.getActive());
		Rectangle r = db.getScreenPos();
		click(c, r.x + 100, r.y + 50 + 12 + 6, 1); // part 1
		type(c, "Nord");
		click(c, db.getTextButton("SETZEN"));
		click(c, r.x + 100, r.y + 50 + 36 + 6, 1); // part 3
		type(c, "1\n0");
		click(c, db.getTextButton("SETZEN"));
		click(c, db.getTextButton("ABSENDEN"));
		received("Ida 951 \"GO_STADT\"", "\"Nord\"", "\"10\"");
		c.halt();
	}
}
