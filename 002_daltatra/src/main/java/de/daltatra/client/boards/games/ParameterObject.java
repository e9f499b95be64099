/*
 * Bundles a Graphics, an arbitrary object and a clip rectangle; the one-argument constructor
 * leaves the Graphics and the rectangle null.
 */
package de.daltatra.client.boards.games;

import java.awt.Graphics;
import java.awt.Rectangle;

class ParameterObject {
    Graphics g;
    Object obj;
    Rectangle clipSize;

    public ParameterObject(Object c) {
        obj = c;
    }

    public ParameterObject(Graphics g, Object o, Rectangle clip) {
        this.g = g;
        obj = o;
        clipSize = clip;
    }
}
