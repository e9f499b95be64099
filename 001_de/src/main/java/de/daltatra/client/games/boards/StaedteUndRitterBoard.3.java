package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleListener;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.ResourceTool;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TradeAnswerTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public class StaedteUndRitterBoard extends SiedlerBaseBoard 
implements ClientPanel, Runnable,ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

    int ritterknopflength = 4;

    public String[] fortschrittText;

    public String[][] cardInfoText;

    public Image[][] surImg;

    public Image[] fortschrittImg;


    Image[] stadtausbauImg;
    Image[] userStatusImg;

    ButtonTool[] ritterknopf;
    boolean ausblink;



    int[] anzahlrs;

    public int[][] anzahlsonder;
    boolean[] changed;


    int[] metropolenbes;


    int[][] stadtausbau;

    public int[] ritterStaerke;
    int[] retterPunkte;
    int[] schaetze;

    int blinkAusbau;
    int blinkAusbauPl;
    boolean baupressed, ritterpressed;


    public int bubbleRsInfo;
    /**
     * Set whenever the partner's resource bubble is opened.
     */
    public long lastMove;

    /**
     * Per-player panel showing name, status counters, city improvements, played cards and trade
     * offers.
     */
    class UserDisplay extends SiedlerBaseBoard.UserDisplay implements ButtonListener, UserClickListener, OverlayListener, BubbleListener {
        ResourceTool res;

        StatusTool[] userStats;
        boolean tradeVorschlag;        // Liegt ein Handelsvorschlag dieses Users vor?
        int dispCount;

        public UserDisplay(int nr) {
            userStats = new StatusTool[8];
            tradeVorschlag = false;
            dispCount = 0;
            this.nr = nr;
        }

        public void init() {
            System.out.println("inint " + nr);
            userBild = new UserHeadTool();
            userBild.setActive(true);
            userBild.setPlace(34, -87, 87, 87);
            userBild.addUserClickListener(this);
            add(userBild);
            setPlace(userkor[nr][0], userkor[nr][1], 155, 127);

            cardPlayed = new OverlayTool();
            cardPlayed.setActive(false);
            cardPlayed.setPlace(2, -90, 150, 90);
            cardPlayed.setOverlayListener(this);
            add(cardPlayed);

            // Seat 0 puts its trade answer and resources to the right (x 155); other seats use
            // negative offsets and open to the left.
            if (nr > 0) {
                trAns = new TradeAnswerTool(-147, 28, 8, this);
            } else {
                trAns = new TradeAnswerTool(155, 28, 8, this);
            }
            trAns.setActive(false);
            add(trAns);
            trAns.toFront();

            if (nr == 0) {
                trAns.setInverse(true);
            }
            if (nr > 0) {
                res = new ResourceTool(-111, -7, 8, 0, this);
            } else {
                res = new ResourceTool(155, -7, 8, 1, this);
            }
            res.setActive(false);
            add(res);
            res.toFront();

            // Depends on trAns already being placed, since the speech bubble takes its x and
            // width.
            tr.setRect(new Rectangle(trAns.x, -77, trAns.width, 30));
            tr.sprechblase = true;
            String[] userStatusNames = {"siegpkt", "ritter", "strasse", "sonderSP", "rohstoffe", "karteGruen", "karteGelb", "karteBlau"};
            if (hasDragon()) {
                userStatusNames[3] = "schatz";
            }
            // Checked after hasDragon so the harbour label replaces the treasure label when both
            // apply.
            if (hafenOption) {
                userStatusNames[3] = "hafen";
            }
            // The first five stats form a three-column grid: i 4 lands at x 54, y 54. Of these,
            // only the resource count (index 4) gets a bubble.
            for (int i = 0; i < 5; i++) {
                userStats[i] = new StatusTool(userStatusNames[i], 6 + (i % 3) * 48, 31 + (i / 3) * 23);
                add(userStats[i]);
                if (i == 4) {
                    userStats[i].setBubbleListener(this);
                }
                userStats[i].setActive(true);
            }
            // Card counts stack in one column at x 102: y 54, 77 and 100 for i 5 to 7.
            for (int i = 5; i < userStats.length; i++) {
                userStats[i] = new StatusTool(userStatusNames[i], 102, 31 + (i - 4) * 23);
                add(userStats[i]);
                userStats[i].setBubbleListener(this);
                userStats[i].setActive(true);
            }
            String[] bubNam = {t("Siegpunkte"), t("Stärke der Ritter"), t("Länge der Handelsstrasse"), t("SonderSiepunkte (Entdeckte Inseln/Karten)"), t("Anzahl Rohstoffkarten"),
            t("Anzahl grüne Karten"), t("Anzahl gelbe Karten"), t("Anzahl blaue Karten")};
            if (hasDragon()) {
                bubNam[3] = t("Gehobene Schätze");
            }
            if (hafenOption) {
                bubNam[3] = StaedteUndRitterBoard.this.translate("Hafenpunkte");
            }
            // bubNam must keep one entry per userStats slot, i.e. 8.
            for (int i = 0; i < bubNam.length; i++) {
                this.userStats[i].setBubbleText(bubNam[i]);
            }
  

            this.validate();
        }

        public void setText(String txt) {
            tr.setText(txt);
            System.out.println("settext: dispcount "+dispCount);
            // paint draws the speech bubble only while dispCount is above zero.
            dispCount = 40;
        }

        public void overlayClick(int nr) {
            bubbleImage = nr;
        }

        public int getOverlayClick() {
            return bubbleImage;
        }

        public void removePlayedCards() {
            boolean changed = false;
            if (playedCards != null && spielernr > -1 && playedCards[spielernr] != null) {
                // Runs from the end so removeElementAt does not shift the indices still to be
                // visited.
                for (int i = playedCards[spielernr].size()-1; i > -1; i--) {
                    // Only while phase is at most 5, cards played more than 6000 ms ago are
                    // dropped, except the one whose bubble is open (bubbleImage). playedCardsTime
                    // runs parallel to playedCards and holds Long timestamps.
                    if (phase <= 5 && (Long) playedCardsTime[spielernr].elementAt(i) < System.currentTimeMillis() - 6000 &&  bubbleImage!=i) {
                        playedCards[spielernr].removeElementAt(i);
                        playedCardsTime[spielernr].removeElementAt(i);
                        changed = true;
                    }
                }
            }
            // The overlay is rebuilt only when something was removed.
            if (changed) {
                setOverlay(playedCards, playedCardsTime);
            }

        }

        public void setOverlay(IntVector[] vec, Vector[] tim) {
            // A display without a seat (spielernr -1), or one whose list is null or empty, has its
            // overlay cleared and hidden.
            if (spielernr != -1 && vec != null && vec.length != 0 && vec[spielernr] != null && vec[spielernr].size() != 0) {
                err("set over to " + vec[spielernr].size() + " elems");
                Image[] im = new Image[vec[spielernr].size()];
                String[] bub = new String[vec[spielernr].size()];
                long[] lt = new long[vec[spielernr].size()];
                for (int i = 0; i < vec[spielernr].size(); i++) {
                    err("add over" + vec[spielernr].elementAt(i));
                    lt[i] = (Long) tim[spielernr].elementAt(i);
                    Image[] imh = {fortschrittImg[vec[spielernr].elementAt(i)]};
                    Graphics g = imh[0].getGraphics();
                    g.setColor(Color.black);
                    g.setFont(ImageStore.infoFont);
                    // The card name is centred on x 53: a 40 px wide text starts at 33.
                    g.drawString(fortschrittText[vec[spielernr].elementAt(i)], 53 - g.getFontMetrics().stringWidth(fortschrittText[vec[spielernr].elementAt(i)]) / 2, 20);
                    im[i] = imh[0];
                    bub[i] = cardInfoText[vec[spielernr].elementAt(i)][0];
                }
                cardPlayed.setData(im, bub, lt);
                cardPlayed.setActive(true);
                cardPlayed.validate();
            } else {
                cardPlayed.setData(null, null, null);
                cardPlayed.setActive(false);
                err("setOver to null");
            }
        }

        public void setStatus() {
            if (!initialized) {
                return;
            }
            // Open points are shown while the game runs, full points once it is over.
            userStats[0].setValue((laufendesSpiel ? openpoints[spielernr] : points[spielernr]));
            
            // This value is replaced by the chain below. hafenOption is applied last, so harbour
            // points win over canal or dragon values, matching the label order in init.
            userStats[3].setValue(retterPunkte[spielernr]);
            if (hasKanal()) {
                userStats[3].setValue(retterPunkte[spielernr] + schaetze[spielernr]);
            } else if (hasDragon()) {
                userStats[3].setValue(schaetze[spielernr]);
            } else {
                userStats[3].setValue(retterPunkte[spielernr]);
            }

            if (hafenOption) {
                userStats[3].setValue(hafenmeister[spielernr]);
                if (spielernr == hafenmeisterbes) {
                    userStats[3].setColor(Color.red);
                } else {
                    userStats[3].setColor(Color.black);
                }
            }

            userStats[2].setValue(handelsstr[spielernr]);
            if (spielernr == handelsstrbes) {
                userStats[2].setColor(Color.red);
            } else {
                userStats[2].setColor(Color.black);
            }
            userStats[4].setValue(anzahlrs[spielernr]);
            userStats[1].setValue(ritterStaerke[spielernr]);
            userStats[5].setValue(anzahlsonder[spielernr][0]);
            userStats[6].setValue(anzahlsonder[spielernr][1]);
            userStats[7].setValue(anzahlsonder[spielernr][2]);
        }

        public void setTrade(int[] vs) {
            if (vs == null) {
                tradeVorschlag = false;
                trAns.setTrade(null);
                return;
            }
            tradeVorschlag = true;
            trAns.setTrade(vs);
            trAns.setActive(true);
            trAns.cancel.setHigh(false);
            trAns.ok.setHigh(false);
            trAns.cancel.setPressed(false);
            // Buttons are usable only when this client plays or this display's player is current.
            // OK also needs at least the offered amount of each of the 8 resources.
            if (iAmPlaying || currentPlayer == spielernr) {
                trAns.cancel.enable();
                boolean zuwenig = false;
                for (int i = 0; i < 8; i++) {
                    if (meinerohstoffe[i] < angebot[spielernr][i]) {
                        zuwenig = true;
                    }
                }
                if (!zuwenig) {
                    trAns.ok.enable();
                }
            } else {
                trAns.cancel.disable();
                trAns.ok.disable();
            }
            trAns.validate();
        }

        public void setTradeAnswer(boolean ok) {
            trAns.setActive(true);
            if (ok) {
                trAns.setAnswer(0);
            } else {
                trAns.setAnswer(1);
            }
            trAns.validate();
        }

        public void userClick(int x, int y) {
            if (phase == 4 && iAmPlaying) {
                // The player number is sent offset by -10: player 2 sends -8.
                sendKoord(4, spielernr - 10, -1);
            }
        }

        public void buttonPressed(BaseTool bt) {
            if (iAmId < 0) {
                return;
            }
            int id = bt.id;
            if (bt.equals(trAns.cancel)) {
                trAns.cancel.setHigh(true);
                playSound(17);
                sendTradeAnw(spielernr, 2);
                trAns.validate();
            }
            if (bt.equals(trAns.ok)) {
                // Status 1 for this client takes the else branch, which sends answer 1 and hides
                // the offer.
                if (angebotstatus[spielernr][iAmId] != 1) {
                    boolean zuwenig = false;
                    boolean substanz = false;
                    for (int i = 0; i < 8; i++) {
                        if (meinerohstoffe[i] < angebot[spielernr][i]) {
                            zuwenig = true;

                        }
                    }
                    // Accepting in phase 5 first disables every build and knight button so nothing
                    // else is started during the trade.
                    if (!zuwenig && phase == 5) {
                        baupressed = false;
                        ritterpressed = false;
                        for (int i = 0; i < bauknopf.length; i++) {
                            bauknopf[i].unactivate();
                            bauknopf[i].disable();
                        }
                        // Bounded by ritterknopflength, not by the array length.
                        for (int i = 0; i < ritterknopflength; i++) {
                            ritterknopf[i].unactivate();
                            ritterknopf[i].disable();
                        }
                        uebernahme(angebot[spielernr]);
                        for (int i = 0; i < 8; i++) {
                            if (trt.trade[i] > 0) {
                                substanz = true;
                            }
                        }

                        // A trade is executed only when both halves of trt.trade (0-7 and 8-15)
                        // hold something; otherwise only the partner is set.
                        if (substanz) {
                            substanz = false;
                            for (int i = 8; i < 16; i++) {
                                if (trt.trade[i] > 0) {
                                    substanz = true;
                                }
                            }
                        }
                        if (substanz) {
                            trAns.ok.setHigh(true);
                            executeTrade(trt, trt.trade, spielernr);
                        } else {
                            if (trt != null) {
                                trt.setTradePartner(spielernr);
                            }
                        }
                    }
                } else {
                    sendTradeAnw(spielernr, 1);
                    tradeVorschlag = false;
                    trAns.setActive(false);
                    trAns.ok.setHigh(false);
                }

                users[nr].validate();
            }
        }

        public void setUnused() {
            boolean a = true;
            // Seats beyond the player count, negative seats and an uninitialised board hide both
            // the display and its trade answer.
            if (spielernr >= anzMitSpieler || spielernr < 0 || !initialized) {
                a = false;
                setActive(a);
                if (trAns != null) {
                    trAns.setActive(a);
                }
            }
            setActive(a);
        }

        public void paint(Graphics g) {
            // Inactive displays draw nothing, not even the background.
            if(!getActive()) return;
            g.drawImage(userStatusImg[0], 0, 0, null);
            if(spielernr>-1){
            g.setFont(ImageStore.info14Font);
            if (spielernr >= 0) {
                drawSizedBorderdString(g, farben[spielernr], Color.black, name, 75, 21, 135, true);
            } else {
                g.setColor(farben[spielernr]);
                g.drawString(name, 75 - g.getFontMetrics().stringWidth(name) / 2, 21);
            }
            if (spielernr == currentPlayer && sblink) {
                // Placed relative to the name, which is centred on x 75.
                g.drawImage(userStatusImg[5], 60 - g.getFontMetrics().stringWidth(name) / 2, 6, 13, 19, null);
            }
            if ((phase == 4 || phase == 48) && rdblink && iAmId == currentPlayer && robberVictems[spielernr] == 1) {
                g.drawImage(bauwerkImg[zoom][35], 54 - g.getFontMetrics().stringWidth(name) / 2, 3, 25, 25, null);
            }
            for (int i = 0; i < 3; i++) {
                // Slot i is skipped while ausblink is off for the blinking player and slot, which
                // makes it flash.
                if (blinkAusbauPl != spielernr || blinkAusbau != i || ausblink) {
                    g.drawImage(userStatusImg[2 + i], 5 + i * 31, 92, null);
                    // Level 0 draws only the empty slot. Otherwise the level indexes
                    // stadtausbauImg, and the metropolis marker appears only over a built
                    // improvement.
                    if (stadtausbau[spielernr][i] > 0) {
                        g.drawImage(stadtausbauImg[stadtausbau[spielernr][i]], 5 + i * 31, 92, null);

                        if (metropolenbes[i] == spielernr) {
                            g.drawImage(surImg[0][5], 3 + i * 31, 76, null);
                        }
                    }
                }
            }

            if (dispCount > 0) {
                tr.setGraphics(g);
                tr.paint();
            }
            }
        }

        public void removeBubble(Object source) {
            bubbleRsInfo = -1;
            // Bubbles of type 2 stay visible; only the info index is reset.
            if (bubbleRs.getTyp() != 2) {
                bubbleRs.setActive(false);
            }
            master.repaint();
        }

        public void setBubble(Object source, int x, int y, int attr) {
            // Only the team partner's display opens the resource bubble.
            if (teamGame && (partner == spielernr)) {
                lastMove = System.currentTimeMillis();
                bubbleRsInfo = spielernr;
                int px = this.x + ((BaseTool) source).x;
                int py = this.y + ((BaseTool) source).y;
                // The bubble is clamped so it may overhang the board by at most 4 px: height 600,
                // bubble 100, py 550 becomes 504.
                if (py + bubbleRs.height > myHeight()) {
                    py = myHeight() - bubbleRs.height + 4;
                }
                if (px + bubbleRs.width > myWidth()) {
                    px = myWidth() - bubbleRs.width + 4;

                }
                bubbleRs.setPlace(px, py);
                bubbleRs.toFront();
            }
        }
    }
}
