package de.daltatra.client;

import de.daltatra.client.tools.items.DaltatraUI;

import javax.swing.JComponent;
import javax.swing.JPanel;

import java.awt.TextField;

/**
 * Joins a factory to the client: load hands the client the factory and the parts every variant
 * builds through it (texts, event distributor, tooltips, local commands, copy and paste); the
 * client's start then calls init, initBase, initColFrame and createChat in that order.
 * Variants put their own start into initClient.
 */
public class ClientLoader {
    protected Client master;
    protected ClientFactory fac;

    public ClientLoader(Client master, ClientFactory fac) {
        this.master = master;
        this.fac = fac;
    }

    public boolean canLoad() {
        return true;
    }

    public void load() {
        master.fac = fac;
        master.clientLoader = this;
        master.loc = fac.newMediaAppender(master);
        master.cpp = fac.newCopyPasteProvider();
        initClient();
        master.localCmd = fac.newLocalCommand();
    }

    /** The variant's own start; the base client has none. */
    protected void initClient() {
    }

    /** Loads the client's texts and base images. */
    public void init() {
        master.loc.chooseLanguage();
        master.localInit();
    }

    /** The parts the connection and the window need before the client connects. */
    public void initBase() {
        DaltatraUI.init(master);
        master.events = fac.newEventDistributor();
        master.tooltipTimer = fac.newTooltipTimer();
    }

    public void initColFrame() {
        master.colFrame = (CollectionPanel) fac.newPanelCollection();
        master.colFrame.init();
    }

    /**
     * The chat lives in the collection panel: the main chat becomes its first entry and is shown
     * with its input line. The collection panel is the chat panel the client moves into its own
     * window (F10).
     */
    public JPanel createChat(JComponent textArea, TextField input) {
        master.colFrame.addColMaster();
        master.colFrame.setActive(0);
        return master.colFrame;
    }
}
