package de.daltatra.client.board;

import de.daltatra.client.base.Client;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;

/**
 * Bewegliches Anzeigeobjekt (Spielfigur). 
 */
public class Sprite {

    private String name = "miezeke";   //Name (zur Info)
    /** Breite des Namens (als Hoehe wird die Bildbreite genommen) */
    public int nameWidth;
    public int nameOff;
    public int realnameWidth;
    int nLen = -1;
    int chatStatus = 0;
    /** Aktuelle Position in Tools (Client) */
    public int x;
    /** Aktuelle Position in Tools (Client) */
    public int y;
    /** Aktuelle Position in Feldern */
    public int fx;
    /** Aktuelle Position in Feldern */
    public int fy;
    int ox, oy;
    int dx, dy;
    /**
     * Each entry packs a field with x in the low byte and y in the next byte. Index 0 is never
     * read, because walking starts at 1.
     */
    int path[]; 
    int beruf =   0;
    int sex   =   0;
    int stufe =   0;
    /**
     * Index of the next waypoint in path; 0 means the sprite is not walking.
     */
    int traveledPath = 0;
    int leaveFlag    = -1;
    int wc = 0;     //walk count
    /**
     * 0 is set for dy<0, 1 for dx<0, 2 for dy>0 and 3 for dx>0.
     */
    int dir = 0;    //direction

    Color color;

    /** Laufe einen Tick auf dem Gebiet weiter und gib das Austrittflag zurueck
     Wenn noch am laufen...
     @return leave-Flag (> -1), wenn Sprite das Pfadende erreicht hat und ein Austrittflag gesetzt ist, sonst -1
     */
    public int moveOn() {
        if(traveledPath > 0 && path != null) {   //Pfadlauf hoch
            int ny = (path[traveledPath] >> 8) & 0x00FF;
            int nx = path[traveledPath] & 0x00FF;
            // The next waypoint is aimed at only once fx and fy equal the current one. This method
            // never changes fx or fy.
            if(fx == nx && fy == ny)   //Auf Pos. eines Feldes - naechste Richtung anpeilen
            {
                if(++traveledPath < path.length) {               //Berechne naechste Richtung
                    ny = (path[traveledPath] >> 8) & 0x00FF;
                    nx = path[traveledPath] & 0x00FF;
                    // The step is doubled and then multiplied by 4, so one field step moves x or y
                    // by 8 per tick.
                    dx = (nx - fx) * 2;
                    dy = (ny - fy) * 2;
                } else {
                    dx = 0; dy = 0;
                    traveledPath = 0;
                    if(leaveFlag > -1) {
                        return leaveFlag;
                    }
                }
            }
        }
        
        x += dx * 4;
        y += dy * 4;
        // When both axes are nonzero, the last matching check sets dir.
        if(dx > 0) {
            wc = ++wc % 16;
            dir = 3;
        }
        if(dy < 0) {
            wc = ++wc % 16;
            dir = 0;
        }
        if(dx < 0) {
            wc = ++wc % 16;
            dir = 1;
        }
        if(dy > 0) {
            wc = ++wc % 16;
            dir = 2;
        }
        return -1;
    }

    /** Setze Zielvorgabe und baue Pfad auf 
     * @param tr Terrain-Quelle
     * @param x Zielkoordinate X
     * @param y Zielkoordinate Y
     */
    public void setTarget(TerrainDrawer tr, int x, int y) {
        // Targets at 0 or at 100 and above are refused, while 99 passes.
        if(x > 0 && x < 100 && y > 0 && y < 100) // Kein Rand
        {
            path = findShortestFeld(tr, fx, fy, x, y);
            if(path != null) {
                traveledPath = 1;
                // This overwrites path[1] with the current field, so the first tick finds the
                // sprite on its waypoint and heads for path[2].
                path[1] = (fy << 8) | fx;
            }
        }
    }

    /** Setze den Namen */
    public void setName(String newName) {
        name = newName;
        int orgB = TerrainDrawer.figurImgW;
        // The 4 is padding. The box is never narrower than the figure image, and nameOff centres a
        // wider one: width 50 over an image of 32 gives -9.
        nameWidth =
                Client.baG.getFontMetrics(ImageStore.normFont).stringWidth(name) +
                4;
        realnameWidth = nameWidth;
        if(nameWidth < orgB) {
            nameWidth = orgB;
            nameOff = 0;
        } else {
            nameOff = -(nameWidth - orgB) / 2;
        }
    }

    /** Erfrage den Namen */
    public String getName() {
        return name;
    }
    /**
     * This static scratch state is shared by all sprites, which is why findShortestFeld is
     * synchronized.
     */
    static int zX = 0;
    static int zY = 0;
    static int amount = 0;
    static int level = 1;
    static boolean reached = false;
    static int gotoX = 50;
    static int gotoY = 50;
    static int[] li = new int[4000]; //list stack of coords
    static int[] nli = new int[4000]; //new list stack
    static int[] swap;
    static int[][] board = new int[100][100];

