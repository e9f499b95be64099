/*
 * Draws a trade offer panel: a background, two rows of resource icons, ok and cancel buttons, and
 * thumbs-up and thumbs-down markers for the answer. setTrade loads the offer and setAnswer shows
 * the reaction. setInverse mirrors the layout for the opposite side.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class TradeAnswerTool extends BaseTool {
    int size=5;
    /**
     * The first size entries hold the counts for the lower row and the next size entries the
     * counts for the upper row.
     */
    public int[] trade=new int[2*size];
    Image[] imgs;
    public HighButtonTool ok,cancel;
    public StatusTool[] reaction=new StatusTool[2];
    ButtonListener bl;
    int answer=-1;
    boolean tradeVorschlag=false;
    boolean inverse=false;
    int typ=0;
    int[] buttonXY= {13,10,32,0};

    public TradeAnswerTool(int x,int y, int s,ButtonListener bl) {
        size=s;
        String[] rohstoffNames={"frage.png","holz.png", "lehm.png", "wolle.png", "getreide.png", "erz.png",
                              "buch.png", "tuch.png", "muenzen.png"};
                              // Reallocated after size is known, so the array always has 2*size
                              // entries.
                              trade=new int[2*size];
        imgs=new Image[1];
        imgs[0]=ImageStore.getOneImage("siedlerPicsNeu/gegner/gegnerHandel.png");
        imgs=ImageStore.readImageSet(imgs,"tradeHandel","siedlerPicsNeu/rohstoffe/",rohstoffNames);

        this.x=x; width=147;
        this.y=y; height=58;

        cancel=new HighButtonTool("cancel", 86, 31,  "abbruch", true);
        cancel.setButtonListener(bl);
        add(cancel);
        ok=new HighButtonTool("ok", 86, 6,   "bestätigen", true);
        ok.setButtonListener(bl);
        add(ok);
        reaction[0]=new StatusTool("thumbsup",118,6);
        reaction[0].setHasVal(false);
        add(reaction[0]);
        reaction[1]=new StatusTool("thumbsdown",118,31);
        reaction[1].setHasVal(false);
        add(reaction[1]);
    }
    /**
     * Inverse mode swaps the buttons and markers to the left and moves the icon rows from x 21 to
     * x 67.
     */
    public void setInverse(boolean f) {
        if (f) {
            inverse=true;
            imgs[0]=ImageStore.getOneImage("siedlerPicsNeu/gegner/gegnerHandel_inv.png");
            cancel.setPlace(32, 31);
            ok.setPlace(32, 6);
            reaction[0].setPlace(5,6);
            reaction[1].setPlace(5,31);
        } else {
            inverse=false;
            imgs[0]=ImageStore.getOneImage("siedlerPicsNeu/gegner/gegnerHandel.png");
            cancel.setPlace(86, 31);
            ok.setPlace(86, 6);
            reaction[0].setPlace(118,6);
            reaction[1].setPlace(118,31);
        }
    }
    public void setActive(boolean f) {
        active=f;
        // Any change of active state clears the answer. The markers are only hidden on
        // deactivation; activation does not show them.
        answer=-1;
        ok.setActive(f);
        cancel.setActive(f);
        if (!f) {
            reaction[0].setActive(f);
            reaction[1].setActive(f);
        }
        super.setActive(f);
    }

    public int getAnswer() {return answer; }
    /**
     * 0 shows thumbs-up, 1 shows thumbs-down, and -1 hides both.
     */
    public void setAnswer(int answer) {
        this.answer = answer;
        reaction[0].setActive(false);
        reaction[1].setActive(false);
        if(answer>-1)
            reaction[answer].setActive(true);
    }

    public void init() {}

    /**
     * null clears all counts and hides the icons. Otherwise values are copied from index 0, so the
     * array may not be longer than 2*size, and entries past its end keep earlier values.
     */
    public void setTrade(int[] tradeValues) {
        if (tradeValues==null) {
            tradeVorschlag=false;
            for(int i=0;i<2*size;i++) trade[i]=0;
            return;
        }
        tradeVorschlag=true;
        for(int i=0;i<tradeValues.length;i++)
            trade[i]=tradeValues[i];
    }
    public void paint(Graphics g) {
        g.drawImage(imgs[0],0,0,null);
        if (!tradeVorschlag) return;
        int rx=21,ry=34,c=0;
        if (inverse) rx=67;
        for (int i=0;i<size;i++) {
            // Only the low four bits count in the lower row, so 0x13 draws three icons.
            int we=(trade[i]&0xF);
            // Resource i uses imgs[2+i], and icons are placed 15 pixels apart; two of resource 0
            // go at rx and rx+15.
            for (int j=0;j<we;j++)
                g.drawImage(imgs[2+i],rx+15*c++,ry,null);
        }
        // An empty row shows imgs[1] instead of nothing.
        if (c==0) g.drawImage(imgs[1],rx+15*c++,ry,null);
        rx=21;ry=7;
        if (inverse) rx=67;
        c=0;
        for (int i=0;i<size;i++) {
            for (int j=0;j<trade[i+size];j++)
                g.drawImage(imgs[2+i],rx+15*c++,ry,null);
        }
        if (c==0) g.drawImage(imgs[1],rx+15*c++,ry,null);
    }
}
