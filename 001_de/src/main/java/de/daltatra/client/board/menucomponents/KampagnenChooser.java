/*
 * Campaign selector made of a 136-pixel banner and a description box below it. setKampagnen reads
 * script/kampagne.txt and keeps a campaign if the player has unlocked its id or if its seventh
 * field is "open". It then rebuilds the id, value, text and image arrays and selects the last
 * entry. Arrow clicks move the selection with wraparound and load that campaign's description into
 * the TextRectangle. paint draws the text box first and the banner after it, so the banner's arrow
 * sits at the fixed dropPlace.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.util.CodedInputStream;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

public class KampagnenChooser implements MenuComp{

	
		
		/**
		 * Arrow position inside the banner, independent of where setPlace puts the component.
		 */
		Point dropPlace=new Point(347,100);
		Font exF=new Font("Serif",Font.BOLD,52);
		Font tf=new Font("Serif",Font.BOLD,32);
		/**
		 * Wraps and draws the selected campaign's description inside the area setPlace gives it.
		 */
		TextRectangle tr=new TextRectangle();
		Image choos; 
		String[] kampagnen={"Kampi1","Kampi2"};
		String[] id={"1","2"};
		
		String[] value={"kampagne1","kampagne2"};
		String[] text={"1","2"};
		Image[] kampagneImg=new Image[28];
		Rectangle place=new Rectangle();
		Rectangle wholePlace=new Rectangle();
		Rectangle placeText=new Rectangle();
	
		
		public KampagnenChooser(){
			choos=ImageStore.getOneImage(MenuBoard.dataPath+"img/drop.png");
			tr.setFont(tf);
		}
	
		public void init() {
			

		}

		public void start() {

		}

		public void stop() {

		}
		public void setKampagnen(SpielerData sp){
			Vector<String[]> b=new Vector<String[]>();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new CodedInputStream(
						MenuBoard.dataPath+"script/kampagne.txt")))) {
	    		String line = "";
	            while ((line = br.readLine()) != null) {
	            
	            		if(line.contains("=")){
	            			
	            			String[] li=line.split("=");
	            			
	            			// Data fields: bi[0] id, bi[1] value and image base name, bi[5]
	            			// description, bi[6] optional "open" flag.
	            			String[]bi=li[1].split(",");
	            			// unlocked campaigns, plus those marked "open" in the seventh field
	            			if(sp.freigeschalteneKampagnen.contains(bi[0].trim()) || (bi.length>=7 && bi[6].equalsIgnoreCase("open")))b.addElement(li);
	            			
                
            		}	       
	            
	            }
			}catch (Exception ex) {
				ex.printStackTrace();
				
			}
			this.kampagnen=new String[b.size()];
			this.id=new String[b.size()];
			value=new String[b.size()];
			text=new String[b.size()];
			kampagneImg=new Image[b.size()];
			// The loop reads bi[5] outside the try, so each kept line needs at least six fields.
			for(int i=0;i<b.size();i++){
				kampagnen[i]=b.elementAt(i)[0];
				String[] bi= b.elementAt(i)[1].split(",");
				id[i]=bi[0];
				value[i]=bi[1];
				text[i]=bi[5];
				// The image file is named after the value with ".png" added.
				kampagneImg[i]=ImageStore.getOneImage(MenuBoard.dataPath+"img/"+bi[1]+".png");
			}
			
			// Starts on the last campaign; with no kept entries the index is -1 and the text
			// lookup throws.
			selKampagne=kampagnen.length-1;
			tr.setText(text[selKampagne]);
			
		}
		public String getKampagnenName() {
			return kampagnen[selKampagne];
		}
		public String getId() {
			return id[selKampagne];
		}
		public String getValue() {
			return value[selKampagne];
		}
		String name;
		public String getName() {
			return name;
		}

		
		public void setName(String n) {
			name=n;
		}

		int selKampagne=0;
		boolean showArrow;
		int topSize=136;
		public void paint(Graphics g) {
			tr.setTextBorderCol(Color.black);
			// The box height follows the wrapped text height plus 20 rather than the height
			// setPlace computed.
			placeText.height=tr.getHeight()+20;
			
			g.setColor(new Color(0,0,0,64));
			g.fillRoundRect(placeText.x,placeText.y,placeText.width,placeText.height,12,12);
			g.setColor(new Color(0xf1e370));
			g.drawRoundRect(placeText.x,placeText.y,placeText.width,placeText.height,12,12);
			tr.setColor(null,null,new Color(0xf1e370));
			tr.setGraphics(g);
			tr.paint();
			g.setFont(exF);
			g.setColor(new Color(0,0,0,64));
			g.fillRoundRect(0,0,place.width,place.height,12,12);
		
				g.drawImage(kampagneImg[selKampagne],8,8,null);
				int ty=80;
				g.setColor(new Color(0xf1e370));
				// A name of exactly two words is drawn on two lines at y 66 and 116; any other
				// name is drawn on one line at 116.
				String[] listN= kampagnen[selKampagne].split(" ");
				if(listN.length==2){
					MenuBoard.drawBorderString(g,listN[0],410,topSize-70);
					MenuBoard.drawBorderString(g,listN[1],410,topSize-20);	
					
				}else MenuBoard.drawBorderString(g,kampagnen[selKampagne],410,topSize-20);
			 if(showArrow){
				 
				 g.drawImage(choos,dropPlace.x,dropPlace.y,null);
			 }
			 
			 
			g.setColor(new Color(0xf1e370));
			g.drawRoundRect(0,0,place.width,place.height,12,12);
		}

		
		public void setPlace(Rectangle r) {
			wholePlace=r;
			// The area is split into a banner and a text box: a 600x400 area gives a 600x136
			// banner, a text box at y 156 and 224 high, and text inset 10 on each side to 580
			// wide.
			place=new Rectangle(r.x,r.y,r.width,topSize);
			placeText=new Rectangle(0,topSize+20,r.width,r.height-topSize-20);
			tr.setRect(new Rectangle(placeText.x+10,placeText.y,placeText.width-20,placeText.height));
			
		}

		
		public Rectangle getPlace() {
			return wholePlace;
		}

		
		public void mouseDown(int x, int y) {
			// Same two 26-pixel halves as the other choosers; a step past either end wraps around.
			if(x>dropPlace.x && y>dropPlace.y && x<dropPlace.x+26 && y<dropPlace.y+26)selKampagne--;
			if(x>dropPlace.x+26 && y>dropPlace.y && x<dropPlace.x+52 && y<dropPlace.y+26)selKampagne++;
			if(selKampagne<0)selKampagne=kampagnen.length-1;
			if(selKampagne>kampagnen.length-1)selKampagne=0;
			tr.setText(text[selKampagne]);
			
			
		}

		
		public void mouseMove(int x, int y) {
			if(x<0) showArrow=false;
			else showArrow=true;
		}


	
}
