package de.daltatra.client.events;

/**
 * Interface for Keyboard-controlled sources
 *
 */
public interface KeyListener {
    /**
     * Informs Interested Classes, that the player has released a Key
     *
     * @param key
     *            the Keycode of the released Key
     */
    public void keyRelease(int key);

    /**
     * Informs Interested Classes, that the player has pressed a Key
     *
     * @param key
     *            the Keycode of the pressed Key
     */
    public void keyPressed(int key);

    /**
     * Informs Interested Classes, that the player has typed a Key
     *
     * @param key
     *            the Keycode of the typed Key
     */
    public void keyTyped(int key);
}
