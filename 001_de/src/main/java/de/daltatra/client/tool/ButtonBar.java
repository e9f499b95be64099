/*
 * Lays out a horizontal 30-pixel-high bar of ButtonTool children from left to right and paints a
 * background image behind them. append places each button at the running offset lastOff, centres
 * it vertically and gives it the bar's listener, so setButtonListener must be called before append
 * for buttons to receive it. In ki mode only buttons named in strForKi are placed and activated;
 * the others are added but left inactive and take no space. The name-based methods take
 * comma-separated names and match children case-insensitively.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class ButtonBar extends BaseTool{
	/**
	 * Left edge for the next placed button; only buttons that are placed and activated move it
	 * forward.
	 */
	int lastOff=6;
	Image background;
	ButtonListener bl;
	
	public ButtonBar()
	{
		width=435;
		height=30;		
		x=0;y=0;
		background=ImageStore.getOneImage("ntoolPics/buttonleiste.png");
	}
	public Image getBackgroundImage()
	{
		return background;
	}

	public void setFullBackgroundImage()
	{
		BufferedImage bg=ImageStore.getOneImage("cardGamePics/menu/BUTTONLEISTE_TEIL_OB.png");
		if (bg!=null)
		{
			int w,wi;
			// The bar is as wide as the top area plus one tile: with topWidth 800, wi is 860 and
			// tiles are drawn at 0, 60, ..., 840, fifteen in all, with the last one clipped.
			w=0; wi=master.topWidth+60;
			if (background!=null)
			{
				background.flush();
				background=null;
			}
			background=new BufferedImage(wi,30,BufferedImage.TYPE_INT_ARGB);
			Graphics back=background.getGraphics();
			while (w< wi)
			{
				back.drawImage(bg,w,0,null);	
				w+=60;
			}
			back.dispose();
			width=wi;
		}
		else
		{
			width=435;	
		}
	}
	public void setDefaultBackgroundImage()
	{
		background=ImageStore.getOneImage("ntoolPics/buttonleiste.png");
		width=435;	
	}
	boolean kiMode=false;
	
	public void setKiMode(boolean ki)
	{
		kiMode=ki;
	}
	String[] strForKi={"hilfe","optionen","audio","zoom","zoom-m","tabellen","exit"};
	public void append(ButtonTool bt,int offset)
	{
		boolean inKi=false;
		if (kiMode)
		{
			for (int i = 0; i < strForKi.length; i++)
			{
				if (bt.name.equals(strForKi[i])) inKi=true;
			}
		}else inKi=true;
		add(bt);
		if (inKi)
		{

			bt.x=lastOff;
			// With the bar's 30-pixel height and a 24-pixel button, y is 15 - 12 = 3.
			bt.y=height/2-bt.height/2;
			// Example: from 6, a 40-wide button with offset 4 moves the next button to 50.
			lastOff+=bt.width+offset;
			if (bt.bl==null) bt.setButtonListener(bl);
			bt.setActive(true);
		}else
		{
			bt.setActive(false);			
		}
	}
	public void setBubbleText(String str,String text)
	{
		StringTokenizer st=new StringTokenizer(str,",");
		while (st.hasMoreTokens())
		{
			String na=st.nextToken();
			// Each child is cast to ButtonTool, so a child of any other type throws
			// ClassCastException here.
			Enumeration e=childs.elements();
			while (e.hasMoreElements())
			{
				ButtonTool bt=(ButtonTool) e.nextElement();
				if (bt.name.equalsIgnoreCase(na)) bt.setBubbleText(text,true);
			}
		}
	}
	/**
	 * Returns the first child whose name matches, ignoring case, or null if none does.
	 */
	public ButtonTool getButton(String str)
	{	
		Enumeration e=childs.elements();
		while (e.hasMoreElements())
		{
			ButtonTool bt=(ButtonTool) e.nextElement();
			if (bt.name.equalsIgnoreCase(str))
			{	
				return bt;
			}
		}
		return null;
	}
	public void disable(String str)
	{
		StringTokenizer st=new StringTokenizer(str,",");
		while (st.hasMoreTokens())
		{
			String na=st.nextToken();
			Enumeration e=childs.elements();
			while (e.hasMoreElements())
			{
				ButtonTool bt=(ButtonTool) e.nextElement();
				if (bt.name.equalsIgnoreCase(na))
				{	
					bt.disable();
				}
			}
		}
	}	
	public void enable(String str)
	{
		StringTokenizer st=new StringTokenizer(str,",");
		while (st.hasMoreTokens())
		{
			String na=st.nextToken();
			Enumeration e=childs.elements();
			while (e.hasMoreElements())
			{
				ButtonTool bt=(ButtonTool) e.nextElement();
				if (bt.name.equalsIgnoreCase(na))
				{	
					bt.enable();
				}
			}
		}
	}	
	public void disableAll()
	{
		if (childs==null) return;
		Enumeration e=childs.elements();
		while (e.hasMoreElements())
		{
			((ButtonTool) e.nextElement()).disable();
		}
	}
	public void enableAll()
	{
		if (childs==null) return;
		Enumeration e=childs.elements();
		while (e.hasMoreElements())
		{
			((ButtonTool) e.nextElement()).enable();
		}
	}


	public void setButtonListener(ButtonListener bl)
	{
		this.bl=bl;
	}
	
	public void paint(Graphics g)
	{
		// The background is shifted left by 220 pixels in ki mode and by 10 otherwise, which hides
		// that much of its left side.
		if (kiMode)
			g.drawImage(background,-220,0,null);
		else	
			g.drawImage(background,-10,0,null);
	}

}
