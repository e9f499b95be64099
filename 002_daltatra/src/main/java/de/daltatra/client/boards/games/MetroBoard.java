/*
 * Client-side board for a tile-laying metro game: server messages are unpacked into fields, those
 * fields are drawn into an offscreen image, and mouse clicks become encoded move messages. getData
 * fills the state and then repaints, and paintOffScreen only reads that state. Every coordinate
 * table is indexed by mode()-1, one row for each of the three resolutions that hasMode accepts, so
 * initPics must load the images for the current mode before anything is painted. Stations 0 to 31
 * run around the four edges, eight per side, and 32 to 39 are the eight middle stations.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class MetroBoard extends LocalPanel implements ClientPanel
{
	private static final long serialVersionUID = 3548404598356962768L;
	/**
	 * Grid size; the 3-bit packing in sendMove and in trace depends on row and column indices
	 * staying within 0..7.
	 */
	static final int rows=8,cols=8;
	/**
	 * Indexed by station number 0..39, as held in selZ and ziel; the last eight entries carry no
	 * number prefix and are used for the middle stations.
	 */
	static final String[] stationname={"1 Hotel de Ville","2 Strasbourg-Saint-Denis","3 Chatelet-les-Halles","4 Rue Montmarte","5 Pigalle","6 Richelieu-Drougot",
		"7 Chaussee Dantin","8 Opera","9 Place de Clichy","10 Saint-Lazare",
		"11 Madeleine","12 Concorde","13 Champs-Elysee","14 Franklin-D Roosevelt","15 Charles-de-Gaulle",
		"16 Trocadero","17 Champ-de-Mars","18 La Motte-Picquet","19 Pasteur","20 Montparnasse",
		"21 Pont-Royal","22 Place d'Italie","23 Gare d'Austerlitz","24 Gare de Lyon","25 Nation",
		"26 Bastille","27 Saint Paul","28 Republique","29 Belleville","30 Louis Blanc",
		"31 Gare de l'Est","32 Gare du Nord","Chatelet","Louvre","Saint-Sulpice","Odeon","Solferino","Rue du Bac","Saint-Michel","Cite"};
	String picsDir = "";
	String[] localStrings;
	Font[] fontNamen=new Font[3],fontStadt=new Font[3],bubbleFont=new Font[3];
	Image backImage;
	Graphics backG;
	String[] spielerName={"","","","","",""};
	Color[] spCols={Color.yellow,new Color(0,153,153),Color.orange.darker(),new Color(12,130,70),Color.magenta,Color.black};
	String[] imageNames={"bg.jpg","karten.jpg","meldung.gif"};
	String[] kartenNames={"rueck.jpg","hell.png","hell.gif"};
	/**
	 * Four blocks of six images, one block per side (o, l, u, r), ordered by player id inside each
	 * block, so the image index is 6*block + player.
	 */
	String[] bahnNames={"bahn_o_gel.gif","bahn_o_bla.gif","bahn_o_ora.gif","bahn_o_gru.gif","bahn_o_vio.gif","bahn_o_sch.gif",
			"bahn_l_gel.gif","bahn_l_bla.gif","bahn_l_ora.gif","bahn_l_gru.gif","bahn_l_vio.gif","bahn_l_sch.gif",
			"bahn_u_gel.gif","bahn_u_bla.gif","bahn_u_ora.gif","bahn_u_gru.gif","bahn_u_vio.gif","bahn_u_sch.gif",
			"bahn_r_gel.gif","bahn_r_bla.gif","bahn_r_ora.gif","bahn_r_gru.gif","bahn_r_vio.gif","bahn_r_sch.gif"};
	Image[] metroImg;
	Image[] kartenImg;
	Image[] bahnImg;
	/**
	 * points holds one entry per player; the four length-4 arrays arrive together in message 4401,
	 * and entry j of each describes the same completed line.
	 */
	int[] points=new int[6],neuePunkte=new int[4],linieFertig=new int[4],ziel=new int[4];
	/**
	 * For each line, [0] packs the row and [1] packs the column of every step of its path, 3 bits
	 * per step.
	 */
	long[][] trace;
	int[] hand=new int[4];
	/**
	 * Tile type per cell, or -1 for an empty cell; the tile type selects a column in the tile
	 * strip image metroImg[1].
	 */
	int[][] feld=new int[rows][cols];
	boolean[] fertig=new boolean[32];
	/**
	 * Indexed by edge station 0..31, like fertig; an owner of -1 means no train is drawn there.
	 */
	int[] metrobesitzer=new int[32];
	/**
	 * Row at [0], column at [1], and [0] of -1 means none; paintOffScreen reads it
	 * unconditionally, so a 4400 message must arrive before the first paint.
	 */
	int[] letzte; //letzte gelegte Strecke
	int kartenStapel;
	boolean[] ok=new boolean[6];
	int anzahlHandkarten=3;
	int aktKarte=-1;
	boolean iAmPlaying=false;
	int anzMitSpieler=0;
	int iAmId=-1;
	int currentPlayer=-1;
	int phase=-1;
	int round=-1;
	boolean laufendesSpiel,gelegt;
	boolean gesehen=false;
	/**
	 * Pointer position of a card being dragged, in board coordinates; -1 means no drag is in
	 * progress.
	 */
	int ceX=-1,ceY=-1;
	int ceOffX=-1,ceOffY=-1;

	/**
	 * Hand slot 0..2, or 3 for the freshly drawn card in phase 1; -1 means nothing is selected.
	 * selZ is the station under the pointer, used for the hover bubble.
	 */
	int selected=-1;
	int selZ=-1;

	int bX=-1, bY=-1;

	/**
	 * Per mode, [0] holds the shadow layout and [1] the front layout: x,y pairs for six players at
	 * 0..11, the right edge of the score at 12, the train icon x at 13, and the icon's lift above
	 * the text baseline at 14.
	 */
	int[][][] nameXY={{{501,106,501,136,501,166,501,196,501,226,501,256,590,421,10},
					{500,105,500,135,500,165,500,195,500,225,500,255,589,410,8}},
				   {{751,159,751,204,751,249,751,294,751,339,751,384,885,631,15},
				    {750,158,750,203,750,248,750,293,750,338,750,383,884,615,12}},
				   {{1002,212,1002,272,1002,332,1002,392,1002,452,1002,512,1180,842,20},
				    {1000,210,1000,270,1000,330,1000,390,1000,450,1000,510,1178,820,16}}};
	/**
	 * Grid origin x,y, then cell width and height; [3] is also the width of one tile in the strip
	 * image. In mode 1, cell row 2, column 3 starts at 20+3*44=152, 20+2*44=108.
	 */
	int[][] feldXY={{20,20,44,44,44,44},{30,30,66,66,66,66},{40,40,88,88,88,88}};
	/**
	 * Hand slot origin x,y, horizontal slot step [2], hit width and height [4],[5], and the centre
	 * point [6],[7] for the deck count text.
	 */
	int[][] kartenXY={{410,340,45,45,44,44,567,372},{615,510,67,67,66,66,850,558},{820,680,90,90,88,88,1134,744}};
	int[][] backXY={{576,2,32,32},{864,2,32,32},{1152,2,32,32}};
	int[][] okXY={{575,370,30,20},{862,555,45,30},{1150,740,60,40}};
	int[][] wertXY={{412,290,13,13},{618,435,19,19},{824,580,26,26}};
	int[][] fensterXY={{411,273},{617,410},{822,546}};
	/**
	 * Four x,y pairs giving where trains are placed on the top, left, bottom and right edges.
	 */
	int[][] bahnXY={{29,4,4,45,43,372,372,29},{44,6,6,67,65,558,558,44},{58,6,6,90,86,744,744,58}};
	/**
	 * Four side origins (top counts leftward from x=[0], left downward, bottom rightward, right
	 * upward from y=[7]), then bubble offsets [8],[9], the step between stations [10] and the
	 * strip depth [11].
	 */
	int[][] stationXY={{328,0,0,20,20,372,372,328,22,6,44,20},{492,0,0,30,30,558,558,492,33,9,66,30},{656,0,0,40,40,744,744,656,44,12,88,40}};
	/**
	 * Eight x,y pairs for the middle stations, then two sizes at [16],[17]; checkSel uses them so
	 * the first four stations are 24 wide by 20 high in mode 1 and the last four are 20 by 24.
	 */
	int[][] middleXY={{196,152, 172,152, 172,220, 196,220, 152,172, 152,216, 220,216, 220,172, 24,20},
			  		  {294,228, 258,228, 258,330, 294,330, 228,258, 228,324, 330,324, 330,258, 36,30},
			  		  {392,304, 344,304, 344,440, 392,440, 304,344, 304,432, 440,432, 440,344, 48,40}};
	
	public MetroBoard()
	{
	}

	/**
	 * Copies the drag state from the board being replaced and halves it when the new board is
	 * narrower, so the dragged card stays under the same spot; images are then reloaded for the
	 * new mode.
	 */
	public void changeBoard(BaseBoard old)
	{
		MetroBoard tb=(MetroBoard)old;
		ceX=tb.ceX;
		ceY=tb.ceY;
		ceOffX=tb.ceOffX;
		ceOffY=tb.ceOffY;
		if (getWidth()<tb.getWidth() && ceX!=-1)
		{
			ceX=ceX/2;
			ceY=ceY/2;
			ceOffX=ceOffX/2;
			ceOffY=ceOffY/2;
		}
		initPics();
	}
	
	public void construct(Client master)
	{
		super.construct(master);
		// Font sizes grow with the mode: player names are 14, 21 and 28 points.
		for(int i=0;i<3;i++)
		{
			fontNamen[i]=new Font("Helvetica",Font.PLAIN, 14+i*7 );
			fontStadt[i]=new Font("Helvetica",Font.PLAIN, 12+i*6 );
			bubbleFont[i]=new Font("Helvetica",Font.PLAIN, 10+i*5 );
		}
	}

	public boolean hasMode(int m)
	{
		if(m==1 || m==2 || m==3)
			return true;
		return false;
	}

	/**
	 * Values are read by position with the counter c, so the order must match the sender exactly.
	 * In 4400 the hand is the last element and is present only when iAmId > -1, so spectators
	 * receive one element fewer.
	 */
	public void getData(int typ, Data dat)
	{
		int c=0;
		switch(typ)
		{
			case 4400:
			for(int j=0;j<6;j++)
			 spielerName[j]=(String)dat.v.elementAt(c++);
			iAmId=((Integer) (dat.v.elementAt(c++))).intValue();
			currentPlayer=((Integer) (dat.v.elementAt(c++))).intValue();
			anzMitSpieler=((Integer)(dat.v.elementAt(c++))).intValue();
			round=((Integer) (dat.v.elementAt(c++))).intValue();
			phase=((Integer) (dat.v.elementAt(c++))).intValue();
			laufendesSpiel=((Boolean) (dat.v.elementAt(c++))).booleanValue();
			anzahlHandkarten=((Integer)(dat.v.elementAt(c++))).intValue(); //anzahl Karten
			if(currentPlayer==iAmId && iAmId!=-1) iAmPlaying=true;
			else iAmPlaying=false;
			points=(int[])dat.v.elementAt(c++);
			feld=(int[][])dat.v.elementAt(c++);
			fertig=(boolean[])dat.v.elementAt(c++);
			metrobesitzer=(int[])dat.v.elementAt(c++);
			ok=(boolean[])dat.v.elementAt(c++);
			kartenStapel=((Integer) (dat.v.elementAt(c++))).intValue();
			aktKarte=((Integer) (dat.v.elementAt(c++))).intValue();
			letzte=(int[])dat.v.elementAt(c++);
			if(iAmId > -1) //nur Mitspieler bekommen ihre Hand
				hand=(int[])dat.v.elementAt(c++);
		break;
		case 4401: // neuePunkte, linienFertig,ziel, trace
			neuePunkte=(int[]) dat.v.elementAt(c++);
			linieFertig=(int[]) dat.v.elementAt(c++);
			ziel=(int[]) dat.v.elementAt(c++);
			trace=(long[][]) dat.v.elementAt(c++);
		break;
		case 4404: gelegt=((Boolean)dat.v.elementAt(c++)).booleanValue();break;
		case 4405: ok=(boolean[])dat.v.elementAt(c++);break;
		}
		// On the player's own turn in phase 1, the drawn card in slot 3 is selected automatically
		// and dragging starts at the deck, so the next grid click places it.
		if(phase==1 && iAmPlaying)
		{
			selected=3;
			ceX=kartenXY[mode()-1][0];
			ceY=kartenXY[mode()-1][1];
		}
		// Outside a running game or on another player's turn, any selection is dropped.
		if(!laufendesSpiel || !iAmPlaying) selected=-1;
		// gesehen is reset before phase 2 so the next scoring window is shown again; from phase 2
		// on, dragging stops.
		if(phase<2) gesehen=false;
		else ceX=-1;
		repaint();
		System.out.println("cur "+currentPlayer+" iam "+iAmId+" phase "+phase+"selected "+selected);
	}

	public void initPics()
	{
		initPics("");
	}

	/**
	 * picsDir is empty for mode 1 and "2/" or "3/" otherwise. All images are registered under
	 * tracker ID 5; checkID(5, true) starts loading and waitForID blocks until loading ends, and
	 * any exception, including interruption, is ignored, so painting may go ahead with partly
	 * loaded images.
	 */
	public void initPics(String fname)
	{
		if(mode()==1) picsDir="";
		else
		picsDir=mode()+"/";
		MediaTracker tracker=new MediaTracker(this);
		metroImg=new Image[imageNames.length];
		for(int i=0;i<imageNames.length;i++)
		{
			metroImg[i]=this.getImage(picsDir+imageNames[i]);
			tracker.addImage(metroImg[i],5);
		}
		kartenImg=new Image[kartenNames.length];
		for(int i=0;i<kartenNames.length;i++)
		{
			kartenImg[i]=this.getImage(picsDir+kartenNames[i]);
			tracker.addImage(kartenImg[i],5);
		}
		bahnImg=new Image[bahnNames.length];
		for(int i=0;i<bahnNames.length;i++)
		{
			bahnImg[i]=this.getImage(picsDir+bahnNames[i]);
			tracker.addImage(bahnImg[i],5);
		}
		try
		{
			tracker.checkID(5, true);
			tracker.waitForID(5);
		}
		catch(Exception e){}
	}

	/**
	 * Strings are loaded first, then the resolution is chosen and applied, then images are loaded
	 * for that mode; the result of loading the sound pack becomes the result of the whole setup.
	 */
	protected boolean localInit()
	{
		localStrings=getStringsLocal("a",4);
		paintMode=changeMode();
		Client.appLoader.setResolution(paintMode);
		initPics();
		return getSoundPack(null,new String[] { "crash.au","zug.au","bimmel.au","tooooot.au"});
	}

	/**
	 * The move is packed as z in bits 0..2, s in bits 3..5, p from bit 6 and act at bit 30. For
	 * act=1, z=2, s=5, p=0 the value is (1<<30)|2|40 = 1073741866. z and s must stay within 0..7,
	 * or their bits overlap.
	 */
	public synchronized void sendMove(int act, int z, int s, int p)
	{
		gelegt=true;
		Data dat=master.makeData(4400);
		// Zug kodiert: Aktion, Karte, Zeile und Spalte in einem int
		dat.v.addElement(new Integer((act<<30)|(p<<6)|z|(s<<3)));
		master.sendDataObject(dat);
		System.out.println("phase "+p+"x= "+z+" y= "+s+"p= "+p);
	}
	
	/**
	 * Sends a bare code instead of a packed move: -1 draws from the deck and 2 confirms the
	 * scoring window.
	 */
	public synchronized void sendMove(int p)
	{
		gelegt=true;
		Data dat=master.makeData(4400);
		dat.v.addElement(new Integer(p));
		master.sendDataObject(dat);
	}

	public void mousePressed(MouseEvent e)
	{
		// Maps screen pixels to the board coordinates that all the tables use.
		int x=master.convert(e.getX());
		int y=master.convert(e.getY());
		if(iAmPlaying)
		{
			if(phase == 0)
			{
				// Slot j spans x from origin + j*step across the hit width; in mode 1, slot 1
				// covers x 455..499 and y 340..384. Clicking the selected slot deselects it, and
				// an empty slot (-1) cannot be selected.
				for(int j=0;j<3;j++)
				{
					if(x > kartenXY[mode()-1][0]+j*kartenXY[mode()-1][2] && x < kartenXY[mode()-1][0]+j*kartenXY[mode()-1][2]+kartenXY[mode()-1][4]
						&& y > kartenXY[mode()-1][1] && y < kartenXY[mode()-1][1]+kartenXY[mode()-1][5])
					{
						if(selected != j && hand[j]>-1) 
						{
							selected=j;
							ceX=x;
							ceY=y;
						}
						else
						if(selected == j) 
						{
							selected=-1;
							ceX=-1;
							ceY=-1;
						}
					}
				}
				// Slot 3 is the deck; drawing is offered only in phase 0 while cards remain.
				if(x > kartenXY[mode()-1][0]+3*kartenXY[mode()-1][2] && x < kartenXY[mode()-1][0]+3*kartenXY[mode()-1][2]+kartenXY[mode()-1][4]
						&& y > kartenXY[mode()-1][1] && y < kartenXY[mode()-1][1]+kartenXY[mode()-1][5]
						&& phase==0 && kartenStapel >0)
				{
					sendMove(-1);
				}
			}
			// With a card selected, a click on grid cell (row i, column j) sends the placement
			// with the slot number and clears the selection locally; the reply from the server
			// then supplies the new state.
			if(selected > -1)
			{
				for(int i=0;i<rows;i++)
				{
					for(int j=0;j<cols;j++)
					{
						if(x > feldXY[mode()-1][0]+j*feldXY[mode()-1][2] && x < feldXY[mode()-1][0]+(j+1)*feldXY[mode()-1][2]
							&& y > feldXY[mode()-1][1]+i*feldXY[mode()-1][3] && y < feldXY[mode()-1][1]+(i+1)*feldXY[mode()-1][3])
						{
							sendMove(1,i,j,selected);
							selected=-1;
							ceX=-1;
							ceY=-1;
						}
					}
				}
			}
		}
		// Any seated player, not only the current one, confirms the scoring window; gesehen hides
		// it locally straight away.
		if(phase==2 && iAmId>-1)
		{
			if(x > okXY[mode()-1][0] && y > okXY[mode()-1][1] && x < okXY[mode()-1][0]+okXY[mode()-1][2] && y < okXY[mode()-1][1]+okXY[mode()-1][3])
			{
				sendMove(2);
				gesehen=true;
			}
		}
		// The back button sends a leave request in every phase and state.
		if(x > backXY[mode()-1][0] && y > backXY[mode()-1][1] && x < backXY[mode()-1][0]+backXY[mode()-1][2] && y < backXY[mode()-1][1]+backXY[mode()-1][3])
		{
			master.sendLeave();
		}
		repaint();
	}

	/**
	 * While a drag is in progress the card follows the pointer; otherwise a repaint happens only
	 * when the pointer is over a station.
	 */
	public void mouseMoved(MouseEvent e)
	{
		boolean paint=false;
		int x=master.convert(e.getX());
		int y=master.convert(e.getY());
		if(ceX !=-1)
		{
			ceX=x;
			ceY=y;
			paint=true;
		}
		else
		{
			paint=checkSel(x,y);
		}
		if(paint)repaint();
	}
	
	/**
	 * Tests eight positions on each side and in the middle, and the first match wins, setting selZ
	 * and the bubble anchor bX,bY. Top station i spans x from origin - i*step to origin -
	 * (i-1)*step, so in mode 1 station 0 covers x 328..350. On a miss selZ becomes -1 and bX,bY
	 * keep their old values, but drawBubble then draws nothing.
	 */
	public boolean checkSel(int bx,int by)
	{
		for(int i=0;i<8;i++)
		{
			if(bx > stationXY[mode()-1][0]-i*stationXY[mode()-1][10] && bx < stationXY[mode()-1][0]-(i-1)*stationXY[mode()-1][10]
				&& by > stationXY[mode()-1][1] && by < stationXY[mode()-1][1]+stationXY[mode()-1][11])
			{
				selZ=i;
				bY=stationXY[mode()-1][1]+stationXY[mode()-1][9];
				bX=stationXY[mode()-1][0]-i*stationXY[mode()-1][10]+stationXY[mode()-1][8];
				return true;
			}
			else
			if(bx > stationXY[mode()-1][2] && bx < stationXY[mode()-1][2]+stationXY[mode()-1][11]
				&& by > stationXY[mode()-1][3]+i*stationXY[mode()-1][10] && by < stationXY[mode()-1][3]+(i+1)*stationXY[mode()-1][10])
			{
				selZ=8+i;
				bY=stationXY[mode()-1][3]+i*stationXY[mode()-1][10]+stationXY[mode()-1][8];
				bX=stationXY[mode()-1][2];
				return true;
			}
			else
			if(bx > stationXY[mode()-1][4]+i*stationXY[mode()-1][10] && bx < stationXY[mode()-1][4]+(i+1)*stationXY[mode()-1][10]
				&& by > stationXY[mode()-1][5] && by < stationXY[mode()-1][5]+stationXY[mode()-1][11])
			{
				selZ=16+i;
				bY=stationXY[mode()-1][5]+stationXY[mode()-1][9];
				bX=stationXY[mode()-1][4]+i*stationXY[mode()-1][10]+stationXY[mode()-1][8];
				return true;
			}
			else
			if(bx > stationXY[mode()-1][6] && bx < stationXY[mode()-1][6]+stationXY[mode()-1][11]
				&& by > stationXY[mode()-1][7]-i*stationXY[mode()-1][10] && by < stationXY[mode()-1][7]-(i-1)*stationXY[mode()-1][10])
			{
				selZ=24+i;
				bY=stationXY[mode()-1][7]-i*stationXY[mode()-1][10]+stationXY[mode()-1][8];
				bX=stationXY[mode()-1][6];
				return true;
			}
			else //Begegnungsfelder
			if (bx > middleXY[mode()-1][2*i] && bx < middleXY[mode()-1][2*i]+middleXY[mode()-1][16+i/4] && by > middleXY[mode()-1][2*i+1] && by < middleXY[mode()-1][2*i+1]+middleXY[mode()-1][17-i/4])
			{
				selZ=32+i;
				bX=middleXY[mode()-1][2*i];
				bY=middleXY[mode()-1][2*i+1];
				return true;
			}
		}
		selZ=-1;
		return false;
	}

	/**
	 * Draws in layers: background, names, grid tiles, last-tile highlight, trains, then either the
	 * scoring window or the hand and deck, then the back button, the hover bubble and the dragged
	 * card on top.
	 */
	protected boolean paintOffScreen(Graphics offScreen)
	{
		backG=offScreen;
		FontMetrics fm=backG.getFontMetrics(fontNamen[mode()-1]);
 		backG.drawImage(metroImg[0],0,0, this);
		backG.setColor(Color.black);
		backG.setFont(fontNamen[mode()-1]);
		//Namen
		for(int i=0;i<anzMitSpieler;i++)
		{
			// Each name and score is drawn black from layout [0] and then white from layout [1],
			// which gives a shadow; the current player is framed with asterisks.
			backG.drawImage(bahnImg[18+i],nameXY[mode()-1][0][13],nameXY[mode()-1][0][2*i+1]-nameXY[mode()-1][0][14],null);
			String spNam;
			if(currentPlayer==i) spNam="* "+spielerName[i]+" *";
			else spNam=spielerName[i];
			int naWi=fm.stringWidth(spNam);
			int puWi=fm.stringWidth(""+points[i]);
			backG.setColor(Color.black);
			backG.drawString(spNam,nameXY[mode()-1][0][2*i]-naWi/2,nameXY[mode()-1][0][2*i+1]);
			backG.drawString(""+points[i],nameXY[mode()-1][0][12]-puWi,nameXY[mode()-1][0][2*i+1]);
			backG.setColor(Color.white);
			backG.drawString(spNam,nameXY[mode()-1][1][2*i]-naWi/2,nameXY[mode()-1][1][2*i+1]);
			backG.drawString(""+points[i],nameXY[mode()-1][1][12]-puWi,nameXY[mode()-1][1][2*i+1]);
		}
		for(int i=0;i<rows;i++)
			for(int j=0;j<cols;j++){
				// The source rectangle picks tile feld[i][j] from the horizontal strip; in mode 1,
				// tile 5 takes strip columns 220..264.
				if(feld[i][j] > -1) backG.drawImage(metroImg[1],feldXY[mode()-1][0]+j*feldXY[mode()-1][2],feldXY[mode()-1][1]+i*feldXY[mode()-1][3],
					feldXY[mode()-1][0]+(j+1)*feldXY[mode()-1][2],feldXY[mode()-1][1]+(i+1)*feldXY[mode()-1][3],
					feld[i][j]*feldXY[mode()-1][3],0,(feld[i][j]+1)*feldXY[mode()-1][3],feldXY[mode()-1][3],null);}
		//letzte Strecke
		if(letzte[0]>-1) 
		{
			if(Client.standAlone) 
				backG.drawImage(kartenImg[1],feldXY[mode()-1][0]+letzte[1]*feldXY[mode()-1][2],feldXY[mode()-1][1]+letzte[0]*feldXY[mode()-1][3],null);
			else backG.drawImage(kartenImg[2],feldXY[mode()-1][0]+letzte[1]*feldXY[mode()-1][2],feldXY[mode()-1][1]+letzte[0]*feldXY[mode()-1][3],null);
		}
		for(int i=0;i<8;i++)
		{
			// Trains are drawn only for lines that are not finished and have an owner; the top
			// side runs right to left through (7-i), matching the station numbering, and each side
			// uses its own image block.
			if(!fertig[i] && metrobesitzer[i]>-1) backG.drawImage(bahnImg[metrobesitzer[i]],bahnXY[mode()-1][0]+(7-i)*feldXY[mode()-1][2],bahnXY[mode()-1][1],null);
			if(!fertig[8+i] && metrobesitzer[8+i]>-1) backG.drawImage(bahnImg[6+metrobesitzer[8+i]],bahnXY[mode()-1][2],bahnXY[mode()-1][3]+i*feldXY[mode()-1][2],null);
			if(!fertig[16+i] && metrobesitzer[16+i]>-1) backG.drawImage(bahnImg[12+metrobesitzer[16+i]],bahnXY[mode()-1][4]+i*feldXY[mode()-1][2],bahnXY[mode()-1][5],null);
			if(!fertig[24+i] && metrobesitzer[24+i]>-1) backG.drawImage(bahnImg[18+metrobesitzer[24+i]],bahnXY[mode()-1][6],bahnXY[mode()-1][7]+(7-i)*feldXY[mode()-1][2],null);
		}
//		Handkarten oder Spielstand
		backG.setColor(Color.black);
		if(laufendesSpiel)
		{
			// The scoring window stays up from phase 2 until this player clicks OK and sets
			// gesehen.
			if(phase>=2 && !gesehen)
			{
				if(!gesehen)
				{
					backG.drawImage(metroImg[2],fensterXY[mode()-1][0],fensterXY[mode()-1][1],null);
					for(int j=0;j<4;j++)
					{
						if(neuePunkte[j]>0)
						{
							backG.setFont(fontStadt[mode()-1]);
							backG.setColor(Color.white);
							backG.drawString(localStrings[0]+" "+(linieFertig[j]+1)+" "+localStrings[1]+" "+stationname[ziel[j]],wertXY[mode()-1][0],wertXY[mode()-1][1]+2*j*wertXY[mode()-1][3]);
							backG.drawString(spielerName[metrobesitzer[linieFertig[j]]]+" "+localStrings[2]+" "+neuePunkte[j]+" "+localStrings[3],wertXY[mode()-1][0],wertXY[mode()-1][1]+2*j*wertXY[mode()-1][3]+wertXY[mode()-1][2]);
							System.out.println("traceLinie "+linieFertig[j]);
							// One highlight per path cell: the cell count is neuePunkte for edge
							// stations and half of it for middle stations. Paths scoring at least
							// 22 (edge) or 44 (middle) are skipped, which keeps k at most 20 so
							// the 3-bit fields stay inside the long. Example: 12 points to a
							// middle station highlights 6 cells.
							if(!(neuePunkte[j]>=22 && ziel[j]<32) && !(ziel[j]>=32 && neuePunkte[j]>=44))for(int k=0;k<((ziel[j]<32)?neuePunkte[j]:neuePunkte[j]/2);k++)
							{
								System.out.println("trace"+(int)((trace[linieFertig[j]][1]>>(3*k))&7)+" "+(int)((trace[linieFertig[j]][0]>>(3*k))&7));
								if(Client.standAlone) 
									backG.drawImage(kartenImg[1],feldXY[mode()-1][0]+(int)((trace[linieFertig[j]][1]>>(3*k))&7)*feldXY[mode()-1][2],feldXY[mode()-1][1]+(int)((trace[linieFertig[j]][0]>>(3*k))&7)*feldXY[mode()-1][3],null);
								else backG.drawImage(kartenImg[2],feldXY[mode()-1][0]+(int)((trace[linieFertig[j]][1]>>(3*k))&7)*feldXY[mode()-1][2],feldXY[mode()-1][1]+(int)((trace[linieFertig[j]][0]>>(3*k))&7)*feldXY[mode()-1][3],null);
							}
							// The bubble anchor for the destination is derived from the range of
							// ziel, the same way checkSel derives it.
							int sx=0,sy=0;
							if(ziel[j]<8)
							{
								sy=stationXY[mode()-1][1]+stationXY[mode()-1][9];
								sx=stationXY[mode()-1][0]-ziel[j]*stationXY[mode()-1][10]+stationXY[mode()-1][8];
							}
							else
							if(ziel[j]<16)
							{
								sy=stationXY[mode()-1][3]+(ziel[j]-8)*stationXY[mode()-1][10]+stationXY[mode()-1][8];
								sx=stationXY[mode()-1][2];
							}
							else
							if(ziel[j]<24)
							{
								sy=stationXY[mode()-1][5]+stationXY[mode()-1][9];
								sx=stationXY[mode()-1][4]+(ziel[j]-16)*stationXY[mode()-1][10]+stationXY[mode()-1][8];
							}
							else
							if(ziel[j]<32)
							{
								sy=stationXY[mode()-1][7]-(ziel[j]-24)*stationXY[mode()-1][10]+stationXY[mode()-1][8];
								sx=stationXY[mode()-1][6];
							}
							else //Begegnungsstationen
							if(ziel[j]<40)
							{
								sx=middleXY[mode()-1][2*(ziel[j]-32)]; sy=middleXY[mode()-1][2*(ziel[j]-32)+1];
							}
							drawBubble(sx,sy,ziel[j]);
						}
					}
					// Redraws the train of each scored line using the image block of the next side
					// (top uses offset 6, left 12, bottom 18, right 0), so it is drawn in a
					// different orientation from the normal loop.
					for(int j=0;j<4;j++)
						{
							if(neuePunkte[j]>0)
							{
							//Bahnen fertiger Linien neu zeichnen
							for(int i=0;i<8;i++)
								{
								if(linieFertig[j] == i && metrobesitzer[i]>-1) backG.drawImage(bahnImg[6+metrobesitzer[i]],bahnXY[mode()-1][0]+(7-i)*feldXY[mode()-1][2],bahnXY[mode()-1][1],null);
								if(linieFertig[j] == i+8 && metrobesitzer[i+8]>-1) backG.drawImage(bahnImg[12+metrobesitzer[i+8]],bahnXY[mode()-1][2],bahnXY[mode()-1][3]+i*feldXY[mode()-1][2],null);
								if(linieFertig[j] == i+16 && metrobesitzer[i+16]>-1) backG.drawImage(bahnImg[18+metrobesitzer[i+16]],bahnXY[mode()-1][4]+i*feldXY[mode()-1][2],bahnXY[mode()-1][5],null);
								if(linieFertig[j] == i+24 && metrobesitzer[i+24]>-1) backG.drawImage(bahnImg[metrobesitzer[i+24]],bahnXY[mode()-1][6],bahnXY[mode()-1][7]+(7-i)*feldXY[mode()-1][2],null);
							}
							}
						}
				}
			}
			else
			{
			// Only seated players see a hand; spectators see the deck alone.
			if(iAmId>=0)
			for(int j=0;j<3;j++)
			{
				if(hand[j]>-1) backG.drawImage(metroImg[1],kartenXY[mode()-1][0]+j*kartenXY[mode()-1][2],kartenXY[mode()-1][1],kartenXY[mode()-1][0]+j*kartenXY[mode()-1][2]+feldXY[mode()-1][3],kartenXY[mode()-1][1]+feldXY[mode()-1][3],
					hand[j]*feldXY[mode()-1][3],0,(hand[j]+1)*feldXY[mode()-1][3],feldXY[mode()-1][3],null);
			}
			// In phase 1 the current player sees the drawn card hand[3] face up in the deck slot;
			// otherwise the card back is drawn with the remaining count, black and then white one
			// pixel up-left.
			if(phase==1 && iAmPlaying) backG.drawImage(metroImg[1],kartenXY[mode()-1][0]+3*kartenXY[mode()-1][2],kartenXY[mode()-1][1],kartenXY[mode()-1][0]+3*kartenXY[mode()-1][2]+feldXY[mode()-1][3],kartenXY[mode()-1][1]+feldXY[mode()-1][3],
					hand[3]*feldXY[mode()-1][3],0,(hand[3]+1)*feldXY[mode()-1][3],feldXY[mode()-1][3],null);
			else
			{
				int kaWi=fm.stringWidth(""+kartenStapel);
				backG.drawImage(kartenImg[0],kartenXY[mode()-1][0]+3*kartenXY[mode()-1][2],kartenXY[mode()-1][1],null);
				backG.drawString(""+kartenStapel,kartenXY[mode()-1][6]-kaWi/2+1,kartenXY[mode()-1][7]+1);
				backG.setColor(Color.white);
				backG.drawString(""+kartenStapel,kartenXY[mode()-1][6]-kaWi/2,kartenXY[mode()-1][7]);
			}
			if(selected > -1)
			{
				if(Client.standAlone) 
					backG.drawImage(kartenImg[1],kartenXY[mode()-1][0]+selected*kartenXY[mode()-1][2],kartenXY[mode()-1][1],null);
				else backG.drawImage(kartenImg[2],kartenXY[mode()-1][0]+selected*kartenXY[mode()-1][2],kartenXY[mode()-1][1],null);
			}
			}
		}
		backG.drawImage(master.baseImage[0],backXY[mode()-1][0],backXY[mode()-1][1], this);
		drawBubble(bX,bY,selZ);
		// The dragged card is drawn 10 pixels up and left of the pointer, scaled to one grid cell.
		if(ceX > -1 && selected > -1)
		{
			int s=hand[selected];
			int off=10;
			backG.drawImage(metroImg[1],ceX-off,ceY-off,ceX-off+feldXY[mode()-1][3],ceY-off+feldXY[mode()-1][3],
					s*feldXY[mode()-1][3],0,(s+1)*feldXY[mode()-1][3],feldXY[mode()-1][3],null);
		}
		return true;
	}

	/**
	 * Draws only for a valid station when the display option is on. Width and height grow with the
	 * mode, and the left edge is clamped at 0: in mode 1 with text 60 wide, bw is 68, and at x=20
	 * the box starts at 0 rather than -14.
	 */
	public void drawBubble(int x,int y,int b)
	{
		if (b>-1 && master.to.display)
		{
			backG.setFont(bubbleFont[mode()-1]);
			FontMetrics fmb=backG.getFontMetrics();
			int bw=fmb.stringWidth(""+stationname[b])+8+(mode()-1)*4;
			int bh=12+(mode()-1)*6;
			int[] off={4+(mode()-1)*2,10+(mode()-1)*5};
			backG.setColor(Color.white);
			backG.fillRect((x-bw/2>0)?x-bw/2:0,y,bw,bh);
			backG.setColor(Color.black);
			backG.drawRect((x-bw/2>0)?x-bw/2:0,y,bw,bh);
			backG.drawString(""+stationname[b],((x-bw/2>0)?x-bw/2:0)+off[0],y+off[1]);
		}
	}
}
