/*
 * Holds tab components in one left-aligned row (HORIZONTAL) or in one column (any other direction)
 * and tracks the selected tab through one shared adapter attached to every tab. New tabs are
 * placed by their tell frame's order, and the panel restyles rounded ends whenever the tab
 * sequence changes. Drag and drop goes through the registered DropTarget and per-tab gesture
 * recognizers into moveComponentTo, which pins the first slot. When Vampire.isFixedTab() is on,
 * each move writes tab positions back into the frames' order values, which addTab later reads.
 * Indexes come in two kinds: tab positions from getTabs() and raw child positions.
 */
package de.daltatra.client.vampire;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A panel which holds a set of tabs, laid out horizontally or vertically.
 * Tabs can be reordered by drag and drop.
 */
public class VampireTabbedPanel extends JPanel {
	
	/**
	 * default serial UID
	 */
	private static final long serialVersionUID = -1670883939745606230L;
	/**
	 * Adapters from addTabsListener, kept so that tabs added later also receive them in addTab.
	 */
	private Vector  listeners = null;
	/**
	 * Set by singleListener on state 1, and cleared by removeTab when no tab is left to select.
	 */
	private VampireTab currentSelect = null;
	private VampireTabAdapter singleListener = null;
	private ComponentListener changeTabListener = null;
	private boolean roundedTab = true;
	/**
	 * Compared with HORIZONTAL in the constructor and with VERTICAL in addTab.
	 */
	private int direction;
	private int tabBlinkCount = 6;
	/**
	 * Fixed preferred size given to every tab in a vertical panel, so the column keeps a uniform
	 * width.
	 */
	private static Dimension verticalTab = new Dimension(125,20);
	public final static int HORIZONTAL = FlowLayout.LEFT;
	public final static int VERTICAL = 1;
		
	/**
	 * Build a new Tabbed panel.
	 */
	public VampireTabbedPanel(int tabDirection) {
		roundedTab = Vampire.roundTabEnable();
		direction = tabDirection;
		listeners = new Vector();
		// Any direction other than HORIZONTAL (FlowLayout.LEFT, which is 0) stacks the tabs
		// vertically.
		if (direction == HORIZONTAL)
			this.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		else
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setMinimumSize(new java.awt.Dimension(1,1));
		// Registers this panel as the drop site; VampireTabbedDropTarget handles the drops.
		new DropTarget(this, new VampireTabbedDropTarget(this));
		// create event listener;
		singleListener = new VampireTabAdapter() {
			// State 1 deselects the previously current tab, then records the source, so at most
			// one tab stays selected. State 8 only revalidates the layout.
			public void itemStateChanged(VampireTab source, int itemState) {
				if (itemState == 1) {
					if ((currentSelect != null) && (currentSelect != source)) {
						currentSelect.setSelected(false);
					}
					currentSelect = source;
				}
				if (itemState == 8)
					refresh();
			}
		};
		changeTabListener = new ComponentListener() {
			public void componentHidden(ComponentEvent e) {
			}
			public void componentMoved(ComponentEvent e) {
			}
			// A tab that changes size reflows the surrounding layout through refresh().
			public void componentResized(ComponentEvent e) {
				refresh();
			}
			public void componentShown(ComponentEvent e) {
			}
		};
	}

