/*
 * Renders tab entries of a list with one reused label. Each tab shows its short name and blink
 * icon, red when active, and takes the selection colors when either the row or the tab itself is
 * selected.
 */
package de.daltatra.client.vampire;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class VampireActiveChannelListRenderer extends JLabel implements
		ListCellRenderer {
 
	private static final long serialVersionUID = 3401657541774238441L; 
 

	public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus ) {

		setBackground(list.getBackground());
		if (isSelected) {
			setBackground(list.getSelectionBackground());
		}
		
		if (obj instanceof VampireTab) {
			VampireTab tab = (VampireTab) obj;

			if (tab.isActive()) {
				setForeground(Color.RED);
			} else {
				setForeground(Color.BLACK);
			}
	
			if (tab.isSelected()) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
			}

			setText(tab.getShortName());
			setIcon(tab.getBlinkedIcon());
			
		}

		setEnabled(list.isEnabled());
		setFont(list.getFont());
		// A JLabel is not opaque by default, so without this the chosen background would not be
		// painted.
		setOpaque(true);
		
		return this;
	}	
}
