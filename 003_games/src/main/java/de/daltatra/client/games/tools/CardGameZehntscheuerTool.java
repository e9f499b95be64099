/*
 * Card-game panel that lets the player pick one of two card groups. setup(int[], int) stores the
 * count per group, makes a group chooseable only when its count is positive, clears the choice and
 * disables commit. A click inside a chooseable group's card area sets chosen and enables commit
 * through setup(). paint draws each group's cards in rows of three and highlights the chosen
 * group. reset clears the choice again.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameZehntscheuerTool extends CardGameBaseTool {
	TextRectangle tr = new TextRectangle();
	public TextButtonTool reset;
	public TextButtonTool commit;
	int chosen = -1;
	boolean[] chooseable = new boolean[2];
	int[] rs = new int[2];
	int player = -1;
	int[] anz = new int[2];

	public CardGameZehntscheuerTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	@Override
	public void setText() {
		tr.setText(sb.cardAnText[46 + 1][4]);
		tr.setRect(new Rectangle(10, 50, 220, 50));
	}

	public int getChosen() {
		return chosen;
	}

	public void setChosen(int chosen) {
		this.chosen = chosen;
	}

	public void setup(int[] zehntAnz, int pl) {
		player = pl;
		chosen = -1;
		rs[0] = 2;
		rs[1] = 3;
		// The caller's array is kept, not copied, so its later changes show up in painting and hit
		// tests.
		anz = zehntAnz;
		if (anz[0] > 0)
			chooseable[0] = true;
		else
			chooseable[0] = false;
		if (anz[1] > 0)
			chooseable[1] = true;
		else
			chooseable[1] = false;
		reset.setDisabled(false);
		commit.setDisabled(true);
	}

	public void mouseDown(int x, int y) {
		for (int i = 0; i < 2; i++) {
			if (!chooseable[i])
				continue;
			// The hit box is 40 pixels per card, at most three wide, one row tall; e.g. anz[1] = 5
			// gives x between 160 and 280, y between 85 and 125.
			if (x > 10 + i * 150 && x < 10 + i * 150 + (anz[i] > 3 ? 3
					: anz[i]) * 40 && y > 85 && y < 125) {
				chosen = i;
				setup();
				validate();
			}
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

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		for (int i = 0; i < 2; i++) {
			if (!chooseable[i])
				continue;
			for (int j = 0; j < anz[i]; j++) {
				// Card j goes to column j % 3 and row j / 3, so cards wrap after three per row.
				g.drawImage(sb.rsImg[rs[i]], 10 + i * 150 + j % 3 * 40, 85
						+ j / 3 * 40, null);
			}
			if (chosen == i) {
				g.setColor(sb.glowCol);
				// The highlight spans (anz + 2) / 3 rows; e.g. anz = 5 gives a 120 by 80 rounded
				// rectangle.
				g.fillRoundRect(10 + i * 150, 85, 40 * (anz[i] > 3 ? 3 : anz[i]), 40 * ((anz[i] + 2) / 3), 12, 12);
			}
		}
		tr.setGraphics(g);
		tr.paint();
	}
}
