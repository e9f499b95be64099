/*
 * Draws the bank exchange panel for a linked TradeTool, showing what the offered resources buy at
 * the bank's rates, with a bank button that reports to that TradeTool.
 */
package de.daltatra.client.tool;

import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public class TradeBankTool extends BaseTool {
    Image[] imgs;
    public ButtonTool ok;
    TradeTool tt;
    int typ=0;

    public TradeBankTool(int x,int y, int s) {
        String[] rohstoffNames={"frage.png","holz.png", "lehm.png", "wolle.png", "getreide.png", "erz.png",
                              "buch.png", "tuch.png", "muenzen.png"};
        imgs=new Image[1];
        imgs[0]=ImageStore.getOneImage("siedlerPicsNeu/handel/bank-neu.png");
        imgs=ImageStore.readImageSet(imgs,"bankHandel","siedlerPicsNeu/rohstoffe/",rohstoffNames);

        this.x=x; width=124;
        this.y=y; height=59;

        ok=new HighButtonTool("bank", 89, 18,   "bank", true);
        // tt is still null here; setTradeTool sets the listener again.
        ok.setButtonListener(tt);
        add(ok);
    }

    public void init() {}
    /**
     * Must be called before paint, which reads trade, size and kurs from tt.
     */
    public void setTradeTool(TradeTool l) {
        tt=l;
        ok.setButtonListener(tt);
    }
    public void paint(Graphics g) {
        Font f=g.getFont();
        g.setFont(ImageStore.largeFont);
        g.setColor(Color.white);
        int rx=28,ry=12,c=0;

        rx=2;
        int p,anz=0;
        // anz is the total of all offered resources, taken from the first half of the trade array.
        for (int i=0;i<tt.size;i++)
            anz+=tt.trade[i];
        for (int i=0;i<tt.size;i++) { // Für alle Rohstoffe
            if (tt.trade[i+tt.size]>0) { // wenn Rohstoff nachgefragt wird
                // With 2 offered and a rate of 3, p is 6, which is above 4, so one icon is drawn
                // and "6" is written beside it at x rx+30.
                p=anz*tt.kurs[i];
                if (anz*tt.kurs[i]>4) p=1; // bei mehr als 4 nur ein Bild und die Anzahl als Zahl
                for (int j=0;j<p;j++) {
                    g.drawImage(imgs[2+i],rx+15*c++,ry,null);
                }
                if (p!=anz*tt.kurs[i])
                    g.drawString(""+anz*tt.kurs[i],rx+30,ry+14);
            }
        }
        g.setFont(f);
    }
}
