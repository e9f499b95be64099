/*
 * Callback for a table selection, giving an int key and a string array.
 */
package de.daltatra.client.events;

public interface SelectListener {
    public void tableSelect(int key, String[] out);
}
