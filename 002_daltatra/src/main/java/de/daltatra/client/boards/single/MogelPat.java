/*
 * Runs a two-deck patience game in a panel. 104 cards are dealt from a stock pile onto ten work
 * piles, where same-suit descending runs are built, and complete king-to-ace runs go to eight
 * collect piles. mouseDown either picks up a run or deals from the stock, mouseDrag moves the
 * picked cards and marks a valid target, and mouseUp places them, scores the move and records it
 * in lastMoves for undoMove. The inner Card, Pile and Move classes call back into follows for rank
 * rules and into the panel's images for drawing. A thread in run polls the clock, and paint draws
 * into the master's off-screen graphics, computing and sending a final score once per game.
 */
package de.daltatra.client.boards.single;

import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.Clock;
import de.daltatra.client.util.UhrNutzer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.Vector;


/**
 * Runnable supplies the clock-polling loop in run, and UhrNutzer lets this panel be passed as the
 * first argument to the Clock constructor in localInit.
 */
public class MogelPat extends LocalPanel implements ClientPanel, Runnable, UhrNutzer {

    /**
     * Does nothing; the shown time is refreshed by the polling loop in run instead.
     */
    public void repaintUhr(String s) {
    }


    /**
     * Card image size in pixels, reused for hit rectangles, pile bounds and layout spacing.
     */
    final static int CARDWIDTH = 51;
    final static int CARDHEIGHT = 69;


    Image[] mpCardImg;
    Image backImg;
    Image flashImg;

    /**
     * Layout origin of the stock pile and the pixel gaps between card slots and between the two
     * rows.
     */
    static final int CARDX0 = 30;
    static final int CARDY0 = 35;
    static final int CARDDX = 4;
    static final int CARDDY = 4;
    /**
     * Index 0 is the stock, 1 to 8 are collect piles and 9 to 18 are work piles, as assigned in
     * localInit; many loops rely on these ranges.
     */
    Pile[] piles;
    /**
     * Pile being dragged from, or -1 when no drag is in progress; mouseDrag and mouseUp do nothing
     * for the game while it is -1.
     */
    int movPile;
    /**
     * Index within movPile of the lowest card of the dragged run; every card from here to the top
     * moves together.
     */
    int movNdx;

    /**
     * Number of cards in the dragged run; testAccept uses it to allow only full 13-card runs onto
     * collect piles.
     */
    int movSize;
    /**
     * Pile to highlight as a valid drop target during a drag, or -1 for none.
     */
    int flashPile;

    /**
     * Press point of the drag; each drag position minus this point gives the offset applied to the
     * moved cards.
     */
    Point movOffset;

    /**
     * Game states: idle before start, in play, and showing the game-over dialog.
     */
    static final int GAMEIDLE = 0;
    static final int GAMEPLAY = 1;
    static final int GAMEDISP = 2;
    int gameStatus;
    boolean stopFlag;
    /**
     * Shown score: points for finished piles plus bonusPunkte, recomputed by updatePoints.
     */
    int punkte;
    /**
     * Running sum of every score delta passed to updatePoints, including negative ones from undo.
     */
    int bonusPunkte;
    /**
     * Elapsed time frozen when the game ends, in the same units that dieZeit formats.
     */
    long gameOverZeit;
    long zeit;
    /**
     * Undo history; element 0 is a NOMOVE sentinel that deleteLastMove and deleteAllMoves never
     * remove, so undoMove always finds a move.
     */
    Vector lastMoves = new Vector(100);
    static final int BUTTONWIDTH = 94;
    static final int BUTTONHEIGHT = 32;
    static final int STARTX0 = 480;
    static final int STARTY0 = 2;
    /**
     * One area serves as Start while idle and as Stop otherwise; paint picks the matching image.
     */
    static final Rectangle STARTAREA = new Rectangle(STARTX0, STARTY0, BUTTONWIDTH,
	    BUTTONHEIGHT);
    static final int UNDOX0 = 12;
    static final int UNDOY0 = 2;
    static final Rectangle UNDOAREA = new Rectangle(UNDOX0, UNDOY0, BUTTONWIDTH,
	    BUTTONHEIGHT);
    static final int OKX0 = 421;
    static final int OKY0 = 140;
    static final int OKSIZE = 12;
    /**
     * Matches the close box that drawButton paints at startX+263, startY+6 (158+263=421,
     * 134+6=140).
     */
    static final Rectangle OKAREA = new Rectangle(OKX0, OKY0, OKSIZE, OKSIZE);
    static final int LEVEL0X0 = 14;
    static final int LEVEL0Y0 = 368;
    static final int LEVEL0DX = 29;
    static final int LEVEL0DY = 13;
    /**
     * Level choice areas; clicks here count only while the game is idle.
     */
    static final Rectangle LEVEL0AREA = new Rectangle(LEVEL0X0, LEVEL0Y0, LEVEL0DX,
	    LEVEL0DY);
    static final int LEVEL1X0 = 49;
    static final int LEVEL1Y0 = 368;
    static final int LEVEL1DX = 41;
    static final int LEVEL1DY = 13;
    static final Rectangle LEVEL1AREA = new Rectangle(LEVEL1X0, LEVEL1Y0, LEVEL1DX,
	    LEVEL1DY);
    static final int LEVEL2X0 = 95;
    static final int LEVEL2Y0 = 368;
    static final int LEVEL2DX = 30;
    static final int LEVEL2DY = 13;
    static final Rectangle LEVEL2AREA = new Rectangle(LEVEL2X0, LEVEL2Y0, LEVEL2DX,
	    LEVEL2DY);
    Image buttons;
    Image startTrue;
    Image startFalse;
    Image stopTrue;
    Image stopFalse;
    Image undoTrue;
    Image undoFalse;
    /**
     * Set on press and acted on at release, so an action fires only if the mouse is released
     * inside the same area.
     */
    boolean startButtonFlag;
    boolean stopButtonFlag;
    boolean undoButtonFlag;
    boolean okButtonFlag;
    /**
     * Raised state of the dialog close box; false while it is held down, drawing it sunken.
     */
    boolean dialogKnopf;
    static final int ZEITX0 = 286;
    static final int ZEITY0 = 28;
    String dieZeit;
    String dieZeitAlt;
    Color dieZeitColor;
    Color timeColor;
    static final int ZURUECKX0 = 530;
    static final int ZURUECKY0 = 364;
    /**
     * Clicking here calls master.sendLeave in any game state.
     */
    static final Rectangle ZURUECKAREA = new Rectangle(ZURUECKX0, ZURUECKY0, 70, 18);
    Image boden;
    Image easy;
    Image normal;
    Image hard;

