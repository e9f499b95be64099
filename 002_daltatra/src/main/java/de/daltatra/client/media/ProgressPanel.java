/*
 * Declares a single callback through which callers report progress as an integer value.
 */
package de.daltatra.client.media;

public interface ProgressPanel {
	void setProgress(int value);
}
