/*
 * Builds and maintains the city map on top of TileBoard. construct loads a help text and registers
 * four tools in the client's tool list before the base board is built. readMapData keeps the map
 * data and records where each allotment starts. getData then handles several server messages.
 * Message 240 rebuilds the terrain from the saved map and the allotment positions, so it depends
 * on readMapData having run first. Every message, handled here or not, is then passed on to
 * TileBoard.getData.
 */
package de.daltatra.client.board;

import de.Data;
import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.tool.BarbarossaTool;
import de.daltatra.client.tool.MarktplatzTool;
import de.daltatra.client.tool.SpielhilfeTool;
import de.daltatra.client.tool.WuestensohnTool;
import de.daltatra.client.util.ImageStore;

import java.util.Enumeration;
import java.util.Vector;

public class StadtBoard extends TileBoard implements PassOnListener, ClientPanel {

	private static final long serialVersionUID = -5709874747741886834L;

	/**
	 * One row per allotment id holding the x and y tile of the first cell readMapData finds for
	 * it; row 0 stays unused because id 0 is skipped.
	 */
	int[][] allotPlaces;

	BarbarossaTool barbarossa;

	WuestensohnTool wuestensohn;

	MarktplatzTool marktplatz;

	SpielhilfeTool barbRegeln;

	public StadtBoard() {
		super();
		allotPlaces = new int[150][2];
		// Pairs of tile offsets (dx, dy) per garden slot: slot p uses entries 2p and 2p+1, so slot
		// 4 is (1,1) and the nine slots cover the allotment's 3x3 area.
		gartenPlaces = new int[] { 0, 0, 1, 0, 2, 0, 0, 1, 1, 1, 2, 1, 0,
				2, 1, 2, 2, 2 };
		// Base house id of the extension per profession (0 to 4); extension stage n is placed as
		// base + n - 1, e.g. profession 1 at stage 2 gives 22.
		anbauTypHausId = new int[] { 27, 21, 37, 11, 40 };
		// Object id of the work area placed beside the extension, indexed by profession.
		nutzFlaeche = new int[] { 110, 111, 112, 113, 114 };
	}

	@Override
	public void construct(Client master) {
		isSmallMan = true;
		// Gives "./cityMaps/barbarossa/en/text.txt" when the nation is "en" and
		// "./cityMaps/barbarossa/text.txt" otherwise.
		String pfad = "./" + getPath() + '/' + "barbarossa/"
				+ (Client.nation.equals("en") ? "en/" : "") + "text.txt";

		String[] txt = ImageStore.getTxtFile(pfad, true);
		// Created first because BarbarossaTool receives it in its constructor.
		barbRegeln = new SpielhilfeTool(txt);
		barbRegeln.construct(master);
		barbRegeln.setActive(false);
		wuestensohn = new WuestensohnTool("Wüstensöhne", 80, 80);
		barbarossa = new BarbarossaTool(80, 80, barbRegeln);
		marktplatz = new MarktplatzTool(100, 100);
		marktplatz.setActive(false);
		wuestensohn.setActive(false);
		barbarossa.setActive(false);
		// All four tools are registered inactive; selectedAuswahl and getData switch them on
		// later.
		master.to.addTool(marktplatz);
		master.to.addTool(barbarossa);
		master.to.addTool(wuestensohn);
		master.to.addTool(barbRegeln);
		super.construct(master);
	}

	@Override
	public String getPath() {
		return "cityMaps";
	}

	@Override
	public String getName() {
		return "city";
	}

	Data savedMapData = null;
	String[] savedBubble;

	int[] gartenPlaces; // Wo werden im Garten die Objekte angeordnet

	/**
	 * Indexed by house level minus one (0 to 14); column 0 is added to house id 44 for the main
	 * house, and column 1 is the extension stage, where 0 means no extension.
	 */
	public static int[][] stufenAnbau; 

	int[] anbauTypHausId; 

	int[] nutzFlaeche;

