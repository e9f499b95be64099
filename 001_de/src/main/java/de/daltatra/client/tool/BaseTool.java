/*
 * Base class for the client's on-screen tools. Each tool holds its place, size, offsets, flags and
 * an optional list of child tools with back-links to their parent. A mouse event enters through a
 * base* method, which shifts the coordinates into the tool's own frame. It offers the event to the
 * children from last to first, then calls the tool's own handler if the point lies inside.
 * basePaint draws the tool and then its children from first to last; dialogs and windows are first
 * drawn into a cached image, which validate discards up the parent chain. The static master is
 * shared by every tool.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A baseTool is the basical Element for Tools in BSW like
 * Buttons, Windows and other controls.<br>
 *
 */

public class BaseTool extends TranslateObject {

  /**
   * Set by setMarker and cleared to null by clearMarker; getMarker returns null until a marker is
   * set.
   */
  Point marker;
  String markerName;

  public Frame inFrame=null;

  String title="NoTitle";
  /**
   * Off-screen image that basePaint builds for dialog and window types and reuses until refresh is
   * set.
   */
  Image data=null;
  boolean refresh=false;

  /**
   * Types are compared with >=, so a test against DIALOG_TYP also covers WINDOW_TYP.
   */
  final static int BUTTON_TYP=1,DIALOG_TYP=2,WINDOW_TYP=3;

  public boolean modal=false;

  String name;
  int canBeResized=0;
  /**
   * Kept as an int: setCloseable stores 1 or 0, isCloseable treats any non-zero value as
   * closeable, and it is passed to Tools.drawFrame.
   */
  int close=1;

  boolean mouseInside=false;

  public int x,y,width,height;
  public int offX=0;
  public int offY=0;
  public int offWidth=0;
  public int offHeight=0;

  int flags=0;

  /**
   * Static, so construct on any tool replaces the master seen by all tools.
   */
  public static Client master;

  // Attributes
  boolean active=true;

  public int id=0;

  protected int typ=0;

  public boolean focus=false;
  public boolean highlight=false;
  public int layer=0;
  /**
   * Created on the first add; null means no children.
   */
  public Vector childs=null;
  BaseTool parent=null;

  Color backCol=Color.gray,foreCol=Color.black;

  public Rectangle clip=null;


  public BaseTool() {

  }


  public void setBackground(Color col) {
    backCol=col;
  }

  public void setForeground(Color col) {
    foreCol=col;
  }

  public boolean isMultiLayer() { return false; }

  public void setMarker() {
      marker=new Point(0,0);
  }

  public void setMarker(int x, int y) {
      marker=new Point(x,y);
  }

  public Point getMarker() {
      return marker;
  }

  public void clearMarker() {
      marker=null;
  }
    public void setMarkerName(String name) {
        markerName=name;
    }
    public String getMarkerName() {
        return markerName;
    }

  public Color getBackground() { return backCol; }
  public Color getForeground() { return foreCol; }


  public void setId(int nr) { id=nr; }

  public void setName(String nam) { name=nam; }

  public String getName() { return name; }

  /**
   * Clears focus on all tools through master.to before setting its own; does nothing when there is
   * no master or master.to.
   */
  public void requestFocus() {
    if(master==null || master.to==null) return;
    master.to.looseFoci();
    focus=true;
  }

  public void setCloseable(boolean cl) {
    close=cl?1:0;
  }

  public boolean isCloseable() {
    if(close!=0) return true;
    else return false;
  }

  /**
   * Only top-level tools (no parent) are reordered.
   */
  public void toFront() {
    if(parent==null && master!=null && master.to!=null)
      master.to.toFront(this);
  }

  public void toBack() {
    if(parent==null && master!=null && master.to!=null)
      master.to.toBack(this);
  }

/** To be informed, when resize event occours! */
  public void resized() {};

