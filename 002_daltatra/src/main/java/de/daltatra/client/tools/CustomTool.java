/*
 * Builds a tool window and its components from server messages, and runs scripted actions when a
 * button or timer fires. getData holds back every message until one of type 10015 arrives. That
 * message runs baseInit, and the held messages are then replayed; later messages go straight to
 * handleData. handleData splits each message into tool settings and per-component settings and
 * applies them in numbered phases taken from execTurn, so sizes and positions are set before
 * packing or centering. Components are created on first mention and kept by name in itemMap and
 * containerMap, where action, prepareAction and parseCommand find them again while expanding
 * action strings.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.tools.items.Timer;
import de.daltatra.client.tools.items.ToolImageButton;
import de.daltatra.client.util.ExtendedDocument;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Registers itself as action listener on its own buttons and timers and turns their events into
 * scripted actions. The frames, state bits and master it uses are inherited.
 */
public class CustomTool extends LocalTool implements ActionListener {

	private static final long serialVersionUID = 6782865244937785958L;

	// true once the tool has been created
	public boolean initDone = false;

	// hidden flag, returned by isHidden()
	protected boolean hidden = false;

	// tool action, returned by hasAction()
	protected String action;

	// help text; falls back to super.getHelp() when null
	protected String help;

	// bubble text and bubble info
	protected String bubbleText;
	protected String bubbleInfo;

	// data received before the tool was created
	protected Vector dataStack = new Vector();

	// items by name
	protected Hashtable itemMap = new Hashtable();

	// containers (e.g. scroll panes) of items by name
	protected Hashtable containerMap = new Hashtable();

	// this array contains the runs in which items are to be changed
	protected int[] execTurn = new int[] { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 0 - 9
			1, 1, 1, 1, 1, 1, 1, 2, 1, 1, // 10 - 19
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 20 - 29
			1, 1, 1, 1, 1, 1, 1, 1, 2, 1, // 30 - 39
			1, 1, 3, 2, 1, 1, 1, 1, 1, 1, // 40 - 49
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 50 - 59
	};

	// -------------------------------------------------------------------------------
	// getData
	// -------------------------------------------------------------------------------
	// Data sammeln, initialisieren, auswerten.
	// -------------------------------------------------------------------------------
	public void getData(final int typ, Data dat) {

		// Type 10015 creates the tool: baseInit applies its settings and registers the tool while
		// initDone is still false. Any other type arriving earlier is only stored in dataStack.
		// initDone is set before the replay below, so replayed messages go to handleData instead
		// of back onto the stack.
		if (typ == 10015) {
			// Tool erzeugen
			baseInit(dat);
			initDone = true;
			// weitere Daten der Stapel
			while (this.dataStack.size() > 0) {
				dat = (Data) this.dataStack.elementAt(0);
				this.dataStack.removeElementAt(0);
				getData(dat.typ, dat);
			}
		} else if (!this.initDone)
			this.dataStack.add(dat);
		else
			handleData(dat);

		// Repaints after every message, whether it was held or applied.
		this.repaint();

	} // getData

	// -------------------------------------------------------------------------------
	// localInit
	// -------------------------------------------------------------------------------
	protected boolean localInit() {
		// Platzhalterbild, bis ein Icon gesetzt wird
		this.toolImg = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		// toolImg gets a 2x2 transparent ARGB placeholder before the superclass init runs, so an
		// image exists until a tool key 12 value replaces it.
		return super.localInit();
	} // localInit

	public boolean isHidden() {
		// Set by tool key 9 and by the script command t:hidden.
		return this.hidden;
	} // isHidden

	// -------------------------------------------------------------------------------
	// baseInit
	// -------------------------------------------------------------------------------
	// Tool initialisieren.
	// -------------------------------------------------------------------------------
	public void baseInit(Data dat) {
		// The creating message is applied as ordinary data first, so the tool already has its
		// size, text and icon when it is handed to master.icons.addTool. The check keeps a
		// repeated type-10015 message, which arrives with initDone true, from registering the tool
		// a second time.
		handleData(dat);
		if (!this.initDone) {
			// Tool eintragen
			this.master.icons.addTool(this);
		} // if !initDone
	} // baseInit

	// ********************************************************************************
	// handleData
	// ------------------------------------------------------------------------------
	// Daten bearbeiten.
	// ********************************************************************************
	public void handleData(Data dat) {

		// Element 0 maps Integer setting numbers to values for the tool. Element 1 maps component
		// names to Hashtables of Integer setting number to value.
		Hashtable toolData = (Hashtable) dat.v.elementAt(0);
		Hashtable itemData = (Hashtable) dat.v.elementAt(1);

		// Phase counter: it is raised to 1 before the first pass, so setting numbers whose
		// execTurn entry is 0 are never applied.
		int i = 0; // Aktuelle Verarbeitungsphase - parallel zu execTurn
		boolean goTool = true; // Daten für das Tool
		boolean goItems = true; // Daten für JComponent`s des Tool

		// solange in einer späteren Phase noch etwas zu tun ist
		while (goTool || goItems) {

			// Each pass handles the settings of one phase, and another pass runs while any setting
			// has a higher phase. Example: tool keys 1 (x position) and 42 (centering, phase 3)
			// take three passes. Pass 1 sets x and keeps goTool true because 42 is still ahead.
			// Pass 2 applies nothing but keeps goTool true again. Pass 3 centers.
			i++;

			if (goTool) {
				goTool = false;
				// alle Elemente der Tabelle ToolData
				// In dieser Tabelle stehen Objekte, die das Tool (LocalTool)
				// betreffen, gekennzeichnet nach ihrer Aufgabe.
				// Die Ausführungsreihenfolge ist wichtig.
				for (Enumeration e = toolData.keys(); e.hasMoreElements();) {
					Integer key = (Integer) e.nextElement();
					// wenn die Verarbeitungsphase übereinstimmt
					if (i == this.execTurn[key.intValue()])
						// Verarbeitung von ToolData
						try {
							// A failing setting, such as a value of the wrong type, is logged and
							// the loop goes on with the remaining keys.
							handleToolData(i, key.intValue(), toolData.get(key));
						} catch (Exception ex) {
							errOut("Error handling ToolData");
							ex.printStackTrace();
						}
					// in einer späteren Phase ist noch was zu tun
					else if (i < this.execTurn[key.intValue()])
						goTool = true;
				} // for e
			} // if goTool

			if (goItems) {
				goItems = false;

				// Eintrag für jede Komponente (JComponent`s)
				for (Enumeration e = itemData.keys(); e.hasMoreElements();) {
					String name = (String) e.nextElement();
					// handleItemData reports whether this component still has settings for a later
					// phase, and the OR collects that over all components. A failure is logged
					// without stopping the others. Components already finished are still visited
					// in later passes but match nothing.
					try {
						// Verarbeitung von ItemData
						goItems |= handleItemData(i, name, (Hashtable) itemData.get(name));
					} catch (Exception ex) {
						errOut("Error handling ItemData for Item `" + name + "`");
						ex.printStackTrace();
					} // catch
				} // for e
			} // if(goItems)
		} // while(goTool||goItems)
	} // handleData

