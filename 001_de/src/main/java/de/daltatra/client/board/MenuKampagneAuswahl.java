/*
 * Lets the player pick a campaign and stores the choice in the player's saved data. setTheFields
 * builds a KampagnenChooser for each property key starting with "campaignchooser_" and records its
 * slot index in nummer. start fills that chooser from the session's "spielerData". setTheFields
 * must run before start, because nummer is -1 until a chooser has been placed. On the
 * "MenuKampagnenUebersicht" button, the chosen name and id are written to the player data and
 * saved before the base handler runs.
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.KampagnenChooser;
import de.daltatra.client.board.menucomponents.SpielerData;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class MenuKampagneAuswahl extends MenuDialogInputer {

	KampagnenChooser gch;
	int nummer = -1;
	

	@Override
	public void start() {

		// This local variable is the same object as the field whenever exactly one chooser was
		// defined.
		KampagnenChooser gch = (KampagnenChooser) fieldComponents[nummer];

		System.err.println("Spielerzeugen Session: " + session);

		if (session.get("spielerData") != null) {
			SpielerData sp = (SpielerData) session.get("spielerData");
			gch.setKampagnen(sp);
		}

	}


	@Override
	public void buttonExecute(Object[] buttonDef, int toggle) {

		String b = (String) buttonDef[2];

		if (b.equalsIgnoreCase("MenuKampagnenUebersicht")) {

			SpielerData sp = (SpielerData) session.get("spielerData");
			sp.kampagnenName = gch.getKampagnenName();
			// getId must be a decimal number, or parseInt throws and nothing is saved.
			sp.aktuelleKampagne = Integer.parseInt(gch.getId());
			System.err.println("AKTUELLE KAMPAGNE: "+sp.aktuelleKampagne);
			
			SpielerData.save(sp);
			
		}

		// The base handler runs for every button, and only after the campaign choice has been
		// saved.
		super.buttonExecute(buttonDef, toggle);

	}


	@Override
	public int setTheFields() {

		int i = super.setTheFields();

		Enumeration e = prop.keys();

		while (e.hasMoreElements()) {

			String fk = (String) e.nextElement();

			if (fk.toLowerCase().startsWith("campaignchooser_")) {

				String fieldDef = prop.getProperty(fk);
				// A field definition reads "name,x,y,width,height", and all four numbers must be
				// present and parse as ints.
				StringTokenizer stw = new StringTokenizer(fieldDef, ",");

				String name = stw.nextToken();

				gch = new KampagnenChooser();
				nummer = i;

				fieldComponents[i] = gch;
				fieldComponents[i].setName(name);

				int x = Integer.parseInt(stw.nextToken());
				int y = Integer.parseInt(stw.nextToken());
				int w = Integer.parseInt(stw.nextToken());
				int h = Integer.parseInt(stw.nextToken());

				fieldComponents[i].setPlace(new Rectangle(x, y, w, h));

				// The post-increment moves the next component into the next slot, so the returned
				// i is the first free index.
				add(fieldComponents[i++]);

			}

		}

		return i;

	}



}
