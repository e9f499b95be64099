/*
 * Shows a game table in a floating client tool: the game name and picture, the player seats with
 * per-seat join buttons, the game options, a pending join vote, experience boxes and a game-yell
 * field. Server data comes in through getDataThreadSave. Type 10003 carries the table state, read
 * in a fixed order from dat.v. Type 10004 carries option help texts. Both store values in fields
 * and end in updateLayout, which works out every visibility and enabled state from those fields.
 * User clicks and popup menu picks become slash commands sent with master.sendString; localInit
 * and buildGUI must run before any update, since every other method reads localStrings and
 * mainItems.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.IconBar;
import de.daltatra.client.QuickStartFrame;
import de.daltatra.client.tools.items.ToolArrowButton;
import de.daltatra.client.tools.items.ToolImageButton;
import de.daltatra.client.tools.items.ToolTitledPanel;
import de.daltatra.client.tools.items.ToolUIDefaults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class UserGameTool extends LocalTool implements ToolGame, ActionListener
{
private static final long serialVersionUID = -946662603505257989L;
/**
 * Slots in mainItems, which buildGUI sizes to 27, one past the highest index here (26).
 */
static final int I_GAME_LBL = 0;
static final int I_GAME_TXT = 1;
static final int I_NUM_PLAYER_LBL = 2;
static final int I_NUM_PLAYER_TXT = 3;
static final int I_PLAYER_TTP = 4;
static final int I_OPTIONS_TTP = 5;
static final int I_GAMEYELL_TTP = 6;
static final int I_ACTION_TXT = 7;
static final int I_NOGAME_TXT = 8;
static final int I_JOIN_BTN = 9;
static final int I_START_BTN = 10;
static final int I_RESET_BTN = 11;
static final int I_YES_BTN = 12;
static final int I_NO_BTN = 13;
static final int I_OK_BTN = 14;
static final int I_GAMEYELL_EDIT = 15;
static final int I_AUTOJOIN_CB = 16;
static final int I_GAME_IMG = 17;
static final int I_EXP_TTP = 18;
static final int I_EXP1_CB = 19;
static final int I_EXP2_CB = 20;
static final int I_EXP3_CB = 21;
static final int I_EXP4_CB = 22;
static final int I_EXP5_CB = 23;
static final int I_RESIZE_BTN = 24;
/**
 * Despite its name, this slot holds the panel with the join, start and reset buttons.
 */
static final int I_ACTION1_LBL = 25;
static final int I_ACTION2_TTP = 26;
MediaTracker mediaTracker;
String[] localStrings;
String[] mnu;
// minimum players in the upper 16 bits, maximum in the low byte
int playerMinMax = 0;
String gameName = "";
int countPlayer = 0;
int countOptionen = 0;
/**
 * Raw action string from the server: "not running" sets noGame, and a leading '+' or '-' is
 * followed by a one-digit seat number and a name.
 */
String aktion = "";
Image pin;
boolean noGame = true;
/**
 * One-based seat that the pending action refers to, or -1 when there is none.
 */
int aktionNr = -1;
int aktionTyp = 0; // 1=gruen, 2=rot
JComponent[] mainItems;
Icon[] mnuPics = new Icon[3];
/**
 * playerItems and playerJoinItems run in parallel, index i being seat i + 1; optionItems rows are
 * reused across updates rather than rebuilt.
 */
Vector playerItems, playerJoinItems, optionItems;
/**
 * Maps a game name to String[][] help rows of {option name, text}, filled by 10004 replies.
 */
Hashtable optionHelp;
/**
 * Static cache of game pictures keyed by game name; only successful loads are stored, so a missing
 * picture is looked up again on each update.
 */
public static Hashtable gameImages;
/**
 * Zero-based seat of the local user, -1 when not seated; it is compared as myPlace + 1 against the
 * one-based aktionNr.
 */
int myPlace = -1;
boolean specialStart = false;
boolean runningGame = false;
boolean reseted = false;
boolean optionsEnabled = false;
Rectangle playerRect = new Rectangle(), optionRect = new Rectangle(), aktionRect = new Rectangle(),
		expRect = new Rectangle(), gameyellRect = new Rectangle();
/**
 * Index 0 to 4 of the ticked experience box, or -1 for none.
 */
int expSel = 2;
boolean expVisible = false;
Dimension size;

@Override
public void construct(Client master)
{
	// The collections are created here rather than in localInit; reassigning the static gameImages
	// drops pictures cached by any earlier instance.
	super.construct(master);
	setStartLocation(4, 205);
	playerItems = new Vector();
	playerJoinItems = new Vector();
	optionItems = new Vector();
	optionHelp = new Hashtable();
	gameImages = new Hashtable();
}

