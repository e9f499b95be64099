/*
 * A panel for picking one of six resource kinds. setup stores the counts and marks the kinds with
 * a count above zero. Clicking a kind's column sets chosen and enables commit, and reset clears
 * the pick. setText(t) shows sonstText[17][t + 2]. The reset and commit buttons must be assigned
 * before setup or reset.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameRSArtTool extends CardGameBaseTool
{

	final static int SIZE = 50;
	final static int RSSIZE = 40;
	TextRectangle tr = new TextRectangle();

	public TextButtonTool reset;
	public TextButtonTool commit;
	int chosen = -1;
	boolean[] chooseable = new boolean[6];
	int player = -1;

	/**
	 * Counts per kind, stored by reference from setup. paint shows at most two icons per kind.
	 */
	int[] anz = new int[6];

	public CardGameRSArtTool(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	public void setText(int t)
	{
		tr.setText(sb.sonstText[17][t + 2]);
		tr.setRect(new Rectangle(10, 50, 220, 50));
	}

	/**
	 * @return the chosen
	 */
	public int getChosen()
	{
		return chosen;
	}

	/**
	 * @param chosen the chosen to set
	 */
	public void setChosen(int chosen)
	{
		this.chosen = chosen;
	}

	public void setup(int[] counts, int pl)
	{
		this.player = pl;
		this.chosen = -1;
		this.anz = counts;
		for (int i = 0; i < 6; i++)
			if (anz[i] > 0)
				chooseable[i] = true;
			else chooseable[i] = false;
		reset.setDisabled(false);
		commit.setDisabled(true);

	}

	public void mouseDown(int x, int y)
	{
		for (int i = 0; i < 6; i++)
		{
			// Column i is hit for x from 10 + 40i to 10 + 40i + 32 and y from 120 to 120 + 40 *
			// anz[i]. A kind with count 0 has an empty y range and cannot be picked; with count 2,
			// y runs from 120 to 200.
			if ((x > 10 + i * RSSIZE) && (x < 10 + i * RSSIZE + RSSIZE - 8) && (y > 120) && (y < 120 + anz[i] * RSSIZE))
			{
				this.chosen = i;
				setup();
				validate();
			}
		}
	}

	public void reset()
	{
		chosen = -1;
		reset.setDisabled(false);
		commit.setDisabled(true);
	}

	public void setup()
	{
		commit.setDisabled(chosen == -1);
	}

	public void paint(Graphics g)
	{
		super.paint(g);

		for (int i = 0; i < 6; i++)
		{
			if (chooseable[i])
			{
				g.drawImage(sb.rsImg[i], 10 + i * RSSIZE, 120, null);
				if (anz[i] > 1) g.drawImage(sb.rsImg[i], 10 + i * RSSIZE, 160, null);
				// The chosen column is overlaid 80 px high when two icons show, else 40.
				if (chosen == i)
				{
					g.setColor(sb.glowCol);
					g.fillRect(10 + i * RSSIZE, 120, RSSIZE, (anz[i] > 1) ? 80 : 40);
				}
			}
		}
		tr.setGraphics(g);
		tr.paint();

	}
}
