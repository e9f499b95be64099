/*
 * Draws a two-player board in an AWT panel and turns mouse input into numbered messages sent
 * through master. getData takes incoming Data: type 1700 rebuilds the stone grid feld and the four
 * side vectors from a byte array, 1701 sets seat ids, the packed status word and the dice, and
 * 1702 sets names and two counts; every call ends with a repaint. localInit must run before any
 * painting, because it loads the images and cuts them into the per-stone, per-die, digit and
 * shadow arrays that the draw methods index. paint renders through drawBoard into master's
 * off-screen graphics, and the order of draw calls there decides what covers what. mouseDown picks
 * up a stone via einenSteinGeklickt, mouseDrag moves it, and mouseUp maps the release point with
 * pixToPos and sends it with sendMovePiece.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.Dim;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class BackgammonBoard extends LocalPanel implements ClientPanel

{
   
   Image backImage;
   /**
    * Set from master in every paint; drawDoppler and drawQuestion change fonts on it while drawing
    * through screen, which only has an effect because paint hands this same object to drawBoard.
    */
   Graphics backG;
      
   /**
    * Only slots 0 and 1 are written (by message 1702) and drawn.
    */
   String spielerName[] = {"","","","","",""};
    int spielerPunkte[] = new int [4];
   
    /**
     * True only when currentPlayer equals iAmId and iAmId is not -1; darfZiehen and the cant-move
     * buttons require it.
     */
    boolean iAmPlaying = false;
    int anzSpieler = 0;
    /**
     * When not -1 this is used as an index into candouble, askcont and colors, so it must be 0 or
     * 1.
     */
    int iAmId = -1;
    int currentPlayer = -1;
	      
    /**
     * Two strings: index 0 is drawn in the double-offer dialog, index 1 in the continue dialog.
     */
    String localStrings[];
    
    /**
     * Packed word from message 1701; getKannZiehen, gameOver(), getHatGewuerfelt and the dice
     * extraction in getData read its bits.
     */
    int status;
   
    /**
     * Slots 0..9 hold digits cut from zahlen at zahlStart offsets; zahlSchatten holds matching
     * shadows.
     */
    Image zahl[] = new Image[11];
	  Image zahlSchatten[] = new Image[11];
  
    Image zahlen, pfeil, pfeilSchatten, pfeilSchatten2;
	
    /**
     * The arrow button occupies a 70x20 hit area at this corner; pfeilDown is set on press and
     * shifts the drawing up one pixel.
     */
    int pfeilPosx =4;
    int pfeilPosy =350;
	  boolean pfeilDown=false;
   
    Thread th;
    
    /**
     * Every image is registered under ID 1, so each wait on ID 1 covers all images added so far.
     */
    MediaTracker mt=new MediaTracker(this);   
    Graphics screen;
    /**
     * Filled from elements 1 and 3 of message 1702 and drawn as three digits by drawScore.
     */
    int augenS;
    int augenR;
   
    Image bild;
   
    Image background;
    Image alleSteine ,fishbone, fishboneSchatten,kule;
    Image alleWuerfelR, alleWuerfelL;
    Image scorePic, scorePicSchatten;
   
    Image background1;
   
    /**
     * These arrays are indexed by the colour constants 1 and 2; slot 0 is unused. The second
     * shadow array is cut one pixel higher for the pressed state.
     */
    Image cantMove[] = new Image[3];
    Image cantMoveSchatten[] = new Image[3];
    Image cantMoveSchatten2[] = new Image[3];
   
    Image alleDiceDarkerL, alleDiceDarkerR;
    /**
     * Indexed by colour constant; both images are cut from the zahlen strip.
     */
    Image auge[] = new Image[3];
    Image dopplerPic, questionPic;
   
    int fishbonePosx = 10;
    int fishbonePosy = 160;
   
    int doublePosx = 20;
	  int doublePosy = 220;
    int questionPosx = 184;
    int questionPosy = 120;
   
    int cantMovePosx = 5;
    int cantMovePosy = 60;
   
    /**
     * Slot 1 belongs to black and slot 2 to red; getData reaches them through currentPlayer+1, so
     * player 0 maps to black.
     */
    boolean showKeinZugMehrMoeglichButton[] = new boolean [3];
    boolean keinZugMehrMoeglichButtonDown[] = new boolean [3];
           
    /**
     * Index 0 is player 0, index 1 player 1; drawNamen and drawDoppler pick colours here.
     */
    Color colors[]={Color.black,Color.red.darker()};
    /**
     * Dimmed images of the last nonzero dice; they stay set when a later status reports a die as
     * 0.
     */
    Image diceDahinter[] = new Image[2];
   
    /**
     * Slots 1..15 are filled; black stones use their number directly, red stones 16..30 use number
     * minus 15, so red 17 draws steinRot[2].
     */
    Image steinSchwarz[]=new Image[16];
  	Image steinRot[]=new Image[16];
   
    Font textFont;
    Font dialogFont;
    Font dopplerFont;
   
    /**
     * All four vectors hold Integer stone numbers and are rebuilt by setBoard from position codes
     * 31, 32, 63 and 64.
     */
    Vector rausgeflogenRot = new Vector();   
    Vector rausgeflogenSchwarz = new Vector();
    
    Vector rausgenommenRot = new Vector();   
    Vector rausgenommenSchwarz = new Vector();
   
    /**
     * Separate from the method gameOver(); it is only reset in reStart and only read by mouseDown
     * for the cant-move press.
     */
    boolean gameOver = false;
    boolean rotAmZug = false;
    int moveCounter = 0;
    int[] scoreZahlenS = new int [3];
    int[] scoreZahlenR = new int [3];
    int[] scoreGesamt = new int [6];
   
    int posToPixx = -1;
    int posToPixy = -1;
   
    int pash= 0;
   
    /**
     * Only slots 0 and 1 are used; each holds a 3-bit die value from status, with 0 meaning no die
     * drawn.
     */
    int bdice[]=new int[4];
   
    Image dicePicR[]=new Image[7];
    Image diceDimR[]=new Image[7];
   
    Image dicePicL[]=new Image[7];
	  Image diceDimL[]=new Image[7];
    
    /**
     * Left die is drawn at dicePosx and right die 30 pixels further; rasterx by rastery is the
     * board cell size used for both drawing and hit testing.
     */
    int dicePosx = 10;
    int dicePosy = 20;
    int rasterx = 32;
	  int rastery = 25;

    /**
     * Drag state: steinNr is -1 when nothing is held, diffx/diffy is the click offset inside the
     * stone so it does not jump to the pointer, and steinAngeklicktx/y is the grid cell hidden
     * while held.
     */
    boolean steinInDerHand = false;
    int steinAngeklicktx = -1;
    int steinAngeklickty = -1;
    int steinAngeklicktPixx = -1;
    int steinAngeklicktPixy = -1;
    int diffx = -1;
    int diffy = -1;
    int steinNr = -1;
   
    boolean dialogInDerHand = false;
    /**
     * Drag origin and current offset for the double-offer dialog.
     */
    int dialogDx0,dialogDx,dialogDy0,dialogDy;
   
    /**
     * Board left edge and top y; brettPosb is the bottom y from which the lower half is measured
     * upward.
     */
    int brettPosx = 99;
    int brettPosy = 40;
    int brettPosb = 355;
    
    /**
     * These constants double as array indices for the per-colour arrays.
     */
    static final int schwarz=1;
 	static final int rot=2;
 	
    /**
     * Indexed [row][column], 15 rows by 24 columns; 0 is empty, 1..15 a black stone and 16..31 a
     * red stone. placeStone fills the lowest empty row, so each column is packed from row 0.
     */
    int feld[][] = new int [15][24];
   
    /**
     * Offset and width of each digit in the zahlen strip; digit 1 starts at x 14, is 4 wide and is
     * cropped 6 wide.
     */
    int zahlStart[] = {0,14,23,34,44,56,67,79,91,102};
    int zahlLang[] = {9,4,8,8,9,9,9,8,8,8};
   
    /**
     * A nonzero doppler shows the cube; an offer dialog appears while proposed differs from it.
     * candouble comes from setBoard, askcont from message 1701, mpunkte is drawn beside the names.
     */
    int doppler = 0;		
    int proposed = 0;		
    boolean candouble[] = new boolean [2];
    boolean askcont[] = new boolean [2];
    int mpunkte[] = new int [2];
    
    /**
     * Chooses background1 instead of background in drawBoard.
     */
    boolean tutor = false;
      
    public BackgammonBoard()
   	{
		super();
       	resize(610,392);
	}
         
   /**
    * Loads every source image and blocks until all ID-1 images are done; exceptions from the wait
    * are swallowed, so the method returns either way.
    */
   public void loadImages()
   {
      background = getImageLocal("hintergrund.jpg");
      background1 = getImageLocal("hintergrund1.jpg");
		  alleSteine = getImage("alleSteine.gif");
      kule = getImage("kule.gif");
      fishbone = getImage("fishbone.gif");
      cantMove[schwarz] = getImage("cantMoveBlack.gif");
      cantMove[rot] = getImage("cantMoveRed.gif");
      alleWuerfelR = getImage("alleWuerfelL_23x26.gif");
      alleWuerfelL = getImage("alleWuerfelR_27x26.gif");
      zahlen = getImage("zahlen14_15_2.gif");
      pfeil = getImageLocal("pfeil.gif");
      dopplerPic = getImage("doppler.jpg");
      questionPic = getImage("question.gif");
      mt.addImage(background,1);
      mt.addImage(background1,1);
      mt.addImage(alleSteine,1);
      mt.addImage(kule,1);
      mt.addImage(fishbone,1);
      mt.addImage(cantMove[schwarz],1);
      mt.addImage(cantMove[rot],1);
      mt.addImage(alleWuerfelL,1);
      mt.addImage(alleWuerfelR,1);
      mt.addImage(zahlen,1);
      mt.addImage(pfeil,1);
      mt.addImage(dopplerPic,1);
      mt.addImage(questionPic,1);
      try{ 
         // checkID with true starts loading; waitForID then blocks until loading finishes or
         // fails.
         mt.checkID(1,true); 
         mt.waitForID(1); 

      }catch(Exception e){}
	}
              
   /**
    * Builds all derived images: digit, auge and score crops from zahlen, dimmed dice sheets and
    * shadows. It reads images from loadImages, so it must run after it, and cropPictures needs the
    * dimmed sheets made here.
    */
   public void createSchatten()
	{
		int tempx = 0;
        int tempy = 0;
   	
   	// tempy stays 0, so every digit comes from the strip's top 12 rows; e.g. t=2 crops from x 23
   	// with width 10.
   	for (int t = 0 ; t<10; t++)
   	{
   		ImageFilter cropFilter = new CropImageFilter( zahlStart[t], tempy, zahlLang[t]+2, 12 );
	   	zahl[t] = createImage(new FilteredImageSource (zahlen.getSource(), cropFilter));
   		mt.addImage(zahl[t],1);
   		mt.checkID(1,true);
   	}
   	ImageFilter cropFilter = new CropImageFilter( 183, 0, 21,12 );
   	auge[schwarz] = createImage(new FilteredImageSource (zahlen.getSource(), cropFilter));
   	mt.addImage(auge[schwarz],1);
   	mt.checkID(1,true);
   	
    cropFilter = new CropImageFilter( 159, 0, 21,12 );
   	auge[rot] = createImage(new FilteredImageSource (zahlen.getSource(), cropFilter));
   	mt.addImage(auge[rot],1);
   	mt.checkID(1,true);
   	
 	cropFilter = new CropImageFilter( 120, 0, 37,12 );
   	scorePic = createImage(new FilteredImageSource (zahlen.getSource(), cropFilter));
   	mt.addImage(auge[rot],1);
   	mt.checkID(1,true);
   	
   	// Whole dice sheets filtered with Dim(60); cropPictures cuts diceDimL and diceDimR from these.
   	alleDiceDarkerL =createImage(new FilteredImageSource (alleWuerfelL.getSource(),new Dim(60)));
   	alleDiceDarkerR =createImage(new FilteredImageSource (alleWuerfelR.getSource(),new Dim(60)));
   	
   	// Shadow position is the fishbone position plus 10, the same offset drawFishbone uses, so the
   	// background patch fits where the shadow is drawn.
   	fishboneSchatten = createSchatten(fishbone,fishbonePosx+10,fishbonePosy+10,57,38,60);
		pfeilSchatten = createSchatten(pfeil,pfeilPosx+10,pfeilPosy+10,70,20,60);
		// Cut one pixel higher to match the pressed arrow, which drawPfeil draws one pixel up.
		pfeilSchatten2 = createSchatten(pfeil,pfeilPosx+10,pfeilPosy+10 -1 ,70,20,60);
		mt.addImage(pfeilSchatten,1);
   	mt.addImage(pfeilSchatten2,1) ;
   	
   	for (int t =1;t<3;t++)
   	{
   		cantMoveSchatten[t] =  createSchatten(cantMove[t],cantMovePosx+4,cantMovePosy+4,57,38,60);
	   	cantMoveSchatten2[t] =  createSchatten(cantMove[t],cantMovePosx+4,cantMovePosy+4-1,57,38,60);
   	}
   	
   	
   	// Each digit shadow is cut from the background starting at x 15, y 285, moving right by that
   	// digit's cropped width.
   	int zahlPosx = 10;
   	int zahlPosy = 280;
   	
   	for (int t = 0 ; t < 10;t++)
   	{
   		zahlSchatten[t] = createSchatten( zahl[t], zahlPosx+ 5,zahlPosy + 5, zahlLang[t]+2,12,60 );
   		mt.addImage(zahlSchatten[t],1) ;
	   	mt.checkID(1,true);
	   	zahlPosx += (zahlLang[t]+2); 
   	}
   	
		scorePicSchatten = createSchatten( scorePic,15,95 ,36,12,60);
   	mt.addImage(scorePicSchatten,1) ;
	mt.checkID(1,true);
            	
   	
   	try{ 
         mt.checkID(1,true); 
         mt.waitForID(1); 

      }catch(Exception e){}
   	
	}
   
   /**
    * Cuts sprites out of the loaded sheets: stones are 25x25, five per row, red in rows 0-2 and
    * black in rows 3-5; dice are 27x26 (left) and 23x26 (right), three per row. All go into slots
    * 1..N.
    */
   public void cropPictures()
   {
     
     int tempx = 0;
        int tempy = 0;
   	
    for (int t = 0 ; t<15; t++)
   	{
   		ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 25,25 );
	   	steinRot[t+1] = createImage(new FilteredImageSource (alleSteine.getSource(), cropFilter));
   		mt.addImage(steinRot[t+1],1);
   		
   		tempx+=25;
   		// After five stones tempx reaches 125, so the sixth stone starts the next row at y 25.
   		if (tempx == 125) { tempx = 0; tempy+=25;}
   	}
   	
   
   tempx = 0;
   tempy = 75;
   	for (int t = 0 ; t<15; t++)
   	{
   		ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 25,25 );
	   	steinSchwarz[t+1] = createImage(new FilteredImageSource (alleSteine.getSource(), cropFilter));
   		mt.addImage(steinSchwarz[t+1],1);
   		tempx+=25;
   		if (tempx == 125) { tempx =0;tempy+=25;}
   	}
   	
   
   tempx = 0;
   tempy = 0;
   	for (int t = 0 ; t<6; t++)
   	{
   		ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 27,26 );
	   	dicePicL[t+1] = createImage(new FilteredImageSource (alleWuerfelL.getSource(), cropFilter));
			diceDimL[t+1] = createImage(new FilteredImageSource (alleDiceDarkerL.getSource(), cropFilter)); 
		
		mt.addImage(dicePicL[t+1],1);
		mt.addImage(diceDimL[t+1],1);
   		tempx+=27;
   		if (tempx == 81) { tempx =0; tempy+=26;}
   	}
    
    tempx = 0;
   tempy = 0;
   	for (int t = 0 ; t<6; t++)
   	{
   		ImageFilter cropFilter = new CropImageFilter(tempx, tempy, 23,26 );
	   	dicePicR[t+1] = createImage(new FilteredImageSource (alleWuerfelR.getSource(), cropFilter));
			diceDimR[t+1] = createImage(new FilteredImageSource (alleDiceDarkerR.getSource(), cropFilter)); 
			mt.addImage(dicePicR[t+1],1);
			mt.addImage(diceDimR[t+1],1);
   		tempx+=23;
   		if (tempx == 69) { tempx =0; tempy+=26;}
   	}
   	
   	 
 	try{ 
         mt.checkID(1,true); 
         mt.waitForID(1); 

      }catch(Exception e){}
      }
      
   /**
    * Clears buttons, any held stone and the four side vectors, and sets red to move.
    */
   public void reStart()
   {
   	showKeinZugMehrMoeglichButton[schwarz] = false;
     keinZugMehrMoeglichButtonDown[schwarz] = false;
   	showKeinZugMehrMoeglichButton[rot] = false;
     keinZugMehrMoeglichButtonDown[rot] = false;
     
     steinAusDerHand();
     rausgeflogenRot.removeAllElements();
     rausgeflogenSchwarz.removeAllElements();
   	rausgenommenRot.removeAllElements();
    rausgenommenSchwarz.removeAllElements();
	gameOver = false;
	rotAmZug = true;
	moveCounter = 0;
   	
   }
        	
	/**
	 * Order matters: loadImages provides the sources, createSchatten the dimmed sheets and
	 * shadows, cropPictures the stone and dice sprites.
	 */
	protected boolean localInit()
	{
        	localStrings=getStringsLocal("t",2);
        	textFont = getFontLocal("textFont");
			dialogFont = getFontLocal("dialogFont");
			dopplerFont = getFontLocal("dopplerFont");
			
       	loadImages();
       	createSchatten();
       	cropPictures();
       	return true;
	}
	
 	/**
 	 * Same ranges as farbeVonStein, but an empty or out-of-range cell gives 0 instead of -1.
 	 */
 	public int farbeVonFeld(int x,int y)
	{
		if((feld[x][y]<16) &&(feld[x][y]>0))return schwarz;
		else if((feld[x][y]>=16) &&(feld[x][y]<32))return rot;
		return 0;
	}
	  
	 public int farbeVonStein(int stein)
	{
		if((stein<16) &&(stein>0))return schwarz;
		else if((stein>=16) &&(stein<32))return rot;
		return -1;
	}
   
   public void printStatus()
	{
	}
	 
	  // bit 0 = Spiel vorbei
	  // bit 1 = man kann ziehen
	  // bit 3 = hat gewuerfelt
	  // bit 18-20 = Wuerfel 1, bit 21-23 = Wuerfel 2
	    
    public boolean getKannZiehen()
    {
    	if(((status>>1)&1)==1)return true;
    	else return false;
    }
    
    public boolean gameOver()
    {
    	// A status of 0, as before any 1701 message arrives, also counts as over.
    	if(status==0)return true;
    	if((status&1)==1)return true;
    	else return false;
    }
    
    public boolean getHatGewuerfelt()
    {
    	 if(((status>>3)&1)==1)return true;
    	 else return false;
    }
    
	  public boolean darfZiehen()
	  {
			 // All three must hold; e.g. on my turn before rolling, bit 3 is clear and no stone
			 // can be picked up.
			 if(!iAmPlaying) return false;
			 if(!getKannZiehen()) return false;
		 	 if(!getHatGewuerfelt()) return false;
			 else return true;
	  }
	  
	  public void getData(int typ,Data dat)
	{
			switch(typ)
	{
				// The byte layout is parsed by setBoard.
				case 1700:
					setBoard((byte[])dat.v.elementAt(0));
					break;
				case 1701: {
					int daten[]=(int[])dat.v.elementAt(0);
					anzSpieler = daten[0];
					iAmId = daten[1];
					currentPlayer = daten[2];
					// Player 0 moves black, any other value red.
					if(currentPlayer == 0) rotAmZug = false;
					else rotAmZug = true;
					status= daten[3];
					// The two dice sit in 3-bit fields; 0 leaves the matching diceDahinter
					// unchanged.
					bdice[0] = (status >> 18) & 7;
					bdice[1] = (status >> 21) & 7;
					if(bdice[0]>0)diceDahinter[0] = diceDimL [bdice[0]];
					if(bdice[1]>0)diceDahinter[1] = diceDimR[bdice[1]];
					
					
					if((currentPlayer==iAmId)&&(iAmId!=-1))iAmPlaying=true;
					else iAmPlaying=false;
					
					// Replaced by the sent array and indexed by iAmId in mouseDown and
					// drawQuestion.
					askcont = (boolean[])dat.v.elementAt(1);
					// The tutor flag is optional; without a third element it keeps its old value.
					if(dat.v.size() >= 3)tutor = ((Boolean)dat.v.elementAt(2)).booleanValue();
					
					break;
				}
				case 1702: {
					// Layout is name0, Integer, name1, Integer, so c1 visits elements 0 and 2 for
					// the names.
					int c1=0;
					for(int i=0;i<2;i++) {
						spielerName[i]=
							(String)(dat.v.elementAt(c1));
						c1+=2;
					}
					augenS=((Integer)dat.v.elementAt(1)).intValue();
					augenR=((Integer)(dat.v.elementAt(3))).intValue();
					
							
					}
					break;
			}
			// After every message both buttons are hidden, then the current player's is shown
			// again if status says no move; with currentPlayer still -1 only the unused slot 0 is
			// set.
			showKeinZugMehrMoeglichButton [schwarz] = false;
	    showKeinZugMehrMoeglichButton [rot] = false;
	    if(!getKannZiehen()) {showKeinZugMehrMoeglichButton[currentPlayer+1] =true;}
			printStatus();
			repaint();
										
	}
	  			 
	/**
	 * Drops the stone into the first empty row; a column with 15 stones takes no more and the
	 * stone is not placed.
	 */
	public void placeStone(int spalte,int nr){
		for(int i=0;i<15;i++){
			if(feld[i][spalte]==0){
				feld[i][spalte]=nr;
				break;
			}
		}
	}
	  
	/**
	 * Reads 30 (position, stone) pairs from bytes 0..59, then the cube flags, cube value, proposal
	 * and two match scores from bytes 60..64. E.g. pair (3,17) puts red stone 17 in column 3's
	 * lowest free row.
	 */
	public void setBoard(byte all[]){
		rausgeflogenSchwarz.removeAllElements();
		rausgenommenSchwarz.removeAllElements();
		rausgeflogenRot.removeAllElements();
		rausgenommenRot.removeAllElements();
		int c=0;

		// The grid must be cleared first because placeStone looks for zero cells.
		for(int i=0;i<15;i++)for(int x=0;x<24;x++) feld[i][x]=0;
			for(int y=0;y<60;y+=2){
					if(all[y]<25)	
						placeStone(all[y],all[y+1]);
					if(all[y]==31)rausgeflogenSchwarz.addElement(new Integer(all[y+1]));
					if(all[y]==32)rausgeflogenRot.addElement(new Integer(all[y+1]));
					if(all[y]==63)rausgenommenSchwarz.addElement(new Integer(all[y+1]));
					if(all[y]==64)rausgenommenRot.addElement(new Integer(all[y+1]));
			}
		int d=all[60];
		// Bit 0 allows player 0 to double, bit 1 player 1; d=2 allows only player 1.
		candouble[0]=(d&1)!=0;
		candouble[1]=(d&2)!=0;
		doppler = all[61];
		proposed = all[62];
		mpunkte[0] = all[63];
		mpunkte[1] = all[64];
	}
	
	/**
	 * Every send method wraps a single Integer code in a Data of type 3700; synchronized on this
	 * panel.
	 */
	public synchronized void sendWuerfeln(){
		  Data dat=master.makeData(3700);
	  	  dat.v.addElement(new Integer(1073741824));
	  	  master.sendDataObject(dat);
	}
	
	 public synchronized void sendKannNicht(){
		  Data dat=master.makeData(3700);
	  	  dat.v.addElement(new Integer(536870912));
	  	  master.sendDataObject(dat);
	}
	
	 public synchronized void sendDouble(){
		  Data dat=master.makeData(3700);
	  	  dat.v.addElement(new Integer(1));
	  	  master.sendDataObject(dat);
	 }
	 
	 public synchronized void sendAccept(){
		  Data dat=master.makeData(3700);
	  	  dat.v.addElement(new Integer(2));
	  	  master.sendDataObject(dat);
	}
	  
	  public synchronized void sendDecline(){
		   Data dat=master.makeData(3700);
	  	  dat.v.addElement(new Integer(3));
	  	  master.sendDataObject(dat);
	   }
	   
	   public synchronized void sendContinue(){
		   Data dat=master.makeData(3700);
	  	  dat.v.addElement(new Integer(4));
	  	  master.sendDataObject(dat);
	   }
	   
	   public synchronized void sendStop(){
		   Data dat=master.makeData(3700);
	  	  dat.v.addElement(new Integer(5));
	  	  master.sendDataObject(dat);
	   }
	   
	 public synchronized void sendMovePiece(int nr,int where)
	  {
	  	  Data dat=master.makeData(3700);
	  	  // Negative targets -1..-3 are sent as 28..30.
	  	  if(where==-1)where=28;
	  	  if(where==-2)where=29;
	  	  if(where==-3)where=30;
	  	  // Shift binds tighter than OR, so the target lands above the stone number; nr 17 to 3
	  	  // gives 0x60000000|17|96, i.e. 0x60000071.
	  	  dat.v.addElement(new Integer(0x60000000|nr|where<<5));
	  	  
	  	  master.sendDataObject(dat);
	}
	
 	/**
 	 * master.to gets the event first; only otherwise are coordinates converted and the held stone
 	 * or dialog moved.
 	 */
 	public boolean mouseDrag(Event ev,int x,int y){
		if(master.to.mouseDrag(x,y))
			{
	 repaint();
	return true;
			}
		x=master.convert(x);y=master.convert(y);
		if(steinInDerHand) {
			steinAngeklicktPixx = x;
            steinAngeklicktPixy = y;
			repaint();
		}
		 if(dialogInDerHand){
		  	dialogDx = x - dialogDx0;
			dialogDy =y - dialogDy0;
			repaint();
		  }
		return true;
	}
	
	public boolean mouseUp(Event ev,int x,int y) {
	   x=master.convert(x);y=master.convert(y);
	   /* for pfeil button*/
	   if((x>pfeilPosx)&&(x<pfeilPosx+70))
	    if((y>pfeilPosy)&&(y<pfeilPosy+20))
	    { 
	     // Leave is sent only when the press began on the arrow and the release is inside it;
	     // pfeilDown is cleared in every case.
	     if(pfeilDown)master.sendLeave();
	     
	    }
	     pfeilDown=false;
		 /* end for pfeil button	 */
	
		 for (int t = 1;t<3;t++)
		 {
		   if(showKeinZugMehrMoeglichButton[t]) 
		   {
				if(x>cantMovePosx && x < (cantMovePosx +40))
					if(y> cantMovePosy && y< (cantMovePosy+25))
					{
					   // Only the player whose turn it is can confirm; any release inside a shown
					   // button returns before the stone drop below.
					   if((iAmPlaying) && ((t-1) == currentPlayer))
					   {
							   showKeinZugMehrMoeglichButton [currentPlayer+1] = false;
							   repaint();
							   sendKannNicht();
		                        
					    }
					    return true;
					}
			}
		 }
					  
		  if(steinInDerHand) {
		  
			// Releasing off the board yields -100, nothing is sent and the stone returns; the
			// repaint is done only in that case.
			int target=pixToPos(x,y);
			if(target!=-100)sendMovePiece(steinNr,target);
			steinAusDerHand();
			if (target == -100) repaint();
		 }
		  if(dialogInDerHand){		
			 dialogInDerHand=false;
			 dialogDx=0;
			 dialogDy=0;
			 repaint();	  
		  }
		   return false;
    }
	
 	/**
 	 * Clicks are tested in priority order: master.to, arrow, double offer, continue question,
 	 * cube, cant-move button, dice, then stone pickup; the two dialogs consume every click while
 	 * shown.
 	 */
 	public boolean mouseDown(Event ev,int x,int y) {
	 if(master.to.mouseDown(x,y))
	 {
		repaint();
		return true;
	  }
		x=master.convert(x);y=master.convert(y);
		
	   // for pfeil:
	    if((x>pfeilPosx)&&(x<pfeilPosx+70))
		{
		 if((y>pfeilPosy)&&(y<pfeilPosy+20)) 
		 {
		  pfeilDown=true; // down
	      repaint();
		  return true;
		 }
		}
		 /* end for pfeil	*/
		
		
		if((doppler !=0) && (iAmId!=-1) && (candouble[iAmId]) && (proposed != doppler))
	    {
			  if ((x > (questionPosx + 40)) && (x < (questionPosx + 81))
    	        && (y > (questionPosy + 92)) && (y < (questionPosy + 132)))
	          { 
	           sendAccept();
	          }
		      else if ( (x > (questionPosx + 162)) && (x < (questionPosx + 202))
				&& (y > (questionPosy + 92)) && (y < (questionPosy + 132)))
		      {
					sendDecline();
			}
			else if ((x > questionPosx) && (x < (questionPosx + 242))
			 && (y > questionPosy) && (y < (questionPosy + 151)))
	        {
					dialogDx0=x;
					dialogDx=0;
					dialogDy0=y;							 
					dialogDx=0;
					dialogInDerHand=true;
			}	
			return true;
	      
		}
		
		// Same button areas select continue or stop; this dialog cannot be dragged.
		if((iAmId!=-1) && (askcont[iAmId]))
		{
			if ((x > (questionPosx + 40)) && (x < (questionPosx + 81)))
			{ 
				if((y > (questionPosy + 92)) && (y < (questionPosy + 132)))
				{
					sendContinue();
				}
			}
			if ((x > (questionPosx + 162)) && (x < (questionPosx + 202)))
			{ 
				if((y > (questionPosy + 92)) && (y < (questionPosy + 132)))
				{
					sendStop();
				}
			}
			return true;
		}
						      	  
	  
	  	// The 40x40 cube area consumes the click even when this player may not double.
	  	if((x > doublePosx) && (x < doublePosx + 40 ))
		{
			if((y > doublePosy) && (y < doublePosy + 40))
			{	
				if((iAmId >=0))
				{
					if( (candouble[iAmId]))
					{
						sendDouble();
						return true;
					}  	
				}
				return true;		
			}
		}
	  
		// The press state is set only while the gameOver field is false, the button is shown and
		// it is this player's turn.
		for (int t = 1;t<3;t++)
		{
		      if(!gameOver) // spiel zu Ende oder nicht
		    {	
				if(showKeinZugMehrMoeglichButton[t]) // ist Button gezeigt oder nicht
		        {
		          if(x>cantMovePosx && x < (cantMovePosx +40))
		          {
					if(y> cantMovePosy && y< (cantMovePosy+25))
			  		{
						if (iAmPlaying) // ist es mein Zug?
			   			keinZugMehrMoeglichButtonDown[t] = true;
			  		}
	      		  }  
				}
		    }
		}
        /* WUERFELN */
	    if((x < (dicePosx + 60)) && (x> dicePosx))
	    {
 	     // Any click on the 60x26 dice area sends a roll request, then control falls through to
 	     // stone pickup.
 	     if((y > dicePosy) && (y< (dicePosy + 26)))
         { 
           sendWuerfeln();
         }
        }
	   /* CLICKED FOR STONE */
	  
	
	   if(darfZiehen())einenSteinGeklickt(x,y);
       
		printStatus();
		repaint();
		return false;

   }
	
	public void paint(Graphics g)
	{
	 	// Everything is drawn off-screen first; master.drawRest receives the real graphics
	 	// afterwards.
	 	backG=master.getOffScreenGraphics();
	 	backG.setFont(textFont);
	    drawBoard(backG);
	
	 	master.drawRest(g);
		
	}
 
	/**
	 * Later calls cover earlier ones, so the held stone and the two dialogs are drawn last.
	 */
	public void drawBoard(Graphics g)
	{
	 	screen=g;
	
	 	screen.drawImage(tutor?background1:background,0,0,this);
	    drawScore();
	    drawFishEye();
	    drawFishbone();
	    drawPfeil();
	    drawCantMove();
	    drawWuerfelDahinter();
    	drawSteine();
     	drawKule();    
     	drawGeschmisseneSteine();
     	drawRausgenommeneSteine();
     	drawWuerfel();
     	drawNamen();
     	drawSteinInDerHand();
     	drawDoppler();
	 	drawQuestion();
     
	}
	
	public void drawNamen()
	{
		int y=201;

		screen.setColor(colors[0]);
		// Names are clipped to 120x15; match points appear only once the cube is active.
		drawClippedString(screen,spielerName[0],130,y,120,15);
		if(doppler>0)screen.drawString(""+mpunkte[0],255,y);
		screen.setColor(colors[1]);
		drawClippedString(screen,spielerName[1],355,y,120,15);
		if(doppler>0)screen.drawString(""+mpunkte[1],480,y);
		
	}
	
	/**
	 * Each count is shown as three digits with leading zeros, e.g. 47 gives 0,4,7; x advances by
	 * each digit's width plus 2, with red one row of 20 pixels lower.
	 */
	public void drawScore()
	{
		scoreZahlenS = numberToArray(augenS,3);
		scoreZahlenR = numberToArray(augenR,3);
		
		int x = 10;
		int y = 280;
		
		for (int t = 0; t < scoreZahlenS.length;t++)
		{
			screen.drawImage(zahlSchatten[scoreZahlenS[t]],x+5,y+5,this);
			screen.drawImage(zahl[scoreZahlenS[t]],x,y,this);
			x+= (zahlLang[scoreZahlenS[t]] + 2);
		}
		
		x = 10;
		y = 280;
		
		for (int t = 0; t < scoreZahlenR.length;t++)
		{
			screen.drawImage(zahlSchatten[scoreZahlenR[t]],x+5,y+5 +20,this);
			screen.drawImage(zahl[scoreZahlenR[t]],x,y+20,this);
			x+= (zahlLang[scoreZahlenR[t]] + 2);
		}
		
		screen.drawImage(auge[schwarz],47,280,this);
		screen.drawImage(auge[rot],47,300,this);
		
	}
	
	public void drawFishbone()
	{
		screen.drawImage(fishboneSchatten,fishbonePosx + 10 ,fishbonePosy + 10,this); // Schatten
		screen.drawImage(fishbone,fishbonePosx ,fishbonePosy,this);
	}
	
	public void drawPfeil()
	{
		if(!pfeilDown)
		{
		 screen.drawImage(pfeilSchatten,pfeilPosx+10,pfeilPosy +10,this); // Schatten
		 screen.drawImage(pfeil,pfeilPosx,pfeilPosy,this);
		}
		if(pfeilDown)
		{
		 screen.drawImage(pfeilSchatten2,pfeilPosx+10,pfeilPosy +10 -1,this); // Schatten
		 screen.drawImage(pfeil,pfeilPosx,pfeilPosy -1 ,this);
		}
		
	}
	
	public void drawFishEye()
	{
		    // Priority is green when gameOver() holds, else red when red is to move, else black.
		    screen.setColor(Color.black);
		 	if(rotAmZug)screen.setColor(Color.red);
		 	if(gameOver()) screen.setColor(Color.green);
		  	screen.fill3DRect(16,170,10,10,true);
	}
	
	/**
	 * A pressed button and its shadow are drawn one pixel higher.
	 */
	public void drawCantMove()
	{
			for (int t = 1;t<3;t++)
			{
				
			    if(showKeinZugMehrMoeglichButton[t])
			    {
				 	if(!keinZugMehrMoeglichButtonDown[t])
				 	{	
		     		 screen.drawImage(cantMoveSchatten[t],cantMovePosx+4,cantMovePosy+4,this); // Schatten 
		     		 screen.drawImage(cantMove[t],cantMovePosx,cantMovePosy,this);
					}
					if(keinZugMehrMoeglichButtonDown[t])
		            {
		              screen.drawImage(cantMoveSchatten2[t],cantMovePosx+4,cantMovePosy+4 -1,this); // Schatten 
		     		  screen.drawImage(cantMove[t],cantMovePosx,cantMovePosy-1,this);
		             }
		   
			    } 
		    }
	}
	
	public void drawWuerfel()
	{
		
		if(bdice[0]>0)screen.drawImage(dicePicL[bdice[0]],dicePosx,dicePosy,this);
		if(bdice[1]>0)screen.drawImage(dicePicR[bdice[1]],dicePosx+30,dicePosy,this);
		
	}
	
	public void drawWuerfelDahinter()
	{
		if(diceDahinter[0]!=null)screen.drawImage(diceDahinter[0],dicePosx,dicePosy,this);
		if(diceDahinter[1]!=null)screen.drawImage(diceDahinter[1],dicePosx+30,dicePosy,this);
	}
	
	/**
	 * Stacks are drawn at x 550 in steps of 25; red starts at y 21, and after the 6th and 11th
	 * stone the y resets to 8 and 20, so the 7th lands at 33 and the 12th at 45, offset over the
	 * earlier ones. Black does the same from 217.
	 */
	public void drawRausgenommeneSteine()
	{
		if(rausgenommenRot.size()>0)
	    {
	    	int posx=550;
	    	int posy=-4;
	    	int counter=0;
		for(int t=0;t<rausgenommenRot.size();t++)
		{
			int stein=((Integer)(rausgenommenRot.elementAt(t))).intValue();
			posy+=25;
			counter++;
			screen.drawImage(steinRot[stein-15],posx,posy,this);	  	
			if(counter==6)posy=8;
			if(counter==11)posy=20;
		}
	    }
	    
	    if(rausgenommenSchwarz.size()>0)
	   	{
	   		int posx=550;
	    	int posy=192;
	    	int counter=0;
			for(int t=0;t<rausgenommenSchwarz.size();t++)
			{
				int stein=((Integer)(rausgenommenSchwarz.elementAt(t))).intValue();
				posy+=25;
				counter++;
				screen.drawImage(steinSchwarz[stein],posx,posy,this);	  	
				if(counter==6)posy=204;
				if(counter==11)posy=216;
			}
	   }	
	   else return;
	}

	/**
	 * Only the last stone in each vector is drawn on the middle strip, red at y 205 and black at y
	 * 165 (x 291); if that stone is held, the one below it is shown. The count is centred on the
	 * stone.
	 */
	public void drawGeschmisseneSteine()
    {
		if(rausgeflogenRot.size()>0)
	    { 
	    int stein = ((Integer)(rausgeflogenRot.lastElement())).intValue();
	    if (steinNr != stein) screen.drawImage(steinRot[stein-15],brettPosx+6*rasterx,brettPosb-6*rastery,this);
	    if ((steinNr == stein) && (rausgeflogenRot.size() > 1)) 
	    {       
	     stein = ((Integer)(rausgeflogenRot.elementAt(rausgeflogenRot.size() -2))).intValue();
	     screen.drawImage(steinRot[stein -15],brettPosx+6*rasterx,brettPosb-6*rastery,this);
	    }
        screen.setFont(textFont);
	    drawBorderdString(screen,Color.white,Color.black,rausgeflogenRot.size()+"",brettPosx+6*rasterx+14 - screen.getFontMetrics().stringWidth(rausgeflogenRot.size()+"")/2,brettPosb-6*rastery+18);
	    }
	    if(rausgeflogenSchwarz.size()>0)
		{
	    int stein = ((Integer)(rausgeflogenSchwarz.lastElement())).intValue();
	    if (steinNr != stein)screen.drawImage(steinSchwarz[stein],brettPosx+6*rasterx,brettPosy+5*rastery,this);
	    if ((steinNr == stein) && (rausgeflogenSchwarz.size() > 1))
	    {
		 stein = ((Integer)(rausgeflogenSchwarz.elementAt(rausgeflogenSchwarz.size()-2))).intValue();
		 screen.drawImage(steinSchwarz[stein],brettPosx+6*rasterx,brettPosy+5*rastery,this);

	    }
        screen.setFont(textFont);
	    drawBorderdString(screen,Color.white,Color.black,rausgeflogenSchwarz.size()+"",brettPosx+6*rasterx+14-screen.getFontMetrics().stringWidth(rausgeflogenSchwarz.size()+"")/2,brettPosy+5*rastery+18);	
		}
    }
    
    /**
     * Drawn after drawSteine but before drawGeschmisseneSteine, so the side stones cover it.
     */
    public void drawKule()
    {
        screen.drawImage(kule,brettPosx+6*rasterx,brettPosy+5*rastery,this);
        screen.drawImage(kule,brettPosx+6*rasterx,brettPosb-6*rastery,this);
    }
    
    public void drawSteinInDerHand()
    {
    // The held stone follows the pointer minus the grab offset.
    if (steinNr > 0)
	  {
	    int posx = steinAngeklicktPixx - diffx;
        int posy = steinAngeklicktPixy - diffy; 
	    if(steinNr >= 16)
		 screen.drawImage(steinRot[steinNr-15],posx,posy,this);
	    if(steinNr < 16)
	    screen.drawImage(steinSchwarz[steinNr],posx,posy,this); 
	  }
    }
    
    public void drawDoppler()
    {
    	if(doppler==0)return;
    	screen.drawImage(dopplerPic,doublePosx,doublePosy,this);
		backG.setFont(dopplerFont);
		screen.setColor(Color.blue);
		if(iAmId!=-1) {
			if(candouble[iAmId])screen.setColor(colors[iAmId]);
			else if(candouble[(1-iAmId)])screen.setColor(colors[1-iAmId]);
		}
		screen.drawString(""+doppler,doublePosx+4+(doppler<9?5:0),doublePosy+21);
		backG.setFont(textFont);
    	
    }
    
    /**
     * The offer dialog moves by the drag offset; the continue dialog is always at its fixed spot.
     */
    public void drawQuestion()
    {
    if((doppler !=0) && (iAmId!=-1))
	 {
		if((proposed != doppler) && (candouble[iAmId]))
		{	
		 screen.drawImage(questionPic,questionPosx + dialogDx,questionPosy + dialogDy,this);
	        
		 backG.setFont(dialogFont);
	     screen.setColor(new Color(255,217,55));
	     screen.drawString(localStrings[0],questionPosx + dialogDx +70,questionPosy + dialogDy+70);
	    	
		backG.setFont(textFont);
		}
			
	  
	   if((iAmId!=-1) && (askcont[iAmId]))
		 {	
		   screen.drawImage(questionPic,questionPosx,questionPosy,this);
	        
		   backG.setFont(dialogFont);
	       screen.setColor(new Color(255,217,55));
	       screen.drawString(localStrings[1],questionPosx+70,questionPosy +70);
	    	
		   backG.setFont(textFont);
		    
		  }   
	  }
    }
    
    /**
     * Counts from row 0 up to the first empty cell, which is only accurate because columns are
     * packed.
     */
    public int countSteine(int spalte){
		int az=0;
		for(int y=0;y<15;y++){
			if(feld[y][spalte]<=0)break;
			az++;
		}
		return az;
	}
	
    /**
     * Columns 0-11 fill the top half from right to left, stacked downward from brettPosy; 12-23
     * fill the bottom half left to right, stacked upward from y 328. Beyond five stones spacing
     * shrinks to 125/anz, e.g. 8 stones at 15 pixels; one cell is skipped for the middle strip, so
     * column 0 sits at x 483 and column 18 at x 323.
     */
    public void drawSteine()
    {
	  for(int x=0;x<12;x++)
	  {
	    int anz=countSteine(x);
		int rastery1=anz<6?rastery:rastery*5/anz;
		for(int y=0;y<15;y++)
	    {
	     int wert=feld[y][x];
		 if((wert>0)&&(wert != steinNr)){
		  int screenx=(11-x)*rasterx+brettPosx; 
		  int screeny=y*rastery1+brettPosy;
		  if(x<6)screenx+=rasterx;
		  if(wert>=16)screen.drawImage(steinRot[wert-15],screenx,screeny,this);
		  if(wert<16)screen.drawImage(steinSchwarz[wert],screenx,screeny,this);
		 }
	    }
		}
	  
	  for(int x=12;x<24;x++)
	  {
		int anz=countSteine(x);
		int rastery1=rastery;
        if(anz>5)rastery1=rastery*5/anz;
	    for(int y=0;y<15;y++)
	     {
	      int wert=feld[y][x];
        // The grabbed cell is blanked only in the bottom half; both halves also skip the stone
        // matching steinNr.
        if((x==steinAngeklicktx) && (y==steinAngeklickty)) wert=0; 
	      if((wert>0)&&(wert != steinNr))
	      {
	       int  screenx=(x-12)*rasterx+brettPosx; 
		   int screeny=328-rastery1*y;
		  if(x>17)screenx+=rasterx;
		  if(wert>=16)screen.drawImage(steinRot[wert-15],screenx,screeny,this);
		  if(wert<16)screen.drawImage(steinSchwarz[wert],screenx,screeny,this);
	      }
	     }
		}
	 
    }
    
    /**
     * Maps the click to cell fx=(x-99)/32, fy=(y-40)/25, with fx 6 being the middle strip.
     * Side-strip stones are offered first and block all other pickups while the mover has any. Top
     * rows map to column 11-fx, bottom rows to 12+fx, with fy recomputed from the bottom edge.
     * Only a column's topmost stone can be taken.
     */
    public void einenSteinGeklickt(int x,int y)
    {
        int feldx=0;
		int feldy=0;
		int fx=(x-brettPosx)/rasterx;
		int fy=(y-brettPosy)/rastery;
		boolean mittelStreifen=false;
		if(fx == 6) mittelStreifen = true; 
	
		// A black side stone is taken from row 5 of the strip when x is at most 315 and black is
		// to move.
		if ((rausgeflogenSchwarz.size() > 0) && (mittelStreifen) && (fy==5) && (x<=(brettPosb-40) ) && !rotAmZug)
		{
				steinNr = ((Integer)(rausgeflogenSchwarz.lastElement())).intValue(); 
	        	steinAngeklicktPixx=x;
           		steinAngeklicktPixy=y;
		   		diffx=x- (fx*rasterx+brettPosx);
		   		diffy=y- (fy*rastery+brettPosy);    	
	           	steinInDerHand=true;
				return;
		}	
		if ((rausgeflogenRot.size() > 0) && (mittelStreifen) && (x <= (brettPosb-40)) && (rotAmZug)){
			int temp = (brettPosb - y) / rastery;	
			if(temp==5) {			
				fy=(brettPosb-y)/rastery;
				steinNr = ((Integer)(rausgeflogenRot.lastElement())).intValue(); 
	        	steinAngeklicktPixx=x;
           		steinAngeklicktPixy=y;
				int temp2=(y-brettPosy-65-5*rastery)/rastery; 
       		diffx=x- (fx*rasterx+brettPosx);
		   		diffy=y- (brettPosy+65+(temp2+4)*rastery);    	
	           	steinInDerHand=true;
				return;
			}
		}
	 	
		
		if ((rausgeflogenRot.size() > 0) && (rotAmZug)) return; 
		if ((rausgeflogenSchwarz.size() > 0) && !(rotAmZug)) return; 
		if(fx>5)fx--;
		if(fy>4){
		fy=(brettPosb-y)/rastery;
		feldx+=12;
	   } 
	   else feldx+=11-fx;
	   // Rejects the 7-pixel gaps between stones, rows 5-7 in the middle, clicks outside the board
	   // height and the strip itself. E.g. (150,60) gives fx 1, fy 0, remainder 19, so column 10.
	   if(((fx>=0)&&(fx<12)) && (((x-brettPosx) % rasterx) <= 25) && ((x-brettPosx)>0) && (fy!=5) && (fy!=6) && (fy!=7) && (y>=brettPosy) && (y<=brettPosb) && (!mittelStreifen))
	  {
	   if(feldx>=12)feldx+=fx;
	    // Row 4 stands for the top of any stack of five or more; a lower row is accepted only if
	    // the cell above it is empty.
	    if(((fy==4) && (countSteine(feldx)>0)) || ((fy<4) && (feld[fy+1][feldx]==0)))
	   {
	    steinAngeklicktx=feldx;
        steinAngeklickty=fy;
        
			if(fy==4)feldy=countSteine(feldx)-1;
        	else feldy=fy; 
        steinAngeklicktPixx=x;
        steinAngeklicktPixy=y;

			steinNr = feld[feldy][feldx];
			// wrong player
        		
        		if ( rotAmZug && steinNr >0 && steinNr <16	)
        		{
        		   steinAusDerHand();
        		   return;
        		   }
        		
           if (!rotAmZug && steinNr >=16)
           {
        	   steinAusDerHand();
        	   return;
           }
         
	    diffx=x- (fx*rasterx+brettPosx);
		diffy=y- (fy*rastery+brettPosy);    	
			if(feldx>=12){
			int temp=(y-brettPosy-65- 5*rastery)/rastery; 
       		diffy=y- (brettPosy+65 + (temp+5)*rastery); 
		   	}
			  	
	           if(fx>5)diffx-=rasterx;
			steinInDerHand=true;
	    }
	   }
		
	 }
	 
	  /**
	   * Same pixel-to-column mapping as einenSteinGeklickt without the pickup rules; returns 0..23
	   * or -100. E.g. (200,330): fx 3, fy 11, recomputed from the bottom as 1, so column 15.
	   */
	  public int pixToPos(int x,int y)
    {
        int feldx=0;
		int feldy=0;
		int dropx=-1;
        int dropy=-1;
	    int fx=(x-brettPosx)/rasterx;
	    int fy=(y-brettPosy)/rastery;
	    boolean mittelStreifen=false;
	    if(fx == 6) mittelStreifen = true; 
		if(fx > 5)fx--;
		if(fy > 4){
		fy=(brettPosb-y)/rastery;
		feldx+=12;
	  } 
	  else feldx+=(11-fx);
	if (((fx >= -1) && (fx < 16)) && (((x - brettPosx) % rasterx) <= 25) && ((x - brettPosx)>0) && (fy != 5) && (fy != 6) && (fy != 7) && (y >= brettPosy) && (y <= brettPosb) && (!mittelStreifen)){
		  if(feldx>=12)feldx+=fx;
	 	return feldx;
	  	}
		else return -100;
    }
	
	 /**
	  * Resets every drag field to -1 so drawSteine and drawSteinInDerHand show nothing as held.
	  */
	 public void steinAusDerHand()
    {
    		 steinAngeklicktx=-1;
        	steinAngeklickty=-1;
        	steinAngeklicktPixx=-1;
        	steinAngeklicktPixy=-1;
        	diffx=-1;
        	diffy=-1;
	    	posToPixx=-1;
            posToPixy=-1;
        	steinNr=-1;
        	steinInDerHand=false;
    }
	
	/**
	 * Cuts the background at the given position, keeps each background pixel where the foreground
	 * has nonzero alpha and makes the rest transparent, then filters the result with
	 * Dim(darkAmount). The result has the foreground's outline filled with the background patch it
	 * will be drawn over.
	 */
	public Image createSchatten(Image next,int tempx,int tempy,int picSizex, int picSizey,int darkAmount)
	{
	 	Image kuenftigerSchatten = null;
        ImageFilter cropFilter = new CropImageFilter( tempx, tempy, picSizex,picSizey );
	    kuenftigerSchatten = createImage(new FilteredImageSource (background.getSource(), cropFilter));
		    	   
		int pixelskSchatten[] = buildArray(kuenftigerSchatten,picSizex,picSizey);
		
		/* --- build Array for Foreground */
		int pixelsNext[] = buildArray(next,picSizex,picSizey);		
		/* --- make new Array and combine arrays */
		int pixelsDest[] = new int [picSizex * picSizey];
		MemoryImageSource source = new MemoryImageSource(picSizex, picSizey, pixelsDest, 0, picSizex);
		source.setAnimated(false);
		int get, test;
		
	  for ( int y = 0; y < picSizey; y ++)
	  {
		  for (int x = 0; x < picSizex; x++) 
	   	  {
	   	  get = pixelskSchatten [y*picSizex + x];
	   	  test = pixelsNext[y*picSizex + x] ;
	      // The signed shift can make the alpha negative, but only the zero test matters.
	      test = (test & 0xff000000) >> 24;
	     
	   		  if (test != 0) pixelsDest[y*picSizex + x] = get;  
	   		  if (test ==0) pixelsDest[y*picSizex + x] = 0; 
	   		  
	   	  }
	  }
	  Image temp = createImage(source);
	  /* abdunkeln */
	  Image nextSchatten = createImage (new FilteredImageSource(temp.getSource(),new Dim(darkAmount)));
	  
	    
	  return nextSchatten;
	  
	}
	
	/**
	 * Grabs a w by h block in default ARGB; on interrupt or abort the array is returned as is, and
	 * unfilled zeros later count as transparent.
	 */
	public int[] buildArray(Image pic,int w,int h)
		{
				int pixels[] = new int [w * h];
				int xx =0, yy = 0;
				PixelGrabber pg = new PixelGrabber(pic, xx, yy,w , h, pixels, 0,w);
    
				try {
					pg.grabPixels();
					} catch (InterruptedException e) {
					return pixels;
					}
					if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
					return pixels;
					}
					return pixels;
    
		}
		
	/**
	 * number must be 0 or positive with at most stellenAnzeigen digits. For 47 with 3 places: two
	 * digits, one leading zero, divisor 10, giving 0,4,7. For 0 no digits are counted and all
	 * places stay zero.
	 */
	public int[] numberToArray(int number, int stellenAnzeigen)
{
	int azDerStellen = 0;
		int temp = number;
		
		while (temp != 0) { 
						temp = temp/10;
						azDerStellen++;
						}
	int[] einzelZahlen = new int[stellenAnzeigen];
	int teiler = 1;	
	int nullerDavor = stellenAnzeigen - azDerStellen;
	
	for (int t=0;t < (azDerStellen - 1);t++) teiler = teiler *10; // hoechste Stelle bestimmen
	for (int t=nullerDavor;t< azDerStellen + nullerDavor;t++) 
	{
		temp = number/teiler;
		einzelZahlen[t] = temp;
		number -= (teiler * temp);
		teiler = teiler / 10;
	}
	if(nullerDavor != 0) 
	{
	for (int t=0;t< nullerDavor;t++) einzelZahlen[t] = 0;
	return einzelZahlen;
	}
	
	return einzelZahlen;
}	

}
