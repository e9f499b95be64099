/*
 * Draws and drives the client board for a grid game of 11 rows by 16 columns. Game state arrives
 * as Vect payloads and clicks go back as action messages. getData queues payloads of types 700 and
 * 701 in history, and run applies the oldest one through getBoard on the Swing thread every 100
 * ms, but only while no monster animation is running. A payload whose first element is not a
 * Vector replaces the whole board state; otherwise it carries monster animation frames and starts
 * their replay. paintComponent rescales every image and layout coordinate whenever the panel width
 * changes, using 915 pixels as the reference width. The gelegt flag allows one outgoing action
 * until a type 706 message or the next board update clears it.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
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
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Finstere Flure game board.
 */

public class FinstereFlureBoard extends LocalPanel implements ClientPanel, Runnable {

	private static final long serialVersionUID = -4733587495542727060L;
	// Spieler in dieser Partie
	static final int mitsp = 7;
	/**
	 * Hit tests and drawing divide by the literal values 16 and 11, so changing these constants
	 * alone does not change cell sizes on screen.
	 */
	static final int ZEILEN = 11, SPALTEN = 16;

	// Vorlagen fuer die Bildschirmaufteilung fuer andere Auflösungen
	// Größe der Nameder Spielerboxen
	int namenSize = 36;
	int namenSizeKl = 16;
	// Aufbauphase: Aufbautafel
	int aufbauXYOrg[] = { 37, 100, 154, 211, 270, 330, 391, 465, 36 };
	// Aufbauphase: Aufbautafel: breite der spalten
	int aufbauWOrg[] = {29, 23, 29, 31, 31, 31, 40, 120, 20, 62 };
	// OK Button
	int okXYOrg[] = { 18, 454, 53, 15, 27, 519 };
	// Abbrechen Button
	int abXYOrg[] = { 18, 524, 53, 15, 27, 535 };
	// Koordinaten der Spielerboxen
	int spielerBoxXOrg[] = {781, 0, 136};
	// Koordinaten der Spielerboxen
	int spielerBoxYOrg[] = {134, 65, 455};
	// Koordinaten der Gegenstaende der Spielerboxen
	int boxXYOrg[] = { 2, 22, 0, 23, 19, 0};
	// Koordinaten der Feldzeichnung und der Maske
	int feldXYOrg[] = {20, 60, 736, 506, 6, 0, 42, 42, 2, 2, 47, 47, 23, 23, 45, 45 };
	// Koordinaten der Elemente der Steintafel
	int tafelXYOrg[] = {724, 8, 690, 96, 680, 62 };


	// Skalierte Bildschirmaufteilung
	// Aufbauphase: Aufbautafel
	int aufbauXY[] = { 38, 100, 154, 211, 269, 330, 391, 465, 36 };
	// Aufbauphase: Aufbautafel: breite der spalten
	int aufbauW[] = {28, 23, 29, 31, 31, 31, 40, 120, 20, 62 };
	// OK Button
	int okXY[] = { 18, 454, 53, 15, 27, 519 };
	// Abbrechen Button
	int abXY[] = { 18, 524, 53, 15, 27, 535 };
	// Koordinaten der Spielerboxen
	int spielerBoxX[] = {781, 0, 136};
	// Koordinaten der Spielerboxen
	int spielerBoxY[] = {134, 65, 455};
	// Koordinaten der Gegenstaende der Spielerboxen
	int boxXY[] = { 2, 22, 0, 23, 20, 0};
	// Koordinaten der Feldzeichnung und der Maske
	int feldXY[] = {20, 60, 736, 506, 6, 0, 42, 42, 2, 2, 47, 47, 23, 23, 45, 45 };
	// Koordinaten der Elemente der Steintafel
	int tafelXY[] = {724, 6, 690, 96, 680, 62 };

	/**
	 * Both fonts are rebuilt by scalePics from getFontLocal at the current scale factor.
	 */
	Font fontDefault;
	Font tafelFont;
	/**
	 * Created anew from g for every paint. It is disposed and recreated after each clipRect,
	 * because a clip can only be narrowed and later drawing needs the full area again.
	 */
	Graphics backG;
	/**
	 * While true, paintComponent only shows the loading text.
	 */
	boolean scaling = false;
	boolean sound = true;
	boolean startSound = false;
	/** Pfade zu den Hintergrundbildern, Menu, Knoepfen etc. */
	String[] imageNames = new String[] {"bg.jpg", "saeulenmaske.gif", "menu.gif", "ok_knopf.gif",
			"grab2.gif", "grab1.gif", "grab3.gif", "grab4.gif", "grab5.gif", "grab6.gif",
			"pfeil1h.gif", "pfeil2h.gif", "pfeil1.gif", "pfeil2.gif",
			"auswahl_elemente.jpg", "auswahl_elemente_blende1.jpg", "auswahl_elemente_blende2.jpg"};
	/** Pfade zu den Spielsteinen und -Figuren */
	String[] figurenNames = {"gelb1.gif", "gelb4.gif", "gelb5.gif", "gelb3.gif",
		"gelb1_rueck.gif", "gelb4_rueck.gif", "gelb5_rueck.gif", "gelb3_rueck.gif",
		"rot1.gif", "rot4.gif", "rot5.gif", "rot3.gif",
		"rot1_rueck.gif", "rot4_rueck.gif", "rot5_rueck.gif", "rot3_rueck.gif",
		"blau1.gif", "blau4.gif", "blau5.gif", "blau3.gif",
		"blau1_rueck.gif", "blau4_rueck.gif", "blau5_rueck.gif", "blau3_rueck.gif",
		"gruen1.gif", "gruen4.gif", "gruen5.gif", "gruen3.gif",
		"gruen1_rueck.gif", "gruen4_rueck.gif", "gruen5_rueck.gif", "gruen3_rueck.gif",
		"lila1.gif", "lila4.gif", "lila5.gif", "lila4.gif",
		"lila1_rueck.gif", "lila4_rueck.gif", "lila5_rueck.gif", "lila4_rueck.gif",
		"grau1.gif", "grau4.gif", "grau5.gif", "grau4.gif",
		"grau1_rueck.gif", "grau4_rueck.gif", "grau5_rueck.gif", "grau4_rueck.gif",
		"beige1.gif", "beige4.gif", "beige5.gif", "beige4.gif",
		"beige1_rueck.gif", "beige4_rueck.gif", "beige5_rueck.gif", "beige4_rueck.gif",
		};
	/** Pfade zu den Spielsteinen, Wand/Tuer und divers */
	String[] feldNames = {"stein3.gif", "stein1.gif",
		"stein2.gif", "stein4.gif", "stein5.gif", "stein6.gif",
		"blut1.gif", "blut2.gif", "blut2s.gif", "skelett1.gif", "skelett2.gif",
		"skelett3.gif", "skelett4.gif", "skelett5.gif", "skelett6.gif",
		"skelett7.gif", "skelett8.gif", "skelett9.gif",
		"frank1.gif", "frank2.gif",
		"frank3.gif", "frank4.gif", "frank5.gif", "frank6.gif", "frank7.gif",
		"frank8.gif", "frank9.gif",
		"skelett1w.gif", "skelett2w.gif",
		"skelett3w.gif", "skelett4w.gif", "skelett5w.gif", "skelett6w.gif",
		"skelett7w.gif", "skelett8w.gif", "skelett9w.gif"
		};

