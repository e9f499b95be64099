/*
 * Builds the client's startup login window: it draws a background image and places a name field, a
 * password field, a status label and a postcode-region chooser at fixed coordinates. Logins reach
 * master.sendLogin in two ways. The AWT action handler fires on a button click or on Enter in a
 * field, and mouseDown handles clicks on hot zones of the drawn image. The guest path sends the
 * user name Gast with a password built from the chosen region. Outside self-test mode, the
 * connecting flag shared by these paths lets a named login go out at most once. Closing the window
 * stops the client and exits the JVM.
 */
package de.daltatra.client.base;

import de.daltatra.client.util.ImageStore;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.TextField;

/**
 * This is the main login dialog in the startup of the client.
 */

public class Login extends Frame {
	Button butLogOk, butLogGast;
	Label infoLbl;
	TextField log, pwd;
	Client master;
	Choice plzChooser;
	/**
	 * Guest password. It stays "Gast" (length 4) until a region digit is picked, and both guest
	 * paths send it only when it is longer than 4 characters.
	 */
	String gastPwd = "Gast";
	String anidParams = null;
	Image loginImg;
	TranslateObject language = new TranslateObject(this); 
	
	
	/**
	 * Translates a text of the login frame into the current language.
	 */
	public String t(String u){
	     return language.t(u); 
	}
	
	
	public Login(Client master) {
		super();
		this.master = master;
		
		
		// Set the Icon and title bar text
		this.setTitle(t("Login"));
		this.loginImg = ImageStore.getOneImage("ntoolPics/login.gif");
		this.setIconImage(ImageStore.getOneImage("starterPics/logo.png"));
		
		
		// Remove resizing capabilities
		this.setResizable(false);
		Font font = new Font("Helvetica", Font.PLAIN, 12);
		
		// There is no layout manager, so components stay unplaced until paint positions them once
		// the window insets are known.
		this.setLayout(null);
		log = new TextField("", 16);
		pwd = new TextField("", 16);
		// The password field starts read-only; handleEvent makes it editable when it gains focus.
		pwd.setEchoCharacter('*');
		pwd.setEditable(false);
		Label logMsg = new Label("Login");
		Label txtPasswort = new Label("");
		Label txtPw = new Label("Passwort");
		infoLbl = new Label(t("Bitte geben Sie hier Ihren Namen und Passwort ein:"));
		infoLbl.setBackground(new Color((0xf7efd8)));
		butLogOk = new Button("Okay");
		butLogGast = new Button("Gastzugang");
		Label plzMsg = new Label("PLZ Auswahl für einen Gastzugang zur COW.");
		plzChooser = new Choice();
		plzChooser.add("PLZ Bereich wählen");
		plzChooser.add("------------------");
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
		
		this.add(log);
		this.add(pwd);
		
		this.add(infoLbl);
		
		this.add(plzChooser);

		// Size it
		
		this.setSize(440, 473 + this.getInsets().top+ this.getInsets().bottom-264);

		
		// Place it
		int sx = 300;
		int sy = 300;
		// Centres the window: half the screen width minus half the frame's preferred width, and
		// likewise for the height.
		sx = master.getToolkit().getScreenSize().width/2 - this.preferredSize().width/2;
		sy = master.getToolkit().getScreenSize().height/2 - this.preferredSize().height/2;
		this.move(sx, sy);
		this.show();
	}

	/**
	 * Set when a named login is sent and never cleared in this class, so later clicks or Enter
	 * presses here send no further named login.
	 */
	boolean connecting = false;
	public boolean action(Event e, Object arg) {
		
		// A region entry such as "3xxxx" starts with a digit and gives gastPwd "Gast3". Either
		// header entry resets the password to "Gast" and the selection to the first entry.
		if(e.target == plzChooser ) {
			if(((String)arg).charAt(0) >= '0' &&((String)arg).charAt(0) <= '9')  {
				gastPwd = "Gast"+((String)arg).charAt(0);	
			}
			else {
				gastPwd = "Gast";
				plzChooser.select(0);
			} 
		}
		
		// Buttons fire on click and text fields fire on Enter, so both submit the form.
		if(e.target instanceof Button || e.target instanceof TextField) {
			

			// The guest button logs in only after a region has been picked, since "Gast" alone has
			// length 4.
			if (e.target == butLogGast && (gastPwd).length() > 4) {
				infoLbl.setText("Gastzugang aktiviert...");
				
				master.sendLogin("Gast", gastPwd);
				return false;
			}
			
			
			String inp = log.getText() +" "+ pwd.getText();
			
			// Names shorter than 3 characters are rejected before anything is sent.
			if(log.getText().length() < 3) {
				infoLbl.setText("Bitte mindestens 3 Zeichen für den Namen.");
				repaint();
			}
			else if(Client.selftest) {
				master.sendLogin(log.getText(), "testmode");
			}
			else {
				if (!connecting) {
					connecting = true;
					infoLbl.setText(t("Authentifizierung läuft, bitte warten."));
					master.sendLogin(log.getText(), pwd.getText());
				}
			}
		}
		return false;
	}

