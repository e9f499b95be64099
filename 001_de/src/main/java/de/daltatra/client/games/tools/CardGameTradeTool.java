/*
 * Builds a panel for composing a card trade, with three rows of six resource buttons that edit one
 * shared trade array. The first two six-slot blocks of that array count requested and offered
 * cards. The third block rises with each requested card and falls with each offered one.
 * buttonPressed is the hub: resource buttons move counts between blocks, and mouseDown maps clicks
 * on drawn cards back to a button of the opposite row. The ok, close and cancel buttons either
 * adjust the array and hand it to the CardGameTradeListener, or roll the blocks back into the
 * third block.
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

/**
 * Trade tool for Settlers Game
 */
public class CardGameTradeTool extends BaseTool implements ButtonListener {

	/**
	 * Number of resources; the names array in the constructor holds six entries, so size must not
	 * exceed six.
	 */
	public int size = 6;

	/**
	 * Only value 1 lets setPlace move the tool through the superclass and lets mouseDown react to
	 * clicks.
	 */
	public int layoutType = 1;

	/**
	 * Set to 2 only while executeTrade runs for the ok button, so the listener sees 0 for a close.
	 */
	public int hafen = 0;

	/**
	 * Exchange rate per resource, read by the ok handler; it must be nonzero for every offered
	 * resource, or the modulo throws ArithmeticException.
	 */
	public int[] kurs = new int[size];

	/**
	 * Last position given to setPlace, restored by setActive.
	 */
	int[] fullPlace = new int[2];
	/**
	 * When a box holds more than this many cards, a resource with more than cardLimit / size cards
	 * (integer 8 / 6 = 1) is drawn as one card with a number.
	 */
	int cardLimit = 8;
	int sum = 0;
	public int[] netto = new int[size];
	/**
	 * Offsets 0 to size-1 count requested cards, size to 2*size-1 offered cards, and 2*size to
	 * 3*size-1 the third block.
	 */
	public int[] trade = new int[3 * size];

	BufferedImage[] imgs;
	Image[] cardImgs;
	static final int[] bankkor = { 315, 0 };

	/**
	 * Per button row and resource, whether a click on a drawn card may fire that button; this
	 * class only reads it.
	 */
	public boolean[][] rsAction = new boolean[3][size];
	public ButtonTool[][] rs;
	public HighButtonTool ok;
	public ButtonTool cancel;
	public ButtonTool close;

	ButtonListener buttonListener;
	CardGameTradeListener tradeListener;

	int typ = 0;
	/**
	 * Button grid origin x and y, then the horizontal step per resource; drawRow uses it too.
	 */
	int[] buttonXY = { 13, 10, 36, 0 };
	int[] rsXY = { 12, 10, 38, 0 };

