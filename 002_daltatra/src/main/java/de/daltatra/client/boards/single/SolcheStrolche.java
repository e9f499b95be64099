/*
 * Runs a single-player matching game on a 5×5 field of animal cards, where card k is animal type
 * k%5 in color k/5. A shuffled stack sets each target, and aufdecken shows four animals whose
 * types and colors all differ from it. The player must click the field card with the one type and
 * color left out. mouseDown changes status, richtig, rotate and stapelP; run reads them to pace
 * sounds, spin the four animals and slide the cards, and paint draws layers chosen by status.
 */
package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.Clock;
import de.daltatra.client.util.ImageColorFilter;
import de.daltatra.client.util.UhrNutzer;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;

public class SolcheStrolche extends LocalPanel implements ClientPanel, Runnable, UhrNutzer  {

	Clock clock;

    Image bImg;
    Graphics bg;

    /**
     * feld maps each grid cell to a card, stapel is the draw order with stapelP the current
     * target's index, and cTyp/cFarbe hold the four types and colors shown around the stack.
     */
    int [] stapel=new int [25],feld=new int [25],cTyp=new int [4],cFarbe=new int [4];
    int stapelP=0;

    Font bigFont=new Font("Helvetica", Font.PLAIN, 50),halfFont=new Font("Helvetica", Font.PLAIN, 25),zeitFont=new Font("TimesRoman", Font.BOLD, 25);

    Image [] animal=new Image[25];

    Image hinten,links,rechts;

    AudioClip [] sound=new AudioClip[5];

    /**
     * status chooses paint layers and which clicks count: 4 title, 1 waiting for a stack click, 0
     * target shown, 3 game over.
     */
    int status=0;
    /**
     * zaehler 0 makes paint place field cards at the animated xn/yn instead of the fixed grid.
     */
    int zaehler;
    /**
     * rotate 2 waits for the next delay tick after a correct click, 1 spins the four animals, 0
     * idle.
     */
    int rotate=0;
    int rotOff=0;
    int [] xVektor=new int[25],yVektor=new int[25];
    int [] xn=new int[25],yn=new int[25];
    int currentStufe=0;

    /**
     * soundTimer counts 3 down to -1 over cTyp, while delay counts run passes between those
     * sounds.
     */
    int soundTimer=-1;
    int delay=15;

    static final int xPunkt=60;
    static final int yPunkt=265;

    static final int stufen=18;

    boolean richtig;

	String zeitStr="00:00:00";


