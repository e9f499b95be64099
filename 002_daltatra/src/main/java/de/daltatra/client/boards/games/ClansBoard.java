/*
 * Draws a 60-region board covered in huts of five colours, updates it from game-state messages and
 * turns mouse gestures into move or choice messages. getData fills the per-region hut arrays, the
 * scores, the list of just-closed regions and the last move. paint renders these into master's
 * offscreen graphics and uses drawRegion to lay out each region's huts. The mouse handlers share
 * moveRegion, countRegion and the drag offsets: mouseDown picks a region, mouseDrag shifts it, and
 * mouseUp checks mayMove and sends the move. run animates another player's last move through
 * mOffX, mOffY and mStep, and localInit must fill clansImg before paint draws anything beyond
 * master.drawRest.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Vector;

	/**
	 * This board contains all parts of a graphical Clans implementation
	 */

public class ClansBoard extends LocalPanel  implements ClientPanel, Runnable {

	Font fontNamen = new Font("Helvetica",Font.BOLD,12);

	Graphics backG; 

    /**
     * Starts as 60 empty arrays, so drawRegion and mayMove see no huts before the first 4501
     * message arrives; each byte must be 0..4, because paint counts huts into a five-slot array
     * and drawRegion adds the byte to HUETTEN_IMGS_START.
     */
    byte[][] regions = new byte[60][0];
    /**
     * Holds 72 centres: only the first 60 are game regions, and the last 12 are typed WASSER so
     * that pos2region can map clicks near them to -1.
     */
    int[][] regioncenter = {{ 28, 28}, {100, 22}, { 60, 57}, { 35, 92},
		  { 90, 90}, {155, 40}, {222, 28}, {282, 29},
		  {340, 40}, {270, 70}, {390, 20}, {470, 27},
		  {408, 80}, {428, 52}, {468, 86}, { 55,135},
		  { 34,172}, { 90,190}, { 30,210}, { 38,245},
		  {140,118}, {225,110}, {184,142}, {145,172},
		  {215,170}, {290,110}, {370,100}, {278,160},
		  {330,140}, {370,170}, {470,130}, {424,190},
		  {470,182}, {470,222}, {440,252}, {150,230},
		  {215,220}, {170,260}, {140,288}, {220,280},
		  {280,215}, {360,212}, {320,240}, {278,262},
		  {350,265}, { 25,298}, { 94,300}, { 62,324},
		  { 32,360}, {102,360}, {152,350}, {245,330},
		  {334,340}, {215,367}, {290,367}, {385,303},
                  {460,290}, {435,330}, {390,360}, {475,360},
                  {180, 90}, {315, 75}, { 95,150}, {245,135},
                  {400,140}, {170,190}, {300,180}, { 95,220},
                  {230,240}, {395,245}, {200,320}, {295,305}
		  };
    static final int STEPPE=0, WALD=1, WASSER=2, GEBIRGE=3, GRAS=4;
    static final int[] regiontyp = {
	    STEPPE, GEBIRGE, GRAS, GEBIRGE, WALD,
	    GRAS, STEPPE, GRAS, GEBIRGE, WALD,
	    WALD, GRAS, STEPPE, GEBIRGE, WALD,
	    GRAS, STEPPE, GEBIRGE, WALD, STEPPE,
	    STEPPE, GRAS, WALD, GRAS, GEBIRGE,
	    GEBIRGE, GRAS, WALD, STEPPE, GEBIRGE,
	    GEBIRGE, STEPPE, GRAS, GEBIRGE, WALD,
	    STEPPE, GRAS, GEBIRGE, WALD, STEPPE,
	    STEPPE, WALD, GRAS, WALD, GEBIRGE,
	    GRAS, GEBIRGE, STEPPE, WALD, GRAS,
	    STEPPE, GRAS, WALD, WALD, GEBIRGE,
	    GRAS, STEPPE, WALD, STEPPE, GEBIRGE,
	    WASSER, WASSER, WASSER, WASSER, WASSER,
	    WASSER, WASSER, WASSER, WASSER, WASSER,
	    WASSER, WASSER};

