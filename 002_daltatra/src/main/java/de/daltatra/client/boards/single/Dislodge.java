/*
 * Runs a single-player board game on a 10 by 10 grid of rings in three colours. The player marks
 * two rings of one colour on a row, column or diagonal, and the rings between them are cleared;
 * rings above then fall down, and empty columns close up to the left. Each cell is one int in
 * screenFeld that packs colour, mark, fade frame, fade direction, fade target and fall offset, so
 * game logic, animation and painting all share that array. The input handlers only start actions.
 * The run thread then moves workState through fading, falling, column shifting and the check for a
 * further move, and queues dirty rectangles in repaintRec that doRepaints turns into scaled
 * repaints.
 */
package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.media.LocalManager;
import de.daltatra.client.util.CropImage;
import de.daltatra.client.util.FontMaker;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Both the input handlers and the run thread change screenFeld, workState and repaintRec; the
 * shown code uses no locking between them.
 */
public class Dislodge extends LocalPanel implements ClientPanel, Runnable {

    /**
     * Size of the play area in pixels; the full-frame repaint rectangles repeat 610 by 392 as
     * literals instead of reading these fields.
     */
    int gameWidth = 610;
    int gameHeight = 392;

    CropImage crop;
    /**
     * fontMaker renders the small labels and numbers, fontGross the large overlay messages.
     */
    FontMaker fontMaker, fontGross;
    /**
     * Offscreen graphics taken from the host at the start of each paint and also used by
     * paintLinkenRand.
     */
    Graphics screen;
    Image offImage, felge, startImage, background;
    /**
     * paint translates by plusx/plusy, so the board and every repaint rectangle use coordinates
     * relative to (137, 36), and the left strip is drawn at negative offsets. scarax and scaray
     * are added to every left-strip position, but no shown code changes them from 0.
     */
    int scarax = 0, scaray = 0, plusx = 137, plusy = 36;
    boolean off_Image = true;

    MediaTracker mt;
    Rectangle scrollPaintRec;
    Font textFont, gameOverFont, okFont;
    /**
     * imx and imy are the size passed to LocalManager.sheet for the background.
     */
    int fadeStep = 0, imx = 610, imy = 392;
    /**
     * okButtonRed and okButtonRed2 turn false while the pointer is over the OK box of the won or
     * next-level screen. The repaintMouseLeave flags make sure one repaint follows when the
     * pointer leaves. paintLeftBackground is set whenever the left strip changes and cleared when
     * it is painted.
     */
    boolean loading = true,
        okButtonRed = true,
        repaintMouseLeave = true,
        okButtonRed2 = true,
        repaintMouseLeave2 = true,
        paintLeftBackground = true;

    /**
     * Dirty rectangles in board coordinates, before the plusx/plusy shift and before scaling;
     * doRepaints empties it. markVector holds up to two positions packed by putxyInInt.
     */
    Vector repaintRec = new Vector();
    Vector markVector = new Vector();

    /**
     * raster is the cell size in pixels. Each new board sets reifenLeft to 100, above every
     * allowance, and countSteine replaces it after each move. screenFeld is indexed [y][x].
     */
    int level = 1,
        raster = 32,
        score = 0,
        reifenLeft = 0,
        gameStatus = 0,
        screenFeld[][] = new int[10][10];

    /**
     * Indexed by colour minus one: colours are 1 to 3 and 0 is an empty cell. fadeKugel holds 16
     * frames per colour, indexed by fade value minus one.
     */
    Image reifen[] = new Image[3];
    Image fadeKugel[][] = new Image[3][16];
    /**
     * In these label arrays, index 1 is the background cut from the frame at the label's position
     * and index 0 is the text rendered onto it. For score, level and left rings, index 3 is the
     * background behind the value and index 2 is the rendered value.
     */
    Image scoreImg[] = new Image[4];
    Image removedImg[] = new Image[4];
    Image levelImg[] = new Image[4];
    Image leftImg[] = new Image[4];
    Image javazzaImg[] = new Image[2];
    Image gameOverImg[] = new Image[2];
    Image readyForImg[] = new Image[2];
    Image gameGewonnenImg[] = new Image[4];
    Image pressAnyImg, pfeil;

    /**
     * Positions are panel coordinates; painting subtracts plusx/plusy because the screen is
     * translated by them.
     */
    int scorePosx = 20, scorePosy = 130, // ScoreStelle
        levelPosx = 60, levelPosy = 175, // Level Stelle
        leftPosx = 20, leftPosy = 220, // Übrig
        javazzaPosx = 15, javazzaPosy = 355, // Schriftzug
        gameOverPosx = 296, gameOverPosy = 170, // gameOver
        readyForPosx = 296, readyForPosy = 140, // readyForNextLevel
        gameGewonnenPosx = 250, gameGewonnenPosy = 135, // GewonnenPos
        pressAnyPosx = 30, pressAnyPosy = 270, // PressAny
        pfeilPosx = 55, pfeilPosy = 30; // PfeilPos

    /**
     * True between a press and a release on the arrow button; while true the arrow is drawn one
     * pixel up and left.
     */
    boolean pfeilPressed = false;

    /**
     * States for workState. The unnamed value 0 means waiting for the player to mark rings, and
     * only then does mouseDown accept board clicks. These are plain fields; restoreVariable writes
     * the first four back. A game begins in waitForStart.
     */
    int workState = 13,
        fading = 1,
        fadeReady = 2,
        scrolling = 3,
        scrollenV = 4,
        checkWeitererZugMoeglich = 5,
        startFadePicNextLevel = 6,
        fadingPic = 7,
        gameOver = 9,
        startFadePicGameOver = 10,
        nextLevel = 12,
        waitForStart = 13,
        gameGewonnen = 14;

    /**
     * azDerScrollZeilen scales the fall animation, and azDerScrollZeilen2 is the number of rows
     * rings drop when it ends; both are 1 except after a vertical removal. azDerScrollZeilenV is
     * the number of empty columns to close, abXspalteScrollen the first of them (-1 for none), and
     * offx the tick of that left shift.
     */
    int azDerScrollZeilen = 0,
        azDerScrollZeilen2 = 0,
        azDerScrollZeilenV = 1,
        abXspalteScrollen,
        offx = 0;

    /**
     * Pixel offset per animation tick 0 to 24 for a move of one cell: it rises to 32, bounces back
     * to 26 and settles on 32, one full cell. The painter multiplies it by the rows or columns
     * moved, so a two-row drop at tick 12 draws 20 * 2 = 40 pixels down.
     */
    int fall[] = {
        0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 14, 16, 20, 24, 28, 32, 30, 28, 26, 27,
        28, 29, 30, 31, 32};

    /**
     * scoreTab1 pays for a fading move and scoreTab2 for a same-colour move, both indexed by the
     * rings removed and multiplied by the level. uebrigeSteineErlaubt[level - 1] is the most rings
     * that may remain, once no move is left, for the level to count as cleared.
     */
    int scoreTab1[] = {3, 9, 27, 81, 243, 729, 2187, 6561},
        scoreTab2[] = {2, 4, 8, 16, 32, 64, 128, 256, 512, 1024},
        uebrigeSteineErlaubt[] = {8, 4, 2, 0, 0, 0, 0};

    /**
     * Board x offset from the translated origin; cell (x, y) is drawn at x * 32 + ofx, y * 32.
     */
    int ofx = 96;
    /**
     * Anchor for the red tick drawn on the start screen when sound is on.
     */
    int startButtonPosx = 10, startButtonPosy = 300;
    boolean soundOn = false;

    public Dislodge (){
    }

