package de.daltatra.client.events;

import de.daltatra.client.tool.BaseTool;

/**
 * Interface for Buttoncontrolled sources
 *
 */
public interface ButtonListener {
    /**
     * Informs Interested Classes, that the player has pressed a Button
     *
     *
     * @param source
     *            the source, that pressed the button. It can be ignored
     */
    public void buttonPressed(BaseTool source);

}
