/*
 * Client panel that draws a dice-and-tile game and plays its animations from board snapshots sent
 * by the server. getData queues each type-700 snapshot in history. The run() thread wakes every 50
 * ms and, only when no animation is active, takes the oldest snapshot, decodes it through
 * getBoard, sets up the matching animation and repaints while it advances. paint composes
 * everything onto the master's off-screen graphics. The mouse handlers hit-test tiles and dice and
 * send actions through sendBuy, sendDiceRoll and sendPickDice. initPics must have run first, since
 * it scales every coordinate to the mode, loads the images and builds the tile click mask.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * Client-Grafikbild fuer Heckmeck.
 */
public class HeckmeckBoard extends LocalPanel implements ClientPanel, Runnable
{

	Font nameFont = new Font("TimesRoman", Font.PLAIN, 12);
	String[] spielerName = { "", "", "", "", "", "", "" };
	Graphics backG;
	/**
	 * Indexed by mode(); every layout value becomes original * modeScale / 4, so mode 1 draws at
	 * half size, mode 2 at three quarters and mode 3 at full size, e.g. 693 * 2 / 4 = 346 in mode
	 * 1.
	 */
	int[] modeScale = { 0, 2, 3, 4 };

	/**
	 * Loaded into nimmtImg in this order: index 0 is the background, 1 the tile base, 2 and 3 sit
	 * at des1/des2, 4 to 7 are the speech bubbles picked by phase, 8 and 9 are the name plates.
	 */
	String[] imageNames = { "bg.jpg", "basis.png", "bg1.png", "bg2.png", "spr0.gif", "spr1.gif", "spr2.gif", "spr3.gif", "namen.png", "namen2.png" };
	Image[] nimmtImg;
	/**
	 * Thirty dice frames; diceRollTarg maps a face value 0 to 5 onto the frame that shows it at
	 * rest, e.g. face 2 uses frame 5.
	 */
	Image[] diceImg = new Image[30];
	Image[] tileImg = new Image[16];

	int[] diceRollTarg = { 0, 10, 5, 20, 15, 25 };

	int anzSpieler = 0;
	int iAmId = -1;

	// JetPack-Daten
	int jpx, jpy, jpvx, jpvy, jpc, jpCol = 1;
	/**
	 * diy1 gives the bounce height of rolling dice; jiy gives the arc height per animation step,
	 * and its 17 entries cover steps 0 to 16 inclusive.
	 */
	int[] diy = { 32, 24, 16, 20, 28, 20, 16, 18, 24, 18, 16, 17, 19, 17, 16, 16 };
	int[] diy1 = { 0, 1, 3, 6, 8, 9, 10, 9, 8, 6, 3, 1, };
	int[] jiy = { 0, 4, 6, 8, 10, 12, 13, 14, 14, 13, 12, 10, 8, 6, 4, 0, 0 };

	int[] dicePosX = { 50, 100, 150, 200, 250, 300, 350, 400 };
	int[] dicePosY = { 100, 100, 100, 100, 100, 100, 100, 100 };

	/**
	 * Snapshot Vects from getData case 700, consumed one at a time by run().
	 */
	Vector history = new Vector();
	/**
	 * Animation codes: 0 idle, 1 dice roll, 2 tile flies to a stack, 3 dice fly out of the field,
	 * 4 dice fly back, 5 tile returns from a stack to the table.
	 */
	int animC = 0, animation = 0, animParm = 0;
	int phase = 0, startPoint = 0, diceAnim = 29; // 29 = kein wuerfeln
	int oldPl, curPl;
	/**
	 * Per flying die, st holds the start position and dv the total displacement; paint
	 * interpolates between them with the step counter.
	 */
	int[][] st = new int[0][0], dv = new int[0][0];
	int flyingDice = 0;
	int[] flyingDiceValue = new int[8];
	/**
	 * One entry per table tile 0 to 15: 0 means absent, 1 means drawn face up, and any other value
	 * means only the base is drawn.
	 */
	byte[] tisch = new byte[0];
	byte[] diceIn = new byte[0];
	byte[] diceOut = new byte[0];
	/**
	 * Per player, the low byte is the stack height and the bits above it are the top tile's
	 * number, which drawTile maps back to an image.
	 */
	int[] stapel = new int[7];

