/*
 * Holds a toolbar item's bounds, fonts, colors and enabled or visible state, and paints a border,
 * 3D boxes and shadowed text onto a Graphics handed in by the owning tool. The first constructor
 * call sets up the static defaults once and decides through useNew whether translucent colors are
 * used. Mouse callbacks track a pressed state, and subclasses call fireActions to invoke receiver
 * methods that were registered by name through reflection. Style values are kept as strings in a
 * table that subclasses fill in initStyles, and only keys present there can be read or written.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.tools.BaseItemTool;
import de.daltatra.client.tools.BaseTool;
import de.daltatra.client.util.tooltips.Tooltip;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Ein ToolItem wie z.B. Button, Spinner, Label.
 * 
 **/
public class BaseItem implements MediaConsumer {
	protected static Color DEFAULT_EMPTY_BACKGROUND;
	protected static Color DEFAULT_DISABLE_BACKGROUND;
	protected static Color DEFAULT_BACKGROUND;
	protected static Color DEFAULT_BORDER;
	protected static Color DEFAULT_COLOR;
	protected static Font DEFAULT_FONT; // FIXME Get from UIManager
	protected static Font DEFAULT_SEL_FONT; // FIXME Get from UIManager
	/**
	 * One-entry cache shared by all items: the last color passed to make3dColor and the brighter
	 * and darker shades computed from it.
	 */
	private static Color lastC = null, lastBrightC = null, lastDarkC = null;
	
	// Element aufnehmen zum Verwalten der Style-Eigenschaften
	protected Hashtable styles = new Hashtable();
	
	/**
	 * Key for the styles table; its values are the three ALIGN ints, stored as decimal strings by
	 * setStyle.
	 */
	public final static String STYLE_ALIGN = "align";
	public final static int STYLE_ALIGN_LEFT = 1;
	public final static int STYLE_ALIGN_RIGHT = 2;
	public final static int STYLE_ALIGN_CENTER = 3;
	
	public final static String STYLE_VALIGN = "valign";
	public final static int STYLE_VALIGN_TOP = 1;
	public final static int STYLE_VALIGN_BOTTOM = 2;
	public final static int STYLE_VALIGN_CENTER = 3;
	
	// Zum verwalten der Items: id und name
	private static int id = 0;
	/**
	 * Taken from the static counter in the constructor, so each item gets the next number in
	 * creation order, starting at 0.
	 */
	private int myId;
	
	// Nur 1x auf true prüfen...
	public static boolean useNew = false;
	/**
	 * Guards initColors so the static defaults are built only once, no matter how many items are
	 * constructed.
	 */
	private static boolean checkedNew = false;
	
	protected BaseItemTool parent;
	/** Name des Items */
	public String name;
	
	/** Rectangle, das von der UI-Komponente belegt wird */
	public Rectangle rect = new Rectangle(0, 0, 0, 0);
    public Dimension maximumSize;
    public Dimension minimumSize;
	
	public boolean visible = true;
	public boolean enabled = true;
	public Font font;
	public Font bigFont;
	public Font selFont;
	public Color color;
	protected Color borderColor;
	protected Color backgroundColor;
	protected Shape oldClip;
	protected boolean mouseDown = false;
	/**
	 * Set to true by every font, color and size setter here, so a repaint can tell that the look
	 * has changed.
	 */
	protected boolean viewStateChanged = true;
	/**
	 * Maps each registered Method to the object it is invoked on; see addActionReceiver.
	 */
	protected Hashtable actionInformers = new Hashtable();
	protected Tooltip tt;
	/**
	 * Shared by all items and created by the first constructor call; that call needs parent and
	 * its master to be non-null.
	 */
	protected static MediaAppender loc;
	
	// REFACT Fields wegkapseln
	public BaseItem(BaseItemTool parent, String name, int x, int y, int width, int height) {
		this.myId = id ++;
		// Must run before the default fonts and colors below are copied, because the first call is
		// what creates them.
		initColors();
		this.parent = parent;
		this.name = name;
		// Runs before the fonts and colors are set; maximumSize and minimumSize are still null
		// here, so the size is taken unclamped.
		setSize(x, y, width, height);
		this.font = DEFAULT_FONT;
		this.bigFont = this.selFont = DEFAULT_SEL_FONT;
		this.color = DEFAULT_COLOR;
		this.borderColor = DEFAULT_BORDER;
		this.backgroundColor = DEFAULT_BACKGROUND;
		if ( loc == null ) {
			loc = parent.master.fac.newMediaAppender(this);
		}
		
		// Called last, so a subclass's override sees parent, name, size and colors already set
		// when it fills the styles table.
		initStyles();
	}
	