	public CardGameTradeTool(int x, int y, int s) {
		rsAction = new boolean[3][size]; // true-> Button vorhanden
		trade = new int[3 * size]; // 0, 1, 2, 3, 4, 5 gebraucht 6,7,8,9,10,11
		// Angebot 12,13,14,15,16,17 Nachfrage
		netto = new int[size];

		// Slots 0 and 1 back the two card boxes, 2 the middle strip, and 3 and 5 the resource
		// bars; slot 4 stays null.
		imgs = new BufferedImage[6];
		rs = new ButtonTool[3][size];
		imgs[2] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_mitte.png");
		imgs[1] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_rot.png");
		imgs[0] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_gruen.png");

		imgs[3] = ImageStore
				.getOneImage("siedlerNeuPics/Menu/HM_Rohstoffleiste_lang.png");
		imgs[5] = ImageStore
				.getOneImage("siedlerNeuPics/Menu/HM_Rohstoffleiste_lang.png");

		height = imgs[0].getHeight() + imgs[1].getHeight()
				+ imgs[2].getHeight() + imgs[3].getHeight()
				+ imgs[5].getHeight();

		fullPlace[0] = x;
		this.x = x;
		fullPlace[1] = y;
		this.y = y;

		width = imgs[0].getWidth();

		String[] names = { "holz", "lehm", "wolle", "korn", "erz", "gold" };

		// Vertical offset of each button row: row 0 at the top, row 2 below the first box image,
		// row 1 after the box, bar, separator and middle strip.
		int[] h = { 0, imgs[0].getHeight() + imgs[1].getHeight()
				+ imgs[3].getHeight() + imgs[2].getHeight(),
				imgs[0].getHeight() };

		for (int j = 0; j < 3; j++) {
			rs[j] = new ButtonTool[size];
			for (int i = 0; i < size; i++) {
				// Example: resource 2 in row 0 sits at x 13 + 2 * 36 = 85, y 10.
				rs[j][i] = new ButtonTool(names[i], buttonXY[0]
						+ i * buttonXY[2], buttonXY[1] + h[j], names[i], true);
				add(rs[j][i]);
				rs[j][i].setButtonListener(this);
				rs[j][i].setActive(true);
			}
		}

		close = new ButtonTool("cancel", (width - 31) / 2,
				imgs[0].getHeight() + 18, "schliessen", true);

		close.setButtonListener(this);
		close.setMarkerName("tausch5");
		add(close);
		close.setActive(true);

		// ok is centred in the gap left of close and cancel in the mirrored gap on the right; all
		// three are then moved to y 122.
		ok = new HighButtonTool("ok", ((width - 31) / 2 - 31) / 2,
				imgs[0].getHeight() + 18, "bestätigen", true);
		ok.setButtonListener(this);
		ok.setActive(true);
		ok.setMarkerName("tausch4");

		add(ok);

		cancel = new ButtonTool("trash", (width + 31) / 2
				+ ((width - 31) / 2 - 31) / 2, imgs[0].getHeight() + 18,
				"abbruch", true);
		cancel.setButtonListener(this);

		cancel.setActive(true);
		add(cancel);

		close.setPlace(close.x, 122);
		ok.setPlace(ok.x, 122);
		cancel.setPlace(cancel.x, 122);
	}

	public void init() {

	}

	/**
	 * With layoutType 1 the tool is first moved back to its stored place.
	 */
	public void setActive(boolean active) {
		if (layoutType == 1) {
			int x = this.x;
			int y = this.y;
			setPlace(fullPlace[0], fullPlace[1]);
		}
		super.setActive(active);

		if (tradeListener != null)
			tradeListener.setButtons(this);
	}

	/**
	 * fullPlace and this.x, this.y are updated before delegating, and validate runs only when the
	 * position actually changed.
	 */
	public void setPlace(int x, int y) {
		int x1 = this.x;
		int y1 = this.y;

		fullPlace[0] = this.x = x;
		fullPlace[1] = this.y = y;

		if (layoutType == 1)
			super.setPlace(fullPlace[0], fullPlace[1]);

		if (x1 != this.x || y1 != this.y)
			validate();

	}

	public void setPlace(int x, int y, int width, int height) {
		int x1 = this.x;
		int y1 = this.y;

		fullPlace[0] = this.x = x;
		fullPlace[1] = this.y = y;

		if (layoutType == 1)
			super.setPlace(fullPlace[0], fullPlace[1], width, height);

		if (x1 != this.x || y1 != this.y)
			validate();

	}

	public void setTradeListener(CardGameTradeListener listener) {
		this.tradeListener = listener;
	}

	/**
	 * Counts resources with a positive count in the block starting at off (0, size or 2 * size).
	 */
	public int countDifferent(int off) {
		int c = 0;
		for (int i = 0; i < size; i++) {

			if (trade[i + off] > 0)
				c++;
		}
		return c;
	}

	public int countAll(int off) {
		int c = 0;
		for (int i = 0; i < size; i++) {

			c += trade[i + off];
		}
		return c;
	}

	public void add(int t, int off) {
		trade[t + off]++;
	}

	public void removeSuche() {
		for (int i = 0; i < size; i++) {
			trade[i + 2 * size] -= trade[i];
			trade[i] = 0;
		}
	}

	public void removeBiete() {
		for (int i = 0; i < size; i++) {
			trade[i + 2 * size] += trade[i + size];
			trade[i + size] = 0;
		}
	}

	/**
	 * Undoes both blocks: a resource with 2 requested, 1 offered and 5 in the third block ends at
	 * 5 + 1 - 2 = 4 there.
	 */
	public void closeTool() {
		for (int i = 0; i < size; i++) {
			trade[i + 2 * size] += trade[i + size] - trade[i];
			trade[i + size] = 0;
			trade[i] = 0;
		}
	}

