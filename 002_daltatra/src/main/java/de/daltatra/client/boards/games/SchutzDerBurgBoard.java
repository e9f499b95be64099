/*
 * Client-side panel for a board game: it keeps a copy of the server's game state, draws it onto
 * the master's off-screen buffer and turns mouse clicks into packed action integers sent back with
 * sendAction. Messages of types 700, 701 and 703 are only queued in history. The run() loop
 * applies one queued Vect at a time through getBoard, and only while no animation is running. It
 * then advances the counters for flights, map scrolling and panel slides, and asks for repaints.
 * paint() fills the hit rectangles (winterPlaces, rsSelRect, overRohs) as it draws them, and the
 * mouse handlers read them, so hover and click logic depends on the last frame drawn. All layout
 * numbers are in a 1220-wide reference space and go through co() to reach screen pixels.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.util.Collections;
import java.util.Vector;

/**
 * run() is the Runnable loop; the mouse methods and paint read the hover, map and animation fields
 * it updates.
 */
public class SchutzDerBurgBoard extends LocalPanel implements ClientPanel, Runnable {

    static final int SAND = 0;
    static final int HOLZ = 1;
    static final int LEHM = 2;
    static final int STEIN = 3;
    static final int SILBER = 4;
    static final int GELD = 5;

    /**
     * Bubble texts, one String array per bubble id, with the heading at [0] and body lines after
     * it. The field is static, so it is shared by all instances and replaced by each localInit;
     * drawBubble returns early while it is null.
     */
    static String[][] desc =null;

    /**
     * Six x,y pairs in reference coordinates where paint right-aligns the six rsVorrat numbers,
     * each drawn in the colour at the same index of rsVorratCol.
     */
    int rsVorratOrt[] = new int[]{
            156,1329, 382,1443, 651,1512, 964,1500, 1146,1418, 608,914
    };

    int rsVorratCol[] = new int[]{
            0xc5b567,0xe6c88a,0xb2693c,0x95918e,0xdfe1e0,0x837653
    };

    /**
     * Cost of each of the 23 building slots, indexed like the quadruples in bauPos. getBoard's
     * affordability test and the payment dialog read it, and paint prints it together with
     * bwPunkte on every unbuilt slot.
     */
    int bwKosten[] = new int[]{
            8,8,8,8, 8,8,8,8,8, 10,10,10,10,10,10, 12,12, 18,18,18,22, 24, 30
    };

    int bwPunkte[] = new int[]{
            6,6,6,6, 6,6,6,6,6, 8,8,8,8,8,8, 6,10, 14,14,10,12, 14, 18
    };

    /**
     * One flag per building slot, set in getBoard for the active player when calcPoss finds at
     * least one payment of bwKosten and the slot is still unbuilt. Only the first 23 entries are
     * ever written.
     */
    boolean canPay[] = new boolean[24];

    /**
     * Maps a card number (bits 3-6 of a round entry, rows 0-8) and the step within that card (the
     * low three bits of phase) to aktionsTyp. aktionsTyp picks the action icon and enables the
     * matching mouse behaviour; -1 means no own action at that step.
     */
    int aktionsNr[][] = new int[][]{
        new int[]{},new int[]{},new int[]{2},new int[]{6,7,5},
        new int[]{3,4,5},new int[]{-1,1},new int[]{-1,1},
        new int[]{-1,1},new int[]{}
    };


    /**
     * Parallel to aktionsNr: the value sent with sendAction(1, …) when the cancel button is
     * pressed at that step, or -1 when no cancel button is shown.
     */
    int cancelNr[][] = new int[][]{
            new int[]{},new int[]{-1},new int[]{7},new int[]{-1,63,63},
            new int[]{31,63,63},new int[]{-1,63},new int[]{-1,63},
            new int[]{-1,63},new int[]{}
    };

    Graphics backG;
    Font fontDefault, fontSmall, fontScore;

    String[] localStrings;

    String[] spielerName = new String[]{
            "","","",""
    };


    /**
     * Text colours per count index 0-5, used for the header counts, the selection dialog digits
     * and the numbers beside the turmPos images.
     */
    Color colRs[] = new Color[]{
            new Color(0xfef917),
            new Color(0xcd8549),
            new Color(0xfa3011),
            new Color(0x796760),
            new Color(0xffffff),
            new Color(0xcd8549)
    };

    /**
     * Player colours as packed RGB, indexed by player id. initPics tints the figure, score and
     * fade images with them and unpacks them into spCol.
     */
    int colSp[] = new int[]{
            0x4040f0,
            0xf04040,
            0x40f040,
            0xffff40
    };

    /**
     * Only the first four entries are filled, by initPics.
     */
    Color spCol[] = new Color[6];

    boolean iAmPlaying=false;
    int anzSpieler=0;
    /**
     * Own seat as sent by the server, -1 when only watching. iAmPlaying is true only when this
     * equals currentPlayer.
     */
    int iAmId=-1;
    /**
     * ceX/ceY hold the press point relative to the map origin, so a meta-button drag keeps that
     * point under the cursor; dragTyp 0 means map panning.
     */
    int ceX,ceY,dragTyp;
    String errorText="";
    int errorX=200;
    int errorY=200;
    int errorW,errorH;
    /**
     * Age of the floating error label: -1 hides it, run() adds 5 per tick up to 255, and drawError
     * fades the label by this value.
     */
    int errorAge=-1;
    int currentPlayer = -1, startSpieler = -1;
    int rsVorrat[] = new int[6];
    /**
     * In phase, bits 3-5 select a 1-based index into round and bits 0-2 the step, as decoded in
     * getBoard and paint; phase is also compared directly with 0, 1, 2, 4 and 5. phaseZusatz holds
     * extra bits whose meaning depends on phase, e.g. one bit per player in phases 1 and 2, or the
     * winter card number in phase 5.
     */
    int phase=0,phaseZusatz=0,runde=0;
    int pix2,spacing;
    int oldSize=0;
    /**
     * True while paint rescales, so a paint arriving meanwhile only shows the loading text.
     */
    boolean scaling;
    /**
     * Queue of received Vect messages, applied one by one in run().
     */
    Vector history = new Vector();
    boolean rep=false;
    /**
     * 0 idle, 1 flights running, 2 round-card reveal driven by cardInOut.
     */
    int animation=0;

    /**
     * sdbOrgImg holds the images in the order of the name list in initPics, and sdbImg holds
     * copies scaled to the current width, so every constant index (RS_START and the others)
     * addresses both arrays.
     */
    Image sdbImg[];
    Image sdbOrgImg[];

    Image popImg[];
    /**
     * Twelve tinted images, one per player colour in each group: 0-3 figures, 4-7 score markers,
     * 8-11 fade strips.
     */
    Image popOrgImg[] = new Image[12];
    
    /**
     * x,y pairs in reference coordinates for each score value along the track. getPosition(4,
     * score) reads pair number score and puts any score past the end at one fixed point.
     */
    int scorePos[] = new int[]{
        28,861,26,834,26,808,28,778,28,751,30,725,28,697,
        30,668,26,640,28,616,26,583,28,553,28,530,26,502,
        28,472,28,445,28,415,30,391,28,364,28,334,28,306,
        28,279,26,251,30,222,28,194,30,168,26,137,28,113,
        24,83,26,56,24,28,64,28,101,28,137,28,178,28,220,
        28,259,26,295,26,336,26,374,28,413,26,451,28,492,
        28,535,28,571,26,610,26,650,28,684,26,729,28,764,
        26,804,26,845,28,881,26,926,28,964,30,1001,28,1041,
        28,1082,30,1120,28,1153,30,1191,28,1193,58,1193,87,1193,
        109,1191,141,1193,168,1193,198,1193,226,1195,253,1197,
        277,1195,306,1195,336,1195,360,1195,391,1193,419,1193,
        449,1195,476,1193,502,1191,530,1193,561,1193,587,1193,
        616,1191,642,1193,672,1191,699,1191,725,1191,753,1193,
        782,1193,804,1195,839,1191,863
    };
    
    /**
     * Circle centres of the 25 numbered places, hit-tested with radius 30 by overPlace and used
     * for pieces through getPosition(2, …) and getPosition(8, …). Places 0-4 belong to aktionsTyp
     * 2 and places 5 and up to aktionsTyp 5.
     */
    int figPos[] = new int[]{
            278,1365, 482,1464, 730,1486, 864,1499, 1133,1340,
            569,524, 706,998, 684,951, 801,697, 845,695,
            890,695, 683,1061, 277,791, 256,749, 301,308,
            710,375, 754,375, 579,825, 621,822, 548,1016,
            526,972, 93,317, 140,316, 184,315,
            94,170
    };
    
    /**
     * Five turmPos spots, drawn with the images RS_START+i and the values of wehrturm[i].
     */
    int turmPos[] = new int[]{
        42,1098,42,1147, 42,1195, 99,1211, 160, 1217
    };
    
    /**
     * Fifteen coin spots, one queued per value below runde through getPosition(3, i).
     */
    int coinPos[] = new int[]{
        72,1597, 144,1602, 216,1610, 290,1615, 361,1624, 434,1624, 508,1628, 577,1629, 642,1629, 713,1629, 785, 1628, 853,1625,
        1005,1611, 1078,1607, 1149,1599
    };
    
    /**
     * Quadruples of right x, bottom y, width and height: each slot covers the rectangle from (x-w,
     * y-h) to (x, y). overBuilding hit-tests it and getPosition(5, …) takes its centre.
     */
    int bauPos[] = new int[]{
        648,180,90,90, 293,422,90,90, 463,499,90,90, 221,653,90,90, 226,803,90,90, 1035,828,90,90, 365,960,90,90,
        976,999,90,90, 491,1015,90,90, 577,350,84,108, 671,350,84,108, 531,674,84,108, 760,674,84,108, 836,835,84,108,
        933,841,84,108, 670,646,134,155, 658,436,70,65, 883,1022,220,178, 1018,726,248,248, 877,1332,324,300, 434,817,202,245,
        407,336,170,270, 1011,404,330, 280
    };
    
    
    /**
     * Arrays taken from the server in getBoard; they stay null until the first full state, which
     * several paint loops guard against.
     */
    int round[], gehilfenBuild[], bwBuild[], haendlerPlaetze[], wehrturm[], benutzteKarten[];
    int punkte[];
    int rohstoffe[][];
    
    /**
     * First indices in sdbImg of the card images, the count images, the action panel and the
     * winter cards, matching the name list in initPics.
     */
    static final int KARTEN_START = 31, RS_START = 39, AKTION_START = 20, WINTER_START = 45;
    
    /**
     * Replaced by the server's byte array in getBoard. [0] chooses the background, [3] holds
     * player bits plus a flag in bit 6, [4] a count drawn on the board, and [5..10] six values for
     * winter card 5.
     */
    byte winterKarte[] = new byte[12];