    // bit j of neighbours[i] is set if regions i and j are adjacent
    static final long neighbours[]={14L, 53L, 27L, 32789L, 1081390L, 1049170L, 672L, 832L,
	    67114624L, 35652064L, 14592L, 25600L, 1140876544L, 23552L, 1073756160L, 1245208L,
	    425984L, 34369011712L, 720896L, 105827994566656L, 12615728L, 54526464L, 28311552L,
	    34381889536L, 68868374528L, 471859712L, 1912606976L, 1168549871616L, 771751936L,
	    2201506283520L, 6509580288L, 2230698639360L, 11811160064L, 23622320128L,
	    108103993980354560L, 481044856832L, 1821217128448L, 927712935936L,
	    1196990206050304L, 2261076943044608L, 15462016483328L, 23092428537856L,
	    29686813949952L, 2275439313682432L, 40547806988992512L, 492581209767936L,
	    1865046599139328L, 949978046398464L, 738871813865472L, 1618481116086272L,
	    11892592643932160L, 32660443147272192L, 344542963679887360L, 21392098230009856L,
	    15762598695796736L, 508924367258779648L, 756604754578112512L, 972777519512027136L,
	    761108337025613824L, 504403158265495552L
    };
    
    /**
     * numallregions is derived as 72; moveRegion is the region being dragged and countRegion is
     * the region whose hut counts are overlaid, with -1 meaning none.
     */
    int numregions = 60,
    numallregions = regioncenter.length,
    moveRegion = -1,
    countRegion = -1;

    /**
     * Holds 19 offsets: a centre, a ring of 6 at distance 10 and an outer ring of 12. Hut i of a
     * region is drawn at entry i, so at most 19 huts are shown per region.
     */
    int clusterpos[][] = {{0,0},{10,0},{5,-9},{-5,-9},{-10,0},
	    {-5,9},{5,9},{15,9},{20,0},{15,-9},
	    {10,-18},{0,-18},{-10,-18},{-15,-9},{-20,0},
	    {-15,9},{-10,18},{0,18},{10,18}};
    /**
     * Pixel offsets inside the counter image clansImg[2] where the count for each of the five
     * colours is written.
     */
    int z_off[][] = {{37,69},{69,69},{82,42},{23,40},{54,23}};

    String picsDir = "";
    String[] imageNames = {
	    "bg.jpg","phasen.gif","zaehler.gif","where.gif",
	    "gelb.gif","weiss.gif","blau.gif",
	    "rot.gif","gruen.gif","grau.gif"
    	};

    /**
     * Hut images for colours 0..4 sit at clansImg[4..8]; paint uses index 0 as background, 1 for
     * the epoch strip, 2 for the counter, 3 as the closed-region marker and 9 for trail dots.
     */
    static final int HUETTEN_IMGS_START=4;
    Image[] clansImg;

    int hutSize = 8;

    String[] spielerName=new String[4];
    boolean iAmPlaying = false;
    int anzSpieler = 0, 
    	iAmId = -1;
    int currentPlayer=-1, epoche=0;
    int[] spielerPunkte=new int[4],
    		clanPunkte=new int[5];

    Color[] col={Color.yellow, Color.white, new Color(121,202,239), 
	    	Color.red, new Color(142,211,70)};

    /**
     * Each value indexes col, or is -1 when the player has no colour.
     */
    int[] spielerFarbe = new int[4];
    /**
     * Integer region numbers decoded from the closed-region mask; while this is non-empty,
     * mouseDown accepts only choice clicks.
     */
    Vector justClosed = new Vector();
    int lastvon=-1, lastnach=-1;
    byte[] lastregion=new byte[0];
    byte[] autoMove=new byte[0];
    /**
     * From-region of this client's own last sendMove; getData compares it with lastvon so it does
     * not animate its own move again.
     */
    int mylast=-1;

    /**
     * ceX/ceY hold the drag displacement added to the dragged region, and ceOffX/ceOffY hold the
     * press point; mStep is the animation distance in pixels, with -1 meaning idle.
     */
    int ceX=100, ceY=100, ceOffX=-1, ceOffY=-1;
    int mOffX=-1, mOffY=-1, mStep=-1;

    /**
     * the constructor of the board
     */
    public ClansBoard() {
    }

