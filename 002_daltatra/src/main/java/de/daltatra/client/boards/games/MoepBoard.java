/*
 * Draws and animates a 34-field board game panel from snapshots the server sends. getData queues
 * board snapshots (type 700) in history. The run thread wakes every 50 ms and applies one queued
 * snapshot through getBoard, but only when no animation is running. It then sets up a jump or a
 * removal animation from the packed parameter, steps the frame counters and repaints. paint draws
 * into the master's off-screen graphics: fields in three passes, then animations, score strip,
 * status text and the result box. Mouse handlers convert coordinates and send a field choice or a
 * vote; noResponse allows one send until the run loop finds the queue empty and clears it.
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

public class MoepBoard extends LocalPanel implements ClientPanel,Runnable {
	Font nameFont=new Font("TimesRoman",Font.PLAIN,12);;
	Font bigFont=new Font("TimesRoman",Font.PLAIN,16);;
	Font veryBigFont=new Font("TimesRoman",Font.PLAIN,32);;
	String[] spielerName={"","","","","","","",""};
	int[] punkte=new int[8];
	/**
	 * Step directions for walking the path: placesX[i] is placesX[i-1] plus vx[pat[i-1]], scaled,
	 * so 33 steps place 34 fields; index 0 points up, 2 right, 4 down, 6 left, odd ones diagonal
	 * (113 is about 160 divided by the square root of two).
	 */
	int[] pat={6,5,4,4,4,2,2,2,2,2,1,
			   0,0,0,6,5,5,6,6,4,2,2,
			   1,3,2,1,
			   7,7,1,1,
			   7,7,6};
	/**
	 * Per-field slide in sixteenths toward the next field (positive) or the previous one
	 * (negative), interpolated in drawFeld.
	 */
	int[] diff=new int[34];
	int[] visible=new int[34];
	int  figur=0;
	String gameResult="";
	Graphics backG;
	/**
	 * Indexed by mode(); coordinates are written at full size and multiplied by scale/4, so mode 1
	 * draws at half size (330*2/4=165), mode 2 at three quarters and mode 3 at full size.
	 */
	int[] scale={0,2,3,4};
	String[] imageNames={"bg.jpg","p0.png","p1.png","p2.png","p3.png","p4.png","p5.png","p6.png",
						 "bg1.jpg","bg2.jpg","shadow.png","pshadow.png","pshadow2.png","dshadow.png",
						 "ledoff.png","ledon.png","geld.png","frage.jpg"};
	Image[] nimmtImg;
	Image[] placeImg = new Image[34];
	int diceRoll;
	int[] diceRollTarg={0,20,25,15,5,10};
	int anzSpieler=0;
	int iAmId=-1;
	Thread runThread=null;
	int[] board=new int[34];
	int[] led=new int[34];
	int[] schatz=new int[34];
	/**
	 * Jump animation: start point, total displacement, frame counter 0..19 and the piece color
	 * used as an image index.
	 */
	int jpx,jpy,jpvx,jpvy,jpc,jpCol=1;
	int[] diy=new int[]{32,24,16,20,28,20,16,18,24,18,16,17,19,17,16};
	/**
	 * Tile size in sixteenths for each of the 17 removal frames (animC 0..16); jiy gives the
	 * matching arc height.
	 */
	int[] jsi=new int[]{16,19,21,23,24,24,23,21,19,16,13,10,8,7,6,5,4};
	int[] vx= {0,113,160,113,0,-113,-160,-113};
	int[] vy= {-160,-113,0,113,160,113,0,-113};
	/**
	 * Eight x,y slot offsets for pieces inside a field; initPics scales them into poeppelPos from
	 * these unscaled values, so repeated calls never compound.
	 */
	int[] poeppelPosOrg={4,12,36,0,69,2,37,36,75,31,4,45,23,70,61,57};
	int[] poeppelPos={4,12,36,0,69,2,37,36,75,31,4,45,23,70,61,57};
	int[] jiy={0,4,6,8,10,12,13,14,14,13,12,10,8,6,4,0,0};
	int popIX=243,popX=251,popY=3,popW=25,popH=36,popB=50,popSh=2;
	int diceX=145,diceY=112;
	int tileSize=60;
	int poeppleSize=23;
	int resultX=268,resultY=324,resultTextX=296,resultTextY=385;
	int resultBX=293,resultBY=88,resultBOffX=136,resultBOffY=40;
	/**
	 * Vect snapshots filled by getData and drained one at a time by run.
	 */
	Vector history=new Vector();
	volatile boolean quit = false;
	int animC = 0;

	int animation=0;
	int animParm=0;
	int phase=0;
	int startPoint=0;
	int fr,to;
	int destroyer=-1;
	int oldPl;
	int curPl;
	int plX=-1;
	boolean noResponse=false;
	int showName=-1;
	boolean showAll=false;
	/**
	 * One row per mode (x, y, size) for the leave button, read as backXY[mode()-1].
	 */
	int[][] backXY={{574,2,36},{879,3,36},{1184,4,36}};
	int[] placesX=new int[34];
	int[] placesY=new int[34];

	public MoepBoard(){
	}
	public void construct(Client master){
		this.master=master;
	}
	public boolean hasMode(int gameMode) {
		if(gameMode==1||gameMode==2||(Client.standAlone&&gameMode==3)) return true;
		return false;
	}
	public void changeBoard(BaseBoard old)
	{
		initPics();
	}

	public void run()
	{
		boolean rep=true;
		// stop() clears runThread, so this thread leaves the loop, and so does any older thread
		// after setLanguage starts a new one.
		while(!quit&&runThread==Thread.currentThread()) {
			try{
				Thread.sleep(50);
			}catch(InterruptedException e){}

			if(history.size()==0)
				noResponse=false;
			// Snapshots wait while an animation runs, so a new board cannot overwrite fields in
			// mid-flight.
			if(animation==0&&history!=null&&history.size()>0) {
				getBoard((Vect)history.elementAt(0));
				history.removeElementAt(0);
				rep=true;
				if(animation==4){
					master.med.playSound("moepSound",0);
					// Packed jump: bits 0-5 from-field, 6-11 to-field, 12-15 color; 0x2143 gives
					// fr=3, to=5, co=2, jpCol=3.
					fr=(animParm&0x3f)+startPoint;
					to=((animParm>>6)&0x3f)+startPoint;
					int co=((animParm>>12)&0xf);
					jpCol=co+1;
					// With add=true poeppelPlaces puts color co into slot 0, so start and end
					// always use the first slot offset.
					jpx=placesX[fr]+getFineX(fr,co,true);
					jpy=placesY[fr]+getFineY(fr,co,true);
					jpvx=(placesX[to]+getFineX(to,co,true))-jpx;
					jpvy=(placesY[to]+getFineY(to,co,true))-jpy;
				}
				// Removal becomes type 6 or 7 at once: the field is hidden and its tile is flown
				// toward the current player's score slot at the top edge.
				if(animation==2||animation==3){
					master.med.playSound("moepSound",2);
					animation+=4;
					animC=0;
					destroyer=animParm+startPoint;
					visible[destroyer]=0;
					jpx=placesX[destroyer];
					jpy=placesY[destroyer];
					jpvx=(popIX+curPl*popW)-jpx;
					jpvy=(          0)-jpy;
				}
			}
			if(animation==2||animation==3){
				boolean flag=false;
				for(int i=0;i<34;i++){
					if (diff[i]>0)
						diff[i]++;
				  	if (diff[i]<0)
						diff[i]--;
				 	if (diff[i]>16)
						diff[i]=16;
			    	if (diff[i]<-16)
						diff[i]=-16;
					if (diff[i]==16||diff[i]==-16)
						flag=true;

				}
				if (flag)
					animation=0;
			}
			// A jump lasts 20 ticks (about one second), with the landing sound at tick 14.
			if(animation==4) {
				jpc++;
				if(jpc==14)
					master.med.playSound("moepSound",1);
				if(jpc==20){
					jpc=0;
					animation=0;
				}
			}
			if(animation>=6) {
				if(animC<16)
					animC++;
				else {
					animC=0;
					animation=0;
				}
			}
			// plX moves the current-player highlight from the old slot to the new one over 16
			// ticks.
			if(plX<16){
			    plX++;
			    rep=true;
			}
			// Repaints only after a snapshot, a highlight step or while animating, which keeps
			// idle ticks cheap.
			if(rep||animation>0)
			{
				rep=false;
				repaint();
			}
		}
	}
	/**
	 * Each byte holds the LED state in its low nibble and the coin count in its high nibble (0x31:
	 * led 1, three coins); fields past bo.length stay invisible, and bo must not exceed 34 bytes.
	 */
	public void setBoard(byte[] bo) {
		for(int i=0;i<34;i++){
			board[i]=0;
			visible[i]=0;
			diff[i]=0;
		}
		for(int i=0;i<bo.length;i++) {
			board[i]=i;
			visible[i]=1;
			led[i]=bo[i]&0xf;
			schatz[i]=(bo[i]>>4)&0xf;
		}
	}
	/**
	 * Elements: 0 the field of the player's own piece, 1 the board bytes, 2 the packed status
	 * word, 3 the result text (empty while the game runs).
	 */
	public void getBoard(Vect v) {
		System.out.println("GetBoard");
		figur=((Integer)v.elementAt(0)).intValue();
		byte[] bo=(byte[])v.elementAt(1);
		gameResult=((String)v.elementAt(3));
		// upper bits: animation type and its parameter, lowest nibble: current player
		int w=((Integer)v.elementAt(2)).intValue();
		// Example w=0x04214302: animTmp=0x042143, animation=4 (jump), animParm=0x2143, curPl=2.
		int animTmp=w>>8&0xffffff;
		animation=animTmp>>16;
		animParm=animTmp&0xffff;
		startPoint=0;
		w=((Integer)v.elementAt(2)).intValue();
		oldPl=curPl;
		curPl=w&0xf;
		// A change of player restarts the highlight slide in run.
		if(oldPl!=curPl)
		    plX=0;
		setBoard(bo);
		showAll=false;
	}
	/**
	 * Type 700 queues a snapshot, 701 gives player count and own id, 702 gives name/score pairs
	 * read as six alternating elements.
	 */
	public void getData(int typ,Data dat){
		System.out.println("GetData");
		switch(typ){
		case 700:
			System.out.println("GetDataBoard");
			history.addElement(dat.v);
			break;
	        case 701:
	            anzSpieler=((Integer)dat.v.elementAt(0)).intValue();
	            iAmId=((Integer)dat.v.elementAt(1)).intValue();
				repaint();
			break;
	        case 702:
	            for(int i=0;i<6;i++){
	                spielerName[i]=(String)dat.v.elementAt(i*2);
	                punkte[i]=((Integer)dat.v.elementAt(i*2+1)).intValue();
	            }
			break;
		}
	}
	public void init(String info) {
		String nat=master.getParameter("Nation");
		 if(nat==null)
			nat="de";
		else
			nat.trim();
		setLanguage(nat);
	}
	/**
	 * Reloads images, registers the sound pack and starts the run thread only if none is running.
	 */
	public boolean setLanguage(String language) {
		initPics();
		String[] ssys={"jump.au","twang.au","disappear.au","dice.au","move.au"};
		for(int i=0;i<ssys.length;i++)
			ssys[i]="moepPics/"+ssys[i];
		try{
			master.getSoundPack("moepSound",ssys);
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		if (runThread==null) {
			runThread = new Thread(this);
			quit = false;
			runThread.start();
		}
		return true;
	}
	public void initPics(){
		int i;
		if(System.getProperty("java.version").startsWith("1.1.")){
			String[] tmpImageNames={"bg.jpg","p0.gif","p1.gif","p2.gif","p3.gif","p4.gif","p5.gif","p6.gif",
						 "bg1.jpg","bg2.jpg","shadow.gif","pshadow.gif","pshadow2.gif","dshadow.gif","frage.jpg"};
			imageNames=tmpImageNames;
		}
		// Fonts and all layout values below are scaled from full-size numbers by the current mode.
		bigFont=new Font("TimesRoman",Font.PLAIN,32*scale[mode()]/4);
		veryBigFont=new Font("TimesRoman",Font.PLAIN,64*scale[mode()]/4);
		nameFont=new Font("TimesRoman",Font.PLAIN,20*scale[mode()]/4);
		placesX[0]=330*scale[mode()]/4;
		placesY[0]=20*scale[mode()]/4;
		for(i=1;i<34;i++){
				placesX[i]=placesX[i-1]+vx[pat[i-1]]*scale[mode()]/4;
				placesY[i]=placesY[i-1]+vy[pat[i-1]]*scale[mode()]/4;
		}
		popIX=486*scale[mode()]/4;
		popX=502*scale[mode()]/4;
		popY=6*scale[mode()]/4;
		popW=50*scale[mode()]/4;
		popH=72*scale[mode()]/4;
		popB=100*scale[mode()]/4;
		popSh=4*scale[mode()]/4;
		diceX=290*scale[mode()]/4;
		diceY=224*scale[mode()]/4;
		tileSize=120*scale[mode()]/4;
		poeppleSize=46*scale[mode()]/4;
		resultX=268*scale[mode()]/4;
		resultY=324*scale[mode()]/4;
		resultTextX=296*scale[mode()]/4;
		resultTextY=385*scale[mode()]/4;
		resultBX=293*scale[mode()]/4;
		resultBY=88*scale[mode()]/4;
		resultBOffX=136*scale[mode()]/4;
		resultBOffY=40*scale[mode()]/4;
		// Every image is added under id 5; checkID starts loading and waitForID blocks until all
		// of them finish, and any exception is ignored.
		MediaTracker tracker=new MediaTracker(this);
		nimmtImg=new Image[imageNames.length];
		for (i=0;i<imageNames.length;i++) {
			nimmtImg[i] = master.getImage(master.getCodeBase(),"moepPics/"+mode()+"/"+imageNames[i]);
			tracker.addImage(nimmtImg[i],5);
		}
		for (i=0;i<34;i++) {
			placeImg[i]= master.getImage(master.getCodeBase(),"moepPics/"+mode()+"/"+i+".gif");
			tracker.addImage(placeImg[i],5);
		}
		try {
			tracker.checkID(5,true);
			tracker.waitForID(5);
		} catch (Exception e) {};
		for (i=0;i<imageNames.length;i++)
		    tracker.removeImage(nimmtImg[i]);
		tracker = null;
		for(i=0;i<poeppelPos.length;i++)
			poeppelPos[i]=(poeppelPosOrg[i]*scale[mode()])/4;
	}
	/**
	 * Clearing runThread makes the loop condition false at its next check.
	 */
	public void stop(){
		if (runThread != null) {
			runThread=null;
			quit=true;
		}
	}
	/**
	 * Synchronized with sendVote so only one request passes the noResponse gate; field 5 is sent
	 * as 0x20000005, and nothing is sent during an animation.
	 */
	public synchronized void sendFeldWahl(int where){
		System.out.println("Sending Wahl of: "+where+" Anim:"+animation+" noResp:"+noResponse);
		if(animation==0&&(!noResponse)){
			noResponse = true;
			System.out.println("Sending Wahl of: "+where);
			Data dat=master.makeData(700);
			dat.v.addElement(new Integer(0x20000000|where));
			master.sendDataObject(dat);
		}
	}
	/**
	 * Votes are 0, 1 or 2, sent as 0x40000000 plus the choice.
	 */
	public synchronized void sendVote(int what){
		System.out.println("Sending Vote of: "+what+" Anim:"+animation+" noResp:"+noResponse);
		if(animation==0&&(!noResponse)){
			noResponse = true;
			Data dat=master.makeData(700);
			dat.v.addElement(new Integer(0x40000000|what));
			master.sendDataObject(dat);
		}
	}
	public boolean mouseMove(java.awt.Event ev, int x, int y) {
	    if (master.to.mouseMove(x, y)){
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		// Hover over the score strip: the slot is (x-popX)/popW across six slots, and the name
		// tooltip is redrawn only on change.
		if (x > popX && x < popX+6*popW && y > 0 && y < popH) {
			int sp=(x-popX)/popW;
			if(sp!=showName)
				repaint();
			showName=sp;
			return true;
		}
		if (showName>-1) {
			showName=-1;
			repaint();
		}
	    return false;
	}
	public boolean mouseDown(java.awt.Event ev, int x, int y) {
	    if (master.to.mouseDown(x, y)){
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		if(gameResult.length()>0){
			// Three vote buttons side by side; in mode 3 button i spans x 561+136i to 561+136(i+1)
			// and y 412 to 452.
			for(int i=0;i<3;i++){
				if (x>resultX+resultBX+i*resultBOffX && y > resultY+resultBY &&
					x<resultX+resultBX+(i+1)*resultBOffX && y < resultY+resultBY + resultBOffY){
					sendVote(i);
					return true;
				}
			}

		}
		// Every field containing the point calls sendFeldWahl, but after the first send noResponse
		// drops the rest.
		for(int i=0;i<34;i++){
			int ix=placesX[i];
			int iy=placesY[i];
			if (x>ix && y > iy && x<ix+tileSize && y < iy+tileSize)
					sendFeldWahl(i);
		}
		if (x>backXY[mode()-1][0] && x<backXY[mode()-1][0]+backXY[mode()-1][2] && y > backXY[mode()-1][1] && y < backXY[mode()-1][1]+backXY[mode()-1][2])
			master.sendLeave();
	    return false;
	}
	public void update(Graphics g) {
		paint(g);
	}
	/**
	 * Returns the slot offset where color co sits, or 0 if it is absent; getFineY does the same
	 * for y.
	 */
	public int getFineX(int fe,int co,boolean add) {
		int[] d=poeppelPlaces(fe,(add?co:-1));
		for(int j=0;j<8;j++)
			if(co+1==(d[j]&0xff))
				return poeppelPos[j*2];
		return 0;
	}
	public int getFineY(int fe,int co,boolean add) {
		int[] d=poeppelPlaces(fe,(add?co:-1));
		for(int j=0;j<8;j++)
		   if(co+1==(d[j]&0xff))
				return poeppelPos[j*2+1];
		return 0;
	}
	/**
	 * Eight slots per field, each holding color+1 or 0 for empty; only slot 0 is filled, with the
	 * own piece (value 1) on figur while idle or with w+1 when w is given.
	 */
	public int[] poeppelPlaces(int i,int w) {
		int[] d=new int[8];
		if ((i==figur)&&(animation==0))
			d[0]=1;
		if (w>=0)
			d[0]=w+1;
		return d;
	}

	int [] reihe= {3,6,2,0,1,7,5,4};
	int [] offsets={-1,-2,-2,-1};

	/**
	 * Level 0 draws the tile shadow, level 1 the tile and level 2 the LED, coins and pieces; paint
	 * runs each level over all fields so no shadow covers a tile.
	 */
	public void drawFeld(Graphics g,int i,int level) {
		if(visible[i]==1){
			int ix=placesX[i];
			int iy=placesY[i];
			if (diff[i] > 0)
				ix=ix+(placesX[i+1]-placesX[i])*diff[i]/16;
			if (diff[i] > 0)
				iy=iy+(placesY[i+1]-placesY[i])*diff[i]/16;
			if (diff[i] < 0)
				ix=ix+(placesX[i-1]-placesX[i])*(-diff[i])/16;
			if (diff[i] < 0)
				iy=iy+(placesY[i-1]-placesY[i])*(-diff[i])/16;
			// In the first four jump frames the from-tile and its shadow move apart by offsets,
			// and in frames 16-19 the to-tile does the same, giving a press-down effect.
			if (animation==4) {
				if (i==fr&&jpc<4&&level==0){
					ix+=offsets[jpc];
					iy+=offsets[jpc];
				}
				if (i==fr&&jpc<4&&level>=1){
					ix-=offsets[jpc];
					iy-=offsets[jpc];

				}
				if (i==to&&jpc>15&&level==0){
					ix+=offsets[jpc-16];
					iy+=offsets[jpc-16];
				}
				if (i==to&&jpc>15&&level>=1){
					ix-=offsets[jpc-16];
					iy-=offsets[jpc-16];
				}
			}
			if(level==0)
				backG.drawImage(nimmtImg[10],ix+10*scale[mode()]/4,iy+10*scale[mode()]/4,null);
			if(level==1)
				backG.drawImage(placeImg[(board[i])&0x3f],ix,iy,null);
			if(level==2){
				backG.drawImage(nimmtImg[14+(led[i])],ix+122*scale[mode()]/4,iy+10*scale[mode()]/4,null);
				for(int f=0;f<schatz[i];f++){
					backG.drawImage(nimmtImg[16],ix+146*scale[mode()]/4,iy+(10+f*12+24)*scale[mode()]/4,null);
				}
				int[] d=poeppelPlaces(i,-1);
				for(int j=0;j<8;j++)
				    if((d[j]&0xff)>0){
						// Color 7 uses a different shadow image than the others.
						backG.drawImage(nimmtImg[((d[j]&0xff)==7?12:11)],ix+poeppelPos[j*2],iy+poeppelPos[j*2+1],null);
						backG.drawImage(nimmtImg[(d[j]&0xff)],ix+poeppelPos[j*2],iy+poeppelPos[j*2+1],null);
					}
			}
	    }
	}

	public void paint(Graphics g) {
			backG = master.getOffScreenGraphics();
			backG.drawImage(nimmtImg[0],0,0,null);
			backG.clipRect(popX,popY,(popW)*anzSpieler,popH);
			backG.drawImage(nimmtImg[8],popIX,0,null);

			backG = master.getOffScreenGraphics();
			backG.clipRect(popX,popY+popH-3,(popW)*anzSpieler+5,popB-popH);
			backG.drawImage(nimmtImg[8],popIX,0,null);

			backG = master.getOffScreenGraphics();
			// curPl 7 or above means no active player, so no highlight is drawn and the status
			// reads "warte".
			if(curPl<7){
			    // Highlight x slides linearly: with oldPl 1, curPl 3, popW 50 and plX 8 it sits at
			    // popX+50+100*8/16 = popX+100.
			    int dx=(curPl*popW-oldPl*popW);
			    backG.clipRect(popX+oldPl*popW+dx*plX/16,popY,popW,popH);
		 	    backG.drawImage(nimmtImg[9],popIX,0,null);
			    backG = master.getOffScreenGraphics();
			    backG.setColor(Color.black);
			    backG.drawRect(popX-1+oldPl*popW+dx*plX/16,popY-1,popW,popH);
			}
			backG.setFont(nameFont);
			for(int i=0;i<anzSpieler;i++){
			    backG.setColor(Color.black);
			    backG.drawString(""+punkte[i],popX+popW/2+popSh+i*popW-backG.getFontMetrics().stringWidth(""+punkte[i])/2,popB+popSh);
			    backG.setColor(Color.white);
			    backG.drawString(""+punkte[i],popX+popW/2+i*popW-backG.getFontMetrics().stringWidth(""+punkte[i])/2,popB);
			}
			backG.setColor(Color.white);
			for(int lev=0;lev<3;lev++)
			    for(int i=0;i<34;i++)
				drawFeld(backG,i,lev);
			if (animation==4) {
				int rjpc=jpc, offx=0,offy=0;
				// After frame 16 the piece holds at its target and follows the landing offset of
				// the to-tile.
				if(jpc>16){
					rjpc=16;
					offx=-offsets[jpc-16];
				        offy=-offsets[jpc-16];
				}
				backG.setColor(new Color(0,0,0,128));
				// Shadow sits jiy down-right of the path while the piece is lifted by 4*jiy; at
				// frame 8 jiy is 14, so the piece rises 56 px.
				backG.drawImage(nimmtImg[jpCol==7?12:11],jpx+((jpvx)*rjpc)/16+jiy[rjpc]+offx,jpy+((jpvy)*rjpc)/16+jiy[rjpc]+offy,null);
				backG.drawImage(nimmtImg[jpCol],jpx+((jpvx)*rjpc)/16+offx,jpy+((jpvy)*rjpc)/16-jiy[rjpc]*4+offy,null);
			}
			String str="";
			if(curPl<7){
			    if(phase==0)
				str=spielerName[curPl]+" ziehen";
			    if(phase==1)
				str=spielerName[curPl]+" ziehenm";
			}else
			    str="warte";
			if(phase==2)
			    str="zug";

			int  hit = backG.getFontMetrics().getHeight();
			backG.setColor(Color.black);

			drawClippedString(backG,str,hit/2+2,hit+2,200*scale[mode()]/4,hit*2);
			backG.setColor(Color.white);
			drawClippedString(backG,str,hit/2,hit,200*scale[mode()]/4,hit*2);
			// The flying tile grows by jsi/16 and is re-centered by ro: tileSize 120 at animC 5
			// gives rs=180, ro=30.
			if (animation>=6) {
				int rjpc=animC;
				int rs=(tileSize*jsi[rjpc])/16;
				int ro=(rs-tileSize)/2;
				backG.drawImage(nimmtImg[10],jpx+((jpvx)*rjpc)/16+jiy[rjpc]-ro,jpy+((jpvy)*rjpc)/16+10+jiy[rjpc]-ro,rs,rs,null);
				backG.drawImage(placeImg[(board[destroyer])&0x3f],jpx+((jpvx)*rjpc)/16-ro,jpy+((jpvy)*rjpc)/16-jiy[rjpc]*4-ro,rs,rs,null);
			}
			if(showName>-1){
	    			drawBorderdString(backG,Color.white,Color.black,spielerName[showName],popX+popW*showName+popW/2-backG.getFontMetrics().stringWidth(spielerName[showName])/2,popH);
			}
			backG.drawImage(master.baseImage[0],backXY[mode()-1][0],backXY[mode()-1][1],this);
			// A non-empty result shows the dialog and also enables the vote buttons in mouseDown.
			if(gameResult.length()>0){
				drawShadow(backG,resultX+8*scale[mode()]/4,resultY+8*scale[mode()]/4,nimmtImg[17].getWidth(null),nimmtImg[17].getHeight(null));
				backG.drawImage(nimmtImg[17],resultX,resultY,null);
				backG.setFont(veryBigFont);
				drawBorderdString(backG,Color.black,Color.white,gameResult,resultTextX,resultTextY);
			}
			master.drawRest(g);
	}
}