    Image dialogBoden;
    Image dialogBoden2;
    Graphics Screen;
    Font zeitFont;
    Font textFont;
    Font font;
    int fontHeight;
    FontMetrics dimension;
    /**
     * Ensures sendScore runs once per finished game; reStart clears it.
     */
    boolean sentScr;
    Thread th;
    Clock clock;
    boolean loading;
    /**
     * 0, 1 or 2; sets how many distinct card values reStart deals and doubles the sent score per
     * step.
     */
    int level;


    public MogelPat() {
	movPile = -1;
	flashPile = -1;

	// Sentinel entry so lastMove never reads an empty history.
	lastMoves.addElement(new Move(Move.NOMOVE, 0, 0, 0, 0));

	gameStatus = GAMEIDLE;
	punkte = 0;
	bonusPunkte = 0;
	dieZeitColor = new Color(231, 217, 136);

	zeit = 0L;
	gameOverZeit = 0L;
	dialogKnopf = true;
	startButtonFlag = false;
	stopButtonFlag = false;
	undoButtonFlag = false;
	okButtonFlag = false;
	loading = true;
	stopFlag = false;
	Screen = null;
	sentScr = false;
	dieZeit = "";
	dieZeitAlt = "";
	fontHeight = 11;
	level = 1;

    }

    /**
     * Freezes the end time used by the game-over dialog and score.
     */
    public void stopTime() {
	gameOverZeit = clock.readCurrentTime();
    }

    /**
     * One undo record; points holds the score delta that was applied, so undoMove can subtract it.
     */
    class Move {
	static final int NOMOVE = 0;
	static final int MOVECARD = 1;
	static final int TURNCARD = 2;
	static final int OPENSTACK = 3;
	int mtype;
	int from;
	int to;
	int size;
	int points;

	Move(int m, int f, int t, int s, int p) {
	    mtype = m;
	    from = f;
	    to = t;
	    size = s;
	    points = p;
	}
    }

    /**
     * val is 0 to 51: val/13 gives the suit (clubs, diamonds, hearts, spades, matching the image
     * order) and val%13 the rank with 0 as ace.
     */
    class Card {
	int val;
	boolean show;
	MogelPat master;
	Point pos;
	Point offset;

	Card(MogelPat m, int v) {
	    master = m;
	    val = v;
	    offset = new Point(0, 0);
	}

	void doShowFace(boolean b) {
	    show = b;
	}

	void setPos(Point p) {
	    pos = new Point(p);
	}

	void setOffset(Point p) {
	    offset = new Point(p);
	}

	Point getPos() {
	    return pos;
	}

	/**
	 * Face-down cards ignore offset; only face-up runs can be dragged, so this never hides a
	 * moving card.
	 */
	void display(Graphics Screen) {
	    if (show) {
		Screen.drawImage(master.mpCardImg[val],
				 pos.x + offset.x,
				 pos.y + offset.y, master);
	    } else {
		Screen.drawImage(master.backImg, pos.x, pos.y, master);
	    }
	}

	void displayAt(Graphics Screen, Point p) {
	    setPos(p);
	    display(Screen);
	}

	/**
	 * Uses pos without offset, so hits match the card's resting place, not its dragged place.
	 */
	boolean testHit(Point p) {
	    Rectangle area = new Rectangle(pos, new Dimension(CARDWIDTH,
		    CARDHEIGHT));
	    return area.contains(p);
	}

	/**
	 * For val 37: suit 37/13 = 2 gives "Herz", rank 37%13+1 = 12 gives "Dame", so "Herz Dame".
	 */
	public String toString() {
	    int suit = val / 13;
	    int kind = (val % 13) + 1;
	    String s;
	    switch (kind) {
	    case 1:
		s = "As";
		break;
	    case 11:
		s = "Bube";
		break;
	    case 12:
		s = "Dame";
		break;
	    case 13:
		s = "Koenig";
		break;
	    default:
		s = (new StringBuffer()).append(kind).toString();
	    }
	    switch (suit) {
	    case 0:
		return (new StringBuffer("Kreuz ")).append(s).toString();
	    case 1:
		return (new StringBuffer("Karo ")).append(s).toString();
	    case 2:
		return (new StringBuffer("Herz ")).append(s).toString();
	    case 3:
		return (new StringBuffer("Pik ")).append(s).toString();
	    default:
		return "unknown card";
	    }
	}
    }

    /**
     * cards holds the pile from index 0 at the bottom to the top card; cpos caches one screen
     * point per card and is emptied by every change so spreadVertical rebuilds it.
     */
    class Pile {

	static final int ORIGINPILE = 0;
	static final int COLLECTPILE = 1;
	static final int WORKPILE = 2;
	final int type;
	MogelPat master;
	Vector cards;
	Vector cpos;
	Point pos;
	Point extend;

	Pile(MogelPat mp, int t) {
	    cards = new Vector(20);
	    cpos = new Vector(20);
	    master = mp;
	    type = t;
	}

	void setPos(Point p) {
	    pos = new Point(p);
	}

	void setExtend(Point p) {
	    extend = new Point(p);
	}

	int size() {
	    return cards.size();
	}

	/**
	 * The pile must be non-empty; on an empty pile Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException, so callers check size first.
	 */
	Card getTopCard() {
	    return (Card) cards.elementAt(size() - 1);
	}

	Card getCard(int i) {
	    return (Card) cards.elementAt(i);
	}

	Point getCPos(int i) {
	    return (Point) cpos.elementAt(i);
	}

