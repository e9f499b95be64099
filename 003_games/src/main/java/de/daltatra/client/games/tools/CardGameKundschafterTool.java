/*
 * A CardGameBaseTool panel that wraps sonstText[6][2], after prepareParam, into a 220x50 text
 * area. It keeps three ints stored by setData and handed back by getSendData.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameKundschafterTool extends CardGameBaseTool
{

	TextRectangle tr = new TextRectangle();
	/**
	 * Returned by reference from getSendData and replaced whole by setSendData, so setData writes
	 * into whatever array is current.
	 */
	int[] sendData = new int[3];
	public TextButtonTool look;
	public TextButtonTool normal;

	public CardGameKundschafterTool(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	public void setText()
	{
		// Any failure in lookup or formatting is printed, and tr keeps its previous text.
		try
		{
			tr.setText(prepareParam(sb.sonstText[6][2]));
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
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		tr.setGraphics(g);
		tr.paint();

	}

	public void setData(int toBuild, int i, int j)
	{
		sendData[0] = toBuild;
		sendData[1] = i;
		sendData[2] = j;

	}

	/**
	 * @return the sendData
	 */
	public int[] getSendData()
	{
		return sendData;
	}

	/**
	 * @param sendData the sendData to set
	 */
	public void setSendData(int[] sendData)
	{
		this.sendData = sendData;
	}

}
