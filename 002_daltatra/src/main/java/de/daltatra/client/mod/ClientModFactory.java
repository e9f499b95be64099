/*
 * Supplies the mod's own versions of client components to the base factory, each built around the
 * inherited master object, and reports a name that depends on how the client runs.
 */
package de.daltatra.client.mod;

import de.daltatra.client.BSWTextArea;
import de.daltatra.client.BaseClientFactory;
import de.daltatra.client.ClientLoader;
import de.daltatra.client.LocalCommand;
import de.daltatra.client.Sound;
import de.daltatra.client.TellFrame;

import javax.swing.JPanel;

public class ClientModFactory extends BaseClientFactory {

    /**
     * Hands the inherited master to ClientMod's static init, kept apart from the per-component
     * factory methods below.
     */
    public void init() {
        ClientMod.init(master);
    }

    public String getName(boolean standAlone) {
        // Yields "ClientMod 8.1" when standalone and "BrowserMod 8.1" otherwise.
        return new StringBuffer(standAlone ? "ClientMod" : "BrowserMod").append(" ") //$NON-NLS-1$,$NON-NLS-2$ 
                .append("8.1").toString(); //$NON-NLS-1$
    }

    public ClientLoader newClientLoader() {
        return new ClientModLoader(master, this);
    }

    public LocalCommand newLocalCommand() {
        return new ClientModLocalCommand(master);
    }

    public JPanel newPanelCollection() {
        return new ClientModCollectionPanel(master);
    }

    public Sound newSound() {
        return new ClientModSound(master);
    }

    public TellFrame newTellFrame(String who, boolean show, boolean create) {
        return new ClientModTellFrame(master, who, show, create);
    }

    public BSWTextArea newBSWTextArea() {
        // Passes a class name to the inherited overload instead of constructing the text area
        // here.
        return newBSWTextArea("mod.ClientModTextArea"); //$NON-NLS-1$
    }
}
