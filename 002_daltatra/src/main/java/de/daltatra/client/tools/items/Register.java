/*
 * Shows a row of named tabs above a bordered body, where each tab owns a list of items that are
 * visible only while that tab is selected. addTab, setSelection and setVisible for a tab all end
 * in computeTabSize. That method measures the labels with the normal and selection fonts, shrinks
 * the widest unselected labels until they fit beside the selected one, places them left to right
 * and stores the label row height in virtY. Each selection change updates item visibility through
 * Tab.setItemsVisible, which combines the tab's flag with the register's own visibility. The mouse
 * handlers work in coordinates relative to rect: a click selects a tab, and a move tracks hover
 * state and the active tooltip.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;
import de.daltatra.client.util.tooltips.BaseTooltip;
import de.daltatra.client.util.tooltips.Tooltip;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * <code>Register</code> is an item to use as register on a screen or an extra
 * frame
 * 
 */
public class Register extends BaseItem {

	/**
	 * labelRect is relative to the register's paint origin and is filled in by computeTabSize.
	 * equals compares names only, so addTab's contains check treats tabs with the same name as
	 * duplicates.
	 */
	class Tab {
		String name = "";
		Vector items = new Vector();
		Rectangle labelRect = new Rectangle(0, 0, 0, 0);
		boolean hoover = false;
		boolean enabled = true;
		boolean visible = true;
		/**
		 * Background cache: index 0 is for hovered or selected, 1 is normal and 2 is disabled.
		 */
		Image[] img = new Image[3];
		Dimension oldDim = new Dimension(0, 0);

		Tooltip tt;

		Tab(String name, String toolTip) {
			this.name = name;
			if (!(toolTip == null || toolTip.equals(""))) {
				tt = new BaseTooltip(toolTip);
			}
		}

		void paint(Graphics g, int x, int y) {
			boolean selected = selection.equals(name);

			x += labelRect.x;
			y += labelRect.y;

			// try to reuse images
			if (labelRect.width != oldDim.width
					|| labelRect.height != oldDim.height) {
				// recompute images
				img[0] = get3dBox(labelRect.width - 2, labelRect.height - 1,
						backgroundColor, false);
				img[1] = get3dBox(labelRect.width - 2, labelRect.height - 1,
						DEFAULT_EMPTY_BACKGROUND, false);
				img[2] = get3dBox(labelRect.width - 2, labelRect.height - 1,
						DEFAULT_DISABLE_BACKGROUND, false);
				oldDim.setSize(labelRect.width, labelRect.height);
			}

			// paint background
			if (enabled) {
				g.drawImage(((!hoover) && (!selected)) ? img[1] : img[0],
						x + 1, y + 1, null);
			} else {
				g.drawImage(img[2], x + 1, y + 1, null);
			}

			// paint border
			if (borderColor != null) {
				// top and left
				g.setColor(getColorBrighter(borderColor));
				g.fillRect(x, y + 1, 2, labelRect.height - 1);
				g.fillRect(x + 1, y, labelRect.width - 2, 2);
				// right
				g.setColor(getColorDarker(borderColor));
				g.fillRect(x + labelRect.width - 2, y + 1, 2,
						labelRect.height - 1);
			}

			// paint the text
			Font drawFont = selected ? selFont : font;
			g.setFont(drawFont);
			FontMetrics fm = g.getFontMetrics();
			// The clip keeps text inside the label, so labels shrunk by computeTabSize cut their
			// names short.
			setClip(g, x + 3, y + 2, labelRect.width - 4, labelRect.height - 2);
			drawString(g, x + 3, y + 2 + fm.getAscent() - 1, getColor(), name,
					true);
			resetClip(g);
		}

		void setItemsVisible(boolean visible) {
			for (int i = 0; i < items.size(); i++) {
				((BaseItem) items.elementAt(i)).visible = visible
						&& this.visible;
			}
		}

		void setEnabled(boolean isEnabled) {
			enabled = isEnabled;
			for (int i = 0; i < items.size(); i++) {
				((BaseItem) items.elementAt(i)).enabled = enabled;
			}
		}

		public boolean equals(Object obj) {
			if (obj instanceof Tab) {
				return ((Tab) obj).name.equals(name);
			} else {
				return super.equals(obj);
			}
		}
	}

	protected Vector tabs = new Vector();
	protected String selection = "";
	protected int virtY = 0;

