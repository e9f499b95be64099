/*
 * Shows a scoring dialog of up to four rows, each drawing pieces followed by goods. It lets this
 * client pick a good in the current row whose colour value is 7 or more. setResults must run
 * before painting or mouse handling, because it supplies the piece and goods lists, the current
 * row and piece, and the turn flag that paint, mouseDown and mouseMove read. setImages supplies
 * the image array that drawing indexes into. A click on such a good adds an acquire button, and
 * pressing it sends the row, piece and good index to the master. When the pos flags ask for a
 * hand-in, the embedded abgabeTool is shown with amounts from the player data.
 */
package de.daltatra.client.games.tools;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class WuestensohnWertungTool extends DialogTool {
	int[][] steinColSize=new int[][]{{4,5,9,16},{2,7,11,14},{3,6,10,15},{1,8,12,13}};
	IntVector boni[], steine[];
	int wertStart[]=new int[4];
	Image[] baseSet;
	/**
	 * Both arrays are indexed by a good's colour value (bits 4-7 of its code): colT is the
	 * translucent fill and colF the solid outline in the same hue.
	 */
	Color colT[]={new Color(0,0,255,64),new Color(255,255,0,64),new Color(255,0,0,64),new Color(255,0,255,64)};
	Color colF[]={new Color(0,0,255),new Color(255,255,0),new Color(255,0,0),new Color(255,0,255)};
	String texte[]={"","","",""};
	/**
	 * Player index whose type-3 piece uses the alternate image in getPoeppelNumber; -1 matches no
	 * player.
	 */
	int turban=-1;
	
	public WuestensohnWertungTool(int x, int y)
	  {
	    super(x,y,600,400); 
	    setHeadLine("Oasenwertung",true);
	    // abgabeTool is already set here because field initialisers run right after the super
	    // call, before the rest of the constructor body.
	    this.add(abgabeTool);
	    abgabeTool.setActive(false);
	  }
	public void setImages(Image[] baseSet)
	{
		this.baseSet=baseSet;
	}
	
	WuestensohnAbgabeTool abgabeTool=new WuestensohnAbgabeTool(0,0);
	
	/**
	 * pos holds the current row, the current piece in that row, the hand-in flag and the my-turn
	 * flag (1 means this client acts); spDat entries 4 to 7 become the hand-in amounts.
	 */
	public void setResults(String[] texte,IntVector boni[], IntVector steine[], int pos[],
			int[] spDat, int[] wertStart, int turban)
	{
		this.turban=turban;
		this.boni=boni;
		this.wertStart=wertStart;
		this.steine=steine;
		this.texte=texte;
		// this.texte is the caller's array, so the translated texts replace the caller's entries
		// in place.
		for (int i=0;i<texte.length;i++)
			if (texte[i]!=null && texte[i].length()>0)
				this.texte[i]=t(texte[i]);
		aktNr=pos[0];
		aktPoep=pos[1];
		abgabe=pos[2];
		myTurnHere=pos[3];
		// Clearing the selection and dropping the old acquire button keeps a choice made on
		// earlier data from being sent.
		selBoni=-1;
		if (abgabe!=0)
		{
				if (spDat!=null && myTurnHere==1)
				{
					int[] am=new int[4];
					for(int i=0;i<4;i++)
						am[i]=spDat[i+4];
					abgabeTool.setAmount(am);
					abgabeTool.setPlace(width/2-100,50);
					abgabeTool.setActive(true);
				}
		}
		else
			abgabeTool.setActive(false);
		if (erwerb!=null)
			removeTextButton(erwerb);
		calcSize();
		this.validate();
	}
	
	/**
	 * Width is the widest row or headline; height is 60 plus 72 per row up to the last row with pieces. E.g. 3 pieces
	 * and 2 goods give 3*36+10+2*42+110 = 312.
	 */
	public void calcSize()
	{
		int hi=0;
		int ros=0;
		for (int nr=0;nr<4;nr++)
		{
			// A row with no pieces adds height only when a later row has pieces, and its piece and goods width is never counted.
			if (steine[nr].size()>0) ros=nr+1;
			for (int i=0;i<steine[nr].size();i++)
			{
				int offX=steine[nr].size()*36+10+boni[nr].size()*42+110;
				if (offX>hi)
					hi=offX;
			}
			if (texte[nr]!=null && Client.getFontMetricsF(ImageStore.normFont).stringWidth(texte[nr])+8>hi)
				hi=Client.getFontMetricsF(ImageStore.normFont).stringWidth(texte[nr])+8;
		}
		setSize(hi,60+singleRowH*ros);
	}

	public boolean sblink=false;
	
	/**
	 * Image index is 5+sp*4+si, e.g. player 1, type 2 gives 11; a type-3 piece of the turban
	 * player instead gives 37+sp, e.g. player 2 gives 39.
	 */
	public int getPoeppelNumber(int sp,int si)
	{
		int ret=5+sp*4+si;
		if (si==3 && turban==sp)
			ret=sp+37;
		return ret;
	}
	
	public int warenWidth(int nr)
	{
		return boni[nr].size()*42;
	}
	
	/**
	 * Shared by drawing and hit testing so both agree; e.g. row 1 with 3 pieces, good 2: offX=118,
	 * x=15+118+84=217, y=60+72+6=138.
	 */
	public Rectangle warenPlace(int nr, int i)
	{
		int y=60+nr*singleRowH;
		int x=15;
		int offX=steine[nr].size()*36+10;
		return new Rectangle(x+offX+i*42,y+6,40,40);
	}
	
	/**
	 * The goods positions come from warenPlace, which assumes x is 15; aktiv and selekt are -1
	 * when nothing is highlighted.
	 */
	public void drawHandel(Graphics g, int nr, int x, int y, int aktiv, int selekt)
	{
		g.setColor(Color.black);
		g.drawLine(4,y-2,width-4,y-2);
		g.drawLine(4,y+60,width-4,y+60);
		g.setFont(ImageStore.normFont);
		if (texte[nr]!=null)
			g.drawString(texte[nr],4,y-3);
		for (int i=0;i<steine[nr].size();i++)
		{
			int v=steine[nr].elementAt(i);
			// A piece code keeps its colour in bits 8-11 and its type in bits 0-3, e.g. 0x0102 is
			// colour 1, type 2.
			int vCol=(v>>8)&0xF;
			int vTyp=v&0xF;
			g.drawImage(baseSet[getPoeppelNumber(vCol, vTyp)],x+i*36,y,null);
			if (i==aktiv && !passiv)
			{
				g.setColor(new Color(255,255,255,64));
				g.fillRect(x+i*36-2,y-2,38,56);
				g.setColor(new Color(255,255,255));
				g.drawRect(x+i*36-2,y-2,38,56);
				g.setColor(new Color(0,0,0));
				g.fillRect(x+i*36-2,y-2+52,39,11);
				g.setColor(new Color(255,255,255));
				g.setFont(ImageStore.normFont);
				// The label is hidden while sblink is true, so toggling sblink makes it blink.
				if (!sblink && myTurnHere==1)
					g.drawString(t("Wähle"),x+i*36+18-g.getFontMetrics().stringWidth(t("Wähle"))/2,y-2+52+9);
				if (myTurnHere!=1)
					g.drawString(t("Warte"),x+i*36+18-g.getFontMetrics().stringWidth(t("Warte"))/2,y-2+52+9);
			}
			// Pieces before the row's wertStart index get overlay image 44 drawn on top.
			if (i<wertStart[nr])
				g.drawImage(baseSet[44],x+i*36,y,null);
		}
		int offX=steine[nr].size()*36+10;
		for (int i=0;i<boni[nr].size();i++)
		{
			int v=boni[nr].elementAt(i);
			int vCol=(v>>4)&0xF;
			int vTyp=v&0xF;
			Rectangle wp=warenPlace(nr, i);
			g.drawImage(baseSet[21+vTyp-1],wp.x,wp.y,null);
			// Goods with a colour value below 7 get the colour tint; these are also the ones
			// mouseDown refuses to select.
			if (vCol<7)
			{
				g.setColor(new Color(231,224,205,128));
				g.fillRect(wp.x,wp.y,40,40);
				g.setColor(colT[vCol]);
				g.fillRect(wp.x-1,wp.y-1,42,42);
				g.setColor(colF[vCol]);
				g.drawRect(wp.x-1,wp.y-1,42,42);
			}	
			if (i==selekt)
			{
				g.setColor(new Color(255,255,255,64));
				g.fillRect(wp.x-2,wp.y-2,44,44);
				g.setColor(new Color(255,255,255));
				g.drawRect(wp.x-2,wp.y-2,44,44);
			}
		}
	}

	int singleRowH=72;
	
  	/**
  	 * Only goods in the current row aktNr are hit-tested, and the button is placed right of that
  	 * row's goods.
  	 */
  	public void mouseDown(int x, int y)
  	{
  		int nr=aktNr;
		int offX=steine[nr].size()*36+10;
		if (myTurnHere!=1)
			return;
		int selBon=-1;
		for (int i=0;i<boni[nr].size();i++)
		{
			if (warenPlace(nr, i).contains(x,y))
				selBon=i;
		}
		if (selBon>-1)
		{
			int v=boni[nr].elementAt(selBon);
			int vCol=(v>>4)&0xF;
			int vTyp=v&0xF;
			// only goods without a player colour can be acquired
			if (vCol<7)
				return;
			selBoni=selBon;
			if (erwerb!=null)
				removeTextButton(erwerb);
			erwerb=addTextButton(t("Erwerben"),offX+boni[nr].size()*42+20,nr*singleRowH+71);
  			if (myTurnHere==1) 
  				erwerb.setDisabled(false);
  			else
  				erwerb.setDisabled(true);
	 	  	erwerb.setActive(true);
		}	
	}
	
	/**
	 * Indexed by a good's type (bits 0-3); index 0 is empty.
	 */
	String []warenNamen={"",t("Wasser"),t("Wasser(2x)"),t("Gerücht"),t("Salz"),t("Myrrhe"),t("Weihrauch"),t("Edelstein"),t("Kamel")};
	TextButtonTool erwerb;
	
  	public boolean mouseMove(int x, int y)
  	{
  		int nr=aktNr;
		int ovBoni=-1;
		for (int i=0;i<boni[nr].size();i++)
		{
			if (warenPlace(nr, i).contains(x,y))
				ovBoni=i;
		}
		if (ovBoni>-1)
		{
			int v=boni[nr].elementAt(ovBoni);
			int vTyp=v&0xF;
			Tools.setBubbleText(warenNamen[vTyp],getScreenPos().x+x,getScreenPos().y+y);
			return true;
		}
		// Leaving the goods area clears the bubble; the method reports the move as handled either
		// way.
		Tools.setBubble(null,0,0);
		return true;
	}
  	
  	/**
  	 * Sends message 100 with action 5 and the current row, current piece and selected good index.
  	 */
  	public void buttonPressed(BaseTool bt)
  	{
  		if (bt==erwerb)
  		{
			System.err.println("Sending action: 5");
  			Data dat=master.makeData(100);
  			dat.v.addElement(new Integer(5));
  			dat.v.addElement(new int[]{aktNr,aktPoep,selBoni});
  			master.sendDataObject(dat);
  		}
  	}	
  	
  	boolean passiv=false;
	int aktNr=0, selBoni=-1;
  	int aktPoep=0;
  	int abgabe=0;
  	int myTurnHere=0;

  	public void paint(Graphics g)
  	{
  		super.paint(g);
  		// Rows without pieces are skipped, and only the current row receives the piece and good
  		// highlight indices.
  		for (int i=0;i<4;i++)
  			if (steine[i].size()>0)
  				drawHandel(g,i,15,60+(i)*singleRowH,i==aktNr?aktPoep:-1,i==aktNr?selBoni:-1);
  	}

	public void setPassiv(boolean b)
	{
		passiv=b;
	}
  	
}
