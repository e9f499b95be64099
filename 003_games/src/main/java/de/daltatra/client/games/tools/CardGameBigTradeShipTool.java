/*
 * Lets the player take a resource from the board field to the left or to the right of a given
 * field. setup looks up both neighbours and the player's own field, and decides which side may be
 * taken. It also preselects the side when only one qualifies. Mouse clicks switch the selection,
 * and the commit button is enabled only while a side is chosen. setCardGameBoard must run before
 * setup, because setup reads board data from sb. The reset and commit buttons must be assigned
 * before setup runs.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameBigTradeShipTool extends CardGameBaseTool {

	TextRectangle tr = new TextRectangle();

	public TextButtonTool reset;

	public TextButtonTool commit;

	/**
	 * Selected side: -1 for none, 0 for left, 1 for right.
	 */
	int chosen = -1;

	int self = 0;

	/**
	 * Whether each side (0 left, 1 right) may be picked; paint and mouseDown skip sides that are
	 * false.
	 */
	boolean[] chooseable = new boolean[2];

	int[] cor = new int[2];

	/**
	 * Resource kind of each neighbour, taken from slot 8 of that field and used as an index into
	 * sb.rsImg.
	 */
	int[] rs = new int[2];

	int player = -1;

	public CardGameBigTradeShipTool(int x, int y, int w, int h) {
		super(x, y, w, h);
		self = cor[0] > -100 && sb != null ? sb.getFeldAt(cor[0], y) : -1;
	}

	@Override
    public void setText() {
		try {
			// Loads column 4 of card text row 26; on any exception the trace is printed and the
			// rectangle keeps its previous text.
			tr.setText(prepareParam(sb.cardAnText[25 + 1][4]));
			tr.setRect(new Rectangle(10, 50, 220, 50));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setup(int[] coord, int playerIndex) {
		cor = coord;
		player = playerIndex;
		chosen = -1;
		// die entsprechenden Koord
		int y = cor[1] < 0 ? -1 : 1;
		int left = sb.getFeldAt(cor[0] - 1, y);
		int right = sb.getFeldAt(cor[0] + 1, y);
		self = cor[0] > -100 && sb != null ? sb.getFeldAt(cor[0], cor[1]) : -1;
		// Die moeglichen Rohstoffe
		rs[0] = sb.field[player][left][8];
		rs[1] = sb.field[player][right][8];
		int leftValue = sb.field[player][left][4];
		int selfValue = self > -1 ? sb.field[player][self][3] : 0;
		// A side qualifies only if the own field was found and the neighbour's slot 4 is at least
		// the own slot 3; with neighbour 2, own 2 qualifies, own 3 does not.
		if (self > -1 && sb.field[player][left][4] >= sb.field[player][self][3]) {
			chooseable[0] = true;
		} else {
			chooseable[0] = false;
		}
		if (self > -1
				&& sb.field[player][right][4] >= sb.field[player][self][3]) {
			chooseable[1] = true;
		} else {
			chooseable[1] = false;
		}
		// With exactly one qualifying side it is preselected so commit enables at once; with both
		// the player must click, with neither commit stays disabled.
		if (chooseable[0] && !chooseable[1])
			chosen = 0;
		if (!chooseable[0] && chooseable[1])
			chosen = 1;
		reset.setDisabled(false);
		commit.setDisabled(chosen == -1);
	}

	@Override
    public void mouseDown(int x, int y) {
		// Each hit box is 80x40 starting at x 10+i*140, y 85: left spans 10–90, right 150–230; the
		// comparisons are strict, so border pixels miss.
		for (int i = 0; i < 2; i++)
			if (chooseable[i] && x > 10 + i * 140 && x < 10 + i * 140 + 80
					&& y > 85 && y < 125) {
				chosen = i;
				setup();
				validate();
			}
	}

	public void reset() {
		chosen = -1;
		reset.setDisabled(false);
		commit.setDisabled(true);
	}

	public void setup() {
		commit.setDisabled(chosen == -1);
	}

	@Override
    public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		for (int i = 0; i < 2; i++) {
			if (chooseable[i]) {
				g.drawImage(sb.rsImg[rs[i]], 10 + i * 140, 85, null);
				// Reached only for a chooseable side, and setup marks a side chooseable only when
				// self > -1, so this field index is valid; a second icon 40px right shows an own
				// value above 1.
				if (sb.field[player][self][3] > 1)
					g.drawImage(sb.rsImg[rs[i]], 10 + i * 140 + 40, 85, null);
				if (chosen == i) {
					g.setColor(sb.glowCol);
					g.fillRoundRect(10 + i * 140, 85, 80, 40, 12, 12);
				}
			}
		}
		tr.setGraphics(g);
		tr.paint();
	}

	public int getChosen() {
		return chosen;
	}

	public void setChosen(int chosen) {
		this.chosen = chosen;
	}

	public int[] getCor() {
		return cor;
	}

	public void setCor(int[] cor) {
		this.cor = cor;
	}

}
