/*
 * Draws a top-down map of 64-pixel cells into a shared offscreen buffer: layered floor tiles with
 * edge and corner transitions, then objects, houses and moving figures in back-to-front order, and
 * converts between screen pixels and cells. `board` holds each cell's terrain layer and variant,
 * and `onBoard` holds per-cell lists of placed items ordered by vertical offset; the place, change
 * and reset methods edit these and lazily load item images through `images`. `setImageStore`
 * creates `images` on its first call, and placing, zooming and drawing all dereference it.
 * `drawBoard` walks the visible cells plus a three-cell margin, paints floor and transitions,
 * collects items and the sprites from `TileBoard`, sorts them by world y and paints them. The
 * scroll position `mx`/`my` and the buffer are static, so every instance shares them; `paint()`
 * shifts the buffer and redraws only the uncovered strips, while `drawRadar` renders the whole map
 * small for a 100 by 100 thumbnail.
 */
package de.daltatra.client.board;

import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

public class TerrainDrawer {

   /**
    * Number of terrain layers; it sizes the rows of `tile` and the array returned by
    * `transitions`, and floor values are masked to four bits before being used as a layer.
    */
   public static final int MAX_TERRAIN = 10;
   /**
    * First map cell in each axis; cells before it, or at or past MAP_X + MAP_WIDTH, are painted
    * black instead of being read from `board`.
    */
   public static int MAP_X = 5;
   public static int MAP_Y = 5;

   /**
    * Map size in cells, shared by all instances and set by setSize; drawRadar sizes its image from
    * these.
    */
   public static int MAP_WIDTH = 90;
   public static int MAP_HEIGHT = 90;

   /**
    * Viewport size in pixels; drawRadar overwrites these while it renders and restores them
    * afterwards.
    */
   public static int SCREEN_WIDTH = 600;
   public static int SCREEN_HEIGHT = 500;

   /**
    * Neighbour flags: the four edges fill the low nibble and are used directly as tile index 1 to
    * 15, while the diagonals fill the high nibble and, shifted down, pick tile 17 to 31. For
    * example, EAST | SOUTH = 12 draws tile 12 of the higher layer.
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
    * When false, drawBoard paints only the base floor tile of each cell and skips the transition
    * overlays.
    */
   boolean drawTransition = true;
   boolean showLand = false;

   public int selectX;
   public int selectY;
   public int selectW;
   public int selectH;
   public Image selectImg;

   /**
    * Offscreen buffer and its Graphics, created by getOffPaint and shared by every instance
    * because they are static.
    */
   static Graphics backG;
   static Image bgImg;
   /**
    * Scroll position: the zoomed-pixel coordinate shown at the viewport's top-left corner, set
    * through setTopPos and shared by all instances.
    */
   static int mx = 0;

   static int my = 0;

   /**
    * Floor per cell: the low four bits are the terrain layer and the remaining bits pick the base
    * tile variant, drawn as tile[layer][36 + variant].
    */
   public int[][] board = new int[200][200];

   /**
    * Items per cell, each list kept in ascending order of the item's vertical offset `oy` inside
    * the cell; a null entry means the cell is empty.
    */
   public Vector[][] onBoard = new Vector[200][200];

   /**
    * placeHouse sets a cell to 0xff when it puts a house there.
    */
   public int[][] block = new int[100][100];

   public String[][] action = new String[100][100];

   /**
    * Floor images per terrain layer, refilled by setImageStore and setZoom at the current zoom.
    */
   public static Image[][] tile = new Image[MAX_TERRAIN][64];

   public static Image[] houseTopTile = new Image[255];

   /**
    * Typed as Object because animated object types hold an Image[] of frames, while the others
    * hold one Image.
    */
   public static Object[] objectTopTile = new Object[255];

   public static TerrainImages images;
   /**
    * Set back to -1 by reset and resetEntrance.
    */
   int floating = -1;
   int floatX = 0;
   int floatY = 0;
   int currentInfoFile = -1;

   /**
    * Figure sprite sheets: index 0 is used when manSize is false and index 1 when it is true.
    */
   static Image[] figurenImg = new Image[2];
   /**
    * Drawn size (W/H) and source frame size (SrcW/SrcH) of a figure; drawBoard and drawBoardScaled
    * recompute all four from manSize and zoom on every call.
    */
   public static int figurImgW = 60;
   public static int figurImgH = 60;
   public static int figurImgSrcW = 60;
   public static int figurImgSrcH = 60;
   public boolean manSize = false;

   public int figurNr = 0;

   /**
    * Items with a positive animation value, rebuilt by drawBoard on every call.
    */
   Vector<TerrainObject> animationObj = new Vector<TerrainObject>();
   /**
    * Both sprite sheets go into a static array, so each new instance reloads them for all
    * instances; the call at the end makes sure the shared buffer exists.
    */
   public TerrainDrawer(boolean manSize) {
      figurenImg[0] = ImageStore.getOneImage("cityPics/anim_gross.png");
      figurenImg[1] = ImageStore.getOneImage("cityPics/anim_klein.png");
      this.manSize = manSize;

      getOffPaint();
   }

