package de.daltatra.client.mod;

import java.awt.Component;

/**
 * common interface of the mod's chat windows
 */
public interface ClientModWindow
{
    /**
     * gives input text field of this window
     *
     * @return input text field of this window
     */
    public Component getInput();

    /**
     * gives text area of this window
     *
     * @return text area of this window
     */
    public ClientModTextArea getTextArea();

    /**
     * returns the adress of this window - channel/tell
     * without channel prefix
     *
     * @returns the teller without channel prefix
     */
    public String getAddr();

    /**
     * checks if this window displays a channel
     *
     * @return true, if it displays a channel, otherwise false
     */
    public boolean isChannel();

    /**
     * checks if this window displays a tell
     *
     * @return true, if it displays a tell, otherwise false
     */
    public boolean isTell();

    /**
     * checks if this is mainframe
     *
     * @return true if it is mainchat, otherwise false
     */
    public boolean isMainChat();

    /**
     * gives this tellframe
     *
     * @return tellframe object
     */
    public ClientModTellFrame getTellFrame();
}
