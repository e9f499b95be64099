/*
 * Dialog panel with three StatusTool rows (distance, barbarians, knights) filled from the board
 * given to setStaedteUndRitterBoard. setStatus refreshes the values, and paint also draws an image
 * taken from that board.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.StaedteUndRitterBoard;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.StatusTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class BarbarenTool extends DialogTool {
	StatusTool[] st = new StatusTool[3];
	StaedteUndRitterBoard sb;
	
	public BarbarenTool(Image[] images,int x, int y, int w, int h) {
		super (x,y,w,h);
		setCloseable(false);
		String[] statNam = new String[]{"distanz","barbaren","ritter"};
		for (int i=0;i<statNam.length;i++){
			// The rows are placed at x 85 and y 48, 71 and 94.
			st[i] = new StatusTool(statNam[i],85,48+i*23);
			add(st[i]);
			st[i].setActive(true);
		}
	}
	public void setStaedteUndRitterBoard(StaedteUndRitterBoard l){
		sb = l;
	}
	
	public void setStatus (){
		if (sb == null) {
			return;
		}
		// Knight strength is the sum of four entries.
		int rs = sb.ritterStaerke[0] + sb.ritterStaerke[1] + sb.ritterStaerke[2] + sb.ritterStaerke[3];
		// When barbaren[0] exceeds the knight sum, both the barbarian and knight rows turn red;
		// otherwise they are black.
		if (sb.barbaren[0]>rs) {
			st[1].setColor(Color.red);
			st[2].setColor(Color.red);
		} else {
			st[1].setColor(Color.black);
			st[2].setColor(Color.black);			
		}
		st[1].setValue(sb.barbaren[0]);
		st[2].setValue(rs);
		// The distance shown is 7 minus barbaren[1], so 3 gives 4.
		st[0].setValue(7 - sb.barbaren[1]);
	}
	
	public void paint(Graphics g) {
		// The font is saved so that whatever super.paint leaves set is undone afterwards.
		Font f = g.getFont();
		super.paint(g);
		g.drawImage(sb.surImg[0][4],10,50,null);
		g.setFont(f);
	}
	public StaedteUndRitterBoard getSb() {
		return sb;
	}

}