	// ********************************************************************************
	// handleToolData
	// ------------------------------------------------------------------------------
	// Objekte/Befehle auf Tool kategorieabhängig abarbeiten.
	// ********************************************************************************
	public void handleToolData(int run, int key, Object val) {

		// zeigt an, ob ein externes oder das interne Fenster für das Tool
		// zuständig ist.
		final boolean frameVisible = (this.state & TOOL_STATE_EXTERN) > 0;

		// run is the phase from handleData. Each phase acts only on its own setting numbers, and
		// unlisted numbers are ignored.
		switch (run) {
		case 1: {
			switch (key) {
			// NI_LOCATION_X
			case 1: {
				// Location goes to whichever frame currently shows the tool, chosen by the
				// TOOL_STATE_EXTERN bit in state, while size is set on the tool itself.
				if (frameVisible)
					this.externalFrame.setLocation(((Integer) val).intValue(), this.externalFrame.getLocation().y);
				else
					this.internalFrame.setLocation(((Integer) val).intValue(), this.internalFrame.getLocation().y);
				break;
			} // NI_LOCATION_X
			// NI_LOCATION_Y
			case 2: {
				if (frameVisible)
					this.externalFrame.setLocation(this.externalFrame.getLocation().x, ((Integer) val).intValue());
				else
					this.internalFrame.setLocation(this.internalFrame.getLocation().x, ((Integer) val).intValue());
				break;
			} // NI_LOCATION_Y
			// NI_WIDTH
			case 3: {
				setSize(((Integer) val).intValue(), getHeight());
				break;
			} // NI_WIDTH
			// NI_HEIGHT
			case 4: {
				setSize(getWidth(), ((Integer) val).intValue());
				break;
			} // NI_HEIGHT
			// NI_LOCATION
			case 5: {
				// Pair values arrive as int[]: {x, y} for location, {width, height} for size, and
				// {x, y, width, height} for bounds.
				if (frameVisible)
					this.externalFrame.setLocation(((int[]) val)[0], ((int[]) val)[1]);
				else
					this.internalFrame.setLocation(((int[]) val)[0], ((int[]) val)[1]);
				break;
			} // NI_LOCATION
			// NI_SIZE
			case 6: {
				setSize(((int[]) val)[0], ((int[]) val)[1]);
				break;
			} // NI_SIZE
			// NI_BOUNDS
			case 7: {
				if (frameVisible)
					this.externalFrame.setLocation(((int[]) val)[0], ((int[]) val)[1]);
				else {
					this.internalFrame.setLocation(((int[]) val)[0], ((int[]) val)[1]);
				}
				setSize(((int[]) val)[2], ((int[]) val)[3]);
				break;
			} // NI_BOUNDS
			// NI_TEXT
			case 8: {
				setText((String) val);
				break;
			} // NI_TEXT
			// NI_HIDDEN
			case 9: {
				this.hidden = ((Boolean) val).booleanValue();
				break;
			} // NI_HIDDEN
			// NI_ACTIVE
			case 10: {
				setActive(((Boolean) val).booleanValue());
				break;
			} // NI_ACTIVE
			// NI_ACTION
			case 11: {
				this.action = (String) val;
				break;
			} // NI_ACTION
			// NI_ICON
			case 12: {
				// The path is split at its last '/' into folder and file name for getImage2Local,
				// and a bare file name goes to getImageLocal. Example: "icons/tools/map.png" gives
				// folder "icons/tools" and file "map.png".
				final String file = (String) val;
				final int last = file.lastIndexOf('/');
				if (last >= 0) {
					final String path = file.substring(0, last);
					final String f = file.substring(last + 1);
					this.toolImg = getImage2Local(path, f);
				} else
					this.toolImg = getImageLocal(file);

				// The image is registered under tracker ID 10 and waited for, so its width and
				// height are known before scaling. An interrupted wait is ignored and the sizes
				// are read anyway.
				if (this.toolImg != null) {
					// auf das Laden des Bildes warten
					Client.mediaTracker.addImage(this.toolImg, 10);
					try {
						Client.mediaTracker.waitForID(10);
					} catch (final InterruptedException e) {
					} // catch
					Client.mediaTracker.removeImage(this.toolImg);
					final int w = this.toolImg.getWidth(null);
					final int h = this.toolImg.getHeight(null);
					// The small icon is 65% of the loaded image, truncated: a 40x40 image gives
					// 26x26, and a 50x30 image gives 32x19.
					final int targetWidth = (int) (w * .65);
					final int targetHeight = (int) (h * .65);
					this.toolIconImg = BaseBoard.scaleImage(this.toolImg, w, h, targetWidth, targetHeight);
				} // if (this.toolImg)
				break;
			} // NI_ICON
			// NI_BUBBLETEXT
			case 13: {
				this.bubbleText = (String) val;
				break;
			} // NI_BUBBLETEXT
			// NI_BUBBLEINFO
			case 14: {
				this.bubbleInfo = (String) val;
				break;
			} // NI_BUBBLEINFO
			// NI_HELP
			case 15: {
				this.help = (String) val;
				break;
			} // NI_HELP
			}
			// switch
			break;
		} // run 1
		case 2: {
			switch (key) {
			// NI_FLAG
			case 43: {
				// Only the value 2 shows the tool; any other number hides it. Running in phase 2
				// puts this after all phase-1 size and location settings.
				setVisible(((Integer) val).intValue() == 2);
				break;
			} // NI_FLAG
			}
			// switch
			break;
		} // run 2
		case 3: {
			switch (key) {
			// NI_AENDERN: Fenster zentrieren
			case 42: {
				// Centering runs in phase 3, after size and visibility, so it uses final
				// dimensions. The reference area is the screen for the external frame and the
				// master component for the internal one.
				final Container t = frameVisible ? this.externalFrame : this.internalFrame;
				if (!t.isValid()) {
					t.doLayout();
				} // if
				final Dimension dim = frameVisible ? Toolkit.getDefaultToolkit().getScreenSize()
						: this.master.getSize();
				// auf die horizontale Mitte setzen
				final int x = ((boolean[]) val)[0] ? (dim.width - t.getWidth()) / 2 : t.getX();
				// auf die vertikale Mitte setzen
				final int y = ((boolean[]) val)[1] ? (dim.height - t.getHeight()) / 2 : t.getY();
				// val is boolean[]{horizontal, vertical}, and a false flag keeps that coordinate.
				// Example: screen width 1280 and frame width 400 give x = (1280 - 400) / 2 = 440.
				t.setLocation(x, y);
				break;
			} // NI_AENDERN
			}
			// switch
			break;
		} // run 3
		}
		// switch
	} // handleToolData