	/**
	 * Java runs all field initializers before this body, so these assignments hold even for fields
	 * declared further down. jiy is the height arc of a flying piece for progress steps 0-16: it
	 * rises to 14 in the middle and falls back, and unassigned entries stay 0.
	 */
	public SchutzDerBurgBoard() {
        jiy = new int[20];
        jiy[1] = 4;
        jiy[2] = 6;
        jiy[3] = 8;
        jiy[4] = 10;
        jiy[5] = 12;

        jiy[6] = 13;
        jiy[7] = 14;
        jiy[8] = 14;
        jiy[9] = 14;

        jiy[10] = 13;
        jiy[11] = 12;
        jiy[12] = 10;

        jiy[13] = 8;
        jiy[14] = 6;
        jiy[15] = 4;
        jishrink = new int[]{255,240,220,200,180,160,140,120,100,80,60,40,40,40,40,40,40,40,40};
        feldLaenge = 64;
        
        mx = 0;
        my = 0;
        sx = 0;
        sy = 0;
        mapH = 1684;
        mapW = 1220;

        // inputMode starts true, so mouseMove repaints on every move, and every plain click ends
        // mouseDown by printing reference coordinates and returning true.
        inputMode = true;
        
        turmZoom = -1;
        turmZoomC = 40;
        
        overBuild = -1;
        overUser = -1;
        overPlace = -1;
        overSelCard = -1;
        openDrop = -1;
        selCard = -1;
        tradeCard = -1;
        hasCancel = -1;
        // 63 is 7 in both three-bit slots, meaning no choice has been made yet on the phase-2
        // card.
        phase2Sel = 63;
        selWerte = new int[5];
        overRsSel = -1;
        overRoKlau = -1;
        hasRsSel = -1;
        rsSelRect = new Rectangle[10];
        bauPossibilities = null;
        possiC = 0;
        // Weights of the five selection columns in drawRSSel's sums; the first four match the
        // weights 1, 2, 4 and 5 used by canBuild and calcPoss.
        mul = new int[]{1,2,4,5,5};
        // Hit rectangles for the entries on up to four round cards, three each, filled by paint.
        overRohs = new Rectangle[4][3];

        colSel = -1;
        objects = new Vector();
    }
    
    Rectangle[][] winterPlaces = new Rectangle[6][10];
    int winterBubbles[][] = new int[6][10];
    int overWinterNr = -1, overWinterLoc = -1;
    int winterVisible = 0;
    
    /**
     * Draws winter card nr centred at reference x 610 and registers its clickable spots in
     * winterPlaces and their bubble ids in winterBubbles. Values above 10 are divided by 10 first,
     * so 52 draws card 5.
     */
    public void drawWinter(int nr) {
        if (nr>10) nr /= 10;
        // Rebuilt on every call, so only the spots of the card drawn last can be hovered or
        // clicked; winterBubbles is not reset.
        winterPlaces = new Rectangle[6][10];
        int w = co(240), h = co(274);
        int x = co(610)-w/2;
        int y = co(200);

        this.drawShadow(backG, x, y, w, h);
        // The second shadow reaches 16 units below the card.
        this.drawShadow(backG, x, y, w, h+co(16));
        
        backG.drawImage(sdbImg[WINTER_START+nr], x, y, null);
        if (nr == 1) {
            winterBubbles[1][0] = 1;
            winterBubbles[1][1] = 2;
            winterBubbles[1][2] = 3;
            winterBubbles[1][3] = 4;
            
            winterPlaces[1][0] = new Rectangle(x+co(32), y+co(209), co(24), co(55));
            winterPlaces[1][1] = new Rectangle(x+co(56), y+co(209), co(24), co(55));
            winterPlaces[1][2] = new Rectangle(x+co(80), y+co(209), co(24), co(55));
            winterPlaces[1][3] = new Rectangle(x+co(130), y+co(222), co(90), co(47));
        }
        if (nr == 2) {
            winterBubbles[2][0] = 5;
            winterBubbles[2][1] = 6;

            winterPlaces[2][0] = new Rectangle(x+co(23), y+co(222), co(90), co(47));
            winterPlaces[2][1] = new Rectangle(x+co(130), y+co(222), co(90), co(47));
        }
        if (nr == 3) {
            winterBubbles[3][0] = 7;
            winterBubbles[3][1] = 8;

            winterPlaces[3][0] = new Rectangle(x+co(23), y+co(222), co(90), co(47));
            winterPlaces[3][1] = new Rectangle(x+co(130), y+co(222), co(90), co(47));
        }
        // Card 5 lists the players whose bit is set in winterKarte[3], stacked upwards 20 units
        // per player, above a heading whose text depends on bit 6.
        if (nr == 5) {
            for (int i=0; i<anzSpieler; i++) {
                if ((winterKarte[3]>>i & 1)==1) drawBorderdString(backG, new Color(colSp[i]), Color.black, spielerName[i], co(610)-backG.getFontMetrics().stringWidth(spielerName[i])/2, y+co(180-i*20));
            }
            String str = "Werben:";
            if ((winterKarte[3]>>6 & 1)==1) str = "Auszahlen:";
            drawBorderdString(backG, Color.white, Color.black, str, co(610)-backG.getFontMetrics().stringWidth(str)/2, y+co(170-anzSpieler*20));

            winterBubbles[5][7] = 9;
            winterPlaces[5][7] = new Rectangle(x+co(190), y+co(0), co(50), co(50));
            
            // Six value boxes 40 units apart, shown only for entries of winterKarte[5..10] that
            // are 0 or more; a negative value hides both the box and its hit spot.
            for (int i = 0; i < 6; i++) {
                if (winterKarte[5+i] >= 0) {
                    winterBubbles[5][i] = 10;
                    winterPlaces[5][i] = new Rectangle(x+co(40*i), y+co(230), co(40), co(40));
                    backG.drawImage(sdbImg[RS_START+i], x+co(40*i), y+co(230), co(40), co(40), null);
                    drawBorderdString(backG, colRs[i], Color.black, ""+winterKarte[5+i], x+co(40*i), y+co(240));
                }
            }
        }
       
        // Highlights the hovered spot only if mouseMove found it on this same card number.
        if (overWinterNr == nr && overWinterLoc > -1 && winterPlaces[nr][overWinterLoc] != null) {
            final int i = overWinterLoc;
            backG.setColor(new Color(255,255,255,64));
            backG.fillRoundRect(winterPlaces[nr][i].x, winterPlaces[nr][i].y, winterPlaces[nr][i].width, winterPlaces[nr][i].height, co(10), co(10));
            backG.setColor(new Color(255,255,255,128));
            backG.drawRoundRect(winterPlaces[nr][i].x, winterPlaces[nr][i].y, winterPlaces[nr][i].width, winterPlaces[nr][i].height, co(10), co(10));
        }
    }
    
    /**
     * Loads all images through one MediaTracker ID, then derives the tinted player variants and
     * waits again, because an image created from a filtered source still has to be produced.
     * oldSize is reset so scalePics cannot skip the rescale.
     */
    public void initPics() {
        for (int i = 0; i < 4; i++) {
            // Splits each packed RGB value into its three bytes; 0x4040f0 gives (64,64,240).
            spCol[i] = new Color((colSp[i]>>16)&0xff, colSp[i]>>8&0xff, (colSp[i]>>0)&0xff);
        }
        String str[] = new String[]{
            "bg.jpg", "figur.png", "bottom.jpg", "ok.jpg", "rssel.png",
            "pay.png", "rsd.png", "crown.png", "shield.png", "schuber.png",
            "score.png", "headline.jpg", "suggest.png", "fade.png", "logo.png",
            "figurshd.png", "current.png", "startspieler.png", "deleted.png", "played.png",
            "button.png", "forward.png", "b1.jpg", "b2.jpg", "b3.jpg",
            "b4.jpg", "b5.jpg", "b6.jpg", "b7.jpg", "b8.jpg",
            "b9.jpg", "1.jpg", "2.jpg", "3.jpg", "4.jpg",
            "5.jpg", "6.jpg", "7.jpg", "8.jpg", "rs1.png",
            "rs2.png", "rs3.png", "rs4.png", "rs5.png", "pence.png",
            "winter1.jpg","winter2.jpg","winter3.jpg","winter4.jpg","winter5.jpg","winter6.jpg"
        };

        MediaTracker tracker = new MediaTracker(this);
        sdbOrgImg = new Image[str.length];
        for (int i = 0; i < str.length; i++) {
            sdbOrgImg[i] = getImageLocal(str[i]);
            tracker.addImage(sdbOrgImg[i], 5);
        }
        // Exceptions while waiting are swallowed, so loading goes on with whatever state the
        // images reached.
        try {
            tracker.checkID(5,true);
            tracker.waitForID(5);
        } catch (Exception e) {       
        }
        
        // For player i: popOrgImg[i] comes from the figure image and [i+4] from the score image,
        // both at filter level 240; [i+8] comes from image 13 at level 256.
        for (int i = 0; i < 4; i++) {
            ImageColorFilter colFil = new ImageColorFilter(colSp[i], false);
            colFil.setLevel(240);
            popOrgImg[i] = createImage(new FilteredImageSource(sdbOrgImg[1].getSource(), colFil));
            popOrgImg[i+4] = createImage(new FilteredImageSource(sdbOrgImg[10].getSource(), colFil));

            ImageColorFilter colFil2 = new ImageColorFilter(colSp[i], false);
            colFil2.setLevel(256);
            popOrgImg[i+8] = createImage(new FilteredImageSource(sdbOrgImg[13].getSource(), colFil2));
            
            tracker.addImage(popOrgImg[i], 5);       
            tracker.addImage(popOrgImg[i+4], 5);       
            tracker.addImage(popOrgImg[i+8], 5);                   
        }
        try {
            tracker.checkID(5,true);
            tracker.waitForID(5);
        } catch (Exception e) {       
        }
        
        oldSize=0;
        scalePics();
    }
    
    /**
     * Synchronized, and skipped when the width is unchanged. Otherwise it scales every original
     * image by width/1220 (0.5 for a 610-pixel panel) and rebuilds fonts and map bounds; spacing
     * and pix2 are 12 and 4 reference units in pixels.
     */
    public synchronized void scalePics() {
        if (oldSize == myWidth()) return;
        double scale = ((double) myWidth()) / 1220;
        spacing = 12*myWidth()/1220;
        pix2 = 4*myWidth()/1220;

        sdbImg = new Image[sdbOrgImg.length];
        for (int i = 0; i < sdbOrgImg.length; i++) {
            sdbImg[i] = getScaledInstance(sdbOrgImg[i], scale);
        }
        // sdbImg[0] was just rebuilt from the plain background, so while the winter background is
        // active run() has to reload and rescale it.
        if (winterBg == 1) loadingBg = true;
        
        popImg = new Image[popOrgImg.length];
        for (int i = 0; i < popOrgImg.length; i++) {
            popImg[i] = getScaledInstance(popOrgImg[i], scale);
        }

        fontDefault = getFontLocal("defaultFont", scale);
        fontSmall = getFontLocal("smallFont", scale);
        fontScore = getFontLocal("scoreFont", scale);

        repairMapCoor();
        // Recorded only after all scaling, so a paint arriving before this point still sees the
        // old width and shows the loading text.
        oldSize = myWidth();
        scaling = false;
    }
    
    /**
     * Converts reference units to screen pixels with integer division: on a 610-pixel panel
     * co(305) is 152.
     */
    public int co(int co) {
        return co*myWidth()/1220;
    }
    
    /**
     * Inverse of co, also truncating: on a 610-pixel panel rco(152) is 304, so a round trip can
     * lose a unit.
     */
    public int rco(int co) {
        return co*1220/myWidth();
    }
    
    /**
     * Only mode 0 is supported.
     */
    public boolean hasMode(int mo) {
        if (mo == 0) return true;
        return false;
    }
    
    public void changeBoard(BaseBoard old) {
        this.init("");
    }
    
