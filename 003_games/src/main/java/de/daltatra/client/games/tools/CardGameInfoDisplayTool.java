/*
 * Builds and paints an info box for a pile, card or event chosen by an id, reading all data from
 * the shared CardGameBoard. setCardGameBoard must come first, then setInfo, then paint. setInfo
 * fills headLine, the text lines and, for some ids, the wrapped block tr, and sizes the box:
 * 400x300 when a top card is shown, else 300x120. Ids from 900 show event texts, ids from 800 read
 * piles through sb.getUs(), and lower ids read sb directly. paint draws the frame, the headline
 * and the lines, and for some ids a card image and a row of cost icons taken from
 * CardGameBoard.costs.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.CardGameBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameInfoDisplayTool extends BaseTool
{

	/**
	 * Both setInfo and paint dereference this, so it must be set before either is called.
	 */
	protected CardGameBoard sb;
	/**
	 * The id last given to setInfo; paint derives its pile index and cost row from it again.
	 */
	int id = 0;
	String headLine = "";
	TextRectangle tr = new TextRectangle();
	/**
	 * Set only for ids of 900 and up; paint then draws tr in place of the text lines.
	 */
	boolean useTr = false;
	/**
	 * Marks that a top card is shown; paint also uses it to place the cost row.
	 */
	boolean big = false;
	String[] text = new String[0];
	String[] stapelNames = {"Siedlungen", "Städte", "Strassen", "Landschaften", "Ereignisstapel", "Ablagestapel"};
	String[] gamestapelNames = {t("Basiskarten"), t("Zeit der Wirren"), t("Zeit des Goldes"), t("Zeit des Fortschritts"), t("Zeit der Intrigen"), t("Zeit der Handelsherren"), t("Zeit der Barbaren")};

	public void setCardGameBoard(CardGameBoard board) {
		sb = board;
	}

	/**
	 * x and y are not used, and setInfo overrides the 100x80 size.
	 */
	public CardGameInfoDisplayTool(int x, int y)
	{
		this.width = 100;
		this.height = 80;
		gamestapelNames[1] = t("Zeit der Wirren");
		gamestapelNames[2] = t("Zeit des Goldes");
	}

	public void setInfo(int id)
	{
		gamestapelNames[1] = t("Zeit der Wirren");
		gamestapelNames[2] = t("Zeit des Goldes");

		this.useTr = false;
		this.big = false;
		this.id = id;
		int sbi = 0;
		// Pile ids below limit get a name from gamestapelNames and a top card; ids at or above it
		// use the first directDiscard entry for the server instead.
		int limit = 15;
		if (sb.getServerId() == 86 + 4) limit = 16;
		if (id >= 900)
		{
			headLine = sb.ereignisText[id - 900][2];
			text = new String[1];
			text[0] = sb.ereignisText[id - 900][3];
			this.useTr = true;
			tr.setText(text[0]);
		}
		else if (id >= 800)
		{
			// Ids 800 to 805 show headline sonstText[7][2..7] and the size of piles 0 to 5.
			if (id - 800 < 6)
			{
				headLine = sb.sonstText[7][2 + id - 800];
				text = new String[1];
				text[0] = sb.sonstText[7][8] + " " + sb.getUs().getStapelSize(id - 800);
			}
			else if (id - 800 > 9)
			{
				// Any exception during the lookups leaves the headline empty. Example: id 812
				// reads getStapelsetup()[2], getStapelBack(8) and the size of pile 8.
				try
				{
					sbi = sb.getStapelsetup()[id - 800 - 10];
					headLine = (id - 800 < limit) ? gamestapelNames[sb.getUs().getStapelBack(id - 810 + 6)] :
							((CardGameBoard.directDiscard[sb.getServerId()
							- 86].length > 0) ? sb.cardText[CardGameBoard.directDiscard[sb.getServerId()
							- 86][0] + 1][2] : "");
				}
				catch (Exception e)
				{
					headLine = "";
				}
				text = new String[2];
				// The size value holds a second count above bit 10, so & 1023 keeps only the low
				// part: 2053 gives 5, while >> 10 gives 2.
				text[1] = sb.sonstText[7][8] + " " + (sb.getUs().getStapelSize(id - 800 - 10 + 6) & 1023);
				text[0] = "";
				if ((id - 800 >= limit) && (CardGameBoard.directDiscard[sb.getServerId() - 86].length > 0))
				{
					// Server id minus 86, lowered by one above 3: 87 gives 1, 91 gives 4.
					int sid = sb.getServerId() - 86;
					if (sid > 3) sid--;
					// Ablagestapel
					text[0] = gamestapelNames[sid];
				}

				// The first-card index id - 804 names the same pile as id - 810 + 6, so 810 reads
				// pile 6.
				if (((id - 800) > 5) && ((id - 800) < limit) && (sb.getUs().getStapelFirstCard((id - 800) - 4) > 0))
				{
					String countText = text[1];
					String nameText = text[0];
					// Keeps the name and count lines and adds the card title as a third line,
					// while tr gets the card body text.
					text = new String[3];
					text[0] = nameText;
					text[1] = countText;
					text[2] = sb.cardText[sb.getUs().getStapelFirstCard((id - 800) - 4) + 1][2];
					tr.setText(sb.cardText[sb.getUs().getStapelFirstCard((id - 800) - 4) + 1][3]);
					this.big = true;
					width = 400;
					height = 300;
				}
			}
		}
		else if (id < 6)
		{
			// The player's own piles 0 to 5, handled like ids 800 to 805 but read from sb.
			headLine = sb.sonstText[7][2 + id];
			text = new String[1];
			text[0] = sb.sonstText[7][8] + " " + sb.getStapelSize(id);
		}
		else if (id > 9)
		{
			try
			{
				headLine = (id < limit) ? gamestapelNames[sb.getStapelBack((id - 10
						+ 6))] : ((CardGameBoard.directDiscard[sb.getServerId()
						- 86].length > 0) ? sb.cardText[CardGameBoard.directDiscard[sb.getServerId()
						- 86][0] + 1][2] : "");
			}
			catch (Exception e)
			{
				headLine = "";
			}
			text = new String[2];
			text[0] = "";
			text[1] = sb.sonstText[7][8] + " " + (sb.getStapelSize(id - 10 + 6) & 1023);
			// For iAmId 1 on pile id 15 with open stacks, the count comes from the bits above 10.
			if ((sb.iAmId == 1) && (id == 15) && (sb.hasOpenStacks()))
			{
				text[1] = sb.sonstText[7][8] + " " + (sb.getStapelSize(id - 10 + 6) >> 10);
			}
			if ((id >= limit) && (CardGameBoard.directDiscard[sb.getServerId() - 86].length > 0))
			{
				int sid = sb.getServerId() - 86;
				if (sid > 3) sid--;
				// Ablagestapel
				text[0] = gamestapelNames[sid];
			}
			if ((id > 5) && (id < limit) && (sb.getStapelFirstCard(id - 4) > 0))
			{
				String countText = text[1];
				String nameText = text[0];
				text = new String[3];
				text[0] = nameText;
				text[1] = countText;
				text[2] = sb.cardText[sb.getStapelFirstCard(id - 4) + 1][2];
				tr.setText(sb.cardText[sb.getStapelFirstCard(id - 4) + 1][3]);
				this.big = true;
				width = 400;
				height = 300;
			}
		}
		// Applied last so that every id without a top card gets the small box.
		if (big == false)
		{
			this.width = 300;
			this.height = 120;
		}

	}

	public void paint(Graphics g)
	{
		g.setColor(sb.glowCol3);
		g.fillRoundRect(0, 0, width, height, 20, 20);
		g.setColor(new Color(0, 0, 0));
		g.drawRoundRect(0, 0, width, height, 20, 20);
		g.drawRoundRect(2, 2, width - 4, height - 4, 20, 20);
		// Sets the rect that the event text uses; the card branch moves it later.
		tr.setRect(new Rectangle(5, 30, width, height));
		g.setColor(Color.black);
		g.setFont(ImageStore.norm18Font);
		String str = headLine;
		g.drawString(str, width / 2 - g.getFontMetrics().stringWidth(str) / 2, 22);
		g.setColor(ImageStore.textCol);
		g.setFont(ImageStore.verylargeFont);
		int cy = 40;
		g.setFont(ImageStore.norm14Font);
		// cy steps 14 px per non-null line and later places the cost row.
		if (useTr == false)
		{
			for (int i = 0; i < text.length; i++)
			{
				if (text[i] != null)
				{
					g.drawString(text[i], width / 2 - g.getFontMetrics().stringWidth(text[i]) / 2, cy);
					cy += 14;
				}
			}
		}
		else
		{
			tr.setGraphics(g);
			tr.paint();
		}
		int c = 0;
		// ad maps ids of 800 and up back to pile numbers, and other selects getUs(). Event ids end
		// up at 100 or above and draw no costs.
		int ad = id;
		int limit = 15;
		if (sb.getServerId() == 86 + 4) limit = 16;
		boolean other = false;
		if (ad >= 800)
		{
			ad -= 800;
			other = true;
		}
		int fc = -1;
		if (ad > 3) fc = (other) ? sb.getUs().getStapelFirstCard(ad - 4) : sb.getStapelFirstCard(ad - 4);
		// Costs are drawn for ad 0 to 2, for pile 15 with open stacks, or for a pile below limit
		// that has a top card. ca is the costs row: ad + 1, the directDiscard card + 1, or fc + 1.
		if ((ad < 3) || ((ad == 15) && (sb.hasOpenStacks())) || ((ad > 5) && (ad < limit) && (fc > 0)) == true)
		{
			int ca = ad + 1;
			if ((ad == 15) && (sb.hasOpenStacks())) ca = CardGameBoard.directDiscard[sb.getServerId() - 86][0] + 1;
			if ((ad > 5) && (ad < limit) && (fc > 0))
			{
				ca = fc + 1;
				// The card image goes on the left, and the body text is moved to x = 150, to its
				// right.
				g.drawImage(sb.feldImg[1][fc + 1], 10, cy - 8, null);
				tr.setRect(new Rectangle(150, cy, width - 150, height));
				tr.setGraphics(g);
				tr.paint();
			}
			// The row sits relative to the box bottom. Small box with one line: cy 54, so 54 + 120
			// - 160 + 36 = 50.
			int yo = cy + height - 160;
			if (big == false) yo += 36;
			// For each of six resource kinds, draws costs[ca][i] icons. c counts the icons across
			// all kinds, so each new icon sits 32 px right of the last.
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < CardGameBoard.costs[ca][i]; j++)
				{
					g.setColor(sb.glowCol3);
					g.fillRect(10 + c * 32, yo, 28, 28);
					g.setColor(new Color(0, 0, 0));
					g.drawRect(10 + c * 32, yo, 28, 28);
					g.drawImage(sb.rsImg[i], 10 + c++ * 32, yo, 28, 28, null);
				}
			}
		}
	}

}
