/*
 * Shows two weekly word riddles, the current one and the last one, each with a picture, six
 * per-day hints or solutions, an answer line and a status text, plus switchable player and city
 * ranking tables. getData unpacks a server vector into the hint and solution arrays and the
 * per-riddle fields, loads changed pictures, and then calls setup. setup rebuilds the buttons, the
 * day rows and the table for the chosen mode and subMode, then calls setCurrent or setPast to fill
 * the answer and status texts. Button presses change mode or subMode and run setup again, and OK
 * sends the typed line to the server. setup has to run before paint, because paint dereferences
 * every day row and text rectangle; the constructor calls it for that reason.
 */
package de.daltatra.client.tool;

import de.Data;
import de.Vect;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public class BarbarossaTool extends DialogTool implements InputRec {
	static int boardWidth=700;
	static int boardHeight=550;
	/**
	 * X where the right column starts; the left column holds the 190x190 picture box and the
	 * answer area.
	 */
	static int mitter=210;
	static int left=10;
	static int top=60;
	
	/**
	 * Index i holds the button labelled btext[i]: 0/1 pick hints or solutions, 2–6 pick the view,
	 * 7 is OK.
	 */
	ButtonTool buttons[]=new ButtonTool[8];
	TextRectangle textRectangles[]=new TextRectangle[3];
	InnerTableTool dtab;
	Vector tabSpieler;
	Vector tabStaedte;

  String [] btext =   { "Hinweise","Versuche","aktuelles Rätsel","letztes Rätsel","Spielerliste","Städteliste","Spielregeln","ok"};
  /**
   * In these templates, % is replaced by the day number, and %1, %2 and %3 by tries, solving day
   * and points.
   */
  String [] loesText = { 
	  t("Geben Sie hier Ihr Lösungswort ein. " +
	  "Lösungswort muss korrekt geschrieben werden, wie es im Duden steht."),
	  t("Sie haben am %. Rätseltag den obigen " +
	  "Lösungsversuch eingegeben."),
	  t("Dies war die Lösung des aktuellen Rätsels. " +
	  "Sie hatten %1 Versuche und das Rätsel am %2. Tag gelöst. " +
	  "Das ergibt: %3 Punkte."),
	  t("Dies war die Lösung des aktuellen Rätsels. " +
	  "Sie hatten %1 Versuche, das Rätsel allerdings nicht gelöst. " +
	  "Das ergibt: 0 Punkte."),
  };

  String spielregeln="Spielregel: Im rechten Fenster erscheinen die " +
  "Regeln zum Spiel. " +
  "Lorem ipsulum sdfsdf sadfasdf dsfasdf sadfasd sdfsadf sdf....";
  
	TextRectangle raetselTage[]=new TextRectangle[6];
  Image bilder[]=new Image[2];
  String bilderNamen[]=new String[2];

	/**
	 * Row 0 is the current riddle and row 1 the last one, with one entry per riddle day; getData
	 * overwrites all six entries of each row.
	 */
	String [][] loesungen ={{"Tolle","-","Welle","Nase","-","-"},
	                        {"Ring","-","Hocker","Pfeife","",""}};
									
	String [][] hinweise={{
"werwerwedas Rätsel dient nicht als Schutz",
"Es ist kein Gegenstand, den man an sich trägt und" +
" somit auch kein Schmuck",
"Ein Mensch kann werwerwenicht hindurch schlüpfen." +
" Eine Maus könnte es schon.",
"Menschen, die eine werwerwbestimmte Tätigkeit ausführen, " +
"brauchen es.",
"Um den Rätselgegenstand zu nutzen, benötigt man ein " +
"bestimmtes Tier.",
"Der erstwerwerwer vwerwer werwe" +
" e Buchstabe des Lösungswortes beginnt mit 'S'."
},
 {
"das Rätsel dient nicht als Schutz",
"Es ist kein Gegenstand, den man an sich trägt und" +
" somit auch kein Schmuck",
"Ein Mensch kann nicht hindurch schlüpfen. Eine Maus " +
"könnte es schon.",
"Menschen, die eine bestimmte Tätigkeit ausführen, " +
"brauchen es.",
"Um den Rätselgegenstand zu nutzen, benötigt man ein " +
"bestimmtes Tier.",
"Der erste Buchstabe des Lösungswortes beginnt mit 'S'."}};
  
  final static int MODE_AKTRTSL=0;
  final static int MODE_LSTRTSL=1;
  final static int MODE_SPLIST=2;
  final static int MODE_STLIST=3;
  final static int MODE_RULES=4;

	/**
	 * Selects which picture paint draws; only setup in the two riddle modes updates it, so the
	 * list views keep showing the last riddle picture.
	 */
	int raetselAkt=MODE_AKTRTSL;

	SpielhilfeTool rules;
	
	public BarbarossaTool(int x, int y, SpielhilfeTool rules) {
		super(x, y, boardWidth, boardHeight);
		this.rules = rules;
		setHeadLine("Barbarossa Rätsel");
		setup(MODE_LSTRTSL,0);
	}

	/**
	 * Removes any previous table, then builds one only for the list modes: 5 columns over
	 * tabSpieler for players, 3 over tabStaedte for cities.
	 */
	public void setupTable(int m, Rectangle pos) {
		if (dtab != null) {
			remove(dtab);
		}
		if (m == MODE_SPLIST || m == MODE_STLIST) {
			Vector v;
			v = m == MODE_SPLIST ? tabSpieler : tabStaedte;
			String headl[] = { t("Rang"), t("Stadtname"), t("Rätselwert") };
			if (m == MODE_SPLIST)
				headl = new String[] { t("Rang"), t("Wertung"), t("Spielername"), t("Stadtname"), t("Rätselwert") };
			dtab = new InnerTableTool(pos.x, pos.y, pos.width, pos.height, v, headl);
			dtab.construct(master);
			dtab.canSelect = 1;
			add(dtab);
		}
	}

	@Override
	public void mouseDown(int x, int y) {
		requestFocus();
		super.mouseDown(x, y);
	}

  /**
   * Element 0 is skipped. For each riddle in turn the vector carries: picture name, a String[2][6]
   * (row 0 hints, row 1 solutions), today's try, 0-based day, solution and packed score. The
   * player and city tables follow.
   */
  public void getData(Vect v) {
    requestFocus();
    int c=1;
    String imgName=(String)v.elementAt(c++);
    String[][] dats=(String[][])v.elementAt(c++);
    todayTry=(String)v.elementAt(c++);
    dayofweek=((Integer)v.elementAt(c++)).intValue();
    loesung=(String)v.elementAt(c++);
    score=((Integer)v.elementAt(c++)).intValue();
		for (int i=0;i<6;i++) {
      hinweise[0][i]=dats[0][i];
      loesungen[0][i]=dats[1][i];
    }
    setCurrent();
    // A picture is reloaded only when its name changes; on failure the old picture and name stay,
    // so the next call tries again.
    if (!imgName.equals(bilderNamen[0])) {
    	try {
    		bilder[0]=ImageStore.getOneImage("raetselPics/"+imgName);
    		bilderNamen[0]=imgName;
			} catch (Exception ex) {ex.printStackTrace();}  
    }
    imgName=(String)v.elementAt(c++);
    dats=(String[][])v.elementAt(c++);
    pastTodayTry=(String)v.elementAt(c++);
    pastDayofweek=((Integer)v.elementAt(c++)).intValue();
    pastLoesung=(String)v.elementAt(c++);
    pastScore=((Integer)v.elementAt(c++)).intValue();
		for (int i=0;i<6;i++) {
      hinweise[1][i]=dats[0][i];
      loesungen[1][i]=dats[1][i];
    }
    if (!imgName.equals(bilderNamen[1])) {
    	try {
    		bilder[1]=ImageStore.getOneImage("raetselPics/"+imgName);
    		bilderNamen[1]=imgName;
			} catch (Exception ex) {ex.printStackTrace();}  
    }
    // Replaces the text setCurrent just set with the user's pending input; setup below calls
    // setCurrent again when the mode is 0.
    textRectangles[1].setText(input);
    tabSpieler=(Vector)v.elementAt(c++);
    tabStaedte=(Vector)v.elementAt(c++);
    setup(mode,subMode);
    
    setActive(true);
  }

  
	String todayTry;
	int dayofweek;
	String loesung;
	int score;

	/**
	 * A try shorter than 2 characters counts as none. dayofweek is 0-based, so it is shown plus 1,
	 * and 6 marks the solution day.
	 */
	private void setCurrent() {
    if (todayTry==null || todayTry.length()<2) {
      textRectangles[2].setText(loesText[0]);
      textRectangles[1].setText("");
    } 
    if (todayTry!=null && todayTry.length()>1) {
      textRectangles[2].setText(loesText[1].replaceAll("%", ""+(dayofweek+1)));
      textRectangles[1].setText(todayTry);
    }
    setHeadLine(t("Barbarossa Rätsel - Tag ")+(dayofweek+1));
    if (dayofweek==6) {
      setHeadLine(t("Barbarossa Rätsel - Lösungstag"));
      textRectangles[1].setText(loesung);
      // Score bits 13–15 hold tries, bits 10–12 the 0-based solving day (7 means unsolved) and
      // bits 0–9 the points. For example, 19501 gives 19501>>13=2 tries, (19501>>10)&7=3 and so
      // day 4, and 19501&1023=45 points.
      int versuche=(score>>13 )&7;
      int loesGefunden=(score>>10 )&7;
      int punkteW=(score & 1023);
      String text="";
      if (versuche>0 && loesGefunden!=7) {
        text=loesText[2].replaceAll("%1",""+versuche);
        text=text.replaceAll("%2",""+(loesGefunden+1));
        text=text.replaceAll("%3",""+punkteW);
      }
      if (versuche>0 && loesGefunden==7)
        text=loesText[3].replaceAll("%1",""+versuche);
      if (versuche==0) 
        text=t("Dies war die Lösung des letzten Rätsels. "+
        "Sie haben am Rätsel nicht teilgenommen.");
      textRectangles[2].setText(text);
    }       
  }

	String pastTodayTry;
	int pastDayofweek;
	String pastLoesung;
	int pastScore;
	
	/**
	 * Does anything only when the last riddle is on its solution day. It then shows the past
	 * solution in the answer line and uses the same score decoding as setCurrent.
	 */
	public void setPast() {
    if (pastDayofweek==6) {
      setHeadLine(t("Barbarossa Rätsel - Lösungstag"));
      input=pastLoesung;
      int versuche=(pastScore>>13 )&7;
      int loesGefunden=(pastScore>>10 )&7;
      int punkteW=(pastScore & 1023);
      String text="";
      if (versuche>0 && loesGefunden!=7) {
        text=loesText[2].replaceAll("%1",""+versuche);
        text=text.replaceAll("%2",""+(loesGefunden+1));
        text=text.replaceAll("%3",""+punkteW);
      }
      if (versuche>0 && loesGefunden==7) 
        text=loesText[3].replaceAll("%1",""+versuche);
      if (versuche==0) 
        text=t("Dies war die Lösung des letzten Rätsels. "+
            "Sie haben am Rätsel nicht teilgenommen.");
      textRectangles[2].setText(text);
      textRectangles[1].setText(pastLoesung);
    }
  }
	
  /**
   * Old buttons are removed first, so calling it again does not stack duplicates in the dialog.
   */
  public void setup(int m, int sub) {
  	// m==0: aktuelles Rätsel, m==1: letztes Rätsel
  	for (int i=0;i<buttons.length;i++) 
  		if (buttons[i]!=null) remove(buttons[i]);  	
  	for (int i=0;i<6;i++) 
  		if (raetselTage[i]!=null) raetselTage[i].setText("");
  	
  	// With the defaults, rwi=700-10-210=480 is the right column width and topBut=550-74=476 is the
  	// top of the bottom button rows.
  	int rwi=boardWidth-10-mitter;
  	int okwi=30;
  	int topBut=boardHeight-74;
  	if (m==MODE_AKTRTSL || m==MODE_LSTRTSL)  {  
    	raetselAkt=m;
  		buttons[0]=new TextButtonTool(mitter,top,rwi/2-2,btext[0]);
  		buttons[1]=new TextButtonTool(mitter+rwi/2+4,top,rwi/2-4,btext[1]);
  		add(buttons[0]);
  		add(buttons[1]);
  	} 
		buttons[7]=new TextButtonTool(200-okwi, top+190+10,okwi,btext[7]);
		add(buttons[7]);

		// The six day rows share the space below the hint buttons: (476-60-32)/6=64 pixels each,
		// with 2 left as a gap.
		int tagHi=(topBut-top-32)/6;
  	if (textRectangles[0]==null) textRectangles[0]=new TextRectangle();
  	textRectangles[0].setRect(new Rectangle(mitter,top,rwi,topBut-top));
  	if (m==MODE_RULES) textRectangles[0].setText(spielregeln);
  	else textRectangles[0].setText("");
  	setupTable(m,new Rectangle(mitter,top,rwi,topBut-top));

  	// Each row's text comes from hinweise or loesungen[m], chosen by the field subMode rather than
  	// the sub parameter; callers pass subMode as sub. The embedded font tags make the day label
  	// bold and the text normal.
  	if (m==MODE_AKTRTSL || m==MODE_LSTRTSL) {
	  	for (int i=0;i<6;i++) {
	  		raetselTage[i]=new TextRectangle();
	  		raetselTage[i].setRect(new Rectangle(mitter,top+32+tagHi*i,rwi,tagHi-2));
  			raetselTage[i].setFont(ImageStore.norm14Font);
	  		String txt="";
	  		if (subMode==0) txt=hinweise[m][i];
	  		else txt=loesungen[m][i];  				
  			raetselTage[i].setText("§FHelvetica,BOLD,14§"+(i+1)+". "
  				+t("Raetseltag")+":§FHelvetica,N,14§  "+txt);
	  	}
  	}
  	
  	
  	if (textRectangles[1]==null) textRectangles[1]=new TextRectangle();  	
  	textRectangles[1].setRect(new Rectangle(left,top+190+10,186-okwi,30));
  	if (textRectangles[2]==null) textRectangles[2]=new TextRectangle();
  	textRectangles[2].setRect(new Rectangle(left,
  		top+190+10+30+5,190,topBut-(top+190+10+30+5)));
		textRectangles[1].setFont(ImageStore.norm18Font);
		textRectangles[2].setFont(ImageStore.normFont);

		// Bottom rows: two buttons of (680/2)-5=335 pixels at y 481, and three of (680/3)-5=221
		// pixels at y 513.
		int dowi=(boardWidth-20)/2-5;
		int drwi=(boardWidth-20)/3-5;
		int topBut1=topBut+5;
		int topBut2=topBut+32+5;
		int left1=left+2;
		
		buttons[2]=new TextButtonTool(left1,topBut1,dowi,btext[2]);
		buttons[3]=new TextButtonTool(left1+dowi+5,topBut1,dowi,btext[3]);
		buttons[4]=new TextButtonTool(left1,topBut2,drwi,btext[4]);
		buttons[5]=new TextButtonTool(left1+drwi+5,topBut2,drwi,btext[5]);
		buttons[6]=new TextButtonTool(left1+(drwi+5)*2,topBut2,drwi,btext[6]);
  	
		add(buttons[2]);
		add(buttons[3]);
		add(buttons[4]);
		add(buttons[5]);
		add(buttons[6]);

		for (int i=0;i<buttons.length;i++) 
			if (buttons[i]!=null) buttons[i].setButtonListener(this);
		
		// Only the two riddle modes refresh the answer and status texts; the list and rules views
		// leave them as they were.
		if (m==MODE_AKTRTSL) setCurrent();
		if (m==MODE_LSTRTSL) setPast();      
	}
  
  /**
   * Draws the picture of the riddle selected by raetselAkt in the 190x190 box, then the input
   * field as a translucent blue 28-pixel bar with a double frame, then every text rectangle on
   * top.
   */
  @Override
  public void paint(Graphics g) {
		super.paint(g);
		if (bilder[raetselAkt]!=null)
			g.drawImage(bilder[raetselAkt],left,top,null);
		g.drawRect(left,top,190,190); 
		g.setColor(new Color(0,0,255,64));
		g.fillRect(textRectangles[1].rect.x,textRectangles[1].rect.y,
			textRectangles[1].rect.width,28);		
		g.setColor(new Color(0,0,0));
		g.drawRect(textRectangles[1].rect.x,textRectangles[1].rect.y,
			textRectangles[1].rect.width,28);
		g.drawRect(textRectangles[1].rect.x-2,textRectangles[1].rect.y-2,
				textRectangles[1].rect.width+4,32);		
		for (int i=0;i<6;i++) {
			raetselTage[i].setGraphics(g);
			raetselTage[i].paint();
		}
		textRectangles[0].setGraphics(g);
		textRectangles[1].setGraphics(g);
		textRectangles[2].setGraphics(g);
		textRectangles[0].paint();
		textRectangles[1].paint();
		textRectangles[2].paint();
	}

  public void getChat(String inp,String sender,int playing, int type) {}
  
  public void getStimmung(Integer laune,String sender,int playing) {}

  String input="|";
  int inpLeft, inpRight;

  /**
   * The input state is looked up by this.toString(). When the cursor lies inside the text, the
   * pixel widths left and right of it are stored in inpLeft and inpRight.
   */
  public void inputChange(String inp) {
    InputStats iSt = (InputStats)ListenerManager.inputs.get(this.toString());
    int le,ri;
    if (iSt!=null && iSt.inputPos<inp.length()) {
      le=textRectangles[1].getGraphics().getFontMetrics(textRectangles[1].getFont())
        .stringWidth(inp.substring(0,iSt.inputPos));
      ri=textRectangles[1].getGraphics().getFontMetrics(textRectangles[1].getFont())
        .stringWidth(inp.substring(iSt.inputPos));
      inpLeft=le;
      inpRight=ri;
    }
    input=inp;
    textRectangles[1].setText(inp);
    validate();
  }

  public void inputSubmit(String inp) {
    validate();
  }
  
  /**
   * Sends the word as the only element of a data object of type 512.
   */
  public void sendInput(String w) {
  	Data dat = master.makeData(512);
  	dat.v.addElement(w);
  	master.sendDataObject(dat);       
  }
  
  // welchen hinweis bzw loesung anzeigen, hinweise oder loesungen...
  int subMode=0;
  int mode=MODE_AKTRTSL;
  
	@Override
	public void buttonPressed(BaseTool bt) {
		// Sends the current line from the input registry and resets the local input to the
		// cursor-only "|".
		if (bt == buttons[7]) { // OK
			InputStats iSt = (InputStats)ListenerManager.inputs.get(this.toString());
      sendInput(iSt.inputLine);
      input="|";
      validate();
		}
		// Toggles the rules window and returns early, so super.buttonPressed is skipped for this
		// button.
		if (bt == buttons[6]) { 
			rules.setActive(!rules.getActive());
			rules.toFront();
			return;
		}
		if (bt==buttons[0]) {
			subMode=0;
			setup(mode,subMode);
		}
		if (bt==buttons[1]) {
			subMode=1;
			setup(mode,subMode);
		}
		// Buttons 2 to 5 set mode to their index minus 2 and keep subMode; buttons[6] never gets
		// here because of the return above.
		for (int i=0;i<5;i++)
			if (bt==buttons[2+i]) {
				mode=i;
				setup(mode,subMode);
			}

		super.buttonPressed(bt);
	}

}
