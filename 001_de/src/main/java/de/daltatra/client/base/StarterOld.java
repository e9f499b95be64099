/*
 * Starts the client: main takes its working folder from the first argument, redirects logs, loads
 * settings.txt into pBase and the update number from update.info, then shows a StarterCanvas,
 * probes the server and polls weiterGehts until the canvas is clicked. If the canvas's update box
 * is set, checkUpdate downloads and unpacks numbered update archives one after another until a
 * fetch fails, recording the next number in update.info. When the server was reachable, main saves
 * the chosen resolution and full-screen flag and hands control to SelfClient.main.
 */
package de.daltatra.client.base;

import de.daltatra.client.util.ImageStore;
import de.daltatra.server.base.ServerKi;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StarterOld extends Frame implements java.lang.Runnable {
	public static String[] hostNames = { "game.boardportal.example",
			"game2.boardportal.example", "game3.boardportal.example",
			"game4.boardportal.example" };
	public static String hostName = hostNames[0];
	int version = 0;
	Enumeration entries;
	Vector zipContent;
	ZipFile zip = null;
	String found = null;
	boolean shown = false;
	int col = 0;
	StarterCanvas canvas;
	/**
	 * Set by StarterCanvas.mouseDown on the AWT event thread and polled by the main thread, so
	 * volatile makes the change visible to the loop in main.
	 */
	volatile boolean weiterGehts = false;

	public StarterOld() {
		setLayout(new BorderLayout());
		setResizable(false);
		this
				.setTitle(pBase
						.getProperty("StarterTitle_" + nation,
								"Herzlich Willkommen im BoardPortal"));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	static int showVersion = 0;
	static Properties pBase;
	static String nation = "de";

	/**
	 * Runs ServerKi in this process with arguments 5002 and 1 when the instance is started on a
	 * thread.
	 */
	public void run() {
		ServerKi.main(new String[] { "5002", "1" });
	}

	/**
	 * Prefixed directly to every file name, so a non-empty value must end with a separator.
	 */
	public static String pfad = "";

	public static void main(String[] args) {
		if (args.length > 0 && args[0] != null) {
			pfad = args[0];
		}

		try {
			if ((new File(pfad + "err.log")).exists()) {
				// Logs are redirected only when the file already exists; the append flag is true
				// only below 5000000 bytes, so a larger log is overwritten from the start.
				System.setErr(new PrintStream(new FileOutputStream(pfad
						+ "err.log", (new File(pfad + "err.log")).length() < 5000000)));
			}
			if ((new File(pfad + "out.log")).exists()) {
				System.setOut(new PrintStream(new FileOutputStream(pfad
						+ "out.log", (new File(pfad + "out.log")).length() < 5000000)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pBase = new Properties();
		try {
			FileInputStream fileIn = new FileInputStream(pfad + "settings.txt");
			pBase.load(fileIn);
			fileIn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		nation = pBase.getProperty("Nation", "de");
		hostName = pBase.getProperty("Host", hostName).trim();
		try {
			DataInputStream din = new DataInputStream(new FileInputStream(pfad
					+ "update.info"));
			String line;
			// With several version= lines the last one wins.
			while ((line = din.readLine()) != null) {
				if (line.startsWith("version=")) {
					showVersion = Integer.parseInt(line.substring(line
							.indexOf('=') + 1));
				}
			}
			din.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StarterOld f = new StarterOld();
		Toolkit kit = Toolkit.getDefaultToolkit();
		Image stImg = null;
		Image icon = kit.getImage(pfad + "./starterPics/logo.png");
		Image startBild = kit.getImage(pfad + "./starterPics/starter.gif");
		String[] ls = null;
		MediaTracker mt = new MediaTracker(f);
		try {
			stImg = null;
			// A random file whose name starts with Banner becomes the banner; with no match or no
			// folder the lookup throws, the catch swallows it and stImg stays null, so paint draws
			// no banner.
			ls = new File(pfad + "./starterPics/").list();
			Vector lv = new Vector();
			for (int i = 0; i < ls.length; i++) {
				if (ls[i].startsWith("Banner"))
					lv.addElement(ls[i]);
			}
			String s = (String) lv.elementAt((int) (Math.random() * lv.size()));
			stImg = kit.getImage(pfad + "./starterPics/" + s);
			mt.addImage(stImg, 1);

		} catch (Exception e) {
		}
		mt.addImage(startBild, 1);
		try {
			mt.checkID(1);
			// Blocks until the tracked images are loaded, so the first paint has them.
			mt.waitForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mt.removeImage(startBild);
		f.canvas = new StarterCanvas(f, 440, 207);
		f.canvas.setInfoText(pBase.getProperty("StarterLoad_" + nation,
				"Lade Updatedaten ..."));
		f.canvas.startBild = startBild;
		f.canvas.icon = icon;
		f.canvas.stImg = stImg;
		f.setIconImage(icon);
		f.add("Center", f.canvas);
		f.showUp();
		f.canvas.repaint();
		// The probe runs after the window is shown, so the canvas shows the checking status until
		// it returns.
		f.canvas.serverStatus = f.canvas.getServerStatus();
		System.err.println("Status: " + f.canvas.serverStatus);
		// Polls once a second; only a click on the canvas ends the wait.
		while (!f.weiterGehts) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}
		}
		// chk[1] is the update box, preset to true in StarterCanvas.
		if (f.canvas.chk[1].getState()) {
			f.canvas.loading = true;
			f.canvas.repaint();
			f.checkUpdate();
		}
		f.dispose();
		// The client starts only when the probe returned 1; otherwise main ends after closing the
		// window.
		if (f.canvas.serverStatus == 1) {
			Properties p = new Properties();
			try {
				FileInputStream fileIn = new FileInputStream(pfad
						+ "settings.txt");
				p.load(fileIn);
				fileIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ImageStore.baseUrl = "http://"+hostName+"/COW3/";
			// Client.nation is assigned only for a Nation other than de.
			if(!p.getProperty("Nation", "de").equals("de"))
				Client.nation = p.getProperty("Nation", "de");
			Client.fullScreenMode = f.canvas.chk[0].getState();
			Client.resolution = f.canvas.rt.getSelectedIndex();
			// canvas.p, loaded in StarterCanvas's constructor, keeps the other settings, so the
			// save rewrites settings.txt with only Resolution and FullScreen changed; a failed
			// save is ignored and the client still starts.
			try {
				f.canvas.p.setProperty("Resolution", f.canvas.rt
						.getSelectedIndex()
						+ "");
				f.canvas.p.setProperty("FullScreen", f.canvas.chk[0]
						.getState() ? "1" : "0");
				FileOutputStream settingsOut = new FileOutputStream(pfad
						+ "settings.txt");
				try {
					f.canvas.p.save(settingsOut, "Settings for BoardPortal");
				} finally {
					settingsOut.close();
				}
			} catch (Exception e) {
			}
			if(pfad.length() > 0)
				ImageStore.subFolder = pfad;
			SelfClient.main(new String[] { p.getProperty("Mode", ""), pfad });	
		}
	}

	public void showUp() {
		// The shown flag keeps repeat calls from checkUpdate from resizing or moving the window.
		if (!shown) {
			pack();
			setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2
					- 282, Toolkit.getDefaultToolkit().getScreenSize().height
					/ 2 - 235);
			setVisible(true);
			shown = true;
		}
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory.
	 */
	public void deleteDir(File f) {
		if (f.isDirectory()) {
			String[] nams = f.list();
			for (int i = 0; i < nams.length; i++) {
				deleteDir(new File(f.getPath() + File.separator + nams[i]));
			}
			f.delete();
		} else
			f.delete();

	}

	/**
	 * Each pass handles update number version: it reads updateCOW<version>.txt, whose first line
	 * is the zip size, a space and a title suffix, applies its command lines, downloads and
	 * unpacks updateCOW<version>.zip, then increments version. Any exception, such as a missing
	 * text file for the next number or a failed extraction, ends the loop without the increment.
	 * Example: starting at 7 with updates 7 and 8 available, both are applied, fetching 9 fails,
	 * and version=9 is written.
	 */
	public void checkUpdate() {
		try {
			DataInputStream din = new DataInputStream(new FileInputStream(
					pfad + "update.info"));
			String line;
			int vers = 0;
			while ((line = din.readLine()) != null) {
				if (line.startsWith("version=")) {
					vers = Integer
							.parseInt(line.substring(line.indexOf('=') + 1));
					version = vers;
				}
			}
			din.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean ready = false;
		while (!ready) {
			try {
				String urlString = "http://" + hostName
						+ "/COW/update/updateCOW";
				canvas.border = 1;
				URL urlToGet = new URL(urlString + version + ".zip");
				URL uInfo = new URL(urlString + version + ".txt");
				BufferedReader info = new BufferedReader(
						new InputStreamReader(uInfo.openStream()));
				String infoText = info.readLine();
				int size = Integer.parseInt(infoText.substring(0, infoText
						.indexOf(' ')));
				String line = "";
				while ((line = info.readLine()) != null) {
					if (line.startsWith("version")) {
						// A version= line replaces the current number; the pass's increment then
						// moves one past it.
						String toVer = line
								.substring(line.indexOf("=") + 1);
						version = (new Integer(toVer.trim())).intValue();
					}
					if (line.startsWith("delete")) {
						String toDel = line.substring(line.indexOf("=") + 1);
						toDel = toDel.replace('\\', File.separatorChar);
						// Backslashes become the local separator, and deletion happens only when
						// the result stays inside pfad.
						File weg = new File(pfad + toDel.trim());
						if (isInside(pfad + "./", weg.getPath()))
							deleteDir(weg);
					}
					if (line.startsWith("localDelete")) {
						String toDel = line
								.substring(line.indexOf("=") + 1);
						// The value is module:path; the path is removed under each subfolder of
						// localized, below that module, again only inside localized.
						StringTokenizer st = new StringTokenizer(toDel, ":");
						String mod = "";
						if (st.hasMoreTokens())
							mod = st.nextToken();
						if (st.hasMoreTokens())
							toDel = st.nextToken();
						File lc = new File(pfad + "./localized/");
						String fl[] = lc.list();
						for (int i = 0; fl != null && i < fl.length; i++) {
							fl[i] = pfad + "./localized/" + fl[i] + "/"
									+ mod + "/" + toDel;
							fl[i] = fl[i].replace('\\', File.separatorChar);
							File weg = new File(fl[i]);
							if (isInside(pfad + "./localized/", weg.getPath()))
								deleteDir(weg);
						}

					}
					if (line.startsWith("quit")) {
						// quit records the next update number and exits the process before the
						// archive is fetched.
						DataOutputStream dos = new DataOutputStream(
								new FileOutputStream(pfad + "update.info"));
						String line2 = "version="
								+ (version + 1);
						dos.write(line2.getBytes());
						dos.close();
						System.exit(0);
					}
				}
				info.close();
				this.setTitle("Updating - BoardPortal"
						+ infoText.substring(infoText.indexOf(' ')));
				showUp();
				FileOutputStream output = new FileOutputStream(pfad
						+ "update.zip");
				repaint();
				int total = 0;
				int count = 0;
				byte[] buffer = new byte[16384];

				// read the download in 16 KB chunks and write it out
				if (size > 0) {
					canvas.downloading = true;
					canvas.border = 1;
					BufferedInputStream input = null;
					try {
						input = new BufferedInputStream(
								urlToGet.openStream());
						while ((count = input.read(buffer)) != -1) {
							output.write(buffer, 0, count);
							total += count;
							// Widening to long keeps total*100 from overflowing int on downloads
							// over about 21 MB; total 8192 of size 16384 gives 50.
							canvas.percent = (int) ((long) total * 100 / size);
							canvas.repaint();
						}
					} finally {
						output.close();
						if (input != null)
							input.close();
					}
					canvas.percent = 0;
					canvas
							.setInfoText(pBase.getProperty("StarterCopy_"
									+ nation, "Kopiere Dateien ..."));
					canvas.border = 2;
					getList();
					writeOut("", pfad + "./", zipContent.size());
				} else {
					// A size of 0 downloads nothing, yet the pass still counts as applied.
					output.close();
				}
				File userZip = new File(pfad + "update.zip");
				if (userZip.exists()) {
					userZip.delete();
				}
			} catch (Exception e) {
				ready = true;
				e.printStackTrace();
			}
			if (!ready)
				version++;
		}
		try {
			if (version > 0) {
				DataOutputStream dos = new DataOutputStream(
						new FileOutputStream(pfad + "update.info"));
				String line = "version=" + (version);
				dos.write(line.getBytes());
				dos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.dispose();
	}

	/**
	 * Must run before writeOut: it opens zip and fills zipContent, which writeOut walks and then
	 * closes; a failure is rethrown so checkUpdate's loop stops.
	 */
	public void getList() {
		try {
			zipContent = new Vector();
			zip = new ZipFile(pfad + "update.zip");
			entries = zip.entries();
			while (entries.hasMoreElements()) {
				zipContent.addElement((ZipEntry) entries.nextElement());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/* extracts the archive entries starting with src into dest */
	public void writeOut(String src, String dest, int size) {
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		String name;
		int len = 0;
		boolean failed = false;
		for (int i = 0; i < zipContent.size(); i++) {
			// size is the entry count, so progress follows entries rather than bytes; entry 5 of
			// 20 gives 25.
			canvas.percent = i * 100 / size;
			canvas.repaint();
			ZipEntry obj = (ZipEntry) zipContent.elementAt(i);

			name = obj.getName();

			if (obj.isDirectory())
				continue;
			if (!name.startsWith(src))
				continue;
			try {
				// Rejects entries whose name leads out of dest, such as ones with ../; the failure
				// is logged and the remaining entries are still extracted.
				if (!isInside(dest, dest + name.substring(src.length())))
					throw new IOException("Entry outside target folder: " + name);
				String nameDir = name;
				try {
					String base = "";
					// Creates parent folders one level at a time: for a/b/c.txt with src empty it
					// makes dest+a/ and dest+a/b/ before writing the file.
					while (nameDir.indexOf('/') > 0) {
						String name1 = nameDir.substring(0, nameDir
								.indexOf('/'));
						nameDir = nameDir.substring(nameDir.indexOf('/') + 1);
						base = base + name1 + "/";
						File file = new File(dest
								+ base.substring(src.length()));
						file.mkdir();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				name = dest + name.substring(src.length());
				input = new BufferedInputStream(zip.getInputStream(obj), 10240);

				output = new BufferedOutputStream(new FileOutputStream(name),
						10240);
				len = (int) obj.getSize();

				byte[] buf = new byte[8192];
				while ((len = input.read(buf, 0, buf.length)) != -1) {
					output.write(buf, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				System.out.println("FILENAME: " + name + " (" + len + ")");
			} finally {
				try {
					output.close();
				} catch (Exception e1) {
				}
				try {
					input.close();
				} catch (Exception e1) {
				}
			}
		}
		try {
			zip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Throwing after every entry has been tried makes checkUpdate end its loop without
		// counting this update as applied.
		if (failed)
			throw new RuntimeException("Not all update files could be written");
	}

	/**
	 * Canonical paths resolve .. segments, and appending a separator to the base keeps a sibling
	 * such as /x/app2 from matching the base /x/app.
	 */
	private static boolean isInside(String dest, String path) throws IOException {
		String base = new File(dest).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

}
