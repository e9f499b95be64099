/*
 * Client board for a four-player tower game played on six 3x3 city grids. Server messages reach
 * getData, which unpacks bit-packed integers into feld, auswahl, pool, karten, names and scores,
 * then mostly repaints. paint draws the whole board into master's off-screen graphics and uses the
 * images that localInit loads and tints. mouseDown turns clicks into a pool pick during action 0,
 * or into choosing a stack and placing it on a field during action 1, each sent as a 1700 message.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class ManhattanBoard extends LocalPanel implements ClientPanel {

	Font fontDefault = new Font("Helvetica", Font.PLAIN, 12);
	Font fontNamen = new Font("Helvetica", Font.BOLD, 12);
	Font fontScore= new Font ("Helvetica",Font.BOLD, 16);
	Font fontSmall= new Font ("Helvetica",Font.BOLD, 10);
	
	static final	int 	abX = 54;           
	static final 	int 	abY = 54;
	
	 
    
    Image backImage;
    Graphics backG;
    
    /**
     * Indexed by player then tile: ten house tiles per player colour, cut from the tinted sheet in
     * localInit.
     */
    Image haus[][]=new Image[4][10];
	Color col[]={new Color(255,255,255),new Color (0,153,255),new Color(255,0,153),new Color(255,204,0)};
	
	String spielerName[]={"","","",""};
	int punkte[]={0,0,0,0};
	int[] lastLocation = new int[3];
	/**
	 * Shift factor per label slot: slots 1 and 3 move left by their own text width, so
	 * right-column numbers end at the cell's right edge.
	 */
	int offset[]={0,-1,0,-1};
	
	/**
	 * all[0] holds four 4-bit card values and all[1..3] each hold eight 3-bit pool entries, giving
	 * pool slots 0..23. For example, all[0]=0x0521 gives karten {1,2,5,0}.
	 */
	public void putPlayerData(int[] all) {
		for (int i=0;i<4;i++)
		    karten[i]=(all[0]>>(4*i)) & 15;
		
		for (int i=0;i<3;i++) {
			for (int j=0;j<8;j++) 
				pool[i*8+j]=(all[i+1]>>(j*3)) & 7;
		}
	}
	
	public void putGameData(int[] input,int[] ausw) {
		// c walks input in s, x, y order, so input needs 54 entries.
		int c=0;
		// Starting at 9 means paint only scales tiles once some tower sum exceeds 9.
		hoechsterTurm=9;
		
		// each field packs four 7-bit player heights and a 3-bit owner (7 = none)
		for (int s=0;s<6;s++) {
			for (int x=0;x<3;x++) {
				for (int y=0;y<3;y++) {
					int hig=0;
					for (int w=0;w<4;w++) {
						feld[s][x][y][w]=(input[c]>>(w*7)) & 127;
						hig+=feld[s][x][y][w];
					}
					feld[s][x][y][4]=(input[c]>>28) & 7;
					c++;
					if (hig>hoechsterTurm)
						hoechsterTurm=hig;
				}
			}
		}
		
		// Each ausw[sp] packs that player's six 4-bit stack values.
		for (int sp=0;sp<4;sp++) {
			for (int s=0;s<6;s++) 
			auswahl[sp][s]=(ausw[sp]>>(s*4)) & 15;
		}
	}

	Image manhattanImg[];
	String imageNames[] = {"bg.jpg", "haus.gif","hausbg.gif"};

	boolean iAmPlaying=false;
	
	int anzSpieler=0;
	int iAmId=-1;
	int currentPlayer=-1;
	int currentAction=-1;
	int round=0;
	int[][][][] feld=new int[6][3][3][5];
	int[][] auswahl=new int[4][6];
	int[] pool=new int[24];
	int karten[]=new int[4];

	

	
	/**
	 * Type 1700 carries board state, 1701 turn data, 1702 names and scores, and 1703 the last
	 * placement. 1702 does not repaint.
	 */
	public void getData(int typ, Data dat) {
		switch (typ) {
			case 1700: {
				int[] haus=(int[])dat.v.elementAt(0);
				int[] ausw=(int[])dat.v.elementAt(1);
				putGameData(haus, ausw);
				repaint();
				break;
			}
			case 1701: {
				int[] a=(int[])dat.v.elementAt(0);
				anzSpieler=a[0];
				iAmId=a[1];

				
				currentPlayer=a[2];
				currentAction=a[3];
				// An id of -1 never counts as playing, even if currentPlayer is also -1.
				if (currentPlayer==iAmId && iAmId!=-1)
					iAmPlaying=true;
				else
					iAmPlaying=false;
				if (iAmId>-1)
					putPlayerData((int[])dat.v.elementAt(1));
				repaint();
				break;
			}
			case 1702: {
				// c advances twice per player, so the vector alternates a name String and an
				// Integer score, eight entries in all.
				for (int i=0,c=0;i<4;i++) {
					spielerName[i] = (String)dat.v.elementAt(c++);
					punkte[i]=((Integer)dat.v.elementAt(c++)).intValue();
				}
				break;
			}
			case 1703: {
				lastLocation = (int[])dat.v.elementAt(0);
				System.out.println("receiving last building "+lastLocation[0]+""+lastLocation[1]+""+lastLocation[2]);
				repaint();
				break;
			}
		}
	}
	/**
	 * Waits on tracker ID 5 after each of three stages: loading, tinting haus.gif per player
	 * colour, then cropping. Load errors are swallowed and the method still returns true.
	 */
	protected boolean localInit() {
		MediaTracker tracker=new MediaTracker(this);
   		
		manhattanImg = new Image[imageNames.length];
	
   
		for (int i=0; i<imageNames.length; i++) {
			manhattanImg[i]=getImage(imageNames[i]);
			tracker.addImage(manhattanImg[i],5);
		}
		
		try {
			tracker.checkID(5,true);
			tracker.waitForID(5);
		}
		catch (Exception e) {}
		
		Image temp[]=new Image[4];
		for (int sp=0;sp<4;sp++) {
			// The player colour is packed as an 0xRRGGBB int for the filter.
			temp[sp]=createImage(new FilteredImageSource(
					manhattanImg[1].getSource(),
					new ImageColorFilter((col[sp].getRed()<<16) |
					(col[sp].getGreen()<<8) |
					col[sp].getBlue()
					)));
			tracker.addImage(temp[sp],5);
		}
		
		try {
			tracker.checkID(5,true);
			tracker.waitForID(5);
		}
		catch (Exception e) {}
		
		for (int sp=0;sp<4;sp++) {
			for (int s=0;s<10;s++) {
				haus[sp][s]=createImage(new FilteredImageSource(
						temp[sp].getSource(),
						new CropImageFilter((s+1)*50,0,50,50)));
						tracker.addImage(haus[sp][s],5);
			}
		}
		
		try {
			tracker.checkID(5,true);
			tracker.waitForID(5);
		}
		catch (Exception e) {}

		return true;
	}
	
	public synchronized	void sendAuswahl(int s) {
		de.Data dat = master.makeData(1700);
		dat.v.addElement(new Integer(s));
		master.sendDataObject(dat);
	}
		 
	/**
	 * Packs bits 0-3 wasH, 4-7 city, 8-11 x, 12-15 y, plus bit 29 as a flag that sendAuswahl's raw
	 * value lacks. For example, wasH 3, wo 4, x 1, y 2 gives 0x20002143.
	 */
	public synchronized	void sendPlace(int wasH,int wo, int x, int y) {
		de.Data dat = master.makeData(1700);
		dat.v.addElement(new Integer(0x20000000|wasH|(wo<<4)|(x<<8)|(y<<12)));
		master.sendDataObject(dat);
	}
		 
	public synchronized	void sendString(String s) {
		de.Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}
	
	 public boolean mouseDrag(Event ev,int x, int y) {
		if (master.to.mouseDrag(x,y)) {
		    repaint();
		    return true;
		}
		// The drag is reported handled even when master.to declines it.
		return true;
	 }

	int selectedAuswahl=-1;
	int selectedStadt=-1;
	int selectedX=-1;
	int selectedY=-1;
	
	 public boolean mouseDown(Event ev, int x,int y) {
		 if (master.to.mouseDown(x,y)) {
		 		repaint();
		 		return true;
		 }
		 // Hit tests below work in coordinates mapped through master.convert.
		 x=master.convert(x);
		 y=master.convert(y);
		 
		// This leave click is checked before, and apart from, any turn state.
		if (y>347 && x<227) master.sendLeave();
		
		if (currentAction==1 && iAmPlaying) {
		if (x>527 && y>28)
		{
			// Stack bars sit in 74-pixel rows from y=28 and 10-pixel columns from x=527. For
			// example, x=547, y=110 gives fy=1, fx=2; only the own row and a nonzero stack select.
			int fy=((y-28)/74);
			if (fy>=0 && fy<4)
			{
				if (fy==this.iAmId) {
					int fx=(x-527)/10;
					if (fx>=0 && fx<6) {
						if (auswahl[fy][fx]>0)
						{
							selectedAuswahl=fx;
							repaint();
						}
					}
				}
			}
		}
		if (x>5 && y>5) {
			// Cities are 170 pixels apart from (5,5), three across and two down, with cells 54
			// pixels wide. For example, x=300, y=60 gives city 1, cell fx=2, fy=1.
			int stadtX=(x-5)/170;
			int stadtY=(y-5)/170;
			
			if (stadtX<3 && stadtY<2) {
				selectedStadt=stadtY*3+stadtX;
				
				int fx=(x-5-stadtX*170)/54;
				int fy=(y-5-stadtY*170)/54;
				
				if (fx<3 && fy<3)
				{
					selectedX=fx;
					selectedY=fy;
					// With no stack chosen, a click only marks the cell. Otherwise the placement
					// is sent and the choice is cleared.
					if (selectedAuswahl>-1) {
						sendPlace(auswahl[iAmId][selectedAuswahl],selectedStadt,selectedX,selectedY);
						selectedAuswahl=-1;
					}
					
					repaint();
				}
			}
		}
		}
		if (currentAction==0 && iAmPlaying && y>347 && x>227) {
			// Pool slots are 10 pixels wide from x=227, so x=300 picks slot 7. The slot is zeroed
			// locally once sent.
			int fx=(x-227)/10;
			if (fx<24 && pool[fx]!=0) {
				sendAuswahl(pool[fx]);
				pool[fx]=0;
			}
		}
		   return false;
   	}
   
   	int hoechsterTurm=0;
   	
	public int getTurmHeight(int wo, int x,int y) {
		int sum=0;
		for (int w=0;w<4;w++)
	    	sum+=feld[wo][x][y][w];
		return sum;
	}
	
   	public void paint(Graphics g) {
		backG=master.getOffScreenGraphics();
		backG.drawImage(manhattanImg[0],2,2,null);
		
		backG.setFont(fontSmall);
		FontMetrics fm=backG.getFontMetrics();
		backG.setColor(Color.white);
		for (int s=0;s<6;s++) {
			for (int x=0;x<3;x++) {
				for (int y=0;y<3;y++) {
					backG.drawImage(manhattanImg[2],5+(s%3)*170+x*54,5+(s/3)*170+y*54,null);
				
					int hu=getTurmHeight(s,x,y);
					
					// Owner 7 means no building. Sums up to 9 index tiles directly; taller ones
					// scale into 0..9, so with hoechsterTurm 18 a sum of 12 uses tile 6.
					if (feld[s][x][y][4]!=7)  {
						if (hoechsterTurm<10)
							backG.drawImage(haus[feld[s][x][y][4]][hu],5+(s%3)*170+x*54,5+(s/3)*170+y*54,null);
						else
							backG.drawImage(haus[feld[s][x][y][4]][(hu*9)/hoechsterTurm],5+(s%3)*170+x*54,5+(s/3)*170+y*54,null);
					}
						
					// Four black copies offset by one pixel diagonally, then white on top, outline
					// the number.
					if (hu>0) {
						backG.setColor(Color.black);
						backG.drawString(hu+"",6+(s%3)*170+x*54+25-fm.stringWidth(hu+"")/2,6+(s/3)*170+y*54+48);
						backG.drawString(hu+"",4+(s%3)*170+x*54+25-fm.stringWidth(hu+"")/2,4+(s/3)*170+y*54+48);
						backG.drawString(hu+"",4+(s%3)*170+x*54+25-fm.stringWidth(hu+"")/2,6+(s/3)*170+y*54+48);
						backG.drawString(hu+"",6+(s%3)*170+x*54+25-fm.stringWidth(hu+"")/2,4+(s/3)*170+y*54+48);
						backG.setColor(Color.white);
						backG.drawString(hu+"",5+(s%3)*170+x*54+25-fm.stringWidth(hu+"")/2,5+(s/3)*170+y*54+48);
					}
					
					// c counts only players with height there, so labels fill top-left, top-right,
					// then the second row.
					int c=0;
					for (int w=0;w<4;w++) {
						if (feld[s][x][y][w]>0) {
							int offs=offset[c]*fm.stringWidth(feld[s][x][y][w]+"");
							backG.setColor(Color.black);
							backG.drawString(feld[s][x][y][w]+"",6+(s%3)*170+x*54+(c%2)*46+2+offs,6+(s/3)*170+y*54+(c/2)*12+12);

							backG.setColor(col[w]);
							backG.drawString(feld[s][x][y][w]+"",5+(s%3)*170+x*54+(c%2)*46+2+offs,5+(s/3)*170+y*54+(c/2)*12+12);
							
							c++;
						}
					}
					
				}
			}
		}
		
		backG.setColor(Color.yellow);
	    int ax, ay;
	    // City indices 0-2 form the top row and 3-5 the bottom; lastLocation[1] and [2] are the
	    // cell's x and y.
	    if(lastLocation[0] <= 2) {
	    	ax = lastLocation[0];
	    	ay = 0;
	    } else {
	    	ax = lastLocation[0] - 3;
	    	ay = 1;
	    }
	    
        backG.drawRect(4 + 170*ax + 54*lastLocation[1], 4 + 170*ay + 54*lastLocation[2], 52, 52);
        
		for (int sp=0;sp<4;sp++) {
			// Scores are drawn as a tens digit above a ones digit.
			int s1=punkte[sp]/10;
			int s2=punkte[sp]%10;
			
			
			backG.setFont(fontNamen);
			backG.setColor(Color.black);
			backG.drawString(s1+"",595,43+74*sp);
			backG.drawString(s2+"",595,59+74*sp);
			
			backG.setColor(col[sp]);
			
			backG.drawString(s1+"",594,42+74*sp);
			backG.drawString(s2+"",594,58+74*sp);
			
			backG.setFont(fontSmall);
			backG.setColor(Color.black);
			backG.drawString((currentPlayer==sp?"* ":"")+spielerName[sp],528,19+74*sp);
			backG.setColor(col[sp]);
			backG.drawString((currentPlayer==sp?"* ":"")+spielerName[sp],527,18+74*sp);
			
			
			for (int s=0;s<6;s++) {
				if (selectedAuswahl>-1 && sp==iAmId && iAmPlaying)
					backG.setColor(col[sp].darker());
				else
					backG.setColor(col[sp]);
				if (selectedAuswahl==s)
					backG.setColor(col[sp]);
				backG.fillRect(527+s*10,28+sp*74+(4-auswahl[sp][s])*10,8,auswahl[sp][s]*10);

				backG.setColor(Color.black);
				
				backG.drawRect(527+s*10,28+sp*74,8,40);
				backG.drawRect(527+s*10,28+sp*74,8,20);
				backG.drawRect(527+s*10,38+sp*74,8,20);
				
			}
		}
		
		// Pool and cards are drawn only for a seated player. Each card k marks cell (k%3, k/3) of
		// a small 3x3 grid, 13 pixels per step.
		if (iAmId>-1) {
			for (int s=0;s<24;s++) {
				backG.setColor(col[iAmId]);
				backG.fillRect(227+s*10,347+(4-pool[s])*10,8,pool[s]*10);

				backG.setColor(Color.black);
				
				backG.drawRect(227+s*10,347,8,40);
				backG.drawRect(227+s*10,347,8,20);
				backG.drawRect(227+s*10,357,8,20);
			}
			for (int s=0;s<4;s++) {
				backG.setColor(Color.black);
				backG.fillRect(518+(s%2)*43+(karten[s]%3)*13,306+(s/2)*42+(karten[s]/3)*13,12,12);
				backG.setColor(Color.red);
				backG.fillRect(517+(s%2)*43+(karten[s]%3)*13,305+(s/2)*42+(karten[s]/3)*13,11,11);
			}
		}
		
		// The frame built in backG is handed on here through master.drawRest.
		master.drawRest(g);
   	}
}
