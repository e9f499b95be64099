/*
 * Shows the puppets known to this client and lets the user start, inspect and control them. It has
 * two modes: an overview listing every puppet (or the start list while none exist), and a tabbed
 * detail view for the puppet whose key is in selectedKey. Incoming messages reach getData, which
 * reads their elements by position into PuppetInfo records held both in the puppets vector
 * (display order) and in puppetfinder (lookup by key). changeMode and updateData then copy the
 * selected puppet into the checkboxes, resize the component and repaint. Clicks in mousePressed
 * toggle checkboxes, update the local record at once and send console commands through master.
 * localInit must run before any drawing or sizing, because it sets texte, both fonts and
 * TabControl.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.DownloadClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PuppetTool extends LocalTool implements ToolGame {
	
	private static final long serialVersionUID = -2984349485489469864L;
	
	/**
	 * Message type codes passed to master.makeData when sending and compared in getData when
	 * receiving; getTypeName turns them back into names for the diagnostic output at the end of
	 * getData.
	 */
	static final int TOOLINIT       = 20000;
	static final int FULLDATA       = 30001;
	static final int DEBUGDATA      = 30002;
	static final int UPDATEINFO     = 30003;
	static final int UPDATESTATS    = 30004;
	static final int COMMANDDATA    = 30005;
	static final int REGDATA        = 30006;
	static final int CONSOLECMD     = 31001;
	static final int REQUESTSTATS   = 31002;
	static final int REQUESTUNREGISTER = 31003;
	static final int ATCOMMAND      = 31004;
	static final int UNREGISTER     = 32001;
	static final int UPDATEDEFS     = 32002;
	static final int MOUSEDOWN      = 33001;
	
	/**
	 * Mode decides what paintComponent draws and how mousePressed reads a click; changeMode is the
	 * only shown place that moves into detail mode.
	 */
	static final int MODEOVERVIEW   = 0;
	static final int MODEDETAILS    = 1;
	int mode = MODEOVERVIEW;
	/**
	 * Key of the puppet the detail view and every send method look up in puppetfinder; while no
	 * puppet has this key, each lookup returns null and the detail view falls back to the
	 * overview.
	 */
	String selectedKey = "SLC";
	
	/**
	 * Tab indices into TabLabels and TabControl.TabStates; TABCOUNT sizes TabLabels.
	 */
	static final int TABSTART       = 0;
	static final int TABINFO        = 1;
	static final int TABDEBUG       = 2;
	static final int TABSTATS       = 3;
	static final int TABCOMMANDS    = 4;
	static final int TABREG         = 5;
	static final int TABCOUNT       = 6;
	
	Font normalFont;
	Font bigFont;
	
	/**
	 * The start list is puppetdefs followed by starterdefs under one combined index, so index i
	 * maps to puppetdefs[i] while i is below puppetdefs.size() and to starterdefs[i -
	 * puppetdefs.size()] after that; puppets and puppetfinder hold the same records and are
	 * changed together only in addPuppet and removePuppet.
	 */
	Vector puppetdefs = new Vector();
	Vector starterdefs = new Vector();
	Vector puppets = new Vector();
	Hashtable puppetfinder = new Hashtable();
	
	/**
	 * Returns an empty string for a code not listed here; it is used only to label diagnostic
	 * output.
	 */
	public static String getTypeName(int type) {
		switch (type) {
			case TOOLINIT:      return            "TOOLINIT";
			case FULLDATA:      return            "FULLDATA";
			case DEBUGDATA:     return            "DEBUGDATA";
			case UPDATEINFO:    return            "UPDATEINFO";
			case UPDATESTATS:   return            "UPDATESTATS";
			case COMMANDDATA:   return            "COMMANDDATA";
			case REGDATA:       return            "REGDATA";
			case CONSOLECMD:    return            "CONSOLECMD";
			case REQUESTSTATS:  return            "REQUESTSTATS";
			case REQUESTUNREGISTER: return        "REQUESTUNREGISTER";
			case ATCOMMAND:     return            "ATCOMMAND";
			case UNREGISTER:    return            "UNREGISTER";
			case UPDATEDEFS:    return            "UPDATEDEFS";
			case MOUSEDOWN:     return            "MOUSEDOWN";
			default:            return            "";
		}
	}

	/**
	 * Fixed width and base height of the tool; HEADERHEIGHT is the top of TabControl, and in
	 * detail mode a click above the tab strip returns to the overview.
	 */
	public static final int WIDTH = 350;
	public static final int HEIGHT = 300;
	public static final int HEADERHEIGHT = 39;
	/**
	 * Recomputed by calcToolHeight and reported through getPreferredSize.
	 */
	protected int ToolHeight = HEIGHT;

	/**
	 * Filled by localInit with 77 texts; every caption, label and replacement value below is taken
	 * from it by index.
	 */
	String[] texte = null;
	String[] TabLabels = new String[TABCOUNT];
	ToolRegisterTab TabControl = null;
	
	/**
	 * Checkbox rectangles are relative to the tab frame and are hit-tested against the frame
	 * coordinates from TabControl.getFrameRect; the German captions set here are replaced by texts
	 * in localInit.
	 */
	ToolCheckButton debug = new ToolCheckButton("Debugmeldungen ausgeben", new Rectangle(4, 18, 12, 12));
	ToolCheckButton debugging = new ToolCheckButton("Debugging aktiv", new Rectangle(4, 32, 12, 12));
	ToolCheckButton debugall = new ToolCheckButton("Alle Meldungen ausgeben (ALL / NONE)", new Rectangle(4, 60, 12, 12));
	ToolCheckButton debugaction = new ToolCheckButton("Aufrufe ausgeben (ACTION)", new Rectangle(4, 88, 12, 12));
	ToolCheckButton debugevent = new ToolCheckButton("Ereignisse ausgeben (EVENT)", new Rectangle(4, 102, 12, 12));
	ToolCheckButton debugvar = new ToolCheckButton("Variablen ausgeben (VARIABLES)", new Rectangle(4, 116, 12, 12));
	ToolCheckButton debugstep = new ToolCheckButton("Einzelschritte ausführen (SINGLESTEP)", new Rectangle(4, 130, 12, 12));
	ToolCheckButton debuglocal = new ToolCheckButton("Lokale Variablen ausgeben (LOCAL)", new Rectangle(4, 144, 12, 12));
	ToolCheckButton debugscope = new ToolCheckButton("Aufrufstruktur ausgeben (SCOPE)", new Rectangle(4, 158, 12, 12));
	ToolCheckButton debugtool = new ToolCheckButton("Tooloperationen ausgeben (TOOL)", new Rectangle(4, 172, 12, 12));

	/**
	 * These share positions with the debug and registration boxes (for example (4,18)); that works
	 * because mousePressed only tests the boxes of the tab that is selected.
	 */
	ToolCheckButton own = new ToolCheckButton("Besitz", new Rectangle(4, 18, 12, 12));
	ToolCheckButton sound = new ToolCheckButton("Sound", new Rectangle(64, 18, 12, 12));
	ToolCheckButton twindow = new ToolCheckButton("TWindow", new Rectangle(124, 18, 12, 12));
	ToolCheckButton kick = new ToolCheckButton("rauswerfen", new Rectangle(204, 18, 12, 12));
	
	ToolCheckButton autostart = new ToolCheckButton("Autostart", new Rectangle(4, 18, 12, 12));
	ToolCheckButton publicstart = new ToolCheckButton("Public", new Rectangle(80, 18, 12, 12));
	ToolCheckButton deletereg = new ToolCheckButton("löschen", new Rectangle(204, 18, 12, 12));
	
	public PuppetTool() {
	}
	
	/**
	 * Joins the overview line of each puppet, each with a leading "|"; with no puppets the result
	 * is "" and null is returned, and a single puppet with an empty overview line gives just "|",
	 * which is also returned as null.
	 */
	public String getBubbleInfo() {
		String ret = "";
		for (int i = 0; i < puppets.size(); i++) {
			ret += "|"+((PuppetInfo)puppets.elementAt(i)).getOverview();
		}
		return ret.length() < 2 ? null : ret;
	}

	/**
	 * readProperties has to run before setStarterDefs, because setStarterDefs adds the default
	 * definitions only when puppetdefs is still empty.
	 */
	public void construct(Client master) {
		super.construct(master);
		setStartLocation(140, 164);
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 400));
		readProperties();
		setStarterDefs(null);
	}
	
	MediaTracker tracker;
	
	protected boolean localInit() {
		// Indices 0 to 76 are used below; each caption and checkbox label is assigned from a fixed
		// index.
		texte = getStringsLocal("t", 77);
		
		normalFont = getFontLocal("normalFont");
		bigFont = getFontLocal("bigFont");
		
		TabLabels[TABSTART]    = texte[0];
		TabLabels[TABINFO]     = texte[1];
		TabLabels[TABDEBUG]    = texte[2];
		TabLabels[TABSTATS]    = texte[3];
		TabLabels[TABCOMMANDS] = texte[4];
		TabLabels[TABREG]      = texte[5];
		
		debug.text = texte[6];
		debugging.text = texte[7];
		debugall.text = texte[8];
		debugaction.text = texte[9];
		debugevent.text = texte[10];
		debugvar.text = texte[11];
		debugstep.text = texte[12];
		debuglocal.text = texte[13];
		debugscope.text = texte[14];
		debugtool.text = texte[73];
		
		own.text = texte[15];
		sound.text = texte[16];
		twindow.text = texte[17];
		kick.text = texte[18];
		
		autostart.text = texte[19];
		publicstart.text = texte[20];
		deletereg.text = texte[21];
		
		// Static fields, so these padded texts are shared by every PuppetInfo instance.
		PuppetInfo.texte67 = " "+texte[67]+" ";
		PuppetInfo.texte68 = " "+texte[68];
		
		// The tab control starts just below the header and spans the full tool width; the info tab
		// is selected first.
		TabControl = new ToolRegisterTab(TabLabels, new Rectangle(0, HEADERHEIGHT, WIDTH, HEIGHT));
		TabControl.RegisterFont = normalFont;
		TabControl.Selection = TABINFO;
		
		// Both images are registered under ID 0; checkID(0, true) starts loading them and
		// waitForAll blocks until both are done, and an interruption is ignored so initialisation
		// still completes.
		tracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t17.gif");
		tracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i17.gif");
		tracker.addImage(toolIconImg, 0);
		tracker.checkID(0, true);
		try {
			tracker.waitForAll();
		} catch (Exception e) {}

		setActive(true);
		return true;
	}
	
	/**
	 * Rebuilds puppetdefs from the client parameters whose key starts with "Puppet", and only when
	 * master is a DownloadClient; otherwise the list stays empty.
	 */
	protected void readProperties() {
		puppetdefs.removeAllElements();
		if (master instanceof DownloadClient) {
			Enumeration e = master.med.getPropKeys();
			String key;
			int pos, startpos;
			while (e.hasMoreElements()) {
				key = (String)e.nextElement();
				if (!key.startsWith("Puppet")) continue;
				PuppetDef puppetdef = new PuppetDef();
				puppetdef.path = master.med.getParameter(key).trim();
				puppetdef.splitPath();
				// A dash right after "Puppet" is skipped. Traces: "PuppetFoo-Bar" gives pos 9 and
				// startpos 6, so type "Foo" and name "Bar"; "Puppet-Bar" gives pos 6 and startpos
				// 7, so pos is not greater than startpos and the name is "Bar"; "PuppetBar" gives
				// pos -1 and name "Bar"; "Puppet-A-B" also takes the else branch and gets the name
				// "A-B".
				pos = key.indexOf('-');
				startpos = pos == 6 ? 7 : 6;
				if (pos > startpos) {
					puppetdef.type = key.substring(startpos, pos).trim();
					puppetdef.name = key.substring(pos+1).trim();
				} else {
					puppetdef.name = key.substring(startpos).trim();
					// Without a type part, a name that is itself a tutor type becomes the type
					// with an empty name; any other name gets the type CommandPuppet if splitPath
					// found a file name, otherwise "start".
					if (puppetdef.name.equals("TP") || puppetdef.name.equals("TutorPuppet")) {
						puppetdef.type = puppetdef.name;
						puppetdef.name = "";
					} else
						puppetdef.type = puppetdef.filename.length() != 0 ? "CommandPuppet" : "start";
				}
				System.out.println("Lade Puppetdefinition: "+puppetdef.getCommand());
				puppetdefs.addElement(puppetdef);
			}
		}
	}
	
	/**
	 * Replaces starterdefs with one "start" definition per given name, in sorted order;
	 * Arrays.sort sorts the caller's array in place. Null or empty input gives no dynamic
	 * definitions.
	 */
	protected void setStarterDefs(String[] puppets) {
		Vector defs = new Vector();
		PuppetDef puppetdef;
		if (puppets != null && puppets.length > 0) {
			Arrays.sort(puppets);
			for (int i = 0; i < puppets.length; i++) {
				puppetdef = new PuppetDef();
				puppetdef.type = "start";
				puppetdef.name = puppets[i];
				System.out.println("Lade dynamische Puppetdefinition: "+puppetdef.getCommand());
				defs.addElement(puppetdef);
			}
		}
		// Three built-in definitions are added only when both the property list and the dynamic
		// list are empty, so the start list never shows empty.
		if (puppetdefs.size()+defs.size() <= 0) {
			puppetdef = new PuppetDef();
			puppetdef.type = "SimplePuppet";
			puppetdef.name = master.getName()+"sPuppet";
			defs.addElement(puppetdef);
			puppetdef = new PuppetDef();
			puppetdef.type = "CommandPuppet";
			puppetdef.name = "Hello"+master.getName();
			puppetdef.path = "http://www.gameportal.example/Other/Puppets/Tutorial/test.prog";
			puppetdef.splitPath();
			defs.addElement(puppetdef);
			puppetdef = new PuppetDef();
			puppetdef.type = "TutorPuppet";
			puppetdef.name = "";
			defs.addElement(puppetdef);
		}
		starterdefs = defs;
	}
	
	/**
	 * Row height is the normal font size plus 4, as in mousePressed and drawOverview; this needs
	 * normalFont from localInit. With no puppets, for example font size 12 (row 16) and 20
	 * definitions, the height is 300 + 16 * (20 - 17) = 348.
	 */
	protected void calcToolHeight() {
		if (puppets.size() <= 0) {
			ToolHeight = HEIGHT;
			if (puppetdefs.size()+starterdefs.size() > 17)
				ToolHeight += (normalFont.getSize()+4) * (puppetdefs.size()+starterdefs.size()-17);
		} else {
			PuppetInfo puppet;
			switch (mode) {
				// In overview the height is one heading row plus one row per puppet: three puppets
				// at row height 16 give 16 * 4 = 64.
				case MODEOVERVIEW:
					if (puppets.size() > 0)
						ToolHeight = (normalFont.getSize()+4)*(puppets.size()+1);
					else
						ToolHeight = HEIGHT;
					break;
				// The start tab grows after 13 definitions and the command tab after 14
				// at-commands, one row each; the other tabs keep the base height.
				case MODEDETAILS:
					ToolHeight = HEIGHT;
					if (TabControl.Selection == TABSTART) {
						if (puppetdefs.size()+starterdefs.size() > 13)
						ToolHeight += (normalFont.getSize()+4) * (puppetdefs.size()+starterdefs.size()-13);
					} else if (TabControl.Selection == TABCOMMANDS) {
						puppet = (PuppetInfo)puppetfinder.get(selectedKey);
						if (puppet != null && puppet.atcommands.size() > 14)
							ToolHeight += (normalFont.getSize()+4) * (puppet.atcommands.size()-14);
					}
					break;
			}
		}
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(WIDTH, ToolHeight);
	}
	
	public void updateData(boolean save) {
		// With save set nothing is read back from the puppet or resized, only repainted, so
		// checkbox states just toggled by a click stay as they are.
		if (save) {
			repaint();
			return;
		}
		// Only the tab on show has its checkboxes refreshed from the puppet; start, stats and
		// command tabs have none. Own is selected when the owner equals our own name, and kick
		// whenever any kicker is recorded.
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			switch (TabControl.Selection) {
				case TABINFO:
					own.select = puppet.owner.equals(master.getName());
					sound.select = puppet.sound;
					twindow.select = puppet.twindow;
					kick.select = puppet.kicker != null;
					break;
				case TABDEBUG:
					debug.select = puppet.debug;
					// The "all" box is derived: it is selected only when all seven category flags
					// are set; debug and debugging are not part of it.
					debugall.select = puppet.debugaction && puppet.debugevent && puppet.debugvar && puppet.debugstep && puppet.debuglocal && puppet.debugscope && puppet.debugtool;
					debugaction.select = puppet.debugaction;
					debugevent.select = puppet.debugevent;
					debugvar.select = puppet.debugvar;
					debugstep.select = puppet.debugstep;
					debuglocal.select = puppet.debuglocal;
					debugscope.select = puppet.debugscope;
					debugtool.select = puppet.debugtool;
					debugging.select = puppet.debugging;
					break;
				case TABREG:
					autostart.select = puppet.rautostart;
					publicstart.select = puppet.rpublicstart;
					// The delete box is shown as selected once the puppet is no longer registered,
					// which keeps it from being sent again.
					deletereg.select = !puppet.isregistered;
					break;
			}
		}
		// Height and size are updated even when no puppet is selected, so the component always
		// matches the current mode and tab.
		calcToolHeight();
		setSize(getPreferredSize());
		repaint();
	}
	
	/**
	 * Moving to detail mode needs the selected puppet; without it the method calls itself with the
	 * overview mode. It then decides which tabs are enabled and always finishes with
	 * updateData(false), so callers use changeMode(mode) to refresh the current view.
	 */
	public void changeMode(int newmode) {
		mode = newmode;
		if (mode == MODEDETAILS) {
			PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
			if (puppet == null) {
				changeMode(MODEOVERVIEW);
				return;
			}
			// The debug tab is enabled only for a debuggable puppet with nonzero rpts that is
			// somewhere and was started under our own name; stats need a program name as well,
			// commands need at least one at-command, and the registration tab needs a
			// registration.
			TabControl.TabStates[TABDEBUG]    = puppet.maydebug && puppet.rpts != 0    && !puppet.isnowhere && master.getName().equals(puppet.starter) ? 1 : 0;
			TabControl.TabStates[TABSTATS]    = puppet.prgname != null && puppet.rpts != 0 && !puppet.isnowhere ? 1 : 0;
			TabControl.TabStates[TABCOMMANDS] = puppet.atcommands.size() > 0 && !puppet.isnowhere ? 1 : 0;
			TabControl.TabStates[TABREG]      = puppet.isregistered ? 1 : 0;
			// If the tab that was selected is now disabled, the view falls back to the info tab,
			// which is never disabled here.
			if (TabControl.TabStates[TabControl.Selection] == 0)
				TabControl.Selection = TABINFO;
		}
		updateData(false);
	}
	
	public void mousePressed(MouseEvent e) {
		int x = e.getX(), y = e.getY();
		e.consume();
		
		PuppetInfo puppet;
		PuppetDef puppetdef;
		int i;
		boolean got;
		
		// Row height used to map a y position to a list row; it must agree with the row spacing
		// used when drawing.
		int height = normalFont.getSize()+4;
		if (mode == MODEDETAILS) {
			puppet = (PuppetInfo)puppetfinder.get(selectedKey);
			// A click on the tab strip only switches tabs; updateData(false) then loads the new
			// tab's checkboxes and height.
			if (TabControl.click(x, y)) {
				updateData(false);
				return;
			} else if (y < TabControl.Rect.y) { // header
				changeMode(MODEOVERVIEW);
			} else if ((puppet != null && puppet.kicker == null) || TabControl.Selection == TABSTART) { // puppet present and not kicked out, or starter tab
				// Frame coordinates are relative to the tab content frame, the same space as the
				// checkbox rectangles.
				Rectangle Rect = TabControl.getFrameRect(x, y);
				switch (TabControl.Selection) {
					case TABSTART:
						for (i = 0; i < puppetdefs.size()+starterdefs.size(); i++) {
							// Start row i lies strictly between (i+2) and (i+3) row heights. With
							// row height 16, y = 40 falls between 32 and 48 and picks i = 0; a y
							// exactly on a boundary matches no row.
							if (Rect.y < (i+3)*height && Rect.y > (i+2)*height) {
								puppetdef = (PuppetDef)(i < puppetdefs.size() ? puppetdefs.elementAt(i) : starterdefs.elementAt(i-puppetdefs.size()));
								selectedKey = puppetdef.getKey();
								// If the chosen definition already has a running puppet, the view
								// is just refreshed for it; otherwise the definition's start
								// command is run, prefixed with "*".
								if (puppetfinder.get(selectedKey) != null) {
									changeMode(mode);
								} else
									master.executeCommand("*"+puppetdef.getCommand());
								return;
							}
						}
						break;
					case TABINFO:
						// This branch is only reached with a puppet present, so puppet is not null
						// here. Ownership can be toggled only for a puppet that is somewhere, and
						// sound and the window option only while the own box is selected,
						// including a toggle made by this same click.
						if (!puppet.isnowhere && own.click(Rect.x, Rect.y)) {
							own.select = !own.select;
							sendOwn();
						}
						if (own.select) {
							if (sound.click(Rect.x, Rect.y)) {
								sound.select = !sound.select;
								sendSound();
							}
							if (twindow.click(Rect.x, Rect.y)) {
								twindow.select = !twindow.select;
								sendTWindow();
							}
						}
						// Kicking works one way only: once the box is selected, clicks no longer
						// clear it.
						if (!puppet.isnowhere && !kick.select && kick.click(Rect.x, Rect.y)) {
							kick.select = true;
							sendKick();
						}
						break;
					case TABDEBUG:
						// Every box the click hits is toggled, then sendDebugModes compares all
						// boxes with the puppet's flags and decides which single command, if any,
						// to send.
						if (debug.click(Rect.x, Rect.y)) debug.select = !debug.select;
						if (debugall.click(Rect.x, Rect.y)) debugall.select = !debugall.select;
						if (debugaction.click(Rect.x, Rect.y)) debugaction.select = !debugaction.select;
						if (debugevent.click(Rect.x, Rect.y)) debugevent.select = !debugevent.select;
						if (debugvar.click(Rect.x, Rect.y)) debugvar.select = !debugvar.select;
						if (debugstep.click(Rect.x, Rect.y)) debugstep.select = !debugstep.select;
						if (debuglocal.click(Rect.x, Rect.y)) debuglocal.select = !debuglocal.select;
						if (debugscope.click(Rect.x, Rect.y)) debugscope.select = !debugscope.select;
						if (debugtool.click(Rect.x, Rect.y)) debugtool.select = !debugtool.select;
						if (debugging.click(Rect.x, Rect.y)) debugging.select = !debugging.select;
						sendDebugModes();
						return; // not updateData()
					case TABSTATS:
						// Any click inside the stats frame requests new statistics; the reply
						// arrives later as UPDATESTATS.
						if (Rect.y > 0)
							sendRequest(REQUESTSTATS, selectedKey);
						break;
					case TABCOMMANDS:
						if (puppet != null) {
							for (i = 0; i < puppet.atcommands.size(); i++) {
								// Command row i lies between (i+1) and (i+2) row heights, one row
								// higher than the start list because the command tab has no title
								// row; the at-command's name and param are sent, and param is
								// always "" as set in getData.
								if (Rect.y < (i+2)*height && Rect.y > (i+1)*height) {
									PuppetCommand atcommand = (PuppetCommand)puppet.atcommands.elementAt(i);
									sendCommand(ATCOMMAND, selectedKey, atcommand.name, atcommand.param);
									return; // not updateData()
								}
							}
						}
						break;
					case TABREG:
						if (autostart.click(Rect.x, Rect.y)) {
							autostart.select = !autostart.select;
							sendAutostart();
						}
						if (publicstart.click(Rect.x, Rect.y)) {
							publicstart.select = !publicstart.select;
							sendPublicstart();
						}
						// Deleting the registration is one way, like kicking; the box stays
						// selected until updateData reads isregistered again.
						if (!deletereg.select && deletereg.click(Rect.x, Rect.y)) {
							deletereg.select = true;
							sendDeleteRegistration();
						}
						break;
				}
				// Repaints without reading the puppet back, so the boxes just toggled keep their
				// new state.
				updateData(true);
			}
			return; // not overview
		}
		if (puppets.size() > 0) {
			got = false;
			// Overview row i lies between (i+1) and (i+2) row heights; i = -1 is the heading band,
			// which selects the first puppet and opens the start tab. With row height 16, y = 20
			// gives i = 0 and the first puppet.
			for (i = -1; i < puppets.size(); i++) {
				if (y < (i+2)*height && y > (i+1)*height) {
					puppet = (PuppetInfo)puppets.elementAt(i > -1 ? i : 0);
					selectedKey = puppet.getKey();
					got = true;
					if (i == -1) TabControl.Selection = TABSTART;
					break;
				}
			}
			// A click between rows or below the last row changes nothing.
			if (!got) return;
			changeMode(MODEDETAILS);
			return;
		}
		// With no puppets the overview shows the start list, so a click on a row starts that
		// definition directly and the mode stays the same.
		for (i = 0; i < puppetdefs.size()+starterdefs.size(); i++) {
			if (y < (i+3)*height && y > (i+2)*height) {
				puppetdef = (PuppetDef)(i < puppetdefs.size() ? puppetdefs.elementAt(i) : starterdefs.elementAt(i-puppetdefs.size()));
				selectedKey = puppetdef.getKey();
				master.executeCommand("*"+puppetdef.getCommand());
				break;
			}
		}
	}
	
	/**
	 * Checks one case at a time: switching debugging or debug off sends "OFF"; switching debug on
	 * sends "ON" and stores only that flag; if nothing differs from the puppet, nothing is sent; a
	 * change of the "all" box sends "ALL" or "NONE" and sets all nine flags; otherwise the
	 * selected categories are sent as a list.
	 */
	public void sendDebugModes() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		String param = "";
		if (puppet != null) {
			if ((!debugging.select && puppet.debugging) || (!debug.select && puppet.debug)) {
				puppet.debugging = debugging.select;
				puppet.debug = debug.select;
				param = "OFF";
			} else if (debug.select && !puppet.debug) {
				puppet.debug = debug.select;
				param = "ON";
			} else {
				boolean allselected = puppet.debugaction && puppet.debugevent && puppet.debugvar && puppet.debugstep && puppet.debuglocal && puppet.debugscope && puppet.debugtool;
				if (debugall.select == allselected && debugaction.select == puppet.debugaction && debugevent.select == puppet.debugevent && debugvar.select == puppet.debugvar && debugstep.select == puppet.debugstep && debuglocal.select == puppet.debuglocal && debugscope.select == puppet.debugscope && debugtool.select == puppet.debugtool && debugging.select == puppet.debugging)
					return;
				if (debugall.select != allselected) {
					param = debugall.select ? "ALL" : "NONE";
					puppet.debug = puppet.debugaction = puppet.debugevent = puppet.debugvar = puppet.debugstep = puppet.debuglocal = puppet.debugscope = puppet.debugtool = puppet.debugging = debugall.select;
				} else {
					// For example, with only the action and tool boxes selected the list is "
					// ACTION TOOL", trimmed below to "ACTION TOOL"; with none selected the
					// parameter stays empty. The debugging flag is stored but is not part of the
					// list.
					if (debugaction.select) param += " ACTION";
					if (debugevent.select) param += " EVENT";
					if (debugvar.select) param += " VARIABLES";
					if (debugstep.select) param += " SINGLESTEP";
					if (debuglocal.select) param += " LOCAL";
					if (debugscope.select) param += " SCOPE";
					if (debugtool.select) param += " TOOL";
					if (param.startsWith(" ")) param = param.substring(1);
					puppet.debugaction = debugaction.select;
					puppet.debugevent = debugevent.select;
					puppet.debugvar = debugvar.select;
					puppet.debugstep = debugstep.select;
					puppet.debuglocal = debuglocal.select;
					puppet.debugscope = debugscope.select;
					puppet.debugtool = debugtool.select;
					puppet.debugging = debugging.select;
				}
			}
			// Console commands name the puppet by puppet.name, not by its key.
			sendCommand(CONSOLECMD, puppet.name, "debug", param);
		}
	}
	public void sendOwn() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			// The owner is overwritten locally with a text from texte before the server answers;
			// the own box is recomputed from owner on the next updateData(false), so it reflects
			// our name again only after an update from the server sets the owner.
			puppet.owner = texte[23];
			if (own.select)
				sendCommand(CONSOLECMD, puppet.name, "own", "");
			else
				sendCommand(CONSOLECMD, puppet.name, "unown", "");
		}
	}
	public void sendSound() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			// Sound, window, autostart and public flags are updated in the local record at once
			// and then sent as a console command; the server's next info or registration message
			// overwrites them.
			puppet.sound = sound.select;
			sendCommand(CONSOLECMD, puppet.name, "sound", (sound.select ? "ON" : "OFF"));
		}
	}
	public void sendTWindow() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			puppet.twindow = twindow.select;
			sendCommand(CONSOLECMD, puppet.name, "twindow", (twindow.select ? "ON" : "OFF"));
		}
	}
	public void sendKick() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			// Recording our name as kicker also makes mousePressed ignore further detail clicks
			// for this puppet on every tab but the start tab, until an update clears the kicker.
			puppet.kicker = master.getName();
			sendCommand(CONSOLECMD, puppet.name, "kick", "");
		}
	}
	public void sendAutostart() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			puppet.rautostart = autostart.select;
			sendCommand(CONSOLECMD, puppet.name, "puppetdef", "set "+(autostart.select ? "auto" : "noauto"));
		}
	}
	public void sendPublicstart() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			puppet.rpublicstart = publicstart.select;
			sendCommand(CONSOLECMD, puppet.name, "puppetdef", "set "+(publicstart.select ? "public" : "priv"));
		}
	}
	public void sendDeleteRegistration() {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		// Nothing changes locally; isregistered changes only when REGDATA or FULLDATA arrives.
		if (puppet != null)
			sendCommand(CONSOLECMD, puppet.name, "puppetdef", "delete");
	}
	/**
	 * After the elements from makeData, the message carries the tool name, the target, the command
	 * and its parameter, in that order; sendRequest sends only the tool name and the target.
	 */
	public void sendCommand(int type, String target, String cmd, String param) {
		Data dat = master.makeData(type);
		dat.v.addElement("PuppetTool");
		dat.v.addElement(target);
		dat.v.addElement(cmd);
		dat.v.addElement(param);
		master.sendDataObject(dat);
	}
	public void sendRequest(int type, String target) {
		Data dat = master.makeData(type);
		dat.v.addElement("PuppetTool");
		dat.v.addElement(target);
		master.sendDataObject(dat);
	}
	
	/**
	 * A record with the same key is removed first, so the key stays unique in both structures and
	 * a puppet sent again moves to the end of the overview list.
	 */
	public void addPuppet(PuppetInfo puppet) {
		PuppetInfo oldpuppet = (PuppetInfo)puppetfinder.get(puppet.getKey());
		if (oldpuppet != null)
			removePuppet(oldpuppet);
		puppetfinder.put(puppet.getKey(), puppet);
		puppets.addElement(puppet);
	}
	public void removePuppet(PuppetInfo puppet) {
		puppetfinder.remove(puppet.getKey());
		puppets.removeElement(puppet);
	}
	
	/**
	 * Any failure to parse, including null or a value that is not a String, gives 0; getLong works
	 * the same way.
	 */
	protected int getInt(Object obj) {
		try {
			return Integer.parseInt((String)obj);
		} catch (Exception ex) {}
		return 0;
	}
	protected long getLong(Object obj) {
		try {
			return Long.parseLong((String)obj);
		} catch (Exception ex) {}
		return 0;
	}
	/**
	 * True only for a String that starts with an upper-case "T": "TRUE" is true, while "true" and
	 * null are false.
	 */
	protected boolean getBoolean(Object obj) {
		String s = (String)obj;
		return s != null && s.startsWith("T");
	}
	
	/**
	 * Reads the message elements strictly by position, advancing index once per element, so the
	 * order below must match the order in which the sender wrote them; optional blocks are read
	 * only when a flag or the remaining element count says they are there.
	 */
	public void getData(int type, Data dat) {
		PuppetCommand atCommand;
		PuppetInfo puppet;
		Date startdate;
		SimpleDateFormat formatter;
		int index = 0, i;
		
		if (type == UPDATEDEFS) {
			// UPDATEDEFS carries a String array as its only element, not a key, so no puppet is
			// involved.
			String[] puppets = (String[])dat.v.elementAt(index++);
			setStarterDefs(puppets);
			updateData(false);
			return; // no puppet
		}

		String key = (String)dat.v.elementAt(index++);
		puppet = (PuppetInfo)puppetfinder.get(key);
		// Full data always fills a fresh record that addPuppet then stores under its key; other
		// types for an unknown key skip the switch and go straight to the element count check.
		if (type == FULLDATA) puppet = new PuppetInfo(); // no existing puppet addressed
		if (puppet != null) {
			switch (type) {
				case FULLDATA:
					puppet.name = (String)dat.v.elementAt(index++);
					puppet.orgname = key;
					puppet.type = (String)dat.v.elementAt(index++);
					puppet.classname = (String)dat.v.elementAt(index++);
					puppet.starttime = getLong(dat.v.elementAt(index++));
					// A start time of 0 means no date, so an empty string is shown; otherwise the
					// time is formatted with the pattern in texte[24].
					if (puppet.starttime == 0)
						puppet.startdate = "";
					else {
						startdate = new Date(puppet.starttime);
						formatter = new SimpleDateFormat(texte[24]);
						puppet.startdate = formatter.format(startdate);
					}
					puppet.room = (String)dat.v.elementAt(index++);
					puppet.techtitle = (String)dat.v.elementAt(index++);
					puppet.language = (String)dat.v.elementAt(index++);
					puppet.msg_login = (String)dat.v.elementAt(index++);
					puppet.msg_logout = (String)dat.v.elementAt(index++);
					puppet.msg_appear = (String)dat.v.elementAt(index++);
					puppet.msg_disappear = (String)dat.v.elementAt(index++);
					puppet.msg_info = (String)dat.v.elementAt(index++);
					puppet.rights = getInt(dat.v.elementAt(index++));
					puppet.chatSU = getBoolean(dat.v.elementAt(index++));
					puppet.yellvolume = getInt(dat.v.elementAt(index++));
					puppet.twindow = getBoolean(dat.v.elementAt(index++));
					puppet.starter = (String)dat.v.elementAt(index++);
					puppet.starterId = getInt(dat.v.elementAt(index++));
					puppet.owner = (String)dat.v.elementAt(index++);
					puppet.sound = getBoolean(dat.v.elementAt(index++));
					puppet.atcommands.removeAllElements();
					// The command list is a count followed by that many name and action pairs, so
					// three commands take seven elements.
					for (i = getInt(dat.v.elementAt(index++)); i > 0; i--) {
						atCommand = new PuppetCommand();
						atCommand.name = (String)dat.v.elementAt(index++);
						atCommand.action = (String)dat.v.elementAt(index++);
						atCommand.param = "";
						puppet.atcommands.addElement(atCommand);
					}
					puppet.isregistered = getBoolean(dat.v.elementAt(index++));
					// Registration fields follow only when the flag is true, so the positions of
					// the later elements depend on it; masked "***" values are replaced by texts
					// from texte.
					if (puppet.isregistered) {
						puppet.rautostart = getBoolean(dat.v.elementAt(index++));
						puppet.rpublicstart = getBoolean(dat.v.elementAt(index++));
						puppet.rtype = (String)dat.v.elementAt(index++);
						puppet.rname = (String)dat.v.elementAt(index++);
						puppet.rurl = (String)dat.v.elementAt(index++);
						puppet.rcharset = (String)dat.v.elementAt(index++);
						puppet.rpwd = (String)dat.v.elementAt(index++);
						puppet.ruser = (String)dat.v.elementAt(index++);
						puppet.rinfo = (String)dat.v.elementAt(index++);
						puppet.rpts = getInt(dat.v.elementAt(index++));
						puppet.rstack = getInt(dat.v.elementAt(index++));
						puppet.rmaxsave = getInt(dat.v.elementAt(index++));
						puppet.rmaxpublic = getInt(dat.v.elementAt(index++));
						if (puppet.rurl.equals("***")) puppet.rurl = texte[71];
						if (puppet.rpwd.equals("***")) puppet.rpwd = texte[72];
					}
					// The runtime block, including statistics, kicker and the optional debug
					// flags, is read only if elements remain.
					if (dat.v.size() > index) {
						puppet.url = (String)dat.v.elementAt(index++);
						puppet.charset = (String)dat.v.elementAt(index++);
						puppet.size_code = getInt(dat.v.elementAt(index++));
						puppet.size_variables = getInt(dat.v.elementAt(index++));
						puppet.size_expressions = getInt(dat.v.elementAt(index++));
						puppet.size_stack = getInt(dat.v.elementAt(index++));
						puppet.size_mem = getInt(dat.v.elementAt(index++));
						puppet.prgname = (String)dat.v.elementAt(index++);
						puppet.actionname = (String)dat.v.elementAt(index++);
						puppet.maxcommand = getInt(dat.v.elementAt(index++));
						puppet.abarbeit = getLong(dat.v.elementAt(index++));
						puppet.sleepto = getLong(dat.v.elementAt(index++));
						if (puppet.sleepto == 0)
							puppet.wakeup = "";
						else {
							startdate = new Date(puppet.sleepto);
							formatter = new SimpleDateFormat(texte[25]);
							puppet.wakeup = formatter.format(startdate);
						}
						puppet.load = getInt(dat.v.elementAt(index++));
						puppet.loadpercent = getInt(dat.v.elementAt(index++));
						puppet.mempercent = getInt(dat.v.elementAt(index++));
						puppet.nextscope = getInt(dat.v.elementAt(index++));
						puppet.globalline = getInt(dat.v.elementAt(index++));
						puppet.kicker = (String)dat.v.elementAt(index++);
						if (getBoolean(dat.v.elementAt(index++))) {
							puppet.maydebug = true;
							puppet.debug = getBoolean(dat.v.elementAt(index++));
							puppet.debugaction = getBoolean(dat.v.elementAt(index++));
							puppet.debugevent = getBoolean(dat.v.elementAt(index++));
							puppet.debugvar = getBoolean(dat.v.elementAt(index++));
							puppet.debugstep = getBoolean(dat.v.elementAt(index++));
							puppet.debuglocal = getBoolean(dat.v.elementAt(index++));
							puppet.debugscope = getBoolean(dat.v.elementAt(index++));
							puppet.debugtool = getBoolean(dat.v.elementAt(index++));
							puppet.debugging = getBoolean(dat.v.elementAt(index++));
						}
						// An empty kicker is stored as null, because the rest of the code treats
						// any non-null kicker as kicked.
						if (puppet.kicker != null && puppet.kicker.length() == 0)
							puppet.kicker = null;
					}
					// Null text fields become empty strings so the comparisons and drawString
					// calls below work on them.
					if (puppet.name == null) puppet.name = "";
					if (puppet.classname == null) puppet.classname = "";
					if (puppet.owner == null) puppet.owner = "";
					if (puppet.room == null) puppet.room = "";
					// A fixed room literal marks the puppet as nowhere and is replaced for display
					// by texte[69]; a fixed owner literal is replaced by texte[70] in the same
					// way.
					puppet.isnowhere = puppet.room.equals("Nirgendwo");
					if (puppet.isnowhere) puppet.room = texte[69];
					if (puppet.owner.equals("Ohne Besitzer"))
						puppet.owner = texte[70];
					if (puppet.getKey() != null)
						addPuppet(puppet);
					break;
				case DEBUGDATA:
					puppet.maydebug = true;
					// The nine debug flags come in the same order as the debug block of full data.
					puppet.debug = getBoolean(dat.v.elementAt(index++));
					puppet.debugaction = getBoolean(dat.v.elementAt(index++));
					puppet.debugevent = getBoolean(dat.v.elementAt(index++));
					puppet.debugvar = getBoolean(dat.v.elementAt(index++));
					puppet.debugstep = getBoolean(dat.v.elementAt(index++));
					puppet.debuglocal = getBoolean(dat.v.elementAt(index++));
					puppet.debugscope = getBoolean(dat.v.elementAt(index++));
					puppet.debugtool = getBoolean(dat.v.elementAt(index++));
					puppet.debugging = getBoolean(dat.v.elementAt(index++));
					break;
				case UPDATEINFO:
					puppet.room = (String)dat.v.elementAt(index++);
					puppet.language = (String)dat.v.elementAt(index++);
					puppet.chatSU = getBoolean(dat.v.elementAt(index++));
					puppet.yellvolume = getInt(dat.v.elementAt(index++));
					puppet.twindow = getBoolean(dat.v.elementAt(index++));
					puppet.owner = (String)dat.v.elementAt(index++);
					puppet.sound = getBoolean(dat.v.elementAt(index++));
					// Program name and kicker are optional trailing elements of an info update.
					if (dat.v.size() > index) {
						puppet.prgname = (String)dat.v.elementAt(index++);
						puppet.kicker = (String)dat.v.elementAt(index++);
						if (puppet.kicker != null && puppet.kicker.length() == 0)
							puppet.kicker = null;
					}
					if (puppet.room == null) puppet.room = "";
					if (puppet.owner == null) puppet.owner = "";
					puppet.isnowhere = puppet.room.equals("Nirgendwo");
					if (puppet.isnowhere) puppet.room = texte[69];
					if (puppet.owner.equals("Ohne Besitzer"))
						puppet.owner = texte[70];
					break;
				case UPDATESTATS:
					// The same statistics fields, in the same order, as the runtime block of full
					// data, without url, charset, program name, kicker and debug flags.
					puppet.size_code = getInt(dat.v.elementAt(index++));
					puppet.size_variables = getInt(dat.v.elementAt(index++));
					puppet.size_expressions = getInt(dat.v.elementAt(index++));
					puppet.size_stack = getInt(dat.v.elementAt(index++));
					puppet.size_mem = getInt(dat.v.elementAt(index++));
					puppet.actionname = (String)dat.v.elementAt(index++);
					puppet.maxcommand = getInt(dat.v.elementAt(index++));
					puppet.abarbeit = getLong(dat.v.elementAt(index++));
					puppet.sleepto = getLong(dat.v.elementAt(index++));
					if (puppet.sleepto == 0)
						puppet.wakeup = "";
					else {
						startdate = new Date(puppet.sleepto);
						formatter = new SimpleDateFormat(texte[25]);
						puppet.wakeup = formatter.format(startdate);
					}
					puppet.load = getInt(dat.v.elementAt(index++));
					puppet.loadpercent = getInt(dat.v.elementAt(index++));
					puppet.mempercent = getInt(dat.v.elementAt(index++));
					puppet.nextscope = getInt(dat.v.elementAt(index++));
					puppet.globalline = getInt(dat.v.elementAt(index++));
					break;
				case COMMANDDATA:
					puppet.atcommands.removeAllElements();
					for (i = getInt(dat.v.elementAt(index++)); i > 0; i--) {
						atCommand = new PuppetCommand();
						atCommand.name = (String)dat.v.elementAt(index++);
						atCommand.action = (String)dat.v.elementAt(index++);
						atCommand.param = "";
						puppet.atcommands.addElement(atCommand);
					}
					break;
				case REGDATA:
					puppet.isregistered = getBoolean(dat.v.elementAt(index++));
					if (puppet.isregistered) {
						puppet.rautostart = getBoolean(dat.v.elementAt(index++));
						puppet.rpublicstart = getBoolean(dat.v.elementAt(index++));
						puppet.rtype = (String)dat.v.elementAt(index++);
						puppet.rname = (String)dat.v.elementAt(index++);
						puppet.rurl = (String)dat.v.elementAt(index++);
						puppet.rcharset = (String)dat.v.elementAt(index++);
						puppet.rpwd = (String)dat.v.elementAt(index++);
						puppet.ruser = (String)dat.v.elementAt(index++);
						puppet.rinfo = (String)dat.v.elementAt(index++);
						puppet.rpts = getInt(dat.v.elementAt(index++));
						puppet.rstack = getInt(dat.v.elementAt(index++));
						puppet.rmaxsave = getInt(dat.v.elementAt(index++));
						puppet.rmaxpublic = getInt(dat.v.elementAt(index++));
						if (puppet.rurl.equals("***")) puppet.rurl = texte[71];
						if (puppet.rpwd.equals("***")) puppet.rpwd = texte[72];
					}
					break;
				case UNREGISTER:
					// If the removed puppet is the one being viewed, the detail view is left,
					// since it could no longer look the puppet up.
					removePuppet(puppet);
					if (mode == MODEDETAILS && key.equals(selectedKey))
						changeMode(MODEOVERVIEW);
					break;
			}
			// In the overview, or when the changed puppet is the one selected, the view is rebuilt
			// through changeMode so tab states, checkboxes and size follow the new data.
			if (mode == MODEOVERVIEW || selectedKey.equals(puppet.getKey()))
				changeMode(mode);
		}
		// Compares the number of elements read with the number received and logs any surplus or
		// shortfall to standard error, naming the puppet key, the message type and its byte count.
		if (dat.v.size() > index) {
			String s = puppet != null ? puppet.getKey()+": " : "";
			System.err.println(s+(dat.v.size()-index)+" unverarbeitete Elemente in "+getTypeName(type)+" ("+type+", "+dat.v.bc+" Bytes in "+dat.v.size()+" Elementen)");
		} else if (dat.v.size() < index) {
			String s = puppet != null ? puppet.getKey()+": " : "";
			System.err.println(s+(index-dat.v.size())+" fehlende Elemente in "+getTypeName(type)+" ("+type+", "+dat.v.bc+" Bytes in "+dat.v.size()+" Elementen)");
		}
	}
	
	public void drawHeader(Graphics g, int x, int y) {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		g.setColor(Color.blue);
		// The blue band is one pixel taller than HEADERHEIGHT and is drawn even without a puppet;
		// the title text needs one.
		g.fillRect(x, y, WIDTH, HEADERHEIGHT+1);
		if (puppet != null) {
			g.setFont(bigFont);
			g.setColor(Color.white);
			g.drawString(puppet.getHeader(), x+4, y+16);
		}
	}
	
	public void drawStart(Graphics g, int x, int y) {
		int x0 = x+4, x1 = x+120, y0 = y+10;
		
		g.setFont(bigFont);
		g.setColor(Color.yellow);
		g.drawString(texte[26], x0+50, y0+12);
		
		g.setFont(normalFont);
		g.setColor(Color.white);
		FontMetrics fm = g.getFontMetrics();
		// List rows start at the third line height (i is incremented before use) below the title;
		// the type goes in the left column, and the name plus any file name in parentheses in the
		// right one.
		int dy = fm.getHeight(), i = 1;
		PuppetDef puppetdef;
		for (int index = 0; index < puppetdefs.size()+starterdefs.size(); index++) {
			puppetdef = (PuppetDef)(index < puppetdefs.size() ? puppetdefs.elementAt(index) : starterdefs.elementAt(index-puppetdefs.size()));
			g.drawString(puppetdef.type,  x0, y0+dy*(++i));
			g.drawString(puppetdef.name + (puppetdef.filename == null || puppetdef.filename.length() <= 0 ? "" : " ("+puppetdef.filename+")"),  x1, y0+dy*i);
		}
	}
	
	public void drawInfo(Graphics g, int x, int y) {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			g.setFont(normalFont);
			g.setColor(Color.white);
			FontMetrics fm = g.getFontMetrics();
			int x0 = x+4, x1 = x+150, y0 = y+4;
			int dy = fm.getHeight(), i = 2;
			
			own.draw(g, x, y);
			sound.draw(g, x, y);
			twindow.draw(g, x, y);
			kick.draw(g, x, y);
			
			g.drawString(texte[27],  x0, y0+dy*(++i));
			g.drawString(puppet.msg_info,  x1, y0+dy*i);
			g.drawString(texte[28],  x0, y0+dy*(++i));
			g.drawString(puppet.startdate,  x1, y0+dy*i);
			g.drawString(texte[29],  x0, y0+dy*(++i));
			g.drawString(puppet.getFullStarter(),  x1, y0+dy*i);
			g.drawString(texte[30],  x0, y0+dy*(++i));
			g.drawString(puppet.owner,  x1, y0+dy*i);
			g.drawString(texte[31],  x0, y0+dy*(++i));
			g.drawString(puppet.orgname,  x1, y0+dy*i);
			g.drawString(texte[32],  x0, y0+dy*(++i));
			g.drawString(puppet.language,  x1, y0+dy*i);
			g.drawString(texte[33],  x0, y0+dy*(++i));
			g.drawString(puppet.type,  x1, y0+dy*i);
			g.drawString(texte[34],  x0, y0+dy*(++i));
			g.drawString(puppet.classname,  x1, y0+dy*i);
			g.drawString(texte[35],  x0, y0+dy*(++i));
			g.drawString(puppet.techtitle,  x1, y0+dy*i);
			g.drawString(texte[36],  x0, y0+dy*(++i));
			g.drawString(puppet.room,  x1, y0+dy*i);
			g.drawString(texte[37],  x0, y0+dy*(++i));
			g.drawString(""+puppet.rights,  x1, y0+dy*i);
			g.drawString(texte[38],  x0, y0+dy*(++i));
			g.drawString(puppet.chatSU ? texte[39] : texte[40],  x1, y0+dy*i);
			g.drawString(texte[41],  x0, y0+dy*(++i));
			// The shown volume is 7 minus the stored value, so a stored 2 is shown as 5; the label
			// from texte[42] is prefixed only when it is not empty.
			g.drawString(((texte[42].length() > 0 ? texte[42]+" " : "") + (7-puppet.yellvolume)),  x1, y0+dy*i);
		}
	}
	
	public void drawDebug(Graphics g, int x, int y) {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			debug.draw(g, x, y);
			debugall.draw(g, x, y);
			debugaction.draw(g, x, y);
			debugevent.draw(g, x, y);
			debugvar.draw(g, x, y);
			debugstep.draw(g, x, y);
			debuglocal.draw(g, x, y);
			debugscope.draw(g, x, y);
			debugtool.draw(g, x, y);
			debugging.draw(g, x, y);
		}
	}
	
	public void drawStats(Graphics g, int x, int y) {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			g.setFont(normalFont);
			g.setColor(Color.white);
			FontMetrics fm = g.getFontMetrics();
			int x0 = x+4, x1 = x+94, dx = 140, y0 = y+10;
			int dy = fm.getHeight(), i = 0;
			
			String addOn = "";
			if (puppet.charset != null && puppet.charset.length() > 0) addOn =
				" ["+puppet.charset+"]";
			
			// The first line is the URL with the charset in brackets when there is one, followed
			// by one blank line.
			g.drawString(puppet.url+addOn,  x0, y0+dy*(++i));
			i++;
			g.drawString(texte[43],  x0, y0+dy*(++i));
			g.drawString(""+puppet.size_code,  x1, y0+dy*i);
			g.drawString(texte[44],  x0, y0+dy*(++i));
			g.drawString(""+puppet.size_variables,  x1, y0+dy*i);
			g.drawString(texte[45],  x0, y0+dy*(++i));
			g.drawString(""+puppet.size_expressions,  x1, y0+dy*i);
			g.drawString(texte[46],  x0, y0+dy*(++i));
			g.drawString(""+puppet.size_stack,  x1, y0+dy*i);
			g.drawString(texte[47],  x0, y0+dy*(++i));
			g.drawString(""+puppet.size_mem,  x1, y0+dy*i);
			g.drawString(texte[48],  x0, y0+dy*(++i));
			g.drawString(""+puppet.maxcommand,  x1, y0+dy*i);
			g.drawString(texte[49],  x0, y0+dy*(++i));
			g.drawString(""+puppet.abarbeit,  x1, y0+dy*i);
			g.drawString(texte[50],  x0, y0+dy*(++i));
			g.drawString(puppet.wakeup,  x1, y0+dy*i);
			g.drawString(texte[51],  x0, y0+dy*(++i));
			g.drawString(""+puppet.loadpercent,  x1, y0+dy*i);
			g.drawString(texte[52],  x0, y0+dy*(++i));
			g.drawString(""+puppet.mempercent,  x1, y0+dy*i);
			g.drawString(texte[53],  x0, y0+dy*(++i));
			g.drawString(""+puppet.nextscope,  x1, y0+dy*i);
			g.drawString(texte[54],  x0, y0+dy*(++i));
			g.drawString(""+puppet.globalline,  x1, y0+dy*i);
			i = 2; x0 += dx; x1 += dx;
			g.drawString(texte[55],  x0, y0+dy*(++i));
			g.drawString(puppet.prgname != null ? puppet.prgname : "",  x1, y0+dy*i);
			g.drawString(texte[56],  x0, y0+dy*(++i));
			g.drawString(puppet.actionname != null ? puppet.actionname : "",  x1, y0+dy*i);
			g.drawString(texte[57],  x0, y0+dy*(++i));
			g.drawString(puppet.kicker != null ? puppet.kicker : "",  x1, y0+dy*i);
		}
	}
	
	public void drawCommands(Graphics g, int x, int y) {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			g.setFont(normalFont);
			g.setColor(Color.white);
			FontMetrics fm = g.getFontMetrics();
			int x0 = x+4, x1 = x+94, y0 = y+10;
			int dy = fm.getHeight(), i = 0;
			PuppetCommand atcommand;
			while (i < puppet.atcommands.size()) {
				atcommand = (PuppetCommand)puppet.atcommands.elementAt(i);
				// Incrementing i inside the call both advances the loop and puts command i on line
				// i+1, in step with the click rows in mousePressed.
				g.drawString(atcommand.name+":",  x0, y0+dy*(++i));
				g.drawString(atcommand.action,  x1, y0+dy*i);
			}
		}
	}
	
	public void drawRegistration(Graphics g, int x, int y) {
		PuppetInfo puppet = (PuppetInfo)puppetfinder.get(selectedKey);
		if (puppet != null) {
			g.setFont(normalFont);
			g.setColor(Color.white);
			FontMetrics fm = g.getFontMetrics();
			int x0 = x+4, x1 = x+80, y0 = y+4;
			int dy = fm.getHeight(), i = 2;
			
			autostart.draw(g, x, y);
			publicstart.draw(g, x, y);
			deletereg.draw(g, x, y);
			
			g.drawString(texte[58],  x0, y0+dy*(++i));
			g.drawString(puppet.rtype,  x1, y0+dy*i);
			g.drawString(texte[59],  x0, y0+dy*(++i));
			g.drawString(puppet.rname,  x1, y0+dy*i);
			g.drawString(texte[60],  x0, y0+dy*(++i));
			g.drawString(puppet.rurl,  x1, y0+dy*i);
			g.drawString(texte[76],  x0, y0+dy*(++i));
			g.drawString(puppet.rcharset,  x1, y0+dy*i);
			g.drawString(texte[61],  x0, y0+dy*(++i));
			g.drawString(puppet.rpwd,  x1, y0+dy*i);
			g.drawString(texte[62],  x0, y0+dy*(++i));
			g.drawString(puppet.ruser,  x1, y0+dy*i);
			g.drawString(texte[63],  x0, y0+dy*(++i));
			g.drawString(puppet.rinfo,  x1, y0+dy*i);
			// Limit rows appear only when rpts is nonzero, and any negative limit is shown as an
			// empty value.
			if (puppet.rpts != 0) {
				g.drawString(texte[64],  x0, y0+dy*(++i));
				g.drawString((puppet.rpts > -1 ? ""+puppet.rpts : ""),  x1, y0+dy*i);
				g.drawString(texte[65],  x0, y0+dy*(++i));
				g.drawString((puppet.rstack > -1 ? ""+puppet.rstack : ""),  x1, y0+dy*i);
				g.drawString(texte[74],  x0, y0+dy*(++i));
				g.drawString((puppet.rmaxsave > -1 ? ""+puppet.rmaxsave : ""),  x1, y0+dy*i);
				g.drawString(texte[75],  x0, y0+dy*(++i));
				g.drawString((puppet.rmaxpublic > -1 ? ""+puppet.rmaxpublic : ""),  x1, y0+dy*i);
			}
		}
	}
	
	public void drawOverview(Graphics g, int x, int y) {
		if (puppets.size() <= 0) {
			drawStart(g, x, y);
			return;
		}
		int height = normalFont.getSize()+4;
		g.setFont(normalFont);
		g.setColor(Color.white);
		// The heading sits on row 1 and puppet i on row i+2, each baseline raised by a sixth of
		// the row height. With row height 16 the heading is drawn at y+14 and the first puppet at
		// y+30, inside the click bands used by mousePressed.
		g.drawString(texte[66],  x+4, y-height/6+height);
		for (int i = 0; i < puppets.size(); i++) {
			g.drawString(((PuppetInfo)puppets.elementAt(i)).getOverview(), x+4, y-height/6+(i+2)*height);
		}
	}
	
	protected void paintComponent(Graphics g) {
		// A RuntimeException raised while drawing is printed and not passed out of painting. In
		// detail mode the header and tab strip are drawn first, then the selected tab's content at
		// the client rectangle of the tab control.
		try {
			if (mode == MODEOVERVIEW) drawOverview(g, 0, 0);
			if (mode == MODEDETAILS) {
				Rectangle ClientRect = TabControl.getClientRect(0, 0);
				drawHeader(g, 0, 0);
				TabControl.draw(g, 0, 0);
				switch (TabControl.Selection) {
					case TABSTART:    drawStart(g, ClientRect.x, ClientRect.y);    break;
					case TABINFO:     drawInfo(g, ClientRect.x, ClientRect.y);     break;
					case TABDEBUG:    drawDebug(g, ClientRect.x, ClientRect.y);    break;
					case TABSTATS:    drawStats(g, ClientRect.x, ClientRect.y);    break;
					case TABCOMMANDS: drawCommands(g, ClientRect.x, ClientRect.y); break;
					case TABREG:      drawRegistration(g, ClientRect.x, ClientRect.y);         break;
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

}
