/*
 * Client-side panel for a turn-based hex-grid game in which players first place figures and then
 * move them across tiles, drawn at one of three scales. Server messages arrive through getData:
 * board states are queued in history, while names, scores, confirmations and the busy flag take
 * effect at once. A background thread in run takes one queued state at a time through getBoard,
 * but only while no animation runs, then steps the jump or tile-flight animation frame by frame
 * and repaints. Mouse handlers turn clicks and drags on cells into packed integers sent by
 * sendStart, sendMove or sendOk. paint composes everything into the master's off-screen image from
 * the same fields the thread and the handlers write.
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
import java.util.Vector;

/**
 * Only the three send methods are synchronized; run, the mouse handlers and paint otherwise share
 * fields without locking.
 */
public class PackeisBoard extends LocalPanel implements ClientPanel, Runnable
{
	/**
	 * Image direction of the dragged ghost figure; mouseDown seeds it from the figure's stored
	 * facing bits and mouseDrag updates it.
	 */
	int	dragDir	= 1;

//hex neighbour offsets {row,column} and their penguin facing directions
static final int nachbarn[][]={{0,1},{0,-1},{1,0},{-1,0},{1,-1},{-1,1}};
/**
 * Maps a nachbarn index to an image direction, e.g. step {1,-1} is index 4 and gives image
 * direction 2.
 */
static final int realR[]={0,3,1,4,2,5};
/**
 * First and last valid column of each row, both inclusive; rows alternate 8 and 7 cells, 60 in
 * all, and the start moves one column left every two rows to offset the half-step each row is
 * shifted when drawn.
 */
static final int anfang[]={3,3,2,2,1,1,0,0};
static final int ende[]={10,9,9,8,8,7,7,6};

Font nameFont=new Font("TimesRoman",Font.PLAIN,12);
Font bigFont=new Font("TimesRoman",Font.PLAIN,16);
String	spielerName[]={"","","",""};

String localStrings[];
//size of the board
int	rows		= 8;
int	cols		= 11;

//for reading the string from history
int	round		= 0,
	phase		= 0,
	anzgesetzt	= 0,
	distanz		= 1,
	anzMitSpieler	= 0,
	iAmId		= -1,
	currentPlayer	= 0,
	myPunkte	= 0;
boolean	iAmPlaying	= false;
	String winner="";

/**
 * Packed cells: for player i, bit 4*i marks a figure and bits 4*i+1..4*i+3 hold its facing; bits
 * 20-21 pick the tile image group and bits 22 up add to it; a value of zero after >>20 means no
 * tile.
 */
int	knoten[][]	= new int[rows][cols],
	moeglich[][]	= new int[rows][cols];
int	punkte[]	= new int[4],
	plaettchen[]	= new int[4],
	wins[]		= new int[4],
	endPoints[]	= new int[4];
/**
 * Per-player confirmation flags from message 702; the own entry hides the OK button and the winner
 * panel.
 */
boolean ok[]=new boolean[4];
boolean	openpoints=false;


/**
 * Drag state: ceX/ceY is where the ghost is drawn, ceOffX/ceOffY keep the grab point, and ceOffX
 * of -1 means no drag; startz/starts is the source cell, -1 when none.
 */
int	ceX		= 100,
	ceY		= 100,
	ceOffX		= -1,
	ceOffY		= -1,
	ceTile		= -1,
	selS		= -1,
	selZ		= -1,
	startz		= -1,
	starts		= -1;

int diff[]=new int[34];
int visible[]=new int[34];

