/*
 * A labelled selector over two parallel arrays, with auswahl holding the shown texts and
 * auswahlKey the keys, both indexed by sel. In drop-down mode, which is the default, a click opens
 * a popup menu through Tools.openMenu. The chosen index returns in popUpMenuSelected, which sets
 * sel and forwards the event to popSel with this tool as source. Otherwise clicks on the right
 * 10-pixel strip step sel up or down, wrapping at both ends. Arrow graphics come from the scroll
 * image set.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.util.ImageStore;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class TextChooseTool extends BaseTool implements PopUpMenuListener {

    /**
     * Filled in read order: 0 bg, 1 up, 2 down, 3 bar.
     */
    Image imgs[];

    String title = "";
    /**
     * Defaults to Ja/Nein with keys 1/0 until setValues replaces them.
     */
    String auswahl[] = {"Ja","Nein"};
    String auswahlKey[] = {"1","0"};
    int sel = 0;
    String dropId;

    PopUpMenuListener popSel = null;

    public void setPopUpListener(PopUpMenuListener popSel) {
        this.popSel = popSel;
    }

    boolean dropDown = true;
    
    public TextChooseTool() {
        super();
        imgs = ImageStore.readImageSet("scroll","scroll/",
                                       new String[] { "bg.png", "up.png",
                                                   "down.png","bar.png"});
        height=26;
    }

    public void setTitle(String title) {
        this.title = t(title);
    }


    public void setDropId(String id) {
        dropId = id;
    }

    public String getDropId() {
        return dropId;
    }
    

    public void setValues(String[] values) {
        setValues(values,true);
    }
    /**
     * Each value is "label-key" split on '-'; "Rot-3" shows Rot with key 3, and in "A-B-C" the C
     * is dropped. A value without '-' throws at va[1]. Selection moves to the first key when there
     * is one.
     */
    public void setValues(String[] values,boolean translate) {
        auswahl = new String[values.length];
        auswahlKey = new String[values.length];
        for (int i=0;i<values.length;i++) {
            String[] va = values[i].split("-");
            auswahl[i] = (translate ? t(va[0]):va[0]);
            auswahlKey[i] = va[1];
        }
        if (auswahlKey.length>0)
            setSelectionKey(auswahlKey[0]);
    }
    public void setValues(String[] auswKey, String[] ausw) {
        setValues(auswKey,ausw,true);
    }
    /**
     * Lengths come from ausw, so auswKey must be at least that long. An empty ausw throws at
     * auswahlKey[0].
     */
    public void setValues(String[] auswKey, String[] ausw,boolean translate) {
        auswahl = new String[ausw.length];
        auswahlKey = new String[ausw.length];
        for (int i=0;i<ausw.length;i++) {
            auswahl[i] = (translate ? t(ausw[i]):ausw[i]);
            auswahlKey[i] = auswKey[i];
        }
        setSelectionKey(auswahlKey[0]);
    }

    public int getSelectionIndex() {
        return sel;
    }

    public String getSelection() {
        return auswahl[sel];
    }


    public String getSelectionKey() {
        return auswahlKey[sel];
    }

    /**
     * The last matching key wins; with no match, sel keeps its old value.
     */
    public void setSelectionKey(String k) {
        for (int i=0;i<auswahlKey.length;i++) {
          if (k.equals(auswahlKey[i]))
            sel=i;
        }
        validate();
    }

    /**
     * Returns the widest of the title and all labels, plus 16 for the arrow. It measures with a
     * dummy component's metrics when Client.baG is not yet set.
     */
    public int calcWidth() {
      int c =0;
      FontMetrics fm;
      if (Client.baG==null)
        fm = Client.getDummy().getFontMetrics(ImageStore.normFont);
      else
        fm = Client.baG.getFontMetrics(ImageStore.normFont);
      c = fm.stringWidth(title);
      for (int i=0;i<auswahl.length;i++)
        if (fm.stringWidth(auswahl[i])>c) c = fm.stringWidth(auswahl[i]);
      return c+16;
    }

    public void paint(Graphics g) {
            // The title sits on the top border, whose line starts where the title text ends, so
            // the frame begins at y=4.
            String str = title;
            
            g.setFont(ImageStore.normFont);
            g.drawString(str,2,8);
            g.drawLine(g.getFontMetrics().stringWidth(str)+2,4,width,4);
            g.drawLine(0,height,width,height);
            g.drawLine(0,4,0,height);
            g.drawLine(width,4,width,height);

            // The text baseline is height/2+6; for height 26 that is 19.
            g.drawString(auswahl[sel],4,height/2+6);
            if (dropDown)
              g.drawImage(imgs[2],width-10,(height - imgs[2].getHeight(null)-4)/2+4, null);
            else {
                g.drawImage(imgs[2],width-9,14, null);
                g.drawImage(imgs[1],width-9,4, null);
            }
    }
    
    /**
     * Same drawing as paint but fixed to a 26-pixel height.
     */
    public void paint2(Graphics g) {
        String str = title;
        g.setFont(ImageStore.normFont);
        g.drawString(str,2,8);
        g.drawLine(g.getFontMetrics().stringWidth(str)+2,4,width,4);
        g.drawLine(0,26,width,26);
        g.drawLine(0,4,0,26);
        g.drawLine(width,4,width,26);

        g.drawString(auswahl[sel],4,20);
        if (dropDown)
          g.drawImage(imgs[2],width-10,8, null);
        else {
            g.drawImage(imgs[2],width-9,14, null);
            g.drawImage(imgs[1],width-9,4, null);
        } 
    }    

    public void mouseDown(int x, int y) {
       if (dropDown && x<width) {
            // The menu opens at the click's screen x minus 5 and at the tool's top edge; the early
            // return skips arrow stepping.
            Tools.openMenu(this,
                    auswahlKey,auswahl,
                    getScreenPos().x+x-5,getScreenPos().y);
          return;
        }

       // y above 14 steps up and y below 14 steps down; y exactly 14 does nothing.
       if (x>width-10 && y<14)
          sel--;
       if (x>width-10 && y>14)
          sel++;
       // Wraps both ways: with 3 items, -1 becomes 2 and 3 becomes 0.
       if (sel<0) sel+=auswahl.length;
       sel%=auswahl.length;
       validate();
    }

    /**
     * The source argument is ignored; the menu index becomes sel directly.
     */
    public void popUpMenuSelected(Object name, int selection) {
        sel = selection;
        validate();
        if (popSel!=null)
            popSel.popUpMenuSelected(this,sel);
    }
}
