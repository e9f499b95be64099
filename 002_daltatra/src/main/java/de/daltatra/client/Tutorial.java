/*
 * Runs a scripted tutorial inside the client: readAll fetches a line-based script for the current
 * tutorial, kapitelParse builds the chapter list from its numbered header lines, and preParse and
 * preImages turn one script section into drawable Parts and a list of image files to load. A
 * background thread started by start() loads those images one per 100 ms tick, first the
 * tutorial-wide section 0 set into persistentImgs and then each chapter's set into imgs. Once
 * loading ends, the same thread advances ticker and moves to the next chapter. Mouse handlers
 * drive the chapter and tutorial drop-downs and the stop, go, step, goto and jump parts. setMaster
 * and setBoard must be called before anything repaints, because repaint draws into master's
 * off-screen graphics and then repaints the board.
 */
package de.daltatra.client;

import de.daltatra.client.boards.TutorialBoard;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** Das Tutorial */
public class Tutorial extends Canvas implements Runnable, MediaConsumer {
	
	private static final long serialVersionUID = -9085619315433383410L;
	Font stdFont = new Font("Helvetica", Font.PLAIN, 10); // Schriftart
	/** Referenz zum Client */
	Client master;
	/** Ref zum Brett */
	TutorialBoard tutorialBoard;

	/**
	 * Selector box for chapters. Its rightmost square, as wide as the box is high, toggles the
	 * drop-down, and the list rows below it are 10 px each.
	 */
	Rectangle kapitelAuswahl = new Rectangle(474, 50, 130, 12);
	Rectangle tutorialAuswahl = new Rectangle(474, 30, 130, 12);
	/**
	 * -1 means the list is closed, 1000 means it is open with no row highlighted, and any other
	 * value is the highlighted row.
	 */
	int kapitelSel = -1, tutorialSel = -1;

	// -- Parameter --
	/** Das eigentliche Tutorial */
	TutorialEntry[] tutorial;
	/** Aktuelles Tutorial */
	int curTutorial;

	/** Hintergrundbild */
	Image backImg;
	/** Grafik für das Hintergrundbild */
	Graphics backG;
	/** Der Text */
	Vector textFlow = new Vector();
	/** Alle parts */
	Part[] parts;
	/** Alle Kapitel */
	Kapitel[] kapitel;
	/** Permanent geladen */
	Hashtable persistentImgs = new Hashtable();
	/** Alle imgs */
	Hashtable imgs = new Hashtable();
	/** Zu ladende Images */
	Vector toLoad;
	/** Wie viele insgesamt */
	int loadC = 0;
	/** Aktueller ladezustand */
	int loadDone = 0;
	/** Just loading */
	boolean loading = false;
	/** Erster load */
	boolean masterLoad = true;
	/** Ticker */
	int ticker = 0;
	/** Aktuelles Kapitel */
	int curKapitel = 0;
	/** Blinker */
	int blTicker = 0;
	/** Film-modus */
	boolean movieMode = false;

	// -- Laufzeit Parameter
	/** Maus pos */
	int mx = 0, my = 0;
	/** Maustaste */
	boolean mP = false;
	/** Laeuft gerade */
	boolean running = true;
	/** Mausknopf ist oben */
	boolean mouseUp = true;
	/** Medien Tracker */
	MediaTracker mt = new MediaTracker(this);

	/** Appender für Sprachunterstuetzung */
	protected MediaAppender loc;

	/** Setzt den Master */
	public void setMaster(Client master) {
		this.master = master;
		// Only the language is chosen here: init has not read the tutorial yet, so nothing can be drawn.
		loc=master.fac.newMediaAppender(this);
		loc.chooseLanguage();
	}
	
	public String getConsumerName() {
		return "Network";
	}
			
	/**
	 * Wird aufgerufen, wenn das Spiel die Sprache umschaltet.
	 */
	public void languageChanged() {
		if (loc.chooseLanguage()) {
			localInit();
			repaint();
		}
	}
	
	
	/** Initialisiert das TUTORIAL- Tutorial */
	protected boolean localInit() {
		return true;
	}

	/** Init Tutorial-Tutoral */
	public void init() {
		// Each titel doubles as a directory name, both for the script URL in readAll and for image
		// paths in run.
		tutorial=new TutorialEntry[2];
		tutorial[0]=new TutorialEntry();
		tutorial[0].titel="Grundlagen";
		tutorial[1]=new TutorialEntry();
		tutorial[1].titel="Hintergrund";
		initTutorial(0);
	}

