/*
 * Client board for a card-turning game on an 8 by 8 grid. It cuts image sheets into card faces,
 * covers, shadows and buttons, draws them off screen and animates cards as they flip. Server
 * messages reach getNioData, which replaces the grid, marks cards to turn or clears them, and
 * updates players and scores. Clicks in mousePressed only send card indexes or text commands, so a
 * card starts turning only once the server answers. The run thread advances each turning card's
 * progress and queues its cell in repaintRec, and doRepaints flushes that queue. localInit must
 * run before painting because it fills the image arrays and schattenCrop.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.media.LocalManager;
import de.daltatra.client.util.CropImage;
import de.daltatra.client.util.Dim;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class TurnItBoard extends LocalPanel implements ClientPanel, Runnable{

	private static final long serialVersionUID = -7867452588792653349L;

	/**
	 * Pending dirty areas as Rectangles in unscaled 610 by 392 board coordinates; doRepaints
	 * scales them and empties the queue while holding its lock.
	 */
	Vector repaintRec=new Vector();
	CropImage schattenCrop;
	/**
	 * Graphics of the current off-screen paint; drawKnoepfe draws through it, so it is valid only
	 * after paintOffScreen has set it.
	 */
	Graphics screen;
    FilteredImageSource filter;
    Image Bild;
    Image deckel;
    Image masterDeckel;
    Image boden;
    Image masterSchatten;
    /**
     * Card faces come from an 8 by 4 sheet, so there are 32 faces; covers and shadows have one
     * tile for each of the 64 grid cells.
     */
    Image[] karte=new Image[32];
    Image[] deckel2=new Image[64];
    Image[] schatten=new Image[64];
    Image[] knoepfe=new Image[3];
    Image userKnoepfe;
    Image userKnopfOn;
    Image userKnopfOff;
    Image next;
    Image nextSchatten;
    Image nextSchatten2;
    Image reset;
    Image resetSchatten;
    Image resetSchatten2;
    Image join;
    Image joinSchatten;
    Image joinSchatten2;
    Image start;
    Image startSchatten;
    Image startSchatten2;
    
    int nextPosx=510; 
    int nextPosy=260;
    boolean nextState=false;
    int resetPosx=10; 
    int resetPosy=50;
    boolean resetState=false;
    int joinPosx=10; 
    int joinPosy=120;
    boolean joinState=false;
    int startPosx=10; 
    int startPosy=190;
    boolean startState=false;
    
    
    /**
     * Number of cards currently turned, which is also the slot in dreh and drehI that the next
     * turned card uses.
     */
    int azKartenGeklickt=0;
    int[] welcheKarteGeklickt=new int[2];
    int picSize=44;
    int grap=3;
    double tempCounter=0;
    
    int[] dstart=new int[2];
    
    int brettPosy=10;
    int brettPosx=100;
    
 	
    int currentPlayer=-1;
    
    int spielerAnz=0;
    String[] spieler=new String[6];
    int[] punkteSp=new int[6];
    
	String[] localStrings;
	FontMetrics fm;
	
	boolean beideUmdrehen=false;
	/**
	 * One byte per grid cell, row-major. -1 marks an empty cell; otherwise the value is split into
	 * a state (value >> 6) and a face index (low 6 bits).
	 */
	byte[] stapel=new byte[64];
	/**
	 * Grid indexes of the up to two cards being turned, -1 when a slot is free; drehI holds each
	 * slot's flip progress from 0 to 44.
	 */
	int[] dreh=new int[2];
	int[] drehI=new int[2];
	Font textFont;
	MediaTracker tracker=new MediaTracker(this);
	
	int grafikSet=1;
	
	
	/**
	 * Every image is registered under tracker ID 1, so each call blocks until all images added so
	 * far have loaded. Any exception is ignored.
	 */
	public void loadPics(){
		try{
			tracker.checkID(1,true);
			tracker.waitForID(1);
		} catch (Exception e){}
	}
	
	/**
	 * Loads the face sheet karten<grafikSet>.jpg and cuts it into 44-pixel tiles, 8 per row. After
	 * 32 tiles tempy is 4*44, so the loop ends by its count.
	 */
	public void getKarten(){
		Image src=getImage("karten/karten"+grafikSet+".jpg");
		tracker.addImage(src,1);
		loadPics();
		src=LocalManager.sheet(src,8*picSize,4*picSize);
  		
		CropImage crop=new CropImage(src);
		int tempy=0;
	    int tempx=0;
  		for (int t=0;t<32;t++){
  			karte[t]=crop.croppingNew(tempx,tempy,picSize,picSize);
  			tracker.addImage(karte[t],1);
  			
  			tempx+=picSize;
  			if (tempx>=picSize*8){
  				tempx=0; 
  				tempy+=picSize;
  				if (tempy==picSize*8) break;
  			}
  		}
  		loadPics();
	}
	
	   

    /**
     * Loads every sheet and waits for them before sizing and cutting them. It builds a darkened
     * copy of the background for shadows, then cover and shadow tiles, button halves, the four
     * buttons and their shadows, and finally the card faces. Always returns true.
     */
    protected boolean localInit(){
        localStrings=getStringsLocal("a",1);
        
        textFont=getFontLocal("textFont");
        
        welcheKarteGeklickt[0]=-1;
        welcheKarteGeklickt[1]=-1;
        dreh[0]=-1;
        dreh[1]=-1;
        
        Image knoepfe=getImage("knoepfe.gif");
        tracker.addImage(knoepfe,1);
        
        masterDeckel=getImage("masterDeckel.gif");
  		tracker.addImage(masterDeckel,1);
  		boden=getImage("boden.jpg");
  		tracker.addImage(boden,1);
  		userKnoepfe=getImage("userKnoepfe.gif");
  		tracker.addImage(userKnoepfe,1);
  		
  		loadPics();
  		knoepfe=LocalManager.sheet(knoepfe,4*74,60);
  		masterDeckel=LocalManager.sheet(masterDeckel,8*picSize,8*picSize);
  		boden=LocalManager.sheet(boden,610,392);
  		userKnoepfe=LocalManager.sheet(userKnoepfe,160,30);
  		    
  		int tempy=0;
  	    int tempx=0;
  	    
        // schattenCrop must exist before any createSchatten call below, because the button shadows
        // are cut from this background.
        schattenCrop=new CropImage(boden);
  		masterSchatten=createImage(new FilteredImageSource(boden.getSource(),new Dim(150)));
  		tracker.addImage(masterSchatten,1);
  		
  		tempy=0;
  	    tempx=0;
  		CropImage crop=new CropImage(masterDeckel);
  		for (int t=0;t<64;t++){
  			
  			deckel2[t]=crop.croppingNew(tempx,tempy,picSize,picSize);
  			tracker.addImage(deckel2[t],1);
  			
  			tempx+=picSize;
  			if (tempx>=picSize*8){
  				tempx=0; 
  				tempy+=picSize;
  				if (tempy==picSize*8) break;
  			}
  		}
  		loadPics();
  		
  		tempy=0;
  	    tempx=0;
  		crop=new CropImage(masterSchatten);
  		// Shadow tiles are cut from the darkened background at each cell's board position plus 10,
  		// with a 47 pixel pitch (picSize plus grap). The pitch matches the drawing grid, so 329
  		// plus 47 reaches 352 and wraps after 8 tiles per row.
  		for (int t=0;t<64;t++){
  			schatten[t]=crop.croppingNew(tempx+10+brettPosx,tempy+10+brettPosy,picSize,picSize);
  			tracker.addImage(schatten[t],1);
  			
  			tempx+=picSize+3;
  			if (tempx>=picSize*8){
  				tempx=0; 
  				tempy+=picSize+3;
  			}
  		}
  		tempy=0;
  	    tempx=0;
  	    
  	    // Left 80 pixels of the sheet show the active-player label background and the right 80
  	    // show the inactive one.
  	    crop=new CropImage(userKnoepfe);
		userKnopfOn=crop.croppingNew(0,0,80,30);
		userKnopfOff=crop.croppingNew(80,0,80,30);
		tracker.addImage(userKnopfOn,1);
		tracker.addImage(userKnopfOff,1);
		
		tempy=0;
  	    tempx=0;
  		crop=new CropImage(knoepfe);
  		// The button sheet holds four 74 by 60 buttons side by side, in the order reset, join,
  		// start, next.
  		for (int t=0;t<4;t++){
  			if (t==0){
  				reset=crop.croppingNew(tempx,tempy,74,60);
  				tracker.addImage(reset,1);
  			}
  			if (t==1){
  				join=crop.croppingNew(tempx,tempy,74,60);
  				tracker.addImage(join,1);
  			}
  			if (t==2){
  				start=crop.croppingNew(tempx,tempy,74,60);
  				tracker.addImage(start,1);
  			}
  			if (t==3){
  				next=crop.croppingNew(tempx,tempy,74,60);
  				tracker.addImage(next,1);
  			}
  			tempx+=74;
  		}
  		
  		// Each button gets two shadows cut from the background at offsets 5 and 4. drawKnoepfe
  		// uses them for the raised and pressed looks, so the offsets here must match the drawing
  		// offsets there.
  		nextSchatten=createSchatten(next,nextPosx+5,nextPosy+5,74,60);
  		tracker.addImage(nextSchatten,1);
  		nextSchatten2=createSchatten(next,nextPosx+4,nextPosy+4,74,60);
  		tracker.addImage(nextSchatten2,1);
  		resetSchatten=createSchatten(reset,resetPosx+5,resetPosy+5,74,60);
  		tracker.addImage(resetSchatten,1);
  		resetSchatten2=createSchatten(reset,resetPosx+4,resetPosy+4,74,60);
  		tracker.addImage(resetSchatten2,1);
  		joinSchatten=createSchatten(join,joinPosx+5,joinPosy+5,74,60);
  		tracker.addImage(joinSchatten,1);
  		joinSchatten2=createSchatten(join,joinPosx+4,joinPosy+4,74,60);
  		tracker.addImage(joinSchatten2,1);
  		startSchatten=createSchatten(start,startPosx+5,startPosy+5,74,60);
  		tracker.addImage(startSchatten,1);
  		startSchatten2=createSchatten(start,startPosx+4,startPosy+4,74,60);
  		tracker.addImage(startSchatten2,1);
  		
  		loadPics();
  		getKarten();
  		
  	    return true;
    }

    
    /**
     * Copies the top-left w by h pixels of pic as packed ARGB. If grabbing is interrupted or
     * aborted, the array is still returned, and pixels that were not grabbed stay 0.
     */
    public int[] buildArray(Image pic,int w,int h){
    	int[] pixels=new int[w*h];
    	int xx=0;
	    int yy=0;
	    PixelGrabber pg=new PixelGrabber(pic,xx,yy,w,h,pixels,0,w);
    	try{
	    	pg.grabPixels();
	    } catch (InterruptedException e){
	    	System.err.println("interrupted waiting for pixels!");
	    	return pixels;
	    }
	    if ((pg.getStatus() & ImageObserver.ABORT) !=0){
	    	System.err.println("image fetch aborted or errored");
	    	return pixels;
	    }
	    return pixels;
  	}
    
    /**
     * Builds a shadow shaped like a button. Where the button pixel has any alpha, the background
     * pixel from (tempx, tempy) is kept; elsewhere the result is fully transparent (0). The result
     * then goes through a Dim filter with 100.
     */
    public Image createSchatten(Image next,int tempx,int tempy,int picSizex, int picSizey){
		Image kuenftigerSchatten=schattenCrop.croppingNew(tempx,tempy,picSizex,picSizey);
  		int[] pixelskSchatten=buildArray(kuenftigerSchatten,picSizex,picSizey);
  		int[] pixelsNext=buildArray(next,picSizex,picSizey);
  		int[] pixelsDest=new int[picSizex*picSizey];
  		MemoryImageSource source=new MemoryImageSource(picSizex,picSizey,pixelsDest,0,picSizex);
  		source.setAnimated(false);
  		
  		int get;
  		int test;
  		for (int y=0;y<picSizey;y++){
  			for (int x=0;x<picSizex;x++){
  				get=pixelskSchatten[(y*picSizex)+x];
  				test=pixelsNext[(y*picSizex)+x];
  				// Only the zero test matters. The arithmetic shift makes alpha at 128 or above
  				// negative, but those values are still nonzero.
  				test=(test&0xFF000000)>>24;
  				if (test!=0) pixelsDest[(y*picSizex)+x]=get;
  				if (test==0) pixelsDest[(y*picSizex)+x]=0;
  			}
  		}
  		Image temp=createImage(source);
  		return createImage(new FilteredImageSource(temp.getSource(),new Dim(100)));
  	}
    
    public void getNioData(int typ,Data dat){
    	switch (typ){
    	// New grid from the server: clears both turning slots and the turned count, then repaints
    	// the whole board.
    	case 1200:
    		stapel=(byte[])dat.v.elementAt(0);
    		dreh[0]=-1;
        	dreh[1]=-1;
        	
        	azKartenGeklickt=0;
        	repaintRec.addElement(new Rectangle(0,0,610,392));
        	doRepaints();
    		break;
    	case 1201: 
    		int welcheKarte=((Integer)dat.v.elementAt(0)).intValue();
    		// -2 sets beideUmdrehen so that run turns both cards back. Any other value is a cell
    		// index that starts turning in the next free slot at progress 0.
    		if (welcheKarte==-2){
    			azKartenGeklickt=0;
    			beideUmdrehen=true;
    		}
    		else {
    			beideUmdrehen=false;
    			dreh[azKartenGeklickt]=welcheKarte;
    			drehI[azKartenGeklickt]=0;
    		
    			welcheKarteGeklickt[azKartenGeklickt]=stapel[welcheKarte];
    			repaintRec.addElement(new Rectangle(0,0,610,392));
    			doRepaints();
    			azKartenGeklickt++;
    		}
    		break;
    	case 1202:
    		// Player data arrives as name and Integer score pairs, so four players use elements 0
    		// to 7.
    		spielerAnz=4;
    		for (int t=0;t<spielerAnz;t++){
    			spieler[t]=(String)dat.v.elementAt(t*2);
    			punkteSp[t]=((Integer)dat.v.elementAt(t*2+1)).intValue();
    		}
    		repaintRec.addElement(new Rectangle(0,0,610,392));
			doRepaints();
    		break;
    		
    	case 1203:
    		
    		// werte[2] is the index of the player to move and werte[3] the card graphics set. The
    		// face sheet is reloaded only when the set changes.
    		int[] werte=(int[])dat.v.elementAt(0);
    		currentPlayer=werte[2];
    		int oldSet=grafikSet;
    		grafikSet=werte[3];
    		if (oldSet!=grafikSet) getKarten();

    		
    		repaintRec.addElement(new Rectangle(0,0,610,392));
			doRepaints();
    		break;
    		
    	case 1204:
    		// Restores both turned cells at once. The count becomes the number of slots that are
    		// not -1, and both animations restart from 0.
    		dreh[0]=((Integer)dat.v.elementAt(0)).intValue();
    		dreh[1]=((Integer)dat.v.elementAt(1)).intValue();
    		int count=0;
    		if (dreh[0]!=-1)count++;
    		if (dreh[1]!=-1)count++;
    		azKartenGeklickt=count;
    		drehI[0]=0;
        	drehI[1]=0;
        	repaintRec.addElement(new Rectangle(0,0,610,392));
        	doRepaints();
    		break;
    		
    	case 1205:
    		// Clears selection, turning slots and progress, leaving no card turned.
    		azKartenGeklickt=0;
    		welcheKarteGeklickt[0]=-1;
        	welcheKarteGeklickt[1]=-1;
        	dreh[0]=-1;
        	dreh[1]=-1;
        	drehI[0]=0;
        	drehI[1]=0;
        	repaintRec.addElement(new Rectangle(0,0,610,392));
        	doRepaints();
    		break;
    	
    	}        
    }
   
    /**
     * Sends a type 1200 message holding a cell index, or -1 for the next button.
     */
    public synchronized void sendAction(int act){
    	Data dat=master.makeData(1200);
    	dat.v.addElement(new Integer(act));
    	master.sendDataObject(dat);
    }
    
    
    /**
     * Drops all pressed-button states so drawKnoepfe draws raised buttons again.
     */
    public void mouseReleased(MouseEvent e){
    	nextState=false;
		resetState=false;
		joinState=false;
		startState=false;
    	repaint();
    }
    
    public void mousePressed(MouseEvent e){
    	// Panel coordinates are converted to board coordinates first, so every hit test below uses
    	// the unscaled layout.
    	int x=master.convert(e.getX());
		int y=master.convert(e.getY());
    	if (x>brettPosx&&x<brettPosx+(8*(picSize+grap))&&
    		y>brettPosy&&y<brettPosy+(8*(picSize+grap))){
    		// A cell is sent only while fewer than two cards are turned and the current slot is
    		// free. Example: x 200, y 60 gives column (200-100)/47 = 2 and row (60-10)/47 = 1, so
    		// cell 1*8+2 = 10.
    		if (azKartenGeklickt<2&&dreh[azKartenGeklickt]<0){
    			int posx=((x-brettPosx)/(picSize+grap));
    			int posy=((y-brettPosy)/(picSize+grap));		
    			int welcheKarte=(posy*8)+posx;
    			if (stapel[welcheKarte]!=-1)sendAction(welcheKarte);    				
    		}
    	}
    	if (x>nextPosx&&x<nextPosx+74&&
        		y>nextPosy&&y<nextPosy+60){
    				// The next button works only after the second card has finished turning, when
    				// drehI[1] is 44.
    				if (drehI[1]!=44) return;
    				nextState=true;
    				sendAction(-1);
    				// The repaint area is 85 by 70, which covers the 74 by 60 button plus its
    				// shadow drawn 5 pixels lower right.
    				repaintRec.addElement(new Rectangle(nextPosx,nextPosy,picSize+41,picSize+26));
    				azKartenGeklickt=0;
    				doRepaints();
    	}
    	if (x>resetPosx&&x<resetPosx+74&&
        		y>resetPosy&&y<resetPosy+60){
    				resetState=true;
    				// Clears the local selection right away, before the server's answer to /reset
    				// arrives.
    				welcheKarteGeklickt[0]=-1;
    		        welcheKarteGeklickt[1]=-1;
    		        dreh[0]=-1;
    		        dreh[1]=-1;
        			master.sendString("/reset");
        			repaintRec.addElement(new Rectangle(resetPosx,resetPosy,picSize+41,picSize+26));
        			doRepaints();
    	}
    	if (x>joinPosx&&x<joinPosx+74&&
        		y>joinPosy&&y<joinPosy+60){
    				joinState=true;
    				master.sendString("/join");
        			repaintRec.addElement(new Rectangle(joinPosx,joinPosy,picSize+41,picSize+26));
        			doRepaints();
    	}
    	if (x>startPosx&&x<startPosx+74&&
        		y>startPosy&&y<startPosy+60){
    				startState=true;
    				master.sendString("/start");
        			repaintRec.addElement(new Rectangle(startPosx,startPosy,picSize+41,picSize+26));
        			doRepaints();
    	}
    	// A click in the 40 by 40 top-left corner, where paintOffScreen draws master.baseImage[0],
    	// leaves the game.
    	if (x>0&&x<40&&y<40){
    		master.sendLeave();
    	}
    }
    
    
	@SuppressWarnings("static-access")
	public void run() {
		
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		int delay=50;
				
		// On each pass, server messages are handled first, then the flip progress is stepped by 2.
		// A full flip from 0 to 44 therefore takes 22 passes.
		while (! quit) {
			handleNioData(delay);
			boolean changed=false;
			
			if (beideUmdrehen==false){
				for (int i=0;i<2;i++){
					if (dreh[i]>-1&&drehI[i]<44) {
						drehI[i]+=2;
						changed=true;
					}
				}
			}
			
			// While turning back, progress falls by 2. A slot reaching 0 is freed and the turned
			// count is reset, so further clicks can choose new cards.
			if (beideUmdrehen==true){
				int z=0;
				for (int i=0;i<2;i++){
					if (dreh[i]>-1) {
						if (drehI[i]>0){
							drehI[i]-=2;
							changed=true;
						}
						else {
							dreh[i]=-1;
							azKartenGeklickt=0;
						}
					}
					else z++;
				}
			}
			
			if (changed){
				for (int u=0;u<2;u++){
					if (dreh[u]>-1){
						// Repaints only the turning cells. Cell 10 gives row 1 and column 2, so
						// the area starts at 100+47*2 = 194 and 10+47 = 57. It is 55 pixels square
						// to include the shadow offset by 10.
						int y=(dreh[u])/8;
						int x=(dreh[u])-(y*8);
						int px=brettPosx;
						int py=brettPosy;
						px+=(picSize+grap)*x;
						py+=(picSize+grap)*y;
						
						repaintRec.addElement(new Rectangle(px,py,picSize+11,picSize+11));
					}
				}
				doRepaints();
			}
			
		}

	}
	
	public void doRepaints(){
        if (repaintRec!=null) synchronized (repaintRec){
	        for (int t=0;t<repaintRec.size();t++){
	            Rectangle rec=(Rectangle)repaintRec.elementAt(t);
	            // Scales by master.picFactor/255 with integer division; for example, x 100 with
	            // factor 128 becomes 100*128/255 = 50.
	            repaint((rec.x*master.picFactor)/255,(rec.y*master.picFactor)/255,(rec.width*master.picFactor)/255,(rec.height*master.picFactor)/255);
	        }
	        repaintRec.removeAllElements();
        }
        return;
    }


	protected boolean paintOffScreen(Graphics osg){
        screen=osg;
        
        screen.setFont(textFont);
    	
		fm=screen.getFontMetrics();
		
		
        Rectangle what=osg.getClipBounds();
    	// Without a clip the whole board counts as dirty, so every covered tile is drawn.
    	if (what==null)what=new Rectangle(0,0,610,392);
		
		screen.setFont(textFont);
		screen.setColor(Color.black);
		screen.fillRect(0,0,610,392);
		
		int posx=brettPosx;
		int posy=brettPosy;
		
		screen.drawImage(boden,0,0,this);
		drawKnoepfe();
		int namePos=0;
		// Each player takes 40 pixels: a name line and, 10 pixels below, a points line. Names over
		// 10 characters are cut to 10 and centred by that width before "..." is appended.
		for (int t=0;t<spielerAnz;t++){
			boolean amZug=false;
			String name=spieler[t];
			int lChr=name.length();
			boolean punkteSetzen=false;
			if (lChr>10){
				name=name.substring(0,10);
				punkteSetzen=true;
			}
			int lPix=fm.stringWidth(name);
			int diffx=(80-lPix)/2;
			if (punkteSetzen) name+="...";
			if (t==currentPlayer) amZug=true;
			if (amZug&&!name.equals("")){
				screen.setColor(Color.yellow);
				screen.drawImage(userKnopfOn,500,100+namePos,this);
			}
			if (!amZug&&!name.equals("")) {
				screen.setColor(Color.gray);
				screen.drawImage(userKnopfOff,500,100+namePos,this);
			}
			int punkte=punkteSp[t];
			screen.drawString(name,500+diffx,114+namePos);
			namePos+=10;
			lPix=fm.stringWidth(localStrings[0]+":"+punkte);
			diffx=(80-lPix)/2;
			if (!name.equals("")) screen.drawString(localStrings[0]+":"+punkte,500+diffx,114+namePos);
			namePos+=30;
		}
		
		int counter=0;
		for (int t=0;t<8;t++){
			for (int tt=0;tt<8;tt++){
				// Removed cells (-1) are skipped but still advance counter and posx, so the grid
				// keeps its layout.
				if (stapel[counter]!=-1){
					// upper bits: covered flag, lower 6 bits: card index
					int matrix=stapel[counter]>>6;
					byte welcheKarte=(byte)(stapel[counter]&0x3F);
					
					if (counter==dreh[0]||counter==dreh[1]){
						for (int i=0;i<2;i++){
							if (dreh[i]==counter){
						
								// Past the midpoint the face grows from nothing. At progress 33 it
								// is 44*11/22 = 22 pixels tall, starting 44*11/44 = 11 pixels
								// down, so it stays centred vertically.
								if (drehI[i]>22){
								
									screen.clipRect(posx+10,posy+10+(picSize*(22-(drehI[i]-22)))/44,picSize,(picSize*(drehI[i]-22))/22);
									screen.drawImage(schatten[counter],posx+10,posy+10,this);
									
									
									// The shadow is drawn under the clip just set; screen is then
									// taken again from getOffScreenGraphics before the card image
									// is drawn.
									screen = getOffScreenGraphics();
									screen.drawImage(karte[welcheKarte],posx,posy+(picSize*(22-(drehI[i]-22)))/44,picSize,(picSize*(drehI[i]-22))/22,this);
									
								
									// Colour channels reach at most 44*3+110 = 242 at full
									// progress, so they stay within the 0 to 255 range Color
									// accepts.
									screen.setColor(new Color(drehI[i]*3+8,drehI[i]*3+12,drehI[i]*3+110));
									int xdiff=(dstart[i]>>10)-44;
									xdiff=0;
									if (beideUmdrehen==true) xdiff*=2;
									screen.fillRect(posx-(xdiff/2),posy+picSize-drehI[i],picSize+xdiff,(44-drehI[i])/4);
									
								}
								else {
									// Up to the midpoint the cover shrinks. At progress 11 it is
									// 44*11/22 = 22 pixels tall and starts 11 pixels down; at 22
									// its height is 0.
									screen.clipRect(posx+10,posy+10+(picSize*(22-(22-drehI[i])))/44,picSize,(picSize*(22-drehI[i]))/22);
									screen.drawImage(schatten[counter],posx+10,posy+10,picSize,picSize,this);
									
								
									screen = getOffScreenGraphics();
									screen.drawImage(deckel2[counter],posx,posy+(picSize*(22-(22-drehI[i])))/44,picSize,(picSize*(22-drehI[i]))/22,this);
								
									screen.setColor(new Color(drehI[i]*3+8,drehI[i]*3+12,drehI[i]*3+110));
									int xdiff=(dstart[i]>>10)-44;
									if (beideUmdrehen==true) xdiff*=2;
									xdiff=0;
									screen.fillRect(posx-(xdiff/2),posy+picSize-drehI[i],picSize+xdiff,(drehI[i])/4);
								}
							}            				
						}
					}
					else {
						// Cards that are not turning are drawn face down with a shadow when their
						// state is 1 and they touch the dirty area, and face up when their state
						// is 0.
						if (matrix==1&&what.intersects(new Rectangle(posx,posy,picSize+11,picSize+11))){
							screen.drawImage(schatten[counter],posx+10,posy+10,this);
							screen.drawImage(deckel2[counter],posx,posy,this);
						}
						if (matrix==0) screen.drawImage(karte[welcheKarte],posx,posy,this);
					}	
				}
				counter++;
				posx+=picSize+grap;
			}
			posy+=picSize+grap;
			posx=brettPosx;
		}
		screen.drawImage(master.baseImage[0],2,2,this);
        return true;
	}
	
	/**
	 * A pressed button is drawn 1 pixel lower over its closer shadow (offset 4 rather than 5),
	 * which makes it look pushed in.
	 */
	public void drawKnoepfe(){
		if (nextState==true){
			screen.drawImage(nextSchatten2,nextPosx+4,nextPosy+4,this);
			screen.drawImage(next,nextPosx,nextPosy+1,this);
		}
		else {
			screen.drawImage(nextSchatten,nextPosx+5,nextPosy+5,this);
			screen.drawImage(next,nextPosx,nextPosy,this);
		}
		if (resetState==true){
			screen.drawImage(resetSchatten2,resetPosx+4,resetPosy+4,this);
			screen.drawImage(reset,resetPosx,resetPosy+1,this);
		}
		else {
			screen.drawImage(resetSchatten,resetPosx+5,resetPosy+5,this);
			screen.drawImage(reset,resetPosx,resetPosy,this);
		}
		if (joinState==true){
			screen.drawImage(joinSchatten2,joinPosx+4,joinPosy+4,this);
			screen.drawImage(join,joinPosx,joinPosy+1,this);
		}
		else {
			screen.drawImage(joinSchatten,joinPosx+5,joinPosy+5,this);
			screen.drawImage(join,joinPosx,joinPosy,this);
		}
		if (startState==true){
			screen.drawImage(startSchatten2,startPosx+4,startPosy+4,this);
			screen.drawImage(start,startPosx,startPosy+1,this);
		}
		else {
			screen.drawImage(startSchatten,startPosx+5,startPosy+5,this);
			screen.drawImage(start,startPosx,startPosy,this);
		}
	}

	
	
}
