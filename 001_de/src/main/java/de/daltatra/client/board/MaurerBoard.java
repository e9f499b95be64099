/*
 * Adds three hidden dialogs to the tile board: a building-condition table, a city-choice table and
 * a yes/no move prompt, registered with the master under ids 13, 14 and 16. getData fills and
 * shows them by message type (993, 995, 996). The user's choices go back through tableSelect and
 * dialogSelect as outgoing messages of the same types. The city id that arrives with 996 is kept
 * in receivedCityId until the prompt is answered, so the answer is sent for that city.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.TableTool;
import de.daltatra.client.util.ImageStore;

import java.util.StringTokenizer;
import java.util.Vector;

public class MaurerBoard extends TileBoard implements PassOnListener, ClientPanel, DialogListener, SelectListener {

	TableTool dtab, ctab;
	InfoTool createCity;

	public String getPath() {
		return "maurerPics";
	}

	public String getName() {
		return "maurerzunft";
	}

	public void init(String params) {
		super.init(params);

		// Gebaeudeliste erstellen
		String[] headl = new String[] { t("Gebaeude"), t("Zustand"), t("Abwertung") };
		dtab = new TableTool(150, 100, 400, 200, null, headl);
		dtab.construct(master);
		dtab.setId(13);
		dtab.setHeadLine("Zustand der Sondergebaeude", true);
		dtab.setSelectable(2);
		// Both tables report to the same tableSelect, which tells them apart by row width: three
		// columns here, four in the city table.
		dtab.setSelectListener(this);
		dtab.setActive(false);
		master.to.addTool(dtab);

		// Stadtwahl
		String[] head2 = new String[] { t("StadtPLZ"), t("Name"), t("Häuser"),
				t("Gründung") };
		ctab = new TableTool(100, 100, 400, 200, null, head2);
		ctab.construct(master);
		ctab.setId(14);
		ctab.setHeadLine("Stadtwahl", true);
		ctab.setSelectable(2);
		ctab.setSelectListener(this);
		ctab.setActive(false);
		master.to.addTool(ctab);

		// neue Stadt bauen?
		createCity = new InfoTool(ImageStore.getImageSet("dialog"), 10, 50, 210, 100);
		String stb = t(
				"In dieser Stadt ist kein Bauplatz mehr frei.|Wenn Sie hier ein Haus bauen wollen,|ziehen Sie bitte in eine Stadt in der|noch gebaut werden kann.|Wollen Sie umziehen?");
		// The translated prompt uses '|' as a line break, and each piece becomes one line of the
		// info box.
		StringTokenizer stt = new StringTokenizer(stb, "|");
		String[] sta = new String[stt.countTokens()];
		for (int i = 0; i < sta.length; i++)
			sta[i] = stt.nextToken();
		createCity.setInfo(t("Neugründung"), sta);
		createCity.construct(master);
		createCity.setId(16);
		master.to.addTool(createCity);
		createCity.setDialogListener(this);
		createCity.setActive(false);
		createCity.height += 44;
		createCity.addTextButton("Ja", 50);
		createCity.removeAllTextButtons();
		createCity.addTextButton("Ja", 80);

	}

	/**
	 * Id of the city offered in the last type 996 message; -1 means no prompt is pending, and
	 * dialogSelect resets it after any answer.
	 */
	int receivedCityId = -1;

	public void getData(int typ, Data dat) {
		int c = 0, k = 0;

		switch (typ) {
		
		case 993: // Gebaeudezustand
			// dat: v0: Vector der Gebaeude

			dtab.setVector((Vector) dat.v.elementAt(0));
			dtab.setActive(true);
			break;
		case 995: // Stadtwahl
			ctab.setVector((Vector) dat.v.elementAt(0));
			ctab.setActive(true);
			break;
		case 996: // Stadtwahl fuer neues Haus
			receivedCityId = ((Integer) dat.v.elementAt(0)).intValue();
			createCity.setActive(true);
			break;

		}

		// Every message, whether handled here or not, is passed on to the parent board afterwards.
		super.getData(typ, dat);
	}

	public void dialogSelect(String bText) {
		// A Yes only counts while a city id is pending; any other button just closes the prompt.
		if (bText.equals("Ja") && receivedCityId > -1) {
			Data dat = master.makeData(996);
			dat.v.addElement(new Integer(receivedCityId));
			master.sendDataObject(dat);
		}
		receivedCityId = -1;
		createCity.setActive(false);
	}

	public void selectedAuswahl(String what) {
		if (what.equals("renovierung")) {
			Data dat = master.makeData(993);
			master.sendDataObject(dat);
		}
	}

	public void tableSelect(int i, String[] cont) {
		// Sends the clicked row index and its cells back as a 993 message, then hides the table.
		if (cont.length == 3) { // Gebaeude
			Data dat = master.makeData(993);
			dat.v.addElement(new Integer(i));
			dat.v.addElement(cont);
			master.sendDataObject(dat);
			dtab.setActive(false);
			baseRoom.virtualButtonPressed("ausbrenov");//so tun als sei Button gedrueckt worden
			return;
		}
		if (cont.length == 4) { // Stadt
			Data dat = master.makeData(995);
			dat.v.addElement(cont[1]); // Name
			dat.v.addElement(cont[2]); // haeuserzahl
			master.sendDataObject(dat);
			ctab.setActive(false);
			return;
		}
	}

}
