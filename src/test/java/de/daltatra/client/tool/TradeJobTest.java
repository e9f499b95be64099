package de.daltatra.client.tool;

import static de.daltatra.client.base.StandIn.await;
import static de.daltatra.client.base.StandIn.click;
import static de.daltatra.client.base.StandIn.received;
import static de.daltatra.client.base.StandIn.say;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.StandIn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A resource trade with another user in a room: an own offer, then taking up the other's offer. */
@ExtendWith(StandIn.class)
class TradeJobTest {
	@Test
	void offerThenAcceptTheOtherOne() throws Exception {
		Client c = StandIn.client("Cleo");
		StandIn.room(c, "Cleo", "StadtBoard");
		say("@Cleo 24 7 1 0");
		say("@Cleo 50 0 \"Cleo\" int[]{-2147483641,0,0,0,1,0,0,0,3,0,0,0,0,0,0} \"Bob\" int[]{-2147483640,0,0,0,2,0,0,0,5,0,0,0,0,0,0}");
		say("@Cleo 65 0 int[]{3,2,1,4,0} 0 0 int[]{5,6} int[]{1} int[]{12,600}"); // her stock: wood clay wool grain ore
		await(() -> c.trto.trade[13] == 4 && c.avatare.spielerCards[0].size() == 2);

		TradeTool t = c.trto;
		click(c, c.buttonBar.getButton("handeln"));
		click(c, t.rs[0][3]); // wants one grain
		click(c, t.rs[1][0]); // gives one wood
		click(c, t.ok);
		received("Cleo 60 5 int[]{0,0,0,1,0,1,0,0,0,0,2,2,1,5,0}");

		// Bob offers 2 wood for 1 clay; his card shows it, and she accepts
		say("@Cleo 66 8 int[]{0,1,0,0,0,2,0,0,0,0} int[][]{{8,1}} 7 null int[][]{{8,1}}");
		UserCard bob = (UserCard) c.avatare.spielerCards[0].elementAt(0);
		await(() -> bob.trAns.getActive());
		click(c, bob.trAns.ok);
		received("Cleo 60 5 int[]{2,0,0,0,0,0,1,0,0,0,5,1,1,4,0}");
		say("@Cleo 65 1 int[]{5,1,1,4,0} 0 0 int[]{5,6} int[]{1} int[]{12,610}"); // done: her new stock
		await(() -> c.trto.trade[10] == 5 && c.trto.trade[11] == 1);
		c.halt();
	}
}