	byte hand[] = new byte[0];
	byte allHand[][] = new byte[6][0];
	Graphics backG;
	/**
	 * Scale in quarters, indexed by mode(): 2, 3 and 4 for modes 1 to 3, so bigFont is 32*2/4=16
	 * in mode 1 and 32 in mode 3.
	 */
	int		mo[]={0,2,3,4};
	String	imageNamesGood[]={"bg.jpg","fisch6.gif","fisch7.gif","fisch8.gif",
										   "fisch9.gif","fisch10.gif",
										   "fisch11.gif","fisch3.gif",
										   "fisch4.gif","fisch5.gif",
										   "fisch1.gif","fisch2.gif",
			  															  "shadow.png","button1.jpg","button2.jpg","endbild.jpg"},
                          			imageNamesBad[]={"bg.jpg","fisch6.gif","fisch7.gif","fisch8.gif",
										    "fisch9.gif","fisch10.gif",
										    "fisch11.gif","fisch3.gif",
										    "fisch4.gif","fisch5.gif",
										    "fisch1.gif","fisch2.gif",
			  														  		 "shadow.gif","button1.jpg","button2.jpg","endbild.jpg"};
	/**
	 * packeisImg follows the name list: 0 background, 1 to 11 tile images, 12 tile shadow, 13 OK
	 * button, 15 winner panel.
	 */
	Image	packeisImg[],
			pinguImg[][]	= new Image[4][6],
			shadowImg[]	= new Image[6],
			placeImg[]	= new Image[30];
	/**
	 * Row used in every three-row coordinate table below; recomputed in initPics.
	 */
	int mode=mode()-1;

	int		placesX[]	= new int[34],
			placesY[]	= new int[34];

	int		reihe[]={3,6,2,0,1,7,5,4};
	/**
	 * Small offsets that wobble a tile over four frames at take-off and landing.
	 */
	int		de_2[]={-1,-2,-2,-1};
	/**
	 * Back button x, y and side length per scale.
	 */
	int		backXY[][]={{570,352,36},{875,548,36},{1180,744,36}};
	int		startkor[][]={{-136,6},{-204,9},{-272,12}};
	/**
	 * {column step, row step, hit width, hit height}; cell (row 2, column 4) in scale 0 sits at
	 * x=4*52+2*46/2-136=118, y=2*46+6=98.
	 */
	int		feldkor[][]={{52,46,44,40},{78,69,66,60},{104,92,88,80}};
	int		figOffset[][]={{5,-2},{8,-3},{10,-4}};
	int		butXY[][]={{492,212},{738,318},{984,424}};
	int		spielerXY2[]={14,21,28};
	/**
	 * Index 0 is the name x, 1 the first name y, 2 the spacing between players and 5 the width of
	 * the score line.
	 */
	int		spielerXY[][]={{480,49,30,114,60,81},{720,73,45,171,90,123},{960,98,60,228,120,162}};
	/**
	 * okXY is the clickable OK rectangle {x, y, width, height}; phaseXY places the status text.
	 */
	int		phaseXY[][]={{490,200},{735,252},{980,336}}, okXY[][]={{492,212,60,40},{738,318,90,60},{984,424,120,80}};

//Animation
	int		board[]		= new int[34],
			jpx			= 0,
			jpy			= 0,
			jpvx		= 0,
			jpvy		= 0,
			jpc			= 0,
			jpCol		= 1,
			jpDir		= 1,
			diy[]		= {32,24,16,20,28,20,16,18,24,18,16,17,19,17,16},
			jsi[]		= {16,19,21,23,24,24,23,21,19,16,13,10,8,7,6,5,4},
			vx[]		= {0,85,120,85,0,-85,-120,-85},
			vy[]		= {-120,-85,0,85,120,85,0,-85};
	int		poeppelPosOrg[]	={4,12,36,0,69,2,37,36,75,31,4,45,23,70,61,57};
	int		poeppelPos[]	={4,12,36,0,69,2,37,36,75,31,4,45,23,70,61,57};
	/**
	 * Hop height per animation frame 0..16; the shadow shifts by it and the figure rises by four
	 * times it.
	 */
	int		jiy[]		= {0,4,6,8,10,12,13,14,14,13,12,10,8,6,4,0,0},
			popIX		= 243,
			popX		= 251,
			popY		= 3,
			popW		= 25,
			popH		= 36,
			popB		= 50,
			popSh		= 2,
			tileSize	= 60,
			poeppleSize	= 23;
	/**
	 * {x, y, text centre x offset, text y offset} for the winner panel.
	 */
	int		winnerXY[][]={{40,120,184,80},{60,180,272,120},{80,240,368,160}};
	Color	shadow = new Color(0x46646f),shadowBord = new Color(0xddbff5),
			glow[] = {new Color(0xdbdbff),
					  new Color(0xffdbdb),
					  new Color(0xdbffdb),
					 								new Color(0xffffdb)},
			col[]	= {new Color(0xcf),
					   new Color(0xcf0000),
			  									   new Color(0x00cf00),
					   								   			 				   new Color(0xcfcf00)};

