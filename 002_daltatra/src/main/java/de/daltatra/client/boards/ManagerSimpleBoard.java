/*
 * Shows a fixed 610×392 game-selection picture, finds the clickable areas by scanning a
 * colour-coded mask image, and lets the user pick one area and then choose one of two actions for
 * it. localInit loads the images and computes one bounding box per area; init then asks the
 * server, with message type 999, whether the board is open. getData receives that answer and
 * toggles closed. mouseMove sets the hovered area (gameSel), a first click fixes it in toStart,
 * and a second click sends message 991 or 990 with the area's id. run animates the 18 button
 * frames while an area is fixed, and paint draws the highlight, buttons and closed overlay into
 * the master's off-screen buffer.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class ManagerSimpleBoard extends LocalPanel implements ClientPanel,Runnable
{

    Graphics backG;
	
    Image bg;

    Image bg2;

    Image mask;

    Image clos;
	
    /**
     * ARGB pixels of the mask image, row-major, so the pixel at (x, y) is at index x + y*610.
     */
    int maske[] = new int[610 * 392];
	
    Image knoepfe[] = new Image[18];

    /**
     * Pairs of values: the even entry is the blue value an area has in the mask, and the odd entry
     * is the id sent for that area. For example, area 1 uses blue 16 and sends 96, so there are
     * lookup.length/2 = 9 areas.
     */
    int[] lookup = {
        0, 82, 16, 96, 32, 4, 48, 3, 64, 78, 80, 47, 96, 34, 112, 80, 128, 97
    };
    
    /**
     * One row per area as {minX, minY, maxX, maxY}, filled by localInit.
     */
    int[][] places;
	
    /**
     * Index of the area under the mouse, or -1; only updated while toStart is -1.
     */
    int gameSel = -1;
	
    /**
     * Area fixed by a click, whose action buttons are shown, or -1.
     */
    int toStart = -1;
    
    boolean closed = true;
	
    public ManagerSimpleBoard()
    {
        super();
        panelName = "Simpleman";
	}

    public void init(String s)
    {
        super.init(s);
        // Starts out closed until the reply to the 999 request below arrives in getData.
        closed = true;
        
        Data dat = master.makeData(999);
        master.sendDataObject(dat);
        
        gameSel = -1;
        toStart = -1;
    }
    
    protected boolean localInit()
    {
        MediaTracker tracker = Client.mediaTracker;
        bg = getImage("bg.jpg");
        bg2 = getImage("bg2.jpg");
        mask = getImage("mask.gif");
        clos = getImage("closed.gif");
        
        for (int i = 0; i < 18; i++)
        {
            knoepfe[i] = getImage(i + ".gif");
            tracker.addImage(knoepfe[i], 35);
        }
        
        tracker.addImage(clos, 35);
        tracker.addImage(bg, 35);
        tracker.addImage(bg2, 35);
        
        try
        {
            // ID 35 covers the buttons, the closed overlay and both backgrounds; the mask is not
            // added here because grabPixels waits for its pixels itself.
            tracker.checkID(35, true);
            tracker.waitForID(35);
        }
        catch (Exception ex)
        {
        }
        
        PixelGrabber pg = new PixelGrabber(mask, 0, 0, 610, 392, maske, 0, 610);
        
        try
        {
            pg.grabPixels();
        }
        catch (InterruptedException e)
        {
            System.err.println("interrupted waiting for pixels!");
        }
        
        if ((pg.getStatus() & ImageObserver.ABORT) != 0)
        {
            System.err.println("image fetch aborted or errored");
        }
        

        places = new int[lookup.length/2][4];
        
        for (int i = 0; i < places.length; i++)
        {
            // Minimum values start past the image edge and maximum values start at 0. An area with
            // no matching pixel therefore keeps a box that no point can fall inside.
            places[i][0] = 611;
            places[i][1] = 391;
	
            for (int x = 0; x < 610; x++)
                for (int y = 0; y < 392; y++)
                {
                    // A pixel belongs to area i only if it is fully opaque (alpha 255) and its low
                    // byte equals lookup[i*2].
                    if ((((maske[x + (y*610)] >> 24) & 0x0ff) == 255) &&
                        (((maske[x + (y*610)]) & 0x0ff) == lookup[i*2]))
                    {
                        if (x < places[i][0])
                            places[i][0] = x;
	            	
                        if (y < places[i][1])
                            places[i][1] = y;
	            	
                        if (x > places[i][2])
                            places[i][2] = x;
	            	
                        if (y > places[i][3])
                            places[i][3] = y;
                    }
                }
            
            System.out.println("GameSel place: " + i + "," + places[i][0] + "," + 
                               places[i][1] + "," + places[i][2] + "," + places[i][3]);
        }
        return true;
    }

    public void sendSpielen(int i)
    {
        Data dat = master.makeData(990);
        dat.v.addElement(new Integer(i));
        master.sendDataObject(dat);
    }
 
    public void sendZusehen(int i)
    {
        Data dat = master.makeData(991);
        dat.v.addElement(new Integer(i));
        master.sendDataObject(dat);
    }

    public void getData(int typ, Data dat)
    {
        switch (typ)
        {
            case 990:
                repaint();
                
                break;

            case 999:
            {
                String s = (String) dat.v.elementAt(0);
		
                if (s.length() == 0)
                    closed = true;
                else
                    closed = false;
		
                repaint();
            }
        }
    }
	
    public boolean mouseMove(Event e, int x, int y)
    {
        if (master.to.mouseMove(x, y))
        {
            repaint();
            
            return true;
        }
        
        // Coordinates are converted to board space before the hit test against places.
        x = master.convert(x);
        y = master.convert(y);
        
        if (closed) return true;
        
        if (toStart == -1)
        {
            int oSel = gameSel;
            gameSel = -1;
            
            for (int i = 0; i < places.length; i++)
            {
                // The comparisons are strict, so the box's own border pixels do not count as
                // inside.
                if ((x > places[i][0]) && (y > places[i][1]) && 
                    (x < places[i][2]) && (y < places[i][3]))
                {
                    gameSel = i;
                    
                    break;
                }
            }
            
            if (gameSel != oSel)
            {
                repaint();
            }
        }
        
        return false;
    }
	
    public boolean mouseDown(Event e, int x, int y)
    {
        if (master.to.mouseDown(x, y))
        {
            repaint();
            
            return true;
        }
                
        x = master.convert(x);
        y = master.convert(y);
        
        if (closed)
        {
            master.showDocument("http://www.portal.example/", "_new");
            
            return true;
        }
        
        // The action buttons share the drawing spot of the knoepfe frames (380, 280). With y >
        // 280, x 381..494 sends 991 and x 496..609 sends 990. x = 495 sends nothing.
        if ((toStart > -1) && (x > 380) && (x < 380+115) && (y > 280))
            sendZusehen(lookup[toStart * 2 + 1]);
            
        if ((toStart > -1) && (x > 380+115) && (x < 380+115+115) && (y > 280))
            sendSpielen(lookup[toStart * 2 + 1]);

        // Any click while an area is fixed closes the buttons. gameSel is reset here first, so the
        // check below cannot reopen them on the same click.
        if (toStart > -1)
        {
            toStart = -1;
            gameSel = -1;
            repaint();
        }
        
        if (gameSel > -1)
            toStart = gameSel;
                
        return false;
    }

    
    int anim = 0;

    public void run()
    {
        while (!quit)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // Frames advance only while the buttons are shown, cycling through 0..17 every 18 × 50
            // ms = 900 ms.
            if (toStart > -1)
            {
                anim++;
                
                if (anim == 18)
                    anim = 0;
                
                repaint();
            }
        }
    }

    public void paint(Graphics g)
    {
        backG = master.getOffScreenGraphics();

        backG.drawImage(bg, 0, 0, null);

        if (gameSel > -1)
        {
            // Clipping to the hovered box makes bg2 show only inside that area, drawn over bg.
            backG.clipRect(places[gameSel][0], places[gameSel][1], 
                           places[gameSel][2]-places[gameSel][0], places[gameSel][3]-places[gameSel][1]);
            
            backG.drawImage(bg2, 0, 0, null);
        }
        
        backG = master.getOffScreenGraphics();
        
        if (toStart > -1)
        {
            backG.drawImage(knoepfe[anim], 380, 280, null);
        }

        if (closed)
        {
            backG.drawImage(clos, 0, 0, null);
        }
        
        master.drawRest(g);
    }

}
