/*
 * Connects a board-game client to a game server, either over a socket or over in-process pipes to
 * a local server thread, then sends typed Data messages and routes the incoming ones to the chat,
 * trade, message and table tools or to the loaded board panel. init opens the connection, builds
 * the tools and starts run on its own thread. run starts the heartbeat, sends the login and spawns
 * a ClientReceiver, which reads length-prefixed frames into the shared stapel queue; run takes
 * frames off that queue and handles them until connected turns false. The static master points at
 * the live instance for static helpers, and painting first draws the board into one off-screen
 * image and then draws the tools over it.
 */
package de.daltatra.client.base;

import de.Data;
import de.Settings;
import de.daltatra.client.board.BaseRoomBoard;
import de.daltatra.client.board.TileBoard;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DbResultListener;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.games.boards.BaseGameBoard;
import de.daltatra.client.tool.AbuseTool;
import de.daltatra.client.tool.AvatarTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonBar;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.COWStarterTool;
import de.daltatra.client.tool.ChatTool2;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.tool.InputTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.tool.TellResponderTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.tool.TradeTool;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;
import de.daltatra.server.base.ServerKi;
import de.daltatra.server.base.ServerThread;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as the listener for its own trade tool, button bar, pop-up menus, message table and
 * message input, so the callbacks near the end turn those UI events into outgoing messages.
 */
public class Client extends Panel implements TradeListener,  Runnable, PopUpMenuListener, SelectListener, MessageListener,ButtonListener{
	public String registeredFor="Unregistrierte Version";
	public MessageFrame msgFrame=null;
	public static Object frame=null;//It's the Client frame if not a applet
	public Repaintable display;
	/**
	 * init assigns this to the newest instance, and getFontMetrics, getFontMetricsF and the tools
	 * reach the client through it, so they need init to have run first.
	 */
	public static Client master;
	public static int resolution=0;
	public String samUrl=null;
	/**
	 * Both are filled from message 0x18; uid is also copied into the avatar tool when offers
	 * arrive as 0x42.
	 */
	public int uid=0, premiumUser=0;
	public int chatOption=0;
	public String clientMode="baseCOW";
	public HighButtonTool nachrichten;
	public HighButtonTool audioButton;
	public ButtonTool wirtshausButton;
	public ButtonTool exitButton;
	public AudioClip audio=null;
	public boolean noDraw=false;
	public static Graphics2D baG;
	public ChatTool2 chatTool;
	public ButtonBar buttonBar;
	public AvatarTool avatare;
	public TradeTool trto;
	public AbuseTool abuseTool;
	/**
	 * Holds the five resource counts; message 0x41 replaces the whole array, and uebernahme reads
	 * it to work out what the player keeps.
	 */
	public int[] rohstoffe=new int[5];
	public static Image loadImg;
	
	/**
	 * Set by addDisplay and drawn first in paint, beneath every tool; when it is null only the
	 * tools are drawn.
	 */
	public Panel toPaint=null;
	public static int port=5000;
	public static boolean selftest=false;
	public static boolean testserver=false;
	public static boolean testmode=false;
	public static String baseUrlPath="/COW3/";
	public boolean undecorate=false;
	Socket sock;
	public OutputStream outStream;
	public InputStream inStream;	
	Hashtable tellFrames=new Hashtable();
	Cursor curCursor=null;
	public static Cursor waitCursor, handCursor, defaultCursor, topdownCursor, leftrightCursor, leftdownCursor;
	boolean noCursor=false;
	public Image topImage;
	public Thread runThread;
	static TextField input;
	static TextArea textArea;
	public int newStarter=0;
	public Panel top;
	Panel chat;
	public boolean connected=false;
	public boolean badOs=false;
	public boolean kicked=false;
	/**
	 * Stamped by sendDataObject before the connected check, so even a send that does nothing
	 * counts as activity for the heartbeat.
	 */
	long lastMsgTime=0;;
	String[] fKey=new String[40];
	int[] fKeyType=new int[40];
	/**
	 * The input history used by action; it is seeded with one empty line in init so that reading
	 * its last element always works.
	 */
	Vector textBuffer=new Vector();
	int bufferCount=0;
	boolean chatFenster=false;
	String teller="";
	public static AppLoader appLoader;
	static MediaTracker mediaTracker;
	String paramName;
	String paramPwd;
	String[] paramGame;
	String paramRoom=null;
	Login login;
	ToolFrame toF;
	NewUserFrame nameSetter;
	public Tools to;
	public static String nation="de";
	public TranslationFrame tf=null;
	Image vImg=null;
	
	public static boolean fullScreenMode=false;
	public int screenWidth=1680, screenHeight=1050;
	public int topWidth=1024, topHeight=768;
	int coWidth=1024, coHeight=768;	
	/**
	 * Centres an 800x600 area in the top area: with 1024x768 the offsets are (1024-800)/2=112 and
	 * (768-600)/2=84.
	 */
	public int offX=(topWidth-800)/2;
	public int offY=(topHeight-600)/2;
	public String kartenspielPath="";
	String name="";
	
	TranslateObject language=new TranslateObject(this);
	public String t(String u) { return language.t(u);}
	boolean musicOn=false;
	
	public static FontMetrics getFontMetrics() {		
		return master.getOffScreenGraphics().getFontMetrics();
	}
	public static FontMetrics getFontMetricsF(Font f) {		
		return master.getOffScreenGraphics().getFontMetrics(f);
	}
	
	/**
	 * Toggles musicOn even when no clip is loaded, so a clip set later through setMusic does not
	 * start until the next toggle.
	 */
	public void switchMusic() {
		musicOn=!musicOn;
		if (musicOn && audio!=null) audio.loop();
		if (!musicOn && audio!=null) audio.stop();
	}
	
	/**
	 * Stops the current clip before replacing it, so two clips never loop at the same time; the
	 * new clip is not started here.
	 */
	public void setMusic(String musi) {
		if (audio!=null) audio.stop();
		audio=ImageStore.setMusic(musi);
	}
	
	public void restart() {
		ImageStore.init();
		frameInit();
		start();
	}
	
	/**
	 * A non-null cursor here overrides the normal cursor and is shown at once if none was set
	 * before; passing null lifts the override and restores curCursor.
	 */
	public void profCursor(Cursor cu) {
		if (profCursor==null && cu!=null) {
			profCursor=cu;
			display.doCursor(cu);		
		}
		profCursor=cu;
		if (cu==null) display.doCursor(curCursor);
	}
	Cursor profCursor=null;
	
	/**
	 * Ignored while a profCursor override is active, and otherwise only touches the display when
	 * the cursor really changes; curCursor is still not updated during an override.
	 */
	public void changeCursor(Cursor c) {
		if (profCursor!=null) return;
		if (curCursor!=c) {
			display.doCursor(c);
			curCursor=c;
		}
	}
	
	public ErrorFrame error;
	
	public void toFullFront() {
	}
	
	public void setParameters() {
	}
	
	public String getPreference(String a) {
		return "";
	}
		
	/**
	 * This is the first message sent after connecting, made by init and kiInit; the simpleCOW form
	 * leaves out the version text that the baseCOW form sends second.
	 */
	public void initParameter() {
		if (clientMode.equals("simpleCOW")) {
			Data dat=makeData(2);
			dat.v.addElement("simpleCOW");
			dat.v.addElement("ManagerBoard");
			dat.v.addElement(nation);
			sendDataObject(dat);
		} else {
			Data dat=makeData(2);
			dat.v.addElement("baseCOW");
			dat.v.addElement("0.0.0");
			dat.v.addElement("ManagerBoard");
			dat.v.addElement(nation);
			sendDataObject(dat);
		}
	}
	
	/**
	 * The first call starts the run thread, which sends the start request itself from the stored
	 * parameters; later calls send it directly because run is already going.
	 */
	public void startKi(String name, String[] game, String pwd) {
		paramName=name;paramPwd=pwd; paramGame=game;
		if (runThread==null) {
			runThread=new Thread(this);
			runThread.start();
			
		} else sendStartKi(paramName, paramGame, paramPwd);
	}
	
	public void stopKi() {
		if (runThread!=null) runThread.stop();
		runThread=null;
	}
	
