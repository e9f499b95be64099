/*
 * Callback receiving a date string, headers and a content Vector on a selection change.
 */
package de.daltatra.client.events;

import java.util.Vector;

public interface TreeListener {
    public void changeSelect(String date, String[] headers, Vector content);
}