    /**
     * the method that gets called if this board receives data from the server
     *
     * @param typ 4500 for the player setup, 4501 for the game state
     * @param dat for 4500: the number of players, the own id and the four 
     * player names; for 4501:
     * 
     * <ol>
     * <li>the epoch (round) number</li>
     * <li>one array of bytes (the huts) for each of the 60 regions</li>
     * <li>a bit mask (Long) of the regions just closed</li>
     * <li>an array of integers containing the points for every clan</li>
     * <li>an array of integers containing the points for every player</li>
     * <li>the colour of each of the four players (-1 for none)</li>
     * <li>the current player</li>
     * <li>the from region in the last move (-1 for nothing)</li>
     * <li>the to region in the last move</li>
     * <li>an array of bytes describing the moved huts</li>
     * </ol>
     */
    public void getData(int typ, Data dat) {
	// Message elements are read by position, and cnt steps past each one, so the read order must
	// match the sender's order exactly.
	switch (typ) {
	case 4500: 
	    anzSpieler = ((Integer)dat.v.elementAt(0)).intValue();
	    iAmId = ((Integer)dat.v.elementAt(1)).intValue();
	    for (int i=0;i<4;i++) spielerName[i]=(String)dat.v.elementAt(i+2);
	    // Resetting mylast means no region is treated as this client's own move after a new setup.
	    mylast = -1; 
	    repaint();
	    break;
		
	case 4501: 
	    int cnt=0;
	    long toClose;
	    epoche = ((Integer)dat.v.elementAt(cnt++)).intValue();
	    regions = new byte[numregions][];
	    for (int i=0; i<numregions; i++) regions[i] = (byte[])dat.v.elementAt(cnt++);
	    toClose = ((Long)dat.v.elementAt(cnt++)).longValue();
	    justClosed = new Vector();
	    // For example, toClose = 5 has bits 0 and 2 set, which gives justClosed = [0, 2].
	    for (int j=0; j<numregions; j++) {
		if ((toClose & (1L<<j)) != 0) justClosed.addElement(new Integer(j));
	    }
	    clanPunkte = (int[])dat.v.elementAt(cnt++);
	    spielerPunkte = (int[])dat.v.elementAt(cnt++);
	    for (int i=0;i<4;i++) spielerFarbe[i]=((Integer)dat.v.elementAt(cnt++)).intValue();
	    currentPlayer = ((Integer)dat.v.elementAt(cnt++)).intValue();
	    lastvon=((Integer)dat.v.elementAt(cnt++)).intValue();
	    lastnach=((Integer)dat.v.elementAt(cnt++)).intValue();
	    lastregion = (byte[])dat.v.elementAt(cnt++);
	    // Animates only when a move exists, its from-region differs from the one this client last
	    // sent, and huts were moved; setting mStep to 0 wakes the run loop.
	    if (lastvon!=-1 && lastvon!=mylast && lastregion.length>0) {
		autoMove = lastregion;
		mOffX=0;  
		mOffY=0;  
		mStep=0; 
	    }
	    // True only when this client has an id and that id is the current player; mouseDown
	    // accepts moves and choices only while this holds.
	    iAmPlaying = (iAmId!=-1 && currentPlayer==iAmId);
	    repaint();
	    break;
		
	}
    }

    /**
     * loading of the bitmaps for the clans board
     */
    protected boolean localInit() {
	// checkID(5, true) starts loading, and waitForID blocks until every image with ID 5 has
	// finished or failed; exceptions are printed, and true is returned in every case.
	MediaTracker tracker = new MediaTracker(this);
	clansImg = new Image[imageNames.length];
	for (int i=0;i<imageNames.length;i++) {
	    clansImg[i]=getImage(picsDir+imageNames[i]);
	    tracker.addImage(clansImg[i], 5);
	}
	try {
	    tracker.checkID(5, true);
	    tracker.waitForID(5);
	}	
	catch (Exception ex) {
	    ex.printStackTrace();
	}
	return true;
    }