@Override
protected boolean localInit()
{
	// Loads 23 "a" strings and 3 "m" strings; updateGUI, getDataThreadSave and getBubbleInfo index
	// into them by fixed position.
	localStrings = getStringsLocal("a", 23);
	mnu = getStringsLocal("m", 3);
	mnuPics[0] = new ImageIcon(getImage("icon_join_game.gif"));
	mnuPics[1] = new ImageIcon(getImage("icon_start_game.gif"));
	mnuPics[2] = new ImageIcon(getImage("icon_reset_game.gif"));
	mediaTracker = new MediaTracker(master);
	pin = getImage("pin.png");
	mediaTracker.addImage(pin, 0);
	toolImg = getImageLocal("who_t5.gif");
	mediaTracker.addImage(toolImg, 0);
	toolIconImg = getImageLocal("who_i5.gif");
	mediaTracker.addImage(toolIconImg, 0);
	// Blocks until the pin and tool images are fully loaded, so OptionCheckbox painting and the
	// tool frame never draw half-loaded images; an interrupt is swallowed and init still reports
	// success.
	try
	{
		mediaTracker.waitForAll();
	}
	catch (Exception e)
	{
	}
	// Removing the images afterwards leaves the tracker holding nothing once loading is done.
	mediaTracker.removeImage(pin, 0);
	mediaTracker.removeImage(toolImg, 0);
	mediaTracker.removeImage(toolIconImg, 0);
	return true;
}

/**
 * Puts the localized texts on components built by buildGUI, so it must run after buildGUI; indices
 * 1, 15 and 16 are absent here because getDataThreadSave uses them.
 */
public void updateGUI()
{
	((JLabel) mainItems[I_GAME_LBL]).setText(localStrings[2]);
	((JLabel) mainItems[I_NUM_PLAYER_LBL]).setText(localStrings[3]);
	((ToolTitledPanel) mainItems[I_PLAYER_TTP]).setTitle(localStrings[5]);
	((ToolTitledPanel) mainItems[I_OPTIONS_TTP]).setTitle(localStrings[6]);
	((ToolTitledPanel) mainItems[I_GAMEYELL_TTP]).setTitle(localStrings[13]);
	((JLabel) mainItems[I_NOGAME_TXT]).setText(localStrings[4]);
	((JButton) mainItems[I_JOIN_BTN]).setText(localStrings[7]);
	((JButton) mainItems[I_START_BTN]).setText(localStrings[8]);
	((JButton) mainItems[I_RESET_BTN]).setText(localStrings[9]);
	((JButton) mainItems[I_YES_BTN]).setText(localStrings[10]);
	((JButton) mainItems[I_NO_BTN]).setText(localStrings[11]);
	((JButton) mainItems[I_OK_BTN]).setText(localStrings[12]);
	((JCheckBox) mainItems[I_AUTOJOIN_CB]).setText(localStrings[14]);
	((ToolTitledPanel) mainItems[I_EXP_TTP]).setTitle(localStrings[22]);
	((JCheckBox) mainItems[I_EXP1_CB]).setText(localStrings[17]);
	((JCheckBox) mainItems[I_EXP2_CB]).setText(localStrings[18]);
	((JCheckBox) mainItems[I_EXP3_CB]).setText(localStrings[19]);
	((JCheckBox) mainItems[I_EXP4_CB]).setText(localStrings[20]);
	((JCheckBox) mainItems[I_EXP5_CB]).setText(localStrings[21]);
	setText(localStrings[0]);
}

public void buildGUI()
{
	removeAll();
	// Rebuilding replaces every main component, so references into the old mainItems become stale.
	mainItems = new JComponent[27];
	setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0);
	// The top panel and the no-game label share grid row 0; setActive keeps only one of them
	// visible at a time.
	add(buildTop(), gbc);
	mainItems[I_NOGAME_TXT] = master.fac.newToolLabel();
	((JLabel) mainItems[I_NOGAME_TXT]).setHorizontalAlignment(SwingConstants.CENTER);
	add(mainItems[I_NOGAME_TXT], gbc);
	gbc.gridy++;
	add(buildMiddle(), gbc);
	gbc.gridy++;
	add(buildBottom(), gbc);
}

protected JPanel buildTop()
{
	JPanel p = master.fac.newToolPanel(new GridBagLayout());
	// The picture spans two rows in column 0, the labels fill columns 1 and 2, and the arrow
	// button in column 3 gets weightx 100 so it takes the spare width and sits at the right edge.
	GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0);
	mainItems[I_GAME_IMG] = new ToolImageButton(null);
	mainItems[I_GAME_IMG].setPreferredSize(new Dimension(80, 51));
	// The "action" client property is what actionPerformed dispatches on.
	mainItems[I_GAME_IMG].putClientProperty("action", "showGameInfo");
	((JButton) mainItems[I_GAME_IMG]).addActionListener(this);
	p.add(mainItems[I_GAME_IMG], gbc);
	gbc.gridx = 1;
	gbc.gridheight = 1;
	gbc.anchor = GridBagConstraints.SOUTHWEST;
	mainItems[I_GAME_LBL] = master.fac.newToolLabel();
	p.add(mainItems[I_GAME_LBL], gbc);
	gbc.gridx = 2;
	mainItems[I_GAME_TXT] = master.fac.newToolLabel();
	p.add(mainItems[I_GAME_TXT], gbc);
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	mainItems[I_NUM_PLAYER_LBL] = master.fac.newToolLabel();
	p.add(mainItems[I_NUM_PLAYER_LBL], gbc);
	gbc.gridx = 2;
	mainItems[I_NUM_PLAYER_TXT] = master.fac.newToolLabel();
	p.add(mainItems[I_NUM_PLAYER_TXT], gbc);
	gbc.gridx = 3;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.SOUTHEAST;
	gbc.weightx = 100;
	mainItems[I_RESIZE_BTN] = new ToolArrowButton(SwingConstants.EAST);
	mainItems[I_RESIZE_BTN].setPreferredSize(new Dimension(20, 20));
	mainItems[I_RESIZE_BTN].putClientProperty("action", "expChange");
	((JButton) mainItems[I_RESIZE_BTN]).addActionListener(this);
	p.add(mainItems[I_RESIZE_BTN], gbc);
	return p;
}