	/**
	 * {x, y, gap to second bar, bar height} of the two highlight bars behind the current player.
	 */
	int		rectXY[][]={{479,41,14,9},{718,62,20,13},{958,82,28,18}};
	/**
	 * FIFO of board states from message 700; run consumes the oldest only when idle, so each
	 * state's animation plays out before the next is shown.
	 */
	Vector history=new Vector();
	int animC=0;
	/**
	 * 0 idle, 4 figure jump counted by jpc, 6 or 7 tile flight counted by animC; a state arriving
	 * with 2 is turned into 6 by run.
	 */
	int animation=0;
	int animParm=0;
	int startPoint=0;
	/**
	 * move holds 0,1 source row and column; 2,3 destination for a jump, or move[2] the tile code
	 * for a tile flight; 4 player; 5 animation kind; 6 facing.
	 */
	int	fr[]			= new int[2],
		to[]			= new int[2],
		diceAnim		= 29,
		destroyer		= -1,
		oldPl=0,
		curPl=0,
		plX=-1,
		move[]=new int[7];
	/**
	 * Set by every accepted send so that further clicks are refused; cleared by message 704 or
	 * when run finds the history queue empty.
	 */
	boolean	noResponse=false;
    public PackeisBoard()	{}
    protected boolean localInit()
    {

		localStrings=getStringsLocal("a",7);
		initPics();
		// Sound indexes follow this list: 0 jump off, 1 landing, 2 earn, 4 turn change, 5 onward
		// background sounds.
		return getSoundPack(null,new String[]{"jumpoff.au","jumpend.au","earn.au","pingu.au","turn.au","bg1.au","bg2.au","bg3.au","bg4.au","bg5.au","bg6.au","bg7.au","bg8.au","bg9.au","bg10.au","bg11.au"});
	}
	public void changeBoard(BaseBoard old) {initPics();}
	/**
	 * Scales 1 and 2 are always offered, 3 only when the client runs standalone.
	 */
	public boolean hasMode(int mode) {if (mode!=1 && mode!=2 && !(Client.standAlone && mode==3)) return false; else return true;}
	public void run()
	{
		boolean	rep=true;
		int		soundC=20;
		while (!quit)
		{
			try{Thread.sleep(50);}catch(InterruptedException e) {}
			// Every 30 or more ticks of 50 ms, plays a background sound picked at random from
			// index 5 onward.
			if (soundC--<0)
			{
				soundC=30+rnd(30);
				playSound(5+rnd(11));
			}
			if (history.size()==0) noResponse=false;
			// A new state is applied only when no animation runs, because getBoard overwrites
			// move, which the running animation reads.
			if (animation==0)
				if (history!=null && history.size()>0)
				{
					getBoard((Vect)history.elementAt(0));
					history.removeElementAt(0);
					rep=true;
					if (animation==4)
					{
						playSound(0);
						jpCol = move[4];
						jpx=move[1]*feldkor[mode][0]+move[0]*feldkor[mode][1]/2+figOffset[mode][0]+startkor[mode][0];
						jpy=move[0]*feldkor[mode][1]+figOffset[mode][1]+startkor[mode][1];
						jpvx=move[3]*feldkor[mode][0]+move[2]*feldkor[mode][1]/2+figOffset[mode][0]+startkor[mode][0]-jpx;
						jpvy=move[2]*feldkor[mode][1]+figOffset[mode][1]+startkor[mode][1]-jpy;
						jpDir = move[6];
					}

					if (animation==2)
					{
						playSound(2);
						// The flight targets the player's line in the list: name y plus move[4]
						// times the player spacing.
						animation+=(6-2);
						animC=0;
						jpx=move[1]*feldkor[mode][0]+move[0]*feldkor[mode][1]/2+startkor[mode][0];
						jpy=move[0]*feldkor[mode][1]+startkor[mode][1];
						jpvx=spielerXY[mode][0]+spielerXY[mode][2]/2-jpx;
						jpvy=spielerXY[mode][1]+move[4]*spielerXY[mode][2]-jpy;
					}
				}
			// Tile flight runs frames 0..16, the length of jsi and jiy.
			if (animation==6 || animation==7)
			{
				animC++;
				if (animC==17)
				{
					animation=0;
				}
				else rep=true;
			}
			// A jump lasts 20 ticks; the landing sound plays at 14 and frames 17..19 wobble the
			// destination tile.
			if (animation==4)
			{
				jpc++;
				if (jpc==14) playSound(1);
				if (jpc==20)
				{
					jpc=0;
					animation=0;
				}
			}
			// Forces a repaint on each of the first ticks after start.
			if (plX<16) {plX++;rep=true;}
			if (rep || animation>0)
			{
				rep=false;
				repaint();
			}
      }
	}
	public void getBoard(Vect v)
	{
		// State layout: 0 cells, 1 moeglich, 2 tile counts, 3 points, 4 open points flag, 5 round,
		// 6 phase, 7 current player, 8 move.
		knoten=(int[][])v.elementAt(0);
		moeglich=(int[][])v.elementAt(1);
		plaettchen=(int[])v.elementAt(2);
		punkte=(int[])v.elementAt(3);
		openpoints=((Boolean)v.elementAt(4)).booleanValue();
		round=((Integer)v.elementAt(5)).intValue();
		phase=((Integer)v.elementAt(6)).intValue();
		oldPl=currentPlayer;
		currentPlayer=((Integer)v.elementAt(7)).intValue();
		// The turn sound plays only when the turn has just passed to this client.
		if (oldPl!=currentPlayer && currentPlayer==iAmId) playSound(4);
		move=(int[])v.elementAt(8);
		if (currentPlayer==iAmId && iAmId!=-1) iAmPlaying=true; else iAmPlaying=false;
		animation=move[5];
	}
	public void getData(int typ, Data dat)
	{
		switch (typ)
		{
			// Board states are only queued here; run applies them in order.
			case 700:
				history.addElement(dat.v);
				break;
			// Layout: 0..3 names, 4 points, 5 end points, 6 wins, 7 distanz, 8 player count, 9 own
			// id (-1 for a spectator), 10 winner text.
			case 701:
						for (int i=0;i<4;i++)
							spielerName[i]=(String)dat.v.elementAt(i);
						punkte=(int[])dat.v.elementAt(4);
						endPoints=(int[])dat.v.elementAt(5);
						wins=(int[])dat.v.elementAt(6);
						distanz=((Integer)dat.v.elementAt(7)).intValue();
						anzMitSpieler=((Integer)dat.v.elementAt(8)).intValue();
						iAmId=((Integer)dat.v.elementAt(9)).intValue();
						winner=(String)dat.v.elementAt(10);
						master.repaint();
		   				break;

			case 702:
						ok=(boolean[])dat.v.elementAt(0);
						master.repaint();
		   				break;
			case 704://NoRespond
						noResponse=((Boolean)dat.v.elementAt(0)).booleanValue();
						master.repaint();
		   				break;
		}
	}