	/**
	 * Returns fx when a card was removed; when the slot was already 0 it stays at 0 and -1 is
	 * returned.
	 */
	public int remove(int fx, int off) {
		int t = -1;
		if (--trade[fx + off] < 0)
			trade[fx + off] = 0;
		else
			t = fx;

		return t;

	}

	/**
	 * Block 2 always prints its count, green when that resource is requested and red when offered;
	 * blocks 0 and 1 skip zeros.
	 */
	public void drawRow(Graphics g, int row, int rx, int ry,
			boolean withCounts) {
		g.setFont(ImageStore.norm12Font);

		g.drawImage(imgs[row], rx, ry, null);

		if (withCounts) {

			for (int i = 0; i < size; i++) {
				g.drawImage(imgs[3], rx + buttonXY[0] + i * buttonXY[2] + 8,
						ry + buttonXY[1] + 27, null);
				if (row == 2) {
					if (trade[i] > 0)
						g.setColor(Color.green);
					else if (trade[size + i] > 0)
						g.setColor(Color.red);
					else
						g.setColor(Color.black);
				} else
					g.setColor(Color.black);

				if (trade[size * row + i] > 0 || row == 2)
					g.drawString(
							"" + trade[size * row + i],
							rx
									+ buttonXY[0]
									+ i
									* buttonXY[2]
									+ 15
									- g.getFontMetrics().stringWidth(
											"" + trade[size * row + i]) / 2,
							ry + buttonXY[1] + 39);
			}

		}

	}

	/**
	 * r picks the requested (0) or offered (1) block; box 0 gets its bar above, box 1 below.
	 */
	public void drawRSBox(Graphics g, int r, int sx, int sy) {

		g.setFont(ImageStore.norm12Font);
		g.drawImage(imgs[r], sx, sy, null);
		if (r == 0)
			g.drawImage(imgs[3], sx, sy - imgs[3].getHeight(), null);
		else
			g.drawImage(imgs[5], sx, sy + imgs[1].getHeight(), null);
		int rx = 8;
		int ry = sy + 11;
		int rsW = 40;
		g.setFont(ImageStore.largeFont);
		g.setColor(Color.white);
		sum = countAll(r * size);
		for (int i = 0; i < size; i++) {
			// many cards: draw a single card with its count instead of a stack
			if (sum > cardLimit && trade[size * r + i] > cardLimit / size) {

				// This branch needs a count above 1, so count is always 1 and the step is 40; with
				// sum 9 and 3 wood, one wood card labelled 3 is drawn.
				int count = (trade[size * r + i] > 1) ? 1 : trade[size * r + i];
				for (int j = 0; j < count; j++) {
					g.drawImage(cardImgs[i], rx + (count - (j) - 1) * 8, ry
							+ (j) * 0, null);
				}
				ImageStore.drawBorderdString(g, Color.white, Color.black, ""
						+ trade[size * r + i], rx + 5, ry + 33);
				if (trade[size * r + i] > 0)
					rx += rsW
							+ ((trade[size * r + i] > 1) ? 0
									: (trade[size * r + i] - 1)) * 8;

			} else {
				// Otherwise the stack fans out 15 px per card, so 3 cards take 40 + 2 * 15 = 70
				// px.
				for (int j = 0; j < trade[size * r + i]; j++) {
					g.drawImage(cardImgs[i], rx
							+ (trade[size * r + i] - (j) - 1) * 15, ry
							+ (j) * 0, null);
				}
				if (trade[size * r + i] > 0)
					rx += rsW + (trade[size * r + i] - 1) * 15;
			}
		}

	}

	public void paint(Graphics g) {
		// The font is restored at the end because drawRSBox switches fonts.
		Font fo = g.getFont();
		drawRSBox(g, 0, 0, imgs[3].getHeight());

		drawRSBox(g, 1, 0, imgs[0].getHeight() + imgs[3].getHeight()
				+ imgs[2].getHeight());
		g.drawImage(imgs[2], 0, imgs[0].getHeight() + imgs[3].getHeight(), null);

		g.setFont(fo);

	}