  /**
   * Returns a bitmask of the border zones that contain the point: 1 top, 2 left, 4 right, 8
   * bottom, 16 a strip in the top border ending at the right border, as wide as Tools.toolImg[8].
   * For example, with both border sizes 5 and a tool at (100,50) that is 200 wide, the point
   * (98,48) lies in the top and left strips, giving 3.
   */
  public int overToolFrame(int wx,int wy) {
    // is cursor over a corner of the frame?
    int width=this.width,height=this.height;
    // getTyp()>=0 also holds for the default type 0, so the offsets are applied to nearly every
    // tool here.
    if(getTyp()>=0) {
      width-=offWidth;height-=offHeight;
    }

    int flags=0;
    if(wx>x-Tools.borderWidth && wy>y-Tools.borderHeight &&
       wx<x+width+Tools.borderWidth && wy<y) flags |= 1;
    if(wx>x-Tools.borderWidth && wy>y-Tools.borderHeight &&
       wx<x && wy<y+height+Tools.borderHeight) flags |= 2;
    if(wx>x+width && wy>y-Tools.borderHeight &&
       wx<x+width+Tools.borderWidth && wy<y+height+Tools.borderHeight)
        flags |= 4;
    if(wx>x-Tools.borderWidth && wy>y+height &&
       wx<x+width+Tools.borderWidth && wy<y+height+Tools.borderHeight)
        flags |= 8;
    if(wx>x+width-Tools.borderWidth-Tools.toolImg[8].getWidth(null)
       && wy>y-Tools.borderHeight
       && wx<x+width-Tools.borderWidth && wy<y) flags |= 16;
    return flags;
  }

  public boolean overTool(int wx, int wy) {
    int width=this.width, height=this.height;
    if(getTyp()>=0) {
      width-=offWidth; height-=offHeight;
    }
    // Inequalities are strict, so points on the edge count as outside.
    if(wx>x && wy>y && wx<x+width && wy<y+height) return true;
    return false;
  }

  public void setHighlight(boolean f) {
    highlight=f;
  }

  public boolean getHighlight() { return highlight; }

  public void closeWindow() { }

  public void setActive(boolean f) { active=f; }
  public boolean getActive() { return active; }

  public int getTyp() { return typ; }
  public void setTyp(int typ) { this.typ=typ; }

  public void setPlace(int x, int y, int width, int height) {
    this.x=x;
    this.y=y;
    this.width=width;
    this.height=height;
    // Only this four-argument form and setSize call resized; setPlace(x,y) moves without
    // notifying.
    resized();
  }

  public void setPlace(int x, int y) {
    this.x=x;
    this.y=y;
  }

  public void setSize(int width, int height) {
    this.width=width;
    this.height=height;
    resized();
  }

  public void construct(Client master) {
    // Writes the static field, so it affects every tool.
    this.master=master;
  }

  public void init() { }

  public Dimension getToolSize() {
    return new Dimension(width,height);
  }


  public void afterAdd(int nr) {
  }

  /**
   * Children get coordinates relative to this tool's origin. For a tool at (10,20), a click at
   * (15,25) reaches the children as (5,5). Each child's result replaces consumed, and once one
   * child returns true every later child returns early. The tool then calls its own mouseDown only
   * if the event is still unconsumed, and records itself in Tools.startDragInTool as the drag
   * source.
   */
  public boolean baseMouseDown(int mx, int my, boolean consumed) {
    int width=this.width,height=this.height,x=this.x,y=this.y;
    // Dialogs and windows shift their origin and shrink their area by the off* values before
    // hit-testing.
    if(getTyp()>=DIALOG_TYP) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(consumed) return true;
    if(childs!=null) {
      mx-=x;my-=y;
      for(int i=childs.size()-1;i>=0;i--)
        consumed=((BaseTool)childs.elementAt(i)).baseMouseDown(mx,my,consumed);
      mx+=x;my+=y;
    }

    if(consumed) return true;
    if(active && mx>x && my>y && mx<x+width && my<y+height) {
      mouseDown(mx-x,my-y);
      Tools.startDragInTool=this;
      return true;
    }
    return false;
  }

