package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.Tutorial;

import java.awt.Event;
import java.awt.Graphics;

/**
 * Board zum Spielen einer lokalen Simulation einer Partie zu Anschauungszwecken.
 */
public class TutorialBoard extends BaseBoard implements ClientPanel
{
	private static final long serialVersionUID = 698657527228168279L;

	Tutorial tutorial;
	Graphics backG;

	/**
	 * Konstruktor
	 * 
	 * @param master
	 *            Spielclient
	 */
	public void construct(Client master)
	{
		this.master = master;
		tutorial = new Tutorial();
		tutorial.setBoard(this);
		tutorial.setMaster(master);
		tutorial.init();
		tutorial.start();
	}

	/**
	 * Beim Initialisieren: Channel betreten.
	 * 
	 * @param params
	 */
	public void init(String params)
	{
		// Entering the board joins this channel and records it in channler, which stop() clears
		// again.
		master.sendString("/channel ARMfeld"); 
		master.channler = "ARMfeld";
	}

	/**
	 * Beim Schließen: Tutorial anhalten und Channel vergessen
	 */
	public void stop()
	{
		tutorial.stop();
		master.channler = null;
	}

	/**
	 * Braucht von niemandem Daten
	 * 
	 * @param typ
	 * @param dat
	 */
	public void getData(int typ, Data dat)
	{
		// No data type is handled, so every incoming message is ignored.
		switch (typ)
		{
		}
	}

	/**
	 * Mausklick
	 * 
	 * @param ev
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean mouseDown(Event ev, int x, int y)
	{
		// The overlay master.to gets the click first. If it consumes the click, the tutorial never
		// sees it.
		if (master.to.mouseDown(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// A click in the top-left 40x40 square (exclusive bounds) leaves the board, and the
		// tutorial still receives the same click afterwards.
		if (x > 0 && x < 40)
			if (y > 0 && y < 40)
				master.sendLeave();
		tutorial.mouseDown(null, x, y);
		return true;
	}
	
	/**
	 * Maustaste losgelassen
	 * 
	 * @param ev
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean mouseUp(Event ev, int x, int y)
	{
		// Unlike the other handlers, release is not offered to master.to first.
		x = master.convert(x);
		y = master.convert(y);
		tutorial.mouseUp(null, x, y);
		return true;
	}

	/**
	 * Mausbewegung (ohne Klick)
	 * 
	 * @param ev
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean mouseMove(Event ev, int x, int y)
	{
		if (master.to.mouseMove(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		tutorial.mouseMove(null, x, y);
		return true;
	}

	/**
	 * Neu zeichnen
	 * 
	 * @param g
	 */
	public void paint(Graphics g)
	{
		backG = master.getOffScreenGraphics();
		// Painting can occur before construct() has created the tutorial.
		if (tutorial != null)
			tutorial.paint(backG);
		master.drawRest(g);
	}
}
