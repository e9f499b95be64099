/*
 * Runs the card-game tavern lobby: init builds the room dialog, the continue-game Ja/Nein dialog,
 * the seat window and the deck picker, and reads deck and save file names from the card game's
 * data folder. The user opens or joins a room. For tournament card games a deck must be picked
 * first, and picking it then sends the create or join request. Starting looks for a save named
 * after both players before sending 907. Incoming 907 data fills the continue dialog, and deck
 * paging shifts which deck names the picker's buttons show.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.DialogTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.OptionTool2;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.tool.TreeTool;
import de.daltatra.client.tool.UserGameTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

/**
 * Extends WirtshausBoard, which supplies dt, dsb, spielAuswahl, currentSpielId, gameFilter and the
 * base dialog handling used here.
 */
public class KartenWirtshausBoard extends WirtshausBoard {

    public String getPath() {
        return "kartenWirtshausPics";
    }

    public String getName() {
        return "kartenWirtshaus";
    }

    public void construct(Client master) {
        this.master = master;

        super.sconstruct(master);
    }

    /**
     * Order matters: readDecks must run before the deck dialog is sized. dt.afterAdd comes before
     * the optionActive loop.
     */
    public void init(String params) {
        initialized = false;
        dsb = null;

        super.sinit(params);

        //dialogtool:
        dt.construct(master);
        dt.setId(320);
        dt.setDialogListener(this);

        dt.addTextButton("Er\u00f6ffnen", 10);
        dt.addTextButton("Beitreten", 90);
        dt.addTextButton("Verlassen", 171);
        dt.addTextButton("Starten", 260);

        master.to.addTool(dt);
        dt.setContent(new Vector());
        // The room dialog can only be used when a card game path is set.
        dt.setActive(!master.kartenspielPath.equals(""));
        dt.afterAdd(320);
        for (int j = 0; j < dt.optionActive.length; j++) {
            // Bit j of gameFilter switches option j on, so gameFilter 5 (binary 101) activates
            // options 0 and 2.
            dt.optionActive[j] = ((gameFilter >> j) & 1) == 1;
        }
        dt.ot = new OptionTool2();
        dt.ot.setDialogListener(this);
        dt.ot.setCloseable(false);
        dt.ot.setActive(false);
        dt.ot.setPlace(200, 100);
        master.to.addTool(dt.ot);
        //einsteigswindow
        einsteigWindow = new UserGameTool(ImageStore.getImageSet("dialog"), 10, 50, 310, 286);
        einsteigWindow.construct(master);
        einsteigWindow.setId(340);
        master.to.addTool(einsteigWindow);
        einsteigWindow.setDialogListener(this);
        einsteigWindow.setHeadLine("Einstieg in ein laufendes Spiel", true);
        einsteigWindow.setActive(false);
        for (int i = 0; i < 4; i++) {
            einsteigWindow.addTextButton("Platz " + (i + 1), 10, 110 + i * 44);
        }
        //Ja-Nein-Dialog: w=316
        weiter = new InfoTool(ImageStore.getImageSet("dialog"), 10, 50, 310, 140);
        weiter.construct(master);
        weiter.setId(316);
        master.to.addTool(weiter);
        weiter.setDialogListener(this);
        weiter.setActive(false);
        weiter.setHeadLine("Fortsetzen", true);
        weiter.addTextButton("Ja", 50);
        weiter.addTextButton("Nein", 100);

        //decks,saves aus dem data-ordner auslesen
        readDecks();
        // If kartenspielPath is empty, both readers return early and anzDecks stays 0, so the deck
        // dialog gets no deck buttons.
        readSaves();
        //wir zeigen max 6
        int k = anzDecks;
        if (k > 6) {
            k = 6;
        }
        //deckauswahl:
        deck = new DialogTool(10, 10, 210, 114 + k * 44);

        deck.construct(master);
        deck.setId(15);
        master.to.addTool(deck);
        deck.setDialogListener(this);
        deck.setHeadLine("Deckauswahl", true);
        deck.setActive(false);
        for (int i = 0; i < k; i++) {
            // These k buttons are the first ones added, so setDeckKnoepfe can address them as text
            // buttons 0..k-1.
            deck.addTextButton(shortDecks[i], 10, 50 + i * 44, false);
        }

        deck.addTextButton("Weiter", 10, 30 + (k + 1) * 44);
        deck.addTextButton("Zur\u00fcck", 110, 30 + (k + 1) * 44);


        //deckanzeige:
        deckg = new InfoTool(ImageStore.getImageSet("dialog"), 10, 310, 210, 100);
        deckg.construct(master);
        deckg.setId(17);
        master.to.addTool(deckg);
        deckg.setDialogListener(this);
        deckg.setActive(false);
        String[] ifo = {t("Gew\u00e4hltes Deck"), wunschDeck};
        deckg.setInfo(t("Deckauswahl"), ifo);
        playBuffer();
    }

