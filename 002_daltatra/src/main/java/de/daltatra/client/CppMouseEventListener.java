/*
 * Shows the Client's copy and paste popup over one text component. Both press and release are
 * checked because platforms differ in which of them is the popup trigger.
 */
package de.daltatra.client;

import java.awt.PopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

class CppMouseEventListener extends MouseAdapter{
    Client master;
    JTextComponent tc;
    PopupMenu contextMenu;

    public CppMouseEventListener(Client master, JTextComponent tc) {
    	this.master = master;
    	this.tc = tc;
    }
    
    public void mousePressed(MouseEvent e) {
        if (master.cpp != null &&
                e.isPopupTrigger()) {           
                
            PopupMenu pop = master.cpp.getCopyPaste(tc);
            // The previous popup is removed before the new one is attached, so only one stays on
            // the component.
            if (contextMenu != null) tc.remove(contextMenu);
            contextMenu = pop;
            tc.add(pop);
            pop.show(tc, e.getX(), e.getY());
            // The trigger event is consumed once the popup is shown.
            e.consume();
        }
    }
    public void mouseReleased(MouseEvent e) {
        if (master.cpp != null &&
                e.isPopupTrigger()) {           
            PopupMenu pop = master.cpp.getCopyPaste(tc);
            if (contextMenu != null) tc.remove(contextMenu);
            contextMenu = pop;
            tc.add(pop);
            pop.show(tc, e.getX(), e.getY());
            e.consume();
        }
    }
    
}
