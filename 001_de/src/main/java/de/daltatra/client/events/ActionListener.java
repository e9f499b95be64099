/*
 * Callback that receives a BaseTool when an action is to run.
 */
package de.daltatra.client.events;

import de.daltatra.client.tool.BaseTool;

public interface ActionListener {
    void executeAction(BaseTool tool);

}
