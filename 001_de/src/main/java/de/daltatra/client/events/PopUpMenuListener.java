/*
 * Callback reporting a pop-up menu selection as an Object and an int.
 */
package de.daltatra.client.events;

public interface PopUpMenuListener {
    public void popUpMenuSelected(Object menu, int point);
}
