/*
 * Callback receiving an int array and an int through createCharacter.
 */
package de.daltatra.client.events;

public interface CharCreateListener {
    void createCharacter(int i[], int il);
}
