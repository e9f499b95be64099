/*
 * Lobby board for the tavern: it lays out the game list dialog, an options dialog, a seat chooser,
 * a rejoin prompt and a password tool, then turns the buttons pressed there into numbered requests
 * sent through master. Server messages reach getData, which holds them in buffer until init has
 * built those tools and playBuffer replays them in arrival order. currentSpielId, wunschSpielModus
 * and wunschSpielTyp make up the shared state: they supply the params for every game action, and
 * setupButtons reads them to decide which buttons are enabled.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.base.SelfClient;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.TreeListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.GameListTool;
import de.daltatra.client.tool.OptionTool2;
import de.daltatra.client.tool.PasswordTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.TreeTool;
import de.daltatra.client.tool.UserGameTool;
import de.daltatra.client.util.ImageStore;

import java.util.Iterator;
import java.util.Vector;

public class WirtshausBoard extends TileBoard implements PassOnListener,
		ClientPanel, ButtonListener, DialogListener, TreeListener {
	/**
	 * Static and public, and it fixes the length of spielAuswahl for every board created
	 * afterwards, so change it before any instance exists.
	 */
	public static int tablength = 4; // erstmal
	Vector statusDisplay = new Vector();

	Vector gastSpiele = new Vector();
	int restricted = 0;

	/**
	 * Bit j maps to dt.optionActive[j]; the default 3 turns on options 0 and 1 and turns off all
	 * the others.
	 */
	public int gameFilter = 3;

	/**
	 * Either -1 (after wunschreset) or 2 (set by init and by the lobby buttons); it is sent as
	 * params[1] on game actions.
	 */
	public int wunschSpielModus = -1;
	public String wunschSpielTyp = "";
	/**
	 * -1 means the user is in no game; any other value is the game id that Verlassen, Starten,
	 * Platz and Optionen act on.
	 */
	public int currentSpielId = -1;
	public int currentSpielStatus = -1;
	boolean all = false;

	/**
	 * Set by a rejoin message that came in before init; init reads it to show rejoinDialog and
	 * then clears it.
	 */
	boolean open = false;

	GameListTool dt = new GameListTool(ImageStore.getImageSet("dialog"), 12,
			40, 600, 372, this);

	PasswordTool passwordTool;
	public TreeTool dsb = null; // fuer auswahl von offenem spiel
	public UserGameTool einsteigWindow;

	public TextTool rejoinDialog;
	
	/**
	 * Controls whether getData handles a message at once or queues it; init sets it through
	 * playBuffer and stop clears it.
	 */
	boolean initialized = false;
	long lastpaint = 0;

	
	/**
	 * Field initializers have already created spielAuswahl at this point, so the loop just
	 * replaces its null slots with empty strings.
	 */
	public WirtshausBoard() {
		for (int i = 0; i < tablength; i++) {
			spielAuswahl[i] = "";
		}
	}

	public String getPath() {
		return "wirtshausPics";
	}

	@Override
	public String getName() {
		return "wirtshaus";
	}


	
	/**
	 * Calls the parent init directly and skips this class's own tool setup.
	 */
	public void sinit(String params){
		super.init(params);
	}
	
	public void sconstruct(Client master){
		super.construct(master);
	};
	/**
	 * Sets master before the parent construct runs, so master is already in place while the parent
	 * builds.
	 */
	public void construct(Client master) {
		this.master = master;
		super.construct(master);
	}

	public void init(String params) {
		dsb = null;
				
		// In plain mode the list fills the width left beside the avatars and the height above the
		// chat, and dt.setTyp(0) is applied.
		boolean plain = master.clientMode.equals("simpleCOW");

		super.init(master.clientMode);
		// gamedialog init...
		dt.construct(master);
		dt.setId(320);
		dt.setDialogListener(this);
		dt.addTextButton("Er\u00f6ffnen", 10);
		dt.addTextButton("Beitreten", 90);
		dt.addTextButton("Verlassen", 171);
		dt.addTextButton("Starten", 260);
		dt.addTextButton("Zusehen", 331);
		dt.addTextButton("Optionen", 410);
		master.to.addTool(dt);
		dt.setContent(new Vector());
		dt.setActive(true);
		dt.afterAdd(320);
		// einstellungen
		for (int j = 0; j < dt.optionActive.length; j++) {
			// Copies the filter bits into the option checkboxes; with gameFilter 5 that gives
			// indices 0 and 2 true.
			dt.optionActive[j] = ((gameFilter >> j) & 0x1) == 1;
		}
		dt.ot = new OptionTool2();
		dt.ot.setDialogListener(this);
		dt.ot.setCloseable(false);
		dt.ot.setActive(false);
		dt.ot.setPlace(200, 100);
		master.to.addTool(dt.ot);

		// einsteig-dialog
		einsteigWindow = new UserGameTool(ImageStore
				.getImageSet("dialog"), 10, 50, 310, 374);

		einsteigWindow.construct(master);
		einsteigWindow.setId(340);
		master.to.addTool(einsteigWindow);
		einsteigWindow.setDialogListener(this);
		einsteigWindow.setHeadLine("Einstieg", true);
		einsteigWindow.setActive(false);
		// Adds six seat buttons labelled Platz 1 to Platz 6, spaced 44 pixels apart from y 110;
		// dialogSelect reads the number back from each label.
		for (int i = 0; i < 6; i++) {
			einsteigWindow.addTextButton("Platz " + (i + 1),
					10, 110 + i * 44);
		}

		wunschSpielModus = 2;
		// nicht in einem spiel
		currentSpielId = -1;
		if (!plain) {
			dt.setPlace(20, 50, master.topWidth - 242, master.topHeight - 270);
		} else {
			dt.setTyp(0);
			dt.setPlace(0, 32, master.topWidth - master.avatare.width, master.topHeight - master.chatTool.height- 32);
		}

		dt.setSelectedRow(-1);
		dt.gdt.setSelectedGame(-1);
		setupButtons();
		dt.setSelected(1);

		// dialog zum fortsetzen einer unterbrochenen partie
		rejoinDialog = new TextTool(ImageStore.getImageSet("dialog"), null,
				t("Sie k\u00f6nnen die unterbrochene Partie fortsetzen. M\u00f6chten Sie direkt in das Spiel?"),
				100, 100, 330, 200);
		rejoinDialog.setText(t("Spiel fortsetzen"), t("Sie k\u00f6nnen die unterbrochene Partie fortsetzen. M\u00f6chten Sie direkt in das Spiel?"));
		rejoinDialog.addTextButton("Ja", 200);
		rejoinDialog.addTextButton("Nein", 250);
		rejoinDialog.construct(master);
		rejoinDialog.setActive(false);

		master.to.addTool(rejoinDialog);
		rejoinDialog.setDialogListener(this);

		// A rejoin offer that arrived before these tools existed is shown here, now that
		// rejoinDialog has been built.
		if (open) {
			rejoinDialog.setActive(true);
		}
		open = false;
		dt.gdt.resetLeft();
		passwordTool = new PasswordTool();
		passwordTool.setActive(false);
		passwordTool.setModal(false);
		master.to.addTool(passwordTool);
		dt.setContent(new Vector());
		// Must come last: buffered messages write to dt, einsteigWindow and rejoinDialog, so all
		// of them have to be built first.
		playBuffer();
	}

	public void sendGametypesReq(String opt) {
		Data dat;
		dat = master.makeData(7913);
		dat.v.addElement(opt);
		master.sendDataObject(dat);
	}

	public void initText() {
	}

	public void stop() {
		initialized = false;
		super.stop();
	}

	Vector buffer = new Vector();

	/**
	 * Sets the flag before replaying so that the replayed doData calls do not hit their own
	 * not-initialized returns; the buffer is cleared afterwards.
	 */
	public synchronized void playBuffer() {
		initialized = true;
		Iterator i = buffer.iterator();
		while (i.hasNext()) {
			Data dat = (Data) i.next();
			doData(dat.typ, dat);
		}
		buffer.removeAllElements();
	}

	/**
	 * Synchronized with playBuffer, so a message that arrives during the replay waits and is then
	 * handled after the buffered ones instead of being lost.
	 */
	public synchronized void getData(int typ, Data dat) {
		if (initialized) {
			doData(typ, dat);
		} else {
			buffer.addElement(dat);
		}
	}

	/**
	 * Handles the lobby message codes and then passes every message on to the parent; the early
	 * returns below skip that pass as well.
	 */
	public void doData(int typ, Data dat) {
		int help;
		String type;
		int i;
		
		switch (typ) {
		case 910:
			if (!initialized)
				return;
			help = (Integer) dat.v.elementAt(0);
			// A game id from the server is taken only when the client holds none, so the game
			// already held is kept.
			if ((currentSpielId == -1) && (help > -1)) {
				currentSpielId = help;
			}
			type = (String) dat.v.elementAt(1);

			if (currentSpielId > -1) {
				setupSelectedRow(currentSpielId);
			} else {
				setupButtons();
			}
			break;
		case 911:
			if (!initialized)
				return;
			einsteigWindow.setActive(true);
			i = (Integer) dat.v.elementAt(0);
			einsteigWindow.setData(i, dat);
			einsteigWindow.validate();
			break;
		case 912:
			// Restriction and filter are stored even before init, because init builds the
			// checkboxes from gameFilter.
			restricted = (Integer) dat.v.elementAt(0);
			gameFilter = (Integer) dat.v.elementAt(1);
			if (!initialized)
				return;
			for (int j = 0; j < dt.optionActive.length; j++) {
				dt.optionActive[j] = ((gameFilter >> j) & 0x1) == 1;
			}
			break;
		case 913:
			// Payload layout: index 0 is the base tree, 1 the guest game list, 2 the tournament
			// tree and 3 the guest tree.
			dt.dsb.setTreeVector("base", ((Vector) dat.v
					.elementAt(0)));
			dt.dsb.setTreeVector("turnier", ((Vector) dat.v
					.elementAt(2)));
			dt.dsb.setTreeVector("gast", ((Vector) dat.v
					.elementAt(3)));
			if (dt.dsb.getActiveId() == null) {
				dt.dsb.setActiveId("base");
			}

			dt.selBranch = dt.dsb.getTreeVector("base");

			// Users without premium, and the plain client, open games from the guest branch
			// instead of the base branch.
			if (master.premiumUser == 0 || master.clientMode.equals("simpleCOW")) {
				dt.selBranch = dt.dsb.getTreeVector("gast");
			}

			gastSpiele = (Vector) dat.v.elementAt(1);

			break;
		case 914:
			dt.ot.setHumanReadable((String[][]) dat.v
					.elementAt(1));
			dt.ot.setOptions((String[]) dat.v.elementAt(0));
			dt.ot.toFront();
			dt.ot.setActive(true);
			break;
		case 916:
			// The frame is brought forward on every rejoin message, whether or not the offer is
			// open.
			if (master.display instanceof SelfClient) {
				Client.master.framShow();
			}

			String rejoin = (String) dat.v.elementAt(0);

			if (rejoin.equals("open")) {

				if (initialized && (rejoinDialog != null)) {
					// nochmal fragen..
					rejoinDialog.setActive(true);
				} else {
					open = true;
				}

			}
			System.err.println("got rejoin");
			break;
		case 917:
			if (!initialized)
				return;
			try {
				int spielId = (Integer) dat.v.elementAt(0);
				String spielType = (String) dat.v.elementAt(1);
				Vector ve = (Vector) dat.v.elementAt(2);
				// The filter field is optional; when the message carries four or more elements it
				// overwrites gameFilter and refreshes the checkboxes.
				if (dat.v.size() >= 4) {
					gameFilter = (Integer) (dat.v.elementAt(3));

					for (int j = 0; j < dt.optionActive.length; j++) {
						dt.optionActive[j] = ((gameFilter >> j) & 0x1) == 1;
					}
					dt.validate();
				}
				if (ve != null) {
					dt.changeContent(spielId, spielType, ve);
				}
				if ((currentSpielId == -1) && (spielId > -1)) {
					currentSpielId = spielId;
				}
				if (currentSpielId > -1) {
					setupSelectedRow(currentSpielId);
				} else {
					setupButtons();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 918:
			try {
				System.err.print("reest TRIED!!!!!!!!!!!!!!!!" + initialized);
				if (initialized) {
					dt.setContent(new Vector());
					if ((master.premiumUser == 1) && (!master.clientMode.equals("simpleCOW"))) {
						dt.resetMenu("world", "premium");
					} else {
						dt.resetMenu("world", "open");
					}
					System.err.print("reest DONE !!!!!!!!!!!!!!!!");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 920:
			int modusWahl = (Integer) dat.v.elementAt(1);
			String usage = (String) dat.v.elementAt(2);
			dt.setUsage(usage);
			// Mode -2 selects the premium menu; any other mode selects the open menu.
			dt.resetMenu("world", modusWahl == -2 ? "premium" : "open");
			sendGametypesReq("Wirtshaus");
			// Clears the local and the dialog game-type path together, so that the game and user
			// requests below ask for all types.
			for (i = 0; i < tablength; i++) {
				dt.spielAuswahl[i] = spielAuswahl[i] = "";
			}
			// selected[0] of the list dialog switches the request between "inner" and "inter".
			sendGamesReq(dt.selected[0] ? "inner" : "inter", dt.spielAuswahl,
					modusWahl);
			sendUserReq(2, new String[] { "", "", "" }, modusWahl);
			break;
		case 923:
			// Leaves the current game locally; setupButtons then enables Eröffnen again and closes
			// the seat chooser.
			currentSpielId = -1;
			setupButtons();
			break;
		}
		super.getData(typ, dat);
	}

	public void setBoard() {
	}

	public void sendIgnore(String name) {
		Data dat;
		dat = master.makeData(920);
		dat.v.addElement(name);
		master.sendDataObject(dat);
	}

	public void sendLeaveHouse() {
		// sendet zum server dass ein user den korpus/clubhaus verlassen will
		Data dat;
		dat = master.makeData(999);
		master.sendDataObject(dat);
	}

	public void sendLeaveToTurnier() {
		// sendet zum server dass ein user das turnier verlassen will
		Data dat;
		dat = master.makeData(989);
		master.sendDataObject(dat);
	}

	/**
	 * The message sends the action code, then the int params, the game type and the password, in
	 * that order; callers fill params as {game id, mode} or {game id, mode, seat}.
	 */
	public void sendSpielAktion(int act, int[] params, String spieltyp,
			String password) {
		// send zum server, was im 'wirtshaus' passieren soll.
		Data dat;
		dat = master.makeData(act);
		dat.v.addElement(params);
		dat.v.addElement(spieltyp);
		dat.v.addElement(password);
		master.sendDataObject(dat);
	}

	public void sendSpielAktion(int act, int[] params, String spieltyp) {
		sendSpielAktion(act, params, spieltyp, "");
	}

	public void sendCreateGame(int[] params, String[] spieltyp) {
		Data dat;
		dat = master.makeData(900);
		dat.v.addElement(params);
		dat.v.addElement(spieltyp);
		master.sendDataObject(dat);
	}

	public void sendOptionRequest() {
		Data dat;
		dat = master.makeData(914);
		dat.v.addElement(new Integer(currentSpielId));
		master.sendDataObject(dat);
	}

	/**
	 * The request carries the list mode, the game-type path and a tournament id; -1 stands for no
	 * tournament in the calls shown.
	 */
	public void sendGamesReq(String modus, String[] typTree, int turnierID) {
		Data dat;
		dat = master.makeData(905);
		dat.v.addElement(modus);
		dat.v.addElement(typTree);
		dat.v.addElement(new Integer(turnierID));

		master.sendDataObject(dat);
	}

	public void sendUserReq(int modus, String[] typ) {
		sendUserReq(modus, typ, -1);
	}

	public void sendUserReq(int modus, String[] typ, int turnierID) {
		Data dat;
		dat = master.makeData(912);
		dat.v.addElement(new Integer(modus));
		dat.v.addElement(typ);
		dat.v.addElement(new Integer(dt.getSelected()));
		dat.v.addElement(new Integer(turnierID));

		master.sendDataObject(dat);
	}

	public void sendFilter() {
		Data dat;
		dat = master.makeData(7911);
		dat.v.addElement(new Integer(gameFilter));
		master.sendDataObject(dat);
	}

	public void sendOptions(String opt, String password) {
		Data dat;
		dat = master.makeData(910);
		dat.v.addElement(new Integer(dt.getSelected()));
		dat.v.addElement(opt);
		dat.v.addElement(password);
		master.sendDataObject(dat);
	}

	boolean chatActive;
	boolean listeActive;
	String[] spielAuswahl = new String[tablength];

	/**
	 * Only selections that start with "spiele" are handled: they show tools 320 to 323 and 341,
	 * then request games and users for the current type path.
	 */
	public void selectedAuswahl(String what) {
		if (what.startsWith("spiele")) {
			chatActive = true;
			master.to.setActive(322, chatActive);
			master.to.setActive(323, chatActive);
			listeActive = true;
			master.to.setActive(320, listeActive);
			master.to.setActive(321, listeActive);
			master.to.setActive(341, listeActive);

			dt.setActive(true);
			setupButtons();
			wunschSpielModus = 2;
			dt.setSelected(1);
			System.err.println("dt.spielauswahl: " + dt.spielAuswahl[0]);

			sendGamesReq(dt.selected[0] ? "inner" : "inter", dt.spielAuswahl,
					dt.getTurnierId());
			sendUserReq(wunschSpielModus, dt.spielAuswahl, dt.getTurnierId());
		}
	}

	public void buttonPressed(BaseTool bt) {
		int w2 = bt.id;
		// Tool ids are offset by 310: 311 reopens the game list, 315 leaves the house and 316
		// leaves the tournament. Every press is then passed on to baseRoom.
		int w = w2 - 310;

		if (w == 1) {
			chatActive = true;
			master.to.setActive(322, chatActive);
			master.to.setActive(323, chatActive);
			listeActive = true;
			master.to.setActive(320, listeActive);
			master.to.setActive(321, listeActive);
			master.to.setActive(341, listeActive);

			dt.setActive(true);
			setupButtons();
			wunschSpielModus = 2;
			dt.setSelected(1);
			dt.setTurnierId(-1);
			sendGamesReq(dt.selected[0] ? "inner" : "inter", dt.spielAuswahl,
					-1);
		}
		if (w == 6) {
			sendLeaveToTurnier();
		}
		if (w == 5) {
			sendLeaveHouse();
		}
		baseRoom.buttonPressed(bt);
	}

	public void dialogSelect(String bText) {
		// Default payload {current game id, wished mode}; the Platz branch replaces it with a
		// three-element array.
		int params[] = new int[2];
		params[0] = currentSpielId;
		params[1] = wunschSpielModus;

		if (bText.equals("Ja")) {
			rejoinDialog.setActive(false);
			sendSpielAktion(916, params, wunschSpielTyp);
			System.err.println("send rejoin");

		}
		if (bText.equals("Nein")) {
			rejoinDialog.setActive(false);
		}

		// While dt's own tree is active Eröffnen does nothing. Otherwise, when a branch is
		// selected, a tree picker is opened, and the game is created only once changeSelect
		// reaches a leaf.
		if (bText.equals("Er\u00f6ffnen") && !dt.dsb.getActive()) {

			if (dt.selBranch != null) {
				// An empty branch offers nothing to choose, so the dialog is ignored.
				if (dt.selBranch.size() == 0)
					return;

				if (dsb == null) {
					dsb = new TreeTool(ImageStore
							.getImageSet("dialog"), "Spiele", 150,
							100);
					master.to.addTool(dsb);
				}
				dsb.setTreeListener(this);
				dsb.construct(master);
				dsb.setId(382);
				dsb.setHeadLine(dt.lastHead);

				dsb.setTreeVector(dt.lastHead, dt.selBranch);
				dsb.setActive(true);
				dsb.validate();
			} else {
				sendCreateGame(params, dt.spielAuswahl);
				sendOptionRequest();
			}
		}

		// Joining is allowed only when the user is in no game and a row is selected. Status 0
		// joins with code 901, through the password tool if the room is secured; status 2 uses
		// code 906.
		if (bText.equals("Beitreten")
				&& (currentSpielId == -1)
				&& (dt.getSelectedRaumId() > -1)) {
			// beitreten kann nur wenn keinem spiele teilgenommen
			if (dt.getSelectedRaumStatus() == 0) {
				currentSpielStatus = -1;
				currentSpielId = dt.getSelectedRaumId();
				params[0] = currentSpielId;
				
				wunschSpielTyp = dt.getSelectedSpielTyp();
				
				
				if (dt
						.getSelectedRaum()
						.isPasswordSecured()) {
					passwordTool.setExecutor(this, 901,
							params, wunschSpielTyp);
				} else {
					sendSpielAktion(901, params,
							wunschSpielTyp);
				}
			} else if (dt.getSelectedRaumStatus() == 2) {
				currentSpielStatus = -1;
				currentSpielId = dt.getSelectedRaumId();
				params[0] = currentSpielId;
				sendSpielAktion(906, params, wunschSpielTyp);
			}
		}

		// The leave request carries the game id held before the reset, because params was filled
		// at the top of the method.
		if (bText.equals("Verlassen") && (currentSpielId > -1)) {
			currentSpielStatus = -1;
			sendSpielAktion(902, params, wunschSpielTyp);
			currentSpielId = -1;
			dt.setSelectedRow(-1); // auswahl wieder auf -1

			dt.gdt.setSelectedGame(-1);
		}
		if (bText.equals("Starten") && (currentSpielId > -1)) {
			currentSpielStatus = 0;
			sendSpielAktion(903, params, wunschSpielTyp);
		}
		if (bText.startsWith("Platz ") && (currentSpielId > -1)) {
			params = new int[3];
			// For the label "Platz 4", substring(6) gives "4", so seat 4 goes to the server as
			// params[2].
			int p = new Integer(bText.substring(6)).intValue();
			currentSpielStatus = -1;
			params[0] = currentSpielId;
			params[1] = wunschSpielModus;
			params[2] = p;
			if (dt
					.getSelectedRaum().isPasswordSecured()) {
				// muss passwort eingetragen und geprueft werden
				passwordTool.setExecutor(this, 904,
						params, wunschSpielTyp);
			} else {
				sendSpielAktion(904, params, wunschSpielTyp);
			}

		}
		// Watching needs status 1. The id is set only to build the 915 request and is then reset
		// to -1, so watching does not count as being in a game.
		if ((bText.equals("Zusehen"))
				&& (currentSpielId == -1) && (dt.getSelectedRaumId() > -1)
				&& (dt.getSelectedRaumStatus() == 1)) {
			currentSpielStatus = -1;
			currentSpielId = dt.getSelectedRaumId();
			params[0] = currentSpielId;
			params[1] = wunschSpielModus;
			sendSpielAktion(915, params, wunschSpielTyp);
			currentSpielId = -1;
			dt.setSelectedRow(-1); // auswahl wieder auf -1
			dt.gdt.setSelectedGame(-1);
		}

		if (bText.equals("Optionen") && (currentSpielId > -1)) {
			// The first press asks the server for options, and the 914 reply opens the dialog;
			// when the dialog is already open, a press hides it.
			if (dt.ot.getActive() == false) {
				sendOptionRequest();
			} else {
				dt.ot.setActive(!dt.ot.getActive());
			}
		}
		// Sends the option string and the password with the selected row index and closes the
		// options dialog.
		if (bText.equals("Setzen")) {
			sendOptions(dt.ot.getOptionString(), dt.ot
					.getPassword());
			dt.ot.setActive(false);
		}
		baseRoom.dialogSelect(bText);
	}

	/**
	 * Builds a channel name from the last non-empty game-type level with spaces removed:
	 * {"Karten","Doppel Kopf",""} becomes "/Karten/DoppelKopf", and then "DoppelKopf". turnierId
	 * -1 opens a global or type channel; 0, positive and -2 open tournament or premium channels.
	 */
	public void setChat(int typ, int turnierId) {
		String sp = "";
		for (int i = 0; i < spielAuswahl.length; i++) {
			if ((dt.spielAuswahl[i] != null) && (dt.spielAuswahl[i].length() > 0))
				sp += "/" + dt.spielAuswahl[i];
		}
		if (sp.length() == 0) {
			sp = "Global";
		} else {
			sp = sp.replace(" ", "");
			if (sp.lastIndexOf("/") > -1) {
				sp = sp.substring(sp.lastIndexOf("/") + 1);
			}
		}
		// With turnierId -2 and typ 0, two commands are sent: the city channel here and the
		// premium global channel further below.
		if (turnierId == -2 && typ == 0) {
			master.sendString("/stadtchannel open");
		}
		if (turnierId == -1) {

			if (typ == 1)
				master.sendString("/channel Global open");
			if (typ == 2)
				master.sendString("/channel " + sp + " open");

		} else {
			if (turnierId == 0) {
				if (typ == 1)
					master
							.sendString("/channel Community-Turniere open");
				if (typ == 0)
					master.sendString("/stadtchannelturnier open");

			}

			if (turnierId > 0) {
				master.sendString("/channel Offizielles-Turnier open");
			}
			if (turnierId == -2) {
				master.sendString("/channel Global-Premium open");
			}
		}

		dt.setActivity(typ, false);
	}

	public void getStimmung(Integer laune, String sender, int playing) {
	}

	/**
	 * Merges the tree choice into the type path: the first selLast entries come from the dialog
	 * and the rest from treeSelect. With selLast 1, slots 1 to 3 take treeSelect[0..2], so
	 * treeSelect needs at least tablength minus selLast entries.
	 */
	public void changeSelect(String treeId, String[] treeSelect, Vector branch) {
		// spielauswahl aufs eroeffnen-fenster modul setzten.
		for (int i = 0; i < dt.selLast; i++) {
			spielAuswahl[i] = dt.spielAuswahl[i];
		}
		for (int i = dt.selLast; i < spielAuswahl.length; i++) {
			spielAuswahl[i] = treeSelect[i - dt.selLast];
		}
		// A null branch means a leaf was picked, so the picker is hidden and the game is created
		// with the merged path.
		if (branch == null) {
			master.to.setActive(382, false);

			int[] params = new int[3];
			params[0] = currentSpielId;
			params[1] = wunschSpielModus;

			sendCreateGame(params, spielAuswahl);
			sendOptionRequest();
		}
	}

	public void setupSelectedRow(int helpId) {
		dt.setSelectedRow(helpId);
		setupButtons();
	}

	public void setupButtons() {

		// Button states change only after init and while the list is visible; otherwise they stay
		// as they were.
		if (initialized && dt.getActive()) {

			if ((dt.getSelectedRow() > -1) || (currentSpielId > -1)) {
				dt.getTextButton("Er\u00f6ffnen").disable();
			} else {
				dt.getTextButton("Er\u00f6ffnen").enable();
			}
			// Joining needs a selected row, no current game and bit 0 of the row status clear,
			// which rules out running games (status 1) and leaves joinable ones (status 0).
			if ((dt.getSelectedRow() > -1) && (currentSpielId == -1)
					&& ((dt.gdt.getActiveStatus() & 0x1) == 0)) {
				dt.getTextButton("Beitreten").enable();
			} else {
				dt.getTextButton("Beitreten").disable();
			}

			if (currentSpielId > -1) {
				dt.getTextButton("Verlassen").enable();
			} else {
				dt.getTextButton("Verlassen").disable();
			}

			if (currentSpielId > -1) {
				dt.getTextButton("Starten").enable();
			} else {
				dt.getTextButton("Starten").disable();
			}
			// The card tavern subclass leaves the Zusehen and Optionen buttons unchanged.
			if (!(this instanceof KartenWirtshausBoard)) {
				if ((dt.getSelectedRow() > -1) && (currentSpielId == -1)
						&& (dt.gdt.getActiveStatus() == 1)) {
					dt.getTextButton("Zusehen").enable();
				} else {
					dt.getTextButton("Zusehen").disable();
				}

				if (currentSpielId > -1) {
					dt.getTextButton("Optionen").enable();
				} else {
					dt.getTextButton("Optionen").disable();
				}
			}
		}

		// Once the user is in no game, the seat chooser is closed.
		if ((initialized) && (currentSpielId == -1)
				&& (einsteigWindow.getActive())) {
			einsteigWindow.setActive(false);
		}
	}

	public void aufraeumen() {
	}

	/**
	 * Sends the leave request with mode -1 before currentSpielId is cleared, so the server still
	 * receives the id of the game being left.
	 */
	public void wunschreset() {
		int[] params = new int[2];
		wunschSpielModus = -1;
		wunschSpielTyp = "";
		currentSpielStatus = -1;
		params[0] = currentSpielId;
		params[1] = wunschSpielModus;
		sendSpielAktion(902, params, wunschSpielTyp);
		currentSpielId = -1;
		dt.setSelectedRow(-1); // auswahl wieder auf -1

		dt.gdt.setSelectedGame(-1); // auswahl wieder auf -1
		dt.setTurnierId(-1);

		if (master.premiumUser == 1) {
			dt.resetMenu("world", "premium");
		} else {
			dt.resetMenu("world", "standard");
		}
		// Uses the overload with tournament id -1 and empty type levels.
		sendUserReq(-1, new String[] { "", "", "" });
	}
}
