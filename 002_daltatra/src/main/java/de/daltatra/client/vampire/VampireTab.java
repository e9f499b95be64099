/*
 * Builds one clickable tab for a tell frame. The button holds a horizontal box with an icon label,
 * a title label and a hidden box with a sound toggle and, except in the main chat, a close button;
 * that hidden box is shown only while the tab is selected. Selection changes go through the item
 * listener, which sets the font, clears the marker and the new-user flag, and notifies the
 * registered VampireTabAdapter listeners. makeActive prefixes the marker and starts a
 * VampireTabBlink thread on an unselected tab. A listener on the frame's tell panel keeps the
 * new-user flag and sound icon current until fireClose detaches it.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.CollectionPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicButtonUI;

public class VampireTab extends VampireButton {

	private static final long serialVersionUID = 6835131374738019377L;
	/**
	 * Title label; a title that starts with CollectionPanel.MARKER is what isActive reports as
	 * active.
	 */
	private JLabel tellTitle;

	private JLabel tellIcon;

	/**
	 * Special button to show on the selected button.
	 */
	private JComponent highlightedComponent;

	private Font normalFont;

	private Font boldFont;

	/**
	 * Outer box added to the button: icon label, title label, then the highlighted box, in that
	 * order.
	 */
	private Box component;

	/**
	 * List of tab listeners
	 */
	private Vector tabListeners;

	private VampireTellFrame vampireTellFrame;
	
	/**
	 * Alternate icon the blink thread shows on even steps; blinkedIcon is the resting icon it ends
	 * on.
	 */
	private Icon blinkIcon = null;

	private Icon blinkedIcon = null;
	
	/**
	 * The two new-user icons are assigned only for channel tabs, so other tabs ignore the newUser
	 * flag when choosing icons.
	 */
	private Icon newUserBlinkedIcon = null;

	private Icon newUserBlinkIcon = null;

	/** Set to true when the tab send a record request. */
	private boolean newUser = false;

	/** Number of time we blink. */
	private int blinkCount = 6;

	private VampireTabBlink blink = null;

	private VampireTellAdapter tellListener;

	private JButton soundButton = null;

	public VampireTab(VampireTellFrame vtf) {
		super();
		setEnablePressDraw(false);
		setHorizontalAlignment(LEFT);
		setHeight(20);

		tabListeners = new Vector();

		vampireTellFrame = vtf;
		// Colors are applied only when the frame supplies them; the rollover colors are the darker
		// shades of the normal pair.
		if (vtf.getTabColor(0) != null) {
			setColor(vtf.getTabColor(0), vtf.getTabColor(1));
			setRollOverColor(vtf.getTabColor(0).darker(), vtf.getTabColor(1)
					.darker());
		}
		if (vtf.getTabSelectedColor(0) != null)
			setPressedColor(vtf.getTabSelectedColor(0), vtf
					.getTabSelectedColor(1));

		// Highlight buttons
		// Close tab button or sound button
		highlightedComponent = Box.createHorizontalBox();
		highlightedComponent.setOpaque(false);
		highlightedComponent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
				0));

		soundButton = new JButton();
		// The starting icon mirrors the frame's sound state; later changes reach the icon only
		// through tellListener's SOUND_ON and SOUND_OFF cases.
		if (vampireTellFrame.hasSound())
			soundButton.setIcon(Vampire.img.getIcon("soundOnIcon"));
		else
			soundButton.setIcon(Vampire.img.getIcon("soundOffIcon"));
		soundButton.setOpaque(false);
		soundButton.setMargin(null);
		soundButton.setUI(new BasicButtonUI());
		soundButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		soundButton.setRolloverEnabled(false);
		soundButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Flips the sound state and sends focus back to the input field, so clicking the
				// icon doesn't leave the typing focus on the tab.
				vampireTellFrame.setSound(!vampireTellFrame.hasSound());
				vampireTellFrame.getTellPanel().getInput().requestFocus();
			}
		});
		highlightedComponent.add(soundButton);

		// Tab title
		if (!vampireTellFrame.isMainChat()) {
			highlightedComponent.add(createCloseTabButton());
			if (vampireTellFrame.isChannel()) {
				blinkedIcon = Vampire.img.getIcon("channelIcon");
				blinkIcon = Vampire.img.getIcon("channelIconBlink");
				newUserBlinkedIcon = Vampire.img.getIcon("channelNewUserIcon");
				// The new-user blink icon is the same image as the normal channel blink icon; only
				// the resting icon differs.
				newUserBlinkIcon = Vampire.img.getIcon("channelIconBlink");
			} else {
				blinkedIcon = Vampire.img.getIcon("chatIcon");
				blinkIcon = Vampire.img.getIcon("chatIconBlink");
			}
			tellTitle = new JLabel();
			// Non-main tabs start with the marker, so they count as active until first selected;
			// the main chat starts without it.
			setTabName(CollectionPanel.MARKER + vtf.teller);
		} else {
			blinkIcon = Vampire.img.getIcon("consoleIconBlink");
			blinkedIcon = Vampire.img.getIcon("consoleIcon");
			tellTitle = new JLabel();
			setTabName(vtf.teller);
		}

		// Component content
		component = Box.createHorizontalBox();
		component.setOpaque(false);
		component.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		tellIcon = new JLabel(blinkedIcon);
		tellIcon.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		component.add(tellIcon);

		tellTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		component.add(tellTitle);

		// Font name and size
		normalFont = getFont();

		// Bold copy of the button's own font, same name and size, used for the selected tab's
		// title.
		boldFont = new Font(normalFont.getName(), Font.BOLD, normalFont
				.getSize());

		// Foreground color
		if (vtf.getTabForeground() != null)
			tellTitle.setForeground(vtf.getTabForeground());

		// Add the static component
		highlightedComponent.setVisible(false);
		component.add(highlightedComponent);

		add(component);

		// Event listener
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selects this tab
				setSelected(true);
			}
		});
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				switch (e.getStateChange()) {
				case ItemEvent.SELECTED:
					if (highlightedComponent != null)
						highlightedComponent.setVisible(true);
					tellTitle.setFont(boldFont);

					//Update name
					if (tellTitle.getText().startsWith(CollectionPanel.MARKER))
						setTabName(vampireTellFrame.teller);

					// The flag is cleared first so getBlinkedIcon returns the plain resting icon,
					// not the new-user one.
					newUser = false;
					setTellIcon(getBlinkedIcon());

					// Fire an event
					fireStateChange(VampireTabAdapter.SELECTED);
					break;
				case ItemEvent.DESELECTED:
					if (highlightedComponent != null)
						highlightedComponent.setVisible(false);
					tellTitle.setFont(normalFont);
					// Fire an event
					fireStateChange(VampireTabAdapter.DESELECTED);
					break;
				}
			}
		});

		// Tracks new users and the sound state of the tell panel
		tellListener = new VampireTellAdapter() {
			public void itemStateChanged(VampireTellPanel tell, int event) {
				switch (event) {
				case VampireTellAdapter.NEW_USER: // record request set
					// The flag is set only on an unselected tab and stays until the next selection
					// resets it.
					if (!isSelected())
						newUser = true;
					break;
				case VampireTellAdapter.SOUND_ON: // sound on
					soundButton.setIcon(Vampire.img.getIcon("soundOnIcon"));
					break;
				case VampireTellAdapter.SOUND_OFF: // sound off
					soundButton.setIcon(Vampire.img.getIcon("soundOffIcon"));
					break;
				}
			}
		};

		// Must be undone by fireClose, or the tell panel keeps calling into this tab.
		vtf.getTellPanel().addItemStateListener(tellListener);
	}

	private void fireStateChange(int state) {
		if (tabListeners == null)
			return;

		Iterator iter = tabListeners.iterator();
		while (iter.hasNext()) {
			((VampireTabAdapter) iter.next()).itemStateChanged(this, state);
		}
	}

	public void addVampireTabListener(VampireTabAdapter l) {
		if (l != null)
			tabListeners.add(l);
	}

	public void removeVampireTabListener(VampireTabAdapter l) {
		if (l != null)
			tabListeners.remove(l);
	}

	public Icon getTellIcon() {
		return tellIcon.getIcon();
	}

	public void setTellIcon(Icon icon) {
		tellIcon.setIcon(icon);
	}

	public Icon getBlinkedIcon() {
		if (newUser && newUserBlinkedIcon != null)
			return newUserBlinkedIcon;
		return blinkedIcon;
	}

	public Icon getBlinkIcon() {
		if (newUser && newUserBlinkIcon != null)
			return newUserBlinkIcon;
		return blinkIcon;
	}

	public void makeActive() {
		if (!isSelected()) {
			if (!tellTitle.getText().startsWith(CollectionPanel.MARKER))
				// Put the marker before the title
				setTabName(CollectionPanel.MARKER + vampireTellFrame.teller);
			// A new thread starts only when none is still running, so repeated activity during a
			// blink doesn't stack threads; ACTIVE below is fired even for a selected tab.
			if (blinkCount > 0 && (blink == null || !blink.isAlive())) {
				blink = new VampireTabBlink(this, blinkCount);
				blink.start();
			}
		}
		fireStateChange(VampireTabAdapter.ACTIVE);
	}

	/**
	 * Strips the marker and a leading "C #" for the tooltip, then puts the marker back and cuts to
	 * 13 characters; for "C #developers-lounge" the tooltip is "developers-lounge" and the title
	 * "developers...". With a marker, its characters count toward the 13.
	 */
	private void setTabName(String text) {
		boolean atk = false;

		String name = text;

		if (name.startsWith(CollectionPanel.MARKER)) {
			name = name.substring(CollectionPanel.MARKER.length());
			atk = true;
		}
		if (name.startsWith("C #"))
			name = name.substring(3);

		setToolTipText(name);

		// Create the new short name
		if (atk)
			name = CollectionPanel.MARKER + name;

		if (name.length() > 13)
			name = name.substring(0, 10) + "...";

		// Check if name changed
		if (!tellTitle.getText().equals(name)) {
			tellTitle.setText(name);
			if (atk)
				tellTitle.setSize(tellTitle.getWidth() + 5, tellTitle
						.getHeight());
			fireStateChange(VampireTabAdapter.NAME_CHANGED);
		}
	}

	private JButton createCloseTabButton() {
		JButton closeButton = new JButton(Vampire.img.getIcon("closeIcon"));
		closeButton.setRolloverIcon(Vampire.img.getIcon("close2Icon"));
		closeButton.setOpaque(false);
		closeButton.setMargin(null);
		closeButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		closeButton.setUI(new BasicButtonUI());
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fire an event
				fireStateChange(VampireTabAdapter.ASK_CLOSE);
			}
		});
		return closeButton;
	}

	public VampireTellFrame getTellFrame() {
		return vampireTellFrame;
	}

	public String getTellName() {
		return vampireTellFrame.teller;
	}

	public String getDisplayName() {
		return tellTitle.getText();
	}

	public String getShortName() {
		// Same "C #" stripping as the title, without marker or truncation.
		if (getTellName().startsWith("C #"))
			return getTellName().substring(3);
		return getTellName();
	}

	public VampireTellPanel getTellPanel() {
		return vampireTellFrame.getTellPanel();
	}

	public boolean equalsTell(VampireTab ltab) {
		// Two tabs match when their frames have the same teller name, whatever their titles show.
		return getTellName().equals(ltab.getTellName());
	}

	public void fireClose() {
		// The listener is removed before CLOSED is fired, so no tell panel events reach the tab
		// once listeners handle the close.
		vampireTellFrame.getTellPanel().removeItemStateListener(tellListener);
		// Fire an event
		fireStateChange(VampireTabAdapter.CLOSED);
	}

	public boolean isActive() {
		return getDisplayName().startsWith(CollectionPanel.MARKER);
	}

	public int getBlinkCount() {
		return blinkCount;
	}

	public void setBlinkCount(int blinkCount) {
		this.blinkCount = blinkCount;
	}

}
