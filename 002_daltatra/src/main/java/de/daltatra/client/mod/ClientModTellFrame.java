package de.daltatra.client.mod;

import de.daltatra.client.Client;
import de.daltatra.client.CollectionPanel;
import de.daltatra.client.TellFrame;

import java.awt.Component;
import java.util.Enumeration;

/**
 * class for Tell/Channel in TellFrame
 */
public class ClientModTellFrame extends TellFrame implements ClientModWindow {


    private static final long serialVersionUID = 7836221125850576723L;
    /**
     * InputPanel object for collection of tells
     */
    private ClientModInputPanel inputPanel = null;

    /**
     * constructor
     *
     * @param master reference to client base
     * @param who name
     * @param show boolean indicating if window should be shown
     * @param create passed on to the TellFrame
     */
    public ClientModTellFrame(Client master, String who, boolean show, boolean create)
    {
        // The window is always created hidden; whether it is shown is decided below, after
        // startInColFrame may have moved it into the collection frame.
        super(master, who, false, create);

        // Must run before anything else reads teller, because it strips the collection marker from
        // it.
        startInColFrame();

        // A window that ended up collected is never shown on its own here.
        if (show && !collect)
        {
            setVisible(true);
        }
    }

    /**
     * gives input text field of this window
     *
     * @return input text field of this window
     */
    public Component getInput()
    {
        return input;
    }

    /**
     * gives input component of this window
     *
     * @return input component of this window
     */
    public Component getInputComponent()
    {
        return inputPanel;
    }

    /**
     * gives text area of this window
     *
     * @return text area of this window
     */
    public ClientModTextArea getTextArea()
    {
        // Assumes the inherited textArea is a ClientModTextArea; any other type throws
        // ClassCastException.
        return (ClientModTextArea) textArea;
    }

    /**
     * gives this tellframe
     *
     * @return tellframe object
     */
    public ClientModTellFrame getTellFrame()
    {
        return this;
    }

    /**
     * checks if this window displays a channel
     *
     * @return true, if it displays a channel, otherwise false
     */
    public boolean isChannel()
    {
        // Channel windows are named with a "C " prefix, e.g. teller "C foo" is channel "foo".
        if (teller.startsWith("C "))
        {
            return true;
        }

        return false;
    }

    /**
     * checks if this window displays a tell
     *
     * @return true, if it displays a tell, otherwise false
     */
    public boolean isTell()
    {
        // An empty teller is neither tell nor channel, so setWindowPosition leaves such a window
        // untouched.
        if (teller.length() > 0 && !isChannel())
        {
            return true;
        }

        return false;
    }

    /**
     * checks if this is mainframe
     *
     * @return true if it is mainchat, otherwise false
     */
    public boolean isMainChat()
    {
        return false;
    }

    /**
     * returns the adress of this window - channel/tell
     * without channel prefix
     *
     * @returns the teller without channel prefix
     */
    public String getAddr()
    {
        if (teller.startsWith("C "))
        {
            return teller.substring(2);
        }

        return teller;
    }

    /**
     * sets text field for input within input panel in lower part of window
     *
     * @param location position of input (North / South etc.)
     */
    public void setInputField(String location)
    {
        // The old panel is removed first so repeated calls don't leave several input panels in the
        // window.
        if (inputPanel != null)
        {
            remove(inputPanel);
        }

        inputPanel = new ClientModInputPanel(this);
        // The text field always sits on the east side of the panel; location only places the panel
        // in the window.
        inputPanel.setInputField(input, "East");
        getContentPane().add(inputPanel, location);
    }

