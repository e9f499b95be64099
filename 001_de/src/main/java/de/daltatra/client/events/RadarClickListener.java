/*
 * Callback receiving the x and y coordinates of a radar click.
 */
package de.daltatra.client.events;

public interface RadarClickListener {
    public void radarClick(int x, int y);
}
