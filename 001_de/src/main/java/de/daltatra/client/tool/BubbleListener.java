package de.daltatra.client.tool;

/**
 * Receives requests to show or remove a bubble for an object.
 */

public interface BubbleListener {
    /** set a bubble for this object on x,y with width w */
    public void setBubble(Object bubbleObject,int x,int y,int w);
    /**
     * Asks that the bubble set for this object be removed.
     */
    public void removeBubble(Object bubbleObject);
}
