/*
 * Keeps chat windows in the inherited tellFrames map, keyed by address: "C " plus the place for
 * channel messages, otherwise the sender's name. Each window is shown either as a tab in a
 * VampireCollectionList, which takes the place of the base class's list, or as its own window.
 * gotAnswer and gotMainAnswer look up or create a window, apply saved per-tab settings, register
 * it through addTell and write the text. Methods that use vampList need initCollectChat to have
 * run first, because vampList starts as null. The showTool flag is shared by the tool boxes of
 * every window.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.Client;
import de.daltatra.client.CollectionPanel;
import de.daltatra.client.TellFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

/** Sammel-Chat mit Tabs (VampireCollectionList) auf
  * Basis der CollectionPanel-Klasse.
  */

public class VampireCollectionPanel extends CollectionPanel {

  private static final long serialVersionUID = -470409338534247571L;

  /**
   * Sound setting for the main-chat window; addColMaster uses it when it builds that window.
   */
  private boolean mainMsgSound;

  public VampireCollectionList vampList;

  /**
   * Set by addColMaster and returned by getColMaster.
   */
  private VampireTellFrame masterTell = null;

  /**
   * Shared tool-box visibility that showToolBox flips and pushes to the windows.
   */
  private boolean showTool = false;

  /**
   * Konstruktor bekommt die Referenz auf die aufrufende Instanz.
   * Die Sound-Einstellungen werden aus der Konfiguration gelesen.
   */
  public VampireCollectionPanel(Client master) {
    // Sound flags default to false when the configuration lacks them; hasMasterChat stays false
    // until addColMaster succeeds.
    super(master);
	tellSound   = Vampire.cfg.getBooleanParameter("TellMsgSound",false);
	chanTellSound  = Vampire.cfg.getBooleanParameter("ChanMsgSound",false);
	mainMsgSound  = Vampire.cfg.getBooleanParameter("MainMsgSound",false);
	active      = 2;
    hasMasterChat = false;
  }

  /**
   * The two strings are copied before super.initCollectChat, so the base setup already sees them.
   * On the first call the tab list is built, wrapped in a Swing panel and swapped in for the base
   * list; later calls only pass the new strings to the existing tab list.
   */
  protected void initCollectChat() {
	localStrings[0] = Vampire.str.col[0];
	localStrings[1] = Vampire.str.col[1];
	super.initCollectChat();
	if (vampList == null) {
    	vampList = new VampireCollectionList(master);
    	vampList.setLocalStrings(localStrings);
    	Container principal = master.fac.newPanelSwing();
    	principal.setLayout(master.fac.newLayoutSwing());
    	principal.add(vampList);
		remove(list); //alte Liste durch die Tab-Liste ersetzen
		add(principal);
	} else
		vampList.setLocalStrings(localStrings);
  }

  /**
   * addColMaster sets hasMasterChat just before it calls this method, so the base constants change
   * only once a main chat exists.
   */
  public void changeConstants() {
	if (hasMasterChat) {
	  super.changeConstants();
	}
  }

  public void setActive(int platz) {
	vampList.select(platz);
  }

  /**
   * closing disposes the window and drops its tabs first; then the log is written, the window is
   * unloaded and taken out of the map, so a later goChat creates a fresh window.
   */
  public void removeTotal(String addr) {
	closing(addr);
	VampireTellFrame tf = (VampireTellFrame)tellFrames.get(addr);
	if (tf != null) {
	  tf.writeLog();
	  tf.unload();
	  tellFrames.remove(addr);
	}
  }

