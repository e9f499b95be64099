/*
 * Draws a collapsible tree, one 16-pixel row per visible item, mirrored against the right edge,
 * and turns clicks on rows into selections. The tree is a Vector whose elements are either
 * Object[] {label, child Vector}, a branch, or a String, a leaf. The select array holds the chosen
 * label per depth, and a branch is expanded only while its label equals the entry for its depth.
 * clickTreePart and paintTreePart walk the visible rows in the same order: the first hit-tests a y
 * coordinate, counts rows and widens maxWidth, and the second draws them. mouseDown stores the
 * pending selection and sends it to the TreeListener only after the size has been recomputed.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.TreeListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Simple Baum Darstellung. Der übergebeben Vector hat als Elemente entweder Object[]
* ( [0]=Name des Unterpunktes, [1]=Vector mit unterkategorien
* oder String = Name eines Punktes.
* */
public class TreeBaseTool extends BaseTool implements ButtonListener {
	/**
	 * Icons in the order loaded by construct: 0 and 1 are the collapsed and expanded branch icons,
	 * 2 and 3 are the connectors for a non-last and a last item, and 4 is the vertical line drawn
	 * for an ancestor depth.
	 */
	Image[] treeImg = new Image[5];
  TreeListener glt;
  FontMetrics fm = null;
  MediaTracker tracki;
  /**
   * Entry d is true while the item being painted at depth d is the last in its Vector, so deeper
   * rows skip the through-line at d; paint therefore supports depths 0 to 4.
   */
  boolean[] tiefenEnd = new boolean[5];
  long time = 0;
  int lastSel = -1;
  /**
   * Widest row extent plus padding seen by clickTreePart; it only grows until recalcSize resets
   * it.
   */
  int maxWidth = 0;
  /**
   * Maps each id to its tree Vector; only the tree under activeId is measured and drawn.
   */
  Hashtable trees = new Hashtable();
  String activeId = null;
  /**
   * Selected label per depth, with "" meaning nothing is selected at that depth.
   */
  private String[] select = {"", "", "", "", "", ""};

  /**
   * A null id is ignored, and the first id stored while none is active becomes the active one.
   */
  public void setTreeVector(String id, Vector treeVector) {
    if (id != null) {
      if (activeId == null) {
        activeId = id;
      }
      trees.remove(id);
      trees.put(id, treeVector);
    }
  }

  public Vector getTreeVector() {
    return getTreeVector(activeId);
  }

  /**
   * Returns null for an unknown id, so an active tree must be stored before the tool is activated,
   * clicked or painted.
   */
  public Vector getTreeVector(String id) {
    return (Vector) trees.get(id);
  }

  /**
   * Only sets bounds; construct must run before any walk, because the walks need fm and the icons.
   */
  public TreeBaseTool(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    width = w;
    height = h;
  }

  public void construct(Client master) {
    super.construct(master);
    String bNam[] = new String[] {"open.png", "close.png", "entry.png", "lastentry.png", "thru.png"};
    treeImg = ImageStore.readImageSet("treeview", "treePics/", bNam);
    tracki = new MediaTracker(master);
    fm = Client.getDummy().getFontMetrics(ImageStore.norm12Font);
  }

  public void buttonPressed(BaseTool bt) {
  }

  public void setActive(boolean act) {
    if (act) {
      fm = Client.getDummy().getFontMetrics(ImageStore.norm12Font);
      // A y of -100 lies above every row, so this pass selects nothing and only counts visible
      // rows, e.g. 3 rows give 3*16+80 = 128.
      height = clickTreePart(getTreeVector(), 0, 0, -100) * 16 + 80;
      width = maxWidth + 80;
    }
    super.setActive(act);
  }

  public void setTreeListener(TreeListener glt) {
    this.glt = glt;
  }

  public void mouseDown(int x, int y) {
    System.out.println("MouseDown " + x + "," + y);
    // Clears the pending notification, so only a selection made by this click is forwarded.
    csid = null;
    if (y < topOff) {
      // A click above the rows clears depths 0 to 2 and reports the whole tree.
      select[0] = "";
      select[1] = "";
      select[2] = "";
      if (glt != null) {
        changeSelect(activeId, select, getTreeVector());
      }
    } else {
      // The hit-test pass updates select; recalcSize then remeasures from scratch, and the height
      // it set is replaced by one with an 80-pixel margin.
      int z = clickTreePart( getTreeVector(), 0, 0, y);
      recalcSize();
      height = (z) * 16 + 80;
    }
    validate();
    // notify the listener only after the tree has been fully updated
    if (csid != null && glt != null) {
      glt.changeSelect(csid, csSel, csv);
    }
    master.repaint();
    super.mouseDown(x, y);
  }

  /**
   * Pending notification written by changeSelect; csSel is the select array itself, so later
   * clicks change it.
   */
  String csid = null;
  String[] csSel = null;
  Vector csv = null;

  void changeSelect(String id, String[] ss, Vector v) {
    csid = id;
    csSel = ss;
    csv = v;
  }