    /**
     * Incoming data is ignored.
     */
    public void getData (int typ, Data dat){
    }

    /**
     * Loads the sprites and waits for them, then builds the text images, which need the frame
     * background, and waits again. The result is that of getSoundPack for the two sounds:
     * playSound(0) is used for a failed pair and playSound(1) for a removal.
     */
    protected boolean localInit (){
        mt = new MediaTracker (this);
        textFont = new Font ("Helvetica", Font.PLAIN, 10);
        gameOverFont = new Font ("Helvetica", Font.PLAIN, 20);
        okFont = new Font ("Helvetica", Font.PLAIN, 15);

        getPics();
        loadPics();
        initFontMakers();
        loadPics();
        return getSoundPack (null, new String []{"dislodgeS0.au", "dislodgeS1.au"});
    }

    /**
     * Sends the current score to the host; called when the game is lost or won.
     */
    public void scoreEintragen (){
        master.sendScore ( 24, score, "Dislodge" );
    }

    /**
     * Each smaller threshold overrides the padding, giving seven digits in all. For example, 345
     * gets "0000" and becomes 0000345. A score of a million or more keeps n empty and is drawn
     * unpadded. The text is rendered onto the given background crop.
     */
    public Image scoreNumbers (int score, Image background){
        String n = "";
        if (score < 1000000)n = "0";
        if (score < 100000)n = "00";
        if (score < 10000)n = "000";
        if (score < 1000)n = "0000";
        if (score < 100)n = "00000";
        if (score < 10)n = "000000";
        fontMaker.setBackground (background);
        return fontMaker.createTextImage (n + score);
    }

    /**
     * Needs background already loaded, because every label is cut from it; getPics and a loadPics
     * wait must therefore come first. Every image is added under tracker ID 1, so the final
     * loadPics waits for all of them. The yellow set at the end stays in effect for later value
     * images such as the score and level numbers.
     */
    public void initFontMakers (){
        Image val = getImage ("font.gif");
        mt.addImage (val, 1);

        Image val2 = getImage ("grossFont.gif");
        mt.addImage (val2, 1);
        loadPics();
        fontMaker = new FontMaker (val, true);
        fontGross = new FontMaker (val2, true);
        // Kept in the field crop because doLeftImg and the won branch cut more pieces from the
        // frame later.
        crop = new CropImage (background);
        scoreImg [1] = crop.croppingNew (scorePosx, scorePosy, 60, 25); // "SCORE"
        mt.addImage (scoreImg [1], 1);
        fontMaker.setBackground (scoreImg [1]);
        fontMaker.setColor (255, 229, 135);
        scoreImg [0] = fontMaker.createTextImage ("SCORE");
        mt.addImage (scoreImg [0], 1);
        scoreImg [3] = crop.croppingNew (scorePosx + 95, scorePosy, 100, 20); // Scorezahlen
        mt.addImage (scoreImg [3], 1);
        fontMaker.setBackground (scoreImg [3]);
        scoreImg [2] = fontMaker.createTextImage ("0000000");
        mt.addImage (scoreImg [2], 1);
        levelImg [1] = crop.croppingNew (levelPosx, levelPosy, 100, 20); // Level
        mt.addImage (levelImg [1], 1);
        fontMaker.setBackground (levelImg [1]);
        fontMaker.setColor (255, 229, 135);
        levelImg [0] = fontMaker.createTextImage ("LEVEL");
        mt.addImage (levelImg [0], 1);
        levelImg [3] = crop.croppingNew (levelPosx + 95, levelPosy, 30, 25); // LevelZahlen
        mt.addImage (levelImg [3], 1);
        fontMaker.setBackground (levelImg [3]);
        levelImg [2] = fontMaker.createTextImage ("2");
        mt.addImage (levelImg [2], 1);
        leftImg [1] = crop.croppingNew (leftPosx, leftPosy, 150, 25); // Übrige Steine
        mt.addImage (leftImg [1], 1);
        fontMaker.setBackground (leftImg [1]);
        leftImg [0] = fontMaker.createTextImage ("LEFT RINGS");
        mt.addImage (leftImg [0], 1);
        doLeftImg(); // Restliche Steine
        // Grey is used for the credit line only; the colour is set back to yellow at the end of
        // this method.
        fontMaker.setColor (176, 176, 176);
        javazzaImg [1] = crop.croppingNew (javazzaPosx, javazzaPosy, 150, 25); // Schriftzug
        mt.addImage (javazzaImg [1], 1);
        fontMaker.setBackground (javazzaImg [1]);
        javazzaImg [0] = fontMaker.createTextImage ("BY BOARDWORKS");
        mt.addImage (javazzaImg [0], 1);
        fontGross.setColor (240, 240, 240);
        gameOverImg [1] = crop.croppingNew (gameOverPosx, gameOverPosy, 220, 30); // Game over
        mt.addImage (gameOverImg [1], 1);
        fontGross.setBackground (gameOverImg [1]);
        gameOverImg [0] = fontGross.createTextImage ("GAME OVER");
        mt.addImage (gameOverImg [0], 1);
        gameGewonnenImg [1] = crop.croppingNew (gameGewonnenPosx, gameGewonnenPosy, 220, 100); // Gewonnen
        mt.addImage (gameGewonnenImg [1], 1);
        fontGross.setBackground (gameGewonnenImg [1]);
        gameGewonnenImg [0] = fontGross.createTextImage ("ALL LEVEL|ARE COMPLETED|YOUR FINAL|SCORE IS:");
        mt.addImage (gameGewonnenImg [0], 1);
        readyForImg [1] = crop.croppingNew (readyForPosx, readyForPosy, 220, 70); // ReadyFor
        mt.addImage (readyForImg [1], 1);
        fontGross.setBackground (readyForImg [1]);
        readyForImg [0] = fontGross.createTextImage ("GET READY|FOR NEXT|LEVEL");
        mt.addImage (readyForImg [0], 1);
        fontMaker.setColor (255, 229, 135);
        loadPics();
    }

    /**
     * Renders the allowance for the current level; level 2, for example, shows 4. level must stay
     * between 1 and 7 to index the table.
     */
    public void doLeftImg (){
        leftImg [3] = crop.croppingNew (leftPosx + 160, leftPosy, 30, 25);
        mt.addImage (leftImg [3], 1);
        fontMaker.setBackground (leftImg [3]);
        leftImg [2] = fontMaker.createTextImage ("" + uebrigeSteineErlaubt [level - 1]);
    }

    /**
     * Starts a fresh game at level 1 with score 0 and a new random board, then repaints the whole
     * frame. restoreVariable sets workState to 0, which also ends the waiting loop in run.
     */
    public void reStart (){ // ANFANG VOM SPIEL
        restoreVariable();
        mixFeld();
        level = 1;
        score = 0;
        scoreImg [2] = scoreNumbers (score, scoreImg [3]);

            // Level Image setzen
        fontMaker.setBackground (levelImg [3]);
        levelImg [2] = fontMaker.createTextImage ("" + level);
        doLeftImg();

        // (-plusx, -plusy) is the panel origin in board coordinates, so this rectangle covers the
        // whole 610 by 392 frame.
        repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
        doRepaints();
    }

    /**
     * Keeps the score, raises the level, deals a new random board and redraws the level number and
     * the allowance for the new level.
     */
    public void nextLevel (){ // Nachfolgende Level
        level++;

            // Level Image setzen
        fontMaker.setBackground (levelImg [3]);
        levelImg [2] = fontMaker.createTextImage ("" + level);
        restoreVariable();
        mixFeld();
        doLeftImg();
        repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
        doRepaints();
    }

