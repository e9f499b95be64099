package de.daltatra.client.vampire;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * What a dragged tab carries: the tab and the panel it is dragged out of. The only flavor is
 * VampireTabbedDragGesture.DATAFLAVOR, whose data is this object itself.
 */
public class VampireTabbedTransferable implements Transferable {

	private VampireTabbedPanel source;
	private VampireTab tab;

	public VampireTabbedTransferable(VampireTabbedPanel source, VampireTab tab) {
		this.source = source;
		this.tab = tab;
	}

	public VampireTabbedPanel getSource() {
		return source;
	}

	public VampireTab getTab() {
		return tab;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { VampireTabbedDragGesture.DATAFLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return VampireTabbedDragGesture.DATAFLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return this;
	}
}
