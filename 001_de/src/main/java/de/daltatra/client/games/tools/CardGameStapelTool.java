/*
 * Dialog that shows a stack of cards three at a time and lets the player pick between cardMin and
 * cardMax of them by clicking. init decodes the packed card values through setStapel and sets the
 * limits, mode and prompt text. It then calls setButtons, which reruns after each pick and uses
 * okToSend to enable commit or build, or, with noConfirm, presses commit itself. initButtons and
 * the public commit, build and reset fields must be set before init, which uses all of them. shift
 * scrolls the visible window, paint draws it and rebuilds the hover areas, and getToSend returns
 * the picked stack positions.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Tool to paint and select one of 3 resource cards
 * 
 */
public class CardGameStapelTool extends CardGameBaseTool {

	static final int RSSIZE = 136;

	String info[];

	/**
	 * Holds positions in stapel, not card values. A second click on the same position removes it.
	 */
	IntVector choosen = new IntVector();
	IntVector stapel = new IntVector();
	IntVector zahlstapel = new IntVector();
	IntVector backstapel = new IntVector();
	boolean ereig = false;
	int cardMin = 0;
	int cardMax = 0;
	int start = 0;
	public TextButtonTool reset;
	public TextButtonTool commit;
	public TextButtonTool build;
	public ButtonTool up;
	public ButtonTool down;
	TextRectangle tr = new TextRectangle();

	boolean buildMode = false;
	boolean noConfirm = false;

	public boolean isNoConfirm() {
		return noConfirm;
	}

	public void setNoConfirm(boolean noConfirm) {
		this.noConfirm = noConfirm;
	}

	public boolean isBuildMode() {
		return buildMode;
	}

	public void setBuildMode(boolean buildMode) {
		this.buildMode = buildMode;
	}

	private int rowY = 40;