	/**
	 * Computes cpos for a work pile so the whole pile fits between pos and extend.y.
	 */
	void spreadVertical() {
	    int maxy;
	    int vals[];
	    Card c;
	    // Positions are current whenever there is one per card, so nothing is recomputed.
	    if (size() == cpos.size()) {
		return;
	    }
	    // -1 marks face-down cards; -1%13 is -1 in Java, so follows never links them to a run.
	    vals = new int [size()];
	    for (int i = 0; i < size(); i++) {
		c = getCard(i);
		if (c.show) {
		    vals[i] = c.val;
		} else {
		    vals[i] = -1;
		}
	    }
	    cpos.addElement(new Point(pos));
	    Point lastp = new Point(pos);
	    for (int i = 1; i < size(); i++) {
		Point newp = new Point(lastp);
		// Gap under a card: 8 px if it is face down, 4 px if it sits inside a same-suit run with a
		// run neighbour on each side, else 12 px. With three face-down cards and pos.y 108, the
		// cards land at 108, 116, 124 and 132.
		if (vals[i - 1] == -1) {
		    newp.y += 8;
		} else if (i > 1 && master.follows(vals[i - 2], vals[i - 1], true)
			   && master.follows(vals[i - 1], vals[i], true)) {
		    newp.y += 4;
		} else {
		    newp.y += 12;
		}
		cpos.addElement(newp);
		lastp = newp;
	    }
	    // Lowest y allowed for the top card so its full height stays inside extend.
	    maxy = extend.y - CARDHEIGHT;
	    boolean again = true;
	    // Each pass lifts every card by a running count of the gaps above it that are still wider
	    // than one pixel, so lower cards rise most; passes repeat until the top card fits or no
	    // gap can shrink.
	    while (again && getCPos(size() - 1).y > maxy) {
		int gain = 0;
		again = false;
		for (int i = 1; i < size(); i++) {
		    if (getCPos(i).y - (gain + 1) > getCPos(i - 1).y) {
			again = true;
			gain += 1;
		    }
		    getCPos(i).y -= gain;
		}
	    }
	    if (again) {
		return;
	    }
	    while (again && getCPos(size()).y > maxy) {
		int gain = 0;
		again = false;
		for (int i = 1; i < size(); i++) {
		    if (getCPos(i).y - gain > getCPos(i - 1).y) {
			again = true;
			gain += 1;
		    }
		    getCPos(i).y -= gain;
		}
	    }
	}

	/**
	 * Work piles extend below one card height and get spread out; stock and collect piles draw
	 * only their top card.
	 */
	void display(Graphics Screen) {
	    if (size() == 0) {
		return;
	    }
	    if (pos.y + CARDHEIGHT != extend.y) {
		spreadVertical();
		int i;
		for (i = 0; i < size() - 1; i++) {
		    // A card whose position equals the next one's is fully covered, so it is only
		    // positioned, not drawn.
		    if (getCPos(i).equals(getCPos(i + 1))) {
			getCard(i).setPos(getCPos(i));
		    } else {
			getCard(i).displayAt(Screen, getCPos(i));
		    }
		}
		getCard(i).displayAt(Screen, getCPos(i));
	    } else {
		getTopCard().displayAt(Screen, pos);
	    }
	}

	void shuffle() {
	    int j;
	    int v;
	    // Swaps values rather than Card objects; j ranges from 0 to i.
	    for (int i = size() - 1; i > 0; i--) {
		j = (int) (Math.random() * (i + 1));
		v = getCard(i).val;
		getCard(i).val = getCard(j).val;
		getCard(j).val = v;
	    }
	    // Values changed, so cached positions no longer hold.
	    cpos.removeAllElements();
	}

	void addCard(Card c) {
	    cards.addElement(c);
	    cpos.removeAllElements();
	}

	/**
	 * Returns null on an empty pile instead of throwing.
	 */
	Card removeCard() {
	    int last = size() - 1;
	    Card c;
	    if (last < 0) {
		return null;
	    }
	    cpos.removeAllElements();
	    c = (Card) cards.elementAt(last);
	    cards.removeElementAt(last);
	    return c;
	}

	void clear() {
	    cpos.removeAllElements();
	    cards.removeAllElements();
	}

	/**
	 * Highlights the face-up part of the pile, or the empty slot; it reads cpos, which paint fills
	 * by displaying the piles before calling this.
	 */
	void flash(Graphics Screen) {
	    if (size() == 0) {
		Screen.drawImage(master.flashImg, pos.x, pos.y, master);
		return;
	    }
	    int i;
	    // Finds the lowest card of the unbroken face-up stretch at the top of the pile.
	    for (i = size() - 2; i >= 0; i--) {
		if (!getCard(i).show) {
		    break;
		}
	    }
	    i += 1;
	    Point p;
	    for (; i < size() - 1; i++) {
		p = getCPos(i);
		// Each covered card gets a strip only as tall as its visible part, down to the next card's
		// y.
		Screen.drawImage(master.flashImg, p.x, p.y,
				 CARDWIDTH, getCPos(i + 1).y - p.y, master);
	    }
	    p = getCPos(size() - 1);
	    Screen.drawImage(master.flashImg, p.x, p.y, master);
	}

	/**
	 * Returns the index of the card to pick up at p, or -1.
	 */
	int testHit(Point p) {
	    int val;
	    Card c;
	    if (type == COLLECTPILE) {
		return -1;
	    }
	    if (size() == 0) {
		return -1;
	    }
	    Point toppos = getTopCard().getPos();
	    Rectangle area = new Rectangle(pos,
					   new Dimension(extend.x - pos.x,
							 toppos.y + CARDHEIGHT
							 - pos.y));
	    if (!area.contains(p)) {
		return -1;
	    }
	    // Any hit on the stock means the stock itself, reported as its top index.
	    if (type == ORIGINPILE) {
		return size() - 1;
	    } else {
		val = -1;
		// Walks down from the top while cards are face up and form a same-suit descending run,
		// returning the first card under p; a face-down card or a break in the run ends the search
		// with -1.
		for (int i = size() - 1; i >= 0; i--) {
		    c = getCard(i);
		    if (!c.show) {
			return -1;
		    }
		    if (val != -1 && !master.follows(c.val, val, true)) {
			return -1;
		    }
		    val = c.val;
		    if (c.testHit(p)) {
			return i;
		    }
		}
		return -1;
	    }
	}