    protected boolean localInit() {
	hinten=getImage("hof.jpg");
	links=getImage("hof_links.jpg");
	rechts=getImage("hof_rechts.jpg");

	// Base animals fill slots 0..4; the recolored copies below fill t+5, t+10, t+15, t+20, so
	// animal[type+5*color] covers every card 0..24.
	animal[0]=getImage("0.gif");
	animal[1]=getImage("1.gif");
	animal[2]=getImage("2.gif");
	animal[3]=getImage("3.gif");
	animal[4]=getImage("4.gif");

	// Images fertig machen, dann einfärben..
	MediaTracker tracker = new MediaTracker(this);

	tracker.addImage(hinten,1);
	tracker.addImage(links,1);
	tracker.addImage(rechts,1);

 	for(int i=0;i<5;i++)
	  tracker.addImage(animal[i],1);

	try{
	    // checkID(1, true) starts loading and waitForID blocks until these are ready; any
	    // exception is ignored.
	    tracker.checkID(1, true);
	    tracker.waitForID(1);
	} catch (Exception  e) {
	}

	// jedes der fünf Tiere in vier weiteren Farben

	animal[0+5]=createImage(new FilteredImageSource( animal[0].getSource() , new ImageColorFilter(14891064)));
	animal[0+10]=  createImage(new FilteredImageSource( animal[0].getSource() , new ImageColorFilter(1605631)));
	animal[0+15]=createImage(new FilteredImageSource( animal[0].getSource() , new ImageColorFilter(16762368)));
	animal[0+20]=createImage(new FilteredImageSource( animal[0].getSource() , new ImageColorFilter(13993471)));

	animal[1+5]=createImage(new FilteredImageSource( animal[1].getSource() , new ImageColorFilter(14891064)));
	animal[1+10]= createImage(new FilteredImageSource( animal[1].getSource() , new ImageColorFilter(1605631)));
	animal[1+15]=createImage(new FilteredImageSource( animal[1].getSource() , new ImageColorFilter(16762368)));
	animal[1+20]=createImage(new FilteredImageSource( animal[1].getSource() , new ImageColorFilter(13993471)));

	animal[2+5]=createImage(new FilteredImageSource( animal[2].getSource() , new ImageColorFilter(14891064)));
	animal[2+10]= createImage(new FilteredImageSource( animal[2].getSource() , new ImageColorFilter(1605631)));
	animal[2+15]=createImage(new FilteredImageSource( animal[2].getSource() , new ImageColorFilter(16762368)));
	animal[2+20]=createImage(new FilteredImageSource( animal[2].getSource() , new ImageColorFilter(13993471)));

	animal[3+5]=createImage(new FilteredImageSource( animal[3].getSource() , new ImageColorFilter(14891064)));
	animal[3+10]= createImage(new FilteredImageSource( animal[3].getSource() , new ImageColorFilter(1605631)));
	animal[3+15]=createImage(new FilteredImageSource( animal[3].getSource() , new ImageColorFilter(16762368)));
	animal[3+20]=createImage(new FilteredImageSource( animal[3].getSource() , new ImageColorFilter(13993471)));


	animal[4+5]=createImage(new FilteredImageSource( animal[4].getSource() , new ImageColorFilter(14891064)));
	animal[4+10]= createImage(new FilteredImageSource( animal[4].getSource() , new ImageColorFilter(1605631)));
	animal[4+15]=createImage(new FilteredImageSource( animal[4].getSource() , new ImageColorFilter(16762368)));
	animal[4+20]=createImage(new FilteredImageSource( animal[4].getSource() , new ImageColorFilter(13993471)));



	for(int i=5;i<25;i++)
	  tracker.addImage(animal[i],5);

	try{
	    tracker.checkID(5,true);
	    tracker.waitForID(5);
	} catch (Exception  e) {
	}


	sound[0]=getAudioClip("hund.au");
	sound[1]=getAudioClip("schwein.au");
	sound[2]=getAudioClip("katze.au");
	sound[3]=getAudioClip("pferd.au");
	sound[4]=getAudioClip("kuh.au");

	status=4; // Titelbild laden
	zaehler=1;

	mischen();

	for(int i=0;i<25;i++) {     // Geschwindigkeit berechnen ( von wo nach wo) , in 18 Schritten

	    // Per-step move toward (xPunkt, yPunkt), truncated: cell 0 at (16,12) gives 44/18 = 2 and
	    // 253/18 = 14; cell 24 at (312,308) gives -14 and -43/18 = -2.
	    xVektor[i]=(xPunkt-(16+(i%5)*74))/stufen;  // Muster-Laufgeschwindigkeit
	    yVektor[i]=(yPunkt-(12+(i/5)*74))/stufen;
	}

	clock=new Clock(this,1000);
	clock.stopUhr();

	return true;
    }

    public void start() {
	mischen();

	super.start();
    }

    public void stop() {
	// clock stays null until localInit has run.
	if (clock!=null)
	    clock.stop();

	super.stop();
    }

    public void mischen() {

	richtig=true;
	// lege Karten
	for(int i=0;i<25;i++) {
	    feld[i]=i;
	    stapel[i]=i;
	}
	// mische stapel und feld  100 mal
	for(int i=0;i<100;i++) {
	    // Only swaps happen, so both arrays stay permutations of 0..24; pos1 equal to pos2 changes
	    // nothing.
	    int pos1=rnd(25);
	    int pos2=rnd(25);
	    int temp=feld[pos1];

	    feld[pos1]=feld[pos2];
	    feld[pos2]=temp;

	    pos1=rnd(25);
	    pos2=rnd(25);
	    temp=stapel[pos1];

	    stapel[pos1]=stapel[pos2];
	    stapel[pos2]=temp;
	}
	stapelP=0;
    }