protected JPanel buildMiddle()
{
	// Row 0 holds the players, options and experience panels, row 1 the join/start/reset panel,
	// and row 2 the vote panel; updateLayout toggles rows 1 and 2.
	JPanel p = master.fac.newToolPanel(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0);
	mainItems[I_PLAYER_TTP] = new ToolTitledPanel("");
	mainItems[I_PLAYER_TTP].setMinimumSize(new Dimension(120, 30));
	mainItems[I_PLAYER_TTP].setLayout(new GridBagLayout());
	p.add(mainItems[I_PLAYER_TTP], gbc);
	gbc.gridx = 1;
	mainItems[I_OPTIONS_TTP] = new ToolTitledPanel("");
	mainItems[I_OPTIONS_TTP].setMinimumSize(new Dimension(120, 30));
	mainItems[I_OPTIONS_TTP].setLayout(new GridBagLayout());
	p.add(mainItems[I_OPTIONS_TTP], gbc);
	gbc.gridx = 2;
	mainItems[I_EXP_TTP] = new ToolTitledPanel("");
	mainItems[I_EXP_TTP].setVisible(expVisible);
	mainItems[I_EXP_TTP].setLayout(new GridBagLayout());
	GridBagConstraints gbc2 = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0);
	// The five boxes get actions "exp0" to "exp4"; actionPerformed parses the digit into expSel.
	for (int i = 0; i < 5; i++)
	{
		int j = I_EXP1_CB + i;
		mainItems[j] = master.fac.newToolCheckBox();
		mainItems[I_EXP_TTP].add(mainItems[j], gbc2);
		mainItems[j].putClientProperty("action", new StringBuffer("exp").append(i).toString());
		((JCheckBox) mainItems[j]).addActionListener(this);
		gbc2.gridy++;
	}
	p.add(mainItems[I_EXP_TTP], gbc);
	mainItems[I_ACTION1_LBL] = master.fac.newToolPanel(new GridBagLayout());
	gbc.gridx = 0;
	gbc.ipadx = 10;
	gbc.ipady = 0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.CENTER;
	mainItems[I_JOIN_BTN] = master.fac.newToolButton();
	mainItems[I_JOIN_BTN].putClientProperty("action", "/join");
	((JButton) mainItems[I_JOIN_BTN]).addActionListener(this);
	mainItems[I_ACTION1_LBL].add(mainItems[I_JOIN_BTN], gbc);
	gbc.gridx = 1;
	mainItems[I_START_BTN] = master.fac.newToolButton();
	mainItems[I_START_BTN].putClientProperty("action", "/start");
	((JButton) mainItems[I_START_BTN]).addActionListener(this);
	mainItems[I_ACTION1_LBL].add(mainItems[I_START_BTN], gbc);
	gbc.gridx = 2;
	mainItems[I_RESET_BTN] = master.fac.newToolButton();
	mainItems[I_RESET_BTN].putClientProperty("action", "/reset");
	((JButton) mainItems[I_RESET_BTN]).addActionListener(this);
	mainItems[I_ACTION1_LBL].add(mainItems[I_RESET_BTN], gbc);
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.ipadx = 0;
	gbc.ipady = 0;
	p.add(mainItems[I_ACTION1_LBL], gbc);
	mainItems[I_ACTION2_TTP] = new ToolTitledPanel("");
	mainItems[I_ACTION2_TTP].setLayout(new GridBagLayout());
	// gridx is still 0 and gridwidth still 2, so the action text spans both vote buttons.
	gbc.gridy = 0;
	mainItems[I_ACTION_TXT] = master.fac.newToolLabel();
	mainItems[I_ACTION2_TTP].add(mainItems[I_ACTION_TXT], gbc);
	gbc.gridy = 1;
	gbc.gridwidth = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.ipadx = 10;
	gbc.ipady = 0;
	mainItems[I_YES_BTN] = master.fac.newToolButton();
	// Actions starting with "/" are sent to the server verbatim by actionPerformed.
	mainItems[I_YES_BTN].putClientProperty("action", "/accept");
	mainItems[I_YES_BTN].setBackground(Color.green);
	((JButton) mainItems[I_YES_BTN]).addActionListener(this);
	mainItems[I_ACTION2_TTP].add(mainItems[I_YES_BTN], gbc);
	gbc.gridx = 1;
	mainItems[I_NO_BTN] = master.fac.newToolButton();
	mainItems[I_NO_BTN].putClientProperty("action", "/refuse");
	mainItems[I_NO_BTN].setBackground(Color.red);
	((JButton) mainItems[I_NO_BTN]).addActionListener(this);
	mainItems[I_ACTION2_TTP].add(mainItems[I_NO_BTN], gbc);
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.gridwidth = 2;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.ipadx = 0;
	gbc.ipady = 0;
	p.add(mainItems[I_ACTION2_TTP], gbc);
	return p;
}

