/*
 * Applet that shows a splash image with a progress bar and drifting names while it loads and
 * starts a client class chosen by reflection. start() launches a thread on run(). On the first
 * run, loader is true: it is set to false and start() is called again, so one thread sets up the
 * media and client while the second animates. Setup goes through languageChanged and localInit,
 * which load names, fonts and images and wait on the MediaTracker. It then builds the client,
 * polls ready(), sets nopaint and adds the client to the layout. The flags initialized and nopaint
 * coordinate the two threads. paint and the final buffer cleanup synchronize on the applet.
 */
package de.daltatra.client;

import de.daltatra.client.media.LocalAppender;
import de.daltatra.client.media.LocalManager;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaManager;
import de.daltatra.client.media.MediaStreamReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.StringTokenizer;

import javax.swing.JApplet;

/**
 * Startprogramm der Daltatra Hier wird mit einem Startbild vorgestellt,
 * was geladen wird (Pics, Daten...). danach wird Client erzeugt und gestartet
 */

public class LoadingPanel extends JApplet implements MediaConsumer, Runnable
{
	private static final long serialVersionUID = -897373082745367771L;
	/** BrowserClient, der letztendlich zum Starten verwendet wird */
	BrowserClient client = null;
	Image bg;
	Image balken;
	Image bgImg; /* Doppelpuffer */
	Graphics backG; /* Graphics des Doppelpuffers */
	int fortschritt = 0;
	Font bigFont;
	Color gr = new Color(70, 70, 70);
	/**
	 * Once true, this stops both the animation loop and all painting.
	 */
	volatile boolean nopaint = false;
	volatile boolean initialized = false;
	MediaTracker mt = new MediaTracker(this);
	/**
	 * True only until the first run() call, which marks that thread as the setup thread.
	 */
	boolean loader = true;
	int aC = 0;
	protected MediaManager media;
	protected MediaAppender loc;
	protected String[] localStrings;
	protected String clientClass;
	/**
	 * This is the number of "t" strings loaded; paint uses localStrings[0] as the fallback text.
	 */
	final static int NUM_TXTS = 1;
	Font[] fonts;
	String[] namen = null;
	/**
	 * Five name slots, each holding x, y, dx, dy, a name index and a font index.
	 */
	int[][] text = new int[5][6];

	public void createText(int sl)
	{
		// dx and dy are random in -10..9. Each name starts just off the edge it moves away from:
		// x=-300 when moving right, 610 otherwise.
		int bx = 0, by = 0, x = 0, y = 0, dx = (int)(Math.random() * 20) - 10;
		int dy = (int)(Math.random() * 20) - 10;
		if (dx > 0)
		{
			x = -300;
			bx = dx;
		}
		else
		{
			x = 610;
			bx = -dx;
		}
		if (dy > 0)
		{
			y = -32;
			by = dy;
		}
		else
		{
			y = 544;
			by = -dy;
		}
		// Along the faster axis the name enters from an edge, and the other coordinate is
		// randomized. For example, dx=7 and dy=-3 give x=-300 with a random y in 0..511.
		if (bx > by)
			y = (int)(Math.random() * 512);
		if (bx <= by)
			x = (int)(Math.random() * 610);
		text[sl][0] = x;
		text[sl][1] = y;
		text[sl][2] = dx;
		text[sl][3] = dy;
		text[sl][4] = (int)(Math.random() * namen.length);
		text[sl][5] = (int)(Math.random() * fonts.length);
	}

	public void init()
	{
	}

	/**
	 * Startet den Thread
	 */
	public void start()
	{
		Thread th = new Thread(this);
		th.setName("LoadingPanel");
		th.start();
	}

	/**
	 * Aktuellen Fortschritt setzen
	 * 
	 * @param percentage
	 */
	public void setProgress(int percentage)
	{
		fortschritt = percentage;
		repaint();
	}

	public void construct(BrowserClient master)
	{
		client = master;
	}

	public String getConsumerName()
	{
		return "Loading";
	}
	
