package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Properties;

/**
 * STAND-IN for an applet viewer, a host program that is not rebuilt: it hosts one applet (program A's
 * base.BrowserClient, program B's LoadingPanel) with only what they call. The arguments are the applet
 * class, then its parameters as Key=Value (width and height size it, default 800x600). The working
 * folder is its code and document base. It puts the applet in a Frame, calls init and start, and on
 * close stop and destroy. showDocument only prints the address.
 * Start: java -cp ... appletviewer.AppletViewer de.daltatra.client.LoadingPanel width=700 height=640 Name=Bob
 */
public class AppletViewer {

	public static void main(String[] args) throws Exception {
		((Frame) open(args).getParent()).addWindowListener(new WindowAdapter() { // the viewer ends with its window
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	/** Opens the applet of args[0] with the parameters that follow, and returns it once it is started. */
	public static Applet open(String[] args) throws Exception {
		Properties par = new Properties();
		for (int i = 1; i < args.length; i++)
			par.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		URL base = new File(".").getCanonicalFile().toURI().toURL();
		Object host = Proxy.newProxyInstance(AppletViewer.class.getClassLoader(),
				new Class[] { AppletStub.class, AppletContext.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getParameter": return par.getProperty((String) a[0]);
					case "getCodeBase": case "getDocumentBase": return base;
					case "getAppletContext": return p;
					case "isActive": return true;
					case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) a[0]);
					case "getAudioClip": return Applet.newAudioClip((URL) a[0]);
					case "showDocument": System.out.println("showDocument " + a[0]);
					}
					return null;
				});
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub((AppletStub) host);
		applet.setPreferredSize(new Dimension(Integer.parseInt(par.getProperty("width", "800")),
				Integer.parseInt(par.getProperty("height", "600"))));
		Frame f = new Frame(args[0]);
		f.add(applet);
		f.pack();
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				f.dispose();
			}
		});
		f.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}
}
