/*
 * Requires implementers to supply an Image through getDragImage.
 */
package de.daltatra.client.tool;

import java.awt.Image;

public interface DragImageHolder {
public Image getDragImage();
}