protected JPanel buildBottom()
{
	// Row 0: Gameyell, Row 1: offen, ok
	mainItems[I_GAMEYELL_TTP] = new ToolTitledPanel("");
	((ToolTitledPanel) mainItems[I_GAMEYELL_TTP]).setLayout(new GridBagLayout());
	// The text field spans both columns; the autojoin box and the ok button share the row below.
	GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0);
	mainItems[I_GAMEYELL_EDIT] = master.fac.newToolTextField();
	((ToolTitledPanel) mainItems[I_GAMEYELL_TTP]).add(mainItems[I_GAMEYELL_EDIT], gbc);
	gbc.gridwidth = 1;
	gbc.gridy = 1;
	gbc.fill = GridBagConstraints.NONE;
	mainItems[I_AUTOJOIN_CB] = master.fac.newToolCheckBox();
	((JCheckBox) mainItems[I_AUTOJOIN_CB]).setSelected(true);
	((ToolTitledPanel) mainItems[I_GAMEYELL_TTP]).add(mainItems[I_AUTOJOIN_CB], gbc);
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.SOUTHEAST;
	gbc.ipadx = 10;
	gbc.ipady = 0;
	mainItems[I_OK_BTN] = master.fac.newToolButton();
	mainItems[I_OK_BTN].putClientProperty("action", "sendGameyell");
	((JButton) mainItems[I_OK_BTN]).addActionListener(this);
	((ToolTitledPanel) mainItems[I_GAMEYELL_TTP]).add(mainItems[I_OK_BTN], gbc);
	return (ToolTitledPanel)mainItems[I_GAMEYELL_TTP];
}

@Override
public void menuSelected(String id)
{
	if (id.startsWith("*O*"))
		master.sendString("/option " + id.substring(3));
	if (id.startsWith("*C*"))
		master.sendString(id.substring(3));
}

@Override
public boolean hasMenu()
{
	return true;
}

@Override
public JPopupMenu setMenu(JPopupMenu men)
{
	// Without a game the menu is returned untouched; otherwise the three commands come first, then
	// a separator, then one entry per active option row.
	if (countPlayer == 0 && playerMinMax == 0)
		return men;
	JMenuItem jt = IconBar.createMenuItem(this, "*C*/join", mnu[0]);
	jt.setIcon(mnuPics[0]);
	men.add(jt);
	jt = IconBar.createMenuItem(this, "*C*/start", mnu[1]);
	jt.setIcon(mnuPics[1]);
	men.add(jt);
	jt = IconBar.createMenuItem(this, "*C*/reset", mnu[2]);
	jt.setIcon(mnuPics[2]);
	men.add(jt);
	men.addSeparator();
	for (int i = 0; i < countOptionen; i++)
		getOptionItem(i).setMenu(men);
	return men;
}

