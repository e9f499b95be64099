/*
 * Callback with a single method, storyEnd, taking and returning nothing.
 */
package de.daltatra.client.board.menucomponents;

public interface StoryListener {
	void storyEnd();
}
