package de.daltatra.client.mod;

import static de.daltatra.client.StandInClient.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.StandInClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The ClientMod variant as SelfClient starts it (Client=mod) answers its /mod_ commands in the chat. */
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

    /** $sel$ and $sel100$ put the last selection into a command as it is, "$" and "\\" too. */
    @Test
    void selectionWithDollarAndBackslashGoesIntoTheCommand() {
        ClientModTextArea.lastSelection = "5$ C:\\x";
        assertEquals("/me 5$ | 5$ C:\\x", ClientMod.command.replaceVariables("/me $sel$ | $sel100$",
                (ClientModCollectionPanel) client.colFrame));
    }

    /** A button name that ends with the icon separator gets no picture; all buttons are built. */
    @Test
    void buttonNameEndingWithIconSeparatorBuildsTheButtons() {
        ClientMod.cfg.setProperty("mainbutton_5", "\"Hi:\", \"*/mod_version\"");
        try {
            ClientModInputPanel panel = new ClientModInputPanel(client.colFrame);
            panel.setInputField(new java.awt.TextField(), "East");
            assertEquals(5, ((java.awt.Container) panel.getComponent(1)).getComponentCount());
        } finally {
            ClientMod.cfg.remove("mainbutton_5");
        }
    }
}
