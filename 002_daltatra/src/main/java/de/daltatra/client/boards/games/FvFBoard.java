/*
 * Client-side board for a multiplayer game. It unpacks the server's packed integer arrays into its
 * fields, draws the whole table into an offscreen graphics object, and turns mouse clicks into
 * packed command integers sent through master. getData (types 3900–3902) fills persons, city
 * grids, hands, scores and the turn state. paintOffScreen reads that state to draw the table and
 * whichever dialog applies, and mousePressed checks the same currentAction, otherAction, plAkt and
 * iAmPlaying conditions to route each click. Dialogs open in one of two movable scroll windows:
 * one placed at ceX/ceY for turn actions, one at plX/plY for the player's own hand and trade-in.
 * localInit must run before painting, because drawing reads fvfImg and the string tables it loads.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class FvFBoard extends LocalPanel implements ClientPanel 
{
	private static final long serialVersionUID = 1332227849850639119L;

	Font fontPico   = new Font("Helvetica", Font.PLAIN  , 9);
	Font fontNamen  = new Font("Helvetica", Font.PLAIN  , 12);
	Font fontScore  = new Font("Helvetica", Font.BOLD   , 16);
	Font fontSmall  = new Font("Helvetica", Font.PLAIN  , 10);
	Graphics backG;
	/**
	 * Fill colour of every scroll frame; its darker and brighter shades give card and person text
	 * a raised look.
	 */
	Color scrollCol = new Color(254,210,94); 
	/**
	 * Indexed by player id. paintOffScreen also uses it for the persons list, where a person value
	 * above 7 uses entry value-8 darkened, so values 0..15 stay within the eight entries.
	 */
	Color[] col = {new Color(12065814),new Color(1515168),new Color(15118353),new Color(2796954),new Color(12134551),Color.black,new Color(8216370),Color.gray};
	/**
	 * Six slots, but message 3902 fills only indexes 0..4.
	 */
	String[] spielerName = {"","","","","",""};
	int spielerPunkte[] = new int[6];
	//                           ak  bi  ra  fa  si  
	int[] offX = {290,342,377,410,466};
	/**
	 * Building shape being placed, indexed [x][y]. selectBau loads it from a template, and rot and
	 * flip then change it in place.
	 */
	int[][] bau = new int[4][4];
	int bauRot = 0;
	int bauFlip = 0;
	int bauX = 0;
	int bauY = 0;
	/**
	 * Indexed by a city cell value from stadt. Value 11 is instead drawn in the owning player's
	 * colour on the mini map.
	 */
	Color[] hausCol = {Color.black,new Color(6316128),new Color(7368816),new Color(8421504),new Color(9474192),new Color(10526880),new Color(11579568),new Color(12632256),new Color(13684944),new Color(14737632),new Color(15790320),Color.black,Color.green.darker(),Color.blue,Color.green};
	String[] hausName;
	/**
	 * Fifteen 16-cell shape templates, filled in the constructor and read by selectBau in
	 * row-major order (cell x+y*4).
	 */
	int[][] haeuser = new int[15][];
	String[] bonusKarten;
	String[] prestigeKarten;
	String[] personName;
	String keinSpiel;
	String keinGebot;
	String[] imageNames = {
				"barleft.gif", "barright.gif","barcenter.gif","leftborder.gif", //0-3
				"rightborder.gif", "bottomborder.gif", "leftcorner.gif","rightcorner.gif", //4-7
				"butEmpty.gif","bt1.gif", "bt2.gif","bt3.gif","bt4.gif","bt5.gif", // 8-13
				"cross.gif", "panelPhaseA.jpg", //14-15
				"inaktiv.gif", "aktiv.gif","aktiv1.gif","aktiv2.gif", // 16-19
				"pa6.gif","pa7.gif","pa8.gif","pa9.gif", "panelPhaseB.jpg",// 20-24
				"ausspiel.gif","pb3.gif","pb4.gif","pb5.gif","pb6.gif","pb7.gif", // 25-30
				"buildings.gif","selecter.gif", "tradeIn.gif", "bg.jpg", // 31-34
				"text.gif","reisi.gif","meini.gif","reli.gif", // 35-38
				"schild.gif","h1.gif","h2.gif","h3.gif", "h4.gif", "h5.gif", //39-44
				"sleft.gif", "sright.gif", "scenter.gif" , // 45-47
				"l1.gif", "l2.gif", "l3.gif", // 48-50
				"smreise.gif", "smmeinung.gif", "smreligion.gif" // 51-53
				};
 	/**
 	 * Parallel to imageNames, and filled by localInit.
 	 */
 	Image[] fvfImg = null;
	Image[] tile = new Image[5];
	int bonusCardF = 0; // gewählte Karten
	int prestigeCardF = 0; // gewählte Karten
	/**
	 * One packed status word per player. Bits 0-2, 3-5, 9-11, 12-14, 15-18 and 19-22 are counters,
	 * bits 6-8 are three flags, and bits 24-28 are shown with a "P:" prefix.
	 */
	int[] bgf = new int[5];
	/**
	 * Owner value per person, 0..15. paintOffScreen colours each row by it, and drawAusspielen
	 * lists only persons whose value is below 5 and is not iAmId.
	 */
	int[] personen = new int[21];
	/**
	 * Person indexes listed in the ausspielen window in display order. drawAusspielen fills it and
	 * mouseAusspielen reads it back, together with anzAbwerbungen and ausspielOff.
	 */
	int[] abwerbung = new int[21];
	int anzAbwerbungen = 0;
	int ausspielOff = 0;
	int phaseBDone = 0;
	int phaseAGebot;
	int phaseAWhat;
	int phaseAWer;
	int phaseALichter = 0;
	/**
	 * For each of the seven phase-A cells: 0 draws nothing, 1..6 draws fvfImg[8+value] and 7 draws
	 * the cross image.
	 */
	int[] phaseAUsed = new int[7];
	/**
	 * City grid per player, indexed [player][x][y]. Each cell holds 0 (empty), 1..11 (buildings,
	 * labelled by hausName), or 12, 13 or 14 (drawn with images 48, 49 and 50).
	 */
	int[][][] stadt = new int[5][7][7];
	int[] figuren;
	int figurenSize = 0;
	int myCash = 0;
	int currentBieter = -1;
	int[] goldTI = new int[2];
	int[] prestigeTI = new int[2];
	/**
	 * Gold per prestige point in the trade-in windows: index 0 is the normal trade-in, index 1 is
	 * the player's own one.
	 */
	int[] tradeInFactor = new int[]{200,100};
	/**
	 * Element 0 holds the card count and elements 1..count hold card numbers. bonusHand uses the
	 * same layout.
	 */
	int[] prestigeHand = new int[15];
	int[] bonusHand = new int[15];
	boolean iAmPlaying = false;
	int activePlayer = 0;
	int anzSpieler = 0;
	int iAmId = -1;
	int stackSize = 0;
	int currentPlayer = -1;
	int currentAction = -1;
	int otherAction = 0;
	int otherActionPlayer = -1;
	int otherActionParam = 0;
	int currentRound = 0;
	int selPl = 0;
	boolean play = true;
	/**
	 * Origin of the action window. ceOffX/ceOffY hold the grab offset while its title bar is
	 * dragged, and -1 otherwise.
	 */
	int ceX = 100;
	int ceY = 100;
	int ceOffX = -1;
	int ceOffY = -1;
	/**
	 * Origin of the player window, dragged the same way through plOffX/plOffY.
	 */
	int plX = 100;
	int plY = 100;
	int plOffX = -1;
	int plOffY = -1;
	/**
	 * Which player window is open: -1 none, 0 bonus hand, 1 prestige hand, 2 own trade-in, -2
	 * ausspielen window opened by hand during action 2.
	 */
	int plAkt = -1;
	/**
	 * Indexed by currentRound and shown in brackets after the round number. For example, round
	 * index 2 displays "3 (12)".
	 */
	int[] rundenWZ = new int[]{7,10,12,14,15,16,17};	
	int aktiveBoard = 0;
	boolean control = false;
	
	/**
	 * Mirrors a 4x4 shape along its first index by swapping rows 0 and 3, then rows 1 and 2, in
	 * place.
	 */
	public void flip(int[][] p)
	{
		int tmp = 0;
		for (int i=0;i<4;i++)
		{
			tmp=p[0][i];
			p[0][i]=p[3][i];
			p[3][i]=tmp;
			tmp=p[1][i];
			p[1][i]=p[2][i];
			p[2][i]=tmp;
		}
	}
	
	/**
	 * Turns the shape a quarter turn ro times, in place, using new[x][y] = old[y][3-x]. The copy
	 * through p2 is needed because assigning straight into p would overwrite cells that are still
	 * to be read.
	 */
	public void rot(int[][] p,int ro)
	{
		int[][] p2 = new int[4][4];
		for (int i=0;i<ro;i++)
		{
			p2[0][0]=p[0][3]; p2[1][0]=p[0][2]; p2[0][1]=p[1][3]; p2[1][1]=p[1][2];
			p2[2][0]=p[0][1]; p2[3][0]=p[0][0]; p2[2][1]=p[1][1]; p2[3][1]=p[1][0];
			p2[2][2]=p[2][1]; p2[3][2]=p[2][0]; p2[2][3]=p[3][1]; p2[3][3]=p[3][0];
			p2[0][2]=p[2][3]; p2[1][2]=p[2][2]; p2[0][3]=p[3][3]; p2[1][3]=p[3][2];
			for (int x=0;x<4;x++) {for (int y=0;y<4;y++) {p[x][y]=p2[x][y];}}
		}
	}
	
	/**
	 * Copies template nr into bau, reading index x+y*4. For example, template 1 marks cells x=1,
	 * y=0..2, a vertical bar of three.
	 */
	public void selectBau(int nr)
	{
		for (int x=0;x<4;x++) {for (int y=0;y<4;y++) {bau[x][y]=haeuser[nr][x+y*4];}}
	}
	
	/**
	 * Unpacks the game-state array. Words 0..2 hold the 21 persons as 4-bit nibbles, eight per
	 * word. Word 3 holds seven 3-bit phaseAUsed values. Word 5 packs what (4 bits), who (4 bits)
	 * and the lamp bits (16 bits). Word 6 is cash and words 7..11 are the bgf words. The bonus
	 * hand follows with its count first, then the prestige hand. For example, with 2 bonus cards
	 * they sit in feld[13..14], the prestige count in feld[15] and prestige cards from feld[16].
	 */
	public void putGameData(int[] feld)
	{
		// Personen
		for (int i=0;i<21;i++)
		{
			int f=i/8;
			int s=i%8;
			// Person 18 reads word 2, nibble 2 (bits 8-11). The mask of 15 also discards
			// sign-extended bits when the shift reaches the top nibble.
			personen[i]=(feld[f]>>(s*4)) & 15;
		}
		// Phase A used
		for (int i=0;i<7;i++)
		{
			phaseAUsed[i] = (feld[3] >> (i*3)) & 7;
		}
		phaseAGebot = feld[4];
		phaseAWhat = feld[5] & 15;
		phaseAWer = (feld[5] >> 4) & 15;
		phaseALichter = (feld[5] >> 8) & 65535;
		myCash = feld[6];
		for (int i=0;i<5;i++) {bgf[i] = feld[7+i];}
		bonusHand[0] = feld[12];
		for (int i=1;i<=bonusHand[0];i++) {bonusHand[i] = feld[12+i];}
		prestigeHand[0] = feld[12+(bonusHand[0])+1];
		for (int i=1;i<=prestigeHand[0];i++) {prestigeHand[i] = feld[12+i+(bonusHand[0])+1];}
	}
	
	/**
	 * Unpacks city grids from seven ints per player, one int per row y, with column i in bits
	 * 4i..4i+3. The number of players read is feld.length/7, and leftover entries are ignored.
	 */
	public void putFeldData(int[] feld)
	{
			for (int si=0;si<feld.length/7;si++)
			{
				for (int y=0;y<7;y++)
				{
					for (int i=0;i<7;i++)
					{
						stadt[si][i][y]=(feld[si*7+y]>>(i*4)) & 15;
					}
				}
			}

	}
	
     /**
      * Only fills the shape templates. Images and strings come later, in localInit.
      */
     public FvFBoard()
	{
		haeuser[ 0] = new int[16];
		haeuser[ 1] = new int[]{0,1,0,0,0,1,0,0,0,1,0,0,0,0,0,0};
		haeuser[ 2] = new int[]{0,0,0,0,0,1,1,0,0,1,0,0,0,0,0,0};
		haeuser[ 3] = new int[]{0,0,1,0,0,1,1,0,0,1,0,0,0,1,0,0};
		haeuser[ 4] = new int[]{0,0,1,0,1,1,1,0,1,0,0,0,0,0,0,0};
		haeuser[ 5] = new int[]{0,1,1,0,0,1,0,0,0,1,1,0,0,0,0,0};
		haeuser[ 6] = new int[]{0,0,0,0,0,1,0,0,0,1,0,0,0,1,1,1};
		haeuser[ 7] = new int[]{0,0,1,0,0,1,1,1,0,1,0,0,0,0,0,0};
		haeuser[ 8] = new int[]{0,1,1,1,0,1,1,1,0,0,0,1,0,0,0,0};
		haeuser[ 9] = new int[]{0,0,1,1,0,1,1,0,0,1,1,1,0,0,0,0};
		haeuser[10] = new int[]{1,1,0,0,1,1,1,0,0,1,1,0,0,0,0,0};
		haeuser[11] = new int[16];
		haeuser[12] = new int[]{0,0,1,0,0,1,1,0,0,1,1,0,0,0,0,0};
		haeuser[13] = new int[]{0,0,0,0,0,1,1,0,0,1,1,0,0,0,0,0};
		haeuser[14] = new int[]{0,0,0,0,0,0,0,0,1,1,1,0,0,0,0,0};
	}
	
	/**
	 * Starts bau on template 12, so the placement preview has a shape before any otherAction 2
	 * message selects one.
	 */
	public void construct(Client master)
	{
		super.construct(master);
		selectBau(12);
	}
	
	/**
	 * Registers every image under tracker ID 5. checkID(5, true) starts loading them and waitForID
	 * blocks until all are done. Any exception during the wait is caught and initialisation goes
	 * on. Card string tables hold two lines per card, which drawKartenWin and drawHandKarten read
	 * as arr[ca*2] and arr[ca*2+1].
	 */
	protected boolean localInit()
	{
		MediaTracker tracker = new MediaTracker(this);
		if (fvfImg == null)
		{
			fvfImg = new Image[imageNames.length];		
		}
		 
		for (int i = 0; i < imageNames.length; ++i)
		{
			fvfImg[i] = getImageLocal(imageNames[i]);
			tracker.addImage(fvfImg[i], 5);
		}
		
		try
		{
			tracker.checkID(5, true);
			tracker.waitForID(5);
		}
		catch (Exception e) { }

		bonusKarten = getStringsLocal("bonusKarten",40);
		prestigeKarten = getStringsLocal("prestigeKarten",28);
		personName = getStringsLocal("personName",21);
		hausName = getStringsLocal("hausName",12);
		keinSpiel = getStringLocal("keinSpiel");
		keinGebot = getStringLocal("keinGebot");
		
		return true;
		
		
	}
	
	
	
	 /**
	  * Dispatches server messages by type. 3900 carries two int arrays (game state and city
	  * grids), 3901 carries eight turn-state values, and 3902 carries five name and score pairs.
	  * Other types are ignored.
	  */
	 public void getData(int typ, Data dat)
	{
		switch (typ)
		{
		case 3900:
		    int[] perDat = (int[])dat.v.elementAt(0);
		    int[] feldDat = (int[])dat.v.elementAt(1);
		    putGameData(perDat);
		    putFeldData(feldDat);
		    repaint();    
		   break;
		   
		case 3901:
		    int[] werte = (int[])dat.v.elementAt(0);
		    anzSpieler=werte[0];
		    iAmId     =werte[1];
		    currentPlayer =werte[2];
	        currentAction = werte[3];
		    otherAction   = werte[4];
		    otherActionPlayer = werte[5];
		    otherActionParam  = werte[6];
		    currentRound      = werte[7];
		    // Closes a manually opened ausspielen window once the game leaves action 2.
		    if (currentAction!=2 && plAkt==-2) {plAkt=-1;}

		    // A new build prompt loads the offered template and resets rotation, flip and
		    // position, so the preview starts unturned at the top-left.
		    if (otherAction==2){selectBau(otherActionParam); bauFlip = 0; bauRot=0;bauX=0;bauY=0;}
		    if (otherAction==5){ goldTI[0] = otherActionParam; prestigeTI[0]=0;}
		    if (otherAction==0)
		    {
		    	if ((currentPlayer == iAmId) && (iAmId!=-1)) {iAmPlaying = true;} else {iAmPlaying = false;}
		    }
		    else
		    {
		       iAmPlaying = false;
		    }
		    if ((otherAction!=0) && (otherActionPlayer == iAmId) && (iAmId>-1)) {iAmPlaying = true;} 
		    // During action 2 with no side action, the parameter is the bitfield of finished
		    // choices that drawAktionenB crosses out.
		    if ((currentAction == 2) && (otherAction==0)){phaseBDone=otherActionParam;} else {phaseBDone=0;}
		 
		    activePlayer = currentPlayer;
		    if (otherAction>0) {activePlayer = otherActionPlayer;}
		    
		    if (currentAction == 0 && iAmId>-1){selPl = iAmId;}
		    
		    repaint();
		    break;
		    
		case 3902:
		    int c1 = 0;
		    for (int i=0;i<5;i++)
		    {
		    	spielerName[i] = (String)dat.v.elementAt(c1++);
		    	spielerPunkte[i]  =((Integer)dat.v.elementAt(c1++)).intValue();
		    }
		    
		    // Keeps an in-progress own trade-in only while its prestige plus gold/100 still equals
		    // the player's score. For example, score 7 with prestigeTI[1]=5 and goldTI[1]=200
		    // gives 5+2=7 and is kept. Any other score resets it to all prestige and no gold.
		    if ((iAmId>-1) && (prestigeTI[1]+goldTI[1]/100 != (spielerPunkte[iAmId]))) {prestigeTI[1]=spielerPunkte[iAmId]; goldTI[1]=0;}
		    
		    break;	
		default:
			
		}
		
	}
   
	public void setBoard(int[] all)
	{
		repaint();
	}
	
	/**
	 * Each send method packs one command into a single Integer whose top hex digit selects the
	 * command and whose low bits carry the argument, and sends it as a type-3900 message.
	 */
	public synchronized void sendKarteBack(int f)
	{
		Data dat = master.makeData(3900);
		dat.v.addElement(new Integer(0x50000000 | f ));
		master.sendDataObject(dat);			
	}
	
	public synchronized void sendFreiheit(int f)
	{
		Data dat = master.makeData(3900);
		// The argument goes up by one before packing, unlike sendAuswahl, which uses the same top
		// digit with the raw index.
		dat.v.addElement(new Integer(0x10000000 | f+1 ));
		master.sendDataObject(dat);			
	}

	public synchronized void sendPerson(int p,int bits)
	{
		Data dat = master.makeData(3900);
		// Person index in bits 0-4, the selected bonus-card bitmask from bit 5 upward.
		dat.v.addElement(new Integer(0x20000000 | p | bits<<5 ));
		master.sendDataObject(dat);			
	}
	
	public synchronized void sendAuswahl(int s)
	{
		Data dat = master.makeData(3900);
		dat.v.addElement(new Integer(0x10000000 | s ));
		master.sendDataObject(dat);			
	}

	public synchronized void sendBuilding(int s)
	{
		Data dat = master.makeData(3900);
		dat.v.addElement(new Integer(0x60000000 | s+1 ));
		master.sendDataObject(dat);			
	}
	
	public synchronized void sendTradeIn(int s)
	{
		Data dat = master.makeData(3900);
		dat.v.addElement(new Integer(0x70000000|s));
		master.sendDataObject(dat);			
	}
	
	public synchronized void sendCTradeIn(int s)
	{
		Data dat = master.makeData(3900);
		dat.v.addElement(new Integer(0x41000000|s));
		master.sendDataObject(dat);			
		// Closes the own trade-in window once sent.
		plAkt = -1;
		repaint();
	}
	
	public synchronized void sendAbwerbung(int s)
	{
		System.out.println("Send Abwerbung:"+s);
		Data dat = master.makeData(3900);
		dat.v.addElement(new Integer(0x40000000 | s));
		master.sendDataObject(dat);			
		plAkt = -1;
		repaint();
	}
	
	public synchronized void sendBuild(int rot,int flip,int x,int y)
	{
		Data dat = master.makeData(3900);
		// Rotation in bits 0-1, flip in bit 2, x+4 in bits 3-6 and y+4 from bit 7. For example,
		// rot 1, flip 0, x -2, y 3 gives 1 | 2<<3 | 7<<7 = 913. The call with -4,-4 makes both
		// coordinate fields zero.
		dat.v.addElement(new Integer(0x30000000 | rot | flip<<2 | (x+4)<<3 | (y+4)<<7 ));
		master.sendDataObject(dat);			
	}
	
	public synchronized void sendString(String s)
	{
		Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}
	
	
	//
	// Default Maße
	//
	
	public Dimension getMaximumSize() {
		// All five size methods return master's top-level size, so the layout cannot stretch or
		// shrink the board. minimumSize and preferredSize are the older AWT names for the same
		// queries.
		return new Dimension(master.topWidth, master.topHeight);
	}
	
	public Dimension getMinimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension minimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}
	
	public Dimension preferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}	
		
	//
	// Mouse special Actions
	//

	public void mouseDragged(MouseEvent e)
	{
		// Drags only a window whose title bar was grabbed in mousePressed. Moves that leave the
		// 13..600 by 0..380 area are ignored, so the window stays at its last valid spot.
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if (ceOffX > -1)
		{
			if ((x > 13) && (x < 600) && (y > 0) && (y < 380))
			{
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				repaint();
			}
		}
		if (plOffX > -1)
		{
			if ((x > 13) && (x < 600) && (y > 0) && (y < 380))
			{
				plX = x - plOffX;
				plY = y - plOffY;
				repaint();
			}
		}

	}
	
	public void mouseReleased(MouseEvent e)
	{
		// Ends any window drag.
		plOffX=-1;
		ceOffX=-1;
	}

	public void mousePressed(MouseEvent e)
	{
		// The title bar drawFrame paints sits above the window origin, so a press in the 224 by 24
		// band above ceY starts a drag instead of a click.
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if ((x > ceX) && (x < ceX+224) && (y > ceY-24) && (y < ceY))
		{
			ceOffX=x-ceX; ceOffY=y-ceY;
		}
		else
		{
			ceOffX = -1;
			// The player window's title bar counts only while that window is showing. Otherwise a
			// click there falls through to the board.
			if (!(((plAkt > -1) || (plAkt == -2) ||  (otherAction == 8)) && (x > plX) && (x < plX+224) && (y > plY-24) && (y < plY)))
			{
				plOffX = -1;
				// Handlers receive coordinates relative to their window's origin; trade-in and
				// selecter also subtract the 12-pixel left border. The first handler that returns
				// true ends the click. Later board hotspots are not exclusive, so one click can
				// hit several.
				if ((currentAction == 1) && (iAmPlaying) && ( (otherAction==0) && (mouseAktionA(x-ceX,y-ceY)))) {return;}
				if ((currentAction == 2) && (iAmPlaying) && ( (otherAction==0) && (mouseAktionB(x-ceX,y-ceY)))) {return;}
				if ((otherAction==6)   && (iAmPlaying) && (mouseKartenWin(x-ceX,y-ceY))) {return;}
				if ((otherAction==7)   && (iAmPlaying) && (mouseKartenWin(x-ceX,y-ceY))) {return;}
				if (((otherAction==8) || (plAkt==-2))   && (iAmPlaying) && (mouseAusspielen(x-plX,y-plY))) {return;}
				if ((otherAction==4) && (iAmPlaying) && (mouseBuildings(x-ceX,y-ceY))) {return;}
				if ((otherAction==5) && (iAmPlaying) && (mouseTradeIn(x-ceX-12,y-ceY,0))) {repaint(); return;}
				if ((otherAction==2) && (iAmPlaying) && (mouseSelecter(x-ceX-12,y-ceY))) {repaint(); return;}
				if ((plAkt==0) && (mouseBonusWin(x-plX,y-plY))) {return;}
				if ((plAkt==2) && (mouseTradeIn(x-plX-12,y-plY,1))) {repaint(); return;}
				if ((x>354) && (y>53) && (x<394) && (y<93)) 
				{
					if (bonusHand[0]>0) {plAkt=0;}
					repaint();
				}
				if ((x>411) && (y>53) && (x<451) && (y<93)) 
				{
					if (prestigeHand[0]>0) {plAkt=1;}
					repaint();
				}
				if ((x>516) && (y>9) && (x<600) && (y<92) && (iAmId>-1)) 
				{
					plAkt=2; 
					goldTI[1]=0; 
					prestigeTI[1]=spielerPunkte[iAmId]; 
					repaint();
				}
				if ((x>466) && (y>53) && (x<506) && (y<93)) 
				{
					// The ausspielen window can be opened by hand only during action 2; a second
					// click closes it.
					if ((plAkt==-1) && (currentAction==2)) {plAkt=-2;} else {plAkt=-1;}
					repaint();
				}
				// Rows in the persons list are 18 pixels apart from y=7, matching paintOffScreen.
				// The selected bonus cards go along with the person, and the selection is then
				// cleared.
				if ((x<237) && (y>6)) 
				{
					sendPerson((y-6)/18,bonusCardF);
					bonusCardF=0;
				}
				if ((x>516) && (y>114)) 
				{
					// Player rows are 52 pixels tall from y=114, so y=200 selects row 1.
					int u = (y-114)/52;
					if (u<5){selPl=u;}
					repaint();
				}
				if ((y<40)&&(x<40)) {master.sendLeave();}
			}
			else
			{
				plOffX = x-plX; plOffY = y-plY;
			}
		}
	}
	
	//
	// Aktionen und dessen Interaktion
	//
	
	public boolean mouseAktionA(int mx,int my)
	{
		// Hit-tests a 3x3 grid of 56-pixel cells on a 66-pixel pitch and sends the cell index in
		// row-major order. For example, (90, 80) falls in column 1 and row 1, so index 4 is sent.
		int c = 0;
		for (int y=0;y<3;y++) for (int x=0;x<3;x++) 
		{
			if ((mx>16+66*x) && (my>4+66*y) &&  (mx<16+66*x+56) && (my<4+66*y+56))
			{
				sendAuswahl(c);
				
				return true;
				
				
			}
			c++;
		}
		return false;
	}

	public void drawAktionenA(Graphics backG)
	{
		int winBr = 220;
		int winHg = 240;
		
		drawFrame(backG,ceX,ceY,winBr,winHg);
		backG.drawImage(fvfImg[15],ceX+12,ceY,this);
		

		int c = 0;
		for (int y=0;y<3;y++) for (int x=0;x<3;x++) 
		{
			// Underlines the cell currently bid on in the bidding player's colour.
			if (phaseAWhat == c)
			{
				backG.setColor(Color.black);
				backG.fillRect(ceX+24+66*x, ceY+13+66*y+46, 48, 7);
				backG.setColor(col[phaseAWer]);
				backG.fillRect(ceX+25+66*x, ceY+14+66*y+46, 46, 5);
			}
			if (c<7)
			{
				if ((phaseAUsed[c]>0) && (phaseAUsed[c]<7))
				{
					backG.drawImage(fvfImg[8+phaseAUsed[c]], ceX+15+66*x, ceY+5+66*y,this);
				}
				if (phaseAUsed[c]==7)
				{
					backG.drawImage(fvfImg[14], ceX+16+66*x+17, ceY+18+66*y+2,this);				
				}
			}
			c++;
		}
		
		backG.setFont(fontScore);
		backG.setColor(Color.black);
		FontMetrics fm = backG.getFontMetrics();
		String gebStr = keinGebot;
		if (phaseAGebot>0) 
		{
			gebStr="- "+phaseAGebot;
			// A bid with bits set above bit 19 shows as low/high. For example, (3<<20)|45 shows "-
			// 45/3 -".
			if (phaseAGebot>>20>0) gebStr = "- "+(phaseAGebot&1048575)+"/"+(phaseAGebot>>20);
			gebStr=gebStr+" -";
		}
		int u = fm.stringWidth(gebStr);
		// Centres the text in the frame width minus 54 pixels.
		backG.drawString(gebStr, ceX+(winBr-54-u)/2, ceY+winHg-20);

	}
	
	public boolean mouseAktionB(int mx,int my)
	{
		int c = 0;
		for (int y=0;y<3;y++) for (int x=0;x<3;x++) 
		{
			// Same grid as phase A but with 50-pixel rows starting at y=10. The index is sent
			// through sendFreiheit, which adds one.
			if ((mx>16+66*x) && (my>50*y+10) &&  (mx<16+66*x+56) && (my<50*y+10+50))
			{
				sendFreiheit(c);
				return true;
				
				
			}
			c++;
		}
		return false;
	}
	
	public void drawAktionenB(Graphics backG,int bitfeld)
	{
		int winBr = 220;
		int winHg = 172;
		
		drawFrame(backG,ceX,ceY,winBr,winHg);
		backG.drawImage(fvfImg[24],ceX+12,ceY,this);
		
		int c = 0;
		for (int y=0;y<3;y++) for (int x=0;x<3;x++) 
		{
			// Crosses out each of the first seven choices whose bit is set in the bitfield.
			if ((c<7)&&((bitfeld>>c&1)==1))
			{
				backG.drawImage(fvfImg[14], ceX+16+66*x+12, ceY+10+50*y+2,this);
			}
			c++;
		}
	}
	
	public boolean mouseBuildings(int mx,int my)
	{
		// Maps the click to a 60 by 53 cell of a five-column grid and accepts indexes 0..10. For
		// example, (140, 60) gives column 2, row 1, index 7.
		my = (my-5)/53; mx = (mx-12)/60;
		int sel = my*5+mx;
		if ((mx>=0) && (mx<5) && (sel>=0) && (sel<11)) { sendBuilding(sel); return true;}
		return false;
	}
	
	public void drawBuildings(Graphics backG,int bitfeld)
	{
		int winBr = 332;
		int winHg = 158;
		
		drawFrame(backG,ceX,ceY,winBr,winHg);
		backG.drawImage(fvfImg[31],ceX+12,ceY+4,this);
		
		int c = 0;
		for (int y=0;y<2;y++) for (int x=0;x<5;x++) 
		{
			// Bits 0..9 of the parameter cross out the matching buildings.
			if ((bitfeld>>c&1)==1)
			{
				backG.drawImage(fvfImg[14], ceX+16+60*x+12, ceY+10+53*y+2,this);
			}
			c++;
		}
	}
	
	
	/**
	 * Draws a scroll-shaped window with its body at (x, y, w, h), a 20-pixel bar above y, and end
	 * caps reaching 23 pixels left of x and past x+w. Callers place content relative to x+12 to
	 * clear the left border.
	 */
	public void drawFrame(Graphics backG,int x,int y,int w, int h)
	{
		backG.setColor(scrollCol);
		backG.fillRect(x+12,y,w-24,h-16);
		backG.drawImage(fvfImg[2],x,y-20,w,20,this);
		backG.drawImage(fvfImg[0],x-23,y-20,this);
		backG.drawImage(fvfImg[1],x+w,y-20,this);
		backG.drawImage(fvfImg[3],x,y,12,h-16,this);
		backG.drawImage(fvfImg[4],x+w-13,y,13,h-16,this);
		backG.drawImage(fvfImg[5],x+10,y+h-16,w-20,16,this);
		backG.drawImage(fvfImg[6],x,y+h-22,this);
		backG.drawImage(fvfImg[7],x+w-54,y+h-44,this);	
	}
	
	public void drawTradeIn(Graphics backG,int cx,int cy,int i)
	{
			// i==0 -> normal    i==1 -> Chef
			int winBr = 192;
			int winHg = 90;
			drawFrame(backG,cx,cy,winBr,winHg);
			backG.drawImage(fvfImg[33],cx+12,cy,this);
			backG.setColor(Color.black);
			backG.setFont(fontSmall);
			// Gold is centred near x+36 in the small font and prestige near x+144 in the score
			// font.
			backG.drawString(""+goldTI[i],cx+36-backG.getFontMetrics().stringWidth(""+goldTI[i])/2,cy+12);
			backG.setFont(fontScore);
			backG.drawString(""+prestigeTI[i],cx+144-backG.getFontMetrics().stringWidth(""+prestigeTI[i])/2,cy+15);
		
	}
	
	/**
	 * Minus turns one prestige into tradeInFactor gold and plus turns the gold back, so
	 * prestige+gold/factor stays constant. For example, with factor 200 and 450 gold, plus gives
	 * one more prestige and 250 gold. Each button region returns true even when nothing changes,
	 * so the click is consumed. Sending passes gold for the normal trade-in and prestige for the
	 * own one.
	 */
	public boolean mouseTradeIn(int mx,int my,int i)
	{
		if ((mx>48) && (my>5) && (mx<78) && (my<27)) // links -
		{
			if (prestigeTI[i]>0)
			{
				prestigeTI[i]--;
				goldTI[i]+=tradeInFactor[i];
			}
			return true;
		}
		if ((mx>85) && (my>5) && (mx<106) && (my<27)) // rechts +
		{
			if (goldTI[i]>=tradeInFactor[i])
			{
				prestigeTI[i]++;
				goldTI[i]-=tradeInFactor[i];
			}
			return true;
		}		
		if ((mx>51) && (my>28) && (mx<77) && (my<52)) // senden des Trade-In
		{
			if (i==0) sendTradeIn(goldTI[i]);
			if (i==1) sendCTradeIn(prestigeTI[i]);
			return true;
		}
		return false;
	}
	
	public void drawAusspielen(Graphics backG,int cx,int cy)
	{
		int c=0;
		int hi = 0;
		for (int i=0;i<21;i++)
		{
			// Collects the persons whose value is below 5 and is not the local player, measuring
			// each name for the column width.
			if ((personen[i]<5) && (personen[i]!=iAmId))
			{
				int w = 10+backG.getFontMetrics().stringWidth(personName[i])+15;
				if (w>hi) hi=w;
				abwerbung[c++]=i;
			}
		}
		
		// Column width is the widest name plus 25, at least 80. ausspielOff and anzAbwerbungen are
		// kept so mouseAusspielen can map clicks onto this layout.
		if (2*hi<160) {hi=80;}
		ausspielOff = hi;
		anzAbwerbungen = c;
		int winBr = 2*hi+32;
		// Two entries per row, 24 pixels apart. The list starts 60 pixels below the window top.
		int winHg = 90+(c/2)*24;
		drawFrame(backG,cx,cy,winBr,winHg);
		backG.drawImage(fvfImg[25],cx+12,cy,this);

		for (int i=0;i<c;i++)
		{
			int topOff = 60+(i/2)*24;
			String persN = personName[abwerbung[i]];
			backG.drawImage(fvfImg[8],plX+12+(i%2)*hi,plY+topOff,this);
			backG.setColor(scrollCol.darker());
			backG.drawString(persN,plX+32-1+(i%2)*hi,plY+16-1+topOff);
			backG.setColor(scrollCol.brighter());
			backG.drawString(persN,plX+32+1+(i%2)*hi,plY+16+1+topOff);
			backG.setColor(Color.black);
			backG.drawString(persN,plX+32+(i%2)*hi,plY+16+topOff);
		}
	}
	
	public boolean mouseAusspielen(int mx,int my)
	{
		// The close button cancels a manually opened window. In action 8 it also sends 31, which
		// is outside the 0..20 person range.
		if ((mx>122) && (my>12) && (mx<150) && (my<36))
		{
			if (plAkt==-2) {plAkt=-1;}
			if (otherAction==8) {sendAbwerbung(31);}
			repaint();
			return true;
			
		}
		int a = -10;
		// Row times two, plus one for the right column. For example, with ausspielOff 80, a click
		// at (100, 90) gives row 1 and index 3. A click above the list leaves a negative index,
		// which the range check rejects, yet the method still returns true and consumes the click.
		if ((my>60) && (mx>0) && (mx<2*ausspielOff+32)) {a = ((my-60)/24)*2;}
		if (mx>ausspielOff) {a++;}
		System.out.println("Hmmm:"+a);
		if ((a>=0) && (a<anzAbwerbungen) && (abwerbung[a]>=0) && (abwerbung[a]<21)){sendAbwerbung(abwerbung[a]);}
		return true;

	}
	
	public void drawSelecter(Graphics backG)
	{
		int winBr = 122;
		int winHg = 90;
		drawFrame(backG,ceX,ceY,winBr,winHg);
		backG.drawImage(fvfImg[32],ceX+12,ceY,this);
	}
	
	public boolean mouseSelecter(int mx,int my)
	{
		// The arrows keep the shape origin within -2..6, so the 4x4 shape can overhang the 7x7
		// grid. The order matters: the arrows are tested before the overlapping rotate and flip
		// regions and win where they overlap.
		if ((mx>22)&&(my>22)&&(mx<40)&&(my<32)) { if (bauY>-2){bauY--;} return true;}
		if ((mx>22)&&(my>53)&&(mx<40)&&(my<63)) { if (bauY<6){bauY++;} return true;}
		if ((mx>40)&&(my>31)&&(mx<52)&&(my<52)) { if (bauX<6){bauX++;} return true;}
		if ((mx>7)&&(my>31)&&(mx<19)&&(my<52)) { if (bauX>-2){bauX--;} return true;}		
		if ((mx>20)&&(my>32)&&(mx<41)&&(my<53)) 
		{ 
			// bauRot counts the quarter turns applied since the template was last loaded, which is
			// the value sendBuild reports.
			bauRot= (bauRot+1)%4;
			rot(bau,1); 
			return true;
		}
		if ((mx>9)&&(my>9)&&(mx<52)&&(my<26)) 
		{ 
			// Flipping reloads the template and clears rotation, so bau always equals the template
			// flipped first and then rotated bauRot times.
			bauFlip^=1;
			bauRot=0;
			selectBau(otherActionParam);
			if (bauFlip==1) {flip(bau);}
			return true;
		}
	
		if ((mx>60)&&(my>9)&&(mx<90)&&(my<23)) { sendBuild(bauRot,bauFlip,bauX,bauY); return true;}
		if ((mx>60)&&(my>25)&&(mx<90)&&(my<39)) { sendBuild(bauRot,bauFlip,-4,-4); return true;}
		
		return false;
	}
	
    public boolean mouseKartenWin(int mx, int my)
    {
    	// Card rows are 30 pixels tall from y=5. The row index 0..4 is sent back to the server.
    	my = (my-5)/30;
    	if ((mx>12) && (my<5) && (mx<32) && (my>=0))
		{
			System.out.println("sending Karten GiveBack: "+my);
			sendKarteBack(my);
			return true;
	    }
	    return false;    	
    }
	public void drawBonusWin(Graphics backG,int cards)
	{
		drawKartenWin(backG,cards,bonusKarten);
	}
	
	public void drawPrestigeWin(Graphics backG,int cards)
	{
		drawKartenWin(backG,cards,prestigeKarten);	
	}
		
	public void drawKartenWin(Graphics backG,int cards,String[] arr)
	{
		backG.setFont(fontSmall);
		FontMetrics fm = backG.getFontMetrics();
		int hi = 0;
		// The card set is packed as a count in bits 26-29 and card numbers of 5 bits each at bit
		// 5*i.
		int anzCards = (cards>>26)&15;
		for (int i=0;i<anzCards;i++)
		{
			int ca = cards>>(5*i) & 31;
			int u = fm.stringWidth(arr[ca*2]);
			if (u>hi) hi=u;
			u = fm.stringWidth(arr[ca*2+1]);
			if (u>hi) hi=u;
		}
		// The window is as wide as the longest card line plus 46 and grows by 30 pixels per card.
		int winBr = hi+46;
		int winHg = 36+anzCards*30;
		drawFrame(backG,ceX,ceY,winBr,winHg);
		for (int i=0;i<anzCards;i++)
		{
			int ca = cards>>(5*i) & 31;
			int topOff = (i*30);
			backG.drawImage(fvfImg[8],ceX+12,ceY+5+topOff,this);
			backG.setColor(scrollCol.darker());
			// Each line is drawn dark up-left, bright down-right, then black in place, for an
			// embossed look.
			backG.drawString(arr[ca*2],ceX+32-1,ceY+14-1+topOff);
			backG.setColor(scrollCol.brighter());
			backG.drawString(arr[ca*2],ceX+32+1,ceY+14+1+topOff);
			backG.setColor(Color.black);
			backG.drawString(arr[ca*2],ceX+32,ceY+14+topOff);

			backG.setColor(scrollCol.darker());
			backG.drawString(arr[ca*2+1],ceX+32-1,ceY+24-1+topOff);
			backG.setColor(scrollCol.brighter());
			backG.drawString(arr[ca*2+1],ceX+32+1,ceY+24+1+topOff);
			backG.setColor(Color.black);
			backG.drawString(arr[ca*2+1],ceX+32,ceY+24+topOff);
		}
		
		
	}
	
	
	
    public boolean mouseBonusWin(int mx, int my)
    {
    	my = (my-5)/30;
    	// Toggles bit my of bonusCardF. sendPerson later sends that mask with a person.
    	if ((mx>12) && (my<bonusHand[0]) && (mx<32) && (my>=0))
		{
    		if ((bonusCardF>>my & 1)==1) {bonusCardF&=~(1<<my);} else {bonusCardF|=1<<my;}
    		repaint();
    		return true;
    	}
	    return false;
    }
	
	
	
	public void drawBonusHand(Graphics backG)
	{
		// An empty hand closes the window during painting instead of drawing an empty frame.
		if (bonusHand[0]==0) {plAkt = -1;} else
		{
			drawHandKarten(backG,bonusHand,bonusKarten,bonusCardF);
		}
	}
	
	public void drawPrestigeHand(Graphics backG)
	{
		if (prestigeHand[0]==0)  {plAkt = -1;} else
		{
			drawHandKarten(backG,prestigeHand,prestigeKarten,prestigeCardF);
		}
	}
	
	public void drawHandKarten(Graphics backG,int[] cards,String[] arr,int cardf)
	{
		backG.setFont(fontSmall);
		FontMetrics fm = backG.getFontMetrics();
		int hi = 0;
		// Reads the count from element 0 and card numbers from elements 1..count. Cards whose bit
		// is set in cardf get the fvfImg[10] overlay.
		int anzCards = cards[0];
		for (int i=0;i<anzCards;i++)
		{
			int ca = cards[i+1];
			int u = fm.stringWidth(arr[ca*2]);
			if (u>hi) hi=u;
			u = fm.stringWidth(arr[ca*2+1]);
			if (u>hi) hi=u;
		}
		int winBr = hi+46;
		int winHg = 36+anzCards*30;
		drawFrame(backG,plX,plY,winBr,winHg);
		for (int i=0;i<anzCards;i++)
		{
			int ca = cards[i+1];
			int topOff = (i*30);
			backG.drawImage(fvfImg[8],plX+12,plY+5+topOff,this);
			if (((cardf>>i)&1)==1)
			    backG.drawImage(fvfImg[10],plX+12,plY+5+topOff,this);
			backG.setColor(scrollCol.darker());
			backG.drawString(arr[ca*2],plX+32-1,plY+14-1+topOff);
			backG.setColor(scrollCol.brighter());
			backG.drawString(arr[ca*2],plX+32+1,plY+14+1+topOff);
			backG.setColor(Color.black);
			backG.drawString(arr[ca*2],plX+32,plY+14+topOff);

			backG.setColor(scrollCol.darker());
			backG.drawString(arr[ca*2+1],plX+32-1,plY+24-1+topOff);
			backG.setColor(scrollCol.brighter());
			backG.drawString(arr[ca*2+1],plX+32+1,plY+24+1+topOff);
			backG.setColor(Color.black);
			backG.drawString(arr[ca*2+1],plX+32,plY+24+topOff);
		}
		
		
	}
		
		
	
	//
	// virtuelle Default Methoden
	//	

    protected boolean paintOffScreen(Graphics osg)
	{
    	// Paints the full table into osg. Dialogs come last, so later ones cover earlier ones.
    	backG=osg;
		backG.drawImage(fvfImg[34],0,0,this);
		
		if (selPl<0) selPl = 0;
		
		// Personen
		for (int i=0;i<21;i++) 
		{
			// Values above 7 reuse the player colour darkened.
			if (personen[i]>7) {backG.setColor(col[personen[i]-8].darker());} else {backG.setColor(col[personen[i]]);}
			backG.fillRect(4,i*18+7,234,17);
		}
		backG.drawImage(fvfImg[35],4,6,this);
		// Spieler Geld
		for (int j=0;j<anzSpieler;j++)
		{
			backG.setFont(fontPico);
			String pktStr = "";
			for (int i=0;i<6;i++)
			{
				String w="";
				// Builds the small stats line in display order: bits 3-5, 0-2, 15-18, 9-11,
				// 12-14/19-22, then P: bits 24-28.
				if (i==1) {w = ""+(bgf[j]&7);} else if (i==0) {w = ""+((bgf[j]>>3)&7);} else if (i==2) {w = ""+((bgf[j]>>15)&15);} else if (i==3) {w = ""+((bgf[j]>>9)&7);} else if (i==4) {w = ""+((bgf[j]>>12)&7)+"/"+((bgf[j]>>19)&15);} else if (i==5) {w = "P:"+((bgf[j]>>24)&31);}
				pktStr = pktStr + w;
				pktStr = pktStr+"  ";
			}
			if (activePlayer == j)
			{
				backG.drawImage(fvfImg[17], 587, 120 + (52 * j),this);
			} else
			{
				if (currentAction == 1)
				{
					// During action 1, each non-active player's 2-bit lamp field selects the
					// image: 2 gives 16, 1 gives 19, 0 gives 18, and 3 keeps the default 16.
					int im = 16;
					int wz = (phaseALichter >> j * 2) & 3;
					if (wz==2) im = 16;
					if (wz==1) im = 19;
					if (wz==0) im = 18;
					backG.drawImage(fvfImg[im], 587, 120 + (52 * j),this);
				}
				else
				{
					backG.drawImage(fvfImg[16], 587, 120 + (52 * j),this);
				}
			}
			
			for(int r=0;r<3;r++)
			{
				if (((bgf[j] >> (6+r)) & 1) == 1)
				{
					backG.drawImage(fvfImg[51+r],521+22*r, 120 + (52 * j),this);
				}
			}
			
			backG.setColor(Color.black);

			backG.drawString(pktStr, 523, 140 + (52 * j)+1);
			backG.drawString(spielerName[j], 546, 150 + (52 * j)+1);
			backG.setColor(Color.yellow);
			backG.drawString(pktStr, 522, 140 + (52 * j));
			backG.drawString(spielerName[j], 545, 150 + (52 * j));
			backG.setFont(fontScore);
			int u = backG.getFontMetrics().stringWidth(""+spielerPunkte[j]);
			backG.setColor(Color.black);
			backG.drawString(""+spielerPunkte[j], 591-u+1, 165 + (52 * j)+1);
			backG.setColor(Color.yellow);
			backG.drawString(""+spielerPunkte[j], 591-u, 165 + (52 * j));
			
			// Spiel-Feld
			for (int x=0;x<7;x++)
			{
				for (int y=0;y<7;y++)
				{
					// Mini map with 3-pixel cells. Value 11 uses the owner's colour and other
					// non-zero values use hausCol.
					int w = stadt[j][x][y];
					if (w!=0)
					{
						if (w==11)
						{
							backG.setColor(col[j]);
						}
						else
						{
							backG.setColor(hausCol[stadt[j][x][y]]);
						}
						backG.fillRect(521+x*3, 144+y*3+(52 * j), 3, 3);
						
					}
				}
			}
		}
		
		backG.setFont(fontScore);
		FontMetrics fm = backG.getFontMetrics();
		// Cash is known only for the local player, so it shows only while that player is the one
		// viewed.
		if (selPl==iAmId)
		{
			String gebStr  =""+myCash;
			int u = fm.stringWidth(gebStr);
			backG.setColor(Color.black);
			backG.drawString(gebStr, 595-u+2, 34);
			backG.setColor(Color.yellow);
			backG.drawString(gebStr, 595-u, 32);
		}			
		
		// Runden, Punkte
		String gebStr  =""+spielerPunkte[selPl];
		int u = fm.stringWidth(gebStr);
		backG.setColor(Color.black);
		backG.drawString(gebStr, 595-u+2, 70);
		backG.setColor(Color.yellow);
		backG.drawString(gebStr, 595-u, 68);
		
		backG.setFont(fontNamen);
		if ((currentRound > -1)&&(currentRound< rundenWZ.length))
		{
			gebStr = (currentRound+1)+" ("+rundenWZ[currentRound]+")";
		} else {gebStr=keinSpiel;}
		fm = backG.getFontMetrics();
		u = fm.stringWidth(gebStr);
		backG.setColor(Color.black);
		backG.drawString(gebStr, 595-u+1, 84);
		backG.setColor(Color.yellow);
		backG.drawString(gebStr, 595-u, 83);
				
		
		// SpielerStats
		backG.setColor(Color.white);
		for (int i=0;i<3;i++) if (((bgf[selPl] >> (6+i)) & 1) == 1)
		{
			backG.drawImage(fvfImg[36+i], 251+i*90, 9,this);
		}
		for (int i=0;i<5;i++)
		{
				String w="";
				if (i==1) {w = ""+(bgf[selPl] & 7);} else if (i==0) {w = ""+((bgf[selPl]>>3) & 7);} else if (i==2) {w = ""+((bgf[selPl]>>15) & 15);} else if (i==3) {w = ""+((bgf[selPl]>>9) & 7);}   else if (i==4) {w = ""+((bgf[selPl]>>12) & 7)+"/"+((bgf[selPl]>>19) & 15);} 
				backG.setColor(Color.black);
				backG.drawString(w, offX[i]-fm.stringWidth(w)/2+1-2, 98);
				backG.setColor(Color.yellow);
				backG.drawString(w, offX[i]-fm.stringWidth(w)/2-2,97);
		}
		backG.setColor(Color.white);		
		
		// Restricts the big 7x7 board to 252 pixels, seven cells of 36.
		backG.clipRect(254,119,252,252);
		int c=0;
		for (int x=0;x<7;x++)
		{
			for (int y=0;y<7;y++)
			{
				c++;
				if (stadt[selPl][x][y] == 12)
				{
					backG.drawImage(fvfImg[48],254+x*36, 119+y*36,this);
				}
				if (stadt[selPl][x][y] == 14)
				{
					backG.drawImage(fvfImg[50],254+x*36, 119+y*36,this);
				}
				// Lake links oben
				if (stadt[selPl][x][y] == 13)
				{
					// Lake image 49 covers a 2x2 block, so it is drawn only at a block's top-left
					// cell. The right and lower neighbours must be lake, and along the row and
					// column every lake cell at an even offset needs its partner at the next odd
					// offset. For example, a row of lake at x=1..4 draws at x=1 and x=3. At x=2,
					// the cell at x+2=4 is lake but 5 is not, so nothing is drawn there.
					boolean p = (x<6) && (y<6) && (stadt[selPl][x+1][y] == 13) && (stadt[selPl][x][y+1] == 13);
					if (p)
					{
						for (int i=1;i<3;i++)
						{
							boolean op = ((x+2*i<7) && (stadt[selPl][x+2*i][y] == 13));
							boolean io = ((x+2*i+1<7) && (stadt[selPl][x+2*i+1][y] == 13));
							if ((op)&&(!io)) {p=false; break;}							
							if (!op) {break;}
						}
					}
					if (p)
					{
						for (int i=1;i<3;i++)
						{
							boolean op = ((y+2*i<7) && (stadt[selPl][x][y+2*i] == 13));
							boolean io = ((y+2*i+1<7) && (stadt[selPl][x][y+2*i+1] == 13));
							if ((op)&&(!io)) {p=false; break;}							
							if (!op) {break;}
						}
					}
					if (p)
					{
						backG.drawImage(fvfImg[49],254+x*36, 119+y*36,this);
					}
				}
				
				if ((stadt[selPl][x][y] != 0) && (stadt[selPl][x][y]<12))
				{
					// Building cells use one of five tile images chosen by the cell's running
					// count, so neighbouring cells vary.
					backG.drawImage(fvfImg[40+(c%5)],254+x*36, 119+y*36,this);
				}
				
				if (otherAction==2 && iAmPlaying)
				{
					// Highlights green the cells the shape would occupy at its current offset.
					if (x>=bauX && y>=bauY && x<bauX+4 && y<bauY+4 && bau[x-bauX][y-bauY]!=0)
					{
						backG.setColor(Color.green);
						backG.fillRect(254+x*36, 119+y*36, 35, 35);
					}
				}
			}
		}
		
		// Labels and windows are drawn through the graphics returned by getOffScreenGraphics.
		backG = getOffScreenGraphics();
		backG.setColor(Color.black);
		for (int t=1;t<12;t++)
		{
			float loX = -1; float loY = -1;
			
			for (int y=0;y<7;y++) 
			{
				for (int x=0;x<7;x++) 
				{
					if (stadt[selPl][x][y]==t)
					{
						// Each further cell is averaged with the running point rather than summed.
						// For example, (2,3), (3,3) and (2,4) give (2.5,3), then (2.25,3.5), so
						// the label sits at cell 2,3.
						if (loX == -1) {loX=x; loY=y;} else
						{
							loX=(loX+x)/2; loY=(loY+y)/2;
						}
					}
				}
			}
			if (loX > -1)
			{
				int xm = (int)loX; int ym = (int)loY;
				
				int wi = backG.getFontMetrics().stringWidth(hausName[t]);
				
				// The label is a stretched centre image with 11-pixel caps on both sides, sized to
				// the name.
				backG.drawImage(fvfImg[47], 272+xm*36 - wi/2,119+ym*36+4,wi-11,29,this);
				backG.drawImage(fvfImg[45], 272+xm*36 - wi/2-11,119+ym*36+4,this);
				backG.drawImage(fvfImg[46], 272+xm*36 + wi/2-11,119+ym*36+4,this);
				
				backG.drawString(hausName[t], 272+xm*36 - wi/2 ,119+ym*36+21);
			}		
		}
				
		backG.drawImage(fvfImg[39],280,358,this);
		backG.setFont(fontScore);
		int nb = backG.getFontMetrics().stringWidth(spielerName[selPl])/2;
		backG.setColor(Color.black); backG.drawString(spielerName[selPl],380-nb+1,378);
		backG.setColor(Color.yellow);backG.drawString(spielerName[selPl],380-nb,377);
		
		if (plAkt ==0) drawBonusHand(backG);
		// Prestige Hand
		if (plAkt ==1) drawPrestigeHand(backG);
		// Trade-in
		if (plAkt ==2) drawTradeIn(backG,plX,plY,1);
		// kann nur abwerben oder nicht
		if (((otherAction==8)||(plAkt==-2)) && (iAmPlaying)) drawAusspielen(backG,plX,plY);
		// eigene Aktionen
		if ((currentAction == 1) && (otherAction==0)) drawAktionenA(backG);
		// The phase-B window shows only to the player acting, but the phase-A window shows to
		// everyone, so all players can follow the bidding.
		if ((currentAction == 2) && (iAmPlaying) && (otherAction==0)) drawAktionenB(backG,phaseBDone);
		// Kombi Aktionen
		if ((otherAction==2) && (iAmPlaying)) drawSelecter(backG);
		if ((otherAction==4) && (iAmPlaying)) drawBuildings(backG,otherActionParam);
		if ((otherAction==5) && (iAmPlaying)) drawTradeIn(backG,ceX,ceY,0);
		if ((otherAction==6) && (iAmPlaying)) drawBonusWin(backG,otherActionParam);
		if ((otherAction==7) && (iAmPlaying)) drawPrestigeWin(backG,otherActionParam);
		return true;
	}
}
