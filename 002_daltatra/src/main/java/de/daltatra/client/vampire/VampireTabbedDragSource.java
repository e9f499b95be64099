package de.daltatra.client.vampire;

import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Drag side of the tab drag: when the drag ends the panel the tab came from is laid out again.
 */
public class VampireTabbedDragSource implements DragSourceListener {

	private VampireTabbedPanel source;

	public VampireTabbedDragSource(VampireTabbedPanel source) {
		this.source = source;
	}

	public void dragEnter(DragSourceDragEvent e) {
	}

	public void dragOver(DragSourceDragEvent e) {
	}

	public void dropActionChanged(DragSourceDragEvent e) {
	}

	public void dragExit(DragSourceEvent e) {
	}

	public void dragDropEnd(DragSourceDropEvent e) {
		source.refresh();
	}
}