	/**
	 * Only empty collect piles and work piles can be drop targets; an empty pile's area is one
	 * card, otherwise it reaches from pos to the bottom of the top card.
	 */
	boolean isDestination(Point p) {
	    if (type == ORIGINPILE) {
		return false;
	    }
	    if (type == COLLECTPILE && size() > 0) {
		return false;
	    }
	    Rectangle area;
	    if (size() == 0) {
		area = new Rectangle(pos, new Dimension(CARDWIDTH,
			CARDHEIGHT));
	    } else {
		Point toppos = getTopCard().getPos();
		area = new Rectangle(pos, new Dimension(extend.x - pos.x, toppos.y
				+ CARDHEIGHT - pos.y));
	    }
	    return area.contains(p);
	}

	boolean testAccept(Card c, int size) {
	    if (type == ORIGINPILE) {
		return false;
	    }
	    if (type == COLLECTPILE) {
		// A collect pile takes only a 13-card run starting with a king into an empty slot; testHit
		// already limits picked runs to one suit, so this is a complete suit.
		if (size() == 0 && size == 13) {
		    if (c.val % 13 == 12) {
			return true;
		    }
		    return false;
		}
		return false;
	    }
	    // An empty work pile takes any run.
	    if (size() == 0) {
		return true;
	    }
	    // Non-strict test: any suit, as long as the rank is one below the top card.
	    return master.follows(getTopCard().val, c.val, false);
	}
    }


    /**
     * Must run before play: it loads images, builds the piles and the clock, then deals the first
     * game.
     */
    protected boolean localInit() {
	MediaTracker mediatracker = new MediaTracker(this);
	mpCardImg = new Image[52];
	String colors = new String("cdhs");
	for (int i = 0; i < 4; i++) {
	    String color = colors.substring(i, i + 1);
	    for (int j = 0; j < 13; j++) {
		String name;
		// File names are two-digit ranks 01 to 13 followed by the suit letter, for example 01c.gif
		// for rank 1 of the first suit.
		if (j < 9) {
		    name = new String(new StringBuffer("0").append(j + 1).append(color)
				      .append(".gif").toString());
		} else {
		    name = new String(new StringBuffer().append(j + 1).append(color)
				      .append(".gif").toString());
		}
		// Index i*13+j makes the image index equal to a card's val.
		mpCardImg[i * 13 + j] = getImage(name);
                mediatracker.addImage(mpCardImg[i * 13 + j], 5);
	    }
	}
	backImg = getImage("back07.gif");
        mediatracker.addImage(backImg, 5);
	flashImg = getImage("flash.gif");
        mediatracker.addImage(flashImg, 5);
	// Blocks until the card, back and highlight images of group 5 are loaded or failed; exceptions
	// are ignored.
	try {
	    mediatracker.checkID(5, true);
	    mediatracker.waitForID(5);
	} catch (Exception ie) { }

	Point [] places = new Point[19];


	places[0] = new Point(CARDX0, CARDY0);
	// The collect row starts two card slots right of the stock: 30 + 2*(51+4) = 140, then each
	// pile is 55 px further right, so pile 8 sits at 525.
	places[1] = new Point(CARDX0 + 2 * (CARDWIDTH + CARDDX), CARDY0);
	for (int i = 2; i < 9; i++) {
	    places[i] = new Point(places[i - 1].x + CARDWIDTH
					    + CARDDX, CARDY0);
	}
	// Work piles form a second row at y 35+69+4 = 108, x from 30 to 525, so the last collect and
	// last work piles line up.
	places[9] = new Point(CARDX0, CARDY0 + CARDHEIGHT + CARDDY);
	for (int i = 10; i < 19; i++) {
	    places[i] = new Point(places[i - 1].x + CARDWIDTH
					    + CARDDX, places[i - 1].y);
	}


	piles = new Pile[19];
	int t;
	for (int i = 0; i < 19; i++) {
	    if (i == 0) {
		t = Pile.ORIGINPILE;
	    } else if (i < 9) {
		t = Pile.COLLECTPILE;
	    } else {
		t = Pile.WORKPILE;
	    }
	    piles[i] = new Pile(this, t);
	    piles[i].setPos(places[i]);
	    // Stock and collect piles are bounded to one card; work piles reach down to
	    // master.topHeight.
	    if (i < 9) {
		piles[i].setExtend(new Point(places[i].x + CARDWIDTH,
			places[i].y + CARDHEIGHT));
	    } else {
		piles[i].setExtend(new Point(places[i].x + CARDWIDTH,
			master.topHeight));
	    }
	}

	timeColor = Color.white;
	zeitFont = new Font("Helvetica", Font.PLAIN, 13);
	textFont = new Font("Helvetica", Font.PLAIN, 15);
	font = new Font("Helvetica", Font.PLAIN, fontHeight);
	boden = getImage("matte.jpg");

	stopFalse = getImage("stop.gif");
	stopTrue = getImage("stop_h.gif");
	startTrue = getImage("start_h.gif");
	undoTrue = getImage("undo_h.gif");

	// Both dialog backgrounds are cut from the table image; the 24 px strip and the 100 px area
	// are drawn one above the other.
	CropImageFilter cropDialog = new CropImageFilter(40, 120, 280, 24);
	dialogBoden = createImage(new FilteredImageSource(boden.getSource(),
		cropDialog));
        CropImageFilter cropDialog2 = new CropImageFilter(40, 144, 280, 100);
	dialogBoden2 = createImage(new FilteredImageSource(boden.getSource(),
		cropDialog2));
	easy = getImage("easy.jpg");
	normal = getImage("normal.jpg");
	hard = getImage("hard.jpg");

        if (stopTrue != null) {
            mediatracker.addImage(stopTrue, 6);
        }
        if (stopFalse != null) {
            mediatracker.addImage(stopFalse, 6);
        }
        if (startTrue != null) {
            mediatracker.addImage(startTrue, 6);
        }
        if (startFalse != null) {
            mediatracker.addImage(startFalse, 6);
        }
        if (undoTrue != null) {
            mediatracker.addImage(undoTrue, 6);
        }
        if (undoFalse != null) {
            mediatracker.addImage(undoFalse, 6);
        }
        mediatracker.addImage(dialogBoden, 6);
        mediatracker.addImage(dialogBoden2, 6);
        mediatracker.addImage(boden, 6);
        mediatracker.addImage(easy, 6);
        mediatracker.addImage(normal, 6);
        mediatracker.addImage(hard, 6);
        mediatracker.addImage(buttons, 6);
	try {
	    mediatracker.waitForID(6);
	} catch (Exception ie) { }

        // Created before reStart, which resets it.
        clock = new Clock(this, 100);

	reStart();
         return true;

    }