	/**
	 * ARGB pixels of the first tile image; a click counts as a tile hit only where the pixel's
	 * alpha is nonzero.
	 */
	int[] tileClick;
	int tileClickW, tileClickH;
	int diceSum = 0;
	int showName = -1;
	boolean showAll = false;
	int selDice = -1, overPlayer = -1;
	Color nameCol = new Color(0, 0, 0);

	int tPx0 = 693,
		tPy0 = 10,
		tPx1 = 328,
		tPy1 = 23,
		tPx2 = 253,
		tPy2 = 181,
		dTx = 88,
		dTy = 44,
		diD = 50,
		diD1 = -33,
		diD2 = 40,
		diX = 240,
		diY = 328,
		diTX = 920,
		diTY = -46,
		stD = 20;
	/**
	 * stOC keeps the full-size stack origins as x,y pairs for seven players; stC holds the same
	 * pairs scaled by initPics.
	 */
	int[] stOC = { 1010, 446, 802, 446, 594, 446, 386, 446, 178, 446, 14, 335, 37, 20 };
	int[] stC = { 1010, 446, 802, 446, 594, 446, 386, 446, 178, 446, 14, 335, 37, 20 };
	int des1x = 693, des1y = 339, des2x = 1064, des2y = 183;
	int blaseX = 502;
	int schildW = 200, schildH = 30;
	boolean noResponse = false;
	
	/**
	 * One entry per mode, indexed by mode() - 1: x, y and square size of the leave button.
	 */
	int backXY[][] = { { 2, 354, 36 }, { 2, 540, 36 }, { 2, 746, 36 } };

	public HeckmeckBoard()
	{
	}

	@Override
	public boolean hasMode(int m)
	{
		// Modes 1 and 2 are always offered; mode 3 only when the client runs stand-alone.
		if(m == 1 || m == 2 || (Client.standAlone && m == 3))
		{
			return true;
		}
		return false;
	}

	@Override
	public void changeBoard(BaseBoard old)
	{ // bei Boardwechsel starten
		initPics();
	}