public void getDataThreadSave(int typ, Data dat)
{
	// In a 10003 message dat.v holds, in order, subtype 1, minmax, name, player count, the names,
	// action, String[] options, myPlace, specialStart, runningGame, reseted and optionsEnabled;
	// each c++ read must match that order.
	switch (typ)
	{
		case 10003:
			int i = ((Integer) dat.v.elementAt(0)).intValue();
			switch (i)
			{
				case 0:
					// kein Spiel
					playerMinMax = 0;
					gameName = localStrings[1];
					countPlayer = 0;
					optionsEnabled = true;
					setActive(false);
					updateLayout();
					return;
				case 1:
					// Spiel wird gezeigt
					int c = 1;
					playerMinMax = ((Integer) dat.v.elementAt(c++)).intValue();
					((JLabel) mainItems[I_NUM_PLAYER_TXT]).setText(new StringBuffer(String.valueOf(playerMinMax >> 16))
					        .append("-").append(playerMinMax & 255).toString());
					gameName = (String) dat.v.elementAt(c++);
					// Whenever "Board" occurs anywhere in the name, the last five characters are
					// cut, so "ChessBoard" becomes "Chess".
					if (gameName.indexOf("Board") > -1)
						gameName = gameName.substring(0, gameName.length() - 5);
					((JLabel) mainItems[I_GAME_TXT]).setText(gameName);
					if (!gameImages.containsKey(gameName))
					{
						Image img = getImage2("manPics/spiele", gameName + ".jpg");
						if (img != null)
							gameImages.put(gameName, img);
					}
					((ToolImageButton) mainItems[I_GAME_IMG]).setImage((Image) gameImages.get(gameName));
					countPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
					for (int j = 0; j < countPlayer; j++)
					{
						String mitSpieler = (String) dat.v.elementAt(c++);
						JLabel pI = getPlayerItem(j);
						// Labels read seat digit, space, name; an empty name leaves the
						// two-character text that updateLayout treats as a free seat, and other
						// methods strip the prefix with substring(2).
						pI.setText(new StringBuffer(String.valueOf(j + 1)).append(" ").append(mitSpieler).toString());
					}
					aktion = (String) dat.v.elementAt(c++);
					noGame = aktion.equals("not running");
					aktionNr = -1;
					// For example "+3Name" gives aktionNr 3, aktionTyp 1 and text "Name"; only the
					// single character after the sign is read as the seat.
					if (aktion.startsWith("+") || aktion.startsWith("-"))
					{
						aktionNr = Integer.parseInt(new StringBuffer().append(aktion.charAt(1)).toString());
						if (aktion.startsWith("+"))
							aktionTyp = 1;
						if (aktion.startsWith("-"))
							aktionTyp = 2;
						String aktionText = aktion.substring(2);
						if (aktionTyp == 1)
						{
							// Template 15 takes the name for §1 and the seat for §2;
							// quoteReplacement keeps '$' or '\' in names literal.
							aktionText = localStrings[15].replaceFirst("§1", Matcher.quoteReplacement(aktionText));
							aktionText = aktionText.replaceFirst("§2", new StringBuffer().append(aktionNr).toString());
						}
						else if (aktionTyp == 2)
							aktionText = localStrings[16].replaceFirst("§1", Matcher.quoteReplacement(getPlayerItem(aktionNr - 1).getText()
							        .substring(2)));
						((JLabel) mainItems[I_ACTION_TXT]).setText(aktionText);
					}
					// Option strings have the form "mode|name|params"; an exp option marks its
					// selected parameter with '*'.
					String[] optionenr = (String[]) dat.v.elementAt(c++);
					countOptionen = 0;
					for (int o = 0; o < optionenr.length; o++)
					{
						if (optionenr[o].indexOf("|exp|") > -1 && optionenr[o].indexOf((int) '*') > -1)
						{
							// With mode bit 2 set, the digit right after '*' becomes expSel, so
							// "2|exp|0,1,*2,3,4" gives 2; otherwise every experience box is
							// cleared.
							int mode = Integer.parseInt(optionenr[o].substring(0, optionenr[o].indexOf('|')));
							if ((mode & 2) == 2)
							{
								expSel = Integer.parseInt(optionenr[o].substring(optionenr[o].indexOf('*') + 1,
								        optionenr[o].indexOf('*') + 2));
							}
							else
								expSel = -1;
							setExperience();
						}
						// A hidden option (mode bit 4) returns false and does not advance
						// countOptionen, so the next string overwrites the same row: ["4|x",
						// "0|y"] leaves "y" in row 0 and a count of 1.
						if (getOptionItem(countOptionen).setOption(optionenr[o]))
							countOptionen++;
					}
					int cnt = countOptionen;
					// Leftover rows from an earlier game are hidden by feeding them mode "4".
					while (cnt < optionItems.size())
						getOptionItem(cnt++).setOption("4");
					setActive(true);
					myPlace = ((Integer) dat.v.elementAt(c++)).intValue();
					specialStart = ((Boolean) dat.v.elementAt(c++)).booleanValue();
					runningGame = ((Boolean) dat.v.elementAt(c++)).booleanValue();
					reseted = ((Boolean) dat.v.elementAt(c++)).booleanValue();
					optionsEnabled = ((Boolean) dat.v.elementAt(c++)).booleanValue();
					// With no help yet for this game, a 20001 request is sent and tooltips wait
					// for the 10004 reply, which calls setToolTips itself.
					if (!optionHelp.containsKey(gameName))
					{
						dat = master.makeData(20001);
						dat.v.addElement("UserGameTool");
						dat.v.addElement(gameName);
						master.sendDataObject(dat);
						updateLayout();
						return;
					}
					setToolTips();
					updateLayout();
					return;
			}
			break;
		case 10004:
			// The value must be a String[][], as setToolTips casts it.
			optionHelp.put(dat.v.elementAt(0), dat.v.elementAt(1));
			setToolTips();
			break;
	}
	updateLayout();
}

@Override
public Dimension getPreferredSize()
{
	Dimension pref = super.getPreferredSize();
	// Keeps the tool at least 150 pixels wide, even when empty.
	if (pref.width < 150)
		pref.width = 150;
	return pref;
}