    /**
     * Stops the clock before the panel itself stops.
     */
    public void stop() {
        if (clock != null) {
            clock.stop();
        }
        super.stop();
    }

    /**
     * Polls four times a second; the loop ends only when quit is set.
     */
    public void run() {

	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        dieZeit = "";
        dieZeitAlt = "";
	loading = false;
        int delay = 250;

	while (true) {
	    if (gameStatus != GAMEIDLE) {
               // After the game-over dialog sets stopFlag, zeit is no longer read, so the shown
               // time freezes.
               if (!stopFlag) {
		    zeit = clock.readCurrentTime();
                }
                dieZeit = dieZeit(zeit, false);
                // Repaints only when the formatted time text changes.
                if (!dieZeit.equals(dieZeitAlt)) {
                    repaint();
                }
		dieZeitAlt = dieZeit;
	    }

	    try {
		Thread.sleep(delay);
	    } catch (Exception e) {
	    }
            if (quit) {
		break;
            }
	}
    }

    /**
     * Handles a press: buttons and level choice first, then, during play, either dealing from the
     * stock or starting a drag.
     */
    public boolean mouseDown(Event event, int x, int y) {
	// When master.to.mouseDown returns true the press is consumed with a repaint and no game logic
	// runs; note this uses unconverted coordinates.
	if (master.to.mouseDown(x, y)) {
	    repaint();
	    return true;
	}
	// All areas below are compared in coordinates returned by master.convert.
	x = master.convert(x);
	y = master.convert(y);
	if (ZURUECKAREA.contains(x, y)) {
	    master.sendLeave();
	    return true;
	}
	if (STARTAREA.contains(x, y) && gameStatus == GAMEIDLE) {
	    startButtonFlag = true;
	    repaint();
	    return true;
	}
	if (STARTAREA.contains(x, y) && gameStatus == GAMEPLAY) {
	    stopButtonFlag = true;
	    repaint();
	    return true;
	}
  	if (UNDOAREA.contains(x, y) && gameStatus == GAMEPLAY) {
	    undoButtonFlag = true;
	    repaint();
	    return true;
	}
        if (OKAREA.contains(x, y) && gameStatus == GAMEDISP) {
	    okButtonFlag = true;
	    dialogKnopf = false;
	    repaint();
	    return true;
	}
	if (LEVEL0AREA.contains(x, y) && gameStatus == GAMEIDLE) {
	    level = 0;
	    repaint();
	    return true;
	}
	if (LEVEL1AREA.contains(x, y) && gameStatus == GAMEIDLE) {
	    level = 1;
	    repaint();
	    return true;
	}
	if (LEVEL2AREA.contains(x, y) && gameStatus == GAMEIDLE) {
	    level = 2;
	    repaint();
	    return true;
	}
        if (gameStatus != GAMEPLAY) {
            return false;
	}
		// Board area from the stock's corner to the lower-right bound of the last work pile.
		Rectangle game=new Rectangle(CARDX0,CARDY0,
                                            piles[18].extend.x-CARDX0,
				     piles[18].extend.y-CARDY0);
		if(game.contains(x,y)) {
		int cndx=-1;
		Point p=new Point(x,y);
		int n;
		for(n=0;n<19;n++) {
		    cndx=piles[n].testHit(p);
		    if(cndx>-1) {
			break;
		    }
		}
		if(n<19) {
		    // Clicking the stock deals one face-up card onto each work pile, 9 to 18, stopping if
		    // the stock runs out.
		    if(n==0) {
			int pts,l;
			Card c,c1;
			pts=0;
			for(l=9;l<19;l++) {
			    if(piles[0].size()<=0) {
				break;
			    }
			    c=piles[0].removeCard();
			    if(piles[l].size()>0) {
				c1=piles[l].getTopCard();
				// Each dealt card that continues a same-suit run on its pile earns 2 points.
				if(follows(c1.val,c.val,true)) {
				    pts=pts+2;
				}
			    }
			    c.doShowFace(true);
			    piles[l].addCard(c);
			}
			updatePoints(pts);
			saveMove(Move.OPENSTACK,0,0,0,pts);
			repaint();
			return true;
		    } else {
			// Only records the drag; nothing moves until mouseUp.
			movOffset=p;
			movPile=n;
			movNdx=cndx;
			movSize=piles[n].size()-cndx;
			return true;
		    }
		} else {
		    return false;
		}
		}
                else {
		    return false;
		}


    }

    public boolean mouseDrag(Event event, int x, int y) {
	int k;
	Point p;

	if (master.to.mouseDrag(x, y)) {
	    repaint();
	    return true;
	}
	if (movPile == -1) {
	    return false;
	}
	x = master.convert(x);
	y = master.convert(y);
	// Offset from the press point, applied to every card of the run.
	p = new Point(x - movOffset.x, y - movOffset.y);
	for (k = movNdx; k < piles[movPile].size(); k++) {
	    piles[movPile].getCard(k).setOffset(p);
	}
	int n;
	Card c;
	// Takes the first pile whose drop area contains the pointer; the source pile never highlights.
	for (n = 0; n < 19; n++) {

	    if (piles[n].isDestination(new Point(x, y))) {
		break;
	    }

	}
	c = piles[movPile].getCard(movNdx);
	if (n < 19 && n != movPile && piles[n].testAccept(c, movSize)) {
	    flashPile = n;
	} else {
	    flashPile = -1;
	}
	repaint();
	return true;
    }