	/**
	 * Komponente entfernen
	 *
	 */
	public void destruct() {
		// Nothing to do here...
	}
	
	public int getId() {
		return this.myId;
	}
	
	private static void initColors() {
		
		if ( checkedNew ) {
			return;
		}
		
		// If creating a color with an alpha value throws, the catch uses opaque fallbacks and
		// useNew stays false; useNew then chooses between translucent and opaque drawing in
		// get3dBox, drawString and make3dColor.
		try {
			DEFAULT_EMPTY_BACKGROUND = new Color(0, 0, 0, 80);
			DEFAULT_DISABLE_BACKGROUND = new Color(255, 255, 255, 90);
			useNew = true;
		} catch ( Throwable t ) {
			DEFAULT_EMPTY_BACKGROUND = Color.black;
			DEFAULT_DISABLE_BACKGROUND = Color.gray;
		}
        DEFAULT_BACKGROUND = new Color(35, 130, 170);
        
        DEFAULT_BORDER = Color.lightGray;
        DEFAULT_COLOR = Color.white;
		
		DEFAULT_FONT = new Font("Helvetica", Font.PLAIN, 12);
		DEFAULT_SEL_FONT = new Font("Helvetica", Font.BOLD, 12);
		
		checkedNew = true;
	}
	
	protected Color getColor() {
		return color == null ? DEFAULT_COLOR : color;
	}
	
	public void setFont(Font f) {
		this.viewStateChanged = true;
		this.font = f;
	}
	
	public void setBigFont(Font f) {
		this.viewStateChanged = true;
		this.bigFont = f;
	}
	
	public void setSelFont(Font f) {
		this.viewStateChanged = true;
		this.selFont = f;
	}
	
	public void setColor(Color c) {
		this.viewStateChanged = true;
		this.color = c;
	}
	
	public void setBorderColor(Color c) {
		this.viewStateChanged = true;
		this.borderColor = c;
	}
	
	public void setBackgroundColor(Color c) {
		this.viewStateChanged = true;
		
		if ( c == null ) {
			c = DEFAULT_BACKGROUND;
		}
		
		this.backgroundColor = c;
	}
	
	/**
	 * Zeichnet einen 3D-Rand (benutzt setColor)
	 */
	public void draw3dBorder(Graphics g, int x, int y) {
		// Passes rect minus one, so the lines cover exactly rect.width by rect.height pixels
		// starting at x, y.
		draw3dBorder(g, x, y, rect.width - 1, rect.height - 1);
	}
	
	/**
	 * Zeichnet einen 3D-Rand (benutzt setColor)
	 */
	public void draw3dBorder(Graphics g, int x, int y, int width, int height) {
		
		if ( this.borderColor == null ) {
			return;
		}
		
		// Bottom and right edges get the darker shade, top and left the brighter, so the area
		// looks raised.
		g.setColor(getColorDarker(borderColor));
		g.drawLine(x + width, y + height, x, y + height);
		g.drawLine(x + width, y + height, x + width, y);
		g.setColor(getColorBrighter(borderColor));
		g.drawLine(x, y, x, y + height);
		g.drawLine(x, y, x + width, y);
	}
	
	/**
	 * Size der UI-Component
	 *
	 */
	public void setSize(int x, int y, int width, int height) {
		this.viewStateChanged = true;
        
        // Größe anpassen (Max/Min)
        if ( maximumSize != null ) {
            // A limit of 0 or less means no limit. Maximum is applied before minimum, so minimum
            // wins on conflict: max 100x0 and min 20x20 turn a requested 150x10 into 100x20.
            height = maximumSize.height > 0 && height > maximumSize.height ? maximumSize.height : height;
            width = maximumSize.width > 0 && width > maximumSize.width ? maximumSize.width : width;
        }
        if ( minimumSize != null ) {
            height = minimumSize.height > 0 && height < minimumSize.height ? minimumSize.height : height;
            width = minimumSize.width > 0 && width < minimumSize.width ? minimumSize.width : width;
        }
		
		this.rect.x = x;
		this.rect.y = y;
		this.rect.width = width;
		this.rect.height = height;
	}
	
	public void setClip(Graphics g, int x, int y, int width, int height) {
		
		// alten Bereich zum Reset speichern
		this.oldClip = g.getClip();
		
		g.setClip(x, y, width, height);
	}
	