public void updateLayout()
{
	// Counts the seats shown without a join button, that is seats taken; the start and join rules
	// below compare this count with the player limits.
	int istPlayer = 0;
	for (int i = 0; i < playerItems.size(); i++)
	{
		if (i < countPlayer)
		{
			JLabel l = getPlayerItem(i);
			JButton b = getPlayerJoinItem(i);
			// a label holding only "n ", or "n " and the join candidate, marks a free seat
			boolean showButton = l.getText().length() == 2 || aktionNr == i + 1 && aktionTyp == 1
			        && l.getText().substring(2).equals(aktion.substring(2));
			// For a pending join, the free seat's label is green and has the candidate's name
			// added; the second clause of showButton then still treats that seat as free on later
			// passes.
			if (aktionNr == i + 1)
			{
				if (aktionTyp == 1)
				{
					l.setForeground(Color.green);
					if (l.getText().length() == 2)
						l.setText(l.getText() + aktion.substring(2));
				}
				else if (aktionTyp == 2)
				{
					l.setForeground(Color.red);
				}
			}
			else
				l.setForeground(ToolUIDefaults.toolForegroundEnabled);
			l.setVisible(true);
			if (showButton)
				b.setVisible(aktionNr != i + 1);
			else
			{
				istPlayer++;
				b.setVisible(false);
			}
			// Seat join buttons work only with no vote pending, the local user unseated, and
			// runningGame set.
			b.setEnabled(aktionNr < 0 && myPlace == -1 && runningGame);
		}
		else
		{
			getPlayerItem(i).setVisible(false);
			getPlayerJoinItem(i).setVisible(false);
		}
	}
	if (noGame)
	{
		// && binds tighter than ||, so join is enabled either when neither running nor reset, or
		// when unseated, not running and below the maximum.
		mainItems[I_JOIN_BTN].setEnabled(!runningGame && !reseted || myPlace == -1
		        && istPlayer < (playerMinMax & 255)
		        && !runningGame);
		// For example with limits 2-6 and three seats taken, start needs optionsEnabled, reseted,
		// not running, and either a seat or specialStart.
		mainItems[I_START_BTN].setEnabled(optionsEnabled && !runningGame && reseted
		        && (myPlace > -1 || specialStart)
		        && istPlayer >= playerMinMax >> 16
		        && istPlayer <= (playerMinMax & 255));
		mainItems[I_RESET_BTN].setEnabled(optionsEnabled);
	}
	mainItems[I_ACTION1_LBL].setVisible(noGame);
	if (aktionNr > 0)
	{
		// Vote buttons are open to seated users other than the candidate; myPlace + 1 converts the
		// zero-based seat to aktionNr's one-based form.
		mainItems[I_YES_BTN].setEnabled(myPlace > -1 && myPlace + 1 != aktionNr);
		mainItems[I_NO_BTN].setEnabled(myPlace > -1 && myPlace + 1 != aktionNr);
	}
	mainItems[I_ACTION2_TTP].setVisible(aktionNr > 0);
	// Resizing to the preferred size shrinks or grows the tool after rows appear or disappear.
	setSize(getPreferredSize());
}

@Override
public void setActive(boolean active)
{
	super.setActive(active);
	for (int i = 0; i < getComponentCount(); i++)
	{
		Component c = getComponent(i);
		// The no-game label is shown exactly when the tool is inactive, and every other direct
		// child the other way round.
		c.setVisible(c == mainItems[I_NOGAME_TXT] ? !active : active);
	}
}

protected void setToolTips()
{
	// Rows are matched to help entries by the checkbox label text; a row with no match gets null,
	// which clears its tooltip.
	String[][] help = (String[][])optionHelp.get(gameName);
	for (int i = 0; i < countOptionen; i++)
	{
		String[] singleHelp = null;
		UserGameTool.OptionCheckbox option = getOptionItem(i);
		if (help != null)
		{
			for (int j = 0; j < help.length; j++)
			{
				if (option.isOption(help[j][0]))
				{
					singleHelp = help[j];
					break;
				}
			}
		}
		option.setToolTip(singleHelp);
	}
}

private void setExperience()
{
	// expSel -1 clears all five boxes.
	for (int i = 0; i < 5; i++)
		((JCheckBox) mainItems[I_EXP1_CB + i]).setSelected(expSel == i);
}

@Override
public void mousePressed(MouseEvent e)
{
	if (e.getSource() instanceof JLabel)
	{
		JLabel l = (JLabel) e.getSource();
		for (int i = 0; i < countPlayer; i++)
		{
			if (getPlayerItem(i) == l)
			{
				// Strips the "n " prefix; names of three characters or fewer send no "/info"
				// request.
				String name = l.getText().substring(2);
				if (name.length() > 3)
					master.sendString(new StringBuffer("/info ").append(name).toString());
				break;
			}
		}
	}
	super.mousePressed(e);
}

@Override
public String getBubbleInfo()
{
	String ret = null;
	// Builds, for example, game label + name + "|" + player label + "2-6|", then one "n name|" per
	// seat; it returns null with no game and no players.
	if (countPlayer != 0 || playerMinMax != 0)
		ret = new StringBuffer(String.valueOf(localStrings[2])).append(gameName).append("|")
		        .append(localStrings[3]).append(playerMinMax >> 16).append("-").append(playerMinMax & 255)
		        .append("|").toString();
	for (int i = 0; i < countPlayer; i++)
		ret = String.valueOf(ret) + getPlayerItem(i).getText() + "|";
	return ret;
}

