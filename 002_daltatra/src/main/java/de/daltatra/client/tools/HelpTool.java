/*
 * Shows a fixed-width help panel whose pages are string arrays fetched for the current nation and
 * help topic. Each page is rebuilt on the event dispatch thread into a column of HTML labels and
 * buttons, reusing pooled components across pages. Button lines carry action strings, and clicking
 * one can change the page, switch topic, go back one step, open a URL, send a command or raise a
 * frame.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.tools.items.ToolUIDefaults;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class HelpTool extends LocalTool implements ToolGame, Runnable,
		ActionListener {
	private static final long serialVersionUID = 7001757643385320582L;
	ArrayList labels = new ArrayList();
	ArrayList buttons = new ArrayList();
	/**
	 * Count of pooled labels used on the current page; reset by initPage and advanced by getLabel.
	 */
	int aktLabel;
	int aktButton;
	String[] localStrings;
	int currPage = 0;
	String[][] page;
	String currentHelp = "";
	String lastHelp = "";
	/**
	 * Holds a single step of history, so B always returns to the topic and page saved by the last
	 * P or H.
	 */
	int lastPage = 0;
	int hWid = 350;

	public HelpTool() {
		super();
	}

	public void construct(Client master) {
		super.construct(master);
		setStartLocation(30, 30);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		setLayout(new GridBagLayout());
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("a", 2);

		MediaTracker mediaTracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t10.gif");
		mediaTracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i10.gif");
		mediaTracker.addImage(toolIconImg, 0);
		mediaTracker.checkID(0, true);
		try {
			mediaTracker.waitForAll();
		} catch (Exception e) {
		}
		loadHelp();
		initPage();
		setActive(true);
		return true;
	}

	public String[][] getPages(String name) {
		System.err.println("Trying to get help in tool: " + name);
		// Resets to the first page whenever a new topic is loaded.
		currPage = 0;
		return master.med.getHelp(master.med.getNation(), name);
	}

	public void loadHelp() {
		page = getPages(master.getHelp());
	}

	public void initPage() {
		// Off the dispatch thread, the rebuild is rescheduled through run(), which calls initPage
		// again on the right thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this);
			return;
		}
		Component[] comp = getComponents();
		for (int i = 0; i < comp.length; i++)
			remove(comp[i]);
		aktLabel = 0;
		aktButton = 0;
		int aktY = 0;
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 6, 6);
		try {
			int pageLen = 0;
			// An out-of-range page index yields an empty panel instead of an exception.
			if (currPage >= 0 && currPage < page.length)
				pageLen = page[currPage].length;

			for (int i = 0; i < pageLen; i++) {
				gbc.gridy = aktY++;
				if (page[currPage][i].startsWith("Button:")) {
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.insets.bottom = 2;
					// Expects the form "Button:text:action". For "Button:Next:P2", the text is
					// "Next" and the action is "P2". Searching for ':' from index 8 requires the
					// text to be at least one character.
					String text = page[currPage][i].substring(7, page[currPage][i].indexOf(':', 8));
					String action = page[currPage][i].substring(
							page[currPage][i].indexOf(':', 8) + 1);
					JButton b = getButton();
					b.setText(text);
					b.putClientProperty("action", action);
					add(b, gbc);
				} else {
					gbc.fill = GridBagConstraints.NONE;
					gbc.insets.bottom = 0;
					JLabel l = getLabel();
					l.setText("<html><body width=\"" + (hWid - 10) + "\">"
							+ page[currPage][i] + "</body></html>");
					add(l, gbc);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			master.setHelp(localStrings[1], false);
		}
		setSize(getPreferredSize());
	}

	/**
	 * Hands out pooled buttons in order and creates one only when the pool is used up. The
	 * listener is attached once, when the button is created.
	 */
	protected JButton getButton() {
		if (aktButton == buttons.size()) {
			JButton b = master.fac.newToolButton();
			b.addActionListener(this);
			buttons.add(b);
		}
		return (JButton) buttons.get(aktButton++);
	}

	protected JLabel getLabel() {
		if (aktLabel == labels.size())
			labels.add(master.fac.newToolLabel());
		return (JLabel) labels.get(aktLabel++);
	}

	public void actionPerformed(ActionEvent e) {
		if (!(e.getSource() instanceof JComponent))
			return;
		String action = (String) ((JComponent) e.getSource())
				.getClientProperty("action");
		if (action == null)
			return;
		// StringTokenizer skips empty tokens, so charAt(0) always has a character. Several actions
		// separated by "§" run in sequence.
		StringTokenizer st = new StringTokenizer(action, "§");
		while (st.hasMoreTokens()) {
			String v = st.nextToken();
			switch (v.charAt(0)) {
			case 'P':
				lastHelp = master.help;
				lastPage = currPage;
				currPage = Integer.parseInt(v.substring(1));
				initPage();
				break;
			case 'H':
				lastHelp = master.help;
				lastPage = currPage;
				master.setHelp(v.substring(1));
				break;
			case 'B':
				master.setHelp(lastHelp);
				currPage = lastPage;
				initPage();
				break;
			case 'L':
				try {
					master.showDocument(new URL(v.substring(1)), localStrings[0]);
				} catch (Exception e1) {
				}
				break;
			case 'C':
				master.sendString(v.substring(1));
				break;
			case 'F':
				master.colFrame.toFront(v.substring(1), "");
			}
		}
		setSize(getPreferredSize());
		repaint();
	}

	/**
	 * Keeps the width fixed at hWid, which also matches the HTML wrap width of the labels, while
	 * the layout decides the height.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(hWid, super.getPreferredSize().height);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(ToolUIDefaults.toolBackgroundEnabled);
		Dimension d = getSize();
		g.fillRect(0, 0, d.width, d.height);
		super.paintComponent(g);
	}

	public void run() {
		initPage();
	}
}
