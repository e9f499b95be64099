/*
 * Builds a 600x400 menu screen entirely from a Properties object, which setProps must supply
 * before init runs. init creates image buttons from "button"/"toggle" keys and components from
 * "field_", "text_", "scroller_" and "dropdown_" keys, plus speech bubbles. The mouse handlers
 * hit-test the buttons and components, update each button's visual state and pass component-local
 * coordinates on to the components. Releasing the mouse over a button runs its action, which
 * writes to the session Properties and either sets weiterGehts or stores a ComponentResult.
 * getResult is polled for the next screen's class name.
 */
package de.daltatra.client.board;

import de.daltatra.client.base.InputStats;
import de.daltatra.client.board.menucomponents.Bubble;
import de.daltatra.client.board.menucomponents.CharName;
import de.daltatra.client.board.menucomponents.MenuComp;
import de.daltatra.client.board.menucomponents.Scroller;
import de.daltatra.client.board.menucomponents.TextChooser;
import de.daltatra.client.board.menucomponents.TextComponent;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Inputer extends MenuCanvas implements GameComponent, ImageObserver {
	/**
	 * Holds the components created by setTheFields for lookup by name; more than ten field, text,
	 * scroller and dropdown keys together throw ArrayIndexOutOfBoundsException.
	 */
	MenuComp[] fieldComponents = new MenuComp[10];
	/**
	 * Set by setReturn; when non-null, getResult returns it directly, before any weiterGehts
	 * check.
	 */
	volatile ComponentResult result = null;

/**
 * Inputer constructor.
 */
public Inputer() {
	super();
	setSize(600, 400);
}

	/**
	 * backGround is the configured picture; bgImg and backG form the offscreen buffer, which paint
	 * creates lazily.
	 */
	Image backGround;
	Image bgImg;
	Graphics backG;
	boolean quit = false;
	/**
	 * Last cursor applied, so changeCursor can skip redundant setCursor calls.
	 */
	Cursor curCursor = null;
	Cursor waitCursor;
	Cursor handCursor;

	Cursor defaultCursor;

public void init() {
	weiterGehts = false;

	result = null;
	// Needs prop from setProps, or this throws NullPointerException; the default file is menu.jpg
	// under dataPath/img/.
	backGround = ImageStore.getOneImage(
		MenuBoard.dataPath
			+ "img/"
			+ prop.getProperty("background", "menu.jpg"));

	// Builds the buttons array that paint and the mouse handlers index, so init must run before
	// the first paint or mouse event.
	setTheButton();

	setTheFields();

	waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	handCursor = new Cursor(Cursor.HAND_CURSOR);
	defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	try {
		// Index 0 of "menuBSound" is the hover sound and index 1 the click sound, matching the
		// playClip calls below; a load failure is only printed.
		ImageStore.readSoundSet(
			"menuBSound",
			MenuBoard.dataPath + "snd/",
			new String[] {
				prop.getProperty("overButtonSound", "mouseover.wav"),
				prop.getProperty("clickButtonSound", "click.wav")});
	} catch (Exception ex) {
		ex.printStackTrace();
	}

	for (int i = 0; i < comps.size(); i++) {
		((MenuComp)comps.elementAt(i)).init();
	}

}

public void stop() {
	quit = true;

	for (int i = 0; i < comps.size(); i++) {
		((MenuComp)comps.elementAt(i)).stop();
	}
}

public void start() {

	for (int i = 0; i < comps.size(); i++) {
		((MenuComp)comps.elementAt(i)).start();
	}

	// Clears any previous choice so a reused screen does not report a stale result on its first
	// poll.
	result = null;
	quit = true;
	weiterGehts = false;
	repaint();
}

/**
 * Set by the FORTSETZEN and STARTEN actions; getResult then names the "goto" property, default
 * "Chooser".
 */
volatile boolean weiterGehts = false;

/**
 * Returns null while nothing has been chosen.
 */
public Object getResult() {
	if (result != null)
		return result;

	// This local shadows the field and is built again on every call rather than stored.
	ComponentResult result = new ComponentResult();
	result.nextClass = prop.getProperty("goto", "Chooser");

	if (weiterGehts)
		return result;
	else
		return null;
}
/**
 * Painting and event dispatch both walk the components in the order they were added.
 */
Vector comps = new Vector();

public void add(MenuComp k) {
	comps.add(k);
}

	Bubble bubble = null;
	/**
	 * Indexed by the number after "bubble", so key bubble3 fills bubbles[3]; a number above 9
	 * throws.
	 */
	Bubble[] bubbles = new Bubble[10];

/**
 * Keys come from the Properties enumeration, not file order, so component order and
 * fieldComponents indices follow hash order; returns the number of components created.
 */
public int setTheFields() {
	int i = 0;

	Enumeration e = prop.keys();
	while (e.hasMoreElements()) {
		String s = (String)e.nextElement();
		// Value format is name,x,y,w,h; for example player,100,50,200,20 gives a CharName at
		// Rectangle(100,50,200,20), and a missing token throws NoSuchElementException.
		if (s.toLowerCase().startsWith("field_")) {
			String fieldDef = prop.getProperty(s);
			StringTokenizer stw =
				new StringTokenizer(fieldDef, ",");
			String name = stw.nextToken();

			fieldComponents[i] = new CharName();
			fieldComponents[i].setName(name);

			int x = Integer.parseInt(stw.nextToken());
			int y = Integer.parseInt(stw.nextToken());
			int w = Integer.parseInt(stw.nextToken());
			int h = Integer.parseInt(stw.nextToken());

			fieldComponents[i].setPlace(new Rectangle(x, y, w, h));

			add(fieldComponents[i++]);
		}
		// Value is x;y;text;n;ttl, split on semicolons; the fourth number goes to the Bubble
		// constructor, and the fifth becomes timeToLive, which paint requires to be positive.
		if (s.toLowerCase().startsWith("startbubble")) {
			String bubbleDef[] = prop.getProperty(s).split(";");

			bubble =
				new Bubble(
					new Point(
						Integer.parseInt(bubbleDef[0]),
						Integer.parseInt(bubbleDef[1])),
					bubbleDef[2],
					0,
					Integer.parseInt(bubbleDef[3]));
					bubble.setFont(ImageStore.info14Font);
			bubble.timeToLive = Integer.parseInt(bubbleDef[4]);

		}
		// "startbubble" does not start with "bubble", so the two branches never match the same
		// key; the suffix must parse as an int, and "bubbleA" throws NumberFormatException.
		if (s.toLowerCase().startsWith("bubble")) {
			int bubNr = Integer.parseInt(s.substring("bubble".length()));
				String bubbleDef[] = prop.getProperty(s).split(";");

				Bubble bubb =
					new Bubble(
						new Point(
							Integer.parseInt(bubbleDef[0]),
							Integer.parseInt(bubbleDef[1])),
						bubbleDef[2],
						0,
						Integer.parseInt(bubbleDef[3]));
				bubb.setFont(ImageStore.info14Font);
				bubb.timeToLive = Integer.parseInt(bubbleDef[4]);
				bubbles[bubNr] = bubb;
			}
		// Same layout as field_ plus a sixth token for the text, which therefore cannot contain a
		// comma.
		if (s.toLowerCase().startsWith("text_")) {
			String fieldDef = prop.getProperty(s);
			StringTokenizer stw =
				new StringTokenizer(fieldDef, ",");
			String name = stw.nextToken();

			TextComponent tc;
			fieldComponents[i] = tc = new TextComponent();
			fieldComponents[i].setName(name);

			int x = Integer.parseInt(stw.nextToken());
			int y = Integer.parseInt(stw.nextToken());
			int w = Integer.parseInt(stw.nextToken());
			int h = Integer.parseInt(stw.nextToken());

			fieldComponents[i].setPlace(new Rectangle(x, y, w, h));

			tc.setText(stw.nextToken());

			add(fieldComponents[i++]);
		}

		// Only name and rectangle are read; any further tokens are ignored.
		if (s.toLowerCase().startsWith("scroller_")) {
			String fieldDef = prop.getProperty(s);
			StringTokenizer stw =
				new StringTokenizer(fieldDef, ",");
			String name = stw.nextToken();

			Scroller tc;
			fieldComponents[i] = tc = new Scroller();
			fieldComponents[i].setName(name);

			int x = Integer.parseInt(stw.nextToken());
			int y = Integer.parseInt(stw.nextToken());
			int w = Integer.parseInt(stw.nextToken());
			int h = Integer.parseInt(stw.nextToken());

			fieldComponents[i].setPlace(new Rectangle(x, y, w, h));

			add(fieldComponents[i++]);
		}

			// The sixth token goes to setChoose, and this canvas registers as listener, so
			// dropChange is called back.
			if (s.toLowerCase().startsWith("dropdown_")) {
				String fieldDef = prop.getProperty(s);
				StringTokenizer stw =
					new StringTokenizer(fieldDef, ",");
				String name = stw.nextToken();

				fieldComponents[i] = new  TextChooser();
				fieldComponents[i].setName(name);

				int x = Integer.parseInt(stw.nextToken());
				int y = Integer.parseInt(stw.nextToken());
				int w = Integer.parseInt(stw.nextToken());
				int h = Integer.parseInt(stw.nextToken());

				fieldComponents[i].setPlace(new Rectangle(x, y, w, h));
				
				((TextChooser)fieldComponents[i]).setChoose(stw.nextToken());

				((TextChooser)fieldComponents[i]).setListener(this);
				
				add(fieldComponents[i++]);
			}
	}
	return i;
}
public void dropChange(TextChooser c) {
	
}
Properties prop;
public void setProps(Properties p) {
	prop = p;
}
Object buttons[][];
int buttonsVal[];
int buttonsToggle[];
/**
 * Merges both key kinds into one list and prefixes toggle definitions with "+" so the loop below
 * can tell them apart.
 */
public void setTheButton() {
	Vector v = new Vector();
	Enumeration e = prop.keys();
	while (e.hasMoreElements()) {
		String s = (String)e.nextElement();
		if (s.toLowerCase().startsWith("button"))
			v.addElement(prop.getProperty(s));
		if (s.toLowerCase().startsWith("toggle"))	
			v.addElement("+" + prop.getProperty(s));
	}
	String buttonDef[] = new String[v.size()];
	v.copyInto(buttonDef);

	int startButtons = buttonDef.length;

	
	// Each row holds the image [0], the hit Rectangle [1], the action name [2] and the label [3],
	// which is empty when absent.
	buttons = new Object[startButtons][4];

	buttonsVal = new int[startButtons];
	buttonsToggle = new int[startButtons];
	for (int i = 0; i < startButtons; i++) {
		// Toggle buttons start in toggle state 1; plain buttons keep 0.
		if (buttonDef[i].charAt(0)=='+') {
			buttonDef[i] = buttonDef[i].substring(1);
			buttonsToggle[i] = 1;
		}

		// Definition format is image,x,y,w,h,action[,label].
		StringTokenizer stw = new StringTokenizer(buttonDef[i], ",");
		buttons[i][0] =
			ImageStore.getOneImage(
				MenuBoard.dataPath + "img/" + stw.nextToken());
		Rectangle r =
			new Rectangle(
				Integer.parseInt(stw.nextToken()),
				Integer.parseInt(stw.nextToken()),
				Integer.parseInt(stw.nextToken()),
				Integer.parseInt(stw.nextToken()));
		// A width of -1 takes the size from the image, which stacks five state frames vertically;
		// a 120x200 image gives 120x40. The image must be a BufferedImage, or the cast throws.
		if (r.width == -1) {
			r.width = ((BufferedImage)buttons[i][0]).getWidth();
			r.height = ((BufferedImage)buttons[i][0]).getHeight() / 5;
		}
		buttons[i][1] = r;
		buttons[i][2] = stw.nextToken();
		buttons[i][3] = stw.hasMoreTokens() ? stw.nextToken() : "";
	}
}
/**
 * @param c java.awt.Cursor
 */
public void changeCursor(Cursor c) {
	// Compares by reference; if setCursor throws, curCursor stays unchanged and the next call
	// retries.
	if (curCursor != c) {
		try {

			setCursor(c);
			curCursor = c;
		} catch (Exception ex) {
		}
	}
}

@Override
public void update(Graphics g) {
	// Calls paint directly instead of the default update, so the canvas is not cleared first.
	paint(g);	
}
@Override
public void paint(Graphics g) {
	// The buffer takes the canvas size at the first paint and is not recreated after a resize.
	if (backG == null) {
		bgImg = ImageStore.createImage(getWidth(), getHeight());
		backG = bgImg.getGraphics();
	}
	backG.drawImage(backGround, 0, 0, null);
	for (int i = 0; i < buttons.length; i++) {
		paintButton(
			backG,
			(Image)buttons[i][0],
			((Rectangle)buttons[i][1]).x,
			((Rectangle)buttons[i][1]).y,
            ((Rectangle)buttons[i][1]).height,
            buttonsVal[i],
            buttonsToggle[i],
		(String)buttons[i][3]);
	}
	// Buttons go into the buffer; components are then drawn straight onto g, on top of the copied
	// buffer.
	g.drawImage(bgImg, 0, 0, null);

	for (int i = 0; i < comps.size(); i++) {
		MenuComp uf = (MenuComp)comps.elementAt(i);
		// Translating each component to its place lets it paint in local coordinates, and
		// translating back keeps the next offset absolute.
		g.translate(uf.getPlace().x, uf.getPlace().y);
		uf.paint(g);
		g.translate(-uf.getPlace().x, -uf.getPlace().y);
	}

	// Only the startbubble is painted, and only while its timeToLive is positive.
	if (bubble != null && bubble.timeToLive > 0)
		bubble.paint(g);

}
public void paintButton(
	Graphics g,
	Image but,
	int x,
	int y,
	int he,
	int status,
    int toggle,
	String text) {

	int w, h;
    // A height of 0 draws the whole image without frame selection or label.
    if (he==0) {
        g.drawImage(but, x, y, null);
        return;
    }
    // Toggle buttons use frame 3 or 4 whatever the hover or press state; otherwise 0 is normal, 1
    // hover and 2 pressed.
    if (toggle>0)
        status = 2+toggle;
	// Copies frame status from the source, e.g. a 200-high image gives h=40, so status 1 reads
	// rows 40 to 80; the label is then centred on the frame width.
	g.drawImage(
		but,
		x,
		y,
		x + (w = but.getWidth(null)),
		y + (h = but.getHeight(null) / 5),
		0,
        0+status * h,
        w,
        h+status * h,
		null);
	FontMetrics fm = g.getFontMetrics();
    g.drawString(text,
		x + w / 2 - fm.stringWidth(text) / 2,
		y + fm.getHeight());

}

public void mouseMove(int x, int y) {
	changeCursor(defaultCursor);
    // The snapshot detects state changes, so the hover sound plays only when a button is newly
    // entered.
    int[] buttonsBac = new int[buttonsVal.length];
    System.arraycopy(buttonsVal, 0, buttonsBac, 0, buttonsBac.length);
	for (int i = 0; i < buttons.length; i++)
		buttonsVal[i] = 0;
	for (int i = 0; i < buttons.length; i++) {
		// All four edges are exclusive, so a point on the border counts as outside.
		if (x > ((Rectangle)buttons[i][1]).x
			&& y > ((Rectangle)buttons[i][1]).y
			&& x
				< ((Rectangle)buttons[i][1]).x
					+ ((Rectangle)buttons[i][1]).width
			&& y
				< ((Rectangle)buttons[i][1]).y
					+ ((Rectangle)buttons[i][1]).height) {
			buttonsVal[i] = 1;
			if (buttonsVal[i] != buttonsBac[i]) {
				ImageStore.playClip("menuBSound", 0);
			}
			changeCursor(handCursor);
		}
	}
    for (int i = 0; i < buttons.length; i++) {
        if (buttonsBac[i] != buttonsVal[i]) {
            repaint();
        }
    }
	for (int i = 0; i < comps.size(); i++) {
		MenuComp bi = (MenuComp)comps.elementAt(i);
		if (x > bi.getPlace().x
			&& y > bi.getPlace().y
			&& x < bi.getPlace().x + bi.getPlace().width
			&& y < bi.getPlace().y + bi.getPlace().height) {
			bi.mouseMove(x - bi.getPlace().x, y - bi.getPlace().y);
			repaint();
		} else
			bi.mouseMove(-1, -1);
	}
}
public void mouseDown(int x, int y) {
    int[] buttonsBac = new int[buttonsVal.length];
    System.arraycopy(buttonsVal, 0, buttonsBac, 0, buttonsBac.length);
    for (int i = 0; i < buttons.length; i++) {
        buttonsVal[i] = 0;
    }
	for (int i = 0; i < buttons.length; i++) {
		if (x > ((Rectangle)buttons[i][1]).x
			&& y > ((Rectangle)buttons[i][1]).y
			&& x
				< ((Rectangle)buttons[i][1]).x
					+ ((Rectangle)buttons[i][1]).width
			&& y
				< ((Rectangle)buttons[i][1]).y
					+ ((Rectangle)buttons[i][1]).height) {
			// Every press plays the click sound; unlike mouseMove, components outside the pointer
			// are not notified.
			buttonsVal[i] = 2;
			ImageStore.playClip("menuBSound", 1);
			changeCursor(handCursor);
		}
	}
    for (int i = 0; i < buttons.length; i++) {
        if (buttonsBac[i] != buttonsVal[i]) {
            repaint();
        }
    }

	for (int i = 0; i < comps.size(); i++) {
		MenuComp bi = (MenuComp)comps.elementAt(i);
		if (x > bi.getPlace().x
			&& y > bi.getPlace().y
			&& x < bi.getPlace().x + bi.getPlace().width
			&& y < bi.getPlace().y + bi.getPlace().height) {
			bi.mouseDown(x - bi.getPlace().x, y - bi.getPlace().y);
			repaint();
		}
	}
}
/**
 * Button states are reset before the hit test, so whichever button lies under the release point
 * executes, even if the press began elsewhere.
 */
public void mouseUp(int x, int y) {
    int[] buttonsBac = new int[buttonsVal.length];
    System.arraycopy(buttonsVal, 0, buttonsBac, 0, buttonsBac.length);
    for (int i = 0; i < buttons.length; i++) {
        buttonsVal[i] = 0;
    }

	for (int i = 0; i < buttons.length; i++) {
		if (x > ((Rectangle)buttons[i][1]).x
			&& y > ((Rectangle)buttons[i][1]).y
			&& x
				< ((Rectangle)buttons[i][1]).x
					+ ((Rectangle)buttons[i][1]).width
			&& y
				< ((Rectangle)buttons[i][1]).y
					+ ((Rectangle)buttons[i][1]).height) {
			buttonsVal[i] = 1;
			changeCursor(handCursor);
		}
	}
    for (int i = 0; i < buttons.length; i++) {
        if (buttonsBac[i] != buttonsVal[i]) {
            repaint();
        }
    }

	boolean hasStartButton = false;

	for (int i = 0; i < buttons.length; i++) {
		String b = (String)buttons[i][2];
		if (b.equals("start"))
			hasStartButton = true;

        if (buttonsVal[i]==1) {
            if (buttonsToggle[i]>0) {
                // flip toggle state between 1 and 2
                buttonsToggle[i]=(buttonsToggle[i]-1^1)+1;
            }
            // Passes the flipped toggle state, e.g. 1 becomes ((1-1)^1)+1 = 2; plain buttons pass
            // 0.
            buttonExecute(buttons[i],buttonsToggle[i]);
        }

	}
}
/**
 * Dispatches on the action name: FORTSETZEN, STARTEN and Exit ignoring case, the class-name
 * prefixes case-sensitively, then URLs; more than one branch can match.
 */
public void buttonExecute(Object[] buttonDef,int toggle) {
    String b = (String)buttonDef[2];
    boolean hasStartButton = true;
    if (b.equalsIgnoreCase("FORTSETZEN")) {
       // Needs session from setSessionData, or this throws NullPointerException.
       session.put("contGame", "go");
       this.weiterGehts = true;
    }
    if (b.equalsIgnoreCase("STARTEN")) {

        int co = 0;
         // Stores every component's value under its name; Properties rejects a null name or value
         // with NullPointerException.
         for (int j = 0; j < comps.size(); j++) {
             MenuComp bi = (MenuComp) comps.elementAt(j);
             session.put(bi.getName(), bi.getValue());
        }
        session.put("szenarioSpiel", "true");
        session.put("startGame", "go");
        this.weiterGehts = true;
    }

    if (b.equalsIgnoreCase("Exit")) {
        // Ends the whole JVM at once.
        System.exit(0);
    }

    // An action such as "Chooser" becomes the next class name that getResult returns.
    if (b.startsWith("Ch") || b.startsWith("Inp") || b.startsWith("Menu")) {
        hasStartButton = true;
        setReturn(b);
    }

    if (b.startsWith("http://") || b.startsWith("file:"))
        BrowserControl.displayURL(b);

}
/**
 * @param klasse java.lang.String
 */
public void setReturn(String klasse) {
	// Takes precedence over the weiterGehts path in getResult.
	result = new ComponentResult();
	result.nextClass = klasse;
}
Properties session;
/**
 * @param p java.util.Properties
 */
public void setSessionData(Properties p) {
	session = p;
}

public void inputChange(InputStats inp) {

	// Passes the typed line and cursor position to every CharName and repaints once per component.
	for (int j = 0; j < comps.size(); j++) {
	    MenuComp bi = (MenuComp) comps.elementAt(j);
		if (bi instanceof CharName) {
			((CharName)bi).setInput(inp.inputLine);
			((CharName)bi).setPos(inp.inputPos);
		}
		repaint();
	}
}
public void inputSubmit(String inp) {

}
/**
 * @return de.daltatra.client.board.menucomponents.MenuComp
 * @param name java.lang.String
 */
public MenuComp getMenuComponent(String name) {

	for (int i = 0; i < fieldComponents.length; i++) {
		// Matches names ignoring case against the trimmed query and returns the first hit in array
		// order; a null name throws.
		if (fieldComponents[i] != null && fieldComponents[i].getName().equalsIgnoreCase(name.trim()))
			return fieldComponents[i];
	}
	return null;
}
/**
 * @return de.daltatra.client.board.menucomponents.TextChooser
 * @param name java.lang.String
 */
public TextChooser getChooser(String name) {
	// Throws ClassCastException if the named component is not a TextChooser.
	return (TextChooser)getMenuComponent(name);
}

public void setToggleButton(String name,boolean set) {
	for (int i = 0; i < buttons.length; i++) {
		if (((String)buttons[i][2]).equalsIgnoreCase(name)) {
			// true selects toggle state 1 and false state 2, shown as frame 3 or 4 by paintButton,
			// for every button with that action name.
			buttonsToggle[i]=set?1:2;
		}
	}
}
}
