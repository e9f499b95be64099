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
import java.awt.Point;
import java.util.Vector;

public class StreetSoccerBoard extends LocalPanel implements ClientPanel, Runnable
{
    Font[] nameFont = { new Font("Helvetica", 0, 12), new Font("Helvetica", 0, 18), new Font("Helvetica", 0, 24) };
    Font[] scoreFont = { new Font("Helvetica", 1, 40), new Font("Helvetica", 1, 60), new Font("Helvetica", 1, 80) };
    Color auswahl = new Color(16248779);
    Color tafel = new Color(6052699);
    Color rot = new Color(10629168);
    Color blau = new Color(3158192);
    Image backImage;
    Graphics backG;
	/**
	 * Three values per row x: left edge, vertical centre and width in base units. getCenter splits
	 * each width into 12 cells.
	 */
	int[] places = { 48, 561, 1110, 78, 487, 1050, 102, 425, 1004, 128, 367, 956, 146, 311, 914, 162, 261, 882, 178, 215,
			850, 206, 169, 804 };
	/**
	 * Sprite size per row in base units, shrinking from row 0 at the bottom (y 561) to row 7 at
	 * the top (y 169).
	 */
	int[] sizes = { 48, 46, 44, 42, 40, 38, 36, 34 };
    String[] spielerName = { "", "" };
    int[] spielerPunkte = new int[2];
    int[] trikot = new int[2];
    Color col[] = { Color.orange, new Color(190, 190, 255) };
    /**
     * Indexed [row][column]. The low four bits hold piece codes 1 to 5, and bits 16 and 32 add the
     * extra markers drawn in paint. Message 700 replaces the whole array.
     */
    int feld[][] = new int[8][12];
    String[] localStrings;
    String imageNames[] = { "spielfeld.jpg", "dice.jpg", "torl1.gif", "torl2.gif", "torr1.gif", "torr2.gif",
			"act0.gif", "act1.gif", "act2.gif", "act3.gif", "ball.gif", "flaggen.jpg", "elferbg.jpg", "elfermann.jpg",
			"elferball.gif", "elferballb.jpg", "elfertwm.jpg", "elfertwl.jpg", "elfertwr.jpg", "elfertwo.jpg",
			"elferballmove.jpg", "elfertwmove.jpg", };
    String plNames[] = { "poeppel1.gif", "poeppel2.gif" };
    Image[] stscImg;
    Image[] plImg = new Image[4];
    boolean iAmPlaying = false;
    int phase = 0;
    int remainingRounds = -1;
    int anzSpieler = 0;
    boolean hiddenBall = false;
    int iAmId = -1;
    int currentPlayer = -1;
    int dice = 0;
    int ballX, ballY;
    int ceX = 100, ceY = 100;
    int ceOffX = -1, ceOffY = -1;
    int ceTile = -1;
    int remX = -1, remY = -1;
    boolean refresh = false;
    /**
     * Maps phase 0..3 to the stscImg index of the phase picture, so phase must stay within 0..3.
     */
    int[] phasAkt = { 6, 7, 7, 8 };
    int elfTmp = 0;
    int elfAkt = 0;

    public StreetSoccerBoard()
    {
		super();
		for (int j = 0; j < 7; j++)
			for (int i = 0; i < 7; i++)
				feld[j][i] = 0;
    }

    /**
     * Modes 1..3 are the ones where modeScale gives a nonzero factor and nameFont and scoreFont
     * have an entry at mode()-1.
     */
    public boolean hasMode(int modeNr)
    {
			if (modeNr == 1 || modeNr == 2 || modeNr == 3) return true;
			return false;
    }

