/*
 * Runs a falling-pair colour puzzle on a client panel, driven by a worker thread that server
 * message 501 starts and that ticks every 50 ms. Each tick either steers and drops the current
 * two-cell piece or, once a turn has settled, waits for the server's reply and drops gray blocks
 * into the field. The field is a flat array indexed x+y*8 with y counting upward. Cells that land
 * are pushed onto a small stack, and a flood fill drains it, clearing groups of four or more and
 * reporting the cleared amount and cascade count back to the server.
 */
package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.Socket;
import java.util.Vector;

public class FoulEgg extends LocalPanel implements ClientPanel,Runnable {
	private static final long serialVersionUID = 7792844202741145158L;
	/**
	 * Only rows 0..13 are used; rows 0 and 13 and columns 0 and 7 hold 255 as walls, 0 is empty,
	 * 1..4 are colours and 128 is a gray block.
	 */
	int feld[]=new int[8*16];
	/**
	 * StartCheck fills this with 255 and Check sets each visited group cell to 0, so it later also
	 * works as the AND mask that empties those cells.
	 */
	int idx[]=new int[8*16];
	/**
	 * Entries start at index 1 because every push pre-increments chCount.
	 */
	int chList[]=new int[64];
	int ar[]={1,-1,8,-8};
	Color col[]={Color.black,Color.green.darker(),Color.yellow,Color.blue,Color.red,Color.pink,Color.cyan};
	/**
	 * Per orientation, dingX and dingY give the offsets of the col1 and col2 halves from tPl: 0
	 * puts col2 right, 1 puts col2 above, 2 puts col1 right, 3 puts col1 above, so 1 and 3 are
	 * vertical.
	 */
	int dingX[]={0,0,1,8};
	int dingY[]={1,8,0,0};
	int tPl=0,col1=0,col2=0,ori=0,chCount=0,next1=1,next2=1,speed=0,toDo=1,gesCol,z,remAmount=0,remCasc=0,
	getAmount=0,getCasc=0;
	boolean chFlag=true,inputMode=true;
	int frameNumber=-1,objectCount,delay,currentKey=0,Score=0,Lives=0;
	Image offImage,backgr,lampen[]=new Image[7],warn[]=new Image[2];
	Graphics offGraphics;
	boolean gotReply=false,received=false;
	Vector spielerNamen=new Vector();
	FontMetrics fm;
	boolean redLight=false;
	Socket con;

	public FoulEgg() {
		setSize(610,392);
	}

	protected boolean localInit() {
		MediaTracker m=new MediaTracker(this);

		backgr=getImageLocal("backgr.jpg");
		m.addImage(backgr,0);

		for(int i=1;i<7;i++) {
			lampen[i]=getImageLocal(i+".gif");
			m.addImage(lampen[i],0);
		}

		warn[1]=getImageLocal("rot.gif");
		warn[0]=getImageLocal("rothell.gif");
		m.addImage(warn[0],0);
		m.addImage(warn[1],0);

		//init!
		if(offGraphics==null) {
			offImage=master.createImage(610,392);
			offGraphics=offImage.getGraphics();
		}
		offGraphics.setFont(new Font("Helvetica", Font.BOLD,20));
		fm=offGraphics.getFontMetrics();
		delay=50;

		// Blocks until every image with id 0 has loaded, so paint never draws half-loaded images.
		m.checkID(0, true);
		try {
			m.waitForID(0);
		}
		catch(Exception e) {e.printStackTrace();}
		return true;
	}

	public Dimension getMaximumSize() {
		return new Dimension(610,392);
	}
	public Dimension getMinimumSize() {
		return new Dimension(610,392);
	}
	public Dimension getPreferredSize() {
		return new Dimension(610,392);
	}

	public void getData(int typ,Data dat) {
		int c=0;
		switch(typ) {
			case 500:
				// getCasc keeps the received row count minus one; received lets mainLoop2 go on.
				getAmount=((Integer)dat.v.elementAt(c++)).intValue();
				getCasc=((Integer)
						dat.v.elementAt(c++)).intValue()-1;
				int anzNamen = ((Integer)
						dat.v.elementAt(c++)).intValue();
				spielerNamen.removeAllElements();
				for(int i=0;i<anzNamen;i++)
					spielerNamen.addElement((String)dat.v.elementAt(c++));
				received=true;
				break;
			case 501:spielStart();break;
			case 502:spielStop();break;
			case 503:redLight=true;break;
		}
	}

	public boolean releaseFocus(int x,int y) {
		return false;
	}

	public boolean mouseDown(Event e,int x,int y) {
		if(x>40 && x<80 && y<40) {
			Data dat=master.makeData(700);
			master.sendDataObject(dat);
		}
		if(x<40 && y<40) {
			Data dat=master.makeData(701);
			master.sendDataObject(dat);
			this.stop();
			master.sendLeave();
		}
		requestFocus();
		return true;
	}

