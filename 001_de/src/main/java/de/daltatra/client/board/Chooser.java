/*
 * Menu dialog that, after the parent start logic runs, adds tool 0 unless the client master's
 * registeredFor text contains " - ".
 */
package de.daltatra.client.board;

import de.daltatra.client.base.Client;

public class Chooser extends MenuDialogInputer {
    public Chooser() {
        super();
    }

    @Override
    public void start() {
        super.start();
        if (! Client.master.registeredFor.contains(" - ")) {
            addTool(0);
        }
    }
}
