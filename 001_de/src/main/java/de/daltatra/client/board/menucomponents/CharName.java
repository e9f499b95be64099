/*
 * Shows the player name field: a small "Spieler Name:" label above a large box. The box holds the
 * current input, which defaults to "Spieler", and a caret bar. The component does not handle
 * typing or mouse input itself; other code changes the text and caret only through setInput and
 * setPos, and paint draws whatever they last set.
 */
package de.daltatra.client.board.menucomponents;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CharName implements MenuComp{

		Rectangle place;
		int pos=0;
		
		String name;
		public void init() {

		}

		
		public void start() {

		}

		
		public void stop() {

		}

		
		public String getName() {
			return name;
		}

		
		public void setName(String n) {
			name=n;
		}

		
		public void setPlace(Rectangle r) {
			place=r;
		}

		
		public Rectangle getPlace() {
			return place;
		}
		String input="Spieler";
		
		public String getValue() {
			return input;
		}
		
		
		public void mouseDown(int x, int y) {

		}

		
		public void mouseMove(int x, int y) {

		}
		Font smF=new Font("Serif",Font.BOLD,16);
		Font exF=new Font("Serif",Font.BOLD,34);
		public void paint(Graphics g) {
			g.setColor(new Color(0,0,0,64));
			// place starts out null, so setPlace has to be called before the first paint.
			g.fillRoundRect(0,12,place.width,place.height-12,12,12);
			g.setColor(new Color(0xf1e370));
			g.setFont(smF);
			g.drawString( "Spieler Name:",0,10);
			g.setFont(exF);
			
			int ty=g.getFontMetrics().getLeading()+g.getFontMetrics().getAscent();
			g.drawString( input,10,40);
			g.setColor(new Color(0xf1e370));
			// caret after the first pos characters
			int cPos=g.getFontMetrics().stringWidth(input.substring(0,pos));
			// The caret x is 10 plus the width of the first pos characters, so pos must lie
			// between 0 and the input length or substring throws.
			g.fillRect(10+cPos,14,2,place.height-16);
			g.drawRoundRect(0,12,place.width,place.height-12,12,12);
			
		}
		public String getInput() {
			return input;
		}
		public void setInput(String input) {
			this.input = input;
		}
		public int getPos() {
			return pos;
		}
		public void setPos(int pos) {
			this.pos = pos;
		}


	

}
