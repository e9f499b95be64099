/*
 * Handles the player selection screen. It lists saved players in a table, creates new players
 * through a NewPlayerTool dialog, and selects or deletes players. The constructor registers the
 * dialog with MenuBoard.master and sets this menu as its MessageListener; the dialog's name
 * arrives in sendMessage. setTheFields builds the TableComponent from "table_" properties, and
 * start fills it from getAllSpieler. Clicking a row stores the player under spielerName and
 * spielerData and opens MenuSpielen. Clicking column 5 remembers the name and awaits a "Löschen"
 * answer in toolSelect.
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.client.board.menucomponents.TableComponent;
import de.daltatra.client.board.menucomponents.TableSelListener;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.tool.NewPlayerTool;

import java.awt.Rectangle;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MenuSpielerWahl extends MenuDialogInputer implements MessageListener, TableSelListener {

    static final boolean TESTMODE=false;
    NewPlayerTool tt;
    /**
     * Rows from getAllSpieler, each a String[6]. selected indexes it by row, so it must stay the
     * same list the table shows.
     */
    Vector tab;
    TableComponent tc;

    public MenuSpielerWahl() {
        // The dialog starts inactive and is shown only by the NeuerSpieler button.
        tt=new NewPlayerTool(220,150,280,140);
        tt.construct(MenuBoard.master);
        tt.setActive(false);
        tt.setMessageListener(this);
        MenuBoard.master.to.addTool(tt);
    }

    @Override
    public void buttonExecute(Object buttonDef[], int toggle) {
        if (buttonDef[2].equals("NeuerSpieler")) {
            bubble=bubbles[0];
            tt.setActive(true);
            tt.requestFocus();
        }
        super.buttonExecute(buttonDef,toggle);
    }

    @Override
    public void start() {
        // tc is created in setTheFields; without a "table_" property it stays null and this call
        // fails.
        tab=getAllSpieler();
        tc.setTable(tab);
        String[] tableHead=prop.getProperty("headlineSpieler","").split(",");
        tc.setHead(tableHead);
    }

    /**
     * Only toName is used. Names of length 0 or 1 are ignored, so nothing is saved for them.
     */
    public void sendMessage(String toName, String toText, String dummy, int dumint) {
        System.err.println("Neuer Spieler: "+toName);
        if (toName.length()>1) {
            SpielerData dati=new SpielerData(toName);
            // A new player starts with this fixed list of unlocked scenario ids and campaign 1.
            dati.freigeschalteneSzenarien.add("1");
            dati.freigeschalteneSzenarien.add("17");
            dati.freigeschalteneSzenarien.add("4");
            dati.freigeschalteneSzenarien.add("7");
            dati.freigeschalteneSzenarien.add("10");
            dati.freigeschalteneSzenarien.add("13");
            dati.freigeschalteneSzenarien.add("15");
            dati.freigeschalteneSzenarien.add("19");
            dati.freigeschalteneKampagnen.add("1");
            dati.anzSpiele=0;
            dati.anzGewonnen=0;
            dati.punktzahl=0d;
            SpielerData.save(dati);
            session.remove("spielerName");
            session.remove("spielerData");
            session.put("spielerName",toName);
            session.put("spielerData",dati);
            // Empties KiSaveGames/<name> file by file and then removes the directory. A name
            // containing a separator, such as a/b, gives getName "b", which fails the check, so
            // nothing is deleted for it; ".." is excluded explicitly.
            try {
                File dirSave=new File("KiSaveGames/"+toName);
                if (dirSave.getName().equals(toName) && !toName.equals("..")) {
                    String[] namen=dirSave.list();
                    if (namen!=null) {
                        for (int i=0;i<namen.length;i++) {
                            (new File("KiSaveGames/"+toName+"/"+namen[i])).delete();
                        }
                    }
                    dirSave.delete();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            setReturn("MenuSpielen");
        }
    }

    @Override
    public int setTheFields() {
        // New components are appended after those from the superclass; i is the next free slot and
        // is returned as the new count.
        int i=super.setTheFields();
        de.daltatra.client.board.menucomponents.MenuComp[] a=fieldComponents;
        Enumeration e=prop.keys();
        while (e.hasMoreElements()) {
            String fk=(String)e.nextElement();
            // The key prefix is matched case-insensitively, and the value is "name,x,y,w,h". If
            // several keys match, tc ends up as the last one created.
            if (fk.toLowerCase().startsWith("table_")) {
                String fieldDef=prop.getProperty(fk);
                StringTokenizer stw=new StringTokenizer(fieldDef,",");
                String name=stw.nextToken();
                tc=new TableComponent();
                a[i]=tc;
                a[i].setName(name);
                int x=Integer.parseInt(stw.nextToken());
                int y=Integer.parseInt(stw.nextToken());
                int w=Integer.parseInt(stw.nextToken());
                int h=Integer.parseInt(stw.nextToken());
                a[i].setPlace(new Rectangle(x,y,w,h));
                tc.setSelListener(this);
                this.add(a[i++]);
            }
        }
        return i;
    }

    public Vector getAllSpieler() {
        // The average is punktzahl/anzSpiele, or 0 with no games. For example, 5 points over 2
        // games gives 2.5, shown with three decimals in the default locale's format.
        DecimalFormat df=new DecimalFormat("#0.000");
        Vector ret=new Vector();
        try {
            // If the save directory is missing, list() returns null; the resulting exception is
            // caught and the empty vector is returned.
            String[] list=new File(MenuBoard.dataPath+"save").list();
            for (int i=0;i<list.length;i++) {
                if (!list[i].contains("CVS") && !list[i].equals("ki")) {
                    // Drops the last four characters of the file name (the ".sav" suffix used when
                    // deleting) to get the player name. Entries containing "CVS" and the "ki"
                    // entry are skipped.
                    SpielerData sp=SpielerData.load(list[i].substring(0,list[i].length()-4));
                    if (sp!=null) {
                        String[] entry={
                            sp.name,
                            sp.kampagnenName,
                            sp.szenarioName,
                            sp.position+".",
                            df.format(
                                sp.anzSpiele==0?0d:sp.punktzahl/sp.anzSpiele),
                            "button:"+MenuBoard.dataPath+"button/delete.png"
                        };
                        ret.add(entry);
                    }
                }
            }
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    @Override
    public void selected(int x, int y) {
        // x is the column and y the row of the click.
        String nam=((String[])tab.elementAt(y))[0];
        if (x==5) {
            bubble=bubbles[1];
            deleteName=nam;
            addTool(0);
        } else {
            session.remove("spielerName");
            session.remove("spielerData");
            session.put("spielerName",nam);
            session.put("spielerData",SpielerData.load(nam));
            setReturn("MenuSpielen");
        }
    }

    /**
     * Set by selected and read by toolSelect when deletion is confirmed.
     */
    String deleteName="";

    @Override
    public void toolSelect(String head, String text) {
        if (head.equals("Löschen") && text.equals("Ja")) {
            session.remove("spielerName");
            session.remove("spielerData");
            (new File(MenuBoard.dataPath+"save/"+deleteName+".sav")).delete();
            File dirSave=new File("KiSaveGames/"+deleteName);
            if (dirSave.getName().equals(deleteName) && !deleteName.equals("..")) {
                String[] namen=dirSave.list();
                if (namen!=null) {
                    for (int i=0;i<namen.length;i++) {
                        (new File("KiSaveGames/"+deleteName+"/"+namen[i])).delete();
                    }
                }
                dirSave.delete();
            }
            tab=getAllSpieler();
            String[] tableHead=prop.getProperty("headlineSpieler","").split(",");
            tc.setHead(tableHead);
            tc.setTable(tab);
        }
    }
}
