/*
 * Renders a board of 37 hexagonal tiles (land, sea and harbour) and up to four players' streets,
 * villages and cities, which sit on 54 corner points, and turns mouse clicks on it into messages.
 * The constructor precomputes pixel positions for tiles (brettCoor) and corners (crossFeld). The
 * setter methods fill in tile types and numbers, pieces, the robber position and card counts, and
 * paintComponent draws everything from that state. mouseDown acts only while activity is 1, and
 * what a click sends depends on status and stock.selected. A background thread started by go()
 * flips blinkFlag every two seconds, so the tile whose number equals diceValue blinks.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Sound;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.JPanel;

class Board extends JPanel implements Runnable {
    static final private long serialVersionUID = 863500725492236146L;
    SiedlerBoard sboard;
    int feldx[] = new int[6];
    int feldy[] = new int[6];
    /**
     * Top-left pixel of each of the 37 tiles, filled column by column in the constructor.
     */
    int brettCoor[][] = new int[37][2];
	Color piecesCol[] = {Color.white, Color.orange, Color.blue,
			Color.red};
    Color tileCol[] = {Color.white, Color.green.darker(), 
    			Color.orange.darker(), Color.green, Color.yellow, Color.gray,
				Color.white};
    // 1. coor 0=type 1=nr
    int landFeld[][] = new int[37][4];
    // 1. coor 0=x 1=y
    int crossFeld[][] = new int[54][4];
    /**
     * Vertical lift of each harbour icon, indexed by harbour type: type -1 uses index 0 and type
     * -6 uses index 5.
     */
    int hafenH[] = { 40, 31, 35, 47, 34, 46 };
    int raeuber = 0; //position
    /**
     * Pairs of corner indices, one pair per harbour tile in ascending tile order. Both paint
     * passes take two entries per harbour tile, so these nine pairs cover nine harbour tiles.
     */
    int hafenAn[] = { 1, 4, 2, 6, 7, 11, 15, 20, 21, 27, 37, 42, 38, 43, 48,
						52, 50, 53 };

	/**
	 * For each corner index, its adjacent corners (up to three), padded with -1. For example,
	 * corner 4 joins corners 0, 1 and 8. mouseDown uses these pairs to find street midpoints.
	 */
	int connFeld[][] =
		new int[][] {
		{ 3, 4, -1 },
		{ 4, 5, -1 },
		{ 5, 6, -1 },
		{ 0, 7, -1 }, {0, 1, 8}, {1,2,9}, {2,10,-1},
		{3, 11, 12},{4,12,13}, {5,13,14},{6, 14,15},
		{7, 16, -1},{7,8,17},{8,9,18},{9,10, 19},{10, 20, -1},
		{11, 21, 22},{12,22,23},{13,23,24}, {14, 24,25},{15, 25, 26},
		{16, 27, -1},{16, 17, 28},{17, 18, 29},{18,19,30},
						{19, 20, 31},{20, 32, -1},
		{21, 33, -1},{22, 33, 34},{23, 34,35},{24, 35, 36},{25,36,37},
						{26,37,-1},
		{27, 28, 38}, {28,29,39},{29,30,40},{30,31,41},
						{31,32, 42},
		{33, 43, -1},{34, 43,44},{35,44,45}, {36,45,46}, {37,46,-1},
		{38,39,47},{39,40,48},{40,41,49},{41,42,50},
		{43, 51, -1},{44,51,52},{45,52,53},{46,53,-1},
		{47, 48, -1},{48, 49, -1},{49,50,-1}
	};    

    boolean lookMode=false, blinkFlag=true, bFlag=true, loadFlag=false;

    int diceValue = 0, activity;
    String headUp[];
    int picNr=-1;
    volatile boolean quit;

    MediaTracker mt;
    Image tile[];
    Stock stock;
    Pieces player[]= new Pieces[4];
    int iAm=0, currentPlayer=-1, status=0;
    int anzSpieler=0;
    String spielerName[]= new String[4];
    Sound snd;
    volatile Thread animThread;
    /**
     * Tiles step 56 px down and 48 px (tWidth2) across, and their centres lie 32/28 px from the
     * top-left. This gives a panel of 356 by 392 px.
     */
    int tHeight=56, tHeight2=tHeight/2, tHeightC=tHeight2;
    int tWidth=64, tWidthO=tWidth/4,tWidth2=tWidthO+tWidth/2;
    int tWidthC=tWidth/2, width=5*tWidth+tWidthC+4, height=7*tHeight;
    int xOff=2;


    public Board(Image tl[], Stock stck, Sound snd, SiedlerBoard master) {
        int c=0,t=0;

              sboard=master;
              stock=stck;
              tile=tl;
	      this.snd=snd;

	  // The six 60-degree hexagon vertex offsets: 0 degrees gives (64, 32), and 60 degrees gives
	  // (48, 59) after truncation.
	  for (t=0;t<360;t+=60) {
 	      feldx[t/60] = (int)( (Math.cos(Math.PI*t/180)+1)*(tWidthC) );
	      feldy[t/60] = (int)( (Math.sin(Math.PI*t/180)+1)*(tWidthC) );
	  }

        for (int p=0;p<4;p++) {
          player[p]= new Pieces();
        }

        // The columns run from -3 to 3 and hold 7-|x| tiles each (4+5+6+7+6+5+4 = 37). Each column
        // starts |x|*28 px lower so that neighbouring columns interlock.
        for (int x=-3;x<=3;x++) {
            int s=Math.abs(x);
            t=s*tHeight2;
            for (int y=s;y<7;y++) {
                brettCoor[c][0] = (x+3)*tWidth2+xOff;
                brettCoor[c][1] = t;
                t+=tHeight;
		// The first and last tile of every column and every tile in the outer columns become -7,
		// 18 in all. The 19 tiles inside start as type 1 until setField overwrites them.
		if (x==-3 || x==3 || y==6 || y==s) 
		    landFeld[c++][0]=-7;
		else
		    landFeld[c++][0]=1;
            }
        }
        c=0;
        t=54;
        // Corners are filled from both ends at once: c counts up from 0 on the left, t counts down
        // from 54 on the right. Ring x contributes 3+x plus 4+x corners per side, so the two
        // indices meet at 27.
        for (int x=0; x<3; x++) {
            int oy=(4-x)*tHeightC;
            t-=3+x;
            for (int y=0;y<3+x;y++) {
                crossFeld[c][0]=tWidth2*(x+1)+xOff;
                crossFeld[c++][1]=oy + y*tHeight+tHeightC;
                crossFeld[t+y][0]=(6-x)*tWidth2+tWidthO+xOff;
                crossFeld[t+y][1]=oy+y*tHeight+tHeightC;
            }
            t-=4+x;
            for (int y=0;y<4+x;y++) {
                crossFeld[c][0]=tWidth2*(x+1)+tWidthO+xOff;
                crossFeld[c++][1]=oy + y*tHeight;
                crossFeld[t+y][0]=(6-x)*tWidth2+xOff;
                crossFeld[t+y][1]=oy+y*tHeight;
            }
        }
	for (t=0;t<54;t++) crossFeld[t][2]=0;
        resetPieces();
        setSize(width+4,height+4);
    }

    public void go() {
    	if (animThread==null) {
    	    quit=false;
    	    animThread=new Thread(this);
    	    animThread.setName("Siedler Anim");
	    animThread.start();
	}
    }

    public void stop() {
	if (animThread==null) return;
    	quit=true;
    	animThread=null;
    }

    public void run() {
	while (!quit && animThread==Thread.currentThread()) {
	    try {
	    blinkFlag=!blinkFlag;
	    sboard.repaint(0,0,390,390);
	    Thread.sleep(2000);
	    } catch (Exception ex) {
	        ;
	    }
	}
    }


  public void setCurrentPlayer(int playerNr) {
 	currentPlayer=playerNr;
 	activity=0;
 	// Only the seat this client occupies can click, and only when that seat is nonzero.
 	if (currentPlayer==iAm && iAm!=0)
	    activity=1;
  }


  public void setField(int nr, int typ, int value) {
	landFeld[nr][0]=typ;
	landFeld[nr][1]=value;
    }


  public void resetCards() {
	int p,c;

	for (p=0;p<4;p++) {
		for (c=0;c<5;c++) { 
			player[p].card[c]=0;
		    player[p].specialCard[c]=0;
		}
		player[p].ritter=0;
	    }
	}

  public void doSkip() {
	sboard.trade.clearSend();
	sboard.trade.setStatus(-1,-1);
	Data dat = sboard.master.makeData(106);
	sboard.master.sendDataObject(dat);
    }

  public void setCard(int who, int cnr) {
		player[who].card[cnr-1]++;
    }



  public void setSpecialCard(int who, int cnr) {
	// Codes below 10 count only code 1, as a ritter. Other codes lose 20 or 10: 23 becomes 3 and
	// 13 becomes 3, and both increment specialCard[2].
	if (cnr<10) {
	    if (cnr==1)
		player[who].ritter++;
		return;
	}
	if (cnr>20) 
		cnr -= 20;
	if (cnr>10)
		cnr -= 10;

	player[who].specialCard[cnr-1]++;
    }

    public void resetPieces() {
	for (int p=0;p<4;p++) {
		player[p].villages=0;
		player[p].cities=0;
		player[p].streets=0;
	    }
	}

    public void setPiece(int who, int what, int where) {
	// Pieces are appended at the current count, which is then incremented. Nothing is ever removed
	// except by resetPieces.
	if (what==1) player[who].city[player[who].cities++]=where;
	if (what==2) player[who].village[player[who].villages++]=where;
    }
  
    public void setStreet(int who, int from, int to) {
	player[who].street[player[who].streets][0]=from;
	// The count advances only after both ends of the street are stored.
	player[who].street[player[who].streets++][1]=to;
    }

    public void setRaeuber(int where) {
	raeuber=where;
    }

    public boolean mouseDown(int x,int y) {
	boolean right=false;
	// A click in the 40 by 40 px top-left corner leaves the game, whatever the activity.
	if (x<40 && y<40) {
		lookMode=false;
		sboard.master.sendLeave();
		return true;
	} else

	if (activity==1) {
		for (int t=0;t<54;t++) {
		    	// Because of the trailing "&& status==2", this whole test holds exactly when
		    	// status is 2. The corner search then ends once the click lies 40 px or more
		    	// across, or 36 px or more down, from the robber tile's centre.
		    	if (( (stock.selected>0 && stock.selected<3) || 
				status==2 || status==3 || status==5) && status==2) {
		            int 
				rx=brettCoor[raeuber][0]+tWidthC, 
				ry=brettCoor[raeuber][1]+tHeightC;
			    if (Math.abs(x-rx)>=8+tWidthC || Math.abs(y-ry)>=8+tHeightC)
				break;
		    	}
			if (Math.abs(x-crossFeld[t][0])<8 &&
			    Math.abs(y-crossFeld[t][1])<8) {
				Data dat = sboard.master.makeData(100);
				int sel=stock.selected;
				// Status 5 always sends piece type 1, and status 3 always sends type 2, overriding
				// the stock selection.
				if (status==5) sel=1;
				if (status==3) sel=2;
				dat.v.addElement(new Integer(sel));
				dat.v.addElement(new Integer(t));
				sboard.master.sendDataObject(dat);
				right=true;
				break;
			    } else
			if (stock.selected==3 && (status==14 || status==15 
							|| status==10) 
				|| status==4) {
			    for (int j=0;j<3;j++) {
				if (connFeld[t][j]<0) continue;
				// Midpoint of the edge from corner t to its neighbour: start plus half the
				// difference.
				int 
				    vx=(-crossFeld[t][0]+crossFeld[connFeld[t][j]][0])/2
					+crossFeld[t][0],
				    vy=(-crossFeld[t][1]+crossFeld[connFeld[t][j]][1])/2
					+crossFeld[t][1];
				if (Math.abs(x-vx)<8 && Math.abs(y-vy)<8) {
			    	    Data dat = sboard.master.makeData(100);
				    dat.v.addElement(new Integer(3));
			    	    dat.v.addElement(new Integer(t));
				    dat.v.addElement(new Integer(connFeld[t][j]));
				    sboard.master.sendDataObject(dat);
				    right=true;
				    // Setting t to 54 makes the outer loop end after this break leaves the inner
				    // loop.
				    t=54;
				    j=3;
				    break;
				 }
			    }
			}  
		}
		if (status==1) {
		    for (int t=0;t<37;t++) {
			// Only land tiles (type 0 or higher) are valid, and the robber's current tile is
			// excluded. Status becomes 7 locally so that later clicks are not read as robber
			// moves.
			if (landFeld[t][0]>=0 && t!=raeuber) {
			    if (Math.abs(x-brettCoor[t][0]-tWidthC)<8 &&
				Math.abs(y-brettCoor[t][1]-tHeightC)<8) {
				Data dat = sboard.master.makeData(100);
				dat.v.addElement(new Integer(4));
				dat.v.addElement(new Integer(t));
				sboard.master.sendDataObject(dat);
				right=true;
				status=7;
				break;
			    }
			}
		    }
		}
	}

	// Any click that sent nothing plays sound 1, and the method still returns false.
	if (!right) {
	    	snd.play(1);

	}
	return(false);
    }


    protected void paintComponent(Graphics g) {
  	int fromPos=0, toPos=0;
	bFlag=!bFlag;
	g.drawImage(tile[15],2,-15,this);
	for (int c=0,t=0;t<37;t++) {
		if (landFeld[t][0]==0) {
		    g.drawImage(tile[5],brettCoor[t][0],brettCoor[t][1],this);
		}
		if (landFeld[t][1]>0) {
		    g.drawImage(tile[landFeld[t][0]-1],brettCoor[t][0],
				brettCoor[t][1],this);
		    int nf=landFeld[t][1];
		    // Since the animation thread flips blinkFlag every two seconds, the disc of the rolled
		    // number alternates between blue and white.
		    if (nf==diceValue && blinkFlag) {
			g.setColor(Color.blue);
		    } else {
			g.setColor(Color.white);
		    }
		    g.fillOval(brettCoor[t][0]+tWidthC-8, brettCoor[t][1]+tHeightC-8, 16,16);
		    if (nf==6 || nf==8) g.setColor(Color.red); else 
			g.setColor(Color.black);
		    // Two-digit numbers start 3 px further left so that they stay centred on the 16 px
		    // disc.
		    if (nf<10) 
		    	g.drawString(""+nf, brettCoor[t][0]+tWidthC-4, brettCoor[t][1]+tHeightC+5);
		    else
		    	g.drawString(""+nf, brettCoor[t][0]+tWidthC-7, brettCoor[t][1]+tHeightC+5);
		}
		// Harbour types -1 to -6 pick a colour from tileCol and draw a thick line from the tile
		// centre to both harbour corners.
		if (landFeld[t][0]<0 && landFeld[t][0]>-7) {
		    g.setColor(tileCol[-landFeld[t][0]]);
	 	    fromPos=hafenAn[c++];
		    toPos=hafenAn[c++];
		    int tx=brettCoor[t][0]+tWidthC, ty=brettCoor[t][1]+tHeightC;
		    g.drawLine(tx,ty,crossFeld[toPos][0], crossFeld[toPos][1]);
		    g.drawLine(tx,ty, crossFeld[fromPos][0], crossFeld[fromPos][1]);
		    g.drawLine(tx+1,ty, crossFeld[toPos][0]+1, crossFeld[toPos][1]-1);
		    g.drawLine(tx-1,ty, crossFeld[fromPos][0]-1, crossFeld[fromPos][1]+1);
		    g.drawLine(tx-1,ty, crossFeld[toPos][0]-1, crossFeld[toPos][1]-1);
		    g.drawLine(tx+1,ty, crossFeld[fromPos][0]+1, crossFeld[fromPos][1]+1);
		}
	}
	for (int p=0;p<4;p++)
	    for (int x=0;x<player[p].streets;x++) {
		fromPos=player[p].street[x][0];
		toPos=player[p].street[x][1];	
		g.setColor(piecesCol[p]);
		g.drawLine(crossFeld[fromPos][0], crossFeld[fromPos][1], 
					crossFeld[toPos][0], crossFeld[toPos][1]);
		g.drawLine(crossFeld[fromPos][0], crossFeld[fromPos][1]+1, 
					crossFeld[toPos][0], crossFeld[toPos][1]+1);
		g.drawLine(crossFeld[fromPos][0], crossFeld[fromPos][1]-1, 
					crossFeld[toPos][0], crossFeld[toPos][1]-1);
		g.setColor(Color.black);
		g.drawLine(crossFeld[fromPos][0], crossFeld[fromPos][1]+2, 
					crossFeld[toPos][0], crossFeld[toPos][1]+2);
		g.drawLine(crossFeld[fromPos][0], crossFeld[fromPos][1]-2, 
					crossFeld[toPos][0], crossFeld[toPos][1]-2);
	    }
	for (int p=0;p<4;p++) {
	    for (int x=0;x<player[p].cities;x++) {
		fromPos=player[p].city[x];		
		// clipRect lets only a 20 px window of image 16 show. Shifting the image left by p*40
		// selects player p's column, and the extra 22 px offset for cities selects a different
		// picture within it.
		g.clipRect(crossFeld[fromPos][0]-10, crossFeld[fromPos][1]-12, 20,20);
		g.drawImage(tile[16],
			crossFeld[fromPos][0]-30-p*40, crossFeld[fromPos][1]-12,this);
		// A clip can only be narrowed, so a fresh context is taken after each piece. It is moved
		// down 16 px, and it is also what the robber, harbour and name drawing below use.
		g=sboard.newG();
		g.translate(0,16);
	    }
	    for (int x=0;x<player[p].villages;x++) {
		fromPos=player[p].village[x];		
		g.clipRect(crossFeld[fromPos][0]-8, crossFeld[fromPos][1]-13, 20,20);
		g.drawImage(tile[16],
			crossFeld[fromPos][0]-8-p*40, crossFeld[fromPos][1]-13,this);
		g=sboard.newG();
		g.translate(0,16);
	    }
	}
        g.drawImage(tile[7], brettCoor[raeuber][0]+tWidthC-9, brettCoor[raeuber][1]+tHeightC-30, this);

	// This pass walks hafenAn in the same order as the first one, so that c stays in step. Types
	// -1 to -6 map to images 8 to 13.
	for (int c=0,t=0;t<37;t++) {
		if (landFeld[t][0]<0 && landFeld[t][0]>-7) {
 	    	    fromPos=hafenAn[c++];
		    toPos=hafenAn[c++];
		    int tx=brettCoor[t][0]+tWidthC, ty=brettCoor[t][1]+tHeightC;
		    g.drawImage(tile[-landFeld[t][0]+7], tx-14,
			ty+10-hafenH[-landFeld[t][0]-1], this);
		}
        }

	// draw NAMES
	for (int t=0;t<anzSpieler;t++) {
	    g.setColor(Color.black);
	    // Name anchors for players 0 to 3: top-left, top-right, bottom-left, bottom-right. Each
	    // name is drawn in black 1 px down-right first as a shadow, then in the player's colour,
	    // clipped to 85 by 12 px.
	    int arr[]={6,46,260,46,6,338,260,338};
	    sboard.drawClippedString(g, spielerName[t], arr[t*2]+1, arr[t*2+1]+1, 85,12);
	    g.setColor(piecesCol[t]);
	    sboard.drawClippedString(g, spielerName[t], arr[t*2], arr[t*2+1], 85,12);
	}

    }
}
