/*
 * Runs the client side of a dice-placement board game. Server messages from getNioData are queued
 * in history, and the run loop replays them one at a time through getBoard. getBoard either
 * unpacks a full state snapshot or loads a list of objects that fly across the board. paint draws
 * the whole table onto the master's offscreen graphics in a 1220-unit-wide design space scaled by
 * co, and chooses which selector overlay to show from phase and whose turn it is. Mouse handlers
 * hit-test the rectangles built during paint and pack choices into ints for sendAction. The run
 * thread and paint share the animation arrays, which are swapped under the object lock.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;
import java.util.regex.Matcher;

public class KingsburgBoard extends LocalPanel implements ClientPanel, Runnable 
{
	private static final long serialVersionUID = -8590546806668972414L;
	boolean dmOption=false;
	
	static String[][] desc;
	/**
	 * Values offered in the dmOption hover bubble: index i is listed when bit i of the player's
	 * VERSTAERKUNG byte is clear.
	 */
	int[] verstaerkungsWert={0,1,1,2,3,4};
	/**
	 * Building costs indexed by level + row*4, as canBuildGebaeude uses them; column 0 is checked
	 * against GOLD, column 1 against HOLZ and column 2 against STEIN. Example: row 1 at level 2 is
	 * index 6, which needs {2,3,1}.
	 */
	int[][] baukosten={{2,0,0},{3,0,1},{3,1,2},{5,0,3},{1,1,0},{2,2,0},{2,3,1},{3,1,2},{1,0,1},{1,2,0},{2,2,1},{3,2,2},
			{0,2,0},{1,1,1},{2,0,2},{3,0,2},{0,1,0},{0,1,1},{2,1,1},{2,2,2}};
	/**
	 * Alternative cost table, chosen instead of baukosten when the player's ZEILE5 value is above
	 * 1.
	 */
	int[][] baukostenKran={{2,0,0},{3,0,1},{2,1,2},{4,0,3},{1,1,0},{2,2,0},{1,3,1},{2,1,2},{1,0,1},{1,2,0},{1,2,1},{2,2,2},
			{0,2,0},{1,1,1},{1,0,2},{2,0,2},{0,1,0},{0,1,1},{1,1,1},{1,2,2}};
	/**
	 * One row per feind value (25 rows). Column 0 is the strength compared with SOLDATEN in
	 * battle, column 1 selects the image FOE_START+value and a feindTyp label, column 2 is printed
	 * after localStrings[17], and column 3 indexes verletzungen (0, 1, 2, 9 or 20).
	 */
	int[][] feinde={{2,1,1,0},{2,2,1,1},{3,2,1,2},{3,3,1,0},{4,4,1,9},{3,2,1,1},{4,2,1,2}
       												,{4,3,1,0},{5,1,1,0},{5,4,1,9},{4,2,1,1},{5,2,1,2}
       																	  ,{5,3,1,0},{6,5,1,9},{6,4,1,9},{5,2,1,1},{6,2,1,2}
       																	  							,{6,5,1,0},{7,3,1,20},{7,4,1,9},{7,1,1,9},{8,1,1,9},
       																	  {8,5,2,9},{9,5,2,9},{9,6,3,9}};
	/**
	 * Six counts per feind row; localInit turns each nonzero count into a "-n" line with the
	 * matching tournament label in desc[20+row].
	 */
	int[][] feindVerluste={{0,0,0,0,1,1},{0,1,1,1,0,1},{1,0,0,0,0,1},{0,0,0,1,2,0},{0,0,0,2,0,0},{0,2,2,1,0,1},
	{2,0,0,0,0,1},{0,0,0,0,2,1},{0,0,0,1,2,0},{0,0,0,2,0,0},{0,3,3,1,0,1},{3,0,0,0,0,1},{0,0,0,0,2,1},
	{2,1,1,1,0,0},{0,0,0,2,0,0},{0,4,4,1,0,1},{4,0,0,0,0,1},{0,0,0,0,4,1},{0,0,0,0,2,1},{0,0,0,2,0,0},
	{0,0,0,8,0,0},{0,0,0,0,0,1},{0,0,0,2,0,1},{0,0,0,0,0,1},{0,0,0,5,0,0}};
	/**
	 * Shown when feind is -1 and indexed by jahr, so jahr must stay within 0–4.
	 */
	String[] feindLevel={"2-4","3-5","4-6","5-7","7-9"};
	
	/**
	 * Column indices into one player's spielerWerte row. ZEILE1..ZEILE5 are consecutive, so
	 * ZEILE1+r addresses building row r, and run also passes GOLD, HOLZ and STEIN as sound numbers
	 * 0–2.
	 */
	public static final int GOLD=0,HOLZ=1,STEIN=2,SOLDATEN=3,ZEILE1=4,ZEILE2=5,ZEILE3=6,ZEILE4=7,ZEILE5=8,
	PUNKTE=9,REIHE=10,PLUSZWEI=11,FLAGS=12,PARAM=13,WAR=14,VERSTAERKUNG=15,WAHL=20;
	
	/**
	 * 18 x,y pairs in design units, one per numbered field. overNumber hit-tests within a radius
	 * of 16 around them, and the phase 24 pointer for dice sum s uses pair s-1.
	 */
	public static int[] fields={38,557,151,553,265,553,391,551,510,553,622,553,
		54,405,168,409,275,405,391,411,496,407,605,407,
		164,281,281,283,403,285,524,285,208,137,378,121};
	
	/**
	 * Centre points for the 18 fields, used to lay out the dice placed there and as animation
	 * target kind 6.
	 */
	public static int[] centerFields={79,618,190,620,310,624,425,622,549,622,660,622,
		93,472,202,472,312,474,423,470,539,474,638,474,
		198,330,320,336,441,334,565,334,259,198,419,200};

	
	Graphics backG;
	Font fontDefault;
	Font fontSmall;
	Font fontSmaller;

	String[] localStrings; 
	String[] spielerName={"","","","","",""};
	/**
	 * RGB values that initPics splits into half-transparent (alpha 128) spCol and opaque spFullCol
	 * colours.
	 */
	int[] colSp={0xADADEF,0xC5EFA7,0xFFFF75,0xFF8989,0xFF8FFF};
	Color[] spCol=new Color[5];
	Color[] spFullCol=new Color[5];
	boolean iAmPlaying=false;
	int anzSpieler=0;
	int iAmId=-1;
	int ceX,ceY;
	int dragTyp;
	String errorText="";
	int errorX=200;
	int errorY=200;
	int errorW,errorH;
	/**
	 * -1 means no floating message; run adds 5 per pass and clears it at 256.
	 */
	int errorAge=-1;
	int currentPlayer=-1;

	int phase=0;
	int aktiveKarte=-1;
	int feind=-1;
	int jahr=0,jahreszeit=0;
	int auswerterPlace=-1,auswerterPlayer=-1;
	int gesandter=-1;
	int runde=0;
	/**
	 * Recomputed from the panel width in scalePics.
	 */
	int pix2,spacing;
	/**
	 * Width the scaled images were made for; 0 forces scalePics to rebuild them.
	 */
	int oldSize=0;
	boolean scaling;
	/**
	 * Queue of pending server Vects; run takes the head only when no animation or battle blink is
	 * running, so updates are shown in order.
	 */
	Vector history=new Vector();
	boolean rep=false;
	int animation=0;
	Image[] kingsImg;
	Image[] kingsOrgImg;
	Image[][] kartenOrg;
	Image[][] kartenImg;
	int[] spielerReihe;
	/**
	 * Snapshot arrays from getBoard: per-player values by the column constants, dice placed on
	 * each of the 18 fields, and each player's own dice.
	 */
	byte[][] spielerWerte,plan,wuerfel;
	/**
	 * Offsets into kingsImg that follow the img list in initPics: 36 is gold.png, 46 is row0.jpg,
	 * 23 is d1.png and 16 is wall.png.
	 */
	final static int SEL_START=36,ROW_START=46,DICE_START=23,FOE_START=16;
	
	long lastMove=0;
	int bubbleInfo=0;
	boolean painted=false;
	
	/**
	 * Set to 20 when phase 80 starts and lowered once every ninth run pass; while it is 0 or more,
	 * battle results blink and history is held back.
	 */
	int blinkCounter=-1;
	int stepper=8;
	/**
	 * Last dice target kind that played the dice sound; reset to 0 for each dequeued update.
	 */
	int dcv=10;
	
	boolean noResponse=false;
	
	/**
	 * Each flying object takes animLength steps, and successive objects start animDelta (4) steps
	 * apart.
	 */
	int animSleep=50;
	int animLength=16;
	int animDelta=animLength/4;
	int jpx,jpy,jpvx,jpvy,jpc;
	/**
	 * Height arc over the 16 animation steps, used to lift an icon during its flight.
	 */
	int[] jiy={0,4,6,8,10,12,13,14,14,13,12,10,8,6,4,0,0,0,0};
	int[] jishrink={255,240,220,200,180,160,140,120,100,80,60,40,40,40,40,40,40,40,40};
	int[] animationArr,flying,fsP1,fsP2,fsP3;
	Point[] fp,fpt;
	
	int mx=0,my=0,sx=0,sy=0,mosX=0,mosY=0;
	int[] overAus=new int[24];
	int overBubble=-1;
	int cardWidth=200,cardHeight=190;
	IntVector info=new IntVector();
	int overBut=-1;
	boolean foldButton=false;
	
	/**
	 * 14 x,y pairs along the soldier track; paint puts the tokens of players whose SOLDATEN equals
	 * i at pair i.
	 */
	int[] wachenplatz={33,50,86,50,140,50,191,50,246,50,299,50,351,50,404,50,457,50,511,50,564,50,619,50,672,50,726,50};
	
	/**
	 * Token offsets indexed by how many players share a track slot; row n holds n x,y pairs, e.g.
	 * row 2 spreads two tokens 14 units left and right.
	 */
	int[][] wachenOff={{},{0,0},{-14,0,14,0},{-14,-10,14,-10,0,10},{-14,-10,14,-10,-14,10,14,10},{-14,-10,14,-10,-14,10,14,10,0,0}};
	
	Color halfBlack=new Color(0,0,0,64);
	Color halfWhite=new Color(255,255,255,64);
	Color halfYellow=new Color(255,255,255,16);
	/**
	 * Colours for the score numbers, matched by index to scoreDisplay.
	 */
	Color[] rsColors={new Color(0xD16F46),new Color(0xD3D3D7),new Color(0xECA658),new Color(0xFDE858),new Color(0xFD5647),new Color(0xFD5647)};

	/**
	 * Player panel and building row under the mouse on the right side; -1 means none is open.
	 */
	int openSp=-1,openRow=-1;
	int overDice=-1;
	int overNumber=-1;
	/**
	 * -1 while an icon selector is shown; 0 in phase 70 and 1–6 (from PARAM) in phase 80 for the
	 * counting selector.
	 */
	int userSelect=-1;
	/**
	 * Slot of the visible selector under the mouse, or -1.
	 */
	int selSel=2;
	int selectorX,selectorY;
	int userSel=0;
	Rectangle upRect,downRect,wholeRect,okRect;
	/**
	 * Per-slot state. In icon selectors it is an index into the gueltigSel list; in the user
	 * selector it is a count.
	 */
	int[] selectorContent={0,0,0,0,0};
	/**
	 * x,y design positions for selectors 0–7; drawSelector lifts y by 40.
	 */
	int[] selectorPoses={425,639,
			664,640,
			95,500,
			311,495,
			541,499,
			634,505,
			327,363,
			259,226};
	// valid icon choices per selector and slot
	int[][][] gueltigSel={{{0,1}}
								,{{0,2,1},{},{0,2,1},{0,2,1}} // Alchimist
	,{{0,2,1}}
	,{{0,2},{1}}
	,{{2},{0,1}}
	,{{0,2,1},{0,2,1}}
	,{{0,2,1},{0,2,1},{0,2,1}}
	,{{0,2,1},{0,2,1}}
								,{{3,5}}
	,{{4,5}}
	,{{3,4,5}}
	,{{5}}
	,{{7,0,1,2,5}}
	};
	/**
	 * Index into gueltigSel for the selector being drawn; paint sets it before each drawSelector
	 * call, and mouseDown reads it.
	 */
	int aktSelector=-1;
	/**
	 * 18 entries, one per field; -1 where the field has no selector.
	 */
	int[] selectorNr={-1,-1,-1,0,-1,1,2,-1,3,-1,4,5,-1,6,-1,-1,7,-1}; // selector index per board field
	/**
	 * Icon list for the counting selector, rebuilt by drawUserSelector on every paint. Its last
	 * slot shows a computed total.
	 */
	int[][] userGSel={{0,1,2,9,8}};
	/**
	 * Dice of the local player toggled by clicks; cleared after a placement is sent.
	 */
	boolean[] selDice=new boolean[5];	
	/**
	 * spielerWerte columns printed in each player panel, left to right.
	 */
	final static int[] scoreDisplay={PLUSZWEI,STEIN,HOLZ,GOLD,PUNKTE};
	String[] sprechBlase;
	/**
	 * x offsets for up to four building images per row, indexed by row*4+level.
	 */
	int[] distBau={-7,204,427,629,1,204,427,635,-6,207,431,633,0,207,426,633,-7,205,428,635};
	int colSel=-1;
	
	/**
	 * Builds the player colours, loads every image in img into kingsOrgImg under MediaTracker id
	 * 5, waits for them, and then forces a rescale by resetting oldSize. Load exceptions are
	 * ignored.
	 */
	public void initPics()
	{
		for(int i=0;i<5;i++)
		{
			spCol[i]=new Color((colSp[i]>>16)&255,(colSp[i]>>8)&255,(colSp[i]>>0)&255,128);
			spFullCol[i]=new Color((colSp[i]>>16)&255,(colSp[i]>>8)&255,(colSp[i]>>0)&255);
		}
		// The order of this list defines every kingsImg index used elsewhere, so inserting a name
		// shifts all constants and literal indices after it.
		String[] img={"bg.jpg","glas.png","selector.png","selectorglas.png","modify.png","pfeil.png","pointer.png","twoonpointer.png","blase.png","gesandter.png","fightlost.png","fightwon.png","warfoe.png","warchar.png","rowbg.png","build5.png","wall.png",
				"feind2.jpg","feind1.jpg","feind3.jpg","feind4.jpg","feind5.jpg","feind6.jpg","d1.png","d2.png","d3.png","d4.png","d5.png","d6.png",
				"wb0.png","wb1.png","wb2.png","wb3.png","wb4.png","wbx.png","wbs.png",
				"gold.png","holz.png","stein.png","untersieben.png","allegleich.png","weiter.png","victory.png","twopoint.png","schild.png","king.png",
				"row0.jpg","row1.jpg","row2.jpg","row3.jpg","row4.jpg",
				"build0.png","build1.png","build2.png","build3.png","build4.png"};
		MediaTracker mt=new MediaTracker(this);
		kingsOrgImg=new Image[img.length];
		for(int i=0;i<img.length;i++)
		{
			kingsOrgImg[i]=getImageLocal(img[i]);
			mt.addImage(kingsOrgImg[i],5);
		}
		try{	
			// checkID with true starts loading the group, and waitForID blocks until it finishes.
			mt.checkID(5,true);
			mt.waitForID(5);
		} catch(Exception e){}
		oldSize=0;
		scalePics();		
	}
	
	
	/**
	 * Rebuilds scaled images and fonts only when the width has changed. Example: width 610 gives a
	 * factor of 0.5, spacing 6 and pix2 2.
	 */
	public synchronized void scalePics()
	{
		if(oldSize==myWidth()) return;
		double fact=((double)myWidth())/1220.0;
		spacing=12*myWidth()/1220;
		pix2=4*myWidth()/1220;

		kingsImg=new Image[kingsOrgImg.length];
		for(int i=0;i<kingsOrgImg.length;i++) kingsImg[i]=getScaledInstance(kingsOrgImg[i],fact);
		fontDefault=getFontLocal("defaultFont",fact);
		fontSmall=getFontLocal("smallFont",fact);
		fontSmaller=getFontLocal("smallerFont",fact);
		
		oldSize=myWidth();
		scaling=false;
	}
	
	// Coordinate Converter
	public int co(int co){return co*myWidth()/1220;}
	/**
	 * Integer division truncates both ways, so round trips drift. At width 1000, co(100)=81 and
	 * rco(81)=98.
	 */
	public int rco(int co){return co*1220/myWidth();} // reverse co


	/**
	 * Only mode 0 is supported.
	 */
	public boolean hasMode(int mo)
	{
		if(mo==0) return true;
		return false;
	}
	
	
	
	/**
	 * Ignores the previous board and reinitialises from scratch.
	 */
	public void changeBoard(BaseBoard old)
	{
		init("");
	}
	
	/**
	 * Loads the text tables, builds the hover text for all 25 feind rows into desc[20..44],
	 * creates fonts and images, and returns the result of loading the sound pack. desc must also
	 * have room for index 49, which mouseMove writes.
	 */
	protected boolean localInit()
	{
		localStrings = getStringsLocal("t",20);
		desc = getBubbleArray(getStringsLocal("b",50));
		sprechBlase = getStringsLocal("s",12);
		
		// Index 0 is empty, so feinde column 1 (1–6) maps directly to a label.
		String[] feindTyp={"",localStrings[6],localStrings[5],localStrings[7],localStrings[8],localStrings[9],localStrings[10]};
		// Sparse table of 21 entries so that the feinde column 3 values 0, 1, 2, 9 and 20 can
		// index it directly.
		String[] verletzungen={localStrings[11],localStrings[12],localStrings[13],"","","","","","",localStrings[14],"","","","","","","","","","",localStrings[15]};
		String[] tournament={localStrings[11],localStrings[12],localStrings[13],localStrings[14],localStrings[15],localStrings[16]};
		
		for(int i=0;i<25;i++)
		{
			Vector v=new Vector();
			v.addElement(""+feinde[i][0]+" - "+feindTyp[feinde[i][1]]);
			// Row 0 {2,1,1,0} gives "2 - " plus feindTyp[1], then localStrings[17] with " 1 " and
			// verletzungen[0].
			v.addElement(""+localStrings[17]+" "+feinde[i][2]+" "+verletzungen[feinde[i][3]]);
			v.addElement(localStrings[18]);

			// For row 0 {0,0,0,0,1,1}, only the lines with tournament[4] and tournament[5] are
			// added, each as "-1".
			if(feindVerluste[i][0]>0) v.addElement("-"+feindVerluste[i][0]+" "+tournament[0]);
			if(feindVerluste[i][1]>0) v.addElement("-"+feindVerluste[i][1]+" "+tournament[1]);
			if(feindVerluste[i][2]>0) v.addElement("-"+feindVerluste[i][2]+" "+tournament[2]);
			if(feindVerluste[i][3]>0) v.addElement("-"+feindVerluste[i][3]+" "+tournament[3]);
			if(feindVerluste[i][4]>0) v.addElement("-"+feindVerluste[i][4]+" "+tournament[4]);
			if(feindVerluste[i][5]>0) v.addElement("-"+feindVerluste[i][5]+" "+tournament[5]);
			desc[20+i]=new String[v.size()];
			v.copyInto(desc[20+i]);
		}
		double fact=((double)myWidth())/1220.0;
		fontDefault=getFontLocal("defaultFont",fact);
		fontSmall=getFontLocal("smallFont",fact);
		fontSmaller=getFontLocal("smallerFont",fact);

		initPics();


		return getSoundPack(null,new String[]{"gold.wav","holz.wav","stein.wav","plus.wav","victory.wav","dice2.wav","lost.wav","won.wav"});
	}
	
	
	/**
	 * A Vect with more than 3 elements is a snapshot read in fixed order. Otherwise element 0 is
	 * an int array of animation records, 5 ints per flying object.
	 */
	public void getBoard(Vect v)
	{
		if(v.size()>3) // full board update, otherwise animation data
		{
			int c=0;
			int oldPhase=phase;
			int oldPl=currentPlayer;
			anzSpieler=((Integer)v.elementAt(c++)).intValue();
			iAmId=((Integer)v.elementAt(c++)).intValue();
			currentPlayer=((Integer)v.elementAt(c++)).intValue();
			if(iAmId>-1)
			{
				if(currentPlayer==iAmId) iAmPlaying=true;
				else iAmPlaying=false;
			}
			else iAmPlaying=false;
			
			// Plays sound 4 only when the turn has just passed to the local player.
			if(iAmPlaying && oldPl != currentPlayer) playSound(4);
			
			
			// The phase int packs phase in bits 0–7, jahr in bits 8–15 and jahreszeit in bits
			// 16–23. Example: 0x020314 gives phase 20, jahr 3 and jahreszeit 2.
			int tmpphase=((Integer)v.elementAt(c++)).intValue();
			phase=tmpphase&255;
			jahreszeit=(tmpphase>>16)&255;
			jahr=(tmpphase>>8)&255;
			feind=((Integer)v.elementAt(c++)).intValue();
			// Place in the low 5 bits and player in the next 5. Example: 69 gives place 5 and
			// player 2.
			int ausw=((Integer)v.elementAt(c++)).intValue();
			auswerterPlace=ausw&31;
			auswerterPlayer=(ausw>>5)&31;
			gesandter=((Integer)v.elementAt(c++)).intValue();
			spielerReihe=(int[])v.elementAt(c++);
			spielerWerte=(byte[][])v.elementAt(c++);
			plan=(byte[][])v.elementAt(c++);
			wuerfel=(byte[][])v.elementAt(c++);
			// The option flag is carried in bit 7 of player 0's VERSTAERKUNG byte.
			dmOption=(spielerWerte[0][VERSTAERKUNG]&128)==128;
			// Only a real transition resets the selectors, so repeated snapshots within one phase
			// keep the user's partial choices.
			if(phase!=oldPhase) phaseChange(oldPhase,phase);
		}
		else
		{
			animationArr=(int[])v.elementAt(0);
			// run sees this flag when it dequeues the message and turns the array into flight
			// data.
			animation=1;
		}
		
		repaint();
		
	}
	
	/**
	 * Clears selector contents and info on every phase change. Entering phase 19 fills info with
	 * four 1s; entering 80 starts the battle blink, which also delays further history processing.
	 */
	public void phaseChange(int old,int neu)
	{
		for(int i=0;i<selectorContent.length;i++) selectorContent[i]=0;
		info.removeAllElements();
		if(neu==19)
		{
			info.removeAllElements();
			for(int i=0;i<4;i++) info.addElement(1);
		}
		if(neu==80) // Battle!
		{
			blinkCounter=20;
		}
	}
	
	/**
	 * One pass services network data for up to animSleep, ages the error text, ticks the blink,
	 * dequeues at most one update, advances the animation, and repaints if anything changed. The
	 * local rep hides the field of the same name.
	 */
	public void run()
	{
		boolean rep=true;
		while(!quit)
		{
			handleNioData(animSleep);
			// The text rises co(4) and jitters one pixel per pass, and it disappears after 52
			// passes (52*5=260).
			if(errorAge>-1)
			{
				errorAge+=5;
				if(errorAge>=256) errorAge=-1;
				errorY-=co(4);
				if(rnd(2)==1) errorX--; else errorX++;
				rep=true;
			}
			if(--stepper<0)
			{
				stepper=8;
				if(blinkCounter>=0)
				{
					blinkCounter--;
					rep=true;
				}
			}
			
			if((history.size()==0)) noResponse=false;
			// Waiting for the blink and the previous animation keeps each update visible before
			// the next one replaces it.
			if(blinkCounter<0 && animation==0 && history!=null && history.size()>0)
			{
				getBoard((Vect)history.elementAt(0));
				history.removeElementAt(0);
				rep=true;
				
				// Records are [object code, from kind, from index, to kind, to index]; getPosition
				// turns both ends into design coordinates, and fsP3 keeps the target kind for
				// sound choice.
				if(animation==1 && animationArr!=null && animationArr.length>0)
				{
					int[] nFlying=new int[animationArr.length/5];
					int[] nP1=new int[animationArr.length/5];
					int[] nP2=new int[animationArr.length/5];
					int[] nP3=new int[animationArr.length/5];
					Point[] nFp=new Point[nFlying.length];
					Point[] nFpt=new Point[nFlying.length];
					for(int i=0;i<nFlying.length;i++)
					{
						nFlying[i]=animationArr[i*5+0];
						nP1[i]=animationArr[i*5+1];
						nP2[i]=animationArr[i*5+2];
						nP3[i]=animationArr[i*5+3];
						
						nFp[i]=getPosition(animationArr[i*5+1],animationArr[i*5+2]);
						nFpt[i]=getPosition(animationArr[i*5+3],animationArr[i*5+4]);
					}
					// Swapped together under the lock so paint, which reads them in a synchronized
					// block, never mixes arrays of different lengths.
					synchronized(this){flying=nFlying;fsP1=nP1;fsP2=nP2;fsP3=nP3;fp=nFp;fpt=nFpt;}
					jpc=0;								
				}		
				else
				{
					// A snapshot or an empty record list ends any animation state at once.
					animation=0;
					rep=false;
				}
				dcv=0;
			}

			if(animation==1)
			{
				jpc++;
				if(jpc>=animLength)
				{
					// Object i lands at step animLength+i*animDelta, so w/animDelta is the landing
					// object. Example: at jpc 24, w=8, so object 2 lands.
					int w=jpc-animLength;
					if(w % animDelta==0)
					{
						int obj=flying[w/animDelta];
						switch(obj)
						{
						case 0: playSound(GOLD);break;
						case 1: playSound(HOLZ);break;
						case 2: playSound(STEIN);break;
						case 6: playSound(4);break;
						case 7: playSound(3);break;
						}
						// Target kinds 10–14 are the player dice strips; the dice sound plays once
						// per distinct target kind within one update.
						if(fsP3[w/animDelta]>=10 && fsP3[w/animDelta]<=15 && fsP3[w/animDelta]!=dcv)
						{
							playSound(5);
							dcv=fsP3[w/animDelta];
						}
					}
				}
				// Ends when the last object lands; three objects finish at jpc 16+2*4=24.
				if(jpc==animLength+(flying.length-1)*animDelta)
				{
					animation=0;
					rep=false;
				}
			}
			
			if(rep || animation>0)
			{
				rep=false;
				repaint();
			}					
			// After 500 ms without mouse movement, one master repaint shows the hover bubble;
			// painted blocks repeats until the next move.
			if(System.currentTimeMillis()-lastMove>500 && bubbleInfo>-1 && !painted)
			{
				painted=true;
				master.repaint();
			}
		}
	}
	
	/**
	 * Types 700, 701 and 703 are queued for run. 702 carries player names and 704 a message that
	 * floats up from the last mouse position.
	 */
	public void getNioData(int typ, Data dat)
	{
		int c=0;
		switch(typ)
		{
		case 700:
			history.addElement(dat.v);
		break;	
		
		
		case 701:
			history.addElement(dat.v);
		break;
		
		case 702:
			// Fills names 0–3 from the message in order.
			for(int i=0;i<4;i++) spielerName[i]=(String)dat.v.elementAt(c++);
			repaint();
		break;
		
		case 703:
			history.addElement(dat.v);
		break;
		
		case 704:
			playSound(3);
			errorText=(String)dat.v.elementAt(0);
			errorAge=0;
			errorX=sx;
			errorY=sy-co(20);
			repaint();
		break;
		}
	}
	
	
	public boolean mouseDrag(Event ev,int dx,int dy)
	{
		// The master's overlay gets the drag first and consumes it when it reports true.
		if(master.to.mouseDrag(dx,dy)){repaint();return true;}
		if(dragTyp>0 && dx>myWidth()) dx=myWidth();
		if(dragTyp>0 && dy>myHeight()) dy=myHeight();
		if(dragTyp>0 && dx<0) dx=0;
		if(dragTyp>0 && dy<0) dy=0;
		return false;
	}
		
	public boolean mouseUp(Event ev,int x,int y)
	{
		dragTyp=0;
		return false;
	}	

	/**
	 * Packs power above bit 27 and the action below it; power 1 with action 5 gives 0x08000005.
	 * Powers used here are 1 for dice placement, 2 for icon selectors, 3 for a row click and 5 for
	 * the counting selector.
	 */
	public synchronized void sendAction(int power, int act)
	{
		System.err.println("Sending: "+act);
		Data dat=master.makeData(700);
		dat.v.addElement(new Integer((power << 27) | act));
		dat.v.addElement(new IntVector()); 
		master.sendDataObject(dat);
	}
	
	
	
	/**
	 * Hit-tests the local player's dice strip: 46 units per die from x 784, inside the band 88–138
	 * units below the panel top. Example at width 1220: x=880 gives (880-784)/46=2.
	 */
	public int overDice(int x,int y)
	{
		if(iAmId>-1)
		{
			int ux=co(784);
			int uy=co(iAmId*156)+2;
			if(y>uy+co(88) && y<uy+co(138))
			{
				int si=(x-ux)/co(46);
				if(si< wuerfel[iAmId].length) return si;
			}
		}
		return -1;
	}
		
	/**
	 * Returns the first field whose point lies within 16 design units, e.g. field 0 for a click
	 * near (38,557).
	 */
	public int overNumber(int x,int y)
	{
		for(int i=0;i<fields.length;i+=2)
		{
			int vx=rco(x)-fields[i];
			int vy=rco(y)-fields[i+1];
			if(vx*vx+vy*vy<16*16) return i/2;
		}
		return -1;
	}
	
	
	
	/**
	 * Recomputes all hover state from scratch; later checks override earlier ones, so the feind
	 * box wins over a building-row bubble.
	 */
	public boolean mouseMove(Event e,int x,int y)
	{
		lastMove=System.currentTimeMillis();
		painted=false;
		int oBub=bubbleInfo;
		bubbleInfo=-1;
		mosX=x;mosY=y;
		
		int oldOverDice=overDice;
		overDice=overDice(x,y);
		if(oldOverDice!=overDice) repaint();
		
		boolean rep=false;
		// Player panels are 156 units tall, starting 6 units down.
		int spNr=(y-co(6))/co(156);
		if(openSp!=spNr && openSp!=-1){openSp=-1;repaint();}
		
		// Lists the values for the clear bits. VERSTAERKUNG bits 0 and 1 set gives " +1 +2 +3 +4".
		if((dmOption) && openSp==-1 && x>co(780) && x<co(1010) && spNr>-1 && spNr<anzSpieler)
		{
			String str="";
			for(int i=0;i<verstaerkungsWert.length;i++)
					if(((spielerWerte[spNr][VERSTAERKUNG]>>i)&1)==0)
						str+=" +"+verstaerkungsWert[i];	
			desc[49]=new String[]{localStrings[19],str};
			bubbleInfo=49;
			return true;
		}
		
		
		if(x>co(1010))
		{
			// Building rows are 28 units tall, and anything lower is clamped to row 4.
			int sy=(y-co(spNr*156+16))/co(28);
			if(sy>4) sy=4;
			
			int oOpenRow=openRow;
			int oOpenSp=openSp;
			openSp=spNr;
			openRow=sy;
			if(openSp!=oOpenSp || openRow!=oOpenRow) repaint();
		}

		if(openSp>-1 && openRow>-1 && x>co(180) && x<co(1060))
		{
			// Bubble number = column (220 units each from x 180) + row*4, matching desc entries
			// 0–19 in the order used by the building costs.
			bubbleInfo=(x-co(180))/co(220)+openRow*4;
		}
		
		Rectangle mons=new Rectangle(co(510),co(670),co(140),co(110));
		if(mons.contains(x,y) && feind>-1)
		{
			bubbleInfo=20+feind;
		}
		
		sx=x;sy=y;
		int oldSel=selSel;
		// Selector slots are 36 units wide. The two checks below block slots the active selector
		// does not offer.
		if(wholeRect!=null && wholeRect.contains(x,y)) selSel=(x-wholeRect.x)/co(36);
		else selSel=-1;
		if(aktSelector==1 && selSel>0) selSel=-1;
		if(userSelect==0 && selSel>3) selSel=-1;
		if(oldSel!=selSel || oBub!=bubbleInfo) repaint();
		if(animation==0 && history.size()==0 && rep) repaint();
		
		return false;
	}
	
	public boolean mouseDown(Event ev,int x,int y)
	{
		if(master.to.mouseDown(x,y)){repaint();return true;}
		// Prints the click in design units.
		System.err.print(""+(rco(x))+","+(rco(y))+",");
		if(openSp==iAmId && iAmId>-1)
		{
			sendAction(3,openRow);
		}
		
		int feld=overNumber(x,y);
		if(feld>-1 && iAmId>-1)
		{
			int act=feld;
			int c=0;
			// Field number in the low 5 bits, then each selected die as (index+1) in 3 bits from
			// bit 5. Field 7 with dice 0 and 2 gives 7|1<<5|3<<8=807.
			for(int i=0;i<wuerfel[iAmId].length;i++) if(selDice[i]) act|=(i+1)<<(c++*3+5);
			sendAction(1,act);
			for(int i=0;i<selDice.length;i++) selDice[i]=false;
		}
		
		// Runs after the placement clear, so a die under the cursor is toggled even on a click
		// that just sent a placement.
		if(overDice>-1) selDice[overDice]=!selDice[overDice];

		int but=0;
		if(upRect!=null && upRect.contains(x,y)) but=1;
		if(downRect!=null && downRect.contains(x,y)) but=-1;


		if(but!=0)
		{
			if(userSelect>-1)
			{
				// Slots 0–2 are capped by the player's stock and slot 3 by 4. The last slot
				// becomes the sum of slots 0–2, halved unless ZEILE3 is 3 or more, plus slot 3
				// when dmOption is set. Example: 3 gold and 1 holz with ZEILE3 1 and no dmOption
				// gives 4/2=2. userGSel comes from the last paint.
				if(userSelect==0)
				{
					int i=selectorContent[selSel];
					i+=but;
					if(i>spielerWerte[userSel][selSel] && selSel<3) i=spielerWerte[userSel][selSel];
					if(selSel==3 && i>4) i=4;
					if(i<0) i=0;
					selectorContent[selSel]=i;
					int ges=0;
					for(int f=0;f<3;f++) ges+=selectorContent[f];
					selectorContent[userGSel[0].length-1]=ges/(spielerWerte[iAmId][ZEILE3]>=3?1:2)+(dmOption?selectorContent[3]:0);
				}
				
				
				// The player must spend exactly userSelect across slots 0–2, and slot 3 shows the
				// rest. Example: userSelect 3 with slots 2 and 1 leaves 0; raising slot 2 would
				// total 4, so the step is reverted.
				if(userSelect>=1 && userSelect<=4)
				{
					int i=selectorContent[selSel];
					int oi=i;
					i+=but;
					if(i>spielerWerte[userSel][selSel]) i=spielerWerte[userSel][selSel];
					if(i<0) i=0;
					
					selectorContent[selSel]=i;
					int ges=0;
					for(int f=0;f<3;f++) ges+=selectorContent[f];
					if(userSelect-ges<0) selectorContent[selSel]=oi; else selectorContent[3]=userSelect-ges;
				}
				
				// At most one unit in total across slots 0–2, each 0 or 1; slot 3 mirrors the sum.
				if(userSelect==6)
				{
					int i=selectorContent[selSel];
					int oi=i;
					i+=but;
					if(i>1) i=1;
					if(i<0) i=0;
					selectorContent[selSel]=i;
					int ges=0;
					for(int f=0;f<3;f++) ges+=selectorContent[f];
					if(ges>1) selectorContent[selSel]=oi; else selectorContent[3]=ges;
				}
			}
						
			
			else
			{
				// Cycles through the slot's allowed icons with wraparound; with three choices,
				// index 2 plus 1 becomes 0.
				int nr=aktSelector;
				int i=selectorContent[selSel];
				i+=but;
				if(i>=gueltigSel[nr][selSel].length) i=0;
				if(i<0) i=gueltigSel[nr][selSel].length-1;
				selectorContent[selSel]=i;
				if(aktSelector==1) correctAlchimistSel();
			}
		}
		
		if((okRect!=null) && okRect.contains(x,y))
		{
			int w=0;
			if(userSelect>-1)
			{
				// Three bits per slot, so each slot value must stay within 0–7. Slots {2,1,0,0,2}
				// give 2|1<<3|2<<12=8202.
				for(int i=0;i<userGSel[0].length;i++) w|=selectorContent[i]<<(i*3);
				sendAction(5,w);
				userSelect=-1;
				selSel=-1;
				for(int i=0;i<selectorContent.length;i++) selectorContent[i]=0;
			}
			else
			{
				// Sends the chosen icon values, not their indices, 3 bits per slot for up to four
				// slots, and skips slots with no choices.
				for(int i=0;i<4;i++) if(i<gueltigSel[aktSelector].length)
					if(gueltigSel[aktSelector][i].length>0)
					{
						w|=(gueltigSel[aktSelector][i][selectorContent[i]])<<(i*3);
					}
				sendAction(2,w);
				selSel=-1;
				for(int i=0;i<selectorContent.length;i++) selectorContent[i]=0;
			}
		}
		
		
		repaint();
		return false;
	}
	
	/**
	 * Keeps slots 0, 2 and 3 of the second selector holding the three values 0, 1 and 2 once each.
	 * Example: slot 0 at index 0 (value 0) forces slot 2 to value 2 and slot 3 to value 1.
	 */
	private void correctAlchimistSel()
	{
		int fi=selectorContent[0];
		if(fi==0) {selectorContent[2]=1;selectorContent[3]=2;}
		if(fi==1) {selectorContent[2]=0;selectorContent[3]=2;}
		if(fi==2) {selectorContent[2]=0;selectorContent[3]=1;}
	}
	/**
	 * A row is full at level 4. Otherwise cost row level+i*4 is compared with the player's stock.
	 * Example: row 2 at level 1 uses baukosten[9] {1,2,0}, which needs 1 gold and 2 holz.
	 */
	public boolean canBuildGebaeude(int i)
	{
		if(spielerWerte[iAmId][ZEILE1+i]>=4) return false;
		if(spielerWerte[iAmId][ZEILE5]>1)
		{
			if(baukostenKran[spielerWerte[iAmId][ZEILE1+i]+i*4][0]<=spielerWerte[iAmId][GOLD] &&
					baukostenKran[spielerWerte[iAmId][ZEILE1+i]+i*4][2]<=spielerWerte[iAmId][STEIN] &&
					baukostenKran[spielerWerte[iAmId][ZEILE1+i]+i*4][1]<=spielerWerte[iAmId][HOLZ])
			return true;
		}
		else
		{
			if(baukosten[spielerWerte[iAmId][ZEILE1+i]+i*4][0]<=spielerWerte[iAmId][GOLD] &&
			baukosten[spielerWerte[iAmId][ZEILE1+i]+i*4][2]<=spielerWerte[iAmId][STEIN] &&
				baukosten[spielerWerte[iAmId][ZEILE1+i]+i*4][1]<=spielerWerte[iAmId][HOLZ])
			return true;
		}
		return false;
	}
	
	/**
	 * Draws the icon selector for aktSelector and rebuilds upRect, downRect, wholeRect and okRect,
	 * which mouseDown tests. Clicks therefore refer to the layout of the latest paint. Resetting
	 * userSelect to -1 routes button clicks to the icon-cycling branch.
	 */
	public void drawSelector(Graphics g)
	{
		userSelect=-1;
		int nr=aktSelector;
		int x,y;
		if(phase==10 || phase==20 || phase==28 || phase==29 || phase==24)
		{
			x=co(717);
			y=co(309); 
		}
		else
		{
			x=co(selectorPoses[nr*2]);
			y=co(selectorPoses[nr*2+1]-40);
		}
		int w=gueltigSel[nr].length;
		int vs=w;
		w=co(36*w+18);
		
		x-=w/2;
		selectorX=x;
		selectorY=y;
		upRect=new Rectangle(x         +selSel*co(36)+co(8),y-co(14),co(36),co(36));
		downRect=new Rectangle(x     +selSel*co(36)+co(8),y-co(14)+co(44),co(36),co(36));
		wholeRect=new Rectangle(x,y-co(14),w,co(80));

		// Three-slice background: fixed left cap, middle stretched from a narrow source strip, and
		// fixed right cap, so any slot count fits.
		g.drawImage(kingsImg[2],x,y,x+co(24),y+kingsImg[2].getHeight(null),0,0,co(24),kingsImg[2].getHeight(null),null);
		g.drawImage(kingsImg[2],x+co(24),y,x+w-co(30),y+kingsImg[2].getHeight(null),co(24),0,co(30),kingsImg[2].getHeight(null),null);
		g.drawImage(kingsImg[2],x+w-co(30),y,x+w,y+kingsImg[2].getHeight(null),co(30),0,kingsImg[2].getWidth(null),kingsImg[2].getHeight(null),null);
		for(int i=0;i<vs;i++) if(gueltigSel[nr][i].length>0) g.drawImage(kingsImg[SEL_START+gueltigSel[nr][i][selectorContent[i]]],x+i*co(36)+co(8),y+co(6),null);

		g.drawImage(kingsImg[3],x,y,x+co(24),y+kingsImg[3].getHeight(null),0,0,co(24),kingsImg[3].getHeight(null),null);
		g.drawImage(kingsImg[3],x+co(24),y,x+w-co(30),y+kingsImg[3].getHeight(null),co(24),0,co(30),kingsImg[3].getHeight(null),null);
		g.drawImage(kingsImg[3],x+w-co(30),y,x+w,y+kingsImg[3].getHeight(null),co(30),0,kingsImg[3].getWidth(null),kingsImg[3].getHeight(null),null);
		// The up/down arrow shows only over slots with more than one choice.
		if(selSel>-1 && selSel<vs && gueltigSel[nr][selSel].length>1) g.drawImage(kingsImg[4],x+selSel*co(36)+co(8),y-co(14),null);
		g.drawImage(kingsImg[5],x+w-co(10),y,null);		
		okRect=new Rectangle(x+w-co(10),y,w,co(50));
	}
	
	/**
	 * Counting variant of drawSelector at the board centre. It chooses the icon list from
	 * userSelect and dmOption and prints each slot's count under its icon.
	 */
	public void drawUserSelector(Graphics g,int sp)
	{
		int nr=0;
		int x,y;

			x=co(717);
			y=co(309); 
		userGSel[0]=new int[] {0,1,2};
		
		// Phase 70 adds a total slot, plus an extra slot before it when dmOption is set.
		if(dmOption && userSelect==0) userGSel[0]=new int[] {0,1,2,9,8};
		else if(userSelect==0) userGSel[0]=new int[] {0,1,2,8};
		int w=userGSel[nr].length;
		int vs=w;
		w=co(36*w+18);
		
		x-=w/2;
		userSel=sp;
		selectorX=x;
		selectorY=y;
		upRect=new Rectangle(x         +selSel*co(36)+co(8),y-co(14),co(36),co(36));
		downRect=new Rectangle(x     +selSel*co(36)+co(8),y-co(14)+co(44),co(36),co(36));
		wholeRect=new Rectangle(x,y-co(14),w,co(80));

		g.drawImage(kingsImg[2],x,y,x+co(24),y+kingsImg[2].getHeight(null),0,0,co(24),kingsImg[2].getHeight(null),null);
		g.drawImage(kingsImg[2],x+co(24),y,x+w-co(30),y+kingsImg[2].getHeight(null),co(24),0,co(30),kingsImg[2].getHeight(null),null);
		g.drawImage(kingsImg[2],x+w-co(30),y,x+w,y+kingsImg[2].getHeight(null),co(30),0,kingsImg[2].getWidth(null),kingsImg[2].getHeight(null),null);
		g.setFont(fontSmaller);
		for(int i=0;i<vs;i++)
		{
			if(userGSel[nr].length>0)
			{
				g.drawImage(kingsImg[SEL_START+userGSel[nr][i]],x+i*co(36)+co(8),y+co(6),null);
				String str=""+selectorContent[i];
				// A last slot at index 3 or beyond is the computed total and is drawn larger in
				// white.
				if(i==userGSel[nr].length-1 && i>=3)
				{
					g.setFont(fontSmall);
					drawBorderdString(g,Color.white,Color.black,str,x+i*co(40)+co(8),y+co(36));
				}
				else drawBorderdString(g,rsColors[i+1],halfBlack,str,x+i*co(40)+co(28)-g.getFontMetrics().stringWidth(str),y+co(36));
			}
		}			
		
		g.drawImage(kingsImg[3],x,y,x+co(24),y+kingsImg[3].getHeight(null),0,0,co(24),kingsImg[3].getHeight(null),null);
		g.drawImage(kingsImg[3],x+co(24),y,x+w-co(30),y+kingsImg[3].getHeight(null),co(24),0,co(30),kingsImg[3].getHeight(null),null);
		g.drawImage(kingsImg[3],x+w-co(30),y,x+w,y+kingsImg[3].getHeight(null),co(30),0,kingsImg[3].getWidth(null),kingsImg[3].getHeight(null),null);
		if(selSel>-1 && selSel<vs && userGSel[nr].length>1) g.drawImage(kingsImg[4],x+selSel*co(36)+co(8),y-co(14),null);
		g.drawImage(kingsImg[5],x+w-co(10),y,null);		
		okRect=new Rectangle(x+w-co(10),y,w,co(50));
	}

	/**
	 * Two passes, one to size the array and one to fill it. Returns the player indices whose
	 * SOLDATEN equals w, in ascending order, or an empty array.
	 */
	public int[] countWache(int w)
	{
		int p=0;
		for(int i=0;i<anzSpieler;i++) if(spielerWerte[i][SOLDATEN]==w) p++;
		int[] c=new int[p];
		p=0;
		for(int i=0;i<anzSpieler;i++) if(spielerWerte[i][SOLDATEN]==w) c[p++]=i;
		return c;
	}
	
	/**
	 * Maps an animation endpoint (kind a, index b) to unscaled design coordinates; drawObj applies
	 * co later. Kinds: 0–4 player panel (b 5 above it), 6/7/8 board tables, 10–14 dice slot b of
	 * player a-10, 15–19 building grid of four per row. Unknown kinds give (0,0). Example: a=12,
	 * b=1 gives (855,425).
	 */
	public Point getPosition(int a,int b)
	{
		if(a<5)	
		{
			int ux=784;
			int uy=a*156;
			if(b==5) return new Point(ux,uy-10);
			else return new Point(813+170*b/4,64+uy);
		}
		if(a==6) return new Point(centerFields[b*2+0],centerFields[b*2+1]);
		if(a==7) return new Point(fields[b*2+0],fields[b*2+1]);
		if(a==8) return new Point(wachenplatz[b*2+0],wachenplatz[b*2+1]);
		if(a==9) return new Point(705,305);
		if(a>=10 && a<15)
		{
			int ux=784;
			int uy=(a-10)*156;
			return new Point(ux+46*b+25,uy+88+25);
		}
		if(a>=15 && a<20)
		{
			int ux=1041;
			int uy=24+(a-15)*156;
			int bx=b%4;
			int by=b/4;
			return new Point(ux+50*bx,uy+29*by);
		}
		if(a==30) return new Point(584,730);
		if(a==31) return new Point(346,706);
		return new Point(0,0);
	}

	public void paint(Graphics g)
	{
		// While another paint is rescaling or the width has changed, shows localStrings[0]. It
		// returns early when the width already matches, which means another thread finished
		// scaling.
		if(scaling || oldSize!=myWidth())
		{
			Graphics gl=master.getOffScreenGraphics();
			gl.setColor(Color.black);
			gl.fillRect(0,0,myWidth(),myHeight());
			gl.setColor(Color.white);
			FontMetrics fm=gl.getFontMetrics(fontDefault);
			gl.drawString(localStrings[0],myWidth()/2-fm.stringWidth(localStrings[0])/2,myHeight()/2);
			master.drawRest(g);
			if(oldSize==myWidth()) return;
		}
		scaling=true;
		scalePics();
		scaling=false;
		
		backG=master.getOffScreenGraphics();
		backG.drawImage(kingsImg[0],0,0,null);
		if(currentPlayer>-1 && currentPlayer<7)
		{
			// Phase marker slot from phase/10-1, spread by season in phase 20 and moved to the end
			// in phase 80. Example: phase 20 with jahreszeit 1 gives p=3 at x 240.
			int p=phase/10-1;
			if(p==1) p=1+jahreszeit*2;
			if(p==7) p=9;
			backG.drawImage(kingsImg[51+currentPlayer],co(725),co(592+38*jahr),co(40),co(40),null);
			backG.drawImage(kingsImg[51+currentPlayer],co(p==9?672:30+p*70),co(724),co(30),co(30),null);
		}
		if(gesandter==-1) backG.drawImage(kingsImg[9],co(325),co(674),null);
		
		
		// With no feind drawn yet, shows the level range for the current year.
		if(feind==-1)
		{
			backG.drawImage(kingsImg[FOE_START],co(519),co(687),null);
			backG.setFont(fontDefault);
			String str=feindLevel[jahr];
			drawBorderdString(backG,spCol[2],Color.black,str,co(586)-backG.getFontMetrics().stringWidth(str)/2,co(745));
		}
		else
		{
			backG.setColor(Color.black);
			backG.fillRoundRect(co(513),co(655),co(140),co(120),co(16),co(16));
			backG.fillRect(co(513),co(760),co(140),co(15));
			backG.drawImage(kingsImg[FOE_START+feinde[feind][1]],co(518),co(660),null);
			backG.setColor(new Color(60,60,60));
			backG.setFont(fontSmall);
			backG.drawString(""+feinde[feind][0],co(527)-backG.getFontMetrics().stringWidth(""+feinde[feind][0])/2,co(680));
		}
		
		
		for(int i=0;i<anzSpieler;i++)
		{
			backG.drawImage(kingsImg[51+spielerReihe[i]],co(73),co(133+38*i),co(30),co(30),null);
			if(currentPlayer==spielerReihe[i])
			{
				backG.setColor(halfWhite);
				backG.drawImage(kingsImg[51+spielerReihe[i]],co(75),co(133+38*i+2),co(26),co(26),null);
			}
		}
		// Track positions 0–12; countWache groups players on the same slot so wachenOff can spread
		// them.
		for(int i=0;i<13;i++)
		{
			int c[]=countWache(i);
			if(c.length>0)
			{	
				for(int j=0;j<c.length;j++) backG.drawImage(kingsImg[51+c[j]],co(wachenplatz[i*2+0]-13+wachenOff[c.length][j*2+0]),co(wachenplatz[i*2+1]-13+wachenOff[c.length][j*2+1]),co(26),co(26),null);
			}
		}
		int diceSelSum=0;
		for(int sp=0;sp<anzSpieler;sp++)
		{
			int ux=co(784);
			int uy=co(sp*156)+2;
			backG.setFont(fontSmall);
			drawSizedBorderdString(backG,spFullCol[sp],halfBlack,(sp==currentPlayer?"*":"")+spielerName[sp],co(900),co(32)+uy,co(206),true);
			backG.setFont(fontSmaller);
			
			
			
			for(int i=0;i<5;i++)
			{
				String str=""+spielerWerte[sp][scoreDisplay[i]];
				drawBorderdString(backG,rsColors[i],halfBlack,str,co(832+170*i/4)-backG.getFontMetrics().stringWidth(str),co(86)+uy);
			}				
			
			
			backG.setColor(spCol[sp]);
			for(int r=0;r<5;r++)
				for(int j=0;j<spielerWerte[sp][ZEILE1+r];j++)
				{
					backG.fillRect(ux+co(49*j+238),uy+co(29*r+10),co(44),co(25));
					backG.drawRect(ux+co(49*j+238),uy+co(29*r+10),co(44),co(25));
				}
			// Dice byte: low 3 bits are the face 1–6, and bit 3 selects the owner's colour instead
			// of the neutral backing. Example: 13 is face 5 in the player's colour.
			for(int w=0;w<wuerfel[sp].length;w++)
			{
				int diW=wuerfel[sp][w]&7;
				boolean myW=(wuerfel[sp][w]&8)==8;
				backG.drawImage(kingsImg[29+(myW?sp:5)],ux+co(46*w),uy+co(88),null);
				// Sums the faces the local player is hovering or has selected, for the pointers
				// drawn in phase 24.
				if(sp==iAmId && (overDice==w || selDice[w]))
				{
					backG.drawImage(kingsImg[35],ux+co(46*w),uy+co(88),null);
					diceSelSum+=diW;
				}
				backG.drawImage(kingsImg[DICE_START+diW-1],ux+co(46*w),uy+co(88),null);
			}
			backG.drawImage(kingsImg[1],co(793),uy+co(12),null);
			if(sp==gesandter) backG.drawImage(kingsImg[9],ux,uy-co(10),null); // Gesandter
			
			
			if(phase==80 && feind>-1) // Kampf
			{
				// WAR packs two counts in its low and high nibbles; the third number is the rest
				// of SOLDATEN. Example: SOLDATEN 7 and WAR 0x21 show 1, 2 and 4.
				int itSoldaten=spielerWerte[sp][SOLDATEN];
				int itKoenig=spielerWerte[sp][WAR]&15;
				int itHaeuser=(spielerWerte[sp][WAR]>>4)&15;
				boolean won=(itSoldaten>=feinde[feind][0]);
				boolean equ=(itSoldaten==feinde[feind][0]);
				if(blinkCounter>-1)
				{
					if(!won)
					{
						if(blinkCounter%2==0) backG.drawImage(kingsImg[10],ux+co(20),uy-co(0),null);
						backG.drawImage(kingsImg[12],ux-co(10),uy-co(0),null);
					}
					else
					{
						if(blinkCounter%2==0) backG.drawImage(kingsImg[11],ux+co(20),uy-co(0),null);
						backG.drawImage(kingsImg[13],ux-co(10),uy-co(0),null);
					}

					backG.setFont(fontSmaller);
					String str=""+itKoenig;
					drawBorderdString(backG,rsColors[0],halfBlack,str,ux+co(51)-backG.getFontMetrics().stringWidth(str)/2,co(161)+uy);
					str=""+itHaeuser;
					drawBorderdString(backG,rsColors[0],halfBlack,str,ux+co(80)-backG.getFontMetrics().stringWidth(str)/2,co(161)+uy);
					str=""+(itSoldaten-(itKoenig+itHaeuser));
					drawBorderdString(backG,rsColors[0],halfBlack,str,ux+co(105)-backG.getFontMetrics().stringWidth(str)/2,co(161)+uy);
					str="= "+itSoldaten+" "+(won?(equ?"=":">"):"<")+" "+feinde[feind][0];
					drawBorderdString(backG,Color.white,halfBlack,str,ux+co(190)-backG.getFontMetrics().stringWidth(str),co(150)+uy);
				}
			}

		}
		backG.setFont(fontSmall);
		for(int i=0;i<18;i++)
		{
			int cx=centerFields[i*2+0];
			int cy=centerFields[i*2+1];
			
			// Dice on a field are laid out two per row, or three when there are more than 4,
			// centred on the field. Five dice give a grid of 138 by 100 units.
			int sc=(plan[i].length>4)?3:2;
			int w=46*sc;
			int h=50*((plan[i].length-1)/sc+1);
			cx-=w/2;cy-=h/2;
			for(int d=0;d<plan[i].length;d++)
			{
				int px=co(cx+(d%sc)*46);
				int py=co(cy+(d/sc)*50);
				int diW=plan[i][d]&7;
				// Upper bits hold the owner, and 7 means the neutral backing.
				int myW=plan[i][d]>>3;
				backG.drawImage(kingsImg[29+(myW==7?5:myW)],px,py,null);
				backG.drawImage(kingsImg[DICE_START+diW-1],px,py,null);
			}
		}
		if(auswerterPlace>-1 && auswerterPlace<18 && auswerterPlayer==iAmId && iAmId>-1)
		{
			aktSelector=selectorNr[auswerterPlace];
			if(aktSelector==1) correctAlchimistSel();
			drawSelector(backG);
		}
		if(phase==10 && iAmPlaying)
		{
			aktSelector=2;
			drawSelector(backG);
		}

		if((phase==28 || phase==24) && iAmPlaying)
		{
			aktSelector=11;
			drawSelector(backG);
		}
		if(phase==29 && iAmPlaying)
		{
			aktSelector=12;
			drawSelector(backG);
		}
		
		if(phase==20 && iAmPlaying)
		{
			// FLAGS bits 1–2 choose selectors 7–10.
			aktSelector=7+((spielerWerte[iAmId][FLAGS]>>1)&3);
			drawSelector(backG);
		}
		// Points at the field for the dice sum, at its neighbours unless FLAGS bit 5 is set, and
		// at sum+2 while PLUSZWEI is above 0 and FLAGS bit 6 is clear. Bounds checks keep indices
		// inside the 18 fields.
		if(phase==24 && iAmPlaying && diceSelSum>0)
		{
			if(diceSelSum<=18) backG.drawImage(kingsImg[6],co(fields[diceSelSum*2-2+0]-10),co(fields[diceSelSum*2-2+1]-66),null);
			if((spielerWerte[iAmId][FLAGS]&32)==0)
			{
				if(diceSelSum*2-2+2>=0 && diceSelSum*2-2+2<36) backG.drawImage(kingsImg[6],co(fields[diceSelSum*2-2+2]-5),co(fields[diceSelSum*2-2+1+2]-33),co(33),co(32),null);
				if(diceSelSum*2-2-2>=0 && diceSelSum*2-2-2<36) backG.drawImage(kingsImg[6],co(fields[diceSelSum*2-2-2]-5),co(fields[diceSelSum*2-2+1-2]-33),co(33),co(32),null);
			}
			
			if(spielerWerte[iAmId][PLUSZWEI]>0)
			{
				if((spielerWerte[iAmId][FLAGS]&64)==0)
				{
					if(diceSelSum+2<=18)
					{
						backG.drawImage(kingsImg[6],co(fields[diceSelSum*2-2+4]-10),co(fields[diceSelSum*2-2+1+4]-66),null);
						backG.drawImage(kingsImg[7],co(fields[diceSelSum*2-2+4]-10),co(fields[diceSelSum*2-2+1+4]-66),null);
						if((spielerWerte[iAmId][FLAGS]&32)==0)
						{
							if(diceSelSum+2+1<=18) backG.drawImage(kingsImg[6],co(fields[diceSelSum*2-2+6]-5),co(fields[diceSelSum*2-2+1+6]-33),co(33),co(32),null);
						}
					}
				}
			}
		}
		
		if(phase==70 && iAmPlaying)
		{
			userSelect=0;
			drawUserSelector(backG,iAmId);
		}
		
		if(phase==80 && iAmPlaying && spielerWerte[iAmId][PARAM]>=1 && spielerWerte[iAmId][PARAM]<=6)
		{
			userSelect=spielerWerte[iAmId][PARAM];
			drawUserSelector(backG,iAmId);
		}
		
		if(phase==80) drawBubble(backG,20+feind,co(235),co(638));

		
		

		backG.setColor(Color.white);
		int blase=-1;
		// Speech bubble index by phase; later matches win, so phase 80 depends on the current
		// player's PARAM.
		if(currentPlayer==7 || phase==0) blase=0;
		if(phase==10) blase=1;
		if(phase==20) blase=8;
		if(phase==24) blase=2;
		if(phase==25) blase=3;
		if(phase==28) blase=4;
		if(phase==29) blase=11;
		if(phase==70) blase=5;
		if(phase==80 && spielerWerte[currentPlayer][PARAM]==6) blase=9;
		if(phase==80 && spielerWerte[currentPlayer][PARAM]<6 && spielerWerte[currentPlayer][PARAM]>=1) blase=10;
		if(blase>-1)
		{
			String text=sprechBlase[blase];
			// quoteReplacement keeps '$' or '\' in a name literal. Phase 25 names the
			// auswerterPlayer instead of the current player.
			if(text.indexOf("SP")>-1) text=text.replaceAll("SP",Matcher.quoteReplacement(spielerName[blase==3?auswerterPlayer:currentPlayer]));
			
			backG.setFont(fontSmaller);
			
			backG.drawImage(kingsImg[8],co(495),co(123),null);
			backG.setColor(Color.black);
			// '|' in a bubble text starts a new line, 18 units lower.
			String[] str=text.split("\\|");
			for(int i=0;i<str.length;i++)
				backG.drawString(str[i],co(603)-backG.getFontMetrics().stringWidth(str[i])/2,co(142+i*18));
			backG.drawImage(kingsImg[1],co(499),co(127),null);
		}

		
		
		
		
		// Object i starts i*animDelta steps late and moves linearly along its path. Example: i=1
		// at jpc 10 gives rjpc 6, so it is 6/16 along and raised jiy[6]=13.
		if(animation==1 && flying!=null) synchronized(this)
		{
			for(int i=0;i<flying.length;i++)
			{
				int vx=(fpt[i].x-fp[i].x);
				int vy=(fpt[i].y-fp[i].y);
				int rjpc=jpc-i*animDelta;
				if(rjpc>animLength) rjpc=animLength;
				if(rjpc>=0 && rjpc<=animLength)
				{
					drawObj(backG,flying[i],fp[i].x+vx*rjpc/animLength,fp[i].y+vy*rjpc/animLength,jiy[rjpc*16/animLength],rjpc*16/animLength);		
				}
			}
		}

		// Building row popup: row art, one player token per built level at its distBau offset, and
		// for the local player a build marker on the next slot when it is affordable, plus the
		// current stock.
		if(openSp>-1 && openRow>-1) 
		{
			backG.drawImage(kingsImg[14],co(150),co(openSp*156+openRow*6)+2,null);
			backG.drawImage(kingsImg[ROW_START+openRow],co(182),co(openSp*156+openRow*6+16)+2,null);
			for(int j=0;j<spielerWerte[openSp][ZEILE1+openRow];j++) backG.drawImage(kingsImg[51+openSp],co(182+distBau[openRow*4+j]),co(openSp*156+openRow*6+18)+2,null);
			if(openSp==iAmId)
			{
				if(canBuildGebaeude(openRow))
				{
					backG.drawImage(kingsImg[15],co(182+distBau[openRow*4+spielerWerte[openSp][ZEILE1+openRow]]),co(openSp*156+openRow*6+18)+2,null);
				}
			}

			if(openSp==iAmId)
			{
				int x=co(200);
				int y=co(openSp*156+openRow*6+100)+2;
				int w=co(120);
				backG.drawImage(kingsImg[2],x,y,x+co(24),y+kingsImg[2].getHeight(null),0,0,co(24),kingsImg[2].getHeight(null),null);
				backG.drawImage(kingsImg[2],x+co(24),y,x+w-co(30),y+kingsImg[2].getHeight(null),co(24),0,co(30),kingsImg[2].getHeight(null),null);
				backG.drawImage(kingsImg[2],x+w-co(30),y,x+w,y+kingsImg[2].getHeight(null),co(30),0,kingsImg[2].getWidth(null),kingsImg[2].getHeight(null),null);
				for(int i=0;i<3;i++)
				{
					backG.drawImage(kingsImg[SEL_START+i],x+i*co(36)+co(8),y+co(6),null);
					backG.setFont(fontSmaller);
					String str=""+spielerWerte[iAmId][i];
					drawBorderdString(backG,rsColors[3-i],halfBlack,str,x+i*co(36)+co(32)-backG.getFontMetrics().stringWidth(str),y+co(34));
				}

				backG.drawImage(kingsImg[3],x,y,x+co(24),y+kingsImg[3].getHeight(null),0,0,co(24),kingsImg[3].getHeight(null),null);
				backG.drawImage(kingsImg[3],x+co(24),y,x+w-co(30),y+kingsImg[3].getHeight(null),co(24),0,co(30),kingsImg[3].getHeight(null),null);
				backG.drawImage(kingsImg[3],x+w-co(30),y,x+w,y+kingsImg[3].getHeight(null),co(30),0,kingsImg[3].getWidth(null),kingsImg[3].getHeight(null),null);
			}
		}
		if(errorAge>-1) drawError(backG);
		// Uses the same 500 ms stillness rule as run.
		if(bubbleInfo>-1 && System.currentTimeMillis()-lastMove>=500) drawBubble(backG,bubbleInfo,mosX,mosY+16);
		
		master.drawRest(g);
	}
	
	
	/**
	 * Sizes the box to the widest line and one line height per text row, then pulls it back inside
	 * the panel. Returns without drawing when desc has no entry for nr.
	 */
	public void drawBubble(Graphics g,int nr,int x,int y)
	{
		Font fh=fontSmall;
		Font fb=fontSmaller;
		int w=0,h=0,ch=0;
		
		int pixel=2;
		if(desc==null || desc[nr]==null ||desc[nr].length<1) return;
		String bubbleHead=desc[nr][0];
		w=0;h=60;
		g.setFont(fh);
		w=g.getFontMetrics().stringWidth(bubbleHead)+pixel*4;

		g.setFont(fb);
		if(desc[nr].length>=1) for(int i=1;i<desc[nr].length;i++)
		{
			int wi2=g.getFontMetrics().stringWidth(desc[nr][i])+pixel*4;
			if(wi2>w) w=wi2;
			ch++;
		}
		
		h=g.getFontMetrics(fh).getHeight()+ (ch+1) * g.getFontMetrics(fb).getHeight();
		if(x+w>myWidth()) x=myWidth()-w;
		if(y+h>myHeight()) y=myHeight()-h;
		g.setColor(new Color(255,255,255,200));
		g.fillRect(x,y,w,h);
		g.setColor(Color.black);
		g.drawRect(x,y,w,h);
		g.setFont(fh);
		int yOff=g.getFontMetrics(fh).getHeight();
		g.drawString(bubbleHead, x+w/2-g.getFontMetrics(fh).stringWidth(bubbleHead)/2, y+g.getFontMetrics(fh).getAscent()+g.getFontMetrics(fh).getLeading());
		g.setFont(fb);
		g.drawLine(x+pixel,y+g.getFontMetrics(fh).getHeight(),x+w-pixel,y+g.getFontMetrics(fh).getHeight());
		if(desc[nr].length>=1) for(int c=1,i=1;i<desc[nr].length;i++) g.drawString(desc[nr][i], x+w/2-g.getFontMetrics(fb).stringWidth(desc[nr][i])/2, y+yOff+(c++)*g.getFontMetrics(fb).getHeight());
	}
		
	/**
	 * Fades as errorAge grows. The box and shadow text vanish at age 160, and the red text lasts
	 * until 255.
	 */
	public void drawError(Graphics g)
	{
		String str=errorText;
		g.setFont(fontSmall);
		int strW=g.getFontMetrics().stringWidth(str);
		int ti=errorAge;
		int h1=(100-ti)<0?0:(100-ti);
		int h2=(160-ti)<0?0:(160-ti);
		int h3=(255-ti)<0?0:(255-ti);
		g.setColor(new Color(255,255,255,h2));
		errorW=strW+co(8);
		errorH=co(28);
		g.fillRect(errorX-errorW/2,errorY,errorW,errorH);
		g.setColor(new Color(0,0,0,h2));
		g.drawString(errorText,errorX+co(6)-errorW/2,errorY+co(22));
		g.setColor(new Color(255,0,0,h3));
		g.drawString(errorText,errorX+co(4)-errorW/2,errorY+co(22));
	}
	
	/**
	 * Object code: low byte is the type and bits 8–11 the base. Base 0 types 0–7 are selector
	 * icons (type 5 shows icon 8), base 1 types 1–6 are dice faces on the neutral backing, and
	 * base 0 type 20 is the gesandter token. h lifts the icon 7 units per arc step above its
	 * shadow.
	 */
	public void drawObj(Graphics g,int obj,int x,int y,int h,int time)
	{
		int objTyp=obj&0xFF;
		int objBase=(obj>>8)&0xF;

		if(objBase==0 && objTyp>=0 && objTyp<8)
		{
			if(objTyp==5) objTyp=8;
			drawShadow(g,co(x-15),co(y-15),co(30),co(30));
			g.drawImage(kingsImg[SEL_START+objTyp],co(x-20),co(y-20)-co(h*7),null);
		}
		if(objBase==1 && objTyp>=1 && objTyp<=6)
		{
			drawShadow(g,co(x-20),co(y-20),co(48),co(48));
			backG.drawImage(kingsImg[34],co(x-25),co(y-25),null);
			backG.drawImage(kingsImg[DICE_START+objTyp-1],co(x-25),co(y-25),null);
		}
		if(objBase==0 && objTyp==20) backG.drawImage(kingsImg[9],co(x-21),co(y-32),null);
	}

	/**
	 * Fixed estimate of 25 MiB (26214400 bytes).
	 */
	public long getMemoryUsage(){return 1024*25*1024l;}
}