    /**
     * Resets per-board state. workState 0 lets the player click, reifenLeft 100 stays above any
     * allowance until the first move, and the scroll counters go back to idle values so painting
     * shifts nothing.
     */
    public void restoreVariable (){
        paintLeftBackground = true;
        workState = 0;
        fading = 1;
        fadeReady = 2;
        scrolling = 3;
        scrollenV = 4;
        reifenLeft = 100;
        azDerScrollZeilen = 0;
        azDerScrollZeilen2 = 0;
        azDerScrollZeilenV = 1;
        abXspalteScrollen = -1;
        offx = 0;
    }

    /**
     * Uniform int from 0 to x - 1; mixFeld adds 1 to get colours 1 to 3.
     */
    public int rnd (int x){
        return (int) (Math.random() * x);
    }

    /**
     * Overwrites every cell, so marks, fade bits and fall offsets are cleared along with the new
     * colours.
     */
    public void mixFeld (){ // Level ZUFALLSFELD
        for (int y = 0; y < 10; y++)for (int x = 0; x < 10; x++){
            screenFeld [y][x] = rnd (3) + 1;
        }
    }

    /**
     * Loads the sheets and waits on tracker ID 1 so they are complete before cutting. It then cuts
     * the fade sheet into 3 rows of 16 frames of 32 by 32 (row = colour - 1) and the ring sheet
     * into three 32 by 32 rings.
     */
    public void getPics (){
        Image dreiReifen = getImage ("3reifen.gif");
        mt.addImage (dreiReifen, 1);
        startImage = getImage ("startPic.jpg");
        mt.addImage (startImage, 1);
        Image temp = getImage ("fadeReifen.gif");
        mt.addImage (temp, 1);
        felge = getImage ("felge.gif");
        mt.addImage (felge, 1);
        pfeil = getImage ("pfeil.gif");
        mt.addImage (pfeil, 1);
        background = getImage ("backgroundFrame.jpg");
        mt.addImage (background, 1);
        loadPics();
        // Converted only after the wait, since the pixels must be loaded first.
        temp = LocalManager.sheet (temp, 16 * 32, 3 * 32);
        dreiReifen = LocalManager.sheet (dreiReifen, 3 * 32, 32);
        background = LocalManager.sheet (background, imx, imy);
        CropImage crop = new CropImage (temp);
        for (int c = 0; c < 3; c++) for (int t = 0; t < 16; t++){
            fadeKugel [c][t] = crop.croppingNew (t * 32, c * 32, 32, 32);
            mt.addImage (fadeKugel [c][t], 1);
        }
        crop = new CropImage (dreiReifen);
        for (int t = 0; t < 3; t++){
            reifen [t] = crop.croppingNew (t * 32, 0, 32, 32);
            mt.addImage (reifen [t], 1);
        }
    }

    /**
     * checkID with true starts loading any image under ID 1, and waitForID blocks until all of
     * them are done. Any exception is swallowed, so callers carry on even if images are
     * incomplete.
     */
    public void loadPics (){
        try{
            mt.checkID (1, true);
            mt.waitForID (1);
        } catch (Exception e){
        }
        loading = false;
    }

    /**
     * Game loop. Each tick runs the steps in a fixed order, and each step acts only when workState
     * equals its own state. A step that moves the state on lets a later step act in the same tick:
     * when falling ends with a column gap, doVScrolling already starts the shift.
     */
    public void run (){
        loadPics();
        requestFocus();
        loading = false;

            // Rahmen zeichnen
        repaint();

        // Full-frame repaint so the start picture shows at once.
        repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
        doRepaints();
        repaint();
        while (!quit){
            // On the start, game over and won screens the thread only sleeps in 33 ms steps until
            // an input handler calls reStart and workState changes.
            if (workState == gameGewonnen || workState == gameOver || workState == waitForStart) while (workState == gameGewonnen || workState == gameOver || workState == waitForStart){
                threadBremse();
            }
            checkFadeWert();
            doHScrolling();
            doVScrolling();
            weitererZugMoeglich2();
            doRepaints();
            threadBremse();
        }
    }

    /**
     * Runs once the board has settled. Game over (no move and more rings left than allowed) is
     * tested before next level. Example on level 1: no move with 9 rings left ends the game, while
     * 8 or fewer lead to the next level.
     */
    public void weitererZugMoeglich2 (){
        if (workState == checkWeitererZugMoeglich){
            if (!weitererZugMoeglich() && reifenLeft > uebrigeSteineErlaubt [level - 1]){
                workState = gameOver;
                repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
                scoreEintragen();
                return;
            }

            if (!weitererZugMoeglich() && reifenLeft <= uebrigeSteineErlaubt [level - 1] && level != 4){
                workState = nextLevel;
                repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
                return;
            }

            // On level 4 the allowance is 0, so this fires only on an empty board and needs no
            // move test. The won score is rendered on a new crop below the message, and the
            // tracker waits for it before the state changes.
            if (level == 4 && reifenLeft <= uebrigeSteineErlaubt [level]){
                score += 5000;
                gameGewonnenImg [2] = crop.croppingNew (gameGewonnenPosx, gameGewonnenPosy + 100, 140, 25);
                mt.addImage (gameGewonnenImg [2], 1);
                fontGross.setBackground (gameGewonnenImg [2]);
                gameGewonnenImg [3] = fontGross.createTextImage ("" + score);
                mt.addImage (gameGewonnenImg [3], 1);
                loadPics();
                scoreImg [2] = scoreNumbers (score, scoreImg [3]);
                repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
                workState = gameGewonnen;
                paintLeftBackground = true;
                scoreEintragen();
                return;
            }

            if (reifenLeft == 0 && level != 4){
                workState = nextLevel;
                repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
                return;
            }

            // A remaining move hands control back to the player.
            if (weitererZugMoeglich()){
                workState = 0;
            }
        }
    }

    /**
     * Advances the left shift by one tick; painting moves columns from abXspalteScrollen on left
     * by fall[offx] * azDerScrollZeilenV pixels. At tick 25 the array is changed: each column is
     * copied n columns left when that stays at or right of the gap start, then cleared. Rising x
     * reads each source before clearing it. Example: a gap of 2 at column 3 moves 5 to 3, up to 9
     * to 7, and leaves 8 and 9 empty. Another gap is then looked for.
     */
    public void doVScrolling (){
        if (workState == scrollenV){
            offx++;
            if (offx == 25){
                for (int x = abXspalteScrollen; x < 10; x++) for (int y = 0; y < 10; y++){
                    if (x - azDerScrollZeilenV >= abXspalteScrollen) screenFeld [y][x - azDerScrollZeilenV] = screenFeld [y][x];
                    screenFeld [y][x] = 0;
                }
                offx = 0;
                azDerScrollZeilenV = 1;
                abXspalteScrollen = -1;
                istVScrollNoetig();
            }
            // Uses the rectangle that istVScrollNoetig computed for this shift.
            repaintRec.addElement (scrollPaintRec);
        }
    }

