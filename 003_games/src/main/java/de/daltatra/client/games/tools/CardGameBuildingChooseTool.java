/*
 * Collects board places (field, x, y) that the player clicks, up to toChoose of them. When a
 * whitelist of places is set, only those places are accepted, and a place already in the list is
 * never taken twice. Commit is enabled exactly when the number of picks equals toChoose. getToSend
 * packs each pick into one int for transmission. setToChoose empties the picks, and clear also
 * drops the whitelist.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.TextButtonTool;

import java.awt.Graphics;
import java.util.Vector;

public class CardGameBuildingChooseTool extends CardGameBaseTool {

	static final int RSSIZE = 110;

	String[] info; // Infotexte zu den Plaetzen

	/**
	 * Each entry is {card id, x, y, field}.
	 */
	Vector<int[]> choosen = new Vector<int[]>();

	/**
	 * Whitelist rows {field, x, y}; an empty array means every place is accepted.
	 */
	int[][] chooseable = new int[0][3];

	int toChoose = 0;

	int art = 0;

	int field = 0;

	int choosenBackSide = -1;

	public TextButtonTool reset;

	public TextButtonTool commit;

	private int ttyp = 2;

	public CardGameBuildingChooseTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	/**
	 * Clicks are ignored once toChoose picks exist; setup and validate run even when a duplicate
	 * place is rejected, and choosenBackSide holds slot 9 of the last accepted card.
	 */
	public void addChoosenPlace(int f, int x, int y) {
		if (choosen.size() < toChoose
		// Liste nicht gegeben oder wahrhaft in der Liste
				&& (chooseable.length == 0 || chooseable(f, x, y))) {
			int[] entry = new int[4];
			int[] cardInfo = sb.getCardInfoAt(f, x, y);
			entry[0] = cardInfo[0];
			entry[2] = y;
			entry[1] = x;
			entry[3] = f;
			if (addable(entry)) {
				choosen.addElement(entry);
				choosenBackSide = cardInfo[9];
			}
			setup();
			validate();
		}
	}

	boolean chooseable(int f, int x, int y) {
		for (int i = 0; i < chooseable.length; i++) {
			if (chooseable[i][0] == f && chooseable[i][1] == x
					&& chooseable[i][2] == y)
				return true;
		}
		return false;
	}

	/**
	 * Compares only the place (x, y, field), not the card id.
	 */
	boolean addable(int[] a) {
		// Feld schon in liste
		for (int i = 0; i < choosen.size(); i++) {
			int[] dat = choosen.elementAt(i);
			if (dat[1] == a[1] && dat[2] == a[2] && dat[3] == a[3])
				return false;
		}
		return true;
	}

	public int[][] getChooseable() {
		return chooseable;
	}

	public void setChooseable(int[][] chooseable) {
		this.chooseable = chooseable;
	}

	public int getField() {
		return field;
	}

	public void setField(int field) {
		this.field = field;
	}

	/**
	 * Clearing here keeps old picks from exceeding a smaller new limit.
	 */
	public void setToChoose(int tc) {
		toChoose = tc;
		reset();
	}

	public int getArt() {
		return art;
	}

	public void setArt(int art) {
		this.art = art;
	}

	public int getToChoose() {
		return toChoose;
	}

	public void reset() {
		choosen.removeAllElements();
	}

	public void clear() {
		reset();
		chooseable = new int[0][3];
	}

	public void setup() {
		// Forces ttyp back to 2, so paint's default single-pick prompt uses column 4.
		ttyp = 2;

		if (ok()) {
			commit.setDisabled(false);
		} else {
			commit.setDisabled(true);
		}
	}

	@Override
	public void mouseDown(int x, int y) {
		int rx = 10;
		int ry = 70;
		for (int i = 0; i < choosen.size(); i++) {
			if (x > rx + i * (RSSIZE + 10) && x < rx + i * (RSSIZE + 10) + RSSIZE
					&& y > ry && y < ry + RSSIZE) {
				int[] is = choosen.elementAt(i);
			}
		}
	}

	@Override
    public void paint(Graphics g) {
		setTyp(2);
		super.paint(g);
		if (sb.getPhase() == 59) {
			g.drawString(sb.sonstText[8][6], 10, 60);
		} else if (sb.getPhase() == 47) {
			g.drawString(sb.sonstText[8][sb.wettstreit[0][2] == 0 ? 4 : 5],
					10, 60);
		} else if (sb.getPhase() == 30) {
			g.drawString(sb.sonstText[8][7], 10, 60);
		} else
			g.drawString(toChoose > 1 ? prepareParam(sb.sonstText[8][3] + "°"
					+ toChoose) : sb.sonstText[8][2 + ttyp], 10, 60);

		int rx = 10;
		int ry = 70;
		for (int i = 0; i < choosen.size(); i++) {
			sb.paintCard(g, choosen.elementAt(i)[0], rx, ry, 2, -1);
			rx += RSSIZE + 10;
		}
	}

	public IntVector getToSend() {
		IntVector ret = new IntVector();
		for (int i = 0; i < choosen.size(); i++) {
			int[] dat = choosen.elementAt(i);
			// Card id in bits 0–9, x+100 in bits 10–19, y+100 in bits 20–29, field from bit 30.
			// The parts stay apart only while id < 1024 and x, y lie in -100..923. A field of 2 or
			// more reaches the sign bit. For card 5, x -2, y 3, field 1 the value is 5 + 98<<10 +
			// 103<<20 + 1<<30 = 1181845509.
			ret.addElement((dat[0] | ((dat[1] + 100) << 10)
					| ((dat[2] + 100) << 20) | (dat[3] << 30)));
		}
		return ret;
	}

	public boolean ok() {
		// Exact equality, so toChoose 0 is satisfied by an empty list.
		if (choosen.size() == toChoose)
			return true;
		return false;
	}

	/**
	 * Rows are {x, y, field}, the place order used by the whitelist.
	 */
	public int[][] getToPaint() {
		int[][] ret = new int[choosen.size()][3];
		for (int i = 0; i < choosen.size(); i++) {
			int[] dat = choosen.elementAt(i);
			ret[i][0] = dat[1];
			ret[i][1] = dat[2];
			ret[i][2] = dat[3];

		}
		return ret;
	}

	/**
	 * Card id of the first pick, or -1 when nothing is chosen.
	 */
	public int getPaintCard() {
		if (choosen.size() > 0) {
			return choosen.elementAt(0)[0];
		}

		return -1;
	}

	public int getChoosenBackSide() {
		return choosenBackSide;
	}

	public void setChoosenBackSide(int choosenBackSide) {
		this.choosenBackSide = choosenBackSide;
	}

	public int getTtyp() {
		return ttyp;
	}

	public void setTtyp(int ttyp) {
		this.ttyp = ttyp;
	}
}