    /**
     * Completes a pending button press, or drops the dragged run and scores the move.
     */
    public boolean mouseUp(Event event, int x, int y) {
	int n2;
	Card c;
	int destpile;

	x = master.convert(x);
	y = master.convert(y);

	// The dialog closes only if the release is still inside the close box.
	if (okButtonFlag == true) {
	    if (OKAREA.contains(x, y)) {
		gameStatus = GAMEIDLE;
	    }
	    okButtonFlag = false;
	    dialogKnopf = true;
	    repaint();
	    return true;
	}

	// Stop opens the game-over dialog and freezes time; Start deals a new game and enters play.
	if ((startButtonFlag == true) || (stopButtonFlag == true)) {
	    if (STARTAREA.contains(x, y)) {
		if (stopButtonFlag == true) {
		    gameStatus = GAMEDISP;
		    stopTime();
		}
		if (startButtonFlag == true) {
		    reStart();
		    gameStatus = GAMEPLAY;
		}
	    }
	    stopButtonFlag = false;
	    startButtonFlag = false;
	    repaint();
	    return true;
	}

	if (undoButtonFlag == true) {
	    if (UNDOAREA.contains(x, y)) {
		undoMove();
	    }
	    undoButtonFlag = false;
	    repaint();
	    return true;
	}

	if (movPile == -1) {
	    return false;
	}
	c = piles[movPile].getCard(movNdx);
	destpile = -1;

	// Releasing over the source pile counts as a click and picks a target automatically: first a
	// non-empty work pile whose top card shares the run's suit and accepts it, then any accepting
	// non-empty work pile, then any empty work pile, then an accepting collect pile.
	if (piles[movPile].isDestination(new Point(x, y))) {
	    int n1;
	    for (n1 = 9; n1 < 19; n1++) {
		if (n1 == movPile || piles[n1].size() == 0) {
		    continue;
		}
		if (piles[n1].getTopCard().val / 13 == c.val / 13) {
		    if (piles[n1].testAccept(c, movSize)) {
			destpile = n1;
			break;
		    }
		}
	    }
	    if (destpile == -1) {
		for (n1 = 9; n1 < 19; n1++) {
		    if (n1 == movPile || piles[n1].size() == 0) {
			continue;
		    }
		    if (piles[n1].testAccept(c, movSize)) {
			destpile = n1;
			break;
		    }
		}
	    }
	    if (destpile == -1) {
		for (n1 = 9; n1 < 19; n1++) {
		    if (n1 == movPile || piles[n1].size() > 0) {
			continue;
		    }
		    destpile = n1;
		    break;
		}
	    }
	    if (destpile == -1) {
		for (n1 = 1; n1 < 9; n1++) {
		    if (piles[n1].testAccept(c, movSize)) {
			destpile = n1;
			break;
		    }
		}
	    }
	} else {
	    // Otherwise the run goes to the pile under the pointer if that pile accepts it.
	    for (n2 = 0; n2 < 19; n2++) {
		if (piles[n2].isDestination(new Point(x, y))) {
		    break;
		}
	    }
	    if (n2 < 19 && piles[n2].testAccept(c, movSize)) {
		destpile = n2;
	    }
	}

	// Pile 0 never accepts, so any target here is a real pile.
	if (destpile > 0) {
	    int pts;
	    Vector movCard;

	    pts = 0;
	    // Breaking a same-suit run on the source costs 2 points.
	    if (movNdx > 0) {
		Card c1;
		c1 = piles[movPile].getCard(movNdx - 1);
		if (c1.show) {
		    if (follows(c1.val, c.val, true)) {
			pts=pts-2;
		    }
		}
	    }
	    if (piles[destpile].size() > 0) {
		Card c1;
		c1 = piles[destpile].getTopCard();
		if (c1.show) {
		    if (follows(c1.val, c.val, true)) {
			pts=pts+2;
		    }
		}
	    }
	    // A move to a collect pile replaces the other adjustments with a flat 26.
	    if (destpile < 9) {
		pts = 26;
	    }

	    // Saved before any turn-over record, so undoMove meets the turn record first and then this
	    // move.
	    saveMove(Move.MOVECARD, movPile, destpile, movSize, pts);
	    movCard = new Vector(13);
	    // Cards are removed top first, then added back from the last removed, keeping their order.
	    for (n2 = piles[movPile].size() - 1; n2 >= movNdx; n2--) {
		movCard.addElement(piles[movPile].removeCard());
	    }
	    for (n2 = movCard.size() - 1; n2 >= 0; n2--) {
		c = (Card) movCard.lastElement();
		movCard.removeElementAt(n2);
		c.setOffset(new Point(0, 0));
		piles[destpile].addCard(c);
	    }

	    // The exposed face-down card is turned up: 25 points if it is the pile's only card,
	    // otherwise 10, saved as its own undo record.
	    if ((piles[movPile].size() > 0)
		&& !piles[movPile].getTopCard().show) {
		int pts1;
		if (piles[movPile].size() == 1) {
		    pts1 = 25;
		} else {
		    pts1 = 10;
		}
		piles[movPile].getTopCard().doShowFace(true);
		saveMove(Move.TURNCARD, movPile, 0, 0, pts1);
		pts = pts + pts1;
	    }

	    updatePoints(pts);

	} else {

            // No valid target: the run snaps back by clearing its offsets.
            for (n2 = movNdx; n2 < piles[movPile].size(); n2++) {
		piles[movPile].getCard(n2).setOffset(new Point(0, 0));
 	    }
	}
	movPile = -1;
	flashPile = -1;
	repaint();
	return true;
    }



