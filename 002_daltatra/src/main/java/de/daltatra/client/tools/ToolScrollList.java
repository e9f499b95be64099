/*
 * Paints a titled list of strings, each paired with an object, in rows 12 pixels high, with a
 * scroll bar drawn in the rightmost 8 pixels. It handles selection, double-clicks, moving entries
 * up and down, and dragging the scroll bar's thumb. The entry and object arrays stay parallel:
 * remove, moveUp, moveDown and append change both at the same index. setList must supply non-null
 * arrays before paint, append or mouse handling, because all of these read listerEntries.length.
 * Mouse coordinates use the same origin as listerPlace, while paint also adds an x,y offset.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class ToolScrollList {
    Rectangle listerPlace;
    /**
     * The full content height, 12 pixels per entry, recomputed by paint, remove and the mouse
     * handlers.
     */
    int rahmenHeight;
    String [] listerEntries;
    Object[] listerObjects;
    /**
     * How far, in pixels, the content is scrolled up.
     */
    int scrollOff;
    String title;
    /**
     * -1 means no line is selected.
     */
    int selectedLine = -1;

    public ToolScrollList(String tit, Rectangle r) {
        title = tit;
        listerPlace = r;
    }

    public void setList(String [] entries, Object[] objects) {
        listerEntries = entries;
        listerObjects = objects;
    }

    public void remove() {
        if (selectedLine>-1) {
            String[] listerNew = new String[listerEntries.length-1];
            Object[] listerNewO = new Object[listerEntries.length-1];
            int c=0;
            for (int i=0;i<listerEntries.length;++i)
                if (i!=selectedLine) {
                    listerNew[c] = listerEntries[i];
                    listerNewO[c++] = listerObjects[i];
                }
            selectedLine = -1;
            listerEntries = listerNew;
            listerObjects = listerNewO;
        	rahmenHeight = 12*listerEntries.length;
        }
    }

    public String get() {
        if (selectedLine > -1) {
            return listerEntries[selectedLine];
        } else {
            return null;
        }
    }

    public Object getObject() {
        if (selectedLine > -1) {
            return listerObjects[selectedLine];
        } else {
            return null;
        }
    }

    public void moveUp() {
        if (selectedLine>0) {
            String tmp = listerEntries[selectedLine-1];
            listerEntries[selectedLine-1] = listerEntries[selectedLine];
            listerEntries[selectedLine] = tmp;
            Object tmp2 = listerObjects[selectedLine-1];
            listerObjects[selectedLine-1] = listerObjects[selectedLine];
            listerObjects[selectedLine] = tmp2;
            // The selection follows the moved entry.
            selectedLine--;
        }
    }

    public void moveDown() {
        if (selectedLine<listerEntries.length-1 && selectedLine > -1) {
            String tmp = listerEntries[selectedLine+1];
            listerEntries[selectedLine+1] = listerEntries[selectedLine+0];
            listerEntries[selectedLine+0] = tmp;
            Object tmp2 = listerObjects[selectedLine+1];
            listerObjects[selectedLine+1] = listerObjects[selectedLine];
            listerObjects[selectedLine] = tmp2;
            selectedLine++;
        }
    }

    public void append(String entry, Object object) {
        // A null entry is ignored, while a null object is allowed; the selection does not change.
        if (entry != null) {
            String[] listerNew = new String[listerEntries.length+1];
            System.arraycopy(listerEntries, 0, listerNew, 0, listerEntries.length);
            listerNew[listerNew.length-1] = entry;
            Object[] listerNewO = new Object[listerEntries.length+1];
            System.arraycopy(listerObjects, 0, listerNewO, 0, listerEntries.length);
            listerNewO[listerNewO.length-1] = object;
            listerEntries = listerNew;
            listerObjects = listerNewO;
        }
    }

    public void paint(Graphics backG, int x, int y) {
        Rectangle orgclip = backG.getClipBounds();
        int realHeight = listerPlace.height;
        rahmenHeight = 12*listerEntries.length;
        int scrollBereich = realHeight;
        int scrollSize = 0, scrPos = 0;
        if (rahmenHeight > 0 && realHeight > 4) {
            // The thumb size is height squared over content height: a height of 60 with 10 entries
            // (120) gives a thumb of 30, and a scrollOff of 24 gives scrPos 12.
            scrollSize = realHeight*scrollBereich/rahmenHeight;
            scrPos = scrollOff*realHeight/rahmenHeight;
            // If the thumb would run past the bottom, for example after the list shrank, scrolling
            // goes back to the top.
            if (scrPos+scrollSize>realHeight) {
                scrPos=0;
                scrollOff=0;
            }
        }
        backG.setColor(Color.black);
        backG.fillRect(x+listerPlace.x+2, y+listerPlace.y+2, listerPlace.width+1, realHeight+1);
        backG.drawString(title, x+listerPlace.x+1, y+listerPlace.y-3+1);
        backG.setColor(Color.white);
        backG.drawString(title, x+listerPlace.x, y+listerPlace.y-3);
        backG.setColor(Color.blue.darker());
        backG.fillRect(x+listerPlace.x, y+listerPlace.y, listerPlace.width, realHeight);
        backG.setColor(Color.white);
        backG.drawRect(x+listerPlace.x, y+listerPlace.y, listerPlace.width, realHeight);
        backG.drawRect(x+listerPlace.x+listerPlace.width-8, y+listerPlace.y, 8, realHeight);
        backG.setColor(Color.yellow.darker());
        // When the content fits, such as 3 entries (36 pixels) in a height of 60, the thumb would
        // be 100, so it is not drawn.
        if (scrollSize < realHeight)
            backG.fill3DRect(x+listerPlace.x+listerPlace.width-7, 1+y+listerPlace.y+scrPos, 7, scrollSize, true);
        // The clip keeps rows off the scroll bar and inside the box; it is restored after the
        // loop.
        backG.clipRect(x+listerPlace.x, y+listerPlace.y, listerPlace.width-8, realHeight);
        backG.setColor(Color.white);
        for (int i=0;i<listerEntries.length;++i) {
            String di=listerEntries[i];

            backG.setColor(Color.white);
            if (selectedLine == i) {
                backG.fillRect(x+listerPlace.x, y+listerPlace.y+(12*i)-scrollOff, listerPlace.width, 12);
                backG.setColor(Color.black);
            }
            backG.drawString(di,x+listerPlace.x+4, y+listerPlace.y+12*i+10-scrollOff);
        }
        backG.setClip(orgclip);
    }

    /**
     * Thumb-drag state: the track top and bottom, where in the thumb it was grabbed, and
     * curScrolling, which is -1 while no drag is active.
     */
    int liScrollFrom = 0, liScrollTo = 0, liScrollGrabDelta = 0, curScrolling = -1;

    public void mouseUp(int x, int y) {
        curScrolling = -1;
    }

    public void mouseDrag(int x, int y) {
        if (curScrolling != -1) {
            rahmenHeight = 12 * listerEntries.length;
        	int scrollSize = listerPlace.height * listerPlace.height / rahmenHeight;

            if (y - liScrollGrabDelta <= liScrollFrom) y = liScrollFrom + liScrollGrabDelta;
            // The thumb top is kept between the track top and the track bottom minus the thumb
            // size.
            if (y - liScrollGrabDelta >= liScrollTo - scrollSize) y = liScrollTo - scrollSize + liScrollGrabDelta;
            if (y - liScrollGrabDelta >= liScrollFrom && y - liScrollGrabDelta <= liScrollTo - scrollSize) {
                y -= liScrollGrabDelta;
                // The thumb position is scaled back to content pixels: height 60, content 120,
                // y=20 with a grab offset of 5 gives a thumb top of 15 and a scrollOff of 30.
                scrollOff = (y - liScrollFrom) * rahmenHeight / listerPlace.height;
            }
        }
    }

    long lastClick = 0;
    int lastClickLine = -1;

    public boolean mouseDown(int x, int y) {
        boolean ret = false;
    	if (x>listerPlace.x && x<listerPlace.x+listerPlace.width-14 && y>listerPlace.y && y<listerPlace.y+listerPlace.height) {
            // Clicks in the right 14 pixels are not used as rows; y-top=5 with scrollOff 24 gives
            // row 29/12 = 2.
            int zeile = (y-listerPlace.y+scrollOff)/12;
            if (zeile<listerEntries.length && zeile > -1) {
                // double click on the same line within 500 ms
                if (selectedLine != -1 && (System.currentTimeMillis()-lastClick) < 500 && lastClickLine == zeile) ret=true;
                selectedLine=zeile;
                lastClick = System.currentTimeMillis();
                lastClickLine = zeile;
            }
        }

    	// A press inside the 8-pixel bar starts a drag only when it lands on the thumb; it records
    	// where in the thumb it was grabbed.
    	if (x < listerPlace.x+listerPlace.width && x >= listerPlace.x+listerPlace.width-8 && x <= listerPlace.x+listerPlace.width && (listerEntries.length > 0)) {
                int realHeight = listerPlace.height;
                rahmenHeight = 12*listerEntries.length;
                int scrollBereich = realHeight;
                int scrollSize = 0, scrPos;
                if (rahmenHeight > 0) scrollSize = realHeight*scrollBereich/rahmenHeight;
                scrPos = scrollOff*realHeight/rahmenHeight;
                if (y >= listerPlace.y+scrPos && y <= listerPlace.y+scrPos+scrollSize) {
                    curScrolling = 0;
                    liScrollFrom = listerPlace.y;
                    liScrollTo = listerPlace.y+listerPlace.height;
                    liScrollGrabDelta = y-(listerPlace.y+scrPos);
                }
    	}
    	// Returns true only for a double-click on a row.
    	return ret;
    }
}
