package de.daltatra.client.games.boards;

import de.Data;
import de.Settings;
import de.Vect;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.events.ResizeListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.SettingsTool;
import de.daltatra.client.tool.SpielhilfeTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.tool.UserGameTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageScaler;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.Vector;

public class BaseGameBoard extends Panel implements ButtonListener, ResizeListener, PopUpMenuListener {
	SettingsTool settingsTool;
	/**
	 * Static, so all boards share it. 1 means without tutorial, 2 with tutorial, and -1 that
	 * nothing has been chosen.
	 */
	static int tutorialModus = -1;
	/**
	 * Static. -1 means no pending wish, 0 and 1 are final choices, and any other value makes the
	 * rules dialog ask.
	 */
	static int tutorialWish = -1;
	public static final int ANI = 117;
	public static final int ANIBLINK = 118;
	public static final int ANIREMOVEBLINK = 119;
	private static final long serialVersionUID = -9091432559004797001L;
	TranslateObject language = new TranslateObject(this);
	TutorialPack tutorialPack = null;
	public int gameMode = 0;
	public int hasAni = 1;
	public int hasWaterAni = 1;
	public long lastPaintTime = 0;
	public long lastDataTime = 0;
	/**
	 * Animal images.
	 */
	protected Image[][] tierImg;
	/**
	 * Server Id of the Game.
	 */
	protected int serverId = 86;
	/**
	 * Pointer to the main client Class that contains communication and gui elements.
	 */
	protected Client master;
	/**
	 * Object typ of the player
	 */
	protected int typ = 1;
	/**
	 * body for user display
	 */
	protected int koerper = 1;
	/**
	 * stage for user display
	 */
	protected int stufe = 4;
	/**
	 * overall rating
	 */
	protected int rat = 0;
	/**
	 * The leave warning is offered only while this is above -1.
	 */
	public int iAmId = -1;
	/**
	 * true while the leave dialog is open.
	 */
	protected boolean leaveFlag = false;
	/**
	 * Choosen action of the user (0: leave the game, 1: programm exit)
	 */
	protected int leaveMode = 0;
	protected UserDisplay[] users;
	/**
	 * Rules Tool
	 */
	DialogTool regeln;
	/**
	 * game management tool
	 */
	UserGameTool einsteigWindow;
	/**
	 * Exit Tool
	 */
	InfoTool leaveWindow;
	/**
	 * Quit Tool
	 */
	InfoTool leaveQuestionWindow;

	public InfoTool getLeaveQuestionWindow() {
		return leaveQuestionWindow;
	}

	UserHeadTool userBox;
	int[][] pdat = new int[6][];
	/**
	 * User images indicating states/moods from angry(0) to nice (2).
	 */
	protected Image[][] userImg = new Image[20][3];
	/**
	 * Body images in different stages of development.
	 */
	protected Image[][] koerperImg = new Image[6][11];
	/**
	 * skin background images
	 */
	protected Image[] koerperhelpImg;
	/**
	 * small award icons
	 */
	protected Image[] ordenImg;
	/**
	 * speed of the animation in sleeps.
	 */
	int animSleep = 50;
	/**
	 * steps of the animation
	 */
	int animLength = 32;
	/**
	 * Computed once from the initial animLength, so a later change to animLength leaves it at 8.
	 */
	int animDelta = animLength / 4;
	/**
	 * animation state. 0 means no animation.
	 */
	int animation = 0;
	/**
	 * game parameter processed in the animation method
	 */
	int animParm = 0;
	/**
	 * list of animation steps
	 */
	Vector history = new Vector();
	/**
	 * List of the flying objects
	 */
	int[] flying;
	/**
	 * List of the start field for moving objects
	 */
	int[] fsP1;
	/**
	 * List of the start row for moving objects
	 */
	int[] fsP2;
	/**
	 * List of the target field for moving objects
	 */
	int[] fsT1;
	/**
	 * List of the target row for moving objects
	 */
	int[] fsT2;
	/**
	 * flag for a wait time after the animation.
	 */
	boolean endWait = true;
	/**
	 * List of the start coordinates for moving objects
	 */
	Point[] fp;
	/**
	 * List of the target coordinates for moving objects
	 */
	Point[] fpt;
	/**
	 * animation data
	 */
	int[] animationArr;
	/**
	 * current x, y and dx, dy of the jumpers
	 */
	int jpx, jpy, jpvx, jpvy;
	/**
	 * current jumper and jump status
	 */
	int jpc;
	/**
	 * jump array (Y of jump)
	 */
	int[] jiy = { 0, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 12, 13, 13, 14, 15, 15, 14, 13, 13, 12, 12, 11, 10, 9, 8, 7, 5,
			3, 1, 0, 0, 0 };
	/**
	 * true once the leave message has been sent
	 */
	boolean verlassen = false;
	/**
	 * variable to store who won the game.
	 */
	protected int gewinner = -1;

	/**
	 * BaseGameBoard Constructor
	 */
	public BaseGameBoard() {
	}

	/**
	 * Method: construct
	 * @param master the Calling Client class
	 */
	public void construct(Client master) {
		this.master = master;
	}

	/**
	 * Method: getScaledInstance<br>
	 * Call direct image scale Method.
	 * @param img
	 *            the default image
	 * @param targetWidth
	 *            new width
	 * @param targetHeight
	 *            new height
	 * @return the scaled image
	 */
	public Image getScaledInstance(final Image img, int targetWidth, int targetHeight) {
		// At least 1 px: a missing file's 1x1 blank image scaled below 100 % would give 0 px, which throws.
		return ImageScaler.getScaledInstance(img, Math.max(1, targetWidth), Math.max(1, targetHeight));
	}

