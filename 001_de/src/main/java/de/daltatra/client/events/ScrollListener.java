package de.daltatra.client.events;

/**
 * Interface for scrollbar-controlled sources
 *
 */
public interface ScrollListener {
    /**
     * Informs Interested Classes, that the option has been changed by the
     * scrollbar
     *
     * @param option
     *            which option for the source?
     * @param value
     *            the value for the source
     */
    public void scrollChange(int option, int value);
}
