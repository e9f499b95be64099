package de.daltatra.client.tools;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Arrow button of InternalFrameVerticalScrollbarUI: shows only its image, without border or
 * background.
 */
class InternalFrameArrowButton extends JButton {

	public InternalFrameArrowButton(Icon icon) {
		super(icon);
		setBorder(null);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setFocusable(false);
		setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
	}
}
