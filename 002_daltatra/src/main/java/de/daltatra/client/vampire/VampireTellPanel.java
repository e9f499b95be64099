/*
 * Builds and drives the Swing panel for one chat window: a scrolling text area, an input row, and,
 * for channels and the main room, a sorted user list beside it. The panel also carries a button
 * toolbox and an optional quick-button row, both built from numbered configuration keys. It
 * supplies right-click menus for the text and the list, extended by configuration-defined entries.
 * Chosen entries are routed to local or master commands with the user or channel name filled in.
 * The owning VampireTellFrame supplies the text area, input field, name and kind of window, so it
 * must be set before any building step runs.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.IconBar;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class VampireTellPanel extends JPanel implements VampireUsersListener {

    private static final long serialVersionUID = -7996624326751446213L;

    /**
     * User list, created in the constructor for every kind of window but only placed on screen for
     * channels and the main room.
     */
    private JList list;
    public JList getList() {
        return list;
    }
	private VampireUserListRenderer listRenderer;
	private VampireUserListModel listModel;
    
    private VampireTellFrame tell;
    private JPanel tools;
    private VampireButton jSmileyButton;
    /**
     * Registered VampireTellAdapter objects, notified in registration order by fireStateChange.
     */
    private ArrayList listeners;
    private JPanel quickToolBox;
    private JPanel panelInput;
    /**
     * Whether the quick toolbox is currently attached to panelInput; showToolBox acts only when
     * this differs from the requested state.
     */
    private boolean quickBoxViewState = false;
    /**
     * Buttons of the main toolbox by slot index, sized on the first addToolBox call and reused on
     * later calls so a position change moves the same buttons.
     */
    private VampireActionButton[] buttonsPools;

    public VampireTellPanel(VampireTellFrame vtf) {
		super(Vampire.master.fac.newLayoutSwing());
		listeners = new ArrayList();
		// Set before addQuickToolBox and addToolBox run, because both read the window kind through
		// tell.
		tell = vtf;
		// Every add below relies on this BorderLayout and its named regions.
		setLayout (new BorderLayout());

		JPanel contenerPanel= new JPanel(new BorderLayout());
		add (contenerPanel, BorderLayout.CENTER);

		JPanel panelChat= new JPanel(new BorderLayout());
		contenerPanel.add (panelChat, BorderLayout.CENTER);
		
		JScrollPane fl=new JScrollPane(vtf.getTextArea());
		fl.setPreferredSize(new Dimension(200,80));
		panelChat.add(fl,BorderLayout.CENTER);
		

		panelInput= new JPanel(new BorderLayout());
		panelChat.add (panelInput, BorderLayout.SOUTH);
		// Only builds the quick buttons; they stay hidden until showToolBox(true) puts them north
		// of the input.
		addQuickToolBox(panelInput);
		panelInput.add (tell.input, BorderLayout.CENTER);
		if (Vampire.smileyEnable()) {
			jSmileyButton = new VampireButton();
			jSmileyButton.setStyle(VampireButton.ROUNDED);
			jSmileyButton.setIcon(Vampire.img.getIcon("smiley"));
			jSmileyButton.setPreferredSize(new Dimension(38, 22));
			jSmileyButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent event) 
					{
						JPopupMenu menuSmiley = new JPopupMenu();
						VampireEmoteChoose choose = new VampireEmoteChoose(tell.input, menuSmiley);
						menuSmiley.add(choose);
						// A negative y offset of the chooser's height opens the popup above the
						// button instead of over the input row.
						menuSmiley.show(jSmileyButton, 0, 0-choose.getPopupHeight());
					}
				}
			);
			panelInput.add(jSmileyButton, BorderLayout.EAST);
		}
			
		tell.getTextArea().addMouseListener(new MouseListener() {public void mousePressed(MouseEvent e){} // Right-Click auf Region
			public void mouseReleased(MouseEvent e){ 
			            if ( e.getButton() == MouseEvent.BUTTON3 ) 
			              createContextMenuChan().show(tell.getTextArea(), e.getX(), e.getY()); 
			}
			public void mouseClicked(MouseEvent e){}
			public void mouseEntered(MouseEvent e){} 
			public void mouseExited(MouseEvent e){} 
			} );
		
		listModel = new VampireUserListModel(1); 
		listRenderer = new VampireUserListRenderer(); 
		list = new JList(listModel); 
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 

		if (vtf.isChannel() || vtf.isMainChat()) {
			list.setCellRenderer(listRenderer); 
			list.setAutoscrolls(true); 
			JScrollPane f1=new JScrollPane(list);
			f1.setPreferredSize(new Dimension(120,80));
			contenerPanel.add (f1, BorderLayout.EAST);
		
		
			// The list handlers read getSelectedValue, so the right-button press below first moves
			// the selection to the row under the pointer.
			list.addMouseListener(new MouseListener() {
				public void mousePressed(MouseEvent e){
		            if ( e.getButton() == MouseEvent.BUTTON3 ) {
		              	// Linksklick simulieren, damit der Eintrag unter der Maus ausgewählt wird
		              	try{            
		               	  // The Robot clicks the left button at the current pointer position, so
		               	  // the row under the cursor is selected before mouseReleased reads it. If
		               	  // a Robot cannot be created the selection is left unchanged.
		               	  Robot robot = new Robot(); 
		               	  robot.mousePress( InputEvent.BUTTON1_MASK );
		               	  robot.mouseRelease( InputEvent.BUTTON1_MASK );
		              	}catch (AWTException ex)            	
		            	{ 
		            	}

		            }            	
		        	
		        }
				public void mouseReleased(MouseEvent e){ 
			            if ( e.getButton() == MouseEvent.BUTTON3 ) {
			            	VampireUser user = (VampireUser) list.getSelectedValue();
			            	if (user != null)
			            		createContextMenuUser(user).show(list, e.getX(), e.getY());
			            	
			            }
				}
				public void mouseClicked(MouseEvent e){
					// A double click opens a private chat with the selected user by name.
					if (e.getClickCount() == 2) {
						VampireUser user = (VampireUser) list.getSelectedValue();
						if (user != null) {					
							Vampire.master.colFrame.goChat(user.getName());
						}
					}
				}
			    public void mouseEntered(MouseEvent e){} 
			    public void mouseExited(MouseEvent e){} 
			} );
		
		}
		// The toolbox region comes from the frame, as "North", "East" or "West".
		addToolBox(tell.getToolsPosition());
    }

    /**
     * Takes the full size of the parent's bounds, so the panel fills whatever container holds it;
     * with no parent the normal layout size is used.
     */
    public Dimension getPreferredSize()
    {
        if (getParent() != null) 
        {
            Rectangle rectangle = getParent().getBounds();
            return new Dimension(rectangle.width, rectangle.height);
        }
        else 
        {
            return super.getPreferredSize();
        }
    }

    public void addItemStateListener(VampireTellAdapter listener) {
        listeners.add(listener);
    }

    public void removeItemStateListener(VampireTellAdapter listener) {
        listeners.remove(listener);
    }

    /**
     * Passes this panel and the event code to each listener, in the order they were added.
     */
    public void fireStateChange(int event) {
		for (int i = 0; i < listeners.size(); i++)
		{
			((VampireTellAdapter) listeners.get(i)).itemStateChanged(this, event);
		}
    }

    public TextField getInput() {
		return tell.input;    
    }

    /**
     * Strips a leading "C #" so that, for example, a teller of "C #lobby" gives "lobby"; any other
     * teller is returned unchanged.
     */
    public String getChannelName()
    {
    	if (tell.teller.startsWith("C #"))
    		return tell.teller.substring(3);
    	else
    		return tell.teller;
    }

    /**
     * Scrolls the text to its end and refreshes the list before focus is moved on to the input
     * field, which is where typing lands.
     */
    public void requestFocus()
    {
        super.requestFocus();
        tell.getTextArea().validate();
        tell.getTextArea().scrollToEnd(true);
    	updateList();
        tell.input.requestFocus();
    }
    
    public VampireTextArea getTextArea() {
    	return tell.getTextArea();
    }
    

    /* Sorted Add; User-Objects */ 
    public void addUser(VampireUser user) {
		// Names are unique in the list: a user whose name is already present is ignored, and then
		// no NEW_USER event fires.
		if (!listModel.containsByName(user.getName())) {  
			listModel.addElement(user); 
			listModel.sort();
			updateList();
			fireStateChange(VampireTellAdapter.NEW_USER);
		}
    }

    /* MultiAdd */
    public void initUsers(VampireUser list[]) {
    	// Replaces the whole list without the duplicate check or the NEW_USER event that addUser
    	// performs.
    	listModel.clear(); 
    	for(int i=0;i<list.length;i++)
    		listModel.addElement(list[i]);
    	listModel.sort();
    	updateList();

    }
    
    /* Ruft die Update-Runniable auf, also Nur Update-Arbeit */
    public void updateList() {

    	// updateUI must run on the Swing event thread, so calls from other threads are queued with
    	// invokeLater.
    	if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						list.updateUI();
					}
				});
		else list.updateUI();
    	
    }

    public void removeUser(String name) {
		VampireUser user = listModel.getElementByName(name);
		// An unknown name leaves the list untouched.
		if (user != null) {
			listModel.removeElement(user);
			updateList();
		}
    }

    public int getUsersCount()
    {
		if (listModel == null)
		{
			return 0;
		}
		else
		{
			return listModel.getSize();
		}
    }

	/**
	 * The fixed Info, Hook and Whereis prefixes and the Colorize command are handled first. Any
	 * other action command is used as a configuration key whose value holds one or more local
	 * commands split on '|', each run in turn for userName.
	 */
	public void menuUserSelection(ActionEvent e, String userName) 
	{
		if (e.getActionCommand().startsWith("Info ")) {
		  Vampire.master.executeCommand("*/info " + userName);
		  Vampire.master.executeCommand("ToolOpenUserInfoTool");
		} else if (e.getActionCommand().startsWith("Hook ")) {
		  Vampire.master.executeCommand("*/hook " + userName);
		} else if (e.getActionCommand().startsWith("Whereis ")) {
		  Vampire.master.executeCommand("*/whereis " + userName);
		} else if (e.getActionCommand().startsWith("Colorize")) {
		  VampireColorManager.getInstance().showColorChooser(list.getParent(), userName);
		} else {
			String command = Vampire.cfg.getParameter(e.getActionCommand());
			if (command != null) {
				String[] commands = command.split("\\|");
				for (int i=0;i<commands.length;i++) {
					((VampireLocalCommand)Vampire.master.localCmd).executeCommand(commands[i], userName, this,true);
				}
			}
		}
	}

	public JPopupMenu createContextMenuUser(final VampireUser user)
	{
		JPopupMenu pop = new JPopupMenu();
		ActionListener lis = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Commands get the user's getPName value, while the menu labels below use getName.
				menuUserSelection( e, user.getPName() );
			}
		};
		
		pop = new JPopupMenu("Users");
		JMenuItem menun=new JMenuItem(user.getName());
		// The first item shows the user's name, in their assigned colour if any; its fixed action
		// command opens the colour chooser.
		menun.setActionCommand("Colorize");
		menun.setFont( IconBar.menuFont );
		Color userColor = VampireColorManager.getInstance().getUserColor(user.getName());
		if (userColor != null)
			menun.setForeground(userColor);
		menun.addActionListener(lis);
		pop.add(menun); 
		// The tell-window entries are tried only when no user entries were added, and the built-in
		// Info, Hook and Whereis items appear only when neither set added anything.
		if (!addCustomMenu(pop, lis, "ContextMenuUserMod", user.getName()) && !addCustomMenu(pop, lis, "ContextMenuTellMod", user.getName())) {
			pop.addSeparator();
			menun=new JMenuItem("Info " + user.getName());
			menun.setFont( IconBar.menuFont );
			menun.addActionListener(lis);
			pop.add(menun);
			menun=new JMenuItem("Hook " + user.getName());
			menun.setFont( IconBar.menuFont );
			menun.addActionListener(lis);
			pop.add(menun);
			menun=new JMenuItem("Whereis " + user.getName());
			menun.setFont( IconBar.menuFont );
			menun.addActionListener(lis);
			pop.add(menun);
		}
		return pop;
	}

    public JPopupMenu createContextMenuChan() {
		JPopupMenu pop = new JPopupMenu("Chan");

		ActionListener lis = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	            menuChanSelection( e );
	        }
		};

		JMenuItem menun;
		// The first item depends on the collect state of the window and is left out for the main
		// room.
		if (!isMainChat()) {
			if (tell.isCollect()) {
				menun=new JMenuItem(Vampire.str.tpm[0]);
				menun.setFont( IconBar.menuFont );
				menun.addActionListener(lis);
				pop.add(menun);
			}
			else {
				menun=new JMenuItem(Vampire.str.tpm[1]);
				menun.setFont( IconBar.menuFont );
				menun.addActionListener(lis);
				pop.add(menun); 
			}
		}
			menun=new JMenuItem(Vampire.str.tpm[6]);
			menun.setFont( IconBar.menuFont );
			menun.addActionListener(lis);
			pop.add(menun);
			pop.addSeparator();
			menun=new JMenuItem(Vampire.str.tpm[2]);
			menun.setFont( IconBar.menuFont );
			// Copy is enabled only when a non-empty text range is selected and the clipboard can
			// be reached.
			if (tell.getTextArea().getSelectionEnd() - tell.getTextArea().getSelectionStart() > 0 && tell.getTextArea().canAccessClipboard())
				menun.setEnabled(true);
			else
				menun.setEnabled(false);
			menun.addActionListener(lis);
			pop.add(menun);
			menun=new JMenuItem(Vampire.str.tpm[3]);
			menun.setFont( IconBar.menuFont );
			menun.addActionListener(lis);
			pop.add(menun);
			
			if (isMainChat()) {
				addCustomMenu(pop, lis, "ContextMenuRoomMod", getChannelName());
			}
			else if (isChannel()){
				addCustomMenu(pop, lis, "ContextMenuChanMod", getChannelName());
			} else if (isTell()) {
				// In a private tell the name is the partner, so these entries go through
				// menuUserSelection like the user-list menu does.
				ActionListener lisUser = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						menuUserSelection( e, getChannelName() );
					}
				};
				if (!addCustomMenu(pop, lisUser, "ContextMenuTellMod", getChannelName())) {
					menun=new JMenuItem("Info " + getChannelName());
					menun.setFont( IconBar.menuFont );
					menun.addActionListener(lisUser);
					pop.add(menun);
					menun=new JMenuItem("Hook " + getChannelName());
					menun.setFont( IconBar.menuFont );
					menun.addActionListener(lisUser);
					pop.add(menun);
					menun=new JMenuItem("Whereis " + getChannelName());
					menun.setFont( IconBar.menuFont );
					menun.addActionListener(lisUser);
					pop.add(menun);
				}
			}

			
		// The last two entries are left out for the main room.
		if (!isMainChat()) {
			pop.addSeparator();
			menun=new JMenuItem(Vampire.str.tpm[4]);
			menun.setFont( IconBar.menuFont );
			menun.addActionListener(lis);
			pop.add(menun);
			menun=new JMenuItem(Vampire.str.tpm[5]);
			menun.setFont( IconBar.menuFont );
			menun.addActionListener(lis);
			pop.add(menun);
		}
		return pop;
    }
    /**
     * A configured command for the action command wins and returns early; only when none exists
     * are the fixed menu strings compared.
     */
    public void menuChanSelection(ActionEvent e) {
		
		String command = Vampire.cfg.getParameter(e.getActionCommand());
		if (command != null) {
			String[] commands = command.split("\\|");
			for (int i=0;i<commands.length;i++) {
				((VampireLocalCommand)Vampire.master.localCmd).executeCommand(commands[i], getChannelName(), this,true);
			}
			return;
		}
	
		if (e.getActionCommand().equals(Vampire.str.tpm[0]) && !isMainChat()) {		
			Vampire.master.colFrame.removeCol(tell.teller);
		} else if (e.getActionCommand().equals(Vampire.str.tpm[1]) && !isMainChat()) {
			Vampire.master.colFrame.addCol(tell.teller);
		} else if (e.getActionCommand().equals(Vampire.str.tpm[4]) && !isMainChat()) {
			Vampire.master.colFrame.closing(tell.teller);
		} else if (e.getActionCommand().equals(Vampire.str.tpm[6])) {
			// Cycles the toolbox position: North goes to West, East goes to North, and any other
			// value, West included, goes to East, giving North, West, East, North.
			if (tell.getToolsPosition().equals("North")) {
				tell.setToolsPosition("West");
			} else if (tell.getToolsPosition().equals("East")) {
				tell.setToolsPosition("North");
			} else {
				tell.setToolsPosition("East");
			}
		}
		else if (e.getActionCommand().equals(Vampire.str.tpm[2])) {
			tell.getTextArea().copy();
		}
		else if (e.getActionCommand().equals(Vampire.str.tpm[3])) {
  			tell.getTextArea().requestFocus();
  			tell.getTextArea().selectAll();
		}
		else if (e.getActionCommand().equals(Vampire.str.tpm[5]) && !isMainChat()) {
			// In a channel a leave command is sent to the server; other windows are closed
			// locally.
			if (isChannel()) {
				Vampire.master.executeCommand("*/leave " + getChannelName() + " close");
			} else {
				Vampire.master.colFrame.closing(tell.teller);
			}
		}

    } 
   
    /**
     * Renames the existing user object in place and re-sorts; an unknown old name is ignored.
     */
    public void changeUserName(String oldName, String newName) {
		VampireUser user = listModel.getElementByName(oldName);
		if (user != null) {
			user.setName(newName);
			listModel.sort();
			updateList();
		}
	}

	public void clearUsers()
	{
		listModel.clear();
		updateList();
	}

	/**
	 * Does nothing until the toolbox has been built once by the constructor.
	 */
	public void refreshToolBox() {
		if (tools != null) {
			addToolBox(tell.getToolsPosition());
			validate();
		}
	}
	
    private void addToolBox(String position) {
		if (tools != null) remove(tools);

		// Defaults to 2 columns of 6 buttons; a ButtonCols or ButtonRows value that is not a
		// number keeps the default.
		int gridWidth = 2;
		int gridHeight = 6;
		String value = Vampire.cfg.getParameter ("ButtonCols");
		if (value != null) {
			try{gridWidth = Integer.parseInt (value);} catch (NumberFormatException e) {}
		}
		value = Vampire.cfg.getParameter ("ButtonRows");
		if (value != null) {
			try{gridHeight = Integer.parseInt (value);} catch (NumberFormatException e) {}
		}
		
		String paramName = "TellButton-";
		if (isChannel()) paramName = "ChannelButton-";
		if (isMainChat()) paramName = "RoomButton-";
		String paramAltName = "TellButtonAlt-";
		if (isChannel()) paramAltName = "ChannelButtonAlt-";
		if (isMainChat()) paramAltName = "RoomButtonAlt-";
		tools = new JPanel();

		FlowLayout flLayout = new FlowLayout();
		flLayout.setHgap(1);
		flLayout.setVgap(1);
		flLayout.setAlignment(FlowLayout.LEFT);
		tools.setLayout(flLayout);

		// Along the top the grid is flattened into one row: 2 columns by 6 rows becomes 12 columns
		// by 1 row, so the slot count stays 12.
		if (position.equals("North")) {
			gridWidth = gridHeight*gridWidth;
			gridHeight = 1;
		}

		int col;
		int row;
		int idx=0;
		String val;
		boolean found = false;
		
		boolean alreadyLoad = false;
		// The pool is sized only on the first call; later calls reuse the existing buttons slot by
		// slot.
		if (buttonsPools == null) 
			buttonsPools = new VampireActionButton[gridHeight*gridWidth];
		else 
			alreadyLoad = true;
		

		boolean loadByProp = false;
		for (col = 0;col < gridWidth; col++) {
			Container comp = Vampire.master.fac.newPanelSwing();
			comp.setLayout(new GridLayout(gridHeight, 1));
			found = false;
			for (row = 0;row < gridHeight; row++) {				
				// On reuse, found is set for every slot, empty or not, so every column panel is
				// added and the fallback below is skipped.
				if (alreadyLoad) {					
					if (buttonsPools[idx]!=null) {
						buttonsPools[idx].updateSoundIcon();
						comp.add(buttonsPools[idx]);
					}
					found = true;
				} 
				else {
					// Keys are numbered from 1 down each column: with 6 rows, column 1 row 0 reads
					// key suffix 7.
					val = Vampire.cfg.getParameter(paramName + (col*gridHeight + (row+1)));
					if (val != null && val.length()!=0) {
						try {
							String vals[] = val.split("\\|");
							String valsAlt[] = null;
							String altVal = Vampire.cfg.getParameter(paramAltName + (col*gridHeight + (row+1)));
							
							
							if ((altVal != null && altVal.length()!=0)) {
								valsAlt = altVal.split("\\|");
							}
							VampireActionButton butt = new VampireActionButton(vals, valsAlt, this);
							buttonsPools[idx]=butt;
							comp.add(butt);
							found = true;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				idx++;
			}
			if (found) {
				tools.add(comp);
				loadByProp = true;
			}
		}
		// When no configured key produced a button, the buttons come from Vampire.str.tp, one per
		// slot up to that array's length.
		if (!loadByProp) {
			idx = 0;
			for (col = 0;col < gridWidth; col++) {
				Container comp = Vampire.master.fac.newPanelSwing();
				comp.setLayout(new GridLayout(gridHeight, 1));
				found = false;
				for (row = 0;row < gridHeight; row++) {				
					if (Vampire.str.tp.length>idx)
					{
						VampireActionButton butt = new VampireActionButton(Vampire.str.tp[idx], null, this);
						buttonsPools[idx]=butt;
						comp.add(butt);
						found = true;
					}
					idx++;
				}
				if (found) {
					tools.add(comp);
				}
			}
		}
		// The position string is used directly as the BorderLayout region name.
		this.add(position, tools);
    }

	public String getSelectedUserName() {
		// In a tell the partner is the answer; otherwise the selected user, and with no selection
		// the channel name.
		if (isTell()) return getChannelName(); 
		try {
			VampireUser user = (VampireUser) list.getSelectedValue();
			if (user != null) return user.getName();
		} catch (Exception e) { }
		return getChannelName();
	}

	public boolean isChannel() {
		return tell.isChannel();
	}
	public boolean isMainChat() {
		return tell.isMainChat();
	}
	public boolean isTell() {
		return tell.isTell();
	}

   
	/**
	 * Builds menu entries from context-menu configuration lines whose key starts with menuKey and
	 * contains '-', and returns true if any line matched. The rest of the key after menuKey has
	 * '_' turned into spaces, is split on '-', and every '$' becomes varName. All tokens but the
	 * last form nested submenus, and the last is an item or a "*Separator*". For example
	 * "ContextMenuUserMod-Tools-Greet_$" with varName "nick" gives submenu "Tools" holding item
	 * "Greet nick".
	 */
	public boolean addCustomMenu(JPopupMenu pop,ActionListener lis, String menuKey, String varName) {
		JMenu submenu;
		JMenu pare = null;
		int i;
		int anz;
		StringTokenizer base;
		JMenuItem menun;
		String dat[];
		boolean first = true;

		String log;
		Hashtable menus = new Hashtable();
		Enumeration e = Vampire.cfg.getPropContextMenuMod().elements();
		
		while (e.hasMoreElements()) {
			String m = (String)e.nextElement();
			// Entries are "key=value" strings; only the key part before the first '=' is used, and
			// lines without '=' are skipped.
			if (m.indexOf('=')<0) continue;
			m = m.substring(0, m.indexOf('=')).trim();
			
			if (m.startsWith(menuKey)) {
				if (m.indexOf('-')<0) continue;
				if (first) {
					// A single separator divides the matched entries from the items already in the
					// menu.
					pop.addSeparator();
					}
				base = new StringTokenizer(m.substring(menuKey.length()).replace('_', ' '), "-");
				anz = base.countTokens();
				dat = new String[anz];
				for (i=0;i<anz;i++) {
					dat[i] = base.nextToken().replaceAll("\\$", java.util.regex.Matcher.quoteReplacement(varName));
				}
				pare = null;
				log = "";
				for (i=0;i<anz-1;i++) {
					log = log + dat[i];
					// Submenus are cached by their concatenated path, so entries sharing a prefix
					// land in the same submenu.
					if (!menus.containsKey(log)) {
						submenu = new JMenu();
						submenu.setActionCommand(m);
						submenu.setText(dat[i]);
						submenu.setFont( IconBar.menuFont );
						menus.put(log, submenu);
					} else {
						submenu=(JMenu) menus.get(log);
					}
					if (i==0) pop.add(submenu);
					else pare.add(submenu);
					pare = submenu;
				}
				menun=new JMenuItem();
				// The full configuration key becomes the action command, which menuUserSelection
				// and menuChanSelection look up again to find the commands to run.
				menun.setActionCommand(m);
				menun.setText(dat[anz-1]);
				menun.setFont( IconBar.menuFont );
				menun.addActionListener(lis);
				if (pare != null) {
					if (dat[anz-1].equalsIgnoreCase("*Separator*"))
						pare.addSeparator();
					else
						pare.add(menun);
				} else {
					if (dat[anz-1].equalsIgnoreCase("*Separator*"))
						pop.addSeparator();
					else
						pop.add(menun);
				}
				first = false;
			}
		}
		return !first;
	}

	/**
	 * Reads quick-button keys numbered from 1 until the first missing or empty one. Each button
	 * also gets an optional alternate definition from the matching Alt key.
	 */
	private void addQuickToolBox(JPanel panelInput) {
		if (quickToolBox != null) {
			remove(quickToolBox);
		}

		String paramName = "TellQuickButton-";
		if (isChannel()) paramName = "ChannelQuickButton-";
		if (isMainChat()) paramName = "RoomQuickButton-";
		String paramAltName = "TellQuickButtonAlt-";
		if (isChannel()) paramAltName = "ChannelQuickButtonAlt-";
		if (isMainChat()) paramAltName = "RoomQuickButtonAlt-";
		Border border = BorderFactory.createEmptyBorder(2, 3, 2, 3);
		quickToolBox = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		int i = 1;
		String val;
		int style;
		int nbButton = 0;
		boolean stop = false;
		while (!stop) {
			val = Vampire.cfg.getParameter(paramName + i);
			if (val == null || val.equals("")) {
				stop = true;
			}
			else {
				// The counter is advanced before the look-ahead, so the current button's Alt key
				// uses i - 1. With keys 1 to 3 set, the buttons get ROUNDED_LEFT, NO_ROUNDED and
				// ROUNDED_RIGHT; a lone button gets ROUNDED.
				i++;
				style = VampireButton.NO_ROUNDED;
				String valNext = Vampire.cfg.getParameter(paramName + i);
				if (valNext == null || valNext.equals("")) {
					if (i == 2)
						style = VampireButton.ROUNDED;
					else
						style = VampireButton.ROUNDED_RIGHT;
					stop = true;
				}
				else {
					if (i == 2)
						style = VampireButton.ROUNDED_LEFT;
					else
						style = VampireButton.NO_ROUNDED;
				}
				String[] vals = val.split("\\|");
				
				
				String valAlt = Vampire.cfg.getParameter(paramAltName + (i - 1));
				String[] valsAlt = null;
				if ((valAlt != null) && !valAlt.equals("")) {
					valsAlt = valAlt.split("\\|");
				}
				
				
				VampireActionButton butt = new VampireActionButton(style, vals, valsAlt, this);
				
				butt.setBorder(border);
				butt.setHeight(25);
				quickToolBox.add(butt);
				nbButton++;
			}
		}

		if (nbButton > 0) {
			// Resizing can rewrap the flow layout onto more rows, so the height is checked again
			// on each resize.
			quickToolBox.addComponentListener(new ComponentListener() {
				public void componentHidden(ComponentEvent event) {}
				public void componentMoved(ComponentEvent event) {}
				public void componentResized(ComponentEvent event) {validateToolBox();}
				public void componentShown(ComponentEvent event) {}
			});
		}
		else quickToolBox = null;
	}

	public void showToolBox(boolean view) {
		if ((quickToolBox != null) && (quickBoxViewState != view)) {
			quickBoxViewState = view;
			if (view) {
				panelInput.add(quickToolBox, BorderLayout.NORTH);
			}
			else {
				panelInput.remove(quickToolBox);
			}
			validateToolBox();
		}
	}
	
	/**
	 * Requires at least one button, which holds wherever it is called from here. The height is
	 * fitted to the bottom edge of the last button whenever that button is cut off or space is
	 * left below it, so every wrapped row shows.
	 */
	public void validateToolBox() {
		Component cmp = quickToolBox.getComponent(quickToolBox.getComponentCount()-1);
		if (quickToolBox.getHeight() <= cmp.getLocation().y || quickToolBox.getHeight() > (cmp.getLocation().y + cmp.getHeight())) {
			Dimension dim = new Dimension(quickToolBox.getWidth(), (cmp.getLocation().y + cmp.getHeight()));
			quickToolBox.setPreferredSize(dim);
			quickToolBox.setSize(dim);
		}
		this.validate();
	}
	
	
	
	public VampireTellFrame getTell() {
		return tell;
	}

}
