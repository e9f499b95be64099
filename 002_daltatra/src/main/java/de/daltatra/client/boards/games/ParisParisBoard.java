/*
 * Draws the client view of a board with five lines, each running through seven of 25 stops, over a
 * background map, and turns clicks into compact action messages. The server pushes state through
 * getData, which overwrites the fields and repaints; paint reads only those fields, decoding
 * packed ints for offered cards, tour results and tokens, and finds a stop's place on a line
 * through the stat table via getgraph. mouseDown checks the phase and the hit areas, then calls
 * sendAction, which packs the action into one int sent as data type 200. localInit must run before
 * paint, since paint indexes the image and string arrays it fills.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class ParisParisBoard extends LocalPanel implements ClientPanel{
    final static int mitsp=4;
	// THE GRAPHS
    final static int[][]stat={{0,1,2,3,4,5,6,},{1,7,8,9,10,11,12,},{13,14,15,8,3,16,17,},{14,18,9,19,20,6,21},{22,17,23,4,19,24,11,}};
    Font defaultFont=new Font("Helvetica",Font.BOLD,12);
    Font stichFont=new Font("Helvetica",Font.BOLD,18);
    Font smallFont=new Font("Helvetica",Font.BOLD,10);
    Graphics backG;
    Image parisImg[];
    Image leuchtImg[];
    Image haltImg[][];
    Image haltklImg[][];
    String localStrings[],linienname[];
    /**
     * Index 0 is the background, 1 to 5 are one image per line (reached as line+1), 6 to 13 are
     * two images per player (2*p+6 and 2*p+7), and the last entry is the ok button that paint
     * draws via parisImg.length-1.
     */
    String[] imageNames={"bg.jpg","bus_orange.jpg","bus_rot.jpg","bus_blau.jpg","bus_tuerkis.jpg","bus_schwarz.jpg","gruen_a.gif","gruen_b.gif","violett_a.gif","violett_b.gif",
                     "gelb_a.gif","gelb_b.gif","grau_a.gif","grau_b.gif","ok1.jpg",};
    /**
     * Row j, column i is the card image for the stop held in stat[j][i], so getgraph positions
     * index straight into the loaded arrays.
     */
    String[][] haltNames={
	    {"o_Opera.jpg","o_Jardin.jpg","o_PontRoyal.jpg","o_LInstitut.jpg","o_Odeon.jpg","o_Pantheon.jpg","o_QuartierLatin.jpg",},
	    {"r_Jardin.jpg","r_Louvre.jpg","r_PontNeuf.jpg","r_Pompidou.jpg","r_StNicolas.jpg","r_Cirque.jpg","r_Republique.jpg",},
	    {"b_PorteSantDenis.jpg","b_Montmartre.jpg","b_Bibliotheque.jpg","b_PontNeuf.jpg","b_LInstitut.jpg","b_StGermain.jpg","b_Montparnasse.jpg",},
	    {"t_Montmartre.jpg","t_Les-Halles.jpg","t_Pompidou.jpg","t_HoteldeVille.jpg","t_NotreDame.jpg","t_QuartierLatin.jpg","t_IlleStLouis.jpg",},
	    {"s_Fontaine.jpg","s_Montparnasse.jpg","s_Luxembourg.jpg","s_Odeon.jpg","s_HoteldeVille.jpg","s_Bastille.jpg","s_Cirque.jpg",}
    };
    /**
     * Ordered by stop number 0 to 24, like leuchtWidth, feldXY and leuchtXY, so a stop value taken
     * from any packed int indexes all four directly.
     */
    String[] leuchtNames={
	    "Opera.jpg","Jardin.jpg","PontRoyal.jpg","LInstitut.jpg","Odeon.jpg","Pantheon.jpg","QuartierLatin.jpg",
	    "Louvre.jpg","PontNeuf.jpg","Pompidou.jpg","StNicolas.jpg","Cirque.jpg","Republique.jpg",
	    "PorteSantDenis.jpg","Montmartre.jpg","Bibliotheque.jpg","StGermain.jpg","Montparnasse.jpg",
	    "Les-Halles.jpg","HoteldeVille.jpg","NotreDame.jpg","IlleStLouis.jpg",
	    "Fontaine.jpg","Luxembourg.jpg","Bastille.jpg",
    };
    int[] leuchtWidth={45,46,62,54,43,57,76,48,63,60,60,47,78,76,67,67,67,76,60,71,68,67,56,77,60};
    /**
     * One colour per line, chosen by letzte[0] to outline the most recent stop.
     */
    Color[] linCols={Color.orange,Color.red.darker(),new Color(50,102,152),Color.cyan.darker(),Color.black,};
    String[] spielerName = {" "," "," "," "};
    int[] points = new int[4];
    int[] klTourPkt = new int[4];
    int[] grTourPkt = new int[4];
    int[] offen = new int[5];
    int[] rest = new int[5],sonderfahrt = new int[5];
    /**
     * For each stop, up to two player indices, -1 when unused; paint tests slot 1 before slot 0 to
     * decide between one or two tokens.
     */
    int[][] feld= new int[25][2];
    boolean[] ok=new boolean[4];
    /**
     * Line and stop of the most recent move, or -1 in slot 0 when there is none.
     */
    int[] letzte=new int[2];
    int round;
    int phase;
    int offenefahrt=-1,verdraengplatz=-1,restrunden=0;
    boolean iAmPlaying = false;
    int anzMitSpieler = 0;
    int iAmId = -1,currentPlayer = -1,selected=-1;
    boolean gelegt=false;
    boolean laufendesSpiel = false;
    Color purple = new Color(147,18,162);
    Color darkyellow = new Color(204,204,0);
    Color grey=new Color(204,204,204);
    Color darkgreen=new Color(12,130,70);
    String[] phasentext;
    /**
     * Player colours in player-index order, matching the pairs of player images at 6 to 13.
     */
    Color col[]={darkgreen,purple,darkyellow,grey};
    /**
     * Top-left corners of the card column, remaining-card column, displacement buttons and ok
     * button; mouseDown and paint share them, so moving one moves both drawing and hit area.
     */
    int wahlXY[]={500,235},restXY[]={12,14},verXY[]={500,190},okXY[]={500,365};
    /**
     * Token anchor per stop; paint draws one token 12 px left of it or two tokens side by side at
     * 24 and 2 px left.
     */
    int feldXY[][]={{106,29},{104,110},{72,183},{158,242},{177,335},{232,373},{281,326},{160,132},{214,154},{318,133},{365,86},{477,133},{428,49},
                              {337,38},{256,17},{180,62},{100,271},{50,352},{269,118},{349,203},{299,254},{387,325},{44,251},{115,331},{471,259}};
    int leuchtXY[][]={{106,6},{111,92},{11,184},{163,238},{136,334},{169,369},{285,307},{115,133},{151,152},{324,112},{367,67},{432,111},{421,24},
                                  {263,36},{258,0},{117,42},{100,269},{11,360},{212,97},{354,183},{303,245},{386,325},{47,230},{78,305},{416,260}};
    public ParisParisBoard() {}
    
    protected boolean localInit(){
	// The prefix and count passed here bound the indexes paint uses, such as localStrings[6] and
	// linienname[l] for l up to 4.
	localStrings=getStringsLocal("a",7);
	linienname=getStringsLocal("l",5);
	phasentext=getStringsLocal("p",3);
	MediaTracker tracker = new MediaTracker(this);
	parisImg = new Image[imageNames.length];
	leuchtImg = new Image[leuchtNames.length];
	haltImg=new Image[5][7];
	haltklImg=new Image[5][7];
	// All images share tracker id 5 so one wait covers them.
	for (int i=0;i<imageNames.length;i++) {tracker.addImage(parisImg[i]=getImage(imageNames[i]),5);}
	for (int i=0;i<leuchtNames.length;i++) {tracker.addImage(leuchtImg[i]=getImage(leuchtNames[i]),5);}
	for (int j=0;j<5;j++) {for (int i=0;i<haltNames[j].length;i++) {tracker.addImage(haltImg[j][i]=getImage(haltNames[j][i]),5);}}
	// The small card variants reuse the same names with a kl_ prefix, filling a 5x7 array parallel
	// to haltImg.
	for (int j=0;j<5;j++) {for (int i=0;i<haltNames[j].length;i++) {tracker.addImage(haltklImg[j][i]=getImage("kl_"+haltNames[j][i]),5);}}
	// checkID with true starts loading and waitForID blocks until all id 5 images are done; any
	// exception is ignored and the method still returns true.
	try { tracker.checkID(5, true); tracker.waitForID(5);} catch (Exception e) {} 
	return true;
    }

    public void getData(int typ, Data dat) {
	int c=0;
	switch (typ) {
	case 201: // Neuer Spielzustand
	    // Type 201 carries the whole state as a vector read strictly in this order; c counts the
	    // position, so the sender must add elements in exactly this sequence.
	    for (int i=0;i<4;i++) {spielerName[i]=(String)dat.v.elementAt(c++);}
	    laufendesSpiel=((Boolean)dat.v.elementAt(c++)).booleanValue();
	    round=((Integer)dat.v.elementAt(c++)).intValue();
	    phase=((Integer)dat.v.elementAt(c++)).intValue();
	    currentPlayer=((Integer)dat.v.elementAt(c++)).intValue();
	    anzMitSpieler=((Integer)dat.v.elementAt(c++)).intValue();
	    iAmId=((Integer)dat.v.elementAt(c++)).intValue();
	    verdraengplatz=((Integer)dat.v.elementAt(c++)).intValue();
	    restrunden=((Integer)dat.v.elementAt(c++)).intValue();
	    offen=(int[])dat.v.elementAt(c++);
	    rest=(int[])dat.v.elementAt(c++);
	    points=(int[])dat.v.elementAt(c++);
	    sonderfahrt=(int[])dat.v.elementAt(c++);
	    feld=(int[][])dat.v.elementAt(c++);
	    offenefahrt=((Integer)dat.v.elementAt(c++)).intValue();
	    letzte=(int[])dat.v.elementAt(c++);
	    ok=(boolean[])dat.v.elementAt(c++);
	    klTourPkt=(int[])dat.v.elementAt(c++);
	    repaint();
	    break;
	case 202:
	    laufendesSpiel=((Boolean)dat.v.elementAt(c++)).booleanValue();
	    points=(int[])dat.v.elementAt(c++);
	    grTourPkt=(int[])dat.v.elementAt(c++);
	    repaint();
	    break;
	case 203:
	    gelegt=((Boolean)dat.v.elementAt(c++)).booleanValue();
	    repaint();
	    break;
	}
	// Recomputed after every message type, so a 203 message also refreshes iAmPlaying from the
	// stored currentPlayer and iAmId.
	if (currentPlayer==iAmId && iAmId>-1) {iAmPlaying=true;}
	else {iAmPlaying=false;}
	// Only a 203 message keeps gelegt set; any other message clears it and sendAction works again.
	if (typ!=203) {gelegt=false;}
	if (phase==0 && iAmPlaying) {selected=6;}
    }

    public void setBoard() {
	repaint();
    }

    public synchronized void sendAction(int act,int was) {
	// act 1 Tour waehlen (was = Auswahl), 2 verdraengen (was = 0/1), 3/4 weiter
	if (gelegt) return;
	Data dat = master.makeData(200);
	// Fields are packed as act in bits 25 and up and was from bit 10; for example act 1, was 3
	// gives 33554432 + 3072 = 33557504.
	int ft=act<<25;
	ft|=(was<<10);
	dat.v.addElement(new Integer(ft));
	master.sendDataObject(dat);
    }
    
    public synchronized void sendAction(int act,int was,int z,int s) {
	// act 1 Tour waehlen (was = Auswahl), 2 verdraengen (was = 0/1), 3/4 weiter
	if (gelegt) return;
	Data dat = master.makeData(200);
	int ft=act<<25;
	ft|=(was<<10);
	// z goes in bits 5 to 9 and s in bits 0 to 4, so values up to 31 each stay apart from the
	// other fields.
	ft|=(z<<5);
	ft|=s;
	dat.v.addElement(new Integer(ft));
	master.sendDataObject(dat);
    }
    
    public boolean mouseDrag(Event ev, int x, int y) {
	// The master's overlay handles the event first; only when it declines are the coordinates
	// converted for this board.
	if (master.to.mouseDrag(x,y)) {repaint();return true;}
	x=master.convert(x);
	y=master.convert(y);
	return false;
    }
    
    public boolean mouseUp(Event ev, int x, int y) {
	x=master.convert(x);
	y=master.convert(y);
	return false;
    }
    
    public boolean mouseMove(Event ev, int x, int y) {
	if (master.to.mouseMove(x,y)) {repaint();return true;}
	x=master.convert(x);
	y=master.convert(y);
	return false;
    }

    public boolean mouseDown(Event ev, int x, int y) {
	if (master.to.mouseDown(x,y)) {repaint(); return true;}
	// A meta (right) click is passed on untouched.
	if (ev.metaDown()) {return false;}
	x=master.convert(x);
	y=master.convert(y);
	if (iAmPlaying && phase==1) {
	    for (int i=0;i<5;i++) {
		// Five rows of 27 px, 103 px wide, starting at wahlXY; for example y=270 falls between 262
		// and 289, so row 1 is hit and sendAction(1,1) is sent if that slot is filled.
		if (x>wahlXY[0] && x<wahlXY[0]+103 && y>wahlXY[1]+i*27 && y<wahlXY[1]+(i+1)*27) {
		    if (offen[i]>-1) {sendAction(1,i);}
		}
	    }
	}
	if (iAmPlaying && phase==2) {
	    int s=-1;
	    // Two 50x23 buttons 53 px apart; s stays -1 when the click misses both, and nothing is
	    // sent.
	    if (x>verXY[0] && x<verXY[0]+50 && y>verXY[1] && y<verXY[1]+23) {s=0;}
	    if (x>verXY[0]+53 && x<verXY[0]+103 && y>verXY[1] && y<verXY[1]+23) {s=1;}
	    if (s>-1) {sendAction(2,s);}
	}
	// In phases 3 and 4 the ok button, while this player has not confirmed, sends the phase number
	// itself as the action.
	if ((phase==3 || phase==4) && iAmId>-1 && !ok[iAmId]) {
	    if (x>okXY[0] && x<okXY[0]+100 && y>okXY[1] && y<okXY[1]+23) {sendAction(phase,0);}
	}
	repaint();
	// Area matching the master base image drawn at 461,354 in paint.
	if (x>465 && x<505 && y>352) {master.sendLeave();}
	return false;
    }

    public void paint(Graphics g) {
	backG=master.getOffScreenGraphics();
	backG.setColor(Color.white);
	backG.setFont(defaultFont);
	backG.drawImage(parisImg[0],0,0,this);
	// Each header string is drawn first in white one pixel down and right, then in black, giving a
	// shadow.
	backG.drawString(localStrings[6],505,20);
	backG.drawString(localStrings[0],562,20);
	backG.setColor(Color.black);
	backG.drawString(localStrings[6],504,19);
	backG.drawString(localStrings[0],561,19);
	backG.getFontMetrics(defaultFont);
	backG.getFontMetrics(smallFont);
	// This pass draws in black one pixel offset, as a shadow under the coloured pass that follows.
	for (int i=0;i<anzMitSpieler;i++) { 
	    if (spielerName!=null && spielerName[i]!=null && spielerName[i].length()>0) { 
		backG.setFont(defaultFont);
		if (currentPlayer==i) { 
		    drawClippedString(backG,"* "+spielerName[i],506,33+20*i,75,15);
		}
		else {
		    drawClippedString(backG,spielerName[i],506,33+20*i,75,15);
		}
		// A leading space pads non-negative scores so they line up with negative ones carrying a
		// minus sign.
		if (points[i]>-1) {backG.drawString(" "+points[i],583,33+20*i);}
		else {backG.drawString(""+points[i],583,33+20*i);}
	    }
	}
	for (int i=0;i<anzMitSpieler;i++) { 
	    if (spielerName!=null && spielerName[i]!=null && spielerName[i].length()>0) { 
		backG.setColor(col[i]);
		backG.setFont(defaultFont);
		if (currentPlayer==i) { 
		    drawClippedString(backG,"* "+spielerName[i],505,32+20*i,75,15);
		}
		else { 
		    drawClippedString(backG,spielerName[i],505,32+20*i,75,15);
		}
		if (points[i]>-1) {backG.drawString(" "+points[i],582,32+20*i);}
		else {backG.drawString(""+points[i],582,32+20*i);}
	    }
	}
	backG.setColor(Color.black);
	if (laufendesSpiel) { 
	    backG.drawString(localStrings[1]+" "+(restrunden+1),505,132);
	    backG.drawString(localStrings[2],505,145);
	    if (iAmId>-1 && sonderfahrt[iAmId]>-1) {backG.drawImage(parisImg[sonderfahrt[iAmId]+1],505,153,this);}
	    // With two players the card held in offenefahrt is also shown, using the line image at
	    // offenefahrt+1.
	    if (anzMitSpieler==2) {backG.drawImage(parisImg[offenefahrt+1],565,153,this);}
	}
	backG.setColor(Color.black);
	// Phase 1 und 2
	if (phase==1 || phase==2) { 
	    boolean toll=false;
	    for (int i=0;i<5;i++) { 
		if (offen[i]>-1) {
		    if (offen[i]==7) {toll=true;}
		    // The high bits give the line and the low ten the stop; getgraph turns the stop into
		    // its position on that line to pick the card image.
		    backG.drawImage(haltImg[offen[i]>>10][getgraph(offen[i]>>10,offen[i]&1023)],wahlXY[0],wahlXY[1]+i*27,this);
                    if (offen == null) {System.out.println("offen"+offen);}
                    else if (leuchtImg[offen[i]&1023] == null) {System.out.println("leuchtImg[offen[i]&1023]"+(offen[i]&1023));} 
                    else {
                        backG.drawImage(leuchtImg[offen[i]&1023],leuchtXY[offen[i]&1023][0],leuchtXY[offen[i]&1023][1],this);
                    }
		}
	    }
	    if (toll) backG.drawImage(leuchtImg[7],leuchtXY[7][0],leuchtXY[7][1],this);
	    if (phase==2) {
		// The single-argument getgraph returns the first line and position holding this stop, used
		// for the small card above the tokens.
		int gr[]=getgraph(verdraengplatz);
		backG.drawImage(haltklImg[gr[0]][gr[1]],verXY[0]+18,verXY[1]+25,this);
		backG.drawImage(parisImg[2*feld[verdraengplatz][0]+6],verXY[0],verXY[1],this);
		if (feld[verdraengplatz][1]>-1) backG.drawImage(parisImg[2*feld[verdraengplatz][1]+7],verXY[0]+54,verXY[1],this);
	    }
	}
	if (letzte[0]!=-1) {
	    backG.setColor(linCols[letzte[0]]);
	    // Two nested rectangles, 2 and 3 px inset, outline the highlight image of the last stop in
	    // its line colour, its width from leuchtWidth.
	    backG.drawRect(leuchtXY[letzte[1]][0]+2,leuchtXY[letzte[1]][1]+2,leuchtWidth[letzte[1]]-4,22);
	    backG.drawRect(leuchtXY[letzte[1]][0]+3,leuchtXY[letzte[1]][1]+3,leuchtWidth[letzte[1]]-6,20);
	    backG.setColor(Color.black);
	}
	// Phase 3
	if (phase==3 && klTourPkt[4]>-1) {
	    backG.drawString(localStrings[3],wahlXY[0],wahlXY[1]-30);
	    backG.drawImage(haltklImg[klTourPkt[4]>>10][getgraph(klTourPkt[4]>>10,klTourPkt[4]&1023)],wahlXY[0],wahlXY[1]-30,this);
	    backG.drawImage(leuchtImg[klTourPkt[4]&1023],leuchtXY[klTourPkt[4]&1023][0],leuchtXY[klTourPkt[4]&1023][1],this);
	    // Names are drawn once in the current colour one pixel low as a shadow, then again in the
	    // player colour in the next loop.
	    for (int i=0;i<4;i++) {
		if (klTourPkt[i]>-1) {
		    backG.drawString(spielerName[(klTourPkt[i]>>10)&1023],wahlXY[0]+47,wahlXY[1]+i*27+7-5);
		    if (klTourPkt[i]>>20>0) {backG.drawString(spielerName[(klTourPkt[i]>>20)-1],wahlXY[0]+47,wahlXY[1]+i*27+20-5);}
		}
	    }
	    for (int i=0;i<4;i++) {
		if (klTourPkt[i]>-1) {
		    int gr[]=getgraph(klTourPkt[i]&1023);
		    backG.drawImage(haltklImg[gr[0]][gr[1]],wahlXY[0],wahlXY[1]+i*27-9,this);
		    backG.setColor(col[(klTourPkt[i]>>10)&1023]);
		    backG.drawString(spielerName[(klTourPkt[i]>>10)&1023],wahlXY[0]+46,wahlXY[1]+i*27+7-6);
		    if (klTourPkt[i]>>20>0) {
			backG.setColor(col[(klTourPkt[i]>>20)-1]);
			backG.drawString(spielerName[(klTourPkt[i]>>20)-1],wahlXY[0]+46,wahlXY[1]+i*27+20-6);
		    }
		}
	    }
	}
	// Phase 4
	if (phase==4) { 
	    // Bits 27 and up of slot 4 give the line; slots 0 to 3 hold a stop in bits 0 to 6, a
	    // player in bits 7 to 8, a count in bits 10 to 13, a second player plus one in bits 17 to
	    // 19 and its count in bits 20 to 23.
	    int l=grTourPkt[4]>>27;
	    backG.setColor(Color.black);
	    backG.drawString(localStrings[4],wahlXY[0],wahlXY[1]-30);
	    if (l>-1) {backG.drawString(localStrings[5]+linienname[l],wahlXY[0],wahlXY[1]-17);}
	    for (int i=0;i<4;i++) {
		if (grTourPkt[i]>-1) {
		    // Stops not on line l give -1 and the slot is skipped; for example 3337 decodes as
		    // stop 9, player 2, count 3.
		    int ln=getgraph(l,grTourPkt[i]&0x7f);
		    if (ln>-1) {
			backG.setColor(Color.black);
			backG.drawString(""+((grTourPkt[i]>>10)&0xf)+" "+spielerName[(grTourPkt[i]>>7)&3],wahlXY[0]+47,wahlXY[1]+i*27+8);
			if (((grTourPkt[i]>>17)&7)>0) {
			    backG.drawString(""+((grTourPkt[i]>>20)&0xf)+" "+spielerName[((grTourPkt[i]>>17)&7)-1],
			                    wahlXY[0]+47,wahlXY[1]+i*27+21);
			}
			backG.drawImage(haltklImg[l][ln],wahlXY[0],wahlXY[1]+i*27,this);
			backG.drawImage(leuchtImg[grTourPkt[i]&0x7f],leuchtXY[grTourPkt[i]&0x7f][0],leuchtXY[grTourPkt[i]&0x7f][1],this);
			backG.setColor(col[(grTourPkt[i]>>7)&3]);
			backG.drawString(""+((grTourPkt[i]>>10)&0xf)+" "+spielerName[(grTourPkt[i]>>7)&3],wahlXY[0]+46,wahlXY[1]+i*27+7);
			if (((grTourPkt[i]>>17)&7)>0) {
			    backG.setColor(col[((grTourPkt[i]>>17)&7)-1]);
			    backG.drawString(""+((grTourPkt[i]>>20)&0xf)+" "+spielerName[((grTourPkt[i]>>17)&7)-1],
			                        wahlXY[0]+46,wahlXY[1]+i*27+20);
			}
		    }
		}
	    }
	}
	// Every stop is drawn in turn, so token positions come only from feld.
	for (int i=0;i<25;i++) {
	    if (feld[i][1]!=-1) {
		backG.drawImage(parisImg[2*feld[i][0]+6],feldXY[i][0]-24,feldXY[i][1]-15,this);
		backG.drawImage(parisImg[2*feld[i][1]+7],feldXY[i][0]-2,feldXY[i][1]-15,this);
	    }
	    else if (feld[i][0]!=-1) {
		backG.drawImage(parisImg[2*feld[i][0]+6],feldXY[i][0]-12,feldXY[i][1]-15,this);
	    }
	}
	if ((phase==4 || phase==3) && iAmId>-1 && !ok[iAmId]) backG.drawImage(parisImg[parisImg.length-1],okXY[0],okXY[1],this);
	// Restliche Karten
	if (laufendesSpiel) {
	    for (int i=0;i<5;i++) {
		if (rest[i]>-1) {
		    // rest[i] is a stop on line i; cards stack 23 px apart down the left edge.
		    backG.drawImage(haltklImg[i][getgraph(i,rest[i])],restXY[0],restXY[1]-1+i*23,this);
		}
	    }
	}
	// Draws the master's first base image over the leave area, then passes the real Graphics to
	// master.drawRest.
	backG.drawImage(master.baseImage[0],461,354,this);
	master.drawRest(g);
    }

    int[] getgraph(int nr) {
	int[] graph={-1,-1};
	for (int j=0;j<5;j++) {
	    for (int i=0;i<7;i++) {
		if (stat[j][i]==nr) {graph[0]=j; graph[1]=i; return graph;}
	    }
	}
	return graph;
    }
    
    /**
     * Returns the position of stop nr on line farbe, or -1 when that line does not pass through
     * it; farbe must be 0 to 4.
     */
    int getgraph(int farbe,int nr) {
	for (int i=0;i<7;i++) {
	    if (stat[farbe][i]==nr) {return i;}
	}
	return -1;
    }
}
