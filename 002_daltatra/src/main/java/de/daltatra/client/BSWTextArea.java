package de.daltatra.client;

import java.awt.Color;
import java.awt.Font;

/**
 * The area that shows the chat lines of the main chat and of each tell or channel window.
 */
public interface BSWTextArea {
    public void createNew(Client cl, String text, int w, int h);

    public void append(String text);

    public void setText(String text);

    public void setEditable(boolean e);

    public void setFont(Font f);

    public void setBackground(Color c);

    public void setForeground(Color c);

    public void validate();
}