	/** Hintergrundbilder, Menu, Knoepfen etc. */
	Image[] ffOrgImg = new Image[imageNames.length];
	/**
	 * Scaled copies of ffOrgImg. Going by the draw calls, index 0 is the background, 1 the overlay
	 * drawn over the pieces, 2 the player box panel, 3 the OK button, 4 to 9 the card images
	 * chosen by getGrabImg, 10 to 13 the path arrows, and 14 to 16 the setup palette and its blank
	 * covers.
	 */
	Image[] ffImg = new Image[ffOrgImg.length];
	/** Spielsteine und -Figuren */
	Image[] figOrgImg = new Image[figurenNames.length];
	/**
	 * Eight images per player, looked up as player*8 + figure + side*4, so side 1 selects the
	 * second group of four.
	 */
	Image[] figImg = new Image[figOrgImg.length];
	/** Spielsteine, Wand/Tuer und divers */
	Image[] feldOrgImg = new Image[feldNames.length];
	/**
	 * A cell whose tile code c is above 1 is drawn with image c-2, and indices 6 to 8 are used for
	 * blood marks. The monster uses two runs of nine frames each, starting at 9 and at 27, with
	 * animStep as the frame offset.
	 */
	Image[] feldImg = new Image[feldOrgImg.length];

	// Spielernamen
	String[] spielerName = {" ", " ", " ", " ", " ", " ", " ", " "};
	// Texte der Spielphasen
	String phasentext[];
	/**
	 * Seven texts: 0 is the loading message, 1 and 2 surround the current player's name, 3 and 4
	 * surround the section number, and 5 and 6 are prefixes for the start player and the current
	 * player.
	 */
	String[] localStrings;

	static final int[][] werte = {{1, 6}, {4, 3}, {5, 2}, {3, 4}};
	/** Werte aus Server */
	int abschnitt = 0, round = 0;
	/**
	 * phasentext is indexed by this value, so any phase sent by the server must lie between 0 and
	 * 2. At -1 the board texts are not drawn.
	 */
	int phase = -1; // Aufbau=0, Zug&Steintableau=1
	/**
	 * A figure can be picked only when its side, figur[..][..][2], equals seite.
	 */
	int toSet=0, seite = 0; // von/fuer Aufbauphase

	// Werte
	int monsterCard = -1;	// Gezogene Monsterkarte
	int actStep = 1;
	int payedStep = 0;

	/**
	 * Index 0 is the row and 1 the column. Index 2 is a direction from 0 to 3 that picks the
	 * monsterXY row, and its parity picks the sprite run.
	 */
	int[] monster = new int[3]; // Pos+Richtung des Monsters
	/**
	 * The code reads each cell as bit fields: the low 5 bits are the tile code, bit 10+p marks a
	 * figure of player p, and the low 3 bits give that figure's index.
	 */
	int[][] feld = new int[ZEILEN][SPALTEN]; // Spielfeld + Steine
	// Teleportelemente
	int[][] teleports = new int[2][6];
	// Figuren: Zeile, Spalte, Seite
	int[][][] figur = new int[mitsp][4][3];
	// Vorrat in Aufbauphase
	int[] aufbauVorrat = {0, 0, 0, 0, 0, 11, 1, 1, 0};

	// Figuren im Ziel
	IntVector zielFigs = new IntVector();
	// Spielsteinstapel
	IntVector stapel = new IntVector(8);
	// Abfolge der Spielfelder waehrend der Monsterbewegung
	Vector monsterTurns = new Vector();

	/**
	 * One entry is consumed per monster frame. Bit 1 adds sound 2 and bit 2 adds sound 3 on top of
	 * sound 1.
	 */
	IntVector turnSound = new IntVector();

	/**
	 * Recomputed by every getBoard call. It is true only when this client is the current player
	 * during phase 0 or 1.
	 */
	boolean iAmPlaying = false;
	boolean playing = false;

	/**
	 * Number of player boxes drawn and of rows read from figur.
	 */
	int anzMitSpieler = 0;
	/**
	 * -1 when this client is not one of the players.
	 */
	int iAmId = -1;
	// Aufbau
	int selected = -1; // toSet und seite

	/**
	 * Set by sendAufbau and sendAction, so that only one action is sent until it is cleared.
	 */
	boolean gelegt=false;
	boolean laufendesSpiel = false; // Laufendes Spiel d.h. spiel ist in runde 1?

	// Zeichne jeweils X und Y der Bubbles
	int nextBubble[][] = new int[4][3];
	int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1; // Current Elem

	int from = -1;

	// Konstanten
	Color darkgreen = new Color(12, 130, 70);
	Color col[] = new Color[]{Color.black, Color.white};
	int cols[] = new int[]{13475897, 15912830, 0};

