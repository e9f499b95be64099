/*
 * Turns a room's text resources into clickable actions and dialog tools, then exchanges requests
 * and replies with the server for them. init reads actions.txt under the given folder and hands
 * each action to getAction. getAction stores either a plain string target (pass/leave) or a
 * DialogTool subtype in dials under a numeric button id; dialNames and actions map action texts
 * and keys back to those ids. buttonPressed dispatches an id: strings ending in "Board" become
 * room changes, other strings go to the PassOnListener, and ausbau, bank and table tools first
 * send a request and are filled and shown when getData receives the reply. dialogSelect and
 * subtabSelect handle choices made inside open tools and send the results to the server.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.SubTabListener;
import de.daltatra.client.tool.AusbauTool;
import de.daltatra.client.tool.BankTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.GameStatisticsTool;
import de.daltatra.client.tool.SpielhilfeTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Is in principle a Board, but without map. Uses Tools to select Icons, Used
 * for the inner buildings.
 */

public class BaseRoomBoard
    implements ButtonListener, DialogListener, SubTabListener
{

    /**
     * Translator for headlines and texts; it is set only in init, so getAction must not run before
     * init.
     */
    TranslateObject language;

    /**
     * Keys are button ids as decimal strings; values are either a String target from a pass/leave
     * action or a BaseTool, and buttonPressed handles both kinds.
     */
    Hashtable dials = new Hashtable();

    /**
     * Maps the raw action text (the folder name) to its button id string; virtualButtonPressed and
     * subtabSelect look names up here.
     */
    Hashtable dialNames = new Hashtable();

    /**
     * Maps a button label inside a sub list to the id of the nested action built for it, so
     * dialogSelect can open that action.
     */
    Hashtable subDials = new Hashtable();

    /**
     * Maps each key from actions.txt to its 1-based line number as a string; server messages of
     * type 899 name actions by these keys.
     */
    Hashtable actions = new Hashtable();
    String path = "biblioPics";
    String name = "bibliothek";

    int exitId = 0, toolId = 10;

    Font fontBig = new Font("Helvetica", Font.BOLD, 45);
    Font fontSmall = new Font("Helvetica", Font.PLAIN, 9);
    Font fontDefault = new Font("Helvetica", Font.PLAIN, 12);

    /**
     * Owning client, used to build and send Data, repaint, read the screen size and register tools
     * in master.to.
     */
    Client master;

    Graphics backG;

    PassOnListener selectionListener;
    Thread thread = null;

    Image[] homeImg;

    /**
     * Loaded only when the client's top width is 1024; otherwise it stays null.
     */
    Image[] frameImg;

    /**
     * Last ausbau tool a request was sent for; getData type 991 fills and shows it.
     */
    AusbauTool ausbauReq = null;

    /**
     * Last bank tool a request was sent for; getData type 992 fills and shows it.
     */
    BankTool bankReq = null;

    /**
     * Last table tool a request was sent for; getData type 994 loads its rows.
     */
    TableTool tableReq = null;

    /**
     * Tool opened last by buttonPressed or subtabSelect; dialogSelect hides it before opening a
     * sub-list entry.
     */
    BaseTool openTool = null;

    /**
     * Static, so shared by every board instance; holds the largest butId + 50 seen by getAction,
     * which is also the largest tool id assigned.
     */
    public static int maxButId = 0;

    boolean truheActive = false;

    /**
     * Subclasses override this and getName; construct copies the results into path and name.
     */
    public String getPath()
    {
        return "biblioPics";
    }

    public String getName()
    {
        return "bibliothek";
    }

    /**
     * Must run before init, since getAction needs master; init later replaces path with its params
     * argument.
     */
    public void construct(Client master)
    {
        this.master = master;
        if (master.topWidth == 1024)
        {
            String[] userFrameS = {"r1.jpg", "r2.jpg", "r3.jpg", "r4.jpg"};
            frameImg = ImageStore.readImageSet("roomFrame", "cityStuff/", userFrameS);
        }
        name = getName();
        path = getPath();
    }

    public String[] readFile(String path)
    {
        return ImageStore.getTxtFile(path);
    }

    /**
     * Builds the tool or target for one action. The keyword checks below are independent, so a
     * name matching several keywords builds each tool in turn, and the last one stays in dials and
     * dialNames.
     */
    public void getAction(int butId, String inf)
    {

        // The text after the first four characters becomes a String target; e.g. "passmarket"
        // stores "market". Returning here skips the maxButId update.
        if (inf.indexOf("pass") > -1)
        {
            System.out.println("Passon insertet" + inf.substring(4));
            // Stored without a dialNames entry, so virtualButtonPressed cannot reach it by its
            // action text.
            dials.put("" + butId, inf.substring(4));
            return;
        }

        // The first five characters are dropped: "leaveStadtBoard" stores "StadtBoard", which
        // buttonPressed sends as a room change because it ends with "Board".
        if (inf.indexOf("leave") > -1)
        {
            //Go back to City
            dials.put("" + butId, inf.substring(5));
            dialNames.put(inf, "" + butId);
            return;
        }

        // Any file or number error prints its stack trace and leaves no tool for this id; maxButId
        // is still updated after the catch.
        try
        { // Will read in actions

            // Action to special file
            if (inf.indexOf('.') == -1)
            {
                // Liste
                if (inf.indexOf("sub") > -1)
                {
                    // size.txt gives x, y and width; text.txt has the headline first, then one
                    // "label:action" line per button.
                    String[] si = readFile(path + "/" + inf + "/size.txt");
                    String[] txt = readFile(path + "/" + inf + "/text.txt");
                    // Lines of four characters or fewer, or without ':', leave a null slot; it is
                    // not drawn, but it still counts toward the dialog height and shifts the rows
                    // below.
                    String[] buts = new String[txt.length - 1];
                    int rx = Integer.parseInt(si[0]), ry = Integer.parseInt(si[1]);
                    int BUTTON_HEIGHT = 32;
                    for (int i = 1; i < txt.length; i++)
                    {
                        if (txt[i].length() > 4 && txt[i].indexOf(":") != -1)
                        {
                            buts[i - 1] = txt[i].substring(0, txt[i].indexOf(":"));
                            getAction(butId * 10 + 100 + i, txt[i].substring(txt[i].indexOf(":") + 1));
                            subDials.put(buts[i - 1], "" + (butId * 10 + 100 + i));
                        }
                    }
                    // Height is 50 for the header, plus 32 per row, plus a 10 margin; e.g. four
                    // rows give 50 + 128 + 10 = 188.
                    DialogTool dt = new DialogTool(rx, ry, Integer.parseInt(si[2]), 50 + buts.length * BUTTON_HEIGHT + 10);
                    dt.setHeadLine(language.t(txt[0]));
                    dt.construct(master);
                    // Every tool id is its button id plus 50, which keeps it apart from the small
                    // button ids.
                    dt.setId(butId + 50);
                    for (int i = 0; i < buts.length; i++)
                    {
                        if (buts[i] != null) {
                            // Each button is inset 20 pixels on both sides and placed 32 pixels
                            // below the previous one, starting at y = 50.
                            dt.addTextButton(buts[i], 20, 50 + i * BUTTON_HEIGHT, dt.width - 40);
                        }
                    }
                    dt.setActive(false);
                    dt.setDialogListener(this);
                    dials.put("" + butId, dt);
                    dialNames.put(inf, "" + butId);
                }

                // Show Text
                if (inf.indexOf("info") > -1)
                {
                    System.out.println("------ Getting INFO action: " + inf);
                    // Unlike the other kinds, info files are read through ImageStore with a "./"
                    // prefix and the extra true flag.
                    String pfad = "./" + path + "/" + inf;
                    String[] si = ImageStore.getTxtFile(pfad + "/size.txt", true);
                    String[] txt = ImageStore.getTxtFile(pfad + "/text.txt", true);
                    int rx = Integer.parseInt(si[0]), ry = Integer.parseInt(si[1]);
                    DialogTool regeln;
                    // A headline starting with ">" selects SpielhilfeTool, which takes the text
                    // from the en subfolder when Client.nation is "en"; otherwise TextTool loads
                    // the folder itself.
                    if (txt[0].startsWith(">"))
                    {
                        if (Client.nation.equals("en")) {
                            txt = ImageStore.getTxtFile(pfad + "/en/text.txt", true);
                        }
                        regeln = new SpielhilfeTool(txt);
                        regeln.construct(master);
                        regeln.setId(butId + 50);
                        regeln.setActive(false);
                    }
                    else
                    {
                        regeln = new TextTool(language, pfad);
                        regeln.construct(master);
                        regeln.setId(butId + 50);
                        regeln.setActive(false);
                    }
                    regeln.setPlace(rx, ry);
                    dials.put("" + butId, regeln);
                    dialNames.put(inf, "" + butId);
                }

                if (inf.indexOf("tab") > -1)
                {
                    String[] si = readFile(path + "/" + inf + "/size.txt");
                    String[] txt = readFile(path + "/" + inf + "/text.txt");
                    int rx = Integer.parseInt(si[0]), ry = Integer.parseInt(si[1]);
                    DialogTool dts = null;
                    // A ">" headline builds a GameStatisticsTool sized by si[2] and si[3]; the
                    // headline is passed without the marker.
                    if (txt[0].charAt(0) == '>')
                    {
                        GameStatisticsTool edt = new GameStatisticsTool(Integer.parseInt(si[2]),
                                                    Integer.parseInt(si[3]));
                        edt.setPlace(rx, ry);
                        edt.setHeadLine(txt[0].substring(1), true);
                        edt.setActive(false);
                        for (int i = 1; i < txt.length; i++)
                        {
                            // Lines after the headline are selectors until a "Statement:" line;
                            // the rest of that line after its 10-character prefix becomes the
                            // statement and ends the loop.
                            if (txt[i].startsWith("Statement:"))
                            {
                                edt.setStatement(txt[i].substring(10).trim());
                                break;
                            }
                            edt.addSelector(txt[i]);
                        }
                        dts = edt;
                    }
                    else
                    {
                        // Table layout: txt[0] is the headline, txt[1] is the art key sent with
                        // table requests, and txt[2] onward are column titles.
                        String tite;
                        int subTabIndx = -1;
                        String subTabTable = "";
                        String[] headl = new String[txt.length - 2];
                        for (int i = 2; i < txt.length; i++)
                        {
                            tite = txt[i];
                            // A "[name]" suffix marks a sub-tab column; e.g. "Stadt[stadttab]"
                            // gives the column "Stadt" and builds "stadttab" as its own action. If
                            // several columns carry brackets, only the last one is kept.
                            if (tite.indexOf("[") > -1)
                            {
                                subTabIndx = i - 2;
                                subTabTable = tite.substring(tite.indexOf("[") + 1, tite.indexOf("]"));
                                getAction(butId * 10 + 100 + i, subTabTable);
                                tite = tite.substring(0, tite.indexOf("["));
                            }
                            headl[i - 2] = language.t(tite);
                        }

                        // All four numbers from size.txt (x, y, width, height) go to the table;
                        // rows come later from the server.
                        TableTool dt = new TableTool(Integer.parseInt(si[0]), Integer.parseInt(si[1]), Integer.parseInt(si[2]),
                                        Integer.parseInt(si[3]), null, headl);
                        if (subTabIndx > -1)
                        {
                            dt.setSubTab(subTabIndx, subTabTable);
                            dt.setSubTabListener(this);
                            dt.setSelectable(2);
                        }
                        dt.setHeadLine(language.t(txt[0]));
                        dt.setArt(txt[1]);
                        dt.construct(master);
                        dt.setId(butId + 50);
                        dt.setActive(false);
                        dts = dt;
                    }
                    dials.put("" + butId, dts);
                    dialNames.put(inf, "" + butId);
                }

                // Ausbau
                if (inf.indexOf("ausb") > -1 && inf.indexOf("ausb") < 4)
                {
                    String[] si = readFile(path + "/" + inf + "/size.txt");
                    String[] txt = readFile(path + "/" + inf + "/text.txt");
                    int rx = Integer.parseInt(si[0]), ry = Integer.parseInt(si[1]);
                    String text = "", hdln = txt[0], noText = "";
                    // The text lines are joined with no separator, so any spacing has to be in the
                    // file itself.
                    for (int i = 1; i < txt.length; i++)
                    {
                        text += txt[i];
                    }
                    // txt now holds notext.txt; its first line is skipped here and is used as the
                    // art key below.
                    txt = readFile(path + "/" + inf + "/notext.txt");
                    for (int i = 1; i < txt.length; i++)
                    {
                        noText += txt[i];
                    }
                    hdln = language.t(hdln);
                    text = language.t(text);
                    noText = language.t(noText);
                    AusbauTool dt = new AusbauTool(ImageStore.getImageSet("dialog"), ImageStore.getImageSet("trade"),
                                                   hdln, text, noText, null, rx, ry, Integer.parseInt(si[2]), Integer.parseInt(si[3]));
                    dt.construct(master);
                    // txt[0] here is the first line of notext.txt, not the headline.
                    dt.setArt(txt[0]);
                    dt.setId(butId + 50);
                    dt.setActive(false);
                    dt.setDialogListener(this);
                    dials.put("" + butId, dt);
                    dialNames.put(inf, "" + butId);
                }

                // Bank
                if (inf.indexOf("bank") > -1)
                {
                    System.out.println("------ Getting Bank: " + inf);
                    String[] si = readFile(path + "/" + inf + "/size.txt");
                    String[] txt = readFile(path + "/" + inf + "/text.txt");
                    int rx = Integer.parseInt(si[0]), ry = Integer.parseInt(si[1]);
                    String text = "", hdln = txt[0], noText = "";
                    for (int i = 1; i < txt.length; i++)
                    {
                        text += txt[i];
                    }
                    txt = readFile(path + "/" + inf + "/notext.txt");
                    // Unlike ausbau, every line of notext.txt, the first one included, goes into
                    // the no-text, and no art key is set.
                    for (int i = 0; i < txt.length; i++)
                    {
                        noText += txt[i];
                    }
                    hdln = language.t(hdln);
                    text = language.t(text);
                    noText = language.t(noText);
                    BankTool dt = new BankTool(hdln, text, noText, null, rx, ry, Integer.parseInt(si[2]), Integer.parseInt(si[3]));
                    dt.construct(master);
                    dt.setId(butId + 50);
                    dt.setActive(false);
                    dt.setDialogListener(this);
                    dials.put("" + butId, dt);
                    dialNames.put(inf, "" + butId);
                }

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached by all non-returning paths, including files that failed to parse.
        if (50+butId>maxButId) {
            maxButId = 50+butId;
        }
    }

    /**
     * Each line of actions.txt must read "key=action"; a line without a second token throws
     * NoSuchElementException out of init. Ids are 1-based line numbers, and action values of two
     * characters or fewer are skipped but still use up their number.
     */
    public void init(String params, TranslateObject tobj)
    {
        path = params;
        language = tobj;

        String[] nams = new String[0];
        try
        {
            nams = ImageStore.getTxtFile(path + "/actions.txt");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // If actions.txt cannot be read, nams stays empty and the room has no actions.
        for (int i = 0; i < nams.length; i++)
        {
            StringTokenizer st = new StringTokenizer(nams[i], "=");
            String key = st.nextToken();
            String act = st.nextToken();
            if (act.length() > 2)
            {
                getAction(i + 1, act);
                actions.put(key, "" + (i + 1));
            }
        }
        // Add all Tools to Toolclass
        Object o;
        // Runs after every action, nested ones included, is built, so each tool in dials is
        // registered with master.to once.
        for (Enumeration e = dials.elements(); e.hasMoreElements(); )
        {
            o = e.nextElement();
            if (o instanceof BaseTool)
            {
                master.to.addTool((BaseTool) o);
            }
        }
    }

    public void stop() {}

    /**
     * Gets Data from Server
     */
    public void getData(int typ, Data dat)
    {
        // Each case reads dat.v by position; a reply for a tool kind that was never requested is
        // ignored.
        switch (typ)
        {
            // Elements: size array, text array and an optional Integer where 1 means translate and
            // any other value means no translation; translation is on when the flag is absent.
            case 898:
                String[] si = (String[]) dat.v.elementAt(0);
                String[] txt = (String[]) dat.v.elementAt(1);
                boolean translate = true;
                if (dat.v.size() > 2)
                {
                    translate = ((Integer) dat.v.elementAt(2)).intValue() == 1;
                }
                master.showTextDialog(si, txt, translate);
                break;
            // The server names an action key; it is pressed with noDo false, so a table action
            // also requests its rows. Unknown keys do nothing.
            case 899:

                String a = (String) dat.v.elementAt(0), w;
                System.out.println("Action uebermittelt !!!!!!!" + a);
                if (a != null)
                {
                    w = (String) actions.get(a);
                    if (w != null)
                    {
                        System.out.println("Got a ACTION !!" + w + ":" + a);
                        buttonPressed(Integer.parseInt(w), false);
                    }
                }
                break;
            case 991:
                if (ausbauReq != null)
                {
                    // Fills the tool last set by buttonPressed and shows it only now, after the
                    // reply.
                    ausbauReq.setToTrade((int[]) dat.v.elementAt(0));
                    ausbauReq.setCanTrade(((Integer) dat.v.elementAt(1)));
                    ausbauReq.setActive(true);
                    master.repaint();
                }
                break;

            case 992:
                if (bankReq != null)
                {
                    bankReq.setRohstoffe((int[]) dat.v.elementAt(0));
                    // The trade time is an optional third element; the trade level is always the
                    // second.
                    if (dat.v.size() > 2) {
                        bankReq.setTradeTime((Integer) dat.v.elementAt(2));
                    }
                    bankReq.setTradeLevel((Integer) dat.v.elementAt(1));
                    bankReq.setActive(true);
                    master.repaint();
                }
                break;
            case 994:
                if (tableReq != null)
                {
                    System.out.println("And open request Recieved table");
                    // The table is hidden while its rows are replaced, then shown and validated.
                    tableReq.setActive(false);
                    tableReq.setVector((Vector) dat.v.elementAt(0));
                    tableReq.setActive(true);
                    tableReq.validate();
                }
                break;

        }
    }

    /**
     * The label is first checked as a sub-list entry; after that, the ausbau and bank answers are
     * handled only while that tool is active.
     */
    public void dialogSelect(String bText)
    {
        if (subDials.get(bText) != null)
        {
            if (openTool != null) {
                openTool.setActive(false);
            }
            buttonPressed(Integer.parseInt((String) subDials.get(bText)), false);
        }

        if (ausbauReq != null && ausbauReq.getActive())
        {
            if (bText.equals("OK")) {
                ausbauReq.setActive(false);
            }
            // "JA" hides the dialog and sends type 992 carrying the ausbau tool's getWhat value.
            if (bText.equals("JA"))
            {
                ausbauReq.setActive(false);
                Data dat = master.makeData(992);
                dat.v.addElement(ausbauReq.getWhat());
                master.sendDataObject(dat);
            }
            if (bText.equals("NEIN")) {
                ausbauReq.setActive(false);
            }
        }
        if (bankReq != null && bankReq.getActive())
        {
            // "JA" hides the dialog and sends type 993 with the wanted and given amounts as
            // Integers.
            if (bText.equals("JA"))
            {
                bankReq.setActive(false);
                Data dat = master.makeData(993);
                dat.v.addElement(new Integer(bankReq.getWanted()));
                dat.v.addElement(new Integer(bankReq.getGive()));
                master.sendDataObject(dat);
            }
            if (bText.equals("NEIN")) {
                bankReq.setActive(false);
            }
        }
    }

    public void setBoard()
    {
        master.repaint();
    }

    public void sendLeaveHouse()
    {
        Data dat = master.makeData(999);
        master.sendDataObject(dat);
    }

    public void sendTeleport(String where)
    {
        Data dat = master.makeData(26);
        dat.v.addElement(where);
        master.sendDataObject(dat);
    }

    public void sendAusbauRequest(String what)
    {
        Data dat = master.makeData(991);
        dat.v.addElement(what);
        master.sendDataObject(dat);
    }

    public void sendBankRequest(String what)
    {
        Data dat = master.makeData(992);
        master.sendDataObject(dat);
    }

    /**
     * Sends the table's art key and Client.appLoader.currentClassName as type 994.
     */
    public void sendTableRequest(String what)
    {
        Data dat = master.makeData(994);
        dat.v.addElement(what);
        dat.v.addElement(Client.appLoader.currentClassName);
        master.sendDataObject(dat);
    }

    /**
     * Same as the single-argument form, with a third element: the parameter array, which
     * subtabSelect fills with the chosen value.
     */
    public void sendTableRequest(String what,String[] param)
    {
        Data dat = master.makeData(994);
        dat.v.addElement(what);
        dat.v.addElement(Client.appLoader.currentClassName);
        dat.v.addElement(param);
        master.sendDataObject(dat);
    }

    public void sendRoomChange(String what)
    {
        Data dat = master.makeData(25);
        dat.v.addElement(what);
        master.sendDataObject(dat);
    }

    /**
     * All five size methods report the client's full top area.
     */
    public Dimension getMaximumSize()
    {
        return new Dimension(master.topWidth, master.topHeight);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(master.topWidth, master.topHeight);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(master.topWidth, master.topHeight);
    }

    public Dimension minimumSize()
    {
        return new Dimension(master.topWidth, master.topHeight);
    }

    public Dimension preferredSize()
    {
        return new Dimension(master.topWidth, master.topHeight);
    }

    /**
     * In the AWT 1.0 event model, returning true marks the drag as handled; down and move return
     * false and pass on.
     */
    public boolean mouseDrag(Event ev, int x, int y)
    {
        return true;
    }

    public boolean mouseDown(Event ev, int x, int y) {
        return false;
    }

    public boolean mouseMove(Event ev, int x, int y) {
        return false;
    }

    /**
     * Looks the name up first as an action text in dialNames, then as a key in actions; if neither
     * matches, Integer.parseInt(null) throws NumberFormatException. noDo is true, so table tools
     * do not request rows.
     */
    public void virtualButtonPressed(String name)
    {
        System.out.println("Button: " + name);
        String wert = (String) dialNames.get(name);
        if (wert != null)
        {
            buttonPressed(Integer.parseInt(wert), true);
        }
        else
        {
            wert = (String) actions.get(name);
            buttonPressed(Integer.parseInt(wert), true);
        }
    }

    public void buttonPressed(BaseTool bt)
    {
        buttonPressed(bt.id, false);
    }

    public void setPassOnListener(PassOnListener pal)
    {
        selectionListener = pal;
    }

    /**
     * String entries are handled and returned at once; tools are dispatched by subtype below.
     */
    public void buttonPressed(int w, boolean noDo)
    {
        String str;
        if (dials.get("" + w) != null && dials.get("" + w) instanceof String)
        {
            str = (String) dials.get("" + w);
            System.out.println("Wert: " + str);
            if (str.endsWith("Board"))
            {
                sendRoomChange(str);
            }
            else if (selectionListener != null)
            {
                selectionListener.selectedAuswahl(str);
            }
            return;
        }
        // An id with no entry gives null, so only openTool and the repaint change.
        BaseTool bt = (BaseTool) dials.get("" + w);

        // Ausbau and bank tools stay hidden here; getData shows them when the reply arrives.
        if (bt instanceof AusbauTool)
        {
            ausbauReq = (AusbauTool) bt;
            sendAusbauRequest(((AusbauTool) bt).getWhat());
        }
        else if (bt instanceof BankTool)
        {
            bankReq = (BankTool) bt;
            // The bank request always passes "stadt".
            sendBankRequest("stadt");
        }
        else if (bt instanceof TableTool)
        {
            tableReq = (TableTool) bt;
            if (!noDo) {
                sendTableRequest(((TableTool) bt).getArt());
            }
        }
        else if (bt != null)
        {
            bt.setActive(true);
        }
        openTool = bt;
        if (bt != null) {
            bt.toFront();
        }
        master.repaint();
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g) {}

    /**
     * tabname is the bracketed name that getAction registered in dialNames, so this finds the sub
     * table's tool and requests its rows filtered by the chosen value werti.
     */
    public void subtabSelect(String tabname, String werti)
    {
        System.err.println("SUBTAB: " + tabname + " - " + werti);
        String wert = (String) dialNames.get(tabname);
        BaseTool bt = (BaseTool) dials.get("" + wert);

        if (bt instanceof TableTool)
        {
            tableReq = (TableTool) bt;
            sendTableRequest(((TableTool) bt).getArt(),new String[]{werti});
        }
        else if (bt != null)
        {
            bt.setActive(true);
        }
        openTool = bt;
        if (bt != null) {
            bt.toFront();
        }
        master.repaint();
    }

}
