package de.daltatra.client.games.boards;

import de.Data;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.games.tools.StatsTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.TradeAnswerTool;
import de.daltatra.client.util.TextRectangle;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

public class SiedlerBaseBoard extends BaseGameBoard {

    public boolean[] human = new boolean[4];

    int waterAnimStep = 0;

    static final int[][] nachbarn;

    Image[][] wasserAnimImg; // Animation für Wasserfelder

    int[][] kosten;

    protected int tobuild;
    protected byte[][] possibleStreets;
    protected int[] possibleVillages;
    protected int[] possibleCities;
    protected byte[][] possibleShipMovements;

    protected int[] center;  // Ansichts-Center

    int[] centerOff;

    public int zoom = 0; // Zoomfaktor

    int zoomStufen = 4; // Wieviele Zooms

    int[][] zoomFaktoren = {{100, 80, 65, 50}, {100, 80, 75, 65}};

    protected boolean setzen;

    protected int Spalten = 7;

    protected int Zeilen = 7;

    protected int currentPlayer;

    protected int[][] materialvorrat;

    protected boolean schiffe;

    class UserDisplay extends BaseGameBoard.UserDisplay implements
            ButtonListener {
        int dispCount = 0;

        TextRectangle tr = new TextRectangle();

        TradeAnswerTool trAns;

        OverlayTool cardPlayed;

        int bubbleImage = -1;

        UserDisplay() {
            super();
        }

        public void setText(final String text) {
            tr.setText(text);
            System.out.println("settext: dispcount " + dispCount);
            // Each new text sets the counter back to 40.
            dispCount = 40;
        }

        public void buttonPressed(BaseTool bt) {
        }
    }

    protected StatsTool stats;

    protected ButtonTool[] shortcuts;

    public int anzMitSpieler;

    protected int[] offset;

    protected Image[][] feldImg;

    protected int[][][][] landkor;

    int[][][] spielerErtrag;

    int[][] spielerGesperrt;

    int[][][] spielerVerlust;

    int[] rsErtrag;

    int[] zahlGefallen;

    int[] spezialGefallen;

    public Hashtable centerCor;
    public int[] meinerohstoffe;

    public int[] getCenter() {
        final int[] ret = new int[2];
        ret[0] = Zeilen / 2;
        ret[1] = Spalten / 2;

        final int[] xy = new int[2];
        // getOutOfBoundsCor returns {vertical, horizontal}, so index 1 is added to offset[0] and
        // compared with the width. -10 and Zeilen + 10 mark a center beyond the first or last row.
        if (offset[0]
                + getOutOfBoundsCor(-10, 0)[1] > myWidth() / 2)
            ret[0] = -10;
        else if (offset[0]
                + getOutOfBoundsCor(Zeilen + 10, 0)[1] < myWidth() / 2)
            ret[0] = Zeilen + 10;
        else
            for (int i = -9; i < Zeilen + 10; i++) {
                xy[0] = offset[0]
                        + getOutOfBoundsCor(i, 0)[1];
                xy[1] = offset[0]
                        + getOutOfBoundsCor(i + 1, 0)[1];
                // No early exit here, so the last row whose span straddles the horizontal middle
                // wins.
                if (xy[0] < myWidth() / 2
                        && xy[1] >= myWidth() / 2) {
                    ret[0] = i;
                }
            }

        // The vertical middle is taken over myHeight() - 118, not the full height.
        if (offset[1]
                + getOutOfBoundsCor(ret[0], -10)[0] < (myHeight() - 118) / 2)
            ret[1] = -10;
        else if (offset[1]
                + getOutOfBoundsCor(ret[0], Spalten + 10)[0] > (myHeight() - 118) / 2)
            ret[1] = Spalten + 10;
        else {
            for (int j = -9; j < Spalten + 10; j++) {
                xy[0] = offset[1]
                        + getOutOfBoundsCor(ret[0], j + 1)[0];
                xy[1] = offset[1]
                        + getOutOfBoundsCor(ret[0], j)[0];
                if (xy[0] <= (myHeight() - 118) / 2
                        && xy[1] > (myHeight() - 118) / 2) {
                    // Returns on the first column that straddles the middle. centerOff keeps the
                    // remaining distance so setCenterTo can apply it again.
                    ret[1] = j + 1;
                    centerOff[0] = (myWidth() / 2 - (offset[0]
                            + getOutOfBoundsCor(ret[0], j + 1)[1])) / zoomFaktoren[0][zoom] / 100;
                    centerOff[1] = ((myHeight() - 118) / 2 - (offset[1]
                            + getOutOfBoundsCor(ret[0], j + 1)[0])) / zoomFaktoren[0][zoom] / 100;
                    return ret;
                }
            }
        }

        return ret;
    }