   /**
    * Creates the buffer at the screen size current at that moment if it is missing; once it
    * exists, later changes to SCREEN_WIDTH or SCREEN_HEIGHT keep the existing buffer.
    */
   public static Graphics getOffPaint() {
      if (bgImg == null || backG == null) {
         bgImg = ImageStore.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
         backG = bgImg.getGraphics();
      }
      return backG;
   }

   /**
    * Creates the shared TerrainImages on its first call and loads info file 1 only once per
    * instance (currentInfoFile guards it), then reloads the floor images of every layer.
    */
   public void setImageStore() {
      if (images == null)
         images = new TerrainImages();
      if (currentInfoFile != 1) {
         images.getInfoFile(1);
         currentInfoFile = 1;
      }
      for (int i = 0; i < MAX_TERRAIN; i++) {
         tile[i] = images.getFloor(i);
         System.err.println("Loaded Tiles Floor: " + i + " "
               + tile[i].length);
      }
   }

   public void setSize(int width, int height) {
      MAP_WIDTH = width;
      MAP_HEIGHT = height;

   }

   /**
    * Clears the item lists of all 200 by 200 cells without touching the floor.
    */
   public void resetObjects() {
      for (int x = 0; x < board.length; x++) {
         for (int y = 0; y < board[x].length; y++) {
            onBoard[x][y] = null;
         }
      }

   }

   /**
    * Zeroes every floor cell, which drawBoard then reads as layer 0 with variant 0.
    */
   public void reset() {
      for (int x = 0; x < board.length; x++) {
         for (int y = 0; y < board[x].length; y++) {
            board[x][y] = 0;
         }
      }
      floating = -1;
   }

   /**
    * Clears every item's bubble text; houses flagged wohnHaus are removed, and all other houses
    * return to the type kept in oldTyp.
    */
   public void resetEntrance() {

      for (int x = 0; x < board.length; x++) {
         for (int y = 0; y < board[x].length; y++) {
            Vector v = onBoard[x][y];
            if (v != null) {
               // Walking each list from its end keeps removeElementAt from shifting items that are
               // still to be visited.
               for (int i = v.size() - 1; i >= 0; i--) {
                  TerrainObject tob = (TerrainObject) v.elementAt(i);
                  tob.bubbleText = null;
                  if (tob instanceof House) {
                     if (((House) tob).wohnHaus)
                        onBoard[x][y].removeElementAt(i);
                     else
                        ((House) tob).typ = ((House) tob).oldTyp;
                  }
               }
            }
         }
      }
      floating = -1;
   }

   /**
    * Synchronized so that the two static coordinates change together with respect to the
    * synchronized drawing and lookup methods.
    */
   public synchronized void setTopPos(int topx, int topy) {
      mx = topx;
      my = topy;

   }

   /**
    * Fills all 200 by 200 cells with 1, which drawBoard reads as terrain layer 1 with base variant
    * 0.
    */
   public void setFeld(byte[] feld, byte[] feldo) {
      int cf = 0;
      for (int y = 0; y < 200; y++) {
         for (int x = 0; x < 200; x++) {
            board[x][y] = 1;
         }
      }

   }

   /**
    * Takes a position in unzoomed pixels, splits it into a cell and an offset inside that cell,
    * loads the type's image on first use, and inserts the new item into the cell's ordered list.
    */
   public TerrainObject placeObject(int typ, int sx, int sy) {
      // For example, sx = 200 and sy = 70 give cell (3, 1) with offsets 8 and 6.
      int fx = sx / 64;
      int fy = sy / 64;
      if (onBoard[fx][fy] == null)
         onBoard[fx][fy] = new Vector();

      if (objectTopTile[typ] == null) {
         System.err.println("Loading: [" + typ + "]");
         objectTopTile[typ] = images.getObject(typ);
      }

      int uy = sy - (fy) * 64;
      TerrainObject tobj = new TerrainObject(fx, fy, sx - fx * 64, uy, typ, TerrainObject.OBJECT);
      // Only this type is given animation 1; drawBoard then expects an Image[] in objectTopTile
      // and a frame row in images.objectAnim for it.
      if (typ == 118) {
         tobj.animation = 1;
      }

      // Inserts before the first entry with a larger offset, so entries with the same offset keep
      // their arrival order; existing offsets 10 and 30 with uy = 20 put the new item at index 1.
      for (int i = 0; i < onBoard[fx][fy].size(); i++) {
         if (uy < ((TerrainObject) onBoard[fx][fy].elementAt(i)).oy) {
            onBoard[fx][fy].insertElementAt(tobj, i);
            return tobj;
         }
      }

      onBoard[fx][fy].addElement(tobj);
      return tobj;
   }

   /**
    * Retypes every plain object of type `source` to `dest` in cells 0 to 99, loading the image for
    * `dest` if needed; a `dest` of -1 removes those objects instead.
    */
   public void changeObject(int source, int dest) {
      for (int y = 0; y < 100; y++) {
         for (int x = 0; x < 100; x++) {
            Vector v = onBoard[x][y];
            if (v != null && v.size() > 0) {
               // Iterating from the end lets removeElement drop the current item without skipping
               // the ones still to be checked.
               for (int i = v.size() - 1; i >= 0; i--) {
                  TerrainObject to = (TerrainObject) v.elementAt(i);
                  if (to.art == TerrainObject.OBJECT) {
                     if (to.typ == source && dest > -1) {
                        to.typ = dest;
                        if (objectTopTile[dest] == null) {
                           objectTopTile[dest] = images.getObject(dest);
                        }
                     }
                     if (to.typ == source && dest == -1) {
                        v.removeElement(to);
                     }

                  }
               }
            }
         }
      }
   }

