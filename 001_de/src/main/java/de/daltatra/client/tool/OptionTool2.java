/*
 * Builds an options dialog in which each row has an on/off toggle, an arrow that expands a long
 * description, and for some options a value chooser or the password field. setHumanReadable should
 * run first for every key used, because setOptions and lay look up labels, descriptions and value
 * texts in the tables it fills. setOptions parses the option specs and creates the widgets, and
 * lay positions them and sizes the dialog. The button and popup callbacks keep selOnOff, selOpen
 * and the choosers in step. Pressing Setzen notifies the dialog listener, which can read the
 * result through getOptionString and getPassword.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OptionTool2 extends DialogTool implements PopUpMenuListener,
		ChangeListener {
	/**
	 * One description box per option, painted below its row only while that row is expanded.
	 */
	TextRectangle[] optionRects;

	BaseTool[] optionChoose;

	HighButtonTool[] optionButtons;

	HighButtonTool[] optionButtonsInfo;

	/**
	 * Pixel height of each row; mouseMove and paint add these up to map a y position to a row.
	 */
	int[] optionHeights;

	String optionen[];

	/**
	 * Mode bits per option: value 2 means switched on, and value 1 locks the option so toggles and
	 * chooser picks cannot change it.
	 */
	int optionenMode[];

	/**
	 * Raw values each chooser offers, with the star already removed; null for options without a
	 * chooser.
	 */
	String optionenParams[][];

	/**
	 * Index into optionenParams of the stored selection, taken from the starred value.
	 */
	int optionenSel[];

	Hashtable mouseTexte = new Hashtable();

	Hashtable anzeigeTexte = new Hashtable();

	/**
	 * Comma-separated raw values, with optionRTexte holding their readable names at the same
	 * positions; for example "1,2" paired with "slow,fast" shows value 2 as fast.
	 */
	Hashtable optionTexte = new Hashtable();

	Hashtable optionRTexte = new Hashtable();

	TextFieldTool tPassword;

	TextButtonTool setzen = new TextButtonTool(0, 0, "Setzen");

	TextButtonTool restore = new TextButtonTool(0, 0, "Restore");

	public OptionTool2() {
		super(0, 0, 500, 400);
		setHeadLine("Optionen", true);

		tPassword = new TextFieldTool(6, 10, 12, 20);
		tPassword.setChangeListener(this);
		tPassword.setFormat("########");
	}

	public void construct(Client ma) {
		super.construct(ma);
	}

	int realWidth = 0;

	int left = 20;

	int leftText = 80;

	int right = 480;

	int grid = 26;

	int top = 60;

	/**
	 * Each row holds five strings: key, label, long description, raw value list and readable value
	 * list. Label and description are translated here, while the two lists are stored as given and
	 * each readable value is translated when its chooser is built.
	 */
	public void setHumanReadable(String[][] optionDescs) {
		for (int i = 0; i < optionDescs.length; i++) {
			String key = optionDescs[i][0];
			String readableName = t(optionDescs[i][1]);
			String longDesc = t(optionDescs[i][2]);
			optionTexte.put(key, optionDescs[i][3]);
			optionRTexte.put(key, optionDescs[i][4]);
			mouseTexte.put(key, longDesc);
			anzeigeTexte.put(key, readableName);
		}
	}

	String[] defaultOptions = null;

	/**
	 * selOnOff is 1 where an option is on; selOpen is 1 where its description is expanded, and
	 * after any click on an arrow at most one row stays expanded.
	 */
	int[] selOnOff;

	int[] selOpen;

	/**
	 * Each entry reads mode|name or mode|name|v1,*v2,... with the star marking the default choice;
	 * for example "2|speed|slow,*fast" gives an option that is on, offers slow and fast, and
	 * selects fast.
	 */
	public void setOptions(String[] optionenr) {
		// Passwort-Option als letzte anhängen, falls noch nicht vorhanden
		if (!optionenr[optionenr.length - 1].equals("0|password")) {
			mouseTexte
					.put(
							"password",
							t("Ist diese Option AN und in das darunter stehende Eingabefeld wird ein Passwort eingegeben, so k\u00f6nnen nur Spieler, welche dieses Passwort kennen, beitreten. Dies kann z.B. bei Community-Turnieren genutzt werden, wenn nur bestimmte Spieler in einer Partie anwesend sein d\u00fcrfen."));
			anzeigeTexte.put("password", t("Passwort"));
			String optioMitPw[] = new String[optionenr.length + 1];
			System.arraycopy(optionenr, 0, optioMitPw, 0, optionenr.length);
			optionenr = optioMitPw;
			optionenr[optionenr.length - 1] = "0|password";
		}
		defaultOptions = optionenr;

		childs = null;

		selOnOff = new int[optionenr.length];
		selOpen = new int[optionenr.length];

		optionHeights = new int[optionenr.length];
		optionRects = new TextRectangle[optionenr.length];
		optionChoose = new BaseTool[optionenr.length];
		optionButtons = new HighButtonTool[optionenr.length];
		optionButtonsInfo = new HighButtonTool[optionenr.length];
		optionen = new String[optionenr.length];
		optionenMode = new int[optionen.length];
		optionenSel = new int[optionen.length];
		optionenParams = new String[optionen.length][];
		FontMetrics fm = Client.baG.getFontMetrics(ImageStore.norm12Font);
		int max = 0;

		int curTop = top;
		for (int o = 0; o < optionenr.length; o++) {
			StringTokenizer st = new StringTokenizer(optionenr[o], "|");
			optionenMode[o] = Integer.parseInt(st.nextToken());

			if ((optionenMode[o] & 2) == 2) {
				selOnOff[o] = 1;
			}

			optionen[o] = st.nextToken();

			// fullchat richtet sich nach der Chat-Einstellung
			if (optionen[o].equalsIgnoreCase("fullchat")) {
				// Traced: fullchat ends up on when the chat preference is "true", or when it is
				// "acc" (also the result when unset) and chatOption is 1; in every other case it
				// is forced off, whatever bit the spec gave.
				if ((!COWPreferences.p.getProperty("chat", "false")
						.equals("true"))
						&& (!COWPreferences.p.getProperty("chat",
								"acc").equals("acc") || Client.master.chatOption != 1)) {
					selOnOff[o] = 0;
					optionenMode[o] &= ~2;
				} else {
					selOnOff[o] = 1;
					optionenMode[o] |= 2;
				}
			}

			TextRectangle tr = new TextRectangle();
			tr.setGraphics(Client.getDummy());

			tr.setText((String) mouseTexte.get(optionen[o]));
			tr.setRect(new Rectangle(leftText, curTop + grid - 6, right
					- leftText, 10));
			optionRects[o] = tr;

			optionButtons[o] = new HighButtonTool("toggle", left, curTop);
			optionButtonsInfo[o] = new HighButtonTool("arrow", leftText, curTop);
			optionButtons[o].setButtonListener(this);
			optionButtonsInfo[o].setButtonListener(this);

			optionButtons[o].setPressed((optionenMode[o] & 2) == 2);

			add(optionButtons[o]);
			add(optionButtonsInfo[o]);

			// The password row uses the shared text field; a spec that gave it values would have
			// that replaced by a chooser in the next block.
			if (optionen[o].equals("password")) {
				optionChoose[o] = tPassword;
				optionChoose[o].setPlace(right - 104, curTop + 3, 100, 10);
				add(optionChoose[o]);
			}

			if (st.hasMoreTokens()) {
				optionChoose[o] = new TextChooseTool();
				optionChoose[o].setPlace(right - 104, curTop - 4, 100, 24);
				add(optionChoose[o]);

				StringTokenizer st2 = new StringTokenizer(st.nextToken(), ",");
				optionenParams[o] = new String[st2.countTokens()];
				String selVal[] = new String[st2.countTokens()];
				int high = 0;
				// Relies on setHumanReadable having stored both value lists for this key.
				String lr[] = ((String) optionTexte.get(optionen[o]))
						.split(",");
				String rr[] = ((String) optionRTexte.get(optionen[o]))
						.split(",");
				for (int u = 0; u < optionenParams[o].length; u++) {
					String uw = st2.nextToken();
					// If several values carry a star, the last one becomes the selection.
					if (uw.startsWith("*")) {
						high = u;
						optionenSel[o] = u;
						uw = uw.substring(1);
					}

					optionenParams[o][u] = uw;
					String rw = uw;
					for (int i = 0; i < lr.length; i++) {
						if (uw.equals(lr[i])) {
							rw = rr[i];
						}
					}
					// The entry shows the translated readable name followed by a dash and the raw
					// value.
					selVal[u] = ("   " + t(rw) + "   " + "-" + uw);
				}
				((TextChooseTool) optionChoose[o]).setValues(selVal, false);
				((TextChooseTool) optionChoose[o])
						.setSelectionKey(optionenParams[o][high]);
				((TextChooseTool) optionChoose[o]).setPopUpListener(this);
			}

			int wi = 0;

			if (optionenParams[o] != null) {
				wi = 30 + fm.stringWidth(optionen[o])
						+ fm.stringWidth(optionenParams[o][optionenSel[o]]);
			} else {
				wi = 14 + fm.stringWidth(optionen[o]);
			}

			if (wi > max) {
				max = wi;
			}

			// These first heights count the full description; lay recomputes them from selOpen.
			optionHeights[o] = grid + tr.getHeight() + 6;
			curTop += grid + tr.getHeight() + 6;
			selOpen[o] = 0;
		}

		// Premium users start with the second row expanded, others with the first.
		if (Client.master.premiumUser == 0) {
			optionButtonsInfo[0].setPressed(true);
			selOpen[0] = 1;
		} else {
			optionButtonsInfo[1].setPressed(true);
			selOpen[1] = 1;
		}

		System.out.println("Resizimg to: " + max + ","
				+ (14 * optionenr.length));
		realWidth = 300;

		max += 20;

		removeAllTextButtons();
		lay();
	}

	/**
	 * Sets the width to the widest label in the 18-point font plus 250 and stacks the rows from
	 * top; for example a widest label of 120 px gives width 370, right edge 350 and choosers at x
	 * 246, and a collapsed row is grid + 6 = 32 px high.
	 */
	public void lay() {

		int curTop = top;
		int textWidth = 0;
		FontMetrics fm = master.getOffScreenGraphics().getFontMetrics(
				ImageStore.norm18Font);
		for (int o = 0; o < optionButtons.length; o++) {
			if (fm.stringWidth((String) anzeigeTexte.get(optionen[o])) > textWidth) {
				textWidth = fm.stringWidth((String) anzeigeTexte
						.get(optionen[o]));
			}
		}
		width = textWidth + 100 + 150;
		right = width - 20;

		for (int o = 0; o < optionButtons.length; o++) {
			TextRectangle tr = optionRects[o];
			tr.setGraphics(Client.getDummy());
			tr.setRect(new Rectangle(leftText, curTop + grid - 6, right
					- leftText, 10));
			tr.setText((String) mouseTexte.get(optionen[o]));
		}

		for (int o = 0; o < optionButtons.length; o++) {

			optionButtons[o].setPressed(selOnOff[o] == 1);
			optionHeights[o] = grid
					+ (selOpen[o] == 1 ? optionRects[o].getHeight() : 0) + 6;

			optionButtons[o].setPlace(left, curTop);
			optionButtonsInfo[o].setPlace(leftText, curTop);

			optionRects[o].getRect().y = curTop + grid - 6;
			if (optionChoose[o] != null) {
				optionChoose[o].setPlace(right - 104, curTop - 1, 100, 20);
			}

			curTop += optionHeights[o];
		}
		height = curTop + 50;

		// Both buttons are rebuilt below the last row on every call and aligned right, Restore
		// outermost with 10 px between them.
		if (setzen != null) {
			remove(setzen);
		}

		if (restore != null) {
			remove(restore);
		}

		setzen = new TextButtonTool(20, curTop + 10, "Setzen");
		restore = new TextButtonTool(20, curTop + 10, "Restore");
		setzen.setPlace(width - 20 - restore.width - 10 - setzen.width, curTop
				+ 10);
		add(setzen);
		restore.setPlace(width - 20 - restore.width, curTop + 10);
		add(restore);

		setzen.setButtonListener(this);
		restore.setButtonListener(this);

	}

	int leftOff = 0;

	public String getPassword() {
		return tPassword.getText();
	}

	/**
	 * Any typing in the password field switches the password option on.
	 */
	public void inputChanged(BaseTool tool) {
		for (int i = 0; i < optionButtons.length; i++)
			if (optionen[i].equals("password")) {
				optionButtons[i].setPressed(true);
				selOnOff[i] = 1;
				validate();
			}
	}

	/**
	 * A pick switches an unlocked option on; on a locked option the chooser is set back to the
	 * stored selection.
	 */
	public void popUpMenuSelected(Object name, int selection) {
		for (int i = 0; i < optionButtons.length; i++)
			if (optionChoose[i] == name) {
				if ((optionenMode[i] & 1) != 1) {
					optionButtons[i].setPressed(true);
					selOnOff[i] = 1;
					validate();
				} else {
					int o = i;
					((TextChooseTool) optionChoose[o])
							.setSelectionKey(optionenParams[o][optionenSel[o]]);
				}
			}
	}

	public void buttonPressed(BaseTool button) {

		for (int i = 0; i < optionButtons.length; i++) {
			if (button == optionButtons[i]) {
				if ((optionenMode[i] & 1) != 1) {
					// XOR with 1 flips between 0 and 1.
					selOnOff[i] = 1 ^ selOnOff[i];
					optionButtons[i].setPressed(!optionButtons[i].getPressed());
				}
			}

			if (button == optionButtonsInfo[i]) {
				selOpen[i] = 1 ^ selOpen[i];

				// Expanding one row collapses all others; lay then recomputes heights, since an
				// expanded row is taller.
				if (selOpen[i] == 1) {
					for (int j = 0; j < optionButtons.length; j++) {
						if (j != i) {
							selOpen[j] = 0;
							optionButtonsInfo[j].setPressed(false);
						}
					}
				}
				optionButtonsInfo[i]
						.setPressed(!optionButtonsInfo[i].getPressed());
				lay();
				validate();
			}
		}

		// defaultOptions already ends with the password row, so the rebuild adds no second one and
		// every chooser returns to its starred value.
		if (button == restore) {
			tPassword.setText("");
			setOptions(defaultOptions);
			validate();
		}
		if (button == setzen) {
			System.err.println("Option: " + getOptionString());
			dialogListener.dialogSelect("Setzen");
		}
	}

	/**
	 * Gives for example "fullchat,speed:fast,!password": a disabled option gets a leading !, and a
	 * chooser option appends :value from the chooser's current index; on/off is read from the
	 * toggles' pressed state.
	 */
	public String getOptionString() {
		String ret = "";

		for (int i = 0; i < optionen.length; i++) {
			ret += ",";
			if (!optionButtons[i].getPressed()) {
				ret += "!";
			}
			ret += optionen[i];
			if (optionenParams[i] != null) {
				ret += ":"
						+ optionenParams[i][((TextChooseTool) optionChoose[i])
								.getSelectionIndex()];
			}
		}

		// The password row guarantees at least one entry, so ret always starts with the comma
		// removed here.
		return ret.substring(1);
	}

	/**
	 * Rows start at y 57, the same origin paint uses; a hit on a row that has a description
	 * returns at once, anything else clears the bubble.
	 */
	public boolean mouseMove(int x, int y) {

		if (y > 50) {
			int topOff = 57;
			int op = -1;
			int topPos = 0;
			for (int i = 0; i < optionen.length; i++) {
				if (y > topOff && y < topOff + optionHeights[i]) {
					op = i;
					topPos = topOff + 30;

				}
				topOff += optionHeights[i];
			}
			if (op > -1) {
				if (mouseTexte.containsKey(optionen[op].toLowerCase())) {
					String text = (String) mouseTexte.get(optionen[op]
							.toLowerCase());
					System.err.println("found" + op);
					return true;

				}
			}
		}
		Tools.setBubble(null, 0, 0);
		validate();
		return true;
	}

	/**
	 * Uses a fixed 14-pixel row grid from y 50 after shifting x by leftOff from the last paint;
	 * for example y 78 gives row 2. Left of x 14 it flips the on bit of an unlocked row, further
	 * right it advances that row's selection and wraps to 0 after the last value.
	 */
	public void mouseDown(int x, int y) {
		tPassword.requestFocus();
		x -= leftOff;
		if (y > 50 && x < 14) {
			int op = (y - 50) / 14;
			if (op > -1 && op < optionenMode.length
					&& (optionenMode[op] & 1) != 1) {

				if (op > -1 && op < optionenMode.length
						&& optionenParams[op] != null) {
					optionenMode[op] ^= 2;
				} else {
					optionenMode[op] ^= 2;
				}
			}
		}

		if (y > 50 && x > 14) {
			int op = (y - 50) / 14;
			if (op > -1 && op < optionenMode.length
					&& (optionenMode[op] & 1) != 1) {
				if (op > -1 && op < optionenSel.length
						&& optionenParams[op] != null) {
					optionenSel[op]++;
					if (optionenSel[op] >= optionenParams[op].length) {
						optionenSel[op] = 0;
					}
				}
			}
		}

		validate();
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Centres a 300-pixel area; mouseDown subtracts this offset.
		leftOff = width / 2 - realWidth / 2;
		int x = leftOff;
		int y = 0;

		int topOff = 57;
		g.setFont(ImageStore.norm12Font);
		for (int i = 0; i < optionen.length; i++) {

			// Each row begins with a separator line and its label; its description is painted only
			// while expanded.
			g.drawLine(left, topOff, right, topOff);
			g.setFont(ImageStore.norm18Font);
			g.drawString((String) anzeigeTexte.get(optionen[i]),
					leftText + 24, topOff + 20);
			optionRects[i].setGraphics(g);
			if (selOpen[i] == 1) {
				optionRects[i].paint();
			}

			topOff += optionHeights[i];

			if (optionenParams[i] == null) {
				g.setColor(ImageStore.textCol);
			}
		}

		g.setFont(ImageStore.smallFont);
	}
}
