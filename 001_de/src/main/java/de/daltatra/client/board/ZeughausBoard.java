/*
 * Tile board whose image path and name identify it as the armoury board.
 */
package de.daltatra.client.board;

import de.daltatra.client.base.ClientPanel;

public class ZeughausBoard extends TileBoard implements ClientPanel {

	public String getPath() {
		return "zeughausPics";
	}

	public String getName() {
		return "zeughaus";
	}
	
}
