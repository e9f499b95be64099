/*
 * Dialog that lays out a final scoring table for named rows and works out one result as the first
 * row's total minus the second row's total. setData stores the values and sizes the dialog from
 * the widest name, so it must run before paint.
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
	Color[] colT = {new Color(0,0,255,64),new Color(255,255,0,64),new Color(255,0,0,64),new Color(255,0,255,64)};
	Color[] colF = {new Color(0,0,255),new Color(255,255,0),new Color(255,0,0),new Color(255,0,255)};
	String[] namen;
	int[][] werte;
	int theResult=0; 
	
	public WuestensohnSingleEndwertungTool(int x,int y) {
		super(x, y,600,400);
		setHeadLine("Endwertung", true);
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
	public void calcSize(){
		int hi=0;
		for(int nr=0;nr<namen.length;nr++){
			// Measures with master's off-screen graphics, so master has to be available when
			// setData is called; the extra 10 pixels leave a gap before the columns.
			int le=master.getOffScreenGraphics().getFontMetrics(ImageStore.info14Font).stringWidth(namen[nr])+10;
			if(le>hi) hi=le;
		}
		lIndex=hi;
		// 288 pixels cover the value and total columns; the height gives 20 per row plus 140 for
		// header and result, e.g. 2 rows give 180.
		setSize(hi+288,namen.length*20+20+120);
	}
	
	public void mouseDown(int x,int y){
	}
	
	public void buttonPressed(@SuppressWarnings("unused") BaseTool bt){
		
	}
	
	
	public void paint(Graphics g){
		super.paint(g);
		for(int i=0;i<4;i++){
			g.drawImage(baseSet[i==4?21:24+i], lIndex+3+48*i, 60, null);
		}
		g.setFont(ImageStore.info14Font);
		g.drawLine(4, 100, width-4, 100);
		int[] resSum=new int[4];
		for(int nr=0;nr<namen.length;nr++){
			// werte[nr] holds column sums in 0..3, counts in 4..7 and the display row in 9, so
			// text is placed by that row while the separator line follows nr.
			int row=werte[nr][9];
			int summe=0;
			g.drawString(namen[nr], lIndex-g.getFontMetrics().stringWidth(namen[nr]), 100+6+row*20+10);
			g.drawLine(4,20+100+nr*20, width-4, 20+100+nr*20);
			for(int i=0;i<4;i++){
				String str="";
				if(i<4){
					summe+=werte[nr][i];
					// Shown as count and per-item value, e.g. sum 12 over count 3 gives "3x 4"; a
					// zero count shows 0 instead of dividing.
					str=werte[nr][i+4]+"x "+(werte[nr][i+4]>0?werte[nr][i]/werte[nr][i+4]:0);
				}else{
					str=werte[nr][8]+"x";
				}
				g.drawString(str, lIndex+3+48*i+24-g.getFontMetrics().stringWidth(str)/2, 100+6+row*20+10);
			}
			g.drawString("="+summe, lIndex+3+240+24-g.getFontMetrics().stringWidth("="+summe)/2, 100+6+row*20+10);
			resSum[nr]=summe;
		}
		int rpunkte=resSum[1];
		int mpunkte=resSum[0];
		// Kept in theResult and recomputed on every paint.
		theResult=mpunkte-rpunkte;
		{
			int row=2;
			// The result line sits on row 2, below rows 0 and 1.
			g.drawString(t("Gesamtergebnis"), lIndex, 100+6+row*20+10);
			g.drawString("="+theResult, lIndex+3+240+24-g.getFontMetrics().stringWidth("="+theResult)/2, 100+6+row*20+10);
		}
	}
}