    /**
     * Bounding box of what shifts. starty is the first row with a ring at or right of the gap
     * start, and endx is one past the rightmost occupied column from that row on. Cells count 34
     * pixels each, like the 34-pixel cell rectangles used elsewhere.
     */
    public Rectangle calculateVScrollRec (int abXspalteScrollen){
        int starty = 0, endx = 0;
        boolean breakFlag = false;
        for (int y = 0; y < 10; y++){
            breakFlag = false;
            for (int x = abXspalteScrollen; x < 10; x++) if (screenFeld [y][x] != 0){
                starty = y;
                breakFlag = true;
                break;
            }
            if (breakFlag) break;
        }

        for (int x = 9; x >= 0; x--){
            breakFlag = false;
            for (int y = starty; y < 10; y++) if (screenFeld [y][x] != 0){
                endx = x + 1;
                breakFlag = true;
                break;
            }
            if (breakFlag) break;
        }
        return new Rectangle (abXspalteScrollen * raster + ofx,
                                       starty * raster, (endx - abXspalteScrollen) * (raster + 2), (10 - starty) * (raster + 2));
    }

    /**
     * In fadeReady it only prepares and returns, so falling starts on the next tick; in scrolling
     * it advances one tick. Both queue scrollPaintRec, which removeReifenDazwischen computed.
     */
    public void doHScrolling (){
        if (workState == fadeReady){
            prepareScrolling();
            repaintRec.addElement (scrollPaintRec);
            return;
        }
        if (workState == scrolling){
            continueScrolling();
            repaintRec.addElement (scrollPaintRec);
        }
    }

        /*
          In jeder Spalte die Reifen über einer Lücke zum Fallen markieren;
          gibt es keine Lücke, gleich prüfen, ob vertikal gescrollt werden muss.
          */

    public void prepareScrolling (){
        // Offset 1 starts the fall animation for a ring; continueScrolling raises it from there.
        boolean scrollAtAll = false;

        for (int x = 0; x < 10; x++){

            for (int y = 9; y >= 0; y--){
                if (screenFeld [y][x] != 0) continue;
                // Row 0 has nothing above it that could fall.
                if (y <= 0) continue;
                for (int y2 = y - 1; y2 >= 0; y2--)
                    if (screenFeld [y2][x] != 0){ // Offset für scrolling setzen
                    // A ring above several holes is simply set to 1 again; all flagged rings later
                    // drop by the same azDerScrollZeilen2 rows.
                    setOffy (x, y2, 1);
                    scrollAtAll = true;
                }
            }
        }

        if (scrollAtAll)workState = scrolling;
        else istVScrollNoetig();
    }

    /**
     * Each tick raises the offset of every flagged ring. Once they reach 25, each moves down
     * azDerScrollZeilen2 rows: 1 for a row or diagonal removal, which leaves one hole per column,
     * or the hole count after a vertical removal.
     */
    public void continueScrolling (){
        boolean scrollingFertig = false;

        for (int x = 0; x < 10; x++){
            for (int y = 9; y >= 0; y--){
                int offy = getOffy (x, y);
                if (offy > 0){
                    incOffy (x, y);
                    // All flagged rings started at 1 in the same tick, so they reach 25 together.
                    if (getOffy (x, y) == 25) scrollingFertig = true;
                }
            }
        }

            // Scrollen beendet
        if (scrollingFertig){
            // Scanning from row 8 upward moves lower rings first, so a ring never lands on one
            // that has not moved yet. Row 9 has no hole below it and never moves.
            for (int x = 0; x < 10; x++) for (int y = 8; y >= 0; y--)
                if (getOffy (x, y) > 0){
                // The offset is cleared before the copy, so the moved cell carries no fall offset.
                setOffy (x, y, 0);
                screenFeld [y + azDerScrollZeilen2][x] = screenFeld [y][x];
                screenFeld [y][x] = 0;
            }
            istVScrollNoetig();
        }
    }

    /**
     * Picks the state after falling or shifting: a column shift if an empty column lies left of an
     * occupied one, otherwise the check for a further move.
     */
    public void istVScrollNoetig (){
        abXspalteScrollen = spalteVvorhanden();
        if (abXspalteScrollen == -1) workState = checkWeitererZugMoeglich;
        else{
            scrollPaintRec = calculateVScrollRec (abXspalteScrollen);
            workState = scrollenV;
        }
    }

    /**
     * Scans from column 9 leftward; an empty column counts only after an occupied one has been
     * seen, so empty columns at the right edge are ignored. Counted columns become bits of erg.
     * The lowest bit gives the start, and the run of set bits from it goes into
     * azDerScrollZeilenV. Example: columns 2, 3, 6 and 9 empty: bits 2, 3 and 6, start 2, count 2;
     * column 6 waits for a later pass.
     */
    public int spalteVvorhanden (){

        int erg = 0;
        boolean anfangen = false;
        for (int x = 9; x >= 0; x--){
            boolean leer = true;
            for (int y = 0; y < 10; y++) if (screenFeld [y][x] != 0){
                leer = false;
                anfangen = true;
                break;
            }
            if (leer && anfangen) erg |= 1 << x;
        }
        int startSpalte = -1;
        int counter = -1;
        for (int spalte = 0; spalte < 10; spalte++){
            if (((erg >> spalte) & 1) == 1 && startSpalte == -1){
                startSpalte = spalte;
                counter = 0;
            }
            if (counter >= 0 && ((erg >> spalte) & 1) == 1) counter++;
            if (counter >= 0 && ((erg >> spalte) & 1) == 0) break;
        }

        azDerScrollZeilenV = counter;
        if (counter <= 0) return -1;

        return startSpalte;
    }

    /**
     * The host overlay master.to gets the event first. The coordinates are then converted and made
     * board-relative before the OK boxes, 33 by 15 pixels at x 30, are tested for hover.
     */
    public boolean mouseMove (Event e, int x, int y){
        if (master.to.mouseMove (x, y)){
            repaint();
            return true;
        }
        x = master.convert (x);
        y = master.convert (y);

        x -= plusx;
        y -= plusy;

            // Knopf in GAMEGEWONNEN malen
        if (workState == gameGewonnen && y > 257 && y <= 257 + 15 && x >= 30 && x <= 30 + 3 * 11){
            okButtonRed = false;
            repaintMouseLeave = true;
            repaintRec.addElement (new Rectangle (30, 257, 33, 15));
            doRepaints();
        } else{
            okButtonRed = true;
            if (repaintMouseLeave){
                repaintRec.addElement (new Rectangle (30, 257, 33, 15));
                doRepaints();
                repaintMouseLeave = false;
            }
        }

            // Knopf in NeueLevel malen
        if (workState == nextLevel && y > 197 && y <= 197 + 15 && x >= 30 && x <= 30 + 3 * 11){
            okButtonRed2 = false;
            repaintMouseLeave2 = true;
            repaintRec.addElement (new Rectangle (30, 197, 33, 15));
            doRepaints();
        } else{
            okButtonRed2 = true;
            if (repaintMouseLeave2){
                repaintRec.addElement (new Rectangle (30, 197, 33, 15));
                doRepaints();
                repaintMouseLeave2 = false;
            }
        }
        return false;
    }

    /**
     * Drags go only to the host overlay; the event is reported handled in both cases.
     */
    public boolean mouseDrag (Event e, int x, int y){
        if (master.to.mouseDrag (x, y)){
            repaint();
            return true;
        }
        return true;
    }

