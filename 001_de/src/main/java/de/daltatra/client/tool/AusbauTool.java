/*
 * Shows a build confirmation dialog with resource icons and counts for the cost, a coin cost and
 * an explanatory text. setCanTrade chooses between an OK button with noText and JA/NEIN buttons
 * with text, so it sets both the buttons and the message. paint turns the cost array into per-type
 * counts through typi and lays out one icon column per used type.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class AusbauTool extends DialogTool implements ButtonListener {

    String headLine = "";
    Font headFont = new Font("TimesRoman", Font.BOLD, 18);
    Font descFont = new Font("TimesRoman", Font.PLAIN, 10);
    Font textFont = new Font("TimesRoman", Font.BOLD, 12);
    Image[] dia;

    Image roh[];
    int toBuy[];
    int canTrade = 0;
    Color sa = new Color(0, 0, 0, 128);
    TextRectangle tr = new TextRectangle();
    String text;
    String noText;

    String ausbauArt="stadt";

    public AusbauTool(Image dia[], Image rohImages[], String headline, String text, String noText,int[] rohs,int x, int y, int w, int h) {
        // The dialog is 50 px wider and 36 px taller than the w and h passed in.
        super(x, y, w+50, h+36);
        this.dia = dia;
        this.toBuy = rohs;
		// Images 0-5 are the resource types and joker; image 6 is the coin icon drawn for
		// toBuy[0].
		String[] trad={"rohHolzG.gif","rohLehmG.gif","rohWolleG.gif","rohGetreideG.gif","rohErzG.gif","rohJokerG.gif","muenzen.png"};
		roh=ImageStore.readImageSet("ausbau","cityStuff/",trad);
        setHeadLine(headline);
        tr.setRect(new Rectangle(20, 80, w-40+50, h - 80));
        this.text = text;
        this.noText=noText;
        tr.setText(text);
    }
    
    public void setArt(String ar)
    {
    	ausbauArt=ar;
    }
    
    public String getWhat()
    {
    	return ausbauArt;
    }
    
    public void afterAdd(int id)
    {
    	super.afterAdd(id);
    }
    
    public void setActive(boolean f)
    {
    	super.setActive(f);
    }
    
    public void setToTrade(int[] bd)
    {
    	toBuy=bd;
    }
    
    public void setCanTrade(int ct)
    {
    	canTrade=ct;
    	if (ct==0)
    	{
    		// Removing the old buttons first keeps repeated calls from stacking buttons.
    		removeAllTextButtons();
    		tr.setText(noText);
    		addTextButton("OK", width/2-20);
    	}
    	else
    	{
    		removeAllTextButtons();
    		tr.setText(text);
    		addTextButton("JA", width-140);
    		addTextButton("NEIN", width-90);
    	}
    }
    
    // counts resources per type; index 0 holds the coin amount
    public int[] typi(int[] rs)
    {
    	int[] ret=new int[6];
    	for (int i=1;i<rs.length;i++)
    		ret[rs[i]+1]++;
    	ret[0]=rs[0];
    	return ret;
    }

    public void paint(Graphics g) {
        int center=60+(width-70)/2;
        super.paint(g);
          int[] pli=typi(toBuy);
          int anz=0;
          for (int i=1;i<pli.length;i++) if (pli[i]>0) anz++;	  
          // Spreads the used types across width-70; e.g. width 350 with 2 types: center=200-60=140
          // and le=140, so icons sit at x 140 and 280.
          center-=anz*10+50-10;
          int le=(width-70)/anz;
          int u=0;
          for (int i=1;i<pli.length;i++)
          {
       	    if (pli[i]>0)
       	    {
       	    	  int plx=center+u*le;
       	
       		      g.drawImage(roh[i-1],plx,40,null);
                  String wert=""+pli[i];
                  BaseTool.drawBorderedString(g,Color.white,Color.black,wert,plx+le/2-g.getFontMetrics().stringWidth(wert)/2,80);
                  u++;  
       	    }
         }
         // The coin cost is drawn at the left edge only when it is positive, with its count
         // centred on x 30.
         if (toBuy[0]>0)
         {
              g.drawImage(roh[6],10,40,null);
              String wert=""+toBuy[0];
              BaseTool.drawBorderedString(g,Color.white,Color.black,wert,30-g.getFontMetrics().stringWidth(wert)/2,80);
         }
         
        // The text is painted last, over the icon area.
        tr.setGraphics(g);
        tr.paint();
    }
}