	/**
	 * Sets KI mode before init, so init connects to the local port from ServerKi and does not
	 * start the run thread (unless browser mode is also on); startKi starts that thread later.
	 */
	public void kiInit() {
		Settings.kiMode=true;
		String hostname="localhost";
		port=ServerKi.listeningOnPort;
		init(hostname, port);
		System.err.println("Version info ------------------------------------------------------------");
		String os=""+System.getProperty("os.arch")+" - "+System.getProperty("os.version")+" - "
				+System.getProperty("os.name");
		System.err.println("Java: "+System.getProperty("java.version")+" Charset: "+Charset.defaultCharset());
		System.err.println("OS: "+os);
		System.err.println("-------------------------------------------------------------------------");
		if (os.indexOf("Mac")>-1 && os.indexOf("i38610.4")>-1) {
			ImageStore.scaleType=2;
		}
		
		// The window is only set up when the client runs in its own frame: either full screen, or
		// sized to the top area plus the frame insets, and then the menu board is loaded.
		if (frame!=null) {
			COWPreferences.init();
			Frame fr=(Frame) frame;
			if (fullScreenMode) {
				((SelfClient) frame).attemptFullScreenMode(this);
			} else {
				if (undecorate) ((SelfClient) frame).setUndecorated(true);
				((SelfClient) frame).setSize(topWidth+fr.getInsets().left+fr.getInsets().right, topHeight+fr.getInsets().top+fr.getInsets().bottom);
				if (msgFrame!=null) msgFrame.toFront();
			}
			
	
			String gameS="MenuBoard";
			createBackBuffer();
			buildUpBase();
   				
			initParameter();
			to.removeAllTools();
			appLoader.startGame(gameS, "");
		}
		
	}
	
	/**
	 * Resolves the host in this order: built-in default, Starter.hostName if it can be read,
	 * settings.txt, then selftest (localhost on port 5002) and testmode overrides; init may still
	 * switch to the test host when testserver is set.
	 */
	public void frameInit() {
		int port=this.port;
		String hostname="game.boardgame-harbor.example";
		try {
		  hostname = Starter.hostName;
		} catch (Throwable er) { }
		hostname=hostSetting(hostname);
		
		if (selftest) {
			hostname="localhost";
			port=5002;
			ImageStore.baseUrl="http://test.boardgame-harbor.example"+baseUrlPath;
		} else ImageStore.baseUrl="http://"+hostname+baseUrlPath;
		if (testmode) {
			hostname="test.boardgame-harbor.example";
			ImageStore.baseUrl="http://"+hostname+baseUrlPath;
		}
		String os=""+System.getProperty("os.arch")+System.getProperty("os.version")+System.getProperty("os.name");
		int version=-1;
		try {
			// Takes the part after the first underscore as the update number, for example 45 from
			// 1.6.0_45; with no underscore indexOf gives -1, the whole string such as 11.0.2 fails
			// to parse, and version stays -1.
			System.err.println("Java: "+System.getProperty("java.version").substring(System.getProperty("java.version").indexOf("_")+1));
			version=Integer.parseInt(System.getProperty("java.version").substring(System.getProperty("java.version").indexOf("_")+1));
		} catch (Exception ex) { 
			System.err.println("Error Java: "+System.getProperty("java.version").substring(System.getProperty("java.version").indexOf("_")+1));}
		if (os.indexOf("Mac")>-1 && os.indexOf("i38610.4")>-1) {
			ImageStore.scaleType=2;
		}
		System.err.println("OS: "+os);
		System.err.println("Using Scaling Algo: "+ImageStore.scaleType+" version="+version);
		try {
			// The card-game path is only recorded when ./Kartenspiel/start.exe exists in the
			// working directory; it is later sent along with the login.
			File fk=new File("./Kartenspiel/start.exe");
			if (fk.exists()) {
				kartenspielPath=new File("./Kartenspiel").getAbsolutePath();
			}
		} catch (Exception ex) { ex.printStackTrace();}
		
		if (selftest) kartenspielPath="C:\\Program Files (x86)\\Harbor Games GmbH\\Boardgame Harbor 3\\Kartenspiel";
		
		
		init(hostname, port);
	}
	
	public void browserInit() {
		addKeyListener(new ListenerManager(this));
		// The browser variant only adds keyboard handling; the host can still come from
		// settings.txt, and the port stays at its static value.
		init(hostSetting("game.boardgame-harbor.example"), port);
	}
	
	/** The line Host=... in settings.txt names the game server; without it the given host stays. */
	static String hostSetting(String hostname) {
		try {
			java.util.Properties p=new java.util.Properties();
			java.io.FileInputStream fp=new java.io.FileInputStream(ImageStore.subFolder+"settings.txt");
			p.load(fp);
			fp.close();
			return p.getProperty("Host", hostname).trim();
		} catch (Exception ex) { return hostname; }
	}
	
	/**
	 * Order matters here: the connection has to exist before initParameter sends the first
	 * message, and Tools must exist before the tools below are created and the run thread starts.
	 */
	public void init(String hostname, int port) {
		master=this;
		// Matches what the existing comment describes; both references have to point at this
		// instance before any tool draws.
		BaseTool.master=this; // the tools' master (else set by the first chat line only)
		COWPreferences.init();
		// Loads the overworld sound set; the position in this array is the clip index that
		// playClip receives with message 0x13.
		ImageStore.readSoundSet("Oberwelt", "./sounds/", new String[]{"privat_channel.wav", "new_avatar.wav", "click.wav", "up.wav", "start.mp3"});

		try {
			waitCursor=new Cursor(Cursor.WAIT_CURSOR);
			handCursor=new Cursor(Cursor.HAND_CURSOR);
			defaultCursor=new Cursor(Cursor.DEFAULT_CURSOR);
			leftdownCursor=new Cursor(Cursor.NW_RESIZE_CURSOR);
			leftrightCursor=new Cursor(Cursor.W_RESIZE_CURSOR);
			topdownCursor=new Cursor(Cursor.N_RESIZE_CURSOR);
			changeCursor(waitCursor);
		} catch (Exception ex) { noCursor=true; ex.printStackTrace();}
		try {
			if (testserver) hostname="test.boardgame-harbor.example";
			// In piped mode the server runs inside this process: the old pipes are closed and
			// replaced, this side writes into ServerKi.pipeIn and reads from ServerKi.pipeOut, and
			// a ServerThread serves the opposite ends.
			if (Settings.pipedConnection) {
				ServerKi.pipeIn.close();
				ServerKi.pipeOut.close();
				ServerKi.pipeIn=new PipedInputStream();
				ServerKi.pipeOut=new PipedOutputStream();
				outStream=new PipedOutputStream(ServerKi.pipeIn);
				inStream=new PipedInputStream(ServerKi.pipeOut);
				//Starts the Thread
				ServerThread player=new ServerThread(ServerKi.pipeIn, ServerKi.pipeOut);
				player.start();
				player.nation=nation;
				System.err.println("Startet the PIPES !");
			} else {
				sock=new Socket(InetAddress.getByName(hostname), port);
				outStream=sock.getOutputStream();
				inStream=sock.getInputStream();
			}
			// Only reached when no exception was thrown; if connecting fails, connected stays
			// false, so run shows no login, the receiver exits at once and run ends in the
			// connection-lost dialog.
			connected=true;
		} catch (Exception ex) { sock=null; ex.printStackTrace();}

		createBackBuffer();
		buildUpBase();
		to=new Tools(this);
		initParameter();
		appLoader=new AppLoader(this);
		textBuffer.addElement(""); // Add empty line to buffer
		chatTool=new ChatTool2();
		chatTool.setPlace(100, 350, 690, 240);
		chatTool.requestFocus();
		chatTool.setActive(true);
		chatTool.toBack();
		buttonBar=new ButtonBar();
		buttonBar.setActive(true);
		buttonBar.setKiMode(Settings.kiMode | Settings.browserMode);
		buttonBar.setButtonListener(this);
		// The second argument of append is passed through as given; the wirtshaus, nachrichten,
		// audio and exit buttons are also kept in fields so their state can be changed later.
		buttonBar.append(wirtshausButton=new ButtonTool("wirtshaus", 0, 0, "Teleport zum Wirtshaus", true), 14);
		buttonBar.append(nachrichten=new HighButtonTool("nachrichtlesen", 0, 0, "Ihre Nachrichten lesen", true), 6);
		buttonBar.append(new ButtonTool("nachrichtschreiben", 0, 0, "Neue Nachricht verfassen", true), 14);
		buttonBar.append(new ButtonTool("hilfe", 0, 0, "Hilfe", true), 6);
		buttonBar.append(new ButtonTool("optionen", 0, 0, "Optionen einstellen", true), 14);
		buttonBar.append(audioButton=new HighButtonTool("audio", 0, 0, "Sound ein/aus", true), 6);
		buttonBar.append(new ButtonTool("zoom", 0, 0, "Zoom +", true), 6);
		buttonBar.append(new ButtonTool("zoom-m", 0, 0, "Zoom -", true), 6);
		buttonBar.append(new ButtonTool("home", 0, 0, "Teleport in Ihr Haus", true), 6);
		buttonBar.append(new ButtonTool("tabellen", 0, 0, "Statistik", true), 6);
		buttonBar.append(new ButtonTool("handeln", 0, 0, "Rohstoffhandel mit den Mitspielern", true), 6);
		buttonBar.append(new ButtonTool("avatar", 0, 0, "Zuschauer-, Freundes und Ignoreliste", true), 14);
		buttonBar.append(exitButton=new ButtonTool("exit", 0, 0, "Programm beenden", true), 0);
		buttonBar.setPlace(0, 0);
		// The avatar button starts disabled; nothing in this code enables it again.
		buttonBar.disable("avatar");
		avatare=new AvatarTool();
		avatare.setActive(true);
		// Pins the avatar tool to the right edge of the top area; resized repeats this placement.
		avatare.setPlace(topWidth-avatare.width,0);
		trto=new TradeTool(0,0,5);
		trto.setActive(false);
		trto.setTradeListener(this);
		// Clears the three trade ranges for five resources: 0 to 4, 5 to 9, and 10 to 14 (the
		// holdings, per the existing comment).
		for ( int i=0; i<5; i++ )
			{                                             // Handelsdaten zuruecksetzen
		    trto.trade[10+i]=0;                           // [10-14]: Haben
		    trto.trade[5+i]=0;
		    trto.trade[0+i]=0;
			}
		abuseTool=new AbuseTool();
		abuseTool.setActive(false);
		abuseTool.setPlace(200,30);
		// In plain KI mode the thread is started later by startKi; browser mode starts it here
		// even when KI mode is on.
		if (runThread==null && (!Settings.kiMode || Settings.browserMode)) {
			runThread=new Thread(this);
			runThread.start();
		}
	}
	
