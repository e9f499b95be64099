/*
 * Callback receiving an int count through urlaubEinreich.
 */
package de.daltatra.client.events;

public interface UrlaubListener {
    void urlaubEinreich(int tage);
}
