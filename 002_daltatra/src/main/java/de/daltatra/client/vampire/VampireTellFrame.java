/*
 * Vampire-styled tell, channel or main chat frame on top of TellFrame. rebuild() creates a
 * VampireTellPanel and applies configuration keys from generic to specific prefixes, so later keys
 * override earlier ones. It then records the resulting text area look as defaults, which
 * setBackgroundImageGame restores. The frame shows itself as a window only when decorated and not
 * collected; otherwise its panel can be placed elsewhere, and its order value drives tab placement
 * in VampireTabbedPanel. Commands starting with /mod_ or /mod- are run locally instead of being
 * sent.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.BSWTextArea;
import de.daltatra.client.Client;
import de.daltatra.client.TellFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.TextField;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Extends TellFrame to manage all the converse tellFrame (or channel, or mainChat...) in Vampire look.
 *
 */
public class VampireTellFrame extends TellFrame {
	/**
	 * the default serial UID
	 */
	private static final long serialVersionUID = -117739051496473426L;
	/**
	 * These values match the BorderLayout constraint names "North", "East" and "West".
	 */
	public static final String TOOLBOX_NORTH = "North";
	public static final String TOOLBOX_EAST = "East";
	public static final String TOOLBOX_WEST = "West";
	
	private VampireTellPanel tellPanel;
	/**
	 * Tab position read by VampireTabbedPanel.addTab and written after moves. It is -1 while the
	 * frame is its own window, which leaves it out of order-based placement.
	 */
	private int order;
	private String toolsPosition;
	/**
	 * Sound id used until a snd_txt key supplies one through the sound manager.
	 */
	private int soundId = 18;
	/**
	 * Two gradient stops per color. A null stop 1 falls back to stop 0 in the getters.
	 */
	private java.awt.Color[] tabColor = new java.awt.Color[2];
	private java.awt.Color[] tabSelectedColor = new java.awt.Color[2];
	private java.awt.Color tabForeground = null;
	/**
	 * These defaults are captured at the end of rebuild after all properties are loaded, and
	 * setBackgroundImageGame restores them.
	 */
	private java.awt.Color defaultBackgroundEnd = null;
	private java.awt.Color defaultBackgroundStart = null;
	private java.awt.Color defaultForeground = null;
	private java.awt.Image defaultBackgroundImage = null;
	private int defaultBackgroundMode;
	
	/**
	 * Returns the sound id use for a tab (used by sound manager).
	 * @return the sound id.
	 */
	public int getSoundId() {
		return soundId;
	}

	/**
	 * Set the new sound id.
	 * @param sound
	 */
	public void setSoundId(int sound) {
		soundId = sound;
	}

	/**
	 * construct TellFrame with:
	 * 
	 * 
	 * @param master
	 *            the main window
	 * @param partner
	 *            the name of the tell partner or of the channel
	 * @param decorated
	 *            true if this should be shown as its own window
	 * @param tell
	 *            passed on to TellFrame
	 */
	public VampireTellFrame(Client master, String partner, boolean decorated,
			boolean tell) {
		// Passes false for decorated so that rebuild, not TellFrame, decides whether to show a
		// window. rebuild must run after super() because the color arrays are only initialized
		// once super returns.
		super(master, partner, false, tell);
		toolsPosition = TOOLBOX_EAST;
		rebuild(this.textArea, this.input, decorated);
	}
	
	public String getToolsPosition() {
		return toolsPosition;
	}
			
	/**
	 * During rebuild the panel already exists when loadProp calls this, so the toolbox refreshes
	 * at once.
	 */
	public void setToolsPosition(String toolsPosition) {
		this.toolsPosition =  toolsPosition;
		if (tellPanel != null)
			tellPanel.refreshToolBox();
	}							
	
	public Color getTabForeground() {
		return tabForeground;
	}
		
	/**
	 * Returns null for an out-of-range id. Stop 1 falls back to stop 0, which may itself be null.
	 */
	public Color getTabColor(int gradId) {
		if ((gradId >= tabColor.length) || (gradId < 0))
			return null;
		if (tabColor[gradId] == null)
			return tabColor[0];
		else
			return tabColor[gradId];
	}
		