	/**
	 * Method: getScaledInstance<br>
	 * Interface to create a scaled instance
	 * @param img
	 *            the default image
	 * @param targetWidth
	 *            new width
	 * @param targetHeight
	 *            new height
	 * @param scaletype
	 *            type of scaling
	 * @return the scaled image
	 */
	public Image getScaledInstance(final Image img, int targetWidth, int targetHeight, int scaletype) {
		// The stepwise scaler runs only on runtimes whose version starts with "1.6". Every other
		// runtime uses AWT scaling with the given hint.
		if (!System.getProperty("java.version").startsWith("1.6"))
			return img.getScaledInstance(targetWidth, targetHeight, scaletype);
		// AWT reports -1 for an image that is not loaded yet, and then the loop scales in a single
		// pass to the target size.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		return getScaledInstance(img, w, h, targetWidth, targetHeight);
	}

	/**
	 * Method: getScaledInstance<br>
	 * Defines the way to create a scaled image.
	 * @param img
	 *            the default image
	 * @param origWidth
	 *            the actual width
	 * @param origHeight
	 *            the actual height
	 * @param targetWidth
	 *            new width
	 * @param targetHeight
	 *            new height
	 * @return the scaled image
	 */
	public Image getScaledInstance(final Image img, int origWidth, int origHeight, int targetWidth, int targetHeight) {
		Image ret = img;
		// Starting from the larger of the original and target size means an enlargement takes one
		// pass straight to the target. Only a reduction is done in halving steps.
		int w = origWidth < targetWidth ? targetWidth : origWidth, h = origHeight < targetHeight ? targetHeight
				: origHeight;
		// Each pass at most halves the size and never goes below the target. For example, 800 to
		// 150 takes 400, 200, then 150, so three passes. The do-while always draws at least once,
		// even when the sizes already match.
		do {
			if (w > targetWidth) {
				w /= 2;
				if (w < targetWidth)
					w = targetWidth;
			}

			if (h > targetHeight) {
				h /= 2;
				if (h < targetHeight)
					h = targetHeight;
			}

			BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();

			ret = tmp;
		} while (w != targetWidth || h != targetHeight);

		return ret;
	}

	/**
	 * Method: myWidth<br>
	 * @return Width of the game component
	 */
	public int myWidth() {
		return master.topWidth;
	}

	/**
	 * Method: myHeight<br>
	 * @return Height of the game component
	 */
	public int myHeight() {
		return master.topHeight;
	}

	/**
	 * Method: translate<br>
	 * @param u
	 *            the String to translate automatically
	 * @return the translated String
	 */
	public String translate(String u) {
		return language.t(u);
	}

	/**
	 *
	 * Class: UserDisplay<br>
	 * Description: Little class for the player information components next to the<br>
	 * Client.
	 *
	 */
	public class UserDisplay extends BaseTool {
		/**
		 * User and level display,
		 */
		UserHeadTool userBild;
		/**
		 * name, session number, type, body, stage, overall rating
		 */
		String name = "";
		int nr = 0, spielernr = -1, typ = 0, koerper = 1, stufe = 4, rat = 0, orden = 0;

		Color dWhi = new Color(255, 255, 255, 128), dBla = new Color(0, 0, 0, 128);

		/**
		 * constructor for UserDisplay
		 */
		public UserDisplay() {
		}

		/**
		 * Build information for the User to display. Calling the setData Method from the userBild.
		 * @param playerNr the game player number
		 * @param playerName the player name
		 * @param userData Information about player type, body, stage and overall level.
		 */
		public void setSpieler(int playerNr, String playerName, int[] userData) {
			spielernr = playerNr;
			name = playerName;
			if (userBild != null)
				userBild.setData(userData);
		}

		/**
		 * Build information for the User to display.
		 * @param playerNr the game player number
		 * @param playerName the player name
		 * @param type the type
		 * @param level overall level
		 * @param body body type
		 * @param stage development stage
		 * @param rating overall rating
		 */
		public void setSpieler(int playerNr, String playerName, int type, int level, int body, int stage, int rating) {
			setSpieler(playerNr, playerName, type, level, body, stage, rating, 0);
		}

		/**
		 * Build information for the User to display.
		 * @param playerNr the game player number
		 * @param playerName the player name
		 * @param type the type
		 * @param level overall level
		 * @param body body type
		 * @param stage development stage
		 * @param rating overall rating
		 * @param orden award
		 */
		public void setSpieler(int playerNr, String playerName, int type, int level, int body, int stage, int rating,
				int orden) {
			spielernr = playerNr;
			name = playerName;
			typ = type;
			koerper = body;
			stufe = stage;
			rat = rating;
			this.orden = orden;
		}

		/**
		 * Set only the name
		 * @param playerName the player name
		 */
		public void setSpielerName(String playerName) {
			name = playerName;
		}
	}

	/**
	 * Method: getMarker <br>
	 * @param name
	 *            the marker's name
	 * @return the coordinate
	 */
	public Point getMarker(String name) {
		return null;
	}

	/**
	 * Method: getData
	 * @param typ id
	 * @param dat
	 *            Data from Server
	 */
	public void getData(int typ, Data dat) {
		// Type 9999 carries the tutorial wish as an Integer in the first element. initText reads
		// it later.
		if (typ == 9999)
			System.out.println("Got Wish without tut for: " + typ);
		if (typ == 9999) {
			tutorialWish = ((Integer) dat.v.elementAt(0)).intValue();
			System.out.println("Got Wish for: " + tutorialWish);
		}
		if (tutorialPack != null && typ == tutorialPack.getDataTyp()) {
			// The first element is the dialog id. The optional second element is a parameter
			// string, and an empty string is passed when it is missing.
			int ts = ((Integer) dat.v.elementAt(0)).intValue();
			if (dat.v.size() > 1)
				tutorialPack.showDialogModus(ts, 300, (String) dat.v.elementAt(1));
			else
				tutorialPack.showDialogModus(ts, 300, "");
		}
		// Tutorial packs are loaded only in kiMode and outside browser mode.
		if (Settings.kiMode && !Settings.browserMode && tutorialPack != null && typ == tutorialPack.getLoadTyp()) {
			tutorialPack.load((String) dat.v.elementAt(0));
		}
	}

