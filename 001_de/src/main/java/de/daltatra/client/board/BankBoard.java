/*
 * Drives the bank's currency-exchange dialog: choosing "wechsler" sends a request of type 994, the
 * 994 reply fills a WechslerTool and shows it, and the user's answer goes back as type 995. init
 * must run first, because it creates the tool that every other method uses.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.tool.WechslerTool;
import de.daltatra.client.util.ImageStore;

/**
Die Bank ist fuer das Tauschen der Rohstoffe zustaendig.
*/
public class BankBoard extends TileBoard implements PassOnListener,ClientPanel,DialogListener
{
    WechslerTool tt;

    public BankBoard()
    {
        super();
    }



    public String getPath()
    {
        return "bankPics";
    }

     public String getName()
    {
        return "bank";
    }

    public void init(String params)
    {
        super.init(params);
        // Registered under id 10 and kept inactive until a 994 reply arrives; this board listens
        // for its dialog answers.
        tt = new WechslerTool(ImageStore.getImageSet("trade"),"Geldwechsler",null, 50, 100, 280, 190);
        tt.construct(master);
        tt.setId(10);
        master.to.addTool(tt);
        tt.setActive(false);
        tt.setDialogListener(this);
    }

    public void selectedAuswahl(String what)
    {

        System.out.println("Auswahl ........" + what);
        tt.setActive(false);
        if(what.equals("wechsler"))
        {
            Data dat = master.makeData(994);
            master.sendDataObject(dat);
        }

    }

    public void dialogSelect(String what)
    {
        System.out.println("what....." + what);
        if(what.equals("JA"))
        {
            Data dat = master.makeData(995);
            // JA sends the tool's selection and NEIN sends 0, so either answer yields a 995
            // message holding one Integer.
            dat.v.addElement(new Integer(tt.getSel()));
            master.sendDataObject(dat);
            tt.setActive(false);
        }
        if(what.equals("NEIN"))
        {
            Data dat = master.makeData(995);
            dat.v.addElement(new Integer(0));
            master.sendDataObject(dat);
            tt.setActive(false);
        }
        if(what.equals("NEU"))
        {
           for(int i=0;i<6;i++)
            {
                tt.selected[i] = 0;
            }
         }
        // Clears all six selection slots after any answer, so the next exchange starts empty.
        for(int i=0;i<6;i++)
        {
            tt.selected[i] = 0;
        }
    }


    public void getData(int typ, Data dat)
    {
        switch (typ)
        {
            case 994: // Waehrung
                  tt.setRohstoffe((int[])dat.v.elementAt(0));
                  // The reply must carry three elements: two int arrays and an Integer at index 2
                  // that is passed to setWert as its second argument.
                  tt.setWert((int[])dat.v.elementAt(1),(Integer)dat.v.elementAt(2));
                  tt.setActive(true);
                  master.repaint();
                  break;
        }
        // Every message, 994 included, still reaches the superclass.
        super.getData(typ, dat);
    }










}
