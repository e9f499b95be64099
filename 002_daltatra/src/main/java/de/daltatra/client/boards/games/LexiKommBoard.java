/*
 * Client-side panel for a multi-player question game in three phases: players type an answer to a
 * question (phase 0), pick one of the other answers (phase 1), then confirm (phase 2). getData
 * overwrites the state fields (phase, question, answers, scores, done flags, time left) from
 * server messages, and paint redraws everything from those fields into the offscreen graphics.
 * keyDown and mouseDown turn input into messages sent through master. A thread started in the
 * constructor counts remaining down once per second, and init must run before paint because paint
 * draws the images it loads.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

public class LexiKommBoard extends BaseBoard implements Runnable,ClientPanel {

    /**
     * Upper bound on players; sizes the name, score and done arrays.
     */
    static final int MAXSPIELER=8;

    Font fontText = new Font("Helvetica", Font.PLAIN, 10);
    Font fontAnswer = new Font("Helvetica", Font.PLAIN, 9);
    Font fontMyAnswer = new Font("Helvetica", Font.PLAIN, 12);
    Font fontNamen = new Font("Helvetica", Font.BOLD|Font.ITALIC, 12);
    Font fontQuestion = new Font("Helvetica", Font.BOLD, 16);
    Color darkgreen=Color.green.darker();
    Color darkyellow=Color.yellow;
    Color darkblue=Color.blue;
    Color darkred=new Color(214,64,64);
    Color gray=new Color(96,96,96);
    Color lightblue=new Color(134,134,185);
    Color purple=new Color(204,134,134);
    Color cyan=new Color(83,185,185);
    /**
     * Indexed both by player slot in the name list and by mix values in phase 2, so a player's
     * name and an answer tinted for that player share a colour.
     */
    Color col[]={darkgreen,darkyellow,darkblue,darkred,gray,lightblue,purple,cyan,Color.black};

    /**
     * Set at the start of each paint and used by drawText, so drawText only works during paint.
     */
    Graphics     backG;

    String[] imageNames={ "bg.jpg","rolle.gif","Eingabe.gif" };
    /**
     * Filled by init in imageNames order: paint uses index 0 as the full background, 1 behind each
     * answer and 2 as the phase-0 input overlay.
     */
    Image[] LexiKommImg;

    String[] spielerName=new String[MAXSPIELER];

    int anzSpieler=0;
    int iAmId=-1;
    int[] spielerPunkte=new int[MAXSPIELER];
    
    int phase;
    String Frage="";
    /**
     * Nine slots set to empty strings by the constructor, so length checks work before the first
     * state message; replaced wholesale by the server array when phase > 0.
     */
    String[] Antworten=new String[9];
    int AntwortenCnt=0;
    String Antwort="";
    /**
     * Index of this player's own entry in Antworten; paint shows it in blue and mouseDown does not
     * let it be picked.
     */
    int myAnsw;
    /**
     * Answer index clicked in phase 1 and highlighted red; -1 means none and is restored on
     * entering phase 0.
     */
    int myWahl=-1;
    int[] mix;
    boolean[] phaseDone=new boolean[MAXSPIELER];
    /**
     * Seconds left, set by the server and decremented by the timer thread; it can go negative, so
     * paint clamps it to 0.
     */
    int remaining;
    int[] Wahl=new int[1];

    /**
     * Compared in board coordinates after master.convert; init also gives a copy of it to the text
     * rectangle as its bounds.
     */
    Rectangle AnswerRect=new Rectangle(52,268,275,29);
    Rectangle SendOkRect=new Rectangle(390,340,40,30);

    TextRectangle tr = new TextRectangle();
    /**
     * Typed text with cursor inputPos in 0..length; tr shows the same text with '|' at the cursor.
     */
    String inputLine="";
    int inputPos=0;
    /**
     * True only in phase 0; keyDown ignores keys otherwise.
     */
    boolean edit=false;

    public LexiKommBoard() {
        for (int i=0;i<=8;i++) Antworten[i]="";
        Thread t = new Thread (this);
        t.start ();
    }

    /**
     * Repaints only while remaining is 0 or above, so after the countdown it keeps decrementing
     * without redrawing.
     */
    public void run () {   // Timer
        while (true) {
            try { Thread.sleep (1000);} catch (Exception e) {};
            remaining--;
            if (remaining>=0) repaint();
        }
    }

    public void getData(int typ, Data dat) {
        switch (typ) {
        // Player list: count, own id, then exactly MAXSPIELER names from elements 2 to 9.
        case 0x113a :
            anzSpieler=((Integer)dat.v.elementAt(0)).intValue();
            iAmId=((Integer)dat.v.elementAt(1)).intValue();
            for (int i=0;i<MAXSPIELER;i++)
                spielerName[i]=(String)dat.v.elementAt(i+2);
            repaint();
            break;
        case 0x113b : 
            int cnt=0;
            // Fields are read in fixed order through cnt; answers follow only for phase > 0, and
            // mix and Wahl only for phase 2.
            phase=((Integer)dat.v.elementAt(cnt++)).intValue();
            Frage=(String)dat.v.elementAt(cnt++);
            myAnsw=((Integer)dat.v.elementAt(cnt++)).intValue();
            spielerPunkte=(int[])dat.v.elementAt(cnt++);
            phaseDone=(boolean[])dat.v.elementAt(cnt++);
            remaining=((Integer)dat.v.elementAt(cnt++)).intValue();
            if (phase>0) {
                Antworten=(String[])dat.v.elementAt(cnt++);
                // Counts non-empty answers only; paint and mouseDown use this count for the
                // vertical spacing of answer boxes.
                AntwortenCnt=0;
                for (int i=0;i<Antworten.length;i++) {
                    if (Antworten[i]!=null && Antworten[i].length()>0) AntwortenCnt++;
                }
            }
            if (phase==2) {
                mix=(int[])dat.v.elementAt(cnt++);
                Wahl=(int[])dat.v.elementAt(cnt++);;
            }
            // Input resets only on the transition into phase 0, so repeated phase-0 updates keep
            // the text being typed; any other phase turns editing off.
            if (phase==0 && !edit) {
                edit=true;
                tr.setText("|");inputLine=""; 
                myWahl=-1;
            } else edit=phase==0;
            System.out.println("phase "+phase);
            repaint();
            break;
        }
    }

    public void init(String params) {
        MediaTracker tracker = new MediaTracker(this);
        LexiKommImg = new Image[imageNames.length];
        for (int i=0; i<imageNames.length;i++) {
            LexiKommImg[i] = master.getImage(master.getCodeBase(), "LexiKommPics/" + imageNames[i] );
            tracker.addImage(LexiKommImg[i], 5);
        }

        try {
            // Passing true makes checkID start loading, and waitForID then blocks until every
            // image under id 5 is done.
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tr.setEditable(true); tr.setRect(new Rectangle(AnswerRect));
        tr.setColor(null, null, Color.black);
    }

    public boolean releaseFocus (int x,int y) {
        // Focus is kept only in phase 0 for a click inside the input area; every other click lets
        // it go.
        if (phase!=0) return true; 
        x=master.convert (x); y=master.convert (y); 
        if (AnswerRect.contains(x,y)) return false;
        return true;
    }

    public boolean keyDown(Event e, int key) {
        if (edit) {
            System.out.println("key "+key);
            if (key==Event.ENTER) {
                // Enter on an empty line does nothing; otherwise the line is sent in phase 0 and
                // the cursor jumps to 0 while the text stays.
                if (inputLine.length()>0) {
                    Antwort=inputLine;
                    if (phase==0) { // abschicken
                        sendAntwort();
                    }
                    inputPos=0;
                }
            } else {
                switch (key) {
                // Backspace moves the cursor left, then cuts the character now under it: "abc"
                // with cursor 3 becomes "ab", cursor 2.
                case 8:{
                    if (inputPos>0) {
                        inputPos--;
                        inputLine=inputLine.substring(0,inputPos)+(inputLine.length()>inputPos?inputLine.substring(inputPos+1,inputLine.length()):"");
                    }
                    break;
                }
                // Delete removes the character at the cursor; at the end of the line the right
                // part is empty, so nothing changes.
                case 127:{
                    if (inputPos>=0) {
                        inputLine=inputLine.substring(0,inputPos)+(inputLine.length()>inputPos?inputLine.substring(inputPos+1,inputLine.length()):"");
                    }
                    break;
                }
                case Event.LEFT:{
                    if (inputPos>0) inputPos--;
                    break;
                }
                case Event.RIGHT:{
                    if (inputPos<inputLine.length()) inputPos++;
                    break;
                }
                default:{
                        // Action keys, tab and escape insert nothing.
                        if (e.id==Event.KEY_ACTION || key==Event.TAB || key==Event.ESCAPE) break;
                        // '<' wird intern als Zeichen 129 gespeichert
                        String ch=""+(char)(key==60?129:key);
                    // Inserts at the cursor: "ac" with cursor 1 and key 'b' gives "abc", cursor 2.
                    inputLine=inputLine.substring(0,inputPos)+ch+(inputLine.length()>inputPos?inputLine.substring(inputPos,inputLine.length()):"");
                    inputPos++;
                    break;
                }
                }
                // Enter skips this rebuild, so after sending the shown cursor stays where it was.
                tr.setText(inputLine.substring(0,inputPos)+"|"+(inputLine.length()>inputPos?inputLine.substring(inputPos,inputLine.length()):""));
            }
            repaint();
        }
        return false;
    }

    /**
     * All three senders use message type 0x113a with an integer whose bits 24 and up give the
     * action; action 1 is followed by the answer text.
     */
    synchronized void sendAntwort() { // Helfer fuer LexiKomm
        Data dat = master.makeData(0x113a);
        dat.v.addElement(new Integer (1<<24));
        dat.v.addElement (Antwort);
        master.sendDataObject (dat);
    }

    /**
     * 1<<25 equals 2<<24, so this is action 2 with the chosen index in the low bits: index 3 sends
     * 33554435.
     */
    synchronized void sendWahl(int wahl) { // Helfer fuer LexiKomm
        Data dat = master.makeData(0x113a);
        dat.v.addElement(new Integer ((1<<25)+wahl));
        master.sendDataObject (dat);
    }

    synchronized void sendok() { // Helfer fuer LexiKomm
        Data dat = master.makeData(0x113a);
        // Action 3 with no argument: 3<<24 is 50331648.
        dat.v.addElement(new Integer (3<<24));
        master.sendDataObject (dat);
    }

    public boolean mouseDown(Event ev, int x,int y) {
        // A click handled by master.to only triggers a repaint.
        if (master.to.mouseDown(x,y)) {
            repaint(); return true;
        }

        x=master.convert (x); y=master.convert (y); 

        if (iAmId>-1) {
            if (phase==1) { // nach antwort wahl
                // Same layout as paint: AntwortenCnt boxes 30 px high with equal gaps in 392 px; 4
                // answers give dy=(392-120)/5=54, slot 0 at y 54 and slot 1 at 138, with x
                // alternating 5 and 25.
                int dy=(392-AntwortenCnt*30)/(AntwortenCnt+1);
                int j=0;
                for (int i=0;i<Antworten.length;i++) {
                    // The own answer takes a slot without being clickable.
                    if (i==myAnsw) // eigene antwort
                        j++; 
                    else if (Antworten[i]!=null && Antworten[i].length()!=0) {
                        int y0=(j+1)*dy+j*30;
                        int x0=5+(j&1)*20;
                        Rectangle r=new Rectangle(x0,y0,330,30);
                        if (r.contains(x,y)) {// Antwort angeklickt
                            sendWahl(i);
                            myWahl=i;
                            System.out.println("myWahl "+i);
                            return true;
                        } 
                        j++;
                    }
                }
            }
            if (phase==2) { // nach Wahl - bestaetigung
                if (SendOkRect.contains(x,y)) { // Bestaetigung angeklickt
                    sendok();
                    return true; 
                }                
            }
        }
        return false;
    }

    /**
     * Wraps text into lines at most width pixels wide, breaking at spaces where possible and
     * drawing each line one font height below the last.
     */
    void drawText(String text, FontMetrics fm, int x, int y, int width) {
        // Restores '<' from the internal character 129 before measuring.
        text=text.replace((char)129,'<'); // 60
        int last=text.length();
        int flen=fm.stringWidth(text);
        int line=0;
        int height=fm.getHeight();
        while (last>0) {
            while (flen>width) {
                // Walks back to the last space whose prefix fits.
                last=text.lastIndexOf(' ',last-1);
                if (last==-1) break;
                flen=fm.stringWidth(text.substring(0,last));
            }
            if (last==-1) { // kein passendes Leerzeichen: zeichenweise kuerzen
                last=text.length();
                while (flen>width) {
                    last--;
                    flen=fm.stringWidth(text.substring(0,last));
                }
            }
            drawClippedString(backG,text.substring(0,last),x,y+line*height,width,height);
            // Drops the drawn part and leading spaces, then measures the rest for the next line.
            text=text.substring(last).trim();
            last=text.length();
            flen=fm.stringWidth(text);
            line++;
        }
    }

    public void paint(Graphics g) {
        backG=master.getOffScreenGraphics();


        backG.drawImage(LexiKommImg[0], 0,0,this);
        
        for (int i=0;i<anzSpieler;i++) {
            if (spielerName[i].length()>0) {
                backG.setColor(col[i]);
                backG.setFont(fontNamen);
                // Each player row sits 13 px lower and 2 px further left; '*' marks players whose
                // phaseDone flag is false.
                if (!phaseDone[i]) backG.drawString("*",477-i*2,142+i*13);
                drawClippedString(backG,spielerName[i],485-i*2,142+i*13,95,13);
                drawClippedString(backG,""+spielerPunkte[i],580-i*2,142+i*13,20,13);
            }
        }

        backG.setFont(fontText);
        backG.setColor(Color.yellow);
        if (phase==0) backG.drawString("Antwort formulieren",400,20);
        if (phase==1) backG.drawString("Antwort wählen",400,20);
        if (phase==2) backG.drawString("Bestätigen",400,20);
        
        backG.setFont(fontText);
        backG.setColor(Color.white);
        FontMetrics fm=backG.getFontMetrics(fontText);
        int y=0,flen=fm.stringWidth(Frage);
        // 570 is three lines of the 190-px column: shorter questions start at y 43, longer ones at
        // 33.
        y=(flen<570?43:33); 
        drawText(Frage,fm,400,y,190); 
        
                
        if (phase==0 && iAmId!=-1) {
            backG.drawImage(LexiKommImg[2], 0,0,this);
            backG.setFont(fontQuestion);
            backG.setColor(Color.black);
            fm=backG.getFontMetrics(fontQuestion);
            flen=fm.stringWidth(Frage);
            // A question fitting one 300-px line sits at 128; longer text starts at 123.
            y=100+(flen<=300?28:23);
            drawText(Frage,fm,50,y,300);
            tr.setGraphics(backG);tr.paint();
        }

        
        if (phase==0 || phase==1) {
            backG.setFont(fontNamen);
            backG.setColor(Color.white);
            backG.drawString(""+(remaining>=0?remaining:0),408,210);
        }

        if (phase==1 || phase==2) {
            backG.setFont(fontAnswer);
            fm=backG.getFontMetrics(fontAnswer);
            int j=0;
            int dy=(392-AntwortenCnt*30)/(AntwortenCnt+1);

            for (int i=0;i<Antworten.length;i++) {
                if (Antworten[i]!=null && Antworten[i].length()!=0) {// Antwort schreiben
                    // Boxes sit 10 px above the click rectangles in mouseDown.
                    y=(j+1)*dy+j*30-10;
                    int x=5+(j&1)*20;
                    if (i==myWahl) {
                        backG.setColor(Color.red);backG.fillRect(x,y,350,50);
                    }
                    backG.drawImage(LexiKommImg[1], x,y,this);
                    if (phase==1) backG.setColor(i==myAnsw?Color.blue:Color.black);
                    else {
                        // In phase 2 an answer takes the colour of player mix[i], and the value
                        // anzSpieler shows it in black.
                        backG.setColor(mix[i]==anzSpieler?Color.black:col[mix[i]]);
                    }
                    flen=fm.stringWidth(Antworten[i]);
                    // Same rule as the question: one-line text is set lower (28) than wrapped text
                    // (23).
                    drawText(Antworten[i],fm,x+10,y+(flen<=330?28:23),330);
                    j++;
                }
            }
        }

        

        // Only this call gets the real Graphics; everything above went to backG.
        master.drawRest(g);
    }
}
