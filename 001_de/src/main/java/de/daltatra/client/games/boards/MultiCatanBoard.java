package de.daltatra.client.games.boards;

import de.daltatra.client.games.tools.MultiHafenTool;
import de.daltatra.client.util.ImageStore;

/**
 * Siedler board with the harbour choice: in phase 12 the current player picks one of the five
 * harbours shown by MultiHafenTool (icons trade[3] to trade[7]), which sendHafen sends as action 12.
 */
public class MultiCatanBoard extends SiedlerBoard {

	MultiHafenTool hafenTool;

	public void init(String params) {
		super.init(params);
		if (hafenTool == null) {
			hafenTool = new MultiHafenTool(ImageStore.getImageSet("dialog"), 260, 190, 270, 120);
			hafenTool.construct(master);
			hafenTool.setId(13);
			hafenTool.setDialogListener(this);
			hafenTool.setMultiCatanBoard(this);
			hafenTool.setHeadLine(translate("Wähle einen Hafen:"));
			hafenTool.setCloseable(false);
		}
		hafenTool.setActive(false);
		master.to.addTool(hafenTool);
		setupButtons();
	}

	public void setupButtons() {
		super.setupButtons();
		// Phase 12: Hafenauswahl des Spielers am Zug
		if (hafenTool != null)
			hafenTool.setActive(phase == 12 && iAmPlaying);
	}

	public synchronized void sendHafen(int w) {
		int[] a = new int[1];
		a[0] = w;
		sendAction(12, a);
		hafenTool.setActive(false);
		windowClosed = true;
		master.repaint();
	}
}
