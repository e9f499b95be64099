/*
 * Dialog in which the player takes exactly one resource from the bank row and at most one from the
 * opponent row, and the choice is sent to the board as action 39. setCard must run after the board
 * and the commit and reset buttons are assigned. It points the pools at the board's resource
 * arrays and calls reset, which clears the picks and calls setupButtons. Each resource click adds
 * to rsChoosen or rsChoosen2 and reruns setupButtons, which works out again which of the twelve
 * resource buttons and commit are enabled. paint and getToSend read the same counters.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGame2SourcesRSTool extends CardGameBaseTool {

	final static int SIZE = 50;
	final static int RSSIZE = 40;

	int[] rsPool = new int[7];
	int[] rsPool2 = new int[7];
	int[] rsKap = new int[7];

	String cardName = "";
	public TextButtonTool reset;
	public TextButtonTool commit;

	/**
	 * Row 0 holds the bank buttons and row 1 the opponent buttons. Column i is the resource index
	 * shared with rsChoosen, rsPool and the capacity array.
	 */
	ButtonTool rsButton[][] = new ButtonTool[2][6];
	String rsbuttNames[] = { "wood", "clay", "wool", "kornRS", "ore", "goldRS" };

	TextRectangle tr = new TextRectangle();
	TextRectangle err = new TextRectangle();
	int selected = -1;
	int wer;

	/**
	 * Per-resource pick counts for the bank row (rsChoosen) and the opponent row (rsChoosen2).
	 * Index 6 holds the row total that the limits are checked against.
	 */
	int rsChoosen[] = new int[7];
	int rsChoosen2[] = new int[7];

	/**
	 * limits[row][0] is the minimum and limits[row][1] the maximum number of picks for that row.
	 */
	int limits[][] = new int[2][2];
	/**
	 * A button click only counts when its sorteOk entry is 1. setCard and reset set every entry to
	 * 1.
	 */
	int[][] sorteOk = new int[2][6];

	public CardGame2SourcesRSTool(int x, int y, int w, int h) {
		super(x, y, w, h);
		tr.setRect(new Rectangle(10, 55, w - 20, 0));
		err.setRect(new Rectangle(50, 85, w - 20, 0));
		for (int j = 0; j < rsButton.length; j++) {
			for (int i = 0; i < rsButton[j].length; i++) {
				rsButton[j][i] = new ButtonTool(rsbuttNames[i], 10 + i * 40, 120
						+ j * 60);
				rsButton[j][i].setButtonListener(this);
				rsButton[j][i].setBubbleListener(sb);
				rsButton[j][i].setActive(false);
				add(rsButton[j][i]);
			}
		}

	}

	public int[] getRsPool() {
		return rsPool;
	}

	public void setRsPool(int[] rsPool) {
		this.rsPool = rsPool;
	}

	public boolean hasRadarMode() {
		return false;
	}

	public void setCard() {
		cardName = "Rohstoffwahl";
		setTyp(2);
		setPlace(260, 100, 350, 340);
		tr.setRect(new Rectangle(15, 42, width - 30, 0));
		err.setRect(new Rectangle(15, height - 100, width - 30, 0));
		setHeadLine(sb.translate("Rohstoffe wählen:"));
		commit.setPlace(commit.x, height - 42);
		reset.setPlace(reset.x, height - 42);
		// XOR with 1 flips between player ids 0 and 1, so the pool read here is the other player's
		// resources.
		rsPool = sb.rs[sb.iAmId ^ 1];
		rsPool2 = sb.rs[sb.iAmId];
		rsKap = sb.getPlayerdat()[sb.iAmId ^ 1][7];
		limits[0][1] = 1; // MAX is 1 bei 0
		limits[0][0] = 1; // MIN is 1 bei 0
		limits[1][1] = 1; // MAX is 1 bei 1
		limits[1][0] = 0; // MIN is 0 bei 1
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 6; i++) {
				sorteOk[j][i] = 1;
			}
		}

		tr.setText(prepareParam("Nehmen Sie 1 beliebigen Rohstoff. Danach dürfen Sie noch 1 beliebigen Rohstoff von Ihrem Mitspieler fordern."));
		reset();
		validate();
	}

	public void reset() {
		selected = -1;
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 6; i++) {
				sorteOk[j][i] = 1;
			}
		}
		rsChoosen = new int[7];
		rsChoosen2 = new int[7];
		setupButtons();
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void buttonPressed(BaseTool bt) {
		for (int j = 0; j < rsButton.length; j++) {
			for (int i = 0; i < rsButton[j].length; i++) {
				// Only a click on a resource button whose sorteOk entry is 1 is counted. Any other
				// button, such as commit or reset, falls through to the base class, which hands it
				// to the board.
				if (bt.equals(rsButton[j][i]) && sorteOk[j][i] == 1) {
					if (j == 1) {
						rsChoosen2[i]++;
						rsChoosen2[6]++;
					} else {
						rsChoosen[i]++;
						rsChoosen[6]++;
					}
					setupButtons();
					return;
				}
			}
		}
		super.buttonPressed(bt);
	}

	public void setupButtons() {
		commit.setActive(true);
		reset.setActive(true);
		limits[0][1] = 1; // MAX is 1 bei 0
		limits[0][0] = 1; // MIN is 1 bei 0
		limits[1][1] = 1; // MAX is 1 bei 1
		limits[1][0] = 0; // MIN is 0 bei 1
		// Commit stays disabled until both totals lie within their limits: one bank pick plus zero
		// or one opponent pick. Two bank picks, or none, disable it.
		commit
				.setDisabled(limits[0][0] > rsChoosen[6]
						|| limits[0][1] < rsChoosen[6]
						|| limits[1][0] > rsChoosen2[6]
						|| limits[1][1] < rsChoosen2[6]);
		int[] myKap = sb.getPlayerdat(sb.iAmId)[7];
		for (int j = 0; j < rsButton.length; j++) {
			for (int i = 0; i < rsButton[j].length; i++) {
				rsButton[j][i].setActive(true);
			}
		}
		// A bank button stays enabled while this player's capacity for that resource exceeds the
		// picks from both rows and no bank pick has been made yet. For example, with capacity 2
		// and one opponent pick of the same resource a bank pick is still allowed, but with
		// capacity 1 it is not.
		for (int i = 0; i < rsButton[1].length; i++) {
			if ((rsChoosen[i] + rsChoosen2[i]) < myKap[i]
					&& (rsChoosen[6] < limits[0][1])) {
				rsButton[0][i].setDisabled(false);
			} else {
				rsButton[0][i].setDisabled(true);
			}
			rsButton[0][i].setBubbleText("1", false);
		}

		// An opponent button also needs the opponent to still hold that resource after earlier
		// picks. Its bubble shows the remaining count, so a pool of 3 with one pick shows 2.
		for (int j = 0; j < 6; j++) {

			if ((rsPool[j] - rsChoosen2[j]) > 0
					&& (rsChoosen[j] + rsChoosen2[j]) < sb
							.getPlayerdat(sb.iAmId)[7][j]
					&& (rsChoosen2[6] < limits[1][1])) {
				rsButton[1][j].setDisabled(false);
			} else {
				rsButton[1][j].setDisabled(true);
			}
			rsButton[1][j].setBubbleText("" + (rsPool[j] - rsChoosen2[j]),
					false);
		}

		validate();
		master.repaint();
	}

	String[] text = {
			t("Abgabe:"),
			t("Gegner"),
			t("Auswahl:"),
			t("Abgabe:"),
			t("Gewählt: Bank"),            // 4
			t("Gewählt: Mitspieler"),
			t("Wählen Sie den Rohstoff, den Sie Ihm zurückgeben"),
			t("Ihr Rohstoffbestand:"),
			t("Erhalt: "),
			t("Quelle: Bank"),
			t("Quelle: Gegner"),
			};

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		g.drawString(text[9], 10, 115); // "Quelle: Bank"
		g.drawString(text[10], 10, 165); // "Quelle: Gegner"

		g.drawString(text[4], 10, 245);
		g.drawString(text[5], 190, 245);
		int c1 = 0;
		int c2 = 0;
		// Picked resources are drawn left to right, bank picks from x 10 and opponent picks from x
		// 190. Each image sits 40 px after the previous one, across all resource types.
		for (int j = 0; j < 6; j++) {
			for (int k = 0; k < rsChoosen[j]; k++) {
				g.drawImage(sb.rsImg[j], 10 + c1++ * 40, 250, null);
			}
			for (int k = 0; k < rsChoosen2[j]; k++) {
				g.drawImage(sb.rsImg[j], 190 + c2++ * 40, 250, null);
			}
		}
		tr.setGraphics(g);
		tr.paint();
	}

	public int getToSendAction() {
		return 39;
	}

	/**
	 * Lists the resource index once per pick, all bank picks first in index order and then all
	 * opponent picks. One bank pick of index 0 and one opponent pick of index 4 gives 0, 4.
	 */
	public IntVector getToSend() {
		IntVector ret = new IntVector();
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < rsChoosen[i]; j++) {
				ret.addElement(i);
			}
		}
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < rsChoosen2[i]; j++) {
				ret.addElement(i);
			}
		}
		return ret;
	}



}
