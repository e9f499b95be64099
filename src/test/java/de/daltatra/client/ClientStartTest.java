package de.daltatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.server.base.ServerKi;

import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Program B as a user starts it: SelfClient through ClientStarter with Daltatra.prop from the run
 * folder, against the stand-in server (started here on a free port). One client per JVM, since
 * the client keeps its chat line and text area in static fields.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientStartTest {
    static SelfClient client;

    static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(cond.getAsBoolean());
    }

    static String chat() {
        return ((BSWTextAreaJClassic) Client.textArea).getText();
    }

    @BeforeAll
    static void start() throws Exception {
        Thread server = new Thread(() -> ServerKi.main(new String[] {"0"}));
        server.setDaemon(true);
        server.start();
        waitFor(() -> ServerKi.listeningOnPort > 0);
        new ClientStarter().startClient("de.daltatra.client.SelfClient",
                new String[] {"Daltatra.prop", "Port=" + ServerKi.listeningOnPort}, null, Boolean.FALSE);
        client = (SelfClient) SelfClient.frame.getContentPane().getComponent(0);
    }

    @Test
    @Order(1)
    void frameHasMenuBarFromPropFile() {
        assertTrue(SelfClient.frame.isVisible());
        JMenuBar mb = SelfClient.frame.getJMenuBar();
        assertEquals("Datei", mb.getMenu(0).getText());
        boolean chatMenu = false;
        for (int i = 0; i < mb.getMenuCount(); i++)
            chatMenu |= "Chat".equals(mb.getMenu(i).getText());
        assertTrue(chatMenu);
        assertTrue(client.connected);
    }

    @Test
    @Order(2)
    void loginWindowRefusesShortNameThenLogsIn() throws Exception {
        waitFor(() -> client.login != null && client.login.isVisible());
        Login l = client.login;
        SwingUtilities.invokeAndWait(() -> {
            l.log.setText("Al");
            l.butLogOk.doClick();
        });
        assertEquals("Der Name muss mindestens 3 Zeichen lang sein.", l.infoLbl.getText());
        SwingUtilities.invokeAndWait(() -> {
            l.log.setText("Alice");
            l.butLogOk.doClick();
        });
        waitFor(() -> client.succLogin && !l.isDisplayable());
    }

    @Test
    @Order(3)
    void chatAndTellComeBack() throws Exception {
        waitFor(() -> client.succLogin);
        SwingUtilities.invokeAndWait(() -> {
            Client.input.setText("Hallo zusammen");
            client.actionPerformed(null);
        });
        waitFor(() -> chat().contains("Alice: Hallo zusammen"));
        client.sendString("/tell Alice psst");
        waitFor(() -> client.colFrame.tellFrames.get("Alice") != null);
        TellFrame tf = (TellFrame) client.colFrame.tellFrames.get("Alice");
        waitFor(() -> ((BSWTextAreaJClassic) tf.textArea).getText().contains("psst"));
    }

    @Test
    @Order(4)
    void localCommandsAnswerInTheChat() throws Exception {
        assertTrue(client.localCmd.IsForMe("/version"));
        assertTrue(chat().contains("-- Java VM: " + System.getProperty("java.version")));
        assertTrue(client.localCmd.IsForMe("/getsize"));
        assertTrue(chat().contains("Breite: "));
        assertTrue(client.localCmd.IsForMe("/time on"));
        assertTrue(client.localCmd.lDisplayTime);
        assertTrue(client.localCmd.IsForMe("/away kaffee"));
        assertTrue(client.localCmd.IsForMe("/tell Bob hallo"));
        assertTrue(chat().contains("Tells sind gesperrt"));
        assertTrue(client.localCmd.IsForMe("/away"));
        assertTrue(client.localCmd.IsForMe("/client"));
        assertTrue(chat().contains("-- Ansicht: Client --"));
    }

    @Test
    @Order(5)
    void roomOpensInTheTopArea() throws Exception {
        de.Data dat = client.makeData(5000);
        dat.v.addElement("Lobby");
        Client.appLoader.startRoom("GameRoomDisplay", dat);
        assertNotNull(client.top);
        assertTrue(client.ready());
        assertEquals(client.topPanel, client.top.getParent());
    }

    @Test
    @Order(6)
    void fKeysCollectAndDetachTheChat() throws Exception {
        int vms = chat().split("Java VM").length;
        SwingUtilities.invokeAndWait(() -> {
            int before = client.colFrame.active;
            client.keyPressed(key(java.awt.event.KeyEvent.VK_F11));
            assertEquals((before + 1) % 3, client.colFrame.active);
            client.keyPressed(key(java.awt.event.KeyEvent.VK_F1));
            client.keyPressed(key(java.awt.event.KeyEvent.VK_F10));
        });
        // F1 is "*/version" in Daltatra.prop
        assertEquals(vms + 1, chat().split("Java VM").length);
        assertTrue(chat().contains("-- Gesammelter Chat"));
        assertTrue(client.chatFenster);
        assertTrue(SwingUtilities.getWindowAncestor(client.colFrame) instanceof ChatFenster);
    }

    static java.awt.event.KeyEvent key(int code) {
        return new java.awt.event.KeyEvent(Client.input, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, code,
                java.awt.event.KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    @Order(7)
    void serverOpensItsFrames() throws Exception {
        java.lang.reflect.Method cmd = Class.forName("de.daltatra.server.base.Server")
                .getDeclaredMethod("command", String.class);
        cmd.setAccessible(true);
        cmd.invoke(null, "21 1");
        cmd.invoke(null, "90 \"Bob\"");
        cmd.invoke(null, "96 String[]{\"7\",\"Bob\",\"10\",\"Viel Spass\",\"1\"}");
        waitFor(() -> has(NewbieFrame.class) && has(RequestFrame.class) && has(PresentFrame.class));
    }

    static boolean has(Class c) {
        for (Window w : Window.getWindows())
            if (c.isInstance(w) && w.isVisible())
                return true;
        return false;
    }

    @Test
    @Order(8)
    void reconnectsAfterTheConnectionDrops() throws Exception {
        java.io.OutputStream old = client.outStream;
        client.localCmd.IsForMe("/disconnect");
        for (int i = 0; i < 200 && (client.outStream == old || !client.connected); i++)
            Thread.sleep(100);
        assertTrue(client.connected && client.outStream != old);
    }

    @Test
    @Order(9)
    void networkErrorWindowWhenNoServer() throws Exception {
        client.med.setProps(withPort(client.med, "1"));
        client.DoConnect();
        boolean shown = false;
        for (Window w : Window.getWindows())
            shown |= w instanceof NetworkFrame && w.isVisible() && ((JDialog) w).getTitle().startsWith("Network");
        assertTrue(shown);
    }

    static java.util.Properties withPort(de.daltatra.client.media.MediaManager med, String port) {
        java.util.Properties p = new java.util.Properties();
        for (java.util.Enumeration e = med.getPropKeys(); e.hasMoreElements();) {
            String k = (String) e.nextElement();
            p.setProperty(k, med.getParameter(k));
        }
        p.setProperty("Port", port);
        return p;
    }
}