	public CardGameStapelTool(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void initButtons() {
		up = new ButtonTool("pfeil_o", 170, 70);
		down = new ButtonTool("pfeil_u", 170, 430);
		up.setButtonListener(sb);
		down.setButtonListener(sb);
		add(up);
		add(down);
	}

	public void setActive(boolean f) {
		super.setActive(f);
		if (up != null)
			up.setActive(f);
		if (down != null)
			down.setActive(f);
		validate();
	}

	public void shift(boolean up) {
		if (up)
			start--;
		else
			start++;
		// Keeps start between 0 and size minus 3. The lower bound is applied last, so a stack of
		// fewer than three cards always starts at 0, and a stack of 5 scrolls no further than 2.
		if (start > stapel.size() - 3) {
			start = stapel.size() - 3;
		}
		if (start < 0) {
			start = 0;
		}
	}

	public void addChoosenCard(int c) {
		if (!choosen.contains(c))
			choosen.addElement(c);
		else
			choosen.removeElement(c);
		setButtons();

	}

	public void setMinMax(int mi, int ma) {
		cardMin = mi;
		cardMax = ma;
	}

	public void setButtons() {
		reset.setActive(true);
		if (buildMode) {
			commit.setActive(false);
			if (sb.isiAmPlaying() && sb.getPhase() == 10) {
				build.setActive(true);
			} else {
				build.setActive(false);
			}
		} else {
			build.setActive(false);
			commit.setActive(true);
			// Outside build mode, reset is hidden when cardMax allows no card at all.
			if (cardMax <= 0)
				reset.setActive(false);
		}
		if (okToSend()) {
			// With noConfirm, a valid selection is committed to the board at once instead of
			// waiting for a click.
			if (noConfirm) {
				sb.buttonPressed(commit);
			} else {
				commit.setDisabled(false);
				build.setDisabled(false);
			}
		} else {
			commit.setDisabled(true);
			build.setDisabled(true);
		}
		reset.setDisabled(false);
		validate();
	}

	public void reset() {
		choosen.removeAllElements();
		start = 0;
		setButtons();
		sb.setupButtons();
	}

	public IntVector getStapel() {
		return stapel;
	}

	/**
	 * Get the card back to paint it
	 * 
	 * @return devcard-id
	 */
	public int getPaintCardBack() {

		if (choosen.size() != 1) {
			return -1;
		}
		// The chosen position indexes this player's data slot 10. This method returns bits 20 to
		// 29 of that entry, while getPaintCard returns bits 0 to 9 plus 1.
		if (sb.getPhase() == 22) {
			int r = sb.getPlayerdat()[sb.iAmId][10][choosen
					.elementAt(0)];
			return (r >> 20) & 0x3ff;
		}
		return -1;

	}

	/**
	 * Get the card to paint it
	 * 
	 * @return devcard-id
	 */
	public int getPaintCard() {
		if (choosen.size() != 1) {
			return -1;
		}
		if (sb.getPhase() == 22) {
			int r = sb.getPlayerdat()[sb.iAmId][10][choosen
					.elementAt(0)];
			return (r & 0x3ff) + 1;
		}
		return -1;

	}

	public void init(int[] st, int mi, int ma) {
		init(st, mi, ma, false);
	}

	public void init(int[] st, int mi, int ma, boolean mb) {
		// ereig is cleared before setStapel because setStapel only ever sets it, so the flag from
		// a previous stack would otherwise remain.
		ereig = false;
		setStapel(st);
		start = 0;
		choosen.removeAllElements();
		setMinMax(mi, ma);
		buildMode = mb;
		if (buildMode) {
			commit.setActive(false);
			if (sb.isiAmPlaying() && sb.getPhase() == 10) {
				build.setActive(true);
			} else {
				build.setActive(false);
			}
			setCloseable(true);

		} else {
			build.setActive(false);
			commit.setActive(true);
			setCloseable(false);
		}
		noConfirm = false;
		int t = 0;
		// t selects the prompt: 2 in phase 22, which also turns on auto-commit; in phase 7, 1 for
		// a fixed count and 3 for a range; otherwise 0, meaning no text.
		if (sb.getPhase() == 22) {
			t = 2;
			noConfirm = true;
		}
		if (sb.getPhase() == 7) {
			if (mi != ma)
				t = 3;
			else
				t = 1;
		}
		tr.setRect(new Rectangle(5, 40, width - 10, 0));
		// The prompt is sonstText[0][t + 2] with °-separated parameters. For example, phase 7 with
		// min 1 and max 2 gives entry 5 plus °1°2. When t is not 0 and cardMin is 0, the previous
		// text is kept.
		if (t == 0 || cardMin > 0) {
			tr.setText(t == 0 ? ""
					: prepareParam(sb.sonstText[0][t + 2]
							+ (t == 1 ? "°" + cardMin : (t == 3 ? "°" + cardMin
									+ "°" + cardMax : ""))));
		}

		// The card rows start below the prompt, and the up arrow moves with them.
		rowY = 50 + tr.getHeight();
		up.setPlace(up.x, rowY);
		setButtons();
		validate();
	}

	public void setStapel(int[] s) {
		// Each input value packs three 10-bit fields: bits 0 to 9 are the card, bits 10 to 19 the
		// number kept in zahlstapel, and bits 20 to 29 the value kept in backstapel. A card of 900
		// or more marks the stack as event cards and is stored less 900, so card 903 with number 5
		// and back 2 becomes 3 in stapel, 5 in zahlstapel and 2 in backstapel.
		stapel = new IntVector(s, 5);
		zahlstapel.removeAllElements();
		backstapel.removeAllElements();
		for (int i = 0; i < stapel.size(); i++) {
			int z = (stapel.elementAt(i) >> 10) & 0x3ff;
			int c = stapel.elementAt(i) & 0x3ff;
			if (c >= 900) {
				ereig = true;
				c -= 900;
			}
			int b = (stapel.elementAt(i) >> 20) & 0x3ff;
			zahlstapel.addElement(z);
			stapel.setElementAt(c, i);
			backstapel.addElement(b);
		}
		start = 0;
	}

	public int getCardMin() {
		return cardMin;
	}

	public void setCardMin(int cardMin) {
		this.cardMin = cardMin;
	}

	public int getCardMax() {
		return cardMax;
	}

	public void setCardMax(int cardMax) {
		this.cardMax = cardMax;
	}

	public boolean okToSend() {
		// The count must lie between cardMin and cardMax inclusive. Outside phase 10 nothing more
		// is needed.
		if (choosen.size() < cardMin || choosen.size() > cardMax) {
			return false;
		}
		if (sb.getPhase() != 10) {
			return true;
		}
		// In phase 10, the play place at the first chosen position plus 4 plus the length of this
		// player's data row 0 must be non-empty. For example, position 1 and a row of 6 checks
		// place 11.
		if (choosen.size() > 0) {
			int wo = choosen.elementAt(0) + 4
					+ sb.getPlayerdat()[sb.iAmId][0].length;
			if (sb.getPlayPlaces()[sb.iAmId][wo].length > 0)
				return true;
		}

		return false;
	}

	public void mouseDown(int x, int y) {
		// The hit test covers at most three visible rows, each 136 px high and 140 px apart from
		// rowY, between x 30 and 166.
		for (int i = start; i < stapel.size() && (i - start) < 3; i++) {
			if (x > 30 && y > rowY + (i - start) * 140 && x < 30 + RSSIZE
					&& y < rowY + (i - start) * 140 + RSSIZE) {
				// Button 3 does not toggle a pick: on an event stack it opens the card's bubble,
				// otherwise it clears lastMove. Other buttons toggle the absolute stack position
				// i.
				if (ListenerManager.currentEvent.getButton() == 3) {
					if (ereig) {
						sb.setBubble(new Integer(stapel.elementAt(i)),
								x, y, 1);
					} else {
						sb.lastMove = 0;
						sb.repaint();
					}
					return;
				}
				addChoosenCard(i);
				validate();
			}
		}
	}

	public boolean mouseMove(int x, int y) {
		if (ereig) {
			// Hovering a visible event card shows its bubble and returns true, which skips the
			// base hover-area handling.
			for (int i = start; i < stapel.size() && (i - start) < 3; i++) {
				if (x > 30 && y > rowY + (i - start) * 140 && x < 30 + RSSIZE
						&& y < rowY + (i - start) * 140 + RSSIZE) {
					sb.setBubble(new Integer(stapel.elementAt(i)), x, y,
							0);
					return true;
				}
			}
		}
		return super.mouseMove(x, y);
	}

	public void mouseLeave(int x, int y) {
		if (ereig) {
			sb.removeBubble(this);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Hover areas are rebuilt on each paint, so the base mouseMove tests the rows as last
		// drawn. Only non-event cards get an area, with id card plus 1.
		radarBub.clear();
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		int ry = rowY;
		int rx = 30;
		g.setColor(sb.glowCol);
		for (int i = start; i < stapel.size() && (i - start) < 3; i++) {
			int c = 0;
			if (ereig) {
				g.drawImage(sb.ereignisImg[stapel.elementAt(i)], rx, ry,
						RSSIZE, RSSIZE, null);
			} else {
				sb.paintCard(g, stapel.elementAt(i), rx, ry, 1, -1);
				if (!ereig) {
					this.addBubbleInfo(stapel.elementAt(i) + 1, 0, rx, ry, RSSIZE,
							RSSIZE);
				}
				// Only cards 3 to 8 get a number token, drawn 48 px inside the card using the
				// image at number minus 1.
				if (stapel.elementAt(i) >= 3 && stapel.elementAt(i) <= 8) {
					g.drawImage(sb.zahlImg[(zahlstapel.elementAt(i)) - 1],
							rx + 48, ry + 48,
							null);
				}
			}

			// The highlight is one pixel larger than the 136 px card on every side and is drawn
			// after the card.
			if (choosen.contains(i)) {
				g.fillRect(rx - 1, ry - 1, 138, 138);
			}
			ry += 140;
		}

		tr.setGraphics(g);
		tr.paint();
	}

	public IntVector getToSend() {
		// Returns the picked positions sorted from highest to lowest.
		IntVector ret = new IntVector(choosen.getArray(), 5);
		ret.sortdesc();
		return ret;
	}

	public boolean isEreig() {
		return ereig;
	}

	public void setEreig(boolean ereig) {
		this.ereig = ereig;
	}

}
