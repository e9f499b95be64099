/*
 * Shows a bar of command icons. Clicking one sends one of several configured texts for that icon,
 * chosen at random. The counts, the icon width and the texts come from local settings in localInit
 * before the bar is shown.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class IconTool extends LocalTool implements ToolGame {
	private static final long serialVersionUID = 7386412170162336409L;
	int choices = 3;
	int iconCount = 8;
	int iconWidth = 32;
	Image barImg;
	/**
	 * Indexed [variant][icon]: choices rows of iconCount strings each.
	 */
	String[][] barText;

	public IconTool() {
		super();
	}

	public void construct(Client master) {
		super.construct(master);
		setStartLocation(4, 30);
	}

	protected boolean localInit() {
		choices = getIntLocal("choices");
		iconCount = getIntLocal("iconCount");
		iconWidth = getIntLocal("iconWidth");
		setPreferredSize(new Dimension(iconCount * iconWidth, 30));

		barText = new String[choices][];
		for (int i = 0; i < choices; i++)
			barText[i] = getStringsLocal("t" + i + ".", iconCount);

		MediaTracker mediaTracker = new MediaTracker(master);
		toolImg = getImageLocal("who_t1.gif");
		mediaTracker.addImage(toolImg, 0);
		toolIconImg = getImageLocal("who_i1.gif");
		mediaTracker.addImage(toolIconImg, 0);
		barImg = getImageLocal("icons.gif");
		mediaTracker.addImage(barImg, 0);
		mediaTracker.checkID(0, true);
		try {
			mediaTracker.waitForAll();
		} catch (Exception e) {
		}
		setActive(true);
		return true;
	}

	public void mousePressed(MouseEvent e) {
		// The icon index is x divided by iconWidth; with a width of 32, a click at x=70 selects
		// icon 2. The text variant is picked at random among the choices.
		master.sendString(barText[Tools.rnd(choices)][e.getX() / iconWidth]);
		e.consume();
	}

	protected void paintComponent(Graphics g) {
		g.drawImage(barImg, 1, 1, null);
	}
}
