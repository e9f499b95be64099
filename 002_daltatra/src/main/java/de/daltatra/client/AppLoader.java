package de.daltatra.client;

import de.Data;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.BoardCache;
import de.daltatra.client.boards.RoomPanel;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * Opens the boards and rooms the server names. A board or room is made once by class name
 * (games, single-player boards, rooms), kept in the board cache, and shown in the client's top
 * area in place of the one shown before, which is stopped. Client.top is the one shown.
 */
public class AppLoader {
	static final String[] PACKAGES = {"de.daltatra.client.boards.games.",
			"de.daltatra.client.boards.single.", "de.daltatra.client.boards.", ""};

	Client master;
	public BoardCache boardCache = new BoardCache();
	/** panels that are no BaseBoard, which the board cache cannot weigh */
	Hashtable others = new Hashtable();
	public ClientPanel currentPanel;
	RoomPanel currentRoom;
	public boolean autoMode = true;

	public AppLoader(Client master) {
		this.master = master;
	}

	/** The panel of that name, made and constructed on first use; null if there is no such class. */
	Object getPanel(String name) {
		Object p = boardCache.get(name);
		if (p == null)
			p = others.get(name);
		if (p != null)
			return p;
		master.changeCursor(Client.waitCursor);
		try {
			for (int i = 0; i < PACKAGES.length && p == null; i++) {
				try {
					p = Class.forName(PACKAGES[i] + name).newInstance();
				} catch (ClassNotFoundException e) {
				}
			}
			if (p instanceof ClientPanel)
				((ClientPanel) p).construct(master);
			else if (p instanceof RoomPanel) {
				((RoomPanel) p).construct(master);
				((RoomPanel) p).init();
			}
			if (p instanceof BaseBoard)
				boardCache.add(name, p);
			else if (p != null)
				others.put(name, p);
			else
				System.err.println("AppLoader: no board " + name);
		} catch (Exception ex) {
			ex.printStackTrace();
			p = null;
		}
		master.changeCursor(Client.defaultCursor);
		return p;
	}

	public ClientPanel getClientPanel(String name) {
		return (ClientPanel) getPanel(name);
	}

	public RoomPanel getRoomPanel(String name) {
		return (RoomPanel) getPanel(name);
	}

	/** Shows the room and hands it the room data (type 0). */
	public void startRoom(String name, Data dat) {
		RoomPanel rp = getRoomPanel(name);
		if (rp == null)
			return;
		rp.getData(0, dat);
		if (rp != currentRoom) {
			stopCurrent();
			currentRoom = rp;
			rp.start();
			show((JPanel) rp);
		}
	}

	/** Shows the game board, started with the server's parameters. */
	public void startGame(String gameClass, String params) {
		ClientPanel cP = getClientPanel(gameClass);
		if (cP == null)
			return;
		if (cP != currentPanel)
			stopCurrent();
		currentPanel = cP;
		cP.init(params);
		show((JPanel) cP);
	}

	void stopCurrent() {
		if (currentRoom != null)
			currentRoom.stop();
		if (currentPanel != null)
			currentPanel.stop();
		currentRoom = null;
		currentPanel = null;
	}

	/** Puts the panel into the top area and gives it the mouse and key events. */
	void show(final JPanel p) {
		Runnable r = new Runnable() {
			public void run() {
				JPanel old = master.top;
				if (old == p)
					return;
				if (old != null) {
					master.topPanel.remove(old);
					if (old instanceof BaseBoard)
						master.events.undoRegister((BaseBoard) old);
				}
				master.top = p;
				master.help = null;
				master.offScreenImg = null;
				master.offScreenGr = null;
				master.topPanel.add(p, "Center");
				if (p instanceof BaseBoard)
					master.events.doRegister((BaseBoard) p);
				master.topPanel.revalidate();
				master.repaint();
				p.requestFocus();
			}
		};
		BaseBoard.onEDT(r);
	}

	/**
	 * Sets the size of the top area to a mode of Client.sizes (1: 610x392, 2: 915x588,
	 * 3: 1220x784); mode 0 keeps the size. The off-screen image is made anew in that size.
	 */
	public void setResolution(int res) {
		if (res > 0 && res * 2 + 1 < Client.sizes.length) {
			master.topWidth = Client.sizes[res * 2];
			master.topHeight = Client.sizes[res * 2 + 1];
		}
		master.offScreenImg = null;
		master.offScreenGr = null;
		if (master.top != null)
			master.top.repaint();
	}
}