	/**
	 * Re-initialises whichever board type is being painted so it can lay itself out again, then
	 * moves the avatar tool back to the right edge.
	 */
	public void resized() {
		if (toPaint instanceof TileBoard) ((TileBoard) toPaint).init("");
		if (toPaint instanceof BaseGameBoard) ((BaseGameBoard) toPaint).init("");
		avatare.setPlace(topWidth-avatare.width,0);
	}
	
	/**
	 * Stops all drawing before the error window opens; in full-screen mode the panel stays visible
	 * but paint returns early because of noDraw.
	 */
	public void error(String text) {
		noDraw=true;
		if (!fullScreenMode) hide();
		setIgnoreRepaint(true);;
		error=new ErrorFrame(t("Catan Online Welt"), text, this);
	}
	
	/**
	 * Sends two messages: a chat line announcing the finished game, then the score message type 55
	 * that the two-argument overload sends alone.
	 */
	public void sendScore(int gameId, int score, String gameName) {
		Data dat=makeData(1);
		dat.v.addElement(":beendet das Spiel '"+gameName+"'.");
		sendDataObject(dat);
		dat=makeData(55);
		dat.v.addElement(new Integer(gameId));
		dat.v.addElement(new Integer(score));
		sendDataObject(dat);
	}
	
	public void sendGamesRequest() {
		Data dat=makeData(10005);
		sendDataObject(dat);
	}
	
	public void sendWhoWants(String spiel) {
		Data dat=makeData(10006);
		dat.v.addElement(spiel);
		sendDataObject(dat);
	}
	
	public void sendScore(int gameId, int score) {
		Data dat=makeData(55);
		dat.v.addElement(new Integer(gameId));
		dat.v.addElement(new Integer(score));
		sendDataObject(dat);
	}
				
	public void sendString(String text) {
		Data dat=makeData(1);
		dat.v.addElement(text);
		sendDataObject(dat);
	}
    
	public void sendLeave() {
		Data dat=makeData(10);
		dat.v.addElement(new Integer(-1));
		dat.v.addElement(new Integer(-1));
		sendDataObject(dat);
	}
    
