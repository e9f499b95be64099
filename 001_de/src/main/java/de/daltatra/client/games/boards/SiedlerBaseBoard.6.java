package de.daltatra.client.games.boards;

import de.Settings;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.tool.ShortCutTool;
import de.daltatra.client.tool.TradeTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Board drawing shared by the Siedler variants: tiled background, dice, objects in flight, and the
 * mapping from encoded positions to screen points. Some branches look for StaedteUndRitterBoard to
 * reach its extra images and offsets.
 */
public class SiedlerBaseBoard extends BaseGameBoard {

    /**
     * Screen centre saved by getCoor kind 5 and restored by kind 4, so a kind 5 call must come
     * before the kind 4 call that returns to it.
     */
    int[] oldCenter = new int[2];
    public int zoom = 0;
    /**
     * Number of zoom levels. It must match the row length of zoomFaktoren, and zoom indexes 0 to
     * zoomStufen-1 in every per-zoom array.
     */
    int zoomStufen = 4;
    /**
     * Scale in percent for each zoom level, with level 0 at full size. Row 0 applies to most
     * images and row 1 to some building images. At level 2 a 200 px image becomes 130 px with row
     * 0 and 150 px with row 1.
     */
    int[][] zoomFaktoren = {{100, 80, 65, 50}, {100, 80, 75, 65}};

    static final int[] wkor;
    protected int[][] userkor;

    protected static final int[][] w_ani_cor;

    protected Image[][] feldImg;
    public Image[][] zahlImg;
    Image[][] hafenImg;
    protected Image[][] bauwerkImg;
    protected Image[][] wasserAnimImg;
    protected Image[][] kuesteAnimImg;
    protected Image[][] hafenAnimImg;
    protected Image[] kachelImg;
    protected BufferedImage bgImg;
    public Image[][] w_ani;
    protected HighButtonTool[] bauknopf;
    protected ShortCutTool shortcut;
    protected TradeTool trt;
    protected int[] offset;
    protected byte[] baublinkData;
    protected byte[] remblinkData;
    protected int[] wuerfelz;
    protected int[][][][] eckenkor;
    protected int[][][][] landkor;
    protected int[][] zahlOff;
    protected int[][][] cor;
    public int anzMitSpieler;
    public int phase;
    protected int pa;
    protected int[] currentAni;
    public Image[] rsKarten;
    public Image[][] kamelImg;

    /**
     * Rebuilds the background at the current board size by tiling kachelImg[0] column by column.
     * That tile must be loaded with a positive size, or the loops never advance.
     */
    public void fillRect() {
        if (bgImg != null) {
            bgImg.flush();
            bgImg = null;
        }
        if (bgImg == null) {
            int z = myWidth();
            int s = myHeight();
            bgImg = new BufferedImage(z, s, BufferedImage.TYPE_3BYTE_BGR);
        }
        Graphics back = bgImg.getGraphics();
        int x = 0;
        int y = 0;
        int i = 0;
        int j;
        while (x < myWidth()) {
            j = 0;
            while (y < myHeight()) {
                back.drawImage(kachelImg[0], x, y, null);
                y += kachelImg[0].getHeight(null);
                j++;
            }
            x += kachelImg[0].getWidth(null);
            y = 0;
            i++;
        }
    }

    /**
     * While currentAni[0] is not -1, draws frame pa of each die, held at the last frame 11.
     * Otherwise, from phase 2 on, draws the resting frame 11 for the values in wuerfelz, where 0
     * hides a die. Rows 0-5 hold the first die and rows 6-11 the second. The second die sits 29 px
     * right and 6 px lower.
     */
    public void paintAni(Graphics backG) {
        if(currentAni[0]>-1){
            int pad = pa;
            if (pa > 11) {
                pad = 11;
            }

            backG.drawImage(w_ani[currentAni[0]][pad], wkor[0] - 3
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 1, null);
            backG.drawImage(w_ani[6 + currentAni[1]][pad], wkor[0] + 26
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 7, null);
        }else if (phase > 1) {
            if (wuerfelz[0] > 0) {
                backG.drawImage(w_ani[wuerfelz[0] - 1][0 + 11], wkor[0] - 3
                                + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 1, null);
            }
            if (wuerfelz[1] > 0) {
                // Value 4 on the second die uses row 6 + 4 - 1 = 9.
                backG.drawImage(w_ani[6 + wuerfelz[1] - 1][0 + 11], wkor[0]
                                + 26 + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 7, null);
            }
        }
    }