  /**
   * There are three cases. An existing standalone window is shown if hidden. An existing tabbed
   * window gets its tab added if it is missing and is then selected. Otherwise a new window is
   * created.
   */
  public void goChat(String from) {
	VampireTellFrame tf = (VampireTellFrame)tellFrames.get(from);
	if (tf != null) {
	  //tf existiert
      if (!tf.isCollect()) {
        //und ist nicht im Collection-Chat
        if (!tf.isVisible())
          tf.show();
      } else {
        //sie ist schon im Chat aktiv
        //nur anzeigen lassen
        if (!vampList.exists(from))
          vampList.addTell(tf);
		  vampList.select(from);
      }
    } else {
      // The new window is marked as tabbed first, but applyProperties may reset this from a saved
      // "-Collect" value, which is why the check below reads isCollect again after addTell.
      tf = (VampireTellFrame) master.fac.newTellFrame(from, false);
      tf.setSound(tellSound);
      //und Standard im CollectChat
      tf.setCollect(true);
      tf.hash = from;
      tf.setTitle(new StringBuffer(String.valueOf(localStrings[5])).append(from).append(localStrings[7]).toString());
      applyProperties(tf);
      addTell(from,tf);
      if (tf.isCollect()) {
		vampList.select(from);
      } else
        //nur anzeigen lassen, wenn es nicht im Collect-Chat ist
        tf.toFront();
    }
  }

  /**
   * Does nothing for the main chat. Both the plain tab and the MARKER-prefixed tab are removed,
   * and the exception is ignored when one of them is absent. The window then becomes standalone
   * and visible.
   */
  public void removeCol(String addr) {
    if (!isMainChat(addr)) {
      //Wenn es nicht der Haupt-Chat ist.
      //Aus der Tab-Anzeige löschen, falls geladen
      try { vampList.removeEntry(addr); } catch (Exception e) { }
      try { vampList.removeEntry(new StringBuffer().append(MARKER).append(addr).toString()); } catch (Exception e) { }
      //Aus der Liste nehmen
      VampireTellFrame tf = (VampireTellFrame)tellFrames.get(addr);
      if (tf != null) {
        // Tellframe existiert
        tf.setCollect(false);
        tf.show();
      }
	}
  }

  /**
   * The flag is set before changeConstants so that method's guard passes. If anything throws, the
   * flag is reset, which keeps gotAnswer and gotMainAnswer inactive.
   */
  public void addColMaster() {
	try {
	  hasMasterChat = true;
	  changeConstants();
	  masterTell = (VampireTellFrame)master.fac.newTellFrame(HAUPT, false);
	  // The main-chat window is built on the client's shared text area and input, gets order 0 and
	  // is registered under HAUPT.
	  masterTell.rebuild(Client.textArea, Client.input, false);
	  masterTell.setOrder(0);
	  masterTell.setCollect(true);
	  masterTell.setSound(mainMsgSound);
	  applyProperties(masterTell);
	  addTell(HAUPT, masterTell);
	  setActive(0);
	} catch (Exception ex) {
	  hasMasterChat = false;
	}
  }

  public VampireTellFrame getColMaster() {
	return masterTell;
  }

  /**
   * Moves a standalone window into the tabs by disposing the window and adding it as a tab.
   */
  public void addCol(String addr) {
    VampireTellFrame tf = (VampireTellFrame)tellFrames.get(addr);
    if ((tf != null) && (!tf.isCollect())) {
      tf.setCollect(true);
      tf.dispose();
      vampList.addTell(tf);
    }
    // For a channel window with no users, substring(3) strips the prefix: "C #foo" becomes "foo"
    // for the refresh request.
    if ((tf != null) && (tf.getTellPanel().getUsersCount() == 0) && (tf.isChannel()) && (addr.startsWith("C #"))) {
      //Kanal ohne Benutzer: Benutzerliste neu anfordern
      ((VampireLocalCommand)master.localCmd).askRefreshChannel(addr.substring(3));
    }
  }

  public void closing(String teller) {
    VampireTellFrame tf = (VampireTellFrame)tellFrames.get(teller);
    if (tf != null) {
      tf.dispose();
      try { vampList.removeEntry(teller); } catch (Exception e) { }
      try { vampList.removeEntry(new StringBuffer().append(MARKER).append(teller).toString()); } catch (Exception e) { }
    }
  }

