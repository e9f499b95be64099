package de.daltatra.client.boards;

import de.Data;
import de.Vect;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of every board and room the client shows in its top area.
 * Lifecycle (driven by AppLoader): construct once, then init(params) each time the board is shown
 * (chooses the paint mode, loads the local media and starts the run thread of a Runnable board),
 * stop when another board replaces it. Server messages arrive by getData; boards that don't take
 * them themselves get them queued and handed to getNioData from their own thread (handleNioData).
 * The empty mouse, key and focus handlers are the defaults EventDistributor skips.
 */
public class BaseBoard extends JPanel {
	private static final long serialVersionUID = 3188513785186735411L;
	public Client master;
	protected String panelName;
	public boolean quit = false;
	/** 0 = free size, 1..3 = the fixed sizes of Client.sizes (610x392, 915x588, 1220x784) */
	protected int paintMode = 1;
	/** false: the board runs its own thread, start() starts none */
	protected boolean usesRunThread = true;
	protected Thread runThread;
	private Vector nioQueue = new Vector();
	private Color shadowColor;

	public BaseBoard() {
		// "DokoBoard1" and "DokoBoard" share the name "Doko"; boards set their own in the constructor.
		String name = getClass().getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		while (name.length() > 1 && Character.isDigit(name.charAt(name.length() - 1)))
			name = name.substring(0, name.length() - 1);
		if (name.endsWith("Board") && name.length() > 5)
			name = name.substring(0, name.length() - 5);
		panelName = name;
	}

	/* --- lifecycle --- */

	public void construct(Client master) {
		this.master = master;
		if (this instanceof SubCompPanel)
			onEDT(new Runnable() {
				public void run() {
					((SubCompPanel) BaseBoard.this).buildGUI();
				}
			});
	}

	public void init(String params) {
		init();
		start();
	}

	public void init() {
		paintMode = changeMode();
		// a board shown for the first time has no size yet; free-size boards lay out from getWidth()
		if (getWidth() == 0 && master != null)
			setSize(master.topWidth, master.topHeight);
		if (this instanceof LocalPanel)
			((LocalPanel) this).updateLocal();
	}

	/** starts the run thread of a Runnable board once; a running one is kept */
	public void start() {
		quit = false;
		if (usesRunThread && this instanceof Runnable && (runThread == null || !runThread.isAlive())) {
			runThread = new Thread((Runnable) this, panelName);
			runThread.start();
		}
	}

	public void stop() {
		quit = true;
		synchronized (nioQueue) {
			nioQueue.notifyAll();
		}
	}

	/* --- paint modes --- */

	/** whether the board can draw in paint mode mo (see paintMode) */
	public boolean hasMode(int mo) {
		return mo == 1;
	}

	/**
	 * Chooses the paint mode: free size when the board has it, else the biggest size it has that
	 * fits the client's top area, else its smallest.
	 */
	public int changeMode() {
		int m = 0;
		if (!hasMode(0)) {
			int w = master != null ? master.topWidth : Client.sizes[2];
			for (m = 3; m > 1; m--)
				if (hasMode(m) && Client.sizes[m * 2] <= w)
					break;
			if (!hasMode(m))
				for (m = 1; m < 3 && !hasMode(m); m++)
					;
		}
		paintMode = m;
		return m;
	}

	public int getPaintMode() {
		return paintMode;
	}

	public int mode() {
		return paintMode;
	}

	public int myWidth() {
		int w = Client.sizes[mode() * 2];
		return w == -1 ? master.topWidth : w;
	}

	public int myHeight() {
		int h = Client.sizes[mode() * 2 + 1];
		return h == -1 ? master.topHeight : h;
	}

	/** called on the board that replaces old (the same game in another size) */
	public void changeBoard(BaseBoard old) {
	}

	/* --- messages --- */

	public void getData(int typ, Data dat) {
		synchronized (nioQueue) {
			nioQueue.addElement(new Object[] { new Integer(typ), dat });
			nioQueue.notifyAll();
		}
	}

