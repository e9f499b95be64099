/*
 * A two-part control: the left button shows the short name of the current active tab, and the
 * right button opens a popup list of tabs kept in the model dlm. A listener on the tabbed panel
 * reorders dlm and changes the active tab when tab events 1, 3 and 7 arrive. setActive redraws the
 * name button. After event 7, startBlink runs a Colored thread that switches the name colour
 * between red and black every 400 ms. The thread stops when the shared counter nbBlink reaches
 * zero, and setActive sets it to zero.
 */
package de.daltatra.client.vampire;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class VampireChannelButton extends Box {

	private static final long serialVersionUID = 6799386220396149396L;

	private VampireButton jbNameChannel, jbListChannel;
	private JList channelList;
	private JPopupMenu newMessageLisPopup;
	/**
	 * Order decides which tab counts as first: event 7 puts a tab at the head, event 1 moves it to
	 * the tail.
	 */
	private DefaultListModel<VampireTab> dlm;
	private VampireTab activeTab;

	public static final int VERTICAL_FILL = 0;
	public static final int HORIZONTAL_FILL = 1;

	public VampireChannelButton(final VampireTabbedPanel tabs) {
		super(BoxLayout.X_AXIS);

		jbNameChannel = new VampireButton(100, 20, VampireButton.ROUNDED_LEFT, 0);
		jbNameChannel.setFill(VampireButton.VERTICAL_FILL);
		jbNameChannel.setHorizontalAlignment(SwingConstants.LEFT);
		jbNameChannel.setForeground(Color.BLACK);
		jbNameChannel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 2));
		jbNameChannel.setPlainMode(true);
		jbNameChannel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// No tab is active before the first one is flagged or after the last flagged one
				// closed.
				if (activeTab != null) {
					activeTab.setSelected(true);
				}
			}
		});

		jbListChannel = new VampireButton(15, 20, VampireButton.ROUNDED_RIGHT, 0);
		jbListChannel.setFill(VampireButton.VERTICAL_FILL);
		jbListChannel.setPlainMode(true);
		jbListChannel.setIcon(Vampire.img.getIcon("pageNextV"));
		jbListChannel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				newMessageLisPopup.show(jbListChannel, (-100 + jbListChannel.getWidth() - 18 - 3), jbListChannel.getHeight());
			}
		});

		add(jbNameChannel);
		add(jbListChannel);

		tabs.addTabsListener(new VampireTabAdapter() {
			@Override
			public void itemStateChanged(VampireTab theTab, int event) {
				switch (event) {
				// A tab already in the list moves to its end. If it was the active tab, the new
				// head becomes active.
				case 1:
					if (dlm.contains(theTab)) {
						dlm.removeElement(theTab);
						dlm.addElement(theTab);

						if (theTab == activeTab) {
							setActive(dlm.firstElement());
						}
					}
					break;

				case 3:
					if (dlm.contains(theTab)) {
						dlm.removeElement(theTab);
					}

					if (theTab == activeTab) {
						// With no entry left, no tab is active.
						setActive(getFirstActiveTab());
					}
					break;

				case 7:

					if (theTab.isSelected() && !dlm.isEmpty()) {
						break;
					}

					if (dlm.contains(theTab)) {
						dlm.removeElement(theTab);
					}
					dlm.insertElementAt(theTab, 0);

					setActive(theTab);
					startBlink();
					break;
				}
			}
		});

		dlm = new DefaultListModel<VampireTab>();
		channelList = new JList(dlm);
		channelList.setCellRenderer(new VampireActiveChannelListRenderer());
		channelList.setAutoscrolls(true);
		channelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		channelList.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent arg0) {
				// A click on an empty list, e.g. after the last flagged tab closed, selects nothing.
				if (channelList.getSelectedValue() != null) {
					((VampireTab) channelList.getSelectedValue()).setSelected(true);
				}
				newMessageLisPopup.setVisible(false);
			}

			public void mouseEntered(MouseEvent arg0) {}

			public void mouseExited(MouseEvent arg0) {}

			public void mousePressed(MouseEvent arg0) {}

			public void mouseReleased(MouseEvent arg0) {}
		});

		JScrollPane scroll = new JScrollPane(channelList);
		scroll.setPreferredSize(new Dimension(118, 120));
		newMessageLisPopup = new JPopupMenu();
		newMessageLisPopup.setLayout(new BorderLayout());
		newMessageLisPopup.add(BorderLayout.CENTER, scroll);
	}

	/**
	 * VERTICAL_FILL makes both buttons fill vertically. Any other value fills the name button
	 * horizontally and gives the list button no fill.
	 */
	public void setFill(int direction) {

		if (direction == VERTICAL_FILL) {
			jbNameChannel.setFill(VampireButton.VERTICAL_FILL);
			jbListChannel.setFill(VampireButton.VERTICAL_FILL);
		} else {
			jbNameChannel.setFill(VampireButton.HORIZONTAL_FILL);
			jbListChannel.setFill(VampireButton.NONE_FILL);
		}
	}

	/**
	 * Returns the head of dlm, or null when the list is empty.
	 */
	public VampireTab getFirstActiveTab() {

		if (dlm.getSize() > 0) {
			return dlm.firstElement();
		}
		return null;
	}

	/**
	 * activeTab is always replaced, but the button is redrawn only for a non-empty short name.
	 * With null, the previous text stays on screen.
	 */
	private void setActive(VampireTab newActiveTab) {
		String name = null;
		activeTab = newActiveTab;

		if (newActiveTab != null) {
			name = newActiveTab.getShortName();
		}

		if ((name != null) && (!name.equals(""))) {
			// Setting the counter to zero ends a running blink loop at its next check.
			setBlink(0);
			jbNameChannel.setText(name);
			jbNameChannel.setIcon(activeTab.getBlinkedIcon());

			if (activeTab.isActive()) {
				jbNameChannel.setForeground(Color.RED);
			} else {
				jbNameChannel.setForeground(Color.BLACK);
			}
		}
	}

	/**
	 * Twelve steps of 400 ms blink for about 4.8 s. A live thread is reused, so a second call only
	 * resets the counter.
	 */
	public void startBlink() {
		setBlink(12);

		if ((blinkButton == null) || !blinkButton.isAlive()) {
			blinkButton = new Colored(this);
			blinkButton.start();
		}
	}

	private static class Colored extends Thread {
		final VampireChannelButton myOwner;

		private Colored(VampireChannelButton owner) {
			myOwner = owner;
		}

		@Override
		public void run() {

			while (myOwner.nbBlink > 0) {
				try {
					sleep(400);
				} catch (Exception e) {
				} // nicht interessant...

				// Even counts paint red and odd counts black: 12 is red, 11 is black, and so on
				// down to 1, which is black.
				if ((myOwner.nbBlink % 2) == 0) {
					myOwner.jbNameChannel.setForeground(Color.RED);
				} else {
					myOwner.jbNameChannel.setForeground(Color.BLACK);
				}
				myOwner.nbBlink--;
			}

			// After blinking, the colour returns to the steady state that setActive uses.
			if (myOwner.activeTab != null && myOwner.activeTab.isActive()) {
				myOwner.jbNameChannel.setForeground(Color.RED);
			} else {
				myOwner.jbNameChannel.setForeground(Color.BLACK);
			}
		}
	}

	private synchronized void setBlink(int nbBlink) {
		this.nbBlink = nbBlink;
	}

	private Colored blinkButton;
	private int nbBlink = 0;
}