  /**
   * Walks visible rows in order and returns the index of the next row. Row z covers y from
   * topOff+16*z up to, but not including, topOff+16*z+16; with topOff 0, y = 37 hits row 2. A hit
   * on a branch toggles it: a selected one is deselected and collapses, otherwise it is selected;
   * deeper depths are cleared. Recursion follows the updated select, so a toggle is reflected in
   * the count of the same pass.
   */
  public int clickTreePart(Vector v, int zeile, int tiefe, int y) {
    Enumeration e = v.elements();
    while (e.hasMoreElements()) {
      Object o = e.nextElement();

      if (o instanceof Object[]) {
        boolean open = false;

        if (select[tiefe].equals( ( (Object[]) o)[0].toString())) {
          open = true;
        }

        if ((y >= topOff + (zeile * 16)) && (y < topOff + (zeile * 16) + 16)) {
          if (select[tiefe].equals( ( (Object[]) o)[0].toString())) {
            select[tiefe] = "";
          } else {
            select[tiefe] = ( (Object[]) o)[0].toString();
          }
          for (int ik = tiefe + 1; ik < select.length; ik++) {
            select[ik] = "";
          }
          if (glt != null) {
            changeSelect(activeId, select, (Vector) ( (Object[]) o)[1]);
          }
          time = System.currentTimeMillis();
          lastSel = zeile;
        }

        // Width of label plus one 16-pixel column per depth and one for the icon; a new maximum is
        // stored with 100 pixels of padding, e.g. a 60-pixel label at depth 1 gives 92 and stores
        // 192.
        int le = fm.stringWidth(( (Object[]) o)[0].toString()) + ( (tiefe + 1) * 16);
        if (le > maxWidth) {
          maxWidth = le + 100;
        }
        zeile++;

        if (select[tiefe].equals( ( (Object[]) o)[0].toString())) {
          // Children start on the row after their branch, and the returned index continues the
          // count.
          zeile = clickTreePart( (Vector) ( (Object[]) o)[1], zeile, tiefe + 1, y);
        }

      }
      if (o instanceof String) {
        if ((y >= topOff + (zeile * 16)) && (y < topOff + (zeile * 16) + 16)) {
          select[tiefe] = o.toString();
          for (int ik = tiefe + 1; ik < select.length; ik++) {
            select[ik] = "";
          }
          if (glt != null) {
            changeSelect(activeId, select, null);
          }
          time = System.currentTimeMillis();
          lastSel = zeile;
          System.out.println("Auswahl am ende: " + select[tiefe]);
        }
        // Leaves have no branch icon, so only the depth columns are added, plus 30 pixels of
        // padding.
        int le = fm.stringWidth(o.toString()) + ( (tiefe) * 16);
        if (le > maxWidth) {
          maxWidth = le + 30;
        }
        zeile++;
      }
    }
    return zeile;
  }

  /**
* Übersetzt einen String
* @param keyString einzuübersetzender String
* @return Übersetzung
*/
  @Override
  public String t(String keyString) {
    // Returns the key unchanged, so labels are drawn exactly as stored.
    return keyString;
  }

  /**
   * Y offset of row 0, shared by hit-testing and painting.
   */
  int topOff = 0;

