package de.daltatra.client.vampire;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.SwingUtilities;

/**
 * Drop side of the tab drag: a tab dropped on its own panel moves to the place where it is
 * dropped (VampireTabbedPanel.moveComponentTo). Other drops are refused.
 */
public class VampireTabbedDropTarget implements DropTargetListener {

	private VampireTabbedPanel panel;

	public VampireTabbedDropTarget(VampireTabbedPanel panel) {
		this.panel = panel;
	}

	public void dragEnter(DropTargetDragEvent e) {
		check(e);
	}

	public void dragOver(DropTargetDragEvent e) {
		check(e);
	}

	public void dropActionChanged(DropTargetDragEvent e) {
		check(e);
	}

	public void dragExit(DropTargetEvent e) {
	}

	private void check(DropTargetDragEvent e) {
		if (e.isDataFlavorSupported(VampireTabbedDragGesture.DATAFLAVOR))
			e.acceptDrag(DnDConstants.ACTION_MOVE);
		else
			e.rejectDrag();
	}

	public void drop(DropTargetDropEvent e) {
		try {
			if (e.isDataFlavorSupported(VampireTabbedDragGesture.DATAFLAVOR)) {
				VampireTabbedTransferable t = (VampireTabbedTransferable) e.getTransferable()
						.getTransferData(VampireTabbedDragGesture.DATAFLAVOR);
				if (t.getSource() == panel) {
					e.acceptDrop(DnDConstants.ACTION_MOVE);
					// taken from the pointer: SelfClient.getParent() skips the content pane, so
					// e.getLocation() is off by the frame's menu bar and insets
					Point p = MouseInfo.getPointerInfo().getLocation();
					SwingUtilities.convertPointFromScreen(p, panel);
					e.dropComplete(panel.moveComponentTo(t.getTab(), p.x, p.y));
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		e.rejectDrop();
	}
}
