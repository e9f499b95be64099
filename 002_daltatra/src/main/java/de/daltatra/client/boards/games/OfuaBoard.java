/*
 * Runs one client view of a networked card game inside a LocalPanel. getData takes server messages
 * (board rows, turn state, player names and chat lines) and stores them in fields that paint reads
 * to build an off-screen frame. The mouse handlers turn clicks into integer codes sent through
 * sendAction and sendCancel. Mouse movement picks a tooltip ("bubble") that paint shows once the
 * pointer has rested 300 ms. run polls every 500 ms to repaint for that delay and to expire chat
 * lines after 20 s. localInit must fill rollenStr and dateiNamen before loadImages, because
 * loadImages sizes its image arrays from them.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.StringTokenizer;
import java.util.Vector;

public class OfuaBoard extends LocalPanel implements ClientPanel, Runnable
{
  /**
   * Display names and file base names for the 28 cards, both filled by localInit. A display name
   * that is null falls back to the file name.
   */
  String kartenNamen[],dateiNamen[];
  /**
   * Static per-card tables, indexed by card number 0..27, with entry 0 zero in all three. A colour
   * value c selects icon ofuaImg[7+c]. Cost and value give the dot counts in drawKarte and the
   * figures in the card tooltip.
   */
  static int kartenFarben[],kartenKosten[],kartenWert[];
  /**
   * Tooltip text per card, with '|' separating lines. localInit replaces entries from index 18 on
   * with localized strings. The empty entries make the tooltip show only the name and the
   * cost/value line.
   */
  static String kartenDesc[]={"","","","","","","","","","","","","","","","","","",
			    "Dieser Prestigebau kostet|6 Goldstücke und bringt am|Ende des Spiels 8 Punkte.",
			    "Der Wehrturm kann vom|Söldner nicht zerstört werden",
			    "Wenn Sie zu Beginn Ihres Zuges|Karten ziehen, nehmen Sie sich|3 Karten, wählen eine davon aus|und legen die beiden übrigen auf|den Ablagestapel.",
			    "Wenn Sie zu Beginn Ihres Zuges|Karten ziehen, dürfen Sie beide|behalten",
			    "Die Hexenschule zählt|bei der Berechnung des|Einkommens wie ein Bauwerk|einer beliebigen Farbe.",
			    "Zerstört der Söldner ein|Bauwerk, dürfen Sie 1 Goldstück|in die Kasse zahlen und das|Bauwerk auf die Hand nehmen.",
			    "Dieser Prestigebau kostet|6 Goldstücke und bringt am|Ende des Spiels 8 Punkte.",
			    "Sie dürfen ein Bauwerk aus der|Hand auf den Ablagestapel|legen und sich dafür ein|Goldstück nehmen.",
			    "Bei der Berechnung der|Siegpunkte dürfen Sie die|Geisterstadt in ein Bauwerk von|beliebiger Farbe verwandeln",
			    "Sie dürfen zu einem beliebigen|Zeitpunkt während Ihres Zuges|2 Karten vom verdeckten Stapel|ziehen und müssen dafür 3 Gold|zahlen."};

  /**
   * Each table has 28 entries, one per card index used by kartenImg, kartenNamen and kartenDesc.
   */
  static
  {
    int farben[]={
      0,
      1,
      1,
      1,
      1,
      1,
      1,
      2,
      2,
      2,
      2,
      3,
      3,
      3,
      3,
      4,
      4,
      4,
      5,
      5,
      5,
      5,
      5,
      5,
      5,
      5,
      5,
      5,
    };
    kartenFarben=farben;
    
    int kosten[]={
      0,
      1,
      2,
      2,
      3,
      4,
      5,
      1,
      2,
      3,
      5,
      1,
      2,
      3,
      5,
      3,
      4,
      5,
      6,
      3,
      5,
      6,
      6,
      5,
      6,
      5,
      2,
      5,
    };
    kartenKosten=kosten;
    
    // Matches kosten except at indices 18 and 24 (8 instead of 6). For those cards drawKarte draws
    // 6 cost dots followed by 2 extra value dots.
    int wert[]={
      0,
      1,
      2,
      2,
      3,
      4,
      5,
      1,
      2,
      3,
      5,
      1,
      2,
      3,
      5,
      3,
      4,
      5,
      8,
      3,
      5,
      6,
      6,
      5,
      8,
      5,
      2,
      5,
    };
    kartenWert=wert;
  }


  Graphics backG;
  Image ofuaImg[];
  /**
   * Role number r (1-based, as stored in board rows) maps to index r-1 in these arrays.
   * rollenStrBase gives the eight fixed image base names. rollenStr gives the localized names used
   * for the scroll images.
   */
  String localStrings[],aktionHead[],aktionBody[],rollenStr[],rollenStrBase[]={"meuchler","dieb","magier","koenig","prediger","haendler","baumeister","soeldner"},rollenMenuStr[];
  Image kartenImg[],rollenImg[],rollenScrollImg[],aktImg[];
  /**
   * Loaded into ofuaImg in this order and then used by index: 0 at each player slot, 1 behind the
   * role grid, 2 and 3 as role markers, 5 when the king bit is set, 6 and 7 as menu row
   * backgrounds, 7..12 as colour icons, 13 as cost icon, 14 as submenu marker, 15 as frame
   * background, 16 at kingX/kingY, 17 and 18 as dots.
   */
  String imageNames[]={
    "tuer2.jpg","scroll.gif","used.gif","open.gif","ok.gif","krone.jpg",
    "brett.gif","brett2.gif",
    "menGruen.gif","menRot.gif","menBlau.gif","menGelb.gif","menLila.gif","menKosten.gif",
    "pfeil.gif","bg.jpg",
    "tell.gif","punkt.gif","punkt2.gif",
  };
  
  /**
   * Eight slots. Message 2702 overwrites them starting at index 0.
   */
  String spielerName[]={"","","","","","","",""};
  boolean iAmPlaying=false;
  /**
   * iAmId is -1 while not seated. currentMove selects the screen: 0 shows the role grid, 1 the
   * action menu, 2 the sub-action menu.
   */
  int anzSpieler=0,iAmId=-1,currentMove=-1,currentPlayer=-1;
  /**
   * Both hold 1-based role numbers. Roles in rollenWahl get no marker; roles in offenAuf get
   * marker 3 instead of 2.
   */
  IntVector rollenWahl=new IntVector(),offenAuf=new IntVector();
  /**
   * One row per player. Word 0 packs, from bit 0 up: laid-out card count (8 bits), hand size (8
   * bits), "me" bit 16, king bit 17, done bit 18, and bits 19-23 holding the order value plus 10.
   * Word 1 is the role, word 2 the gold, and words 3 on list the laid-out cards followed by the
   * hand cards.
   */
  int board[][]=new int[8][];
  /**
   * Each aktionenSel entry packs: bits 0-15 the item (bits 12-15 kind, bits 0-7 index), bits 16-23
   * the parent submenu id, bits 24-31 the child submenu id. A final entry of 65535 marks
   * multi-select with an OK row. Bit i of bitSel is the toggle for entry i.
   */
  int aktionen[],aktionenSel[],bitSel=0;
  boolean history=false;
  /**
   * Each player's slot is given as a pixel x plus a row number. A row is tuerR pixels high,
   * counted from curLine.
   */
  int placePlayerX[]=new int[8];
  int placePlayerLine[]=new int[8];
  Color kartenCol=new Color(0xd39567);
  Color goldCol=new Color(0xb6b54d);
  Color nameCol=new Color(0x9e785a);

  Font menuFont,menuFont2;
  Font kingFont,infoFont,nameFont,rundenFont;
  Font bubbleFont1=new Font("Helvetica",Font.BOLD,16);
  Font bubbleFont2=new Font("Helvetica",Font.PLAIN,10);

  /**
   * Modes 1, 2 and 3 use panel widths 610, 915 and 1220, i.e. scales 1, 1.5 and 2 in loadImages.
   */
  public boolean hasMode(int m)
  {
    if ((m==1)||(m==2)||(m==3))
      return true;
    else 
      return false;
  }

  /**
   * Redoes layout and image loading for the new board's mode.
   */
  public void changeBoard(BaseBoard old)
  {
    loadImages();
  }

  /**
   * Loads the localized tables with fixed counts, then the images, then the sounds, and returns
   * getSoundPack's result. The order matters because loadImages reads rollenStr and dateiNamen.
   */
  protected boolean localInit()
  {
    localStrings=getStringsLocal("z",6);    
    rollenMenuStr=getStringsLocal("m",8);
    rollenStr=getStringsLocal("r",8);
    aktionBody=getStringsLocal("b",18);
    aktionHead=getStringsLocal("a",18);
    dateiNamen=getStringsLocal("k",28);
    kartenNamen=getStringsLocal("n",28);
    for (int i=0;i<28;i++)
      if (kartenNamen[i]==null)
	kartenNamen[i]=dateiNamen[i];
    // Only cards from 18 on have descriptions, so only those are localized.
    for (int i=18;i<kartenDesc.length;i++)
      kartenDesc[i]=getStringLocal("d"+i);
    kingFont=getFontLocal("kingFont");
    loadImages();
    return(getSoundPack(null,new String[]{"bad.au","fine.au","start.au","player.au","build.au","weiter.au"}));
  }

  /**
   * Layout geometry. The defaults mostly equal mode 3; loadImages replaces them whenever mode() is
   * 1, 2 or 3.
   */
  int scrollX=150,scrollY=40;
  int scrollR=71;
  int dragKingX=-1,dragKingY=-1,dragScrollX=-1,dragScrollY=-1;
  /**
   * menuOver is the id of the expanded submenu (0 means none). menuSel is the array index of the
   * hovered sub-action entry, or -1.
   */
  int menuOver=0,menuSel=-1;
  int xLimit=610,yLimit=392;
  int kingX=100,kingY=100;
  int menuPosX=20,menuPosY=145;
  int aktPosX=50,aktPosY=50;
  int tuerR=196,tuerIx=65,tuerIy=39;
  int rundeX=164,rundeY=30;
  int tuerWidth=180,kartenWidth=130,nameCenter=110,nameY=186;
  int goldXC=31,goldY=45,kartenXC=31,kartenY=101;
  int crownX=65;
  int kingWidth=200,kingHeight=214;
  int punktSize=20;
  int scrollH=274;
  int menuItemH=24;  

  /**
   * Sets geometry and fonts for the mode, resets player slots, then loads every image and blocks
   * until they are loaded.
   */
  public void loadImages()
  {
    if (mode()==1)
      {
	xLimit=610;yLimit=392;
	tuerR=98;
	tuerIx=32;tuerIy=19;
	tuerWidth=90;kartenWidth=65;nameCenter=52;nameY=93;
	rundeX=82;rundeY=15;
	goldXC=15;goldY=22;kartenXC=15;kartenY=50;
	crownX=32;
	scrollR=35;
	menuItemH=24;
	kingWidth=100;kingHeight=107;
	punktSize=10;
	scrollH=274;
	infoFont=new Font("Helvetica",Font.PLAIN,14);
	nameFont=new Font("Helvetica",Font.PLAIN,11);
	rundenFont=new Font("Helvetica",Font.PLAIN,8);
      }
    if (mode()==2)
      {
	xLimit=915;yLimit=588;
	tuerR=147;
	tuerIx=48;tuerIy=29;
	tuerWidth=135;kartenWidth=97;nameCenter=78;nameY=139;
	goldXC=23;goldY=33;kartenXC=23;kartenY=75;
	crownX=48; 
	scrollR=53;
	menuItemH=24;
	kingWidth=150;kingHeight=160;
	punktSize=15;
	scrollH=411;
	rundeX=123;rundeY=22;
	infoFont=new Font("Helvetica",Font.PLAIN,21);
	nameFont=new Font("Helvetica",Font.PLAIN,14);
	rundenFont=new Font("Helvetica",Font.PLAIN,9);
      }
    if (mode()==3)
      {
	xLimit=1220;yLimit=784;
	tuerR=196;
	tuerIx=65;tuerIy=39;
	tuerWidth=180;kartenWidth=130;nameCenter=104;nameY=186;
	goldXC=31;goldY=45;kartenXC=31;kartenY=101;
	rundeX=164;rundeY=30;
	crownX=65; 
	scrollR=71;
	menuItemH=24;
	kingWidth=200;kingHeight=214;
	punktSize=20;
	scrollH=548;
	infoFont=new Font("Helvetica",Font.PLAIN,28);
	nameFont=new Font("Helvetica",Font.PLAIN,18);
	rundenFont=new Font("Helvetica",Font.PLAIN,10);
      }
    // Docks the message figure at the bottom-left corner.
    kingX=0;
    kingY=yLimit-kingHeight;
    // The menu font is three quarters of the row height: 24-24/4 = 18.
    menuFont=new Font("TimesRoman",Font.PLAIN,menuItemH-menuItemH/4);
    menuFont2=new Font("Helvetica",Font.PLAIN,14);

    for (int i=0;i<8;i++)
      {
	placePlayerX[i]=(i%2)*(xLimit/2);
	placePlayerLine[i]=(i/2);
      }

    // Every image shares tracker ID 5. waitForID blocks until the group is done, and any exception
    // from the wait is swallowed, so painting goes ahead with whatever loaded.
    MediaTracker tracker=new MediaTracker(this);
    rollenImg=new Image[rollenStr.length];
    rollenScrollImg=new Image[rollenStr.length];
    for (int i=0; i<rollenStr.length; i++)
      {
	rollenImg[i]=getImage(mode()+"/"+rollenStrBase[i]+".gif");
	tracker.addImage(rollenImg[i],5);
	rollenScrollImg[i]=getImageLocal(mode()+"/r"+rollenStr[i]+".jpg");
	tracker.addImage(rollenScrollImg[i],5);
      }
    ofuaImg=new Image[imageNames.length];
    for (int i=0; i<imageNames.length; i++)
      {
	ofuaImg[i]=getImage(mode()+"/"+imageNames[i]);
	tracker.addImage(ofuaImg[i],5);
      }
    aktImg=new Image[18];
    for (int i=0; i<aktImg.length; i++)
      {
	aktImg[i]=getImageLocal("akt"+i+".gif");
	tracker.addImage(aktImg[i],5);
      }
  
    kartenImg=new Image[dateiNamen.length];
    // Starts at 1 because card 0 has no picture, so kartenImg[0] stays null.
    for (int i=1; i<dateiNamen.length; i++)
      {
	kartenImg[i]=getImageLocal(mode()+"/karten/"+dateiNamen[i].toLowerCase()+".jpg");
	tracker.addImage(kartenImg[i],5);
      }
    try
      {
	tracker.checkID(5,true);
	tracker.waitForID(5);
      }
    catch (Exception q)
      {
      }  
  }
  /**
   * nachrichten entries are stored as "millis|text" so run can expire them. nachrichtenHist keeps
   * the last 35 plain texts, shown while history is set.
   */
  Vector nachrichten=new Vector(),nachrichtenHist=new Vector();

  public void getData(int typ, Data dat)
  {
    switch (typ)
      {
      // Replaces the whole board. Each element is one player's int[] row.
      case 2700:
	{
	  board=new int[dat.v.size()][];
	  for (int i=0;i<dat.v.size();i++)
	    board[i]=(int[])dat.v.elementAt(i);
	  repaint();
	}
	break;
      // info holds player count, own id, current player and current move. A second element, if
      // present, is read according to the new currentMove.
      case 2701:
	{
	  int[]info=(int[])dat.v.elementAt(0);
	  anzSpieler=info[0];
	  iAmId=info[1];
	  currentPlayer=info[2];
	  currentMove=info[3];
	  if (dat.v.size()>1)
	    {
	      if (currentMove==0)
		{
		  offenAuf=(IntVector)dat.v.elementAt(1);
		  rollenWahl=(IntVector)dat.v.elementAt(2);
		}
	      if (currentMove==1)
		aktionen=(int[])dat.v.elementAt(1);
	      if (currentMove==2)
		aktionenSel=(int[])dat.v.elementAt(1);
	    }
	  // Only a seated client whose id equals the current player may act.
	  if ((currentPlayer==iAmId)&&(iAmId!=-1))
	    iAmPlaying=true;
	  else
	    iAmPlaying=false;
	  repaint();
	}
	break;   
      case 2702:
	{
	  int anz=dat.v.size();
	  for (int i=0;i<anz;i++)
	    spielerName[i]=(String)dat.v.elementAt(i);
	}
	break;
      // The history is capped at 35 by dropping the oldest entry. The live list is timestamped and
      // trimmed by run instead.
      case 2703:
	{
	  nachrichtenHist.addElement((String)dat.v.elementAt(0));
	  if (nachrichtenHist.size()>35)
	    nachrichtenHist.removeElementAt(0);
	  nachrichten.addElement(System.currentTimeMillis()+"|"+(String)dat.v.elementAt(0));
	}
	break;
      }
  }
  
  int bubbleRep=-1;
  /**
   * Loops until quit, sleeping 500 ms per pass, so timing here is only accurate to about half a
   * second.
   */
  public void run()
  {
    while (!quit)
      {
	try
	  {
	    Thread.sleep(500);
	  }
	catch (InterruptedException e)
	  {}
	// Repaints once, 300 ms after the hover started, so paint's delay check can now pass.
	// bubbleRep stops repeat repaints for the same type until mouseMove resets it to -1.
	if ((bubbleTyp!=bubbleRep)&&(bubbleTime+300<System.currentTimeMillis()))
	  {
	    bubbleRep=bubbleTyp;
	    repaint();
	  }	
	long ti=System.currentTimeMillis();
	// Only the oldest line is checked, so lines expire in arrival order, at most one per pass.
	// While any line remains, each pass repaints.
	if (nachrichten.size()>0)
	  {
	    StringTokenizer st=new StringTokenizer((String)nachrichten.elementAt(0),"|");
	    long sent=Long.parseLong(st.nextToken());
	    st.nextToken();
	    if ((sent+20000)<ti)
	      {
		nachrichten.removeElementAt(0);
	      }
	    repaint();
	  }
      }
  }
  
  /**
   * Sends a fixed code under the same message type as sendAction; the client itself never produces
   * that value from a menu index.
   */
  public void sendCancel()
  {
    Data dat=master.makeData(2700);
    dat.v.addElement(new Integer(0x60000000));
    master.sendDataObject(dat);
  }
  
  public synchronized void sendAction(int act)
  {
    Data dat=master.makeData(2700);
    dat.v.addElement(new Integer(act));
    master.sendDataObject(dat);
  }
  boolean menuDrag=false;
  int grab=-1;
  
  /**
   * The overlay at master.to gets the event first. Otherwise the converted coordinates move
   * whatever mouseDown grabbed: figure, scroll, menu or a player slot.
   */
  public boolean mouseDrag(Event ev,int x,int y)
  {
    if (master.to.mouseDrag(x,y))
      {
	repaint();
	return true;
      }
    x=master.convert(x);
    y=master.convert(y);
    if (x<0)
      x=0;
    if (dragKingX>-1)
      {
	kingX=x-dragKingX;
	kingY=y-dragKingY;
	repaint();
      }
    if (dragScrollX>-1)
      {
	scrollX=x-dragScrollX;
	scrollY=y-dragScrollY;
	repaint();
      }
    if (menuDrag)
      {
	// Keeps the pointer inside the 32×10 handle strip that sits above menuPosY.
	menuPosX=x-16;menuPosY=y+8;
	repaint();
      }
    if ((grab>-1)&&(x>0))
      {
	int li=y/tuerR+curLine;
	if (li<0) li=0;
	if (li>hiLine) li=hiLine+1;
	placePlayerLine[grab]=li;
	placePlayerX[grab]=x;
	correct();
	repaint();
      }
    return true;
  }
  /**
   * hiLine is the highest used row, never below 3. curLine is the first of the four visible rows.
   */
  int hiLine=3;
  int curLine=0;
  /**
   * Slot width is tuerWidth+kartenWidth*3/2; in mode 1 that is 90+97 = 187, so x is capped at
   * 610-187 = 423. Overlaps on a row are first pushed right, the edge is clamped again, and any
   * overlap left is pushed left.
   */
  public void correct()
  {
    for (int i=0;i<anzSpieler;i++)
      if (placePlayerX[i]+tuerWidth+kartenWidth*3/2>xLimit)
	placePlayerX[i]=xLimit-(tuerWidth+kartenWidth*3/2);
    for (int i=0;i<anzSpieler;i++)
      for (int j=0;j<anzSpieler;j++)
	if ((i!=j)&&(placePlayerLine[i]==placePlayerLine[j]))
	  if ((placePlayerX[i]>placePlayerX[j])&&(placePlayerX[i]<placePlayerX[j]+tuerWidth+kartenWidth*3/2))
	    placePlayerX[i]=placePlayerX[j]+tuerWidth+kartenWidth*3/2;
    for (int i=0;i<anzSpieler;i++)
      if (placePlayerX[i]+tuerWidth+kartenWidth*3/2>xLimit)
	placePlayerX[i]=xLimit-(tuerWidth+kartenWidth*3/2);
    for (int i=0;i<anzSpieler;i++)
      for (int j=0;j<anzSpieler;j++)
	if ((i!=j)&&(placePlayerLine[i]==placePlayerLine[j]))
	  if ((placePlayerX[i]>placePlayerX[j])&&(placePlayerX[i]<placePlayerX[j]+tuerWidth+kartenWidth*3/2))
	    placePlayerX[j]=placePlayerX[i]-(tuerWidth+kartenWidth*3/2);
  }
  /**
   * Ends every drag, hides the hand and the history view, and recomputes hiLine from the slots
   * (minimum 3). Returns false.
   */
  public boolean mouseUp(Event ev,int x,int y)
  {
    if (master.to.mouseUp(x,y))
      {
	repaint();
	return true;
      }
    x=master.convert(x);
    y=master.convert(y);
    dragKingX=-1;    
    dragScrollX=-1;
    menuDrag=false;
    if (showHand)
      {
	showHand=false;
	repaint();
      }
    if (history)
      {
	history=false;
	repaint();
      }

    grab=-1;
    hiLine=3;
    for (int i=0;i<anzSpieler;i++)
      if (placePlayerLine[i]>=hiLine)
	hiLine=placePlayerLine[i];
    return false;
  }

  /**
   * Hit tests run in this order: message figure (also shows history while held), scroll handle,
   * menu handle, role grid, action menu, sub-action menu, then player slots. Each of the first
   * three returns at once.
   */
  public boolean mouseDown(Event ev,int x,int y)
  {
    if (master.to.mouseDown(x,y))
      {
	repaint();
	return true;
      }

    x=master.convert(x);
    y=master.convert(y);
    dragKingX=-1;    
    if ((x>kingX)&&(y>kingY)&&(x<kingX+kingWidth)&&(y<kingY+kingHeight))
      {
	dragKingX=x-kingX;
	dragKingY=y-kingY;
	history=true;
	repaint();
	return true;
      }
    dragScrollX=-1;
    if ((currentMove==0)&&(x>scrollX)&&(y>scrollY)&&(x<scrollX+scrollR)&&(y<scrollY+scrollH))
      {
	dragScrollX=x-scrollX;
	dragScrollY=y-scrollY;
	return true;
      }
    if ((currentMove==1)&&iAmPlaying&&(x>menuPosX)&&(x<menuPosX+32)
	&&(y>menuPosY-10)&&(y<menuPosY))
      {
	menuDrag=true;
	return true;
      }
    // The role grid has 2 columns of width 2*scrollR and 4 rows of height scrollR, matching paint.
    // Example in mode 1 (scrollR 35, scroll at 150,40): a click at (260,150) gives sx 1, sy 1, cs
    // 5, and role 6 is sent.
    if ((currentMove==0)&&(x>scrollX+scrollR)&&(x<scrollX+scrollR*5)&&
	(y>scrollY+scrollR*2)&&(y<scrollY+scrollR*6))
      {
	int sx=(x-scrollX-scrollR)/(scrollR*2);
	int sy=(y-scrollY-scrollR*2)/scrollR;
	int cs=sx*4+sy;
	sendAction(cs+1);
      }
    // The action menu has 32-pixel rows and sends the row index, not the entry. aktPosX/aktPosY
    // remember where the sub-action menu opens.
    if ((currentMove==1)&&(aktionen!=null)&&(x>menuPosX)&&(x<menuPosX+32)&&
	(y>menuPosY)&&(y<menuPosY+aktionen.length*32))
      {
	int aktSel=(y-menuPosY)/32;
	aktPosY=menuPosY+aktSel*32;
	aktPosX=menuPosX+32;
	sendAction(aktSel);
      }
    // Uses the menuSel found by the last mouseMove. In multi-select mode the last row sends the
    // bitSel mask and other rows toggle their bit. Otherwise the row index is sent. A click
    // outside every entry clears the mask and cancels.
    if (currentMove==2)
      {
	if (menuSel>-1)
	  {
	    if (menuSel>-1)
	      {
		if (aktionenSel[aktionenSel.length-1]==65535)
		  {
		    if (menuSel==aktionenSel.length-1)
		      {
			sendAction(bitSel);
			bitSel=0;
		      }
		    else
		      {
			bitSel=bitSel^(1<<menuSel);
			repaint();
		      }
		  }
		else sendAction(menuSel);
	      }
	  }
	else
	  {
	    // alles löschen
	    bitSel=0;
	    sendCancel();
	  }
      }
    // The top tuerIy strip of a slot starts a drag. For the own slot, the lower-left 32-pixel
    // strip shows the hand until mouseUp.
    for (int i=0;i<anzSpieler;i++)
      {
	if ((x>placePlayerX[i])&&(x<placePlayerX[i]+tuerWidth)&&
	    (y>(placePlayerLine[i]-curLine)*tuerR)&&(y<(placePlayerLine[i]-curLine)*tuerR+tuerIy)
	    )
	  grab=i;
	if ((i==iAmId)&&(x>placePlayerX[i])&&(x<placePlayerX[i]+32)&&
	    (y>(placePlayerLine[i]-curLine)*tuerR+tuerR/2)&&(y<(placePlayerLine[i]-curLine)*tuerR+tuerR))
	  {
	    showHand=true;
	    repaint();
	  }
      }
    return true;
  }
  boolean showHand=false;
  int mx=0,my=0;
  long bubbleTime=-1;
  int oldBubble;
  
  /**
   * Resets the bubble, scrolls rows when the pointer nears the top or bottom edge, then sets the
   * bubble from the hover. A later hit overrides an earlier one: player, then card, then menu.
   */
  public boolean mouseMove(Event ev,int x,int y)
  {
    if (master.to.mouseMove(x,y))
      {
	repaint();
	return true;
      }
    if (bubbleRep>-1)
      {
	bubbleRep=-1;
	repaint();
      }
    x=master.convert(x);
    y=master.convert(y);
    mx=x;my=y;
    oldBubble=bubbleTyp;
    int oldBubbleNr=bubbleNr;
    bubbleTyp=-1;

    int oldLine=curLine;
    if (y<tuerR/2)
      curLine--;
    if (y>tuerR*3+tuerR/2)
      curLine++;
    // curLine is kept within 0..hiLine-3, so four rows stay filled.
    if (curLine+3>hiLine)
      curLine=hiLine-3;
    if (curLine<0)
      curLine=0;
    if (oldLine!=curLine)
      repaint();

    for (int i=0;i<anzSpieler;i++)
      {
	// Stops at the first missing row, like paint, so hover never reads a row that was not sent.
	if ((board.length<=i)||(board[i]==null)||(board[i].length==0))
	  break;
	movePlayer(i,placePlayerX[i],placePlayerLine[i],x,y);
      }
    if ((currentMove==1)&&(aktionen!=null)&&(x>menuPosX)&&(x<menuPosX+32)&&(y>menuPosY)&&(y<menuPosY+aktionen.length*32))
      {
	int aktSel=(y-menuPosY)/32;
	bubbleNr=aktionen[aktSel]&255;
	bubbleTime=System.currentTimeMillis();
	bubbleTyp=1;
      }
    if (currentMove==2)
      {
	// Font metrics come from the graphics of the last painted frame, so hit areas match what was
	// drawn.
	menuSel=findSel(backG,0,aktionenSel,aktPosX,aktPosY,x,y);
	int oldMenuOver=menuOver;
	if (menuSel>-1)
	  {
	    // The entry's child id (bits 24-31) wins over its parent id (bits 16-23) as the expanded
	    // submenu. The card tooltip needs bits 12-19 all zero, which covers the kind field and the
	    // low half of the parent id.
	    int what=aktionenSel[menuSel];
	    if (((what>>16)&255)!=0)
	      menuOver=(what>>16)&255;
	    if (((what>>24)&255)!=0)
	      menuOver=(what>>24)&255;
	    if (((what>>12)&255)==0)
	      {
		bubbleNr=what&255;
		bubbleTime=System.currentTimeMillis();
		if (bubbleTyp!=0)
		  {
		    bubbleTyp=0;
		    repaint();
		  }
	      }
	  }
	else
	  menuOver=0;
	if (oldMenuOver!=menuOver)
	  repaint();
      }
    if ((bubbleTyp==-1)&&(oldBubble!=-1))
      repaint();
    return true;
  }

  /**
   * Returns the widest row in the low 16 bits and rows*menuItemH in the high bits, counting only
   * entries whose parent is f. Example: 3 rows, widest 120, gives 120|(72<<16). Card rows add
   * 2*menuItemH+4 for the icons, and a submenu arrow adds half a row.
   */
  public int calcSize(Graphics g,int f,int akts[])
  {
    if (akts==null) return 0;
    int c=0;
    int mWi=0;
    for (int i=0;i<akts.length;i++)
      {
	int wi=0;
	int w=akts[i]&65535;
	int t=(akts[i]>>16)&255;
	int s=(akts[i]>>24)&255;
	if (t==f)
	  {
	    switch ((w>>12)&15)
	      {
	      case 0: 
		wi+=menuItemH*2+4;
		wi+=g.getFontMetrics().stringWidth(kartenNamen[w&255]);
		break;
	      case 1: 
		wi+=g.getFontMetrics().stringWidth(spielerName[w&255])+8;
		break;
	      case 2: 
		wi+=g.getFontMetrics().stringWidth(rollenMenuStr[(w&255)-1])+8;
		break;
	      }
	    if (s>0) wi+=menuItemH/2;
	    if (wi>mWi) mWi=wi;
	    c++;
	  }
      }
    return (mWi|c*menuItemH<<16);
  }
  int bubbleTyp=-1,bubbleNr=0;

  /**
   * Type 0 draws a card, type 1 an action, type 2 a player. Each box grows 10 pixels per text line
   * and is shifted left or up to stay inside xLimit/yLimit. Standalone mode fills it with
   * translucent white.
   */
  public void drawBubble(Graphics g,int x,int y)
  {
    if (bubbleTyp==0)
      {
	int k=bubbleNr;
	int w=0,h=60;
	g.setFont(bubbleFont1);
	w=g.getFontMetrics().stringWidth(kartenNamen[k])+24;
	g.setFont(bubbleFont2);
	int wi=g.getFontMetrics().stringWidth(localStrings[0]+": "+kartenKosten[k]+"   "+localStrings[1]+": "+kartenWert[k])+8;
	if (wi>w) 
	  w=wi;
	int ch=0;
	if (kartenDesc[k].length()!=0)
	  {
	    StringTokenizer st=new StringTokenizer(kartenDesc[k],"|");	
	    while (st.hasMoreTokens())
	      {
		int wi2=g.getFontMetrics().stringWidth(st.nextToken())+8;
		if (wi2>w) w=wi2;
		ch++;
	      }	  
	  }
	h=40+ch*10;
	if (x+w>xLimit)
	  x=xLimit-w;
	if (y+h>yLimit)
	  y=yLimit-h;
	if (Client.standAlone)
	  g.setColor(new Color(255,255,255,200));
	else g.setColor(Color.white);
	g.fillRect(x,y,w,h);
	g.setColor(Color.black);
	g.drawRect(x,y,w,h);
	
	g.drawImage(ofuaImg[7+kartenFarben[k]],x+2,y+2,18,18,null);
	g.setFont(bubbleFont1);
	g.drawString(kartenNamen[k],x+24,y+18);
	g.setFont(bubbleFont2);
	g.drawLine(x,y+22,x+w,y+22);
	g.drawString(localStrings[0]+": "+kartenKosten[k]+"   "+localStrings[1]+": "+kartenWert[k],x+4,y+34);
	if (kartenDesc[k].length()!=0)
	  {
	    StringTokenizer st=new StringTokenizer(kartenDesc[k],"|");	
	    int c=1;
	    while (st.hasMoreTokens())
	      g.drawString(st.nextToken(),x+4,y+36+(c++)*10);
	  }
      }
    if (bubbleTyp==1)
      {
	int k=bubbleNr;
	int w=0,h=60;
	g.setFont(bubbleFont1);
	w=g.getFontMetrics().stringWidth(aktionHead[k])+8;
	g.setFont(bubbleFont2);
	int ch=0;
	if (aktionBody[k].length()!=0)
	  {
	    StringTokenizer st=new StringTokenizer(aktionBody[k],"|");	
	    while (st.hasMoreTokens())
	      {
		int wi2=g.getFontMetrics().stringWidth(st.nextToken())+8;
		if (wi2>w) w=wi2;
		ch++;
	      }	  
	  }
	h=30+ch*10;
	if (x+w>xLimit)
	  x=xLimit-w;
	if (y+h>yLimit)
	  y=yLimit-h;
	if (Client.standAlone)
	  g.setColor(new Color(255,255,255,200));
	else g.setColor(Color.white);
	g.fillRect(x,y,w,h);
	g.setColor(Color.black);
	g.drawRect(x,y,w,h);
	g.setFont(bubbleFont1);
	g.drawString(aktionHead[k],x+4,y+18);
	g.setFont(bubbleFont2);
	g.drawLine(x,y+22,x+w,y+22);
	if (aktionBody[k].length()!=0)
	  {
	    StringTokenizer st=new StringTokenizer(aktionBody[k],"|");	
	    int c=1;
	    while (st.hasMoreTokens())
	      g.drawString(st.nextToken(),x+4,y+24+(c++)*10);
	  }
      }
    if (bubbleTyp==2)
      {
	int k=bubbleNr;
	int w=0,h=60;
	g.setFont(bubbleFont1);
	w=g.getFontMetrics().stringWidth(spielerName[k])+8;
	g.setFont(bubbleFont2);
	int ch=0;
	String []body=new String[4];
	// When the "me" bit is set, the absolute role is used and 0 means none. Otherwise any value
	// below 1 shows localStrings[3].
	if (((board[k][0]>>16)&1)==1)
	  {
	    int r=Math.abs(board[k][1]);
	    body[0]=localStrings[2]+": "+(r==0?localStrings[3]+".":(rollenMenuStr[r-1]));
	  }
	else
	  body[0]=localStrings[2]+": "+(board[k][1]<1?localStrings[3]+".":(rollenMenuStr[board[k][1]-1]));
    	body[1]=localStrings[4]+": "+((board[k][0]>>8)&255);
	// Points are the sum of kartenWert over the laid-out cards only.
	int sp=0;
	for (int i=0;i<(board[k][0]&255);i++)
	  sp+=kartenWert[board[k][3+i]];
	body[2]=localStrings[5]+": "+sp;
	// An empty string yields no tokens, so this entry adds no line.
	body[3]="";
	for (int e=0;e<body.length;e++)
	  {
	    StringTokenizer st=new StringTokenizer(body[e],"|");	
	    while (st.hasMoreTokens())
	      {
		int wi2=g.getFontMetrics().stringWidth(st.nextToken())+8;
		if (wi2>w) w=wi2;
		ch++;
	      }	  
	  }
	h=30+ch*10;
	if (x+w>xLimit)
	  x=xLimit-w;
	if (y+h>yLimit)
	  y=yLimit-h;
	if (Client.standAlone)
	  g.setColor(new Color(255,255,255,200));
	else g.setColor(Color.white);
	g.fillRect(x,y,w,h);
	g.setColor(Color.black);
	g.drawRect(x,y,w,h);
	g.setFont(bubbleFont1);
	g.drawString(spielerName[k],x+4,y+18);
	g.setFont(bubbleFont2);
	g.drawLine(x,y+22,x+w,y+22);
	int c=1;
	for (int e=0;e<body.length;e++)
	  {
	    StringTokenizer st=new StringTokenizer(body[e],"|");	
	    while (st.hasMoreTokens())
	      g.drawString(st.nextToken(),x+4,y+24+(c++)*10);
	  }
      }
  }  

  /**
   * Draws the entries whose parent id is f and recurses into the expanded child beside its row.
   * The clamping and row order must stay identical to findSel, or clicks will hit different
   * entries than shown.
   */
  public void drawSubAktionen(Graphics g,int f,int akts[],int x,int y)
  {
    if (akts==null) return;
    g.setFont(menuFont);
    int wi=calcSize(g,f,akts);
    int width=wi&65535;
    int height=(wi>>16)&65535;
    if (x+width>xLimit)
      x=xLimit-width;
    if (y+height>yLimit)
      y=yLimit-height;
    drawShadow(g,x+5,y+5,width-4,height-4);
    int c=0;
    
    for (int i=0;i<akts.length;i++)
      {
	int w=akts[i]&65535;
	int t=(akts[i]>>16)&255;
	int s=(akts[i]>>24)&255;
	if (t==f)
	  {
	    // Rows toggled in bitSel use the other background, but only in multi-select mode.
	    if ((((bitSel>>i)&1)==1)&&(akts[akts.length-1]==65535))
	      g.drawImage(ofuaImg[7],x,y+menuItemH*c,width,menuItemH,null);
	    else
	      g.drawImage(ofuaImg[6],x,y+menuItemH*c,width,menuItemH,null);
	    g.setColor(Color.black);
	    g.drawRect(x,y+menuItemH*c,width,menuItemH);
	    if (w==65535)
	      drawBorderdString(g,Color.white,Color.black,"OK",x+12,y+menuItemH*(c+1)-2);
	    switch ((w>>12)&15)
	      {
	      case 0:
		int geb=w&255;
		g.drawImage(ofuaImg[7+kartenFarben[geb]],x+1,y+menuItemH*c+1,menuItemH-2,menuItemH-2,null);
		g.drawImage(ofuaImg[13],x+width-menuItemH-1,y+menuItemH*c+1,menuItemH-2,menuItemH-2,null);
		drawBorderdString(g,Color.white,Color.black,kartenNamen[geb],x+menuItemH,y+menuItemH*c+g.getFontMetrics().getAscent()-1);
		g.setFont(menuFont2);
		drawBorderdString(g,Color.white,Color.black,""+kartenKosten[geb],x+width-(menuItemH+g.getFontMetrics().stringWidth(""+kartenKosten[geb]))/2,y+menuItemH*c+g.getFontMetrics().getAscent()+1);
		g.setFont(menuFont);
	        break;
	      case 1:
		g.setFont(menuFont);
		if (s>0)
		  drawBorderdString(g,Color.white,Color.black,spielerName[w&255],x+4,y+menuItemH*c+g.getFontMetrics().getAscent()-1);
		else
		  drawBorderdString(g,Color.white,Color.black,spielerName[w&255],x+(width-g.getFontMetrics().stringWidth(spielerName[w&255]))/2,y+menuItemH*c+g.getFontMetrics().getAscent()-1);
		break;
	      case 2:
		drawBorderdString(g,Color.white,Color.black,rollenMenuStr[(w&255)-1],x+(width-g.getFontMetrics().stringWidth(rollenMenuStr[(w&255)-1]))/2,y+menuItemH*c+g.getFontMetrics().getAscent()-1);
		break;
	      case 4:
		g.drawString(kartenNamen[w&255],x+12,y+menuItemH*(c+1)); 
		break;
	      }
	    if (s>0)
	      {
		g.drawImage(ofuaImg[14],x+width-menuItemH/2-1,y+menuItemH*c+1,menuItemH/2-2,menuItemH-2,null);
		if (menuOver==s)
		  drawSubAktionen(g,s,akts,x+width,y+menuItemH*c);
	      }
	    c++;
	  }
      }
  }

  /**
   * Repeats drawSubAktionen's geometry and searches the expanded child first, so a child row
   * overlapping its parent wins. Returns the array index into akts, or -1.
   */
  public int findSel(Graphics g,int f,int akts[],int x,int y,int bx,int by)
  {
    if (akts==null) return -1;
    g.setFont(menuFont);
    int wi=calcSize(g,f,akts);
    int width=wi&65535;
    int height=(wi>>16)&65535;
    if (x+width>xLimit)
      x=xLimit-width;
    if (y+height>yLimit)
      y=yLimit-height;

    int c=0;
    for (int i=0;i<akts.length;i++)
      {
	int w=akts[i]&65535;
	int t=(akts[i]>>16)&255;
	int s=(akts[i]>>24)&255;
	if (t==f)
	  {
	    if ((menuOver==s)&&(s>0))
	      {
		int fo=findSel(g,s,akts,x+width,y+menuItemH*c,bx,by);
		if (fo>-1)
		  return fo;
	      }
	    if ((bx>=x)&&(by>=y+menuItemH*c)&&(bx<=x+width)&&(by<=y+menuItemH*(c+1)))
	      return i;
	    c++;
	  }
      }
    return -1;
  }
  
  /**
   * Draws a black box 200 pixels wide and prints the low byte of each entry, one per row.
   */
  public void drawAktionen(Graphics g,int akts[],int x,int y)
  {
    if (akts==null) return;
    g.setColor(Color.black);
    g.fillRect(x,y,200,menuItemH*akts.length);
    g.setColor(Color.white);
    for (int i=0;i<akts.length;i++)
      g.drawString(""+(akts[i]&255),x,y+menuItemH*(i+1));
  }
  
  /**
   * Same geometry as drawPlayer but only sets the hover bubble. Only rows curLine..curLine+3 are
   * shown. w runs to the nearest player to the right on the same row, or to the panel edge.
   */
  public void movePlayer(int sp,int x,int yl,int mx,int my)
  {
    if ((yl<curLine)||(yl>=curLine+4))
      return;
    yl-=curLine;
    int y=yl*tuerR;
    int w=xLimit-placePlayerX[sp];
    for (int i=0;i<anzSpieler;i++)
      if ((i!=sp)&&(placePlayerLine[sp]==placePlayerLine[i]))
	if (placePlayerX[i]>placePlayerX[sp])
	  w=placePlayerX[i]-placePlayerX[sp];

    boolean me=false,king=false,wahlDone=false;
    int wahlReihe=0;
    int anzAuslage=board[sp][0]&255;
    int anzHand=(board[sp][0]>>8)&255;
    if (((board[sp][0]>>16)&1)==1)
      me=true;
    if (((board[sp][0]>>17)&1)==1)
      king=true;
    if (((board[sp][0]>>18)&1)==1)
      wahlDone=true;
    wahlReihe=((board[sp][0]>>19)&31)-10;      
    int rolle=board[sp][1];
    // The name area excludes the left 32-pixel strip.
    if ((mx>x+32)&&(my>y)&&(mx<x+tuerWidth)&&(my<y+tuerR))
      {
	bubbleNr=sp;
	bubbleTime=System.currentTimeMillis();
	bubbleTyp=2;
      }

    // auslage
    int diff=kartenWidth;
    // When cards do not fit they overlap so the last one ends at w. Example in mode 1: w 400 and 6
    // cards gives diff (400-90-65)/5 = 49.
    if ((kartenWidth*anzAuslage>w-tuerWidth)&&(anzAuslage>1))
      diff=(w-tuerWidth-kartenWidth)/(anzAuslage-1);
    for (int i=0;i<anzAuslage;i++)
      {
	int ka=board[sp][i+3];
	if ((mx>x+tuerWidth+diff*i)&&(my>y)&&(mx<x+tuerWidth+diff*i+kartenWidth)&&(my<y+tuerR))
	  {
	    bubbleNr=ka;
	    bubbleTime=System.currentTimeMillis();	
	    bubbleTyp=0;
	  }
      }
  }

  /**
   * Draws one visible slot: base image, role picture, crown, cards, order number, name, gold and
   * hand size.
   */
  public void drawPlayer(Graphics g,int sp,int x,int yl)
  {
    if ((yl<curLine)||(yl>=curLine+4))
      return;
    yl-=curLine;
    int y=yl*tuerR;
    int w=xLimit-placePlayerX[sp];
    for (int i=0;i<anzSpieler;i++)
      if ((i!=sp)&&(placePlayerLine[sp]==placePlayerLine[i]))
	if (placePlayerX[i]>placePlayerX[sp])
	  w=placePlayerX[i]-placePlayerX[sp];

    boolean me=false,king=false,wahlDone=false;
    int wahlReihe=0;
    int anzAuslage=board[sp][0]&255;
    int anzHand=(board[sp][0]>>8)&255;
    if (((board[sp][0]>>16)&1)==1)
      me=true;
    if (((board[sp][0]>>17)&1)==1)
      king=true;
    if (((board[sp][0]>>18)&1)==1)
      wahlDone=true;
    wahlReihe=((board[sp][0]>>19)&31)-10;      
    int rolle=board[sp][1];


    g.drawImage(ofuaImg[0],x,y,null);
    if (rolle>0)
      g.drawImage(rollenImg[rolle-1],x+tuerIx,y+tuerIy,null);    
    if (king)
      g.drawImage(ofuaImg[5],x+crownX,y,null);
    // While showHand is set, the own hand replaces the laid-out cards, using the same overlap
    // rule.
    if ((iAmId==sp)&&showHand)
      {
	// hand
	int diff=kartenWidth;
	if ((kartenWidth*anzHand>w-tuerWidth)&&(anzHand>1))
	  diff=(w-tuerWidth-kartenWidth)/(anzHand-1);
	for (int i=0;i<anzHand;i++)
	  {
	    int ka=board[sp][i+3+anzAuslage];
	    drawKarte(g,x+tuerWidth+diff*i,y,ka);
	  }
      }
    else
      {
	// auslage
	int diff=kartenWidth;
	if ((kartenWidth*anzAuslage>w-tuerWidth)&&(anzAuslage>1))
	  diff=(w-tuerWidth-kartenWidth)/(anzAuslage-1);
	for (int i=0;i<anzAuslage;i++)
	  {
	    int ka=board[sp][i+3];
	    drawKarte(g,x+tuerWidth+diff*i,y,ka);
	  }
    }
    // During role choice each slot shows its order value, dimmed once the choice is done. During
    // turns only the current player's name is white.
    if (currentMove==0)
      {
	g.setFont(rundenFont);
	drawBorderdString(g,wahlDone?nameCol:Color.white,Color.black,(""+wahlReihe),x+rundeX-g.getFontMetrics().stringWidth(""+wahlReihe)/2,y+rundeY);
      }
    g.setFont(nameFont);
    if (currentMove==0)
      drawBorderdString(g,wahlDone?nameCol:Color.white,Color.black,spielerName[sp],x+nameCenter-g.getFontMetrics().stringWidth(spielerName[sp])/2,y+nameY);
    else
      if ((currentMove==1)||(currentMove==2))
	drawBorderdString(g,(sp!=currentPlayer)?nameCol:Color.white,Color.black,spielerName[sp],x+nameCenter-g.getFontMetrics().stringWidth(spielerName[sp])/2,y+nameY);
      else
	drawBorderdString(g,Color.white,Color.black,spielerName[sp],x+nameCenter-g.getFontMetrics().stringWidth(spielerName[sp])/2,y+nameY);
    g.setFont(infoFont);
    drawBorderdString(g,goldCol,Color.black,""+board[sp][2],x+goldXC-g.getFontMetrics().stringWidth(""+board[sp][2])/2,y+goldY);
    drawBorderdString(g,kartenCol,Color.black,""+anzHand,x+kartenXC-g.getFontMetrics().stringWidth(""+anzHand)/2,y+kartenY);
  }

  /**
   * A 31×9 handle strip sits above the menu, followed by one 32-pixel icon per entry, selected by
   * the entry's low byte.
   */
  public void drawMenu(Graphics g,int sp,int akts[])
  {
    if (akts==null) return;
    g.setColor(Color.black);
    g.drawImage(ofuaImg[7],menuPosX,menuPosY-10,31,9,null);
    g.drawRect(menuPosX,menuPosY-10,31,9);
    drawShadow(g,menuPosX+5,menuPosY-1,28,akts.length*32+1);
    for (int i=0;i<akts.length;i++)
      g.drawImage(aktImg[akts[i]&255],menuPosX,menuPosY+i*32,null);
  }

  /**
   * Cost dots run down the left edge punktSize apart, followed by the extra dots from kosten up to
   * wert-1.
   */
  public void drawKarte(Graphics g,int x,int y,int ka)
  {
    g.drawImage(kartenImg[ka],x,y,null);
    for (int j=0;j<kartenKosten[ka];j++)
      g.drawImage(ofuaImg[17],x,y+j*punktSize,null);
    for (int j=kartenKosten[ka];j<kartenWert[ka];j++)
      g.drawImage(ofuaImg[18],x,y+j*punktSize,null);
  }

  /**
   * Lays out the own hand at full card width with no overlap.
   */
  public void drawHand(Graphics g,int x,int y)
  {
    int anzHand=(board[iAmId][0]>>8)&255;
    int anzAuslage=board[iAmId][0]&255;
    int diff=kartenWidth;
    for (int i=0;i<anzHand;i++)
      {
	drawKarte(g,x+diff*i,y,board[iAmId][i+3+anzAuslage]);
      }    
  }

  /**
   * Builds the frame on master's off-screen graphics. Drawing order sets stacking: background,
   * slots, role grid, menus, message figure, messages, bubble. Then master.drawRest receives the
   * real graphics.
   */
  public void paint(Graphics g)
  {
    backG=master.getOffScreenGraphics();
    backG.drawImage(ofuaImg[15],0,0,null);
    backG.setColor(Color.white);

    for (int i=0;i<anzSpieler;i++)
      {
	if ((board.length<=i)||(board[i]==null)||(board[i].length==0))
	  break;
	drawPlayer(backG,i,placePlayerX[i],placePlayerLine[i]);
      }
    if ((currentMove==0)&&(iAmPlaying))
      {
	backG.drawImage(ofuaImg[1],scrollX,scrollY,null);
	for (int i=0;i<8;i++)
	  {
	    int fx=scrollX+scrollR+(i/4)*scrollR*2,fy=scrollY+scrollR*2+i%4*scrollR;
	    backG.drawImage(rollenScrollImg[i],fx,fy,null);
	    // Chosen roles get no marker. Open ones get marker 3 if listed in offenAuf, otherwise
	    // marker 2. Right-column markers sit at fx+scrollR, left ones at fx+scrollR/2.
	    if (!rollenWahl.contains(i+1))
	      {
		if (offenAuf.contains(i+1))
		  backG.drawImage(ofuaImg[3],fx+(i>3?scrollR:scrollR-scrollR/2),fy+scrollR/4,null);
		else
		  backG.drawImage(ofuaImg[2],fx+(i>3?scrollR:scrollR-scrollR/2),fy+scrollR/4,null);
	      }
	  }
      }
    if ((aktionen!=null)&&(iAmPlaying)&&(currentMove!=0))
      drawMenu(backG,currentPlayer,aktionen);
    if ((currentMove==2)&&(iAmPlaying))
      drawSubAktionen(backG,0,aktionenSel,aktPosX,aktPosY);
    backG.drawImage(ofuaImg[16],kingX,kingY,null); 
    backG.setColor(Color.white);
    backG.setFont(kingFont);
    Vector na=null;
    if (history)
      na=nachrichtenHist;
    else
      na=nachrichten;
    if (na!=null)
      {
	int anzMsg=na.size();
	int wMax=0;
	for (int i=0;i<na.size();i++)
	  {
	    String ms=(String)na.elementAt(i);
	    // Removes the "millis|" prefix. History lines without '|' give indexOf -1, so the whole
	    // text is kept. A leading '*' is dropped, and such lines turn dark red in the history
	    // view.
	    ms=ms.substring(ms.indexOf("|")+1);
	    if (ms.charAt(0)=='*')
	      ms=ms.substring(1);
	    if (backG.getFontMetrics().stringWidth(ms)>wMax)
	      wMax=backG.getFontMetrics().stringWidth(ms);
	  }
	// No box is drawn unless some line is wider than 8 pixels.
	if (wMax>8)
	  {
	    int Fontsize=kingFont.getSize();
	    int spOff=kingWidth*7/10;
	    if (Client.standAlone)
	      backG.setColor(new Color(255,255,255,200));
	    else backG.setColor(Color.white);
	    // The box is placed near kingY and kept inside 4..yLimit-4. Example in mode 1: kingY 285,
	    // 4 lines, size 12 gives 285-24+34 = 295 and height 52, which fits.
	    int topOff=kingY-anzMsg/2*Fontsize+4+30;
	    if (topOff<4)
	      topOff=4;
	    if (topOff+anzMsg*Fontsize+4>yLimit-4)
	      topOff=yLimit-(anzMsg*Fontsize+4)-4;
	    backG.fillRoundRect(kingX+spOff,topOff,wMax+4,anzMsg*Fontsize+4,6,6);
	    backG.setColor(Color.black);
	    backG.drawRoundRect(kingX+spOff,topOff,wMax+4,anzMsg*Fontsize+4,6,6);
	    for (int i=0;i<na.size();i++)
	      {
		String ms=(String)na.elementAt(i);
		ms=ms.substring(ms.indexOf("|")+1);
		if (ms.charAt(0)=='*')
		  {
		    ms=ms.substring(1);
		    if (history) backG.setColor(Color.red.darker());
		  }
		else
		  backG.setColor(Color.black);
		backG.drawString(ms,kingX+spOff+2,topOff+Fontsize*(i+1)+2);
	      }
	  }
      }
    // Same 300 ms hover delay that run watches, placed 8 pixels right of the pointer.
    if ((bubbleTyp>-1)&&(bubbleTime+300<System.currentTimeMillis()))
      drawBubble(backG,mx+8,my); 
    master.drawRest(g);
  }

  int rp=0;
}
