/*
 * Client-side board view for a game of up to four players. It draws twelve land tiles on a square
 * ring, a panel for each player in a corner of the screen, and a card-selection window that can be
 * moved. Everything is drawn into master's off-screen graphics. getData takes server messages and
 * fills the packed land array and the state fields that paint and the mouse handlers read.
 * currentMove decides what a click means: choosing a konfliktOrt (1), one aktion card (2), several
 * versorgung cards (3), placing or removing a building (4), or continuing (5). Each choice is sent
 * through sendAction as one packed int in a type-600 Data message.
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

public class VerratBoard extends LocalPanel implements ClientPanel {

    Font fontDefault = new Font("Helvetica", Font.BOLD, 12);
    Image backImage;
    Graphics backG;
    Image[] verratImg;
    /**
     * Top-left offsets of the twelve 76-pixel land tiles, added to the board origin (115, 4) when
     * drawing and in hit tests. Index 0 is on the top edge and the order runs clockwise round a
     * 4x4 ring, so tile 3 sits at (419, 80). Neighbours are i and (i+1)%12.
     */
    int[] plX = {76, 152, 228, 304, 304, 304,
            228, 152, 76, 0, 0, 0};
    int[] plY = {0, 0, 0, 76, 152, 228,
            304, 304, 304, 228, 152, 76};
    int[] biX = {0, 0, 0, -76, -76, -76,
            0, 0, 0, 76, 76, 76};
    int[] biY = {76, 76, 76, 42, 17, -8,
            -42, -42, -42, -8, 17, 42};
    /**
     * Images are used by fixed index: 0-5 and 6-11 are the a* and r* figure sets, 12-17 land
     * tiles, 18-24 aktion cards, 25-31 versorgung cards, 32-33 adler and rose, 34-35 hof and
     * kontor, 36 the close button.
     */
    String[] imageNames =
            {"a0.jpg", "a1.jpg", "a2.jpg", "a3.jpg", "a4.jpg", "a5.jpg",
                    "r0.jpg", "r1.jpg", "r2.jpg", "r3.jpg", "r4.jpg", "r5.jpg",
                    "land0.jpg", "land1.jpg", "land2.jpg", "land3.jpg", "land4.jpg", "land5.jpg",
                    "aktion0.jpg", "aktion1.jpg","aktion2.jpg", "aktion3.jpg", "aktion4.jpg", "aktion5.jpg","aktion6.jpg",
                    "versorgung0.jpg", "versorgung1.jpg","versorgung2.jpg", "versorgung3.jpg", "versorgung4.jpg", "versorgung5.jpg","versorgung6.jpg",
                    "adler.jpg", "rose.jpg","hof.gif", "kontor.gif", "ok.jpg"};
    String[] spielerName = {"", "", "", ""};
    String[] rundenDesc;

    int selector = 0;       // 0: kein Auwahlfenster
                            // !=0: Auswahlfenster
    int selX = 100;
    int selY = 100;
    /**
     * Offset from the cursor to the window corner, taken at the last press while a window is
     * shown, so mouseDrag keeps the grabbed point under the cursor.
     */
    int seliX = 0;
    int seliY = 0;

    /**
     * Bit mask over the five slots of the selection window; bit k set means slot k is chosen.
     */
    int selected = 0;       // ausgewählte Karten

    int toBuild = 0;          // welcher Wert soll gebaut werden

    boolean iAmPlaying = false;

    int anzSpieler = 0;
    int iAmId = -1;
    int currentRound = 0;
    int currentPlayer = -1;
    int currentMove = -1;
    int startspieler = -1;
    int stratege = -1;
    int karten = -1;
    int meineKarten = 0;

    int konfliktOrt = -1;
    int bauland = -1;
    /**
     * The value 14 means no own building is picked for removal. mouseDown clears a tile only when
     * the value differs, and getData resets it whenever move 4 begins. It also travels in bits 8
     * and up of the move-4 action.
     */
    int removeLand = 14;
    String[] localstrings;
    Color[] col = {Color.red, Color.green, Color.blue, Color.yellow};
    /**
     * Packed per tile: bits 0-3 land type (also the figure index), bit 4 selects the r* figure
     * set, bits 16-19 building state (0 empty, 1 or 2 the building image shown), bits 20 and up
     * the owner's seat id.
     */
    int[] land = new int[12];

    int[][] siegPunkteWert =   {{3,2,1,0},
                                {4,3,2,0},
                                {5,4,2,1},
                                {7,5,2,1},
                                {10,6,3,1},
                                {15,7,4,1}};
                                
    int[] kampfWert = {0,3,5,7,10,15};
    
    int[] score = new int[4];
    /**
     * Packed per seat: bit 0 picks adler or rose, bits 1-3 count hidden versorgung cards, bits 5-7
     * the aktion card shown in move 5, bits 10-15 a counter shown minus one.
     */
    int[] gesinnung = new int[4];

    public VerratBoard() {
        panelName = "Verraeter";
    }

    /**
     * localInit() redefined from LocalPanel
     */
    protected boolean localInit() {

        // localstrings[0] is shown before any state arrives, [1] prefixes the round number, and
        // [2] and [3] tag the startspieler and stratege. rundenDesc is indexed by currentMove.
        localstrings = getStringsLocal("a", 4);
        rundenDesc = getStringsLocal("p", 6);
        rundenDesc[0]="";           // Phase 0 wird nicht beschrieben
    
        selector = 0;
        selX = 100;
        selY = 100;
        seliX = 0;
        seliY = 0;
        selected = 0;

        // All images share tracker ID 5. checkID(5, true) starts loading and waitForID blocks
        // until every image has finished or failed, so paint does not start on images still
        // loading. Exceptions are ignored and init still returns true.
        MediaTracker tracker = new MediaTracker(this);
        verratImg = new Image[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            verratImg[i] = getImageLocal(imageNames[i]);
            tracker.addImage(verratImg[i], 5);
        }
        try {
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * getData() is the receiver for all transmitted data Information
     * There are 3 typs of information:
     * 600 - board (lands and konfliktOrt)
     * 601 - current state
     * 602 - spielerdaten
     * <p/>
     * anzSpieler = data[c++];
     * iAmId = data[c++];
     * startspieler = data[c++];
     * stratege = data[c++];
     * konfliktOrt = data[c++];
     * currentRound = data[c++];
     * currentPlayer = data[c++];
     * currentMove = data[c++];
     * karten = data[c++];
     * meineKarten = data[c++];
     * for (int i = 0; i < 4; i++) {
     * score[i] = data[c++];
     * gesinnung[i]= data[c++];
     */
    public void getData(int typ, Data dat) {
        // c walks the payload. Type 601 needs an int array of at least 18 values: ten state
        // fields, then a score/gesinnung pair for each of four seats. Type 602 needs four name
        // strings in the Vector. Type 600 is passed on to setBoard.
        int i, c = 0;
        switch (typ) {
            case 600:
                int[] boardData = (int[]) dat.v.elementAt(0);
                setBoard(boardData);
                break;

            case 601:
                int[] data = (int[]) dat.v.elementAt(0);

                anzSpieler = data[c++];
                iAmId = data[c++];
                startspieler = data[c++];
                stratege = data[c++];
                konfliktOrt = data[c++];
                currentRound = data[c++];
                currentPlayer = data[c++];
                currentMove = data[c++];
                // Entering move 4 drops any removal choice left over from earlier.
                if( currentMove == 4 ) removeLand=14;

                karten = data[c++];              // Auswahlkarten
                meineKarten = data[c++];         // interne Karten
                // Only the seat whose id equals currentPlayer may act; a currentPlayer of -1 lets
                // no one act.
                if (currentPlayer == iAmId&&currentPlayer!=-1) {
                    iAmPlaying = true;
                } else {
                    iAmPlaying = false;
                }

                for (i = 0; i < 4; i++) {
                    score[i] = data[c++];
                    gesinnung[i] = data[c++];
                }
                repaint();
                break;
            case 602:
                for (i = 0; i < 4; i++) {
                    spielerName[i] = (String) dat.v.elementAt(c++);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs at least 13 ints: twelve packed tiles followed by konfliktOrt. A new board discards
     * any hovered bauland.
     */
    public void setBoard(int[] all) {
        for (int i = 0; i < 12; i++) {
            land[i] = all[i];
        }
        bauland=-1;
        konfliktOrt = all[12];
        repaint();
    }

    /**
     * After each send, selected is cleared, or set to 1 (slot 0 chosen) when currentMove is 1, and
     * bauland is forgotten, so a stale choice cannot be sent twice.
     */
    public synchronized void sendAction(int act) {
        selected=0;
        if( currentMove == 1 ) selected=1;
        bauland=-1;
        Data dat = master.makeData(600);
        dat.v.addElement(new Integer(act));
        master.sendDataObject(dat);
    }

    /**
     * master.to gets the drag first. Otherwise the selection window follows the cursor, keeping
     * the offset fixed in mouseDown.
     */
    public boolean mouseDrag(Event ev, int x, int y) {
        if (master.to.mouseDrag(x, y)) {
            repaint();
            return true;
        }               // Move the selector
        x = master.convert(x);
        y = master.convert(y);
        selX = x + seliX;
        selY = y + seliY;
        repaint();

        return false;
    }

    /**
     * z holds owner and state together, so z!=0 keeps seat 0's unbuilt tiles from counting.
     * Exactly three own buildings returns true, which switches move 4 from choosing empty land to
     * choosing an own building to remove.
     */
    public boolean alleGebaut(){
        int bebaut=0;
        for (int i=0; i<12; i++) {
            int z = land[i]>>16;
            if (z>>4 == iAmId && z!=0) bebaut++;
        }
        if( bebaut==3 ) return true;
        else return false;
    }
    
    
    public boolean mouseMove(Event ev, int x, int y) {
        if (master.to.mouseMove(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);

        if (currentMove == 1 && iAmPlaying) {
            // konfliktOrt is cleared first so moving off the ring removes the highlight. A tile
            // qualifies only when its bit 4 differs from the next tile clockwise; for example 0x13
            // next to 0x02 gives 0x10 ^ 0 = 0x10.
            konfliktOrt = -1;
            for (int i = 0; i < 12; i++) {
                int sx = x - (115 + plX[i]);
                int sy = y - (4 + plY[i]);
                // The hit test excludes the edges, so a tile's border pixels select nothing.
                if (sx > 0 && sx < 76 && sy > 0 && sy < 76) {
                    if ( (land[i]&0x10 ^ land[(i+1)%12]&0x10 ) == 0x10) {
                        konfliktOrt = i;
                        repaint();
                        break;
                    }
                }
            }
        }
        // In move 4 the tile under the cursor becomes bauland if it is empty, or removeLand if the
        // player already has three buildings and owns the one hovered.
        if (currentMove == 4 && iAmPlaying) {
            bauland=-1;
            boolean voll = alleGebaut();
            for (int i = 0; i < 12; i++) {
                int sx = x - (115 + plX[i]);
                int sy = y - (4 + plY[i]);
                if (sx > 0 && sx < 76 && sy > 0 && sy < 76) {
                    int z = land[i] >> 16 & 0xF;                    // zustand: leer/bebaut
                    int zs = land[i] >> 20 & 0xF;                   // wer besitzt es

                    if (!voll) {
                        if (z == 0) {
                            bauland = i;
                            repaint();
                            return true;
                        }
                    } else {
                        if(z!=0 && zs==iAmId) {
                            removeLand = i;
                            repaint();
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }

    // aktuelle Action des Users!
    public boolean mouseDown(Event ev, int x, int y) {
        if (master.to.mouseDown(x, y)) {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);

        // Own panel corner: seats 0 and 1 at x 0, seats 2 and 3 at x 498, odd seats 196 lower;
        // seat 3 gives (498, 196).
        int ix = iAmId/2;
        int iy = iAmId%2;
        iy *= 196;
        ix *= 498;

        // Gebäudeart umschalten
        if (x >= ix && y <= iy+104 && y >= iy + 0 && x <= ix + 112) {
            if( currentMove == 4 )
            toBuild ^=1;
            repaint();
        }
        // alle Karten Drehen
        if (x >= ix && y >= iy + 104 && y <= iy + 92+104 && x <= ix + 112) {
            for( int i=0; i<5; i++ ) {
                if( (meineKarten&7) != 0 ) {
                    meineKarten = (meineKarten >> 3)|((meineKarten&7)<<12);
                    break;
                } else meineKarten >>= 3;

            }
            repaint();
        }
        // Any click in move 5 sends the continue code -1. Setting move 6 locally stops later
        // clicks from resending until the next state arrives.
        if (currentMove == 5) {
            sendAction(-1); //Weiter
            currentMove = 6;
        }

        boolean closed = false;
        if (selector >= 1) {      // Auswahlfenster mt Karten

            seliX = selX - x;
            seliY = selY - y;

            int sx = x - (selX + 5);
            int sy = y - (selY + 5);

            // The close button resets the window to (100, 100) and marks it closed; moves 2 and 3
            // send only on this close.
            if (x >= selX + 5 + 400 - 28 && x <= selX + 5 + 400 && y >= selY + 132 && y <= selY + 150) {
                closed = true;
                selX = 100;
                selY = 100;
                seliX = 0;
                seliY = 0;
            }

            // sx/80 gives the slot 0-4, and empty slots in karten cannot be chosen. selector 2
            // toggles the slot's bit, while selector 1 replaces the mask, so a click at sx 170
            // gives mask 4.
            if (sx >= 0 && sx < 400 && sy >= 0 && sy < 126 && ((karten >> 3 * (sx / 80)) & 7) != 0) {      // Karten in der Auswahl
                if (selector == 2)                          // 2: mehrere auswählen
                    selected ^= 1 << sx / 80;
                if (selector == 1)                          // 1: nur einen wähle
                    selected = 1 << sx / 80;
                repaint();
            }
        }

        // The top bits carry the action kind: 1<<29 konfliktOrt, 1<<30 aktion card (only with a
        // choice), 3<<29 versorgung cards (an empty choice is allowed).
        if (currentMove == 1 && konfliktOrt > -1 && iAmPlaying) {
            sendAction((1 << 29) | konfliktOrt);
        }           // konfliktort
        if (currentMove == 2 && iAmPlaying && closed && selected>0) {
            sendAction((1 << 30) | selected);
        }           // selected ressource
        if (currentMove == 3 && iAmPlaying && closed) {
            sendAction((3 << 29) | selected);
        }

        // Move 4 packs the target tile in bits 0-3, the building type in bit 4, and removeLand (14
        // when none) from bit 8.
        if( currentMove == 4 && bauland>-1 && iAmPlaying ) {
            sendAction(bauland | (toBuild<<4) | (removeLand<<8) );
        }
        // Keeping only the low 16 bits removes owner and building, so the tile shows empty before
        // the next board arrives.
        if( currentMove == 4 && removeLand!=14 && iAmPlaying ) {
            land[removeLand]&=0xFFFF;
            repaint();
        }
        //done
        if (x > 424 && x < 464 && y > 348) {
            master.sendLeave();
        }

        return false;
    }

    // Spielbrett zeichnen!
    public void paint(Graphics g) {
        // selector is recomputed on every paint, so mouseDown acts on the window state from the
        // last paint: a single aktion pick in move 2, several versorgung picks in move 3.
        backG = master.getOffScreenGraphics();
        selector=0;
        if (currentMove == 2 && iAmPlaying) selector=1;
        if (currentMove == 3 && iAmPlaying) selector=2;

        boolean voll = alleGebaut();
        
        //Hintergrund
        backG.setColor(Color.black);
        backG.fillRect(0, 0, 610, 392);


        // Felder
        for (int i = 0; i < 12; i++) {
            backG.drawImage(verratImg[(land[i] & 0xF)+12], 115 + plX[i], 4 + plY[i], this);
            // Built tiles show image 34 or 35 for state 1 or 2, with a line in the owner's colour
            // beneath.
            if (land[i] >> 16 != 0) {
                backG.setColor(col[land[i] >> 20]);
                backG.drawImage(verratImg[33 + (land[i] >> 16 & 3)], 156 + plX[i], 48 + plY[i], 34, 15, this);
                backG.drawRect(156 + plX[i], 63 + plY[i], 32, 1);
            }

            // Bit 4 picks the figure from the r* set (index plus 6) instead of the a* set.
            if ((land[i] & 16) != 16) {
                backG.drawImage(verratImg[land[i] & 0xF], 115 + plX[i]+ biX[i], 4 + plY[i]+ biY[i], this);
            } else {
                backG.drawImage(verratImg[(land[i] & 0xF)+6], 115 + plX[i] + biX[i], 4 + plY[i] + biY[i], this);
            }
        }
        for (int i = 0; i < 12; i++) {
            // The konfliktOrt outlines both its own tile and figure and those of the next tile
            // clockwise.
            if( konfliktOrt==i ) {
                backG.setColor(Color.white);
                int j=(i+1)%12;
                backG.drawRect(115 + plX[i] + biX[i], 4 + plY[i] + biY[i], 75, 41);
                backG.drawRect(115 + plX[j] + biX[j], 4 + plY[j] + biY[j], 75, 41);
                
                backG.drawRect(115+ plX[i], 4+ plY[i], 75, 75);
                backG.drawRect(115+ plX[j], 4+ plY[j], 75, 75);
            }
            
            // bauland anzeigen  removeLand
            if( voll && iAmPlaying ) {
                if( removeLand==i ) {
                    backG.setColor(col[currentPlayer]);
                    backG.drawRect(115+plX[i], 4+plY[i], 75,75);
                }
            }
            else if (bauland == i) {
                backG.setColor(col[currentPlayer]);
                backG.drawRect(115+plX[i], 4+plY[i], 75,75);
            }
        }

        //Texte
        backG.setColor(Color.white);
        // Both values are -1 before any state arrives, and then only the waiting text is shown.
        if (currentPlayer == -1 && currentMove == -1)
            backG.drawString(localstrings[0], 115, 25);
        else {
            backG.drawString(localstrings[1] + currentRound, 115, 25);
            backG.drawString(spielerName[currentPlayer], 115, 37);
        }
        if( currentMove>-1 && currentMove<rundenDesc.length )
            backG.drawString(rundenDesc[currentMove], 115, 49);

        // Spieler Standortanzeige
        for (int i = 0; i < anzSpieler; i++) {
            int ix = i / 2;
            int iy = i % 2;
            iy *= 196;
            ix *= 498;

            backG.setFont(fontDefault);
            backG.drawImage(verratImg[32+(gesinnung[i]&1)], ix, iy, this);

            // Schwarz Score
            backG.setColor(Color.black);
            backG.fillOval(ix + 86 + 2, iy + 0 + 6, 20, 20);
            backG.setColor(Color.gray);
            backG.fillOval(ix + 86, iy + 0 + 4, 20, 20);
            backG.setColor(Color.black);
            // Two-digit scores start 4 pixels further left to stay centred in the 20-pixel disc.
            int ox = score[i]>9 ? 4 : 0;
            backG.drawString("" + score[i], ix + 89 - ox + 4, iy + 15 + 4);

            // The counter is shown only when nonzero and one lower, so a stored 1 shows 0.
            int unter = (gesinnung[i]>>10) & 0x3F;
            if( unter>0 ) {
                // Schwarz
                backG.setColor(Color.black);
                backG.fillRect(ix + 86 + 2, iy + 78, 20, 20);
                backG.setColor(Color.gray);
                backG.fillRect(ix + 86, iy + 76, 20, 20);
                backG.setColor(Color.black);
                ox = unter>9 ? 4 : 0;
                backG.drawString("" + (unter-1), ix + 89 - ox + 4, iy + 91);
            }

            // Names of one character or less are skipped. Each name gets a dark copy offset by one
            // pixel as a shadow under its colour.
            if( spielerName[i].length()>1 ) {
                backG.drawString("" + spielerName[i], ix + 1+5, iy + 15+1);
                backG.setColor(col[i]);
                backG.drawString("" + spielerName[i], ix + 5, iy + 15);
            }

            // The own seat sees its real cards from meineKarten, packed 13 pixels apart with empty
            // slots skipped. Other seats see vers face-down backs 9 pixels apart.
            int vers = (gesinnung[i]>>1) & 7;
            int vc=0;
            if( iAmId==i ) {
                for( int v=0; v<5; v++ ) {
                    if( ((meineKarten>>(3*v))&7) != 0 ) {
                        backG.drawImage(verratImg[25+((meineKarten>>(3*v))&7)], ix + (vc++) * 13, iy + 104, 60, 92, this);
                    }                        
                }
            }
            else for( int v=0; v<vers; v++ ) {
                backG.drawImage(verratImg[25], ix + v*9, iy + 104, 60, 92, this);
            }
            // Move 5 shows the emblem for the konfliktOrt tile's bit 4 in the centre and each
            // player's revealed aktion card in their panel.
            if( currentMove==5 ) {
                backG.drawImage(verratImg[32+((land[konfliktOrt]>>4) & 1)], 249, 144, this);
                backG.drawImage(verratImg[18 + ((gesinnung[i]>>5) & 7)], ix + 52, iy + 104, 60, 92, this);
            }
            if( startspieler==i )
                backG.drawString(localstrings[2], ix + 5, iy + 34);
            if( stratege==i )
                backG.drawString(localstrings[3], ix + 5, iy + 54);

            // The building type preview appears only while building is still allowed, that is,
            // before three buildings are up.
            if( currentMove==4 && iAmPlaying && i==currentPlayer && !voll) {
                backG.drawImage(verratImg[34+toBuild], ix+4, iy+60, this);
            } 
        }

        //done Logo
        backG.drawImage(master.baseImage[0], 428, 352, this);
        backG.setColor(Color.white);


        // Both windows lay five 80-pixel cards in a 410x150 box and draw the close image exactly
        // where mouseDown tests for it. A slot value of 0 shows the first image of its set.
        if (selector == 1) {        // Aktionskarten (nebeneinander)
            backG.setColor(Color.black);
            backG.fillRect(selX, selY, 410, 150);
            for (int i = 0; i < 5; i++) {
                int w = (karten >> 3 * i) & 7;

                backG.drawImage(verratImg[18 + w], selX + 5 + 80 * i, selY + 5, this);
                backG.setColor(Color.white);
                if (((selected >> i) & 1) == 1)
                    backG.drawRect(selX + 5 + 80 * i, selY + 5, 79, 125);
            }
            backG.drawImage(verratImg[36], selX + 5 + 400 - 28, selY + 132, this);
        }
        if (selector == 2) {        // Versorgungskarten (nebeneinander)
            backG.setColor(Color.black);
            backG.fillRect(selX, selY, 410, 150);
            for (int i = 0; i < 5; i++) {
                int w = (karten >> 3 * i) & 7;

                backG.drawImage(verratImg[25 + w], selX + 5 + 80 * i, selY + 5, this);
                backG.setColor(Color.white);
                if (((selected >> i) & 1) == 1) {
                    backG.drawRect(selX + 5 + 80 * i, selY + 5, 79, 125);
                }
            }
            backG.drawImage(verratImg[36], selX + 5 + 400 - 28, selY + 132, this);
        }

        master.drawRest(g);
    }
}
