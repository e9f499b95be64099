/*
 * Draws and handles input for a clans game board at twice the base coordinate scale, using the
 * "3/" picture set. The constructor rescales the inherited region and cluster coordinates, which
 * run and paint then use. mouseDown turns a click into a counting request, a choice among closed
 * regions, or the start of a move. run steps mOffX/mOffY from region lastvon toward lastnach so
 * paint can animate the move. paint builds the frame in the master's off-screen graphics and hands
 * it to master.drawRest.
 */
package de.daltatra.client.boards.games;

import de.daltatra.client.ClientPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;

public
class ClansBoard1
	extends ClansBoard
	implements ClientPanel, Runnable
{
	Font fontCounter = new Font("Helvetica", Font.BOLD, 12); // counter

	/**
	 * Doubles every region centre and cluster position once per instance, so all later hit tests
	 * and drawing work in the doubled coordinate space.
	 */
	public ClansBoard1() {
	    for (int i = 0; i < regioncenter.length; ++i) {
		regioncenter[i][0] *= 2;
		regioncenter[i][1] *= 2;
	    }
	    for (int i = 0; i < clusterpos.length; ++i) {
		clusterpos[i][0] *= 2;
		clusterpos[i][1] *= 2;
	    }

	    fontNamen = new Font("Helvetica", Font.BOLD, 24);
	    picsDir = "3/";
	    hutSize = 16;
	}

	/**
	 * Reports support for mode 3 only.
	 */
	public boolean hasMode(int mo) {
		if (mo == 3)
			return true;
		return false;
	}
	public boolean mouseDown(Event ev, int x, int y) {
	    // Gives master.to the first chance at the click, in raw coordinates, before conversion.
	    if (master.to.mouseDown(x, y)) {
		repaint();
		return true;
	    }

	    x = master.convert(x);
	    y = master.convert(y);

            int r = pos2region(x, y);

	    // Shift or meta clicks only set the region whose counts paint overlays; a click outside
	    // any region stores -1, which hides the overlay.
	    if (ev.shiftDown() || ev.metaDown()) {
		countRegion = r;
		repaint();
		return true;
	    }

	    // 986 is the right edge of the board clip (12 + 974); clicks right of it, or by a
	    // non-player, cancel any pending move.
	    if (x < 12 + 974 && iAmPlaying) {
		if (r == -1)
		    return true;

		// While closed regions are pending, the only action allowed is choosing one of them; other
		// clicks are consumed and ignored.
		if (justClosed.size() > 0) {
		    if (justClosed.contains(new Integer(r)))
			sendChoice(r);

		    return true;
		}

		if (regions[r].length == 0)
		    return true;

		// Remembers the grabbed region and click point; moving stops here.
		moveRegion = r;
		ceOffX = x;
		ceOffY = y;

		return true;
	    } else {
		moveRegion = -1;
		// The lower-right corner beyond the board acts as the leave button.
		if (x > 1200 && y > 690)
		    master.sendLeave();
		return false;
	    }
	}
	/**
	 * Loops until quit, polling every 250 ms while idle and every 30 ms while mStep is counting
	 * up.
	 */
	public void run() {
	    while (!quit) {
		if (mStep != -1) {
		    int x = regioncenter[lastvon][0];
		    int y = regioncenter[lastvon][1];
		    int x1 = regioncenter[lastnach][0];
		    int y1 = regioncenter[lastnach][1];
		    int len = (int)Math.sqrt((x - x1) * (x - x1)
						    + (y - y1) * (y - y1));

		    // Shortens the path by 24 pixels. E.g. centres (100,100) and (400,500) are 500 apart,
		    // giving len 476; at mStep 238, mOffX = 238*300/476 = 150 and mOffY = 200.
		    len -= 24;

		    // This check comes before the division, so with a non-negative mStep a len of zero or
		    // less ends the animation without dividing by it.
		    if (mStep >= len) {
			mStep = -1;

			repaint();
			continue;
		    }

		    mOffX = mStep * (x1 - x) / len;
		    mOffY = mStep * (y1 - y) / len;

		    repaint();
		    mStep += 6;

		    try {Thread.sleep(30);} catch (Exception e) {}
		} else
		    try {Thread.sleep(250);} catch (Exception e) {}
	    }
	}
	/**
	 * Until clansImg is set, only master.drawRest runs.
	 */
	public void paint(Graphics g) {
	    if (clansImg == null) {
		master.drawRest(g);
		return;
	    }

	    backG = master.getOffScreenGraphics();

	    backG.drawImage(clansImg[0], 0, 0, this);

	    Shape orig_s = backG.getClip();

	    backG.setClip(12,
			  12,
			  974,
			  752);

	    if (lastvon != -1) {
		int x = regioncenter[lastvon][0];
		int y = regioncenter[lastvon][1];
		int x1 = regioncenter[lastnach][0];
		int y1 = regioncenter[lastnach][1];
		int len = (int)Math.sqrt((x - x1) * (x - x1)
						+ (y - y1) * (y - y1));

		// Places (len+19)/20 icons, one every 20 pixels, offset by 12 to centre them. A 500-pixel
		// path gives 25 icons, and a zero length draws none, so no division happens.
		for (int i = 0; i < (len + 19) / 20; ++i) {
		    backG.drawImage(clansImg[9],
				    x+i*20*(x1-x)/len-12,
				    y+i*20*(y1-y)/len-12,
				    this);
		}
	    }

	    for (int i = 0; i < numregions; i++) {
		if (i == moveRegion) continue;

		drawRegion(backG, i);
	    }

	    // The moving region is drawn last so it lies on top of the others.
	    if (moveRegion != -1)
		drawRegion(backG, moveRegion);

	    for (int i = 0; i < justClosed.size(); i++) {
		int r = ((Integer)justClosed.elementAt(i)).intValue();
		backG.drawImage(clansImg[3],
				regioncenter[r][0] - 20,
				regioncenter[r][1] - 20,
				this);
	    }

	    int px0 = 1052;
	    int py0 = 192;
	    // Clips the epoch image so only the part below a moving top edge shows; epoche 5 gives 180
	    // + 2 + 1 = 183, a top at y 375.
	    backG.setClip(px0, py0 + epoche * 36 + epoche / 2
				   + epoche / 5, 104, 440);
	    backG.drawImage(clansImg[1], px0, py0, this);
	    backG.setClip(orig_s);

	    backG.setFont(fontNamen);
	    for (int i = 0; i < 4;i++) {
		String s = spielerName[i];

		if (s.length() == 0)
		    continue;

		if (i == currentPlayer)
		    s = '*' + s + '*';

		if (spielerFarbe[i] != -1)
		    backG.setColor(col[spielerFarbe[i]]);
		else
		    backG.setColor(Color.gray.brighter());
		drawClippedString(backG, s, 1020, 52 + 36 * i, 148, 30);

		backG.setColor(Color.gray.brighter());
		drawClippedString(backG,
				  "" + spielerPunkte[i],
				  1172,
				  52 + 36 * i,
				  28,
				  30);
	    }

	    backG.setColor(Color.black);

	    // Two-digit scores shift 8 pixels left so they stay roughly in place.
	    backG.drawString("" + clanPunkte[0],
			     1064 - (clanPunkte[0] > 9 ? 8 : 0), 750);
	    backG.drawString("" + clanPunkte[1],
			     1128 - (clanPunkte[1] > 9 ? 8 : 0), 750);
	    backG.setColor(Color.white);
	    backG.drawString("" + clanPunkte[2],
			     1156 - (clanPunkte[2] > 9 ? 8 : 0), 694);
	    backG.drawString("" + clanPunkte[3],
			     1036 - (clanPunkte[3] > 9 ? 8 : 0), 694);
	    backG.drawString("" + clanPunkte[4],
			     1098 - (clanPunkte[4] > 9 ? 8 : 0), 676);

	    if (countRegion != -1) {
		int x = regioncenter[countRegion][0];
		int y = regioncenter[countRegion][1];
		// Flips the count box left by 115 or up by 89 when it would cross the board clip's right
		// (986) or bottom (764) edge.
		if (x + 105 > 986)
		    x -= 115;
		if (y + 89 > 764)
		    y -= 89;
		backG.drawImage(clansImg[2], x, y, this);

		int [] sum = new int[5];
		// Each entry of the region's array is used as an index 0 to 4, tallying how many pieces of
		// each kind it holds.
		for (int i = 0; i < regions[countRegion].length; i++)
		    sum[regions[countRegion][i]]++;
		backG.setColor(Color.black);
		backG.setFont(fontCounter);
		for (int i = 0; i < 5; i++) {
		    backG.drawString("" + sum[i],
				     x + z_off[i][0],
				     y + z_off[i][1]);
		    // The first two counts print in black and the rest in white.
		    if (i ==1)
			backG.setColor(Color.white);
		}
	      }

	    master.drawRest(g);
	}
}