	/**
	 * Width at which the images were last scaled. Setting it to 0 forces the next scalePics call
	 * to rescale.
	 */
	int oldSize = 0;

	private int currentPlayer;
	private int stapelSize;
	// Blutflecken: Zeile, Spalte
	private int[][] blut;

	// Eigene
	int activeFig = -1;		// Welche Figur gewählt wurde
	/**
	 * Holds the path being built, packed with corToInt. The first entry is the start cell, or the
	 * marker (10,16) for a figure taken from the box. Each later entry carries the direction of
	 * the step that reached it.
	 */
	IntVector myTurn = new IntVector();
	// Spiegerkorndinaten der Mauspfeile mit Orientierung
	int[][] sourceXY = new int[][]{{0, 0, feldXY[10], feldXY[10]}, {feldXY[10], 0, 0, feldXY[10]},
			{feldXY[10], 0, 0, feldXY[10]}, {0, 0, feldXY[10], feldXY[10]}};
	// Spiegerkorndinaten der Monster
	int[][] monsterXY = new int[][]{{0, feldXY[10], feldXY[10], 0}, {2*feldXY[10], 0, feldXY[10], feldXY[10]},
			{0, 0, feldXY[10], feldXY[10]}, {feldXY[10], 0, 2*feldXY[10], feldXY[10]}};
	int animSleep = 50;
	/**
	 * Number of frame offsets per monster step. run shows offsets 0 to 8, one per 100 ms tick, so
	 * each step lasts nine ticks.
	 */
	int animLength = 8;
	/**
	 * animation is 1 while monsterTurns is being replayed. animTurn is the next frame to load.
	 */
	int animation = 0, animStep = 0, animTurn = 0;
	// Animationsfeld
	int[][] animFeld = new int[ZEILEN][SPALTEN];
	/**
	 * Queue filled by getData and drained one entry per tick by run.
	 */
	Vector history = new Vector();
	private int startSpieler;
	/**
	 * Selected palette slot in the setup phase, and the cursor position where it is drawn. seX of
	 * -1 means nothing is held.
	 */
	int selFig = -1, seX = -1, seY = -1;

	/**
	 * Only mode 0 is supported.
	 */
	public boolean hasMode(int mo) {
		if(mo == 0) return true;
		return false;
	}
	
	/**
	 * The old board is ignored; all images are reloaded and rescaled.
	 */
	public void changeBoard(BaseBoard old){
		initPics();
	}

	public int changeMode(){
		repaint();
		return super.changeMode();
	}

	/**
	 * Loads all original images under tracker ID 5, waits for them, and then rescales. Loading
	 * errors are swallowed, so a failed image just stays incomplete.
	 */
	public void initPics() {
		System.err.println("loading scale pics !!!!");
		MediaTracker tracker = new MediaTracker(this);
		ffOrgImg = new Image[imageNames.length];
		// Lade alle Bilder
		for (int i = 0; i < imageNames.length; i++) {
			ffOrgImg[i] = getImageLocal(imageNames[i]);
			tracker.addImage(ffOrgImg[i], 5);
		}
		System.err.println("ORG IMG: "+ffOrgImg[0]);

		for (int i = 0; i < figurenNames.length; i++) {
			figOrgImg[i] = getImage("figuren/"+figurenNames[i]);
			tracker.addImage(figOrgImg[i], 5);
		}
		for (int i = 0; i < feldNames.length; i++) {
			feldOrgImg[i] = getImage("steine/"+feldNames[i]);
			tracker.addImage(feldOrgImg[i], 5);
		}

		try {
			// Passing true starts loading every image in the group, and waitForID then blocks
			// until each has finished or failed.
			tracker.checkID(5, true);

			// This isn't a big deal: if there is an error or problem, we'll just make do.
			// the only damage is we won't finish the early image loading process properly.
			tracker.waitForID(5);
		}
		catch(Exception e) {
		}
		for (int i = 0; i < ffImg.length; i++) {
			tracker.removeImage(ffOrgImg[i]);
		}
		for (int i = 0; i < figImg.length; i++) {
			tracker.removeImage(figOrgImg[i]);
		}
		for (int i = 0; i < feldImg.length; i++) {
			tracker.removeImage(feldOrgImg[i]);
		}
		tracker = null;

		// Setting scaling and clearing oldSize before the repaint makes any paint in between show
		// the loading text, and stops scalePics from skipping the work.
		scaling = true;
		oldSize = 0;
		repaint();
		scalePics();
	}

