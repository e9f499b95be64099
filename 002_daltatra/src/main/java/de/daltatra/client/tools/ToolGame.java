package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Image;

/**
 * Contract a tool class loaded by name has to implement.
 */
public interface ToolGame {
	//initially constructs the tool object
	void construct(Client master);
	
	/**
	 * Runs after construct and buildGUI have finished.
	 */
	void init();
	
	Image[] getToolImages();

	//receives a message sent to the tool
	void getData(int board, Data message);
}
