/*
 * Shows a dialog of ten public buildings, each with its vote count, three figures from bgInfo and
 * a multi-line description, and lets the player cast one vote. setStimmen supplies the counts,
 * days left, minimum build value and whether a vote was already cast, and paint draws from that
 * state. A click on a selectable row, while voting is still open, stores the row in sel and places
 * a vote button under its heading. Pressing that button sends message 993 with sel and closes the
 * dialog through setActive(false).
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

/**
 * StadtBau Popup tool
 */

public class StadtBauTool extends DialogTool implements ButtonListener{

    /**
     * Vote count per row. A negative entry marks the row as not selectable: it is shown with the
     * "not selectable" text and ignored by mouseDown. setStimmen replaces these defaults.
     */
    int[] stimmen = {3,5,8,0,0,12,0,0,0,0};
    /**
     * Index of the row clicked but not yet voted on, or -1 for none.
     */
    int sel = -1;
    /**
     * -1 while the player may still vote. Otherwise it holds the index of the row voted for, which
     * stays highlighted and blocks further clicks.
     */
    int wahlErfolgt = -1;
    String heads[];
    String text[];
    int rowHeight = 50;
    int rowTopOf = 20;
    // Y-offset of elements
    int topOff = 69;
    /**
     * Three ints per row, which paint shows as "b/c [a]" for an entry {a,b,c}. The "b/c" part is
     * dropped when c is not positive.
     */
    private int[][] bgInfo = new int[stimmen.length][3];

    private int tage;
    
    private int kosten;
    
    public static String [] pubHouseNames = {"Rathaus","Stadtwache","Bank","Kirche","Badhaus","Versammlungshalle","Marktplatz","Stadtmauer","Bibliothek","Park"};

    public static String [] pubHouseDesc = {"Liefert zusätzliches Gold zur Verwendung des Bürgermeisters.|1.Stufe: 12 - 2.Stufe: 24 - 3.Stufe: 36 (Gold - wöchentlich)",
		"Generiert zusätzliche Wachspenden.|1.Stufe: 0 - 2.Stufe: 5 (alle 2 Tage) - 3.Stufe: 5 (pro Tag)",
		"Verbessert das Tauschverhältnis des Münzwechslers|1.Stufe: 0 - 2. Stufe: +1 - 3.Stufe: +2 (Münzen)",
		"Liefert mehr Kulturpunkte als andere Gebäude.|(s. Online-Anleitung)",
		"Jedes Würfelspiel fördert den Stadtausbau.|1.Stufe: 0 - 2.Stufe: +0,05 - 3.Stufe: +0,1 (Spende)",
		"Würfelspieler erhalten mehr Gold für Top 100|und die Stadt erhält Stadtbauspenden.|1.Stufe: 0 - 2.Stufe: +1/10 - 3.Stufe:+2/20 (Gold/Spenden)",
		"Mehr Händler erscheinen zur Marktstunde.|1. Stufe: 3 - 2. Stufe: 4 - 3. Stufe: 5 (Händler)",
		"Eine Stadtwachenspende wird effektiver.|1.Stufe: +20% - 2.Stufe: +40% - 3.Stufe: +60%",
		"Bürger erhalten für Siege Gold.|1.Stufe: +0/0 - 2.Stufe: +1/3 - 3.Stufe: +1/5 (Gold/Siege)",
		"Rätselspieler erhalten mehr Gold für Top 100|und die Stadt erhält Stadtbauspenden.|1.Stufe: 0 - 2.Stufe: +1/10 - 3.Stufe:+2/20 (Gold/Spenden)"};
    
    
    Font headFont = new Font("TimesRoman",Font.BOLD,15);
    Font headFont2 = new Font("TimesRoman",Font.PLAIN,12);
    Font descFont = new Font("TimesRoman",Font.PLAIN,10);

    String stimmenStr;
    String nichtWahl;

    Image[] dia;
    Image[] casImg;

    TextButtonTool bto;

    public StadtBauTool(Image[] dia,int x, int y){
	super(x, y,445,590);
	// Sized from the initial ten rows, so any array later passed to setStimmen must not be longer
	// than this.
	heads = new String[stimmen.length];
	text = new String[stimmen.length];
	stimmenStr = t("Stimmen");
	nichtWahl = t("Nicht waehlbar");
	for(int i=0;i<stimmen.length;i++){
	    heads[i] = t(pubHouseNames[i]);
	    text[i] = t(pubHouseDesc[i]);
	}

	tage = 536;
	setHeadLine(("Stadtausbau Wahl (Tage: \u00A71)\u00B0")+tage,true);
    }

    public void construct(Client pc){
	super.construct(pc);
	String [] casS = { "buttons.gif" };
	casImg = ImageStore.readImageSet("stadtbauTool","stadtbauPics/",casS);
    }

    public void afterAdd(int index){
	super.afterAdd(index);
    }

    public void setActive(boolean active){
	// Deactivating drops the selection, and the pending vote button is removed on any change of
	// state.
	if(!active)
	    sel = -1;
	if(bto!=null){
	    this.remove(bto);
	    bto = null;
	}
	super.setActive(active);
    }

