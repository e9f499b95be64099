/*
 * Callback reporting a selection as a tab key and a sub-tab key.
 */
package de.daltatra.client.events;

public interface SubTabListener {
    public void subtabSelect(String tabKey, String subTabKey);
}
