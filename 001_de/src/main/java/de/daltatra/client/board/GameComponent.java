/*
 * Contract for a board component with a start and stop lifecycle, a result, property and session
 * data setters, and callbacks for mouse and text input.
 */
package de.daltatra.client.board;

import de.daltatra.client.base.InputStats;

import java.util.Properties;

public interface GameComponent {
    void init();
    void start();
    void stop();
    Object getResult();
    void setProps(Properties props);
    void setSessionData(Properties props);
	void mouseDown(int x, int y);
    void mouseUp(int x, int y);
    void mouseMove(int x, int y);
    void inputSubmit(String text);
    void inputChange(InputStats is);
}