  /**
   * Draws the visible rows from row zeile at depth tiefe and returns the next row index. With
   * rechtsBuendig set, x positions are measured from the right edge w, e.g. a 50-pixel branch
   * label at depth 0 with w = 300 is drawn at 300-50-56 = 194.
   */
  public int paintTreePart(Graphics g, Vector v, int zeile, int tiefe) {
	  	boolean rechtsBuendig = true;
	  	int w = width;
    g.setColor(Color.white);
    g.setFont(ImageStore.norm12Font);
    Enumeration e = v.elements();
    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      String stu = "";
      // Each ancestor depth that still has later siblings gets a through-line in its column.
      for (int sl = 0; sl < tiefe; sl++) {
        if (!tiefenEnd[sl]) {
        	g.drawImage(treeImg[4], rechtsBuendig ? w - (32+sl * 16) : 20 + sl * 16, topOff + zeile * 16, null);
        }
      }
      // Set after drawing the ancestor lines and before recursing, so the children see whether
      // this item is last.
      tiefenEnd[tiefe] = !e.hasMoreElements();

		if (o instanceof Object[]) {
			boolean open = false;
			if (select[tiefe].equals(((Object[]) o)[0].toString())) {
				open = true;
			}
			if (e.hasMoreElements())
				g.drawImage(treeImg[2], rechtsBuendig ? w - 16 - tiefe * 16 : 20 + tiefe * 16, topOff + zeile * 16, rechtsBuendig ? -16 : 16, 16,  null);
			else
				g.drawImage(treeImg[3], rechtsBuendig ? w - 16 - tiefe * 16 : 20 + tiefe * 16, topOff + zeile * 16, rechtsBuendig ? -16 : 16, 16, null);
			g.drawImage(treeImg[open ? 1 : 0], rechtsBuendig ? w - 16 - tiefe * 16 - 16 : (20 + tiefe + 1) * 16, topOff + zeile * 16, rechtsBuendig ? -16 : 16, 16, null);
			stu = ((Object[]) o)[0].toString();
			// The selected row gets a translucent green background and the others a translucent
			// white one, both sized to the text width.
			if (stu.equals(select[tiefe])) {
				g.setColor(new Color(128,255,0,80)); 
				g.fillRect(rechtsBuendig ? (w - g.getFontMetrics().stringWidth(stu) - (40 + (tiefe + 1) * 16)) : 40 + (tiefe + 1) * 16, topOff + zeile * 16, g.getFontMetrics().stringWidth(stu), 16);
			} else {
				g.setColor(new Color(255,255,255,80));
				g.fillRect(rechtsBuendig ? (w - g.getFontMetrics().stringWidth(stu) - (40 + (tiefe + 1) * 16)) : 40 + (tiefe + 1) * 16, topOff + zeile * 16, g.getFontMetrics().stringWidth(stu), 16);
			}
			g.setColor(ImageStore.textCol);
			g.drawString(t(stu), rechtsBuendig ? (w - g.getFontMetrics().stringWidth(stu) - (40 + (tiefe + 1) * 16)) : 40 + (tiefe + 1) * 16, topOff + zeile * 16 + 12);
			zeile++;

			if (select[tiefe].equals(((Object[]) o)[0].toString())) {
				zeile = paintTreePart(g, (Vector) ((Object[]) o)[1], zeile, tiefe + 1);
			}
		}
		if (o instanceof String) {
			if (e.hasMoreElements())
				g.drawImage(treeImg[2], rechtsBuendig ? w - 16 - tiefe * 16 : 20 + tiefe * 16, topOff + zeile * 16, rechtsBuendig ? -16 : 16, 16,  null);
			else
				g.drawImage(treeImg[3], rechtsBuendig ? w - 16 - tiefe * 16 : 20 + tiefe * 16, topOff + zeile * 16, rechtsBuendig ? -16 : 16, 16, null);
			stu = o.toString();
			if (stu.equals(select[tiefe])) {
				// The compare above uses the full string; for display, anything up to and
				// including the first '|' is dropped, e.g. "7|Foo" shows "Foo".
				int idIndx = stu.indexOf('|');
				if (idIndx > -1) {
					stu = stu.substring(idIndx + 1);
				}
				g.setColor(new Color(128,255,0,80)); 
				g.fillRect(rechtsBuendig ? (w - g.getFontMetrics().stringWidth(stu) - (40 + tiefe * 16)) : 40 + tiefe * 16, topOff + zeile * 16, g.getFontMetrics().stringWidth(stu), 16);
			} else {
				int idIndx = stu.indexOf('|');
				if (idIndx > -1) {
					stu = stu.substring(idIndx + 1);
				}
				g.setColor(new Color(255,255,255,80));
				// The unselected leaf background is widened by 4 pixels on each side.
				g.fillRect((rechtsBuendig ? (w - g.getFontMetrics().stringWidth(stu) - (40 + tiefe * 16)) : 40 + tiefe * 16) - 4 , topOff + zeile * 16, g.getFontMetrics().stringWidth(stu) + 8, 16);
			}
			g.setColor(ImageStore.textCol);
			// Recomputed from o, because stu may already have been cut.
			int idIndx = o.toString().indexOf('|');
			if (idIndx > -1) {
				stu = o.toString().substring(idIndx + 1);
			}
			g.drawString(t(stu), rechtsBuendig ? (w - g.getFontMetrics().stringWidth(stu) - (40 + tiefe * 16)) : 40 + tiefe * 16, topOff + zeile * 16 + 13);

			zeile++;
		}
	}
    return zeile;
  }
  
  /**
   * Simuliert den TreePart Part zur Groessenermittlung.
   * @return die Hoehe des Parts (ohne Button)
   */
  public int recalcSize() {
	  maxWidth = 0;
	  height = clickTreePart(getTreeVector(), 0, 0, -10000) * 16;
	  width = maxWidth + 0;
	  clip.width = width;
	  return height;
  }

  
  /**
   * Measures before drawing, because paintTreePart aligns to width, which must already reflect the
   * current rows; the caller's font is restored at the end.
   */
  public void paint(Graphics g) {
	  Font f = g.getFont();
	  super.paint(g);
	  g.setFont(ImageStore.norm12Font);
	  // calculate current Size
	  int z = clickTreePart(getTreeVector(), 0, 0, -10000);
	  
	  width = maxWidth + 0;
	  clip.width = width;
	  z = paintTreePart(g, getTreeVector(), 0, 0);
	  height = (z) * 16 + 80;
	  g.setFont(f);
  }

  public String getActiveId() {
    return this.activeId;
  }

  /**
   * The id is not checked against trees.
   */
  public void setActiveId(String activeId) {
    this.activeId = activeId;
  }
}
