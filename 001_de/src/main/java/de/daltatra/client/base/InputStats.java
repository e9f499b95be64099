/*
 * Editing state for one text input, kept per receiver by ListenerManager.
 */
package de.daltatra.client.base;

public class InputStats {

	public String inputLine = "";
	public int inputPos = 0;
	public int inputMode = 0;
	public int inputMaxLength = 20;
	public String validChars = null;
	
}
