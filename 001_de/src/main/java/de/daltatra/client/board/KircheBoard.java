/*
 * Church board: a beggar text dialog (id 10) is built in init and filled from server replies.
 * Choosing "orgel..." sends 992 with the rest of the text and plays that music. Choosing "bettler"
 * sends 993, and the 993 reply's bit flags decide which gift buttons appear. Picking Getreide or
 * Wolle sends 994 with 2 or 1.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PassOnListener;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.util.ImageStore;

public class KircheBoard extends TileBoard implements PassOnListener, ClientPanel, DialogListener {
    TextTool textTool;

    public String getPath() {
	return "kirchePics";
    }

    public String getName() {
	return "kirche";
    }

    public void init(String params) {
	super.init(params);
	textTool = new TextTool(ImageStore.getImageSet("dialog"),null,t("Bettler Spenden"),t("M\u00f6chtest Du etwas von Deinen Rohstoffen abgeben?"),200,200,300,150);
	textTool.construct(master);
	textTool.setId(10);
	master.to.addTool(textTool);
	textTool.setActive(false);
	textTool.setDialogListener(this);

    }

    public void selectedAuswahl(String what) {
	Data dat;
	System.out.println("Auswahl ........"+what);
	// The text after "orgel" (5 characters) is both sent to the server and used as the music name.
	if (what.startsWith("orgel")) {
	    dat = master.makeData(992);
	    dat.v.addElement(what.substring(5));
	    master.sendDataObject(dat);
	    master.setMusic(what.substring(5));
	}
	// Any choice hides the beggar dialog. It reappears only when a 993 reply arrives.
	textTool.setActive(false);

	if (what.equals("bettler")) {
	    dat = master.makeData(993);
	    master.sendDataObject(dat);
	}
    }

    public void dialogSelect(String what) {
	System.out.println("what....."+what);
	Data dat;
	// The gift codes match the reply bits: Getreide 2, Wolle 1. Any other text, such as "Nein" or
	// "OK", just closes the dialog.
	if (what.equals("Getreide")) {
	    dat = master.makeData(994);
	    dat.v.addElement(new Integer(2));
	    master.sendDataObject(dat);
	}
	if (what.equals("Wolle")) {
	    dat = master.makeData(994);
	    dat.v.addElement(new Integer(1));
	    master.sendDataObject(dat);
	}

	textTool.setActive(false);
    }

    public void getData(int typ, Data dat) {
	int w;
	switch (typ) {
	    case 993 : textTool.removeAllTextButtons();
		w = ((Integer)dat.v.elementAt(0)).intValue();
		// Bit 4 overrides everything: the beggar is satisfied and only OK is offered. Otherwise
		// bit 2 adds Getreide and bit 1 adds Wolle, so w = 3 gives both buttons plus Nein, and w =
		// 0 gives the "no gifts" text with OK.
		if ((w & 4) ==4) {
		    textTool.tr.setText(t("Schön, dass du mich wieder besuchst. Aber jetzt bin ich satt und m\u00fcde und möchte ein wenig schlafen."));
		    textTool.addTextButton("OK",220);
		} else {
		    textTool.tr.setText(t("Gibst du mir Getreide, dass ich mir ein Brot backen kann, oder Wolle für einen warmen Mantel?"));
		    if ((w & 2) ==2) textTool.addTextButton("Getreide",20);
		    if ((w & 1) ==1) textTool.addTextButton("Wolle",120);
		    if ((w & 3)==0) {
			textTool.tr.setText(t("Getreide, dass ich mir ein Brot backen kann, oder Wolle für etwas... Ach ohweh, ich sehe, du hast keine Gaben für einen armen Bettler."));
			textTool.addTextButton("OK",220);
		    } else textTool.addTextButton("Nein",220);
		}
		textTool.setActive(true);
		break;
	}
	// Every message, 993 included, is still passed on to TileBoard.
	super.getData(typ,dat);
    }
}
