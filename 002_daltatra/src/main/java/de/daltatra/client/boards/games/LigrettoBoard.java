/*
 * Client board for a card game with up to six seats: it keeps a local copy of the table state,
 * draws it and turns mouse gestures into packed move messages. Server messages arrive through
 * getNioData, which the run loop drives, and replace the piles, open cards, hand, special cards
 * and scores in a fixed read order. A move starts in mouseDown, which records the source in from
 * and the grab offset in ceOffX/ceOffY. mouseDrag moves the card and mouseUp picks the target and
 * calls sendAction or sendHand. The gelegt flag lets only one move through until the next server
 * message clears it. paint draws everything into the master's offscreen buffer using design
 * coordinates for a 1220-pixel-wide layout, which co scales to the current width.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Client-Teil von Ligretto.
 *
 */
public class LigrettoBoard extends LocalPanel
        implements ClientPanel, Runnable
{

    private static final long serialVersionUID = 4198454148011775703L;
    /**
     * Number of seats; every per-player array below is sized by it and indexed by seat id.
     */
    final static int mitsp = 6;
    final static int pointslimit = 100;
    final static int feldbreite = 124;
    final static int feldhoehe = 152;
    final static int kartenbreite = 120;
    final static int kartenhoehe = 148;
    final static int okbreite = 66;
    /**
     * Source and target codes for moves: 0 Ligretto pile, 1-7 open slots, 8 hand, 9-32 special
     * cards, 33-38 player rows, 39 discard. They go into 6-bit fields in sendAction, so all stay
     * below 64.
     */
    final static int LIGO = 0;
    final static int OPEN_START = 1;
    final static int OPEN_END = 7;
    final static int HAND = 8;
    final static int SONDER_START = 9;
    final static int SONDER_END = 32;
    final static int SPIELER_START = 33;
    final static int SPIELER_END = 38;
    final static int MUELL = 39;
    /**
     * Start values only; calcCoord overwrites the OK and abort button geometry from the current
     * width.
     */
    int oky = 313;
    int okx = 320;

    int abx = 458;
    int aby = 361;
    int abbreite = 142;
    int abhoehe = 30;
    /**
     * Replaced in scalePics by fonts whose size scales with width/1220.
     */
    Font fontDefault = new Font("Helvetica", Font.BOLD, 22);
    Font smallFont = new Font("Helvetica", Font.BOLD, 21);
    Font cardFont = new Font("Helvetica", Font.BOLD, 160);
    Font countFont = new Font("Helvetica", Font.BOLD, 200);
    /**
     * Offscreen graphics used by paint; after each clipped draw paint fetches it again from master
     * instead of reusing the clipped object.
     */
    Graphics backG;
    /**
     * Scaled copies of ligrettoOrgImg; scalePics rebuilds this array with the same length, so the
     * initial size of 6 does not limit the image indices paint uses.
     */
    Image[] ligrettoImg = new Image[6];
    
    //urspruengliche Grafiken, werden in scalePics skaliert
    Image[] ligrettoOrgImg = new Image[6];    
    
    /**
     * Directory prefix for both the images and the sound pack.
     */
    final static String picsDir = "/new/";
    
    /**
     * Image order is fixed: paint and drawCard use these positions as indices into ligrettoImg,
     * e.g. 5-8 the four large colour strips, 9 the special strip, 10 the sound strip, 11-15 the
     * small strips, 16 the card back.
     */
    String imageNames[] = { "bg.jpg",           // Hintergrundbild
            
    						"Handkarten_Ligretto.png",   // Handkartenfeld Ligretto
            
    						"Handkarten_Speed.png",   // Handkartenfeld Speed
            
    						"Ligrettostapel.png",        // Ligretto-Stapelfeld
            
    						"Weiter.png",                // OK-Button
            
    						"Karten_blau.png",           // blaue Ligretto-Karten
            
    						"Karten_gelb.png",           // gelbe Ligretto-Karten
            
    						"Karten_rot.png",            // rote Ligretto-Karten
            
    						"Karten_gruen.png",          // gruene Ligretto-Karten
            
    						"Sonderkarten.png",          // Speed-Karten
            
    						"sounds.png",                // Speed-Ton-Karten
            
    						"Karten_blau_kl.png",        // blaue Ligretto-Karten klein
            
    						"Karten_gelb_kl.png",        // gelbe - klein
            
    						"Karten_rot_kl.png",         // rote  - klein
            
    						"Karten_gruen_kl.png",       // gruene - klein
            
    						"Sonderkarten_kl.png",       // Speed-Karten klein
            
    						"Rueckseite2.png",           // Kartenrueckseite
            
    						"Abbrechen.png",             // Abbruch-Button
            
    						"Fenster.png",               // Endsieger-Fenster
            
    						"2mal.png" };                // Sym. 2ende Handkartenschubkarte
    
    /**
     * Used instead of imageNames when altColors is set; localInit indexes both with the same i, so
     * the two arrays need the same length and order.
     */
    String imageNamesAlt[]={
			                 "bg.jpg",                // Hintergrundbild
       
    		                  "Handkarten_Ligretto.png", // Handkartenfeld Ligretto
       
    		                  "Handkarten_Speed.png",  // Handkartenfeld Speed
       
    		                  "Ligrettostapel.png",    // Ligretto-Stapelfeld
       
    		                  "Weiter.png",            // OK-Button
       
    		                  "Karten_blau.png",       // blaue Ligretto-Karten
       
    		                  "Karten_gelb.png",       // gelbe Ligretto-Karten
       
    		                  "Karten_rot.png",        // rote Ligretto-Karten
       
    		                  "Karten_gruen.png",      // gruene Ligretto-Karten
       
    		                  "Sonderkarten.png",      // Speed-Karten
       
    		                  "sounds.png",            // Speed-Ton-Karten
       
    		                  "Karten_blau_kl.png",    // blaue Ligretto-Karten klein
       
    		                  "Karten_gelb_kl.png",    // gelbe - klein
       
    		                  "Karten_rot_kl.png",     // rote  - klein
       
    		                  "Karten_gruen_kl.png",   // gruene - klein
       
    		                  "Sonderkarten_kl.png",   // Speed-Karten klein
       
    		                  "Rueckseite2.png",       // Kartenrueckseite
       
    		                  "Abbrechen.png",         // Abbruch-Button
       
    		                  "Fenster.png",           // Endsieger-Fenster
       
    		                  "2mal.png"               // Sym. 2ende Handkartenschubkarte


	};
    /**
     * Passed with picsDir to getSoundPack in localInit.
     */
    String soundNames[] = new String[] {
    								"0.wav",
    								"1.wav", "2.wav", "3.wav", 
    								"4.wav", "5.wav", "6.wav",
    								"7.wav" };

    /**
     * Has eight entries, but message 4700 fills only the first mitsp of them.
     */
    String spielerName[] = { " ", " ", " ", " ", " ", " ", " ", " " };
    /**
     * Loaded from local strings with prefix "p"; localStrings uses prefix "a". paint reads
     * localStrings entries 0, 4, 5, 8 and 9.
     */
    String phasentext[];  // 3

    String[] localStrings;  // 10

    /**
     * Screen positions of the 24 middle piles, a 4 by 6 grid indexed 6 * row + column.
     */
    int feldXY[][] = new int[24][2];
    /**
     * Screen positions of the local player's own slots, indexed by LIGO, 1-7 for open slots and
     * HAND.
     */
    int kartenXY[][] = new int[9][2];
    int ligretto[] = new int[mitsp];
    /**
     * Card code in each player's open slot, -1 for an empty slot; replaced whole by server
     * messages.
     */
    int offen[][] = new int[mitsp][3];
    /**
     * Hand card codes; the low 10 bits hold the card and the top entry is the one shown and
     * played.
     */
    IntVector hand;
    /**
     * Per middle pile, [0] is the colour index and [1] the value of the top card, unpacked from
     * the server's 6-bit fields.
     */
    int stapel[][] = new int[24][2];
    int ligrettoanzahl[] = new int[mitsp];
    boolean ligrettooffen[] = new boolean[mitsp];
    boolean stapeloffen[] = new boolean[24];
    /**
     * points is the running total shown in the player list; punkte holds two score columns per
     * player for the end window, and penalty is subtracted from their sum.
     */
    int points[] = new int[mitsp];
    int punkte[][] = new int[mitsp][2];
    int penalty[] = new int[mitsp];

    /**
     * Open special cards; each entry holds the card type in its low 10 bits and its sound index
     * above them.
     */
    IntVector actionKartenOpen = new IntVector();

    //2= stapelwechsel, 3=kaeak
    int actAktion[] = new int[mitsp];
    /**
     * Number of open slots each player uses; calcCoord places the hand field and OK button after
     * the last of them.
     */
    int openLimit[] = new int[mitsp];
    /**
     * How many hand cards handziehen moves on per click, per seat.
     */
    int blaetterStep[] = new int[6];

    /**
     * Owner seat of each of the eight sounds, 63 when no one owns it.
     */
    int soundBes[] = new int[8];
    boolean ok[] = new boolean[mitsp];
    boolean abbruch[] = new boolean[mitsp];
    /**
     * Counts full passes through the hand in handziehen; every server state message resets it.
     */
    int count = 0;
    int countdown = 0;

    boolean iAmPlaying = false;
    boolean playing = false;
    int anzSpieler = 0;
    /**
     * Seat of the local user, -1 while only watching; most input paths check it first.
     */
    int iAmId = -1;
    int currentRound = 0;
    int currentPlayer = -1;
    int phase = -1;  // -1 = nix; 0 = Spiel; 1 = Ende
    int selected = -1;

    //wird beim Legen auf true gesetzt, von sendAction und sendHand abgefragt
    boolean gelegt = false;
    boolean laufendesSpiel = false;
    boolean altColors = false;

    //wenn Speed mit spielen
    boolean speed = false;

    //Position Cards Element bei Drag and Drop
    int ceX = 100;
    int ceY = 100;
    /**
     * -1 means no card is being dragged; otherwise the grab point's offset inside the dragged
     * card.
     */
    int ceOffX = -1;
    int ceOffY = -1;
    /**
     * Source code of the dragged card (see the constants above), -1 for none. fromTyp and
     * fromSound hold the dragged special card's type and sound.
     */
    int from = -1;
    int fromTyp = -1;
    int fromSound = -1;

    Color darkgreen = new Color(12, 130, 70);
    /**
     * Colour of each seat's name in the player list.
     */
    Color col[] = { darkgreen, Color.blue, Color.yellow, Color.red,
            Color.magenta, Color.orange
    };

    /**
     * Width at the last scalePics run; 0 forces the next call to rescale.
     */
    int oldSize = 0;

    /**
     * True while paint is rescaling, so a paint arriving in that time only shows the waiting
     * screen.
     */
    boolean scaling;

    /**
     * Sets up coordinates before any seat is known, where calcCoord assumes three open slots, and
     * allocates the hand. The "Altcolors" parameter set to "on", in any case and with surrounding
     * blanks, switches localInit to imageNamesAlt; any exception leaves altColors false.
     */
    public void construct(Client master)
    {
        super.construct(master);
        calcCoord();
        
        hand=new IntVector(27);

        try
        {
            String alt = master.med.getParameter("Altcolors");
            
            if (alt != null && alt.trim().equalsIgnoreCase("on"))
            {
                altColors = true;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Only mode 0 is supported.
     */
    public boolean hasMode(int mode)
    {
        if (mode == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Converts the fixed 1220-wide layout to pixels with co. At width 1220, pile 7 (row 1, column
     * 1) lands at (128, 156), and with three open slots the hand sits at 137 + 2 * 124 + 216 = 601
     * and the OK button at 515. It has to run again whenever the width, iAmId or openLimit
     * changes, which getNioData and scalePics do.
     */
    public void calcCoord()
    {
        int j;
        
        for (j = 0; j < 4; j++)
        {
            for (int i = 0; i < 6; i++)
            {
                feldXY[6 * j + i][0] = co(4) + i * co(feldbreite);
                feldXY[6 * j + i][1] = co(4) + j * co(feldhoehe);
            }
        }
        
        for (int i = 0; i < 7; i++)
        {
            kartenXY[i + 1][0] = co(137) + i * co(kartenbreite + 4);
            kartenXY[i + 1][1] = co(628);
        }
        
        kartenXY[LIGO][0] = co(5);
        kartenXY[LIGO][1] = co(628);
        // Indexes kartenXY by the seat's open-slot count, so the hand follows the last used open
        // slot; with no seat yet, slot 3 is used.
        kartenXY[HAND][0] = kartenXY[iAmId > -1 ? openLimit[iAmId] : 3][0]
                + co(7 + 209);
        kartenXY[HAND][1] = co(628);
        oky = co(648);
        okx = kartenXY[iAmId > -1 ? openLimit[iAmId] : 3][0] + co(130);
        abx = co(1110);
        aby = co(530);
        abbreite = co(92);
        abhoehe = co(23);
    }

    /**
     * Rebuilds the scaled images and fonts only when the width has changed. Example: a width of
     * 915 gives scale 0.75, so the default font becomes 16 point and the card font 120. It is
     * synchronized, and oldSize is set only at the end, so a rescale that throws is tried again on
     * the next paint.
     */
    public synchronized void scalePics()
    {
        if (oldSize == myWidth())
        {
            return;
        }
        
        double scale = (double) myWidth() / 1220;
        ligrettoImg = new Image[ligrettoOrgImg.length];
        
        for (int i = 0; i < ligrettoOrgImg.length; i++)
        {
            ligrettoImg[i] = getScaledInstance(ligrettoOrgImg[i], scale);
        }

        fontDefault = new Font("Helvetica", Font.BOLD, (int) (22 * scale));
        cardFont = new Font("Helvetica", Font.BOLD, (int) (160 * scale));
        smallFont = new Font("Helvetica", Font.BOLD, (int) (21 * scale));
        countFont = new Font("Helvetica", Font.BOLD, (int) (200 * scale));
        
        calcCoord();
        
        System.err.println("scale=" + scale + " myWidth()=" + myWidth()
                + " ligrettoImg[0]=" + ligrettoImg[0].getWidth(null));
        
        oldSize = myWidth();
        scaling = false;
    }

    /**
     * Loads the strings, then every image through one MediaTracker ID and waits until all of them
     * are done. Any exception while loading is swallowed, so missing images show up only later
     * when drawn. Resetting oldSize makes scalePics run in any case, and the result is whatever
     * getSoundPack returns.
     */
    protected boolean localInit()
    {
        localStrings = getStringsLocal("a", 10);
        phasentext = getStringsLocal("p", 3);  // 3

        MediaTracker tracker = new MediaTracker(this);

        try
        {
            ligrettoOrgImg = new Image[imageNames.length];

            for (int i = 0; i < imageNames.length; i++)
            {
                ligrettoOrgImg[i] = getImageLocal(picsDir + (altColors ? imageNamesAlt[i] : imageNames[i]) );
                
                tracker.addImage(ligrettoOrgImg[i], 5);
            }
            // checkID with true starts loading the images; waitForID then blocks until they have
            // all finished.
            tracker.checkID(5, true);
            tracker.waitForID(5);
        }
        catch (Exception ex)
        {
        }
        
        oldSize = 0;
        scalePics();
        return getSoundPack(picsDir, soundNames);
    }

    /**
     * Polls incoming data in 100-unit steps until the inherited quit flag is set.
     */
    public void run()
    {
        while (!quit)
        {
            handleNioData(100);
        }
    }

    /**
     * Reads each message's fields from dat.v strictly in order through index, so the order here
     * must match the sender exactly. Whatever the type, gelegt is cleared afterwards, which lets
     * the next move be sent.
     */
    public void getNioData(int typ, Data dat)
    {
        int index = 0;

        switch (typ)
        {
        // Full game state; it replaces the whole table and recalculates coordinates, since
        // openLimit may have changed.
        case 4700:          //Game-Data
        {
            for (int i = 0; i < mitsp; i++)
            {
                spielerName[i] = (String) dat.v.elementAt(index++);
            }
            
            currentRound = ((Integer) dat.v.elementAt(index++)).intValue();
            phase = ((Integer) dat.v.elementAt(index++)).intValue();
            iAmId = ((Integer) dat.v.elementAt(index++)).intValue();
            currentPlayer = ((Integer) dat.v.elementAt(index++)).intValue();
            laufendesSpiel = ((Boolean) dat.v.elementAt(index++)).booleanValue();
            
            offen = (int[][]) dat.v.elementAt(index++);
            ligrettoanzahl = (int[]) dat.v.elementAt(index++);
            ligrettooffen = (boolean[]) dat.v.elementAt(index++);
            stapeloffen = (boolean[]) dat.v.elementAt(index++);
            
            int[] h;
            h = (int[]) dat.v.elementAt(index++);
            
            // Each pile arrives as one int: colour in bits 0-5 and value in bits 6-11. Example:
            // 642 = 10 * 64 + 2 gives colour 2 and value 10.
            for (int i = 0; i < 24; i++)
            {
                stapel[i][0] = (h[i]) & 63;
                stapel[i][1] = (h[i] >> 6) & 63;
            }
            ligretto = (int[]) dat.v.elementAt(index++);
            ok = (boolean[]) dat.v.elementAt(index++);
            abbruch = (boolean[]) dat.v.elementAt(index++);
            speed = ((Boolean) dat.v.elementAt(index++)).booleanValue();
            openLimit = (int[]) dat.v.elementAt(index++);
            blaetterStep = (int[]) dat.v.elementAt(index++);
            count = 0;
            calcCoord();
        }
        break;

        // Score update: seat count, own seat, phase, the points column, two punkte per player, ok
        // flags, penalties and sound owners.
        case 4701:          //Points
        {
            anzSpieler = ((Integer) dat.v.elementAt(index++)).intValue();
            iAmId = ((Integer) dat.v.elementAt(index++)).intValue();
            phase = ((Integer) dat.v.elementAt(index++)).intValue();
            
            for (int i = 0; i < mitsp; i++)
            {
                points[i] = ((Integer) dat.v.elementAt(index++)).intValue();
            }
            
            for (int i = 0; i < mitsp; i++)
            {
                punkte[i][0] = ((Integer) dat.v.elementAt(index++)).intValue();
                punkte[i][1] = ((Integer) dat.v.elementAt(index++)).intValue();
            }
            
            for (int i = 0; i < mitsp; i++)
            {
                ok[i] = ((Boolean) dat.v.elementAt(index++)).booleanValue();
            }
            penalty = (int[]) dat.v.elementAt(index++);
            
            soundBes = (int[]) dat.v.elementAt(index++);          //sound belegung
        }
        break;

        case 4702:          // neue Hand
        {
            // Spectators ignore hand data.
            if (iAmId > -1)
            {
                hand = (IntVector) dat.v.elementAt(index++);
            }
        }
        break;

        // The first value is read only to advance index; a countdown above zero makes paint show
        // the countdown overlay.
        case 4703:          // Timer-Data
        {
            ((Integer) dat.v.elementAt(index++)).intValue();
            countdown = ((Integer) dat.v.elementAt(index++)).intValue();
        }
        break;

        case 4704:          // Paaschen
        {
            for (int i = 0; i < mitsp; i++)
            {
                ok[i] = ((Boolean) dat.v.elementAt(index++)).booleanValue();
            }
            penalty = (int[]) dat.v.elementAt(index++);
            
            // In the end phase, any pending drag source is dropped.
            if (phase == 1)
            {
                from = -1;
            }
        }
        break;

        case 4705:          // Abbruch
        {
            for (int i = 0; i < mitsp; i++)
            {
                abbruch[i] = ((Boolean) dat.v.elementAt(index++)).booleanValue();
            }
            
            if (phase == 1)
            {
                from = -1;
            }
        }
        break;

        // New special cards can change openLimit, so coordinates are recalculated.
        case 4706:          // Aktionskarten
        {
            
            actionKartenOpen = (IntVector) dat.v.elementAt(index++);
            openLimit = (int[]) dat.v.elementAt(index++);
            blaetterStep = (int[]) dat.v.elementAt(index++);
            
            if (phase == 1)
            {
                from = -1;
            }
            calcCoord();
        }
        break;

        // State after a move; unlike 4700 it also brings actAktion and penalties but no names or
        // flags.
        case 4710:          // move alles
        {
            offen = (int[][]) dat.v.elementAt(index++);
            ligrettoanzahl = (int[]) dat.v.elementAt(index++);
            ligrettooffen = (boolean[]) dat.v.elementAt(index++);
            stapeloffen = (boolean[]) dat.v.elementAt(index++);
            
            int[] h;
            h = (int[]) dat.v.elementAt(index++);
            
            for (int i = 0; i < 24; i++)
            {
                stapel[i][0] = (h[i]) & 63;
                stapel[i][1] = (h[i] >> 6) & 63;
            }
            ligretto = (int[]) dat.v.elementAt(index++);
            penalty = (int[]) dat.v.elementAt(index++);                     //5

            actAktion = (int[]) dat.v.elementAt(index++);          //6
            
            // An optional trailing pair (player, played hand card) is read only when at least two
            // more elements remain. If the local player played that card from hand, it is removed
            // here rather than waiting for a new hand.
            if (dat.v.size() > index + 1)
            {
                int curPl = ((Integer) dat.v.elementAt(index++)).intValue();
                int handGelegt = ((Integer) dat.v.elementAt(index++)).intValue();
                
                if (iAmId == curPl && handGelegt > -1 )
                {
                    if (hand.contains(handGelegt)) hand.removeElement(handGelegt);
                }
            }
            
            count = 0;
        }
        break;
        }

        // Placed after the switch, so any message, even of an unknown type, unblocks sending.
        gelegt = false;

        // Outside a running game only the drag source is cleared and nothing is repainted.
        if (!laufendesSpiel)
        {
            from = -1;
        }
        else
        {
            repaint();
        }
    } // ende getNioData

    public void setBoard()
    {
        repaint();
    }

    /**
     * Shorthand with target type 0.
     */
    public synchronized void sendAction(int act, int from, int to)
    {
        sendAction(act, from, to, 0);
    }

    /**
     * Packs the move into one int: action from bit 27 up, source in bits 0-5, target in bits 6-11
     * and target type from bit 12. Negative fields are left as zero. Example: act 1, from 2, to 13
     * gives 134217728 + 2 + 832 = 134218562. Nothing is sent while gelegt is set, so the first
     * move after a server message is the only one.
     */
    public synchronized void sendAction(int act, int from, int to, int toTyp)
    {
        if (gelegt)
        {
            return;
        }
        Data dat = master.makeData(4700);

        int ft = (act << 27);
        if (from > -1)
        {
            ft |= from;
        }
        
        if (to > -1)
        {
            ft |= (to << 6);
        }
        
        if (toTyp > -1)
        {
            ft |= (toTyp << 12);
        }
        
        dat.v.addElement(new Integer(ft));
        master.sendDataObject(dat);
        gelegt = true;
    }

    /**
     * Sends action 7 with the target pile in bits 0-5 and the whole top hand code, sound bits
     * included, from bit 6. mouseDown sets from to HAND only when the hand is not empty, which is
     * what makes elementAt(0) valid here.
     */
    public synchronized void sendHand(int to)
    {
        if (gelegt)
        {
            return;
        }
        Data dat = master.makeData(4700);

        int ft = (7 << 27);
        ft |= to;
        ft |= (((Integer)hand.elementAt(0)).intValue()<< 6);
        dat.v.addElement(new Integer(ft));
        master.sendDataObject(dat);
        gelegt = true;
    }

    /**
     * Pages through the hand locally with no message: it rotates by blaetterStep when the hand is
     * longer than the step and by one otherwise, which expects a positive step for the local seat.
     * If the size divides evenly, one extra shift of one follows each full pass, so a later pass
     * shows other cards. Example: 6 cards, step 2, so after the third click count reaches 3 and
     * the extra shift runs.
     */
    public void handziehen()
    {
//    	X blaetter speed
        if (hand.size() > blaetterStep[iAmId])
        {
            hand.cyclicshift(0, hand.size(), -blaetterStep[iAmId]);
        }
        else
        {
            hand.cyclicshift(0, hand.size(), 1);
        }
        
        if (hand.size() % blaetterStep[iAmId] == 0)
        {
            count++;
            if (count == hand.size()/blaetterStep[iAmId])
            {
                hand.cyclicshift(0, hand.size(), -1);
                count = 0;
            }
        }else{
            count = 0;
        }
    }

    public boolean mouseDrag(Event ev, int x, int y)
    {
        // The master's overlay gets the event first and consumes it when it handles it.
        if (master.to.mouseDrag(x, y))
        {
            repaint();
            return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        
        // Keeps the grab offset, so the card moves with the pointer and does not jump to its
        // corner.
        if (phase == 0 && ceOffX > -1)
        {
            ceX = x - ceOffX;
            ceY = y - ceOffY;
            repaint();
        }
        return true;
    }

    /**
     * Finishes a drag by hit-testing the drop zones in turn. Several zones can match one drop, but
     * gelegt lets only the first send through. The drag always ends here, even when nothing was
     * sent.
     */
    public boolean mouseUp(Event ev, int x, int y)
    {
        x = master.convert(x);
        y = master.convert(y);
        
        int i, j;
        
        if (phase == 0 && ceOffX > -1 && iAmId > -1)
        {
            //check open1,2,3
            for (i = 1; i <= openLimit[iAmId]; i++)
            {
                if (x > kartenXY[i][0]
                           && x < kartenXY[i][0] + co(feldbreite)
                           && y > kartenXY[i][1]
                           && offen[iAmId][i - 1] == -1 
                           && from==LIGO)
                {
                    sendAction(4, from, i);
                }
            }
            
            //check stacks
            for (i = 0; i < 4; i++)
            {
                for (j = 0; j < 6; j++)
                {
                    if (x > feldXY[i * 6 + j][0]
                           && x < feldXY[i * 6 + j][0] + co(feldbreite)
                           && y > feldXY[i * 6 + j][1]
                           && y < feldXY[i * 6 + j][1] + co(feldhoehe) )
                    {
                        if (from > -1 && from <= HAND)
                        {
                            if (from == HAND)
                            {
                            	sendHand(i * 6 + j);
                            }else{
                                sendAction(1, from, i * 6 + j);
                            }
                        }
                        
                        if (from >= SONDER_START && from <= SONDER_END && fromTyp==1)
                        {
                        	//Sonderkarte mit Ton als Aktion 11 auf den Stapel
                            sendAction(11, from, i * 6 + j, fromTyp|fromSound<<3);
                        }
                    }
                }
            }

            //check nimm
            System.err.println("actAktion[iAmId]=" + actAktion[iAmId] + "y="
                    + y + " x=" + x + " from=" + from);
            
            // With no pending action, a special card dropped in the lower right area is sent as
            // action 10 with type and sound in the target field.
            if (actAktion[iAmId] == 0 && x > co(748) && y > co(530)
                    && from >= SONDER_START && from <= SONDER_END)
            {
                //ist Sonderkarte als Taste
                sendAction(10, from, fromTyp|(fromSound<<3));
            }
            
            //check aendere stapelmitte (Stapelwechsel)
            if (actAktion[iAmId] == 2 && x > co(870) && y < co(455)
                    && from == LIGO)
            {
                sendAction(9, from, SPIELER_START + y / co(74));
            }
            
            //check kaeak
            if (actAktion[iAmId] == 3 && x > co(808) && x < co(988)
                    && y > co(530) && y < kartenXY[LIGO][1] && from > -1
                    && from <= OPEN_END)
            {
                sendAction(8, from, MUELL);
            }

            ceOffX = -1;
            from = -1;
            
            repaint();
            return false;
        }
        return false;
    }

    /**
     * Starts drags and sends click actions. During play it checks the abort button, the OK button,
     * the open middle piles, open slots, the Ligretto pile, the hand and the special cards; in the
     * end phase it checks only OK. Right-button clicks are ignored after the overlay has had its
     * chance.
     */
    public boolean mouseDown(Event ev, int x, int y)
    {
        if (master.to.mouseDown(x, y))
        {
            repaint();
            return true;
        }
        
        //rechte Maustaste ignorieren
        if ((ev.modifiers & Event.META_MASK) == Event.META_MASK)
        {
            return false;
        }

        x = master.convert(x);
        y = master.convert(y);
        int i, j;
        
        if (iAmId > -1 && phase == 0)
        {
            if (x > abx && x < abx + abbreite && y > aby && y < aby + abhoehe)
            //Abbrechen
            {
                sendAction(2, 0, 0);
            }
            
            // The OK button only pages the hand locally through handziehen.
            if (x > okx && x < okx + co(okbreite) && y > oky)
            //hand ziehen
            {
                handziehen();
            }
            
            for (i = 0; i < 4; i++)
            {
                for (j = 0; j < 6; j++)
                {
                    // Clicking an open middle pile while nothing is dragged sends action 5 with
                    // that pile's index.
                    if (x > feldXY[i * 6 + j][0]
                           && x < feldXY[i * 6 + j][0] + co(feldbreite)
                           && y > feldXY[i * 6 + j][1]
                           && y < feldXY[i * 6 + j][1] + co(feldhoehe)
                           && from == -1 && stapeloffen[i * 6 + j] )
                    {
                        sendAction(5, i * 6 + j, -1);
                    }
                }
            }

            for (i = 1; i <= openLimit[iAmId]; i++)
            {
                if (x > kartenXY[i][0]
                           && x < kartenXY[i][0] + co(feldbreite)
                           && y > kartenXY[i][1]
                )
                {
                    // Starts a drag only from an occupied slot; a hit that cannot start one
                    // cancels the drag offset.
                    if ( offen[iAmId][i - 1] > -1 && from == -1)
                    {
                        from = OPEN_START + i - 1;
                        ceX = kartenXY[i][0];
                        ceY = kartenXY[i][1];
                        ceOffX = x - ceX;
                        ceOffY = y - ceY;
                    }
                    else
                    {
                        ceOffX = -1;
                    }
                }
            }

            //check ligretto
            if (x > kartenXY[LIGO][0]
                       && x < kartenXY[LIGO][0] + co(feldbreite)
                       && y > kartenXY[LIGO][1])
            {
                if (ligrettooffen[iAmId] && from == -1)
                {
                    from = LIGO;
                    ceX = kartenXY[LIGO][0];
                    ceY = kartenXY[LIGO][1];
                    ceOffX = x - ceX;
                    ceOffY = y - ceY;
                }
                else
                {
                    ceOffX = -1;
                }
                // A click on the Ligretto field while its top card is hidden asks the server with
                // action 3.
                if (!ligrettooffen[iAmId])
                {
                    sendAction(3, -1, -1);
                }
            }

            //check hand0
            if (x > kartenXY[HAND][0]
                       && x < kartenXY[HAND][0] + co(feldbreite)
                       && y > kartenXY[HAND][1])
            {
                // The hand can be dragged only when it holds cards, which sendHand relies on.
                if (from == -1 && hand.size() > 0)
                {
                    from = HAND;
                    ceX = kartenXY[HAND][0];
                    ceY = kartenXY[HAND][1];
                    ceOffX = x - ceX;
                    ceOffY = y - ceY;
                }
                else
                {
                    ceOffX = -1;
                }
            }

            if (speed)
            {
                // At most six special cards are hit-tested. They are stacked half a card apart, so
                // card 0 takes y 0-148 and card i the strip 148 + (i - 1) * 74 to 148 + i * 74.
                // Example: card 2 is hit at y 222-296.
                int start = actionKartenOpen.size() - 1;
                if (start > mitsp - 1) start = mitsp - 1; //6
                
                for (i = start; i > -1; i--)
                {
                    if (x > co(748) && x < co(748) + co(kartenbreite)
                            && y > co(i == 0 ? 0 : kartenhoehe + (i - 1) * kartenhoehe / 2)
                            && y < co(i == 0 ? kartenhoehe : kartenhoehe + i * kartenhoehe / 2))
                    {
                        if (from == -1)
                        {
                            from = SONDER_START + i;
                            // from - SONDER_START equals i. The low 10 bits of the entry are the
                            // card type, and the bits above are its sound. Example: 3075 gives
                            // type 3 and sound 3.
                            fromTyp = ((Integer) actionKartenOpen.elementAt(from - SONDER_START)) .intValue() & 0x03ff; //10 bit
                            fromSound = ((Integer) actionKartenOpen.elementAt(from - SONDER_START)) .intValue() >> 10;
                            ceX = co(748);
                            // Matches the y where paint draws card i, i * 74 in layout units.
                            ceY = co(i * kartenhoehe / 2);
                            ceOffX = x - ceX;
                            ceOffY = y - ceY;
                        }
                        else
                        {
                            ceOffX = -1;
                        }
                    }
                }
                
                if (actAktion[iAmId] == 2)
                {
                    i = actAktion[iAmId];
                }
            }
        }
        // In the end phase a click cancels any drag, and the OK button sends action 6.
        if (iAmId > -1 && phase == 1)
        {
            if (ceOffX > -1)
            {
                ceOffX = -1;
                from = -1;
            }

            if (x > okx && x < okx + co(okbreite) && y > oky)
            // mit mir weiterspielen
            {
                sendAction(6, -1, -1);
            }
        }
        repaint();
        
        // The top-left 40-unit corner sends leave in every phase and for spectators too.
        if (x > 0 && x < co(40) && y < co(40))
        {
            master.sendLeave();
        }
        return false;
    }

    // local methods

    public int[] card(int wert)
    {
        int zahl[] = new int[2];
        zahl[0] = wert;
        zahl[1] = 0;
        
        if (wert == 50)
        {
            return new int[] { 2, 50 };
        }
        
        while (zahl[0] > 10)
        {
            zahl[1]++;
            zahl[0] = zahl[0] - 10;
        }
        
        return zahl;
    }

    /**
     * Picks the strip image only; the caller passes x already shifted left by (face - 1) card
     * widths and sets a clip, so exactly one card of the strip shows.
     */
    public void drawCard(Graphics backG, int[] card, int x, int y, boolean klein)
    {
        if (card[1] == 50)
        {
            backG.drawImage(ligrettoImg[klein ? 15 : 9], x, y, this);
        }
        else
        {
            backG.drawImage(ligrettoImg[card[1] + (klein ? 11 : 5)], x, y, this);
        }
    }

    /**
     * Floating-point form of co, for fractional offsets such as 40.3 units; it truncates only
     * after scaling.
     */
    public int cod(double wert)
    {
        return (int) (wert * myWidth() / 1220);
    }

    /**
     * Scales a layout value to the current width with integer arithmetic, multiplying first.
     * Example: width 915 gives co(124) = 113460 / 1220 = 93.
     */
    public int co(int wert)
    {
        return wert * myWidth() / 1220;
    }

    /**
     * Scales against a width of 915, so results are 4/3 of co; the end window uses it. At width
     * 915, coBig(36) = 36.
     */
    public int coBig(int wert)
    {
        return wert * myWidth() / (1220 - 305);
    }

    public void paint(Graphics g)
    {
        // While a rescale is pending or running, shows a waiting screen with localStrings[0]
        // centred. It returns only if the width already matches, i.e. another paint is
        // mid-rescale; otherwise it goes on to rescale and draw.
        if (scaling || oldSize != myWidth())
        {
            Graphics gl = master.getOffScreenGraphics();
            gl.setColor(Color.black);
            gl.fillRect(0, 0, myWidth(), myHeight());
            gl.setColor(Color.white);
            FontMetrics fm = gl.getFontMetrics(fontDefault);
            gl.drawString(localStrings[0], (myWidth() / 2
                    - fm.stringWidth(localStrings[0]) / 2), myHeight() / 2);
            master.drawRest(g);
            
            if (oldSize == myWidth()) return;
        }
        
        scaling = true;
        scalePics();
        scaling = false;
        
        int i, j;
        int[] cardInfo = new int[2];

        //	Common standards
        backG = master.getOffScreenGraphics();
        backG.setColor(Color.white);
        backG.setFont(fontDefault);

        backG.drawImage(ligrettoImg[0], 0, 0, this);

        // Spectators are drawn with three open slots.
        int anz = iAmId > -1 ? openLimit[iAmId] : 3;

        // Clips the Ligretto field image to the used slots: with 3 slots the width is 138 + 372 -
        // 2 = 508 units.
        backG.clipRect(0, co(626),
                      co(138 + anz * feldbreite - 2), co(156));
        
        backG.drawImage(ligrettoImg[3], 0, co(626), this);  // Stapelfeld fuer Ligretto
        
        backG = master.getOffScreenGraphics();

        int handX = kartenXY[HAND][0];
        backG.drawImage(ligrettoImg[2], kartenXY[HAND][0], kartenXY[HAND][1], this);

        backG.drawImage(ligrettoImg[4], okx, oky, this);  // Weiter-Button Ligretto
        
        if (speed && iAmId > -1 && blaetterStep[iAmId] == 2)
        {
            backG.drawImage(ligrettoImg[19], okx + co(24), oky + co(64), this);  // 2mal-Button Ligretto
        }

        FontMetrics fm = backG.getFontMetrics(fontDefault);
        FontMetrics fmkl = backG.getFontMetrics(smallFont);

        // Player list on the right, one row every 74 units. A seat's name gets the localStrings[8]
        // prefix when it aborts during play or confirms in the end phase. Names wider than 190
        // units go through drawSizedString.
        for (i = 0; i < anzSpieler; i++)
        {
        	//wenn sitzt (und vielleicht noch nicht verbunden)
            if (spielerName != null  && spielerName[i] != null && spielerName[i].length() > 0)
            {
                backG.setColor(col[i]);
                backG.setFont(fontDefault);
                String str = spielerName[i];
                
                if ((phase == 0 && abbruch[i]) || phase == 1 && ok[i])
                {
                	//Markierung
                    str = new StringBuffer( String.valueOf(localStrings[8]) ).append(str).toString();
                }
            
                int naWi = fm.stringWidth(str);
                
                if (naWi > co(190))
                {
                    drawSizedString(backG, str, co(970), co(22) + i * co(74), co(190));
                }
                else
                {
                    backG.drawString(str, co(970), co(22) + i * co(74));
                }

                // Points are right-aligned at x 1215.
                backG.drawString(((Integer) points[i]).toString(),
                        co(1215) - fm.stringWidth(((Integer) points[i]) .toString()),
                        co(22) + i * co(74));

                if (laufendesSpiel && phase > -1 )
                {
                    drawSizedString(backG, localStrings[4] + ligrettoanzahl[i] , co(876),
                            co(22) + i * co(74), co(88));
                    
                    // Small Ligretto card: the small strip advances 40.5 units per card, so the
                    // strip is shifted by (face - 1) * 40.5 and clipped to one card.
                    if (ligrettooffen[i])
                    {
                        cardInfo = card(ligretto[i]);
                        backG.clipRect(co(876),
                                co(28) + i * co(74), co(405) / 10, co(50));
                        drawCard(backG, cardInfo, co(876)
                                        - (cardInfo[0] - 1)
                                        * co(405) / 10, co(28) + i
                                        * co(74), true);
                        backG = master.getOffScreenGraphics();
                    }

                    // Small open cards follow to the right, one every 40.3 units plus a 2-unit
                    // gap, with the same shift-and-clip method.
                    for (j = 1; j < openLimit[i] + 1; j++)
                    {
                        if (offen[i][j - 1] > -1)
                        {
                            cardInfo = card(offen[i][j - 1]);
                           
                            backG.clipRect(
                                        co(880)
                                        + cod(j * 403.0 / 10.0 + 2.0), // + Abst 2 horizontal
                                        co(28) + i * co(74),
                                        cod(40.0), co(50));
                            drawCard(backG, cardInfo, co(880)
                                            - cod(((cardInfo[0] - 1) * 403.0 - j * 405) / 10.0),
                                    co(28) + i * co(74), true);
                            backG = master.getOffScreenGraphics();
                           
                        }
                    }
                }
            }
        }

        // a counts unowned sounds and b the local player's, each drawn in a 50-unit cell from the
        // right edge; d counts small badges per owner row.
        if (speed)
        {
            int a = 1;
            int b = 1;
        
            int d[] = new int[6];  // d: Anzahl bereits gezeichneter Kartentoene je Spieler
            
            for (i = 0; i < soundBes.length; i++)
            {
                if (soundBes[i] == 63)      // kein Besitzer des Kartentons
                {
                    // Shifting the strip by (i + a) * 50 puts sound i into the clipped cell at
                    // 1220 - a * 50. Example: i 2, a 1 draws at 1070, so cell 2 appears at 1170.
                    backG.clipRect(co(1220 - a * 50), co(460), co(50), co(69));
                    backG.drawImage(ligrettoImg[10], co(1220 - (i + a) * 50),
                            co(460), this);
                    backG = master.getOffScreenGraphics();
                    a++;
                }
                else
                {
                    // Owned sounds are shrunk from their 50 by 69 source cell to a 14 by 24 badge
                    // on the owner's row, 16 units apart, moving left.
                    backG.drawImage(ligrettoImg[10],
                            co(1170 - d[soundBes[i]] * 16), co(soundBes[i] * 74),
                            co(1170 - d[soundBes[i]] * 16 + 14), co(soundBes[i] * 74 + 24),
                            co(i * 50), co(0), co((i + 1) * 50), co(69),
                            this); // x=50
                    d[soundBes[i]]++;
                }

                // Sounds owned by the local player are also shown full size in a row at y 555.
                if (iAmId > -1 && soundBes[i] == iAmId)
                {
                    backG.clipRect(co(1220 - b * 50), co(555), co(50), co(63));
                    backG.drawImage(ligrettoImg[10], co(1220 - (i + b)
                            * 50), co(555), this);
                    backG = master.getOffScreenGraphics();
                    b++;
                }
            }
        }

        if (iAmId > -1)
        {
            if (ligrettooffen[iAmId])
            {
                // Large cards shift by (face - 1) * 120. Example: code 27 is {7, 2}, so strip 7
                // moves left 720 units and its seventh card fills the clip.
                cardInfo = card(ligretto[iAmId]);
                backG.clipRect(co(4), co(628), co(kartenbreite),
                        co(kartenhoehe));
                drawCard(backG, cardInfo, co(4)
                                - co((cardInfo[0] - 1)
                                                * kartenbreite), co(628), false);
                backG = master.getOffScreenGraphics();
            }

            for (i = 0; i < anz; i++)
            {
                if (offen[iAmId][i] > -1)
                {
                    cardInfo = card(offen[iAmId][i]);
                    backG.clipRect(
                            co(138 + i * feldbreite),
                            co(628), co(kartenbreite),
                            co(kartenhoehe));
                    
                    //x-=(w-1)*120
                    drawCard(backG, cardInfo, co(138 + i * feldbreite) -
                            co((cardInfo[0] - 1) * kartenbreite), co(628), false);
                    backG = master.getOffScreenGraphics();
                }
            }

            if (hand.size() > 0)
            {
                // Only the low 10 bits are the card; the bits above are cut off before card splits
                // it.
                cardInfo = card(((Integer)hand.elementAt(0)).intValue() & 0x03ff);
                backG.clipRect(
                        handX ,
                        co(628), co(kartenbreite), co(kartenhoehe));
                
                drawCard(backG, cardInfo, handX - co((cardInfo[0]
                                                                - 1 )
                                * kartenbreite),
                                co(628), false);
                backG = master.getOffScreenGraphics();
            }

            if (speed)      // zeichne Actions
            {
                // A pending action shows the matching special-card face (source x 240-360 for 2,
                // 480-600 for 3) shrunk into a 60 by 74 box.
                if (actAktion[iAmId] == 2)
                {
                    backG.drawImage(ligrettoImg[9], co(868), co(530),
                            co(928), co(604), co(240), co(0), co(360),
                            co(kartenhoehe), this);
                }
                
                if (actAktion[iAmId] == 3)
                {
                    backG.drawImage(ligrettoImg[9], co(868), co(530),
                            co(928), co(604), co(480), co(0), co(600),
                            co(kartenhoehe), this);
                }
            }
        }

        if (phase > -1)
        {
            backG.setColor(Color.black);

            for (i = 0; i < 4; i++)
            {
                for (j = 0; j < 6; j++)
                {
                    // An open pile with a card shows it from its colour strip at index colour + 5;
                    // a closed pile whose value is 10 shows the card back.
                    if (stapel[i * 6 + j][1] > 0 && stapeloffen[i * 6 + j])
                    {
                        backG.clipRect(feldXY[i * 6 + j][0],
                                feldXY[i * 6 + j][1], co(kartenbreite),
                                co(kartenhoehe));
                        backG.drawImage(ligrettoImg[stapel[i * 6 + j][0] + 5],
                                feldXY[i * 6 + j][0] - co((stapel[i * 6 + j][1] - 1)
                                                          * kartenbreite), feldXY[i * 6 + j][1], this);
                        backG = master.getOffScreenGraphics();
                    }
                    
                    if (stapel[i * 6 + j][1] == 10 && !stapeloffen[i * 6 + j]) // verdeckter Stapel
                    {
                        backG.drawImage(ligrettoImg[16], feldXY[i * 6 + j][0],
                                feldXY[i * 6 + j][1], this);
                    }
                }
            }

            if (speed)      // zeichne Actionskarten
            {
                // Cards are drawn from the highest index down, so card 0, drawn last, lies on top;
                // this matches the hit zones in mouseDown.
                int start = actionKartenOpen.size() - 1;
                
                if (start > mitsp - 1) start = mitsp - 1;      // 6
                
                for (i = start; i > -1; i--)
                {
                    backG.clipRect(co(748), co(i * kartenhoehe / 2),
                            co(kartenbreite), co(kartenhoehe));
                    int card =((Integer) actionKartenOpen.elementAt(i)).intValue(); 
                    int sound = card >> 10;
                    card &= 0x03ff; // 10 bit
                    backG.drawImage(ligrettoImg[9], co(748 - card * kartenbreite), co(i
                            * kartenhoehe / 2), this);
                    // The sound badge of each special card sits at x 818; shifting the sound strip
                    // by sound * 50 brings that sound's cell there.
                    backG.clipRect(co(818), co(i * kartenhoehe / 2 + 85), co(50), co(63));
                    
                    backG.drawImage(ligrettoImg[10], co(748 - sound * 50 + 70), co(i
                                    * kartenhoehe / 2 + 85), this);
                    backG = master.getOffScreenGraphics();
                }
            }
            
            // The abort button is hidden once the local player has aborted.
            if (iAmId != -1 && !abbruch[iAmId])
            {
                backG.drawImage(ligrettoImg[17], abx, aby, this);
            }
        }

        // End window: name, the two punkte columns, the penalty with the localStrings[9] prefix,
        // and the total of the two columns minus the penalty, each centred on its column. Rows are
        // 20 units apart.
        if (phase == 1)
        {
            int feX = co(475) / 2;
            int feY = co(20);
            drawShadow(backG, feX + co(6), feY + co(6), co(533), co(324));
            backG.drawImage(ligrettoImg[18], feX, feY, this);
            backG.setFont(smallFont);
            backG.setColor(Color.black);

            for (i = 0; i < anzSpieler; i++)
            {
                // Width is checked against co(90) but limited with coBig(90).
                int naWi = fmkl.stringWidth(spielerName[i]);

                if (naWi > co(90))
                {
                    drawSizedString(backG, spielerName[i], feX+coBig(36), feY+coBig(64+i*20), coBig(90));
                }else{
                    backG.drawString(spielerName[i], feX + coBig(36 ), feY + coBig(64+i*20));
                }
                
                backG.drawString(((Integer) punkte[i][0]).toString(), feX
                        + coBig(158) - fmkl.stringWidth(((Integer) punkte[i][0]).toString())/ 2,
                        feY + coBig(64+i*20));
                
                backG.drawString(((Integer) punkte[i][1]).toString(), feX
                        + coBig(226) - fmkl.stringWidth(((Integer) punkte[i][1]).toString())/ 2,
                        feY + coBig(64+i*20) );
                
                backG.drawString(localStrings[9] + penalty[i], feX
                        + coBig(294) - fmkl.stringWidth(localStrings[9] + penalty[i])/ 2,
                        feY + coBig(64+i*20) );
                
                backG.drawString(((Integer) (punkte[i][0] + punkte[i][1] - penalty[i])) .toString(), feX
                        + coBig(349) - fmkl.stringWidth(((Integer) (punkte[i][0] + punkte[i][1] - penalty[i])).toString())/ 2,
                        feY + coBig(64+i*20));
            }
        }

        // The dragged card is drawn last so it stays on top. Its value comes from the source kind,
        // and special cards use fromTyp as their cell in the special strip. Runtime exceptions
        // here are only logged.
        try
        {
            if (ceOffX > -1)
            {
                int was = 0;
                if (from == LIGO)
                    was = ligretto[iAmId];
                if (from >= OPEN_START && from <= OPEN_END)
                    was = offen[iAmId][from - OPEN_START];
                if (from == HAND)
                    was = ((Integer)hand.elementAt(0)).intValue() & 0x03ff;
                if (from >= SONDER_START && from <= SONDER_END)
                {
                    backG.clipRect(ceX, ceY, co(kartenbreite), co(kartenhoehe));
                    backG.drawImage(ligrettoImg[9], ceX - co(fromTyp * kartenbreite), ceY,
                            this);
                    backG = master.getOffScreenGraphics();
                }
                else
                {
                    cardInfo = card(was);
                    backG.clipRect(ceX, ceY, co(kartenbreite), co(kartenhoehe));
                    drawCard(backG, cardInfo, ceX
                            - co((cardInfo[0] - 1) * kartenbreite), ceY, false);
                    backG = master.getOffScreenGraphics();
                }
            }
        }
        catch (RuntimeException ex)
        {
            System.err.println("errorr");
        }


        // Overlay box with a heading and the large countdown number while the server's countdown
        // is above zero.
        if (countdown > 0){
            backG.setColor(new Color(190, 49, 46));
            backG.fillRect(co(380-50), co(190-20), co(510), co(240));
            backG.setColor(Color.white);
            backG.drawRect(co(330), co(170), co(510), co(240));
            backG.drawRect(co(330), co(170), co(510), co(60));
            backG.setColor(Color.white);
            backG.drawString(localStrings[5], co(490), co(200));                    // Countdown!
            backG.setFont(countFont);
            backG.drawString(((Integer) countdown).toString(), co(510), co(400));
            backG.setFont(fontDefault);
        }

        // Draws the master's base image over the board, then gives g to master.drawRest, just as
        // the waiting screen does.
        backG.drawImage(master.baseImage[0], 0, 0, this);
        
        master.drawRest(g);
    }
}
