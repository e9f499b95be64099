/*
 * Callback receiving the chosen string through selectedAuswahl.
 */
package de.daltatra.client.events;

public interface PassOnListener {
    void selectedAuswahl(String auswahl);
}