    /**
     * Draws into the master's off-screen graphics; nothing is drawn if none is available.
     */
    public void paint(Graphics g) {
	int i;

	Screen = master.getOffScreenGraphics();
	if (Screen == null) {
	    return;
	}
	Screen.drawImage(boden, 0, 0, this);
	if (level == 0) {
	    Screen.drawImage(easy, LEVEL0X0, LEVEL0Y0, this);
	}
	if (level == 1) {
	    Screen.drawImage(normal, LEVEL1X0, LEVEL1Y0, this);
	}
	if (level == 2) {
	    Screen.drawImage(hard, LEVEL2X0, LEVEL2Y0, this);
	}

	// The dragged pile is drawn after the others and after the highlight so it stays on top.
	for (i = 0; i < 19; i++) {
	    if (i != movPile) {
		piles[i].display(Screen);
	    }
	}

	if (flashPile != -1) {
	    piles[flashPile].flash(Screen);
	}

	if (movPile > -1) {
	    piles[movPile].display(Screen);
	}

        if (gameStatus == GAMEIDLE) {
	    if (startButtonFlag == false) {
		if (startFalse != null) {
		    Screen.drawImage(startFalse, STARTX0, STARTY0, this);
                }
	    } else {
		if (startTrue != null) {
		    Screen.drawImage(startTrue, STARTX0, STARTY0, this);
                }
	    }
	} else {
	    if (stopButtonFlag == false) {
		if (stopFalse != null) {
		    Screen.drawImage(stopFalse, STARTX0, STARTY0, this);
                }
	    } else {
		if (stopTrue != null) {
		    Screen.drawImage(stopTrue, STARTX0, STARTY0, this);
                }
	    }
        }

        if (undoButtonFlag== false) {
	    if (undoFalse != null) {
		Screen.drawImage(undoFalse, UNDOX0, UNDOY0, this);
            }
	} else {
	    if (undoTrue != null) {
		Screen.drawImage(undoTrue, UNDOX0, UNDOY0, this);
            }
	}


	// Score equals punkte squared divided by elapsed tenths/10, then divided by 30 minus that
	// quotient (at least 1). For punkte 908 and 6000: 824464/600 = 1374, divisor 1, so 1374, times
	// 4 at level 2 gives 5496.
	if (gameStatus == GAMEDISP) {
	    stopFlag = true;
	    long score_long;
	    // Keeps the divisor above zero for very short games.
	    if (gameOverZeit / 10L == 0L) {
		gameOverZeit = 10L;
	    }
	    score_long = (punkte * punkte) / (gameOverZeit / 10L);
	    long divisor;
	    divisor = 30L - gameOverZeit / 10L;
	    if (divisor < 1L) {
		divisor = 1L;
	    }
	    score_long = score_long / divisor;
	    // Sent only once per game; the multiplier is 1, 2 or 4 by level.
	    if (!sentScr) {
		master.sendScore(16, (int) score_long * (1 << level),
				 "MogelPat");
		sentScr = true;
	    }
	    Screen.setFont(zeitFont);

	    char startX;
            char startY;
            startX = 158;
            startY = 134;
            Screen.setColor(dieZeitColor);
            Screen.fill3DRect(startX - 5, startY - 5, 290, 134, true);
            Screen.drawImage(dialogBoden, startX, startY, this);
            Screen.drawImage(dialogBoden2, startX, startY + 24, this);
            // With startX 158 and startY 134, the close box lands exactly on OKAREA.
            drawButton(startX, startY, dialogKnopf);
            Screen.setFont(font);
            byte spacing = 3;
            // Text starts at 184; three blank line steps of 14 place the time line at 226 and the
            // points line at 240.
            int y = startY + 50;
            Screen.drawString("Game Over !", startX + 10, y);

            y += fontHeight + spacing;
            y += fontHeight + spacing;
            y += fontHeight + spacing;
            Screen.drawString((new StringBuffer("Ben\u00f6tigte Zeit: ")).append(
                               dieZeit(gameOverZeit, false)).toString(), startX + 10, y);
            y += fontHeight + spacing;
            Screen.drawString((new StringBuffer("Erreichte Punkte: ")).append(
                               score_long * (1 << level)).toString(), startX + 10, y);

	}

	// The running time shows in play and in the dialog, frozen there by stopFlag.
	if (gameStatus != GAMEIDLE) {
	    Screen.setFont(zeitFont);
	    Screen.setColor(dieZeitColor);
	    Screen.drawString(dieZeit, ZEITX0, ZEITY0);
	}

        master.drawRest(g);
    }

    /**
     * Draws a 12 px box with an X at x+263, y+6; flag false draws it sunken.
     */
    public void drawButton(int x, int y, boolean flag) {
        Screen.setColor(dieZeitColor);
        Screen.fill3DRect(x + 263, y + 6, 12, 12, flag);
        Screen.setColor(Color.black);
        Screen.drawLine(x + 263 + 2, y + 6 + 2, x + 263 + 12 - 4, y + 6 + 12 - 4);
        Screen.drawLine(x + 263 + 8, y + 6 + 2, x + 263 + 2, y + 6 + 12 - 4);
        Screen.setColor(dieZeitColor);


    }


    /**
     * Treats its input as tenths of a second. For 7385: 0 hours, 12 minutes with 185 left, 18
     * seconds with 5 left, giving "0:12:18" or, in long form, "0:12:18:5".
     */
    public String dieZeit(long r_seconds, boolean LONGFORM) {
	String ddieZeit;
	ddieZeit = "";
	long r_minutes = 0;
	long r_hours = 0;
	long r_min_tmp = 0;
	long r_sec_tmp = 0;
	long min_per_seconds = 60 * 10;
	long hour_per_seconds = min_per_seconds * 60;
	long sekunde = 10;

	r_hours = r_seconds / hour_per_seconds;
	r_seconds = r_seconds - r_hours * hour_per_seconds;
	r_min_tmp = r_seconds / min_per_seconds;
	r_minutes = r_min_tmp;
	r_seconds = r_seconds - r_minutes * min_per_seconds;
	r_sec_tmp = r_seconds / sekunde;
	r_seconds = r_seconds - r_sec_tmp * sekunde;

	// Minutes and seconds get a leading zero below 10, hours never do: 650 gives "0:01:05".
	String nullsek = "0";
	String nullmin = "0";
	if (r_sec_tmp >= 10) {
	    nullsek = "";
	}
	if (r_minutes >= 10) {
	    nullmin = "";
	}
	if (LONGFORM) {
	    ddieZeit = (new StringBuffer()).append(r_hours).append(":").append(
		    nullmin).append(r_minutes).append(":")
		    .append(nullsek).append(r_sec_tmp).append(":").append(
		    r_seconds).toString();
	}

	if (! (LONGFORM)) {
	    ddieZeit = (new StringBuffer()).append(r_hours).append(":").append(
		    nullmin).append(r_minutes).append(":")
		    .append(nullsek).append(r_sec_tmp)
		    .toString();
	}

	return ddieZeit;
    }