    public void initText() {

    }

    public void stop() {
        initialized = false;
        super.stop();
    }

    /**
     * Shows the continue dialog from cont, which the server sends with message 907. For each of
     * the two players, 0 means declines, any other value below 2 means wants to continue, and 2 or
     * more means undecided. The player name is appended after the ° marker inside the text passed
     * to t.
     */
    public void setJaNein() {
        weiter.setActive(true);
        String h = "Fortsetzen";
        String[] u = new String[3];
        for (int i = 0; i < 2; i++) {
            if (cont[i] < 2) {
                if (cont[i] == 0)
                    u[i] = t("\u00a71 m\u00f6chte das Spiel nicht fortsetzen\u00b0" + names[i]);
                else
                    u[i] = t("\u00a71 m\u00f6chte das Spiel fortsetzen\u00b0" + names[i]);
            } else
                u[i] = t("\u00a71 hat sich noch nicht entscheiden.\u00b0" + names[i]);
        }
        u[2] = t("Spiel fortsetzen?");
        weiter.setInfo(h, u);
        master.repaint();
    }

    //deckauswahl
    String allDecks[];
    String shortDecks[];
    //speicherspiele auswahl
    String allSaves[] = new String[1];
    /**
     * Full name of the chosen deck. An empty string means no deck is chosen yet, which blocks
     * starting a tournament card game.
     */
    String wunschDeck = "";
    int anzDecks = 0;
    /**
     * Index into shortDecks of the deck shown on the first picker button.
     */
    int deckShift = 0;
    //ja nein restart

    int[] cont = new int[2];
    boolean[] savegame = new boolean[2];
    String[] names = new String[2];

    InfoTool weiter;
    //end ja nein

    DialogTool deck;
    InfoTool deckg;

    //returns a String[] of alla possible decks
    public String[] readDecks() {

        if (master.kartenspielPath.equals(""))
            return null;
        File di = new File(master.kartenspielPath + "\\data\\decks");
        File helpDecks[] = di.listFiles();
        if (helpDecks == null)
            helpDecks = new File[0];
        String help = "";
        int files = 0;
        int c = 0;
        //no folders are counted
        for (int i = 0; i < helpDecks.length; i++)
            if (helpDecks[i].isFile())files++;

        allDecks = new String[files];
        for (int i = 0; i < helpDecks.length; i++) {
            if (helpDecks[i].isFile())
                allDecks[c++] = helpDecks[i].getName();
        }

        //sorting decks
        for (int i = 0; i < allDecks.length - 1; i++) {
            for (int j = i + 1; j < allDecks.length; j++)
                if (allDecks[i].compareTo(allDecks[j]) > 0) {
                    help = allDecks[j];
                    allDecks[j] = allDecks[i];
                    allDecks[i] = help;
                }
        }
        anzDecks = allDecks.length;

        //decknamen ohne Dateiendung:
        shortDecks = new String[allDecks.length];
        for (int i = 0; i < allDecks.length; i++) {
            // Drops the last four characters, e.g. "Feuer.txt" becomes "Feuer". This assumes every
            // deck file name has at least four characters.
            allDecks[i] = allDecks[i].substring(0, allDecks[i].length() - 4);
            if (allDecks[i].length() > 16)
                shortDecks[i] = allDecks[i].substring(0, 16);
            else
                shortDecks[i] = allDecks[i];
        }
        return allDecks;
    }