	/**
	 * Does nothing when the width is unchanged. Otherwise it rebuilds every scaled image, both
	 * fonts, and every layout array from its *Org template, including the mirror tables. monsterXY
	 * rows 0 to 3 hold a source rectangle for the static monster. Rows 4 to 7 add two values for
	 * the target width and height used by the animation.
	 */
	public synchronized void scalePics() {
		if(oldSize == getWidth()) {
			return;
		}
		// For example, a width of 1830 gives a scale of 2.0.
		double scale = (getWidth() / 915.0);
		// Dann skaliere Bilder und Loade Schriftart.
		ffImg = new Image[ffOrgImg.length];
		for (int i = 0; i < ffOrgImg.length; i++){
			ffImg[i] = getScaledInstance(ffOrgImg[i], scale);
		}

		figImg = new Image[figOrgImg.length];
		for (int i = 0; i < figOrgImg.length; i++) {
			figImg[i] = getScaledInstance(figOrgImg[i], scale);
		}

		feldImg = new Image[feldOrgImg.length];
		for (int i = 0; i < feldOrgImg.length; i++) {
			feldImg[i] = getScaledInstance(feldOrgImg[i], scale);
		}
		fontDefault =  getFontLocal("defaultFont", scale);
		tafelFont =  getFontLocal("tafelFont", scale);

		// Dann skaliere die Koordinaten
		for(int i = 0; i < okXY.length; i++) {
			// Multiplying before dividing keeps integer precision. At a width of 600, okXYOrg[4] =
			// 27 becomes 27*600/915 = 16200/915 = 17. Vertical values are scaled by the width as
			// well, so the layout keeps the reference aspect ratio.
			okXY[i] = okXYOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < abXY.length; i++) {
			abXY[i] = abXYOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < spielerBoxX.length; i++) {
			spielerBoxX[i] = spielerBoxXOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < spielerBoxY.length; i++) {
			spielerBoxY[i] = spielerBoxYOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < boxXY.length; i++) {
			boxXY[i] = boxXYOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < feldXY.length; i++) {
			feldXY[i] = feldXYOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < tafelXY.length; i++) {
			tafelXY[i] = tafelXYOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < aufbauXY.length; i++) {
			aufbauXY[i] = aufbauXYOrg[i]*getWidth()/915;
		}
		for(int i = 0; i < aufbauW.length; i++) {
			aufbauW[i] = aufbauWOrg[i]*getWidth()/915;
		}
		// Spiegerkorndinaten der Mauspfeile mit Orientierung
		this.sourceXY = new int[][]{{0, 0, feldXY[10], feldXY[10]}, {feldXY[10], 0, 0, feldXY[10]},
			{feldXY[10], feldXY[10], 0, 0}, {0, 0, feldXY[10], feldXY[10]}};
		// Spiegerkorndinaten der Monster
		this.monsterXY = new int[][]{{0, feldXY[14], feldXY[14], 0}, {2*feldXY[14], 0, feldXY[14], feldXY[14]},
			{0, 0, feldXY[14], feldXY[14]}, {feldXY[14], 0, 2*feldXY[14], feldXY[14]},
			{0, 2*feldXY[14], feldXY[14], 0, feldXY[14], 2*feldXY[14]}, {2*feldXY[14], 0, 0, feldXY[14], 2*feldXY[14], feldXY[14]},
			{0, 0, feldXY[14], 2*feldXY[14], feldXY[14], 2*feldXY[14]}, {0, 0, 2*feldXY[14], feldXY[14], 2*feldXY[14], feldXY[14]}
		};

		// Recorded only after all arrays are rebuilt, so a paint during scaling still sees a
		// mismatch.
		oldSize = getWidth();
		scaling = false;
		System.err.println("Done scale complete!!!");
	}
	/**
	* The local initialization.
	*/
	protected boolean localInit() {
		// The seven texts and three phase texts must exist before the first paint, since
		// paintComponent indexes them directly.
		localStrings = getStringsLocal("t", 7);
		// Hole Phasentext
		phasentext = getStringsLocal("p", 3);
		// Lade Bilder und skaliere sie
		initPics();
		// Lade die Sounds
		return getSoundPack(null, new String[]{"walk.au", "aufstein.au", "1.au", "door.au", "relief.au"});
	}

	/** Aktuelles Board ermitteln */
	public void getBoard(Vect v) {
		// Fields are read by position through c, so this order must match the sender's exact
		// layout.
		int c = 0, oldCur = 0;
		// A full snapshot starts with seven player names, while an animation update starts with
		// the Vector of frames.
		if (!(v.elementAt(0) instanceof Vector)) {
			// Kept so that a change of the current player can clear the pending move further
			// below.
			oldCur = currentPlayer;
			for (int i = 0; i < 7; i++)
				spielerName[i] = (String) v.elementAt(c++);
			laufendesSpiel = ((Boolean) v.elementAt(c++)).booleanValue();
			round = ((Integer) v.elementAt(c++)).intValue();
			phase = ((Integer) v.elementAt(c++)).intValue();
			currentPlayer = ((Integer) v.elementAt(c++)).intValue();
			anzMitSpieler = ((Integer) v.elementAt(c++)).intValue();
			iAmId = ((Integer) v.elementAt(c++)).intValue();
			abschnitt = ((Integer) v.elementAt(c++)).intValue();
			seite = ((Integer) v.elementAt(c++)).intValue();
			stapelSize = ((Integer) v.elementAt(c++)).intValue();
			startSpieler = ((Integer) v.elementAt(c++)).intValue();
			// The arrays are taken over by reference from the payload.
			feld = (int[][]) v.elementAt(c++);
			zielFigs = (IntVector) v.elementAt(c++);
			blut = (int[][]) v.elementAt(c++);
			figur = (int[][][]) v.elementAt(c++);
			monster = (int[]) v.elementAt(c++);
			aufbauVorrat = (int[]) v.elementAt(c++);
			animation = 0;
		} else {
			monsterTurns = (Vector) v.elementAt(c++);
			monsterCard = ((Integer) v.elementAt(c++)).intValue();
			turnSound = (IntVector) v.elementAt(c++);
			// Setting animStep to animLength makes the first run tick load frame 0 at once.
			if (monsterTurns.size() > 0)
				animation = 1;
			else
				animation = 0;
			animStep = animLength;
			animTurn = 0;
		}

		gelegt = false;
		// Any new board state also re-enables sending.
		if (iAmId == currentPlayer && (phase == 1 || phase == 0) && iAmId > -1) {
			iAmPlaying = true;
		} else {
			iAmPlaying = false;
		}
		// Because && binds tighter than ||, the last test reads (iAmId > -1 && activeFig > -1 &&
		// side differs). The pending path is dropped outside phase 1, after a change of turn, or
		// when the chosen figure's side no longer matches seite.
		if (phase != 1 || oldCur != currentPlayer || iAmId > -1 && activeFig > -1 && figur[iAmId][activeFig][2] != seite) {
			activeFig = -1;
			myTurn.removeAllElements();
		}
		repaint();
	}

	/** Erhaltene Daten */
	public synchronized void getData(int typ, Data dat) {
		// Types 700 and 701 are both queued for run. Type 706 only re-enables sending.
		switch (typ) {
			case 700 :
				history.addElement(dat.v);
				break;
			case 701 :
				history.addElement(dat.v);
				break;
			case 706 :
				gelegt = false;
				break;
		}
	}

	public void setBoard() {
		repaint();
	}

