/*
 * Starts a move drag when a mouse gesture is recognized on a tab, wrapping the source panel and
 * tab in a VampireTabbedTransferable with a VampireTabbedDragSource for the source panel.
 */
package de.daltatra.client.vampire;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class VampireTabbedDragGesture
    implements
        DragGestureListener {


    private VampireTab tab;

    private VampireTabbedPanel source;

    /**
     * JVM-local object reference flavor, so the dragged tab is handed over as the object itself;
     * if the class can't be loaded, class setup fails with IllegalStateException.
     */
    public static final DataFlavor DATAFLAVOR;
    static {
        try {
            DATAFLAVOR = new DataFlavor(
            	"application/x-java-jvm-local-objectref;class=" +
            	VampireTabbedTransferable.class.getName());
        } catch (ClassNotFoundException cnfe) {
            throw new IllegalStateException("class missing for data flavor.");
        }
    }

    public VampireTabbedDragGesture(VampireTab tab, VampireTabbedPanel source) {
		this.tab = tab;
		this.source = source;
    }

    public void dragGestureRecognized(DragGestureEvent e) {
	InputEvent inputEvent = e.getTriggerEvent();
	// Keyboard-triggered gestures are ignored; only mouse gestures start a drag.
	if (!(inputEvent instanceof MouseEvent)) //avoid Keyboard-stuff
		{
	    return;
	}
	    e.startDrag(DragSource.DefaultMoveDrop,
		new VampireTabbedTransferable(source, tab),
		new VampireTabbedDragSource(source));

    }
}