	public void getTimerData(int typ, Data dat) {
	}

	public void getBoard(Vect v) {
	}

	/** the board's own handling of a queued message, called from handleNioData */
	public void getNioData(int typ, Data dat) {
	}

	public void getDataThreadSave(int typ, Data dat) {
	}

	public void getNioDataThreadSave(int typ, Data dat) {
	}

	public void updateGUI() {
	}

	/** waits up to ms for queued messages and hands each one to getNioData (and to the GUI thread) */
	public void handleNioData(long ms) {
		Object[] msg;
		synchronized (nioQueue) {
			if (nioQueue.isEmpty() && !quit)
				try {
					nioQueue.wait(ms);
				} catch (InterruptedException e) {
				}
		}
		while (true) {
			synchronized (nioQueue) {
				if (nioQueue.isEmpty())
					return;
				msg = (Object[]) nioQueue.remove(0);
			}
			final int typ = ((Integer) msg[0]).intValue();
			final Data dat = (Data) msg[1];
			getNioData(typ, dat);
			if (this instanceof SubCompPanel)
				onEDT(new Runnable() {
					public void run() {
						getNioDataThreadSave(typ, dat);
					}
				});
		}
	}

	public void callgetDataThreadSave(final int typ, final Data dat) {
		if (this instanceof SubCompPanel)
			onEDT(new Runnable() {
				public void run() {
					getDataThreadSave(typ, dat);
				}
			});
	}

	public void callupdateGUI() {
		if (this instanceof SubCompPanel)
			onEDT(new Runnable() {
				public void run() {
					updateGUI();
				}
			});
	}

	/** Runs r on the Swing event thread and waits for it. */
	public static void onEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public String getHelp() {
		return panelName;
	}

	/** memory the board claims in the BoardCache */
	public long getMemoryUsage() {
		return 1024L * 1024L * 4L;
	}

	/** whether a click at x,y hands the keyboard focus back to the chat input */
	public boolean releaseFocus(int x, int y) {
		return true;
	}

	/* --- default event handlers (EventDistributor calls only those a board declares) --- */

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseWheelMoved(MouseEvent e, int units) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	/* --- drawing helpers --- */

	/** the board draws itself into the client's off-screen image here; true: show that image */
	protected boolean paintOffScreen(Graphics osg) {
		return false;
	}

	/** shows what paintOffScreen drew (with the board's components on top), else paints as a panel */
	public void paint(Graphics g) {
		if (master != null && paintOffScreen(master.getOffScreenGraphics())) {
			master.drawRest(g);
			paintChildren(g);
		} else
			super.paint(g);
	}

	public Graphics getOffScreenGraphics() {
		return master.getOffScreenGraphics();
	}

	public int rnd(int n) {
		return (int) (Math.random() * n);
	}

	public Color getShadowColor() {
		if (shadowColor == null)
			shadowColor = new Color(0, 0, 0, 0x40);
		return shadowColor;
	}

	public void drawShadow(Graphics g, int x, int y, int w, int h) {
		g.setColor(getShadowColor());
		g.fillRect(x, y, w, h);
	}

	public void drawBorderdString(Graphics g, Color col1, Color col2, String str, int x, int y) {
		g.setColor(col2);
		g.drawString(str, x + 1, y + 1);
		g.drawString(str, x - 1, y - 1);
		g.drawString(str, x - 1, y + 1);
		g.drawString(str, x + 1, y - 1);
		g.drawString(str, x + 1, y);
		g.drawString(str, x - 1, y);
		g.drawString(str, x, y + 1);
		g.drawString(str, x, y - 1);
		g.setColor(col1);
		g.drawString(str, x, y);
	}

