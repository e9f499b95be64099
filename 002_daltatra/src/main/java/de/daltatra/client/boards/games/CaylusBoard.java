/*
 * Runs a multiplayer board game on the client side and turns mouse input into moves. State and
 * animation vectors arrive through getData into the history queue. The run thread applies them one
 * at a time via getBoard, sets up and times piece flights, and triggers repaints, while paint
 * builds the whole board in master's offscreen Graphics from the shared fields. getBoard and
 * workAction switch the input mode (worker placement, vogt drag, action chooser, favor window,
 * building placement); the mouse handlers read those modes and answer through the send methods,
 * each of which posts a type 700 message. initPics must run, through localInit or changeBoard,
 * before painting, since it loads the images and scales every layout coordinate for the current
 * mode.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

public class CaylusBoard extends LocalPanel implements ClientPanel, Runnable
{
	/**
	 * animSleep is the run loop's tick in milliseconds and animLength is the number of ticks one
	 * piece's flight takes. animDelta, 4 with these values, is the tick gap between the launches
	 * of successive pieces, so n pieces finish after animLength+(n-1)*animDelta ticks.
	 */
	int	animSleep=50;
	int	animLength=16;
	int	animDelta=animLength/4;
	
	boolean	streetBubble=false;
	
	/**
	 * Size of every per-player array; getData also reads exactly this many names for type 702.
	 */
	final static int mitsp=5;
	
	Color	brightBrown		= new Color(0xb29577);
	
	Font	bigFont			= new Font("TimesRoman",Font.BOLD,32);
	Font	nameFont			= new Font("TimesRoman",Font.PLAIN,12);
	Font	nameFont1		= new Font("TimesRoman",Font.PLAIN,10);
	Font	nameFont2		= new Font("TimesRoman",Font.PLAIN,14);
	Font	nameFont3		= new Font("TimesRoman",Font.BOLD,22);
	/**
	 * Fonts for the standings list, indexed by rank, so the leader's line uses the largest font.
	 */
	Font[]	sizeFonts		= {nameFont2,nameFont,nameFont,nameFont1,nameFont1};

	Color	shadowCol		= Color.black;
	
	/**
	 * Player colors indexed by player number, used for names in panels, standings and the
	 * current-player line.
	 */
	Color	col[] = {
  	 new Color(0x5a8eb4),	new Color(0xc34b52),
  	 new Color(0x424242),	new Color(0xec6722),	new Color(0x4ac747)
	};
	
	/**
	 * Number colors: entry 0 for money and the free-worker count, entries 1 to 5 for the five
	 * resource counts drawn in drawPlayer.
	 */
	Color	rscol[]={
		new Color(0xc0c0c0), new Color(0xd669d2),
		new Color(0x874c3d), new Color(0x727272),
		new Color(0x7241c3), new Color(0xeccc26)
	};
	
	/**
	 * Six x,y pairs at full scale. initPics scales them into special, which getCoor reads for
	 * location kind 4 and paint reads (pairs 2 to 4) to place the three phase images.
	 */
	int[] specialTmpl={
		100,100,	536,330,	1159,435,
		441,478,	443,633,	410,392, 
		};
	int[]		special;
	
	/**
	 * Worker spots as x,y pairs at full scale. initPics scales them with a random jitter, then
	 * overwrites pairs 4 to 8, which share two base points, with fixed offsets so those workers
	 * sit apart. getCoor reads them for location kind 1.
	 */
	int[] popTmpl={
		377,84,	 477,84,   577,84,   677,84, 	677,184, 
		677,184, 	677,184,	577,184,	577,184,   168,212,
		58,234,	30,336,	149,355,	269,364,	389,374,	510,378,
		629,382,  749,385,	870,390,	990,410,  1100,470,
		980,512,  860,512,  740,512,  620,512,  500,512,
		380,512,  260,516,  140,526,   20,576,  140,646,
		260,656,  380,666,  500,676,	620,686,  740,686,
		860,690
	};	
	
	int[]	pops;
	
	/**
	 * One flag per street place; 1 makes paint skip the tile. The flagged places 0 to 5, 12, 13
	 * and 21 are the same ones showBubble maps to the extra tile images.
	 */
	int[]	drawIt = {
		1,1,1,1,1,1,
		0,0,0,0,0,0,
		1,1,0,0,0,0,
		0,0,0,1,0,0,
		0,0,0,0,0,0,
		0,0,0,0,0,0,
		0,0,0,0,0,0,
		0,0,0,0,0,0,
		0,0,0,0,0,0,
		0,0,0,0,0,0,
		0,0,0,0,0,0,
		0		};
		
	/**
	 * Top-left corners of the board places as x,y pairs at full scale. Pair 40 is where the
	 * chooser opens for place 40, the number sendWorkerPlace sends for a click in the schloss
	 * rectangle.
	 */
	int[]	placesTmpl={
		377,84,	 477,84,   577,84,   677,84, 	677,184, 
		577,184,	  168,212,   58,234,   30,336, 	149,355,
		269,364,    389,374,	510,378,	629,382, 	749,385,
		870,390,	  990,410, 1100,470,   980,512,	860,512,
		740,512,    620,512,	500,512,	380,512,	260,516,
		140,526,	   20,576,	140,646,	260,656,	380,666,
		500,676,	 620,686,	740,686,	860,690,	
		0,0,0,0,0,0,0,0,0,0,0,0,100,30
		};
		
	int[]		places;
	
	/**
	 * Five x,y pairs that initPics copies, scaled, into pops pairs 42 to 46.
	 */
	int[] schlossPlTmpl={
		250,85, 267,104, 291,116,	317,124,	343, 126		
	};
	
	int[]		schlossPl = new int[10];
	
	/**
	 * Player names by player number; getData type 702 fills the first mitsp entries.
	 */
	String[]	spielerName = new String[]{"","","","","","",""};

	Graphics	backG;
	
	/**
	 * Scale numerator per mode(): each template coordinate becomes value*mo[mode()]/4, so modes 1,
	 * 2 and 3 draw at one half, three quarters and full size; 377 in mode 1 becomes 188.
	 */
	int[] mo			={0,2,3,4};
	
	/**
	 * caylusImg is filled in this order, so the trailing index numbers are the indexes the drawing
	 * code uses.
	 */
	String[] imageNames = {
		"bg.jpg", 		//  	 0
		"choosert.png",		//  	 1
		"chooserc.png", 	//  	 2
		"chooserb.png", 	//  	 3
		"rssel.png", 		//  	 4
		"rs1.png", 			//  	 5 
		"rs2.png", 			//  	 6
		"rs3.png", 			//  	 7
		"rs4.png", 			//  	 8
		"rs5.png",			// 		 9
		"rs6.png", 			//  	10
		"whitesel.png", 	// 	 	11
		"foursel.png",		//   	12
		"geld.png",			//		13
		"selarrow.png",		//		14
		"close.png", 		// 		15
		"select.png",		// 		16
		"ok.png",			//		17
		"pl0.png",			//		18
		"pl1.png",			//		19
		"pl2.png",			//		20
		"pl3.png", 			//		21 
		"pl4.png", 			//		22
		"pop0.png",			//		23
		"pop1.png",			//		24
		"pop2.png", 		//		25
		"pop3.png", 		//		26
		"pop4.png", 		//		27
		"popshadow.png",	//		28
		"seneschall.png", 	//		29
		"vogt.png", 		//		30
		"tok0.png", 		//		31
		"tok1.png", 		//		32
		"tok2.png", 		// 		33
		"tok3.png",			//  	34
		"tok4.png", 		//  	35
		"tokshadow.png", 	//  	36
		"house0.png", 		//  	37
		"house1.png", 		//  	38
		"house2.png", 		//  	39
		"house3.png",		//  	40
		"house4.png", 		//  	41
		"guenste.gif", 		//  	42
		"rsb1.png", 		//  	43
		"rsb2.png", 		//  	44
		"rsb3.png", 		//  	45
		"rsb4.png", 		//  	46
		"rsb5.png", 		//  	47
		"rsb6.png", 		//  	48
		"aktiobut.gif", 	//  	49
		"lilie.png", 		//  	50
		"gunstchooser.png",	//  	51
		"playerbg.jpg", 	//  	52
		"4but.gif", 		//  	53
		"4buth.gif",		//  	54
		"schild.png", 		//  	55
		"phase1.png", 		//  	56
		"phase2.png", 		//  	57
		"phase3.png", 		//  	58
		"disp0.png", 		//  	59
		"disp2.png", 		//  	60
		"disp1.png", 		//  	61
		"disp3.png", 		//  	62
		"disp4.png", 		//  	63
		"wertung0.gif", 	//  	64
		"wertung1.gif", 	//  	65
		"wertung2.gif", 	//  	66
		"rahmen0.png", 		// 		67
		"rahmen1.png", 		// 		68
		"ende0.gif", 		// 		69 
		"ende1.jpg", 		// 		70
		"back.png",			//		71 backsel
		"helper.gif"		//		72			
	};
	
	Image[] caylusImg;
	/**
	 * Entries 32 to 72 are the loaded p1 to p41 images; entries 0 to 31 are copies of 32 to 63
	 * scaled to tileSize for drawing on the board.
	 */
	Image[] tileImg = new Image[74];
	/**
	 * Action button images. initPics loads only codes 10 to 27, the action codes drawChooserBut is
	 * given.
	 */
	Image[] aktImg = new Image[32];
	
	int		anzSpieler=0;
	int		iAmId=-1;

	boolean	laufendesSpiel;
	boolean	iAmPlaying=false;
	int		currentPlayer=-1;

	int		phase=-1;
	int		round=-1;
	
	/**
	 * End-of-game table with three numbers per player. An empty array hides it, and a click inside
	 * it empties it again.
	 */
	int[][] ende=new int[0][0];
	
	boolean	noResponse=false;
	
	/**
	 * Of these only jpc is used; it counts run-loop ticks since the current animation started.
	 */
	int		jpx,jpy,jpvx,jpvy,jpc;
	
	/**
	 * Hop heights of a flying piece, indexed by rjpc*16/animLength, so the 17 entries cover a
	 * flight from launch to landing.
	 */
	int[]	jiy={0, 4,6,8,10,12,13,14,14,13,12, 10,8,6, 4,0,0};
	
	/**
	 * Shared by the run thread and painting: 0 idle, 2 an animation vector was taken but not yet
	 * set up, 1 pieces are flying.
	 */
	volatile int		animation=0;
	/**
	 * Per flying piece: object code, source location pair, and start and end points. run rebuilds
	 * all of them from animationArr.
	 */
	int[]	flying;
	int[]	fsP1,fsP2;
	Point[]	fp,fpt;
	int		animParm=0;
	/**
	 * Five bytes per piece: object code, source kind and index, target kind and index, with kinds
	 * as read by getCoor.
	 */
	byte[]	animationArr;
	
	/**
	 * Received state and animation vectors. run consumes one per tick, and only while no animation
	 * is in progress.
	 */
	Vector	history=new Vector();
	/**
	 * One byte per place: the low five bits are the tile and bits 5 to 7 the owner. Owner 6 leaves
	 * the place undrawn and without a bubble; owner 7 draws the tile without an owner marker.
	 */
	byte[]	strasse=new byte[37];
	int[]	punkte=new int[mitsp];
	/**
	 * rs[p][0] is money and rs[p][1..5] the five resources; gunst holds each player's level on
	 * four tracks; arbeiter holds worker positions, where a negative value counts as a worker
	 * still at hand and other values index pops.
	 */
	byte[][]	rs=new byte[mitsp][6],gunst=new byte[mitsp][4],arbeiter=new byte[mitsp][6];
	/**
	 * Owner of each of the 30 castle slots, -1 if empty. Slots 0-5, 6-15 and 16-29 form the three
	 * blocks, two slots per column.
	 */
	byte[]	schloss=new byte[30];
	/**
	 * Low nibble: the player's panel cell, two per row. High nibble: the 1-based order on the
	 * bridge, 0 if not there.
	 */
	byte[]	gepasst=new byte[mitsp];
	byte[]	anzGunst=new byte[mitsp];
	/**
	 * Per player, how many of that player's castle houses paint marks white; the last ones in slot
	 * order get the mark.
	 */
	byte[]	aktSchloss=new byte[mitsp];
	/**
	 * burgStufe selects the castle stage image and limits how far a favor track may advance;
	 * gunstGenutzt has bit i set when track i may not be used now.
	 */
	byte	burgStufe=0;
	byte	gunstGenutzt=0;
	byte	display=1;
	/**
	 * Place indexes where the vogt and seneschall are drawn, as location kind 5.
	 */
	byte	vogt=14;
	byte	seneschall=15;
	
	/**
	 * Set on a 1.1 runtime: images then come from gif copies and highlights are drawn opaque.
	 */
	boolean	isSimple=false;
	
	/**
	 * Three lists of building tile numbers, shown as a popup by clicking buttons 0 to 2.
	 */
	IntVector[] gebVorrat=new IntVector[3];

	/**
	 * Pending action: player, place, then selection bytes; getBoard turns an empty array into
	 * null.
	 */
	byte[]	aktAktion=new byte[0];
	
	// x der drei Bloecke, y, dx, dy
	int[] schlossTmpl={
		378,460,593,4,26,34};
		
	int[]	schlossPos=new int[6];
	
	/**
	 * Packed pending builds: low 8 bits are the place and the owner starts at bit 10; toBuildBlue
	 * entries also carry the tile from bit 20.
	 */
	IntVector toBuild		= new IntVector();
	IntVector toBuildBlue	= new IntVector();

	/**
	 * The layout values below are the mode 1 results; initPics recomputes all of them from
	 * full-scale constants for the current mode, e.g. gunstW 192 is 384*2/4.
	 */
	int		gunstW=192;
	int		gunstH=128;
	int		gunstD=32;
	int		vogtX=12,vogtY=6;
	int		schlossX1=118,schlossY1=42,schlossX2=184,schlossY2=89;
	int		brueckeX1=138,brueckeY1=104,brueckeX2=286,brueckeY2=163;
	int		plPlaceX=391,plPlaceY=3,plPlaceDX=110,plPlaceDY=60;
	int		plNameC=60,plNameY=10,plRsNrY=53,plRsNrX=50;
	int		plRsX=17,plRsY=12,plRsDX=12,plRsDY=4,plRsDX2=5;
	int		plGeldX=16,plGeldY=34,plGeldSX=25,plGeldSY=48;
	int		plPopX=94,plPopY=11,plPopSX=90,plPopSY=21;
	int		pix2=2;
	int		pix5=5;
	int		subC4=7,subCArX=25,subCArY=12;
	int		subCBoX=8,subCBoY=28,subCBoD=16;
	int		subC4Width=36,subC4Right=58;
	int		subCBoxSize=14,subCBoWX=4;
	int		subCBoxCenter=32;
	int		maxX=610,maxY=392;
	int		tileSize=45;
	int		chooserTH=49,chooserClose=8;
	int		chooserCloseW=20,chooserButX=14,chooserButY=6;
	int		chooserButW=79,chooserButH=45,chooserRBX=90;
	int		gunstX=58,gunstY=14,gunstDX=25;
	int		popShX=-2,popShY=12,vogtShY=8;
	int		brueckeX=256,brueckeY=144,brueckeDX=-26;
	int		gunstRXY=8;
	int		butX=504,butY=123,butDX=25,reihenfolgeY=300;
	int		schlossHouseW=11,schlossHouseH=20;
	int		endeHoehe=105,	endeMaxStr=120,endeMinStr=24,
			endePosX=40,endePosY=40,endeHead=62;
	int		rsbDX=30,helperX=562,helperY=178;
			
	/**
	 * Player the current action belongs to; the resource sub-choosers check this player's stock.
	 */
	int		forPlayer=-1;

	/**
	 * Place being resolved; each message sent back carries it, and paint frames it.
	 */
	int		aktPlace=-1;
	/**
	 * 1 while the chooser is dragged with the meta button, 2 while the favor window is. selDragX/Y
	 * hold the grab offset and are -1 when nothing is dragged.
	 */
	int		dragTyp=0;
	int		selDragX=-1,selDragY=-1;
	
	int		houseDisplayX,houseDisplayY;
	/**
	 * Which gebVorrat list (0 to 2) is shown as a popup, -1 for none.
	 */
	int		houseDisplay=-1;
	
	int		mouseX=0,mouseY=0;
	/**
	 * Mouse events set stillC to 8. run counts it down and calls showBubble on the ninth quiet
	 * tick, about 450 ms at animSleep 50. bubbleOn is the tile in the bubble, -1 for none.
	 */
	int		stillC=-1,bubbleOn=-1;
	/**
	 * Castle block (0 to 2) under the mouse, -1 for none; paint shows that block's scoring image
	 * at the cursor.
	 */
	int		schlossOver=-1;
	/**
	 * Choice bytes: up to two groups, each ended by a 0, which convSelection splits into
	 * selectionMod.
	 */
	byte[]	selection={30,3,4,5,0,6,8,23,11,0};
	byte[][] selectionMod;
	int		selectionAnz=0;
	/**
	 * selectionX of -1 hides the chooser; otherwise selectionX/Y is its clamped corner.
	 * selectionSub is -1 on the top level and otherwise names the group whose sub-choosers are
	 * open.
	 */
	int		selectionX=-1,selectionY=-1,selectionSub=1;
	int		highAktionSel=-1;
	/**
	 * houseSel is the building chosen in a building chooser. houseSubSel is above -1 while the
	 * building picker grid is open at houseSelX/Y with size houseSelW/H.
	 */
	int		houseSel=-1,houseSubSel=-1;
	int		houseSelX=-1,houseSelY=-1,houseSelW=-1,houseSelH=-1;
	/**
	 * Building being dragged to a place, -1 for none.
	 */
	int		houseDrag=-1;
	/**
	 * Player whose worker follows the mouse, -1 when no worker is being placed.
	 */
	int		workerPlace=-1;
	/**
	 * vogtDrag is above -1 while the vogt follows the mouse; vogtPos is the target offset from
	 * vogt, with 64 meaning no valid place is under the mouse.
	 */
	int		vogtDrag=-1,vogtPos=-1;
	// je Aktion (w-10): Index 2*(w-10) linker, 2*(w-10)+1 rechter Unterauswahl-Typ
	byte[][] chooserFine= {
			{},		// 0
			{},		// 1
			{},		// 2
			{},		// 3
			{16,16},	// 4
			{},			// 5
			{16,16,16,16},	// 6
			{},		 // 7
			{},		 // 8
			{16},	 // 9
			{},		 // 10
			{16},	 // 11
			{},		 // 12
			{16,16},		// 13
			{},			// 14
			{},			// 15
			{},			// 16
			{},			// 17
			{}, 		// 18
			{},			// 19
			{}, 		// 20
			{},			// 21
			{32},		// 22
			{},			// 23
			{32},		// 24
			{},			// 25
			{}, 		// 26
			{}, 		// 27
			{}, 		// 28
			{}, 		// 29
			{32}, 		// 30 
			{16,16}, 	// 31
			{32,32,1},	// 32
			{},			// 33
			{},			// 34
			{}};		// 35
			
	/**
	 * Picked value per sub-chooser slot: [0] for the right-hand sub-chooser, [1] for the left-hand
	 * one; 0 means the slot is still open.
	 */
	byte[][] fineSel = new byte[2][5];

	/**
	 * 0 while the read-only favor overview is shown, -1 otherwise.
	 */
	int		showGuenste=-1;
	int		showGuensteX=-1,showGuensteY=-1;
	/**
	 * Player whose favor choice window is open, -1 for none; it is only drawn and clickable for
	 * this client's own id.
	 */
	int		showGuensteWindow=-1;
	int		showGuensteWX=-1,showGuensteWY=-1;
	
	/**
	 * Hovered favor cell as column and track; both become -1 when no cell can be chosen.
	 */
	int		gunstSelX=1,gunstSelY=2;
	/**
	 * Standings order: player numbers that paint re-sorts by score on every frame.
	 */
	int[]	rf={0,1,2,3,4,5};
	/**
	 * Hovered button among the four at butX, -1 for none; 0 to 2 open the building lists, 3 the
	 * favor overview.
	 */
	int		butHigh=-1;
	long	yourMoveStart=0;
	
	/**
	 * True when a building is chosen through a favor (place above 100); the chooser then asks for
	 * one resource instead of two.
	 */
	boolean	gunstBau=false;

	/**
	 * Packed workers for painting, position<<8 | player; 30 entries fit five players with six
	 * workers each.
	 */
	int[]	sortA=new int[30];
	
	// --------------------------------------------------
	
	public CaylusBoard()
  {
		}
  
  /**
   * Modes 1 and 2 are always offered; mode 3 only when the client runs stand-alone.
   */
  public boolean hasMode(int mo)
	{
		return mo==1 || mo==2 ||
					(Client.standAlone && mo==3); 
		}
 	
	/**
	 * Reloads the images and rescales the layout for the new board's mode.
	 */
	public void changeBoard(BaseBoard old) 
	{	
		initPics();
		}

	public void drawLocatedObj(Graphics g, int obj,int pos1,int pos2)
	{
		drawLocatedObj(g,obj,pos1,pos2,0);		
		}
		
	/**
	 * Hides a piece at its source once its flight has started. Piece i launches at tick i*4, which
	 * equals animDelta with the present settings, so from then on only the flight code in paint
	 * draws it.
	 */
	public void drawLocatedObj(Graphics g, int obj,int pos1,int pos2,int h)
	{
		if (animation==1) for (int i=0;
			i<flying.length;i++)
		{
			if (jpc-i*4>=0 && flying[i]==obj && fsP1[i]==pos1 && fsP2[i]==pos2) 
				return;
			}
		Point p = getCoor(pos1,pos2);
		drawObj(g,obj,p.x,p.y,h);
	}

	/**
	 * Draws by object code: 0 coin, 1 to 5 resources, 8 and 9 centered; 6 and 7 from the top-left;
	 * 10 to 14 workers, lifted by h while their shadow moves down by h; 20 to 51 board tiles and
	 * 60 to 64 player markers centered at tile size; 65 to 79 three kinds of scoring panel, five
	 * codes per kind, each with a player name.
	 */
	public void drawObj(Graphics g, int obj,int x, int y, int h)
	{
		if (obj==0) g.drawImage(caylusImg[13],x-caylusImg[13].getWidth(null)/2,y-caylusImg[13].getHeight(null)/2,null);
		if (obj==6) g.drawImage(caylusImg[30],x,y,null);
		if (obj==7) g.drawImage(caylusImg[29],x,y,null);
		if (obj==8) g.drawImage(caylusImg[55],x-caylusImg[55].getWidth(null)/2,y-caylusImg[55].getHeight(null)/2,null);
		if (obj==9) g.drawImage(caylusImg[50],x-caylusImg[50].getWidth(null)/2,y-caylusImg[50].getHeight(null)/2,null);
		if (obj>0 && obj <6) g.drawImage(caylusImg[4+obj],
			x-caylusImg[4+obj].getWidth(null)/2,y-caylusImg[4+obj].getHeight(null)/2,null);
		if (obj>=10 && obj<=14) {
			g.drawImage(caylusImg[28],x+popShX+h,y+popShY+h,null);
			g.drawImage(caylusImg[13+obj],x,y-h,null);
			};
		// Codes 20 to 51 map to the scaled tiles 0 to 31.
		if (obj>=20 && obj<=51) g.drawImage(tileImg[obj-20],x-tileSize/2,y-tileSize/2,null);
		if (obj>=60 && obj<=64) g.drawImage(caylusImg[obj-60+18],x-tileSize/2,y-tileSize/2,null);
		
		// Half the scoring panel's width and height; the name sits 12 pixels below the panel's top
		// edge.
		int abrechW=75;
		int abrechH=42;
			
		if (obj>=65 && obj<=69)
		{
			g.setColor(Color.black);
			g.drawImage(caylusImg[64],x-abrechW,y-abrechH,null);
			g.drawRect(x-abrechW,y-abrechH,abrechW*2,abrechH*2);
			g.drawString(spielerName[obj-65],x-g.getFontMetrics().stringWidth(spielerName[obj-65])/2,y-abrechH+12);
			};
		if (obj>=70 && obj<=74)
		{
			g.setColor(Color.black);
			g.drawImage(caylusImg[65],x-abrechW,y-abrechH,null);
			g.drawRect(x-abrechW,y-abrechH,abrechW*2,abrechH*2);
			g.drawString(spielerName[obj-70],x-g.getFontMetrics().stringWidth(spielerName[obj-70])/2,y-abrechH+12);
			};
			
		if (obj>=75 && obj<=79)
		{
			g.setColor(Color.black);
			g.drawImage(caylusImg[66],x-abrechW,y-abrechH,null);
			g.drawRect(x-abrechW,y-abrechH,abrechW*2,abrechH*2);
			g.drawString(spielerName[obj-75],x-g.getFontMetrics().stringWidth(spielerName[obj-75])/2,y-abrechH+12);
			};
	}
	
	/**
	 * Turns a location kind and index into a point: 1 worker spot, 2 center of a place, 3 center
	 * of a player's panel cell, 4 special point, 5 vogt or seneschall spot on a place, 6 castle
	 * slot. Any other kind gives 0,0.
	 */
	public Point getCoor(int a, int b)
	{
		if (a==1) return new Point(pops[b*2],pops[b*2+1]);
		
		if (a==2) return new Point(places[b*2]+tileSize/2,places[b*2+1]+tileSize/2);
		
		if (a==3) 
		{
			// Example: gepasst 0x23 gives cell 3, so column 1 and row 1.
			int pos = gepasst[b] & 15;
			int pX = plPlaceX + plPlaceDX*(pos % 2)+plPlaceDX/2;
			int pY = plPlaceY + plPlaceDY*(pos / 2)+plPlaceDY/2;
			return new Point(pX,pY);
		};
		
		if (a==4) return new Point(special[b*2],special[b*2+1]); 

		if (a==5) return new Point(places[b*2]+vogtX,places[b*2+1]+vogtY);
		
		if (a==6)
		{
			int w = b;
			int bl = 0;
			// Example at full scale: slot 9 lies in block 1 with w 3, so x = 460+26*1 = 486 and y
			// = 4+34*1 = 38.
			if (b>=16) {bl=2;w-=16;} else if (b>=6) {bl=1;w-=6;} else bl=0;
			return new Point(schlossPos[bl]+schlossPos[4]*(w/2),schlossPos[3]+schlossPos[5]*(w%2));
			}
		
		return new Point(0,0);
	}

	public void run() 
	{
		boolean rep = true;
		// quit is not set in this class; the loop keeps ticking until it is.
		while (!quit) 
		{
			try {Thread.sleep(animSleep);}
			catch (java.lang.InterruptedException e) {};
			// Counts down the rest time set by the mouse handlers and shows the hover bubble when
			// it runs out.
			if (stillC>=0)
			{
				if (--stillC<=-1) showBubble(mouseX,mouseY);
				};
			if (history.size()==0)
			{
				noResponse=false;
			};
			
			// Updates are applied strictly in arrival order. An animation vector sets animation to
			// 2 inside getBoard, so it is set up here right after being taken off the queue.
			if (animation==0 && history!=null && history.size()>0)
			{
			  getBoard((Vect)history.elementAt(0));
			  history.removeElementAt(0);
				rep=true;
				
				// A state vector, or an animation vector without pieces, leaves animation at 0 so
				// the next update can be taken on the next tick.
				if (animation==2 && animationArr!=null && 
					animationArr.length>0) 
				{
					flying = new int[animationArr.length/5];
					fsP1   = new int[animationArr.length/5];
					fsP2   = new int[animationArr.length/5];
					fp=new Point[flying.length];
					fpt=new Point[flying.length];
					for (int i=0;i<flying.length;i++) 
					{
						flying[i]=animationArr[i*5];
						fsP1[i]=animationArr[i*5+1];
						fsP2[i]=animationArr[i*5+2];
						fp[i]=getCoor(animationArr[i*5+1],animationArr[i*5+2]);
						fpt[i]=getCoor(animationArr[i*5+3],animationArr[i*5+4]);
					};
					jpc=0;
					animation=1;
				} else 	animation=0;			  
			};
  	
  		if (animation==1)
  		{
  			// Piece k lands at tick animLength+k*animDelta and its sound plays then; three pieces
  			// land at ticks 16, 20 and 24.
  			jpc++;
  			if (jpc>=animLength) {
  				int w=jpc-animLength;
	  			if (w%animDelta==0) 
	  			{
	  				int obj=flying[w/animDelta];
  					// The sound numbers follow the name list in localInit: 0 coin, 4 to 8 the five
  					// resources, 10 vogt, 1 shield, 2 gunst, 3 worker, 9 build, 11 hammer.
  					switch (obj) 
  					{
  						case 0:playSound(0);break;
  						case 1:playSound(4);break;
  						case 2:playSound(5);break;
  						case 3:playSound(6);break;
  						case 4:playSound(7);break;
  						case 5:playSound(8);break;
  						case 6:
  						case 7:playSound(10);break;
  						case 8:playSound(1);break;
  						case 9:playSound(2);break;
  						case 10:
  						case 11:
  						case 12:
  						case 13:
  						case 14:playSound(3);break;
  						case 60:
  						case 61:
  						case 62:
  						case 63:
  						case 64:playSound(9);break;
  						} 
  					if (obj>=20 && obj<=51) playSound(11);
  					};
  				};
  			// The animation ends when the last piece lands, which lets run take the next queued
  			// vector.
  			if (jpc==animLength+(flying.length-1)*animDelta) animation=0;
				};
		
			// Repaints once after each applied update and on every animation tick.
			if (rep || animation>0)
			{
				rep=false;
				repaint();
			};
		}
	}

	/**
	 * A state vector has more than two elements and is read in a fixed element order that must
	 * match the sender. Anything else is a one-element animation vector, which only flags
	 * animation 2 for run.
	 */
	public void getBoard(Vect v) 
	{
		if (v.size()>2) 
		{
			int c=0;
			laufendesSpiel	= ((Boolean)v.elementAt(c++)).booleanValue();
			round		= ((Integer)v.elementAt(c++)).intValue();
			phase			= ((Integer)v.elementAt(c++)).intValue();
			int curp = currentPlayer;
			currentPlayer	= ((Integer)v.elementAt(c++)).intValue();
			anzSpieler	= ((Integer)v.elementAt(c++)).intValue();
			iAmId	= ((Integer)v.elementAt(c++)).intValue();
			// yourMoveStart is stamped when the turn changes to this client and cleared while
			// another player moves.
			if (curp!=currentPlayer && currentPlayer>=0 && currentPlayer==iAmId) yourMoveStart=System.currentTimeMillis();
			if (iAmId>-1 && currentPlayer!=iAmId) yourMoveStart=0;
			
			punkte = (int[])v.elementAt(c++);
			rs = (byte[][])v.elementAt(c++);
			arbeiter = (byte[][])v.elementAt(c++);
			schloss = (byte[])v.elementAt(c++);
			aktSchloss = (byte[])v.elementAt(c++);
			gepasst = (byte[])v.elementAt(c++);
			// rest packs six single bytes: seneschall, vogt, castle stage, used favor bits,
			// display, current place.
			byte[] rest = (byte[])v.elementAt(c++);
			seneschall = rest[0];
			vogt = rest[1];
			burgStufe = rest[2];
			gunstGenutzt = rest[3];
			display = rest[4];
			aktPlace = rest[5];
			gunst = (byte[][])v.elementAt(c++);
			anzGunst = (byte[])v.elementAt(c++);
			strasse = (byte[])v.elementAt(c++);
			for (int i=0;i<3;i++) gebVorrat[i] = (IntVector)v.elementAt(c++);			
			
			// These defaults come from the phase alone; workAction below may set workerPlace or
			// vogtDrag again from the pending action.
			if (phase==1 && iAmId==currentPlayer) 
			{
				showGuensteWindow = -1; workerPlace=currentPlayer;
				} else workerPlace=-1;	
			if (phase==3 && iAmId==currentPlayer)
			{
				vogtDrag=0;
				} else vogtDrag=-1;
						
			aktAktion	= (byte[])v.elementAt(c++);
			toBuild	= (IntVector)v.elementAt(c++);
			toBuildBlue	= (IntVector)v.elementAt(c++);
			// A null action hides the chooser.
			if (aktAktion.length==0) aktAktion=null;
			if (aktAktion!=null) workAction(aktAktion);
			else {selectionX=-1;
			};
		} else 
		{	
			animationArr = (byte[])v.elementAt(0);
			animation=2;
		};
	}
	
	/**
	 * Reads player and place from the action. Place 100 opens the favor window for that player.
	 * For this client's own action, place 0 starts worker placement, place 2 starts the vogt drag,
	 * and further bytes become the chooser selection, opened at the place or, above 100, next to
	 * the favor window; otherwise the chooser is hidden.
	 */
	public void workAction(byte[] actio)
	{
		if (actio.length>1) 
		{
			forPlayer = actio[0];
			int platz = actio[1];
			aktPlace=platz;
			// Gunsttokenschenken
			if (platz==100) {
					selectionX=-1;
					showGuensteWindow=forPlayer;
					showGuensteWY=10; showGuensteWX=10;
				} else 
				{
					showGuensteWindow=-1;
					if (forPlayer==iAmId) {
						if (platz==0) workerPlace=forPlayer;
						if (platz==2) vogtDrag=0;						
						if (actio.length>2) 
						{
							selection = new byte[actio.length-2];
							for (int i=0;i<actio.length-2;i++) selection[i]=actio[i+2];
							// -1 opens the chooser on its top level.
							selectionSub=-1;
							if (platz>100) {
								// Gunst Bau
								gunstBau=true;
								selectionX=showGuensteWX+10; selectionY=showGuensteWY+10;
							} else {gunstBau=false;
							selectionX=places[platz*2];selectionY=places[platz*2+1];};
						} else 
							{selectionX=-1;selection = new byte[0]; };
					} else 
					{selectionX=-1;selection = new byte[0];};
				};
			};
	}
  
  /**
   * Types 700 and 703 queue vectors for run; 701 sets player count and own id; 702 takes the
   * names; 705 stores the end table; other types are ignored.
   */
  public void getData(int typ,Data dat) 
  {
		switch (typ) 
		{
		  case 700: history.addElement(dat.v); break;
		  case 701: anzSpieler	= ((Integer)dat.v.elementAt(0)).intValue();
		  					iAmId=((Integer)dat.v.elementAt(1)).intValue();
		  repaint();
	    break;
	    case 702: for (int i=0;i<mitsp;i++) spielerName[i]=(String)dat.v.elementAt(i);
	    break;
	  case 703 : history.addElement(dat.v);
	    break;
			case 705 : ende	= (int[][])dat.v.elementAt(0); break;
		  }
	}

	/**
	 * Images load before the sound pack; the result is whatever getSoundPack returns.
	 */
	protected boolean localInit() 
	{
		initPics();		
		return getSoundPack(null,
			new String[] {"coin.au","shield.au",
			"gunst.au","worker.au","food.au","wood.au","stone.au","cloth.au",
			"gold.au","build.au","vogt.au","hammer.au"});
		};

	/**
	 * Rescales fonts, layout values and coordinate tables to mod/4 of their full-scale size, then
	 * loads every image under one MediaTracker ID and waits for them.
	 */
	public void initPics() 
	{
		// Below 1.1 nothing changes here; otherwise the shadow color becomes half-transparent
		// black.
		if (System.getProperty("java.version").startsWith("1.1.")) isSimple = true;
		else shadowCol = new Color(0,0,0,128);
		
		int mod = mo[mode()];
		nameFont		= new Font("TimesRoman",Font.PLAIN,24*mod/4);
		nameFont1		= new Font("TimesRoman",Font.PLAIN,20*mod/4);
		nameFont2		= new Font("TimesRoman",Font.PLAIN,28*mod/4);
		bigFont			= new Font("TimesRoman",Font.BOLD,64*mod/4);
		nameFont3		= new Font("TimesRoman",Font.BOLD,44*mod/4);
		
		sizeFonts		= new Font[]{nameFont2,nameFont,nameFont,nameFont1,nameFont1};

		vogtX=24*mod/4;	vogtY=12*mod/4;
		schlossX1=236*mod/4;schlossY1=84*mod/4;schlossX2=368*mod/4;schlossY2=178*mod/4;
		brueckeX1=277*mod/4;brueckeY1=209*mod/4;brueckeX2=572*mod/4;brueckeY2=326*mod/4;
		plPlaceX=782*mod/4;plPlaceY=6*mod/4;plPlaceDX=220*mod/4;plPlaceDY=120*mod/4;
		plNameC=121*mod/4; plNameY=21*mod/4; plRsNrY=106*mod/4;plRsNrX=100*mod/4;
		plRsX=35*mod/4;plRsY=25*mod/4;plRsDX=24*mod/4;plRsDY=8*mod/4;plRsDX2=10*mod/4;
		plGeldX=32*mod/4;plGeldY=68*mod/4;plGeldSX=51*mod/4;plGeldSY=96*mod/4;
		plPopX=188*mod/4;plPopY=22*mod/4;plPopSX=180*mod/4;plPopSY=42*mod/4;
		
		pix2=4*mod/4;
		pix5=10*mod/4;
		subC4=14*mod/4;subCArX=50*mod/4;subCArY=24*mod/4;
		subCBoX=16*mod/4;subCBoY=56*mod/4;subCBoD=32*mod/4;
		subC4Width=72*mod/4;subC4Right=116*mod/4;
		subCBoxSize=28*mod/4;subCBoWX=8*mod/4;
		subCBoxCenter=64*mod/4;
		maxX=1220*mod/4;maxY=784*mod/4;tileSize=90*mod/4;
		chooserTH=98*mod/4;chooserClose=16*mod/4;
		chooserCloseW=40*mod/4;chooserButX=28*mod/4;
		chooserButY=12*mod/4;chooserButW=158*mod/4;
		chooserButH=90*mod/4;chooserRBX=180*mod/4;
		gunstX=116*mod/4;gunstY=28*mod/4;gunstDX=50*mod/4;
		popShX=-4*mod/4;popShY=24*mod/4;vogtShY=16*mod/4;
		brueckeX=513*mod/4;brueckeY=289*mod/4;brueckeDX=-52*mod/4;
		gunstRXY=17*mod/4;
		butX=1008*mod/4;butY=246*mod/4;butDX=50*mod/4;
		reihenfolgeY=600*mod/4;
		schlossHouseW=22*mod/4;schlossHouseH=40*mod/4;
		endeHoehe=210*mod/4;endeMaxStr=240*mod/4;endeMinStr=48*mod/4;
		endePosX=80*mod/4;endePosY=80*mod/4;endeHead=124*mod/4;

		gunstW=384*mod/4;
		gunstH=256*mod/4;
		gunstD=64*mod/4;
		rsbDX=60*mod/4;
		helperX=1124*mod/4;helperY=356*mod/4;
		
		places = new int[placesTmpl.length];
	  	for (int i=0;i<placesTmpl.length;i++) places[i]=placesTmpl[i]*mo[mode()]/4;

	  	special = new int[placesTmpl.length];
	  	for (int i=0;i<specialTmpl.length;i++) special[i]=specialTmpl[i]*mo[mode()]/4;
	  	
	  	// Room for 48 pairs: popTmpl fills pairs 0 to 36, pairs 42 to 46 take schlossPlTmpl, and
	  	// the rest stay 0.
	  	pops = new int[96];
	  	for (int i=0;i<popTmpl.length;i+=2) 
	  	{
	  		// Each spot moves right by 24+rnd(16) and down by 8+rnd(16) before scaling.
	  		pops[i]=(popTmpl[i]+24+rnd(16))*mo[mode()]/4;
	  		pops[i+1]=(popTmpl[i+1]+8+rnd(16))*mo[mode()]/4;
	  		};
	  	// Example at full scale: pair 4, base (677,184), becomes (743,165).
	  	pops[8]=(popTmpl[8]+66)*mo[mode()]/4;
	  	pops[9]=(popTmpl[9]-19)*mo[mode()]/4;
	  	pops[10]=(popTmpl[10]+66)*mo[mode()]/4;
	  	pops[11]=(popTmpl[11]+14)*mo[mode()]/4;
	  	pops[12]=(popTmpl[12]+66)*mo[mode()]/4;
	  	pops[13]=(popTmpl[13]+46)*mo[mode()]/4;
	  	
	  	pops[14]=(popTmpl[14]+16)*mo[mode()]/4;
	  	pops[15]=(popTmpl[15]+42)*mo[mode()]/4;
	  	pops[16]=(popTmpl[16]+50)*mo[mode()]/4;
	  	pops[17]=(popTmpl[17]+42)*mo[mode()]/4;
	  	
	  	for (int i=0;i<schlossPlTmpl.length;i++) pops[84+i]=schlossPlTmpl[i]*mo[mode()]/4;
	  	
	  	for (int i=0;i<schlossTmpl.length;i++) schlossPos[i]=schlossTmpl[i]*mo[mode()]/4;
	  	
	  	MediaTracker tracker=new MediaTracker(this);

		caylusImg = new Image[imageNames.length];
		for (int i=0;i<imageNames.length;i++) 
		{
			// On 1.1 each png is replaced by the gif of the same base name in a gif subfolder.
			if (isSimple && imageNames[i].endsWith(".png"))
				caylusImg[i]=
					getImage(mode()+"/gif/"+imageNames[i].substring(0,imageNames[i].length()-4)+".gif");
			else caylusImg[i]=getImage(mode()+"/"+imageNames[i]);
			tracker.addImage(caylusImg[i],5);
		}
		
		for (int i=0;i<41;i++) 
		{
  		tileImg[32+i]=getImage(mode()+"/p"+(i+1)+".gif");
  		tracker.addImage(tileImg[32+i],5);
  		};
  	for (int i=10;i<28;i++) 
		{
  		aktImg[i]=getImage(mode()+"/akt"+i+".gif");
  		tracker.addImage(aktImg[i],5);
  		};
		// The scaled copies are built from the producers of tiles 32 to 63 and share ID 5, so the
		// wait below covers them too.
		for (int i=0;i<32;i++) 
		{
  		tileImg[i]=createImage(new FilteredImageSource(tileImg[32+i].getSource(), 
  									new AreaAveragingScaleFilter(tileSize , tileSize ))); 
  		tracker.addImage(tileImg[i],5);
  		};		
		
		try 
		{
			// checkID with true starts loading and waitForID blocks until ID 5 is done; exceptions
			// are dropped.
			tracker.checkID(5,true);
			tracker.waitForID(5);
		} catch (Exception e) {};
		
		// Only the main images are removed from the tracker before it is dropped.
		for (int i=0;i<imageNames.length;i++) 
		{
			tracker.removeImage(caylusImg[i]);
		}
		
		tracker=null;
	}
	
	/**
	 * Each send method posts a type 700 message of three elements: the phase (100 for a favor
	 * pick), a byte payload and aktPlace. Here the payload is an action code sent without
	 * sub-choices.
	 */
	public void sendAktionSel(int what)
	{
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(new byte[]{(byte)what});
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);
	}
	
	/**
	 * Payload -1 declines the current choice.
	 */
	public void sendNoDo()
	{
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(new byte[]{-1});
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);
	}
	
	/**
	 * Payload is 100, then the favor column and track from gunstSelX and gunstSelY.
	 */
	public void sendGunst(int x,int y)
	{
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(100));
		dat.v.addElement(new byte[]{(byte)100,(byte)x,(byte)y});
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);		
	}

	/**
	 * pos is the offset from the vogt's current place, -3 to 3 as picked in mouseDown.
	 */
	public void sendVogt(int pos)
	{
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(new byte[]{(byte)pos});
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);		
	}

	/**
	 * pos is a place index, 40 for the schloss rectangle or -1 for the bridge rectangle.
	 */
	public void sendWorkerPlace(int pos)
	{
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(new byte[]{(byte)pos});
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);		
	}

	/**
	 * Payload: building, place, then the picked resources; the chosen building is cleared
	 * afterwards.
	 */
	public void sendBau(int geb,int pos,byte[] dp)
	{
		byte[] ret = new byte[2+dp.length];
		ret[0]=(byte)geb; 
		ret[1]=(byte)pos;
		for (int i=0;i<dp.length;i++) ret[i+2]=dp[i];
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(ret);
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);
		houseSel=-1;
	}

	/**
	 * Sends the bytes of a production group unchanged.
	 */
	public void sendProd(byte[] dp)
	{
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(dp);
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);
		
	}
	
	/**
	 * Each non-empty group is written as a 0 followed by its bytes. Example: akt 14, dp[0] {2,3},
	 * dp[1] {5} gives le 6 and {14,0,2,3,0,5}; with dp[0] empty it gives {14,0,5}.
	 */
	public void sendDo(int akt,byte[][] dp)
	{
		int le=1;
		if (dp[0].length>0)
			le+=dp[0].length+1;
		if (dp[1].length>0)
			le+=dp[1].length+1;
			
		byte[] bt = new byte[le];
		bt[0]=(byte)akt;
		int of=1;
		if (dp[0].length>0)
		{
			of=dp[0].length+2;
			bt[1]=0;
			for (int i=0;i<dp[0].length;i++) bt[i+2]=dp[0][i];
			}
		if (dp[1].length>0)
		{
			bt[of]=0;
			for (int i=0;i<dp[1].length;i++) bt[i+of+1]=dp[1][i];
			}
		
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(phase));
		dat.v.addElement(bt);
		dat.v.addElement(new Integer(aktPlace));
		master.sendDataObject(dat);
		
	}
	
	/**
	 * master.to gets the first chance at the drag; otherwise coordinates are converted to board
	 * pixels. The chooser is clamped as in drawChooser; the favor window is kept 2 pixels from the
	 * left and top only.
	 */
	public boolean mouseDrag(Event ev,int dx,int dy) 
  {
		if (master.to.mouseDrag(dx,dy)) {repaint();return true;};

    dx=master.convert(dx);dy=master.convert(dy);
  	
  	if (selDragX>-1) 
  	{
  		if (dragTyp==1) 
  		{
	  		int x=dx-selDragX;
	  		int y=dy-selDragY;
	  		// The left limit leaves room for the left sub-chooser, drawn chooserButX*2 left of the
	  		// chooser.
	  		if (x<chooserButX*2+2) x=chooserButX*2+2; else if (x+chooserButX*4+chooserRBX>maxX-2) x=maxX-2-(chooserButX*4+chooserRBX);
	  		if (y<chooserClose+2) y=chooserClose+2; else if (y+chooserTH*(selectionAnz+1)>maxY-2) y=maxY-2-chooserTH*(selectionAnz+1);
				selectionX=x;selectionY=y;
				};
			if (dragTyp==2)
			{
				showGuensteWX=dx-selDragX;
				showGuensteWY=dy-selDragY;
				if (showGuensteWX<2) showGuensteWX=2;
				if (showGuensteWY<2) showGuensteWY=2;
				};
	  	repaint();
  		};
  		
  	return true;
	}

	/**
	 * Buildings 10 and 11 ask for resources: one open slot when built through a favor, otherwise
	 * an open slot plus a fixed 2. Other buildings need no resource choice.
	 */
	public void chooseAHouse(int w)
	{
		houseSel=w;
		fineSel[0]=new byte[0];
		if (houseSel!=10 && houseSel!=11)  fineSel[1]=new byte[0]; else
		{
			if (gunstBau) fineSel[1]=new byte[1];
			else {fineSel[1]=new byte[2]; fineSel[1][1]=2;};
		};
		houseSubSel=-1;
	}
		
	/**
	 * The handlers below run one after another, so a single click can act on several modes.
	 */
	public boolean mouseDown(Event ev,int x, int y) 
  {
		if (master.to.mouseDown(x,y)) {repaint();return true;};

    x=master.convert(x);y=master.convert(y);
    		
  	stillC=8;
  	selDragX=-1;
  	dragTyp=0;
  	
  	// The end table spans its head image plus one column per player, widths clamped as in paint; a
  	// click inside closes it and ends the handling.
  	if (ende!=null && ende.length>0) 
  	{
	  	int sx=endePosX,sy=endePosY;
	  	int sum=caylusImg[69].getWidth(null);
	  	for (int i=0;i<anzSpieler;i++)
	  	{
	  		int wi=master.getOffScreenGraphics().getFontMetrics(nameFont).stringWidth(spielerName[i])+pix2*4;
	  		if (wi>endeMaxStr) wi=endeMaxStr; if (wi<endeMinStr) wi=endeMinStr;
	  		sum+=wi;
	  		};
	  	if (x>sx && y>sy && x<sx+sum && y<sy+endeHoehe) 
	  	{
	  		ende=new int[0][0];
	  		repaint();
	  		return true;
	  		};
	};
  	
  	// The meta button only starts dragging: the chooser by its top-left chooserRBX square, the
  	// favor window anywhere inside.
  	if (ev.metaDown())
  	{
  		if (selectionX>-1 && x>selectionX && y>selectionY && x<selectionX+chooserRBX && y<selectionY+chooserRBX)
  		{
  			dragTyp=1;
  			selDragX=x-selectionX;
  			selDragY=y-selectionY;
  		};
  		
  		if (showGuensteWindow>-1 && x>showGuensteWX&& y>showGuensteWY && x<showGuensteWX+gunstW && y<showGuensteWY+gunstH)
  		{
  			dragTyp=2;
  			selDragX=x-showGuensteWX;
  			selDragY=y-showGuensteWY;
  			};
  			
  		return true;
  		};
  	
  	// Buttons 0 to 2 open the matching building list near the click, pulled left if it would pass
  	// maxX.
  	if (butHigh>=0 && butHigh<3)
    {
    	houseDisplay=butHigh;
    	houseDisplayX=x+tileSize>maxX-2?maxX-2*tileSize-2:x-tileSize;
    	houseDisplayY=y-6;
    	repaint();
			};

  	// Button 3 opens the overview at the click, moved up and left if it would pass maxX or maxY.
  	if (showGuenste==-1 && butHigh==3)
    {
    	showGuenste=0;
    	showGuensteX=x+gunstW>maxX?maxX-gunstW-pix2:x;
    	showGuensteY=y+gunstH>maxY?maxY-gunstH-pix2:y-pix2*5;
    	repaint();
			};
  	
  	// A click anywhere sends the favor cell tracked by mouseMove.
  	if (showGuensteWindow==iAmId && gunstSelX>-1 && gunstSelY>-1)
  	{
  		sendGunst(gunstSelX,gunstSelY);
  		showGuensteWindow=-1;
  		repaint();
  	};
  	
  	// Only places within three of the vogt count, and the offset is sent; place 12 with the vogt
  	// at 14 sends -2.
  	if (vogtDrag>-1)
  	{
  		vogtPos=64;
  		for (int i=0;i<places.length;i+=2)
  		if (x>places[i] && y>places[i+1] && x<places[i]+tileSize && y<places[i+1]+tileSize && i/2>=vogt-3 && i/2<=vogt+3)
  		vogtPos=i/2-vogt;
  		if (vogtPos!=64) sendVogt(vogtPos);
  	};
  	if (workerPlace>-1)
  	{
  		if (x>schlossX1 && y>schlossY1 && x<schlossX2 && y<schlossY2) sendWorkerPlace(40);
  		if (x>brueckeX1 && y>brueckeY1 && x<brueckeX2 && y<brueckeY2) sendWorkerPlace(-1);
  		for (int i=0;i<places.length;i+=2)
  		if (x>places[i] && y>places[i+1] && x<places[i]+tileSize && y<places[i+1]+tileSize) 
  		sendWorkerPlace(i/2);
  	};
  	
  	// Any click ends a building drag; a click on a place also sends the build there with the
  	// left-hand picks.
  	if (houseDrag>-1)
  	{
  		for (int i=0;i<places.length;i+=2)
  		{
  			if (x>places[i] && y>places[i+1] && x<places[i]+tileSize && y<places[i+1]+tileSize)
  			{
  				sendBau(houseDrag,i/2,fineSel[1]); selectionX=-1;
  				};
  			};
  		houseDrag=-1;
  		repaint();
  		};
  	
  	if (selectionX>-1) 
  	{
			int button=0;
  		
  		// Buttons 1 to 4 are the boxes at the chooser's top-left, top-right, bottom-left and
  		// bottom-right corners.
  		if (x>selectionX-chooserClose && y>selectionY-chooserClose && x<selectionX-chooserClose+chooserCloseW && 
  				y<selectionY-chooserClose+chooserCloseW) button=1;
  		if (x>selectionX+chooserRBX && y>selectionY-chooserClose && x<selectionX+chooserRBX+chooserCloseW && 
  				y<selectionY-chooserClose+chooserCloseW) button=2;
  		if (x>selectionX-chooserClose && y>selectionY+chooserRBX && x<selectionX-chooserClose+chooserCloseW && 
  				y<selectionY+chooserRBX+chooserCloseW) button=3;
  		if (x>selectionX+chooserRBX && y>selectionY+chooserRBX && x<selectionX+chooserRBX+chooserCloseW && 
  				y<selectionY+chooserRBX+chooserCloseW) button=4;
  		
  		// Building chooser: a click in the open picker grid chooses that building.
  		if (houseSel>-1 && houseDrag==-1)
  		{
  			if (houseSubSel>0)
  			{
	  			// Grid index as drawChooser lays it out: column z times rows spH plus row s. With
	  			// the default selection, anzH is 4+4-1 = 7 and spH 2, so index 3 picks
	  			// selectionMod[1][0], which is 6.
	  			int z = (x - houseSelX)/tileSize;
	  			int s = (y - houseSelY)/tileSize;
	  			int spH=1;
	  			int anzH = selectionMod[0].length+selectionMod[1].length-1;
	  			if (anzH>8) spH=3;	else if (anzH>5) spH=2;
	  			int i = z*spH + s;
	    		if (i<anzH)
	    		{
	    			chooseAHouse(i+1<selectionMod[0].length?selectionMod[0][i+1]:selectionMod[1][i+1-selectionMod[0].length]);
	    			repaint();
						};
	  			};
	  	if (button==1) 
		  	{
		  		selectionX=-1; houseSel=-1;
		  		sendNoDo();
		  		repaint();
		  		};
	  	if (button==2) 
		  	{
		  		if (checkChoosies() )
		  		{
		  			// Groups starting with 30 or 31 build at once at place 0; other groups first
		  			// drag the building onto a place.
		  			if (selectionMod[0][0]==30 || selectionMod[0][0]==31)
		  				{
		  					sendBau(houseSel,0,fineSel[1]); selectionX=-1;repaint();
			  				}
		  				else
		  				{
		  					houseDrag=houseSel;
		  					mouseX=x;mouseY=y;
		  					repaint();
		  				}; 
		  			};
		  		};
	  	// The bottom-right box opens the building picker at the click.
	  	if (button==4) 
		  	{
		  			houseSelX=x-10; houseSelY=y-10; 
		  			houseSubSel=1;
		  			repaint();
		  			};
	  	
  		// Offsets are relative to the left sub-chooser, which drawChooser puts chooserTH*2 below
  		// the chooser's top.
  		if (fineSel[1].length>0) clickSubChooser(1,gunstBau?new byte[]{32}:new byte[]{32,3},x-(selectionX-chooserButX*2),y-(selectionY+chooserTH*2));
  		}
  		else
  		{
		  	// Top level: the row hit picks group 0 or 1.
		  	if (selectionSub==-1)
		  	{
			  	int sel = -1;
			  	
			  	if (x>selectionX+chooserButX && y>selectionY+chooserButY && x<selectionX+chooserButX+chooserButW && 
			  		y<selectionY+chooserButY+chooserButH) 
			  		{sel=0;repaint();};
			  	if (x>selectionX+chooserButX && y>selectionY+chooserButY+chooserTH && x<selectionX+chooserButX+chooserButW && 
				  	y<selectionY+chooserButY+chooserButH+chooserTH) 
				  	{sel=1;repaint();};
				
				if (sel>-1)
				{
					int w = selectionMod[sel][0];
					// Codes below 10 are production choices and are sent as they are; codes 10 and
					// above either open their sub-choosers from chooserFine or are sent at once.
					// fineSel starts with fixed entries (below 16) filled and open slots at 0.
					if (w>=10)
					{
						if (chooserFine[(w-10)*2].length!=0 || chooserFine[(w-10)*2+1].length!=0)
						{
							highAktionSel = w;
							fineSel[0]=new byte[chooserFine[(w-10)*2+1].length];
							fineSel[1]=new byte[chooserFine[(w-10)*2].length];
							for (int i=0;i<fineSel[0].length;i++)
							{
	              if (chooserFine[(w-10)*2+1][i]<16) fineSel[0][i]=chooserFine[(w-10)*2+1][i];
  	          };
							for (int i=0;i<fineSel[1].length;i++)
							{
	              if (chooserFine[(w-10)*2][i]<16) fineSel[1][i]=chooserFine[(w-10)*2][i];
  	          };
  	          selectionSub=sel;
							} else sendAktionSel(w);
						} else sendProd(selectionMod[sel]);
					repaint();
					};
					}
		  	else 
		  		{
		  			// In sub-choice mode clicks go to the right sub-chooser (fineSel[0]) and the
		  			// left one (fineSel[1]).
		  			int w = selectionMod[selectionSub][0];
		  			if (w>=10)
		  			{
		  					if (chooserFine[(w-10)*2+1].length!=0) 
		  						clickSubChooser(0,chooserFine[(w-10)*2+1],x-(selectionX+chooserButX*4),y-(selectionY+chooserTH));
		  					if (chooserFine[(w-10)*2].length!=0) 
		  						clickSubChooser(1,chooserFine[(w-10)*2],x-(selectionX-chooserButX*2),y-(selectionY+chooserTH));
		  					};
		  			};
		  	// Close goes back from sub-choice to the top level, or on the top level declines via
		  	// sendNoDo.
		  	if (button==1)
		  	{
		  		if (selectionSub>-1) 
		  			{ selectionSub=-1; repaint(); }
		  				else {selectionX=-1;
		  					sendNoDo();
		  					repaint();
		  				}
		  		};
		  		
		  	// OK in sub-choice mode sends only when every slot is filled.
		  	if (selectionSub>-1 && button==2) 
		  		{
		  			if (checkChoosies() )
		  			{
		  			selectionX=-1;
		  			sendDo(highAktionSel,fineSel);
		  			repaint();
		  			};
  				};
  			};
  		};
  	
  		return true;
  	};
  	
  /**
   * Picks the tile for the hover bubble in priority order: building picker grid, building list
   * popup, then board places. Bubbles from the first two have streetBubble false and are drawn
   * late in paint, above the chooser; place bubbles are drawn earlier.
   */
  public void showBubble(int x, int y)
  { 
  	try 
  	{
  		if (houseSubSel>-1 && x>houseSelX && y>houseSelY && x<houseSelX+houseSelW && y<houseSelY+houseSelH)
  		{
  			int z = (x - houseSelX)/tileSize;
  			int s = (y - houseSelY)/tileSize;
  			int spH=1;
  			int anzH = selectionMod[0].length+selectionMod[1].length-1;
  			if (anzH>8) spH=3;	else if (anzH>5) spH=2;
  			int i = z*spH + s;
    		if (i<anzH)
    		{
    			bubbleOn=i+1<selectionMod[0].length?selectionMod[0][i+1]:selectionMod[1][i+1-selectionMod[0].length]; 
	    		streetBubble=false; repaint(); return;
  	  		};
  			};	  	
  	if (houseDisplay>-1)
  	{
  		for (int i=0;i<gebVorrat[houseDisplay].size();i++)
  		if (x>houseDisplayX+(i%2)*tileSize && y>houseDisplayY+(i/2)*tileSize && 
  				x<houseDisplayX+(i%2+1)*tileSize && y<houseDisplayY+(i/2+1)*tileSize)
  		{
  			bubbleOn=gebVorrat[houseDisplay].elementAt(i);
  			streetBubble=false; repaint();  return;
  		};
  	};
  	
  	for (int i=0;i<places.length;i+=2)
		{
			if (x>places[i] && y>places[i+1] && x<places[i]+tileSize && y<places[i+1]+tileSize)
			{
				int p = i/2;
				// Places 0-5, 12, 13 and 21 map to extra tiles 0 to 8 above 32, and paint adds
				// another 32 when drawing. A place whose owner field is not 6 then overrides this
				// with its own tile.
				if ((p>=0 && p<6) || p==12 || p==13 || p==21)
				{
					streetBubble=true;
					bubbleOn = 32+(p<6?p:p==12?6:p==13?7:8); repaint();
				};
				if (p<strasse.length && ((strasse[p]>>5)&7)!=6)
				{
					streetBubble=true;
					bubbleOn = strasse[p]&31; repaint();
				};
			};
		};
	} catch (Exception ex) {ex.printStackTrace();};
	}
		
	/**
	 * Tracks the mouse for hovers and carried pieces, closes popups the mouse has left, and
	 * repaints when something shown changes.
	 */
	public boolean mouseMove(Event ev,int x,int y) 
	{
		if (master.to.mouseMove(x,y)) {repaint();return true;};

    x=master.convert(x);y=master.convert(y);

  	mouseX=x;mouseY=y;
  	stillC=8;
  	// Any move hides the bubble until the mouse rests again.
  	if (bubbleOn!=-1) 
  	{
  		bubbleOn=-1; repaint();
  		};
  	if (houseDisplay>-1)
  	{
  		// The building list closes as soon as the mouse is outside all its tiles.
  		boolean close = true;
  		for (int i=0;i<gebVorrat[houseDisplay].size();i++)
  		if (x>=houseDisplayX+(i%2)*tileSize && y>=houseDisplayY+(i/2)*tileSize && 
  				x<houseDisplayX+(i%2+1)*tileSize && y<houseDisplayY+(i/2+1)*tileSize)
  		{
  			close=false; break;
  		};
  		if (close) 
  		{
  			houseDisplay=-1; repaint();
  			};
  		};
  	if (workerPlace!=-1 || houseDrag>-1) repaint();
  	int oldButHigh = butHigh;
  	butHigh=-1;
  	// Four square buttons butDX wide side by side; x = butX+60 with butDX 25 gives button 2.
  	if (x>butX && y>butY && x<butX+butDX*4 && y<butY+butDX)
  		butHigh=(x-butX)/butDX;
  	if (oldButHigh!=butHigh) repaint();
  	if (showGuensteWindow>-1 && showGuensteWindow==iAmId)
  	{
  		if (x>showGuensteWX && x<showGuensteWX+gunstW && y>showGuensteWY && y<showGuensteWY+gunstH)
  		{
  			// Example: level 1 on an unused track with burgStufe 0 gives w 2, so hovering column 4
  			// is clamped to column 2. At level 2, above 2*0+1, w stays 2 and no further column is
  			// offered.
  			gunstSelX=(x-showGuensteWX)/(gunstW/6);
  			gunstSelY=(y-showGuensteWY)/(gunstH/4);
  			int w = gunst[showGuensteWindow][gunstSelY];
  			if ((gunstGenutzt>>gunstSelY&1)!=1) w++; else {gunstSelY=-1;gunstSelX=-1;};
  			if (gunstSelY>-1 && gunst[showGuensteWindow][gunstSelY]>2*burgStufe+1) 
  				w=gunst[showGuensteWindow][gunstSelY];
  			if (w>5) w=5; if (gunstSelX>w) gunstSelX=w;
  			} else {gunstSelY=-1;gunstSelX=-1;};
  		repaint();
  		};
  	
  	if (showGuenste>-1)
    {
    	if (x<=showGuensteX || x>=showGuensteX+gunstW || y<=showGuensteY || y>=showGuensteY+gunstH)
    	{
    		showGuenste=-1;
			};
	    repaint();
			};		

  	if (vogtDrag>-1)
  	{
  		vogtPos=64;
  		for (int i=0;i<places.length;i+=2)
  		if (x>places[i] && y>places[i+1] && x<places[i]+tileSize && y<places[i+1]+tileSize && i/2>=vogt-3 && i/2<=vogt+3)
  		vogtPos=i/2-vogt;
  		repaint();
  		};

  	if (houseSubSel>-1 && (x<=houseSelX || y<=houseSelY || x>=houseSelX+houseSelW || y>=houseSelY+houseSelH))
  	{
  		houseSubSel=-1;
  		repaint();
  		};

		int oldschl=schlossOver;
		schlossOver=-1;
		for (int i=0;i<3;i++)
		{
			// Blocks span 3, 5 and 7 columns, matching 6, 10 and 14 slots in two rows.
			int size = i==0?(3*schlossPos[4]):(i==1?(5*schlossPos[4]):(7*schlossPos[4]));
			if (x>schlossPos[i] && y>schlossPos[3] && x<schlossPos[i]+size && y<schlossPos[3]+schlossPos[5]*2) schlossOver=i; 
		};
		if (oldschl!=schlossOver)  repaint();

  	if (selectionX>-1) 
  	{
  		int sel=-1;
  		if (x>selectionX+chooserButX && y>selectionY+chooserButY && x<selectionX+chooserButX+chooserButW && 
  			y<selectionY+chooserButY+chooserButH) sel=0;
  		
  		if (x>selectionX+chooserButX && y>selectionY+chooserButY+chooserTH && x<selectionX+chooserButX+chooserButW && 
  				y<selectionY+chooserButY+chooserButH+chooserTH) sel=1;
  		if (x>selectionX-chooserClose && y>selectionY-chooserClose && x<selectionX-chooserClose+chooserCloseW && 
  				y<selectionY-chooserClose+chooserCloseW) sel=100;
  	};
    	
  	return true;
	}
		
	/**
	 * The first pass sizes each group by counting bytes up to its 0, at most two groups; the
	 * second copies them. The default selection gives {30,3,4,5} and {6,8,23,11} with selectionAnz
	 * 2.
	 */
	public void convSelection(byte[] dsp)
	{
		int anz=0;
		selectionMod = new byte[2][];
		int c = 0;
		
		for (int i=0;i<dsp.length && anz<2;i++)
		{
			c++;
			if (dsp[i]==0) 
			{
				selectionMod[anz]=new byte[c-1];
				anz++;
				c=0;
				};
			};
		anz=0;
		
		c=0;
		for (int i=0;i<dsp.length;i++)
		{
			if (dsp[i]!=0) 
			{
				selectionMod[anz][c++]=dsp[i];
			} else 
			{
				anz++; c=0;
				};
			};

		// A first group starting with 30 to 34 is a building choice; its second byte becomes the
		// building unless one is already chosen.
		if (selectionMod[0][0]>=30 && selectionMod[0][0]<=34) 
		  {
		  			if (houseSel==-1) chooseAHouse(selectionMod[0][1]);
		  			} else houseSel=-1;
		  			
		selectionAnz=anz;
	}
	
	/**
	 * Codes below 10 draw a production button with one icon per positive byte, centered; three
	 * icons start at chooserButW/2-1.5*rsbDX. Codes 10 and above draw their action image.
	 */
	public void drawChooserBut(Graphics g, byte[] dsp, int x, int y)
	{
		if (dsp[0]<10)
		{
			
			int c=0;
			for (int i=0;i<dsp.length;i++) if (dsp[i]>0) c++;
			g.drawImage(caylusImg[49],x,y,null);
					
			for (int i=0;i<c;i++) 
				g.drawImage(caylusImg[dsp[i]+42],
								x+chooserButW/2-c*rsbDX/2+i*rsbDX,y+pix2*4,null);
		} else
			{
				g.drawImage(aktImg[dsp[0]],x,y,null);
			};
	}
	
	/**
	 * Rebuilds selectionMod on every paint and writes the clamped corner back into selectionX/Y,
	 * which the mouse hit tests use. It draws one of three layouts: building chooser, top level or
	 * sub-choice.
	 */
	public void drawChooser(Graphics g,int x, int y) 
	{
		convSelection(selection);		
	  		
  	if (x<chooserButX*2+2) x=chooserButX*2+2; else if (x+chooserButX*4+chooserRBX>maxX-2) x=maxX-2-(chooserButX*4+chooserRBX);
  	if (y<chooserClose+2) y=chooserClose+2; else if (y+chooserTH*(selectionAnz+1)>maxY-2) y=maxY-2-chooserTH*(selectionAnz+1);
  			
		selectionX=x;
		selectionY=y;
	  	
  	g.drawImage(caylusImg[1],x,y,null);
  	
  	if (houseSel>-1) 
  	{
			if (selectionAnz>1) g.drawImage(caylusImg[2],x,y+chooserTH,null);
			g.drawImage(caylusImg[3],x,y+chooserTH*selectionAnz,null);
	    g.drawImage(tileImg[houseSel+32],x+pix2*5,y+pix2*5,null);
	    g.drawImage(caylusImg[15],x-chooserClose,y-chooserClose,null);
	    g.drawImage(caylusImg[16],x+chooserRBX,y+chooserRBX,null);
	    
	    if (fineSel[1].length>0) drawSubChooser(g,1,gunstBau?new byte[]{32}:new byte[]{32,2},x-chooserButX*2,y+chooserTH*2);
	    if (selectionMod[0][0]>=30 && selectionMod[0][0]<=34 && checkChoosies()) g.drawImage(caylusImg[17],x+chooserRBX,y-chooserClose,null);
			if (houseSubSel>-1)
  		{
  			int spH=1;
  			int anzH = selectionMod[0].length+selectionMod[1].length-1;
  			if (anzH>8) spH=3; else if (anzH>5) spH=2;
  			
  			// Columns are anzH/spH rounded up; 7 buildings in two rows need 4 columns.
  			int w = (anzH/spH + (anzH%spH==0?0:1))*tileSize;
    		int h = spH*tileSize;
    		
    		houseSelW=w; houseSelH=h;
  			
    		if (houseSelX + w>maxX) houseSelX=maxX-w;
    		if (houseSelX<0) houseSelX=0;
    		if (houseSelY + h>maxY) houseSelY=maxY-h;
    		if (houseSelY<0) houseSelY=0;
    		
    		for (int i=0;i<anzH;i++) 
    		{
    			int wh=i+1<selectionMod[0].length?selectionMod[0][i+1]:selectionMod[1][i+1-selectionMod[0].length];
    			g.drawImage(tileImg[wh],houseSelX+tileSize*(i/spH),houseSelY+tileSize*(i%spH),null);
    			// Buildings from the second group get a red overlay.
    			if (i+1>=selectionMod[0].length)
    				highlightRect(g,Color.red,houseSelX+tileSize*(i/spH),houseSelY+tileSize*(i%spH),tileSize,tileSize);
    			};
    		};
  		} else if (selectionSub==-1) 
  		{
			if (selectionAnz>1) g.drawImage(caylusImg[2],x,y+chooserTH,null);
			g.drawImage(caylusImg[3],x,y+chooserTH*selectionAnz,null);
	    drawChooserBut(g,selectionMod[0],x+chooserButX,y+chooserButY);
	    if (selectionAnz>1) drawChooserBut(g,selectionMod[1],x+chooserButX,y+chooserButY+chooserTH);
	    g.drawImage(caylusImg[15],x-chooserClose,y-chooserClose,null);
  		} else 
  		{
  			g.drawImage(caylusImg[3],x,y+chooserTH,null);
  			drawChooserBut(g,selectionMod[selectionSub],x+chooserButX,y+chooserButY);
  			g.drawImage(caylusImg[71],x-chooserClose,y-chooserClose,null);
  			int w = selectionMod[selectionSub][0];
  			if (w>=10) 
  			{ 
  					if (chooserFine[(w-10)*2+1].length!=0) drawSubChooser(g,0,chooserFine[(w-10)*2+1],x+chooserButX*4,y+chooserTH);
  					if (chooserFine[(w-10)*2].length!=0) drawSubChooser(g,1,chooserFine[(w-10)*2],x-chooserButX*2,y+chooserTH);
  					if (checkChoosies()) g.drawImage(caylusImg[17],x+chooserRBX,y-chooserClose,null);
  					
  					};
  		};
	}

	/**
	 * Empty arrays count as complete, so choices without sub-choosers pass.
	 */
	public boolean checkChoosies()
	{
		for (int i=0;i<fineSel[0].length;i++) if (fineSel[0][i]==0) return false;
		for (int i=0;i<fineSel[1].length;i++) if (fineSel[1][i]==0) return false;
		return true;
	}

	/**
	 * x,y are relative to the sub-chooser's origin; the hit boxes mirror the offsets
	 * drawSubChooser uses.
	 */
	public void clickSubChooser(int lr, byte[] w, int x,int y)
	{
		// Pattern 16: clicking resource box i fills the first open slot with i+1; clicking a
		// filled slot's icon, laid out right to left from subC4Right, reopens it.
		if (w[0]==16) 
		{
	  		for (int i=0;i<4;i++)
	  		{
	  			if (x>subCBoX+i*subCBoD && y>subCBoY &&
	  				x<subCBoX+i*subCBoD+subCBoxSize && y<subCBoY+subCBoxSize)
	  					{
  							for (int u=0;u<fineSel[lr].length;u++)
  								{if (fineSel[lr][u]==0) 
  									{fineSel[lr][u]=(byte)(i+1); repaint(); break;}};
  							};
	  				};
	  			
	  		for (int i=0;i<w.length;i++)
	  		{
	  			if (x>subC4Right-i*(subC4Width/w.length) && y>subCBoX &&
	  					x<subC4Right-i*(subC4Width/w.length)+subCBoxSize && y<subCBoX+subCBoxSize)
	  					{
	  						fineSel[lr][i]=0; repaint();
	  						};
	  			};
  			};

  		// Pattern 32: box i offers resource i+1 only while the player holds more of it than is
  		// already picked.
  		if (w[0]==32) 
  		{

	  		 	for (int i=0;i<5;i++)
	  		{
	  			if (x>subCBoWX+i*subCBoxSize && y>subCBoY &&
	  				x<subCBoWX+(i+1)*subCBoxSize && y<subCBoY+subCBoxSize)
	  					{
  							int[] sub = new int[6];
  							
  							for (int j=0;j<w.length;j++) sub[fineSel[lr][j]]++;

  							// With two free slots, resource 1 and each picked resource count as
  							// used up, so the slots must take two different resources other than
  							// 1. Example: the player holds 3 of resource 2 and slot 0 is 2, so
  							// sub[2] becomes 3 and box 1 is disabled.
  							if (w.length>1 && w[1]==32) sub[1]=rs[forPlayer][1];
  							if (w.length>1 && w[1]==32) sub[fineSel[lr][0]]=rs[forPlayer][fineSel[lr][0]];
  							if (w.length>1 && w[1]==32) sub[fineSel[lr][1]]=rs[forPlayer][fineSel[lr][1]];
  							
  							if (rs[forPlayer][i+1]-sub[i+1]>0)
  							{
	  							for (int u=0;u<fineSel[lr].length;u++)
  									{if (fineSel[lr][u]==0 && w[u]==32) 
  										{fineSel[lr][u]=(byte)(i+1); repaint(); break;}};
  								};
  							};
	  				};
	  		// Only free slots (32) can be cleared; fixed slots ignore clicks.
	  		for (int i=0;i<w.length;i++)
	  		{
		  		int ox = subCBoxCenter-w.length*subCBoxSize/2+i*subCBoxSize;
	  			if (w[i]==32 &&
	  				x>ox && x<ox+subCBoxSize && y>subCBoX && y<subCBoX+subCBoxSize)
	  					{
	  						fineSel[lr][i]=0; repaint();
	  						};
	  			};
	  			
  			};
	}
	
	/**
	 * Draws the sub-chooser at x,y: pattern 16 shows four boxes and the picked icons, pattern 32
	 * only the resources still available plus one box per slot.
	 */
	public void drawSubChooser(Graphics g, int lr, byte[] w, int x,int y)
	{
		g.drawImage(caylusImg[4],x,y,null);
  		if (w[0]==16) {
  					g.drawImage(caylusImg[12],x+subC4,y+subC4,null);
			  		g.drawImage(caylusImg[14],x+subCArX,y+subCArY,null);

	  				for (int i=0;i<4;i++)
	  					g.drawImage(caylusImg[5+i],x+subCBoX+i*subCBoD,y+subCBoY,null);
	  				for (int i=0;i<w.length;i++)
	  					if (fineSel[lr][i]>0) g.drawImage(caylusImg[4+fineSel[lr][i]],
	  						x+subC4Right-i*(subC4Width/w.length),y+subCBoX,null);
  					};

  		if (w[0]==32) {	
  						int[] sub = new int[6];
  						for (int i=0;i<w.length;i++) sub[fineSel[lr][i]]++;
	  					if (w.length>1 && w[1]==32) sub[1]=rs[forPlayer][1];
	  					if (w.length>1 && w[1]==32) sub[fineSel[lr][0]]=rs[forPlayer][fineSel[lr][0]];
  						if (w.length>1 && w[1]==32) sub[fineSel[lr][1]]=rs[forPlayer][fineSel[lr][1]];
  						
	  			  		for (int i=0;i<5;i++)
	  						if (rs[forPlayer][i+1]-sub[i+1]>0)
	  							g.drawImage(caylusImg[5+i],x+subCBoWX+i*subCBoxSize,y+subCBoY,null);
	  					for (int i=0;i<w.length;i++)
	  					{
	  						int ox = x+subCBoxCenter-w.length*subCBoxSize/2+i*subCBoxSize;
	  						int tp = fineSel[lr][i];
	  						// Fixed slots show their value, open ones image 10, and free slots get
	  						// frame 11 on top.
	  						if (w[i]!=32) tp=w[i];
	  						if (tp!=0)
	  							g.drawImage(caylusImg[4+tp],ox,y+subCBoX,null);
	  					  else
	  								g.drawImage(caylusImg[10],ox,y+subCBoX,null);

	  						if (w[i]==32) g.drawImage(caylusImg[11],ox,y+subCBoX,null);
	  						};
  			};
		}
	
	/**
	 * Fills half-transparently unless isSimple.
	 */
	public void highlightRect(Graphics g, Color c,int x,int y,int w,int h)
	{
		if (isSimple) g.setColor(c); else g.setColor(new Color(c.getRed(),c.getGreen(),c.getBlue(),128));
		g.fillRect(x,y,w,h);
		}
		
	/**
	 * Draws one player's panel at x,y: rank, name, resources, money, free workers, favor levels
	 * and tokens.
	 */
	public void drawPlayer(Graphics g, int pos, int nr,int x,int y)
	{
		g.drawImage(caylusImg[52],x-1,y-1,null);
		
		g.setFont(bigFont);
		g.setColor(brightBrown);
		g.drawString(""+pos,x+plNameC-g.getFontMetrics().stringWidth(""+pos)/2,y+plNameY+g.getFontMetrics().getAscent());
		g.setFont(nameFont);
		drawBorderdString(g,col[nr],Color.black,spielerName[nr],x+plNameC-g.getFontMetrics().stringWidth(spielerName[nr])/2,y+plNameY);
		
		g.setFont(nameFont1);
		for (int i=4;i>=0;i--)
		{
			for (int j=0;j<6 && j<rs[nr][i+1];j++) g.drawImage(caylusImg[5+i],x+plRsX+plRsDX*i+plRsDX2*j,y+plRsY+plRsDY*j,null);
			// Counts are printed when above 6, since only six icons stack, or when the player
			// holds any anzGunst tokens.
			if (rs[nr][i+1]>6 || anzGunst[nr]>0)
			{
				drawBorderdString(g,rscol[i+1],Color.black,""+rs[nr][i+1],
					x+plRsNrX+plRsDX*i-g.getFontMetrics().stringWidth(""+rs[nr][i+1])/2,
					y+plRsNrY);
				};
			};
		
		g.setFont(nameFont);
		g.drawImage(caylusImg[13],x+plGeldX,y+plGeldY,null);
		drawBorderdString(g,rscol[0],Color.black,""+rs[nr][0],x+plGeldSX-g.getFontMetrics().stringWidth(""+rs[nr][0])/2,y+plGeldSY);
		
		int ca=0;
		for (int i=0;i<arbeiter[nr].length;i++) if (arbeiter[nr][i]<0) ca++;
		if (ca>0) 
		{
			g.drawImage(caylusImg[23+nr],x+plPopX,y+plPopY,null);
			drawBorderdString(g,rscol[0],Color.black,""+ca,x+plPopSX-g.getFontMetrics().stringWidth(""+ca)/2,y+plPopSY);
			}
		
		for (int i=0;i<4;i++) 
		{
			// Each track shows a wo-sized window of the favor board image, scaled so one gunstD
			// cell equals wo and shifted left by the level; level 2 shifts by 2*wo.
			int wo=26*mo[mode()]/4;
			if (gunst[nr][i]>=0) 
			{
				g.clipRect(x+pix2,y+pix2+wo*i,wo,wo);
				g.drawImage(caylusImg[42],x+pix2-gunst[nr][i]*wo,y+pix2,gunstW*wo/gunstD,gunstH*wo/gunstD,null);
				// The clip was set on the caller's Graphics object; reassigning g here does not
				// reach the caller's variable, which is why paint fetches backG again after each
				// panel.
				g=master.getOffScreenGraphics();
			};
		}
		
		// Tokens spread over at most three gunstDX steps; 5 tokens at gunstDX 25 sit 15 apart.
		int tw = anzGunst[nr]*gunstDX;
		if (tw>gunstDX*3) tw=gunstDX*3;
		for (int i=0;i<anzGunst[nr];i++) g.drawImage(caylusImg[50],
			x+gunstX-tw/2+tw*i/anzGunst[nr],y+gunstY,null);
		
		if (showGuenste==nr) 
		{
			g.drawImage(caylusImg[42],showGuensteX,showGuensteY,null);
			for (int i=0;i<4;i++)
			{
				highlightRect(g,Color.white,showGuensteX,showGuensteY+i*gunstD,
					gunst[nr][i]*gunstD+gunstD,gunstD);
				
				for (int j=0;j<5;j++) 
	  			{
	  				int c=0;
	  				for (int sp=0;sp<anzSpieler;sp++) 
	  				if (gunst[sp][i]==j) g.drawImage(caylusImg[31+sp],
	  						showGuensteX+j*gunstD,showGuensteY+i*gunstD+gunstD-4*pix2-c++*4,
	  						6*pix2,4*pix2,null);
	  			}
	  		}
	  	}
	}
  	
	/**
	 * Builds the whole board in master's offscreen Graphics from back to front, so later parts
	 * cover earlier ones, then passes g to master.drawRest.
	 */
	public void paint(Graphics g) 
	{
		backG = master.getOffScreenGraphics();
		backG.setFont(nameFont);
   	
   	backG.drawImage(caylusImg[0],0,0,null);
   	
		backG.drawImage(caylusImg[53],butX,butY,null);
		
		for (int i=0;i<3;i++) backG.drawImage(caylusImg[56+i],special[(i+2)*2],special[(i+2)*2+1],null);
		
		// The highlighted strip is clipped to the hovered button, and backG is fetched again
		// before the helper image is drawn.
		if (butHigh>-1)
		{
			backG.clipRect(butX+butHigh*butDX,butY,butDX,butDX);
			backG.drawImage(caylusImg[54],butX,butY,null);
			backG=master.getOffScreenGraphics();
			backG.drawImage(caylusImg[72],helperX,helperY,null);
			};
		
		
		// Each place gets a frame, the larger one for aktPlace, then its tile unless drawIt or
		// owner 6 rules it out.
		for (int i=0;i<strasse.length;i++) 
		{
			int pOwner = (strasse[i]>>5)&7;
			int pTile = strasse[i]&31;
			if (i==aktPlace) backG.drawImage(caylusImg[68],
					places[i*2]-pix2*2,places[i*2+1]-pix2*2,null);
			else
			backG.drawImage(caylusImg[67],
					places[i*2]-pix2,places[i*2+1]-pix2,null);
			if (drawIt[i]==0 && pOwner!=6) 
			{
				backG.drawImage(tileImg[pTile],places[i*2],places[i*2+1],null);
				if (pOwner!=7) backG.drawImage(caylusImg[18+pOwner],places[i*2]-subCBoWX,places[i*2+1]-subC4,null);
				}
			}
		
		backG.setColor(Color.black);
		// Pending builds are drawn at half tile size, offset up and left by pix5; toBuild always
		// shows tile 22.
		for (int s=0;s<toBuild.size();s++)
		{	
			int pw = toBuild.elementAt(s);
			int pOwner = pw >>10;
			int pTile = 22;
			int i = pw&255;
			int o=pix5;
			if (pOwner!=6) 
			{
				backG.drawImage(tileImg[pTile],places[i*2]-o,places[i*2+1]-o,tileSize/2,tileSize/2,null);
				backG.drawRect(places[i*2]-o,places[i*2+1]-o,tileSize/2,tileSize/2);
				if (pOwner!=7) backG.drawImage(caylusImg[18+pOwner],places[i*2]-subCBoWX/2-o,places[i*2+1]-subC4/2-o,
					caylusImg[18+pOwner].getWidth(null)/2,caylusImg[18+pOwner].getHeight(null)/2,null);
				}
			}
			
		for (int s=0;s<toBuildBlue.size();s++)
		{	
			int pw = toBuildBlue.elementAt(s);
			int pOwner = pw >>10&15;
			int pTile = pw >>20&255;
			int i = pw&255;
			int o=pix5;
			// Blue builds step a further pix2 per toBuild entry on the same place, so both stay
			// visible.
			for (int t=0;t<toBuild.size();t++) if ((toBuild.elementAt(t)&255)==i) o+=pix2;
			if (pOwner!=6)
			{
				backG.drawImage(tileImg[pTile],places[i*2]-o,places[i*2+1]-o,tileSize/2,tileSize/2,null);
				backG.drawRect(places[i*2]-o,places[i*2+1]-o,tileSize/2,tileSize/2);
				if (pOwner!=7) backG.drawImage(caylusImg[18+pOwner],places[i*2]-subCBoWX/2-o,places[i*2+1]-subC4/2-o,
					caylusImg[18+pOwner].getWidth(null)/2,caylusImg[18+pOwner].getHeight(null)/2,null);
				};
			};

		drawLocatedObj(backG,7,5,seneschall);
		int vo = vogt;
		drawLocatedObj(backG,6,5,vo);
		if (vogtDrag>-1 && vogtPos==64) backG.drawImage(caylusImg[30],
			mouseX-tileSize/10,mouseY-tileSize/2,null);
		
		int c=0;
		for (int nr=0;nr<anzSpieler;nr++)
			for (int i=0;i<6;i++) if (arbeiter[nr][i]>-1) sortA[c++]=(arbeiter[nr][i]<<8)|nr;
		
		// Sorting by position, then player, fixes the order workers are drawn in.
		for (int i=0;i<c-1;i++) for (int j=i+1;j<c;j++) 
			if (sortA[i]>sortA[j]) {int tmp=sortA[i]; sortA[i]=sortA[j]; sortA[j]=tmp;};
			
		
		// + binds tighter than &, so this is (10+sortA[i])&15; the position sits above bit 8 and
		// 10+player stays below 16, giving worker code 10+player.
		for (int i=0;i<c;i++) drawLocatedObj(backG,10+sortA[i]&15,1,sortA[i]>>8);
		
		// schG ends up as the count of a player's unmarked houses; once it runs out below, the
		// remaining houses in slot order get the white mark.
		int[] schG = new int[mitsp];
		for (int nr=0;nr<anzSpieler;nr++)
		{
			rf[nr]=nr;
			for (int i=0;i<30;i++) if (schloss[i]==nr) schG[nr]++;
			schG[nr]-=aktSchloss[nr];
		};

		int bl	= 0;
		int w	= 0;
		for (int i=0;i<30;i++)
		{
			w = i;
			if (i>=16) {bl=2;w-=16;} else if (i>=6) {bl=1;w-=6;} else bl=0;
			if (schloss[i]>-1) 
			{
				backG.drawImage(caylusImg[37+schloss[i]],schlossPos[bl]+schlossPos[4]*(w/2),schlossPos[3]+schlossPos[5]*(w%2),null);
				if (schG[schloss[i]]--<=0)
					highlightRect(backG,Color.white,schlossPos[bl]+schlossPos[4]*(w/2),
						schlossPos[3]+schlossPos[5]*(w%2),schlossHouseW,schlossHouseH);
			}
		};
		
		// Sorts rf by score, highest first.
		for (int i=0;i<anzSpieler-1;i++)
		{
			for (int j=i+1;j<anzSpieler;j++)
			if (punkte[rf[i]]<punkte[rf[j]]) 
				{int tmp=rf[i]; rf[i]=rf[j]; rf[j]=tmp;};
		};
		
		if (burgStufe>-1) backG.drawImage(caylusImg[56+burgStufe],plPlaceX+plPlaceDX,plPlaceY+plPlaceDY*2+butDX,null); 
		if (display>0) backG.drawImage(caylusImg[58+display],plPlaceX+plPlaceDX+plGeldX,plPlaceY+plPlaceDY*2+butDX,null); 
	    
	    backG.setFont(nameFont); 
		   
		if (currentPlayer>-1) drawBorderdString(backG,col[currentPlayer],Color.black,spielerName[currentPlayer],
			plPlaceX+plPlaceDX+plGeldX*2+pix2,plPlaceY+plPlaceDY*2+butDX+plGeldX-pix2*2);
			
		int hy = reihenfolgeY;
		
		// Per player: bridge token if passed, panel in its gepasst cell, and a standings row by
		// rank.
		for (int i=0;i<anzSpieler;i++) 
		{
			int pos = gepasst[i]&15;
			int passte = (gepasst[i]>>4)&15;
			if (passte>0)
			{
				backG.drawImage(caylusImg[36],brueckeX+brueckeDX*(passte-1),brueckeY+15*mo[mode()]/4,null);
				backG.drawImage(caylusImg[31+i],brueckeX+brueckeDX*(passte-1),brueckeY,null);
			}
			int pX = plPlaceX + plPlaceDX*(pos % 2);
			int pY = plPlaceY + plPlaceDY*(pos / 2);
			drawPlayer(backG,pos+1,i,pX,pY);
			
			// Fetched again because the Graphics used in drawPlayer may carry a clip.
			backG=master.getOffScreenGraphics();
			backG.setFont(sizeFonts[i]);
			hy+=backG.getFontMetrics().getHeight();
			int bh = backG.getFontMetrics().getHeight();
			int bw = caylusImg[55].getWidth(null)*backG.getFontMetrics().getHeight()/caylusImg[55].getHeight(null);
			String st = spielerName[rf[i]]; 
			drawBorderdString(backG,col[rf[i]],Color.black,st,
				maxX-gunstRXY-pix2*12-backG.getFontMetrics().stringWidth(st),hy);
			st=punkte[rf[i]]+"";
			backG.drawImage(caylusImg[55],maxX-plRsX-bw/2,hy-backG.getFontMetrics().getAscent(),bw,bh,null);
			drawBorderdString(backG,Color.yellow,Color.black,st,
				maxX-plRsX-backG.getFontMetrics().stringWidth(st)/2,hy);
			backG.setFont(nameFont);
		}
		
		if (bubbleOn>-1 && streetBubble)
		{
  		int ox= mouseX+tileSize>maxX?maxX-2*tileSize:mouseX-tileSize;
  		int oy= mouseY+tileSize>maxY?maxY-2*tileSize:mouseY-tileSize;
  		drawShadow(backG,ox+pix2*2,oy+pix2*2,
			tileSize*2,tileSize*2);
  		backG.drawImage(tileImg[bubbleOn+32],ox,oy,null);
			};
		
		// A piece moves rjpc/animLength along its path and is raised by the hop table. Piece 1 at
		// jpc 10 has rjpc 6 and jiy 13, so it is 6/16 along and raised 26 pixels, a worker 13
		// more.
		if (animation==1)
		{
			for (int i=0;i<flying.length;i++) 
			{
				int vx = fpt[i].x-fp[i].x;
				int vy = fpt[i].y-fp[i].y;
				int rjpc = jpc-i*animDelta;
				if (rjpc>animLength) rjpc=animLength;
				if (rjpc>=0 && rjpc<=animLength)
				drawObj(backG,flying[i],fp[i].x+vx*rjpc/animLength,
					fp[i].y+vy*rjpc/animLength-jiy[rjpc*16/animLength]*2,jiy[rjpc*16/animLength]);
				};
			};
		
		// Each track is white up to the reachable cell or gray when used, and red from column
		// 2*burgStufe+3; burgStufe 0 marks columns 3 to 5.
		if (showGuensteWindow>-1 && showGuensteWindow==iAmId)
  	{
	  	backG.drawImage(caylusImg[51],showGuensteWX-gunstRXY,showGuensteWY-gunstRXY,null);
	  	backG.drawImage(caylusImg[42],showGuensteWX,showGuensteWY,null);
	  	for (int i=0;i<4;i++)
	  	{
	  		int w1=gunst[showGuensteWindow][i];
	  		if (gunstSelY==i && (gunstGenutzt>>gunstSelY&1)!=1) w1++;
  			if (gunstSelY==i && gunst[showGuensteWindow][gunstSelY]>(2*burgStufe)+1)  
  				w1=gunst[showGuensteWindow][gunstSelY];
  				if (w1>5) w1=5;
	  	if ((gunstGenutzt>>i&1)!=1) highlightRect(backG,Color.white,showGuensteWX,showGuensteWY+i*gunstD,w1*gunstD+gunstD,gunstD);
	  			else 
	  										highlightRect(backG,Color.gray,showGuensteWX,showGuensteWY+i*gunstD,(w1+1)*gunstD,gunstD);
	  		highlightRect(backG,Color.red,showGuensteWX+(2*burgStufe+3)*gunstD,showGuensteWY+i*gunstD,(3-2*burgStufe)*gunstD,gunstD);
				};
	  	if (gunstSelX>-1 && gunstSelY>-1) highlightRect(backG,Color.green,showGuensteWX+gunstSelX*gunstD,showGuensteWY+gunstSelY*gunstD,gunstD,gunstD);
    	};  	
		
		if (houseDisplay>-1)
		{
			for (int i=0;i<gebVorrat[houseDisplay].size();i++) backG.drawImage(tileImg[gebVorrat[houseDisplay].elementAt(i)],
				houseDisplayX+(i%2)*tileSize,houseDisplayY+(i/2)*tileSize,null);
			};
		
		if (showGuenste>-1)
  	{
			drawShadow(backG,showGuensteX+pix2*2,showGuensteY+pix2*2,
										gunstW,gunstH);
			backG.drawImage(caylusImg[42],showGuensteX,showGuensteY,null);
			for (int i=0;i<4;i++)
				for (int j=0;j<6;j++) 
	  			{
	  				c=0;
	  				for (int sp=0;sp<anzSpieler;sp++) 
	  				if (gunst[sp][i]==j) backG.drawImage(caylusImg[31+sp],
	  						showGuensteX+j*gunstD,showGuensteY+(i+1)*gunstD-4*pix2-(c++*2+pix2),
	  						6*pix2,4*pix2,null);
	  			}
  		};
		
  	if (vogtDrag>-1)
  	{
  		backG.drawImage(caylusImg[36],
  			mouseX-popShX*2,mouseY-tileSize/2+popShY*2,null);
  		backG.drawImage(caylusImg[30],mouseX-tileSize/10,mouseY-tileSize/2,null);
  	};
  	if (workerPlace>-1)
  	{
  		backG.drawImage(caylusImg[28],
			mouseX-popShX*2,mouseY-tileSize/2+popShY*2,null);
  		backG.drawImage(caylusImg[workerPlace+23],mouseX-tileSize/10,mouseY-tileSize/2,null);
  	};
  	
  	// A building being dragged replaces the chooser.
  	if (houseDrag>-1)
  	{
  		drawShadow(backG,mouseX-tileSize/2+pix2*2,
			mouseY-tileSize/2+pix2*2,
			tileSize,tileSize);
  		backG.drawImage(tileImg[houseDrag],mouseX-tileSize/2,mouseY-tileSize/2,null);
  	} else
  	if (selectionX>-1)
  		  	
  		drawChooser(backG,selectionX,selectionY);
  		
  	
  	if (schlossOver>-1)
  	{
  		int abrechW=148;
  		int abrechH=68;
  		drawShadow(backG,mouseX+pix2*2,
			mouseY+pix2*2,
			abrechW,abrechH);
  		// Shows the hovered block's scoring image, cropped from source row 16, at the cursor.
  		backG.drawImage(caylusImg[64+schlossOver],mouseX,mouseY,mouseX+abrechW,mouseY+abrechH,0,16,abrechW,abrechH+16,null);
  		backG.setColor(Color.black);
  		backG.drawRect(mouseX,mouseY,abrechW,abrechH);
  		};
		
		if (bubbleOn>-1 && !streetBubble)
		{
  		int ox= mouseX+tileSize>maxX?maxX-2*tileSize:mouseX-tileSize;
  		int oy= mouseY+tileSize>maxY?maxY-2*tileSize:mouseY-tileSize;
  		drawShadow(backG,ox+pix2*2,oy+pix2*2,
			tileSize*2,tileSize*2);
  		backG.drawImage(tileImg[bubbleOn+32],ox,oy,null);
			}; 		

  	// End table: head image, then one column per player with the name and three numbers.
  	if (ende!=null && ende.length>0) 
  	{
	  	int sx=endePosX,sy=endePosY;
	  	int hi=caylusImg[69].getHeight(null);
	  	int sum=caylusImg[69].getWidth(null);
	  	for (int i=0;i<anzSpieler;i++)
	  	{
	  		int wi=master.getOffScreenGraphics().getFontMetrics(nameFont).stringWidth(spielerName[i])+pix2*4;
	  		if (wi>endeMaxStr) wi=endeMaxStr; if (wi<endeMinStr) wi=endeMinStr;
	  		sum+=wi;
	  		};
	  	  	
  		drawShadow(backG,sx+pix2*2,sy+pix2*2,sum,hi);
	  	backG.drawImage(caylusImg[69],sx,sy,null);
	  	backG.setColor(Color.black);
  		backG.drawRect(sx,sy,caylusImg[69].getWidth(null),hi);
  		sx+=endeHead;
  		for (int i=0;i<anzSpieler;i++)
  		{
  			int wi=backG.getFontMetrics().stringWidth(spielerName[i])+pix2*4;
  			if (wi>endeMaxStr) wi=endeMaxStr; if (wi<endeMinStr) wi=endeMinStr;
	  		backG.drawImage(caylusImg[70],sx,sy,sx+wi,sy+hi,0,0,wi,hi,null);
	  		backG.drawRect(sx,sy,wi,hi);
	  		drawSizedString(backG,spielerName[i],sx+pix2*2,sy+pix2*8,endeMaxStr);
	  		backG.setFont(nameFont3);
	  		for (int j=0;j<3;j++)
	  		{
	  			String st=ende[i][j]+"";
	  			backG.drawString(st,sx+wi/2-backG.getFontMetrics().stringWidth(st)/2,sy+pix2*21+j*pix2*14);
	  			};
	  		backG.setFont(nameFont);
	  		sx+=wi;
	  		};
  		};
		
    master.drawRest(g);
	}
}