	@Override
	public void run()
	{
		boolean rep = true;
		while(!quit)
		{
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
			}
			// noResponse is cleared on every tick where the queue is empty, so the send methods
			// block repeats only until then and while queued updates remain.
			if(history.size() == 0)
			{
				noResponse = false;
			}
			// A new snapshot is taken only when idle, so each update's animation plays fully
			// before the next one overwrites the board.
			if( animation == 0 && history != null  && history.size() > 0  )
			{
				getBoard( (Vect) history.elementAt(0) );
				history.removeElementAt(0);
				rep = true;
				if(animation == 1)
				{ // wuerfeln
					diceAnim = 0;
					playSound(4);
				}
				if(animation == 2)
				{ // Stein
					playSound(6);
					// animParm packs a tile id in bits 4 to 11 and a player in bits 0 to 3; a tile
					// id above 127 means the tile comes from player (tId - 128)'s stack top.
					int tId = (animParm >> 4) & 255, pId = (animParm) & 15;
					if(tId > 127)
					{
						jpx = stC[(tId - 128) * 2];
						jpy = stC[(tId - 128) * 2 + 1] + (7 - (stapel[tId - 128] & 255)) * stD;
						jpCol = diceSum & 255;
					}
					else
					{
						jpx = getTileX(tId);
						jpy = getTileY(tId);
						jpCol = tId;
						// The table slot is emptied at once so the tile is not drawn twice while
						// it flies.
						tisch[tId] = 0;
					}
					int tSp = pId;
					// The flight target is the top of the player's stack, where y grows by (7 -
					// height) * stD.
					jpvx = stC[tSp * 2] - jpx;
					jpvy = stC[tSp * 2 + 1] + (7 - (stapel[tSp] & 255)) * stD - jpy;
					jpc = 0;
				}
				if(animation == 3)
				{ // Wuerfel eintrudeln
					int c = 0, f = 0;
					for(int i = 0; i < diceIn.length; i++)
					{
						if(diceIn[i] == (animParm & 7)) c++;
					}
					st = new int[c][2];
					dv = new int[c][2];
					for(int i = 0; i < diceIn.length; i++)
					{
						if(diceIn[i] == (animParm & 7))
						{
							st[f][0] = diX + diD * (i % 4) + diD1 * (i / 4); // srcX
							st[f][1] = diY + diD / 2 * (i % 4) + diD2 * (i / 4) + diD1; // scrY
							// Output slots run five to a row and start at slot 2; e.g. with three
							// dice already out, the first flying die lands in slot 5, row 1,
							// column 0.
							int ti = diceOut.length + f + 2; // +2 weil ohne Zielfeld+1 start
							dv[f][0] = diTX + diD * (ti % 5) + diD1 * (ti / 5) - st[f][0];
							dv[f][1] = diTY + diD / 2 * (ti % 5) + diD2 * (ti / 5) - st[f][1];
							f++;
						}
					}
					flyingDice = f;
					flyingDiceValue[0] = animParm & 7;
					jpc = 0;
				}
				if(animation == 4)
				{ // Wuerfel ausspuken
					playSound(5);
					int c = 0, f = 0;

					c = diceOut.length;
					st = new int[c][2];
					dv = new int[c][2];
					for(int i = 0; i < diceOut.length; i++)
					{
						// Dice leave in reverse order: the die drawn at slot length+1 leaves first,
						// the one at slot 2 last, each showing the face drawn there.
						int fi = diceOut.length - i + 1; // +1 weil ohne Zielfeld
						st[f][0] = diTX + diD * (fi % 5) + diD1 * (fi / 5);
						st[f][1] = diTY + diD / 2 * (fi % 5) + diD2 * (fi / 5);
						// Returning dice fill the dice field from slot 7 downward.
						int ti = 7 - f;
						dv[f][0] = diX + diD * (ti % 4) + diD1 * (ti / 4) - st[f][0];
						dv[f][1] = diY + diD / 2 * (ti % 4) + diD2 * (ti / 4) - st[f][1];
						flyingDiceValue[f] = diceOut[fi - 2];
						f++;
					}
					flyingDice = f;
					jpc = 0;
				}
				if(animation == 5)
				{ // Stein z. Stapel schieben
					playSound(7);
					int tId = (animParm >> 4) & 255, tSp = animParm & 15;

					jpx = stC[tSp * 2];
					jpy = stC[tSp * 2 + 1] + (7 - (stapel[tSp] & 255)) * stD;
					jpvx = getTileX(tId) - jpx;
					jpvy = getTileY(tId) - jpy;
					jpCol = tId;
					jpc = 0;
				}
			}

			if(animation == 2 || animation == 5)
			{
				jpc++;
				// Tile flights last 16 ticks; paint reads jpc before it is reset, so jiy is only
				// indexed 0 to 15 here.
				if(jpc == 16)
				{
					jpc = 0;
					animation = 0;
				}
			}
			if(animation == 3)
			{
				jpc++;
				// Each die starts 4 ticks after the previous one, so three dice take 16 + 12 = 28
				// ticks; a random sound plays every 8 ticks.
				if(jpc >= 16 + flyingDice * 4)
				{
					playSound(3);
					jpc = 0;
					animation = 0;
					flyingDice = 0;
				}
				else if(jpc % 8 == 1)
				{
					playSound(rnd(3));
				}
			}
			if(animation == 4)
			{
				jpc++;
				if(jpc >= 16 + flyingDice * 4)
				{
					jpc = 0;
					animation = 0;
					flyingDice = 0;
				}
			}
			if(animation == 1)
			{
				diceAnim++;
				// diceAnim runs from 0 to 29, so a roll lasts 30 ticks and ends on the resting
				// frame.
				if(diceAnim > 29)
				{
					diceAnim = 29;
					animation = 0;
					rep = true;
				}
			}
			if(rep || animation > 0)
			{
				rep = false;
				repaint();
			}
		}
	}

	public void getBoard(Vect v)
	{ // zuletzt eingetroffene Daten vom Server holen
		// Element order is fixed: table, stacks, dice on the field, dice taken out, then one
		// packed status int.
		tisch = (byte[]) v.elementAt(0);
		stapel = (int[]) v.elementAt(1);
		diceIn = (byte[]) v.elementAt(2);
		diceOut = (byte[]) v.elementAt(3);
		int w = ( (Integer) v.elementAt(4) ).intValue();
		diceSum = 0;
		for(int i = 0; i < diceOut.length; i++)
		{
			// Face 5 counts 5 and every other face counts its value plus one, e.g. taken faces {5,
			// 2, 5} give 5 + 3 + 5 = 13.
			diceSum += (diceOut[i] == 5) ? 5 : (diceOut[i] + 1);
		}
		// Packed status: bits 0 to 3 phase, 4 to 7 current player, 8 to 15 animation code, 16 to
		// 31 animParm; e.g. 0x00120325 gives phase 5, player 2, animation 3, animParm 0x12.
		int animTmp = (w >> 8) & 0x00ffffff;
		animation = animTmp & 0xff;
		animParm = (animTmp >> 8) & 0xffff;
		startPoint = (w & 255);
		phase = w & 15;
		oldPl = curPl;
		curPl = (w >> 4) & 15;
		if(oldPl != curPl) repaint();
	}

	@Override
	public void getData(int typ, Data dat)
	{
		switch (typ)
		{
			case 700:
				history.addElement(dat.v);
				break;
			case 701: // Basis-Daten
				anzSpieler = ( (Integer) dat.v.elementAt(0) ).intValue();
				iAmId = ( (Integer) dat.v.elementAt(1) ).intValue();
				repaint();
				break;
			case 702: // Spielernamen
				// Expects at least seven names in the message.
				for(int i = 0; i < 7; i++)
				{
					spielerName[i] = (String) dat.v.elementAt(i);
				}
				break;
		}
	}

	@Override
	protected boolean localInit()
	{
		// Die Bilder aus dem de-Archiv bzw. lokaler Disc holen
		initPics();
		return getSoundPack(null, new String[] { "gag1.au", "gag2.au", "gag3.au", "kraeh.au", "wuerfeln.au", "back.au", "won.au", "lost.au" });
	}

	public void initPics()
	{
		boolean isSimple = false;
		if(System.getProperty("java.version").startsWith("1.1."))
		{
			// On a 1.1 runtime GIF variants replace the PNG files and the name colour stays
			// opaque; otherwise names get half-transparent black.
			imageNames = new String[] { "bg.jpg", "basis.gif", "bg1.gif", "bg2.gif", "spr0.gif", "spr1.gif", "spr2.gif", "spr3.gif", "namen.gif", "namen2.gif" };
			isSimple = true;
		}
		else
		{
			nameCol = new Color(0, 0, 0, 128);
		}
		nameFont = new Font("TimesRoman", Font.PLAIN, (20 * modeScale[mode()]) / 4);
		tPx0 = (693 * modeScale[mode()]) / 4;
		tPy0 = (10 * modeScale[mode()]) / 4;
		tPx1 = (328 * modeScale[mode()]) / 4;
		tPy1 = (23 * modeScale[mode()]) / 4;
		tPx2 = (253 * modeScale[mode()]) / 4;
		tPy2 = (181 * modeScale[mode()]) / 4;
		dTx = (88 * modeScale[mode()]) / 4;
		dTy = (44 * modeScale[mode()]) / 4;
		diD = (50 * modeScale[mode()]) / 4;
		diD1 = (-33 * modeScale[mode()]) / 4;
		diD2 = (40 * modeScale[mode()]) / 4;
		diX = (240 * modeScale[mode()]) / 4;
		diY = (328 * modeScale[mode()]) / 4;
		diTX = (920 * modeScale[mode()]) / 4;
		diTY = (-46 * modeScale[mode()]) / 4;
		stD = (20 * modeScale[mode()]) / 4;
		des1x = (693 * modeScale[mode()]) / 4;
		des1y = (339 * modeScale[mode()]) / 4;
		des2x = (1064 * modeScale[mode()]) / 4;
		des2y = (183 * modeScale[mode()]) / 4;
		blaseX = (502 * modeScale[mode()]) / 4;
		schildW = (200 * modeScale[mode()]) / 4;
		schildH = (30 * modeScale[mode()]) / 4;

		for(int i = 0; i < stC.length; i++)
			stC[i] = (stOC[i] * modeScale[mode()]) / 4;

		MediaTracker tracker = new MediaTracker(this);
		nimmtImg = new Image[imageNames.length];
		for(int i = 0; i < imageNames.length; i++)
		{
			// Images come from a folder named after the mode number; tile images are named by tile
			// number 21 to 36.
			nimmtImg[i] = getImage(mode() + "/" + imageNames[i]);
			tracker.addImage(nimmtImg[i], 5);
		}
		for(int i = 0; i < 30; i++)
		{
			diceImg[i] = getImage(mode() + "/d" + (i) + (isSimple ? ".gif" : ".png"));
			tracker.addImage(diceImg[i], 5);
		}
		for(int i = 0; i < 16; i++)
		{
			tileImg[i] = getImage(mode() + "/" + (i + 21) + ".gif");
			tracker.addImage(tileImg[i], 5);
		}
		try
		{
			// All images share tracker id 5, so this waits until every image has loaded before
			// sizes are read.
			tracker.checkID(5, true);
			tracker.waitForID(5);
		}
		catch(Exception e)
		{
		}
		for(int i = 0; i < imageNames.length; i++)
		{
			tracker.removeImage(nimmtImg[i]);
		}

		// aus dem TileBild Klickpixel auslesen
		int w = tileImg[0].getWidth(null), h = tileImg[0].getHeight(null);
		tileClickW = w;
		tileClickH = h;
		tileClick = new int[w * h];
		PixelGrabber pg = new PixelGrabber(tileImg[0], 0, 0, w, h, tileClick, 0, w);
		try
		{
			pg.grabPixels();
		}
		catch(InterruptedException e)
		{
			// On interrupt or abort the mask stays all zero, so no tile ever counts as hit.
			return;
		}
		if( (pg.getStatus() & java.awt.image.ImageObserver.ABORT) != 0)
		{
			return;
		}
		tracker = null;
	}

	public synchronized void sendBuy(int where)
	{
		if(animation == 0 && !noResponse)
		{
			noResponse = true;
			Data dat = master.makeData(700);
			// Actions are coded in the high bits: 0x2 roll, 0x4 pick a face, 0x6 take a tile,
			// where 0 to 6 names a player's stack and 7 the table.
			dat.v.addElement( new Integer(0x60000000 | where) );
			master.sendDataObject(dat);
		}
	}
	
	public synchronized void sendDiceRoll()
	{
		if(animation == 0 && !noResponse)
		{
			noResponse = true;
			Data dat = master.makeData(700);
			dat.v.addElement( new Integer(0x20000000) );
			master.sendDataObject(dat);
		}
	}

	public synchronized void sendPickDice(int nr)
	{
		if(animation == 0 && !noResponse)
		{
			noResponse = true;
			Data dat = master.makeData(700);
			dat.v.addElement( new Integer(0x40000000 | nr) );
			master.sendDataObject(dat);
		}
	}

	@Override
	public boolean mouseMove(Event ev, int x, int y)
	{
		if(master.to.mouseMove(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// Pruefen ob ein Tile unter der Mouse zu finden ist
		int om = overPlayer;
		overPlayer = -1;
		for(int sp = 0; sp < anzSpieler; sp++)
		{
			int tx = stC[sp * 2], ty = stC[sp * 2 + 1] + (8 - (stapel[sp] & 255)) * stD;
			// The stack's top tile sits one step above its bases, at (8 - height) * stD.
			if(x > tx && y > ty && x < tx + tileClickW && y < ty + tileClickH)
			{
				if(( (tileClick[x - tx + (y - ty) * tileClickW]) >> 24 & 255) != 0)
				{
					overPlayer = sp;
				}
			}
		}
		int os = selDice;
		selDice = -1;
		for(int i = 0; i < diceIn.length; i++)
		{
			int px = diX + diD * (i % 4) + diD1 * (i / 4), py = diY + diD / 2 * (i % 4) + diD2 * (i / 4);
			// Dice can be selected only on this client's turn and when phase bit 2 is set.
			if(curPl == iAmId && iAmId > -1 && (phase & 2) == 2) // Pruefen ob an mir und richtige Phase
			{
				if(x > px && y > py && x < px + diD * 2 && y < py + diD * 2)
				{ // pruefen ob Wuerfel schon ausgespuckt ist
					boolean alreadyOut = false;
					for(int j = 0; j < diceOut.length; j++)
					{
						// A face that is already among the taken dice cannot be chosen again.
						if(diceIn[i] == diceOut[j]) alreadyOut = true;
					}
					if(!alreadyOut)
					{
						selDice = diceIn[i];
					}
				}
			}
		}
		// Repaints only when the hovered stack or selected face changed.
		if(os != selDice || om != overPlayer) repaint();
		return false;
	}

	@Override
	public boolean mouseDown(Event ev, int x, int y)
	{
		if(master.to.mouseDown(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// Auf was wurde geklickt?
		for(int i = 0; i < 16; i++)
		{
			int tx = getTileX(i);
			int ty = getTileY(i);
			if(x > tx && y > ty && x < tx + tileClickW && y < ty + tileClickH)
			{
				if(( (tileClick[x - tx + (y - ty) * tileClickW]) >> 24 & 255) != 0)
				{
					// Any table tile hit sends the same code 7; which tile is taken is left to the
					// server.
					sendBuy(7);
					return true;
				}
			}
		}
		// Pruefen ob ein Tile unter der Mouse zu finden ist
		for(int sp = 0; sp < anzSpieler; sp++)
		{
			int tx = stC[sp * 2], ty = stC[sp * 2 + 1] + (8 - (stapel[sp] & 255)) * stD;
			if(x > tx && y > ty && x < tx + tileClickW && y < ty + tileClickH)
			{
				if(( (tileClick[x - tx + (y - ty) * tileClickW]) >> 24 & 255) != 0)
				{
					sendBuy(sp);
					return true;
				}
			}
		}
		// A click picks the hovered face if there is one; otherwise a click on any of the eight
		// dice places requests a roll.
		if(selDice > -1)
		{
			sendPickDice(selDice);
			selDice = -1;
			repaint();
		}
		else
		{
			boolean dicePlaceHit = false;
			for(int i = 0; i < 8; i++)
			{
				int px = diX + diD * (i % 4) + diD1 * (i / 4), py = diY + diD / 2 * (i % 4) + diD2 * (i / 4);
				if(x > px && y > py && x < px + diD * 2 && y < py + diD * 2)
				{
					dicePlaceHit = true;
				}
			}
			if(dicePlaceHit) sendDiceRoll();
		}
		// The leave button is tested only when no tile was hit, since tile hits return early.
		if(x > backXY[mode() - 1][0] && x < backXY[mode() - 1][0] + backXY[mode() - 1][2] && y > backXY[mode() - 1][1] && y < backXY[mode() - 1][1] + backXY[mode() - 1][2])
		{
			master.sendLeave();
		}
		return false;
	}

	public void drawTile(Graphics g, int nr, int x, int y)
	{
		// nr of -1 draws just the base; numbers 21 and up are shifted down to image indexes 0 to
		// 15.
		if(nr > -2) g.drawImage(nimmtImg[1], x, y, null);
		if(nr != -1) g.drawImage(tileImg[nr >= 21 ? nr - 21 : nr], x, y, null);
	}

	public int getTileX(int p)
	{
		// Tiles lie in three rows: 0 to 3 and 12 to 15 run right to left, 4 to 11 left to right;
		// e.g. tile 13 sits at tPx0 + 2 * dTx.
		if(p < 4) return tPx2 + dTx * (3 - p);
		if(p < 12) return tPx1 + dTx * (p - 4);
		return tPx0 + dTx * (15 - p);
	}

	public int getTileY(int p)
	{
		if(p < 4) return tPy2 + dTy * (3 - p);
		if(p < 12) return tPy1 + dTy * (p - 4);
		return tPy0 + dTy * (15 - p);
	}

	@Override
	public void paint(Graphics g)
	{
		backG = master.getOffScreenGraphics();
		// Hintergrund zeichnen
		backG.drawImage(nimmtImg[0], 0, 0, null);

		// Sprechblase je nach Phase
		if( (animation == 0) && iAmId == curPl && iAmId > -1)
		{
			int we = 0;
			// Bubble index: phase bit 4 alone gives 2, bit 1 alone gives 1, both give 3, and bit 2
			// overrides all with 0.
			if( (phase & 4) == 4) we = 2;
			if( (phase & 1) == 1) we = (we > 0 ? 3 : 1);
			if( (phase & 2) == 2) we = 0;
			backG.drawImage(nimmtImg[4 + we], blaseX, 0, null);
		}
		
		for(int i = 2; i <= diceOut.length + 1; i++)
		{
			int offY = 0;
			// Taken dice are hidden during animation 4 because the same dice are drawn flying
			// back.
			if(animation != 4) backG.drawImage(diceImg[diceRollTarg[diceOut[i - 2]]], diTX + diD * (i % 5) + diD1 * (i / 5), (diTY + offY) + diD / 2 * (i % 5) + diD2 * (i / 5), null);
		}
		// Dice that have already landed are drawn here under the tiles; those still in flight are
		// drawn later on top.
		if(animation == 3) for(int i = 0; i < flyingDice; i++)
		{
			int ljpc = jpc - i * 4;
			if(ljpc < 0) ljpc = 0;
			if(ljpc >= 16) ljpc = 16;
			if(ljpc == 16) backG.drawImage(diceImg[diceRollTarg[flyingDiceValue[0]]], st[i][0] + dv[i][0] * ljpc / 16, st[i][1] + dv[i][1] * ljpc / 16 - 4 * jiy[ljpc], null);
		}
		// Steine
		int valueS = diceSum;
		int stoneGet = -1;
		boolean wurmDrin = false;
		for(int i = 0; i < diceIn.length; i++)
		{
			// Previews the sum if the selected face were taken, e.g. 13 plus two dice of face 3
			// gives 21.
			if(diceIn[i] == selDice) valueS += (selDice == 5 ? 5 : selDice + 1);
		}
		for(int i = 0; i < diceOut.length; i++)
		{
			if(diceOut[i] == 5) wurmDrin = true;
		}
		if(selDice == 5) wurmDrin = true;
		// The highlighted tile is the highest face-up one with a number (index + 21) not above
		// that sum.
		for(int i = 15; i >= 0; i--)
		{
			if(tisch[i] == 1 && valueS >= i + 21)
			{
				stoneGet = i;
				break;
			}
		}
		// No tile is highlighted unless a face is selected and a face 5 is among the taken or
		// selected dice.
		if(selDice == -1 || !wurmDrin) stoneGet = -1;
		for(int i = 0; i < 4; i++)
		{
			if(tisch[15 - i] != 0) drawTile(backG, tisch[15 - i] == 1 ? (15 - i) : -1, tPx0 + dTx * (i), tPy0 + dTy * (i) + (( (15 - i) == stoneGet) ? diD1 : 0));
		}
		for(int i = 0; i < 8; i++)
		{
			if(tisch[4 + i] != 0) drawTile(backG, tisch[4 + i] == 1 ? (4 + i) : -1, tPx1 + dTx * (i), tPy1 + dTy * (i) + (( (4 + i) == stoneGet) ? diD1 : 0));
		}
		for(int i = 0; i < 4; i++)
		{
			if(tisch[3 - i] != 0) drawTile(backG, tisch[3 - i] == 1 ? (3 - i) : -1, tPx2 + dTx * (i), tPy2 + dTy * (i) + (( (3 - i) == stoneGet) ? diD1 : 0));
		}

		backG.drawImage(nimmtImg[2], des1x, des1y, null);
		backG.drawImage(nimmtImg[3], des2x, des2y, null);
		// Wuerfel
		for(int i = 0; i < diceIn.length; i++)
		{
			int offY = 0;
			if(diceIn[i] == selDice) offY = diD1;
			if(animation == 1) offY = -diy1[ (diceAnim + i * 2) % diy1.length] * 2;
			// The frame is (diceAnim + 1 + target) mod 30, so at diceAnim 29 each die shows
			// exactly its target frame.
			if(animation != 3 || diceIn[i] != flyingDiceValue[0])
				backG.drawImage(diceImg[ (diceAnim + 1 + diceRollTarg[diceIn[i]]) % 30], (diX + diD * (i % 4) + diD1 * (i / 4)), (diY + offY + diD / 2 * (i % 4) + diD2 * (i / 4)), null);
		}
		// Player-Stapel
		if(stapel.length >= anzSpieler)
		{
			for(int sp = 0; sp < anzSpieler; sp++)
			{
				for(int i = 0; i < (stapel[sp] & 255); i++)
					backG.drawImage(nimmtImg[1], stC[sp * 2], stC[sp * 2 + 1] + (7 - i) * stD, null);
				if( (stapel[sp] & 255) > 0) drawTile(backG, stapel[sp] >> 8, stC[sp * 2], stC[sp * 2 + 1] + (8 - (stapel[sp] & 255)) * stD);
			}
		}
		// JetPackAnimation
		if(animation == 2 || animation == 5)
		{
			// Position is interpolated over 16 steps and lifted by four times the arc height.
			drawTile(backG, jpCol, jpx + jpvx * jpc / 16, jpy + jpvy * jpc / 16 - 4 * jiy[jpc]);
		}

		// WuererlFlugAnimation
		if(animation == 3) for(int i = 0; i < flyingDice; i++)
		{
			int ljpc = jpc - i * 4;
			if(ljpc < 0) ljpc = 0;
			if(ljpc >= 16) ljpc = 16;
			if(ljpc < 16) backG.drawImage(diceImg[diceRollTarg[flyingDiceValue[0]]], st[i][0] + dv[i][0] * ljpc / 16, st[i][1] + dv[i][1] * ljpc / 16 - 4 * jiy[ljpc], null);
		}
		if(animation == 4) for(int i = flyingDice - 1; i >= 0; i--)
		{
			int ljpc = jpc - i * 4;
			if(ljpc < 0) ljpc = 0;
			if(ljpc >= 16) ljpc = 16;
			if(ljpc <= 16) backG.drawImage(diceImg[diceRollTarg[flyingDiceValue[i]]], st[i][0] + dv[i][0] * ljpc / 16, st[i][1] + dv[i][1] * ljpc / 16 - 4 * jiy[ljpc], null);
		}
		backG.setFont(nameFont);
		for(int sp = 0; sp < anzSpieler; sp++)
		{
			// The current and the hovered player get the highlighted plate in solid black.
			if(sp != curPl && sp != overPlayer)
			{
				backG.setColor(nameCol);
				backG.drawImage(nimmtImg[9], stC[sp * 2], stC[sp * 2 + 1] + 14 * stD, null);
				drawSizedString(backG, spielerName[sp], stC[sp * 2] + schildW / 2, stC[sp * 2 + 1] + 14 * stD + schildH, schildW, true);
			}
			else
			{
				backG.setColor(Color.black);
				backG.drawImage(nimmtImg[8], stC[sp * 2], stC[sp * 2 + 1] + 14 * stD, null);
				drawSizedString(backG, spielerName[sp], stC[sp * 2] + schildW / 2, stC[sp * 2 + 1] + 14 * stD + schildH, schildW, true);
			}
		}
		backG.drawImage(master.baseImage[0], backXY[mode() - 1][0], backXY[mode() - 1][1], this);
		master.drawRest(g);
	}
}
