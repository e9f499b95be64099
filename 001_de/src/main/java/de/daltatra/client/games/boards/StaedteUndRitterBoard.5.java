package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.tool.InfoTool;

/**
 * Client board for this game variant. It keeps the last server state in fields and redraws from
 * them. Most fields are replaced wholesale by getData, so other code should not hold references to
 * the old arrays.
 */
public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable, ButtonListener, TradeListener, DialogListener
, UserClickListener, OverlayListener {
	boolean kanalFertig;
	boolean[] hochzeitAbgabe;
	IntVector kanal;
	int raeuberToSet = 0;
	InfoTool schatzFenster;
	int seT;
	boolean ausblink;
	int rblinkCount;
	int altblinkCount;
	int rittermacht;
	int rittermachtbes; 
	int[] anzahlrs;
	public int[][] anzahlsonder;
	int[] goldanz;
	int[] goldgrund;
	IntVector handkarten;
	int skPointer;

	int neuChipG;

	boolean[] changed;
	long[] strasseentfernFlag;
	boolean[] ritterentfernFlag;
	boolean allImpossible;
	int oldcur;
	int zwischenPlayer;
	boolean case101;
	
	int wPhaseF;
	long wInfoF;
	boolean beendbar;
	boolean passbar;
	int[] possibleKnights;
	public int[] barbaren;
	int[][] metropolenpos;
	int[] metropolenbes;
	int[][] stadtausbau;
	int[][][] mauern;
	public int[] ritterStaerke; 
	IntVector[] abriss;
	int[] retterPunkte;
	boolean[] gewonnen;
	boolean[] verloren;
	boolean[] abgabeKarten;
	int vertreibRitter;
	int handelsmeisterOpfer;
	public int[] fremderohstoffe;
	int[] haendler;
	public boolean[] mehrSp;
	public boolean[] done;
	int removeTyp;
	int spionOpfer;
	public IntVector  fremdehandkarten; 

	boolean ritterBlink;
	int blinkRitter;
	int[][] neuChips;
	int[] schaetze;
	byte[][] schatzPosition;
	byte[][] schatzFelderPosition;
	IntVector westenVertreiben;
	int schatzRitter;
	boolean barbarenErfolgt;
	int[][][] siegpunktCor;
	int oldcards;

	int blinkAusbau;
	int blinkAusbauPl;
	boolean got101;
	int[] as;
	IntVector partnerKarten;
	int[][] partnerFortschrittskarten;
	
	// applies an update from the server, dispatched by message type
	@Override
	public void getData(int typ, Data dat) {
		// c is the read cursor into dat.v. Each case reads fields in a fixed order, so the client
		// and server sequences must stay in step; adding or skipping one read shifts every later
		// field.
		int c=0;	
		oldphase=phase;
		oldcur=currentPlayer;
		// The hand size is captured before the update so the scroll pointer can be adjusted after
		// it; see the skPointer lines below.
		if(iAmId>-1) oldcards=handkarten.size();
		switch (typ) {
		
		// This stays false if any read in this case throws, and becomes true only after the whole
		// board message has been read.
		case 100: case101= false;
		pdat = (int[][])( dat.v.elementAt(c++));
		Zeilen = (Integer)dat.v.elementAt(c++);
		Spalten = (Integer)dat.v.elementAt(c++);
		serverId=((Integer)dat.v.elementAt(c++)).intValue();
		// serverId is read just above because these calls depend on it.
		setPiratenKor();
		if(hasMoreCities()) anzStaedte=8; else anzStaedte=4;
		initkor(Zeilen,Spalten);
		zahl = (int[][]) (dat.v.elementAt(c++));
		rohstoff = (int[][]) (dat.v.elementAt(c++));
		raeuber = (int[]) (dat.v.elementAt(c++));
		raeuberToSet = (Integer)dat.v.elementAt(c++);
		hafen = (int[][]) (dat.v.elementAt(c++));
		hafenkante = (int[][][]) (dat.v.elementAt(c++));
		initText("siedlerPics/" + serverId + "/");
		case101=true;
		break;
		case 101:
		for (int i = 0; i < 4; i++) {
			spielerName[i] = ((String)dat.v.elementAt(c++));
		}
		round = (Integer) dat.v.elementAt(c++);
		phase = (Integer) dat.v.elementAt(c++);
		anzMitSpieler = (Integer) dat.v.elementAt(c++);
		iAmId=((Integer)dat.v.elementAt(c++)).intValue();
		currentPlayer = (Integer) dat.v.elementAt(c++);
		zwischenPlayer = (Integer) dat.v.elementAt(c++);
		laufendesSpiel = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		aufbaustatus = ((Integer)dat.v.elementAt(c++)).intValue();
		handelsstrlen = (Integer) dat.v.elementAt(c++);
		rittermacht = (Integer) dat.v.elementAt(c++);
		handelsstrbes = (Integer) dat.v.elementAt(c++);
		rittermachtbes = (Integer) dat.v.elementAt(c++);
		
		openpoints = (int[]) (dat.v.elementAt(c++));
		wuerfelz = (int[]) (dat.v.elementAt(c++));
		raeuber = (int[]) (dat.v.elementAt(c++));
		raeuberToSet = (Integer)dat.v.elementAt(c++);
		handelsstr = (int[]) (dat.v.elementAt(c++));
		// receiveRitter reads a variable number of elements and returns the advanced cursor, so c
		// must be reassigned from it.
		c=receiveRitter(dat,c);
		// iAmPlaying must be set before the block below, because the possible-move fields are only
		// in the message for the playing client.
		if (currentPlayer == iAmId && iAmId!=-1)
			iAmPlaying= true;
		else
			iAmPlaying= false;
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		anzahlsonder = (int[][]) (dat.v.elementAt(c++));
		neueRS = (int[][]) (dat.v.elementAt(c++));
		// robberVictems is optional. It is taken only when the element after the current one is an
		// int[], which matches the layout when it is present and the fields that follow are not.
		if(dat.v.elementAt(c+1) instanceof int[])
			robberVictems = (int[]) (dat.v.elementAt(c++));
		if(iAmId>-1) {
			meinerohstoffe = (int[]) (dat.v.elementAt(c++));
			handkarten = (IntVector)(dat.v.elementAt(c++));
			if(iAmPlaying) {
				possibleStreets = (byte[][]) (dat.v.elementAt(c++));
				possibleVillages = (int[]) (dat.v.elementAt(c++));
				possibleCities = (int[]) (dat.v.elementAt(c++));
				possibleKnights = (int[]) (dat.v.elementAt(c++));
				if( hasDragon()) { //drachenland 
					westenVertreiben= (IntVector)(dat.v.elementAt(c++));
					schatzRitter= (Integer)(dat.v.elementAt(c++));
				}
				if(hasShips()) { //seefahrer
					possibleShipMovements = (byte[][]) (dat.v.elementAt(c++));
				}
			}
		}
		barbaren=(int[])(dat.v.elementAt(c++));
		metropolenpos=(int[][])(dat.v.elementAt(c++));
		metropolenbes=(int[])(dat.v.elementAt(c++));
		retterPunkte=(int[])(dat.v.elementAt(c++));
		stadtausbau=(int[][])(dat.v.elementAt(c++));
		abriss=(IntVector[])(dat.v.elementAt(c++));
		mauern=(int[][][])(dat.v.elementAt(c++));
		ritterStaerke=(int[])(dat.v.elementAt(c++));
		haendler=(int[])(dat.v.elementAt(c++));
		if(schiffe) { //seefahrer
			movingShip= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			move= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			if(hasSeeraeuber()) {
				seeraeuber=(int[])(dat.v.elementAt(c++));		
				setseeraeuber= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			}else seeraeuber=new int[2];
		}
		// This is an optional trailing field; if it is absent, the previous value is kept.
		if(c<dat.v.size()) barbarenErfolgt=((Boolean)(dat.v.elementAt(c++))).booleanValue();
		break;
		
		case 102:
			
		phase = (Integer) dat.v.elementAt(c++);
		aufbaustatus = ((Integer)dat.v.elementAt(c++)).intValue();
		materialvorrat = (int[][]) (dat.v.elementAt(c++));
		c=receiveRitter(dat,c);
		siedlungen = (int[][][]) dat.v.elementAt(c++);
		strassen = (byte[][][]) dat.v.elementAt(c++);
		staedte = (byte[][][]) dat.v.elementAt(c++);
		kurs = (int[][]) (dat.v.elementAt(c++));
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		anzahlsonder = (int[][]) (dat.v.elementAt(c++));

		if (iAmId>-1) {
			meinerohstoffe= (int[])(dat.v.elementAt(c++));
			handkarten = (IntVector)(dat.v.elementAt(c++));
			// iAmPlaying is not recomputed here; it is the value left by the last 101 message.
			if(iAmPlaying) {
				possibleStreets= (byte[][])(dat.v.elementAt(c++));
				possibleVillages=(int[])(dat.v.elementAt(c++));
				possibleCities=(int[])(dat.v.elementAt(c++));
				possibleKnights=(int[])(dat.v.elementAt(c++));
				if( hasDragon()) { //drachenland 
					westenVertreiben= (IntVector)(dat.v.elementAt(c++));
					schatzRitter= (Integer)(dat.v.elementAt(c++));
				}
				if(hasShips()) { //seefahrer
					possibleShipMovements = (byte[][]) (dat.v.elementAt(c++));
				}

			}
		}
		metropolenpos=(int[][])(dat.v.elementAt(c++));
		metropolenbes=(int[])(dat.v.elementAt(c++));
		stadtausbau=(int[][])(dat.v.elementAt(c++));
		abriss=(IntVector[])(dat.v.elementAt(c++));
		mauern=(int[][][])(dat.v.elementAt(c++));
		ritterStaerke=(int[])(dat.v.elementAt(c++));

		haendler=(int[])(dat.v.elementAt(c++));
		removeTyp=((Integer)dat.v.elementAt(c++)).intValue();
		barbaren=(int[])(dat.v.elementAt(c++));

		openpoints = (int[]) (dat.v.elementAt(c++));


		handelsstrlen = (Integer) dat.v.elementAt(c++);


		handelsstrbes = (Integer) dat.v.elementAt(c++);

		handelsstr = (int[]) (dat.v.elementAt(c++));

		raeuberToSet = (Integer)dat.v.elementAt(c++);
		
		if(schiffe) { //seefahrer
			if(hasExplore()) {
				siegpunktCor=(int[][][])(dat.v.elementAt(c++));
			}
			movingShip= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			move= ((Boolean)dat.v.elementAt(c++)).booleanValue();
		}
		
		// The harbour-master fields are present only if elements remain; otherwise the option is
		// switched off.
		if( hasHafenmeister() && c<dat.v.size()) {
			hafenOption=true;
			hafenmeister=  (int[])(dat.v.elementAt(c++));
			hafenmeisterbes=(Integer)dat.v.elementAt(c++);
		}else hafenOption=false;
		break;
		case 103:
		phase =(Integer)dat.v.elementAt(c++);
		wuerfelz = (int[]) (dat.v.elementAt(c++));
		abgeben = (boolean[]) (dat.v.elementAt(c++));
		abgabeanzahl = (int[]) (dat.v.elementAt(c++));
		abgegeben = (int[][]) (dat.v.elementAt(c++));
		neueRS = (int[][]) (dat.v.elementAt(c++));
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		raeuberToSet = (Integer)dat.v.elementAt(c++);
		if (iAmId>-1) meinerohstoffe = (int[]) dat.v.elementAt(c++);
		if(!initialized) {
			// This blocks the calling thread for 100 ms while the board isn't initialized, and any
			// exception is ignored.
			try {Thread.sleep(100);} catch(Exception e) {};
		}
		
		break;
		case 104:
			phase =(Integer)dat.v.elementAt(c++);
		anzahlsonder = (int[][]) dat.v.elementAt(c++);
		// The previous cards are kept so setOverlay can compare them with the new ones, but only
		// once initialized.
		int[] oldCards = actCards;
		actCards = (int[]) (dat.v.elementAt(c++));
		passbar = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		if(initialized) setOverlay(oldCards, actCards);
		
		if (iAmId>-1){
			handkarten= (IntVector)dat.v.elementAt(c++);
			strasseentfernFlag= (long[])(dat.v.elementAt(c++));
			// These two trailing fields are optional and keep their old values when absent.
			if(c<dat.v.size()) ritterentfernFlag =(boolean[])(dat.v.elementAt(c++));
			if(c<dat.v.size()) allImpossible =((Boolean)dat.v.elementAt(c++)).booleanValue();
		};
		
		break;
		case 105: phase =(Integer)dat.v.elementAt(c++);
		neueRS = (int[][]) (dat.v.elementAt(c++));
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		if (iAmId>-1) meinerohstoffe = (int[]) dat.v.elementAt(c++);
		break;
		case 106:
			// The player's own previous offer is saved before the offer table is replaced.
			if(iAmId>-1) oldangebot=angebot[iAmId];
		angebot = (int[][]) (dat.v.elementAt(c++));
		angebotstatus = (int[][]) (dat.v.elementAt(c++));
		changed = (boolean[]) (dat.v.elementAt(c++));
		setAngebote();
		break;
		
		case 107: phase =(Integer)dat.v.elementAt(c++);
		goldanz = (int[]) (dat.v.elementAt(c++));
		goldgrund= (int[]) (dat.v.elementAt(c++));
		wPhaseF=16;
		wInfoF=0;
		break;
		case 108: {
			int wPhase=(Integer)dat.v.elementAt(c++);
			Long wInfo=(Long)dat.v.elementAt(c++);
			// The chip swap is packed as five 4-bit fields in wInfo: bits 0-3, 4-7, 8-11, 12-15,
			// then neuChipG in bits 16-19. For example, 0x31A52 gives [0][0]=2, [0][1]=5,
			// [1][0]=10, [1][1]=1, neuChipG=3. Only non-playing clients take it.
			if(wPhase==18) { //chipwechsel
				if(!iAmPlaying) {
					long wi=wInfo.longValue();
					chipwechsel[0][0]=(int)wi&0xF;
					chipwechsel[0][1]=(int)(wi>>4)&0xF;
					chipwechsel[1][0]=(int)(wi>>8)&0xF;
					chipwechsel[1][1]=(int)(wi>>12)&0xF;
					neuChipG=(int)(wi>>16)&0xF;
					blinkCount=0;
				}
			}else {
				windowClosed=false;
				// windowP and windowI are parallel queues and must always be added to and removed
				// from together.
				windowP.addElement(wPhase);
				windowI.addElement(wInfo);
			}
		}
		break;
		case 109:
		
		laufendesSpiel = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		
		gewinner=(Integer)dat.v.elementAt(c++);
		points = (int[]) (dat.v.elementAt(c++));
		openpoints = (int[]) (dat.v.elementAt(c++));
		retterPunkte=(int[])(dat.v.elementAt(c++));
		sieger = (boolean[]) (dat.v.elementAt(c++));
		userneu=true;
		if(initialized) 
			while(windowP.size()>0) closeWindow();
		// After the old windows are cleared, phase 1000 is queued with info 0.
		windowP.addElement(1000);
		windowI.addElement(new Long(0));
		if( hasKamele() && karawaneShow!=null) karawaneShow.stop();
		break;
		case 110:
		setzen = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		if(move || !movingShip || phase==5) 	
			{seX=-1;seY=-1;seT=-1;}
		
		// This parses as (!move && movingShip) || (phase 62 and playing), and it runs after the
		// reset above, so it wins. seY is left as the reset set it.
		if(!move && movingShip || (phase==62 && iAmPlaying))	
		{
			seX=200;
			seT=4;
		}
		break;
		case 111:
			{
			int s=((Integer)dat.v.elementAt(c++)).intValue();
			playSound(s);
			// Sound 5 also closes the info window.
			if(s==5) {
				if (info != null) {
					closeWindow();
					info.setActive(false);
					infoMatrix.setActive(false);
				}
			}
		}
		break;
		case 112: phase =(Integer)dat.v.elementAt(c++);
		rohstoff = (int[][]) (dat.v.elementAt(c++));
		break;
		case 113:
		phase =(Integer)dat.v.elementAt(c++);
		possibleChips= (int[]) (dat.v.elementAt(c++));
		break;
		case 114:
		phase =(Integer)dat.v.elementAt(c++);
		zahl = (int[][]) (dat.v.elementAt(c++));
		neuChips =(int[][])(dat.v.elementAt(c++));
		// Together with altblinkCount=0, this starts the new-chip blink from its first step.
		neuChip=1;
		altblinkCount=0;
		if(neuChips!= null) System.out.println("neuChips[0][0]"+
				neuChips[0][0]+"neuChips[0][1]"+neuChips[0][1]+
				"neuChips[1][0]"+neuChips[1][0]+"neuChips[1][1]"+neuChips[1][1]
				);
		break;
		case 116:
		as=(int[])dat.v.elementAt(c++);
		rsAniplayed=false;
		closeWindow();
		break;
		// The whole data vector is stored, not a copy of its fields.
		case 117: history.addElement(dat.v);
		break;
		case 118: baublinkData=(byte[])dat.v.elementAt(c++);
		baublinkCount=0;
		baublink=false;
		break;
		case 119: remblinkData=(byte[])dat.v.elementAt(c++);
		remblinkCount=0;
		remblink=false;
		break;
		case 120: dispRules=(((Boolean)dat.v.elementAt(c++)).booleanValue());
		if(regeln!= null && dispRules) {
				regeln.setActive(true);
				regeln.toFront();
			}
			gameMode=(Integer) dat.v.elementAt(c++);
			// dispRules is cleared at once, so the rules window is only raised by a message that
			// asks for it.
			dispRules=false;
			break;
		case 121:
			phase =(Integer)dat.v.elementAt(c++);
			gewonnen= (boolean[]) dat.v.elementAt(c++);
			break;
		case 122:
			phase =(Integer)dat.v.elementAt(c++);
			verloren= (boolean[]) dat.v.elementAt(c++);
			break;
		case 123:
			phase =(Integer)dat.v.elementAt(c++);
			abgabeKarten= (boolean[]) dat.v.elementAt(c++);
			break;
		case 124: phase =(Integer)dat.v.elementAt(c++);
		zwischenPlayer=(Integer)dat.v.elementAt(c++);
		vertreibRitter= (Integer)dat.v.elementAt(c++);
		c=receiveRitter(dat,c);
		ritterStaerke=(int[])(dat.v.elementAt(c++));
		if(iAmPlaying) {
			possibleStreets= (byte[][])(dat.v.elementAt(c++));
			possibleVillages=(int[])(dat.v.elementAt(c++));
			possibleCities=(int[])(dat.v.elementAt(c++));
			possibleKnights=(int[])(dat.v.elementAt(c++));
			if( hasDragon()) { //drachenland 
				westenVertreiben= (IntVector)(dat.v.elementAt(c++));
				schatzRitter= (Integer)(dat.v.elementAt(c++));
			}
			if(hasShips()) { //seefahrer
				possibleShipMovements = (byte[][]) (dat.v.elementAt(c++));
			}
		}
			break;
		case 125: phase =(Integer)dat.v.elementAt(c++);
			handelsmeisterOpfer= (Integer)dat.v.elementAt(c++);
			// The resources follow only when a victim index is given.
			if(handelsmeisterOpfer>-1) fremderohstoffe=(int[])(dat.v.elementAt(c++));
			break;
		case 126: phase =(Integer)dat.v.elementAt(c++);
			zwischenPlayer=(Integer)dat.v.elementAt(c++);
			mehrSp=  (boolean[])(dat.v.elementAt(c++));		
			done =  (boolean[])(dat.v.elementAt(c++));		
			hochzeitAbgabe =  (boolean[])(dat.v.elementAt(c++));		
			break;
		case 127: phase =(Integer)dat.v.elementAt(c++);
			spionOpfer=(Integer)dat.v.elementAt(c++);
			// The hand cards follow only when a victim index is given.
			if(spionOpfer>-1) fremdehandkarten=(IntVector)(dat.v.elementAt(c++));
			break;
		case 128: wPhaseF=(Integer)dat.v.elementAt(c++);
			wInfoF=(Long)dat.v.elementAt(c++);
			break;
		case 129: phase =(Integer)dat.v.elementAt(c++);
			schaetze=(int[])(dat.v.elementAt(c++));
			schatzPosition =(byte[][])(dat.v.elementAt(c++));
			schatzFelderPosition =(byte[][])(dat.v.elementAt(c++));
			westenVertreiben=(IntVector)(dat.v.elementAt(c++));
			openpoints=(int[])(dat.v.elementAt(c++));
			break;
		case 130: phase =(Integer)dat.v.elementAt(c++);
			schaetze=(int[])(dat.v.elementAt(c++));
			kanal=(IntVector)(dat.v.elementAt(c++));
			kanalFertig=(Boolean)dat.v.elementAt(c++);
			openpoints=(int[])(dat.v.elementAt(c++));
			break;
		case 131: //statistik
			zahlGefallen=(int[])(dat.v.elementAt(c++));
			spezialGefallen=(int[])(dat.v.elementAt(c++));
			rsErtrag=(int[])(dat.v.elementAt(c++));
			spielerGesperrt=(int[][])(dat.v.elementAt(c++));
			spielerErtrag=(int[][][])(dat.v.elementAt(c++));
			spielerVerlust=(int[][][])(dat.v.elementAt(c++));
			setStatTool();
			break;
		case 133: {
			teamGame=((Boolean)dat.v.elementAt(c++)).booleanValue();
			partner=(Integer)dat.v.elementAt(c++);
			partnerRohstoffe=  (int[])(dat.v.elementAt(c++));
			partnerKarten=  (IntVector)(dat.v.elementAt(c++));
			if(bubbleRs!=null) {
				bubbleRs.setSpielerId(teamGame ? partner: -1);
				bubbleRs.setRs(partnerRohstoffe);
				bubbleRs.setFortschritt(partnerKarten);
				bubbleRs.validate();
			}
			// There are two passes: first count the cards per group, then fill exactly sized
			// arrays. Cards below 10 go to group 0, 10 to 15 to group 1, and above 15 to group 2.
			// For example, {3,12,17,8} gives [3,8], [12], [17]. partnerFortschrittskarten must
			// already have three rows.
			int[]ce=new int[3];
			for(int j=0;j<partnerKarten.size();j++) {
				int kart=partnerKarten.elementAt(j);
				if(kart<10) ce[0]++;
				else if(kart>15) ce[2]++;
				else ce[1]++;
			}
			for(int j=0;j<3;j++) partnerFortschrittskarten[j]= new int[ce[j]];
			ce=new int[3];
			for(int j=0;j<partnerKarten.size();j++) {
				int kart=partnerKarten.elementAt(j);
				if(kart<10) partnerFortschrittskarten[0][ce[0]++]=kart;
				else if(kart>15) partnerFortschrittskarten[2][ce[2]++]=kart;
				else partnerFortschrittskarten[1][ce[1]++]=kart;
			}
		}break;
		
		case 134: //kamele
			phase =(Integer)dat.v.elementAt(c++);
			restKamele=(Integer)dat.v.elementAt(c++);
			zwischenPlayerKara=(Integer)dat.v.elementAt(c++);
			kamele=  (byte[][])(dat.v.elementAt(c++));
			kamelBauplaetze=  (int[][])(dat.v.elementAt(c++));
			kamelWunsch=  (int[][])(dat.v.elementAt(c++));
			spenden=  (IntVector[])(dat.v.elementAt(c++));
			abstimmungDone=  (boolean[])(dat.v.elementAt(c++));
			abstimmungAktiv=  (boolean[])(dat.v.elementAt(c++));
			endTime=  (Long)(dat.v.elementAt(c++));
			spendeDone=  (boolean[])(dat.v.elementAt(c++));
			System.err.println("got endTime="+endTime);
			break;
		case 150:{
			int p= ((Integer)dat.v.elementAt(c++)).intValue();
			int sc= ((Integer)dat.v.elementAt(c++)).intValue();
			setShortCut(p,sc);
			break;
		}
		case 200:pdat = (int[][])( dat.v.elementAt(c++));		
		break; 
		case 201: human = (boolean[]) dat.v.elementAt(c++);
		kipdat= (int[])(dat.v.elementAt(c++));	
		break;
		case 202: kipdat= (int[])(dat.v.elementAt(c++));	
		break;
		case 911: {
				// This reads index 0 directly; c is not used.
				int i=((Integer)dat.v.elementAt(0)).intValue();
				if(einsteigWindow!=null) {
					einsteigWindow.setData(i,dat);
					if(einsteigWindow.isOpen()) {einsteigWindow.validate();
						einsteigWindow.setActive(true);}
				}
			break;
		}	
		}
		// The base class processes every message after this class has stored its fields.
		super.getData(typ,dat);
		// Type 998 skips all post-processing.
		if (typ != 998) {
		// For 116, a non-negative as[0] plays the animation and the sound in as[3]. Otherwise
		// got101 is set.
		if(typ==116) {if(as[0]>-1) {playAni(as,0);
		playSound(as[3]);}
			else got101=true;
		} else if(typ!=117 && typ!=118) {
			setzen = true;
			// This needs wuerfelz to be set by an earlier message.
			sum = wuerfelz[0] + wuerfelz[1];
			// If the hand shrank and the pointer now starts past the last full view, it is pulled
			// back. With skSize 5 and 8 cards, it becomes 3; with 5 or fewer cards, it becomes 0.
			if(oldcards>handkarten.size() && skPointer>handkarten.size()-skSize) 
				if(handkarten.size()>skSize) skPointer=handkarten.size()-skSize; else skPointer=0;
			// A grown hand scrolls to its end so the new card is visible.
			if(oldcards<handkarten.size()) //nachkauf
				if(handkarten.size()>skSize) skPointer=handkarten.size()-skSize; else skPointer=0;
			setUserData();
			setTradeStuff();
			
			// A change of current player drops all queued windows.
			if(oldcur!=currentPlayer) {
				windowP.removeAllElements();
				windowI.removeAllElements();
				if(initialized) {schatzFenster.setActive(false);
				}
			}
			
			// Phase 1 resets the per-turn blink, animation and selection state.
			if (phase==1) {
				got101=false;
				beendbar=false;
				blinkCount = 0;
				sblinkCount = 0;
				wPhaseF=-1;
				wInfoF=-1;
				altblink = false;
				neuChip = 0;
				ritterBlink = true;
				blinkRitter = 0;
				rblinkCount = 0;
				ausblink=true;
				blinkAusbau=-1;
				blinkAusbauPl=-1;
				tobuild=-1;
				seX=-1;seY=-1;seT=-1;
				rsAni = false;
				baublinkCount=0;
				baublink=true;
				remblinkCount=0;
				remblink=true;
				if(initialized) {
					setResourceView();
					
				}
			}
			// Leaving phase 1 with the statistics open requests fresh numbers.
			if(oldphase==1 && phase!=1 && stats!=null && stats.getActive())
				sendStatsReq();
			if(phase==3) {raeuberselected=0;
			}
			if(initialized) {
				setupButtons();
				if(!iAmPlaying) cardPlayFenster.getTextButton("Spielen").setActive(false);
			}
			// These are scripted tutorial steps, tied to serverId 16 and the opening placement
			// phase.
			if(tutorialModus == 2 && serverId == 16 && phase == 0 && iAmPlaying) {

				if(round == 2 && aufbaustatus == 0) {
					showTutorialDialog(72, 300);
				}
				else if(round == 2 && aufbaustatus == 1) {
					sendBau(1, 3, 8, 5, 2);
				}
				else if(round == 3 && aufbaustatus == 0) {
					showTutorialDialog(73, 300);
				}
				else if(round == 3 && aufbaustatus == 1) {
					showTutorialDialog(74, 300);
				}
			}
		}}
	}
}