    /**
     * Order of handling: host overlay, the sound toggle on the start screen, then checkKey, which
     * consumes the click on start, end and next-level screens. Only in play does the click reach
     * the arrow button or the board.
     */
    public boolean mouseDown (Event e, int x, int y){
        if (master.to.mouseDown (x, y)){
            repaint();
            return true;
        }
        x = master.convert (x);
        y = master.convert (y);

            //Soundbutton
        if (workState == waitForStart && y >= 207 && y <= 230 && x >= 0 && x <= 115){
            // The sound area is tested in panel coordinates, before the board shift.
            soundOn = !soundOn;
            repaintRec.addElement (new Rectangle (-plusx, -plusy, 610, 392));
            doRepaints();

            return false;
        }
        // KEY TEIL
        if (!checkKey()){
            return false;
        }

        if (workState == gameGewonnen || workState == gameOver || workState == waitForStart){
            reStart();
            return false;
        } else if (workState == nextLevel){
            nextLevel();
            return false;
        } else if (workState == waitForStart){
            workState = 0;
            buttonRectangels();
            doRepaints();
            return false;
        }

        // The arrow test uses panel coordinates, so it must come before plusx/plusy are subtracted
        // below.
        if (workState != waitForStart && y >= pfeilPosy && y <= pfeilPosy + 28 && x >= pfeilPosx && x <= pfeilPosx + 95){
            pfeilPressed = true;
            repaintRec.addElement (new Rectangle (pfeilPosx - plusx, pfeilPosy - plusy, 95, 28));
            doRepaints();
        }
        x -= plusx;
        y -= plusy;
        // Board clicks count only in workState 0, never during an animation. The board spans x
        // from ofx to ofx + 320 and y from 0 to 320, relative to plusx/plusy.
        if (workState <= 0 && x < 10 * 32 + ofx && y >= 0 && y < 10 * 32){

            if (x >= ofx){
                // Pixel to cell: x = 200, y = 70 gives px = (200 - 96) / 32 = 3 and py = 2.
                int px = (x - ofx) / 32;
                int py = y / 32;
                if (screenFeld [py][px] == 0) return false;
                markReifen (px, py);
                repaintRec.addElement (new Rectangle (px * 32 + ofx, py * 32, 34, 34));
                // Every outcome of removeReifenDazwischen empties markVector, so the next click
                // after a pair starts a new pair.
                if (markVector.size() < 2){
                    markVector.addElement (new Integer (putxyInInt (px, py)));
                }
                if (markVector.size() == 2){
                    // A failed pair plays sound 0; a removal plays sound 1 inside
                    // removeReifenDazwischen.
                    if (!removeReifenDazwischen()){
                        playSound (0);
                    }
                }
            }
            doRepaints();
            return false;
        }
        return false;

    }

    /**
     * x goes in the low 4 bits and y above them; (3, 7) packs to 7 << 4 | 3 = 115 and decodes with
     * & 15 and >> 4. Both values must be 0 to 15.
     */
    public int putxyInInt (int x, int y){
        return y << 4 | x;
    }

    /**
     * Rules: same colour, different cells at least two apart, on a row, column or 45-degree
     * diagonal, and every cell between non-empty and of one colour. Any failed rule clears the
     * marks and returns false. If the between colour equals the end colour, all rings go at once;
     * otherwise the between rings go and the start ring fades over to the cell next to the end.
     */
    public boolean removeReifenDazwischen (){
        int swert = ((Integer) markVector.elementAt (0)).intValue();
        int sx = swert & 15;
        int sy = swert >> 4;

        int dwert = ((Integer) markVector.elementAt (1)).intValue();
        int dx = dwert & 15;
        int dy = dwert >> 4;

        if (getReifen (sx, sy) != getReifen (dx, dy)){
            restoreMarkVector (sx, sy, dx, dy);
            return false;
        }
        int steigungx = dx - sx;
        int steigungy = dy - sy;
        int stX = steigungx < 0 ? -steigungx : steigungx;
        int stY = steigungy < 0 ? -steigungy : steigungy;

        // Rejects the same cell and any pair one step apart on either axis; for example, (2,2) and
        // (3,5) fail on stX = 1.
        if ((sx == dx && sy == dy) || stX == 1 || stX == -1 || stY == 1 || stY == -1){
            restoreMarkVector (sx, sy, dx, dy);
            return false;
        }

        // With both steps non-zero only equal steps pass, as in (1,1) and (4,4).
        if (stX != 0 && stY != 0){
            if (stX != stY){
                restoreMarkVector (sx, sy, dx, dy);
                return false;
            }
        }
        azDerScrollZeilen = 1;
        azDerScrollZeilen2 = 1;
        int addY = 0, addX = 0;

        // Unit step toward the end cell on each axis: +1, -1 or 0.
        if (steigungx > 0) addX = 1;
        else addX = -1;
        if (steigungx == 0) addX = 0;

        if (steigungy > 0) addY = 1;
        else addY = -1;
        if (steigungy == 0) addY = 0;

        int ux = sx + addX,
            uy = sy + addY;
        // The first cell between sets the colour that all others between must match; an empty one
        // fails the move.
        int reifenDavor = getReifen (ux, uy);
        if (reifenDavor == 0){
            restoreMarkVector (sx, sy, dx, dy);
            return false;
        }
        while (ux != dx || uy != dy){
            if (reifenDavor != getReifen (ux, uy)){
                restoreMarkVector (sx, sy, dx, dy);
                return false;
            }
            reifenDavor = getReifen (ux, uy);
            ux += addX;
            uy += addY;
        }
        // Fading is the default; the same-colour branch below switches straight to fadeReady and
        // skips the fade.
        workState = fading;
        ux = sx + addX;
        uy = sy + addY;

        boolean scoreArt = false;
        // Between colour equals the end colour: everything from start to end goes at once.
        if (getReifen (ux, uy) == getReifen (sx, sy)){
                // richtig und kein Fading
            screenFeld [sy][sx] = 0;
            screenFeld [dy][dx] = 0;
            // A vertical same-colour move empties a contiguous run of the between rings plus both
            // ends; rows 2 to 6 give 3 + 2 = 5, so rings above drop 5 rows.
            if (sx == dx) azDerScrollZeilen = azDerScrollZeilen2 = diff (sy, dy) + 2; //Anzahl der Zeilen zum scrollen
            scrollPaintRec = calculateScrollRec (sx, sy, dx, dy);
            workState = fadeReady;
        } else{
                // Fading muss
            scoreArt = true;
            // The start ring's target is the last cell before the end: from (1,4) to (5,4), addx =
            // -1 gives (4,4). The loop below clears that cell too, and it is filled again when the
            // fade reaches its peak.
            int addx = 0, addy = 0;
            if (sx > dx) addx = 1;
            if (sx < dx) addx = -1;
            if (sy > dy) addy = 1;
            if (sy < dy) addy = -1;
            setFadeDestinationx (sx, sy, dx + addx);
            setFadeDestinationy (sx, sy, dy + addy);
            // Vertically this leaves as many holes as between rings, namely the start cell plus
            // all but the last between cell; rows 2 to 6 leave 3.
            if (sx == dx) azDerScrollZeilen = azDerScrollZeilen2 = diff (sy, dy);

            // Starts the fade at frame 1 on the start cell; checkFadeWert continues it on every
            // tick.
            incDecFadeWert (sx, sy);
            repaintRec.addElement (new Rectangle (sx * 32 + ofx, sy * 32, 32, 32));
            scrollPaintRec = calculateScrollRec (sx, sy, dx, dy);
        }

        // Clears each between cell, and scoreCounter ends at the between count minus one. Fading
        // pays scoreTab1 at that index; same-colour adds 2 for the ends and pays scoreTab2. Three
        // between rings: a fade pays 27 * level, a same-colour move (5 rings) pays 32 * level. The
        // longest line, 8 between, uses indices 7 and 9, the last entries.
        int scoreCounter = -1;
        while (true){
            if (ux == dx && uy == dy){
                if (scoreArt){
                    score += scoreTab1 [scoreCounter] * level;
                    playSound (1);
                } else{
                    scoreCounter += 2;
                    score += scoreTab2 [scoreCounter] * level;
                    playSound (1);
                }
                // The fading ring still sits on its start cell and is counted, so the count is
                // already final before any animation ends.
                reifenLeft = countSteine();
                paintLeftBackground = true;
                scoreImg [2] = scoreNumbers (score, scoreImg [3]);
                repaintRec.addElement (new Rectangle (scorePosx - plusx + scarax + 95, scorePosy - plusy + scaray, 100, 20));
                restoreMarkVector (sx, sy, dx, dy);
                return true;
            }
            screenFeld [uy][ux] = 0;
            repaintRec.addElement (new Rectangle (ux * 32 + ofx, uy * 32, 34, 34));
            ux += addX;
            uy += addY;

            scoreCounter++;
        }
    }

