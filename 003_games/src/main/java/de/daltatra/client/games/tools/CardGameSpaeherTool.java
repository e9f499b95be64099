/*
 * Collects the scouting action's send data in a four-slot int array: field number, y coordinate,
 * event and action, filled through the setData overloads and read back by getSendData. setup
 * remembers the first two slots in cor and the player index, then calls reset. reset sets event
 * and action back to -1 and re-enables the buttons.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Braucht:
 * 0: Bodennummer (-1 falls nicht gesetzt)
 * 1: Bodenkoordinate y
 * 2: Ereignis (-1 falls nicht gesetzt)
 * 3: Aktion
 */
public class CardGameSpaeherTool extends CardGameBaseTool
{

	TextRectangle tr = new TextRectangle();

	int[] sendData = new int[4];// Bodennummer, Bodenk. y,Ereignis,Aktion

	public TextButtonTool cancel;

	public TextButtonTool ereig;

	public TextButtonTool hand;

	public TextButtonTool draw;

	/** Gemerkte Koordinaten aus sendData[0] und sendData[1]*/
	int[] cor = new int[2];

	int player = -1;

	public CardGameSpaeherTool(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	public void setText()
	{
		try
		{
			tr.setText(prepareParam(sb.sonstText[20][2]));
			tr.setRect(new Rectangle(10, 50, 220, 50));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		tr.setGraphics(g);
		tr.paint();
	}

	public void setData(int status)
	{
		sendData[2] = status;
	}

	public void setData(int x, int y, int status)
	{
		sendData[0] = x;
		sendData[1] = y;
		sendData[2] = status;
	}

	/**
	 * Returns the array itself, so a caller's writes change this tool's state directly.
	 */
	public int[] getSendData()
	{
		return this.sendData;
	}

	public void setSendData(int[] sendData)
	{
		this.sendData = sendData;
	}

	public void setSendDataAt(int sData, int index)
	{
		sendData[index] = sData;
	}

	public void reset()
	{
		sendData[3] = -1;
		sendData[2] = -1;
		cancel.setDisabled(false);
		ereig.setDisabled(false);
		// The hand button stays disabled while the player's value at [1][5] is zero or less, or
		// while sb.noActionCardPlay is set.
		hand.setDisabled(sb.getPlayerdat(sb.iAmId)[1][5] <= 0 || sb.noActionCardPlay);
		draw.setDisabled(false);
		validate();
	}

	public void setup(int plaIndex)
	{
		// cor keeps slots 0 and 1 as they were at setup, so later setData calls can overwrite
		// sendData without changing cor.
		cor[0] = sendData[0];
		cor[1] = sendData[1];
		player = plaIndex;
		reset();
	}

}
