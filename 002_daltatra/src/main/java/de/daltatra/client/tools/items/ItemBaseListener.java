/*
 * Receives application-wide AWT events and forwards key and mouse events to one BaseItemTool.
 * Subclasses decide how it is registered with a Toolkit by implementing setListener.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public abstract class ItemBaseListener implements AWTEventListener {
    /**
     * Receives every forwarded event.
     */
    protected BaseItemTool bit;

    /**
     * Toolkit this listener is currently registered with, set by subclasses; it stays null until
     * the first registration.
     */
    protected Toolkit tk;

    public ItemBaseListener(BaseItemTool bit) {
        this.bit = bit;
    }

    @Override
	public void eventDispatched(AWTEvent event) {
        // Other event types are ignored. Every key event goes to keyPressed, which like
        // keyReleased and keyTyped hands it to the focused item.
        if (event instanceof KeyEvent)
            bit.keyPressed((KeyEvent) event);
        else if (event instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) event;
            // Each of the seven mouse IDs goes to the BaseItemTool method of the same name; any
            // other ID is dropped.
            switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED: bit.mousePressed(e); break;
            case MouseEvent.MOUSE_RELEASED: bit.mouseReleased(e); break;
            case MouseEvent.MOUSE_CLICKED: bit.mouseClicked(e); break;
            case MouseEvent.MOUSE_MOVED: bit.mouseMoved(e); break;
            case MouseEvent.MOUSE_DRAGGED: bit.mouseDragged(e); break;
            case MouseEvent.MOUSE_ENTERED: bit.mouseEntered(e); break;
            case MouseEvent.MOUSE_EXITED: bit.mouseExited(e); break;
            }
        }
    }

    @SuppressWarnings("static-access")
    public abstract void setListener(Toolkit tk);
}