    public void buttonPressed(BaseTool bt){
	super.buttonPressed(bt);
	int id = bt.id;
	// The vote button is the only child that reports here, so a non-null bto means the vote was
	// confirmed.
	if(bto!=null){
	    Data dat = master.makeData(993);
	    dat.v.addElement(new Integer(sel));
	    master.sendDataObject(dat);
	    this.remove(bto);
	    bto = null;
	    // Deactivating also resets sel to -1.
	    setActive(false);
	}
	master.repaint();
    }

    public void mouseDown(int mx,int my){
	int x = 0,y = 0;
	if(wahlErfolgt==-1){
	    int ox = mx - x +12, oy = my - y;
	    // Row index from the click height. For example, my=180 gives (180-69)/50 = 2, the third
	    // row.
	    int auswahl = (oy-topOff) / rowHeight;
	    // The oy>=topOff test is needed because integer division truncates toward zero. A click at
	    // my=40 gives -29/50 = 0 and would otherwise select the first row.
	    if(oy>=topOff && auswahl>=0 && auswahl<stimmen.length){
		if(stimmen[auswahl]>-1){
		    sel = auswahl;
		    if(bto!=null)
			this.remove(bto);
		    // Places the button 23 pixels below the row's top, where that row's description would
		    // go. paint skips the description for this row.
		    bto = new TextButtonTool(x+100,y+topOff+23+sel*rowHeight,284,t("Stimme abgeben"));
		    bto.setActive(true);
		    bto.setId(9106);
		    bto.setButtonListener(this);
		    this.add(bto);
		    this.validate();
		}
	    }
	}
	super.mouseDown(mx,my);
    }

    /**
     * Draws t with an outline: black copies at the eight neighbouring pixel offsets, then the text
     * itself in c on top.
     */
    public void drawBString(Graphics g, String t, int x, int y, Color c){
	g.setColor(Color.black);
	g.drawString(t,x-1,y-1);
	g.drawString(t,x-1,y);
	g.drawString(t,x-1,y+1);
	g.drawString(t,x+1,y-1);
	g.drawString(t,x+1,y);
	g.drawString(t,x+1,y+1);
	g.drawString(t,x  ,y-1);
	g.drawString(t,x  ,y+1);
	g.setColor(c);
	g.drawString(t,x,y);
    }

    public void paint (Graphics g){
	int x=0,y=0;
	// Horizontal centre of the area inside a 10-pixel margin on each side.
	int center = x+10+(width-20)/2;
	super.paint(g);
	int ox = x + 12, oy = y + topOff;

	String g1 = t("Tage bis zur Entscheidung: ")+tage;
	String g2 = t("Aktueller Mindesbauwert: ")  +kosten;
	g.drawString(g1,center-g.getFontMetrics().stringWidth(g1)/2,oy-10);
	g.drawString(g2,center-g.getFontMetrics().stringWidth(g2)/2,oy+11-10);
	
	
	g.drawImage(casImg[0],ox+19,oy,null);
	for(int i=0;i<stimmen.length;i++){
	    // Highlighted rows are the current selection while no vote has been cast, and the row
	    // voted for.
	    boolean herv = (i==sel&&wahlErfolgt==-1) || i==wahlErfolgt;
	    
	    g.setFont(headFont);
	    drawBString(g, heads[i], ox + 90, oy + 19 + i * rowHeight,(herv?Color.yellow:Color.white));
	    String anzeige = stimmen[i]<0?nichtWahl:stimmenStr+": "+stimmen[i]; 
	    drawBString(g, anzeige, ox+390 - g.getFontMetrics().stringWidth(anzeige), oy + 19 + i * rowHeight,(herv?Color.yellow:Color.white));

        g.setFont(headFont2);
	    // For example, {2,30,50} gives "30/50 [2]" and {1,0,0} gives " [1]".
	    String str = ( bgInfo[i][2] > 0  ? bgInfo[i][1]+"/"+bgInfo[i][2]  : "" ) +" ["+bgInfo[i][0]+"]" ;
	    drawBString(g, str, ox+260 - g.getFontMetrics().stringWidth(str)/2, oy+19+i*rowHeight,(herv?Color.yellow:Color.white));
	    
	    // Descriptions are left out for the selected row while the vote button sits in that space.
	    if((i!=sel)||(wahlErfolgt>-1)){
		StringTokenizer st = new StringTokenizer(text[i],"|");
		g.setFont(descFont);
		int c = 0;
		while(st.hasMoreTokens()){
		    g.setColor(ImageStore.shadowCol);
		    String text = st.nextToken();
		    g.drawString(text,ox+90+1,oy+rowTopOf+i*rowHeight+10+c*11+1);
		    g.setColor(herv?ImageStore.textCol.brighter():ImageStore.textCol);
		    g.drawString(text,ox+90,oy+rowTopOf+i*rowHeight+10+c++*11);
		}
	    }
	}
    }

    public void setStimmen(int[] wh,int _wahlErfolgt, int _tage, int[][] _bgInfo, int _kosten){
	wahlErfolgt = _wahlErfolgt;
	// Arrays are kept by reference. wh must not be longer than heads, and _bgInfo needs a row of
	// three entries for each entry of wh, or paint indexes out of bounds.
	stimmen = wh;
	tage = _tage;
	kosten = _kosten;
	bgInfo = _bgInfo;
	setHeadLine("Stadtausbau Wahl",false);
	this.validate();
    }

}
