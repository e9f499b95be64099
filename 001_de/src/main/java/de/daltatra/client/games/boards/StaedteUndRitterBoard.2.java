package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.BarbarenTool;
import de.daltatra.client.games.tools.SuRGoldTool;
import de.daltatra.client.games.tools.SuRKartenTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.ImageButtonTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.TextTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;
import java.util.Vector;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable,
	ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener	{

    /**
     * A knight on the board. Each instance adds itself to the outer ritter list while it is being
     * built.
     */
    class Ritter implements Serializable 	{
				    	
	int nr;
	int pos[];
	int status = -1;
	boolean aufgewertet = false;
	int raeuberdran = 0;
	int stufe = -1;
	int besitzer = -1;
	IntVector plaetze;
	IntVector vertreibplaetze;

	/**
	 * daten holds nr, x, y, status, stufe, besitzer and raeuberdran at indices 0, 1, 2, 3, 4, 5
	 * and 6. Only the first entry of aufgewerteto is read. The outer ritter vector must exist
	 * before any knight is constructed.
	 */
	public Ritter(int daten[],boolean aufgewerteto[], IntVector plaetze,IntVector vertreibplaetze)	{

	    pos = new int[2];
	    pos[0] = daten[1];
	    pos[1] = daten[2];
	    besitzer = daten[5];
	    nr = daten[0];
	    status = daten[3];
	    stufe = daten[4];
            aufgewertet = aufgewerteto[0];
	    raeuberdran = daten[6];

            ritter.addElement(this);
            this.plaetze = plaetze;
            this.vertreibplaetze = vertreibplaetze;
	}

	/**
	 * A move may target any field listed in plaetze or in vertreibplaetze.
	 */
	public boolean bewegenMoeglich(int x, int y) 	{
	    if (plaetze.indexOf(corToInt(x,y)) > -1
                ||vertreibplaetze.indexOf(corToInt(x,y)) > -1) {
		return true;
	    }
	    return false;
	}

        /**
         * Unlike bewegenMoeglich, only plaetze counts here.
         */
        public boolean vertreibenMoeglich(int x, int y) {
            if (plaetze.indexOf(corToInt(x,y)) > -1) {
		return true;
            }
            return false;
        }

        /**
         * Outside westen, the field must be in this knight's plaetze and must differ from the
         * active knight's field. aktiverRitter is only read once the field is found in plaetze, so
         * it must be set by then. With westen, the shared westenVertreiben list decides instead of
         * this knight's own lists.
         */
        public boolean vertreibenMoeglich(int x, int y, boolean westen) {
            if (!westen
                &&plaetze.indexOf(corToInt(x,y)) > -1
                &&(aktiverRitter.pos[0] != x || aktiverRitter.pos[1] != y)){
                return true;
            }
            else if (westen
                     &&westenVertreiben.indexOf(corToInt(x,y)) > -1) {
                return true;
            }
            return false;
        }

	/**
	 * Only the local player's knights qualify, and a knight already marked aufgewertet is refused.
	 */
	public boolean aufwertenMoeglich()	{
	    Ritter r = this;
	    if (r != null && r.besitzer == iAmId) {
		int ziel = r.stufe + 1;
		// && binds tighter than ||, so the stadtausbau check is skipped when the target level is
		// 2. For example, stufe 1 gives ziel 2 and needs only materialvorrat[besitzer][6] above
		// zero. Stufe 2 gives ziel 3 and also needs stadtausbau[besitzer][2] of at least 3. A
		// knight at stufe 3 or higher can never be upgraded. Stufe -1 gives ziel 0 and reads
		// materialvorrat index 4.
		if (ziel != 2 && (stadtausbau[r.besitzer][2] <= 2 || r.stufe >= 3)
		    || r.aufgewertet
		    || materialvorrat[r.besitzer][4 + ziel] <= 0)
		    return false;
		return true;
	    }
	    return false;
	}
    }

    /**
     * One image array per zoom level.
     */
    Image[][] zahlGrauImg = new Image[zoomStufen][];
    boolean kanalFertig;
    boolean[] hochzeitAbgabe;
    Image[][] kanalImg = new Image[zoomStufen][];
    IntVector kanal;
    int kanalpoints[];
    int raeuberToSet = 0;
    int ritterknopflength = 4;
    int rittermenu[] = {328, 365};
    int[][] surCor;
    int[][] surEckeCor;
    int[][] kanalCor;
    int[][] verLandCor;
    static final int[] barbarenschiffXY = {660,260};
    static final int[][] ritterkosten =
    {{0,0,0,1,0},
     {0,0,0,0,0},
     {0,0,0,0,0},
     {0,0,1,0,1},
     {0,0,0,0,0},
     {0,0,0,0,0}};
    String[] ritterBubbles;
    String rsName[];
    String farbe[];
    String stadtausbauText[][];
    String[][] stadtausbauRsText;
    String[][] stadtausbauInfo;
    public String fortschrittText[];
    public String cardInfoText[][];
    public String cardHilfeText[][];
    String cardFehlerText[][];
    Graphics backG;
    Thread thread;
    boolean pipeInfo;
    Image[][] ritterImg;
    public Image[][] surImg;
    Image[] rittermenuImg;
    Image[] rittermenudisImg;
    Image[] rittermenuprsImg;
    public Image[] fortschrittImg;
    Image[] stadtausbauImg;
    Image[] userStatusImg;
    Image[] statusImg;
    Color backC;
    Image[][] verLImg;
    ImageButtonTool ausbau[];
    ButtonTool[] ritterknopf;
    StatusBar[] statusBar;
    InfoTool ziehFenster;
    InfoTool schatzFenster;
    TextTool falschFenster;
    SuRKartenTool kartenFenster;
    BubbleTool bubble;
    SuRGoldTool gold;
    BarbarenTool barbT;
    int seT;
    boolean ausblink;
    int rblinkCount;
    int altblinkCount;
    boolean bau;
    boolean status;
    boolean tausch;
    int rittermacht;
    int rittermachtbes;
    Vector ritter;
    int[] anzahlrs;
    public int[][] anzahlsonder;
    int[] goldanz;
    int[] goldgrund;
    IntVector handkarten;
    int[] neu;
    int skPointer;
    int neuChipG;
    boolean[] changed;
    long strasseentfernFlag[];
    boolean ritterentfernFlag[];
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
    int activeRitter;
    int ritterVersetzen;
    int vertreibRitter;
    Ritter aktiverRitter;
    int handelsmeisterOpfer;
    public int[] fremderohstoffe;
    int[] haendler;
    public boolean[] mehrSp;
    public boolean[] done;
    int removeTyp;
    int spionOpfer;
    public IntVector fremdehandkarten;
    boolean ritterBlink;
    int blinkRitter;
    int[][] neuChips;
    int[] schaetze;
    byte[][] schatzPosition;
    byte[][] schatzFelderPosition;
    int siegschaetze;
    IntVector westenVertreiben;
    int schatzRitter;
    boolean barbarenErfolgt;
    int[][][] siegpunktCor;
    int oldcards;
    int p6;
    int blinkAusbau;
    boolean tauschblink;
    int blinkAusbauPl;
    boolean baupressed;
    boolean ritterpressed;
    boolean bauOn;
    boolean robAni;
    boolean got101;
    int[] as;
    int ausblinkCount;
    IntVector partnerKarten;
    int[][] partnerFortschrittskarten;
    public int bubbleCard;
    public int bubbleRsInfo;
    public int bubbleDisplayInfo;
    public long lastMove;
    public String helpTexte[];

}