	/**
	 * The tab is appended by default. If its frame order is above -1, it goes before the first tab
	 * whose order is greater. For example, with existing orders 0, 2, 5 and a new order 3, idx
	 * becomes 2. Tabs with order -1 are never greater, so they never become the insertion point.
	 */
	public void addTab(VampireTab newTab) {
		newTab.setBlinkCount(tabBlinkCount);
		VampireTab[] all = getTabs();
		int idx = all.length;
		if (newTab.getTellFrame().getOrder() > -1) {
			boolean find = false;
			int si = all.length;
			for (int i = 0; i < si && !find; i++) {
				if (getTabAt(i).getTellFrame().getOrder() > newTab.getTellFrame().getOrder()) {
					find = true;
					idx = i;
				}					
			}
		}
		// In the else branch idx equals all.length and is at least 1, because an empty panel
		// always gives idx 0. That keeps the all[all.length - 1] accesses in range.
		if (roundedTab) {
			if (idx == 0)
				newTab.setStyle(VampireButton.ROUNDED);
			else if (idx < all.length)
				newTab.setStyle(VampireButton.NO_ROUNDED);
			else {
				newTab.setStyle(VampireButton.ROUNDED_RIGHT);
				if (all.length > 1)
					all[all.length -1].setStyle(VampireButton.NO_ROUNDED);
				else
					all[all.length - 1].setStyle(VampireButton.ROUNDED_LEFT);
			}
		}
		else
			newTab.setStyle(VampireButton.NO_ROUNDED);
		if (direction == VERTICAL) {
			newTab.setPreferredSize(verticalTab);
			newTab.setDirection(1);
		}
		else
			newTab.setDirection(0);
		
		// Replays the listeners registered earlier so that a late tab gets the same notifications
		// as the existing ones.
		for (int i = 0; i < listeners.size(); i++) {
			newTab.addVampireTabListener((VampireTabAdapter)listeners.elementAt(i));
		}
		
		newTab.addComponentListener(changeTabListener);
		// add the new listener.
		newTab.addVampireTabListener(this.singleListener);
		add(newTab,idx);
		// The main chat tab gets no drag gesture recognizer, so it cannot be dragged.
		if (!newTab.getTellFrame().isMainChat()) {
			DragSource dragsource = DragSource.getDefaultDragSource();
			dragsource.createDefaultDragGestureRecognizer(newTab,java.awt.dnd.DnDConstants.ACTION_MOVE,new VampireTabbedDragGesture(newTab, this));
		}
		// Selects the new tab only when nothing is selected yet, for example for the first tab
		// added.
		if ((currentSelect == null)) {
			newTab.setSelected(true);
		}
		refresh();
	}
	
	/**
	 * Validates the parent when there is one, so that siblings are laid out again along with this
	 * panel.
	 */
	public void refresh() {
		if (this.getParent() != null)
			this.getParent().validate();
		else
			this.validate();
	}

	public VampireTab getSelectedTab() {
		return currentSelect;
	}
		
	/**
	 * Searches raw child positions by identity and returns -1 when the component is not a child.
	 */
	private int indexOf(Component source) {
		int max = getComponentCount();
		for (int i = 0; i < max; i++) {
			if (getComponent(i) == source)
				return i;
		}
		return -1;
	}	
		
	/**
	 * Stores the adapter for future tabs and attaches it to every tab already present.
	 */
	public void addTabsListener(VampireTabAdapter newListener) {
		listeners.add(newListener);
		int count = getComponentCount();
		for (int i = 0; i < count; i++) {
			if (getComponent(i) instanceof VampireTab) {
				((VampireTab)getComponent(i)).addVampireTabListener(newListener);
			}
		}
	}


	public void setTabBlinkCount(int blink) {
		tabBlinkCount  = blink;
		int count = getComponentCount();
		for (int i = 0; i < count; i++) {
			if (getComponent(i) instanceof VampireTab) {
				((VampireTab)getComponent(i)).setBlinkCount(tabBlinkCount);
			}
		}
	}	

	/**
	 * Does nothing when origin and destination are the same or when the origin is -1 or past the
	 * last child.
	 */
	private void moveComponent(int indexOri, int indexDest) {
			if (indexOri == indexDest)
					return;
			if ((indexOri == -1) || (indexOri >= getComponentCount()))
					return;
			moveComponent(getComponent(indexOri), indexDest);
	}	
		
	/**
	 * Clamps a destination of -1 or one past the end to the last child position. Container.add
	 * moves a component that is already a child.
	 */
	private void moveComponent(Component c, int indexDest) {
		if (c == null) 
			return;
		if ((indexDest == -1) || (indexDest >= getComponentCount()))
			indexDest = getComponentCount() - 1;
		add(c,indexDest);
		// The moved tab is made flat, then the last tab is rounded on the right and the tab before
		// it is made flat. A sole tab is rounded on both sides.
		if (roundedTab && c instanceof VampireTab) {
			((VampireTab)c).setStyle(VampireButton.NO_ROUNDED);
			VampireTab[] all = getTabs();
			if (all.length > 1) {
				all[all.length - 1].setStyle(VampireButton.ROUNDED_RIGHT);
				if (all.length > 2)
					all[all.length - 2].setStyle(VampireButton.NO_ROUNDED);
			}
			else if (all.length == 1)
				all[all.length - 1].setStyle(VampireButton.ROUNDED);
		}
		validate();
		// Numbers only the VampireTab children from 0. For children [tab A, other, tab B], A gets
		// 0 and B gets 1.
		if (Vampire.isFixedTab()) {
			// store the new tab order in the tell frames
			int i = 0;
			int n = this.getComponentCount();
			for (int pos = 0; pos < n; pos++) {
				if (this.getComponent(pos) instanceof VampireTab)  {
					((VampireTab)this.getComponent(pos)).getTellFrame().setOrder(i);
					++i;
				}
			}
		}
	}	
		
