/*
 * Shows a zoomable, pannable world map whose location markers scale with each location's game
 * count and whose gray shade follows the ratio of the two counts. getData unpacks the server's
 * packed ints into coor, attaches guild names and sorts locations by count, then drawMap renders
 * markers and labels into an offscreen image of zoom*248 by zoom*200 pixels. paintComponent draws
 * a 16-pixel header (two sliders, a refresh button, the pointer's map coordinates, the date) and
 * copies the image into a 496x344 viewport shifted by ox/oy. Mouse handlers share zoom, ox, oy,
 * showSelect and the slider state: the header sliders set zoom and the label threshold, dragging
 * below pans, hovering fills the tooltip and clicking a highlighted marker sends a room command.
 * localInit has to run first, since painting reads the strings, fonts and images it loads.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

public class WorldMapTool extends LocalTool implements ToolGame {
    private static final long serialVersionUID = 4048199522192222602L;
    String[] jahreszeiten;
    static final int numFonts = 7;
    Font[] namFont;
    Font seasonFont;
    String[] localStrings;
    public void construct(Client master) {
        super.construct(master);
        setStartLocation(4, 30);
    }
    protected boolean localInit() {
        // Index 0 and 1 label the tooltip lines and index 2 and 3 caption the two sliders.
        localStrings = getStringsLocal("a", 4);
        // Season names, indexed by datum[1] when the date is painted.
        jahreszeiten = getStringsLocal("s", 4);
        seasonFont = getFontLocal("seasonFont");
        namFont = new Font[7];
        // drawMap and calcBubbleText pick from these by a computed size, clamped to 0..6.
        for (int i = 0; i < numFonts; i++)
            namFont[i] = getFontLocal("name" + i + "Font");
        mediaTracker = new MediaTracker(master);
        mapImg = getImage("map2.jpg");
        imgs[0] = getImage("goa.gif");
        imgs[1] = getImageLocal("wm1.gif");
        imgs[2] = getImageLocal("wm2.gif");
        mediaTracker.addImage(mapImg, 0);
        mediaTracker.addImage(imgs[0], 0);
        mediaTracker.addImage(imgs[1], 0);
        mediaTracker.addImage(imgs[2], 0);
        toolImg = getImageLocal("who_t6.gif");
        mediaTracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i6.gif");
        mediaTracker.addImage(toolIconImg, 0);
        // Starts loading every image registered under ID 0, and waitForAll then blocks until they
        // finish; a failed wait is ignored and init still reports success.
        mediaTracker.checkID(0, true);
        try {
            mediaTracker.waitForAll();
        } catch (Exception e) {
        }
        return true;
    }

    // crown outline drawn for locations that have guilds
    int[] kroneX = { 0, 3, 5, 7, 10, 8, 2 };
    /**
     * drawMap scales the X values by size/8 and the Y values by size/10, so with size 8 the
     * outline spans about 10 by 8 pixels.
     */
    int[] kroneY = { 0, 4, 0, 4, 0, 10, 10 };

    MediaTracker mediaTracker;
    Image mapImg;
    Image goImg;
    Image map;

    String[] namen = { "ARMfeld", "Grafrath" };
    int[] info;
    int maxGames;
    int[][] coor;
    int showX = 0, showY = 0;
    int showSelect = -1;
    /**
     * X positions of the two knobs: index 0 sets zoom and index 1 sets foLevel, each clamped
     * between sliderBottom and sliderTop.
     */
    int[] slider = { 10, 120 };
    int[] sliderBottom = { 10, 110 };
    int[] sliderTop = { 90, 150 };
    int slidP = -1; // -1 nix 0 groesse 1 guetege
    int mvX, mvY;
    boolean mapDrag;
    boolean hooverRefresh;

    int whereX, whereY;

    /**
     * Scale factor of the map image; the slider mapping keeps it between 2 and 10.
     */
    int zoom = 2;
    /**
     * Minimum font-size score a location needs before its marker and label are drawn; the slider
     * mapping gives 1 to 5.
     */
    int foLevel = 2;
    /**
     * Scroll offset of the viewport into the zoomed map image, kept between 0 and 248*zoom-496
     * horizontally and 0 and 200*zoom-344 vertically; at zoom 2 ox can only be 0.
     */
    int ox = 0, oy = 0;
    /**
     * When true, drawMap allocates a new image, which a zoom change needs because the image size
     * depends on zoom.
     */
    boolean change = true;

    int bubbleX=0, bubbleY=0, bubbleW=0, bubbleH=0;
    /**
     * Holds up to 14 tooltip lines, filled by calcBubbleText.
     */
    String[] bubbleText = { "", "", "", "", "", "", "", "", "", "", "", "", "",
            "" };

    @Override
    public void mousePressed(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        mvX = x;
        mvY = y;
        slidP = -1;
        // The top 16 pixels are the header strip; a knob can be grabbed within its 10-pixel-wide
        // image, and x between 440 and 496 is the refresh button.
        if (y < 16) {
            if (x > slider[0] && x < slider[0] + 10) {
                slidP = 0;
            }
            if (x > slider[1] && x < slider[1] + 10) {
                slidP = 1;
            }
            if (x > 440 && x < 496)
                sendInit();
            e.consume();
            return;
        }
        mapDrag = true;
        // A marker highlighted by mouseMoved turns this press into a room command: location id 0
        // maps to "/room 43", any other id to "/room C" plus the id.
        if (showSelect > -1) {
            if (coor[showSelect][2] == 0)
                master.sendString("/room 43");
            else
                master.sendString("/room C" + coor[showSelect][2]);
            e.consume();
            return;
        }
        showSelect = -1;
        for (int i = 0; i < namen.length; i++) {
            showX = x;
            showY = y;
            // The hit box matches the drawn marker: size runs from 2 to 12 by share of maxGames,
            // centered at coor*zoom minus the offset, plus 1 pixel horizontally and 16 down for
            // the header; e.g. 5 games of a maximum 10 gives size 7 and a hit within 4 pixels each
            // way.
            int size = coor[i][3] * 10 / maxGames + 2;
            int cx = x - (coor[i][0] * zoom - ox + 1);
            int cy = y - (coor[i][1] * zoom - oy + 16);
            if (cx >= -size / 2 - 1 && cx <= size / 2 + 1 && cy >= -size / 2 - 1
                    && cy <= size / 2 + 1) {
                showSelect = i;
            }
        }
        repaint();
        e.consume();
    }

    public void mouseReleased(MouseEvent e) {
        mapDrag = false;
        // Releasing a knob redraws the map even at an unchanged zoom, because slidP is now -1 and
        // drawMap switches from nearest-neighbor to bicubic scaling.
        if (slidP > -1) {
            slidP = -1;
            change = true;
            int oZoom = zoom;
            // Every 10 pixels of knob travel adds one zoom step, from 2 at sliderBottom up to 10
            // at sliderTop (90).
            zoom = (slider[0] - sliderBottom[0]) / 10 + 2;

            // Rescales the offset so the point at the viewport center (248, 180) stays put; e.g.
            // ox 0 going from zoom 2 to 4 gives (0+248)*4/2-248 = 248.
            ox = (ox + 248) * zoom / oZoom - 248;
            oy = (oy + 180) * zoom / oZoom - 180;

            // Knob positions 110 to 150 give thresholds 5 down to 1, so moving right shows smaller
            // locations.
            foLevel = 5 - (slider[1] - sliderBottom[1]) / 10;
            if (ox < 0)
                ox = 0;
            if (oy < 0)
                oy = 0;
            if (ox + 496 > 248 * zoom)
                ox = 248 * zoom - 496;
            if (oy + 360 - 16 > 200 * zoom)
                oy = 200 * zoom - 360 + 16;
            drawMap();
            repaint();
        }
        e.consume();
    }

    public void mouseDragged(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        if (slidP > -1) {
            // Moves the knob by the horizontal mouse delta since the last event, then clamps it to
            // its track.
            slider[slidP] += x - mvX;
            if (slider[slidP] < sliderBottom[slidP])
                slider[slidP] = sliderBottom[slidP];
            if (slider[slidP] > sliderTop[slidP])
                slider[slidP] = sliderTop[slidP];
            mvX = x;
            mvY = y;
            change = true;

            int oZoom = zoom;
            zoom = (slider[0] - sliderBottom[0]) / 10 + 2;

            ox = (ox + 248) * zoom / oZoom - 248;
            oy = (oy + 180) * zoom / oZoom - 180;

            foLevel = 5 - (slider[1] - sliderBottom[1]) / 10;
            if (ox < 0)
                ox = 0;
            if (oy < 0)
                oy = 0;
            if (ox + 496 > 248 * zoom)
                ox = 248 * zoom - 496;
            if (oy + 360 - 16 > 200 * zoom)
                oy = 200 * zoom - 360 + 16;
            // During a knob drag the image is redrawn only when zoom actually changes, using the
            // faster nearest-neighbor scaling.
            if (oZoom != zoom)
                drawMap();
            repaint();
        }
        if (mapDrag) {
            // Subtracting the delta makes the map follow the pointer; clamping keeps the viewport
            // inside the image.
            ox -= (x - mvX);
            oy -= (y - mvY);
            if (ox < 0)
                ox = 0;
            if (oy < 0)
                oy = 0;
            if (ox + 496 > 248 * zoom)
                ox = 248 * zoom - 496;
            if (oy + 360 - 16 > 200 * zoom)
                oy = 200 * zoom - 360 + 16;
            mvX = x;
            mvY = y;
            repaint();
        }
        e.consume();
    }



    @Override
    public void mouseMoved(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        boolean oldHoover = hooverRefresh;
        hooverRefresh = false;
        if (y < 16) {
            if (x > 440 && x < 496) {
                hooverRefresh = true;
            }
        }
        // whereX -1 hides the coordinate readout; otherwise screen pixels are turned into unzoomed
        // map coordinates.
        whereX = -1;
        if (y > 16) {
            whereX = (x + ox) / zoom;
            whereY = (y - 16 + oy) / zoom;
        }
        if (oldHoover != hooverRefresh)
            repaint();
        showSelect = -1;
        for (int i = 0; i < namen.length; i++) {
            int size = coor[i][3] * 10 / maxGames + 2;
            int cx = x - (coor[i][0] * zoom - ox + 1);
            int cy = y - (coor[i][1] * zoom - oy + 16);
            showX = x;
            showY = y;
            if (cx >= -size / 2 - 1 && cx <= size / 2 + 1 && cy >= -size / 2 - 1
                    && cy <= size / 2 + 1) {
                // Tooltip lines are separated by "|": name with id, the count label with both
                // counts, then a guild header and one line per guild.
                String te = namen[i] + " [C" + coor[i][2] + "]|"
                        + localStrings[0] + coor[i][3] + " (" + coor[i][4]
                        + ")";
                if (gilden[i] != null) {
                    String t = te + "|" + localStrings[1];
                    for (int j = 0; j < gilden[i].size(); j++)
                        t += "|" + (String) gilden[i].elementAt(j);
                    te = t;
                }
                calcBubbleText(te, 0, 0);
                showSelect=i;
            }
        }
        repaint();
    }

    Vector[] gilden; // Gildennamen
    int datum[] = new int[3];
    /**
     * Expects the Data vector to hold, in order, location names, packed location ints, guild
     * names, the location id of each guild and the three date values.
     */
    public void getData(int typ, Data dat) {
        setActive(true);
        namen = (String[]) dat.v.elementAt(0); // Ortnamen
        info = (int[]) dat.v.elementAt(1); // koor,games, locationids
        String[] gnamen = (String[]) dat.v.elementAt(2); // Gildennamen
        int[] gloc = (int[]) dat.v.elementAt(3); // locationids der Gilden
        datum = (int[]) dat.v.elementAt(4); // Datum

        coor = new int[namen.length][6];
        gilden = new Vector[namen.length];
        maxGames = 1;
        for (int i = 0; i < namen.length; i++) {
            // Each location uses two ints with 10-bit fields (0..1023): the first packs x, y and a
            // 1-bit marker flag at bit 20; the second packs id, game count and the second count;
            // e.g. x 100, y 50, flag 0 is 100 + (50 << 10) = 51300.
            coor[i][0] = info[i * 2] & 1023;
            coor[i][1] = (info[i * 2] >> 10) & 1023;
            coor[i][2] = info[i * 2 + 1] & 1023;
            coor[i][3] = (info[i * 2 + 1] >> 10) & 1023;
            coor[i][4] = (info[i * 2 + 1] >> 20) & 1023;
            coor[i][5] = (info[i * 2] >> 20) & 1;
            // maxGames is the largest game count, at least 1. Marker and font sizes scale relative
            // to it.
            if (coor[i][3] > maxGames)
                maxGames = coor[i][3];
        }
        // Replaces each guild's location id by the index of the location carrying that id before
        // filing the guild name under it.
        for (int i = 0; i < gnamen.length; i++) {
            int c = gloc[i];
            for (int j = 0; j < namen.length; j++) {
                if (coor[j][2] == c) {
                    c = j;
                    break;
                }
            }
            if (c >= 0 && c < namen.length) {
                if (gilden[c] == null)
                    gilden[c] = new Vector();
                gilden[c].addElement(gnamen[i]);
            }
        }
        // Sorts by game count, largest first, swapping names and guild lists along with the rows
        // so the three arrays stay aligned; drawMap thus places labels for big locations before
        // small ones.
        for (int i = 0; i < namen.length - 1; i++) {
            for (int j = i + 1; j < namen.length; j++) {
                if (coor[j][3] > coor[i][3]) {
                    int tmp[] = coor[j];
                    coor[j] = coor[i];
                    coor[i] = tmp;
                    String ntmp = namen[i];
                    namen[i] = namen[j];
                    namen[j] = ntmp;
                    Vector vtmp = gilden[i];
                    gilden[i] = gilden[j];
                    gilden[j] = vtmp;
                }
            }
        }
        change = true;
        drawMap();
        repaint();
    }

    public Dimension getPreferredSize() {
        return new Dimension(500, 364);
    }

    /**
     * Accepts a rectangle only if it lies inside the zoomed map image and overlaps none of the
     * rectangles placed so far.
     */
    public boolean canPlace(Rectangle c, Rectangle[] pl) {
        if (c.x < 0)
            return false;
        if (c.y < 0)
            return false;
        if (c.x + c.width > 248 * zoom)
            return false;
        if (c.y + c.height > 200 * zoom)
            return false;
        for (int i = 0; i < pl.length; i++)
            if (pl[i] != null && c.intersects(pl[i]))
                return false;
        return true;
    }

    /**
     * Tries eight spots at distance d from p: right, left, below, above, then the four diagonal
     * corners; it moves c in place and returns it, or null when none fits.
     */
    public Rectangle intersectsWith(Point p, int d, Rectangle c, Rectangle[] pl) {
        c.x = p.x + d;
        c.y = p.y - c.height / 2;
        if (canPlace(c, pl))
            return c;

        c.x = p.x - d - c.width;
        if (canPlace(c, pl))
            return c;

        c.x = p.x - c.width / 2;
        c.y = p.y + d;
        if (canPlace(c, pl))
            return c;

        c.y = p.y - d - c.height;
        if (canPlace(c, pl))
            return c;

        c.x = p.x + d + 1;
        c.y = p.y + d;
        if (canPlace(c, pl))
            return c;
        c.y = p.y - d - c.height;
        if (canPlace(c, pl))
            return c;
        c.x = p.x - d - c.width;
        if (canPlace(c, pl))
            return c;
        c.y = p.y + d;
        if (canPlace(c, pl))
            return c;

        return null;
    }

    public void drawMap() {
        int x = 0, y = 0;
        if (change) {
            if (map != null)
                map.flush();
            map = master.createImage(zoom * 248, zoom * 200);
        }
        Graphics2D g = (Graphics2D) map.getGraphics();
        if (g != null)
            change = false;
        // Nearest-neighbor scaling while a knob is being dragged, bicubic otherwise.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                slidP == -1 ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                        : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(mapImg, 0, 0, zoom * 248, zoom * 200, null);

        // Indices 0..n-1 hold placed label boxes and n..2n-1 hold marker boxes, so labels avoid
        // markers and each other.
        Rectangle[] places = new Rectangle[namen.length * 2];
        for (int i = 0; i < namen.length; i++) {
            System.out.println("Stadt: " + namen[i] + " Coor: " + coor[i][0]
                    + "," + coor[i][3]);
            // Font-size score from the count share plus zoom; e.g. 10 of a maximum 10 games at
            // zoom 2 gives 6.
            int foSize = coor[i][3] * 6 / maxGames + (zoom - 2);
            int size = coor[i][3] * 10 / maxGames + 2;
            // Gray level as the second count over the game count scaled to 255; a count of 0
            // divides by 1 instead.
            int auslastung = coor[i][4] * 255 / (coor[i][3] == 0 ? 1 : coor[i][3]);
            if (foSize >= foLevel) {
                g.setColor(Color.white);
                places[namen.length + i] = new Rectangle(coor[i][0] * zoom
                        - size / 2, coor[i][1] * zoom - size / 2, size, size);
                // Flag 1 draws a crown when guilds are present or a square otherwise; flag 0 draws
                // a circle.
                if (coor[i][5] == 1) {
                    if (gilden[i] != null) {
                        int kx[] = new int[kroneX.length];
                        int ky[] = new int[kroneY.length];
                        for (int z = 0; z < kroneY.length; z++) {
                            kx[z] = x + coor[i][0] * zoom - size / 2
                                    + size * kroneX[z] / 8 - 2;
                            ky[z] = y + coor[i][1] * zoom - size / 2
                                    + size * kroneY[z] / 10;
                        }
                        g.setColor(new Color(auslastung, auslastung,
                                auslastung));
                        g.fillPolygon(kx, ky, kx.length);
                        g.setColor(Color.white);
                        g.drawPolygon(kx, ky, kx.length);
                    } else {
                        g.setColor(new Color(auslastung, auslastung,
                                auslastung));
                        g.fillRect(x + coor[i][0] * zoom - size / 2, y
                                + coor[i][1] * zoom - size / 2, size, size);
                        g.setColor(Color.white);
                        g.drawRect(x + coor[i][0] * zoom - size / 2, y
                                + coor[i][1] * zoom - size / 2, size, size);
                    }
                } else {
                    g.setColor(new Color(auslastung, auslastung, auslastung));
                    g.fillOval(x + coor[i][0] * zoom - size / 2, y
                            + coor[i][1] * zoom - size / 2, size, size);
                    g.setColor(Color.white);
                    g.drawOval(x + coor[i][0] * zoom - size / 2, y
                            + coor[i][1] * zoom - size / 2, size, size);
                }
            }
        }
        for (int i = 0; i < namen.length; i++) {
            int foSize = coor[i][3] * 6 / maxGames + (zoom - 2);
            // The score is clamped to 0..6 here to index namFont, and the clamped value also sets
            // the label height foSize*2+2 and the threshold test below.
            if (foSize >= namFont.length)
                foSize = namFont.length - 1;
            if (foSize < 0)
                foSize = 0;
            g.setFont(namFont[foSize]);
            int size = coor[i][3] * 10 / maxGames + 2;
            Rectangle f = new Rectangle(0, 0,
                    g.getFontMetrics().stringWidth(namen[i]) + 4, foSize * 2
                            + 2);
            Point p = new Point(coor[i][0] * zoom, coor[i][1] * zoom);

            f = intersectsWith(p, size / 2, f, places);
            if (foSize >= foLevel && f != null) {
                places[i] = f;
                g.setColor(Color.white);
                g.setColor(Color.black);
                // A black copy one pixel right and down gives the white name a shadow.
                g.drawString(namen[i], x + f.x + 3,
                        y + f.y + f.height - 2 + 1);
                g.setColor(Color.white);
                g.drawString(namen[i], x + f.x + 2, y + f.y + f.height - 2);
            }
        }
        g.dispose();
    }

    /**
     * Splits the text at "|" into at most 14 lines and measures them with namFont[4] on the
     * offscreen graphics; bubbleH ends as 10 pixels per line plus 2, from which paintComponent
     * gets the line count back.
     */
    public void calcBubbleText(String text, int x, int y) {
        Graphics backG = master.getOffScreenGraphics();
        StringTokenizer st = new StringTokenizer(text, "|");
        bubbleH = Math.min(st.countTokens(), bubbleText.length);
        int maxW = 0;
        int w;
        for (int i = 0; i < bubbleH; i++) {
            bubbleText[i] = st.nextToken();
            w = backG.getFontMetrics(namFont[4]).stringWidth(bubbleText[i]);
            if (w > maxW)
                maxW = w;
        }
        bubbleW = maxW + 4;
        bubbleH *= 10;
        bubbleH += 2;
    }

    Image[] imgs = new Image[4];

    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.setFont(namFont[3]);
        g.draw3DRect(sliderBottom[0] + 5, 9, sliderTop[0] - sliderBottom[0], 2,
                false);
        g.draw3DRect(sliderBottom[1] + 5, 9, sliderTop[1] - sliderBottom[1], 2,
                false);
        g.drawString(localStrings[2], sliderBottom[0] + 5, 9);
        g.drawString(localStrings[3], sliderBottom[1] + 5, 9);
        g.setColor(Color.green.darker());
        g.drawImage(imgs[0], slider[0], 4, null);
        g.drawImage(imgs[0], slider[1], 4, null);
        // Image 1 while the pointer hovers the refresh button, image 2 otherwise.
        g.drawImage(imgs[2 - (hooverRefresh ? 1 : 0)], 440, 2, null);
        if (whereX > -1) {
            g.setColor(Color.black);
            g.drawString("@" + whereX + "," + whereY, 251, 13);
            g.setColor(Color.white);
            g.drawString("@" + whereX + "," + whereY, 250, 12);
        }

        // datum[1] indexes the season names, so it must lie within 0..3.
        String datumStr = datum[0] + ". " + jahreszeiten[datum[1]] + " "
                + datum[2];
        g.setFont(seasonFont);
        int wi = g.getFontMetrics().stringWidth(datumStr) + 4;
        g.setColor(Color.black);
        g.fillRect(333, 1, wi, seasonFont.getSize() + 5);
        g.setColor(Color.white);
        g.drawString(datumStr, 335, 12);

        g.setColor(Color.white);
        g.draw3DRect(0, 16, 496, 344, false);
        // Clipping to the viewport keeps the scrolled map and the tooltip out of the header strip.
        g.clipRect(0, 16, 496, 344);
        g.drawImage(map, 1 - ox, 16 - oy, null);
        g.draw3DRect(0, 16, 496, 344, false);

        if (showSelect != -1) {
            // The bubble sits 10 pixels right of and 20 below the pointer, shifted left or up to
            // stay inside 496 by 360.
            bubbleX = showX + 10;
            bubbleY = showY + 20;
            if (bubbleX + bubbleW > 496)
                bubbleX = 496 - bubbleW;
            if (bubbleY + bubbleH > 360)
                bubbleY = 360 - bubbleH;
            if (bubbleText[0].length() > 0) {
                g.setFont(namFont[4]);
                g.setColor(Color.white);
                g.fillRect(bubbleX, bubbleY, bubbleW, bubbleH);
                g.setColor(Color.black);
                g.drawRect(bubbleX, bubbleY, bubbleW, bubbleH);
                // bubbleH / 10 gives back the line count, since the extra 2 pixels never reach a
                // full line.
                for (int i = 0; i < bubbleH / 10; i++)
                    g.drawString(
                            bubbleText[i],
                            bubbleX
                                    + (bubbleW - g.getFontMetrics()
                                            .stringWidth(bubbleText[i])) / 2,
                            bubbleY + 9 + i * 10);
            }
        }
    }

}
