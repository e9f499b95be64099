package de.daltatra.client.events;

import de.daltatra.client.tool.BaseTool;

/**
 * Interface for sources that change their size
 *
 */
public interface ResizeListener {
    /**
     * Informs Interested Classes, that the size of a BaseTool has changed
     *
     *
     * @param source
     *            the source, that changed size.
     */
    public void sizeChanged(BaseTool source);

}
