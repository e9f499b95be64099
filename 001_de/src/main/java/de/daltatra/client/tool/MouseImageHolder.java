package de.daltatra.client.tool;

import java.awt.Image;

/**
 * Objekte, die ein Mausbild zur Anzeige bereitstellen.
 */
public interface MouseImageHolder {
	/**
	 * liefert das Mouseimage zurück welches angezeigt werden soll oder <code>null</code>
	 */
	Image getMouseImage();
	
}