	// -------------------------------------------------------------------------------
	// getItem
	// -------------------------------------------------------------------------------
	// Komponente bzw. ihren Container (falls vorhanden) zum Namen liefern.
	// -------------------------------------------------------------------------------
	protected JComponent getItem(final String name, final boolean getContainer) {
		// With getContainer set, the wrapper registered for the name (a list's scroll pane) is
		// preferred, falling back to the component itself. Without it, only the component is
		// returned. Unknown names give null.
		JComponent c = null;
		if (getContainer)
			c = (JComponent) this.containerMap.get(name);
		if (c == null)
			c = (JComponent) this.itemMap.get(name);
		return c;
	} // getItem

	// *******************************************************************************
	// handleItemData
	// ******************************************************************************
	// Daten eines Items in der Phase run verarbeiten; liefert true, wenn in
	// einer späteren Phase noch etwas zu tun ist.
	// ******************************************************************************
	public boolean handleItemData(final int run, final String name, final Hashtable data) {
		boolean oneMore = false; // Daten für spätere Phasen

		JComponent item = getItem(name, false);

		JComponent itemContainer = getItem(name, true);

		// erster Lauf für einen Item (Komponente, JComponent)
		// Erzeugung, Konstruktor nach Typ
		if (item == null) {
			// Instanz(class)
			final Integer itemClass = (Integer) data.remove(new Integer(16));

			// A null item means the name is new, and the class number under key 16 is taken out of
			// data so the settings loop never sees it. Numbers 1 to 8 pick button, check box, text
			// field, image button, list, tabbed pane, label and Timer. If key 16 is absent,
			// unboxing null throws and handleData logs it.
			switch (itemClass.intValue()) {
			case 1:
				item = this.master.fac.newToolButton();
				break;
			case 2:
				item = this.master.fac.newToolCheckBox();
				break;
			case 3:
				item = this.master.fac.newToolTextField();
				break;
			case 4:
				item = this.master.fac.newToolImageButton();
				break;
			case 5: {
				// A list gets an empty DefaultListModel and is wrapped in a scroll pane. The list
				// settings below cast the model back to DefaultListModel.
				item = this.master.fac.newToolList(new DefaultListModel());
				itemContainer = this.master.fac.newToolScrollPane(item);
				break;
			}
			case 6:
				item = this.master.fac.newToolTabbedPane();
				break;
			case 7:
				item = this.master.fac.newToolLabel();
				break;
			case 8: {
				item = new Timer();
				break;
			}
			default:
				// An unknown class number returns before anything is registered or added, so a
				// later message for this name tries creation again.
				errOut("Unknown class ´" + itemClass + "´");
				return false;
			} // switch typisierung

			// Standard-Parameter einrichten ----------------------------------------
			installListeners(item);
			// installListeners has just given buttons and timers this tool as action listener; the
			// name set here is what parseCommand later uses to find the wrapper.
			item.setName(name);
			this.itemMap.put(name, item);
			// Only the outer component (a list's scroll pane, otherwise the item) is added to the
			// tool. itemContainer is pointed at it, so the position and size settings below act on
			// what is actually placed.
			if (itemContainer != null) {
				this.containerMap.put(name, itemContainer);
				add(itemContainer);
			} else {
				itemContainer = item;
				add(item);
			}

		} // if(item==null)-------------------------------------------------------------

		// Parameter der Komponente werden anhand der Kategorie gesetzt
		/* all locations and sizes are referred to the container */for (final Enumeration e = data.keys(); e
				.hasMoreElements();) {
			// A setting is applied only in the pass whose number execTurn gives it. Most are phase
			// 1; pack (17) and moving into a tab (38) are phase 2; centering (42) is phase 3.
			final Integer key = (Integer) e.nextElement();
			final Object val = data.get(key);
			// wenn die Verarbeitungsphase übereinstimmt
			if (run == this.execTurn[key.intValue()]) {
				switch (run) {
				// --COMPONENT----------------------------------------------------------
				case 1: {
					switch (key.intValue()) {
					// NI_LOCATION_X
					case 1: {
						// Position and size go to itemContainer, while colours, font, text and
						// content go to item. For a list, the first is the scroll pane and the
						// second the list itself.
						itemContainer.setLocation(((Integer) val).intValue(), itemContainer.getLocation().y);
						break;
					} // NI_LOCATION_X
					// NI_LOCATION_Y
					case 2: {
						itemContainer.setLocation(itemContainer.getLocation().x, ((Integer) val).intValue());
						break;
					} // NI_LOCATION_Y
					// NI_WIDTH
					case 3: {
						itemContainer.setSize(((Integer) val).intValue(), itemContainer.getSize().height);
						break;
					} // NI_WIDTH
					// NI_HEIGHT
					case 4: {
						itemContainer.setSize(itemContainer.getSize().width, ((Integer) val).intValue());
						break;
					} // NI_HEIGHT
					// NI_LOCATION
					case 5: {
						itemContainer.setLocation(((int[]) val)[0], ((int[]) val)[1]);
						break;
					} // NI_LOCATION
					// NI_SIZE
					case 6: {
						itemContainer.setSize(((int[]) val)[0], ((int[]) val)[1]);
						break;
					} // NI_SIZE
					// NI_BOUNDS
					case 7: {
						itemContainer.setBounds(((int[]) val)[0], ((int[]) val)[1], ((int[]) val)[2], ((int[]) val)[3]);
						break;
					} // NI_BOUNDS

					// NI_BACKGROUND
					case 18: {
						// Colours come as one packed ARGB int and the alpha byte is kept, so
						// 0x80FF0000 gives a half-transparent red. The border below uses the same
						// format, one pixel wide.
						item.setBackground(new Color(((Integer) val).intValue(), true));
						break;
					} // NI_BACKGROUND
					// NI_BORDER
					case 19: {
						item.setBorder(BorderFactory
								.createLineBorder(new Color(((Integer) val).intValue(), true), 1));
						break;
					} // NI_BORDER
					// NI_FOREGROUND
					case 20: {
						item.setForeground(new Color(((Integer) val).intValue(), true));
						break;
					} // NI_FOREGROUND
					// NI_ICON
					case 12: {
						// Uses the same path split as the tool icon, but the image is used only
						// when the item is a ToolImageButton, and it is neither waited for nor
						// scaled.
						final String file = (String) val;
						Image img = null;
						final int last = file.lastIndexOf('/');
						if (last >= 0) {
							final String path = file.substring(0, last);
							final String f = file.substring(last + 1);
							img = getImage2Local(path, f);
						} else
							img = getImageLocal(file);
						if (item instanceof ToolImageButton)
							((ToolImageButton) item).setImage(img);
						break;
					} // NI_ICON
					// NI_ACTION
					case 11: {
						// The action string is stored on the component, and action() reads it back
						// when the component fires.
						item.putClientProperty("action", val);
						break;
					} // NI_ACTION
					// NI_FONT
					case 23: {
						// The value is String[]{name, style, size}, with style and size parsed as
						// ints. Example: {"Dialog", "1", "12"} gives a 12-point bold font, because
						// 1 is Font.BOLD.
						final String[] s = (String[]) val;
						item.setFont(new Font(s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2])));
						break;
					} // NI_FONT
					// NI_MAXIMUM
					case 24: {
						item.setMaximumSize(new Dimension(((int[]) val)[0], ((int[]) val)[1]));
						break;
					} // NI_maximum
					// NI_MINIMUM
					case 25: {
						item.setMinimumSize(new Dimension(((int[]) val)[0], ((int[]) val)[1]));
						break;
					} // NI_minimum
					// NI_ENABLED
					case 27: {
						item.setEnabled(((Boolean) val).booleanValue());
						break;
					} // NI_ENABLED
					// NI_VISIBLE
					case 28: {
						item.setVisible(((Boolean) val).booleanValue());
						break;
					} // NI_VISIBLE
					// NI_TEXT
					case 29: {
						// Text is set only on the four text-bearing types; for any other item the
						// value is ignored.
						final String txt = (String) val;
						if (item instanceof JButton)
							((JButton) item).setText(txt);
						else if (item instanceof JCheckBox)
							((JCheckBox) item).setText(txt);
						else if (item instanceof JTextField)
							((JTextField) item).setText(txt);
						else if (item instanceof JLabel)
							((JLabel) item).setText(txt);
						break;
					} // NI_text
					// NI_CHECKED
					case 30: {
						if (item instanceof JCheckBox)
							((JCheckBox) item).setSelected(((Boolean) val).booleanValue());
						break;
					} // NI_CHECKED
					// NI_MAXLENGTH
					case 31: {
						// The field's document is replaced by an ExtendedDocument only once; later
						// max-length settings reuse that document.
						if (item instanceof JTextField) {
							Document doc = ((JTextField) item).getDocument();
							if (!(doc instanceof ExtendedDocument)) {
								doc = new ExtendedDocument();
								((JTextField) item).setDocument(doc);
							}
							((ExtendedDocument) doc).setMaxLength(((Integer) val).intValue());
						} // if (item instanceof JTextField)
						break;
					} // NI_MAXLENGTH
					// NI_ADDITEM
					case 32: {
						if (item instanceof JList) {
							// The cast holds because every list created here starts with a
							// DefaultListModel.
							final DefaultListModel mod = (DefaultListModel) ((JList) item).getModel();
							mod.addElement(val);
						} // if (item instanceof JList)
						break;
					} // NI_ADDITEM
					// NI_ADDITEMS
					case 33: {
						// Each array element is appended in order; a value that is not an Object[]
						// is skipped.
						if (item instanceof JList)
							if (val instanceof Object[]) {
								final DefaultListModel mod = (DefaultListModel) ((JList) item).getModel();
								for (int i = 0; i < ((Object[]) val).length; i++)
									mod.addElement(((Object[]) val)[i]);
							} // if
						// if (item instanceof JList)
						break;
					} // NI_ADDITEMS
					// NI_SCROLLTOCELL
					case 34: {
						// The value is not used: the list scrolls so its current selection is
						// visible, and nothing happens without a selection.
						if (item instanceof JList) {
							final int idx = ((JList) item).getSelectedIndex();
							if (idx >= 0)
								((JList) item).ensureIndexIsVisible(idx);
						} // if (item instanceof JList)
						break;
					} // NI_SCROLLTOCELL
					// NI_ADDTAB
					case 37: {
						// A single title adds one tab, and a Vector of titles adds one tab per
						// element. Each tab gets a fresh panel from the factory, which panelOfTab
						// later casts back to JPanel.
						if (item instanceof JTabbedPane) {
							if (val instanceof String) {
								final JPanel p = this.master.fac.newToolPanel(null);
								((JTabbedPane) item).addTab((String) val, p);
							} else if (val instanceof Vector)
								for (int i = 0; i < ((Vector) val).size(); i++) {
									final JPanel p = this.master.fac.newToolPanel(null);
									((JTabbedPane) item).addTab((String) ((Vector) val).elementAt(i), p);
								} // for
						} // if (item instanceof JTabbedPane)
						break;
					} // NI_ADDTAB
					// NI_TIMEFORMAT
					case 44: {
						if (item instanceof Timer) {
							((Timer) item).setTimeFormat((String) val);
						} // if (item instanceof Timer)
						break;
					} // NI_TIMEFORMAT
					// NI_INIT
					case 45: {
						// The value is long[]{mode, amount, autostart}. Mode 1 calls initTimer, 2
						// initTicker, and 3 initCountdown with the amount cast to int; autostart 1
						// starts the timer. Example: {3, 60, 1} sets a countdown of 60 and starts
						// it. Any other mode only honours the autostart flag.
						if (item instanceof Timer) {
							switch ((int) ((long[]) val)[0]) {
							case 1:
								((Timer) item).initTimer(((long[]) val)[1]);
								break;
							case 2:
								((Timer) item).initTicker(((long[]) val)[1]);
								break;
							case 3:
								((Timer) item).initCountdown((int) ((long[]) val)[1]);
								break;
							}
							if (((long[]) val)[2] == 1)
								((Timer) item).start();
						} // if (item instanceof Timer)
						break;
					} // NI_INIT
					// NI_START
					case 46: {
						if (item instanceof Timer)
							((Timer) item).start();
						// if (item instanceof Timer)
						break;
					} // NI_START

					// NI_STOP
					case 47: {
						if (item instanceof Timer)
							((Timer) item).stop();
						// if (item instanceof Timer)
						break;
					} // NI_STOP

				}
				// switch
				break;
			} // case 1: Item
				// --COMPONENT-----------------------------------------------------------

				// --TOGGLE COMPONENT-------------------------------------------------------------
				case 2: {
					switch (key.intValue()) {
					// NI_PACK
					case 17: {
						// Packing runs in phase 2, so it sees the text and font set in phase 1. It
						// sizes item, not a list's scroll pane.
						item.setSize(item.getPreferredSize());
						break;
					} // NI_PACK
					// NI_SELECT
					case 36: {
						if (item instanceof JList)
							((JList) item).setSelectedIndex(((Integer) val).intValue());
						// if (item instanceof JList)
						break;
					} // NI_SELECT
					// NI_INSERTTAB
					case 38: {
						// Komponente in das Panel eines Tabs verschieben
						if (item instanceof JTabbedPane)
							if (val instanceof String[]) {
								// The value is String[]{tabTitle, componentName}, or a Vector of
								// such arrays. The named component's outer container is detached
								// from its parent and added to that tab's panel. Phase 2 ensures
								// that every component named in this message and every tab added
								// in phase 1 already exists.
								final JComponent item2 = getItem(((String[]) val)[1], true);
								if (item2 != null) {
									if (item2.getParent() != null)
										item2.getParent().remove(item2);
									final JPanel panel = panelOfTab((JTabbedPane) item, ((String[]) val)[0]);
									if (panel != null)
										panel.add(item2);
								}
							} else if (val instanceof Vector)
								for (int i = 0; i < ((Vector) val).size(); i++)
									if (((Vector) val).elementAt(i) instanceof String[]) {
										final String[] s = (String[]) ((Vector) val).elementAt(i);
										final JComponent item2 = getItem(s[1], true);
										if (item2 != null) {
											if (item2.getParent() != null)
												item2.getParent().remove(item2);
											final JPanel panel = panelOfTab((JTabbedPane) item, s[0]);
											if (panel != null)
												panel.add(item2);
										}
									} // if
							// for
						// if (item instanceof JTabbedPane)

						break;
					} // NI_INSERTTAB
					// NI_SETTAB
					case 39: {
						if (item instanceof JTabbedPane) {
							final int idx = indexOfTab((JTabbedPane) item, (String) val);
							if (idx >= 0)
								((JTabbedPane) item).setSelectedIndex(idx);
						} // if (item instanceof JTabbedPane)
						break;
					} // NI_SETTAB
					// NI_TABHIDDEN
					case 40: {
						if (item instanceof JTabbedPane) {
							final JPanel panel = panelOfTab((JTabbedPane) item, ((String[]) val)[0]);
							if (panel != null)
								panel.putClientProperty("hideTab", new Boolean(
										!"Y".equalsIgnoreCase(((String[]) val)[1])));
							item.repaint();
						} // if (item instanceof JTabbedPane)
						break;
					} // NI_TABHIDDEN
					// NI_TABENABLED
					case 41: {
						if (item instanceof JTabbedPane) {
							final int idx = indexOfTab((JTabbedPane) item, ((String[]) val)[0]);
							if (idx >= 0)
								((JTabbedPane) item).setEnabledAt(idx, "Y".equalsIgnoreCase(((String[]) val)[1]));
						} // if (item instanceof JTabbedPane)
						break;
					}
					}
					// switch
					break;
				} // case 2: Toggle
					// --NI_MASTER--------------------------------------------------------------------
				case 3: {
					switch (key.intValue()) {
					// NI_AENDERN: Komponente zentrieren
					case 42: {
						// Centers the outer container within the tool's own width and height,
						// using the same boolean[]{horizontal, vertical} flags. Example: tool
						// width 300 and container width 100 give x = 100.
						final boolean[] w = (boolean[]) val;
						final Point p = itemContainer.getLocation();
						if (w[0])
							p.x = (getWidth() - itemContainer.getWidth()) / 2;
						if (w[1])
							p.y = (getHeight() - itemContainer.getHeight()) / 2;
						itemContainer.setLocation(p);
						break;
					} // NI_AENDERN

					}
					// switch
					break;
				} // case 3 ---------------------------------------------------------------------
				}
				// switch
			} // if (run)
			// Checked for every key in every pass, so the caller runs another pass while any
			// setting of this component has a higher phase.
			if (run < this.execTurn[key.intValue()])
				oneMore = true;
		} // for
		return oneMore;
	} // handleItemData

	/**
	 * Title matching is exact and case-sensitive; duplicate titles resolve to the first tab, and
	 * no match gives -1.
	 */
	protected int indexOfTab(final JTabbedPane pane, final String name) {
		for (int j = 0; j < pane.getTabCount(); j++)
			if (pane.getTitleAt(j).equals(name))
				return j;
		return -1;
	} // indexOfTab

	protected JPanel panelOfTab(final JTabbedPane pane, final String name) {
		final int idx = indexOfTab(pane, name);
		// The cast to JPanel holds for tabs added through key 37.
		return (idx >= 0) ? (JPanel) pane.getComponentAt(idx) : null;
	} // panelOfTab

	// *******************************************************************************
	// action
	// *******************************************************************************
	// Führt die Aktion einer Komponente aus: URLs werden geöffnet,
	// "exec:"-Befehle an den Server gesendet.
	// *******************************************************************************
	public void action(final JComponent item, final Point p) {
		// Only components given a key-11 setting have an action; all others return here.
		String action = (String) item.getClientProperty("action");
		if (action == null)
			return;
		// alle enthaltenen Befehle ersetzen
		action = prepareAction(action, item, p, 0);
		// After expansion, an http or https address goes to master.executeCommand, and an "exec:"
		// string is sent to the server without its five-character prefix. Anything else is
		// dropped. Example: "exec:move {g:a:name}" on a button named b1 sends "move b1".
		if (action.startsWith("http://") || action.startsWith("https://")) {
			this.master.executeCommand(action);
		} else if (action.startsWith("exec:"))
			this.master.sendString(action.substring(5));

	} // action

	// *******************************************************************************
	// prepareAction
	// *******************************************************************************
	// Ersetzt alle {...}-Befehle in action durch ihr Ergebnis (rekursiv).
	// *******************************************************************************
	protected String prepareAction(String action, final JComponent item, final Point p, int pos) {
		// Replaces each {...} with the result of parseCommand, scanning from pos. After a
		// replacement, scanning resumes after the inserted text, so braces inside a result are
		// not evaluated again here. An unclosed '{' and a stray '}' stay as they are.
		boolean escape = false;
		// start holds the index of the '{' open at this level, or -1 while none is open.
		int start = -1;

		while (pos < action.length()) {
			switch (action.charAt(pos)) {
			// A backslash sets escape for the next character. Two backslashes collapse into one:
			// the first is cut out, and pos, left unchanged, now points past the remaining one. An
			// escaped brace is skipped, but its backslash stays in the text.
			case '\\':
				if (escape) {
					escape = false;
					action = action.substring(0, pos - 1) + action.substring(pos);
				} else {
					escape = true;
					pos++;
				} // else
					// Escape-handling
				continue; // case '\\' -----------------------------------------------------------------

			case '{':
				if (escape) break;
				// A second '{' while one is open hands the string to a recursive call starting at
				// this brace, so the inner command is replaced first and its result becomes part
				// of the outer command. Example: "{g:i:{g:a:name}:txt}" fired by button b1 becomes
				// "{g:i:b1:txt}", then b1's text.
				if (start < 0)
					start = pos;
				else
					// rekursiver Methodenaufruf für die geöffnete geschweifte Klammer
					action = prepareAction(action, item, p, pos);
				break; // case '{' -----------------------------------------------------------------

			case '}':

				if (escape || start < 0) break;

				String replace = ""; // Ergebnis des Befehls

				// The text between the braces, without them, is evaluated; an empty command or one
				// with fewer than three parts yields an empty replacement.
				replace = parseCommand(action.substring(start + 1, pos), item, p);

				// Example: "id={g:a:name}!" with item b1 becomes "id=b1!", and pos moves to the
				// '!' right after "b1".
				action = action.substring(0, start) + replace + action.substring(pos + 1);

				// hinter der Ersetzung weiter suchen
				pos = start + replace.length();
				start = -1;
				continue; // case '}' -----------------------------------------------------------------

			} // switch
			// Any other character, and a skipped escaped brace, clears a pending escape.
			pos++;
			escape = false;
		} // while (pos<action.length()){

		return action;
	} // prepareAction

	// *******************************************************************************
	// parseCommand
	// *******************************************************************************
	// Verarbeitet einen Befehl, durch ':' getrennt.
	// Muster: z:p:...
	// z g für Abfrage (get), sonst Setzen
	// p Typ: a für die aktuelle Komponente, i für eine Komponente nach Namen,
	// t für das Tool
	// *******************************************************************************
	protected String parseCommand(String cmd, final JComponent item, final Point p) {

		String replace = "";
		try {
			final StringTokenizer st = new StringTokenizer(cmd, ":");
			// Parts are split at ':' and empty parts are dropped, so "g::a::name" reads like
			// "g:a:name". Fewer than three parts give an empty result.
			if (st.countTokens() < 3) return replace;

			// 1.Stelle
			final boolean get = st.nextToken().equals("g");

			// 2.Stelle
			final char type = st.nextToken().charAt(0);

			// Any first part other than exactly "g" means set, and sets return an empty string.
			// Scope 'a' takes the component that fired and falls through to the shared break.
			// Scope 'i' leaves t null so that the next part names the component. Scope 't' is
			// handled entirely inside its case.
			JComponent t = null;
			// 3.Stelle Auswahl nach Befehlstyp und ggf. Komponente -----------------------------
			switch (type) {
			// -ACTION-------------------------------------------------------------------------
			case 'a':
				t = item; // aktuelle Komponente
				// -ITEM---------------------------------------------------------------------------
			case 'i':
				break;

				// -TOOL----------------------------------------------------------------------------
			case 't':
				if (st.hasMoreTokens()) {

					// zeigt an, ob ein externes oder das interne Fenster für das Tool
					// zuständig ist.
					final boolean frameVisible = (this.state & TOOL_STATE_EXTERN) > 0;

					final String what = st.nextToken();

					// Get returns "x,y,width,height" from the showing frame's location and the
					// tool's size, for example "10,20,300,200". Set reads four more parts in the
					// same order, as in "s:t:bounds:10:20:300:200".
					if (what.equals("bounds")) {
						if (get) {
							Rectangle r;
							if (frameVisible)
								r = new Rectangle(this.externalFrame.getLocation(), getSize());
							else
								r = new Rectangle(this.internalFrame.getLocation(), getSize());
							replace = r.x + "," + r.y + "," + r.width + "," + r.height;
						} else {
							if (frameVisible)
								this.externalFrame.setLocation(Integer.parseInt(st.nextToken()), Integer
										.parseInt(st.nextToken()));
							else
								this.internalFrame.setLocation(Integer.parseInt(st.nextToken()), Integer
										.parseInt(st.nextToken()));
							setSize(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
						} // !get
						return replace;
					} // what bounds

					if (what.equals("name")) {
						if (get)
							replace = getText();
						else
							setText(st.nextToken());
						return replace;
					} // what name

					// Get reports the external-frame bit. Set shows or hides the tool and, only
					// when showing, switches its state to TOOL_STATE_EXTERN.
					if (what.equals("framevisible")) {
						if (get)
							replace = frameVisible ? "Y" : "N";
						else {
							final boolean vis = "Y".equals(st.nextToken());
							setVisible(vis);
							if (vis)
								setState(TOOL_STATE_EXTERN);
						} // !get
						return replace;
					} // what framevisible

					if (what.equals("hidden")) {
						if (get)
							replace = this.hidden ? "Y" : "N";
						else
							this.hidden = "Y".equals(st.nextToken());
						return replace;
					} // what hidden

					if (what.equals("active")) {
						if (get)
							replace = isActive() ? "Y" : "N";
						else
							setActive("Y".equals(st.nextToken()));
						return replace;
					} // what active

					// Values for action, bubble text, bubble info and help may contain ':', so the
					// remaining parts are joined back with ':' and empty parts are lost. Example:
					// "s:t:action:exec:go:1" stores "exec:go:1".
					if (what.equals("action")) {
						if (get)
							replace = this.action == null ? "" : this.action;
						else {
							this.action = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								this.action += ":" + st.nextToken();
						} // !get
						return replace;
					} // what action

					if (what.equals("bubbletext")) {
						if (get) {
							final String s = getBubbleText();
							replace = (s == null) ? "" : s;
						} else {
							this.bubbleText = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								this.bubbleText += ":" + st.nextToken();
						} // !get
						return replace;
					} // what bubbletext

					if (what.equals("bubbleinfo")) {
						if (get) {
							final String s = getBubbleInfo();
							replace = (s == null) ? "" : s;
						} else {
							this.bubbleInfo = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								this.bubbleInfo += ":" + st.nextToken();
						} // !get
						return replace;
					} // what bubbleinfo

					if (what.equals("help")) {
						if (get) {
							final String s = getHelp();
							replace = (s == null) ? "" : s;
						} else {
							this.help = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								this.help += ":" + st.nextToken();
						} // !get
						return replace;
					} // what help

					// Uses the same 2-or-0 convention as tool key 43: get returns "2" when the
					// external-frame bit is set and "0" otherwise, and set shows the tool only for
					// 2.
					if (what.equals("flag")) {
						if (get)
							replace = frameVisible ? "2" : "0";
						else
							setVisible(Integer.parseInt(st.nextToken()) == 2);
						return replace;
					} // what flag

				} // has more tokens -----------------------------------------------------------------
				// An unknown tool setting, or a missing fourth part, gives an empty string.
				return replace;

			default:

				// Any scope other than a, i or t yields an empty string.
				return replace;
			} // switch (type) -------------------------------------------------------------------

			// Komponente nach Namen suchen
			if (t == null && st.hasMoreTokens())
				t = getItem(st.nextToken(), false);
			// For scope 'i' the next part names the component; an unknown name leaves t null and
			// the result empty. tContainer is a list's scroll pane or the component itself, so
			// bounds read and set the placed outer box, like the position settings in
			// handleItemData.
			if (t != null && st.hasMoreTokens()) {

				final JComponent tContainer = getItem(t.getName(), true);
				final String what = st.nextToken();

				// The generic parts (name, minimum, maximum, bounds, visible, enabled) are tested
				// before the type branches, so they work on every component type. "name" can only
				// be read.
				if (what.equals("name")) {
					if (get)
						replace = t.getName();

				} else if (what.equals("minimum")) {
					// Sizes are reported as "width,height", for example "80,20".
					if (get)
						replace = t.getMinimumSize().width + "," + t.getMinimumSize().height;
					else
						t.setMinimumSize(new Dimension(Integer.parseInt(st.nextToken()), Integer.parseInt(st
								.nextToken())));

				} else if (what.equals("maximum")) {
					if (get)
						replace = t.getMaximumSize().width + "," + t.getMaximumSize().height;
					else
						t.setMaximumSize(new Dimension(Integer.parseInt(st.nextToken()), Integer.parseInt(st
								.nextToken())));

				} else if (what.equals("bounds")) {
					if (get) {
						final Rectangle r = tContainer.getBounds();
						replace = r.x + "," + r.y + "," + r.width + "," + r.height;
					} else
						tContainer.setBounds(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
								Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));

				} else if (what.equals("visible")) {
					// Yes/no values use "Y" and "N"; a set treats only an exact "Y" as true.
					if (get)
						replace = t.isVisible() ? "Y" : "N";
					else
						t.setVisible("Y".equals(st.nextToken()));

				} else if (what.equals("enabled")) {
					if (get)
						replace = t.isEnabled() ? "Y" : "N";
					else
						t.setEnabled("Y".equals(st.nextToken()));

				} else if (t instanceof JButton) {
					// Type-specific parts run only in the first branch of this chain whose
					// instanceof test matches. A component passing several tests therefore gets
					// only the commands of the earliest one.
					if (what.equals("txt")) {
						if (!get) {
							// restliche Tokens mit ':' wieder zusammensetzen
							String toSet = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								toSet += ":" + st.nextToken();
							((JButton) t).setText(toSet);
						} else
							replace = ((JButton) t).getText();
					}
				} else if (t instanceof JCheckBox) {
					if (what.equals("sel")) {
						if (get)
							replace = ((JCheckBox) t).isSelected() ? "Y" : "N";
						else
							((JCheckBox) t).setSelected("Y".equals(st.nextToken()));

					} else if (what.equals("txt")) {
						if (!get) {
							String toSet = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								toSet += ":" + st.nextToken();
							((JCheckBox) t).setText(toSet);
						} else
							replace = ((JCheckBox) t).getText();
					}

				} else if (t instanceof JTextField) {
					if (what.equals("txt")) {
						if (!get) {
							String toSet = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								toSet += ":" + st.nextToken();
							((JTextField) t).setText(toSet);
						} else
							replace = ((JTextField) t).getText();
					}
				} else if (t instanceof ToolImageButton) {
					// keine weiteren Befehle

				} else if (t instanceof JList) {
					// Example: "g:i:list1:getidx:2:1" returns row 2 when it is a String, or entry
					// 1 of it when it is a String[]. A missing, out-of-range or non-numeric index
					// gives an empty string.
					if (get && what.equals("getidx")) {
						try {
							final int index = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : -1;
							final int sub = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
							final DefaultListModel mod = (DefaultListModel) ((JList) t).getModel();
							if (index >= 0 && index < mod.getSize()) {
								final Object o = mod.get(index);
								if (o instanceof String)
									replace = (String) o;
								else if (o instanceof String[] && sub >= 0 && sub < ((String[]) o).length)
									replace = ((String[]) o)[sub];
							}
						} catch (final NumberFormatException e) {
						} // catch
					} // if(get && what.equals("getidx"))
					else if (what.equals("selidx")) {
						// Get returns the selected index as text, "-1" when nothing is selected;
						// set selects the given index.
						if (get)
							replace = ((JList) t).getSelectedIndex() + "";
						else
							((JList) t).setSelectedIndex(Integer.parseInt(st.nextToken()));
					} // what selidx
					else if (what.equals("sel")) {
						// Abfrage des selektierten Objektes, der Komponente t
						try {
							// The sub-index for String[] rows defaults to 0; a set of "sel" does
							// nothing.
							final Object o = ((JList) t).getSelectedValue();
							final int sub = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
							if (get && o != null)
								if (o instanceof String)
									replace = (String) o;
								else if (o instanceof String[] && sub >= 0 && sub < ((String[]) o).length)
									replace = ((String[]) o)[sub];
						} catch (final NumberFormatException e) {
						} // catch
					} // what sel
					else if (what.equals("idxof")) {
						try {
							final String s = st.hasMoreTokens() ? st.nextToken() : null;
							final int sub = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
							// Returns the index of the first row equal to the search text (the
							// sub-index column for String[] rows) as text, or an empty string when
							// none matches.
							if ((s != null) && get) {
								final DefaultListModel mod = (DefaultListModel) ((JList) t).getModel();
								for (int i = 0; i < mod.getSize(); i++) {
									// Sucht nach dem ersten passenden Eintrag
									final Object o = mod.get(i);
									if (o instanceof String && o.equals(s)) {
										replace = i + "";
										break;
									} else if (o instanceof String[] && sub >= 0 && sub < ((String[]) o).length
											&& ((String[]) o)[sub].equals(s)) {
										replace = i + "";
										break;
									}
								} // for
							} // if(s!=null && get)
						} catch (final NumberFormatException e) {
						} // catch
					} // what idxof

				} else if (t instanceof JTabbedPane) {
					if (what.equals("sel")) {
						if (get) {
							// Get gives the selected tab's title, or "-1" when no tab is selected.
							// Set selects the tab with the given title and ignores unknown titles.
							final int idx = ((JTabbedPane) t).getSelectedIndex();
							replace = (idx < 0) ? idx + "" : ((JTabbedPane) t).getTitleAt(idx);
						} else {
							final int idx = indexOfTab((JTabbedPane) t, st.nextToken());
							if (idx >= 0)
								((JTabbedPane) t).setSelectedIndex(idx);
						} // else
					} // if (what.equals("sel"))

				} else if (t instanceof JLabel) {
					// Timer handling sits inside this label branch, so it runs only for a Timer
					// that passes the JLabel test. Reading a Timer's text returns getParsedText
					// instead of the raw label text.
					if (what.equals("txt")) {
						if (!get) {
							String toSet = st.hasMoreTokens() ? st.nextToken() : "";
							while (st.hasMoreTokens())
								toSet += ":" + st.nextToken();
							((JLabel) t).setText(toSet);
						} else if (t instanceof Timer)
							replace = ((Timer) t).getParsedText();
						else
							replace = ((JLabel) t).getText();
					}
					if (t instanceof Timer) {
						if (what.equals("init")) {
							if (!get) {
								// The parts after "init" are mode, amount and start flag, each
								// optional. Example: "s:i:clock:init:1:5000:1" calls
								// initTimer(5000) and starts it. Missing parts count as 0, and
								// mode 0 initializes nothing.
								final int typ = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
								final long val = st.hasMoreTokens() ? Long.parseLong(st.nextToken()) : 0;
								final boolean start = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) == 1
										: false;
								switch (typ) {
								case 1:
									((Timer) t).initTimer(val);
									break;
								case 2:
									((Timer) t).initTicker(val);
									break;
								case 3:
									((Timer) t).initCountdown((int) val);
									break;
								}
								if (start) ((Timer) t).start();
							}
						} else if (what.equals("timeformat")) {
							if (!get) ((Timer) t).setTimeFormat(st.hasMoreTokens() ? st.nextToken() : "");
						} else if (what.equals("start")) {
							if (!get) ((Timer) t).start();
						} else if (what.equals("stop")) {
							if (!get) ((Timer) t).stop();
						} else if (what.equals("count")) {
							// count can only be read.
							if (get) replace = ((Timer) t).getCount() + "";
						}
					} // if (t instanceof Timer)

				} // else if JLabel
			} // if (t!=null..

		} catch (final Exception e) {
			// Any failure, such as a missing part or a non-numeric value, is logged, and the
			// result built so far, normally empty, is returned.
			errOut("Error parsing commnad `" + cmd + "`");
			e.printStackTrace();
		} // catch

		return replace;

	} // parseCommand

	// -------------------------------------------------------------------------------
	// errOut
	// -------------------------------------------------------------------------------
	// Fehlermeldung ausgeben.
	// -------------------------------------------------------------------------------
	public void errOut(String s) {
		// Prefixes each message with the tool's component name, so messages from several custom
		// tools can be told apart on standard error.
		System.err.println("CustomTool (" + getName() + "): " + s);
	} // errOut

	/**
	 * Returns the tool's own action text from tool key 11 or t:action; it is null until one is
	 * set.
	 */
	public String hasAction() {
		return this.action;
	} // hasAction

	public String getHelp() {
		// A help text from key 15 or t:help wins over the inherited one. The script stores an
		// empty string, not null, so after "s:t:help" with no text the inherited help is no longer
		// used.
		if (this.help == null)
			return super.getHelp();
		else
			return this.help;
	} // getHelp

	public String getBubbleText() {
		return this.bubbleText;
	} // getBubbleText

	public String getBubbleInfo() {
		return this.bubbleInfo;
	} // getBubbleInfo

	public void setSize(final int width, final int height) {
		// bevorzugte Größe mitsetzen
		setPreferredSize(new Dimension(width, height));
		// The preferred size is kept equal to the set size, so layout managers that ask for it
		// keep these dimensions. Every tool size change in this file (keys 3, 4, 6, 7 and
		// t:bounds) passes through here.
		super.setSize(width, height);
	}

	// -------------------------------------------------------------------------------
	// installListeners
	// -------------------------------------------------------------------------------
	// ActionListener für Buttons und Timer anmelden.
	// -------------------------------------------------------------------------------
	protected void installListeners(final JComponent c) {
		// Buttons and timers report to actionPerformed, which runs the component's action. Check
		// boxes, text fields, lists, tabbed panes and labels get no listener, and any other type
		// is only logged.
		if (c instanceof JButton)
			((JButton) c).addActionListener(this);
		else if (c instanceof JCheckBox)
			;
		else if (c instanceof JTextField)
			;
		else if (c instanceof JList)
			;
		else if (c instanceof JTabbedPane)
			;
		else if (c instanceof Timer)
			((Timer) c).addActionListener(this);
		else if (!(c instanceof JLabel)) errOut("Unbekannte Klasse `" + c.getClass().getName()
				+ "´ für installListeners");
	}

	// -------------------------------------------------------------------------------
	// uninstallListeners
	// -------------------------------------------------------------------------------
	// ActionListener für Buttons und Timer abmelden.
	// -------------------------------------------------------------------------------
	protected void uninstallListeners(final JComponent c) {
		// Mirrors installListeners, removing this tool from buttons and timers.
		if (c instanceof JButton)
			((JButton) c).removeActionListener(this);
		else if (c instanceof JCheckBox)
			;
		else if (c instanceof JTextField)
			;
		else if (c instanceof JList)
			;
		else if (c instanceof JTabbedPane)
			;
		else if (c instanceof Timer)
			((Timer) c).removeActionListener(this);
		else if (!(c instanceof JLabel)) errOut("Unbekannte Klasse `" + c.getClass().getName()
				+ "´ für uninstallListeners");
	}

	public void actionPerformed(final ActionEvent e) {
		// Events whose source is not a JComponent are ignored. No click point is passed, so action
		// receives null for p.
		final JComponent c = e.getSource() instanceof JComponent ? (JComponent) e.getSource() : null;
		if (c != null) action(c, null);
	}

} // CustomTool
