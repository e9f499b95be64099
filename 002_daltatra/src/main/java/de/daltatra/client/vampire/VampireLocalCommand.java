/*
 * Intercepts the client's incoming and outgoing protocol Data in sendDebug. It matches incoming
 * lines against named phrases to keep channel user lists, the main chat user list and watch
 * listeners current, and rewrites or hides some messages before passing them to the superclass.
 * Channel lists are filled in two ways: a /chwho sent through /gtell opens an empty Vector in
 * tempUsersInChannel, which who lines fill until the CHCOUNT line delivers it, while
 * askRefreshChannel queues a channel name that the next ChannelTool message consumes in order.
 * Room changes choose a chat background per game, built from configuration once and then cached in
 * imageGamePool. Local commands beginning /mod_ or /mod-, and toolbar commands with $
 * placeholders, are run by runModCommand and executeCommand against a tell panel.
 */
package de.daltatra.client.vampire;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;
import de.daltatra.client.LocalCommand;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;

public class VampireLocalCommand 
extends LocalCommand {
	/**
	 * Receives the main chat's user list; holds at most one listener, replaced by each main-chat
	 * registration and set to null when that kind of listener is removed.
	 */
	private VampireUsersListener userRoomListener;
	private Vector watchListener;
	/**
	 * Channel list listeners keyed by getChannelName; registering a second listener for the same
	 * name replaces the first.
	 */
	private Hashtable userChannelListListeners;
	/**
	 * FIFO of channel names awaiting a ChannelTool reply, filled by askRefreshChannel and consumed
	 * one per reply.
	 */
	private Vector refreshChannel;
	/**
	 * Per-channel Vector of users gathered from who lines between a /chwho request and the CHCOUNT
	 * line; a channel with no entry here does not collect who lines.
	 */
	private Hashtable tempUsersInChannel;
	/**
	 * Set when a watch listener accepted user info, so that the following Tools message is
	 * replaced too; it is cleared after one use.
	 */
	private boolean ignoreNextRefresh = false;

	private String imgSound;
	
	/**
	 * Game whose background is shown, also used for $game in executeCommand; empty at start and
	 * after a parent city of "Hauptstadt".
	 */
	private String currentGame ="";
	
	/**
	 * Maps a game name to its GameBackgroundProperty, so configuration and images are read once
	 * per game.
	 */
	private Hashtable imageGamePool;
	
	/**
	 * Runs the superclass check first, then tracks the sound icon from the trimmed,
	 * case-insensitive text "/sound on" or "/sound off" without changing the result; /mod commands
	 * are run here and reported as handled.
	 */
	public synchronized boolean IsForMe(String s) {
	    boolean res = super.IsForMe(s);
	    if (s.trim().equalsIgnoreCase("/sound off"))
	      setSoundIcon("imgSoundOff");
	    else if (s.trim().equalsIgnoreCase("/sound on"))
	      setSoundIcon("imgSoundOn");
	    // Any exception while running a mod command, such as a failed cast of the collection
	    // frame, is swallowed, and res keeps the superclass value.
	    try {
	      if (s.startsWith("/mod_") || s.startsWith("/mod-")) {
	        runModCommand(s, ((VampireCollectionPanel)(Vampire.master.colFrame)).getColMaster().getTellPanel());
	        res = true;
	        }
	      }
	    catch (Exception eM) {}
	
	    return res;
	  	}

	public VampireLocalCommand(Client c) {
		super(c);
		userRoomListener = null;
		watchListener = new Vector();
		userChannelListListeners = new java.util.Hashtable();
		tempUsersInChannel = new java.util.Hashtable();
		refreshChannel = new Vector();
		imgSound = "imgSoundOn";
		imageGamePool = new Hashtable();

	}

	protected boolean localInit() {
        String lang = master.med.getNation();
		int index = lang.indexOf(":");
		if (index > 0) lang = lang.substring(0, index);
        return super.localInit();
	}

	/**
	 * Stores the icon key and asks the collection panel to redraw its tool box, so the panel must
	 * already exist when the sound is toggled.
	 */
	public void setSoundIcon(String image) {
		imgSound = image;
                ((VampireCollectionPanel)(Vampire.master.colFrame)).refreshToolBox();
	}

	public ImageIcon getSoundIcon() {
		return Vampire.img.getIcon(imgSound);
	}

	protected void runStartup(boolean firstStart) {
		for (int i = 0; i < 10; i++) {
			// Sends StartupCommand-0 through StartupCommand-9 in order, skipping missing or blank
			// entries.
			String param = Vampire.cfg.getParameter("StartupCommand-" + i);
			if (param != null && param.trim().length() != 0)
				master.sendString(param);
		}
		// stretch the frame over the full usable screen height
		if (Vampire.cfg.getBooleanParameter("AutoHeight", false)) {
			Frame elem = super.getParentFrame();
			Toolkit kit = Toolkit.getDefaultToolkit();
			Insets insets = kit.getScreenInsets(master.getGraphicsConfiguration());
			Dimension screen = kit.getScreenSize();
			// Height is the screen height minus the top and bottom insets, e.g. 1080 - 0 - 40 =
			// 1040 with a 40-pixel bottom bar; the frame keeps its width and x and moves to y =
			// insets.top.
			int h = (int) (screen.getHeight() - insets.top - insets.bottom);
			int y = insets.top;
			elem.setSize(new Dimension(elem.getSize().width, h));
			elem.setLocation(elem.getLocation().x, y);
		}
	}

	/**
	 * io "IN" is handled as incoming data by type; any other value is treated as outgoing.
	 * Handlers may replace data.typ and data.v in place, and the final superclass call sees the
	 * changed data. The early returns in types 1 and 2 skip the superclass call entirely.
	 */
	public synchronized void sendDebug(String io, Data data) {
		if (io.equals("IN")) {
			switch (data.typ) {
				// Server text: a LOGIN match, checked only while popups are enabled, notifies
				// watch listeners, and a NAMECHANGE renames the user in every channel list; both
				// return without passing the data on.
				case 1 :
					if (data.v.size() > 0) {
						Object elem = data.v.elementAt(0);
						if (elem instanceof String) {
							String info = (String) elem;
							if (Vampire.popupEnable()) {
								String[] login = Vampire.master.med.matchPhrase("LOGIN", info); //$NON-NLS-1$
								if (login != null) {
									String name = login[1];
									// e.g. group "Admin Bob" gives index 5, so "Bob" is passed; a
									// name without a space is passed whole because index + 1 is 0.
									int index = name.lastIndexOf(" "); //$NON-NLS-1$
									setWatchConnected(name.substring(index+1));
								return;
								}
							}
							String[] nameChange = Vampire.master.med.matchPhrase("NAMECHANGE", info); //$NON-NLS-1$
							if (nameChange != null) {
								String oldName = nameChange[1];
								String newName = nameChange[2];
								setNewUserName(oldName, newName);
								return;
								}
							}
						}
					break;
						
				// Channel text whose element 2 holds the channel: joins and leaves update that
				// channel's listener, CHCOUNT ends a /chwho collection, and other lines may be who
				// entries.
				case 2 :
					if (data.v.size() > 0) {
						Object elem = data.v.elementAt(0);
						if (elem instanceof String) {
							String info = (String) elem;
							String[] chLogin = Vampire.master.med.matchPhrase("CHLOGIN", info); //$NON-NLS-1$
							if (chLogin != null) {
								VampireUser user = new VampireUser();
								user.setName(chLogin[1]);
								String channel = getChannelShortName((String)data.v.elementAt(2));
								addUser(user, channel);
								return;
								}
							String[] chLogout = Vampire.master.med.matchPhrase("CHLOGOUT", info); //$NON-NLS-1$
							if (chLogout != null) {
								String user = chLogout[1];
								String channel = getChannelShortName((String)data.v.elementAt(2));
								removeUser(user, channel);
								return;
								}
							String[] chCount = Vampire.master.med.matchPhrase("CHCOUNT", info); //$NON-NLS-1$
							if (chCount != null) {
								String channel = getChannelShortName((String)data.v.elementAt(2));
								// The CHCOUNT line returns even when no collection is open, so it
								// never reaches the superclass.
								Vector users = (Vector) tempUsersInChannel.get(channel);
								if (users != null) {
									tempUsersInChannel.remove(channel);
									// The Vector is removed from the map before delivery, so later
									// who lines cannot be added to a list that is already
									// finished.
									VampireUser tab[] = new VampireUser[users.size()];
									users.toArray(tab);
									initUserList(tab, channel);
									}
								return;
								}
							// Who lines are swallowed only while a collection for that channel is
							// open; otherwise they fall through to the superclass.
							VampireUser user = getUserFromWho(info);
							if (user != null && data.v.size() > 2) {
								String channel = getChannelShortName((String)data.v.elementAt(2));
								Vector users = (Vector) tempUsersInChannel.get(channel);
								if (users != null) {
									users.add(user);
									return;
									}
								}
						}
					}
					break;
				
				// Tool message whose element 0 names the tool; for UserInfoTool, elements 1, 5 and
				// 7 give the description, the online status and the picture.
				case 10001 :
					if (data.v.size() > 1) {
						Object elem = data.v.elementAt(0);
						if (elem instanceof String) {
							String info = (String) elem;
							if (info.equals("UserInfoTool")) { //$NON-NLS-1$
								VampireUser user = getUserFromDesc((String) data.v.elementAt(1));
								// Keeps only the first word of the name id, e.g. "Bob extra"
								// becomes "Bob".
								if (user.getNameId().indexOf(" ") > -1) //$NON-NLS-1$
									user.setNameId(user.getNameId().substring(0, user.getNameId().indexOf(" ")).trim()); //$NON-NLS-1$
								String currentName = (String) data.v.elementAt(5);
								if (currentName.equals("Offline.")) //$NON-NLS-1$
									currentName = ""; //$NON-NLS-1$
								// e.g. "Online @ room as Bob" yields "Bob" from the position of "
								// as " plus 4; " als " is tried only when " as " is missing, and a
								// status matching neither stays whole.
								if (currentName.startsWith("Online @")) { //$NON-NLS-1$
									int pos;	
									pos=currentName.indexOf(" as ");
									if (pos!=-1)
										currentName = currentName.substring(pos+4);
									else {
										pos=currentName.indexOf(" als ");
										if (pos!=-1)
											currentName = currentName.substring(pos+5);
										}
									}
								user.setName(currentName);
								user.setPicture((String) data.v.elementAt(7));
								// a watch listener consumed the info: hide the tool and its next refresh
								if (setUserInfo(user)) {
									data.typ = -1;
									data.v = new Vect();
									data.v.addElement("--"); //$NON-NLS-1$
									ignoreNextRefresh = true;
									}
								}
							// Clearing the flag here means only one Tools message after an
							// accepted info is replaced.
							if (info.equals("Tools") && ignoreNextRefresh) { //$NON-NLS-1$
								ignoreNextRefresh = false;
								data.typ = -1;
								data.v = new Vect();
								data.v.addElement("--"); //$NON-NLS-1$
								}
							}
						}
					break;
				// Main chat users from element 1 on, each a "°"-separated record: prefix, name,
				// title, tech and an optional language defaulting to "--". Nothing is built
				// without a main chat listener.
				case 10002 :

					if (data.v.size() > 1 && data.v.elementAt(1) instanceof String) {

						if (userRoomListener != null) {
							VampireUser[] users = new VampireUser[(data.v.size() - 1)];
							for (int i = 1; i < data.v.size(); i++) {
								VampireUser user = new VampireUser();
								String got = (String) data.v.elementAt(i);
								StringTokenizer st = new StringTokenizer(got, "°");
								// StringTokenizer returns no empty tokens, so pre has at least one
								// char. A '+' marks a friend and a '-' a muted user, and any
								// further prefix chars are put before the name, e.g. "+A" with
								// "bc" gives "Abc". A record with fewer than four tokens throws
								// from nextToken.
								String pre = st.nextToken();
								String nameUp = st.nextToken();
								user.setTitle(st.nextToken());
								user.setTech(st.nextToken());
								user.setName(pre.length() <= 1 ? nameUp:pre.substring(1) + nameUp);
								user.setLanguage(st.hasMoreTokens() ? st.nextToken():"--");
								if (pre.charAt(0) == '+')
									user.setFriends(true);
								if (pre.charAt(0) == '-')
									user.setMute(true);
								users[i -1] =  user;
								}
							userRoomListener.initUsers(users);
							}

						}
					break;
					
				// ChannelTool carries a String array of names; a trailing "(...)" after position 0
				// is cut, e.g. "Bob (away)" becomes "Bob". The list goes to the oldest queued
				// refresh channel, and it is dropped when none is queued.
				case 10016 :
					if (((String) data.v.elementAt(0)).equals("ChannelTool")) {
						String[] names = (String[]) data.v.elementAt(1);
						VampireUser[] users = new VampireUser[names.length];
						for (int i = 0; i < names.length; i++) {
							VampireUser user = new VampireUser();
							String name = names[i];
							if (name.endsWith(")") && name.lastIndexOf("(") > 0) //$NON-NLS-1$ //$NON-NLS-2$
								name = name.substring(0, name.lastIndexOf("(")).trim(); //$NON-NLS-1$
							user.setName(name);
							users[i] = user;
						}
						if (refreshChannel.size() > 0) {
							String channel = (String) refreshChannel.elementAt(0);
							refreshChannel.removeElementAt(0);
							initUserList(users, channel);
							}
					}
				
					break;
					
			// room change: switch the chat background to the current game's one
			case 10072 :
				if (Vampire.hasGameBackground()) {
					try {
						int c = 1;
						String parentCityId = (String) data.v.elementAt(c++); //$NON-NLS-1$

						String gameName;
						// This parent city resets to the default background (null colours and
						// image, mode 2) only on a change, and this break leaves the switch
						// directly.
						if (parentCityId.equals("Hauptstadt")) { //$NON-NLS-1$
							gameName = ""; //$NON-NLS-1$
							if (currentGame == null || !currentGame.equals(gameName)) {
								currentGame = gameName;
								((VampireCollectionPanel) Vampire.master.colFrame).getColMaster().setBackgroundImageGame(null, null, null, null, 2);
							}
							break;
							}
						
						((String) data.v.elementAt(c++)).substring(1); //$NON-NLS-1$
						String roomId = (String) data.v.elementAt(c++); //$NON-NLS-1$
						String roomName = (String) data.v.elementAt(c++); //$NON-NLS-1$
						c++;
						gameName = (String) data.v.elementAt(c++); //$NON-NLS-1$
						
						// When the room is its own parent, the room id replaces the game name as
						// the cache and $game key.
						if (parentCityId.equals(roomId)) {
							gameName = roomId;
						}
						// Repaints only on a change of game, so moving within the same game keeps
						// the background.
						if (currentGame == null || !currentGame.equals(gameName)) {
							currentGame = gameName;
							VampireTellFrame vtf = ((VampireCollectionPanel) Vampire.master.colFrame).getColMaster();
							GameBackgroundProperty propBack = new GameBackgroundProperty();
							if (imageGamePool.containsKey(currentGame))
							   propBack = (GameBackgroundProperty) imageGamePool.get(currentGame); 
							else {
								// Defaults come from the gameBackground entries: 0 to 2 for bgs,
								// bge and foreground, 3 for the image path and 4 for the image
								// mode, which stays IMG_CENTER when no path is set. Entries named
								// "<game>_bgVampGame" then override them.
								propBack.setImageMode(VampireTextArea.IMG_CENTER);
								propBack.setBgs(VampireColorManager.decodeColor(Vampire.cfg.getParameter("gameBackground", 0))); //$NON-NLS-1$
								propBack.setBge(VampireColorManager.decodeColor(Vampire.cfg.getParameter("gameBackground", 1))); //$NON-NLS-1$
								propBack.setForeground(VampireColorManager.decodeColor(Vampire.cfg.getParameter("gameBackground", 2))); //$NON-NLS-1$
								String imgBg = Vampire.cfg.getParameter("gameBackground", 3); //$NON-NLS-1$
								if (imgBg != null) {
									try{ 
										// quoteReplacement keeps a "$" or "\" in the game name
										// literal instead of reading it as a group reference; if
										// loading the image fails, the image stays null and the
										// mode is still applied.
										propBack.setImage(Vampire.img.getImage(imgBg.replaceAll("\\$game", Matcher.quoteReplacement(gameName))));
									}catch(Exception e){}
									
									propBack.setImageMode(VampireTextArea.getImageModeCode(Vampire.cfg.getParameter("gameBackground", 4))); //$NON-NLS-1$
								}
								if (Vampire.cfg.getParameter(gameName + "_bgVampGame") != null) { //$NON-NLS-1$
									propBack.setBgs(VampireColorManager.decodeColor(Vampire.cfg.getParameter(gameName + "_bgVampGame", 0))); //$NON-NLS-1$
									propBack.setBge(VampireColorManager.decodeColor(Vampire.cfg.getParameter(gameName + "_bgVampGame", 1))); //$NON-NLS-1$
									propBack.setForeground(VampireColorManager.decodeColor(Vampire.cfg.getParameter(gameName + "_bgVampGame", 2))); //$NON-NLS-1$
									imgBg = Vampire.cfg.getParameter(gameName + "_bgVampGame", 3); //$NON-NLS-1$
									if (imgBg != null) {
										try{ 
											propBack.setImage(Vampire.img.getImage(imgBg));
										}catch(Exception e){}	
										propBack.setImageMode(VampireTextArea.getImageModeCode(Vampire.cfg.getParameter(gameName + "_bgVampGame", 4))); //$NON-NLS-1$
										}
									}
								// Cached even when an image failed to load, so later visits to the
								// same game do not retry it.
								imageGamePool.put(currentGame,propBack);
								}
							vtf.setBackgroundImageGame(propBack.getBgs(), propBack.getBge(), propBack.getForeground(), propBack.getImage(), propBack.getImageMode());
							}
						} catch (Exception e) {
							}
						}
				break;
			}
		} else {

		// Outgoing data: type 0 saves settings and logs, type 1 may rewrite commands, and type 20
		// stores a new user name before reloading the configuration.
		switch (data.typ) {
			case 0 :
				Vampire.cfg.saveProperties();
				((VampireCollectionPanel) Vampire.master.colFrame).saveAllLog();
				break;

			case 1 :
				Object elem = data.v.elementAt(0);
				if (elem instanceof String) {
					String info = ((String) elem).trim();
					String[] command = getCommand(info);
					if (command != null) {
						// A /tell whose text needCastEmote accepts is resent as "/tell name ::
						// text", except to the name "fics", e.g. "/tell Bob waves" becomes "/tell
						// Bob :: waves".
						if (command[0].equalsIgnoreCase("/tell")) { //$NON-NLS-1$
							int sep = command[1].indexOf(" "); //$NON-NLS-1$
							if (sep > -1) {
								String name = command[1].substring(0, sep);
								String text = command[1].substring(sep + 1).trim();
								if (!name.equalsIgnoreCase("fics") && VampireEmoteManager.getInstance().needCastEmote(text)) {
									data.v = new Vect();
									data.v.addElement("/tell " + name + " :: " + text); //$NON-NLS-1$
									}
								}
							}
						if (command[0].equalsIgnoreCase("/gtell")) { //$NON-NLS-1$
							int sep = command[1].indexOf(" "); //$NON-NLS-1$
							if (sep > -1) {
								// Shortened the same way as incoming channels so the
								// tempUsersInChannel keys match, e.g. both "#vamp" and "C vamp"
								// become "vamp".
								String channel = getChannelShortName(command[1].substring(0, sep));
								String text = command[1].substring(sep + 1).trim();
								if (text.startsWith("/")) { //$NON-NLS-1$
									String[] command2 = getCommand(text);
									// start collecting the channel's users until the count line arrives
									if (command2[0].equalsIgnoreCase("/chwho")) { //$NON-NLS-1$
										// An earlier unfinished collection for the channel is
										// discarded and a fresh empty Vector is opened.
										Vector users = (Vector) tempUsersInChannel.get(channel);
										if (users != null)
											tempUsersInChannel.remove(channel);
										tempUsersInChannel.put(channel, new Vector());
									}
									if (command2[0].toLowerCase().startsWith("/manager") && userRoomListener != null) //$NON-NLS-1$
									userRoomListener.clearUsers();
								} else {
									if (VampireEmoteManager.getInstance().needCastEmote(text)) {
										data.v = new Vect();
										data.v.addElement("/gtell " + channel + " :: " + text); //$NON-NLS-1$
										}
									}
								}
							}
						// A /manager command typed directly, or inside a /gtell, clears the main
						// chat list.
						if (command[0].toLowerCase().startsWith("/manager") && userRoomListener != null) //$NON-NLS-1$
							userRoomListener.clearUsers();
						}
					}
				break;

			case 10 :
				System.out.println("QUIT2 !!!!!"); //$NON-NLS-1$
				break;
			case 20 :
				Vampire.setUserName((String) data.v.elementAt(0));
				Vampire.reloadConfig();
				break;
		}
		}
		// Reached for all outgoing data and for incoming data that did not return above.
		super.sendDebug(io, data);
	}

	/**
	 * The channel is queued before the who request is sent so the reply finds it; replies are
	 * matched to requests only by order.
	 */
	public void askRefreshChannel(String channel) {
		refreshChannel.add(channel);
		master.sendWhoChannel(channel);
	}

	/**
	 * Splits at the first space: "/tell Bob hi" gives {"/tell", "Bob hi"}, "/quit" gives {"/quit",
	 * ""}, and text without a leading slash gives null.
	 */
	public String[] getCommand(String text) {
		if (text.startsWith("/")) { //$NON-NLS-1$
			String cmd = ""; //$NON-NLS-1$
			String params = ""; //$NON-NLS-1$
			int idx = text.indexOf(" "); //$NON-NLS-1$
			if (idx > 0) {
				cmd = text.substring(0, idx);
				params = text.substring(idx + 1);
			} else
			cmd = text;
			String tab[] = new String[2];
			tab[0] = cmd;
			tab[1] = params;
			return tab;
		} else
		return null;
	}

	/**
	 * Strips a leading "C " and then a leading "#", e.g. "C #vamp" becomes "vamp"; null passes
	 * through unchanged.
	 */
	private String getChannelShortName(String channel) {
		if (channel != null) {
			if (channel.startsWith("C ")) //$NON-NLS-1$
				channel = channel.substring(2);
			if (channel.startsWith("#")) //$NON-NLS-1$
				channel = channel.substring(1);
			}
		return channel;
	}

	/**
	 * One listener may register as both a channel list and the main chat list.
	 */
	public void addUserListListener(VampireUsersListener list) {
		if (list.isChannel())
			userChannelListListeners.put(list.getChannelName(), list);
		if (list.isMainChat())
			userRoomListener = list;
		}

	public void addWatchListener(VampireWatchListener list) {
		watchListener.addElement(list);
		}

	public void removeUserListListener(VampireUsersListener list) {
		if (list.isChannel())
			userChannelListListeners.remove(list.getChannelName());
		if (list.isMainChat())
			userRoomListener = null;
		}

	public void removeWatchListener(VampireWatchListener list) {
		watchListener.removeElement(list);
		}

	/**
	 * Channels without a registered listener are ignored, here and in addUser and removeUser.
	 */
	private void initUserList(VampireUser[] users, String channel) {
		if (channel != null) {
			VampireUsersListener list = (VampireUsersListener) userChannelListListeners.get(channel);
			if (list != null)
				list.initUsers(users);
			}
		}

	private void addUser(VampireUser user, String channel) {
		if (channel != null) {
			VampireUsersListener list = (VampireUsersListener) userChannelListListeners.get(channel);
			if (list != null)
				list.addUser(user);
			}
		}

	private void removeUser(String user, String channel) {
		if (channel != null) {
			VampireUsersListener list = (VampireUsersListener) userChannelListListeners.get(channel);
			if (list != null)
				list.removeUser(user);
			}
		}

	private void setWatchConnected(String user) {
		Iterator it = watchListener.iterator();
		while (it.hasNext()) {
			((VampireWatchListener) it.next()).connect(user);
			}
		}
	
	/**
	 * Every listener is asked, even after one accepts, and the result is true if any of them
	 * accepted.
	 */
	private boolean setUserInfo(VampireUser user) {
		boolean request = false;
		Iterator it = watchListener.iterator();
		while (it.hasNext()) {
			if (((VampireWatchListener) it.next()).setInfo(user))
				request = true;
			}
		return request;
		}

	/**
	 * Only channel lists are renamed; the main chat listener is not told.
	 */
	private void setNewUserName(String oldName, String newName) {
		Enumeration enu = userChannelListListeners.elements();
		while (enu.hasMoreElements()) {
			((VampireUsersListener) enu.nextElement()).changeUserName(oldName, newName);
			}
		}

	/**
	 * "Puppet Bob x" gives name id "Bob" marked as a puppet; otherwise the id is the text before "
	 * (", e.g. "Bob (x)" gives "Bob".
	 */
	private VampireUser getUserFromDesc(String userLine) {
		VampireUser user = new VampireUser();
		if (userLine.startsWith("Puppet ")) { //$NON-NLS-1$
			userLine = userLine.substring(7);
			int pos = userLine.indexOf(" "); //$NON-NLS-1$
			if (pos > -1)
				userLine = userLine.substring(0, pos);
			user.setNameId(userLine);
			user.setPuppet(true);
			}
		else {
			int pos = userLine.indexOf(" ("); //$NON-NLS-1$
			if (pos > -1)
				userLine = userLine.substring(0, pos);
			user.setNameId(userLine);
			}
		return user;
		}

	/**
	 * Accepts lines like "-- 'Bob' (x)" that end in ')' or contain " (CommandPuppet) "; the name
	 * lies between the four-char "-- '" prefix and "' (". Any other line gives null.
	 */
	private VampireUser getUserFromWho(String userLine) {
		VampireUser user = null;
		if (userLine.startsWith("-- '") && userLine.indexOf("' (") > -1 && //$NON-NLS-1$ //$NON-NLS-2$
			(userLine.lastIndexOf(')') == userLine.length() - 1 ||
			userLine.indexOf(" (CommandPuppet) ") > -1)) { //$NON-NLS-1$
			user = new VampireUser();
			user.setName(userLine.substring(4, userLine.indexOf("' ("))); //$NON-NLS-1$
			if (userLine.indexOf(" (CommandPuppet) ") > -1) //$NON-NLS-1$
				user.setPuppet(true);
		}
		return user;
	}

	/**
	 * Skips the five-char prefix, so "/mod_textUp" and "/mod-textUp" act alike; log and scroll
	 * take the rest as an argument, e.g. "/mod_log chat.txt" writes "chat.txt". Unknown names do
	 * nothing.
	 */
	public void runModCommand(String command, VampireTellPanel vtp) {
		String modCmd = command.substring(5);
		if (modCmd.equalsIgnoreCase("textUp")) {
			vtp.getTextArea().upFont();
		} else if (modCmd.equalsIgnoreCase("textDown")) {
			vtp.getTextArea().downFont();
		} else if (modCmd.equalsIgnoreCase("textClean")) {
			vtp.getTextArea().cleanText();
		} else if (modCmd.equalsIgnoreCase("soundSwitch")) {
			if (Vampire.master.med.hasSound())
				Vampire.master.executeCommand("*/sound off");
			else
				Vampire.master.executeCommand("*/sound on");
		} else if (modCmd.equalsIgnoreCase("save")) {
			Vampire.cfg.saveProperties();
		} else if (modCmd.startsWith("log")) { //$NON-NLS-1$
			String fileName = modCmd.substring(3).trim();
			vtp.getTell().writeLog(fileName);
		} else if (modCmd.startsWith("toolbox")) { //$NON-NLS-1$
			((VampireCollectionPanel) (Vampire.master.colFrame)).showToolBox();
		} else if (modCmd.startsWith("scroll")) {
			// Any argument other than on or off, including none, toggles autoscroll.
			String mode = modCmd.substring(6).trim();
			if (mode.equalsIgnoreCase("on")) {
				vtp.getTextArea().setAutoscrolls(true);
			} else if (mode.equalsIgnoreCase("off")) {
				vtp.getTextArea().setAutoscrolls(false);
			} else {
				vtp.getTextArea().setAutoscrolls(vtp.getTextArea().getAutoscrolls() ? false : true);
			}
		}
	}

	/**
	 * Replaces $user, $channel and $game first, then every remaining "$" with defaultParam, so the
	 * bare "$" pass cannot break the named ones. A missing value is replaced by nothing and sets
	 * prompt.
	 */
	public void executeCommand(String command, String defaultParam, VampireTellPanel vtp, boolean masterExecute) {
		boolean prompt = false;
		if (command.indexOf("$user")>-1) { //$NON-NLS-1$
			String param = vtp.getSelectedUserName();
			if (param != null)
				command = command.replaceAll("\\$user", Matcher.quoteReplacement(param)); //$NON-NLS-1$
			else {
				command = command.replaceAll("\\$user", ""); //$NON-NLS-1$ //$NON-NLS-2$
				prompt = true;
				}
			}
		if (command.indexOf("$channel")>-1) { //$NON-NLS-1$
			String param = vtp.getChannelName();
			if (param != null)
				command = command.replaceAll("\\$channel", Matcher.quoteReplacement(param)); //$NON-NLS-1$
			else {
				command = command.replaceAll("\\$channel", ""); //$NON-NLS-1$ //$NON-NLS-2$
				prompt = true;
				}
			}
		if (command.indexOf("$game")>-1) { //$NON-NLS-1$
			String param = currentGame;
			if (param != null)
				command = command.replaceAll("\\$game", Matcher.quoteReplacement(param)); //$NON-NLS-1$
			else {
				command = command.replaceAll("\\$game", ""); //$NON-NLS-1$ //$NON-NLS-2$
				prompt = true;
				}
			}
		if (command.indexOf("$")>-1) { //$NON-NLS-1$
			String param = defaultParam;
			if (param != null)
				command = command.replaceAll("\\$", Matcher.quoteReplacement(param)); //$NON-NLS-1$
			else {
				command = command.replaceAll("\\$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				prompt = true;
				}
			}
		if (command.startsWith("/mod_") || command.startsWith("/mod-")) { //$NON-NLS-1$ //$NON-NLS-2$
			runModCommand(command, vtp);
		} else {
			if (prompt) {
				command = command + "+" + command; //$NON-NLS-1$
				}
			if (command.startsWith("*")) { //$NON-NLS-1$
				Vampire.master.executeCommand(command);
				try {
					if (command.startsWith("*/info ")){ //$NON-NLS-1$
						Vampire.master.executeCommand("ToolOpenUserInfoTool");  //$NON-NLS-1$
						}
				}catch(Exception e){}
			}
			else if (command.startsWith("-")) { //$NON-NLS-1$
				// insert the text at the current input position
				int p = vtp.getInput().getSelectionStart();
				String doS = vtp.getInput().getText();
				doS = doS.substring(0, p) + command.substring(1) + doS.substring(p) ;
				vtp.getInput().setText(doS);
				vtp.getInput().setCaretPosition(vtp.getInput().getText().length());
			}
			else if (command.startsWith("+")) { //$NON-NLS-1$
				vtp.getInput().setText(command.substring(1) );
				vtp.getInput().setCaretPosition(vtp.getInput().getText().length());
			}
			else if (command.startsWith("!")) { //$NON-NLS-1$
				vtp.getTell().executeCommand(command.substring(1));
				}
			else if (masterExecute)
				Vampire.master.executeCommand(command);
			else if (vtp.isChannel())
				Vampire.master.sendString("/gtell " + vtp.getChannelName() + " " + command); //$NON-NLS-1$
			else if (vtp.isTell())
				Vampire.master.sendString("/tell " + vtp.getChannelName() + " " + command); //$NON-NLS-1$
			else if (vtp.isMainChat())
				Vampire.master.sendString(command);
			}
		}

	/**
	 * Background settings cached for each game; imageMode stays 0 until it is set.
	 */
	private class GameBackgroundProperty {
		private Color foreground = null;
		private Color bgs = null;
		private Color bge = null;
		private int imageMode;
		private Image image = null;
		
		public Color getBge() {
			return bge;
		}
		public void setBge(Color bge) {
			this.bge = bge;
		}
		public Color getBgs() {
			return bgs;
		}
		public void setBgs(Color bgs) {
			this.bgs = bgs;
		}
		public Image getImage() {
			return image;
		}
		public void setImage(Image image) {
			this.image = image;
		}
		public int getImageMode() {
			return imageMode;
		}
		public void setImageMode(int imageMode) {
			this.imageMode = imageMode;
		}
		public GameBackgroundProperty() {
			super();
		}
		public Color getForeground() {
			return foreground;
		}
		public void setForeground(Color foreground) {
			this.foreground = foreground;
		}
	}
	
	}
