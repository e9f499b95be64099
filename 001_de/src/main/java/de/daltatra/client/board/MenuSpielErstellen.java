/*
 * Sets up a single scenario game, with a GameChooser for the scenario and three CharChooser
 * components named "user..." for the opponents. setTheFields builds these from "charchooser_" and
 * "gamechooser_" keys, then calls changedChar so that each character chooser knows what the others
 * hold. start gives the GameChooser this screen and the player data, then restores the last option
 * settings. spielGesetzt enables only the options a scenario allows. Every button saves the
 * options and puts the option string and gameStyle "szenario" into the session. STARTEN also
 * stores the scenario name and a random game id.
 */
package de.daltatra.client.board;

import de.daltatra.client.board.menucomponents.CharChooser;
import de.daltatra.client.board.menucomponents.GameChooser;
import de.daltatra.client.board.menucomponents.SpielerData;
import de.daltatra.client.board.menucomponents.TextChooser;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class MenuSpielErstellen extends MenuDialogInputer {

	int nummer = -1;
	

	@Override
	public void start() {

		// nummer is set in setTheFields, which must run first.
		GameChooser gch = (GameChooser) fieldComponents[nummer];
		gch.mse = this;

		System.err.println("Spielerzeugen Session: " + session);

		if (session.get("spielerData") != null) {
			SpielerData sp = (SpielerData) session.get("spielerData");
			gch.setSpiele(sp);
		}

		loadOptions();
		
	}

	/**
	 * Options are separated by "|". For example, "Fog|only3" disables all four options, re-enables
	 * Fog and calls setOnly(3) on the user3 chooser. Any token other than only3 or only4 must name
	 * an existing chooser, or getChooser returns null.
	 */
	public void spielGesetzt(String spielOpts) {
		
		String [] opts = spielOpts.split("\\|");

		/* deaktiviere optionen */
		getChooser("friendlyRobber").disable();
		getChooser("Fog").disable();
		getChooser("Training").disable();
		getChooser("cardDice").disable();
		// Every call resets this restriction to -1 before applying the new scenario's options.
		getLastPlayerChooser().setOnly(-1);
		
		/* zeige optionen */
		for (int j = 0; j < opts.length; j++) {
								
				if (opts[j].trim().equalsIgnoreCase("only3")) getLastPlayerChooser().setOnly(3);					
				else if (opts[j].trim().equalsIgnoreCase("only4")) getLastPlayerChooser().setOnly(4);
				else getChooser(opts[j].trim()).enable();
		}
			
		
	}
	
	
	/**
	 * Returns the component named "user3", ignoring case, or null if there is none.
	 */
	public CharChooser getLastPlayerChooser() {
		
		for (int i = 0;i<fieldComponents.length;i++) {
			if (fieldComponents[i]!=null)
				if (fieldComponents[i].getName().equalsIgnoreCase("user3")) return (CharChooser)fieldComponents[i];
		}
		
		return null;
	}

	/**
	 * The name match ignores case and surrounding spaces in the argument. A match that is not a
	 * TextChooser throws on the cast.
	 */
	@Override
	public TextChooser getChooser(String name) {
		for (int i = 0;i<fieldComponents.length;i++) {
			if (fieldComponents[i]!=null)
				if (fieldComponents[i].getName().equalsIgnoreCase(name.trim())) return (TextChooser)fieldComponents[i];
		}
		
		return null;
	}
	
	public void saveOptions() {
		SpielerData sp = (SpielerData) session.get("spielerData");
	
			
		// The stored order is friendlyRobber, cardDice, Fog, Training, and loadOptions reads the
		// fields back in that same order.
		String sets = getChooser("friendlyRobber").getValue()+","+getChooser("cardDice").getValue()+","+getChooser("Fog").getValue()+","+getChooser("Training").getValue();
			
		sp.defaultStore.remove("gameSettings");
		sp.defaultStore.put("gameSettings",sets);
		
		SpielerData.save(sp);

	}

	
	
	public void loadOptions() {
		SpielerData sp = (SpielerData) session.get("spielerData");
		String sets = (String)sp.defaultStore.get("gameSettings");
		
		if (sets!=null) {
			String [] plas = sets.split(",");
			
			// Stored settings with fewer than four fields are ignored, so the choosers keep their
			// current values.
			if (plas.length>=4) {
				getChooser("friendlyRobber").setValue(plas[0]);
				getChooser("cardDice").setValue(plas[1]);
				getChooser("Fog").setValue(plas[2]);
				getChooser("Training").setValue(plas[3]);
			}
		}


	}
	
	
	
	/**
	 * Only the value "1" counts as on, and Fog is inverted. For example, values 1, 0, 1, 1 give
	 * "friendlyRobber,!cardDice,!fog|Special=training".
	 */
	public String getOptions() {
		String ret = "";

		if (getChooser("friendlyRobber").getValue().equals("1")) {
				ret = ret + "friendlyRobber";
		} else ret = ret + "!friendlyRobber";
		
		if (getChooser("cardDice").getValue().equals("1")) {
			ret = ret +",cardDice";
		} else ret = ret + ",!cardDice";
		
		if (getChooser("Fog").getValue().equals("1")) {
			ret = ret +",!fog";
		} else ret = ret +",fog";

		if (getChooser("Training").getValue().equals("1")) {
			ret = ret +"|Special=training";
		} 

		return ret;
		
	}
	
	
	@Override
	public void buttonExecute(Object[] buttonDef, int toggle) {


		// The options are saved for every button, not just STARTEN.
		saveOptions();
		
		
		String b = (String) buttonDef[2];
		
		session.remove("szenarioOptions");
		session.put("szenarioOptions", getOptions());

		session.remove("gameStyle");
		session.put("gameStyle", "szenario");
		
		System.err.println("Options: "+getOptions());
			
		if (b.equalsIgnoreCase("STARTEN")) {
			SpielerData sp = (SpielerData) session.get("spielerData");
			
			GameChooser gch = (GameChooser) fieldComponents[nummer];
			sp.szenarioName = gch.getSpielName();

			// The id ranges from 0 to 16777214, the same range as the campaign game id.
			sp.currentSpielId = (int) (Math.random()*(4096*4096-1));
			
		}

		super.buttonExecute(buttonDef, toggle);

	}

	public int setTheFields() {

		int i = super.setTheFields();

		// po is 0 to 7. Each character chooser takes the next value in key enumeration order, so a
		// start of 7 gives 7, 8 and 9.
		int po = (int)(Math.random()*8);
		
		Enumeration e = prop.keys();

		while (e.hasMoreElements()) {
			String fk = (String) e.nextElement();

			if (fk.toLowerCase().startsWith("charchooser_")) {

				String fieldDef = prop.getProperty(fk);
				StringTokenizer stw = new StringTokenizer(fieldDef, ",");

				String name = stw.nextToken();

				CharChooser ca = new CharChooser(po++);
				
				fieldComponents[i] = ca;
				ca.info = this;

				fieldComponents[i].setName(name);

				int x = Integer.parseInt(stw.nextToken());
				int y = Integer.parseInt(stw.nextToken());
				int w = Integer.parseInt(stw.nextToken());
				int h = Integer.parseInt(stw.nextToken());

				fieldComponents[i].setPlace(new Rectangle(x, y, w, h));

				add(fieldComponents[i++]);

			}
			
			if (fk.toLowerCase().startsWith("gamechooser_")) {

				String fieldDef = prop.getProperty(fk);
				StringTokenizer stw = new StringTokenizer(fieldDef, ",");

				String name = stw.nextToken();

				GameChooser gch = new GameChooser();
				nummer = i;

				fieldComponents[i] = gch;
				fieldComponents[i].setName(name);

				int x = Integer.parseInt(stw.nextToken());
				int y = Integer.parseInt(stw.nextToken());
				int w = Integer.parseInt(stw.nextToken());
				int h = Integer.parseInt(stw.nextToken());

				fieldComponents[i].setPlace(new Rectangle(x, y, w, h));

				add(fieldComponents[i++]);

			}
		}

		// Runs only after all components exist, so that every chooser is seen.
		for (int it = 0; it < fieldComponents.length; it++) {

			if (fieldComponents[it] != null)
				if (fieldComponents[it].getName().startsWith("user"))
					changedChar((CharChooser) fieldComponents[it]);

		}

		return i;

	}



	/**
	 * Requires exactly three components whose names start with "user". The arrays hold 3 and 2
	 * entries, so more choosers overflow them and fewer leave a null chooser. Each chooser's
	 * dontSel becomes the selected characters of the other two.
	 */
	public void changedChar(CharChooser charChooser) {

		CharChooser[] chooser = new CharChooser[3];

		int c = 0;

		for (int i = 0; i < fieldComponents.length; i++) {

			if (fieldComponents[i] != null)
				if (fieldComponents[i].getName().startsWith("user"))
					chooser[c++] = (CharChooser) fieldComponents[i];

		}

		for (int w = 0; w < 3; w++) {

			c = 0;

			int[] otherChars = new int[2];

			for (int i = 0; i < fieldComponents.length; i++) {

				if (fieldComponents[i] != null)
					if (fieldComponents[i].getName().startsWith("user"))
						if (fieldComponents[i] != chooser[w])
							otherChars[c++] = ((CharChooser) fieldComponents[i])
									.getSelChar();

			}

			chooser[w].dontSel = otherChars;
		}

	}


}