    public void aufdecken(int karte) {
	// E.g. karte 13 is type 3, color 2, so cTyp gets {0,1,2,4} and cFarbe {0,1,3,4}; exactly one
	// value is skipped each, filling all four slots.
	int typ=karte%5;
	int farbe=karte/5;
	int ct=0,cf=0;

	for(int i=0;i<5;i++) {
	    if(i != typ)
		cTyp[ct++]=i;

	    if(i != farbe)
		cFarbe[cf++]=i;
	}

	// mische 4 Karten! von Farbe und Typ
	for(int i=0;i<10;i++) {
	    int pos1=rnd(4);
	    int pos2=rnd(4);
	    int temp=cTyp[pos1];

	    cTyp[pos1]=cTyp[pos2];
	    cTyp[pos2]=temp;

	    pos1=rnd(4);
	    pos2=rnd(4);
	    temp=cFarbe[pos1];

	    cFarbe[pos1]=cFarbe[pos2];
	    cFarbe[pos2]=temp;
	}

	// With delay 1 the first sound plays on the second run pass.
	soundTimer=3;
	delay=1;
    }

    public void getData(int type, Data dat) {
    }


    // Hilfsfunktionen

    public int rnd (int i) {
	// Math.random lies in [0,1), so the result is 0..i-1.
	return (int)(Math.random()*i);
    }

    public boolean mouseDrag (Event ev, int x, int y) {

	if (master.to.mouseDrag(x,y)) {
	    repaint();
	    return true;
	}
	return true;
    }

    public boolean mouseDown(Event ev, int x, int y) {

	// master.to sees the click first; if it takes it, nothing below runs.
	if (master.to.mouseDown(x,y)) {
	    repaint();
	    return true;
	}

	x=master.convert(x);
	y=master.convert(y);

	// No return here, so the checks below still run for this click.
	if (x<40 && y<44) master.sendLeave(); // Abmelden über Pfeil Linksoben

	// feldkarte anklicken
	if(x>16 && x<382 && y>12 && y<378 && status==0) {
	    // 74 px cells from (16,12): x=100, y=200 gives 84/74 + (188/74)*5 = 1+10 = 11; the bounds
	    // keep it in 0..24.
	    int clickFeld=(x-16)/74+((y-12)/74)*5;

	    sound[feld[clickFeld]%5].play();

	    if(feld[clickFeld]==stapel[stapelP]) {
		// Correct card: rotate 2 starts the spin at the next delay tick, 16 passes later with
		// delay 15.
		delay=15;
		rotate=2;
		rotT=System.currentTimeMillis();
		repaint();
	    }
	    else
		clock.addTime(5);
	}

	// Reset-Button
	if(x>390 && y>8  && y<50) {
	    clock.resetUhr();
	    status=1;
	    zaehler=1;
	    currentStufe=0;
	    mischen();
	    repaint();
	}

	// Stapel anklicken
	if(status<2 && x>430 && x<569 && y>161 && y<304 && richtig) {

	    // Accepted only below status 2 with richtig set, which mischen and the end of a spin do.
	    status=0;

	    if(stapelP<24) {
		// stapelP advances before the lookup, so the first click after mischen reveals stapel[1].
		aufdecken(stapel[++stapelP]);
		repaint();
		richtig=false;
	    }
	    else {
		status=3;
		zaehler=0;

		clock.stopUhr();

		// Milliseconds over 100, e.g. 83450 gives 834.
		int score=(int)(clock.getMillis() / 100);

		System.out.println("Score: "+score);

	        master.sendScore(17,score,"Strolche");
		currentStufe=0;
		repaint();
	    }
	}
	return true;
    }

    private long paintT; // Zeit zum updaten
    private long rotT; // Zeit für jede Rotation

