/*
 * Card-game trade panel that keeps one array with three rows of per-resource counts. Pressing a
 * resource button, or clicking a drawn card, goes through buttonPressed, which moves one card
 * between rows 0 and 1 and keeps row 2 in step. ok rounds offered counts to the rates in kurs and
 * hands the array to the trade listener. close and cancel fold rows 0 and 1 back into row 2. The
 * listener must be set before mouseDown or buttonPressed runs past their early returns, since tl
 * is used there unguarded, and card images must be set before painting.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.CardGameTradeListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class CardGameTradeTool extends BaseTool implements ButtonListener {
	/**
	 * Number of resource kinds; the per-resource arrays are sized from it, and the constructor's
	 * names table has exactly six entries.
	 */
	public int size = 6;
	public int layoutType = 1;
	public int hafen = 0;
	/**
	 * Rate per resource, used as a divisor in the ok branch; it starts all zero, so it must be
	 * filled before ok is pressed with an offer.
	 */
	public int[] kurs = new int[size];
	/**
	 * Position last given to setPlace, which setActive moves back to.
	 */
	int[] fullPlace = new int[2];
	/**
	 * When a row holds more than this many cards, stacks of more than cardLimit / size cards
	 * (integer 1) are drawn collapsed.
	 */
	int cardLimit = 8;
	int sum = 0;
	public int[] netto = new int[size];
	// three rows of size entries each: wanted, offered, balance
	public int[] trade = new int[size * 3];
	BufferedImage[] imgs;
	Image[] cardImgs;
	/**
	 * Per row and resource flag that mouseDown checks before turning a card click into a press of
	 * the other row's button; it starts all false.
	 */
	public boolean[][] rsAction = new boolean[3][size];
	public ButtonTool[][] rs;
	public HighButtonTool ok;
	public ButtonTool cancel;
	public ButtonTool close;
	ButtonListener bl;
	CardGameTradeListener tl;
	int typ = 0;
	/**
	 * Button layout: left margin, top margin and horizontal step between resource buttons.
	 */
	int[] buttonXY = { 13, 10, 36, 0 };
	int[] rsXY = { 12, 10, 38, 0 };
	static final int[] bankkor = { 315, 0 };

	public CardGameTradeTool(int x, int y, int s) {
		super();
		rsAction = new boolean[3][size];
		trade = new int[3 * size];
		netto = new int[size];
		imgs = new BufferedImage[6];
		rs = new ButtonTool[3][size];
		imgs[2] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_mitte.png");
		imgs[1] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_rot.png");
		imgs[0] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_gruen.png");
		imgs[3] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_Rohstoffleiste_lang.png");
		imgs[5] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_Rohstoffleiste_lang.png");
		height = imgs[0].getHeight() + imgs[1].getHeight() + imgs[2].getHeight() + imgs[3].getHeight() + imgs[5].getHeight();
		fullPlace[0] = this.x = x;
		fullPlace[1] = this.y = y;
		width = imgs[0].getWidth();
		String[] names = { "holz", "lehm", "wolle", "korn", "erz", "gold" };
		int[] heightArr = new int[3];
		heightArr[0] = 0;
		// Vertical offset of each button row: row 0 at the top, row 1 below four stacked images,
		// row 2 just below the green panel.
		heightArr[1] = imgs[2].getHeight() + imgs[0].getHeight() + imgs[1].getHeight() + imgs[3].getHeight();
		heightArr[2] = imgs[0].getHeight();
		int[] offsets = heightArr;
		for (int j = 0; j < 3; j++) {
			rs[j] = new ButtonTool[size];
			for (int i = 0; i < size; i++) {
				// Buttons sit 36 pixels apart from x 13, e.g. resource 2 at x 85.
				rs[j][i] = new ButtonTool(names[i], buttonXY[0] + i * buttonXY[2], buttonXY[1] + offsets[j], names[i], true);
				this.add(rs[j][i]);
				rs[j][i].setButtonListener(this);
				rs[j][i].setActive(true);
			}
		}
		// close is centred for a 31-pixel button; ok is centred in the space left of it and cancel
		// in the space right of it.
		close = new ButtonTool("cancel", (width - 31) / 2, imgs[0].getHeight() + 18, "schliessen", true);
		close.setButtonListener(this);
		close.setMarkerName("tausch5");
		this.add(close);
		close.setActive(true);

		ok = new HighButtonTool("ok", ((width - 31) / 2 - 31) / 2, imgs[0].getHeight() + 18, "bestätigen", true);
		ok.setButtonListener(this);
		ok.setActive(true);
		ok.setMarkerName("tausch4");
		this.add(ok);

		cancel = new ButtonTool("trash", (width + 31) / 2 + ((width - 31) / 2 - 31) / 2, imgs[0].getHeight() + 18, "abbruch", true);
		cancel.setButtonListener(this);
		cancel.setActive(true);
		this.add(cancel);
		// All three action buttons then move to y 122, replacing the heights given above.
		close.setPlace(close.x, 122);
		ok.setPlace(ok.x, 122);
		cancel.setPlace(cancel.x, 122);
	}

	public void init() {
	}

	/**
	 * In layout 1 the panel snaps back to fullPlace before changing activity; afterwards the
	 * listener, if set, refreshes the buttons.
	 */
	public void setActive(boolean f) {
		if (layoutType == 1) {
			int olx = this.x;
			int oly = this.y;
			this.setPlace(fullPlace[0], fullPlace[1]);
		}
		super.setActive(f);
		if (tl != null) {
			tl.setButtons(this);
		}
	}

	/**
	 * Stores the point in both x/y and fullPlace, moves the base tool only in layout 1, and
	 * validates only when the point changed.
	 */
	public void setPlace(int x, int y) {
		int olx = this.x;
		int oly = this.y;
		fullPlace[0] = this.x = x;
		fullPlace[1] = this.y = y;
		if (layoutType == 1) {
			super.setPlace(fullPlace[0], fullPlace[1]);
		}
		if (olx != this.x || oly != this.y) {
			validate();
		}
	}

	/**
	 * Same as setPlace(x, y) but also passes the size to the base tool in layout 1.
	 */
	public void setPlace(int x, int y, int w, int h) {
		int olx = this.x;
		int oly = this.y;
		fullPlace[0] = this.x = x;
		fullPlace[1] = this.y = y;
		if (layoutType == 1) {
			super.setPlace(fullPlace[0], fullPlace[1], w, h);
		}
		if (olx != this.x || oly != this.y) {
			validate();
		}
	}

	public void setTradeListener(CardGameTradeListener l) {
		tl = l;
	}

	/**
	 * Counts resources with at least one card in the row starting at off (0, size or 2 * size).
	 */
	public int countDifferent(int off) {
		int c = 0;
		for (int i = 0; i < size; i++)
			if (trade[i + off] > 0)
				c++;
		return c;
	}

	/**
	 * Sums the row starting at off; e.g. {2, 0, 1, 0, 0, 0} gives 3.
	 */
	public int countAll(int off) {
		int c = 0;
		for (int i = 0; i < size; i++)
			c += trade[i + off];
		return c;
	}

	/**
	 * Increments one entry with no upper bound; off picks the row.
	 */
	public void add(int t, int off) {
		trade[t + off]++;
	}

	/**
	 * Clears row 0 and subtracts its counts from row 2, undoing the increases made when they were
	 * added.
	 */
	public void removeSuche() {
		for (int i = 0; i < size; i++) {
			trade[i + size * 2] -= trade[i];
			trade[i] = 0;
		}
	}

	/**
	 * Clears row 1 and adds its counts back into row 2.
	 */
	public void removeBiete() {
		for (int i = 0; i < size; i++) {
			trade[i + size * 2] += trade[i + size];
			trade[i + size] = 0;
		}
	}

	/**
	 * Clears rows 0 and 1 together, applying both corrections to row 2; close and cancel repeat
	 * this loop inline.
	 */
	public void closeTool() {
		for (int i = 0; i < size; i++) {
			trade[i + size * 2] += trade[i + size] - trade[i];
			trade[i + size] = 0;
			trade[i] = 0;
		}
	}

	/**
	 * Decrements one entry but never below zero: returns fx when a card was removed and -1 when
	 * the entry was already 0.
	 */
	public int remove(int fx, int off) {
		int t = -1;
		trade[fx + off]--;
		if (trade[fx + off] < 0) {
			trade[fx + off] = 0;
		} else {
			t = fx;
		}
		return t;
	}

	/**
	 * Draws one panel and, when a is set, a bar and count per resource; row 2 shows every count,
	 * green if row 0 holds that resource, red if only row 1 does, else black, while rows 0 and 1
	 * show only positive counts.
	 */
	public void drawRow(Graphics g, int r, int rx, int ry, boolean a) {
		g.setFont(ImageStore.norm12Font);
		g.drawImage(imgs[r], rx, ry, null);
		if (a) {
			for (int i = 0; i < size; i++) {
				g.drawImage(imgs[3], rx + +buttonXY[0] + i * buttonXY[2] + 8, ry + buttonXY[1] + 27, null);
				if (r == 2) {
					if (trade[i] > 0)
						g.setColor(Color.green);
					else if (trade[size + i] > 0)
						g.setColor(Color.red);
					else
						g.setColor(Color.black);
				} else
					g.setColor(Color.black);
				if (trade[size * r + i] > 0 || r == 2) {
					// The count is centred on x offset 15 in its slot by subtracting half its
					// pixel width.
					g.drawString("" + trade[size * r + i], rx + buttonXY[0] + i * buttonXY[2] + 15 - g.getFontMetrics().stringWidth("" + trade[size * r + i]) / 2, ry + buttonXY[1] + 39);
				}
			}
		}
	}

	/**
	 * Lays out row r's cards left to right from x 8, fanned 15 pixels apart; e.g. a stack of 3
	 * takes 40 + 2 * 15 = 70 pixels, but if the row holds 9 cards a stack of 5 is drawn as one
	 * card with its count and takes 40.
	 */
	public void drawRSBox(Graphics g, int r, int sx, int sy) {
		g.setFont(ImageStore.norm12Font);
		g.drawImage(imgs[r], sx, sy, null);
		// Row 0 gets its resource bar above the panel, row 1 below it.
		if (r == 0) {
			g.drawImage(imgs[3], sx, sy - imgs[3].getHeight(), null);
		} else {
			g.drawImage(imgs[5], sx, sy + imgs[1].getHeight(), null);
		}
		int rx = 8;
		int ry = sy + 11;
		final int rsW = 40;
		g.setFont(ImageStore.largeFont);
		g.setColor(Color.white);
		// mouseDown recomputes this sum and applies the same width rule, starting at x 10.
		sum = countAll(size * r);
		for (int i = 0; i < size; i++) {
			// large stacks are drawn as a single card with their count
			if (sum > cardLimit && trade[size * r + i] > cardLimit / size) {
				int l = trade[size * r + i] > 1 ? 1 : trade[size * r + i];
				for (int j = 0; j < l; j++) {
					g.drawImage(cardImgs[i], rx + (l - j - 1) * 8, ry + j * 0, null);
				}
				ImageStore.drawBorderdString(g, Color.white, Color.black, "" + trade[size * r + i], rx + 5, ry + 33);
				if (trade[size * r + i] > 0)
					rx += rsW + (trade[size * r + i] > 1 ? 0 : (trade[size * r + i] - 1)) * 8;
			} else {
				for (int j = 0; j < trade[size * r + i]; j++) {
					g.drawImage(cardImgs[i], rx + (trade[size * r + i] - j - 1) * 15, ry + j * 0, null);
				}
				if (trade[size * r + i] > 0)
					rx += rsW + (trade[size * r + i] - 1) * 15;
			}
		}
	}

	/**
	 * Draws row 0's box below the top bar, then row 1's box below the green panel, bar and middle
	 * panel, then the middle panel; the caller's font is restored.
	 */
	@Override
	public void paint(Graphics g) {
		Font f = g.getFont();
		drawRSBox(g, 0, 0, imgs[3].getHeight());
		drawRSBox(g, 1, 0, imgs[0].getHeight() + imgs[3].getHeight() + imgs[2].getHeight());

		g.drawImage(imgs[2], 0, imgs[0].getHeight() + imgs[3].getHeight(), null);

		g.setFont(f);
	}

	/**
	 * Maps a click to a drawn card: y picks row 0 inside the top panel or row 1 below the middle
	 * panel, then stacks are walked with drawRSBox's widths.
	 */
	public void mouseDown(int x, int y) {
		if (layoutType != 1)
			return;
		int rx = 10;
		int ry = 0;
		int rsW = 40;
		int rw = 0;
		int r = -1;
		if (y < imgs[0].getHeight() + imgs[3].getHeight() && y > imgs[3].getHeight()) {
			r = 0;
			ry = imgs[3].getHeight() + 10;
		}
		if (y > imgs[0].getHeight() + imgs[3].getHeight() + imgs[2].getHeight() + 10) {
			r = 1;
			ry = imgs[0].getHeight() + imgs[3].getHeight() + imgs[2].getHeight() + 10;
		}
		if (r == -1)
			return;
		sum = countAll(size * r);
		for (int i = 0; i < size; i++) {
			if (trade[size * r + i] > 0) {
				if (sum > cardLimit && trade[size * r + i] > cardLimit / size) {
					rw = rsW + (trade[size * r + i] > 1 ? 0 : (trade[size * r + i] - 1)) * 8;
				} else {
					rw = rsW + (trade[size * r + i] - 1) * 15;
				}
			} else
				rw = 0;
			// A hit presses the other row's button (r ^ 1 swaps 0 and 1), and only where rsAction
			// allows it.
			if (x > rx && x < rx + rw && y > ry && y < ry + 50 && rsAction[r ^ 1][i] == true) {
				buttonPressed(rs[r ^ 1][i]);
				return;
			}
			rx += rw;
		}
		// A click that hits no card still refreshes the listener's buttons and revalidates.
		tl.setButtons(this);
		validate();
	}

	/**
	 * Scans all three button rows for the pressed tool; for any other button type stays -1 and the
	 * resource branches are skipped.
	 */
	@Override
	public void buttonPressed(BaseTool bt) {
		int type = -1;
		int res = -1;
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < size; i++)
				if (bt.equals(rs[j][i])) {
					res = i;
					type = j;
				}
		}
		// A row-0 button takes back an offered card if there is one, otherwise adds a wanted card;
		// either way row 2 goes up by one.
		if (type == 0) {
			if (trade[size + res] == 0) {
				add(res, 0);
				add(res, size * 2);
			} else {
				remove(res, size);
				add(res, size * 2);
			}
		}
		// A row-1 button mirrors this: it takes back a wanted card or adds an offered card, and
		// row 2 goes down by one, though remove stops it at zero.
		if (type == 1) {
			if (trade[res] == 0) {
				add(res, size);
				remove(res, size * 2);
			} else {
				remove(res, 0);
				remove(res, size * 2);
			}
		}
		// A row-2 button undoes one card of that resource from row 0, then from row 1, adjusting
		// row 2 each time.
		if (type == 2) {
			if (trade[res] > 0) {
				remove(res, 0);
				remove(res, 2 * size);
			}
			if (trade[res + size] > 0) {
				remove(res, size);
				add(res, 2 * size);
			}
		}

		if (bt.equals(ok)) {
			hafen = 2;
			int anz = 0;
			for (int i = 0; i < size; i++)
				anz += trade[i];
			for (int i = 0; i < size; i++) {
				if (trade[i + size] > 0) {
					// An offer that is not a multiple of the rate becomes the total wanted times
					// the rate, and row 2 is charged the difference; e.g. 2 wanted, rate 4, offer
					// 5 becomes 8 and row 2 drops by 3.
					if (trade[i + size] % kurs[i] != 0) {
						trade[i + size * 2] = trade[i + size * 2] - (anz * kurs[i] - trade[i + size]);
						trade[i + size] = anz * kurs[i];
					}
				}
			}
			// hafen is 2 only while the listener handles the trade.
			tl.executeTrade(this, trade);
			hafen = 0;
			((HighButtonTool) bt).setHigh(true);
		} else
			ok.setHigh(false);
		// close folds rows 0 and 1 into row 2, deactivates the panel and still hands the emptied
		// trade to the listener.
		if (bt.equals(close)) {
			for (int i = 0; i < size; i++) {
				trade[i + size * 2] += trade[i + size] - trade[i];
				trade[i + size] = 0;
				trade[i] = 0;
			}

			setActive(false);
			hafen = 0;
			tl.executeTrade(this, trade);
		}
		// cancel folds the rows the same way but keeps the panel open and sends no trade.
		if (bt.equals(cancel)) {
			for (int i = 0; i < size; i++) {
				trade[i + size * 2] += trade[i + size] - trade[i];
				trade[i + size] = 0;
				trade[i] = 0;
			}
			hafen = 0;
		}
		// Every press ends with a listener refresh and validate, even one that changed nothing.
		tl.setButtons(this);
		validate();
	}

	public Image[] getCardImgs() {
		return cardImgs;
	}

	public void setCardImgs(Image[] cardImgs) {
		this.cardImgs = cardImgs;
	}
}
