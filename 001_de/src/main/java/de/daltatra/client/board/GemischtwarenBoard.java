/*
 * Shop board for buying plants, animals and feed, where the client and server trade numbered
 * messages. init builds a garden tool and four image-grid purchase dialogs, and all of them start
 * hidden. A menu choice in selectedAuswahl sends request 794 with a kind number, and the 794 reply
 * in getData opens the garden tool, fills and opens the animal dialog, or opens the feed dialog.
 * Confirming a purchase dialog calls dialogSelect, which hides it and sends 795, 796 or 797. Every
 * message, including 794, is passed on to TileBoard.getData afterwards.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.tool.GartenTool;
import de.daltatra.client.tool.ImageGridTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Image;

public class GemischtwarenBoard extends TileBoard implements
        PassOnListener, ClientPanel, DialogListener {

	ImageGridTool dsBlume, dsBaeume, dsFutter, dsTiere;
    GartenTool gt;

    public GemischtwarenBoard() {
        super();
    }
    
    @Override
    public String getPath() {
        return "gemischtwarenPics";
    }

    @Override
    public String getName() {
        return "gemischtwaren";
    }

    @Override
    public void init(String params) {

        // The order of these names fixes the image indexes used below: 0 is flowers, 1 is trees, 2
        // is animals and 3 is feed.
        String[] tool = { "blumen.gif", "baeume.gif", "tiere.gif", "futter.gif" };
        Image[] imL = ImageStore.readImageSet("gridPics", "toolPics/", tool);
        super.init(params);
        // The garden tool has id 10 and stays hidden until a 794 reply of kind 0 or 1 arrives.
        gt = new GartenTool("Gartenbepflanzung", 190, 40);
        gt.construct(master);
        gt.setId(10);
        gt.setActive(false);
        master.to.addTool(gt);
        // Each dialog's title is the exact string that dialogSelect compares against, so renaming
        // a title here means changing it there too.
        dsBlume = new ImageGridTool(imL[0], "Blume Kaufen", 400, 60, 3, 3);
        dsBlume.construct(master);
        dsBlume.setId(23);
        master.to.addTool(dsBlume);
        dsBlume.setActive(false);
        dsBlume.setDialogListener(this);
        dsBaeume = new ImageGridTool(imL[1], "Baum Kaufen", 50, 20, 3, 2);
        dsBaeume.construct(master);
        dsBaeume.setId(24);
        dsBaeume.setActive(false);
        master.to.addTool(dsBaeume);
        dsBaeume.setDialogListener(this);
        dsTiere = new ImageGridTool(imL[2], "Tier Kaufen", 80, 80, 4, 2);
        dsTiere.construct(master);
        dsTiere.setId(25);
        dsTiere.setActive(false);
        master.to.addTool(dsTiere);
        dsTiere.setDialogListener(this);
        dsFutter = new ImageGridTool(imL[3], "Futter Kaufen", 150, 125, 1, 1);
        dsFutter.construct(master);
        dsFutter.setId(26);
        dsFutter.setActive(false);
        master.to.addTool(dsFutter);
        dsFutter.setDialogListener(this);
        

    }

    /**
     * Flowers and trees share message 795, told apart by a leading category number (0 or 1)
     * followed by the selected index. Animals send 796 with the index, and feed sends 797 with no
     * payload. A name that matches none of the titles sends nothing.
     */
    public void dialogSelect(String w) {
        if (w.equals("Blume Kaufen")) {
            dsBlume.setActive(false);
            Data dat = master.makeData(795);
            dat.v.addElement(new Integer(0));
            dat.v.addElement(new Integer(dsBlume.getSelected()));
            master.sendDataObject(dat);
        }
        if (w.equals("Baum Kaufen")) {
            dsBaeume.setActive(false);
            Data dat = master.makeData(795);
            dat.v.addElement(new Integer(1));
            dat.v.addElement(new Integer(dsBaeume.getSelected()));
            master.sendDataObject(dat);
        }
        if (w.equals("Tier Kaufen")) {
            dsTiere.setActive(false);
            Data dat = master.makeData(796);
            dat.v.addElement(new Integer(dsTiere.getSelected()));
            master.sendDataObject(dat);
        }
        if (w.equals("Futter Kaufen")) {
            dsFutter.setActive(false);
            Data dat = master.makeData(797);
            master.sendDataObject(dat);
        }
    }

    /**
     * Kinds 0, 2 and 3 are requested here, and getData treats kind 1 like kind 0. Any other string
     * is ignored.
     */
    public void selectedAuswahl(String what) {
        if (what.equals("garten")) {
            Data dat = master.makeData(794);
            dat.v.addElement(new Integer(0));
            master.sendDataObject(dat);
        }
        if (what.equals("frosch")) {
            Data dat = master.makeData(794);
            dat.v.addElement(new Integer(2));
            master.sendDataObject(dat);
        }
        if (what.equals("futter")) {
            Data dat = master.makeData(794);
            dat.v.addElement(new Integer(3));
            master.sendDataObject(dat);
        }

    }


    @Override
    public void getData(int typ, Data dat) {
        switch (typ) {
        case 794:
            // All four payload elements are read before the kind is checked, so every 794 reply
            // must hold the kind, the coin count, the animal price array and the feed price.
            int ty = ( (Integer) dat.v.elementAt(0)).intValue();
            int muenz = ( (Integer) dat.v.elementAt(1)).intValue();
            int[] tierPreise = ( (int[]) dat.v.elementAt(2));
            int futterPreis = ( (Integer) dat.v.elementAt(3)).intValue();
            if (ty == 0) {
                gt.setCurrentGarten(tierPreise, futterPreis, muenz);
                gt.setActive(true);
            }
            if (ty == 1) {
                gt.setCurrentGarten(tierPreise, futterPreis, muenz);
                gt.setActive(true);
            }
            if (ty == 2) {
                // One subline is built for each of 8 animals, so tierPreise needs at least 8
                // entries. For example, a price of 5 with 20 coins appends "°5°20" to the template
                // passed to language.t.
                String[] subl = new String[8];
                for (int i = 0; i < subl.length; i++) {
                    subl[i] =
                            language.t("Kosten \u00a71 M\u00fcnzen.|Sie besitzen \u00a72 M\u00fcnzen.\u00b0" +
                                                tierPreise[i] +
                                                "\u00b0" + muenz);
                }
                dsTiere.setHeadLine(language.t("Tierauswahl"),
                                    language.t("Bitte waehlen Sie ein Tier.|Sie besitzen: \u00a71 M\u00fcnzen.\u00b0" + muenz));
                dsTiere.setSublines(subl);
                dsTiere.setActive(true);
            }
            if (ty == 3) {
                // A negative feed price such as -1 leaves the feed dialog closed.
                if (futterPreis > -1) {
                    dsFutter.setHeadLine(language.t("Futter"),
                                         language.t("Futter f\u00fcr nur \u00a71 M\u00fcnzen.|Sie besitzen \u00a72 M\u00fcnzen.\u00b0" + futterPreis + "\u00b0" + muenz));
                    dsFutter.setActive(true);
                }
            }
            // The repaint runs for every kind, including unknown ones.
            master.repaint();
            break;
        }
        super.getData(typ, dat);
    }

}
