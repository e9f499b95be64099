/*
 * A Swing chat window with a read-only conversation area above a one-line input. Its colours, font
 * and size come from master.med parameters, keyed by a "tell_" or "chan_" prefix depending on
 * whether the account starts with "C ". Lines submitted in actionPerformed go into a short history
 * and then to sendAway, which turns the target name into a slash command for master.sendString.
 * keyPressed handles history keys, clearing, handing the frame to master.colFrame and mapped
 * function keys. textArea exists only after createWindow, which the constructor calls only when
 * initialize is true.
 */
package de.daltatra.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class TellFrame extends JFrame {
	private static final long serialVersionUID = -4255952904162869575L;

	/**
	 * Shared by all frames to cascade window positions; createWindow uses it, then increments it
	 * and resets it to 0 once the old value passes 20, so offsets run from 0 to 420 pixels.
	 */
	protected static int anzOpen = 0;

	protected Client master;

	public BSWTextArea textArea;

	public TextField input;

	/**
	 * History of sent lines, oldest first; createWindow seeds it with an empty string and
	 * actionPerformed keeps at most 20 entries.
	 */
	protected Vector textBuffer = new Vector();

	/**
	 * History cursor; a value equal to textBuffer.size() means past the newest entry, where Down
	 * shows an empty field.
	 */
	int bufferCount = 0;

	/**
	 * Chat target; prefixes "C #", "C fics", other "C " and "Puppet " each select a different
	 * command in sendAway.
	 */
	public String teller = "";

	boolean changed = false;

	/**
	 * Set when the frame is handed to colFrame; createWindow then keeps the window hidden.
	 */
	public boolean collect = false;

	public String hash = "";

	protected boolean soundOn = false;

	public static class TellFrameCloser extends WindowAdapter {

		final TellFrame tellFrame;

		public TellFrameCloser(TellFrame frame) {
			tellFrame = frame;
		}

		/**
		 * Disposes the window first, then notifies colFrame by teller name.
		 */
		public void windowClosing(WindowEvent e) {
			tellFrame.dispose();
			tellFrame.master.colFrame.closing(tellFrame.teller);
		}

	}

	public TellFrame(Client born, String account, boolean show,
			boolean initialize) {
		super(account + " - DaltaTra - Chat");
		master = born;
		teller = account;
		// The input field is built here so it exists even when createWindow is deferred.
		master.colFrame.initInputField(input = master.fac.newTextField(""));
		if (initialize)
			createWindow(account, show);
	}

	public void createWindow(String account, boolean show) {
		int inpWidth = 60;
		int inpHeight = 9;
		// Sizes are decimal character counts; a non-numeric value throws NumberFormatException out
		// of the constructor.
		if (master.med.getParameter("tellFrameWidth") != null)
			inpWidth = Integer.parseInt(master.med
					.getParameter("tellFrameWidth").trim());
		if (master.med.getParameter("tellFrameHeight") != null)
			inpHeight = Integer.parseInt(master.med.getParameter(
					"tellFrameHeight").trim());
		textArea = Client.createTextArea(master, "", inpWidth, inpHeight);
		if (master.med.hasSound())
			master.snd.play(17);
		String prefix = "tell_";
		if (account.startsWith("C ")) {
			prefix = "chan_";
		}
		// Colour parameters are hex RGB, e.g. "FFFFFF" gives white.
		if (master.med.getParameter(prefix + "inpbgCol") != null) {
			input.setBackground(new Color(Integer.parseInt(master.med
					.getParameter(prefix + "inpbgCol").trim(), 16)));
		}
		if (master.med.getParameter(prefix + "inpfoCol") != null) {
			input.setForeground(new Color(Integer.parseInt(master.med
					.getParameter(prefix + "inpfoCol").trim(), 16)));
		}
		if (master.med.getParameter(prefix + "bgCol") != null) {
			textArea.setBackground(new Color(Integer.parseInt(master.med
					.getParameter(prefix + "bgCol").trim(), 16)));
		}
		if (master.med.getParameter(prefix + "foCol") != null) {
			textArea.setForeground(new Color(Integer.parseInt(master.med
					.getParameter(prefix + "foCol").trim(), 16)));
		}
		int tellc = 12;
		String tellt = "Helvetica";
		if (master.med.getParameter(prefix + "foSize") != null) {
			tellc = Integer.parseInt(master.med.getParameter(
					prefix + "foSize").trim());
		}
		if (master.med.getParameter(prefix + "foType") != null) {
			tellt = master.med.getParameter(prefix + "foType").trim();
		}
		// The font changes only if size or type is given; a missing one falls back to 12 or
		// Helvetica.
		if (master.med.getParameter(prefix + "foSize") != null
				|| master.med.getParameter(prefix + "foType") != null) {
			textArea.setFont(new Font(tellt, Font.PLAIN, tellc));
		}
		textArea.setEditable(false);
		// With bufferCount at 0, Up reads this seeded empty entry.
		textBuffer.addElement("");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add((Component) textArea, "Center");
		setInputField("South");
		// The default 60 by 9 gives a 360 by 188 pixel window.
		setSize(inpWidth * 6, inpHeight * 12 + 80);
		doLayout();
		setWindowPosition();
		if (anzOpen++ > 20)
			anzOpen = 0;
		setIconImage(master.baseImage[1]);
		try {
			Thread.sleep(600);
		} catch (Exception e) {
		}
		if (show && !collect)
			setVisible(true);
		addWindowListener(new TellFrameCloser(this));
	}

	public void setWindowPosition() {
		setLocation(anzOpen * 20, anzOpen * 20);
	}

	public void setSound(boolean av) {
		soundOn = av;
	}

	public boolean hasSound() {
		return soundOn;
	}

	/**
	 * Four RGB values in order: text area background and foreground, input background and
	 * foreground; -1 leaves that colour unchanged.
	 */
	public void setColor(int[] c) {
		if (c[0] != -1)
			textArea.setBackground(new Color(c[0]));
		if (c[1] != -1)
			textArea.setForeground(new Color(c[1]));
		if (c[2] != -1)
			input.setBackground(new Color(c[2]));
		if (c[3] != -1)
			input.setForeground(new Color(c[3]));
	}

	public void keyPressed(KeyEvent ev) {
		if (ev.getComponent() == input) {
			int k = ev.getKeyCode();
			// Escape clears the conversation area, not the input.
			if (k == KeyEvent.VK_ESCAPE && !ev.isConsumed()) {
				textArea.setText("");
				ev.consume();
			}
			if (k == KeyEvent.VK_F10 && !ev.isConsumed()) {
				master.colFrame.addCol(hash);
				collect = true;
				dispose();
				ev.consume();
			}
			// Up steps back through history, clamped at 0; Shift+Up moves the colFrame selection
			// instead.
			if (k == KeyEvent.VK_UP && !ev.isConsumed()) {
				if (ev.isShiftDown())
					master.colFrame.moveColSelUp();
				else {
					if (--bufferCount < 0)
						bufferCount = 0;
					String tmp = (String) textBuffer.elementAt(bufferCount);
					input.setText(tmp);
					input.setCaretPosition(tmp.length());
				}
				ev.consume();
			}
			if (k == KeyEvent.VK_DOWN && !ev.isConsumed()) {
				if (ev.isShiftDown())
					master.colFrame.moveColSelDown();
				else {
					String tmp = "";
					// Past the newest entry the cursor clamps at size and the field empties, e.g.
					// size 3, cursor 3 becomes 4 then 3 with "".
					if (++bufferCount >= textBuffer.size())
						bufferCount = textBuffer.size();
					else
						tmp = (String) textBuffer.elementAt(bufferCount);
					input.setText(tmp);
					input.setCaretPosition(tmp.length());
				}
				ev.consume();
			}
			// Keys F1 to F9 and codes 0xf000 to 0xf00b are looked up in master.cfKeyMap with their
			// modifiers; the event is consumed even without a mapping.
			if (!ev.isConsumed()
					&& (k >= KeyEvent.VK_F1 && k <= KeyEvent.VK_F9 || k >= 0xf000
							&& k <= 0xf00b)) {
				KeyStroke ks = KeyStroke.getKeyStroke(k, ev.getModifiers());
				String action = (String) master.cfKeyMap.get(ks);
				if (action != null && action.length() > 1) {
					// The first character picks the mode and is stripped: '-' inserts, '*' sends,
					// '+' replaces the input; any other first character does nothing.
					int mode = 0;
					if (action.startsWith("-"))
						mode = 3;
					else if (action.startsWith("*")) {
						mode = 2;
					} else if (action.startsWith("+")) {
						mode = 1;
					}
					action = action.substring(1);
					if (mode == 1) {
						input.setText(action);
					}
					if (mode == 2) {
						// Routed like sendAway, but a "Puppet " target gets a plain /tell and
						// channel text skips the localCmd check.
						if (teller.startsWith("C ")) {
							if (teller.startsWith("C #")) {
								master.sendString("/gtell "
										+ teller.substring(3) + " " + action);
							} else if (teller.startsWith("C fics")) {
								master.sendString("/tell fics " + action);
							} else {
								master.sendString("/ctell " + action);
							}
						} else {
							master.sendString("/tell " + teller + " " + action);
						}
					}
					if (mode == 3) {
						// Inserts at the selection start without removing selected text, leaving
						// the caret after the insertion.
						int cpos = input.getSelectionStart();
						String tmp = input.getText();
						tmp = tmp.substring(0, cpos) + action
								+ tmp.substring(cpos);
						input.setText(tmp);
						input.select(cpos + action.length(), cpos
								+ action.length());
					}
				}
				ev.consume();
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		// Sends only non-empty input while no login window is showing.
		if (input.getText().length() != 0
				&& (master.login == null || !master.login.isVisible())) {
			// A line equal to the newest entry is not stored again; beyond 20 entries the oldest,
			// including the seed, is dropped.
			if (textBuffer.size() == 0
					|| !input.getText().equals(
							(String) textBuffer.elementAt(textBuffer.size() - 1)))
				textBuffer.addElement(input.getText());
			if (textBuffer.size() > 20)
				textBuffer.removeElementAt(0);
			bufferCount = textBuffer.size();
			sendAway(teller, input.getText());
			input.setText("");
		}
	}

	public void sendAway(String teller, String msg) {
		// Routing examples: "C #abc" sends "/gtell abc msg", "C fics" sends "/tell fics msg",
		// another "C " target sends "/ctell msg", "Puppet bob" sends "/.bob msg"; channel text
		// that localCmd.IsForMe claims is not sent.
		if (teller.startsWith("C ")) {
			if (!master.localCmd.IsForMe(msg)) {
				if (teller.startsWith("C #")) {
					master.sendString("/gtell " + teller.substring(3) + " "
							+ msg);
				} else if (teller.startsWith("C fics")) {
					master.sendString("/tell fics " + msg);
				} else {
					master.sendString("/ctell " + msg);
				}
			}
		} else {
			if (teller.startsWith("Puppet ")) {
				master.sendString("/." + teller.substring(7) + " " + msg);
			} else { // defaultcase
				master.sendString("/tell " + teller + " " + msg);
			}
		}
	}

	/**
	 * '*' sends and '+' replaces the input; any other action longer than one character is inserted
	 * with its first character stripped, and shorter ones are inserted unchanged.
	 */
	public void executeCommand(String action) {
		int mode = 0;
		if (action != null && action.length() > 1) {
			if (action.startsWith("*"))
				mode = 2;
			else if (action.startsWith("+")) {
				mode = 1;
			}
			action = action.substring(1);
		}
		if (mode == 0) {
			int cpos = input.getSelectionStart();
			String tmp = input.getText();
			tmp = tmp.substring(0, cpos) + action + tmp.substring(cpos);
			input.setText(tmp);
			cursorToEnd(input);
		} else if (mode == 1) {
			if (action != null) {
				input.setText(action);
				cursorToEnd(input);
			}
		} else if (action != null)
			sendAway(teller, action);
	}

	public void cursorToEnd(TextComponent field) {
		positionCursor(field, field.getText().length());
	}

	/**
	 * Same hand-off as F10, with the caller's key instead of hash.
	 */
	public void toColFrame(String str) {
		master.colFrame.addCol(str);
		collect = true;
		dispose();
	}

	/**
	 * If setCaretPosition throws a RuntimeException, select(pos, pos) places the caret instead.
	 */
	void positionCursor(TextComponent field, int pos) {
		try {
			if (field.isDisplayable())
				field.setCaretPosition(pos);
		} catch (RuntimeException wrongCon) {
			field.select(pos, pos);
		}
	}

	public Component getInputComponent() {
		return input;
	}

	public void setInputField(String pos) {
		getContentPane().add(getInputComponent(), pos);
	}

}
