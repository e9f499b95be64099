package de.daltatra.client.events;

/**
 * Interface for Actions from a dialog
 *
 */
public interface DialogListener {
    /**
     * Informs the client of an Command-events
     *
     * @param command
     *            The Command entered
     */
    public void dialogSelect(String command);
}
