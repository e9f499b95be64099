/*
 * Shows a dice game board for one client: the server pushes the whole game state as message 700
 * and the player setup as message 702 through getData, and the board keeps the received arrays and
 * redraws from them. Mouse clicks toggle a selection over the six dice. On the player's turn a
 * click on one of two areas sends an action code plus a copy of that selection back as message
 * 700, and the selection is then cleared. paint composes the player list or scoring image, the
 * turn score, the set-aside dice rows and the live dice into the master's off-screen graphics
 * before calling master.drawRest.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class FarkleBoard extends LocalPanel  implements ClientPanel {
	
	/**
	 * Per-player totals and last-round values, indexed by player id; paint shows the first
	 * anzSpieler of the eight slots, and getData replaces both arrays with the ones received.
	 */
	int scores[]=new int[8],lastScores[]=new int[8];
	/**
	 * dice holds each die's face value 1 to 6, or 0 where no die is shown; diceClicked holds that
	 * same face value for a selected die and 0 otherwise, so any non-zero entry means selected.
	 */
	int dice[]=new int[6],diceClicked[]=new int[6];
	/**
	 * Up to six rows of set-aside dice, six face values each with 0 for empty; with scoresExposed
	 * holding each row's score, a row is drawn only when that score is above zero.
	 */
	int diceExposed[][]=new int[6][6];
	int scoresExposed[]=new int[6];
	int currentScore=0;
	Color text= new Color(0xDE9E78);
	Font fontLarge= new Font("TimesRoman",Font.BOLD,18);
	Font fontRegular= new Font("TimesRoman",Font.PLAIN,14);
	Image backImage;
	Graphics backG;
	Image diceImg[]=new Image[6];
	Image selectedImg[]=new Image[6];
	Image smallImg[]=new Image[1];
	Image farkleImg[];
	String[] localstrings;
	String diceNames[] = {"dice1.gif", "dice2.gif", "dice3.gif", "dice4.gif", "dice5.gif", "dice6.gif"};
	String smallNames[] = {"smalldice.gif"};
	String imageNames[] = {"bg.jpg", "money.jpg", "cup.jpg", "scoring.jpg","box.gif"};
	String selectedNames[] = {"dice1s.gif", "dice2s.gif", "dice3s.gif", "dice4s.gif", "dice5s.gif", "dice6s.gif"};
	String spielerName[] = {"", "", "", "", "", "", "", ""};
	Thread upThread = null;
    
	
	boolean suddenDeath = false;
	boolean iAmPlaying=false,scoreWindow=false,somethingClicked=false,myTurnSound=false;
	int anzSpieler=0;
	/**
	 * iAmId stays -1 until message 702 arrives, which keeps iAmPlaying false until then.
	 */
	int iAmId=-1, currentPlayer=-1,startPlayer=0;

	public void construct( Client master) {this.master = master;}
	
	public void init(String params) {
		String nat = master.getParameter("Nation");
		if (nat == null) {
			nat = "de";
		} else {
			nat = nat.trim();
		}

		setLanguage(nat);
	}
	public boolean setLanguage(String nation){
		// Every image is registered under tracker id 5 so a single wait covers them all.
		MediaTracker tracker = new MediaTracker(this);

		farkleImg = new Image[imageNames.length];
		for(int i = 0; i < imageNames.length; i++) {
			// Only these board images are looked up per nation; the dice images below come from
			// the shared farklePics folder.
			farkleImg[i] = master.getImageLocal(nation,master.getCodeBase(),"Farkle", "farklePics/", imageNames[i]);
			tracker.addImage(farkleImg[i], 5);
		}
		diceImg = new Image[diceNames.length];
		for (int i = 0; i < diceNames.length; i++) {
			diceImg[i] = master.getImage(master.getCodeBase(), "farklePics/"+diceNames[i]);
			tracker.addImage(diceImg[i],5);
		}
		selectedImg = new Image[selectedNames.length];
		for (int i = 0; i < selectedNames.length; i++) {
			selectedImg[i] = master.getImage(master.getCodeBase(),"farklePics/"+selectedNames[i]);
			tracker.addImage(selectedImg[i],5);
		}
		smallImg = new Image[smallNames.length];
		for (int i = 0; i < smallNames.length; i++) {
			smallImg[i] = master.getImage(master.getCodeBase(), "farklePics/"+smallNames[i]);
			tracker.addImage(smallImg[i],5);
		}
		try {
			// checkID with true starts loading and waitForID then blocks until the images under id
			// 5 are done; any exception is ignored and setup continues.
			tracker.checkID(5,true);
			tracker.waitForID(5);
		} catch (Exception e) {}
	String[] sous=new String[]{"dice.au","bazbuy.au","ah-ah.au","chaching.au","error.au","Neuling.au","laugh.wav"};
	// Sound names become paths under farklePics/ before the pack is requested; a runtime failure
	// only prints the stack trace, so the board still starts.
	for (int i=0;i<sous.length;i++) sous[i]="farklePics/"+sous[i];
	try {master.getSoundPack("FarkleSound",sous);}
	catch(RuntimeException e) {e.printStackTrace();};
	return true;
	}
	public void stop(){}

	public void getData(int typ,Data dat) {
		int c=0;
		switch (typ) {
		case 700:
			// Message 700 carries, in order, current player, turn score, dice, set-aside rows, row
			// scores, totals and last values; the arrays are assigned to the fields as received.
			currentPlayer=((Integer)dat.v.elementAt(0)).intValue();
			currentScore=((Integer)dat.v.elementAt(1)).intValue();
			dice=((int[])dat.v.elementAt(2));
			diceExposed=((int[][])dat.v.elementAt(3));
			scoresExposed=((int[])dat.v.elementAt(4));
			scores=((int[])dat.v.elementAt(5));
			lastScores=((int[])dat.v.elementAt(6));
			for (int x=0;x<6;x++) for (int y=0;y<6;y++) {}
			if (currentPlayer==iAmId && iAmId!=-1) iAmPlaying=true;
			else iAmPlaying=false;
			repaint();
			break;
		case 702:
			// Message 702 sets up the game: player count, sudden-death flag, start player, this
			// client's id, current player, then eight names at elements 5 to 12.
			anzSpieler=((Integer)dat.v.elementAt(0)).intValue();
			suddenDeath=((Boolean)dat.v.elementAt(1)).booleanValue();
			startPlayer=((Integer)dat.v.elementAt(2)).intValue();
			iAmId=((Integer)dat.v.elementAt(3)).intValue();
			currentPlayer=((Integer)dat.v.elementAt(4)).intValue();
			for (int i=0;i<8;i++) spielerName[i]=(String)dat.v.elementAt(5+i);
			break;
		}
	}
	
	public void setBoard(){repaint();}
	public void clickDice(int d) {
		// Toggling stores the face value rather than a flag, so the array sent by sendAction tells
		// which faces were chosen; somethingClicked is then recomputed over all six.
		if (diceClicked[d]==0) diceClicked[d]=dice[d];
		else diceClicked[d]=0;
		somethingClicked=false;
		for (int i=0;i<6;i++) if (diceClicked[i]!=0) somethingClicked=true;
	}
	public void resetClicked() {
		for (int i=0;i<6;i++) diceClicked[i]=0;
		somethingClicked=false;
	}
	public synchronized void sendAction(int act) {
		Data dat =master.makeData(700);
		dat.v.addElement(new Integer(act));
		// The clone is needed because resetClicked zeroes diceClicked on the next line, before the
		// message goes out; adding the array itself would carry the cleared selection.
		dat.v.addElement(diceClicked.clone());
		resetClicked();
		master.sendDataObject(dat);
	}
	/**
	 * Six groups of x, y, width, height, one per die slot, so die 0 covers x 64 to 128 and y 328
	 * to 390. The width also steps through that die's image strip: a 3 on die 0 is cut from source
	 * x 128 to 192.
	 */
	static int diceCoords[]=new int[] {64,328,64,62,150,310,61,66,219,284,50,56,255,322,58,70,348,294,54,61,288,276,48,56};
	
	
	public boolean mouseDown(Event ev, int x, int y) {
		// The master's overlay gets the click first; if it takes it, the board only repaints.
		if (! master.to.mouseDown(x,y))
		{ }
		else 
			{
				repaint();
				return true;
			}
			
		x=master.convert(x);y=master.convert(y);
		// The 10 by 10 square at the top right toggles between the player list and the scoring
		// image.
		if (x>600 && x<610 && y<10 && y>0) scoreWindow=!scoreWindow;
		int ax=30,ay=285;
		if (iAmPlaying) {
			somethingClicked=false;
			for (int i=0;i<6;i++) {
				// Bounds are strict, and empty slots with value 0 cannot be selected.
				if (x>diceCoords[i*4] && x<diceCoords[i*4]+diceCoords[i*4+2] && y>diceCoords[i*4+1] && y<(diceCoords[i*4+1])+diceCoords[i*4+3] && dice[i]>0) clickDice(i);
			}
			// These two areas are where paint shows images 1 and 2 on the player's turn; they send
			// action 0 or 1, and each send clears the selection.
			if (x>390 && x<499 && y>226 && y<292) sendAction(0);
			if (x>245 && x<328 && y>155 && y<259) sendAction(1);
					}
		repaint();
			
		// The leave area over master.baseImage[0] works whether or not it is this player's turn.
		if (x>575 && x<610 && y>355)  {
						master.sendLeave();	
		}
			
		return false;
	}

	public Image getImage(String name) {
		for (int i = 0; i < imageNames.length; i++) {
			if (imageNames[i].startsWith(name)) {
				return farkleImg[i];
			}
		}
		return null;
	}

	/**
	 * update skips the default clearing of the panel, since paint redraws the full background
	 * anyway.
	 */
	public void update(Graphics g) {paint(g);}

	public void paint(Graphics g){
		
		backG=master.getOffScreenGraphics();

		backG.drawImage(farkleImg[0],0,0,null);
		backG.drawImage(farkleImg[4],600,0,null);
		backG.setColor(Color.white);
		backG.setFont(fontRegular);
		if (!scoreWindow) {
			int hi=0;
			for (int i=0;i<anzSpieler;i++){
				// Rows are 18 pixels apart from y 25; the S marks the start player and is left out
				// in sudden death.
				if (i==startPlayer && !suddenDeath) drawBorderdString(backG,text,Color.black,"S", 405,25+(i*18));
				int in=backG.getFontMetrics().stringWidth(""+scores[i]);
				if (in>hi) hi=in;
				drawBorderdString(backG,text,Color.black,spielerName[i],425,25+(i*18));
				drawBorderdString(backG,text,Color.black,""+scores[i],605-backG.getFontMetrics().stringWidth(""+scores[i]),25+(i*18));
			}
			for (int i=0;i<anzSpieler;i++){
				drawBorderdString(backG,text,Color.black,""+lastScores[i],595-hi-backG.getFontMetrics().stringWidth(""+lastScores[i]),25+(i*18));
			}
		}
		else { // Punkteseite
			backG.drawImage(farkleImg[3],210,0,null);
		}
		// Darstellung des aktuellen Scores
		backG.drawImage(farkleImg[4],600,0,null);
		backG.setFont(fontLarge);
		// The name appears only once a current player is known; the turn score is right-aligned at
		// x 190.
		if (currentPlayer>=0) drawBorderdString(backG,text,Color.black,spielerName[currentPlayer],15,20);
		drawBorderdString(backG,text,Color.black,""+currentScore,190-backG.getFontMetrics().stringWidth(""+currentScore),20);
		backG.setColor(Color.black);
		backG.drawLine(10,24,190,24);

		for (int i=0;i<6;i++) {
			if (scoresExposed[i]>0) {
				int c=0;
				for (int j=0;j<6;j++) {
					if (diceExposed[i][j]>0) {
						// Set-aside dice are packed left by c, skipping empty entries; each 28 by
						// 34 face is cut from the small strip at (face-1)*28, and row i sits at y
						// 28+33*i.
						backG.drawImage(smallImg[0],5+28*c,28+i*33,5+28*c+28,28+i*33+34,(diceExposed[i][j]-1)*28,0,diceExposed[i][j]*28,34,null);
						c++;}
				}
				drawBorderdString(backG,text,Color.black,""+scoresExposed[i],190-backG.getFontMetrics().stringWidth(""+scoresExposed[i]),48+33*i);
			}
		}

		for (int i=0;i<6;i++) {
			if (dice[i]>0) {
				// A selected die is drawn from its highlighted strip, otherwise from the plain
				// one, cut the same way as described for diceCoords.
				if (diceClicked[i]>0) backG.drawImage(selectedImg[i],diceCoords[i*4],diceCoords[i*4+1],diceCoords[i*4]+diceCoords[i*4+2],(diceCoords[i*4+1])+diceCoords[i*4+3],(dice[i]-1)*diceCoords[i*4+2],0,dice[i]*diceCoords[i*4+2],diceCoords[i*4+3],null);
				else backG.drawImage(diceImg[i],diceCoords[i*4],diceCoords[i*4+1],diceCoords[i*4]+diceCoords[i*4+2],(diceCoords[i*4+1])+diceCoords[i*4+3],(dice[i]-1)*diceCoords[i*4+2],0,dice[i]*diceCoords[i*4+2],diceCoords[i*4+3],null);			
			}
		}
		// The two action images appear only on the player's turn, matching the areas mouseDown
		// reacts to.
		if (iAmPlaying) {
			backG.drawImage(farkleImg[1],390,226,null);
			backG.drawImage(farkleImg[2],245,155,null);
		}
		backG.drawImage(master.baseImage[0],575,355,null);
		master.drawRest(g);
	}
}
