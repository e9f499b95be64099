/*
 * Callbacks for a TradeTool: executeTrade and uebernahme get int arrays, and setButtons gets the
 * tool.
 */
package de.daltatra.client.events;

import de.daltatra.client.tool.TradeTool;

public interface TradeListener {
    public void executeTrade(TradeTool source, int have[]);

    public void uebernahme(int have[]);

    public void setButtons(TradeTool listener);

}
