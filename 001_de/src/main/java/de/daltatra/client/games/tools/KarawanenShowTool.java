/*
 * Voting panel for the Siedler board during phases 101 and 102. It shows the board's countdown
 * and, for each player, how many of each resource that player has donated. A background thread
 * started by start() decrements sb.endTime once a second while one of those phases is active and
 * asks the client to repaint the panel. setup enables commit only for a player who is in the vote
 * and has not yet voted, and button presses are passed to the board.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.SiedlerBaseBoard;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class KarawanenShowTool extends de.daltatra.client.tool.DialogTool implements
        Runnable {
    /**
     * The SiedlerBoard for board communication
     */
    protected SiedlerBaseBoard sb;

    /*
    Der TextRaum
    */
    TextRectangle tr = new TextRectangle();

    public TextButtonTool commit;

    private int[] rsChosen = new int[2];

    int rs[] = {2, 3};

    private volatile boolean quit;

    private volatile Thread abTimer;

    public KarawanenShowTool(int x, int y, int width, int height) {
        super(x, y, width, height);
        // The timer thread reads sb on each tick; the board calls start() after setSiedlerBoard.
    }

    public void setText() {
        tr.setText("");
        tr.setRect(new Rectangle(10, 50, 220, 50));
    }

    /**
     * Clears both chosen entries and disables commit until the board enables it again.
     */
    public void setup(int[] z, int max) {
        getRsChosen()[0] = 0;
        getRsChosen()[1] = 0;
        commit.setDisabled(true);
    }

    public void buttonPressed(de.daltatra.client.tool.BaseTool bt) {
        if (sb != null)
            sb.buttonPressed((TextButtonTool) bt);
    }

    public void reset() {
        setup();
    }

    public void setup() {
        if (sb.phase == 101 || sb.phase==101+1) {
            // Commit stays disabled unless this player takes part in the vote and has not voted
            // yet.
            commit.setDisabled(!sb.abstimmungAktiv[sb.iAmId] ||
                    sb.abstimmungDone[sb.iAmId]);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        int c = 0;
        g.setFont(de.daltatra.client.util.ImageStore.infoFont);
        g.setColor(de.daltatra.client.util.ImageStore.textCol);
        g.setFont(de.daltatra.client.util.ImageStore.verylargeFont);
        g.drawString(sb.endTime + "", 48, 78);
        g.setFont(de.daltatra.client.util.ImageStore.infoFont);
        int gb = 60, gbx = 92;
        for (int i = 0; i < sb.anzMitSpieler; i++) {
            c = 0;
            g.drawString(sb.getSpielerName(i), 10, gb+ 24+ 10+ i* 20);
            // Counts donations per resource type. Example: spenden [2,2,4] for player 1 draws
            // rsImg[3] at x 92 with "2x" at x 79, then rsImg[5] at x 124 with "1x" at x 111, with
            // the text baseline at y 114.
            int rsa[]= new int[5];
            for (int j = 0; j < sb.spenden[i].size(); j++) {
                rsa[sb.spenden[i].elementAt(j)]++;
            }
            for (int j = 0; j < rsa.length; j++) {
                if(rsa[j]>0){
                    // rsImg is indexed one higher than the resource type.
                    g.drawImage(sb.rsImg[j+1], gbx + 32* c, gb+ 24+ i* 20, null);
                    g.drawString(rsa[j]+"x", gbx- 13+ 32* c++, gb+ 24+ 10+ i* 20);
                }
            }
        }
        tr.setGraphics(g);
        tr.paint();
    }

    public void setSiedlerBoard(SiedlerBaseBoard game) {
        this.sb = game;
    }

    public int[] getRsChosen() {
        return rsChosen;
    }

    public void setRsChosen(int[] rsChosen) {
        this.rsChosen = rsChosen;
    }


    /**
     * A thread is created only when none is registered, so calling start again does not start a
     * second timer.
     */
    public void start() {
        quit = false;
        if (abTimer == null) {
            abTimer = new Thread(this);
            abTimer.start();
        }
    }

    /**
     * Clearing abTimer makes the running thread's loop test fail even before it reads quit, and a
     * later start can create a new thread.
     */
    public void stop() {
        if (abTimer != null) {
            quit = true;
            abTimer = null;
        }
    }



    public void run() { //Timer  für die Stimmen
        while (!quit && abTimer == Thread.currentThread()) {
            long startTime= System.currentTimeMillis();
            if(sb.phase==101 || sb.phase==101+1){
                sb.endTime--;
                System.err.println(" set sb.endTime=" + sb.endTime);
                validate();
                if (de.daltatra.client.base.Client.master != null) {
                    de.daltatra.client.base.Client.master.repaint(x, y, width, height);
                }
            }
            try {
                // Sleeps for the rest of the one-second tick; if a tick took longer, the negative
                // delay throws IllegalArgumentException, which the catch absorbs, and the next
                // tick starts at once.
                Thread.sleep(1000-System.currentTimeMillis()+ startTime);
            }catch(Exception e){}
        }
    }
}
