package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.games.boards.LoewenherzBoard;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A tool displaying information and images.
 */
public class InfoBildTool extends InfoTool
{
    Image[] bilder;
    int[][] bildKor;
    int anz = 0;
    LoewenherzBoard lb;


    /**
     * Create the InfoBildTool.
     * @param img     Passed on to InfoTool.
     * @param x2      Left corner of the window.
     * @param y2      Upper corner of the window.
     * @param width2  Width of the window.
     * @param height2 Height of the window.
     */
    public InfoBildTool(Image[] img, int x2, int y2, int width2, int height2)
    {
        super (img, x2, y2, width2, height2);
        // A single empty slot. bildKor[1] stays (0, 0), and nothing is drawn until setBild raises
        // anz.
        bilder = new Image[1];
        bildKor = new int[2][2];
        bildKor[0][0] = 82;
        bildKor[0][1] = 10;
    }


    /**
     * Create the InfoBildTool.
     * @param img     Passed on to InfoTool.
     * @param x2      Left corner of the window.
     * @param y2      Upper corner of the window.
     * @param width2  Width of the window.
     * @param height2 Height of the window.
     * @param imgPic  The images to display.
     * @param par     The positions of the first two images.
     */
    public InfoBildTool(Image[] img, int x2, int y2, int width2, int height2, Image[] imgPic, int[][] par)
    {
        super (img, x2, y2, width2, height2);
        // anz stays 0, so these images are not drawn until setBilder or setBild is called.
        bilder = new Image[imgPic.length];
        bildKor = new int[Math.max(2, imgPic.length)][2];
        for (int i = 0; i < imgPic.length; i++)
        {
            bilder[i] = imgPic[i];
        }
        // par must have at least two rows; only the first two positions are kept.
        for (int i = 0; i < 2; i++)
        {
            bildKor[i][0] = par[i][0];
            bildKor[i][1] = par[i][1];
        }
    }


    /**
     * Init the tool. Delegates to the super class.
     * @param ml The client this tools belongs to.
     */
    public void construct(Client ml)
    {
        master = ml;
        super.construct (ml);
    }


    /**
     * Sets the Image informations
     * @param newBild Array containing the Images.
     * @param par Array containing the Positions.
     */
    public void setBilder(Image[] newBild, int[][] par)
    {
        bilder = new Image[newBild.length];
        // bildKor always has at least two rows, so par must have max(2, newBild.length) rows.
        int lauf = 2;
        if (newBild.length > 2)
        {
            lauf = newBild.length;
        }
        bildKor = new int[lauf][2];
        for (int i = 0; i < newBild.length; i++)
        {
            bilder[i] = newBild[i];
        }
        for (int i = 0; i < lauf; i++)
        {
            bildKor[i][0] = par[i][0];
            bildKor[i][1] = par[i][1];
        }
        anz = newBild.length;
    }


    public void setBild(Image bild, int nr)
    {
        bilder[nr] = bild;
        // Images after index nr are hidden; for example, setBild(x, 0) leaves only the first image
        // shown.
        anz = nr + 1;
    }


    public void setNoBild()
    {
        anz = 0;
    }


    /**
     * Paints the info text and the images below it.
     * @param g2  Graphics context to draw in.
     */
    public void paint(Graphics g2)
    {
        Font olf = g2.getFont();
        int cnt = 0;
        super.paint (g2);
        if ((bilder != null) && (info != null))
        {
            // Counts trailing null or empty info lines, so the images start right under the last
            // real line. For example, 5 lines with 2 empty gives a base y of 32 + 3 * 20 = 92.
            for (int i = info.length - 1; (i >= 0) && ((info[i] == null) || (info[i].length () == 0)); i--)
            {
                cnt++;
            }
            for (int i = 0; i < anz; i++)
            {
                if (bilder[i] != null)
                {
                    // The 20 px per line matches the line spacing in InfoTool.paint.
                    g2.drawImage (bilder[i], 30 + bildKor[i][0], 32 + (info.length - cnt) * 20 + bildKor[i][1], null);
                }
            }
        }
        g2.setFont (olf);

    }

}