	public void initPics()
    {
    	// Fonts scale with mo, e.g. nameFont is 20*3/4=15 in mode 2.
    	bigFont=new Font("TimesRoman",Font.PLAIN,32*mo[mode()]/4);
    	nameFont=new Font("TimesRoman",Font.PLAIN,20*mo[mode()]/4);
    	boolean bad=false;
    	mode=mode()-1;
    	MediaTracker	t		= new MediaTracker(this);
    	// Java 1.1 gets the gif variants of the images
    	if (System.getProperty("java.version").startsWith("1.1.")) bad=true;
		String	i[]=imageNamesGood;if (bad) i=imageNamesBad;
		packeisImg=new Image[i.length];
    	for(int m=0;m<i.length;m++)
    	{
			packeisImg[m]=getImage(mode()+"/"+i[m]);
			t.addImage(packeisImg[m],5);
		}
		// Local mapping from player to file number; it hides the scale table field of the same
		// name.
		int mo[]={2,0,1,3};
		for(int m=0;m<4;m++)
			for(int n=0;n<6;n++)
			{
				// Files come from a folder per scale, e.g. mode() 2, player 0, direction 3 loads
				// "2/p23.png".
				pinguImg[m][n]=getImage(mode()+"/p"+mo[m]+n+(bad?(".gif"):(".png")));
				shadowImg[n]=getImage(mode()+"/s"+n+(bad?".gif":".png"));
				t.addImage(pinguImg[m][n],5);
				t.addImage(shadowImg[n],5);
			}
		try
		{
			// checkID with true starts loading and waitForID blocks until the group finishes;
			// exceptions are ignored.
			t.checkID(5,true);
			t.waitForID(5);
		}
		catch(Exception e)	{}
		//stop tracking the loaded images
		for(int m=0;m<i.length;m++) t.removeImage(packeisImg[m]);
		t=null;
	}
	public synchronized void sendMove(int z, int s, int zz, int zs)
	{
		if (animation!=0 || noResponse) return;
		noResponse=true;
		Data dat=master.makeData(700);
		// Four 6-bit fields with bit 29 set; (2,5) to (3,6) packs to 2|320|12288|1572864|536870912
		// = 538456386.
		dat.v.addElement(new Integer(536870912|z|s<<6|zz<<12|zs<<18));
		master.sendDataObject(dat);
	}
	public synchronized void sendStart(int z, int s)
	{
		if (animation!=0 || noResponse) return;
		noResponse=true;
		Data dat=master.makeData(700);
		// No flag bit; row 1, column 4 packs to 1|256 = 257.
		dat.v.addElement(new Integer(z|s<<6));
		master.sendDataObject(dat);
	}
	public synchronized void sendOk()
	{
		if (animation!=0 || noResponse) return;
		noResponse=true;
		Data dat=master.makeData(700);
		// Only bit 30 set, apart from placement and move values.
		dat.v.addElement(new Integer(1073741824));
		master.sendDataObject(dat);
	}
    public boolean mouseMove(Event ev,int x, int y)
    {
    	// The master's overlay gets the event first and consumes it when it reports a hit.
    	if (master.to.mouseMove(x,y)) {repaint();return true;}
        return false;
    }
    public boolean mouseDown(Event ev,int x, int y)
    {
    	if(master.to.mouseDown(x,y)) {repaint();return true;}
    	// Converts to board space before hit-testing against the per-scale tables.
    	x=master.convert(x);	y=master.convert(y);
    	int nx=x-startkor[mode][0];
    	int ny=y-startkor[mode][1];
    	// Placement phase: a click on a cell with none of the figure bits set sends the start
    	// position.
    	if (iAmPlaying && phase==0)
    		for (int z=0;z<rows;z++)
    			if (ny>z*feldkor[mode][1] && ny<z*feldkor[mode][1]+feldkor[mode][3])
    				for (int s=anfang[z];s<=ende[z];s++)
 		    			if (nx>s*feldkor[mode][0]+z*feldkor[mode][1]/2
 		    			&& nx<s*feldkor[mode][0]+z*feldkor[mode][1]/2+feldkor[mode][2]
 		    			&& (knoten[z][s]&0xFFFFF)==0)
 						{
							sendStart(z,s);
 							return false;
 						}
 						else ceOffX=-1;
    	// Move phase: a click on a cell holding this player's figure starts a drag, copying its
    	// facing and the grab offset.
    	if (iAmPlaying && phase==1)
    		for (int z=rows-1;z>-1;z--)
    			if (ny>z*feldkor[mode][1] && ny<z*feldkor[mode][1]+feldkor[mode][3])
	    			for (int s=anfang[z];s<=ende[z];s++)
 		    			if (nx>s*feldkor[mode][0]+z*feldkor[mode][1]/2
 		    			&& nx<s*feldkor[mode][0]+z*feldkor[mode][1]/2+feldkor[mode][2]
 		    			&& ((knoten[z][s]&0xFFFFF)>>4*iAmId&1)==1)
 						{
							startz=z;
							starts=s;
							dragDir=((knoten[z][s]&0xFFFFF)>>(4*iAmId+1))&7;
							ceX=s*feldkor[mode][0]+z*feldkor[mode][1]/2;
	    					ceY=z*feldkor[mode][1];
    						ceOffX=nx-ceX;
    						ceOffY=ny-ceY;
 							return false;
 						}
 						else ceOffX=-1;
  		// Confirmation phase: players with an id can press OK.
  		if (phase==2 && iAmId>-1)
  			if(x>okXY[mode][0] && x<okXY[mode][0]+okXY[mode][2])
  				if(y>okXY[mode][1] && y<okXY[mode][1]+okXY[mode][3])
  						sendOk();
    	repaint();
  		// The back button area is a square of side backXY[mode][2].
  		if(x>backXY[mode][0] && x<backXY[mode][0]+backXY[mode][2])
  			if(y>backXY[mode][1] && y<backXY[mode][1]+backXY[mode][2])
    			{master.sendLeave();return false;}
        return false;
    }
    public boolean mouseUp(Event ev,int x, int y)
    {
        x=master.convert(x);	y=master.convert(y);
    	x-=startkor[mode][0];
    	y-=startkor[mode][1];
    	// A drop on a cell without figures sends the move and ends the drag; any other release
    	// only ends it.
    	if (iAmPlaying && phase==1 && ceOffX>-1 && startz>-1 && starts>-1)
	   		for (int z=rows-1;z>-1;z--)
    			if (y>z*feldkor[mode][1] && y<z*feldkor[mode][1]+feldkor[mode][3])
	    			for (int s=anfang[z];s<=ende[z];s++)
 		    			if (x>s*feldkor[mode][0]+z*feldkor[mode][1]/2
 		    			&& x<s*feldkor[mode][0]+z*feldkor[mode][1]/2+feldkor[mode][2]
 		    			&& (knoten[z][s]&0xFFFFF)==0)
 						{
							sendMove(startz,starts,z,s);
							startz=-1;
							starts=-1;
							ceOffX=-1;
							repaint();
 							return false;
 						}
 						else ceOffX=-1;
    	ceOffX=-1;
    	startz=-1;
    	repaint();
    	return false;
    }
    public boolean mouseDrag(Event ev,int x, int y)
    {
    	if (master.to.mouseDrag(x,y)) {repaint();return true;}
        x=master.convert(x);	y=master.convert(y);
        // Dragging is followed only left of 204*(mode()+1) pixels.
        if (ceOffX>-1 && x<204*(mode()+1))
        {
	    	ceX=x-ceOffX;
	    	ceY=y-ceOffY;
	    	repaint();
			x-=startkor[mode][0];
    		y-=startkor[mode][1];
	    	for (int z=rows-1;z>-1;z--)
    			if (y>z*feldkor[mode][1] && y<z*feldkor[mode][1]+feldkor[mode][3])
	    			for (int s=anfang[z];s<=ende[z];s++)
 		    			if (x>s*feldkor[mode][0]+z*feldkor[mode][1]/2
 		    			&& x<s*feldkor[mode][0]+z*feldkor[mode][1]/2+feldkor[mode][2])
 		    			{
 		    				// Step from source: k is the larger of |dz| and |ds|, and dist/k is
 		    				// matched to a unit step; from (2,5) over (4,4), dist {2,-1} becomes
 		    				// {1,0}, so dragDir is 1.
 		    				int dist[]={z-startz,s-starts};
 		    				int k=dist[0];
 		    				if (k<0) k=-k;
 		    				if (dist[1]>0 && k<dist[1]) k=dist[1];
 		    				if (dist[1]<0 && k<-dist[1]) k=-dist[1];
 		    				int r=0;
 		    				if (k!=0)
	 		    				for (int i=0;i<6;i++)
	 		    					if (nachbarn[i][0]==dist[0]/k && nachbarn[i][1]==dist[1]/k)
	 		    						dragDir=realR[i];
	 		    		  	}
    	}
       	return false;
    }