    public void run() {
        long t=0;
	int skipped = 0;   // Frames nacheinander ausgelassen

	repaint();

	while (!quit) {

	    t=60-paintT;
	    // Slow paints skip passes unslept, taking 60 off paintT each: paintT 120 skips twice, then
	    // sleeps 60. After 11 skips a pass runs anyway; a negative t makes Thread.sleep throw
	    // IllegalArgumentException, swallowed by the catch.
	    if (t<10 && skipped<=10) {
		skipped++;
		paintT-=60;
		continue;
	    }

	    skipped = 0;

	    try { Thread.sleep(t); } catch (Exception ex) {} // Thread kurz schlafen

	    // Animation für das Verteilen
	    if(zaehler==0 && currentStufe<stufen) {

		// Start plus (currentStufe+1) vectors; cell 0 ends at 16+18*2 = 52, short of xPunkt
		// through truncation.
		for(int i=0;i<25;i++) { // Pos ausrechnen

		    xn[i]=(16+(i%5)*74);
		    yn[i]=(12+(i/5)*74);

		    for(int j=0;j<=currentStufe;j++) {
			xn[i]+=xVektor[i];
			yn[i]+=yVektor[i];
		    }
		}

		repaint();
		currentStufe++;
	    }
	    // While currentStufe stays at stufen, every pass sets status 4 and repaints until reset
	    // zeroes it.
	    if(currentStufe==stufen) {
		status=4;
		repaint();
	    }

	    // Sounds Abspielen
	    if(delay--==0) {

		if(rotate==2) rotate=1;
		delay=10; // 10 mal warten
		if(soundTimer>=0) {
		    // Plays cTyp[3] down to cTyp[0]; outside status 0 the countdown continues silently.
		    if (status<1) sound[cTyp[soundTimer]].play();
		    soundTimer--;
		}
	    }

	    if(rotate==1) {
		// 8° per pass passes 359 on the 45th pass; then richtig and status 1 free the stack, and
		// rotT becomes milliseconds since the correct click.
		rotOff+=8;
		if(rotOff>359) {
		    rotOff=0;
		    if(--rotate==0) {
			status=1;
			richtig=true;
			rotT=System.currentTimeMillis()-rotT;
		    }
		}

		// Only spin repaints are timed into paintT for the pacing above.
		long ts=System.currentTimeMillis();
		repaint();
		paintT=System.currentTimeMillis()-ts;
	    }
	}
    }

    public void repaintUhr(String zeit) { // neue Zeit übergeben
	zeitStr=zeit;
	repaint();
    }

    /* repaint kontrolliert über status */

    public void paint(Graphics g) {
	bg=master.getOffScreenGraphics();


	if (bg==null) return;

	// Status below 5 draws the yard, below 3 the left overlay, below 4 the cards, below 2 the
	// right overlay, below 1 the circle.
	if(status<5)  bg.drawImage(hinten,0,0,610,392,this);

	if(status<3) bg.drawImage(links,15,11,this);
	if(status<4) {

	    if(zaehler==0)   bg.drawImage(hinten,0,0,610,392,this);  // Hintergrund auf einmal

	    for(int i=0;i<25;i++) { // Pos ausrechnen
		int x=(16+(i%5)*74);
		int y=(12+(i/5)*74);

		if(zaehler==0) // Verteilen
		  bg.drawImage(animal[feld[i]],xn[i],yn[i],this);
		else           // Spiel
		  bg.drawImage(animal[feld[i]],x,y,this);
	    }

	}
	if(status<2) bg.drawImage(rechts,419,154,this);

	if(status<1) { // die vier Tiere im Kreis drehen

	    for(int i=0;i<4;i++) {

		// Four animals 90° apart on a radius-45 circle around (500,237), turned by rotOff.
		int ix=(int)(45*Math.cos(((i*360)/4+rotOff)*Math.PI/180));
		int iy=(int) (45*Math.sin(((i*360)/4+rotOff)*Math.PI/180));

		int x=500+ix-35;
		int y=237+iy-35;

		bg.drawImage(animal[5*cFarbe[i]+cTyp[i]],x,y,this);
	    }
	}

	// Grafischen Kartenstapel darstellen
	bg.setColor(Color.white);
	bg.drawRect(425,329,11,49);   // magische zahlen :(
	bg.setColor(Color.green);
	// 2 px per remaining card: stapelP 0 fills 48 px from y 330, stapelP 24 none.
	bg.fillRect(426,330+stapelP*2,10,(24-stapelP)*2);


	// Spielzeit darstellen
	bg.setFont(zeitFont);
	// Black copy 2 px down-right gives the shadow.
	bg.setColor(Color.black);     // Textschatten
	bg.drawString(zeitStr,452,364);
	bg.setColor(Color.green);
	bg.drawString(zeitStr,450,362);

	master.drawRest(g);
    }
}
