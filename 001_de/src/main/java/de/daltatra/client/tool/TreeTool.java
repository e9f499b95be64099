/*
 * Shows a tree of nested Vectors inside a dialog: left-aligned 16-pixel rows below a 50-pixel
 * headline area, where clicks select branches or leaves. Branches are Object[] {label, child
 * Vector} and leaves are Strings. The select array holds one label per depth, and a branch opens
 * when its label is selected. clickTreePart both hit-tests and measures, sending each selection to
 * the TreeListener at once, and a second click on the same row within 500 ms closes the dialog.
 * paintTreePart draws the rows in the same order.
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

public class TreeTool extends DialogTool implements ButtonListener {
  Image[] treeImg = new Image[5];
  TreeListener glt;
  FontMetrics fm = null;
  MediaTracker tracki;
  boolean[] tiefenEnd = new boolean[5];
  long time = 0;
  int lastSel = -1;
  int maxWidth = 0;
  Hashtable trees = new Hashtable();
  String activeId = null;
  /**
   * Starts with labels preset for depths 0 and 1, so matching branches open on first display.
   */
  private String[] select = {"Siedler II", "Erweiterung", "", ""};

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

  public Vector getTreeVector(String id) {
    return (Vector) trees.get(id);
  }

  public TreeTool(Image[] baseBild, String headline,
                    int x, int y) {
    // Initial size of 520 by 330 is replaced by the measured size once the tool is activated,
    // clicked or painted.
    super(x, y, 520, 330);
    setHeadLine(headline, true);
  }

  public void construct(Client master) {
    super.construct(master);
    String bNam[] = new String[] {"open.png", "close.png", "entry.png", "lastentry.png", "thru.png"};
    treeImg = ImageStore.readImageSet("treeview", "treePics/", bNam);
    tracki = new MediaTracker(master);
    // The metrics use textFont, the same font paintTreePart draws with, so measured widths match
    // the drawn ones.
    fm = master.getFontMetrics(ImageStore.textFont);
  }

  public void setActive(boolean act) {
    if (act) {
      // Rows start at y 50, so y = -100 hits nothing and this pass only counts rows and widens
      // maxWidth.
      height = clickTreePart( getTreeVector(), 0, 0, -100) * 16 + 80;
      width = maxWidth + 80;
    }
    super.setActive(act);
  }

  public void setTreeListener(TreeListener glt) {
    this.glt = glt;
  }

  public void mouseDown(int x, int y) {
    System.out.println("MouseDown " + x + "," + y);
    // A click in the headline area clears depths 0 to 2 and notifies the listener right away with
    // the whole tree.
    if (y < 50) {
      select[0] = "";
      select[1] = "";
      select[2] = "";
      if (glt != null) {
        glt.changeSelect(activeId, select, getTreeVector());
      }
    } else {
      // The first pass applies the click; the second uses y = -1, which no row covers, to recount
      // rows under the new selection.
      int z = clickTreePart( getTreeVector(), 0, 0, y);
      z = clickTreePart( getTreeVector(), 0, 0, -1);
      height = (z) * 16 + 80;
      width = maxWidth + 80;

    }
    validate();
    master.repaint();
    super.mouseDown(x, y);
  }

  /**
   * Row z covers y from 50+16*z up to 50+16*z+16, e.g. y = 90 hits row 2 (82 to 97). A hit always
   * selects, never deselects, clears deeper depths and notifies the listener with the branch's
   * children, or with null for a leaf.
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

        if ((y >= 50 + (zeile * 16)) && (y < 50 + (zeile * 16) + 16)) {
          select[tiefe] = ( (Object[]) o)[0].toString();
          for (int ik = tiefe + 1; ik < select.length; ik++) {
            select[ik] = "";
          }
          if (glt != null) {
            glt.changeSelect(activeId, select, (Vector) ( (Object[]) o)[1]);
          }
          // a double click on the same line closes the dialog
          if (zeile == lastSel && System.currentTimeMillis() - time < 500) {
            setActive(false);
          }
          // Stamped after the double-click check, so the check compares against the previous
          // click.
          time = System.currentTimeMillis();
          lastSel = zeile;
        }
        // maxWidth has no reset in this class, so the dialog never narrows.
        int le = fm.stringWidth(( (Object[]) o)[0].toString()) + ( (tiefe) * 16);
        if (le > maxWidth) {
          maxWidth = le;
        }
        zeile++;

        if (select[tiefe].equals( ( (Object[]) o)[0].toString())) {
          zeile = clickTreePart( (Vector) ( (Object[]) o)[1], zeile, tiefe + 1, y);
        }

      }
      if (o instanceof String) {
        if ((y >= 50 + (zeile * 16)) && (y < 50 + (zeile * 16) + 16)) {
          select[tiefe] = o.toString();
          for (int ik = tiefe + 1; ik < select.length; ik++) {
            select[ik] = "";
          }
          if (glt != null) {
            glt.changeSelect(activeId, select, null);
          }
          if (zeile == lastSel && System.currentTimeMillis() - time < 500) {
            setActive(false);
          }
          time = System.currentTimeMillis();
          lastSel = zeile;
          System.out.println("Auswahl am ende: " + select[tiefe]);
        }
        int le = fm.stringWidth(o.toString()) + ( (tiefe) * 16);
        if (le > maxWidth) {
          maxWidth = le;
        }
        zeile++;
      }
    }
    return zeile;
  }

  /**
   * Column layout: connector at 20+16*depth, branch icon one column to the right, and text at
   * 40+16*(depth+1) for branches or 40+16*depth for leaves. Only the selected row is highlighted.
   */
  public int paintTreePart(Graphics g, Vector v, int zeile, int tiefe) {
    g.setFont(ImageStore.textFont);
    Enumeration e = v.elements();
    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      String stu = "";
      for (int sl = 0; sl < tiefe; sl++) {
        if (!tiefenEnd[sl]) {
          g.drawImage(treeImg[4], 20 + sl * 16, 50 + zeile * 16, null);
        }
      }
      tiefenEnd[tiefe] = !e.hasMoreElements();

      if (o instanceof Object[]) {
        boolean open = false;
        if (select[tiefe].equals( ( (Object[]) o)[0].toString())) {
          open = true;
        }
        if (e.hasMoreElements()) {
          g.drawImage(treeImg[2], 20 + tiefe * 16, 50 + zeile * 16, null);
        } else {
          g.drawImage(treeImg[3], 20 + tiefe * 16, 50 + zeile * 16, null);
        }
        g.drawImage(treeImg[open ? 1 : 0], 20 + (tiefe + 1) * 16, 50 + zeile * 16, null);
        stu = ( (Object[]) o)[0].toString();
        if (stu.equals(select[tiefe])) {
          g.setColor(new Color(128,255,0,80)); 
          g.fillRect(40 + (tiefe + 1) * 16, 50 + zeile * 16, g.getFontMetrics().stringWidth(stu),16);
          
        }
        g.setColor(ImageStore.textCol);
        g.drawString(t(stu), 40 + (tiefe + 1) * 16, 50 + zeile * 16 + 12);
        zeile++;

        if (select[tiefe].equals( ( (Object[]) o)[0].toString())) {
          zeile = paintTreePart(g, (Vector) ( (Object[]) o)[1], zeile, tiefe + 1);
        }
      }
      if (o instanceof String) {
        if (e.hasMoreElements()) {
          g.drawImage(treeImg[2], 20 + tiefe * 16, 50 + zeile * 16, null);
        } else {
          g.drawImage(treeImg[3], 20 + tiefe * 16, 50 + zeile * 16, null);
        }
        stu = o.toString();
        if (stu.equals(select[tiefe])) {
          g.setColor(new Color(128,255,0,80));
          g.fillRect(40 + tiefe * 16, 50 + zeile * 16, g.getFontMetrics().stringWidth(stu),16);
        }
        g.setColor(ImageStore.textCol);
        g.drawString(t(stu), 40 + tiefe * 16, 50 + zeile * 16 + 13);

        zeile++;
      }
    }
    return zeile;
  }

  public void paint(Graphics g) {
    Font f = g.getFont();
    super.paint(g);
    // Height follows the painted row count; width uses maxWidth from the last clickTreePart,
    // because painting does not measure.
    height = paintTreePart(g, getTreeVector(), 0, 0) * 16 + 80;
    width = maxWidth + 80;
    g.setFont(f);
  }

  public String getActiveId() {
    return activeId;
  }

  public void setActiveId(String activeId) {
    this.activeId = activeId;
  }
}
