/*
 * Icon-only tool: it starts at (4,4), waits for who_i99.gif to load, marks itself inactive, and
 * uses that same image as both its button and its icon.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.MediaTracker;

public class TrennTool extends LocalTool {
	private static final long serialVersionUID = 5681594775901249504L;

	public void construct(Client master) {
		 super.construct(master);
		 setStartLocation(4,4);
	}

	protected boolean localInit() {
		MediaTracker mediaTracker = new MediaTracker(master);
		toolIconImg = getImageLocal("who_i99.gif"); 
		mediaTracker.addImage(toolIconImg, 0);
		mediaTracker.checkID(0, true);
		try {
			mediaTracker.waitForAll();
		} catch (Exception e) 		{
		}
		setActive(false);
		toolImg=toolIconImg;
		return true;
	}
}