    //content of netsave
    public String[] readSaves() {
        if (master.kartenspielPath.equals(""))
            return null;

        File di = new File(master.kartenspielPath + "\\data\\netsave");
        File helpSaves[] = di.listFiles();
        if (helpSaves == null)
            helpSaves = new File[0];
        String help = "";
        int files = 0;
        int c = 0;
        //no folders are counted
        for (int i = 0; i < helpSaves.length; i++)
            if (helpSaves[i].isFile()) files++;

        allSaves = new String[files];
        for (int i = 0; i < helpSaves.length; i++) {
            if (helpSaves[i].isFile())
                allSaves[c++] = helpSaves[i].getName().trim();
        }

        //sorting saves
        for (int i = 0; i < allSaves.length - 1; i++) {
            for (int j = i + 1; j < allSaves.length; j++)
                if (allSaves[i].compareTo(allSaves[j]) > 0) {
                    help = allSaves[j];
                    allSaves[j] = allSaves[i];
                    allSaves[i] = help;

                }
        }
        for (int i = 0; i < allSaves.length; i++)
            System.out.println(allSaves[i]);
        return allSaves;
    }


    /**
     * Each overload wraps its payload in a Data made for the action code. This one adds the params
     * array, the game type and a save file name, in that order.
     */
    public void sendSpielAktion(int act, int[] params, String spieltyp, String save) {
        Data dat = master.makeData(act);
        dat.v.addElement(params);
        dat.v.addElement(spieltyp);
        dat.v.addElement(save);
        master.sendDataObject(dat);
    }

    public void sendSpielAktion(int act, int janein) {
        Data dat = master.makeData(act);
        dat.v.addElement(new Integer(janein));
        master.sendDataObject(dat);
    }

    public void sendSpielAktion(int act, String d) {
        Data dat = master.makeData(act);
        dat.v.addElement(d);
        master.sendDataObject(dat);
    }


    /**
     * Only 907 is handled here: it carries the save flags, the continue states and the player
     * names, then opens the Ja/Nein dialog. Every type, 907 included, is still passed to the
     * superclass.
     */
    public void getData(int typ, Data dat) {
        int i, k = 0;
        Vector playerNames;
        switch (typ) {

            case 907:
				savegame = (boolean[]) dat.v.elementAt(0);
				cont = (int[]) dat.v.elementAt(1);
				playerNames = (Vector) dat.v.elementAt(2);
				// names has two slots, so this expects at most two player names.
				for (i = 0; i < playerNames.size(); i++)names[i] = (String) playerNames.elementAt(i);
				setJaNein();
				break;
        }
        super.getData(typ, dat);
    }

    //endspielmods und chatmods

    public void setChat(int typ, int turnierId) {
        String sp = "";
        for (int i = 0; i < spielAuswahl.length; i++) {
            if (dt.spielAuswahl[i] != null && dt.spielAuswahl[i].length() > 0) {
                sp += "/" + dt.spielAuswahl[i];
            }
        }
        if (sp.length() == 0)
            sp = "Global";
        else {
            sp = sp.replace(" ", "");
            if (sp.lastIndexOf("/") > -1)
                sp = sp.substring(sp.lastIndexOf("/") + 1);
        }
        if (turnierId == -2 && typ == 0)
            master.sendString("/stadtchannel open");
        if (turnierId == -1) {
            if (typ == 1) master.sendString("/channel Kartenspiel open");
            if (typ == 2) master.sendString("/channel " + sp + " open");
        } else {
            if (turnierId == 0) {
                if (typ == 1) master.sendString("/channel Community-Turniere open");
                if (typ == 0) master.sendString("/stadtchannelturnier open");
            }
            if (turnierId > 0) master.sendString("/channel Offizielles-Turnier open");
            if (turnierId == -2) master.sendString("/channel Kartenspiel open");
        }
        dt.setActivity(typ, false);
    }


	public void buttonPressed(BaseTool bt) {
		int w = bt.id;
		// Tool ids are offset by 310, so only the tool with id 315 triggers cleanup and leaving
		// the house here.
		w -= 310;
		if (w == 5) {
			master.repaint();
			aufraeumen();
			sendLeaveHouse();
		} else
			super.buttonPressed(bt);
	}

	/**
	 * Called by the tree dialog (id 382). It keeps the first selLast entries of dt's selection and
	 * fills the rest from the tree path. A null branch means a leaf was chosen: the tree closes,
	 * and either the deck picker opens for tournament card games or the game is created.
	 */
	public void changeSelect(String treeId, String[] treeSelect, Vector branch) {
		if (treeId.equals("base")) {
			int i;
			for (i = 0; i < dt.selLast; i++)
				spielAuswahl[i] = dt.spielAuswahl[i];
			for (i = dt.selLast; i < spielAuswahl.length; i++)
				spielAuswahl[i] = treeSelect[i - dt.selLast];

			if (branch == null) {
				master.to.setActive(382, false);
				// params[2] stays 0 here.
				int[] params = new int[3];
				params[0] = currentSpielId;
				params[1] = wunschSpielModus;
				if (spielAuswahl[1].endsWith("Turnier-Kartenspiel")) {
					deck.toFront();
					deck.setActive(true);
					String[] ifo = {t("Gew\u00e4hltes Deck"), ""};
					deckg.setInfo(t("Deckauswahl"), ifo);
					deckg.setActive(false);
				} else {
					sendCreateGame(params, spielAuswahl);
				}
			}
			return;
		}
	}