    /**
     * Loads 5 UI strings and 45 bubble texts, and creates the fonts for the current scale before
     * initPics. The sound list order fixes the playSound indices: 7 for messages of type 704, 8
     * for landing figures, and 0-6 for objects 0x100-0x106.
     */
    protected boolean localInit() {
        localStrings = getStringsLocal("t", 5);
        desc = getBubbleArray(getStringsLocal("b", 45));
        
        double scale = ((double) myWidth()) / 1220;

        fontDefault = getFontLocal("defaultFont", scale);
        fontSmall = getFontLocal("smallFont", scale);
        fontScore = getFontLocal("scoreFont", scale);
        
        initPics();
        return getSoundPack(null, new String[]{
            "sand.wav", "holz.wav", "ziegel.wav", "stone.wav", "silver.wav",
            "coin.wav", "crown.wav", "error.wav", "gehilfe.wav"
        });
	}
    
    int aktionsTyp = -1;
    int bauwerkeAufPlan = 0, freiePlaetze = 0, gehilfenGesetzt = 0, tuerme = 0, huetten = 0, kornspeicherPunkte = 0;

    /**
     * Applies one queued message. More than three elements is a full state read in a fixed order;
     * anything else carries only an animation array in element 0 and sets animation to 1 for
     * run().
     */
    public void getBoard(Vect v) {
        if (v.size()>3) {
            int c = 0;
            anzSpieler = (Integer) v.elementAt(c++);
            iAmId = (Integer) v.elementAt(c++);
            currentPlayer = (Integer) v.elementAt(c++);
            startSpieler = (Integer) v.elementAt(c++);
            
            if (iAmId > -1 && currentPlayer == iAmId) {
                iAmPlaying = true;
            } else {
                iAmPlaying = false;
            }
            
            runde = (Integer) v.elementAt(c++);
            if (runde<0) runde = 0;
            phase = (Integer) v.elementAt(c++);
            phaseZusatz = (Integer) v.elementAt(c++);
            rsVorrat = (int[]) v.elementAt(c++);
            punkte = (int[]) v.elementAt(c++);
            benutzteKarten = (int[]) v.elementAt(c++);
            round = (int[]) v.elementAt(c++);
            wehrturm = (int[]) v.elementAt(c++);
            rohstoffe = (int[][]) v.elementAt(c++);
            haendlerPlaetze = (int[]) v.elementAt(c++);
            gehilfenBuild = (int[]) v.elementAt(c++);
            bwBuild = (int[]) v.elementAt(c++);
            winterVisible = (Integer) v.elementAt(c++);
            winterKarte = (byte[]) v.elementAt(c++);
            System.err.println("WinterVis: "+winterVisible);
            // While a round card is resolving (bits 3-5 of phase nonzero), the card number in
            // round[ph1-1] and the step phase&7 index aktionsNr and cancelNr. Example: phase 0x11
            // gives ph1 2 and ph2 1; if round[1]>>3&0xf is 4, aktionsTyp becomes aktionsNr[4][1] =
            // 4 and the cancel value cancelNr[4][1] = 63.
            if ((phase>>3&7)>0 && iAmPlaying) {
                int ph1 = (phase>>3&7), ph2 = phase&7;
                aktionsTyp = aktionsNr[(round[ph1-1]>>3&0xf)][ph2];
                hasCancel = cancelNr[(round[ph1-1]>>3&0xf)][ph2];
            } else if (phase == 1 && iAmId > -1 && (phaseZusatz>>(iAmId)&1) == 0) {
                hasRsSel = -1;
                aktionsTyp = 8;
                hasCancel = -1;
            } else if (phase == 4 && iAmId > -1 && iAmPlaying) {
                aktionsTyp = 9;
                hasCancel = -1;
                hasRsSel = 30;
            } else {
                aktionsTyp = -1;
            }
            
            // Recounted from scratch on every full state; replaceData inserts these numbers into
            // bubble texts.
            bauwerkeAufPlan = 0;
            freiePlaetze = 0;
            gehilfenGesetzt = 0;
            tuerme = 0;
            huetten = 0;
            kornspeicherPunkte = 0;
            // Slots 0-8 count toward tuerme and 9-14 toward huetten when built; any slot with
            // bwBuild 0 counts toward bauwerkeAufPlan.
            for (int i=0; i < 23; i++) {
                if (bwBuild[i] == 0) ++bauwerkeAufPlan;
                if (i<9 && bwBuild[i]>0) ++tuerme;
                if (i>=9 && i<15 && bwBuild[i]>0) ++huetten;
            }

            // Index 0 of gehilfenBuild is skipped, and -1 marks a free place.
            for (int i=1; i < gehilfenBuild.length; i++) {
                if (gehilfenBuild[i] >-1) ++gehilfenGesetzt;
                if (gehilfenBuild[i] ==-1) ++freiePlaetze;
            }

            // canPay is refreshed only for the active player and keeps its old values otherwise.
            if (iAmPlaying) {
                for (int i = 0; i < bwKosten.length; i++) {
                    canPay[i] = false;
                    if (calcPoss(iAmId, bwKosten[i], null).size() > 0 && bwBuild[i] == 0) canPay[i] = true;
                }
            }
        } else {
            // Short messages only replace animationArr; the board arrays keep their values until
            // the next full state.
            animationArr = (int[]) v.elementAt(0);
            animation=1;
        }
        repaint();
    }
    
    long lastMove=0;
    int bubbleInfo=0;
    boolean painted=false;
    int userMove=-1;
    int roundMove=-1;
    int cardInOut = -1;
    int targetMapY=-1, targetMapC=-1, targetMapD=0;
    
    /**
     * Starts an eased vertical scroll: yWert is the map row in reference units to bring to the
     * top, clamped to -42..900, and targetMapD is the distance still to travel. run() then moves
     * mapY from its current value to targetMapY over 11 ticks.
     */
    public void setTargetMap(int yWert) {
        if (yWert<-42) yWert = -42;
        if (yWert>900) yWert = 900;

        targetMapY = co(-yWert);
        targetMapD = mapY-co(-yWert);
        targetMapC = 0;
    }
    
    /**
     * winterBg mirrors winterKarte[0]; loadingBg asks run() to reload sdbImg[0].
     */
    boolean loadingBg=false;
    byte winterBg=0;
    
    /**
     * Loops until quit. Each pass first calls handleNioData with animSleep, then steps every
     * animation counter once and repaints when something moved. The local rep hides the field of
     * the same name.
     */
    public void run() {
        boolean rep = true, repLeft = false;
		while (!quit) {
		    handleNioData(animSleep);
                    // A change of winterKarte[0] swaps the background image; value 1 selects the
                    // winter file.
                    if (winterBg != winterKarte[0]) {
                        winterBg = winterKarte[0];
                        loadingBg = true;
                    }
                    if (loadingBg) {
                        MediaTracker tracker = new MediaTracker(this);
                        Image tmpImg = getImageLocal("bg"+(winterBg == 1 ? "winter.jpg" : ".jpg"));
                        tracker.addImage(tmpImg, 5);
                        try {
                            tracker.checkID(5,true);
                            tracker.waitForID(5);
                        } catch (Exception e) {       
                        }
                        tracker.removeImage(tmpImg);
                        sdbImg[0] = tmpImg;
                        // The background is scaled in both directions by width against 1220, like
                        // mapH. Both MediaTracker waits make sure the image is complete before it
                        // replaces sdbImg[0].
                        tmpImg = sdbImg[0].getScaledInstance(sdbImg[0].getWidth(null)*myWidth()/1220, sdbImg[0].getHeight(null)*myWidth()/1220, Image.SCALE_AREA_AVERAGING);
                        tracker.addImage(tmpImg, 5);
                        try {
                            tracker.checkID(5,true);
                            tracker.waitForID(5);
                        } catch (Exception e) {       
                        }
                        sdbImg[0] = tmpImg;
                        
                        loadingBg = false;
                        this.repaint();
                    }

                    // cardInOut counts down from 40 for the round-card reveal; once it drops below
                    // 0 it closes the round panel and ends animation 2.
                    if (cardInOut>-1) {
                        --cardInOut;
                        if (cardInOut<0) {
                            roundMove = -1;
                            animation = 0;
                            rep = true;
                        }
                    }
                    // The error label lives about 52 ticks: errorAge grows by 5 until it passes
                    // 255, while the label drifts up one pixel per tick and one pixel left or
                    // right at random.
                    if (errorAge>-1) {
                        errorAge+=5;
                        if (errorAge > 255) errorAge=-1;
                        --errorY;
                        if (rnd(2)==1) --errorX;
                                else ++errorX;
                        rep=true;
                    }
                    
                    if (history.size()==0) noResponse=false;
                    // A queued message is applied only while no animation runs, so the animation
                    // of each message finishes before the next one is applied.
                    if (animation==0 && history!=null && history.size()>0) {
                        getBoard((Vect) history.elementAt(0));
                        history.removeElementAt(0);
                        rep = true;
                        // Two-element records: 255,255 starts the round-card reveal; any other
                        // pair is a place (a,b) as in getPosition, and the map scrolls that place
                        // to 392 reference units below the top. Example: a place at reference y
                        // 1000 gives setTargetMap(608), so targetMapY is co(-608) and the place
                        // ends up drawn at co(1000)+co(-608), about co(392).
                        if (animation == 1 && animationArr!=null && animationArr.length<=2) {
                            if (animationArr[0]==255 && animationArr[1]==255) {
                                cardInOut=40;
                                roundMove = 0;
                                animation = 2;
                            } else {
                                setTargetMap(rco(getPosition(animationArr[0],animationArr[1]).y-mapY)-392);
                                animation=0;
                            }
                            
                            
                        }

                        // Longer records are groups of five ints: object, source a,b and target
                        // a,b. fsP2 keeps the source b, which drawLocatedObj compares with the
                        // place index of each piece it would draw.
                        if (animation==1 && animationArr!=null && animationArr.length>2) {
                            flying = new int[animationArr.length/5];
                            fsP1 = new int[animationArr.length/5];
                            fsP2 = new int[animationArr.length/5];
                            fp = new Point[flying.length];
                            fpt = new Point[flying.length];
                            for (int i=0; i<flying.length; i++) {
                                flying[i] = animationArr[i*5];
                                fsP1[i] = animationArr[i*5+4];
                                fsP2[i] = animationArr[i*5+2];
                                fp[i] = getPosition(animationArr[i*5+1], animationArr[i*5+2]);
                                fpt[i] = getPosition(animationArr[i*5+3], animationArr[i*5+4]);
                            }
                            jpc = 0;
                        } else {
                            if (animation!=2) animation=0;
                            rep=false;
                        }
                    }
                    
                    
                    // Flight i starts i*animDelta ticks after the first and takes animLength
                    // ticks; when it lands, a sound is chosen by its object code. With 16 and 4,
                    // the second flight lands at tick 20 (w 4, index 1), and three flights end the
                    // animation at tick 24.
                    if (animation==1) {
                        jpc++;
                        if (jpc>=animLength) {
                            int w = jpc-animLength;
                            if (w%animDelta==0) {
                                int obj = flying[w/animDelta];
                                if (obj>=0 && obj<4) playSound(8);
                                if (obj>=0x100 && obj<0x107) playSound(obj-0x100);
                            }
                        }
                        if (jpc==animLength+(flying.length-1)*animDelta) {
                            animation=0;
                            rep=false;
                        }
                    }

                    // Eased scroll: at counter 0 the sine is 0 and mapY equals its starting value;
                    // at 40 the sine is about 1 and mapY reaches targetMapY.
                    if (targetMapC>-1 && targetMapC<=40) {
                        mapY = targetMapY+targetMapD-(int)(Math.sin(targetMapC*3.14/80)*targetMapD);
                        targetMapC+=4;
                        rep=true;
                    }

                    // The hovered turmPos image grows from 40 to 80 units in four ticks.
                    if (turmZoom>-1 && turmZoomC <80) {
                        turmZoomC+=10;
                        rep=true;
                    }

                    // The card strip opens over 10 ticks (0 to 120) and the round panel over 10
                    // ticks (0 to 180); paint uses these counters for position and transparency.
                    if (userMove<120 && userMove != -1) {
                        userMove+=12;
                        rep=true;
                    }

                    if (roundMove<180 && roundMove != -1) {
                        roundMove+=18;
                        rep=true;
                    }

                    
                    if (rep || animation>0) {
                        rep = false;
                        repLeft = false;
                        this.repaint();
                    }

                    // A hover bubble appears after 500 ms without mouse movement; painted limits
                    // this to one master repaint per pause.
                    if (System.currentTimeMillis()-lastMove>500 && bubbleInfo>-1 && !painted) {
                        painted=true;
                        master.repaint();
                    }
		}
	}
    