  public boolean baseMouseWheel(int mx, int my, int notches,
          boolean consumed) {
    int width=this.width,height=this.height,x=this.x,y=this.y;
    if(getTyp()>=DIALOG_TYP) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(consumed) return true;
    if(childs!=null) {
      mx-=x;my-=y;
      for(int i=childs.size()-1;i>=0;i--) {
        // Skips indices beyond the current size, so the loop does not fail with an index error if
        // a child handler removes children.
        if(i<childs.size())
          consumed=((BaseTool)childs.elementAt(i)).baseMouseWheel(mx,my,
            notches,consumed);
      }
      mx+=x;my+=y;
    }
    // This check runs before the consumed test, so an enclosing tool still receives the wheel even
    // after a child consumed it.
    if(active && mx>x && my>y && mx<x+width && my<y+height) {
      mouseWheel(mx-x,my-y,notches);
      return true;
    }
    if(consumed) return true;
    return false;
  }

  public boolean baseMouseUp(int mx, int my, boolean consumed) {
    int width=this.width,height=this.height,x=this.x,y=this.y;
    if(getTyp()>=DIALOG_TYP) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(consumed) return true;
    if(childs!=null) {
      mx-=x;my-=y;
      for(int i=childs.size()-1;i>=0;i--) {
        if(i<childs.size())
          consumed=((BaseTool)childs.elementAt(i)).baseMouseUp(mx,my,
                  consumed);
      }
      mx+=x;my+=y;
    }
    // As with the wheel, the tool handles the release whenever the point is inside, even if a
    // child already consumed it.
    if(active && mx>x && my>y && mx<x+width && my<y+height) {
      mouseUp(mx-x,my-y);
      return true;
    }
    if(consumed) return true;
    return false;

  }

  /**
   * Child results are ignored, so every child sees the drag, and this tool handles it too when the
   * point is inside.
   */
  public boolean baseMouseDrag(int mx, int my, boolean consumed) {
    int width=this.width,height=this.height,x=this.x,y=this.y;
    if(getTyp()>=DIALOG_TYP) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(consumed) return true;
    if(childs!=null) {
      mx-=x;my-=y;
      for(int i=childs.size()-1;i>=0;i--)
        ((BaseTool)childs.elementAt(i)).baseMouseDrag(mx,my,
          consumed);
      mx+=x;my+=y;
    }

    if(active && mx>x && my>y && mx<x+width && my<y+height) {
      mouseDrag(mx-x,my-y);
      return true;
    }
    return false;
  }

  public boolean baseMouseMove(int mx, int my, boolean consumed) {
    int width=this.width,height=this.height,x=this.x,y=this.y;
    if(getTyp()>=DIALOG_TYP) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(consumed) return true;
    if(childs!=null) {
      mx-=x;my-=y;
      for(int i=childs.size()-1;i>=0;i--)
        ((BaseTool)childs.elementAt(i)).baseMouseMove(mx,my,consumed);
      mx+=x;my+=y;
    }
    if(active && mx>x && my>y && mx<x+width && my<y+height) {
      mouseMove(mx-x,my-y);
      return true;
    }
    return false;
  }

  public boolean baseMouseEnter(int mx, int my, boolean consumed) {
    int width=this.width,height=this.height,x=this.x,y=this.y;
    if(getTyp()>=DIALOG_TYP) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(consumed) return true;
    if(childs!=null) {
      mx-=x;my-=y;
      for(int i=childs.size()-1;i>=0;i--) {
        ((BaseTool)childs.elementAt(i)).baseMouseEnter(mx,my,consumed);
      }
      mx+=x;my+=y;
    }
    if(active && mx>x && my>y && mx<x+width && my<y+height) {
      // mouseInside makes mouseEnter fire once per entry until baseMouseLeave resets it.
      if(!mouseInside) {
        mouseInside=true;
        mouseEnter(mx-x,my-y);
      }
      return true;
    }
    return false;
  }

