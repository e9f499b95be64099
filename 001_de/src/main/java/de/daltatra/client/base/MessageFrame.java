/*
 * Shows a dialog holding one of the stored notices about new terms of participation. On its Ok
 * button the dialog opens a web page in the browser and closes. The constructor picks the language
 * row from Client.nation ("en" in any letter case gives English, anything else German) and the
 * entry from agbNr, and only German text passes through the client's translator. Both close paths
 * clear master.msgFrame before disposing, so that field no longer refers to this dialog.
 */
package de.daltatra.client.base;

import de.daltatra.client.util.BrowserControl;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextArea;

public class MessageFrame extends Dialog {


	Client master;
	
	/**
	 * Indexed as [language][agbNr]: row 0 is German and row 1 English. Entry 0 in each row is
	 * empty, and entries 1 and 2 are the two notice variants. An agbNr outside 0–2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String text[][] = {

		{  "",

			"Bitte beachten: Ab sofort gelten auf PlayCatan neue Teilnahmebedingungen.\n\n" +
			"Da Sie einen kostenlosen Account verwenden, können Sie erst weiterspielen,\n" +
			"wenn Sie die neuen Teilnahmebedingungen akzeptieren.\n\n" +
			"Bitte rufen Sie www.playcatan.com auf und wechseln Sie dort auf 'Mein PlayCatan'. Nachdem Sie\n" +
			"sich dort mit Ihren Benutzerdaten angemeldet haben, können Sie die neuen Teilnahmebedingungen\n" +
			"einsehen und akzeptieren. Wir entschuldigen uns für die Umstände, welche dadurch eventuell verursacht werden.",

			"Bitte beachten: Ab sofort gelten auf PlayCatan neue Teilnahmebedingungen.\n\n" +
			"Da Sie einen kostenpflichtigen Premiumaccount verwenden, gilt für Sie eine Übergangsfrist\n" +
			"bis zum 31.8.2008. Nach diesem Zeitpunkt können Sie in der Catan-Onlinewelt nur noch bis\n" +
			"zum Ablauf Ihres voraus bezahlten Zeitraums weiterspielen. Anschließend wird Ihr Account\n" +
			"automatisch in einen kostenlosen Freiaccount umgewandelt und Sie können erst weiterspielen,\n" +
			"wenn Sie die neuen Teilnahmebedingungen akzeptieren.\n\n" +
			"Bitte rufen Sie www.playcatan.com auf und wechseln Sie dort auf 'Mein PlayCatan'. Nachdem Sie sich\n" +
			"dort mit Ihren Benutzerdaten angemeldet haben, können Sie die neuen Teilnahmebedingungen einsehen\n" +
			"und akzeptieren. Wir entschuldigen uns für die Umstände, welche dadurch eventuell verursacht werden."
		},

		{  /**************  englisch teil ***********/

			"",

			/**** AGB 1 Usermessage***/
			"Please note: As of now, new General Terms and Conditions apply at GamePortal.\n\n" +
			"Since you are using a cost-free account, you need to accept the\n" +
			"new General Terms and Conditions to continue playing our online games.\n\n" +
			"Please access www.gameportal.example and go to 'My GamePortal'.\n" +
			"After signing in, you can view and accept the new General Terms and Conditions.\n" +
			"We apologize for any inconvenience this may cause you.",

			/**** AGB 2 Usermessage***/
			"Please note: As of now, new General Terms and Conditions apply at GamePortal.\n\n" +
			"Since you are using a fee-based Premium Account, a transition period\n" +
			"ending on August 31st, 2008 applies for you.\n" +
			"Afterwards, you can continue playing in the Online Game World only until\n" +
			"your prepaid subscription period has expired.\n" +
			"Your account is then converted into a no-cost Free Account, and you will need to accept\n" +
			"the new General Terms and Conditions before you can continue playing. Please access\n" +
			"www.gameportal.example and go to 'My GamePortal'. After signing in, you can view and accept the new\n" +
			"General Terms and Conditions. We apologize for any inconvenience this may cause you."
		}	
	};

		
		
	public MessageFrame(Client client, int agbNr) {
		// The owner is a fresh Frame that is never shown, so the dialog is tied to no other window
		// of the client.
		super(new Frame(), client.t("Neue Teilnahmebedingungen"));
		
		this.master = client;
		
		// Set the Icon and title bar text
		this.setTitle(client.t("Neue AGB"));
		
		// Remove resizing capabilities
		this.setResizable(false);
		int nationId = 0;
		if( Client.nation.equalsIgnoreCase("en"))
			nationId = 1;
		
		// Puts the top-left corner 200 pixels left of and above the screen centre. pack sets the
		// size only later, so the dialog is only roughly centred.
		int sx = master.getToolkit().getScreenSize().width/2 - 200;
		int sy = master.getToolkit().getScreenSize().height/2 - 200;		
		this.move(sx,sy);
		

		this.getInsets();
		this.setLayout(new BorderLayout());
		
		String message = text[nationId][agbNr];
		// Only the German text goes through client.t; English text is shown as stored.
		if(nationId == 0) {
			message = client.t(message);
		}
		
			
		// A 10-row, 60-column text area fills the centre and the single button sits south; pack
		// then sizes the dialog to fit them.
		this.add("Center", new TextArea(message, 10,60));

		
		this.add("South", new Button("Ok"));
		
		this.pack();
		
	
		this.show();
		this.toFront();
	}

	public boolean handleEvent(Event e) {
		super.handleEvent(e);
		// The dialog has only one button, so any button action is the Ok press. It opens the page
		// for the user's language before closing.
		if (e.target instanceof Button && e.id == Event.ACTION_EVENT) {
			// A null or non-"en" nation opens the German page.
			if(Client.nation != null && Client.nation.equals("en") ) {
				BrowserControl.displayURL("http://my.gameportal.example/");
			}
			else
				BrowserControl.displayURL("http://mein.gameportal.example/");
				
			master.msgFrame = null;
			this.dispose();
		}
		// Closing the window skips the browser; it only clears the reference and disposes.
		if (e.id == e.WINDOW_DESTROY) {
			master.msgFrame = null;
			this.dispose();
		}
		
		return false;
	}

	
}
