/*
 * Shows a dialog headed Oasenwertung with up to four rows, each listing stones on the left and
 * goods to their right. setResults loads a round's vectors and pos values, opens the abgabe panel
 * when needed and resizes the dialog through calcSize. paint then draws each non-empty row through
 * drawHandel. Goods positions all come from warenPlace, so drawing, hovering and clicking agree.
 * On the local player's turn, clicking an unowned good in the active row adds an Erwerben button,
 * whose press sends action 5 through master.
 */
package de.daltatra.client.games.tools;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class WuestensohnWertungTool extends DialogTool {
    int [][] steinColSize = new int[][] {{4,5,9,16},{2,7,11,14},{3,6,10,15},{1,8,12,13}};
    /**
     * One vector per row 0 to 3; setResults must run before paint, calcSize or mouse handling,
     * since these read the rows without null checks.
     */
    IntVector [] boni;
    IntVector [] steine;
    /**
     * Per row, the number of leading stones drawn with the overlay image 44.
     */
    int [] wertStart = new int[4];

    Image[] baseSet;
    /**
     * Translucent fill and solid border for owner colours 0 to 3 of tinted goods.
     */
    Color [] colT = new Color[]{new Color(0,0,255,64),new Color(255,255,0,64),new Color(255,0,0,64),new Color(255,0,255,64)};
    Color [] colF = new Color[]{new Color(0,0,255),new Color(255,255,0),new Color(255,0,0),new Color(255,0,255)};
    String [] texte = new String[] {"","","",""};
    /**
     * Row whose fourth piece is drawn with the turban image, or -1 for none.
     */
    int turban = -1;

    public WuestensohnWertungTool(int x, int y) {
        super(x,y,600,400);
        setHeadLine("Oasenwertung",true);
        add(abgabeTool);
        abgabeTool.setActive(false);
    }

    public void setImages(Image[] baseSet) {
        this.baseSet = baseSet;
    }
    WuestensohnAbgabeTool abgabeTool = new WuestensohnAbgabeTool(0,0);

    public void setResults(String [] texte, IntVector[] boni, IntVector[] steine, int[] pos, int[] spDat, int[] wertStart, int turban) {
        this.turban = turban;
        this.boni = boni;
        this.wertStart =  wertStart;
        this.steine = steine;
        this.texte = texte;
        // this.texte is the caller's array, so translations are written into it in place; null and
        // empty entries are left as they are.
        for (int i=0;i<texte.length;i++) {
            if (texte[i]!=null && texte[i].length()>0) this.texte[i] = t(texte[i]);
        }
        // pos holds, in order, the active row, the active piece in that row, the abgabe flag, and
        // 1 when it is the local player's turn.
        aktNr = pos[0];
        aktPoep = pos[1];
        abgabe = pos[2];
        myTurnHere = pos[3];
        selBoni = -1;
        // The abgabe panel gets the four amounts spDat[4..7] and opens only on the local turn;
        // with abgabe zero it is hidden.
        if (abgabe!=0) {
            if (spDat!=null && myTurnHere==1) {
                int [] am = new int[4];
                for (int i=0;i<4;i++) {
                    am[i] = spDat[4+i];
                }
                abgabeTool.setAmount(am);
                abgabeTool.setPlace(width/2-100, 50);
                abgabeTool.setActive(true);

            }
        } else {
            abgabeTool.setActive(false);
        }
        // Any earlier Erwerben button is removed, matching selBoni reset to -1 above.
        if (erwerb!=null) removeTextButton(erwerb);
        calcSize();
        validate();
    }
    /**
     * Width is the widest row, e.g. 3 stones and 2 goods give 3*36+10+2*42+110 = 312, or a wider
     * heading text plus 8. Height is 60 plus 72 per row up to the last row that has stones.
     */
    public void calcSize() {
        int hi = 0;
        int ros = 0;
        for (int nr=0;nr<4;nr++) {
            // ros is the last non-empty row plus one, so an empty row between filled ones still
            // takes space: rows 0 and 2 filled give height 60+3*72 = 276.
            if (steine[nr].size()>0) ros = nr+1;
            for (int i=0;i<steine[nr].size();i++) {
                int offX = steine[nr].size()*36+10+boni[nr].size()*42+110;
                if (offX>hi) hi = offX;
            }
            if (texte[nr]!=null && Client.getFontMetricsF(ImageStore.normFont).stringWidth(texte[nr])+8>hi) hi = Client.getFontMetricsF(ImageStore.normFont).stringWidth(texte[nr])+8;

        }
        setSize(hi, 60+singleRowH*ros);
    }

    public boolean sblink = false;
    /**
     * Image index is 5+sp*4+si, e.g. colour 2 piece 1 gives 14; the turban holder's fourth piece
     * uses sp+37, e.g. 39 for colour 2.
     */
    public int getPoeppelNumber(int sp,int si) {
        int ret=5+sp*4+si;
        // the turban holder's fourth piece uses the turban image
        if (si==3 && turban==sp) ret=sp+7+30;
        return ret;
    }

    public int warenWidth(int nr) {
        return boni[nr].size()*42;
    }

    public Rectangle warenPlace(int nr, int i) {
        // Example: row 1 with 3 stones, good 2 gives x 15+118+84 = 217 and y 60+72+6 = 138.
        int y = 60+nr*singleRowH;
        int x=15;
        int offX = steine[nr].size()*36+10;
        return new Rectangle(x+offX+i*42,y+6,40,40);
    }

    public void drawHandel(Graphics g, int nr, int x, int y, int aktiv, int selekt) {
        g.setColor(Color.black);
        g.drawLine(4, y-2, width-4, y-2);
        g.drawLine(4, y+60, width-4, y+60);
        g.setFont(ImageStore.normFont);
        if (texte[nr]!=null) g.drawString(texte[nr], 4, y-3);
        for (int i=0;i<steine[nr].size();i++) {
            int v =  steine[nr].elementAt(i);
            // Stones pack colour in bits 8 to 11 and piece in bits 0 to 3, e.g. 0x203 is colour 2,
            // piece 3, image 16.
            int vCol = (v>>8) & 0xf;
            int vTyp = v & 0xf;
            g.drawImage(baseSet[ getPoeppelNumber(vCol,vTyp) ], x+i*36, y, null);
            // The active stone gets a highlight and a black label strip reading Wähle on the local
            // turn (blanked while sblink is set) or Warte otherwise; passive mode suppresses all
            // of it.
            if (i==aktiv && !passiv) {
                g.setColor(new Color(255,255,255,64));
                g.fillRect(x+i*36-2,y-2, 38, 56);
                g.setColor(new Color(255,255,255));
                g.drawRect(x+i*36-2,y-2, 38, 56);
                g.setColor(new Color(0,0,0));
                g.fillRect(x+i*36-2,y-2+52, 39, 11);
                g.setColor(new Color(255,255,255));
                g.setFont(ImageStore.normFont);
                if (!sblink && myTurnHere==1) g.drawString(t("Wähle"), x+i*36+18-g.getFontMetrics().stringWidth(t("Wähle"))/2,y-2+52+9);
                if (myTurnHere!=1) g.drawString(t("Warte"), x+i*36+18-g.getFontMetrics().stringWidth(t("Warte"))/2,y-2+52+9);


            }
            if (i<wertStart[nr])
                g.drawImage(baseSet[44], x+i*36, y, null);
        }
        int offX = steine[nr].size()*36+10;
        for (int i=0;i<boni[nr].size();i++) {
            int v = boni[nr].elementAt(i);
            // Goods pack colour in bits 4 to 7 and type in bits 0 to 3; type t uses image 20+t, so
            // type 1 is image 21.
            int vCol = (v>>4) &0xf;
            int vTyp = v & 0xf;
            Rectangle wp = warenPlace(nr,i);
            g.drawImage(baseSet[21 + vTyp-1], wp.x, wp.y, null);
            // goods already owned by a player are tinted in that player's colour
            if (vCol<7) {
                 g.setColor(new Color(231,224,205,128));
                 g.fillRect(wp.x,wp.y,40,40);
                 g.setColor(colT[vCol]);
                 g.fillRect(wp.x-1,wp.y-1,42,42);
                 g.setColor(colF[vCol]);
                 g.drawRect(wp.x-1,wp.y-1,42,42);
            }

            // selekt is -1 for rows other than the active one, so no good there is highlighted.
            if (i==selekt) {
                g.setColor(new Color(255,255,255,64));
                g.fillRect(wp.x-2,wp.y-2, 44, 44);
                g.setColor(new Color(255,255,255));
                g.drawRect(wp.x-2,wp.y-2, 44, 44);
            }
        }
    }
    int singleRowH = 72;
    /**
     * Only the active row reacts, and only on the local turn; a click on a good with colour 7 or
     * more selects it and replaces the Erwerben button with one right of that row's goods.
     */
    public void mouseDown(int x,int y) {
        int nr = aktNr;
        int offX = steine[nr].size()*36+10;

        if (myTurnHere==1) {
            int selBon = -1;
            for (int i=0;i<boni[nr].size();i++) {
                Rectangle wp = warenPlace(nr, i);
                if (wp.contains(x, y)) {
                    selBon = i;
                }
            }
            if (selBon>-1) {
                int v = boni[nr].elementAt(selBon);
                int vCol = (v>>4) &0xf;
                int vTyp = v & 0xf;
                if (vCol>=7) {
                    selBoni = selBon;
                    if (erwerb!=null) removeTextButton(erwerb);
                    erwerb = addTextButton(t("Erwerben"), offX+ boni[nr].size()*42+20,nr*singleRowH+71);
                    if (myTurnHere==1) {
                        erwerb.setDisabled(false);
                    } else {
                        erwerb.setDisabled(true);
                    }
                    erwerb.setActive(true);
                }
            }
        }
    }
    /**
     * Indexed by good type from the low four bits; entry 0 is empty.
     */
    String[] warenNamen = new String[]{"",t("Wasser"),t("Wasser(2x)"),t("Gerücht"),t("Salz"),t("Myrrhe"),t("Weihrauch"),t("Edelstein"),t("Kamel")};
    TextButtonTool erwerb;
    /**
     * The bubble names the good under the pointer in the active row and is cleared when there is
     * none.
     */
    public boolean mouseMove(int x, int y) {
        int nr = aktNr;
        int ovBoni = -1;
        for (int i=0;i<boni[nr].size();i++) {
            Rectangle wp = warenPlace(nr, i);
            if (wp.contains(x,y)) {
                ovBoni = i;
            }
        }
        if (ovBoni>-1) {
                int v = boni[nr].elementAt(ovBoni);
                int vTyp = v & 0xf;
                Tools.setBubbleText(warenNamen[vTyp], getScreenPos().x+x, getScreenPos().y+y);
        } else {
            Tools.setBubble(null, 0, 0);
        }
        return true;
    }

    public void buttonPressed(BaseTool bt) {
        if (bt == erwerb) {
            System.err.println("Sending action: 5");
            // The message carries code 5 and the triple of active row, active piece and selected
            // good.
            Data dat = master.makeData(100);
            dat.v.addElement(new Integer(5));
            dat.v.addElement(new int[] {aktNr,aktPoep,selBoni});
            master.sendDataObject(dat);
        }
    }

    /**
     * When set, drawHandel skips the active-stone highlight and its label.
     */
    boolean passiv = false;
    int aktNr = 0;
    int selBoni = -1;
    int aktPoep = 0;
    int abgabe = 0;
    /**
     * 1 when the local player acts in this dialog; it gates clicks and the Wähle/Warte label.
     */
    int myTurnHere =0;
    public void paint(Graphics g) {
        super.paint(g);
        for (int i=0;i<4;i++) {
            if (steine[i].size()>0) {
                // Only the active row gets its piece and selection indexes; other rows pass -1,
                // which matches no index.
                drawHandel(g,i,15,60+i*singleRowH,i==aktNr?aktPoep:-1,i==aktNr?selBoni:-1);

            }
        }
    }

    public void setPassiv(boolean b) {
        passiv = b;
    }

}