	static {
		stufenAnbau = new int[15][];
		stufenAnbau[0] = new int[2];
		stufenAnbau[1] = new int[] { 1, 0 };
		stufenAnbau[2] = new int[] { 2, 0 };
		stufenAnbau[3] = new int[] { 3, 0 };
		stufenAnbau[4] = new int[] { 3, 1 };
		stufenAnbau[5] = new int[] { 4, 1 };
		stufenAnbau[6] = new int[] { 5, 1 };
		stufenAnbau[7] = new int[] { 5, 2 };
		stufenAnbau[8] = new int[] { 6, 2 };
		stufenAnbau[9] = new int[] { 7, 2 };
		stufenAnbau[10] = new int[] { 8, 2 };
		stufenAnbau[11] = new int[] { 8, 3 };
		stufenAnbau[12] = new int[] { 9, 3 };
		stufenAnbau[13] = new int[] { 10, 3 };
		stufenAnbau[14] = new int[] { 11, 3 };
	}

	@Override
	public void readMapData(Data dat, String[] bubble) {
		super.readMapData(dat, bubble);
		savedMapData = dat;
		savedBubble = bubble;
		// Element 3 of the map data is a 100x100 grid of allotment ids stored as bytes.
		byte[][] allotsTmp = (byte[][]) dat.v.elementAt(3);
		// Only column 0 is cleared, because a zero there marks an id as not found yet.
		for (int x = 0; x < 150; x++)
			allotPlaces[x][0] = 0;
		// The scan runs x first, so the first hit for an id is its smallest x and, within that
		// column, its smallest y.
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++) {
				// Masking turns the signed byte into an id from 0 to 255.
				int allotId = allotsTmp[x][y] & 0xff;
				if (allotId > 0 && allotPlaces[allotId][0] == 0) {
					allotPlaces[allotId][0] = x;
					allotPlaces[allotId][1] = y;
				}
			}
	}

	
	/**
	 * The two prefixes are checked independently; "barbarossa" sends request 515, whose answer
	 * fills the Wuestensohn tool in getData.
	 */
	public void selectedAuswahl(String passOnName) {
		
		if (passOnName.startsWith("haendler")) { 
			master.to.addTool(marktplatz);
			marktplatz.startup(); 
		}
		if (passOnName.startsWith("barbarossa")) { 
			System.err.println("Sending Wuestensohn request");
			master.sendDataObject(master.makeData(515));
		}
	}

	@Override
	public synchronized void getData(int typ, Data dat) {
		switch (typ) {
		case 512:
			String toolName = (String) dat.v.elementAt(0);
			if (toolName.equals("BarbarossaTool"))
				barbarossa.getData(dat.v);
			break;
		case 513:
			toolName = (String) dat.v.elementAt(0);
			if (toolName.equals("MarktplatzTool"))
				marktplatz.getData(dat.v);
			break;
		case 515:
			wuestensohn.getGames((String) dat.v.elementAt(0));
			master.to.addTool(wuestensohn);
			wuestensohn.setActive(true);
			break;
		// Rebuilds all houses: the objects and entrances are cleared, then the saved base map is
		// read again so that placements from an earlier 240 do not pile up.
		case 240:
			terrain.resetObjects();
			terrain.resetEntrance();
			super.readMapData(savedMapData, savedBubble);
			byte[] houseExist = (byte[]) dat.v.elementAt(0);
			String[] houseBubble = (String[]) dat.v.elementAt(1);
			IntVector[] houseGarten = (IntVector[]) dat.v.elementAt(2);
			// House index hNr belongs to allotment id hNr + 1.
			for (int hNr = 0; hNr < 149; hNr++) { 
				System.err.println("hNr: " + hNr);
				House h;
				if (houseExist[hNr] != 0) {
					System.err.println("Allot: " + (hNr + 1) + " "
							+ houseExist[hNr]);
					// Bits 0-3 hold level+1, bits 4-6 the profession and bit 7 the rank; e.g. byte
					// 0x93 (signed -109) gives level index 2, profession 1 and rank 1, because the
					// masks remove the sign extension.
					int hausStufe = (houseExist[hNr] & 0xf) - 1;
					int hausBeruf = (houseExist[hNr] >> 4) & 7;
					int hausRang = (houseExist[hNr] >> 7) & 1;
					// The extension sits 4 tiles right and 1 tile down from the allotment's start.
					int anbX = allotPlaces[hNr + 1][0] + 4;
					int anbY = allotPlaces[hNr + 1][1] + 1;
					if (stufenAnbau[hausStufe][1] > 0)
						terrain.placeHouse(anbauTypHausId[hausBeruf]
								+ stufenAnbau[hausStufe][1] - 1, anbX, anbY);
					if (hausBeruf >= 0 && hausBeruf < 5)
						terrain.placeObject(nutzFlaeche[hausBeruf], anbX * 64
								- 64, anbY * 64 + 32);
					// E.g. a level nibble of 1 gives index 0 and house 44 with no extension,
					// placed 2 tiles right and 1 down.
					h = terrain.placeHouse(44 + stufenAnbau[hausStufe][0],
							allotPlaces[hNr + 1][0] + 2,
							allotPlaces[hNr + 1][1] + 1);
					if (hausRang > 0)
						terrain.placeObject(118,
								allotPlaces[hNr + 1][0] * 64 + 106,
								allotPlaces[hNr + 1][1] * 64 + 129);
					h.wohnHaus = true;
					h.setBubble(houseBubble[hNr]);
					// Each garden entry packs the object type in bits 24-31, the slot in bits
					// 16-23 and the pixel offset x/y in bits 8-15 and 0-7; slot 4 with offset
					// (10,20) lands at pixel ((allotX+1)*64+10, (allotY+1)*64+20).
					for (int i = 0; i < houseGarten[hNr].size(); i++) {
						int w = houseGarten[hNr].elementAt(i);
						int typo = (w >> 24) & 255;
						int place = (w >> 16) & 255;
						int px = (w >> 8) & 255;
						int py = (w >> 0) & 255;
						int rx = allotPlaces[hNr + 1][0]
								+ gartenPlaces[place * 2];
						int ry = allotPlaces[hNr + 1][1]
								+ gartenPlaces[place * 2 + 1];
						terrain.placeObject(typo, rx * 64 + px, ry * 64 + py);
					}
				}

				// Marks the 3x3 tiles of every allotment with 255, built or empty; only the
				// player's own allotment is reset to 0 below.
				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 3; j++)
						terrain.block[allotPlaces[hNr + 1][0] + i][allotPlaces[hNr + 1][1]
								+ j] = 255;
			} // for

			int[] bubbleId = (int[]) dat.v.elementAt(3);
			String[] bubbleText = (String[]) dat.v.elementAt(4);

			// Non-negative ids name houses; negative ids are negated to name objects.
			for (int i = 0; i < bubbleId.length; i++) {
				if (bubbleId[i] >= 0)
					terrain.setHouseBubble(bubbleId[i], bubbleText[i]);
				else
					terrain.setObjectBubble(-bubbleId[i], bubbleText[i]);
			}

			// Elements 5 and 6 are vectors of int pairs passed unchanged to changeHouse and
			// changeObject.
			Vector mappingHouse = (Vector) dat.v.elementAt(5);
			Enumeration houseElements = mappingHouse.elements();
			while (houseElements.hasMoreElements()) {
				int[] da = (int[]) houseElements.nextElement();
				terrain.changeHouse(da[0], da[1]);
			}

			Vector mappingObj = (Vector) dat.v.elementAt(6);
			Enumeration objectElements = mappingObj.elements();
			while (objectElements.hasMoreElements()) {
				int[] da = (int[]) objectElements.nextElement();
				System.err.println("Changing: " + da[0] + "," + da[1]);
				terrain.changeObject(da[0], da[1]);
			}

			// Element 7 is the player's house index, or negative for none; the radar marks the
			// tile one step inside the allotment.
			int hnr = ((Integer) dat.v.elementAt(7)).intValue();
			if (hnr >= 0) {
				radar.hausX = allotPlaces[hnr + 1][0] + 1;
				radar.hausY = allotPlaces[hnr + 1][1] + 1;
				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 3; j++)
						terrain.block[allotPlaces[hnr + 1][0] + i][allotPlaces[hnr + 1][1]
								+ j] = 0;
			} else {
				radar.hausX = -1;
				radar.hausY = -1;
			}
			break;
		}
		super.getData(typ, dat);
	}
}
