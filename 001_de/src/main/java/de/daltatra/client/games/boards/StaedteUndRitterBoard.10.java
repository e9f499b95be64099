package de.daltatra.client.games.boards;

import de.IntVector;
import de.Settings;
import de.daltatra.client.base.BrowserClient;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.SuRKartenTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.util.BrowserControl;
import java.io.IOException;
import java.util.Vector;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel,
        Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener,
        OverlayListener {

    Thread thread;

    boolean pipeInfo;
    InfoTool ziehFenster;
    TextTool falschFenster;
    SuRKartenTool kartenFenster;

    boolean ausblink;

    int rblinkCount, altblinkCount;
    Vector ritter;
    IntVector handkarten;
    int neuChipG, wPhaseF;
    long wInfoF;
    boolean gewonnen[];
    boolean ritterBlink;
    int blinkRitter;
    int p6;
    int blinkAusbau;
    boolean tauschblink;
    int blinkAusbauPl;
    boolean robAni;
    boolean got101;
    int ausblinkCount;
    public int bubbleRsInfo;
    public long lastMove;

    @Override
    public void dialogSelect(String bText) {
        if (bText.equals("Ablegen")) {
            // Outside phase 5 this declines the card action. In phase 5 a card is only given up
            // with more than 4 in hand, taken from the play window if it is open, else from
            // discardCard.
            if (phase != 5) {
                sendKartenAusführen(-1);
            } else if (handkarten.size() > 4) {
                if (cardPlayFenster.getActive()) {
                    sendKartenAbgabe(-22, playCard);
                    cardPlayFenster.setActive(false);
                    playCard = -1;
                    discardCard = -1;
                } else {
                    sendKartenAbgabe(-22, discardCard);
                    discardCard = -1;
                }
            }
            // Closes only one window: the error window if it is open, otherwise the card window.
            if (falschFenster.getActive()) {
                wPhaseF = -1;
                wInfoF = -1;
                falschFenster.setActive(false);
            } else {
                kartenFenster.setActive(false);
            }
            master.repaint();
        }
        if (bText.equals("Beenden")) {
            sendKartenAusführen(-1);
            kartenFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Ausführen") || bText.equals("Ja!")) {
            sendKartenAusführen(phase);
            kartenFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Nein!")) {
            // Four -1 entries clear the pending card action without closing the window.
            kartenFenster.setAction(new int[] { -1, -1, -1, -1 });
            master.repaint();
        }
        if (bText.equals("Spielen")) {
            if (playCard > -1)
                sendKartenAbgabe(10, playCard);
            // discardCard takes over playCard even when no card was selected, leaving it -1.
            discardCard = playCard;
            playCard = -1;
            cardPlayFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Abbrechen")) {
            playCard = -1;
            cardPlayFenster.setActive(false);
            master.repaint();
        }
        for (int i = 0; i < anzMitSpieler; i++) {
            // Labels show 1-based player numbers, counted onward from the own seat; the sent index
            // is 0-based. With anzMitSpieler 4 and iAmId 2, i = 0 matches "[4]" and targets player
            // 3.
            if (bText.startsWith("[" + ((iAmId + i + 1) % anzMitSpieler + 1)
                            + "]")) {
                // Phase 44 only stores the target in the card window and waits for a further
                // choice. Phases 45, 47 and 53 send the choice at once.
                if (phase == 44) {
                    kartenFenster.setAction(0,
                                            ((iAmId + i + 1) % anzMitSpieler));
                    kartenFenster.setAktiv(14);
                    master.repaint();
                } else if (phase == 45 || phase == 47 || phase == 53) {
                    sendKartenAusführen(phase,
                                        (iAmId + i + 1) % anzMitSpieler, -1, -1, -1);
                }
            }
        }
        if (bText.equals("OK")) {
            info.setActive(false);
            infoMatrix.setActive(false);
            infoMatrix.setText("");
            closeWindow();
            if (falschFenster.getActive()) {
                wPhaseF = -1;
                wInfoF = -1;
                falschFenster.setActive(false);
            }
            if (pipeInfo) {
                pipeInfo = false;
                // The end page defaults when the gameEndUrl parameter is absent, and opens in the
                // named target frame when one is given.
                String endUrl = ((BrowserClient) master.display).getParameter("gameEndUrl");
                if (endUrl == null)
                    endUrl = "http://www.game-portal.example/";
                if (((BrowserClient) master.display)
                        .getParameter("targetFrameName") != null) {
                    try {
                        BrowserControl.displayURL
                                (endUrl,((BrowserClient) master.display)
                                        .getParameter("targetFrameName"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    BrowserControl.displayURL(endUrl);
                }
            }

            master.repaint();
        }
        // The three draw choices count only in phase 20 and only when gewonnen is set for the own
        // seat; they send 0, 1 or 2.
        if (bText.equals("Wissenschaft (grün)") && phase == 20
                && gewonnen[iAmId]) {
            sendKartenZiehen(20, 0);
            ziehFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Handel (gelb)") && phase == 20
                && gewonnen[iAmId]) {
            sendKartenZiehen(20, 1);
            ziehFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Politik (blau)") && phase == 20
                && gewonnen[iAmId]) {
            sendKartenZiehen(20, 2);
            ziehFenster.setActive(false);
            master.repaint();
        }
        // Every label also reaches the base board, including those handled here.
        super.dialogSelect(bText);
    }

    public void start() {
        quit = false;
        // A new thread is created only when none is recorded; run clears the field on exit so
        // start can launch another.
        if (thread == null) {
            thread = new Thread(this);
            thread.setPriority(3);
            thread.start();
        }
    }

    public void stop() {
        quit = true;
        quit = true;
        if (karawaneShow!=null) karawaneShow.stop();
    }

    public void removePlayedCards() {
        // The first three user displays are cleared even when iAmId is -1; the early return below
        // only skips the own cards.
        for(int i=0; i<3; i++) {
            if (users[i] != null)
                ((UserDisplay)users[i]).removePlayedCards();
        }
        boolean changed = false;
        if (iAmId==-1) return;
        if (playedCards!=null && playedCards[iAmId]!=null) {
            // Walks backwards so removeElementAt does not shift entries still to be visited.
            // playedCards and playedCardsTime are parallel vectors and must always lose the same
            // index.
            for(int i=playedCards[iAmId].size()-1; i>-1; i--) {
                // Only cards older than 6 s are dropped, only while phase is at most 5, and never
                // the one the bubble currently shows.
                if (phase <= 5 && (Long)playedCardsTime[iAmId].elementAt(i) < System.currentTimeMillis() - 6000 &&
                    bubbleImage!=i) {
                    playedCards[iAmId].removeElementAt(i);
                    playedCardsTime[iAmId].removeElementAt(i);
                    changed = true;
                }
            }
        }
        if (changed)
            setOverlay(playedCards, playedCardsTime);
    }

    public void run() {

        long t;
        long deltat = 0, tolong = 0, enough = 0;
        long fastMod=0;
        boolean setRes=false;
        master.repaint();
        boolean fast = false;
        boolean skipWater = false;

        while (!quit) {
            try {

                t = System.currentTimeMillis();

                // Shows the resource bubble once after 900 ms without a move; resetting
                // bubbleRsInfo to -1 prevents a repeat.
                if (System.currentTimeMillis() - lastMove > 900 && bubbleRsInfo>-1 && bubbleRsInfo>-1) {
                    bubbleRs.setSpielerId(bubbleRsInfo);
                    bubbleRs.setTyp(0);
                    bubbleRs.validate();
                    bubbleRs.setActive(true);
                    bubbleRsInfo = -1;
                    paintagain = true;
                }

                // Resets paintagain on every pass. Fast mode needs both kiMode and a running water
                // animation.
                fast = paintagain = Settings.kiMode && hasWaterAni > 0;
                // In fast mode the blink and resource animations advance only on every sleeper-th
                // pass, keeping their speed near the normal 50 ms per sleeper tick. Outside fast
                // mode they advance every pass.
                if ((fastMod+=1)==sleeper || !fast) {
                    fastMod = 0;
                    if (currentAni[0] > -1) {
                        // The dice animation runs 12 ticks. Its end starts the resource animation,
                        // and with got101 it refreshes the resource view first.
                        if (pa < 11) {
                            pa = pa + 1;
                        } else {
                            currentAni[0] = -1;
                            rsAni = true;
                            if (got101) {
                                setResourceView();
                                setRes = true;
                            }
                            par = 0;
                            par2 = 0;
                        }
                        paintagain = true;
                    }
                    if (rsAni && got101) {
                        // setRes guards against calling setResourceView twice when the dice
                        // animation already did it in this pass.
                        if (!setRes) {
                            setResourceView();
                            setRes = true;
                        }
                        // Resource and robber animations share par and par2: 12 ticks on par, then
                        // 12 on par2, then both reset.
                        if (par < 12) {
                            par = par + 1;
                        } else {
                            par2 = par2 + 1;
                            if (par2 == 12) {
                                par = 0;
                                par2 = 0;
                                rsAni = false;
                                setResourceView();
                                rsAniplayed = true;
                                setRes = false;
                            }
                        }
                        paintagain = true;
                    }
                    if (robAni) {
                        if (par < 12) {
                            par = par + 1;
                        } else {
                            par2 = par2 + 1;
                            if (par2 == 12) {
                                par = 0;
                                par2 = 0;
                                robAni = false;
                                setResourceView();
                            }
                        }
                        paintagain = true;
                    }
                    // Off phase steps by 3 and on phase by 1, so the highlight is off for 4 ticks
                    // and on for 12. Each flip counts, so 8 flips make four full blinks.
                    if (phase == 1 && sblinkCount < 8) {
                        if (!sblink)
                            p5 = p5 + 3;
                        else
                            p5++;
                        if (p5 > 11) {
                            sblinkCount++;
                            sblink = !sblink;
                            paintagain = true;
                            p5 = 0;
                        }
                    } else {
                        sblink = true;
                    }
                    if (phase > 4 && blinkCount < 8) {
                        if (!blink)
                            p2 = p2 + 3;
                        else
                            p2++;
                        if (p2 > 11) {
                            blinkCount++;
                            blink = !blink;
                            paintagain = true;
                            p2 = 0;
                        }

                    } else {
                        blink = true;
                    }
                    if (blinkRitter > 0 && rblinkCount < 8) {
                        // Knight blink uses steps of 6 and 2: 2 ticks off, 6 ticks on.
                        if (!ritterBlink)
                            p6 += 6;
                        else
                            p6 += 2;
                        if (p6 > 11) {
                            rblinkCount++;
                            ritterBlink = !ritterBlink;
                            paintagain = true;
                            p6 = 0;
                        }
                    } else {
                        ritterBlink = true;
                        blinkRitter = 0;
                        rblinkCount = 0;
                    }
                    if (baublinkData[0] > -1 && baublinkCount < 8) {
                        if (!baublink)
                            p7 += 6;
                        else
                            p7 += 2;
                        if (p7 > 11) {
                            baublinkCount++;
                            baublink = !baublink;
                            paintagain = true;
                            p7 = 0;
                        }
                    } else {
                        baublink = true;
                        baublinkData[0] = -1;
                        baublinkCount = 0;
                    }
                    if (remblinkData[0] > -1 && remblinkCount < 8) {
                        if (!remblink)
                            p7 += 6;
                        else
                            p7 += 2;
                        if (p7 > 11) {
                            remblinkCount++;
                            remblink = !remblink;
                            paintagain = true;
                            p7 = 0;
                        }
                    } else {
                        remblink = true;
                        remblinkData[0] = -1;
                        remblinkCount = 0;
                    }
                    for (int i = 0; i < users.length; i++) {
                        if (users[i] != null)
                            if (((UserDisplay) users[i]).dispCount > 0)
                                ((UserDisplay) users[i]).dispCount--;
                    }
                    if (phase == 18 || phase == 101 || phase == 102) {
                        if (!removeblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            removeblink = !removeblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        removeblink = false;
                    }
                    if (phase == 33 && iAmPlaying) {
                        if (!tauschblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            tauschblink = !tauschblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        tauschblink = false;
                    }
                    if ((neuChip == 1 || neuChipG > 0)
                            && altblinkCount < 8) {
                        if (!altblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            altblinkCount++;
                            altblink = !altblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        // Pinning the count at 8 keeps this blink off until altblinkCount is
                        // reset.
                        altblinkCount = 8;
                        altblink = false;
                        neuChipG = 0;
                        neuChip = 0;
                    }
                    if (blinkAusbau > -1 && ausblinkCount < 8) {
                        if (!ausblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            ausblinkCount++;
                            ausblink = !ausblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        ausblink = true;
                        blinkAusbau = -1;
                        blinkAusbauPl = -1;
                    }
                    if ((phase > 1 && phase < 4) || phase == 48) {
                        if (!rblink)
                            p3 = p3 + 3;
                        else
                            p3++;
                        if (p3 > 11) {
                            blinkCount++;
                            rblink = !rblink;
                            paintagain = true;
                            p3 = 0;
                        }
                    } else {
                        rblink = true;
                    }
                    if (phase == 4) {

                        if (!rdblink)
                            p3 = p3 + 3;
                        else
                            p3++;
                        if (p3 > 11) {
                            blinkCount++;
                            rdblink = !rdblink;
                            paintagain = true;
                            p3 = 0;
                        }

                    } else {
                        rdblink = true;
                    }

                }
                if (handleAnim(skipWater)) {
                    paintagain = true;
                    fast = true;
                }

                if (hasWaterAni == 1) {
                    waterAnimStep++;
                    // Water animation wraps at 32 steps and repaints on every 4th, so 8 frames per
                    // cycle.
                    if (waterAnimStep >= 32) {
                        waterAnimStep = 0;
                    }
                    if (waterAnimStep % 4 == 0) {
                        if (skipWater) {
                            skipWater = false;
                        } else {
                            paintagain = true;
                            fast = true;
                        }
                    }

                }
                if (laufendesSpiel) {
                    p1++;
                    // Played cards are aged out every 5th pass, not every frame.
                    if (p1 == 5) {
                        removePlayedCards();
                        if (lastPaintTime < System.currentTimeMillis()-80) paintagain = true;
                        p1 = 0;
                    }
                    // Data that arrived within the last 40 ms forces a repaint.
                    if (lastDataTime > System.currentTimeMillis() - 40)
                        paintagain = true;
                }
                if (paintagain) {
                    for (int i = 0; i < 3; i++) {
                        if (users[i] != null) {
                            ((UserDisplay) users[i]).validate();
                            ((UserDisplay) users[i]).trAns.validate();
                        }
                    }
                    if (skipWater){
                        skipWater = false;
                    } else {
                        master.repaint();
                    }
                    paintagain = false;
                    deltat = System.currentTimeMillis() - t;
                    // Frame budget is 50 ms per sleeper step; with sleeper 3 a frame slower than
                    // 130 ms counts as too long. Ten slow frames in a row lengthen the budget by
                    // 50 ms. Ten quick ones shorten it, but never below sleeper 3.
                    if (deltat > 50 * sleeper - 20) {
                        enough = 0;
                        tolong++;
                        enough = 0;
                        if (tolong == 10) {
                            sleeper++;
                            tolong = 0;
                        }
                    } else {
                        tolong = 0;
                        enough++;
                        if (enough == 10) {
                            if (sleeper > 3)
                                sleeper--;
                            enough = 0;
                        }
                    }
                } else {
                    deltat = System.currentTimeMillis() - t;
                }

                // A fast frame of 30 ms or more sets skipWater, so the next water or paint repaint
                // is dropped to let the loop catch up.
                if (fast && (deltat >= 30)) {
                    skipWater = true;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            try {
                // A negative value, when the frame took longer than its budget, makes Thread.sleep
                // throw IllegalArgumentException; the empty catch swallows it, so the next frame
                // starts at once.
                Thread.sleep((fast ? 40 : 50 * sleeper) - deltat);
            } catch (Exception e) {
            }

        }
        thread = null;
    }

    public int hasRitter(int wer) {
        int ret = 0;
        // Counts all knights owned by player wer; 0 when the list is empty.
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.besitzer == wer)
                ret++;
        }
        return ret;
    }
    /**
     * Returns the knight number only when owner and position both match, else -1.
     */
    public int isRitter(int wer, int i, int j) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.besitzer == wer && r.pos[0] == i && r.pos[1] == j)
                return r.nr;
        }
        return -1;
    }
    /**
     * First knight at the position regardless of owner, or -1.
     */
    public int getRitterNr(int i, int j) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.pos[0] == i && r.pos[1] == j)
                return r.nr;
        }
        return -1;
    }
    public Ritter getRitter(int i, int j) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.pos[0] == i && r.pos[1] == j)
                return r;
        }
        return null;
    }
    /**
     * Looks up by knight number; null when none has it.
     */
    public Ritter getRitter(int nr) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.nr == nr)
                return r;
        }
        return null;
    }
}
