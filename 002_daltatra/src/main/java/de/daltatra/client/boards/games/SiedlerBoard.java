/*
 * Game client panel that applies server messages to five shared parts (Stock, Board, Dice, Hand,
 * Trade) and paints them together into one off-screen image. construct must run before start,
 * getData and painting, because it builds those parts around the image arrays that loadImages
 * later fills. getData reads each message's Data vector front to back with one running index, so
 * field order must match the sender exactly. Mouse presses are routed to a part by screen region,
 * while run polls the hover index set by mouseMoved and shows a cost overlay once the pointer
 * rests.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

public class SiedlerBoard extends LocalPanel implements ClientPanel, Runnable {

	private static final long serialVersionUID = -828522923399855612L;
	static Font smallerFont = new Font("Helvetica", 0, 10);
    static Font smallFont = new Font("Helvetica", 0, 12);


    /**
     * Each array is passed by reference to a part in construct and filled later in loadImages, so
     * the parts see the loaded images without being rebuilt.
     */
    Image wuerfel[] = new Image[10];
    Image karten[] = new Image[10];
    Image tile[] = new Image[17];

    Image smTypes[] = new Image[9];
    Image figuren[] = new Image[4];  // stocks
    Image action[] = new Image[9];
    Image kosten[] = new Image[4];
    String backGr = "999";

    Image bgImg;
    Graphics backG;
    Graphics oriG;

    Dice dice;
    Hand hand;
    Stock stock;
    Board board;
    Trade trade;

    /**
     * Index 0 to 3 of the cost strip under the pointer, or -1 when none; written by mouseMoved and
     * read by the run thread and by paintOffScreen.
     */
    int hoover = -1;
    boolean showkosten = false;

    public SiedlerBoard() {
    }

    /**
     * Stock is built first because Board takes it, and Board in turn is handed to Dice and Trade,
     * so this order cannot be changed freely.
     */
    public void construct(Client master) {
    	super.construct(master);
    	stock=new Stock(figuren,this);
    	board=new Board(tile,stock,master.snd,this);
    	dice=new Dice(wuerfel,action,board,this);
    	hand=new Hand(karten,this);
    	trade=new Trade(smTypes,board,this);
    }
    
    public void init(String params) {
        // An empty parameter string keeps the default backGr.
        if (params.length() > 0)
            backGr = params;
        super.init(params);
    }
    
  
    protected boolean localInit() {
    	loadImages(0);
    	return true;
    }

    public void start() {
        super.start();
        board.go();
        // The local player index starts at 0, the spectator value, until a message of type 105
        // sets it.
        board.iAm = 0;
    }

    public void stop() {
        board.stop();
        super.stop();
    }

    public void getData(int typ, Data dat) {
        // Single cursor into dat.v; every case consumes values strictly in the order the message
        // was packed.
        int c = 0;
        switch (typ) {
            case 100: // stats
                int act = ((Integer) dat.v.elementAt(c++)).intValue();
                // act packs the player count in bits 16 to 18 and the current player in bits 0 to
                // 2, so act = 0x30002 gives 3 players with player 2 current.
                board.anzSpieler = (act >> 16) & 0x7;
                for (int i = 0; i < board.anzSpieler; i++) {
                    board.spielerName[i] = (String) dat.v.elementAt(c++);
                }
                int stat = ((Integer) dat.v.elementAt(c++)).intValue();
                board.setCurrentPlayer(act & 0x7);
                board.status = stat;
                // Some statuses preselect a stock entry, so the next click on the board uses the
                // matching piece type.
                if (stat == 3) stock.selected = 2;
                if (stat == 5) stock.selected = 1;
                if (stat == 4 || stat == 14 || stat == 15) stock.selected = 3;
                repaint();
                break;
            case 101: // dice
                int a = ((Integer) dat.v.elementAt(c++)).intValue();
                int b = ((Integer) dat.v.elementAt(c++)).intValue();
                dice.changeValue(a, b);
                // Two 3-bit fields at bits 25 and 28 are each raised by one and summed, so fields
                // 2 and 3 give a diceValue of 7.
                board.diceValue = ((b >> 25) & 7) + ((b >> 28) & 7) + 2;
                break;
            case 102: // board
                board.setRaeuber(((Integer) dat.v.elementAt(c++)).intValue());
                // 37 fields follow the robber position, each sent as two consecutive values.
                for (int i = 0; i < 37; i++) {
                    board.setField(i,
                            ((Integer) dat.v.elementAt(c++)).intValue(),
                            ((Integer) dat.v.elementAt(c++)).intValue());
                }
                repaint();
                break;
            case 103: // city street
                // Pieces are cleared first because this message carries the full set for every
                // player, not a delta.
                board.resetPieces();
                int anz = ((Integer) dat.v.elementAt(c++)).intValue();
                for (int p = 0; p < anz; p++) {
                    int to = ((Integer) dat.v.elementAt(c++)).intValue();   // city
                    // iAm is 1-based while p is 0-based, so p + 1 matches the local player; with
                    // one city placed the stock shows 4 - 1 = 3 left.
                    if (p + 1 == board.iAm) stock.amount[0] = 4 - to;
                    for (int t = 0; t < to; t++) {
                        board.setPiece(p, 1, ((Integer) dat.v.elementAt(c++)).intValue());
                    }
                    to = ((Integer) dat.v.elementAt(c++)).intValue();      // settler
                    if (p + 1 == board.iAm) stock.amount[1] = 5 - to;
                    for (int t = 0; t < to; t++) {
                        board.setPiece(p, 2, ((Integer) dat.v.elementAt(c++)).intValue());
                    }
                    to = ((Integer) dat.v.elementAt(c++)).intValue();      // strasse
                    if (p + 1 == board.iAm) stock.amount[2] = 15 - to;
                    for (int t = 0; t < to; t++) {
                        // Each street takes two consecutive values, unlike cities and settlers,
                        // which take one.
                        board.setStreet(p, ((Integer) dat.v.elementAt(c++)).intValue(),
                                ((Integer) dat.v.elementAt(c++)).intValue());
                    }
                    to = ((Integer) dat.v.elementAt(c++)).intValue();      // points
                    if (p + 1 == board.iAm) stock.amount[3] = to;
                }
                // With iAm 0 nobody matched above, so the stock counts are zeroed for a spectator.
                if (board.iAm == 0)
                    for (int i = 0; i < 4; i++) stock.amount[i] = 0; // spectator

                repaint();
                break;
            case 104: // Cards
                board.resetCards();
                int anz2 = ((Integer) dat.v.elementAt(c++)).intValue();
                for (int p = 0; p < anz2; p++) {
                    int ca = ((Integer) dat.v.elementAt(c++)).intValue();
                    int so = ((Integer) dat.v.elementAt(c++)).intValue();
                    // ca holds five 5-bit counts, each 0 to 31; card[2] reads bits 10 to 14, so ca
                    // = 0x0C00 yields card[2] = 3.
                    for (int t = 0; t < 5; t++)
                        board.player[p].card[t] = (ca >> (5 * t)) & 0x1f;

                    for (int t = 0; t < 5; t++)
                        board.player[p].specialCard[t] = (so >> (5 * t)) & 0x1f;

                    board.player[p].ritter = ((Integer) dat.v.elementAt(c++)).intValue();
                }
                // Only a seated player (iAm above 0) has a hand; board.player is indexed iAm - 1.
                if (board.iAm > 0)
                    hand.showCards(board.player[board.iAm - 1]);
                break;
            case 105:
                board.iAm = ((Integer) dat.v.elementAt(c++)).intValue();
                break;
            case 106:   // Trade types
                int anz3 = ((Integer) dat.v.elementAt(c++)).intValue();
                for (int p = 0; p < anz3; p++) {
                    // Each player sends exactly 8 trade values, so the vector holds anz3 * 8
                    // entries after the count.
                    for (int u = 0; u < 8; u++)
                        trade.setTypes(p, u, ((Integer) dat.v.elementAt(c++)).intValue());
                }
                repaint();
                break;
            case 107:
                int anz4 = ((Integer) dat.v.elementAt(c++)).intValue();
                dice.laengsteStr = ((Integer) dat.v.elementAt(c++)).intValue();
                dice.ritterMacht = ((Integer) dat.v.elementAt(c++)).intValue();
                // Points come as two values per player, after the longest-road and largest-army
                // holders.
                for (int p = 0; p < anz4; p++) {
                    dice.setSiegPunkte(p,
                            ((Integer) dat.v.elementAt(c++)).intValue(),
                            ((Integer) dat.v.elementAt(c++)).intValue());
                }
                break;
            case 108:
                trade.setStatus(((Integer) dat.v.elementAt(c++)).intValue(),
                        ((Integer) dat.v.elementAt(c++)).intValue());
                break;
            case 123: // clear board
                board.setCurrentPlayer(0);
                board.status = 0;
                board.iAm = 0;
                for (int p = 0; p < 11; p++) dice.statistik[p] = 0;
                for (int p = 0; p < 4; p++) {
                    // Fresh Pieces objects drop all cards and piece data for the four player
                    // slots.
                    board.player[p] = new Pieces();
                    dice.setSiegPunkte(p, 0, 0);
                }
                board.diceValue = 0;
                stock.selected = 2;
                repaint();
                break;
        }
    }

    public void mouseMoved(MouseEvent e) {
        int x = master.convert(e.getX());
        int y = master.convert(e.getY());
        // The cost strip spans x 390 to 569 at y 20 to 59, split into 50-pixel slots of which only
        // the first 31 pixels count; x = 455 gives offset 65, remainder 15, slot 1, while x = 425
        // gives remainder 35 and no slot.
        if ((x >= 390) && (x < 570) && (y >= 20) && (y < 60)) {
            // Kosten
            x -= 390;
            if (x % 50 <= 30) {
                hoover = x / 50;
                return;
            }
        }
        hoover = -1;
    }

    public void run() {
        int samecnt = 0;
        int lasthoover = -1;
        // Samples hoover every 250 ms; eight equal samples in a row (about two seconds) show the
        // overlay, and the check is == 8 so repaint fires once, not every tick.
        while (!quit) {
            try {
                Thread.sleep(250);
                if ((hoover == lasthoover) && (hoover != -1)) {           // same
                    samecnt++;
                    if (samecnt == 8) {
                        showkosten = true;
                        repaint();
                    }
                } else {
                    samecnt = 0;
                    lasthoover = hoover;
                    // Any change of hover hides an overlay that is showing, repainting only if it
                    // was visible.
                    if (showkosten) {
                        showkosten = false;
                        repaint();
                    }
                    showkosten = false;
                }
            } catch (Exception e) {
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        trade.sendPressed = false;
        repaint();
    }

    public void mousePressed(MouseEvent e) {
        int x = master.convert(e.getX());
        int y = master.convert(e.getY());
        // The board is painted shifted down by 16, so that offset is removed before the board sees
        // the click.
        if ((x > 0) && (x < board.width)) {
            board.mouseDown(x, y - 16);
        }
        // Right of the board, clicks above y 74 go to the stock; below y 82 the area splits into
        // dice (left), trade (right of dice) and hand (below dice), each given coordinates local
        // to its own area.
        if (x > board.width) {
            x -= board.width;
            if (y < 74) stock.mouseDown(x, y);
            if (y > 82) {
                y -= 82;
                if ((x < dice.width) && (y < dice.height)) dice.mouseDown(x, y - 10);
                if ((x > dice.width) && (y < trade.height)) trade.mouseDown(x - dice.width, y);
                if (y > dice.height) hand.mouseDown(x, y - dice.height - 10);
            }
        }
    }

    /**
     * Disposes the previous copy and clones oriG, so each part starts from untranslated
     * coordinates; it only works while paintOffScreen has oriG set.
     */
    public Graphics newG() {
        if (backG != null) backG.dispose();
        backG = oriG.create();
        return backG;
    }

    protected boolean paintOffScreen(Graphics osg) {
        oriG = osg;
        newG();
        backG.drawImage(bgImg, 0, 0, null);
        newG();
        backG.translate(0, 16);
        board.paintComponent(backG);
        newG();
        stock.paintComponent(backG);
        newG();
        backG.translate(board.width, 91);
        dice.paintComponent(backG);
        newG();
        backG.translate(board.width + dice.width, 82);
        trade.paintComponent(backG);
        newG();
        backG.translate(board.width, dice.height + 82 + 14);
        if (board.iAm > 0) hand.paintComponent(backG);
        newG();
        // kpos holds the left edge of each cost image, drawn at y 3 in a 15-pixel-high band above
        // the strip.
        if ((hoover != -1) && (showkosten)) { // 15 height !
            int kpos[] = {355, 415, 485, 525};
            backG.drawImage(kosten[hoover], kpos[hoover], 3, this);
        }
        // Cleared so newG cannot reuse a Graphics after this paint pass ends.
        oriG = null;
        return true;
    }

    public void loadImages(int set) {
    	// With set 0 the per-set images come from "set0/"; other images are loaded without that
    	// prefix.
    	String setDir="set"+set+"/";
        tile[15] = master.baseImage[0];
        // Every image is registered under ID 0 so one waitForID blocks until all of them,
        // including the cropped cost images, are loaded.
        MediaTracker mediaTracker = new MediaTracker(this);
        
        bgImg = getImageLocal("bg.jpg");
        mediaTracker.addImage(bgImg, 0);
        
        for (int t = 0; t < 6; t++) {
            wuerfel[t] = getImage(setDir+"w" + (t + 1) + ".gif");
            mediaTracker.addImage(wuerfel[t], 0);
        }
        wuerfel[6] = getImageLocal("pfeil.gif");
        mediaTracker.addImage(wuerfel[6], 0);
        wuerfel[7] = getImageLocal(setDir+"pokal.gif");
        mediaTracker.addImage(wuerfel[7], 0);
        wuerfel[8] = getImage("abdeck.jpg");
        mediaTracker.addImage(wuerfel[8], 0);
        wuerfel[9] = getImage("licht.gif");
        mediaTracker.addImage(wuerfel[9], 0);
        for (int t = 0; t < 9; t++) {
            action[t] = getImageLocal("act" + t + ".gif");
            mediaTracker.addImage(action[t], 0);
        }
        for (int t = 0; t < 8; t++) {
            tile[t] = getImageLocal(setDir+"tile" + (t + 1) + ".gif");
            mediaTracker.addImage(tile[t], 0);
        }
        tile[16] = getImage(setDir+"houses.gif");
        mediaTracker.addImage(tile[16], 0);
        for (int t = 0; t < 6; t++) {
            tile[8 + t] = getImageLocal(setDir+"hvn" + (t + 1) + ".gif");
            mediaTracker.addImage(tile[8 + t], 0);
        }
        for (int t = 0; t < 6; t++) {
            smTypes[t] = getImageLocal(setDir+"sroh" + t + ".gif");
            mediaTracker.addImage(smTypes[t], 0);
        }
        smTypes[6] = getImageLocal(setDir+"send.gif");
        mediaTracker.addImage(smTypes[6], 0);
        smTypes[7] = getImageLocal(setDir+"no.gif");
        mediaTracker.addImage(smTypes[7], 0);
        smTypes[8] = getImageLocal(setDir+"advert.jpg");
        mediaTracker.addImage(smTypes[8], 0);
        figuren[0] = getImageLocal("stock.jpg");
        mediaTracker.addImage(figuren[0], 0);
        Image allkosten = getImageLocal(setDir+"kosten.gif");
        // Four cost images are cut from one 15-pixel-high strip: index 0 from x 100 (width 100), 1
        // from x 0 (width 80), 2 from x 0 (width 40) and 3 from x 40 (width 60).
        ImageFilter cropFilter0 = new CropImageFilter(100, 0, 100, 15);
        kosten[0] = createImage(new FilteredImageSource(allkosten.getSource(),
                cropFilter0));
        mediaTracker.addImage(kosten[0], 0);
        ImageFilter cropFilter1 = new CropImageFilter(0, 0, 80, 15);
        kosten[1] = createImage(new FilteredImageSource(allkosten.getSource(),
                cropFilter1));
        mediaTracker.addImage(kosten[1], 0);
        ImageFilter cropFilter2 = new CropImageFilter(0, 0, 40, 15);
        kosten[2] = createImage(new FilteredImageSource(allkosten.getSource(),
                cropFilter2));
        mediaTracker.addImage(kosten[2], 0);
        ImageFilter cropFilter3 = new CropImageFilter(40, 0, 60, 15);
        kosten[3] = createImage(new FilteredImageSource(allkosten.getSource(),
                cropFilter3));
        mediaTracker.addImage(kosten[3], 0);
        // Passing true starts loading any image not yet requested before the wait below.
        mediaTracker.checkID(0, true);
        try {
            mediaTracker.waitForID(0);
        } catch (Exception e) {
        }
    }
}
