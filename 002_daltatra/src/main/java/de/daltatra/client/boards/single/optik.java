/*
 * Holds position, ix/iy, lifetime, flimer value and color.
 */
package de.daltatra.client.boards.single;

import java.awt.Color;

class optik {
    int x;
    int y;
    int ix;
    int iy;
    int live; // Lebensdauer
    int flimer; // Farbaenderung
    Color farbe;
}