  /**
   * put replaces any window already stored under the same name. Tabbed windows get at most one
   * tab; the others are shown directly. Every channel name triggers a user-list refresh.
   */
  public void addTell(String nam,TellFrame tf) {
    VampireTellFrame vtf = (VampireTellFrame)tf;
    tellFrames.put(nam, vtf);
    if (vtf.isCollect()) {
      if(!vampList.exists(nam)) {
		//nur einmal als Tab anlegen
          vampList.addTell(vtf);
      }
    } else {
      vtf.show();
    }
    if (nam.startsWith("C #")) {
      //forciert ein Update der Benutzerliste des Channels
      ((VampireLocalCommand)master.localCmd).askRefreshChannel(nam.substring(3));
    }
  }

  public void selectByName(String tell) {
	vampList.select(tell);
  }

  public void toFront(String ort,String from) {
    // An empty from means a channel: ort "#foo" gives "C #foo".
    String addr = (from.length() == 0)? new StringBuffer("C ").append(ort).toString() : from;
    VampireTellFrame tf = (VampireTellFrame)tellFrames.get(addr);
    if (tf != null) {
      // removeCol takes the window out of the tabs and shows it; it is then restored from
      // iconified state, raised and given input focus.
      if (tf.isCollect()) {
        //Tab schließen und Fenster anzeigen
        removeCol(addr);
      }
      tf.setState(Frame.NORMAL);
      tf.toFront();
      tf.input.requestFocus();
    }
  }

  public void setColor(String ort,String from,int[] colo) {
    String addr = (from.length() == 0)? new StringBuffer("C ").append(ort).toString() : from;
    VampireTellFrame tf = (VampireTellFrame)tellFrames.get(addr);
    if (tf != null) {
      tf.setColor(colo);
    }
  }

  /**
   * Plays the sound and marks the HAUPT tab only when a main chat exists and its window is tabbed.
   */
  public void gotMainAnswer() {
	if (!hasMasterChat) return;
	VampireTellFrame vtf = (VampireTellFrame)tellFrames.get(HAUPT);
	if (vtf != null) {
	  if (vtf.isCollect()) {
		if (vtf.hasSound())
		  master.snd.play(vtf.getSoundId());
		vampList.makeActive(HAUPT);
	  }
	}
  }

  /**
   * Returns early when there is no main chat, ort is null or the text is empty. A null or empty
   * from marks a channel message.
   */
  public void gotAnswer(String ort,String from,String tellResponse) {
	if (!hasMasterChat) return;
    if (ort == null || tellResponse == null || tellResponse.length() == 0) return;
	boolean fromChannel = (from == null || from.length() == 0);
    String addr = (fromChannel)? new StringBuffer("C ").append(ort).toString() : from;
	VampireTellFrame vtf = (VampireTellFrame)tellFrames.get(addr);
	// For a known window, the title is rebuilt from localStrings and the optional sound is played.
	// A tabbed window has its tab marked, or re-added through addTell if the tab is missing. A
	// hidden standalone window is shown. The text is then written and scrolled to the last line.
	if (vtf != null) {
      //aktualisiere Überschrift
      if (fromChannel)
        vtf.setTitle(new StringBuffer().append(localStrings[8]).append(ort).append(localStrings[9]).toString());
      else
        vtf.setTitle(new StringBuffer().append(localStrings[5]).append(from).append(localStrings[6]).append(ort).append(localStrings[7]).toString());
      //Sound falls gewünscht
      if (vtf.hasSound())
        master.snd.play(vtf.getSoundId());
      //im Collect-Chat
	  if (vtf.isCollect()) {
        //Tab markieren
        if(vampList.exists(addr)) {
          vampList.makeActive(addr);
        } else {
		  if (master.med.hasSound())
			master.snd.play(17);
          addTell(addr, vtf);
        }
      } else if (!vtf.isVisible())
        vtf.show();
      //Nachricht ausgeben
      master.localCmd.output(vtf.textArea,tellResponse);
      master.cursorToLastLine(vtf.textArea);
	} else {
	  // An unknown address gets a new tabbed window whose sound follows the channel or private
	  // setting. Its title is built like the one above, and saved settings are applied before
	  // registration.
	  vtf = (VampireTellFrame)master.fac.newTellFrame(addr, false);
      vtf.setSound(fromChannel ? chanTellSound : tellSound);
      //und Standard im CollectChat
      vtf.setCollect(true);
      if (!fromChannel)
		addCol(addr);
      vtf.hash = addr;
      if (fromChannel)
        vtf.setTitle(new StringBuffer().append(localStrings[8]).append(ort).append(localStrings[9]).toString());
      else
        vtf.setTitle(new StringBuffer().append(localStrings[5]).append(from).append(localStrings[6]).append(ort).append(localStrings[7]).toString());
      applyProperties(vtf);
      addTell(addr, vtf);
	  master.localCmd.output(vtf.textArea,tellResponse);
	  master.cursorToLastLine(vtf.textArea);
	}
  }

