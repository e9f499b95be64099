/*
 * A client-side board for a bucket-and-card game with up to six seats. Server messages arrive in
 * getData and fill the state fields: names, phase, current player, bucket pyramids and hands. The
 * mouse handlers turn drags and clicks into a bucket build-up, card selections and numbered
 * actions. Those are sent through sendAufbau, sendKarten and sendAction, each blocked by the
 * gelegt flag until the next server message clears it. paintOffScreen draws everything from that
 * shared state. The layout tables hold one row per resolution, chosen with mode()-1, so localInit
 * must have loaded strings and images before the first paint.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class AllesImEimerBoard extends LocalPanel implements ClientPanel {

    private static final long serialVersionUID = 2157630406679305754L;

    /**
     * Phase as it was before the current getData call; case 200 reads it to decide whether the
     * build-up slots are reset.
     */
    private int oldP = -1;
	/**
	 * Sizes every per-seat array; fromSend also relies on it and expects at most 6 × 15 bytes.
	 */
	final static int mitsp = 6; // Max Spieler
	String[] phasenString;
	String picsDir = ""; // richtiges Bilderverzeichnis
	String localStrings[];
	Font[] fontNamen = new Font[3];
	Font[] bubbleFont = new Font[3];
	Image backImage;
	Graphics backG;
	String spielerName[] = { "", "", "", "", "", "" }; // Name der Spieler
	/**
	 * Index 0 (white) marks highlighted names and the phase text, index 1 draws normal names, and
	 * index 2 is set again after each clip reset.
	 */
	Color[] col = { Color.white, new Color(200,150,70), new Color(174,101,53),
			new Color(60,96,60), Color.black, new Color(85,151,187)};
    /**
     * Namen der Bilder
     *  0: bg_neu
     *  1: Aufbaufenster
     *  2: Kartenfenster
     *  3: kreuz
     *  4: schild
     *  5: pfeilr
     *  6: pfeill
     *  7: meldefenster
     */
    String[] imageNames = { "bg_neu.jpg", "Aufbaufenster.jpg", "Kartenfenster.jpg",
            "kreuz.gif","schild.gif","pfeilr.gif","pfeill.gif", "meldefenster.jpg" };
	/**
	 * Indices 0-4 are picked by the card colour (card value >> 10); each image is a strip of card
	 * faces, and one face is cut out by clipping. Index 5 is the frame drawn over selected hand
	 * cards.
	 */
	String[] kartenNames = { "gruen.jpg", "blau.jpg", "gelb.jpg", "rot.jpg",
			"grau.jpg", "rand.gif" };
	
	/**
	 * Indices 0-4 are bucket types as stored in eimer and the build-up arrays; index 5 marks an
	 * empty pyramid spot while the player builds in phase 0.
	 */
	String[] eimerNames = { "eimergruen.gif", "eimerblau.gif", "eimergelb.gif",
			"eimerrot.gif", "eimergrau.gif", "geist.gif" };

	Image[] aIEImg; // Bilder
	Image[] kartenImg; // die Karten
	Image[] eimerImg; // die Eimer
	Image[][] aniImg; // die Animation
	boolean iAmPlaying = false; // bin ich dran?
	int anzMitSpieler = 0; // Anzahl Mitspieler
	int iAmId = -1; // Meine ID
	int currentPlayer = -1; // der aktuelle Spieler
	int round = 0; // die Runde
	int phase = -1; // die Phase
	boolean laufendesSpiel; // Spiel gestartet
	boolean reseted; // letzte Runde
	boolean richtung = true; // Rechts/LinksRumSpielen
	/*
	 * 1: 0 nicht beide Karten gespielt, 1: ich eine gespielt der andere pass 2:
	 * beide Karten gespielte
	 * 2: Eimer Aussortieren
	 * 3: eine Aussortier Einheit setzen
	 */
	int[] matchPoints;
	int match;
	int stapelSize;
	int farbe = -1;
	int wert = 0;
	int trennEimer = -1;
	/**
	 * eimer[seat][pos], where pyramid row r (0 at the top) holds r+1 spots starting at index
	 * (r+r*r)/2, so row 4 is indices 10-14; only values above -1 are drawn.
	 */
	byte[][] eimer; // jeder hat 15 Eimer: 1,2,3,4,5 1,2,3,4 1,2,3 1,2 1
	IntVector[] gelegteKarten = new IntVector[mitsp];
	IntVector karten = new IntVector(); // Meine Karten
	int[] kartenSize = new int[mitsp]; // wie viele Karten hält der Mitspieler auf der Hand
	/**
	 * Slots 3t..3t+2 belong to bucket type t, because a reset writes i/3 into slot i, giving each
	 * of the five types three buckets; -1 means the bucket was taken out.
	 */
	byte[] aufbauEimer = new byte[15]; // der Eimer auf dem Rand
	/**
	 * One entry per spot of the player's own pyramid, -1 when empty; allSet() requires all 15 to
	 * be filled before the build-up can be sent.
	 */
	byte[] aufbauFeldEimer = new byte[15]; // der Eimer zum drüberziehen
	/**
	 * Origin of the bucket being dragged: -1 for none, 0-14 for a slot in aufbauEimer, and 15-29
	 * for pyramid spot dragEimer-15, so mouseReleased can put it back.
	 */
	int dragEimer = -1;
	byte dragEimerTyp = -1;
	/**
	 * Filled by the server; in phase 0 it tells whether a seat has already confirmed its build-up,
	 * which hides the build window and highlights the name.
	 */
	boolean[] ok = new boolean[mitsp]; // die Weiter-Taste
	boolean[] drin = new boolean[mitsp];
	/**
	 * Holds at most three hand-card indices; sendKarten turns them into bits, so the indices must
	 * stay below 28, where the mode field starts.
	 */
	int[] sendKarten = new int[3];
	// die zum Spielen ausgewählten Handkarten (Index, -1 = frei)
	boolean gelegt; // Zug bereits gesendet
	int dragWindow = -1; // Fenster das gerade verschoben wird

	/**
	 * Index 0 is the build window, index 1 the card window; getData decides both on every server
	 * message.
	 */
	boolean[] fensterActive = new boolean[2]; // Fenster sichtbar

	// Benutzungsdaten, aktuelle Koordinaten, x,y,gegen die Maus versetzt
	int ceX = -1, ceY = -1, ceOffX = -1, ceOffY = -1;
	/**
	 * selZ is the seat whose name is under the mouse (-1 for none); bX/bY anchor its info bubble.
	 */
	int selZ = -1, bX = -1, bY = -1;
	/**
	 * Set true once the mouse moved more than 4 pixels without carrying a bucket, so mouseReleased
	 * treats the gesture as a drag and not a click.
	 */
	boolean noClick = true; // Drag ohne Click
	boolean newData = false; // Neue Daten da
	int downX = -1, downY = -1; // Position beim Drücken
	/**
	 * Press point kept unchanged during a drag, so the 4-pixel threshold in mouseDragged is
	 * measured from where the press began.
	 */
	int downX0 = -1, downY0 = -1;
	// Breite und Höhe der Fenster je Auflösung
    int[][] fensterXY;

	// Position der Fenster und Greifversatz beim Verschieben
	int[][] feXY;

	// Startposition und Abstand der Eimerpyramiden je Auflösung
	int[][] eimerStart;
	
	// Größe der Eimer, Eimervorlage
	int[][] eimerXY;
	int[][] feldXY;

	// Zurück-Knopf: Breite, y, Höhe
	int[][] backXY;
	// der Status in der Zeile x, y
	int[][] phaseXY;
	// 0-3: Klickbereich x,y,w,h, 4,5: Position des Richtungspfeils
	int[][] nachziehXY;

	// 0,1: Schrift x,y, 2: Breite, 3: Höhe, 4,5: Auswahlbereich x,y
	int[][] nameXY;

	// 0,1: Spielen-Knopf offset x,y
	// 2,3: Passen-Knopf offset x,y
	// 4,5: Größe der Knöpfe
	// 6,7: offset der Handkarten
	// 8,9: Größe der Einzelkarte
	// 10,11: Abstand der gelegten Karten in x, Versatz der zweiten Dreiergruppe
	int[][] kartenXY;

	// 0,1: offset der Eimer, 2,3: Größe, 4,5: Abstand, 6,7: Position des
	// Fertig-Knopfs
	int[][] aufbauXY;
	
	// x-Versatz des Trennkreuzes
	int[][] kreuzXY;

	/**
	 * Fills the layout tables with literal per-resolution values; the first index of each table is
	 * mode()-1, so its three rows match modes 1-3.
	 */
	public AllesImEimerBoard() {
        int[][] t = { { 220, 192, 250, 150, 375, 225, 500, 300 },
                { 0, 192, 220, 100, 220, 100, 220, 100 } };
		fensterXY = t;

		int[][] t2 = { { 220, 192, 250, 150, 375, 225, 500, 300 },
				{ 0, 192, 220, 100, 220, 100, 220, 100 } };
		feXY = t2;
		int[][] et = { { 84, 8, 206, 196 }, { 126, 12, 309, 294 },
				{ 168, 16, 412, 392 } };
		eimerStart = et;
		int[][] eT = { { 34, 40, 30, 16, 32 }, { 51, 60, 45, 24, 48 },
				{ 68, 80, 60, 32, 64 } };
		eimerXY = eT;
		int[][] fT = { { 57, 65, 403, -2, 4 }, { 85, 97, 604, -3, 6 },
				{ 114, 130, 806, -4, 8 } };
		feldXY = fT;
		int[][] t3 = { { 20, 372, 20 }, {30, 558, 30 }, {40 , 744 , 40 } }; 
		backXY = t3;
		int[][] pt = { { 604,14}, { 902, 21}, { 1208, 28} };
		phaseXY = pt;
		int[][] nt = { { 389, 170, 36, 30, 184, 172 }, { 584, 255, 54, 45, 276 , 258}, { 778, 340, 72, 60, 368, 344} };
		nachziehXY = nt;
		int[][] na = { { 52, 186, 106, 20, 48 , 170}, { 78, 279, 159, 30, 72 , 255}, { 104, 372, 212, 40, 96 , 340} };
		nameXY = na;
		int[][] kt = { { 10, 4, 125, 4, 20, 23, 8, 26, 34, 34, 26, 112 },
				{ 10, 4, 125, 4, 20, 23, 8, 26, 34, 34, 39, 168 },
				{ 10, 4, 125, 4, 20, 23, 8, 26, 34, 34, 52 , 224 } };
		kartenXY = kt;
		int[][] ai = { { 10, 15, 36, 36, 38, 48, 206, 108 },
				{ 15, 22, 54, 54, 57, 72, 321, 180 },
				{ 20, 30, 72, 72, 76, 96, 428, 237 } };
		aufbauXY = ai;
		int[][] ki = { { 10},
				{ 15},
				{ 20} };
		kreuzXY = ki;
	}

	/**
	 * Reloads all pictures; the previous board passed in is not read.
	 */
	public void changeBoard(BaseBoard old) {
		initPics();
	}

	/**
	 * Font sizes grow with the resolution: the name fonts are 11, 16 and 22 (11 + i*11/2 in
	 * integer arithmetic) and the bubble fonts are 10, 15 and 20.
	 */
	public void construct(Client m) {
		super.construct(m);

        // für alle 3 Spielfeldgrößen werden zwei verschiedene Fontgrößen erzeugt
        for (int i = 0; i < 3; i++) {
			fontNamen[i] = new Font("Helvetica", Font.PLAIN, 11 + i * 11 / 2);
			bubbleFont[i] = new Font("Helvetica", Font.PLAIN, 10 + i * 5);
		}
		sendKarten[0] = sendKarten[1] = sendKarten[2] = -1;
	}

	/**
	 * Modes 1 and 2 are always offered; mode 3 only when the client runs standalone.
	 */
	public boolean hasMode(int mo) {
		if (mo == 1 || mo == 2 || (Client.standAlone && mo == 3))
			return true;
		return false;
	}

	/**
	 * Splits the flat byte list into rows of 15, one row per seat; for example, byte 17 lands in
	 * seat 1, spot 2. A shorter list leaves the remaining entries at 0, and one longer than 90
	 * bytes throws.
	 */
	public byte[][] fromSend(byte[] p) {
		byte[][] temp = new byte[mitsp][15];
		for (int j = 0; j < p.length; j++) {
			temp[j / 15][j % 15] = p[j];
		}
		return temp;
	}

	/**
	 * Decodes server messages by type, reading the values of dat.v in a fixed order that must
	 * match the sender. After any type it clears gelegt, which allows the next move to be sent,
	 * and recomputes whose turn it is and which windows show.
	 */
	public void getData(int typ, Data dat) {
		int c = 0;
		oldP = phase;

		switch (typ) {
		case 200:
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			match = ((Integer) dat.v.elementAt(c++)).intValue();
			matchPoints = (int[]) dat.v.elementAt(c++);
			// The build-up is reset only when the earlier phase was not 0, so a repeated phase-0
			// message keeps the buckets already placed.
			if (oldP != 0) {
				for (byte i = 0; i < 15; i++) {
					aufbauEimer[i] = (byte) (i / 3);
					aufbauFeldEimer[i] = -1;
				}
			}
			break;
		// Full state snapshot; the player's own hand follows only for a seated player (iAmId >
		// -1), so an observer's message ends one element earlier.
		case 201:
			for (int j = 0; j < mitsp; j++) {
				spielerName[j] = (String) dat.v.elementAt(c++);
			}
			
			laufendesSpiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			reseted = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			round = ((Integer) dat.v.elementAt(c++)).intValue();
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
			anzMitSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
			stapelSize = ((Integer) dat.v.elementAt(c++)).intValue();
			farbe = ((Integer) dat.v.elementAt(c++)).intValue();
			wert = ((Integer) dat.v.elementAt(c++)).intValue();
			trennEimer = ((Integer) dat.v.elementAt(c++)).intValue();
			richtung = ((Boolean) dat.v.elementAt(c++)).booleanValue();
			kartenSize = (int[]) dat.v.elementAt(c++);
			eimer = fromSend((byte[]) dat.v.elementAt(c++));
			for (int i = 0; i < mitsp; i++) {
				gelegteKarten[i] = (IntVector) dat.v.elementAt(c++);
			}
			ok = (boolean[]) dat.v.elementAt(c++);
			drin = (boolean[]) dat.v.elementAt(c++);
			if (iAmId > -1) {
				karten = (IntVector) dat.v.elementAt(c++);
			}
			break;

		case 202:
			ok = (boolean[]) dat.v.elementAt(c++);
			break;

		case 203:
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			break;

		case 204:
			phase = ((Integer) dat.v.elementAt(c++)).intValue();
			break;
		// Card counts always come; the own hand is appended only when the message carries one more
		// element.
		case 206:
			kartenSize = (int[]) dat.v.elementAt(c++);
			if (c < dat.v.size()) {
				karten = (IntVector) dat.v.elementAt(c++);
			}
			break;
		}

		gelegt = false;
		if (currentPlayer == iAmId && iAmId > -1)
			iAmPlaying = true;
		else
			iAmPlaying = false;
		// The build window is open only in phase 0 for a seated player who has not yet confirmed.
		if (phase == 0 && iAmId > -1 && !ok[iAmId])
			fensterActive[0] = true;
		else
			fensterActive[0] = false;
		if (iAmId > -1)
			fensterActive[1] = true;
		else
			fensterActive[1] = false;
		repaint();
	}

	/**
	 * Initialisiert Bilder
	 */
	public void initPics() {
		int k;
		if (mode() == 1)
			picsDir = "";
		else
			picsDir = mode() + "/";
		MediaTracker tracker = new MediaTracker(this);
		aIEImg = new Image[imageNames.length];
		for (k = 0; k < imageNames.length; k++) {
			aIEImg[k] = getImageLocal(picsDir + imageNames[k]);
			tracker.addImage(aIEImg[k], 5);
		}
		kartenImg = new Image[kartenNames.length];
		for (k = 0; k < kartenNames.length; k++) {
			kartenImg[k] = getImage(kartenNames[k]);
			tracker.addImage(kartenImg[k], 5);
		}
		eimerImg = new Image[eimerNames.length];
		for (k = 0; k < eimerNames.length; k++) {
			eimerImg[k] = getImage(picsDir + eimerNames[k]);
			tracker.addImage(eimerImg[k], 5);
		}
		try {
			tracker.checkID(5, true);
			tracker.waitForID(5);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads two label strings and five phase strings, then picks the paint mode and pictures; the
	 * result is whatever loading the sound pack returns.
	 */
	protected boolean localInit() {
		localStrings = getStringsLocal("a", 2);
		phasenString = getStringsLocal("p", 5);
		paintMode = changeMode();
		Client.appLoader.setResolution(paintMode);
		initPics();
		return getSoundPack(null, new String[] { "schwein.au", "schaf.au",
				"huhn.au", "kuh.au", "pferd.au", "eimer.au" });
	}

	/**
	 * rechnet die Mausposition in die Eimerposition um
	 * 
	 * @return 3 Elemente: eimer, x, y am dem der Eimer aufgemalt werden soll,
	 *         position -1 = kein Eimer
	 */
	int[] getEimer(int x, int y) {
		return getEimer(iAmId, x, y);
	}

	/**
	 * Maps a point to a pyramid spot of seat sp. A point over an open window yields -1, so windows
	 * shield the pyramid beneath them. The point is made relative to the pyramid origin and
	 * checked against a box scaled by (mode+1)/2 (for example, -105..258 in mode 2). The row is y
	 * / row height; the x shifts undo the drawing offsets. Example in mode 1: row 3, relative x
	 * 10, gives 10+16+34 = 60, so column 1 and index 6+1 = 7. The row can reach 5, so callers also
	 * check for an index below 15.
	 */
	int[] getEimer(int sp, int x, int y) {
		int m = mode() - 1;
		int[] res = new int[3];
		res[0] = -1;
		if (sp < 0)
			return res;
		for (int i = 0; i < 2; i++) {
			if (fensterActive[i] && x > feXY[i][0]
					&& x < feXY[i][0] + fensterXY[i][mode() * 2] && y > feXY[i][1]
					&& y < feXY[i][1] + fensterXY[i][mode() * 2 + 1]) {
				return res;
			}
		}

		int b[] = new int[2];
		b[0] = eimerStart[m][0]
				+ ((sp < 3) ? sp : 5 - sp) * eimerStart[m][2];
		b[1] = eimerStart[m][1] + (sp / 3) * eimerStart[m][3];

		x -= b[0];
		y -= b[1];
		if (x < -70 * (mode() + 1) / 2 || x > 172 * (mode() + 1) / 2 || y < 0
				|| y > 172 * (mode() + 1) / 2)
			return res;

		int r = y / eimerXY[m][4];
		if ((r & 1) == 1)
			x += eimerXY[m][3];
		x += (r / 2) * eimerXY[m][0];
		int c = x / eimerXY[m][0];
		if (x < 0 || c > r)
			return res;
		res[1] = c * eimerXY[m][0] - (((r & 1) == 1) ? eimerXY[m][3] : 0)
				- (r / 2) * eimerXY[m][0] + b[0];
		res[2] = r * eimerXY[m][4] + b[1];
		res[0] = ((r + r * r) / 2) + c;

		return res;

	}

	/**
	 * sendet die ausgewählten Handkarten als Bitmaske zusammen mit der Aktion
	 */
	public void sendKarten(int mode, int[] p) {
		if (gelegt)
			return;
		int k;
		Data dat = master.makeData(200);
		k = mode << 28;
		for (int i = 0; i < 3; i++) {
			if (p[i] > -1)
				k |= (1 << p[i]);
		}
		dat.v.addElement(new Integer(k));
		master.sendDataObject(dat);
		sendKarten[0] = sendKarten[1] = sendKarten[2] = -1;
		gelegt = true;
	}

	/**
	 * sendet eine Aktion mit zwei Parametern
	 */
	public void sendAction(int mode, int k1, int k2) {
		if (gelegt)
			return;
		if (k2 == -1)
			k2 = 15;
		Data dat = master.makeData(200);

		int k = mode << 28;
		k |= k1; // Wandert bis 1023
		k |= k2 << 10;
		dat.v.addElement(new Integer(k));
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * der Aufbau wird eingetragen
	 */
	public void sendAufbau(int mode, byte[] s) {
		if (gelegt)
			return;

		int i, k;
		Data dat = master.makeData(201);

		k = mode << 28;
		for (i = 0; i < 8; i++) {
			k |= s[i] << (3 * i);
		}
		dat.v.addElement(new Integer(k));
		k = 0;
		for (i = 8; i < 15; i++) {
			k |= s[i] << (3 * (i - 8));
		}
		dat.v.addElement(new Integer(k));

		master.sendDataObject(dat);
		gelegt = true;
	}

	public void mouseDragged(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		// Nothing moves until the pointer leaves a 4-pixel square around the press point, so small
		// jitters still count as clicks.
		if (downX0 - x < -4 || downX0 - x > 4 || downY0 - y < -4
				|| downY0 - y > 4) {
			if (ceOffX > -1) {
				// gezogenen Eimer mitführen
				ceX = x - ceOffX;
				ceY = y - ceOffY;
				noClick = false;
				repaint();
				return;
			}
			noClick = true;
			if (dragWindow > -1) {

				// Subtracting the grab offset stored in mousePressed keeps the window under the
				// same point of the cursor.
				feXY[dragWindow][0] = x - feXY[dragWindow][2];
				feXY[dragWindow][1] = y - feXY[dragWindow][3];

				repaint();
				return;
			}
			repaint();
		}
	}

	/**
	 * Schiebt zu weit hinausgezogene Fenster zurück ins Feld
	 */
	public boolean checkFenster() {
		boolean res = false;
		for (int i = 0; i < 2; i++) {
			if (fensterActive[i]) {
				if (feXY[i][0] > master.convert(getWidth()) - 20) {
					feXY[i][0] = master.convert(getWidth())
							- fensterXY[i][mode() * 2];
					res = true;
				}
				if (feXY[i][0] + fensterXY[i][mode() * 2] < 20) {
					feXY[i][0] = 0;
					res = true;
				}
				if (feXY[i][1] > master.convert(getHeight()) - 20) {
					feXY[i][1] = master.convert(getHeight())
							- fensterXY[i][mode() * 2 + 1];
					res = true;
				}
				if (feXY[i][1] + fensterXY[i][mode() * 2 + 1] < 20) {
					feXY[i][1] = 0;
					res = true;
				}
				if (res) {
					repaint();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Zerren beenden klicks auswerten
	 */
	public void mouseReleased(MouseEvent e) {
		int i, j, k;
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		int[] ei = new int[3];
        int m = mode();
        for (i = 0; i < 2; i++) {
			if (dragWindow == i) {
				dragWindow = -1;
			}
		}
		if (noClick)
			return;
		// Zerren beenden, Klicks auswerten

        /**
         * Wird ein gezogener Eimer über dem Aufbaufenster losgelassen, kommt
         * er in aufbauEimer zurück, über der eigenen Pyramide in
         * aufbauFeldEimer, sonst an seinen Ausgangsplatz.
         */

    	if (ceOffX > -1) {
			// Dropping on the build window below its header row returns the bucket to the first
			// free slot of its type's three-slot group and clears dragEimer, so the pyramid step
			// below is skipped.
			if (fensterActive[0] && x > feXY[0][0]
					&& x < feXY[0][0] + fensterXY[0][m * 2]
					&& y > feXY[0][1]
					&& y < feXY[0][1] + fensterXY[0][1 + m * 2]
					&& phase == 0
					&& !ok[iAmId]
					&& y > feXY[0][1] + aufbauXY[m - 1][1]) {
				for (j = dragEimerTyp * 3; j < 3 * (dragEimerTyp + 1); j++) {
					if (aufbauEimer[j] == -1) {
						aufbauEimer[j] = dragEimerTyp;
						dragEimer = -1;
						break;
					}
				}
			}
			// Otherwise a free spot of the player's own pyramid takes the bucket.
			if (phase == 0 && !ok[iAmId]) {
				ei = getEimer(iAmId, x, y);
				if (dragEimer > -1 && ei[0] > -1 && ei[0] < 15
						&& aufbauFeldEimer[ei[0]] == -1) {
					aufbauFeldEimer[ei[0]] = dragEimerTyp;
					dragEimer = -1;
				}
			}
			// With no valid target, the bucket returns to where it came from, decoded from the 15
			// offset.
			if (dragEimer > -1) {
				if (dragEimer > 14)
					aufbauFeldEimer[dragEimer - 15] = dragEimerTyp;
				else
					aufbauEimer[dragEimer] = dragEimerTyp;
			}
			ceOffX = -1;
			ceOffY = -1;
			dragEimer = -1;
			dragEimerTyp = -1;
			repaint();
			return;
		}

		// Klicks je nach Phase auswerten
		if (iAmId > -1) {
			// The confirm button is a square of side aufbauXY[4] at offset 6,7 inside the build
			// window; it works only once all 15 spots are filled.
			if (phase == 0 && allSet() && !ok[iAmId]	) {
				if (x > feXY[0][0] + aufbauXY[m - 1][6]
						&& x < feXY[0][0] + aufbauXY[m - 1][6]
								+ aufbauXY[m - 1][4]
						&& y > feXY[0][1] + aufbauXY[m - 1][7]
						&& y < feXY[0][1] + aufbauXY[m - 1][7]
								+ aufbauXY[m - 1][4]) {
					sendAufbau(0, aufbauFeldEimer);
					repaint();
					return;
				}
			}
			if (phase == 1 && iAmPlaying) {
				// Hand cards sit six per row. Clicking a selected card deselects it; otherwise it
				// takes the first free of three selection slots. A fourth card is ignored.
				for (j = 0; j < karten.size(); j++) {
					if (x > feXY[1][0] + kartenXY[0][6] + j % 6
							* kartenXY[0][8]
							&& x < feXY[1][0] + kartenXY[0][6] + j % 6
									* kartenXY[0][8] + kartenXY[0][8]
							&& y > feXY[1][1] + kartenXY[0][7] + j / 6
									* kartenXY[0][8]
							&& y < feXY[1][1] + kartenXY[0][7] + j / 6
									* kartenXY[0][9] + kartenXY[0][9]) {
						for (k = 0; k < 3; k++) {
							if (sendKarten[k] == j) {
								sendKarten[k] = -1;
								repaint();
								return;
							}
						}
						for (k = 0; k < 3; k++) {
							if (sendKarten[k] == -1) {
								sendKarten[k] = j;
								repaint();
								return;
							}
						}
						repaint();
					}
				}
				// The play button sends only with at least one card selected, and the pass button
				// (action 2) only with none.
				if (x > feXY[1][0] + kartenXY[0][0]
						&& x < feXY[1][0] + kartenXY[0][0] + kartenXY[0][4]
						&& y > feXY[1][1] + kartenXY[0][1]
						&& y < feXY[1][1] + kartenXY[0][1] + kartenXY[0][5]
						&& cardPlayed()) {
					sendKarten(1, sendKarten);
					repaint();
					return;
				}
				if (x > feXY[1][0] + kartenXY[0][2]
						&& x < feXY[1][0] + kartenXY[0][2] + kartenXY[0][4]
						&& y > feXY[1][1] + kartenXY[0][3]
						&& y < feXY[1][1] + kartenXY[0][3] + kartenXY[0][5]
						&& !cardPlayed()) {
					sendAction(2, 0, 0);
					repaint();
					return;
				}
			}
			// In phase 2 any non-empty own spot is sent as action 3.
			if (phase == 2 && iAmPlaying) {

				ei = getEimer(iAmId, x, y);
				if (ei[0] > -1 && ei[0] < 15 && eimer[iAmId][ei[0]] > -1) {
					sendAction(3, ei[0], 0);
					repaint();
				}
			}
			// In phase 3 the index is pushed into the bottom row by adding 4, 3, 2, … until it
			// reaches at least 10. For example, 2 becomes 6, then 9, then 11; index 0 ends at 10.
			// The crosses drawn from trennEimer use that 10-14 range.
			if (phase == 3 && iAmPlaying) {
				ei = getEimer(iAmId, x, y);
				if (ei[0] > -1 && ei[0] < 15 && eimer[iAmId][ei[0]] > -1) {
					int j2 = 4;
					while (ei[0] < 10)
						ei[0] += (j2--);
					sendAction(4, ei[0], 0);
					repaint();
				}
			}

			// The draw-pile area sends action 5 for a seated player in any phase.
			if (x > nachziehXY[m - 1][0]
					&& y > nachziehXY[m - 1][1]
					&& x < nachziehXY[m - 1][0] + nachziehXY[m - 1][2]
					&& y < nachziehXY[m - 1][1] + nachziehXY[m - 1][3]) {
				sendAction(5, 0, 0);
				repaint();
			}
		}
	}

	/**
	 * A press records the start point and clears noClick. Inside an open window, it either picks
	 * up a bucket from the build window or starts a window drag. Otherwise, in phase 0, it may
	 * lift a bucket off the own pyramid. The back area on the left works for observers too.
	 */
	public void mousePressed(MouseEvent e) {

		int i, j;
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		int[] ei = new int[3];
		int m = mode() - 1;

		if (iAmId > -1) {

			downX = x;
			downY = y;
			downX0 = x;
			downY0 = y;
			noClick = false;
			for (i = 0; i < 2; i++) {
				if (fensterActive[i] && x > feXY[i][0]
						&& x < feXY[i][0] + fensterXY[i][mode() * 2]
						&& y > feXY[i][1]
						&& y < feXY[i][1] + fensterXY[i][mode() * 2 + 1]) {
					if (phase == 0 && i == 0 && !ok[iAmId]
							&& y > feXY[i][1] + aufbauXY[m][1]) {

						// Build slots lie six per row; lifting a bucket empties its slot at once,
						// so the slot must be refilled on release.
						for (j = 0; j < 15; j++) {
							if (dragEimer == -1
									&& aufbauEimer[j] > -1
									&& x > feXY[i][0] + aufbauXY[m][0]
											+ (j % 6) * aufbauXY[m][4]
									&& x < feXY[i][0] + aufbauXY[m][0]
											+ (j % 6) * aufbauXY[m][4]
											+ aufbauXY[m][2]
									&& y > feXY[i][1] + aufbauXY[m][1]
											+ (j / 6) * aufbauXY[m][5]
									&& y < feXY[i][1] + aufbauXY[m][1]
											+ (j / 6) * aufbauXY[m][5]
											+ aufbauXY[m][3]) {
								ceX = feXY[i][0] + aufbauXY[m][0]
										+ (j % 6) * aufbauXY[m][4];
								ceY = feXY[i][1] + aufbauXY[m][1]
										+ (j / 6) * aufbauXY[m][5];
								ceOffX = x - ceX;
								ceOffY = y - ceY;
								dragEimer = j;
								dragEimerTyp = aufbauEimer[j];
								aufbauEimer[j] = -1;
								repaint();
								return;
							}
						}
					}
					// Grab offset relative to the window's corner, used by mouseDragged.
					if (dragWindow == -1) {
						feXY[i][2] = x - feXY[i][0];
						feXY[i][3] = y - feXY[i][1];
						dragWindow = i;
						return;
					}

				}
			}
			// A bucket lifted from the pyramid is stored as 15 plus its spot, and its drawing
			// starts at the spot's position from getEimer.
			if (phase == 0 && !ok[iAmId]) {
				ei = getEimer(iAmId, x, y);
				if (dragEimer == -1 && ei[0] > -1 && ei[0] < 15
						&& aufbauFeldEimer[ei[0]] > -1) {
					dragEimer = 15 + ei[0];
					dragEimerTyp = aufbauFeldEimer[ei[0]];
					aufbauFeldEimer[ei[0]] = -1;
					ceX = ei[1];
					ceY = ei[2];
					ceOffX = x - ceX;
					ceOffY = y - ceY;
					return;
				}
			}
		}
		// The back button is a strip left of backXY[0], between y = backXY[1] and
		// backXY[1]+backXY[2].
		if (x < backXY[m][0] && y > backXY[m][1]
				&& y < backXY[m][1] + backXY[m][2]) {
			master.sendLeave();
		}
	}

	public void mouseMoved(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if (!checkFenster())
			return;
		if (checkSel(x, y)) {
			repaint();
		}

	}

	/**
	 * Finds the seat whose name box contains the point and stores the bubble anchor. It returns
	 * true only when the hovered seat changed, so mouseMoved repaints just on changes. Points over
	 * an open window clear the selection.
	 */
	public boolean checkSel(int bx, int by) {
		// Überprüft neuen Namen ob selektiert
		int i;
		int p = selZ;
		selZ = -1;
		for (i = 0; i < 2; i++) {
			if (fensterActive[i] && bx > feXY[i][0]
					&& bx < feXY[i][0] + fensterXY[i][mode() * 2]
					&& by > feXY[i][1]
					&& by < feXY[i][1] + fensterXY[i][mode() * 2 + 1]) {
				return false;
			}
		}
		int m = mode() - 1;
		for (i = 0; i < anzMitSpieler; i++) {
			if (bx > ((i < 3) ? i : 5 - i) * eimerStart[m][2] + nameXY[m][4]
					&& bx < ((i < 3) ? i : 5 - i) * eimerStart[m][2]
							+ nameXY[m][4] + nameXY[m][2]
					&& by > (i / 3) * eimerStart[m][3] + nameXY[m][5]
					&& by < (i / 3) * eimerStart[m][3] + nameXY[m][5]
							+ nameXY[m][3]) {
				selZ = i;
				bX = ((i < 3) ? i : 5 - i) * eimerStart[m][2] + nameXY[m][0] + nameXY[m][2]
						/ 2;
				bY = (i / 3) * eimerStart[m][3] + nameXY[m][1];
				if (p != selZ)
					return true;
				return false;
			}
		}
		if (p != selZ)
			return true;
		return false;
	}

	public boolean allSet() {
		for (int j = 0; j < 15; j++) {
			if (aufbauFeldEimer[j] == -1)
				return false;
		}
		return true;
	}

	public boolean cardPlayed() {
		for (int j = 0; j < 3; j++) {
			if (sendKarten[j] > -1)
				return true;
		}
		return false;
	}

	/**
	 * Paints in layer order: background and turn-direction arrow, played cards, pyramids and
	 * crosses, names, phase text, windows, bubble or dragged bucket, and the base image last.
	 */
	protected boolean paintOffScreen(Graphics MYg) {
		int i, j, k, l, r;
		int m = mode() - 1;
		backG = MYg;

		FontMetrics fm = backG.getFontMetrics(fontNamen[m]);
		FontMetrics fmBubble = backG.getFontMetrics(bubbleFont[m]);

		backG.drawImage(aIEImg[0], 0, 0, this);
		int lastArrow = 6;
		// Arrow image 5 shows when richtung is true, image 6 otherwise.
		if (richtung) lastArrow--;
		backG.drawImage(aIEImg[lastArrow], nachziehXY[m][4], nachziehXY[m][5], this);

		// zuerst die gelegten Karten
		for (int mi = 0; mi < anzMitSpieler; mi++) {
			for (l = 0; l < gelegteKarten[mi].size(); l++) {
				k = gelegteKarten[mi].elementAt(l);
				// Played cards form groups of three, with the second group shifted by
				// kartenXY[0][11] and a new row every six cards. The strip is drawn shifted left
				// by (value-1) card widths so only the chosen face shows in the clip. For example,
				// value 3 shifts by -68 pixels.
				backG
						.clipRect(
								((mi < 3) ? mi : 5 - mi)
										* eimerStart[m][2]
										+ (l % 3) * kartenXY[0][10]
										+ ((l % 6 > 2) ? kartenXY[0][11] : 0),
								(mi / 3) * eimerStart[m][3] + (l / 6)
										* kartenXY[0][8], kartenXY[0][8],
								kartenXY[0][9]);
				backG
						.drawImage(
								kartenImg[k >> 10],
								((mi < 3) ? mi : 5 - mi)
										* eimerStart[m][2]
										+ (l % 3)
										* kartenXY[0][10]
										- ((k & 1023) - 1) * kartenXY[0][8]
										+ ((l % 6 > 2) ? kartenXY[0][11] : 0),
								(mi / 3) * eimerStart[m][3] + (l / 6)
										* kartenXY[0][8], null);
				// neue Graphics ohne Clip holen
				backG = getOffScreenGraphics();
				backG.setColor(col[2]);
			}
		}
		// Malen der Eimerpyramiden und der Trennkreuze
		for (int mi = 0; mi < anzMitSpieler; mi++) {
			// Rows are drawn from the bottom (i=4) up. In phase 0, placed buckets stay hidden,
			// except a player's own after confirming; while building, empty own spots show image
			// 5.
			for (i = 4; i > -1; i--) {
				for (j = 0; j < i + 1; j++) {
					r = (j - i / 2) * eimerXY[m][0] - (i % 2) * eimerXY[m][0]
							/ 2;
					k = (i + i * i) / 2 + j;
					if ((phase != 0 || (mi == iAmId && ok[iAmId]))
							&& eimer[mi][k] > -1) {
						backG.drawImage(eimerImg[eimer[mi][k]],
								eimerStart[m][0] + ((mi < 3) ? mi : 5 - mi)
										* eimerStart[m][2] + r, eimerStart[m][1]
										+ (mi / 3) * eimerStart[m][3] + i
										* eimerXY[m][4], this);
					}
					if (phase == 0 && mi == iAmId && !ok[iAmId]) {
						if (aufbauFeldEimer[k] > -1)
							backG
									.drawImage(eimerImg[aufbauFeldEimer[k]],
											eimerStart[m][0]
													+ ((mi < 3) ? mi : 5 - mi)
													* eimerStart[m][2] + r,
											eimerStart[m][1] + (mi / 3)
													* eimerStart[m][3] + i
													* eimerXY[m][4], this);
						else
							backG.drawImage(eimerImg[5], eimerStart[m][0]
									+ ((mi < 3) ? mi : 5 - mi)
									* eimerStart[m][2] + r, eimerStart[m][1]
									+ (mi / 3) * eimerStart[m][3] + i
									* eimerXY[m][4], this);
					}
				}
			}
			// Two crosses mark the chosen split at row-3 height of the current player's pyramid;
			// their x is derived from a trennEimer in the bottom-row range 10-14.
			if (phase == 3 && mi == currentPlayer) {
				if (trennEimer > -1) {
					int kreuz1X = (trennEimer - 14) * eimerXY[m][0] + kreuzXY[m][0];
					int kreuz2X = (trennEimer - 11) * eimerXY[m][0];
					backG.drawImage(aIEImg[3], eimerStart[m][0]
							+ ((mi < 3) ? mi : 5 - mi) * eimerStart[m][2]
							+ kreuz1X, eimerStart[m][1] + (mi / 3)
							* eimerStart[m][3] + 3 * eimerXY[m][4], this);
					backG.drawImage(aIEImg[3], eimerStart[m][0]
							+ ((mi < 3) ? mi : 5 - mi) * eimerStart[m][2]
							+ kreuz2X, eimerStart[m][1] + (mi / 3)
							* eimerStart[m][3] + 3 * eimerXY[m][4], this);
				}
			}
		}

        //Schreiben des Spielstands
        backG.setFont(bubbleFont[m]);
        backG.setColor(Color.black);
		for (i = 0; i < anzMitSpieler; i++) {
			String name = spielerName[i];
			String daten = "  (" + kartenSize[i] + ")";
			int w1 = fmBubble.stringWidth(name);
			// The card count reserves 1.5 times its text width; longer names are drawn
			// size-limited into the rest of the name box.
			int w2 = (int) (fmBubble.stringWidth(daten) * 1.5);

			if (w1 > nameXY[m][2] - w2) {
				drawSizedBorderdString(backG, col[1], Color.black, name,
						((i < 3) ? i : 5 - i) * eimerStart[m][2] + nameXY[m][0],
						(i / 3) * eimerStart[m][3] + nameXY[m][1], nameXY[m][2] - w2);
			} else {
				drawBorderdString(backG, col[1], Color.black, name,
						((i < 3) ? i : 5 - i) * eimerStart[m][2] + nameXY[m][0],
						(i / 3) * eimerStart[m][3] + nameXY[m][1]);
			}
			drawBorderdString(backG, col[1], Color.black, daten,
					((i < 3) ? i : 5 - i) * eimerStart[m][2] + nameXY[m][0]
							+ nameXY[m][2] - w2, (i / 3) * eimerStart[m][3]
							+ nameXY[m][1]);

			// Names are first drawn in col[1], then redrawn in white for seats that confirmed in
			// phase 0 or for the player whose turn it is later.
			if ((phase == 0 && ok[i]) || (phase != 0 && currentPlayer == i)) {
				if (w1 > nameXY[m][2] - w2) {
					drawSizedBorderdString(backG, col[0], Color.black, name,
							((i < 3) ? i : 5 - i) * eimerStart[m][2]
									+ nameXY[m][0], (i / 3) * eimerStart[m][3]
									+ nameXY[m][1], nameXY[m][2] - w2);
				} else {
					drawBorderdString(backG, col[0], Color.black, name,
							((i < 3) ? i : 5 - i) * eimerStart[m][2]
									+ nameXY[m][0], (i / 3) * eimerStart[m][3]
									+ nameXY[m][1]);
				}
				drawBorderdString(backG, col[0], Color.black, daten,
						((i < 3) ? i : 5 - i) * eimerStart[m][2] + nameXY[m][0]
								+ nameXY[m][2] - w2, (i / 3) * eimerStart[m][3]
								+ nameXY[m][1]);
			}

		}

		// Phases outside 0-3 show phasenString[4]; the text is right-aligned at phaseXY.
		r = 4;
		if (phase > -1 && phase < 4)
			r = phase;
		int w = fm.stringWidth(phasenString[r]);
		drawBorderdString(backG, col[0], Color.black, phasenString[r],
				phaseXY[m][0] - w, phaseXY[m][1]);

		// The card window is drawn first, so the build window lies on top where they overlap.
		for (i = 1; i > -1; i--) {
            if (fensterActive[i]) {
				drawFenster(feXY[i][0], feXY[i][1], i);
			}
		}
		
		if (dragEimer == -1) {
			if (selZ > -1)
				drawBubble(bX, bY, selZ);
		}
		if (dragEimer > -1) {
			backG.drawImage(eimerImg[dragEimerTyp], ceX, ceY, null);
		}
		
		backG.drawImage(master.baseImage[0], 2,master.convert(getHeight())-36, this);
				
		return true; // vollständig gemalt
	}

	/**
	 * Draws window n with a shadow offset by 4 pixels. The build window (0) shows the remaining
	 * build slots six per row; the card window (1) shows the hand with the same strip clipping as
	 * the played cards, plus a frame on each selected card. backG is replaced during this, and the
	 * caller keeps drawing on the new object.
	 */
	public void drawFenster(int x, int y, int n) {
		// n: Nummer des Fensters

        int m = mode() - 1;
		int i, k;

		if (fensterActive[n] && master.to.display) {
			backG.setFont(bubbleFont[mode() - 1]);
			backG.setColor(Color.black);

			drawShadow(backG, x + 4, y + 4, fensterXY[n][m * 2 + 2], fensterXY[n][m * 2 + 3]);
            backG.drawImage(aIEImg[1 + n], x, y, null);


            if (n == 0) {
				for (k = 0; k < aufbauEimer.length; k++) {
					if (aufbauEimer[k] > -1)
						backG.drawImage(eimerImg[aufbauEimer[k]], x
								+ aufbauXY[m][0] + (k % 6) * aufbauXY[m][4], y
								+ aufbauXY[m][1] + (k / 6) * aufbauXY[m][5],
								null);
				}
			} else if (n == 1) {
                // Handkarten: k >> 10 ist die Farbe, k & 1023 der Wert, der
                // Ausschnitt aus dem Kartenstreifen wird per Clip gewählt
                for (i = 0; i < karten.size(); i++) {
					k = karten.elementAt(i);// Karte
                    backG.clipRect(x
							+ kartenXY[0][6] + (i % 6) * kartenXY[0][8], y
							+ kartenXY[0][7] + (i / 6) * kartenXY[0][8],
							kartenXY[0][8], kartenXY[0][9]);
                    backG.drawImage(kartenImg[k >> 10], x
                            + kartenXY[0][6] + ((i % 6) - ((k & 1023) - 1))
                            * kartenXY[0][8], y + kartenXY[0][7] + (i / 6)
							* kartenXY[0][8], null);

                    // neue Graphics ohne Clip holen
                    backG = getOffScreenGraphics();
					backG.setColor(col[2]);
				}
				for (i = 0; i < karten.size(); i++) {
					if (sendKarten[0] == i || sendKarten[1] == i
							|| sendKarten[2] == i) {
						backG.drawImage(kartenImg[5], x + kartenXY[0][6]
								+ (i % 6) * kartenXY[0][8], y
								+ kartenXY[0][7] + (i / 6) * kartenXY[0][8],
								null);
					}

				}
			}
		}
	}

	/**
	 * Shows name, hand size and, once match > 0, match points. The box is 12, 18 or 24 pixels high
	 * and kept on screen: for example, with a width of 800, x 780 and box width 100, the box
	 * starts at 700. t holds the text inset per resolution.
	 */
	public void drawBubble(int x, int y, int sp) {
		if (sp > -1 && master.to.display) {
			backG.setFont(bubbleFont[mode() - 1]);
			FontMetrics fm = backG.getFontMetrics();

			int w1 = fm.stringWidth(spielerName[sp] + " Handkarten:"
					+ kartenSize[sp]
					+ ((match > 0) ? (" MatchPunkte:" + matchPoints[sp]) : ""))
					+ 8;
			int h1 = 12 + (mode() - 1) * 6;
			int[] t = { 4, 10, 6, 15, 8, 20 };
			backG.setColor(Color.white);
			backG.fillRect((x - w1 / 2 > 0 ? (x + w1 / 2 < master
					.convert(getWidth()) ? x - w1 / 2 : master
					.convert(getWidth())
					- w1) : 0), y - h1, w1, h1);
			backG.setColor(Color.black);
			backG.drawRect((x - w1 / 2 > 0 ? (x + w1 / 2 < master
					.convert(getWidth()) ? x - w1 / 2 : master
					.convert(getWidth())
					- w1) : 0), y - h1, w1, h1);
			backG
					.drawString(
							spielerName[sp]
                                + " "
                                + localStrings[0]//Handkarten:
                                + ":"
                                + kartenSize[sp]
                                + ((match > 0) ? (" " + localStrings[1]//MatchPunkte:
                                        + ":" + matchPoints[sp])
                                        : ""),
							(x - w1 / 2 > 0 ? (x + w1 / 2 < master
									.convert(getWidth()) ? x - w1 / 2 : master
									.convert(getWidth())
									- w1) : 0) + t[(mode() - 1) * 2],
							y - h1 + t[(mode() - 1) * 2 + 1]);

		}
	}
}
