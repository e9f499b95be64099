/*
 * Shows a final-scoring dialog. setData takes player names and one value row per player. calcSize
 * then sizes the dialog from the widest name, which needs master's offscreen graphics. setImages
 * must supply the icon set before paint. paint writes each player's four category cells as "count
 * x average" and their summed points. Its last row shows the first player's total minus the
 * second's, also kept in theResult.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class WuestensohnSingleEndwertungTool extends DialogTool{
	int[][] steinColSize={{4,5,9,16},{2,7,11,14},{3,6,10,15},{1,8,12,13}};
	IntVector[] boni;
	IntVector[] steine;
	Image[] baseSet;
	Color[] colT=new Color[]{new Color(0,0,255,64),new Color(255,255,0,64),new Color(255,0,0,64),new Color(255,0,255,64)};
	Color[] colF=new Color[]{new Color(0,0,255),new Color(255,255,0),new Color(255,0,0),new Color(255,0,255)};
	String[] namen;
	int[][] werte;
	
	public WuestensohnSingleEndwertungTool(int x, int y) {
		super(x, y,600, 400);
		setHeadLine("Endwertung",true);
	}
	public void setImages(Image[] baseSet){
		this.baseSet=baseSet;
	}
	public void setData(String[] namen,int[][] werte){
		this.namen=namen;
		this.werte=werte;
		calcSize();
	}
	int lIndex=0;
	/**
	 * Names are right-aligned to lIndex, which is the widest name plus 10. The width adds three
	 * 96-pixel blocks, and the height gives 20 per player plus 140.
	 */
	public void calcSize(){
		int maxWidth=0;
		for (int nr=0;nr<namen.length;nr++){
			int labelWidth=master.getOffScreenGraphics().getFontMetrics(ImageStore.info14Font).stringWidth(namen[nr])+10;
			if (labelWidth>maxWidth) maxWidth=labelWidth;
		}
		lIndex=maxWidth;
		setSize(maxWidth+96*3,namen.length*20+20+120);
	}
	public void mouseDown(int x,int y){  }
	public void buttonPressed(BaseTool bt) { }
	public void paint(Graphics g){
		super.paint(g);
		for (int i=0;i<4;i++){
			// Draws icons baseSet[24] to baseSet[27] in 48-pixel columns at y=60.
			g.drawImage(baseSet[(i==4)?21:24+i],lIndex+3+48*i,60,null);
		}
		g.setFont(ImageStore.info14Font);
		g.drawLine(4,100,width-4,100);
		int[] resSum=new int[4];
		for (int nr=0;nr<namen.length;nr++){
			// werte[nr][9] picks the display row of this player's text.
			int row=werte[nr][9];
			int summe=0;
			g.drawString(namen[nr],lIndex-g.getFontMetrics().stringWidth(namen[nr]),100+16+row*20);
			g.drawLine(4,100+20+nr*20,width-4,100+20+nr*20);
			for (int i=0;i<4;i++){
				String str="";
				if (i<4){
					summe+=werte[nr][i];
					// werte[nr][i] is the category total and werte[nr][i+4] its count. A total of
					// 12 with count 3 prints "3x 4", and a count of 0 prints 0 to avoid dividing
					// by zero.
					str=""+werte[nr][i+4]+"x "+ ((werte[nr][i+4]>0)?(werte[nr][i]/werte[nr][i+4]):0);
				} else {
					str=""+werte[nr][8]+"x";
				}
				g.drawString(str,lIndex+3+48*i+24-g.getFontMetrics().stringWidth(str)/2,100+16+row*20);
			}
			// The sum goes in the column at offset 5*48.
			g.drawString("="+summe,lIndex+3+5*48+24-g.getFontMetrics().stringWidth("="+summe)/2,100+16+row*20);
			resSum[nr]=summe;
		}
		int rpunkte=resSum[1];
		int mpunkte=resSum[0];
		// For example, totals of 30 and 22 give 8. The result is printed in row 2, below rows 0
		// and 1.
		theResult=mpunkte-rpunkte;
		int row=2;
		g.drawString(t("Gesamtergebnis"),lIndex,100+16+row*20);
		g.drawString("="+theResult,lIndex+3+5*48+24-g.getFontMetrics().stringWidth("="+theResult)/2,100+16+row*20);
	}
	int theResult=0;
}