	public boolean keyDown(Event e,int key) {
		// Keys x or b set the left bit, c or m right, g or n rotate, v or space fast drop; Control
		// consumes the bits once per frame.
		key&=0xff;
		if(key==120||key==98)currentKey|=1;
		if(key==99||key==109)currentKey|=2;
		if(key==103||key==110)currentKey|=4;
		if(key==118||key==32)currentKey|=8;
		if(inputMode) return false;
		return true;
	}

	public void feldInit() {
		for(int x=0;x<8;x++)
			for(int y=0;y<14;y++) {
				// Walls let neighbour and fall tests skip bounds checks.
				if(x==0||x==7||y==0||y==13) feld[x+y*8]=255;
				else feld[x+y*8]=0;
				idx[x+y*8]=0;
			}
		chFlag=true;
		getCasc=0;
		getAmount=0;
	}

	public void run() {
		long startTime=System.currentTimeMillis();

		while (!quit && !inputMode) {
			frameNumber++;
			if(gotReply) mainLoop2();
			else mainLoop();
			repaint();

			//Verzögerungen
			try {
				// The deadline advances by a fixed step, so work done in a frame is subtracted;
				// after an overrun the sleep is 0 and later frames catch up.
				startTime += delay;
				Thread.sleep(Math.max(0,
						startTime-System.currentTimeMillis()));
			} catch (InterruptedException e) { break; }
		}
	}
	public void mainLoop() {
		// Once gravity has settled and no gray is pending, StartCheck may clear groups and set
		// speed to 1; gravity then runs, this branch repeats, and each clearing round adds one
		// cascade.
		if(chFlag&&getCasc<=0&&getAmount<=0) {
			chFlag=false;
			speed=0;
			StartCheck();
			if(speed==0) {
				// Example: rounds clearing 1 and then 2 excess cells give remAmount 3 and remCasc
				// 2, so Score grows by 6.
				Score+=remAmount*remCasc;
				if(remAmount!=0) {
					Data dat=master.makeData(501);
					dat.v.addElement(new Integer(remAmount));
					dat.v.addElement(new Integer(remCasc));
					master.sendDataObject(dat);
				}
				remCasc=0;
				remAmount=0;
				// Spawn cell 99 is x 3, y 12, the top playable row; if 99 or 100 is occupied the
				// game ends.
				tPl=99;
				ori=0;
				toDo=8;
				currentKey=0;
				col1=next1;
				col2=next2;
				// next1 ranges 1..4 and next2 1..3, indexing both col and lampen.
				next1=rnd(4);
				next2=rnd(3);
				if(feld[99]!=0||feld[100]!=0) {
					GameOver();
					speed=1;
				}
				// mainLoop2 takes over until message 500 answers this 526 request.
				gotReply=true;
				received=false;
				Data dat=master.makeData(526);
				master.sendDataObject(dat);
				return;
			}
		}
		if(speed==0) Control();
		else MoveDown();
	}
	public void mainLoop2() {
		if(received) {
			if(getCasc>0) {
				toDo=1;
				for(int t=1;t<7;t++) feld[96+t]=128;
				speed=1;
				getCasc--;
			}
			if(getAmount>0) {
				toDo=1;
				// Between 1 and getAmount blocks go to random columns of row 12, so several may
				// hit the same cell.
				int c=rnd(getAmount);
				getAmount-=c;
				for(;c>0;c--) feld[96+rnd(6)]=128;
				speed=1;
			}
			if(getAmount<=0&&getCasc<=0) {
				redLight=false;
				gotReply=false;
				received=false;
			}
			if(speed!=0) MoveDown();
		}
	}
	public void GameOver() {
		abmelden(false);
		feldInit();
	}
	public void MoveDown() {
		// Scanning bottom-up shifts each unsupported column down one row per pass; chFlag stays
		// true only when nothing moved.
		toDo--;
		if(toDo==0) {
			toDo=1;
			chFlag=true;
			for(int x=1;x<7;x++)
				for(int y=1;y<13;y++) {
					int pl=x+y*8;
					if(feld[pl]!=0&&feld[pl-8]==0) {
						chFlag=false;
						feld[pl-8]=feld[pl];
						feld[pl]=0;
  						// A coloured cell that now rests on something is queued for a group check.
  						if(feld[pl-16]!=0&&feld[pl-8]!=128) {
							chList[++chCount]=pl-8;
						}
					}
				}
		}
	}
	public void Control() {
		// The piece is lifted out so collision tests see only other cells; it is written back at
		// the end.
		feld[tPl+dingX[ori]]=0;
		feld[tPl+dingY[ori]]=0;
		int aori=ori;
		int aPl=tPl;
		if((currentKey&1)==1) tPl--;
		if((currentKey&2)==2) tPl++;
		if((currentKey&4)==4) ori=(ori+1)&3;
		if((currentKey&8)==8) toDo=1;
		if(currentKey!=0) currentKey=0;
		// Move and rotation are undone together if either half would overlap.
		if(feld[tPl+dingX[ori]]!=0||feld[tPl+dingY[ori]]!=0) {
			ori=aori;
			tPl=aPl;
		}
		toDo--;
		if(toDo==0) {
			toDo=8;
			// Vertical pieces test below tPl only; horizontal ones test below tPl and tPl+1
			// (tPl-7). On contact the cells are queued and speed 1 hands a loose half to gravity.
			if(ori==1||ori==3) {
				if(feld[tPl-8]!=0) {
					chList[++chCount]=tPl;
					chList[++chCount]=tPl+8;
					speed=1;
				} else tPl-=8;
			} else {
				if(feld[tPl-8]!=0) {		// Unten
					chList[++chCount]=tPl;
					speed=1;
				}
				if(feld[tPl-7]!=0) {		// Unten rechts
					chList[++chCount]=tPl+1;
					speed=1;
				}
			if(speed==0) tPl-=8;
			else toDo=1;
			}
		}
		feld[tPl+dingX[ori]]=col1;
		feld[tPl+dingY[ori]]=col2;
	}
	public void spielStart() {
		feldInit();
		inputMode=false;
		Thread th=new Thread(this);
		th.setName("");
		th.start();
	}
	public void spielStop() {
		this.stop();
		abmelden(true);
	}
	public void destroy() {
		abmelden(true);
	}
	/**
	 * flagit true ends the run loop through inputMode and sends 527; false, on game over, only
	 * sends 525.
	 */
	public void abmelden(boolean flagit) {
		if(flagit) {
			inputMode=true;
			chFlag=false;
		}
		Data dat;
		if(flagit) dat=master.makeData(527);
		else dat=master.makeData(525);
		master.sendDataObject(dat);
	}
	public void StartCheck() {
		int fNr,t,remove=0;
		while(chCount>0) {
			fNr=chList[chCount];
			gesCol=feld[fNr];
			for(t=0;t<8*16;t++) idx[t]=255;
			z=1;
			if(gesCol!=0&&gesCol!=128) Check(fNr);
			if(z>=4) {
				// Four cells count 1 and five count 2.
				remove+=z-3;
				toDo=6;
				speed=1;
				for(t=0;t<8*16;t++) {
					if(idx[t]==0) {
						// The AND empties matched cells; gray blocks directly beside them are
						// cleared too.
						feld[t]=feld[t]&idx[t];
						if(feld[t-1]==128) feld[t-1]=0;
						if(feld[t-8]==128) feld[t-8]=0;
						if(feld[t+8]==128) feld[t+8]=0;
						if(feld[t+1]==128) feld[t+1]=0;
					}
				}
			}
			chCount--;
		}
		if(remove!=0) {
			remCasc++;
			remAmount+=remove;
			System.out.println("Found something to remove");
		}
	}
	public void Check(int nr) {
		int t;
		// Marking before recursing stops cycles; each matching unvisited neighbour adds one to z.
		idx[nr]=0;
		for(t=0;t<4;t++) {
			if(idx[nr+ar[t]]!=0) {
				if(feld[nr+ar[t]]==gesCol) {
					Check(nr+ar[t]);
					z++;
				}
			}
		}
	}
	public int rnd(int x) {
		// Returns 1..x inclusive.
		return (int)(Math.random()*x)+1;
	}
	public void paint(Graphics g) {
		int c;
		offGraphics.setColor(Color.black);
		offGraphics.drawImage(backgr,0,0,this);
		for(int x=1;x<7;x++)
			for(int y=1;y<13;y++) {
				c=x+y*8;
				if(feld[c]!=0) {
					if(feld[c]==128)
						offGraphics.setColor(Color.gray);
					else
						offGraphics.setColor(col[feld[c]]);
					// Rows are flipped so y 1 is drawn at 354 and y 12 at 90.
					offGraphics.fillRect(298+x*24,378-y*24,22,22);
				}
			}

		String nam,sco;
		for(int i=0; i<spielerNamen.size(); i++) {
			nam = (String)spielerNamen.elementAt(i);
			// Each entry must contain a tab; the number after it picks col[1..4] by modulo 4, e.g.
			// 7 gives red.
			sco = nam.substring(nam.indexOf(9)+1);
			offGraphics.setColor(col[1+(new Integer(sco)).intValue() % 4]);
			nam = nam.substring(0, nam.indexOf(9));
			offGraphics.drawString(nam,90,(i+1)*20+90);
			offGraphics.drawString(sco,68-fm.stringWidth(sco),(i+1)*20+90);
		}
		if(redLight) {
			// The warning image alternates every two frames.
			offGraphics.drawImage(warn[(frameNumber>>1)&1],554,106,this);
		}
		offGraphics.drawImage(lampen[next1],356,20,this);
		offGraphics.drawImage(lampen[next2],398,20,this);
		offGraphics.drawImage(master.baseImage[0],2,2,this);

		// Rand
		offGraphics.setColor(Color.gray.brighter());
		offGraphics.draw3DRect(0,0,609,391,false);
		offGraphics.setColor(Color.gray);
		offGraphics.draw3DRect(1,1,607,389,false);

		g.drawImage(offImage,0,0,this);
	}
}
