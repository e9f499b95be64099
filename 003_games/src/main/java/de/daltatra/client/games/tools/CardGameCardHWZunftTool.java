package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CardGameCardHWZunftTool extends CardGameBaseTool {

	static final int SIZE = 50;

	static final int RSSIZE = 40;

	TextRectangle tr = new TextRectangle();

	TextRectangle trH = new TextRectangle();

	/**
	 * setData stores x, y and value here; getSendData builds a fresh array and does not read these
	 * values.
	 */
	int[] sendData = new int[3];

	public TextButtonTool cancel;

	public TextButtonTool resi;

	public TextButtonTool rs;

	public TextButtonTool commit;

	Vector<int[]> chooseable = new Vector<int[]>();

	Vector<int[]> choosen = new Vector<int[]>();

	/**
	 * Replaced by slot 7 of the own player data in setData; only the first six entries are read.
	 */
	int[] rsPool = new int[7];

	/**
	 * ok[i] is true when the pool holds at least one of resource i; only these resources are drawn
	 * and clickable.
	 */
	boolean[] ok = new boolean[6];

	/**
	 * -1 for no mode yet, 0 for card choice, 1 for resource choice.
	 */
	int toDo = -1;

	int rsChosed = -1;

	public CardGameCardHWZunftTool(int x, int y, int w, int h) {
		super(x, y, w, h);
		trH.setRect(new Rectangle(10, 220, 290, 50));
	}

	public void setText(int typ) {
		try {
			tr.setText(prepareParam(sb.sonstText[16][typ]));
			tr.setRect(new Rectangle(10, 50, 220, 50));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addChoosenCard(int cardIndex, int x, int y, int w) {
		// Entry layout {card id, field slot 1, field slot 2, card index}; getSendData packs slots
		// 0–2.
		int[] ass = new int[4];
		if (choosen.size() >= 2) {
			return;
		}

		int cardType = sb.field[sb.iAmId][cardIndex][5];
		int card = sb.field[sb.iAmId][cardIndex][0];

		if (choosen.size() < 2
				&& cardType == 5 && (card == 102 || card == 101)) {
			ass[0] = card;
			ass[3] = cardIndex;
			ass[2] = sb.field[sb.iAmId][cardIndex][2];
			ass[1] = sb.field[sb.iAmId][cardIndex][1];
			choosen.addElement(ass);
		}
		validate();
	}

	public void setData(int value) {
		sendData[2] = value;
	}

	public void setData(int x, int y, int value) {
		sendData[0] = x;
		sendData[1] = y;
		toDo = -1;
		rsChosed = -1;
		rsPool = sb.getPlayerdat()[sb.iAmId][7];
		int[] anz = new int[6];
		chooseable.removeAllElements();
		// One entry per own card with id 101 or 102; setup only checks the list's size to enable
		// the resi button.
		for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
			if (sb.field[sb.iAmId][i][0] >= 101
					&& sb.field[sb.iAmId][i][0] <= 102) {
				chooseable.add(new int[] { sb.field[sb.iAmId][i][1],
						sb.field[sb.iAmId][i][1] });
			}
		}
		for (int i = 0; i < 6; i++)
			ok[i] = (rsPool[i] > 0);
		reset();
	}

	public void reset() {
		toDo = -1;
		rsChosed = -1;
		choosen.removeAllElements();
		cancel.setDisabled(false);
		setup();
	}

	public void setup() {
		rs.setDisabled(true);
		for (int i = 0; i < 6; i++) {
			if (ok[i]) {
				rs.setDisabled(false);
			}
		}
		if (toDo == -1)
			trH.setText("");
		else
			trH.setText(prepareParam(sb.sonstText[16][toDo + 3]));

		if (chooseable.size() > 0)
			resi.setDisabled(false);
		else
			resi.setDisabled(true);

		if (choosen.size() <= 0 && rsChosed <= -1) {
			commit.setDisabled(true);
		} else {
			commit.setDisabled(false);
		}
		validate();
	}

	@Override
	public void mouseDown(int x, int y) {
		int len = 6;
		for (int j = 0; j < len; j++) {
			// Only in mode 1, only for available resources; boxes are 32x32 at x 10+j*40, y
			// 250–282, and clicking the current choice again clears it.
			if (toDo == 1 && ok[j]
					&& x > 10 + j * RSSIZE && x < 10 + j * RSSIZE + 32
					&& y > 250 && y < 282) {
				if (rsChosed == j)
					rsChosed = -1;
				else
					rsChosed = j;
				setup();
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		int rx = 150;
		if (toDo == 1) {
			for (int j = 0; j < 6; j++) {
				if (ok[j]) {
					g.drawImage(sb.rsImg[j], 10 + j * RSSIZE, 250, null);
					// A pool of two or more adds a second icon below, and the glow doubles to 80px
					// to cover both.
					if (rsPool[j] > 1) {
						g.drawImage(sb.rsImg[j], 10 + j * RSSIZE,
								250 + RSSIZE, null);
					}
					if (rsChosed == j) {
						g.setColor(sb.glowCol);
						g.fillRect(10 + j * RSSIZE, 250, RSSIZE,
								rsPool[j] > 1 ? RSSIZE * 2 : RSSIZE);
					}
				}
			}
		} else if (toDo == 0) {
			for (int i = 0; i < choosen.size(); i++) {
				int[] dat = choosen.elementAt(i);
				g.drawImage(sb.feldImg[1][dat[0] + 1], rx, 250, RSSIZE, RSSIZE,
						null);
				if (dat[0] >= 3 && dat[0] <= 8)
					g.drawImage(sb.zahlImg[sb.field[sb.iAmId][dat[3]][3] - 1],
							rx + 15, 250 + 15, 10, 10, null);
				// Chosen cards are laid out from x 150 in 50px steps.
				rx += SIZE + 0;
			}
		}
		tr.setGraphics(g);
		tr.paint();
		trH.setGraphics(g);
		trH.paint();
	}

	public int[] getSendData() {
		int[] nsendData = new int[3];
		nsendData[0] = toDo;
		if (nsendData[0] == 0) {
			for (int i = 0; i < choosen.size(); i++) {
				int[] dat = choosen.elementAt(i);
				// Each card takes one slot after the mode. The id goes in bits 0–9, slot 1 + 100
				// in bits 10–19 and slot 2 + 100 in bits 20–29. For card 101 with values 0 and 1
				// this gives 101 + 100<<10 + 101<<20 = 106008677.
				nsendData[1 + i] = (dat[0] | ((dat[1] + 100) << 10) | ((dat[2] + 100) << 20));
			}

			return nsendData;
		}
		// Mode 1 sends the resource index in slot 1, or -1 if none is chosen; mode -1 sends {-1,
		// 0, 0}.
		if (nsendData[0] == 1)
			nsendData[1] = rsChosed;
		return nsendData;
	}

	public int getToDo() {
		return toDo;
	}

	public void setToDo(int toDo) {
		this.toDo = toDo;
	}

	public int getRsChosed() {
		return rsChosed;
	}

	public void setRsChosed(int rsChosed) {
		this.rsChosed = rsChosed;
	}

}
