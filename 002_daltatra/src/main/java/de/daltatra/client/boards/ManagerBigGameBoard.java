/*
 * Renders a lobby panel for browsing games and rooms, and turns the player's clicks into requests
 * to the server. Incoming messages reach getData: 990 loads the game and category catalog into
 * parallel arrays and packed tab lists, 991 loads the room list as EinRaum objects, 992 loads
 * wrapped info text, and 995–997 delete, add or replace single rooms. mouseMove records hover
 * state and a horizontal scroll percentage, mouseDown turns clicks into outgoing messages (991
 * navigation, 992 info text, 1 chat commands), and paint draws everything into the master's
 * offscreen graphics. initPics must run before paint because it loads dispImg. paint must run
 * before any room arrives because it sets backG, which EinRaum uses to measure names. paint also
 * writes gcX, gcY and gcW, which mouseDown reads.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.util.TextRectangle;
import de.IntVector;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ManagerBigGameBoard extends LocalPanel implements ClientPanel {
    long lastUsed = 0;
    Color darkblue = new Color(0x0a0ad5);
	Color lightblue = new Color(0x40a5e3);
	Font fontSmall = new Font("Helvetica", Font.PLAIN, 11);
	Font fontText = new Font("Helvetica", Font.PLAIN, 12);
	Font halfFontText = new Font("Helvetica", Font.PLAIN, 8);
	/**
	 * Scale factors indexed by mode(); initPics sets every layout value to base*scale/4, so mode 1
	 * gives half size, mode 2 three quarters and mode 3 the base pixel values.
	 */
	int[] modeScales = {0,2,3,4};
	/**
	 * Assigned only in paint; the EinRaum constructor and mouseMove measure text with it, so they
	 * need a paint to have happened first.
	 */
	Graphics backG;
	/**
	 * Filled in imgNames order: 0 is drawn as the background, 3 is sliced into tab strips, 4 is
	 * the info bubble, 5 the person icon, and 2, 6 and 7 are the room button images.
	 */
	Image dispImg[];
	/**
	 * Set by loadImages to 3 when the catalog has fewer than 10 entries and to 4 otherwise.
	 */
	int size=1;
	/**
	 * This and the following spiele arrays are parallel, indexed by catalog entry, and rebuilt by
	 * message 990; spieleAngebot holds each entry's key after parsing.
	 */
	String spieleAngebot[];
	String spieleLabel[];
	String spielePicture[];
	String spieleInfo[];
	String spieleOptions[];
	String spieleTexte[];
	EinRaum raeume[];
	int spieleAmount[];
	Vector infoText;
	boolean noButtonMode = false;
	boolean imagesLoaded = false;
	boolean spielAuswahl = true;
	int toDisp =0;
	boolean needScroll = false;
	int topLeft = 0;
	String chatter[][] = new String[4][16];
	boolean runningGame[] = new boolean[4];
	int anzChatter[] = new int[4];
	int bildChatter[][] = new int[4][16];
	String mitSpieler[][] = new String[4][8];
	int anzSpieler[] = new int[4];
	int bildSpieler[] [] = new int[4] [8];
	int spielNr = 0;
	int overIcon = -1;
	String spielSel ="";
	String manStr[];
	String openManStr[];
	String imgNames[] = {"bg.jpg","game.png","watch.png","reiter.png","info.gif","mann.png","play.png","open.png"};
	/**
	 * spielListe holds plain catalog indices of games. catListe and subListe hold packed ints: the
	 * low 8 bits are an entry index (0xff means Back), and the bits above hold the cumulative
	 * right edge in pixels of that tab within its tab string.
	 */
	IntVector spielListe = new IntVector(5);
	IntVector catListe = new IntVector(5);
	IntVector subListe = new IntVector(5);
	Hashtable manImg = new Hashtable();
	String style = "BSW";
	String selPath = "/";
	int wahlSel=-1;
	int	anzSpiele = 0;
	/**
	 * First spielListe position reachable by the previous/next buttons and the chooser; position 0
	 * is skipped when browsing.
	 */
	int startId = 1;
	String categories = "Familien Spiele | Funspiele | Alle Spiele ";
	String singleGameMode="N";
	
	MediaTracker tracker = new MediaTracker(this);
	/** Linker Rand der Kategorienleiste */
	int catLeft = 72;
	/** Width of Rectangle for the left text */
	int infoWi = 600;
	/** Position for info text box. */
	int infTextX = 388;
	int infTextY = 188;
	/** Absolute x-Koordinate der großen Bildschirmfläche. */
	int gameX = 32;
	int gameY = 158;
	int gameW = 320;
	int gameH = 204;
	
	int topMenuY = 120;
	int topMenuH = 32;
	int topMenuOff = 1070;
	
	int bottomMenuY = 394;
	int bottomMenuH = 32;
	int bottomMenuOff = 1194;
	
	int button1X = 32;
    int button1Y = 378;
    int button1W = 32;
    int button1H = 32;
    int buttonRectY = 380;
    int button2X = 70;
    int button2Y = 378;
    int button2W = 32;
    int button2H = 32;
    int button3X = 108;
    int button3Y = 378;
    int button3W = 240;
    int button3H = 32;
	int openGameDX = 172;
	int openGameDY = 110;
	int backX = 120;
	int backY = 70;
	int infoX = 1180;
	int infoW = 40;
	int infoY = 460;
	int infoH = 30;
	int infoLineH = 24;
	/** Absolute x-Koordinate des ersten Buttons im Auswahl-Fenster */
	int raumX = 36;
	/** Absolute y-Koordinate des ersten Buttons im Auswahl-Fenster */
	int raumY = 440;
	int raumW = 164;
	int raumH = 160;
	int raumBY = 114; // y-Abstand des Buttons im Raum
	int raumBH = 32;
	int scrW = 1220;
	/** Absolute x-Koordinate des Infoblase */
	int infBlaseX = 986;
	/** Absolute y-Koordinate des Infoblase */
	int infBlaseY = 176;
	int infBlaseW = 166;
	int infBlaseH = 158;
	int raumButX = 38;
	int raumButW = 160;
	int raumButH = 30;
	int raumButR = 8;
	/** Baseline of the first text of the info text. */
	int bottomTextX = 50;
	int bottomTextY = 460;
	int small1 = 2;
	int catW = 26;
	int catW1 = 120;
	int wahlW = 46;
	int wahlW2 = 54;
	int wahlU1 = 68;
	int wahlU2 = 114;
	int wahlU3 = 1102;
	int wahlYU = 392;
	int openGameY = 412;
	int openGameX = 112;
	int openGameMaxW = 1208;
	int openGameLeft = 6;
	int openGameAcht = 16;
	int raumLX = 4;
	int raumLY = 72;
	int raumLYF = 98;
	int raumLXF = 24;
	/**
	 * Option labels of the current game, split from a comma list by setAuswahlen; wahlSel and
	 * wahlOver index into it.
	 */
	String[] auswahlen = null;
	int blinkPhase = 0;
	/**
	 * Position in spielListe of the game shown in the large picture area and described in the info
	 * panel.
	 */
	int spielSwitch = 0;
	boolean openGameChooser = false;
	/**
	 * Hovered bottom button: 0, 1 or 2 for the three button rectangles, -1 for none.
	 */
	int theButton = -1;
	boolean infoMode=false;
	
	String id="";
	int displayId = -1;
	boolean infoOver = false;
	
	/**
	 * Horizontal scroll of the category strip and game chooser, 0 to 100, derived from the mouse x
	 * in mouseMove.
	 */
	int prozent = 0;
	/**
	 * rSel is the hovered room tile and bSel the hovered room button, both as indexes into raeume,
	 * or -1.
	 */
	int rSel = -1;
	int bSel = -1;
	int catSel = -1;
	int wahlOver = -1;
	/**
	 * Chooser panel origin and width as last drawn by paint, read by mouseDown for hit testing.
	 */
	int gcX;
	int gcY;
	int gcW;
	int gcH;

	String texte[] = new String[6];
	String wahlTyp = "";
	int infoTextPage = 0;
	
	/**
	 * One room parsed from a pipe string laid out as number, game id, game name, room name,
	 * maximum players, user count, then one token per user. Each user token carries a status
	 * marker at index 1 and the visible name from index 2.
	 */
	class EinRaum {
		String spielID;
		String name;
		String raumNr;
		String raumSpiel ;
		String raumName ;
		String minMax ;
		String texte[] = new String[8];
		int anzChatter = 0;
		int anzSpieler = 0;
		boolean runningGame = false;
		boolean mayJoin = false;
		String mitspieler = "";
		String mitspieler2 = "";
		String chatter = "";
		String chatter2 = "";
		int maxSpieler=-1;
		boolean zusehen,einsteigen,eroeffnen;
		/**
		 * Overload, not Object.equals; two rooms match on raumNr alone, which is what replaceIt
		 * and deleteId rely on.
		 */
		public boolean equals(EinRaum e) {
			if(raumNr.equals(e.raumNr)) return(true);
			return(false);
		}
		/**
		 * Also ensures this room's game images are cached, so every parsed room may block on image
		 * loading.
		 */
		public EinRaum(String raum) {
			StringTokenizer st = new StringTokenizer(raum,"|");
			raumNr = st.nextToken();
			spielID = st.nextToken();
			getRoomGameImg(spielID);
			raumSpiel= st.nextToken();
			raumName= st.nextToken();
			maxSpieler = Integer.parseInt(st.nextToken());
			minMax = "2-"+maxSpieler;
			if(maxSpieler==2) minMax = "2";
			texte[0] = "Spiel: "+raumSpiel+" für " + minMax + " Spieler" ;
			texte[1] = "Raum: "+raumName+" ["+raumNr+"]";
			int usrAnz = Integer.parseInt(st.nextToken());
			for(int u=0;u<usrAnz;u++) {
				String nam = st.nextToken();
				// Cases fall through on purpose: '+' marks a running game and also sets mayJoin
				// and counts a player, '*' sets mayJoin and counts a player, and '#' only counts a
				// player. '-' counts a viewer.
				switch(nam.charAt(1)) {
					case '+': runningGame=true;
					case '*': mayJoin=true;
					case '#': anzSpieler++;
					          // anzSpieler is already incremented, so only players 1 to 7 are
					          // listed. From the eighth on, the player count keeps growing and the
					          // case falls into the viewer branch, so such a user raises both
					          // anzSpieler and anzChatter.
					          if(anzSpieler<8) {
					          	// Names go to the second line once appending to the first would
					          	// exceed infoWi pixels. Only the first line is measured, so a
					          	// later short name can still land on the first line.
					          	if(backG.getFontMetrics(fontText).stringWidth(mitspieler+", "+nam.substring(2))>infoWi)
					          	  mitspieler2 += ", "+ nam.substring(2);
					          	else
					              mitspieler += ", "+ nam.substring(2);
					          	break;
					          }
					          // ab dem achten Spieler als Zuseher weiterzählen
					case '-': anzChatter++;
					          if(anzChatter < 16) {
					          	if(backG.getFontMetrics(fontText).stringWidth(chatter+", "+nam.substring(2)) > infoWi)
  					          	  chatter2 += ", "+ nam.substring(2);
  					          	else
					              chatter += ", " +nam.substring(2);
					          	}
					          break;
				}
			}
			// Parsed as (players present and not joinable) or running. For example, a running game
			// with 2 players can be watched, and an idle room with 1 player and no '*' marker can
			// also be watched.
			if((anzSpieler>0) && !mayJoin || runningGame) zusehen=true;
			// Joining needs a free seat, a joinable marker and no running game; e.g. 3 of 4
			// players with a '*' user gives einsteigen. More than one of the three flags can be
			// true at once.
			if((anzSpieler<maxSpieler) && mayJoin && !runningGame) einsteigen=true;
			if(anzSpieler==0 && !runningGame) eroeffnen=true;
			texte[2] = "Status: "+(runningGame?"Laufendes Spiel":"Wartend");
			int c=3;
			texte[c++] = (mitspieler.length()>2)?("Mitspieler: "+mitspieler.substring(2)):null;
			if(mitspieler2.length()>2) texte[c++] = mitspieler2.substring(2);
			texte[c++] = (chatter.length()>2)?("Zuseher: "+chatter.substring(2)):null;
			if(chatter2.length()>2 && c<=5) texte[c++] = chatter2.substring(2);
		}
	}
	
	public ManagerBigGameBoard(){
	    panelName = "Manager";
	}
	
	
	/**
	 * Modes 1 and 2 are always offered; mode 3 only when Client.standAlone is set.
	 */
	public boolean hasMode(int mode) {
		if(mode == 1) return(true);
		if(mode == 2) return(true);
		if(Client.standAlone && mode == 3) return(true);
		return(false);
	}
	/**
	 * Switching boards rebuilds the layout and images for the current mode.
	 */
	public void changeBoard(BaseBoard old) {
		initPics();
	}
	/**
	 * Integer arithmetic truncates each value: in mode 2 (scale 3), gameX becomes 32*3/4 = 24,
	 * small1 becomes 2*3/4 = 1, and fontSmall becomes 22*3/4 = 16 points.
	 */
	public void initPics() {
		fontSmall = new Font("Helvetica", Font.PLAIN, 22*modeScales[mode()] / 4);
		fontText = new Font("Helvetica", Font.PLAIN, 24*modeScales[mode()] / 4);
		halfFontText = new Font("Helvetica", Font.PLAIN, 16*modeScales[mode()] / 4);
		catLeft = 72*modeScales[mode()] / 4;
		infoWi = 600*modeScales[mode()] / 4;
		infTextX = 388*modeScales[mode()] / 4;
		infTextY = 188*modeScales[mode()] / 4;
		gameX = 32*modeScales[mode()] / 4;
		gameY = 158*modeScales[mode()] / 4;
		gameW = 320*modeScales[mode()] / 4;
		gameH = 204*modeScales[mode()] / 4;
		topMenuY = 120*modeScales[mode()] / 4;
		topMenuH = 32*modeScales[mode()] / 4;
		topMenuOff = 1070*modeScales[mode()] / 4;
		bottomMenuY = 394*modeScales[mode()] / 4;
		bottomMenuH = 32*modeScales[mode()] / 4;
		bottomMenuOff = 1194*modeScales[mode()] / 4;
		button1X = 32*modeScales[mode()] / 4;
		button1Y = 378*modeScales[mode()] / 4;
		button1W = 32*modeScales[mode()] / 4;
		button1H = 32*modeScales[mode()] / 4;
		buttonRectY = 380*modeScales[mode()] / 4;
		button2X = 70*modeScales[mode()] / 4;
		button2Y = 378*modeScales[mode()] / 4;
		button2W = 32*modeScales[mode()] / 4;
		button2H = 32*modeScales[mode()] / 4;
		button3X = 108*modeScales[mode()] / 4;
		button3Y = 378*modeScales[mode()] / 4;
		button3W = 240*modeScales[mode()] / 4;
		button3H = 32*modeScales[mode()] / 4;
		openGameDX = 172*modeScales[mode()] / 4;
		openGameDY = 110*modeScales[mode()] / 4;
		backX = 120*modeScales[mode()] / 4;
		backY = 70*modeScales[mode()] / 4;
		infoX = 1180*modeScales[mode()] / 4;
		infoW = 40*modeScales[mode()] / 4;
		infoY = 460*modeScales[mode()] / 4;
		infoH = 30*modeScales[mode()] / 4;
		infoLineH = 24*modeScales[mode()] / 4;
		/** Absolute x-Koordinate des ersten Buttons im Auswahl-Fenster */
		raumX = 36*modeScales[mode()] / 4;
		raumY = 440*modeScales[mode()] / 4;
		raumW = 164*modeScales[mode()] / 4;
		raumH = 160*modeScales[mode()] / 4;
		raumBY = 114*modeScales[mode()] / 4; // y-Abstand des Buttons im Raum
		raumBH = 32*modeScales[mode()] / 4;
		scrW = 1220*modeScales[mode()] / 4;
		/** Absolute x-Koordinate des Infoblase */
		infBlaseX = 986*modeScales[mode()] / 4;
		infBlaseY = 176*modeScales[mode()] / 4;
		infBlaseW = 166*modeScales[mode()] / 4;
		infBlaseH = 158*modeScales[mode()] / 4;
		raumButX = 38*modeScales[mode()] / 4;
		raumButW = 160*modeScales[mode()] / 4;
		raumButH = 30*modeScales[mode()] / 4;
		raumButR = 8*modeScales[mode()] / 4;
		bottomTextX = 50*modeScales[mode()] / 4;
		bottomTextY = 460*modeScales[mode()] / 4;
		small1 = 2*modeScales[mode()] / 4;
		catW = 26*modeScales[mode()] / 4;
		catW1 = 120*modeScales[mode()] / 4;
		wahlW = 46*modeScales[mode()] / 4;
		wahlW2 = 54*modeScales[mode()] / 4;
		wahlU1 = 68*modeScales[mode()] / 4;
		wahlU2 = 114*modeScales[mode()] / 4;
		wahlU3 = 1102*modeScales[mode()] / 4;
		wahlYU = 392*modeScales[mode()] / 4;
		openGameY = 412*modeScales[mode()] / 4;
		openGameX = 112*modeScales[mode()] / 4;
		openGameMaxW = 1208*modeScales[mode()] / 4;
		openGameLeft = 6*modeScales[mode()] / 4;
		openGameAcht = 16*modeScales[mode()] / 4;
		raumLX = 4*modeScales[mode()] / 4;
		raumLY = 72*modeScales[mode()] / 4;
		raumLYF = 98*modeScales[mode()] / 4;
		raumLXF = 24*modeScales[mode()] / 4;

		// The eight board images share tracker id 5 and are waited for here, so this call blocks
		// until they finish. Load exceptions are swallowed.
		dispImg = new Image[imgNames.length];
		for(int i=0;i<imgNames.length;i++) {
			dispImg[i] = getImage(mode()+"/"+style+"_"+imgNames[i]);
			tracker.addImage(dispImg[i],5);
		}
		try {
			tracker.checkID(5,true); tracker.waitForID(5);
		}catch(Exception e) {}
		// The "neutral" images are the fallback room tiles used by paint when a room's own images
		// are missing or single game mode is on.
		getRoomGameImg("neutral");
		
		// After the layout is rebuilt, a 991 message carrying the style path and this panel's
		// class name goes to the server.
		Data dat = master.makeData(991);
		dat.v.addElement("/"+style);
		dat.v.addElement("ManagerBigGameBoard");
		master.sendDataObject(dat);
	}
	
	/**
	 * Resets to the game selection view and reads the style and no-button parameters before
	 * initPics, because image paths depend on style. ManagerStyle defaults to "BSW".
	 */
	protected boolean localInit() {
		topLeft = 0;
		spielAuswahl = true;
		style = master.med.getParameter("ManagerStyle");
		if(style == null) style = "BSW";
		noButtonMode = master.med.getParameter("ManagerNoButton") != null;
		initPics();
		return(true);
	}

	/**
	 * Caches a room's normal and "_aktiv" images under nr and nr+"_aktiv", trying .png then .gif,
	 * and waits on tracker id 9. The cache check looks only at the normal key, so a missing normal
	 * image is looked up again on every call.
	 */
	public void getRoomGameImg(String nr) {
		if(manImg.get(nr)==null) {
			Image im = getImage2Local("manPics","spiele"+style+"/"+nr+".png");
			if(im==null) im = getImage2Local("manPics","spiele"+style+"/"+nr+".gif");
			tracker.addImage(im,9);
			if(im!= null) manImg.put(nr,im);
			im = getImage2Local("manPics","spiele"+style+"/"+nr+"_aktiv.png");
			if(im==null) im = getImage2Local("manPics","spiele"+style+"/"+nr+"_aktiv.gif");
			tracker.addImage(im,9);
			if(im!= null) manImg.put(nr+"_aktiv",im);
			try {
				tracker.checkID(9,true); tracker.waitForID(9);
			}catch(Exception e) {}
		}
	}
	/**
	 * Starts loading each catalog entry's picture under tracker id 10+i without waiting;
	 * drawTheGame later checks that id to decide whether the picture is ready.
	 */
	public void loadImages() {
		master.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		imagesLoaded = false;
		if(spieleAngebot==null) return;
		manStr = new String[spieleAngebot.length];
		openManStr = new String[spieleAngebot.length];
		for(int i=0;i<spieleAngebot.length;i++) {
			// The picture field is a comma list: the first name is the normal picture, the
			// optional second one is the hover picture.
			StringTokenizer fileName = new StringTokenizer(spielePicture[i],",");
			String fNam = fileName.nextToken();
			// Names not ending in ".gif" get ".jpg" appended: "chess" becomes "chess.jpg", while
			// "x.png" becomes "x.png.jpg".
			if(!fNam.endsWith(".gif"))
			    fNam = fNam + ".jpg";
			manStr[i] = fNam;
			
			if(manImg.get(fNam)==null) {
				Image im = getImageLocal("spiele"+style+"/"+fNam);
				tracker.addImage(im,10+i);
				if(im!= null) manImg.put(fNam,im);
			}
			if(fileName.hasMoreTokens()) {
				String fnm = fileName.nextToken();
				openManStr[i] = fnm;
				if(manImg.get(fnm)==null) {
					Image im = getImageLocal("spiele"+style+"/"+fnm);
					tracker.addImage(im,10+i);
					if(im!= null) manImg.put(fnm,im);
				}
			}
			// Passing true starts loading the images for this id but does not block.
			tracker.checkID(10+i,true);
		}
		// Fewer than 10 entries give size 3, 10 to 16 give size 4, and more than 16 give size 4
		// with needScroll set.
		needScroll = false;
		if(spieleAngebot.length < 10) size = 3;
		else {
			size = 4;
			if(spieleAngebot.length > 16) needScroll = true;
		}
		imagesLoaded = true;

		master.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	
	/**
	 * Dispatches on message type; element 0 of dat.v carries the main payload in every handled
	 * case except 990, which carries the path first.
	 */
	public void getData(int typ,Data dat) {
		int c=0;
		switch(typ) {
			// Replaces the whole catalog: the path, then a String array of entries laid out as
			// key, label and picture, then options, info-text options and any further fields,
			// which are joined into spieleInfo.
			case 990: // Spieleauswahl zurück
				infoText = null;
				infoMode = false;
				spielSwitch = 0;
				selPath = (String)dat.v.elementAt(c++);
				spielSel = "";
				System.out.println("SelPath"+selPath);
				anzSpiele = 0;
				categories = "";
				spielListe.removeAllElements();
				catListe.removeAllElements();
				spieleAngebot = (String[])dat.v.elementAt(c++);
				spieleLabel = new String[spieleAngebot.length];
				spieleInfo = new String[spieleAngebot.length];
				spielePicture = new String[spieleAngebot.length];
				spieleOptions = new String[spieleAngebot.length];
				spieleTexte = new String[spieleAngebot.length];
				spieleAmount = new int[spieleAngebot.length];
				for(int i=0;i<spieleAngebot.length;i++) {
					StringTokenizer st = new StringTokenizer(spieleAngebot[i],"|");
					System.out.println("Angebot:"+spieleAngebot[i]);
					// Entries with fewer than three fields are treated as folders: their label is
					// the key without its first character, and they join no list, so they are
					// neither shown as games nor as tabs.
					if(st.countTokens()>=3) {
						spieleAngebot[i] = st.nextToken();
						spieleLabel[i] = st.nextToken();
						spielePicture[i] = st.nextToken();
						if(st.hasMoreTokens()) spieleOptions[i] = st.nextToken();
						if(st.hasMoreTokens()) spieleTexte[i] = st.nextToken();
						spieleInfo[i] = "";
						while(st.hasMoreTokens()) spieleInfo[i] += st.nextToken()+"|";
						anzSpiele++;
						// Keys without a leading slash are games; slash keys are subcategories and
						// become tabs in the top strip.
						if(!spieleAngebot[i].startsWith("/")) {
							spielListe.addElement(i);
						} else {
							categories+=" | "+spieleLabel[i];
							// Packs the entry index with the measured width of everything
							// accumulated so far (after dropping the leading "| "). For labels A
							// then B the edges are width(" A") and width(" A | B"). This packing
							// needs indices below 255, since 0xff marks Back.
							catListe.addElement(i | (master.getOffScreenGraphics().getFontMetrics(fontSmall).stringWidth(categories.substring(2)) << 8));
						}
					} else {
						spieleLabel[i] = spieleAngebot[i].substring(1);
						spielePicture[i] = "Folder.gif";
					}
				}
				// A Back tab is added only for paths longer than eight characters; its 0xff index
				// sends mouseDown to the parent path.
				if(selPath.length()>8) {
					categories+=" | Zurück";
					catListe.addElement(0xff | (master.getOffScreenGraphics().getFontMetrics(fontSmall).stringWidth(categories.substring(2)) << 8));
				}
				// Removes the leading " | " left by the first append.
				if(categories.length()>3) categories = categories.substring(3);
				loadImages();
				spielAuswahl = true;
				spielNr = 0;
				repaint();
				break;
			// Rebuilds all rooms from a String array. Construction measures text with backG, so a
			// paint must already have run.
			case 991: // Spiel/Raum-Übersicht
				infoText = null;
				infoMode = false;
				String vt[] = (String[])dat.v.elementAt(0);
				raeume = new EinRaum[vt.length];
				for(int i=0;i<vt.length;i++) {
					raeume[i] = new EinRaum(vt[i]);
				}
				System.err.println("Got Rooms: "+raeume.length);
				// With no game chosen yet, the info panel shows room 0 and the options of catalog
				// entry 0.
				if(spielNr==0) {
					setDisplay(0);
					setAuswahlen(spieleOptions[0]);
				}
				// Optional element 1 preselects an option tab by exact label; without it the
				// selection is cleared.
				if(dat.v.size()>1) setAuswahlSelect((String)dat.v.elementAt(1));
				else wahlSel=-1;
				// Optional element 2 sets single game mode; "Y" makes paint use the neutral tile
				// images for every room.
				if(dat.v.size()>2) singleGameMode = (String)dat.v.elementAt(2);
				spielAuswahl = false;
				repaint();
				break;
			// A new info text always starts on its first page.
			case 992: // Infotext zum Spiel
				infoTextPage=0;
				String tex = (String)dat.v.elementAt(0);
				infoText = formatText(tex);
				repaint();
				break;
			// Rooms are matched by number only, but the whole string is parsed, so it must still
			// have the full room layout.
			case 995: // Raum löschen
				String raumDel = (String)dat.v.elementAt(0);
				deleteId(raumDel);
				break;
			// 996 and 997 are handled the same way: an existing room with that number is replaced,
			// otherwise the room is appended. Both need raeume from an earlier 991.
			case 996: // Raum hinzufügen
				String raumAdd = (String)dat.v.elementAt(0);
				if(!replaceIt(raumAdd))
					addIt(raumAdd);
				System.out.println("Adding: "+raumAdd);
				repaint();
				break;
			case 997:
				String raumMod = (String)dat.v.elementAt(0);
				if(!replaceIt(raumMod))
					addIt(raumMod);
				repaint();
				break;
			default:
				break;
		}
	}
	/**
	 * Splits on "|" into paragraphs and wraps each one with getLine at a fixed 560 pixels,
	 * whatever the mode. The result is one Vector entry per display line.
	 */
	public Vector formatText(String text) {
		int width = 560;
		Vector v = new Vector(10);
		FontMetrics fm = master.getOffScreenGraphics().getFontMetrics(fontText);
		StringTokenizer st = new StringTokenizer(text,"|");
		while(st.hasMoreTokens()) {
			String te = st.nextToken();
			// Each pass cuts the prefix that getLine returned, as long as that text is, and
			// continues with the rest.
			while(te.length()>0) {
				String u = getLine(fm,te,width);
				// An empty line means not even the first visible character fits, or the text holds
				// only a tag. Stopping here avoids an endless loop, and the rest of that paragraph
				// is dropped.
				if(u.length()==0) break;
				int i = u.length();
				if(i>=te.length()) i = te.length();
				String vT = te.substring(0,i);
				te = te.substring(i);
				v.addElement(vT);
			}
		}
		return(v);
	}
	/**
	 * Collects visible characters until the next one would exceed maxW, skipping anything between
	 * '<' and '>'. Tag characters are gathered into tag but do not add to the width or the result.
	 */
	public String getLine(FontMetrics fm,String in,int maxW) {
		int i;
		char c;
		int len=0;
		boolean inTag=false;
		String ret = "";
		String tag = ""; 
		for(i=0;i<in.length();i++) {
			c = in.charAt(i);
			if(c=='<' && !inTag) {
				inTag = true;
				tag = "";
			} else
			if(c=='>' && inTag) {
				inTag = false;
			} else
			if(!inTag) {
				// 0x81 wird zur Breitenberechnung als '<' gemessen
				char c1 = (c == 0x81) ? '<' : c;
				// On overflow, the line is cut back to just after its last space, so words stay
				// whole. If maxW fits "Hello wor" and 'l' overflows, the result is "Hello ".
				// Without a space the line is cut mid-word.
				if((len+fm.stringWidth(c1+""))>maxW) {
					if(ret.lastIndexOf(' ')>-1) {
						i =ret.lastIndexOf(' ')+1;
						ret = ret.substring(0,i);
					}
					return(ret);
				}
				ret = ret + c;
				len+=fm.stringWidth(c1+"");
			} else {
				tag = tag + c;
			}
		}
		return(ret);
	}
	
	/**
	 * Copies into an array one longer and appends the new room at the end, so display order
	 * follows arrival order.
	 */
	public void addIt(String raumAdd) {
		EinRaum rNew[] = new EinRaum[raeume.length+1];
		System.arraycopy(raeume, 0, rNew, 0, raeume.length);
		rNew[rNew.length-1] = new EinRaum(raumAdd);
		raeume = rNew;
	}
	/**
	 * Linear search by room number; only the first match is replaced, and the array is left
	 * unchanged when nothing matches.
	 */
	public boolean replaceIt(String raumMod) {
		EinRaum ne = new EinRaum(raumMod);
		for(int i=0;i<raeume.length;i++) {
			if(raeume[i].equals(ne)) {
				raeume[i] = ne;
				return(true);
			}
		}
		return(false);
	}
	/**
	 * Removes at most one room, the last one whose number matches, and closes the gap with two
	 * array copies. Null slots are skipped.
	 */
	public void deleteId(String raumDel) {
		EinRaum ne = new EinRaum(raumDel);
		System.out.println("Deleting: "+raumDel);
		int c=-1;
		for(int i=0;i<raeume.length;i++) {
			if(raeume[i]!=null)
			if(raeume[i].equals(ne)) {
				c=i;
			}
		}
		if(c>-1) {
			EinRaum rNew[] = new EinRaum[raeume.length-1];
			System.arraycopy(raeume, 0, rNew, 0, c);
			System.arraycopy(raeume, c+1, rNew, c, raeume.length-c-1);
			raeume = rNew;
		}
	}
	/**
	 * Last exact match wins. With no match, wahlSel keeps its previous value.
	 */
	public void setAuswahlSelect(String ausw) {
		for(int i=0;i<auswahlen.length;i++) {
			if(auswahlen[i].equals(ausw)) {
				wahlSel = i;
			}
		}
	}
	/**
	 * Null or "None" clears the option tabs; otherwise the comma list becomes auswahlen, the
	 * display string wahlTyp and the packed subListe edges, measured the same way as the category
	 * tabs.
	 */
	public void setAuswahlen(String ausw) {
		System.out.println("Ausw:"+ausw+":"+"None".equals(ausw));
		if(ausw==null || ausw.equals("None")) {
			wahlTyp = "";
			wahlSel = -1;
			subListe.removeAllElements();
			return;
		}
		StringTokenizer st = new StringTokenizer(ausw,",");
		wahlSel = -1;
		wahlTyp = "";
		subListe.removeAllElements();
		auswahlen = new String[st.countTokens()];
		for(int i=0;i<auswahlen.length;i++) auswahlen[i] = st.nextToken();
		for(int i=0;i<auswahlen.length;i++) {
			wahlTyp+=" | "+ auswahlen[i];
			subListe.addElement(i | (master.getOffScreenGraphics().getFontMetrics(fontSmall).stringWidth(wahlTyp.substring(2)) << 8));
		}
		if(wahlTyp.length()>3) wahlTyp = wahlTyp.substring(3);

	}
	/**
	 * Message 992 asks for the info text of a path, optionally followed by "|" and an option
	 * label.
	 */
	public synchronized void sendTextAuswahl(String spiel) {
		Data dat = master.makeData(992);
		dat.v.addElement(spiel);
		master.sendDataObject(dat);
	}
	/**
	 * Message 991 asks for the catalog or rooms of a path, optionally followed by "|" and an
	 * option label.
	 */
	public synchronized void sendAction(String spiel) {
		Data dat = master.makeData(991);
		dat.v.addElement(spiel);
		master.sendDataObject(dat);
	}
	
	/**
	 * Message 1 carries a plain text line; mouseDown uses it to send slash commands and chat.
	 */
	public synchronized void sendString(String text) {
		Data dat = master.makeData(1);
		dat.v.addElement(text);
		master.sendDataObject(dat);
	}
	/**
	 * Returns true whether or not master.to handled the drag.
	 */
	public boolean mouseDrag(Event ev, int x, int y) {
		if(master.to.mouseDrag(x,y)) {repaint();return(true);}
		return(true);
	}
	/**
	 * master.to gets the click first; then the coordinates are converted by master.convert and the
	 * hit areas are tested in order. Several of these tests can fire for one click unless an
	 * earlier one returns.
	 */
	public boolean mouseDown(Event ev, int x, int y) {
		if(master.to.mouseDown(x,y)) {repaint();return(true);}
		x = master.convert(x);
		y = master.convert(y);
		theButton = -1;
		if(infoText!=null) {
		    // Page tabs sit right-aligned ending at infoX, one infoW wide each, in the row below
		    // the eleventh text line. For example, 15 lines give 15/12+1 = 2 tabs.
		    int pages = infoText.size()/12+1;
             for(int i=0;i<pages;i++)  
		        if(x>infoX-(pages*infoW)+i*infoW && y>11*infoLineH+infoY && x<infoX-(pages*infoW)+i*infoW+infoW && y<11*infoLineH+infoY+infoH) {
		            infoTextPage = i; repaint(); return(true);
		        }
		}
		if(y>topMenuY && y<topMenuY+topMenuH && catSel>-1) {
			// The Back tab navigates to the parent path, e.g. "/a/b" becomes "/a"; any other tab
			// appends its key without the leading slash.
			if((catListe.elementAt(catSel) & 0xff)==0xff) {
				sendAction(selPath.substring(0,selPath.lastIndexOf("/")));
			} else
				sendAction(selPath + "/" + spieleAngebot[catListe.elementAt(catSel) & 0xff].substring(1));
		}
		// In info mode an option click asks for that text (992), otherwise for that option's rooms
		// (991). With spielNr 0 the request uses selPath itself.
		if(y>bottomMenuY && y<bottomMenuY+bottomMenuH && wahlOver>-1) {
			if(infoMode) {
				wahlSel = wahlOver;
				if(spielNr==0) {
					sendTextAuswahl(selPath +"|" + auswahlen[wahlSel]);
				} else {
					sendTextAuswahl(selPath + "/" + spieleAngebot[spielNr].substring(1)+"|"+auswahlen[wahlSel]);
				}
			} else {
				wahlSel = wahlOver;
				if(spielNr==0) {
					sendAction(selPath +"|" + auswahlen[wahlSel]);
				} else {
					sendAction(selPath + "/" + spieleAngebot[spielNr].substring(1)+"|"+auswahlen[wahlSel]);
				}
			}
			repaint();
		}
		if(!noButtonMode) {
    		if(x>button1X && y>button1Y && x<button1X+button1W && y<button1Y+button1H) {
    			// Wraps within startId and size-1: with 5 games and startId 1, prev from 1 goes to
    			// 4 and next from 4 goes back to 1.
    			spielSwitch--; if(spielSwitch<startId) spielSwitch = spielListe.size() -1;
				spielNr = spielListe.elementAt(spielSwitch);
				setAuswahlen(spieleOptions[spielNr]);
				sendAction(selPath + "/" + spieleAngebot[spielNr].substring(1));
    		}
    		if(x>button2X && y>button2Y && x<button2X+button2W && y<button2Y+button2H) {
    			spielSwitch++; if(spielSwitch>=spielListe.size()) spielSwitch = startId;
				spielNr = spielListe.elementAt(spielSwitch);
				setAuswahlen(spieleOptions[spielNr]);
				sendAction(selPath + "/" + spieleAngebot[spielNr].substring(1));
    		}
    		if(x>button3X && y>button3Y && x<button3X+button3W && y<button3Y+button3H) {
    			openGameChooser = true; repaint(); return(true); 
    		}
    		// Uses the panel position from the last paint; games fill columns of three, and the
    		// column offset is shifted left by the same scroll amount paint applied.
    		if(openGameChooser) {
    			for(int i=0;i+startId<spielListe.size();i++) {
    				int ox = gcX+i/3*openGameDX;
    				int oy = gcY+i%3*openGameDY;
    				// Same column count as paint, (n+2-startId)/3, times the column width, minus
    				// the panel width; only the positive excess scrolls.
    				int mx = (spielListe.size()+2-startId)/3*openGameDX - gcW;
    				if(mx < 0) mx =0;
    				if(x>ox-mx*prozent/100 && y>oy && x<ox-mx*prozent/100+openGameDX && y<oy+openGameDY) {
    					spielSwitch = i+startId;
    					repaint();
    					spielNr = spielListe.elementAt(spielSwitch);
						System.out.println("SpielNummer:"+spielNr+" Options:"+spieleOptions[spielNr]);
						setAuswahlen(spieleOptions[spielNr]);
						sendAction(selPath + "/" + spieleAngebot[spielNr].substring(1));
    					return(true); 
    				}
    			}
    		}
        }
		// A hovered room button acts on every flag that is set: watch enters the room, open also
		// resets it, joins and calls for players, and join enters, joins and greets. The click
		// ends here.
		if(bSel>-1) {
			int sel = bSel;
			if(raeume[sel].zusehen) sendString("/game "+raeume[sel].raumNr);
			if(raeume[sel].eroeffnen) {
				sendString("/game "+raeume[sel].raumNr);
				sendString("/reset");
				sendString("/join");
				sendString("/gameyell Ich bin auf der Suche nach Mitspielern.");
			}
			if(raeume[sel].einsteigen) {
				sendString("/game "+raeume[sel].raumNr);
				sendString("/join");
				sendString("Hallo :)");
			}
			return(true);
		}
		// The top-left corner goes back one level; at the top level (path shorter than 3
		// characters) during game selection it also leaves via master.sendLeave.
		if(x<backX && y<backY) {
		    if(!noButtonMode) {
    			if(spielAuswahl && selPath.length()<3) master.sendLeave();
    			if(!spielAuswahl) {
    				
    			}
    			topLeft = 0;
    			sendAction(selPath.substring(0,selPath.lastIndexOf("/")));
    			repaint();
    		}
   		}
		// Clicking the big game picture requests the current path again.
		if(x>gameX && y>gameY && x<gameX+gameW && y<gameY+gameH) {
		    sendAction(selPath);
		}
		// Any click that reaches this point closes the game chooser, including clicks outside it.
		openGameChooser = false;
		// Clicking the info bubble switches to info mode: the game's info-text options become the
		// option tabs, and a placeholder text is shown until one is picked.
		if(infoOver) {
			infoMode = true;
			setAuswahlen(spieleTexte[spielNr]);
			if(spieleTexte[spielNr]==null || spieleTexte[spielNr].equals("None")) {
				infoText = formatText("Leider momentan keine ausführlichen Informationen zu diesem Spiel verfügbar.");
			} else
				infoText = formatText("Hier können Sie sich über ein Spiel genauer informieren indem Sie einen der Reiter anwaehlen.");
		}
		return(false);
	}
	/**
	 * Copies the first six text lines of a room into texte for drawTheInfo; an out-of-range index
	 * is ignored.
	 */
	public void setDisplay(int nr) {
	    if(raeume.length <= nr) return;
	    for(int i=0;i<texte.length;i++) texte[i] = raeume[nr].texte[i];
	    displayId = nr;
	}
	/**
	 * Recomputes every hover state from the converted position and repaints only when something
	 * changed; it always returns false so other handling still sees the event.
	 */
	public boolean mouseMove(Event ev,int x, int y) {
		if(master.to.mouseMove(x,y)) return(true);
		x = master.convert(x);
		y = master.convert(y);
		int oSel = rSel;
		int oSel1 = bSel;
		rSel = -1;
		bSel = -1;
		if(raeume != null) {
            // Room tiles form a grid of 7 columns and 2 rows, so at most 14 rooms are shown. For
            // example, i = 9 is column 2, row 1. The button strip lies raumBY below each tile's
            // top.
            for(int i=0;i<14 && i<raeume.length;i++) {
    			int ox = raumW*(i%7);
    			int oy = raumH*(i/7);
    			if(x>raumX+ox && x < raumX+ox+raumW && 
    			   y>raumY+oy && y < raumY+oy+raumH) rSel = i;
    			if(x>raumX+ox && x< raumX+ox+raumW && 
    			   y>raumY+raumBY+oy && y<raumY+raumBY+oy+raumBH) bSel = i;
    		}
		}
		int oTheBut = theButton;
		if(!noButtonMode) {
    		theButton = -1;
    		if(x>button1X && y>button1Y && x<button1X+button1W && y<button1Y+button1H) theButton = 0;
    		if(x>button2X && y>button2Y && x<button2X+button2W && y<button2Y+button2H) theButton = 1;
    		if(x>button3X && y>button3Y && x<button3X+button3W && y<button3Y+button3H) theButton = 2;
        }
		if(oTheBut != theButton || rSel!=oSel || bSel != oSel1) repaint();
		int oProz = prozent;
		// Maps the middle half of the width onto 0..100. With scrW 1220, x = 305 gives 0, x = 610
		// gives 50 and x = 915 gives 100, and positions outside are clamped.
		prozent = x *200/scrW - 50;
		if(prozent<0) prozent=0;
		if(prozent>100) prozent=100;
		int ocSel = catSel;
		catSel = -1;
		if(y>topMenuY && y<topMenuY+topMenuH) {
			int totW = backG.getFontMetrics(fontSmall).stringWidth(categories);
			// Only text wider than topMenuOff scrolls; mx is that excess, shifted in proportion to
			// prozent, matching how paint draws the strip.
			int mx = totW - topMenuOff;
			if(mx < 0) mx =0;
			int r,l=0;
			for(int i=0;i<catListe.size();i++) {
				r = catListe.elementAt(i) >> 8;
				if(x-catLeft>l-mx*prozent/100 && x-catLeft<r-mx*prozent/100) catSel = i;
				l=r; 
			}
		}
		int owSel = wahlOver;
		wahlOver = -1;
		if(y>bottomMenuY && y<bottomMenuY+bottomMenuH) {
			int totW = backG.getFontMetrics(fontSmall).stringWidth(wahlTyp);
			// Matches paint's right-aligned option strip, whose text starts wahlW after wahlU3 -
			// totW.
			int sx = wahlU3 - totW + wahlW;
			int r,l=0;
			for(int i=0;i<subListe.size();i++) {
				r = subListe.elementAt(i) >> 8;
				if(x-sx>l && x-sx<r) wahlOver = i;
				l=r; 
			}
		}
		boolean oInf = infoOver;
		infoOver = false;
		if(x>infBlaseX && y>infBlaseY && x<infBlaseX+infBlaseW && y<infBlaseH+infBlaseY) infoOver = true;
		
		if(oInf != infoOver || owSel != wahlOver || ocSel != catSel || oProz!=prozent) repaint();
		return(false);
	}
	/**
	 * Draws each non-null line one font height below the previous one, starting at infTextY,
	 * bounded to infoWi by drawSizedString.
	 */
	public void drawTheInfo(Graphics g,String[] text) {
		g.setColor(Color.white);
		g.setFont(fontText);
	    for(int i=0;i<text.length;i++)
	    	if(text[i]!=null) drawSizedString(g,text[i],infTextX,infTextY+i*g.getFontMetrics().getHeight(),infoWi);
	}
	/**
	 * id is a spielListe position, not a catalog index. Drawing always goes to backG rather than
	 * the passed graphics.
	 */
	public void drawTheGame(Graphics g,int id, int x, int y, int w, int h) {
		if(id>=spielListe.size()) return;
		int f = spielListe.elementAt(id);
		int posX = x;
		int posY = y; 
		int platzW = w;
		int platzH = h;
		int bildW = w;
		int bildH = h;
		// The picture is drawn only once its tracker id has finished loading; until then only the
		// label appears.
		if(tracker.checkID(10+f)) {
			if(overIcon == f && openManStr[f] != null && manImg.get(openManStr[f])!=null)	
				backG.drawImage((Image)manImg.get(openManStr[f]),
					posX,posY,
					bildW,bildH,
					null);
			else 
			if(manStr[f] != null && manImg.get(manStr[f])!=null)
				backG.drawImage((Image)manImg.get(manStr[f]),
					posX,posY,
					bildW,bildH,
					null);
			backG.drawRect(posX,posY,bildW-1,bildH-1);
		}
		// The label is shown while the picture is loading, and also when the entry is the hovered
		// icon.
		if(!tracker.checkID(10+f) || overIcon == f) {
			TextRectangle tr = new TextRectangle();
			tr.setGraphics(backG);
			tr.setText(spieleLabel[f]);
			tr.setRect(new Rectangle(posX,posY,platzW,platzH));
			// Sets the rectangle again, lowered by the text height, so the label sits along the
			// bottom edge of the area.
			tr.setRect(new Rectangle(posX,posY+platzH-tr.getHeight(),platzW,platzH));
			tr.paint();
		}
	}
	/**
	 * Everything is composed on the master's offscreen graphics; g itself is handed only to
	 * master.drawRest at the end.
	 */
	public void paint (Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.drawImage(dispImg[0],0,0,null);
		if(imagesLoaded) drawTheGame(backG,spielSwitch,gameX,gameY,gameW,gameH);
		if(infoOver) backG.drawImage(dispImg[4],infBlaseX,infBlaseY,null);
        // Until a catalog has arrived only the background, game picture and bubble are drawn, and
        // drawRest is not reached.
        if(spieleLabel == null) return;
		backG.setColor(new Color(255,255,255,64));
	
// +++++++++ AUSWAHL / ANGEBOT Anfang++++++++++++
		if(raeume != null) {
			// Loaded info text replaces the room grid; twelve lines are shown per page.
			if(infoText!=null) {
				int infoTextOff = infoTextPage*12;
				backG.setFont(fontText);
				backG.setColor(new Color(255,255,255));
				for(int u=0;u+infoTextOff<infoText.size() && u<12;u++) {
					String s = (String)infoText.elementAt(u+infoTextOff);
					backG.drawString(s,bottomTextX,u*infoLineH+bottomTextY);
				}
				int pages = infoText.size()/12+1;
				for(int i=0;i<pages;i++) {  
				    if(i==infoTextPage) {
				    	backG.setColor(new Color(0,0,128,64));
       				    backG.fillRect(infoX-(pages*infoW)+i*infoW,11*infoLineH+infoY,infoW,infoH);
       					backG.setColor(new Color(255,255,255));
       				}
       				backG.drawString(""+(i+1),
       				infoX-(pages*infoW)+i*infoW - backG.getFontMetrics().stringWidth(""+(i+1))/2 + infoW/2,
       				12*infoLineH +infoY);
       			}
			} else {
        		for(int i=0;i<14 && i<raeume.length;i++) {
        			int ox = raumW*(i%7);
        			int oy = raumH*(i/7);
        			Image imgNormal = null;
        			Image imgActive = null;
         			// Tile images come from the game's cache keys, or from the neutral images in
         			// single game mode or when a game image is missing. The active image is used
         			// while anyone is in the room.
         			if(singleGameMode.equals("Y")) {
         				imgNormal = (Image)manImg.get("neutral");
         				imgActive = (Image)manImg.get("neutral_aktiv");
         			} else {
        				imgNormal = (Image)manImg.get(raeume[i].spielID);
        				imgActive = (Image)manImg.get(raeume[i].spielID+"_aktiv");
        			}
        			if(imgNormal == null) imgNormal = (Image)manImg.get("neutral");
           			if(imgActive == null) imgActive = (Image)manImg.get("neutral_aktiv");
        			if(imgActive !=null && (raeume[i].anzSpieler > 0 || raeume[i].anzChatter>0) )
					backG.drawImage(imgActive,raumX+ox,raumY+oy,gameW/2,gameH/2,null);
					else
					if(imgNormal !=null)
					backG.drawImage(imgNormal,raumX+ox,raumY+oy,gameW/2,gameH/2,null);
					backG.setColor(Color.white);
					// Counts are drawn twice, first in black one pixel right as a shadow, then in
					// white: players in the small font followed by viewers in the half font.
					if(raeume[i].anzSpieler>0 || raeume[i].anzChatter>0) {
						backG.drawImage(dispImg[5],raumX+ox+raumLX,raumY+oy+raumLY,null);
						backG.setFont(fontSmall);
						int le = backG.getFontMetrics().stringWidth(raeume[i].anzSpieler+"/");
						backG.setColor(Color.black);
						backG.drawString(""+raeume[i].anzSpieler+"/",raumX+ox + raumLXF+1,raumY+oy + raumLYF);
						backG.setFont(halfFontText);
						backG.drawString(""+raeume[i].anzChatter,raumX+ox + le +raumLXF+1,raumY+oy + raumLYF +1);
						backG.setFont(fontSmall);
						backG.setColor(Color.white);
						backG.drawString(""+raeume[i].anzSpieler+"/",raumX+ox + raumLXF,raumY+oy + raumLYF);
						backG.setFont(halfFontText);
						backG.drawString(""+raeume[i].anzChatter,raumX+ox + le +raumLXF,raumY+oy + raumLYF);
					}
					// The button image defaults to index 2; a room that can be opened gets 7, and
					// a joinable room gets 6, since that check comes last.
					int ty = 2;
					if(raeume[i].eroeffnen) ty = 7;
					if(raeume[i].einsteigen) ty = 6;
					backG.drawImage(dispImg[ty],raumX+ox,raumY+raumBY+oy,null);
					backG.setColor(new Color(255,255,255,64));
					if(bSel==i) backG.fillRoundRect(raumButX+ox,raumY+raumBY+oy,raumButW,raumButH,raumButR,raumButR);
        		}
   			}
		}
		backG.setColor(new Color(255,255,255,64));
		// With no room hovered, the panel shows the current game's name and up to five lines split
		// from its info field. This needs a non-empty spielListe.
		if(rSel <= -1) {
		    for(int i=0;i<6;i++) texte[i]=null;
		    int f = spielListe.elementAt(spielSwitch);
		    texte[0]="Spielname: "+spieleLabel[f];
		    StringTokenizer st = new StringTokenizer(spieleInfo[f],"|");
		    int c=1;
		    while(st.hasMoreTokens() && c<6)  texte[c++] = st.nextToken();
		    drawTheInfo(backG,texte);
		} else {
		    setDisplay(rSel);
		    drawTheInfo(backG,texte);
		}
		
		backG.setColor(new Color(0,0,0,64));
		backG.setColor(new Color(255,255,255,96));
		if(theButton == 0) backG.fillRoundRect(button1X,buttonRectY,button1W,raumButH,raumButR,raumButR); 
		if(theButton == 1) backG.fillRoundRect(button2X,buttonRectY,button2W,raumButH,raumButR,raumButR); 
		if(theButton == 2) backG.fillRoundRect(button3X,buttonRectY,button3W,raumButH,raumButR,raumButR); 
		// The option strip is right-aligned so that its text ends at wahlU3, and clipping keeps
		// the text inside the stretched middle.
		if(wahlTyp.length()>3) {
			backG.setFont(fontSmall);
			backG.setColor(Color.blue.darker().darker());
			int totW = backG.getFontMetrics().stringWidth(wahlTyp);
			int sx = wahlU3 - totW;
			int sy = wahlYU;
			backG.drawImage(dispImg[3],sx,sy,sx+wahlW,sy+topMenuH,
					0,0,wahlW,topMenuH,
					null);
			// Three slices of the tab image: the left cap is copied as is, the middle slice is
			// stretched to the text width, and the right cap comes from source x wahlU1 to wahlU2.
			backG.drawImage(dispImg[3],sx+wahlW,sy,sx+wahlW+totW,sy+topMenuH,
					wahlW,0,wahlW2,topMenuH,
					null);
			backG.drawImage(dispImg[3],sx+wahlW+totW,sy,sx+wahlW+totW+wahlW,sy+topMenuH,
					wahlU1,0,wahlU2,topMenuH,
					null);
			backG.setClip(sx+wahlW,sy,totW,topMenuH);
			backG.drawString(wahlTyp,sx+wahlW,sy + backG.getFontMetrics().getAscent());
			if(wahlSel>-1) {
				// A tab spans from the previous packed edge to its own. With edges 40 and 90, tab
				// 1 is highlighted from x+40 with width 50.
				int le = (wahlSel==0)?0:(subListe.elementAt(wahlSel-1) >> 8);
				backG.setColor(new Color(128,255,128,128));
				backG.fillRect(sx+wahlW + le,sy+small1,(subListe.elementAt(wahlSel) >> 8) - le,raumButH);
			}
			if(wahlOver>-1) {
				int le = (wahlOver==0)?0:(subListe.elementAt(wahlOver-1) >> 8);
				backG.setColor(new Color(255,255,255,128));
				backG.fillRect(sx+wahlW + le,sy+small1,(subListe.elementAt(wahlOver) >> 8) - le,raumButH);
			}
		}
// +++++++++ AUSWAHL / ANGEBOT Ende ++++++++++++
// + GAME Auswahl Anfang
		backG = master.getOffScreenGraphics();
		// The category strip is capped at topMenuOff wide; longer text scrolls by mx*prozent/100,
		// the same shift mouseMove uses for hit testing.
		if(categories.length()>3) {
			backG.setFont(fontSmall);
			backG.setColor(Color.blue.darker().darker());
			int totW = backG.getFontMetrics().stringWidth(categories);
			int mx = totW - topMenuOff;
			if(mx < 0) mx =0;
			if(totW>topMenuOff) totW = topMenuOff;
			backG.drawImage(dispImg[3],catW,catW1,catW+wahlW,catW1+topMenuH,
					0,0,wahlW,topMenuH,
					null);
			backG.drawImage(dispImg[3],catW+wahlW,catW1,catW+wahlW+totW,catW1+topMenuH,
					wahlW,0,wahlW2,topMenuH,
					null);
			backG.drawImage(dispImg[3],catW+wahlW+totW,catW1,catW+wahlW+totW+wahlW,catW1+topMenuH,
					wahlU1,0,wahlU2,topMenuH,
					null);
			backG.setClip(catW+wahlW,catW1,totW,topMenuH);
			backG.drawString(categories,catW+wahlW - mx*prozent/100,catW1 + backG.getFontMetrics().getAscent());
			if(catSel>-1) {
				int le = (catSel==0)?0:(catListe.elementAt(catSel-1) >> 8);
				backG.setColor(new Color(255,255,255,128));
				backG.fillRect(catLeft + le - mx*prozent/100,catW1+small1,(catListe.elementAt(catSel) >> 8) - le,raumButH);
			}
		}
		
		if(openGameChooser) {
			backG = master.getOffScreenGraphics();
			backG.setColor(new Color(0,0,0,128));
			int pX = openGameX;
			int pY = openGameY;
			int phei = openGameDY*3;
			// (n+2-startId)/3 rounds the number of games up to whole columns: 8 entries with
			// startId 1 give 7 games and 3 columns.
			int pwid = (spielListe.size()+2-startId)/3*openGameDX;
			// The panel is moved left so it ends at openGameMaxW; if that pushes it past
			// openGameLeft, it is pinned there with full width and its contents scroll instead.
			if(pwid+pX > openGameMaxW) pX = openGameMaxW-pwid;
			if(pX < openGameLeft) {pX=openGameLeft;pwid = openGameMaxW;}
			// The panel is three rows high, or one row per entry when spielListe has at most two.
			backG.fillRoundRect(pX,pY,pwid,(spielListe.size()>2)?(3*openGameDY):(spielListe.size()*openGameDY),openGameAcht,openGameAcht);  
			backG.setColor(new Color(255,255,255));
			backG.drawRoundRect(pX,pY,pwid,(spielListe.size()>2)?(3*openGameDY):(spielListe.size()*openGameDY),openGameAcht,openGameAcht);  
			backG.setClip(pX+openGameLeft,pY,pwid-2*openGameLeft,phei);
			backG.setColor(new Color(0,0,0,128));
			// Saved for mouseDown, which maps chooser clicks with the same origin and width.
			gcX = pX+openGameLeft;
			gcY = pY+openGameLeft;
			gcW = pwid;
			
      		for(int i=startId;i<spielListe.size();i++) {
				int ox = pX+openGameLeft+(i-startId)/3*openGameDX;
    			int oy = pY+openGameLeft+(i-startId)%3*openGameDY;
    			// Same overflow rule as mouseDown: only content wider than the panel scrolls, in
    			// proportion to prozent.
    			int mx = (spielListe.size()+2-startId)/3*openGameDX - pwid;
				if(mx < 0) mx =0;
    			drawTheGame(backG,i,ox-mx*prozent/100,oy,gameW/2,gameH/2);
      		}
    		backG = master.getOffScreenGraphics();
		}
// + GAME Auswahl Ende
		master.drawRest(g);
	}
}