    /**
     * Findet den kuerzesten Wegpfad von der gegebenen Startposition zur
     * gegebenen Zielposition.
     *
     * @param tr
     *          Terrain fuer Hindernisfindung
     *
     * @param sx
     *            X-Startposition in Feldern
     * @param sy
     *            Y-Startposition in Feldern
     * @param zx
     *            X-Zielposition in Feldern
     * @param zy
     *            Y-Zielposition in Feldern
     *
     * @return Berechnetes Wegnetz
     */
    public static synchronized int[] findShortestFeld(TerrainDrawer tr, int sx, int sy, int zx, int zy) {
        int[] path;
        int x, y;
        // Returns null when there is no move to make or the start lies on the border.
        if(sx == zx && sy == zy) return null;
        if(sx > 0 && sx < 100 && sy > 0 && sy < 100) // Kein Rand
        {
            if(zx <= 0 || zx >= 100) {
                return null;
            }
            if(zy <= 0 || zy >= 100) {
                return null;
            }
            reached = false;
            for(int x1 = 0;x1<100;x1++) {
                for(int y1 = 0;y1<100;y1++) {
                    // Fields with block above 250 get 9999 and are never entered. A value of 0
                    // means unvisited.
                    board[x1][y1] = tr.block[x1][y1] > 250? 9999 : 0; //hindernis, da nicht betretbar?
                }
            }
            int hw = 0;
            int v;
            zX = zx;
            zY = zy;
            amount = 1;
            level = 2;
            // Frontier entries put x in the high byte, the reverse of path.
            li[0] = (sx << 8) + sy;
            // The start is level 1 and its neighbours level 2, so a field's level is its distance
            // plus one.
            board[sx][sy] = 1;
            stepToNext(tr, sx, sy);
            // This two-entry path is returned when the target is unreachable. Walking it ends at
            // once and still returns leaveFlag.
            path = new int[2];  //Nur X, Y
            path[1] = sx + (sy << 8);
            if(reached) //rekonstruiere..
            {
                int nx, ny;
                x = zX;
                y = zY;
                hw = board[zX][zY];
                // For a target 3 steps away, the level is 4 and the length 5. Entries 4 down to 2
                // are filled here, and setTarget sets entry 1.
                path = new int[hw + 1];
                nx = x;
                ny = y;
                v = hw;
                while(x != sx || y != sy) {
                    nx = x;
                    ny = y;
                    // Each step moves to the neighbour one level lower; the values 9999 and 0 fail
                    // this test.
                    if(x + 1 < 100 && board[x + 1][y] < v && board[x + 1][y] > 0) {
                        v = board[x + 1][y];
                        path[hw] = x + (y << 8);
                        nx = x + 1;
                    }
                    if(board[x - 1][y] < v && board[x - 1][y] > 0) {
                        v = board[x - 1][y];
                        path[hw] = x + (y << 8);
                        nx = x - 1;
                    }
                    if(y + 1 < 100 && board[x][y + 1] < v && board[x][y + 1] > 0) {
                        v = board[x][y + 1];
                        path[hw] = x + (y << 8);
                        ny = y + 1;
                    }
                    if(board[x][y - 1] < v && board[x][y - 1] > 0) {
                        v = board[x][y - 1];
                        path[hw] = x + (y << 8);
                        ny = y - 1;
                    }
                    x = nx;
                    y = ny;
                    hw--;
                }
                return path;
            }
            return path;
        }
        return null;
    }

    public static void stepToNext(TerrainDrawer tr, int x, int y) {
        int ox = x;
        int oy = y;
        while(!reached) {
            int wi = 0;
            for(int i = 0;i<amount;i++) {
                x = (li[i] >> 8) & 0x00FF;
                y = li[i] & 0x00FF;
                ox = x;
                oy = y;
                if(x == zX && y == zY) {
                    reached = true;
                    break;
                }
                // Only interior fields expand, but their border neighbours can still receive a
                // level.
                if(x > 0 && x < 99 && y > 0 && y < 99) {
                    if(board[x + 1][y] == 0) {
                        nli[wi++] = ((x + 1) << 8) + y;
                        board[x + 1][y] = level;
                    }
                    if(board[x - 1][y] == 0) {
                        nli[wi++] = ((x - 1) << 8) + y;
                        board[x - 1][y] = level;
                    }
                    if(board[x][y + 1] == 0) {
                        nli[wi++] = (x << 8) + (y + 1);
                        board[x][y + 1] = level;
                    }
                    if(board[x][y - 1] == 0) {
                        nli[wi++] = (x << 8) + (y - 1);
                        board[x][y - 1] = level;
                    }
                }
            }
            // When the frontier is empty, reached stays false and the search gives up.
            if(wi == 0 && !reached) {
                reached = false;
                return;
            }
            amount = wi;
            level++;
            swap = li;
            li = nli;
            nli = swap;
        }
    }
}
