package de.daltatra.client;

import de.daltatra.client.base.StandIn;
import de.daltatra.server.base.ServerKi;

import java.util.stream.Stream;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Test helper: program B's client against the stand-in game server in this JVM (program A's StandIn
 * starts it, types on its console and reads what it printed), started as a user starts SelfClient:
 * ClientStarter with Daltatra.prop and the given Key=Value arguments. A test class registers it,
 * e.g. {@code @RegisterExtension static StandInClient standIn = new StandInClient("Name=Alice");}
 * and finds the client in StandInClient.client. With a Name=... argument it waits for the login.
 */
public class StandInClient implements BeforeAllCallback {
	public static SelfClient client;
	final String[] args;

	public StandInClient(String... args) {
		this.args = args;
	}

	public void beforeAll(ExtensionContext context) throws Exception {
		StandIn.start();
		new ClientStarter().startClient("de.daltatra.client.SelfClient", Stream.concat(Stream.of("Daltatra.prop",
				"Port=" + ServerKi.listeningOnPort), Stream.of(args)).toArray(String[]::new), null, Boolean.FALSE);
		client = (SelfClient) SelfClient.frame.getContentPane().getComponent(0);
		for (String a : args)
			if (a.startsWith("Name="))
				StandIn.received("20 \"" + a.substring(5) + "\"");
	}
}