	public void resetClip(Graphics g) {
		
		if ( this.oldClip != null ) {
			g.setClip(this.oldClip);
		} else {

			if ( parent.isStateSet(BaseTool.TOOL_STATE_EXTERN) ) {
				// TODO load clip box from ToolBar
				g.setClip(0, 0, this.parent.getX(), this.parent.getY());
			}
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Clears the pressed state so a press begun before the change does not survive it.
		this.mouseDown = false;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
		this.mouseDown = false;
	}
	
	/**
	 * Zeichnet das Item (gerne überschreiben)
	 */
	public void paint(Graphics g, int x, int y) {
		Rectangle pr = getPaintRect(x, y);
		
		if ( this.borderColor == null ) {
			return;
		}
		
		g.setColor(this.borderColor);
		g.drawRect(pr.x, pr.y, pr.width, pr.height);
	}
	
	protected Rectangle getPaintRect(int x, int y) {
		// Shifts rect by the caller's offset and shrinks it by one, because drawRect covers width
		// plus one pixels.
		return new Rectangle(this.rect.x + x, this.rect.y + y, this.rect.width - 1, this.rect.height - 1);
	}
	
	public void notifyMouseDown(MouseEvent e, int x, int y) {
		// Stays false for an event already consumed by another item; otherwise true only when x, y
		// lies in rect, which uses the same coordinates.
		this.mouseDown = e.isConsumed() ? false : rect.contains(x, y);
	}
	
	public void notifyMouseUp(MouseEvent e, int x, int y) {
		this.mouseDown = false;
	}
	
	// TODO Evtl. mal geschickt im Toolbar abbilden
	public void notifyMouseMove(MouseEvent e, int x, int y) {
	}
	
	public void notifyMouseDrag(MouseEvent e, int x, int y) {
	}
	
	public void notifyMouseEntered(MouseEvent e, int x, int y) {
	}
	
	public void notifyMouseExited(MouseEvent e, int x, int y) {
	}
	
	public void notifyMouseClicked(MouseEvent e, int x, int y) {
	}
	
	public void notifyMouseClick(MouseEvent e, int x, int y) {
	}
	
	public void notifyMouseWheelMoved(MouseEvent e, int x, int y, int units) {
	}
	
	public void notifyKeyEvent(KeyEvent e) {
	}
	
	public String toString() {
		return new StringBuffer().append(this.getClass().getName())
			.append(": name[")
			.append(this.name)
			.append("]")
			.append(" x[")
			.append(this.rect.x)
			.append("]")
			.append(" y[")
			.append(this.rect.y)
			.append("]")
			.append(" width[")
			.append(this.rect.width)
			.append("]")
			.append(" height[")
			.append(this.rect.height)
			.append("]")
			.toString();
	}
	
	public boolean releaseFocus(int x, int y) {
		return true;
	}
	
	protected Color getColorBrighter(Color c) {
		// Both getters fill the shared cache first, then read the matching shade from it.
		make3dColor(c);
		return lastBrightC;
	}
	
	protected Color getColorDarker(Color c) {
		make3dColor(c);
		return lastDarkC;
	}
	
	protected Image get3dBox(int width, int height, Color c, boolean down) {
		// Draws onto a fresh image from the parent and disposes its Graphics before returning, so
		// the caller gets only the finished image.
		Image img = parent.getImage(width, height);
		Graphics g = img.getGraphics();
		
		// Einfärben
		if ( c != null ) {
			g.setColor(c);
			g.fillRect(0, 0, width, height);
		} else if ( !useNew ) {
			g.setColor(DEFAULT_BACKGROUND);
			g.fillRect(0, 0, width, height);
		}
		
		// Ränder zeichnen
		if ( useNew ) {
			// For i from 0 to height/3, white lines grow more opaque toward the middle. Not
			// pressed, lines go from the top down (y1) and from the bottom up in steps of two (y2,
			// y3). Pressed, the steps of two run from the top instead. A y of -1 lies above the
			// image, so nothing shows for it.
			int y1, y2, y3, h3 = height / 3;
			// The int division happens before the float conversion. Height 30 gives h3 10 and
			// deltaAlpha 3, so at i = 10 the alpha is 60 and the y3 line gets 63. Any h3 above 30
			// gives 0.
			float deltaAlpha = h3 > 0 ? 30 / h3 : 0;
			for ( int i = 0; i <= h3; i++ ) {
				if ( down ) {
					y1 = i * 2 < height - h3 ? i * 2 : -1;
					y2 = height - i;
					y3 = y1 >= 0 && y1 + 1 < height - h3 ? y1 + 1 : -1;
				} else {
					y1 = i;
					y2 = height - i * 2 > h3 ? height - i * 2 : -1;
					y3 = y2 - 1 > h3 ? y2 - 1 : -1;
				}
	
				g.setColor( new Color(255 , 255 , 255, (int)(i * deltaAlpha * 2)) );
				g.drawLine(0, y1, width, y1);
				g.drawLine(0, y2, width, y2);
				
				g.setColor( new Color(255 , 255 , 255, (int)(i * deltaAlpha * 2 + deltaAlpha)) );
				g.drawLine(0, y3, width, y3);
			}
		}
		
		g.dispose();
		
		return img;
	}
	
	protected void drawString(Graphics g, int x, int y, Color c, String t, boolean raised) {
		// Raised text gets its dark shadow one pixel down and right and its light shadow up and
		// left; otherwise the other way round. The real text is drawn last, on top of both.
		int d = raised ? -1 : 1;
		
		if ( useNew ) {
			g.setColor(new Color(0, 0, 0, 40));
			g.drawString(t, x - d, y - d);
			
			g.setColor(new Color(255, 255, 255, 40));
			g.drawString(t, x + d, y + d);
		}
		
		g.setColor(c);
		g.drawString(t, x, y);
	}
	
	private void make3dColor(Color c) {
		// Compares references, not color values, so an equal but distinct Color object is
		// recomputed.
		if ( lastC == c ) {
			return;
		}
		
		lastC = c;
		
		// Moves each channel 20 percent toward 255 for the bright shade and 20 percent toward 0
		// for the dark one. For (100,200,50) this gives (131,211,91) and (80,160,40).
		int rB = c.getRed() + Math.round( (255 - c.getRed()) * .2f);
		int gB = c.getGreen() + Math.round( (255 - c.getGreen()) * .2f);
		int bB = c.getBlue() + Math.round( (255 - c.getBlue()) * .2f);
		int rD = c.getRed() - Math.round( (c.getRed()) * .2f);
		int gD = c.getGreen() - Math.round( (c.getGreen()) * .2f);
		int bD = c.getBlue() - Math.round( (c.getBlue()) * .2f);
		
		// Transparente Farben nehmen
		if ( useNew ) {
			lastBrightC = new Color(rB, gB, bB, c.getAlpha());
			lastDarkC = new Color(rD, gD, bD, c.getAlpha());
		} else {
			lastBrightC = new Color(rB, gB, bB);
			lastDarkC = new Color(rD, gD, bD);
		}
	}
	
	/**
	 * Funktion BaseItem, Point
	 */
	static Class baseItemClassCache; // Cache class for increased performance
	/**
	 * Both caches are filled on first use by either register method and then shared.
	 */
	static Class pointClassCache; // Cache class for increased performance
	/**
	 * Finds a public method named function with parameters (BaseItem, Point) on the receiver's
	 * class, including inherited ones. The key is the Method, so registering that method for a
	 * second instance of the same class replaces the first receiver. A missing method only prints
	 * a message.
	 */
	public void addActionReceiver(final String function, Object o) {
		Class c = o.getClass();
		
		try {
			Class[] paramClasses = new Class[2];
			
			// BaseItem holen ...
			Class baseItemClass = baseItemClassCache;
			if ( baseItemClass == null ) {
			
				try {
					baseItemClass = Class.forName("de.daltatra.client.tools.items.BaseItem");
				} catch ( ClassNotFoundException e ) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				
				baseItemClassCache = baseItemClass;
			}
			paramClasses[0] = baseItemClass;
			
			// Point Class...
			Class pointClass = pointClassCache;
			if ( pointClass == null ) {
				try {
					pointClass = Class.forName("java.awt.Point");
				} catch ( ClassNotFoundException e ) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				
				pointClassCache = pointClass;
			}
			paramClasses[1] = pointClass;
			
			// Jetzt folgt Erstellung
			Method m = c.getMethod(function, paramClasses);
			
			this.actionInformers.put(m, o);
		} catch ( SecurityException e ) {
			e.printStackTrace();
		} catch ( NoSuchMethodException e ) {
			System.err.println(new StringBuffer().append("Ungültiger Aufruf von Baseitem#addActionInformer. ")
					.append("Die Function `")
					.append(function)
					.append("(BaseItem, Point)` existiert nicht in `")
					.append(c.getName())
					.append("`.")
					.toString()
			);
		}
	}

	/**
	 * Looks the method up the same way and removes it by Method alone. Whichever receiver was
	 * stored for it goes, even if o is a different instance.
	 */
	public void removeActionReceiver(final String function, Object o) {
		Class c = o.getClass();
		
		try {
			Class[] paramClasses = new Class[2];
			
			// BaseItem holen ...
			Class baseItemClass = baseItemClassCache;
			if ( baseItemClass == null ) {
			
				try {
					baseItemClass = Class.forName("de.daltatra.client.tools.items.BaseItem");
				} catch ( ClassNotFoundException e ) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				
				baseItemClassCache = baseItemClass;
			}
			paramClasses[0] = baseItemClass;
			
			// Point Class...
			Class pointClass = pointClassCache;
			if ( pointClass == null ) {
				try {
					pointClass = Class.forName("java.awt.Point");
				} catch ( ClassNotFoundException e ) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				
				pointClassCache = pointClass;
			}
			paramClasses[1] = pointClass;
			
			// Jetzt folgt Erstellung
			Method m = c.getMethod(function, paramClasses);
			
			this.actionInformers.remove(m);
		} catch ( SecurityException e ) {
			e.printStackTrace();
		} catch ( NoSuchMethodException e ) {
			System.err.println(new StringBuffer().append("Ungültiger Aufruf von Baseitem#removeActionInformer. ")
					.append("Die Function `")
					.append(function)
					.append("(BaseItem, Point)` existiert nicht in `")
					.append(c.getName())
					.append("`.")
					.toString()
			);
		}
	}
	
	protected void fireActions(int x, int y) {
		
		// Each receiver is called with this item and the given point, in the Hashtable's
		// unspecified order. If one call fails, the error is printed and the remaining receivers
		// still run.
		for ( Enumeration e = this.actionInformers.keys(); e.hasMoreElements(); ) {
			
			try {
				Method m = (Method) e.nextElement();
				m.invoke(this.actionInformers.get(m), new Object[] { this, new Point(x, y)});
			} catch ( IllegalArgumentException e1 ) {
				e1.printStackTrace();
			} catch ( IllegalAccessException e1 ) {
				e1.printStackTrace();
			} catch ( InvocationTargetException e1 ) {
				e1.printStackTrace();
			}	
		}
	}
	
	public Tooltip getTooltip(int x, int y) {
		// Returns the tooltip only while the point is inside the item's bounds; otherwise null.
		return this.rect.contains(x, y) ? this.tt : null;
	}
	
	public String getConsumerName() {
		return "ToolItems";
	}
	
	public void languageChanged() {}

	public void setMaximumSize(int width, int height) {
		this.setMaximumSize(new Dimension(width, height));
	}
	
	public void setMaximumSize(Dimension maximumSize) {
		this.maximumSize = maximumSize;
	}
	
	public void setMinimumSize(int width, int height) {
		this.setMinimumSize(new Dimension(width, height));
	}
	
	public void setMinimumSize(Dimension minimumSize) {
		this.minimumSize = minimumSize;
	}
    
    /**
     * Teilt das Layout ein (gerne überschreiben)
     *
     */
    public void doLayout() {
    }
	
	/**
	 * Initialisiert Style-Eigenschaften
	 */
	protected void initStyles() { }
	
	/**
	 * Fragt ein spezifisches Style-Element ab
	 */
	public int getStyle(String key) {
		// Only keys that initStyles put into the table count. An unknown key or a value that does
		// not parse prints a message and returns 0.
		if ( !hasStyle(key) ) {
			System.err.println("Item `" + this.name + "` has no style `" + key + "` to get.");
			return 0;
		}
		
		try {
			return Integer.parseInt((String) this.styles.get(key));
		} catch ( Exception e ) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Setzt ein spezifisches Style-Element und liefert den alten Wert
	 */
	public int setStyle(String key, int val) {
		if ( !hasStyle(key) ) {
			System.err.println("Item `" + this.name + "` has no style `" + key + "` to set.");
			return 0;
		}
		
		try {
			// The put stores the new value as a string, and its previous string is parsed as the
			// return value. The key is known to exist, so that old value is present.
			return Integer.parseInt((String) this.styles.put(key, ""+val));
		} catch ( Exception e ) {
			e.printStackTrace();
			return 0;
		}
	}
		
	/**
	 * Prüft auf ein spezifisches Vorhandensein eines Stylewertes
	 */
	public boolean hasStyle(String key) {
		return this.styles.containsKey(key);
	}
}
