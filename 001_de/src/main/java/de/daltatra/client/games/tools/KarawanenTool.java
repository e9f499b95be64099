/*
 * Shows a dialog where the player moves cards of two resource kinds between a supply row and an
 * offer row, then lists what each player has offered so far. The counts in rsChosen drive both
 * painting and click hit-testing, so the two use the same layout: cards 36 px wide starting at x
 * 80, with kind rs[0] first and then rs[1]. The supply row spans y 60–116 and the offer row spans
 * y 120–176. Each change calls setup, which picks the resource indices and enables or disables
 * commit. setSiedlerBoard must be called before setup, paint or mouseDown, because they all read
 * sb.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.SiedlerBaseBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class KarawanenTool extends DialogTool {

	protected SiedlerBaseBoard sb;
	String[] txt = {"Klicken Sie auf einen Rohstoff, um ihn zwischen Vorrat und Angebot zu verschieben.",
	"Bieten sie Holz oder Lehm!",
	"Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten.","Bisher geboten:","Vorrat:","Gebot:",
	"Fixieren Sie ihrem Wunsch endgültig mittels Bestätigen",
	"Sie können nicht abstimmen!","0"};

	TextRectangle tr = new TextRectangle();

	/**
	 * Standard reset Button
	 */
	public TextButtonTool reset;
	public TextButtonTool commit;

	/**
	 * How many cards of rs[0] and rs[1] (index 0 and 1) have been moved into the offer; the supply
	 * row shows what is owned minus these.
	 */
	private int[] rsChosen = new int[2];

	/**
	 * Indizes der beiden anbietbaren Rohstoffe
	 */
	int[] rs = {2, 3};

	private boolean quit;
	private Thread abTimer;

	public KarawanenTool(int x, int y, int w, int h) {
		super(x, y, w, h);

	}

	/**
	 * Clears the text rectangle and places it at (10, 50, 220, 50); paint draws it last, over the
	 * cards.
	 */
	public void setText() {
		tr.setText("");
		tr.setRect(new Rectangle(10, 50, 220, 50));
	}

	@Override
	public void mouseDown(int x, int y) {
		// Each branch tests one row segment. Example: with 3 of rs[0] owned and 1 chosen, supply
		// cards of kind 0 cover x 80–152, so a click at x 100 moves one more into the offer, and
		// kind 1 starts at x 152.
		if (sb.meinerohstoffe[rs[0]] - getRsChosen()[0] > 0 && x > 80 &&
				x < 80 + (sb.meinerohstoffe[rs[0]] - getRsChosen()[0]) * 36 &&
				y > 60 && y < 116) {
			getRsChosen()[0]++;
			setup();
			validate();
		} else if (sb.meinerohstoffe[rs[1]] - getRsChosen()[1] > 0 && x > 80 + (sb.meinerohstoffe[rs[0]] - getRsChosen()[0]) * 36 &&
				x < 80 + (sb.meinerohstoffe[rs[0]] - getRsChosen()[0]) * 36 + (sb.meinerohstoffe[rs[1]] - getRsChosen()[1]) * 36 &&
				y > 60 && y < 116) {
			getRsChosen()[1]++;
			setup();
			validate();
		} else if (getRsChosen()[0] > 0 && x > 80 &&
				x < 80 + getRsChosen()[0] * 36 &&
				y > 120 && y < 176) {
			getRsChosen()[0]--;
			setup();
			validate();
		} else if (getRsChosen()[1] > 0 && x > 80 + getRsChosen()[0] * 36 &&
				x < 80 + getRsChosen()[0] * 36 + getRsChosen()[1] * 36 &&
				y > 120 && y < 176) {
			getRsChosen()[1]--;
			setup();
			validate();
		}
	}

	@Override
	public void buttonPressed(BaseTool bt) {
		if (sb != null) {
			sb.buttonPressed((TextButtonTool) bt);
		}
	}

	public void reset() {
		setRsChosen(new int[2]);
		setup();
	}

	/**
	 * Server id 103 offers resource indices 0 and 1, and any other id offers 2 and 3. In phase 100
	 * only the player matching zwischenPlayerKara may commit. In phase 101, commit is enabled only
	 * while this player's vote is active and not yet done.
	 */
	public void setup() {
		if (sb.getServerId() == 103) {
			int[] is = new int[2];
			is[1] = 1;
			rs = is;
		} else {
			rs = new int[]{2, 3};
		}
		if (sb.phase == 100) {
			commit.setDisabled(sb.iAmId != sb.zwischenPlayerKara);
		}
		if (sb.phase == 101) {
			commit.setDisabled(!sb.abstimmungAktiv[sb.iAmId] ||
					sb.abstimmungDone[sb.iAmId]);
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int c = 0;
		int gb;
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		// The interactive rows appear only in phase 100 with a seated player, and every other case
		// shows the txt[6] message and sb.endTime in a large font.
		if (sb.phase == 100 && sb.iAmId > -1) {
			g.drawString(t(txt[0]), 10, 60);
			g.drawString(t(txt[4]), 10, 93);
			g.drawString(t(txt[5]), 10, 153);
			for (int j = 0; j < sb.meinerohstoffe[rs[0]] - getRsChosen()[0]; j++) {
				g.drawImage(sb.rsKarten[rs[0]], 80 + 36 * c++, 60, null);
			}
			for (int j = 0; j < sb.meinerohstoffe[rs[1]] - getRsChosen()[1]; j++) {
				g.drawImage(sb.rsKarten[rs[1]], 80 + 36 * c++, 60, null);
			}
			c = 0;
			for (int j = 0; j < getRsChosen()[0]; j++) {
				g.drawImage(sb.rsKarten[rs[0]], 80 + 36 * c++, 120, null);
			}
			for (int j = 0; j < getRsChosen()[1]; j++) {
				g.drawImage(sb.rsKarten[rs[1]], 80 + 36 * c++, 120, null);
			}
		} else {
			g.drawString(t(txt[6]), 10, 93);
			g.setFont(ImageStore.verylargeFont);
			g.drawString("" + sb.endTime, 180, 140);
			g.setFont(ImageStore.infoFont);
		}
		gb = 200;
		g.drawString(t(txt[3]), 10, gb);
		int w;
		String str;
		// Each player gets a 60 px high row below the heading at y 200, with the camel image
		// marking zwischenPlayerKara.
		for (int i = 0; i < sb.anzMitSpieler; i++) {
			c = 0;
			if (i == sb.zwischenPlayerKara) {
				g.drawImage(sb.kamelImg[0][25], 10, gb + 24 + 21 + i * 60, null);
			}
			str = sb.getSpielerName(i);
			w = (i == sb.zwischenPlayerKara) ? 49 : 70;
			// Each pass removes four characters and adds "..", for a net loss of two, until the
			// name fits in 49 px beside the camel or 70 px otherwise.
			while (g.getFontMetrics().stringWidth(str) > w) {
				str = str.substring(0, str.length() - 4) + "..";
			}
			g.drawString(str, i == sb.zwischenPlayerKara ? 31 : 10, gb + 24 + 33 + i * 60);
			// A player who is done with an empty donation list shows txt[8]. An empty list that is
			// not yet done draws nothing, because the loop runs zero times.
			if (sb.spenden[i].size() != 0 || !sb.spendeDone[i]) {
				for (int j = 0; j < sb.spenden[i].size(); j++) {
					g.drawImage(sb.rsKarten[sb.spenden[i].elementAt(j)],
							80 + 36 * c++,
							gb + 24 + i * 60, null);
				}
			} else {
				g.drawString(txt[8], 100, gb + 24 + 33 + i * 60);
			}
		}
		tr.setGraphics(g);
		tr.paint();
	}

	public void setSiedlerBoard(SiedlerBaseBoard siedlerBoard) {
		sb = siedlerBoard;
	}

	/**
	 * Returns the live array, so callers that change it change the dialog state.
	 */
	public int[] getRsChosen() {
		return rsChosen;
	}

	public void setRsChosen(int[] rsChosen) {
		this.rsChosen = rsChosen;
	}
}
