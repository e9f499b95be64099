/*
 * Declares hooks for building and updating a sub-panel's GUI, plus two entry points that take
 * data.
 */
package de.daltatra.client.boards;

import de.Data;

public interface SubCompPanel {
	public void buildGUI();
	public void updateGUI();
	public void getDataThreadSave(int typ, Data dat);
	public void getNioDataThreadSave(int typ, Data dat);
}
