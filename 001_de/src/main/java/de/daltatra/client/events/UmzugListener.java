/*
 * Callback receiving an int selection through umzugGewuenscht.
 */
package de.daltatra.client.events;

public interface UmzugListener {

    void umzugGewuenscht(int sel);

}
