package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A tool displaying some text.
 */
public class InfoTool extends DialogTool
{
    Color sa = new Color (000, 000, 000, 128);
    /**
     * A single empty line lets paint run before setInfo is called.
     */
    String[] info = {""};


    /**
     * Create the InfoTool.
     *
     * @param img0    unused.
     * @param x       Left corner of the window.
     * @param y       Upper corner of the window.
     * @param width   Width of the window.
     * @param height  Height of the window.
     */
    public InfoTool(Image[] img0, int x, int y, int width, int height)
    {
        super (x, y, width, height);
    }


    /**
     * Init the tool. Delegates to DialogTool.
     *
     * @param master  The client this tools belongs to.
     */
    public void construct(Client master)
    {
        this.master = master;
        super.construct (master);
    }


    /**
     * Sets the info text to display.
     *
     * @param header  The headline, not changed if empty.
     * @param info  The info text.
     */
    public void setInfo(String header, String[] info)
    {
        this.info = info;
        // header must not be null; an empty header keeps the current headline.
        if (header.length () > 0)
        {
            setHeadLine (header);
        }
    }


    /**
     * Sets the info text to display without changing the headline.
     *
     * @param info  The info text.
     */
    public void setInfo(String[] info)
    {
        setInfo ("", info);
    }


    /**
     * Activates / deactivates button using button nr.
     *
     * @param nr  button id.
     * @param isActive  Button state.
     */
    public void setActiveButton(int nr, boolean isActive)
    {
        getTextButton (nr).setActive (isActive);
    }


    /**
     * Draws the tool at its current location, widened to fit the longest line.
     * Paints the info text centered.
     *
     * @param g  Graphics context to draw in.
     */
    public void paint(Graphics g)
    {
        Font olf = g.getFont ();
        g.setFont (ImageStore.info14Font);
        // The width only grows and never shrinks. A line 300 px wide makes the width 330. This
        // runs before super.paint, so the frame is drawn at the new width.
        for (int isw = 0; (info != null) && (isw < info.length); isw++)
        {
            if ((info[isw] != null) && (g.getFontMetrics ().stringWidth (info[isw]) > width - 30))
            {
                width = g.getFontMetrics ().stringWidth (info[isw]) + 30;
            }
        }

        super.paint (g);
        if (info == null)
        {
            return;
        }
        g.setFont (ImageStore.info14Font);
        g.setColor (ImageStore.textCol);
        for (int i = 0; i < info.length; i++)
        {
            if (info[i] != null)
            {
                // Each line is centered in width - 60, starting at x 30. Line i has its baseline
                // at 58 + 20 * i.
                g.drawString (info[i], 30 + (width - 60 - g.getFontMetrics ().stringWidth (info[i])) / 2, 34 + 8 + 16 + (i * 20));
            }
        }
        // Restores the caller's font.
        g.setFont (olf);

    }
}
