/*
 * Drives the client side of a two-city hex board game variant, in which players build ships,
 * donate cards to a support row and fight over the cities Mykene and Troja. Numbered records from
 * the game server arrive in getData, which unpacks them into board fields in a fixed order and
 * then refreshes player panels, trade state, buttons and pop-up windows. init loads images and
 * sounds, builds every on-screen tool and starts run, a background loop that advances blink and
 * animation counters and repaints at an adaptive rate. Mouse and button input in mouseDown and
 * buttonPressed becomes sendAction, sendBau or sendKoord calls. init must finish, which sets
 * initialized, before getData may touch the buttons and dialogs it creates.
 */
package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.Settings;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.games.tools.StatsTool;
import de.daltatra.client.games.tools.TrojaHafenTool;
import de.daltatra.client.games.tools.TrojaKampfTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.tool.MatrixTool;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.ResourceTool;
import de.daltatra.client.tool.ResourceViewTool;
import de.daltatra.client.tool.ShortCutTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.tool.TradeAnswerTool;
import de.daltatra.client.tool.TradeTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.util.Vector;

public class TrojaBoard extends SiedlerBoard implements ClientPanel, Runnable,
		ButtonListener, TradeListener, DialogListener {
	
	private static final long serialVersionUID = -6240940299560914475L;
	/**
	 * Set only when a game-end record (type 109) arrives and cleared again by init; gameFinished
	 * reports it.
	 */
	private boolean finished=false;
	Font bigFont = new Font("Helvetica", Font.BOLD, 26);

	/**
	 * Stays -1 until the game-end record. 0 opens the end window at once; 1 waits until the battle
	 * dialog is no longer active.
	 */
	int gewinntyp = -1;
	/**
	 * City index per player, 0 or 1. setStatus uses it to pick the city icon and to index
	 * stadtPunkte, and treats -1 as no city.
	 */
	int[] stadt = new int[4];
	/**
	 * Winning city per player, as an index into stadtPunkte and the two-name array in setWin.
	 */
	int[] siegStadt = new int[4]; 
	int[] handelsPunkte = new int[4];
	/**
	 * Number of ships each player has built. It bounds the ship loop in paintShips and indexes
	 * schiffInfoText and the bilder arrays, so the useful range is 0..6; 7 means all seven are
	 * built, and checkKosten then refuses another ship.
	 */
	int[] actSchiff = new int[4];
	int[] hafenTyp = new int[4];
	/**
	 * Board position per player and ship as {row, column}. paintShips skips any ship whose row or
	 * column is below 0.
	 */
	int[][][] schiffPlaces = new int[4][7][2];
	boolean[][] schiffActive = new boolean[4][7];
	/**
	 * One bit mask per board row, where bit j set means column j may take a new ship. For example,
	 * possibleShips[2] == 4 allows only row 2, column 2.
	 */
	int[] possibleShips = new int[Zeilen];
	/**
	 * Displayed city points. The server writes stadtPunkteTemp, and the values are copied into
	 * stadtPunkte only at fixed points: phase 0 in run, the end of the battle animation, the OK of
	 * the battle dialog, and just before the end window. This keeps the score from changing before
	 * the battle result is shown.
	 */
	int[] stadtPunkte = new int[2];
	int[] stadtPunkteTemp = new int[2];
	int unterstuetzungSize = 4;
	IntVector unterstuetzungOffen = new IntVector();
	public IntVector hafenVorrat = new IntVector();
	/**
	 * Outcome of the last battle. setWindow reads -1 as a draw, 0 as a Mykene win and 1 as a Troja
	 * win; dialogSelect passes -2 to the battle tool as a reset.
	 */
	int unterstuetzungErgebnis = -1;
	/**
	 * One flag per support-row action this turn: 0 donate, 1 swap, 2 draw. setupButtons enables a
	 * button only while its flag is false.
	 */
	boolean[] spendenAktionDone = new boolean[3];
	int spendeSize = 0;
	boolean[] gewonnen = new boolean[4];
	int anzGewinner = 0;
	/**
	 * Blocks setWin from building the end window more than once; the map record (type 100) clears
	 * it for a new game.
	 */
	boolean winOpen =false;

        /**
         * Ship and tile images per zoom level. init reads level 0 from files and fills the other
         * levels with scaled copies.
         */
        Image[][] trojaImg=new Image[zoomStufen][17];

        ButtonTool spenden, tauschenU, ziehen;
        TrojaHafenTool hafenTool;
        TrojaKampfTool kampfTool;
        private Image[] rsImg;
        // ship offsets per zoom level, only level 0 is given
        int[][] schiffsCor = {{80, 50, 74, 78, 120, 81, 102, 22}, new int[0], new int[0], new int[0], new int[0]};
        /**
         * Indexed by actSchiff, so entry k describes the next ship to build after k ships.
         * calcBubble shows it while fewer than seven are built.
         */
        String[] schiffInfoText = {
        	translate(" Nächstes zu bauendes Schiff: Schiff 1, 3:1 Hafen."),
        	translate(" Nächstes zu bauendes Schiff: Schiff 2, Ermöglicht eine Karte pro Runde mit der Spendenreihe zu tauschen."),
        	translate(" Nächstes zu bauendes Schiff: Schiff 3, 2 Siegpunkte."),
        	translate(" Nächstes zu bauendes Schiff: Schiff 4, Auswahl eines 2:1 Hafens."),
        	translate(" Nächstes zu bauendes Schiff: Schiff 5, 2 Siegpunkte."),
        	translate(" Nächstes zu bauendes Schiff: Schiff 6, Ermöglicht eine Karte pro Runde von der Spendenreihe zu ziehen."),
        	translate(" Nächstes zu bauendes Schiff: Schiff 7, 2 Siegpunkte.")};


	/**
	 * Prepares layout and per-player arrays before init; it creates only three UserDisplay panels,
	 * one for each other seat of four. Tutorial loading errors are printed and then ignored, so a
	 * broken tutorial file does not stop the board.
	 */
	public void construct(Client master) {
		boardMode=1;
		this.master = master;

		try {
			if (Settings.kiMode)
				readTutorialFile();
			setTutorialDialogs(199,modusFlags, modusHead, modusText);
		} catch (RuntimeException re) {
			re.printStackTrace();
		}

		for(int i=0; i<4; i++)
			human[i]=true;
		points=new int[4];
		users=new TrojaBoard.UserDisplay[3];
		zahl=new int[9][14];
		displayRemove[0]=-1;
		// Start coordinates of a 20-step animation path: step 0 is (-320,-480) and step 19 is
		// (-225,-290).
		for (int i=0;i<20;i++) {
                        w_ani_cor[i][0]=-320+i*5;
                        w_ani_cor[i][1]=-480+i*10;
                }
		for (int i=0; i<3; i++) {
			users[i]=new TrojaBoard.UserDisplay(i);
		}
		
		// The chat column shrinks so that at least 280 px stay to its right. At width 1000,
		// 1000-588-118 = 294 keeps the default 588; at width 900, chatSize becomes 900-118-280 =
		// 502.
		if(myWidth()-588-118<280) 
			chatSize=myWidth()-118-280;
		else
			chatSize=588;
		
		// menuXY holds the bottom-menu geometry by index. Unset entries stay 0, so menuXY[0] is
		// the left edge of the menu.
		int[] is = new int[14];
		is[1] = myHeight()-118; //y offset buttons
		is[2] = chatSize+118; //x border buttons
		is[3] = myHeight()-118; //y offset status bars
		is[4] = 118; //x offset ressource view + bar
		is[5] = 118; //x border ressource view
		is[6] = myWidth()-chatSize-118; //width of bar buttons
		is[7] = 118; //x offset siegpunkte bar
		is[8] = 118; //x border siegpunkte bar
		is[9] = myHeight()-70;//y offset bau menue
		is[11] = 70; //height bau menue
		is[13] = 26; //status bar height
		menuXY = is;

                userkor=new int[][]{{10,120},{myWidth()-165,90},
			{myWidth()-165,myHeight()-230}};
		// bau menu position
		baumenu=new int[]{225,((myHeight())-235)};
                // Each played-card slot gets its own list of card ids and timestamps, which
                // removePlayedCards later thins out from run.
                for (int i=0; i<actCards.length; i++) {
                        playedCards[i]=new IntVector();
                        playedCardsTime[i]=new Vector<Long>();
                }
	}
	/**
	 * The superclass computes the tile geometry for the new board size first. The ship offsets,
	 * given only for level 0, are then scaled into every other zoom level by integer percent, so
	 * an offset of 80 at factor 50 becomes 40. This runs again whenever a map record arrives.
	 */
	public void initkor(int z, int s) {
		super.initkor(z,s);
		//schiff offsets fuer alle zoomstufen skalieren
                for (int k=1; k<zoomStufen; k++) {
                        schiffsCor[k]=new int[schiffsCor[0].length];
                        for (int l=0; l<schiffsCor[0].length; l++)
                                schiffsCor[k][l]=(schiffsCor[0][l]*
						zoomFaktoren[0][k])/100;
                }
	}

	/**
	 * Every record is a vector read strictly in order through cursor c, so the reads in each case
	 * must match the field order of that record type. After the switch, the base class sees the
	 * record too. All types except 116, 117 and 998 then refresh dice sum, users, trade state,
	 * special cards and buttons, and may open the end window.
	 */
	public void getData(int typ, Data dat) {
	//values alle als objects gespeichert
	int c=0;
	oldphase=phase;
	switch (typ) {
	// A new map resets the ship flag and allows the end window to open again, then rebuilds the
	// coordinates before the tile arrays are read.
	case 100:
		pdat=(int[][]) dat.v.elementAt(c++);
		Zeilen = ((Integer) dat.v.elementAt(c++)).intValue();
		Spalten = ((Integer) dat.v.elementAt(c++)).intValue();
		serverId=((Integer) dat.v.elementAt(c++)).intValue();
		schiffe=false;
		initkor(Zeilen,Spalten);
		winOpen = false;
		zahl = (int[][]) dat.v.elementAt(c++);
		rohstoff = (int[][]) dat.v.elementAt(c++);
		raeuber = (int[]) dat.v.elementAt(c++);
		hafen = (int[][]) dat.v.elementAt(c++);
		hafenkante = (int[][][]) dat.v.elementAt(c++);
		kueste=getKueste();
		initText("siedlerPics/31/");
		break;
	case 101:
		for(int i=0; i<4; i++)
			spielerName[i]=(String) dat.v.elementAt(c++);
		round= ((Integer) dat.v.elementAt(c++)).intValue();
		phase= ((Integer) dat.v.elementAt(c++)).intValue();
		anzMitSpieler=((Integer) dat.v.elementAt(c++)).intValue();
		iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
		currentPlayer=((Integer) dat.v.elementAt(c++)).intValue();
		laufendesSpiel=((Boolean) dat.v.elementAt(c++)).booleanValue();
		aufbaustatus = ((Integer) dat.v.elementAt(c++)).intValue();
		
		handelsstrlen = ((Integer) dat.v.elementAt(c++)).intValue();
		handelsstrbes = ((Integer) dat.v.elementAt(c++)).intValue();
		openpoints = (int[]) dat.v.elementAt(c++);
		wuerfelz = (int[]) dat.v.elementAt(c++);
		raeuber = (int[]) dat.v.elementAt(c++);
		handelsstr = (int[]) dat.v.elementAt(c++);
		
		// Only the seated player whose id equals currentPlayer may act. A spectator has iAmId -1
		// and never plays.
		if(currentPlayer==iAmId && iAmId!=-1)
			iAmPlaying=true;
		else
			iAmPlaying=false;
		anzahlrs = (int[]) dat.v.elementAt(c++);
		neueRS=(int[][]) dat.v.elementAt(c++);
		robberVictems=(int[]) dat.v.elementAt(c++);
		// The own hand is read only for a seated player; a spectator's cursor stops before it, and
		// meinerohstoffe keeps its old contents.
		if(iAmId>-1) 
			meinerohstoffe=(int[]) dat.v.elementAt(c++);
		break;
	case 102:
		phase= ((Integer) dat.v.elementAt(c++)).intValue();
		aufbaustatus=((Integer) dat.v.elementAt(c++)).intValue();
		materialvorrat=(int[][]) dat.v.elementAt(c++);
		siedlungen=(int[][][]) dat.v.elementAt(c++);
		strassen=(byte[][][]) dat.v.elementAt(c++);
		staedte=(byte[][][]) dat.v.elementAt(c++);
		kurs=(int[][]) dat.v.elementAt(c++);
		openpoints = (int[]) dat.v.elementAt(c++);
		anzahlrs = (int[]) dat.v.elementAt(c++);

		if(iAmId>-1) {
			meinerohstoffe=(int[]) dat.v.elementAt(c++);
			handelsstrlen = ((Integer) dat.v.elementAt(c++)).intValue();
			handelsstrbes = ((Integer) dat.v.elementAt(c++)).intValue();
			handelsstr = (int[]) dat.v.elementAt(c++);
		}
		break;
	case 103:
		phase= ((Integer) dat.v.elementAt(c++)).intValue();
		wuerfelz=(int[]) dat.v.elementAt(c++);
		abgeben=(boolean[]) dat.v.elementAt(c++);
		abgabeanzahl=(int[]) dat.v.elementAt(c++);
		abgegeben=(int[][]) dat.v.elementAt(c++);
		neueRS=(int[][]) dat.v.elementAt(c++);
		anzahlrs = (int[]) dat.v.elementAt(c++);
		if(iAmId>-1)
			meinerohstoffe = (int[]) dat.v.elementAt(c++);
		// If the board has not finished init yet, the data thread pauses 100 ms before continuing.
		if(!initialized) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		}
		break;
	case 104:
		try {
			phase=((Integer) dat.v.elementAt(c++)).intValue();
			// The new-card array is read only while this client is the current player, so the
			// cursor position of the later fields depends on iAmPlaying.
			if(iAmPlaying)
				neu = (int[]) dat.v.elementAt(c++);
			anzahlsonder = (int[]) dat.v.elementAt(c++);
			if(iAmId>-1)
				System.out.println("if 2");
			sonderkartenstapel=((Integer) dat.v.elementAt(c++)).intValue();
		}
		catch (Exception e) {e.printStackTrace();}
		break;
	case 105:
		phase = ((Integer) dat.v.elementAt(c++)).intValue();
		neueRS = (int[][]) dat.v.elementAt(c++);
		anzahlrs = (int[]) dat.v.elementAt(c++);
		if (iAmId > -1) meinerohstoffe = (int[]) dat.v.elementAt(c++);
		break;
	case 106:
		// The own previous offer is kept before the whole offer table is replaced, so setAngebote
		// can compare the old and new offer.
		if(iAmId>-1)
			oldangebot = angebot[iAmId];
		angebot=(int[][]) dat.v.elementAt(c++);
		angebotstatus=(int[][]) dat.v.elementAt(c++);
		setAngebote();
		break; 
	case 107:
		phase = ((Integer) dat.v.elementAt(c++)).intValue();
		goldanz=(int[]) dat.v.elementAt(c++);
		windowClosed = false;
		break;
	case 108:
		windowPhase=((Integer) dat.v.elementAt(c++)).intValue();
		windowInfo=((Long) dat.v.elementAt(c++)).longValue();
		windowClosed = false;
		break;
	// Game-end record: it fixes the winners and final points, loads city points into the temporary
	// array and marks the game finished so that setWin and gameFinished can act.
	case 109:
		laufendesSpiel=((Boolean) dat.v.elementAt(c++)).booleanValue();
		anzGewinner=((Integer) dat.v.elementAt(c++)).intValue();
		gewinntyp=((Integer)dat.v.elementAt(c++)).intValue();
		gewonnen=(boolean[]) dat.v.elementAt(c++);
		points=(int[]) dat.v.elementAt(c++);
		openpoints=(int[]) dat.v.elementAt(c++);
		stadtPunkteTemp = (int[])dat.v.elementAt(c++);
		siegStadt= (int[]) dat.v.elementAt(c++);
		finished=true;
		userneu=true;
		windowClosed = false;
		break;
	// Sets the placing flag explicitly and clears the cursor ghost position. The refresh after the
	// switch skips its usual setzen = true for this type.
	case 110:
		setzen=((Boolean) dat.v.elementAt(c++)).booleanValue();
		seX=-1;
		seY=-1;
		break;
	case 111:
		int s=((Integer) dat.v.elementAt(c++)).intValue();
		playSound(s);
		// Sound number 5 also closes the info window.
		if(s==5 && info!=null) {
			windowClosed=true;
			info.setActive(false);
		}
		break;
	case 112:
		if (iAmPlaying) {
			neu=(int[]) dat.v.elementAt(c++);
			possibleStreets=(byte[][]) dat.v.elementAt(c++);
			possibleVillages=(int[]) dat.v.elementAt(c++);
			possibleCities=(int[]) dat.v.elementAt(c++);
			possibleShips=(int[]) dat.v.elementAt(c++);
		}
		break;
	// Battle result and support-row state. Points arrive in stadtPunkteTemp and are shown only
	// once the battle display allows it.
	case 113:
		phase = ((Integer)dat.v.elementAt(c++)).intValue();
		unterstuetzungErgebnis = ((Integer)dat.v.elementAt(c++)).intValue();
		unterstuetzungSize = ((Integer)dat.v.elementAt(c++)).intValue();
		unterstuetzungOffen=(IntVector) dat.v.elementAt(c++);
		spendeSize=((Integer)dat.v.elementAt(c++)).intValue();
		stadtPunkteTemp=(int[]) dat.v.elementAt(c++);
		break;
		
	// Ship state of all players: city membership, trade points, ship counts, active ship
	// abilities, ship places and this turn's support-row flags.
	case 114:
		phase = ((Integer)dat.v.elementAt(c++)).intValue();
		stadt=(int[]) dat.v.elementAt(c++);
		handelsPunkte=(int[]) dat.v.elementAt(c++);
		actSchiff=(int[]) dat.v.elementAt(c++);
		schiffActive=(boolean[][]) dat.v.elementAt(c++);
		schiffPlaces=(int[][][]) dat.v.elementAt(c++);
		spendenAktionDone=(boolean[]) dat.v.elementAt(c++);
		break;
	case 115:
		phase = ((Integer)dat.v.elementAt(c++)).intValue();
		hafenTyp=(int[]) dat.v.elementAt(c++); 
		hafenVorrat = (IntVector)dat.v.elementAt(c++);
		kurs = (int[][])dat.v.elementAt(c++);
		break;
	case 116: // animation
		as = (int[]) dat.v.elementAt(c++);
		rsAniplayed=false;
		break;
        // Saved game history records are only stored; the refresh below skips this type.
        case 117: //gespeicherter Spielverlauf
		history.addElement(dat.v);
		break;
	case 120:
		dispRules=((Boolean)dat.v.elementAt(c++)).booleanValue();
		if(regeln!=null && dispRules) {regeln.setActive(true);regeln.toFront();}
		gameMode = ((Integer) dat.v.elementAt(c++)).intValue();
		dispRules=false;
		break;
	case 131:
		zahlGefallen = (int[])dat.v.elementAt(c++);
		spezialGefallen = (int[])dat.v.elementAt(c++);
		rsErtrag = (int[])dat.v.elementAt(c++);
		spielerGesperrt = (int[][])dat.v.elementAt(c++);
		spielerErtrag = (int[][][])dat.v.elementAt(c++);
		spielerVerlust = (int[][][])dat.v.elementAt(c++);
		setStatTool();
        break;
	case 150:
		int p = ((Integer)dat.v.elementAt(c++)).intValue();
		int sc = ((Integer)dat.v.elementAt(c++)).intValue();
		setShortCut(p,sc);
		break;
	case 200:
		pdat=(int[][]) dat.v.elementAt(c++);
		break;
	case 911:
		// Unlike the other cases this one reads element 0 directly and hands the whole record to
		// the join window.
		int i=((Integer)dat.v.elementAt(0)).intValue();
		if(einsteigWindow!=null) {
			einsteigWindow.setData(i,dat);
			if(einsteigWindow.isOpen()) {
			einsteigWindow.validate();
			einsteigWindow.setActive(true);
			}
		}
		break;
	default:
		break;
	}
	
	super.getBaseData(typ,dat);
	// Type 116 only plays the resource animation and its sound (as[2]) and skips the rest of the
	// refresh.
	if (typ == 116) {
		playAni(as,6);
		playSound(as[2]);
	} else if (typ != 117 && typ != 998) {
		if (typ != 110)
			setzen=true;
		sum=wuerfelz[0]+wuerfelz[1];
		setUserData();
		setTradeStuff();
		setSonderkarten();
		// A new dice phase restarts the blink counters in run and clears any chosen build type and
		// cursor ghost.
		if(phase==1) {
			blinkCount=0;sblinkCount=0;tobuild=-1;seX=-1;seY=-1;
		}
		if(phase==3) raeuberselected=0;
		if(initialized && laufendesSpiel) setupButtons();
		// A game result shows at once for gewinntyp 0. For gewinntyp 1 it waits while the battle
		// dialog is open, and dialogSelect or run then call setWin instead.
		if(initialized && (gewinntyp==0 || (!kampfTool.getActive() && gewinntyp==1))) {
			windowClosed = false;
			stadtPunkte[0] = stadtPunkteTemp[0];
			stadtPunkte[1] = stadtPunkteTemp[1];
			setWin();
		}
	}
	}
	/**
	 * Builds the end-of-game text once and closes every queued window first. With one winner, the
	 * loop keeps the last player flagged in gewonnen. translate fills the §1..§4 placeholders from
	 * the °-separated values appended to the template.
	 */
	public void setWin() {
		if (winOpen) return;
		winOpen = true;
		while(windowP.size()>0) {
			closeWindow();
		}
		if(!laufendesSpiel) {
			if (anzGewinner >0) {
                String[] stadtName = {"Mykene","Troja"};
                String[] h = new String[3];
				if(anzGewinner==1) { 
					for (int i=0; i<4; i++) {
						if(gewonnen[i]) gewinner=i;
					}
                   h[0]=translate("Glückwunsch, §1 hat mit §2 Punkten"+
						" gewonnen, davon"+
						" §3 der Stadt §4."+
                    		"°"+spielerName[gewinner]+
                    		"°"+points[gewinner]+
							"°"+stadtPunkte[siegStadt[gewinner]]+
							"°"+stadtName[siegStadt[gewinner]]);
				}
				// With several winners, names and city points are joined with ", ", and the last
				// two characters are cut off. For players 0 and 2, he becomes "A, C". The point
				// figure is that of the last winner found.
				if(anzGewinner>1) { 
					String he="";
					String hf = "";
					for (int i=0; i<4; i++) {
						if(gewonnen[i]) {
							gewinner=i;
							he+=spielerName[i]+", ";
							hf+=stadtPunkte[siegStadt[i]]+" "+helpTexte[7]+
								" " +stadtName[siegStadt[i]]+", ";
						}
					}
                    he=he.substring(0,he.length()-2);
					hf=hf.substring(0,hf.length()-2);
					h[0]=translate("Glückwunsch, §1 haben mit §2 "+
					"Punkten gewonnen, davon §3.°"+he+"°"+points[gewinner]+
				"°"+hf);		
				}
				String u=translate("Spielende");
            	info.setText(u, h); 
            	info.validate();
            	info.setActive(true);
            	setStatus();
            	master.repaint();
		    }
		}
	}
	/**
	 * Shows the pop-up that belongs to the current windowPhase. Most phases read their details
	 * from bit fields packed into windowInfo. Phases that concern this client's own action close
	 * the window instead of showing it, and every path ends by marking the window still open.
	 */
	public void setWindow() {
		if (windowPhase==2) { // RäuberÜberfall
			// A spectator sees the discard data of player 0.
			int sid=iAmId; if(iAmId==-1) sid=0;
			if(sid>-1 && abgeben[sid]) {
				String[] h = { translate(
						"Der Räuber überfällt Sie, da Sie mehr " +
						"Rohstoffe als die erlaubten 7 Rohstoffe besitzen. " +
						"Geben Sie bitte §1 Rohstoffe ab.°" + abgabeanzahl[sid]) };
				String u=translate("Räuberberfall");
				info.setText(u, h);
                info.setActive(true);
			} else
				closeWindow();
		}
		// Builds one matrix row per player: the name first, then one card image per discarded
		// card, padded with null to the widest row. With totals 2, 4 and 0, max is 4 and each row
		// has 5 cells.
		if (windowPhase==3) { // abgegebene Rohstoffe nach Räuberüberfall
			int[] sum=new int[anzMitSpieler];
			int max=0;
			for (int i=0; i<anzMitSpieler; i++) {
				for (int j=0; j<5; j++)
					sum[i]+=abgegeben[i][j];
				if(sum[i]>max) max=sum[i];
			}
			Object[][] o=new Object[anzMitSpieler][max+1];
			for (int i=0; i<anzMitSpieler; i++) {
				o[i]=new Object[max+1];
				o[i][0]=spielerName[i];
				int c=1;
				for (int j=0; j<5; j++) {
					for (int k=0; k<abgegeben[i][j]; k++) {
						o[i][c++]=rsImg[j+1];
					}
				}
				for(int k=c; k<o[i].length; k++)
					o[i][k]=null;	
			}
			infoMatrix.setHeadLine(translate("Räuberüberfall"));
			infoMatrix.setMatrix(o);
			infoMatrix.setActive(true);
		}
		if (windowPhase==24) { // Rohstoff stehlen
			if(iAmPlaying) {
				String[] h = { translate("Klicken Sie auf den Mitspieler, dem Sie einen Rohstoff klauen wollen.") };
				String u=translate("Rohstoff stehlen");
				info.setText(u, h);
                info.setActive(true);
			} else
				closeWindow();
		}
		
		// windowInfo -1 means nobody was robbed. Otherwise the low 10 bits give the victim and the
		// bits from 10 up are passed to the resource view of the robbing player.
		if (windowPhase==4) { //Räuber versetzt 
			if(!iAmPlaying) {
				String[] h=new String[2];
            	int t=0;
            	h[0] = translate("§1 zieht bei niemandem.°"+spielerName[currentPlayer]);			
            	h[1] = translate("§1 zieht bei niemandem.°"+spielerName[currentPlayer]);			
            	if(windowInfo>-1) {
					t=1;
                	h[1] = translate("§1 zieht bei §2."+
                		"°"+spielerName[currentPlayer]+ 
                		"°"+spielerName[(int)windowInfo&1023]);
           		}
            	String u=translate("Räuber versetzt");
				if(serverId==8) u =translate("Rohstoff gestohlen");
            	info.setText(u, h[t]);
            	info.setActive(true);
			} else { //welche Rohstoffe kann ich stehlen
				setResourceView(true,(int)(windowInfo>>10));
				closeWindow();
			}
		}
		// Bits 40 and above hold the donor and the low two bits the number of cards, which chooses
		// between the singular and plural help text.
		if (windowPhase==1) { //spende an mitspieler
			if(iAmId!=-1 && (windowInfo>>40)==(long)iAmId) closeWindow();
			else {
			String[] h = {translate(" §1 spendet §2 §3."+ 
						"°"+spielerName[(int)(windowInfo>>40)]+
						"°"+(windowInfo&3)+
						"°"+((windowInfo&3)==1?
							helpTexte[5]:
							helpTexte[6]))};
			String u=translate("Spende");
            info.setText(u, h);
            info.setActive(true);
			}
		}
		// Each resource takes 3 bits: the given side at bits 3*i and the wanted side at 24+3*i,
		// while bits 50..52 and 53..55 hold the two players. Shift binds tighter than &, and +
		// tighter than >>, so windowInfo>>24+3*i&7 reads (windowInfo >> (24+3*i)) & 7.
		if (windowPhase==5) { //handel
			if (windowInfo == 0 || iAmPlaying || hasAni!=0) {
				closeWindow();
			} else {
				String h1 = "";
				String h2 = "";
				String p=spielerName[(int)(windowInfo>>53)&7];
				String a=spielerName[(int)(windowInfo>>50&7)];
				// The same player on both sides means a bank trade. The partner becomes the bank
				// text, and the wanted amount is the card total times the current player's rate,
				// so 1 card at rate 4 shows 4.
				if((windowInfo>>50&7)==(windowInfo>>53&7)) { 
					int anz=0;
					p=helpTexte[2];
					for (int i=0; i<5; i++) {
						if ((windowInfo>>3*i&7)>0) {
							h1+=" "+(windowInfo>>3*i&7)+" "+rsName[i];
							anz+=windowInfo>>3*i&7;
						}
					}
					for (int i=0; i<5; i++) {
						if ((windowInfo>>24+3*i&7)>0) {
							h2+=" "+anz*kurs[currentPlayer][i]+
								" "+rsName[i];
						}
					}
				} else {
					for (int i=0; i<5; i++) {
						if ((windowInfo>>3*i&7)>0) {
							h1+=" "+(windowInfo>>3*i&7)+" "+rsName[i];
						}
						if ((windowInfo>>24+3*i&7)>0) {
							h2+=" "+(windowInfo>>24+3*i&7)+" "+rsName[i];
						}
					}
				}
				String[] h = {translate("§1 tauscht mit §2 §3 gegen §4."+
						"°"+a+"°"+p+"°"+h2+"°"+h1)};
				String u=translate("Handel");	
            	info.setText(u, h); 
				info.setActive(true);
			}
		}
		// Bits 20 and above hold the player and the low 6 bits the chosen resource.
		if (windowPhase==8) { //Hafenauswahl
			if (!iAmPlaying) {
			String[] h = {translate("§1 wählt einen §2-Hafen."+
				"°"+spielerName[(int)( windowInfo>>20)]+
				"°"+rsName[(int)(windowInfo&0x3f)])};
			String u=translate("Hafenauswahl");
			info.setText(u, h);
			info.setActive(true);
			} else {
				closeWindow();
			}
		}
		if (windowPhase==6) { //tausch mit der unterstuetzungsreihe
		if(iAmId!=-1 && (windowInfo>>40)==(long)iAmId) closeWindow();
		else {
			String[] h = {translate("§1 tauscht eine Karte mit der Unterstützungsreihe."+ 
					"°"+spielerName[(int)(windowInfo>>40)])};
			String u=translate("Kartentausch");	
			info.setText(u, h); 
			info.setActive(true);
		}
		}
		if (windowPhase==7) { //anzeigen der gezogenen karte
			// If nothing is set from bit 20 up, windowInfo is the drawing player and others see
			// only that a card was drawn. Otherwise the low 6 bits name the card that is shown.
			if(windowInfo>>20==0) {
			String[] h = {
				translate("§1 zieht eine Karte von der Unterstützungsreihe."+
				"°"+spielerName[(int)windowInfo])};
			String u=translate("Kartentausch");
			info.setText(u, h); 
			info.setActive(true);
			} else {
			String[] h = {
				translate("Gezogene Karte: §1 "+
				"°"+rsName[(int)(windowInfo&0x3f)])};
			String u=translate("Neue Karte");
			info.setText(u, h); 
			info.setActive(true);
			}
		}
		// The battle window opens only while the battle dialog is not yet active. Its OK button
		// and the dice stay disabled, and run then reveals the battle step by step.
		if (windowPhase==16 && !kampfTool.getActive()) {
			translate("Kampf um Troja");
			String[] h2 = {"","","",""};
			if(unterstuetzungErgebnis==-1) {
				h2[0]=translate("Unentschieden! Keine Stadt");
				h2[1]=translate("konnte einen Sieg erringen.");
			} else {
				h2[0]=(unterstuetzungErgebnis==0? "Mykene":"Troja")+
					" "+ translate("gewinnt");
				h2[1]=translate("diesen Kampf");
			}
			kampfTool.setData(unterstuetzungErgebnis, unterstuetzungOffen, h2);
			playTrojaSound(2);
			kampfTool.setActive(true);
			kampfTool.setActiveButton(0,false);
			kampfTool.validate();
			wuerfel.disable();
		}
		
		info.validate();
		master.repaint();
		windowStillOpen=true;
	}
	/**
	 * Starts from everything disabled and enables controls only for the matching phase and seat.
	 * While the battle dialog of phase 16 is open, setWindow is skipped, so the dialog is not
	 * built again.
	 */
	public void setupButtons() {
		setCursor();
		if (windowPhase!=16 || !kampfTool.getActive()) setWindow();
		bauen.disable();
		tauschen.disable();
		weiter.disable();
		wuerfel.disable();
		tauschenU.disable();
		ziehen.disable();
		spenden.disable();
		if(!laufendesSpiel) {
			setStatus();
			master.repaint();
			return;
		}
		// Build buttons stay off outside phase 5 or for other players. When they are shown, each
		// is enabled only if checkKosten allows it, and the chosen build type stays pressed.
		if (!iAmPlaying || phase!=5) {
			for (int i=0; i<bauknopf.length; i++) {
				bauknopf[i].unactivate();
				bauknopf[i].disable();
			}
		} else if(bauknopf[0].getActive()){
			for (int i=0; i<bauknopf.length; i++) {
				if(checkKosten(i)) bauknopf[i].enable();
				else bauknopf[i].disable();
			}
			for (int i=0; i<bauknopf.length; i++)
				bauknopf[i].setPressed(false);
			if(tobuild>0) bauknopf[tobuild-1].setPressed(true);
		}
			
		trt.setHW(false);
		trt.setSaboteur(false);
		trt.setHochzeit(false);
		
		if(phase!=5) trt.setActive(false);
		// Swapping needs the second ship ability (index 1) and drawing the sixth (index 5), the
		// ships that schiffInfoText names for these actions. Donating needs no ship.
		if(iAmPlaying && phase == 5) {
			if(!spendenAktionDone[0]) spenden.enable();
			if(!spendenAktionDone[1] && schiffActive[iAmId][1]) tauschenU.enable();
			if(!spendenAktionDone[2] && schiffActive[iAmId][5]) ziehen.enable();
		}
		if (iAmId>-1) {
			if (phase==1 && iAmPlaying && !kampfTool.getActive()) {
				wuerfel.enable(); 
			}
			if (phase==2 && abgeben[iAmId] && trt!=null) {
				trt.setActive(true);
				trt.setAbgabe(true);
			}
			if (phase==13 && iAmPlaying && trt!=null) {
				trt.setActive(true);
				trt.tausch=true;
			}
			if (phase==12 && iAmPlaying) {
				hafenTool.setActive(true);
			} else {
				hafenTool.setActive(false);
			}
			if(phase==5) {
				if(iAmPlaying) {
					bauen.enable();
					weiter.enable();
					if(trt.spenden) trt.setSpenden(true);
				}
				tauschen.enable();
				trt.setAbgabe(false);
				trt.setErfindung(false);
				trt.setMonopol(false);
				if(!trt.spenden) {
					trt.setTausch(false);
					trt.setSpenden(false);
				}
				shortcut.setActive(false);
				
				// A spectator gets the shortcut answers only while the current player's panel
				// shows an open trade answer.
				if (!iAmPlaying && !trt.getActive())
					for (int i=0; i<users.length; i++)
						if (users[i]!=null && users[i].spielernr==currentPlayer
								&& ((TrojaBoard.UserDisplay)users[i]).trAns.getActive())
							shortcut.setActive(true);
			}
			// In setup, aufbaustatus 0 allows only settlements (button 0). Later setup steps allow
			// streets, and ships too when schiffe is set.
			if(phase==0 && iAmPlaying) { //setZettel
				for (int i=0; i<5; i++) {
					bauknopf[i].activate();
					bauknopf[i].disable();
				}
				if(aufbaustatus==0) bauknopf[0].enable();
				else{bauknopf[2].enable();
                 if(schiffe) bauknopf[3].enable();}
				for (int i=0; i<bauknopf.length; i++)
					bauknopf[i].setPressed(false);
				if(tobuild>0) bauknopf[tobuild-1].setPressed(true);
			}
			if(trt.getActive()) 
				setButtons(trt);
		} else trt.setActive(false);
                setStatus();
                setZoom();
                master.repaint();
	}
	// setStatus of player
	//statusTool [1][0]-[1][x] > Spielerinformationen
	public void setStatus() {
		if (!initialized) return;
		if(iAmId==-1) {
			for (int i=0; i<5; i++)
				meinerohstoffe[i]=0;
			for (int i=0; i<5; i++) {
				trt.trade[10+i]=meinerohstoffe[i];
				trt.trade[5 +i]=0;
				trt.trade[0 +i]=0;
			}
			statusTool[0][5].setValue(anzahlrs[0]);
			if(anzahlrs[0]>7) {
				for (int i=5; i<6; i++) statusTool[0][i].setColor(Color.red);
			} else
			for (int i=5; i<6; i++) statusTool[0][i].setColor(Color.black);
			statusTool[1][0].setValue(laufendesSpiel?openpoints[0]:points[0]); //siegpunkte
			statusTool[1][1].setValue(handelsstr[0]); //handelsstraße
			if(handelsstrbes==0)
				statusTool[1][1].setColor(Color.red);
			else
				statusTool[1][1].setColor(Color.black);
			statusTool[1][2].setValue(handelsPunkte[0]); //handelspunkte
			statusTool[1][3].setValue(anzahlrs[0]); //anzahl handkarten
			statusTool[1][4].setValue(stadtPunkte[0]); //stadtpunkte 1
			statusTool[1][5].setValue(stadtPunkte[1]); //stadtpunkte 2
			statusTool[1][6].setValue(unterstuetzungSize);
			for (int j=0; j<2; j++) {
				for (int i=0; i<statusTool[j].length; i++) {
					statusTool[j][i].validate();
				}
			}
			return;
		}
		for (int i=0; i<6; i++)
			statusTool[0][i].setValue(meinerohstoffe[i]);
		if(meinerohstoffe[5]>7) {
				for (int i=0; i<6; i++) statusTool[0][i].setColor(Color.red);
			} else
		for (int i=0; i<6; i++) statusTool[0][i].setColor(Color.black);
	        // While the game runs and the player has a city, victory points are the open points
	        // plus that city's points. Open points 6 in city 1 with 2 city points show 8; after
	        // the game, the final points are used.
	        statusTool[1][0].setValue(laufendesSpiel && stadt[iAmId]>-1?openpoints[iAmId]+stadtPunkte[stadt[iAmId]]:points[iAmId]); //siegpunkte
		statusTool[1][1].setValue(handelsstr[iAmId]); //handelsstraße
		if(iAmId==handelsstrbes)
			statusTool[1][1].setColor(Color.red);
		else
			statusTool[1][1].setColor(Color.black);
		statusTool[1][2].setValue(handelsPunkte[iAmId]); //handelspunkte
		// The city icon is created again on each call, so the old tool is removed first to keep
		// the tool list free of duplicates.
		master.to.removeTool(statusTool[1][7]);
		statusTool[1][7]=new StatusTool(stadt[iAmId]==0?"mykene-user":"troja-user",0);
		statusTool[1][7].setActive(true);
		statusTool[1][7].setHasVal(false);
		statusTool[1][7].setBubbleText(translate("Stadtzugehörigkeit"));
		statusTool[1][7].setPlace(menuXY[0]+14,myHeight()-39);
		master.to.addTool(statusTool[1][7]);

		statusTool[1][3].setValue(meinerohstoffe[5]); //anzahl handkarten
		if(meinerohstoffe[5]>7) 
			statusTool[1][3].setColor(Color.red);
		else
			statusTool[1][3].setColor(Color.black);
		statusTool[1][4].setValue(stadtPunkte[0]); //stadtpunkte 1
		statusTool[1][5].setValue(stadtPunkte[1]); //stadtpunkte 2

		statusTool[1][6].setValue(unterstuetzungSize);
		for (int j=0; j<2; j++) {
			for (int i=0; i<statusTool[j].length; i++) {
				statusTool[j][i].validate();
			}
		}	
	}
	/**
	 * "OK!" is the battle dialog's button. It resets the dialog and the animation counter p4, then
	 * either shows the end window with the new city points or gives the current player the dice
	 * back.
	 */
	public void dialogSelect(String bText) {
		if (bText.equals("OK!")) {
			closeWindow();
			kampfTool.setActive(false); //ausschalten und auswertungsreihenfolge zuruecksetzen
			kampfTool.setData(-2, unterstuetzungOffen, new String[]{"",""});
			p4=0;
			if(gewinntyp>-1) {
				stadtPunkte[0] = stadtPunkteTemp[0];
				stadtPunkte[1] = stadtPunkteTemp[1];
				setWin();

			} else if(iAmPlaying) wuerfel.enable();
			master.repaint();
		}
		super.dialogSelect(bText);
	}
	//setButtons of Trade
	public void setButtons(TradeTool t) {
		displayTrade = !trt.getActive();
		if (iAmId==-1) {
			for (int i=0; i<trt.size; i++) {
				trt.rs[1][i].setActive(false);
				trt.rs[0][i].setActive(false);
                                trt.rs[2][i].setActive(false);
			}
			return;
		}
		for (int i=0; i<trt.size; i++) {
			trt.rs[1][i].setActive(true);
			trt.rs[0][i].setActive(true);
			trt.rs[2][i].setActive(true);
		}
		trt.cancel.setActive(true);
		trt.close.setActive(true);
		trt.ok.setActive(true);
		for (int i=0; i<trt.size; i++) {
		//Rohstoffe, die man selber bekommen kann
		if ((trt.monopol && trt.countAll(0)==0) || 
			(trt.erfindung && trt.countAll(0)<2) ||
			(phase==5 && !trt.spenden))
			trt.rs[0][i].enable();
		else
			trt.rs[0][i].disable();
		}
		// A resource can be offered only if own stock plus the amount already placed is above 0,
		// and only until the mode's limit: the discard count, 3 for a donation or 1 for a swap.
		for (int i=0; i<trt.size; i++) {
		//Rohstoffe, die man anbieten kann
		if (!trt.monopol && !trt.erfindung && 
		   trt.trade[2*trt.size+i]+trt.trade[i]>0 && (
		   	(!trt.abgabe && !trt.tausch && !trt.spenden)
				|| (trt.abgabe && trt.countAll(trt.size)<abgabeanzahl[iAmId])
				|| (trt.spenden && trt.countAll(trt.size)<3) 
				|| (trt.tausch && trt.countAll(trt.size)<1)))
			trt.rs[1][i].enable();
		else
			trt.rs[1][i].disable();
		}
		for (int i=0; i<trt.size; i++) {
		//Rohstoffe, die man wünschen kann
		if (trt.trade[trt.size+i]+trt.trade[i]>0)
			trt.rs[2][i].enable();
		else
			trt.rs[2][i].disable();
		}
		//OK-Button (Angebot annehmen oder machen) (Erfindung oder Monopol nur 
		//2bzw 1 Rohstoff)
		if ((phase==5 && !trt.spenden)||
		   (phase==2 && trt.countAll(trt.size)==abgabeanzahl[iAmId]) ||
		   (trt.erfindung && trt.countAll(0)==2)||
		   (trt.monopol && trt.countAll(0)==1) ||
		   (trt.tausch && trt.countAll(trt.size)==1) ||
		   (trt.spenden && trt.countAll(trt.size)> 0))
			trt.ok.enable();
		else
			trt.ok.disable();
		//"Für später"-Button
		if (phase==5 && !trt.tausch)
			trt.close.enable(); 
		else
			trt.close.disable();
		//"Abbrechen"-Button
		trt.cancel.enable();
		//Tausch-Angebot darf nicht abegelehnt werden
		if(!trt.abgabe && phase!=5 && !trt.tausch && !trt.spenden)
			for (int i=0; i<trt.size; i++)  {
				trt.rs[1][i].setActive(false);
			}
		//Tausch-Frage darf nicht erfunden oder Monopolisiert werden
		if(!trt.monopol && !trt.erfindung && (phase!=5 || trt.spenden))
			for (int i=0; i<trt.size; i++) { 
				trt.rs[0][i].setActive(false);
			}

		// Layout 1 uses the okGet and okAb buttons instead of the common OK, and keeps in rsAction
		// which resource cells still react to clicks.
		if (trt.layoutType==1) {
			trt.okGet.setActive(true);
			if (trt.monopol || trt.erfindung)
				trt.okGet.setDisabled(trt.ok.isDisabled());
			else
				trt.okGet.setActive(false);

			trt.okAb.setActive(true);
			if(trt.abgabe || trt.hwabgabe || 
			   trt.hochzeit || trt.saboteur || trt.spenden || trt.tausch)
				trt.okAb.setDisabled(trt.ok.isDisabled());
			else
				trt.okAb.setActive(false);
			if((phase!=5 || trt.spenden || trt.tausch)) {
				trt.cancel.setActive(false);
				trt.close.setActive(false);
				trt.ok.setActive(false);
			}
			
			for (int i=0; i<3; i++) {
				for (int j=0; j<trt.size; j++) {
					trt.rsAction[i][j]= (trt.rs[i][j].isDisabled() && 
						(phase==5 || trt.rs[2][j].isDisabled()))?false:true;

					if(i==0 && (trt.tausch || trt.spenden))
					trt.rsAction[i][j] = true;
					if(i>0) trt.rs[i][j].setActive(false);
				}
			}
		}
			
		boolean c=false;
		int s1=0;
		int s2=0;
		int s3=0;
		int s4=0;
		int ab = -1;
		// s1 counts wanted-side (second block) resources and ab keeps the last one; s2 and s3
		// count and total the first block. The bank is offered only for exactly one resource with
		// enough stock. At rate 4 with one card in s3, 4 cards of resource ab are needed, and s4
		// becomes 4.
		for (int i=0; i<trt.size; i++) {
			if(iAmId > -1 && iAmPlaying && phase==5 && trt.trade[i+trt.size]>0) {
				s1++;
				ab=i;
			}
			if(trt.trade[i]>0) {
				s2++;
				s3+=trt.trade[i];
			}
		}
		if (ab>-1 && 
				kurs[iAmId][ab]*s3 <= trt.trade[ab+2*trt.size]+trt.trade[ab+trt.size])
			s4 = s3*kurs[iAmId][ab];
		//bankangebot nur wenn 1 rohstoff gewählt und kurs oder mehr
		if(s1==1 && s2>0 && s3*kurs[iAmId][ab]==s4 && phase==5 && !trt.spenden) {
			trt.bank.setActive(true);
			trt.bank.ok.setActive(true);
		} else {
			trt.bank.setActive(false);
			trt.bank.ok.setActive(false);
		}
			
		for (int i=0; i<trt.size; i++) {
                        trt.rs[2][i].setActive(false);
		}
		if(resV!=null) resV.setResource();
		trt.validate();
		resV.validate();
	}
	/**
	 * Copies a received offer into the trade tool: the offer side is mirrored into block 0 and the
	 * request into block 1, but only while stock covers it. Block 2 becomes own cards minus
	 * requested plus offered. All special modes are then cleared.
	 */
	public void uebernahme(int[] a) { // Übernahme der Angebotsdaten
		int l=trt.size;
		for (int i=0; i<l; i++) {
		       	if (iAmId>-1) 
				trt.kurs[i]=kurs[iAmId][i]; // kursvektor
			trt.trade[i]=a[i+l]; // erhöhe Angebot
			if(trt.trade[i+2*l]>=a[i]) // min zu tauschende anzahl ..
				trt.trade[i+l]=a[i]; //... Wunsch auf Angebot
			trt.trade[i+2*l]=meinerohstoffe[i]-a[i]+a[i+l];
			//mögliche verfügbare menge eigener Vorrat - Wunsch + Tausch
		}
		trt.setActive(true);
        trt.erfindung=trt.monopol=trt.abgabe=trt.tausch=trt.spenden=false;
	}
	/**
	 * Spectators cannot trade, and a chosen partner goes to the private overload. Otherwise the
	 * action number follows the phase: discard (2), swap (13), trade (5) or donation (6). Harbour
	 * selection (14) is checked last and wins over the others.
	 */
	public void executeTrade(TradeTool t, int[] trade) {
	if (iAmId<0) return;
	if(t.tradePartner>-1) { // private handel
		executeTrade(t,trade,t.tradePartner);
		return;
	}
	int act=phase;
	boolean send=false;
	if (phase==2 && trt.countAll(trt.size)== abgabeanzahl[iAmId]) send=true; //AbgabeAngebot
	if (phase==13 && trt.countAll(trt.size)==1) { //TauschAngebot
		send=true;
		act=13;}
	if (phase==5 && (!trt.spenden || trt.countAll(trt.size)<=3)) { //Handeln oder Spende
		send=true;
		if(trt.spenden)
			act=6;
	}
	if (phase==5 && trt.hafen==2) { //hafen und kurs anbieten
		act=14;
		send=true;
	}
	if (send) {
		sendAction(act,trade);
		// After a discard, donation or swap the info window closes. Donation and swap also empty
		// the trade panel and the removed-card counters.
		if(act==2 || trt.spenden || trt.tausch) {
			info.setActive(false);
			closeWindow();
			if(trt.spenden || trt.tausch) {
				trt.setSpenden(false);
				for (int i=0; i<6; i++) weg[i]=0;
				displayTrade=true;
				trt.setActive(false);
				trt.closeTool();
			}
		}
		trt.setAbgabe(false);
		trt.setTausch(false);
		trt.setSpenden(false);
		trt.setMonopol(false);
		trt.setErfindung(false);
		trt.setHW(false);
		trt.hafen=0;
		bauen.enable();
		tauschen.enable();
		weiter.enable();
		if(act==5)
			playSound(17); //handel
	}
	}
	//Überprüfen der Bauoptionen
	public boolean checkKosten(int i) {
	for (int j=0; j<5; j++)
		if (meinerohstoffe[j]<kosten[i][j]) return false;
	if(i==0 && !getVillagePossible()) return false; //neue Dörfer
	if(i==1 && !getCityPossible()) return false;//Städte
	if(i==2 && !getStreetPossible()) return false;//Strassen
	if(i==3 && (handelsPunkte[iAmId]<2 || actSchiff[iAmId]>6)) return false;
    if(i==3 & (getShipPossible()?false:true)) return false;
	if(i<3 && materialvorrat[iAmId][i]<1) return false;
	if(i>3)
		return false;
	return true;
	}

	/**
	 * Scans each row mask bit by bit and stops at the first column that may take a ship.
	 */
	public boolean getShipPossible() { //gibt es einen möglichen Schiffsplatz
		for (int i=0; i<Zeilen; i++)
		for (int j=0; j<Spalten; j++)
			if ((possibleShips[i]>>j&1)==1) return true;
		return false;
	}
	//Button Click Events
	public void buttonPressed(BaseTool bt){
		super.buttonPressed(bt);
		if (pressShortcut(bt)==1) return;
		if (iAmId<0) return;
                int b=-1;
		switch(bt.id) {
		case 1:
			sendAction(0,null);
			break;
		// Closing a trade sends the final trade array and switches the build buttons back,
		// enabling only those checkKosten allows. This does not happen during a swap or donation.
		case 2: //handel beenden
			if (!trt.tausch && !trt.spenden) {
			displayTrade=true;
			trt.setActive(false);
			trt.closeTool();
			sendAction(5,trt.trade);
			for (int i=0; i<bauknopf.length; i++) {
				bauknopf[i].switchact();
				if(bauknopf[i].getActive() && checkKosten(i))
					bauknopf[i].enable();
				else
					bauknopf[i].disable();
			}
			}
			break;
		case 3:
			bauen.disable();
			weiter.disable();
			for (int i=0; i<bauknopf.length; i++) {
                                                bauknopf[i].unactivate();
                                                bauknopf[i].disable();
                                        }
			displayTrade=true;
			trt.setActive(!displayTrade);
			trt.closeTool();
			
			sendAction(11, null);
			break;
		case 4:
			if (!trt.tausch && !trt.spenden) {
			for (int i=0; i<bauknopf.length; i++) {
				bauknopf[i].unactivate();
				bauknopf[i].disable();
			}
			displayTrade = !displayTrade;
			trt.setActive(!displayTrade);
			if(displayTrade)
				trt.closeTool();
			else
				shortcut.setActive(false);
			}
		break;
		
		case 5:b=0;break;
		case 6:b=1;break;
		case 7:b=2;break;
		case 8:b=3;break;
		case 9:b=4;break;
		// The first click opens the panel in donation mode. A second click sends the donation
		// through executeTrade while it is still in donation mode.
		case 10: //spenden geklickt
			for (int i=0; i<bauknopf.length; i++) {
				bauknopf[i].unactivate();
				bauknopf[i].disable();
			}
			if (!trt.tausch) {
				if (!displayTrade) {
				trt.setSpenden(false);
				displayTrade = !displayTrade;
				for (int i=0; i<6; i++) weg[i]=0;
				trt.closeTool();
				executeTrade(trt, trt.trade);
				trt.setActive(false);
				} else {
					displayTrade = !displayTrade;
					if (!displayTrade) trt.setSpenden(true);
					trt.setActive(true);
				}
			}
			repaint();
			break;
		case 11: //tausch geklickt
			for (int i=0; i<bauknopf.length; i++) {
				bauknopf[i].unactivate();
				bauknopf[i].disable();
			}
			if (!trt.tausch) {
				if (!displayTrade) {
				trt.setSpenden(false); trt.setTausch(false);
				displayTrade = !displayTrade;
				for (int i=0; i<6; i++) weg[i]=0;
				trt.closeTool();
				executeTrade(trt, trt.trade);
				trt.setActive(false);
				} else {
					displayTrade = !displayTrade;
					if (!displayTrade) trt.setTausch(true);
					trt.setActive(true);
					// Opening swap mode tells the server at once with action 7.
					sendAction(7, new int[1]);
				}
			}
			break;
		case 18: 
			sendAction(8, new int[1]);	
			break;
		}

		for (int i=0; i<bauknopf.length; i++)
           bauknopf[i].setPressed(false);
                // A build button sets tobuild to its index plus one, so the street button (id 7)
                // gives 3. The card button (b == 4) clears any earlier choice; with no choice it
                // gives 5, which is sent immediately because it needs no board position.
                if (b>-1) {
			if(tobuild>-1 && b==4) tobuild=-1; 
			else tobuild = b+1;
			if (tobuild<5 && tobuild>-1) {
				setCursor(siedlercursor[3+b]);
				bauknopf[tobuild-1].setPressed(true);
			}
			if(tobuild==5)
				 sendBau(1,tobuild,-1,-1);
		} else if(movingShip && iAmPlaying) {
			setCursor(siedlercursor[6]);
		} else setCursor(siedlercursor[0]);
                master.repaint();
	}
	/**
	 * Sends the chosen harbour type and closes the harbour dialog.
	 */
	public synchronized void sendHafen(int w) {
		int[] a=new int[1];
		a[0]=w;
		sendAction(12, a);
		hafenTool.setActive(false);
		windowClosed = true;
		master.repaint();
	}
	/**
	 * Animation loop until quit. Each pass advances battle, resource, robber and blink counters,
	 * repaints if anything changed, and then sleeps.
	 */
	public void run() {
		long    deltat=0;
		long tolong=0;
		long enough=0;
		long fastMod=0;
		repaint();
		boolean fast=false;
		boolean skipWater = false;
		while (!quit) {
			try {
			long t = System.currentTimeMillis();
			paintagain = fast = Settings.kiMode &&  hasWaterAni>0;
			if(phase==0) {
				stadtPunkte[0]=stadtPunkteTemp[0];
				stadtPunkte[1]=stadtPunkteTemp[1];
			}
			// Every 12 passes the battle shows one more step. At step 6 with a winner the city
			// sound plays, and from step 7 on the new city points are shown and a pending win
			// opens.
			if(kampfTool.getActive()) {
				p4++;
				if (p4 > 11) {
					if(kampfTool.showLimit==6 && kampfTool.ergebnis>-1)
						playTrojaSound(kampfTool.ergebnis);
					kampfTool.incShowLimit();
					p4 = 0;
					paintagain = true;
					if(kampfTool.showLimit>=7) {
						stadtPunkte[0]=stadtPunkteTemp[0];
						stadtPunkte[1]=stadtPunkteTemp[1];
						if(gewinntyp>-1) {
							setWin();
						}
					}
					kampfTool.validate();
				}
			}
			fastMod++;
			// In fast water mode the counters below advance only every sleeper passes; otherwise
			// they advance on every pass.
			if (fastMod==sleeper || !fast) {
				fastMod=0;
				if(currentAni[0]>-1) {
					if(pa<18) {
						pa+=2;
					} else {
						currentAni[0]=-1;
						rsAni=true;
						setResourceView();
						par=0;
						par2=0;
					}
					paintagain = true;
				} if (rsAni) {
					if(par<12) {
						par++;
					} else {
						par2++;
						if(par2==10) {
							par=0;
							par2=0;
							rsAni=false;
							setResourceView();
							rsAniplayed=true;
						}
					}
					paintagain = true;
				} if (robAni) {
					if(par<12) {
						par++;
					} else {
						par2++;
						if(par2==10) {
							par=0;
							par2=0;
							robAni=false;
							setResourceView();
						}
					}
					paintagain = true;
				} if (phase==1 && sblinkCount<8) { //blinkendes user icon
					if(!sblink)
						p5+=3;
					else
						p5++;
					if (p5>11) { 
						sblinkCount++;
						sblink=!sblink;
						paintagain = true;
						p5=0;
					}
				} else sblink=true;
				if (phase>3 && blinkCount<8) { //blinkende landvoraussetzung
					if(!blink)
						p2+=3;
					else
						p2++;
					if (p2>11) { 
				 		blinkCount++;
						blink=!blink;
						paintagain = true;
						p2=0;
					}
				} else blink=true;
				if (phase>1 && phase<4) { //blinkende rot landvaussetzung
					if(!rblink)
						p3+=3;
					else
						p3++;
					if (p3>11) { 
				 		blinkCount++;
						rblink=!rblink;
						paintagain = true;
						p3=0;
					}
				} else rblink=true;
				if (phase==4) { //blinkendes räubericon
					if(!rdblink)
						p3+=3;
					else
						p3++;
					if (p3>11) { 
				 		blinkCount++;
						rdblink=!rdblink;
						paintagain = true;
						p3=0;
					}
				} else rdblink=true;
				if (baublinkData[0]>-1 && baublinkCount<8) { //blinkendes bauicon
					if(!baublink)
						p7+=6;
					else
						p7+=2;
					if (p7>11) { 
				 		baublinkCount++;
						baublink=!baublink;
						paintagain = true;
						p7=0;
					}
				} else {
					baublink=true;
					baublinkData[0]=-1;
					baublinkCount=0;
				}
				// Opponent speech bubbles count down once per pass, so 40 from setText lasts 40
				// passes.
				for(int i=0; i<users.length; i++) {
					if (users[i]!=null &&
						((TrojaBoard.UserDisplay)users[i]).dispCount>0)
					((TrojaBoard.UserDisplay)users[i]).dispCount--;
				}
			}
			if (handleAnim(skipWater)) {
				paintagain=true;
				fast=true;
			}
			if (hasWaterAni==1 ) {
				waterAnimStep++;
				if (waterAnimStep>=32) waterAnimStep=0;
				if(skipWater) {
					skipWater=false;
				} else {
					paintagain = true;
					fast=true;

				}
			}
			if(laufendesSpiel) {
				p1++;
				// Every fifth pass expired played cards are removed, and a repaint is forced if
				// the last one is over 80 ms old.
				if(p1==5) {
					removePlayedCards();
					if (lastPaintTime<System.currentTimeMillis()-80)
						paintagain = true;
					p1=0;
				}
				if (lastDataTime>System.currentTimeMillis()-40)
					paintagain=true;
			}
			if (paintagain) {
				for(int i=0; i<3; i++)
					if(users[i] != null) {
						((TrojaBoard.UserDisplay)users[i]).validate();
						((TrojaBoard.UserDisplay)users[i]).trAns.validate();
					}
				if(skipWater) {
					skipWater=false;
				} else
					master.repaint();
				paintagain=false;
				deltat=System.currentTimeMillis()-t;
				// Self-tuning frame rate: 10 paints in a row over 50*sleeper-20 ms raise sleeper,
				// and 10 faster ones lower it, but never below 3. At sleeper 3 the period is 150
				// ms and the limit 130 ms.
				if (deltat>50*sleeper-20) {
					tolong++;
					if(tolong==10) {
						sleeper++;
						tolong=0;
					}
				} else {
					tolong=0;
					enough++;
					if(enough==10) {
						if(sleeper>3) sleeper--;
					enough=0;
					}
				}
			} else
				deltat=System.currentTimeMillis()-t;

			// A slow frame in fast mode makes the next water frame skip its repaint.
			if(fast && deltat>40) {// zu langsam: naechstes Wasserbild auslassen
				skipWater=true;
				System.err.println("skipping");
			}
			} catch (RuntimeException e) {e.printStackTrace();}
			try {
				// A pass longer than the period makes the argument negative. Thread.sleep then
				// throws IllegalArgumentException, the empty catch swallows it, and the next pass
				// starts at once.
				Thread.sleep((fast?60:50*sleeper)-deltat);
			} catch (Exception e) { }
		}
		thread=null;
	}

	public void userClick(int mx, int my) {
		// In the steal phase a click on the own head sends the player index shifted by -10 in the
		// row slot, with column -1.
		if (phase==4 && iAmPlaying) sendKoord(4,iAmId-10,-1,0);
	}
	/**
	 * While a position is tracked above the field limit, the cursor ghost follows the mouse.
	 * Hovering over the 53x76 ship box at the lower right shows the next-ship text.
	 */
	public boolean mouseMove(Event ev, int x, int y){
		if (seX!=-1 && y<feldLimitKor[1]) {
		seX=x;
		seY=y;
		master.repaint();
		}
		if (x>myWidth()-77 && 
				x<myWidth()-77+53 && y>myHeight()-86 
				&& y<myHeight()-86+76) {
			calcBubble(actSchiff[iAmId>-1?iAmId:0]);
		} else {
				Tools.setBubble(null,0,0);
		}
		return true;
	}

	/**
	 * Events with an id other than 1 only record the press point relative to the board offset.
	 * Other clicks are tested against hexes first, then corners, then edges, and the first corner
	 * or edge hit ends the search.
	 */
	public boolean mouseDown(Event e, int x, int y){
		if (e.id!=1) { //maustaste
			if (y<feldLimitKor[1]) {
			ceX=x-offset[0];
			ceY=y-offset[1];
			}
		}
		if (e.id!=1) return true;
		bubble.setActive(false);
		dispCardInfo = false;
		for (int i=0; i<Zeilen; i++) {
			for (int j=0; j<Spalten; j++) {
				//raeuber
				if(x>offset[0]+landkor[zoom][i][j][1]+schiffsCor[zoom][0] &&
					x<offset[0]+landkor[zoom][i][j][1]+schiffsCor[zoom][6]+
						clickcor[zoom][4] &&
					y<offset[1]+landkor[zoom][i][j][0]+schiffsCor[zoom][1]+
						clickcor[zoom][5] &&
					y>offset[1]+landkor[zoom][i][j][0]+schiffsCor[zoom][7] &&
						phase==3 && iAmPlaying) {
					// Moving the robber takes two clicks: first on its current field, then on
					// another field whose tile value has nothing above bit 10.
					if (raeuberselected==0) {
						if (raeuber[0]==i && raeuber[1]==j){
							raeuberselected=1;
						}
						setCursor();
					} else if(rohstoff[i][j]>>10==0 && raeuberselected==1) {
						sendKoord(3,i,j);
						return true;
					}
				}
				// Schiff zum bauen 
				if(x>offset[0]+landkor[zoom][i][j][1]+schiffsCor[zoom][0] &&
					x<offset[0]+landkor[zoom][i][j][1]+schiffsCor[zoom][0]
				+clickcor[zoom][4]
				&& y<offset[1]+landkor[zoom][i][j][0]+schiffsCor[zoom][1]+clickcor[zoom][5]
				&& y>offset[1]+landkor[zoom][i][j][0]+schiffsCor[zoom][1]) {
					// Inside the ship box of a hex, phase 4 sends a steal target of kind 2. In
					// phase 5 with the ship build chosen, it sends a ship build if that place's
					// bit is set.
					if ( phase==4 && iAmPlaying)
						sendKoord(4, i, j, 2);
                                        if( phase==5 && iAmPlaying &&
							tobuild==4 && ((possibleShips[i]>>j&1)==1))
						sendBau(1,tobuild,i,j);
				}
			}
		}
		for (int i=0; i<2*Zeilen+2; i++) {
			for (int j=0; j<Spalten+1; j++) {
				if (Math.abs(x-offset[0]-eckenkor[zoom][i][j][1])
						<clickcor[zoom][0] &&
				    Math.abs(y-offset[1]-eckenkor[zoom][i][j][0])
						<clickcor[zoom][1]) {
					// Corners take settlements and cities (tobuild 1 or 2) in phase 5 or in setup
					// step 0, and in phase 4 they mark a steal target of kind 1.
					if ((tobuild>-1 && tobuild<3) &&
						(phase==5 || (phase==0 && aufbaustatus==0)) 
						&& iAmPlaying)
						sendBau(1,tobuild,i,j);
					if ( phase==4 && iAmPlaying) sendKoord(4,i,j,1);
					return true;
				}
			} 
		}
		// Edges, three per grid point, take streets (tobuild 3) in phase 5 or in setup step 1.
		for (int i=0; i<2*Zeilen+1; i++) {
			for (int j=0; j<Spalten+1; j++) {
				for (int k=0; k<3; k++) {
					if (Math.abs(x-offset[0]-kantenkor[zoom][i][j][k][1])
							<clickcor[zoom][2] &&
		    			Math.abs(y-offset[1]-kantenkor[zoom][i][j][k][0])<clickcor[zoom][3]) {
						if (iAmPlaying && tobuild==3 &&
						(phase==5 || (phase==0 && aufbaustatus==1)))
							sendBau(1,tobuild,i,j,k);
						return true;
					}
				}
			}
		}
		if(displayRemove[0]!=-1) displayRemove[0]=-1;
 		return true; 
	}

	/**
	 * Shows the next-ship text only while fewer than seven ships are built.
	 */
	public void calcBubble(int was){
		int bx = myWidth() - 100;
		int by = myHeight()-100;
		if(was<7) {
		Tools.setBubbleText(schiffInfoText[was], bx, by, 90);
		}
	}

        /**
         * Maps ship index to an image in the loaded ship list. Ships 3, 5 and 7, the victory point
         * ships in schiffInfoText, share image 6.
         */
        int[] bilder2={5,7,6,8,6,9,6};	
        int[] bilder={5,7,6,8,6,9,6};	
        /**
         * The robber is drawn only when its position is not (0,0) and its blink is on. On a water
         * tile (value 1) it uses the brown ship image, otherwise the land robber.
         */
        public void paintShips(Graphics backG) {

		if(rblink &&(raeuber[0]>0 || raeuber[1]>0)) {
			if(rohstoff[raeuber[0]][raeuber[1]]==1)
                        backG.drawImage(trojaImg[zoom][4],
                                (offset[0]+landkor[zoom][raeuber[0]][raeuber[1]][1]+schiffsCor[zoom][6]),
                                (offset[1]+landkor[zoom][raeuber[0]][raeuber[1]][0]+schiffsCor[zoom][7]),
                                null);
			else
                        backG.drawImage(bauwerkImg[zoom][35],
                                (offset[0]+landkor[zoom][raeuber[0]][raeuber[1]][1]+zahlOff[zoom][22]),
                                (offset[1]+landkor[zoom][raeuber[0]][raeuber[1]][0]+zahlOff[zoom][23]),
                                null);
		}
		// Draws each built ship body and its ability symbol. The ship under build-blink is hidden
		// during the off phase, and the fourth ship also shows its harbour type when that is above
		// 2.
		for (int i=0; i<4; i++)
			for (int j=0; j<actSchiff[i]; j++) {
				if(schiffPlaces[i][j][0]>-1 && schiffPlaces[i][j][1]>-1 &&
						(!isBlinkBau(9,schiffPlaces[i][j][0],schiffPlaces[i][j][1])||baublink)){
				backG.drawImage(trojaImg[zoom][i],
					(offset[0]+landkor[zoom][schiffPlaces[i][j][0]][schiffPlaces[i][j][1]][1]+schiffsCor[zoom][0]),
					(offset[1]+landkor[zoom][schiffPlaces[i][j][0]][schiffPlaces[i][j][1]][0]+schiffsCor[zoom][1]),
					null );
				backG.drawImage(trojaImg[zoom][bilder[j]],
					(offset[0]+landkor[zoom][schiffPlaces[i][j][0]][schiffPlaces[i][j][1]][1]+schiffsCor[zoom][2]),
					(offset[1]+landkor[zoom][schiffPlaces[i][j][0]][schiffPlaces[i][j][1]][0]+schiffsCor[zoom][3]),
					null );
				if(j==3 && hafenTyp[i]>2)
					backG.drawImage(trade[hafenTyp[i]],
						(offset[0]+landkor[zoom][schiffPlaces[i][j][0]][schiffPlaces[i][j][1]][1]+schiffsCor[zoom][4]),
						(offset[1]+landkor[zoom][schiffPlaces[i][j][0]][schiffPlaces[i][j][1]][0]+schiffsCor[zoom][5]),
						null );
				}
			} 
		// While a ship is being placed, every allowed place shows a grey ship.
		for (int i=0; i<Zeilen; i++)
		for (int j=0; j<Spalten; j++)
			if (tobuild==4 && ((possibleShips[i]>>j&1)==1))
				backG.drawImage(trojaImg[zoom][15],
                                        (offset[0]+landkor[zoom][i][j][1]+schiffsCor[zoom][0]),
                                        (offset[1]+landkor[zoom][i][j][0]+schiffsCor[zoom][1]),
					null );
	}

	/**
	 * Draws the bottom menu in 60 px tiles, the player name with a turn marker, and the own next
	 * ship with the number of ships still to build.
	 */
	public void paintMenu(Graphics backG) {
		Font fg = backG.getFont();

                backG.drawImage(menuImg[0], menuXY[0], menuXY[1], null);
                backG.drawImage(menuImg[0], menuXY[0]+60, menuXY[1], null);
                for (int w=0; w<menuXY[6]; w+=60)
                	backG.drawImage(menuImg[0], menuXY[2]+w, menuXY[1], null);
                backG.drawImage(menuImg[1], menuXY[0]+4, menuXY[1]-25, null);
                backG.drawImage(menuImg[2], myWidth()-86, myHeight()-96, null);

                backG.setColor(new Color(5848341));
                backG.drawLine(menuXY[2], menuXY[1],
                                        menuXY[2], menuXY[1]+120+menuXY[13]);

		backG.setFont(ImageStore.info14Font);
		String nameStr = !isKI() && iAmId != -1 ? helpTexte[4]+" "+(iAmId+1) : spielerName[0];
		int nameId = iAmId == -1 ? 0 : iAmId;
		if(nameId>=0) {
			int xs = drawSizedBorderdString(backG, farben[nameId], Color.black, nameStr, menuXY[0]+4+58, menuXY[1]-25+22, 100, true);
			if (iAmPlaying && sblink)  backG.drawImage(userStatusImg[2],
				xs-17, menuXY[1]-19, 13, 19, null);
		} else {
			backG.setColor(farben[nameId]);
			backG.drawString(nameStr, menuXY[0]+62 -
				backG.getFontMetrics().stringWidth(nameStr)/2,
					menuXY[1]-25+21);
		}
		if(iAmId>-1) {
		backG.setColor(Color.black);
		backG.setFont(ImageStore.info14Font);
                if(actSchiff[iAmId]>-1 && actSchiff[iAmId]<7) {
                	backG.drawImage(trojaImg[0][iAmId],
                        	myWidth()-(32+45), 
                        	myHeight()-86, null);
                	backG.drawImage(trojaImg[0][bilder2[actSchiff[iAmId]]],
                        	myWidth()-(32+50)+1, 
                        	myHeight()-86+36, null);
			backG.drawString((7-actSchiff[iAmId])+"",
                        	myWidth()-(32+50)+18, 
                        	myHeight()-86+26);
		}
		backG.setFont(fg);
		}
	}

	/**
	 * Columns are drawn right to left, so left tiles lie on top. Two fixed tiles, (1,5) and (4,5),
	 * show the Mykene and Troja plates instead of their resource image.
	 */
	public void paintField(Graphics backG) {
                for (int i=0; i<Zeilen; i++) {
                        for (int j=Spalten-1; j>-1; j--) {
				if (rohstoff[i][j]>>10==0) {
					if((rohstoff[i][j]&15)>1) { //Rohstoffe zeichnen
					if(i==4 && j==5) {
           					backG.drawImage(trojaImg[zoom][20],
							offset[0]+landkor[zoom][i][j][1], 
							offset[1]+landkor[zoom][i][j][0], null);
					} else if(i==1 && j==5) {
           					backG.drawImage(trojaImg[zoom][19],
							offset[0]+landkor[zoom][i][j][1], 
							offset[1]+landkor[zoom][i][j][0], null);
					} else {
                                	backG.drawImage(feldImg[zoom][rohstoff[i][j]&15],
							offset[0]+landkor[zoom][i][j][1], 
							offset[1]+landkor[zoom][i][j][0], null);
					}

					// Number images skip 7: 2..6 map to index 0..4 and 8..12 to 5..9, so 8 gives
					// 5. A number equal to the dice sum blinks.
					if(phase!=18 &&
						zahl[i][j]>1 &&
                                                (zahl[i][j]!=sum || blink))
                                                backG.drawImage(zahlImg[zoom][zahl[i][j]-(zahl[i][j]>7?3:2)],
							offset[0]+landkor[zoom][i][j][1]+zahlOff[zoom][0],
							offset[1]+landkor[zoom][i][j][0]+zahlOff[zoom][1],
							null);
					// A field marked -2 blinks the new chip at the swap position; in phase 18
					// removable chips blink.
					if( zahl[i][j]==-2 && chipwechsel[0][0]==i && 
							chipwechsel[0][1]==j && altblink) 
						backG.drawImage(zahlImg[zoom][neuChip-(neuChip>7?3:2)],
							offset[0]+landkor[zoom][i][j][1]+zahlOff[zoom][0],
							offset[1]+landkor[zoom][i][j][0]+zahlOff[zoom][1],
							null);
					if(phase==18 && zahl[i][j]>1 &&
							((possibleChips[j]>>i&1)==0 || removeblink))
                         	     			backG.drawImage(zahlImg[zoom][zahl[i][j]-(zahl[i][j]>7?3:2)],
							offset[0]+landkor[zoom][i][j][1]+zahlOff[zoom][0],
							offset[1]+landkor[zoom][i][j][0]+zahlOff[zoom][1],
							null);
					}
				}
                        }
                }
	}

	/**
	 * Paint order sets the layering: tiles, then figures, ships, menu, build ghost and animations
	 * last. Nothing beyond the background is drawn before init finishes.
	 */
	public void paint(Graphics g){
		backG=master.getOffScreenGraphics();
        	backG.setClip(0,0,myWidth(),myHeight());
		backG.setColor(backC);
		if (bgImg==null) return;
		backG.drawImage(bgImg,0,0,null);
		if (!initialized) return;

		paintPreField(backG);	
		paintField(backG);
		paintPostField(backG);
		paintFigs(backG);

		paintShips(backG);
		paintMenu(backG);
		
		if (seX>0 && iAmPlaying) {
			backG.setColor(Color.black);
			backG.drawImage(bauwerkImg[zoom][20+iAmId+8],
				seX-20, seY-20, null);
		}
		paintAni(backG);

		if (animation==1) drawAnim(backG);

		backG.dispose();
		lastPaintTime=System.currentTimeMillis();
	}
	public void playTrojaSound(int clip) {
		ImageStore.playClip("trojaSounds",clip);
	}

        /**
         * Resets game state, loads images and sounds, and builds every tool. It then starts the
         * animation thread, sets initialized and applies the first refresh; the board starts at
         * zoom level 2.
         */
        public void init(String params) {
        	changedSettings(COWPreferences.p);
		finished=false;
		gewinner=-1;
		gewinntyp=-1;
		offset[0] = offset[1] = 0;
		while(windowP.size()>0) {
			windowP.removeFirst();
			windowI.remove(0);
		}
		windowClosed=true;
		windowStillOpen=false;
		windowPhase=-1;
		windowInfo=-1;
		
	        for (int i=0;i<20;i++) {
	                w_ani_cor[i][0]=-320+i*5;
        	        w_ani_cor[i][1]=-480+i*10;
		}

		if(myWidth()-588-118<280) 
			chatSize=myWidth()-118-280;
		else
			chatSize=588;
		bauBubbles = new String[] {
			translate("Siedlung"),
			translate("Stadt"),
			translate("Strasse"),
			translate("Schiff"),
			translate("Sonderkarte")
		};

		int[] is = new int[14];
		is[1] = myHeight()-118; //y offset buttons
		is[2] = chatSize+118; //x border buttons
		is[3] = myHeight()-118; //y offset status bars
		is[4] = 118; //x offset ressource view + bar
		is[5] = 118; //x border ressource view
		is[6] = myWidth()-chatSize-118; //width of bar buttons
		is[7] = 118; //x offset siegpunkte bar
		is[8] = 118; //x border siegpunkte bar
		is[9] = myHeight()-70;//y offset bau menue
		is[11] = 70; //height bau menue
		is[13] = 26; //status bar height
		menuXY = is;
		feldLimitKor=new int[2];
		feldLimitKor[1] = menuXY[1];
		userkor=new int[][]{{10,120},
			{myWidth()-165,90},
			{myWidth()-165,myHeight()-230}};
		baumenu=new int[]{225,((myHeight())-235)};
		
		master.to.removeAllTools();
		master.to.addTool(master.buttonBar);
		master.to.addTool(master.chatTool);

		master.buttonBar.disable("zoom");
		master.chatTool.setPlace(menuXY[4],
				menuXY[1]-9-78, menuXY[2]-menuXY[4], 118);

		master.chatTool.setMinimized(true);
		master.chatTool.setMinimizable(true);

		getBaseImg();

		while(windowP.size()>0) {
			windowP.removeFirst();
			windowI.remove(0);
		}
		windowClosed=true;
		windowStillOpen=false;
		windowPhase=-1;
		windowInfo=-1;

		MediaTracker tracker=new MediaTracker(this);

		String[] trojaNames = new String[]{
			"Cow_Blau-Troja-Schiff.png", 
			"Cow_Gelb-Troja-Schiff.png", 
			"Cow_Rot-Troja-Schiff.png", 
			"Cow_Weiss-Troja-Schiff.png", 
			"Cow_Braun-Troja-Schiff.png", 
			"schiff_3zu1.gif", 
			"schiff_sp.gif",
			"schiff_tauschen.gif",
			"schiff_2zu1.gif",
			"schiff_ziehen.gif",
			"Holz.jpg",
			"Lehm.jpg",
			"Wolle.jpg",
			"Korn.jpg",
			"Erz.jpg", 
			"Cow_Grau-Troja-Schiff.png", 
			"Handelsbutton.gif",
			"schiff_3zu1w.gif", 
			"schiff_2zu1w.gif",
			"COW_Plaett_Mykene.png",
			"COW_Plaett_Troja.png",
				};
		String[] menuNames = new String[]{
				"spielMenu.png,O", "spielerName.png", 
				"einbuchtung.png" ,"statusleiste.png,O"};

                getBaseImg();

	        String path = "siedlerPicsNeu/menu/";
        	menuImg=ImageStore.readImageSet("menuT", path, menuNames);
	        path = "trojaPics/";
        	trojaImg[0]=ImageStore.readImageSet("troja", path, trojaNames);
		// Zoom levels above 0 get scaled copies, and their loading is tracked under id 5 so
		// waitForAll also waits for them. A failed scaling leaves the level as it was.
		for (int i=1;i<zoomStufen; i++) {
			try {
				trojaImg[i]=new Image[trojaImg[0].length];
				for (int j=0; j<trojaImg[i].length; j++) {
					trojaImg[i][j]=getScaledInstance(trojaImg[0][j],
					(trojaImg[0][j].getWidth(null)*zoomFaktoren[0][i])/100,
					(trojaImg[0][j].getHeight(null)*zoomFaktoren[0][i])/100);
		 			tracker.addImage(trojaImg[i][j], 5);
				}
        		} catch(Exception e) {}
        	}
		String[] rohstoffNames = new String[]{"frage.png",
				"holz.png", "lehm.png","wolle.png",
				"getreide.png","erz.png",
				"buch.png","tuch.png", "muenzen.png"
				};
		rsImg = ImageStore.readImageSet("gegnerHandel","siedlerPicsNeu/rohstoffe/",rohstoffNames);

		String[] trojaSoundNames=new String[] {
			"Mykene.wav",
			"Troja.wav",
			"kampf.wav"};
        	path = "trojaPics/";
		ImageStore.readSoundSet("trojaSounds",path,trojaSoundNames);

		String[] Trad={"tradeBack_neu.gif",
			"rsabgabe.gif",
			"rswunsch_neu.gif",
			"rohHolzM.gif",
			"rohLehmM.gif",
			"rohWolleM.gif",
			"rohGetreideM.gif",
			"rohErzM.gif", 
			"rohHolzG.gif",
			"rohLehmG.gif",
			"rohWolleG.gif",
			"rohGetreideG.gif",
			"rohErzG.gif", 
			"bank_neu.gif",
			"smallyes_p.gif", 
		        "rbox.gif" ,
			"frage.gif"};
		trade=ImageStore.readImageSet("siedlerTrade","siedlerPics/rohstoffe/",Trad);
	
		String[] userTrad={"Gegnerinfo_M.png",
		"gegnerHandel.png","dran.gif,G","hut.gif,G",
		"bgmhut.gif,G"};
		userStatusImg = ImageStore.readImageSet("userSied", "siedlerPicsNeu/gegner/", userTrad);

                scalePics(tracker);
		tracker.checkID(0,true);
		tracker.checkID(1,true);
                tracker.checkID(5,true);
		
		try {
			tracker.waitForAll();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
                //add Windows
		resV= new ResourceViewTool(menuXY[4], menuXY[1]+28,
				menuXY[2]-menuXY[4], 64, 5, rsKarten);
		master.to.addTool(resV);
		resV.setActive(true); 
		setBaseTools();

                trt=new TradeTool(menuXY[4],menuXY[1]-52-175,
				5,true,1);
                trt.setId(12);
                trt.setActive(true);
		trt.setTradeListener(this);
                master.to.addTool(trt);
                trt.setRvt(resV);
		resV.setTt(trt);
		trt.setCardImgs(rsKarten);
		
		String[] bauNames={"siedlung","stadt","strasse","trojaschiff","entw_karte"};	
                bauknopf= new HighButtonTool[bauNames.length];

		bauBubbles = new String[] {
			translate("Siedlung"),
			translate("Stadt"),
			translate("Strasse"),
			translate("Schiff"),
			translate("Entwicklungskarte")
		};
                // Build button ids 5..9 are the ids buttonPressed turns into build indexes 0..4.
                for (int i=0; i<bauknopf.length; i++) {
                        bauknopf[i]= new HighButtonTool(bauNames[i],
                                        bauknopfXY[0][i]+baumenu[0],
                                        bauknopfXY[1][i]+baumenu[1]);
                        bauknopf[i].setId(5+i);
                        bauknopf[i].setButtonListener(this);
                        bauknopf[i].unactivate();
			bauknopf[i].disable();
			master.to.addTool(bauknopf[i]);
                }
		spenden = new ButtonTool("spenden",menuXY[2]+20,
				menuXY[3]+23+menuXY[13]);
		spenden.setId(10);
		spenden.setButtonListener(this);
		spenden.activate();
		spenden.setBubbleText(translate("1-3 Rohstoffe Unterstützung spenden"));
		master.to.addTool(spenden);
		tauschenU = new ButtonTool("tauschen",menuXY[2]+75,
				menuXY[3]+23+menuXY[13]);
		tauschenU.setId(11);
		tauschenU.setButtonListener(this);
		tauschenU.activate();
		tauschenU.setBubbleText(translate("1 Rohstoff mit der Unterstützungsreihe tauschen"));
		master.to.addTool(tauschenU);
		ziehen = new ButtonTool("ziehen",menuXY[2]+130,
				menuXY[3]+23+menuXY[13]);
		ziehen.setId(18);
		ziehen.setButtonListener(this);
		ziehen.activate();
		ziehen.setBubbleText(translate("1 Rohstoff von der Unterstützungsreihe ziehen"));
		master.to.addTool(ziehen);

		String[][] statNam=new String[][]{{"holz-gr", "lehm-gr", "wolle-gr",
				"getreide-gr","erz-gr","rohstoffe-gr"},
			{"siegpkt",
			       	"strasse",
				"handelspkt",
				"rohstoffe",
				"mykene",
				"troja",
				"karten",
			       	"hidden-user"}};
		String[][] bubNam=new String[][]{{translate("Holz"),translate("Lehm"),
				translate("Wolle"),translate("Getreide"),
				translate("Erz"),
				translate("Anzahl Rohstoffkarten")},
			{translate("Siegpunkte"),
			       	translate("Länge der Handelsstrasse"),
				translate("Handelspunkte"),
				translate("Anzahl Rohstoffkarten"),
				translate("Siegpunkte Mykene"),
				translate("Siegpunkte Troja"),
				translate("Unterstützungsreihe"),
				translate("Stadtzugehörigkeit")}};

		// Row 0 holds the hand counts and row 1 the player values. In row 1, entries 4..6 are
		// placed at the right of the chat width: entry 4 sits 3 columns plus the bar offset from
		// that edge. Entry 7 is the city icon that setStatus adds.
		statusTool=new StatusTool[2][];	
		for (int j=0; j<2; j++) {
			if (j==0) {
            		statusBar[j]=new StatusBar("statusleiste-gr.png");
                	statusBar[j].setCol(61); statusBar[j].setRow(28);
 			} else 
            		statusBar[j]=new StatusBar();
 
            		statusTool[j]=new StatusTool[statNam[j].length];
            		for (int i=0; i<statNam[j].length; i++) {
                    		statusTool[j][i]=new StatusTool(statNam[j][i], 0);
                    		if (j==0) {
				  	statusTool[j][i].setValFont(ImageStore.norm14Font);
					if (i<5) { statusTool[j][i].setShowZero(false);
                    			statusTool[j][i].setValOff(0,9);
		    			statusTool[j][i].setValOff(1,8);
					} else {
						statusTool[j][i].setValOff(0,7);
		    				statusTool[j][i].setValOff(1,9);
					}
				}
				if (j!=0 && i>=statNam[1].length-4) {
					if(j==1 && i<statNam[1].length-1) {
					statusBar[j].appendXY(
                    		        statusTool[j][i], (master.chatTool.width-
					((7-i)*statusBar[j].getCol()+
						statusBar[j].getOffx())),
                        		statusBar[j].getOffy());
					}
					else if(i<statNam[1].length-1) {
		                    	statusTool[1][statNam[1].length-1].setHasVal(false);
					statusTool[1][statNam[1].length-1]
					.setPlace(menuXY[0]+14,myHeight()-39);
					master.to.addTool(statusTool[1][statNam[1].length-1]);
					}
				} else
                    		statusBar[j].append(statusTool[j][i],i,0);
            		}
		master.to.addTool(statusBar[j]);
		for (int i=0; i<bubNam[j].length; i++) {
			statusTool[j][i].setBubbleText(bubNam[j][i]);
		}
		// Row 0 is placed 1000 px below the panel bottom, out of view.
		if(j==1)
		statusBar[j].setPlace(menuXY[0]+menuXY[4], myHeight()-menuXY[13],
				menuXY[2]-menuXY[0]-menuXY[4], menuXY[13]);
		else
		statusBar[j].setPlace(menuXY[2], myHeight()-menuXY[13]+1000,
			menuXY[6], menuXY[13]);
		}
                shortcut=new ShortCutTool();
                shortcut.setActive(false);
                shortcut.setButtonListener(this);
                shortcut.setPlace(menuXY[4],
			menuXY[1]-menuXY[11]-shortcut.height-100);

                shortcuts=new ButtonTool[6];
		String scs[]={"ok","cancel","plus","null","eigenbed","frage"};
		String scst[]={
                        "Annehmen",
                        "Ablehnen",
                        "Mehr fordern",
                        "Nicht vorhanden",
                        "Eigenbedarf",
                        "Etwas anderes fordern"};
		for (int i=0; i<shortcuts.length; i++) {
			shortcuts[i]=new ButtonTool(scs[i], 0 ,0, scst[i]);
			shortcut.append(shortcuts[i],3);
		}
                master.to.addTool(shortcut);

		for (int i=0; i<3; i++) {
			users[i]=new TrojaBoard.UserDisplay(i);
			((TrojaBoard.UserDisplay)users[i]).init();
			master.to.addTool((TrojaBoard.UserDisplay)users[i]);
			users[i].setActive(true);
		}
		userBox = new UserHeadTool();
                userBox.setActive(true);
                userBox.setPlace(menuXY[0]+4+11,menuXY[1]-25-87,87,87);
                userBox.addUserClickListener(this);
                master.to.addTool(userBox);
		cardPlayed = new OverlayTool();
                cardPlayed.setActive(false);
                cardPlayed.setPlace(menuXY[0]+4+11-32,menuXY[1]-25-90,150,90);
                cardPlayed.setOverlayListener(this);
                master.to.addTool(cardPlayed);


		initWindows(this,4);
	
                cardPlayFenster = new TextTool(ImageStore.getImageSet("dialog"),null,"Sonderkarte:","",260,190, 270, 200);
		cardPlayFenster.construct(master);
                master.to.addTool(cardPlayFenster);
                cardPlayFenster.setDialogListener(this);
		cardPlayFenster.setHeadLine(translate("Sonderkarte:"));
		cardPlayFenster.setActive(false);
		cardPlayFenster.addTextButton("Spielen",10);
		cardPlayFenster.addTextButton("Abbrechen",100); 

		hafenTool = new TrojaHafenTool(ImageStore.getImageSet("dialog"),
				260,190, 270, 120);
		hafenTool.construct(master);
		hafenTool.setId(13);
		hafenTool.setDialogListener(this);
		hafenTool.setTrojaBoard(this);
		hafenTool.setHeadLine(translate("Wähle einen Hafen:"));
		hafenTool.setActive(false);
	        hafenTool.setCloseable(false);
                master.to.addTool(hafenTool);

		kampfTool = new TrojaKampfTool(ImageStore.getImageSet("dialog"),
				210, 170, 370 ,170, trojaImg[0]);
		kampfTool.construct(master);
		kampfTool.setId(19);
		kampfTool.setDialogListener(this);
		kampfTool.setTrojaBoard(this);
		kampfTool.addTextButton("OK!",154);
		kampfTool.setActive(false);
                master.to.addTool(kampfTool);

		stats=new StatsTool();
		stats.construct(master);
		stats.setDialogListener(this);
		stats.setActive(false);
		stats.setCloseable(true);
                master.to.addTool(stats);

                info = new TextTool(ImageStore.getImageSet("dialog"),null,"Spielverlauf","",260,190, 270, 200);
		info.construct(master);
                info.setId(17);
		info.setDialogListener(this);
		info.setHeadLine("Nix");
		info.setActive(false);
	        info.setCloseable(false);
                master.to.addTool(info);
                info.addTextButton("OK",120);

                infoMatrix = new MatrixTool(260,190,270,20,null);
		infoMatrix.construct(master);
                infoMatrix.setDialogListener(this);
		infoMatrix.setHeadLine(translate("Rohstoffe"));
		infoMatrix.setActive(false);
	        infoMatrix.setCloseable(false);
                master.to.addTool(infoMatrix);
                infoMatrix.addTextButton("OK",110);


                bubble= new BubbleTool();
                bubble.setId(400);
                bubble.setActive(false);
                master.to.addTool(bubble);

		res= new ResourceTool(menuXY[0]+4,
				menuXY[1]-25-35,
				5, 2, this);
		res.setActive(false);
                master.to.addTool(res);
                res.toFront();

                // The trade tool starts with empty offer and request blocks and the own hand in
                // the third block.
                for (int i=0;i<6;i++)
                        weg[i]=0;
		for (int i=0; i<5; i++) {
			trt.trade[10+i]=meinerohstoffe[i];
			trt.trade[5 +i]=0;
			trt.trade[0 +i]=0;
		}
		start();
		currentAni[0]=-1;
		verlassen=false;
		stadtPunkte[0]=stadtPunkteTemp[0];
		stadtPunkte[1]=stadtPunkteTemp[1];
		initialized=true;
		this.offset[1] = myHeight()-200;
		zoom = 2;
		setStartCenter();
		setCentered();
		setZoom();
		fillRect();
		start();

		initText("siedlerPics/32/", true);

		if(regeln!=null && dispRules) {regeln.setActive(true); regeln.toFront();}

		setUserData();
		setTradeStuff();
		setSonderkarten();
		setupButtons();
		requestSpielTool();
		if (tutorialPack != null) {
			tutorialPack.reset();
		}
        }

	public boolean gameFinished() {
		return finished;
	}


	/**
	 * Panel for one opponent seat. It holds the head image, played-card overlay, trade answer,
	 * resource tool and five small status values, and draws name, turn marker and ship counter.
	 */
	class UserDisplay extends SiedlerBoard.UserDisplay implements ButtonListener {
		public UserDisplay(int nr) {
			super(nr);
		}
                public void init() {
                        System.out.println("inint "+nr);
			userBild = new UserHeadTool();
                	userBild.setActive(true);
                	userBild.setPlace(34,-87,87,87);
                	userBild.addUserClickListener(this);
                	add(userBild);

			setPlace(userkor[nr][0],userkor[nr][1],155, 127);
			cardPlayed = new OverlayTool();
                	cardPlayed.setActive(false);
                	cardPlayed.setPlace(2,-90,150,90);
                	cardPlayed.setOverlayListener(this);
                	add(cardPlayed);
                	// Seat 0 sits at the left, so its trade answer and resource tool open to the
                	// right; the others open to the left.
                	if(nr>0) {
			trAns = new TradeAnswerTool(-147, 28, 5, this);
			} else {
			trAns = new TradeAnswerTool(155, 28, 5, this);
			}

                        trAns.setActive(false);
                        add(trAns);
			if (nr==0) trAns.setInverse(true);

			if(nr>0) {
                        res = new ResourceTool(0-111, -7, 5, 0, this);
			} else {
			res = new ResourceTool(155, -7, 5, 1, this);
			}
                        res.setActive(false);
                        add(res);
                        res.toFront();
                        tr.setRect(new Rectangle(trAns.x,-77, trAns.width,30));
                        tr.sprechblase=true;

			String[] s = new String[]{"siegpkt",
			       	"strasse",
				"handelspkt",
				"hidden-user",
				"rohstoffe"};

			userStats=new StatusTool[s.length];
			for (int i=0 ;i<s.length; i++) {
				// Values lie in three columns 48 px apart and rows 23 px apart, so entry 3 sits at
				// (6,54). setStatus puts the city icon back at that same spot.
				userStats[i]=new StatusTool(s[i],6+(i%3)*48,31+(i/3)*23);
				add(userStats[i]);
				userStats[i].setActive(true);
			}
			String[] bubNam=new String[]{t("Siegpunkte"),
			       	t("Länge der Handelsstrasse"),
				t("HandelsPunkte"),
				t("Stadtzugehörigkeit"),
				t("Anzahl Rohstoffkarten")};

			for (int i=0; i<bubNam.length; i++) {
				userStats[i].setBubbleText(bubNam[i]);
			}
			validate();
			tr.setRect(new Rectangle(trAns.x,-77, trAns.width,30));
			tr.sprechblase=true;
                }
                public void userClick(int mx, int my) {
                        if (phase==4 && iAmPlaying) sendKoord(4,spielernr-10,-1,0);
                }
		/**
		 * Shows the speech bubble for 40 passes of run.
		 */
		public void setText(String text) {
			tr.setText(text);
			System.out.println("settext: dispcount "+dispCount);
			dispCount=40;		
		}
		public void setStatus() {
			if (!initialized) return;
			try{
			//siegpunkte
			userStats[0].setValue(laufendesSpiel?openpoints[spielernr]:points[spielernr]);
			// The city icon is replaced each time: it is hidden while the game runs and shows the
			// winning city once the game has ended.
			remove(userStats[3]);
			if(laufendesSpiel)
				userStats[3]=new StatusTool("hidden-user",6,54);
			else if(siegStadt[spielernr]>-1)
				userStats[3]=new StatusTool(siegStadt[spielernr]==0?"mykene-user":"troja-user",6,54);
			userStats[3].setHasVal(false);
			add(userStats[3]);
			userStats[3].setActive(true);
			//handels punkte
			userStats[2].setValue(handelsPunkte[spielernr]);
			//handelsstrasse
			userStats[1].setValue(handelsstr[spielernr]);
			if(spielernr==handelsstrbes)
				userStats[1].setColor(Color.red);
			else
				userStats[1].setColor(Color.black);
				userStats[4].setValue(anzahlrs[spielernr]); //zahl rs
			for (int i=0; i<userStats.length; i++) {
				userStats[i].validate();
			}
			} catch (Exception ex){ex.printStackTrace();}
		}
		public void paint(Graphics g) {
			if(!getActive()) return;
			g.drawImage(userStatusImg[0],0,0,null);
			if(spielernr >-1) {
				g.setFont(ImageStore.info14Font);
				if(spielernr>=0) {
					drawSizedBorderdString(
						g, farben[spielernr], Color.black, name,
						75, 21, 135, true);
				} else {
					g.setColor(farben[spielernr]);
					g.drawString(name, 75 - g.getFontMetrics().stringWidth(name)/2, 21);
				}
				if(spielernr==currentPlayer && sblink) 
					g.drawImage(userStatusImg[2], 60 -
						g.getFontMetrics().stringWidth(name)/2, 6, 13, 19, null);
				// In the steal phase the current player sees a robber mark on each opponent that
				// can be robbed.
				if(phase==4 && rdblink && iAmId==currentPlayer && robberVictems[spielernr]==1)
					g.drawImage(bauwerkImg[zoom][35], 54 -
						g.getFontMetrics().stringWidth(name)/2, 3, 25, 25, null);
				// Like bilder, but ships 1 and 4 use the smaller harbour images 17 and 18.
				int[] bilder={17,7,6,18,6,9,6};
				if(actSchiff[spielernr]>-1 && actSchiff[spielernr]<7) {
				g.setColor(Color.black);
				if(spielernr==3) g.setColor(Color.black);
				g.drawImage(trojaImg[0][spielernr], 113, 52, 25, 30,null);
				g.drawImage(trojaImg[0][bilder[actSchiff[spielernr]]], 113, 68, 22, 12,null);
				g.drawString((7-actSchiff[spielernr])+"", 122, 68);
				}
			}
			if(dispCount>0) {
				tr.setGraphics(g);
				tr.paint();
			}
		}
	}

}