	// Return the tab color
	public Color getTabSelectedColor(int gradId) {
		if ((gradId >= tabSelectedColor.length)  || (gradId < 0))
			return null;
		if (tabSelectedColor[gradId] == null)
			return tabSelectedColor[0];
		else
			return tabSelectedColor[gradId];
	}
		
	/**
	 * Build all the visual component of this object.
	 * @param decorated true if we create this object as a window, false for a tab.
	 */
	public void rebuild(BSWTextArea textArea, TextField input, boolean decorated) {
		// Detaches the old panel from the user list before it is replaced.
		if (tellPanel != null) {
			unload();
		}
		dispose();
		this.textArea = textArea;
		this.input = input;
		getContentPane().removeAll();

		tellPanel = new VampireTellPanel(this);
		// The random tab color is set before loadProp, so a configured tab_bgCol still overrides
		// it.
		if (Vampire.isRandomColorTab()) {
			tabColor[0] = VampireColorManager.getInstance().getNextTabColor();
			tabColor[1] = tabColor[0].darker();
		}
		// Keys are applied from generic to specific: first the bare key, then tell_/chan_/main_,
		// then one for this channel name. '=' in the name becomes '+' in the key; for example, a
		// name "a=b" reads "tell_a+b_" keys.
		loadProp(""); // for base
		if (isTell()) {
			loadProp("tell_");
			loadProp("tell_" + tellPanel.getChannelName().replace('=', '+') + "_");
		} else if (isChannel()) {
			loadProp("chan_");
			loadProp("chan_" + tellPanel.getChannelName().replace('=', '+') + "_");
		} else if (isMainChat()) {
			loadProp("main_");
		}
		// Captured after every loadProp call, so the defaults include configured colors and
		// images.
		defaultBackgroundEnd = getTextArea().getBackground();
		defaultBackgroundStart = getTextArea().getBackgroundStart();
		defaultBackgroundImage = getTextArea().getImage();
		defaultBackgroundMode = getTextArea().getImageMode();
		defaultForeground = getTextArea().getForeground();
		
		((VampireLocalCommand) master.localCmd).addUserListListener(tellPanel);

		// Only a decorated frame that is not collected becomes its own window.
		if (decorated && !collect) {
			order = -1;
			setLayout(new BorderLayout());
			tellPanel.setVisible(true);
			add(tellPanel);
			pack();
			show();
		}
		getTextArea().setLogInfo(Vampire.cfg.getBooleanParameter("timestampLog", 0, false), Vampire.cfg.getParameter("timestampLog", 1), Vampire.cfg.getParameter("folderLog"), Vampire.isAutoLog(), tellPanel.getChannelName());
		getTextArea().format();
	}
		
