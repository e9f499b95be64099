/*
 * Tournament variant of WirtshausBoard with its own image path and name. init creates the game
 * list, options, seat, tournament-table and rejoin dialogs, registers each with the client's tool
 * list, and then sends the initial requests. Choosing "turniere<n>" opens the tournament table for
 * list n. Picking a row requests that tournament's old list. getData fills the table from message
 * 994 and hands a changed type to the base class.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.tool.OptionTool2;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.UserGameTool;
import de.daltatra.client.util.ImageStore;

import java.awt.MediaTracker;
import java.util.Vector;

public class TurnierWirtshausBoard extends WirtshausBoard implements
		SelectListener {

	TableTool monatsWahl;

	@Override
	public String getPath() {
		return "twirtshausPics";
	}

	@Override
	public String getName() {
		return "turnierwirtshaus";
	}

	@Override
	public void construct(Client master) {
		this.master = master;

		super.construct(master);
	}

	@Override
	public void init(String params) {
		dsb = null; 
		new MediaTracker(this);

		super.sinit(params);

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

		// Bit j of gameFilter switches option j, e.g. gameFilter 5 turns on options 0 and 2.
		for (int j = 0; j < dt.optionActive.length; j++)
			dt.optionActive[j] = (gameFilter >> j & 1) == 1;

		dt.ot = new OptionTool2();
		dt.ot.setDialogListener(this);
		dt.ot.setCloseable(false);
		dt.ot.setActive(false);
		dt.ot.setPlace(200, 100); 
		master.to.addTool(dt.ot);

		einsteigWindow = new UserGameTool(ImageStore.getImageSet("dialog"), 10,
				50, 310, 374);
		einsteigWindow.construct(master);
		einsteigWindow.setId(340);
		master.to.addTool(einsteigWindow);
		einsteigWindow.setDialogListener(this);
		einsteigWindow.setHeadLine("Einstieg", true);
		einsteigWindow.setActive(false);
		// Six seat buttons, 44 pixels apart from y = 110 to y = 330.
		for (int i = 0; i < 6; i++)
			einsteigWindow.addTextButton("Platz " + (i + 1), 10, 110 + i * 44);

		String[] headl2 = { t("ID"), t("Turniername") };
		monatsWahl = new TableTool(400, 10, 200, 250, null, headl2);
		monatsWahl.setHeadLine("Turnierauswahl", true);
		monatsWahl.setArt("turniere");
		monatsWahl.construct(master);
		monatsWahl.setId(342);
		master.to.addTool(monatsWahl);
		monatsWahl.setSelectListener(this);
		monatsWahl.setSelectable(2);
		monatsWahl.setActive(false);

		rejoinDialog = new TextTool(ImageStore.getImageSet("dialog"), null,
				t("Sie k\u00f6nnen die unterbrochene Partie fortsetzen. M\u00f6chten Sie direkt in das Spiel?"), 100, 100,
				330, 200);
		rejoinDialog
				.setText(
						t("Spiel fortsetzen"),
						t("Sie k\u00f6nnen die unterbrochene Partie fortsetzen. M\u00f6chten Sie direkt in das Spiel?"));
		rejoinDialog.addTextButton("Ja", 200);
		rejoinDialog.addTextButton("Nein", 250);
		rejoinDialog.construct(master);
		rejoinDialog.setActive(false);
		master.to.addTool(rejoinDialog);
		rejoinDialog.setDialogListener(this);
		// The rejoin prompt is shown at most once per true value of open, which is cleared right
		// after.
		if (open) {
			rejoinDialog.setActive(true);
		}
		open = false;

		initialized = true; 

		dt.setSelected(1);
		sendGametypesReq("TurnierWirtshaus");
		// Requests "inner" games when the first selection flag is set, otherwise "inter".
		sendGamesReq((dt.selected[0] ? "inner" : "inter"), dt.spielAuswahl, -1);
		sendUserReq(2, new String[] { "", "", "" });
		master.sendString("/channel Turnier open");
	}

	public void setChat(int typ) {
		if (typ == 1)
			master.sendString("/channel Turnier open");
		dt.setActivity(typ, false);
	}

	int monatsliste = -1;

	@Override
	public void selectedAuswahl(String what) {
		if (what.startsWith("turniere")) {
			monatsWahl.setActive(true);
			// The 8 characters of "turniere" are cut off, so "turniere3" stores list 3; a
			// non-numeric rest throws NumberFormatException.
			monatsliste = Integer.parseInt(what.substring(8));
			baseRoom.sendTableRequest("turniere");
		}

		super.selectedAuswahl(what);
	}

	/**
	 * Acts only while the tournament table is open; list 3 with row id "17" requests
	 * "alteturnierliste317".
	 */
	public void tableSelect(int j, String[] cont) {
		if (monatsWahl.getActive()) {
			monatsWahl.setActive(false);
			baseRoom.virtualButtonPressed("tabalteturnierliste" + monatsliste);
			baseRoom.sendTableRequest("alteturnierliste" + monatsliste
					+ cont[0]);
		}
	}

	@Override
	public void getData(int typ, Data dat) {
		int k = 0;
		System.out.println("got data twb" + typ);
		switch (typ) {
		case 994:
			if (monatsWahl != null && monatsWahl.getActive()) {
				monatsWahl.setVector((Vector) dat.v.elementAt(k++));
				// The type is changed so that the base class receives 8345 instead of 994 once the
				// table has taken the data.
				typ = 8345; 
				master.repaint();
			}
		}
		super.getData(typ, dat);
	}
}