	/**
	 * Method: showTutorialDialog Calls the inner method to show the dialog
	 */
	public void showTutorialDialog(int id, int width) {
		if (tutorialPack != null)
			tutorialPack.showDialogModus(id, width, "");
	}

	/**
	 * Method: showTutorialDialog Calls the inner method to show the dialog
	 */
	public void showTutorialDialog(int id, int width, String param) {
		if (tutorialPack != null)
			tutorialPack.showDialogModus(id, width, param);
	}

	/**
	 * Method: corToInt
	 * @args coordinate number
	 * @return dense coordinate representation
	 */
	int corToInt(int[] cor) {
		// Packs two coordinates into one int, with cor[1] in the low 10 bits. For example, {3, 5}
		// gives 5 + 3 * 1024 = 3077, and intToCor(3077) returns {3, 5}. cor[1] must stay in
		// 0..1023, or it spills into cor[0].
		return cor[1] + (cor[0] << 10);
	}

	/**
	 * Method: corToInt<p>
	 * 2 D Version
	 * @args coordinate number
	 * @return dense coordinate representation
	 */
	int corToInt(int i, int j) {
		return j + (i << 10);
	}

	/**
	 * Method: intToCor
	 * @args dense coordinate representation
	 * @return coordinate number
	 */
	int[] intToCor(int i) {
		int[] cor = new int[2];
		cor[1] = i & 1023;
		// The arithmetic shift keeps the sign of the upper part. Only a non-negative low part
		// survives the round trip.
		cor[0] = i >> 10;
		return cor;
	}

	/**
	 * Method: corToInt3<br>
	 * 3 D Version
	 * @args coordinate number
	 * @return dense coordinate representation
	 */
	int corToInt3(int[] cor) {
		// Puts cor[0] in bits 0-9, cor[1] in bits 10-19 and cor[2] from bit 20 up. For example,
		// {1, 2, 3} gives 1 + 2048 + 3145728 = 3147777, and intToCor3 returns {1, 2, 3}.
		return cor[0] + (cor[1] << 10) + (cor[2] << 20);
	}

	/**
	 * Method: corToInt3<br>
	 * 3 D Version
	 * @args coordinate number
	 * @return dense coordinate representation
	 */
	int corToInt3(int i, int j, int k) {
		// j goes in the lowest 10 bits, i in the next 10 and k from bit 20 up. For example, (2, 1,
		// 3) gives 1 + 2048 + 3145728 = 3147777.
		return j + (i << 10) + (k << 20);
	}

	/**
	 * Method: intToCor3<br>
	 * 3 D Version
	 * @args dense coordinate representation
	 * @return coordinate number
	 */
	int[] intToCor3(int i) {
		int[] cor = new int[3];
		cor[0] = i & 1023;
		cor[1] = (i >> 10) & 1023;
		cor[2] = i >> 20;
		return cor;
	}

	/**
	 * Method: getCursor<br>
	 * @return returns the default cursor
	 */
	public Cursor getCursor() {
		// Always returns the client default cursor. setCursor changes the cursor through the
		// client, not through this panel.
		return Client.defaultCursor;
	}

	/**
	 * Method: setCursor<br>
	 * Calls the Cursor changer of the super Class Client
	 */
	public void setCursor(Cursor c) {
		master.changeCursor(c);
	}

	/**
	 * Method: sendShortcut
	 * Sends a shortcut to the server.
	 */
	public void sendShortcut(int sc) {
		Data dat = master.makeData(100);
		dat.v.addElement(new Integer(100));
		dat.v.addElement(new int[] { sc });
		master.sendDataObject(dat);
	}

	/**
	 * Method: sendLeaveHouse
	 * @args nothing
	 * @return nothing
	 */
	public void sendLeaveHouse() {
		Data dat = master.makeData(999);
		master.sendDataObject(dat);
	}

	/**
	 * Method: sendChannelOpen<br>
	 * Interface to open a chat connecting
	 * @return nothing
	 */
	public synchronized void sendChannelOpen() {
		Data dat = master.makeData(911);

		dat.v.addElement("channelOpen");

		master.sendDataObject(dat);
	}

	/**
	 * Method: sendJoinAnswer<br>
	 * Answer the reconnect question.
	 * @return nothing
	 */
	public synchronized void sendJoinAnswer(int janein) {
		Data dat = master.makeData(911);
		// 1 answers "Ja" and 2 answers "Nein".
		dat.v.addElement(new Integer(janein));

		master.sendDataObject(dat);
	}

	/**
	 * Method: requestSpielTool
	 * @return nothing
	 */
	public synchronized void requestSpielTool() {
		Data dat = master.makeData(913);

		master.sendDataObject(dat);
	}

	/**
	 * Method: sendRemove
	 * @return nothing
	 */
	public synchronized void sendRemove(int wen) {
		Data dat = master.makeData(912);
		dat.v.addElement(new Integer(wen));

		master.sendDataObject(dat);
	}

	/**
	 * readFile<br>
	 * Read a File from the Nation Directory.
	 * @param path
	 *            the path to the file.
	 * @return an array holding the file content
	 */
	public String[] readFile(String path) {
		String[] ret;

		try {
			ret = ImageStore.getTxtFile(path);

		} catch (RuntimeException e) {
			e.printStackTrace();
			// If reading fails with a RuntimeException, the text from "siedlerPics/1/" is returned
			// instead, so callers still get an array.
			ret = ImageStore.getTxtFile("siedlerPics/1/");
		}

		return ret;
	}

	/**
	 * initText
	 * @param file
	 *            the directory of the rules text
	 * @return nothing
	 */
	public void initText(String file) {
		initText(file, false);
	}

