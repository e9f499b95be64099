package de.daltatra.client.boards.single;

import java.awt.Color;

/**
 * Plain data record; fields are set and read directly, no methods.
 */
class einObjekt {
    int x;   // Position
    int y;
    int ix;
    int iy;  // Inkrementierung der Pos
    int s;  // Grössenfaktor
    Color farbe;
}