	/**
	 * Each key is read as base followed by the key name, and a missing key leaves the current
	 * value. If only one of foSize or foType is present, the other uses 12 or Helvetica. A
	 * non-numeric foSize throws NumberFormatException.
	 */
	public void loadProp(String base) {
		// Color
		int size = 12;
		String name = "Helvetica";
		if ((Vampire.cfg.getParameter(base + "inpbgCol") != null)) 
			input.setBackground(VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "inpbgCol")));
		if ((Vampire.cfg.getParameter(base + "inpfoCol") != null)) 
			input.setForeground(VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "inpfoCol")));
		
		if ((Vampire.cfg.getParameter(base + "bgCol") != null)) 
			getTextArea().setBackground(VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "bgCol")));
		if ((Vampire.cfg.getParameter(base + "bgCol_s") != null)) { 
			getTextArea().setBackgroundStart(VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "bgCol_s")));
		}
		if ((Vampire.cfg.getParameter(base + "foCol") != null)) 
			getTextArea().setForeground(VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "foCol")));
			
		if ((Vampire.cfg.getParameter(base + "foSize") != null)) 
			size = Integer.parseInt(Vampire.cfg.getParameter(base + "foSize"));
		if ((Vampire.cfg.getParameter(base + "foType") != null)) 
			name = Vampire.cfg.getParameter(base + "foType");
		if ((Vampire.cfg.getParameter(base + "foSize") != null) || (Vampire.cfg.getParameter(base + "foType") != null))
			getTextArea().setFont(new Font(name, Font.PLAIN, size));
		// Field 0 sets the foreground, field 1 the background, and field 2 holds style letters u,
		// b, i and s. Every flag is set explicitly, so "bi" turns bold and italic on and underline
		// and strike-through off.
		if ((Vampire.cfg.getParameter(base + "sysStyle") != null)) {
			SimpleAttributeSet attr = getTextArea().getSystemAttributeSet();
			String param = null;
			if (Vampire.cfg.getParameter(base + "sysStyle", 0) != null)
				StyleConstants.setForeground(attr, VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "sysStyle", 0)));
			if (Vampire.cfg.getParameter(base + "sysStyle", 1) != null)
				StyleConstants.setBackground(attr, VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "sysStyle",1)));
			param = Vampire.cfg.getParameter(base + "sysStyle", 2);
			if (param != null) {
				StyleConstants.setUnderline(attr, (param.indexOf("u") > -1));
				StyleConstants.setBold(attr, (param.indexOf("b") > -1));
				StyleConstants.setItalic(attr, (param.indexOf("i") > -1));
				StyleConstants.setStrikeThrough(attr, (param.indexOf("s") > -1));
			}
		}
		
		// Only applies when the sound manager is a VampireSound; ladeAU returns the id that is
		// stored.
		if ((Vampire.cfg.getParameter(base + "snd_txt") != null) && (master.snd instanceof VampireSound)) {
			soundId = ((VampireSound)master.snd).ladeAU(Vampire.cfg.getParameter(base + "snd_txt"));
		}
		if ((Vampire.cfg.getParameter(base + "tab_bgCol") != null)) {
			tabColor[0] = VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "tab_bgCol",0));
			tabColor[1] = VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "tab_bgCol",1));
		}
		if ((Vampire.cfg.getParameter(base + "tab_selCol") != null)) {
			tabSelectedColor[0] = VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "tab_selCol",0));
			tabSelectedColor[1] = VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "tab_selCol",1));
		}
		
		if ((Vampire.cfg.getParameter(base + "tab_fgCol") != null)) 
			tabForeground = VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "tab_fgCol"));
			
		// The list copies the text area colors. Selection colors are parsed as hexadecimal RGB,
		// for example "ff0000" gives red, instead of going through decodeColor.
		if (tellPanel.getList() != null) {
			tellPanel.getList().setBackground(getTextArea().getBackground());
			tellPanel.getList().setForeground(getTextArea().getForeground());
			String tmpColor;
			if ((Vampire.cfg.getParameter(base + "listSel_fgCol") != null)) {
				tmpColor = Vampire.cfg.getParameter(base + "listSel_fgCol");
				tellPanel.getList().setSelectionForeground(new Color(Integer.parseInt(tmpColor, 16)));
			}
	
			if ((Vampire.cfg.getParameter(base + "listSel_bgCol") != null)) {
				tmpColor = Vampire.cfg.getParameter(base + "listSel_bgCol");
				tellPanel.getList().setSelectionBackground(new Color(Integer.parseInt(tmpColor, 16)));
			}
		}
		
		if ((Vampire.cfg.getParameter(base + "toolsPosition") != null)) {
			setToolsPosition(Vampire.cfg.getParameter(base + "toolsPosition"));
		}
	
		// Field 0 is the gradient start, field 1 the end (defaulting to the start), field 2 an
		// image name and field 3 the image mode. If the image fails to load, the exception is
		// swallowed and the image is left unchanged.
		if ((Vampire.cfg.getParameter(base + "bgVamp") != null)) {
			java.awt.Color bgs = VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "bgVamp",0));
			java.awt.Color bge = VampireColorManager.decodeColor(Vampire.cfg.getParameter(base + "bgVamp",1));
			if (bge == null)
				bge = bgs;
			if (bgs != null) {
				getTextArea().setBackgroundStart(bgs);
				getTextArea().setBackground(bge);
			}
			String imgBg = Vampire.cfg.getParameter(base + "bgVamp",2);
			if (imgBg != null) {
				java.awt.Image currentImg = null;
				try {
					currentImg = Vampire.img.getImage(imgBg);
				}
				catch(Exception e) {
				}
				if (currentImg != null) {
					getTextArea().setBackgroundImage(currentImg,VampireTextArea.getImageModeCode(Vampire.cfg.getParameter(base + "bgVamp",3)));
				}
			}
		} 
	}
	
	public boolean isCollect() {
		return collect;
	}
	
	public void setCollect(boolean newCollect) {
		// Leaving collected mode puts the panel back into this frame and packs it without showing
		// it. Entering collected mode empties the content pane. Nothing changes when the flag is
		// unchanged.
		if (collect != newCollect) {
			if (!newCollect) {
				order = -1;
				setLayout(new BorderLayout());
				tellPanel.setVisible(true);
				add(tellPanel);
				pack();
			}
			else {
				getContentPane().removeAll();
			}
		}
		collect = newCollect;
	}	
		
	/**
	 * getTellPanel; 
	 * @return The Vampire Tell panel.
	 */
	public VampireTellPanel getTellPanel() {
		return tellPanel;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void unload() {
		((VampireLocalCommand) master.localCmd).removeUserListListener(tellPanel);	
	}

	/**
	 * Return true if this is a channel
	 * @return true if the partner name starts with "C #"
	 */ 
	public boolean isChannel() {
		// A teller starting with "C #" is a channel. isTell treats anything that is neither a
		// channel nor the main chat as a tell.
		return (this.teller.startsWith("C #"));
	}

	public boolean isMainChat() {
		if (Vampire.master.colFrame.isMainChat(this.teller)) {
			return true;
		}
		return false;
	}

	/**
	 * Return True if this is a Tell
	 * @return true if this is a Tell (not mainchat nor channel)
	 * @see #isChannel
	 * @see #isMainChat
	 */
	 
	public boolean isTell() {
		if ((isChannel()) || (isMainChat())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the main source Text area of this tell panel.
	 */
	public VampireTextArea getTextArea() {
		return (VampireTextArea) this.textArea;
	}

	public void writeLog(String filename) {
		// A null or empty filename falls back to the channel name.
		if ((filename == null) || (filename.equals(""))) {
			getTextArea().writeLog(tellPanel.getChannelName());
		}
		else
			getTextArea().writeLog(filename);
	}

	/**
	 * Write the log for this Tell panel.
	 */
	public void writeLog() {
		getTextArea().writeLog();
	}

	/**
	 * @see de.daltatra.client.TellFrame#setSound(boolean)
	 */

	public void setSound(boolean newSound) {
		super.setSound(newSound);
		// Notifies tell listeners with SOUND_ON or SOUND_OFF after the superclass has applied the
		// setting.
		if (newSound)
			getTellPanel().fireStateChange(VampireTellAdapter.SOUND_ON);
		else
			getTellPanel().fireStateChange(VampireTellAdapter.SOUND_OFF);
	}	
		
	/**
	 * Set a specific background for game related this tab.
	 * @param start start color, or null for the default colors
	 * @param end end color, or null for single color
	 * @param foreground null for the default color
	 * @param background image, or null for the default image
	 * @param imageMode
	 */
	public void setBackgroundImageGame(Color start, Color end, Color foreground, Image background, int imageMode) {
	
		// A null end gives a single-color background from start. A null start, foreground or image
		// restores the matching default captured in rebuild.
		if (end == null)
			end = start;
		if (start != null) {
			getTextArea().setBackgroundStart(start);
			getTextArea().setBackground(end);
		}
		else {
			getTextArea().setBackgroundStart(defaultBackgroundStart);
			getTextArea().setBackground(defaultBackgroundEnd);
		}
		if (foreground != null)
			getTextArea().setForeground(foreground);
		else
			getTextArea().setForeground(defaultForeground);
		if (background != null)
			getTextArea().setBackgroundImage(background, imageMode);
		else
			getTextArea().setBackgroundImage(defaultBackgroundImage, defaultBackgroundMode);
	}	
			
	public void sendAway(String partner, String cmd) {
		// These commands go to runModCommand with this panel and are never passed to
		// TellFrame.sendAway.
		if ((cmd.startsWith("/mod_")) || (cmd.startsWith("/mod-"))) {
			((VampireLocalCommand) Vampire.master.localCmd).runModCommand(cmd, getTellPanel());
		}
		else
			super.sendAway(partner, cmd);
	}
}
