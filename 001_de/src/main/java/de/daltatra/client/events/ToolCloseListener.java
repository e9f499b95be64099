package de.daltatra.client.events;

import de.daltatra.client.tool.BaseTool;

/**
 * Interface for Buttoncontrolled sources, that may close a Tool
 *
 */
public interface ToolCloseListener {
    /**
     * Informs Interested Classes, that the player has pressed a Button, that
     * may close the tool that wants to close
     *
     * @param source
     *            the source, that wants to close
     */
    public void toolClosed(BaseTool source);

}
