/*
 * Manages the client's tool windows. It builds them from server messages, loads each one lazily by
 * class name, places and shows it, and keeps the icon bar in step. getData type 10000 replaces the
 * allowed tool names and their parameter strings under the object lock, then calls reload. reload
 * starts run on its own thread; run destroys every active tool and recreates the allowed ones plus
 * two fixed tools through createTool. createTool parses a semicolon-separated parameter string and
 * gets the instance from getUserTool, which caches it by name and records it in activeTools.
 * localInit loads strings, fonts and the frame images of a style, and languageChanged repeats
 * this.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.tools.items.BaseItem;
import de.daltatra.client.util.tooltips.TooltipProvider;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Tools implements Runnable, MediaConsumer {
	protected MediaAppender loc;
	public Client master;
	Intro adv = null;
	/**
	 * Class names that getUserTool is currently loading, so a second caller for the same class
	 * waits instead of loading it twice.
	 */
	ArrayList loadingTools = new ArrayList();
	/**
	 * Allowed tool names, each being the text after the first ';' of a server entry; aktParams
	 * holds the parameter string at the same index. getData writes both under the Tools lock, and
	 * run copies both under the same lock.
	 */
	ArrayList aktTools = new ArrayList();
	ArrayList aktParams = new ArrayList();
	public BaseItem focusedItem;
	String[] localStrings;
	static Font toolFont;
	public static Font textFont;
	public static Font bubbleFont;
	/**
	 * Maps the requested tool name (not the class name, so each CT_ tool gets its own entry) to
	 * its instance; run clears it.
	 */
	HashMap tools = new HashMap();
	Image[] toolImg = new Image[14];
	/**
	 * Every instance getUserTool has created, in creation order; resize and refreshHelp walk it
	 * and run tears it down.
	 */
	private Vector activeTools = new Vector();
	public boolean display = true;

	Thread runThread = null;
	/**
	 * Set when reload is called while runThread is still running.
	 */
	private boolean reloadAgain = false;
/**
 * Zusammengesetzter Konstruktor 
 */
	public Tools(Client master) {
		// construct must come first because init uses the media appender it creates.
		construct(master);
		init();
	}
/**
 * Der konkrete Name dieser Consumer-Klasse
 */
	public String getConsumerName() {
		return "Tools";
	}
/**
 * wird vom Mediakonzept aufgerufen.
 */
	public void languageChanged() {
		init();
	}
/**
 * setzt alle Eigenschaften (die aus dem Basistoolkonzept kommen)
 */
	public void construct(Client master) {
		this.master=master;
		loc = master.fac.newMediaAppender(this);
		loc.setGlobalDir("basePics");
		loc.setSoundDir("sounds");
	}
/**
 * Wenn sich die Sprache geaendert hat, wird hier alles ge-re-initialisiert. 
 */
	public void init() {
		// The strings, fonts and images are reloaded only when chooseLanguage reports true.
		if (loc.chooseLanguage()) {
			localInit();
		}
	}
/**
 * Laedt Strings, Fonts und den Werkzeugstil; faellt bei Fehlern auf "plainGray" zurueck.
 */
	protected boolean localInit() {
		localStrings = loc.getStringsLocal("a", 1);
		toolFont = loc.getFontLocal("toolFont");
		textFont = loc.getFontLocal("textFont");
		bubbleFont = loc.getFontLocal("bubbleFont");

		// The style comes from the "toolStyle" parameter, defaulting to "plainGray"; if that style
		// throws while loading, the code prints the error and loads "plainGray" instead.
		String toolStyle = master.med.getParameter("toolStyle", "plainGray");
		boolean isSet=false;
		try {
			setToolStyle(toolStyle);
			isSet=true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!isSet)
			setToolStyle("plainGray");

		return true;
	}
