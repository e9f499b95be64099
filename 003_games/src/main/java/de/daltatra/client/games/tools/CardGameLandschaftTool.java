/*
 * Lets the player place two choices from toChoose. Clicking one of two 110-px squares marks it as
 * active and sets the board highlight seX/seY. addChoosenPlace then stores a board position for it
 * and hides it. Commit becomes enabled once both are placed. getToSend packs each placement into
 * one int, and getToPaint gives each placement's kind, number and position. The reset and commit
 * buttons must be set before setToChoose or reset, since setupButtons uses them.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CardGameLandschaftTool extends CardGameBaseTool
{
	final static int RSSIZE = 110;
	String[] info;
	Vector<int[]> choosen = new Vector<int[]>();
	/**
	 * Each row's [0] is drawn as feldImg[2][v + 1] and its [1] as zahlImg[v - 1], so [1] must be
	 * at least 1.
	 */
	int[][] toChoose = new int[2][2];
	/**
	 * Set to 1 once that choice is placed, which hides it and blocks clicking it again.
	 */
	int[] sum = new int[2];
	int activeL = -1;
	int[] cor = new int[2];
	TextRectangle tr = new TextRectangle();
	public TextButtonTool reset;
	public TextButtonTool commit;

	public CardGameLandschaftTool(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	public void setText()
	{
		cor[0] = 20;
		cor[1] = 95;
		tr.setText(sb.sonstText[10][2]);
		tr.setRect(new Rectangle(10, 60, 220, 50));
	}

	/**
	 * @param x x der Stelle
	 * @param y y der Stelle
	 */
	public void addChoosenPlace(int x, int y)
	{
		// Layout: [0] choice index, [1] x, [2] y. Calls without an active choice are ignored.
		int[] ass = new int[3];
		if (activeL > -1)
		{
			ass[0] = activeL;
			ass[2] = y;
			ass[1] = x;
			sum[activeL] = 1;
			choosen.addElement(ass);
			activeL = -1;
			setupButtons();
		}
	}

	public void setupButtons()
	{
		commit.setActive(true);
		reset.setActive(true);
		// Commit stays disabled until exactly two placements exist.
		commit.setDisabled(choosen.size() == 2 ? false : true);
		validate();
	}

	/**
	 * @return the activeL
	 */
	public int getActiveL()
	{
		return activeL;
	}

	/**
	 * @param activeL the activeL to set
	 */
	public void setActiveL(int activeL)
	{
		this.activeL = activeL;
	}

	/**
	 * @param toC the toChoose to set
	 */
	public void setToChoose(int toC[][])
	{
		this.toChoose = toC;
		reset();
	}

	public void reset()
	{
		setText();
		choosen.removeAllElements();
		sum = new int[2];
		activeL = -1;
		setupButtons();
	}

	public void mouseDown(int x, int y)
	{
		if (sum[0] < 1)
		{
			// Square 0 spans x 20 to 130 and y 95 to 205, exclusive; square 1 starts 10 px after
			// it, at x 140.
			if ((x > cor[0]) && (y > cor[1]) && (x < cor[0] + RSSIZE) && (y < cor[1] + RSSIZE))
			{
				activeL = 0;
				sb.seX = this.x + cor[0];
				sb.seY = this.y + cor[1];
				sb.repaint();
			}
		}
		if (sum[1] < 1)
		{
			if ((x > cor[0] + RSSIZE + 10) && (y > cor[1]) && (x < cor[0] + RSSIZE + RSSIZE + 10) && (y < cor[1] + RSSIZE))
			{
				activeL = 1;
				sb.seX = this.x + cor[0] + RSSIZE + 10;
				sb.seY = this.y + cor[1];
				sb.repaint();
			}
		}
	}

	public void paint(Graphics g)
	{
		int rx;
		int ry;
		super.paint(g);
		tr.setGraphics(g);
		tr.paint();
		rx = cor[0];
		ry = cor[1];
		for (int i = 0; i < toChoose.length; i++)
		{
			if (sum[i] < 1)
			{
				g.drawImage(sb.feldImg[2][toChoose[i][0] + 1], rx, ry, null);
				g.drawImage(sb.zahlImg[toChoose[i][1] - 1], rx + 39, ry + 39, null);
			}
			rx += RSSIZE + 10;
		}
	}

	public IntVector getToSend()
	{
		IntVector ret = new IntVector();
		for (int i = 0; i < choosen.size(); i++)
		{
			// Example: choice 1 at (-3, 5) packs to 1 | 97 << 10 | 105 << 20 = 110199809. x + 100
			// must stay below 1024 to fit its field.
			int[] dat = choosen.elementAt(i);
			// id | x+100 << 10 | y+100 << 20
			ret.addElement((dat[0] | ((dat[1] + 100) << 10) | ((dat[2] + 100) << 20)));
		}
		return ret;
	}

	public boolean ok()
	{
		if (choosen.size() == 2) return true;
		return false;
	}

	public int[][] getToPaint()
	{
		// Each row holds the choice's two toChoose values followed by its x and y.
		int[][] ret = new int[choosen.size()][4];
		for (int i = 0; i < choosen.size(); i++)
		{
			int[] dat = choosen.elementAt(i);
			ret[i][0] = toChoose[dat[0]][0];
			ret[i][1] = toChoose[dat[0]][1];
			ret[i][2] = dat[1];
			ret[i][3] = dat[2];

		}
		return ret;
	}

}