  /**
   * Ctrl+Up jumps to the first tab, Ctrl+Down to the first active tab, Page Up toggles the tool
   * boxes and Page Down hides them. A key that was consumed skips the later checks.
   */
  public void keyPressed(KeyEvent e) {
    if (!e.isConsumed()) {
      int k = e.getKeyCode();
	  if ((k == KeyEvent.VK_UP) && (e.isControlDown()) && (!e.isConsumed())) {
        vampList.moveFirstTab();
        e.consume();
	  }
	  if ((k == KeyEvent.VK_DOWN) && (e.isControlDown()) && (!e.isConsumed())) {
        vampList.moveFirstActiveTab();
        e.consume();
	  }
      if ((k == KeyEvent.VK_PAGE_UP) && (!e.isConsumed())) {
        showToolBox();
        e.consume();
      }
      if ((k == KeyEvent.VK_PAGE_DOWN) && (!e.isConsumed())) {
        showToolBox(false);
        e.consume();
      }
      // Walks up to the enclosing VampireTellPanel and forwards the key to its window unless that
      // window is the main chat. The master client always gets the event as well.
      Component c = e.getComponent();
      while ((c != null) && (!(c instanceof VampireTellPanel))) c = c.getParent();
      if (c != null) {
        c = ((VampireTellPanel)c).getTell();
        if (!((VampireTellFrame)c).isMainChat())
          ((VampireTellFrame)c).keyPressed(e);
      }
      master.keyPressed(e);
    }
  }

  /**
   * Uses the selected tab's address, falling back to HAUPT when the lookup throws.
   */
  public void actionPerformed(ActionEvent e) {
	String addr = HAUPT;
	try {
	  addr = vampList.getSelectedTab().getTellName();
	} catch (Exception ex) { }
	Component c = (e.getSource() instanceof Component) ? (Component)e.getSource() : null;
	// In the main chat, "/leave #foo" becomes "/leave #foo close"; text that already contains "
	// close" is left unchanged.
	if (addr.equals(HAUPT) && (c == Client.input)) {
      if (Client.input.getText().toLowerCase().startsWith("/leave ") && Client.input.getText().toLowerCase().indexOf(" close") < 0)
        Client.input.setText(new StringBuffer(String.valueOf(Client.input.getText())).append(" close").toString());
	  master.actionPerformed(e);
	} else {
      VampireTellFrame tf = (VampireTellFrame)tellFrames.get(addr);
      // If the address has no window, or the event came from another input, the enclosing
      // VampireTellFrame of the source component is used.
      if (tf == null || c != tf.input) {
		while (c != null && !(c instanceof VampireTellFrame)) c = c.getParent();
        if (c != null)
		tf = (VampireTellFrame)c;
	  }
      if (tf.input.getText().toLowerCase().startsWith("/leave ") && tf.input.getText().toLowerCase().indexOf(" close") < 0)
        tf.input.setText(new StringBuffer(String.valueOf(tf.input.getText())).append(" close").toString());
      tf.actionPerformed(e);
    }
  }

