/*
 * Shows a game lobby in two modes, switched by spielAuswahl: a selection picture with 16 clickable
 * hot spots, and a table view listing three rooms at a time with their players and chatters. A
 * data message of type 790, handled by getData, delivers room strings; setDisplay parses up to 16
 * of them, starting at index toDisp, into per-slot arrays that both paint and the mouse handlers
 * read. Clicks become text commands such as "/game" and "/join", sent through master. run flips
 * blinkPhase every 500 ms, and paint uses it to swap the arrow images.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OlympiaBoard
    extends LocalPanel
            implements ClientPanel, Runnable {
        
    /**
     * Time of the last accepted reload click; mouseDown uses it to allow at most one reload per
     * 5000 ms.
     */
    long lastUsed=0;

    Color darkblue=new Color(0x0a0ad5);
    Color lightblue=new Color(0x40a5e3);
    Font fontBig=new Font("TimesRoman",Font.BOLD,16);
    Font fontSmall=new Font("Helvetica",Font.PLAIN,9);
    Font fontDefault=new Font("Helvetica",Font.PLAIN,12);
    Graphics backG;

    TextRectangle tr=new TextRectangle();

    Image[] dispImg;
    Image[] schildImg;

    /**
     * loadImages sets this to 3 when fewer than ten games are offered, otherwise to 4.
     */
    int size=1; // wieviel Das Board wird gezeichnet

    String[] spieleAngebot,spieleLabel,spielePicture;
    String[] raeume;
    int[] spieleAmount;
    boolean imagesLoaded=false;
    boolean spielAuswahl=true;
    /**
     * Index in raeume of the room shown in slot 0; slot i holds raeume[toDisp+i].
     */
    int toDisp=0;
    boolean needScroll=false; // wenn mehr Spiele da sind als angezeigt werden

    int topLeft=0;	// welches Spiel links oben gedisplayt wird

    /**
     * Per-slot arrays for 16 slots, refilled by setDisplay: up to 16 chatters and up to 8 players
     * per slot, each with a figure index into dispImg starting at 4.
     */
    String chatter[][]=new String[16][16];
    boolean runningGame[]=new boolean[16];
    int anzChatter[]=new int[16];
    int bildChatter[][]=new int[16][16];
    String mitSpieler[][]=new String[16][8];
    int anzSpieler[]=new int[16];
    int bildSpieler[][]=new int[16][8];
    int spielNr=0;
    /**
     * [i][0] is -1 for an empty slot and 2 for a filled one, and every reader uses it as the
     * occupied test; [i][1] holds the fourth field of the room string.
     */
    int minMax[][]=new int[16][2];
    String raumName[]=new String[16];
    String raumNr[]=new String[16];
    String raumSpiel[]=new String[16];
    

    /**
     * Slot index of the hot spot under the mouse in selection mode, or -1; overX and overY hold
     * the unshifted mouse position used to place the tooltip.
     */
    int overIcon=-1;    // Das Icon ueber dem gerade die Maus ist
    int overX,overY;
    String spielSel="";
    
    /**
     * Image file names per offered game, used as keys into the manImg cache.
     */
    String[] manStr;
    String[] openManStr;
    Hashtable manImg=new Hashtable();

    /**
     * Board art is registered under tracker ID 5, and the picture of offered game i under ID 10+i.
     */
    MediaTracker tracker=new MediaTracker(this);

    public OlympiaBoard() {
        panelName="Manager";
        resize(610,392);
    }

    public void init(String params) {
        super.init(params);
        // Requests data of type 990 as soon as the panel is initialised.
        Data dat=master.makeData(990);   // Moegliche Spiele abfragen
        master.sendDataObject(dat);
    }

    /**
     * Loads the fixed board art and blocks until group 5 has finished. Layout of schildImg: 0 to 2
     * sign pieces, 3 and 4 arrows, 5 reload, 6 button strip, 7 and 8 alternate arrows for
     * blinking, 9 selection background. Layout of dispImg: 0 table, 1 table end, 2 room label, 3
     * main background, 4 to 10 seven figures.
     */
    protected boolean localInit() {
        spielAuswahl=true;
        schildImg=new Image[10];
        for (int i=0;i<3;i++) {
            schildImg[i]=getImage("schild"+i+".gif");
            tracker.addImage(schildImg[i],5);
        }
        schildImg[3]=getImage("pfeilUp.jpg");
        tracker.addImage(schildImg[3],5);
        schildImg[4]=getImage("pfeilDown.jpg");
        tracker.addImage(schildImg[4],5);
        schildImg[5]=getImage("reload.jpg");
        tracker.addImage(schildImg[5],5);
        schildImg[6]=getImage("knoepfe.gif");
        tracker.addImage(schildImg[6],5);
        schildImg[7]=getImage("pfeilUp1.jpg");
        tracker.addImage(schildImg[7],5);
        schildImg[8]=getImage("pfeilDown1.jpg");
        tracker.addImage(schildImg[8],5);
        dispImg=new Image[11];
        dispImg[0]=getImage("tisch.gif");
        tracker.addImage(dispImg[0],5);
        dispImg[1]=getImage("tischend.gif");
        tracker.addImage(dispImg[1],5);
        dispImg[2]=getImage("raumbg.jpg");
        tracker.addImage(dispImg[2],5);
        dispImg[3]=getImage2("olympiaPics","bg2008.jpg");
        tracker.addImage(dispImg[3],5);
        schildImg[9]=getImage2("olympiaPics","bg.jpg");
        tracker.addImage(schildImg[9],5);
        for (int i=0;i<7;i++) {
            dispImg[4+i]=getImage("figur"+i+".gif");
            tracker.addImage(dispImg[4+i],5);
        }
        // checkID with true starts loading, and waitForID then blocks; any exception during the
        // wait is ignored, so the method still returns true.
        try {
            tracker.checkID(5,true);
            tracker.waitForID(5);
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Each spielePicture entry is comma separated: the first token names the closed picture and
     * gets ".jpg" appended unless it ends in ".gif", while an optional second token is used as
     * written. For example, "chess" becomes "chess.jpg". Images are cached by file name in manImg,
     * so a name shared by several games is loaded once. If spieleAngebot is null the method
     * returns early, leaving the wait cursor set and imagesLoaded false.
     */
    public void loadImages() {
        master.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        imagesLoaded=false;
        if (spieleAngebot==null) return;
        manStr=new String[spieleAngebot.length];
        openManStr=new String[spieleAngebot.length];
        for (int i=0;i<spieleAngebot.length;i++) {
            StringTokenizer fileName=new StringTokenizer(spielePicture[i],",");
            String fNam=fileName.nextToken();
            if (!fNam.endsWith(".gif")) fNam+=".jpg";
            manStr[i]=fNam;
            if (manImg.get(fNam)==null) {
                Image im=getImage("spiele/"+fNam);
                tracker.addImage(im,10+i);
                if (im!=null)
                    manImg.put(fNam,im);
            }
            if (fileName.hasMoreTokens()) {
                String fnm=fileName.nextToken();
                openManStr[i]=fnm;
                if (manImg.get(fnm)==null) {
                    Image im=getImage("spiele/"+fnm);
                    tracker.addImage(im,10+i);
                    if (im!=null)
                        manImg.put(fnm,im);
                }
            }
            tracker.checkID(10+i,true);
        }
        needScroll=false;
        // Worked example: 12 games give size 4 with no scrolling, and 20 games give size 4 with
        // needScroll set.
        if (spieleAngebot.length<10) {
            size=3;
        } else {
            size=4;
            if (spieleAngebot.length>16) {
                needScroll=true;
            }
        }
        imagesLoaded=true;
        master.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    String selPath="/";

    /**
     * Only type 790 is handled: the first vector element is the room string array, and
     * setDisplay(0) resets the view to the first room.
     */
    public void getData(int typ,Data dat) {
        int idx=0;
        switch(typ) {
            case 790:
                raeume=(String[])dat.v.elementAt(idx++);
                for (int i=0;i<raeume.length;i++)
                    System.out.println("Raeume: "+raeume[i]);
                setDisplay(0);
                repaint();
                break;
        }
    }
    
    boolean blink=true;
    int blinkPhase=0;

    /**
     * Loops until quit is set, toggling blinkPhase between 0 and 1 every 500 ms while blink is
     * true; paint reads blinkPhase to choose the arrow images.
     */
    public void run() {
        while (!quit) {
            try {
                Thread.sleep(500);
            } catch (Exception ee) {}
            if (blink) {
                blinkPhase^=1;
                master.repaint();
            }
        }
    }

    public void setBoard() {
        repaint();
    }

    /**
     * Sends a message of type 991 whose one element is the given path.
     */
    public synchronized void sendAction(String spiel) {
        System.out.println("Spiel: "+spiel);
        Data dat=master.makeData(991);
        dat.v.addElement(spiel);
        master.sendDataObject(dat);
    }

    public synchronized void sendString(String str) {
        Data dat=master.makeData(1);   // String senden (zB: Kommando)
        dat.v.addElement(str);
        master.sendDataObject(dat);
    }

    /**
     * Returns true whether or not the tool layer used the drag.
     */
    public boolean mouseDrag(Event ev,int x,int y) {
        if (master.to.mouseDrag(x,y)) {
            repaint();
            return true;
        }
        return true;
    }

    /**
     * The tool layer under master.to gets the click first. Coordinates then go through
     * master.convert, and in selection mode they are shifted by (63,34) so they match the platzC
     * rectangles. Clicking a hot spot of a filled slot sends "/game" with that room's number.
     */
    public boolean mouseDown(Event ev,int x,int y) {
        if (master.to.mouseDown(x,y)) {
            repaint();
            return true;
        }
        x=master.convert(x);
        y=master.convert(y);
        if (spielAuswahl) {
            x-=63;
            y-=34;
            for (int i=0;i<16;i++) {
                if ((x>platzC[i*4]) && (x<platzC[i*4+2]) &&
                        (y>platzC[i*4+1]) && (y<platzC[i*4+3])) {
                    int tmp;
                    tmp=i;
                    if ((tmp>=0)&&(minMax[tmp][0]>-1)&&(raumNr[tmp]!=null)) {
                        sendString("/game "+raumNr[tmp]);
                    }
                }
            }
            // This area, in shifted coordinates, switches to the table view, starting again at the
            // first room.
            if ((raeume!=null) && (x>205) && (x<271) &&
                    (y>35) && (y<133)) {	// Zurueck zum Board
                setDisplay(0);
                spielAuswahl=false;
                repaint();
            }
        } else { // es wurde ein Tisch gewaehlt
            if ((x>63) && (x<547) &&
                    (y>34) && (y<358)) {
                // Rows are 108 px high and start at y=34, so three rows span 34 to 358; for
                // example, y=150 gives (150-34)/108 = 1, the second row. sel is a slot index, so
                // it maps to room toDisp+sel.
                int sel=(y-34)/108;
                if (minMax[sel][0]>-1) {
                    sendString("/game "+raumNr[sel]);
                    // The button strip sits in the 17 px just above the row's vertical middle,
                    // right of x=463. An empty table is reset, joined and announced; otherwise the
                    // user simply joins. Both cases maximise UserGameTool.
                    if ((x>463) && (y>sel*108+34+54-17) && (y<sel*108+34+54)) {
                        if (anzSpieler[sel]==0) {
                            sendString("/reset");
                            sendString("/join");
                            sendString("/gameyell Mitspieler gesucht !!!");
                            master.to.getUserTool("UserGameTool").maximize();
                        } else {	// mitmachen
                            sendString("/join");
                            master.to.getUserTool("UserGameTool").maximize();
                        }
                    }
                }
            }
            // The up and down arrows scroll by one room, keeping toDisp between 0 and
            // raeume.length-3 so that three slots can stay filled.
            if ((x>560) && (y>152) && (x<600) && (y<197) && (toDisp>0)) {
                setDisplay(--toDisp);
            }
            if ((x>560) && (y>197) && (x<600) && (y<242) && (toDisp<raeume.length-3)) {
                setDisplay(++toDisp);
            }
            // The reload area in the top right corner clears spielSel, and the lastUsed check
            // throttles it to one request per five seconds.
            if ((x>547) && (y<35) && (lastUsed+5000<System.currentTimeMillis())) {
                lastUsed=System.currentTimeMillis();
                spielSel="";
                master.sendDataObject(master.makeData(990));   // asks for the rooms again, as init does
                repaint();
            }
        }
        // In selection mode a selPath shorter than 3 characters also leaves to the entree. The
        // parent path is then sent, so "/a/b" sends "/a" and "/" sends "". In table mode the click
        // only returns to selection mode.
        if ((x<63) && (y<35)) {  // Zurueck zu den Spielen
            if (spielAuswahl&&(selPath.length()<3)) {
                master.sendLeave(); // Zurueck zum Entree
            }
            if (spielAuswahl) {
                topLeft=0;
                sendAction(selPath.substring(0,selPath.lastIndexOf("/")));
            } else {
                spielAuswahl=true;
            }
            repaint();
        }
        // Returns false even after handling the click, so under the AWT 1.0 event model the event
        // is still passed on.
        return false;
    }
    
    /**
     * Marks all 16 slots empty, then fills slot i from raeume[nr+i] until the rooms run out; slots
     * past the end keep old strings but stay marked empty. Expected format:
     * number|game|name|max|count followed by count user tokens. A missing field or a non-numeric
     * count makes StringTokenizer or Integer.parseInt throw.
     */
    public void setDisplay(int nr) {
        toDisp=nr;
        for (int i=0;i<16;i++) {
            minMax[i][0]=-1;
        }
        for (int i=0;i<16;i++) {
            if (nr+i>=raeume.length) break;
            StringTokenizer st=new StringTokenizer(raeume[nr+i],"|");
            raumNr[i]=st.nextToken();
            raumSpiel[i]=st.nextToken();
            raumName[i]=st.nextToken();
            minMax[i][1]=Integer.parseInt(st.nextToken());
            minMax[i][0]=2;
            int usrAnz=Integer.parseInt(st.nextToken());
            anzChatter[i]=0;
            anzSpieler[i]=0;
            runningGame[i]=false;
            for (int u=0;u<usrAnz;u++) {
                String nam=st.nextToken();
                // A user token is figure letter, role character, then name: "C*Tom" gives figure 2
                // and player "Tom". '+' marks a running game and falls through to '*'. A player
                // added to a full table of 8 falls through to '-' and is counted as a chatter, up
                // to 16. Any other role character is ignored.
                switch(nam.charAt(1)) {
                    case '+':
                        runningGame[i]=true;
                    case '*':
                        if (anzSpieler[i]<8) {
                            bildSpieler[i][anzSpieler[i]]=nam.charAt(0)-'A';
                            mitSpieler[i][anzSpieler[i]++]=nam.substring(2);
                            break;
                        }
                    case '-':
                        if (anzChatter[i]<16) {
                            bildChatter[i][anzChatter[i]]=nam.charAt(0)-'A';
                            chatter[i][anzChatter[i]++]=nam.substring(2);
                        }
                        break;
                }
            }
        }
        repaint();
    }

    /**
     * Sixteen hot-spot rectangles, with slot i at indices 4i to 4i+3 as left, top, right, bottom.
     * They are relative to the selection background drawn at (63,34).
     */
    int[] platzC={14,148,62,213,82,152,134,215,
    154,154,206,215,227,152,273,211,296,149,339,207,
    356,144,394,199,408,137,438,192,449,130,475,185,
    11,247,65,308,82,249,135,308,153,248,206,308,225,247,273,305,293,243,337,299,352,230,395,289,405,223,436,281,446,216,472,267};
            
    /**
     * Uses the same hit test as mouseDown but only records the hovered slot, repainting only when
     * it changes; in table view nothing is hovered.
     */
    public boolean mouseMove(Event ev,int x,int y) {
        if (master.to.mouseMove(x,y)) {
            repaint();
            return true;
        }
        x=master.convert(x);
        y=master.convert(y);
        x-=63;
        y-=34;
        int oldOverIcon=overIcon;
        overIcon=-1;
        if (spielAuswahl) {
            for (int i=0;i<16;i++) {
                if ((x>platzC[i*4]) && (x<platzC[i*4+2]) &&
                        (y>platzC[i*4+1]) && (y<platzC[i*4+3])) {
                    int tmp;
                    tmp=i;
                    if (tmp>=0) {
                        overIcon=tmp;
                        overX=x+63;
                        overY=y+34;
                    }
                }
            }
        } else {
            overIcon=-1;
        }
        if (oldOverIcon!=overIcon) repaint();
        return false;
    }

    /**
     * Everything is drawn into master's off-screen graphics, and master.drawRest then receives the
     * real graphics.
     */
    public void paint(Graphics g) {
        backG=master.getOffScreenGraphics();
        backG.drawImage(dispImg[3],0,0,null);

        if (!spielAuswahl) {  // Anzeige der Raeume
            backG.drawImage(schildImg[5],536,0,null);	// reload
            if (toDisp>0)
                backG.drawImage(schildImg[3+(4-4*blinkPhase)],560,152,null);
            if (toDisp<raeume.length-3)
                backG.drawImage(schildImg[4+4*blinkPhase],560,197,null);
            int posX=63;
            int posY=34;
            for (int i=0;i<3;i++) {
                backG.setFont(fontSmall);
                backG.setColor(Color.white);
                if (minMax[i][0]>-1) {	// wenn ein Tisch belegt ist
                    backG.drawImage(dispImg[2],posX+0,i*108+posY,null);	// Raumlabel
                    int off[]=new int[2];
                    int startU=0;
                    backG.setColor(Color.white);
                    // Players alternate between a top row (even index) and a bottom row (odd
                    // index). Each takes its name width plus 4, at least 30, and off[top] advances
                    // by half that width on each side of its centre: a 20 px name becomes 30 wide,
                    // centred at 15, leaving off at 30. Only top-row players are drawn here.
                    for (int u=0;u<anzSpieler[i];u++) {	// Mitspieler oben
                        String nam=mitSpieler[i][u];
                        int top=u%2;
                        int wi=backG.getFontMetrics().stringWidth(nam)+4;
                        if (wi<30) wi=30;
                        off[top]+=wi/2;
                        if (u==0) startU=wi/2;
                        if (top==0) {
                            backG.drawImage(dispImg[4+bildSpieler[i][u]],posX+off[top]-15,posY+i*108+90*top+10,null);
                            backG.drawString(nam,posX+off[top]-backG.getFontMetrics().stringWidth(nam)/2,posY+i*108+90*top+10);
                        }
                        off[top]+=wi/2;
                    }
                    // The longer row sets the table length; clipRect cuts the table image to that
                    // width. backG is fetched again before the table end is drawn, because
                    // clipRect only narrows the clip of the graphics it is called on.
                    int tischL=off[0]>off[1]?off[0]:off[1];
                    backG.clipRect(posX+4,posY+i*108+30+10,tischL,50);
                    backG.drawImage(dispImg[0],posX+4,posY+i*108+30+10,null);	// Tisch
                    backG=master.getOffScreenGraphics();
                    backG.drawImage(dispImg[1],posX+tischL,posY+i*108+30+10,null);	// Tisch rechts
                    backG.setFont(fontSmall);
                    backG.setColor(Color.white);
                    // The bottom row starts half the first player's width to the right, so it sits
                    // staggered against the top row.
                    off[1]=startU;
                    for (int u=1;u<anzSpieler[i];u+=2) {	// Mitspieler unten
                        String nam=mitSpieler[i][u];
                        int top=u%2;
                        int wi=backG.getFontMetrics().stringWidth(nam)+4;
                        if (wi<30) wi=30;
                        off[top]+=wi/2;
                        if (u==0) off[1]=wi/2;
                        backG.drawImage(dispImg[4+bildSpieler[i][u]],posX+off[top]-15,posY+i*108+10*top*2+10,null);
                        backG.drawString(nam,posX+off[top]-backG.getFontMetrics().stringWidth(nam)/2,posY+i*108+90*top+10);
                        off[top]+=wi/2;
                    }
                    // The button strip image is clipped to 80x17 and shifted up 17 px when the
                    // table has players, so it shows the half that matches the join-or-start
                    // action in mouseDown.
                    if (!runningGame[i]) {  // bei laufendem Spiel: nicht mitspielen
                        backG.clipRect(posX+482-82,i*108+posY+54-17,80,17);
                        backG.drawImage(schildImg[6],posX+482-82,i*108+posY+54-17-((anzSpieler[i]==0)?0:17),null);
                        backG=master.getOffScreenGraphics();
                    }
                    backG.setFont(fontDefault);
                    // A "*" prefix marks a running game. The sign is built from a left cap, a
                    // middle piece stretched to the text width and a right cap, with the text
                    // right-aligned at posX+482 and drawn in black, then yellow 1 px up and left
                    // as a shadow.
                    String rNam=(runningGame[i]?"*":"")+
                    raumSpiel[i]+" "+raumNr[i]+" "+raumName[i];
                    int shWi=backG.getFontMetrics().stringWidth(rNam);
                    backG.drawImage(schildImg[0],posX+482-shWi-14,i*108+posY+1,null);
                    backG.drawImage(schildImg[1],posX+482-shWi-7,i*108+posY+1,shWi,21,null);
                    backG.drawImage(schildImg[2],posX+482-7,i*108+posY+1,null);
                    backG.setColor(Color.black);
                    backG.drawString(rNam,posX+482-shWi-7,i*108+posY+15);
                    backG.setColor(Color.yellow);
                    backG.drawString(rNam,posX+482-shWi-8,i*108+posY+14);
                    backG.setFont(fontSmall);
                    backG.setColor(Color.white);
                    // Chatters are placed from 30 px right of the table end, each spaced like the
                    // players.
                    off[0]=tischL+30;
                    for (int u=0;u<anzChatter[i];u++) {	// Chatter
                        String nam=chatter[i][u];
                        int wi=backG.getFontMetrics().stringWidth(nam)+4;
                        if (wi<30) wi=30;
                        off[0]+=wi/2;
                        backG.drawImage(dispImg[4+bildChatter[i][u]],posX+off[0]-15,posY+i*108+17,null);
                        backG.drawString(nam,posX+off[0]-backG.getFontMetrics().stringWidth(nam)/2,posY+i*108+90+10);
                        off[0]+=wi/2;
                    }
                }
            }
        } else {
            backG.drawImage(schildImg[9],63,34,null);	// Hintergrundbild Auswahl
            // The tooltip box grows with the widest line and with 11 px per player plus 28; for
            // example, two players give a height of 50.
            if ((overIcon>-1)&&(raumSpiel.length>overIcon)&&(raumSpiel[overIcon]!=null)&&(minMax[overIcon][0]>-1)) {
                int win,wi=backG.getFontMetrics().stringWidth(raumSpiel[overIcon]);
                win=backG.getFontMetrics().stringWidth(raumNr[overIcon]);
                if (win>wi) wi=win;
                for (int i=0;i<anzSpieler[overIcon];i++) {
                    int nameWi=backG.getFontMetrics().stringWidth(mitSpieler[overIcon][i])+8;
                    if (nameWi>wi) wi=nameWi;
                }
                int boxH=anzSpieler[overIcon]*11+28;
                wi+=8;
                backG.setColor(Color.white);
                backG.fillRect(overX-4,overY-12,wi,boxH);
                backG.setColor(Color.black);
                backG.drawRect(overX-4,overY-12,wi,boxH);
                backG.drawString(raumNr[overIcon],overX,overY);
                backG.drawString(raumSpiel[overIcon],overX,overY+11);
                backG.drawLine(overX,overY+13,overX+wi,overY+13);
                for (int i=0;i<anzSpieler[overIcon];i++) {
                    backG.drawString(mitSpieler[overIcon][i],overX+8,overY+11*i+24);
                }
            }
        }
        backG.setFont(fontBig);
        backG.setColor(Color.black);
        // In table view the caption adds "/" and spielSel. It is centred at x=305, but if it would
        // start left of 126 it is right-aligned to 479 instead; for example, a width of 400 gives
        // 105, which becomes 79 and is clipped at 126.
        String sp=selPath+(spielAuswahl ? "":("/"+spielSel));
        int textX=305-backG.getFontMetrics().stringWidth(sp)/2;
        if (textX<126) textX=479-backG.getFontMetrics().stringWidth(sp);
        backG.clipRect(126,367,354,17);
        // Draws the caption 2 px to the right as a shadow before drawBorderdString draws the
        // outlined text.
        backG.drawString(sp,textX+2,382);
        drawBorderdString(backG,lightblue,darkblue,sp,textX,380);
        master.drawRest(g);
    }

}
