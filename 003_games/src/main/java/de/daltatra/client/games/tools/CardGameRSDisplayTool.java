/*
 * Paints a 100x282 panel for the player selected by setSpielerId. Beside the icons rsImg[0..5] it
 * shows the six counts from sb.rs[id], and a seventh row shows rsImg[7] with
 * getStatusInfo()[id][9]. The board must be set through setCardGameBoard before paint.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.CardGameBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;

public class CardGameRSDisplayTool extends BaseTool
{

	protected CardGameBoard sb;
	int id = 0;

	public void setCardGameBoard(CardGameBoard board) {
		sb = board;
	}

	public CardGameRSDisplayTool(int x, int y)
	{
		this.width = 100;
		this.height = 282;
	}

	public void setSpielerId(int id)
	{
		this.id = id;
	}

	public void paint(Graphics g)
	{
		g.setColor(sb.glowCol3);
		g.fillRoundRect(0, 0, width, height, 20, 20);
		g.setColor(new Color(0, 0, 0));
		g.drawRoundRect(0, 0, width, height, 20, 20);
		g.drawRoundRect(2, 2, width - 4, height - 4, 20, 20);
		g.setColor(Color.black);
		g.setFont(ImageStore.norm18Font);
		String str = sb.sonstText[3][2];
		g.drawString(str, width / 2 - g.getFontMetrics().stringWidth(str) / 2, 32);
		g.setColor(ImageStore.textCol);
		g.setFont(ImageStore.verylargeFont);
		// Rows sit 32 px apart from y 42, with each count's baseline 25 px below its row top.
		for (int i = 0; i < 6; i++)
		{
			g.setColor(sb.glowCol3);
			g.fillRect(22, 42 + i * 32, 28, 28);
			g.setColor(new Color(0, 0, 0));
			g.drawRect(22, 42 + i * 32, 28, 28);
			g.drawImage(sb.rsImg[i], 22, 42 + i * 32, 28, 28, null);
			g.drawString(sb.rs[id][i] + "", 56, 42 + i * 32 + 25);
		}

		// The extra row reuses the same layout at index 6, so its top is y 234 and its icon ends
		// at 262, inside the 282 height.
		int i = 6;

		g.setColor(sb.glowCol3);
		g.fillRect(22, 42 + i * 32, 28, 28);
		g.setColor(new Color(0, 0, 0));
		g.drawRect(22, 42 + i * 32, 28, 28);
		g.drawImage(sb.rsImg[7], 22, 42 + i * 32, 28, 28, null);
		g.drawString(sb.getStatusInfo()[id][9] + "", 56, 42 + i * 32 + 25);
	}

}
