/*
 * Shows a background with a booth picture and two text lines on the master's off-screen buffer.
 * Message type 4545 replaces both texts. run reloads the booth picture every 30 seconds from
 * MediaStreamReader.basePicUrl, swapping it under tracker ID 6, and repaints. Mouse handling only
 * forwards events to master.to.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.media.MediaStreamReader;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

public class MesseBoard extends LocalPanel implements ClientPanel,Runnable
{

	Font bigFont = new Font("Helvetica",Font.BOLD,36);

	Font smallFont = new Font("Helvetica",Font.BOLD,10);
	
	MediaTracker tracker;
	
    Image st1Img; // booth image, reloaded periodically

    Image st2Img;
	
    Image bgImg; // background image
    
    Graphics backG; // background canvas
	
	String mainText = "SpieleAutoren Chat - Messe";
	
	String subText = "";
	
    public MesseBoard()
    {
		super();
	}

    protected boolean localInit()
	{
		tracker = new MediaTracker(this);
		
		bgImg = getImage("bg.jpg");
		st1Img = getImage("stand1.jpg");
		tracker.addImage(bgImg, 5);
		tracker.addImage(st1Img, 5);
		
		try
		{	tracker.checkID(5, true);
			tracker.waitForID(5); }
		catch (Exception ex)
		{ }
		
		return true;
	}
	
    public void getData(int typ, Data dat)
	{
		switch (typ)
		{			
			case 4545:
			
				mainText = (String) dat.v.elementAt(0);
				
				subText = (String) dat.v.elementAt(1);
		
				repaint();
				
				break;
		}
	}

    public void run()
	{
		while (!quit)
		{	try
			{ Thread.sleep(30000); }
			catch (Exception ex)
			{ }
			// The previous picture is removed from the tracker and flushed so the reload fetches
			// fresh data.
			if (st1Img != null) // stop this currently on show
			{
			 tracker.removeImage(st1Img);
			 st1Img.flush();
			}
			try
			{
			 st1Img = Toolkit.getDefaultToolkit().getImage(new URL(MediaStreamReader.basePicUrl + "messePics/stand1.jpg"));
			 System.out.println("gozt image)");
			 }
			catch (Exception ex)
			{}
			tracker.addImage(st1Img, 6);
			try
			{ tracker.checkID(6, true);
			  tracker.waitForID(6); }
			catch (Exception ex)
			{  }
			repaint();
		}
	}

    public void setBoard()
	{  repaint(); }


	public boolean mouseDrag(Event e, int x, int y) 
	{	if (master.to.mouseDrag(x, y))
		{	repaint();
			}
		// Drags are always reported as handled, even when master.to did not use them.
		return true; }	

	// get if mouse is pressed:
    public boolean mouseDown(Event e, int x, int y)
	{	if (master.to.mouseDown(x, y))
		{	repaint();
			return true; }
	return false; }

    public void paint(Graphics g)
	{
		backG = master.getOffScreenGraphics();
		backG.setColor(Color.black);
		backG.drawImage(bgImg, 0, 0, this);
		
		if (st1Img != null) backG.drawImage(st1Img, 28, 19, this);
		
		if (mainText != null)
		{
		  backG.setFont(bigFont);
		  // mainText is centred on x = 305 by subtracting half its width, with its baseline at y =
		  // 370.
		  backG.drawString(mainText, 305 - backG.getFontMetrics().stringWidth(mainText)/2, 370);
		}

		if (subText != null)
		{
		  backG.setFont(smallFont);
		  backG.drawString(subText, 28, 320);
		}
	
        master.drawRest(g);
	}

}
