/*
 * Shows news items in three folders, drawn as tabs above a scrollable list, with buttons to open
 * an archive page and a window for writing news. getData fills the folders and the per-folder
 * rights bitmask from incoming Data messages and then repaints. Each paint measures every item of
 * the selected folder, draws the tabs, buttons and list, and records the item heights. The mouse
 * handlers rely on those recorded heights and tab edges to map clicks and hovers to items and
 * tabs, so they only work correctly after at least one paint. Clicking an item that has a URL
 * opens that URL in the "newstool" target.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

public class NewsTool extends LocalTool {


	private static final long serialVersionUID = 1952346244926334519L;
	// Konstanten
	private final static int BREITE = 450;
	private final static int HOEHE = 240;


	/**
	 * The list area starts at (5,30) and is 440 by 205 pixels; the scroll bar is its rightmost 10
	 * pixels, starting at x = 435.
	 */
	private final static Rectangle rect_ScrollList = new Rectangle(5,30,BREITE-10,HOEHE-35);
	private final static Rectangle rect_ScrollBar = new Rectangle(rect_ScrollList.x+rect_ScrollList.width-10,rect_ScrollList.y,10,rect_ScrollList.height);
	private final static Rectangle RECT_NEWSITEMS_BOX = new Rectangle(rect_ScrollList.x,rect_ScrollList.y, rect_ScrollList.width-rect_ScrollBar.width,rect_ScrollList.width);
	private final static Rectangle RECT_ARCHIV_BUTTON = new Rectangle(BREITE-82,1,76,16);
	/**
	 * Placed 82 pixels left of the archive button, at x = 368 - 82 = 286.
	 */
	private final static Rectangle RECT_WRITE_READ_BUTTON = new Rectangle(RECT_ARCHIV_BUTTON.x-82,1,76,16);

	/**
	 * Message type codes that getData switches on.
	 */
	private final static int DATA_ID_NEWSITEM_INIT = 12100;
	private final static int DATA_ID_NEWSITEM_READ = 12101;
	private final static int DATA_ID_NEWSRIGHTS = 12102;

	/**
	 * Field indexes inside one news item's String array.
	 */
	private final static int ID_DATUM = 0;
	private final static int ID_AUTOR = 1;
	private final static int ID_TEXT = 2;
	private final static int ID_URL = 3;

	private final static int NUMBER_FOLDERS = 3;

	/**
	 * Wrap width for item text: 440 - 10 - 10 = 420 pixels.
	 */
	private final static int MAX_TEXT_LENGTH_PIXEL = rect_ScrollList.width-rect_ScrollBar.width-10;

	private Font bigBold;
	private Font normalFont;
	private Font smallFont;
	private Font labelFont;

	/**
	 * One write right per folder, filled from the bitmask in the rights message.
	 */
	private boolean rechte[];
	// news[r][i][f] = r: Reiter, i: Item, f: Feld
	private Vector[] news;
	private String localStrings[];
	private String baseURL;
	/**
	 * Index of the folder whose tab is selected; reset of scrollOff goes with every change.
	 */
	private int reiterSel = 0;
	/**
	 * Left x edge of each tab plus, in the last slot, the right edge of the last tab; set while
	 * painting.
	 */
	private int reiterPos[];
	/**
	 * Running top y of the next item while the list is being painted.
	 */
	private int newsItem_y;
	/**
	 * Heights of the items drawn in the last paint, in order; getSelectedNewsItem maps y positions
	 * to items with them.
	 */
	private Vector hoehen_newsItems = new Vector();
	private boolean mouseOverWriteButton;
	private boolean mouseOverArchivButton;
	/**
	 * Zero-based index of the hovered item, or -1.
	 */
	private int mouseOverNewsItem;
	/**
	 * Range the scroll thumb may move in and the offset of the grab point inside the thumb, set
	 * when a press hits the thumb.
	 */
	int liScrollFrom = 0, liScrollTo = 0, liScrollGrabDelta = 0;
	/**
	 * Number of pixels the list content is scrolled up.
	 */
	int scrollOff = 0;
	/**
	 * Total height of all items in the selected folder; sizes the scroll thumb.
	 */
	int rahmenHeight;
	/**
	 * True while the current press started on the scroll bar.
	 */
	boolean listScroll;
	WriteNewsFrame writeNewsFrame;

	public void construct(Client master) {
		super.construct(master);
		setStartLocation(70,50);
		// Every folder starts as an empty vector and every right as false until data arrives.
		news = new Vector[NUMBER_FOLDERS];
		for(int i = 0;i < NUMBER_FOLDERS; i++)
			news[i] = new Vector();
		rechte = new boolean[NUMBER_FOLDERS];
	}

	protected boolean localInit() {
		localStrings = getStringsLocal("t",31);
		baseURL = getStringLocal("baseURL");

		bigBold = getFontLocal("bigFont");
		normalFont = getFontLocal("normalFont");
		smallFont = getFontLocal("smallFont");
		labelFont = getFontLocal("labelFont");

		mouseOverNewsItem = -1;

		MediaTracker tracker=new MediaTracker(master);
		toolImg = getImageLocal("who_t14.gif");
		tracker.addImage(toolImg,0);
		toolIconImg = getImageLocal("who_i14.gif");
		tracker.addImage(toolIconImg,0);

		// Starts loading the images; waitForAll then blocks until both have loaded, and any
		// interruption is ignored.
		tracker.checkID(0,true);
		try {
			tracker.waitForAll();
		} catch(Exception e) {}

		setActive(true);
		return true;
	}

	public Dimension getPreferredSize() {
		return new Dimension(BREITE,HOEHE);
	}

	public boolean hasMenu() {
		return false;
	}

	public void getData(int typ,Data dat) {
		String newsItem[][];
		String newsItem2[];
		int r,i;
		switch(typ) {
		case DATA_ID_NEWSITEM_INIT:
			for(int c = 0;c < NUMBER_FOLDERS;c++) {
				// Element c of the message is the String[][] for folder c; its items replace the
				// folder's old content.
				newsItem = (String[][])dat.v.elementAt(c);
				news[c].clear();
				for(i = 0;i < newsItem.length;i++)
					news[c].addElement(newsItem[i]);
				System.out.println(newsItem.toString());
			}
			break;
		case DATA_ID_NEWSITEM_READ:
			System.err.println("neu");
			newsItem2 = (String[])dat.v.elementAt(1);
			// Element 0 is the folder index and element 1 the item; inserting at index 0 puts the
			// newest item first.
			r = ((Integer)dat.v.elementAt(0)).intValue();
			news[r].insertElementAt(newsItem2,0);
			System.out.println(newsItem2.toString());
			break;
		case DATA_ID_NEWSRIGHTS:
			// Bit i of the integer is the right for folder i; e.g. 5 (binary 101) allows folders 0
			// and 2 but not 1.
			r = ((Integer)dat.v.elementAt(1)).intValue();
			for(i = 0;i < NUMBER_FOLDERS;i++)
				rechte[i] = ((r >> i) & 1) == 1;
			break;
		default:
			System.err.println("Da sendet wer Müll ans NewsTool!");
			// Unknown message types return without repainting.
			return;
		}
		repaint();
	}
	public void mouseReleased(MouseEvent e) {
		// Wenn Rechte vohanden Schreib-Fenster öffnen
		if((rechte[0] || rechte[1] || rechte[2])
				&& isInRectangle(RECT_WRITE_READ_BUTTON,e.getX(),e.getY())
				&& (writeNewsFrame == null || !writeNewsFrame.isShowing())) {
			writeNewsFrame = new WriteNewsFrame(master,rechte,localStrings,labelFont);
		}
	}
	public void mousePressed(MouseEvent e) {
		int x = e.getX(), y = e.getY();
		listScroll = false;
		// The tab strip is the band between y 8 and 20; this test is not part of the else chain
		// below, so it runs in addition to it.
		if(y > 8 && y < 20) reiterClick(x);
		if(isInRectangle(rect_ScrollBar,x,y)) {
			listScroll = true;
			clickScrollList(x,y);
		} else if(isInRectangle(RECT_ARCHIV_BUTTON,x,y)) {
			try {
				System.out.println("Archiv");
				master.showDocument(new URL(baseURL),"newstool");
			} catch (Exception ex) {ex.printStackTrace();}
		} else if(x > rect_ScrollList.x && x < rect_ScrollList.x+rect_ScrollList.width-rect_ScrollBar.width && y > 30 && y < 240) {
			try {
				System.out.println(((String[])news[reiterSel].elementAt(getSelectedNewsItem(y+scrollOff)))[ID_URL]);
				master.showDocument(new URL(((String[])news[reiterSel].elementAt(getSelectedNewsItem(y+scrollOff)))[ID_URL]),"newstool");
			} catch (Exception ex) {ex.printStackTrace();}
		}
		e.consume();
	}
	public void mouseDragged(MouseEvent e)  {
		int x = e.getX(), y = e.getY();
		int scrollSize;
		if(listScroll && rahmenHeight > 0) {
			// Thumb length is proportional to view height over content height, e.g. 205*205/410 =
			// 102 pixels.
			scrollSize = rect_ScrollList.height*rect_ScrollList.height/rahmenHeight;
			// Clamp the thumb's top, that is y minus the grab offset, between the top of the track
			// and the last position where the whole thumb still fits.
			if(y-liScrollGrabDelta <= liScrollFrom)
				y = liScrollFrom + liScrollGrabDelta;
			if(y-liScrollGrabDelta >= liScrollTo-scrollSize)
				y = liScrollTo-scrollSize + liScrollGrabDelta;
			if(y - liScrollGrabDelta >= liScrollFrom && y-liScrollGrabDelta <= liScrollTo-scrollSize) {
				y -= liScrollGrabDelta;
				// Maps the thumb's top back to content pixels, e.g. 51 pixels down with 410 pixels
				// of content gives 51*410/205 = 102.
				scrollOff = (y - liScrollFrom)*rahmenHeight/rect_ScrollList.height;
				repaint();
			}
		}
	}
	public void mouseMoved(MouseEvent e) {
		int x=e.getX(),y=e.getY();
		mouseOverNewsItem = -1;
		mouseOverArchivButton = false;
		mouseOverWriteButton = false;
		if(isInRectangle(RECT_ARCHIV_BUTTON,x,y)) mouseOverArchivButton = true;
		if(isInRectangle(RECT_WRITE_READ_BUTTON,x,y)) mouseOverWriteButton = true;
		if(isInRectangle(RECT_NEWSITEMS_BOX,x,y)) mouseOverNewsItem = getSelectedNewsItem(y+scrollOff);
		repaint();
	}

	protected void paintComponent(Graphics g) {
		int y = 30;
		newsItem_y = y;
		hoehen_newsItems = new Vector();
		// Content height must be known before drawScrollList sizes the thumb, which happens before
		// the items themselves are drawn and measured.
		rahmenHeight = 0;
		for(int i = 1; i <= news[reiterSel].size(); i++)
			rahmenHeight += getNewsItemHeight(g,((String[])news[reiterSel].elementAt(i-1))[ID_TEXT],new Vector());

		drawReiter(g,0,y-22);
		drawButton(g,0,0,RECT_ARCHIV_BUTTON,localStrings[1],mouseOverArchivButton);
		if(rechte[0] || rechte[1] || rechte[2])
			drawButton(g,0,0,RECT_WRITE_READ_BUTTON,localStrings[0],mouseOverWriteButton);
		drawScrollList(g,0,0);
	}

	/**
	 * Walks the heights recorded in the last paint, starting at the list top 30 to match
	 * newsItem_y. With heights [40,30], y=75 passes 30 and 70, ends with ret 2, and returns 1;
	 * y=50 returns 0; y at or below 30, or past 100, returns -1.
	 */
	private final int getSelectedNewsItem(int y) {
		int hoehe = 30;
		int ret = 0;
		int untereGrenze = hoehe;
		for(int i = 0; i < hoehen_newsItems.size(); i++)
			untereGrenze += ((Integer)hoehen_newsItems.elementAt(i)).intValue();
		if(y > untereGrenze) return -1;

		while(y > hoehe && ret < hoehen_newsItems.size()) {
			if(ret >= hoehen_newsItems.size())
				return -1;
			hoehe += ((Integer)hoehen_newsItems.elementAt(ret)).intValue();
			ret++;
		}
		ret--;
		return ret;
	}

	/**
	 * Edges count as inside, so a rectangle spans width+1 by height+1 pixels.
	 */
	private final boolean isInRectangle(Rectangle r,int x,int y) {
		if(x >= r.x && x <= r.x+r.width
				&& y >= r.y && y <= r.y+r.height)
			return true;
		return false;
	}

	private final void reiterClick(int x) {
		if(reiterPos == null) return;
		// A click exactly on a tab edge selects no tab; switching tabs jumps back to the top of
		// the list.
		for(int i = 0; i < reiterPos.length-1; i++)
			if(x > reiterPos[i] && x < reiterPos[i+1]) {
				reiterSel = i;
				scrollOff = 0;
				repaint();
				break;
			}
	}

	/**
	 * Only a press inside the scroll bar column of a non-empty folder that lands on the thumb
	 * itself starts a drag, by storing the track range and where inside the thumb it was grabbed.
	 */
	private final void clickScrollList(int x,int y) {
		if(x >= rect_ScrollList.x+rect_ScrollList.width-rect_ScrollBar.width
				&& x <=  rect_ScrollList.x+rect_ScrollList.width
				&& news[reiterSel].size() > 0) {
			int realHeight = rect_ScrollList.height;
			int scrollBereich = realHeight;
			int scrollSize = 0;
			if(rahmenHeight > 0) {
				scrollSize = realHeight*scrollBereich/rahmenHeight;
			}
			int scrPos = scrollOff*realHeight/rahmenHeight;
			if(y >= rect_ScrollList.y+scrPos && y <= rect_ScrollList.y+scrPos+scrollSize) {
				liScrollFrom = rect_ScrollList.y;
				liScrollTo = rect_ScrollList.y+rect_ScrollList.height;
				liScrollGrabDelta = y-(rect_ScrollList.y+scrPos);
			}
		}
	}
	private final void drawReiter(Graphics g,int x,int y) {
		String titel[] = new String[NUMBER_FOLDERS];
		g.setColor(Color.white);
		g.setFont(smallFont);
		for(int i = 0; i < NUMBER_FOLDERS; i++) {
			// Tab titles come from localStrings[5..7], with the item count appended when the
			// folder is not empty, as in "title (4)".
			titel[i] = localStrings[5+i];
			// Anzahl der enthaltenen Einträge
			if(news[i].size() > 0) titel[i] += " ("+news[i].size()+")";
		}
		if(reiterPos == null) reiterPos = new int[NUMBER_FOLDERS+1];
		int off = 0;
		for(int i = 0;i < NUMBER_FOLDERS; i++) {
			reiterPos[i] = off;
			// Each tab is its title width plus 8 pixels of padding.
			off += g.getFontMetrics().stringWidth(titel[i])+8;
			reiterPos[NUMBER_FOLDERS] = off;
		}
		int sel = reiterSel;
		for(int i = 0;i < NUMBER_FOLDERS; i++) {
			if(i == sel) {
				g.setColor(Color.blue.darker());
				g.fillRect(x+reiterPos[i],y,reiterPos[i+1]-reiterPos[i],13);
			} else {
				g.setColor(Color.lightGray);
				g.fillRect(x+reiterPos[i],y+2,reiterPos[i+1]-reiterPos[i],10);
				g.setColor(Color.black);
				g.drawLine(x+reiterPos[i],y+7,x+reiterPos[i],y+2);
				g.drawLine(x+reiterPos[i+1],y+7,x+reiterPos[i+1],y+2);
				g.drawLine(x+reiterPos[i],y+2,x+reiterPos[i+1],y+2);
			}
			if(i == sel) {
				g.setColor(Color.white);
			} else {
				g.setColor(Color.black);
			}
			// The selected tab's label is drawn one pixel higher, matching its taller box.
			g.drawString(titel[i],x+reiterPos[i]+4,y+11-(i != sel ? 0 : 1));
		}
		g.setColor(Color.white);
		// A white baseline runs across the strip with a gap under the selected tab, which gets a
		// white outline on its other three sides.
		g.drawLine(x,y+12,x+reiterPos[sel],y+12);
		g.drawLine(x+reiterPos[sel+1],y+12,x+BREITE,y+12);
		g.drawLine(x+reiterPos[sel],y+12,x+reiterPos[sel],y);
		g.drawLine(x+reiterPos[sel+1],y+12,x+reiterPos[sel+1],y);
		g.drawLine(x+reiterPos[sel],y,x+reiterPos[sel+1],y);
	}
	/**
	 * Word-wraps the text to MAX_TEXT_LENGTH_PIXEL, putting the lines into textzeilen, and returns
	 * 30 pixels for the header and first line plus 10 per further line, e.g. 3 lines give 50. The
	 * <b> tags are measured as text. A word with no space that is too wide stays on one line.
	 */
	private final int getNewsItemHeight(Graphics g,String text,Vector textzeilen) {
		StringBuffer textzeile = null;
		int hoehe = 30;
		textzeile = new StringBuffer(text);
		int textpos = 0;
		g.setFont(normalFont);
		try {
			while(g.getFontMetrics().stringWidth(textzeile.toString()) > MAX_TEXT_LENGTH_PIXEL) {
				// Textstelle, wo Zeile am längsten sein kann
				while(g.getFontMetrics().stringWidth(textzeile.toString()) > MAX_TEXT_LENGTH_PIXEL
						&& textzeile.lastIndexOf(" ") > -1) {
					// Shortens the candidate line at its last space until it fits or has no space
					// left.
					textzeile = new StringBuffer(textzeile.substring(0,textzeile.lastIndexOf(" ")));
				}
				// The +1 skips the space the line was cut at.
				textpos += textzeile.length()+1;
				if(textpos >= text.length()) break;
				textzeilen.addElement(textzeile.toString());
				textzeile = new StringBuffer(text.substring(textpos).trim());
			}
		}  catch(Exception e) { e.printStackTrace(); };

		textzeilen.addElement(textzeile.toString());
		if(textzeilen.size() > 1)
			hoehe += 10*(textzeilen.size()-1);
		return hoehe;
	}
	private final void drawNewsItem(Graphics g,int x,int y,int pos) {
		Vector textzeilen = new Vector();
		// The item's box starts one pixel below its slot.
		y++;
		String newsItem[] = (String[])news[reiterSel].elementAt(pos-1);
		int hoehe = getNewsItemHeight(g,newsItem[ID_TEXT],textzeilen);
		// Box der richtigen farbe zeichnen
		if(newsItem[ID_URL].length() == 0)
			g.setColor(Color.darkGray);
		else if(mouseOverNewsItem+1 != pos)
			g.setColor(Color.blue.darker());
		else g.setColor(Color.blue);
		g.fill3DRect(x+6,y+newsItem_y,rect_ScrollList.width-rect_ScrollBar.width,hoehe,true);

		// Datum
		g.setColor(Color.white);
		g.setFont(bigBold);
		g.drawString(newsItem[ID_DATUM],x+10,y+12+newsItem_y);
		// Autor
		g.setFont(bigBold);
		// The author is right-aligned at the right edge of the box.
		g.drawString(newsItem[ID_AUTOR],x+rect_ScrollList.width-rect_ScrollBar.width-g.getFontMetrics().stringWidth(newsItem[ID_AUTOR]),y+12+newsItem_y);
		g.setFont(normalFont);
		Color color = Color.white; // Farbe für <b>
		// Zeichnet Item
		for(int i = 0;i < textzeilen.size(); i++) {
			String zeile = (String)textzeilen.elementAt(i);
			int bis,start,ende,x_dummy = 0;
			// Each line is split into runs at <b> and </b>; runs after <b> are yellow and runs
			// after </b> white, and x_dummy moves the next run right by the width just drawn.
			// Plain runs keep the current colour, so bold text that wraps stays yellow on the next
			// line.
			while(zeile.length() > 0) {
				if(zeile.startsWith("<b>")) {
					color = Color.yellow;
					g.setColor(color);
					bis = zeile.indexOf("</b>") == -1 ? zeile.length() : zeile.indexOf("</b>");
					g.drawString(zeile.substring(3,bis),x+x_dummy+10,y+25+10*i+newsItem_y);
					x_dummy += g.getFontMetrics().stringWidth(zeile.substring(3,bis));
					if(bis > zeile.length()) bis = zeile.length();
					zeile = zeile.substring(bis);
					continue;
				}
				if(zeile.startsWith("</b>")) {
					color = Color.white;
					g.setColor(color);
					g.setFont(normalFont);
					bis = zeile.indexOf("<b>") == -1 ? zeile.length() : zeile.indexOf("<b>");
					g.drawString(zeile.substring(4,bis),x+x_dummy+10,y+25+10*i+newsItem_y);
					x_dummy += g.getFontMetrics().stringWidth(zeile.substring(4,bis));
					if(bis > zeile.length()) bis = zeile.length();
					zeile = zeile.substring(bis);
					continue;
				}
				start = zeile.indexOf("<b>") == -1 ? zeile.length() : zeile.indexOf("<b>");
				ende = zeile.indexOf("</b>") == -1 ? zeile.length() : zeile.indexOf("</b>");
				bis = ende < start ? ende : start;
				if(bis > zeile.length()) bis = zeile.length();
				g.drawString(zeile.substring(0,bis),x+x_dummy+10,y+25+10*i+newsItem_y);
				x_dummy += g.getFontMetrics().stringWidth(zeile.substring(0,bis));
				zeile = zeile.substring(bis);
			}
		}
		// Moves the slot down and records the height so hover and click lookups match what was
		// drawn.
		newsItem_y += hoehe;
		hoehen_newsItems.addElement(new Integer(hoehe));
		rahmenHeight += hoehe;
	}
	private final void drawButton(Graphics g,int x_,int y_,Rectangle r,String text,boolean mouseOverButton) {
		int x = x_+r.x, y = y_+r.y;
		g.setColor(Color.black);
		g.drawRect(x,y,r.width,r.height);
		if(mouseOverButton) g.setColor(Color.blue);
		else {
			g.setColor(Color.blue.darker());
		}
		// Hovered buttons fill bright blue, others dark blue, with the label centred.
		g.fill3DRect(x+1,y+1,r.width-1,r.height-1,true);
		g.setColor(Color.white);
		g.setFont(smallFont);
		g.drawString(text,x+(r.width-g.getFontMetrics().stringWidth(text))/2,y+11);
	}
	private final void drawScrollList(Graphics g,int x,int y) {
		// An empty folder shows localStrings[12] centred instead of a list.
		if(news[reiterSel].size() == 0) {
			g.setFont(bigBold);
			g.drawString(localStrings[12],x+(BREITE-g.getFontMetrics().stringWidth(localStrings[12]))/2,y+120);
			return;
		}
		int realHeight = rect_ScrollList.height;
		int scrollBereich = realHeight;
		int scrollSize = 0;
		int scrPos = 0;
		if(rahmenHeight > 0 && realHeight > 4) {
			scrollSize = realHeight*scrollBereich/rahmenHeight;
			scrPos = scrollOff*realHeight/rahmenHeight;
			if(scrPos+scrollSize > realHeight) {
				// If the thumb would pass the bottom of the track, for example after the folder
				// shrank, scrolling resets to the top.
				scrPos = scrollOff = 0;
			}
		}
		// Rahmen für ScrollList
		g.setColor(Color.white);
		g.drawRect(x+rect_ScrollList.x,y+rect_ScrollList.y,rect_ScrollList.width-rect_ScrollBar.width,realHeight);
		// Rahmen für ScrollBar
		if(rahmenHeight > realHeight) {
			g.fillRect(x+rect_ScrollList.x+rect_ScrollList.width-rect_ScrollBar.width,y+rect_ScrollList.y,rect_ScrollBar.width+2,realHeight+1);
			g.setColor(Color.gray);
			g.fillRoundRect(x+rect_ScrollList.x+rect_ScrollList.width-rect_ScrollBar.width+1,y+rect_ScrollList.y+1,rect_ScrollBar.width,realHeight-1,10,10);
		}
		// Balken innerhalb Rahmen fuer ScrollBar
		g.setColor(Color.blue.darker());
		if(scrollSize < realHeight && scrollSize > 0)
			g.fillRoundRect(x+rect_ScrollList.x+rect_ScrollList.width-rect_ScrollBar.width+1,1+y+rect_ScrollList.y+scrPos,rect_ScrollBar.width,scrollSize-1,10,10);
		// Clipping keeps items scrolled past either edge from drawing outside the list frame.
		g.clipRect(x+rect_ScrollList.x,y+rect_ScrollList.y+1,rect_ScrollList.width-rect_ScrollBar.width,realHeight-1);
		g.setColor(Color.white);
		// Reset because drawNewsItem adds each height again while it draws.
		rahmenHeight = 0;
		for(int i = 0; i < news[reiterSel].size(); i++)
			drawNewsItem(g,x,y-scrollOff,i+1);
	}

	/**
	 * Pads a one-character string with a leading zero, e.g. "7" becomes "07"; longer strings are
	 * returned as they are.
	 */
	final static String norm(String s) {
		if(s.length() == 1) return "0"+s;
		return s;
	}
}
