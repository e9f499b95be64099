/*
 * Same King Lui table as the smaller board, laid out at a larger scale with images from "3/" and
 * mode 3. Zones, column edges and anchors are set once in the constructor and read by mouseDown
 * and paint. Clicks are converted to board pixels, then either moved to the emerald overlay,
 * turned into feed, emerald, draw or choice messages, or used to close the results table. Paint
 * builds the frame in master's off-screen graphics, then calls master.drawRest.
 */
package de.daltatra.client.boards.games;

import de.daltatra.client.ClientPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class KingLuiBoard2 extends KingLuiBoard implements ClientPanel{
    public KingLuiBoard2() {
        fontZahlen  = new Font("Helvetica", Font.BOLD, 24);
        fontZahlen1 = new Font("Helvetica", Font.PLAIN, 38);
        fontNamen   = new Font("Helvetica", Font.BOLD, 24);
        fontMini    = new Font("Helvetica", Font.PLAIN, 18);
        basedir  = "3/";
        // Index order is the one mouseDown relies on: columns 0-6, emerald zones 7 and 8, draw
        // pile 9, king zones 10-16 for feeding, then the two overlay buttons 17 and 18.
        Rectangle[]zones = {
                new Rectangle( 34,494,144,126),new Rectangle(212,450,134,140),
                new Rectangle(368,518,144,108),new Rectangle(538,468,156,102),
                new Rectangle(710,508,148,124),new Rectangle(888,448,152,114),
                new Rectangle(1058,512,150,104),new Rectangle(308,192,194,176),
                new Rectangle(338,106, 96, 64),new Rectangle( 56,100,170,280),
                new Rectangle( 48,406,120, 74),

                new Rectangle(232,368,106, 72),new Rectangle(394,416,110, 76),
                new Rectangle(558,394,112, 66),new Rectangle(734,426,106, 66),
                new Rectangle(864,372,116, 64),new Rectangle(1060,420,120, 64),
                new Rectangle(430,263,140,200),new Rectangle(644,263,140,200)
        };
        fields = zones;
        // With these edges column 0 is 191 wide, so the badge base is (191-30)/2=80 and its
        // 40-pixel oval starts at x=90.
        int[]ex    = { 0,191,350,526,694,864,1037,1220 };
        edx = ex;
        eheight = 298;
        int[]aex   = { 0,68,124,194,258,316,385,454,512 };
        adx = aex;
        aheight = 60;
        // Anchors for king counts and the own hand; drawNumber moves each one 50 left and 6 up.
        int[][]ek = { {104,438},{268,404},{444,448},{614,420},{782,460},{918,400},{1118,450}};
        tk = ek;
        int[][]es = { {116,718},{268,656},{430,692},{610,658},{782,700},{954,634},{1110,720}};
        ts = es;
    }
    /**
     * Only mode 3 selects this layout.
     */
    public boolean hasMode(int mode) {
        if (mode==3) return true;
        return false;
    }
    public boolean mouseDrag(Event e,int x,int y) {
        if (master.to.mouseDrag(x,y)) {
            repaint();return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        // Drag bounds are the larger board's area; the overlay offset is measured from the stored
        // press point.
        if (ceOffX>-1 && x>13 && x<1210 && y>0 && y<770) {
            ceX = x-ceOffX;
            ceY = y-ceOffY;
            repaint();
        }
        return(false);
    }
    public boolean mouseDown(Event e,int x,int y) {
        if (master.to.mouseDown(x,y)) {
            repaint();return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        if (iAmPlaying) {
            // Overlay mode takes every click, so the zone logic is skipped until the emerald is
            // sent or passed on.
            if (emeraldDrawn) {
                if (fields[17].contains(x,y)) {
                    sendEmerald();
                }else if (fields[18].contains(x,y)) {
                    sendWeiter();
                }else{
                    // Matches the overlay image drawn at 360+ceX,217+ceY.
                    Rectangle r = new Rectangle(360+ceX,217+ceY,500,350);
                    if (r.contains(x,y)) {
                        ceOffX=x;ceOffY=y;
                    }
                }
                return(true);
            }
            int f = -1;
            for(int i=0;i<fields.length;i++) if(fields[i].contains(x,y)) {
                f=i;break;
            }
            // While feeding, the click is consumed even when it hits no king zone with cards.
            if (f!=-1 && feedEmerald) {
                if (f>=10 && f<17 && Koenig[f-10]>0) {
                    sendFeed(f-10);
                }
                return(true);
            }
            // Zone 8 sits on the badge drawn only when more than one emerald lies on the table.
            if      (f==7 && Tisch[7]>0)        sendEmerald();
            else if (f==8 && Tisch[7]>1)        sendEmerald();
            else if (f==9)                      sendDraw();
            else if (f>=0 && f<7 && Tisch[f]>0) sendChoice(f);
        }
        // With 4 players breite=160+400+50=610 and x0=305, so the close box covers x 880-915, y
        // 132-167.
        if (spielerPunkte[0]!=-1 && !closeWindow) {
            int y0=132;
            int breite = 160+anzSpieler*100+50;
            int x0 = (1220-breite)/2;
            Rectangle r = new Rectangle(x0+breite-35,y0,35,35);
            if (r.contains(x,y)) {
                closeWindow=true;
                repaint();
            }
        }
        // This corner test uses converted board coordinates, the same as the zone tests.
        if (x<35 && y<35) {
            master.sendLeave();
        }
        return(false);
    }
    void drawNumber(Graphics g,int nr,int x,int y) {
        if (nr==0) return;
        x-=50;
        y-=6;
        g.setColor(Color.black);
        g.drawString(""+nr,x,y);
    }
    public void paint(Graphics g) {
        Graphics backG = master.getOffScreenGraphics();
        backG.drawImage(KingLuiImg[0],0,0,this);
        backG.setFont(fontZahlen);
        backG.drawImage(KingLuiImg[25],88,106,this);
        backG.setColor(Color.black);
        // Moves the number 8 pixels left per extra digit at this font size.
        backG.drawString(""+anzKarten,130-(anzKarten>99?16:anzKarten>9?8:0),148);
        for(int j=0;j<7;j++) {
            if (Tisch[j]>0) {
                backG.drawImage(KingLuiImg[j+3],edx[j],384,this);
                if (Tisch[j]>1) {
                    backG.setColor(Color.white);
                    int x=edx[j]+(edx[j+1]-edx[j]-30)/2;
                    backG.fillOval(x+10,530,40,40);
                    backG.setColor(Color.black);
                    backG.drawOval(x+10,530,40,40);
                    backG.drawString(""+Tisch[j],x+24-(Tisch[j]>9?8:0),560);
                }
            }
        }
        if (feedEmerald) {
            backG.drawImage(KingLuiImg[2],214,144,this);
        }else if (Tisch[7]>0) backG.drawImage(KingLuiImg[1],214,144,this);
        if (Tisch[7]>1) {
            backG.drawImage(KingLuiImg[25],338,106,this);
            backG.setColor(Color.black);
            backG.drawString(""+Tisch[7],380-(Tisch[7]>9?8:0),148);
        }
        backG.setFont(fontZahlen1);
        for(int i=0;i<7;i++) drawNumber(backG,Koenig[i],tk[i][0],tk[i][1]);
        // Only a seated player's own hand is shown.
        if (iAmId!=-1) for(int i=0;i<7;i++) {
            drawNumber(backG,spielerKarten[iAmId][i],ts[i][0],ts[i][1]);
        }
        backG.setFont(fontNamen);
        for(int i=0;i<anzSpieler;i++) {
            int x0 = 854;
            int y0 = 56+i*56;
            if (i==currentPlayer) {
                backG.setColor(Color.red);
            }else backG.setColor(Color.white);
            String name = spielerName[i];
            if (i==currentPlayer) name="*"+name;
            drawClippedString(backG,name,x0,y0,170,30);
            if (i==startSpieler) {
                FontMetrics fm = backG.getFontMetrics();
                int width = fm.stringWidth(name);
                if (width>170) width=170;
                backG.drawLine(x0,y0+2,x0+width,y0+2);
            }
            if (spielerPunkte[i]!=-1) {
                backG.drawString(""+spielerPunkte[i],x0+200,y0);
            }else if (i!=currentPlayer) {
                // lastAction: count in the upper bits, card kind in the lower four
                int cnt = lastAction[i]>>4;
                int what= lastAction[i]&15;
                // For kind 8 the image comes from the count bits on the own row only; other rows
                // show the generic image and no count.
                if (cnt!=0 || what==8) {
                    if (what==8) {
                        if (i==iAmId) what=cnt;
                        cnt=1;
                    }
                    backG.drawImage(KingLuiImg[10+what],x0+170,y0-40,this);
                    if (cnt>1) backG.drawString(""+cnt,x0+240,y0);
                }
            }
        }
        if (kingFace>0) backG.drawImage(KingLuiImg[22+kingFace],520,104,this);
        if (emeraldDrawn && iAmPlaying) {
            backG.drawImage(KingLuiImg[22],360+ceX,217+ceY,this);
        }
        // The table background is 4 pixels wider on each side than the columns and 528 pixels
        // tall.
        if (spielerPunkte[0]!=-1 && !closeWindow) {
            int y=132;
            int breite = 160+anzSpieler*100+50;
            int x0 = (1220-breite)/2;
            backG.setColor(new Color(218,177,176));
            backG.fillRect(x0-4,y-4,breite+8,528);
            backG.setColor(Color.white);
            backG.drawImage(KingLuiImg[19],x0,y,this);
            for(int j=0;j<7;j++) {
                backG.drawString(""+Koenig[j],x0+116,y+100+j*60);
            }
            x0+=160;
            for(int i=0;i<anzSpieler;i++) {
                backG.drawImage(KingLuiImg[20],x0,y,this);
                backG.setFont(fontMini);
                drawClippedString(backG,spielerName[i],x0+6,y+28,88,20);
                backG.setFont(fontNamen);
                for(int j=0;j<7;j++) {
                    String text = spielerKarten[i][j]+" / ";
                    // Scores 0 when the player exceeds the king's count of that kind, otherwise
                    // the product, e.g. 3 cards against king 2 shows "3 / 0".
                    if (spielerKarten[i][j]>Koenig[j]) text += 0;
                    else text+=spielerKarten[i][j]*Koenig[j];
                    backG.drawString(text,x0+20,y+100+j*60);
                }
                backG.drawString("   "+(spielerPunkte[i]>99?"":"  ")+spielerPunkte[i]
                        ,x0+20,y+510);
                x0+=100;
            }
            backG.drawImage(KingLuiImg[21],x0,y,this);
        }
        // The base image goes on top of everything drawn so far, then drawRest takes over with the
        // real graphics.
        backG.drawImage(master.baseImage[0],0,0,this);
        master.drawRest(g);
    }
}
