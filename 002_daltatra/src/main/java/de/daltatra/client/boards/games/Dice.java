/*
 * A Swing panel for a board game that draws two die faces, an action picture picked from
 * board.status, each player's point total and, once a click has set info, either a bar chart of 11
 * roll counts or one player's card summary. changeValue unpacks the roll counts and die values,
 * and mouseDown picks what info shows; both only store values and ask sboard to repaint.
 * paintComponent then reads these fields together with board.status, anzSpieler, currentPlayer and
 * player.
 */
package de.daltatra.client.boards.games;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class Dice extends JPanel {
	private static final long serialVersionUID = 3265175229953459828L;

	SiedlerBoard sboard;
	
	/**
	 * Indexes used here: v1 and v2 pick die faces, 6 to 9 are fixed pictures; action is indexed by
	 * pic, 0 to 8.
	 */
	Image wuerfel[], action[];
	int v1, v2;
	/**
	 * Besides -1 and the player indexes, 99 selects the roll chart.
	 */
	int info = -1; //kein Spieler ausgewählt
	/**
	 * Sized for four players, so spieler and info must be 0 to 3; playerCol matches that size.
	 */
	int siegPunkte[] = new int[4];
	int siegKarten[] = new int[4];
	int laengsteStr = -1;
	int ritterMacht = -1;
	java.awt.Color playerCol[] = {Color.white, Color.orange, Color.blue, Color.red};

	Board board;
	
	int width = 142, height = 192;
	/**
	 * Eleven roll counts; paintComponent labels index c as the sum c+2, so the chart runs from 2
	 * to 12.
	 */
	int statistik[] = { 8, 6, 3, 4, 2, 2, 3, 5, 7, 9, 8};
	
	public  Dice(Image dice[], Image acti[],Board b,SiedlerBoard bd) 
	{	
	    sboard=bd;
	    board=b;
	    wuerfel = dice;
		action = acti;
		v1=0;
		v2=0;
		laengsteStr = -1;
		ritterMacht=-1;
		siegPunkte[0] = 0;
		siegPunkte[1] = 0;
		siegPunkte[2] = 0;
		siegPunkte[3] = 0;
		this.setSize(width, height );
	}
	// Wurfstatistik in 5-Bit-Feldern, Würfelwerte in den obersten Bits von pt2
	public void changeValue(int pt1, int pt2)
	{
	    for (int c=0; c<11; c++) {
			if (c<6) statistik[c] = (pt1>>(c*5))&31;
			else statistik[c] = (pt2>>((c-6)*5))&31;
		}
		v1 =(pt2>>25)&7;
		v2 =(pt2>>28)&7;
		sboard.repaint();
	}
	public void setSiegPunkte(int spieler, int neuePunkte)
	{
	    siegPunkte[spieler] = neuePunkte;
	}
	public void setSiegPunkte(int spieler, int neuePunkte, int karten)
	{
	    siegPunkte[spieler] = neuePunkte;
	    siegKarten[spieler] = karten;
	}
	/**
	 * The three hit zones are tested one after another, and the method always returns false.
	 */
	public boolean mouseDown(int x,int y)
	{
		if (x > 6 && x < 75 && y > 45 && y < 72)
		    if (board.status == 9 || board.status == 10) board.doSkip();
		if (x > 6 && x < 75 && y < 45) {info = 99; sboard.repaint();}
		// Each player column is 33 pixels wide from x = 4. For example, x = 70 gives (70 - 4) / 33
		// = 2, which is kept only when fewer than anzSpieler.
		if (y > 80 && y < 80+34 && x > 4 && x < 148)
			if ((x-4)/33 < board.anzSpieler) {			    
			    info = (x-4)/33;sboard.repaint();}
	
		return false;
	}
	protected void paintComponent(Graphics g1)
	{	
	    Graphics g = g1;
	    
		g.drawImage(wuerfel[v1],1, 0, this);
		g.drawImage(wuerfel[v2],38, 0, this);
		g.setColor(Color.white);
		g.setColor(Color.black);
		g.drawString(""+board.activity+"  "+board.status, 90, 28);
		int pic = 0;
		// Status values not listed keep pic 0.
		switch (board.status)
		{
		case 12:
		case 13:
		    pic = 5;
		    break;
		case 14:
		case 15:
		    pic = 4;
			break;
		case 0: pic = 0;break;
		case 1: pic = 1;break;
		case 2: pic = 2;break;
		case 3: pic = 3;break;
		case 4: pic = 4;break;
		case 9: pic = 5;break;
		case 10: pic = 7;break;
		case 11: pic = 6;break;
		
		
		}
		// Any status above 20 overrides the switch result.
		if (board.status > 20) pic = 8;
		
		if (board.status == 9 || board.status == 10)
			g.drawImage(wuerfel[6],6, 45, this);
		g.drawImage(action[pic],79, -2, this);
		
		for (int c=0; c<board.anzSpieler; c++)
		{
			// From the current player's column on, drawing goes to the graphics from
			// sboard.newG(), shifted by sboard.board.width and 91 pixels down.
			if (c+1 == board.currentPlayer)
			{
				g.clipRect(c*33 + 5,82,33,36);
				
				
				g.drawImage(wuerfel[9],5, 82 + 2, this);
				
				
				g = sboard.newG();
				g.translate(sboard.board.width,82 + 9);
				
			}
			
			
			g.setColor(Color.black);
			int all = siegPunkte[c] + siegKarten[c];
			// Totals of 10 or more get a small font over the wuerfel[7] picture so that two digits
			// fit.
			if (all < 10)
			{
				g.setFont(new Font("Helvetica", Font.BOLD, 26));
				g.drawString(""+all, 13 + 33*c, 108);
			}
			else 
			{
			    g.setFont(new Font("Helvetica", Font.BOLD, 10));
				g.drawImage(wuerfel[7],6 + 33*c, 81, this);
				g.drawString(""+all, 12 + 33*c, 81+28);			    
			}

		}
		
		
		
		if (info >= 0) 
		{
		    if ( info==99)
		    {
		        g.setFont(new Font("Helvetica", Font.PLAIN, 8));
		        g.setColor(Color.green.darker().darker().darker());
		        g.fillRect(4,38+80,136,64);
		        g.setColor(Color.green.darker());
		        // hi starts at 1 so the scaling below never divides by zero. Bars are scaled to 50
		        // pixels, so with hi = 8 a count of 4 draws 25 pixels.
		        int hi = 1;
		        for(int c=0; c<11; c++)
		        {
	            	g.drawLine(20,123 + 5*c, 130, 123 + 5*c);
	            	g.drawLine(20+10*c,123,20+10*c,123+50);
	            	if (statistik[c] > hi) hi = statistik[c];
	        	}
		        g.drawLine(130,123,130,123+50);
	        	g.setColor(Color.green);
	        	g.drawString(""+hi,4+2,123+5);
		        for(int c=0; c<11; c++)
		        {
	            	
	            	g.setColor(Color.black);
	            	g.fillRect(20 + 1+ c*10, 123 + 50 - statistik[c]*50/hi, 8, statistik[c] *50/hi);
	            	g.setColor(Color.green);
	            	g.fillRect(20 + c*10, 123 + 50 + 1 - statistik[c]*50/hi, 8, statistik[c] *50/hi);
	            	g.drawString(""+ (c+2),20 + c*10,123+50+8);
	        	}
		        
		   
		    }
		    else
		    {
		        
		        int sum = 0;
		        int sumSpecial = 0;
		        g.setFont(new Font("Helvetica", Font.BOLD, 12));
		        // Adds the five card and five specialCard slots of the chosen player.
		        for(int t=0; t<5; t++)
		        {
		            sum += board.player[info].card[t];
		            sumSpecial += board.player[info].specialCard[t];
		        }
		        g.setColor(playerCol[info]);
		        g.fill3DRect(4,38+80,136,66,true);
		        g.setColor(Color.black);
		        g.drawString("Rohstoffkarten:", 4+4,130);
		        g.drawString("Sonderkarten:", 4+4,142);
		        g.drawString("Ritterkarten:", 4+4,154);
		        
				g.drawString(""+sum, 136-12-4, 130);
				g.drawString(""+sumSpecial, 136-12-4, 142);
		        g.drawString(""+board.player[info].ritter, 136-12-4, 154);
		        
		        // laengsteStr and ritterMacht stay -1 until set, and then match no player.
		        if (info == laengsteStr) g.drawString("Längste Straße.", 4+4,166);
		        if (info == ritterMacht) g.drawString("Größte Rittermacht.", 4+4,178);		       		        
		        }
		    
		    }
		
		// Clips to the unused player columns and covers them with wuerfel[8]. With three players
		// this covers x = 104 to 145.
		g.clipRect(board.anzSpieler*33 + 5,82,(4-board.anzSpieler)*33+8,36);
		g.drawImage(wuerfel[8],0,82,null);
	
	}


}