    /**
     * Cells strictly between two rows: 2 and 6 give 3, and equal rows give -1.
     */
    public int diff (int sy, int dy){ // Differenz zwischen sy und dy
        int diff = 0;
        if (sy > dy) diff = sy - dy;
        if (sy < dy) diff = dy - sy;
        return diff - 1;
    }

    /**
     * Queues the score, level and left-rings rows of the left strip for repaint.
     */
    public void buttonRectangels (){
        repaintRec.addElement (new Rectangle (scorePosx - plusx + scarax, scorePosy - plusy + scaray, 170, 20));
        repaintRec.addElement (new Rectangle (levelPosx - plusx + scarax, levelPosy - plusy + scaray, 150, 20));
        repaintRec.addElement (new Rectangle (leftPosx - plusx + scarax, leftPosy - plusy + scaray, 180, 20));
    }

    /**
     * Covers the columns the move spans and the rows from the topmost ring in them, above the
     * lower end row, down to that row; starty stays 0 if no ring is found. These are the rings
     * that may fall after the move.
     */
    public Rectangle calculateScrollRec (int sx, int sy, int dx, int dy){
        int startx = 0, endx = 0, starty = 0, endy = 0;

        if (sx > dx){
            startx = dx;
            endx = sx;
        }
        if (sx < dx){
            startx = sx;
            endx = dx;
        }
        if (sx == dx){
            startx = sx;
            endx = sx;
        }
        if (sy > dy) endy = sy;
        if (sy < dy) endy = dy;
        if (sy == dy) endy = dy;
        boolean breakFlag = false;
        for (int y = 0; y < endy; y++){
            for (int x = startx; x < endx + 1; x++) if (screenFeld [y][x] != 0){
                breakFlag = true;starty = y;
                break;
            }
            if (breakFlag) break;
        }
        return new Rectangle (startx * raster + ofx,
                                       starty * raster, (endx - startx) * raster + raster, (endy - starty) * raster + raster);
    }

    /**
     * Walks every line a move can use: anti-diagonals from the top row and from the right column,
     * diagonals from the left column and from the top row, then columns and rows. A line yields
     * true for three equal colours in a row (a same-colour move) or, through farbenCheckV2, for A,
     * B..., A without a gap (a fading move). Empty cells break both patterns. Lines through a
     * corner are walked twice, which does not change the result.
     */
    public boolean weitererZugMoeglich (){
        for (int x = 0; x < 10; x++){
            int davor = screenFeld [0][x];
            int counter = 0;
            // 65535 means that no colour has been seen yet: both bytes are 255.
            int farben = 65535;
            for (int w = 0; w < 10; w++){
                if (x - w < 0)break;
                    // y:w x:x-w
                farben = farbenCheckV2 (x - w, w, farben);
                if (farben == -1) return true;

                if (screenFeld [w][x - w] == davor) counter++;
                if (screenFeld [w][x - w] != davor){
                    counter = 1;
                    davor = screenFeld [w][x - w];
                }
                if (counter == 3 && davor != 0) return true;
            }
        }

        for (int y = 0; y < 10; y++){
            int davor = screenFeld [y][9];
            int counter = 0;
            int farben = 65535;

            for (int w = 0; w < 10; w++){
                if (w + y >= 10) break;
                    // y:w+y x:9-w
                farben = farbenCheckV2 (9 - w, w + y, farben);
                if (farben == -1) return true;

                if (screenFeld [w + y][9 - w] == davor) counter++;
                if (screenFeld [w + y][9 - w] != davor){
                    counter = 1;
                    davor = screenFeld [w + y][9 - w];
                }
                if (counter == 3 && davor != 0) return true;
            }
        }

        for (int y = 0; y < 10; y++){
            int davor = screenFeld [y][0];
            int counter = 0;
            int farben = 65535;

            for (int w = 0; w < 10; w++){
                if (w + y >= 10) break;
                    // y:w+y x:w
                farben = farbenCheckV2 (w, w + y, farben);
                if (farben == -1) return true;

                if (screenFeld [w + y][w] == davor) counter++;
                if (screenFeld [w + y][w] != davor){
                    counter = 1;
                    davor = screenFeld [w + y][w];
                }
                if (counter == 3 && davor != 0) return true;
            }
        }

        for (int x = 0; x < 10; x++){
            int davor = screenFeld [0][x];
            int counter = 0;
            int farben = 65535;

            for (int w = 0; w < 10; w++){
                if (w + x >= 10) break;
                    // y:w x:w+x
                farben = farbenCheckV2 (w + x, w, farben);
                if (farben == -1) return true;

                if (screenFeld [w][w + x] == davor) counter++;
                if (screenFeld [w][w + x] != davor){
                    counter = 1;
                    davor = screenFeld [w][w + x];
                }
                if (counter == 3 && davor != 0) return true;
            }
        }

        for (int x = 0; x < 10; x++){
            int davor = screenFeld [0][x];
            int counter = 0;
            int farben = 65535;
            for (int y = 0; y < 10; y++){

                farben = farbenCheckV2 (x, y, farben);
                if (farben == -1) return true;

                if (screenFeld [y][x] == davor) counter++;
                if (screenFeld [y][x] != davor){
                    counter = 1;
                    davor = screenFeld [y][x];
                }
                if (counter == 3 && davor != 0){
                    return true;
                }
            }
        }

        for (int y = 0; y < 10; y++){
            int davor = screenFeld [y][0];
            int counter = 0;
            int farben = 65535;

            for (int x = 0; x < 10; x++){
                farben = farbenCheckV2 (x, y, farben);
                if (farben == -1) return true;

                if (screenFeld [y][x] == davor) counter++;
                if (screenFeld [y][x] != davor){
                    counter = 1;
                    davor = screenFeld [y][x];
                }
                if (counter == 3 && davor != 0) return true;
            }
        }
        return false;
    }

    /**
     * Keeps the last two distinct colours of a line in one int: the low byte holds the first, the
     * next byte the second, and 255 means unset. Returns -1 when the first colour follows a run of
     * the second. Trace A,B,B,A: A gives (-,A), B gives (B,A), B keeps (B,A), and A matches the
     * first and returns -1. A,A stays (-,A); A,B,C shifts to (C,B) and drops A.
     */
    public int farbenCheckV2 (int x, int y, int farben){

        // An empty cell breaks the pattern and resets the state.
        if (screenFeld [y][x] == 0) return 65535;

        int firstColor = farben & 0xFF;
        int zweiteFarbe = (farben >> 8) & 0xFF;

        if (firstColor != 255){
            if (zweiteFarbe != 255 && zweiteFarbe != screenFeld [y][x]){
                if (screenFeld [y][x] == firstColor)return -1;
                firstColor = zweiteFarbe;
            }
            zweiteFarbe = screenFeld [y][x];
            if (zweiteFarbe == firstColor){
                firstColor = 255;
                zweiteFarbe = 255;
            }
        }
        if (firstColor == 255)firstColor = screenFeld [y][x];
        return (zweiteFarbe << 8) | firstColor;
    }