	/**
	 * Ueber diese Methode wird das Medienverzeichnis veraendert.
	 * Die Initialisierung laeuft in diesem Fall vollstaendig ab.
	 */
	public void languageChanged()
	{
		// An existing client is first detached from the current media and then told of the change.
		// Resources are reloaded only when chooseLanguage reports success.
		if (client != null)
		{
			loc.unregister();
			client.languageChanged();
		}
		if (loc.chooseLanguage())
			localInit();
	}
	
	/**
	 * Dieser Part wird von languageChanged gerufen
	 */
	protected boolean localInit()
	{
		// Names are read only once. They come from the comma-separated StartText parameter
		// ("A,B,C" gives 3 names) or else from nameCount localized "n" strings.
		if (namen == null)
		{
			String startText = getParameter("StartText");
			if (startText != null)
			{
				StringTokenizer st = new StringTokenizer(startText, ",");
				namen = new String[st.countTokens()];
				int i = 0;
				while (st.hasMoreTokens())
					namen[i++] = st.nextToken();
			}
			else
			{
				int nameCount = loc.getIntLocal("nameCount");
				namen = loc.getStringsLocal("n", nameCount);
			}
		}
		localStrings = loc.getStringsLocal("t", NUM_TXTS);
		clientClass = loc.getStringLocal("clientClass");
		// If no clientClass is given, de.daltatra.client.Client is used.
		clientClass = new StringBuffer("de.daltatra.client.").append(clientClass != null ? clientClass : "Client").toString();
		bigFont = loc.getFontLocal("bigFont");
		int fontCount = loc.getIntLocal("fontCount");
		fonts = new Font[fontCount];
		for (int i = 0; i < fontCount; i++)
			fonts[i] = loc.getFontLocal ("nameFont" + i);
		String startBild = media.getParameter("StartBild", "StartBildC.jpg");
		bg = loc.getImageLocal(startBild);
		balken = loc.getImageLocal("loadingC.jpg");
		mt.addImage(bg, 0);
		mt.addImage(balken, 0);
		for (int i = 0; i < 5; i++)
			createText(i);
		try
		{
			// checkID with true starts loading both images, and waitForAll blocks until they
			// finish. initialized stays false if this throws.
			mt.checkID(0, true);
			mt.waitForAll();
			initialized = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return initialized;
	}
	
	public void run()
	{
		if (! loader)
		{
			while (!nopaint)
			{
				// The animation stays idle until the splash images are loaded.
				if (initialized) // laeuft erst, wenn bild schon da ist
				{
					for (int i = 0; i < 5; i++)
					{
						text[i][0] += text[i][2];
						text[i][1] += text[i][3];
						// A name that leaves the area is respawned at a new random edge.
						if (text[i][0] > 610 || text[i][0] < -300)
							createText(i);
						else if (text[i][1] > 544 || text[i][1] < -32)
							createText(i);
					}
					// Painting is done directly from this thread rather than through repaint.
					Graphics g = getGraphics();
					paint(g);
					g.dispose();
				}
				aC++;
				// Three or more names animate at about 50 frames per second; otherwise the thread
				// only polls every 500 ms.
				if (namen != null && namen.length >= 3)
				{
					try
					{
						Thread.sleep(20);
					}
					catch (Exception e)
					{}
				}
				else
				{
					try
					{
						Thread.sleep(500);
					}
					catch (Exception e)
					{}
				}
			}
		}
		else
		{
			// loader is cleared before start(), so the new thread takes the animation branch.
			loader = false;
			start();
			media = new LocalManager(this);
			setProgress(5);
			MediaStreamReader.init(media, false); // initialisiere Daten
			setProgress(10);
			loc = new LocalAppender(media, this);
			loc.setGlobalDir("starterPics");
			setProgress(15);
			languageChanged();
			setProgress(20);
			setLayout(new BorderLayout());
			validate(); // als container initialisieren
			setProgress(25);
			// bis hierhin ging es zur Initialisierung
			repaint();
			try
			{
				// Any failure, such as an unknown class or a class that is not a BrowserClient,
				// goes to the catch block, which ends the splash with nopaint.
				construct((BrowserClient)Class.forName(clientClass).newInstance()); // eigentliches Tuen macht hier der Client
				setProgress(30);
				client.construct(media);
				setProgress(40);
				client.init();
				client.start();
				// Polls every 500 ms until the client reports ready.
				while (!client.ready())
				{
					try
					{
						Thread.sleep(500);
					}
					catch (Exception e)
					{}
				}
				// The splash stops drawing before the client is added, so it does not paint over
				// the client.
				nopaint = true;
				this.add((Component)client, BorderLayout.CENTER);
				validate();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				nopaint = true;
			}
			// Cleanup runs whether the client started or failed.
			mt.removeImage(bg);
			mt.removeImage(balken);
			bg.flush();
			balken.flush();
			// This is synchronized with paint, so the buffer is not freed while a frame is being
			// drawn.
			synchronized (this)
			{
				if (bgImg != null)
					bgImg.flush();
				if (backG != null)
					backG.dispose();
			}
			loc.unregister(); // nun brauchen wir die Medien nicht mehr
			bg = null;
			balken = null;
			bgImg = null;
		}
	}

	/**
	 * Stoppt Client
	 */
	public void stop()
	{
		if (client != null)
			client.stop();
	}

	/**
	 * Beendet Client
	 */
	public void destroy()
	{
		if (client != null)
			client.destroy();
	}

	public int getWidth()
	{
		return getSize().width;
	}

	public int getHeight()
	{
		return getSize().height;
	}

	/**
	 * damit in alter Umgebung kein flimmern entsteht: ersetze update durch paint
	 */
	public void update(Graphics g)
	{
		// The background is not cleared, because paint fills the whole buffer itself.
		paint(g);
	}

	/**
	 * Zeichnet Applet neu ueber einen Doppelpuffer
	 */
	public synchronized void paint(Graphics g)
	{
		if (! nopaint && initialized)
		{
			if (backG == null)
			{ // waehle Doppelpuffer
				// The double buffer is created once, at the size the applet has on its first
				// paint.
				bgImg = createImage(getWidth(), getHeight());
				backG = bgImg.getGraphics();
			}
			backG.setColor(Color.black); // erzeuge naechsten Hintergrund
			backG.fillRect(0, 0, getWidth(), getHeight());
			backG.setColor(Color.white);
			// checkID without loading only reports whether both images are complete.
			if (mt.checkID(0))
			{
				int ix = (getWidth() - 564) / 2;
				// The vertical offset is rounded down to a multiple of 4 near the centre; for a
				// height of 600, 189/8 = 23 gives 92.
				int iy = ((getHeight() - 411) / 8) * 4;
				backG.drawImage(bg, ix, iy, this);
				backG.drawRect((getWidth() - 564) / 2, ((getHeight() - 411) / 8) * 4, 564, 411);
				// The clip reveals the bar in proportion to progress; at 40 percent it is
				// 520*40/100 = 208 px wide.
				backG.clipRect(20 + ix, 353 + iy, (520 * fortschritt) / 100, 30); // breite nach Fortschritt
				backG.drawImage(balken, 20 + ix, 353 + iy, this);
				backG.setClip(0, 0, getWidth(), getHeight());
			}
			else
			{
				backG.setFont(bigFont);
				backG.drawRect((getWidth() - 564) / 2, ((getHeight() - 411) / 8) * 4, 564, 411);
				backG.drawString(localStrings[0], (getWidth() - backG.getFontMetrics().stringWidth(localStrings[0])) / 2, getHeight() / 2 + 32);
			}
			// Drifting names are drawn only when there are more than two. Each is drawn in black
			// offset by 4 px as a shadow, then in white.
			if (namen.length > 2)
			{
				for (int i = 0; i < 5; i++)
				{
					backG.setFont(fonts[text[i][5]]);
					backG.setColor(Color.black);
					backG.drawString(namen[text[i][4]], text[i][0] + 4, text[i][1] + 4);
					backG.setColor(Color.white);
					backG.drawString(namen[text[i][4]], text[i][0], text[i][1]);
				}
			}
			g.drawImage(bgImg, 0, 0, null);
		}
	}
}
