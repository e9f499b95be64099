package de.daltatra.client.mod;

import de.daltatra.client.Client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * The panel that includes the text entry.
 */
public class ClientModInputPanel 
  extends Panel 
  implements ActionListener {
  private static final long serialVersionUID = -753454891775862581L;
  private int buttonCount = 0; //Anzahl der Buttons
  private String[][] buttonName, buttonCmd, buttonPic; // eines beides: Name&Cmd
  private String iconPath = ""; // Pfad zu den Icons
  private int[] buttonCurrentCmd; // Current value cmd: [0] or [1] 
  private JButton[] button; //the buttons
  //Parent-Objekt
  private ClientModWindow parent = null; 
  private ClientModCommand command = null;
  
  /** Returns an ImageIcon, or null if the path was invalid. */
  protected ImageIcon createImageIcon(String path, String description) {
	  ImageIcon icon;
	
	  // Icons already held by ClientMod.img are returned as they are; only freshly loaded icons
	  // get the description and a log line.
	  if (ClientMod.img.existsIcon(path)) {
		  icon= ClientMod.img.getIcon(path);
      } else {
          // iconPath stays empty until createInputPanel reads a button entry; after that every
          // icon is loaded with that prefix.
          if (iconPath.length() == 0) {
        	  icon= ClientMod.img.loadIconLocal(path);
          } else {
        	  icon= ClientMod.img.loadIcon2Local(iconPath, path);
          }
              if (icon != null) {
            	  icon.setDescription(description);
            	  System.out.println("++ ClientModInputPanel: Icon loaded: "+iconPath+path+" ("+icon.getIconWidth()+", "+icon.getIconHeight()+") "+icon.getDescription());
              } else {
            	  System.err.println("++ ClientModInputPanel: file not found: "+iconPath+path);
              }
      }
      
      return(icon);
  }
	
  /**
   * The parent must be a ClientModWindow, otherwise the cast throws ClassCastException.
   */
  public ClientModInputPanel(Component parent) {
    super();
    this.parent= (ClientModWindow)parent;
    this.command= new ClientModCommand();
  }
  
  /**
   * Removes the current text field and button panel; createInputPanel then clears the panel
   * completely anyway.
   */
  public void setInputField(Component input, String location) {
      Component i= getInputField();
      Component b= getInputButtons();
      
      if (i != null) remove(i);
      if (b != null) remove(b);
      
      createInputPanel(input);
  }
  
  /**
   * Rebuilds the panel with the input in the centre. A button row is added only if the button set
   * for this window type is switched on.
   */
  private void createInputPanel(Component input) {
      System.out.println("createInputPanel(): count="+getComponents().length+" classname="+input.getClass().getName());
      removeAll();
      setLayout(new BorderLayout());
      add(input, BorderLayout.CENTER);
      
      //only buttons of the current button_set will be displayed
      if ((ClientMod.cfg.isSetOn("tellbuttons") && (parent.isTell()))
        || (ClientMod.cfg.isSetOn("channelbuttons") && (parent.isChannel()))
        || (ClientMod.cfg.isSetOn("mainbuttons") && (parent.isMainChat()))) {
		  //Get the current button_set and math it with the parameters
		  String label= new String("");
		  // Channel is tested before tell, so a window that is both uses the channel settings.
		  if (parent.isChannel()) label= "channelbutton";
		   else if (parent.isTell()) label= "tellbutton";
		   else if (parent.isMainChat()) label= "mainbutton";

		  //Get font values
		  Font buttonFont= new Font(
				  (ClientMod.cfg.isSetParameter(label+"font", 0)) ? ClientMod.cfg.getParameter(label+"font", 0) : "Arial",
				  Font.PLAIN,
				  (ClientMod.cfg.isSetParameter(label+"font", 1)) ? Integer.parseInt(ClientMod.cfg.getParameter(label+"font", 1)) : 8
		  );
		  	
		  // Entry keys become e.g. "tellbutton_1" up to "tellbutton_99".
		  label= label+"_";
		    
	      //get the number of buttons
	      buttonCount= 0;
	      // This first pass only counts entries, so the arrays and the grid columns can be sized.
	      // Gaps are skipped: entries 1, 2 and 5 give buttonCount 3.
	      for (int i= 1; i <= 99; i++) {
	        //check the first two parameters, which are needed for each button
	        if ((ClientMod.cfg.isSetParameter(label+i, 0)) && (ClientMod.cfg.isSetParameter(label+i, 1))) { 
	          buttonCount++;
	        }
	      }

	      //Create the panel, which contains the buttons
	      Panel buttonPanel= null;
	      if(ClientMod.cfg.isSetOn("buttonoptimalsize")) {
	    	  buttonPanel= new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	      } else {
	    	  // GridLayout gives every button the same width, in one row of buttonCount columns.
	    	  buttonPanel= new Panel(new GridLayout(1, buttonCount));
	      }
	        
	      //Create button array
	      button = new JButton[buttonCount];
	      buttonName= new String[buttonCount][2];
	      buttonCmd= new String[buttonCount][2];
	      buttonPic= new String[buttonCount][2];
	      buttonCurrentCmd= new int[buttonCount];
	      
	      //get Icon-Separator
	      String iconseparator= new String(":");
	      if (ClientMod.cfg.isSetParameter("iconseparator")) {
	    	  iconseparator= ClientMod.cfg.getParameter("iconseparator");
	      }
	      	      
	        // i2 is the dense array index, while i is the entry number in the config.
	        int i2= 0;
	        for (int i= 1; i <= 99; i++) {
	          //test the first two parameters, which are needed for each button
	          if ((ClientMod.cfg.isSetParameter(label+i, 0)) && (ClientMod.cfg.isSetParameter(label+i, 1))) {
	            //value1 block
	        	String strName= new String(ClientMod.cfg.getParameter(label+i, 0));
	        	String strPic= new String("");
	        	//split by separator
	        	if (strName.indexOf(iconseparator) >= 0) {
	        		// The separator is matched literally and only the first two parts are kept. For
	        		// example, "Hi:smile.png" gives the name "Hi" and the picture "smile.png".
	        		String[] parts= strName.split(java.util.regex.Pattern.quote(iconseparator), -1);
	        		strName= parts[0];
	        		strPic= parts[1];
	        	}
	        	
	        	buttonName[i2][0]= new String(strName);
	            buttonCmd[i2][0]= new String(ClientMod.cfg.getParameter(label+i, 1));
	            buttonPic[i2][0]= new String(strPic);
	            buttonCurrentCmd[i2]= 0;
	            
	            // Set before createImageIcon below, which needs the prefix.
	            if(ClientMod.cfg.isSetParameter("iconpath")) {
	            	iconPath= ClientMod.cfg.getParameter("iconpath")+"/";   
	            } else {
	            	iconPath= "ClientMod/icons/";
	            }
	            
	            //value2 block
	            if ((ClientMod.cfg.isSetParameter(label+i, 2)) && (ClientMod.cfg.isSetParameter(label+i, 3))) {
			        //split Name and Icon
		        	strName= new String(ClientMod.cfg.getParameter(label+i, 2));
		        	strPic= new String("");
		        	//split by separator
		        	if (strName.indexOf(iconseparator) >= 0) {
		        		String[] parts= strName.split(java.util.regex.Pattern.quote(iconseparator), -1);
		        		strName= parts[0];
		        		strPic= parts[1];
		        	}
			        
	            	buttonName[i2][1]= new String(strName);
	                buttonCmd[i2][1]= new String(ClientMod.cfg.getParameter(label+i, 3));
	                buttonPic[i2][1]= new String(strPic);
	            } else {
	            	// Empty second values keep actionPerformed from toggling this button, because
	            	// its length check needs more than one character.
	            	buttonName[i2][1]= new String("");
	                buttonCmd[i2][1]= new String("");
	                buttonPic[i2][1]= new String("");
	            }
	            
	            // if we are NOT standalone, then we are an applet in a container!
	            final int appletOfsY= Client.standAlone ? 0 : 20;
	            
	            if (buttonPic[i2][0].length() > 0) {
	            	//check Icon
		            ImageIcon icon = createImageIcon(buttonPic[i2][0], "icon");
		            // The anonymous subclass moves the tooltip 35 px above the button, or 55 px
		            // when running as an applet.
		            button[i2]= new JButton(icon) { //We need an diferent JButton, if we want to show multiline tool tips
		            				private static final long serialVersionUID = 7502354692078780459L;
		            				public Point getToolTipLocation(MouseEvent e) {
		    		       				return(new Point(10, (-35-appletOfsY)));
		    		       			}
		            			};
	            } else {
	            	button[i2]= new JButton(buttonName[i2][0]) {
	    		        				private static final long serialVersionUID = -6195902050755126034L;
	    		        				public Point getToolTipLocation(MouseEvent e) {
	    		       						return(new Point(10, (-35-appletOfsY)));
	    		       					}
	    		        			};
	            }

	            button[i2].setFont(buttonFont);
	            button[i2].setMargin(new Insets(2, 2, 2, 2));
	            button[i2].addActionListener(this);

	            //show tool tip, if configed
	            if(ClientMod.cfg.isSetOn("buttonshowtooltips")) {
	            	button[i2].setToolTipText(
	            			"<html><b>"+buttonName[i2][0]+"</b><br>"+buttonCmd[i2][0]+"</html>"
		            );
	            }		            
	            
	            //Add button to buttonPanel
	            buttonPanel.add(button[i2]);
	            
	            i2++;
	          }
	        }
	        
	        //Add buttonPanel to element
	        String buttonPos= ClientMod.cfg.getParameter("buttonposition");
	        // Any value other than West, South or North puts the buttons east.
	        if(buttonPos.equalsIgnoreCase("West")) {
	        	add(buttonPanel, BorderLayout.WEST);
	        } else if(buttonPos.equalsIgnoreCase("South")) {
	        	add(buttonPanel, BorderLayout.SOUTH);
	        } else if(buttonPos.equalsIgnoreCase("North")) {
	        	add(buttonPanel, BorderLayout.NORTH);
	        } else {
	        	add(buttonPanel, BorderLayout.EAST);
	        }
      }
  }
  
  public ClientModCommand getCommand() {
	return command;
  }
  
  /**
   * Returns the first TextField child, or null if there is none.
   */
  private Component getInputField() {
      Component[] pl= getComponents();
      
      for (int i= 0; i < pl.length; i++) {
          if (pl[i] instanceof TextField) return pl[i];
      }
      return null;
  }
  
  /**
   * The button panel is found as the first Panel child.
   */
  private Component getInputButtons() {
      Component[] pl= getComponents();
      
      for (int i= 0; i < pl.length; i++) {
          //we cannot check the class, because it is no more an JButton
    	  if (pl[i] instanceof Panel) return pl[i];
      }
      return null;
  }
  
  public void actionPerformed(ActionEvent evt) {
    String com;
    int i, i2, i3;
    TextField input;
	Object src= evt.getSource();
	int lastButtonIndex= buttonCount;
    
	for(i= 0; i < lastButtonIndex; i++) {
	    // Commands shorter than two characters are ignored, and the click does nothing.
	    if ((src == button[i]) && (buttonCmd[i][buttonCurrentCmd[i]].length() > 1)) {
			com= buttonCmd[i][buttonCurrentCmd[i]];
			i2= com.charAt(0); // ! * +
			i3= com.charAt(1); // + -
			// Only the mode character is dropped here. For "!+" and "!-" a second substring drops
			// the next one: "!+hello" becomes "hello", while "!/who" is sent as "/who".
			com= com.substring(1);
			
			//replace variables, if possible
			if(parent.isMainChat()) {
				com= ClientMod.command.replaceVariables(com, this.parent);
			} else {
				com= ClientMod.command.replaceVariables(com, this.parent.getTellFrame());
			}
						
			if (i2 == '!') {
				if (i3 == '+') {
					com= com.substring(1);
					// "!+" replaces the text of Client.input and puts the caret at the end.
					Client.input.setText(com);
					Client.input.setCaretPosition(com.length());
				} else {
	   	    		if (i3 == '-') {
						//the input text will be insert at the current cursor position
						com= com.substring(1);
						// "!-" inserts at the selection start without replacing the selection, and
						// leaves the caret after the inserted text.
						int start= Client.input.getSelectionStart();
						String text= Client.input.getText();
						text= text.substring(0, start)+com+text.substring(start);
						Client.input.setText(text);
						Client.input.select(start+com.length(), start+com.length());
					//direct send to server
		   	    	} else {
		   	    		ClientMod.master.sendString(com);
		   	    	}   	    	
				}
			} else if (i2 == '*') {
		    	// Mod commands run locally and are never sent to the server.
		    	if ((com.startsWith("/mod_")) || (com.startsWith("/mod-"))) { //insert mod command
		    		if(parent.isMainChat()) {
				        command.runCommand(com, parent);
		    		} else {
				        command.runCommand(com, parent.getTellFrame());	    			
		    		}
				} else { // normal send to current selected tell or channel encapsered in the client tell or channel commands
					if(parent.isMainChat()) {
						ClientMod.master.sendString(com);	
					} else {
				      	if (parent.isChannel()) {
				      		// Drops the first three characters of the channel's teller name.
				      		ClientMod.master.sendString("/gtell "+parent.getTellFrame().teller.substring(3)+" "+com);
				      	} else if (parent.isTell()) {
				      		ClientMod.master.sendString("/tell "+parent.getTellFrame().teller+" "+com);
				      	}
					}
				}
	   	    } else if (i2== '+') {
	   	    	// "+" and "-" act on this window's own input field, not on Client.input.
	   	    	input= (TextField)parent.getInput();
				input.setText(com);
				input.setCaretPosition(com.length());
	   	   	} else if (i2== '-') { //follow the button the the text will be insert at the cursor position
	   	    	input= (TextField)parent.getInput();
				int start= input.getSelectionStart();
				String text= input.getText();
				text= text.substring(0, start) + com + text.substring(start);
				input.setText(text);
				input.select(start+com.length(), start+com.length());
			} else { //no command code set
	   	    	parent.getTextArea().appendText(
	   	    		"\n"+ClientMod.master.localCmd.DateTime()+"++ "+ClientMod.str.ta[4]+ " (+, -, *, !, !+, !-)"
	   	    	);
	        }	   	    
			
	   	    // Focus goes back to the input after every handled click.
	   	    parent.getInput().requestFocusInWindow();
	   	    
	   	    // Toggle button values, if more is defined.
			if ((buttonCurrentCmd[i] == 0) && (buttonCmd[i][1].length() > 1)) {
			    // A button toggles only if its other value has a command longer than one
			    // character, so single-value buttons keep their face.
			    buttonCurrentCmd[i]= 1;
			    
	            if(buttonPic[i][1].length() > 0) {
	            	button[i].setIcon(createImageIcon(buttonPic[i][1], "icon"));
	            } else {
	            	button[i].setText(buttonName[i][1]);
	            }

	            //show tool tip, if configed
	            if(ClientMod.cfg.isSetOn("buttonshowtooltips")) {
	            	button[i].setToolTipText(
	            			"<html><b>"+buttonName[i][1]+"</b><br>"+buttonCmd[i][1]+"</html>"
		            );
	            }
			} else if ((buttonCurrentCmd[i] == 1) && (buttonCmd[i][0].length() > 1)) {			    
			    buttonCurrentCmd[i]= 0;
	            
	            if(buttonPic[i][0].length() > 0) {
	            	button[i].setIcon(createImageIcon(buttonPic[i][0], "icon"));
	            } else {
	            	button[i].setText(buttonName[i][0]);
	            }

	            //show tool tip, if configed
	            if (ClientMod.cfg.isSetOn("buttonshowtooltips")) {
	            	button[i].setToolTipText(
	            			"<html><b>"+buttonName[i][0]+"</b><br>"+buttonCmd[i][0]+"</html>"
		            );
	            }
	        }
			
	    	// Only the first button matching the event source is handled.
	    	return;
		}
	}
  }
}
