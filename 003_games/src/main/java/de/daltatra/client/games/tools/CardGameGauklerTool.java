/*
 * Lets the player toggle the fields to the left and right of their own card of type 127, shown as
 * resource icons, and keeps the choice as a two-bit mask read through getChosen. setup(pl) finds
 * the card, looks up both neighbours and decides which of them can be chosen; mouseDown flips bits
 * on clicks, and paint draws the icons with a highlight on chosen ones. The reset and commit
 * buttons must be assigned before setup(pl) or reset runs.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameGauklerTool extends CardGameBaseTool {


	TextRectangle tr = new TextRectangle();
	
	public TextButtonTool reset, commit;
	/*
	 * Auswahl:	Bitmap der 2 Buttons
	 */
	int chosen = 0;
	int self = 0; // Position von Gaukler in Field
	boolean chooseable[] = new boolean[2];
	int cor[] = new int[2];		// Position
	/**
	 * Resource index of each neighbour from field slot 8; paint skips negative values.
	 */
	int rs[] = new int[2];
	
	int player = -1;		// Dessen Gaukler
	
	public CardGameGauklerTool(int x, int y, int h, int w) {
		super(x,y,h,w);
		self = -1;
	}
	public void setText() {
		try {
			tr.setText(prepareParam(sb.sonstText[21][2]));
			tr.setRect(new Rectangle(10,120,220,50));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setup(int pl) {
		cor = new int[2];
		self = -1;
		// The last card with value 127 wins. If none exists, cor stays (0,0) and self stays
		// -1.
		for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
			if (sb.field[sb.iAmId][i][0] == 127) {
				cor[0] = sb.field[sb.iAmId][i][1];
				cor[1] = sb.field[sb.iAmId][i][2];
				self = i;
			}
		}
		player = pl;
		chosen = 0;
		// Neighbours are looked up at x±1 in row -1 or 1, by the card's sign. For example, a card
		// at (2,-3) checks (1,-1) and (3,-1).
		int y = (cor[1]<0)?-1:1;
		int left = sb.getFeldAt(sb.iAmId,cor[0]-1,y);
		int right = sb.getFeldAt(sb.iAmId,cor[0]+1,y);
		rs[0] = sb.field[sb.iAmId][left][8];
		rs[1] = sb.field[sb.iAmId][right][8];
		// Choosable only when a type-127 card was found and the neighbour's slot 4 is below 3.
		if (self > -1 && (sb.field[sb.iAmId][left][4] < 3)) {
			chooseable[0] = true;
		} else {
			chooseable[0] = false;
		}
		if (self > -1 && (sb.field[sb.iAmId][right][4] < 3)) {
			chooseable[1] = true;
		} else {
			chooseable[1] = false;
		}
		reset.setDisabled(false);
		commit.setDisabled(false);
	}

	public void mouseDown(int x, int y) {
		for (int i = 0; i < 2; i++) {
			// The hit boxes, 80x40 at x 10+i*140 and y 80..120, match the highlight drawn by
			// paint.
			if (chooseable[i] && x > 10 + i * 140 && 
								 x < 10 + i * 140 + 80 &&
								 y > 80 && y < 120) {
				// For example, chosen=1 becomes 3 after clicking the right box and then 2 after
				// clicking the left.
				if (((chosen >> i)&1) == 1) {
					chosen &= (~(1<<i));
				} else {
					chosen |= (1<<i);
				}
				setup();
				validate();
			}
		}
	}

	/**
	 * Clears only the bits; chooseable and rs stay from the last setup(pl).
	 */
	public void reset() {
		chosen = 0;
		reset.setDisabled(false);
		commit.setDisabled(false);
	}
	
	public void setup() {
		commit.setDisabled(false);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		for (int i = 0; i < 2; i++) {
			if (chooseable[i] && rs[i]>-1) {
				g.drawImage(sb.rsImg[rs[i]], 10 + i * 140, 80,null);
				if (((chosen >> i)&1) == 1) {
					g.setColor(sb.glowCol);
					g.fillRoundRect(10+i*140,80,80,40,12,12);
				}
			}
		}
		tr.setGraphics(g);
		tr.paint();
	}
	/**
	 * @return Returns the chosen.
	 */
	public int getChosen() {
		return chosen;
	}
	/**
	 * @param chosen The chosen to set.
	 */
	public void setChosen(int chosen) {
		this.chosen = chosen;
	}
	/**
	 * @return Returns the cor.
	 */
	public int[] getCor() {
		return cor;
	}
	/**
	 * @param cor The cor to set.
	 */
	public void setCor(int[] cor) {
		this.cor = cor;
	}
}
