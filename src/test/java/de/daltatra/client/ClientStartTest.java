/*
 * Drives one SelfClient, started by StandInClient against the StandIn server on a free port,
 * through the features a user meets in turn: login, chat and tells, local slash commands, a room,
 * function keys, windows the server opens, the icon bar, translation and settings windows, sound,
 * console and radio commands, reconnect, a failed connect, and finally a LoadingPanel hosted by
 * AppletViewer. All tests share that client and the server through static fields, so @Order
 * carries the state from one test to the next: the login of order 2 is assumed by everything after
 * it, and the port change of order 21 comes near the end. Server lines are injected with
 * server(...), lines the client sends are checked with StandIn.received, and GUI effects are
 * polled with waitFor or found by scanning Window.getWindows().
 */
package de.daltatra.client;

import static de.daltatra.client.StandInClient.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.base.StandIn;
import de.daltatra.server.base.ServerKi;

import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Program B as a user starts it: SelfClient through ClientStarter with Daltatra.prop from the run
 * folder, against the stand-in server (started by StandInClient on a free port). One client per JVM, since
 * the client keeps its chat line and text area in static fields.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientStartTest {
    /**
     * Registered as a static extension, so its beforeAll starts the server and the client once,
     * before the first test; without a Name argument it does not wait for a login, which test 2
     * performs itself.
     */
    @RegisterExtension
    static StandInClient standIn = new StandInClient();

    /**
     * Polls up to 300 times at 100 ms, so about 30 seconds, then asserts the condition once more;
     * a timeout therefore fails the test instead of passing silently, and a condition that turned
     * true on the last sleep still passes.
     */
    static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Returns the whole main chat text, lines from earlier tests included, which is why callers
     * test with contains rather than equals; the cast holds only while Client.textArea is a
     * BSWTextAreaJClassic.
     */
    static String chat() {
        return ((BSWTextAreaJClassic) Client.textArea).getText();
    }

    @Test
    @Order(1)
    void frameHasMenuBarFromPropFile() {
        // ClientStarter has returned in beforeAll, so the frame must already be showing without
        // waiting.
        assertTrue(SelfClient.frame.isVisible());
        JMenuBar mb = SelfClient.frame.getJMenuBar();
        // The first menu must be "Datei", while "Chat" may sit at any index, so the loop below ORs
        // over every menu.
        assertEquals("Datei", mb.getMenu(0).getText());
        boolean chatMenu = false;
        for (int i = 0; i < mb.getMenuCount(); i++)
            chatMenu |= "Chat".equals(mb.getMenu(i).getText());
        assertTrue(chatMenu);
        // Shows that the client reached the server's port during startup.
        assertTrue(client.connected);
    }

    @Test
    @Order(2)
    void loginWindowRefusesShortNameThenLogsIn() throws Exception {
        // The login window appears asynchronously after startup, so the test waits until it exists
        // and is visible before touching its fields.
        waitFor(() -> client.login != null && client.login.isVisible());
        Login l = client.login;
        // The text is set and the button clicked on the event thread; invokeAndWait returns only
        // after the click handler ran, so infoLbl already holds its message for the assertion
        // below.
        SwingUtilities.invokeAndWait(() -> {
            l.log.setText("Al");
            l.butLogOk.doClick();
        });
        // A two-letter name is refused locally and the window stays open for a second try.
        assertEquals("Der Name muss mindestens 3 Zeichen lang sein.", l.infoLbl.getText());
        SwingUtilities.invokeAndWait(() -> {
            l.log.setText("Alice");
            l.butLogOk.doClick();
        });
        // Success needs both the flag and the login window disposed; isDisplayable turns false
        // only after dispose.
        waitFor(() -> client.succLogin && !l.isDisplayable());
    }

    @Test
    @Order(3)
    void chatAndTellComeBack() throws Exception {
        // Guards against this test starting while the login of test 2 is still being confirmed.
        waitFor(() -> client.succLogin);
        SwingUtilities.invokeAndWait(() -> {
            Client.input.setText("Hallo zusammen");
            // Passing null works because the client takes the text from Client.input, not from the
            // event.
            client.actionPerformed(null);
        });
        // The line only appears once the server echoes it back, formatted as "name: text".
        waitFor(() -> chat().contains("Alice: Hallo zusammen"));
        // sendString skips the input field; a tell to oneself comes back and opens a TellFrame
        // that colFrame.tellFrames keeps under the sender's name.
        client.sendString("/tell Alice psst");
        waitFor(() -> client.colFrame.tellFrames.get("Alice") != null);
        TellFrame tf = (TellFrame) client.colFrame.tellFrames.get("Alice");
        // The tell text arrives in that frame's own text area, not in the main chat.
        waitFor(() -> ((BSWTextAreaJClassic) tf.textArea).getText().contains("psst"));
    }

    @Test
    @Order(4)
    void localCommandsAnswerInTheChat() throws Exception {
        // IsForMe returns true when the command is handled locally; these commands write their
        // answer into the main chat synchronously, so the chat is checked right after without
        // waiting.
        assertTrue(client.localCmd.IsForMe("/version"));
        assertTrue(chat().contains("-- Java VM: " + System.getProperty("java.version")));
        assertTrue(client.localCmd.IsForMe("/getsize"));
        assertTrue(chat().contains("Breite: "));
        // "/time on" switches lDisplayTime, which the assertion reads directly.
        assertTrue(client.localCmd.IsForMe("/time on"));
        assertTrue(client.localCmd.lDisplayTime);
        // While an away text is set, a tell is answered locally with the blocking notice instead
        // of being sent; "/away" without text clears it again.
        assertTrue(client.localCmd.IsForMe("/away kaffee"));
        assertTrue(client.localCmd.IsForMe("/tell Bob hallo"));
        assertTrue(chat().contains("Tells sind gesperrt"));
        assertTrue(client.localCmd.IsForMe("/away"));
        // "/client" switches the view and confirms it in the chat.
        assertTrue(client.localCmd.IsForMe("/client"));
        assertTrue(chat().contains("-- Ansicht: Client --"));
    }

    @Test
    @Order(5)
    void roomOpensInTheTopArea() throws Exception {
        // makeData(5000) gives the Data a room is opened with; its vector carries the room name
        // "Lobby", which startRoom passes on together with the class name.
        de.Data dat = client.makeData(5000);
        dat.v.addElement("Lobby");
        // startRoom creates GameRoomDisplay by its name and places it in client.top, which must
        // end up inside topPanel.
        Client.appLoader.startRoom("GameRoomDisplay", dat);
        assertNotNull(client.top);
        assertTrue(client.ready());
        assertEquals(client.topPanel, client.top.getParent());
    }

    @Test
    @Order(6)
    void fKeysCollectAndDetachTheChat() throws Exception {
        // Counts the "Java VM" pieces before the keys; e.g. a chat with two "/version" answers
        // splits into 3 pieces, and after F1 it must split into 4.
        int vms = chat().split("Java VM").length;
        SwingUtilities.invokeAndWait(() -> {
            // F11 moves colFrame.active one step through 0, 1 and 2, wrapping 2 back to 0, which
            // the modulo in the assertion mirrors.
            int before = client.colFrame.active;
            client.keyPressed(key(java.awt.event.KeyEvent.VK_F11));
            assertEquals((before + 1) % 3, client.colFrame.active);
            // F10 detaches the chat into a ChatFenster; it is pressed after F1 so the version line
            // is still written into the chat being checked.
            client.keyPressed(key(java.awt.event.KeyEvent.VK_F1));
            client.keyPressed(key(java.awt.event.KeyEvent.VK_F10));
        });
        // F1 is "*/version" in Daltatra.prop
        assertEquals(vms + 1, chat().split("Java VM").length);
        // The collected view announces itself with this header line.
        assertTrue(chat().contains("-- Gesammelter Chat"));
        assertTrue(client.chatFenster);
        // After detaching, colFrame's window is a ChatFenster, not the main frame.
        assertTrue(SwingUtilities.getWindowAncestor(client.colFrame) instanceof ChatFenster);
    }

    /**
     * Builds a KEY_PRESSED event from Client.input with no modifiers and no character, handed
     * straight to keyPressed so no keyboard focus is needed.
     */
    static java.awt.event.KeyEvent key(int code) {
        return new java.awt.event.KeyEvent(Client.input, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, code,
                java.awt.event.KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    @Order(7)
    void serverOpensItsFrames() throws Exception {
        // Each call is one server line; together these three must leave a NewbieFrame, a
        // RequestFrame and a PresentFrame visible, checked by window class rather than by
        // reference.
        server("21 1");
        server("90 \"Bob\"");
        server("96 String[]{\"7\",\"Bob\",\"10\",\"Viel Spass\",\"1\"}");
        waitFor(() -> has(NewbieFrame.class) && has(RequestFrame.class) && has(PresentFrame.class));
    }

    @Test
    @Order(13)
    void serverFramesOpenAtTheSizeOfTheirPicture() throws Exception {
        // Same path as order 7, but the second "21" line must leave a NewbieAskFrame visible as
        // well.
        server("21 1");
        server("21 2");
        server("96 String[]{\"8\",\"Bob\",\"10\",\"Viel Spass\",\"1\"}");
        waitFor(() -> has(NewbieFrame.class) && has(NewbieAskFrame.class) && has(PresentFrame.class));
        SwingUtilities.invokeAndWait(() -> {
            // A QuickStartFrame for a known rule opens; for an unknown name the constructor leaves
            // no displayable window.
            new QuickStartFrame(client, "diamant");
            assertFalse(new QuickStartFrame(client, "nixda").isDisplayable()); // no such rule: no window
        });
        // the areas a user clicks lie inside
        for (Window w : Window.getWindows())
            if (w.isVisible() && (w instanceof NewbieFrame || w instanceof NewbieAskFrame || w instanceof PresentFrame
                    || w instanceof QuickStartFrame))
                assertTrue(((javax.swing.JFrame) w).getContentPane().getWidth() >= 300
                        && ((javax.swing.JFrame) w).getContentPane().getHeight() >= 300, w.getClass().getName());
    }

    /**
     * True when any visible window is an instance of c; hidden or disposed frames from earlier
     * tests do not count.
     */
    static boolean has(Class c) {
        for (Window w : Window.getWindows())
            if (c.isInstance(w) && w.isVisible())
                return true;
        return false;
    }

    /**
     * Lines are handed to StandIn exactly as typed, so they use its literal syntax for strings,
     * arrays and vectors.
     */
    static void server(String line) throws Exception {
        StandIn.say(line);
    }

    /**
     * Finds the icon whose tool object has the given simple class name; returns null while the
     * server's tool list has not arrived yet, so callers wait on it.
     */
    static IconbarButton icon(String tool) {
        for (java.awt.Component c : client.icons.getComponents())
            if (c instanceof IconbarButton && ((IconbarButton) c).bt != null
                    && ((IconbarButton) c).bt.getClass().getSimpleName().equals(tool))
                return (IconbarButton) c;
        return null;
    }

    /**
     * A heavyweight popup shows up in the MenuSelectionManager's selected path; a lightweight
     * popup may not, so the layered pane of every window is searched next. Returns null when
     * neither finds a showing popup.
     */
    static javax.swing.JPopupMenu shownPopup() {
        for (javax.swing.MenuElement m : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
            if (m instanceof javax.swing.JPopupMenu)
                return (javax.swing.JPopupMenu) m;
        for (Window w : Window.getWindows())
            for (java.awt.Component c : SwingUtilities.getRootPane(w) == null ? new java.awt.Component[0]
                    : SwingUtilities.getRootPane(w).getLayeredPane().getComponents())
                if (c instanceof javax.swing.JPopupMenu && c.isShowing())
                    return (javax.swing.JPopupMenu) c;
        return null;
    }

    /**
     * Sends a left-button press through dispatchEvent on the event thread; invokeAndWait makes the
     * handler finish before press returns, so the next assertion sees its effect.
     */
    static void press(java.awt.Component c, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c,
                java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
                false, java.awt.event.MouseEvent.BUTTON1)));
    }

    /**
     * Same as press, but with button 3 and popupTrigger set to true, which the icon needs to open
     * its menu on the press itself.
     */
    static void rightPress(java.awt.Component c, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c,
                java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON3_DOWN_MASK, x, y, 1,
                true, java.awt.event.MouseEvent.BUTTON3)));
    }

    @Test
    @Order(8)
    void iconBarShowsTheServersToolsAndTheirMenus() throws Exception {
        // Two tools arrive in one line, each with a layout entry; the wait also needs isShowing
        // because press only reaches a component that is laid out.
        server("10000 \"Tools\" String[]{\"a;YellTool\",\"a;ChannelTool\"} "
                + "String[]{\"Yell;10;200;10;10;c\",\"Kanal;10;200;300;10;c\"}");
        waitFor(() -> icon("YellTool") != null && icon("ChannelTool") != null && icon("YellTool").isShowing());
        // a click shows a tool's window and the next one hides it, also for a tool with a menu
        press(icon("ChannelTool"), 5, 5);
        assertTrue(icon("ChannelTool").bt.isVisible());
        press(icon("ChannelTool"), 5, 5);
        assertFalse(icon("ChannelTool").bt.isVisible());
        press(icon("YellTool"), 5, 5);
        assertTrue(icon("YellTool").bt.isVisible());
        // the right button opens the menu under its icon; a choice goes back to the tool
        rightPress(icon("YellTool"), 5, 5);
        javax.swing.JPopupMenu pop = shownPopup();
        assertNotNull(pop);
        javax.swing.JMenuItem volume = null;
        // Keeps the last check-box item of the popup; the test needs at least one, and clicking it
        // must be handled by the tool without error.
        for (java.awt.Component c : pop.getComponents())
            if (c instanceof javax.swing.JCheckBoxMenuItem)
                volume = (javax.swing.JMenuItem) c;
        assertNotNull(volume);
        javax.swing.JMenuItem choice = volume;
        SwingUtilities.invokeAndWait(() -> choice.doClick());
        // too narrow a bar: the hidden icons are offered in the arrow button's menu
        IconbarMenuButton arrow = client.icons.menuButton;
        SwingUtilities.invokeAndWait(() -> {
            // 40 by 24 pixels is too narrow for both icons; doLayout runs at once instead of
            // waiting for revalidate, so the result can be asserted in the same block.
            client.icons.setSize(40, 24);
            client.icons.doLayout();
            assertTrue(arrow.isVisible() && !icon("YellTool").isVisible());
            arrow.openMenu(new java.awt.event.MouseEvent(arrow, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
                    java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
            assertTrue(arrow.pop.isVisible());
            // The arrow menu must hold 2 entries, one for each icon that no longer fits.
            assertEquals(2, arrow.pop.getComponentCount());
            // The popup is closed and the bar revalidated so later tests find the icons at their
            // normal size and shownPopup does not return this menu.
            arrow.pop.setVisible(false);
            client.icons.revalidate();
        });
        // a click on a tool with a menu but neither a window nor an action opens its menu
        server("10001 \"Tools\" \"a;MenuTool\" \"Menue;10;200;10;10;c\"");
        // isActive is awaited too, since a press on a tool that is not yet active would not reach
        // its menu.
        waitFor(() -> icon("MenuTool") != null && icon("MenuTool").bt.isActive() && icon("MenuTool").isShowing());
        press(icon("MenuTool"), 5, 5);
        javax.swing.JPopupMenu menu = shownPopup();
        // The menu of a tool without window or action opens on a plain left press; its first entry
        // is the "Client" submenu.
        assertEquals("Client", ((javax.swing.JMenu) menu.getComponent(0)).getText());
        SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
    }

    @Test
    @Order(9)
    void lobbyIconAsksForTheLobby() throws Exception {
        // The single string adds the one tool LobbyTool; the wait needs it active before the
        // press.
        server("10001 \"Tools\" \"a;LobbyTool\" \"Lobby;10;200;10;10;c\"");
        waitFor(() -> icon("LobbyTool") != null && icon("LobbyTool").bt.isActive());
        press(icon("LobbyTool"), 5, 5);
        StandIn.received("1 \"/manager archive\""); // in room 43 (Daltatra.prop) it opens the archive
    }

    @Test
    @Order(9)
    void channelWindowAndCollectedTabs() throws Exception {
        // A line with an empty sender and channel "#spiel" opens a channel window, kept in
        // tellFrames under "C #spiel".
        server("2 \"hallo kanal\" \"\" \"#spiel\" false");
        waitFor(() -> client.colFrame.tellFrames.get("C #spiel") != null);
        TellFrame ch = (TellFrame) client.colFrame.tellFrames.get("C #spiel");
        waitFor(() -> ((BSWTextAreaJClassic) ch.textArea).getText().contains("hallo kanal"));
        // collected mode (F11): a new tell becomes a tab of the collected chat
        SwingUtilities.invokeAndWait(() -> client.colFrame.setActive(1));
        server("2 \"psst\" \"Dora\" \"Lobby\" false");
        waitFor(() -> java.util.Arrays.asList(client.colFrame.list.getItems()).toString().contains("Dora"));
    }

    @Test
    @Order(10)
    void serverOpensQuickStartAndTranslationFrames() throws Exception {
        // The server opens the quick-start window for "diamant"; the loop below keeps the visible
        // one.
        server("93 \"diamant\"");
        waitFor(() -> has(QuickStartFrame.class));
        QuickStartFrame qs = null;
        for (Window w : Window.getWindows())
            if (w instanceof QuickStartFrame && w.isVisible())
                qs = (QuickStartFrame) w;
        QuickStartFrame q = qs;
        // An empty mp3 is created in the run folder so the rule has a file to play; it is deleted
        // only after playing has stopped.
        java.io.File mp3 = new java.io.File("quickStart/diamant.mp3");
        mp3.createNewFile();
        // a click below the top bar plays the rule (its mp3 through RadioThread) and marks the script
        q.mousePressed(new java.awt.event.MouseEvent(q, 0, 0, 0, 10, 100, 1, false));
        waitFor(() -> q.markRect != null);
        waitFor(() -> !q.playing);
        mp3.delete();
        // The server opens a TranslationFrame for the package "Client"; the next line fills its
        // translations.
        server("40 Vector{\"de\"} String[]{\"Client\"} \"de\" \"\" false");
        waitFor(() -> client.tf != null);
        TranslationFrame tf = client.tf;
        server("10100 String[]{\"bsw\",\"de\"} String[][]{{\"OHallo\",\"THallo\"},{\"OTschuess\",\"U\"}}");
        // busy must be false as well, since the buttons below act only once the frame is ready.
        waitFor(() -> tf.translations != null && !tf.busy);
        SwingUtilities.invokeAndWait(() -> {
            // The edited text lands in row 1, whose entry was "U", so findNewB must bring the
            // editor there; saving stores the text as "TTschuess", replacing "U".
            tf.findNewB.doClick();
            tf.editTF.setText("Tschuess");
            tf.saveAndExitB.doClick();
        });
        assertEquals("TTschuess", tf.translations[1][1]);
        // Saving closes the frame and clears client.tf, so a later frame can be detected by
        // client.tf turning non-null.
        assertTrue(client.tf == null && !tf.isDisplayable());
        // the hidden Admin package listed first: the package shown is the one asked for
        server("40 Vector{\"de\"} String[]{\"Admin\",\"Spiele\"} \"de\" \"\" false");
        // Although Admin is listed first, the client asks the server for "Spiele".
        StandIn.received("10100 \"Spiele\"");
        waitFor(() -> client.tf != null);
        // Closes the second frame so no TranslationFrame stays open for later tests.
        SwingUtilities.invokeAndWait(() -> client.tf.saveAndExitB.doClick());
    }

    @Test
    @Order(11)
    void loginSettingsWindowSavesNameAndPassword() throws Exception {
        // A temporary user file takes the saved settings instead of a file in the run folder.
        java.io.File f = java.io.File.createTempFile("user", ".userSet");
        // Copies every property with the current port unchanged and adds UserPropFile, so setProps
        // changes only where the settings are written.
        java.util.Properties p = withPort(client.med, client.med.getParameter("Port"));
        p.setProperty("UserPropFile", f.getPath());
        client.med.setProps(p);
        // The language list must arrive first, since the settings window fills its language choice
        // from Client.langInfo.
        server("44 String[][]{{\"de\",\"en\"},{\"Deutsch\",\"English\"}}");
        waitFor(() -> Client.langInfo != null);
        SwingUtilities.invokeAndWait(() -> client.executeCommand("WindowUserSetting"));
        UserSettingFrame us = Client.userSettingFrame;
        assertTrue(us.isVisible());
        // Picking a language sends "/language en" at once, before OK is pressed.
        SwingUtilities.invokeAndWait(() -> us.nat.setSelectedItem("en (English)"));
        StandIn.received("1 \"/language en\"");
        SwingUtilities.invokeAndWait(() -> {
            us.spec.doClick();
            us.nam.setText("Bert");
            us.pwd.setText("geheim");
            // OK writes Name and Password into the file named by UserPropFile, which is read back
            // below.
            us.butLogOk.doClick();
        });
        java.util.Properties saved = new java.util.Properties();
        try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
            saved.load(in);
        }
        assertEquals("Bert", saved.getProperty("Name"));
        assertEquals("geheim", saved.getProperty("Password"));
        f.delete();
    }

    @Test
    @Order(12)
    void soundConsoleAndRadioCommands() throws Exception {
        // A sound device is claimed first, so "/sound off" and "/sound on" act and answer in the
        // chat.
        client.med.setSoundDevice(true);
        assertTrue(client.localCmd.IsForMe("/sound off"));
        assertTrue(chat().endsWith("-- Ton aus. --\n") || chat().contains("-- Ton aus. --"));
        assertTrue(client.localCmd.IsForMe("/sound on"));
        assertTrue(chat().contains("-- Ton an. --"));
        // /console FILE sends the console output into the file
        java.io.PrintStream out = System.out, err = System.err;
        // System.out and System.err are swapped for discarding streams while "/console" redirects
        // them, and put back in finally so later tests print to the real console again.
        java.io.File log = java.io.File.createTempFile("console", ".txt");
        try {
            System.setOut(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
            System.setErr(new java.io.PrintStream(new java.io.ByteArrayOutputStream()));
            // The chat names the file path, and System.out then writes into that file.
            assertTrue(client.localCmd.IsForMe("/console " + log.getPath()));
            System.out.println("ins Protokoll");
            // Flushed so the line is in the file before it is read back below.
            System.out.flush();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(chat().contains(log.getPath()));
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("ins Protokoll"));
        log.delete();
        // /radio URL plays that stream
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer
                .create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A local HttpServer on a free port records whether any request came in.
        java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        http.createContext("/", x -> {
            asked.set(true);
            // Answers 200 with length 0, which the HttpServer API takes as a chunked body, and
            // closes the exchange at once.
            x.sendResponseHeaders(200, 0);
            x.close();
        });
        http.start();
        try {
            assertTrue(client.localCmd.IsForMe("/radio http://127.0.0.1:" + http.getAddress().getPort() + "/"));
            // The radio command must fetch the URL; waiting on the flag shows the stream was
            // requested.
            waitFor(asked::get);
            assertTrue(client.localCmd.IsForMe("/radio off"));
        } finally {
            // Stopped with no delay even if an assertion failed, so the port is not held.
            http.stop(0);
        }
    }

    @Test
    @Order(13)
    void consoleWithoutFileWritesToTheConsoleAgain() throws Exception {
        // Keeps the current System.out to prove that "/console" without a file restores exactly
        // this stream.
        java.io.PrintStream console = System.out;
        java.io.File log = java.io.File.createTempFile("console", ".txt");
        assertTrue(client.localCmd.IsForMe("/console " + log.getPath()));
        System.out.println("in die Datei");
        assertTrue(client.localCmd.IsForMe("/console"));
        // Lines written before the switch back stay in the file.
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("in die Datei"));
        System.out.println("wieder auf der Konsole");
        // checkError stays false, so printing after the switch back did not fail.
        assertTrue(System.out == console && !console.checkError());
        log.delete();
    }

    @Test
    @Order(20)
    void reconnectsAfterTheConnectionDrops() throws Exception {
        // Keeps the old stream; after "/disconnect" the loop waits up to 20 seconds for a new
        // stream and a live connection.
        java.io.OutputStream old = client.outStream;
        client.localCmd.IsForMe("/disconnect");
        for (int i = 0; i < 200 && (client.outStream == old || !client.connected); i++)
            Thread.sleep(100);
        assertTrue(client.connected && client.outStream != old);
    }

    @Test
    @Order(21)
    void networkErrorWindowWhenNoServer() throws Exception {
        // Port 1 has no server listening, so DoConnect fails; the NetworkFrame is looked for right
        // after it returns, without waiting.
        client.med.setProps(withPort(client.med, "1"));
        client.DoConnect();
        boolean shown = false;
        for (Window w : Window.getWindows())
            shown |= w instanceof NetworkFrame && w.isVisible() && ((JDialog) w).getTitle().startsWith("Network");
        assertTrue(shown);
    }

    /** The browser's part, hosted by the applet viewer stand-in: the page's parameters, the run folder as code base. */
    @Test
    @Order(30)
    void loadingPanelStartsTheClientInTheBrowser() throws Exception {
        // AppletViewer.open takes the class name and the page's Key=Value parameters; Port points
        // at the running server and Name makes the panel log in as Carol.
        LoadingPanel lp = (LoadingPanel) appletviewer.AppletViewer.open(new String[] {LoadingPanel.class.getName(),
                "Port=" + ServerKi.listeningOnPort, "Name=Carol", "baseURL=http://127.0.0.1:1/Client/"});
        // lp.client is only a Client once loading has finished, and succLogin shows Carol logged
        // in.
        waitFor(() -> lp.client instanceof Client && ((Client) lp.client).succLogin);
        // the client takes the page's place once the server opened a room
        server("@Carol 5000 \"GameRoomDisplay\" \"Lobby\"");
        // After the room opens, the panel stops painting itself and its content pane holds exactly
        // one component, the client.
        waitFor(() -> lp.nopaint && lp.getContentPane().getComponentCount() == 1);
        assertEquals(lp.client, lp.getContentPane().getComponent(0));
    }

    /**
     * Copies every key of the media manager into fresh Properties through getParameter, then
     * overrides Port; setProps with the result changes nothing but the port.
     */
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
