/*
 * Describes one item of a tool layout: a plain area, a static text, a check box, a list or a
 * register tab. Its settings come in as name/value pairs through setToolItem. init then builds the
 * check-box or register-tab control from the text, list, range and font already set, so it must
 * run after them. draw renders the item at an offset, and click hit-tests against range and
 * updates selection, which selectedText turns back into a string.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

class ItemDef {

	static final int NOCONTROL = 0;
	static final int STATICTEXT = 1;
	static final int CHECKBOX = 2;
	static final int LIST = 3;
	static final int REGISTERTAB = 4;

	public String id = null;
	public int type = NOCONTROL;
	/**
	 * This is the hit area for click. For static text, draw overwrites its width and height with
	 * the measured text size.
	 */
	public Rectangle range = new Rectangle(0, 0, 0, 0);
	public Font font = null;
	public Font bigFont = null;
	public Font selFont = null;
	public String text = null;
	public Vector list = new Vector();
	public Object control = null;
	/**
	 * Here -1 means nothing is selected. For lists and register tabs it is an index into list, and
	 * for check boxes and static text 0 means chosen.
	 */
	public int selection = -1;
	public Color color = Color.white;
	public Color bgcolor = null;
	public boolean shown = true;
	/**
	 * The line height from the last draw of a LIST, which click reuses for hit rows.
	 */
	private int rowHeight = 0;



	//Initialisiert des Control (col, Pos usw. ist schon gesetzt)
	public void init() {
		switch (type) {
			case CHECKBOX:
				control = new ToolCheckButton( text, range);
				break;
			case REGISTERTAB:
				control = new ToolRegisterTab( list, range);
				selection = 0;
				((ToolRegisterTab)control).RegisterFont=font;
				break;
		}
	}

	//zeichnet das control an die Position x,y
	public void draw(Graphics g, int x, int y) {
		String s;
		switch (type) {
		case NOCONTROL:
			break;
		case STATICTEXT:
			//Wenn ausgewählt ist, wird der Text mit selFont gezeichnet
			g.setFont( (selection==-1)?font:selFont );
			g.setColor( color );
			FontMetrics fm = g.getFontMetrics();
			int dy = fm.getHeight();
			range.height=dy;
			range.width=fm.stringWidth(text);
			// Text is drawn with its baseline half a line height plus 1 below range.y, offset by x
			// and y.
			g.drawString(text, x+range.x, y + range.y+dy/2+1);
			break;
		case CHECKBOX:
			g.setFont(font);
			((ToolCheckButton)control).draw(g, x, y);
			break;
		case LIST:
			g.setFont(font);
			fm = g.getFontMetrics();
			dy=fm.getHeight();
			rowHeight=dy;
			int line=0;
			Enumeration e = list.elements();
			while (e.hasMoreElements()) {
				// Only the selected row switches to selFont, and the font is restored afterwards
				// so the rows below use font again.
				if (line==selection) g.setFont(selFont);
				s = (String) e.nextElement();
				g.drawString( s , x+range.x , y+range.y+dy/2+1);
				y+=dy;
				if (line==selection) g.setFont(font);
				line++;
			}
			break;
		case REGISTERTAB:
			((ToolRegisterTab)control).draw(g,x,y);
			break;
		}
	}

	public boolean click(int x, int y) {
		int i;
		// Coordinates are tested against range without the x/y offset passed to draw, so callers
		// must pass clicks in item-relative terms.
		if (range.contains(x, y)) {
			switch (type) {
			case NOCONTROL:
				return true;
			case CHECKBOX:
				if ( ((ToolCheckButton)control).click(x,y) ) {
					((ToolCheckButton)control).select=!((ToolCheckButton)control).select;
					selection=((ToolCheckButton)control).select?0:-1;
					return true;
				}
				return false;
			case STATICTEXT:
				selection=(selection==-1)?0:-1;
				return true;
			case LIST:
				// Row height for hits is the line height last used to draw the list, or font size
				// plus 2 before the first draw. A miss clears the selection.
				int height = (rowHeight > 0) ? rowHeight : font.getSize() + 2;
				// With range.y 100, a height of 15 and y 131, the result is i = 31 / 15 = 2, the
				// third row.
				i = (y - range.y) / height;
				if ( i>=0 && i<list.size() && x>=range.x && x<range.x+range.width && y<range.y+range.height ) {
					selection = i;
					return true;
				}
				selection = -1;
				return false;
			case REGISTERTAB:
				if ( ((ToolRegisterTab)control).click(x,y) ) {
					selection=((ToolRegisterTab)control).Selection;
					return true;
				}
				return false;
			}
		}
		return false;
	}

	public String selectedText() {
		switch (type) {
		case STATICTEXT:
		case CHECKBOX:
			return text;
		case NOCONTROL:
			return text;
		case LIST:
		case REGISTERTAB:
			// With no selection this gives an empty string. Otherwise it gives the list entry at
			// selection, which for a register tab is the index taken from the control.
			return ((selection!=-1)?(String)list.get(selection):"");
		}
		return null;
	}

	public void setToolItem(String name, String value) {
		String nameUC = name.toUpperCase();
		String values[] = GenericTool.split(value);
		// A setting whose value count does not match, such as a RANGE with three numbers, is
		// ignored and the old value stays.
		if ("RANGE".equals(nameUC) && values.length == 4) {
			range.x = getInt(values[0]);
			range.y = getInt(values[1]);
			range.width = getInt(values[2]);
			range.height = getInt(values[3]);
		}
		if ("FONT".equals(nameUC) && values.length == 3) {
			// The second value is the numeric font style, and the third value is the point size.
			font = new Font(values[0], getInt(values[1]), getInt(values[2]));
		}
		if ("BIGFONT".equals(nameUC) && values.length == 3) {
			bigFont = new Font(values[0], getInt(values[1]), getInt(values[2]));
			// The selection font always uses the bigFont name and size in bold.
			selFont = new Font(values[0], Font.BOLD, getInt(values[2]));
		}
		if ("TEXT".equals(nameUC)) {
			text=value;
		}
		if ("LIST".equals(nameUC)) {
			list.removeAllElements();
			if (values.length > 0) {
				for (int i = 0; i < values.length; i++) {
					list.add(values[i]);
				}
			}
		}
		if ("COLOR".equals(nameUC)) {
			// An empty value resets the color to white, three values are RGB and four are RGBA;
			// any other count leaves the color unchanged.
			if (values.length == 0) {
				color = Color.white;
			} else if (values.length == 3) {
				color = new Color(getInt(values[0]), getInt(values[1]),
						getInt(values[2]));
			} else if (values.length == 4) {
				color = new Color(getInt(values[0]), getInt(values[1]),
						getInt(values[2]), getInt(values[3]));
			}
		}
		if ("BGCOLOR".equals(nameUC)) {
			if (values.length == 0) {
				bgcolor = null;
			} else if (values.length == 3) {
				bgcolor = new Color(getInt(values[0]), getInt(values[1]),
						getInt(values[2]));
			} else if (values.length == 4) {
				bgcolor = new Color(getInt(values[0]), getInt(values[1]),
						getInt(values[2]), getInt(values[3]));
			}
		}
		if ("SHOW".equals(nameUC) && values.length == 1) {
			// Matching ignores case; any value other than AN/ON/AUS/OFF leaves shown as it was.
			if ("AN".equals(value.toUpperCase()) || "ON".equals(value.toUpperCase())) {
				shown=true;
			}
			if ("AUS".equals(value.toUpperCase()) || "OFF".equals(value.toUpperCase())) {
				shown=false;
			}
		}

		switch (type) {
		case NOCONTROL:
		case STATICTEXT:
		case LIST:
		case CHECKBOX:
		case REGISTERTAB:
		}
	}

	
	/**
	 * Non-numbers, null and non-String values all yield 0.
	 */
	protected int getInt(Object obj) {
		try {
			return Integer.parseInt((String)obj);
		} catch (Exception ex) {
			return 0;
		}
	}
	
}
