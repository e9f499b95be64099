/*
 * Draws a skinned, draggable window frame around a tool's view inside the client's layered pane,
 * and hosts that view in a vertically scrolling pane. The static frame images passed to
 * setFrameImages fix the border insets and button sizes that every frame shares, so they must be
 * set before any frame is laid out or painted. doLayout sizes the scroll pane and the frame from
 * the tool's preferred and maximum sizes and clears the cached image bounds, which paintComponent
 * rebuilds on the next paint. The mouse handlers raise the frame within its layer, run the close
 * and help buttons, and highlight them on hover. They also drag the frame by its top strip; once
 * the pointer leaves the root pane, the tool switches to its external state and its external frame
 * moves instead.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class InternalToolFrame extends JPanel implements MouseListener, MouseMotionListener {

  private static final long serialVersionUID = -7904183804064982691L;
  /**
   * Indices into frameImg; IMG_TOP_LEFT through IMG_LEFT run clockwise from the top-left corner.
   */
  public final static int IMG_TOP_LEFT = 0;
  public final static int IMG_TOP = 1;
  public final static int IMG_TOP_RIGHT = 2;
  public final static int IMG_RIGHT = 3;
  public final static int IMG_BOTTOM_RIGHT = 4;
  public final static int IMG_BOTTOM = 5;
  public final static int IMG_BOTTOM_LEFT = 6;
  public final static int IMG_LEFT = 7;
  public final static int IMG_CLOSE = 8;
  public final static int IMG_QUEST = 9;
  public final static int IMG_BACKGROUND = 10;

  /**
   * Indices 11 to 13 are used only in imgBounds, for the scroll pane area, the title text and the
   * tool icon.
   */
  public final static int TOOL_CONTENT = 11, TOOL_TEXT = 12, TOOL_ICON = 13;
  /**
   * Indices into the scroll images that setFrameImages hands to InternalFrameVerticalScrollbarUI.
   */
  public final static int IMG_SCROLL_BAR = 0, IMG_SCROLL_UP = 1, IMG_SCROLL_DOWN = 2;

  BaseTool bt;
  JScrollPane scrollPane;

  /**
   * Shared by every frame and indexed by the IMG_* constants; paintComponent and setFrameImages
   * read it without a null check.
   */
  public static Image[] frameImg;
  /**
   * Filled by setFrameImages from the edge image sizes and shared by all frames; stays all zero
   * until that call.
   */
  static Insets borderInsets = new Insets(0, 0, 0, 0);
  static Dimension questDimension, closeDimension, backgroundDimension;
  /**
   * Cached paint rectangles indexed by the IMG_* and TOOL_* constants; null means they must be
   * rebuilt from the current size.
   */
  Rectangle[] imgBounds;
  String title = "";

  /**
   * True only between a press on the top strip and its release.
   */
  protected boolean dragging = false;
  /**
   * mousePos holds the hover point in frame coordinates, or the drag anchor in root pane
   * coordinates while dragging (screen coordinates once the tool has gone external).
   * frameDragStart is the frame location when the drag began.
   */
  protected Point mousePos, frameDragStart;

  public InternalToolFrame(BaseTool bt) {
    super();

    this.bt = bt;
    
    setOpaque(false);
    // With no layout manager, doLayout alone places the scroll pane.
    setLayout(null);

    JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL);
    bar.setUI(new InternalFrameVerticalScrollbarUI());
    scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBar(bar);
    scrollPane.setOpaque(false);
    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    add(scrollPane);

    // Presses inside the tool also reach mousePressed, so clicking the tool's content raises the
    // frame too.
    bt.addMouseListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);

    setFocusable(false);
  }

  /**
   * Each image must already be loaded, because Image.getWidth/getHeight return -1 while the size
   * is unknown, and that value would end up in the insets and button sizes.
   */
  public static void setFrameImages(Image[] frameImages, Image[] scrollImages) {
    frameImg = frameImages;
    InternalFrameVerticalScrollbarUI.scrollImg = scrollImages;

    borderInsets.top = frameImg[IMG_TOP].getHeight(null);
    borderInsets.right = frameImg[IMG_RIGHT].getWidth(null);
    borderInsets.bottom = frameImg[IMG_BOTTOM].getHeight(null);
    borderInsets.left = frameImg[IMG_LEFT].getWidth(null);

    questDimension = new Dimension(frameImg[IMG_QUEST].getWidth(null), frameImg[IMG_QUEST].getHeight(null));
    closeDimension = new Dimension(frameImg[IMG_CLOSE].getWidth(null), frameImg[IMG_CLOSE].getHeight(null));
    backgroundDimension = new Dimension(frameImg[IMG_BACKGROUND].getWidth(null), frameImg[IMG_BACKGROUND].getHeight(null));
  }

  public void setVisible(boolean f) {
    if (f) {
      // move the tool view into this frame's scroll pane unless it is already inside it
      Container c = bt.view.getParent();
      if (c != null) {
        // Walks up from the view's parent to find whether the scroll pane is already an ancestor;
        // c ends as null when it is not.
        for (; c != null && c != scrollPane; c = c.getParent())
          ;
        if (c == null) {
          bt.view.getParent().remove(bt);
          scrollPane.setViewport(bt.view);
        }
      } else
        scrollPane.setViewport(bt.view);

      JLayeredPane lp = bt.master.getLayeredPane();
      // Keeps the current layer but moves the frame to position 0, the front of that layer.
      lp.setLayer(this, JLayeredPane.getLayer(this), 0);
    }

    super.setVisible(f);
  }

  /**
   * Lays out the frame to fit the tool. With pref 200x500, a maximum height of 300, a scroll bar
   * 12 wide, a top of 20, left and right borders of 5 and a bottom border of 6, the scroll pane
   * lands at (5,20) with size 212x302 and the frame becomes 222x328.
   */
  public void doLayout() {
    int top = borderInsets.top;

    if (bt.toolImg != null) {
      int iconHeight = bt.toolImg.getHeight(null);
      // top is the larger of the icon height plus 4 and the border top. With an icon 30 high and a
      // border top of 20, top is 34. Without an icon, top stays the border top.
      if (iconHeight + 4 > borderInsets.top)
        top = iconHeight + 4;
      else
        top = borderInsets.top;
    }

    Dimension max = bt.getMaximumSize(), pref = bt.getPreferredSize();
    Dimension dim = new Dimension(pref.width, Math.min(pref.height, max.height));
    // The scroll bar width is reserved only when the tool is taller than its maximum height, which
    // is the case where scrolling is needed.
    int scrollWidth = (max.height < pref.height) ? scrollPane.getVerticalScrollBar().getPreferredSize().width : 0;
    // Two extra pixels of scroll pane height; getPreferredSize does not add them.
    dim.height += 2;
    scrollPane.setBounds(borderInsets.left, top, dim.width + scrollWidth, dim.height);

    dim.height += top + borderInsets.bottom;
    dim.width += borderInsets.left + borderInsets.right + scrollWidth;
    setSize(dim);
    // The frame size may have changed, so the cached paint bounds are dropped for paintComponent
    // to rebuild.
    imgBounds = null;

    super.doLayout();
    repaint();
  }

  /**
   * Repeats doLayout's size arithmetic without changing any bounds, so callers get the outer size
   * the frame would take.
   */
  public Dimension getPreferredSize() {
    int top = borderInsets.top;

    if (bt.toolImg != null) {
      int iconHeight = bt.toolImg.getHeight(null);
      if (iconHeight + 4 > borderInsets.top)
        top = iconHeight + 4;
    }

    Dimension max = bt.getMaximumSize(), pref = bt.getPreferredSize();
    Dimension dim = new Dimension(pref.width, Math.min(pref.height, max.height));
    int scrollWidth = (max.height < pref.height) ? scrollPane.getVerticalScrollBar().getPreferredSize().width : 0;

    dim.height += top + borderInsets.bottom;
    dim.width += borderInsets.left + borderInsets.right + scrollWidth;

    return dim;
  }

  protected void paintComponent(Graphics g) {
    if (imgBounds == null) {
      // Holds 14 slots so that the TOOL_* indices up to 13 fit.
      imgBounds = new Rectangle[14];

      // Unlike doLayout, top here is only the amount the icon rises above the border top, used to
      // push the whole frame drawing down. An icon 30 high with a border top of 20 gives 14, so
      // the top edge spans y 14 to 34 and meets the scroll pane that doLayout placed at y 34.
      int top = 0;

      if (bt.toolImg != null) {
        int iconWidth = bt.toolImg.getWidth(null);
        int iconHeight = bt.toolImg.getHeight(null);
        if (iconHeight + 4 > borderInsets.top)
          top = iconHeight + 4 - borderInsets.top;
        // The icon is always drawn at x 14 on the frame's very top; with no icon, a zero-size
        // rectangle keeps the text offset arithmetic valid.
        imgBounds[TOOL_ICON] = new Rectangle(14, 0, iconWidth, iconHeight);
      } else
        imgBounds[TOOL_ICON] = new Rectangle(14, 0, 0, 0);

      /*
       * Frame corners and edges
       */
      imgBounds[IMG_TOP_LEFT] = new Rectangle(0, top, borderInsets.left, borderInsets.top);
      imgBounds[IMG_TOP_RIGHT] = new Rectangle(getWidth() - borderInsets.right, top, borderInsets.right, borderInsets.top);
      imgBounds[IMG_BOTTOM_LEFT] = new Rectangle(0, getHeight() - borderInsets.bottom, borderInsets.left, borderInsets.bottom);
      imgBounds[IMG_BOTTOM_RIGHT] = new Rectangle(getWidth() - borderInsets.right, getHeight() - borderInsets.bottom,
          borderInsets.right, borderInsets.bottom);
      
      imgBounds[IMG_TOP] = new Rectangle(borderInsets.left, top, getWidth() - borderInsets.left
          - borderInsets.right, borderInsets.top);
      imgBounds[IMG_BOTTOM] = new Rectangle(borderInsets.left, getHeight() - borderInsets.bottom, getWidth()
          - borderInsets.left - borderInsets.right, borderInsets.bottom);
      imgBounds[IMG_LEFT] = new Rectangle(0, borderInsets.top + top, borderInsets.left, getHeight() - borderInsets.top - top
          - borderInsets.bottom);
      imgBounds[IMG_RIGHT] = new Rectangle(getWidth() - borderInsets.right, borderInsets.top + top, borderInsets.right, getHeight()
          - borderInsets.top - top - borderInsets.bottom);
      
      // Close sits 14 pixels in from the right edge, its bottom 3 pixels above the lower line of
      // the top strip; the help button sits just left of it with a one-pixel gap. The title text
      // then fills the space between the icon and these buttons, 3 pixels shorter than the top
      // strip.
      imgBounds[IMG_CLOSE] = new Rectangle(getWidth() - 14 - closeDimension.width, borderInsets.top + top - closeDimension.height - 3,
          frameImg[IMG_CLOSE].getWidth(null), frameImg[IMG_CLOSE].getHeight(null));
      imgBounds[IMG_QUEST] = new Rectangle(getWidth() - 14 - questDimension.width - closeDimension.width - 1, borderInsets.top + top
          - questDimension.height - 3, frameImg[IMG_QUEST].getWidth(null), frameImg[IMG_QUEST].getHeight(null));

      /*
       * Text
       */

      imgBounds[TOOL_TEXT] = new Rectangle(14 + imgBounds[TOOL_ICON].width, top, getWidth() - 29 - imgBounds[TOOL_ICON].width
          - imgBounds[IMG_QUEST].width - imgBounds[IMG_CLOSE].width, borderInsets.top - 3);

      imgBounds[TOOL_CONTENT] = scrollPane.getBounds();
    }

    // Drawing goes to a copy so that the clip, translation and hints set below do not leak into
    // the caller's Graphics.
    Graphics2D g2 = (Graphics2D) g.create();

    g2.drawImage(frameImg[IMG_TOP_LEFT], imgBounds[IMG_TOP_LEFT].x, imgBounds[IMG_TOP_LEFT].y, imgBounds[IMG_TOP_LEFT].width, imgBounds[IMG_TOP_LEFT].height, this);
    g2.drawImage(frameImg[IMG_TOP_RIGHT], imgBounds[IMG_TOP_RIGHT].x, imgBounds[IMG_TOP_RIGHT].y, imgBounds[IMG_TOP_RIGHT].width , imgBounds[IMG_TOP_RIGHT].height, this);
    g2.drawImage(frameImg[IMG_BOTTOM_LEFT], imgBounds[IMG_BOTTOM_LEFT].x, imgBounds[IMG_BOTTOM_LEFT].y, imgBounds[IMG_BOTTOM_LEFT].width , imgBounds[IMG_BOTTOM_LEFT].height, this);
    g2.drawImage(frameImg[IMG_BOTTOM_RIGHT], imgBounds[IMG_BOTTOM_RIGHT].x, imgBounds[IMG_BOTTOM_RIGHT].y, imgBounds[IMG_BOTTOM_RIGHT].width , imgBounds[IMG_BOTTOM_RIGHT].height, this);
    
    g2.drawImage(frameImg[IMG_TOP], imgBounds[IMG_TOP].x, imgBounds[IMG_TOP].y, imgBounds[IMG_TOP].width , imgBounds[IMG_TOP].height, this);
    g2.drawImage(frameImg[IMG_BOTTOM], imgBounds[IMG_BOTTOM].x, imgBounds[IMG_BOTTOM].y, imgBounds[IMG_BOTTOM].width , imgBounds[IMG_BOTTOM].height, this);
    g2.drawImage(frameImg[IMG_LEFT], imgBounds[IMG_LEFT].x, imgBounds[IMG_LEFT].y, imgBounds[IMG_LEFT].width , imgBounds[IMG_LEFT].height, this);
    g2.drawImage(frameImg[IMG_RIGHT], imgBounds[IMG_RIGHT].x, imgBounds[IMG_RIGHT].y, imgBounds[IMG_RIGHT].width , imgBounds[IMG_RIGHT].height, this);

    // Drawn at its natural size, matching the TOOL_ICON rectangle at (14,0).
    g2.drawImage(bt.toolImg, 14, 0, this);
    g2.drawImage(frameImg[IMG_CLOSE], imgBounds[IMG_CLOSE].x, imgBounds[IMG_CLOSE].y, imgBounds[IMG_CLOSE].width , imgBounds[IMG_CLOSE].height, this);
    g2.drawImage(frameImg[IMG_QUEST], imgBounds[IMG_QUEST].x, imgBounds[IMG_QUEST].y, imgBounds[IMG_QUEST].width , imgBounds[IMG_QUEST].height, this);

    // Antialiasing is skipped while dragging.
    if (!dragging)
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Two overlapping translucent rounded rectangles, one 1 pixel and one 3 pixels larger than the
    // button, build a soft red glow whose centre is denser than its rim.
    if (mousePos != null && imgBounds[IMG_CLOSE].contains(mousePos)) {
      g.setColor(new Color(255, 0, 0, 32));
      g.fillRoundRect(imgBounds[IMG_CLOSE].x - 2, imgBounds[IMG_CLOSE].y - 2, imgBounds[IMG_CLOSE].width + 3, imgBounds[IMG_CLOSE].height + 3, 8, 8);
      g.fillRoundRect(imgBounds[IMG_CLOSE].x - 3, imgBounds[IMG_CLOSE].y - 3, imgBounds[IMG_CLOSE].width + 7, imgBounds[IMG_CLOSE].height + 7, 12, 12);
    }

    // The same two-step glow in a light blue for the help button.
    if (mousePos != null && imgBounds[IMG_QUEST].contains(mousePos)) {
      g.setColor(new Color(0, 200, 255, 32));
      g.fillRoundRect(imgBounds[IMG_QUEST].x - 2, imgBounds[IMG_QUEST].y - 2, imgBounds[IMG_QUEST].width + 3, imgBounds[IMG_QUEST].height + 3, 8, 8);
      g.fillRoundRect(imgBounds[IMG_QUEST].x - 3, imgBounds[IMG_QUEST].y - 3, imgBounds[IMG_QUEST].width + 7, imgBounds[IMG_QUEST].height + 7, 12, 12);
    }

    FontMetrics fm = g2.getFontMetrics();
    // Clipping to the text rectangle keeps a long title from drawing over the buttons; after the
    // translate, (0,0) is the rectangle's corner.
    g2.setClip(imgBounds[TOOL_TEXT]);
    g2.translate(imgBounds[TOOL_TEXT].x, imgBounds[TOOL_TEXT].y);

    g2.setColor(new Color(255, 255, 255, 128));
    // The baseline sits at the rectangle height minus the font descent, so descenders end at its
    // bottom. A light copy offset 2 pixels right and two dark copies at 0 and 1 give the title an
    // embossed look.
    g2.drawString(bt.getText(), 2, imgBounds[TOOL_TEXT].height - fm.getDescent());
    g2.setColor(new Color(0, 0, 0, 128));
    g2.drawString(bt.getText(), 0, imgBounds[TOOL_TEXT].height - fm.getDescent());

    g2.setColor(new Color(0, 0, 0, 128));
    g2.drawString(bt.getText(), 1, imgBounds[TOOL_TEXT].height - fm.getDescent());

    g2.setClip(null);

    g2.dispose();

    super.paintComponent(g);
  }
  
  /**
   * Repaints from 4 pixels left of and above the help button to 4 pixels past the right edge,
   * which covers both glows: each reaches 3 pixels left and up and 4 pixels right and down. It
   * does nothing before the first paint has built imgBounds.
   */
  public void repaintButtons(){
    if(imgBounds != null)
      repaint(imgBounds[IMG_QUEST].x - 4, imgBounds[IMG_QUEST].y - 4, 
              getWidth() - imgBounds[IMG_QUEST].x + 8, imgBounds[IMG_QUEST].height + 8);
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
    // Events from the tool are ignored; only entering the frame itself resets the master's cursor.
    if (e.getSource() != this)
      return;
    bt.master.setCursor(Client.defaultCursor);
  }

  public void mouseExited(MouseEvent e) {
    if (e.getSource() != this)
      return;

    // During a drag the anchor in mousePos must survive the pointer leaving the frame.
    if (!dragging) {
      mousePos = null;
      repaintButtons();
    }
  }

  public void mousePressed(MouseEvent e) {
    // Runs for presses on the tool as well as the frame, raising the frame while the tool is shown
    // internally.
    if (bt.isVisible() && bt.isStateSet(BaseTool.TOOL_STATE_INTERN)) {
      JLayeredPane lp = bt.master.getLayeredPane();
      lp.setLayer(this, JLayeredPane.getLayer(this), 0);
    }
    // Without cached bounds there is no button or strip geometry to test against.
    if (e.getSource() != this || imgBounds == null)
      return;

    mousePos = e.getPoint();
    // A drag starts only when y lies strictly inside the top strip and the press is on neither
    // button; x is not checked.
    dragging = (e.getY() > imgBounds[IMG_TOP].y && e.getY() < imgBounds[IMG_TOP].y + imgBounds[IMG_TOP].height
        && !imgBounds[IMG_QUEST].contains(mousePos) && !imgBounds[IMG_CLOSE].contains(mousePos));
    
    // Clearing mousePos after a button action drops that button's hover glow.
    if (imgBounds[IMG_CLOSE].contains(mousePos)) {
      bt.setVisible(false);
      mousePos = null;
    }
    else if (imgBounds[IMG_QUEST].contains(mousePos)) {
      // Hands the tool's help to the master and refreshes the help display.
      bt.master.help = bt.getHelp();
      bt.master.to.refreshHelp();
      mousePos = null;
    }

    if (dragging) {
      frameDragStart = getLocation();
      // The anchor is kept in root pane coordinates, so moving the frame during the drag does not
      // shift the reference point.
      mousePos = SwingUtilities.convertPoint(this, e.getPoint(), bt.master.getRootPane());
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (e.getSource() != this)
      return;
    dragging = false;
    mousePos = null;
  }

  public void mouseDragged(MouseEvent e) {
    if (dragging) {
      JRootPane rp = bt.master.getRootPane();
      Rectangle r = rp.getBounds();
      Point p = SwingUtilities.convertPoint(this, e.getPoint(), rp);
      boolean isExtern = bt.isStateSet(BaseTool.TOOL_STATE_EXTERN);

      // Once the tool is external every further drag moves the external frame; before that, only a
      // pointer outside the root pane bounds triggers the switch.
      if (isExtern || !r.contains(p)) {
        if (!isExtern) {
          bt.setState(BaseTool.TOOL_STATE_EXTERN);

          Insets i = bt.externalFrame.getInsets();

          // With an icon, top is the larger of the icon height plus 4 and the border top; with no
          // icon it stays 0.
          int top = 0;
          if (bt.toolImg != null) {
            int iconHeight = bt.toolImg.getHeight(null);
            if (iconHeight + 4 > borderInsets.top)
              top = iconHeight + 4;
            else
              top = borderInsets.top;
          }

          // Shifts the start point by the difference between this frame's top and left borders and
          // the external frame's insets, so that the content stays where it was.
          i.top = top - i.top;
          i.left = borderInsets.left - i.left;
          
          frameDragStart.x += i.left;
          frameDragStart.y += i.top;
          
          // From here on the anchor and the start point are both in screen coordinates, matching
          // the external frame's setLocation.
          SwingUtilities.convertPointToScreen(mousePos, rp);
          SwingUtilities.convertPointToScreen(frameDragStart, this.getParent());
        }

        SwingUtilities.convertPointToScreen(p, rp);
        // New position is start plus pointer travel. Starting at (100,50) with the press at
        // (120,60), a drag to (150,90) places the frame at (130,80).
        bt.externalFrame.setLocation(frameDragStart.x + p.x - mousePos.x, frameDragStart.y + p.y - mousePos.y);
      } else {
        // The same start-plus-travel rule inside the layered pane; the travel is equal in root
        // pane and parent coordinates.
        setLocation(frameDragStart.x + p.x - mousePos.x, frameDragStart.y + p.y - mousePos.y);
      }
    } else {
      // A drag that began outside the top strip only updates the hover glow.
      mousePos = e.getPoint();
      repaintButtons(); 
    }
  }

  /**
   * Tracks the pointer for the button hover glows; only the button area is repainted.
   */
  public void mouseMoved(MouseEvent e) {
    mousePos = e.getPoint();
    repaintButtons();
  }

}