	/**
	 * Targets the child under (x, y), or the last child when no child is found there. A move is
	 * refused when either the origin or the target is position 0. Returns true only when
	 * moveComponent was called.
	 */
	public boolean moveComponentTo(Component source, int x, int y) {
		Component comp = getComponentAt(x,y);
		boolean res = false;
		if (comp != source) {			
			// get the component index.
			int index = indexOf(comp);
			// calc the target index for source component.
			int compIndex = (index == -1)?this.getComponentCount() -1:index;
			// never move from or to the first place.
			int oriIndex = indexOf(source);				
			if ((oriIndex != 0) && (compIndex != 0)) {
				moveComponent(oriIndex, compIndex);
				res = true;
			}
		}
		return res;
	}	
		

	/**
	 * Converts a tab position into a child position. A position past the end is clamped to the
	 * last tab, and with no tabs newPosition becomes -1 and the call returns. For example, with
	 * three tabs, position 7 becomes 2.
	 */
	public void moveTab(VampireTab tab, int newPosition) {
		VampireTab[] tabs = getTabs();
		if (newPosition >= tabs.length)
			newPosition = tabs.length -1;
		if (newPosition < 0)
			return;
		int newIndex = indexOf(getTabs()[newPosition]);
		moveComponent(tab, newIndex);
	}	
		
	/**
	 * Builds a fresh array of the VampireTab children in order on every call.
	 */
	private VampireTab[] getTabs() {
		Vector res = new Vector();
		
		int n = getComponentCount();
		for (int i = 0; i < n; i++) {
			if (getComponent(i) instanceof VampireTab)
				res.add(getComponent(i));
		}
		VampireTab[] tabs = new VampireTab[res.size()];
		res.toArray(tabs);
		return tabs;
	}

	public VampireTab getTabAt(int index) {
		VampireTab[] tabs = getTabs();
		if ((index < 0) || (index >= tabs.length))
			return null;
		else
			return tabs[index];
	}	
		
	public VampireTab getTab(String tellName) {
		VampireTab[] all = getTabs();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getTellName().equals(tellName))
				return all[i];
		}
		return null;
	}	
		
	/**
	 * Returns a tab position, which can differ from the child position when other components share
	 * the panel.
	 */
	public int getTabIndex(VampireTab tab) {
		if (tab == null)
			return -1;
		int res = -1;
		VampireTab[] all = getTabs();
		for (int i = 0; i < all.length; i++) {
			if (all[i] == tab)
				return i;
		}
		return res;
	}	
		
	public int getTabCount() {
		return getTabs().length;	
	}	
		
	/**
	 * When the removed tab was selected, the previous neighbour is asked to select itself. For
	 * example, removing B from A, B, C (B at index 1) selects A at index 0. Removing the first tab
	 * selects the new first tab. fireClose runs last, after removal and restyling.
	 */
	public void removeTab(VampireTab tab) {
		if (tab == null)
			return;
		int index = getTabIndex(tab);
		remove(tab);
		if (currentSelect == tab) {
			index = index - 1;
			if (index < 0)
				index = 0;
			VampireTab newTab = getTabAt(index);
			if (newTab != null)
				newTab.setSelected(true);
			else
				currentSelect = null;
		}
		if (roundedTab) {
			VampireTab[] all = getTabs();
			if (all.length > 1)
				all[all.length - 1].setStyle(VampireButton.ROUNDED_RIGHT);
		}
		tab.fireClose();
	}
	
	/**
	 * If rounding is globally disabled, roundedTab is forced to false and no restyling happens.
	 * Otherwise only the first and last tabs are restyled.
	 */
	public void setRoundedTab(boolean rounded) {
		if (!Vampire.roundTabEnable())
			roundedTab = false;
		else {
			roundedTab = rounded;
			VampireTab[] all = getTabs();
			if (all.length > 0) {
				if (roundedTab) {
					all[0].setStyle(VampireButton.ROUNDED_LEFT);
					if (all.length > 1)
						all[all.length - 1].setStyle(VampireButton.ROUNDED_RIGHT);
				}
				else {
					all[0].setStyle(VampireButton.NO_ROUNDED);
					all[all.length - 1].setStyle(VampireButton.NO_ROUNDED);
				}
			}
		}
	}	
}