    Thread pT = null;
    boolean testAbo = false;
    
      Cursor hand = new Cursor(Cursor.HAND_CURSOR);
      Cursor defC = new Cursor(Cursor.DEFAULT_CURSOR);
      /**
       * Shows a hand cursor over the clickable zones of the login image. For example, with a
       * 25-pixel top inset a mouse y of 180 becomes 155, which lies inside the 145–168 zone.
       */
      public boolean mouseMove(Event e, int x, int y) {
    	    y = y- this.getInsets().top; //abziehen der Titelzeile....
  
    	   if(x > 392 && x < 418) {
    	      if(y > 144 && y < 169){
    	          setCursor(hand);
    	          return false;
    	      }
    	      else if(y > 234 && y < 259 ) {
    	          setCursor(hand);
   	          return false;
    	      }
    	      else if(y > 410 && y < 435) {
    	          setCursor(hand);
	          return false;
    	      }
    	   }
    	   if(y > 321 && y < 346 && x >392 && x < 417) {
	          setCursor(hand);
	          return false; 
    	   }
    	     setCursor(defC); 
    	     return false;
        }
    
      /**
       * Turns clicks on the image zones into actions, all within x 393–417. At y 145–168 it sends
       * the named login with a 1-character minimum, at y 235–258 with a 3-character minimum, and
       * at y 411–434 it sends the guest login once a region is picked. The named paths share the
       * connecting guard with action.
       */
      public boolean mouseDown(Event e, int x, int y) {
      	y = y- this.getInsets().top; //abziehen der Titelzeile....
   
    	   if(x > 392 && x < 418) { //Buttons auf rechter Seite
    		 if(y > 144 && y < 169){
			String inp = log.getText() +" "+ pwd.getText();
			
			if(log.getText().length() < 1) {
				infoLbl.setText(t("Mindestens 1 Zeichen für Ihren Namen erforderlich."));
				repaint();
			}
			else {
                    if (!connecting) {
				    connecting = true;
				    infoLbl.setText(t("Authentifizierung läuft, bitte warten."));
				    master.sendLogin(log.getText(), pwd.getText());
			    }
		    }
		return false;
	      }
                  if(y > 234 && y < 259 && x >392 && x < 417) {
                  
					String inp = log.getText() +" "+ pwd.getText();
					
					if(log.getText().length() < 3) {
						infoLbl.setText("Bitte Namen mit mehr als 3 Buchstaben.");
						repaint();
					}
					else {
						if (!connecting) {
							connecting = true;
							infoLbl.setText(t("Authentifizierung läuft, bitte warten."));
							master.sendLogin(log.getText(), pwd.getText());
						}
					}
				}
			if(y > 410 && y < 435) {
				if (gastPwd.length() > 4) {
					infoLbl.setText("Gastzugang aktiviert...");
					
					master.sendLogin("Gast",gastPwd);
					return false;
				}	
			}
		return false;
		}
      return false;
  }
    
    
	/**
	 * Lets the superclass dispatch first so action and the mouse methods still run, then unlocks
	 * the password field on focus and ends the program when the window is closed.
	 */
	public boolean handleEvent(Event e) {
		super.handleEvent(e);
		if (e.id == e.GOT_FOCUS && e.target == pwd) {
			
			pwd.setEditable(true);
		}
		// halt stops the client before System.exit(0) ends the JVM.
		if (e.id == e.WINDOW_DESTROY) {
			this.dispose();
			master.halt();
			System.exit(0);
			return true;
		}
		return false;
	}

	// Override to prevent flickering
	public void update(Graphics g) {
		this.paint(g);
	}

	/**
	 * Guards the one-time placement in paint.
	 */
	boolean placed = false;
	public void paint(Graphics g) {
		// place the components once the window insets are known
		if(!placed && this.getInsets().top != 0) {
			// Coordinates are offset by the top inset. With a 25-pixel inset, the name field sits
			// at (103, 164) and the password field 23 pixels lower at (103, 187).
			log.reshape(6+97, 112 +27+ this.getInsets().top, 130, 20);
			pwd.reshape(6+97, 112 +50+  this.getInsets().top, 130, 20);
			
				
			plzChooser.reshape(  11, 342 + (this.getInsets().top -0)+88, 152, 20);
			infoLbl.reshape( 7, 112 + (this.getInsets().top -0), 430, 20);
			placed = true;
			// Resizes once the real insets exist. The height is 209 plus both insets, e.g. 209 +
			// 25 + 5 = 239.
			this.setSize(440, 473 + this.getInsets().top+ this.getInsets().bottom-264);
		}
		// Drawn just below the title bar at the top inset, the same offset that mouseMove and
		// mouseDown subtract.
		g.drawImage(this.loginImg,0,this.getInsets().top, null);
	}
}
