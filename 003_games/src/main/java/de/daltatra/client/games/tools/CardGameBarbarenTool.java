/*
 * Shows barbarian and knight counts for two sides in a two-by-two grid of StatusTools, refreshed
 * by setStatus from sb.barbAnz.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.StatusTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class CardGameBarbarenTool extends CardGameBaseTool {
	StatusTool[] st = new StatusTool[4];
	public CardGameBarbarenTool(Image[] images,int x, int y, int w, int h) {		
		super(x,y,w,h);
		setCloseable(false);
		String[] statNam = new String[]{"barbaren","ritter","barbaren","ritter"};
		for (int i=0;i<statNam.length;i++){
			// i/2 picks the column (x 15 or 67) and i%2 the row (y 48 or 71).
			st[i] = new StatusTool(statNam[i],15+(i/2)*52,48+(i%2)*23);
			add(st[i]);
			st[i].setActive(true);
		}
	}
	
	public void setStatus (){
		if (sb == null) {
			return;
		}
		// Column 0 is blue and reads barbAnz[0]; column 1 is red and reads barbAnz[1]. In each,
		// index 1 fills the barbarian row and index 0 the knight row.
		st[2].setColor(Color.red);
		st[3].setColor(Color.red);
		st[0].setColor(Color.blue);
		st[1].setColor(Color.blue);			
		st[0].setValue(sb.barbAnz[0][1]);
		st[1].setValue(sb.barbAnz[0][0]);
		st[2].setValue(sb.barbAnz[1][1]);
		st[3].setValue(sb.barbAnz[1][0]);
	}
	
	public void paint(Graphics g) {
		Font f = g.getFont();
		super.paint(g);
		g.setFont(f);
	}
}