    /**
     * Sorts incoming messages: types 700, 701 and 703 are only queued for run(), 702 carries four
     * player names, and 704 an error text shown at the last mouse position.
     */
    public void getNioData(int typ, Data dat) {
        int c;
        switch (typ) {
        case 700:
            history.addElement(dat.v);
            break;
        case 701:
            history.addElement(dat.v);
            break;
        case 702:
            c=0;
            for (int i=0; i<4; i++) {
                spielerName[i] = (String) dat.v.elementAt(c++);
            }
            repaint();
            break;
        case 703:
            history.addElement(dat.v);
            break;
        case 704:
            playSound(7);
            errorText = (String) dat.v.elementAt(0);
            errorAge=0;
            errorX = sx;
            errorY = sy;
            repaint();
            break;
        default:
            break;
        }
    }
    
    boolean noResponse=false;
    int animSleep=50;
    /**
     * Flight duration in ticks and the stagger between flights; animDelta is computed once from
     * animLength's initial value.
     */
    int animLength=16;
    int animDelta=animLength/4;
    /**
     * jpc counts the ticks of the current flight animation.
     */
    int jpx,jpy,jpvx,jpvy,jpc;
    int jiy[];
    int jishrink[];
    int animationArr[];
    int flying[], fsP1[], fsP2[];
    Point fp[], fpt[];
        
    int feldLaenge;
    
    /**
     * mapX/mapY is the map's top-left offset in pixels and mapW/mapH its scaled size; sx/sy is the
     * last mouse position, where errors and bubbles are placed.
     */
    int mx,my,sx,sy,mapY,mapX,mapH,mapW;
    boolean pinned;
    int playerY;
    boolean inputMode;
    int turmZoom,turmZoomC,overBuild,overUser,overPlace,overSelCard,openDrop,selCard,tradeCard;
    int hasCancel,phase2Sel, aktionsPosX, aktionsPosY;
    int selWerte[], overRsSel, overRoKlau, hasRsSel;
    Rectangle rsSelRect[];
    Vector bauPossibilities;
    int possiC, mul[];
    Rectangle[][] overRohs;
    
    

    int colSel;
    Vector objects;
    
    /**
     * Keeps the visible map centre when the width changes. The offset relative to half of a
     * 982x734 reference view is stored as a fraction of mapW in 1/1400 steps, mapW and mapH are
     * rescaled, and the offset is rebuilt from that fraction. The clamps then keep the left edge
     * at most 0, the top at most co(40)+2, and the right and bottom edges no further in than
     * co(1220) and co(784).
     */
    public void repairMapCoor() {
        int oldMX = ((mapX-co(982)/2)*1400/mapW);
        int oldMY = ((mapY-co(734)/2)*1400/mapW);

        if (mapW < co(1220)) mapW = co(1220);
        mapW = co(1220);
        mapH = co(1684);
        mapX = oldMX*mapW/1400+co(982)/2;
        mapY = oldMY*mapW/1400+co(734)/2;

        if (mapX > 0) mapX=0;
        if (mapY > co(40)+2) mapY=co(40)+2;
        if (mapX+mapW < co(1220)) mapX=co(1220)-mapW;
        if (mapY+mapH < co(784)) mapY=co(784)-mapH;
    }
    
