package de.daltatra.client.tool;

/**
 * stellt bereit, daß ein Tool ein ChangeEvent empfangen hat 
 */
public interface ChangeListener {
	/**
	 * Receives the tool whose input changed.
	 */
	public void inputChanged(BaseTool tool);
}
