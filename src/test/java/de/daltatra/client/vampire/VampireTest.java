package de.daltatra.client.vampire;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.Client;
import de.daltatra.client.ClientStarter;
import de.daltatra.client.SelfClient;
import de.daltatra.server.base.ServerKi;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * B6: the Vampire variant as SelfClient starts it (Client=vamp): a tell from the server opens its
 * tab, and a /mod_ command typed there acts on that tab.
 */
class VampireTest {
    @Test
    void tellFromServerOpensTabAndModCommandActsOnIt() throws Exception {
        Thread server = new Thread(() -> ServerKi.main(new String[] {"0"}));
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 100 && ServerKi.listeningOnPort <= 0; i++)
            Thread.sleep(100);
        new ClientStarter().startClient("de.daltatra.client.SelfClient", new String[] {"Daltatra.prop",
                "Port=" + ServerKi.listeningOnPort, "Client=vamp", "Name=Alice"}, null, Boolean.FALSE);
        Client client = (Client) SelfClient.frame.getContentPane().getComponent(0);
        Method cmd = Class.forName("de.daltatra.server.base.Server").getDeclaredMethod("command", String.class);
        cmd.setAccessible(true);
        Object tab = null;
        for (int i = 0; i < 100 && tab == null; i++) {
            cmd.invoke(null, "2 \"psst\" \"Bob\" \"Lobby\" false");
            Thread.sleep(200);
            tab = client.colFrame.tellFrames.get("Bob");
        }
        VampireTellFrame tf = (VampireTellFrame) tab;
        assertTrue(tf.getTextArea().getText().contains("psst"));

        VampireTextArea main = ((VampireCollectionPanel) client.colFrame).getColMaster().getTellPanel().getTextArea();
        boolean before = main.getAutoscrolls();
        assertTrue(client.localCmd.IsForMe("/mod_scroll switch"));
        assertTrue(main.getAutoscrolls() != before);
        assertTrue(client.localCmd.IsForMe("/mod_scroll off"));
        assertFalse(main.getAutoscrolls());
    }
}
