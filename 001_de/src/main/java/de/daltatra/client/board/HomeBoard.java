/*
 * Home screen board that, once initialised, registers several hidden dialog tools with the
 * client's tool container and asks the server for its starting state with request 952. Server
 * replies arriving in getData fill and show the matching tool, and user actions coming back
 * through the listener callbacks become outgoing requests. Tools are shown and hidden through
 * master.to.setActive using the ids assigned in init, so those ids must match across init, getData
 * and the callbacks. construct must run before init, because init and every callback go through
 * master. Every incoming message is also passed on to TileBoard.getData.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.CharCreateListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.events.UmzugListener;
import de.daltatra.client.events.UrlaubListener;
import de.daltatra.client.tool.CharCreateTool;
import de.daltatra.client.tool.DataBaseTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.tool.UmfrageTool;
import de.daltatra.client.tool.UmzugTool;
import de.daltatra.client.tool.UrlaubTool;
import de.daltatra.client.tool.WirtshausTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class HomeBoard
        extends TileBoard
        implements PassOnListener, CharCreateListener, ClientPanel,
                 UrlaubListener, UmzugListener, SelectListener {

    public HomeBoard() {
    }

    Font fontBig = new Font("Helvetica", Font.BOLD, 45);
    Font fontSmall = new Font("Helvetica", Font.PLAIN, 9);
    Font fontDefault = new Font("Helvetica", Font.PLAIN, 12);

    /**
     * Client set in construct; used to build and send Data objects and to reach the tool
     * container.
     */
    Client master;
    Graphics backG;

    Thread thread = null;
    Image[] homeImg;
    UmzugTool relocateTool;
    UmfrageTool pollTool;
    TableTool dtab;
    /**
     * Rebuilt on each type 975 message; the previous instance is removed first.
     */
    TableTool teuber;

    CharCreateTool charCreateTool;
    DataBaseTool dataBaseTool;
    WirtshausTool innTool;

    boolean truheActive = false;

    /**
     * Must be called before init, since init and every callback dereference master.
     */
    @Override
    public void construct(Client master) {
        this.master = master;
        super.construct(master);
    }

    @Override
    public String getPath() {
        return "homePics";
    }

    @Override
    public String getName() {
        return "home";
    }

    @Override
    public void init(String params) {
        super.init(params);

        System.out.println("Sending the wirtshausrequest");

        String[] userCreateS = {
                "empty.gif", "left.gif", "left1.gif", "right.gif", "right1.gif"};
        ImageStore.readImageSet("userCreate", "charPics/", userCreateS);

        // Ids set here are the handles used later with master.to.setActive: 10 for character
        // creation, 11 for the vacation dialog and 12 for relocation.
        charCreateTool = new CharCreateTool(190, 100, 350, 250);
        charCreateTool.construct(master);
        charCreateTool.setId(10);
        charCreateTool.setActive(false);
        charCreateTool.addCreateListener(this);
        master.to.addTool(charCreateTool);

        pollTool = new UmfrageTool(ImageStore.getImageSet("dialog"), "Umfrage",
                                   100, 100, 450, 250);
        pollTool.construct(master);
        pollTool.setId(91);
        master.to.addTool(pollTool);
        pollTool.setActive(false);

        UrlaubTool du = new UrlaubTool(language.t("Urlaub einreichen."),
                                       100, 100, 300, 150);
        du.construct(master);
        du.setId(11);
        du.setUrlaubListener(this);
        master.to.addTool(du);
        du.setActive(false);

        relocateTool = new UmzugTool("Umzug in neue Kolonie.", 200, 100, 320, 170);
        relocateTool.construct(master);
        relocateTool.setId(12);
        relocateTool.setUmzugListener(this);
        master.to.addTool(relocateTool);
        relocateTool.setActive(false);

        Vector entries = new Vector();
        String[] first = {
                "Nimmerland", "4", "10", "100%", "Offen f\u00fcr viele Dinge die|das Leben schoener und|laenger machen."};
        entries.addElement(first);
        String[] second = {"Suacity", "12", "8", "50%", "Geschlossen"};
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);
        entries.addElement(second);
        entries.addElement(first);

        dataBaseTool = new DataBaseTool(ImageStore.getImageSet("dialog"),
                                        "Datenbank Tool", 50, 50, 600, 250);
        dataBaseTool.construct(master);
        dataBaseTool.setId(23);
        master.to.addTool(dataBaseTool);
        dataBaseTool.setActive(false);

        String[] headl = {t("PLZ"), t("Stadtname"),
                         t("Gr\u00fcndungsdatum")};
        dtab = new TableTool(150, 100, 400, 200, null, headl);
        dtab.construct(master);
        dtab.setId(13);
        dtab.setHeadLine("Umzug in Stadt", true);
        dtab.setSelectable(2);
        dtab.setSelectListener(this);
        dtab.setActive(false);
        master.to.addTool(dtab);

        // Sent only after every tool is registered, so the replies handled in getData find their
        // tools already created.
        Data dat = master.makeData(952);
        master.sendDataObject(dat);
    }

    @Override
    public void getData(int typ, Data dat) {
        int count = 0;
        int i = 0;
        switch (typ) {
        case 950:
            dataBaseTool.setStatements((String[][]) dat.v.elementAt(0),
                                       (String[][]) dat.v.elementAt(1));
            dataBaseTool.setActive(true);
            break;

        case 960:
            pollTool.setUmfrage((Vector) dat.v.elementAt(0));
            pollTool.setActive(true);
            break;

        case 970:
            // Value 1 opens character creation (id 10); value 2 loads the colony name from element
            // 1 and opens relocation in colony mode (id 12); any other value only repaints.
            int aktBeforeLeave = ( (Integer) dat.v.elementAt(0)).intValue();
            if (aktBeforeLeave == 1) {
                master.to.setActive(10, true);
            }
            if (aktBeforeLeave == 2) {
                relocateTool.setKolonie( (String)dat.v.elementAt(1));
                relocateTool.setKolonieMode(true);
                master.to.setActive(12, true);
            }
            master.repaint();

            break;

        case 971:
            dtab.setVector( (Vector) dat.v.elementAt(0));
            dtab.setActive(true);
            break;

        case 972:
            charCreateTool.setBerufMode( (Boolean) dat.v.elementAt(0),
                                        (int[]) dat.v.elementAt(1));
            charCreateTool.setActive(true);
            break;

        case 975:
            // Only one table may hold id 1115, so an existing one is hidden and removed before the
            // new one is added.
            if (teuber != null) {
                master.to.setActive(1115, false);
                master.to.removeTool(teuber);
            }
            String[] headl = (String[]) dat.v.elementAt(0);
            // The first four entries are used as x, y, width and height of the new table.
            int[] sizel = (int[]) dat.v.elementAt(1);

            teuber = new TableTool(sizel[0], sizel[1], sizel[2], sizel[3], null, headl);
            teuber.construct(master);
            teuber.setId(1115);
            teuber.setHeadLine("Hallo Jonas");
            teuber.setSelectable(0);
            master.to.addTool(teuber);
            master.to.setActive(1115, true);
            break;

        default:
            break;
        }
        // Runs for every type, handled or not, so TileBoard also sees all messages.
        super.getData(typ, dat);
    }

    /**
     * Maps an action keyword to a request; an unknown keyword does nothing, and "urlaub" only
     * opens the local dialog without contacting the server.
     */
    public void selectedAuswahl(String what) {
        if (what.equals("char")) {
            requestCharacter();
        }
        if (what.equals("nachricht")) {
            Data dat = master.makeData(1004);
            master.sendDataObject(dat);
        }
        if (what.equals("urlaub")) {
            master.to.setActive(11, true);
        }
        if (what.equals("umzug")) {
            Data dat = master.makeData(903);
            master.sendDataObject(dat);
        }
        if (what.equals("nalist")) {
            Data dat = master.makeData(1001);
            master.sendDataObject(dat);
        }
        if (what.equals("dbtool")) {
            Data dat = master.makeData(950);
            master.sendDataObject(dat);
        }
        if (what.equals("umfrage")) {
            Data dat = master.makeData(960);
            master.sendDataObject(dat);
        }
    }

    /**
     * Days below 3 are dropped without a request, e.g. tage = 2 sends nothing; the dialog (id 11)
     * is closed in both cases.
     */
    public void urlaubEinreich(int tage) {
        if (tage >= 3) {
            Data dat = master.makeData(901);
            dat.v.addElement(new Integer(tage));
            master.sendDataObject(dat);
        }
        master.to.setActive(11, false);
    }

    /**
     * -1 means the user declined. Any other value sends 902 with the colony name and mode held by
     * relocateTool; a decline sends 904 only when kolonieMode is 0. The dialog (id 12) closes
     * either way.
     */
    public void umzugGewuenscht(int jaNein) {
        if (jaNein != -1) {
            Data dat = master.makeData(902);

            dat.v.addElement(relocateTool.kolonieName);
            dat.v.addElement(new Integer(relocateTool.kolonieMode));
            master.sendDataObject(dat);
        }
        else if (relocateTool.kolonieMode == 0) {
            Data dat = master.makeData(904);
            master.sendDataObject(dat);
        }
        master.to.setActive(12, false);
    }

    /**
     *  selected From Table
     *
     * @param row     row of selected line
     * @param cont    contents of selected line
     */
    public void tableSelect(int row, String[] cont) {
        // Rows are told apart by their column count. Three columns match dtab's header (PLZ,
        // Stadtname, Gründungsdatum), so index 1 is the city name, which opens relocation in
        // non-colony mode.
        if (cont.length == 3) { // Stadtliste
            dtab.setActive(false);
            relocateTool.setKolonie(cont[1]);
            relocateTool.setKolonieMode(false);
            master.to.setActive(12, true);
        }
        // A four-column row sends its third entry as request 907.
        if (cont.length == 4) {
            System.out.println("Zeit:" + cont[2]);
            Data dat = master.makeData(907);
            dat.v.addElement(cont[2]);
            master.sendDataObject(dat);
        }
    }

    /**
     * The server answers with type 972, which opens the character creation dialog.
     */
    public void requestCharacter() {
        Data dat = master.makeData(910);
        master.sendDataObject(dat);
    }

    /**
     * Sends the attribute array and profession as request 900, then hides the creation dialog (id
     * 10).
     */
    public void createCharacter(int[] data, int beruf) {
        Data dat = master.makeData(900);
        dat.v.addElement(data);
        dat.v.addElement(new Integer(beruf));
        master.sendDataObject(dat);
        master.to.setActive(10, false);
    }

    public void setBoard() {
        master.repaint();
    }

}
