package de.daltatra.client.base;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The translation editor the server opens (typ 40): a package loaded, one text translated, saved. */
@ExtendWith(StandIn.class)
class TranslationJobTest {
	@Test
	void loadTranslateAndSave() throws Exception {
		Client c = StandIn.client("Tom");
		say("@Tom 40 Vector{\"de\"} String[]{\"Client\",\"Stadt\"} \"en\" \"de\" true");
		// Opening the editor makes the client ask for the first package named in the typ 40
		// message.
		received("Tom 10100 \"Client\"");
		await(() -> c.tf != null && c.tf.isShowing());
		TranslationFrame tf = c.tf;
		say("@Tom 10100 String[]{\"cow\",\"de\",\"en\"} String[][]{{\"OMarkt\",\"TMarkt\",\"THarbour\"},{\"OHaus\",\"THaus\",\"U\"}}");
		await(() -> !tf.busy && "Haus".equals(tf.bswTF.getText())); // sorted: Haus first, not yet in English
		tf.findNewB.getActionListeners()[0].actionPerformed(new ActionEvent(tf.findNewB, 0, ""));
		tf.editTF.setText("House");
		tf.saveAndExitB.getActionListeners()[0].actionPerformed(new ActionEvent(tf.saveAndExitB, 0, ""));
		// The saved entry keeps its O and T prefixes; only the English text changes.
		received("Tom 10101 \"en\" \"Client\" \"de\"", "{\"OHaus\",\"THaus\",\"THouse\"}");
		await(() -> c.tf == null && !tf.isShowing());
		c.halt();
	}
}
