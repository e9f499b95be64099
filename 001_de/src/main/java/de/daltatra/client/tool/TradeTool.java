/*
 * Builds and runs a trade panel that keeps, per resource, a wanted count, an offered count and a
 * projected stock in one array `trade`, split into three segments of `size` slots. Resource
 * buttons, and in layout 1 clicks on drawn cards, route through buttonPressed, which moves units
 * between the segments; ok, close, cancel and the bank's ok then hand the array to the
 * TradeListener. Layout 0 paints three image strips with counters, and layout 1 paints overlapping
 * card images whose widths mouseDown recomputes to hit-test them. A TradeListener must be set
 * before any button press or layout-1 click, because both call it without a null check.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class TradeTool extends BaseTool implements ButtonListener
{
	static final int[] bankkor = {
			315, 0
	};

	/**
	 * Default only: the constructor replaces it and reallocates every array sized from it, so it
	 * must not exceed the eight resource names the constructor indexes.
	 */
	public int size = 5;
	public int layoutType = 0;
	public boolean abgabe = false;
	public boolean monopol = false;
	public boolean erfindung = false;
	public boolean hwabgabe = false;
	public boolean hochzeit = false;
	public boolean saboteur = false;
	public boolean spenden = false;
	public boolean tausch = false;
	public boolean hasBank = false;
	public boolean hasResourceView = false;
	/**
	 * Set to 2 while a bank trade is sent to the listener, and reset to 0 after that, on close and
	 * on cancel.
	 */
	public int hafen = 0;
	/**
	 * Per-resource bank rate, allocated only when the tool has a bank, and read by the bank-ok
	 * step.
	 */
	public int[] kurs;
	public int tradePartner = -1;
	int[] fullPlace = new int[2];
	/**
	 * Once the cards in a layout-1 row total more than this, any resource with more than cardLimit
	 * / size cards (1 when size is 5) is drawn as a single card with its number.
	 */
	int cardLimit = 8;
	int sum = 0;
	public int[] netto = new int[size];
	/**
	 * Segment 0 holds wanted counts, segment 1 offered counts, and segment 2 the projected stock,
	 * which rises with each wanted unit and falls with each offered one.
	 */
	public int[] trade = new int[3 * 8];
	BufferedImage[] imgs;
	Image[] cardImgs;
	/**
	 * Per row and resource, whether a click on a drawn card in layout 1 may press the matching
	 * button; mouseDown checks it.
	 */
	public boolean[][] rsAction = new boolean[3][size];
	public ButtonTool[][] rs;
	public HighButtonTool ok;
	public HighButtonTool okAb;
	public HighButtonTool okGet;
	public ButtonTool cancel;
	public ButtonTool close;
	public TradeBankTool bank = null;
	public ResourceViewTool rvt = null;
	ButtonListener bl;
	TradeListener tl;
	int typ = 0;
	/**
	 * Holds the x origin, y offset and horizontal step of the resource slots, shared by the button
	 * placement and drawRow.
	 */
	int[] buttonXY = {
			13, 10, 32, 0
	};
	int[] rsXY = {
			12, 10, 38, 0
	};

	public TradeTool(int x, int y, int size)
	{
		this(x, y, size, false);
	}

	public TradeTool(int x, int y, int size, boolean withBank)
	{
		this(x, y, size, withBank, 0);
	}

	public TradeTool(int x, int y, int size, boolean withBank, int layout)
	{
		this.size = size;
		hasBank = withBank;
		layoutType = layout;
		rsAction = new boolean[3][this.size];
		trade = new int[3 * this.size];
		netto = new int[this.size];

		imgs = new BufferedImage[5];
		rs = new ButtonTool[3][this.size];
		// Layout 0 uses three equal strips: top for offers (rsy[1] stays 0), middle for stock
		// (rsy[2]), and bottom for wanted (rsy[0]), plus 1 pixel.
		if (layoutType == 0)
		{
			imgs[2] = ImageStore.getOneImage("siedlerPicsNeu/handel/handel" + this.size + "mitte.png");
			imgs[1] = ImageStore.getOneImage("siedlerPicsNeu/handel/handel" + this.size + "abgabe.png");
			imgs[0] = ImageStore.getOneImage("siedlerPicsNeu/handel/handel" + this.size + "ertrag.png");
			imgs[3] = ImageStore.getOneImage("siedlerPicsNeu/handel/box.png");
			imgs[4] = ImageStore.getOneImage("siedlerPicsNeu/handel/bank-neu.png");
			if (imgs[0].getWidth() <= 1) imgs[0] = imgs[1] = imgs[2] = ImageStore.createImage(180, 52); // missing pictures (1x1 blank): blank rows the buttons fit in
			this.height = imgs[0].getHeight() * 3 + 1;
		}
		else if (layoutType == 1)
		{
			imgs[2] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_mitte.png");
			imgs[1] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_rot.png");
			imgs[0] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_gruen.png");
			imgs[3] = ImageStore.getOneImage("siedlerNeuPics/Menu/HM_Rohstoffleiste_lang.png");

			// Layout 1 adds separate confirm buttons; buttonPressed treats them like ok.
			okAb = new HighButtonTool("ok", 330, 196, "abgeben", true);
			okAb.setButtonListener(this);
			okAb.setActive(true);
			this.add(okAb);
			okGet = new HighButtonTool("ok", 354, 52, "erhalten", true);
			okGet.setButtonListener(this);
			okGet.setActive(true);
			this.add(okGet);
			this.height = imgs[0].getHeight() + imgs[1].getHeight() + imgs[2].getHeight() + imgs[3].getHeight();
		}

		// fullPlace keeps the requested position, which can differ from the drawn position in
		// layout 1.
		this.fullPlace[0] = this.x = x;
		this.fullPlace[1] = this.y = y;
		this.width = imgs[0].getWidth();
		String[] rsn = {
				"holz", "lehm", "wolle", "korn", "erz", "buch", "tuch", "muenzen"
		};

		int[] rsy = new int[3];
		rsy[0] = 2 * imgs[0].getHeight() + 1;
		rsy[2] = imgs[0].getHeight();

		for (int j = 0; j < 3; j++)
		{
			rs[j] = new ButtonTool[this.size];
			for (int i = 0; i < this.size; i++)
			{
				rs[j][i] = new ButtonTool(rsn[i], buttonXY[0] + i * buttonXY[2], buttonXY[1] + rsy[j], rsn[i], true);
				this.add(rs[j][i]);
				rs[j][i].setButtonListener(this);
				rs[j][i].setActive(true);
				// Only the first row, the wanted-row buttons, gets per-resource markers, and among
				// them only resource 2.
				if (j == 0 && i == 2)
				{
					rs[j][i].setMarkerName("tausch2");
				}

			}
		}

		close = new ButtonTool("cancel", (this.width - 31) / 2, imgs[0].getHeight() + 18, "schliessen", true);
		close.setButtonListener(this);
		close.setMarkerName("tausch5");
		this.add(close);
		close.setActive(true);

		ok = new HighButtonTool("ok", (((this.width - 31) / 2 - 31) / 2), imgs[0].getHeight() + 18, "bestätigen", true);
		ok.setButtonListener(this);
		ok.setActive(true);
		ok.setMarkerName("tausch4");
		this.add(ok);

		cancel = new ButtonTool("trash", (this.width + 31) / 2
				+ (((this.width - 31) / 2 - 31) / 2), imgs[0].getHeight() + 18, "abbruch", true);
		cancel.setButtonListener(this);
		cancel.setActive(true);
		this.add(cancel);

		if (hasBank)
		{
			System.out.println("make trade tool with bank");
			// The bank fills a 124-pixel strip on the right, so the three control buttons below
			// are re-centred within the width left over.
			this.bank = new TradeBankTool(this.width - 124, (this.height - 1) / 3, this.size);
			this.kurs = new int[this.size];
			this.bank.setTradeTool(this);
			bank.setActive(true);
			bank.setMarkerName("tauschBank");
			this.add(bank);
			this.bank.toFront();
			close.setPlace((this.width - 31 - 124) / 2, imgs[0].getHeight() + 18);
			ok.setPlace((((this.width - 31 - 124) / 2 - 31) / 2), imgs[0].getHeight() + 18);
			cancel.setPlace((this.width + 31 - 124) / 2 + (((this.width - 31 - 124) / 2 - 31) / 2), imgs[0].getHeight()
					+ 18);
		}

		// Layout 1 moves bank and bank.ok, so it must be built with withBank true; only the
		// wanted-row buttons stay active, in a compact row at the top.
		if (layoutType == 1)
		{
			close.setPlace(close.x, 122);
			ok.setPlace(ok.x, 122);
			cancel.setPlace(cancel.x, 122);
			bank.setPlace(bank.x - 12, imgs[0].getHeight() + imgs[3].getHeight() + 2);
			bank.ok.setPlace(bank.ok.x + 2, 122 - bank.y);
			for (int j = 0; j < 3; j++)
			{
				for (int i = 0; i < this.size; i++)
				{
					if (j != 0)
					{
						rs[j][i].setActive(false);
					}
					else
					{
						rs[j][i].setPlace(10 + i * 36, 10);
					}
				}
			}
		}

		this.erfindung = false;
		this.monopol = false;
		this.abgabe = false;
	}

	@Override
	public void init()
	{}

	@Override
	public void setActive(boolean f)
	{
		int olx, oly;
		// Restoring fullPlace re-applies the monopol/erfindung offset before the listener re-reads
		// the button states.
		if (layoutType == 1)
		{
			olx = x;
			oly = y;
			setPlace(fullPlace[0], fullPlace[1]);
		}
		super.setActive(f);
		if (tl != null)
			tl.setButtons(this);
	}

	@Override
	public void setPlace(int x, int y)
	{
		int olx, oly;
		olx = this.x;
		oly = this.y;
		// The given position is stored unshifted; in layout 1, with monopol or erfindung set, the
		// panel is placed lower by the heights of the offer and middle images.
		this.fullPlace[0] = this.x = x;
		this.fullPlace[1] = this.y = y;
		if (layoutType == 1)
		{
			if (monopol || erfindung)
				super.setPlace(fullPlace[0], fullPlace[1] + this.imgs[1].getHeight() + this.imgs[2].getHeight());
			else
				super.setPlace(fullPlace[0], fullPlace[1]);
		}
		// Layout is redone only when the stored position actually changed.
		if (olx != this.x || oly != this.y)
			validate();
	}

	@Override
	public void setPlace(int x, int y, int w, int h)
	{
		int olx, oly;
		olx = this.x;
		oly = this.y;

		this.fullPlace[0] = this.x = x;
		this.fullPlace[1] = this.y = y;

		if (layoutType == 1)
		{
			if (monopol || erfindung)
				super.setPlace(fullPlace[0], fullPlace[1] + this.imgs[1].getHeight() + this.imgs[2].getHeight(), w, h);
			else
				super.setPlace(fullPlace[0], fullPlace[1], w, h);
		}
		if (olx != this.x || oly != this.y)
			validate();
	}

	public void setTradeListener(TradeListener t)
	{
		this.tl = t;
	}

	public void setAbgabe(boolean a)
	{
		this.abgabe = a;
	}

	public void setMonopol(boolean a)
	{
		// Re-placing at once applies or removes the layout-1 vertical offset for the new mode.
		this.monopol = a;
		this.setPlace(fullPlace[0], fullPlace[1]);
	}

	public void setErfindung(boolean a)
	{
		this.erfindung = a;
		this.setPlace(fullPlace[0], fullPlace[1]);
	}

	public void setHW(boolean h)
	{
		this.hwabgabe = h;
	}

	public void setSaboteur(boolean h)
	{
		this.saboteur = h;
	}

	public void setHochzeit(boolean a)
	{
		this.hochzeit = a;
	}

	/**
	 * offset selects a segment (0, size or 2 * size); counts resources with a positive amount
	 * there.
	 */
	public int countDifferent(int offset)
	{
		int c = 0;
		for (int i = 0; i < size; i++)
			if (trade[i + offset] > 0)
				c++;
		return c;
	}

	public int countAll(int offset)
	{
		int c = 0;
		for (int i = 0; i < size; i++)
			c += trade[i + offset];
		return c;
	}

	/**
	 * where is a segment offset, so add(3, size) offers one more unit of resource 3.
	 */
	public void add(int what, int where)
	{
		trade[what + where]++;
	}

	/**
	 * Drops all wanted units and takes them back out of the projected stock.
	 */
	public void removeSuche()
	{
		for (int i = 0; i < size; i++)
		{
			trade[i + 2 * size] -= trade[i];
			trade[i] = 0;
		}
	}

	public void removeBiete()
	{
		for (int i = 0; i < size; i++)
		{
			trade[i + 2 * size] += trade[i + size];
			trade[i + size] = 0;
		}
	}

	/**
	 * Undoes both sides at once: the stock regains offered units and loses wanted ones, e.g. stock
	 * 2, offered 1, wanted 3 gives 0.
	 */
	public void closeTool()
	{
		for (int i = 0; i < size; i++)
		{
			trade[i + 2 * size] += trade[i + size] - trade[i];
			trade[i + size] = 0;
			trade[i] = 0;
		}
	}

	/**
	 * Returns what when a unit was removed, or -1 when the slot was already zero, and clamps it
	 * there.
	 */
	public int remove(int what, int where)
	{
		int t = -1;
		if (--trade[what + where] < 0)
			trade[what + where] = 0;
		else
			t = what;
		return t;
	}

	public void drawRow(Graphics g, int row, int rx, int ry, boolean txtRow)
	{
		g.setFont(ImageStore.norm12Font);
		g.drawImage(imgs[row], rx, ry, null);
		if (txtRow)
			for (int i = 0; i < size; i++)
			{
				g.drawImage(imgs[3], rx + buttonXY[0] + i * buttonXY[2] + 8, ry + buttonXY[1] + 27, null);

				// Stock counters are green for a wanted resource and red for an offered one; they
				// are shown even at zero, while the other rows show only positive counts.
				if (row == 2)
				{
					if (trade[i] > 0)
						g.setColor(Color.green);
					else if (trade[size + i] > 0)
						g.setColor(Color.red);
					else
						g.setColor(Color.black);
				}
				else
					g.setColor(Color.black);
				if (trade[size * row + i] > 0 || row == 2)
					g.drawString(
							trade[size * row + i] + "",
							rx + buttonXY[0] + i * buttonXY[2] + 15
									- g.getFontMetrics().stringWidth(trade[size * row + i] + "") / 2,
							ry + buttonXY[1] + 39);
			}
	}

	public void drawRSBox(Graphics g, int row, int sx, int sy, boolean ext)
	{
		g.setFont(ImageStore.norm12Font);
		
		g.drawImage(imgs[row], sx, sy, null);
		if (row == 0)
			g.drawImage(imgs[3], sx, sy - imgs[3].getHeight(), null);

		int rx = 8, ry = sy + 11, rsW = 40;
		g.setFont(ImageStore.largeFont);
		g.setColor(Color.white);
		sum = countAll(row * size);
		for (int i = 0; i < size; i++)
		{
			// Compact mode draws one card and advances 40 pixels; otherwise n cards overlap by 15
			// pixels and advance 40 + (n - 1) * 15, e.g. 70 for 3 cards; mouseDown must use the
			// same widths.
			if (sum > cardLimit && trade[size * row + i] > (cardLimit / size))
			{
				int l = (trade[size * row + i] > 1 ? 1 : trade[size * row + i]);
				for (int j = 0; j < l; j++)
					g.drawImage(cardImgs[i], rx + (l - j - 1) * 8, ry + j * 0, null);
				ImageStore.drawBorderdString(g, Color.white, Color.black, trade[size * row + i] + "", rx + 5, ry + 33);
				if (trade[size * row + i] > 0)
					rx += rsW + (trade[size * row + i] > 1 ? 0 : trade[size * row + i] - 1) * 8;
			}
			else
			{
				for (int j = 0; j < trade[row * size + i]; j++)
				{
					g.drawImage(cardImgs[i], rx + (trade[row * size + i] - j - 1) * 15, ry + j * 0, null);
				}
				if (trade[size * row + i] > 0)
					rx += rsW + (trade[size * row + i] - 1) * 15;
			}
		}
	}

	@Override
	public void paint(Graphics g)
	{
		// ry1S places the wanted row in the bottom strip and ry2B the stock row in the middle,
		// matching where the constructor put the buttons.
		int ry1S = 0 + 2 * imgs[0].getHeight() + 1, ry1 = 0, ry2B = 0 + imgs[0].getHeight(), ry2 = imgs[0].getHeight() + imgs[3].getHeight() + imgs[2].getHeight(), rx = 0;
		if (layoutType == 0)
		{
			if (monopol || erfindung)
				drawRow(g, 1, rx, ry1, false);
			else
			{
				drawRow(g, 1, rx, ry1, true);
			}
			// In these modes the wanted row is drawn without boxes or counts.
			if (abgabe || hwabgabe || hochzeit || saboteur || spenden || tausch)
				drawRow(g, 0, rx, ry1S, false);
			else
			{
				drawRow(g, 0, rx, ry1S, true);
			}
			drawRow(g, 2, rx, ry2B, false);
		}
		else if (layoutType == 1)
		{
			Font f = g.getFont();
			if (!(abgabe || hwabgabe || hochzeit || saboteur || spenden || tausch))
				drawRSBox(g, 0, rx, imgs[3].getHeight(), true);
			if (!(monopol || erfindung))
				drawRSBox(g, 1, rx, ry2, true);
			if (!(abgabe || hwabgabe || hochzeit || saboteur || spenden || tausch || monopol || erfindung))
				g.drawImage(imgs[2], rx, imgs[0].getHeight() + imgs[3].getHeight(), null);
			g.setFont(f);
		}
	}

	@Override
	public void mouseDown(int x, int y)
	{
		if (layoutType != 1)
			return;
		int rx = 10, ry = 0, rsW = 40, rw = 0, r = -1;
		// The band between the top bar and the end of the wanted image is the wanted row; anything
		// more than 10 pixels below the middle image is the offer row.
		if (y < imgs[0].getHeight() + imgs[3].getHeight() && y > imgs[3].getHeight()) // Ertrag
		{
			r = 0;
			ry = imgs[3].getHeight() + 10;
		}
		if (y > imgs[0].getHeight() + imgs[3].getHeight() + imgs[2].getHeight() + 10) // Abgabe
		{
			r = 1;
			ry = imgs[0].getHeight() + imgs[3].getHeight() + imgs[2].getHeight() + 10;
		}
		if (r == -1)
			return;
		sum = countAll(r * size);
		for (int i = 0; i < size; i++)
		{
			if (trade[size * r + i] > 0)
				if (sum > cardLimit && trade[size * r + i] > (cardLimit / size))
					rw = rsW + (trade[size * r + i] > 1 ? 0 : trade[size * r + i] - 1) * 8;
				else rw = rsW + (trade[size * r + i] - 1) * 15;

			else
				rw = 0;

			// r ^ 1 maps a card to the opposite row's button: a wanted card presses the offer
			// button, which removes one wanted unit, and an offered card presses the wanted
			// button, which removes one offered unit.
			if (x > rx && x < rx + rw && y > ry && y < ry + 50 && rsAction[r ^ 1][i])
			{
				buttonPressed(rs[r ^ 1][i]);
				return;
			}
			rx += rw;
		}
		tl.setButtons(this);
		validate();
	}

	public void buttonPressed(BaseTool b)
	{
		int type = -1, res = -1;
		// A press that matches no resource button leaves type at -1, so none of the segment
		// updates run.
		for (int j = 0; j < 3; j++)
			for (int i = 0; i < this.size; i++)
				if (b.equals(rs[j][i]))
				{
					res = i;
					type = j;
				}

		// A wanted press first cancels one offered unit of that resource, if any, before adding a
		// wanted one; either way the stock goes up by one.
		if (type == 0) // mine
			if (trade[size + res] == 0)
			{
				add(res, 0);
				add(res, 2 * size);
			}
			else
			{
				remove(res, size); // keine Bieten mehr
				add(res, 2 * size);
			}

		// An offer press first cancels one wanted unit, if any; either way the stock goes down by
		// one, clamped at zero.
		if (type == 1) // other
			if (trade[res] == 0)
			{
				add(res, size);
				remove(res, 2 * size);
			}
			else
			{
				remove(res, 0); // keine Suchen mehr
				remove(res, 2 * size);
			}

		// A stock press removes one wanted unit and one offered unit, each only if present,
		// adjusting stock in step.
		if (type == 2)
		{
			if (trade[res] > 0)
			{
				remove(res, 0);
				remove(res, 2 * size);
			}

			if (trade[res + size] > 0) // es ist in Biet
			{
				remove(res, size); // keine Bieten mehr
				add(res, 2 * size);
			}
		}
		if (rvt != null)
			rvt.setResource();

		// Any other press clears the highlights, so a change after confirming shows the trade as
		// unconfirmed again.
		if (b.equals(ok) || b.equals(okAb) || b.equals(okGet))
		{
			tl.executeTrade(this, trade);
			((HighButtonTool) b).setHigh(true);
		}
		else
		{
			ok.setHigh(false);
			if (okAb != null)
				this.okAb.setHigh(false);
			if (okGet != null)
				this.okGet.setHigh(false);
		}
		// Close restores the stock like closeTool, hides the panel and sends the cleared trade;
		// cancel does the same reset but leaves the panel open and sends nothing.
		if (b.equals(close))
		{
			for (int i = 0; i < size; i++)
			{
				trade[i + 2 * size] += trade[i + size] - trade[i];
				trade[i + size] = 0;
				trade[i] = 0;
			}
			setActive(false);
			hafen = 0;
			tl.executeTrade(this, trade);
		}
		if (b.equals(cancel))
		{
			for (int i = 0; i < size; i++)
			{
				trade[i + 2 * size] += trade[i + size] - trade[i];
				trade[i + size] = 0;
				trade[i] = 0;
			}
			hafen = 0;
		}
		if (bank != null && b.equals(bank.ok))
		{
			hafen = 2;
			int anz = 0;
			for (int i = 0; i < size; i++)
				anz += trade[i]; // Was will man
			// Offers that are not a multiple of the rate are set to rate times the total wanted,
			// and the stock is reduced by the added units; e.g. rate 4, wanted 1, offered 3 gives
			// offer 4 and stock 1 lower.
			for (int i = 0; i < size; i++)
				if (trade[i + size] > 0 && trade[i + size] % kurs[i] != 0)
				{
					trade[i + 2 * size] = trade[i + 2 * size] - (kurs[i] * anz - trade[i + size]);
					trade[i + size] = kurs[i] * anz;
				}
			tl.executeTrade(this, trade);
			hafen = 0;
		}
		tl.setButtons(this);
		validate();
	}

	public boolean isSpenden()
	{
		return spenden;
	}

	public void setSpenden(boolean spenden)
	{
		this.spenden = spenden;
	}

	public boolean isTausch()
	{
		return tausch;
	}

	public void setTausch(boolean tausch)
	{
		this.tausch = tausch;
	}

	public ResourceViewTool getRvt()
	{
		return rvt;
	}

	public void setRvt(ResourceViewTool rvt)
	{
		this.rvt = rvt;
	}

	public Image[] getCardImgs()
	{
		return cardImgs;
	}

	public void setCardImgs(Image[] cardImgs)
	{
		this.cardImgs = cardImgs;
	}

	public int getTradePartner()
	{
		return tradePartner;
	}

	public void setTradePartner(int tradePartner)
	{
		this.tradePartner = tradePartner;
	}
}