    public void dialogSelect(String bText) {
        String a, b;
        int gefunden;
        Vector v;
        int[] params = new int[2];
        params[0] = currentSpielId;
        params[1] = wunschSpielModus;
        // Opening is ignored while the tree dialog is shown. If the selection still has a branch
        // below it, the tree dialog is created once (id 382) and reused to finish the choice.
        if (bText.equals("Eröffnen") && !dt.dsb.getActive()) {
            System.out.println("wunschSpielTyp" + wunschSpielTyp);
            if (dt.selBranch != null) {
                if (dsb == null) {
                    dsb = new TreeTool(ImageStore.getImageSet("dialog"), "Spiele", 150, 100);
                    master.to.addTool(dsb);
                }
                dsb.setTreeListener(this);
                dsb.construct(master);
                dsb.setId(382);
                dsb.setHeadLine(dt.lastHead);
                dsb.setTreeVector("base", dt.selBranch);
                dsb.setActive(true);
                dsb.setActive(true);
                repaint();
            } else {
                if (dt.spielAuswahl[1].endsWith("Turnier-Kartenspiel")) {
                    deck.setActive(true);
                    String[] ifo = {t("Gew\u00e4hltes Deck"), ""};
                    deckg.setInfo(t("Deckauswahl"), ifo);
                    deckg.setActive(false);
                } else
                    sendCreateGame(params, dt.spielAuswahl);
            }
        } else if (bText.equals("Beitreten") && currentSpielId == -1 && dt.getSelectedRaumId() > -1) {
            if (dt.getSelectedRaumStatus() == 0) {
                currentSpielStatus = -1;
                currentSpielId = dt.getSelectedRaumId();
                params[0] = currentSpielId;
                wunschSpielTyp = dt.getSelectedSpielTyp();
                System.err.println("beitreten wunschSpielTyp=" + wunschSpielTyp);
            }
            if (wunschSpielTyp.contains("Turnier-Kartenspiel")) {
                deck.setActive(true);
                String[] ifo = {t("Gew\u00e4hltes Deck"), ""};
                deckg.setInfo(t("Deckauswahl"), ifo);
                deckg.setActive(false);
            } else
                sendSpielAktion(901, params, wunschSpielTyp);
        } else if (bText.equals("Starten") && currentSpielId > -1 && dt.gdt.getRaumMitSpieler(currentSpielId).size() >= 2) {
            //wir muessen hier auch noch testen, ob das Kartenspiel gestartet werden darf, d.h. ob Spiel- und Deckdaten vorhanden sind
            if (dt.gdt.getRaumTyp(currentSpielId) != null && (!dt.gdt.getRaumTyp(currentSpielId).equals("Turnier-Kartenspiel") || !wunschDeck.equals(""))) {
                currentSpielStatus = 0;
                sendSpielAktion(909, wunschDeck);
                a = "";
                b = "";
                v = dt.gdt.getRaumMitSpieler(currentSpielId);
                if (v != null && v.size() >= 2) {
                    // The first two characters of each player entry are dropped. The name is then
                    // cut before its last "(" and a "(*)" suffix, so "xxAnna(3)" becomes "Anna".
                    a = ((String) v.elementAt(0)).substring(2);
                    b = ((String) v.elementAt(1)).substring(2);
                }

                a = a.substring(0, a.lastIndexOf("("));
                if (a.endsWith("(*)"))a = a.substring(0, a.length() - 3);
                if (b.endsWith("(*)"))b = b.substring(0, b.length() - 3);

                if (a.lastIndexOf("(") > -1)a = a.substring(0, a.lastIndexOf("("));
                if (b.lastIndexOf("(") > -1)b = b.substring(0, b.lastIndexOf("("));
                // Saves are looked up under both name orders: players Anna and Ben give
                // "AnnaBen.sav" and "BenAnna.sav". If both exist, the one later in the sorted
                // allSaves decides. An empty name is sent when neither exists.
                String h = a + b + ".sav";
                h = h.trim();
                String g = b + a + ".sav";
                g = g.trim();

                gefunden = 0;
                for (int i = 0; i < allSaves.length; i++) {

                    if (allSaves[i].equals(h))
                        gefunden = 1;
                    if (allSaves[i].equals(g))
                        gefunden = 2;
                }
                if (gefunden == 1) {
                    sendSpielAktion(907, params, wunschSpielTyp, h);
                    return;
                }
                if (gefunden == 2) {
                    sendSpielAktion(907, params, wunschSpielTyp, g);

                    return;
                }
                sendSpielAktion(907, params, wunschSpielTyp, "");
                return;
            }
            super.dialogSelect("Verlassen");
        } else if (bText.equals("Ja") && currentSpielId > -1)
            sendSpielAktion(908, 1);
        else if (bText.equals("Nein") && currentSpielId > -1)
            sendSpielAktion(908, 0);
        else if (bText.equals("Weiter")) {
            // Pages by six without going past the last full page. With 15 decks, shift 0 goes to
            // 6, then to 9 (15 - 6) and stays there. With 4 decks it stays 0.
            if (deckShift + 6 < anzDecks - 6)
                deckShift += 6;
            else
                deckShift = Math.max(0, anzDecks - 6);
            setDeckKnoepfe();
        } else if (bText.equals("Zurück")) {
            // Zurück goes back six but not below 0, e.g. 9 becomes 3, then 0.
            if (deckShift - 6 > -1)
                deckShift -= 6;
            else
                deckShift = 0;
            setDeckKnoepfe();
        } else {
            // A deck button is matched by its label. If two decks share the same first 16
            // characters, the first one in the sorted list is taken. Text that matches no deck
            // goes to the superclass.
            for (int i = 0; i < allDecks.length; i++) {
                if (bText.equals(shortDecks[i])) {
                    wunschDeck = allDecks[i];
                    deck.setActive(false);
                    String[] ifo = {"Gew\u00e4hltes Deck", wunschDeck};
                    deckg.setInfo("Deckauswahl", ifo);
                    deckg.setActive(true);
                    // With no current game the selected game is created now with this deck.
                    // Otherwise the deck completes a pending join with 901.
                    if (currentSpielId == -1) {
                        if (dt.spielAuswahl[1].endsWith("Turnier-Kartenspiel"))
                            sendCreateGame(params, dt.spielAuswahl);
                        else
                            sendCreateGame(params, spielAuswahl);
                    } else
                        sendSpielAktion(901, params, wunschSpielTyp);
                    return;
                }
            }
            super.dialogSelect(bText);
        }
    }