	/**
	 * initText
	 * @param file
	 *            the directory of the rules text
	 * @return nothing
	 */
	public void initText(String file, boolean tutorial) {
		// Does nothing until a server message of type 9999 has set tutorialWish. The wish is
		// consumed at the end, so a second call does nothing until the server sends a new one.
		if (tutorialWish == -1)
			return;

		// Wishes 0 and 1 are final choices, so no tutorial buttons are shown. Any other value
		// makes the rules dialog ask the user.
		if (tutorialWish == 0 || tutorialWish == 1)
			tutorial = false;
		else
			tutorial = true;

		// Wish 1 behaves like the "Mit Tutorial" button: it sends 2 and sets mode 2. Wish 0
		// behaves like "Ohne Tutorial": it sends 1 and sets mode 1.
		if (tutorialWish == 1) {
			if (tutorialPack != null) {
				Data dat = master.makeData(tutorialPack.getDataTypServer());
				dat.v.addElement(new Integer(2));
				dat.v.addElement(new Integer(tutorialPack.getDataTyp()));
				master.sendDataObject(dat);
			}
			tutorialModus = 2;
		}

		if (tutorialWish == 0) {
			if (tutorialPack != null) {
				Data dat = master.makeData(tutorialPack.getDataTypServer());
				dat.v.addElement(new Integer(1));
				dat.v.addElement(new Integer(tutorialPack.getDataTyp()));
				master.sendDataObject(dat);
			}
			tutorialModus = 1;
		}
		tutorialWish = -1;

		regeln = null;

		// ==================read file==========================
		String[] splits = file.split("/");
		// The nation folder goes after the first path segment unless the nation is "de". For
		// example, "spiel/regeln" with nation "en" becomes "spiel/en/regeln".
		String txtNat = splits[0] + (Client.nation.equals("de") ? "" : "/" + Client.nation);
		for (int i = 1; i < splits.length; i++)
			txtNat += "/" + splits[i];

		String[] txt = readFile(txtNat + "/text.txt"), si = readFile(txtNat + "/size.txt");
		// ==================read file==========================
		if (regeln == null)
			if (txt[0].startsWith(">")) {
				regeln = new SpielhilfeTool(txt);
				regeln.construct(master);
				regeln.setId(450);
				master.to.addTool(regeln);
				regeln.setActive(false);
				regeln.setModal(true);
				if (tutorial) {
					regeln.setCloseable(false);
					// The buttons sit symmetrically, width / 2 + 10 to each side. buttonPressed
					// finds them by the names "dl-bottom-Mit Tutorial" and "dl-bottom-Ohne
					// Tutorial".
					regeln.addTextButton("Mit Tutorial", -regeln.width / 2 - 10).setButtonListener(this);
					regeln.addTextButton("Ohne Tutorial", regeln.width / 2 + 10).setButtonListener(this);
				}
			} else {
				regeln = new TextTool(txt, si);
				regeln.construct(master);
				regeln.setId(450);
				master.to.addTool(regeln);
				regeln.setActive(false);
				if (tutorial) {
					regeln.setCloseable(false);
					regeln.addTextButton("Mit Tutorial", -regeln.width / 2 - 10).setButtonListener(this);
					regeln.addTextButton("Ohne Tutorial", regeln.width / 2 + 10).setButtonListener(this);
				}
			}
		else if (regeln instanceof SpielhilfeTool)
			((SpielhilfeTool) regeln).reset();
		regeln.validate();
	}

	/**
	 * Set instead of ending the process when quitting in kiMode.
	 */
	public static boolean systemQuit = false;

