/*
 * Stand-alone desktop form of Client. main hands off to ClientStarter. doMain wraps the applet in
 * a JFrame, optionally builds a menu bar from the property file and MenuN parameters, and shows a
 * centered frame or a full-screen window before calling init and start. The applet environment
 * methods are replaced with working-directory versions, and endAll is the single shutdown path.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaManager;
import de.daltatra.client.media.MediaStreamReader;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.JavaVersionChecker;
import de.daltatra.client.util.MenuAction;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;


public class SelfClient extends Client implements DownloadClient {
	private static final long serialVersionUID = -7698555522708638952L;

	final String SELFCLIENT_VERSION = "$Revision: 1.74 $";

	public String getVersion() {
		return super.getVersion() + "\n-- SelfClient " + SELFCLIENT_VERSION;
	}

	static int breiteWin = 610;
	static int hoeheWin = 512;

	public static JFrame frame;

	protected JMenu fileMenu = null;

	/**
	 * With the AutoSave parameter set, "/save" is sent before stop and destroy, and only then does
	 * the JVM exit.
	 */
	public static void endAll(SelfClient app) {
		if (app.med.getParameter("AutoSave") != null)
			app.sendString("/save");
		app.stop();
		app.destroy();
		System.exit(0);
	}

	/**
	 * Lines starting with "Menu" go to propMenu and those starting with "ContextMenuTell",
	 * "ContextMenuChan" or "ContextMenuUser" go to propContextMenu. A read failure only prints a
	 * trace and keeps the lines read so far.
	 */
	protected void addContextMenus(String propFilename) {

		try {
			BufferedReader fr = new BufferedReader(new FileReader(propFilename));
			String line = "";
			while ((line = fr.readLine()) != null) {
				if (line.trim().startsWith("Menu"))
					propMenu.addElement(line);
				if (line.trim().startsWith("ContextMenuTell"))
					propContextMenu.addElement(line);
				if (line.trim().startsWith("ContextMenuChan"))
					propContextMenu.addElement(line);
				if (line.trim().startsWith("ContextMenuUser"))
					propContextMenu.addElement(line);
			}
			fr.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] argv) {
		new ClientStarter().startClient("de.daltatra.client.SelfClient", argv, null, Boolean.TRUE);
	}

	public void doMain(String[] argv, MediaManager media) {

		final SelfClient self = this;
		JApplet applet = self;
		this.med = media;
		standAlone = true;
		// construct runs first because the title lookup below uses ausgabetext.
		construct(media);

		String titleStr = media.getParameter("FrameTitle", ausgabetext[TXT_TITLE]);
		frame = new JFrame(titleStr);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(applet);

		addContextMenus(media.getParameter("PropFile", "Daltatra.prop"));

		Hashtable menus = new Hashtable();

		// The menu bar is built only when the MenuBar parameter is present and not "off"; the
		// default is "off".
		if (!media.getParameter("MenuBar", "off").equalsIgnoreCase("off")) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			JPopupMenu.setDefaultLightWeightPopupEnabled(false);
			System.err.println("Adddding MenuBar");

			Font menuFont = null;
			String si = media.getParameter("MenuBarFontSize");
			String na = media.getParameter("MenuBarFontName");
			// If either font parameter is given, the missing one defaults to size 9 or Helvetica.
			// A non-numeric size throws NumberFormatException.
			if (si != null || na != null) {
				if (si == null || si.length() == 0) {
					si = "9";
				}
				if (na == null || na.length() == 0) {
					na = "Helvetica";
				}
				menuFont = new Font(na, 0, Integer.parseInt(si));
			}

			int mu = 0;
			// Parameters Menu0, Menu1 and so on are appended until the first missing index.
			while (media.getParameter("Menu" + mu) != null) {
				propMenu.addElement(media.getParameter("Menu" + mu++));
			}
			JMenuBar mb = new JMenuBar();
			mb.setLayout(fac.newLayoutMenuBar());
			if (menuFont != null)
				mb.setFont(menuFont);

			fileMenu = new JMenu(SelfClient.mnubar[0]);
			if (menuFont != null)
				fileMenu.setFont(menuFont);
			mb.add(fileMenu);
			menus.put(SelfClient.mnubar[0], fileMenu);
			menus.put("File", fileMenu);

			boolean menuAdded = false;

			// WinWidth and WinHeight are read into the window size only in this menu-bar branch;
			// otherwise 610×512 stays.
			breiteWin = Integer.parseInt(media.getParameter("WinWidth", "610"));
			hoeheWin = Integer.parseInt(media.getParameter("WinHeight", "512"));

			for (Enumeration e = propMenu.elements(); e.hasMoreElements();) {
				String m = (String) e.nextElement();

				if (m.indexOf('=') < 0)
					continue;

				m = m.substring(0, m.indexOf('=')).trim();

				if (!m.startsWith("Menu"))
					continue;
				// The bar is attached at the first entry whose key starts with "Menu", even if
				// that entry adds no item.
				if (!menuAdded) {
					frame.setJMenuBar(mb);
					menuAdded = true;
				}

				if (m.indexOf('-') < 0)
					continue;

				// The key after "Menu" is split on '-', with '_' read as space. For example,
				// "MenuGame-New_Round-N" gives ["Game", "New Round", "N"]: the one-character last
				// token becomes the accelerator 'N', so "Game" is the menu and "New Round" the
				// item. Keys with fewer than two path tokens are skipped.
				StringTokenizer base = new StringTokenizer(m.substring(4).replace('_', ' '), "-");
				int anz = base.countTokens();
				String[] dat = new String[anz];

				for (int i = 0; i < anz; i++)
					dat[i] = base.nextToken();
				int key = 0;
				if (dat[anz - 1].length() == 1) {
					anz--;
					key = dat[anz].charAt(0);
				}
				if (anz >= 2)
				{
					JMenu pare = null;
					String log = "";
					// Submenus are cached under their concatenated path, so later entries reuse
					// the same JMenu instead of creating duplicates.
					for (int i = 0; i < anz - 1; i++)
					{
						JMenu submenu;
						log += dat[i];
						if (!menus.containsKey(log)) {
							submenu = new JMenu(dat[i]);
							if (menuFont != null)
								submenu.setFont(menuFont);
							menus.put(log, submenu);
						} else
							submenu = ((JMenu) menus.get(log));
						if (i == 0)
							mb.add(submenu);
						else
							pare.add(submenu);
						pare = submenu;
					}

					String rest = dat[anz - 1];
					if (rest.equalsIgnoreCase("*Separator*"))
					{
						pare.addSeparator();
						continue;
					}
					// The item's command is looked up with media.getParameter under the full key
					// m. Without an accelerator token, key stays 0.
					JMenuItem mi2 = new JMenuItem(new MenuAction(this, media.getParameter(m), String.valueOf((char) key), rest));
					if (menuFont != null)
						mi2.setFont(menuFont);
					pare.add(mi2);
				}
			}


			// These three items must stay last in fileMenu, because reloadMenu relabels the final
			// mnu.length items in order.
			fileMenu.addSeparator();

			fileMenu.add(new JMenuItem(new MenuAction(this, "WindowUserSetting", "nonsens", mnu[0])));
			fileMenu.add(new JMenuItem(new MenuAction(this, "TotalFix", null, mnu[1])));
			fileMenu.add(new JMenuItem(new MenuAction(this, "TotalQuit", null, mnu[2])));

		}

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				endAll(self);
			}
		});

		frame.setIconImage(loc.getImageLocal("mg32x32.gif"));

		if (media.getParameter("FullScreen") != null)
		{
			JWindow win = new JWindow(frame);
			win.setLayout(null);
			win.setBackground(Color.black);
			int sWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
			int sHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
			win.setSize(sWidth, sHeight);
			win.add(applet);

			int widt = 915;
			int heig = 588;
			if (media.getParameter("WinWidth") != null)
				widt = Integer.parseInt(media.getParameter("WinWidth"));
			if (media.getParameter("WinHeight") != null)
				heig = Integer.parseInt(media.getParameter("WinHeight"));

			// Full screen puts the applet, 915×588 unless set, centered on a black window. On
			// 1920×1080 its origin is (502, 246).
			applet.setBounds((sWidth - widt) / 2, (sHeight - heig) / 2, widt, heig);
			win.setVisible(true);
			win.requestFocus();
		} else
		{
			Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
			int scrW = breiteWin;
			int scrH = hoeheWin;
			frame.setSize(scrW, scrH);
			frame.setResizable(true);
			frame.setLocation((scr.width - scrW) / 2, (scr.height - scrH) / 2);
			frame.setVisible(true);
		}


		applet.init();
		applet.start();



		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle bounds2 = env.getMaximumWindowBounds();
		int height = bounds2.height;
		// Maximizing uses the usable height and a width of height × 61 / 50, anchored at the
		// top-left: a height of 1000 gives 1220.
		int width = height * 61 / 50;

		Rectangle bounds = new Rectangle(0, 0, width, height);


		frame.setMaximizedBounds(bounds);
	}

	protected void reloadMenu() {
		if (fileMenu != null) {
			fileMenu.setText(SelfClient.mnubar[0]);
			// offset points at the first of the fixed file items; for example, 10 items and 3
			// labels give offset 7.
			int offset = fileMenu.getItemCount() - SelfClient.mnu.length;
			for (int i = 0; i < SelfClient.mnu.length; i++) {
				fileMenu.getItem(offset + i).setText(SelfClient.mnu[i]);
			}

		} else
			System.out.println("reloadMenu(): first init");
	}

	public String getParameter(String pa) {
		System.err.println("SelfClient: Warning: Call to obsolete method getParameter()");
		return med.getParameter(pa);
	}

	/**
	 * The URL argument is ignored. The image is read from "./file" only if the file exists
	 * locally, and the method returns null otherwise.
	 */
	public Image getImage(URL u, String file) {
		Toolkit tool = Toolkit.getDefaultToolkit();
		Image image = null;
		if (MediaStreamReader.checkFileLocal(file, ""))
			image = tool.getImage("." + File.separator + file);
		return image;
	}


	public AudioClip getAudioClip(URL codeBase, String name) {
		// Without a sound device or a local file, Sound.nullSound is returned instead of null.
		// Before Java 1.2 the clip comes from the URL's content.
		if (med.hasSoundDevice() && MediaStreamReader.checkFileLocal("." + File.separator + name, "")) {
			AudioClip clip = null;
			URL url = null;
			try {
				url = new URL(codeBase,name);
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
		} else
			return Sound.nullSound;

	}

	public Dimension getPreferredSize() {
		return new Dimension(breiteWin, hoeheWin);
	}

	/**
	 * The current working directory as a file URL with a trailing slash, or null if the URL cannot
	 * be built.
	 */
	public URL getCodeBase() {
		try {
			return new URL("file:///" + System.getProperty("user.dir", ".") + "/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void showDocument(URL u, String framename) {
		BrowserControl.init();
		BrowserControl.displayURL(u.toString());
	}

	/**
	 * Each byte, signed, is shifted left by its file position mod 3 and added. For bytes 1,1,1,1
	 * this gives 1+2+4+1 = 8. c carries the position across buffers. A failed open reports -1, and
	 * a read error keeps the partial sum.
	 */
	public void getChecksum(String fname) {
		int cs = 0;

		try {
			InputStream input = new FileInputStream(fname);
			byte[] arr = new byte[1024];
			int c = 0;
			int anz = 0;
			try {
				while ((anz = input.read(arr, 0, arr.length)) != -1) {
					for (int i = 0; i < anz; i++)
						cs += arr[i] << ((i + c) % 3);
					c += anz;
				}
			} catch (Exception e1) {
			}
			input.close();
		} catch (Exception ex) {
			cs = -1;
		}

		sendString("<ADM> file " + fname + ": checksum=" + cs + "\n");
	}

	boolean fixed = false;

	public void fix() {
		// setUndecorated is only accepted while the frame is not displayable, so it is disposed
		// first. Each call toggles decoration, and any error from the call is ignored.
		frame.dispose();
		fixed = !fixed;
		try {
			frame.setUndecorated(fixed);
		} catch (Throwable t) {
		}

		frame.setVisible(true);
	}

	/**
	 * Once the frame exists, it is reported as the parent so lookups reach the top-level window.
	 */
	public Container getParent() {
		if (frame != null) {
			return frame;
		} else {
			return super.getParent();
		}
	}

}