JLabel getPlayerItem(int player)
{
	// Rows are created only on demand; each new label and join button go into one FlowLayout panel
	// placed at grid row player, and getPlayerJoinItem fetches the button as component 1 of the
	// label's parent.
	if (player >= playerItems.size())
	{
		JPanel p = master.fac.newToolPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		while (playerItems.size() <= player)
		{
			JLabel l = master.fac.newToolLabel();
			l.setVisible(false);
			l.putClientProperty("action", "showInfo");
			l.addMouseListener(this);
			playerItems.add(l);
			p.add(l);
			JButton b = master.fac.newToolButton();
			b.setText(localStrings[7]);
			// The one-based seat in "/join n" is sent verbatim when the button is clicked.
			b.putClientProperty("action", new StringBuffer("/join ").append(player + 1).toString());
			b.setVisible(false);
			b.addActionListener(this);
			playerJoinItems.add(b);
			p.add(b);
			mainItems[I_PLAYER_TTP].add(p, new GridBagConstraints(1, player, 1, 1, 1, 1,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
		}
	}
	return (JLabel)playerItems.elementAt(player);
}

OptionCheckbox getOptionItem(int option)
{
	// Grows the option rows up to the requested index and places each new row at grid row option
	// in the options panel.
	if (option >= optionItems.size())
	{
		while (optionItems.size() <= option)
		{
			UserGameTool.OptionCheckbox o = new OptionCheckbox(this);
			mainItems[I_OPTIONS_TTP].add(o, new GridBagConstraints(0, option, 1, 1, 1, 1,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));
			optionItems.add(o);
		}
	}
	return (UserGameTool.OptionCheckbox)optionItems.elementAt(option);
}

JButton getPlayerJoinItem(int player)
{
	JLabel l = getPlayerItem(player);
	return (JButton)l.getParent().getComponent(1);
}

@Override
public void actionPerformed(ActionEvent e)
{
	if (e.getSource() instanceof JComponent)
	{
		JComponent c = (JComponent) e.getSource();
		String action = (String) c.getClientProperty("action");
		if (action == null)
			return;
		// The order of tests matters: "expChange" also starts with "exp", so it must be caught
		// before the "exp" branch, where parseInt("Change") would throw.
		if (action.startsWith("/"))
		{
			master.sendString(action);
		}
		else if (action.equals("showGameInfo"))
			new QuickStartFrame(master, gameName.toLowerCase());
		else if (action.endsWith("expChange"))
		{
			expVisible = !expVisible;
			((ToolArrowButton) mainItems[I_RESIZE_BTN])
			        .setOrientation(expVisible ? SwingConstants.WEST : SwingConstants.EAST);
			mainItems[I_EXP_TTP].setVisible(expVisible);
			setSize(getPreferredSize());
		}
		else if (action.equals("sendGameyell"))
		{
			// With autojoin unticked a '-' is put in front, so "chess" is sent as "/gameyell
			// -chess"; ticked it is sent as "/gameyell chess".
			String text = ((JTextField) mainItems[I_GAMEYELL_EDIT]).getText().trim();
			boolean autojoin = ((JCheckBox) mainItems[I_AUTOJOIN_CB]).isSelected();
			if (text.startsWith("-") && !autojoin)
				autojoin = false;
			master.sendString(new StringBuffer("/gameyell ").append(autojoin ? "" : "-").append(text).toString());
		}
		else if (action.startsWith("exp"))
		{
			// Choosing a different box sends "/option exp old" (if old was set) and then "/option
			// exp new"; clicking the ticked box sends a single "/option exp n"; the local ticks
			// are reset by setExperience when the next exp option arrives.
			int oldExp = expSel;
			expSel = Integer.parseInt(action.substring(3));
			if (oldExp != expSel)
			{
				if (oldExp != -1)
					master.sendString(new StringBuffer("/option exp ").append(oldExp).toString());
				master.sendString(new StringBuffer("/option exp ").append(expSel).toString());
			}
			else if (expSel > -1)
				master.sendString(new StringBuffer("/option exp ").append(oldExp).toString());
		}
	}
}

/**
 * One option row: a checkbox named after the option, plus a combo box when the option has
 * parameters; settingOption mutes the action events fired by programmatic changes.
 */
static class OptionCheckbox extends JPanel implements ActionListener
{
private static final long serialVersionUID = 8659051941646020134L;
JCheckBox cb;
JComboBox combo;
boolean settingOption;
final UserGameTool owner;

public OptionCheckbox(UserGameTool tool)
{
	owner = tool;
	settingOption = false;
	setOpaque(false);
	cb = tool.master.fac.newToolCheckBox();
	cb.addActionListener(this);
	add(cb);
}

public boolean setOption(String option)
{
	settingOption = true;
	int sel = 0;
	StringTokenizer st = new StringTokenizer(option, "|");
	// Mode bits: 4 hides the row and returns false, 1 hides the controls (paintComponent then
	// draws them with a pin), 2 ticks the box; for example "2|Speed|slow,*fast" ticks it and
	// selects "fast".
	int mode = Integer.parseInt(st.nextToken());
	if ((mode & 4) == 4)
	{
		setVisible(false);
		return false;
	}
	setVisible(true);
	cb.setText(st.nextToken());
	cb.setVisible((mode & 1) == 0);
	if (st.hasMoreTokens())
	{
		// Parameter vorhanden
		StringTokenizer st2 = new StringTokenizer(st.nextToken(), ",");
		String[] params = new String[st2.countTokens()];
		DefaultComboBoxModel m = new DefaultComboBoxModel();
		for (int u = 0; u < params.length; u++)
		{
			String uw = st2.nextToken();
			if (uw.startsWith("*"))
			{
				sel = u;
				uw = uw.substring(1);
			}
			if (m.getSize() > u && !m.getElementAt(u).equals(uw))
				m.removeElementAt(u);
			m.insertElementAt(uw, u);
		}
		// The combo is created once and then reused; an option without parameters removes it.
		if (combo == null)
		{
			combo = owner.master.fac.newToolComboBox();
			add(combo);
		}
		combo.setModel(m);
		combo.setSelectedIndex(sel);
		combo.setVisible((mode & 1) == 0);
	}
	else if (combo != null)
	{
		remove(combo);
		combo = null;
	}
	// A ticked option locks its parameter choice by disabling the combo.
	cb.setSelected((mode & 2) == 2);
	if (combo != null)
	{
		combo.setEnabled(!cb.isSelected());
	}
	settingOption = false;
	return true;
}

public boolean isOption(String option)
{
	// Compares with the label text, which is the option name set by setOption.
	return cb.getText().equals(option);
}

public void setMenu(JPopupMenu men)
{
	// For combo options, a submenu gets one check item per parameter with the selected one on; ids
	// "*O*name param" go through owner.menuSelected to become "/option name param".
	boolean on = cb.isSelected();
	if (combo != null)
	{
		JMenu mi = new JMenu(cb.getText());
		mi.setFont(IconBar.menuFont);
		for (int j = 0; j < combo.getItemCount(); j++)
		{
			on = combo.getSelectedIndex() == j;
			String param = (String) combo.getItemAt(j);
			mi.add(IconBar.createCheckboxMenuItem(owner, new StringBuffer("*O*").append(cb.getText()).append(" ")
			        .append(param).toString(), param, on));
		}
		men.add(mi);
	}
	else
		men.add(IconBar.createCheckboxMenuItem(owner, new StringBuffer("*O*").append(cb.getText()).toString(),
		        cb.getText(), on));
}

public void setToolTip(String[] tt)
{
	// tt is {name, text}; leading dashes are stripped from the shared help array in place, so "- -
	// text" becomes "text".
	String tip = null;
	if (tt != null)
	{
		// Einschübe entfernen
		while (tt[1].startsWith("-") && tt[1].length() > 1)
			tt[1] = tt[1].substring(1).trim();
		tip = new StringBuffer("<html><body><div align=\"center\"><b>").append(tt[0]).append("</b><hr>")
		        .append(tt[1].trim()).append("</div></body></html>").toString();
	}
	setToolTipText(tip);
	cb.setToolTipText(tip);
	if (combo != null)
		combo.setToolTipText(tip);
}

@Override
public Dimension getPreferredSize()
{
	Dimension dim;
	// Width is the checkbox plus a 4-pixel gap plus the combo plus insets; height is the taller of
	// the two.
	Dimension pref = cb.getPreferredSize();
	if (combo != null)
	{
		dim = combo.getPreferredSize();
		pref.width += dim.width + 4;
		pref.height = Math.max(pref.height, dim.height);
	}
	Insets in = getInsets();
	pref.width += in.left + in.right;
	pref.height += in.top + in.bottom;
	return pref;
}

@Override
public void doLayout()
{
	Dimension d;
	// Lays out by hand: the checkbox at the left, centred vertically, and the combo filling the
	// width left after a 4-pixel gap, with heights trimmed by 2 and 1 pixels.
	Dimension s = getSize();
	Insets in = getInsets();
	s.width -= in.left + in.right;
	s.height -= in.top + in.bottom;
	int x = in.left, y = in.top;
	d = cb.getPreferredSize();
	cb.setBounds(x, Math.max(y, y + (s.height - d.height) / 2), Math.min(s.width, d.width), Math.min(s.height - 2,
	        d.height - 2));
	x += Math.min(cb.getWidth() + 4, s.width);
	if (combo != null)
	{
		d = combo.getPreferredSize();
		combo.setBounds(x, Math.max(y, y + (s.height - d.height) / 2), Math.max(0, s.width - x), Math.min(
		        s.height - 1, d.height - 1));
	}
}

@Override
public void paintComponent(Graphics g)
{
	// Hidden controls of a fixed option are painted directly onto the panel with the pin at (4,0),
	// so they still show; each translate is undone so later drawing keeps panel coordinates.
	if (!cb.isVisible())
	{
		g.translate(cb.getX(), cb.getY());
		cb.paint(g);
		g.drawImage(owner.pin, 4, 0, null);
		g.translate(-cb.getX(), -cb.getY());
		if (combo != null)
		{
			g.translate(combo.getX(), combo.getY());
			combo.paint(g);
			g.translate(-combo.getX(), -combo.getY());
		}
	}
	// The panel is not opaque, so the super call does not paint over what was drawn above.
	super.paintComponent(g);
}

public void actionPerformed(ActionEvent e)
{
	// Ignores events raised while setOption or the revert below changes the controls.
	if (settingOption)
		return;
	if (e.getSource() == cb)
	{
		// keep the local state until the server confirms the option
		settingOption = true;
		// Undoes the click's tick; the change appears only when the server sends the option back
		// through setOption.
		cb.setSelected(!cb.isSelected());
		settingOption = false;
		String text = cb.getText();
		if (combo != null)
			text = String.valueOf(text) + " " + (String) combo.getSelectedItem();
		// Sends, for example, "/option Speed fast" for a combo option, or "/option Name" for a
		// plain one.
		owner.master.sendString(new StringBuffer("/option ").append(text).toString());
	}
}
}
}
