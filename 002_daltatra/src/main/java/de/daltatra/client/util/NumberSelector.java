/*
 * Draws a row of decimal digits, each with an up arrow above and a down arrow below, and lets
 * clicks step single digits with wrap-around. paint stores the origin and glyph sizes that
 * mouseDown hit-tests against, so paint must run before clicks are handled.
 */
package de.daltatra.client.util;

import java.awt.Color;
import java.awt.Graphics;

public class NumberSelector {

    boolean center=false;
    int anzStellen=4;
    int stelle[]=new int[10];
    /**
     * Place values, with stelle[0] as the most significant digit; the eight entries limit
     * anzStellen to 8.
     */
    int stelleR[]={1,10,100,1000,10000,100000,1000000,10000000};

    int pfeilTopX[]={1,2,0};
    int pfeilTopY[]={0,1,1};
    int pfeilBotX[]={0,2,1};
    int pfeilBotY[]={0,0,1};
    int px[]=new int[3];
    int py[]=new int[3];

    int h,a,w,s,x,y;

    public NumberSelector(int anzStellen,boolean centered){
        this.anzStellen=anzStellen;
        this.center=centered;
    };

    public int getValue(){
        int ret=0;

        // With anzStellen 3 and digits 1, 2, 3 this gives 1*100+2*10+3*1 = 123.
        for(int i=0;i<anzStellen;i++)ret+=stelle[i]*stelleR[anzStellen-i-1];

        return ret;
    };

    public void setValue(int w){
        for(int i=0;i<anzStellen;i++){
            // Digits beyond the shown places are dropped: setValue(4567) with 3 places keeps 5, 6
            // and 7.
            stelle[i]=( w / stelleR[anzStellen-i-1])%10;
        }
    };

    public void mouseDown(int mx,int my){
        int cs=-1;
        int ud=0;

        for(int i=0;i<anzStellen;i++){
            if(mx>=x+i*(w+s) && mx<x+(i+1)*(w+s))cs=i;
            if(my>=y && my<y+w) ud=1;
            // A click in the top band of height w raises the digit, and one in the band of height
            // w centred on the baseline lowers it; elsewhere ud stays 0.
            if(my>=y+a+w/2-w && my<y+a+w/2) ud=-1;
        }

        if(cs>-1){
            stelle[cs]+=ud;
            // Adding 10 before the modulo wraps 0-1 to 9 and 9+1 to 0.
            stelle[cs]=(stelle[cs]+10)%10;
        }



    }

    public void paint(Graphics g,int x,int y){
        h=g.getFontMetrics().getAscent()+g.getFontMetrics().getDescent();
        a=g.getFontMetrics().getAscent();
        w=g.getFontMetrics().stringWidth("0");
        s=2;

        if(center){
            x-=anzStellen*(w+s)/2;
        }

        this.x=x;
        this.y=y;

        // The first pass draws in black one pixel down and to the right, and the second draws in
        // white at the stored origin, which gives a drop shadow.
        x++;
        y++;

        g.setColor(Color.black);

        for(int i=0;i<anzStellen;i++){
            g.drawString(""+stelle[i],x+i*(w+s),y+a);

            for(int j=0;j<3;j++){
                px[j]=pfeilTopX[j]*w/2+x+i*(w+s);
                py[j]=pfeilTopY[j]*w/2+y;
            }
            g.fillPolygon(px, py, 3);

            for(int j=0;j<3;j++){
                px[j]=pfeilBotX[j]*w/2+x+i*(w+s);
                py[j]=pfeilBotY[j]*w/2+y+a+1;
            }
            g.fillPolygon(px, py, 3);
        }

        x--;
        y--;

        g.setColor(Color.white);

        for(int i=0;i<anzStellen;i++){
            g.drawString(""+stelle[i],x+i*(w+s),y+a);

            for(int j=0;j<3;j++){
                px[j]=pfeilTopX[j]*w/2+x+i*(w+s);
                py[j]=pfeilTopY[j]*w/2+y;
            }
            g.fillPolygon(px, py, 3);

            for(int j=0;j<3;j++){
                px[j]=pfeilBotX[j]*w/2+x+i*(w+s);
                py[j]=pfeilBotY[j]*w/2+y+a+1;
            }
            g.fillPolygon(px, py, 3);

        }



    }

}