	/**
	 * Finds the box that y falls in, then walks the same widths drawRSBox uses, starting at 10
	 * instead of 8, to find the clicked resource.
	 */
	public void mouseDown(int x, int y) {
		if (layoutType != 1)
			return;

		int rx = 10;
		int ry = 0;
		int rw = 0;
		int r = -1;
		int rsW = 40;

		if (y < imgs[0].getHeight() + imgs[3].getHeight()
				&& y > imgs[3].getHeight()) {
			r = 0;
			ry = imgs[3].getHeight() + 10;
		}

		if (y > imgs[0].getHeight() + imgs[3].getHeight()
				+ imgs[2].getHeight() + 10) {
			r = 1;
			ry = imgs[0].getHeight() + imgs[3].getHeight()
					+ imgs[2].getHeight() + 10;
		}

		if (r == -1)
			return;

		sum = countAll(r * size);
		for (int i = 0; i < size; i++) {

			if (trade[size * r + i] > 0) {
				if (sum > cardLimit && trade[size * r + i] > cardLimit / size)
					rw = rsW
							+ ((trade[size * r + i] > 1) ? 0
									: (trade[size * r + i] - 1)) * 8;
				else
					rw = rsW + (trade[size * r + i] - 1) * 15;
			} else
				rw = 0;

			// A card in box r fires the row r^1 button, so one card of that resource leaves its
			// block: box 0 removes a requested card, box 1 an offered one.
			if (x > rx && x < rx + rw && y > ry && y < ry + 50
					&& rsAction[r ^ 1][i]) {

				buttonPressed(rs[r ^ 1][i]);
				return;
			}

			rx += rw;
		}

		// Reached only on a miss; tradeListener must be set here and in buttonPressed, which do
		// not check it for null.
		tradeListener.setButtons(this);
		validate();
	}

	public void buttonPressed(BaseTool bt) {
		// type becomes the button row and res the resource; both stay -1 for ok, close and cancel.
		int type = -1;
		int res = -1;
		for (int j = 0; j < 3; j++)
			for (int i = 0; i < size; i++)
				if (bt.equals(rs[j][i])) {
					res = i;
					type = j;
				}

		// Row 0 adds a request only when no card of that resource is offered, otherwise it removes
		// one offered card; row 1 mirrors this. These buttons therefore never put a resource in
		// both blocks.
		if (type == 0) {
			if (trade[size + res] == 0) {
				add(res, 0);
				add(res, 2 * size);
			} else {
				remove(res, size);
				add(res, 2 * size);

			}
		}

		if (type == 1) {
			if (trade[res] == 0) {
				add(res, size);
				remove(res, 2 * size);

			} else {
				remove(res, 0);
				remove(res, 2 * size);

			}
		}

		// Row 2 takes back one requested and one offered card of the resource, whichever exist.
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

			for (int i = 0; i < size; i++) {
				anz += trade[i];
			}
			for (int i = 0; i < size; i++) {

				if (trade[i + size] > 0) {
					// An offered count that is not a multiple of the rate becomes rate times the
					// total requested; with rate 4, 1 requested and 3 offered it becomes 4 and the
					// third block drops by 1.
					if (trade[i + size] % kurs[i] != 0) {
						trade[i + 2 * size] = trade[i + 2 * size]
								- (kurs[i] * anz - trade[i + size]);

						trade[i + size] = kurs[i] * anz;
					}
				}

			}

			tradeListener.executeTrade(this, trade);
			hafen = 0;
			((HighButtonTool) bt).setHigh(true);

		} else
			ok.setHigh(false);

		// Rolls back like closeTool, hides the tool, then reports the cleared array with hafen 0.
		if (bt.equals(close)) {
			for (int i = 0; i < size; i++) {
				trade[i + 2 * size] += trade[i + size] - trade[i];
				trade[i + size] = 0;
				trade[i] = 0;

			}
			setActive(false);
			hafen = 0;
			tradeListener.executeTrade(this, trade);
		}
		// Rolls back but keeps the tool open and does not call executeTrade.
		if (bt.equals(cancel)) {
			for (int i = 0; i < size; i++) {
				trade[i + 2 * size] += trade[i + size] - trade[i];
				trade[i + size] = 0;
				trade[i] = 0;

			}

			hafen = 0;

		}

		tradeListener.setButtons(this);
		validate();
	}

	public Image[] getCardImgs() {
		return cardImgs;
	}

	/**
	 * Needs one image per resource before paint draws any card.
	 */
	public void setCardImgs(Image[] cardImgs) {
		this.cardImgs = cardImgs;
	}

}