    /** 
     * computes the number of the region next to (x,y)
     */
    public int pos2region(int x,int y) {
	// Finds the nearest centre by squared distance over all 72 centres, with ties going to the
	// lower index; for example, (30,30) picks region 0 at (28,28) with d = 8.
	int dist = Integer.MAX_VALUE, reg=-1;
	for (int i=0;i<numallregions;i++) {
	    int dx=regioncenter[i][0]-x, dy=regioncenter[i][1]-y;
	    int d=dx*dx+dy*dy;
	    if (d<dist) {
		dist=d;
		reg=i;
	    }
	}
	// A click nearest one of the 12 extra centres counts as no region.
	if (reg>=numregions) return -1;
	return reg;
    }

    /**
     * test for neighbourness of region r1 and r2
     */
    public boolean areNeighbours(int r1, int r2) {
	// r1 must index neighbours (0..59); Java masks a long shift count to 6 bits.
	if ((neighbours[r1] & (1L<<r2)) != 0) return true;
	return false;
    }

    /** 
     * decides whether a move from region from to region to is allowed
     */
    public boolean mayMove(int from, int to) {
	// Requires adjacent regions and a non-empty target, and a source of 7 or more huts may not
	// land on a smaller target: 8 onto 5 is refused, 8 onto 8 is allowed and 3 onto 1 is allowed.
	if (from == -1 || to == -1) return false;
	if (!areNeighbours(from, to)) return false;
	int tocnt = regions[to].length;
	if (tocnt==0) return false;
	int fromcnt = regions[from].length;
	if (fromcnt>=7 && fromcnt>tocnt) return false;
	return true;
    }

    /**
     * sends a move from region from to region to
     */
    public synchronized void sendMove(int from, int to) {
	// mylast is set before sending so the state update that echoes this move is not animated.
	mylast = from;
	Data dat = master.makeData(4500);
	// Packs type 1 into the top byte, from into bits 8-15 and to into the low byte; for example,
	// from 3 to 15 gives 16777216+768+15 = 16777999.
	dat.v.addElement(new Integer((1<<24) | (from << 8) | to));
	master.sendDataObject(dat);
    }

    /**
     * send a choice (of the user) to the server
     */
    public synchronized void sendChoice(int which) {
	Data dat = master.makeData(4500);
	// Type 2 goes in the top byte and the region in the low bits; for example, choice 12 gives
	// 33554444.
	dat.v.addElement(new Integer((2<<24) | which));
	master.sendDataObject(dat);
    }

    /**
     * catches a dragging and translates the positions
     */
    public boolean mouseDrag(Event ev, int x, int y) {
	// The call on master.to sees the event first, and when it returns true the drag ends with only
	// a repaint.
	if (master.to.mouseDrag(x,y)) {
	    repaint();
	    return true;
	}
	x=master.convert(x);
	y=master.convert(y);
	// Stores the displacement from the press point, which drawRegion adds to the dragged region's
	// position.
	if (moveRegion != -1) {
	    ceX=x-ceOffX;
	    ceY=y-ceOffY;
	    repaint();
	}
	return true;
    }

    /**
     * handles mouseUps (moving a region)
     */
    public boolean mouseUp(Event ev, int x, int y) {
	x=master.convert(x);
	y=master.convert(y);
	if (moveRegion != -1) {
	    int r = pos2region(x, y);
	    // A region dropped off any region gets r = -1, which mayMove rejects.
	    if (mayMove(moveRegion, r)) {
		sendMove(moveRegion, r);
		moveRegion = -1;
	    }
	    else {
		moveRegion = -1;
		repaint();
	    }
	}
	// Releasing the button always clears the count overlay.
	if (countRegion!=-1) {
	    countRegion=-1;
	    repaint();
	}
	return false;
    }