	/**
	 * Method: gameFinished
	 * @return true if the Game has ended due a winning position for a user
	 */
	public boolean gameFinished() {
		boolean ret = false;

		// Any winner index of 0 or more counts as finished.
		if (gewinner > -1) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Method: gameResetable
	 * @return true if the Game can be reseted.
	 */
	public boolean gameResetable() {
		return !gameFinished();
	}

	/**
	 * Method: dialogSelect Action method to feed this class with all the dialog selections
	 * @param bText
	 *            the button text use to decide what choice was taken.
	 */
	public void dialogSelect(String bText) {
		if (bText.equals("Ja"))
			sendJoinAnswer(1);
		if (bText.equals("Nein"))
			sendJoinAnswer(2);

		// indexOf also matches "Speichern & Verlassen". The first press by a seated player in an
		// unfinished game, outside kiMode, only opens the warning; a press while the warning is
		// open really leaves.
		if (bText.indexOf("Verlassen") > -1) {
			if (!Settings.kiMode && !gameFinished() && iAmId > -1 && !leaveQuestionWindow.getActive()) {
				leaveQuestionWindow.setActive(true);
				leaveWindow.setActive(false);
				leaveFlag = false;
				leaveMode = 0;
			} else {
				// verlassen makes sure the leave message is sent at most once per game.
				if (!verlassen)
					sendLeaveHouse();
				verlassen = true;
				leaveQuestionWindow.setActive(false);
				master.buttonBar.setDefaultBackgroundImage();
				// leaveMode 1 was set by "Programm beenden", so leaving after the warning also
				// ends the process.
				if (leaveMode == 1)
					System.exit(0);
			}
		}
		if (bText.equals("Programm beenden")) {
			if (!Settings.kiMode && !gameFinished() && iAmId > -1 && !leaveQuestionWindow.getActive()) {
				leaveQuestionWindow.setActive(true);
				leaveWindow.setActive(false);
				leaveFlag = false;
				leaveMode = 1;
			} else {
				sendLeaveHouse();
				// In kiMode the process is not ended here; systemQuit is set instead.
				if (Settings.kiMode)
					systemQuit = true;
				else
					System.exit(0);
			}
		}
		if (bText.equals("Weiterspielen")) {
			leaveWindow.setActive(false);
			leaveFlag = false;
		}
		if (bText.equals("Fortsetzen")) {
			leaveQuestionWindow.setActive(false);
			leaveFlag = false;
		}
		if (bText.equals("Beendigung des Spiels beantragen")) {
			sendRemove(8);
			leaveQuestionWindow.setActive(false);
			leaveFlag = false;
		}
		int p = -1;
		// Matches the "(n) rauswerfen" buttons from initWindows for n from 1 to 8 and sends n as
		// the player to remove.
		for (int i = 0; i < 8; i++)
			if (bText.startsWith("(" + (i + 1) + ")")) {
				p = i + 1;
				sendRemove(p);
			}
	}

	/**
	 * Method: buttonPressed Implementation of the ButtonListener Interface
	 * @param bt
	 *            the Object calling
	 */
	public void buttonPressed(BaseTool bt) {

		if (bt.getName() != null && bt.getName().equals("dl-bottom-Mit Tutorial")) {
			tutorialModus = 2;
			if (tutorialPack != null) {
				Data dat = master.makeData(tutorialPack.getDataTypServer());
				dat.v.addElement(new Integer(2));
				dat.v.addElement(new Integer(tutorialPack.getDataTyp()));
				master.sendDataObject(dat);
				regeln.removeAllTextButtons();
				regeln.setCloseable(true);
			}
			regeln.setActive(false);
		}

		if (bt.getName() != null && bt.getName().equals("dl-bottom-Ohne Tutorial")) {
			tutorialModus = 1;
			if (tutorialPack != null) {
				Data dat = master.makeData(tutorialPack.getDataTypServer());
				dat.v.addElement(new Integer(1));
				dat.v.addElement(new Integer(tutorialPack.getDataTyp()));
				master.sendDataObject(dat);
				regeln.removeAllTextButtons();
				regeln.setCloseable(true);
			}
			regeln.setActive(false);
		}

		// The exit button toggles the leave window; leaveFlag mirrors whether it is open.
		if (bt.getName() != null && bt.getName().equals("exit")) {
			if (leaveFlag) {
				leaveFlag = false;
				leaveWindow.setActive(false);
			} else {
				leaveFlag = true;
				leaveWindow.setActive(true);
			}
		}

		if (bt.getName() != null && bt.getName().equals("optionen")) {
			System.err.println("options");
			if (Settings.kiMode) {
				System.err.println("Settings !!!!!");
				settingsTool.x = bt.getScreenPos().x;
				settingsTool.y = 40;
				settingsTool.setActive(true);
				settingsTool.validate();
			} else {
				String[] popMenuF = { language.t("Spielverwaltung..."), language.t("Einstellungen...") };
				// Without a tournament id (-1), the menu offers only the settings entry.
				if (einsteigWindow.getTurnierId() == -1)
					popMenuF = new String[] { language.t("Einstellungen...") };
				Tools.openMenu(this, popMenuF, popMenuF, bt.getScreenPos().x - 10, bt.getScreenPos().y + bt.height);
			}
		}

		if (bt.getName() != null && bt.getName().equals("hilfe"))
			if (!regeln.getActive()) {
				if (Settings.kiMode) {
					// After initText has consumed the wish it is -1, so this branch shows the
					// buttons only when a wish other than 0 or 1 is still pending.
					if (tutorialWish != 0 && tutorialWish != 1 && tutorialWish != -1) {
						regeln.setCloseable(false);
						regeln.addTextButton("Mit Tutorial", -regeln.width / 2 - 10).setButtonListener(this);
						regeln.addTextButton("Ohne Tutorial", regeln.width / 2 + 10).setButtonListener(this);
					} else {
						regeln.removeAllTextButtons();
						regeln.setCloseable(true);
					}
				}
				regeln.setActive(true);
				regeln.toFront();
			} else
				regeln.setActive(false);

		if (bt.getName() != null && bt.getName().equals("avatar") && !Settings.kiMode) {
			if (!master.avatare.getActive())
				master.avatare.setActive(true);
			else
				master.avatare.setActive(false);
		}

		if (bt.getName() != null && bt.getName().equals("wirtshaus") && !Settings.kiMode) {
			Data dat = master.makeData(911);
			dat.v.addElement("channelOpen");
			master.sendDataObject(dat);
		}

	}

	/**
	 * Method: popUpMenuSelected<br>
	 * Handles the selection in the options menu.
	 * @param name the menu entries
	 * @param selection the selection id
	 * @return nothing
	 */
	public void popUpMenuSelected(Object name, int selection) {
		System.out.println("Selected: " + name + " selection: " + selection);
		// name is the label array that was passed to Tools.openMenu, and selection indexes into
		// it.
		String popMenu[] = (String[]) name;

		// The menu was built from translated strings, so the selection has to be compared against
		// the same translations.
		if (popMenu[selection].equals(language.t("Spielverwaltung...")))
			if (!einsteigWindow.getActive()) {
				requestSpielTool();
				einsteigWindow.validate();
				einsteigWindow.setActive(true);
			} else
				einsteigWindow.setActive(false);
		if (popMenu[selection].equals(language.t("Einstellungen..."))) {
			settingsTool.x = 40;
			settingsTool.y = 40;
			settingsTool.setActive(true);
			settingsTool.validate();
		}
	}

	/**
	 * initUser
	 */
	public void initUser() {
		String[] userNames = { "01-chi", "02-oskar", "03-siegfried", "04-vincent", "09-gustav", "10-stefan", "11-max",
				"12-paul", "13-harry", "14-pedro", "05-bernadette", "06-elisabeth", "07-marlene", "08-vicky",
				"15-ana", "16-pia", "17-susi", "18-adelheid", "19-kim", "20-cleo" };
		String[] koerperNames = { "mann-schlank", "mann-mittel", "mann-dick", "frau-schlank", "frau-mittel",
				"frau-dick" };

		String path = "siedlerPics/user/";

		String[] endung = { "-boese.gif", "-neutral.gif", "-lieb.gif" };
		userImg = ImageStore.readImageSetArray("user", path, userNames, endung);

		String[] endung2 = { "-stufe0.gif", "-stufe1.gif", "-stufe2.gif", "-stufe3.gif", "-stufe4.gif", "-stufe5.gif",
				"-stufe6.gif", "-stufe7.gif", "-stufe8.gif", "-stufe9.gif", "-stufe10.gif", "-stufe11.gif",
				"-stufe12.gif" };
		koerperImg = ImageStore.readImageSetArray("koerperSpiel", path, koerperNames, endung2);

		String[] koerperHelpNames = { "haut-schlank-hell.gif", "haut-mittel-hell.gif", "haut-dick-hell.gif",
				"haut-schlank-dunkel.gif", "haut-mittel-dunkel.gif", "haut-dick-dunkel.gif" };

		koerperhelpImg = ImageStore.readImageSet("koerperHelpSpiel", path, koerperHelpNames);
		// ==================animal images================================
		String[] tierNames = { "Maeuse_", "raben_", "kaetzchen_", "Huendchen_", "Papageien_", "schweinchen_", "Geier_",
				"aeffchen_" };

		path = "tierSpiel/";

		String[] tierEndung = { "0.gif", "1.gif", "2.gif", "3.gif" };
		tierImg = ImageStore.readImageSetArray("tierSpiel", path, tierNames, tierEndung);

		// ==================animal images end============================

		// ====================orden==========================================
		path = "siedlerPics/orden/";
		String[] ordenN = { "orden_sied_1.gif", "orden_sied_2.gif", "orden_sied_3.gif", "orden_kart_1.gif",
				"orden_kart_2.gif", "orden_kart_3.gif", "orden_brett_1.gif", "orden_brett_2.gif", "orden_brett_3.gif",
				"orden_garten.gif", "orden_garten.gif", "orden_garten.gif" };
		ordenImg = ImageStore.getImageSet("userOrden");
		// ====================orden end ======================================
	}

	/**
	 * initSettings<br>
	 * Initiate the Settings Dialog
	 */
	public void initSettings() {
		settingsTool = new SettingsTool();
		settingsTool.setSettingsChangeListener(this);
		settingsTool.setActive(false);
		master.to.addTool(settingsTool);
	}

	/**
	 * hasTable<br>
	 * @return true if the game has a table to request
	 */
	public boolean hasTable() {
		return false;
	}

	/**
	 * initWindows
	 */
	public void initWindows(DialogListener dia, int anz) {
		// Resets the leave state, so a board that is reused starts each game with the leave
		// message not yet sent.
		leaveFlag = false;
		systemQuit = false;
		verlassen = false;

		Tools.setBubble(null, 0, 0);

		master.chatTool.toFront();
		master.to.addTool(master.avatare);
		master.avatare.setActive(false);
		master.buttonBar.enableAll();
		master.buttonBar.disable("handeln");
		if (hasTable())
			master.buttonBar.enable("tabellen");
		else
			master.buttonBar.disable("tabellen");

		master.buttonBar.disable("home");
		master.buttonBar.getButton("wirtshaus").setBubbleText("Globalen Channel betreten", true);
		if (Settings.browserMode) {
			master.buttonBar.disable("wirtshaus");
			master.buttonBar.disable("nachrichtlesen");
			master.buttonBar.disable("nachrichtSchreiben");
			master.buttonBar.disable("optionen");
			master.buttonBar.disable("home");
			master.buttonBar.disable("avatar");
		}
		if (Settings.browserMode && Settings.kiMode)
			master.buttonBar.disable("exit");

		initSettings();

		// ============reconnect===============
		int tool_x = 10;
		int tool_y = 90;
		// The window grows by 44 pixels per player. With anz = 4 it is 286 high, and the kick
		// buttons sit at y 110, 154, 198 and 242.
		einsteigWindow = new UserGameTool(ImageStore.getImageSet("dialog"), tool_x, tool_y, 310, 110 + anz * 44);
		einsteigWindow.construct(master);
		einsteigWindow.setId(801);
		master.to.addTool(einsteigWindow);
		einsteigWindow.setDialogListener(dia);
		einsteigWindow.setActive(false);
		einsteigWindow.setHeadLine("Spielverwaltung", true);
		for (int i = 0; i < anz; i++)
			einsteigWindow.addTextButton("(" + (i + 1) + ") rauswerfen", 10, 110 + (i) * 44);
		einsteigWindow.addTextButton("Ja", 50);
		einsteigWindow.addTextButton("Nein", 200);
		// ============reconnect===============

		// ==================Leave=============
		leaveWindow = new InfoTool(ImageStore.getImageSet("dialog"), 50, 50, 250, 170);
		leaveWindow.construct(master);
		leaveWindow.setId(802);
		master.to.addTool(leaveWindow);
		leaveWindow.setDialogListener(dia);
		leaveWindow.setActive(false);
		leaveWindow.setHeadLine("Spiel verlassen", true);
		leaveWindow.addTextButton("Weiterspielen", 10, 60, 230);
		if (Settings.kiMode)
			leaveWindow.addTextButton("Speichern & Verlassen", 10, 95, 230);
		else
			leaveWindow.addTextButton("Verlassen", 10, 95, 230);
		leaveWindow.addTextButton("Programm beenden", 10, 130, 230);
		// ==================Leave=============

		// ==================Quit==============
		leaveQuestionWindow = new InfoTool(ImageStore.getImageSet("dialog"), 50, 50, 250, 215);
		leaveQuestionWindow.construct(master);
		leaveQuestionWindow.setId(803);
		master.to.addTool(leaveQuestionWindow);
		leaveQuestionWindow.setDialogListener(dia);
		leaveQuestionWindow.setActive(false);
		leaveQuestionWindow.setHeadLine("Spiel vorzeitg verlassen", true);
		leaveQuestionWindow.setInfo(new String[] { translate("Achtung: Ihr Spiel gilt"),
				translate("dann als nicht gewertet.") });
		leaveQuestionWindow.addTextButton("Fortsetzen", 10, 100, 230);
		leaveQuestionWindow.addTextButton("Verlassen", 10, 135, 230);
		leaveQuestionWindow.addTextButton("Beendigung des Spiels beantragen", 10, 180, 230);
		// ==================Quit==============
		master.chatTool.requestFocus();
		master.chatTool.selEintrag(0);

		master.chatTool.setResizeListener(this);

		master.chatTool.validate();
		// Called once here, so the layout matches the chat tool before its first resize event.
		sizeChanged(master.chatTool);
	}

	public void sizeChanged(BaseTool bt) {

	}

	/**
	 * init
	 */
	public void init(String param) {// keep param for subclasses
	}

	public void changedSettings(Properties settings) {
		try {
			// A missing setting means 1. A non-numeric value also falls back to 1 instead of
			// failing.
			hasAni = Integer.parseInt(settings.getProperty("animation", "1"));// default 1
		} catch (Exception e) {
			hasAni = 1;
			e.printStackTrace();
		}
	}

	public void err(String s) {// keep s for subclasses
	}

	/**
	 * method out
	 * @param s
	 *            String to print out
	 * @return nothing
	 */
	public void out(String s) {
		System.out.println(s);
	}

	/**
	 * handleAnim Call without the skip parameter.
	 * @return true if an animation is running or has just ended
	 */
	public boolean handleAnim() {
		return handleAnim(false);
	}

	/**
	 * handleAnim
	 * @param skip
	 *            if true, always returns false
	 * @return true if an animation is not yet finished
	 */
	public boolean handleAnim(boolean skip) {
		boolean rep = false;

		// The next history entry is loaded only when no animation is running, so queued moves play
		// one after another in arrival order.
		if (animation == 0 && history != null && history.size() > 0) {
			getBoard((Vect) history.elementAt(0));
			history.removeElementAt(0);
			rep = true;
			if (animation == 1 && animationArr != null && animationArr.length > 0) {
				// animationArr holds groups of five ints: object, start field, start row, target
				// field, target row. Trailing ints past the last full group are ignored, so 12
				// ints give two objects.
				flying = new int[animationArr.length / 5];
				fsP1 = new int[animationArr.length / 5];
				fsP2 = new int[animationArr.length / 5];// coordinates
				fsT1 = new int[animationArr.length / 5];
				fsT2 = new int[animationArr.length / 5];// coordinates
				fp = new Point[flying.length];
				fpt = new Point[flying.length];
				endWait = true;
				// With animations on, a single entry whose start field is 6 cancels the whole
				// animation. Setting i to the length ends the loop, and the board is drawn without
				// the jump.
				for (int i = 0; i < flying.length; i++)
					if (hasAni == 1 && animationArr[i * 5 + 1] == 6) {
						i = flying.length;
						animation = 0;// skip jump anim
					} else {
						flying[i] = animationArr[i * 5];
						fsP1[i] = animationArr[i * 5 + 1];
						fsP2[i] = animationArr[i * 5 + 2];// coordinates
						fsT1[i] = animationArr[i * 5 + 3];
						fsT2[i] = animationArr[i * 5 + 4];// coordinates

						fp[i] = getCoor(animationArr[i * 5 + 1], animationArr[i * 5 + 2]);
						fpt[i] = getCoor(animationArr[i * 5 + 3], animationArr[i * 5 + 4]);
						// Objects 9 to 38 clear endWait, so the 200 ms pause after the animation
						// is skipped. It is set back to true for each new animation.
						if (flying[i] >= 9 && flying[i] < 39)
							endWait = false;
					}
				jpc = 0;
			} else
				animation = 0;
		}

		if (animation == 1) {
			// ws is the object whose 32-step window contains jpc. The total length is 32 + (n - 1)
			// * 8, which stays below 32 * n, so ws stays inside flying when more than one object
			// flies.
			int ws = jpc / animLength;
			// Objects 100 to 107 get a sound at step 10 of their window. Object 104 gets a second
			// sound at step 20.
			if (jpc % animLength == 10 && flying[ws] > 99 && flying[ws] < 108)
				setSound(flying[ws]);
			if (jpc % animLength == 20 && flying[ws] > 103 && flying[ws] < 105)
				setSound(flying[ws]);
			jpc++;
			if (jpc >= animLength) {
				int w = jpc - animLength, i = w % animDelta;

			}
			// Each object starts animDelta steps after the one before and flies for animLength
			// steps. With the defaults and three objects, the animation ends after 32 + 2 * 8 = 48
			// steps.
			if (jpc >= animLength + (flying.length - 1) * animDelta) {
				animation = 0;
				rep = true;
				// This sleep blocks the thread calling handleAnim.
				if (endWait)
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
			}
		}

		if (rep || animation > 0)
			rep = true;
		// skip forces false, but the history entry is still consumed and the animation still
		// advances one step.
		if (skip)
			rep = false;

		return rep;
	}

	public static Color shadow = new Color(0, 0, 0, 32);

	public void drawShadow(Graphics g, int x, int y, int w, int h) {
		Color tmp = g.getColor();
		g.setColor(shadow);
		// Three stacked rectangles of alpha 32, each one pixel apart, give a shadow that is darker
		// toward the middle.
		for (int i = -1; i < 2; i++)
			g.fillRoundRect(x - i, y - i, w + i * 2, h + i * 2, 2, 2);
		g.setColor(tmp);
	}

	public int drawSizedBorderdString(Graphics backG, Color col1, Color col2, String str, int x, int y, int w,
			boolean center) {
		// Each pass drops 4 characters and adds "..", so the text shrinks by two characters until
		// it fits w.
		while (backG.getFontMetrics().stringWidth(str) > w)
			str = str.substring(0, str.length() - 4) + "..";
		x -= center ? backG.getFontMetrics().stringWidth(str) / 2 : 0;
		// The eight one-pixel offsets in col2 form an outline, and col1 is drawn on top of it.
		backG.setColor(col2);
		backG.drawString(str, x + 1, y + 1);
		backG.drawString(str, x - 1, y - 1);
		backG.drawString(str, x - 1, y + 1);
		backG.drawString(str, x + 1, y - 1);
		backG.drawString(str, x + 1, y);
		backG.drawString(str, x - 1, y);
		backG.drawString(str, x, y + 1);
		backG.drawString(str, x, y - 1);
		backG.setColor(col1);
		backG.drawString(str, x, y);

		// Returns the left x actually used, which is shifted left by half the width when
		// centering.
		return x;
	}

	public void tutorialOk(int id) {
		regeln.setActive(false);
	}

	/**
	 * Method: drawAnim Animation Drawer
	 * @param backG
	 *            the graphics to draw.
	 * @return nothing
	 */
	public void drawAnim(Graphics backG) {
		if (animation == 1 && flying != null)
			for (int i = 0; i < flying.length && i < fpt.length; i++)
				try {
					int vx = fpt[i].x - fp[i].x, vy = fpt[i].y - fp[i].y;
					int rjpc = jpc - i * animDelta;
					if (rjpc > animLength)
						rjpc = animLength;
					// rjpc is clamped to animLength, so jiy needs animLength + 1 entries. It has
					// 33, which fits 32; a longer animLength needs a longer jiy. For example,
					// object 1 at jpc 20 gives rjpc 12: it is drawn 12/32 of the way along and
					// lifted jiy[12] = 13.
					if (rjpc >= 0 && rjpc <= animLength)
						drawObj(backG, i, flying[i], fp[i].x + vx * rjpc / animLength, fp[i].y + vy * rjpc / animLength,
								jiy[rjpc], rjpc);
				} catch (Exception e) {
					System.err.println("Anim Exc i=" + i);
					animation = 0;
					e.printStackTrace();
				}
	}

	/**
	 * Method: getCoor Provide the coordinates to draw a piece on the board
	 * @param pos1
	 *            field
	 * @param pos2
	 *            row
	 * @return Point with coordinates
	 */
	public Point getCoor(int pos1, int pos2) {
		return new Point(0, 0);
	}

	public void drawObj(Graphics g, int i, int obj, int x, int y, int h, int c) {
		drawObj(g, obj, x, y, h, c);
	}

	public void drawObj(Graphics g, int obj, int x, int y, int h, int c) {

	}

	public synchronized void getBoard(Vect v) {
		int c = 0, type = 0;
		// With animations off the entry is dropped and animation stays 0, so handleAnim moves
		// straight on to the next entry.
		if (hasAni == 0)
			return;

		if (v.elementAt(0) instanceof byte[]) {
			byte[] help = (byte[]) v.elementAt(0);
			animationArr = new int[help.length];
			// The bytes are widened with their sign, so each value lands in -128..127.
			for (int i = 0; i < help.length; i++)
				animationArr[i] = help[i];
		} else
			animationArr = (int[]) v.elementAt(0);

		animation = 1;
	}

	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2) {
		drawLocatedObj(g, obj, pos1, pos2, 0);
	}