/**
 * Definiert den Style der Werkzeugfenster.
 */
	public void setToolStyle(String style) {
		// Frame slots 0-7 hold the style's 1.png to 8.png, slots 8-11 hold the close, help,
		// background and config images, and scrollImg holds scroll0.png to scroll2.png; all are
		// registered under ID 0 of the shared tracker.
		MediaTracker mediaTracker = Client.mediaTracker;
		Image[] frameImg = new Image[12];
		Image[] scrollImg = new Image[3];
		for (int i = 0; i < 8; i++) {
			frameImg[i] = loc.getImage(style + "/" + (i + 1) + ".png");
		}
		frameImg[8] = loc.getImage(style + "/" + "close.png");
		frameImg[9] = loc.getImage(style + "/" + "quest.png");
		frameImg[10] = loc.getImage(Client.standAlone ? "who_bgr.png" : "who_bgr.gif");
		frameImg[11] = loc.getImage("icon_tool_config.gif");
		for (int i = 0; i < frameImg.length; i++) {
			mediaTracker.addImage(frameImg[i], 0);
		}
		for (int i = 0; i < scrollImg.length; i++) {
			scrollImg[i] = loc.getImage(style + "/" + "scroll" + i + ".png");
			mediaTracker.addImage(scrollImg[i], 0);
		}
		try {

			// Blocks until every ID-0 image has loaded or failed; an interruption is printed and
			// the images are still installed.
			mediaTracker.waitForID(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The images are unregistered afterwards so later waits on ID 0 of the shared tracker do
		// not include them again.
		for (int i = 0; i < frameImg.length; i++) {
			mediaTracker.removeImage(frameImg[i], 0);
		}
		for (int i = 0; i < scrollImg.length; i++) {
			mediaTracker.removeImage(scrollImg[i], 0);
		}
		// The images are stored statically on InternalToolFrame, so they apply to every tool
		// frame.
		InternalToolFrame.setFrameImages(frameImg, scrollImg);
	}
	/**
	 * Ueberpueft, welche Werkzeuge fuer diesen Benutzer erlaubt sind, und
	 * erzeugt entsprechende Instanzen fuer die Buttonleiste.
	 */
	public void getData(int typ, Data dat) {
		switch (typ) {
			case 10000 : { // Setzt Werkzeuge neu auf
				synchronized (this) {
				aktTools.clear();
				aktParams.clear();
				// Element 0 holds entries such as "3;ChatTool", which become "ChatTool"; an entry
				// without ';' gets indexOf -1 and is kept whole.
				String[] uf = (String[])dat.v.elementAt(0);
				for (int i = 0; i < uf.length; i++)
					aktTools.add(uf[i].substring(uf[i].indexOf(';') + 1));
				// Element 1 holds the parameter strings, matched to the names by index.
				uf = (String[])dat.v.elementAt(1);
				for (int i = 0; i < uf.length; i++)
					aktParams.add(uf[i]);
				}
				reload();
				break;
			}
			case 10001 : {
				// Fuegt Werkzeug hinzu

				System.out.println("Received the ADD Call of Tools: " );

				String adn = (String)dat.v.elementAt(0);
				String ad = (String)dat.v.elementAt(1);
				String toName = adn.substring(adn.indexOf(';') + 1);
				int mayAdd = -1;
				// Keeps the index of the last case-insensitive match, or -1 if none.
				for (int i = 0; i < aktTools.size(); i++) {
					if (toName.equalsIgnoreCase((String)aktTools.get(i))) {
						mayAdd = i;
					}
				}
				// An unknown name is appended to both lists and created with an icon-bar entry; a
				// known name is passed to createTool with add false, which only reapplies label,
				// font, position and visibility.
				if (mayAdd == -1) {
					aktTools.add(toName);
					aktParams.add(ad);
					String toNam = (String)aktTools.get(aktTools.size() - 1);
					String param = (String)aktParams.get(aktParams.size() - 1);
					createTool(toNam, param, true);
				} else {
					createTool(toName, ad, false); // Only Text
				}
				break;
			}
			case 10010 : { // Intro
				// The intro runs on its own thread; adv refers to the most recent one.
				adv = new Intro(master,(String)dat.v.elementAt(0));
				adv.init();
				Thread th = new Thread(adv);
				th.setName("Tools Intro");
				th.start();
				break;
			}
			default :
		}
	}
	/**
	 * Baut die Werkzeuge in einem eigenen Thread neu auf, falls nicht schon einer laeuft.
	 */
	public synchronized void reload() {
		// A reload requested while one is running is started again when that one finishes. run()
		// sets runThread back to null as its last step.
		if (runThread == null) {
			runThread = new Thread(this);
			runThread.setName("Tools Reload");
			runThread.start();
		} else {
			reloadAgain = true;
		}
	}

	/**
	 * Oeffnet Werkzeug "name" 
	 */
	public void openTool(String name) {
		BaseTool bt = getUserTool(name);
		if (bt != null) {
			bt.setVisible(true);
		}
	}
	/**
	 * Schliesst Werkzeug "name" 
	 */
	public void closeTool(String name) {
		BaseTool bt = getUserTool(name);
		if (bt != null)
			bt.setVisible(false);
	}
	/**
	 * Toggled Werkzeug "name" 
	 */
	public void toggleTool(String name) {
		BaseTool bt = getUserTool(name);
		if (bt != null)
			bt.setVisible(!bt.isVisible());
	}

	public void reopenTool(BaseTool tool, boolean open) {
		tool.setVisible(open);
	}

	/**
	 * Ordnet alle Fenster auf Desktop an, so dass sie innerhalb des Desktops sind.
	 */
	public void resize() {
		Dimension dim = master.getLayeredPane().getSize();
		// Moves frames that overflow the right or bottom edge back inside, e.g. pane width 800,
		// frame x 700 width 200 gives x 600; Math.max pins a frame wider than the pane at 0.
		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool)activeTools.elementAt(i);
			Rectangle r = bt.internalFrame.getBounds();
			Point p = r.getLocation();
			if (r.x + r.width > dim.width)
				p.x = Math.max(0, dim.width - r.width);
			if (r.y + r.height > dim.height)
				p.y = Math.max(0, dim.height - r.height);
			if (!p.equals(r.getLocation())) {
				bt.internalFrame.setLocation(p);
			}
		}
	}
	/**
	 * Startet die Hilfe von vorne
	 */
	public void refreshHelp(boolean max) {
		// Only the first HelpTool found, searching from the end, is reset to page 0, reloaded and
		// rebuilt; max also shows it.
		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool)activeTools.elementAt(i);
			if (bt instanceof HelpTool) {
				((HelpTool)bt).currPage = 0;
				((HelpTool)bt).loadHelp();
				((HelpTool)bt).initPage();
				if (max)
					bt.setVisible(true);
				break;
			}
		}
	}
	/**
	 * Startet die vorhandene Hilfe
	 */
	public void refreshHelp() {
		refreshHelp(true);
	}
	/**
	 *  Erzeugt BaseTool(= Werkzeug)
	 */
	public BaseTool getUserTool(String clName) {
		// toolName stays the requested name and is used for the cache key and ToolLoader, while
		// clName becomes the class to load.
		String toolName = clName;
		// Alle "CT_"-Werkzeuge werden ueber die Klasse CustomTool geladen
		if (clName.startsWith("CT_"))
			clName = "CustomTool";
		BaseTool cP = (BaseTool)tools.get(toolName);
		// While another thread loads the same class, this polls every 50 ms until an instance
		// appears under toolName or that load ends.
		while (cP == null && loadingTools.contains(clName)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			cP = (BaseTool)tools.get(toolName);
		}
		if (cP == null) {
			loadingTools.add(clName);
			boolean mayLoad = false;
			int i = 0;
			try {
				// Loading is allowed when the class name matches any allowed tool
				// case-insensitively, or is one of the three classes below.
				for (i = 0; i < aktTools.size(); i++) {
					if (clName.equalsIgnoreCase((String)aktTools.get(i))) {
						mayLoad = true;
					}
				}
				if (clName.equals("ArbeitsplatzTool")
					|| clName.equals("LastGameTool")
					|| clName.equals("CustomTool")) {
					mayLoad = true;
				}
				if (mayLoad) {
					// The class is looked up in this package; a null result is not cached, so a
					// later call tries again.
					cP = new ToolLoader(master, toolName, "de.daltatra.client.tools." + clName).getTool();
					if (cP != null) {
						tools.put(toolName, cP);
						activeTools.addElement(cP);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after both success and exception, so the class name never stays marked as
			// loading.
			loadingTools.remove(clName);
		}
		return cP;
	}

	/**
	 * Entfernt alle aktiven Werkzeuge und erzeugt die erlaubten neu.
	 */
	public void run() {
		// Tears everything down first: clears the icon bar and cache, detaches tooltip listeners,
		// hides each tool, removes its internal frame from the layered pane and destructs it.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		master.icons.clearTools();
		tools.clear();
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool)activeTools.elementAt(i);
			if (bt instanceof TooltipProvider) {
				bt.removeMouseListener(master.tooltipTimer);
				bt.removeMouseMotionListener(master.tooltipTimer);
			}
			bt.setVisible(false);
			master.getLayeredPane().remove(bt.internalFrame);
			bt.destruct();
		}
		activeTools.removeAllElements();
		Object[] toolNames;
		Object[] toolParams;
		// Takes a snapshot under the lock so getData can replace the lists while tools are being
		// created.
		synchronized (this) {
			toolNames = aktTools.toArray();
			toolParams = aktParams.toArray();
		}
		for (int i = 0; i < toolNames.length; i++) {
			String toNam = (String)toolNames[i];
			String param = (String)toolParams[i];
			createTool(toNam, param, true);
		}
		// The parameters are label;iconX;iconY;frameX;frameY;open, and "c" keeps these two tools
		// closed.
		createTool("ArbeitsplatzTool", "Configure;10;200;10;10;c", true);
		createTool("LastGameTool", "LastGame;10;200;10;10;c", true);

		resize();
		// Clearing runThread and checking reloadAgain under the same lock as reload means a
		// request made during this run causes exactly one more pass.
		synchronized (this) {
			runThread = null;
			if (reloadAgain) {
				reloadAgain = false;
				reload();
			}
		}
	}

	/**
	 * Erzeugt ein neues Tool im Client
	 */
	public void createTool(String toNam, String param, boolean add) {
		boolean autoopen = true;
		// When the client's openTools setting starts with "off", tools open only if their open
		// flag is uppercase.
		if (master.openTools != null && master.openTools.startsWith("off"))
			autoopen = false;
		String open = "c";
		int x = -1, y = -1;
		int ix = -1, iy = -1;
		String beschriftung = "";
		if (param != null && param.length() > 0) {
			// Missing trailing fields keep their defaults, and a non-numeric number field throws
			// NumberFormatException to the caller; e.g. "Configure;10;200;10;10;c" gives label
			// Configure, frame at (10,10) and open "c".
			StringTokenizer par = new StringTokenizer(param.trim(), ";");
			if (par.hasMoreTokens())
				beschriftung = par.nextToken().trim();
			if (par.hasMoreTokens())
				ix = Integer.parseInt(par.nextToken().trim());
			if (par.hasMoreTokens())
				iy = Integer.parseInt(par.nextToken().trim());
			if (par.hasMoreTokens())
				x = Integer.parseInt(par.nextToken().trim());
			if (par.hasMoreTokens())
				y = Integer.parseInt(par.nextToken().trim());
			if (par.hasMoreTokens())
				open = par.nextToken().trim();
		}
		// A label of "-" means no label.
		if (beschriftung.equals("-"))
			beschriftung = "";
		BaseTool tg = getUserTool(toNam);
		if (tg != null) {
			if (tg instanceof TooltipProvider) {
				tg.addMouseListener(master.tooltipTimer);
				tg.addMouseMotionListener(master.tooltipTimer);
			}
			tg.setText(beschriftung);
			tg.setFont(toolFont);
			// The frame is moved only when both coordinates were given.
			if (x != -1 && y != -1)
				tg.internalFrame.setLocation(x, y);
			// An open flag of "c" or "C" never opens the tool; any other flag opens it when
			// autoopen is on or the flag starts with an uppercase letter, and "e"/"E" first
			// switches the tool to its external frame at the same position.
			if ((autoopen || Character.isUpperCase(open.charAt(0))) && !open.equalsIgnoreCase("c")) {
				if(open.equalsIgnoreCase("e")){
					if (x != -1 && y != -1)
						tg.externalFrame.setLocation(x, y);
					tg.setState(BaseTool.TOOL_STATE_EXTERN);
				}
				tg.setVisible(true);
			}
			// Only add puts the tool into the icon bar; re-creating a known tool leaves the bar
			// unchanged.
			if (add) {
				master.icons.addTool(tg);
				master.icons.repaint();
			}
		}
	}

	public boolean releaseFocus(int x, int y) {
		return true;
	}
	/**
	 * Standard Random-function, returns random int from 0 up to (excluding) the given x
	 */
	public static int rnd(int x) {
		// For example, x = 10 gives a value from 0 to 9.
		return (int)(Math.random() * x);
	}

	/**
	 * These input handlers report every event as not handled.
	 */
	public boolean mouseDrag(int x, int y) {
		return false;
	}

	public boolean mouseDownOhneFokus(int x, int y) {
		return false;
	}

	public boolean mouseMove(int x, int y) {
		return false;
	}

	public boolean mouseDown(int x, int y) {
		return false;
	}

	public boolean mouseUp(int x, int y) {
		return false;
	}
}
