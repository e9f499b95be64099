package de.daltatra.client.vampire;

import static de.daltatra.client.StandInClient.client;
import static de.daltatra.client.base.StandIn.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltatra.client.StandInClient;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The Vampire variant as SelfClient starts it (Client=vamp): a tell from the server opens its
 * tab, and a /mod_ command typed there acts on that tab.
 */
class VampireTest {
    /**
     * Static, so a single client with Client=vamp and Name=Alice serves every test in the class.
     */
    @RegisterExtension
    static StandInClient standIn = new StandInClient("Client=vamp", "Name=Alice");

    /** Sends a tell from the server until its tab exists. */
    private static VampireTellFrame tell(String from) throws Exception {
        // Resends the same tell every 200 ms, up to 100 times, until colFrame has a tab under that
        // name; if none appears the result is null.
        Object tab = null;
        for (int i = 0; i < 100 && tab == null; i++) {
            // Each pass may add another "psst" line to the tab, which the contains check below
            // tolerates.
            say("2 \"psst\" \"" + from + "\" \"Lobby\" false");
            Thread.sleep(200);
            tab = client.colFrame.tellFrames.get(from);
        }
        return (VampireTellFrame) tab;
    }

    @Test
    void tellFromServerOpensTabAndModCommandActsOnIt() throws Exception {
        VampireTellFrame tf = tell("Bob");
        assertTrue(tf.getTextArea().getText().contains("psst"));

        VampireTextArea main = ((VampireCollectionPanel) client.colFrame).getColMaster().getTellPanel().getTextArea();
        boolean before = main.getAutoscrolls();
        // True means the local command handler took the line; "switch" flips the flag, while "off"
        // clears it whatever it was.
        assertTrue(client.localCmd.IsForMe("/mod_scroll switch"));
        assertTrue(main.getAutoscrolls() != before);
        assertTrue(client.localCmd.IsForMe("/mod_scroll off"));
        assertFalse(main.getAutoscrolls());
    }

    /** A tab dragged with the mouse onto another tab takes that tab's place. */
    @Test
    void draggedTabMovesBeforeTheTabItIsDroppedOn() throws Exception {
        tell("Dora");
        tell("Eve");
        // Gives the new tabs time to be laid out before their screen positions are read.
        Thread.sleep(500);
        VampireTab eve = ((VampireCollectionPanel) client.colFrame).vampList.select("Eve");
        VampireTabbedPanel panel = (VampireTabbedPanel) SwingUtilities.getAncestorOfClass(VampireTabbedPanel.class, eve);
        VampireTab dora = panel.getTab("Dora");
        Point from = eve.getLocationOnScreen(), to = dora.getLocationOnScreen();
        Robot r = new Robot();
        r.setAutoDelay(40);
        // Presses 10 px inside Eve's tab, then moves left in 4 px steps along Dora's row; the loop
        // runs only while Eve lies to the right of Dora, and the last move lands 10 px inside
        // Dora.
        r.mouseMove(from.x + 10, from.y + 10);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int x = from.x + 10; x > to.x + 10; x -= 4)
            r.mouseMove(x, to.y + 10);
        r.mouseMove(to.x + 10, to.y + 10);
        // The pause before release lets the drag settle over Dora.
        r.delay(300);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        r.delay(1000);
        assertTrue(panel.getTabIndex(eve) < panel.getTabIndex(dora));
    }

    /** A button command's "$" takes the user name as it is, "$" included. */
    @Test
    void commandParameterWithDollarGoesIntoTheInput() {
        // The parameter "Mr$" replaces the command's "$" literally, and the result lands in the
        // panel's input field.
        VampireTellPanel vtp = ((VampireCollectionPanel) client.colFrame).getColMaster().getTellPanel();
        ((VampireLocalCommand) client.localCmd).executeCommand("+/info $", "Mr$", vtp, false);
        assertEquals("/info Mr$", vtp.getInput().getText());
    }

    /**
     * A tab list without the main chat: closing its only flagged tab leaves the channel button with none, and
     * a click on its name or in its empty drop-down list selects nothing.
     */
    @Test
    void closingTheOnlyFlaggedTabLeavesTheChannelButtonWithNone() throws Exception {
        VampireTellFrame tf = tell("Fred");
        // A fresh panel and channel button, not attached to the main chat, so no main tab exists.
        VampireTabbedPanel panel = new VampireTabbedPanel(VampireTabbedPanel.HORIZONTAL);
        VampireChannelButton channel = new VampireChannelButton(panel);
        VampireTab tab = new VampireTab(tf);
        // channelList is private, so it is read by reflection.
        java.lang.reflect.Field list = VampireChannelButton.class.getDeclaredField("channelList");
        list.setAccessible(true);
        JComponent channelList = (JComponent) list.get(channel);
        SwingUtilities.invokeAndWait(() -> {
            // The click on the empty drop-down list comes before any tab is added and must select
            // nothing.
            channelList.dispatchEvent(
                    new MouseEvent(channelList, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            // Adding, flagging and removing the only tab leaves none flagged before the button is
            // clicked.
            panel.addTab(tab);
            tab.makeActive();
            panel.removeTab(tab);
            ((AbstractButton) channel.getComponent(0)).doClick();
        });
        assertNull(channel.getFirstActiveTab());
    }

    /** Holding a scroll step button down scrolls the tab strip step by step, on the event thread. */
    @Test
    void heldScrollButtonStepsOnTheEventThread() throws Exception {
        VampireTellFrame tf = tell("Gina");
        VampireTabbedPanel panel = new VampireTabbedPanel(VampireTabbedPanel.HORIZONTAL);
        VampireScrollableBar bar = new VampireScrollableBar(panel);
        JFrame f = new JFrame();
        AtomicBoolean offEventThread = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> {
            // Twelve tabs in a 250 px wide frame overflow the viewport, so it has room to scroll.
            for (int i = 0; i < 12; i++)
                panel.addTab(new VampireTab(tf));
            f.add(bar);
            f.setSize(250, 80);
            f.setVisible(true);
            ((JViewport) panel.getParent()).addChangeListener(e -> {
                // Any view change off the event thread is recorded.
                if (!SwingUtilities.isEventDispatchThread())
                    offEventThread.set(true);
            });
        });
        // The bar's fourth child is used as the forward step button.
        JComponent forward = (JComponent) bar.getComponent(3);
        int x = ((JViewport) panel.getParent()).getViewPosition().x;
        SwingUtilities.invokeAndWait(() -> forward.dispatchEvent(
                new MouseEvent(forward, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        // The button is held 1.2 s between press and release so repeated steps can occur.
        Thread.sleep(1200);
        SwingUtilities.invokeAndWait(() -> forward.dispatchEvent(
                new MouseEvent(forward, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        assertTrue(((JViewport) panel.getParent()).getViewPosition().x > x);
        assertFalse(offEventThread.get());
        f.dispose();
    }
}
