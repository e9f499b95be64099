/*
 * Client-side game board that draws the shared game state, turns mouse input into packed action
 * messages and reads speech for trade offers aloud. The server pushes state through getData, which
 * overwrites the fields that paintComponent reads. paintComponent rescales the images whenever the
 * width changes, then draws everything into backG and records hit areas (hand and trade widths,
 * tradePlaces, tischX/tischY, tradeSelX/tradeSelY). The mouse handlers hit-test against those
 * stored values, so they follow whatever was last painted. A background thread in run plays queued
 * speech samples, sends idle notices and repaints hover bubbles after a delay.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class BohnanzaBoard extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = 131647068683362068L;

	Font fontDefault, fontBohne, smallFont;
	/**
	 * Offsets into bohnCard: a card type t (1..8) has its small image at t+smCard, its medium
	 * image at t+medCard and its big image at t+bigCard. cardStart is the first of the eight card
	 * pictures in imageNames, "1.jpg".
	 */
	final static public int bigCard = 16, smCard = 0, medCard = 8, cardStart = 26;

	IntVector tradeInterests;

	int speakerMode = 0;// 0 on 1 off

	Graphics backG;

	boolean scaling = false;
	boolean sound = true;
	boolean startSound = false;
	/**
	 * Index order follows imageNames, so each index used in the drawing code names one file, for
	 * example 13 "red.png", 44 "question.gif", 51 "speakeron.gif".
	 */
	Image bohnOrgImg[] = new Image[6];
	Image bohnImg[] = new Image[6];
	/**
	 * Rebuilt with 25 entries by scalePics: slot 0 plus three blocks of eight for the small,
	 * medium and big card sizes.
	 */
	Image bohnCard[] = new Image[24];
	
	String spielerName[] = new String[] { "", "", "", "", "", "" };
	/**
	 * Card counts per player id, filled from message 702 and shown next to the player's name.
	 */
	int spielerHand[] = new int[6];
	
	String localStrings[];

	/**
	 * 53 names, so indices 0..52 are valid for bohnOrgImg and bohnImg. initPics rewrites the
	 * extensions in place on 1.1 runtimes.
	 */
	String imageNames[] = new String[] { 
			"taler.png", "u0.jpg", "u1.jpg", "u2.jpg", "u3.jpg", "u4.jpg", "u5.jpg",
			"feld.gif", "bg.jpg", "ok.jpg", "cancel.jpg", "tradeGriff.jpg","trenner.jpg", "red.png", "green.png",
			"icnfeld.jpg", "icntisch.jpg", "abbruch.gif", "ernten.gif",
			"spacer.gif", "emptyFeld.jpg", "kaufen.gif", "2cards.gif", "1card.gif", "trade.gif", "build.gif",
			"1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg", "7.jpg", "8.jpg",
			"ic0.png", "ic1.png", "ic2.png", "ic3.png", "ic4.png", "ic5.png", "ic6.png", "ic7.png",
			"top.png", "remove.png",
			"question.gif", "done.png", "myturn.png", "idle.png",
			"notrade.png", "tradeon.gif", "tradeoff.gif", "speakeron.gif", "speakeroff.gif" };

	boolean iAmPlaying = false, playing = false;
	/**
	 * iAmId is -1 until message 701 arrives, and the drawing code skips the own hand and fields
	 * while it stays -1.
	 */
	int anzMitSpieler = 0, iAmId = -1, currentRound = 0, currentPlayer = -1;
	/**
	 * picto selects the button image bohnImg[21 + picto]. tradeMode packs three bits per player
	 * id, read as (tradeMode >> (id * 3)) & 7.
	 */
	int phase = -1, picto = 0, tradeMode = 0;
	
	int selected = -1;
	/**
	 * Written by paintComponent and read by selHandCard and selTradeCard, so hit-testing uses the
	 * widths from the last paint.
	 */
	int handWidth, tradeWidth;
	boolean laufendesSpiel = false;

	int frame = 0;
	int lastFrame = 0;
	
	/**
	 * x position of the divider between the hand cards and the planted-cards row, measured from
	 * handCardX. It is dragged by the user and clamped in mouseDragged and getData.
	 */
	int mitte = 300;
	int rightBorder = 435;

	int markerX = 58, markerY = 192, markerH = 15,headH = 14;
	int stapelX = 389, stapelY = 88,stapelRestX = 389, stapelRestY = 88,rundenX = 389, rundenY = 88;
	int speakerX, speakerY;
	

	/**
	 * Small horizontal offsets, cycled with & 7, that stagger the stacked coin images.
	 */
	int[] leftTaler = new int[] { 0, -4, 3, 1, -2, 4, -1, 1 };

	int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1; // Card in Transit

	int from = -1;

	/**
	 * One colour per player id (0..5), used for panels, trade boxes and field panels.
	 */
	Color cols[] = new Color[] { new Color(0x548e),new Color(0x1a6902), new Color(0xa10202), new Color(0xebdd02), new Color(0x7401af), new Color(0x01af9d) };
	
	int oldSize = 0;
	/**
	 * Unscaled y bounds of the eight rows in the left card-type column, at the reference width of
	 * 1220. Row i lies between entries i and i+1 and stands for card type i+1.
	 */
	int selLeftO[] = new int[] { 98+20, 168+20, 254+20, 332+20, 425+20,
			500+20, 591+20, 675+20, 764+20 };
	/**
	 * Scaled copy of selLeftO, recomputed in scalePics.
	 */
	int selLeft[] = new int[] { 98+20, 168+20, 254+20, 332+20, 425+20,
			500+20, 591+20, 675+20, 764+20 };
	
	/**
	 * Hand and planted cards are bytes whose low five bits are the card type. Bits 32 and 64 make
	 * drawBigCard add the red and green marker images. give and wanted are counts indexed by card
	 * type.
	 */
	byte handKarten[] = new byte[0], anbauKarten[] = new byte[0], wanted[] = new byte[0], give[] = new byte[0];
	int[] tisch = new int[2], punkte = new int[6];
	/**
	 * Each entry packs a field: the low bits are the card type and (value >> 8) & 0xff is the
	 * number of cards on it. For example 0x305 is three cards of type 5.
	 */
	int[][] felder = new int[6][3];
	byte[][] tradeIn = new byte[6][];
	{
		for (int i = 0; i < 6; i++)
			tradeIn[i] = new byte[0];
	}
	int anzFelder[] = new int[6];

	/**
	 * Each trade is a byte array: [0] owner player id, [1] and [2] a 16-bit id (high byte first),
	 * [3] the length si of the first side, then si card types, then the other side. Type 0 marks
	 * an open slot (see hasQuestionMark).
	 */
	byte curTrades[][] = new byte[0][];
	/**
	 * stapelInfo packs two 8-bit counters, in bits 0-7 and 8-15, and a 3-bit round value in bits
	 * 16-18, which paintComponent shows plus one.
	 */
	int stapelInfo = 0, medKartenWidth = 73, medKartenHeight = 80, bigKartenWidth, bigKartenHeight;
	int bigKartenRound = 12, smKartenWidth, smKartenHeight;
	int spacing = 12-6, pix2 = 4-2;
	int erntenH = 16, abbruchW = 16; // mult basics by getWidth()/1220
	/**
	 * Length in milliseconds of each of the 18 sound samples, in the order passed to getSoundPack.
	 * run waits this long after starting sample n before it plays the next one.
	 */
	int sampLen[] = new int[] { 760, 430, 418, 656, 400, 450, 420, 450, 450,
			540, 440, 609, 429, 500, 405, 482, 623, 544, };
	boolean showFeld = false, showFeldUser = false;
	/**
	 * mitSel is the grab offset inside the divider handle while it is dragged, and -1 otherwise.
	 */
	int activeTrade = -1, mitSel = -1, handCardX = 70;
	/**
	 * bubbleInfo is the card type shown in the hover bubble (-1 for none) and bubbleAmount the
	 * count used to pick the highlighted scoring step. mx and my are where the bubble is drawn.
	 */
	int bubbleInfo = -1, bubbleAmount = -1, bubbleTrade = -1, mx, my;
	long lastMove, lastPress;
	boolean painted = false, idleSent = false;
	boolean highlightErnte = false;
	/**
	 * chooseFeldKosten > 0 switches the own field panel into paying mode. In that mode selFelder
	 * collects clicks on small cards into bezahlMit instead of returning field hits.
	 */
	int chooseFeldKosten = 0, selKartenTop = 50;
	boolean grabedTradeSel = false;
	int handLeft = 0, handTop = 0, tradeLeft = 0, tradeTop = 0;
	/**
	 * grabedPlace is a hand index, or -1 or -2 for a table card, and -10 when nothing is held.
	 * drawCards and drawTisch skip the held card so it shows only at ceX/ceY.
	 */
	int grabedHand = -1, grabedTrade = -1, grabedPlace = -10, grabedTradePlace = -10;

	/**
	 * 0, 1 or 2 while a marker is dragged (red, remove, green, in the order they are drawn), -1
	 * otherwise.
	 */
	int markerDrag = -1;

	boolean felderDrag = false, tischDrag = false, traderDrag = false;

	/**
	 * Cards the user has handed over to the open trade: hand indices (>= 0) or table slots (-1,
	 * -2). The single entry -100 signals a cancel. The list is cleared whenever a state update
	 * carries no open trade.
	 */
	IntVector resolved = new IntVector();

	byte[] theTrade;// drawTrader wenn != null
	/**
	 * Bit 0 and bit 1 hold the done flags of the two trade sides. drawTrader reads bit 1 when the
	 * local player owns the trade and bit 0 otherwise.
	 */
	int theTradeStatus;

	int traderX, traderY, buttonX, buttonY, buttonW, felderX, felderY;
	/**
	 * Number of cards of each type chosen so far to pay for a field. sendFeldKaufen decrements
	 * these back to zero.
	 */
	int[] bezahlMit = new int[9];
	/**
	 * Trade draft, one list of card types per side. transform shows list 1 in the top row and list
	 * 0 in the bottom row.
	 */
	IntVector[] tradeSel = new IntVector[2];
	int tradeSelX, tradeSelY, tradeSelW;
	Rectangle[] tradePlaces = new Rectangle[0];

	int tradesX, tradesY, tischX, tischY;

	int[] kartenVerdienst = new int[9];
	/**
	 * Row t holds pairs after the leading {0,0}: a card count and the number of coin images
	 * drawBubble stacks for it. For example type 1 gives two steps, 2 cards with 2 coins and 3
	 * cards with 3.
	 */
	int[][] kartenWertungen = new int[][] {  {0, 0}, {0, 0, 2, 2, 3, 3},
			{0, 0, 2, 1, 3, 2, 4, 3, 5, 4}, {0, 0, 2, 1, 4, 2, 5, 3, 6, 4},
			{0, 0, 2, 1, 4, 2, 6, 3, 7, 4}, {0, 0, 3, 1, 5, 2, 6, 3, 7, 4},
			{0, 0, 3, 1, 5, 2, 7, 3, 8, 4}, {0, 0, 3, 1, 6, 2, 8, 3, 9, 4},
			{0, 0, 4, 1, 6, 2, 8, 3, 10, 4}, };

	String[] namenBohne;
	
	IntVector currentSpeech=new IntVector();
	int currentSpeechCount=-1;
	long readyTimer;

	/**
	 * Only mode 0 is reported as supported.
	 */
	public boolean hasMode(int mode) {
		if (mode == 0)
			return true;
		else
			return false;

	}

	/**
	 * The two tradeSel lists are created here rather than at declaration, so any code that uses
	 * tradeSel must run after construct.
	 */
	public void construct(Client master) {
		super.construct(master);
		tradeSel[0] = new IntVector();
		tradeSel[1] = new IntVector();
	}

	/**
	 * Reloads all images when this board replaces another one.
	 */
	public void changeBoard(BaseBoard old) {
		initPics();
	}

	public int changeMode() {
		repaint();
		return super.changeMode();
	}

	/**
	 * Loads every image in imageNames through one MediaTracker under id 5 and blocks until they
	 * are loaded. Loading errors are swallowed, so a missing image surfaces later as a failed
	 * draw. It then resets oldSize so that scalePics cannot take its early return.
	 */
	public void initPics() {

		MediaTracker tracker;
		
		tracker = new MediaTracker(this);

		// On 1.1 runtimes the last three characters of each name are replaced by "gif". Index 0
		// and the last two names keep their extension, because the loop runs from 1 to length-3.
		if (System.getProperty("java.version").startsWith("1.1.")) {
			for (int i = 1; i < imageNames.length-2; i++) {
				imageNames[i] = imageNames[i].substring(0,
						imageNames[i].length() - 3)
						+ "gif";
			}
		}

		bohnOrgImg = new Image[imageNames.length];
		for (int i = 0; i < imageNames.length; i++) {
			bohnOrgImg[i] = getImageLocal(imageNames[i]);
			tracker.addImage(bohnOrgImg[i], 5);
		} // for

		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} // try

		catch (Exception e) {
		}

		for (int i = 0; i < imageNames.length; i++)
			tracker.removeImage(bohnOrgImg[i]);

		tracker = null;

		scaling = true;
		oldSize = 0;

		repaint();

		scalePics();

	}

	/**
	 * Derives every size and position from the component width relative to 1220, and some from the
	 * height relative to 784. For example, at width 610 the medium card width is 73*610/1220 = 36
	 * after integer division. It returns at once while the width matches oldSize, so repeated
	 * paints do not rescale.
	 */
	public synchronized void scalePics()// __ Bilder
	{
		if (oldSize == getWidth())
			return;

		double scale = getWidth() / 1220.;

		for (int i = 0; i < selLeftO.length; i++)
			selLeft[i] = (selLeftO[i] * getWidth()) / 1220;

		medKartenWidth = (73 * getWidth()) / 1220;
		medKartenHeight = (80 * getWidth()) / 1220;
		smKartenWidth = (44 * getWidth()) / 1220;
		smKartenHeight = (48 * getWidth()) / 1220;
		bigKartenHeight = (176 * getWidth()) / 1220;
		bigKartenWidth = (160 * getWidth()) / 1220;
		bigKartenRound = (12 * getWidth()) / 1220;
		int bigImgHeight = (164 * getWidth()) / 1220;
		int bigImgWidth = (148 * getWidth()) / 1220;
		spacing = (12 * getWidth()) / 1220;
		pix2 = (4 * getWidth()) / 1220;

		handCardX = (140 * getWidth()) / 1220;
		markerX = (117 * getWidth()) / 1220;
		markerY = (395 * getWidth()) / 1220;
		markerH = (30 * getWidth()) / 1220;
		headH = (28 * getWidth()) / 1220;
		
		// felderX and traderX scale with the height, while their y partners scale with the width.
		felderX = (180 * getHeight()) / 784;
		felderY = (180 * getWidth()) / 1220;
		
		// The table panel starts two big card heights plus pix2 above the bottom edge. tischX uses
		// rightBorder as it was at this moment.
		tischY = getHeight() - bigKartenHeight * 2 - pix2;
		tischX = rightBorder - 2 * bigKartenWidth - 3 * spacing;

		traderX = (200 * getHeight()) / 784;
		traderY = (100 * getWidth()) / 1220;
		buttonX = (90 * getWidth()) / 1220;
		buttonY = (270 * getWidth()) / 1220;
		buttonW = (60 * getWidth()) / 1220;

		speakerX = (244 * getWidth()) / 1220;
		speakerY = (68 * getWidth()) / 1220;

		stapelX = (798 * getWidth()) / 1220;
		stapelY = (112 * getWidth()) / 1220;

		stapelRestX = (856 * getWidth()) / 1220;
		stapelRestY = (112* getWidth()) / 1220;

		rundenX = (718 * getWidth()) / 1220;
		rundenY = (110* getWidth()) / 1220;

		bohnCard = new Image[25];

		bohnImg = new Image[bohnOrgImg.length];
		for (int i = 0; i < bohnOrgImg.length; i++)
			bohnImg[i] = getScaledInstance(bohnOrgImg[i], scale);

		// Slot 0 holds the scaled "question.gif", so a small card of type 0 (an open trade slot)
		// draws as a question mark.
		bohnCard[0] = bohnImg[44];

		// Card images are scaled straight from the originals to exact sizes, so the three sizes
		// keep their aspect ratios and do not depend on the bohnImg scale factor.
		for (int i = 0; i < 8; i++) {
			bohnCard[i + 1] = getScaledInstance(bohnOrgImg[cardStart + i], smKartenWidth, smKartenHeight);
			bohnCard[i + medCard + 1] = getScaledInstance(bohnOrgImg[cardStart + i], medKartenWidth, medKartenHeight);
			bohnCard[i + bigCard + 1] = getScaledInstance(bohnOrgImg[cardStart + i], bigImgWidth, bigImgHeight);
		}

		// These images are rescaled to fit the big card width: 17 spans three cards and two gaps,
		// and 18 and 21 keep a 227:38 aspect ratio.
		bohnImg[17] = getScaledInstance(bohnOrgImg[17], bigKartenWidth
				* 3 + 2 * spacing, (52 * (bigKartenWidth * 3
				+ 2 * spacing)) / 750);
		bohnImg[18] = getScaledInstance(bohnOrgImg[18],bigKartenWidth, (38 * bigKartenWidth) / 227);
		bohnImg[19] = getScaledInstance(bohnOrgImg[19],bigKartenWidth, bigKartenHeight);
		bohnImg[20] = getScaledInstance(bohnOrgImg[20],bigKartenWidth, bigKartenHeight);
		bohnImg[21] = getScaledInstance(bohnOrgImg[21],bigKartenWidth, (38 * bigKartenWidth) / 227);

		// Same height as the rescaled bohnImg[18] and [21]. selFelder and drawFelder use it for
		// the button strip below each field.
		erntenH = (38 * bigKartenWidth) / 227;
		abbruchW = (52 * bigKartenHeight) / 250;


		fontDefault = getFontLocal("defaultFont", scale);
		fontBohne = getFontLocal("bohnenFont", scale);
		smallFont = getFontLocal("smallFont", scale);

		tradeSelX = (154 * getWidth()) / 1220;
		tradeSelY = getHeight() - bigKartenHeight - 2 * smKartenHeight - spacing;

		// Marks the scale as current. paintComponent and the early return above both depend on
		// this value.
		oldSize = getWidth();
		scaling = false;

	} // scalePics





	// RECEIVE - SEND



	public void speakTrade(int tradeId){
		// Finds every current trade whose 16-bit id from bytes 1 and 2 equals tradeId and queues
		// its speech. An id with no match queues nothing.
		for (int i=0;i<curTrades.length;i++){
			int id =( ((int) curTrades[i][1] &0xff) <<8)| ((int) curTrades[i][2] &0xff);
			System.out.println("Trade " +id+"=="+tradeId);
			if (id==tradeId){
				convertSpeech(curTrades[i]);
			}
		}
	}



	/**
	 * Turns a trade into a list of sample indices and appends it to currentSpeech, where run plays
	 * it. Indices refer to the getSoundPack list: 0 "bietedir", 1 "fuer", 2 and 3
	 * "bohne"/"bohnen", 4 "und", 5 "eine", 6..9 the numbers 2..5, and 10..17 the eight card type
	 * names.
	 */
	public void convertSpeech(byte[] trade){
		int[] u = new int[9];
		int[] v = new int[9];
		int sp = trade[0];
		int si = trade[3];
		int uc = 0, vc = 0;

		for (int i = 0; i < si; i++)
			u[trade[4 + i]]++;
		for (int i = 0; i < trade.length - si - 4; i++)
			v[trade[4 + si + i]]++;
		
		for (int i = 0; i < u.length; i++) {

			if (u[i] > 0)
				uc++;
			if (v[i] > 0)
				vc++;
		}
		
		// Swaps the sides when the trade belongs to someone else, so the spoken offer is always
		// ordered from the local player's view.
		if (sp!=iAmId){
			int[] tmp=u;
			u=v;
			v=tmp;
		}
		//u: eigene

		IntVector ve=new IntVector();

		ve.addElement(0);// I offer you...

		boolean addedOne=false;
		int sum=0;

		for (int i = 0; i < u.length; i++) {
			if (u[i] > 0) {
				if (addedOne)
					ve.addElement(4);// and
				addedOne = true;
				// A count of 1 gives sample 5 ("eine") and a count of 2 gives sample 6 ("2").
				// Counts above 5 would index past the number samples into the card names.
				ve.addElement(4 + u[i]); //how much

				// Card type i (1..8) maps to sample i+9, so type 1 gives 10 "garten". Type 0 (an
				// open slot) adds no name.
				if (i > 0)
					ve.addElement(i+ 10 - 1);
				sum=u[i];
			}
		}

		if (sum >1)
			ve.addElement(3);//bohnen
		else
			ve.addElement(2);//bohne

		// The word "fuer" and the second half are only spoken when the other side holds at least
		// one card.
		boolean more=false;
		for (int i = 0; i < v.length; i++) 
			if (v[i] > 0){
				more=true;
				ve.addElement(1);//for...
				break;
			}


		addedOne=false;
		sum=0;
		for (int i = 0; i < v.length; i++) 
			if (v[i] > 0) {
				if (addedOne)
					ve.addElement(4);// and
				addedOne = true;
				ve.addElement(4 + v[i]);

				//bohnen x -> bohnspr
				if (i > 0)
					ve.addElement(i+ 10 - 1);
				sum=v[i];
			}

		if (more){
			if (sum >1)
				ve.addElement(3);//bohnen
			else
				ve.addElement(2);//bohne
		}
		for (int i=0;i<ve.size();i++)
			currentSpeech.addLast(ve.elementAt(i));
		
	}


	/**
	 * Loads the localized strings (six "t" strings used as panel titles and messages, nine bean
	 * names) and the images, and reports success from loading the 18 speech samples.
	 */
	protected boolean localInit() {
		
		localStrings = getStringsLocal("t", 6);
		namenBohne =getStringsLocal("n", 9);
		initPics();
		
		return getSoundPack(null,new String[]{ 
				"bietedir.au","fuer.au","bohne.au","bohnen.au","und.au","eine.au",
				"2.au","3.au","4.au","5.au",
				"garten.au","rote.au","augen.au","soja.au","brech.au","sau.au","feuer.au","blaue.au"
		});
	}

	/**
	 * Applies a server message to local state and repaints. Messages are positional vectors, so
	 * element order must match the sender exactly. Unknown types only trigger the repaint.
	 */
	public synchronized void getData(int typ, Data dat) {

		System.out.println("Data: " + typ);

		switch (typ) {

		case 701:{
			anzMitSpieler=((Integer) dat.v.elementAt(0)).intValue();
			iAmId=((Integer) dat.v.elementAt(1)).intValue();
			phase=((Integer) dat.v.elementAt(2)).intValue();
			int anbSi=((Integer) dat.v.elementAt(3)).intValue();
			currentPlayer=((Integer) dat.v.elementAt(4)).intValue();
			picto=((Integer) dat.v.elementAt(5)).intValue();
			// Element 5 carries picto in its low three bits and tradeMode from bit 8 upward.
			tradeMode=picto>>8;
			picto=picto &7;

			if (currentPlayer > -1 && iAmId == currentPlayer) {
				iAmPlaying = true;
			} else {
				iAmPlaying = false;
			}
			// Players who are not on turn in phase 2 see picto 28 or 29 instead, drawn as
			// bohnImg[49] "tradeon.gif" or bohnImg[50] "tradeoff.gif". The choice depends on
			// whether their own three-bit trade mode is above 1.
			if (!iAmPlaying && phase == 2) {
				// nicht an der Reihe
				picto = 28;
				if (((tradeMode >> (iAmId * 3))&7) > 1)
					picto = 29;
			}

			// The own field panel opens automatically for the player on turn in phase 1, and for
			// everyone in phase 3 while element 3 is positive.
			if (iAmId > -1 && ((phase == 1 && iAmPlaying)||(phase==3&&anbSi>0))) {
				showFeld = true;
			}else
				showFeld = false;

			break;
		}
		case 704: // for Speaker
			// Speech is only queued while the speaker toggle is on (speakerMode 0).
			if (speakerMode==0){
				speakTrade(((Integer)dat.v.elementAt(0)).intValue());
			}
			break;

		case 702:// SPIELER
			// Expects twelve elements, a name and a hand count for each of the six seats.
			for (int i = 0; i < 6; i++) {
				spielerName[i] = (String)dat.v.elementAt( i * 2);
				spielerHand[i] = ((Integer)dat.v.elementAt( i * 2 + 1)).intValue();
			}
			System.out.println("-"+spielerName[0]);
			break;

		case 700:// Board State Update
			// c walks the vector in a fixed order. The last three elements are optional and only
			// read when the vector is longer than the required part.
			int c=0;
            	punkte=(int[])dat.v.elementAt(c++);
            	tisch=(int[])dat.v.elementAt(c++);
            	stapelInfo=((Integer)dat.v.elementAt(c++)).intValue();
            	tradeInterests=(IntVector)dat.v.elementAt(c++);
            	felder=(int[][])dat.v.elementAt(c++);
            	tradeIn=(byte[][])dat.v.elementAt(c++);
            	anzFelder=(int[])dat.v.elementAt(c++);
            	curTrades=(byte[][])dat.v.elementAt(c++);
            	theTrade=(byte[])dat.v.elementAt(c++);
            	theTradeStatus=((Integer)dat.v.elementAt(c++)).intValue();
            	// An empty trade array from the server means there is no open trade. The resolved
            	// cards are then dropped so that stale selections cannot carry into the next
            	// trade.
            	if (theTrade.length==0)
                	theTrade=null;

            	if (theTrade==null)
            	resolved.removeAllElements();
            	
            	wanted=(byte[])dat.v.elementAt(c++);
            	give=(byte[])dat.v.elementAt(c++);
            	
            	// Allocated fresh to match the number of trades. Entries stay null until
            	// drawTrades fills them, and mousePressed skips null entries.
            	tradePlaces=new Rectangle[curTrades.length];
            	
            	if (dat.v.size()>c){
            		kartenVerdienst=(int[])dat.v.elementAt(c++);
            		handKarten=(byte[])dat.v.elementAt(c++);
            		anbauKarten=(byte[])dat.v.elementAt(c++);
                	// Pulls the divider back so the planted-cards row keeps room for one big card.
                	// Without planted cards it only has to leave the hand handle space.
                	if (anbauKarten.length > 0&&mitte>rightBorder-bigKartenWidth-handCardX-1*spacing)
                		mitte=rightBorder-bigKartenWidth-handCardX-1*spacing;
                	if (anbauKarten.length == 0&&mitte>rightBorder-handCardX-1*spacing)
                		mitte=rightBorder-handCardX-1*spacing;
                	}
		}

		repaint();

	}

	/**
	 * Sends the draft as a 700 message carrying action 5 in the top nibble and a byte[2][] of card
	 * types, with side 0 from tradeSel[0]. Nothing is sent while tradeSel[1] is empty. The draft
	 * is cleared before sending.
	 */
	public void sendTrade() {
		if (tradeSel[1].size() == 0)
			return;

		byte[][] send = new byte[2][];
		send[0] = new byte[tradeSel[0].size()];
		send[1] = new byte[tradeSel[1].size()];

		for (int i = 0; i < tradeSel[0].size(); i++) {
			send[0][i] = (byte) tradeSel[0].elementAt(i);
		}
		for (int i = 0; i < tradeSel[1].size(); i++) {
			send[1][i] = (byte) tradeSel[1].elementAt(i);
		}

		tradeSel[1].removeAllElements();
		tradeSel[0].removeAllElements();

		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(0x50000000)); // 5
		dat.v.addElement(send);

		master.sendDataObject(dat);
	}

	/**
	 * Reports the cards handed into the open trade as a 701 message. The marker 0x70000000 carries
	 * action 7 in the top nibble.
	 */
	public void sendResolve() {
		System.out.println("Sending it away!");
		Data dat = master.makeData(701);
		dat.v.addElement(new Integer(0x70000000)); // 7
		dat.v.addElement(resolved);

		master.sendDataObject(dat);
	}

	/**
	 * Packs the three chosen payment cards into one int: the first type in bits 0-3, the second in
	 * bits 4-7 and the third in bits 12-15, over the fixed 0x40000700. For example paying two of
	 * type 2 and one of type 5 gives 0x40005722. wh is drained in place, up to three per type.
	 */
	public synchronized void sendFeldKaufen(int[] wh) {
		Data dat = master.makeData(700);
		int ft = 0x40000700;// type 4
		int[] w = new int[3];

		int c = 0;
		for (int u = 0; u < wh.length; u++) {
			if (wh[u] > 0) {
				w[c++] = u;
				wh[u]--;
			}
			if (wh[u] > 0) {
				w[c++] = u;
				wh[u]--;
			}
			if (wh[u] > 0) {
				w[c++] = u;
				wh[u]--;
			}
		}

		System.err.println("Sending buy of feld: " + w[0] + "," + w[1] + "," + w[2]);

		ft |= w[0] | (w[1] << 4) | (w[2] << 12);
		dat.v.addElement(new Integer(ft));

		master.sendDataObject(dat);
	}

	/**
	 * Packs an action into a single int: the action in the top four bits, from in the low byte and
	 * to in the next byte. Negative values are left out. For example sendAction(1, 3, 2) sends
	 * 0x10000203.
	 */
	public synchronized void sendAction(int act, int from, int to) {
		Data dat = master.makeData(700);
		int ft = act << 28; // action
		if (from > -1)
			ft |= from;
		if (to > -1)
			ft |= to << 8;
		dat.v.addElement(new Integer(ft));
		master.sendDataObject(dat);
	}

	// MISC + Events



	public void mouseMoved(MouseEvent e) {
		int x = e.getX(), y = e.getY();

		lastMove = System.currentTimeMillis();
		painted = false;

		int oldBub = bubbleInfo;
		int oldBubTrad = bubbleTrade;
		bubbleInfo = -1;
		bubbleTrade = -1;

		if (showFeld || showFeldUser) {
			int w = selFelder(x, y, true);
			// Only slots 0..2 with at least one card give a bubble. Button hits (3..5) and title
			// hits (6..8) are ignored here.
			if (w >= 0 && w < 3 && felder[iAmId][w] >> 8 > 0) {
				bubbleInfo = felder[iAmId][w] & 0xff;
				bubbleAmount = felder[iAmId][w] >> 8;
				repaint();
			}
		}

		// same layout as in paintComponent()
		int wi = bohnImg[1].getWidth(null);
		int hi = bohnImg[1].getHeight(null);
		int yo = (getHeight() - hi * 6) / 2;
		int dt = yo;

		rightBorder = getWidth() - wi - dt;

		for (int i = 0; i < 6; i++) {

			// Hovering anywhere in the player column sets bubbleTrade for each seat that has cards
			// in tradeIn, so the last such seat wins.
			if (x > getWidth() - wi - dt && y > yo && x < getWidth()
					&& y < yo + bohnImg[1].getHeight(null)) {
				if (i < tradeIn.length && tradeIn[i].length > 0)
					bubbleTrade = i;
			}

			for (int f = 0; f < 3; f++) {
				if (x > getWidth() - wi - dt + (12 + 88 * f)
						* getWidth() / 1220
						&& y > yo + 39 * getWidth() / 1220
						&& x < getWidth() - wi - dt + (12 + 88 * f)
								* getWidth() / 1220 + medKartenWidth
						&& y < yo + 39 * getWidth() / 1220 + medKartenHeight) {
					int ba = (felder[i][f] >> 8) & 0xFF;

					if (ba > 0) {
						bubbleAmount = ba;
						bubbleInfo = felder[i][f] & 31;
						break;
					}
				}
			}
			yo += bohnImg[1].getHeight(null);
		}

		// The left column of card types shows the bubble for type i+1 with count 0, so no scoring
		// step is highlighted.
		if (x < medKartenWidth + 2 * spacing) {
			for (int i = 0; i < selLeft.length - 1; i++) {
				if (y > selLeft[i] && y < selLeft[i + 1]) {
					bubbleInfo = i + 1;
					bubbleAmount = 0;
				}
			}
		}

		if (phase == 2) {
			if (selTisch(x, y) != 0) {
				int pl = selTisch(x, y);
				bubbleInfo = tisch[-pl - 1] & 31;
				bubbleAmount = 0;
			}
		}

		int w = -1;
		if ((w = selHandCard(x, y, handKarten)) > -1) {
			bubbleInfo = handKarten[w] & 31;
			bubbleAmount = 0;
		}

		if ((w = selTradeCard(x, y, anbauKarten)) > -1) {
			bubbleInfo = anbauKarten[w];
			bubbleAmount = 0;
		}

		// A visible bubble is repositioned on every move so that it follows the cursor.
		if (bubbleInfo != oldBub || bubbleInfo > -1) {
			mx = x;
			my = y;
			repaint();
		}
		if (bubbleTrade != oldBubTrad)
			repaint();

	}

	/**
	 * Clamps the pointer to the component and moves whichever element was grabbed in mousePressed,
	 * using the grab offset in ceOffX/ceOffY. Card drags and panel drags share that offset.
	 */
	public void mouseDragged(MouseEvent e) {
		int x = e.getX(), y = e.getY();

		bubbleInfo = -1;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (x > getWidth())
			x = getWidth();
		if (y > getHeight())
			y = getHeight();
		mx = x;
		my = y;

		if (ceOffX > -1) {
			ceX = x - ceOffX;
			ceY = y - ceOffY;
			repaint();
		}

		if (felderDrag) {
			felderX = x - ceOffX;
			felderY = y - ceOffY;
			repaint();
		}

		if (tischDrag) {
			tischX = x - ceOffX;
			tischY = y - ceOffY;
			repaint();
		}

		if (traderDrag) {
			traderX = x - ceOffX;
			traderY = y - ceOffY;
			repaint();
		}

		if (mitSel > -1) {
			mitte = x  - mitSel;

			// The divider stays between one big card width and a right limit that leaves room for
			// the planted-cards row, the same rule getData applies.
			if (mitte < bigKartenWidth)
				mitte = bigKartenWidth;

			if (anbauKarten.length > 0&&mitte>rightBorder-bigKartenWidth-handCardX-1*spacing){
            		mitte=rightBorder-bigKartenWidth-handCardX-1*spacing;
			}
            	if (anbauKarten.length == 0&&mitte>rightBorder-handCardX-1*spacing){
            		mitte=rightBorder-handCardX-1*spacing;
			}

			repaint();
		}

		boolean oldH = highlightErnte;

		// selFelder results above 2 are the button strip or the title strip of a field. Dropping
		// there plants the card and then harvests, so the held card is tinted red and labelled.
		// This is skipped during an open trade.
		if (selFelder(x, y, true) > 2 && theTrade == null)
			highlightErnte = true;
		else
			highlightErnte = false;

		if (oldH != highlightErnte)
			repaint();

	}

	/**
	 * Ends every drag and sends the resulting action. The coordinates go through master.convert
	 * first, unlike the other mouse handlers.
	 */
	public void mouseReleased(MouseEvent e) {
		int x = master.convert(e.getX()), y = master.convert(e.getY());

		felderDrag = false;
		tischDrag = false;
		traderDrag = false;
		grabedTradeSel = false;

		mitSel = -1;

		// A dropped marker becomes action 4. On a hand card it sends (index, 1+marker). On a table
		// slot it sends (0 or 1, 4+marker). On a row of the type column it sends type i+1, plus 32
		// for the remove marker, with target 0.
		if (markerDrag > -1) {
			int wo = selHandCard(x, y, handKarten);

			if (wo > -1) {
				sendAction(4, wo, 1 + markerDrag);
			} else {
				wo = selTisch(x, y);
				if (wo != 0)
					sendAction(4, -wo - 1, 4 + markerDrag);
			}

			if (x < medKartenWidth + 2 * spacing) {
				for (int i = 0; i < selLeft.length - 1; i++) {
					if (y > selLeft[i] && y < selLeft[i + 1])
						sendAction(4, markerDrag == 1 ? (i + 1 + 32) : (i + 1), 0);
				}
			}

			markerDrag = -1;
		}

		if (ceOffX > -1) {
			ceOffX = -1;
			from = -1;

			boolean autoErnte = false;
			// Two subtractions map both button hits (3..5) and title hits (6..8) to field 0..2
			// with autoErnte set. Plain card hits 0..2 stay as they are.
			int targetFeld = selFelder(x, y, true);
			if (targetFeld > 2) {
				targetFeld -= 3;
				autoErnte = true;
			}
			if (targetFeld > 2) {
				targetFeld -= 3;
				autoErnte = true;
			}

			if (grabedHand > -1) {
				// During an open trade, dropping a card on the trader panel adds its place to
				// resolved once. isOkForTrade then undoes the addition if it oversupplies a type,
				// and sends the list when it exactly matches what has to be given.
				if (theTrade != null && x > traderX && y > traderY
						&& x < traderX + (bigKartenWidth + spacing) * 3
						&& y < traderY + 2 * (bigKartenHeight + spacing)&&!resolved.contains(grabedPlace)) {
					resolved.addElement(grabedPlace);
					int isO=isOkForTrade(theTrade);
					if(isO<0)
						resolved.removeElement(grabedPlace);
					if(isO==0)
					sendResolve();
				}
				// Without an open trade, a card dropped on a field is planted (action 1) with its
				// type only, and a drop on the strip also sends harvest (action 3).
				if (theTrade == null && targetFeld > -1) {
					sendAction(1, grabedHand & 31, targetFeld);
					if (autoErnte)
						sendAction(3, targetFeld, 0);
				}
				grabedHand = -1;
				grabedPlace = -10;
			}

			if (grabedTrade > -1) {
				if (theTrade == null && targetFeld > -1)
					sendAction(1, grabedTrade & 31, targetFeld);
				grabedTrade = -1;
				grabedTradePlace = -10;
			}

			repaint();
		}

	}

	/**
	 * Dispatches a press to every hit region in turn. Several regions can react to one press, and
	 * a final repaint shows the result. A right press (isMetaDown) reverses the side chosen in the
	 * trade draft.
	 */
	public void mousePressed(MouseEvent e) {
		int x = e.getX(), y = e.getY();

		// The first press after run has reported the user idle in phase 2 sends a 702 message with
		// value 0.
		if (idleSent && phase == 2) {
			idleSent = false;
			Data dat = master.makeData(702);
			dat.v.addElement(new Integer(0));
			master.sendDataObject(dat);
		}

		lastPress = System.currentTimeMillis();

		if (theTrade != null) {
			// The strip below the trader cards is the cancel button. It replaces the resolved
			// cards with the marker -100.
			if (x > traderX && y > traderY +  (bigKartenHeight*2+1*spacing)
					&& x < traderX + (3* bigKartenWidth +3* spacing)
					&& y < traderY +  (bigKartenHeight*2+2*spacing) + abbruchW) {
				resolved.removeAllElements();
				resolved.addElement(-100);
				sendResolve();
			}

			// Pressing a panel's title strip starts moving that panel. The offset keeps the grab
			// point under the cursor.
			if (x > traderX && y > traderY - headH && x < traderX + 3
					* (bigKartenWidth + spacing) && y < traderY) {
				ceOffX = x - traderX;
				ceOffY = y - traderY;
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				repaint();

				traderDrag = true;
			}
		}

		if ((showFeld || showFeldUser) && x > felderX
				&& y > felderY - headH
				&& x < felderX + 3 * (bigKartenWidth + spacing)
				&& y < felderY) {
			ceOffX = x - felderX;
			ceOffY = y - felderY;
			ceX = x - ceOffX;
			ceY = y - ceOffY;
			repaint();

			felderDrag = true;
		}

		if (phase == 2) {
			if (x > tischX && y > tischY - headH
					&& x < tischX + 2 * (bigKartenWidth + spacing)
					&& y < tischY) {
				ceOffX = x - tischX;
				ceOffY = y - tischY;
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				repaint();

				tischDrag = true;
			}
		}

		// The three marker images are stacked markerH apart, so the press row selects marker 0, 1
		// or 2.
		if (x > markerX && x < markerX + markerH && y > markerY
				&& y < markerY + markerH * 3) {
			markerDrag = (y - markerY) / markerH;

			ceOffX = markerH / 2;
			ceOffY = markerH / 2;
			ceX = x - ceOffX;
			ceY = y - ceOffY;
			repaint();
		}

		// The divider handle is an 8-pixel band just right of mitte, within the bottom card row.
		if (x > mitte +  handCardX && x < mitte + handCardX + 8
				&& y > getHeight() - bigKartenHeight) {
			mitSel = x  - mitte;
		}

		if (showFeld || showFeldUser) {
			int w = selFelder(x, y, false);
			System.out.println("Sel Felder: "+w);
			// Results 3..5 are the button strip under fields 0..2. Field 2's strip, with only two
			// fields owned and at least three tradable cards counted, enters paying mode. Any
			// other strip hit sends harvest (action 3).
			if (w >= 3 && w < 6) {
				if (w == 5 && iAmId > -1 && anzFelder[iAmId] == 2) {
					int sum = 0;
					for (int i = 0; i < kartenVerdienst.length; i++)
						sum += kartenVerdienst[i];
					if (sum >= 3)
						chooseFeldKosten = 3;
				} else{
					sendAction(3, w - 3, 0);
					}
			}
		}

		// Result 1 sends the draft, 2 clears it and -1 starts dragging the draft panel by its
		// handle, with the handle at the panel's bottom-left.
		int tradSel = clickTradeSel(x, y, e.isMetaDown());

		if (tradSel == 1) {
			sendTrade();
		}
		if (tradSel == 2) {
			tradeSel[0].removeAllElements();
			tradeSel[1].removeAllElements();
		}
		if (tradSel == -1) {
			grabedTradeSel = true;
			ceOffX = 0;
			ceOffY = smKartenHeight;
			ceX = x - ceOffX;
			ceY = y - ceOffY;
			repaint();
		}

		// Toggles type i+1 in the draft: it is removed from one side if present there, and
		// otherwise added to the other side. A left press removes from side 1 and adds to side 0,
		// and a right press does the opposite.
		if (x < medKartenWidth) {
			for (int i = 0; i < selLeft.length - 1; i++) {
				if (y > selLeft[i] && y < selLeft[i + 1]) {
					if (!tradeSel[e.isMetaDown() ? 0 : 1]
							.removeElement(i + 1))
						addTradeSel(e.isMetaDown() ? 1 : 0, i + 1);
				}
			}
		}

		if (x > 74 * getWidth() / 1220 && y > 168 * getWidth() / 1220
				&& x < 134 * getWidth() / 1220 && y < 222 * getWidth() / 1220) {
			if (!tradeSel[e.isMetaDown() ? 0 : 1].removeElement(0))
				addTradeSel(e.isMetaDown() ? 1 : 0, 0);
		}

		int w = -10;

		// On a table card, the player on turn adds its type to the draft while no trade is open.
		// During an open trade the press instead starts dragging that card toward the trader
		// panel.
		if (iAmPlaying && phase == 2) {

			if (selTisch(x, y) != 0) {
				if (theTrade == null) {
					int pl = selTisch(x, y);
					int dir = 0;
					if (iAmPlaying)
						dir = e.isMetaDown() ? 0 : 1;
					else {
						dir = e.isMetaDown() ? 1 : 0;
					}
					addTradeSel(dir, tisch[-pl - 1] & 31);
				} else {

					ceOffX = bigKartenWidth / 2;
					ceOffY = bigKartenHeight / 2;
					ceX = x - ceOffX;
					ceY = y - ceOffY;
					repaint();

					int pl = selTisch(x, y);
					grabedHand = tisch[-pl - 1] & 31;
					grabedPlace = pl;

				}
			}
		}

		// same layout as in paintComponent()
		int wi = bohnImg[1].getWidth(null);
		int hi = bohnImg[1].getHeight(null);
		int yo = (getHeight() - hi * 6) / 2;
		int dt = yo;

		rightBorder = getWidth() - wi - dt;

		boolean hit = false;
		for (int i = 0; i < 6; i++) {
			for (int f = 0; f < 3; f++) {
				if (x > getWidth() - wi - dt + (12 + 88 * f)
						* getWidth() / 1220
						&& y > yo + 39 * getWidth() / 1220
						&& x < getWidth() - wi - dt + (12 + 88 * f)
								* getWidth() / 1220 + medKartenWidth
						&& y < yo + 39 * getWidth() / 1220 + medKartenHeight) {
					int ba = (felder[i][f] >> 8) & 0xff;
					if (ba > 0) {
						// Field cards of other players go to draft side 1 and the player's own go
						// to side 0, reversed by a right press.
						int tw = i != iAmId ? 1 : 0;
						addTradeSel(e.isMetaDown() ? (1 - tw) : tw,
								felder[i][f] & 0x1F);
					}
					hit = true;
				}
			}

			if (x > getWidth() - wi - dt && y > yo
					&& y < yo + bohnImg[1].getHeight(null)) {
				// Pressing the own row outside any field slot toggles the own field panel.
				if (i == iAmId && !hit)
					showFeldUser = !showFeldUser;
			}

			yo += bohnImg[1].getHeight(null);
		}

		// In phase 2 without an open trade, a hand card press adds to the draft. Otherwise it
		// starts a drag that keeps the full byte, flags included, until the drop.
		if ((w = selHandCard(x, y, handKarten)) > -1) {
			if (phase == 2 && theTrade == null)
				addTradeSel(e.isMetaDown() ? 0 : 1, handKarten[w] & 31);
			else {
				grabedHand = handKarten[w];
				grabedPlace = w;

				ceOffX = bigKartenWidth / 2;
				ceOffY = bigKartenHeight / 2;
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				repaint();
			}
		}

		if ((w = selTradeCard(x, y, anbauKarten)) > -1) {
			grabedTrade = anbauKarten[w];
			grabedTradePlace = w;

			ceOffX = bigKartenWidth / 2;
			ceOffY = bigKartenHeight / 2;
			ceX = x - ceOffX;
			ceY = y - ceOffY;
			repaint();
		}

		// tradePlaces rectangles come from the last drawTrades. A right press sends action 6 and a
		// left press action 5, each with the trade id as low byte then high byte. A trade with
		// open slots is copied into the draft instead, with zero entries left out.
		for (int i = 0; i < curTrades.length; i++) {
			if (tradePlaces[i] != null && tradePlaces[i].contains(x, y)) {
				int owner = curTrades[i][0];

				if (e.isMetaDown()) {
					sendAction(6, (int) curTrades[i][2] & 0xff,
							(int) curTrades[i][1] & 0xff);
				} else {

					if (hasQuestionMark(curTrades[i])) {
						tradeSel[0].removeAllElements();
						tradeSel[1].removeAllElements();
						byte[] trade = curTrades[i];
						int si = (int) trade[3];

						for (int h = 0; h < si; h++) {
							if (trade[4 + h] != 0)
								tradeSel[owner == currentPlayer ? 1 : 0]
										.addElement(trade[4 + h]);
						}

						for (int h = 0; h < trade.length - si - 4; h++) {
							if (trade[4 + si + h] != 0)
								tradeSel[owner == currentPlayer ? 0 : 1]
										.addElement(trade[4 + h + si]);
						}
					} else {
						sendAction(5, (int) curTrades[i][2] & 0xff,
								(int) curTrades[i][1] & 0xff);
					}
				}
			}
		}

		if (x > speakerX && y > speakerY && x < speakerX + 39*getWidth() / 1220 && y < speakerY + 30 * getWidth() / 1220)
			speakerMode=1-speakerMode;


		// The main button sends action 2 for the player on turn, or for anyone in phase 2.
		if (x>buttonX&&x<buttonX+buttonW&&y>buttonY&&y<buttonY+buttonW){
			if(iAmPlaying ||phase == 2){
				sendAction(2, 0, 0);
			}
		}

		repaint();
	}

	// DRAW
	public int selHandCard(int x, int y, byte[] k) {
		if (k == null)
			return -1;

		int w = handWidth;
		int delta = bigKartenWidth;

		// Uses the same overlap step as drawCards. For example a width of 400, card width 100 and
		// 5 cards give delta (400-100)/4 = 75, so the last card ends exactly at 400.
		if (k.length > 1 && (k.length * bigKartenWidth) > w)
			delta = (w - bigKartenWidth) / (k.length - 1);

		int ret = -1;
		for (int i = k.length - 1; i >= 0; i--) {
			if (x > handLeft + i * delta && y > handTop && x <  handLeft + i * delta + bigKartenWidth) {
				ret = i;
			}
		}

		return ret;
	}

	/**
	 * Same rule as selHandCard for the planted-cards row, using tradeLeft, tradeTop and
	 * tradeWidth.
	 */
	public int selTradeCard(int x, int y, byte[] k) {
		int w = tradeWidth;
		int delta = bigKartenWidth;

		if (k.length > 1 && (k.length * bigKartenWidth) > w)
			delta = (w - bigKartenWidth) / (k.length - 1);

		int ret = -1;
		for (int i = k.length - 1; i >= 0; i--) {
			if (x > tradeLeft + i * delta && y >  tradeTop && x <  tradeLeft + i * delta + bigKartenWidth) {
				ret = i;
			}
		}

		return ret;
	}

	/**
	 * Lays out k in a row of width w, overlapping cards when they do not fit. Cards go on backG
	 * regardless of the passed graphics. trade selects the planted row, which hides
	 * grabedTradePlace. The hand row hides grabedPlace and any index in resolved.
	 */
	public void drawCards(int x, int y, int w, byte[] k, int[] ks,
			boolean trade) {

		int delta = bigKartenWidth;
		if (k.length > 1 && (k.length * bigKartenWidth) > w)
			delta = (w - bigKartenWidth) / (k.length - 1);

		for (int i = k.length - 1; i >= 0; i--) {
			if (i != grabedPlace || trade) {
				if (i != grabedTradePlace || !trade) {
					if (trade || !resolved.contains(i)) {

						drawBigCard(backG, k[i], x + i * delta, y);
					}
				}
			}
		}
	}

	/**
	 * Draws the open-trade panel: a title, three empty slots in each of two rows, the partner's
	 * cards on top and the cards the local player must give below, plus the cancel strip.
	 */
	public void drawTrader(Graphics g, byte[] trade) {
		int totalW = 3 * (bigKartenWidth + spacing) + spacing;
		int totalH = 2 * bigKartenHeight + 3 * spacing + abbruchW;
		int left = traderX;
		int top = traderY;
		int x = left, y = top;

		g.setFont(fontDefault);
		FontMetrics fm = g.getFontMetrics(fontDefault);
		drawShadow(g, left + spacing, top - fm.getHeight() + spacing, totalW, fm
				.getHeight()+ totalH);

		g.setColor(Color.white);
		g.fillRect(left, top    - headH - 2 * pix2, totalW, headH + 2 * pix2+ totalH);

		g.setColor(Color.white.darker());
		g.fill3DRect(left + pix2, top - headH - pix2, totalW    -  2 * pix2, headH, false);

		g.drawImage(bohnImg[15], left + pix2, top - headH - pix2, null);

		g.setColor(Color.black);
		g.drawRect(left,     top - headH - 2 * pix2, totalW, headH + 2 * pix2+ totalH);
		
		String trStr=localStrings[0];
		
		drawBorderdString(g, Color.white, Color.black,trStr,
				left+totalW/2-fm.stringWidth(trStr)/2, top - headH - 2 * pix2 + fm.getAscent());
		
		int[] u = new int[9];
		int[] v = new int[9];
		int sp = trade[0];
		int si = (int) trade[3];
		int uc = 0, vc = 0;

		for (int i = 0; i < si; i++)
			u[(int) trade[4 + i]]++;
		for (int i = 0; i < trade.length - si - 4; i++)
			v[(int) trade[4 + si + i]]++;

		for (int i = 0; i < u.length; i++) {

			if (u[i] > 0)
				uc++;
			if (v[i] > 0)
				vc++;
		}

		// Whose done flag applies depends on whether the local player owns the trade. A set flag
		// replaces the top row with bohnImg[45] "done.png".
		int otherDone = (theTradeStatus >> 1) & 1;

		if (sp != iAmId) {
			otherDone = theTradeStatus & 1;
			int[] tmp = u;
			u = v;
			v = tmp;
		}

		// u: von anderen
		// v: von mir

		int[] k = new int[9];

		// k counts the handed-in cards by type. Negative entries index the table slots (-1 gives
		// tisch[0]) and the others index the hand.
		for (int i = 0; i < resolved.size(); i++) {
			if (resolved.elementAt(i) < 0)
				k[tisch[-resolved.elementAt(i) - 1] & 31]++;
			else
				k[handKarten[resolved.elementAt(i)] & 31]++;
		}

		g.setColor(cols[sp]);
		g.setFont(fontBohne);

		int sx = x + spacing;
		for (int i = 0; i < 3; i++) {
			g.drawImage(bohnImg[19], sx + i * (bigKartenWidth + spacing), y
					+ bigKartenHeight + spacing, null);
			g.drawImage(bohnImg[19], sx + i * (bigKartenWidth + spacing), y, null);
		}

		if (otherDone == 0) {
			int sx1 = x + spacing;
			for (int i = 0; i < u.length; i++) {
				if (u[i] > 0)
					drawBigCard(g, i, sx1, y);
				if (u[i] > 1)
					drawBorderdString(g, Color.black, Color.white, ""+ u[i], sx1, y + 14 * getWidth() / 1220);

				if (u[i] > 0)
                    sx1+=bigKartenWidth+spacing;
			}
		} else
			g.drawImage(bohnImg[45], x + 3 * bigKartenWidth / 4, y + spacing,
					null);

		int sx1 = x + spacing;
		for (int i = 0; i < v.length; i++) {
			if (v[i] > 0)
				drawBigCard(g, i, sx1, y + bigKartenHeight + spacing);
			// Types not yet fully handed in are darkened, and the number drawn is how many are
			// still missing.
			if (v[i] > k[i] && v[i] > 0) {
				g.setColor(new Color(0, 0, 0, 64));
				g.fillRect(sx1, y + bigKartenHeight + spacing, bigKartenWidth,
						bigKartenHeight);
			}
			if ((v[i] - k[i]) > 1)
				drawBorderdString(g, Color.black, Color.white, ""+ (v[i] - k[i]),
						sx1, y + bigKartenHeight + 14 * getWidth() / 1220 + 2 * spacing);

			if (v[i] > 0)
                sx1+=bigKartenWidth+spacing;
		}

		g.drawImage(bohnImg[17], x + spacing, y + totalH - abbruchW
				- spacing, null);

	}
	
	/**
	 * Compares the handed-in cards (resolved) with the local player's side of theTrade. It returns
	 * -1 as soon as any type is oversupplied, 1 if some are still missing, and 0 when they match
	 * exactly. For example, if two of type 3 are needed: one resolved gives 1, two give 0 and
	 * three give -1.
	 */
	public int isOkForTrade(byte[]trade){
		int[] u = new int[9];
		int[] v = new int[9];
		int sp = trade[0], si = (int) trade[3];
		int uc = 0, vc = 0;

		for (int i = 0; i < si; i++)
			u[(int) trade[4 + i]]++;
		for (int i = 0; i < trade.length - si - 4; i++)
			v[(int) trade[4 + si + i]]++;

		for (int i = 0; i < u.length; i++) {
			if (u[i] > 0)
				uc++;
			if (v[i] > 0)
				vc++;
		}

		if (sp != iAmId) {
			int[] tmp = u;
			u = v;
			v = tmp;
		}

		// u: von anderen
		// v: von mir

		int[] k = new int[9];

		for (int i = 0; i < resolved.size(); i++) {
			if (resolved.elementAt(i) < 0)
				k[tisch[-resolved.elementAt(i) - 1] & 31]++;
			else
				k[handKarten[resolved.elementAt(i)] & 31]++;
		}

		// -1: too many of a kind, 1: still missing cards, 0: complete
		boolean eins=false;
		for (int i = 0; i < v.length; i++)
			if (v[i] - k[i] < 0)
				return -1;
			else if (v[i] - k[i] > 0)
				eins=true;

		return eins?1:0;
	}

	/**
	 * Draws the local player's three field slots with counts and harvest buttons. It draws nothing
	 * until iAmId is known.
	 */
	public void drawFelder(Graphics g) {
		int totalW = 3 * (bigKartenWidth + spacing) + spacing;
		int totalH = bigKartenHeight + spacing + erntenH;
		int left = felderX;
		int top = felderY;

		if (iAmId > -1) {

			g.setFont(fontDefault);
			FontMetrics fm = g.getFontMetrics(fontDefault);
			drawShadow(g, left + spacing, top - fm.getHeight() + spacing,  totalW, headH + 2 * pix2 + totalH + spacing);
			
			g.setColor(cols[iAmId]);
			g.fillRect(left,     top - headH - 2 * pix2, totalW, headH + 2 * pix2+ totalH + spacing);

			g.setColor(cols[iAmId].darker());
			g.fill3DRect(left + pix2, top - headH - pix2, totalW	- 2 * pix2, headH, false);

			g.drawImage(bohnImg[15], left + pix2, top - headH - pix2, null);

			g.setColor(Color.black);
			g.drawRect(left, top - headH - 2 * pix2, totalW, headH + 2 * pix2 + totalH+ spacing);
			
			if(spielerName!=null&&spielerName[iAmId]!=null&&spielerName[iAmId].length()>0)
			drawBorderdString(g, Color.white, Color.black,localStrings[1],
				left+totalW/2-fm.stringWidth(localStrings[1])/2,
				top - headH - 2 * pix2 + fm.getAscent());

			for (int i = 0; i < 3; i++) {

				left += spacing;
				// Slots past anzFelder are not owned yet and show the empty image and the buy
				// button. In paying mode they also show the eight small card types with how many
				// of each remain (kartenVerdienst minus bezahlMit).
				if (i < anzFelder[iAmId]) {
					int onFeld = (felder[iAmId][i] >> 8) & 0xff;

					if (onFeld > 0) {
						drawBigCard(backG, felder[iAmId][i] & 31, left, top);
						if (onFeld > 1)
							drawBorderdString(g, Color.white, Color.black, "" + onFeld, left + spacing, top + g.getFontMetrics().getHeight());
						g.drawImage(bohnImg[18], left, top + spacing + bigKartenHeight, this);
					} else
						g.drawImage(bohnImg[20], left, top, this);

				} else {
					g.drawImage(bohnImg[20], left, top, this);
					g.drawImage(bohnImg[21], left, top + spacing + bigKartenHeight, this);
					if (chooseFeldKosten > 0) {
						int sx = left + 4;
						int sy = top + spacing + bigKartenHeight + 4;

						g.setColor(Color.black);
						g.drawRect(left + 4 - 1, top + spacing + bigKartenHeight+ 4 - 1, 8 * smKartenWidth+ 1, smKartenHeight+ 1);

						g.setFont(smallFont);

						for (int k = 1; k < 9; k++) {
							g.drawImage(bohnCard[smCard + k], sx, sy, null);

							int wh = (kartenVerdienst[k] - bezahlMit[k]);
							if (wh >= 0)
							drawBorderdString(g,  Color.black, Color.white, ""+wh,sx,
									sy+ 14 * getWidth() / 1220);

							sx += smKartenWidth;
						}
					}
				}
				left += bigKartenWidth;
			}
		}
	}

	/**
	 * Hit-tests the field panel. In paying mode a press (move false) is used up as a payment click
	 * and returns -1111. Otherwise it returns i+6 for the top strip of slot i, i for the card, i+3
	 * for the button below and -1 for a miss. The strip test comes first because its area lies
	 * inside the card area.
	 */
	public int selFelder(int x, int y, boolean move) {

		int top = felderY;
		int left = felderX;
		top += spacing;

		// The payment cards lie in the third slot, at the same coordinates drawFelder uses.
		if (chooseFeldKosten > 0 && !move) {
			int sx = left + (bigKartenWidth + spacing) * 2 + spacing + 4;
			int sy = top + bigKartenHeight + 4;
            int sum;
			for (int k = 1; k < 9; k++) {
				if (x >= sx && y >= sy && x < sx + smKartenWidth
						&& y < sy + smKartenHeight) {
					// Each click takes one more card of type k while any remain. The purchase is
					// sent the moment the third card is chosen, and paying mode ends then.
					if ((kartenVerdienst[k] - bezahlMit[k]) > 0) {
						System.err.println("Hit: " + k);

						bezahlMit[k]++;
						sum=0;
						for (int i=0;i<9;i++)
							sum+=bezahlMit[i];
						if (sum>=3){
							sendFeldKaufen(bezahlMit);
							chooseFeldKosten=0;
						}
					}
				}
				sx += smKartenWidth;
			}

			return -1111;
		}

		// The own panel only exists once iAmId is known, so every test fails before then.
		if (iAmId > -1)
			for (int i = 0; i < 3; i++) {
				left += spacing;

				if (x > left && x < left + bigKartenWidth && y > top && y<top+20* getWidth() / 1220)
					return i + 6;

				if (x > left && x < left + bigKartenWidth && y > top && y<top+ bigKartenHeight)
					return i;

				if (x > left && x < left + bigKartenWidth
						&& y > top + bigKartenHeight
						&& y < top +  bigKartenHeight+  bohnImg[18].getHeight(null))
					return i + 3;

				left += bigKartenWidth;

			}
		return -1;
	}

	/**
	 * Adds one card of type wh to side p unless that side already holds three or more distinct
	 * types, in which case it returns false. This also refuses a type that is already present.
	 * u[1-p] holds the counts of tradeSel[p] because transform swaps the order.
	 */
	public boolean addTradeSel(int p, int wh) {
		int[][] u = transform(tradeSel);

		int c = 0;
		for (int i = 0; i < u[1 - p].length; i++) {
			if (u[1 - p][i] > 0)
				c++;
		} // for i
		if (c >= 3)
			return false;
		tradeSel[p].addElement(wh);
		return true;

	}

	/**
	 * Converts the two draft lists into count tables: row 0 from list 1, row 1 from list 0, and
	 * row 2 holding the distinct-type counts of both rows and their maximum. For example lists
	 * {2,2} and {5} give row 2 = {1,1,1}.
	 */
	public int[][] transform(IntVector[] tradeSel) {
		int[][] u = new int[3][9];
		int uc = 0, vc = 0;

		for (int i = 0; i < tradeSel[1].size(); i++)
			u[0][tradeSel[1].elementAt(i)]++;
		for (int i = 0; i < tradeSel[0].size(); i++)
			u[1][tradeSel[0].elementAt(i)]++;

		for (int i = 0; i < u[0].length; i++) {

			if (u[0][i] > 0)
				uc++;
			if (u[1][i] > 0)
				vc++;
		}
		u[2][0] = uc;
		u[2][1] = vc;
		u[2][2] = uc > vc ? uc : vc;

		return u;
	}

	/**
	 * Draws the draft panel at (x, y) and remembers that position for clickTradeSel. The width is
	 * one small card per distinct type, with the OK and cancel buttons after it and the handle
	 * before it. It returns the width of the card area, which is zero for an empty draft.
	 */
	public int drawTradeSel(Graphics g, int x, int y)
	{
		tradeSelX = x;
		tradeSelY = y;

		int bi = bohnImg[11].getWidth(null);
		int[][] u = transform(tradeSel);

		drawShadow(g, x -  pix2 -  bi + spacing, y - pix2 + spacing, 
				(u[2][2] + 1) * smKartenWidth + pix2 * 2 +  bi, smKartenHeight * 2 + pix2 * 2);
		
		g.setColor(cols[0]);
		g.fillRect(x -  pix2 -  bi, y - pix2, (u[2][2] + 1) * smKartenWidth+pix2 * 2+bi, smKartenHeight * 2
				+ pix2 * 2);

		g.setFont(smallFont);

		int sx = x;

		for (int i = 0; i < u[0].length; i++) {
			if (u[0][i] > 0)
				g.drawImage(bohnCard[smCard + i], sx ,y, null);
			if (u[0][i] > 1)
				drawBorderdString(g, Color.black, Color.white, ""+ u[0][i], sx,	y + 14 * getWidth() / 1220);
			if (u[0][i] > 0)
                sx+=smKartenWidth;
		}

		int sx1 = x;

		for (int i = 0; i < u[1].length; i++) {
			if (u[1][i] > 0)
				g.drawImage(bohnCard[smCard + i], sx1 , y + smKartenHeight, null);
			if (u[1][i] > 1)
				drawBorderdString(g, Color.black, Color.white, ""+ u[1][i],sx1,y + smKartenHeight + 14 * getWidth() / 1220);

			if (u[1][i] > 0)
                sx1+=smKartenWidth;
		}

		tradeSelW = u[2][2] * smKartenWidth;

		g.drawImage(bohnImg[11], tradeSelX - bohnImg[11].getWidth(null), y,	null);

		if (tradeSelW >= 0) {

			g.drawImage(bohnImg[9], tradeSelX + tradeSelW, y,	null);
			g.drawImage(bohnImg[10], tradeSelX + tradeSelW, y + smKartenHeight, null);
		}

		return u[2][2] * smKartenWidth;

	}

	/**
	 * Maps a press on the draft panel. In the card area, column p of row k is the p-th type
	 * present in that row. A right press adds one more of it and a left press removes one, then 0
	 * is returned. The return is 1 for OK, 2 for cancel and -1 for the handle.
	 */
	public int clickTradeSel(int x, int y, boolean right) {
		if (x > tradeSelX && y > tradeSelY && x < tradeSelX + tradeSelW
				&& y < tradeSelY + 2 * smKartenHeight) {
			int p = (x - tradeSelX) / smKartenWidth;
			int k = (y - tradeSelY) / smKartenHeight;

			int[][] u = transform(tradeSel);

			System.out.println("KP:" + k + "," + p);
			int f = 0;
			for (int i = 0; i < u[k].length; i++)
				if (u[k][i] > 0) {
					if (p == f) {
						if (right)
							addTradeSel(1 - k, i);
						else
							tradeSel[1 - k].removeElement(i);

						repaint();
					}
					f++;
				}
		}
		if (x > tradeSelX + tradeSelW && y > tradeSelY
				&& x < tradeSelX + tradeSelW + smKartenWidth
				&& y < tradeSelY + 1 * smKartenHeight) {
			return 1;
		} // if
		if (x > tradeSelX + tradeSelW && y > tradeSelY + smKartenHeight
				&& x < tradeSelX + tradeSelW + smKartenWidth
				&& y < tradeSelY + 2 * smKartenHeight) {
			return 2;
		} // if

		if (x > tradeSelX - bohnImg[11].getWidth(null) && y > tradeSelY
				&& x < tradeSelX && y < tradeSelY + 2 * smKartenHeight) {
			return -1;
		}

		return 0;
	}

	/**
	 * Paints the whole board. While scaling, or when the width has changed, it first fills the
	 * screen black with a message. It only returns early if the width did not change, which means
	 * a scale is in progress elsewhere. Otherwise it rescales and draws everything onto backG, a
	 * copy of g disposed at the end.
	 */
	protected void paintComponent(Graphics g) {
		if (scaling || oldSize != getWidth()) {
			g.setColor(Color.black);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.white);
			FontMetrics fm = g.getFontMetrics(fontDefault);
			g.drawString(localStrings[2],getWidth() / 2 - fm.stringWidth(localStrings[2]) / 2 , getHeight() / 2);

			if (oldSize == getWidth())
				return;
		}

		scaling = true; // just to be sure;-)
		scalePics();

		scaling = false;

		backG = g.create();
		backG.setClip(g.getClip());

		FontMetrics fm = backG.getFontMetrics(fontDefault);

		backG.setColor(Color.BLACK);

		backG.drawImage(bohnImg[8], 0, 0, null);
		backG.setFont(smallFont);

		// The first two counters are right-aligned to their anchor points, and the round value is
		// drawn one higher.
		String str=""+(stapelInfo & 255);
		drawBorderdString(backG, Color.black, Color.white, str, stapelX - backG.getFontMetrics().stringWidth(str),
				stapelY);
		str=""+((stapelInfo >> 8) & 255);
		drawBorderdString(backG, Color.black, Color.white, str, stapelRestX - backG.getFontMetrics().stringWidth(str),
				stapelRestY);
		backG.drawString(""+(((stapelInfo >> 16) & 7)+1), rundenX, rundenY);

		if (picto > 0)
			backG.drawImage(bohnImg[21 + picto], buttonX, buttonY, null);
		
		int wi = bohnImg[1].getWidth(null);
		int hi = bohnImg[1].getHeight(null);
		int yo = (getHeight() - hi * 6) / 2;
		int dt = yo;

		int ta = 0;
		
		rightBorder = getWidth() - wi - dt;

		for (int i = 0; i < 6; i++) {

			backG.setFont(fontDefault);

			// The row background for seat i is bohnImg[1+i], "u0.jpg" to "u5.jpg".
			backG.drawImage(bohnImg[1+ i],rightBorder, yo, this);

			if (spielerName!=null&&spielerName[i]!=null&&spielerName[i].length()>0) {
				String nam = spielerName[i];
				
				int oxs=0;
				if (currentPlayer==i){
					backG.drawImage(bohnImg[46],getWidth() - dt - wi + spacing, yo+pix2, null);
					oxs+=bohnImg[46].getWidth(null)+pix2;
				}
				
				//draw Trade icon
				int icn=-1;
				// A trade mode of 1 adds bohnImg[47] and 2 adds bohnImg[48] after the turn icon,
				// and each icon shifts the name right.
				if ( ((tradeMode >> (i * 3)) & 7) ==1)
					icn=1;
				if (  ((tradeMode >> (i * 3)) & 7) ==2)
					icn=2;
				
				if (icn>-1){
					backG.drawImage(bohnImg[46+icn],getWidth() - dt - wi + spacing+oxs, yo+pix2, null);
					oxs+=bohnImg[46+icn].getWidth(null)+pix2;
				}
				
				drawBorderdString(backG, Color.white, Color.black,nam, oxs+getWidth() - dt - wi + spacing,	yo + fm.getHeight());

					// Shows "offered/hand" when the seat has cards in tradeIn, and just the hand
					// count otherwise.
					str =(tradeIn[i].length > 0?(tradeIn[i].length +"/"):"") + spielerHand[i];

					drawBorderdString(backG, Color.white, Color.black, str,	getWidth() - spacing - fm.stringWidth(str), yo + fm.getHeight());
			}

			backG.setFont(smallFont);

			for (int f = 0; f < 3; f++) {
				if (f < anzFelder[i]) 
					backG.drawImage(bohnImg[7], getWidth() - wi - dt + (12 + 88 * f)
							* getWidth() / 1220,	yo + 39 * getWidth() / 1220, this);

				int onFeld = (felder[i][f] >> 8) & 0xff;
				if (onFeld > 0) {
					backG.drawImage(bohnCard[medCard + (felder[i][f] &  31)], getWidth() - wi - dt + (12 + 88 * f)
							* getWidth() / 1220 + pix2, yo + 39 * getWidth() / 1220 + pix2, this);
				}
				if (onFeld>1)
					drawBorderdString(backG, Color.white, Color.black, ""+ onFeld,	
							getWidth()  - wi  - dt + (12 + 88 * f) * getWidth() / 1220 + pix2,
							yo + 50 * getWidth() / 1220 + pix2);
			}

			backG.setFont(fontDefault);

			int pu = punkte[i];
			if (pu > 0) {

				// At most four coins are stacked, but the full score is printed next to the stack.
				for (int f = 0; f < (pu > 4 ? 4 : pu); f++) {
					backG.drawImage(bohnImg[0], getWidth() - wi - dt + (284 + leftTaler[ta++ & 7]) * getWidth() / 1220,
							yo + hi - (34 + 10 * f) * getWidth() / 1220,
							this);
				}

				drawBorderdString(backG, Color.white, Color.black, ""+ pu,
						getWidth() - wi - dt  + 314 * getWidth() / 1220 - fm.stringWidth(""+ pu),
						yo + hi - (20 + 10 * (pu > 4 ? 4 : pu)) * getWidth() / 1220);

			}// if pu>0

			// The hovered seat gets a strip to the left of its row showing its tradeIn cards at
			// medium size.
			if (i == bubbleTrade) {
				int eK = bohnImg[7].getWidth(null);
				int wiT = tradeIn[i].length * eK;

				drawShadow(backG, getWidth() - wi - dt - wiT - pix2 + pix2, yo	+ 39 * getWidth() / 1220	- pix2 + pix2, wiT + pix2, medKartenHeight + 2 * pix2);

				backG.setColor(cols[i]);
				backG.fillRect(getWidth() - wi - dt - wiT - pix2,
						yo + 39 * getWidth() / 1220 - pix2, wiT + pix2,
						medKartenHeight + 2 * pix2);

				for (int f = 0; f < tradeIn[i].length; f++)
					backG.drawImage(bohnCard[medCard + tradeIn[i][f]], getWidth()
							- wi - dt - wiT + f * eK, yo + 39 * getWidth() / 1220, this);
			}

			yo += bohnImg[1].getHeight(null);

		} // for i

		backG.setColor(Color.black);
		backG.fillRect(rightBorder, yo, wi + dt, 10);

		// Marks type i+1 in the left column when it is in tradeInterests.
		for (int i = 0; i < selLeft.length - 1; i++) {
			if(tradeInterests != null && tradeInterests.contains(i+1)) {
				backG.drawImage(bohnImg[14], pix2, selLeft[i] + 3 * spacing, null);
            }
		} // for

		backG.drawImage(bohnImg[13], markerX, markerY, null);

		backG.drawImage(bohnImg[14], markerX, markerY + 2 * markerH, null); 

		backG.drawImage(bohnImg[43], markerX, markerY + markerH	, null);

		if (give!=null&&wanted!=null){
			backG.setFont(smallFont);

			// Both loops start at 1, so entry 0 of give and wanted is never shown. wanted is drawn
			// nine card widths further right than give.
			for (int i = 1; i < give.length; i++) {
				if (give[i] > 0) {
					backG.drawImage(bohnCard[i + smCard], i * (smKartenWidth + pix2),	2 * pix2, null);
					if (give[i] > 1)
						drawBorderdString(backG, Color.black, Color.white, ""+ give[i],	i  * (smKartenWidth + pix2)	,2 * pix2 + backG.getFontMetrics().getAscent());
				}
			}

			for (int i = 1; i < wanted.length; i++) {
				if (wanted[i] > 0) {
					backG.drawImage(bohnCard[i + smCard], (9 + i) * (smKartenWidth + pix2), 2 * pix2, null);
					if (wanted[i] > 1)
						drawBorderdString(backG, Color.black, Color.white,""+ wanted[i], (9 + i) * (smKartenWidth + pix2), 2 * pix2	+ backG.getFontMetrics().getAscent());
				}
			}
		}
		
		backG.drawImage(bohnImg[42], 0, 0, null);

		backG.drawImage(bohnImg[51+speakerMode], speakerX, speakerY, null);

		backG.setColor(Color.black);
		backG.fillRect(rightBorder, 0, 3 * getWidth() / 1220, getHeight());

		int tx = 158 * getWidth() / 1220;
		int ty = 150 * getWidth() / 1220;

		// drawTrades must run during every paint because it rebuilds the tradePlaces rectangles
		// that mousePressed hit-tests.
		drawTrades(backG, tx, ty);

		int lx = handCardX, oy;

		int kartenHeight = bigKartenHeight;

		oy = getHeight() - bigKartenHeight;

		// Stores the hand and planted row geometry for selHandCard and selTradeCard before drawing
		// them. The hand row is mitte wide, and the planted row fills the rest up to the player
		// column.
		if (iAmId > -1) {

			handLeft = lx;
			handTop = oy;
			handWidth = mitte;

			drawCards(lx, oy, handWidth, handKarten, null, false);
			backG.drawImage(bohnImg[12], mitte + lx,
					getHeight() - kartenHeight / 2 - 60 * getWidth() / 1220, null);

			tradeLeft = lx + mitte + spacing;
			tradeTop = oy;
			tradeWidth = getWidth() - wi - dt - (mitte + lx + spacing);
			
			drawCards(lx + mitte + spacing, oy,getWidth() - wi - dt - (mitte + lx + spacing),
					anbauKarten, null, true);
		}

		oy = getHeight() - bigKartenHeight * 2 - pix2;

		if (phase == 2) {
			drawTisch(backG, tischX, tischY);
		}

		// While the draft handle is dragged, the panel follows ceX/ceY. drawTradeSel then stores
		// that position as the new hit area.
		if (grabedTradeSel) {
			tradeSelX = ceX;
			tradeSelY = ceY;
		}
		drawTradeSel(backG, tradeSelX, tradeSelY);

		if (theTrade != null)
			drawTrader(backG, theTrade);

		if (showFeld || showFeldUser) {
			drawFelder(backG);
		}

		// The held card is drawn last, above all panels, at the drag position.
		if (grabedHand > -1) {
			drawBigCard(backG, grabedHand & 31, ceX, ceY);
			if (highlightErnte) {

				backG.setColor(new Color(255, 0, 0, 64));
				backG.fillRect(ceX, ceY, bigKartenWidth, bigKartenHeight);

				backG.setFont(fontDefault);
				fm = backG.getFontMetrics();

				backG.setColor(Color.black);
				int oyy = bigKartenHeight / 2 - 3 * fm.getHeight() / 2;
				backG.drawString(localStrings[3], ceX 	+ bigKartenWidth	/ 2 - fm.stringWidth(localStrings[3]) / 2, ceY	+ oyy);
				backG.drawString(localStrings[4],ceX + bigKartenWidth / 2 - fm.stringWidth(localStrings[4]) / 2, ceY+ oyy+ fm.getHeight());
				backG.drawString(localStrings[5], ceX+ bigKartenWidth / 2 - fm.stringWidth(localStrings[5]) / 2, ceY + oyy
						+ 2 * fm.getHeight());

			}
		}

		if (grabedTrade > -1) {
			drawBigCard(backG, grabedTrade & 31, ceX, ceY);
			if (highlightErnte) {
				backG.setColor(new Color(255, 0, 0, 64));
				backG.fillRect(ceX, ceY, bigKartenWidth, bigKartenHeight);

				backG.setFont(fontDefault);
				fm = backG.getFontMetrics();

				backG.setColor(Color.black);
				int oyy = bigKartenHeight / 2 - 3 * fm.getHeight() / 2;
				backG.drawString(localStrings[3], ceX	+ bigKartenWidth / 2 - fm.stringWidth(localStrings[3]) / 2,ceY + oyy);
				backG.drawString(localStrings[4], ceX+ bigKartenWidth  / 2 - fm.stringWidth(localStrings[4]) / 2,ceY + oyy + fm.getHeight());
				backG.drawString(localStrings[5], ceX + bigKartenWidth / 2 	- fm.stringWidth(localStrings[5]) / 2,ceY  + oyy+ 2 * fm.getHeight());

			}
		}

		if (markerDrag > -1)
			backG.drawImage(bohnImg[markerDrag == 0 ? 13 : markerDrag == 2 ? 14 : 43], 
					ceX, ceY, null);

		// The hover bubble waits until the mouse has rested for 500 ms.
		if (bubbleInfo > -1 && System.currentTimeMillis() - lastMove >= 500)
			drawBubble(backG, bubbleInfo, bubbleAmount, mx, my);

		backG.dispose();

	}

	/**
	 * Lays the current trades out left to right, wrapping to a new row 106 scaled pixels lower
	 * when the next box would pass rightB. Each box is measured first with calc true, then drawn,
	 * and its click rectangle is stored in tradePlaces.
	 */
	public void drawTrades(Graphics g, int tx, int y) {

		int x = tx, rightB = tx + 690 * getWidth() / 1220;

		byte[][] trades = curTrades;
		Rectangle[] places = tradePlaces;
		for (int i = 0; i < trades.length && i < places.length; i++) {
			int trWi = drawTrade(backG,trades[i], x, y, true);

			if (x + trWi + spacing * 2 > rightB) {
				x = tx;
				y += 106 * getWidth() / 1220;
			}
			x += spacing;

			drawTrade(backG,trades[i], x, y, false);
            places[i] = new Rectangle(x, y, trWi, smKartenHeight * 2 + pix2 * 2);

            x += trWi + spacing;
		}
	}

	/**
	 * True if either side of the trade contains type 0, which drawTrade shows as the question-mark
	 * card.
	 */
	public boolean hasQuestionMark(byte[] trade) {
		int si= (int) trade[3];
		for (int i=0;i<si;i++){
			if (trade[4+i]==0) return true;
		}
		for (int i=0;i<trade.length-si-4;i++){
			if (trade[4 + si + i]==0) return true;
		}
		return false;
	}

	/**
	 * Draws one trade as a two-row box in the owner's colour and returns its width: one small card
	 * per distinct type on the busier side. With calc true it only returns that width.
	 */
	public int drawTrade(Graphics g, byte[] trade, int x, int y, boolean calc) {
		int[] u = new int[9];
		int[] v = new int[9];
		int sp = trade[0];
		int si = (int) trade[3];
		int uc = 0, vc = 0;

		for (int i = 0; i < si; i++)
			u[(int) trade[4 + i]]++;
		for (int i = 0; i < trade.length - si - 4; i++)
			v[(int) trade[4 + si + i]]++;

		for (int i = 0; i < u.length; i++) {
			if (u[i] > 0)
				uc++;
			if (v[i] > 0)
				vc++;
		}

		if (calc)
			return (uc > vc ? uc : vc) * smKartenWidth;

		// Sides are swapped for trades the local player owns, so the same side always lands in the
		// same row.
		if (sp == iAmId){
			int[] tmp = u;
			u = v;
			v = tmp;
		}

		g.setColor(cols[sp]);
		g.fillRect(x - pix2, y - pix2, (uc > vc ? uc : vc) * smKartenWidth	+ pix2 * 2, smKartenHeight * 2 + pix2 * 2);
		
		// The trade of the player on turn gets a white outline.
		if (sp==currentPlayer){
			g.setColor(Color.white);
			g.drawRect(x - pix2, y - pix2, (uc > vc ? uc : vc) * smKartenWidth + pix2 * 2-1, smKartenHeight * 2 + pix2 * 2-1);
		}
		
		g.setFont(smallFont);

		int sx = x;

		for (int i = 0; i < u.length; i++) {
			if (u[i] > 0)
				g.drawImage(bohnCard[smCard + i], sx, y, null);
			if (u[i] > 1)
				drawBorderdString(g, Color.black, Color.white, ""+ u[i], sx,y + 14 * getWidth() / 1220);
			if (u[i] > 0)
                sx+=smKartenWidth;
		}

		int sx1 = x;

		for (int i = 0; i < v.length; i++) {
			if (v[i] > 0)
				g.drawImage(bohnCard[smCard + i], sx1, y + smKartenHeight, null);
			if (v[i] > 1)
				drawBorderdString(g, Color.black, Color.white, ""+ v[i], sx1,	y + smKartenHeight + 14 * getWidth() / 1220);
			if (v[i] > 0)
                sx1+=smKartenWidth;
		}

		return (uc > vc ? uc : vc) * smKartenWidth;

	}

	/**
	 * Draws card w at big size: a white rounded base, the picture and the type icon
	 * bohnImg[type+33] ("ic0.png" to "ic7.png" for types 1..8), plus the red and green markers
	 * when flag bits 32 or 64 are set. It always paints on backG and ignores g, so it only works
	 * during paintComponent.
	 */
	public void drawBigCard(Graphics g, int w, int x, int y) {
		
		backG.setColor(Color.white);
		backG.fillRoundRect(x,y,bigKartenWidth,bigKartenHeight,bigKartenRound,bigKartenRound);
		
		backG.drawImage(bohnCard[(w & 31) + bigCard], x+bigKartenRound/2, y+bigKartenRound/2, null);
		backG.drawImage(bohnImg[(w & 0x1f) + 33], x + bigKartenWidth - smKartenWidth, y, null);
		
		
		if ((w & 32) == 32)
			backG.drawImage(bohnImg[13], x + bigKartenWidth - markerH, y + bigKartenHeight - 2 * markerH, null);
		if ((w & 64) == 64)
			backG.drawImage(bohnImg[14], x + bigKartenWidth - markerH, y + bigKartenHeight - markerH, null);
		
	}

	/**
	 * Draws the two face-up table cards in a panel coloured for the player on turn, and stores its
	 * position for selTisch. A slot shows the empty image while it is empty, held (grabedPlace -1
	 * or -2) or handed into the trade.
	 */
	private void drawTisch(Graphics g, int lx, int ly) {
		tischX = lx;
		tischY = ly;
		int oy  = ly;

		g.setFont(fontDefault);
		int fullW= 2 * bigKartenWidth +3* spacing; 
		FontMetrics fm = g.getFontMetrics(fontDefault);
		
		if (currentPlayer>-1){
			drawShadow(g, lx + spacing, oy - fm.getHeight() + spacing, 
				fullW, fm.getHeight()+bigKartenHeight+spacing);
		
			g.setColor(cols[currentPlayer]);
			g.fillRect(lx, 		oy  - headH - 2 * pix2, fullW, headH + 2 * pix2
					+ bigKartenHeight + spacing);
	
			g.setColor(cols[currentPlayer].darker());
			g.fill3DRect(lx + pix2, oy - headH - pix2, fullW - 2 * pix2, headH, false);
			g.drawImage(bohnImg[16], lx + pix2, oy - headH - pix2, null);
	
			g.setColor(Color.black);
			g.drawRect(lx,         oy - headH - 2 * pix2, fullW, headH + 2 * pix2	+ bigKartenHeight + spacing);
			
			if (	spielerName!=null&&spielerName[currentPlayer]!=null
					&&spielerName[currentPlayer].length()>0)
			drawBorderdString(g, Color.white, Color.black,spielerName[currentPlayer],
				lx+fullW/2-fm.stringWidth(spielerName[currentPlayer])/2, 
				oy - headH - 2 * pix2 + fm.getAscent());
		}
		
		if (tisch[0] != 0&& grabedPlace != -1&&!resolved.contains(-1))
			drawBigCard(g, tisch[0], lx + spacing, oy);
		else
			g.drawImage(bohnImg[19], lx + spacing, oy, null);

		if (tisch[1] != 0&& grabedPlace != -2&&!resolved.contains(-2))
			drawBigCard(g, tisch[1], lx + bigKartenWidth + spacing +spacing,
					oy);
		else
			g.drawImage(bohnImg[19], lx + bigKartenWidth + spacing +spacing, oy,null);

	}

	/**
	 * Draws the scoring bubble for a card type: one column per scoring step, with its coin stack
	 * and card count. The highest step whose count is at or below amount is printed in red. For
	 * example 4 cards of type 2 highlight the third step (4 cards, 3 coins). The bubble is shifted
	 * left or up to stay on screen.
	 */
	public void drawBubble(Graphics g, int kartentyp, int amount, int x, int y) {
		if (kartentyp < 0)
			return;
		
		kartentyp &= 31;
		
		int c = (kartenWertungen[kartentyp].length - 2) / 2;

		int wid = c * 50 * getWidth() / 1220 + 2 * spacing;

		if (x + wid > getWidth() - pix2)
			x = getWidth() - pix2 - wid;

		if (y + 100 * getWidth() / 1220 > getHeight() - pix2)
			y = getHeight() - pix2 - 100 * getWidth() / 1220;

		g.setColor(Color.white);
		g.fillRect(x, y, wid, 100 * getWidth() / 1220);

		g.setColor(Color.black);
		g.drawRect(x, y, wid, 100 * getWidth() / 1220);

		int sx = x + spacing;

		g.setFont(fontDefault);

		FontMetrics fm = g.getFontMetrics();
		int redPos = -1;

		for (int i = c - 1; i >= 0; i--)
			if (amount >= kartenWertungen[kartentyp][i * 2 + 2]) {
				redPos = i;
				break;
			}

		for (int i = 0; i < c; i++) {
			int anzKarten = kartenWertungen[kartentyp][i * 2 + 2];

			for (int j = 0; j < kartenWertungen[kartentyp][i * 2 + 3]; j++)
				backG.drawImage(bohnImg[0], sx + (i * 50 + leftTaler[j + i & 7])
						* getWidth() / 1220, y + (50 - 10 * j) * getWidth()
						/ 1220, this);
			drawBorderdString(backG, redPos == i ? Color.red : Color.white, Color.black, ""+ anzKarten, sx
					+ (i * 50 + 20) * getWidth() / 1220 - fm.stringWidth(""+ anzKarten) / 2,
					y + 92 * getWidth() / 1220);

		}
		backG.setFont(fontBohne);
		drawBorderdString(backG, Color.black, Color.white,namenBohne[kartentyp], sx + wid / 2
				- fm.stringWidth(namenBohne[kartentyp]) / 2, y + 20
				* getWidth() / 1220);

	}

	/**
	 * Returns -1 or -2 for the first or second table slot and 0 for a miss. Callers index tisch
	 * with -result-1.
	 */
	public int selTisch(int x, int y) {

		if (x > tischX + spacing && y > tischY
				&& x < tischX + bigKartenWidth + spacing
				&& y < tischY + bigKartenHeight) {
			return -1;
		}
		if (x > tischX + bigKartenWidth + 2 * spacing && y > tischY
				&& x < tischX + 2 * bigKartenWidth + 2 * spacing
				&& y < tischY + bigKartenHeight) {
			return -2;
		}

		return 0;
	}

	// RUN MISC
	public void run() {
		while (!quit) {
			try {
				Thread.sleep(50);
			} catch (Exception re) {
			}
			
			
			if(	currentSpeech.size()>0 && System.currentTimeMillis()>readyTimer){
				int samp=currentSpeech.removeFirst();
				playSound(samp);
				readyTimer=System.currentTimeMillis()+sampLen[samp];
			}

			if (System.currentTimeMillis() - lastPress > 10000 && phase == 2
					&& !idleSent) {
				idleSent = true;
				System.err.println("Ticki");

				Data dat = master.makeData(702);
				dat.v.addElement(new Integer(1));

				master.sendDataObject(dat);
			}

			if (System.currentTimeMillis() - lastMove > 500 && bubbleInfo > -1
					&& !painted) {
				painted = true;
				repaint();
			}
		}
	} // run

	/**
	 * Fixed estimate of 20 MiB (20971520 bytes), independent of the images actually loaded.
	 */
	public long getMemoryUsage(){ return (long)1024*1024*20; }
}
