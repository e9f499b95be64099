package de.daltatra.client.events;

/**
 * Ein Event f&uuml;r Vordergrundobjekte, die alle Klicks bekommen.
 */
public interface OverlayListener {

    /**
     * Only the x coordinate of an overlay click is passed.
     */
    void overlayClick(int x);

    int getOverlayClick();
}
