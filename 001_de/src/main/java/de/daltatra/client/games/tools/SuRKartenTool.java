/*
 * Dialog that lets the player make the choice a played card needs. setKarte maps the card to a
 * selection mode (typ), setAktiv decides which picture slots and player-name buttons can be used,
 * mouseDown records picks into action[], and paint draws the slots and current picks with the same
 * geometry the hit tests use. action[] is the shared result, with -1 meaning nothing chosen, and
 * the commit button (button 0) is switched on only once the picks the mode needs are complete. The
 * rules also read the board's phase and resource counts, so setStaedteUndRitterBoard must be
 * called before setKarte or setAktiv.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.StaedteUndRitterBoard;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class SuRKartenTool extends DialogTool {
	/**
	 * Selection mode per card index, read by setKarte: 0 leaves every slot off, 1 to 6 enable a
	 * fixed aktiv range in setAktiv, and 7 enables the slots of resources counted in the board's
	 * fremderohstoffe. An index past the 33 entries throws.
	 */
	static final int type[] = { 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 3, 5, 5, 0, 5, 0, 0, 0, 0, 0, 5, 0, 0, 7, 6, 0, 0, 0, 0, 0 };
	String[] info = new String[] { "" };
	StaedteUndRitterBoard board;
	public TextButtonTool ende, commit, yes, no;
	public TextButtonTool[] namen = new TextButtonTool[3];
	public TextRectangle tr = new TextRectangle();
	public BubbleTool bubbleT = new BubbleTool();
	/**
	 * One flag per selectable slot; mouseDown accepts a click on a slot and paint draws it only
	 * while its flag is set.
	 */
	boolean[] aktiv = new boolean[27];
	int typ = 0;

	/**
	 * Picks made in the dialog, -1 for none: in most modes action[0] and action[1] are slot
	 * indices, mode 4 stores 1-based column numbers, and in board phase 33 paint reads the four
	 * entries as two coordinate pairs into board.zahl.
	 */
	public int action[] = new int[4];
	int karte = -1;

	public SuRKartenTool(Image[] img, int xx, int yy, int ww, int hh) {
		super(xx, yy, ww, hh);
	}

	public void setStaedteUndRitterBoard(StaedteUndRitterBoard b) {
		board = b;
	}

	public void setInfo(String head, String[] inf) {
		info = inf;
		String ges = "";
		if (inf != null)
			for (int i = 0; i < inf.length; i++)
				if (inf[i] != null) ges += inf[i] + " ";
		// Info text goes into a fixed 175x100 area; non-null entries are joined with a trailing
		// space each, so {"a", null, "b"} becomes "a b ".
		tr.setRect(new Rectangle((125), (46), (175), (100)));
		tr.setFont(ImageStore.norm12Font);
		tr.setText(ges);
		// An empty head keeps the current headline, which the one-argument overload relies on.
		if (head.length() > 0) super.setHeadLine(head);
	}

	public void setInfo(String[] info) {
		setInfo("", info);
	}


	public void setAction(int nummer, int aktion) {
		action[nummer] = aktion;
	}

	public int getAction(int nummer) {
		return action[nummer];
	}

	/**
	 * Copies element by element into the four-slot array; a longer array throws once index 4 is
	 * reached, and a shorter one leaves the remaining slots unchanged.
	 */
	public void setAction(int[] aktionen) {
		for (int i = 0; i < aktionen.length; i++)
			action[i] = aktionen[i];
	}

	public void setKarte(int k) {
		karte = k;
		setAktiv(type[k]);
	}

	public void setAktiv(int t) {
		System.out.println("setaktiv");
		int s = 0, z = 0;
		typ = t;
		for (int i = 0; i < aktiv.length; i++)
			aktiv[i] = false;
		// Half-open ranges [s, z): mode 4, for example, enables slots 8 to 19, while mode 0 or 7
		// keeps s = z = 0 so this loop enables nothing.
		if (typ == 1) {
			s = 0;
			z = 5;
		} else if (typ == 2) {
			s = 5;
			z = 8;
		} else if (typ == 3) {
			s = 0;
			z = 8;
		} else if (typ == 4) {
			s = 8;
			z = 20;
		} else if (typ == 5) {
			s = 20;
			z = 23;
		} else if (typ == 6) {
			s = 23;
			z = 27;
		}
		for (int i = s; i < z; i++) {
			aktiv[i] = true;
		}
		System.out.println("aktiv[5]" + aktiv[5]);
		if (typ == 7)
			for (int i = 0; i < 8; i++)
				if (board.fremderohstoffe[i] > 0) aktiv[i] = true;
		// Mode 5 enables name button 2+i for the i-th other player, counting on from iAmId and
		// wrapping; with 4 players and iAmId 2 the buttons map to players 3, 0 and 1. The phase
		// decides which are enabled: 44 and 45 look at done (45 also needs mehrSp), 47 at a
		// positive anzahlsonder total, 53 at hasRitter.
		if (typ == 5) {
			for (int ii = 0; ii < 3; ii++)
				setActiveButton(2 + ii, false);
			for (int i = 0; i < board.anzMitSpieler - 1; i++) {
				if (board.phase == 44 && !board.done[(board.iAmId + i + 1) % board.anzMitSpieler] || board.phase == 47
						&& board.anzahlsonder[(board.iAmId + i + 1) % board.anzMitSpieler][0] + board.anzahlsonder[(board.iAmId + i + 1) % board.anzMitSpieler][1]
								+ board.anzahlsonder[(board.iAmId + i + 1) % board.anzMitSpieler][2] > 0 || board.phase == 53 && board.hasRitter((board.iAmId + i + 1) % board.anzMitSpieler) > 0
						|| board.phase == 45 && board.mehrSp[(board.iAmId + i + 1) % board.anzMitSpieler] && board.done[(board.iAmId + i + 1) % board.anzMitSpieler] == false) setActiveButton(2 + i, true);
			}
		} else
			for (int ii = 0; ii < 3; ii++)
				setActiveButton(2 + ii, false);
		// In phase 44, once a first pick exists, the name buttons go off and the first five slots
		// are added wherever the player's own meinerohstoffe is positive, for the second pick
		// taken in mouseDown.
		if (board.phase == 44 && action[0] > -1) {
			for (int ii = 0; ii < 3; ii++)
				setActiveButton(2 + ii, false);
			for (int ii = 0; ii < 5; ii++)
				if (board.meinerohstoffe[ii] > 0) aktiv[ii] = true;
		}
	}

	/**
	 * Button numbers: 0 commit, 1 ende, 2 to 4 namen, 5 yes, 6 no; any other number only
	 * revalidates. The buttons must be assigned before this is called.
	 */
	public void setActiveButton(int button, boolean active) {
		if (button == 0) commit.setActive(active);
		if (button == 1) ende.setActive(active);
		for (int i = 2; i < 5; i++)
			if (button == i) namen[i - 2].setActive(active);
		if (button == 5) yes.setActive(active);
		if (button == 6) no.setActive(active);
		validate();
	}

	public void setTextButton(int button, String text) {
		setTextButton(button, text, true);
	}

	/**
	 * Replaces one of buttons 0 to 4 by a new inactive text button at the same position and points
	 * the field at the button found by that text; numbers 5 and 6 are not handled here.
	 */
	public void setTextButton(int button, String text, boolean trans) {
		TextButtonTool bt = null;
		if (button == 0) bt = commit;
		if (button == 1) bt = ende;
		for (int i = 2; i < 5; i++)
			if (button == i) bt = namen[i - 2];
		if (bt != null) {
			removeTextButton(bt);
			addTextButton(text, bt.x, bt.y);
			getTextButton(text).setActive(false);
			if (button == 0) commit = getTextButton(text);
			if (button == 1) ende = getTextButton(text);
			for (int i = 2; i < 5; i++)
				if (button == i) namen[button - 2] = getTextButton(text);
		}
		validate();
	}

	@Override
	public void mouseDown(int mx, int my) {
		System.out.println("MouseLanded in kartenTool X:" + mx + "," + my + "typ=" + typ);
		int wh = -1;
		// Slot strip of 30-pixel cells from x = 8, matching paint; mx = 70 gives wh = 2, and the
		// right edge limits wh to 7.
		if (mx > 8 && my > 100 && mx < (248) && my < 121) {
			wh = (mx - 8) / 30;
			System.out.println("est wh" + wh);
			if (wh > -1 && aktiv[wh]) {
				// Modes 1 to 3 need one pick: clicking the chosen slot again clears it and turns
				// commit off.
				if (typ > 0 && typ < 4) {
					if (action[0] != wh) {
						action[0] = wh;
						System.out.println("choosed" + wh);
						setActiveButton(0, true);
					} else {
						action[0] = (-1);
						setActiveButton(0, false);
					}
				} else if (board.phase == 44 && action[0] > -1) {
					if (action[1] != wh) {
						action[1] = wh;
						setActiveButton(0, true);
					} else {
						action[1] = (-1);
						setActiveButton(0, false);
					}
				} else if (typ == 7 && wh > -1 && wh < 8 && aktiv[wh]) {
					if (action[0] == -1) {
						action[0] = wh;
						if (board.fremderohstoffe[wh] == 1) aktiv[wh] = false;
					} else if (action[1] == -1) {
						action[1] = wh;
						if (board.fremderohstoffe[wh] == 1) aktiv[wh] = false;
					} else {
						if (board.fremderohstoffe[action[0]] == 1) aktiv[action[0]] = true;
						action[0] = action[1];
						action[1] = wh;
						if (board.fremderohstoffe[wh] == 1) aktiv[wh] = false;
					}
					if (action[0] > -1 && action[1] > -1)
						setActiveButton(0, true);
					else
						setActiveButton(0, false);
				}

			}
		}
		// Two rows of 40-pixel columns from x = 15; below y = 115 the click goes to action[1].
		// Mode 4 stores column + 1, so mx = 100 stores 3 and 0 is never a pick.
		if (mx > 15 && my > 80 && mx < (278) && my < 200) {
			int w = 0;
			wh = (mx - 15) / 40;
			if (my > 115) w = 1;
			if (wh > -1 && wh < 6 && typ == 4) {
				if (action[w] != wh + 1)
					action[w] = (wh + 1);
				else {
					action[w] = (-1);
					setActiveButton(0, false);
				}
				if (action[0] > -1 && action[1] > -1)
					setActiveButton(0, true);
				else
					setActiveButton(0, false);
			}
		}
		// Mode 6: one 55-pixel card cell per entry of fremdehandkarten, laid out as in paint;
		// action[0] holds the cell index.
		if (typ == 6)
			for (int i = 0; i < board.fremdehandkarten.size(); i++) {
				if (mx > 10 + (55 * i) && my > 80 && mx < 10 + (55 * (i + 1)) && my < 125) {
					if (action[0] != i)
						action[0] = ((i));
					else
						action[0] = ((-1));
					if (action[0] > -1)
						setActiveButton(0, true);
					else
						setActiveButton(0, false);
				}
			}
		// Phase 33: each of the two small areas clears one coordinate pair, taking back that
		// choice.
		if (board.phase == 33) {
			if (mx > 70 && mx < (95) && my > 90 && my < 115) {
				action[1] = action[0] = (-1);
				setActiveButton(0, false);
			}
			if (mx > 110 && mx < (135) && my > 90 && my < 115) {
				action[3] = action[2] = (-1);
				setActiveButton(0, false);
			}

		}

	}

	@Override
	public boolean mouseMove(int mx, int my) {
		if (typ == 6) for (int i = 0; i < board.fremdehandkarten.size(); i++)
			if (mx > 10 + (55 * i) && my > 80 && mx < 10 + (55 * (i + 1)) && my < 125) {
				// The 155-pixel bubble starts at the card's left edge unless it would pass the
				// right border, then it is pushed left; width 300 and card 3 give 10+165+155 =
				// 330, so x = 145.
				bubbleT.setAll(10 + (55 * i) + (155) < width ? 10 + (55 * i) : width - (155), (10), (155), (45), board.cardInfoText[board.fremdehandkarten.elementAt(i)]);
				Tools.setBubbleText(board.cardInfoText[board.fremdehandkarten.elementAt(i)][0], x + (10 + (55 * i) + (155) < width ? 10 + (55 * i) : width - (155)), y + (10), (155));
				validate();
				return true;
			}

		// The bubble is cleared only when the board reports -1 for both overlay click and user
		// bubbles.
		if (board.getOverlayClick() == -1 && board.getUserBubs() == -1) Tools.setBubble(null, 0, 0);
		validate();
		return true;
	}

	@Override
	public void paint(Graphics g) {
		int rx = 8, ry = 100;
		g.getFont();
		g.setFont(ImageStore.infoFont);
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(Tools.fontColor);
		g.setFont(ImageStore.infoFont);
		// This condition mirrors the slot cases of mouseDown; a hidden slot still advances rx so
		// every drawn slot stays under its 30-pixel hit cell.
		if (typ > 0 && typ < 4 || typ == 7 || board.phase == 44 && action[0] > -1) {
			for (int i = 0; i < 8; i++) {
				if (aktiv[i]) {
					g.drawImage(board.rsImg[1 + i], rx, ry, null);
					if (typ == 7) g.drawString(board.fremderohstoffe[i] + "", rx + 5, ry + 28);
				}
				rx += 30;
			}
			if (action[0] > -1) {
				if (board.phase != 44) {
					g.drawImage(board.rsImg[1 + action[0]], 60, ry - 12, null);
					g.drawString(t("Gewählt:"), 10, ry);
				}
			}
			if (action[1] > -1) {
				g.drawImage(board.rsImg[1 + action[1]], 90, ry - 12, null);
				if (board.phase == 44) g.drawString(t("Biete:"), 10, ry);
			}
		} else if (typ == 4) {
			// Mode 4 draws frame 11 of w_ani, indices 0 to 5 in the top row and 6 to 11 below; the
			// stored picks are 1-based, hence the -1.
			ry = 16;
			rx = -24;
			for (int i = 0; i < 6; i++) {
				g.drawImage(board.w_ani[i][11], rx, ry, 120, 120, null);
				g.drawImage(board.w_ani[6 + i][11], rx, ry + 35, 120, 120, null);
				rx += 40;
			}
			if (action[0] > 0) g.drawImage(board.w_ani[action[0] - 1][11], 40, ry - 35, 120, 120, null);
			if (action[1] > 0) g.drawImage(board.w_ani[6 + action[1] - 1][11], 80, ry - 35, 120, 120, null);
			if (action[1] > 0 || action[0] > 0) g.drawString(t("Gewählt:"), 10, 60);
		} else if (typ == 5) {

		}
		else if (typ == 6) {
			for (int i = 0; i < board.fremdehandkarten.size(); i++) {
				g.drawImage(board.fortschrittImg[board.fremdehandkarten.elementAt(i)], 10 + (55 * i), 80, 55, 45, null);
				if (action[0] > -1) {
					g.setColor(Color.red);
					g.drawRect(10 + (55 * action[0]), 80, 55, 45);
					g.setColor(Tools.fontColor);
				}
			}
		}
		else if (board.phase == 33) {
			if (action[0] > 0) {
				int z1 = board.zahl[action[0]][action[1]];
				// Number images skip 7: values up to 7 subtract 2 and larger ones 3, so 6 maps to
				// image 4 and 8 to image 5.
				int z11 = z1 - (z1 > 7 ? 3 : 2);
				g.drawImage(board.zahlImg[board.zoom][z11], 60, 110, 30, 30, null);

			}

			if (action[2] > 0) {
				int z1 = board.zahl[action[2]][action[3]];
				int z11 = z1 - (z1 > 7 ? 3 : 2);
				g.drawImage(board.zahlImg[board.zoom][z11], 100, 110, 30, 30, null);
			}
			if (action[2] > 0 || action[0] > 0) g.drawString(t("Gewählt:"), 10, 95);
			if (action[2] > 0 && action[0] > 0) {
				String ds = t("Wollen sie die §1 |gegen die §2 austauschen?°" + board.zahl[action[0]][action[1]] + "°" + board.zahl[action[2]][action[3]]);
				StringTokenizer st = new StringTokenizer(ds, "|");
				int i = 0;
				while (st.hasMoreTokens()) {
					g.drawString(st.nextToken(), 10, 65 + (i++) * 15);
				}
			}
		}

	}
}