	/**
	 * Sends type 700 with the act code followed by an IntVector of [art, row, column]. It is
	 * ignored while gelegt is set.
	 */
	public synchronized void sendAufbau(int act, int art, int z, int s) {
		if (gelegt)
			return;
		IntVector ivec = new IntVector();
		ivec.addElement(art);
		ivec.addElement(z);
		ivec.addElement(s);
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(act));
		dat.v.addElement(ivec);
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * Same protocol as sendAufbau, but the payload is the packed path from myTurn.
	 */
	public synchronized void sendAction(int act, IntVector points) {
		if (gelegt)
			return;
		Data dat = master.makeData(700);
		dat.v.addElement(new Integer(act));
		dat.v.addElement(points);
		master.sendDataObject(dat);
		gelegt = true;
	}

	/**
	 * The cursor is tracked only while a setup tile is held, so the held tile follows it.
	 */
	public void mouseMoved(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());
		if (seX != -1) {
			seX = x;
			seY = y;
			System.out.println("mousemov " + seX);
			this.repaint();
		}
	}

	public void mousePressed(MouseEvent e) {
		int x = master.convert(e.getX());
		int y = master.convert(e.getY());

		// A meta-button click only swaps between palette entries 7 and 8 while one of them is
		// held. It never goes on to the normal click handling.
		if(e.isMetaDown()) {
			if (this.iAmPlaying && phase == 0 && selFig > 6) {
				if(selFig == 7)selFig = 8;
				else if(selFig == 8)selFig = 7;
				this.repaint();
			}
			return;
		}

		x = master.convert(x);
		y = master.convert(y);

		// Aufbauphase, ich bin am Zug
		if (iAmPlaying && phase == 0) {
			// Pro Feld
			for (int i = 0; i < aufbauVorrat.length - 1; i++) {
				// Slot i can be clicked when its stock is above 0, x falls inside its column and y
				// is above the palette bottom, aufbauXY[8]. Clicking the held slot again drops it.
				// The last stock entry has no column of its own and is reached only through the
				// meta toggle.
				if (aufbauVorrat[i] > 0
					&& x > aufbauXY[i]
					&& x < (aufbauXY[i] + aufbauW[i])
					&& y < aufbauXY[aufbauXY.length - 1])
					if (selFig == i) {
						selFig = -1;
						seX = -1;
						seY = -1;
					} else {
						selFig = i;
						seX = x;
						seY = y;
					}

			}
			if (selFig > -1) {
				// Pro Punkt soll nach feld geguckt werden
				for (int i = 0; i < ZEILEN; i++){
					for (int j = 0; j < SPALTEN; j++) {
						// Column j spans from feldXY[0]+feldXY[2]*j/16 to the next column's start
						// plus feldXY[8]. At the reference width this gives x from 158 to 206 for
						// j = 3, so neighbouring cells overlap by feldXY[8].
						if (x > feldXY[0] + feldXY[2] * j / 16
							&& x < feldXY[0] + feldXY[2] * (j + 1) / 16 + feldXY[8]
							&& y > feldXY[1] + feldXY[3] * i / 11
							&& y < feldXY[1] + feldXY[3] * (i + 1) / 11 + feldXY[9]) {
							System.err.println("selFig=" + selFig + " i=" + i + " j= " + j + " x=" +x +" y=" + y );
							// Sends the chosen slot and cell, then releases the held tile.
							sendAufbau(0x8000000, selFig, i, j);
							seX = -1;
							seY = -1;
							selFig = -1;
						}
					}
				}
			}
		}

		// Zugphase, ich bin am Zug
		if (iAmPlaying && phase == 1) {
			// Überprüfe, ob ich eine meiner Figuren auswählen will
			// Gehe alle meine Spieler durch:
			for (int j = 0; j < 4; j++)
				if (activeFig == -1
					&& figur[iAmId][j][0] == -1
					&& figur[iAmId][j][2] == seite
					&& x > spielerBoxX[0] + boxXY[2] + j * boxXY[4]
					&& x < spielerBoxX[0] + boxXY[2] + (j + 1) * boxXY[4]
					&& y > spielerBoxY[0] + spielerBoxY[1] * (6 - iAmId) + boxXY[3]
					&& y < spielerBoxY[0] + spielerBoxY[1] * (6 - iAmId) + boxXY[3] + feldXY[7]) {
					// Taking a figure from the box starts the path at the marker (10,16), one
					// column past the board, so isTurnNachbar then accepts only cell (10,15) as
					// the next step.
					activeFig = j;
					myTurn.addElement(corToInt(10, 16, 3));
				}

			// Pro Feld
			for (int i =- 1; i < ZEILEN; i++) {
				for (int j =- 1; j < SPALTEN; j++) {
					if (x > feldXY[0] + feldXY[2] * j / 16
						&& x < feldXY[0] + feldXY[2] * (j + 1) / 16 + feldXY[8]
						&& y > feldXY[1] + feldXY[3] * i / 11
                        && y < feldXY[1] + feldXY[3] * (i + 1) / 11 + feldXY[9]
                        && isTurnNachbar(i, j)) {
							// The first accepted click is on the player's own figure, so activeFig
							// is taken from that cell's bits.
							if(myTurn.size() == 0)
								activeFig = (feld[i][j]&0x1f);
							myTurn.addLast(corToInt(i, j, myTurn.size() == 0?0:getTurnRichtung(i, j)));
                        }
				}
			}
			// A path whose only entry is (-1,-1) is emptied before sending. The act code carries
			// activeFig in its low bits.
			if (activeFig > -1 && x > okXY[4]
				&& x < (okXY[4] + okXY[2])
				&& y > okXY[5]
				&& y < (okXY[5] + okXY[3])) {
				//Mindestens ein Feld ausgesucht?
				if (myTurn.size() == 1) {
					int[] cor = intToCor(myTurn.lastElement());
					if(cor[0] == -1 && cor[1] == -1)
						myTurn.removeAllElements();
				}
				sendAction(0x8000000 | activeFig, myTurn);
			}
			// The cancel button drops the whole path and the selection.
			if (x > abXY[4]
				&& x < (abXY[4] + abXY[2])
				&& y > abXY[5]
				&& y < (abXY[5] + abXY[3])) {
				myTurn.removeAllElements();
				activeFig = -1;
			}
		}
		this.repaint();
	}

	/**
	 * Gives the direction from the last path entry to (z,s): 0 for the row above, 1 for the column
	 * to the right, 2 for the row below, 3 for the column to the left, and -1 when the cells are
	 * not adjacent. For example, from (4,7) a click on (4,8) gives 1.
	 */
	int getTurnRichtung(int z, int s) {
		int[] cor = intToCor(myTurn.lastElement());
		if(z == cor[0] && s == cor[1]-1) return 3;
		else if(s == cor[1] && z == cor[0]-1) return 0;
		else if(z == cor[0] && s == cor[1]+1) return 1;
		else if(s == cor[1] && z == cor[0]+1) return 2;
		return -1;
	}

	/**
	 * The first cell must hold a figure of this player whose side matches seite; the shift parses
	 * as (feld >> (10+iAmId)) & 1. Each later cell must be an orthogonal neighbour of the last
	 * entry, either inside the board or one of the two exits (0,-1) and (-1,0).
	 */
	boolean isTurnNachbar(int z, int s) {
		if(myTurn.size() == 0) {
			// Ausserhalb des Spielfelds steht keine Figur
			if (z < 0 || s < 0)
				return false;
			if ((feld[z][s] >> 10 + iAmId & 1) == 1
				&& figur[iAmId][feld[z][s] & 7][2] == seite)
				return true;
			return false;
		}
		int[] cor = intToCor(myTurn.lastElement());
		if(z == cor[0] && (s == cor[1]-1 || s == cor[1]+1) && (s >= 0 && s < SPALTEN || z == 0 && s == -1))
			return true;
		if(s == cor[1] && (z == cor[0]-1 || z == cor[0]+1) && (z >= 0 && z < ZEILEN || s == 0 && z == -1))
			return true;
		return false;
	}

	/**
	 * Packs three 10-bit fields. -1 masks to 0x3FF, which intToCor turns back into -1. Example:
	 * (2,5,1) gives 2 + 5*1024 + 1*1048576 = 1053698.
	 */
	int corToInt(int z, int s, int r) {
		return (z&0x3FF)|((s&0x3FF)<<10)|((r&0x3FF)<<20);
	}

	int corToInt(int[] cor) {
		return corToInt(cor[0], cor[1], cor.length==2?0:cor[2]);
	}

	/**
	 * Any field equal to 0x3FF becomes -1, so values 0 to 1022 and -1 survive a round trip through
	 * corToInt.
	 */
	int[] intToCor(int i) {
		int[] cor = new int[3];
		cor[0] = i&0x3FF;
		cor[1] = (i>>10)&0x3FF;
		cor[2] = (i>>20)&0x3FF;
		for(int j = 0; j < 3; j++)
			if(cor[j] == 0x3FF)cor[j] = -1;
		return cor;
	}

	/**
	 * The player is the highest i below anzMitSpieler whose bit 10+i is set, or 0 when none is.
	 * The figure index is in the low 3 bits.
	 */
	public int[] getFig(int f) {
		int[] ret = new int[2];
		for (int i = 0; i < anzMitSpieler; i++) {
			if ((f >> 10 + i & 1) == 1)
				ret[0] = i;
		}
		ret[1] = f & 7;
		return ret;
	}

	/**
	 * Cards 1 to 3 map to images 4 to 6, card 5 to 6, card 7 to 7, card 8 to 8, and every other
	 * card to 9.
	 */
	public int getGrabImg(int grab) {
		if (grab < 4 && grab > 0)
			return grab + 3;
		else if (grab == 5)
			return 6;
		else if (grab == 7)
			return 7;
		else if (grab == 8)
			return 8;
		else if (grab == 10)
			return 9;
		else
			return 9;
	}

	protected void paintComponent(Graphics g) {

		// Shows the loading text while scaling or after a width change. It returns only when
		// scaling is running at an unchanged width; otherwise it falls through, rescales here, and
		// draws at once.
		if (scaling || oldSize != getWidth()) {
			g.setColor(Color.black);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.white);

			FontMetrics fm = g.getFontMetrics(fontDefault);
			g.drawString(localStrings[0], getWidth() / 2 - fm.stringWidth(localStrings[0]) / 2, getHeight() / 2);
			if (oldSize == getWidth())
				return;
		}
		scaling = true;
		scalePics();
		scaling = false;
		backG = g.create();
		FontMetrics fmT = backG.getFontMetrics(tafelFont);

		// Hintergrund
		backG.drawImage(ffImg[0], 0, 0, this);
		// Schreibe Informationen in die Tafel
		backG.setFont(tafelFont);
		backG.setColor(Color.black);

		// Zuletzt gezogene Karte
		if (monsterCard > -1) {
			// Shows the last drawn card on the board panel.
			backG.drawImage(ffImg[getGrabImg(monsterCard)], tafelXY[0], tafelXY[1], this);
		}
		if (phase > -1)
			// Groesse des Stapels
			backG.drawString(stapelSize+"", tafelXY[4], tafelXY[5]);
		if (phase > -1)
			backG.drawString(phasentext[phase], tafelXY[2], tafelXY[3]);
		if ((phase == 1 || phase == 0) && currentPlayer > -1)
			backG.drawString(localStrings[1] + spielerName[currentPlayer] + localStrings[2], tafelXY[2], tafelXY[3] + fmT.getHeight());
		if (laufendesSpiel && phase > 0)
			backG.drawString(localStrings[3] + (abschnitt + 1) + localStrings[4], tafelXY[2], tafelXY[3] + 2 * fmT.getHeight());
		// Blut
		for (int i = 0; i < 3; i++) {
			// blut is null until the first snapshot. An entry with row -1 is skipped.
			if (blut != null && blut[i][0] > -1) {
				backG.drawImage(feldImg[6 + i], feldXY[0] + feldXY[2] * blut[i][1] / 16 + feldXY[8], feldXY[1] + feldXY[3] * blut[i][0] / 11 + feldXY[9], this);
			}
		}
		// Spielfeld
		if (animation == 0) {
			for (int i = 0; i < ZEILEN; i++){
				for (int j = 0; j < SPALTEN; j++) {
					if ((feld[i][j]&0x1f) > 1)
						backG.drawImage(feldImg[(feld[i][j]&0x1f)-2], feldXY[0] + feldXY[2] * j / 16 + feldXY[8], feldXY[1] + feldXY[3] * i / 11 + feldXY[9], this);
				}
			}
			// Spieler
			for (int i = 0; i < anzMitSpieler; i++){
				for (int j = 0; j < 4; j++) {
					// Only figures with a row of 0 or more are on the board. Those with -1 are
					// drawn in the player box instead.
					if (figur[i][j][0] > -1)
						backG.drawImage(figImg[i * 8 + j + figur[i][j][2] * 4], feldXY[0] + feldXY[2] * figur[i][j][1] / 16 + feldXY[8], feldXY[1] + feldXY[3] * figur[i][j][0] / 11 + feldXY[9], this);
				}
			}
			// Ganzer Spielzug
			for(int i = 0; i < myTurn.size(); i++) {
				int[] step = intToCor(myTurn.elementAt(i));
				// The exit marker (-1,-1) is drawn at the bottom-right cell (10,15).
				if(step[0] == -1 && step[1] == -1){step[0] = 10; step[1] = 15;}
				if(i == 0) {
					backG.setColor(Color.white);
					backG.drawRect(feldXY[0] + feldXY[2] * step[1] / 16 + feldXY[8], feldXY[1] + feldXY[3] * step[0] / 11 + feldXY[9], feldXY[6], feldXY[7]);
				} else {
					// Even directions use arrow image 11 and odd ones 13, and the final step uses
					// the image one below. For steps to the right or down, the column or row is
					// moved back one, so the arrow sits between the two cells, shifted by half a
					// cell through feldXY[12] or feldXY[13].
					int im = 11 +2*(step[2]&1);
					if(step[2] == 1)step[1]--;
					if(step[2] == 2)step[0]--;
					if(step[2] == -1)step[2] = 0;
					if(i == myTurn.size()-1)im--;
					// sourceXY swaps the source corners per direction, which mirrors the one arrow
					// image.
					backG.drawImage(ffImg[im],feldXY[0] + feldXY[2] * step[1] / 16 + (step[2]%2)*feldXY[12],
									feldXY[1] + feldXY[3] * step[0] / 11 + (1-(step[2]%2))*feldXY[13],
									feldXY[0] + feldXY[2] * step[1] / 16 + feldXY[10] + (step[2]%2)*feldXY[12],
									feldXY[1] + feldXY[3] * step[0] / 11 + feldXY[11] + (1-(step[2]%2))*feldXY[13],
									sourceXY[step[2]][0], sourceXY[step[2]][1], sourceXY[step[2]][2], sourceXY[step[2]][3], this);
				}
			}
			// Monster
			int im = 9 + 18*((monster[2])&1);
			// Draws one cell of the sprite run at 9 or 27, using the source rectangle that
			// monsterXY gives for the direction.
			backG.drawImage(feldImg[im],
							feldXY[0] + feldXY[2] * monster[1] / 16 + feldXY[8],
							feldXY[1] + feldXY[3] * monster[0] / 11 + feldXY[9],
							feldXY[0] + feldXY[2] * monster[1] / 16 + feldXY[8]+ feldXY[10],
							feldXY[1] + feldXY[3] * monster[0] / 11 + feldXY[9]+ feldXY[11],
							monsterXY[monster[2]][0], monsterXY[monster[2]][1],
							monsterXY[monster[2]][2], monsterXY[monster[2]][3], this);
		} else {
					// A frame cell with nothing above bit 9 is a plain tile. With bit 20 clear,
					// the low 20 bits are decoded as a figure. With bit 20 set, it is the monster,
					// whose direction sits above bit 20 and selects monsterXY rows 4 to 7. Its
					// sprite spans two cells, and for directions 0 and 3 moff extends it upward or
					// leftward.
					for (int i = 0; i < ZEILEN; i++){
					for (int j = 0; j < SPALTEN; j++) {
						if (animFeld[i][j]>>10 == 0) {
							if ((animFeld[i][j]&0x1f) > 1)
								backG.drawImage(feldImg[(animFeld[i][j]&0x1f)-2], feldXY[0] + feldXY[2] * j / 16 + feldXY[8], feldXY[1] + feldXY[3] * i / 11 + feldXY[9], this);
						} else if ((animFeld[i][j]>>20&1) == 0) {
							int[] f = getFig(animFeld[i][j]&0xfffff);
							backG.drawImage(figImg[f[0]*8+f[1]], feldXY[0] + feldXY[2] * j / 16 + feldXY[8], feldXY[1] + feldXY[3] * i / 11 + feldXY[9], this);
						} else if ((animFeld[i][j]>>20&1) == 1) {
							int m = 4+(animFeld[i][j]>>21);
							int im = 9 + 18*((m)&1)+animStep;
							int[][] moff = new int[][]{{-1, 0}, {0, 0}, {0, 0}, {0, -1}};
							backG.drawImage(feldImg[im],
											feldXY[0] + feldXY[2] * (j+moff[m-4][1]) / 16 + feldXY[8],
											feldXY[1] + feldXY[3] * (i+moff[m-4][0]) / 11 + feldXY[9],
											feldXY[0] + feldXY[2] * (j+moff[m-4][1]) / 16 + feldXY[8]+ monsterXY[m][4],
											feldXY[1] + feldXY[3] * (i+moff[m-4][0]) / 11 + feldXY[9]+ monsterXY[m][5],
											monsterXY[m][0], monsterXY[m][1],
											monsterXY[m][2], monsterXY[m][3], this);
						}
					}
				}
			}

		// The overlay is drawn after the pieces so that it covers them.
		backG.drawImage(ffImg[1], 0, 0, this);

		// Empty palette slots are covered by blank 15, or by blank 16 for the last slot. The
		// others show their stock count right-aligned before the slot's x position.
		if (phase == 0) {
			backG.setColor(Color.black);
			backG.drawImage(ffImg[14], 0, 0, this);
			backG.setFont(tafelFont);
			for (int i = 0; i < aufbauVorrat.length - 1; i++) {
				if(aufbauVorrat[i] == 0)backG.drawImage(ffImg[i < (aufbauVorrat.length - 2)?15:16], aufbauW[8]+i*aufbauW[9], 0, this);
				else backG.drawString(aufbauVorrat[i] + "", aufbauXY[i] - backG.getFontMetrics().stringWidth(aufbauVorrat[i] + "") - 2, aufbauXY[aufbauXY.length - 1] * 2 / 3);
			}
		} else {
			// Each figure that has reached the goal is clipped to one cell-sized square along the
			// top edge. The graphics object is then recreated to reset the clip.
			for(int f = 0; f < zielFigs.size(); f++) {
				int[] fi = getFig(zielFigs.elementAt(f));
				backG.clipRect(feldXY[6]*f, 0, feldXY[6], feldXY[6]);
				backG.drawImage(figImg[fi[0]*8+fi[1]], feldXY[6]*f, 0, this);
				backG.dispose();
				backG = g.create();
			}
		}

		//OK-button für Figurenzug
		if (phase == 1 && iAmPlaying) {
			backG.drawImage(ffImg[3], okXY[0], okXY[1], this);
		}
		// Player rows are stacked from the bottom up, at row 6-i. The clip keeps only the rows in
		// use: with 4 players at the reference width it starts at 134+3*455/7 = 329 and is 260
		// high.
		backG.clipRect(spielerBoxX[0], spielerBoxY[0]+(7-anzMitSpieler)*spielerBoxY[2]/7, spielerBoxX[2], anzMitSpieler*spielerBoxY[2]/7);
		backG.drawImage(ffImg[2], spielerBoxX[0], spielerBoxY[0], this);
		backG.dispose();
		backG = g.create();
		// Spielerboxen
		for (int i=0; i < anzMitSpieler; i++) {
			if (spielerName != null && spielerName[i] != null && spielerName[i].length() > 0) {
				backG.setColor(Color.black);
				backG.setFont(fontDefault);
				String str = (startSpieler==i?localStrings[5]:"")+(currentPlayer == i?localStrings[6]:"")+spielerName[i];
				backG.drawString(str, spielerBoxX[0] + boxXY[0], spielerBoxY[0] + spielerBoxY[1] * (6 - i) + boxXY[1]);
				for (int j = 0; j < 4; j++) {
					// Figures still in the box are shown in the player's row, figure j shifted by
					// j*boxXY[4].
					if (figur[i][j][0] == -1){
						backG.drawImage(figImg[i * 8 + j + figur[i][j][2] * 4], spielerBoxX[0] + boxXY[2] + j * boxXY[4], spielerBoxY[0] + spielerBoxY[1] * (6 - i) + boxXY[3], this);
						backG.drawRect(spielerBoxX[0] + boxXY[2] + j * boxXY[4], spielerBoxY[0] + spielerBoxY[1] * (6 - i) + boxXY[3], feldXY[6], feldXY[7]);
					}
				}
				// Draws this player's chosen box figure again with a white frame.
				if (i == iAmId && activeFig > -1 && figur[i][activeFig][0] == -1){
					int j = activeFig;
					backG.drawImage(figImg[i * 8 + j + figur[i][j][2] * 4], spielerBoxX[0] + boxXY[2] + j * boxXY[4], spielerBoxY[0] + spielerBoxY[1] * (6 - i) + boxXY[3], this);
					backG.setColor(Color.white);
					backG.drawRect(spielerBoxX[0] + boxXY[2] + j * boxXY[4], spielerBoxY[0] + spielerBoxY[1] * (6 - i) + boxXY[3], feldXY[6], feldXY[7]);
				}
			}
		}
		// Maps palette slots to tile images, swapping slots 3 and 5.
		int[] selFigOrder = new int[]{0, 1, 2, 5, 4, 3, 6, 7, 8};
		// Aktuelle Spielfigur
		if (phase == 0 && iAmPlaying && selFig > -1 && selFig < 9) {
			backG.drawImage(feldImg[selFigOrder[selFig]], seX - feldXY[6]/2, seY - feldXY[7]/4, this);
		}
		backG.dispose();
	}

	/**
	 * Ticks every 100 ms until quit is set. getBoard runs through invokeAndWait, so this thread
	 * waits until the board state is replaced on the Swing thread before it removes the entry.
	 */
	public void run() {
		while (!quit) {
			boolean nb = false;
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			if (animation == 0) {
				// Auf Boardeingänge prüfen.
				if(history != null && history.size() > 0) {
					final Vect nv = (Vect)history.elementAt(0);
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								getBoard(nv);
							}
						});
					} catch (Exception e) {
					}
					history.removeElementAt(0);
					nb = true;
				}
			}
			if (animation == 1) {
				if (animStep == animLength) {
					// Each new frame takes one turnSound entry. When the frames run out, animation
					// ends and queued updates resume.
					if (animTurn < monsterTurns.size()) {
						animFeld = (int[][])monsterTurns.elementAt(animTurn++);
						int s = turnSound.removeFirst();
						playSound(1);
						if((s&1) == 1)playSound(2);
						if((s&2) == 2)playSound(3);
					} else animation = 0;
					animStep = 0;
				} else
					animStep++;

				nb = true;
			} else {
				// Forces animation to 0 for any value other than 1.
				animation = 0;
			}
			if (nb)
				repaint();
		}
	}

	/**
	 * Reports a fixed figure of 20 MiB.
	 */
	public long getMemoryUsage() {
		return 20 * 1024 * 1024;
	}
}
