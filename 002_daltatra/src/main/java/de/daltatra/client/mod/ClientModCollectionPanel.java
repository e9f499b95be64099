/*
 * Chat panel that wraps the inherited input field in a ClientModInputPanel and, in the main chat,
 * handles commands locally. The panel counts as a channel, a tell or the main chat depending on
 * the inherited aF window, and main chat means aF is null. On Enter, variables are replaced; in
 * the main chat, "/mod_" and "/mod-" commands go to the command handler instead of the superclass.
 * Answers optionally rename the main frame's title.
 */
package de.daltatra.client.mod;

import de.daltatra.client.Client;
import de.daltatra.client.CollectionPanel;
import de.daltatra.client.SelfClient;

import java.awt.Component;
import java.awt.TextField;
import java.awt.event.ActionEvent;

public class ClientModCollectionPanel extends CollectionPanel implements ClientModWindow {

  // Plattform um Text in zentraler eigener Textarea zu schreiben

  private static final long serialVersionUID = -470409338534247571L;

  /**
   * Rebuilt by localInit and setInputField, each of which first removes the old one so the panel
   * holds at most one.
   */
  private ClientModInputPanel inputPanel;
  
  public ClientModCollectionPanel(Client master) {
    super(master);
  }

  public Component getInput() {
    return input;
  }
  public Component getInputComponent() {
    return inputPanel;
  }
    
  public ClientModTextArea getTextArea() {
    return (ClientModTextArea)textArea;
  }

  /**
   * aF is returned only when it reports being a channel or tell; otherwise the result is null.
   */
  public ClientModTellFrame getTellFrame() {
    if (isChannel() || isTell())
      return (ClientModTellFrame)aF;
    else
      return null;
  }


  public boolean isChannel() {
    if (aF!=null) {
      try {
        // If aF is not a ClientModWindow, the cast exception is caught and the answer is false.
        return ((ClientModWindow)aF).isChannel();
      } catch(Exception e) {
        e.printStackTrace();
        return false;
      }
    } else
      return false;
  }

  public boolean isTell() {
    if (aF!=null) {
      try {
        return ((ClientModWindow)aF).isTell();
      } catch(Exception e) {
        e.printStackTrace();
        return false;
      }
    } else
      return false;
  }

  public boolean isMainChat() {
    if (aF==null) return true; else return false;
  }

  public String getAddr() {
    return "";
  }

  protected boolean localInit() {
    if(inputPanel != null) remove(inputPanel);
    // Created before super.localInit runs.
    inputPanel = new ClientModInputPanel(this);
    return super.localInit();
  }
  
  public void restoreChat(){
    setActive( 0 );
    setVisible( false );
    // localStrings[3] is used as the layout location for the input panel.
    setInputField( input, localStrings[ 3 ] );
    try {
      Client.textArea.validate();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    validate();
    setVisible( true );
  }
  
  public void setInputField( Component input, String location ) {
    if(inputPanel != null) remove(inputPanel);
    inputPanel = new ClientModInputPanel(this);
    // The input component goes on the East side of the new input panel, which is then added at the
    // given location.
    inputPanel.setInputField(input,"East");
    add(inputPanel, location);
  }
  
  public void setActive( int platz ) {
    super.setActive(platz);
    try {
      // Requires textArea to be a ClientModTextArea; a failed cast is only printed.
      getTextArea().scrollToEnd();
    } catch(Exception ex){
      ex.printStackTrace();
    }
  } 
  
  public void gotAnswer( String ort, String from, String tellResponse ) {
    // Setzt den Fenstername
    if (ClientMod.cfg.isSetOn("maintitlename")) {
      try {
        // Everything up to the first "::" is dropped and the client name prepended, e.g.
        // "srv::Lobby" with name "nick" becomes "nick::Lobby", so repeated answers keep a single
        // prefix.
        String title = SelfClient.frame.getTitle();

        // Namen des Servers entfernen
        if (title.indexOf("::")>=0)
          title=title.substring(title.indexOf("::")+2);
          
        // Hauptfensternamen setzen
        SelfClient.frame.setTitle(master.getName()+"::"+title);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    // Runs whether or not the title update failed.
    super.gotAnswer(ort,from,tellResponse);
  }
  
  public void actionPerformed(ActionEvent e) {
    // The input is assumed to be an AWT TextField.
    TextField inpText = (TextField)input;
    String text = inpText.getText();
    
    // Text in TextField verarbeiten
    String parsedText=ClientMod.command.replaceVariables(text,this);

    // Outside the main chat the replaced text is not written back, so the superclass sees the
    // field's original text.
    if (isMainChat()) {
      // ist das Fenster der Hauptchatlob? Falls nicht, soll ClientMod-Command im Ausgabefenster erscheinen
      // Es werden alle Befehle, die mit /mod_ oder /mod- beginnen nicht an den Server geschickt, sondern intern verarbeitet
      if (text.startsWith("/mod_") || text.startsWith("/mod-")) {
        // The raw command is added to history only if it differs from the last entry; history is
        // capped at 20 by dropping the oldest, and bufferCount is set to the new size.
        if (master.textBuffer.isEmpty() || !text.equals((String)master.textBuffer.elementAt(master.textBuffer.size()-1)))
          master.textBuffer.addElement(text);
        if (master.textBuffer.size()>20) master.textBuffer.removeElementAt(0);
        master.bufferCount=master.textBuffer.size();
        // The command runs with the variable-replaced text; the field is cleared and the method
        // returns, so nothing goes to the superclass.
        ClientMod.command.runCommand(parsedText,this);
        inpText.setText("");
        return;
      } else {
        // Ordinary text is written back with variables replaced, so the superclass handles the
        // replaced version.
        inpText.setText(parsedText);
      }
    }

    super.actionPerformed(e);
  }


}