    //wir muessen die Buttonbeschriftung gemfuess der deckShift setzen
    public void setDeckKnoepfe() {
        // Shows at most six decks. Button i gets the label and image of deck i + deckShift, so
        // deckShift must stay within anzDecks - 6 for full pages.
        int l = 6;
        if (anzDecks < 6)
            l = anzDecks;


        TextButtonTool bt;
        for (int i = 0; i < l; i++) {
            bt = deck.getTextButton(i);
            if (bt != null) {
                bt.setText(shortDecks[i + deckShift]);
                bt.setImage(ImageStore.getTextButton(shortDecks[i + deckShift], false));
            }
        }

        deck.validate();
        master.repaint();
    }

    /**
     * Resets the deck choice and both player slots. cont 2 is the undecided state read by
     * setJaNein.
     */
    public void aufraeumen() {
        wunschDeck = "";
        names[0] = names[1] = "";
        cont[1] = cont[0] = 2;
        deckg.setActive(false);
    }

    public void setupButtons() {
        super.setupButtons();
        // Starten is enabled only for a current game whose room has at least two players. Any
        // exception while checking leaves it disabled.
        try {
            if (currentSpielId > -1 && dt.gdt.getRaumMitSpieler(currentSpielId).size() >= 2)
                dt.getTextButton("Starten").enable();
            else dt.getTextButton("Starten").disable();

        } catch (Exception e) {
            dt.getTextButton("Starten").disable();
            e.printStackTrace();
        }
    }


    /**
     * Calls paint directly, skipping AWT's default background clear before painting.
     */
    public void update(Graphics g) {
        paint(g);
    }


    public void paint(Graphics g) {
        super.paint(g);

    }


}
