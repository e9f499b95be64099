/*
 * Draws the robot race board and the player's card tray, and trades round data with the server
 * through the Client. init loads images and requests message 300; getData fills the RoboBoard from
 * messages 300 (map and checkpoints), 301 (robots) and 302 (damage and dealt cards), and starts
 * the board thread whose ticker counts the timer down. Clicks move cards between deal and play,
 * pick ShutDown or stop the timer, and those last paths call sendCards, which reports the played
 * cards as message 302. update paints into an offscreen buffer over a board image prerendered once
 * by createBackground.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

class RoboViewer extends Panel implements Runnable,ClientPanel
{
    Image img;
    Image[] icon=new Image[50];
    Image[] card=new Image[8];
    Image[] wall=new Image[4];
    Image[] laser=new Image[6];
    Image[] robot=new Image[6];
    int imgId=0;
    Image offImage;
    Graphics  offGraphics;
    boolean dragging=false;
    int width=610;
    int height=392;
    /**
     * dx,dy is where the press began, idx,idy the live drag offset, and pdx,pdy the pan kept once
     * a drag ends.
     */
    int dx=0,dy=0;
    int idx=0,idy=0;
    int pdx=0,pdy=0;
    /**
     * Scale in 1/1024 steps; 1024 draws the board at full size in update.
     */
    int size=1024;
    RoboBoard board;
    /**
     * Vertical offset of the card tray; run toggles it between 68 (mostly below the panel) and -4.
     */
    int scrollIn=68;
    /**
     * The sign, set by the last run, decides on which side of the tray line mouseMove starts the
     * next scroll.
     */
    int dir=-2;
    Thread upThread;
    Thread tickerThread;
    Client master;
    boolean shutDownSelected=false;
    boolean noCards=false;
    /**
     * Timer steps left; ticker removes one per board tick, about every five seconds.
     */
    int countDown=10;
    boolean countDownStopped=false;
    boolean gotBoard=false;

    public RoboViewer() 
    {}

    public void construct(Client master)
    {
	this.master=master;
	board=new RoboBoard();
	board.setCanvas(this);
    }
    
    public void init(String param)
    {
	// Keeps update on the waiting text until message 300 has been handled.
	gotBoard=false;
	loadIcons();
	Data dat=master.makeData(300);
	master.sendDataObject(dat);
    } 

    public String getHelp() { return "Robo"; }

    /** drawn in the fixed 610x392 size */
    public int getPaintMode() { return 1; }

    public void getTimerData(int typ,Data dat) {}

    public void stop() 
    { if(upThread!=null) upThread.stop(); if(tickerThread!=null) tickerThread.stop();}

    public void getData(int typ,Data dat)
    {
	int dam,c1,c=0;
	byte[] dest;

	switch(typ)
	    {
	    case 300:
		// Message 300 holds the map bytes, a checkpoint count and that many packed checkpoint
		// ints, read in that order.
		dest=(byte[])dat.v.elementAt(c++);
		board.setArray(dest);
		int aCp=((Integer)dat.v.elementAt(c++)).intValue();
		board.checkPoints.removeAllElements();
		for(int i=0;i<aCp;i++)
		    {
			board.checkPoints.addElement(((Integer)dat.v.elementAt(c++)).intValue());
		    }
		// Must follow setArray and the checkpoint list, since the background image is drawn from
		// both.
		createBackground(board);
		gotBoard=true;
		// The board thread is started once and keeps ticking for later boards.
		if(tickerThread==null)
		    {
			tickerThread=new Thread(board);
			tickerThread.start();
		    }
		repaint();
		break;
	    case 301:
		((Integer)dat.v.elementAt(c++)).intValue();
		byte[] bots=(byte[])dat.v.elementAt(c++);
		board.setRobots(bots);
		repaint();
		break;
	    case 302:
		// Message 302 holds damage, a card count, that many card ints, then a flag that is 1 for a
		// round without cards.
		dam=((Integer)dat.v.elementAt(c++)).intValue();
		c1=((Integer)dat.v.elementAt(c++)).intValue();
		board.damage=dam;
		board.play.removeAllElements();
		board.deal.removeAllElements();
		for(int i=0;i<c1;i++)
		    {
			board.deal.addElement(((Integer)dat.v.elementAt(c++)).intValue());
		    }
		int special=((Integer)dat.v.elementAt(c++)).intValue();
		if(special==1) noCards=true;
		else noCards=false;
		// heavy damage locks the last registers with the cards already dealt
		if(dam>4)
		    {
			// Runs dam-4 times and needs at least five dealt cards; e.g. dam 6 moves deal[4] then
			// deal[3], so play becomes [d4, d3].
			for(int i=4;i>=9-dam;i--)
			    {
				board.play.addElement(board.deal.elementAt(i));
				board.deal.removeElementAt(i);
			    }
		    }
		countDown=10;countDownStopped=false;shutDownSelected=false;
		if(noCards) {
		    countDownStopped=true;
		    // Without cards nothing can be chosen, so the empty hand is sent at once and the timer
		    // is frozen.
		    sendCards();
		}
		repaint();
		break;
	    }
    }

    public void ticker() 
    {
	// The old value is compared before decrementing, so after a reset to 10 the eleventh tick
	// sends; countDown then goes negative, and countDownStopped prevents a second send.
	if(countDown--==0&&!countDownStopped)
	    {
		shutDownSelected=false;
		countDownStopped=true;
		sendCards();
	    }
	repaint();
    }

    public void sendCards() 
    {
	Data dat=master.makeData(302);
	// Mirrors the incoming layout: count, each played card, then 1 if ShutDown was picked, else 0.
	dat.v.addElement(new Integer(board.play.size()));
	for(int i=0;i<board.play.size();i++)
	    {
		Integer c=(Integer)board.play.elementAt(i);
		dat.v.addElement(c);
	    }
	if(shutDownSelected)
	    dat.v.addElement(new Integer(1));
	else
	    dat.v.addElement(new Integer(0));
	master.sendDataObject(dat);
    }
    
    public void run() {
	// From 68 the tray moves up 4 px on each of 18 steps to -4; from -4 it moves down back to 68.
	if(scrollIn>0) dir=-4;
	else dir=4;
	for(int i=68;i>=0;i-=4)
	{
	    scrollIn+=dir;
	    try{Thread.sleep(1);}catch(Exception e) {}
	    repaint();
	}
	// Cleared so mouseMove may start another scroll.
	upThread=null;
    }

    public Dimension getMinimumSize() {
	return new Dimension(width,height);
    }

    public Dimension getMaximumSize() {
	return new Dimension(width,height);
    }
    
    public Dimension getPreferredSize() {
	return new Dimension(width,height);
    }

    public void loadIcons()
    {
	// All images share tracker id 3 and the method blocks until they load; map tile values index
	// icon, so they must lie in 0-26.
	MediaTracker tracker=new MediaTracker(this);

	for(int i=0;i<12;i++)
	    {
		icon[i]=master.getImage(master.getCodeBase(),"roboPics/b"+i+".jpg");
		tracker.addImage(icon[i],3);
	    }	
	for(int i=0;i<15;i++)
	    {
		icon[i+12]=master.getImage(master.getCodeBase(),"roboPics/c"+i+".jpg");
		tracker.addImage(icon[i+12],3);
	    }	
	for(int i=0;i<7;i++)
	    {
		card[i]=master.getImage(master.getCodeBase(),"roboPics/card"+i+".jpg");
		tracker.addImage(card[i],3);
	    }	
	for(int i=0;i<2;i++)
	    {
		wall[i]=master.getImage(master.getCodeBase(),"roboPics/w"+i+".jpg");
		tracker.addImage(wall[i],3);
	    }	
	for(int i=0;i<6;i++)
	    {
		laser[i]=master.getImage(master.getCodeBase(),"roboPics/k"+i+".gif");
		tracker.addImage(laser[i],3);
	    }	
	for(int i=0;i<4;i++)
	    {
		robot[i]=master.getImage(master.getCodeBase(),"roboPics/r"+i+".gif");
		tracker.addImage(robot[i],3);
	    }	
	tracker.checkID(3,true);
	try{ tracker.waitForID(3);} catch(Exception e) {}
    }

    public void createBackground(RoboBoard brd)
    {
	// One x,y pair per side, scaled by 26: side 1 sits at the right edge, side 2 at the bottom,
	// sides 0 and 3 at the cell origin.
	int[] wallOffset={0,0,1,0,0,1,0,0};
	// One x,y pair per side, giving the emitter image offset in the 32-pixel cell.
	int[] laserOffset={11,0,25,11,11,25,0,11};
	// 80 cells of 32 pixels make 2560.
	img=master.createImage(2560,2560);
	Graphics g=img.getGraphics();

	for(int y=0;y<80;y++)
	    for(int x=0;x<80;x++)
		{
		    g.drawImage(icon[board.field[x][y]],x*32,y*32,master);
		    // Bit 2 gives a horizontal beam strip 15 px down, bit 1 a vertical one 15 px across,
		    // matching the bits set in makeFire.
		    if((board.fire[x][y]&2)>0)
			g.drawImage(laser[4],x*32,y*32+15,master);
		    if((board.fire[x][y]&1)>0)
			g.drawImage(laser[5],x*32+15,y*32,master);
		    for(int c=0;c<4;c++)
			{
			    if(board.wall[x][y][c]>0)
				g.drawImage(wall[c&1],x*32+wallOffset[c*2]*26,y*32+wallOffset[c*2+1]*26,master);
			    // Codes above 1 add an emitter; even sides use wall image 0, odd sides image 1.
			    if(board.wall[x][y][c]>1)
				g.drawImage(laser[c],x*32+laserOffset[c*2],y*32+laserOffset[c*2+1],master);
			}
		}

	for(int i=0;i<brd.checkPoints.size();i++)
	    {
		// checkpoint packs y in the high 16 bits and x in the low 16 bits
		int x=(((Integer)brd.checkPoints.elementAt(i)).intValue());
		// E.g. 0x00050003 gives x 3, y 5, drawn at pixel (96,160) and labelled with its list
		// position plus one.
		int y=x>>16; x&=0xffff;
		g.setColor(Color.white);
		g.fillOval(x*32,y*32,14,14);
		g.setFont(new Font("Helvetica",Font.BOLD,12));
		g.setColor(Color.black);
		g.drawString(""+(i+1),x*32+4,y*32+12);
		g.drawOval(x*32,y*32,14,14);
	    }
    }

    public boolean mouseMove(Event e, int x, int y) 
    {
	// When master.to.mouseMove returns true, the move is consumed and no scroll starts.
	if(master.to.mouseMove(x,y)) {repaint();return(true);}
	if(y>height-70&&dir>0&&upThread==null) { upThread=new Thread(this);upThread.start(); }
	if(y<height-70&&dir<0&&upThread==null) { upThread=new Thread(this);upThread.start(); }
	return(true);
    }

    public boolean mouseDown(Event e, int x, int y) 
    { 
	int elem;
	// Dealt cards are right-aligned 40 px apart; 5 cards give off 380, spanning up to x 580.
	int off=width-30-board.deal.size()*40;
	if(x<40&&y<40) master.sendLeave();
	if(x>off&&x<off+board.deal.size()*40&&y>height-70&&board.play.size()<5)
	    {
		// Insert index is 9-damage-deal.size(); e.g. damage 2 with 7 cards in deal puts the first
		// pick at 0.
		elem=(x-off)/40;int wo=9-board.damage-board.deal.size();
		board.play.insertElementAt(board.deal.elementAt(elem),wo);
		board.deal.removeElementAt(elem);
	    }
	int allow=board.play.size();
	// Above 4 damage, damage-4 played cards fall outside the clickable range; damage 6 with 5
	// played leaves the first 3.
	if(board.damage>4) allow-=board.damage-4;
	if(x>30&&x<30+allow*40&&y>height-70)
	    {
		elem=(x-30)/40;
		board.deal.addElement(board.play.elementAt(elem));
		board.play.removeElementAt(elem);
	    }
	// The ShutDown box only exists while all five registers are filled, as update draws it.
	if(x>width/2-30&&x<width/2+30&&y>2&&y<15&&board.play.size()==5)
	    {
		shutDownSelected=true;
		if(!countDownStopped) sendCards();
		countDownStopped=true;
		repaint();
	    }
	// A click on the visible timer blocks submits at once; the box shrinks as countDown falls.
	if(x>44&&x<countDown*20+44&&y>4&&y<18)
	    {
		imgId=0;
		if(!countDownStopped) sendCards();
		countDownStopped=true;
		repaint();
	    }
	// Every press also begins a drag.
	dragging=true; dx=x; dy=y;
	idx=0;idy=0;
	repaint();
	return(false);
    }

    public boolean mouseUp(Event e, int x, int y) 
    {
	dragging=false;
	// The finished drag's offset is folded into the pan.
	pdx-=idx;pdy-=idy;
	idx=0;idy=0;dx=x;dy=y; repaint();
	return(false);
    }

    public boolean mouseDrag(Event e, int x, int y) 
    {
	if(dragging) {
	    idx=dx-x;idy=dy-y; repaint();
	}
	return(false);
    }

    public void update(Graphics g)
    {
	if(offGraphics==null)
	    {
		// createImage may return null before the panel is shown, hence the retry and the null test
		// below.
		offImage=createImage(width,height);
		offGraphics=offImage.getGraphics();
	    }
	
	if(offGraphics==null||img==null||!gotBoard)
	    {
		g.drawString("The CentralRaceComputer is uploading the race data to you. Please stand by.",4,20);
		return;
	    }
	Graphics gi=offGraphics;
	gi.setColor(Color.black);
	gi.fillRect(0,0,width,height);
	// At size 1024 this is the 2560-pixel background's own size.
	int w=img.getWidth(this) *size/1024;
	int h=img.getHeight(this)*size/1024;
	int x=pdx-idx-w/2+width/2;
	int y=pdy-idy-h/2+height/2;
	// A board wider than the panel is clamped so no gap shows: with 2560 px, x stays in [-1950,
	// 0]; a smaller one is centred.
	if(w>width)
	    {
		if(x+w<width) x=width-w;
		if(x>0) x=0;
	    } else x=width/2-w/2;
	if(h>height)
	    {
		if(y+h<height) y=height-h;
		if(y>0) y=0;
	    } else y=height/2-h/2;
	gi.drawImage(img,x,y,this);
	Color[] cols={Color.red,Color.blue,Color.gray,Color.white,Color.yellow,Color.green,Color.orange};
	for(int i=0;i<board.robots.size();i++)
	    {
		Robot bot=(Robot)board.robots.elementAt(i);
		// typ indexes seven colours and facing four robot images.
		gi.setColor(cols[bot.typ]);
		gi.fillOval(bot.x*32+x+2,bot.y*32+y+2,28,28);
		gi.drawImage(robot[bot.facing],bot.x*32+x,bot.y*32+y,this);
	    }
	gi.setColor(Color.green.darker().darker());
	// The tray's top is at y 390 when scrollIn is 68 and 318 when it is -4.
	gi.fillRoundRect(20,scrollIn+height-70,width-40,62,12,12);
	gi.setColor(Color.green);
	gi.drawRoundRect(20,scrollIn+height-70,width-40,62,12,12);

	Color[] timeBar={Color.red.darker(),Color.red,Color.red,Color.orange,Color.orange,Color.yellow,Color.yellow,Color.green,Color.green,Color.green.brighter()};

	gi.setColor(Color.red.darker());
	// Damage blocks grow leftward from the right edge, 20 px apart.
	for(int i=0;i<board.damage;i++)
	    gi.fill3DRect(width-i*20-24,4,18,10,true);
	if(board.play.size()==5) 
	    {
		gi.fillRect(width/2-30,2,60,15); 
		if(shutDownSelected) gi.setColor(Color.yellow);
		else                 gi.setColor(Color.red);
		gi.drawRect(width/2-30,2,60,15);
		gi.drawString("ShutDown",width/2-28,14);
	    }
	for(int i=0;i<countDown;i++)
	    {
		gi.setColor(timeBar[i]);
		// Ten colours cover the ten steps; a stopped timer shows outlines only.
		if(countDownStopped) gi.draw3DRect(i*20+44,4,18,10,true);
		else                 gi.fill3DRect(i*20+44,4,18,10,true);
	    }
	Integer dealCard;
	int off=width-30-board.deal.size()*40;
	if(!noCards) 
	    {
		// a card holds its picture in the low byte and its priority above bit 16
		for(int i=0;i<board.deal.size();i++)
		    {
			dealCard=(Integer)board.deal.elementAt(i);
			// Low byte picks one of seven card images; the priority is shown as three digits.
			gi.drawImage(card[dealCard.intValue()&255],off+i*40,scrollIn+height-68,this);
			gi.drawString(makeNumber(dealCard.intValue()>>16),off+i*40+10,scrollIn+height-68+10);
		    }
		for(int i=0;i<board.play.size();i++)
		    {
			dealCard=(Integer)board.play.elementAt(i);
			gi.drawImage(card[dealCard.intValue()&255],30+i*40,scrollIn+height-68,this);
			gi.drawString(makeNumber(dealCard.intValue()>>16),30+i*40+10,scrollIn+height-68+10);
		    }
	    } else 
		{
		    gi.setColor(Color.green);
		    gi.setFont(new Font("Helvetica", Font.BOLD, 56));
		    gi.drawString("ShutDown",50,scrollIn+height-16);
		    gi.setFont(new Font("Helvetica", Font.PLAIN, 12));
		}

	// Drawn over the top-left 40x40 area that mouseDown treats as leaving.
	gi.drawImage(master.baseImage[0],2,2,this);
	gi.setColor(Color.gray.brighter());
	gi.draw3DRect(0,0,609,391,false);
	gi.setColor(Color.gray);
	gi.draw3DRect(1,1,607,389,false);
	g.drawImage(offImage,0,0,this);
    }

    public void paint(Graphics g)
    { update(g); }

    /**
     * Pads to three digits: 7 gives "007", 42 gives "042", 123 stays "123".
     */
    public String makeNumber(int nr) 
    {
	String ret="";
	if(nr<100) ret+="0";
	if(nr<10) ret+="0";
	ret+=nr;
	return ret;
    }
}