	/**
	 * Gives the lowercase hex MD5 of the text's bytes in the platform charset, padding each byte
	 * to two digits, so 0x0a becomes 0a and the result is always 32 characters; if MD5 is
	 * unavailable the input comes back unchanged.
	 */
	public String md5It(String txt) {
		byte[] defaultBytes = txt.getBytes();
        try{
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<messageDigest.length;i++) {
            	hexString.append((((0xFF & messageDigest[i]) < 16)?"0":"")+Integer.toHexString(0xFF & messageDigest[i]));
            }
            txt=hexString.toString();
        }catch(NoSuchAlgorithmException nsae){	}
        return txt;
	}
	
	/**
	 * Sends at most the last lines entries of the static log, each joined as four comma-separated
	 * fields: with 50 entries and lines=20 entries 30 to 49 go out, and with lines=80 start is
	 * clamped to 0 and all 50 are sent.
	 */
	public void sendChatLog(int lines, String notiz, String grund) {
		int start=log.size()-lines;
		start = start<0 ? 0 : start;
		String[] sendS=new String[log.size()-start];
		String[] loE;
		for (int i=0; i<sendS.length; i++) {
			loE=(String[])log.elementAt(i+start);
			sendS[i]=loE[0]+","+loE[1]+","+loE[2]+","+loE[3];
		}
		System.err.println("sendChatLog: "+sendS.length);
		Data dat=makeData(28);
		dat.v.addElement(grund);
		dat.v.addElement(notiz);
		dat.v.addElement(sendS);
		sendDataObject(dat);
	}
    
	/**
	 * Sends the hashed password; the card-game path is left empty when ImageStore.browser is set.
	 */
	public void sendLogin(String nam, String pwd) {
		Data dat=makeData(20);
		dat.v.addElement(nam);
		dat.v.addElement(md5It(pwd));
		dat.v.addElement((ImageStore.browser!=null) ? "":kartenspielPath);
		sendDataObject(dat);
	}
	
	/**
	 * Uses the same message type as sendLogin, but the hash is of the fixed text pwd, params takes
	 * the slot where sendLogin puts the path, and the game data is appended as a fourth element.
	 */
	public void sendStartKi(String nam, String[] gameStuff, String params) {
		Data dat=makeData(20);
		dat.v.addElement(nam);
		dat.v.addElement(md5It("pwd"));
		dat.v.addElement(params);
		dat.v.addElement(gameStuff);
		sendDataObject(dat);
	}
	
	public void sendNewNamePLZ(String name, String plz) {
		Data dat=makeData(6);
		dat.v.addElement(name);
		dat.v.addElement(plz);
		sendDataObject(dat);
	}
	
	public void sendPong() {
		Data dat=makeData(23);
		sendDataObject(dat);
	}
	
	public Data makeData(int typ) {
		Data dat=new Data();
		dat.typ=typ;
		return dat;
	}
    
    
    /**
     * Synchronized so that the UI, the run thread and the heartbeat thread never interleave bytes
     * of two frames on the shared stream.
     */
    public synchronized void sendDataObject( Data dat ) {
        boolean rc = false;
	lastMsgTime=System.currentTimeMillis();
        
        if (!connected) return;
        
        try {
        	// Serialises the vector into its byte buffer under the message type; the bytes from 0
        	// up to bc form the whole frame.
        	dat.v.makeData(dat.typ);
            outStream.write( dat.v.b, 0, dat.v.bc );       
            outStream.flush();
        } catch (IOException ex) {ex.printStackTrace(); rc = true; }
       
	// After a write failure both streams are closed and connected turns false, which ends the
	// receiver and run loops; reConnect is only called when the server has not kicked the client.
	if(rc)
	{          
       try {
           connected = false;
	   
	   inStream.close();
	   outStream.close();
	   
	   if (!kicked) reConnect();
       }
       catch ( IOException ex ) { }
        }
    }
    
    
    /**
     * Producer side of the queue: it blocks on the stream, rebuilds each frame into a Data and
     * hands it to run through stapel.
     */
    class ClientReceiver implements Runnable
    {
        public ClientReceiver()
        {}
        
        
        public void run() 
        {
            while ( connected ) 
            {
		Data dat=makeData(0);		
		int datlen=0;
                
                if (connected) {
                	try {
                		// Each frame starts with a 3-byte big-endian length that counts the header
                		// too; for example bytes 00 00 0A give a 10-byte frame with 7 bytes of
                		// payload.
                		dat.v.b[0]=(byte)inStream.read();
                		dat.v.b[1]=(byte)inStream.read();
                		dat.v.b[2]=(byte)inStream.read();                	
                		int len=((dat.v.b[0] & 0xff) << 16 | (dat.v.b[1] & 0xff) << 8 | (dat.v.b[2] & 0xff));
                		datlen=len;
                		// At end of stream read returns -1 three times, and each cast gives 0xFF,
                		// so a length of 16777215 (all three bytes 0xFF) is treated as a lost
                		// connection.
                		if (len!=16777215) {
                			dat.v.bc=3;
                			dat.v.ensureCapacity(len+3);
                			int got=0;
                			while (got<(len-3)) got+=inStream.read(dat.v.b, 3+got, len-3-got);
                			dat.v.bc=len;
                			// toVector decodes the payload into the vector and returns the message
                			// type, which run then dispatches on.
                			dat.typ=dat.v.toVector();
                		} else {
                			connected=false;
                			halt();
                		}	
                	} catch (Exception ex) { ex.printStackTrace(); connected=false; halt();}
		
                	// The frame is queued even after a failed read, still carrying type 0 from
                	// makeData unless toVector already set it, and type 0 matches no branch in
                	// run.
                	stapel.add(dat);
                
                	// Wakes run if it is waiting on an empty queue, so it does not have to wait
                	// out its 4-second timeout.
                	synchronized(stapel) { stapel.notify();}
                	continue;
                }
                
                try{Thread.sleep(1000);}
                catch(Exception e)
                {}
            }
        }
        
    }
    
    Vector stapel=new Vector();
    Hashtable responderHash=new Hashtable();
    Thread heartBeat=null;
    
    /**
     * Starts at most one heartbeat thread: every 60 seconds it checks the time since the last send
     * and sends message type 15 once more than 120 seconds have passed, so a quiet link is pinged
     * 120 to 180 seconds after the last message; nothing is sent before the first send.
     */
    public void startHeartbeat() {
    	if (heartBeat==null) {
    		heartBeat=new Thread("HeartBeat") {
    			public void run() {
    				long t; long ticker=2000;
    				while (true) {
	    				try {
	    					Thread.sleep(60000); // 60 Sekunden Warten
	    					t=System.currentTimeMillis();
	    					if (lastMsgTime>0 && (t-lastMsgTime)>120000) {
	    						// Wenn letzte Nachricht mehr als 2 Minuten her ist - Dann Heartbeat senden
	    						System.err.println("Sending Heartbeat");
	    						Data dat=makeData(15);
	    						sendDataObject(dat);
	    					}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    			}								
    			}
    		};
    		heartBeat.start();
    	}
    }
    
    private long nextRec;
    
    /**
     * Consumer side of the queue: sends the start or login message, starts the receiver, then
     * handles one frame per pass until connected is false, and finally shows a fatal or
     * connection-lost dialog.
     */
    public void run()
    {	
	startHeartbeat();
        // With game parameters the start request is sent; otherwise, without a name the login
        // window opens, and with name and password the login is sent directly.
        if (paramGame!=null) sendStartKi(paramName, paramGame, paramPwd);
        else {
    		if (connected && paramName==null){
    			login=new Login(this);
    		} 
    		if (connected && paramName!=null && paramPwd!=null) {
    			Data dat=makeData(20);
    			dat.v.addElement(paramName);
    			// The simpleCOW mode sends the password as given, while the other modes send its
    			// MD5 hex, as sendLogin does.
    			if (clientMode.equals("simpleCOW")) dat.v.addElement(paramPwd);
    			else dat.v.addElement(md5It(paramPwd));
    			kartenspielPath="";
    			try {
    				File fk=new File("./Kartenspiel/start.exe");
    				if (fk.exists()) kartenspielPath=new File("./Kartenspiel").getAbsolutePath();
    			} catch (Exception ex) { ex.printStackTrace();}
    			dat.v.addElement(kartenspielPath);
    			dat.v.addElement(paramGame==null ? "":paramGame);
    			// Only newStarter equal to 2 adds the .2 marker; every other value sends an empty
    			// string.
    			dat.v.addElement(newStarter==2 ? ".2":"");
    			sendDataObject(dat);
    		}
   	
        }
	// A room passed as a parameter is requested right after the login as message type 10.
	if (paramRoom!=null) {
		System.err.println("----------NOGO---------");
		Data dat=master.makeData(10);
		dat.v.addElement(paramRoom);
		master.sendDataObject(dat);
	}
   	chatTool.gotAnswer("", "*MAIN*", t("-- Herzlich Willkommen in der CatanOnlineWelt --"));
	System.err.println("Startet Client RUN "+connected);
	
	// The receiver is only started after the login has been sent, so the first replies arrive once
	// this loop is running.
	new Thread(new ClientReceiver()).start();
	
	while (connected) {
		// While a pause set by message 10 is active, the queue is left alone and checked again
		// every 100 ms.
		if (nextRec>System.currentTimeMillis()) {
			try {Thread.sleep(100);} catch (InterruptedException e) {	e.printStackTrace();}
			continue;
		}
	    // On an empty queue it waits up to 4 seconds for the receiver's notify, then checks
	    // connected again.
	    if(stapel.size()==0)
	    {
		try
		{
		    synchronized(stapel)
		    {
			stapel.wait(4000);
		    }
		}
		catch(InterruptedException e)
		{
		    e.printStackTrace();
		}
		
		continue;
	    }
	    
	    Data dat=(Data)stapel.remove(0);
        
	    int answer=dat.typ;
	    // Incoming type 10 carries a pause in milliseconds; for example 3000 holds back all
	    // further frames for three seconds.
	    if (answer==10) {
	    	nextRec=System.currentTimeMillis()+((Integer) dat.v.elementAt(0)).intValue();
	    	continue;
	    }
	    
	    // Taken together the conditions pass only types 10100 to 10199 to the translation frame;
	    // because these are above 10000, the dispatch below skips them.
	    if (answer>=10000 && answer>=10100 && answer<10200) {
	    	tf.getData(answer, dat.v);
	    }
	    System.err.println("  ++++++++++++ got: "+answer+" "+nation);
	    
	    if (answer<10000) {
	    	// Types from 0x64 (100) up to 9999 belong to a client panel named by the first
	    	// element, which is removed before the panel gets the rest; in KI mode any name
	    	// containing Wirtshaus is sent to MenuBoard.
	    	if (answer>=0x64) {
	    		String clName=(String)dat.v.elementAt(0);
	    		dat.v.removeElementAt(0);
	    		if (Settings.kiMode && clName.contains("Wirtshaus")) {
	    			clName="MenuBoard";
	    		}
	    		ClientPanel cP=appLoader.getClientPanel(clName);
	    		if (cP!=null) cP.getData(answer, dat);
	    		continue;
	    	} else {
			// Types below 100 are handled here; the case labels are hexadecimal, so 0x10 is 16 and
			// 0x1e is 30.
			switch (answer) {
				case 0x01:
					String clName=(String) dat.v.elementAt(0);
					ChatTool2.master=this;
					chatTool.gotAnswer("", "*MAIN*", clName); // Chatnachricht in der Oberwelt eingehen
					break;
				case 0x02:
					String tellResponse=(String) dat.v.elementAt(0);
					String from=(String) dat.v.elementAt(1);
					String ort=(String) dat.v.elementAt(2);
					chatTool.gotAnswer(ort, from, tellResponse);
					break;
				case 0x03:
					clName=(String)dat.v.elementAt(0);
					InputRec iR=appLoader.getInputRec(clName);
					Integer laune=(Integer)dat.v.elementAt(1);
					String sprecher=(String)dat.v.elementAt(2);
					// Auto-unboxes the Integer; the mood, the speaker and this value go to the
					// input record registered for the named panel.
					int playing=(Integer)dat.v.elementAt(3);
					iR.getStimmung(laune, sprecher, playing);
					break;
					
				case 0x04:

					String nameAnsw=(String) dat.v.elementAt(0);
					// Text after the first vertical bar is opened as a URL and the part before it
					// is shown; the first such reply closes the login window and replaces it with
					// the new-user window.
					int nPos=nameAnsw.indexOf("|");
					if (nPos>-1) {
						BrowserControl.displayURL(nameAnsw.substring(nPos+1));
						nameAnsw=nameAnsw.substring(0, nPos);
					}
					if (nameSetter==null) {
						nameSetter=new NewUserFrame(this);
						login.dispose();
					}
					nameSetter.infoLbl.setText(nameAnsw);
					nameSetter.repaint();
					break;
					
				case 0x06: // Nation nehmen
					nation=(String) dat.v.elementAt(0);
					int agb=0;
					// The second element is optional; a positive value opens the message frame
					// with that value.
					if (dat.v.size()>1)
						agb=((Integer) dat.v.elementAt(1)).intValue();
					if (agb>0)
						msgFrame=new MessageFrame(this, agb);
					break;
				case 0x07:
					// Elements come in key and value pairs, each stored as a text variable through
					// setVariable.
					int w=dat.v.size();
					for (int i=0; i<w; i+=2)
						setVariable((String)dat.v.elementAt(i), (String)dat.v.elementAt(i+1));
					break;
				case 0x08:
					activateAbuseTool();
					break;
				case 0x09: // Einstellungs-Callback
					// Hands the server's settings string to the preferences and sends back
					// whatever they return under the same type 9.
					String refPref=COWPreferences.setFromServer((String) dat.v.elementAt(0));
					Data datPref=makeData(9);
					datPref.v.addElement(refPref);
					sendDataObject(datPref);
					break;
				case 0x10: 
					chatTool.noLocalChat=true;
					break;
				case 0x11:
					// One responder tool is kept per user id in responderHash, so further tells
					// from the same user join its queue instead of opening a new tool.
					int userId=((Integer) dat.v.elementAt(1)).intValue();
					TellResponderTool trt=(TellResponderTool) responderHash.get(userId);
					if (trt==null) {
						trt=new TellResponderTool((String)dat.v.elementAt(0), userId);
						responderHash.put(userId, trt);
					}
					trt.addQueue((String)dat.v.elementAt(4), (String)dat.v.elementAt(3), (String)dat.v.elementAt(2));
					to.addTool(trt);
					trt.setActive(true);
					break;
					
				case 0x12: //Vorformatierte Nachrichten
					chatTool.setCannedMessages((Vector) dat.v.elementAt(0));
					break;
					
				case 0x13:
					if (dat.v.elementAt(0) instanceof Integer) ImageStore.playClip("Oberwelt", ((Integer) dat.v.elementAt(0)).intValue());
					else ImageStore.playClip("Oberwelt", ((Integer) dat.v.elementAt(1)).intValue());					
					break;
				case 0x14: //Login Ok?
					String logAnsw=(String) dat.v.elementAt(0);
					// A reply longer than one character means the login was not accepted, and
					// relogin also closes the tool frame; an empty or one-character reply means
					// success.
					if (logAnsw.length()>1) {
								
						if (login==null) {}
						if (logAnsw.equalsIgnoreCase("relogin") && toF!=null) {
							toF.dispose();
							toF=null;
						}
					} else {
						// Login ok
						if (login!=null) {
							// On success the back buffer is created; after a fresh login the frame
							// is shown in selftest mode, and on a relogin without a login window
							// the resolution is re-applied outside simpleCOW and KI mode.
							getOffScreenGraphics();
							if (selftest) framShow();
						} else {
							// IF LOGIN==null ==> Reload
							if (!clientMode.equals("simpleCOW") && !Settings.kiMode)
								COWPreferences.changeResolution(COWPreferences.p);				
							getOffScreenGraphics();
						}
					}
					break;
					
				case 0x17:
					sendPong();
					break;
					
				case 0x18: //User-Id und Optionen
					uid=((Integer) dat.v.elementAt(0)).intValue();
					if (dat.v.size()>1) premiumUser=((Integer) dat.v.elementAt(1)).intValue();
					if (dat.v.size()>2) chatOption=((Integer) dat.v.elementAt(2)).intValue();
					break;

				case 0x1e: //eintragen in tabellen
					String  dbTabId=(String) dat.v.elementAt(0);
					// Listeners are registered by table id through registerDbResult and removed
					// after their first result, so each registration gets at most one answer.
					DbResultListener dbRes=(DbResultListener) dbResults.get(dbTabId);
					if (dbRes!=null) {
						dbRes.dbResult(dbTabId, (Vector)dat.v.elementAt(1));						
						dbResults.remove(dbTabId);
					}
					break;

				case 0x28:
					// Only the first translation data creates the frame; later 0x28 messages are
					// ignored.
					if (tf==null) tf=new TranslationFrame(this, dat.v);
					break;
					
				case 0x32:
					if (avatare!=null) avatare.setData(dat.v);
					break;
				case 0x33:
					chatTool.selEintrag((String)dat.v.elementAt(0));
					break;
				case 0x34:
					chatTool.delEintrag((String)dat.v.elementAt(0));
					break;
				case 0x41:
					// Resets both trade ranges and copies the new holdings into 10 to 14; trade
					// type 1 then applies an all-zero offer through uebernahme, which clears both
					// ranges again and sets the keep values to the holdings.
					int tradeTypus=((Integer) dat.v.elementAt(0)).intValue();
					rohstoffe=(int[]) dat.v.elementAt(1);
					for ( int i=0; i<5; i++ ) {
					    trto.trade[10+i]=rohstoffe[i];
					    trto.trade[i]=0;
					    trto.trade[5+i]=0;
						}
					if (tradeTypus==1)
						master.uebernahme(new int[10]);						
					trto.validate();
					int[] rest=(int[]) dat.v.elementAt(4);
					int[] lager=(int[]) dat.v.elementAt(5);
					int[] datetime=(int[]) dat.v.elementAt(6);
					// An empty first storage slot turns the five resource displays red; the
					// status-bar values below are only updated while a TileBoard is on top.
					TileBoard.red=lager[0]<=0;
					if (TileBoard.personalInfo!=null) {
						for ( int i=0; i<5; i++ ) {
							TileBoard.personalInfo[2+i].setValue(rohstoffe[i]);
							TileBoard.personalInfo[2+i].setColor(TileBoard.red ? Color.red:Color.black);
						}
					}
					
					if (top instanceof TileBoard) {
						TileBoard ti=(TileBoard) top;
						TileBoard.personalInfo[7].setValue(rest[0]);
						TileBoard.personalInfo[8].setValue(rest[1]);
						TileBoard.personalInfo[9].setValue(datetime[0]);
						TileBoard.personalInfo[10].setTime(datetime[1]);
						ti.statusBar.validate();
					}
					break;
				case 0x42:					
					avatare.iAmId=uid;
					avatare.setAngebote(dat.v);
					break;
				case 0x4B:
					// Lights the read-messages button; the 0x4C list reply switches it off again.
					nachrichten.setHigh(true); to.nachrichtenMode=1;
					repaint();
					break;
				case 0x4C:
					// The message table is created once with its three headings and this client as
					// the selection listener, and is reused for later lists.
					if (nachrichtenList==null) {
						String[] headln={t("Datum"), t("Von"), t("Gelesen")};
						nachrichtenList=new TableTool(50,100, 400, 200, null, headln);
						nachrichtenList.layer=0;
						nachrichtenList.construct(this);
						nachrichtenList.setId(15);
						nachrichtenList.setHeadLine("Nachrichten", true);
						nachrichtenList.setSelectable(2);
						nachrichtenList.setSelectListener(this);
						to.addTool(nachrichtenList);						
					}
					nachrichten.setHigh(false); to.nachrichtenMode=0;
					nachrichtenList.setVector((Vector) dat.v.elementAt(0));
					nachrichtenList.fitSize();
					nachrichtenList.setActive(true);
					nachrichtenList.toFront();
					repaint();
					break;
				case 0x4D:

					// The shared message tool is created on first use by either 0x4D or 0x62 and
					// then reused, so whichever message comes first decides its size and layer.
					if (nachricht==null) {
						nachricht=new InputTool("Persönliche Nachricht.", 200,100,580, 320);
						nachricht.construct(this);
						nachricht.setId(24);
						nachricht.setMessageListener(this);
						to.addTool(nachricht);						
					}
					String textM=(String)dat.v.elementAt(1);
					// An empty or missing text is replaced by one space before it is shown.
					if (textM==null || textM.length()==0) textM=" ";
					nachricht.setDisplayText(textM);
					nachricht.toName=(String)dat.v.elementAt(0);
					nachricht.setDispMode(true, (String)dat.v.elementAt(2), ((Integer)dat.v.elementAt(3)).intValue());
					nachricht.setActive(true);
					nachricht.toFront();
					repaint();
					break;
				case 0x58:
					String[] txt=(String[]) dat.v.elementAt(1);
					// A message of the day in either language replaces the login window with the
					// starter tool; the check runs before the TileBoard forwarding, which passes
					// other texts on as type 898.
					if (txt!=null && txt[0]!=null &&
							(txt[0].equals("Message of the Day") || txt[0].equals("Meldung des Tages"))) {
						if (login!=null) {
							login.dispose();
							toF=new ToolFrame(this);
							toF.addTool(new COWStarterTool(txt[0], txt[1]));
						}
						continue;
					}
					if (top instanceof TileBoard) {
						((TileBoard) top).getData(898, dat);
						continue;						
					}
					String[] si=(String[]) dat.v.elementAt(0);
					boolean translate=true;
					// The optional third element turns translation off unless it is 1; without it
					// the dialog text is translated.
					if (dat.v.size()>2) translate=((Integer) dat.v.elementAt(2)).intValue()==1;
					showTextDialog(si, txt, translate);
					break;
				case 0x59:
					if (top instanceof TileBoard) {
						((TileBoard) top).getData(899, dat);
					}
					break;
				case 0x5E:					
					// Switching games removes every tool and lets local chat through again before
					// the app loader starts the named game with its argument.
					String gameS=(String)dat.v.elementAt(0);
					to.removeAllTools();
					chatTool.noLocalChat=false;
					appLoader.startGame(gameS, (String)dat.v.elementAt(1));
					break;
				case 0x62:				
					if (nachricht==null) {
						nachricht=new InputTool("Persönliche Nachricht.", 200,100,580, 270);
						nachricht.layer=0;
						nachricht.construct(this);
						nachricht.setId(24);
						nachricht.setMessageListener(this);
						to.addTool(nachricht);						
					}
					// The recipient name is optional: with more than one element the first is the
					// name and the next is the display option, otherwise the only element is the
					// option.
					int ctz=0;
					if (dat.v.size()>1)
						nachricht.setToName((String)dat.v.elementAt(ctz++));
					nachricht.setDispMode(false, "", ((Integer)dat.v.elementAt(ctz++)).intValue());
					nachricht.setActive(true);
					nachricht.toFront();
					repaint();
					break;
			}
		}
	}
	}	
	
	// Reached once connected is false. In KI mode the fatal dialog is shown, the process waits
	// five seconds and exits; otherwise the connection-lost dialog stays on screen.
	if (Settings.kiMode) {
		if (Settings.browserMode)
			showTextDialog(new String[]{"100", "100", "340", "20"}, new String[]{t("Fatal Error!"), 
					t("Bitte starten sie die Anwendung nur einmal. Ein schwerer Fehler ist aufgetreten und das Spiel wird beendet. Bitte starten Sie die Anwendung neu. Please start the Application only once. A fatal error has occurred. The game will be terminated. Please restart the application.")});
		else
			showTextDialog(new String[]{"100", "100", "340", "20"}, new String[]{t("Fatal Error!"), t("Ein schwerer Fehler ist aufgetreten und das Spiel wird beendet. Bitte starten Sie die Anwendung neu. A fatal error has occurred. The game will be terminated. Please restart the application.")});
		try { Thread.sleep(5000); } catch (InterruptedException e) {}
		System.exit(0);
	}
	System.err.println("Disconnected.");
	showTextDialog(new String[]{"100", "100", "340", "20"}, new String[]{t("Verbindung verloren!"), t("Sie haben die Verbindung zum Catan Server verloren. Bitte loggen Sie sich wieder ein. Sollten Sie sich in einer laufenden Spielpartie befunden haben, so wurde diese gespeichert. Sie können die Partie fortsetzen, sobald die Verbindung zum Server wieder hergestellt wurde. Bitte beachten Sie: Sollte diese Unterbrechung auf Grund des täglichen Server Wartungs-Neustarts erfolgt sein, warten Sie bitte ein paar Minuten mit dem Re-Login.")});
    }

    public static InputTool nachricht=null;
    public static TableTool nachrichtenList=null;
    
    /**
     * Each entry is a String array; sendChatLog reads its first four fields.
     */
    public static Vector log=new Vector(); // Hold the last CHat Messages
    
    /**
     * Removing before putting makes sure the new value replaces any earlier value under that key.
     */
    public static void setVariable(String key, String value){
    	TextRectangle.variables.remove(key);
    	TextRectangle.variables.put(key, value);
    }
    
    public void activateAbuseTool() {
		// Centres the abuse tool using the trade tool's width and places it just below the button
		// bar.
		abuseTool.setPlace((getWidth()-trto.width)/2-10, buttonBar.height+12);
		abuseTool.toFront();
		abuseTool.setActive(true);	    	
    }

    /**
     * Shows the frame unless it runs full screen; it is only made undecorated while still
     * invisible, and is then sized to the top area plus the frame insets.
     */
    public void framShow() {
		if (login!=null) login.dispose();
		if (frame!=null) {
			Frame fr=(Frame) frame;
			if (fullScreenMode) {
				((SelfClient) frame).attemptFullScreenMode(this);
			} else {			
				if (undecorate && !((SelfClient) frame).isVisible())
					((SelfClient) frame).setUndecorated(true);
				((SelfClient) frame).setVisible(true);
				((SelfClient) frame).setSize(topWidth+fr.getInsets().left+fr.getInsets().right, 
						topHeight+fr.getInsets().top+fr.getInsets().bottom);
				if (msgFrame!=null) msgFrame.toFront();
			}
		}
    }
    
	public void showTextDialog(String[] si, String[] txt) {
		showTextDialog(si, txt, true);
	}
    
    /**
     * Each dialog takes the next value of the shared BaseRoomBoard.maxButId counter as its id, so
     * every dialog id is new.
     */
    public void showTextDialog(String[] si, String[] txt, boolean translate) {
		TextTool dt=new TextTool(txt, si, translate);
		dt.construct(this);
		dt.setId(++BaseRoomBoard.maxButId);
		dt.setActive(true);
		to.addTool(dt);
		dt.toFront();
		repaint();
    }
    
    /**
     * Checks the button name against each case in turn; for several buttons the current top panel
     * decides what happens, either a game board handling the button itself or a tile-board action.
     */
    public void buttonPressed(BaseTool bt) {
    	if (bt.getName().equals("exit")) {
    		// A game board handles exit itself, a tile board opens its exit dialog, and with no
    		// board the process ends at once.
    		if (top instanceof BaseGameBoard) ((BaseGameBoard) top).buttonPressed(bt);
    		else if (top instanceof TileBoard) {
    			((TileBoard) top).exitDialog.setActive(true);
    			((TileBoard) top).exitDialog.toFront();;
    		} else System.exit(0); }
    	if (bt.getName().equals("avatar") && top instanceof BaseGameBoard) ((BaseGameBoard) top).buttonPressed(bt);

    	if (bt.getName().equals("hilfe")) {
    		if (top instanceof TileBoard) ((TileBoard) top).baseRoom.virtualButtonPressed("info");
    		if (top instanceof BaseGameBoard) ((BaseGameBoard) top).buttonPressed(bt);
    	}

    	if (bt.getName().equals("optionen")) {
    		if (bt.getName().equals("optionen") && top instanceof TileBoard) ((TileBoard) top).settings();
    		if (top instanceof BaseGameBoard) ((BaseGameBoard) top).buttonPressed(bt);
    	}

    	if (bt.getName().equals("audio")) {
    		// Flips the global sound mute and shows the button pressed while sound is muted.
    		ImageStore.soundMute=!ImageStore.soundMute;
    		audioButton.setPressed(ImageStore.soundMute);
    	}
    	
    	if (bt.getName().equals("zoom") || bt.getName().equals("zoom-m"))  {
    		if (top instanceof BaseGameBoard) ((BaseGameBoard) top).buttonPressed(bt);
    		if (bt.getName().equals("zoom") && top instanceof TileBoard) ((TileBoard) top).zoomIn();
    		if (bt.getName().equals("zoom-m") && top instanceof TileBoard) ((TileBoard) top).zoomOut();
    	}

    	if (bt.getName().equals("tabellen")) if (top instanceof BaseGameBoard) ((BaseGameBoard) top).buttonPressed(bt);

    	if (bt.getName().equals("nachrichtlesen")) {
    		Data dat=makeData(1001);
    		sendDataObject(dat);
    	}
    	if (bt.getName().equals("nachrichtschreiben")) {
    		Data dat=makeData(1004);
    		sendDataObject(dat);    		
    	}
    	if (bt.getName().equals("handeln")) {
    		// Opens the trade tool centred under the pressed button, just below the bar.
    		trto.setPlace(bt.x-trto.width/2, buttonBar.height+2);
    		trto.toFront();
    		trto.setActive(true);
    	}
    	if (bt.getName().equals("wirtshaus")) {
    		if (top instanceof BaseGameBoard) ((BaseGameBoard) top).buttonPressed(bt);
    		else {
    			// Outside a game board the tavern is requested as message type 10 with the target
    			// .2:WirtshausBoard.
    			Data dat=makeData(10);
    			dat.v.addElement(".2:WirtshausBoard");
    			sendDataObject(dat);
    		}
    	}
    	
    	if (bt.getName().equals("home")) {
    		// Opens the teleport menu below the button; the chosen index comes back through
    		// popUpMenuSelected.
    		Tools.openMenu(this, "teleport", new String[]{t("Haus/Herberge"), t("Marktplatz")}, bt.getScreenPos().x, bt.getScreenPos().y+20);
    	}
	}
	
	public void popUpMenuSelected(Object name, int selection) {
		// Sends the selected index (0 for house, 1 for market in this menu) as message type 11.
		if (name.toString().equals("teleport")) {
    		Data dat=makeData(11);
    		dat.v.addElement(new Integer(selection));
    		sendDataObject(dat);
		}
	}
	
	public void sendMessage(String an, String text, String toLang, int options) {
		// When both recipient and text are DEL, the message shown in the message tool is deleted
		// using its delTime; anything else is sent as a new message.
		if (an.equals("DEL") && an.equals(text))  {
			Data dat=makeData(1003);
			dat.v.addElement(nachricht.delTime);
			sendDataObject(dat);
		} else {
			Data dat=makeData(1000);
			dat.v.addElement(an);
			dat.v.addElement(text);
			dat.v.addElement(toLang);
			dat.v.addElement(new Integer(options));
			sendDataObject(dat);
		}
	}

	public void tableSelect(int i, String[] cont) {
		// Only rows with five columns count as messages; the fourth column is sent as the key to
		// open.
		if (cont.length==5) {
			nachrichtenList.setActive(false);
			Data dat=makeData(1002);
			dat.v.addElement(cont[3]);
			sendDataObject(dat);
		}
	}
    
    public void stop()
    {
    }
    
    public void destroy()
    {
        halt();
    }
    
    /**
     * When connected, a type 0 message is sent, the socket is closed and the run thread is
     * stopped; otherwise reConnect is called. Any exception here is swallowed.
     */
    public void halt()
    {
        try {
            if ( connected ) {
            	Data dat=makeData(0);
		sendDataObject(dat);
                
                if ( sock != null )
                    sock.close();
                
                if ( runThread != null ) {

                    if ( login != null )
                        login.dispose();
                    
                    if ( runThread != null )
                       runThread.stop();

                    sock = null;
                    runThread = null;
                }
            }else{
            	reConnect();
            }
        }
        catch ( Exception ex ) { }
    }
    
    public void reConnect() {
    }
    
    /**
     * Creates the static text area and input field used by executeCommand and action, and sizes
     * the panel to the top area.
     */
    public void buildUpBase() {
    	textArea=new TextArea("\n-- Willkommen in der 'Tabletop Portal' dem Online Portal f\u00fcr Brettspiele. --\n\n", 17, 70);
    	input=new TextField("", 70);
    	setSize(topWidth, topHeight);
    }
    
    /**
     * A leading * sends the rest as chat, a leading + replaces the input, and anything else is
     * inserted at the caret: with ab|cd and X the field becomes abXcd with the caret after X. A
     * single * or + is inserted as it is, because prefixes need length above 1.
     */
    public void executeCommand(String cmd) {
		int p,type=0;
		
		if (cmd != null && cmd.length()>1) {
			type= cmd.startsWith("*") ? 2 : cmd.startsWith("+") ? 1 : 0;
			if (type!=0) cmd=cmd.substring(1);
		}
		if (type==0) {
			p=input.getSelectionStart();
			String doS=input.getText();
			doS=doS.substring(0, p)+cmd+doS.substring(p);
			input.setText(doS);
			input.select(p+cmd.length(),p+cmd.length());
		} else if (type==1) {
			if (cmd!=null) {
				input.setText(cmd);
				input.select(cmd.length(),cmd.length());
			}
		} else {
			if (cmd!=null)		sendString(cmd);
		}
    }

    @Override
    public boolean action(Event e, Object arg) {
    	if (input.getText().length()>0 && (login==null || !login.isVisible())) {
    		if (!input.getText().equals((String) textBuffer.elementAt(textBuffer.size()-1)))
    			textBuffer.addElement(input.getText());
    		if (textBuffer.size()>20) textBuffer.removeElementAt(0);
    		bufferCount=textBuffer.size();
    		if (teller.length()>0) sendString("/tell "+teller+" "+input.getText());
    		else sendString(input.getText());
    		input.setText("");
    	}
    	return true;
    }
    
    /**
     * Besides setting the panel to paint, this tells the server through message type 89.
     */
    public void addDisplay(Panel d) {
	toPaint=d;
        Data dat=makeData(89);
	sendDataObject(dat);
    }
    
    public void removeDisplay() {
	toPaint=null;
    }
    
	public void executeTrade(TradeTool trt, int[] trade) {
		sendAction(5, trade);
	}    
    
    /**
     * Wraps an action code and its int array into message type 60; executeTrade uses code 5 for
     * trades.
     */
    public synchronized void sendAction( int act, int[] p ) {
      Data dat=master.makeData(60);
      dat.v.addElement(new Integer(act));
      dat.v.addElement(p);
      master.sendDataObject(dat);
      String s="send"+act;
      if (p!=null)
          for (int i=0; i<p.length; i++) s+=" p["+i+"]="+p[i];
    }
    
    /**
     * With l=trto.size, a holds l give and l take amounts. Example: holding 3, give 1, take 2
     * gives trade[i]=2, trade[i+l]=1 only while trade[i+2l] is at least 1, and
     * trade[i+2l]=3-1+2=4.
     */
    public void uebernahme(int[] a) {
		int l=trto.size;
		for (int i=0; i<l ;i++) {
		    	trto.trade[i]=a[i+l];
			if (trto.trade[i+2*l]>=a[i])
		    		trto.trade[i+l]=a[i];
			trto.trade[i+2*l]=rohstoffe[i]-a[i]+a[i+l];
		}					/* initialisiere Tradedaten */
		trto.setActive(true);
		trto.erfindung=trto.monopol=trto.abgabe=false;
    }

	/**
	 * rs[1] stays enabled where the keep or first range is positive, rs[2] where the second or
	 * first range is, and rs[2] is always hidden; any positive first-range entry disables all of
	 * rs[0], and any positive second-range entry disables all of rs[1].
	 */
	public void setButtons( TradeTool trt ) {
	    /* setzt Ein- und Ausgabebuttons passend */
	    for (int i=0; i<trt.size; i++)
		    trt.rs[0][i].enable();
	    for (int i=0; i<trt.size; i++)
		    {
		    if ((trt.trade[2*trt.size+i]+trt.trade[i])>0)
			trt.rs[1][i].enable();
		    else
			trt.rs[1][i].disable();
		    }
	    for (int i=0; i<trt.size; i++)
		    {
		    if ((trt.trade[trt.size+i]+trt.trade[i])>0)
			trt.rs[2][i].enable();
		    else
			trt.rs[2][i].disable();
		    }
	    for (int i=0; i<trt.size; i++)
		    trt.rs[2][i].setActive(false); // 2. Preisanzeige auf keinen Fall!
	    int sumG=0,sumP=0;
	    for (int i=0; i<5; i++) sumG+=trt.trade[i];
	    for (int i=0; i<5; i++) sumP+=trt.trade[i+5];
	    if (sumP>0) for (int i=0; i<5; i++) trt.rs[1][i].disable();
	    if (sumG>0) {for (int i=0; i<5; i++) trt.rs[0][i].disable();}
	}
    
    /**
     * Reads the page line by line and returns tid and domn URL-encoded as a query string, or null
     * when anything fails.
     */
    public static String clientConnect(String str) {
    	try {
    	    URLConnection urlConn = new URL(str).openConnection();
    	    urlConn.setDoInput (true);
    	    urlConn.setUseCaches (false);
    	    DataInputStream input =	new DataInputStream( urlConn.getInputStream() );
    	    Vector v=new Vector();
    	    while ((str=input.readLine())!=null) {
    	    	v.addElement(str);
			}
    	    input.close();
    	    String[] res=new String[v.size()];
    	    v.copyInto(res);
    	    String tid=getParam(res, "tid");
    	    String domn=getParam(res, "domn");
    	    return "tid="+URLEncoder.encode(tid)+"&domn="+URLEncoder.encode(domn);
    	} catch (Exception ex) {ex.printStackTrace(); return null;}
    }
    
    /**
     * Uses the first line containing name; value= has six characters, so +7 also skips the opening
     * quote: value="abc"> gives abc.
     */
    public static String getParam(String[] a, String name) {
		for (int i=0; i<a.length; i++) {
	    	if (a[i].indexOf(name)>-1) {
	    	    String se=a[i].substring(a[i].indexOf("value=")+7);
	    	    se=se.substring(0,se.indexOf("\"") );
	    	    return se;
	    	}
		}
		return null;
    }

    /**
     * Posts the form body with redirects switched off, which HttpURLConnection applies globally,
     * then drains the response and returns its Location header, or null on any failure.
     */
    public static String clientLogin(String str, String s) {
    	try {
    	    URL u = new URL(str);
    	    
    	    HttpURLConnection.setFollowRedirects(false);
    	    HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
    	    urlConn.setDoInput (true);
    	    urlConn.setDoOutput (true);
    	    urlConn.setUseCaches (false);
    	    urlConn.setRequestProperty ("Content-Type",	"application/x-www-form-urlencoded");
    	    DataOutputStream printout = new DataOutputStream (urlConn.getOutputStream ());
    	    printout.writeBytes (s); printout.flush ();
    	    printout.close ();

    	    DataInputStream input =	new DataInputStream( urlConn.getInputStream() );
    	    String header=urlConn.getHeaderField("location");
    	    while ((str=input.readLine())!=null) {
    	    }
        	input.close ();
    	    return header;
    	} catch (Exception ex) {ex.printStackTrace(); return null;}    	
    }

    
	public int supermoveX=-1, supermoveY=-1;
	public boolean superOver=false;
	public Process proc;
	
	public void hideMe() {
		// In full-screen mode the panel is not hidden; drawing is stopped instead.
		if (fullScreenMode) noDraw=true;
		else hide();
	}

	@Override
	public void repaint() {
		// Every full repaint covers only the top area, not the panel's own size.
		repaint(0,0,topWidth, topHeight);
	}
	
	@Override
	public void repaint(int x, int y, int width, int height) {
		// Coordinates are shifted by the display's insets, because the back buffer is drawn at
		// that offset in paint.
		display.repaint(x+display.getInsets().left, y+display.getInsets().top, width, height);
	}
	
	@Override
	public void update(Graphics g) {
		// Skips AWT's default background clear, since paint always covers the area with the back
		// buffer.
		paint(g);
	}
	
	/**
	 * Reuses one graphics context on the back buffer; after invalidateBackBuffer both are built
	 * again on the next call.
	 */
	public Graphics getOffScreenGraphics() {
		if (baG==null) {
			createBackBuffer();
			baG=(Graphics2D)vImg.getGraphics();
		}
		return baG;
	}
	
	/**
	 * Points the shared baG at a tiny 3x2 image and returns the graphics of another such image.
	 */
	public static Graphics getDummy() {
		baG=(Graphics2D)new BufferedImage(3,2,BufferedImage.TYPE_4BYTE_ABGR).getGraphics();
		return new BufferedImage(3,2,BufferedImage.TYPE_4BYTE_ABGR).getGraphics();
	}
	
	int r=0;
	@Override
	public void paint(Graphics g) {
		// Outside browser mode a volatile back buffer that no longer fits the frame's
		// configuration is dropped and rebuilt before drawing.
		createBackBuffer();
		if (noDraw) return;
		if (!Settings.browserMode && vImg instanceof VolatileImage) {
			if (((VolatileImage)vImg).validate(((SelfClient) frame).getGraphicsConfiguration())==VolatileImage.IMAGE_INCOMPATIBLE ) {
				vImg=null;
				createBackBuffer();
			}
		}
		baG=(Graphics2D)vImg.getGraphics();
		if (Settings.ALIASED) {
			baG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
			
		Rectangle clipi=g.getClipBounds();
		// The clip arrives in display coordinates and is moved back by the insets into back-buffer
		// coordinates.
		clipi.x-=display.getInsets().left; clipi.y-=display.getInsets().top;
		baG.setClip(clipi);
		if (toPaint!=null) toPaint.paint(baG);
		baG.setClip(clipi);
		if (to==null) return;

		if (Settings.ALIASED) {
			baG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
		// Tools are drawn over the board; a game board then gets an unclipped postpaint over
		// everything.
		to.drawAllTools(vImg);
		if (toPaint!=null && toPaint instanceof BaseGameBoard) {
			baG.setClip(null);
			((BaseGameBoard) toPaint).postpaint(baG);
		}
		
		if (undecorate && superOver) vImg.getGraphics().drawImage(topImage, topWidth-224, 0, null);
		// While images load, a shadowed box is centred in the top area (at 462,339 for 1024x768);
		// the loading image is fetched on the first such paint and appears from the next one.
		if (ImageStore.busy) {
			baG.setClip(null);
			baG.setColor(Tools.shadowCol);
			baG.fillRoundRect(topWidth/2-50+6,topHeight/2-45+6,103,89,14,14);
			if (loadImg!=null) baG.drawImage(loadImg, topWidth/2-50,topHeight/2-45,null);
			else loadImg=ImageStore.getOneImage("ntoolPics/loading.png");
		}
		baG.dispose();
		g.drawImage(vImg,display.getInsets().left, display.getInsets().top,this);
	}
	
	/**
	 * Only builds the image when none exists, sized to the top area; createCompatibleImage gives a
	 * plain image, so the volatile check in paint applies only to images set elsewhere.
	 */
	void createBackBuffer() {
		if (vImg!=null) return;
		if (Settings.browserMode) {
			GraphicsConfiguration gc=getGraphicsConfiguration();
			if (gc!=null) vImg = gc.createCompatibleImage(topWidth, topHeight);
		}
		else {
			GraphicsConfiguration gc=getGraphicsConfiguration();
			if (gc!=null) vImg = gc.createCompatibleImage(topWidth, topHeight);
		}
	}
	
	public void invalidateBackBuffer() {
		if (vImg!=null) vImg.flush();
		vImg=null;baG=null;
	}

	@Override
	public GraphicsConfiguration getGraphicsConfiguration() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}
	
	int picFactor=255;
	int hqPicFactor=255;
	
	/**
	 * With picFactor 255 both conversions are identities; with 200, convert(100)=25500/200=127 and
	 * convertBack(127)=25400/255=99, so a round trip can lose a unit to integer division.
	 */
	public int convertBack(int coor) {
		return (coor*picFactor)/255;
	}
	
	public int convert(int coor) {
		return (coor*255)/picFactor;
	}
	public int convertHQ(int coor) {
		return (coor*255)/hqPicFactor;
	}
	
	public void start() {
	}

	public Panel getTop() {
		return top;
	}

	public void setTop(Panel top) {
		this.top = top;
	}
	
	/*
	 * Table results
	 */
	Hashtable dbResults=new Hashtable();
	
	/**
	 * Registers a one-shot listener by table name; message 0x1e hands it the result vector and
	 * removes it.
	 */
	public void registerDbResult(String tableDbName, DbResultListener dbEmpfaenger) {
		dbResults.put(tableDbName, dbEmpfaenger);
	}
}
