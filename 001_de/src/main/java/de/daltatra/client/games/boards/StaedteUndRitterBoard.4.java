package de.daltatra.client.games.boards;

import de.Data;
import de.IntVector;
import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import java.util.Vector;

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

    int ritterknopflength = 4;

    int[] rittermenu = {328, 365};
    int[][] surCor;

    int[][] surEckeCor;

    static final int[] barbarenschiffXY = {660, 260}; // vorlaeufige barbarenschiffposition

    Vector ritter;

    @Override
    public void construct(Client master) {
        this.master = master;
        if (Settings.kiMode) // fuer KI muss es etwas geaendert werden:
            readTutorialFile();

        setTutorialDialogs(199, modusFlags, modusHead, modusText);
        for (int i = 0; i < 4; i++) {
            human[i] = true;
        }

        users = new StaedteUndRitterBoard.UserDisplay[3];

        zahl = new int[9][14];
        displayRemove[0] = -1;

        for (int i = 0; i < 20; i++) {
            // Animation offsets start at (-320, -480) and step by (5, 10), ending at (-225, -290)
            // for i = 19.
            w_ani_cor[i][0] = -320 + i * 5;
            w_ani_cor[i][1] = -480 + i * 10;
        }
        currentAni = new int[3];

        int chatSizeMinimum = 114;
        // If the width left after 796 fixed pixels is under 114, the chat shrinks. For example, a
        // width of 900 leaves 104, so chatSize = 900 - 322 = 578. Otherwise it stays at 588.
        if (myWidth() - 588 - 118 - 90 < chatSizeMinimum) {
            skSize = 1;
            skRest = 0;
            chatSize = myWidth() - 118 - 204;
        } else
            chatSize = 588;
        menuXY = new int[]{0, myHeight() - 118, chatSize + 118, myHeight() - 118,
                118, 118, myWidth() - chatSize - 118, 118,
                118, myHeight() - 70, 0, 70,
                0, 26};
        userkor = new int[][]{{10, 120}, {myWidth() - 165, 90},
                {myWidth() - 165, myHeight() - 260}};

        baumenu = new int[]{225, myHeight() - 235};
        rittermenu = new int[]{225, myHeight() - 235};
        materialvorrat = new int[4][8];
        meinerohstoffe = new int[9];
        staedte = new byte[4][anzStaedte][2];
        abgegeben = new int[4][8];
        neueRS = new int[4][9];
        weg = new int[9];
        angebot = new int[4][16];
        kurs = new int[4][8];
        kosten = new int[][]{new int[]{1, 1, 1, 1, 0}, new int[]{0, 0, 0, 2, 3}, new int[]{1, 1, 0, 0, 0},
                new int[]{1, 0, 1, 0, 0}, new int[]{0, 2, 0, 0, 0}, new int[]{0, 0, 1, 0, 1}};
        bauknopfXY = new int[][]{new int[]{0, 71, 142, 213, 284, 355, 426}, new int[7]};
        for (int i = 0; i < actCards.length; i++) {
            playedCards[i] = new IntVector();
            playedCardsTime[i] = new Vector<>();
        }
        baublinkData[0] = -1;
    }

    @Override
    public void initkor(int z, int s) {
        super.initkor(z, s);
        // Koordinaten fuer die weiteren Zoomstufen aus Stufe 0 skalieren
        for (int k = 1; k < zoomStufen; k++) {
            // Each level gets its own array of the same length as level 0.
            surCor[k] = new int[surCor[0].length];
            for (int l = 0; l < surCor[0].length; l++) {
                surCor[k][l] = surCor[0][l] * zoomFaktoren[0][k] / 100;
            }
        }
        for (int k = 1; k < zoomStufen; k++) {
            surEckeCor[k] = new int[surEckeCor[0].length];
            for (int l = 0; l < surEckeCor[0].length; l++) {
                surEckeCor[k][l] = surEckeCor[0][l] * zoomFaktoren[0][k] / 100;
            }
        }
    }

    @Override
    public boolean hasShips() {
        if ((serverId == 19) || (serverId == 22) || (serverId == 23)
                || (serverId == 24) || (serverId == 25) || (serverId == 26)
                || (serverId == 27) || (serverId == 28) || (serverId == 29)
                || (serverId == 52) || (serverId == 53) || (serverId == 54)
                || (serverId == 37) || (serverId == 39) || (serverId == 58)
                || (serverId == 59) || (serverId == 60) || (serverId == 61)
                || (serverId == 63) || (serverId == 70) || (serverId == 71)
                || (serverId == 72) || (serverId == 81) || (serverId == 82)
                || (serverId == 83) || (serverId == 84) || (serverId == 85))
            return true;
        else
            return false;
    }

    public boolean hasSeeraeuber() {
        // Every id listed here also appears in hasShips.
        if ((serverId == 23) || (25 == serverId) || (26 == serverId)
                || (27 == serverId) || (28 == serverId) || (29 == serverId)
                || (52 == serverId) || (53 == serverId) || (54 == serverId)
                || (serverId == 37) || (serverId == 39) || (serverId == 59)
                || (serverId == 61) || (serverId == 63) || (serverId == 70)
                || (serverId == 71) || (serverId == 72) || (serverId == 81)
                || (serverId == 82) || (serverId == 83) || (serverId == 84)
                || (serverId == 85))
            return true;
        else
            return false;
    }

    public boolean hasExplore() {
        // Every id listed here also appears in hasShips.
        if ((serverId == 25) || (26 == serverId) || (52 == serverId)
                || (serverId == 37) || (serverId == 61) || (serverId == 70)
                || (serverId == 81) || (serverId == 82))
            return true;
        else
            return false;
    }

    public boolean hasDragon() {
        if ((serverId == 19) || (serverId == 22) || (serverId == 58))
            return true;
        else
            return false;
    }

    // liefert wahr fuer Schiffkanal
    public boolean hasKanal() {
        if ((serverId == 24) || (serverId == 60))
            return true;
        else
            return false;
    }

    /**
     * Reads a count, then four entries per knight (int data, flags, roads, away), so the sender
     * must write them in this order. Returns the index just past the last knight for the caller to
     * continue reading.
     */
    public int receiveRitter(Data data, int i) {
        // empfangen alle Ritter und bauen auf
        int anz = (Integer) data.v.elementAt(i++);
        // Emptied first so that a repeated receive rebuilds the list rather than adding to it.
        ritter.removeAllElements();
        for (int j = 0; j < anz; j++) {
            int[] intdata = (int[]) data.v.elementAt(i++);
            boolean[] booldata = (boolean[]) data.v.elementAt(i++);
            IntVector roads = (IntVector) data.v.elementAt(i++);
            IntVector away = (IntVector) data.v.elementAt(i++);

            new Ritter(intdata, booldata, roads, away);
        }
        return i;
    }

    public void setPiratenKor() {
        // These ids get a fifth knight button; all others get four.
        if ((serverId == 22) || (serverId == 19) || (serverId == 24) || (serverId == 60) || (serverId == 58))
            ritterknopflength = 5;
        else
            ritterknopflength = 4;

        // For these ids ships are off unless they are re-enabled below, which leaves only 16, 21,
        // 57 and 103 without ships.
        if ((serverId == 16) || (serverId == 21) || (serverId == 23) || (serverId == 24)
                || (serverId == 57) || (serverId == 59) || (serverId == 60) || (serverId == 103)) {
            schiffe = false;
            if ((serverId == 23) || (serverId == 59)) {
                schiffe = true;
                // The array is static, so these writes move the barbarian ship for every board
                // instance, and the last call wins.
                barbarenschiffXY[0] = 760;
                barbarenschiffXY[1] = 120;
            } else {
                if ((serverId == 24) || (serverId == 60))
                    schiffe = true;
                barbarenschiffXY[0] = 660;
                barbarenschiffXY[1] = 260;
            }
        } else {
            schiffe = true;
            barbarenschiffXY[0] = 760;
            barbarenschiffXY[1] = 120;
            // Id 25 overrides the default position set just above.
            if (serverId == 25) {
                barbarenschiffXY[0] = 590;
                barbarenschiffXY[1] = 100;
            }
        }
    }

}//class StaedteUndRitterBoard