    /**
     * Checks whether wish is one exact payment of erg points from player sp. It enumerates counts
     * d,c,b,a of indices 0-3 with weights 1,2,4,5 that sum to erg and use at least three of the
     * four kinds. Each count is capped at wish, the excess moves to the joker count at index 4,
     * and only a result equal to wish that the player also holds is accepted.
     */
    public boolean canBuild(int sp, int erg, int[] wish) {
        int joker = wish[4];
        for (int a = 0; a<=wish[3]+joker; a++) {
            for (int b = 0; b<=wish[2]+joker; b++) {
                for (int c = 0; c<=wish[1]+joker; c++) {
                    for (int d = 0; d<=wish[0]+joker; d++) {
                        // Example with erg 8 and wish {1,1,1,0,1}: d=2, c=1, b=1 sums to 8 using
                        // three kinds. d exceeds wish[0] by 1, so res becomes {1,1,1,0,1}, equal
                        // to wish.
                        if (5*a+4*b+2*c+d==erg) {
                            int diff=0;
                            if (a>0) diff++;
                            if (b>0) diff++;
                            if (c>0) diff++;
                            if (d>0) diff++;
                            // Fewer than three different kinds never counts as a payment.
                            if (diff>=3) {
                                int[] res = new int[]{d,c,b,a,0};
                                int sumUnterNull=0;
                                for (int i=0; i<4; i++) {
                                    if (wish[i]-res[i]<0) {
                                        sumUnterNull -= wish[i]-res[i];
                                        res[i] += wish[i]-res[i];
                                    }
                                }
                                // The capped surplus must be covered by the jokers allowed in
                                // wish.
                                if (sumUnterNull <= joker) {
                                    res[4]+=sumUnterNull;
                                    boolean right = true;
                                    for (int i=0; i<5; i++) {
                                        if (wish[i] != res[i] || wish[i]>rohstoffe[sp][i]) right = false;
                                    }
                                    
                                    if (right) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Same enumeration as canBuild, but bounded by the player's holdings in rohstoffe[sp]. With
     * wish null it returns every accepted payment as a five-element array. With a wish it returns
     * an empty Vector as soon as one payment equals it, and null otherwise.
     */
    public Vector calcPoss(int sp, int erg, int[] wish) {
        int joker = rohstoffe[sp][4];
        Vector ret = null;
        if (wish==null) ret = new Vector();
        for (int a = 0; a<=rohstoffe[sp][3]+joker; a++) {
            for (int b = 0; b<=rohstoffe[sp][2]+joker; b++) {
                for (int c = 0; c<=rohstoffe[sp][1]+joker; c++) {
                    for (int d = 0; d<=rohstoffe[sp][0]+joker; d++) {
                        // Example: holdings {2,1,1,0,0} and erg 8 give exactly one payment,
                        // {2,1,1,0,0} (2+2+4).
                        if (5*a+4*b+2*c+d==erg) {
                            int diff=0;
                            if (a>0) diff++;
                            if (b>0) diff++;
                            if (c>0) diff++;
                            if (d>0) diff++;
                            if (diff>=3) {
                                int[] res = new int[]{d,c,b,a,0};
                                int sumUnterNull=0;
                                for (int i=0; i<4; i++) {
                                    if (rohstoffe[sp][i]-res[i]<0) {
                                        sumUnterNull -= rohstoffe[sp][i]-res[i];
                                        res[i] += rohstoffe[sp][i]-res[i];
                                    }
                                }
                                if (sumUnterNull <= joker) {
                                    res[4]+=sumUnterNull;
                                    if (wish != null) {
                                        boolean right = true;
                                        for (int i=0; i<5; i++) {
                                            if (wish[i] != res[i]) right = false;
                                        }

                                        if (right) {
                                            return new Vector();
                                        }
                                    } else {
                                        ret.add(res);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
        
    /**
     * Scrolls the map 10 reference units per wheel unit, forcing mapX to 0 before clamping like
     * repairMapCoor. playerY follows the map once it scrolls past gw, which is 840 minus 112 per
     * extra player, e.g. 504 with four players.
     */
    public void mouseWheelMoved(MouseEvent e, int units) {
        int x = 0;
        int y = mapY;
        y-=co(units*10);

        if (x > 0) x=0;
        if (y > co(40)+2) y=co(40)+2;
        if (x+mapW < co(1220)) x=co(1220)-mapW;
        if (y+mapH < co(784)) y=co(784)-mapH;

        mapX=x;
        mapY=y;
        
        if (!pinned) {
            int gw = 840-(anzSpieler-1)*112;
            if (mapY <-co(gw)) {
                playerY = co(40)+2+mapY+co(gw);
            } else {
                playerY = co(40)+2;
            }   
        } else {
            playerY = co(40)+2;
        }
        repaint();
    }
    
    /**
     * Recomputes every hover state from the pointer and sets bubbleInfo for the bubble that may
     * appear after a pause. It returns false, so AWT treats the event as not handled.
     */
    public boolean mouseMove(java.awt.Event e, int x, int y) {
        boolean rep = false;
        lastMove=System.currentTimeMillis();
        painted=false;
        int oBub=bubbleInfo;
        bubbleInfo=-1;
        sx=x;
        sy=y;
        // overRoKlau packs the round index in bits 3-5 and the entry in bits 0-2, e.g. index 2
        // entry 1 gives 17; it can only be hit while the round panel is open.
        if (aktionsTyp==3) {
            int oRKlau = overRoKlau;
            overRoKlau=-1;
            if (roundMove>-1) {
                for (int i=0; i<4; i++) {
                    for (int j=0; j<3; j++) {
                        if (overRohs[i][j] != null && overRohs[i][j].contains(x,y)) {
                            overRoKlau = (i<<3|j);
                        }
                    } 
                }
            }
            if (oRKlau!=overRoKlau) rep=true;
        }
        
        int oUser = overUser;
        overUser=-1;
        // In the top strip, the hovered player comes from 305-unit columns, e.g. x 700 on a
        // 1220-pixel panel is player 2.
        if (y<co(50))
            overUser = x/co(305);
        if (oUser != overUser) rep=true;
        
        int oSelc = overSelCard;
        overSelCard = -1;
        // Matches paint's open card-strip layout of eight cards 120 units wide from x 140; the
        // card index doubles as the bubble id.
        if (userMove>-1 && x>co(140) && y>=co(44)) {
            int sel = (x-co(140))/co(120);
            if (sel>=0 && sel<8) {
                bubbleInfo=sel;
                overSelCard = sel;
            }
        }
        if (overSelCard != oSelc) rep=true;

        
        int oWin = overWinterLoc;
        overWinterLoc = -1;
        overWinterNr = -1;
        // Winter spots use bubble ids 34 and up, above the card ids 0-7 and place ids 8-32.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 10; j++) {
                if (winterPlaces[i][j] != null && winterPlaces[i][j].contains(x,y)) {
                    overWinterLoc = j;
                    overWinterNr = i;
                    int bi = winterBubbles[i][j];
                    if (bi>0) bubbleInfo=(bi+33);
                }
            }
        }
        if (oWin != overWinterLoc) rep=true;
        
        int oTurm = turmZoom;
        if (aktionsTyp == 6) {
            turmZoom = overTurm(x,y);            
        } else {
            turmZoom=-1;
        }   
        
        // Restarts the zoom growth whenever the hovered turmPos spot changes or none is hovered.
        if (turmZoom==-1 || turmZoom != oTurm) turmZoomC=40;

        // The selection dialog and building hover work only for actions 1, 4, 7 and 9; action 9
        // has no building choice.
        if (aktionsTyp == 1 || aktionsTyp == 4 || aktionsTyp == 7 || aktionsTyp == 9) {
            int oRs = overRsSel;
            overRsSel=-1;
            if (hasRsSel >-1) {
                for (int i=0; i<10; i++) {
                    if (rsSelRect[i]!=null && rsSelRect[i].contains(x,y)) {
                        overRsSel = i;
                    }
                }
            }
            if (oRs!=overRsSel) rep=true;
            
            if (aktionsTyp<9) {
                int oBuild = overBuild;
                overBuild = overBuilding(x,y);
                if (oBuild != overBuild) rep=true;
            }
        }

        // Places give bubble ids 8 and up, but only when no earlier check chose a bubble.
        int ovP=overPlace(x,y);
        if (ovP>-1 && bubbleInfo == -1) {
            bubbleInfo = ovP+8;
        }

        // Action 2 accepts only places 0-4, and action 5 only places 5 and up.
        if (aktionsTyp == 2) {
            int oPlace = overPlace;
            overPlace = overPlace(x,y);

            if (overPlace >4) overPlace = -1;
            if (overPlace ==20 && (winterVisible>>4&1)==0) overPlace = -1;
            if (overPlace >=17 && overPlace<20 && (winterVisible>>0&1)==0) overPlace = -1;

            if (oPlace != overPlace) rep=true;
        }
        if (aktionsTyp == 5) {
            int oPlace = overPlace;
            overPlace = overPlace(x,y);

            if (overPlace <5) overPlace = -1;

            if (oPlace != overPlace) rep=true;
        }
        
        // Touching the top strip opens the card strip; moving below 230 closes it.
        if (userMove==-1 && y<co(50)) {
            userMove=0;
        }
        if (userMove>-1 && y>co(230)) {
            userMove=-1;
            repaint();
        }

        // The round panel opens when the pointer reaches the right edge inside its band while a
        // card is resolving. It closes when the pointer leaves the panel area, except during the
        // reveal (animation 2).
        if ((phase>>3&7)>0 && roundMove==-1 && x>co(1180) && y>co(250) && y<co(510)) {
            roundMove=0;
        }

        if (animation != 2 && roundMove>-1 && (x < co(1220-180*round.length) || y<co(250) || y>co(510))) {
            roundMove=-1;
            repaint();
        }
        
        if (inputMode) {
            repaint();
        }
        
        if (openDrop>-1 && (y < co(openDrop*130) || y>co(openDrop*130+130))) {
            openDrop=-1;
            repaint();
        }

        // rep is forced true, so every move repaints once the message queue is empty and nothing
        // is animating.
        rep = true;
        if (animation==0  && history.size()==0 && rep) repaint();


        return false;

    }
    
    /**
     * Ends any drag and clears selCard.
     */
    public boolean mouseUp(java.awt.Event ev, int x, int y) {
        dragTyp=0;
        if (selCard>-1) {
            selCard=-1;
            repaint();
        }
        return false;
    }
    
    /**
     * master.to.mouseDrag gets the drag first, and a true result ends handling with a repaint.
     * Otherwise, with the meta button, the map follows the pointer through the anchor ceX/ceY from
     * mouseDown, clamped like the wheel except that the top limit is co(28)+2.
     */
    public boolean mouseDrag(java.awt.Event ev, int dx, int dy) {
        if (master.to.mouseDrag(dx,dy)) {
            repaint();
            return true;
        }

        if (dragTyp>0 && dx>myWidth()) dx=myWidth();
        if (dragTyp>0 && dy>myHeight()) dy=myHeight();
        if (dragTyp>0 && dx<0) dx=0;
        if (dragTyp>0 && dy<0) dy=0;
        if (dragTyp == 0 && ev.metaDown()) {
            int x = dx-ceX, y = dy-ceY;

            if (x > 0) x=0;
            if (y > co(28)+2) y=co(28)+2;
            if (x+mapW < co(1220)) x=co(1220)-mapW;
            if (y+mapH < co(784)) y=co(784)-mapH;

            mapX=x;
            mapY=y;
            repaint();
        }
        return true;
    }

        
    /**
     * Handles a plain click through a fixed series of checks; later checks still run after an
     * action is sent, unless a branch returns. A press with modifiers or the meta button only
     * records the drag anchor.
     */
    public boolean mouseDown(java.awt.Event ev, int x, int y) {
        if (master.to.mouseDown(x,y)) {
            repaint();
            return true;
        }

        if (ev.modifiers == 0 && !ev.metaDown()) {
            // A click on a winter spot sends power 7 with the hovered spot index.
            if (phase == 5 && overWinterNr > -1) {
                sendAction(7, overWinterLoc);
            }
            // The dialog's top row (0-4) adds one unit, up to what the player holds, and the
            // bottom row (5-9) removes one, down to 0; the click ends here.
            if (iAmId > -1 && hasRsSel > -1 && overRsSel>-1) {
                if (overRsSel>=5) {
                    selWerte[overRsSel-5]--;
                    if (selWerte[overRsSel-5]<0) selWerte[overRsSel-5]=0;
                } else {
                    selWerte[overRsSel]++;
                    if (selWerte[overRsSel]>rohstoffe[iAmId][overRsSel]) selWerte[overRsSel]=rohstoffe[iAmId][overRsSel];
                }
                repaint();
                return true;
            }
            // Picking a card in the open strip sends power 1 with its index and closes the strip.
            if (userMove>-1 && x>co(140)) {
                int sel = (x-co(140))/co(120);
                if (sel>=0 && sel<8) {
                    sendAction(1, sel);
                    userMove=-1;
                    repaint();
                }
            }
            // On the phase-2 card, spots 9 and 10 clear the upper or lower three-bit slot to 7.
            // Bottom spots 0-2 fill the upper slot first, then the lower; once both are set, the
            // next click sends phase2Sel and resets it. Example from 0x3f: 1 gives 0x0f, then 2
            // gives 0x0a, then any bottom spot sends 0x0a.
            if (phase==2) {
                int p = clickCard(co(100),co(100), x,y);
                if (p==9) phase2Sel = (phase2Sel&7)|(0x38);
                if (p==10) phase2Sel = (phase2Sel&0x38)|7;
                if (p>=0 && p<3) {
                    if (((phase2Sel>>3)&7)==7) {
                        phase2Sel = (phase2Sel&7)|(p<<3);
                    } else if (((phase2Sel)&7)==7) {
                        phase2Sel = (phase2Sel&0x38)|p;
                    } else {
                        sendAction(1, phase2Sel);
                        phase2Sel=0x3f;
                    }
                }
                repaint();
            }
            if (aktionsTyp==3 && overRoKlau > -1) {
                sendAction(1, overRoKlau);
            }
            if (aktionsTyp==2) {
                int wo = overPlace(x,y);
                if (wo<5 && wo>-1) sendAction(1, wo);
            }
            
            if (aktionsTyp==5) {
                int wo = overPlace(x,y);
                if (wo>=5) sendAction(1, wo);
            }     
            
            if (aktionsTyp==6) {
                int wo = overTurm(x,y);
                if (wo>-1 && wo<5) sendAction(1, wo);
            }            
            // The cancel button to the right of the action icon sends the value from cancelNr and
            // closes the dialog.
            if (hasCancel>-1) {
                Rectangle f =  new Rectangle(aktionsPosX+co(64), aktionsPosY+co(60), co(70), co(70));
                if (f.contains(x,y)) {
                    sendAction(1, hasCancel);
                    hasRsSel=-1;
                }
                
            }
            // Payment packing: each of the five selected counts takes five bits starting at bit 5,
            // above the id in hasRsSel. Example: id 30 with selWerte {2,1,0,0,0} gives 30 | 2<<5 |
            // 1<<10 = 1118, sent with power 0.
            if (hasRsSel>-1) {
                if (phase==4) {
                    Rectangle f =  new Rectangle(aktionsPosX+co(-76), aktionsPosY+co(60), co(70), co(70));
                    int w = 0;
                    for (int i=0; i<selWerte.length; i++) {
                        w = w | selWerte[i]<<(i*5+5);
                    }
                    if (f.contains(x,y)) {
                        sendAction(0, hasRsSel|w);
                        hasRsSel=-1;
                    }
                } else if (canBuild(iAmId, bwKosten[hasRsSel], selWerte)) {
                    // The suggestion button steps through bauPossibilities and wraps to the first
                    // entry, or to all zeros when the list is empty.
                    Rectangle possi =  new Rectangle(aktionsPosX+co(-56), aktionsPosY-co(16), co(35), co(35));
                    if (possi.contains(x,y)) {
                        possiC++;
                        if (possiC<bauPossibilities.size()) {
                            selWerte = (int[]) bauPossibilities.elementAt(possiC);
                        } else  {
                            possiC=0;
                            if (bauPossibilities.size()>0) {
                                selWerte = (int[]) bauPossibilities.elementAt(possiC);
                            } else {
                                selWerte = new int[5];
                            }
                            
                        }
                        repaint();
                        return true;
                    }
                    Rectangle f =  new Rectangle(aktionsPosX+co(-76), aktionsPosY+co(60), co(70), co(70));
                    int w = 0;
                    for (int i=0; i<selWerte.length; i++) {
                        w = w | selWerte[i]<<(i*5+5);
                    }
                    if (f.contains(x,y)) {
                        sendAction(0, hasRsSel|w);
                        hasRsSel=-1;
                    }
                    
                    repaint();
                }
                
            }            
            // For actions 1, 4 and 7, a click that reaches this point closes an open dialog.
            // Otherwise a click on an affordable unbuilt slot opens the dialog, prefilled with the
            // first payment from calcPoss.
            if (aktionsTyp==1 || aktionsTyp==4 || aktionsTyp==7) {
                if (hasRsSel > -1) {
                    hasRsSel=-1;
                    repaint();
                } else {
                    int wo = overBuilding(x,y);
                    if (wo>-1 && wo<63) {
                        if (canPay[wo]) {
                            bauPossibilities = calcPoss(iAmId, bwKosten[wo], null);
                            possiC = 0;
                            hasRsSel = wo;
                            if (bauPossibilities.size()>0)
                                selWerte = (int[]) bauPossibilities.elementAt(possiC);
                        } else {
                            hasRsSel = -1;
                        }
                        
                        repaint();
                        
                    }
                }
            }

            // In inputMode each plain click also prints its reference map coordinates and is
            // reported as handled.
            if (inputMode) {

                System.out.println(rco(x)+","+rco(y-mapY));
                return true;
            }
        } else {
            if (x<co(1220) && y<co(784)-2 && dragTyp<=0) {
                dragTyp=0;
                ceX = x-mapX;
                ceY = y-mapY;
            }
        }
        return false;
    }
    
    /**
     * Sends one int in a message of type 700, with power in bits 27 and up and act below. Example:
     * power 1 with act 3 gives 134217731.
     */
    public synchronized void sendAction(int power, int act) {
        System.err.println("Sending Action: "+power+","+act);
        Data dat = master.makeData(700);
        dat.v.addElement(power<<27|act);
        master.sendDataObject(dat);
    }

    /**
     * Draws the five-column selection dialog and stores its hit rectangles: rsSelRect[0-4] along
     * the top edge and [5-9] along the bottom, matching the add and remove rule in mouseDown. The
     * weighted sum line covers the first four columns only, e.g. selWerte {2,1,1,0,0} gives
     * 2+2+4+0.
     */
    public void drawRSSel(Graphics g, int x, int y) {
        g.drawImage(sdbImg[4], x, y, null);
        
        String strSum = "";
        for (int i=0; i<5; i++) {
            String str = ""+selWerte[i];
            if (i<4) strSum+=(i==0?"":"+")+(selWerte[i]*mul[i]);
            drawBorderdString(g, colRs[i], Color.black, str, x+co(58)-g.getFontMetrics().stringWidth(str)+co(52*i), y+co(68));
            rsSelRect[i] = new Rectangle(x+co(18+52*i), y+co(4), co(44), co(22));
            rsSelRect[i+5] = new Rectangle(x+co(18+52*i), y+co(76), co(44), co(22));
        }
        if (overRsSel>-1) {
            g.setColor(new Color(255,255,255,64));
            g.fillRoundRect(rsSelRect[overRsSel].x, rsSelRect[overRsSel].y, rsSelRect[overRsSel].width, rsSelRect[overRsSel].height, co(8), co(8));
            g.setColor(new Color(0xffffff));
            g.drawRoundRect(rsSelRect[overRsSel].x, rsSelRect[overRsSel].y, rsSelRect[overRsSel].width, rsSelRect[overRsSel].height, co(8), co(8));
        }
        g.setColor(new Color(0x6B645A));
        g.drawString(strSum,x+co(336)-g.getFontMetrics().stringWidth(strSum)/2, y+co(36));

        g.setFont(fontScore);
        int sum = 0;
        for (int i=0; i<5; i++) {
            sum += selWerte[i]*mul[i];
        }
        String str= "";
        // Outside phase 4 the target is the building's cost; in phase 4 it is the weighted sum of
        // all five columns, with weight 5 for index 4.
        if (phase!=4) {
            str=""+bwKosten[hasRsSel];
        } else {
            str=""+sum;
        }
        drawBorderdString(g, new Color(0x6B645A), new Color(0x503D35), str, x+co(350)-g.getFontMetrics().stringWidth(str), y+co(86));                
        if (phase!=4) g.drawImage(sdbImg[12], x+co(394), y-co(16), null);
        // The pay image appears in phase 4, and otherwise only when a click on it would be
        // accepted for the building.
        if (phase==4 || canBuild(iAmId, bwKosten[hasRsSel], selWerte)) g.drawImage(sdbImg[5], x+co(374), y+co(64), null);
    }
    
    /**
     * Draws card k with a double shadow. With bottom set, it also draws the strip of the phase-2
     * choice, the images for the two three-bit slots of phase2Sel (7 means empty) and the ok image
     * once both slots are filled.
     */
    public void drawCard(Graphics g, int x, int y, int k, int bottom) {
        this.drawShadow(g, x, y, co(240), co(424));
        this.drawShadow(g, x, y+co(10), co(240), co(424));
        
        g.drawImage(sdbImg[KARTEN_START+k], x, y, null);
        
        if (bottom>-1) {
            g.drawImage(sdbImg[2], x, y+co(360), null);
            int rs = (phase2Sel>>3&7);
            if (rs<7) g.drawImage(sdbImg[RS_START+rs], x+co(64), y+co(283), co(40), co(40), null);
            int rs1 = (phase2Sel&7);
            if (rs1<7) g.drawImage(sdbImg[RS_START+rs1], x+co(104), y+co(300), co(40), co(40), null);
            if (rs1 != 7 && rs != 7) {
                g.drawImage(sdbImg[3], x, y+co(360), null);
            }
        }
    }
    
    /**
     * Hit test matching drawCard's layout at (x,y): 8, 9 and 10 for the three round spots, 0-2 for
     * the three 80-unit cells of the bottom strip, and -1 for a miss.
     */
    public int clickCard(int x, int y, int mx, int my) {
        if (new Rectangle(x+co(22), y+co(255), co(40), co(40)).contains(mx,my)) return 8;
        if (new Rectangle(x+co(64), y+co(283), co(40), co(40)).contains(mx,my)) return 9;
        if (new Rectangle(x+co(104), y+co(300), co(40), co(40)).contains(mx,my)) return 10;
        for (int i=0; i<3; i++) {
            Rectangle ru = new Rectangle(x+co(80*i), y+co(360), co(80), co(80));
            if (ru.contains(mx,my)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Returns the first slot whose rectangle contains the point, with the map scroll applied to y
     * only, or -1 on a miss.
     */
    public int overBuilding(int mx, int my) {
        for (int i=0; i<bauPos.length; i+=4) {
            Rectangle r = new Rectangle(co(bauPos[i]-bauPos[i+2]),co(bauPos[i+1]-bauPos[i+3])+mapY,co(bauPos[i+2]),co(bauPos[i+3]));
            if (r.contains(mx,my)) return i/4;
        }
        return -1;
    }

    /**
     * Circle test with radius 30 units, compared as squares so no square root is needed.
     */
    public int overPlace(int mx, int my) {
        for (int i=0; i<figPos.length; i+=2) {
            int vx = mx-co(figPos[i]);
            int vy = my-co(figPos[i+1])-mapY;
            if (vx*vx+vy*vy<co(30)*co(30)) return i/2;
        }
        return -1;
    }
    
    /**
     * Same circle test against the five turmPos spots.
     */
    public int overTurm(int mx, int my) {
        for (int i=0; i<turmPos.length; i+=2) {
            int vx = mx-co(turmPos[i]);
            int vy = my-co(turmPos[i+1])-mapY;
            if (vx*vx+vy*vy<co(30)*co(30)) return i/2;
        }
        return -1;
    }
    
	/**
	 * Draws the whole frame into the master's off-screen buffer and passes it on with
	 * master.drawRest. The drawing order sets the layering: map and board markings first, then
	 * sorted pieces, then panels, header, error and bubble on top.
	 */
	public void paint(Graphics g) {
        // While scaling, or after a width change, a loading text is shown first; a paint arriving
        // during a running rescale stops there.
        if (scaling || oldSize != myWidth()) {
            Graphics gl = master.getOffScreenGraphics();

            gl.setColor(Color.black);
            gl.fillRect(0, 0, myWidth(), myHeight());
            gl.setColor(Color.white);
            FontMetrics fm = gl.getFontMetrics(fontDefault);
            gl.drawString(localStrings[0], myWidth()/2-fm.stringWidth(localStrings[0])/2, myHeight()/2);
            master.drawRest(g);
            if (oldSize == myWidth()) return ;
        }
        scaling=true;
        scalePics();
        scaling=false;

        // Pieces are queued into objects during this pass and drawn in sorted order by
        // drawAllObjects.
        objects.removeAllElements();

        backG = master.getOffScreenGraphics();
        Graphics2D gu = (Graphics2D) backG;
        gu.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,   RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        backG.drawImage(sdbImg[0], mapX, mapY, null);
        
        // Bits of winterVisible switch extra board images: bit 4 shows image 49 with the count in
        // winterKarte[4], and bit 0 shows the first winter card.
        if ((winterVisible>>4&1)==1) {
            backG.drawImage(sdbImg[49], mapX+co(66), mapY+co(66), null);
            if (winterKarte[4]>0) {
                int x = mapX+co(66), y = mapY+co(66);
                backG.drawImage(sdbImg[44], x+co(100), y+co(90), null);
                drawBorderdString(backG, colRs[5], Color.black, ""+winterKarte[4], x+co(100), y+co(100));
            }
        }
        if ((winterVisible>>0&1)==1) {
            backG.drawImage(sdbImg[WINTER_START], mapX+co(66), mapY+co(212), null);
        }     
        backG.setFont(fontScore);
        for (int i=0; i<6; i++) {
            drawBorderdString(backG, new Color(rsVorratCol[i]), Color.black, ""+rsVorrat[i], co(rsVorratOrt[i*2])-backG.getFontMetrics().stringWidth(""+rsVorrat[i]), co(rsVorratOrt[i*2+1])+mapY);
        }
        backG.setFont(fontDefault);
        if (overPlace>-1) {
            backG.setColor(new Color(255,255,255,64));
            backG.fillOval(co(figPos[overPlace*2]-20), co(figPos[overPlace*2+1]-20)+mapY, co(40), co(40));
            backG.drawOval(co(figPos[overPlace*2]-20), co(figPos[overPlace*2+1]-20)+mapY, co(40), co(40));
        }

        // Only unbuilt slots (bwBuild 0 or less) are drawn. Each gets a brown base, green when
        // affordable during actions 1, 4 and 7, white for the open or hovered slot, plus the
        // bwPunkte badge at the left edge and the cost badge at the right.
        for (int i=0; i<bauPos.length; i+=4) {
            int bp = i/4;
            if (bwBuild!=null && bwBuild[bp] <= 0) {
                backG.setColor(new Color(125,100,50,128));

                if (aktionsTyp==1 || aktionsTyp==4 || aktionsTyp==7) {
                    if (canPay[bp]) backG.setColor(new Color(0,255,0,64));
                    if (bp==hasRsSel || bp==overBuild) backG.setColor(new Color(255,255,255,64));
                }
                
                backG.fillRoundRect(co(bauPos[i]-bauPos[i+2]),co(bauPos[i+1]-bauPos[i+3])+mapY,co(bauPos[i+2]),co(bauPos[i+3]), co(20), co(20));
                backG.setColor(new Color(0xdbbc7c));
                backG.drawRoundRect(co(bauPos[i]-bauPos[i+2]),co(bauPos[i+1]-bauPos[i+3])+mapY,co(bauPos[i+2]),co(bauPos[i+3]), co(20), co(20));
                backG.drawImage(sdbImg[7], co(bauPos[i]-bauPos[i+2]),co(bauPos[i+1]-bauPos[i+3])+mapY, null);
                drawBorderdString(backG, new Color(0xffdb75), Color.black, ""+bwPunkte[bp], 
                        co(bauPos[i]-bauPos[i+2]+14)-backG.getFontMetrics().stringWidth(""+bwPunkte[bp])/2,
                        co(bauPos[i+1]-bauPos[i+3]+44)+mapY);
                backG.drawImage(sdbImg[8], co(bauPos[i]-28),co(bauPos[i+1]-bauPos[i+3])+mapY, null);
                drawBorderdString(backG, new Color(0xffdb75), Color.black, ""+bwKosten[bp], 
                        co(bauPos[i]-28+14)-backG.getFontMetrics().stringWidth(""+bwKosten[bp])/2,
                        co(bauPos[i+1]-bauPos[i+3]+44)+mapY);
            }
        }
        
        Composite bo=null;
        bo = gu.getComposite();

        // Drawn from 4 down to 0. The hovered spot grows with turmZoomC while the others fade with
        // alpha (90-turmZoomC)/90: 0.56 at the start and about 0.11 at full size.
        for (int i=4; wehrturm!=null && i>=0; i--) {
            if (turmZoom == i) {
                gu.setComposite(bo);
                backG.drawImage(sdbImg[RS_START+i], co(turmPos[i*2]-turmZoomC/2), co(turmPos[i*2+1]-turmZoomC/2)+mapY, co(turmZoomC), co(turmZoomC), null);
                drawBorderdString(backG, colRs[i], Color.black, ""+wehrturm[i], 
                        co(turmPos[i*2]+turmZoomC/2),
                        co(turmPos[i*2+1]+turmZoomC/2)+mapY);
            } else {
                if (turmZoom>-1) gu.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (90-turmZoomC)/90.0f));

                backG.drawImage(sdbImg[RS_START+i], co(turmPos[i*2]-20), co(turmPos[i*2+1]-20)+mapY, co(40), co(40), null);
                drawBorderdString(backG, colRs[i], Color.black, ""+wehrturm[i], 
                        co(turmPos[i*2]+20),
                        co(turmPos[i*2+1]+20)+mapY);
           }
        }
        gu.setComposite(bo);
        // gehilfenBuild entries from index 1 sit at places 4+i, and haendlerPlaetze entries at
        // places 0 onward.
        for (int i=1; gehilfenBuild!=null && i < gehilfenBuild.length; i++) {
            if (gehilfenBuild[i] >-1) drawLocatedObj(backG, gehilfenBuild[i],2,4+i);
        }

        for (int i=0; haendlerPlaetze!=null && i<haendlerPlaetze.length; i++) {
            if (haendlerPlaetze[i] >-1) drawLocatedObj(backG, haendlerPlaetze[i], 2, i);
        }
        
        // Flight i moves in a straight line from source to target over animLength ticks, starting
        // i*animDelta ticks late, with the jiy arc as its height.
        if (animation==1 && flying != null) {
            for (int i=0; i<flying.length; i++) {
                fp[i] = getPosition(animationArr[i*5+1], animationArr[i*5+2]);
                fpt[i] = getPosition(animationArr[i*5+3], animationArr[i*5+4]);
                int vx = fpt[i].x-fp[i].x, vy = fpt[i].y-fp[i].y;
                int rjpc = jpc-i*animDelta;
                if (rjpc>animLength) rjpc = animLength;
                if (rjpc>=0 && rjpc<=animLength) drawObj(backG, flying[i], fp[i].x+vx*rjpc/animLength, fp[i].y+vy*rjpc/animLength, jiy[(rjpc*16/animLength)], rjpc*100/animLength);
            }
        }
        
        // Markers of players with the same score are lifted 8 per earlier player with that score,
        // so ties stay visible.
        for (int i=0; i<anzSpieler; i++) {
            int h = 0;
            for (int s=0; s<i; s++) {
                if (punkte[i] == punkte[s]) h+=8;
            }
            
            drawLocatedObj(backG, 4+i, 4, punkte[i], h);
        }

            // One coin marker for each value below runde, along coinPos.
            for (int i=0; i<runde; i++) {
                drawLocatedObj(backG, 0x105, 3, i);
            }

        drawAllObjects(backG);

        // The action panel sits 150 units from the bottom right corner; mouseDown places its
        // cancel, pay and suggestion rectangles relative to these values.
        aktionsPosX = myWidth()-co(150);
        aktionsPosY = myHeight()-co(150);
        // Another player's current action is shown at 30% opacity, with their name in their
        // colour.
        if ((phase>>3&7)>0 && !iAmPlaying) {
            int ph1 = (phase>>3&7), ph2 = phase&7;
            int aktionsT = aktionsNr[(round[ph1-1]>>3&0xf)][ph2];
            bo = gu.getComposite();
            gu.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
                backG.drawImage(sdbImg[AKTION_START], aktionsPosX, aktionsPosY, null);
                backG.drawImage(sdbImg[AKTION_START+1+aktionsT], aktionsPosX+co(6), aktionsPosY+co(4), null);
            gu.setComposite(bo);
            backG.setColor(new Color(colSp[currentPlayer]));
            backG.drawString(spielerName[currentPlayer], 
                    aktionsPosX+co(54)-backG.getFontMetrics().stringWidth(spielerName[currentPlayer])/2,
                    aktionsPosY+co(100));     
        }
        if (aktionsTyp>-1) {
            backG.drawImage(sdbImg[AKTION_START], aktionsPosX, aktionsPosY, null);
            backG.drawImage(sdbImg[AKTION_START+1+aktionsTyp], aktionsPosX+co(6), aktionsPosY+co(4), null);
            if (hasCancel>-1) backG.drawImage(sdbImg[AKTION_START+1], aktionsPosX, aktionsPosY, null);
            if (hasRsSel>-1) drawRSSel(backG, aktionsPosX-co(450), aktionsPosY);
        }
        if (phase ==0) {
            backG.drawImage(sdbImg[14], aktionsPosX-co(40), aktionsPosY-co(20), null);
        }
        
        if (phase ==5 && iAmPlaying && phaseZusatz > -1) {
            drawWinter(phaseZusatz);
        }
        
        bo = gu.getComposite();
        // userMove 0-120 drives both the spread and the drop of the card strip. At 120 the cards
        // sit 120 units apart from x 140 and y is 40, since sin(120*3.14/240) is about 1. At 0
        // they are stacked near x 380, 140 units above the panel. Hovering a player name shows
        // that player's cards.
        if (userMove>-1 && iAmId>-1) {
            gu.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, userMove/(float)120));
            this.drawShadow(backG, co(384-4*userMove/2), co(48+(int)(Math.sin(userMove*3.14/240)*180)-180),
                    co(8*userMove), co(180));

            for (int i=0; i<8; i++) {
                int wh = iAmId;
                if (iAmId==-1 || overUser>-1)
                    wh = overUser;

                backG.drawImage(sdbImg[KARTEN_START+i], co((380)-4*userMove/2+i*(userMove)), co(40+(int)(Math.sin(userMove*3.14/240)*180)-180), co(120), co(180), null);
                // Bit i+1 of benutzteKarten darkens card i, and bit i+17 marks it red with image
                // 18. For the own seat, bits 4-7 and 8-11 of phaseZusatz hold 1-based card numbers
                // to highlight.
                if (((benutzteKarten[wh]>>(i+1))&1)==1) {
                    backG.setColor(new Color(0,0,0,64));
                    backG.fillRect(co((380)-4*userMove/2+i*(userMove)), co(40+(int)(Math.sin(userMove*3.14/240)*180)-180), co(120), co(180));
                }
                if (wh== iAmId && (((phaseZusatz>>4)&0xf)-1==i || overSelCard==i)) {
                    backG.setColor(new Color(255,255,255,64));
                    backG.fillRect(co((380)-4*userMove/2+i*(userMove)), co(40+(int)(Math.sin(userMove*3.14/240)*180)-180), co(120), co(180));
                }
                if (wh== iAmId && (((phaseZusatz>>8)&0xf)-1==i)) {
                    backG.setColor(new Color(255,255,255,64));
                    backG.fillRect(co((380)-4*userMove/2+i*(userMove)), co(40+(int)(Math.sin(userMove*3.14/240)*180)-180), co(120), co(180));
                }
                if (((benutzteKarten[wh]>>(i+1+16))&1)==1) {
                    backG.setColor(new Color(255,0,0,64));
                    backG.fillRect(co((380)-4*userMove/2+i*(userMove)), co(40+(int)(Math.sin(userMove*3.14/240)*180)-180), co(120), co(180));
                    backG.drawImage(sdbImg[18], co((380)-4*userMove/2+i*(userMove)+60), co(40+(int)(Math.sin(userMove*3.14/240)*180)-180+120), null);
                }
            }
        }
        gu.setComposite(bo);
                
        bo = gu.getComposite();
        // The round panel slides in from the right with roundMove 0-180, and the last entry of
        // round sits rightmost. Each entry holds the player in bits 0-2, the card in bits 3-6 and
        // three 3-bit entry fields from bit 10 (7 is empty); every card but the active one is
        // darkened.
        if (roundMove>-1) {
            gu.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, roundMove/180.0f));
            this.drawShadow(backG, co(1220-round.length*roundMove), co(258),
                    co(180*round.length), co(280));

            for (int i=0; i<round.length; i++) {
                int poI = round.length-i-1;
                int spNr = round[i]&7;
                int cardNr = (round[i]>>3&0xf);
                int rsOnIt = round[i]>>10;
                backG.drawImage(sdbImg[KARTEN_START-1+cardNr], co(1220-poI*roundMove - roundMove), co(250), co(180), co(270), null);
                backG.drawImage(popImg[spNr+8], co(1220-poI*roundMove - roundMove), co(490),
                        co(180), co(42), null);
                if (((phase>>3)&7)-1 !=i) {
                    backG.setColor(new Color(0,0,0,64));
                    backG.fillRect(co(1220-poI*roundMove - roundMove), co(250), co(180), co(290));
                }

                // Cards 5, 6 and 7 show their entries and refresh the overRohs hit rectangles;
                // other cards clear their row, so stale entries cannot be picked.
                if (cardNr==5 || cardNr==6 || cardNr==7) {
                    for (int r=0; r<3; r++) {
                        int roh = (rsOnIt>>(3*r))&7;
                        if (roh<7) {
                            overRohs[i][r] = new Rectangle(co(1220-poI*roundMove - roundMove+40*r+30), co(270+50*r), co(50), co(50));
                            backG.drawImage(sdbImg[RS_START+roh], overRohs[i][r].x, overRohs[i][r].y, overRohs[i][r].width, overRohs[i][r].height, null);

                            if (((overRoKlau>>3)&7)==i && ((overRoKlau>>0)&7)==r) {
                                backG.setColor(new Color(255,255,255,64));
                                backG.fillRoundRect(overRohs[i][r].x, overRohs[i][r].y, overRohs[i][r].width, overRohs[i][r].height, co(8), co(8));
                                backG.setColor(new Color(0xffffff));
                                backG.drawRoundRect(overRohs[i][r].x, overRohs[i][r].y, overRohs[i][r].width, overRohs[i][r].height, co(8), co(8));
                            }
                        }
                    }
                } else {
                    overRohs[i] = new Rectangle[3];
                }
            }
        } else {
            // With the panel closed, only its tab image at the right edge is drawn.
            backG.drawImage(sdbImg[9], co(1196), co(240), null);
        }
        gu.setComposite(bo);

        
        backG.setFont(fontDefault);
        backG.setColor(Color.black);
        backG.drawImage(sdbImg[11], 0, 2, null);
        backG.setColor(Color.white);

        // Header columns are 305 units wide. The current, start and phase-1 markers share one
        // spot, and the six counts are drawn from right to left, 24 units apart and centred.
        for (int i=0; i<anzSpieler; i++) {
            backG.setColor(new Color(125,100,50,128));
            backG.drawImage(sdbImg[6], co(305*i+155), 2, null);
            backG.setColor(Color.white);
            int top = backG.getFontMetrics().getAscent();
            drawSizedString(backG, spielerName[i], co(305*i+8)+2, top+co(4), co(150));
            
            if (currentPlayer == i) {
                backG.drawImage(sdbImg[16], co(305*i+16), co(18), null);
            }
            if (startSpieler == i) {
                backG.drawImage(sdbImg[17], co(305*i+16), co(18), null);
            }             
            if (phase == 1 && (phaseZusatz>>i&1)==1) {
                backG.drawImage(sdbImg[19], co(305*i+16), co(18), null);
            }             
            int offX=0;
            for (int r=5; r>=0; r--) {
                String str = "" + rohstoffe[i][r];
                offX = backG.getFontMetrics().stringWidth(str);
                drawBorderdString(backG, colRs[r], Color.black, str, co(305*i+153+24*r+12)-offX/2, top+co(12)+2);
            }
        }
        // The phase-2 card chooser appears only while the own bit in phaseZusatz is set.
        if (phase == 2 && iAmId>-1 && ((phaseZusatz>>iAmId)&1)==1) {
            drawCard(backG, co(100), co(100), 6, 2);
        }

        if (errorAge>-1) drawError(backG);
        // The bubble is drawn only after 500 ms without mouse movement.
        if (bubbleInfo>-1 && System.currentTimeMillis()-lastMove >= 500) {
            drawBubble(backG, bubbleInfo, sx, sy+16);
        }
        master.drawRest(g);
	}
    
    /**
     * Fills placeholders in bubble texts with counts from the last full state; e.g. with 3 tuerme,
     * §t2 becomes 6. The patterns are regular expressions, and §1 cannot match inside §t1 because
     * a t follows the §.
     */
    public String replaceData(String i) {
        String r = i;
        r = r.replaceAll("§1", ""+bauwerkeAufPlan);
        r = r.replaceAll("§t1", ""+tuerme);
        r = r.replaceAll("§t2", ""+tuerme*2);
        r = r.replaceAll("§h2", ""+huetten*2);
        r = r.replaceAll("§h3", ""+huetten*3);
        r = r.replaceAll("§g1", ""+gehilfenGesetzt);
        r = r.replaceAll("§g2", ""+(gehilfenGesetzt/2));
        r = r.replaceAll("§s1", ""+rsVorrat[5]);
        r = r.replaceAll("§s2", ""+(rsVorrat[5]/2));
        r = r.replaceAll("§5", ""+freiePlaetze*3);
        return r;
    }
    
    /**
     * Draws bubble nr as a box with a centred heading in fontScore, a rule below it and the body
     * lines in fontDefault, moved left or up to stay inside the panel. Widths are measured on the
     * texts before replaceData runs.
     */
    public void drawBubble(Graphics g, int nr, int x, int y) {
        Font fh=fontScore;
        Font fb = fontDefault;
        int pixel=2;
        
        if (desc == null || desc[nr]==null || desc[nr].length < 1) return;
        String bubbleHead = desc[nr][0];
        
        int w=0, h=60;
        g.setFont(fh);
        w = g.getFontMetrics().stringWidth(bubbleHead)+8;
        g.setFont(fb);
        int ch=0;
        int wi2=0;
        if (desc[nr].length >= 1) {
            for (int i=1; i<desc[nr].length; i++) {
                wi2 = g.getFontMetrics().stringWidth(desc[nr][i])+8;
                if (wi2 > w) w = wi2;
                ch++;
            }
        }
        // The height covers the heading plus ch+1 body lines.
        h = g.getFontMetrics(fh).getHeight()+(ch+1)*g.getFontMetrics(fb).getHeight();
        
        if (x+w > myWidth()) x = myWidth()-w;
        if (y+h > myHeight()) y = myHeight()-h;
        
        g.setColor(new Color(255,255,255,200));
        g.fillRect(x,y,w,h);
        
            g.setColor(Color.black);
            g.drawRect(x,y,w,h);
        
        g.setFont(fh);
        int yOff;
        yOff = g.getFontMetrics(fh).getHeight();
        
        g.drawString(bubbleHead, x+w/2-g.getFontMetrics(fh).stringWidth(bubbleHead)/2, y+g.getFontMetrics(fh).getAscent()+g.getFontMetrics(fh).getLeading());
        g.setFont(fb);
        
        g.drawLine(x+pixel, y+g.getFontMetrics(fh).getHeight(), x+w-pixel, y+g.getFontMetrics(fh).getHeight());
        String str;
        
        if (desc[nr].length >= 1) {
            int c = 1;
            for (int i=1; i<desc[nr].length; i++) {
                str = replaceData(desc[nr][i]);
                
                g.drawString(str, 
                        x+w/2-g.getFontMetrics(fb).stringWidth(str)/2, 
                        y+yOff+(c++)*g.getFontMetrics(fb).getHeight());
            }
        }
        
    }
    
    
    /**
     * Fades with errorAge: box alpha is 100-age, shadow 160-age and text 255-age, each floored at
     * 0, so at age 50 they are 50, 110 and 205. The text is drawn twice, 2 units apart, to give it
     * a shadow.
     */
    public void drawError(Graphics g) {
        String str = errorText;
        g.setFont(fontDefault);
        int strW = g.getFontMetrics().stringWidth(str);
        int ti = errorAge;
        int h1 = 100-ti<0?0:100-ti;
        int h2 = 160-ti<0?0:160-ti;
        int h3 = 255-ti<0?0:255-ti;
        g.setColor(new Color(255,0,0,h1));
        errorW = strW+co(8);
        errorH = co(24);
        g.fillRect(errorX-errorW/2, errorY, errorW, errorH);
        g.setColor(new Color(0,0,0,h2));
        g.drawString(errorText, errorX+co(6)-errorW/2, errorY+co(18));
        g.setColor(new Color(255,0,0,h3));
        g.drawString(errorText, errorX+co(4)-errorW/2, errorY+co(18));
    }
       
    public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2) {
        drawLocatedObj(g, obj, pos1, pos2, 0,0,0);
    }

    public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
        drawLocatedObj(g, obj, pos1, pos2, h,0,0);
    }

    /**
     * Looks up a place through getPosition and queues the piece. It skips the piece while a flight
     * of the same object with the same source index has started, so the piece is not shown twice;
     * the start test uses 4, the value of animDelta.
     */
    public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h, int deltaX, int deltaY) {
        if (animation==1 && flying != null) {
            for (int i=0; i<flying.length; i++) {
                if (jpc-i*4>=0 && flying[i] == obj && fsP2[i]==pos2) {
                    return;
                }
            }
        }
        Point p = getPosition(pos1, pos2);
        drawObj(g, obj, p.x+deltaX, p.y+deltaY, h);
    }
    
    /**
     * Queued piece for depth sorting: the key y*1220 + x + h*1220 sorts lower rows and lifted
     * pieces later, so they are painted over earlier ones. Example: (100,200,0) has key 244100 and
     * (50,201,0) has 245270, so the second is painted on top.
     */
    class GraphObject implements Comparable {
        int obj,x,y,h;
        int dist;
        
        public int compareTo(Object o) {
            GraphObject k = (GraphObject) o;

            if (k.y*1220+k.x+k.h*1220 > y*1220+x+h*1220) {
                return -1;
            } else if (k.y*1220+k.x+k.h*1220 < y*1220+x+h*1220) {
                return 1;
            }
            return 0;
        }
    }
    
    
    /**
     * Sorts the queued pieces by that key, then draws them in order.
     */
    public void drawAllObjects(Graphics g) {
        Collections.sort(objects);
        for (int i=0; i<objects.size(); i++) {
            GraphObject w = (GraphObject) objects.elementAt(i);
            drawTheObj(g, w.obj, w.x, w.y, w.h, w.dist);
        }
    }
    
    /**
     * Queues instead of drawing. The dist argument is not stored here, while the five-argument
     * form sets dist to 100.
     */
    public void drawObj(Graphics g, int obj, int x, int y, int h, int dist) {
        GraphObject go = new GraphObject();
        go.x = x;
        go.y = y;
        go.h = h;
        go.obj = obj;
        objects.addElement(go);
    }
    
    public void drawObj(Graphics g, int obj, int x, int y, int h) {
        GraphObject go = new GraphObject();
        go.x = x;
        go.y = y;
        go.h = h;
        go.obj = obj;
        go.dist = 100;
        objects.addElement(go);
    }
    
    /**
     * Splits obj into the type in the low byte and the group in the next byte. Group 1 draws count
     * images 0-4 at 40 units, type 5 at natural size, and types 6 and 7 as images 7 and 8, all
     * lifted 4 units per h. Otherwise types 0-3 are figures in player colour over a shadow, lifted
     * 10 per h, and types 4-7 are score markers lifted by h.
     */
    public void drawTheObj(Graphics g, int obj, int x, int y, int h, int dist) {
        int objTyp = obj&0xff, objMa = obj>>8&0xff;

        if (objMa==1) {            
            if (objTyp<5) g.drawImage(sdbImg[RS_START+objTyp], x-co(20), y-co(20+h*4), co(40), co(40), null);
            if (objTyp==5) g.drawImage(sdbImg[RS_START+objTyp], x-co(26), y-co(26+h*4), null);
            if (objTyp==6) g.drawImage(sdbImg[7], x-co(13), y-co(13+h*4), null);
            if (objTyp==7) g.drawImage(sdbImg[8], x-co(13), y-co(13+h*4), null);
        } else {
            if (objTyp>=0 && objTyp<4) {
                g.drawImage(sdbImg[15], x-co(50), y-co(90), null);
                g.drawImage(popImg[objTyp], x-co(50), y-co(90+h*10), null);
            }
            if (objTyp>=4 && objTyp<8) {
                // A marker at the overflow point of getPosition(4, …) is stacked 50 units per
                // player and labelled with its score.
                if (x==co(1090)) {
                    y+=co((objTyp-4)*50);
                    drawBorderdString(g, spCol[objTyp-4], Color.black, ""+punkte[objTyp-4], x+co(24), y+co(8));
                }
                g.drawImage(popImg[objTyp], x-co(21), y-co(21+h), null);
            }
        }

    }
    
    /**
     * Maps a place kind a and index b to pixels; every kind except 1 and 6 follows the map scroll.
     * 1 is the header column of player b, 2 a place, 3 a coin spot, 4 a score step, 5 a building
     * centre, 6 a fixed point at the right edge, 7 a fixed map point and 8 a place shifted 100
     * units left; anything else gives (0,0).
     */
    public Point getPosition(int a, int b) {
        if (a==1) {
            return new Point(co(b*305+150), co(40));
        } else if (a==2) {

            int x = figPos[b*2];
            int y = figPos[b*2+1];
            return new Point(co(x),co(y)+mapY);
            
        } else if (a==3) {

            int x = coinPos[b*2];
            int y = coinPos[b*2+1];
            return new Point(co(x),co(y)+mapY);
            
        } else if (a==4) {
            // Scores past the end of the track all share one point.
            if (b*2>=scorePos.length) return new Point(co(1090),co(980)+mapY);
            int x = scorePos[b*2];
            int y = scorePos[b*2+1];
            return new Point(co(x),co(y)+mapY);
            
        } else if (a==5) {

            // Building centre: right edge minus half the width and bottom minus half the height,
            // e.g. the first slot (648,180,90,90) gives (603,135).
            int x = bauPos[b*4]-bauPos[b*4+2]/2;
            int y = bauPos[b*4+1]-bauPos[b*4+3]/2;
            return new Point(co(x),co(y)+mapY);

        } else if (a==6) {
            return new Point(co(1180), co(380));
        } else if (a==7) {
            return new Point(co(180), co(1144)+mapY);
        } else if (a==8) {
            int x = figPos[b*2];
            int y = figPos[b*2+1];
            return new Point(co(x-100),co(y)+mapY);
        }
        return new Point(0,0);
    }
	
	/**
	 * Returns a constant 25 MiB.
	 */
	public long getMemoryUsage() 
	{
		return 1024*1024*25;
	}
}
