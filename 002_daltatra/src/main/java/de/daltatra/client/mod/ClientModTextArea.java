/*
 * Shows chat text in a scrollable styled pane, colouring each appended line by rules read from
 * ClientMod.cfg and turning URL runs into clickable links. appendText asks getColorList for a list
 * of non-overlapping TextColor spans covering the whole string, turns each span into an attribute
 * set, queues the pieces in BatchDocument and inserts them in one batch before scrolling. Scroll
 * state is shared: adjustmentValueChanged sets autoScrollingDisabled when the user drags the
 * vertical bar upward, scrollToEndAuto honours it, and setScrollBarColors marks the bar while
 * scrolling is off. Right-clicks build a popup from numbered menu entries in the configuration,
 * and menuSelection maps the chosen title back to its command and dispatches it by its prefix
 * characters.
 */
package de.daltatra.client.mod;

import de.daltatra.client.BSWTextArea;
import de.daltatra.client.Client;
import de.daltatra.client.CollectionList;
import de.daltatra.client.IconBar;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;

public class ClientModTextArea extends JPanel implements BSWTextArea, ComponentListener, java.awt.event.MouseListener, java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.AdjustmentListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds at most one regex error text, because getRegExPositions only writes it while it is
	 * empty; createNew appends it to the pane and then clears it. It is static, so every text area
	 * shares it.
	 */
	private static String errorMessage = "";
	/**
	 * Static and shared by every instance; getSelectionFirstWord refreshes it, and addSubMenu
	 * calls that before expanding menu titles.
	 */
	public static String lastSelectionFirstWord = "";
	/**
	 * Last non-null selection seen by getSelection, returned again whenever the pane currently has
	 * no selection.
	 */
	public static String lastSelection = "";
	/**
	 * Static counter that gives each link attribute a unique name such as link0, link1 and so on,
	 * across all text areas; mouseClicked finds these attributes by their "link" prefix.
	 */
	private static int linkCount = 0;
	/**
	 * Prefixes compared against the lowercased text of each span to decide whether that span
	 * becomes a clickable link.
	 */
	private static final String[] links = { "ftp://", "http://", "https://" };
	/**
	 * URL patterns that getColorList registers as temporary colorkeyregex_INTERNAL0 and
	 * colorkeyregex_INTERNAL1 entries; each matches its scheme case-insensitively, then a run of
	 * non-whitespace and at most one trailing whitespace character.
	 */
	private static final String[] defaultColors = { "(?i:ftp)://[^\\s]+\\s?", "(?i:http)://[^\\s]+\\s?" };
	private static final String DEFAULTMENU_SELECTALL = ClientMod.str.ta[0];
	private static final String DEFAULTMENU_COPY = ClientMod.str.ta[1];
	private static final String DEFAULTMENU_SCROLLING = ClientMod.str.ta[2];
	private ClientModTextPane textPane = null;
	private JScrollPane scrollPane = null;
	/**
	 * Highest vertical scroll value recorded during a drag; it starts at -1 so the first drag
	 * value can never count as moving upward.
	 */
	private int scrollPosition = -1;
	/**
	 * Filled in the order horizontal foreground, horizontal background, vertical foreground,
	 * vertical background; setScrollBarColors restores the vertical bar from indices 2 and 3.
	 */
	private Color[] scrollBarDefaultColors = null;
	/**
	 * Set from the scrolling checkbox in the context menu; while true, scrollToEnd leaves the
	 * caret where it is.
	 */
	public boolean scrollingDisabled = false;
	/**
	 * Set by adjustmentValueChanged when the user drags the bar upward; it only matters while the
	 * autoscroll option is on.
	 */
	public boolean autoScrollingDisabled = false;
	private PopupMenu contextMenu = null;

	public ClientModTextArea() {
		super();
		init();
	}

	/**
	 * Turning scrolling on jumps to the end first, so text that arrived while it was off becomes
	 * visible; the bar colours are updated in both cases.
	 */
	public void setScrolling(boolean scroll) {
		scrollingDisabled = !scroll;
		if (!scrollingDisabled) {
			scrollToEnd();
		}
		setScrollBarColors(!scrollingDisabled);
	}

	/**
	 * The configuration is loaded first because almost every later step reads ClientMod.cfg.
	 */
	private void init() {
		if (ClientMod.cfg == null) {
			ClientMod.reloadConfig();
		}
		setLayout(new java.awt.BorderLayout());
		textPane = new ClientModTextPane(this);
		// appendText and processBatchUpdates cast the document to BatchDocument, so the pane must
		// keep this document type.
		textPane.setStyledDocument(new BatchDocument(this));
		scrollPane = new JScrollPane(textPane);
		if (ClientMod.cfg.isIntParameter("hscrollbarsize")) {
			java.awt.Dimension hDim = scrollPane.getHorizontalScrollBar().getPreferredSize();
			scrollPane.getHorizontalScrollBar().setPreferredSize(new java.awt.Dimension(hDim.width, ClientMod.cfg.getIntParameter("hscrollbarsize")));
		}
		if (ClientMod.cfg.isIntParameter("vscrollbarsize")) {
			java.awt.Dimension vDim = scrollPane.getVerticalScrollBar().getPreferredSize();
			scrollPane.getVerticalScrollBar().setPreferredSize(new java.awt.Dimension(ClientMod.cfg.getIntParameter("vscrollbarsize"), vDim.height));
		}
		add(scrollPane, java.awt.BorderLayout.CENTER);
		// The look-and-feel colours are captured before any configured colour is applied, so
		// setScrollBarColors can fall back to them when scrollbarcolor fields 0 or 1 are unset.
		scrollBarDefaultColors = new Color[] { scrollPane.getHorizontalScrollBar().getForeground(), scrollPane.getHorizontalScrollBar().getBackground(), scrollPane.getVerticalScrollBar().getForeground(),
				scrollPane.getVerticalScrollBar().getBackground() };
		setScrollBarColors(true);
		// The horizontal bar gets scrollbarcolor fields 0 and 1 only here; later scrolling changes
		// recolour the vertical bar alone.
		javax.swing.JScrollBar hbar = scrollPane.getHorizontalScrollBar();
		if (ClientMod.cfg.isColorParameter("scrollbarcolor", 0)) {
			hbar.setForeground(ClientMod.cfg.getColorParameter("scrollbarcolor", 0));
		}
		if (ClientMod.cfg.isColorParameter("scrollbarcolor", 1)) {
			hbar.setBackground(ClientMod.cfg.getColorParameter("scrollbarcolor", 1));
		}
		scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
		// UIManager.setLookAndFeel changes the look and feel for the whole process: javastyle
		// selects the cross-platform one, otherwise the system one, and a failure is only printed.
		if (ClientMod.cfg.isSetOn("javastyle")) {
			try {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		addComponentListener(this);
		textPane.addMouseListener(this);
		// Runs after the listeners are attached and the scroll pane exists, since setScrolling
		// reaches scrollToEnd and setScrollBarColors, which both use the panes.
		setScrolling(true);
		setEditable(false);
		setVisible(true);
		textPane.invalidate();
	}

	/**
	 * Appends the initial text plus any pending regex error message, then sizes the panel from the
	 * pane font: for example 80 columns with an 'e' 7 pixels wide and 25 rows of 15 pixels give a
	 * preferred size of 560 by 375.
	 */
	public void createNew(Client client, String str, int columns, int rows) {
		appendText(str);
		if (errorMessage.length() != 0) {
			appendText(errorMessage);
		}
		errorMessage = "";
		java.awt.FontMetrics fm = textPane.getFontMetrics(textPane.getFont());
		setPreferredSize(new java.awt.Dimension(columns * fm.charWidth('e'), rows * fm.getHeight()));
	}

	private java.util.ArrayList getRegExPositions(String str, String regex, String param) {
		java.util.ArrayList positions = new java.util.ArrayList();
		String[] strArray;
		try {
			// The limit of -1 keeps trailing empty pieces, so a match that ends the string still
			// produces a final empty piece; the check after the loop depends on that.
			strArray = str.split(regex, -1);
		}
		catch (java.util.regex.PatternSyntaxException e) {
			// Only the first bad pattern is recorded, though every failure prints the stored
			// message and returns null so the caller skips that rule.
			if (errorMessage.length() == 0) {
				errorMessage += ClientModPrintf.format("\n++ ClientModTextArea: " + ClientMod.str.ta[3], new String[] {
						param,
						String.valueOf(e.getIndex()),
						e.getDescription() });
			}
			System.out.println(errorMessage);
			return null;
		}
		if (strArray.length > 1) {
			int end = 0;
			int last = 0;
			java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(str);
			for (int i = 0; i < strArray.length; i++) {
				// Each piece after the first begins where the match that precedes it ends.
				if (i > 0 && matcher.find(end)) {
					end = matcher.end();
				}
				// An empty piece means two matches touch, so the span is not closed yet; for "a XX
				// b" with pattern X the two matches become one span 2 to 3.
				if (strArray[i].length() > 0) {
					if ((end - 1) >= last) {
						positions.add(new TextPosition(last, end - 1));
					}
					end += strArray[i].length();
					last = end;
				}
			}
			// Catches a match that runs to the end of the string, whose following piece is empty
			// and so never closed the span in the loop.
			if (last < str.length()) {
				positions.add(new TextPosition(last, str.length() - 1));
			}
			return positions;
		}
		return null;
	}

	/**
	 * Builds contiguous, non-overlapping styled spans covering offsets 0 to length minus 1 of str.
	 * A matching colorline_ rule sets the main style for the whole line, while colorkey_,
	 * colorkeyregex_ and colortime rules add candidate spans that are sorted, trimmed of overlaps,
	 * and padded with main-style gaps. Each rule's fields after the keyword are foreground,
	 * background, font, font size and style letters, and unset fields fall back to the main style.
	 */
	private java.util.ArrayList getColorList(String str) throws Exception {
		java.util.ArrayList colorList = new java.util.ArrayList();
		// The URL rules are added as ordinary regex properties so the scan below treats them like
		// user rules; their value is the quoted pattern followed by the colorlinks setting.
		for (int i = 0; i < defaultColors.length; i++) {
			String key = "colorkeyregex_INTERNAL" + i;
			if (!ClientMod.cfg.isSetParameter(key)) {
				ClientMod.cfg.setProperty(key, "\"" + defaultColors[i] + "\"" + ", " + ClientMod.cfg.getParameter("colorlinks"));
			}
		}
		Color defaultForegroundColor = textPane.getForeground();
		Color defaultBackgroundColor = textPane.getBackground();
		// With colours switched off the whole line gets a single span in the pane's own colours.
		if (!ClientMod.cfg.isSetOn("colors")) {
			colorList.add(new TextColor(0, str.length() - 1, defaultForegroundColor, defaultBackgroundColor, "", 0, ""));
			return colorList;
		}
		TextColor mainColor = null;
		java.util.ArrayList tempList = new java.util.ArrayList();
		int start;
		// When timestamps are shown, lines start with the DateTime text, so keyword searches begin
		// after that prefix and do not match inside the time.
		int timeLength = ClientMod.master.localCmd.lDisplayTime ? ClientMod.master.localCmd.DateTime().length() : 0;
		java.util.Enumeration enu = ClientMod.cfg.propertyNames();
		while (enu.hasMoreElements()) {
			String param = (String) enu.nextElement();
			// Field 0 of each property is its keyword; properties whose first field is empty are
			// skipped entirely.
			String keyword = ClientMod.cfg.getParameter(param, 0);
			if (keyword.length() == 0) {
				continue;
			}
			// A colorline_ rule styles the whole line only when its keyword appears before the
			// first space after the time prefix, for example "Bob" in "Bob: hi" at 0, before the
			// space at 4. If several rules match, the one enumerated last wins because mainColor
			// is overwritten.
			if (param.startsWith("colorline_")) {
				int keyPos = str.indexOf(keyword, timeLength);
				int spacePos = str.indexOf(" ", timeLength + 1);
				if (keyPos >= 0 && keyPos < spacePos) {
					Color fgColor = ClientMod.cfg.isColorParameter(param, 1) ? ClientMod.cfg.getColorParameter(param, 1) : defaultForegroundColor;
					Color bgColor = ClientMod.cfg.isColorParameter(param, 2) ? ClientMod.cfg.getColorParameter(param, 2) : defaultBackgroundColor;
					String font = ClientMod.cfg.isSetParameter(param, 3) ? ClientMod.cfg.getParameter(param, 3) : "";
					int fontSize = ClientMod.cfg.isIntParameter(param, 4) ? ClientMod.cfg.getIntParameter(param, 4) : 0;
					String mod = ClientMod.cfg.isSetParameter(param, 5) ? ClientMod.cfg.getParameter(param, 5) : "";
					mainColor = new TextColor(0, str.length() - 1, fgColor, bgColor, font, fontSize, mod);
				}
			}
			else if (param.startsWith("colorkey_")) {
				// Collects every non-overlapping occurrence of the keyword; null colours here mean
				// inherit from the main style when spans are merged below.
				start = timeLength;
				while (true) {
					start = str.indexOf(keyword, start);
					if (start < 0 || start > str.length()) {
						break;
					}
					Color fgColor = ClientMod.cfg.isColorParameter(param, 1) ? ClientMod.cfg.getColorParameter(param, 1) : null;
					Color bgColor = ClientMod.cfg.isColorParameter(param, 2) ? ClientMod.cfg.getColorParameter(param, 2) : null;
					String font = ClientMod.cfg.isSetParameter(param, 3) ? ClientMod.cfg.getParameter(param, 3) : "";
					int fontSize = ClientMod.cfg.isIntParameter(param, 4) ? ClientMod.cfg.getIntParameter(param, 4) : 0;
					String mod = ClientMod.cfg.isSetParameter(param, 5) ? ClientMod.cfg.getParameter(param, 5) : "";
					tempList.add(new TextColor(start, start + keyword.length() - 1, fgColor, bgColor, font, fontSize, mod));
					start += keyword.length();
				}
			}
			else if (param.startsWith("colorkeyregex_")) {
				// The pattern runs on the text after the time prefix, so each returned position is
				// shifted back by start into whole-line offsets.
				start = timeLength;
				java.util.ArrayList positions = getRegExPositions(str.substring(start), keyword, param);
				if (positions == null) {
					continue;
				}
				Color fgColor = ClientMod.cfg.isColorParameter(param, 1) ? ClientMod.cfg.getColorParameter(param, 1) : null;
				Color bgColor = ClientMod.cfg.isColorParameter(param, 2) ? ClientMod.cfg.getColorParameter(param, 2) : null;
				String font = ClientMod.cfg.isSetParameter(param, 3) ? ClientMod.cfg.getParameter(param, 3) : "";
				int fontSize = ClientMod.cfg.isIntParameter(param, 4) ? ClientMod.cfg.getIntParameter(param, 4) : 0;
				String mod = ClientMod.cfg.isSetParameter(param, 5) ? ClientMod.cfg.getParameter(param, 5) : "";
				Iterator it = positions.iterator();
				while (it.hasNext()) {
					TextPosition tp = (TextPosition) it.next();
					tempList.add(new TextColor(tp.start + start, tp.end + start, fgColor, bgColor, font, fontSize, mod));
				}
			}
			else if (ClientMod.master.localCmd.lDisplayTime && param.equals("colortime")) {
				Color fgColor = ClientMod.cfg.isColorParameter(param, 0) ? ClientMod.cfg.getColorParameter(param, 0) : null;
				Color bgColor = ClientMod.cfg.isColorParameter(param, 1) ? ClientMod.cfg.getColorParameter(param, 1) : null;
				String font = ClientMod.cfg.isSetParameter(param, 2) ? ClientMod.cfg.getParameter(param, 2) : "";
				int fontSize = ClientMod.cfg.isIntParameter(param, 3) ? ClientMod.cfg.getIntParameter(param, 3) : 0;
				String mod = ClientMod.cfg.isSetParameter(param, 4) ? ClientMod.cfg.getParameter(param, 4) : "";
				tempList.add(new TextColor(0, timeLength, fgColor, bgColor, font, fontSize, mod));
			}
		}
		if (mainColor == null) {
			mainColor = new TextColor(0, str.length() - 1, defaultForegroundColor, defaultBackgroundColor, "", 0, "");
		}
		try {
			// Sorts by start offset; spans with the same start put the longer one first, or the
			// shorter one when colorshortwordsfirst is on. Because the loop below keeps the first
			// span at each start, keys "Bobby" and "Bob" both at 5 keep 5 to 9 by default and 5 to
			// 7 with that option.
			Collections.sort(tempList, new Comparator() {
				public int compare(Object obj1, Object obj2) {
					int start1 = ((TextColor) obj1).getStart();
					int start2 = ((TextColor) obj2).getStart();
					int end1 = ((TextColor) obj1).getEnd();
					int end2 = ((TextColor) obj2).getEnd();
					if (start1 == start2) {
						int sortOrder = 1;
						if (ClientMod.cfg.isSetOn("colorshortwordsfirst")) {
							sortOrder = -1;
						}
						if (end1 == end2) {
							return 0;
						}
						if (end1 > end2) {
							return -sortOrder;
						}
						return sortOrder;
					}
					if (start1 > start2) {
						return 1;
					}
					return -1;
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Iterator it = tempList.iterator();
		TextColor curColor = null;
		// A sentinel ending at -1 lets a span at offset 0 pass the check and makes gap filling
		// start at 0.
		TextColor prevColor = new TextColor(-1, -1, mainColor.getForegroundColor(), mainColor.getBackgroundColor(), mainColor.getFont(), mainColor.getFontSize(), mainColor.getMod());
		while (it.hasNext()) {
			curColor = (TextColor) it.next();
			// A span that starts inside the previously kept one is dropped whole, even if it
			// reaches past it.
			if (curColor.getStart() > prevColor.getEnd()) {
				// Fills the gap before a span with the main style; for "ab Bob cd" with a key at 3
				// to 5 the list becomes 0 to 2 main, 3 to 5 key, and 6 to 8 main from the tail
				// step below.
				if (curColor.getStart() > prevColor.getEnd() + 1) {
					colorList.add(new TextColor(prevColor.getEnd() + 1, curColor.getStart() - 1, mainColor.getForegroundColor(), mainColor.getBackgroundColor(), mainColor.getFont(), mainColor
							.getFontSize(), mainColor.getMod()));
				}
				// Unset span fields inherit from the main style; style letters are combined, so
				// key "b" on main "i" gives "bi", unless the key contains "n", which replaces the
				// main letters.
				colorList.add(new TextColor(curColor.getStart(), curColor.getEnd(), curColor.getForegroundColor() != null ? curColor.getForegroundColor() : mainColor.getForegroundColor(), curColor
						.getBackgroundColor() != null ? curColor.getBackgroundColor() : mainColor.getBackgroundColor(), curColor.getFont() != "" ? curColor.getFont() : mainColor.getFont(), curColor
						.getFontSize() > 0 ? curColor.getFontSize() : mainColor.getFontSize(),
						curColor.isNormal() ? curColor.getMod() : curColor.getMod() + mainColor.getMod()));
				prevColor = curColor;
			}
		}
		if (prevColor.getEnd() < str.length() - 1) {
			colorList.add(new TextColor(prevColor.getEnd() + 1, str.length() - 1, mainColor.getForegroundColor(), mainColor.getBackgroundColor(), mainColor.getFont(), mainColor.getFontSize(), mainColor
					.getMod()));
		}
		// The internal URL rules are removed again so they are rebuilt from the current colorlinks
		// value on the next call.
		tempList.clear();
		for (int i = 0; i < defaultColors.length; i++) {
			ClientMod.cfg.remove("colorkeyregex_INTERNAL" + i);
		}
		return colorList;
	}

	/**
	 * Empty strings are ignored. If colouring fails, the whole string falls back to one span in
	 * the pane's colours, so text is never lost.
	 */
	public void appendText(String str) {
		if (str.length() < 1) {
			return;
		}
		java.util.ArrayList colorList = null;
		try {
			colorList = getColorList(str);
		}
		catch (Exception e) {
			e.printStackTrace();
			colorList = new java.util.ArrayList();
			colorList.add(new TextColor(0, str.length() - 1, textPane.getForeground(), textPane.getBackground(), "", 0, ""));
		}
		Iterator it = colorList.iterator();
		BatchDocument doc = (BatchDocument) textPane.getStyledDocument();
		int i = 0;
		while (it.hasNext()) {
			try {
				TextColor tc = (TextColor) it.next();
				javax.swing.text.SimpleAttributeSet color = new javax.swing.text.SimpleAttributeSet();
				javax.swing.text.StyleConstants.setForeground(color, tc.getForegroundColor());
				javax.swing.text.StyleConstants.setBackground(color, tc.getBackgroundColor());
				// The global font entry needs a family and an integer size; its third field may
				// hold the style letters b, i, u and s.
				if (ClientMod.cfg.isSetParameter("font", 0) && ClientMod.cfg.isIntParameter("font", 1)) {
					javax.swing.text.StyleConstants.setFontFamily(color, ClientMod.cfg.getParameter("font", 0));
					javax.swing.text.StyleConstants.setFontSize(color, ClientMod.cfg.getIntParameter("font", 1));
					if (ClientMod.cfg.isSetParameter("font", 2) && ClientMod.cfg.getParameter("font", 2).toLowerCase().indexOf("b") >= 0) {
						javax.swing.text.StyleConstants.setBold(color, true);
					}
					if (ClientMod.cfg.isSetParameter("font", 2) && ClientMod.cfg.getParameter("font", 2).toLowerCase().indexOf("i") >= 0) {
						javax.swing.text.StyleConstants.setItalic(color, true);
					}
					if (ClientMod.cfg.isSetParameter("font", 2) && ClientMod.cfg.getParameter("font", 2).toLowerCase().indexOf("u") >= 0) {
						javax.swing.text.StyleConstants.setUnderline(color, true);
					}
					if (ClientMod.cfg.isSetParameter("font", 2) && ClientMod.cfg.getParameter("font", 2).toLowerCase().indexOf("s") >= 0) {
						javax.swing.text.StyleConstants.setStrikeThrough(color, true);
					}
				}
				// The span's own style flags are written after the global font, so they decide the
				// final bold, italic, underline and strike-through values.
				if (tc.isNormal()) {
					javax.swing.text.StyleConstants.setBold(color, false);
					javax.swing.text.StyleConstants.setItalic(color, false);
					javax.swing.text.StyleConstants.setUnderline(color, false);
					javax.swing.text.StyleConstants.setStrikeThrough(color, false);
				}
				else {
					javax.swing.text.StyleConstants.setBold(color, tc.isBold());
					javax.swing.text.StyleConstants.setItalic(color, tc.isItalic());
					javax.swing.text.StyleConstants.setUnderline(color, tc.isUnderline());
					javax.swing.text.StyleConstants.setStrikeThrough(color, tc.isStrikeThrough());
				}
				if (tc.getFont().length() > 0) {
					javax.swing.text.StyleConstants.setFontFamily(color, tc.getFont());
				}
				if (tc.getFontSize() > 0) {
					javax.swing.text.StyleConstants.setFontSize(color, tc.getFontSize());
				}
				// Span ends are inclusive, hence the plus one.
				String subString = str.substring(tc.getStart(), tc.getEnd() + 1);
				// A span that begins with a scheme gets a uniquely named attribute holding its
				// text; since URL pattern spans start at the scheme, the whole URL becomes one
				// clickable run.
				for (int j = 0; j < links.length; j++) {
					if (subString.toLowerCase().startsWith(links[j])) {
						color.addAttribute(new String("link" + (linkCount++)), new String(subString));
					}
				}
				// Pieces are only queued here; processBatchUpdates inserts them all at the end of
				// the document in one call.
				doc.appendBatchString(subString, color);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}
		try {
			doc.processBatchUpdates();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Scrolling happens after the insert so the document length already includes the new text.
		scrollToEndAuto();
		colorList.clear();
		// scrolldelay pauses the calling thread for that many milliseconds after every appended
		// string.
		if (ClientMod.cfg.isSetParameter("scrolldelay")) {
			try {
				Thread.sleep(ClientMod.cfg.getIntParameter("scrolldelay"));
			}
			catch (Exception e) {/* do nothing */
			}
		}
	}

	public void append(String str) {
		appendText(str);
	}

	/**
	 * Places the caret at the document end so the pane scrolls there; while scrolling is disabled
	 * the caret stays put and only the bar colours change.
	 */
	public void scrollToEnd() {
		javax.swing.text.StyledDocument doc = textPane.getStyledDocument();
		if (!scrollingDisabled) {
			if (doc.getLength() > 1) {
				textPane.setCaretPosition(doc.getLength() - 1);
			}
			textPane.setCaretPosition(doc.getLength());
		}
		setScrollBarColors(!scrollingDisabled);
	}

	/**
	 * Scrolls unless autoscroll is on and the user has dragged upward; with autoscroll off it
	 * always scrolls. Otherwise the bar shows the not-scrolling colours.
	 */
	public void scrollToEndAuto() {
		if (((ClientMod.cfg.isSetOn("autoscroll") && !autoScrollingDisabled) || (!ClientMod.cfg.isSetOn("autoscroll")))) {
			scrollToEnd();
		}
		else {
			setScrollBarColors(false);
		}
	}

	/**
	 * When scrolling, the vertical bar uses scrollbarcolor fields 0 and 1 or the captured
	 * defaults; when not, it uses fields 2 and 3, and keeps its current colours if they are unset.
	 */
	public void setScrollBarColors(boolean scrolling) {
		javax.swing.JScrollBar vbar = scrollPane.getVerticalScrollBar();
		if (scrolling) {
			if (ClientMod.cfg.isColorParameter("scrollbarcolor", 0)) {
				vbar.setForeground(ClientMod.cfg.getColorParameter("scrollbarcolor", 0));
			}
			else {
				vbar.setForeground(scrollBarDefaultColors[2]);
			}
			if (ClientMod.cfg.isColorParameter("scrollbarcolor", 1)) {
				vbar.setBackground(ClientMod.cfg.getColorParameter("scrollbarcolor", 1));
			}
			else {
				vbar.setBackground(scrollBarDefaultColors[3]);
			}
		}
		else {
			if (ClientMod.cfg.isColorParameter("scrollbarcolor", 2)) {
				vbar.setForeground(ClientMod.cfg.getColorParameter("scrollbarcolor", 2));
			}
			if (ClientMod.cfg.isColorParameter("scrollbarcolor", 3)) {
				vbar.setBackground(ClientMod.cfg.getColorParameter("scrollbarcolor", 3));
			}
		}
	}

	/**
	 * Hides and shows the scroll pane again after every validation pass.
	 */
	public void validate() {
		super.validate();
		scrollPane.setVisible(false);
		scrollPane.setVisible(true);
	}

	/**
	 * Clears the document before appending, so replaced text goes through the same colouring and
	 * link handling as appended text.
	 */
	public void setText(String str) {
		try {
			javax.swing.text.StyledDocument doc = textPane.getStyledDocument();
			doc.remove(0, doc.getLength());
			appendText(str);
		}
		catch (javax.swing.text.BadLocationException e) {
			e.printStackTrace();
		}
	}

	public String getText() {
		return textPane.getText();
	}

	/**
	 * The pane is kept read-only whatever value is passed.
	 */
	public void setEditable(boolean b) {
		textPane.setEditable(false);
	}

	/**
	 * The null checks cover calls that arrive before init has created the pane. color is also the
	 * XOR colour for the pane's background image.
	 */
	public void setBackground(Color c) {
		super.setBackground(c);
		if (textPane != null) {
			textPane.color = c;
			textPane.setBackground(c);
		}
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		if (textPane != null) {
			textPane.setForeground(c);
		}
	}

	public void setFont(Font f) {
		super.setFont(f);
		if (textPane != null) {
			textPane.setFont(f);
		}
	}

	/**
	 * Reads entries menuParam1 to menuParam98, skipping missing numbers; each needs a title in
	 * field 0 and a command in field 1. A "submenu" command recurses with the prefix param plus
	 * "_", so menu_3 reads menu_3_1 and onward. Titles are expanded by replaceVariables after the
	 * selection's first word is refreshed.
	 */
	public void addSubMenu(PopupMenu pop, String menuTitle, String menuParam) {
		MenuItem menu = null;
		getSelectionFirstWord();
		for (int i = 1; i < 99; i++) {
			String param = menuParam + i;
			if (ClientMod.cfg.isSetParameter(param, 0) && ClientMod.cfg.isSetParameter(param, 1)) {
				String title = ClientMod.cfg.getParameter(param, 0);
				String cmd = ClientMod.cfg.getParameter(param, 1);
				title = ClientMod.command.replaceVariables(title, getClientModWindow());
				if (cmd.equalsIgnoreCase("separator")) {
					menu = new MenuItem("-");
					menu.setFont(IconBar.menuFont);
					pop.add(menu);
				}
				else if (cmd.equalsIgnoreCase("submenu")) {
					PopupMenu sub = new PopupMenu(title);
					sub.setFont(IconBar.menuFont);
					addSubMenu(sub, title, param + "_");
					pop.add(sub);
				}
				else {
					menu = new MenuItem(title);
					menu.setFont(IconBar.menuFont);
					menu.addActionListener(this);
					pop.add(menu);
				}
			}
		}
	}

	/**
	 * Window-specific entries come first, then the general menu_ entries, then the fixed Select
	 * All, Copy and scrolling items. The previous popup is removed before the new one is added, so
	 * at most one stays attached to this panel.
	 */
	public void createContextMenu(Point p) {
		PopupMenu pop = new PopupMenu("ContextMenu");
		MenuItem menuItem = null;
		CheckboxMenuItem checkbox = null;
		ClientModWindow cmw = getClientModWindow();
		if (cmw.isMainChat()) {
			addSubMenu(pop, "MainMenu", "mainmenu_");
		}
		else if (cmw.isChannel()) {
			addSubMenu(pop, "ChannelMenu", "channelmenu_");
		}
		else if (cmw.isTell()) {
			addSubMenu(pop, "TellMenu", "tellmenu_");
		}
		addSubMenu(pop, "Menu", "menu_");
		menuItem = new MenuItem(DEFAULTMENU_SELECTALL);
		menuItem.setFont(IconBar.menuFont);
		menuItem.addActionListener(this);
		pop.add(menuItem);
		menuItem = new MenuItem(DEFAULTMENU_COPY);
		menuItem.setFont(IconBar.menuFont);
		menuItem.addActionListener(this);
		pop.add(menuItem);
		menuItem = new MenuItem("-");
		pop.add(menuItem);
		checkbox = new CheckboxMenuItem(DEFAULTMENU_SCROLLING, !scrollingDisabled);
		checkbox.setFont(IconBar.menuFont);
		checkbox.addItemListener(this);
		pop.add(checkbox);
		pop.addActionListener(this);
		if (contextMenu != null) {
			remove(contextMenu);
		}
		contextMenu = pop;
		add(pop);
		pop.show(this, p.x, p.y);
	}

	/**
	 * Finds the command whose expanded title equals menuTitle, searching submenus depth-first; the
	 * first match wins, so duplicate titles resolve to the lowest-numbered entry. Returns "" when
	 * nothing matches.
	 */
	public String getMenuCommand(String menuParam, String menuTitle) {
		for (int i = 1; i < 99; i++) {
			String param = menuParam + i;
			if (ClientMod.cfg.isSetParameter(param, 0) && ClientMod.cfg.isSetParameter(param, 1)) {
				String title = ClientMod.cfg.getParameter(param, 0);
				String cmd = ClientMod.cfg.getParameter(param, 1);
				title = ClientMod.command.replaceVariables(title, getClientModWindow());
				cmd = ClientMod.command.replaceVariables(cmd, getClientModWindow());
				if (!cmd.equalsIgnoreCase("separator")) {
					if (cmd.equalsIgnoreCase("submenu")) {
						String subCmd = getMenuCommand(param + "_", menuTitle);
						if (subCmd.length() > 0) {
							return subCmd;
						}
					}
					else {
						if (title.equals(menuTitle)) {
							return cmd;
						}
					}
				}
			}
		}
		return "";

	}

	public String getSelection() {
		return getSelection(-1);
	}

	/**
	 * A positive length truncates the selection, as getSelectionFirstWord does with 100. With no
	 * current selection, or on an exception, the previous selection is returned instead.
	 */
	private String getSelection(int length) {
		String sel;
		try {
			sel = textPane.getSelectedText();
		}
		catch (Exception e) {
			return lastSelection;
		}
		if (sel == null) {
			return lastSelection;
		}
		if (length > 0 && length < sel.length()) {
			sel = sel.substring(0, length);
		}
		lastSelection = sel;
		return sel;
	}

	/**
	 * The space search starts at index 1, so a leading space is not taken as the word end: "Bob
	 * says hi" gives "Bob", " Bob x" gives " Bob", and text without a later space is returned
	 * whole.
	 */
	public String getSelectionFirstWord() {
		String sel = getSelection(100);
		if (sel == null) {
			lastSelectionFirstWord = "";
		}
		else if (sel.length() == 0) {
			lastSelectionFirstWord = "";
		}
		else {
			int end = sel.indexOf(" ", 1);
			if (end <= 0) {
				lastSelectionFirstWord = sel;
			}
			else {
				lastSelectionFirstWord = sel.substring(0, end);
			}
		}
		return lastSelectionFirstWord;
	}

	/**
	 * In a tell frame or collection panel the event first goes to the collection frame's handler,
	 * then always to menuSelection here.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (getClientModWindow() instanceof ClientModTellFrame) {
			ClientMod.master.colFrame.menuSelection(evt, 1, ((ClientModTellFrame) getClientModWindow()).teller);
		}
		else if (getClientModWindow() instanceof ClientModCollectionPanel) {
			ClientMod.master.colFrame.menuSelection(evt, 1, "");
		}
		menuSelection(evt);
	}

	/**
	 * Resizes the pane to the panel; the pane's own setSize keeps it at least as wide as its
	 * parent.
	 */
	public void componentResized(ComponentEvent evt) {
		Object src = evt.getSource();
		if (src == this) {
			textPane.setVisible(false);
			textPane.setSize(new Dimension(this.getSize().width, this.getSize().height));
			scrollToEnd();
			textPane.setVisible(true);
		}
	}

	public void componentShown(ComponentEvent evt) {
		textPane.revalidate();
	}

	public void componentMoved(ComponentEvent evt) {
	}

	public void componentHidden(ComponentEvent evt) {
	}

	/**
	 * A left click maps the point to the character element under it and opens the value of any
	 * attribute named with the "link" prefix. Style attribute keys are not Strings, so their casts
	 * fail and are swallowed, letting the loop continue.
	 */
	public void mouseClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON1) {
			javax.swing.text.DefaultStyledDocument doc = (javax.swing.text.DefaultStyledDocument) textPane.getStyledDocument();
			javax.swing.text.Element elem = doc.getCharacterElement(textPane.viewToModel(evt.getPoint()));
			String name;
			String path;
			java.util.Enumeration enu = elem.getAttributes().getAttributeNames();
			while (enu.hasMoreElements()) {
				try {
					name = (String) enu.nextElement();
					if (name.startsWith("link")) {
						path = (String) elem.getAttributes().getAttribute(name);
						System.out.println("++ ClientModTextArea: " + name + ": " + path);
						ClientMod.master.showDocument(path, "");
					}
				}
				catch (Exception e) {/* do nothing */
				}
			}
		}
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
	}

	/**
	 * The point is converted to panel coordinates because popups are shown relative to this panel.
	 * Ctrl plus right-click shows the collection frame's menu, and only in tell frames.
	 */
	public void mouseReleased(MouseEvent evt) {
		Point p = SwingUtilities.convertPoint(evt.getComponent(), evt.getPoint(), this);
		if (evt.getButton() == MouseEvent.BUTTON3) {
			if (evt.isControlDown()) {
				if (getClientModWindow() instanceof ClientModTellFrame) {
					PopupMenu pop = ClientMod.master.colFrame.createContextMenu(this, 99, ((ClientModTellFrame) getClientModWindow()).teller);
					pop.addActionListener(this);
					if (contextMenu != null) {
						remove(contextMenu);
					}
					contextMenu = pop;
					add(pop);
					pop.show(this, p.x, p.y);
				}
			}
			else {
				createContextMenu(p);
			}
		}
	}

	/**
	 * The scrolling checkbox is recognised by its label and sets scrolling to its new state.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() instanceof CheckboxMenuItem) {
			if (evt.getItem().equals(DEFAULTMENU_SCROLLING)) {
				setScrolling(((CheckboxMenuItem) evt.getSource()).getState());
			}
		}
	}

	/**
	 * Copy and Select All are handled directly. Any other title is looked up first among menu_
	 * entries, then among the entries for the current window type.
	 */
	public void menuSelection(ActionEvent evt) {
		if (evt.getSource() instanceof MenuItem) {
			if (evt.getActionCommand().equals(DEFAULTMENU_COPY)) {
				try {
					java.awt.datatransfer.StringSelection data = new java.awt.datatransfer.StringSelection(getSelection());
					java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(data, data);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (evt.getActionCommand().equals(DEFAULTMENU_SELECTALL)) {
				textPane.selectAll();
			}
			else {
				String cmd = new String("");
				try {
					cmd = getMenuCommand("menu_", evt.getActionCommand());
					if (cmd.length() == 0) {
						ClientModWindow cmw = getClientModWindow();
						if (cmw.isMainChat()) {
							cmd = getMenuCommand("mainmenu_", evt.getActionCommand());
						}
						else if (cmw.isChannel()) {
							cmd = getMenuCommand("channelmenu_", evt.getActionCommand());
						}
						else if (cmw.isTell()) {
							cmd = getMenuCommand("tellmenu_", evt.getActionCommand());
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (cmd.length() > 0) {
					// Dispatch by prefix: "!" or "*" before "/mod_" or "/mod-" runs a local
					// command, except after "!+" or "!-"; "!+" replaces the input line and puts
					// the caret at the end; "!-" inserts at the selection start; a plain "!"
					// passes the rest to sendString; "+", "-" and "*" go whole to the window's
					// executeCommand; anything else prints usage. For example "!+hello" leaves
					// "hello" in the input with the caret at 5.
					int prefix = cmd.charAt(0);
					int prefix2 = cmd.charAt(1);
					if (((prefix == '!' && prefix2 != '+' && prefix2 != '-') || (prefix == '*')) && (cmd.substring(1).startsWith("/mod_") || cmd.substring(1).startsWith("/mod-"))) {
						try {
							ClientMod.command.runCommand(cmd.substring(1), getClientModWindow());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						if (prefix == '!') {
							if (prefix2 == '+') {
								cmd = cmd.substring(2);
								Client.input.setText(cmd);
								Client.input.setCaretPosition(cmd.length());
							}
							else if (prefix2 == '-') {
								cmd = cmd.substring(2);
								int start = Client.input.getSelectionStart();
								String str = Client.input.getText();
								str = str.substring(0, start) + cmd + str.substring(start);
								Client.input.setText(str);
								Client.input.select(start + cmd.length(), start + cmd.length());
							}
							else {
								ClientMod.master.sendString(cmd.substring(1));
							}
						}
						else if ((prefix == '+') || (prefix == '-') || (prefix == '*')) {
							if (getClientModWindow() instanceof ClientModTellFrame) {
								((ClientModTellFrame) getClientModWindow()).executeCommand(cmd);
							}
							else if (getClientModWindow() instanceof ClientModCollectionPanel) {
								ClientModCollectionPanel collPanel = (ClientModCollectionPanel) getClientModWindow();
								// The target is the selected list entry, or a pending menuSel from
								// a CollectionList, which is reset to -1 once used; the tell frame
								// for that name runs the command, otherwise the panel's master
								// does.
								int platz = collPanel.list.getSelectedIndex();
								String sele = collPanel.list.getSelectedItem();
								if (collPanel.list instanceof CollectionList) {
									if (collPanel.list.content.menuSel > -1) {
										platz = collPanel.list.content.menuSel;
										collPanel.list.content.menuSel = -1;
										sele = (String) collPanel.list.liste.elementAt(platz);
										collPanel.list.content.repaint();
									}
								}
								ClientModTellFrame tf = (ClientModTellFrame) collPanel.tellFrames.get(sele);
								if (tf != null) {
									tf.executeCommand(cmd);
								}
								else {
									collPanel.master.executeCommand(cmd);
								}
							}
						}
						else {
							appendText("\n" + ClientMod.master.localCmd.DateTime() + "++ " + ClientMod.str.ta[4] + ". (+, -, *, !, !+, !-)");
						}
					}
				}
			}
		}
	}

	/**
	 * Reacts only while the user drags the bar. Dragging below the highest recorded value disables
	 * auto-scroll, and reaching it again re-enables it: values 500 then 480 disable it, and back
	 * at 500 it is enabled.
	 */
	public void adjustmentValueChanged(AdjustmentEvent evt) {
		if (evt.getValueIsAdjusting()) {
			if (evt.getValue() < scrollPosition) {
				autoScrollingDisabled = true;
			}
			else {
				scrollPosition = evt.getValue();
				autoScrollingDisabled = false;
			}
		}
	}

	/**
	 * Styled span with inclusive start and end offsets. Null colours mean inherit from the main
	 * style, and mod holds case-insensitive letters: n for normal, which clears styles, plus b, i,
	 * u and s.
	 */
	class TextColor {
		int start = 0;
		int end = 0;
		Color fgColor = null;
		Color bgColor = null;
		String mod = "";
		String font = "";
		int fontSize = 0;

		public TextColor(int start, int end, Color fgColor, Color bgColor, String font, int fontSize, String mod) {
			this.start = start;
			this.end = end;
			this.fgColor = fgColor;
			this.bgColor = bgColor;
			this.mod = mod;
			this.font = font;
			this.fontSize = fontSize;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public Color getForegroundColor() {
			return fgColor;
		}

		public Color getBackgroundColor() {
			return bgColor;
		}

		public String getMod() {
			return mod;
		}

		public boolean isNormal() {
			if (mod.toLowerCase().indexOf("n") >= 0) {
				return true;
			}
			return false;
		}

		public boolean isBold() {
			if (mod.toLowerCase().indexOf("b") >= 0) {
				return true;
			}
			return false;
		}

		public boolean isItalic() {
			if (mod.toLowerCase().indexOf("i") >= 0) {
				return true;
			}
			return false;
		}

		public boolean isUnderline() {
			if (mod.toLowerCase().indexOf("u") >= 0) {
				return true;
			}
			return false;
		}

		public boolean isStrikeThrough() {
			if (mod.toLowerCase().indexOf("s") >= 0) {
				return true;
			}
			return false;
		}

		public String getFont() {
			return font;
		}

		public int getFontSize() {
			return fontSize;
		}

		public String toString() {
			return start + "-" + end + " " + fgColor.toString() + " " + bgColor.toString();
		}
	}

	/**
	 * Text pane that does not track the viewport width, so long lines widen it and the horizontal
	 * bar appears instead of wrapping. When drawBackground is set it also tiles bg2.jpg over the
	 * text in XOR mode with color.
	 */
	static class ClientModTextPane extends JTextPane {

		private static final long serialVersionUID = -2360179367238333061L;

		Color color;

		boolean drawBackground;

		final ClientModTextArea textArea;

		public ClientModTextPane(ClientModTextArea area) {
			this.textArea = area;
			color = Color.white;
			drawBackground = false;
		}

		/**
		 * Never narrower than the parent, which must already exist; the width is raised in the
		 * Dimension passed in, so the caller's object changes too.
		 */
		public void setSize(Dimension d) {
			if (d.width < this.getParent().getSize().width) {
				d.width = this.getParent().getSize().width;
			}
			super.setSize(d);
		}

		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (drawBackground) {
				java.awt.Image img = ClientMod.img.getImageLocal("bg2.jpg");
				if (img != null) {
					g.setXORMode(color);
					// Tiles the image when the pane exceeds it in either direction, stepping by
					// the image width and height; otherwise draws it once at the origin.
					if (this.getSize().width > img.getWidth(this) || this.getSize().height > img.getHeight(this)) {
						for (int x = 0; x < this.getSize().width; x += img.getWidth(this)) {
							for (int y = 0; y < this.getSize().height; y += img.getHeight(this)) {
								g.drawImage(img, x, y, color, this);
							}
						}
					}
					else {
						g.drawImage(img, 0, 0, this);
					}
				}
			}
		}
	}

	/**
	 * Queues ElementSpecs and inserts them together through DefaultStyledDocument's protected
	 * batch insert, so a line with many styled spans enters the document in a single edit.
	 */
	static class BatchDocument extends javax.swing.text.DefaultStyledDocument {

		private static final long serialVersionUID = 2641793313889834394L;

		private ArrayList batch;

		private final char[] EOL_ARRAY = new char[] { '\n' };

		final ClientModTextArea textArea;

		public BatchDocument(ClientModTextArea area) {
			this.textArea = area;
			batch = null;
			batch = new ArrayList();
		}

		/**
		 * The attributes are copied so later changes to the caller's set do not affect queued
		 * specs. Each newline becomes one paragraph break: "\nab\ncd" queues a break, "ab", a
		 * break, then "cd".
		 */
		public void appendBatchString(String str, AttributeSet attr) {
			attr = attr.copyAttributes();
			int start = 0;
			int end = 0;
			while ((end = str.indexOf("\n", start)) >= 0 && end < str.length()) {
				if (end == 0) {
					appendBatchLineFeed();
				}
				if (start != end) {
					String subString = str.substring(start, end);
					char[] chars = subString.toCharArray();
					batch.add(new javax.swing.text.DefaultStyledDocument.ElementSpec(attr, javax.swing.text.DefaultStyledDocument.ElementSpec.ContentType, chars, 0, subString.length()));
				}
				if (end > 0) {
					appendBatchLineFeed();
				}
				start = end + 1;
			}
			String subString = str.substring(start, str.length());
			if (subString.length() > 0) {
				char[] chars = subString.toCharArray();
				batch.add(new javax.swing.text.DefaultStyledDocument.ElementSpec(attr, javax.swing.text.DefaultStyledDocument.ElementSpec.ContentType, chars, 0, subString.length()));
			}
		}

		/**
		 * Ends the current paragraph and starts a new one, using the first paragraph's attributes
		 * for every new paragraph.
		 */
		public void appendBatchLineFeed() {
			AttributeSet pattr = getParagraphElement(0).getAttributes();
			batch.add(new javax.swing.text.DefaultStyledDocument.ElementSpec(pattr, javax.swing.text.DefaultStyledDocument.ElementSpec.ContentType, EOL_ARRAY, 0, 1));
			batch.add(new javax.swing.text.DefaultStyledDocument.ElementSpec(null, javax.swing.text.DefaultStyledDocument.ElementSpec.EndTagType));
			batch.add(new javax.swing.text.DefaultStyledDocument.ElementSpec(pattr, javax.swing.text.DefaultStyledDocument.ElementSpec.StartTagType));
		}

		/**
		 * Inserts all queued specs at the current end of the document, then starts a fresh queue
		 * for the next appendText.
		 */
		public void processBatchUpdates() throws javax.swing.text.BadLocationException {
			DefaultStyledDocument.ElementSpec[] inserts = new DefaultStyledDocument.ElementSpec[batch.size()];
			batch.toArray(inserts);
			super.insert(super.getLength(), inserts);
			batch = new ArrayList();
		}
	}

	/**
	 * Walks up the parents to the nearest ClientModWindow and returns null when there is none.
	 */
	ClientModWindow getClientModWindow() {
		Component parent = this;
		while (parent != null && !(parent instanceof ClientModWindow)) {
			parent = parent.getParent();
		}
		return (ClientModWindow) parent;
	}

	/**
	 * Inclusive match offsets produced by getRegExPositions, relative to the string it was given.
	 */
	class TextPosition {
		public int start = -1;

		public int end = -1;

		TextPosition(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}
}
