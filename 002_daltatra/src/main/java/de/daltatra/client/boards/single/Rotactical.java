package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.media.LocalManager;
import de.daltatra.client.util.CropImage;
import de.daltatra.client.util.FontMaker;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.ImageFilter;
import java.io.InputStream;
import java.util.Vector;

/**
 * Acts both as the panel that receives AWT events and as the Runnable whose run method drives
 * every tick. Game logic, drawing and the input handlers all share the fields declared at the end
 * of the class, so any handler that changes board state must respect the monitor that
 * threadRunningGame takes on this.
 */
public class Rotactical extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = 6999962850155110121L;
	//ticks per second of the game loop; threadBremse sleeps 1000/bremse ms per tick
	int bremse = 50;
	/**
	 * Counts game ticks while the time bar is below 300 ticks. Starting at -1 means the first
	 * warning sound comes after 51 ticks; every later one comes 50 ticks after the previous.
	 */
	int wenigZeitCounter = -1;
	long runcnt = 0;
	long teleporterat = 0;
	/**
	 * Written just before each step of a game tick (runat) and each step of a board click
	 * (mouseat), so the value shows which step was entered last.
	 */
	int runat = 0, mouseat = 0;
	public void getData(int typ, Data dat) {
	}
	public InputStream getLevelStream(String fileName){
		// Looks the file up under the "levels/levels/" prefix through getStreamLocal and hands
		// back only the stream member of the result.
		return this.getStreamLocal("levels/levels/"+fileName).stream;
	}	
	public void getTeleporterColor(){
		// The index into teleporterColor is the teleporter number stored in item bits 11-14, and
		// it is also the bit position that drawLander and drawPorter test in a teleporter's low
		// byte. Eight of the ten slots are filled here.
		int c = 0;
		teleporterColor[c++] = new Color(   0, 253, 5); 	//green
		teleporterColor[c++] = new Color( 192, 192, 192);  	//grey
		teleporterColor[c++] = new Color( 236, 227, 10);  	//yellow
		teleporterColor[c++] = new Color( 238,   3, 3); 	//red
		teleporterColor[c++] = new Color( 186, 120, 91); 	//very bright brown
		teleporterColor[c++] = new Color( 253, 149, 0); 	//orange
		teleporterColor[c++] = new Color( 35,  20, 236); 	//blue
		teleporterColor[c++] = new Color( 255, 255, 255); 	//white
	}		
	public int setAmpelKreuz(){
		// Rolls four start colours, each one allowed by erlaubteStartFarben, to form a new cross
		// pattern that the player must reproduce in one drehkugel.
		int[] farben = new int[4];
		for(int tt=0;tt<4;tt++) farben[tt] = getStartKugelColor();
		// Layout: base type 4 (the mauer wall) in bits 27-30, overlay type 7 (istAmpelKreuz) in
		// bits 23-26, y in bits 19-22, x in bits 15-18, and four 3-bit colours with north at bit
		// 9, east at 6, south at 3 and west at 0. That is the same slot layout as a drehkugel, so
		// willCloseAmpelKreuz can compare slot by slot. The value is never negative, which the
		// rest of the code reads as an active cross; -1 means no cross and -2 means solved and
		// waiting for the timer.
		ampelKreuzFlag = (4 << 27)|(7 << 23)|(ampelKreuzPosy<<19)|(ampelKreuzPosx<<15)|(farben[0]<<9)|(farben[1]<<6)|(farben[2]<<3)|farben[3];
		return ampelKreuzFlag;
	}
	public void initKugeln(){
		// A zero entry marks a free slot, with position, direction and colour all zero. newKugel,
		// countRunningBalls, kugelArrayVoll and every per-ball loop rely on this.
		for (int t=0;t<kugeln.length;t++) kugeln[t] = 0;
	}		
	public void getPics(){
		// kugel[0] gets the plain ball picture. Colour 0 means an empty drehkugel slot, so
		// drawDrehKugeln paints empty slots with this image and paints colours 1 to 6 with kugel1
		// to kugel6.
		kugel[0] = getImage("kule.gif");
		// Every image joins MediaTracker ID 1, so one loadPics call afterwards waits for all of
		// them together.
		mt.addImage(kugel[0],1);		
		for(int t=1;t<7;t++){
			kugel[t] = getImage("kugel"+t+".gif");
			mt.addImage(kugel[t],1);
		}
		kule = getImage("kule.gif");
		mt.addImage(kule,1);
		kanalW = getImage("kanalW.jpg");
		mt.addImage(kanalW,1);
		kanalS = getImage("kanalS.jpg");
		mt.addImage(kanalS,1);
		kanalK = getImage("kanalK.jpg");
		mt.addImage(kanalK,1);
		// kanalEcken is indexed by istKanalEcke's result (0 to 3), and kanalT by istKanalT's
		// result; drawItem relies on this order.
		kanalEcken[0] = getImage("kanalEckeOL.jpg");
		mt.addImage(kanalEcken[0],1);	
		kanalEcken[1] = getImage("kanalEckeOR.jpg");
		mt.addImage(kanalEcken[1],1);		
		kanalEcken[2] = getImage("kanalEckeUR.jpg");
		mt.addImage(kanalEcken[2],1);	
		kanalEcken[3] = getImage("kanalEckeUL.jpg");
		mt.addImage(kanalEcken[3],1);					
		kanalT[0] = getImage("t1.jpg");
		mt.addImage(kanalT[0],1);				
		kanalT[1] = getImage("t2.jpg");
		mt.addImage(kanalT[1],1);			
		kanalT[2] = getImage("t3.jpg");
		mt.addImage(kanalT[2],1);			
		kanalT[3] = getImage("t4.jpg");
		mt.addImage(kanalT[3],1);				
		drehKugel = getImage("drehKugel.jpg");
		mt.addImage(drehKugel,1);
		closedDrehKugel = getImage("closedDrehKugel.jpg");
		mt.addImage(closedDrehKugel,1);
		mauer = getImage("mauer.jpg");
		mt.addImage(mauer,1);
		colorChanger = getImage("colorChanger.gif");
		mt.addImage(colorChanger,1);
		timeBalken = getImage("timeBalken.jpg");
		mt.addImage(timeBalken,1);				
		space = getImage("rotactical.jpg");
		mt.addImage(space,1);
		// This replaces the text image that initFontMakers stored in startButton, because
		// localInit calls getPics after initFontMakers.
		startButton = getImage("startButton.jpg");
		mt.addImage(startButton,1);
		balkenOben = getImage("balkenOben.jpg");
		mt.addImage(balkenOben,1);
		teleporterMask[0] = getImage("lander.gif");
		mt.addImage(teleporterMask[0],1);
		teleporterMask[1] = getImage("teleporter.gif");
		mt.addImage(teleporterMask[1],1);	
		teleporterFirstClass = getImage("teleporterFirstClass.gif");
		mt.addImage(teleporterFirstClass,1);					
		onlyOneColor  = getImage("onlyOneColor.gif");
		mt.addImage(onlyOneColor,1);			
		hintergrund = getImage("hintergrund.jpg");
		mt.addImage(hintergrund,1);	
		back = getImage("back.gif");
		mt.addImage(back,1);	
		// Only indices 1 to 4 are filled. Every caller indexes pfeil with an arrow value in that
		// range: overKanalK, overKanalEcke, getPfeilDirection, and getTPfeil plus one.
		for(int t=1;t<5;t++){
			pfeil[t] = getImage("pfeil"+t+".gif");
			mt.addImage(pfeil[t],1);
		}
	}	
	public void cropPics(){
		Image brightKugeln;
		// The sheet holds 8 columns by 6 rows of 11-pixel cells; rloadPic blocks until it is
		// decoded so the cropper sees real pixels.
		brightKugeln = getImage("brightKugeln_8x6.gif");
		brightKugeln = rloadPic(brightKugeln);
		// A missing sheet comes as the blank 1x1 picture (no art ships): crop from a blank sheet.
		brightKugeln = LocalManager.sheet(brightKugeln, 8*11, 6*11);
		CropImage crop = new CropImage(brightKugeln);
		crop.setCropImageSize(11,11);				
		// Row y is the ball colour minus one and column x (1 to 8) is the glow counter, so column
		// 0 stays null. For example, colour 3 with counter 5 is cropped from (44,22): (5-1)*11
		// across and (3-1)*11 down.
		for(int y=0;y<6;y++){
			for(int x=1;x<9;x++){
				kugelnBright[y][x] = crop.croppingNew((x-1)*11,y*11,11,11);
				mt.addImage(kugelnBright[y][x],1);
			}
		}
	}	
	public void getPwds(){
		// Fills pwdFeld, which checkPasswort scans and drawLevelFertig reads by level index.
		GetPwd getPwd = new GetPwd(this);
		pwdFeld = getPwd.pwd();
	}
	public void loadLevel(){
		// ServerCon fetches level number level. The loop polls at the tick delay until loading
		// clears, so the caller blocks; that is the run thread for level changes and the key
		// handler when a password is accepted.
		serverCon = new ServerCon(level,this);
		serverCon.getData();
		while(serverCon.loading) threadBremse();
		int[] temp = new int[serverCon.anz];
		temp = serverCon.getLevel();
		// The values after the 144 board cells are settings: time-bar length divided by 23 into
		// ticks, level time in seconds, allowed start colour mask, ampel field flag, cross
		// interval in seconds, cross flag and cross position. For example, 23000 at index 144
		// gives a 1000-tick bar.
		balkenMaxTicks = temp[144]/23;
		levelMaxTime = temp[145];
		erlaubteStartFarben = temp[146];
		ampelFeldFlag = temp[147];
		ampelkMaxTime = temp[148];
		ampelKreuzFlag = temp[149];
		ampelKreuzPosx = temp[150];
		ampelKreuzPosy = temp[151];
		int x=0,y=0;
		// Fills row by row: entry t lands at x = t%12, y = t/12, so entry 13 becomes (1,1). The
		// loop stops after 144 cells even when the server sent more.
		for (int t=0;t<serverCon.anz;t++){
			screenFeld[y][x] = temp[t];x++;
			if(x==12){x=0;y++;}
			if(y==12)break;
		}
		serverCon.stop();
		serverCon = null;
	}		
	protected boolean localInit() {
		// Order matters here. Passwords and the first level come first, and initFontMakers creates
		// the MediaTracker mt that getPics, cropPics and loadPics all add to, so it must run
		// before them.
		getTeleporterColor();
		getPwds();
		loadLevel();
		initFontMakers();
		initKugeln();
		// Three lives give four attempts, because gameOver only ends the game once live has
		// dropped to -1.
		live = 3;
		score = 0;
		fadeFlag = false;
		livebonus = 0;
		lastTimeSeen = 0;
		backTimeCounter = 0;
		getPics();
		cropPics();
		loadPics();
		// Every buffer is 384 pixels square, twelve cells of 32. ima and imb hold the before and
		// after pictures that prepareLevel, prepareRestart and prepareReload hand to Fade.
		offImage = master.createImage(384,384);
		offImageIntro = master.createImage(384,384);
		ima = master.createImage(384,384);
		imb = master.createImage(384,384);
		imErg = master.createImage(384,384);
		int c = 0;
		setIntroFontColor();
		fontMaker.setZeilenAbstand(-4);			
		// These intro texts are cycled by threadRunningIntroFade, whose lineCounter wraps at 6,
		// the number of lines created here.
		line[c++] = fontMaker.createTextImage("there is a planet called|'oliroxylo' in vast space|...and there are some kind of|human beeings on this planet.");
		line[c++] = fontMaker.createTextImage("themselves they called|--remaia--|they found out how to make|your mind 'see' aeons ago");
		line[c++] = fontMaker.createTextImage("they named this stuff|'see' also.|see is somthing far beyond|our imagine");
		line[c++] = fontMaker.createTextImage("it gave them a kind of|telephatic ability as well as|magic among other|things                          ");
		line[c++] = fontMaker.createTextImage("however after a short|period of time they became|addicted to see|---");
		line[c++] = fontMaker.createTextImage("-------------rotactical-------------| created 2002|       by|        < daltatra >");
		for (int i=0;i<(c-1);i++) mt.addImage(line[i],1);		
		// playSound indices throughout the class refer to positions in this list, rotacticalS0.au
		// to rotacticalS13.au.
		String[] sounds = new String[14];
		for(int i =0;i<14;i++)sounds[i] = "rotacticalS"+i+".au";
		return getSoundPack(null,sounds);
	}		
	public void initFontMakers(){
	  // mt is created first because every later addImage and loadPics call in this class uses it.
	  mt = new MediaTracker(this);
	  letters = getImage("fontKlein.gif");
	  mt.addImage(letters,1);
  	  lettersBig = getImage("fontGross.gif");
  	  mt.addImage(lettersBig,1);    	  
      // Waits for both font sheets before FontMaker reads them.
      loadPics();	   	  		
	  fontMaker = new FontMaker(letters,false);      
	  fontMakerBig = new FontMaker(lettersBig,false);     
	  fontMakerBig.setColor(240,248,2);
	  gameOverPic = fontMakerBig.createTextImage("GAME OVER");
	  mt.addImage(gameOverPic,1);
	  setScoreTimeFontColor();
	  levelPic = fontMaker.createTextImage("level ");
	  mt.addImage(levelPic,1);
	  soundOnOffPic = fontMaker.createTextImage("sound ");
	  mt.addImage(soundOnOffPic,1);		  
	  startLevelPic = fontMaker.createTextImage("00");
	  mt.addImage(startLevelPic,1);		  
	  timePic = fontMaker.createTextImage("time: ");
	  mt.addImage(timePic,1);	
	  scorePic = fontMaker.createTextImage("score:");
	  mt.addImage(scorePic,1);
	  enterPasswort = fontMaker.createTextImage("enter passwort:");
	  mt.addImage(enterPasswort,1);
	  yourPasswordIs = fontMaker.createTextImage("your password is:");
	  mt.addImage(yourPasswordIs,1);	 
	  bonusBonus = fontMaker.createTextImage("bonus");
	  mt.addImage(bonusBonus,1);	 	 
	  // FontMaker keeps its colour between calls, so each createTextImage uses whatever colour the
	  // last setColor left. That is why the drawing methods set a colour before rendering text.
	  fontMaker.setColor(255,0,0);
	  loadingPic =  fontMaker.createTextImage("loading... ");
	  mt.addImage(loadingPic,1);
	  fontMaker.setColor(32,32,64);
	  startButton =  fontMaker.createTextImage("start game");
	  mt.addImage(startButton,1);	    	  	
	  soundOnOffButton[0] = fontMaker.createTextImage("on");
	  mt.addImage(soundOnOffButton[0],1);
	  soundOnOffButton[1] = fontMaker.createTextImage("off");
	  mt.addImage(soundOnOffButton[1],1);	  
	  loadPics();		      	  
	}			
	public void loadPic(Image pic){
		// checkID with true starts loading of all ID 1 images, and waitForID blocks until they
		// finish. Any exception, interruption included, is swallowed and the method simply
		// returns.
		mt.addImage(pic,1);
		try {
			mt.checkID(1,true);	
			mt.waitForID(1);
		} catch (Exception e){}
	} 	
	/**
	 * Same wait as loadPic, but returns the image so a call can be chained into an assignment.
	 */
	public Image rloadPic(Image pic){
		mt.addImage(pic,1);
		try {
			mt.checkID(1,true);	
			mt.waitForID(1);
		} catch (Exception e){}		
		return pic;
	} 			
	public void loadPics(){
	  try {
	  		// Waits for everything already added under ID 1 without adding anything new.
	  		mt.checkID(1,true); 
	  		mt.waitForID(1);
		} catch (Exception e){}  	 	 
	} 	 	  
	public void getNewSchrift(int welche){
		// Drops cached pixels of the previous strip and faded text before building a Fade from the
		// background strip to intro line welche. The 32 soft steps match the 0 to 32 range that
		// threadRunningIntroFade walks.
		if(backGround != null) backGround.flush();
		if(fadedSchrift != null) fadedSchrift.flush();
		fadeSchrift = new Fade(backGround,line[welche]);
    	fadeSchrift.setStartBild(false);
    	fadeSchrift.setMaxStepsSoftFade(32);
    	fadeSchrift.setSoftFade(true);
	}
	public void prepareFadingPic(Image first,Image second,boolean fadeMode){
    	// Both pictures are fully loaded before Fade reads them. The soft flag finally equals
    	// fadeMode: soft fades end at fadeStep 16 in threadRunningGame, while hard ones climb to
    	// 17 and come back to -4.
    	loadPic(first);
    	loadPic(second);
    	fadePic = new Fade(first,second);	
    	fadePic.setSoftFade(false);
      	fadePic.setStartBild(false);
    	fadePic.setMaxStepsSoftFade(16);
    	fadePic.setSoftFade(fadeMode);
	} 	
	public void rasterIntroImage(){
        // Builds the intro background once in offImageIntro: the space picture, dithered panels
        // for level, password and text, and the sound label. Then it crops the password strip and
        // text strip from it for later erasing. Finally screen is pointed at offImage, the buffer
        // that paint copies, so all later drawing lands there.
        screen = offImageIntro.getGraphics();
        screen.drawImage(space,0,0,null);		
		rasterScreen(levelPosx,levelPosy,83,14,0);
		rasterScreen(passwortPosx-3,passwortPosy+26,210,13,0);
		rasterScreen(fadePosx-7,fadePosy-2,304,50,0);
		screen.drawImage(soundOnOffPic,soundPosx,soundPosy,null);
		CropImage crop = new CropImage(offImageIntro);
		crop.setCropImageSize(382,15);
		passwortBackground = crop.croppingNew(0,passwortPosy+25,382,15);
		mt.addImage(passwortBackground,1);	
		crop.setCropImageSize(382,line[1].getHeight(null));
		backGround = crop.croppingNew(fadePosx,fadePosy,382,line[1].getHeight(null));
		// The cropped strips must finish loading before they are used as erase backgrounds and
		// Fade sources.
		loadPics();	
        screen.drawImage(enterPasswort,passwortPosx-3,passwortPosy,null);
        screen = offImage.getGraphics();
        screen.drawImage(offImageIntro,0,0,null);			
	}  
	public void drawRaster(){
		// Redraws the intro panels and labels over a freshly drawn space picture, used when the
		// start-button highlight is removed.
		rasterScreen(levelPosx,levelPosy,83,14,0);
		rasterScreen(passwortPosx-3,passwortPosy+26,210,13,0);
		rasterScreen(fadePosx-7,fadePosy-2,304,50,0);
		screen.drawImage(soundOnOffPic,soundPosx,soundPosy,null);
      	screen.drawImage(enterPasswort,passwortPosx,passwortPosy,null);
	}
	public void threadRunningGame(){
		// Logic only runs when neither a fade nor a pending fade is active. It runs under the
		// monitor of this, the same one that doRepaints and mouseDownDrehkugel take, so a click
		// cannot change the board in the middle of a tick.
		if((!fadeFlag)&&(fadeSoon<=0)){	
			synchronized(this){
			runat = 0;dieStartKugel();		
			runat = 1;dieKugeln();
			runat = 2;dieDrehKugeln();
			runat = 3;balkenZeitChecken();
			runat = 4;levelZeitChecken();
			runat = 5;ampelkTimeChecken();
			runat = 6;
			}
		}
		// fadeSoon is a 10-tick delay that gameOver, backButton, nextLevelOk and startButton set.
		// When it expires, game over (3) or all-done (5) rewinds through prepareRestart and every
		// other state goes forward through prepareLevel.
		if(fadeSoon > 0){
			fadeSoon--;
			if(fadeSoon == 0){
				fadeFlag = true;
				if ((gameStatus == 3)||(gameStatus == 5))  prepareRestart();
				else prepareLevel();			
			}
		}
		if((fadeFlag)&&(fadeSoon <= 0)){
    		// A soft fade finishes at step 16. A hard fade climbs to 17, flips direction and
    		// finishes at -4, which takes 17 plus 21 ticks. Either way the level then restarts its
    		// clock and newLevel runs.
    		fadeStep+=fadeStepAdder;
    		if((fadeStep==16)&&(fadePic.isSoftFade())){				//end of fading
	    		initTime(level);
		  	  	newLevel();
		  	  	fadeFlag = false;
    	  	}
    		if((fadeStep==17)&&(fadePic.isSoftFade()==false)) fadeStepAdder = -fadeStepAdder;
			if((fadeStep==-4)&&(fadePic.isSoftFade()==false)){
				initTime(level);
		  	  	newLevel();
		  	  	fadeFlag = false;
			}
		  	// The whole board is queued for repaint on each fade tick.
		  	addClipRect(new Rectangle(0,0,384,384));    		
		}
   		doRepaints();    		
   		threadBremse();         	      					    	
	}
	public void threadReloadFade(){
		// Runs the same hard-fade stepping as the game loop, but only clears fadeFlag at -4, which
		// ends run's reload loop without starting a level.
		if((fadeFlag)&&(fadeSoon==0)){
			fadeStep+=fadeStepAdder;
    		if((fadeStep==17)&&(fadePic.isSoftFade()==false)) fadeStepAdder = -fadeStepAdder;
			if((fadeStep==-4)&&(fadePic.isSoftFade()==false)) fadeFlag = false;
		  	addClipRect(new Rectangle(0,0,384,384));    		 		
		}     		 	
   		doRepaints();    		
   		threadBremse();	             				    	
	}
	public void threadRunningIntroFade(){
    	// A pending start counts down here. prepareLevel switches gameStatus to 2, which ends
    	// run's intro loop.
    	if(fadeSoon > 0){
			fadeSoon--;
			if(fadeSoon == 0){
				fadeFlag = true;
				prepareLevel();			
			}
		}  	   	  	  	
		if((fadeFlag == false)&&(fadeSoon == 0)){
	   		// Text fades in over 32 ticks, holds for 400 ticks at full strength, then fades out.
	   		// At step 0 the next line is prepared and shown from its first fade step.
	   		if(amongLineCounter == 0){
	    		fadedSchrift = fadeSchrift.doFade(fadeStep);
	    		fadeStep += fadeStepAdder;
	    		if (fadeStep == 32) amongLineCounter = 400;
	    		if (fadeStep == 0) {
	    			getNewSchrift(lineCounter);
	    			lineCounter++;
	    			if(lineCounter == 6) lineCounter = 0;
	    			fadedSchrift = fadeSchrift.doFade(fadeStep);
	    		}
	    		if((fadeStep == 32)||(fadeStep == 0)) fadeStepAdder = -fadeStepAdder;
	    		// Only the text strip is repainted, not the whole intro.
	    		addClipRect(new Rectangle(fadePosx,fadePosy,fadedSchrift.getWidth(null),fadedSchrift.getHeight(null)));
	    		doRepaints();			
				}else amongLineCounter--;	    		
		}
		// Saved so that run can resume the intro text fade where it stopped after a game and its
		// reload fade.
		fadeStepCopy = fadeStep;
		fadeStepAdderCopy = fadeStepAdder;
    	threadBremse();              				    	
	}	
    public boolean isSoundOn(){return true;} 	
    public void run(){
    	// The tick loop runs at top thread priority.
    	Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    	rasterIntroImage(); 
    	getNewSchrift(0);   
    	paintPasswort(true);
    	requestFocus();			
    	fadeStep = 0;
    	fadeStepAdder = 1;
    	fadedSchrift = createImage(380,64);
    	addClipRect(new Rectangle(0,0,384,384));
    	// Cleared once the intro is drawn; mouseMove ignores the start button until then.
    	loading = false;    		
    	// Each pass runs intro ticks, then game ticks until doRestart, then the fade back to the
    	// intro, and starts over until quit is set.
    	while(!quit){
    		while (gameStatus == 1) threadRunningIntroFade();
    		initRun();
			fadeStep = 0;
			fadeStepAdder = 1;
			fadeSoon = 0;    			    			    			
	    	// doRestart is set by gameOverOk, the back area in mouseDown, and getCurrentTimeMillis
	    	// after too much clock rewinding.
	    	while(doRestart == false){
	    		runcnt++;
	    		threadRunningGame();
	    	}
	    	prepareReload();			
	    	while(fadeFlag == true) threadReloadFade();			
    		doRepaints();
    		fadeSoon = 0;
    		// Restores the intro text fade saved by threadRunningIntroFade so the text continues
    		// instead of restarting.
    		fadeStep = fadeStepCopy;                             	
    		fadeStepAdder = fadeStepAdderCopy;
    	}
    }	
    public void initRun(){
    	// Draws the loaded board and launches a start ball; newStartKugel does nothing if one is
    	// still rolling.
    	drawScreenFeld(screen);
    	newStartKugel();    	
    }		
    public void restoreDrehKugeln(){
    	// Resets every drehkugel, open or closed, to the bare value 5<<27. That clears its
    	// colours, rotation, glow and overlay bits, so a restarted level begins with empty open
    	// drehkugeln.
    	for(int x=0;x<12;x++){
    		for (int y=0;y<12;y++){
    			if (istDrehKugel(screenFeld[y][x]) == true) screenFeld[y][x] = (5<<27);
    		}	
    	}	
    }
    /**
     * While playing, level is one above the index loadLevel uses. prepareLevel loads index level;
     * this method then reloads it, and only then increments level.
     */
    public void newLevel(){
    	if(level >= 0) loadLevel();
    	// Clears all balls. startKugelStep 0 below lets newStartKugel launch a fresh start ball at
    	// once.
    	initKugeln();
		startKugelx = 0;
		startKugely = 0;
		startKugelStep = 0;
		startKugelCol = -1;
		startKugelColNext = getStartKugelColor();
		balkenPosx = 0;
		level++;        	    
    	drawScreenFeld(screen);
    	newStartKugel();
    	initTime(level-1);
		int item;
    	// Each first-class teleporter is clicked once by code at its cell centre (x*32+16,
    	// y*32+16), so it starts with a destination. The null event is fine because
    	// mouseDownTeleporterFirstClass never reads it.
    	for(int x=0;x<12;x++){
    		for (int y=0;y<12;y++){
    			item = screenFeld[y][x];
    			if(isTeleporterFirstClass(item)) mouseDownTeleporterFirstClass(null,x*32+16,y*32+16);    	      				  	
    		}
   		}
    }    
    public void initTime(int leve){
    	// Taken through getCurrentTimeMillis so the rewind check also covers level starts;
    	// timeLeft measures from this moment.
    	levelStartTime = getCurrentTimeMillis();           	
     	balkenTicks = balkenMaxTicks;
    } 
    public void balkenZeitChecken(){
    	if(gameStatus == 2){
        	// The bar slides left in proportion to ticks used. For example, with 1000 max ticks
        	// and 750 left, balkenPosx = -1536*250/1000 = -384. It reaches -1536 when empty.
        	if(balkenTicks>0) balkenTicks--;          	
      		balkenPosx = (int)(-1536*(balkenMaxTicks-balkenTicks)/balkenMaxTicks);
      		drawBalken(); 
	      	// Below 300 remaining ticks a warning sound plays every 50 ticks.
	      	if(balkenTicks < 300){
	  			wenigZeitCounter++;
	  			if (wenigZeitCounter == 50){
		  			if(isSoundOn())playSound(7);  
		  			wenigZeitCounter = 0;  				
	  			}
	  		}      		 
	      	// gameOver sets gameStatus to 3, so this branch runs only once; the bar is then forced
	      	// fully empty.
	      	if(balkenTicks == 0){
	      		gameOver();
	      		balkenPosx = -1536;
	      		drawBalken();
	      	}
		}
    } 
    public void drawBalken(){
      	// The bar picture is 1536 pixels wide and drawn shifted left. The one-pixel yellow line
      	// marks its right end, which moves across the 384-pixel view.
      	screen.drawImage(timeBalken,balkenPosx,20,null); 
      	screen.setColor(Color.yellow);
      	screen.fillRect(balkenPosx+1536,20,1,10);
      	if(fadeFlag == false)addClipRect(new Rectangle(0,20,384,10));     	    	    
    } 
    public void ampelkTimeChecken(){
    	if(gameStatus == 2){
	      	// Only a solved cross (-2) is timed. After ampelkMaxTime seconds, setAmpelKreuz rolls
	      	// a new pattern and the cross cell is redrawn.
	      	if(ampelKreuzFlag == -2){
	      		long curTime=getCurrentTimeMillis();
	      		int timeLeft =(int)((curTime-ampelkTime)/1000);
	      		if(timeLeft >= ampelkMaxTime){
	      			if(isSoundOn()) playSound(5);
	      			ampelkTime = getCurrentTimeMillis();
	      			ampelKreuzFlag = setAmpelKreuz();
	      			paintFeld[ampelKreuzPosy][ampelKreuzPosx] = 1;
	      			addClipRect(new Rectangle(ampelKreuzPosx*32,ampelKreuzPosy*32,32,32));	
	      		}
	      	}
    	}    	    	     	    	
    }   
    long lastTimeSeen = 0,backTimeCounter = 0;
    //returns current time but prevents cheating by turning system clock
    public long getCurrentTimeMillis(){				    	
    	long curTime=System.currentTimeMillis();
    	// The first call only records the time. After that, every backward jump is added to
    	// backTimeCounter, and forward jumps leave it untouched.
    	if (lastTimeSeen == 0)lastTimeSeen = curTime;
    	else if(curTime < lastTimeSeen){
    		backTimeCounter+=lastTimeSeen-curTime;
			// The limit is 15*60*1000 = 900000 ms of total rewinding. Beyond it the game ends the
			// same way as the back area in mouseDown, with score 0 and lives -1.
			if(backTimeCounter > 15*60*1000){
				master.output("-- die Systemzeit wurde zurueckgesetzt");
				master.output("-- Rotactical muss daher beendet werden");
				gameStatus = 3;
				score = 0;
				live = -1;
				doRestart = true;			
				master.sendLeave();
			}
    	}		
    	lastTimeSeen = curTime;
    	return curTime;
    }
    
    public int timeLeft(){
    	long curTime = getCurrentTimeMillis();
    	// The difference is cast to int before dividing, so the result is whole seconds left. For
    	// example, levelMaxTime 120 and 45500 ms elapsed give 120-45 = 75.
    	return (int)(levelMaxTime-(int)(curTime-levelStartTime)/1000);
    }
    public void levelZeitChecken(){
    	if(gameStatus == 2){
    		int timeLeft = timeLeft();
    		// Redraws only when the second count changes, padded to three digits: 75 becomes "075"
    		// and 5 becomes "005". At 0 the level is lost.
    		if(leftTimeOld != timeLeft){
    			String nuller = "";
    			if(timeLeft<100) nuller = "0";
    			if(timeLeft<10) nuller = "00";
    			setScoreTimeFontColor();
    			levelTimeI = fontMaker.createTextImage(nuller+timeLeft);
		      	// drawStartKanal repaints the whole top bar (picture, labels, preview, score,
		      	// lives) before the time digits are placed on it.
		      	drawStartKanal();    			
      			screen.drawImage(levelTimeI,timePosx+55,timePosy,null); 
      			addClipRect(new Rectangle(timePosx+55,timePosy+3,40,15));	    			 
		  		leftTimeOld = timeLeft;
		  		if(timeLeft == 0){
		  			gameOver();	
		  		}	
    		} 
    	}    	    	
    }   
    public void setScoreTimeFontColor(){ fontMaker.setColor(240,248,2);}
  	public void setIntroFontColor(){    fontMaker.setColor(224,224,224);}    
    public void drawScore(){
    	String nuller = "";
    	// Pads to seven digits; for example 1234 becomes "0001234", and scores from 1000000 up are
    	// drawn unpadded.
    	if(score<1000000) nuller = "0";
    	if(score<100000) nuller = "00";
    	if(score<10000) nuller = "000";
    	if(score<1000) nuller = "0000";
    	if(score<100) nuller = "00000";
    	if(score<10) nuller = "000000";  	
    	setScoreTimeFontColor();
		scoreI = fontMaker.createTextImage(nuller+score);
      	screen.drawImage(scoreI,scorePosx+75,scorePosy,null); 
      	addClipRect(new Rectangle(scorePosx+75,scorePosy,100,18));	    				   
    } 
    public void gameOver(){
    	// The lost life is counted first. While live has not reached -1 (and the game is not in
    	// state 5), the same level restarts after the 10-tick fadeSoon delay. Otherwise the final
    	// game-over panel is shown and the score is sent.
    	live--;
    	restoreDrehKugeln();
    	if(isSoundOn())playSound(1);
    	if(live != -1 && gameStatus != 5){
    		gameStatus = 3;
			fadeSoon = 10;
			drawScreenFeld(screen);

			return;
		}
    	gameStatus = 3;
		master.sendScore(26,score,"Rotactical");
    	// The framed panel gets an OK button that goes back to the intro and a "<" button that
    	// retries the level.
    	rasterScreen(40,160,300,90,1);
    	screen.drawImage(gameOverPic,48,180,null);       			
    	drawOkButton(okButtonGox,okButtonGoy,true);
    	drawBackButton(backButtonx,backButtony,true);
    	doRepaints();
    }
    public void drawLevelFertig(){
    	gameStatus = 4;
    	// Grants one life each time the score passes the next 500000 mark. For example, score
    	// 1020000 with livebonus 500000 raises livebonus to 1000000 and adds a life. Only one life
    	// is granted per call.
    	if(score >= livebonus+500000){
    		livebonus += 500000;
    	 	live++;
    	}
    	rasterScreen(40,160,300,90,1);
    	bonusPic = fontMaker.createTextImage(bonus+"");
    	mt.addImage(bonusPic,1);
    	fontMaker.setColor(240,0,0);
    	// During play level is one above the loaded index, so pwdFeld[level] is the password that
    	// checkPasswort maps to the next level. The text shows level+1 as the one-based number of
    	// that next level.
    	dasPasswort = fontMaker.createTextImage(pwdFeld[level]);
    	mt.addImage(dasPasswort,1);
    	readyForNextLevel = fontMaker.createTextImage("ready for next level "+(level+1));
    	mt.addImage(readyForNextLevel,1);
    	loadPics();  	
    	screen.drawImage(readyForNextLevel,52,166,null);
    	screen.drawImage(yourPasswordIs,52,183,null);    	
    	screen.drawImage(dasPasswort,52,200,null); 
    	screen.drawImage(bonusBonus,52,220,null);  
    	screen.drawImage(bonusPic,118,220,null);         		      			
    	drawOkButton(okButtonx,okButtony,true);
    	doRepaints();    	  					
    }

    public void drawAllLevelFertig(){
    	// Shown when azDerLevel equals level after the last drehkugel closes. State 5 is set after
    	// drawing, and gameOverOk then accepts the OK button.
    	rasterScreen(40,150,300,95,1);
    	fontMaker.setColor(192,192,192);
    	Image line1 = fontMaker.createTextImage("well done ");
    	mt.addImage(line1,1);
    	Image line2 = fontMaker.createTextImage("you won the game" );
    	mt.addImage(line2,1);
    	Image line3 = fontMaker.createTextImage("all level are complete");
    	mt.addImage(line3,1);
    	loadPics(); 
    	screen.drawImage(line1,52,156,null);     
    	screen.drawImage(line2,52,176,null); 
    	screen.drawImage(line3,52,196,null);   
    	drawOkButton(okButtonx,okButtony,true);
    	doRepaints();
    	gameStatus = 5;    	    
    }    
    public void drawOkButton(int x,int y,boolean state){
      	// state true draws the button raised, false draws it pressed. The "ok" label is rendered
      	// and loaded anew on each call, and the area is repainted at once.
      	screen.setColor(Color.gray);
      	screen.fill3DRect(x,y,29,21,state);
      	fontMaker.setColor(32,0,0); 
      	Image ok = fontMaker.createTextImage("ok");
      	mt.addImage(ok,1); 
      	loadPics();
      	screen.drawImage(ok,x+3,y+2,null); 
      	addClipRect(new Rectangle(x,y,40,22));          		
      	doRepaints();   	    
    }  
    public void drawBackButton(int x,int y,boolean state){
      	screen.setColor(Color.gray);
      	screen.fill3DRect(x,y,17,17,state);
      	fontMaker.setColor(32,0,0); 
      	Image back = fontMaker.createTextImage("<");
      	mt.addImage(back,1); 
      	loadPics();
      	screen.drawImage(back,x+3,y+1,null); 
      	addClipRect(new Rectangle(x,y,30,22));          		
      	doRepaints();   	    
    }           	
    public void paintLevel(){
    	// In the intro level holds the chosen index, so it is shown one-based with two digits:
    	// index 4 gives "05".
    	int t = level+1;
    	String nuller = "";
    	if(t<10) nuller = "0";
    	setScoreTimeFontColor();
    	startLevelPic = fontMaker.createTextImage(nuller+t);
      	screen.drawImage(levelPic,levelPosx+3,levelPosy,null);         	      				  	
      	screen.drawImage(startLevelPic,levelPosx+60,levelPosy,null);  
      	addClipRect(new Rectangle(levelPosx,levelPosy,200,22));	
    }			    					    
    public void rasterScreen(int xStart,int yStart,int xEnd,int yEnd,int mode){
    	// Draws one 3D frame, or three nested frames in mode 1, then dithers the inside. xEnd and
    	// yEnd arrive as width and height and are turned into end coordinates below.
    	screen.setColor(Color.gray);
    	screen.draw3DRect(xStart-1,yStart-1,xEnd+2,yEnd+2,true); 
    	if(mode == 1){
    	  screen.draw3DRect(xStart-2,yStart-2,xEnd+4,yEnd+4,true); 
    	  screen.draw3DRect(xStart-3,yStart-3,xEnd+6,yEnd+6,true);     	    		
    	}
    	addClipRect(new Rectangle(xStart-3,yStart-3,xEnd+6,yEnd+6));
    	xEnd += xStart;
    	yEnd += yStart;
		boolean punkt=true,col=true;
    	// punkt and col are toggled together on every pixel and every row, so every second pixel
    	// of a row is filled with the same dark colour, and the row offset depends on the width's
    	// parity.
    	for(int y=yStart;y<yEnd;y++){
    		punkt = !punkt;
    		col = !col;
    		for(int x=xStart;x<xEnd;x++){
    			if(punkt){
    				if(col)screen.setColor(Color.black.darker());
    				else screen.setColor(Color.black);
    				screen.fillRect(x,y,1,1);
    			}	
    			col = !col;
    			punkt = !punkt;
    		}	
    	}
    }		    	
    public synchronized void doRepaints(){
    	// Intro or board content is redrawn only when no fade is running. Then each queued
    	// rectangle becomes a repaint scaled by picFactor/255, and the queue is emptied.
    	if((gameStatus == 1)&&(fadeFlag == false)) drawIntro();
    	if((gameStatus == 2)&&(fadeFlag == false)) drawGame();	
		if(clipRecPos !=null){
			for(int t=0;t<clipRecPos.size();t++){
	    		Rectangle rec = (Rectangle)clipRecPos.elementAt(t);				    	
	      		// Panel coordinates are scaled to device pixels; with picFactor 510 a 32-pixel
	      		// cell at x 100 repaints from 200 with width 64.
	      		repaint(rec.x*master.picFactor/255,rec.y*master.picFactor/255,rec.width*master.picFactor/255,rec.height*master.picFactor/255);				      			    				      	   			              
			}
	     	clipRecPos.removeAllElements(); 
		}
	}		
    public void drawGame(){
    	// Only cells flagged in paintFeld are redrawn, and every flag is cleared afterwards, so
    	// anything that changes a cell must set its flag again.
    	for (int x=0;x<12;x++){
    		for (int y=0;y<12;y++){  
    			if (paintFeld[y][x] == 1){	
    				drawItem(x,y,screenFeld[y][x]);
		    		istDrehKugel(screenFeld[y][x]);
    			}   	      	    		 
    			paintFeld[y][x] = 0;
    		}
		}
    	drawKugeln2();
    	drawStartKugel();    	
    }    
	public void drawAmpelFeld(int item){		
		// -1 means no ampel field. Otherwise the wall is drawn with up to three 8-pixel lights at
		// heights 3, 13 and 23; a light without a colour (-1) leaves the wall visible.
		if(item != -1){
			int x,y,yy,col;
  			x = this.getAmpelFeldPosx(item);
  			y = this.getAmpelFeldPosy(item);       		  	
  			screen.drawImage(mauer,x*32,y*32,null);  	
			for (yy=0;yy<3;yy++){
				col = getAmpelFeldColor(item,yy+1);
				if(col > -1){
	     			screen.drawImage(kugel[col],x*32+12,y*32+3+yy*10,8,8,null);				
				}
				addClipRect(new Rectangle(x*32+12,y*32+3+yy*10,8,8));
			}
		}	
	}
	public void drawAmpelKreuz(int item){		
		// -1 (none) and -2 (solved) skip drawing. An active cross shows its colours at north
		// (10,0), south (10,20), east (20,10) and west (0,10) of the cell.
		if(item>=0){
			int n,s,o,w;
			int x,y;
  			x = this.getAmpelFeldPosx(item);
  			y = this.getAmpelFeldPosy(item);       		  	
  			screen.drawImage(mauer,x*32,y*32,null);  
  			n = getFarbeInAmpelKreuz(item,1);
  			o = getFarbeInAmpelKreuz(item,2);
  			s = getFarbeInAmpelKreuz(item,3);
  			w = getFarbeInAmpelKreuz(item,4);
  			if(n != -1){
		   		screen.drawImage(kugel[n],x*32+10,y*32,null);
		   		screen.drawImage(kugel[s],x*32+10,y*32+20,null); 
		   		screen.drawImage(kugel[o],x*32+20,y*32+10,null); 
		   		screen.drawImage(kugel[w],x*32,y*32+10,null);			   														
  			}
			addClipRect(new Rectangle(x*32,y*32,32,32));				
		}	
	}	    
    public void drawIntro(){
    	  // The start button is drawn only while the pointer is over it.
    	  if (startButtonState == true) screen.drawImage(startButton,startButtonx,startButtony,null);
    	  if(fadedSchrift != null) screen.drawImage(fadedSchrift,fadePosx,fadePosy,null);		
    	  drawSoundOnOff(soundPosx,soundPosy);
    	  paintPasswort(false);
    	  paintLevel();
    }
    public void drawSoundOnOff(int x,int y){
    	screen.setColor(Color.gray);
    	int mehr = 0;
    	// The box is 9 pixels wider for the longer "off" label; soundButton uses the same widths
    	// for its hit area.
    	if(isSoundOn() == false) mehr = 9;
    	screen.fill3DRect(x+67,y,28+mehr,15,true);
      	if(isSoundOn()){
	      	if(soundOnOffButton[0] != null)	screen.drawImage(soundOnOffButton[0],x+70,y,null);			      			  		
      	}else{
      		if(soundOnOffButton[1] != null)  screen.drawImage(soundOnOffButton[1],x+70,y,null);
      	}
    	addClipRect(new Rectangle(x+60,y,150,20));    	
    }
    public void drawStartKugel(){
    	// Nothing is drawn once the start ball stopped (step 0). The repaint area spans its old
    	// and new position, and the time bar under it is redrawn first.
    	if(startKugelStep != 0){     	    	
      		Rectangle i = new Rectangle(startKugelx,startKugely,12,12);
      		i = i.union(new Rectangle(startKugelx-startKugelStep,startKugely,12,12));               			      			          				
      		if (fadeFlag == false) addClipRect(i);
      		drawBalken();
      		screen.drawImage(kugel[startKugelCol],startKugelx,startKugely,null);
    	}
    }     
    public void drawKugeln2(){
    	// After each ball, the channel wall stubs of its cell are drawn again without the channel
    	// picture, and then any overlay on that cell, so the ball appears to pass under them.
    	for(int t=0;t<kugeln.length;t++){
    		if(kugeln[t] != 0){
    			int x,y;
				x = getKugelPosx(t);
				y = getKugelPosy(t);
     			screen.drawImage(kugel[getKugelColor(t)],x,y,null); 
     			x /= 32;
     			y /= 32;
     			int item = screenFeld[y][x];
     			if(isKanalK(item))drawKanalKreuz(x,y,false);
     			if(isKanalS(item))drawKanalS(x,y,false);
     			if(isKanalW(item))drawKanalW(x,y,false);     			     			     			
     			if(isTeleporter(item))drawTeleporter(x,y);
     			else if(isTeleporterFirstClass(item))drawTeleporterFirstClass(x,y);
     			else if(isAmpel(item))drawAmpel(x,y,item);
             	else if(isColorChangerColor(item))drawColorChangerColor(x,y,item);
             	else if(isColorChanger(item))screen.drawImage(colorChanger,x*32,y*32,null);	
    		}
    	}	
    }  
    public void drawAmpel(int x,int y,int item){  		
   		// A one-colour gate: the required colour is drawn as a 10 by 10 ball at offset 11 inside
   		// the gate picture.
   		screen.drawImage(onlyOneColor,x*32,y*32,null);
  		int farbe = getAmpelColor(item);
    	screen.drawImage(kugel[farbe],x*32+8+3,y*32+8+3,10,10,null);    		
    }      
    public void drawColorChangerColor(int x,int y,int item){  		
   		screen.drawImage(colorChanger,x*32,y*32,null);
  		int farbe = getColorChangerColor(item);
    	screen.drawImage(kugel[farbe],x*32+8+3,y*32+8+3,null);    		
    }    
    public void dieStartKugel(){  //startKugelStep < 0 : nach links ;startKugelStep > 0  : nach rechts
      	// Moves 2 pixels per tick and reverses at x 0 and 373, so the start ball keeps rolling
      	// across the bar until something takes it.
      	startKugelx += startKugelStep;
    	if(startKugelx <=0 || startKugelx >=373) startKugelStep = -startKugelStep;	
    	int screenFeldx = getItemUnterStartKugel();
    	int item = screenFeld[1][screenFeldx];    	
    	int posx = startKugelx;      	
    	// tempx is the offset inside the current column. For example, x 200 gives 200-192 = 8, the
    	// point where the ball lines up with a channel or slot below.
    	int tempx = (posx/32)*32;
    	tempx = posx - tempx;
    	// A vertical channel in row 1 takes the ball, and newStartKugel launches the next one only
    	// if putStartKugelInKanalS stopped this one.
    	if (isKanalS(item) && tempx == 8){
    		putStartKugelInKanalS(screenFeldx,item);
    		newStartKugel();
    	}     	
    	// A drehkugel in row 1 takes the ball only into an empty north slot; an occupied one lets
    	// it roll past.
    	if(istDrehKugel(item) && tempx == 8 && getFarbeInDrehkugel(item,1) == 0){
    		Rectangle i = new Rectangle(startKugelx,startKugely,12,12);
   			i = i.union(new Rectangle(startKugelx-startKugelStep,startKugely,12,12));    
   			addClipRect(i);
			putStartKugelInDrehkugel(screenFeldx,item);
			newStartKugel();    		
    	}   
    }	
    public boolean putStartKugelInKanalS(int posx,int item){
  		// With three or more balls running nothing happens. startKugelStep then stays nonzero, so
  		// newStartKugel does nothing and the start ball keeps rolling.
  		if(countRunningBalls() >= 3) return false;
		// The new ball starts 3 pixels right of the start ball at y 40, inside row 1 (pixels 32 to
		// 63), moving down.
		posx = startKugelx + 3;
  		startKugelStep = 0;
		int directionx = 0;
		int directiony = 1;
		int posy = 40;
		newKugel(posx,posy,directionx,directiony,startKugelCol);
		return false;	
    }  
    public void putStartKugelInDrehkugel(int x,int item){
    	// Stopping the start ball lets the following newStartKugel launch the next one. The filled
    	// drehkugel is then checked for closing.
    	startKugelStep = 0;   		
	    int newItem = setFarbeInDrehkugel(item,startKugelCol,1);
	    screenFeld[1][x] = newItem;
	    paintFeld[1][x] = 1;
	  	willCloseDrehkugel(x,1,item);    		
		addClipRect(new Rectangle(x*32,32,32,32));    				    			     	    
    }	           
    public void dieKugeln(){
    	// All balls move first, then each is checked in a fixed order: overlays under it, corners,
    	// T pieces, crosses, and finally what lies in front of it.
    	moveKugeln();                      
    	for (int t=0;t<kugeln.length;t++){
    		if(kugeln[t] == 0)	continue;
    		markPaintFeld(t);
    		teilUeberDerKugelChecken(t); 
    		eckenChecken(t);
    		tEckenChecken(t);    
    		kanalKChecken(t);    		    		    		
			int darunter = getItemUnterKugel2(t);	
			int davorPos = getItemVorKugel(t);
    		int x,y;
    		// getItemVorKugel packs the cell as x in bits 0-4 and y from bit 5.
    		x = davorPos&0x1f;
    		y = davorPos>>5;
    		int davor = screenFeld[y][x];
    		if (istMauer(davor))invDirections(t);		  
    		// Each T kind reverses a ball that arrives along one axis from one side. For example,
    		// kind 0 reverses a ball moving up (direction 1) out of a vertical channel.
    		if (istKanalT(davor) == 0 && isKanalS(darunter) && getKugelDirection(t) == 1) invDirections(t);      		
    		if (istKanalT(davor) == 1 && isKanalW(darunter) && getKugelDirection(t) == 2) invDirections(t);      		
    		if (istKanalT(davor) == 2 && isKanalS(darunter) && getKugelDirection(t) == 3) invDirections(t);      		
    		if (istKanalT(davor) == 3 && isKanalW(darunter) && getKugelDirection(t) == 4) invDirections(t);      					
	        // Moving between a vertical and a horizontal channel in either order reverses the
	        // ball.
	        if ((isKanalS(davor) && isKanalW(darunter)) || (isKanalS(darunter) && isKanalW(davor))) invDirections(t); 
	        int ecke = istKanalEcke(davor); 
	        // Corner checks reverse a ball whose current channel axis meets the corner from a side
	        // the corner has no opening on.
	        if (ecke != -1){
				int direction = getKugelDirection(t);
				if(isKanalS(darunter) && (ecke == 0||ecke == 1) && direction == 3) invDirections(t);    				
				if(isKanalS(darunter) && (ecke == 2||ecke == 3) && direction == 1) invDirections(t);    				
				if(isKanalW(darunter) && (ecke == 0||ecke == 3) && direction == 2) invDirections(t);    				
				if(isKanalW(darunter) && (ecke == 2||ecke == 1) && direction == 4) invDirections(t);   
	        }		  				     			    					    		        	
    		// The slot that is hit follows the movement: moving down fills north (1), up fills
    		// south (3), left fills east (2) and right fills west (4).
    		if(istDrehKugel(davor)){
    			int directionx = getDirectionx(t);
    			int directiony = getDirectiony(t);
    			int wo = 0;
    			if(directiony > 0) wo = 1;
    			if(directiony < 0) wo = 3;      			
    			if(directionx < 0) wo = 2;      			    			
    			if(directionx > 0) wo = 4;
    			// Accepted only into an empty slot of a drehkugel at rest. Otherwise the ball
    			// bounces.
    			if(getFarbeInDrehkugel(davor,wo)==0 && (getDrehWert(davor) == 0)){			    			
					int col = getKugelColor(t);		    			
		    		davor = setFarbeInDrehkugel(davor,col,wo);  			
		    		screenFeld[y][x] = davor; 
		    		paintFeld[y][x] = 1;  
		    		addClipRect(new Rectangle(x*32,y*32,32,32));
		    		// Freeing the slot makes getKugelDirection return -100, so the top-bar check
		    		// below no longer applies to it.
		    		kugeln[t] = 0;
		  			willCloseDrehkugel(x,y,davor);
		  		}else invDirections(t);
    		}                            	    		
			// A ball at y 33 moving up would reach 31, inside the bar row, on its next step.
			if(getKugelDirection(t) == 1 && (getKugelPosy(t) < 34)) invDirections(t);	//oben an der Leiste    			
        }		         	
    }
    public boolean willCloseDrehkugel(int x,int y,int item){
    	// Three modes decide closing. Without cross or ampel field, four equal colours close. With
    	// an active cross the exact pattern must match. With an ampel field, four balls of the
    	// current light's colour close and advance the light.
    	if(alleFarbenGleich(x,y) > -1 && ampelFeldFlag == -1 && ampelKreuzFlag < 0){
  			closeDrehkugel(x,y);
  			return true;
  		}  
  		if(ampelKreuzFlag >= 0){
  			if(willCloseAmpelKreuz(ampelKreuzFlag,x,y)){
	  			closeDrehkugel(x,y);
  				return true;
  			}
  		}
  		// After advancing the light, checkRest closes any other drehkugel that already matches the
  		// new light, and repeats while a pass finds one. Once no light is left, the flag drops to
  		// -1 and the plain rule applies.
  		if(ampelFeldFlag != -1 && ampelKreuzFlag < 0) {		if((alleFarbenGleich(x,y) == getCurrentAmpelFeldColor(ampelFeldFlag))){
	  			ampelFeldFlag = clearAmpelLight(ampelFeldFlag);
	  			closeDrehkugel(x,y);			
	  			while(checkRest() == true){checkRest();}
	  			drawAmpelFeld(ampelFeldFlag);
	  			if (getCurrentAmpelFeldColor(ampelFeldFlag) == -1) ampelFeldFlag = -1;
	  			return true;				  				  				  			
  			}
  		}  		  			  		    	
    	return false;
    }
    public boolean willCloseAmpelKreuz(int item,int x,int y){
    	// Slots are compared in order north, east, south, west. For -1 or -2, getFarbeInAmpelKreuz
    	// gives -1 for every slot, which never equals a slot colour of 0 to 7, so the result is
    	// false.
    	for(int t=1;t<5;t++){
    		if(getFarbeInDrehkugel(screenFeld[y][x],t) !=  getFarbeInAmpelKreuz(item,t)) return false;
    	}
    	int xx,yy;
    	xx = getAmpelFeldPosx(item);
    	yy = getAmpelFeldPosy(item);
    	paintFeld[yy][xx] = 1;
  		ampelkTime = getCurrentTimeMillis();
      	// -2 marks the cross as solved until ampelkTimeChecken rolls the next pattern; the cross
      	// cell is redrawn.
      	ampelKreuzFlag = -2;
      	while(checkRest() == true){checkRest();}  	
		if (getCurrentAmpelFeldColor(ampelFeldFlag) == -1) ampelFeldFlag = -1;
		addClipRect(new Rectangle(xx*32,yy*32,32,32));				
    	return true;
    }
    
    public boolean checkRest(){
		// Scans the whole board. Drehkugeln full of the current light colour are closed, and with
		// no light active any single-colour full drehkugel closes. When one matched, the light
		// advances, and the ampel field cell found during the scan is redrawn.
		boolean found = false;
		int ampel = -2;
		int item;
   		for(int x=0;x<12;x++){
    		for(int y=0;y<12;y++){
    			item = screenFeld[y][x];
    			if(istAmpelFeld(item)) ampel = item;
    			if(istDrehKugel(screenFeld[y][x]) == true){
	    			if(alleFarbenGleich(x,y) == getCurrentAmpelFeldColor(ampelFeldFlag)){
	  					found = true;
	  					closeDrehkugel(x,y);
	    			}
	    			if(getCurrentAmpelFeldColor(ampelFeldFlag)<0 && alleFarbenGleich(x,y)>-1)closeDrehkugel(x,y); 
    			}
    		}
    	} 	
		if(found == true){
			ampelFeldFlag = clearAmpelLight(ampelFeldFlag);
			int xx,yy;
			xx = getAmpelFeldPosx(ampel);
			yy = getAmpelFeldPosy(ampel);
			paintFeld[yy][xx] = 1;
			addClipRect(new Rectangle(xx*32,yy*32,32,32));				
		}			    
	    return found;
    }
    
    
	public void teilUeberDerKugelChecken(int t){
		// The item is read at the ball's centre only inside a narrow window (see
		// getItemUeberKugel), so each overlay acts once per pass.
		int item = getItemUeberKugel(t);
		int kugelPosx = getKugelPosx(t)/32;
		int kugelPosy = getKugelPosy(t)/32;
		if(isPfeil(item)) wennPfeil(kugelPosx,kugelPosy,item,t);
		if(isTeleporter(item))  wennTeleporter(item,t);
		if(isTeleporterFirstClass(item))  wennTeleporterFirstClass(item,t);				
		if(isColorChanger(item)) changeKugelColor(t);
		if(isColorChangerColor(item)) changeKugelColor2(t,item);
		if(isAmpel(item))wennAmpel(kugelPosx,kugelPosy,item,t);	    		
	}
	public void kanalKChecken(int t){
    	// A cross with an arrow steers the ball, unless the cell also holds a teleporter.
    	int x,y,item,kugelDirection;
    	x = getKugelPosx(t)/32;
    	y = getKugelPosy(t)/32;
    	item = getItemUnterKugel(t);    
    	kugelDirection = getKugelDirection(t);
    	if(isKanalK(item) && !isTeleporter(screenFeld[y][x])){
    		int pfeil = overKanalK(item);
    		if(pfeil != 0){         		
    			// The sound plays only when the arrow reverses the ball. For example, arrow 1 (up)
    			// against a ball moving down (3).
    			if(pfeil == 1 && kugelDirection == 3 && isSoundOn()) playSound(2);
    			if(pfeil == 2 && kugelDirection == 4 && isSoundOn()) playSound(2);
    			if(pfeil == 3 && kugelDirection == 1 && isSoundOn()) playSound(2);
    			if(pfeil == 4 && kugelDirection == 2 && isSoundOn()) playSound(2);
       			// Arrow values 1 to 4 map to setKugelDirection codes 0 to 3: up, right, down,
       			// left.
       			setKugelDirection(pfeil-1,t);         			    			
    		}         	         		
    	}  
    } 	
	public void eckenChecken(int t){ 
		// Corner indices follow the kanalEcken pictures; arrow 0 means a plain bend.
		int item = getItemUnterKugel(t);
		int ecke = istKanalEcke(item);
		int kugelDirection = getKugelDirection(t);
		if(ecke != -1){          		
	   		int pfeil = overKanalEcke(item);   		
    		if(pfeil == 0){
	    		// Plain bend example: corner 3 with the ball moving down (3) sets code 1, so the
	    		// ball leaves moving right (2).
	    		if(ecke == 3 && kugelDirection == 3) setKugelDirection(1,t);    				
	    		if(ecke == 3 && kugelDirection == 4) setKugelDirection(0,t);    				
	    		if(ecke == 1 && kugelDirection == 2) setKugelDirection(2,t);    				
	    		if(ecke == 1 && kugelDirection == 1) setKugelDirection(3,t);    				
	    		if(ecke == 2 && kugelDirection == 3) setKugelDirection(3,t);    				
	    		if(ecke == 2 && kugelDirection == 2) setKugelDirection(0,t);   				
	    		if(ecke == 0 && kugelDirection == 4) setKugelDirection(2,t);    				
	    		if(ecke == 0 && kugelDirection == 1) setKugelDirection(1,t);     				
    		}else{
	    		// With an arrow, the arrow picks the exit; the sound marks the cases where the
	    		// ball is turned back the way it came.
	    		if(ecke == 3 && kugelDirection == 4 && pfeil == 2){ 
	    			setKugelDirection(1,t);    				
        			if(isSoundOn()) playSound(2);
	    		}    	
	    		if(ecke == 3 && kugelDirection == 4 && pfeil == 1) setKugelDirection(0,t);    				    				
	    		if(ecke == 3 && kugelDirection == 3 && pfeil == 1){
	    		     setKugelDirection(0,t); 
        			if(isSoundOn()) playSound(2);
	    		}    		
	    		if(ecke == 3 && kugelDirection == 3 && pfeil == 2) setKugelDirection(1,t);   				    				
	    		if(ecke == 2 && kugelDirection == 3 && pfeil == 1){
	    			setKugelDirection(0,t);    				
        			if(isSoundOn()) playSound(2);
	    		}
	    		if(ecke == 2 && kugelDirection == 2 && pfeil == 1) setKugelDirection(0,t);    				
	    		if(ecke == 2 && kugelDirection == 3 && pfeil == 4)  setKugelDirection(3,t);    				   				
	    		if(ecke == 2 && kugelDirection == 2 && pfeil == 4){
     	   			setKugelDirection(3,t);             		   			
        			if(isSoundOn()) playSound(2);
	    		}
	    		if(ecke == 0 && kugelDirection == 1 && pfeil == 3){      				
	    			setKugelDirection(2,t);
        			if(isSoundOn()) playSound(2);
	    		}
	    		if(ecke == 0 && kugelDirection == 4 && pfeil == 3) setKugelDirection(2,t);      				   				
	    		if(ecke == 0 && kugelDirection == 4 && pfeil == 2){ 
     	   			setKugelDirection(1,t);   	   			     		   			
        			if(isSoundOn()) playSound(2);
	    		}
	    		if(ecke == 0 && kugelDirection == 1 && pfeil == 2) setKugelDirection(1,t); 	    				
	    		if(ecke == 1 && kugelDirection == 1 && pfeil == 3){ 
	    			setKugelDirection(2,t);    				
        			if(isSoundOn()) playSound(2);
	    		}
	    		if(ecke == 1 && kugelDirection == 2 && pfeil == 3) setKugelDirection(2,t);	    				
	    		if(ecke == 1 && kugelDirection == 2 && pfeil == 4){
	    			setKugelDirection(3,t);       				    				
        			if(isSoundOn()) playSound(2);
	    		}
	    		if(ecke == 1 && kugelDirection == 1 && pfeil == 4) setKugelDirection(3,t);     				
    		}             			           			    		    		    			         				
    	}     		
    } 
	public void tEckenChecken(int t){ 
		int item = getItemUnterKugel(t);
		int kanalT = istKanalT(item);
		if(kanalT != -1){
			// The T arrow (item bits 0-1) is a setKugelDirection code and is applied only for
			// certain incoming directions. For example, kind 3 with arrow 2 sends a ball moving up
			// or right downward.
			int pfeil = getTPfeil(item);
	    	int kugelDirection = getKugelDirection(t);	    	
			if(kanalT == 3){					
	    		if(pfeil == 2 && (kugelDirection == 1||kugelDirection == 2)) setKugelDirection(2,t);    				
	    		if(pfeil == 0 && (kugelDirection == 2||kugelDirection == 3)) setKugelDirection(0,t);    				
	    		if(pfeil == 3 && (kugelDirection == 1||kugelDirection == 3||kugelDirection == 2)) setKugelDirection(3,t);    				
			}
			if(kanalT == 1){
	    		if(pfeil == 2 && (kugelDirection == 1||kugelDirection == 4)) setKugelDirection(2,t);    				
	    		if(pfeil == 0 && (kugelDirection == 3||kugelDirection == 4)) setKugelDirection(0,t);    				
	    		if(pfeil == 1 && (kugelDirection == 1||kugelDirection == 3||kugelDirection == 4)) setKugelDirection(1,t);    				
			}
			if(kanalT == 0){
	    		if(pfeil == 1 && (kugelDirection == 3||kugelDirection == 4)) setKugelDirection(1,t);    				
	    		if(pfeil == 0 && (kugelDirection == 2||kugelDirection == 4||kugelDirection == 3)) setKugelDirection(0,t);    				
	    		if(pfeil == 3 && (kugelDirection == 2||kugelDirection == 3)) setKugelDirection(3,t);    				
			}
			if(kanalT == 2){
	    		if(pfeil == 1 && (kugelDirection == 4||kugelDirection == 1)) setKugelDirection(1,t);    				
	    		if(pfeil == 2 && (kugelDirection == 4||kugelDirection == 1||kugelDirection == 2)) setKugelDirection(2,t);    				
	    		if(pfeil == 3 && (kugelDirection == 2||kugelDirection == 1)) setKugelDirection(3,t);    				
			}						
		} 
	} 	    	    	    	    	    	    	
	public void wennPfeil(int x,int y,int item,int t){
		// Arrow tiles pass a ball only when it moves in the arrow's direction code (1 to 4); any
		// other ball reverses.
		if(getPfeilDirection(item)!=getKugelDirection(t)) invDirections(t);
	}
	public  void wennTeleporter(int item,int t){
	  	// Destination (0,0) marks a landing spot and moves nothing. Otherwise direction 4 keeps
	  	// the ball's heading and 0 to 3 set a new one.
	  	int x = getDestinationx(item);
	  	int y = getDestinationy(item);
	  	if(x != 0 || y !=0){			
			int direction = getDirection(item);
			if(direction != 4) setKugelDirection(direction,t);
			// The ball lands at offset 11 in the target cell, e.g. (171,107) for cell (5,3). Its
			// next 2-pixel step leaves the centre window, so the target does not trigger at once.
			setKugelPos(x*32+11,y*32+11,t);
			if(isSoundOn()) playSound(6);
	  	}
	}
	public  void wennTeleporterFirstClass(int item,int t){
	  	// At the destination, a ball whose heading does not fit the channel there gets a random
	  	// heading along it, and a cross gives any of the four headings.
	  	int x = getDestinationx(item);
	  	int y = getDestinationy(item);
	  	if(x != 0 || y !=0){
	  		if((getKugelDirection(t) == 1||getKugelDirection(t) == 3) && isKanalW(screenFeld[y][x])){
	  			int directi = (int)(Math.random()*2);
	  			if (directi == 0) setKugelDirection(1,t);
	  			else setKugelDirection(3,t);
	  		}
	  		if((getKugelDirection(t) == 2||getKugelDirection(t) == 4) && isKanalS(screenFeld[y][x])){
	  			int directi = (int)(Math.random()*2);
	  			if (directi == 0) setKugelDirection(0,t);
	  			else setKugelDirection(2,t);
	  		}	  		
	  		if(isKanalK(screenFeld[y][x])){
	  			int directi = (int)(Math.random()*4);
	  			setKugelDirection(directi,t);
	  		}			
			if(isSoundOn()) playSound(6);
			setKugelPos(x*32+11,y*32+11,t);	  		
	  	} 	  
	}	

	public void wennAmpel(int x,int y,int item,int t){
		if(getAmpelColor(item) != getKugelColor(t)) invDirections(t);
	}
	public void markPaintFeld(int t){
		// Flags the cells under the ball's top-left and bottom-right corners, both now and one
		// step back, so drawGame erases the old image and draws the new one.
		int x = getKugelPosx(t);
		int y = getKugelPosy(t);
		paintFeld[y>>5][x>>5] = 1;
		paintFeld[(y+12)>>5][(x+12)>>5] = 1;
		paintFeld[(y-getDirectiony(t))>>5][(x-getDirectionx(t))>>5] = 1;
		paintFeld[(y-getDirectiony(t)+12)>>5][(x-getDirectionx(t)+12)>>5] = 1;     			
		Rectangle i = new Rectangle(x,y,12,12);
		i = i.union(new Rectangle(x-getDirectionx(t),y-getDirectiony(t),12,12));    			
		addClipRect(i);	
	} 
    public void dieDrehKugeln(){
    	// Each tick advances a turning drehkugel (nonzero turn value) and a glowing one (nonzero
    	// bright counter) one step, and flags it for redraw.
    	for (int x=0;x<12;x++){
    		for (int y=0;y<12;y++){ 
    			int item = screenFeld[y][x];  
    			if (istDrehKugel(screenFeld[y][x]) == true){	
    				if(getDrehWert(item) != 0) {
		 				incDrehWert(x,y);
		 				paintFeld[y][x] = 1;    				
    				}
    				if(getBrightCounter(item) > 0) {
		 				incBrightCounter(x,y);
		 				paintFeld[y][x] = 1;    				
    				}
    			}
    		}	
    	} 
    }  		
    public void threadBremse(){
    	// 1000/50 gives 20 ms, the same as the intro value below, so changing bremse only changes
    	// game and fade ticks.
    	int delay = (1000/bremse);
    	if((gameStatus == 1)&&(fadeFlag == false)) delay = 20;
        try{Thread.sleep(delay);} catch(Exception e){}      
      
    }    	      	 			 	    		
    public void paint(Graphics gi){   	      
    	// Draws into master's off-screen graphics, limited to the clip converted back from device
    	// to panel coordinates and widened by one pixel. Then master.drawRest receives the real
    	// graphics.
    	Graphics g = master.getOffScreenGraphics();
        Rectangle what = gi.getClipBounds();
		if(what == null) what = new Rectangle(0,0,master.topWidth,master.topHeight);
		what.x = (what.x*255/master.picFactor);
		what.y = (what.y*255/master.picFactor);
		what.height = (what.height*255/master.picFactor);
		what.width = (what.width*255/master.picFactor);  
		g.clipRect(what.x-1,what.y-1,what.width+2,what.height+2);            
     	g.setColor(Color.black);
     	g.fillRect(0,0,610,392);
     	g.drawImage(back,backx,backy,null);
		g.drawImage(offImage,leftOff,topOff,null);
		master.drawRest(gi);    		    		
    }    	   
    public void drawScreenFeld(Graphics screen){
    	// Redraws the top bar, the next-colour preview and all 144 cells; used whenever the whole
    	// board must be rebuilt.
    	drawStartKanal();
		drawNextStartKugel();
    	for (int x=0;x<12;x++){
    		for (int y=0;y<12;y++){  
    			int wert = screenFeld[y][x];
    			drawItem(x,y,wert);	
    		}
		}	
    } 
    public void drawKanalKreuz(int x,int y,boolean drawMode){
		// drawMode false, from drawKugeln2, draws only the wall stubs on top of a passing ball.
		if (drawMode) screen.drawImage(kanalK,x*32,y*32,null);
	    checkKanalS(x,y,false);
	    checkKanalW(x,y,false);
    	
    } 
    public void drawKanalS(int x,int y,boolean drawMode){
    	if (drawMode) screen.drawImage(kanalS,x*32,y*32,null);
    	checkKanalS(x,y,true);
    }
    public void checkKanalS(int x,int y,boolean drawMode){
    	// Caps the bottom end when the cell below is a wall, a horizontal channel, or corner 0 or
    	// 1. Row 11 is always capped below.
    	if (y+1 < 12  && (istMauer(screenFeld[y+1][x]) == true || isKanalW(screenFeld[y+1][x]) == true ||istKanalEcke(screenFeld[y+1][x]) == 0||istKanalEcke(screenFeld[y+1][x]) == 1)){
			screen.setColor(mauerColor);
			if (drawMode) screen.fill3DRect(x*32+10,y*32+20,13,13,true);
			else screen.fill3DRect(x*32+10,y*32+23,13,10,true);
		}     	  	
    	// Top caps start at row 2, so a vertical channel in row 1 stays open toward the bar where
    	// start balls drop in.
    	if (y-1 >= 1 && y !=11 && (istMauer(screenFeld[y-1][x]) == true || isKanalW(screenFeld[y-1][x]) == true ||istKanalEcke(screenFeld[y-1][x]) == 3||istKanalEcke(screenFeld[y-1][x]) == 2)){
			screen.setColor(mauerColor);
			if (drawMode) screen.fill3DRect(x*32+10,y*32,13,13,true);
			else screen.fill3DRect(x*32+10,y*32,13,9,true);
		}     	  	
    	if (y==11){
			screen.setColor(mauerColor);
			if (drawMode) screen.fill3DRect(x*32+10,y*32+20,13,13,true);
			else screen.fill3DRect(x*32+10,y*32+23,13,10,true);
		}     		    	
    }    
    public void drawKanalW(int x,int y,boolean drawMode){
    	if (drawMode) screen.drawImage(kanalW,x*32,y*32,null);
    	checkKanalW(x,y,true);
    } 
    public void checkKanalW(int x,int y,boolean drawMode){
    	// Right and left ends get caps against walls, vertical channels or corners without a
    	// matching opening, and columns 0 and 11 are always capped on the outer side.
    	if (x+1 < 12 && (istMauer(screenFeld[y][x+1]) == true || isKanalS(screenFeld[y][x+1]) == true ||istKanalEcke(screenFeld[y][x+1]) == 0||istKanalEcke(screenFeld[y][x+1]) == 3)){
			screen.setColor(mauerColor);
			if (drawMode) screen.fill3DRect(x*32+20,y*32+9,13,13,true);
			else screen.fill3DRect(x*32+23,y*32+9,10,13,true);
		}	    	
    	if (x-1 >= 0 && x != 0 && (istMauer(screenFeld[y][x-1]) == true || isKanalS(screenFeld[y][x-1]) == true ||istKanalEcke(screenFeld[y][x-1]) == 1||istKanalEcke(screenFeld[y][x-1]) == 2)){
			screen.setColor(mauerColor);
			if (drawMode) screen.fill3DRect(x*32,y*32+9,13,13,true);
			else screen.fill3DRect(x*32,y*32+9,9,13,true);
		}
    	if (x==0){
			screen.setColor(mauerColor);
			if (drawMode) screen.fill3DRect(x*32,y*32+9,13,13,true);
			else screen.fill3DRect(x*32,y*32+9,9,13,true);
		}
    	if (x==11){
			screen.setColor(mauerColor);
			if (drawMode) screen.fill3DRect(x*32+20,y*32+9,13,13,true);
			else screen.fill3DRect(x*32+23,y*32+9,10,13,true);
		}    	   		    		    	
    }
    public void drawItem(int x,int y,int item){	
			// Draws the base tile first and then the overlay. Ampel fields and crosses are drawn
			// from ampelFeldFlag and ampelKreuzFlag, which carry their own positions, not from the
			// cell value.
			if (isKanalW(item)) drawKanalW(x,y,true);
			else if (isKanalS(item)) drawKanalS(x,y,true);
			else if(istDrehKugel(x, y)) drawDrehKugeln(x,y,item);
			else if (isKanalK(item)){
				drawKanalKreuz(x,y,true);
				int direction = overKanalK(item);
				if (direction != 0) screen.drawImage(pfeil[direction],x*32,y*32,null);				 		
			}
			else if (istMauer(item))screen.drawImage(mauer,x*32,y*32,null);
			else if (istKanalEcke(item) != -1){
				screen.drawImage(kanalEcken[istKanalEcke(item)],x*32,y*32,null);
	     		int direction = overKanalEcke(item);	
				if (direction != 0) screen.drawImage(pfeil[direction],x*32,y*32,null);				 		
			}else if (istKanalT(item) != -1){
				screen.drawImage(kanalT[istKanalT(item)],x*32,y*32,null); 
				// getTPfeil gives 0 to 3, while the pfeil pictures sit at indices 1 to 4.
				screen.drawImage(pfeil[getTPfeil(item)+1],x*32,y*32,null);
			}				
			if(isTeleporter(item))drawTeleporter(x,y);
			else if(isTeleporterFirstClass(item))drawTeleporterFirstClass(x,y);
			else if(isPfeil(item)){
				int direction = getPfeilDirection(item);
	     		screen.drawImage(pfeil[direction],x*32,y*32,null);
			}
			else if(isColorChangerColor(item))drawColorChangerColor(x,y,item);
			else if(isAmpel(item)) drawAmpel(x,y,item);
           	else if(isColorChanger(item)) screen.drawImage(colorChanger,x*32,y*32,null);
			else if(istAmpelFeld(item)) drawAmpelFeld(ampelFeldFlag);
			else if(istAmpelKreuz(item)) drawAmpelKreuz(ampelKreuzFlag);      			
    }    
    public void drawTeleporter(int x,int y){
      	int porter = screenFeld[y][x];
     	// Destination (0,0) means the teleporter is a landing spot; any other destination means it
     	// sends balls on.
     	if(getDestinationx(porter) == 0 && getDestinationy(porter) == 0)drawLander(x,y,porter);
     	else 	drawPorter(x,y,porter); 
    }
    public void drawTeleporterFirstClass(int x,int y){
      	int porter = screenFeld[y][x];
      	// A first-class teleporter is filled with its number's colour; clicking it cycles its
      	// destination.
      	int telNr = getTeleporterNr(porter);
      	screen.setColor(teleporterColor[telNr]);
      	screen.fill3DRect(x*32+9,y*32+9,14,14,true);   
     	screen.drawImage(teleporterFirstClass,x*32,y*32,null); 
    }            
    public void drawLander(int x,int y,int porter){
    	screen.setColor(Color.black);
    	screen.fill3DRect(x*32+9,y*32+9,14,14,true); 
    	// Each set bit in the low byte, one per first-class teleporter number aiming here, adds a
    	// 7-pixel colour square. Squares fill (9,9), (16,9), (9,16), (16,16); a fifth would reuse
    	// (9,16).
    	int posx = 9,posy = 9;   	    	
		for(int t=0;t<8;t++){
			int testBit = porter>>t&1;
			if(testBit > 0){
				screen.setColor(teleporterColor[t]);
				screen.fillRect(x*32+posx,y*32+posy,7,7);
				if(posx == 16){posx = 2;posy = 16;}
				posx += 7;
			}
		}		
       	screen.drawImage(teleporterMask[0],x*32,y*32,null);
    }  
    public void drawPorter(int x,int y,int porter){   
    	int dx,dy,telNr;     
    	dx = getDestinationx(porter);
    	dy = getDestinationy(porter);
    	telNr = getTeleporterNr(porter);    	    	
		// Black 5-pixel squares mark the corners (1,1), (26,1), (1,25), (26,25), and the same
		// positions are then recoloured for each set bit.
		int posx = 1,posy = 1;     		
    	screen.setColor(teleporterColor[telNr]);
    	screen.fill3DRect(x*32+9,y*32+9,14,14,true);
		screen.setColor(Color.black);
		for(int t=0;t<4;t++){
			screen.fillRect(x*32+posx,y*32+posy,5,5);
			if(posx == 26){posx = -24;posy = 25;}
			posx += 25;
		}  
		int direction;  	    	
		posx = 1;
		posy = 1;
		for(int t=0;t<8;t++){
			int testBit = porter>>t&1;
			if(testBit>0){
				screen.setColor(teleporterColor[t]);
				screen.fillRect(x*32+posx,y*32+posy,5,5);
				if(posx == 26){posx = -24;posy = 25;}
				posx += 25;
			}
		}
		// The arrow shows the direction stored in the destination cell, the heading wennTeleporter
		// gives arriving balls: 0 up, 1 right, 2 down, 3 left.
		direction = getDirection(screenFeld[dy][dx]); 
		if(telNr != 0 && telNr != 1)screen.setColor(Color.white);
		else screen.setColor(Color.black);
		if(direction == 0){
			screen.drawLine(x*32+15,y*32+10,x*32+18,y*32+13);
			screen.drawLine(x*32+15,y*32+10,x*32+12,y*32+13);
			screen.drawLine(x*32+12,y*32+13,x*32+18,y*32+13);
		}
		if(direction == 1){
			screen.drawLine(x*32+21,y*32+15,x*32+18,y*32+12);
			screen.drawLine(x*32+21,y*32+15,x*32+18,y*32+18);
			screen.drawLine(x*32+18,y*32+12,x*32+18,y*32+18);
		}
		if(direction == 2){
			screen.drawLine(x*32+16,y*32+21,x*32+19,y*32+18);
			screen.drawLine(x*32+16,y*32+21,x*32+13,y*32+18);
			screen.drawLine(x*32+18,y*32+18,x*32+13,y*32+18);
		}
		if(direction == 3){
			screen.drawLine(x*32+10,y*32+16,x*32+13,y*32+13);
			screen.drawLine(x*32+10,y*32+16,x*32+13,y*32+19);
			screen.drawLine(x*32+14,y*32+20,x*32+14,y*32+12);
		}
	   	screen.drawImage(teleporterMask[1],x*32,y*32,null);       			
    }  
	
	public void drawNextStartKugel(){
		// No next-colour preview is drawn for these level values.
		if(level == 49||level == 50||level == 69||level == 72||level == 73||level == 97) return;
	    screen.drawImage(kugel[startKugelColNext],360,5,null);
	    screen.setColor(Color.gray); 
	    screen.draw3DRect(358,3,13,13,true);
	    addClipRect(new Rectangle(358,3,13,13));    		
	}		
	public void drawLive(){
	  int x = 172;		
	  // Spacing is 80/live capped at 20, so 3 lives use 20 pixels and 5 lives 16. With zero or
	  // fewer lives nothing is drawn.
	  int dx = live<=0?20:80/live;
	  if (dx > 20) dx = 20;
	  for(int t=0;t<live;t++){	  	
	    screen.drawImage(kugel[1],x,5,null); 
	    x += dx;		  	
	  }
	}		
    public void drawBrightKugeln(int x,int y){
    	int farbe,counter,drehwert,item;
    	item = screenFeld[y][x];
		drehwert = getDrehWert(item);
		farbe = getBrightFarbeInDrehkugel(item)-1;
		counter = item>>16&0xf;
		// The plain ball picture is drawn in all four slot positions first, and the glow frame for
		// the counter goes on top when the colour and counter are in range.
		screen.drawImage(kule,x*32+drehTabx[drehwert],y*32+drehTaby[drehwert],null);
		screen.drawImage(kule,x*32-drehTabx[drehwert]+20,y*32-drehTaby[drehwert]+20,null);
		screen.drawImage(kule,x*32-drehTaby[drehwert]+20,y*32+drehTabx[drehwert],null); 
		screen.drawImage(kule,x*32+drehTaby[drehwert],y*32-drehTabx[drehwert]+20,null);
		if ((farbe >= 0 &&farbe < 6)&&(counter<=8)){
			screen.drawImage(kugelnBright[farbe][counter],x*32+drehTabx[drehwert],y*32+drehTaby[drehwert],null);
			screen.drawImage(kugelnBright[farbe][counter],x*32-drehTabx[drehwert]+20,y*32-drehTaby[drehwert]+20,null);
			screen.drawImage(kugelnBright[farbe][counter],x*32-drehTaby[drehwert]+20,y*32+drehTabx[drehwert],null); 
			screen.drawImage(kugelnBright[farbe][counter],x*32+drehTaby[drehwert],y*32-drehTabx[drehwert]+20,null);
		}					
    }             
    public void drawDrehKugeln(int x,int y,int item){
      	// At turn value 0 the slots sit at north (10,0), east (20,10), south (10,20) and west
      	// (0,10) of the cell. At turn value 6 north has moved to (19,5), so the four balls sweep
      	// clockwise before shiftFarben commits the quarter turn.
      	if ((istDrehKugel(item) == true) && (getBrightCounter(item) == 0)){
      		int drehwert,n,o,s,w;
    		drehwert = getDrehWert(item);
    		n = getFarbeInDrehkugel(item,1);
    		o = getFarbeInDrehkugel(item,2);
    		s = getFarbeInDrehkugel(item,3);
    		w = getFarbeInDrehkugel(item,4);
    		if(drehkugelClosed(item))screen.drawImage(closedDrehKugel,x*32,y*32,null);
    		else screen.drawImage(drehKugel,x*32,y*32,null);
			screen.drawImage(kugel[n],x*32+drehTabx[drehwert],y*32+drehTaby[drehwert],null);
			screen.drawImage(kugel[s],x*32-drehTabx[drehwert]+20,y*32-drehTaby[drehwert]+20,null);
			screen.drawImage(kugel[o],x*32-drehTaby[drehwert]+20,y*32+drehTabx[drehwert],null); 
			screen.drawImage(kugel[w],x*32+drehTaby[drehwert],y*32-drehTabx[drehwert]+20,null);
		}  
		if((istDrehKugel(item) == true) && getBrightCounter(screenFeld[y][x])>0){
    	      // A glowing drehkugel shows the glow frames instead of its slot colours.
    	      if(drehkugelClosed(item))screen.drawImage(closedDrehKugel,x*32,y*32,null);
    	      else screen.drawImage(drehKugel,x*32,y*32,null);		  												
		      drawBrightKugeln(x,y);   			
    	}      		         	           			   	
    }       
    public void drawStartKanal(){				
    	// Redraws the full top bar; used whenever the score changes.
    	screen.drawImage(balkenOben,0,0,null);
		screen.drawImage(timePic,timePosx,timePosy,null);
    	screen.drawImage(scorePic,scorePosx,scorePosy,null);
		drawNextStartKugel();
    	drawScore();
    	drawLive();
    }  
    public void drawKugeln(){
    	for(int t=0;t<kugeln.length;t++){
    		if(kugeln[t] != 0)screen.drawImage(kugel[getKugelColor(t)],getKugelPosx(t),getKugelPosy(t),null); 
    	}	
    }       
    public boolean newStartKugel(){
    	// Only acts when no start ball is rolling. The new one starts at x 372, y 20 moving left
    	// by 2, takes the previewed colour, and a new preview is rolled.
    	if(startKugelStep == 0){
      		if(isSoundOn()) playSound(9);   
    		startKugelStep = -2;
    		startKugelx = 372;
    		startKugely = 20;
    		startKugelCol = startKugelColNext;
    		startKugelColNext = getStartKugelColor();
    		if (fadeFlag == false){
    			addClipRect(new Rectangle(210,0,12,12));    				
    		}
      		drawNextStartKugel();

     		// Every launched start ball refills the time bar, so the bar limits the time per ball.
     		balkenTicks = balkenMaxTicks;
     		drawBalken();		      			      				      				      			    				     		    	
    		return true;
    	}	
    	return false;
    } 
    public int getStartKugelColor(){
    	int col;    	
      	do{
	    	// Draws 1 to 6 until the colour's bit is set in erlaubteStartFarben. For example, mask
	    	// 10 (bits 1 and 3) gives only 1 or 3. The loop ends only if one of bits 1 to 6 is
	    	// set.
	    	col = (int)(Math.random()*6)+1;
      	}while((erlaubteStartFarben&(1<<col))<=0);
    	return col;	
    }
    public  int getItemUnterStartKugel(){
    	// Uses the leading edge: right side (x+11) when moving right, left side when moving left.
    	// A stopped ball reports column 0.
    	if(startKugelStep != 0){
    		int kugelRadius = 11;	
    		if(startKugelStep < 0) kugelRadius = 0; 		
			return (startKugelx+kugelRadius)/32;
    	}
    	return 0;
    }
    public boolean newKugel(int x,int y,int directionx,int directiony,int col){
    	// Takes the first free slot. Only one of the two direction fields is set, so a ball moves
    	// along one axis. Returns false when all four slots are used.
    	for (int t=0;t<kugeln.length;t++){
    		if(kugeln[t] == 0){
				setKugelColor(col,t);
    			setKugelPos(x,y,t);
    			if (directiony == 0) setDirectionx(directionx,t);
    			if (directionx == 0) setDirectiony(directiony,t);
    			break;
    		}else{
    		  if (t == kugeln.length -1) return false;
    		}	
    	}
    	return true;
    }  
    public boolean kugelArrayVoll(){
	  	for (int t=0;t<kugeln.length;t++){
	  		if (kugeln[t]==0) return false;
	  	}
	  	return true;
    }
    public int countRunningBalls(){
	  	int counter=0; 
	  	for (int t=0;t<kugeln.length;t++){
	  		if (kugeln[t]!=0) counter++;
	  	}	  		
	  	return counter;
    }    
    public void moveKugeln(){
    	// Each ball moves by its signed step, kugelStep pixels on one axis.
    	for (int nr=0;nr<kugeln.length;nr++){
    		if (kugeln[nr] != 0){
    			int x,y;    			
    			x = getKugelPosx(nr);
    			x += getDirectionx(nr);
    			y = getKugelPosy(nr);
    			y += getDirectiony(nr);    			
    			setKugelPos(x,y,nr);
    		}
    	}	
    }
    public  void setKugelPos(int x,int y,int nr){
    	// Packs y in bits 9-17 above x in bits 0-8. For example, (100,40) gives 40<<9|100 = 20580.
    	int wert = (y<<9)|x;
      // Clears bits 0-17 and keeps direction and colour in bits 18 and up.
      kugeln[nr] &= (~0)<<18;
      kugeln[nr] |= wert;     	
    }     
    public  int getKugelPosx(int nr){
      return kugeln[nr]&0x1ff;
    }
    public  int getKugelPosy(int nr){
      return (kugeln[nr]>>9)&0x1ff;
    }
    public  int getKugelColor(int nr){
      // Colour occupies bits 22-24.
      return (kugeln[nr]>>22)&0x7;
    }
    public  void setKugelColor(int col,int nr){
      kugeln[nr] &= ~(0x7<<22);
      kugeln[nr] |= col<<22; 
    }    
    public  void changeKugelColor(int nr){
    	if(isSoundOn())   playSound(0);     	
    	setKugelColor(getStartKugelColor(),nr);
    } 
    public  void changeKugelColor2(int nr,int item){
    	setKugelColor(getColorChangerColor(item),nr);
    } 
     
    /**
     * Codes 0 to 3 mean up, right, down, left. getKugelDirection reports the same heading as code
     * plus one.
     */
    public void setKugelDirection(int richtung,int nr){
    	int x = 0,y=0;
    	if(richtung == 0) y= -1;
    	if(richtung == 1) x= 1;    	
    	if(richtung == 2) y= 1;
    	if(richtung == 3) x= -1;
    	setDirectionx(x,nr);
    	setDirectiony(y,nr);
    }   	         
    public  void setDirectionx(int x,int nr){
	  // Each axis stores a 2-bit code: 0 still, 1 negative, 2 positive. Only the sign of the
	  // argument counts.
	  if (x==0) kugeln[nr] &= ~(0x3<<18);
	  if (x<0) kugeln[nr] = (kugeln[nr] & ~(0x3<<18))|0x1<<18;
      if (x>0) kugeln[nr] = (kugeln[nr] & ~(0x3<<18))|0x2<<18;			    	
    }     
    public  void setDirectiony(int y,int nr){
	  if (y==0) kugeln[nr] &= ~(0x3<<20);
	  if (y<0) kugeln[nr] = (kugeln[nr] & ~(0x3<<20))|0x1<<20;
      if (y>0) kugeln[nr] = (kugeln[nr] & ~(0x3<<20))|0x2<<20;			    	
    }     	
    public  int getDirectionx(int nr){
	  // Turns the stored code into a pixel step of kugelStep in that direction.
	  int wert = kugeln[nr]>>18&3;
	  if (wert == 0) return 0;
	  if (wert == 1) return -1*kugelStep;
	  if (wert == 2) return 1*kugelStep;
	  return -100;
    }     
    public  int getDirectiony(int nr){
	  int wert = kugeln[nr]>>20&3;
	  if (wert == 0) return 0;
	  if (wert == 1) return -1*kugelStep;
	  if (wert == 2) return 1*kugelStep;
	  return -100; 	    	    			    	
    } 
    public int getKugelDirection(int nr){
    	  // Maps the stored codes to 1 up, 2 right, 3 down, 4 left, with horizontal checked first.
    	  // A still ball, or a freed slot, gives -100.
    	  int wertx = kugeln[nr]>>18&3;
    	  int werty = kugeln[nr]>>20&3;    
    	  if(wertx == 1) return 4;       	    	    	   	    	    	
    	  if(wertx == 2) return 2;
    	  if(werty == 1) return 1;
    	  if(werty == 2) return 3;
    	  return -100;
    } 
    public void invDirections(int nr){
      // Negating both axes reverses the ball; the still axis stays still because -0 is 0.
      invDirectionx(nr);
      invDirectiony(nr);
      if(isSoundOn()) playSound(2);
    }    
    public void invDirectionx(int nr){
    	setDirectionx(-getDirectionx(nr),nr);
    }
    public void invDirectiony(int nr){
    	setDirectiony(-getDirectiony(nr),nr);
    }
    public  int getItemVorKugel(int nr){
      // Looks one step ahead at the leading edge. For example, x 100 moving right tests
      // (102+11)/32 = 3.
      if (kugeln[nr] == 0) return -1;
      int kugelRadius = 11;
      if (getDirectionx(nr)<0 || getDirectiony(nr)<0) kugelRadius = 0;
      int x,y;
      x = getKugelPosx(nr)+getDirectionx(nr);
      y = getKugelPosy(nr)+getDirectiony(nr);
      x = (x + kugelRadius)/32;
      y = (y + kugelRadius)/32;
      return x|(y<<5);
    } 
    public  int getItemUeberKugel(int nr){
      int x,y,dy,dx,fx,fy;
      x = getKugelPosx(nr)+5;
      y = getKugelPosy(nr)+5;
      dy = getDirectiony(nr);
      dx = getDirectionx(nr);
      fx = x&0x1f;
      fy = y&0x1f;
      // With kugelStep 2 the centre offset must be 15 or 16, so the item counts only when the ball
      // is near the middle of the cell along its moving axis.
      if (dy==0 && fx>16-kugelStep && fx<15+kugelStep) return screenFeld[y>>5][x>>5];
      if (dx==0 && fy>16-kugelStep && fy<15+kugelStep) return screenFeld[y>>5][x>>5];
      return 0;
    } 
    public  int getItemUnterKugel(int nr){
      int x,y,dy,dx,fx,fy;
      x = getKugelPosx(nr)+5;
      y = getKugelPosy(nr)+5;
      dy = getDirectiony(nr);
      dx = getDirectionx(nr);
      fx = x&0x1f;
      fy = y&0x1f;
      if (dy==0 && fx>16-kugelStep && fx<15+kugelStep) return screenFeld[y>>5][x>>5];
      if (dx==0 && fy>16-kugelStep && fy<15+kugelStep) return screenFeld[y>>5][x>>5];
      return 0;
    }
    /**
     * Unlike getItemUnterKugel, this returns the cell under the ball's centre at any offset.
     */
    public  int getItemUnterKugel2(int nr){
      int x,y;
      x = getKugelPosx(nr)+5;
      y = getKugelPosy(nr)+5;
      x /=32;
      y /=32;
      return screenFeld[y][x];
    }            
    public  boolean istDrehKugel(int x, int y){
      // Base types 5 (open) and 6 (closed) are both drehkugeln.
      if (((screenFeld[y][x]>>27)&0xf)!=5 && ((screenFeld[y][x]>>27)&0xf)!=6) return false;
      return true;
    }
    public  boolean istDrehKugel(int item){
      if (((item>>27)&0xf)!=5 && ((item>>27)&0xf)!=6) return false;
      return true;
    }      
    public int getDrehWert(int x, int y){
      return (screenFeld[y][x]>>12)&7;
    }
    public int getDrehWert(int item){
      return (item>>12)&7;
    }    
    public boolean incDrehWert(int x,int y){
	  // Each call adds 2 to the turn value in bits 12-14: 0, 2, 4, 6, then 8 is stored as 0. That
	  // completes a quarter turn, so shiftFarben rotates the colours and an active cross is
	  // checked.
	  addClipRect(new Rectangle(x*32,y*32,32,32));	
      int next = ((screenFeld[y][x]>>12)&7)+2;
      screenFeld[y][x] &= ~(7<<12);
      screenFeld[y][x] |= (next&7)<<12;
      if (next==8) {
        screenFeld[y][x] = shiftFarben(screenFeld[y][x]);
        if (willCloseAmpelKreuz(ampelKreuzFlag,x,y)) closeDrehkugel(x,y);
        return true;
      }
      return false;
    }
    public  int getFarbeInDrehkugel(int item,int direction){
    	// Slots 1 to 4 (north, east, south, west) are 3-bit fields at bits 9, 6, 3 and 0.
    	// Non-drehkugel items give -1.
    	if (istDrehKugel(item) == true){
	      if (direction == 1) return (item>>9)&7;
    	  if (direction == 2) return (item>>6)&7;
    	  if (direction == 3) return (item>>3)&7;
    	  if (direction == 4) return (item)&7;
    	}
    	return -1;
    }    
    public  int getFarbeInAmpelKreuz(int item,int direction){
    	if (istAmpelKreuz(item) == true){
	      if (direction == 1) return (item>>9)&7;
    	  if (direction == 2) return (item>>6)&7;
    	  if (direction == 3) return (item>>3)&7;
    	  if (direction == 4) return (item)&7;
    	}
    	return -1;
    }        
    public  int getBrightCounter(int item){
    	// The glow counter uses bits 16-19 and the glow colour bits 20-22.
    	return (item>>16)&0xf;
    }    
    public int getBrightFarbeInDrehkugel(int item){
      return (item>>20)&7;
    }    
    public  void setBrightFarbeInDrehkugel(int x,int y,int farbe){
    	int item = screenFeld[y][x];  	
		item &= ~(0x7<<20);
		screenFeld[y][x] = item|farbe<<20; 
    }
    public void closeDrehkugel(int x,int y){
		// The north colour becomes the glow colour and all slots are emptied. The counter then
		// goes to 1, so dieDrehKugeln carries on the glow.
		if(isSoundOn()) playSound(3);
		setBrightFarbeInDrehkugel(x,y,getFarbeInDrehkugel(screenFeld[y][x],1));
    	int item = screenFeld[y][x];
    	// setFarbeInDrehkugel plays its sound on each of these four calls too.
    	for (int t=1;t<5;t++) item = setFarbeInDrehkugel(item,0,t);    
    	screenFeld[y][x] = item; 
	 	incBrightCounter(x,y);
    } 
    public void incBrightCounter(int x,int y){
    	// Stops in states 4 and 5, so glows freeze once the level is finished.
    	if(gameStatus > 3) return;
        int item = screenFeld[y][x];
        int counter = (item>>16)&0xf;
        counter++;
        // After eight glow steps the counter wraps to 0. A drehkugel closing for the first time
        // scores 1000+level*10, e.g. 1030 at level 3, and one already closed scores 100+level*2.
        if(counter == 9){ 			
			counter = 0;
			if(istDrehkugelClosed(item)== false){
				score+=1000+(level*10); 
				drawStartKanal();   
			}else score+=100+(level*2);			
        	// 0x87ffffff clears bits 27-30 before type 6 (closed) is written.
        	item = item&0x87ffffff|(6<<27);
	  		item &= ~(0xf<<16);
    		item |= counter<<16;            	  		    				
    		screenFeld[y][x] = item;
	  		addClipRect(new Rectangle(x*32,y*32,32,32));
	  		paintFeld[y][x] = 1;			
    		// The last open drehkugel ends the level. The time bonus is added, and the level value
    		// decides between the final screen and the next-level panel.
    		if(allDrehkugelnClosed() == true){
    			doRepaints();
     			checkBonus();
     			if (azDerLevel == level){		
     				drawAllLevelFertig();
     				master.sendScore(26,score,"Rotactical");				
     			}else{	
     				// Shows the next-level panel and sets state 4, which stops the timers.
     				drawLevelFertig();
     			}					        				
    		}
        }else{		
			// Below 9, only the counter is stored and the cell is queued for repaint.
			item &= ~(0xf<<16);
    		item |= counter<<16;		    
    		screenFeld[y][x] = item;
	  		addClipRect(new Rectangle(x*32,y*32,32,32));			         	
        }
    }
    public void addClipRect(Rectangle e){
    	// Rectangles come in board coordinates and are shifted by the board's offset in the panel
    	// before being queued.
    	e.x += leftOff;
    	e.y += topOff;
    	clipRecPos.addElement(e);
    }	    
    public  void checkBonus(){
    	// The bonus falls with the share of time used. For example, levelMaxTime 200 with 150
    	// seconds left: 50000 ms used over 2000 gives 25 percent, so the bonus is 75*50+level*75,
    	// which is 3975 at level 3. levelMaxTime stays in milliseconds until loadLevel reads it
    	// again.
    	int timeLeft = timeLeft();
    	int zeitVerstrichen = (int)levelMaxTime-timeLeft;
    	zeitVerstrichen *= 1000;
    	levelMaxTime *= 1000; 
    	int prozent = zeitVerstrichen/((int)levelMaxTime/100);
		bonus = (100-prozent)*50+(level*(100-prozent));
		score += bonus;		
    }
    public  boolean istDrehkugelClosed(int item){
        item = (item>>27)&0xf;
        if(item==6) return true;
        return false;
    }
    public  boolean istDrehkugelOpen(int item){
        item = (item>>27)&0xf;
        if(item==5) return true;
        return false;
    }    
    public  boolean allDrehkugelnClosed(){
  	  // Any open drehkugel gives false; in state 3 the result is false as well.
  	  for (int x=0;x<12;x++){
    		for (int y=0;y<12;y++){
    			int item = screenFeld[y][x];
    			if (istDrehKugel(item) == true && istDrehkugelOpen(item)== true) return false;
    		}
    	} 
    	if(gameStatus != 3) return true;
    	return false;
    } 
    public boolean drehkugelClosed(int item){
       item = (item>>27)&0xf;
       if (item == 6)  return true;
       return false;			  	
    } 
    public int countKugelnInDrehkugel(int item){
       int counter = 0;
       // Colours start at 1, so a nonzero slot is a filled one.
       for(int t=1;t<5;t++){
         if (getFarbeInDrehkugel(item,t)!=0) counter++;	
       }	  
       return counter;	
    } 
    public int alleFarbenGleich(int x,int y){
    	int item = screenFeld[y][x];
    	// Returns the shared colour when all four slots hold it. Otherwise it returns -10, which
    	// never equals the -1 that getCurrentAmpelFeldColor reports for no light.
    	if(countKugelnInDrehkugel(item)==4){
    	 if(getFarbeInDrehkugel(item,1) == getFarbeInDrehkugel(item,2)&&
    	    getFarbeInDrehkugel(item,3) == getFarbeInDrehkugel(item,4)&&
    	    getFarbeInDrehkugel(item,1) == getFarbeInDrehkugel(item,3)) return getFarbeInDrehkugel(item,1);
    	}
    	return -10;
    }    
    public  int setFarbeInDrehkugel(int item,int col,int direction){  //richtung je nach himmelsrichtung
    	// Plays the slot sound on every call and returns -1 for a direction outside 1 to 4.
    	if(isSoundOn()) playSound(4);  
    	if (direction == 1) return item&(~(7<<9))|col<<9;
    	if (direction == 2) return item&(~(7<<6))|col<<6;
    	if (direction == 3) return item&(~(7<<3))|col<<3;
    	if (direction == 4) return item&(~(7))|col;
    	return -1;
    }
    public  int delFarbeInDrehkugel(int item,int direction){  //richtung je nach himmelsrichtung
    	if (direction == 1) return item&(~(7<<9));
    	if (direction == 2) return item&(~(7<<6));
    	if (direction == 3) return item&(~(7<<3));
    	if (direction == 4) return item&(~(7));
    	return -1;
    }    
    public  int shiftFarben(int item){   	 		   	
    	if (istDrehKugel(item) == false){
    		System.out.println("shiftFarben:error:input was no drehKugel");
    	}   		    		
      	// Rotates the four 3-bit slots one place clockwise. For example, N1 E2 S3 W4 (668) becomes
      	// N4 E1 S2 W3: the low 12 bits shift right by 3 and the old west colour moves to bits
      	// 9-11.
      	int drehding = item&0xfff;
      	int rest = item&~0xfff;
      	int last = drehding&7;
      	return rest|(drehding>>3)|(last<<9);	
    } 
    public int getTeleporterNr(int item){
    	// Teleporter number in bits 11-14, destination x in bits 19-22 and y in bits 15-18, and
    	// exit direction in bits 8-10.
    	return (item>>11)&0xf; 
    }     
    public  boolean isTeleporter(int item){
        // Overlay types in bits 23-26: 1 teleporter, 2 arrow, 3 colour changer, 4 ampel gate, 5
        // fixed-colour changer, 6 ampel field, 7 cross, 8 first-class teleporter.
        item = (item>>23)&0xf;
        if(item==1) return true;
        return false;
    }
    public  boolean isTeleporterFirstClass(int item){
        item = (item>>23)&0xf;
        if(item==8) return true;
        return false;
    }    
    public  int getDestinationx(int item){
        return (item>>19)&0xf;
    }    
    public  int getDestinationy(int item){
        return (item>>15)&0xf;
    }    
    public  void setDestination(int dx,int dy,int x,int y){
        int item = screenFeld[y][x];
        int clear = 0xf;
        item &= ~((clear<<19)|(clear<<15));
        item = item|dx<<19|dy<<15;
        screenFeld[y][x] = item;
    }    
    public int getDirection(int item){
      return (item>>8)&0x7;
    }
    public int istKanalEcke(int item){
        item = (item>>27)&0xf;
        // Base types 7 to 10 are corners 0 to 3, and 11 to 14 are T kinds 0 to 3; their arrows sit
        // in the low bits.
        if(item >= 7 && item < 11) return item-7;
        return -1;  
    }
    public int overKanalEcke(int item){
        if(istKanalEcke(item)!=-1) return item&0x7;
        return -1;
    }
    public int getTPfeil(int item){
        if( istKanalT(item)!= -1)return item&3;
        return -1;
    }
   public int istKanalT(int item){
        item = (item>>27)&0xf;
        if(item >= 11 && item <=14) return item-11;
        return -1; 
    }        
    public  boolean isKanalW(int item){
        // Base types in bits 27-30: 1 horizontal channel, 2 vertical channel, 3 cross, 4 wall, 5
        // and 6 drehkugel.
        item = (item>>27)&0xf;
        if(item == 1) return true;
        return false;
    } 
    public  boolean isKanalS(int item){
        item = (item>>27)&0xf;
        if(item == 2) return true;
        return false;
    } 
    public  boolean isKanalK(int item){
        item = (item>>27)&0xf;
        if(item == 3) return true;
        return false;
    }        
    public int overKanalK(int item){
        if(isKanalK(item)) return item&0x7;
        return -1;
    }   
    public  boolean istMauer(int item){
        item = (item>>27)&0xf;
        if(item == 4) return true;
        return false;
    }        
    public  boolean isPfeil(int item){
        item = (item>>23)&0xf;
        if(item == 2) return true;
        return false;
    }                     
    public int getPfeilDirection(int item){
       return (item>>20)&0x7;
    }    
    public  boolean isColorChanger(int item){
        item = (item>>23)&0xf;
        if(item == 3) return true;
        return false;
    } 
    public  boolean isAmpel(int item){
        item = (item>>23)&0xf;
        if(item == 4) return true;
        return false;
    } 
    public  boolean istAmpelFeld(int item){
        item = (item>>23)&0xf;
        if(item == 6) return true;
        return false;
    }  
    public  boolean istAmpelKreuz(int item){
        item = (item>>23)&0xf;
        if(item == 7) return true;
        return false;
    }                       
    public int getAmpelFeldPosx(int item){
      // Ampel field and cross keep x in bits 15-18 and y in bits 19-22, the reverse of teleporter
      // destinations.
      return (item>>15)&0xf;
    }
    public int getAmpelFeldPosy(int item){
      return (item>>19)&0xf;
    }    
    public int getAmpelFeldColor(int item,int nr){
    	// Three lights, enabled by bits 12, 13 and 14, with colours in the nibbles at bits 0, 4
    	// and 8. For example, lights 1 and 3 enabled with colours 2 and 5 give current colour 2,
    	// and 5 once clearAmpelLight removes the first.
    	if(nr==1&&((item>>12)&1) == 1) return item&0xf;
    	if(nr==2&&((item>>13)&1) == 1) return (item>>4)&0xf;
    	if(nr==3&&((item>>14)&1) == 1) return (item>>8)&0xf;
    	return -1;
    }
    public int getCurrentAmpelFeldColor(int item){
    	// Returns -1 whenever the field ampelFeldFlag is negative, whatever item is passed.
    	if(ampelFeldFlag < 0) return -1;
    	for (int t=1;t<4;t++){
    		if (getAmpelFeldColor(item,t)!=-1) return getAmpelFeldColor(item,t); 
    	}
    	return -1;
    }  
    public int clearAmpelLight(int item){
    	for (int t=1;t<4;t++){
    		// Clears the enable bit of the first light holding a colour above 0. With no such
    		// light the result is -1.
    		if (getAmpelFeldColor(item,t)>0) return item&~(1<<(12+(t-1)));
    	}
    	return -1;
    }        
    public  boolean isColorChangerColor(int item){
        item = (item>>23)&0xf;
        if(item == 5) return true;
        return false;
    }
    public  int getAmpelColor(int item){
        // Ampel gates and fixed-colour changers both keep their colour in bits 19-22.
        return (item>>19)&0xf;
    }  
    public  int getColorChangerColor(int item){
        return (item>>19)&0xf;
    }      
    public boolean keyDown(Event e,int k){
    	// Every key goes to the password input, which acts only in the intro.
    	doPasswort(k);
    	return false;
    }
    public int checkPasswort(String passw){
    	// Scans the first azDerLevel passwords. A match selects that index and loads it at once,
    	// blocking until the server answers, and the input line shows " accept" or " denied".
    	for(int c=0;c<azDerLevel;c++){
    		if(pwdFeld[c].equals(passw)){
    			level = c;
    			loadLevel();
    			wrongPassw = 0;
    			eingabePasswort = " accept";
    			paintPasswort(true);
    			addClipRect(new Rectangle(0,0,382,382));
    			return c;
    		}
    	}
    	eingabePasswort = " denied";
    	paintPasswort(true);
    	addClipRect(new Rectangle(0,0,382,382));
    	wrongPassw++;
    	// The sixteenth wrong password makes the client leave.
    	if(wrongPassw == 16) master.sendLeave();
    	return -1;
    }
    public void doPasswort(int k){
    	if(gameStatus == 1){
    		// Accepts ASCII letters, digits, space, underscore and backspace; capitals are lowered
    		// by adding 32, so "Ab" is stored as " ab".
    		if((k>=97&&k<=122)||(k>=65&&k<=90)||k==8||k==32||k==95||(k>=48&&k<=57)){
    			if(isSoundOn()) playSound(8);
    			if(k>=65&&k<=90) k += 32;	//to lower case
    			// The limit of 21 counts the leading blank, so at most 20 characters can be typed.
    			if(k != 8 && eingabePasswort.length() < 21) eingabePasswort = eingabePasswort+(char)k;
    			//the input keeps its leading blank
    			if(k == 8 && eingabePasswort.length() > 1) eingabePasswort = eingabePasswort.substring(0,eingabePasswort.length()-1);
    			screen.drawImage(passwortBackground,0,passwortPosy+25,null);
    		}
    		if(k == 10){
    			// The leading blank is stripped before the check.
    			int welcherLevel = checkPasswort(eingabePasswort.substring(1,eingabePasswort.length()));
    			if(welcherLevel != -1) level = welcherLevel;
    			screen.drawImage(offImageIntro,0,0,null);
    		}
    		paintPasswort(true);
    		doRepaints();
    	}
    }
    public void paintPasswort(boolean changed){
    	// The input text starts 12 pixels left of the prompt and 25 pixels below it; a changed
    	// text is rendered again and fully loaded before drawing.
    	int px = passwortPosx-12;
    	int py = passwortPosy+25;
    	if(changed){
    		fontMaker.setColor(160,160,160);
    		if(passwortEingabe != null) passwortEingabe.flush();
    		passwortEingabe = fontMaker.createTextImage(eingabePasswort);
    		mt.addImage(passwortEingabe,1);
    		loadPic(passwortEingabe);
    	}
    	if(passwortEingabe != null) screen.drawImage(passwortEingabe,px,py,null);
    	screen.setColor(Color.white);
    	//cursor behind the input
    	screen.drawLine(passwortEingabe.getWidth(null)+px,passwortEingabe.getHeight(null)+py-2,passwortEingabe.getWidth(null)+10+px,passwortEingabe.getHeight(null)+py-2);
    	screen.drawLine(-1,-1,-5,-5);
    	addClipRect(new Rectangle(px,py,px+130,passwortEingabe.getHeight(null)+2));
    }
    public boolean mouseUp(Event e,int x,int y){
    	// Release coordinates are converted to board coordinates first. Releases decide the start,
    	// OK, back and next-level buttons, while presses only draw them pressed.
    	x = master.convert(x);
    	y = master.convert(y);
    	y -= topOff;
    	x -= leftOff;
    	if(fadeSoon > 0) return true;
    	if(startButton(x,y,true,false)) return true;
    	if(gameOverOk(x,y,true)) return true;
    	if(backButton(x,y,true)) return true;
    	if(nextLevelOk(x,y,true)) return true;
    	return false;
    }
    public boolean mouseMove(Event e,int x,int y){
    	// master.to gets the event first; if it consumes it, the panel repaints and stops.
    	if(master.to.mouseMove(x,y)){
    		repaint();
    		return true;
    	}
    	x = master.convert(x);
    	y = master.convert(y);
    	y -= topOff;
    	x -= leftOff;
    	// Hover highlighting of the start button starts only after run has finished drawing the
    	// intro.
    	if(!loading && startButton(x,y,false,true)) return true;
    	return true;
    }
    public boolean mouseDrag(Event e,int x,int y){
    	if(master.to.mouseDrag(x,y)){
    		repaint();
    		return true;
    	}
    	return true;
    }
    public boolean releaseFocus(int x,int y){
    	return false;
    }
    public boolean mouseDown(Event e,int x,int y){
    	if(master.to.mouseDown(x,y)){
    		repaint();
    		return true;
    	}
    	x = master.convert(x);
    	y = master.convert(y);
    	requestFocus();
    	// The back area at backx,backy, 80 by 30 in panel coordinates, ends the game and leaves,
    	// like the clock check in getCurrentTimeMillis.
    	if(x > backx && x < backx+80 && y > backy && y < backy+30){
    		gameStatus = 3;
    		score = 0;
    		live = -1;
    		doRestart = true;
    		master.sendLeave();
    		return true;
    	}
    	// Only clicks inside the board area continue; coordinates are then made board-relative.
    	if(x > leftOff && x < 610-leftOff){
    		if(y > topOff && y < 392-topOff){
    			y -= topOff;
    			x -= leftOff;
    			if(fadeSoon > 0) return true;
    			if(soundButton(x,y)) return true;
    			if(startButton(x,y,false,false)) return true;
    			if(gameOverOk(x,y,false)) return true;
    			if(backButton(x,y,false)) return true;
    			if(nextLevelOk(x,y,false)) return true;
    			// A click that hit no button goes to the drehkugel and then the first-class
    			// teleporter under the pointer; each checks its own cell type.
    			mouseat = 0;
    			mouseDownDrehkugel(e,x,y);
    			mouseat = 1;
    			mouseDownTeleporterFirstClass(e,x,y);
    			mouseat = 2;
    			if(gameStatus == 3 || gameStatus == 5) repaint();
    			return false;
    		}
    		return false;
    	}
    	return false;
    }
    public boolean gameOverOk(int x,int y,boolean state){
    	// Active in game over (3) and all-done (5). The release resets score and lives and sets
    	// doRestart, which makes run fade back to the intro.
    	if(gameStatus == 3 || gameStatus == 5){
    		if(state) drawOkButton(okButtonGox,okButtonGoy,state);
    		if(x > okButtonGox && x < okButtonGox+23 && y > okButtonGoy && y < okButtonGoy+21){
    			drawOkButton(okButtonGox,okButtonGoy,state);
    			if(state){
    				score = 0;
    				live = 3;
    				livebonus = 0;
    				if(isSoundOn()) playSound(12);
    				doRestart = true;
    			}
    			return true;
    		}
    	}
    	return false;
    }
    public boolean backButton(int x,int y,boolean state){
    	// Only after the final game over: resets lives and score and, through fadeSoon,
    	// prepareRestart replays the same level.
    	if(gameStatus == 3){
    		if(state) drawBackButton(backButtonx,backButtony,state);
    		if(x > backButtonx && x < backButtonx+23 && y > backButtony && y < backButtony+21){
    			drawBackButton(backButtonx,backButtony,state);
    			if(state){
    				live = 3;
    				livebonus = 0;
    				score = 0;
    				fadeSoon = 10;
    				drawScreenFeld(screen);
    				addClipRect(new Rectangle(34,154,312,102));
    				doRepaints();
    			}
    			return true;
    		}
    	}
    	return false;
    }
    public boolean nextLevelOk(int x,int y,boolean state){
    	// In state 4 the release schedules prepareLevel, which loads the index level already
    	// points to, the next level.
    	if(gameStatus == 4){
    		if(isSoundOn()) playSound(12);
    		if(state) drawOkButton(okButtonx,okButtony,state);
    		if(x > okButtonx && x < okButtonx+23 && y > okButtony && y < okButtony+21){
    			drawOkButton(okButtonx,okButtony,state);
    			if(state){
    				fadeSoon = 10;
    				drawScreenFeld(screen);
    				addClipRect(new Rectangle(34,154,312,102));
    				doRepaints();
    			}
    			return true;
    		}
    	}
    	return false;
    }
    public boolean startButton(int x,int y,boolean state,boolean sendFromMouseMove){
    	// Hovering draws the highlighted button once and leaving restores the panels. Only a
    	// release (state true, not from a move) starts the game by setting fadeSoon.
    	if(gameStatus == 1){
    		if(x > startButtonx && x < startButtonx+123 && y > startButtony && y < startButtony+53){
    			if(sendFromMouseMove && !startButtonState){
    				screen.drawImage(startButton,startButtonx,startButtony,null);
    				addClipRect(new Rectangle(startButtonx,startButtony,133,63));
    				startButtonState = true;
    				doRepaints();
    				return false;
    			}
    			if(state && !sendFromMouseMove) fadeSoon = 10;
    			return true;
    		}
    		if(sendFromMouseMove && startButtonState){
    			startButtonState = false;
    			screen.drawImage(space,0,0,null);
    			drawRaster();
    			addClipRect(new Rectangle(startButtonx,startButtony,133,63));
    			doRepaints();
    			return false;
    		}
    	}
    	return false;
    }
    public boolean soundButton(int x,int y){
    	// The hit area matches drawSoundOnOff's box, 9 pixels wider when sound is off. Any click
    	// in the intro redraws the intro background there.
    	if(gameStatus == 1){
    		int mehr = 0;
    		if(isSoundOn() == false) mehr = 9;
    		if(x > soundPosx+68 && x < soundPosx+53+42+mehr && y > soundPosy && y < 15+soundPosy){
    			boolean on = isSoundOn();
    			on = !on;
    			screen.drawImage(offImageIntro,0,0,null);
    			addClipRect(new Rectangle(soundPosx+68,soundPosy,216,15));
    			doRepaints();
    			return true;
    		}
    		screen.drawImage(offImageIntro,0,0,null);
    		addClipRect(new Rectangle(soundPosx+68,soundPosy,36,15));
    		doRepaints();
    	}
    	return false;
    }
    public void prepareLevel(){
    	// Copies the current screen to ima, loads index level and draws it into imb, then prepares
    	// a soft fade between them. State 2 lets run leave the intro loop.
    	if(level == -1) return;
    	fadeStep = 0;
    	fadeStepAdder = 1;
    	// ima holds the picture before the change and imb the one after it.
    	ima.getGraphics().drawImage(offImage,0,0,null);
    	loadLevel();
    	drawScreenFeld(screen);
    	imb.getGraphics().drawImage(offImage,0,0,null);
    	prepareFadingPic(ima,imb,true);
    	gameStatus = 2;
    }
    /**
     * Steps level back so that newLevel's increment returns to the same level, which newLevel then
     * reloads, index 0 included.
     */
    public void prepareRestart(){
    	fadeStep = 0;
    	fadeStepAdder = 1;
    	ima.getGraphics().drawImage(offImage,0,0,null);
    	// The board is drawn before newLevel reloads it, so imb still shows the board as it was
    	// when the level was lost.
    	level--;
    	drawScreenFeld(screen);
    	imb.getGraphics().drawImage(offImage,0,0,null);
    	prepareFadingPic(imb,ima,false);
    	gameStatus = 2;
    }
    public void prepareReload(){
    	// Resets to the intro with level 0 and an empty password line. The fade goes from the game
    	// picture (ima) to the rebuilt intro (imb).
    	doRestart = false;
    	fadeStep = 0;
    	fadeStepAdder = 1;
    	fadeSoon = 0;
    	fadeFlag = true;
    	gameStatus = 1;
    	level = 0;
    	ima.getGraphics().drawImage(offImage,0,0,null);
    	rasterIntroImage();
    	eingabePasswort = " ";
    	paintPasswort(true);
    	drawSoundOnOff(soundPosx,soundPosy);
    	imb.getGraphics().drawImage(offImage,0,0,null);
    	prepareFadingPic(imb,ima,false);
    }
    public void mouseDownTeleporterFirstClass(Event e,int xx,int yy){
    	// Each click moves this teleporter's destination to the next teleporter cell and moves its
    	// colour mark with it.
    	int ssx = xx/32;
    	int ssy = yy/32;
    	if(isTeleporterFirstClass(screenFeld[ssy][ssx])){
    		if(isSoundOn()) playSound(10);
    		int dx = getDestinationx(screenFeld[ssy][ssx]);
    		int dy = getDestinationy(screenFeld[ssy][ssx]);
    		int nr = getTeleporterNr(screenFeld[ssy][ssx]);
    		//remove the mark from the current destination
    		if(dx > 0 || dy > 0){
    			int item = screenFeld[dy][dx];
    			// Bit nr in the destination's low byte is what drawLander and drawPorter paint as
    			// this teleporter's colour.
    			item &= ~(1<<nr);
    			screenFeld[dy][dx] = item;
    			paintFeld[dy][dx] = 1;
    			addClipRect(new Rectangle(dx*32,dy*32,32,32));
    		}
    		int y = dy;
    		int x = dx;
    		int item;
    		//search the next teleporter as new destination
    		do{
    			teleporterat++;
    			// Scans row by row from the old destination, wrapping from column 11 to the next
    			// row and from row 11 to row 0. Destination (11,4) is followed by a check of
    			// (0,5).
    			x++;
    			if(x==12){x=0;y++;}
    			if(y==12) y=0;
    			item = screenFeld[y][x];
    		}while(!isTeleporter(item));
    		item |= 1<<nr;
    		screenFeld[y][x] = item;
    		// Writes the found cell into this teleporter's destination bits.
    		setDestination(x,y,ssx,ssy);
    		addClipRect(new Rectangle(x*32,y*32,32,32));
    		paintFeld[y][x] = 1;
    		doRepaints();
    	}
    }
    public synchronized void mouseDownDrehkugel(Event e,int x,int y){
    	// Only in state 2, and only on a drehkugel cell.
    	if(gameStatus == 2){
    		int posx = x;
    		int posy = y;
    		int posx2 = posx/32;
    		int posy2 = posy/32;
    		if(istDrehKugel(posx2,posy2)){
    			int offx = posx-posx2*32;
    			int offy = posy-posy2*32;
    			int wo = 0;
    			//right click turns the drehkugel
    			if(e.metaDown() && getDrehWert(posx2,posy2) == 0){
    				incDrehWert(posx2,posy2);
    				if(isSoundOn()) playSound(11);
    			}
    			//left click shoots a ball out of the clicked side
    			if(!e.metaDown() && !kugelArrayVoll()){
    				// The clicked edge band picks the slot: top band north, bottom south, left
    				// west, right east. Each needs a neighbour that is not empty, not a wall and
    				// has an opening toward this cell; a later match overrides an earlier one.
    				int teil = screenFeld[posy2-1][posx2];
    				if(offx >= 11 && offx <= 22 && offy <= 11 && !istMauer(teil) && !isKanalW(teil) && istKanalEcke(teil) != 3 && istKanalEcke(teil) != 2 && teil != 0) wo = 1;
    				if(posy2+1 < 12){
    					teil = screenFeld[posy2+1][posx2];
    					if(offx >= 11 && offx <= 22 && offy >= 22 && !istMauer(teil) && !isKanalW(teil) && istKanalEcke(teil) != 0 && istKanalEcke(teil) != 1 && teil != 0) wo = 3;
    				}
    				if(posx2-1 >= 0){
    					teil = screenFeld[posy2][posx2-1];
    					if(offx <= 11 && offy >= 11 && offy <= 22 && !istMauer(teil) && !isKanalS(teil) && istKanalEcke(teil) != 2 && istKanalEcke(teil) != 1 && teil != 0) wo = 4;
    				}
    				if(posx2+1 < 12){
    					teil = screenFeld[posy2][posx2+1];
    					if(offx >= 22 && offy >= 11 && offy <= 22 && !istMauer(teil) && !isKanalS(teil) && istKanalEcke(teil) != 0 && istKanalEcke(teil) != 3 && teil != 0) wo = 2;
    				}
    				// Exit points sit at the slot positions: north (11,0), east (21,10), south
    				// (11,21), west (0,10).
    				int newKugelPosx = posx2*32;
    				int newKugelPosy = posy2*32;
    				int item = screenFeld[posy2][posx2];
    				int col = getFarbeInDrehkugel(item,wo);
    				// With no matching edge, wo stays 0 and the colour lookup gives -1, so nothing
    				// is fired; an empty slot gives 0 and is skipped too.
    				if(col > 0){
    					if(isSoundOn()) playSound(13);
    					screenFeld[posy2][posx2] = delFarbeInDrehkugel(item,wo);
    					int directionx = 0;
    					int directiony = 0;
    					if(wo == 1){
    						directiony = -1;
    						newKugelPosx += 11;
    					}
    					if(wo == 2){
    						directionx = 1;
    						newKugelPosy += 10;
    						newKugelPosx += 21;
    					}
    					if(wo == 3){
    						directiony = 1;
    						newKugelPosy += 21;
    						newKugelPosx += 11;
    					}
    					if(wo == 4){
    						directionx = -1;
    						newKugelPosy += 10;
    						newKugelPosx += 0;
    					}
    					newKugel(newKugelPosx,newKugelPosy,directionx,directiony,col);
    					paintFeld[posy2][posx2] = 1;
    					addClipRect(new Rectangle(posx2*32,posy2*32,32,32));
    					doRepaints();
    				}
    			}
    		}
    	}
    }
    FontMaker fontMaker,fontMakerBig;
    ServerCon serverCon;
    Graphics screen;
    Image offImage,offImageIntro,kule,kanalW,kanalS,drehKugel,closedDrehKugel,kanalK,mauer,timeBalken,levelTimeI,startLevelPic,letters,lettersBig,space,balkenOben,scoreI,timePic,scorePic,gameOverPic,readyForNextLevel,ok,yourPasswordIs,dasPasswort;
    Image passwortEingabe,passwortBackground,startButton,ima,imb,imErg,fadedSchrift,hintergrund,teleporterFirstClass,enterPasswort,levelPic,soundOnOffPic,loadingPic,onlyOneColor,colorChanger,bonusPic,bonusBonus,back; 
	/**
	 * Index 0 is the plain ball and 1 to 6 the colours.
	 */
	Image kugel[] = new Image[8];
	Image soundOnOffButton[] = new Image[2];
	Image teleporterMask[] = new Image[2];
	/**
	 * Rows are colour minus one and columns the glow counter 1 to 8.
	 */
	Image kugelnBright[][] = new Image[6][9];
	Image pfeil[] = new Image[5];
	Image line[] = new Image[10];
	Image kanalEcken[] = new Image[4];	
	Image kanalT[] = new Image[4];			
	Color teleporterColor[] = new Color[10];
	Color mauerColor = new Color(82,82,84);
	/**
	 * Holds 120 passwords, while checkPasswort scans the first azDerLevel of them.
	 */
	String pwdFeld[] = new String[120]; 
	String eingabePasswort = " ";
	int wrongPassw = 0;
    MediaTracker mt;    
    /**
     * leftOff and topOff place the 384-pixel board inside the 610 by 392 panel; addClipRect and
     * the mouse handlers add or remove them.
     */
    int backx = 515,backy = 50,topOff = 4,leftOff = 113,level = 0,live,livebonus,backButtonx = 320,backButtony = 165;
    long levelMaxTime,levelStartTime,ampelkTime,ampelkMaxTime;
    int leftTimeOld = 0,timePosx = 250,timePosy = 3,scorePosx = 10,scorePosy = 3,score = 0,bonus = 0,balkenPosx = 0;
    /**
     * -1 means no ampel field or no cross; ampelKreuzFlag -2 means the cross is solved and
     * waiting.
     */
    int ampelFeldFlag,ampelKreuzFlag,ampelKreuzPosx = -1,ampelKreuzPosy = -1;
    long balkenTicks,balkenMaxTicks;
    boolean loading = true;
    final static int sx = 12;
    final static int sy = 12; 
    /**
     * Always indexed [y][x]: row first, then column.
     */
    int[][] screenFeld = new int[sx][sy];
    /**
     * Only state 2 runs the game logic and timers.
     */
    int gameStatus = 1; //1 = intro  2 = game  3 = game over 4 = next level 5 = all level fertig
    int okButtonx = 175,okButtony = 220,okButtonGox = 175,okButtonGoy = 220,levelPosx = 250,levelPosy = 30;
    int passwortPosx = 30,passwortPosy = 5,soundPosx = 27,soundPosy = 56;
    boolean startButtonState = false;
    int startButtonx=232,startButtony=211;
    boolean doRestart = false,fadeFlag = false;
    /**
     * azDerLevel is the level count checked by checkPasswort and incBrightCounter.
     */
    int fadeSoon = 0,fadeStep,fadeStepAdder,fadeStepCopy,fadeStepAdderCopy,lineCounter = 5,amongLineCounter = 0,azDerLevel = 100;	
    /**
     * Dirty flags per cell; drawGame redraws flagged cells and clears every flag.
     */
    int paintFeld[][] = new int[sx][sy]; 
    /**
     * Four ball slots, so at most four balls run at once.
     */
    int kugeln[] = new int[4];
    /**
     * Rectangles queued by addClipRect in panel coordinates, drained by doRepaints.
     */
    Vector clipRecPos = new Vector();   
    /**
     * getDirectionx and getDirectiony return plus or minus this value, and the centre window in
     * getItemUeberKugel narrows or widens with it.
     */
    int kugelStep = 2;  		//--pxl pro Takt
    int startKugelx = 0;
   	int startKugely = 0;
    int startKugelStep = 0;
    int startKugelCol = -1;
   	int startKugelColNext = 0; 
   	int erlaubteStartFarben;
   	int fadePosx=45,fadePosy=275;
   	int paintMode = 0;
   	Fade fadePic,fadeSchrift;
   	Brightness brightness;
   	Image backGround;
   	ImageFilter cropFilter;   	    		
	/**
	 * Offsets of the north ball for turn values 0 to 7; the other three slots use the same values
	 * mirrored and swapped.
	 */
	int drehTabx[] = {10,12,14,16,17,18,19,20};
    int drehTaby[] = {0,0,1,2,3,4,5,6};
}