    /**
     * sets position, size and colors of this window depending on the
     * tell_ / channel_ parameters of the config, falling back to the
     * telldefault / channeldefault values
     */
    public void setWindowPosition()
    {
        String param = new String("");
        String label = new String("");

        if (isChannel())
        {
            label = "channel";
            param = "C ";
        }
        else
        {
            if (isTell())
            {
                label = "tell";
                param = "";
            }
            else
            {
                return; // main chat mustn't be adjusted
            }
        }

        boolean posChanged = false;
        boolean sizeChanged = false;

        // Keys are tell_<anything> or channel_<anything>. Parameter 0 names the window, 1-2 give
        // position, 3-4 size and 5-8 text and input colors. Invalid or missing values are skipped
        // one by one.
        Enumeration enu = ClientMod.cfg.propertyNames();

        while (enu.hasMoreElements())
        {
            String tmpParam = (String) enu.nextElement();

            if (!tmpParam.startsWith(label + "_"))
            {
                continue;
            }

            String keyword = ClientMod.cfg.getParameter(tmpParam, 0);

            // For channels the configured name is compared with the "C " prefix added back, e.g.
            // keyword "foo" matches teller "C foo".
            if (!teller.equals(param + keyword))
            {
                continue;
            }

            // position
            if (ClientMod.cfg.isIntParameter(tmpParam, 1) && ClientMod.cfg.isIntParameter(tmpParam, 2))
            {
                int posx = ClientMod.cfg.getIntParameter(tmpParam, 1);
                int posy = ClientMod.cfg.getIntParameter(tmpParam, 2);

                if (isInVirtualBounds(posx, posy))
                {
                    setLocation(posx, posy);
                    posChanged = true;
                }
                else
                {
                    // A rejected position leaves posChanged false, so the default position below
                    // still applies.
                    getTextArea().appendText("\n" + ClientMod.master.localCmd.DateTime() +
                                             "++ " +
                                             ClientModPrintf.format(ClientMod.str.wm[0],
                                                                new String[] {String.valueOf(posx),
                                                                              String.valueOf(posy),
                                                                              ClientMod.virtualBounds.
                                                                              toString()}));
                }
            }

            // size
            if (ClientMod.cfg.isIntParameter(tmpParam, 3) && ClientMod.cfg.isIntParameter(tmpParam, 4))
            {
                int width = ClientMod.cfg.getIntParameter(tmpParam, 3);
                int height = ClientMod.cfg.getIntParameter(tmpParam, 4);

                if (isMinWindowSize(width, height))
                {
                    setSize(width, height);
                    sizeChanged = true;
                }
                else
                {
                    getTextArea().appendText("\n" + ClientMod.master.localCmd.DateTime() +
                                             "++ " +
                                             ClientModPrintf.format(ClientMod.str.wm[1],
                                                                new String[] {String.valueOf(width),
                                                                              String.valueOf(height),
                                                                              String.valueOf(ClientMod.minWindowSize.
                                                                              getWidth()),
                                                                              String.valueOf(ClientMod.minWindowSize.
                                                                              getHeight())}));
                }
            }

            // text foreground
            if (ClientMod.cfg.isColorParameter(tmpParam, 5))
            {
                getTextArea().setForeground(ClientMod.cfg.getColorParameter(tmpParam, 5));
            }

            // text background
            if (ClientMod.cfg.isColorParameter(tmpParam, 6))
            {
                getTextArea().setBackground(ClientMod.cfg.getColorParameter(tmpParam, 6));
            }

            // input foreground
            if (ClientMod.cfg.isColorParameter(tmpParam, 7))
            {
                input.setForeground(ClientMod.cfg.getColorParameter(tmpParam, 7));
            }

            // input background
            if (ClientMod.cfg.isColorParameter(tmpParam, 8))
            {
                input.setBackground(ClientMod.cfg.getColorParameter(tmpParam, 8));
            }

            // Only the first matching entry is applied; later entries for the same window are
            // ignored.
            break;
        }

        // apply default values where no special setting was applied
        // position
        if (!posChanged && ClientMod.cfg.isIntParameter(label + "default", 0) &&
            ClientMod.cfg.isIntParameter(label + "default", 1))
        {
            // The shared counter cascades new windows by 20 pixels each. Because of the
            // post-increment, a window that finds 20 gets offset 420, and the next one, finding
            // 21, resets the counter to 0 and gets no offset.
            if ((ClientMod.windowCount++) > 20)
            {
                ClientMod.windowCount = 0;
            }

            int posx = ClientMod.cfg.getIntParameter(label + "default", 0) + (ClientMod.windowCount * 20);
            int posy = ClientMod.cfg.getIntParameter(label + "default", 1) + (ClientMod.windowCount * 20);

            // Unlike per-window values, an out-of-bounds default is dropped without a message.
            if (isInVirtualBounds(posx, posy))
            {
                setLocation(posx, posy);
            }
        }

        // size
        if (!sizeChanged && ClientMod.cfg.isIntParameter(label + "default", 2) &&
            ClientMod.cfg.isIntParameter(label + "default", 3))
        {
            int width = ClientMod.cfg.getIntParameter(label + "default", 2);
            int height = ClientMod.cfg.getIntParameter(label + "default", 3);

            // Same strict rule as isMinWindowSize: a size equal to the minimum is rejected.
            if (width > ClientMod.minWindowSize.getWidth() &&
                height > ClientMod.minWindowSize.getHeight())
            {
                setSize(width, height);
            }
        }
    }