  public boolean baseMouseLeave(int mx, int my, boolean consumed) {
    int width=this.width,height=this.height,x=this.x,y=this.y;
    if(getTyp()>=DIALOG_TYP) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(consumed) return true;
    if(childs!=null) {
      mx-=x;my-=y;
      for(int i=childs.size()-1;i>=0;i--)
        ((BaseTool)childs.elementAt(i)).baseMouseLeave(mx,my,consumed);
      mx+=x;my+=y;
    }
    // Unlike the inside tests, points on the edge count as outside here. The method returns false
    // in every case, so the leave check reaches every tool.
    if(active && mouseInside && (mx<=x || my<=y || mx>=x+width || my>=y+height)) {
      mouseInside=false;
      mouseLeave(mx-x,my-y);
    }
    return false;
  }


  public void mouseDown(int x, int y) { }

  public void mouseWheel(int x, int y, int notches) { }

  public void mouseUp(int x, int y) { }

  public void mouseEnter(int x, int y) { }

  public void mouseLeave(int x, int y) { }

  public boolean mouseMove(int x, int y) { return false; }

  public boolean mouseDrag(int x, int y) { return false; }

  /**
   * Adds this tool's x and y to the parent's screen rectangle, recursively; offsets are not
   * applied. For example, a parent at (100,50) and a child at (10,5) give (110,55).
   */
  public Rectangle getScreenPos() {
    Rectangle rec=new Rectangle(0,0,width,height);
    if(parent!=null) {
      rec=parent.getScreenPos();
    }
    rec.width=width;
    rec.height=height;
    rec.x+=x;
    rec.y+=y;
    return rec;
  }


  public void add(BaseTool bt) {
    if(bt==null) {
      System.err.println("Tried to add null komponent: ");
      int nil=Integer.parseInt("hdfsjhg");
    }
    if(childs==null) childs=new Vector();
    childs.addElement(bt);
    // The parent link drives getScreenPos, validate's upward walk and the top-level test in
    // toFront and toBack.
    bt.parent=this;
    validate();
  }

  /**
   * Walks to the parent first, so every ancestor also sets refresh and drops its cached image.
   * Dialogs and windows repaint from 12 pixels left of and above themselves to 24 pixels beyond
   * their right and bottom edges. Other tools repaint their screen rectangle through
   * Client.master.
   */
  public synchronized void validate() {
    if(parent!=null) parent.validate();
    if(inFrame!=null) inFrame.repaint();
    refresh=true;
    if(getTyp()>=DIALOG_TYP) {
      if(master!=null) master.repaint(x-12,y-12,width+24+12,
             height+24+12);
    }
    else {
      Rectangle wo=getScreenPos();
      if(Client.master!=null) Client.master.
        repaint(wo.x,wo.y,wo.width,wo.height);
    }
  }

  public void remove(BaseTool bt) {
    // Requires that add has run at least once, since childs is otherwise null.
    childs.removeElement(bt);
    validate();
  }

  // Hilfsmethoden zum Zeichnen, etc...
  public static void drawBorderedString(Graphics backG,
          Color textCol, Color borderCol, String str, int x, int y) {
    // Draws the string eight times, shifted one pixel in each direction in the border colour, then
    // once in the text colour on top, giving a one-pixel outline.
    backG.setColor(borderCol);
    backG.drawString(str,x+1,y+1);
    backG.drawString(str,x-1,y-1);
    backG.drawString(str,x-1,y+1);
    backG.drawString(str,x+1,y-1);

    backG.drawString(str,x+1,y);
    backG.drawString(str,x-1,y);
    backG.drawString(str,x,y+1);
    backG.drawString(str,x,y-1);
    backG.setColor(textCol);
    backG.drawString(str,x,y);
  }


