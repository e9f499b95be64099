package de.daltatra.client.mod;

import static de.daltatra.client.StandInClient.client;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.StandInClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** B5: the ClientMod variant as SelfClient starts it (Client=mod) answers its /mod_ commands in the chat. */
class ClientModTest {
    @RegisterExtension
    static StandInClient standIn = new StandInClient("Client=mod", "Name=Alice");

    @Test
    void modCommandAnswersInTheChat() throws Exception {
        assertTrue(Client.textArea instanceof ClientModTextArea, String.valueOf(Client.textArea));
        // as a typed line or a startup_N line runs it: on the main chat window
        ClientMod.command.runCommand("/mod_version", (ClientModCollectionPanel) client.colFrame);
        String text = ((ClientModTextArea) Client.textArea).getText();
        assertTrue(text.contains("ClientMod v8.1, ") && text.contains(System.getProperty("java.version")), text);
    }
}