	/** Inits das tutorial */
	public synchronized void initTutorial(int tut) {
		// Needs master and loc, so setMaster must have run first.
		curTutorial = tut;
		readAll();
		kapitel = kapitelParse();
		curKapitel = 0;
		// Loaded as the first tutorial was: its own section 0 images, then chapter 0.
		persistentImgs.clear();
		masterLoad = true;
		loading = true;
		// Section 0 of the script lists images kept for the whole tutorial. With masterLoad set,
		// run stores them in persistentImgs and then calls initKapitel(0).
		toLoad = preImages(0);
		loadDone = 0;
		loadC = toLoad.size();
	}
	/** Startet alles */
	public void start() {
		// The thread loops in run() forever; stop and destroy do not end it.
		Thread th = new Thread(this);
		th.setName("Tutorial");
		th.start();
	}
	/** Stoppt es */
	public void stop() {

	}
	/** Zerstört es */
	public void destroy() {

	}

	/** Inits das n-te kapitel */
	public synchronized void initKapitel(int kapi) {
		running = false;
		ticker = 0;
		loading = true;
		// Chapter index kapi maps to script section kapi+1, because section 0 holds the
		// tutorial-wide images.
		parts = preParse(kapi + 1);
		toLoad = preImages(kapi + 1);
		// preImages only skips names already in persistentImgs, so every chapter image is loaded
		// again. The previous chapter's images are dropped here, after the new list is built.
		flushImgs();
		loadDone = 0;
		loadC = toLoad.size();
		// Chapters flagged "run" advance ticker on their own; the others wait for go, step or goto
		// parts.
		if (kapitel[kapi].startRunning) {
			running = true;
		}
		repaint();
	}
	/** Löscht alle bilder */
	public void flushImgs() {
		Enumeration e = imgs.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			((Image) imgs.get(name)).flush();
			imgs.remove(name);
		}

	}
	/** Lässt es laufen */
	public void run() {
		while (true) {
			try {
				// One tick is 100 ms, so ticker and blTicker count tenths of a second while
				// running.
				Thread.sleep(100);
			} catch (Exception e) {
			}
			synchronized (this) {
			// A section with no images to load ends the loading phase on the first tick.
			if (loadC == 0 && loading) {
				loading = false;
				repaint();
				System.out.println("ahah");
			}
			// Loads one image per tick and blocks in waitForID while holding this object's lock,
			// so initKapitel and initTutorial wait until the image is in.
			if (loadDone < loadC) {
				loading = true;
				Image img = loc.getImageLocal(tutorial[curTutorial].titel+"/images/"
						+ (String) toLoad.elementAt(loadDone));
				mt.addImage(img, 1);
				mt.checkID(1, true);
				try {
					mt.waitForID(1);
				} catch (Exception e) {
				}
				if (masterLoad) {
					persistentImgs.put((String) toLoad.elementAt(loadDone), img);
				} else {
					imgs.put((String) toLoad.elementAt(loadDone), img);
				}
				loadDone++;
				mt.removeImage(img, 1);

				System.out.println("Loading done:" + loadDone);
				repaint();
				if (loadDone == loadC) {
					loading = false;
				}
			}
			if (!loading) {
				// The end of the tutorial-wide load starts chapter 0; later loads only resume
				// ticking.
				if (masterLoad) {
					masterLoad = false;
					curKapitel = 0;
					initKapitel(0);
				} else if (running) {
					stepForward(1);
				}
				blTicker++;
				// Redraws the first ticks of a chapter even when no blinking part forces a
				// repaint.
				if (ticker <= 1)
					repaint();
				if (checkRepaint()) {
					repaint();
				}
			}
			}
		}
	}
	/** Setzt ticker auf x */
	public void goTo(int go) {
		// Jumping past the chapter length moves to the next chapter and wraps after the last.
		// Example: with dauer 100, goTo(150) opens the following chapter at ticker 0.
		ticker = go;
		if (ticker > kapitel[curKapitel].dauer) {
			curKapitel++;
			if (curKapitel >= kapitel.length)
				curKapitel = 0;
			ticker = 0;
			initKapitel(curKapitel);
		}
		repaint();
	}
	/** Geht inc Schritte vorwaerts */
	public void stepForward(int inc) {
		// Example: with dauer 50 and ticker 50, stepForward(1) makes 51 > 50, so the next chapter
		// starts.
		ticker += inc;
		if (ticker > kapitel[curKapitel].dauer) {
			curKapitel++;
			if (curKapitel >= kapitel.length)
				curKapitel = 0;
			ticker = 0;
			initKapitel(curKapitel);
		}
		repaint();
	}
	/** Kapitel Parsing */
	public Kapitel[] kapitelParse() {
		// Header lines look like "2 120 run-Einheiten". That example gives index 2, dauer 120,
		// startRunning true and titel "2. Einheiten".
		Vector par = new Vector();
		int fro = 0;
		int chapter = 1;
		while (fro < textFlow.size()) {
			String t = (String) textFlow.elementAt(fro++);
			// Only the next expected number is accepted, so headers must be numbered 1, 2, 3 in
			// order; other lines are ignored.
			if (t.startsWith(chapter + "")) {
				String tit = t.substring(t.indexOf("-") + 1);
				String pari = t.substring(0, t.indexOf("-"));
				StringTokenizer st = new StringTokenizer(pari);
				Kapitel kapitel = new Kapitel();
				kapitel.index = Integer.parseInt(st.nextToken());
				kapitel.dauer = Integer.parseInt(st.nextToken());
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					if (s.equals("run")) {
						kapitel.startRunning = true;
					}
				}
				kapitel.titel = chapter + ". " + tit;
				par.addElement(kapitel);
				chapter++;
			}
		}
		Kapitel[] pa = new Kapitel[par.size()];
		par.copyInto(pa);
		return pa;
	}
	/** Tutorial Parsing */
	public Part[] preParse(int chapter) {
		Vector par = new Vector();
		boolean ready = false;
		boolean doIt = false;
		int fro = 0;
		// Collects the lines after the matching header, up to the first "---". The header itself
		// is skipped by the continue.
		while (!ready) {
			String t = (String) textFlow.elementAt(fro++);
			if (t.startsWith(chapter + "")) {
				doIt = true;
				continue;
			}
			if (!doIt)
				continue;
			if (t.equals("---")) {
				ready = true;
				break;
			}
			StringTokenizer st = new StringTokenizer(t);
			// The first token is the command; the rest are key=value parameters read by getPar.
			String cmd = st.nextToken();
			Part p = new Part();
			String text = getPar(t, "text");
			String mode = getPar(t, "mode");
			String rect = getPar(t, "rect");
			String time = getPar(t, "time");
			String name = getPar(t, "name");
			String over = getPar(t, "over");
			String down = getPar(t, "down");
			String type = getPar(t, "type");
			String size = getPar(t, "size");
			String col = getPar(t, "colr");
			String just = getPar(t, "just");
			if (mode != null) {
				if (mode.equals("flicker")) {
					p.flicker = true;
				}
				if (mode.equals("blink")) {
					p.blink = true;
				}
			}
			if (name != null) {
				p.name = name;
			}
			if (text != null) {
				p.text = text;
			}
			if (rect != null) {
				StringTokenizer lo = new StringTokenizer(rect, ",");
				p.rect = true;
				p.x = Integer.parseInt(lo.nextToken());
				p.y = Integer.parseInt(lo.nextToken());
				p.width = Integer.parseInt(lo.nextToken());
				p.height = Integer.parseInt(lo.nextToken());
			}
			if (over != null) {
				StringTokenizer lo = new StringTokenizer(over, ",");
				p.over = true;
				p.overx = Integer.parseInt(lo.nextToken());
				p.overy = Integer.parseInt(lo.nextToken());
				p.overwidth = Integer.parseInt(lo.nextToken());
				p.overheight = Integer.parseInt(lo.nextToken());
			}
			if (down != null) {
				StringTokenizer lo = new StringTokenizer(down, ",");
				p.down = true;
				p.downx = Integer.parseInt(lo.nextToken());
				p.downy = Integer.parseInt(lo.nextToken());
				p.downwidth = Integer.parseInt(lo.nextToken());
				p.downheight = Integer.parseInt(lo.nextToken());
			}
			// "time=10-40" gives sFrame 10 and eFrame 40. The part is active while 10 <= ticker <=
			// 40.
			if (time != null) {
				p.timed = true;
				p.sFrame = Integer.parseInt(time.substring(0, time.indexOf('-')));
				p.eFrame = Integer.parseInt(time.substring(time.indexOf('-') + 1));
			}
			// Type codes: 1 image, 2 stop, 3 go, 4 text, 5 step, 6 jump, 7 goto. Commands not
			// matched here are dropped.
			if (cmd.equals("image")) {
				p.typ = 1;
				par.addElement(p);
			}
			if (cmd.equals("stop")) {
				p.typ = 2;
				par.addElement(p);
			}
			if (cmd.equals("go")) {
				p.typ = 3;
				par.addElement(p);
			}
			if (cmd.startsWith("step:")) {
				p.typ = 5;
				p.step = Integer.parseInt(cmd.substring(5));
				par.addElement(p);
			}
			if (cmd.startsWith("goto:")) {
				p.typ = 7;
				p.goTo = Integer.parseInt(cmd.substring(5));
				par.addElement(p);
			}
			if (cmd.startsWith("jump:")) {
				p.typ = 6;
				// jump numbers are 1-based in the script. jump:3 becomes chapter index 2.
				p.jump = Integer.parseInt(cmd.substring(5)) - 1;
				par.addElement(p);
			}
			if (cmd.equals("text")) {
				p.typ = 4;
				p.tr = new TutorialText();
				p.tr.setText(p.text);
				p.tr.setRect(new Rectangle(p.x, p.y, p.width, p.height));
				if (just != null) {
					// Only "center" gives justification 1; any other value gives 0.
					p.tr.setJust(just.equals("center") ? 1 : 0);
				}
				if (size != null) {
					p.tr.setSize(Integer.parseInt(size));
				}
				if (col != null) {
					// colr is hexadecimal, so "ff0000" becomes 16711680.
					p.tr.setColor(Integer.parseInt(col, 16));
				}
				if (type != null && type.equals("noborder")) {
					p.tr.sprechblase = false;
				} else {
					p.tr.sprechblase = true;

				}
				par.addElement(p);
			}
		}
		Part[] pa = new Part[par.size()];
		par.copyInto(pa);
		return pa;
	}
	/** Holt parameter x aus te */
	public String getPar(String te, String pa) {
		// Skips exactly five characters, the four-letter keys used here plus "=". Example: for
		// `text="Hallo Welt" colr=ff0000` the quoted branch returns "Hallo Welt". An unquoted
		// value ends at the next space.
		int i = te.indexOf(pa + "=");
		if (i > -1) {
			String re = te.substring(i + 5);
			if (re.startsWith("\"")) {
				re = re.substring(1, re.substring(1).indexOf("\"") + 1);
				return re;
			}
			if (re.indexOf(" ") > -1) {
				return re.substring(0, re.indexOf(" ")).trim();
			}
			return re;
		}
		return null;
	}
	/** Bestimmt, welche Bilder geladen werden müssen */
	public Vector preImages(int chapter) {
		Vector ima = new Vector();
		boolean ready = false;
		boolean doIt = false;
		int fro = 0;
		while (!ready) {
			String t = (String) textFlow.elementAt(fro++);
			if (t.startsWith(chapter + "")) {
				doIt = true;
			}
			if (doIt) {
				// The "---" line is still scanned for image names before the loop stops.
				if (t.equals("---")) {
					ready = true;
				}
				StringTokenizer st = new StringTokenizer(t);
				while (st.hasMoreTokens()) {
					String fi = st.nextToken();
					// Any token ending in .jpg or .gif counts, whether it is a name= parameter or
					// a bare word.
					if (fi.endsWith(".jpg") || fi.endsWith(".gif")) {
						if (fi.startsWith("name=")) {
							fi = fi.substring(5);
						}
						if (!persistentImgs.containsKey(fi) && !ima.contains(fi)) {
							ima.addElement(fi);
							System.out.println("ima: " + chapter + ":" + fi);
						}
					}
				}
			}
		}
		return ima;
	}
	/** Liest TUTORIAL */
	public void readAll() {
		BufferedReader dIn = null;
		try {
			// The script URL is the code base up to its last '/', then the language directory from
			// loc, then the tutorial title and "tutorial.txt".
			String page = master.med.getCodeBase().toString();
			textFlow.removeAllElements();
			page = page.substring(0, (page.lastIndexOf((int) '/') + 1))+"/"+loc.getGlobalDir()+"/"+tutorial[curTutorial].titel+"/tutorial.txt";
			URLConnection uCon = new URL(page).openConnection();
			uCon.connect();
			dIn = new BufferedReader(new InputStreamReader(uCon.getInputStream()));
			String inp = "";
			while ((inp = dIn.readLine()) != null) {
				textFlow.addElement(inp);
			}
		} catch (Exception ex) {
			// On failure the error is only printed, and textFlow keeps whatever was read before
			// it.
			ex.printStackTrace();

		} finally {
			if (dIn != null) {
				try {
					dIn.close();
				} catch (Exception e) {
				}
			}
		}

	}
	/** Zeichnet Image n */
	public void drawImage(Graphics g, String n, int x, int y) {
		// Tutorial-wide images take precedence over chapter images of the same name. Unknown names
		// draw nothing.
		Image i = (Image) persistentImgs.get(n);
		if (i == null) {
			i = (Image) imgs.get(n);
		}
		if (i != null) {
			g.drawImage(i, x, y, null);
		}
	}
	//Eventhandler
	/** Dito */
	public boolean mouseUp(Event e, int x, int y) {
		// Re-arms mouseDown, which acts only once per press.
		mP = false; mx = x; my = y;
		mouseUp=true;
		repaint();
		return true;
	}
	/** Dito */
	public boolean mouseDown(Event e, int x, int y) {
		// Navigation
		if (mouseUp) {
			mouseUp = false;
			mP = true;
			// Clicking the toggle square (x > 474+130-12 = 592) opens or closes the chapter list.
			if (kapitelAuswahl.contains(x, y)
					&& x > kapitelAuswahl.x + kapitelAuswahl.width - kapitelAuswahl.height) {
				if (kapitelSel == -1) {
					kapitelSel = 1000;
				} else {
					if (kapitelSel != -1)
						kapitelSel = -1;
				}
			}
			if (kapitelSel > -1 && y > kapitelAuswahl.y + kapitelAuswahl.height
					&& x > kapitelAuswahl.x && x < kapitelAuswahl.x + kapitelAuswahl.width) {
				// The row comes from the distance below the box. Example: y = 85 gives
				// (85-50-12)/10 = 2, the third chapter.
				int kS = (y - kapitelAuswahl.y - kapitelAuswahl.height) / 10;
				if (kS >= 0 && kS < kapitel.length) {
					kapitelSel = -1;
					initKapitel(kS);
					curKapitel = kS;
				}
			}
			if (tutorialAuswahl.contains(x, y)
					&& x > tutorialAuswahl.x + tutorialAuswahl.width - tutorialAuswahl.height) {
				if (tutorialSel == -1) {
					tutorialSel = 1000;
				} else {
					if (tutorialSel != -1)
						tutorialSel = -1;
				}
			}
			if (tutorialSel > -1 && y > tutorialAuswahl.y + tutorialAuswahl.height
					&& x > tutorialAuswahl.x && x < tutorialAuswahl.x + tutorialAuswahl.width) {
				int kS = (y - tutorialAuswahl.y - tutorialAuswahl.height) / 10;
				if (kS >= 0 && kS < tutorial.length) {
					tutorialSel = -1;
					initTutorial(kS);
				}
			}

			// The first part whose down area contains the click and whose time window covers
			// ticker acts, and the method returns at once. Image and text parts with a down area
			// only make drawing depend on the press.
			for (int i = 0; i < parts.length; i++) {
				Part p = parts[i];
				boolean down = false;
				if (p.down && x > p.downx && y > p.downy && x < p.downx + p.downwidth
						&& y < p.downy + p.downheight) {
					down = true;
				}
				// The time window is inclusive at both ends, the same test used in paint and
				// checkRepaint.
				if (p.timed && ((p.sFrame > ticker || ticker > p.eFrame))) {
					down = false;
				}
				if (down) {
					System.out.println("Found a down" + p.typ);
					if (p.typ == 2) {
						running = false;
						return true;
					}
					if (p.typ == 3) {
						running = true;
						return true;
					}
					if (p.typ == 5) {
						stepForward(p.step);
						return true;
					}
					if (p.typ == 7) {
						goTo(p.goTo);
						return true;
					}
					if (p.typ == 6) {
						initKapitel(p.jump);
						curKapitel = p.jump;
						return true;
					}
				}
			}
			repaint();
			return true;
		}
		return true;

	}
	/** Dito */
	public void mouseSelecter(int x, int y) {
		// Repeats the chapter-selector handling of mouseDown without the one-action-per-press
		// guard.
		if (kapitelAuswahl.contains(x, y)
				&& x > kapitelAuswahl.x + kapitelAuswahl.width - kapitelAuswahl.height) {
			if (kapitelSel == -1) {
				kapitelSel = 1000;
			} else {
				if (kapitelSel != -1)
					kapitelSel = -1;
			}
		}
		if (kapitelSel > -1 && y > kapitelAuswahl.y + kapitelAuswahl.height
				&& x > kapitelAuswahl.x && x < kapitelAuswahl.x + kapitelAuswahl.width) {
			int kS = (y - kapitelAuswahl.y - kapitelAuswahl.height) / 10;
			if (kS >= 0 && kS < kapitel.length) {
				kapitelSel = -1;
				initKapitel(kS);
				curKapitel = kS;
			}
		}
	}
	public boolean mouseMove(Event e, int x, int y) {
		// While the chapter list is open, the row under the pointer becomes the highlighted one.
		if (kapitelSel > -1 && y > kapitelAuswahl.y + kapitelAuswahl.height
				&& x > kapitelAuswahl.x && x < kapitelAuswahl.x + kapitelAuswahl.width) {
			int kS = (y - kapitelAuswahl.y - kapitelAuswahl.height) / 10;
			kapitelSel = kS;
			repaint();
		}
		int ax = mx;
		int ay = my;
		mx = x;
		my = y;
		for (int i = 0; i < parts.length; i++) {
			Part p = parts[i];
			boolean down = false;
			// Fires when either the new or the previous pointer position lies inside the over
			// area, so both entering and leaving trigger the part. Jump parts are not acted on by
			// hovering.
			if (p.over
					&& ((x > p.overx && y > p.overy && x < p.overx + p.overwidth && y < p.overy
							+ p.overheight) || (ax > p.overx && ay > p.overy && ax < p.overx
							+ p.overwidth && ay < p.overy + p.overheight))) {
				down = true;
			}
			if (p.timed && ((p.sFrame > ticker || ticker > p.eFrame))) {
				down = false;
			}
			if (down) {
				System.out.println("Found a over " + p.typ);
				if (p.typ == 2) {
					running = false;
				}
				if (p.typ == 3) {
					running = true;
				}
				if (p.typ == 5) {
					stepForward(p.step);
				}
				if (p.typ == 7) {
					goTo(p.goTo);
				}
				repaint();
			}
		}
		return true;
	}
	/** Repaint...*/
	public boolean checkRepaint() {
		// True only if a currently active part blinks or flickers. run uses this so idle chapters
		// are not redrawn every tick.
		for (int i = 0; i < parts.length; i++) {
			Part p = parts[i];
			if (p.timed && ((p.sFrame > ticker || ticker > p.eFrame))) {
				continue;
			}
			if (p.blink) {
				return true;
			}
			if (p.flicker) {
				return true;
			}
		}
		return false;
	}
	
	public void setBoard(TutorialBoard tb) {
		this.tutorialBoard=tb;
	}
    
    /**
     * Draws at once on the calling thread instead of scheduling an AWT repaint, and needs setBoard
     * to have been called.
     */
    public void repaint() {
    		paint();
    		tutorialBoard.repaint();
    }
	/** Und eine Grafik erzeugen */
	public void paint(){
    	backG=master.getOffScreenGraphics();
		// Clears the tutorial panel area with whatever color the graphics currently holds.
		backG.fillRect(470, 0, 610, 392);
		if (!loading) {
			for (int i = 0; i < parts.length; i++) {
				Part p = parts[i];
				boolean draw = true;
				// Parts with a down area are drawn only while the button is held inside that area.
				if (p.down) {
					draw = false;
					if (mP
							&& mx > p.downx && my > p.downy
									&& mx < p.downx + p.downwidth && my < p.downy + p.downheight) {
						draw = true;
					}
				}
				if (p.timed && ((p.sFrame > ticker || ticker > p.eFrame))) {
					draw = false;
				}
				// Blinking parts are hidden for 3 ticks and shown for 3. Flickering ones alternate
				// every tick.
				if (p.blink && blTicker / 3 % 2 == 0) {
					draw = false;
				}
				if (p.flicker && blTicker % 2 == 0) {
					draw = false;
				}
				// Parts with an over area are drawn only while the pointer is strictly inside it.
				if (p.over
						&& ((mx <= p.overx || my <= p.overy
								|| mx >= p.overx + p.overwidth || my >= p.overy
								+ p.overheight))) {
					draw = false;
				}
				if (p.typ == 1 && draw) {
					if (p.rect) {
						// backG is replaced by a new getOffScreenGraphics call after the clipped
						// draw, rather than drawing later parts through the narrowed clip.
						backG.clipRect(p.x, p.y, p.width, p.height);
						drawImage(backG, p.name, p.x, p.y);
						backG = master.getOffScreenGraphics();
					} else {
						drawImage(backG, p.name, p.x, p.y);
					}
				}
				if (p.typ == 4 && draw) {
					p.tr.setGraphics(backG);
					p.tr.paint();
					backG = master.getOffScreenGraphics();
				}
			}
			backG.setFont(stdFont);
			backG.setColor(Color.white);
			drawSelector(kapitelSel, kapitel, kapitelAuswahl);
			drawSelector(tutorialSel, tutorial, tutorialAuswahl);
			return;
		}
		// During the tutorial-wide load the bar grows to 200 px. Example: 3 of 12 images gives
		// 200*3/12 = 50 px.
		if (masterLoad) {
			backG.setColor(Color.black);
			backG.fillRect(0, 0, getSize().width, getSize().height);
			backG.setColor(Color.blue);
			backG.drawRect(getSize().width / 2 - 104, getSize().height / 2 - 14, 208, 28);
			backG.fillRect(getSize().width / 2 - 100, getSize().height / 2 - 10, loadC > 0 ? 200 * loadDone
					/ loadC : 0, 20);
		} else {
			if (loadC > 0) {
				// Chapter loads reveal load.gif from the left in proportion to progress, up to 138
				// px. It shows only if load.gif is among the loaded images.
				backG.clipRect(470, 0, 138 * loadDone / loadC, 20);
				drawImage(backG, "load.gif", 470, 0);
				backG = master.getOffScreenGraphics();
			}
		}
	}
	// PROCEDURES
	/** Malt das Selector- Tool */
	public void drawSelector(int kapitelSel, Object[] kapitel, Rectangle kapitelAuswahl) {
		// Serves both selectors: a Kapitel array shows curKapitel, otherwise curTutorial is used.
		int cur = kapitel instanceof Kapitel[] ? curKapitel : curTutorial;
		if (kapitel[cur] != null) {
			backG.drawRect(kapitelAuswahl.x, kapitelAuswahl.y, kapitelAuswahl.width,
					kapitelAuswahl.height);
			backG.drawRect(kapitelAuswahl.x + kapitelAuswahl.width - 12, kapitelAuswahl.y, 12,
					kapitelAuswahl.height);
			String ti = kapitel[cur] instanceof Kapitel ? ((Kapitel) kapitel[cur]).titel
					: ((TutorialEntry) kapitel[cur]).titel;
			backG.drawString(ti, kapitelAuswahl.x, kapitelAuswahl.y + 10);
		}
		if (kapitelSel > -1) {
			backG.setColor(Color.black);
			// The open list is 10 px per entry plus 3 px. With 4 chapters it is 43 px high.
			backG.fillRect(kapitelAuswahl.x, kapitelAuswahl.y + kapitelAuswahl.height,
					kapitelAuswahl.width, kapitel.length * 10 + 3);
			backG.setColor(Color.white.darker());
			backG.drawRect(kapitelAuswahl.x, kapitelAuswahl.y + kapitelAuswahl.height,
					kapitelAuswahl.width, kapitel.length * 10 + 3);
			for (int i = 0; i < kapitel.length; i++) {
				if (i == kapitelSel) {
					backG.setColor(Color.white);
				} else {
					backG.setColor(Color.white.darker());
				}
				String ti = kapitel[i] instanceof Kapitel ? ((Kapitel) kapitel[i]).titel
						: ((TutorialEntry) kapitel[i]).titel;
				backG.drawString(ti, kapitelAuswahl.x, kapitelAuswahl.y + kapitelAuswahl.height + 11
						+ i * 10);
			}
		}
	}
}
