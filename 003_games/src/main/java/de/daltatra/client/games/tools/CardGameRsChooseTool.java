package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.games.boards.CardGameBoard;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CardGameRsChooseTool extends CardGameBaseTool {

	static final int RSSIZE = 40;

	/** Name der Rohstoffe+Gold*/

	String[] info;
	/** Array der auszuwählenden Bodenfelder: Rohstoffnummer, Spaltennummer, Feldnummer*/
	Vector<int[]> choosen = new Vector<int[]>();
	/** Anzahl der zu wählenden Rohstoffe.*/
	int[] toChoose = new int[7];
	/** Anzahl der schon gewählten Bodenfelder (auch im Prozess) + gesamt (s.o.)*/
	int[] sum = new int[7];
	/** Wenn source = -1 ist, werden die Rohstoffe aus dem Spielerbestand genommen (z.B. beim Bauen einer Stadt)*/

	int source = -1;
	/**0:Nehme gewählte Bodenfelder. 1: Nehme Mengen.*/
	int sourceMode = 0;
	/**
	 * 0: Wähle Bodenfelder
	 * 1: Zahle Bodenfelder
	 * 2: Lege Rohstoffe ab
	 */
	int storeMode = 0;
	/** Nur die zu zahlenden Mengen wählbar. Wird in setToChoose gesetzt.*/
	int[] storeChooseable = new int[6];
	/** Dürfen nicht gezahlt bzw. abgelegt werden (auch nicht als Joker)*/
	int[] payForbidden = new int[6];
	int[] storeForbidden = new int[6];
	/**Vektor, wo die gewählten Rohstoffe hingelegt werden sollen (Spaltennummer+Feldnummer).*/
	IntVector toStoreCor = new IntVector();
	/**Der Kartenrabatt
	 * 0 Mengenrabatt
	 * 1 Nummer der Handelskarte(Absolut, mit +karten)
	 *  */
	int[] rabatt = new int[2];
	/** Joker, wo jokerRs[i] der Joker für Rohstoff i ist**/
	int[] jokerRs = new int[6];
	/** Bodenfelder, die erlaubt sind. 
	int[0]:Spaltennummer 
	int[1]:Feldnummer */
	int[][] possibleFields = new int[0][2];

	/** Wenn !=-1, (Spaltennummer+16)|((Feldnummer+2)<<10) des Bodenfeldes, von dem aus gebaut werden soll.*/
	int buildReason = -1;

	public TextButtonTool reset, commit;

	String helpText = "";

	TextRectangle err = new TextRectangle();

	/** Gesamtzahl der zu wählenden Rohstoffe.*/
	private int chsum;
	private int paintBel = 0;// Anzahl gewählter Rohstoffe innerhalb der festen Vorgaben
	private boolean wahl = false;

	public CardGameRsChooseTool(int x, int y, int w, int h) {
		super(x, y, w, h);
		err.setRect(new Rectangle(50, 15, 750 - this.x, 0));
		setTyp(0);
	}

	/**
	 * Setzt sb direkt
	 * @param sb
	 */
	@Override
	public void setCardGameBoard(CardGameBoard sb) {
		this.sb = sb;
		err.setRect(new Rectangle(50, 15, sb.myWidth() - 50 - x, 0));
		super.setCardGameBoard(sb);
	}

	/**
	 * Wenn auf Feld mit Rohstoffnummer geklickt wird.
	 * @param rs Rohstoffnummer
	 * @param x
	 * @param y
	 */
	public void addChoosenRs(int rs, int x, int y) {
		int[] ass = new int[3];
		if (rs == 55)
			rs = 8;// Joker
		// Click codes 3..8 map to resource index 0..5, with 55 treated as 8. A click counts only
		// while that resource's fixed amount, the free slots and its jokers are not used up, and
		// the total chosen is below chsum.
		if (rs < 9 && rs > 2 && (toChoose[rs - 3] + toChoose[6] - sum[rs - 3] + jokerRs[rs - 3] > 0) && sum[6] < chsum) {
			if ((isChooseable(rs - 3)) && isValidRSPlace(x, y)) {
				ass[0] = rs - 3;
				ass[2] = y;
				ass[1] = x;
				sum[rs - 3]++;
				sum[6]++;
				// paintBel counts only picks within the fixed amount for that resource. paint adds
				// it back because sum[6] counts every pick. Example: fixed 2 of resource 0 plus 1
				// free, after one pick of 0: 1 - 1 + 1 = 1 free icon remains.
				if (sum[rs - 3] <= toChoose[rs - 3])
					paintBel++;
				choosen.addElement(ass);
				err.setText(helpText);

				// Commits by itself once the count reaches chsum minus the quantity discount in
				// rabatt[0].
				if (choosen.size() == chsum - rabatt[0]) {
					sb.buttonPressed(commit);
				}
			}
			else {
				err.setText(helpText + " §br§ " + "Fehler: Rohstoff nicht wählbar!");
			}
			// Also refreshes possibleFields, because each pick changes what is still allowed.
			setupButtons();
		}
	}

	/**
	 * storeMode 1 checks only payForbidden. Player stock (source -1) checks only storeForbidden.
	 * Otherwise the pick must stay below the amount left in the source (sourceMode 0) or in
	 * storeChooseable (sourceMode 1).
	 */
	private boolean isChooseable(int rs) {
		// Wenn Zahlen, prüfe, ob Rohstoff gezahlt werden darf
		if (storeMode == 1) {
			if (payForbidden[rs] == 0)

			return true;

			return false;
		}
		if (source == -1) {
			if (storeForbidden[rs] == 0)
				return true;
			return false;
		}

		if ((sourceMode == 0) && (sb.rs[source][rs] - sum[rs] > 0) && storeForbidden[rs] == 0)
			return true;

		if ((sourceMode == 1) && (storeChooseable[rs] - sum[rs] > 0) && storeForbidden[rs] == 0)
			return true;
		return false;
	}

	/**
	 * Setzt mögliche Felder
	 *
	 */
	public void setPossibleFields() {
		Vector ret = new Vector();
		// Wo gold verbauen
		IntVector posGoldX = new IntVector();
		// Builds codes in the buildReason format (col+16)|((row+2)<<10) for the column to each
		// side. The row code is 1 or 3, meaning row -1 or +1, picked by the sign of the row.
		if (sourceMode == 4)
		{
			for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
				if (sb.field[sb.iAmId][i][0] == 15 || sb.field[sb.iAmId][i][0] == 18) {
					posGoldX.addElement(sb.field[sb.iAmId][i][1] + 15
						| (sb.field[sb.iAmId][i][2] < 0 ? 1 : 3) << 10);
					posGoldX.addElement(sb.field[sb.iAmId][i][1] + 17
						| (sb.field[sb.iAmId][i][2] < 0 ? 1 : 3) << 10);
				}
			}
		}
		if (sourceMode == 5)
		{
			// Decodes buildReason. Example: 1043 = 19 | (1<<10) gives x = 3, y = -1. The column
			// must be at least -16 to fit the low 10 bits.
			int x = (buildReason & ((1 << 10) - 1)) - 16;
			int y = (buildReason >> 10) - 2;
			for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
				if ((sb.field[sb.iAmId][i][0] == 73 || sb.field[sb.iAmId][i][0] == 132) && x == sb.field[sb.iAmId][i][1]
					&& y == sb.field[sb.iAmId][i][2]) {
					posGoldX.addElement(sb.field[sb.iAmId][i][1] + 15
						| (sb.field[sb.iAmId][i][2] < 0 ? 1 : 3) << 10);
					posGoldX.addElement(sb.field[sb.iAmId][i][1] + 17
						| (sb.field[sb.iAmId][i][2] < 0 ? 1 : 3) << 10);
				}
			}
		}

		if (sourceMode == 6)
		{
			int x = (buildReason & ((1 << 10) - 1)) - 16;
			int y = (buildReason >> 10) - 2;
			for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
				// Nur das Feld, von dem aus gebaut wird
				if (x == sb.field[sb.iAmId][i][1] && y == sb.field[sb.iAmId][i][2]) {
					// + binds tighter than <<, so this is (col+16) | ((row+2)<<10), the same form
					// tested below.
					posGoldX.addElement(sb.field[sb.iAmId][i][1] + 16 | sb.field[sb.iAmId][i][2] + 2 << 10);
				}
			}
		}

		for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
			// Slot 8 of a field holds its resource number, and -1 means none.
			int rs = sb.field[sb.iAmId][i][8];
			// Wenn Bodenfeld mit Rohstoff
			if (rs > -1)
				if (isChooseable(rs) && (toChoose[rs] + toChoose[6] - sum[rs] > 0) && sum[6] < chsum) {
					if (storeMode == 0 && sb.field[sb.iAmId][i][4] < 3) {
						if (sourceMode == 3) {
							// sourceMode 3 allows only resource 5 on fields whose slot 3 equals
							// wurf[0], or type 55.
							if (sb.field[sb.iAmId][i][8] == 5
								&& (sb.field[sb.iAmId][i][3] == sb.wurf[0] || sb.field[sb.iAmId][i][0] == 55))
								ret.addElement(new int[] { sb.field[sb.iAmId][i][1], sb.field[sb.iAmId][i][2] });
						}
						else
							if (sourceMode == 4 || sourceMode == 5 || sourceMode == 6) {
								if (sb.field[sb.iAmId][i][8] == 5) {
									boolean in = false;
									in =
										posGoldX.contains(sb.field[sb.iAmId][i][1] + 16
											| sb.field[sb.iAmId][i][2] + 2 << 10);
									// oder Joker
									if (in || sb.field[sb.iAmId][i][0] == 55)
										ret.addElement(new int[] { sb.field[sb.iAmId][i][1], sb.field[sb.iAmId][i][2] });
								}
							}
							else
								ret.addElement(new int[] { sb.field[sb.iAmId][i][1], sb.field[sb.iAmId][i][2] });
					}
					// A field may be added twice. isValidRSPlace only tests membership, so
					// duplicates do no harm.
					if (storeMode == 1 && sb.field[sb.iAmId][i][4] > 0)
						ret.addElement(new int[] { sb.field[sb.iAmId][i][1], sb.field[sb.iAmId][i][2] });
				}

			// Joker spiel mit
			if (storeMode == 1 && rs > -1 && isChooseable(rs) && toChoose[rs] + toChoose[6] + jokerRs[rs] - sum[rs] > 0
				&& sum[6] < chsum && sb.field[sb.iAmId][i][4] > 0)
				ret.addElement(new int[] { sb.field[sb.iAmId][i][1], sb.field[sb.iAmId][i][2] });
		}

		possibleFields = new int[ret.size()][2];
		for (int i = 0; i < ret.size(); i++) {
			possibleFields[i] = (int[]) ret.elementAt(i);
		}
	}

	public boolean isValidRSPlace(int x, int y) {
		for (int i = 0; i < possibleFields.length; i++) {
			if (possibleFields[i][0] == x && possibleFields[i][1] == y)
				return true;
		}

		return false;
	}

	public void setupButtons() {
		setPossibleFields();
		// Commit is active only when nothing is to be chosen. It stays disabled until the number
		// chosen equals chsum.
		commit.setActive(chsum == 0);
		reset.setActive(true);
		commit.setDisabled(choosen.size() != chsum);
		validate();
	}

	/**
	 * Setzt die Auswahl neu. Jeglicher Fortschritt wird zurückgesetzt.
	 * @param toChoose Anzahl der zu wählenden Rohstoffe, an letzter Stelle die frei wählbaren
	 * @param storeMode 0: Wähle Bodenfelder
	 * 1: Zahle Bodenfelder
	 * 2: Lege Rohstoffe ab
	 * @param source Quelle der Rohstoffe, -1 für den Spielerbestand
	 * @param sourceMode Art der Quelle
	 * @param storeChooseable Je Rohstoff: Bits 0-5 wählbare Menge, Bits 6-11 Zahlverbot, Bits 12-17 Ablageverbot
	 * @param toStoreCor Wo die gewählten Rohstoffe hingelegt werden sollen
	 * @param rabatt Mengenrabatt und Nummer der Handelskarte
	 * @param buildReason Feld, von dem aus gebaut wird, sonst -1
	 * @param jokers Joker je Rohstoff
	 */
	public void setToChoose(int[] toChoose, int storeMode, int source, int sourceMode, int[] storeChooseable,
		IntVector toStoreCor, int[] rabatt, int buildReason, int[] jokers) {
		this.buildReason = buildReason;
		this.jokerRs = jokers;
		this.storeMode = storeMode;

		// Die Anzahl der gebrauchten Rohstoffe (und/oder Gold)
		this.toChoose = toChoose;
		// Quelle
		this.source = source;
		this.sourceMode = sourceMode;
		// storeChooseable must have at most 6 entries. Example: 3 | (1<<6) gives amount 3, payment
		// forbidden, storing allowed.
		for (int i = 0; i < storeChooseable.length; i++) {
			this.storeChooseable[i] = storeChooseable[i] & ((1 << 6) - 1);
			this.payForbidden[i] = ((storeChooseable[i] >> 6) & ((1 << 6) - 1));
			this.storeForbidden[i] = ((storeChooseable[i] >> 12) & ((1 << 6) - 1));
		}
		this.toStoreCor = toStoreCor;
		this.rabatt = rabatt;
		chsum = 0;
		// Setze Source auf -1, damit normale Rohstoffe genommen werden
		if (storeMode == 1 && this.source > -1)
			this.source = -1;
		wahl = false;
		paintBel = 0;

		if (storeMode == 0) {
			// Korrigiere ChooseRS, damit Joker-Auswahl ordentlich angezeigt wird
			int s = 0;
			for (int i = 0; i < toChoose.length - 1; i++)
				s += toChoose[i];

			// The caller's array is changed in place. The last slot arrives as the total and
			// leaves as the free part. Example: {1,0,1,0,0,0,4} becomes last = 2, chsum = 4.
			// toChoose needs 7 entries, since index 6 is read.
			toChoose[toChoose.length - 1] -= s;
			if (s > 0)
				wahl = true;
		}
		for (int i = 0; i < toChoose.length; i++) {
			chsum += toChoose[i];
		}
		err.setText(helpText);
		reset();
	}

	public void reset() {
		choosen.removeAllElements();
		sum = new int[7];
		paintBel = 0;
		setupButtons();
		err.setText(helpText);
		setPossibleFields();
	}

	public void mouseDown(int x, int y) {

	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		int rx = 10, ry = 17;
		if (storeMode > -1) {
			if (storeMode != 0) {
				// The heading text is chosen by storeMode + 2.
				String pt = sb.sonstText[4][storeMode + 2];
				if (rabatt[0] > 0) {
					pt +=
						" " + sb.sonstText[4][9] + " " + sb.cardText[rabatt[1] + 1][2] + ": " + rabatt[0];
				}
				g.drawString(pt, 10, ry);

				rx += g.getFontMetrics().stringWidth(pt) + 150;
				int js = 0;
				// The "Joker:" label sits 38 px left of the first joker icon.
				int jx = rx - 38;
				for (int i = 0; i < jokerRs.length; i++) {
					// Draws one icon for each joker per resource not yet used by a pick.
					for (int j = 0; j < jokerRs[i] - sum[i]; j++) {
						g.drawImage(sb.rsImg[i], rx, ry, null);
						rx += RSSIZE;
						js++;
					}
				}

				if (js > 0)
					g.drawString("Joker:", jx, ry + 20);

			}
			else {
				if (source > -1)
					g.drawString(sb.sonstText[4][6], 10, ry);
				else if (wahl)
					g.drawString(sb.sonstText[4][8], 10, ry);
				else
					g.drawString(sb.sonstText[4][2], 10, ry);

			}

			ry += 14;
			if (storeMode == 0 && source > -1 && sourceMode == 1) {
				g.drawString(sb.sonstText[4][7], 10, ry);
				ry -= 10;
				for (int i = 0; i < storeChooseable.length; i++) {
					if (storeChooseable[i] - sum[i] > 0) {
						g.drawImage(
							sb.rsImg[i],
							rx + g.getFontMetrics().stringWidth(sb.sonstText[4][7]) + 5,
							ry,
							20,
							20,
							null);
						rx += 20;
					}
				}
				ry += 28;
			}
		}
		rx = 10;
		for (int i = 0; i < toChoose.length - 1; i++) {
			for (int j = 0; j < toChoose[i] - sum[i]; j++) {
				g.drawImage(sb.rsImg[i], rx, ry, null);
				rx += RSSIZE;
			}
		}
		// The free slots left are the total free count minus all picks plus picks that fell within
		// fixed amounts.
		for (int j = 0; j < toChoose[6] - sum[6] + paintBel; j++) {
			g.drawImage(sb.rsImg[6], rx, ry, null);
			rx += RSSIZE;
		}
		rx = 10;
		ry += RSSIZE + 16;
		err.setGraphics(g);
		err.paint();

	}

	/**Rohstoffnummer (->Spaltennummer & Feldnummer)*/
	public IntVector getToSend() {
		IntVector ret = new IntVector();
		for (int i = 0; i < choosen.size(); i++) {
			int[] dat = choosen.elementAt(i);
			// 0-9:Rohstoffnr. 10-19: Spaltennr. 20-29: Feldnr
			ret.addElement(dat[0] | ((dat[1] + 100) << 10) | ((dat[2] + 100) << 20));
		}
		return ret;
	}

	/**
	 * Gibt Bodennummern des Auswahlvektors zurück.
	 * @return
	 *
	 * int[][] 0:Anzahl gleicher Felder, 1: Spaltennummer, 2: Feldnummer
	 */
	public int[][] getToPaint() {
		IntVector sums = new IntVector();
		Vector<int[]> sumsfull = new Vector<int[]>();
		for (int i = 0; i < choosen.size(); i++) {
			// The clone keeps slot 0 of the stored pick from being overwritten by the count.
			int[] dat = choosen.elementAt(i).clone();
			int place = dat[1] + 100 << 10 | dat[2] + 100 << 20;
			if (!sums.contains(place)) {
				sums.addElement(place);
				dat[0] = 1;
				sumsfull.addElement(dat);
			}
			else {
				// Groups picks on the same field in order of first appearance, counting them in
				// slot 0.
				dat = sumsfull.elementAt(sums.firstPos(place));
				dat[0]++;
			}

		}
		int[][] ret = new int[sumsfull.size()][3];
		for (int i = 0; i < sumsfull.size(); i++) {
			int[] dat = sumsfull.elementAt(i);
			ret[i][0] = dat[0];
			ret[i][1] = dat[1];
			ret[i][2] = dat[2];
		}
		return ret;
	}

}
