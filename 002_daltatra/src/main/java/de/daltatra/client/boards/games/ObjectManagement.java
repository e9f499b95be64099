/*
 * Keeps GameBoardElements in a Hashtable keyed by their name and passes paint and mouse events to
 * each of them. Adding an element under an existing name replaces the old one. mouseDown stops at
 * the first element that reports handling the event, and mouseMove returns whether any element
 * did. Hashtable enumeration order is not defined, so which element gets an event first is not
 * fixed.
 */
package de.daltatra.client.boards.games;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

class ObjectManagement {

    Hashtable elements = new Hashtable();

    public void init() {

    }

    public void add(GameBoardElement gbe) {

        elements.remove(gbe.getName());
        elements.put(gbe.getName(), gbe);
    }

    public void remove(GameBoardElement gbe) {

        elements.remove(gbe.getName());
    }

    public void mouseDown(MouseEvent me, int x, int y) {

        Enumeration e = elements.elements();

        while (e.hasMoreElements()) {
            GameBoardElement gbe = (GameBoardElement) e.nextElement();
            if (gbe.mouseDown(me, x, y)) {
                break;
            }
        }
    }

    public boolean mouseMove(MouseEvent me, int x, int y) {

        Enumeration e = elements.elements();

        while (e.hasMoreElements()) {
            GameBoardElement gbe = (GameBoardElement) e.nextElement();
            if (gbe.mouseMove(me, x, y)) {
                return true;
            }
        }
        return false;
    }

    public void paint(Graphics g) {

        Enumeration e = elements.elements();

        while (e.hasMoreElements()) {
            GameBoardElement gbe = (GameBoardElement) e.nextElement();
            gbe.paint(g);
        }
    }
}