    public void getData(int typ, Data dat)
    {
		int c1 = 0;
		switch (typ)
		{
		case 700:
		    // The array object from the message is stored as is, not copied.
		    feld = (int[][]) dat.v.elementAt(c1);
		    // While an animation runs (what != -1), run() steps ballX and ballY along the path
		    // itself, so the server position is ignored until the animation ends.
		    if (what == -1)
		    {
			ballX = ((Integer) dat.v.elementAt(c1 + 1)).intValue();
			ballY = ((Integer) dat.v.elementAt(c1 + 2)).intValue();
		    }
		    refresh = true;
		    break;
		case 701:
		    // low byte: number of players, bit 8: ball is hidden
		    int anzS = ((Integer) dat.v.elementAt(c1++)).intValue();
		    anzSpieler = anzS & 255;
		    hiddenBall = (((anzS >> 8) & 1) == 1) ? true : false;

		    // The remaining fields follow in fixed order, with c1 advancing once per read.
		    iAmId = ((Integer) dat.v.elementAt(c1++)).intValue();
		    remainingRounds = ((Integer) dat.v.elementAt(c1++)).intValue();
		    currentPlayer = ((Integer) dat.v.elementAt(c1++)).intValue();
		    phase = ((Integer) dat.v.elementAt(c1++)).intValue();
		    dice = ((Integer) dat.v.elementAt(c1++)).intValue();
		    elfTmp = ((Integer) dat.v.elementAt(c1++)).intValue();
		    System.out.println("Received: "+elfTmp+", "+((elfTmp>>2)&15));
		    // The value 3 clears the overlay at once if no animation runs. Once the overlay is
		    // cleared, any new value replaces elfAkt.
		    if (elfTmp == 3 && elferAnim == 0) elfAkt = 3;
		    else if (elfAkt == 3) elfAkt = elfTmp;
		    // Nonzero bits 2-5 start a new animation. While one runs, elfTmp waits until run()
		    // copies it into elfAkt at the end.
		    if (elferAnim == 0 && ((elfTmp>>2)&15) != 0)
		    {
		        elfAkt = elfTmp;
		        elferAnim = 1;
		    }

		    if (currentPlayer == iAmId && iAmId != -1) iAmPlaying = true;
		    else iAmPlaying = false;
		    refresh = true;
		    break;
		case 702:
		    // Each player sends a name, then an int with the image set number in bits 8-15 and the
		    // points in the low byte. For example, 0x0305 is set 3 with 5 points.
		    for (int i = 0; i < 2; i++)
			{
			    spielerName[i] = (String) dat.v.elementAt(c1++);
			    int spi = ((Integer) dat.v.elementAt(c1++)).intValue();
			    // Images are reloaded only when the set number changes, because loadTrikot blocks
			    // until they arrive.
			    if (((spi >> 8) & 255) != trikot[i])
			    {
							trikot[i] = ((spi >> 8) & 255);
							loadTrikot(i);
			    }
			    spielerPunkte[i] = spi & 255;
			}
		    break;
		case 703:
		    // Pushes a kind and a path. run() pops them as a pair in this order: first the Integer
		    // kind, then the int[][] path.
		    toDo.addElement(dat.v.elementAt(c1++));
		    toDo.addElement(dat.v.elementAt(c1++));
		    break;
		}
    }

    /**
     * ID 5 groups the fixed images from localInit, and ID 6 groups the per-player sets.
     */
    MediaTracker tracker = new MediaTracker(this);

    /**
     * Player w's images go into the slot of the other index. w 0 fills plImg[1] and, once,
     * plImg[3]; w 1 fills plImg[0] and plImg[2]. paint maps piece codes 1 and 2 onto the w 0
     * slots. A set number of 255 changes nothing. The waits block the caller until group 6
     * finishes, and load exceptions are swallowed.
     */
    public void loadTrikot(int w)
    {
		if (trikot[w] == 255) return;
		if (plImg[(w ^ 1) + 2] == null)
		{
		    plImg[(w ^ 1) + 2] = getImage("goal"+(w==0?"a":"b")+".gif");
		    tracker.addImage(plImg[(w ^ 1) + 2], 6);
		}
		plImg[w ^ 1] = getImage("" + trikot[w] + ((w == 0) ? "a" : "b") + ".gif");
		tracker.addImage(plImg[w ^ 1], 6);
		try {
		    tracker.checkID(6, true);			
		    tracker.waitForID(6);
		}
		catch(Exception e) {}
    }

    protected boolean localInit()
    {
    	localStrings = getStringsLocal("a", 10);

    	// stscImg follows the order of imageNames, and paint refers to entries by number, so that
    	// order must be kept.
    	stscImg = new Image[imageNames.length];

		for(int i=0; i < imageNames.length; i++) {
		    stscImg[i] = getImage(imageNames[i]);		
		    tracker.addImage(stscImg[i], 5);
		}

		// Sets 0 and 1 give both players pieces before message 702 arrives.
		trikot[0] = 0;
		trikot[1] = 1;
		loadTrikot(0);
		loadTrikot(1);
		
		try {
		    tracker.checkID(5, true);			
		    tracker.waitForID(5);		
		}
		catch(Exception e) {}
		
		// playSound indices follow this list's order: 0 is the first file, 2 the third, 3 the
		// fourth.
		return getSoundPack(null, new String[]{"tor.au", "pfiff.au", "crowd.au", "schuss.au", "howl.au",});
    }

    public synchronized void sendPlace(int x, int y, int nr)
    {
		Data dat = master.makeData(700);
		// Packs x into bits 0-3, y into bits 4-7 and nr from bit 8 up. For example, x 5, y 11, nr
		// 0 gives 5 | 176 = 181.
		dat.v.addElement(new Integer((x) | (y<<4) | (nr<<(4+4))));
		master.sendDataObject(dat);
    }