  /** In this method is make the background for the
   * window and calls paint for the childs */
  public void basePaint(Graphics gi) {
    Graphics g=null;
    int x=this.x,y=this.y,fx=this.x,fy=this.y;
    int width=this.width,height=this.height;
    // fx and fy keep the unshifted position for the frame and image, while x and y carry the
    // offsets for content and children.
    if(getTyp()>=0) {
      x-=offX;y-=offY;
      width-=offWidth;height-=offHeight;
    }
    if(refresh) {
      // A pending refresh drops the cached image so it is rebuilt below.
      if(data!=null) data.flush(); data=null;
      refresh=false;
    }

    // reuse picture
    if(data!=null) {
      // Shadow is offset by 4 and drawn first, so the image covers all of it except a strip along
      // the right and bottom.
      if(getTyp()>=DIALOG_TYP) {
        gi.setColor(Tools.shadowCol);
        gi.fillRoundRect(fx-Tools.borderWidth+4,
            fy-Tools.borderHeight+4,
            width+2*Tools.borderWidth,
            height+2*Tools.borderHeight,3,3);
      }
      gi.drawImage(data,fx-Tools.borderWidth,fy-Tools.borderHeight,
                 null);
      return;
    }

    if(getTyp()>=DIALOG_TYP) {
      // Image includes the border on all sides. The translate maps absolute positions into it; for
      // example, with fx=100 and a border width of 5, drawing at x=100 lands at image column 5.
      data=ImageStore.createImage(width+2*Tools.borderWidth,
                                  height+2*Tools.borderHeight);
      g=data.getGraphics();
      g.setColor(Color.white);
      g.fillRect(0,0,width+2*Tools.borderWidth,height+2*Tools.borderHeight);
      g.translate(-fx+Tools.borderWidth,-fy+Tools.borderHeight);
    }
    else
      g=gi;
    if(getTyp()>=DIALOG_TYP) {
      Tools.drawFrameBg(g,fx,fy,width,height);
      Tools.drawFrame(g,fx,fy,width,height,close);
    }

    // paint the childs
    g.translate(x,y);

    // The clip is in the tool's content coordinates and is reset after paint.
    if(clip!=null) g.setClip(clip.x,clip.y,clip.width,clip.height);

    g.setColor(Tools.fontColor);
    // Inactive tools still get their frame and children but not their own content.
    if(active) paint(g);

    if(clip!=null) g.setClip(null);

    g.translate(-x,-y);

    // On draw layer 1, tools that are neither multi-layer nor modal stop before their children and
    // before the image is drawn to gi. Dialogs set refresh so the image is rebuilt on the next
    // pass.
    if(Tools.getDrawLayer()==1 && !isMultiLayer() && !modal) {
      if(getTyp()>=DIALOG_TYP) refresh=true;
      return;
    }

    if(childs==null) {
      gi.drawImage(data,fx-Tools.borderWidth,
                        fy-Tools.borderHeight,null);
      return;
    }

    // Children paint from first to last, so later ones end up on top, matching the last-to-first
    // order of event dispatch.
    g.translate(x,y);

    for(int i=0;i<childs.size();i++) {
      ((BaseTool)childs.elementAt(i)).basePaint(g);
    }

    g.translate(-x,-y);

    // draw shadow
    if(getTyp()>=DIALOG_TYP) {
      gi.setColor(Tools.shadowCol);
      gi.fillRoundRect(fx-Tools.borderWidth+4,
          fy-Tools.borderHeight+4,
          width+2*Tools.borderWidth,
          height+2*Tools.borderHeight,3,3);
    }

    gi.drawImage(data,fx-Tools.borderWidth,
                 fy-Tools.borderHeight,null);
  }

  public void paint(Graphics g) { }

  public String getTitle() { return title; }

  public void setTitle(String title) { this.title=title; }

  /**
   * Fixed minimum of 100 by 90 for every tool unless overridden.
   */
  public Dimension getMinSize() { return new Dimension(100,90); }

}
