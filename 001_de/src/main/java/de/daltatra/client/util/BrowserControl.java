package de.daltatra.client.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a web page in the system browser (java.awt.Desktop where it can browse). Where no browser
 * can be opened, the address is printed so the user can open it by hand.
 */
public class BrowserControl {
	static boolean canBrowse=false;

	/** Checks once whether this system lets Java open a browser. */
	public static void init() {
		try {
			canBrowse=Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
		} catch (Exception e) {
			canBrowse=false;
		}
	}

	public static void displayURL(String url) {
		try {
			displayURL(url, null);
		} catch (Exception e) {
			System.out.println("Browser: "+url);
		}
	}

	/** The target frame only has a meaning inside a web page; a desktop browser opens a window. */
	public static void displayURL(String url, String targetFrame) throws IOException {
		if (!canBrowse)
			init();
		if (!canBrowse) {
			System.out.println("Browser: "+url);
			return;
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
	}
}