    /**
     * moves this window into the collection frame if configured by the
     * tellto / channelto collect and window parameters
     */
    private void startInColFrame()
    {
        // The marker is removed so that isChannel and getAddr below see the plain name.
        if (teller.startsWith(CollectionPanel.MARKER))
        {
            teller = teller.substring(CollectionPanel.MARKER.length());
        }

        String param = isChannel() ? "channelto" : "tellto";
        boolean toCollect = false;

        // Entries are read by index until the first unset one; "*" matches every address.
        for (int i = 0; ClientMod.cfg.isSetParameter(param + "collect", i); i++)
        {
            if (ClientMod.cfg.getParameter(param + "collect", i).equals(getAddr()) ||
                ClientMod.cfg.getParameter(param + "collect", i).equals("*"))
            {
                toCollect = true;
                break;
            }
        }

        // Window entries win over collect entries, so a name listed here stays a separate window
        // even if collect holds "*".
        for (int i = 0; ClientMod.cfg.isSetParameter(param + "window", i); i++)
        {
            if (ClientMod.cfg.getParameter(param + "window", i).equals(getAddr()) ||
                ClientMod.cfg.getParameter(param + "window", i).equals("*"))
            {
                toCollect = false;
                break;
            }
        }

        if (toCollect)
        {
            toColFrame(teller);
        }
    }

    /**
     * checks, if a given position would be out of current virtual bounds:
     * if so, return false, otherwise true
     *
     * @param posx x-position to check
     * @param posy y-position to check
     *
     * @return true if window would be in bounds, otherwise false
     */
    public boolean isInVirtualBounds(int posx, int posy)
    {
        // Without known bounds no position is ever accepted.
        if (ClientMod.virtualBounds == null)
        {
            return false;
        }

        // The left and top edges may lie up to the minimum window size outside the bounds. With
        // bounds at x 0 and width 1920 and a minimum width of 100, posx from -100 to 1919 passes.
        if ((posx >= ClientMod.virtualBounds.getX() - ClientMod.minWindowSize.getWidth()) &&
            (posx < ClientMod.virtualBounds.getX() + ClientMod.virtualBounds.getWidth()) &&
            (posy >= ClientMod.virtualBounds.getY() - ClientMod.minWindowSize.getHeight()) &&
            (posy < ClientMod.virtualBounds.getY() + ClientMod.virtualBounds.getHeight()))
        {
            return true;
        }

        return false;
    }

    /**
     * checks, if a given windowsize is too small - so window parts couldn't be seen
     *
     * @param width of window
     * @param height of window
     *
     * @return true if window size is larger than the minimal windowsize, otherwise false
     */
    public boolean isMinWindowSize(int width, int height)
    {
        if (ClientMod.minWindowSize == null)
        {
            return false;
        }

        // Both dimensions must be strictly larger than the minimum; without a known minimum every
        // size is rejected.
        if (width <= ClientMod.minWindowSize.getWidth() ||
            height <= ClientMod.minWindowSize.getHeight())
        {
            return false;
        }

        return true;
    }

    /**
     * used to set sound at new messages by user
     *
     * @param sound whether to play a sound at new messages
     */
    public void setSound(boolean sound)
    {
        String name = "";

        if (isTell())
        {
            name = "tell";
        }
        else
        if (isChannel())
        {
            name = "channel";
        }

        // A configured tellmsgsound or channelmsgsound overrides the passed flag. For a window
        // that is neither, name stays empty and the plain msgsound keys are read.
        if (ClientMod.cfg.isSetParameter(name + "msgsound"))
        {
            sound = ClientMod.cfg.isSetOn(name + "msgsound");
        }

        // Addresses listed in msgsoundex get the opposite setting, e.g. sound on with "foo" listed
        // means no sound for foo.
        for (int i = 0; ClientMod.cfg.isSetParameter(name + "msgsoundex", i); i++)
        {
            if (ClientMod.cfg.getParameter(name + "msgsoundex", i).equals(getAddr()))
            {
                sound = !sound;
                break;
            }
        }

        super.setSound(sound);
    }

    /**
     * sends a message or runs it as mod command
     *
     * @param teller Teller
     * @param text Text to send
     */
    public void sendAway(String teller, String text)
    {
        // Variables are replaced before the prefix check, so text that expands to a /mod_ command
        // is run, not sent.
        text = ClientMod.command.replaceVariables(text, this);

        if (text.startsWith("/mod_") || text.startsWith("/mod-"))
        {
            // Mod commands are handled locally and never reach the server.
            ClientMod.command.runCommand(text, this);

            return;
        }

        super.sendAway(teller, text);
    }
}