  public void moveColSelUp() {
	vampList.moveNextTab();
  }

  public void moveColSelDown() {
	vampList.movePrevTab();
  }

  /**
   * Acts only when tab settings exist. Keys are the teller plus a suffix, for example "C
   * #foo-Order". Numbers below zero are ignored, and size or position is applied only when both
   * values are zero or more.
   */
  public void applyProperties(VampireTellFrame tf) {
	if (Vampire.cfg.asTabProperties()) {
	  int arg1,arg2;
	  arg1 = Vampire.cfg.getIntTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Order").toString());
	  if (arg1 >= 0)
		tf.setOrder(arg1);
	  if (Vampire.cfg.isTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Sound").toString()))
		tf.setSound(Vampire.cfg.getBooleanTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Sound").toString()));
      arg1 = Vampire.cfg.getIntTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Width").toString());
      arg2 = Vampire.cfg.getIntTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Height").toString());
      if (arg1 >= 0 && arg2 >= 0)
		tf.setPreferredSize(new Dimension(arg1, arg2));
      arg1 = Vampire.cfg.getIntTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-X").toString());
      arg2 = Vampire.cfg.getIntTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Y").toString());
      if (arg1 >= 0 && arg2 >= 0)
		tf.move(arg1, arg2);
      if (Vampire.cfg.isTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Tools").toString()))
		tf.setToolsPosition(Vampire.cfg.getTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Tools").toString()));
      if (Vampire.cfg.isTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Collect").toString()))
		tf.setCollect(Vampire.cfg.getBooleanTabParameter(new StringBuffer(String.valueOf(tf.teller)).append("-Collect").toString()));
	}
  }

  /**
   * Writes the log of every registered window.
   */
  public void saveAllLog() {
    VampireTellFrame vtf;
    Iterator itTellFrames = tellFrames.values().iterator();
    while (itTellFrames.hasNext()) {
      vtf = (VampireTellFrame)itTellFrames.next();
      if (vtf != null)
        vtf.writeLog();
    }
  }

  //Globale Einstellungen für Sounds
  public void setMainMsgSound(boolean mainMsgSound) {
    this.mainMsgSound = mainMsgSound;
  }

  public void setChanTellSound(boolean chanTellSound) {
    this.chanTellSound = chanTellSound;
  }

  public void setTellSound(boolean tellSound) {
    this.tellSound = tellSound;
  }

  /**
   * Flips the shared flag and applies it to every standalone window, but of the tabs only the
   * selected one; the other tabs keep their previous state.
   */
  public void showToolBox() {
    showTool = !showTool;
    VampireTellFrame vtf;
    Iterator itTellFrames = tellFrames.values().iterator();
    while (itTellFrames.hasNext()) {
      vtf = (VampireTellFrame)itTellFrames.next();
      if (vtf != null && !vtf.isCollect())
        vtf.getTellPanel().showToolBox(showTool);
    }
    VampireTab tab = vampList.getSelectedTab();
    if (tab != null)
      tab.getTellPanel().showToolBox(showTool);
  }

  public boolean isShowTool() {
    return showTool;
  }

  /**
   * Toggles only when the wanted state differs, so repeated calls with the same value change
   * nothing.
   */
  public void showToolBox(boolean show) {
    if (show != showTool)
      showToolBox();
  }

  /**
   * Refreshes the tool box of every registered window, tabbed or not.
   */
  public void refreshToolBox() {
    VampireTellFrame vtf;
    Iterator itTellFrames = tellFrames.values().iterator();
    while (itTellFrames.hasNext()) {
      vtf = (VampireTellFrame)itTellFrames.next();
      if (vtf != null)
        vtf.getTellPanel().refreshToolBox();
    }
  }

}
