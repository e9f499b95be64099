package de.daltatra.client.boards.single;

/**
 * Plain data record; fields are set and read directly, no methods.
 */
class shoot {
    int x; // Position
    int y;
    int ix; // Inkrement
    int iy;
    int live; // Die Kugel lebt noch, wenn Zahl>0
  }
