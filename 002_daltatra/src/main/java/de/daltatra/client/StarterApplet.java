/*
 * Minimal applet environment for the starter. Parameters are read through starter.media, and
 * setParameter writes into the props table. Code base, images and sounds resolve against the
 * working directory and local files instead of a web page.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaStreamReader;
import de.daltatra.client.util.JavaVersionChecker;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JApplet;

class StarterApplet extends JApplet {

	private static final long serialVersionUID = 7206981709574298086L;
	protected Starter starter;
	protected Properties props = null;

	public StarterApplet(Starter starter, Properties props) {
		this.starter = starter;
		this.props = props;
	}


	public String getParameter(String param) {
		System.err.println("StarterApplet: Warning: Call to obsolete method getParameter()");
		return starter.media.getParameter(param);
	}

	/**
	 * Values go into props, while getParameter reads from starter.media, so a value set here is
	 * only seen where props feeds that lookup.
	 */
	public void setParameter(String param, String value) {
		props.put(param, value);
	}
	public URL getCodeBase() {
		try {
			return new URL("file:///" + System.getProperty("user.dir", ".") + "/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The URL argument is ignored. The file is read from "./file" if it exists locally, and null
	 * is returned otherwise.
	 */
	public Image getImage(URL u, String file) {
		Toolkit tool = Toolkit.getDefaultToolkit();
		Image image = null;
		if (MediaStreamReader.checkFileLocal(file, ""))
			image = tool.getImage("./" + file);
		return image;
	}
	
	public AudioClip getAudioClip(URL codeBase, String name) {
		// A clip is built only when the starter's soundFlag is 1 and the file exists. The URL is
		// built from user.dir directly, and otherwise the result is null, not a silent clip.
		if (starter.getFlag("soundFlag") == 1 && MediaStreamReader.checkFileLocal("./" + name, "")) {
			AudioClip clip = null;
			URL url = null;
			try {
				url = new URL("file:///" + System.getProperty("user.dir", ".") + "/" + name);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (JavaVersionChecker.isPossible(1, 2, 0))
				clip = JApplet.newAudioClip(url);
			else{
				Object newObject = null;
				try {
					newObject = url.getContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
				clip = (AudioClip)newObject;
			}
			return clip;
		} 
			return null;
	}
}
