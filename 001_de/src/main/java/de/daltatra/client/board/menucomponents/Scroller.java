/*
 * Reads credits.txt from the data directory into a vertical stack of entries (image, headline or
 * text line) and scrolls them upward in a background thread. setName triggers the read. start
 * launches a thread that advances scrPos by 3 pixels every 50 ms and asks MenuBoard.master to
 * repaint. paint draws a translucent rounded panel and only those entries that overlap the visible
 * window, each shifted up by scrPos. stop sets quit so the thread ends at its next loop check.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

public class Scroller implements MenuComp, Runnable {
	/**
	 * One credit entry: y is its offset from the top of the whole list and slotHeight is the
	 * height it occupies.
	 */
	class Stueck {
		int y;
		int slotHeight;
		String content;
		String head;
		BufferedImage img;
		/**
		 * Centers the content on x; an image sits 5 pixels below the slot top, and text rests on
		 * the slot bottom, lifted by the font descent.
		 */
		public void paint(Graphics g,int x,int y) {
			if (img!=null)
				g.drawImage(img, x-img.getWidth()/2, y + 5, null);
			if (content != null) {
				g.setFont(contentFont);
				g.drawString(
						content,
						x
								- g.getFontMetrics().stringWidth(
										content) / 2,
	                    y
	                    		 + slotHeight
			                            - g.getFontMetrics()
                                                .getDescent());
			}
			if (head != null) {
				g.setFont(headFont);
				g.drawString(
						head,
						x
								- g.getFontMetrics().stringWidth(
										head) / 2,
	                    y
	                    		 + slotHeight
			                            - g.getFontMetrics()
                                                .getDescent());
			}

		}
	}
	Rectangle place;
	Font contentFont = new Font("Serif", Font.BOLD, 28);
	Font headFont = new Font("Serif", Font.BOLD, 38);
	Vector<Stueck> scrollies=new Vector<Stueck>();
	String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name=name;
		readText();
	}
	public void setPlace(Rectangle place) {
		this.place = place;
	}
	/**
	 * Starts true so that the first start() call launches a thread.
	 */
	volatile boolean quit = true;
	volatile Thread runner;
	public void run() {
		// Checking runner lets an older thread exit once stop() and start() have replaced it with
		// a new one.
		while(!quit && runner==Thread.currentThread()) {
			scrPos+=3;
			// After the bottom of the last entry scrolls past, scrPos jumps to -place.height so
			// the list enters again from below.
			if(scrPos>scrollies.lastElement().y+scrollies.lastElement().slotHeight)
				scrPos=-place.height;
			MenuBoard.master.repaint();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
	}
    public void readText(){
        try{
            BufferedReader br=new BufferedReader(new FileReader(MenuBoard.dataPath+"credits.txt"));
            String line="";
            int cy=0;
            while((line=br.readLine())!=null){
            	Stueck st=new Stueck();
            	st.y=cy;
            	if (line.startsWith("Image")) {
            		// substring(6) skips "Image" and one separator, so "Image logo.png" gives
            		// "logo.png"; the extra 10 pixels cover the 5-pixel top gap.
            		st.img=ImageStore.getOneImage(MenuBoard.dataPath+"img/"+line.substring(6).trim());
            		st.slotHeight=st.img.getHeight()+10;
            	} else if (line.startsWith("Head:")) {
            		st.head=line.substring(5);
            		st.slotHeight=42;
            	} else {
            		st.content=line;
            		st.slotHeight=32;
            	}
            	// Entries stack without gaps: a headline then a text line get y values of 0 and
            	// 42.
            	cy+=st.slotHeight;
            	scrollies.add(st);
            }  
            br.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

	public Rectangle getPlace() {
		return place;
	}

	public String getValue() {
		return null;
	}

	public void init() {}

	public void start() {
		if (quit) {
			quit = false;
			runner=new Thread(this);
			runner.start();
		}
	}

	public void stop() {
		quit = true;
	}

	public void mouseDown(int x, int y) {}

	public void mouseMove(int x, int y) {}
	/**
	 * Starting at -200 draws the entry at y=0 200 pixels below the panel top, since entries are
	 * drawn at st.y-scrPos.
	 */
	int scrPos=-200;
	public void paint(Graphics g) {
		g.setFont(contentFont);
		g.setColor(new Color(0, 0, 0, 64));
		g.fillRoundRect(0, 0, place.width, place.height, 12, 12);
		g.setColor(new Color(0xF1E370));
		g.drawRoundRect(0, 0, place.width, place.height, 12, 12);
		g.setClip(0, 0, place.width, place.height);
		// An entry is drawn only if it overlaps the window from scrPos to scrPos+place.height.
		for(Stueck st:scrollies) if(st.y+st.slotHeight>scrPos&&st.y<scrPos+place.height)
			st.paint(g,place.width/2,st.y-scrPos);
		g.setClip(null);
	}
}
