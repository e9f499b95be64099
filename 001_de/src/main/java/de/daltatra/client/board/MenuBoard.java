/*
 * Hosts the single-player menu. A background thread loads the menu configuration, creates each
 * listed component by reflection, and then shows one component at a time, polling it every 100 ms
 * for a result. A result either names the next component, exits, restarts the client in another
 * mode, or starts or continues a game through the master client, using data gathered in the
 * session properties. The session is saved in a static field when a game starts, and init restores
 * it when the board is re-entered with a "return" parameter. Painting, keys, mouse and text input
 * are forwarded to the current component, shifted so that a 1024×600 area sits centred in the
 * window.
 */
package de.daltatra.client.board;

import de.Data;
import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.board.menucomponents.MenuComp;
import de.daltatra.client.board.menucomponents.MenuTicker;
import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.client.games.boards.BaseGameBoard;
import de.daltatra.client.util.CodedInputStream;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.Mp3Player;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class MenuBoard extends Panel implements ClientPanel, Runnable, InputRec {
	public static Mp3Player backgroundMusic = null;
	public static Client master;
	public static Panel load;
	static boolean busy;
	Properties mainProps;
	/**
	 * Components created by startUp, keyed by their entry in the components list; the map is
	 * static, so it is shared by all instances and cleared on each init.
	 */
	public static Hashtable klassen = new Hashtable();
	String obs[] = { "Chooser", "WordGame", "Inputer", "Submitter" };
	Properties sessionProps = new Properties();
	public static String dataPath = "kiStuff/";

	BufferedImage startBild;
	Thread runThread = null;
	TranslateObject language = new TranslateObject(this);

	public String t(String u) {
		return language.t(u);
	}

	public MenuBoard() {
		// Inputlistener registrieren
		InputStats iSt = new InputStats();
		iSt.inputLine = "Spieler";
		iSt.inputMode = 1;
		ListenerManager.inputs.remove(this.toString());
		ListenerManager.inputs.put(this.toString(), iSt);
	}

	public void init() {
		quit = false;
		klassen.clear();
		// Returning from a game reuses the session stored when that game started; otherwise the
		// menu starts with an empty session.
		if (returnFromGame >= 1)
			sessionProps = saveSession;
		else
			sessionProps.clear();
		// gemerkte Spielerdaten neu laden
		SpielerData spDrin = (SpielerData) sessionProps.get("spielerData");
		// The stored player data is replaced by a fresh copy loaded by that player's name.
		if (spDrin != null) {
			sessionProps.remove("spielerData");
			sessionProps.put("spielerData", SpielerData.load(spDrin.name));
		}

		mainProps = null;
		busy = false;

		if (runThread == null) {
			runThread = new Thread(this);
			runThread.start();
		}
	}

	public void start() {
	}

	boolean quit = false;
	GameComponent gc;
	int dx, dy;

	public void stop() {
	}

	public void run() {
		MenuBoard.load = this;
		quit = false;
		mainProps = new Properties();
		try {
			InputStream mainStream = new CodedInputStream(dataPath + "Main.txt");
			try {
				mainProps.load(mainStream);
			} finally {
				mainStream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// components is a semicolon-separated list of names; an entry may carry a channel in
		// brackets, which startUp handles.
		StringTokenizer obsStr = new StringTokenizer(mainProps.getProperty("components").trim(), ";");
		int tok = obsStr.countTokens();
		obs = new String[tok];
		for (int i = 0; i < tok; i++) {
			obs[i] = obsStr.nextToken();
		}

		startBild = getOneImage(dataPath + "img/" + mainProps.getProperty("background", "menu.jpg"));
		// Session id: the current time in milliseconds, a dash, and a random number from 0 to
		// 1048574.
		sessionProps.put("submit_id", System.currentTimeMillis() + "-" + (int) (Math.random() * 1048575));

		setSize(610, 400);
		startUp();

		String aktuelleKlasse = "Chooser";

		// The first component depends on how the board was entered: 1 shows MenuStorysequenz
		// unless the saved status is "running", 2 and 3 show MenuSpielen, and anything else shows
		// Chooser.
		if (returnFromGame == 1) {
			aktuelleKlasse = "MenuStorysequenz";
			if (sessionProps.getProperty("spielStatus", "").equals("running"))
				aktuelleKlasse = "Chooser";
			
		}
		if (returnFromGame == 2 || returnFromGame == 3) {
			aktuelleKlasse = "MenuSpielen";
		}

		// Taken together, these two checks end the process whenever systemQuit is set, for every
		// value of returnFromGame.
		if (returnFromGame != 1 && BaseGameBoard.systemQuit)
			System.exit(0);
		if (returnFromGame > 0 && BaseGameBoard.systemQuit)
			System.exit(0);

		while (!quit) {
			master.repaint();
			gc = (GameComponent) klassen.get(aktuelleKlasse);
			Component c = (Component) gc;
			// Each component is sized to the fixed 1024×600 area that paint centres in the window.
			c.setSize(1024, 600);
			gc.setSessionData(sessionProps);
			gc.start();
			master.repaint();
			boolean done = false;

			while (!done) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Inputer components get a tick on each poll: a speech bubble's lifetime counts
				// down, and a repaint is requested when it reaches zero or when any MenuTicker
				// reports a change.
				if (gc instanceof Inputer) {
					Vector comps = ((Inputer) gc).comps;
					boolean repaint = false;
					if (((Inputer) gc).bubble != null && ((Inputer) gc).bubble.timeToLive > 0) {
						((Inputer) gc).bubble.timeToLive--;
						if (((Inputer) gc).bubble.timeToLive == 0)
							repaint = true;
					}

					for (int i = 0; i < comps.size(); i++) {
						MenuComp comp = (MenuComp) comps.elementAt(i);
						// gewisse Komponenten arbeiten etwas ab, d.h. sie muessen regelmaessig dran erinnert werden
						if (comp instanceof MenuTicker)
							repaint = ((MenuTicker) comp).ticker() || repaint;
					}
					if (repaint)
						master.repaint();
				}

				// The result is cleared on the component right after it is read, so the same
				// result is not acted on again in the next poll.
				Object result = gc.getResult();
				if (gc instanceof Inputer)
					((Inputer) gc).result = null;
				if (gc instanceof Chooser)
					((Chooser) gc).result = null;

				if (result != null) {
					ComponentResult cr = (ComponentResult) result;

					if (cr.nextClass.equals("Exit")) {
						System.exit(0);
						return;
					}
					// COW leaves the menu: the thread stops, ki mode is switched off, the client
					// port is set to 5000, and the master is re-initialised and restarted.
					if (cr.nextClass.equals("COW")) {
						gc.stop();
						done = true;
						quit = true;
						runThread = null;
						Settings.kiMode = false;
						Client.port = 5000;
						MenuBoard.master.frameInit();
						
						MenuBoard.master.restart();
						break;
					}

					// Starting a game stops the music, saves the session in saveSession for the
					// return trip, and writes out the player data before the master starts the
					// game.
					if (sessionProps.get("startGame") != null) {
						if (MenuBoard.backgroundMusic != null) {
							MenuBoard.backgroundMusic.stopPlay();
							MenuBoard.backgroundMusic = null;
						}
						sessionProps.remove("startGame");
						saveSession = sessionProps;
						// Spielerdaten speichern
						if (sessionProps.get("spielerData") != null)
							SpielerData.save((SpielerData) sessionProps.get("spielerData"));

						// Four '|'-separated strings are handed to startKi: game, player files,
						// player names and options. These defaults are replaced below, either by
						// parameters given from outside or by the chosen players.
						String[] gameStuff = new String[4];
						gameStuff[0] = "Catan Spiele|Basisspiel| ";
						gameStuff[1] = "Candamir|Siegfried|William";
						gameStuff[2] = "Candamir|Siegfried|Magister William";
						gameStuff[3] = "Parameter|Options";

						// wenn Parameter gleich von aussen mitgegeben wurden
						if (sessionProps.getProperty("spielParameter", "false").equals("true")) {
							gameStuff[0] = sessionProps.getProperty("spielParameter0", "Catan Spiele|Basisspiel| ");
							gameStuff[1] = sessionProps.getProperty("spielParameter1",
									"Candamir|Siegfried|William");
							gameStuff[2] = sessionProps.getProperty("spielParameter2",
									"Candamir|Siegfried|Magister William");
							gameStuff[3] = sessionProps.getProperty("spielParameter3", "Parameter|Options");

							sessionProps.remove("spielParameter");
						} else {
							// When the third seat is the KI/Chars/None entry, only two players'
							// files and names are joined.
							boolean dreier = sessionProps.get("user3").equals("KI/Chars/None");

							gameStuff[0] = (String) sessionProps.get("game");
							gameStuff[1] = getPropValue(sessionProps.get("user1"), "Filename") + "|"
									+ getPropValue(sessionProps.get("user2"), "Filename")
									+ (dreier ? "" : ("|" + getPropValue(sessionProps.get("user3"), "Filename")));
							gameStuff[2] = getPropValue(sessionProps.get("user1"), "Name") + "|"
									+ getPropValue(sessionProps.get("user2"), "Name")
									+ (dreier ? "" : ("|" + getPropValue(sessionProps.get("user3"), "Name")));

							gameStuff[3] = (String) sessionProps.get("szenarioOptions");
						}
						gc.stop();
						done = true;
						quit = true;
						runThread = null;
						master.startKi((String) sessionProps.get("spielerName"), gameStuff,
								sessionProps.getProperty("gameStyle", "tutorial"));
						break;
					}
					// Continuing a game sends the base-game entry and three empty strings instead
					// of chosen players.
					if (sessionProps.get("contGame") != null) {
						if (MenuBoard.backgroundMusic != null) {
							MenuBoard.backgroundMusic.stopPlay();
							MenuBoard.backgroundMusic = null;
						}
						sessionProps.remove("contGame");
						saveSession = sessionProps;

						String[] gameStuff = new String[4];
						gameStuff[0] = "Catan Spiele|Basisspiel| ";
						gameStuff[1] = "";
						gameStuff[2] = "";
						gameStuff[3] = "";

						gc.stop();
						done = true;
						quit = true;
						runThread = null;
						master.startKi((String) sessionProps.get("spielerName"), gameStuff,
								sessionProps.getProperty("gameStyle", "tutorial"));
						break;
					}
					// Any other result names the next component for the outer loop to show.
					gc.stop();
					aktuelleKlasse = ((ComponentResult) result).nextClass;
					done = true;
				}
			}
		}
		runThread = null;
	}

	public void showSessionProps() {
	}

	/**
	 * Loads the property file named by prop through CodedInputStream and returns the value for
	 * key; any failure is printed and yields null.
	 */
	public String getPropValue(Object prop, String key) {
		try {
			Properties p = new Properties();
			InputStream in = new CodedInputStream((String) prop);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			return p.getProperty(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public void startUp() {
		for (int i = 0; i < obs.length; i++) {
			try {
				String name = obs[i];
				// Entries already created are skipped, and an exception only abandons the current
				// entry after printing it.
				if (klassen.get(name) == null) {
					String keBackup = name;
					String channel = "";
					// An entry such as Inputer[x] creates class Inputer, reads its settings from
					// Inputer.x.txt under dataPath, and is stored under the full entry, so one
					// class can appear with several settings files.
					if (name.indexOf("[") > -1) {
						channel = "." + name.substring(name.indexOf("[") + 1, name.indexOf("]"));
						name = name.substring(0, name.indexOf("["));

					}
					Class clazz = Class.forName("de.daltatra.client.board." + name);
					GameComponent gc = (GameComponent) clazz.newInstance();
					klassen.remove(keBackup);
					klassen.put(keBackup, gc);
					Properties pr = new Properties();

					InputStream propStream = new CodedInputStream(dataPath + name + channel + ".txt");
					try {
						pr.load(propStream);
					} finally {
						propStream.close();
					}
					gc.setProps(pr);
					gc.init();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void paint(Graphics g) {
		dx = (MenuBoard.master.topWidth - 1024) / 2;
		dy = (MenuBoard.master.topHeight - 600) / 2;
		
		// Tiling starts left of and above the window so that a tile corner lands on the centred
		// area. For example, with dx 100 and a 64-pixel image, 100/64 is 1, sx = 100 - 128 = -28,
		// and tiles fall at -28, 36 and 100.
		int sx = dx - ((dx / startBild.getWidth()) * startBild.getWidth() + startBild.getWidth());
		int sy = dy - ((dy / startBild.getHeight()) * startBild.getHeight() + startBild.getHeight());
		for (int x = sx; x < MenuBoard.master.topWidth; x += startBild.getWidth())
			for (int y = sy; y < MenuBoard.master.topHeight; y += startBild.getHeight())
				g.drawImage(startBild, x, y, null);
		// The current component paints in its own 1024×600 coordinates.
		g.translate(dx, dy);
		
		if (gc != null)
			((Component) gc).paint(g);
		
		g.translate(-dx, -dy);
	}

	public static void openDocument(String s) {
	}

	public static BufferedImage getOneImage(String fileName) {
		return ImageStore.getOneImage(fileName);
	}

	/**
	 * Outlines text by drawing it in black at the eight neighbouring pixel offsets, then in the
	 * caller's colour on top.
	 */
	public static void drawBorderString(Graphics g, String f, int px, int py) {
		Color co = g.getColor();
		g.setColor(Color.black);
		g.drawString(f, px - 1, py - 1);
		g.drawString(f, px - 1, py);
		g.drawString(f, px - 1, py + 1);
		g.drawString(f, px + 1, py - 1);
		g.drawString(f, px + 1, py);
		g.drawString(f, px + 1, py + 1);
		g.drawString(f, px, py - 1);
		g.drawString(f, px, py + 1);
		g.setColor(co);
		g.drawString(f, px, py);

	}

	public void getData(int typ, Data dat) {
	}

	public void construct(Client ma) {
		master = ma;
	}

	int returnFromGame = 0;
	static Properties saveSession;
	public static boolean musicMute = false;

	public void init(String params) {
		returnFromGame = 0;
		// params is "return" plus one separator and the game status, which is stored in the saved
		// session. The flags checked after it override one another in order, so campaign wins over
		// scenario, and scenario wins over tutorial.
		if (params.startsWith("return")) {
			saveSession.remove("spielStatus");
			saveSession.put("spielStatus", params.substring(7));
			returnFromGame = 1;
			if (saveSession.getProperty("tutorialSpiel") != null) {
				saveSession.remove("tutorialSpiel");
				returnFromGame = 3;
			}
			if (saveSession.getProperty("szenarioSpiel") != null) {
				saveSession.remove("szenarioSpiel");
				returnFromGame = 2;
			}
			if (saveSession.getProperty("campaignSpiel") != null) {
				saveSession.remove("campaignSpiel");
				returnFromGame = 1;
			}
		}
		init();
	}

	@Override
	public boolean keyDown(Event e, int k) {

		if (gc instanceof MenuStorysequenz) {
			// Space steps the story sequence forward, and Escape jumps to its end.
			if (k == 0x20)
				((MenuStorysequenz) gc).story.stepNext();
			if (k == 0x1b)
				((MenuStorysequenz) gc).story.stepEnd();
		}

		return true;
	}

	GameComponent downOn;

	@Override
	public boolean mouseDown(Event e, int x, int y) {

		if (gc != null) {
			// The target is remembered so that mouseUp reaches a component only if it also got the
			// matching mouseDown; coordinates are shifted by the centring offset.
			downOn = gc;
			gc.mouseDown(x - dx, y - dy);
		}
		return true;
	}

	@Override
	public boolean mouseUp(Event e, int x, int y) {

		if (gc != null && downOn == gc) {
			gc.mouseUp(x - dx, y - dy);
		}
		downOn = null;
		return true;
	}

	@Override
	public boolean mouseMove(Event e, int x, int y) {
		if (gc != null) {
			gc.mouseMove(x - dx, y - dy);
		}
		return true;
	}

	public void getChat(String inp, String sender, int playing, int type) {
	}

	public void getStimmung(Integer laune, String sender, int playing) {

	}

	public void inputChange(String inp) {
		InputStats iSt = (InputStats) ListenerManager.inputs.get(this.toString());
		iSt.inputMode = 1;
		if (gc != null) {
			gc.inputChange(iSt);
		}

	}

	public void inputSubmit(String inp) {
		if (gc != null) {
			gc.inputSubmit(inp);
		}
	}

	public static double gain = 0.2;

	/**
	 * Stores the gain and restarts the looping menu music with it, unless mute is set, in which
	 * case the music just stops.
	 */
	public static void setMainVolume(float f, boolean mute) {
		gain = f;
		if (backgroundMusic != null) {
			backgroundMusic.stopPlay();
			backgroundMusic = null;
		}
		if (backgroundMusic == null && !mute) {
			backgroundMusic = Mp3Player.loop(dataPath + "snd/menu.mp3", gain);
		}
	}
}