    public int[] setCenterTo(final int[] toCenter) {
        final int[] actXY = new int[2];
        actXY[0] = offset[0]
                + getOutOfBoundsCor(toCenter[0], toCenter[1])[1];
        actXY[1] = offset[1]
                + getOutOfBoundsCor(toCenter[0], toCenter[1])[0];

        // Shifts the view so toCenter lands on the screen center, then takes off centerOff scaled
        // by the current zoom factor. The returned array is offset itself.
        offset[0] += getScreenCenter()[0] - actXY[0];
        offset[1] += getScreenCenter()[1] - actXY[1];

        offset[0] -= centerOff[0] * (zoomFaktoren[0][zoom]) / 100;
        offset[1] -= centerOff[1] * (zoomFaktoren[0][zoom]) / 100;
        return offset;
    }

    public void setStartCenter() {
        // The center defaults to {3, 3}. centerCor can override it under the key
        // "serverId.anzMitSpieler", for example "7.3".
        center = new int[]{3, 3};

        final int[] tmp = (int[]) centerCor.get(serverId + "."
                + anzMitSpieler);
        if (tmp != null) {
            center[0] = tmp[0];
            center[1] = tmp[1];
        }
    }

    public int[] setCentered() {
        return setCenterTo(center);
    }

    public boolean isKI() {
        // Only seats 0..2 are checked. Any of them not being human counts as a game with AI
        // players.
        for (int i = 0; i < 3; i++) {
            if (!human[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendLeaveHouse() {
        final Data dat = master.makeData(999);
        master.sendDataObject(dat);
    }

    public int pressShortcut(final BaseTool tool) {
        // Shortcuts do nothing on my own turn or outside phase 5. Returns 1 when the tool was
        // handled.
        if (this.currentPlayer == this.iAmId || this.phase != 5) {
            return 0;
        }
        int currentPlayerId = -1;
        for (int i = 0; i < 3; i++) {
            if (((SiedlerBaseBoard.UserDisplay) this.users[i]).spielernr == this.currentPlayer) {
                currentPlayerId = i;
            }
        }

        // Shortcuts 0 and 1 press the OK or Cancel button of the current player's trade answer,
        // but only while that button is active.
        if (tool.equals(shortcuts[0]) && currentPlayerId > -1
                && ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.ok.getActive()) {
            ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).buttonPressed(((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.ok);
            return 1;
        }

        if (tool.equals(shortcuts[1]) && currentPlayerId > -1
                && ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.cancel.getActive()) {
            ((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).buttonPressed(((SiedlerBaseBoard.UserDisplay) this.users[currentPlayerId]).trAns.cancel);
            return 1;
        }

        // From index 2 on, the shortcut number is shifted down by two, so shortcuts[4] sends 2.
        for (int i = 2; i < this.shortcuts.length; i++) {
            if (tool.equals(shortcuts[i])) {
                sendShortcut(i - 2);
                return 1;
            }
        }

        return 0;
    }

    @Override
    public void buttonPressed(final BaseTool tool) {
        super.buttonPressed(tool);

        if (tool.getName() != null && tool.getName().equals("zoom")
                && zoom > 0) {
            // The center must be read before the zoom changes, since getCenter works in the
            // current zoom's coordinates. setCentered then moves that same field back to the
            // middle at the new zoom.
            center = getCenter();
            // A lower index means a larger factor (index 0 is 100), so this zooms in. Zoom stays
            // within 0..zoomStufen-1, matching the four entries of each zoomFaktoren row.
            zoom--;
            setCentered();
            setZoom();
        }

        if (tool.getName() != null
                && tool.getName().equals("zoom-m")
                && zoom < zoomStufen - 1) {
            center = getCenter();
            zoom++;
            setCentered();
            setZoom();
        }

        if (tool.getName() != null
                && tool.getName().equals("tabellen")) {
            if (!stats.getActive()) {
                sendStatsReq();
            } else
                stats.setActive(false);
        }

    }

    public void setStatTool() {
        stats.setStats(spielerName, spielerErtrag, spielerGesperrt,
                spielerVerlust, rsErtrag, zahlGefallen, spezialGefallen);
        stats.validate();
        stats.setActive(true);
    }

    @Override
    public boolean hasTable() {
        return true;
    }

    public boolean hasMoreCities() {
        if (serverId == 7 || serverId == 51 || serverId == 69
                || serverId == 79 || serverId == 29 || serverId == 54
                || serverId == 72 || serverId == 85) {
            return true;
        }
        return false;
    }

    /**
     * Default is true. Only the listed server ids go without it.
     */
    public boolean hasHafenmeister() {
        if (serverId == 1 || serverId == 19 || serverId == 22
                || serverId == 24 || serverId == 31 || serverId == 32
                || serverId == 33) {
            return false;
        }
        return true;
    }

    public boolean hasShips() {
        // Default is true. Only the listed server ids go without ships.
        if (serverId == 1 || serverId == 41 || serverId == 42
                || serverId == 49 || serverId == 102 || serverId == 103) {
            return false;
        }
        return true;
    }
 
    public boolean hasWuestenreiter() {
        if (serverId == 8 || serverId == 55 || serverId == 73
                || serverId == 80) {
            return true;
        }
        return false;
    }

    public boolean hasKamele() {
        if (serverId == 102 || serverId == 103) {
            return true;
        }
        return false;
    }

    public boolean hasSchatz() {
        if (serverId == 50 || serverId == 49 || serverId == 68) {
            return true;
        }
        return false;
    }

    public boolean noShipMove() {
        if (hasShips()) { // bei spielen mit Schiffen
            for (int i = 0; i < 2 * Zeilen + 1; i++)  // geht ein Schiff?
                for (int j = 0; j < Spalten + 1; j++) {
                    for (int k = 0; k < 3; k++) {
                        // Bits 0..2 are one flag per edge direction. Games without ships always
                        // report that no ship can move.
                        if (((possibleShipMovements[i][j] >> k) & 1) == 1) {
                            return false;
                        }
                    }
                }
            return true;
        } else { // bei andern Spielen
            return true;
        }
    }

    /**
     * i is the build type, as the checks below show: 0 village, 1 city, 2 street, 3 ship. Costs
     * are checked only in phase 5. An i past the end of kosten skips the cost check.
     */
    public boolean checkKosten(final int i) {
        if (iAmId < 0) { // nur wenn ich Tuwas will
            return false;
        }
        if (i < kosten.length) {
            for (int j = 0; j < kosten[i].length; j++) {
                if (phase == 5 && this.meinerohstoffe[j] < kosten[i][j]) {
                    return false;
                }
            }
        }
        if (!this.schiffe && i == 3) {  // kauf Schiffsteil vor Freischaltung
            return false;
        }

        // Only the first four types use up a piece from the player's stock.
        if (i < 4 && this.materialvorrat[this.iAmId][i] < 1) {
            return false; // wenn kein Material
        }
        if (i == 0 && !getVillagePossible()) {
            return false;
        }
        if (i == 1 && !getCityPossible()) {
            return false;
        }
        if (i == 3 & (!getShipPossible())) {
            return false;
        }
        if (i == 2 && !getStreetPossible()) {
            return false;
        }
        return true;
    }

    public boolean getStreetPossible() {
        for (int i = 0; i < 2 * Zeilen + 1; i++)  // geht eine Straße
            for (int j = 0; j < Spalten + 1; j++) {
                for (int k = 0; k < 3; k++) {
                    // Each byte holds two bits per edge k (0..2): bit 2k means a street is
                    // possible, bit 2k+1 a ship. The value 1 means a street on edge 0.
                    if (((possibleStreets[i][j] >> (k * 2)) & 1) == 1) {
                        return true;
                    }
                }
            }
        return false;
    }

    public boolean getShipPossible() {
        for (int i = 0; i < 2 * Zeilen + 1; i++)  // geht ein Schiff
            for (int j = 0; j < Spalten + 1; j++) {
                for (int k = 0; k < 3; k++) {
                    // Bit 2k+1 marks a possible ship on edge k, so a byte of 8 means a ship on
                    // edge 1.
                    if (((possibleStreets[i][j] >> (k * 2)) & 2) == 2) {
                        return true;
                    }
                }
            }
        return false;
    }

    public boolean getVillagePossible() {
        for (int i = 0; i < 2 * Zeilen + 2; i++)  // geht ein Dorf
            for (int j = 0; j < Spalten + 1; j++) {
                // Each row's int is a bitmask over the columns, one bit per column j.
                if (((possibleVillages[i] >> j) & 1) == 1) {
                    return true;
                }
            }
        return false;
    }

    public boolean getCityPossible() {
        for (int i = 0; i < 2 * Zeilen + 2; i++)  // geht eine Stadt
            for (int j = 0; j < Spalten + 1; j++) {
                if (((possibleCities[i] >> j) & 1) == 1) {
                    return true;
                }
            }
        return false;
    }

    protected int[][] rohstoff;

    protected String[] spielerName;

    public int phase;

    protected int[][] getKueste() {
        final int[][] ret = new int[Zeilen][Spalten];
        for (int i = 0; i < Zeilen; i++)
            for (int j = 0; j < Spalten; j++) {
                // Only plain water fields (value exactly 1, nothing from bit 10 up) get a mask.
                // Bit k is set when neighbour k is on the board and is land (value above 1, no
                // high bits), so land at neighbours 0 and 2 gives 5.
                if ((rohstoff[i][j] >> 10) == 0 && rohstoff[i][j] == 1) {
                    for (int k = 0; k < nachbarn.length; k++) {
                        if (i + nachbarn[k][0] > -1
                                && j + nachbarn[k][1] > -1
                                && i + nachbarn[k][0] < Zeilen
                                && j + nachbarn[k][1] < Spalten
                                && (rohstoff[i + nachbarn[k][0]][j
                                + nachbarn[k][1]] >> 10) == 0
                                && rohstoff[i + nachbarn[k][0]][j
                                + nachbarn[k][1]] > 1) {
                            ret[i][j] |= 1 << k;
                        }
                    }
                }
            }
        return ret;
    }

    public synchronized void sendAction(final int act, int values[]) {
        String s;

        // Actions are only sent while setzen is set, and it is cleared after sending, so each
        // permission lets exactly one action through. Later calls are dropped silently.
        if (this.setzen != true) {
            return;
        }

        // A null values array is sent as an empty array.
        if (values == null) {
            values = new int[0];
        }

        final Data dat = master.makeData(100);
        dat.v.addElement(new Integer(act));
        dat.v.addElement(values);
        master.sendDataObject(dat);
        s = "send" + act;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                s += " p[" + i + "]=" + values[i];
            }
        }

        this.setzen = false;
        setCursor();
    }

    public synchronized void sendStatsReq() {
        final Data dat = master.makeData(101);
        dat.v.addElement(new Integer(101));
        master.sendDataObject(dat);
    }

    private void setCursor() {
    }

    public synchronized void sendTradeAnw(final int partner, final int yesno) {
        if (this.setzen != true) {
            return;
        }
        final Data dat = master.makeData(100);
        final int[] values = new int[1];
        // Packs the answer into one int: partner in the low 8 bits, yesno from bit 8 up, so
        // partner 2 with yesno 1 gives 258. A partner above 255 would run into the yesno bits.
        values[0] = partner | (yesno << 8);
        dat.v.addElement(new Integer(15));
        dat.v.addElement(values);
        // setzen is cleared before the send, just like in sendAction.
        this.setzen = false;
        master.sendDataObject(dat);
    }

    public synchronized void sendKoord(final int act, final int z, final int s) {
        final int[] values = new int[2];
        values[0] = z;
        values[1] = s;
        sendAction(act, values);
    }

    public synchronized void sendKoord(final int act, final int z, final int s,
                                       final int t) {
        final int[] values = new int[3];
        values[0] = z;
        values[1] = s;
        values[2] = t;
        sendAction(act, values);
    }

    public synchronized void sendBau(final int act, final int was, final int z,
                                     final int s) {
        final int[] values = new int[3];
        values[0] = was;
        values[1] = z;
        values[2] = s;
        sendAction(act, values);
        // tobuild is reset even when sendAction dropped the action because setzen was off.
        this.tobuild = -1;
    }

    public synchronized void sendBau(final int act, final int was, final int z,
                                     final int s, final int t) {
        final int[] values = new int[4];
        values[0] = was;
        values[1] = z;
        values[2] = s;
        values[3] = t;
        sendAction(act, values);
        this.tobuild = -1;
    }

// ----------------------------------Message Senden ---------------------

    @Override
    public synchronized void sendJoinAnswer(final int janein) {
        final Data dat = master.makeData(911);
        dat.v.addElement(new Integer(janein));
        master.sendDataObject(dat);
    }

    @Override
    public synchronized void sendRemove(final int wen) {
        final Data dat = master.makeData(912);
        dat.v.addElement(new Integer(wen));
        master.sendDataObject(dat);
    }

    public void paintPreField(final Graphics backG) {

        if (hasWaterAni == 1) {
            // Only water fields (low 4 bits equal to 1, nothing from bit 10 up) are painted here.
            // Columns run right to left, so where images overlap the left field ends up on top.
            for (int i = 0; i < Zeilen; i++)
                for (int j = Spalten - 1; j > -1; j--) {
                    if (rohstoff[i][j] >> 10 == 0
                            && (rohstoff[i][j] & 15) == 1) {
                        // Each frame is held for four steps and eight frames cycle, so step 37
                        // shows frame 9 % 8 = 1.
                        backG.drawImage(
                                this.wasserAnimImg[this.zoom][this.waterAnimStep / 4 % 8],
                                offset[0] + landkor[this.zoom][i][j][1],
                                offset[1] + landkor[this.zoom][i][j][0], null);
                    }
                }
        } else
            for (int i = 0; i < Zeilen; i++)
                for (int j = Spalten - 1; j > -1; j--) {
                    if (rohstoff[i][j] >> 10 == 0
                            && (rohstoff[i][j] & 15) == 1) {
                        backG.drawImage(this.feldImg[this.zoom][1],
                                offset[0] + landkor[this.zoom][i][j][1],
                                offset[1] + landkor[this.zoom][i][j][0], null);
                    }
                }
    }

}