    /**
     * Counts finished piles among 1 to 18: exactly 13 cards, all face up, each one rank above the
     * card on it in the same suit, from the top down.
     */
    int pointsForPosition() {
	int finalpiles,
	points;
	finalpiles = 0;
	points = 0;
	Card c;
	// A work or collect pile counts as finished when all 13 cards are face up and form one
	// same-suit run with the highest card at the bottom.
	for (int i = 1; i < 19; i++) {
	    if (piles[i].size() != 13) {
		continue;
	    }

	    int val = -1;
	    int j;
	    for (j = 12; j >= 0; j--) {
		c = piles[i].getCard(j);
		if (c.show) {
		    if (val == -1 || follows(c.val, val, true)) {
			val = c.val;
			continue;
		    }
		}
		break;
	    }
	    if (j == -1) {
		finalpiles++;
	    }
	}
	// 76 per finished pile, plus 75 more for each beyond four: five piles give 380 + 75 = 455 and
	// eight give 608 + 300 = 908.
	points = 76 * finalpiles;
	if (finalpiles > 4) {
	    points = points + 75 * (finalpiles - 4);
	}
	// Eight finished piles end the game as a side effect of scoring.
	if (finalpiles == 8) {
	    gameStatus = GAMEDISP;
	    stopTime();
	}
	return points;
    }

    /**
     * n is a score delta; the total is recomputed from the board, so finished piles are never
     * double-counted.
     */
    void updatePoints(int n) {
	int i;
	i = pointsForPosition();
	bonusPunkte = bonusPunkte + n;
	punkte = i + bonusPunkte;
	if (gameStatus == GAMEDISP) {
	    System.out.println((new StringBuffer("Punkte: ")).append(punkte).toString());
	}
    }

    /**
     * True when v1's rank is exactly one above v2's; strict also requires the same suit. Kings
     * never follow anything and nothing follows an ace.
     */
    boolean follows(int v1, int v2, boolean strict) {
	if (strict) {
	    if (v1 / 13 != v2 / 13) {
		return false;
	    }
	}
	if (v1 % 13 != v2 % 13 + 1) {
	    return false;
	}
	return true;
    }

    public void reStart() {
        int i;


        for (i = 0; i < 19; i++) {
            piles[i].clear();
        }

	// Number of distinct values in the 104 cards: 13 at level 0 (one suit, eight copies), 26 at
	// level 1 (two suits, four copies), 52 otherwise (two decks).
	int teiler = 52;
	if (level == 0) {
	    teiler = 13;
	}
	if (level == 1) {
	    teiler = 26;
	}

        Card c;
        for (i = 0; i < 104; i++) {
            c = new Card(this, i%teiler);
	    c.doShowFace(false);
            piles[0].addCard(c);
        }

        piles[0].shuffle();


        // Piles 9, 12, 15 and 18 get six cards and the rest five, 54 in all, each with only its
        // top card face up; the stock keeps 50, five full deals.
        int j1;
        for (int j = 9; j < 19; j++) {
            j1 = 0;
            if (j%3 == 0)
                j1 = 1;
            for (i = 0; i < 5+j1; i++) {
		c = piles[0].removeCard();
		if (i == 4+j1) {
		    c.doShowFace(true);
                }
                piles[j].addCard(c);
	    }
	}
	sentScr=false;
	stopFlag=false;
	gameOverZeit=0L;
	dieZeit="";
	dieZeitAlt="";
	// Clears time, score and undo history so the new game starts fresh.
	clock.resetUhr();
	zeit=0L;
	punkte = 0;
	bonusPunkte = 0;
	deleteAllMoves();
    }

    void saveMove(int m, int from, int to, int size, int points) {
	lastMoves.addElement(new Move(m, from, to, size, points));
    }

    Move lastMove() {
	return (Move) lastMoves.elementAt(lastMoves.size() - 1);
    }

    /**
     * Never removes the sentinel at index 0.
     */
    void deleteLastMove() {
	if (lastMoves.size() < 2) {
	    return;
	}
	lastMoves.removeElementAt(lastMoves.size() - 1);
    }

    void deleteAllMoves() {
	while (lastMoves.size() > 1) {
	    lastMoves.removeElementAt(lastMoves.size() - 1);
	}
    }

    /**
     * Reverts turned cards first, then the move before them, subtracting each recorded score
     * delta.
     */
    void undoMove() {
	Card c;
	Vector stack;
	Move mv;
	// Every TURNCARD record on top is undone here, turning the card back down.
	for (mv = lastMove(); mv.mtype == Move.TURNCARD; mv = lastMove()) {
	    c = piles[mv.from].getTopCard();
	    c.doShowFace(false);
	    updatePoints(-mv.points);
	    deleteLastMove();
	}
	switch (mv.mtype) {
	case Move.NOMOVE:
	    return;

	case Move.MOVECARD:
	    // Cards are taken from the target top first and pushed back from the last taken, restoring
	    // their order on the source.
	    stack = new Vector(mv.size);
	    for (int i = 0; i < mv.size; i++) {
		if (piles[mv.to].size() <= 0) {
		    break;
		}
		c = piles[mv.to].removeCard();
		stack.addElement(c);
	    }
	    while (stack.size() > 0) {
		c = (Card) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		piles[mv.from].addCard(c);
	    }
            break;

	case Move.TURNCARD:
	    c = piles[mv.from].getTopCard();
	    c.doShowFace(false);
	    break;

	case Move.OPENSTACK:
	    // Takes cards back from pile 18 down to 9, so the card dealt first ends on top of the
	    // stock as before.
	    for (int i = 18; i > 8; i--) {
		c = piles[i].removeCard();
		c.doShowFace(false);
		piles[0].addCard(c);
	    }
	}
	// NOMOVE returned earlier, so the sentinel is never removed here.
	updatePoints( -mv.points);
	deleteLastMove();
    }
}
