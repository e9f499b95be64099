/*
 * Builds a panel with a tab bar along the north or west edge and a centre area where the selected
 * tab's tell panel is shown. Configuration read in the constructor sets the placement, the
 * scrolling and channel-list options, and the blink count. A tab listener swaps the centre panel
 * on event 1. On event 6 it either sends a leave command for a channel or removes the tab. The
 * select, move and remove methods look up tabs by name or index through tabbedPanel.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.Client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class VampireCollectionList extends JPanel {

	private static final long serialVersionUID = 6624135904453345017L;
	private VampireTabbedPanel tabbedPanel;
	private VampireTellPanel currentTellPanel;
	private VampireScrollableBar scrollTab;
	private JPanel centerPanel;
	private boolean leaveChan = true;
	protected Client master;
	protected String localStrings[];

	public VampireCollectionList(Client ma) {
		master = ma;
		boolean scrollTabList = Vampire.cfg.getBooleanParameter("scrollTab",
				true);
		leaveChan = Vampire.cfg.getBooleanParameter("crossLeaveChan", true);

		boolean verticalTab = false;

		// Only "vertical", in any case, puts the bar on the west side. Any other value, or none,
		// puts it on the north side.
		String sPlacementTab = Vampire.cfg.getParameter("placementTab");
		if ((sPlacementTab != null)
				&& sPlacementTab.equalsIgnoreCase("vertical")) {
			verticalTab = true;
		}

		boolean listChannel = Vampire.cfg.getBooleanParameter(
				"activeChannelListMode", true);
		boolean channelFirst = Vampire.cfg.getBooleanParameter(
				"activeChannelListFirst", false);

		this.setLayout(new BorderLayout());

		if (verticalTab) {
			tabbedPanel = new VampireTabbedPanel(VampireTabbedPanel.VERTICAL);
			scrollTab = new VampireScrollableBar(tabbedPanel, VampireScrollableBar.VERTICAL,
					scrollTabList, listChannel, channelFirst);
			this.add(scrollTab, BorderLayout.WEST);
		} else {
			tabbedPanel = new VampireTabbedPanel(VampireTabbedPanel.HORIZONTAL);
			scrollTab = new VampireScrollableBar(tabbedPanel, VampireScrollableBar.HORIZONTAL,
					scrollTabList, listChannel, channelFirst);
			this.add(scrollTab, BorderLayout.NORTH);
		}

		centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.add(centerPanel, BorderLayout.CENTER);

		tabbedPanel.addTabsListener(new VampireTabAdapter() {
			@Override
			public void itemStateChanged(VampireTab theTab, int event) {

				switch (event) {
				case 1:
					changeCenterComponent(theTab.getTellPanel());
					theTab.getTellPanel().requestFocus();
					break;

				case 6:
					VampireTellPanel tell = theTab.getTellPanel();

					if (tell.isChannel() && leaveChan) {
						master.executeCommand(new StringBuffer("*/leave ")
								.append(tell.getChannelName()).append(" close")
								.toString());
					} else {
						removeEntry(theTab);
					}
					break;
				}
			}
		});

		new VampireWatchManager(ma, this,
				(VampireLocalCommand) master.localCmd);

		// Default of 6. A value such as " 8 " is trimmed to 8, and a non-numeric value keeps 6.
		int blinkCount = 6;
		String am = Vampire.cfg.getParameter("CollectChatBlinkCount");

		if ((am != null) && (am.length() > 0)) {
			try {
				blinkCount = Integer.parseInt(am.trim());
			} catch (NumberFormatException e) {
			}
		}
		tabbedPanel.setTabBlinkCount(blinkCount);
	}

	/**
	 * Hides the previously shown panel so only one is visible. The tool box follows the collection
	 * frame's setting, and validate lays out the new panel.
	 */
	private void changeCenterComponent(VampireTellPanel tell) {
		if (currentTellPanel != null) {
			currentTellPanel.setVisible(false);
		}
		currentTellPanel = tell;
		currentTellPanel
				.showToolBox(((VampireCollectionPanel) Vampire.master.colFrame)
						.isShowTool());
		currentTellPanel.setVisible(true);
		validate();
	}

	public void setLocalStrings(String x[]) {
		localStrings = x;
	}

	/**
	 * An unknown name does nothing. In fixed-tab mode the tab is only marked. Otherwise a tab that
	 * is not the main chat moves to index 1.
	 */
	public void makeActive(String tell) {

		VampireTab tab = tabbedPanel.getTab(tell);

		if (tab == null) {
			return;
		}
		tab.makeActive();

		if (Vampire.isFixedTab()) {
			return;
		}
		VampireTellFrame tf = tab.getTellFrame();

		if (!tf.isMainChat()) {
			tabbedPanel.moveTab(tab, 1);
		}
	}

	public boolean exists(String tell) {
		if (tabbedPanel.getTab(tell) != null) {
			return true;
		}
		return false;
	}

	public VampireTab getSelectedTab() {
		return tabbedPanel.getSelectedTab();
	}

	public int getSelectedTabIndex() {
		return tabbedPanel.getTabIndex(tabbedPanel.getSelectedTab());
	}

	public VampireTab select(String tell) {
		VampireTab tab = tabbedPanel.getTab(tell);
		select(tab);
		return tab;
	}

	public void select(VampireTab tab) {

		if ((tab != null) && !tab.isSelected()) {
			tab.setSelected(true);
		}
	}

	public void select(int platz) {
		select(tabbedPanel.getTabAt(platz));
	}

	/**
	 * At the last index nothing happens; there is no wrap to the first tab.
	 */
	public void moveNextTab() {
		int platz = getSelectedTabIndex();

		if (platz < (tabbedPanel.getTabCount() - 1)) {
			select(tabbedPanel.getTabAt(platz + 1));
		}
	}

	public void movePrevTab() {
		int platz = getSelectedTabIndex();

		if (platz > 0) {
			select(tabbedPanel.getTabAt(platz - 1));
		}
	}

	public boolean moveFirstTab() {
		select(tabbedPanel.getTabAt(0));
		return true;
	}

	/**
	 * Selects the head of the channel button's list and does nothing when that list is empty. The
	 * result is always true.
	 */
	public boolean moveFirstActiveTab() {
		VampireTab tab = scrollTab.getChannel().getFirstActiveTab();
		if (tab != null) {
			tab.setSelected(true);
		}
		return true;
	}

	public void removeEntry(VampireTab tab) {
		if (tab != null) {
			tabbedPanel.removeTab(tab);
			tabbedPanel.validate();
		}
	}

	public void removeEntry(String tell) {
		removeEntry(tabbedPanel.getTab(tell));
	}

	/**
	 * The tell panel is added hidden, so it stays out of view until changeCenterComponent shows it
	 * for a selected tab.
	 */
	public void addTell(VampireTellFrame vtf) {

		VampireTab tab = new VampireTab(vtf);
		vtf.getTellPanel().setVisible(false);
		centerPanel.add(vtf.getTellPanel());

		tabbedPanel.addTab(tab);

		makeActive(vtf.teller);
	}
}
