/*
 * Draws and drives a client board for a card game with up to four seats. Incoming messages reach
 * getData: 700 fills the shared display and per-player arrays, 701 sets player count, own seat,
 * phase and current player, and 702 sets the names. paint renders that state into the master's
 * off-screen graphics. The mouse handlers turn clicks and drags into integer codes that sendAction
 * passes to the master. A drag starts in mouseDown by setting dragSel, mouseDrag tracks the
 * pointer, and mouseUp asks clickAuslage for a drop code and sends it OR-ed with dragSel. setOver
 * and clickAuslage repeat drawAuslage's scrolled five-column grid arithmetic, so the three must
 * change together.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class SanktPetersburgBoard extends LocalPanel implements ClientPanel
{
	

	
	/**
	 * Full card cell in the card sheets: 90 high and 55 wide; drawKarte takes sheet column k from
	 * x = k*55.
	 */
	static final int kHoehe = 90;
	static final int kBreite = 55;
	/**
	 * Compressed card height used in player areas and the hand; skTop and skBottom tell drawKarte
	 * where to splice the card's lower part over it.
	 */
	static final int skHoehe = 42;
	static final int skTop = 15;
	static final int skBottom = 63;
	/**
	 * Fixed positions of the phase panel and of the info panel whose clicks mouseDown decodes.
	 */
	static final int displayX = 461;
	static final int infoX = 463;
	static final int infoY = 47;
	static final int infoW = 30;
	
	/**
	 * Top-left of the extra card drawn by drawWarte; the 10 pixels below its compressed height
	 * form a separate click target.
	 */
	int warteX = 461;
	int warteY = 40;
	
	
	String spielerName[], localStrings[];
	
	/**
	 * True only while currentPlayer equals iAmId and iAmId is not -1; recomputed on each 701
	 * message.
	 */
	boolean iAmPlaying = false;
	
	int anzSpieler = 0;
	/**
	 * -1 means no seat of our own; every own-player branch checks for it before indexing arrays
	 * with it.
	 */
	int iAmId = -1;
	
	Font fontDefault = new Font("Helvetica", Font.BOLD, 12);
	Font fontSmall = new Font("Helvetica", Font.PLAIN, 9);
	Font fontScore = new Font("Helvetica", Font.PLAIN, 10);
	Font scoreSmall = new Font("TimesRoman", Font.BOLD, 14);
	Font scoreSmall2 = new Font("TimesRoman", Font.BOLD, 13);
	
	
	Graphics backG;
	/**
	 * peterImg is filled in imageNames order, so the literal indices used in painting refer to
	 * positions in that list.
	 */
	Image peterImg[], diceImg[] = new Image[6];
	
	/**
	 * Konstruktor
	 */
	public SanktPetersburgBoard()
	{
		// Four empty names let paint draw before a 702 message arrives.
		spielerName = new String[] { "", "", "", "" };
		
		places = new int[8]; // links/oben pro Spieler(x,y)
		
		// Seats form a two-by-two grid: seats 0 and 2 at x 0, seats 1 and 3 at x 305, seats 0 and
		// 1 at y 110, seats 2 and 3 at y 258.
		places[2] = 305;
		places[6] = 305;
		places[7] = 258;
		places[5] = 258;
		places[1] = 110;
		places[3] = 110;
		
		handX = 200;
		handY = 200;
		
		scrollH = new int[4];
		scrollOff = new int[4];
		// overX -1 means no card in a player area is hovered.
		overX = -1;
		overY = -1;
		overSp = -1;

	}
	
	
	/**
	 * lokale init
	 * @return (OK)
	 */
	protected boolean localInit()
	{
		// Loads the localized strings, then every board image, then the sound pack.
		localStrings = getStringsLocal("a", 1);
		
		// All images share tracker ID 5 so a single waitForID blocks until the whole set is
		// loaded; interruptions are swallowed.
		MediaTracker mmm = new MediaTracker(this);
		
		peterImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++)
		{
			peterImg[i] = getImageLocal(imageNames[i]);
			mmm.addImage(peterImg[i], 5);
		}
		try
		{
			mmm.checkID(5, true);
			mmm.waitForID(5);
		}
		catch (Exception e){}
		
		
		// The result of getSoundPack becomes the init result.
		return getSoundPack(null, new String[] { "click.au",
				"handwerker.au",
				"haeuser.au",
				"adelige.au",
				"phase.au",
				"passen.au",
				"myturn.au" });
	}
	/**
	 * Unpacked from punkte on each 700 message and read by drawAuslage and the trade-in limit.
	 */
	int geld[] = new int[4], realPunkte[] = new int[4], symbole[] = new int[4];
	
	/**
	 * get Data
	 * @param _typeIn
	 * @param _dataIn
	 */
	public void getData(int _typeIn, Data _dataIn)
	{
		// c is a cursor into the message vector; each case reads elements in the fixed order in
		// which they were packed.
		int c = 0;
		switch (_typeIn)
		{
			// auslage holds the eight shared display slots, then at index 8 the number of player
			// blocks that follow, at index 9 the card offered in the drawWarte slot, and from
			// index 10 the four counts shown in the info panel.
			case 700:
				auslage = (byte[]) _dataIn.v.elementAt(c++);
				sternwarte = auslage[9];
				for (int i = 0; i < auslage[8]; i++)
				{
					for (int j = 0; j < 4; j++)
					{
						// Each block carries four byte arrays: indices 0 to 2 are the stacks shown
						// in the player's area and index 3 is the hand.
						userAuslage[i][j] = (byte[]) _dataIn.v.elementAt(c++);
					}
					punkte[i] = ((Integer) _dataIn.v.elementAt(c++)).intValue();
					dGeld[i] = ((Integer) _dataIn.v.elementAt(c++)).intValue();
					dPunkte[i] = ((Integer) _dataIn.v.elementAt(c++)).intValue();
					flags[i] = ((Integer) _dataIn.v.elementAt(c++)).intValue();
				}
				
				// Each punkte packs three fields: the low 11 bits are money, the next 11 bits are
				// points and bits 22 to 29 are symbols. For example, (3<<22)|(12<<11)|25 yields
				// geld 25, realPunkte 12 and symbole 3.
				for (int i = 0; i < 4; i++)
				{
					geld[i] = punkte[i] & 2047;
					realPunkte[i] = (punkte[i] >> 11) & 2047;
					symbole[i] = (punkte[i] >> 22) & 255;
					
				}
				
				repaint();
				break;
			// The old phase is kept so speicher is reset only on the transition into phase 5, not
			// on each repeated phase-5 update.
			case 701:
				int oldPhase = phase;
				anzSpieler = ((Integer) _dataIn.v.elementAt(c++)).intValue();
				iAmId = ((Integer) _dataIn.v.elementAt(c++)).intValue();
				phase = ((Integer) _dataIn.v.elementAt(c++)).intValue();
				if (phase == 5 && oldPhase != 5)
					speicher = 0;
				currentPlayer = ((Integer) _dataIn.v.elementAt(c++)).intValue();
				if (currentPlayer == iAmId && iAmId != -1)
				{
					iAmPlaying = true;
				}
				else
					iAmPlaying = false;
				repaint();
				break;
			// Exactly four names are read, regardless of anzSpieler.
			case 702: // Namen
				for (int i = 0; i < 4; i++)
					spielerName[i] = (String) _dataIn.v.elementAt(c++);
				break;
		}
	}
	
	
	/**
	 * setBoard
	 */
	public void setBoard()
	{
		repaint();
	}
	
	/**
	 * Sendet eine Aktion an den Server
	 * @param act
	 */
	public synchronized void sendAction(int act)
	{
		// Actions are dropped while phase is 0; otherwise the code travels as the single element
		// of a type-700 message.
		if (phase != 0)
		{
			Data dat = master.makeData(700);
			dat.v.addElement(new Integer(act));
			master.sendDataObject(dat);
		}
	}
	
	/**
	 * dragSel encodes the drag source: 0 to 7 is a shared display slot, 8 plus an index is a hand
	 * card, 0x0f is the drawWarte card and -1 means no drag.
	 */
	int dragSel = -1;
	int dragKarte;
	int dragX, dragY;
	int dragHandX, dragHandY;
	/**
	 * dragHand marks that the hand strip is being moved rather than a card.
	 */
	boolean dragHand = false;
	boolean showHand = true;
	boolean overHand = false;
	boolean overWeiter = false;
	
	/**
	 * Player whose scroll thumb is grabbed (-1 for none); selScrollY is the pointer y minus the
	 * thumb offset at grab time, so the thumb keeps its grab point.
	 */
	int selScroll = -1;
	int selScrollY = 0;

	
	/**
	 * Maps card numbers 1 to 51 to a card sheet (peterImg index plus one); number 0 maps to -1 and
	 * is never drawn, because callers skip 0.
	 */
	static int[] kartenIndx = { -1,
			0, 0, 0, 0, 0, 0,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			2, 2, 2, 2, 2, 2, 2,
			3, 3, 3, 3, 3,
			4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
			5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
			1
	};
	
	/**
	 * Column of each card inside its sheet; for example, card 8 is column 1 of sheet 1, so it is
	 * cut from x 55 to 110 of peterImg[2].
	 */
	static int[] kartenIndxO = { -1,
			0, 1, 2, 3, 4, 5,
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			0, 1, 2, 3, 4, 5, 6,
			0, 1, 2, 3, 4,
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
			11
	};

	
	/**
	 * A player area is 310 wide, with a 20-pixel strip above its top edge that serves as the drop
	 * target for the hand.
	 */
	static final int auslageW = 310;
	static final int auslageTopH = 20;
	
	
	int places[]; // links/oben pro Spieler(x,y)
	int handX;
	int handY;
	
	/**
	 * mouse up
	 * @param evf
	 * @param x
	 * @param y
	 * @return boolean
	 */
	public boolean mouseUp(Event evf, int x, int y)
	{
		// The master's overlay gets the event first; if it consumes it, the board only repaints.
		if (master.to.mouseUp(x, y))
		{
			repaint();
			return true;
		}
		
		// All hit tests below use the converted coordinates.
		x = master.convert(x);
		y = master.convert(y);
		
		if (dragHand)
		{
			// Keeps the hand's 10-pixel handle from being left above the top edge.
			if (handY < 10)
				handY = 10;
			
			dragHand = false;
		}
		if (dragSel != -1)
		{
			// Dropping a card combines the target code with the source, so one int carries both; a
			// drop outside any valid target sends nothing.
			int w = clickAuslage(x, y);
			if (w > -1)
			{
				sendAction(w | dragSel);
			}
			
			dragSel = -1;
		}
		// Any mouse release ends thumb dragging.
		selScroll = -1;
		repaint();
		return false;
	}
	
	
	/**
	 * mouseMove
	 * @param evf
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean mouseMove(Event evf, int x, int y)
	{
		if (master.to.mouseMove(x, y))
		{
			repaint();
			return true;
		}
		boolean oldOverW = overWeiter;
		
		x = master.convert(x);
		y = master.convert(y);
		
		overWeiter = false;
		// Same rectangle that mouseDown treats as the continue button; only a change of hover
		// state triggers a repaint.
		if (x > 500 && y > 45 && y < 90)
			overWeiter = true;
		
		if (overWeiter != oldOverW || setOver(x, y))
			repaint();
		
		return false;
	}
	
	/**
	 * Per-player scroll thumb height and offset in pixels within a 120-pixel track at x 288 of
	 * each area.
	 */
	int[] scrollH;
	int[] scrollOff;
	static final int scrollY = 0;
	static final int scrollX = 288;
	static final int scrollW = 17;
	static final int scrollSize = 120;
	static final int scrollTop = 5;
	

	int overX, overY, overSp;
	/**
	 * mouseDrag
	 * @param evf
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean mouseDrag(Event evf, int x, int y)
	{
		if (master.to.mouseDrag(x, y))
		{
			repaint();
			return true;
		}
		
		x = master.convert(x);
		y = master.convert(y);
		
		// Set while the pointer is in our own area's top strip; paint then shrinks the dragged
		// card to show that it will drop onto the hand.
		overHand = false;
		if (iAmId > -1)
		{
			int ox = places[iAmId * 2];
			int oy = places[iAmId * 2 + 1];
			
			if (x > ox && x < ox + auslageW && y < oy && y > oy - auslageTopH)
			{
				overHand = true;
			}
		}
		
		if (dragHand)
		{
			handX = x - dragHandX;
			handY = y - dragHandY;
			repaint();
		}
		dragX = x;
		dragY = y;
		
		if (dragSel != -1)
		{
			repaint();
		}
		if (selScroll > -1)
		{
			// Clamps the thumb to the track; for example, with scrollH 90 the offset stays between
			// 0 and 30.
			scrollOff[selScroll] = y - selScrollY;
			if (scrollOff[selScroll] < 0)
				scrollOff[selScroll] = 0;
			if (scrollOff[selScroll] + scrollH[selScroll] > scrollSize)
				scrollOff[selScroll] = scrollSize - scrollH[selScroll];
			repaint();
		}
		// Hover tracking also runs during a drag, so the enlarged card follows the pointer.
		if (setOver(x, y))
			repaint();
		return true;
	}
	
	/**
	 * mouseDown
	 * @param evf
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean mouseDown(Event evf, int x, int y)
	{
		if (master.to.mouseDown(x, y))
		{
			repaint();
			return true;
		}
		
		x = master.convert(x);
		y = master.convert(y);
		
		// The press point is recorded so a card picked up here is drawn under the pointer at once.
		dragX = x;
		dragY = y;
		if (iAmId > -1)
		{
			// The drawWarte card reacts only on our turn: the 10-pixel strip below it sends its
			// own action, and the card itself starts a drag with dragSel 0x0f.
			if (sternwarte > 0 && iAmPlaying && x > warteX && x < warteX + kBreite)
			{
				if (y < warteY + skHoehe + 10 && y > warteY + skHoehe)
				{
					// 1073741831 is 1073741824 | 7, the same high bit that the info-panel pile
					// click below combines with its index.
					sendAction(1073741831);
					playSound(0);
					repaint();
					return false;
				}
				if (y > warteY && y < warteY + skHoehe)
				{
					dragSel = 0x0f;
					dragKarte = sternwarte;
					repaint();
					return false;
				}
			}
			// Toggles our hand between shown and hidden via the button in our area's top strip;
			// the handler does not return, so the checks below still run.
			if (x > places[iAmId * 2] + 120 && y > places[iAmId * 2 + 1] - 18 && x < places[iAmId * 2] + 140 && y < places[iAmId * 2 + 1])
			{
				showHand = !showHand;
				playSound(0);
				repaint();
				
			}
			int anz = userAuslage[iAmId][3].length;
			if (anz > 0 && showHand)
			{
				if (x > handX && x < handX + kBreite * anz)
				{
					// The 10-pixel bar above the hand is its handle; the grab offset is stored so
					// the hand moves without jumping.
					if (y < handY && y > handY - 10)
					{
						dragHandX = x - handX;
						dragHandY = y - handY;
						dragHand = true;
						repaint();
						return false;
					}
					
					
					if (y > handY && y < handY + skHoehe)
					{
						// Card slot under the pointer: with handX 200 and x 320, (320-200)/55 = 2,
						// so dragSel is 10 and the card is hand index 2.
						dragSel = 8 + (x - handX) / kBreite;
						dragKarte = userAuslage[iAmId][3][dragSel - 8];
						
						// Karte anheben
						repaint();
						return false;
					}
				}
			}
			// The eight shared slots are 57 apart from x 4, each 55 wide; empty slots (0) cannot
			// be dragged.
			int ox = 4;
			int oy = 1;
			for (int k = 0; k < 8; k++)
			{
				if (auslage[k] != 0)
				{
					if (x > ox + k * 57 && x < ox + k * 57 + kBreite && y < kHoehe)
					{
						dragSel = k;
						dragKarte = auslage[k];
						repaint();
						break;
					}
				}
			}
		}
		
		
		// Scroll thumbs are checked for all four seats, not only ours.
		for (int i = 0; i < 4; i++)
		{
			int ox = places[i * 2];
			int oy = places[i * 2 + 1];
			if (x > ox + 305 - 15 && y > oy + scrollY + scrollOff[i] && x < ox + 305 && y < oy + scrollY + scrollOff[i] + scrollH[i])
			{
				selScroll = i;
				selScrollY = y - scrollOff[i];
			}
		}
		// Continue button: 536870912 is sent with no low bits set.
		if (x > 500 && y > 45 && y < 90)
		{
			playSound(0);
			sendAction(536870912);
		}
		
		
		if (x > infoX && y > infoY && y < 89 && x < 495)
		{
			if (iAmId > -1)
			{
				// Bit 0 of our flags enables pile choice: the panel is a two-by-two grid of 16 by
				// 21 cells. For example, x 480 and y 70 give (17/16) + (23/21)*2 = 3.
				if ((flags[iAmId] & 1) == 1)
				{
					int stap = (x - infoX) / 16 + ((y - infoY) / 21) * 2;
					playSound(0);
					sendAction(1073741824 | stap);
				}
				
				// Flag bits 1 to 3 enable trade-in. The upper half steps speicher down left of x
				// 484 and up right of it; the lower half sends speicher with the 536870912 bit.
				if (iAmId > -1 && (flags[iAmId] >> 1 & 7) > 0)
				{
					// The limit is five per flag step but at most half our money; for example, a
					// flag value of 2 gives 10, which drops to 6 when geld is 13.
					int limit = (flags[iAmId] >> 1 & 7) * 5;
					if (limit * 2 > geld[iAmId])
						limit = geld[iAmId] / 2;
					
					playSound(0);
					if (y < 80)
					{
						if (x < 484 && speicher > 0)
							speicher--;
						if (x > 484 && speicher < limit)
							speicher++;
					}
					else
					{
						sendAction(536870912 | speicher);
					}
					
				}
			}
			
		}
		return false;
	}
	
	
	/**
	 * Big draws the full 55 by 90 card. Otherwise the card is cut down to 42 rows: rows 0 to 41
	 * are drawn, then source rows 63 to 90 are drawn over rows 15 to 42, so the card's top 15 rows
	 * and bottom 27 rows remain.
	 */
	public void drawKarte(Graphics a, int ka, int x, int y, boolean big)
	{
		int id = kartenIndx[ka];
		int k = kartenIndxO[ka];
		if (big)
		{
			a.drawImage(peterImg[id + 1], x, y, x + kBreite, y + kHoehe, k * kBreite, 0, k * kBreite + kBreite, kHoehe, null);
		}
		else
		{
			a.drawImage(peterImg[id + 1], x, y, x + kBreite, y + skHoehe, k * kBreite, 0, k * kBreite + kBreite, skHoehe, null);
			a.drawImage(peterImg[id + 1], x, y + skTop, x + kBreite, y + skHoehe, k * kBreite, skBottom, k * kBreite + kBreite, kHoehe, null);
		}
	}
	
	/**
	 * Same as above with the destination divided by size; size 3 gives an 18 by 14 miniature,
	 * which matches the shadow paint draws for a drop onto the hand.
	 */
	public void drawKarte(Graphics a, int ka, int x, int y, int size, boolean big)
	{
		int id = kartenIndx[ka];
		int k = kartenIndxO[ka];
		if (big)
		{
			a.drawImage(peterImg[id + 1], x, y, x + kBreite / size, y + kHoehe / size, k * kBreite, 0, k * kBreite + kBreite, kHoehe, null);
		}
		else
		{
			a.drawImage(peterImg[id + 1], x, y, x + kBreite / size, y + skHoehe / size, k * kBreite, 0, k * kBreite + kBreite, skHoehe, null);
			a.drawImage(peterImg[id + 1], x, y + skTop / size, x + kBreite / size, y + skHoehe / size, k * kBreite, skBottom, k * kBreite + kBreite, kHoehe, null);
		}
	}
	
	
	/**
	 * Finds the card under the pointer in any player area and stores its column, row and seat in
	 * overX, overY and overSp. It returns true only when that hover changed, so callers repaint
	 * sparingly.
	 */
	public boolean setOver(int cx, int cy)
	{
		int oldOX = overX;
		int oldOY = overY;
		int oldOS = overSp;
		
		for (int sp = 0; sp < anzSpieler; sp++)
		{
			// Stacks 0 to 2 are laid out as one sequence in a five-column grid, read row by row.
			int anz = userAuslage[sp][0].length + userAuslage[sp][1].length + userAuslage[sp][2].length;
			
			int scH = scrollSize;
			
			int reihen = 5;
			// Rows round up: 17 cards make 4 rows. With more than two rows the thumb is 120*3/rows
			// high, so 4 rows give 90.
			int zeilen = anz / reihen;
			if (zeilen * reihen < anz)
				zeilen++;
			
			// 3 sichtbare Zeilen
			scrollH[sp] = zeilen > 2 ? scH * 3 / zeilen : scH;
			// Maps the thumb offset to the first visible row; offset 30 with 4 rows gives 30*4/120
			// = 1, so the grid starts at card 5.
			int curZeile = scrollOff[sp] * zeilen / scH;
			
			int ox = places[sp * 2] + 2;
			int oy = places[sp * 2 + 1] + 2;
			
			int c = curZeile * reihen;
			int stack = 0, we = 0;
			for (int y = 0; y < 3; y++)
			{
				for (int x = 0; x < reihen; x++)
				{
					we = -1;
					// Cells are 56 by 43 (card plus one pixel of gap); a cell past the last card
					// leaves we at -1 and is not hovered.
					if (cx > ox + x * (kBreite + 1) && cy > oy + y * (skHoehe + 1) && cx < ox + (x + 1) * (kBreite + 1) && cy < oy + (y + 1) * (skHoehe + 1))
					{
						if (c < userAuslage[sp][0].length)
						{
							stack = 0;
							we = c;
						}
						else if (c - userAuslage[sp][0].length < userAuslage[sp][1].length)
						{
							stack = 1;
							we = c - userAuslage[sp][0].length;
						}
						else if (c - userAuslage[sp][0].length - userAuslage[sp][1].length < userAuslage[sp][2].length)
						{
							stack = 2;
							we = c - userAuslage[sp][0].length - userAuslage[sp][1].length;
						}
						
						if (we > -1)
						{
							overX = x;
							overY = y;
							overSp = sp;
							if (overX == oldOX && overY == oldOY && overSp == oldOS)
							{
								return false;
							}
							return true;
						}
					}
					c++;
				}
			}
		}
		// Leaving every card clears only overX, which is enough because drawAuslage compares all
		// three fields.
		if (oldOX > -1)
		{
			overX = -1;
			return true;
		}
		return false;
	}
	
	/**
	 * Maps a drop point to a target code. Our area's top strip returns 0x30, any other seat's
	 * strip returns -1, and a card in our area returns (stack<<4)|(index<<8). Elsewhere in our
	 * area it returns 0x50, and any other point returns -1.
	 */
	public int clickAuslage(int cx, int cy)
	{
		int sp = -1;
		int ox = 0;
		int oy = 0;
		for (int i = 0; i < 4; i++)
		{
			ox = places[i * 2];
			oy = places[i * 2 + 1];
			
			// The strip test runs per seat before the body test, so a strip hit decides at once.
			if (cx > ox && cx < ox + auslageW && cy < oy && cy > oy - auslageTopH)
			{
				if (i == iAmId)
					return 0x30;
				else
					return -1;
			}
			
			// The body reaches 140 below the top edge; the last seat hit wins.
			if (cx > ox && cx < ox + auslageW && cy > oy && cy < oy + 140)
			{
				sp = i;
			}
		}
		if (sp != -1)
		{
			if (sp == iAmId)
			{
				// Same grid and scroll arithmetic as setOver, recomputed here so the drop uses the
				// current scroll state.
				int anz = userAuslage[sp][0].length + userAuslage[sp][1].length + userAuslage[sp][2].length;
				
				int scH = scrollSize;
				
				int reihen = 5;
				int zeilen = anz / reihen;
				if (zeilen * reihen < anz)
					zeilen++;
				
				// 3 sichtbare Zeilen
				scrollH[sp] = zeilen > 2 ? scH * 3 / zeilen : scH;
				int curZeile = scrollOff[sp] * zeilen / scH;
				
				ox = places[sp * 2] + 2;
				oy = places[sp * 2 + 1] + 2;
				
				int c = curZeile * reihen;
				int stack = 0, we = 0;
				for (int y = 0; y < 3; y++)
				{
					for (int x = 0; x < reihen; x++)
					{
						we = -1;
						if (cx > ox + x * (kBreite + 1) && cy > oy + y * (skHoehe + 1) && cx < ox + (x + 1) * (kBreite + 1) && cy < oy + (y + 1) * (skHoehe + 1))
						{
							if (c < userAuslage[sp][0].length)
							{
								stack = 0;
								we = c;
							}
							else if (c - userAuslage[sp][0].length < userAuslage[sp][1].length)
							{
								stack = 1;
								we = c - userAuslage[sp][0].length;
							}
							else if (c - userAuslage[sp][0].length - userAuslage[sp][1].length < userAuslage[sp][2].length)
							{
								stack = 2;
								we = c - userAuslage[sp][0].length - userAuslage[sp][1].length;
							}
							
							if (we > -1)
							{
								System.out.println("Dropped-----: " + x + "," + y);
								System.out.println("Dropped: " + stack + ":" + we);
								// For example, a drop on stack 1, index 4, returns 0x10 | 0x400 =
								// 0x410, and mouseUp ORs dragSel into the low nibble.
								return (stack << 4 | we << 8);
							}
						}
						c++;
					}
				}
				return 0x050;
			}
			
		}
		return -1;
		
	}
	/**
	 * dGeld and dPunkte each pack three byte values, which drawAuslage shows in pairs along the
	 * area's top strip.
	 */
	int dGeld[] = new int[4];
	int dPunkte[] = new int[4];
	int punkte[] = new int[4];
	
	/**
	 * Per-player state bits: bit 0 means pile choice, bits 1 to 3 give the trade-in step.
	 */
	int flags[] = new int[4];
	/**
	 * Draws our hand as a row of compressed cards under an orange 10-pixel handle; hand entries of
	 * 0 leave a gap but still take a slot.
	 */
	public void drawHand(Graphics a)
	{
		if (iAmId == -1 || userAuslage[iAmId][3].length == 0)
			return;
		
		int sp = iAmId;
		
		drawShadow(a, handX + 4, handY + 4 - 10, userAuslage[sp][3].length * kBreite, skHoehe + 10);
		a.setColor(Color.orange.darker());
		a.fill3DRect(handX, handY - 10, userAuslage[sp][3].length * kBreite, 10, true);
		for (int x = 0; x < userAuslage[sp][3].length; x++)
		{
			int we = userAuslage[sp][3][x];
			if (we == 0)
				continue;
			drawKarte(a, we, handX + x * kBreite, handY, false);
		}
	}
	
	public void drawWarte(Graphics a)
	{
		int sp = iAmId;
		drawShadow(a, warteX + 4, warteY + 4, kBreite, skHoehe + 10);
		
		// The button image sits directly below the compressed card, matching the 10-pixel strip
		// mouseDown checks.
		a.drawImage(peterImg[19], warteX, warteY + skHoehe, null);
		drawKarte(a, sternwarte, warteX, warteY, false);
	}
	

	
	
	/**
	 * Draws one seat: its header strip, scroll track and thumb, symbol icons, money and points,
	 * name, three pairs of packed counters, then the visible three rows of cards.
	 */
	public void drawAuslage(Graphics a, int sp)
	{
	    
		int reihen = 5;
		int anz = userAuslage[sp][0].length + userAuslage[sp][1].length + userAuslage[sp][2].length;
		
		int scH = scrollSize;
		
		int zeilen = anz / reihen;
		if (zeilen * reihen < anz)
			zeilen++;
		
		// 3 sichtbare Zeilen
		int scrollHi = zeilen > 2 ? scH * 3 / zeilen : scH;
		
		scrollH[sp] = scrollHi;
		int curZeile = scrollOff[sp] * zeilen / scH;
		
		int ox = places[sp * 2] + 2;
		int oy = places[sp * 2 + 1] + 2;
		
		a.setColor(Color.black);
		a.drawImage(peterImg[7], places[sp * 2], places[sp * 2 + 1] - 18, null);
		
		a.drawImage(peterImg[17], places[sp * 2] + scrollX, places[sp * 2 + 1] + scrollY, null);
		
		// paint passes backG as a, so fonts set on backG here also apply to text drawn through a.
		drawShadow(backG, places[sp * 2] + scrollX + 4 + 2, places[sp * 2 + 1] + scrollY + scrollOff[sp] + scrollTop + 2, 8, scrollHi);
		backG.setColor(col[sp]);
		backG.fill3DRect(places[sp * 2] + scrollX + 4, places[sp * 2 + 1] + scrollY + scrollOff[sp] + scrollTop, 8, scrollHi, true);
		
		backG.setFont(fontDefault);
		
		// symbole holds two 3-bit icon indices, where 0 means none. For example, 19 gives p1 = 3-1
		// = 2, cut from x 46 to 69 of the icon strip, and p2 = 2-1 = 1.
		int p1 = (symbole[sp] & 7) - 1;
		int p2 = ((symbole[sp] >> 3) & 7) - 1;
		if (p1 > -1)
		{
			a.drawImage(peterImg[9], places[sp * 2] + 305 - 23, places[sp * 2 + 1] - 18, places[sp * 2] + 305, places[sp * 2 + 1], p1 * 23, 0, (p1 + 1) * 23, 18, null);
		}
		
		if (p2 > -1)
		{
			a.drawImage(peterImg[9], places[sp * 2] + 305 - 23 * 2, places[sp * 2 + 1] - 18, places[sp * 2] + 305 - 23, places[sp * 2 + 1], p2 * 23, 0, (p2 + 1) * 23, 18, null);
		}
		
		
		
		// The money icon moves left by one icon width, or by two when a second symbol is present.
		int cashAt = places[sp * 2] + 305 - 10 - ((p2 > -1) ? 23 * 2 : 23);
		
		if (sp == iAmId)
		{
			a.drawImage(peterImg[24], cashAt, places[sp * 2 + 1] - 18, null);
		}
		else
		{
			a.drawImage(peterImg[25], cashAt, places[sp * 2 + 1] - 18, null);
		}
		
		
		
		// Only our own seat shows money and the hand toggle state; other seats show their hand
		// size and points only.
		if (sp == iAmId)
		{
			a.drawImage(peterImg[8], places[sp * 2] + 120, places[sp * 2 + 1] - 18, places[sp * 2] + 140,
			            places[sp * 2 + 1], showHand ? 20 : 0, 0, showHand ? 40 : 20, 18, null);
			
			backG.setFont(fontScore);
			
			String pu = String.valueOf(geld[sp]);
			drawBorderdString(a, Color.white, Color.black, pu, cashAt - a.getFontMetrics().stringWidth(pu), oy - 12);
			
			int textWidth = a.getFontMetrics().stringWidth(pu);
			
			pu = String.valueOf(realPunkte[sp]);
			drawBorderdString(a, Color.yellow, Color.black, pu, cashAt - a.getFontMetrics().stringWidth(pu), oy - 3);
			
			if (textWidth < a.getFontMetrics().stringWidth(pu))
				textWidth = a.getFontMetrics().stringWidth(pu);
			
			backG.setFont(fontDefault);
			
			
			a.setColor(Color.black);
			// The name is drawn twice, offset by one pixel, for a shadow, and is clipped to end
			// before the widest number.
			drawSizedString(a, spielerName[sp], ox + 142, oy - 6, cashAt - textWidth - (ox + 142));
			a.setColor(Color.white);
			drawSizedString(a, spielerName[sp], ox + 141, oy - 7, cashAt - textWidth - (ox + 142));
			
			
		}
		else
		{
			a.setColor(Color.black);
			backG.setFont(fontSmall);
			a.drawImage(peterImg[8], places[sp * 2] + 120, places[sp * 2 + 1] - 18, places[sp * 2] + 140, places[sp * 2 + 1], 0, 0, 20, 18, null);
			a.drawString(String.valueOf(userAuslage[sp][3].length),
			                           places[sp * 2] + 129 - a.getFontMetrics().stringWidth(String.valueOf(userAuslage[sp][3].length)) / 2, oy - 5);
			
			
			backG.setFont(fontScore);
			String pu = String.valueOf(realPunkte[sp]);
			drawBorderdString(a, Color.yellow, Color.black, pu, cashAt - a.getFontMetrics().stringWidth(pu), oy - 7);
			
			
			backG.setFont(fontDefault);
			
			a.setColor(Color.black);
			drawSizedString(a, spielerName[sp], ox + 142, oy - 6, cashAt - a.getFontMetrics().stringWidth(pu) - (ox + 142));
			a.setColor(Color.white);
			drawSizedString(a, spielerName[sp], ox + 141, oy - 7, cashAt - a.getFontMetrics().stringWidth(pu) - (ox + 142));
		}
		

		backG.setFont(scoreSmall);
		for (int i = 0; i < 3; i++)
		{
			a.setColor(Color.white);
			// Byte i of dGeld and of dPunkte are drawn 40 pixels apart per pair; for example,
			// dGeld 0x0502 shows 2 then 5.
			int r = dGeld[sp] >> (8 * i) & 255;
			a.drawString(String.valueOf(r), ox + 9 + i * 40 - a.getFontMetrics().stringWidth(String.valueOf(r)) / 2, oy - 7);
			a.setColor(Color.black);
			r = dPunkte[sp] >> (8 * i) & 255;
			a.drawString(String.valueOf(r), ox + 27 + i * 40 - a.getFontMetrics().stringWidth(String.valueOf(r)) / 2, oy - 7);
			
		}
		

		
		int c = curZeile * reihen;
		
		// The hovered card is held back and drawn last at full height so it overlaps its
		// neighbours.
		int doDraw = -1;
		
		for (int y = 0; y < 3; y++)
		{
			for (int x = 0; x < reihen; x++)
			{
				int we = 0;
				if (c < userAuslage[sp][0].length)
				{
					we = userAuslage[sp][0][c];
				}
				else if (c - userAuslage[sp][0].length < userAuslage[sp][1].length)
				{
					we = userAuslage[sp][1][c - userAuslage[sp][0].length];
				}
				else if (c - userAuslage[sp][0].length - userAuslage[sp][1].length < userAuslage[sp][2].length)
				{
					we = userAuslage[sp][2][c - userAuslage[sp][0].length - userAuslage[sp][1].length];
				}
				
				if (we != 0)
				{
					if (overX == x && overY == y && overSp == sp)
					{
						doDraw = we;
					}
					else
					{
						drawKarte(a, we, ox + x * (kBreite + 1), oy + y * (skHoehe + 1), false);
					}
				}
				c++;
			}
		}
		
		
		
		if (doDraw > -1)
		{
			int uiy = oy + overY * (skHoehe + 1);
			// Row 1 grows evenly up and down, and row 2 grows upward by 90-42 = 48, so the
			// enlarged card stays near the area.
			if (overY == 1)
				uiy += skHoehe / 2 - kHoehe / 2;
			if (overY == 2)
				uiy += (skHoehe) - (kHoehe);
			
			drawShadow(a, ox + overX * (kBreite + 1) + 2, uiy + 2, kBreite, kHoehe);
			
			drawKarte(a, doDraw, ox + overX * (kBreite + 1), uiy, true);
		}
		
		
		backG.setFont(fontDefault);
	}
	
	/**
	 * drawTopAuslage
	 * @param a
	 */
	public void drawTopAuslage(Graphics a)
	{
		

			int ox = 4;
			int oy = 1;
	

			// The slot being dragged is skipped because paint draws it under the pointer instead.
			for (int x = 0; x < 8; x++)
			{
				if (auslage[x] == 0)
					continue;
				
				if (x == dragSel)
					continue;
				
				
				// The low 7 bits are the card number; bit 7 adds a marker image over the card.
				int knr = auslage[x] & 127;
				
				drawKarte(a, knr, ox + x * 57, oy, true);
				
				if ((auslage[x] & 128) == 128)
					a.drawImage(peterImg[18], ox + x * 57 + 7, oy + 15, null);
			
			
			}
			
			
	}

	
	/**
	 * paint
	 * @param g
	 */
	public void paint(Graphics g)
	{
		// Everything is drawn into the master's off-screen graphics before master.drawRest(g) is
		// called with the screen graphics.
		backG = master.getOffScreenGraphics();
		backG.setFont(fontDefault);
		backG.setColor(Color.black);
		backG.drawImage(peterImg[0], 0, 0, this);
		
		if (phase > 0 && phase <= 5 && currentPlayer > -1)
		{
			
			// Phases 1 to 4 pick their own panel image and hover image; phase 5 reuses those of
			// phase 2.
			backG.drawImage(peterImg[9 + (phase == 5 ? 2 : phase)], displayX, 2, this);
			
			if (overWeiter)
				backG.drawImage(peterImg[19 + (phase == 5 ? 2 : phase)], 531, 61, this);
			
			// With pile choice active, the count panel shifts right by 15 so its overlay fits.
			int infoOffX = 0;
			if (iAmId > -1 && (flags[iAmId] & 1) == 1)
				infoOffX = 15;
			
			backG.drawImage(peterImg[16], infoX + infoOffX, infoY, this);
			backG.setColor(Color.black);
			backG.setFont(fontSmall);
			for (int i = 0; i < 4; i++)
			{
				// The four counts come from auslage indices 10 to 13 and are right-aligned to the
				// panel width.
				backG.drawString(String.valueOf(auslage[10 + i]),
				                 infoX + infoOffX + infoW - backG.getFontMetrics().stringWidth(String.valueOf(auslage[10 + i])), infoY + 10 + i * 10);
			}
			backG.setFont(fontSmall);
			
			// Phase 5 shows a localized label instead of a player name.
			String nam = phase == 5 ? localStrings[0] + "..." : spielerName[currentPlayer];
			backG.drawString(nam, 564 - backG.getFontMetrics().stringWidth(nam) / 2, 12);
			
			if (iAmId > -1)
			{
				if ((flags[iAmId] & 1) == 1)
					backG.drawImage(peterImg[14], infoX, infoY, this);
				
				if ((flags[iAmId] >> 1 & 7) != 0)
				{
					backG.drawImage(peterImg[15], infoX, infoY, this);
					backG.setColor(Color.white);
					backG.setFont(scoreSmall2);
					// Trade-in shows speicher doubled above and speicher itself below.
					backG.drawString(String.valueOf(speicher * 2), 479 - backG.getFontMetrics().stringWidth(String.valueOf(speicher * 2)) / 2, 59);
					backG.setColor(Color.black);
					backG.setFont(scoreSmall2);
					backG.drawString(String.valueOf(speicher), 479 - backG.getFontMetrics().stringWidth(String.valueOf(speicher)) / 2, 76);
				}
			}
			
		}
		
		
		drawTopAuslage(backG);
		
		// Only the first anzSpieler seats are drawn, matching the loop in setOver.
		for (int i = 0; i < anzSpieler; i++)
		{
			drawAuslage(backG, i);
		}
		
		if (sternwarte > 0 && iAmPlaying)
			drawWarte(backG);
		
		if (dragSel != -1)
		{
			// Over our own top strip the dragged card shrinks to a third, showing a drop onto the
			// hand.
			if (overHand)
			{
				drawShadow(backG, dragX - 9 + 4, dragY - 7 + 4, 18, 14);
				drawKarte(backG, dragKarte & 127, dragX - 9, dragY - 7, 3, false);
			}
			else
			{
				drawShadow(backG, dragX - 27 + 4, dragY - 21 + 4, kBreite, skHoehe);
				drawKarte(backG, dragKarte & 127, dragX - 27, dragY - 21, false);
			}
		}
		backG.setColor(Color.white);
		
		// The hand is hidden during any card drag, so it cannot cover drop targets.
		if (dragSel == -1)
		{
			if (showHand)
				drawHand(backG);
		}
		master.drawRest(g);
	}
	
	/**
	 * Order matters: peterImg indices throughout painting and drawKarte's sheet index plus one
	 * refer to positions in this list.
	 */
	String[] imageNames = { "bg.jpg",
			
			"0.gif",
			"1.gif",
			"2.gif",
			"3.gif",
			"4.gif",
			"5.gif",
			
			"topleiste.gif",
			"handknopf.gif",
			"phasen.gif",
			"info1.gif",
			"info2.gif",
			"info3.gif",
			"info4.gif",
			"stapel.gif",
			"tradein.gif",
			"standart.gif",
			"scroll.jpg",
			"minuseins.gif",
			
			"ablegen.gif",
			"weiter1.jpg",
			"weiter2.jpg",
			"weiter3.jpg",
			"weiter4.jpg",
			
			"cash.gif",
			"cash2.gif"
	};
	
	/**
	 * Replaced by the first 700 message; paint reads indices 10 to 13 only when phase is between 1
	 * and 5.
	 */
	byte[] auslage = new byte[9];
	/**
	 * Starts as empty arrays so length checks in painting and hit tests work before the first 700
	 * message.
	 */
	byte[][][] userAuslage = new byte[4][4][0];
	int phase = 0, currentPlayer = -1;
	
	/**
	 * Trade-in amount chosen with the panel buttons; kept between 0 and the limit, and reset on
	 * entering phase 5.
	 */
	int speicher = 0;
	
	/**
	 * Thumb colour per seat, indexed by seat number.
	 */
	Color col[] = {
				  Color.blue.darker().darker(),
				  Color.green.darker().darker(),
				  Color.yellow,
				  Color.red.darker().darker(),
				  Color.white
				  };
	
	/**
	 * Card in the drawWarte slot; 0 hides it and blocks its clicks.
	 */
	int sternwarte = 0;
}
