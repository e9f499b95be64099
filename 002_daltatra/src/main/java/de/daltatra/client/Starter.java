package de.daltatra.client;

import de.daltatra.client.media.LocalManager;
import de.daltatra.client.media.MediaManager;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Base of the desktop start: holds the parameters (the prop file read into Properties), the
 * flags of the start (soundFlag) and the MediaManager over them. Until a client takes its place,
 * a StarterApplet serves the media manager images, sounds and the code base from the working
 * folder.
 */
public class Starter {
	public MediaManager media;
	protected Properties props;
	protected Hashtable flags = new Hashtable();

	/** The value of a start flag, 0 when it is not set. */
	public int getFlag(String name) {
		Integer v = (Integer) flags.get(name);
		return v != null ? v.intValue() : 0;
	}

	public void setFlag(String name, int value) {
		flags.put(name, new Integer(value));
	}

	protected void initMedia(Properties props) {
		this.props = props;
		media = new LocalManager(new StarterApplet(this, props), props);
		media.setSoundDevice(getFlag("soundFlag") == 1);
	}
}