    /**
     * Counts the occupied cells; called after each successful move to update reifenLeft.
     */
    public int countSteine (){
        int counter = 0;
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++)
        if (screenFeld [y][x] != 0) counter++;
        return counter;
    }

    /**
     * Maps each queued rectangle back to panel coordinates by adding plusx/plusy, then scales it
     * by picFactor / 255, so a picFactor of 255 keeps the sizes. The queue is emptied afterwards.
     */
    public void doRepaints (){
        Rectangle rec;
        if (repaintRec != null){
            for (int t = 0; t < repaintRec.size(); t++){
                rec = (Rectangle) repaintRec.elementAt (t);
                if (rec != null){
                    repaint (0, (rec.x + plusx)*master.picFactor / 255, (rec.y + plusy)*master.picFactor / 255, rec.width*master.picFactor / 255, rec.height*master.picFactor / 255);
                }
            }
        } else return;
        repaintRec.removeAllElements();
    }

    /**
     * Draws into the host's offscreen graphics. The clip is scaled by 255 / picFactor back to the
     * unscaled frame, the inverse of doRepaints. The start picture covers the background on the
     * start screen. After the translation, only cells whose square meets the clip are drawn; the
     * test adds plusx/plusy because the clip is untranslated. master.drawRest then receives the
     * original graphics.
     */
    public void paint (Graphics g){
        screen = master.getOffScreenGraphics();
        Rectangle what = g.getClipRect();
        if (what == null){
            what = new Rectangle (0, 0, master.topWidth, master.topHeight);
        }
        what.x = what.x * 255 / master.picFactor;
        what.y = what.y * 255 / master.picFactor;
        what.height = what.height * 255 / master.picFactor;
        what.width = what.width * 255 / master.picFactor;

        screen.clipRect (what.x, what.y, what.width, what.height);

        if (workState != waitForStart) screen.drawImage (background, 0, 0, null);
        screen.translate (plusx, plusy);
        for (int y = 0; y < 10; y++){
            for (int x = 0; x < 10; x++) if (what.intersects (new Rectangle (x * raster + ofx + plusx, y * raster + plusy, raster, raster)))
                if (screenFeld [y][x] > 0){
                // The mark rim is drawn before the ring, 6 pixels in, so the ring lands on top of
                // it.
                if (istReifenMarked (x, y)) screen.drawImage (felge, x * 32 + ofx + 8 - 2, y * 32 + 8 - 2, this);
                int offy = getOffy (x, y);
                // Falling rings shift down by fall[offy] times the rows to drop, and rings at or
                // right of the gap shift left the same way during a column shift. Fading cells
                // draw a fade frame and use neither offset.
                int fallWert = fall [offy] * azDerScrollZeilen;
                int oofx = 0;
                if (x >= abXspalteScrollen && workState == scrollenV) oofx = fall [offx] * azDerScrollZeilenV;
                if (getFadeWert (x, y) == 0) screen.drawImage (reifen [getReifen (x, y) - 1], x * raster - oofx + ofx, y * raster + fallWert, null);
                else
                    screen.drawImage (fadeKugel [getReifen (x, y) - 1][getFadeWert (x, y) - 1], x * raster + ofx, y * raster, null);
            }
            // The left strip is drawn whenever the clip touches the area left of plusx + 64.
            if (what.intersects (new Rectangle (0, 0, plusx + 64, 392))) paintLinkenRand();
        }

        screen = master.getOffScreenGraphics();
        master.drawRest (g);
    }

    /**
     * Positions subtract plusx/plusy because screen is translated. Each background crop is drawn
     * before its text so that the old value is covered. The overlays depend on workState: the
     * start picture with a red tick when sound is on, game over, get ready, and the won message
     * with the final score.
     */
    public void paintLinkenRand (){
        paintLeftBackground = false;

        if (workState != waitForStart){

            if (pfeilPressed == false) screen.drawImage (pfeil, pfeilPosx - plusx, pfeilPosy - plusy, null);
            else screen.drawImage (pfeil, pfeilPosx - plusx - 1, pfeilPosy - plusy - 1, null);

            screen.drawImage (scoreImg [3], scorePosx - plusx + scarax + 95, scorePosy - plusy + scaray, null);
            screen.drawImage (scoreImg [0], scorePosx - plusx + scarax, scorePosy - plusy + scaray, null);
            screen.drawImage (scoreImg [2], scorePosx - plusx + scarax + 95, scorePosy - plusy + scaray, null);
            screen.drawImage (levelImg [3], levelPosx - plusx + scarax + 95, levelPosy - plusy + scaray, null);
            screen.drawImage (levelImg [0], levelPosx - plusx + scarax, levelPosy - plusy + scaray, null);
            screen.drawImage (levelImg [2], levelPosx - plusx + scarax + 95, levelPosy - plusy + scaray, null);
            screen.drawImage (leftImg [3], leftPosx - plusx + scarax + 160, leftPosy - plusy + scaray, null);
            screen.drawImage (leftImg [0], leftPosx - plusx + scarax, leftPosy - plusy + scaray, null);
            screen.drawImage (leftImg [2], leftPosx - plusx + scarax + 160, leftPosy - plusy + scaray, null);
            screen.drawImage (javazzaImg [1], javazzaPosx - plusx + scarax, javazzaPosy - plusy + scaray, null);
            screen.drawImage (javazzaImg [0], javazzaPosx - plusx + scarax, javazzaPosy - plusy + scaray, null);
        }
        if (workState == waitForStart){
            screen.drawImage (startImage, -plusx, -plusy, this);
            if (soundOn){
                screen.setColor (Color.red);
                screen.drawLine (startButtonPosx + 120 - plusx, startButtonPosy - 77 - plusy, startButtonPosx + 126 - plusx, startButtonPosy - 93 - plusy);
                screen.drawLine (startButtonPosx + 120 - plusx, startButtonPosy - 77 - plusy, startButtonPosx + 116 - plusx, startButtonPosy - 85 - plusy);
            }
        }

        if (workState == gameOver){

            screen.drawImage (gameOverImg [1], gameOverPosx - plusx + scarax, gameOverPosy - plusy + scaray, null);
            screen.drawImage (gameOverImg [0], gameOverPosx - plusx + scarax, gameOverPosy - plusy + scaray, null);
        }

        if (workState == nextLevel && level != 4){
            screen.drawImage (readyForImg [1], readyForPosx - plusx + scarax, readyForPosy - plusy + scaray, null);
            screen.drawImage (readyForImg [0], readyForPosx - plusx + scarax, readyForPosy - plusy + scaray, null);
        }

        if (workState == gameGewonnen){

            screen.drawImage (gameGewonnenImg [1], gameGewonnenPosx - plusx + scarax, gameGewonnenPosy - plusy + scaray, null);
            screen.drawImage (gameGewonnenImg [0], gameGewonnenPosx - plusx + scarax, gameGewonnenPosy - plusy + scaray, null);
            screen.drawImage (gameGewonnenImg [2], gameGewonnenPosx - plusx + scarax, gameGewonnenPosy - plusy + scaray + 100, null);
            screen.drawImage (gameGewonnenImg [3], gameGewonnenPosx - plusx + scarax, gameGewonnenPosy - plusy + scaray + 100, null);
        }
    }

    /**
     * Clears both marks and empties markVector; called on every outcome of a pair so that the next
     * click starts a new one.
     */
    public void restoreMarkVector (int sx, int sy, int dx, int dy){
        clearMarkReifen (sx, sy);
        clearMarkReifen (dx, dy);
        repaintRec.addElement (new Rectangle (sx * 32 + ofx, sy * 32, 34, 34));
        repaintRec.addElement (new Rectangle (dx * 32 + ofx, dy * 32, 34, 34));
        markVector.removeAllElements();
    }

    /**
     * Any key acts like a click on the start, end or next-level screen; in play it changes
     * nothing.
     */
    public boolean keyDown (Event e, int k){
        checkKey();
        return false;
    }

    /**
     * Returns true only in play. On the start, game over or won screen it restarts at level 1, and
     * on the get-ready screen it builds the next level. The caller must stop handling the input
     * when false comes back.
     */
    public boolean checkKey (){
        if (workState == gameGewonnen || workState == gameOver || workState == waitForStart){
            reStart();
            return false;
        } else if (workState == nextLevel){
            nextLevel();
            return false;
        } else if (workState == waitForStart){
            workState = 0;
            buttonRectangels();
            doRepaints();
            return false;
        } else{
            return true;
        }
    }

    /**
     * Leaves the game: stops this panel, then tells the host.
     */
    public void pfeilPressed (){
        stop();
        master.sendLeave();
    }

    /**
     * Leaving happens only when the release falls inside the arrow box; the pressed look is
     * cleared in every case. Uses panel coordinates, like the arrow test in mouseDown.
     */
    public boolean mouseUp (Event e, int x, int y){
        x = master.convert (x);
        y = master.convert (y);
        if (workState != waitForStart && y >= pfeilPosy && y <= pfeilPosy + 28 && x >= pfeilPosx && x <= pfeilPosx + 95){
            pfeilPressed = false;
            repaintRec.addElement (new Rectangle (pfeilPosx - plusx, pfeilPosy - plusy, 95, 28));
            doRepaints();
            pfeilPressed();
        }

        pfeilPressed = false;
        return false;
    }

    /**
     * One fade step. The frame rises from 1; at 17 it is held at 16, the direction bit is set, and
     * the ring is copied to its target and the source emptied, so it reappears there and counts
     * down. The target bits are cleared before the copy, while the direction bit goes with it.
     * Returns true on reaching 0, about 32 ticks after the start.
     */
    public boolean incDecFadeWert (int x, int y){
        int fadeWert = getFadeWert (x, y);
        if (getFadeAdder (x, y)) fadeWert--;
        else fadeWert++;
        if (fadeWert == 17){
            fadeWert--;
            setFadeAdder (x, y, true);
            int dx = getFadeDestinationx (x, y), dy = getFadeDestinationy (x, y);
            setFadeDestinationx (x, y, 0);
            setFadeDestinationy (x, y, 0);
            screenFeld [dy][dx] = screenFeld [y][x];
            screenFeld [y][x] = 0;
            repaintRec.addElement (new Rectangle (dx * 32 + ofx, dy * 32, 34, 34));
            setFadeWert (dx, dy, fadeWert);
            return false;
        }
        if (fadeWert <= 0){
            fadeWert = 0;
            setFadeWert (x, y, fadeWert);
            setFadeAdder (x, y, false);
            return true;
        }
        setFadeWert (x, y, fadeWert);
        return false;
    }

    /**
     * Lowers the fade frame by one and stops at 0.
     */
    public void decFadeWert (int x, int y){
        int fadeWert = getFadeWert (x, y);
        fadeWert--;
        if (fadeWert < 0) fadeWert = 0;
        setFadeWert (x, y, fadeWert);
    }

    /**
     * 0 means the ring is not falling; continueScrolling raises it up to 25.
     */
    public int getOffy (int x, int y){
        return (screenFeld [y][x] >> 22) & 0xFF;
    }

    /**
     * wert is not masked, so it must fit in 8 bits; the game stores 0 to 25.
     */
    public void setOffy (int x, int y, int wert){
        screenFeld [y][x] = (screenFeld [y][x] & ~(0xFF << 22)) | (wert << 22);
    }

    public void incOffy (int x, int y){
        int offy = getOffy (x, y);
        offy++;
        setOffy (x, y, offy);
    }

    /**
     * Sleeps 33 ms, about 30 ticks a second; an interrupt just ends the sleep early.
     */
    public void threadBremse (){
        int delay = 33;

        try{
            Thread.sleep (delay);
        } catch (Exception e){
        }
    }

    /**
     * Steps every cell that has a fade frame; one returning true means the fade ended, so falling
     * may start. A ring moved to a target later in scan order is stepped again in the same pass.
     */
    public void checkFadeWert (){
        if (workState == fading){
            boolean fertig;
            for (int y = 0; y < 10; y++){
                for (int x = 0; x < 10; x++){
                    if (getFadeWert (x, y) > 0){
                        fertig = incDecFadeWert (x, y);
                        if (fertig) workState = fadeReady;
                        repaintRec.addElement (new Rectangle (x * 32 + ofx, y * 32, 34, 34));
                    }
                }
            }
        }
    }

    /**
     * A set bit 13 means the fade counts down.
     */
    public void setFadeAdder (int x, int y, boolean minus){
        if (minus) screenFeld [y][x] = screenFeld [y][x] | 8192;
        else screenFeld [y][x] = screenFeld [y][x] & ~8192;
    }

    public boolean getFadeAdder (int x, int y){
        if (((screenFeld [y][x] >> 13) & 1) == 1) return true;
        return false;
    }

    /**
     * getReifen masks out the mark bit, so a marked ring keeps its colour for every comparison.
     */
    public void markReifen (int x, int y){
        screenFeld [y][x] = screenFeld [y][x] | 16;
    }

    public void clearMarkReifen (int x, int y){
        screenFeld [y][x] = screenFeld [y][x] & ~16;
    }

    public boolean istReifenMarked (int x, int y){
        if (((screenFeld [y][x] >> 4) & 1) == 1) return true;
        return false;
    }

    // Aufbau eines Feldes: Bits 0-3 Reifenfarbe, Bit 4 markiert, Bits 8-12 Fadewert,
    // Bit 13 Faderichtung, Bits 14-17/18-21 Fadeziel x/y, Bits 22-29 Fallversatz
    public int getReifen (int x, int y){ //x,y(10 mal 10 Reifen Abfrage)
        // Colour checks and sprite lookups use this mask; reifen is indexed by the result minus
        // one, so drawing needs a non-empty cell, which paint checks first.
        return screenFeld [y][x] & 15;
    }

    /**
     * 0 means not fading; 1 to 16 select the fadeKugel frame at that value minus one.
     */
    public int getFadeWert (int x, int y){
        return (screenFeld [y][x] >> 8) & 31;
    }

    /**
     * Masked to 5 bits; incDecFadeWert never stores more than 16.
     */
    public void setFadeWert (int x, int y, int wert){
        screenFeld [y][x] = (screenFeld [y][x] & ~(31 << 8)) | ((wert & 31) << 8);
    }

    public int getFadeDestinationx (int x, int y){
        return (screenFeld [y][x] >> 14) & 15;
    }

    public int getFadeDestinationy (int x, int y){
        return (screenFeld [y][x] >> 18) & 15;
    }

    /**
     * Targets are 0 to 9 and fit the 4 bits; wert is not masked.
     */
    public void setFadeDestinationx (int x, int y, int wert){
        screenFeld [y][x] = (screenFeld [y][x] & ~(15 << 14)) | (wert << 14);
    }

    public void setFadeDestinationy (int x, int y, int wert){
        screenFeld [y][x] = (screenFeld [y][x] & ~(15 << 18)) | (wert << 18);
    }
}
