/*
 * Draws and drives a King Lui table at one fixed board size, with the board images taken from the
 * "2/" subdirectory. The constructor fills the inherited fonts, click zones, column edges and
 * number anchors, and the mouse handlers and paint both read them. Mouse coordinates go through
 * master.convert before any hit test, so all rectangles are in board pixels. The draggable emerald
 * overlay shares ceX/ceY and ceOffX/ceOffY between mouseDown, mouseDrag and paint. Paint renders
 * into master's off-screen graphics and finishes by calling master.drawRest. Once spielerPunkte[0]
 * is no longer -1, a results table is drawn and stays open until its close box is clicked.
 */
package de.daltatra.client.boards.games;

import de.daltatra.client.ClientPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class KingLuiBoard1 extends KingLuiBoard implements ClientPanel{
    public KingLuiBoard1() {
        fontZahlen  = new Font("Helvetica", Font.BOLD, 18);
        fontZahlen1 = new Font("Helvetica", Font.PLAIN, 27);
        fontNamen   = new Font("Helvetica", Font.BOLD, 18);
        fontMini    = new Font("Helvetica", Font.PLAIN, 12);
        basedir  = "2/";
        // Zone index is meaningful to mouseDown: 0-6 are the seven table columns, 7 and 8 act on
        // the emerald pile, 9 draws a card, 10-16 map to Koenig[0..6] while feeding, and 17/18 are
        // the two buttons shown with a drawn emerald.
        Rectangle[]zones = {
                new Rectangle( 26,370,108, 95),new Rectangle(159,337,100,105),
                new Rectangle(276,388,108, 81),new Rectangle(403,351,117, 77),
                new Rectangle(537,381,111, 93),new Rectangle(666,336,114, 96),
                new Rectangle(794,384,117, 78),new Rectangle(231,144,145,132),
                new Rectangle(254, 79, 64, 42),new Rectangle( 42, 75,128,210),
                new Rectangle( 36,305, 90, 57),

                new Rectangle(174,276, 89, 54),new Rectangle(296,312, 82, 57),
                new Rectangle(439,295, 84, 49),new Rectangle(550,320, 80, 49),
                new Rectangle(648,279, 87, 48),new Rectangle(795,315, 90, 48),
                new Rectangle(327,193,100,160),new Rectangle(490,193,100,160),
        };
        fields = zones;
        // Eight edges bound seven columns, so edx[j+1]-edx[j] is the width of column j; paint uses
        // this to centre the count badge, e.g. column 0 gives (144-0-30)/2=57 and a badge at x=65.
        int[]ex    = { 0,144,263,394,522,648,779,915 };
        edx = ex;
        eheight = 224;
        int[]aex   = { 0,52,91,145,194,238,289,338,384 };
        adx = aex;
        aheight = 45;
        // Anchor points for the king counts (tk) and for the own hand (ts), one pair per column;
        // drawNumber moves each anchor 37 left and 5 up before drawing.
        int[][]ek = { {78,328},{200,303},{333,336},{460,315},{586,345},{688,300},{838,337}};
        tk = ek;
        int[][]es = { {87,538},{201,492},{322,519},{457,493},{586,525},{715,475},{832,540}};
        ts = es;
    }
    /**
     * Only mode 2 is accepted, matching the board size set up here.
     */
    public boolean hasMode(int mode) {
        if (mode==2) return true;
        return false;
    }
    public boolean mouseDrag(Event e,int x,int y) {
        // The master's overlay gets the drag first; if it consumes it, the board does nothing
        // more.
        if (master.to.mouseDrag(x,y)) {
            repaint();return true;
        }
        x = master.convert(x);
        y = master.convert(y);
        // The overlay moves only after a press on it set ceOffX, and only while the pointer stays
        // inside the board area.
        if (ceOffX>-1 && x>13 && x<900 && y>0 && y<570) {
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
            // While an emerald is drawn, only the two buttons or a press on the overlay count, and
            // returning true keeps the normal zone handling below from running.
            if (emeraldDrawn) {
                if (fields[17].contains(x,y)) {
                    sendEmerald();
                }else if (fields[18].contains(x,y)) {
                    sendWeiter();
                }else{
                    // Same rectangle as the overlay image drawn in paint at 271+ceX,162+ceY; a
                    // press here stores the grab point that mouseDrag measures from.
                    Rectangle r = new Rectangle(271+ceX,162+ceY,375,263);
                    if (r.contains(x,y)) {
                        ceOffX=x;ceOffY=y;
                    }
                }
                return(true);
            }
            int f = -1;
            // The first zone containing the point wins, so where rectangles overlap the lower
            // index takes the click.
            for(int i=0;i<fields.length;i++) if(fields[i].contains(x,y)) {
                f=i;break;
            }
            // In feeding mode only a king zone with a nonzero count sends anything, and any other
            // zone click is swallowed.
            if (f!=-1 && feedEmerald) {
                if (f>=10 && f<17 && Koenig[f-10]>0) {
                    sendFeed(f-10);
                }
                return(true);
            }
            // Zone 8 covers the count badge that paint shows only when Tisch[7]>1, so it acts only
            // in that case.
            if      (f==7 && Tisch[7]>0)        sendEmerald();
            else if (f==8 && Tisch[7]>1)        sendEmerald();
            else if (f==9)                      sendDraw();
            else if (f>=0 && f<7 && Tisch[f]>0) sendChoice(f);
        }
        // Close box in the top-right corner of the results table, built from the same geometry as
        // paint; with 4 players breite=458, x0=228, and the box spans x 659-686, y 99-126.
        if (spielerPunkte[0]!=-1 && !closeWindow) {
            int y0=99;
            int breite = 120+anzSpieler*75+38;
            int x0 = (915-breite)/2;
            Rectangle r = new Rectangle(x0+breite-27,y0,27,27);
            if (r.contains(x,y)) {
                closeWindow=true;
                repaint();
            }
        }
        // The top-left 35x35 corner sends a leave request whether or not this client is playing.
        if (x<35 && y<35) {
            master.sendLeave();
        }
        return(false);
    }
    void drawNumber(Graphics g,int nr,int x,int y) {
        // A zero count draws nothing, which leaves empty king and hand slots blank.
        if (nr==0) return;
        x-=37;
        y-=5;
        g.setColor(Color.black);
        g.drawString(""+nr,x,y);
    }
    public void paint(Graphics g) {
        Graphics backG = master.getOffScreenGraphics();
        backG.drawImage(KingLuiImg[0],0,0,this);
        backG.setFont(fontZahlen);
        backG.drawImage(KingLuiImg[25],69,84,this);
        backG.setColor(Color.black);
        // Moves the number 6 pixels left per extra digit so it stays roughly centred on the badge,
        // e.g. 42 is drawn at x=91.
        backG.drawString(""+anzKarten,97-(anzKarten>99?12:anzKarten>9?6:0),111);
        for(int j=0;j<7;j++) {
            if (Tisch[j]>0) {
                backG.drawImage(KingLuiImg[j+3],edx[j],288,this);
                if (Tisch[j]>1) {
                    backG.setColor(Color.white);
                    int x=edx[j]+(edx[j+1]-edx[j]-30)/2;
                    backG.fillOval(x+8,398,30,30);
                    backG.setColor(Color.black);
                    backG.drawOval(x+8,398,30,30);
                    backG.drawString(""+Tisch[j],x+18-(Tisch[j]>9?6:0),420);
                }
            }
        }
        // The feeding image replaces the plain emerald image rather than layering on it.
        if (feedEmerald) {
            backG.drawImage(KingLuiImg[2],161,108,this);
        }else if (Tisch[7]>0) backG.drawImage(KingLuiImg[1],161,108,this);
        if (Tisch[7]>1) {
            backG.drawImage(KingLuiImg[25],259,84,this);
            backG.setColor(Color.black);
            backG.drawString(""+Tisch[7],285-(Tisch[7]>9?6:0),111);
        }
        backG.setFont(fontZahlen1);
        for(int i=0;i<7;i++) drawNumber(backG,Koenig[i],tk[i][0],tk[i][1]);
        // A spectator has iAmId -1 and sees no hand.
        if (iAmId!=-1) for(int i=0;i<7;i++) {
            drawNumber(backG,spielerKarten[iAmId][i],ts[i][0],ts[i][1]);
        }
        backG.setFont(fontNamen);
        for(int i=0;i<anzSpieler;i++) {
            int x0 = 640;
            int y0 = 42+i*42;
            if (i==currentPlayer) {
                backG.setColor(Color.red);
            }else backG.setColor(Color.white);
            String name = spielerName[i];
            if (i==currentPlayer) name="*"+name;
            drawClippedString(backG,name,x0,y0,128,22);
            // The start player is underlined, with the line capped at the same 128-pixel width
            // drawClippedString uses.
            if (i==startSpieler) {
                FontMetrics fm = backG.getFontMetrics();
                int width = fm.stringWidth(name);
                if (width>128) width=128;
                backG.drawLine(x0,y0+1,x0+width,y0+1);
            }
            if (spielerPunkte[i]!=-1) {
                backG.drawString(""+spielerPunkte[i],x0+150,y0);
            }else if (i!=currentPlayer) {
                // lastAction: count in the upper bits, card kind in the lower four
                int cnt = lastAction[i]>>4;
                int what= lastAction[i]&15;
                // Kind 8 keeps its real kind in the count bits, revealed only on the own row; e.g.
                // 0x38 gives cnt 3 and what 8, so the own row shows image 13 and others image 18,
                // with no count.
                if (cnt!=0 || what==8) {
                    if (what==8) {
                        if (i==iAmId) what=cnt;
                        cnt=1;
                    }
                    backG.drawImage(KingLuiImg[10+what],x0+128,y0-30,this);
                    if (cnt>1) backG.drawString(""+cnt,x0+180,y0);
                }
            }
        }
        if (kingFace>0) backG.drawImage(KingLuiImg[22+kingFace],390,78,this);
        if (emeraldDrawn && iAmPlaying) {
            backG.drawImage(KingLuiImg[22],271+ceX,162+ceY,this);
        }
        // Results table: one label column, then one 75-pixel column per player, then a closing
        // image, centred across the 915-pixel width.
        if (spielerPunkte[0]!=-1 && !closeWindow) {
            int y=99;
            int breite = 120+anzSpieler*75+38;
            int x0 = (915-breite)/2;
            backG.setColor(new Color(218,177,176));
            backG.fillRect(x0-3,y-3,breite+6,396);
            backG.setColor(Color.white);
            backG.drawImage(KingLuiImg[19],x0,y,this);
            for(int j=0;j<7;j++) {
                backG.drawString(""+Koenig[j],x0+87,y+75+j*45);
            }
            x0+=120;
            for(int i=0;i<anzSpieler;i++) {
                backG.drawImage(KingLuiImg[20],x0,y,this);
                backG.setFont(fontMini);
                drawClippedString(backG,spielerName[i],x0+5,y+21,66,15);
                backG.setFont(fontNamen);
                for(int j=0;j<7;j++) {
                    String text = spielerKarten[i][j]+" / ";
                    // A player holding more cards of a kind than the king scores 0 for it,
                    // otherwise cards times the king count, e.g. 2 against 3 shows "2 / 6" and 4
                    // against 3 shows "4 / 0".
                    if (spielerKarten[i][j]>Koenig[j]) text += 0;
                    else text+=spielerKarten[i][j]*Koenig[j];
                    backG.drawString(text,x0+15,y+75+j*45);
                }
                // Scores up to 99 get two extra spaces so they line up with three-digit scores.
                backG.drawString("   "+(spielerPunkte[i]>99?"":"  ")+spielerPunkte[i]
                        ,x0+15,y+382);
                x0+=75;
            }
            backG.drawImage(KingLuiImg[21],x0,y,this);
        }
        // baseImage[0] is drawn last, over the whole board, before master.drawRest(g) is called.
        backG.drawImage(master.baseImage[0],0,0,this);
        master.drawRest(g);
    }
}