	public Register(BaseItemTool parent, String name, int x, int y, int width,
			int height) {
		super(parent, name, x, y, width, height);
	}

	/**
	 * Adds a tab to the register
	 * 
	 * @param name
	 *            name of the tab
	 */
	public void addTab(String name) {
		addTab(name, "");
	}

	/**
	 * Adds a tab to the register
	 * 
	 * @param name
	 *            name of the tab
	 * @param toolTip
	 *            toolTip of the tab
	 */
	public void addTab(String name, String toolTip) {
		// A duplicate name adds nothing, but the sizes are still recomputed below.
		Tab tab = new Tab(name, toolTip);
		if (!tabs.contains(tab)) {
			tabs.addElement(tab);
		}
		// The first tab added becomes the selection, and setSelection then computes the sizes
		// itself.
		if (selection.length() == 0)
			setSelection(name);
		else
			computeTabSize();
	}

	/**
	 * Adds a specified item to a tab of the register
	 * 
	 * @param tabName
	 *            name of the tab
	 * @param item
	 *            item to add
	 */
	public int addItem(String tabName, BaseItem item) {
		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			if (tab.name.equals(tabName)) {
				tab.items.addElement(item);
				// The item is shown only if its tab is selected and the register is visible. The
				// method returns -1 when no tab has that name.
				item.visible = tab.name.equals(selection) && visible;
				item.enabled = tab.enabled;
				return item.getId();
			}
		}
		return -1;
	}

	public Rectangle getDrawingRect() {
		// The body starts virtY pixels below the top of rect, under the label row.
		return new Rectangle(rect.x, rect.y + virtY, rect.width, rect.height
				- virtY);
	}

	/**
	 * Computes the tab size
	 */
	public void computeTabSize() {
		FontMetrics fm = parent.getFontMetrics(font);
		FontMetrics fmSel = parent.getFontMetrics(selFont);
		int height = fm.getMaxAscent() + fm.getMaxDescent() - 1;
		int selHeight = fmSel.getMaxAscent() + fmSel.getMaxDescent() - 1;
		// The selected label is kept at least 2 pixels taller. For example, heights of 14 and 15
		// become 14 and 16, and after the +2 below they become 16 and 18.
		if ((selHeight - height) < 2)
			selHeight = height + 2;

		height += 2;
		selHeight += 2;

		int overallWidth = 0;
		int selectionWidth = 0;
		int maxWidth = 0;
		Vector visTabs = new Vector();
		Tab tab;

		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			if (tab.visible) {
				visTabs.add(tab);
				if (tab.name.equals(selection)) {
					tab.labelRect.width = fmSel.stringWidth(tab.name) + 6;
					tab.labelRect.height = selHeight;
					selectionWidth = tab.labelRect.width;
				} else {
					tab.labelRect.width = fm.stringWidth(tab.name) + 6;
					tab.labelRect.height = height;
					overallWidth += tab.labelRect.width;

					if (maxWidth < tab.labelRect.width) {
						maxWidth = tab.labelRect.width;
					}
				}
			}
		}

		// Unselected labels share what is left after the selected label.
		int availableWidth = rect.width - selectionWidth;

		// shrink too wide tabs
		while (overallWidth > availableWidth) {
			for (int i = 0; i < visTabs.size(); i++) {
				tab = (Tab) visTabs.elementAt(i);
				if (tab.labelRect.width == maxWidth
						&& (!selection.equals(tab.name))
						&& (overallWidth > availableWidth)) {
					tab.labelRect.width--;
					overallWidth--;
				}
			}
			maxWidth--;
		}

		// set tab position
		int aktX = 0;
		for (int i = 0; i < visTabs.size(); i++) {
			tab = (Tab) visTabs.elementAt(i);
			tab.labelRect.x = aktX;
			aktX += tab.labelRect.width;
			// Aligns all label bottoms, so unselected labels sit selHeight - height pixels lower
			// than the selected one.
			tab.labelRect.y = selHeight - tab.labelRect.height;
		}

		virtY = selHeight;
	}

	/**
	 * Sets the selected tab
	 * 
	 * @param name
	 *            name of the tab to select
	 * @return true if the caller should notify action listeners, false else
	 */
	public boolean setSelection(String name) {
		// A null name or the current selection returns false without any relayout.
		if ((name == null) || name.equals(selection)) {
			return false;
		}

		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			// Disabled or hidden tabs refuse selection. A name that matches no tab passes this
			// check.
			if (tab.name.equals(name)) {
				if (!tab.enabled || !tab.visible) {
					return false;
				}
			}
		}

		boolean notify = !name.equals(selection);
		selection = name;
		// Sizes are recomputed first because the selected label uses the larger font.
		computeTabSize();
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);

			// Only the items of the newly selected tab are shown, and only while the register is
			// visible.
			tab.setItemsVisible(tab.name.equals(name) && visible);
		}
		return notify;
	}

	public void setVisible(boolean visible) {
		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			// Item visibility is updated before super.setVisible changes the register's own flag.
			tab.setItemsVisible(tab.name.equals(selection) && visible);
		}
		super.setVisible(visible);
	}

	/**
	 * Sets the visibility of a specified tab
	 * 
	 * @param tabName
	 *            name of the tab
	 * @param visible
	 *            visibility
	 */
	public void setVisible(String tabName, boolean visible) {
		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			if (tab.name.equals(tabName)) {
				tab.visible = visible;
				if (tabName.equals(selection)) {
					tab.setItemsVisible(visible && this.visible);
					// The hidden tab is already marked invisible, so it is skipped here. Only the
					// first visible tab is tried; if it is disabled, setSelection refuses and the
					// selection stays unchanged.
					if (!visible) {
						// select the first visible tab
						for (int j = 0; j < tabs.size(); j++) {
							Tab tab2 = (Tab) tabs.elementAt(j);
							if (tab2.visible) {
								setSelection(tab2.name);
								break;
							}
						}
					}
				}
				// Runs for every tab with a matching name, even if it is not selected.
				computeTabSize();
			}
		}
	}

	/**
	 * Enables/disables the specified tab
	 * 
	 * @param tabName
	 *            name of the tab
	 * @param enabled
	 *            enabled or disabled
	 */
	public void setEnabled(String tabName, boolean enabled) {
		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			if (tab.name.equals(tabName)) {
				tab.setEnabled(enabled);
			}
		}
	}

	/**
	 * Returns the selected tab
	 * 
	 * @return name of selected tab
	 */
	public String getSelection() {
		return selection;
	}

	public void paint(Graphics g, int x, int y) {
		Rectangle pr = getPaintRect(x, y);
		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			if (tab.visible) {
				tab.paint(g, pr.x, pr.y);
			}
		}
		// The body border starts virtY below the top of the paint rect, under the labels.
		draw3dBorder(g, pr.x, pr.y + virtY, pr.width, pr.height - virtY);
	}

	public void notifyMouseDown(MouseEvent e, int x, int y) {
		super.notifyMouseDown(e, x, y);
		// Events already consumed by the base class do not change the selection.
		if (e.isConsumed()) {
			return;
		}

		x -= rect.x;
		y -= rect.y;

		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			// Testing x - 2 moves the clickable area two pixels to the right of labelRect.
			if (tab.labelRect.contains(x - 2, y) && tab.visible) {
				if (setSelection(tab.name)) {
					// Listeners fire only when setSelection reports a real change.
					fireActions(x, y);
				}
			}
		}
	}

	public void notifyMouseMove(MouseEvent e, int x, int y) {
		super.notifyMouseMove(e, x, y);
		x -= rect.x;
		y -= rect.y;

		boolean repaint = false;
		Tab tab;
		// tt is cleared first, so tt ends up as the hovered tab's tooltip, or null if no tab is
		// hovered.
		tt = null;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			boolean oldHoover = tab.hoover;
			tab.hoover = tab.labelRect.contains(x - 2, y) && tab.visible
					&& (!e.isConsumed());
			if (tab.hoover != oldHoover) {
				repaint = true;
			}

			if (tab.hoover) {
				tt = tab.tt;
			}
		}

		if (repaint) {
			parent.repaint();
		}
	}

	public void notifyMouseExited(MouseEvent e, int x, int y) {
		boolean repaint = false;
		Tab tab;
		for (int i = 0; i < tabs.size(); i++) {
			tab = (Tab) tabs.elementAt(i);
			if (tab.hoover) {
				repaint = true;
			}
			// All hover flags are cleared, and a repaint follows only if one was set.
			tab.hoover = false;
		}
		super.notifyMouseExited(e, x, y);

		if (repaint) {
			parent.repaint();
		}
	}

}
