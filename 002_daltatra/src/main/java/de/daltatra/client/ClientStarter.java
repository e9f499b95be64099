package de.daltatra.client;

import java.util.Properties;

import javax.swing.JApplet;

/**
 * Starts a client on the desktop: reads the prop file (first argument, default Daltatra.prop,
 * with its .userSet overrides), takes further arguments of the form Key=Value as parameters,
 * makes the client by class name and hands it the media manager in its doMain.
 */
public class ClientStarter extends Starter {

	public void startClient(String className, String[] argv, Properties props, Boolean soundFlag) {
		String propFile = "Daltatra.prop";
		if (argv != null && argv.length > 0 && argv[0].indexOf('=') < 0)
			propFile = argv[0];
		if (props == null)
			props = PropFileLoader.readProperties(propFile);
		for (int i = 0; argv != null && i < argv.length; i++) {
			int eq = argv[i].indexOf('=');
			if (eq > 0)
				props.setProperty(argv[i].substring(0, eq), argv[i].substring(eq + 1));
		}
		setFlag("soundFlag", soundFlag != null && soundFlag.booleanValue() ? 1 : 0);
		initMedia(props);
		try {
			Object client = Class.forName(className).newInstance();
			// A client that is an applet serves images, sounds and its window itself.
			if (client instanceof JApplet)
				media.setLoader((JApplet) client);
			((DownloadClient) client).doMain(argv, media);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
