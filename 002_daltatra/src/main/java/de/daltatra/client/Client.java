/*
 * Runs a networked board-game portal client as a Swing applet or as a standalone program.
 * construct picks a ClientFactory that builds the concrete panels, tools and dialogs, and init
 * then opens the TCP socket, builds the chat area and input field, reads start parameters and
 * starts the reader thread. Outgoing messages are built with makeData and written by the
 * synchronized sendDataObject; run reads length-prefixed frames and dispatches them by type code
 * to tools, room panels, board panels or a switch of chat, login, sound and window messages. The
 * flags connected, kicked, destroyed and reconnecting decide whether a lost connection leads to
 * ReConnect. Key handling keeps an input history of at most 20 lines and maps function keys to
 * command strings run by executeCommand.
 */
package de.daltatra.client;

import de.Data;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.RoomPanel;
import de.daltatra.client.media.HelpFormatter;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaManager;
import de.daltatra.client.media.MediaStreamReader;
import de.daltatra.client.tools.BaseTool;
import de.daltatra.client.tools.Tools;
import de.daltatra.client.util.CopyPasteProvider;
import de.daltatra.client.util.MenuAction;
import de.daltatra.client.util.tooltips.TooltipTimer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Acts as the applet, the main media consumer and the help formatter, and its run method is the
 * body of the socket reader thread started in startThread.
 */
