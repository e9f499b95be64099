/*
 * Forwards AWT mouse, key, focus and wheel events from one registered board at a time to that
 * board's own handlers. When a board is registered, analyseBoard uses reflection to check, for
 * each event kind, whether the board's class declares the newer listener-style method or the older
 * java.awt.Event-style method, and stores the choice in informStats. Each listener callback
 * switches on that entry, calling the new method with the original event or the old method with a
 * converted Event. Registering a board first unregisters the previous one, and unregistering
 * resets every choice to INFORM_NONE. Presses and releases also update master.edit through
 * releaseFocus.
 */
package de.daltatra.client;

import de.daltatra.client.boards.BaseBoard;

import java.awt.Event;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class EventDistributor implements MouseListener, MouseMotionListener, KeyListener, FocusListener {
	public Client master;
	public BaseBoard currentBoard;
	/**
	 * Maps each handler name to the parameter types isDeclared looks it up with: old names take an
	 * Event plus ints or an Object, new names take the listener event.
	 */
	protected Hashtable paramTypes;
	/**
	 * What analyseBoard found for one event kind: no handler, an old Event-style handler, or a new
	 * listener-style handler.
	 */
	protected static final int INFORM_NONE = 0;
	protected static final int INFORM_OLD = 1;
	protected static final int INFORM_NEW = 2;
	/**
	 * Indices into informStats, one per event kind; the 11 indices match the array length.
	 */
	protected static final int EVENT_MOUSE_DOWN = 0;
	protected static final int EVENT_MOUSE_UP = 1;
	protected static final int EVENT_MOUSE_MOVE = 2;
	protected static final int EVENT_MOUSE_DRAG = 3;
	protected static final int EVENT_MOUSE_ENTER = 4;
	protected static final int EVENT_MOUSE_EXIT = 5;
	protected static final int EVENT_KEY_DOWN = 6;
	protected static final int EVENT_KEY_UP = 7;
	protected static final int EVENT_FOCUS_GAINED = 8;
	protected static final int EVENT_FOCUS_LOST = 9;
	protected static final int EVENT_MOUSE_WHEEL_MOVED = 10;
	/**
	 * Per-event dispatch choice for currentBoard, filled by analyseBoard and cleared by
	 * undoRegister.
	 */
	protected int[] informStats = new int[11];
	/**
	 * Stays null if creating the wheel listener throws; no wheel listener is then added or
	 * removed.
	 */
	private Object mwl;
	/**
	 * Receiver a press started on: master.to when the press was already consumed, otherwise
	 * currentBoard; release and drag route by it, and release clears it.
	 */
	protected Object dragTarget;

	public EventDistributor(Client client) {
		super();
		master = client;
		try {
			mwl = new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					// Only unit scrolls are forwarded, with the signed unit count; block scrolls
					// are dropped.
					if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
						EventDistributor.this.mouseWheelMoved(e, e.getUnitsToScroll());
					}
				}
			};
		} catch (Throwable e) {
		}

		initParamTypes();
	}

	protected void initParamTypes() {
		Class[] oldMouseParams = { Event.class, Integer.TYPE, Integer.TYPE};
		Class[] oldKeyParams = { Event.class, Integer.TYPE};
		Class[] oldFocusParams = { Event.class, Object.class};
		Class[] newMouseParams = { MouseEvent.class};
		Class[] newKeyParams = { KeyEvent.class};
		Class[] newFocusParams = { FocusEvent.class};
		Class[] wheelParams = { MouseEvent.class, Integer.TYPE};
		// Capacity 23 matches the 23 names put below.
		paramTypes = new Hashtable(23);
		paramTypes.put("mouseDown", oldMouseParams);
		paramTypes.put("mouseUp", oldMouseParams);
		paramTypes.put("mouseMove", oldMouseParams);
		paramTypes.put("mouseDrag", oldMouseParams);
		paramTypes.put("mouseEnter", oldMouseParams);
		paramTypes.put("mouseExit", oldMouseParams);
		paramTypes.put("keyDown", oldKeyParams);
		paramTypes.put("keyUp", oldKeyParams);
		paramTypes.put("gotFocus", oldFocusParams);
		paramTypes.put("lostFocus", oldFocusParams);
		paramTypes.put("mousePressed", newMouseParams);
		paramTypes.put("mouseReleased", newMouseParams);
		paramTypes.put("mouseClicked", newMouseParams);
		paramTypes.put("mouseMoved", newMouseParams);
		paramTypes.put("mouseDragged", newMouseParams);
		paramTypes.put("mouseEntered", newMouseParams);
		paramTypes.put("mouseExited", newMouseParams);
		paramTypes.put("keyPressed", newKeyParams);
		paramTypes.put("keyReleased", newKeyParams);
		paramTypes.put("keyTyped", newKeyParams);
		paramTypes.put("focusGained", newFocusParams);
		paramTypes.put("focusLost", newFocusParams);
		// The wheel entry matches the board's mouseWheelMoved(MouseEvent, int), not the listener
		// method.
		paramTypes.put("mouseWheelMoved", wheelParams);
	}

	public void doRegister(ClientPanel bb) {
		doRegister((BaseBoard)bb);
	}

	public void doRegister(BaseBoard bb) {
		// Registering the same board again does nothing, so it never gets the listeners a second
		// time.
		if (currentBoard == bb) {
			return;
		}
		// The previous board loses its listeners and informStats is reset before the new board is
		// analysed.
		if (currentBoard != null) {
			undoRegister(currentBoard);
		}
		bb.addMouseListener(this);
		bb.addMouseMotionListener(this);
		bb.addKeyListener(this);
		bb.addFocusListener(this);
		if (mwl != null)
			try {
				bb.addMouseWheelListener((MouseWheelListener)mwl);
			} catch (Throwable t) {
			}
		analyseBoard(bb);
		currentBoard = bb;
		// The client's tooltipTimer also listens on the board; undoRegister removes it again.
		bb.addMouseListener(master.tooltipTimer);
		bb.addMouseMotionListener(master.tooltipTimer);
	}

	public void undoRegister(ClientPanel bb) {
		undoRegister((BaseBoard)bb);
	}

	public void undoRegister(BaseBoard bb) {
		// Callers should pass the registered board: removal acts on bb, while the state cleared
		// belongs to this object.
		if (currentBoard == null) {
			return;
		}
		bb.removeMouseListener(this);
		bb.removeMouseMotionListener(this);
		bb.removeKeyListener(this);
		bb.removeFocusListener(this);
		if (mwl != null)
			try {
				bb.removeMouseWheelListener((MouseWheelListener)mwl);
			} catch (Throwable t) {
			}
		// With every entry at INFORM_NONE, stray callbacks do nothing until the next board is
		// analysed.
		for (int i = 0; i < informStats.length; i++) {
			informStats[i] = INFORM_NONE;
		}
		bb.removeMouseListener(master.tooltipTimer);
		bb.removeMouseMotionListener(master.tooltipTimer);
		currentBoard = null;
	}

	protected void analyseBoard(BaseBoard bb) {
		informStats[EVENT_MOUSE_DOWN] = getInformStatus(bb, "mousePressed", "mouseDown");
		informStats[EVENT_MOUSE_UP] = getInformStatus(bb, "mouseReleased", "mouseUp");
		informStats[EVENT_MOUSE_MOVE] = getInformStatus(bb, "mouseMoved", "mouseMove");
		informStats[EVENT_MOUSE_DRAG] = getInformStatus(bb, "mouseDragged", "mouseDrag");
		informStats[EVENT_MOUSE_ENTER] = getInformStatus(bb, "mouseEntered", "mouseEnter");
		informStats[EVENT_MOUSE_EXIT] = getInformStatus(bb, "mouseExited", "mouseExit");
		informStats[EVENT_KEY_DOWN] = getInformStatus(bb, "keyPressed", "keyDown");
		informStats[EVENT_KEY_UP] = getInformStatus(bb, "keyReleased", "keyUp");
		informStats[EVENT_FOCUS_GAINED] = getInformStatus(bb, "focusGained", "gotFocus");
		informStats[EVENT_FOCUS_LOST] = getInformStatus(bb, "focusLost", "lostFocus");
		informStats[EVENT_MOUSE_WHEEL_MOVED] = getInformStatus(bb, "mouseWheelMoved");
	}

	/**
	 * The new name is checked last so it wins; for example, declaring both mousePressed and
	 * mouseDown gives INFORM_NEW, only mouseDown gives INFORM_OLD, and neither gives INFORM_NONE.
	 */
	protected int getInformStatus(BaseBoard bb, String functionNew, String functionOld) {
		int status = INFORM_NONE;
		if (isDeclared(bb, functionOld)) {
			status = INFORM_OLD;
		}
		if (isDeclared(bb, functionNew)) {
			status = INFORM_NEW;
		}
		return status;
	}

	/**
	 * Single-name variant, used for the wheel.
	 */
	protected int getInformStatus(BaseBoard bb, String function) {
		return isDeclared(bb, function) ? INFORM_NEW : INFORM_NONE;
	}

	// true only if the board class itself provides the handler (not BaseBoard or a java.* class)
	protected boolean isDeclared(BaseBoard bb, String function) {
		try {
			// getMethod also finds inherited public methods; a name missing from paramTypes gives
			// a null array, which matches only a no-argument method.
			Method method = bb.getClass().getMethod(function, (Class[])paramTypes.get(function));
			Class declaringClass = method.getDeclaringClass();
			// A handler declared in any subclass between BaseBoard and the board's class still
			// counts as declared.
			return (!declaringClass.equals(BaseBoard.class) && !method.getDeclaringClass().getName().startsWith("java"));
		} catch (SecurityException se) {
			return false;
		} catch (NoSuchMethodException nsme) {
			return false;
		}
	}

	/**
	 * If the board gives up focus at the press point, edit mode ends and keyboard focus moves to
	 * Client.input; otherwise, including when no board is registered, edit becomes true. Returns
	 * the new edit flag.
	 */
	public boolean releaseFocus(MouseEvent e) {
		if (currentBoard != null && currentBoard.releaseFocus(e.getX(), e.getY())) {
			master.edit = false;
			Client.input.requestFocus();
		} else {
			master.edit = true;
		}
		return master.edit;
	}

	public Event getOldMouseEvent(MouseEvent e) {
		// Copies source, time, id and coordinates into an old Event, shifting y down by 24 and
		// clearing bit 0x10 of the modifiers.
		return new Event(e.getSource(), e.getWhen(), e.getID(), e.getX(), e.getY() + 24, 0, e.getModifiers() & ~0x10);
	}

	/**
	 * Navigation, function and lock keys map to 1000–1025, the java.awt.Event key constants;
	 * VK_F1, for example, gives 1008. Other keys return their key character.
	 */
	public int oldEventKey(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_HOME:
			return 1000;
		case KeyEvent.VK_END:
			return 1001;
		case KeyEvent.VK_PAGE_UP:
			return 1002;
		case KeyEvent.VK_PAGE_DOWN:
			return 1003;
		case KeyEvent.VK_UP:
			return 1004;
		case KeyEvent.VK_DOWN:
			return 1005;
		case KeyEvent.VK_LEFT:
			return 1006;
		case KeyEvent.VK_RIGHT:
			return 1007;
		case KeyEvent.VK_F1:
			return 1008;
		case KeyEvent.VK_F2:
			return 1009;
		case KeyEvent.VK_F3:
			return 1010;
		case KeyEvent.VK_F4:
			return 1011;
		case KeyEvent.VK_F5:
			return 1012;
		case KeyEvent.VK_F6:
			return 1013;
		case KeyEvent.VK_F7:
			return 1014;
		case KeyEvent.VK_F8:
			return 1015;
		case KeyEvent.VK_F9:
			return 1016;
		case KeyEvent.VK_F10:
			return 1017;
		case KeyEvent.VK_F11:
			return 1018;
		case KeyEvent.VK_F12:
			return 1019;
		case KeyEvent.VK_PRINTSCREEN:
			return 1020;
		case KeyEvent.VK_SCROLL_LOCK:
			return 1021;
		case KeyEvent.VK_CAPS_LOCK:
			return 1022;
		case KeyEvent.VK_NUM_LOCK:
			return 1023;
		case KeyEvent.VK_PAUSE:
			return 1024;
		case KeyEvent.VK_INSERT:
			return 1025;
		default:
			return e.getKeyChar();
		}
	}

	public Event getOldKeyEvent(KeyEvent e) {
		int newid = e.getID();
		// Action keys get the old KEY_ACTION or KEY_ACTION_RELEASE id; other keys keep the new id.
		// Coordinates are left at 0.
		if (e.isActionKey()) {
			newid = e.getID() == KeyEvent.KEY_PRESSED ? Event.KEY_ACTION : Event.KEY_ACTION_RELEASE;
		}
		return new Event(e.getSource(), e.getWhen(), newid, 0, 0, oldEventKey(e), e.getModifiers() & ~0x10);
	}

	/**
	 * Only Shift, Control and Alt count, so old handlers and master.keyDown never see presses of
	 * these keys alone.
	 */
	public boolean isModifierKey(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_ALT)
			return true;
		return false;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		// INFORM_NONE matches no case, so a board without an enter handler gets nothing.
		switch (informStats[EVENT_MOUSE_ENTER]) {
		case INFORM_OLD:
			currentBoard.mouseEnter(getOldMouseEvent(e), e.getX(), e.getY());
			break;
		case INFORM_NEW:
			currentBoard.mouseEntered(e);
			break;
		}
	}

	public void mouseExited(MouseEvent e) {
		switch (informStats[EVENT_MOUSE_EXIT]) {
		case INFORM_OLD:
			currentBoard.mouseExit(getOldMouseEvent(e), e.getX(), e.getY());
			break;
		case INFORM_NEW:
			currentBoard.mouseExited(e);
			break;
		}
	}

	/**
	 * A press already consumed elsewhere is credited to master.to and only repaints the board;
	 * otherwise the board owns the gesture.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isConsumed()) {
			if (currentBoard != null) {
				currentBoard.repaint();
			}
			dragTarget = master.to;
		} else {
			dragTarget = currentBoard;
		}
		// Old handlers skip consumed presses; new handlers get every press and can check
		// isConsumed themselves.
		switch (informStats[EVENT_MOUSE_DOWN]) {
		case INFORM_OLD:
			if (!e.isConsumed()) {
				currentBoard.mouseDown(getOldMouseEvent(e), e.getX(), e.getY());
			}
			break;
		case INFORM_NEW:
			currentBoard.mousePressed(e);
			break;
		}
		releaseFocus(e);
	}

	public void mouseReleased(MouseEvent e) {
		// With no recorded press, or a press owned by master.to, a consumed release just repaints
		// the board.
		if (dragTarget == null || master.to.equals(dragTarget)) {
			if (e.isConsumed()) {
				currentBoard.repaint();
			}
		}
		// The board gets the release only if the press started on it or no press was recorded.
		if (dragTarget == null || currentBoard.equals(dragTarget)) {
			switch (informStats[EVENT_MOUSE_UP]) {
			case INFORM_OLD:
				if (!e.isConsumed()) {
					currentBoard.mouseUp(getOldMouseEvent(e), e.getX(), e.getY());
				}
				break;
			case INFORM_NEW:
				currentBoard.mouseReleased(e);
				break;
			}
		}
		// Clearing the owner makes the next gesture start fresh.
		dragTarget = null;
		releaseFocus(e);
	}

	public void mouseDragged(MouseEvent e) {
		if (dragTarget == null || master.to.equals(dragTarget)) {
			if (e.isConsumed()) {
				currentBoard.repaint();
			}
		}
		// Same routing as mouseReleased, but dragTarget is kept until the release.
		if (dragTarget == null || currentBoard.equals(dragTarget)) {
			switch (informStats[EVENT_MOUSE_DRAG]) {
			case INFORM_OLD:
				if (!e.isConsumed()) {
					currentBoard.mouseDrag(getOldMouseEvent(e), e.getX(), e.getY());
				}
				break;
			case INFORM_NEW:
				currentBoard.mouseDragged(e);
				break;
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		// Moves have no owner: consumed moves repaint the board, and only new handlers receive
		// them.
		if (e.isConsumed()) {
			currentBoard.repaint();
		}
		switch (informStats[EVENT_MOUSE_MOVE]) {
		case INFORM_OLD:
			if (!e.isConsumed()) {
				currentBoard.mouseMove(getOldMouseEvent(e), e.getX(), e.getY());
			}
			break;
		case INFORM_NEW:
			currentBoard.mouseMoved(e);
			break;
		}
	}

	public void keyPressed(KeyEvent e) {
		switch (informStats[EVENT_KEY_DOWN]) {
		case INFORM_OLD:
			if (isModifierKey(e) || e.isConsumed()) {
				return;
			}
			Event oldE = getOldKeyEvent(e);
			// oldE.key holds the oldEventKey value, so arrow keys arrive as 1004–1007, not as
			// characters.
			currentBoard.keyDown(oldE, oldE.key);
			break;
		case INFORM_NEW:
			currentBoard.keyPressed(e);
			break;
		}
		// Unless an old handler took the press, an unconsumed non-modifier press also reaches
		// master.keyDown; a new handler can prevent this by consuming the event.
		if (!isModifierKey(e) && !e.isConsumed() && informStats[EVENT_KEY_DOWN] != INFORM_OLD) {
			master.keyDown(getOldKeyEvent(e), e.getKeyChar());
		}
	}

	public void keyReleased(KeyEvent e) {
		switch (informStats[EVENT_KEY_UP]) {
		case INFORM_OLD:
			if (isModifierKey(e) || e.isConsumed()) {
				return;
			}
			// The old keyUp gets the raw key character, not the oldEventKey code that keyDown
			// gets.
			currentBoard.keyUp(getOldKeyEvent(e), e.getKeyChar());
			break;
		case INFORM_NEW:
			currentBoard.keyReleased(e);
			break;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
		switch (informStats[EVENT_FOCUS_GAINED]) {
		case INFORM_OLD:
			// The old handler gets a GOT_FOCUS Event with a null argument, with the source passed
			// as the second parameter.
			currentBoard.gotFocus(new Event(e.getSource(), Event.GOT_FOCUS, null), e.getSource());
			break;
		case INFORM_NEW:
			currentBoard.focusGained(e);
			break;
		}
	}

	public void focusLost(FocusEvent e) {
		switch (informStats[EVENT_FOCUS_LOST]) {
		case INFORM_OLD:
			currentBoard.lostFocus(new Event(e.getSource(), Event.LOST_FOCUS, null), e.getSource());
			break;
		case INFORM_NEW:
			currentBoard.focusLost(e);
			break;
		}
	}

	/**
	 * Called from the wheel listener with getUnitsToScroll; forwarded only when the board declares
	 * the handler.
	 */
	public void mouseWheelMoved(MouseEvent e, int units) {
		if (informStats[EVENT_MOUSE_WHEEL_MOVED] != INFORM_NONE) {
			currentBoard.mouseWheelMoved(e, units);
		}
	}
}
