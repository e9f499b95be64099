/*
 * Panel whose repaint requests go to the shared menu client's repaint instead.
 */
package de.daltatra.client.board;

import java.awt.Panel;

public class MenuCanvas extends Panel {

	public void repaint() {
		MenuBoard.master.repaint();
	}

}
