/*
 * Scenario selector with arrow buttons. setSpiele reads script/szenarien.txt through
 * CodedInputStream. It keeps only the scenarios whose id the player has unlocked and rebuilds the
 * parallel name, value, option and image arrays from them. Each arrow click moves selGame with
 * wraparound. setSpiele and each click pass the selected scenario's options to mse.spielGesetzt
 * when mse is set.
 */
package de.daltatra.client.board.menucomponents;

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
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

public class GameChooser implements MenuComp{

	
		
		Point dropPlace=new Point(67,62);
		Font exF=new Font("Serif",Font.BOLD,52);
		Image choos; 
		/**
		 * Default names and values, which setSpiele replaces; optionen stays null until setSpiele
		 * runs.
		 */
		String[] spiele={"Basisspiel","Zu neuen Ufern","Die 4 Inseln","Ozeanien II"};
		String[] value={"Catan Spiele|Basisspiel| ","Catan Spiele|Seefahrer Szenarien|Zu neuen Ufern","Catan Spiele|Seefahrer Szenarien|Die 4 Inseln","Catan Spiele|Seefahrer Szenarien|Ozeanien II"};
		String[] optionen;
		/**
		 * Holds at most 88 scenario images; setSpiele writes one per kept line, starting at index
		 * 0.
		 */
		Image[] spielImg=new Image[88];
		Rectangle place=new Rectangle();
		public MenuSpielErstellen mse=null;

		
		public GameChooser(){
			choos=ImageStore.getOneImage(MenuBoard.dataPath+"img/drop.png");
			 
		}
	
		public void init() {
			

		}

		public void start() {

		}

		public void stop() {

		}
		public void setSpiele(SpielerData sp){
			Vector<String[]> b=new Vector<String[]>();
			// The reader is closed automatically; on an error the trace is printed and the lines
			// collected so far are still used.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new CodedInputStream(
						MenuBoard.dataPath+"script/szenarien.txt")))) {
	    		String line = "";
	            while ((line = br.readLine()) != null) {
	            
	            		if(line.contains("=")){
	            			// name=id,options,value,image
            				String[] li=line.split("=");
            				// li[0] is the display name and li[1] is the comma-separated data;
            				// bi[0] is the id checked against the unlocked list.
            				String[] bi= li[1].split(",");
            				if(sp.freigeschalteneSzenarien.contains(bi[0].trim()))b.addElement(li);
            			
            			
        			
            		}	       
	            
	            }
			}catch (Exception ex) {
				ex.printStackTrace();
				
			}
			this.spiele=new String[b.size()];
			value=new String[b.size()];
			optionen=new String[b.size()];
			for(int i=0;i<b.size();i++){
				// Data fields in order: bi[0] id, bi[1] options, bi[2] value, bi[3] image file
				// name.
				spiele[i]=b.elementAt(i)[0];
				String[] bi= b.elementAt(i)[1].split(",");
				
				value[i]=bi[2];
				optionen[i]=bi[1];
				spielImg[i]=ImageStore.getOneImage(MenuBoard.dataPath+"img/"+bi[3]);
			}
			// selGame is not reset here, so the earlier index is reported against the new arrays.
			if(mse!=null)mse.spielGesetzt(optionen[selGame]);
			
		}
		public String getValue() {
			return value[selGame];
		}
		public String getSpielName(){
			return spiele[selGame];
		}
		String name;
		public String getName() {
			return name;
		}

		
		public void setName(String n) {
			name=n;
		}

		int selGame=0;
		boolean showArrow;
		
		public void paint(Graphics g) {
			g.setFont(exF);
			
			g.setColor(new Color(0,0,0,64));
			g.fillRoundRect(0,0,place.width,place.height,12,12);
			
				// The scenario image fills from the corner, and the name is drawn with a border at
				// x 130 on baseline 80.
				g.drawImage(spielImg[selGame],0,0,null);
				int ty=80;
				g.setColor(new Color(0xf1e370));
				MenuBoard.drawBorderString(g,spiele[selGame],130,ty);
			 if(showArrow){
				 g.setColor(new Color(255,255,255,32));
				 g.fillRoundRect(0,0,place.width,place.height,12,12);
				 g.drawImage(choos,dropPlace.x,dropPlace.y,null);
			 }
			g.setColor(new Color(0xf1e370));
			g.drawRoundRect(0,0,place.width,place.height,12,12);
		}

		
		public void setPlace(Rectangle r) {
			place=r;
		}

		
		public Rectangle getPlace() {
			return place;
		}

		
		public void mouseDown(int x, int y) {
			// Left half steps back and right half forward; index -1 wraps to the last entry and
			// length wraps to 0.
			if(x>dropPlace.x && y>dropPlace.y && x<dropPlace.x+26 && y<dropPlace.y+26)selGame--;
			if(x>dropPlace.x+26 && y>dropPlace.y && x<dropPlace.x+52 && y<dropPlace.y+26)selGame++;
			if(selGame<0)selGame=spiele.length-1;
			if(selGame>spiele.length-1)selGame=0;
			if(mse!=null)mse.spielGesetzt(optionen[selGame]);
		}

		
		public void mouseMove(int x, int y) {
			if(x<0) showArrow=false;
			else showArrow=true;
		}


	
}
