/*
 * On construction, registers itself with the default toolkit for mouse, mouse-motion and key
 * events, so every such event is passed on to the BaseItemTool.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.AWTEvent;
import java.awt.Toolkit;

public class ItemEventListener extends ItemBaseListener {
    public ItemEventListener(BaseItemTool bit) {
        super(bit);
        setListener(Toolkit.getDefaultToolkit());
    }

    @SuppressWarnings("static-access")
    @Override
	public void setListener(Toolkit tk) {
        // Removing the old registration first prevents duplicate delivery when setListener is
        // called again.
        if (this.tk != null)
            this.tk.removeAWTEventListener(this);
        tk.addAWTEventListener(this,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                        | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        this.tk = tk;
    }
}