   /**
    * Gives a bubble to every house of type `ty` in cells 0 to 99 that has none yet, so existing
    * text is kept until resetEntrance clears it.
    */
   public void setHouseBubble(int ty, String text) {
      for (int y = 0; y < 100; y++) {
         for (int x = 0; x < 100; x++) {
            Vector v = onBoard[x][y];
            if (v != null && v.size() > 0) {
               for (int i = v.size() - 1; i >= 0; i--) {
                  TerrainObject to = (TerrainObject) v.elementAt(i);

                  if (to.art == TerrainObject.HOUSE) {
                     House ho = (House) to;
                     if (ho.typ == ty && ho.bubbleText == null) {
                        ho.setBubble(text);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Same as setHouseBubble, for plain objects of type `ty`.
    */
   public void setObjectBubble(int ty, String text) {
      for (int y = 0; y < 100; y++) {
         for (int x = 0; x < 100; x++) {
            Vector v = onBoard[x][y];
            if (v != null && v.size() > 0) {
               for (int i = v.size() - 1; i >= 0; i--) {
                  TerrainObject to = (TerrainObject) v.elementAt(i);
                  if (to.art == TerrainObject.OBJECT) {
                     if (to.typ == ty && to.bubbleText == null) {
                        to.setBubble(text);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Like changeObject but for houses: each house of type `source` gets changeTyp(dest) and the
    * new type, with the image for `dest` loaded on first use; a `dest` of -1 removes them.
    */
   public void changeHouse(int source, int dest) {
      for (int y = 0; y < 100; y++) {
         for (int x = 0; x < 100; x++) {
            Vector v = onBoard[x][y];
            if (v != null && v.size() > 0) {
               for (int i = v.size() - 1; i >= 0; i--) {
                  TerrainObject to = (TerrainObject) v.elementAt(i);
                  if (to.art == TerrainObject.HOUSE) {
                     House ho = (House) to;
                     if (ho.typ == source && dest > -1) {
                        ho.changeTyp(dest);
                        ho.typ = dest;
                        if (houseTopTile[dest] == null) {
                           houseTopTile[dest] = images.getHouse(dest);
                        }
                     }
                     if (ho.typ == source && dest == -1) {
                        v.removeElement(ho);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Takes cell coordinates, loads the house type's image on first use, inserts the house into
    * that cell's list and marks the cell in `block`.
    */
   public House placeHouse(int typ, int feldx, int feldy) {
      int sx = feldx * 64;
      int sy = feldy * 64;
      int fx = sx / 64;
      int fy = sy / 64;

      if (onBoard[fx][fy] == null)
         onBoard[fx][fy] = new Vector();
      if (houseTopTile[typ] == null) {
         houseTopTile[typ] = images.getHouse(typ);
      }

      House ret = new House(fx, fy, typ);

      // The house sits at the cell's own origin, so uy is 0 and the house goes in front of the
      // first entry whose offset is positive.
      int uy = sy - (fy) * 64;
      for (int i = 0; i < onBoard[fx][fy].size(); i++) {
         if (uy < ((TerrainObject) onBoard[fx][fy].elementAt(i)).oy) {
            onBoard[fx][fy].insertElementAt(ret, i);
            block[fx][fy] = 0xff;
            return ret;
         }
      }

      onBoard[fx][fy].addElement(ret);
      block[fx][fy] = 0xff;
      return ret;
   }

   /**
    * Hit test: rebuilds screen positions of all items in cells 0 to 99 at the current scroll and
    * zoom, then returns the first one whose box contains the screen point, or null.
    */
   public synchronized Object getObject(int px, int py) {
      Vector objs = new Vector();
      for (int y = 0; y < 100; y++) {
         for (int x = 0; x < 100; x++) {
            Vector v = onBoard[x][y];
            if (v != null && v.size() > 0) {
               for (int i = 0; i < v.size(); i++)
                  ((TerrainObject) v.elementAt(i)).setupScreenCoor(mx, my, zoom);
               objs.addAll(v);
            }
         }
      }

      int width = 0, height = 0;
      TerrainObject to;
      Enumeration e = objs.elements();
      while (e.hasMoreElements()) {
         to = (TerrainObject) e.nextElement();
         width = 0;
         height = 0;

         // Plain objects are shifted by their anchor offset (objectInfo columns 2 and 3); houses
         // are shifted by their full width and height, so their anchor is the bottom-right corner,
         // matching how drawBoard places them.
         if (to.art == TerrainObject.OBJECT) { // Normale Objects
            to.tmpX -= images.objectInfo[to.typ][2] * zoom / 256;
            to.tmpY -= images.objectInfo[to.typ][3] * zoom / 256;
            width = images.objectInfo[to.typ][0];
            height = images.objectInfo[to.typ][1];
         }
         if (to.art == TerrainObject.HOUSE) { // Haeuser
            to.tmpX -= images.houseInfo[to.typ][0] * zoom / 256;
            to.tmpY -= images.houseInfo[to.typ][1] * zoom / 256;
            width = images.houseInfo[to.typ][0];
            height = images.houseInfo[to.typ][1];
         }
         // Sizes are scaled here; at zoom 128 an 80-pixel-wide object covers 40 screen pixels. The
         // strict comparisons exclude points on the box's edge.
         if (to.tmpX < px && to.tmpY < py
               && px < to.tmpX + width * zoom / 256
               && py < to.tmpY + height * zoom / 256) {
            return to;
         }
      }
      return null;
   }

   /**
    * Linear scan of cells 0 to 99 that returns the first item with this number, or null.
    */
   public TerrainObject getObjectFromNr(int nr) {
      for (int y = 0; y < 100; y++) {
         for (int x = 0; x < 100; x++) {
            Vector v = onBoard[x][y];
            if (v != null && v.size() > 0) {
               for (int i = 0; i < v.size(); i++) {
                  if (((TerrainObject) v.elementAt(i)).nr == nr) {
                     return (((TerrainObject) v.elementAt(i)));
                  }
               }
            }
         }
      }
      return null;
   }

   /**
    * Takes a position in unzoomed pixels and stores a House of the given type in that cell's list,
    * ordered by the offset inside the cell like placeObject.
    */
   public void placeFigur(int x, int y, int typ) {
      int sx = x;
      int sy = y;
      int fx = sx / 64;
      int fy = sy / 64;
      if (onBoard[fx][fy] == null)
         onBoard[fx][fy] = new Vector();
      int uy = sy - (fy) * 64;
      for (int i = 0; i < onBoard[fx][fy].size(); i++) {
         if (uy < ((TerrainObject) onBoard[fx][fy].elementAt(i)).oy) {
            onBoard[fx][fy].insertElementAt(new House(fx, fy, typ), i);
            return;
         }
      }

      onBoard[fx][fy].addElement(new House(fx, fy, typ));

   }

   /**
    * For an interior cell, returns, per terrain layer, a bitmask of the neighbours whose layer is
    * higher than this cell's, so drawBoard can blend those higher layers over this cell.
    */
   public int[] transitions(int x, int y) {
      int[] trans = new int[MAX_TERRAIN];// Übergänge zu den Nachbarfeldern
      // Cells on row or column 0 or 99 and beyond get an all-zero result, so no transitions are
      // drawn for them.
      if (x > 0 && x < 99 && y > 0 && y < 99) {
         int thisTerrain = (board[x][y] & 0xf);
         boolean east = false;
         boolean west = false;
         // For example, a layer 2 cell with layer 5 to the east and to the north ends with
         // trans[5] = EAST | NORTH = 6.
         if (thisTerrain < (board[x + 1][y] & 0xf)) {
            trans[(board[x + 1][y] & 0xf)] |= EAST;
            east = true;
         }
         if (thisTerrain < (board[x - 1][y] & 0xf)) {
            trans[(board[x - 1][y] & 0xf)] |= WEST;
            west = true;
         }
         if (thisTerrain < (board[x][y - 1] & 0xf))
            trans[(board[x][y - 1] & 0xf)] |= NORTH;
         if (thisTerrain < (board[x - 1][y - 1] & 0xf))
            trans[(board[x - 1][y - 1] & 0xf)] |= NW;
         if (thisTerrain < (board[x + 1][y - 1] & 0xf))
            trans[(board[x + 1][y - 1] & 0xf)] |= NE;
         if (thisTerrain < (board[x][y + 1] & 0xf))
            trans[(board[x][y + 1] & 0xf)] |= SOUTH;
         if (thisTerrain < (board[x + 1][y + 1] & 0xf))
            trans[(board[x + 1][y + 1] & 0xf)] |= SE;
         if (thisTerrain < (board[x - 1][y + 1] & 0xf))
            trans[(board[x - 1][y + 1] & 0xf)] |= SW;
      }
      return trans;
   }

   public synchronized void centerOn(int toX, int toY) {

      // Puts the cell's top-left corner at the screen centre. For example, at zoom 256 cell 10 on
      // a 600 px screen gives mx = 640 - 300 = 340.
      setTopPos((toX) * (64 * zoom / 256) - (SCREEN_WIDTH / 2) , (toY) * (64 * zoom / 256) - (SCREEN_HEIGHT / 2));

   }

   /**
    * Reloads floor tiles and every object and house image already loaded at the new zoom, then
    * keeps the same cell at the screen centre.
    */
   public void setZoom(int zo) {
      images.zoom = zo;
      for (int i = 0; i < MAX_TERRAIN; i++) {
         tile[i] = images.getFloor(i);
      }
      for (int i = 0; i < objectTopTile.length; i++) {
         if (objectTopTile[i] != null)
            objectTopTile[i] = images.getObject(i);
      }
      for (int i = 0; i < houseTopTile.length; i++) {
         if (houseTopTile[i] != null)
            houseTopTile[i] = images.getHouse(i);
      }
      // The centre cell is computed before `zoom` changes, so it is measured at the old scale and
      // then re-centred at the new one.
      Point p = getCoor(SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2);
      // If the centre maps to (-1, -1), the point 8 pixels to its right is used instead.
      if (p.x == -1 && p.y == -1)
         p = getCoor(SCREEN_WIDTH / 2 + 8, SCREEN_HEIGHT / 2);
      zoom = zo;
      centerOn(p.x, p.y);
   }

   public int getZoom() {
      return zoom;
   }

   public synchronized Point getCoor(int px, int py) {
      // Screen pixel to cell. For example, at zoom 256 mx = 340 and px = 300 give cell 640 / 64 = 10.
      return new Point((mx + px) / (64 * zoom / 256), (my + py) / (64 * zoom / 256));
   }

   /**
    * Subtracts only the scroll position, so the input must already be in zoomed pixels.
    */
   public synchronized Point getScreenCoor(int px, int py) {
      return new Point(px - mx, py - my);
   }

   /**
    * Scales a rectangle given in unzoomed pixels to the screen and pads it by 20 pixels on each
    * side; at zoom 128 with mx = 0, px = 640 gives x = 300.
    */
   public synchronized Rectangle getScreenRect(int px, int py, int pw, int ph) {
      return new Rectangle((px) * zoom / 256 - mx - 20, (py) * zoom / 256 - my
            - 20, (pw) * zoom / 256 + 40, (ph) * zoom / 256 + 40);
   }

   /**
    * Scale factor in 256ths: 256 draws a cell at 64 pixels and 128 draws it at 32.
    */
   int zoom = 256;
   /**
    * Renders the whole map area at `faktor` pixels per cell into a temporary image, then shrinks
    * it to 100 by 100 pixels.
    */
   public synchronized Image drawRadar() {
      int faktor = 32;
      // Halves from 32 until the width fits under 800 pixels; for a map 90 cells wide, 2880, 1440,
      // then 720 gives faktor 8.
      while (MAP_WIDTH * faktor >= 800) {
         faktor >>= 1;
      }
      BufferedImage s = ImageStore.createImage(MAP_WIDTH * faktor, MAP_HEIGHT
            * faktor);
      int oldZoom = zoom;
      int saveHeight = SCREEN_HEIGHT;
      int saveWidth = SCREEN_WIDTH;
      try {

         // Chosen so a 64-pixel cell becomes `faktor` pixels: faktor 8 gives zoom 32, and 64 * 32
         // / 256 = 8.
         zoom = (faktor * 256 / 64);

         SCREEN_HEIGHT = MAP_HEIGHT * faktor;
         SCREEN_WIDTH = MAP_WIDTH * faktor;

         // Scrolling by MAP_X * faktor puts the map's first cell at the image's top-left corner.
         drawBoardScaled(s.getGraphics(), MAP_X * faktor, MAP_Y * faktor);

      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         // Restored in finally so that a failed render cannot leave the viewport at radar scale.
         zoom = oldZoom;
         SCREEN_HEIGHT = saveHeight;
         SCREEN_WIDTH = saveWidth;
      }
      // Area averaging blends neighbouring pixels, so small details stay visible as mixed colours
      // in the thumbnail.
      Image ret = s.getScaledInstance(100, 100, Image.SCALE_AREA_AVERAGING);
      s.flush();
      return ret;
   }

   /**
    * Draws the viewport whose top-left corner is at zoomed pixel (bx, by): floor and transitions
    * cell by cell, then all collected items and figures, sorted by world y.
    */
   public synchronized void drawBoard(Graphics allG, int bx, int by)
         throws Exception {
      // Sheet frames are 110 pixels square, or 36 when manSize is set; the drawn size scales with
      // zoom.
      if (!manSize) {
         figurImgH = 110 * zoom / 256;
         figurImgW = 110 * zoom / 256;
         figurImgSrcH = 110;
         figurImgSrcW = 110;
      } else {
         figurImgH = 36 * zoom / 256;
         figurImgW = 36 * zoom / 256;
         figurImgSrcH = 36;
         figurImgSrcW = 36;
      }
      int widthTileDraw = 64 * zoom / 256;
      int heightTileDraw = 64 * zoom / 256;
      // Starts three cells before the visible area, so items anchored off screen whose images
      // reach into view are still collected. At zoom 256 with bx = 100, ox = -2 and x_off = 36 +
      // 192 = 228, so cell -2 is drawn at x = -228.
      int ox = bx / widthTileDraw - 3;
      int oy = by / heightTileDraw - 3;
      int x_off = (bx % widthTileDraw) + 3 * widthTileDraw;
      int y_off = (by % heightTileDraw) + 3 * heightTileDraw;
      int cox = ox;
      int coy = oy;

      int b = 0, c = 0;
      Vector objs = new Vector();
      // Both loops run three cells past the far screen edges for the same reason.
      for (int y = -y_off; y < SCREEN_HEIGHT + 3 * heightTileDraw; y += heightTileDraw) {
         cox = ox;
         for (int x = -x_off; x < SCREEN_WIDTH + 3 * widthTileDraw; x += widthTileDraw) {
            if (cox >= MAP_X && cox < MAP_X + MAP_WIDTH && coy >= MAP_Y
                  && coy < MAP_Y + MAP_HEIGHT) {
               b = board[cox][coy];

               // Splits the cell into variant (upper bits) and layer (low four bits), as described
               // for `board`.
               c = b >> 4;
               b &= 0xf;
               Vector v = onBoard[cox][coy];
               if (v != null && v.size() > 0) {
                  for (int i = 0; i < v.size(); i++)
                     ((TerrainObject) v.elementAt(i))
                           .setupScreenCoor(bx, by, zoom);
                  objs.addAll(v);
               }
               int[] trans = transitions(cox, coy);

               // Variants start at index 36 of each layer's image row.
               allG.drawImage(tile[b][36 + c], x, y, null);
               if (drawTransition) {
                  // Only layers above this cell's own layer are blended on top, lowest first,
                  // corners before edges.
                  for (int index = b + 1; index < MAX_TERRAIN; index++) {
                     if (trans[index] != 0) {
                        int left = (trans[index] & 0xf0) >> 4;
                        if (left > 0) {
                           allG.drawImage(tile[index][16 + left], x, y, null);
                        }
                        left = trans[index] & 0xf;
                        if (left > 0)
                           allG.drawImage(tile[index][left], x, y, null);
                     }
                  }
               }
               cox++;

            } else {
               allG.setColor(Color.black);
               allG.fillRect(x, y, widthTileDraw, heightTileDraw);
               b = 0;
               cox++;
            }

         }
         coy++;
      }
      // Each sprite becomes a temporary figure every frame; its unzoomed position gives the cell
      // and offset used for sorting, and its scaled position gives the screen position.
      if (TileBoard.sprite != null) {
         for (int i = 0; i < TileBoard.sprite.length; i++) {
            Sprite sp = TileBoard.sprite[i];
            if (sp != null) {
               TerrainFigur to = new TerrainFigur(sp.x, sp.y, 1);
               to.color = sp.color;
               to.name = sp.getName();
               to.width = sp.nameWidth;
               to.nameW = sp.realnameWidth;
               to.offX = sp.nameOff;
               to.tx = sp.x * zoom / 256;
               to.ty = sp.y * zoom / 256;
               to.fx = sp.x / 64;
               to.fy = sp.y / 64;
               to.ox = sp.x % 64;
               to.oy = sp.y % 64;
               to.bildX = sp.wc / 2;
               // Selects the sheet row; dir 2, stufe 1 and sex 0 give 2 + 4 + 20 = 26.
               to.bildY = ((sp.dir + sp.stufe * 4));
               to.bildY += (1 - sp.sex) * 20;

               objs.addElement(to);
            }

         }
      }
      // Sort objects by vertical position
      for (int i = 0; i < objs.size() - 1; i++) {
         for (int j = i + 1; j < objs.size(); j++) {
            TerrainObject ti = (TerrainObject) objs.elementAt(i);
            TerrainObject tj = (TerrainObject) objs.elementAt(j);
            // The sort key is the world y in unzoomed pixels (cell * 64 + offset); ascending order
            // makes items lower on the map draw later and so appear in front.
            if ((ti.oy) + ti.fy * 64 > (tj.oy) + tj.fy * 64) {
               objs.setElementAt(ti, j);
               objs.setElementAt(tj, i);
            }

         }
      }
      // Cleared first so that only items collected in this frame remain.
      animationObj.removeAllElements();
      Enumeration e = objs.elements();
      while (e.hasMoreElements()) {
         TerrainObject to = (TerrainObject) e.nextElement();
         if (to.animation > 0) {
            animationObj.add(to);
         }
         if (to.art == TerrainObject.OBJECT) { // Normale Objects
            if (to.animation > 0) {
               allG.setColor((to.animation & 1) == 1 ? Color.black : Color.white);
               // The animation counter picks a step of the type's frame sequence; with a
               // four-entry sequence, animation 6 uses entry 2.
               int[] uf = images.objectAnim[to.typ];
               int u = uf[to.animation % uf.length];
               allG.drawImage(((Image[])objectTopTile[to.typ])[u], to.tmpX - images.objectInfo[to.typ][2] * zoom / 256, to.tmpY
                     - images.objectInfo[to.typ][3] * zoom / 256, null);
            } else {
               allG.drawImage((Image) objectTopTile[to.typ], to.tmpX
                     - images.objectInfo[to.typ][2] * zoom / 256, to.tmpY
                     - images.objectInfo[to.typ][3] * zoom / 256, null);
            }
         }
         if (to.art == TerrainObject.HOUSE) { // Haeuser
            // Houses are drawn with their bottom-right corner at the anchor, the same placement
            // getObject hit-tests.
            allG.drawImage(houseTopTile[to.typ], to.tmpX
                  - images.houseInfo[to.typ][0] * zoom / 256, to.tmpY
                  - images.houseInfo[to.typ][1] * zoom / 256, null);
         }
         if (to.art == TerrainObject.FIGURE) { // Figuren
            // Centres the figure horizontally on its position and puts its bottom edge there.
            int px = ((TerrainFigur) to).tx - bx - figurImgW / 2;
            int py = ((TerrainFigur) to).ty - by - figurImgH;
            int onX = (((TerrainFigur) to).bildX)
                  * figurImgSrcW;
            int onY = (((TerrainFigur) to).bildY)
                  * figurImgSrcH;

            allG.setColor(((TerrainFigur) to).color);
            String name = ((TerrainFigur) to).name;
            // The name label is a 10-pixel bar in the figure's colour, centred on the figure,
            // across the figure's top edge.
            int nx = ((TerrainFigur) to).tx - bx
                  - ((TerrainFigur) to).nameW / 2;
            allG.setFont(ImageStore.normFont);
            allG.fillRect(nx, py, ((TerrainFigur) to).nameW, 10);
            allG.setColor(Color.black);
            allG.drawString(name, nx + 2, py + 9);

            // Copies one frame from the sheet, chosen by column bildX and the row, scaled to the
            // drawn figure size.
            allG.drawImage(figurenImg[manSize ? 1 : 0], px, py,
                  px + figurImgW, py + figurImgH, onX, onY, onX
                        + figurImgSrcW, onY + figurImgSrcH, null);

         }

      }

      cox = ox;
      coy = oy;

   }

   /**
    * Same pass as drawBoard, except that floor tiles and item images are stretched to the zoomed
    * size, animated objects are skipped and figure rows come from the direction only; drawRadar
    * uses it at zoom values the image store was not loaded for.
    */
   public synchronized void drawBoardScaled(Graphics allG, int bx, int by)
         throws Exception {
      if (!manSize) {
         figurImgH = 110 * zoom / 256;
         figurImgW = 110 * zoom / 256;
         figurImgSrcH = 110;
         figurImgSrcW = 110;
      } else {
         figurImgH = 36 * zoom / 256;
         figurImgW = 36 * zoom / 256;
         figurImgSrcH = 36;
         figurImgSrcW = 36;
      }
      int widthTileDraw = 64 * zoom / 256;
      int heightTileDraw = 64 * zoom / 256;
      int ox = bx / widthTileDraw - 3;
      int oy = by / heightTileDraw - 3;
      int x_off = (bx % widthTileDraw) + 3 * widthTileDraw;
      int y_off = (by % heightTileDraw) + 3 * heightTileDraw;
      int cox = ox;
      int coy = oy;

      int b = 0, c = 0;
      Vector objs = new Vector();
      for (int y = -y_off; y < SCREEN_HEIGHT + 3 * heightTileDraw; y += heightTileDraw) {
         cox = ox;
         for (int x = -x_off; x < SCREEN_WIDTH + 3 * widthTileDraw; x += widthTileDraw) {
            if (cox >= MAP_X && cox < MAP_X + MAP_WIDTH && coy >= MAP_Y
                  && coy < MAP_Y + MAP_HEIGHT) {
               b = board[cox][coy];

               c = b >> 4;
               b &= 0xf;
               Vector v = onBoard[cox][coy];
               if (v != null && v.size() > 0) {
                  for (int i = 0; i < v.size(); i++)
                     ((TerrainObject) v.elementAt(i))
                           .setupScreenCoor(bx, by, zoom);
                  objs.addAll(v);
               }
               int[] trans = transitions(cox, coy);

               // The width and height arguments stretch the tile to the cell size at this zoom.
               allG.drawImage(tile[b][36 + c], x, y, widthTileDraw,
                     heightTileDraw, null);
               if (drawTransition) {
                  for (int index = b + 1; index < MAX_TERRAIN; index++) {
                     if (trans[index] != 0) {
                        int left = (trans[index] & 0xf0) >> 4;
                        if (left > 0) {
                           allG.drawImage(tile[index][16 + left], x, y,
                                 widthTileDraw, heightTileDraw, null);
                        }
                        left = trans[index] & 0xf;
                        if (left > 0)
                           allG.drawImage(tile[index][left], x, y,
                                 widthTileDraw, heightTileDraw, null);
                     }
                  }
               }
               cox++;

            } else {
               allG.setColor(Color.black);
               allG.fillRect(x, y, widthTileDraw, heightTileDraw);
               b = 0;
               cox++;
            }

         }
         coy++;
      }
      if (TileBoard.sprite != null) {
         for (int i = 0; i < TileBoard.sprite.length; i++) {
            Sprite sp = TileBoard.sprite[i];
            if (sp != null) {
               TerrainFigur to = new TerrainFigur(sp.x, sp.y, 1);
               to.color = sp.color;
               to.name = sp.getName();
               to.width = sp.nameWidth;
               to.nameW = sp.realnameWidth;
               to.offX = sp.nameOff;
               to.tx = sp.x * zoom / 256;
               to.ty = sp.y * zoom / 256;
               to.fx = sp.x / 64;
               to.fy = sp.y / 64;
               to.ox = sp.x % 64;
               to.oy = sp.y % 64;
               to.bildX = sp.wc / 2;
               // Packs direction into bits 0 to 1, stufe from bit 2 and the inverted sex into bit
               // 4; dir 3, stufe 1 and sex 0 give 3 | 4 | 16 = 23.
               to.bildY = ((sp.dir | (sp.stufe) << 2));
               to.bildY = to.bildY | ((1 - sp.sex) << 4);

               objs.addElement(to);
            }

         }
      }
      // Sort objects by vertical position
      for (int i = 0; i < objs.size() - 1; i++) {
         for (int j = i + 1; j < objs.size(); j++) {
            TerrainObject ti = (TerrainObject) objs.elementAt(i);
            TerrainObject tj = (TerrainObject) objs.elementAt(j);
            if ((ti.oy) + ti.fy * 64 > (tj.oy) + tj.fy * 64) {
               objs.setElementAt(ti, j);
               objs.setElementAt(tj, i);
            }

         }
      }

      Enumeration e = objs.elements();
      while (e.hasMoreElements()) {
         TerrainObject to = (TerrainObject) e.nextElement();
         // Objects with a positive animation value are not drawn here.
         if (to.art == TerrainObject.OBJECT && to.animation <= 0) { // Normale Objects
            allG.drawImage((Image) objectTopTile[to.typ], to.tmpX
                  - images.objectInfo[to.typ][2] * zoom / 256, to.tmpY
                  - images.objectInfo[to.typ][3] * zoom / 256,
                  images.objectInfo[to.typ][0] * zoom / 256,
                  images.objectInfo[to.typ][1] * zoom / 256, null);
         }
         if (to.art == TerrainObject.HOUSE) { // Haeuser
            allG.drawImage(houseTopTile[to.typ], to.tmpX
                  - images.houseInfo[to.typ][0] * zoom / 256, to.tmpY
                  - images.houseInfo[to.typ][1] * zoom / 256,
                  images.houseInfo[to.typ][0] * zoom / 256,
                  images.houseInfo[to.typ][1] * zoom / 256, null);
         }
         if (to.art == TerrainObject.FIGURE) { // Figuren
            int px = ((TerrainFigur) to).tx
                  - bx
                  - figurImgW / 2;
            int py = ((TerrainFigur) to).ty - by - figurImgH;
            int onX = (((TerrainFigur) to).bildX)
                  * figurImgSrcW;
            // Only the two direction bits select the row: 23 % 4 = 3.
            int row = ((TerrainFigur) to).bildY % 4;

            int onY = (row) * figurImgSrcH;

            allG.setColor(((TerrainFigur) to).color);
            String name = ((TerrainFigur) to).name;
            int nx = ((TerrainFigur) to).tx - bx
                  - ((TerrainFigur) to).nameW / 2;
            allG.setFont(ImageStore.normFont);
            allG.fillRect(nx, py, ((TerrainFigur) to).nameW, 10);
            allG.setColor(Color.black);
            allG.drawString(name, nx + 2, py + 9);

            allG.drawImage(figurenImg[manSize ? 1 : 0], px, py,
                  px + figurImgW, py + figurImgH, onX, onY, onX
                        + figurImgSrcW, onY + figurImgSrcH, null);
         }

      }

      cox = ox;
      coy = oy;

   }

   public Rectangle selection = new Rectangle(1, 1, 2, 2);

   /**
    * Same effect as setScreenSize, but not synchronized.
    */
   public void setDisplaySize(int w, int h) {
      SCREEN_HEIGHT = h;
      SCREEN_WIDTH = w;
   }

   /**
    * Scroll position at the end of the last paint(), used to work out how far the buffer has to
    * shift.
    */
   int rmx = 0;

   int rmy = 0;

   /**
    * Redraws the whole buffer at the current scroll position, with any clip from an earlier
    * partial paint removed.
    */
   public synchronized void fullPaint() {
      Graphics g = getOffPaint();
      g.setClip(null);
      try {
         drawBoard(g, mx, my);

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Redraws the whole buffer at the current scroll position, the same as fullPaint.
    */
   public synchronized void paint(int kx, int ky, int w, int h) {
      Graphics g = getOffPaint();
      int px = (kx - mx) * zoom / 256;
      int py = (ky - my) * zoom / 256;

      g.setClip(null);
      try {
         drawBoard(g, mx, my);

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public synchronized void setScreenSize(int w, int h) {
      SCREEN_HEIGHT = h;
      SCREEN_WIDTH = w;
   }

   /**
    * Incremental scroll repaint: shifts the pixels already in the buffer by the scroll change,
    * then redraws only the strips that were uncovered.
    */
   public synchronized void paint() {
      Graphics g = getOffPaint();
      long ctm = System.currentTimeMillis();

      try {
         ctm = System.currentTimeMillis();
         g.setClip(null);

         // For example, mx going from 100 to 130 shifts the content 30 pixels left.
         if (rmx - mx != 0 || rmy - my != 0) {
            g.copyArea(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, rmx - mx, rmy - my);
         }

         // Each direction clips to its own uncovered strip; in the example above, x from
         // SCREEN_WIDTH - 30 with width 30. A diagonal scroll redraws a vertical and a horizontal
         // strip.
         if (mx > rmx) {
            g.setClip(null);
            g.setClip(SCREEN_WIDTH - (mx - rmx), 0, (mx - rmx), SCREEN_HEIGHT);
            drawBoard(g, mx, my);
         }

         if (mx < rmx) {
            g.setClip(null);
            g.setClip(0, 0, (rmx - mx), SCREEN_HEIGHT);

            drawBoard(g, mx, my);
         }

         if (my > rmy) {
            g.setClip(null);
            g.setClip(0, SCREEN_HEIGHT - (my - rmy), SCREEN_WIDTH, (my - rmy));

            drawBoard(g, mx, my);
         }

         if (my < rmy) {
            g.setClip(null);
            g.setClip(0, 0, SCREEN_WIDTH, (rmy - my));

            drawBoard(g, mx, my);

         }
         // Remembered so the next call shifts only by the scroll change since this one.
         rmx = mx;
         rmy = my;

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

}