	/** draws str word-wrapped into the box x,y,w,h (y is the top), cut off at its edges */
	public void drawClippedString(Graphics g, String str, int x, int y, int w, int h) {
		if (str == null)
			return;
		Shape clip = g.getClip();
		g.clipRect(x, y, w, h);
		FontMetrics fm = g.getFontMetrics();
		int ly = y + fm.getAscent();
		String line = "";
		String[] words = str.split(" ");
		for (int i = 0; i < words.length; i++) {
			String next = line.length() == 0 ? words[i] : line + " " + words[i];
			if (line.length() > 0 && fm.stringWidth(next) > w) {
				g.drawString(line, x, ly);
				ly += fm.getHeight();
				line = words[i];
			} else
				line = next;
		}
		g.drawString(line, x, ly);
		g.setClip(clip);
	}

	/** the font of g made smaller (down to 6 pt) until str fits into width w */
	private Font fitFont(Graphics g, String str, int w) {
		Font f = g.getFont();
		Font fit = f;
		while (fit.getSize() > 6 && g.getFontMetrics(fit).stringWidth(str) > w)
			fit = fit.deriveFont((float) (fit.getSize() - 1));
		return fit;
	}

	public void drawSizedString(Graphics g, String str, int x, int y, int w) {
		drawSizedString(g, str, x, y, w, false);
	}

	/** draws str at x,y (centred on x) in a font small enough to fit width w */
	public void drawSizedString(Graphics g, String str, int x, int y, int w, boolean center) {
		Font f = g.getFont();
		g.setFont(fitFont(g, str, w));
		g.drawString(str, center ? x - g.getFontMetrics().stringWidth(str) / 2 : x, y);
		g.setFont(f);
	}

	public void drawSizedBorderdString(Graphics g, Color col1, Color col2, String str, int x, int y, int w) {
		drawSizedBorderdString(g, col1, col2, str, x, y, w, false);
	}

	public void drawSizedBorderdString(Graphics g, Color col1, Color col2, String str, int x, int y, int w, boolean center) {
		Font f = g.getFont();
		g.setFont(fitFont(g, str, w));
		drawBorderdString(g, col1, col2, str, center ? x - g.getFontMetrics().stringWidth(str) / 2 : x, y);
		g.setFont(f);
	}

	/** a help bubble with str above the point x,y, kept inside the board */
	public void drawBubbleString(Graphics g, String str, int x, int y) {
		if (str == null || str.length() == 0)
			return;
		FontMetrics fm = g.getFontMetrics();
		int bw = fm.stringWidth(str) + 8, bh = fm.getHeight() + 4;
		int bx = x - bw / 2, by = y - bh - 12;
		if (bx + bw > getWidth())
			bx = getWidth() - bw;
		if (bx < 0)
			bx = 0;
		if (by < 0)
			by = y + 20;
		g.setColor(getShadowColor());
		g.fillRoundRect(bx + 2, by + 2, bw, bh, 12, 12);
		g.setColor(Color.white);
		g.fillRoundRect(bx, by, bw, bh, 12, 12);
		g.setColor(Color.black);
		g.drawRoundRect(bx, by, bw, bh, 12, 12);
		g.drawString(str, bx + 4, by + 2 + fm.getAscent());
	}

	/* --- images --- */

	public Image getScaledInstance(Image img, double scale) {
		if (img == null || scale == 1.0)
			return img;
		waitFor(img);
		int w = img.getWidth(null), h = img.getHeight(null);
		if (w <= 0 || h <= 0)
			return img;
		return scaleImage(img, w, h, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)));
	}

	public Image getScaledInstance(Image img, int w, int h) {
		if (img == null)
			return img;
		waitFor(img);
		int ow = img.getWidth(null), oh = img.getHeight(null);
		if (ow <= 0 || oh <= 0 || w <= 0 || h <= 0)
			return img;
		return scaleImage(img, ow, oh, w, h);
	}

	private void waitFor(Image img) {
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
	}

	/** img (w x h, loaded) drawn smoothly into a new targetW x targetH image */
	public static Image scaleImage(Image img, int w, int h, int targetW, int targetH) {
		if (img == null || w <= 0 || h <= 0 || targetW <= 0 || targetH <= 0)
			return img;
		BufferedImage res = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = res.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(img, 0, 0, targetW, targetH, 0, 0, w, h, null);
		g.dispose();
		return res;
	}
}
