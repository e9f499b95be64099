/*
 * Shows an image divided into a gridW by gridH grid, tints the cell under the mouse and keeps a
 * clicked cell as the selection. The constructor sizes the dialog from the image and gets each
 * cell's size by integer division of the image size by the grid size. mouseMove sets the hover
 * cell, and mouseDown sets the selection, can swap in a per-cell sub line and re-adds the single
 * text button. paint draws the sub line, the hover tint, the image and then the selection.
 * getSelected reports the selection as a row-major cell index.
 */
package de.daltatra.client.tool;

import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A tool to select parts of an image map.
 */
public class ImageGridTool extends DialogTool
{
    Image img;
    Color over = new Color (255, 255, 000, 64);
    Color sel = new Color (255, 000, 000, 64);
    Color pure = new Color (255, 000, 000);
    int offX = 20;
    /**
     * The image starts below the headline area, 16 * 4 + 10 = 74 pixels from the top.
     */
    static final int offY = 16 * 4 + 10;
    int imX, imY, imH, imW;
    int gridW = 0;
    int gridH = 0;
    int cellW = 0;
    int cellH = 0;
    int overX = -1;
    int overY = -1;
    int selX = -1;
    int selY = -1;
    String subLine = "Kosten pro Baum - 15 M\u00fcnzen";
    String button;
    String[] subLines = null;
    Font subFont;

    public ImageGridTool(Image img2, String button, int x, int y, int w, int h)
    {
        // The dialog is the image plus a 20-pixel margin on each side (offX is 20), and 74 + 20
        // pixels taller than the image.
        super (x, y, img2.getWidth (null) + 40, img2.getHeight (null) + offY + 20);
        subFont = new Font ("TimesRoman", Font.PLAIN, 12);
        this.button = button;
        img = img2;
        imX = offX;
        imY = offY;
        imH = img2.getHeight (null);
        imW = img2.getWidth (null);
        gridW = w;
        gridH = h;
        // Integer division leaves a remainder strip at the right and bottom edges: a 302-pixel
        // image in 4 columns gives cellW 75, covering 300 pixels.
        cellW = imW / w;
        cellH = imH / h;
    }

    public void setSublines(String[] s)
    {
        subLines = s;
    }

    public void setHeadLine(String s1, String s2)
    {
        super.setHeadLine (s1);
        subLine = s2;
    }

    public int getSelected()
    {
        if (selX > -1)
        {
            // Row-major index: with gridW 4, cell (1, 2) gives 1 + 2 * 4 = 9; selY is always set
            // together with selX.
            return selX + selY * gridW;
        }
        return -1;
    }

    public void afterAdd(int i)
    {
        super.afterAdd (i);
    }

    public void setActive(boolean b)
    {
        super.setActive (b);
    }

    public void mouseDown(int mx, int my)
    {
        System.out.println ("Clicking: " + mx + "," + my);
        int rx = mx - imX;
        int ry = my - imY;
        // Only clicks inside the image change the selection; all clicks are still passed to the
        // superclass below.
        if ((ry >= 0) && (ry < imH) && (rx >= 0) && (rx < imW))
        {
            // Clamping maps the remainder strip to the last cell: for the 302-pixel example, rx
            // 301 gives 4, clamped to column 3.
            int gx = Math.min (rx / cellW, gridW - 1);
            int gy = Math.min (ry / cellH, gridH - 1);
            selX = gx;
            selY = gy;
            if (subLines != null)
            {
                // subLines needs at least gridW * gridH entries, indexed the same way as
                // getSelected.
                subLine = subLines[selX + selY * gridW];
            }

            // The button list is rebuilt on every valid click, so the dialog's button shows up
            // after the first selection.
            removeAllTextButtons ();
            addTextButton (button, 20);
            setActive (true);
        }

        super.mouseDown (mx, my);
    }

    public boolean mouseMove(int mx, int my)
    {

        System.out.println ("Moving: " + mx + "," + my);
        int rx = mx - imX;
        int ry = my - imY;
        if ((ry >= 0) && (ry < imH) && (rx >= 0) && (rx < imW))
        {
            int gx = rx / cellW;
            int gy = ry / cellH;
            overX = gx;
            overY = gy;
            validate();
        }
        else
        {
            // Only overX is reset, because paint tests overX alone before using overY.
            overX = -1;
            validate();
        }

        return false;
    }

    public void paint(Graphics g2)
    {
        super.paint (g2);
        int x = 0;
        int y = 0;
        String s1 = subLine;
        String s2 = null;
        // Only the first '|' splits; any later '|' stays in the second line.
        if (subLine.indexOf ('|') > -1)
        //a '|' splits the sub line into two lines
        {
            s1 = subLine.substring (0, subLine.indexOf ('|'));
            s2 = subLine.substring (subLine.indexOf ('|') + 1);
        }
        g2.setFont (ImageStore.info14Font);
        g2.setColor (ImageStore.shadowCol);
        // Centering uses (width - 60 - text width) / 2 plus a 20-pixel margin. The shadow is drawn
        // 2 pixels right and 1 pixel down before the text, so the text lies on top of it. The
        // baseline is at 32 + 12 + 14 = 58, and a second line goes 14 pixels lower.
        g2.drawString (s1, x + 20 + (width - 60 - g2.getFontMetrics ().stringWidth (s1)) / 2 + 2, y + 32 + 1 + 12 + 14);
        if (s2 != null)
        {
            g2.drawString (s2, x + 20 + (width - 60 - g2.getFontMetrics ().stringWidth (s2)) / 2 + 2, y + 32 + 1 + 12 + 14 + 14);
        }
        g2.setColor (ImageStore.textCol);
        g2.drawString (s1, x + 20 + (width - 60 - g2.getFontMetrics ().stringWidth (s1)) / 2, y + 32 + 12 + 14);
        if (s2 != null)
        {
            g2.drawString (s2, x + 20 + (width - 60 - g2.getFontMetrics ().stringWidth (s2)) / 2, y + 32 + 12 + 14 + 14);
        }

        // The hover tint is drawn before the image, so it shows only where the image is
        // transparent. The selection below is drawn after the image and always shows.
        if (overX > -1)
        {
            g2.setColor (over);
            g2.fillRect (imX + overX * cellW, imY + overY * cellH, cellW, cellH);
        }
        g2.drawImage (img, imX, imY, null);
        if (selX > -1)
        {
            g2.setColor (sel);
            g2.fillRect (imX + selX * cellW, imY + selY * cellH, cellW, cellH);
            g2.setColor (pure);
            // The raised frame sits one pixel outside the selected cell on every side.
            g2.draw3DRect (imX + selX * cellW - 1, imY + selY * cellH - 1, cellW + 1, cellH + 1, true);
        }

    }
}
