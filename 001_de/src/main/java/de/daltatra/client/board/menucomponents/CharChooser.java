/*
 * Lets the player step through playable characters in a menu panel. The constructor reads eight
 * character property files through CodedInputStream and collects each one's display Name and its
 * menu image. It keeps the file name as the value, so getValue returns a path under KI/Chars.
 * setName can append an extra "None" entry. Clicks on the two halves of the arrow image move the
 * selection through correctSel, which skips entries listed in dontSel and applies the setOnly
 * mode. The click then reports to info.changedChar.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.base.Client;
import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.board.MenuSpielErstellen;
import de.daltatra.client.util.CodedInputStream;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Properties;

public class CharChooser implements MenuComp{

	/**
	 * Top-left corner of the arrow image; paint recomputes it on each call, so mouseDown tests
	 * against the spot drawn last.
	 */
	Point dropPlaceC=new Point(67,94);
	
		Image choos; 
		String[] chars={"Candamir","Jean","Hildegard","Vincent","Siegfried","Marianne","Mag. William","Louis"};
		String[] value={"Candamir","Jean","Hildegard","Vincent","Siegfried","Marianne","William","Louis"};
		int chooseOnly=-1;
		/**
		 * Twelve fixed slots: the loaded characters fill the first ones, and setName can add one
		 * more image at index chars.length.
		 */
		Image[] charImg=new Image[12];
		Rectangle place=new Rectangle();
		Font exF=new Font("TimesRoman",Font.BOLD,30);
		public MenuSpielErstellen info=null;
		
		
		public CharChooser(int po){
			try {
				File f=new File("KI/Chars");
				int p=0;
				String[] list={"0-Candamir.txt","1-Jean.txt","2-Hildergard.txt","3-Vincent.txt","4-Siegfried.txt","5-Marianne.txt","6-William.txt","7-Louis.txt"};
				
					for(int i=0;i<list.length;i++){
						
						// Entries named "CVS" are skipped; none of the listed names match, so p
						// ends at 8 here.
						if(!list[i].equals("CVS"))p++;
					}
				
				// One Properties object is reused, and load adds keys without clearing old ones,
				// so a key missing from a later file keeps the earlier file's value.
				Properties ch=new Properties();
				chars=new String[p];
				value=new String[p];
				int c=0;
				for(int i=0;i<list.length;i++)if(!list[i].equals("CVS")){
					CodedInputStream in=new CodedInputStream("KI/Chars/"+list[i]);
					try{
						ch.load(in);
					}finally{
						in.close();
					}
					chars[c]=ch.getProperty("Name");
					// The file name, not the display name, becomes the value.
					value[c]=list[i];
					charImg[c]=ImageStore.getOneImage(MenuBoard.dataPath+"img/"+ch.getProperty("ImageMenuName"));
					c++;
				}
				
				choos=ImageStore.getOneImage(MenuBoard.dataPath+"img/drop.png");
				
				// The start index wraps into range: po = 10 with 8 characters selects index 2.
				selChar=po%chars.length;
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
				
			}
		}
	
	public void init() {

	}

	
	public void start() {

	}

	
	public void stop() {

	}

	int selChar=1;
	boolean showArrow;
	public String getValue() {
		return "KI/Chars/"+value[selChar];
	}
	String name;
	public String getName() {
		return name;
	}

	
	public void setName(String n) {
		name=n;	
		// Names containing "user3" get a trailing entry whose value is "None".
		if(n.contains("user3")){
			String[] nchars=new String[chars.length+1];
			String[] nvalue=new String[chars.length+1];
			for(int i=0;i<chars.length;i++){
				nchars[i]=chars[i];
				nvalue[i]=value[i];
			}
			charImg[chars.length]=ImageStore.getOneImage(MenuBoard.dataPath+"img/cn.png");
			nchars[chars.length]=(Client.nation.equals("de")?"3er Spiel":"None");
			nvalue[chars.length]="None";
			chars=nchars;
			value=nvalue;
		}
	}

	
	public void paint(Graphics g) {
		g.setColor(new Color(0,0,0,64));
		g.setFont(exF);
		g.fillRoundRect(0,0,225,250,12,12);
		g.fillRoundRect(0,254,225,g.getFontMetrics().getHeight()-4,12,12);
		
		g.setColor(Color.black);
		g.setColor(new Color(0xf1e370));
		g.drawRoundRect(0,0,225,250,12,12);
		g.drawRoundRect(0,254,225,g.getFontMetrics().getHeight()-4,12,12);
		g.drawImage(charImg[selChar],0,0,null);
		// The name's baseline sits just under the 250-pixel portrait area, inside the second box.
		int t1y=250+g.getFontMetrics().getLeading()+g.getFontMetrics().getAscent();
		g.drawString(chars[selChar],112-g.getFontMetrics().stringWidth(chars[selChar])/2,t1y);
		dropPlaceC=new Point(179,t1y-15);
	 if(showArrow)g.drawImage(choos,dropPlaceC.x,dropPlaceC.y,null);
		
	}

	
	public void setPlace(Rectangle r) {
		
			place=r;
		
	}

	
	public Rectangle getPlace() {
		return place;
	}
	public  int[] dontSel=new int[0];
	/**
	 * Moves the selection by dir with wraparound and retries up to 12 times while the result is in
	 * dontSel. It returns true whatever happens. Adding chars.length keeps the left step
	 * non-negative: index 0 with 8 entries gives (0+8-1)%8 = 7. Mode 3 pins the last entry, and
	 * mode 4 steps once more past it.
	 */
	public boolean correctSel(int dir){
		boolean notOk=true;
		int saveCount=0;
		while(notOk && saveCount<12){
			selChar=(selChar+chars.length+dir)%chars.length;
			if(chooseOnly==3){
				selChar=chars.length-1;
				
			}
			if(chooseOnly==4 && selChar==chars.length-1)selChar=(selChar+chars.length+dir)%chars.length;
			saveCount++;
			notOk=false;
			for(int i=0;i<dontSel.length;i++)if(selChar==dontSel[i])notOk=true;
			
		}
		return true;
	}
	
	public void mouseDown(int x, int y) {
		int dir=0;
		// The arrow image is two 26-pixel buttons: the left one steps back and the right one steps
		// forward; a click elsewhere gives dir 0 and only re-checks the current choice.
		if(x>dropPlaceC.x && y>dropPlaceC.y && x<dropPlaceC.x+26 && y<dropPlaceC.y+26) dir=-1;
		if(x>dropPlaceC.x+26 && y>dropPlaceC.y && x<dropPlaceC.x+52 && y<dropPlaceC.y+26) dir=+1;
		correctSel( dir);
		
		// info has to be set before the first click, since the callback runs on every click, even
		// with dir 0.
		info.changedChar(this);
	}

	
	public void mouseMove(int x, int y) {
		// A negative x means the pointer has left the component, which hides the arrow.
		if(x<0) showArrow=false;
		else showArrow=true;
	}
	/**
	 * Mode 3 forces the last entry, and mode 4 moves off the last entry; correctSel enforces these
	 * modes again on later clicks.
	 */
	public void setOnly(int i){
		chooseOnly=i;
		if(i==3){
			selChar=chars.length-1;
		}
		if(i==4 && selChar==chars.length-1)correctSel(1);
	}
	public int getSelChar(){
		return selChar;
		
	}


}