    /**
     * Draws the same dice frames as paintAni.
     */
    public void paintWaterAni(Graphics backG) {
        if(currentAni[0]>-1){
            int pad = pa;
            if (pa > 11) {
                pad = 11;
            }

            backG.drawImage(w_ani[currentAni[0]][pad], wkor[0] - 3
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 1, null);
            backG.drawImage(w_ani[6 + currentAni[1]][pad], wkor[0] + 26
                            + w_ani_cor[19][0],
                    wkor[1] + w_ani_cor[19][1] + 7, null);
        }else if (phase > 1) {
            if (wuerfelz[0] > 0) {
                backG.drawImage(w_ani[wuerfelz[0] - 1][0 + 11], wkor[0] - 3
                                + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 1, null);
            }
            if (wuerfelz[1] > 0) {
                backG.drawImage(w_ani[6 + wuerfelz[1] - 1][0 + 11], wkor[0]
                                + 26 + w_ani_cor[19][0],
                        wkor[1] + w_ani_cor[19][1] + 7, null);
            }
        }
    }

    @Override
    public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
        // During a flight, an object whose flying entry has started is not drawn at its target
        // yet. Entry i counts once jpc reaches i*4, and objects 9 to 13 match each other as one
        // kind.
        if(animation==1){
            for(int i=0;i<flying.length;i++){
                if(jpc-i*4>=0
                    &&(flying[i]==obj
                        ||obj>=9&&obj<=13&&flying[i]>=9&&flying[i]<=13)
                    &&fsP1[i]==pos1
                    &&fsP2[i]==pos2){
                    return;
                }
            }
        }
        Point p = getCoor(pos1, pos2);
        drawObj(g, obj, p.x, p.y, h, 0);
    }

    @Override
    public void drawObj(Graphics g, int obj, int x, int y, int h, int c) {
        if (obj > -1 && obj < 9) { //Ressourcenkarte
            g.setColor(new Color(0, 0, 0, 96));
            g.fillRoundRect(x + h, y + h, 36, 50, 3, 3);
            g.drawImage(rsKarten[obj], x, y - h, null);
        }
        if (obj >= 9 && obj < 13 && this instanceof StaedteUndRitterBoard ) {
            g.setColor(new Color(0, 0, 0, 96));
            g.fillOval(x + h, y + h, 36, 36);
            g.drawImage(((StaedteUndRitterBoard)this).surImg[zoom][obj-2], x, y - h, null);
        }
        if (obj >= 13 && obj < 37 && this instanceof StaedteUndRitterBoard ) { //Ritter
            g.setColor(new Color(0, 0, 0, 96));
            g.fillOval(x + h, y + h, 36, 36);
            g.drawImage(((StaedteUndRitterBoard)this).ritterImg[zoom][obj-13], x, y - h, null);
        }
        if (obj == 37 || obj == 38) {
            g.setColor(new Color(0, 0, 0, 96));
            g.drawImage(bauwerkImg[zoom][obj - 2], x, y - h, null);
        }
    }


    /**
     * Returns the screen anchor for a player's box. A spectator (iAmId -1) sees the layout from
     * seat 0. Unhandled player counts or seats give (-100, -100), which is off-screen.
     */
    public int[] getUserBox(int user) {
        int ia = iAmId;
        int s = -1;
        if (iAmId == -1) {
            ia = 0;
        }
        if (user == ia) {
            return new int[] { userBox.x, userBox.y };
        }
        if (anzMitSpieler == 4) {
            // Because user differs from ia, this yields 0 to 2. With ia 1, user 2 gets slot 0 and
            // user 0 gets slot 2.
            s = (user - ia + 3) % 4;
        } else{
            if (anzMitSpieler == 3) {
                if (user == (ia + 1) % 3) {
                    s = 0;
                } else if (user == (ia + 2) % 3) {
                    s = 1;
                } else if (user == 3) {
                    s = 2;
                }
            }
        }
        // Slot 0 is shifted 130 px right, and every slot is lifted 60 px.
        return (s > -1)?((s==0)?new int[]{userkor[s][0] + 130, userkor[s][1] - 60}:new int[]{userkor[s][0],
                userkor[s][1]-60}):new int[] { -100, -100 };
    }

    public boolean isBlinkBau(int typ, int z, int s) {
        // Bytes are compared as signed values, so arguments outside -128 to 127 never match.
        if (baublinkData[0] == typ && baublinkData[1] == z && baublinkData[2] == s) {
            return true;
        }
        return false;
    }

    public boolean isBlinkBau(int typ, int z, int s, int t) {
        if (baublinkData[0] == typ && baublinkData[1] == z && baublinkData[2] == s
                && baublinkData[3] == t) {
            return true;
        }
        return false;
    }

    /**
     * Matches only while at least one of bytes 2 to 4 is positive.
     */
    public boolean isRemBau(int typ, int bes) {
        if (remblinkData[0] == typ && remblinkData[1] == bes
                && ((remblinkData[2] > 0) || (remblinkData[3] > 0) || (remblinkData[4] > 0))) {
            return true;
        }
        return false;
    }



    @Override
    public Point getCoor(int a, int b) {
        if (a == 0) {
            int[] ub = getUserBox(b);
            return new Point(ub[0], ub[1]);
        }
        if (a == 1) {
            return new Point(myWidth() / 2, 20);
        }
        if (a == 2) {
            // The loop leaves i equal to b & 0xff. The low nibble is the column and the high
            // nibble the row, so b 0x3A gives x 10 and y 3.
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            int x = i & 0xf;
            int y = (i >> 4) & 0xf;
            if (x > -1 && y > -1 && this instanceof StaedteUndRitterBoard) {
                return new Point(offset[0] + landkor[zoom][x][y][1]+((StaedteUndRitterBoard)this).surCor[zoom][10],
                        offset[1] + landkor[zoom][x][y][0]+((StaedteUndRitterBoard)this).surCor[zoom][11]);
            } else {
                // On a board that is not StaedteUndRitterBoard this logs and falls through to (0,
                // 0).
                System.err.println ("Error: x=" + x + " y=" + y);
            }
        }
        if (a == 3) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            int[] cor = new int[2];
            cor[0] = (i) & 0xf;
            cor[1] = (i >> 4) & 0xf;
            // Recentres the view only if the field is outside the centre rect, then returns the
            // screen centre as the target.
            if (!inCenterRect(cor)) {
                setCenterTo(cor);
            }
            int[] ret = getScreenCenter();
            jpc = animLength - 5;
            return new Point(ret[0], ret[1]);
        }
        if (a == 4) {
            setCenterTo(oldCenter);
            int[] ret = getScreenCenter();
            jpc = animLength;
            return new Point(ret[0], ret[1]);
        }
        if (a == 5) {
            oldCenter = getCenter();
            int[] ret = getScreenCenter();
            jpc = animLength;
            return new Point(ret[0], ret[1]);
        }
        if (a == 6) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            int x = i & 0xf;
            int y = (i >> 4) & 0xf;
            if (x > -1 && y > -1) {
                return new Point(offset[0] + landkor[zoom][x][y][1] + zahlOff[zoom][0],
                        offset[1] + landkor[zoom][x][y][0] + zahlOff[zoom][1]);
            } else {
                System.err.println ("Error: x=" + x + " y=" + y);
            }
        }
        if (a == 7 || a == 8) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            int x = i & 0xf;
            int y = (i >> 4) & 0xf;
            if (x > -1 && y > -1) {
                // a 7 uses zahlOff entries 22 and 23, and a 8 uses 24 and 25.
                return new Point(offset[0] + landkor[zoom][x][y][1] + zahlOff[zoom][2 * a + 8],
                        offset[1] + landkor[zoom][x][y][0] + zahlOff[zoom][2 * a + 9]);
            } else {
                System.err.println ("Error: x=" + x + " y=" + y);
            }
        }
        if ((a & 0xf) == 9 || ((a & 0xf) == 10)) {
            int i = 0;
            for (int j = 0; j < 8; j++) {
                if ((b & (1 << j)) == (1 << j)) {
                    i = i | (1 << j);
                }
            }
            // Builds a 12-bit corner index: bits 0-7 come from b and bits 4-7 of a become bits
            // 8-11. a 0x39 with b 0x85 gives i 0x385, x 5 and y 14.
            for (int j = 4; j < 8; j++) {
                if ((a & (1 << j)) == (1 << j)) {
                    i = i | (1 << (j + 4));
                }
            }
            int x = i & 0x3f;
            int y = (i >> 6) & 0x3f;

            // Kind 9 adds the surCor offset and exists only on StaedteUndRitterBoard. Kind 10 is
            // the bare corner.
            if (x > -1 && y > -1 && ((a & 0xf) == 9) && this instanceof StaedteUndRitterBoard) {
                return new Point(offset[0] + eckenkor[zoom][x][y][1]+((StaedteUndRitterBoard)this).surCor[zoom][4],
                        offset[1] + eckenkor[zoom][x][y][0]+((StaedteUndRitterBoard)this).surCor[zoom][5]);
            } else {
                if (x > -1 && y > -1 && ((a & 0xf) == 10)) {
                    return new Point(offset[0] + eckenkor[zoom][x][y][1], offset[1]
                            + eckenkor[zoom][x][y][0]);
                }
            }
        }
        if ((a & 0xf) == 15) {
            return new Point(-100, -100);
        }
        return new Point(0, 0);
    }

    @Override
    public int setSound(int obj) {
        switch (obj) {
            case 100:
            case 105:
                playSound(27);
                break;
            case 101:
                playSound(28);
                break;
            case 102:
            case 106:
                playSound(29);
                break;
            case 103:
                playSound(30);
                break;
            case 104:
            case 107:
                playSound(31);
                break;
        }
        return 0;
    }

    public void playSound(int clip) {
        try {
            // Clips below 18 come from siedlerSounds. Clips 27 and up come from extraCatanSounds
            // shifted down by 27, so 27 to 31 play entries 0 to 4.
            if (clip < 18) {
                boolean ok = true;
                // In kiMode with hasAni 2, clips 8 and 9 are suppressed.
                if (Settings.kiMode && hasAni == 2
                        && (clip == 8 || (clip == 9))) {
                    ok = false;
                }
                if (ok)
                    ImageStore.playClip("siedlerSounds", clip);
            } else {
                ImageStore.playClip("extraCatanSounds", clip - 27);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.err.println("siedlerSounds error clip: " + clip);
        }

    }

    /**
     * Copies every entry but the last, minus 1, so 0 becomes -1 and stops the animation.
     * clip.length-1 must not exceed currentAni.length. clip {3, 5, x} draws rows 2 and 10. p is
     * the frame, held at 11 when drawn.
     */
    public void playAni(int[] clip, int p) {
        for(int i=0;i<clip.length-1;i++){
            currentAni[i] = clip[i]-1;
        }
        pa=p;
	}

    @Override
    public void sizeChanged(BaseTool bt) {
        // Keeps the build buttons, trade tool and shortcut bar with their bottom edges on the chat
        // tool's top edge. Each tool is validated after it is placed.
        if (bt.equals(master.chatTool)) {
            for (int i = 0; i < bauknopf.length; i++) {
                bauknopf[i].setPlace(bauknopf[i].x, bt.y - bauknopf[i].height);
                bauknopf[i].validate();
            }
            trt.setPlace(trt.x, bt.y - trt.height);
            trt.validate();
            shortcut.setPlace(shortcut.x, bt.y - shortcut.height);
            shortcut.validate();
        }
    }

    public void scalePics(MediaTracker tracker){
        scalePics(tracker, false);
    }

    /**
     * Fills zoom levels 1 and up from level 0 images, using integer percent so 37 px at 65% gives
     * 24 px. With resized true, field, harbour and number images keep their levels and only
     * buildings and camels are rescaled. A failing image is logged and its slot stays null.
     */
    public void scalePics(MediaTracker tracker, boolean resized){
        for (int i = 1; i < zoomStufen; i++) {
            if (!resized) {
                try {
                    feldImg[i] = new Image[feldImg[0].length];
                    for (int j = 0; j < feldImg[i].length; j++) {
                        try {
                            feldImg[i][j] = getScaledInstance(feldImg[0][j],
                                    feldImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    feldImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(feldImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    hafenImg[i] = new Image[hafenImg[0].length];
                    for (int j = 0; j < hafenImg[i].length; j++) {
                        try {
                            hafenImg[i][j] = getScaledInstance(hafenImg[0][j],
                                    hafenImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    hafenImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(hafenImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    zahlImg[i] = new Image[zahlImg[0].length];
                    for (int j = 0; j < zahlImg[i].length; j++) {
                        try {
                            zahlImg[i][j] = getScaledInstance(zahlImg[0][j],
                                    zahlImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    zahlImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(zahlImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                bauwerkImg[i] = new Image[bauwerkImg[0].length];
                for (int j = 0; j < bauwerkImg[i].length; j++) {
                    try {
                        bauwerkImg[i][j] = getScaledInstance(bauwerkImg[0][j],
                                bauwerkImg[0][j].getWidth(null)
                                        * zoomFaktoren[(j >= 8 && j < 32 || (j > 34)) ? 0 : 1][i]
                                / 100,
                                bauwerkImg[0][j].getHeight(null)
                                        * zoomFaktoren[(j >= 8 && j < 32 || (j > 34)) ? 0 : 1][i]
                                / 100);
                        tracker.addImage(bauwerkImg[i][j], 5);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                // Blocks until every image on the tracker has loaded, once per level.
                tracker.checkAll(true);
                tracker.waitForAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                kamelImg[i] = new Image[kamelImg[0].length];
                for (int j = 0; j < kamelImg[i].length; j++) {
                    try {
                        kamelImg[i][j] = getScaledInstance(kamelImg[0][j],
                                kamelImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                kamelImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                        tracker.addImage(kamelImg[i][j], 5);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                tracker.checkAll(true);
                tracker.waitForAll();
            } catch (Exception e) {
            }
        }
    }

    public void scaleAnimPics(MediaTracker tracker){
        scaleAnimPics(tracker, false);
    }

    /**
     * Same scaling for the water, coast and harbour animation frames. With resized true nothing
     * changes. Images are only added to the tracker here, and nothing waits for them.
     */
    public void scaleAnimPics(MediaTracker tracker, boolean resized){
        for (int i = 1; i < zoomStufen; i++) {
            if (!resized) {
                try {
                    wasserAnimImg[i] = new Image[wasserAnimImg[0].length];
                    for (int j = 0; j < wasserAnimImg[i].length; j++) {
                        try {
                            wasserAnimImg[i][j] = getScaledInstance(wasserAnimImg[0][j],
                                    wasserAnimImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    wasserAnimImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(wasserAnimImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    kuesteAnimImg[i] = new Image[kuesteAnimImg[0].length];
                    for (int j = 0; j < kuesteAnimImg[i].length; j++) {
                        try {
                            kuesteAnimImg[i][j] = getScaledInstance(kuesteAnimImg[0][j],
                                    kuesteAnimImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    kuesteAnimImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(kuesteAnimImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    hafenAnimImg[i] = new Image[hafenAnimImg[0].length];
                    for (int j = 0; j < hafenAnimImg[i].length; j++) {
                        try {
                            hafenAnimImg[i][j] = getScaledInstance(hafenAnimImg[0][j],
                                    hafenAnimImg[0][j].getWidth(null) * zoomFaktoren[0][i] / 100,
                                    hafenAnimImg[0][j].getHeight(null) * zoomFaktoren[0][i] / 100);
                            tracker.addImage(hafenAnimImg[i][j], 5);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void getBaseImg() {
       getBaseImg(true);
    }


}
