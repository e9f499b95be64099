package de.daltatra.client.tools;

import de.daltatra.client.tools.items.BaseItem;
import de.daltatra.client.util.tooltips.Tooltip;
import de.daltatra.client.util.tooltips.TooltipProvider;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Tool that holds BaseItem GUI elements, paints them and passes mouse and
 * keyboard events on to them.
 */

public class BaseItemTool extends LocalTool implements TooltipProvider {

  private static final long serialVersionUID = 7333670851867681047L;

  /**
   * Insertion order decides paint stacking, which item takes focus and which tooltip wins.
   */
  private Vector items = new Vector<>();

  /**
   * Used only while state 2 is set. Otherwise focus is held in master.to.focusedItem.
   */
  private BaseItem frameFocusedItem; // focus when using an extended frame

  /**
   * Adds a new GUI element to this tool.
   * 
   * @param item BaseItem to add.
   * @return the id of the added item
   */
  public int addItem(BaseItem item) {
    items.addElement(item);
    return item.getId();
  }

  /**
   * Returns the first Item with a matching name
   * 
   * @param name String which has to equal the item.name
   * @return The first item whose name equals name (or null)
   */
  public BaseItem getItem(String name) {
    for (int i = 0; i < items.size(); i++) {

      BaseItem item = (BaseItem) (items.elementAt(i));
      if (item.name.equals(name)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Returns all items as an array.
   * 
   * @return Array of items.
   */
  public BaseItem[] getItems() {
    BaseItem[] i = new BaseItem[items.size()];
    // Returns a copy, so changing the array leaves the list unchanged.
    items.copyInto(i);
    return i;
  }

  /** Clears all items. */
  public void clearItems() {
    for (int i = 0; i < items.size(); i++) {
      ((BaseItem) items.elementAt(i)).destruct();
    }
    items.clear();
  }

  protected void paintComponent(Graphics g) {
    BaseItem item;
    for (int i = 0; i < items.size(); i++) {
      item = (BaseItem) items.elementAt(i);
      if (item.visible)
        item.paint(g, 0, 0);
    }
    // Items are painted before the superclass, so its output lands on top. Later items cover
    // earlier ones.
    super.paintComponent(g);
  }

  /**
   * Pass mouse events on to the visible and enabled items.
   */
  public void mouseDragged(final MouseEvent e) {
    Point p = e.getPoint();
    // Every visible, enabled item gets the event in tool coordinates, whatever its position.
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled)
        item.notifyMouseDrag(e, p.x, p.y);
    }
  }

  public void mouseMoved(final MouseEvent e) {

    Point p = e.getPoint();
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled)
        item.notifyMouseMove(e, p.x, p.y);
    }
  }

  /** Also determines the focused item for keyboard events. */
  public void mousePressed(final MouseEvent e) {

    Point p = e.getPoint();
    // In frame mode each press clears focus first, so clicking outside all items leaves nothing
    // focused.
    if (isStateSet(TOOL_STATE_EXTERN)) {
      frameFocusedItem = null;
    }
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled) {
        // The last matching item wins focus unless an earlier item consumed the event in
        // notifyMouseDown. Every item is still notified.
        if (item.rect.contains(p.x, p.y) && !e.isConsumed()) {

          if (isStateSet(TOOL_STATE_EXTERN)) {
            // call from Tool's inner SwingFrame
            frameFocusedItem = item;
          } else {
            master.to.focusedItem = item;
          }
        }
        item.notifyMouseDown(e, p.x, p.y);
      }
    }
  }

  public void mouseReleased(final MouseEvent e) {

    Point p = e.getPoint();
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled)
        item.notifyMouseUp(e, p.x, p.y);
    }
  }

  public void mouseClicked(final MouseEvent e) {

    Point p = e.getPoint();
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled)
        item.notifyMouseClicked(e, p.x, p.y);
    }
  }

  public void mouseWheelMoved(final MouseEvent e, final int units) {
    Point p = e.getPoint();
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled)
        item.notifyMouseWheelMoved(e, p.x, p.y, units);
    }
  }

  public void mouseEntered(final MouseEvent e) {

    Point p = e.getPoint();
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled)
        item.notifyMouseEntered(e, p.x, p.y);
    }
  }

  public void mouseExited(final MouseEvent e) {
    Point p = e.getPoint();
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled)
        item.notifyMouseExited(e, p.x, p.y);
    }
  }

  /** Forward keyboard events to the focused item when shown in an external frame. */
  public void keyPressed(KeyEvent e) {
    // Key events reach items only in frame mode.
    if (isStateSet(TOOL_STATE_EXTERN)) {
      if (frameFocusedItem != null) {
        frameFocusedItem.notifyKeyEvent(e);
      }
    }
  }

  public void keyReleased(KeyEvent e) {
    if (isStateSet(TOOL_STATE_EXTERN)) {
      if (frameFocusedItem != null) {
        frameFocusedItem.notifyKeyEvent(e);
      }
    }
  }

  public void keyTyped(KeyEvent e) {
    if (isStateSet(TOOL_STATE_EXTERN)) {
      if (frameFocusedItem != null) {
        frameFocusedItem.notifyKeyEvent(e);
      }
    }
  }

  /**
   * Request all BaseItem objects within this tool to release their focus.
   * Repaints if one of them refuses.
   * 
   * @param x Mouse coord to be derived from the tools panel.
   * @param y Mouse coord to be derived from the tools panel.
   * @return true if all asked items released their focus.
   */
  public boolean releaseFocus(int x, int y) {
    boolean release = true;
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled) {
        // Evaluation stops early: after the first refusal the remaining items are not asked to
        // release focus.
        release = release && item.releaseFocus(x, y);
      }
    }
    if (!release) {
      repaint();
    }
    return release;
  }

  /**
   * This method returns an image for use in item drawing methods.
   * 
   * @param w image width
   * @param h image height
   * @return an image
   */
  public Image getImage(int w, int h) {
    Image img = null;

    // The compatible image does not depend on a shown component. The fallback uses
    // Component.createImage, which returns null while the component is not displayable.
    if (BaseItem.useNew) {
      img = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
          .createCompatibleImage(w, h, Transparency.TRANSLUCENT);
    } else {
      if (isStateSet(TOOL_STATE_EXTERN))
        img = externalFrame.createImage(w, h);
      else
        img = master.createImage(w, h);
    }
    return img;
  }

  /**
   * Returns true, if the given Item has the focus.
   * 
   * @param i the object in question.
   * @return true or false
   */
  public boolean hasFocus(BaseItem i) {
    if ((isStateSet(TOOL_STATE_EXTERN) && i == frameFocusedItem)
        || (!isStateSet(TOOL_STATE_EXTERN) && master.to.focusedItem == i))
      return true;
    else
      return false;
  }

  /**
   * Returns the tooltip of the first visible and enabled item that provides one.
   * 
   * @param x Cursor x position in pixels.
   * @param y Cursor y position in pixels.
   * @return the tooltip, or null
   */
  public Tooltip getTooltip(int x, int y) {
    // Takes the first match in list order, whereas for focus the last matching item wins.
    for (int i = 0; i < items.size(); i++) {
      BaseItem item = (BaseItem) items.elementAt(i);
      if (item.visible && item.enabled) {
        Tooltip tt = item.getTooltip(x, y);
        if (tt != null)
          return tt;
      }
    }
    return null;
  }
}