	public void drawFeld(Graphics g,int z,int s,int level)
	{
		// Cells without tile bits are skipped in all layers.
		if ((knoten[z][s]>>20)>0)
		{
			int ix=s*feldkor[mode][0]+z*feldkor[mode][1]/2+startkor[mode][0];
			int iy=z*feldkor[mode][1]+startkor[mode][1];
			// At take-off (jpc<4) and landing (jpc>15) the tile and its shadow move in opposite
			// directions.
			if (animation==4)
			{
				if (z==move[0] && s==move[1] && jpc<4 && level==0) {ix+=de_2[jpc];iy+=de_2[jpc];}
				if (z==move[0] && s==move[1] && jpc<4 && level>=1) {ix-=de_2[jpc];iy-=de_2[jpc];}
				if (z==move[2] && s==move[3] && jpc>15 && level==0) {ix+=de_2[jpc-16];iy+=de_2[jpc-16];}
				if (z==move[2] && s==move[3] && jpc>15 && level>=1) {ix-=de_2[jpc-16];iy-=de_2[jpc-16];}
			}
			// Bits 20-21 give base image 1, 7 or 10, and the bits from 22 up are added; group 2
			// with 1 above gives image 8.
			int graf=(knoten[z][s]>>20)&3;
			if (graf == 2) graf=7;
			if (graf == 3) graf=10;
			graf+=knoten[z][s]>>22;
			// Layer 0 shadow, 1 tile, 2 figures; paint calls each layer for all cells before the
			// next.
			if (level==0)
				backG.drawImage(packeisImg[12],ix+10*(mode()+1)/4,iy+10*(mode()+1)/4,null);
			if (level==1)
				{
					backG.drawImage(packeisImg[graf],ix,iy,null);
		  	  	}
			if (level==2)
			{
				for(int i=0;i<4;i++)
				{
					// The dragged figure is left out here because paint draws it as the ghost.
					if (((knoten[z][s]>>(i*4) )&1)==1 && (z!=startz || s!=starts))
					{
						int dir=(knoten[z][s]>>(i*4+1))&7;
				//Schatten
				    	    	backG.drawImage(shadowImg[dir],ix+figOffset[mode][0]+6*mo[mode()]/4,iy+figOffset[mode][1]+32*mo[mode()]/4,null);
	    	        			backG.drawImage(pinguImg[i][dir],ix+figOffset[mode][0],iy+figOffset[mode][1],null);
					}
				}
			}
		}
	}
	public void	paint(Graphics g)
	{
		backG=master.getOffScreenGraphics();
        backG.drawImage(packeisImg[0],0,0,null);
        backG.setFont(nameFont);
        for(int i=0;i<anzMitSpieler;i++)
        {
        	backG.setColor(glow[i]);
			if (i == currentPlayer)
			{
				backG.fillRect(rectXY[mode][0],rectXY[mode][1]+i*spielerXY[mode][2],spielerXY[mode][5],rectXY[mode][3]);
				backG.fillRect(rectXY[mode][0],rectXY[mode][1]+rectXY[mode][2]+i*spielerXY[mode][2],spielerXY[mode][5],rectXY[mode][3]);
			}
			drawBorderdString(backG, col[i], shadowBord, spielerName[i], spielerXY[mode][0],spielerXY[mode][1]+spielerXY[mode][2]*i);
			// The plural suffix is added unless the count is exactly 1.
			drawBorderdString(backG, col[i], shadowBord, plaettchen[i]+" "+localStrings[5]+(plaettchen[i]==1?"":localStrings[6]), spielerXY[mode][0],spielerXY[mode][1]+spielerXY[mode][2]*i+spielerXY2[mode]);
			// Points are shown for oneself, in phases 2 and -1, or when the state marks points
			// open.
			if (i==iAmId || phase==2 || phase==-1 || openpoints)
			{
				int wt = backG.getFontMetrics().stringWidth(" = "+punkte[i]);
				drawBorderdString(backG, col[i], shadowBord, " = "+punkte[i], spielerXY[mode][0]+spielerXY[mode][5]-wt,spielerXY[mode][1]+spielerXY[mode][2]*i+spielerXY2[mode]);
			}
		}
        if (phase==2 && (iAmId>-1) && !ok[iAmId])
        	backG.drawImage(packeisImg[13],butXY[mode][0],butXY[mode][1],null);
		for(int lev=0;lev<3;lev++)
			for (int i=0;i<rows;i++)
 				for( int s=anfang[i];s<=ende[i];s++)
		 			drawFeld(backG,i,s,lev);
		// Frames past 16 stay at the end position while the landing wobble applies; at frame 8 in
		// scale 0 the figure is halfway across and raised 14*4=56 pixels.
		if (animation==4)
		{
			int rjpc=jpc;
			int offx=0;
			int offy=0;
			if (jpc>16) {rjpc=16;offx=-de_2[jpc-16];offy=-de_2[jpc-16];}
			backG.setColor(new Color(0,0,0,128));
    	    	backG.drawImage(shadowImg[jpDir],jpx+jpvx*rjpc/16+jiy[rjpc]+offx+6*mo[mode()]/4,jpy+jpvy*rjpc/16+jiy[rjpc]+offy+32*mo[mode()]/4,null);
        	backG.drawImage(pinguImg[jpCol][jpDir],jpx+jpvx*rjpc/16+offx,jpy+jpvy*rjpc/16-jiy[rjpc]*4+offy,null);
		}
		String str1="",str2="";
		// Player-specific status text is shown only for current player values 0..6.
		if (currentPlayer<7 && currentPlayer>-1)
		{
			if (phase==0){str1=spielerName[currentPlayer]+":";str2=localStrings[0];}
			if (phase==1){str1=spielerName[currentPlayer]+":";str2=localStrings[1];}
		}
		else str1 = localStrings[2];
		if (phase>2) str1= localStrings[3];

		int hit = backG.getFontMetrics().getHeight();
		backG.setColor(shadow);

		drawClippedString(backG, str1, phaseXY[mode][0]+1, phaseXY[mode][1]+1, 80*(mode()+1), hit*2);
		if (str2!="") drawClippedString(backG, str2, phaseXY[mode][0]+1, phaseXY[mode][1]+hit+1, 80*(mode()+1), hit*2);

   		if (animation>=6)
   		{
   			int rjpc=animC;
   			// jsi scales the tile in sixteenths of tileSize, and ro keeps it centred on the
   			// 60-pixel base.
   			int rs=tileSize*jsi[rjpc]/16;
   			int ro=(rs-60)/2;
			backG.drawImage(packeisImg[12],jpx+jpvx*rjpc/16+jiy[rjpc]-ro,jpy+jpvy*rjpc/16+10+jiy[rjpc]-ro,rs,rs,null);
			// For a tile flight move[2] holds the tile's cell code, decoded like in drawFeld.
			int graf=move[2]>>20&3;
			if (graf == 2) graf=7;
			if (graf == 3) graf=10;
			graf+=move[2]>>22;
			backG.drawImage(packeisImg[graf],jpx+jpvx*rjpc/16-ro,jpy+jpvy*rjpc/16-jiy[rjpc]*4-ro,rs,rs,null);
		}
		// The winner panel is shown in phase 2 until this client confirms, always for spectators,
		// and whenever a winner text exists.
		if((phase==2 && (iAmId==-1 || !ok[iAmId])) || !winner.equals(""))
		{
			backG.drawImage(packeisImg[15],winnerXY[mode][0],winnerXY[mode][1],null);
			backG.drawString(localStrings[4]+": "+winner,winnerXY[mode][0]+winnerXY[mode][2]-backG.getFontMetrics().stringWidth(localStrings[4]+": "+winner)/2,winnerXY[mode][1]+winnerXY[mode][3]);
		}
        // The ghost figure follows the mouse during a drag, drawn above everything else on the
        // board.
        if (ceOffX>-1 &&  phase<2)
        {
        	backG.setColor(Color.black);
	    	if (startz>-1)
    	    	backG.drawImage(pinguImg[iAmId][dragDir],ceX,ceY,this);
        }
		backG.drawImage(master.baseImage[0],backXY[mode()-1][0],backXY[mode()-1][1],this);
		master.drawRest(g);
    }
}