public class Client extends JApplet
        implements BrowserClient, MediaConsumer, HelpFormatter, Runnable {

    private static final long serialVersionUID = -4717999140435635022L;
    final String CLIENT_VERSION = "$Revision: 1.168 $";

    /**
     * Combines a fixed revision tag with the name the active factory reports for the current
     * standalone or browser mode.
     */
    public String getVersion() {
        return "-- Client $Revision: 1.168 $ ("
                + fac.getName(standAlone) + ")";
    }

    //TEXTE
    static final int TXT_WELCOME = 0;
    static final int TXT_TITLE = 1;
    static final int TXT_NOCONN = 2;
    static final int TXT_CCHATON = 3;
    static final int TXT_CCHATOFF = 4;
    static final int TXT_BTNBACK = 5;
    static final int TXT_BTNGMHLP = 6;
    static final int TXT_LOADING = 7;
    /**
     * NUM_TXTS is the number of strings localInit loads into ausgabetext with prefix "t", so the
     * TXT_ indices above must stay below it.
     */
    static final int NUM_TXTS = 8;
    /**
     * These indices start again at 0 because they address reconnecttext, a separate array of
     * NUM_RCTXTS entries loaded with prefix "r".
     */
    static final int TXT_TRYCONN = 0;
    static final int TXT_RECONN = 1;
    static final int TXT_RCTITLE = 2;
    static final int TXT_RCBTNOK = 3;
    static final int TXT_RCBTNAB = 4;
    static final int TXT_RCLABINT = 5;
    static final int TXT_RCLABRC = 6;
    static final int NUM_RCTXTS = 7;
    static final int NUM_MENUBAR = 1;
    static final int NUM_MENU = 3;
    /**
     * Source of localized strings, images and sound packs; its getName also names the reader
     * thread in startThread.
     */
    protected de.daltatra.client.media.MediaAppender loc;

    /**
     * Filled by localInit from loc and replaced on every language change; static, so every client
     * instance in the JVM sees the same texts.
     */
    public static String[] ausgabetext = null;
    public static String[] reconnecttext = null;
    public static String[] mnubar = null;
    public static String[] mnu = null;
    public static String[][] langInfo = null;
    /**
     * Replaced on every DoConnect; halt closes it and sets it to null.
     */
    Socket sock;
    public OutputStream outStream;
    public InputStream inStream;
    public CollectionPanel colFrame;
    public static Cursor curCursor = null;
    public static Cursor waitCursor;
    public static Cursor handCursor;
    public static Cursor moveUpDownCursor;
    public static Cursor moveLeftRightCursor;
    public static Cursor defaultCursor;
    public static boolean noCursor = false;
    //statische Fenster (brauchen nur einmal erzeugt werden)
    static NewbieFrame newbieFrame = null;
    static NewbieAskFrame newbieAskFrame = null;
    static UserSettingFrame userSettingFrame = null;
    Thread runThread;
    public static TextField input;
    public static BSWTextArea textArea;
    public JPanel top;
    public JPanel chat;
    /**
     * True only while a socket is open and usable; sendDataObject silently drops data when false
     * and run sleeps instead of reading.
     */
    boolean connected = false;
    boolean destroyed = false;
    /**
     * Set on connect and on every send attempt, so it records the time of the last outgoing
     * traffic.
     */
    public long lastMsgTime;
    /**
     * Maps a KeyStroke (F-key plus Shift/Ctrl modifiers) to a command string; filled in initParams
     * and rebound at runtime with Alt plus the key in keyPressed.
     */
    public HashMap fKeyMap = new HashMap();
    public HashMap cfKeyMap = new HashMap();
    /**
     * Input history read by the Up/Down keys; init seeds it with an empty string so
     * actionPerformed can always compare against the last element.
     */
    public Vector textBuffer = new Vector();
    public int bufferCount = 0;
    /**
     * Becomes true once F10 has moved the chat into its own window; correctFrame then leaves out
     * the 150 pixels reserved for the chat.
     */
    boolean chatFenster = false;
    /**
     * Gates the tell, window-front, color and removal messages (types 2 to 5) in run until a login
     * has succeeded.
     */
    boolean succLogin = false;
    /**
     * Passed to localCmd.onLogin so the first successful login can be told apart from logins after
     * a reconnect.
     */
    boolean firstLogin = true;
    /**
     * When non-empty, actionPerformed sends typed lines as a /tell to this name; channler does the
     * same with /gtell when teller is empty.
     */
    public String teller = "";
    public String channler = "";
    public static AppLoader appLoader;
    public static MediaTracker mediaTracker;
    /**
     * Start-parameter credentials; if paramName is set, run logs in automatically instead of
     * opening the Login dialog, and sendLogin overwrites both with the last names used.
     */
    String paramName;
    String paramPwd;
    public Vector propMenu = new Vector();
    public Vector propContextMenu = new Vector();
    public String openTools;
    String myName, myRoom, myGame;
    /**
     * Last channel list received with message type 46; kept so DoRestoreChannels can compare it
     * with the server's list after a reconnect.
     */
    Vector myChannels = new Vector();
    /**
     * One-shot flag: the next type 46 message restores the saved channels and then clears it.
     */
    boolean restoreChannels = false;

    /**
     * Overwritten by message type 22; 12 is only the value before the server sends one.
     */
    public int rang = 12;

    public Sound snd;

    Login login;

    public Tools to;

    /**
     * Loaded by localInit from back.gif and mg32x32.gif and waited for synchronously with the
     * media tracker.
     */
    public Image[] baseImage = new Image[2];

    /**
     * Created lazily by getOffScreenImage and kept for the rest of the session.
     */
    Image offScreenImg = null;
    Graphics offScreenGr = null;

    /**
     * Size of the top board area, used when the paint-mode table has no fixed size and by drawRest
     * and correctFrame.
     */
    public int topWidth = 610, topHeight = 392; // defaults
    public EventDistributor events;
    public TooltipTimer tooltipTimer;
    public CopyPasteProvider cpp;
    public LocalCommand localCmd;
    TranslationFrame tf;

    public ClientFactory fac;
    public ClientLoader clientLoader;

    public MediaManager med;

    protected JLabel messageLabel;

    /**
     * Defaults that DoConnect replaces with the Port and Host parameters when they are present;
     * static, so a change stays for later reconnects.
     */
    static int BSW_PORT = 7670;
    static String HOST_NAME = "game.ludoria.example";

    /**
     * Chooses how DoConnect finds the server: the Host name or dotted address when true, the
     * applet code base host when false.
     */
    public static boolean standAlone = false;
    public boolean edit = false;
    /**
     * kicked blocks ReConnect (set by sendDataObject callers and by type 45 with an empty name);
     * reconnecting keeps a second reconnect thread from starting.
     */
    boolean kicked = false, reconnecting = false;

    /**
     * Current help topic; null makes getHelp derive it again.
     */
    public String help = "base";

    /**
     * When help has been cleared, falls back to "base" and then to the topic of the top panel if
     * that is a ClientPanel.
     */
    public String getHelp() {
        if (help == null) {
            help = "base";
            if (top != null && top instanceof ClientPanel)
                help = ((ClientPanel) top).getHelp();
        }
        return help;
    }

    public void setHelp(String he) {
        setHelp(he, true);
    }

    /**
     * Only a changed topic updates help and asks the tools to refresh, so repeated calls with the
     * same topic cost nothing.
     */
    public void setHelp(String he, boolean refresh) {
        if (!he.equals(help)) {
            help = he;
            to.refreshHelp(refresh);
        }
    }

    /**
     * Builds button lines of the form "Button:<label>:H<topic>": every topic except "base" gets a
     * back button to "base", and a game board panel adds a button for its own help topic; med then
     * turns the lines into the page strings.
     */
    public String[] formatHelpPage(String topic, int index, Vector page) {
        if (!topic.equals("base"))
            page.addElement("Button:" + ausgabetext[TXT_BTNBACK] + ":Hbase");
        if (top != null) {
            // Takes the package of the top panel's class, e.g. a class
            // de.daltatra.client.boards.games.X gives "de.daltatra.client.boards.games", and
            // lower-cases it for the endsWith test.
            String ret = top.getClass().getName();
            ret = ret.substring(0, ret.lastIndexOf('.'));
            ret = ret.toLowerCase();
            if (top instanceof ClientPanel && ret.endsWith("de.daltatra.client.boards.games"))
                page.addElement("Button:" + ausgabetext[TXT_BTNGMHLP]
                        + ":H" + ((ClientPanel) top).getHelp());
        }
        return med.getHelpStrings(page);
    }

    //Raum
    JPanel topPanel;

    public String getRoom() {
        return myRoom;
    }

    public void setRoom(String he) {
        myRoom = he;
    }

    public IconBar icons;
    CityCanvas cityCanv;
    JScrollPane cityAdv;

    /**
     * Only the location id and url reach the city banner; cityName is accepted but not passed on,
     * and nothing happens when the banner was not built.
     */
    public void setLocation(String id, String cityName, String url) {
        if (cityCanv != null)
            cityCanv.setLocation(id, url);
    }

    //Name
    public String getName() {
        return myName;
    }

    /* Doppelbuffer Funktionen */

    public Image createImage(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * The size comes from the top panel's paint mode times two as an index into sizes: mode 1
     * gives 610x392, mode 2 gives 915x588, mode 3 gives 1220x784, and mode 0 finds -1 and uses
     * topWidth and topHeight.
     */
    public Image getOffScreenImage() {
        if (offScreenImg == null) {
            int pm = 0;
            if (top != null && top instanceof ClientPanel)
                pm = ((ClientPanel) top).getPaintMode() * 2;
            int fw = sizes[pm], fh = sizes[pm + 1];
            if (fw == -1) {
                fw = topWidth;
                fh = topHeight;
            }

            GraphicsEnvironment ge = GraphicsEnvironment.
                    getLocalGraphicsEnvironment();
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            // A zero width or height is raised to 1 because createCompatibleImage rejects
            // non-positive sizes.
            if (fw == 0)
                fw = 1;
            if (fh == 0)
                fh = 1;
            offScreenImg = gc.createCompatibleImage(fw, fh,
                    Transparency.TRANSLUCENT);
        }
        return offScreenImg;
    }

    /**
     * Makes sure the image exists before asking it for a Graphics; the result is a new Graphics
     * from the image each call.
     */
    public Graphics getOffScreenGraphics() {
        if (offScreenGr == null) {
            getOffScreenImage();
            offScreenGr = offScreenImg.getGraphics();
        }
        return offScreenImg.getGraphics();
    }

    /**
     * Skips the call when the cursor is unchanged; the first failure sets noCursor, which turns
     * off all further cursor changes.
     */
    public void changeCursor(Cursor c) {
        if (!noCursor && curCursor != c) {
            try {
                setCursor(c);
                curCursor = c;
            } catch (Exception ex) {
                noCursor = true;
            }
        }
    }

    /**
     * Reads start parameters through med: the Menu0, Menu1, ... list up to the first gap, the
     * function-key bindings, login data, chat collection mode and time, date and sound switches,
     * which it applies as local commands.
     */
    public void initParams() {
        int m = 0;

        // The loop stops at the first missing index, so Menu0, Menu1, Menu3 loads only the first
        // two entries.
        while (med.getParameter("Menu" + m) != null) {
            propMenu.addElement(med.getParameter("Menu" + m++));
        }
        // Covers 24 keys but skips i = 9 to 11 (F10 to F12), which keyPressed uses itself;
        // parameter names count from 1, so FKey1 to FKey9 and FKey13 to FKey24 are read.
        for (int i = 0; i < 24; i++) {
            if (i < 9 || i > 11) {
                // Indices below 12 map onto F1 upward and the rest onto F13 upward, e.g. i = 12
                // gives VK_F13 and parameter "FKey13".
                int key = (i < 12 ? KeyEvent.VK_F1 + i : KeyEvent.VK_F13 + (i - 12));

                if (med.getParameter("FKey" + (i + 1)) != null)
                    fKeyMap.put(KeyStroke.getKeyStroke(key, 0), med.getParameter("FKey" + (i + 1)));

                if (med.getParameter("ShiftFKey" + (i + 1)) != null)
                    fKeyMap.put(KeyStroke.getKeyStroke(key,
                            InputEvent.SHIFT_MASK), med.getParameter("ShiftFKey" + (i + 1)));

                if (med.getParameter("CtrlFKey" + (i + 1)) != null)
                    fKeyMap.put(KeyStroke.getKeyStroke(key,
                            InputEvent.CTRL_MASK), med.getParameter("CtrlFKey" + (i + 1)));

                if (med.getParameter("ShiftCtrlFKey" + (i + 1)) != null)
                    fKeyMap.put(KeyStroke.getKeyStroke(key,
                            InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                            med.getParameter("ShiftCtrlFKey" + (i + 1)));

                // The same four combinations with a "C-" prefix go into the separate cfKeyMap.
                if (med.getParameter("C-FKey" + (i + 1)) != null)
                    cfKeyMap.put(KeyStroke.getKeyStroke(key, 0), med.getParameter("C-FKey" + (i + 1)));

                if (med.getParameter("C-ShiftFKey" + (i + 1)) != null)
                    cfKeyMap.put(KeyStroke.getKeyStroke(key,
                            InputEvent.SHIFT_MASK), med.getParameter("C-ShiftFKey" + (i + 1)));

                if (med.getParameter("C-CtrlFKey" + (i + 1)) != null)
                    cfKeyMap.put(KeyStroke.getKeyStroke(key,
                            InputEvent.CTRL_MASK), med.getParameter("C-CtrlFKey" + (i + 1)));

                if (med.getParameter("C-ShiftCtrlFKey" + (i + 1)) != null)
                    cfKeyMap.put(KeyStroke.getKeyStroke(key,
                            InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                            med.getParameter("C-ShiftCtrlFKey" + (i + 1)));
            }
        }

        paramName = med.getParameter("Name");
        paramPwd = med.getParameter("Password");
        openTools = med.getParameter("OpenTools");

        // 0 = aus, 1 = an, 2 = ohne Tells
        colFrame.active = (med.getParameter("CollectChat") != null ? 1 : 0);
        // Any CollectChat value gives mode 1; "off" or "false" turns it back to 0 and "telloff" or
        // "notell" to 2, with surrounding spaces and letter case ignored.
        if (med.getParameter("CollectChat") != null && (med.getParameter("CollectChat").trim().equalsIgnoreCase("off") ||
                med.getParameter("CollectChat").trim().equalsIgnoreCase("false")))
            colFrame.active = 0;
        if (med.getParameter("CollectChat") != null && (med.getParameter("CollectChat").trim().equalsIgnoreCase("telloff") ||
                med.getParameter("CollectChat").trim().equalsIgnoreCase("notell")))
            colFrame.active = 2;

        String cTmp = med.getParameter("Time");
        if (cTmp != null && cTmp.equalsIgnoreCase("on"))
            localCmd.IsForMe("/time on");

        cTmp = med.getParameter("Date");
        if (cTmp != null && cTmp.equalsIgnoreCase("on"))
            localCmd.IsForMe("/date on");

        cTmp = med.getParameter("Sound");
        if (cTmp != null && cTmp.equalsIgnoreCase("off"))
            localCmd.IsForMe("/sound off");

        // Runs last so all sizes are reset to their defaults after the other parameters are
        // applied.
        localCmd.IsForMe("/setsize"); //Alle auf Defaultwert setzen
    }

    /**
     * Compares two channel name lists by string equality: every name in oc missing from nc gets
     * "/leave", then every name in nc missing from oc gets "/channel". Run from type 46 with nc =
     * saved list and oc = server list, saved [a, b] and server [b, c] send "/leave c" and
     * "/channel a".
     */
    public void DoRestoreChannels(Vector nc, Vector oc) {
        System.out.println("DoRestoreChannels(new " + nc + ", old " + oc + ")");
        for (int i = 0; i < oc.size(); i++) {
            String name = (String) oc.elementAt(i);
            boolean leave = true;
            for (int j = 0; j < nc.size(); j++) {
                if (name.equals((String) nc.elementAt(j))) {
                    leave = false;
                    break;
                }
            }
            if (leave)
                sendString("/leave " + name);
        }
        for (int i = 0; i < nc.size(); i++) {
            String name = (String) nc.elementAt(i);
            boolean join = true;
            for (int j = 0; j < oc.size(); j++) {
                if (name.equals((String) oc.elementAt(j))) {
                    join = false;
                    break;
                }
            }
            if (join)
                sendString("/channel " + name);
        }
    }

    /**
     * Starts at most one reconnect thread at a time, and none after destroy or a kick; the thread
     * gets this client as its master.
     */
    public void ReConnect() {
        if (!destroyed && !kicked && !reconnecting) {
            reconnecting = true;
            ReconnectThread t = fac.newReconnectThread();
            t.setName("Reconnect");
            t.master = this;
            t.start();
        }
    }

    /**
     * Opens the socket and streams, then marks the client connected and starts the local no-op
     * timer. Without the PowerTest parameter the do-while runs once; with it, it reconnects and
     * logs in repeatedly with generated names.
     */
    public void DoConnect() {
        String po = med.getParameter("Port");
        if (po != null)
            BSW_PORT = Integer.parseInt(po);
        po = med.getParameter("Host");
        if (po != null)
            HOST_NAME = po;
        try {
            // Closes any earlier socket first; errors while closing are ignored so a dead socket
            // does not stop the new attempt.
            if (sock != null) {
                sock.close();
                sock = null;
            }
        } catch (Exception e) {
        }

        boolean tunnelHttp;
        int c = 0;

        do {
            c++;
            try {
                tunnelHttp = false;
                if (!tunnelHttp) {
                    // In standalone mode the Host value is tried as a four-part dotted address; if
                    // splitting or number parsing fails, the catch resolves it as a host name
                    // instead.
                    if (standAlone) {    //ist HOST_NAME eine IP-Adresse, wird diese direkt verwendet
                        StringTokenizer st = new StringTokenizer(HOST_NAME, ".");
                        byte[] byteAdr = new byte[4];
                        try {
                            byteAdr[0] = (new Integer(st.nextToken())).byteValue();
                            byteAdr[1] = (new Integer(st.nextToken())).byteValue();
                            byteAdr[2] = (new Integer(st.nextToken())).byteValue();
                            byteAdr[3] = (new Integer(st.nextToken())).byteValue();
                        } catch (Throwable t) {
                            sock = new Socket(InetAddress.getByName(HOST_NAME), BSW_PORT);
                        }
                        // sock is still null only when the address parsed, because it was cleared
                        // above; then the host name is tied to the parsed bytes without a name
                        // lookup, falling back to name lookup if that throws.
                        if (sock == null) {
                            try {
                                sock = new Socket(InetAddress.getByAddress(HOST_NAME, byteAdr), BSW_PORT);
                            } catch (Throwable t) {
                                sock = new Socket(InetAddress.getByName(HOST_NAME), BSW_PORT);
                            }
                        }

                    } else
                        sock = new Socket(InetAddress.getByName(med.getCodeBase().getHost()), BSW_PORT);
                    outStream = sock.getOutputStream();
                    inStream = sock.getInputStream();
                } else {
                    System.getProperties().put("http.proxyHost", "www-proxy.t-online.de");
                    System.getProperties().put("http.proxyPort", "80");
                }
                // Reached only when the socket and streams were obtained, so connected never
                // becomes true after a failed attempt.
                connected = true;
                lastMsgTime = System.currentTimeMillis();

                localCmd.StartNoOp();

                if (med.getParameter("PowerTest") != null) {
                    sendLogin("Fkphhsdss" + c, "");
                    sendString("Hallo schoen Euch zu sehen. " + (int) (Math.random() * 60.0));
                    sendString("/room " + (int) (Math.random() * 60.0));
                    sendString("/channel sepp");
                }
            } catch (Exception ex) {
                // Any failure opens the network error window and clears sock; connected stays as
                // it was.
                fac.newNetworkFrame();
                System.out.println("failed!");
                sock = null;
                ex.printStackTrace();
            }
        } while (med.getParameter("PowerTest") != null);

    }

    /**
     * Must run before init: it sets med, registers this object as help formatter and main
     * consumer, chooses the factory from the ClientMod or Client parameter, then lets the client
     * loader initialize.
     */
    public void construct(MediaManager media) {
        med = media;
        med.setHelpFormatter(this);
        med.setMainConsumer(this);
        MediaStreamReader.init(med, standAlone);

        if (med.getParameter("ClientMod", "off").equalsIgnoreCase("on")) {
            initFactory("ClientMod");
        } else {
            initFactory(med.getParameter("Client", ""));
        }
        med.setProgress(35);
        clientLoader.init();
    }

    /**
     * initializes this applet
     */

    public void init() {
        // Cursor creation failing, e.g. without a usable toolkit, only disables cursor changes.
        try {
            waitCursor = new Cursor(Cursor.WAIT_CURSOR);
            handCursor = new Cursor(Cursor.HAND_CURSOR);
            moveUpDownCursor = new Cursor(Cursor.S_RESIZE_CURSOR);
            moveLeftRightCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
            defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
            changeCursor(defaultCursor);
        } catch (Exception ex) {
            noCursor = true;
        }

        // The steps below depend on their order: the connection must exist before firstInit sends
        // and before startThread reads, the collection frame must exist before buildUpBase and
        // initParams use colFrame, and the localized texts must be loaded before buildUpBase shows
        // the welcome line.
        clientLoader.initBase();
        med.setProgress(60);

        DoConnect();
        med.setProgress(65);

        clientLoader.initColFrame();
        med.setProgress(70);

        initSound();

        buildUpBase();
        initParams();

        to = fac.newTools();
        appLoader = fac.newAppLoader();
        med.setProgress(75);

        firstInit();
        startThread();

        // Seeds the history with an empty line; actionPerformed reads textBuffer's last element
        // and would fail on an empty vector.
        textBuffer.addElement(""); //Buffer init
    }

    /**
     * Short names map to full class names ("mod" or "ClientMod", "vamp" or "Vampire", empty or
     * "base"); a name with a dot is used as given. Returns false when the class cannot be made or
     * its loader cannot load.
     */
    public boolean initFactory(String className) {
        if (className.indexOf(".") < 0) {
            if (className.equalsIgnoreCase("ClientMod") || className.equalsIgnoreCase("mod"))
                className = "de.daltatra.client.mod.ClientModFactory";
            else if (className.equalsIgnoreCase("Vampire") || className.equalsIgnoreCase("vamp"))
                className = "de.daltatra.client.vampire.VampireFactory";
            else if (className.length() == 0 || className.equalsIgnoreCase("base"))
                className = "de.daltatra.client.BaseClientFactory";
        }

        try {
            ClientFactory newFac = (ClientFactory) Class.forName(className).newInstance();
            // Asking for the factory class already in use returns true without building a second
            // one.
            if (fac != null && newFac.getClass().equals(fac.getClass()))
                return true;
            newFac.construct(this);
            ClientLoader newLoader = newFac.newClientLoader();
            if (!newLoader.canLoad())
                return false;
            newLoader.load();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the sound object only once; run calls this again after login, so repeated calls are
     * harmless.
     */
    public void initSound() {
        if (snd == null) {
            snd = fac.newSound(); //create new sound (delayed)
            med.setSoundProvider(snd);
            snd.init();
        }
    }

    public void getSoundPack(String soundPackName, String[] soundPack) {
        med.getSoundPack(loc, soundPackName, soundPack);
    }

    public Image getImageLocal(String nation, URL u, String module, String dir, String file) {
        return med.getImageLocal(nation, u, module, dir, file);
    }

    /**
     * run blocks on the socket, so it gets its own thread named after the localization source.
     */
    public void startThread() {
        runThread = new Thread(this);
        runThread.setName(loc.getName());
        runThread.start();  //schaut sich eingehende Meldungen an
    }

    /**
     * Sends message type 2 with room, game, nation, trimmed name and Java version; a missing Room
     * parameter becomes "43" and a missing Game or Name an empty string.
     */
    public void firstInit() {
        String rm = med.getParameter("Room");
        String gm = med.getParameter("Game");

        String name = med.getParameter("Name");
        if (name != null)
            name = name.trim();
        else
            name = "";
        myName = name;

        if (rm == null)
            rm = "43";
        myRoom = rm;
        if (gm == null)
            gm = "";
        myGame = gm;

        Data dat = makeData(2);
        dat.v.addElement(rm);
        dat.v.addElement(gm);
        dat.v.addElement(med.getNation());
        dat.v.addElement(name);
        try {
            dat.v.addElement(System.getProperty("java.version", "0.0"));
        } catch (Exception e) {
        }
        sendDataObject(dat);
        localCmd.onInit(true);
    }

    public void sendScore(int gameId, int score, String gameName) {
        Data dat = makeData(55);
        dat.v.addElement(new Integer(gameId));
        dat.v.addElement(new Integer(score));
        dat.v.addElement(gameName);
        sendDataObject(dat);
    }

    /**
     * The SpvTool and ChannelTool requests put the tool name first, the layout run expects for
     * incoming tool data with type codes of 10000 and up.
     */
    public void sendGamesRequest() {
        Data dat = makeData(20005);
        dat.v.addElement("SpvTool");
        sendDataObject(dat);
    }

    public void sendWhoWants(String spiel) {
        Data dat = makeData(20006);
        dat.v.addElement("SpvTool");
        dat.v.addElement(spiel);
        sendDataObject(dat);
    }

    public void sendChannelRequest() {
        Data dat = makeData(20015);
        dat.v.addElement("ChannelTool");
        sendDataObject(dat);
    }

    public void sendWhoChannel(String chan) {
        Data dat = makeData(20016);
        dat.v.addElement("ChannelTool");
        dat.v.addElement(chan);
        sendDataObject(dat);
    }

    /**
     * Local commands such as "/time on" are handled by localCmd; only text it does not claim is
     * sent as type 1.
     */
    public void sendString(String text) {
        if (!localCmd.IsForMe(text)) {
            Data dat = makeData(1);
            dat.v.addElement(text);
            sendDataObject(dat);
        }
    }

    public void sendMsg(int mode, String text) {
        Data dat = makeData(9);
        dat.v.addElement(new Integer(mode));
        dat.v.addElement(text);
        sendDataObject(dat);
    }

    public void sendLeave() {
        Data dat = makeData(10);
        dat.v.addElement(new Integer(-1));
        dat.v.addElement(new Integer(-1));
        sendDataObject(dat);
    }

    /**
     * Remembers the credentials, then sends type 20 with name, password, factory name, the
     * clientID parameter (default "BSW"), Java version and the hardware address list from getMac.
     */
    public void sendLogin(String nam, String pwd) {
        paramName = nam;
        paramPwd = pwd;
        Data dat = makeData(20);
        dat.v.addElement(nam);
        dat.v.addElement(pwd);
        dat.v.addElement(fac.getName(standAlone));
        dat.v.addElement(med.getParameter("clientID", "BSW"));
        dat.v.addElement(System.getProperty("java.version", "0.0"));
        dat.v.addElement(getMac());
        sendDataObject(dat);
    }

    /**
     * Writes each interface's hardware address as lower-case hex with two digits per byte, skips
     * addresses starting with six zeros and joins the rest with spaces; any error gives an empty
     * string.
     */
    public String getMac() {
        String ret = "";

        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                byte[] dat = (byte[]) null;
                dat = ((NetworkInterface) e.nextElement()).getHardwareAddress();
                if (dat != null) {
                    String ipm = "";
                    for (int i = 0; i < dat.length; i++) {
                        // Adding 0x100 before formatting forces a leading digit that substring(1)
                        // drops, so byte 0x0a becomes "10a" and then "0a".
                        ipm += Integer.toString((dat[i] & 0xff) + 0x100, 16).substring(1);
                    }
                    if (!ipm.startsWith("000000")) {
                        ret += ipm + " ";
                    }
                }
            }
        } catch (Throwable b) {
            return "";
        }
        return ret.trim();
    }

    public void sendPong() {
        Data dat = makeData(23);
        sendDataObject(dat);
    }

    public void sendRefresh() {
        Data dat = makeData(33);
        sendDataObject(dat);
    }

    /**
     * Every outgoing and incoming message is a Data with a type code and a vector v of values.
     */
    public Data makeData(int typ) {
        Data dat = new Data();
        dat.typ = typ;
        return dat;
    }

    /**
     * Synchronized because sends come from the reader thread, the Swing thread and helper threads,
     * and one frame's bytes must not mix with another's.
     */
    public synchronized void sendDataObject(Data dat) {
        boolean rc = false;

        // Logging and the timestamp happen even when disconnected, before the early return drops
        // the data.
        localCmd.sendDebug("OUT", dat);
        lastMsgTime = System.currentTimeMillis();
        if (!connected)
            return;

        try {
            // Serializes the vector into v.b with the type; only the first bc bytes form the
            // frame.
            dat.v.makeData(dat.typ);
            outStream.write(dat.v.b, 0, dat.v.bc);
            outStream.flush();
        } catch (IOException ex) {
            output(ausgabetext[TXT_NOCONN]);
            rc = true;
        }

        // A write error marks the connection lost, prints the no-connection text, closes both
        // streams and starts a reconnect unless the client was kicked.
        if (rc) {
            try {
                connected = false;
                inStream.close();
                outStream.close();
                if (!kicked)
                    ReConnect();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null when the factory or createNew throws; buildUpBase uses the result without a
     * null check.
     */
    public static BSWTextArea createTextArea(Client cl, String t, int x, int y) {
        BSWTextArea co = null;

        try {
            co = cl.fac.newBSWTextArea();
            co.createNew(cl, t, x, y);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return co;
    }

    public String getConsumerName() {
        return "Client";
    }

    /**
     * Reloads texts only when loc reports a new language, but always informs the other media
     * consumers and repaints.
     */
    public void languageChanged() {
        if (loc.chooseLanguage()) {
            loc.setGlobalDir("");
            localInit();
        }
        med.sendLanguageChanged();
        repaint();
    }

    /**
     * Loads the text arrays by prefix, rebuilds the menu, then blocks until both base images have
     * loaded or failed.
     */
    protected boolean localInit() {

        try {
            ausgabetext = loc.getStringsLocal("t", NUM_TXTS);
            reconnecttext = loc.getStringsLocal("r", NUM_RCTXTS);
            mnubar = loc.getStringsLocal("m", NUM_MENUBAR);
            mnu = loc.getStringsLocal("m0.", NUM_MENU);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Falls back to a built-in German welcome line when the localized string is missing.
        if (ausgabetext[TXT_WELCOME] == null)
            ausgabetext[TXT_WELCOME] = "-- Willkommen in der 'Ludoria' dem Online Portal für Brettspiele. --";
        reloadMenu();

        mediaTracker = fac.newMediaTracker();
        baseImage[0] = loc.getImageLocal("back.gif");
        mediaTracker.addImage(baseImage[0], 0);
        baseImage[1] = loc.getImageLocal("mg32x32.gif");
        mediaTracker.addImage(baseImage[1], 0);
        // checkID with true starts loading the images of group 0, and waitForID blocks until they
        // are done; an interrupt is ignored.
        mediaTracker.checkID(0, true); // synchrones laden
        try {
            mediaTracker.waitForID(0);
        } catch (Exception e) {
        }
        return true;
    }

    protected void reloadMenu() {
    }

    /**
     * Builds the top panel with optional icon bar and city banner, the chat text area and the
     * input field, applying color and font parameters.
     */
    public void buildUpBase() {
        //Header
        topPanel = fac.newPanelTop();
        topPanel.setLayout(fac.newLayoutTop());

        //Chat-Category
        setBackground(Color.lightGray);

        textArea = createTextArea(this, "\n" + ausgabetext[TXT_WELCOME] + "\n", 70, 17);

        // Colors are hex RGB strings, e.g. bgCol "ff0000" gives red; a value that is not hex
        // throws NumberFormatException here.
        if (med.getParameter("bgCol") != null)
            textArea.setBackground(new Color(Integer.parseInt(med.getParameter("bgCol").trim(), 16)));
        if (med.getParameter("foCol") != null)
            textArea.setForeground(new Color(Integer.parseInt(med.getParameter("foCol").trim(), 16)));
        int size = 12;
        String name = "Helvetica";
        // Defaults are 12 point Helvetica, but the font is set only when foSize or foType is
        // given.
        if (med.getParameter("foSize") != null)
            size = Integer.parseInt(med.getParameter("foSize"));
        if (med.getParameter("foType") != null)
            name = med.getParameter("foType").trim();
        if (med.getParameter("foSize") != null || med.getParameter("foType") != null)
            textArea.setFont(new Font(name, Font.PLAIN, size));

        textArea.setEditable(false);
        //Eingabefeld

        colFrame.initInputField(input = fac.newTextField("", 70));

        if (med.getParameter("inpbgCol") != null)
            input.setBackground(new Color(Integer.parseInt(med.getParameter("inpbgCol").trim(), 16)));
        if (med.getParameter("inpfoCol") != null)
            input.setForeground(new Color(Integer.parseInt(med.getParameter("inpfoCol").trim(), 16)));

        // The chat text area and input field are already built, so createChat below can place
        // them.
        getContentPane().setLayout(fac.newLayoutClient());

        // The icon bar is on unless IconBar is exactly "off"; the city banner is off unless
        // CityBanner is given and not "off", and sits West only for the exact value "West".
        if (med.getParameter("IconBar") == null || !(med.getParameter("IconBar").equals("off"))) {
            icons = fac.newIconBar();
            topPanel.add(icons, "North");
        }

        if (med.getParameter("CityBanner") != null && !(med.getParameter("CityBanner").equals("off"))) {
            cityCanv = fac.newCityCanvas();
            cityCanv.setSize(48, 48);

            topPanel.add(cityCanv, (med.getParameter("CityBanner").equals("West") ? "West" : "East"));
        }

        getContentPane().add(topPanel, "North");

        // The chat panel is created even with NoChat; that parameter only keeps colFrame out of
        // the content pane.
        chat = clientLoader.createChat((JComponent) textArea, input);
        chat.invalidate();
        // With NoChat present the collection frame is never added to the center area.
        if (med.getParameter("NoChat") == null) {
            getContentPane().add(colFrame, "Center");
        }

        // Each sound switch changes its default only when given, and any value other than "off"
        // turns it on.
        if (med.getParameter("TellMsgSound") != null)
            colFrame.tellSound = !med.getParameter("TellMsgSound").equalsIgnoreCase("off");
        if (med.getParameter("ChanMsgSound") != null)
            colFrame.chanTellSound = !med.getParameter("ChanMsgSound").equalsIgnoreCase("off");
        if (med.getParameter("MainMsgSound") != null)
            colFrame.mainTellSound = !med.getParameter("MainMsgSound").equalsIgnoreCase("off");
    }

    /**
     * Scale factors with 255 meaning 1:1; see convert and convertBack.
     */
    public int picFactor = 255, hqPicFactor = 255;
    int easySleep = 0;
    String easyRule = "";

    /**
     * Width and height pairs per paint mode, read by getOffScreenImage at index mode * 2; -1 means
     * use topWidth and topHeight.
     */
    public static int[] sizes = {-1, -1, 610, 392, 915, 588, 1220, 784};

    /**
     * Resizes only a JFrame parent: 48 plus topWidth plus the side insets wide, and topHeight plus
     * the top and bottom insets, 150 for the embedded chat, the icon bar and the visible menu bar
     * high. With topWidth 610 and 4 pixel side insets the width is 666.
     */
    public void correctFrame() {
        Container parent = localCmd.getParentFrame();
        if (parent instanceof JFrame) {
            Insets f = ((JFrame) parent).getInsets();

            // Stays 0 without a menu bar or with a hidden one.
            int menuHeight = 0;
            if (parent instanceof JFrame) {
                JMenuBar mb = ((JFrame) parent).getJMenuBar();
                menuHeight = (mb != null && mb.isVisible() ? mb.getHeight() : 0);
            }

            ((JFrame) parent).setSize(48 + topWidth + f.left + f.right,
                    topHeight + f.bottom + f.top + (chatFenster ? 0 : 150) + (icons != null ? icons.getHeight() : 0) + menuHeight);
            ((JFrame) parent).invalidate();
        }
    }

    public void repaint(long time, int x, int y, int width, int height) {
        super.repaint(time, x, y, width, height);
        getContentPane().repaint();
    }

    /**
     * Maps board coordinates back to screen scale; with picFactor 170, convertBack(150) = 150 *
     * 170 / 255 = 100, the inverse of convert(100) = 100 * 255 / 170 = 150. Integer division
     * rounds down both ways.
     */
    public int convertBack(int coor) {
        return coor * picFactor / 255;
    }

    public int convert(int coor) {
        return coor * 255 / picFactor;
    }

    /**
     * Like convert but with the separate factor for high-quality pictures.
     */
    public int convertHQ(int coor) {
        return coor * 255 / hqPicFactor;
    }

    /**
     * Scales the off-screen image into the top area, draws two inset bevel frames one pixel apart
     * and paints any tooltip last so it lies on top.
     */
    public void drawRest(Graphics targetG) {
        targetG.drawImage(getOffScreenImage(), 0, 0, topWidth, topHeight, this);
        targetG.setColor(Color.gray.brighter());
        targetG.draw3DRect(0, 0, topWidth - 1, topHeight - 1, false);
        targetG.setColor(Color.gray);
        targetG.draw3DRect(1, 1, topWidth - 3, topHeight - 3, false);
        tooltipTimer.paintTooltip(top, targetG);
    }

    /**
     * The client counts as ready once a top panel has been set.
     */
    public boolean ready() {
        if (top != null)
            return true;
        return false;
    }

    public void start() {
    }

    /**
     * First logs in with start parameters or opens the Login dialog, then loops forever: read one
     * frame, hand it on by type, and poll once per second while disconnected.
     */
    public void run() {
        if (connected) {
            if (paramName != null) {
                sendLogin(paramName, paramPwd);
                succLogin = true;
            } else {
                login = fac.newLogin();

            }
            initSound();
        }

        Data dat;
        int len, got = 0, answer;
        boolean compressed = false;

        while (true) {
            dat = makeData(0);

            // A frame starts with three big-endian length bytes that count the header too; bytes
            // 00 00 10 give len 16, so 13 more bytes follow.
            if (connected) {
                try {
                    compressed = false;
                    dat.v.b[0] = (byte) inStream.read();
                    int b = (int) dat.v.b[0];
                    dat.v.b[1] = (byte) inStream.read();
                    dat.v.b[2] = (byte) inStream.read();
                    // 3 Byte Laenge, 0xFFFFFF bedeutet Verbindungsende
                    len = (((int) dat.v.b[0]) & 0xff) << 16 | (((int) dat.v.b[1]) & 0xff) << 8 | ((int) dat.v.b[2] & 0xff);
                    // 0xFFFFFF signals that the server ends the connection, so halt runs with
                    // connected already false and therefore takes its reconnect path.
                    if (len != 0xFFFFFF) {
                        got = 0;
                        dat.v.bc = 3;
                        // Room for the header and body; the loop below reads until len - 3 body
                        // bytes have arrived, since one read may return fewer.
                        dat.v.ensureCapacity(len + 3);
                        while (got < len - 3) {
                            int n = inStream.read(dat.v.b, 3 + got, len - 3 - got);
                            if (n < 0)
                                throw new IOException("Connection closed");
                            got += n;
                        }
                        dat.v.bc = len;

                        if (compressed) {
                            dat.v.b = dat.v.decompress();
                            System.err.println("Len rec=" + (dat.v.b.length - 3));
                            dat.v.bc = dat.v.b.length - 3;
                        }
                        // Decodes the values into dat.v and returns the type code; when reading
                        // failed the code stays 0, which no branch below handles.
                        dat.typ = dat.v.toVector();
                    } else {
                        output(ausgabetext[TXT_NOCONN]);
                        connected = false;
                        halt();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    output(ausgabetext[TXT_NOCONN]);
                    connected = false;
                    halt();
                }
                try {
                    answer = dat.typ;
                    localCmd.sendDebug("IN", dat);
                    // Codes from 10000 up are tool data: 10100 to 10199 go to the translation
                    // frame, the rest carry the target tool name as first element, which is
                    // removed before delivery.
                    if (answer >= 10000) {    //Tool data
                        if (answer >= 10100 && answer < 10200) {
                            tf.getData(answer, dat.v);
                            continue;
                        }

                        final String clName = (String) dat.v.elementAt(0);
                        dat.v.removeElementAt(0);
                        if (clName == null) {
                            System.err.println("Got null tool message");
                            continue;
                        }
                        if (clName.equals("Tools")) {
                            to.getData(answer, dat);
                            continue;
                        }
                        // A user tool gets the data first on the reader thread, then again through
                        // getDataThreadSave on the Swing thread; invokeAndWait blocks the reader
                        // until the Swing call returns.
                        final BaseTool cP = to.getUserTool(clName);
                        if (cP != null) {
                            cP.getData(answer, dat);
                            final int answerF = answer;
                            final Data datF = dat;
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    cP.getDataThreadSave(answerF, datF);
                                }
                            });
                        }
                        continue;
                    }

                    //cut Vector to let answer be VERY compact
                    if (answer == 110 && ((String) dat.v.elementAt(0)).equals("TerrainView")) {
                        // Removes the TerrainView tag and turns type 110 into 11, which falls
                        // below 100 and reaches case 11 in the switch, starting CityView.
                        dat.v.removeElementAt(0);
                        answer = 11;
                    }
                    if (answer >= 100) {    //Room data

                        // Codes from 5000 up address a room named by the first element; a multiple
                        // of 100 starts the room (5100), any other code (5101) goes to the room's
                        // panel.
                        if (answer >= 5000) {
                            String rmName = (String) dat.v.elementAt(0);
                            dat.v.removeElementAt(0);
                            RoomPanel rP = appLoader.getRoomPanel(rmName);
                            if (answer % 100 == 0) {
                                appLoader.startRoom(rmName, dat);
                                continue;
                            } else {
                                rP.getData(answer, dat);
                                continue;
                            }
                        } else {
                            String clName = (String) dat.v.elementAt(0);
                            dat.v.removeElementAt(0);
                            ClientPanel cP = appLoader.getClientPanel(clName);
                            // Codes 100 to 4799 are board data, also passed to BaseBoard's
                            // thread-save handler; 4800 to 4999 are timer data for the same panel.
                            if (answer < 4800) {
                                cP.getData(answer, dat);
                                if (cP instanceof BaseBoard) {
                                    ((BaseBoard) cP).callgetDataThreadSave(answer, dat);
                                }
                            } else {
                                cP.getTimerData(answer, dat);
                            }
                            continue;
                        }
                    }

                    // Codes below 100 are general messages; a code with no case here is dropped.
                    switch (answer) {
                        case 1:
                            String response = (String) dat.v.elementAt(0);
                            output(response);
                            cursorToLastLine(textArea);
                            colFrame.gotMainAnswer();
                            break;
                        case 2:
                            if (succLogin) {
                                String tellResponse = (String) dat.v.elementAt(0);
                                String from = (String) dat.v.elementAt(1);
                                String ort = (String) dat.v.elementAt(2);
                                // A tell from the channel that is currently the chat target ("#"
                                // plus channler) goes to the main text area; all others go to the
                                // collection frame.
                                if (ort != null && channler != null && ort.equals("#" + channler)) {
                                    output(tellResponse);
                                    cursorToLastLine(textArea);
                                } else
                                    colFrame.gotAnswer(ort, from, tellResponse);
                            }
                            break;
                        case 3:
                            if (succLogin) {
                                String from = (String) dat.v.elementAt(0);
                                String ort = (String) dat.v.elementAt(1);
                                colFrame.toFront(ort, from);
                            }
                            break;
                        case 4:
                            if (succLogin) {
                                String from = (String) dat.v.elementAt(0);
                                String ort = (String) dat.v.elementAt(1);
                                int[] colo = (int[]) dat.v.elementAt(2);
                                colFrame.setColor(ort, from, colo);
                            }
                            break;
                        case 5:
                            if (succLogin) {
                                String nam = (String) dat.v.elementAt(0);
                                colFrame.removeTotal(nam);
                                colFrame.setActive(0);
                            }
                            break;
                        // new files
                        case 9:
                            String fname = (String) dat.v.elementAt(0);
                            getChecksum(fname);
                            break;
                        case 10:
                            appLoader.startRoom("PictureRoomDisplay",dat);
                            break;
                        case 11:
                            appLoader.startRoom("CityView", dat);
                            break;
                        case 12:
                            appLoader.getRoomPanel("CityView").getData(1, dat);
                            break;
                        case 18:
                            initSound();
                            String soundPackName = (String) dat.v.elementAt(0);
                            String[] soundPack = (String[]) dat.v.elementAt(1);
                            med.getSoundPack(loc, soundPackName, soundPack);
                            break;
                        case 19:
                            // Numbers below 1000 play a built-in sound; from 1000 up, snr - 1000
                            // is the index into the named sound pack, e.g. 1003 plays entry 3.
                            // Nothing plays without a sound object or while med reports sound off.
                            int snr = ((Integer) dat.v.elementAt(0)).intValue();
                            if (snd != null && med.hasSound()) {
                                if (snr < 1000) {
                                    snd.play(snr);
                                } else if (snr >= 1000) {
                                    String sndPckName = (String) dat.v.elementAt(1);
                                    System.err.println("Playing soundpack: " + sndPckName);
                                    med.playSound(sndPckName, (snr - 1000));
                                }
                            }

                            break;
                        case 20:
                            // A reply longer than one character is an error or info text for the
                            // Login dialog; a shorter one means success and closes the dialog.
                            // onLogin runs after every success, also for automatic logins where
                            // login is null.
                            String logAnsw = (String) dat.v.elementAt(0);
                            if (logAnsw.length() > 1) {
                                if (login != null) {
                                    login.infoLbl.setText(logAnsw);
                                    login.repaint();
                                }
                            } else {
                                if (login != null) {
                                    login.dispose();
                                    succLogin = true;
                                    initSound();
                                }
                            }
                            if (succLogin) {
                                localCmd.onLogin(firstLogin);
                                firstLogin = false;
                            }
                            break;
                        case 21:
                            // Value 1 opens the newbie frame, 2 the ask frame, 3 marks that no
                            // tutor is active and 4 closes the newbie frame.
                            int newbieVal = ((Integer) dat.v.elementAt(0)).intValue();
                            if (newbieVal == 1)
                                newbieFrame = fac.newNewbieFrame();
                            if (newbieVal == 2)
                                newbieAskFrame = fac.newNewbieAskFrame();
                            if (newbieVal == 3 && newbieFrame != null) {
                                newbieFrame.noTutorActive = true;
                                newbieFrame.repaint();
                            }
                            if (newbieVal == 4 && newbieFrame != null)
                                newbieFrame.dispose();
                            break;
                        case 22:
                            rang = ((Integer) dat.v.elementAt(0)).intValue();
                            break;
                        // Type 23 is answered with type 23 through sendPong; type 25 is answered
                        // with an empty type 24.
                        case 23:
                            sendPong();
                            break;
                        case 25: {
                            sendDataObject(makeData(24));
                            break;
                        }
                        case 28:
                            setLocation((String) dat.v.elementAt(0),
                                    (String) dat.v.elementAt(1), (String) dat.v.elementAt(2));
                            break;
                        case 29:
                            executeCommand((String) dat.v.elementAt(0));
                            break;

                        case 30:
                            setHelp((String) dat.v.elementAt(0));
                            break;
                        case 40:
                            if (tf == null)
                                tf = fac.newTranslationFrame(dat.v);
                            break;
                        case 44:
                            langInfo = (String[][]) dat.v.elementAt(0);
                            break;
                        // Sets nation and phrases, then name, room and game; an empty name marks
                        // the client as kicked, which stops ReConnect.
                        case 45:
                            med.setNation((String) dat.v.elementAt(0), false);
                            med.setPhrases((Hashtable) dat.v.elementAt(4));
                            if (dat.v.size() >= 4) {
                                myName = (String) dat.v.elementAt(1);
                                myRoom = (String) dat.v.elementAt(2);
                                myGame = (String) dat.v.elementAt(3);
                                kicked = (myName.length() == 0);
                            }
                            break;
                        case 46:
                            // After a reconnect the saved list is compared with the server's list
                            // in element 0, and the server's list becomes the saved one in every
                            // case.
                            if (restoreChannels) {
                                restoreChannels = false;
                                DoRestoreChannels(myChannels, (Vector) dat.v.elementAt(0));
                            }
                            myChannels = (Vector) dat.v.elementAt(0);
                            break;
                        case 90:
                            String reqName = (String) dat.v.elementAt(0);
                            fac.newRequestFrame(snd, reqName);
                            break;

                        case 93:
                            easyRule = (String) dat.v.elementAt(0);
                            easySleep = 0;
                            if (dat.v.size() > 1)
                                easySleep = ((Integer) dat.v.elementAt(1)).intValue();
                            // The helper thread reads easyRule and easySleep when it wakes,
                            // easySleep seconds later, so a newer type 93 message before then
                            // changes what it shows.
                            Runnable r = new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(easySleep * 1000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    new QuickStartFrame(Client.this, easyRule);
                                }
                            };
                            new Thread(r).start();
                            break;
                        case 94:
                            String gameS = (String) dat.v.elementAt(0);
                            appLoader.startGame(gameS, (String) dat.v.elementAt(1));
                            break;
                        case 96:
                            PresentFrame pf = fac.newPresentFrame();
                            String[] infoPF = (String[]) dat.v.elementAt(0);
                            pf.setInfo(infoPF);
                            break;
                        case 97:
                            try {
                                showDocument(new URL((String) dat.v.elementAt(0)), "javazza");
                            } catch (Exception e) {
                            }
                            break;

                        case 98: {
                            String pg = (String) dat.v.elementAt(0);
                            try {
                                showDocument(new URL(pg), "Document");
                            } catch (Exception e) {
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // connected
            else {
                // While disconnected the loop polls once a second until a reconnect sets connected
                // again.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        } // while
    }

    public void output(String text) {
        localCmd.output(textArea, text);
    }

    public void stop() {
        System.out.println("stooop");
    }

    /**
     * destroyed is set before halt so the reconnect path in halt refuses to start.
     */
    public void destroy() {
        destroyed = true;
        halt();
    }

    /**
     * Connected: sends an empty type 0 frame, closes the socket and login dialog and stops the
     * reader thread. Not connected: tries ReConnect instead. Errors are swallowed.
     */
    public void halt() {
        try {
            if (connected) {
                Data dat = makeData(0);
                sendDataObject(dat);
                if (sock != null)
                    sock.close();
                if (runThread != null) {
                    if (login != null)
                        login.close();
                    if (runThread != null)
                        runThread.stop();
                    sock = null;
                    runThread = null;
                }
            } else {
                ReConnect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shift+Down moves the collection selection for any component; the other keys act only in the
     * input field, and keys still unconsumed go to MenuAction.fireAll.
     */
    public void keyPressed(KeyEvent e) {
        int k = e.getKeyCode();
        if (k == KeyEvent.VK_DOWN && !e.isConsumed() && e.isShiftDown()) {
            colFrame.moveColSelDown();
            e.consume();
        }
        if (e.isControlDown() && !e.isConsumed() && k == KeyEvent.VK_F12) {
            System.out.println("Screenie");
            int c = 0;
            boolean found = false;
            File fi = null;
            try {
                while (!found) {
                    fi = new File("Screenshot" + c + ".jpg");
                    if (!fi.exists())
                        found = true;
                    c++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // F11 cycles the collection mode 0, 1, 2 and back to 0, printing the off text only for 0.
        if (e.getComponent() == input) {
            if (k == KeyEvent.VK_F11 && !e.isConsumed()) {
                colFrame.active++;
                colFrame.active %= 3;
                output(ausgabetext[(colFrame.active == 0 ? TXT_CCHATOFF : TXT_CCHATON)]);
                e.consume();
            }
            // F10 detaches the chat into its own window once, then resizes the frame without the
            // embedded chat height.
            if (k == KeyEvent.VK_F10 && !e.isConsumed()) {
                if (!chatFenster) {
                    remove(colFrame);
                    fac.newChatFenster();
                    input.requestFocus();
                }
                chatFenster = true;
                e.consume();
                correctFrame();
            }
            if (k == KeyEvent.VK_ESCAPE && e.isShiftDown() && !e.isConsumed()) {
                textArea.setText("");
                e.consume();
            }
            if (k == KeyEvent.VK_UP && !e.isConsumed()) {
                if (e.isShiftDown()) {
                    colFrame.moveColSelUp();
                } else {
                    // Up steps back through the history and stops at index 0, the seeded empty
                    // line.
                    if (--bufferCount < 0)
                        bufferCount = 0;
                    String text = (String) textBuffer.elementAt(bufferCount);
                    input.setText(text);
                    input.setCaretPosition(text.length());
                }
                e.consume();
            }
            if (k == KeyEvent.VK_DOWN && !e.isConsumed()) {
                if (e.isShiftDown()) {
                    colFrame.moveColSelDown();
                } else {
                    String text = "";
                    // Down past the last entry leaves bufferCount at size and clears the input.
                    // With ["", "a", "b"] and count 3: Up shows "b", Up "a", Down "b", Down
                    // clears.
                    if (++bufferCount >= textBuffer.size())
                        bufferCount = textBuffer.size();
                    else
                        text = (String) textBuffer.elementAt(bufferCount);
                    input.setText(text);
                    input.setCaretPosition(text.length());
                }
                e.consume();
            }
            // F1 to F9 and F13 to F24 run their bindings; F10 to F12 are handled above.
            if (!e.isConsumed() &&
                    ((k >= KeyEvent.VK_F1 && k <= KeyEvent.VK_F9) ||
                            (k >= KeyEvent.VK_F13 && k <= KeyEvent.VK_F24))) {
                boolean altDown = e.isAltDown();
                // Alt is masked out so Alt+F2 rebinds the same entry that plain F2 runs.
                KeyStroke ks = KeyStroke.getKeyStroke(k, e.getModifiers() & (~InputEvent.ALT_MASK));
                if (!altDown) {
                    String cmd = (String) fKeyMap.get(ks);
                    if (cmd != null) {
                        // A binding may hold several commands separated by "°", each run in order
                        // by executeCommand.
                        StringTokenizer stFK = new StringTokenizer(cmd, "°");
                        while (stFK.hasMoreTokens()) {
                            executeCommand(stFK.nextToken());
                        }
                    }
                } else {
                    // mit Alt wird die Taste neu belegt
                    String select = input.getSelectedText();
                    // Selected text is stored with "-" so executeCommand later inserts it;
                    // otherwise the whole input is stored with "+" so it replaces the input.
                    if (select.length() >= 1)
                        fKeyMap.put(ks, "-" + select);
                    else
                        fKeyMap.put(ks, "+" + input.getText());
                }
                e.consume();
            }
        }
        if (!e.isConsumed())
            MenuAction.fireAll(e);
    }

    /**
     * Handles the named window, fix and quit commands, opens http and https links, runs Tool
     * commands, and otherwise treats the first character as a mode for the input field.
     */
    public void executeCommand(String cmd) {
        if (cmd.equals("WindowUserSetting")) {
            if (userSettingFrame == null) {
                userSettingFrame = fac.newUserSettingFrame();
            } else {
                userSettingFrame.show();
            }
            return;
        }
        if (cmd.equals("TotalFix")) {
            if (this instanceof SelfClient)
                ((SelfClient) this).fix();
            return;
        }
        if (cmd.startsWith("http://") || cmd.startsWith("https://")) {
            try {
                showDocument(new URL(cmd), "help");
            } catch (Exception e) {
            }
            return;
        }
        if (cmd.equals("TotalQuit")) {
            System.exit(0);
        }
        // "ToolOpenX", "ToolCloseX" and "ToolToggleX" pass X to the tool manager; the command must
        // be longer than five characters.
        if (cmd != null && cmd.length() > 5 && cmd.startsWith("Tool")) {
            cmd = cmd.substring(4);
            if (cmd.startsWith("Open"))
                to.openTool(cmd.substring(4));
            if (cmd.startsWith("Close"))
                to.closeTool(cmd.substring(5));
            if (cmd.startsWith("Toggle"))
                to.toggleTool(cmd.substring(6));
            return;
        }
        // "*" sendet, "+" ersetzt die Eingabe, sonst wird eingefuegt
        int type = 0;
        // Strings longer than one character lose their first character: "*" sends, "+" replaces,
        // anything else (such as "-") inserts. A one-character command keeps it and is inserted.
        if (cmd != null && cmd.length() > 1) {
            type = cmd.startsWith("*") ? 2 : (cmd.startsWith("+") ? 1 : 0);
            cmd = cmd.substring(1);
        }
        // Inserts at the selection start, so "-hi" with the caret after "ab" gives "abhi" with the
        // caret at the end.
        if (type == 0) {
            int p = input.getSelectionStart();
            String doS = input.getText();
            doS = doS.substring(0, p) + cmd + doS.substring(p);
            input.setText(doS);
            cursorToEnd(input);
        } else if (type == 1) {
            if (cmd != null) {
                input.setText(cmd);
                cursorToEnd(input);
            }
        } else if (cmd != null)
            sendString(cmd);
    }

    public void actionPerformed(ActionEvent e) {
        if (input.getText().length() > 0) {
            if (login == null || !login.isVisible()) {
                // Repeats of the last history line are not stored, the oldest entry goes beyond
                // 20, and bufferCount points one past the end so the next Up shows the newest
                // line.
                if (!input.getText().equals(textBuffer.elementAt(textBuffer.size() - 1)))
                    textBuffer.addElement(input.getText());
                if (textBuffer.size() > 20)
                    textBuffer.removeElementAt(0);
                bufferCount = textBuffer.size();
                // A private tell target has priority over a channel target; without either the
                // line goes through sendString and may be a local command.
                if (teller.length() > 0)
                    sendString("/tell " + teller + " " + input.getText());
                else if (channler != null && channler.length() > 0)
                    sendString("/gtell " + channler + " " + input.getText());
                else
                    sendString(input.getText());
                input.setText("");
            }
        }
    }

    /**
     * This method shows the given website document in a popup browser dialog window with the given name
     */
    public void showDocument(String u, String frame) {
        try {
            showDocument(new URL(u), frame);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the URL through the applet context in the named browser window or frame.
     */
    public void showDocument(URL u, String frame) {
        med.getAppletContext().showDocument(u, frame);
    }

    /**
     * Answers every checksum request with a fixed admin message instead of a checksum.
     */
    public void getChecksum(String fname) {
        sendString("<ADM> browser client, can't compute checksum.\n");
    }

    /**
     * Puts the caret at the start of the last line, right after the last newline, or at 0 without
     * one.
     */
    public void cursorToLastLine(BSWTextArea text) {
        if (text instanceof TextArea) {
            positionCursor((TextArea) text, ((TextArea) text).getText().lastIndexOf('\n') + 1);
        }
    }

    public void cursorToEnd(TextComponent text) {
        positionCursor(text, text.getText().length());
    }

    /**
     * Moves the caret only on a displayable component; if that throws a RuntimeException, an empty
     * selection at pos is used instead.
     */
    void positionCursor(TextComponent text, int pos) {
        try {
            if (text.isDisplayable()) {
                text.setCaretPosition(pos);
            }
        }
        catch (RuntimeException e) {
            // falls das Peer zum zerstoert wird. Fehlermeldung unterdruecken.
            text.select(pos, pos);
        }
    }

    public void setLoadingMessage() {
        setMessage(ausgabetext[TXT_LOADING]);
    }

    /**
     * Creates the label at (60, 60) in the popup layer on first use; a null or empty text hides it
     * through clearMessage.
     */
    public void setMessage(String text) {
        if (messageLabel == null) {
            messageLabel = fac.newMessageLabel();
            messageLabel.setLocation(60, 60);
            getLayeredPane().add(messageLabel, JLayeredPane.POPUP_LAYER);
        }
        if (text == null || text.length() == 0) {
            clearMessage();
        } else {
            messageLabel.setText(text);
            messageLabel.setSize(messageLabel.getPreferredSize());
            messageLabel.setVisible(true);
        }
    }

    public void clearMessage() {
        if (messageLabel != null) {
            messageLabel.setText("");
            messageLabel.setVisible(false);
        }
    }

}