    /**
     * handles mouseDowns (starting to move a region or counting the 
     * huts in a region)
     */
    public boolean mouseDown(Event ev, int x, int y) {
	if (master.to.mouseDown(x,y)) {
	    repaint();
	    return true;
	}
	x=master.convert(x);
	y=master.convert(y);
	int r = pos2region(x, y);
	// Shift- or meta-clicks show hut counts whether or not it is this player's turn.
	if (ev.shiftDown() || ev.metaDown()) {
	    countRegion = r;
	    repaint();
	    return true;
	} 
	else if (x<493 && iAmPlaying) {
	    if (r==-1) return true;
	    // While closed regions are pending, only a click on one of them does anything, and it
	    // sends a choice instead of starting a drag.
	    if (justClosed.size()>0) {
		if (justClosed.contains(new Integer(r))) sendChoice(r);
		return true;
	    }
	    if (regions[r].length==0) return true;
	    // Records the press point and zeroes the displacement, so the region first draws in place.
	    moveRegion=r;
	    ceOffX=x;
	    ceOffY=y;
	    ceX=0;
	    ceY=0;
	    return true;
	}
	else {
	    moveRegion=-1;
	    // A click right of x 600 and below y 345 calls master.sendLeave.
	    if (x>600 && y>345) master.sendLeave();
	    return false;
	}
    }

public void run() {
    int x,y,x1,y1,len;
    // Loops until the inherited quit flag is set, stepping the animation every 30 ms and polling
    // every 250 ms while idle.
    while (!quit) {
	if (mStep != -1) {
	    int von=lastvon, nach=lastnach;
	    if (von==-1 || nach==-1) {
		mStep=-1;
		continue;
	    }
	    x = regioncenter[von][0];
	    y = regioncenter[von][1];
	    x1 = regioncenter[nach][0];
	    y1 = regioncenter[nach][1];
	    // Subtracting 12 stops the huts short of the target centre. For example, region 0 to
	    // region 2 gives sqrt(32²+29²) = 43, so len = 31; steps 0, 3, …, 30 make 11 frames, and
	    // the last offset is (30, 28).
	    len = (int)java.lang.Math.sqrt((x-x1)*(x-x1)+(y-y1)*(y-y1))-12;
	    // A len of 0 or less ends the animation at once, so no division by zero can occur.
	    if (mStep >= len) {
		mStep=-1;
		repaint();
		continue;
	    }
	    mOffX = mStep*(x1-x)/len;
	    mOffY = mStep*(y1-y)/len;
	    repaint();
	    mStep+=3;
	    try {Thread.sleep(30);} catch (Exception e) {}
	} else {
	    try {Thread.sleep(250);} catch (Exception e) {}
	}
    }
}

public void drawRegion(Graphics g, int rnr) {
   // Subtracting hutSize centres the cluster on the region centre.
   int x0=regioncenter[rnr][0]-hutSize, y0=regioncenter[rnr][1]-hutSize;
       if (moveRegion==rnr) {
	   x0+=ceX;
       	   y0+=ceY;
       }
   int positions;
   // While the animation runs, the source region draws only the moved huts, shifted along the
   // trail, and the target draws its huts minus that many, so the moved huts are not shown twice.
   if (mStep!=-1 && rnr==lastvon) {
       	x0+=mOffX;
       	y0+=mOffY;
       	positions=autoMove.length;
   }
   else 
	positions=regions[rnr].length;
   if (mStep!=-1 && rnr==lastnach) positions-=autoMove.length;
   if (positions<=0) return;
   // Huts beyond 19 have no cluster slot and are not drawn.
   if (positions>19) positions=19;
   int[][] pos=new int[positions][3];
   for (int i=0;i<positions;i++) {
	pos[i][0]=clusterpos[i][0];
	pos[i][1]=clusterpos[i][1];
	if (mStep!=-1 && rnr==lastvon) pos[i][2]=(int)autoMove[i];
	else pos[i][2]=(int)regions[rnr][i];
   }
   // Sorts by y and then x so that huts lower on screen are painted over those above them.
   for (int i=0;i<positions-1;i++) {
	for (int j=i+1;j<positions;j++) {
	   if (pos[i][1]>pos[j][1] || (pos[i][1]==pos[j][1] && 
			pos[i][0]>pos[j][0])) {
	      int[] tmp=pos[i];
	      pos[i]=pos[j];
	      pos[j]=tmp;
	   }
	}
   }
   for (int i=0;i<positions;i++) {
	int c=pos[i][2];
	g.drawImage(clansImg[HUETTEN_IMGS_START+c], 
	      x0+pos[i][0], y0+pos[i][1], this);
   }
}

public void paint(Graphics g) {
    // Images are null until localInit runs, so only master.drawRest is drawn.
    if (clansImg == null) {
	master.drawRest(g);
	return;
    }
    backG=master.getOffScreenGraphics();

    backG.drawImage(clansImg[0],0,0,this);

    java.awt.Shape orig_s=backG.getClip();

    backG.setClip(6,6,487,376);
    
    int x,y,x1,y1,len;
    
    // Draws a dot every 10 px from the last move's source to its target; (len+9)/10 rounds up, so
    // len 43 gives dots at 0, 10, 20, 30 and 40, and len 0 gives none.
    if (lastvon!=-1) {
	x = regioncenter[lastvon][0];
	y = regioncenter[lastvon][1];
	x1 = regioncenter[lastnach][0];
	y1 = regioncenter[lastnach][1];
	len = (int)java.lang.Math.sqrt((x-x1)*(x-x1)+(y-y1)*(y-y1));
	for (int i=0;i<(len+9)/10;i++) {
            backG.drawImage(clansImg[9],
		x+(i*10)*(x1-x)/len-6, y+(i*10)*(y1-y)/len-6, this);
	}
    }

    // The dragged region is drawn last so that it stays on top of its neighbours.
    for (int i=0; i<numregions; i++) {
	if (i==moveRegion) continue;
	drawRegion(backG, i);
    }
    if (moveRegion!=-1) {
    	drawRegion(backG, moveRegion);
    }
    
    for (int i=0; i<justClosed.size(); i++) {
	int r = ((Integer)justClosed.elementAt(i)).intValue();
    	backG.drawImage(clansImg[3],
		regioncenter[r][0]-20, regioncenter[r][1]-20, this);
    }
    
    int px0=526, py0=96;
    
    // The clip window moves down 18 px per epoch, plus 1 px every 4 and every 10 epochs; for
    // example, epoch 5 starts at y = 96+90+1 = 187.
    backG.setClip(px0, py0+epoche*18+(epoche/4)+(epoche/10), 52, 220);
    backG.drawImage(clansImg[1], px0, py0, this);

    backG.setClip(orig_s);
    	
    backG.setFont(fontNamen);
    for (int i=0;i<4;i++) {
	String s=spielerName[i];
	if (s==null || s.length()==0) continue;
	// The current player's name is wrapped in asterisks.
	if (i==currentPlayer) s="*"+s+"*";
	if (spielerFarbe[i]!=-1) backG.setColor(col[spielerFarbe[i]]);
	else backG.setColor(Color.gray.brighter());
	drawClippedString(backG, s, 510,26+18*i,74,15);
	backG.setColor(Color.gray.brighter());
	drawClippedString(backG, ""+spielerPunkte[i], 586,26+18*i,14,15);
    }

    backG.setColor(Color.black);
    // Two-digit scores are shifted 4 px left.
    backG.drawString(""+clanPunkte[0],532-(clanPunkte[0]>9?4:0),375);
    backG.drawString(""+clanPunkte[1],564-(clanPunkte[1]>9?4:0),375);
    backG.setColor(Color.white);
    backG.drawString(""+clanPunkte[2],578-(clanPunkte[2]>9?4:0),347);
    backG.drawString(""+clanPunkte[3],518-(clanPunkte[3]>9?4:0),347);
    backG.drawString(""+clanPunkte[4],549-(clanPunkte[4]>9?4:0),338);

    if (countRegion!=-1) {
	x=regioncenter[countRegion][0];
	y=regioncenter[countRegion][1];
	
	// Keeps the 105 by 89 counter inside the map by moving it left 115 px or up 89 px.
	if (x+105>493) x-=115;
	if (y+89>382) y-=89;
	backG.drawImage(clansImg[2], x, y, this);
	int[] sum=new int[5];
	for (int i=0;i<regions[countRegion].length;i++)
	    sum[regions[countRegion][i]]++;
	backG.setColor(Color.black);
	for (int i=0;i<5;i++) {
	    backG.drawString(""+sum[i],x+z_off[i][0], y+z_off[i][1]);
	    // The first two counts are drawn in black and the rest in white.
	    if (i==1) backG.setColor(Color.white);
	}
    }

    // The offscreen image is handed to master.drawRest together with the component's Graphics.
    master.drawRest(g);
  }

}