	/**
	 * A piece still counts as in flight while its animation entry from this field and row is
	 * active, and then it is not drawn at its start square.
	 */
	public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
		// nur zeichnen wenn nicht unterwegs
		if (animation == 1)
			for (int i = 0; i < flying.length; i++)
				if (jpc - i * animDelta >= 0 && flying[i] == obj && fsP1[i] == pos1 && fsP2[i] == pos2)
					return;

		Point p = getCoor(pos1, pos2);
		drawObj(g, obj, p.x, p.y, h, 0);
	}

	public int setSound(int w) {
		return 0;
	}

	public void postpaint(Graphics g) {

	}

	public boolean getTutorialOpen() {
		return master.to.shade;
	}

	/**
	 * @return the animation
	 */
	public int getAnimation() {
		return animation;
	}

	/**
	 * @param animation
	 *            the animation to set
	 */
	public void setAnimation(int animation) {
		this.animation = animation;
	}

	/**
	 * Returns the variable tutorialPack.
	 */
	public TutorialPack getTutorialPack() {
		return tutorialPack;
	}

	/**
	 * Sets the variable tutorialPack.
	 * @param tutorialPack
	 *            The tutorialPack to set
	 */
	public void setTutorialPack(TutorialPack tutorialPack) {
		this.tutorialPack = tutorialPack;
	}

	/**
	 * Gives the board its tutorial dialogs: dataTyp is the message typ that shows one of them.
	 */
	public void setTutorialDialogs(int dataTyp, int[] flags, String[] heads, String[] texts) {
		if (tutorialPack == null)
			setTutorialPack(new TutorialPack(this));
		tutorialPack.setDataTyp(dataTyp);
		tutorialPack.setDialogs(flags, heads, texts);
	}

	/**
	 * The cursor hotspot xy, kept inside the image: a missing cursor image is the loader's blank
	 * 1x1 image, and where the toolkit does not enlarge it the hotspot must be 0,0.
	 */
	public static Point hotSpot(Image img, int[] xy) {
		return new Point(Math.min(xy[0], Math.max(0, img.getWidth(null) - 1)), Math.min(xy[1], Math.max(0, img.getHeight(null) - 1)));
	}

	/**
	 * Returns the variable serverId.
	 */
	public int getServerId() {
		return serverId;
	}

	/**
	 * Sets the variable serverId.
	 * @param serverId
	 *            The serverId to set
	 */
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
}
