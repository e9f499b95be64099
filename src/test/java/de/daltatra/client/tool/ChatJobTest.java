package de.daltatra.client.tool;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.click;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;

import de.Vect;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.StandIn;
import de.daltatra.server.base.ServerKi;

import java.io.OutputStream;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Main chat, a tell from a second user, a channel line, canned messages and the abuse report. */
@ExtendWith(StandIn.class)
class ChatJobTest {
	/**
	 * Adds each element to a Vect, lets makeData encode it under the given type, then writes bytes
	 * 0 to bc of its buffer.
	 */
	static void send(OutputStream out, int typ, Object... elements) throws Exception {
		Vect v = new Vect();
		for (Object e : elements)
			v.addElement(e);
		v.makeData(typ);
		out.write(v.b, 0, v.bc);
	}

	/**
	 * Gives null when no tab exists yet, which String.valueOf turns into "null", so await keeps
	 * polling instead of throwing.
	 */
	static String tab(ChatTool2 chat, String key) {
		TellFrame tf = (TellFrame) chat.tellFrames.get(key);
		return tf == null ? null : tf.content;
	}

	/**
	 * True only when the "msg" branch holds exactly the one line sent by typ 18.
	 */
	static boolean sent(ChatTool2 chat) {
		java.util.Vector<?> v = chat.cannedMsg.tree.getTreeVector("msg");
		return v != null && v.size() == 1 && "1|Hallo zusammen".equals(v.elementAt(0));
	}

	@Test
	void chatTellChannelCannedAndAbuse() throws Exception {
		Client c = StandIn.client("Chris");
		ChatTool2 chat = c.chatTool;
		chat.inputSubmit("Hallo Welt");
		received("Chris 1 \"Hallo Welt\"");
		await(() -> String.valueOf(tab(chat, "*MAIN*")).contains("Chris: Hallo Welt"));

		try (Socket dora = new Socket("127.0.0.1", ServerKi.listeningOnPort)) {
			send(dora.getOutputStream(), 20, "Dora", "", "");
			received("20 \"Dora\"");
			send(dora.getOutputStream(), 1, "/tell Chris psst");
			await(() -> String.valueOf(tab(chat, "Dora")).contains("psst"));
		}
		say("@Chris 2 \"Turnier heute\" \"\" \"Global\"");
		await(() -> String.valueOf(tab(chat, "C Global")).contains("Turnier heute"));

		say("@Chris 18 Vector{\"1|Hallo zusammen\"}");
		await(() -> sent(chat));

		say("@Chris 8");
		await(() -> c.abuseTool.active);
		// The setter is clicked first so its menu becomes the current one; the test then selects
		// entry 1 directly, and the report must carry "Beleidigung" and the earlier chat line.
		click(c, c.abuseTool.setter); // the reason chooser opens its menu
		await(() -> Tools.currentMenuListener == c.abuseTool.setter);
		c.abuseTool.setter.popUpMenuSelected(Tools.currentMenuId, 1);
		c.abuseTool.buttonPressed(c.abuseTool.bto);
		received("Chris 28 \"Beleidigung\"", "Hallo Welt");
		c.halt();
	}
}
