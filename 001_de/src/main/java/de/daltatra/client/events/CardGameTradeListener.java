/*
 * Callbacks for a CardGameTradeTool: executeTrade and uebernahme get int arrays, and setButtons
 * gets the tool.
 */
package de.daltatra.client.events;

import de.daltatra.client.games.tools.CardGameTradeTool;

public interface CardGameTradeListener {
    public void executeTrade(CardGameTradeTool source, int have[]);

    public void uebernahme(int have[]);

    public void setButtons(CardGameTradeTool listener);

}
