/*
 * Runs a single-player game of 501 darts. A thread sweeps three gauges back and forth: across, up
 * and down, and strength. Each click freezes the gauge that is moving, and the third click throws
 * a dart from the frozen values. mouseDown turns a throw into board coordinates and a score and
 * subtracts it from the total, while paint draws the gauges, darts and scores from the same
 * fields. A round is three darts, and reaching exactly zero reports the dart count and restarts at
 * 501.
 */
package de.daltatra.client.boards.single;

import de.Data;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class Darts extends LocalPanel implements ClientPanel, Runnable
{
Image board,dartImg,bImg;
Graphics bg;
/**
 * Gauge positions stay within 0..63: sx aims across, sy aims up and down, and ss is strength. ix,
 * iy and is are their per-tick speeds, and step tells which gauge moves, with 3 meaning the dart
 * is thrown.
 */
int sx=32,sy=32,ss=32;
int ix=3,iy=4,is=3,step=0;
/**
 * Only rows 0..2 are used, and -1 marks a slot with no dart yet. Board coordinates run about
 * 0..303, with the bull at 150,150.
 */
int dart[][]=new int[5][2];
int pdart[][]=new int[5][2];
int sdart[]=new int[5];
int currentDart=0;
/**
 * Sector values run clockwise from the top. The 21st entry repeats 20, so a shifted angle up to
 * 369 degrees still maps to the top sector.
 */
int sc[]={20,1,18,4,13,6,10,15,2,17,3,19,7,16,8,11,14,9,12,5,20};
int total=501,totalDarts=0;
Font bigFont=new Font("Helvetica",Font.PLAIN,50),halfFont=new Font("Helvetica",Font.PLAIN,25);

protected boolean localInit()
{
    MediaTracker tracker=new MediaTracker(this);
    
    total=501;
    // A value of 3 means no round is in progress, so the gauges stand still until the start box is
    // clicked.
    currentDart=3;
    totalDarts=0;
    for (int i=0;i<3;i++) dart[i][0]=dart[i][1]=sdart[i]=-1;
    board=getImage("backg.jpg");
    dartImg=getImage("dart.gif");
    tracker.addImage(board,5);
    tracker.addImage(dartImg,5);
    try
    {
        tracker.checkID(5,true);
        tracker.waitForID(5);
    }
    catch (Exception e) {}
    return true;
}

public void getData(int typ,Data dat) { }

public int rnd(int i)
{
    return (int)(Math.random()*i);
}

public void run()
{
    while (!quit)
    {
        if (currentDart<3) {
            if (step==0) sx+=ix;
            if (step==1) sy+=iy;
            if (step==2) ss+=is;
            // When a gauge leaves 0..63, its speed reverses, the step is undone and the speed
            // grows by one, so each bounce sweeps faster.
            if ((sx>63)||(sx<0)) { ix=-ix; sx+=ix; ix=(ix>0)?ix+1:ix-1; }
            if ((sy>63)||(sy<0)) { iy=-iy; sy+=iy; iy=(iy>0)?iy+1:iy-1; }
            if ((ss>63)||(ss<0)) { is=-is; ss+=is; is=(is>0)?is+1:is-1; }
        }
        repaint();
        try { Thread.sleep(40); } catch (Exception e) {};
    }
}

public boolean mouseDrag(Event ev,int ex,int ey)
{
    if (master.to.mouseDrag(ex,ey)) { repaint(); return true; }
    ex=master.convert(ex); ey=master.convert(ey);
    return true;
}

public boolean mouseDown(Event ev,int ex,int ey)
{
    int i;
    double de1;
    
    if (master.to.mouseDown(ex,ey)) { repaint(); return true; }
    ex=master.convert(ex); ey=master.convert(ey);
    if ((ex<40)&&(ey<44)) master.sendLeave();
    // Between rounds, only a click inside the start box clears the three darts and begins the next
    // round; the total carries over.
    if (currentDart==3) // Aufnahme??
    {
        if ((ex>17)&&(ey>362)&&(ex<111)&&(ey<381))
        {
            for (i=0;i<3;i++) dart[i][0]=dart[i][1]=sdart[i]=-1;
            currentDart=0;
            return true;
        }
    }
    else
    {
        if (step<3) step++;
        if (step==3)
        {
            totalDarts++;
            // Example: sx=32, sy=32 and ss=32 with no jitter give (128*300/256, 128*300/256) =
            // (150,150), the bull; rnd(8) adds a few pixels of spread.
            dart[currentDart][0]=(sx*4+rnd(8))*300/256;
            dart[currentDart][1]=((sy+64-ss)*2+rnd(8))*300/256;
            int dx=dart[currentDart][0]-150,dy=dart[currentDart][1]-150;
            int di=(int)(de1=Math.sqrt(dx*dx+dy*dy));
            int winkel,score;
            
            score=0;
            if (di>10) {
                // asin gives -90..90 degrees. Adding 90 and mirroring left-side darts yields
                // 0..360 clockwise from the top, and the +9 centres each 18-degree sector.
                // Example: straight right (dx=100, dy=0) gives 99, index 5, score 6.
                winkel=(int)(Math.asin(dy/de1)*180/Math.PI);
                winkel+=90;
                if (dx<0) winkel=360-winkel;
                winkel+=9;
                if (di<=150) score=sc[winkel/18];
            }
            else {
                score=25;
                if (di<5) score=50;
            }
            // The ring bands multiply by 2 or 3. They lie outside di<=10, so bull scores are never
            // multiplied.
            if ((di>=140)&&(di<=150)) score*=2;
            if ((di>=65)&&(di<=75)) score*=3;
            // der Wurf ist ausgewertet
            System.out.println(" Score: "+score);
            // A score above the remaining total is still recorded and shown but is not subtracted.
            if (score<=total) {
                if ((total-=score)==0) {
                    master.sendScore(8,totalDarts,"Darts");
                    currentDart=3; totalDarts=0; total=501;
                    ix=iy=4; is=3;
                    step=0; score=0;
                    return true;
                }
            }
            sdart[currentDart++]=score;
            ix=iy=4; is=3;
            step=0;
        }
    }
    return true;
}

public void paint(Graphics g)
{
    int i,j;
    
    bg=master.getOffScreenGraphics();
    bg.drawImage(board,0,0,this);
    bg.drawImage(master.baseImage[0],2,2,this);
    // Kreuz und Richtung des Darts...
    bg.setColor(Color.yellow);
    bg.drawRect(46,337,64,16);
    bg.drawRect(18,289,16,64);
    bg.setColor(Color.black);
    bg.fillRect(46+sx,338,1,15);
    bg.fillRect(19,289+sy,15,1);
    bg.drawArc(46,320-ss/2,64,ss+10,40,120);
    bg.setColor(Color.yellow);
    bg.drawArc(46,318-ss/2,64,ss+10,40,120);
    
    // Scores ausgeben
    int lo=1000;
    for (i=0;i<3;i++)
    {
        if (sdart[i]!=-1) {
            // Text is drawn twice, first in black offset by 2 pixels and then in white, giving a
            // shadow.
            bg.setColor(Color.black);
            bg.drawString("Wurf"+(i+1)+" "+sdart[i],488,37+32*i);
            bg.setColor(Color.white);
            bg.drawString("Wurf"+(i+1)+" "+sdart[i],486,35+32*i);
        }
        // Shifts board coordinates to screen position, offset for the dart image. Unthrown slots
        // keep x=-1 and are skipped when drawing.
        pdart[i][0]=(dart[i][0]!=-1)?dart[i][0]-150+305-3:-1;
        pdart[i][1]=dart[i][1]-150+191-39;
    }
    // Sorts the darts by screen y, so lower darts are drawn last, over higher ones.
    for (j=0;j<3;j++)
        for (i=j+1;i<3;i++)
            if (pdart[j][1]>pdart[i][1]) {
                int tmp;
                tmp=pdart[i][0]; pdart[i][0]=pdart[j][0]; pdart[j][0]=tmp;
                tmp=pdart[i][1]; pdart[i][1]=pdart[j][1]; pdart[j][1]=tmp;
            }
    for (i=0;i<3;i++)
        if (pdart[i][0]!=-1) bg.drawImage(dartImg,pdart[i][0],pdart[i][1],this);
    
    bg.setFont(bigFont);
    bg.setColor(Color.black);
    bg.drawString(""+total,502,327);
    bg.setColor(Color.white);
    bg.drawString(""+total,500,325);
    bg.setFont(halfFont);
    bg.setColor(Color.black);
    bg.drawString("Darts: "+totalDarts,492,367);
    bg.setColor(Color.white);
    bg.drawString("Darts: "+totalDarts,490,365);
    
    master.drawRest(g);
}

}
