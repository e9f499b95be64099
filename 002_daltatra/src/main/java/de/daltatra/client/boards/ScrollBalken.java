/*
 * Tracks a horizontal scrollbar. place is the track between two arrow buttons, and scrollOff is
 * the content offset in the same units as maxHeight. The thumb's width and position are track
 * pixels scaled by place.width/maxHeight. mouseDown starts a thumb drag, jumps on a track click or
 * steps 30 on an arrow. mouseDrag maps thumb movement back to scrollOff until mouseUp, and paint
 * draws the bar through the board only when the content is wider than the track.
 */
package de.daltatra.client.boards;

import java.awt.Graphics;
import java.awt.Rectangle;

class ScrollBalken {
  Rectangle place;
  Rectangle schieber=new Rectangle();
  int maxHeight=0;
  int liScrollFrom=0;
  int liScrollTo=0;
  int liScrollGrabDelta = 0;
  int curScrolling = -1;
  int scrollOff;
  
  public ScrollBalken(Rectangle r) {
    // Trims 15 pixels from each side of the caller's rectangle itself, to leave room for the arrow
    // buttons.
    place=r;
    r.x+=15;
    r.width-=30;
  }
  
  public void setPlace(Rectangle s) {
    // Trims one bar height from each side, so 200x15 at x 0 becomes x 15 with width 170.
    place=s;
    s.x+=s.height;
    s.width-=s.height*2;
  }
  
  public void mouseUp(int x,int y) {
    curScrolling=-1;
  }
  
  public void mouseDrag(int x,int y) {
          if (curScrolling != -1) {								// Scrolling
              int rahmenHeight = maxHeight;
              // Thumb width in pixels: a track of 100 with maxHeight 400 gives 25. maxHeight must
              // be positive here.
              int scrollSize   = place.width * place.width / rahmenHeight;

              // Keeps the thumb's left edge, x minus the grab offset, inside the track so the
              // thumb cannot leave either end.
              if ((x-liScrollGrabDelta) <= liScrollFrom)
                  x = liScrollFrom + liScrollGrabDelta;
              if ((x-liScrollGrabDelta) >= liScrollTo - scrollSize)
                  x = liScrollTo - scrollSize + liScrollGrabDelta;

              if ((x-liScrollGrabDelta) >= liScrollFrom && (x - liScrollGrabDelta) <= liScrollTo - scrollSize) {
                  x -= liScrollGrabDelta;
                  // Converts the thumb position back to a content offset. With the track at 0,
                  // width 100 and maxHeight 400, a thumb edge at 30 gives scrollOff 120.
                  scrollOff = (x - liScrollFrom) * rahmenHeight / place.width;
              } // if
          } // if
  }
  
  
  public void mouseWheel(int inc) {
      scrollOff += inc;
      correctScrollOff();
  }

  public boolean mouseDown(int x,int y) {
    boolean ret=false;
    if (place.contains(x,y)) {                         // Im Balken geklickt
      int realWidth   = place.width;
      int scrollBereich = realWidth;
      int scrollSize=0;
      // With no content (maxHeight 0), the thumb has zero width and sits at the track start.
      if (maxHeight > 0)
        scrollSize = realWidth * scrollBereich / maxHeight;
      int scrPos      = maxHeight > 0 ? scrollOff * realWidth / maxHeight : 0; 
      schieber.y = place.y; schieber.height = place.height;
      schieber.x = place.x + scrPos; schieber.width = scrollSize;
      if (schieber.contains(x,y))
      {                                       // Schieber direkt geklickt
          curScrolling    = 0;									// Scroll Control auf Dragging
          liScrollFrom    = place.x;
          liScrollTo      = place.x + place.width;
          // Remembers where in the thumb the grab happened, so dragging keeps that point under the
          // pointer.
          liScrollGrabDelta = x - (place.x + scrPos);
      } else {
        // A click on the track centres the thumb there, measured from the track start.
        scrollOff = (x - place.x - scrollSize/2) * maxHeight / place.width;
        correctScrollOff();
      }
    } else {                                            // nicht im Schiebersbereich geklickt
      // Arrow buttons are 15-pixel-wide strips left and right of the track, and each press steps
      // scrollOff by 30.
      Rectangle uBut = new Rectangle(place.x-15,place.y,15,place.height);
      Rectangle dBut = new Rectangle(place.x+place.width,place.y,15,place.height);
        
      if (uBut.contains(x,y))
          scrollOff -= 30;
      if (dBut.contains(x,y))
          scrollOff += 30;
      correctScrollOff();
      
    } // if
    return ret;
  }
  
  public void correctScrollOff() {
    int scrollSize=0;
    if (maxHeight > 0)
      scrollSize = place.width * place.width / maxHeight;
    int scrPos = maxHeight > 0 ? scrollOff * place.width / maxHeight : 0;
    // Keeps the thumb inside the track. With width 100, maxHeight 400 and a 25-pixel thumb,
    // scrollOff 390 gives position 97, past the limit of 75, so scrollOff becomes 400-100=300.
    if (scrPos + scrollSize > place.width) {
        scrPos = place.width - scrollSize;
        scrollOff = maxHeight - scrollSize * maxHeight / place.width;
    }
    // A negative offset snaps to 0.
    if (scrPos < 0) { scrPos=0; scrollOff=0; }
  }

  public boolean paint(Graphics backG, int x,int y, Manager2Board gl) {
      boolean ret=false;
                                                // ScrollBalken derzeitige Position
    int realWidth   = place.width;
            
    int rahmenHeight = maxHeight;
    int scrollBereich = realWidth;	  
	  int scrollSize=0;
    int scrPos=0;
	  // Needs content and a track wider than 4 pixels. An out-of-range offset resets to the start
	  // here instead of being clamped to the end.
	  if (rahmenHeight > 0 && realWidth > 4) {				// gescrollt werden muss
        scrollSize = realWidth * scrollBereich / rahmenHeight;	
        scrPos     = scrollOff * realWidth / rahmenHeight; 
        if (scrPos + scrollSize > realWidth)  { scrPos=0; scrollOff=0; }
    } // if
    schieber.y = place.y; schieber.height = place.height;
    schieber.x = place.x + scrPos; schieber.width = scrollSize;
    
    // Draws the bar and arrows, and returns true, only when the thumb is narrower than the track.
    if (scrollSize < realWidth) {	  // Es muss gescrollt werden => Hilfsleisten
        ret=true;
      gl.drawHBar(backG,  gl.treeImg[14], place.x, place.y, place.width, schieber.x , schieber.y, schieber.width);        
      backG.drawImage(gl.treeImg[15],place.x-16,place.y,null);    // ScrollUp
      backG.drawImage(gl.treeImg[16],place.x+place.width,place.y,null); // ScrollDown
    } // if
    return ret;
  }
}
