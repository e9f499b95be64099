/*
 * Market dialog that shows one trade offer at a time and lets the user fill its open slots and
 * accept it. Each offer is an int array of two or three codes: -1 for an open slot, 0 to 5 for
 * resources, and 10 or more for coins. getData installs the server's offers, and the weiter button
 * cycles through them via setTrade. setTrade copies the shown offer into trDo, which the arrow
 * buttons edit. Okay sends the edited offer with its index as message 513.
 */
package de.daltatra.client.tool;

import de.Data;
import de.Vect;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class MarktplatzTool extends DialogTool {

	/**
	 * Breite des Fensters
	 */
	public static final int bwi = 230;

	/**
	 * Höhe des Fensters
	 */
	public static final int bhi = 200;

	/**
	 * horizontaler Abstand der Rohstoffzeile vom Rand
	 */
	public static final int hOffx = 60;

	/**
	 * vertikaler Abstand der Rohstoffzeile vom Rand
	 */
	public static final int hOffy = 52;

	/**
	 * Indexed by code: 0 to 5 are resources (5 the joker), 6 the open-slot mark, 7 coins and 8 the
	 * merchant.
	 */
	Image[] roh;
	ButtonTool[] buttons = new ButtonTool[4];
	TextButtonTool okay = new TextButtonTool(70,142,140,"Okay");
	ButtonTool weiter = new ButtonTool("hair-r", 172, 58);
	
	// Angebot, das gerade für tausch benutzt wird( -1 -> offen)
	int[] trDo;
	
	// alle angemeldeten angebote
	int[][] trades;
	/**
	 * Parallel to trades; a non-zero entry disables Okay for that offer.
	 */
	int[] disabled;
	
	public MarktplatzTool(int x, int y){
		super(x,y,bwi,bhi);
		setHeadLine("Marktplatz",true); 
		String[] trad = new String[]{"rohHolzG.gif",
				"rohLehmG.gif","rohWolleG.gif","rohGetreideG.gif","rohErzG.gif","rohJokerG.gif","frage.png", "muenzen.png", "haendler.png"};
		roh = ImageStore.readImageSet("marktplatz", "cityStuff/", trad);
		buttons[0] = new ButtonTool("doppelpfeil", hOffx+42, hOffy+10);
		buttons[1] = new ButtonTool("doppelpfeil", hOffx+42, hOffy+50);
		buttons[2] = new ButtonTool("doppelpfeil", hOffx+112, hOffy+50);
		add(okay);
		add(weiter);
		add(buttons[0]);
		add(buttons[1]);
		add(buttons[2]);
		buttons[0].setButtonListener(this);
		buttons[1].setButtonListener(this);
		buttons[2].setButtonListener(this);
		okay.setButtonListener(this);
		weiter.setButtonListener(this);
		setTrade(new int[] { 5,-1,-1 }, 1);
		// Initial list until getData arrives: each resource against an open slot, the joker with
		// two open slots, and an open slot against 8 coins (18 = 10 + 8).
		trades = new int[][] { { 0, -1 },
				{ 1, -1 },
				{ 2, -1 },
				{ 3, -1 },
				{ 4, -1 },
				{ 5, -1, -1 },
				{ -1, 18 } };
	}
	
	/**
	 * Index of the displayed offer; it is sent with Okay and shown as a letter.
	 */
	int aktTrade = 0;
	
	/**
	 * Element 0 is skipped; element 1 holds the offers and element 2 the disabled flags. A size of
	 * 1 or less clears trades, so paint shows only the merchant and weiter does nothing.
	 */
	public void getData(Vect v){
		if(v.size() <= 1){
			trades = null;
			return;
		}
		setActive(true);
		int index = 1;
		trades = (int[][]) v.elementAt(index++);
		disabled = (int[]) v.elementAt(index++);
		aktTrade = 0;
		setTrade(trades[0],disabled[0]);
	}
	
	
	public void buttonPressed(BaseTool button){
		// Each arrow steps its slot up by one, and values landing in 5 to 9 wrap to 0, so a slot
		// cycles -1, 0 through 4, 0 and never reaches the joker; coin codes of 10 and up only
		// grow.
		for(int i = 0; i < 3; i++){
			if (button == buttons[i]){
				trDo[i]++;
				if (i < trDo.length){
					if (trDo[i] > 4 && trDo[i] < 10)
						trDo[i] = 0;
				}				
			}
		}
		if (button == weiter && trades != null){
			if(++aktTrade >= trades.length) aktTrade = 0;
			setTrade(trades[aktTrade],disabled[aktTrade]);
		}
		if (button == okay){
			Data dat = master.makeData(513);
			dat.v.addElement(trDo);
			dat.v.addElement(new Integer(aktTrade));
			master.sendDataObject(dat);
			setActive(false);
		}
	}

	/**
	 * zeigt das übergebene Angebot im Fenster an;
	 * ist disabled ungleich 0, wird der Okay-Knopf gesperrt
	 * 
	 * @param tr
	 * @param disabled
	 */
	public void setTrade(int[] tr, int disabled){
		if(disabled != 0) okay.setDisabled(true);
		else okay.setDisabled(false);
		// Copying lets the arrows edit trDo without changing the stored offer in trades.
		trDo = new int[tr.length];
		for(int i = 0; i < tr.length; i++){
			trDo[i] = tr[i];
		}
		// Arrows are active only on slots the offer leaves open (-1); the third appears only for
		// three-code offers and is enabled only if that slot is open.
		if (tr[0]==-1) buttons[0].setActive(true);
		else buttons[0].setActive(false);
		if (tr[1]==-1) buttons[1].setActive(true);
		else buttons[1].setActive(false);
		if (tr.length > 2){
			buttons[2].setActive(true);
			if (tr[2]==-1) buttons[2].setDisabled(false);
			else buttons[2].setDisabled(true);			
		}
		else buttons[2].setActive(false);
		validate();		
	}
	
	
	public void paint(Graphics g){
	    super.paint(g);
		g.setColor(Color.black); 
		g.drawImage(roh[8],10,60,null);
		if(trades == null) return;
		// The offer label counts from 'A', so aktTrade 2 shows 'C'.
		drawBorderedString(g,Color.white,Color.black,(char)('A'+aktTrade)+"",10,70);
	    drawDing(g,trDo[0],60+10,60);
	    drawDing(g,trDo[1],70,100);
	    if (trDo.length>2)
	      drawDing(g,trDo[2],140,100);
	}
	
	public void drawDing(Graphics g, int w, int x, int y){
		// Coins show the count w - 10 centred on x+20, so 13 shows "3"; codes 6 to 9 and negatives
		// other than -1 draw nothing.
		if (w>=10) {
            g.drawImage(roh[7], x, y, null);
            String wert = ( w - 10 ) + "";
            drawBorderedString( g, Color.white, Color.black, 
                        wert, x+20-g.getFontMetrics().stringWidth(wert)/2, y+40 );
        }
        if (w==-1)
            g.drawImage(roh[6],x,y,null);
        if (w>-1 && w < 6)
            g.drawImage(roh[w],x,y,null);
	}
	
	/**
	 * sendet eine leere Marktplatz-Anfrage an den Server
	 */
	public void startup(){
		master.sendDataObject(master.makeData(513));
	}
}
