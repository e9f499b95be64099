/*
 * Keeps an isometric tile map in parallel per-cell arrays, paints it with AWT and maps screen
 * pixels back to cells. setFeld, placeHouse and placeObject load levels, houses and objects,
 * reading pictures and sizes from the TerrainImages store, so setImageStore must be called first.
 * drawBoard walks the screen in staggered rows from the view position mx/my. For each cell it
 * draws the floor, the transition overlays from transitions, the marks and the house slice, and
 * then it makes a second pass over the same row for objects. getCoor and onBoard repeat that walk
 * to hit-test. drehTown turns the arrays a quarter turn, dreh tells the house drawing how to slice
 * pictures to match, and map and screen sizes are static, so all instances share them.
 */
package de.daltatra.client.boards;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class TerrainDrawer {
    
    public Client master;
    /**
     * Diamond mask of 7 rows by 14 columns for hit-testing inside a tile's bounding box; getCoor
     * scales a pixel offset into it and accepts only cells holding 1, so clicks in the box corners
     * fall to a neighbouring tile.
     */
    static final int lookup[][] = {
        { 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
        { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 },
        { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
        { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 },
        { 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0 },
    };
    
    /**
     * drawBoard overlays transitions only for levels from the cell's own level plus one up to
     * MAX_TERRAIN - 1.
     */
    public static final int MAX_TERRAIN = 15;
    /**
     * Static, so setSize on one instance changes the bounds every instance loops over, while only
     * the calling instance gets new arrays.
     */
    public static int MAP_WIDTH = 200;
    public static int MAP_HEIGHT = 200;
    /**
     * Direction bits set by transitions: the four side bits fill the low nibble and the four
     * corner bits the high nibble, and drawBoard uses each nibble, 1 to 15, as a column in a
     * different row of the tile sheet.
     */
    public static final int WEST = 1;
    public static final int NORTH = 2;
    public static final int EAST = 4;
    public static final int SOUTH = 8;
    public static final int NW = 16;
    public static final int NE = 32;
    public static final int SE = 64;
    public static final int SW = 128;

    /**
     * When true, drawBoard overlays selectImg on every cell with a non-zero parzellen entry.
     */
    boolean showLand = false;
    public int selectX;
    public int selectY;
    public int selectW;
    public int selectH;
    /**
     * selectImg serves both the selection and the parzellen marks, drawn from its top-left 60 by
     * 30 pixels.
     */
    public Image selectImg;
    Graphics backG;
    Image bgImg;
    /**
     * View position in sixteenths of a cell: value / 16 is the cell and value % 16 the sub-cell
     * scroll, so the default 500 gives cell 31 with offset 4.
     */
    int mx = 500,  my = 500;
    /**
     * All per-cell arrays are indexed [x][y]; a parzellen entry of 0 means no mark.
     */
    int parzellen[][] = new int[MAP_WIDTH][MAP_HEIGHT];
    /**
     * 1 marks a cell listed by setEditable; only consulted while darkmode is on.
     */
    byte editable[][] = new byte[MAP_WIDTH][MAP_HEIGHT];
    /**
     * Low nibble is the terrain level, high nibble the base-tile column in the tile sheet.
     */
    int board[][] = new int[MAP_WIDTH][MAP_HEIGHT];
    /**
     * 0 is empty, typ << 8 | 255 an object, typ << 8 | row << 4 | column a house part written by
     * placeHouse.
     */
    int onBoard[][] = new int[MAP_WIDTH][MAP_HEIGHT];
    TerrainFeature[][] id = new TerrainFeature[MAP_WIDTH][MAP_HEIGHT];
    /**
     * Set by setEditable; then every cell not marked in editable is drawn from tileD.
     */
    boolean darkmode = false;
    /**
     * Floor pictures indexed by level 0 to 15, fetched by setFeld for each level it meets.
     */
    Image tile[] = new Image[16];
    Image tileD[] = new Image[16];
    /**
     * House pictures indexed by house type, so placeHouse needs typ below 255.
     */
    Image topTile[] = new Image[255];
    /**
     * Indexed by an object type masked to 0..255, so any byte value fits.
     */
    Image objectTopTile[] = new Image[256];
    /**
     * Type of a house drawn with its anchor at floatX/floatY without being stored in onBoard; -1
     * turns it off.
     */
    int floating = -1;
    int floatX = 0;
    int floatY = 0;
    TerrainImages images;

    public void setMaster(Client master) {
        this.master = master;
    }
    int currentInfoFile = -1;

    /**
     * Every loader and drawing method reads images, so this must run before them; currentInfoFile
     * makes repeated calls skip requesting info file 1 again.
     */
    public void setImageStore(TerrainImages images) {
        this.images = images;
        if (currentInfoFile != 1) {
            images.getInfoFile(1);
            currentInfoFile = 1;
        }
    }

    /**
     * Replaces every per-cell array with a zeroed one, discarding the map, and resets the
     * rotation; darkmode, floating and the view position stay unchanged.
     */
    public void setSize(int width, int height) {
        MAP_WIDTH = width;
        MAP_HEIGHT = height;
        dreh = 0;
        parzellen = new int[MAP_WIDTH][MAP_HEIGHT];
        editable = new byte[MAP_WIDTH][MAP_HEIGHT];
        board = new int[MAP_WIDTH][MAP_HEIGHT];
        onBoard = new int[MAP_WIDTH][MAP_HEIGHT];
        id = new TerrainFeature[MAP_WIDTH][MAP_HEIGHT];
    }

    /**
     * Zeroes the arrays in place without reallocating; the feature references in id are left as
     * they are.
     */
    public void reset() {
        darkmode = false;
        for (int x = 0; x < MAP_WIDTH; x++) {
            for (int y = 0; y < MAP_HEIGHT; y++) {
                editable[x][y] = 0;
                parzellen[x][y] = 0;
                board[x][y] = 0;
                onBoard[x][y] = 0;
            }
        }
        dreh = 0;
        floating = -1;
    }

    /**
     * board keeps the unsigned byte and its low nibble picks which floor and dark floor pictures
     * to fetch; a non-zero object byte goes through placeObject, which leaves an occupied cell
     * alone. Both arrays must cover MAP_WIDTH by MAP_HEIGHT.
     */
    public void setFeld(byte feld[][], byte[][] feldo) {
        for (int y = 0; y < MAP_HEIGHT; y++) {
            for (int x = 0; x < MAP_WIDTH; x++) {
                board[x][y] = feld[x][y] & 0xFF;
                int fl = board[x][y] & 0xF;
                tile[fl] = images.getFloor(fl);
                tileD[fl] = images.getDarkFloor(fl);
                if (feldo[x][y] != 0) {
                    placeObject(feldo[x][y] & 0xFF, x, y);
                }
            }
        }
    }

    /**
     * Flat arrays are row-major, index y * MAP_WIDTH + x; on a 200-wide map, cell (3, 2) is index
     * 403.
     */
    public void setFeld(byte feld[], byte[] feldo) {
        int cf = 0;
        for (int y = 0; y < MAP_HEIGHT; y++) {
            for (int x = 0; x < MAP_WIDTH; x++) {
                board[x][y] = feld[cf] & 0xFF;
                int fl = board[x][y] & 0xF;
                tile[fl] = images.getFloor(fl);
                tileD[fl] = images.getDarkFloor(fl);
                if (feldo[cf] != 0) {
                    placeObject(feldo[cf] & 0xFF, x, y);
                }
                cf++;
            }
        }
    }

    /**
     * Inverse of the flat setFeld; board values are 0..255 after setFeld, so the byte cast keeps
     * them.
     */
    public byte[] getFeld() {
        byte[] feld = new byte[MAP_HEIGHT * MAP_WIDTH];
        int cf = 0;
        for (int y = 0; y < MAP_HEIGHT; y++) {
            for (int x = 0; x < MAP_WIDTH; x++) {
                feld[cf] = (byte) board[x][y];
                cf++;
            }
        }
        return feld;
    }

    /**
     * Exports only objects: a cell whose low byte is 255 yields bits 8 to 15, e.g. 0x07FF gives 7,
     * while house parts and empty cells give 0.
     */
    public byte[] getFeldObj() {
        byte[] feld = new byte[MAP_HEIGHT * MAP_WIDTH];
        int cf = 0;
        for (int y = 0; y < MAP_HEIGHT; y++) {
            for (int x = 0; x < MAP_WIDTH; x++) {
                feld[cf] = 0;
                if ((onBoard[x][y] & 0xFF) == 255) {
                    feld[cf] = (byte) ((onBoard[x][y] >> 8) & 0xFF);
                }
                cf++;
            }
        }
        return feld;
    }

    /**
     * Marks the pw by ph rectangle from (px, py) with pId without clipping, so it must lie inside
     * the map; pId 0 removes the mark for showLand.
     */
    public void placeParzelle(int pId, int px, int py, int pw, int ph) {
        for (int x = 0; x < pw; x++) {
            for (int y = 0; y < ph; y++) {
                parzellen[px + x][py + y] = pId;
            }
        }
    }

    // je vier Werte: x, y, Breite und Hoehe eines bebaubaren Bereichs
    public void setEditable(int[] editable) {
        // Marks accumulate until reset; e.g. the four values 10, 20, 2, 3 mark x 10 to 11 and y 20
        // to 22, and a length that is not a multiple of four reads past the array's end.
        darkmode = true;
        for (int i = 0; i < editable.length; i += 4) {
            for (int x = 0; x < editable[i + 2]; x++) {
                for (int y = 0; y < editable[i + 3]; y++) {
                    this.editable[editable[i] + x][editable[i + 1] + y] = 1;
                    System.out.println("Setting editable: " + (editable[i] + x) + "," + (editable[i + 1] + y));
                }
            }
        }
    }

    /**
     * Removes every house part, including the type-32 anchor a negative placeHouse writes, but
     * keeps objects; board and id stay unchanged.
     */
    public void clearHouses() {
        for (int x = 0; x < MAP_WIDTH; x++) {
            for (int y = 0; y < MAP_HEIGHT; y++) {
                if ((onBoard[x][y] & 0xFF) != 255) {
                    onBoard[x][y] = 0;
                }
            }
        }
    }

    /**
     * Writes a footprint of houseInfo[typ][0] cells in x by houseInfo[typ][1] in y from (sx, sy)
     * without bounds checks. Each cell gets typ << 8, its row counted from the far y end in bits 4
     * to 7 and its x offset in bits 0 to 3, so both sizes must stay below 16. For example, typ 3
     * with depth 2 gives cell (sx + 1, sy) the value 0x311, and types 1000 and from 2000 up are
     * ignored.
     */
    public void placeHouse(TerrainFeature idt, int typ, int sx, int sy) {
        boolean imBau = false;
        // A negative typ takes the imBau branch: the footprint is cleared in onBoard and only the
        // anchor cell gets a type-32 entry.
        if (typ < 0) {
            typ = -typ;
            imBau = true;
        }
        if (typ != 1000 && typ < 2000) {
            topTile[typ] = images.getHouse(typ);

            for (int x = 0; x < images.houseInfo[typ][0]; x++) {
                for (int y = 0; y < images.houseInfo[typ][1]; y++) {
                    if (!imBau) {
                        onBoard[sx + x][sy + y] = typ << 8 | ((images.houseInfo[typ][1] - y - 1) << 4) | x;
                    } else {
                        board[sx + x][sy + y] = 5;
                        onBoard[sx + x][sy + y] = 0;
                    }
                    // id is set for every footprint cell in both branches.
                    id[sx + x][sy + y] = idt;
                }
            }
            // Das Bild fuer Baustelle wird derzeit hier eingesetzt
            if (imBau) {
                topTile[32] = images.getHouse(32);
                // 0x2000 equals 32 << 8, so the anchor is encoded like a type-32 part at column 0
                // in the last row, and drawBoard draws just that part's slice.
                onBoard[sx][sy] = 0x2000 | (images.houseInfo[32][1] - 1) << 4;
            }
        }
    }

    /**
     * Houses and earlier objects keep the cell; the picture is fetched once per type.
     */
    public void placeObject(int typ, int sx, int sy) {
        if (onBoard[sx][sy] == 0) {
            if (objectTopTile[typ] == null) {
                System.out.println("Loading: [" + typ + "]");
                objectTopTile[typ] = images.getObject(typ);
            }
            onBoard[sx][sy] = typ << 8 | 255;
        }
    }
    int dreh = 0;

    /**
     * Rotates board, onBoard, parzellen and id a quarter turn: old (x, y) moves to (MAP_WIDTH - 1
     * - y, x), e.g. (5, 10) goes to (189, 5) on a 200-wide map. The old y becomes the first index
     * of MAP_WIDTH-by-MAP_HEIGHT arrays, so the map must be square. dreh cycles 0, 1, 2, 3, 0.
     */
    public void drehTown() {
        dreh = (dreh + 1) & 3;
        int[][] nb = new int[MAP_WIDTH][MAP_HEIGHT];
        int[][] nob = new int[MAP_WIDTH][MAP_HEIGHT];
        int[][] nparz = new int[MAP_WIDTH][MAP_HEIGHT];
        TerrainFeature[][] nid = new TerrainFeature[MAP_WIDTH][MAP_HEIGHT];
        for (int x = 0; x < MAP_WIDTH; x++) {
            for (int y = 0; y < MAP_HEIGHT; y++) {
                nb[MAP_WIDTH - 1 - y][x] = board[x][y];
                nob[MAP_WIDTH - 1 - y][x] = onBoard[x][y];
                nparz[MAP_WIDTH - 1 - y][x] = parzellen[x][y];
                nid[MAP_WIDTH - 1 - y][x] = id[x][y];
            }
        }
        board = nb;
        onBoard = nob;
        id = nid;
        parzellen = nparz;
    }

    // neue Routine zur Bestimmung der Trantitionskanten, bei der ein Feld immer mit allen 8 Nachbarn verglichen wird
    // parameter:   x,y - die zu prueffelder Koordinaten
    // return:      int[16] - Transitionsangabe
    public int[] transitions(int x, int y) {
        // One entry per level 0 to 15, each holding the direction bits of neighbours with a higher
        // level; e.g. a level-2 cell with level-5 neighbours east and north yields trans[5] = EAST
        // | NORTH = 6.
        int[] trans = new int[16];

        // fuer die Randfelder ueberspringen 
        if (x <= 0 || x >= (MAP_WIDTH - 1) || y <= 0 || y >= (MAP_HEIGHT - 1)) {
            // Border cells get all zeros, since their neighbour reads would leave the arrays.
            return trans;
        }
        int thisTerrain = board[x][y] & 0xF;
        // transitionTable is indexed by the full board byte, tile column included, so blending can
        // differ between tile variants of one level.
        if (!images.transitionTable[board[x][y]]) {
            return trans;
        }
        boolean east = false,  west = false;
        // Ost/West-Seite prüfen
        if (thisTerrain < (board[x + 1][y] & 0xF)) {
            trans[board[x + 1][y] & 0xF] |= EAST;
            east = true;
        }
        if (thisTerrain < (board[x - 1][y] & 0xF)) {
            trans[board[x - 1][y] & 0xF] |= WEST;
            west = true;
        }

        // noerdliche und südliche Grenzen
        if (thisTerrain < (board[x][y - 1] & 0xF)) {
            trans[board[x][y - 1] & 0xF] |= NORTH;
        }
        if (thisTerrain < (board[x - 1][y - 1] & 0xF)) {
            trans[board[x - 1][y - 1] & 0xF] |= NW;
        }
        if (thisTerrain < (board[x + 1][y - 1] & 0xF)) {
            trans[board[x + 1][y - 1] & 0xF] |= NE;
        }
        if (thisTerrain < (board[x][y + 1] & 0xF)) {
            trans[board[x][y + 1] & 0xF] |= SOUTH;
        }
        if (thisTerrain < (board[x + 1][y + 1] & 0xF)) {
            trans[board[x + 1][y + 1] & 0xF] |= SE;
        }
        if (thisTerrain < (board[x - 1][y + 1] & 0xF)) {
            trans[board[x - 1][y + 1] & 0xF] |= SW;
        }

        return trans;
    }

    // Berechnen der Feldkoordinaten aus Bildschirmkoordinaten
    // @params px x-Koordinate auf dem Bildschirm
    //                 py y-Koordinate auf dem Bildschirm
    // @return Koordinaten im Feldraster
    public Point getCoor(int px, int py) {
        // Repeats drawBoard's row walk from mx/my without painting and returns the first cell
        // whose diamond contains (px, py).
        int bx = mx;
        int by = my;
        int coxI = 1;
        int coyI = 1;
        int widthTile = 60;
        int heightTile = 30;
        int heightTileTerrain = 40;

        // zoom is fixed point with 256 as full size: at the default 128 a tile is 30 by 15 pixels
        // with 20-pixel terrain height. Below zoom 18, heightTileDraw / 2 is 0, y never grows and
        // the loop never ends.
        int widthTileDraw = (60 * zoom) / 256;
        int heightTileDraw = (30 * zoom) / 256;
        int heightTileTerrainDraw = (40 * zoom) / 256;
        int widthTileDraw2 = widthTileDraw / 2;

        // Positive positions are rounded down to even, e.g. 37 becomes 36, giving ox 2 and x_off
        // 4.
        if (bx >= 0) {
            bx -= bx % 2;
        } else {
            bx -= 1 - (bx % 2);
        }
        if (by > 0) {
            by -= by % 2;
        } else {
            by -= by % 2;
        }
        int ox = bx / 16;
        int oy = by / 16;
        int x_off = (bx % 16);
        int y_off = (by % 16);
        // Converts sub-cell scroll into pixel shifts: with x_off 4, y_off 0 and 30-pixel tiles, rx
        // = 4 * 30 / 32 = 3 and ry = 2 * 15 / 16 = 1.
        int rx = ((x_off - y_off) * widthTileDraw) / 32;
        int ry = ((x_off / 2 + y_off / 2) * heightTileDraw) / 16;
        // step is the row's horizontal start, alternating between a full and a half tile to the
        // left to stagger rows.
        int y = -heightTileDraw,  step = -widthTileDraw;
        int ly = 0;

        // Schleife zum Zeichnen des HG
        while (true) {
            int cox = ox;
            int coy = oy;
            y += heightTileDraw / 2;
            // Schleife zum Zeichnen einer Zeile des HG
            for (int x = 0; x < SCREEN_WIDTH + widthTileDraw; x += widthTileDraw) {
                // One tile right on screen is one cell along the diagonal, x up and y down, so
                // each row starts at (ox + 1, oy - 1).
                cox += coxI;
                coy -= coyI;
                // Koordinaten gültig - normal zeichnen
                if (cox >= 0 && cox < MAP_WIDTH && coy >= 0 && coy < MAP_HEIGHT) {

                    if (px >= (x - rx + step) &&
                            py >= (y - heightTileDraw - ry) &&
                            px < (x - rx + step + widthTileDraw) &&
                            py < (y - ry)) {

                        // With 30 by 15 tiles an offset of (15, 7) maps to lookup[3][7] = 1 and
                        // hits, while (0, 0) maps to lookup[0][0] = 0, leaving the pixel to a
                        // later slot.
                        int ipx = ((px - (x - rx + step)) * lookup[0].length) / widthTileDraw;
                        int ipy = ((py - (y - heightTileDraw - ry)) * lookup.length) / heightTileDraw;
                        if (lookup[ipy][ipx] == 1) {
                            return new Point(cox, coy);
                        }

                    }
                }
            }
            // einen Schritt weiterspringen vor dem Zeichnen der naechsten Reihe
            // ungerade Reihe - versetzt zur geraden Reihe
            if ((ly & 1) == 1) {
                // After an odd row ox grows and the next row starts half a tile in, after an even
                // row oy grows with a full-tile start, so two rows advance one cell on each axis.
                ox++;
                step = -widthTileDraw2;
            } else { // gerade Reihe - versetzt um ein halbes Terrainfeld
                oy++;
                step = -widthTileDraw;

            }
            // Bildschirmrand nach unten erreicht
            if (y > SCREEN_HEIGHT + 100) {
                // (-1, -1) means the pixel lies on no map cell, e.g. off the map.
                return new Point(-1, -1);
            }
            ly++;
        }
    }

    boolean drawTransition = true;

    /**
     * Integer math runs left to right: with width 800 and zoom 128, 20000 / 874 = 22 and 22 * 256
     * / 128 = 44, so mx = (toX - 44) * 16; for my, 5600 / 874 = 6 gives 12.
     */
    public void centerOn(int toX, int toY) {

        mx = (toX - 25 * SCREEN_WIDTH / 874 * 256 / zoom) * 16;
        my = (toY - 7 * SCREEN_WIDTH / 874 * 256 / zoom) * 16;
    }
    int zoom = 128;

    /**
     * Finds the centre cell at the old zoom, retrying 8 pixels right if the centre misses every
     * diamond, then recentres there at the new zoom; if both miss, centerOn gets (-1, -1).
     */
    public void setZoom(int zo) {
        Point p = getCoor(SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2);
        if (p.x == -1 && p.y == -1) {
            p = getCoor(SCREEN_WIDTH / 2 + 8, SCREEN_HEIGHT / 2);
        }
        System.out.println("x:" + p.x + " my:" + p.y);
        zoom = zo;
        centerOn(p.x, p.y);
    }

    // Hausklicks markieren
    public int onBoard(int px, int py) {
        // Same walk as getCoor, but it tests only stored house parts against the rectangle their
        // slice covers, up to nachOben pixels above the tile; the result packs (x << 16) | y, e.g.
        // (12, 34) gives 786466, and -1 means no house.
        int bx = mx;
        int by = my;
        int coxI = 1;
        int coyI = 1;
        int widthTile = 60;
        int heightTile = 30;
        int heightTileTerrain = 40;

        int widthTileDraw = (60 * zoom) / 256;
        int heightTileDraw = (30 * zoom) / 256;
        int heightTileTerrainDraw = (40 * zoom) / 256;
        int widthTileDraw2 = widthTileDraw / 2;

        if (bx >= 0) {
            bx -= bx % 2;
        } else {
            bx -= 1 - (bx % 2);
        }

        if (by > 0) {
            by -= by % 2;
        } else {
            by -= by % 2;
        }

        int ox = bx / 16;
        int oy = by / 16;
        int x_off = (bx % 16);
        int y_off = (by % 16);


        int rx = ((x_off - y_off) * widthTileDraw) / 32;
        int ry = ((x_off / 2 + y_off / 2) * heightTileDraw) / 16;

        int y = -heightTileDraw,  step = -widthTileDraw;
        int h = 0;
        int ly = 0;

        // Schleife zum Zeichnen des HG
        while (true) {
            int cox = ox;
            int coy = oy;
            y += heightTileDraw / 2;

            // Schleife zum Zeichnen einer Zeile des HG
            for (int x = 0; x < SCREEN_WIDTH + widthTileDraw; x += widthTileDraw) {
                cox += coxI;
                coy -= coyI;

                // Koordinaten gültig - normal zeichnen
                if (cox >= 0 && cox < MAP_WIDTH && coy >= 0 && coy < MAP_HEIGHT) {
                    h = onBoard[cox][coy];

                    if (h > 0) {

                        int id = h >> 8;
                        if ((h & 0xFF) != 255) {
                            int hY = images.houseInfo[id][0];
                            int hX = images.houseInfo[id][1];
                                        /*0 - maxHeight
                                         * 1 - maxWidth
                                         * 2 - baseHeight 
                                         * 3 - nullHeight 
                                         * 4 - nullWidth
                                         * 5 - pictureWidth
                                         * 6 - pictureHeight
                                         */
                            int picW = images.houseInfo[id][5];
                            int picH = images.houseInfo[id][6];
                            // Decodes bits exactly as drawBoard does, so the click area matches
                            // the drawn slice; both places must change together.
                            int whY = h & 0xF;
                            int whX = (h >> 4) & 0xF;


                            if (dreh == 1) {
                                whX = (hY - (h & 0xF) - 1);
                                whY = (h >> 4) & 0xF;
                            }
                            if (dreh == 2) {
                                whY = (hY - (h & 0xF) - 1);
                                whX = (hX - ((h >> 4) & 0xF) - 1);
                            }
                            if (dreh == 3) {
                                whX = (h & 0xF);
                                whY = (hX - ((h >> 4) & 0xF) - 1);
                            }

                            int ix = ((whX + whY) * (widthTile / 2));
                            int iy = ((whX + (hY - whY - 1)) * (heightTile / 2));
                            if (dreh == 1 || dreh == 3) {
                                ix = picW - ((whX + whY) * widthTile / 2) - widthTile;
                                iy = ((whX + (hX - whY - 1)) * heightTile / 2);
                            }
                            int nachOben = ((picH - iy) * zoom) / 256;

                            int ot = whX == 0 ? 0 : widthTile / 2;

                            // Rotations 0 and 2 exclude the left ot pixels, matching the narrower
                            // draw; rotations 1 and 3 test the full tile width.
                            if (dreh == 0 || dreh == 2) {
                                if (px >= (x - rx + step + ((ot * zoom) / 256)) &&
                                        py >= (y - ry - nachOben) &&
                                        px <= (x - rx + step + widthTileDraw) &&
                                        py <= (y - ry)) {
                                    return (cox << 16) | coy;
                                }
                            }
                            if (dreh == 1 || dreh == 3) {
                                if (px >= (x - rx + step) &&
                                        py >= (y - ry - nachOben) &&
                                        px <= (x - rx + step + widthTileDraw) &&
                                        py <= (y - ry)) {
                                    return (cox << 16) | coy;
                                }
                            }

                        }
                    }
                }
            }

            // einen Schritt weiterspringen vor dem Zeichnen der naechsten Reihe
            // ungerade Reihe - versetzt zur geraden Reihe
            if ((ly & 1) == 1) {
                ox++;
                step = -widthTileDraw2;
            } else { // gerade Reihe - versetzt um ein halbes Terrainfeld
                oy++;
                step = -widthTileDraw;

            }
            // Bildschirmrand nach unten erreicht
            if (y > SCREEN_HEIGHT + 100) {
                return -1;
            }
            ly++;
        }
    }

    /**
     * Scales the source rectangle into the destination one; xs1 greater than xs2 mirrors the
     * picture horizontally, which drawBoard uses for rotations 1 and 3.
     */
    public void drawIt(Graphics g, Image i, int xd1, int yd1, int xd2, int yd2, int xs1, int ys1, int xs2, int ys2) {
        g.drawImage(i, xd1, yd1, xd2, yd2, xs1, ys1, xs2, ys2, null);
    }
    /**
     * paint overwrites these with its own size on every call.
     */
    public static int SCREEN_WIDTH = 800;
    public static int SCREEN_HEIGHT = 600;

    /**
     * Paints row by row, first each cell's floor, transitions, marks and house slice, then that
     * row's objects, so later rows overlap earlier ones; cells off the map stay black.
     */
    public void drawBoard(Graphics allG, int bx, int by) throws Exception {
        allG.setColor(Color.black);
        allG.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        int coxI = 1;
        int coyI = 1;

        int widthTile = 60;
        int heightTile = 30;
        int heightTileTerrain = 40;

        final int widthTileDraw = (60 * zoom) / 256;
        final int heightTileDraw = (30 * zoom) / 256;
        final int heightTileTerrainDraw = (40 * zoom) / 256;
        final int widthTileDraw2 = widthTileDraw / 2;

        if (bx >= 0) {
            bx -= bx % 2;
        } else {
            bx -= 1 - (bx % 2);
        }

        if (by > 0) {
            by -= by % 2;
        } else {
            by -= by % 2;
        }

        int ox = bx / 16;
        int oy = by / 16;
        int x_off = (bx % 16);
        int y_off = (by % 16);


        int rx = ((x_off - y_off) * widthTileDraw) / 32;
        int ry = ((x_off / 2 + y_off / 2) * heightTileDraw) / 16;

        int y = -heightTileDraw,  step = -widthTileDraw;

        int ly = 0;
        // Schleife zum Zeichnen des HG
        while (true) {
            int cox = ox;
            int coy = oy;
            y += heightTileDraw / 2;
            int h,  b,  onB;
            // Schleife zum Zeichnen einer Zeile des HG
            for (int x = 0; x < SCREEN_WIDTH + widthTileDraw; x += widthTileDraw) {
                cox += coxI;
                coy -= coyI;
                h = b = onB = 0;

                // Koordinaten gültig - normal zeichnen
                if (cox >= 0 && cox < MAP_WIDTH && coy >= 0 && coy < MAP_HEIGHT) {
                    b = board[cox][coy] & 0xF; // level 0-15
                    onB = (board[cox][coy] >> 4) & 0xF; // Offset
                    h = onBoard[cox][coy];

                    if (floating > -1) {
                        //---------------Schwebendes Gebaeude---------------
                        int hx = cox - floatX;
                        int hy = coy - floatY;
                        // The floating footprint spans houseInfo[floating][0] in x and [1] in y,
                        // encoded as placeHouse would, and overrides only this paint.
                        if (hx >= 0 && hy >= 0 && hx < images.houseInfo[floating][0] && hy < images.houseInfo[floating][1]) {
                            h = floating << 8 | ((images.houseInfo[floating][1] - hy - 1) << 4) | hx;
                        }
                    }

                    int[] trans = transitions(cox, coy); // Transitionsinformationen anfordern
                    Image tileR[] = tile;
                    // Non-editable cells switch to the dark set only while darkmode is on.
                    if (darkmode) {
                        if (editable[cox][coy] != 1) {
                            tileR = tileD;
                        }
                    }
                    // The tile sheet has 60-pixel columns in three 40-pixel rows: base tiles at y
                    // 80, corner overlays at y 40 and side overlays at y 0; e.g. a high nibble of
                    // 2 reads x 120 to 180.
                    int left = onB * widthTile;
                    int top = heightTileTerrain * 2;
                    drawIt(allG, tileR[b],

                            x - rx + step, y - heightTileTerrainDraw - ry,
                            x - rx + step + widthTileDraw, y - ry,
                            left, top,
                            left + widthTile, top + heightTileTerrain);


                    // Wenn ein Uebergang existiert, diesen zeichnen
                    if (drawTransition) {
                        // morphing nach eigenen Transitionen
                        for (int index = b + 1; index < MAX_TERRAIN; index++) {
                            // Levels are overlaid in ascending order so higher ones end on top;
                            // e.g. trans[5] = 6 draws the level-5 sheet's side column from x 360
                            // to 420.
                            if (trans[index] != 0) {

                                // mit unterem morphtile ueberlagern
                                if (((trans[index] & 0xF0) >> 4) > 0) {
                                    // The corner bits shifted down by four give columns 1 to 15,
                                    // e.g. NE | SE = 96 becomes column 6.
                                    int left2 = ((trans[index] & 0xF0) >> 4) * (widthTile);
                                    int top2 = heightTileTerrain;
                                    if (left2 > 0) {
                                        drawIt(allG, tileR[index],

                                                x - rx + step, y - heightTileTerrainDraw - ry,
                                                x - rx + step + widthTileDraw, y - ry,
                                                left2, top2,
                                                left2 + widthTile, top2 + heightTileTerrain);
                                    }

                                }
                                // mit oberem morphtile ueberlagern
                                if ((trans[index] & 0x0F) > 0) {
                                    int left2 = (trans[index] & 0x0F) * widthTile;
                                    int top2 = 0;
                                    if (left2 > 0) {
                                        drawIt(allG, tileR[index],

                                                x - rx + step, y - heightTileTerrainDraw - ry,
                                                x - rx + step + widthTileDraw, y - ry,
                                                left2, top2,
                                                left2 + widthTile, top2 + heightTileTerrain);
                                    }
                                }

                            }
                        }
                    }
                    // Zeichnen der Parzellen
                    if (showLand) {
                        if (parzellen[cox][coy] != 0) {
                            // Marks use the 15-pixel diamond height at zoom 128, not the 20-pixel
                            // terrain height.
                            allG.drawImage(selectImg, x - rx + step, y - heightTileDraw - ry, x - rx + step + widthTileDraw, y - ry, 0, 0, widthTile, heightTile, null);
                        }
                    }

                    // Zeichnen der Auswahlfelder - selectX/selectY auf -1 stellen, dann wird das Zeichnen deaktiviert
                    if (selectX > -1 && selectY > -1) {
                        // The selection is half-open: cells selectX to selectX + selectW - 1 and
                        // likewise in y.
                        if ((cox >= selectX && coy >= selectY) && (cox < (selectX + selectW) && (coy < (selectY + selectH)))) {
                            allG.drawImage(selectImg, x - rx + step, y - heightTileDraw - ry, x - rx + step + widthTileDraw, y - ry, 0, 0, widthTile, heightTile, null);
                        }

                    }

                    //--------- Gebäude zeichnen ---------
                    if (h > 0) {
                        // A low byte of 255 marks an object, which the second pass draws.
                        int id = h >> 8;
                        if ((h & 0xFF) != 255) {
                            int hY = images.houseInfo[id][0];
                            int hX = images.houseInfo[id][1];
                            int picW = images.houseInfo[id][5];
                            int picH = images.houseInfo[id][6];
                            // The low nibble is the x offset and bits 4 to 7 the row from
                            // placeHouse; rotations 1 to 3 remap them against the footprint so
                            // slices follow the turned arrays.
                            int whY = h & 0xF;
                            int whX = (h >> 4) & 0xF;

                            if (dreh == 1) {
                                whX = (hY - (h & 0xF) - 1);
                                whY = (h >> 4) & 0xF;
                            }
                            if (dreh == 2) {
                                whY = (hY - (h & 0xF) - 1);
                                whX = (hX - ((h >> 4) & 0xF) - 1);
                            }
                            if (dreh == 3) {
                                whX = (h & 0xF);
                                whY = (hX - ((h >> 4) & 0xF) - 1);
                            }

                            // With dreh 0 and a 2 by 2 footprint, the part with both nibbles 1
                            // gets ix 60 and iy 15, and a 100-pixel-high picture gives nachOben =
                            // 85 * 128 / 256 = 42.
                            int ix = ((whX + whY) * (widthTile / 2));
                            int iy = ((whX + (hY - whY - 1)) * (heightTile / 2));
                            if (dreh == 1 || dreh == 3) {
                                ix = picW - ((whX + whY) * widthTile / 2) - widthTile;
                                iy = ((whX + (hX - whY - 1)) * heightTile / 2);
                            }
                            int nachOben = ((picH - iy) * zoom) / 256;

                            // Parts whose whX is not 0 draw only the right half of their slice:
                            // with ix 60 the source runs x 90 to 120 into the slot's right half.
                            int ot = whX == 0 ? 0 : widthTile / 2;

                            if (dreh == 0 || dreh == 2) {
                                drawIt(allG, topTile[id],
                                        x - rx + step + ((ot * zoom) / 256), y - ry - nachOben,
                                        x - rx + step + widthTileDraw, y - ry,
                                        ix + ot, 0,
                                        ix + widthTile, picH - iy);
                            }
                            if (dreh == 1 || dreh == 3) {
                                // gespiegelt zeichnen
                                drawIt(allG, topTile[id],
                                        x - rx + step, y - ry - nachOben,
                                        x - rx + step + widthTileDraw, y - ry,
                                        ix + widthTile, 0,
                                        ix, picH - iy);
                            }
                        }
                    }
                }
            }
            //--------- Objekte zeichnen ---------
            cox = ox;
            // The object pass rewalks the same row, so objects land over every floor and house of
            // that row.
            coy = oy;
            for (int x = 0; x < SCREEN_WIDTH + widthTileDraw; x += widthTileDraw) {
                cox += coxI;
                coy -= coyI;
                h = 0;
                // Koordinaten gültig - normal zeichnen
                if (cox >= 0 && cox < MAP_WIDTH && coy >= 0 && coy < MAP_HEIGHT) {
                    h = onBoard[cox][coy];

                    if (h > 0 && (h & 0xFF) == 255) {
                        int id = h >> 8;
                        if (id > 0) {
                            int picH = images.objectInfo[id][6];
                            int picW = images.objectInfo[id][5];
                            // objectInfo offsets and sizes are scaled by widthTileDraw / 60,
                            // height included; entry 0 shifts right and entry 1 is added to y -
                            // ry, the tile's bottom line.
                            int lOff = images.objectInfo[id][0] * widthTileDraw / widthTile;
                            int nachOben = images.objectInfo[id][1] * widthTileDraw / widthTile;
                            drawIt(allG, objectTopTile[id], x - rx + step + lOff, y - ry + nachOben,
                                    x - rx + step + lOff + (picW * widthTileDraw / widthTile), y - ry + nachOben + picH * widthTileDraw / widthTile,
                                    0, 0, picW, picH);
                        }
                    }
                }
            }
            // einen Schritt weiterspringen vor dem Zeichnen der naechsten Reihe
            // ungerade Reihe - versetzt zur geraden Reihe
            if ((ly & 1) == 1) {
                ox++;
                step = -widthTileDraw2;
            } else { // gerade Reihe - versetzt um ein halbes Terrainfeld
                oy++;
                step = -widthTileDraw;
            }
            // Bildschirmrand nach unten erreicht
            if (y > SCREEN_HEIGHT + 100) {
                // Rows run to 100 pixels past the bottom, so pictures of cells just below the edge
                // that reach upward are still painted.
                break;
            }
            ly++;
        }
    }

    /**
     * paint later resets these from its own arguments.
     */
    public void setDisplaySize(int w, int h) {
        SCREEN_HEIGHT = h;
        SCREEN_WIDTH = w;
    }

    /**
     * Sets the static screen size to w and h, clips and paints from mx/my; an exception from
     * drawing is printed and the frame stays as far as it got.
     */
    public void paint(Graphics g, int w, int h) {
        System.currentTimeMillis();
        try {
            SCREEN_HEIGHT = h;
            SCREEN_WIDTH = w;
            g.clipRect(0, 0, w, h);
            drawBoard(g, mx, my);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
