/*
 * Shows a four-player card table and turns mouse input into actions sent to the server. getData
 * fills the state fields from messages of types 1100, 1101 and 1102. init loads the images that
 * paint later draws. paint draws into master's off-screen graphics and then calls master.drawRest.
 * The mouse handlers select, drag and drop hand cards or press buttons, and sendAction sends each
 * result as one int. Cards are stored as (suit << 4) | rank, and each one's image index is suit *
 * 9 + rank.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class JassBoard extends BaseBoard implements ClientPanel {
    Font fontDefault = new Font("Helvetica", Font.BOLD, 12);
    Font smallFont = new Font("Helvetica", Font.BOLD, 10);
    Font scoreFont = new Font("Helvetica", Font.BOLD, 30);

    Image backImage;
    Graphics backG;
    /**
     * Parallel to imageNames: 0-35 are the cards, 36 is the background, 37-43 are the numbered
     * buttons and 44 is the weis button.
     */
    Image jassImg[];

    String imageNames[] = {
    "k6.gif", "k7.gif", "k8.gif", "k9.gif", "k10.gif", "kb.gif", "kd.gif", "kk.gif", "ka.gif",
            "p6.gif", "p7.gif", "p8.gif", "p9.gif", "p10.gif", "pb.gif", "pd.gif", "pk.gif", "pa.gif",
            "h6.gif", "h7.gif", "h8.gif", "h9.gif", "h10.gif", "hb.gif", "hd.gif", "hk.gif", "ha.gif",
            "c6.gif", "c7.gif", "c8.gif", "c9.gif", "c10.gif", "cb.gif", "cd.gif", "ck.gif", "ca.gif",
            "bg.jpg", "0.gif", "1.gif", "2.gif", "3.gif", "4.gif", "5.gif", "6.gif", "weis.jpg" };

    String spielerName[] = { "", "", "", "" };
    int spielerPunkte[] = new int[4];
    Thread upThread = null;

    boolean weisPossible = false;
    boolean iAmPlaying = false;
    int anzSpieler = 0;
    int iAmId = -1;
    int currentRound = 0;
    int currentPlayer = -1;
    int currentMove = -1;
    int round = 0;
    Color col[] = { Color.red, Color.green, Color.blue, Color.yellow, Color.pink, Color.white };
    int ansagen = 0;
    /**
     * Four card bytes, slot i in bits 8i to 8i+7; 0x7f in every byte means all four slots are
     * empty.
     */
    int tisch = 0x7f7f7f7f;
    int handCards[] = new int[9];
    boolean handSelect[] = new boolean[9];
    int trumpfFarbe = -1;
    int gespielteFarbe = -1;
    boolean play = false;
    Color lightBrown = new Color(179, 130, 52);
    int groupPunkte[] = new int[2];
    int weisSetPunkte = -1;
    int weisSetSpieler = -1;
    int weisSetC = 0;
    /**
     * Holds up to 20 cards; getData fills the first weisSetC of them.
     */
    int weisSet[] = new int[20];

    /**
     * ceX/ceY is the top-left of the dragged card, and ceOffX/ceOffY is where it was grabbed
     * within the card; ceOffX of -1 means no drag is in progress.
     */
    int ceX = 100, ceY = 100, ceOffX = -1, ceOffY = -1, movingKarte = -1;

    public JassBoard() {
        resize(610, 392);
    }

    @Override
    public void construct(Client master) {
        this.master = master;
    }

    @Override
    public void getData(int typ, Data dat) {
        // Read cursor: values are taken from dat.v strictly in order, so the read order must match
        // the order they were written.
        int c = 0;
        switch (typ) {
        case 1100:
            tisch = ((Integer)dat.v.elementAt(c++)).intValue();
            for (int i=0; i<9; i++) {
                handCards[i] = ((Integer)dat.v.elementAt(c++)).intValue();
            }
            break;
        case 1101:
            anzSpieler = ((Integer)dat.v.elementAt(c++)).intValue();
            iAmId = ((Integer)dat.v.elementAt(c++)).intValue();
            currentPlayer = ((Integer)dat.v.elementAt(c++)).intValue();
            round = ((Integer)dat.v.elementAt(c++)).intValue();
            trumpfFarbe = ((Integer)dat.v.elementAt(c++)).intValue();
            gespielteFarbe = ((Integer)dat.v.elementAt(c++)).intValue();
            ansagen = ((Integer)dat.v.elementAt(c++)).intValue();

            // play is set only on this player's own turn and only when round is 0; iAmPlaying
            // records whether it is this player's turn at all.
            if (currentPlayer == iAmId && iAmId!=-1) {
                if (round == 0) {
                    play = true;
                }else{
                    play = false;
                }
                iAmPlaying = true;
            }else{
                iAmPlaying = false;
            }

            weisSetC = ((Integer)dat.v.elementAt(c++)).intValue();
            // The player, points and cards are only present when weisSetC > 0; otherwise the old
            // weisSet values remain and paint does not show them.
            if (weisSetC > 0) {
                weisSetSpieler = ((Integer)dat.v.elementAt(c++)).intValue();
                weisSetPunkte = ((Integer)dat.v.elementAt(c++)).intValue();
                for (int i=0; i<weisSetC; i++) {
                    weisSet[i] = ((Integer)dat.v.elementAt(c++)).intValue();
                }
            }

            repaint();
            break;
        case 1102:
            groupPunkte[0] = ((Integer)dat.v.elementAt(c++)).intValue();
            groupPunkte[1] = ((Integer)dat.v.elementAt(c++)).intValue();
            for (int i=0; i<4; i++) {
                spielerName[i] = (String) dat.v.elementAt(c++);
                spielerPunkte[i] = ((Integer)dat.v.elementAt(c++)).intValue();
            }
            break;
        }
    }

    @Override
    public void init(String room) {
        MediaTracker tracker = new MediaTracker(this);

        jassImg = new Image[imageNames.length];

        for (int i = 0; i < imageNames.length; i++) {
            jassImg[i] = master.getImage(master.getCodeBase(), "jassPics/" + imageNames[i]);
            tracker.addImage(jassImg[i], 5);
        }

        // wait until all images are loaded
        try {
            // checkID with true starts loading all images under id 5, and waitForID blocks until
            // they finish; any exception is ignored, so loading goes on even if an image is
            // missing.
            tracker.checkID(5, true);
            tracker.waitForID(5);
        } catch (Exception e) {}
    }

    @Override
    public void stop() {
    }

    public void setBoard() {
        repaint();
    }

    public void weisAll() {
        // Bit i is set for each selected hand slot i, e.g. slots 0, 2 and 3 give 0b1101 = 13 and
        // the action 0x4000000D.
        int bits = 0;
        for (int i=0; i<9; i++) {
            if (handSelect[i]) bits |= 1 << i;
            handSelect[i] = false;
            weisPossible = false;
        }
        this.sendAction(0x40000000 + bits);
    }

    public void playCard() {
        // Action type 0: the low bits carry the index of the dropped hand slot.
        this.sendAction(0 + movingKarte);
    }

    public synchronized void sendAction(int act) {
        // Bits 29-30 hold the action type: 0 plays a card, 1 (0x20000000) picks an ansagen button,
        // 2 (0x40000000) sends a weis.
        System.out.println("Sending action: "+act+" "+((act>>29)&3));
        Data dat = master.makeData(1100);
        dat.v.addElement(new Integer(act));
        master.sendDataObject(dat);
    }

    public int rnd(int x) {
        // Returns an int from 0 to x-1 for positive x.
        return (int) (Math.random() * x);
    }

    @Override
	public boolean mouseUp(Event evt, int x, int y) {
        // Dropping a dragged card above y 168, onto the table area, plays it; any other drop puts
        // it back in the hand.
        if (y < 168 && movingKarte > -1) {
            playCard();
        }
        movingKarte = -1;
        ceOffX = -1;
        repaint();
        return true;
    }

    @Override
	public boolean mouseDrag(Event evt, int x, int y) {
        // Selections are cleared once a drag begins, and the card only moves while the pointer is
        // inside the bounds, keeping its grab offset.
        if (ceOffX > -1) {
            for (int i=0; i<9; i++) handSelect[i] = false;
            if ((x > 13) && (x < 600) && (y > 0) && (y < 380)) {
                ceX = x - ceOffX;
                ceY = y - ceOffY;
                repaint();
            }
            return true;
        }
        return true;
    }

    @Override
	public boolean mouseDown(Event evt, int x, int y) {
        int c = 0;

        ceOffX = -1;
        movingKarte = -1;

        weisPossible = false;
        if (ansagen == 0) {
            for (int i = 0; i < 9; i++) {
                // Slot i covers x from 12+34i to 12+34(i+1) below y 220, e.g. x=80 hits slot 1 (46
                // to 80 exclusive, so x=80 actually misses and x=79 hits).
                if ((x > 12 + i * 34) && (x < 12 + (i + 1) * 34) && (y > 220)) {
                    if (currentRound == 0) handSelect[i] = !handSelect[i];
                    // Only a slot holding a value below 0x7f can start a drag; this matches where
                    // paint draws the hand card.
                    if (handCards[i] < 0x7f) {
                        ceX = 12 + i * 34;
                        ceY = 245;
                        ceOffX = x - ceX;
                        ceOffY = y - ceY;
                        movingKarte = i;
                    }
                    repaint();
                }
                // The count covers every slot, not only the clicked one, so a click on the weis
                // button still sees the existing selection and keeps weisPossible true.
                if (handSelect[i] && handCards[i] < 0x7f) c++;
            }
        }
        if (c >= 3) {
            weisPossible = true;
        }else{
            weisPossible = false;
        }

        if (ansagen > 0) {
            // With ansagen = 1 there are 7 buttons (i = 0..6), 32 px wide every 40 px; paint draws
            // them in the same places.
            for (int i = 0; i < (8 - ansagen); i++) {
                if ((x > 12 + i * 40) && (x < 12 + i * 40 + 32) && (y > 192) && (y < 224)) {
                    sendAction(0x20000000 + i);
                }
            }
        }

        // weisPossible was just recomputed, so the button only works while at least three
        // non-empty cards are selected.
        if (weisPossible && (x > 54) && (x < 354) && (y > 192) && (y < 224)) {
            weisAll();
        }

        // The 40x40 corner at the top left sends a leave request.
        if ((x > 0) && (x < 40) && (y < 40)) {
            master.sendLeave();
        }

        return false;
    }

    public Image getImage(String n) {
        // Matches by prefix and returns the first hit, or null when no name matches.
        for (int i = 0; i < imageNames.length; i++)
            if (imageNames[i].startsWith(n)) return jassImg[i];
        return null;
    }

    @Override
	public void update(Graphics g) {
        // Painting directly skips the default clear; paint redraws the whole background each time
        // anyway.
        paint(g);
    }

    @Override
	public void paint(Graphics g) {
        int card;
        backG = master.getOffScreenGraphics();

        backG.drawImage(getImage("bg.jpg"), 0, 0, this);
        backG.setColor(Color.white);

        // a card is encoded as (suit << 4) | rank, suit 7 marks an empty slot
        for (int i = 0; i < 4; i++) {
            card = (tisch >> (i * 8)) & 0xff;
            // Only byte values whose suit is not 7 are drawn, e.g. 0x23 gives index 2*9+3 = 21,
            // "h9.gif".
            if ((card >> 4) != 0x7) backG.drawImage(jassImg[(((card >> 4) * 9) + (card & 0xf))], 12 + i * 101, 39, this);
        }

        for (int i = 0; i < 9; i++) {
            if ((handCards[i] >> 4) != 0x7) {
                // The dragged card is left out here and drawn last, so it appears above everything
                // else.
                if (i!=movingKarte) backG.drawImage(jassImg[(((handCards[i] >> 4) * 9) + (handCards[i] & 0xf))],
                                                    12 + i * 34, (handSelect[i] ? 225 : 245), this);
            }
        }

        backG.setColor(lightBrown);
        if (weisSetC>0) {
            backG.drawString(spielerName[weisSetSpieler] + "", 444, 29);
            backG.drawString(weisSetPunkte + "", 578, 29);
            // Weis cards are scaled to 42x64 and laid out 12 px apart, so each one overlaps the
            // next.
            for (int i=0; i<weisSetC; i++)
                if ((weisSet[i]>>4) != 0x7) backG.drawImage(jassImg[(((weisSet[i] >> 4) * 9) + (weisSet[i] & 0xf))], 442 + i*12, 39, 42, 64, this);
        }

        // Draws the 8 - ansagen button images starting at imageNames[37], at the positions that
        // mouseDown checks.
        if (ansagen > 0) for (int i = 0; i < (8 - ansagen); i++) backG.drawImage(getImage(imageNames[37 + i]), 12 + i * 40, 192, this);

        for (int i=0; i<4; i++) {
            // The current player's name is drawn first in black, 1 px lower and to the right, so
            // the brown text drawn next gets a shadow.
            if (currentPlayer == i) {
                backG.setColor(Color.black);
                backG.drawString(" " + spielerName[i], 15 + i * 101, 30);
                backG.setColor(lightBrown);
            }
            backG.drawString(" " + spielerName[i], 14 + i * 101, 29);
        }
        backG.setColor(Color.white);
        // Indexes 37 onward are reused for the colour markers, so trumpfFarbe 0 shows
        // imageNames[37].
        if (trumpfFarbe >= 0) backG.drawImage(jassImg[(37 + trumpfFarbe)], 406, 128, this);
        if (gespielteFarbe >= 0) backG.drawImage(jassImg[(37 + gespielteFarbe)], 444, 128, this);

        backG.setFont(smallFont);
        backG.drawString(spielerName[0] + " +", 490, 130);
        backG.drawString(spielerName[2], 500, 141);
        backG.drawString(spielerName[1] + " +", 490, 254);
        backG.drawString(spielerName[3], 500, 265);

        backG.setFont(scoreFont);
        backG.drawString(groupPunkte[0] + "", 500, 180);
        backG.drawString(groupPunkte[1] + "", 500, 304);

        // The weis button appears only while mouseDown's selection count is at least three.
        if (weisPossible) backG.drawImage(getImage(imageNames[44]), 54, 192, this);
        // Drawn at ceX/ceY only while a drag is active (ceOffX is not -1), so movingKarte is a
        // valid slot.
        if (ceOffX!=-1) backG.drawImage(jassImg[(((handCards[movingKarte] >> 4) * 9) + (handCards[movingKarte] & 0xf))], ceX, ceY, this);

        master.drawRest(g);
    }
}
