package de.daltatra.client.events;

/**
 * Interace f&uuml;r User+ Klicks
 *
 */
public interface UserClickListener {
    /**
     * User Klick
     *
     * @param geschwindigkeit
     *            Geschwindigkeit
     * @param button
     *            Maustaste
     */
    void userClick(int geschwindigkeit, int button);
}
