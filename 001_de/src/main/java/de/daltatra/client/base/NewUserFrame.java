/*
 * Asks a new user for a name and a postcode region digit and hands both to master.sendNewNamePLZ.
 * A GridBagLayout stacks the name row, the region chooser, the status label and the Okay button,
 * with each of the lower three spanning both columns. The region digit is kept in plz between
 * events, and closing the window stops the client and exits the JVM.
 */
package de.daltatra.client.base;

import de.daltatra.client.util.ImageStore;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;

public class NewUserFrame extends Frame {
	Button butLogOk;
	Label infoLbl;
	TextField log;
	Client master;
	Choice plzChooser;
	/**
	 * First digit of the chosen region, or empty while no region is picked. It can still be empty
	 * when the name is sent.
	 */
	String plz = "";

	public NewUserFrame(Client master) {
		super();
		this.master = master;

		// Set the Icon and title bar text
		this.setTitle("COW - Neuer User");
		this.setIconImage(ImageStore.getOneImage("starterPics/logo.png"));

		// Remove resizing capabilities
		this.setResizable(false);
		Font font = new Font("Helvetica", Font.PLAIN, 10);
		
		GridBagLayout logBag = new GridBagLayout();
		GridBagConstraints gridConst = new GridBagConstraints();
		
		this.setBackground(new Color(192,192,192));
		this.setLayout(logBag);
		log = new TextField("", 16);
		Label logMsg = new Label("Name");
		infoLbl = new Label("Bitte geben Sie Ihren Namen & PLZ an.");
		butLogOk = new Button("Okay");
		Label plzMsg = new Label("PLZ Auswahl für Ihre Stadtwahl in der COW.");
		plzChooser = new Choice();
		plzChooser.add("Gebiet wählen.");
		plzChooser.add("--------------");
		plzChooser.add("0xxxx");
		plzChooser.add("1xxxx");
		plzChooser.add("2xxxx");
		plzChooser.add("3xxxx");
		plzChooser.add("4xxxx");
		plzChooser.add("5xxxx");
		plzChooser.add("6xxxx");
		plzChooser.add("7xxxx");
		plzChooser.add("8xxxx");
		plzChooser.add("9xxxx");
		infoLbl.setFont(font);

		gridConst.gridwidth = 1;
		gridConst.gridheight = 1;
		// The label column gets weight 0.1 and the field column 1 (set below), so extra width goes
		// mostly to the text field.
		gridConst.weightx = 0.1;
		gridConst.weighty = 1;
		// The constraints object is reused safely because setConstraints stores a copy. Changing
		// gridx, gridy or gridwidth afterwards does not affect components already registered.
		gridConst.fill = gridConst.HORIZONTAL;
		
		gridConst.gridx=0;
		gridConst.gridy=0;
		logBag.setConstraints(logMsg, gridConst);
		

		gridConst.weightx = 1;
		gridConst.gridx = 1; // second column
		gridConst.gridy = 0; // first row
		logBag.setConstraints(log, gridConst);
		
		gridConst.gridx=0;
		gridConst.gridy=1;
		gridConst.gridwidth = 2;
		logBag.setConstraints(plzChooser, gridConst);
		
		gridConst.gridwidth = 2;
		gridConst.gridx=0;
		gridConst.gridy=2;
		logBag.setConstraints(infoLbl, gridConst);
		
		
		gridConst.gridx=0;
		gridConst.gridy=3;
		gridConst.gridwidth = 2;
		logBag.setConstraints(butLogOk, gridConst);
		


		this.add(logMsg);
		this.add(log);
		this.add(infoLbl);
		this.add(butLogOk);
		this.add(plzChooser);
		
		// pack sizes the frame from the grid before the centring below reads preferredSize.
		this.pack();
		

		// Place it
		int sx = 300;
		int sy = 300;
		sx = master.getToolkit().getScreenSize().width / 2
				- preferredSize().width / 2;
		sy = master.getToolkit().getScreenSize().height / 2
				- preferredSize().height / 2;
		this.move(sx, sy);
		this.show();
	}

	/**
	 * Region parsing works as in the login window: "5xxxx" sets plz to "5", and a header entry
	 * resets it to empty and reselects the first item.
	 */
	public boolean action(Event e, Object arg) {
		System.out.println("auswahl:"+e.target+","+arg);
		if(e.target == plzChooser ) {
			if(((String)arg).charAt(0) >= '0' &&((String)arg).charAt(0) <= '9')  {
				plz = ""+((String)arg).charAt(0);	
			}
			else {
				plz = "";
				plzChooser.select(0);
			} 
		}
		// This form has no connecting guard, so each valid click or Enter press sends the name
		// again.
		if (e.target instanceof Button || e.target instanceof TextField) {
			if (log.getText().length() < 3) {
				infoLbl.setText("Bitte mindestens 3 Zeichen für den Namen.");
				repaint();
			} else
				master.sendNewNamePLZ(log.getText(), plz);
		}
		return false;
	}

	public boolean handleEvent(Event e) {
		super.handleEvent(e);
		// Closing ends the client via halt and then exits the JVM.
		if (e.id == e.WINDOW_DESTROY) {
			this.dispose();
			master.halt();
			System.exit(0);
			return true;
		}
		return false;
	}
}
