package de.daltatra.client.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.ClientStarter;
import de.daltatra.client.SelfClient;
import de.daltatra.server.base.ServerKi;

import org.junit.jupiter.api.Test;

/** B5: the ClientMod variant as SelfClient starts it (Client=mod) answers its /mod_ commands in the chat. */
class ClientModTest {
    @Test
    void modCommandAnswersInTheChat() throws Exception {
        Thread server = new Thread(() -> ServerKi.main(new String[] {"0"}));
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 100 && ServerKi.listeningOnPort <= 0; i++)
            Thread.sleep(100);
        new ClientStarter().startClient("de.daltatra.client.SelfClient", new String[] {"Daltatra.prop",
                "Port=" + ServerKi.listeningOnPort, "Client=mod", "Name=Alice"}, null, Boolean.FALSE);
        Client client = (Client) SelfClient.frame.getContentPane().getComponent(0);
        assertTrue(Client.textArea instanceof ClientModTextArea, String.valueOf(Client.textArea));
        // as a typed line or a startup_N line runs it: on the main chat window
        ClientMod.command.runCommand("/mod_version", (ClientModCollectionPanel) client.colFrame);
        String text = ((ClientModTextArea) Client.textArea).getText();
        assertTrue(text.contains("ClientMod v8.1, ") && text.contains(System.getProperty("java.version")), text);
    }
}