    /**
     * Sends an unpacked number: a tile index 0..15 from the selection grid, or 1..3 from the
     * overlay boxes.
     */
    public synchronized void sendNation(int nat)
    {
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(nat));
		master.sendDataObject(dat);
    }

    public synchronized void sendSelect(int x, int y)
    {
		Data dat = master.makeData(700);
		// bit 29 marks a field selection
		dat.v.addElement(new Integer((1<<29) |(x) | (y<<4)));
		master.sendDataObject(dat);
    }

    int overX = -1, overY = -1;

    public boolean mouseMove(Event ev, int x, int y)
    {
		// master.to gets the event first. If it consumes the event, the board ignores the move.
		if (master.to.mouseMove(x, y)) {
		    repaint();
		    return true;
		}
		x = master.convert(x);
		y = master.convert(y);

		int fa = modeScale[mode()];
		int oldX = overX;
		overX = overY = -1;
		// Hit boxes are squares 32 base units wide around each cell centre, and the first hit ends
		// the scan.
		for (int dy = 0; dy < 12; dy++)
		    for (int dx = 0; dx < 8; dx++)
		    {
							int sx = places[dx * 3] * fa / 4 + (dy * places[dx * 3 + 2] * fa / 4) / 12
									+ (places[dx * 3 + 2] * fa / 4) / 24;
							int sy = places[dx * 3 + 1] * fa / 4;
							if (x >= sx - 16 * fa / 4 && x <= sx + 16 * fa / 4 && y >= sy - 16 * fa / 4
							&& y <= sy + 16 * fa / 4)
							{
							    int wer = feld[dx][dy];
							    // Hover is tracked only for piece codes 2 and 4. While one is
							    // hovered, run() keeps refreshing so paint can bounce it.
							    if (wer > 0 && wer < 6 && ((wer - 1) & 1) == 1)
							    {
										overX = dx;
										overY = dy;
							    }
							    return false;
							}
		    }
	// Repaints only when an earlier hover was lost or moved. A hit on a cell returns before
	// reaching this line.
	if (oldX != overX && oldX != -1) repaint();
		return false;
    }

	int z = 0;
	/**
	 * Three boxes per array, each as left, top, right, bottom in base units relative to the
	 * overlay origin. clb serves elferPlayer, and clt serves the other player.
	 */
	int[] clt = { 134, 189, 203, 243, 242, 163, 298, 213, 188, 73, 242, 126 };
	int[] clb = { 279, 279, 337, 307, 335, 255, 375, 287, 305, 236, 347, 289 };

    public boolean mouseDown(Event ev, int x, int y)
    {
		if (master.to.mouseDown(x, y)) {
		    repaint();
		    return true;
		}
		x = master.convert(x);
		y = master.convert(y);

		int fa = modeScale[mode()];

		// The overlay is active while the low two bits of elfAkt are not 3, and clicks count only
		// between animations. The click still goes on to the checks below.
		if ((elfAkt&3) != 3 && elferAnim == 0)
		{		
			int wi = 608*fa/4;
			int wh = 391*fa/4;
			int wx = 34*fa/4;
			int wy = 131*fa/4;
			if (iAmId == elferPlayer)
			{
				for (int i=0; i<clb.length; i+=4)
				{
					if (x > clb[i]*fa/4+wx && x < clb[i+2]*fa/4+wx) if (y > clb[i+1]*fa/4+wy && y < clb[i+3]*fa/4+wy)
					{
						// i steps by four, so sel is 0, 1 or 2, and 1..3 is sent.
						int sel = i / 4;
						sendNation(sel + 1);
						System.out.println("SSSSSSSEEEEEEEEl: "+sel);
						break;
					}
				}
			}
			if (iAmId == (elferPlayer^1))
			{
				for (int i=0; i<clt.length; i+=4)
				{
					if (x > clt[i]*fa/4+wx && x < clt[i+2]*fa/4+wx) if (y > clt[i+1]*fa/4+wy && y < clt[i+3]*fa/4+wy)
					{
						int sel = i / 4;
						sendNation(sel + 1);
						System.out.println("SSSSSSSEEEEEEEEl: "+sel);
						break;
					}
				}
			}
		}

		// Before the first round, phase 0 clicks only pick a tile in the 4-by-4 selection grid and
		// never reach the board.
		if (remainingRounds == -1 && phase == 0)
		{
		    int wi = 200 * fa / 4;
		    int wx = 510 * fa / 4;
		    int wy = 292 * fa / 4;
		    if (x - wx > 0 && x - wx < wi && y - wy > 0 && y - wy < wi)
		    {
			// Column plus four times the row. With fa 4, a click at (610, 392) is 100 units into
			// the grid each way, giving 2 + 2*4 = 10, the same tile paint draws for set 10.
			int sel = (x - wx) / (wi / 4) + ((y - wy) / (wi / 4)) * 4;
			sendNation(sel);
		    }
		    return false;
		}

		int fx = -1, fy = -1;
		// Unlike mouseMove, this scan does not stop at the first hit, so the last match wins where
		// hit boxes overlap.
		for (int dy = 0; dy < 12; dy++)
		    for (int dx = 0; dx < 8; dx++)
		    {
			int sx = places[dx * 3] * fa / 4 + (dy * places[dx * 3 + 2] * fa / 4) / 12
				+ (places[dx * 3 + 2] * fa / 4) / 24;
			int sy = places[dx * 3 + 1] * fa / 4;
			if (x >= sx - 16 * fa / 4 && x <= sx + 16 * fa / 4 && y >= sy - 16 * fa / 4
				&& y <= sy + 16 * fa / 4)
			{
			    fx = dx;
			    fy = dy;
			}
		    }
		if (fx >= 0 && fx < 8 && fy >= 0 && fy < 12) {
			// Phase 0 places using the field z, not the local z in run(). Phases 1 to 3 send a
			// selection.
			if(phase == 0) sendPlace(fx, fy, z);
		    if(phase == 3) sendSelect(fx, fy);
			if(phase == 1) sendSelect(fx, fy);
			if(phase == 2) sendSelect(fx, fy);
		}
		return false;
    }

    int mx = 0, my = 0;
    int mxF = 0, myF = 0;
    Vector toDo = new Vector();
    int[][] pfad = null;
    int what = -1;
    int tor = 0;
    int torC = 0;
    int sound = 0;

    /**
     * Ticks every 100 ms until quit is set. z is the index of the path cell being approached (0
     * when idle), vz the step within the current segment, and vs the number of steps per segment.
     */
    public void run()
    {
		Point fromTarget = null;
		int vz = 0;
		int vs = 8;
		quit = false;
		int z = 0;
		while (!quit)
		{
		    if (sound-- <= 0)
	    	{
				// Waits 100..699 ticks, roughly 10 to 70 seconds, before the next playSound(2).
				sound = ((int)(Math.random() * 30 * 20)) + 100;
				playSound(2);
	    	}
		    try
		    {
		        Thread.sleep(100);
		    }
		    catch (Exception e)
		    {};
		    // Starts the next animation only when idle and both halves of a pair are queued.
		    if (z == 0 && toDo.size() > 1)
		    {
		    	pfad = (int[][]) toDo.elementAt(1);
		    	what = ((Integer) toDo.elementAt(0)).intValue();
		    	toDo.removeElementAt(0);
		    	toDo.removeElementAt(0);
				Point target = getCenter(pfad[0][0], pfad[0][1]);
				mx = target.x;
				my = target.y;
				mxF = pfad[0][0];
				myF = pfad[0][1];
				vs = 8;
				// The ball (kind 1) uses 4 steps per cell instead of 8, so it moves twice as fast
				// as a piece.
				if (what == 1)
				{
				    playSound(3);
				    vs = 4;
				}				
                z = 1;
                fromTarget = new Point(target.x, target.y);
                vz = 0;
		    }
		    if (z > 0)
		    {
				Point target = getCenter(pfad[z][0], pfad[z][1]);
				int vx = (target.x - fromTarget.x);
				int vy = (target.y - fromTarget.y);
	
				// Linear interpolation. With vs 8 and vz 2, the point lies a quarter of the way to
				// the next cell.
				mx = fromTarget.x + vx * vz / vs;
				my = fromTarget.y + vy * vz / vs;

				// Segment done: the next segment starts from this cell, and mxF and myF record it
				// so paint can pick that row's size and frame.
				if (vz == vs)
				{
				    vz = 0;
				    fromTarget = new Point(target.x, target.y);

				    // A ball reaching a cell that holds piece code 1..5 plays sound 3 again.
				    if (what == 1
					&& feld[pfad[z][0]][pfad[z][1]] > 0
					&& feld[pfad[z][0]][pfad[z][1]] < 6)
				    {
					playSound(3);
				    }
				    mxF = pfad[z][0];
				    myF = pfad[z][1];
				    vs = 8;
				    if (what == 1)
				    {
					ballX = pfad[z][0];
					ballY = pfad[z][1];
					vs = 4;
				    }
				    // Checked after each finished segment. Ball row 0 sets tor 1 and row 11 sets
				    // tor 2, and torC 20 keeps it shown for about two seconds.
				    if (ballY == 0)
				        tor = 1;
				    if (ballY == 11)
				        tor = 2;

				    if (tor > 0)
				    {
				        torC = 20;
				        playSound(0);
				    }
				    z++;
				    // After the last cell, what returns to -1, which lets message 700 set the ball
				    // position again.
				    if (z >= pfad.length)
					{
				    	z = 0;
				    	what = -1;
					}
				}
				repaint();
				vz++;
		    }
		    if (overX > -1 && overY > -1)
		    {
		    	int wer = feld[overX][overY];
		    	if (wer > 0 && wer < 6 && ((wer - 1) & 1) == 1)
					refresh = true;
		    }
			// Each overlay animation lasts 17 ticks. At the end, the waiting elfTmp becomes
			// elfAkt, and a new run starts if its bits 2-5 are nonzero.
			if (elferAnim > 0)
			{
				if (slowC++ >= 10) slowC = 0;
				if (elferAnim++ > 16)
				{
					elferAnim = 0;
					elfAkt = elfTmp;
					if (((elfAkt >> 2)&15) != 0) elferAnim = 1;
				}
				refresh = true;
			}
		    if (refresh || tor > 0)
		    {
				// torC drops once per repainting tick, and tor clears once torC goes below 0.
				if(torC-- < 0)
					tor = 0;
				repaint();
				refresh = false;
		    }		    
		}
    }

    int slowC = 0;
    int jumpC = 0;

    /**
     * Centre of column y in row x: left edge plus y twelfths of the width plus half a cell. With
     * fa 4, row 0 column 0 gives x 48 + 0 + 1110/24 = 94 and y 561.
     */
    public Point getCenter(int x, int y)
    {
		int fa = modeScale[mode()];
		int fx = places[x * 3] * fa / 4 + (y * places[x * 3 + 2] * fa / 4) / 12
			+ (places[x * 3 + 2] * fa / 4) / 24;
		int fy = places[x * 3 + 1] * fa / 4;
		return new Point(fx, fy);
    }

    /**
     * Destination x and y, then the width and height of one face. The faces sit side by side in
     * the dice image.
     */
    int[] diceC = {1032, 109, 120, 117};
    int figurS = 120;
    /**
     * Base coordinates are multiplied by fa/4, so mode 1 draws at half size and mode 3 at full
     * size.
     */
    int[] modeScale = { 0, 2, 3, 4 };

    boolean elfer = true;
	boolean elferInput = true;
	int elferPlayer = 0;
	int elferTorwart = 1;
	int elferBall = 3;
	int elferAnim = 0;

	/**
	 * Position and size of stscImg[16+elferT], indexed by elferT 0..3. The ballC arrays are read
	 * only for elferB 1..3.
	 */
	int[] twCx = { 160, 119, 246, 165 };
	int[] twCy = { 109, 121, 99, 56 };
	int[] twCw = { 100, 100, 81, 96 };
	int[] twCh = { 121, 130, 115, 135 };

	int[] ballCx = {0, 155, 274, 204};
	int[] ballCy = {0, 151, 95, 177};
	int[] ballCw = {0, 41, 34, 38};
	int[] ballCh = {0, 41, 34, 38};

    public void paintElfer()
    {
		int fa = modeScale[mode()];

	    // elfAkt packs the player in bits 0-1 and two 2-bit choices in bits 2-3 and 4-5, which
	    // swap roles for player 1. For example, 0x24 is player 0 with ball 1 and torwart 2.
	    if ((elfAkt&3) != 3)
		{
			elferPlayer = elfAkt & 3;
			elferTorwart = (elfAkt >> 4) & 3;
			elferBall = (elfAkt >> 2) & 3;

			if (elferPlayer == 1)
			{
				elferTorwart = (elfAkt >> 2) & 3;
				elferBall = (elfAkt >> 4) & 3;
			}
			
			int elferB = 0;
			int elferT = 0;

			// The choices show only on animation steps where elferAnim % 6 is 3 or 4. All other
			// steps draw position 0.
			if (elferAnim%6 == 4 || elferAnim%6 == 3)
			{
				elferB = elferBall;
				elferT = elferTorwart;
			}
			int elferTor = 0;
			// After step 6, the text appears when the two choices differ.
			if (elferAnim > 6) elferTor = (elferBall != elferTorwart)?1:0;

	        if (elferPlayer == 1)
	        	backG.setColor(rot);
			else
				backG.setColor(blau);
			int wi = 608*fa/4;
			int wh = 391*fa/4;
			int wx = 34*fa/4;
			int wy = 131*fa/4;
			backG.fill3DRect(wx-8, wy-8, wi+16, wh+16, true);
			backG.setColor(auswahl);
			backG.drawImage(stscImg[12], wx, wy, wi, wh, null);

	        if (elferPlayer == 0) backG.drawImage(stscImg[13], wx+416*fa/4, wy+198*fa/4, 80*fa/4, 158*fa/4, null);
			
			backG.drawImage(stscImg[16+elferT], wx+twCx[elferT]*fa/4, wy+twCy[elferT]*fa/4, twCw[elferT]*fa/4, twCh[elferT]*fa/4, null);
	
			// Between animations, each side sees its own prompt picture.
			if (elferB == 0 && elferAnim == 0)
			{
				if (iAmId == elferPlayer) backG.drawImage(stscImg[20], wx+242*fa/4, wy+233*fa/4, 165*fa/4, 120*fa/4, null);
				if (iAmId == (elferPlayer ^1)) backG.drawImage(stscImg[21], wx+113*fa/4, wy+75*fa/4, 187*fa/4, 173*fa/4, null);
			}

	        if (elferB == 0 && iAmId != elferPlayer) backG.drawImage(stscImg[15], wx+338*fa/4, wy+269*fa/4, 75*fa/4, 71*fa/4, null);
	
	        if (elferB > 0) backG.drawImage(stscImg[14+0], wx+ballCx[elferB]*fa/4, wy+ballCy[elferB]*fa/4, ballCw[elferB]*fa/4, ballCh[elferB]*fa/4, null);
	
			backG.draw3DRect(wx, wy, wi, wh, false);		


			if (elferTor > 0)
			{
				String s = localStrings[0];
				backG.setFont(scoreFont[mode() - 1]);
				backG.setColor(Color.white);
				backG.fillOval(178 * fa / 4 - backG.getFontMetrics().stringWidth(s) / 2 - 20 * fa / 4, 145 * fa / 4,
						backG.getFontMetrics().stringWidth(s) + 40 * fa / 4, 100 * fa / 4);
		    
				backG.setColor(Color.black);
				backG.drawOval(178 * fa / 4 - backG.getFontMetrics().stringWidth(s) / 2 - 20 * fa / 4, 145 * fa / 4,
						backG.getFontMetrics().stringWidth(s) + 40 * fa / 4, 100 * fa / 4);
				// Random jitter of up to 6 base units per frame makes the text shake.
				int rx = (int) (Math.random() * 12) - 6;
				int ry = (int) (Math.random() * 12) - 6;
				backG.drawString(s, (178 + rx) * fa / 4 - backG.getFontMetrics().stringWidth(s) / 2, (225 + ry) * fa / 4);
			}
		}
    }

    public void paint(Graphics g)
    {
	// jumpC counts paints while a piece is hovered. Its parity lifts that piece 20 base units on
	// alternate frames.
	if (overX == -1)
	    jumpC = 0;
	else
	    jumpC++;
	int fa = modeScale[mode()];

	backG = master.getOffScreenGraphics();

	backG.setColor(Color.white);
	backG.drawImage(stscImg[0], 0, 0, 1220*fa/4, 784*fa/4, null);
	if (dice > 0)
	{
	    // The source x runs from (dice-1)*120 to dice*120, so dice 3 takes 240..360.
	    backG.drawImage(stscImg[1], diceC[0]*fa/4, diceC[1]*fa/4, (diceC[0]+diceC[2])*fa/4, (diceC[1]+diceC[3])*fa/4, (
		    (dice - 1) * diceC[2]), 0, dice*diceC[2], diceC[3], null);
	}

	backG.setFont(nameFont[mode() - 1]);

	backG.setColor(Color.black);
	backG.fillRect(802*fa/4, 128*fa/4, 186*fa/4, 26*fa/4);

	backG.setColor(Color.white);
	backG.drawString("" + (remainingRounds == -1 ? 0 : remainingRounds) + localStrings[1],
		894*fa/4 - backG.getFontMetrics().stringWidth("" + (remainingRounds == -1 ? 0 : remainingRounds) + localStrings[1]) / 2, 150*fa/4);

	boolean sDone = false;
	boolean bDone = false;
	// rows are drawn back to front so nearer pieces overlap farther ones
	for (int x = 7; x >= 0; x--)
	{
	    int fy = places[x * 3 + 1] * fa / 4;
	    // The moving piece is drawn just before the first row lying below it, so that row overlaps
	    // it. Rows run from row 7 at the top downward.
	    if (!sDone && what >= 2 && my < fy)
	    {
			// Frame from the column: columns 0-1 use frame 0 up to columns 10-11 using frame 5,
			// each frame 120 pixels wide. what 2..5 selects plImg[0..3].
			int figOf2 = myF / 2;		
                backG.drawImage(plImg[what-2], mx-sizes[mxF]*fa/4,my-sizes[mxF]*fa/4-(sizes[mxF]*fa/4)/2, mx
                        + sizes[mxF] * fa / 4, my+(sizes[mxF]*fa/4) / 2, figOf2 * 120, 0, figOf2*120 + 120, 120, null);

	        sDone = true;
	    }
	    // stscImg[2] to [5] are interleaved with rows 4 and 2, so rows drawn later overlap them.
	    if (x == 4)
	    {
			backG.drawImage(stscImg[2], 190*fa/4, 171*fa/4, 56*fa/4, 121*fa/4, null);
            backG.drawImage(stscImg[4], 966*fa/4, 169*fa/4, 57*fa/4, 121*fa/4, null);
	    }
	    // With ballX and ballY both -1, the ball sits at a fixed spot, drawn at row 3's size.
	    if (x == 3 && ballX == -1 && ballY == -1)
	    {	        
            backG.drawImage(stscImg[10], 604*fa/4 - (sizes[3]*fa/4) / 2, 344*fa/4 - (sizes[3]*fa/4) / 2, sizes[3]
                    * fa / 4, sizes[3] * fa / 4, null);
	    }
	    if (!bDone && what == 1 && my < fy)
	    {
	        if (what == 1)
	            backG.drawImage(stscImg[10], mx - (sizes[ballX]*fa/4) / 2, my - (sizes[ballX]*fa/4) / 2, sizes[ballX] * fa / 4,
		    sizes[ballX] * fa / 4, null);
	        bDone = true;
	    }
	    if (x == 2)
	    {
			backG.drawImage(stscImg[3], 147*fa/4, 171*fa/4, 72*fa/4, 232*fa/4, null);
            backG.drawImage(stscImg[5], 993*fa/4, 169*fa/4, 71*fa/4, 232*fa/4, null);
	    }
	    for (int y = 0; y < 12; y++)
	    {
			int fx = places[x * 3] * fa / 4 + (y*places[x * 3 + 2]*fa/4) / 12 + (places[x * 3 + 2]*fa/4) / 24;
			int figOf = y >> 1;
			backG.setColor(Color.black);

			// Bit 32 draws a smaller figure of the player opposite currentPlayer.
			if ((feld[x][y] & 32) == 32 && currentPlayer > -1) {
		            backG.drawImage(plImg[currentPlayer ^ 1], fx-(sizes[x] * fa / 4) / 2, fy-(sizes[x]*fa/4) / 2
                            - (sizes[x] * fa / 4) / 4, fx + (sizes[x] * fa / 4) / 2, fy + (sizes[x] * fa / 4) / 4, figOf * 120, 0,
                            figOf*120 + 120, 120, null);
			}

			boolean noDo = false;
			// During a piece animation, each cell on its path hides its resting piece.
			if (what >= 2)
			{
				for (int i = 0; i < pfad.length; i++)
				{
					if (pfad[i][0] == x && pfad[i][1] == y)
						noDo = true;
				}
			}
			if (!noDo)
			{
				int wer = feld[x][y] & 15;
				if (wer > 0)
				{
					int im = 0;
					// Codes 3-4 give im 1 and codes 1-2 give im 2, and even codes add 2. So code 2
					// uses plImg[3], code 4 uses plImg[2], and code 5 draws nothing.
					if(wer == 3 || wer == 4) im = 1;
					if(wer == 1 || wer == 2) im = 2;
					int off = 0;

					// While tor is shown, pieces whose im matches it bounce on alternating cells
					// and ticks.
					if (tor == im)
						off = -20 * ((torC + x + y) & 1) * fa / 4;
					if (wer > 0 && wer < 6 && ((wer - 1) & 1) == 1)im = im + 2;

					if (x == overX && y == overY && ((wer - 1) & 1) == 1)
						off = -20 * (jumpC & 1) * fa / 4;
					if (im > 0)
					{
				    backG.drawImage(plImg[im-1], fx-sizes[x] * fa / 4, fy - (sizes[x]*fa/4)
							- (sizes[x] * fa / 4) / 2 + off, fx + (sizes[x] * fa / 4), fy + (sizes[x] * fa / 4) / 2
							+ off, figOf * 120, 0, figOf * 120 + 120, 120, null);
					}
				}
			}
			// Bit 16 adds a quarter-size ball marker unless hiddenBall is set.
			if ((feld[x][y] & 16) == 16 && !hiddenBall)
			{
		    backG.drawImage(stscImg[10], fx - (sizes[x]*fa/4) / 4, fy - (sizes[x]*fa/4) / 4, sizes[x]
                    * fa / 8, sizes[x] * fa / 8, null);
			}

			// The resting ball is drawn here only when no ball animation runs.
			if (what != 1 && ballX == x && ballY == y)
			{
			    Point ball = getCenter(ballX, ballY);
				backG.drawImage(stscImg[10], ball.x - (sizes[ballX]*fa/4) / 2, ball.y - (sizes[ballX]*fa/4) / 2,
					    sizes[ballX] * fa / 4, sizes[ballX] * fa / 4, null);
			}
	    }
	}

	// Sprites not drawn yet lie below every row, so they go on top.
	if (!sDone && what >= 2)
	{
		int figOf2 = myF / 2;
		backG.drawImage(plImg[what-2], mx-sizes[mxF]*fa/4, my-sizes[mxF]*fa/4-(sizes[mxF]*fa/4)/2, mx
				+ sizes[mxF] * fa / 4, my+(sizes[mxF]*fa/4) / 2, figOf2 * 120, 0, figOf2*120 + 120, 120, null);
	}
	if (!bDone && what == 1)
	{
		backG.drawImage(stscImg[10], mx - (sizes[ballX]*fa/4) / 2, my - (sizes[ballX]*fa/4) / 2, sizes[ballX] * fa / 4,
			sizes[ballX] * fa / 4, null);
	}

	backG.setColor(Color.black);

	backG.setFont(scoreFont[mode() - 1]);
	int m1 = 94;
	int m2 = 280;
	backG.drawString(":", 894*fa/4 - backG.getFontMetrics().stringWidth(":") / 2, 114*fa/4);
	backG.setColor(blau);
	// Scores are centred under their names, blue for player 0 and red for player 1.
	backG.drawString("" + spielerPunkte[0], (708 + m1)*fa/4
				 - backG.getFontMetrics().stringWidth("" + spielerPunkte[0]) / 2, 118*fa/4);
	backG.setColor(rot);
	backG.drawString("" + spielerPunkte[1], (708 + m2)*fa/4
				 - backG.getFontMetrics().stringWidth("" + spielerPunkte[1]) / 2, 118*fa/4);

	backG.setFont(nameFont[mode() - 1]);

	if (currentPlayer == 1)
	{
	    backG.setColor(rot);
	    backG.fillRect(894*fa/4, 26*fa/4, 186*fa/4, 30*fa/4);
	}
	if (currentPlayer == 0)
	{
	    backG.setColor(blau);
	    backG.fillRect(708*fa/4, 26*fa/4, 186*fa/4, 30*fa/4);
	}
	if (currentPlayer == 0) backG.setColor(tafel);
		else backG.setColor(blau);
	backG.drawString(spielerName[0], (708 + m1)*fa/4 - backG.getFontMetrics().stringWidth(spielerName[0]) / 2, 48*fa/4);
	if (currentPlayer == 1) backG.setColor(tafel);
		else backG.setColor(rot);
	backG.drawString(spielerName[1], (708 + m2)*fa/4 - backG.getFontMetrics().stringWidth(spielerName[1]) / 2, 48*fa/4);

	for (int i = 0; i < 2; i++)
	{
	    if (i == 0)
			backG.setColor(blau);
	    else
			backG.setColor(rot);
	    if (trikot[i] != 255)
	    {
		// stscImg[11] holds 50-pixel tiles, four per row. Set 6 is column 2, row 1, at source
		// (100, 50).
		int wx1 = (trikot[i] % 4) * 50;
		int wy1 = (trikot[i] / 4) * 50;
		int wi = 50*fa/4;
		int wx = (682 + i * 432 - 25)*fa/4;
		int wy = 15*fa/4;
		backG.fill3DRect(wx-4, wy-4, wi+8, wi+8, true);
		backG.setColor(auswahl);
		backG.drawImage(stscImg[11], wx, wy, wx+wi, wy+wi, wx1, wy1, wx1+50, wy1+50, null);
		backG.draw3DRect(wx, wy, wi, wi, false);
	    }
	}

	if (tor > 0)
	{
		String s = localStrings[0];
		backG.setFont(scoreFont[mode() - 1]);
		backG.setColor(Color.white);
		backG.fillOval((tor == 2 ? 1024 : 178) * fa / 4 - backG.getFontMetrics().stringWidth(s) / 2 - 20 * fa / 4, 145
			* fa / 4, backG.getFontMetrics().stringWidth(s) + 40 * fa / 4, 100 * fa / 4);

		backG.setColor(Color.black);
		backG.drawOval((tor == 2 ? 1024 : 178) * fa / 4 - backG.getFontMetrics().stringWidth(s) / 2 - 20 * fa / 4, 145
			* fa / 4, backG.getFontMetrics().stringWidth(s) + 40 * fa / 4, 100 * fa / 4);
		int rx = (int) (Math.random() * 12) - 6;
		int ry = (int) (Math.random() * 12) - 6;
		backG.drawString(s, ((tor == 2 ? 1024 : 178) + rx) * fa / 4 - backG.getFontMetrics().stringWidth(s) / 2,
			(225 + ry) * fa / 4);
	}

	backG.drawImage(stscImg[phasAkt[phase]], 466*fa/4, 561*fa/4, 312*fa/4, 222*fa/4, null);

    backG.setColor(Color.black);
    // Before the first round, the tile grid is shown full size, and tiles already held by either
    // player are covered.
    if (remainingRounds == -1 && iAmId > -1)
    {
        if (iAmId > 0) backG.setColor(rot);
            else backG.setColor(blau);

        int wi = 200*fa/4;
        int wx = 510*fa/4;
        int wy = 292*fa/4;

        backG.fill3DRect(wx-8, wy-8, wi+16, wi+16, true);
        backG.setColor(auswahl);
        backG.drawImage(stscImg[11], wx, wy, wi, wi, null);
        for (int i = 0; i < 2; i++)
        {
            if (trikot[i] != 255)
            {
                int wx1 = trikot[i] % 4;
                int wy1 = trikot[i] / 4;
                backG.fillRect(wx + (wx1 * 50*fa/4), wy + (wy1 * 50*fa/4), 50*fa/4, 50*fa/4);
            }
        }
        backG.draw3DRect(wx, wy, wi, wi, false);
    }

	// Shown when someone is to move and nothing animates, or when remainingRounds is 0 or less.
	if ((currentPlayer != -1 && what == -1) || remainingRounds <= 0)
	{
		String text = "";
		if (phase == 0)
		{
			text = localStrings[2];
			if (ballY == 0 || ballY == 11) text = localStrings[3];
		}
		if(phase == 1) text = localStrings[4];
		if(phase == 2) text = localStrings[5];
		if(phase == 3) text = localStrings[6];
		if (remainingRounds == -1) text = localStrings[7];
		if (remainingRounds == 0) text = localStrings[8];

	    // An active overlay replaces every other text.
	    if ((elfAkt&3) != 3) text = localStrings[9];

		backG.setFont(nameFont[mode() - 1]);
		int wi = backG.getFontMetrics().stringWidth(text) + 8;
		int wx = 32*fa/4;
		int wy = 720*fa/4;
		if (currentPlayer == 1)
			backG.setColor(rot);
		else
			backG.setColor(blau);
		if ((ballY == 0 || ballY == 11) && phase == 0) backG.setColor(tafel);
		backG.fill3DRect(wx-4, wy-4, wi+8, (32*fa/4) + 8, true);
		backG.setColor(tafel);
		backG.fillRect(wx, wy, wi, (32*fa/4));
		backG.setColor(Color.black);
		backG.drawString(text, wx+4, 744*fa/4);
		backG.setColor(tafel);
		backG.draw3DRect(wx, wy, wi, (32*fa/4), false);

		// The overlay is drawn only inside this block, so it stays hidden while a move animates
		// unless remainingRounds is 0 or less.
		paintElfer();
	}

	// master.drawRest receives the real Graphics last, after all drawing into backG.
	master.drawRest(g);
    }
}
