package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Toolkit-wide listener that forwards every key and mouse event to the BaseItemTool, whichever
 * component it targets.
 */
public abstract class ItemBaseListener implements AWTEventListener {
    protected BaseItemTool bit;

    /**
     * Toolkit this listener is registered with; null until setListener runs.
     */
    protected Toolkit tk;

    public ItemBaseListener(BaseItemTool bit) {
        this.bit = bit;
    }

    @Override
	public void eventDispatched(AWTEvent event) {
        // Other event types are ignored.
        if (event instanceof KeyEvent)
            bit.notifyKeyEvent((KeyEvent) event);
        else if (event instanceof MouseEvent)
            bit.notifyMouseEvent((MouseEvent) event);
    }

    @SuppressWarnings("static-access")
    public abstract void setListener(Toolkit tk);
}
