package de.daltatra.client.tool;

import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.board.BaseRoomBoard;
import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.games.boards.BaseGameBoard;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Tool classen<br>
 */
public class Tools implements Runnable {
	/**
	 * images for markers<br>
	 */
	static Image markImg[] = null;

	/**
	 * images for window border<br>
	 */
	static Image toolImg[] = null;

	/**
	 * images for window background<br>
	 */
	static Image toolbgImg[] = null;

	/**
	 * background image for PopUpMenu<br>
	 */
	static Image toolKontextImg;

	/**
	 * width of the window border<br>
	 */
	public static int borderWidth = 12;

	/**
	 * height of the window border<br>
	 */
	public static int borderHeight = 12;

	/**
	 * the current dragged Tool<br>
	 */
	BaseTool dragTool = null;

	/**
	 * the x mouse coordinate where Tool is dragged<br>
	 */
	int dragX = -1;

	/**
	 * the y mouse coordinate where Tool is dragged<br>
	 */
	int dragY = -1;

	/**
	 * the x offset where border was clicked during resize<br>
	 */
	int dragOffX = 0;

	/**
	 * the y offset where border was clicked during resize<br>
	 */
	int dragOffY = 0;

	/**
	 * Tool is resized not dragged<br>
	 */
	boolean resizing = false;

	/**
	 * resize mode (bit 1 and 2 has the mode for width and height) and 4, 8 for
	 * origin<br>
	 */
	int resizeMode = 3;

	/**
	 * a bubble tooltip should be displayed<br>
	 */
	static boolean showBubble = false;

	/**
	 * the Lines of text of tooltip<br>
	 */
	static String currentBubble[];

	/**
	 * the x position of a bubble<br>
	 */
	static int currentBubbleX;

	/**
	 * the y position of a bubble<br>
	 */
	static int currentBubbleY;

	/**
	 * the width of bubble<br>
	 */
	static int currentBubbleW = 20;

	/**
	 * the height of bubble<br>
	 */
	static int currentBubbleH = 20;

	/**
	 * a popupmenu should be displayed<br>
	 */
	static boolean showMenu = false;

	/**
	 * the x position of a menu<br>
	 */
	static int currentMenuX;

	/**
	 * the y position of a menu<br>
	 */
	static int currentMenuY;

	/**
	 * the width of menu<br>
	 */
	static int currentMenuW;

	/**
	 * the height of menu<br>
	 */
	static int currentMenuH;

	/**
	 * the selected line of menu (-1 scroll down -2 scroll up)<br>
	 */
	static int currentMenuSel;

	/**
	 * the number of rows in menu<br>
	 */
	static int currentMenuRows;

	/**
	 * the lines on top of menu for scrolling<br>
	 */
	static int currentMenuTopRow;

	/**
	 * the Strings to be displayed in PopupMenu<br>
	 */
	static String currentMenu[];

	/**
	 * the listener getting the popup selection<br>
	 */
	static PopUpMenuListener currentMenuListener;

	/**
	 * the id for selected PopUpMenu<br>
	 */
	static Object currentMenuId;

	/**
	 * set the Strings to be displayed in tooltip<br>
	 * 
	 * @param text
	 *            the lines of text to be displayed
	 * @param x
	 *            x position of tooltip
	 * @param y
	 *            y position of tooltip
	 */
	public static void setBubble(String text[], int x, int y) {
		// Only a change of position does anything. A new text at the same point is ignored. A null
		// text or a negative coordinate hides the bubble.
		if (x != currentBubbleX || y != currentBubbleY) {
			showBubble = false;
			// The old area is repainted first to erase the previous bubble. The new area uses a
			// guessed 300 x 15-per-line size, because the real size is only computed in
			// drawAllTools.
			Client.master.repaint(currentBubbleX, currentBubbleY,
					currentBubbleW, currentBubbleH);
			if (text != null && x > -1 && y > -1) {
				showBubble = true;
				currentBubbleX = x + 10;
				currentBubbleY = y;
				currentBubble = text;
				Client.master.repaint(currentBubbleX, currentBubbleY, 300,
						text.length * 15);
			}
		}
	}

	/**
	 * set the Strings to be displayed in tooltip<br>
	 * default max width is 150
	 * 
	 * @param st
	 *            the line of text to be displayed
	 * @param x
	 *            x position of tooltip
	 * @param y
	 *            y position of tooltip
	 */
	public static void setBubbleText(String st, int x, int y) {
		setBubbleText(st, x, y, 150);
	}

	/**
	 * set the Strings to be displayed in tooltip<br>
	 * 
	 * @param st
	 *            the line of text to be displayed
	 * @param x
	 *            x position of tooltip
	 * @param y
	 *            y position of tooltip
	 * @param w
	 *            width of tooltip
	 */
	public static void setBubbleText(String st, int x, int y, int w) {
		if (x != currentBubbleX || y != currentBubbleY) {
			showBubble = false;
			Client.master.repaint(currentBubbleX, currentBubbleY,
					currentBubbleW, currentBubbleH);
			if (st != null && x > -1 && y > -1) {
				try {
					Rectangle rct = new Rectangle(100, 100, w, 45);
					FontMetrics fm = Client.master.getOffScreenGraphics()
							.getFontMetrics(ImageStore.norm12Font);
					int maxW = rct.width;
					Vector txt = new Vector();
					String line = "";
					String rest = st;
					int end;
					int skip;
					// Each pass takes at least one character, so the loop always ends. The inner
					// loop grows the line until it reaches maxW - 10 pixels or the end of the
					// text, so the last character may cross the limit. If more text follows and
					// the line holds a space, it is cut just after the last space and the space
					// stays on the line. A word with no space is split mid-word. With the default
					// w of 150, lines are measured against 140 pixels.
					while (rest.length() > 0) {
						end = 1;
						skip = 0;
						while (fm.stringWidth(rest.substring(0, end)) < maxW - 10
								&& end < rest.length())
							end++;

						line = rest.substring(0, end);
						if (end < rest.length() && line.lastIndexOf(' ') > -1) {
							end = line.lastIndexOf(' ') + 1;
							line = rest.substring(0, end);
						}
						txt.addElement(line);
						rest = rest.substring(end + skip);
					}
					String txtArray[] = new String[txt.size()];
					for (int j = 0; j < txtArray.length; j++)
						txtArray[j] = (String) txt.elementAt(j);

					// Any failure while measuring leaves the bubble hidden, because showBubble was
					// already cleared above.
					setBubble(txtArray, x, y);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * set the Strings to be displayed as popUpMenu<br>
	 * 
	 * @param popl
	 *            assign the listener to get info when one item is selected<br>
	 * @param ident
	 *            assign an id to menu selector
	 * @param text
	 *            the lines of text to be displayed
	 * @param x
	 *            x position of popUpMenu
	 * @param y
	 *            y position of popUpMenu
	 */
	public static void openMenu(final PopUpMenuListener popl,
			final Object ident, final String text[], int x, int y) {
		// The menu opens 5 pixels up and left so the pointer is already inside it. Width and
		// height still hold the previous menu's size until drawAllTools recomputes them, so the
		// first repaint uses those values.
		currentMenuX = x - 5;
		currentMenuY = y - 5;
		showMenu = true;
		currentMenuTopRow = 0;
		currentMenuSel = 0;
		currentMenu = text;
		currentMenuListener = popl;
		currentMenuId = ident;
		Client.master.repaint(currentMenuX, currentMenuY - 15, currentMenuW,
				currentMenuH + 30);
	}

	/**
	 * the mouse move on popUpMenu
	 * 
	 * @param x
	 *            x position on popUpMenu
	 * @param y
	 *            y position on popUpMenu
	 * @return if a popUpMenu is shown
	 */
	public static boolean menuMove(int x, int y) {
		if (showMenu) {
			if (x < currentMenuX || y < currentMenuY - 15
					|| x > currentMenuX + currentMenuW
					|| y > currentMenuY + currentMenuH + 15) {
				showMenu = false;
				Client.master.repaint(currentMenuX, currentMenuY - 15,
						currentMenuW, currentMenuH + 30);
			} else {
				// Row index counts from the first visible row and adds currentMenuTopRow, so it is
				// an absolute index into currentMenu. Example: currentMenuY=100, topRow 2, y=137
				// gives 37/15 = 1 + 2... more exactly 2 + 2 = 4. The 15-pixel band above the body
				// means scroll up (-2) and the band below means scroll down (-1).
				currentMenuSel = (y - currentMenuY) / 15 + currentMenuTopRow;
				if ((y - currentMenuY) < 0)
					currentMenuSel = -2;
				if (y > currentMenuY + currentMenuH)
					currentMenuSel = -1;
				System.err.println(currentMenuSel + "");
				Client.master.repaint(currentMenuX, currentMenuY - 15,
						currentMenuW, currentMenuH + 30);
			}
			return true;
		}
		return false;
	}

	/**
	 * images of toolbar buttons<br>
	 */
	Image toolButtonImg[] = new Image[100];

	/**
	 * object of Client<br>
	 */
	Client master;

	/**
	 * store active ToolWindows<br>
	 */
	Vector activeTools = new Vector();

	/**
	 * media tracker<br>
	 */
	MediaTracker mediaTracker;

	/**
	 * the special wirtshaus Tool<br>
	 */
	WirtshausTool wirt = null;

	/**
	 * mouse was over wirtshaus<br>
	 */
	public boolean overWirtshaus = false;

	/**
	 * number of nachrichten to be displayed<br>
	 */
	public int overNachrichten = 0;

	/**
	 * modus of nachrichten display<br>
	 */
	public int nachrichtenMode = 0;

	/**
	 * show all Toolwindows<br>
	 */
	public boolean display = true;

	/**
	 * Color of Shadow<br>
	 */
	public static Color shadowCol = new Color(0, 0, 0, 70);

	/**
	 * Color of Font<br>
	 */
	public static final Color fontColor = new Color(0x382505);

	/**
	 * field for starting thread in constructor<br>
	 */
	static Thread thread;

	/**
	 * Prof Cursor image<br>
	 */
	static Cursor profCursor;

	/**
	 * an active Tool should be first in paint order<br>
	 * 
	 * @param bt
	 *            the object to be first
	 */
	public void toFront(BaseTool bt) {
		// The order of activeTools is the paint order. The last element is painted on top, and the
		// input handlers walk the list backwards so the topmost tool is asked first.
		activeTools.remove(bt);
		activeTools.addElement(bt);
	}

	/**
	 * an active Tool should be last in paint order<br>
	 * 
	 * @param bt
	 *            the object to be last
	 */
	public void toBack(BaseTool bt) {
		activeTools.remove(bt);
		activeTools.insertElementAt(bt, 0);
	}

	/**
	 * draw the background and border of a frame<br>
	 * 
	 * @param g
	 *            paint Graphics
	 * @param x
	 *            left position of inner Tool
	 * @param y
	 *            top position of inner Tool
	 * @param w
	 *            width of inner Tool
	 * @param h
	 *            height of inner Tool
	 */
	public static void drawFrameBg(Graphics g, int x, int y, int w, int h) {
		// These locals shadow the static border fields, so background frames use 4-pixel borders
		// and the static values are left alone.
		int borderWidth = 4;
		int borderHeight = 4;
		g.setClip(x - borderWidth, y - borderHeight, w + 2 * borderWidth, h + 2 * borderHeight);
		// The centre tile is drawn first, then edges, then corners, so corners overlap the edges.
		// Image indices follow the name order loaded in the constructor: 0-3 corners, 4-7 top,
		// left, right, bottom, 8 centre. The clip set here stays in effect after return.
		for (int i = 0; i < w; i += toolbgImg[8].getWidth(null))
			for (int j = 0; j < h; j += toolbgImg[8].getHeight(null))
				g.drawImage(toolbgImg[8], x + i, y + j, null);

		for (int i = 0; i < w; i += toolbgImg[4].getWidth(null)) {
			g.drawImage(toolbgImg[4], x + i, y - borderHeight, null); // top
			g.drawImage(toolbgImg[7], x + i, y + h + borderHeight - toolbgImg[7].getHeight(null), null); // bottom
		}

		for (int i = 0; i < h; i += toolbgImg[5].getHeight(null)) {
			g.drawImage(toolbgImg[5], x - borderWidth, y + i, null);
			g.drawImage(toolbgImg[6], x + w + borderWidth - toolbgImg[6].getWidth(null), y + i, null);
		}

		g.drawImage(toolbgImg[0], x - borderWidth, y - borderHeight, null);
		g.drawImage(toolbgImg[1], x + w + borderWidth - toolbgImg[1].getWidth(null), y - borderHeight, null);
		g.drawImage(toolbgImg[2], x - borderWidth, y + h + borderHeight - toolbgImg[2].getHeight(null), null);
		g.drawImage(toolbgImg[3], x + w + borderWidth - toolbgImg[3].getWidth(null),
				y + h + borderHeight - toolbgImg[3].getHeight(null), null);
	}

	/**
	 * draw the border frame of a Tool<br>
	 * 
	 * @param g
	 *            paint Graphics
	 * @param x
	 *            left position of inner Tool
	 * @param y
	 *            top position of inner Tool
	 * @param w
	 *            width of inner Tool
	 * @param h
	 *            height of inner Tool
	 * @param close
	 *            draw close button
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int close) {
		int borderWidth = 12;
		int borderHeight = 12;
		g.setClip(x - borderWidth, y - borderHeight, w + 2 * borderWidth, h + 2 * borderHeight);
		for (int i = 0; i < w; i += toolImg[4].getWidth(null)) {
			g.drawImage(toolImg[4], x +  i, y - borderHeight, null);
			g.drawImage(toolImg[7], x + i, y + h + borderHeight - toolImg[7].getHeight(null), null);
		}

		for (int i = 0; i < h; i += toolImg[5].getHeight(null)) {
			g.drawImage(toolImg[5], x - borderWidth, y + i, null);
			g.drawImage(toolImg[6], x + w + borderWidth - toolImg[6].getWidth(null), y + i, null);
		}

		g.drawImage(toolImg[0], x - borderWidth, y - borderHeight, null);
		g.drawImage(toolImg[1], x + w + borderWidth - toolImg[1].getWidth(null), y - borderHeight, null);
		g.drawImage(toolImg[2], x - borderWidth, y + h + borderHeight - toolImg[2].getHeight(null), null);
		g.drawImage(toolImg[3], x + w + borderWidth - toolImg[3].getWidth(null),
				y + h + borderHeight - toolImg[3].getHeight(null), null);
		// The close control sits inside the top-right corner of the border.
		if (close > 0)
			g.drawImage(toolImg[8], x + w - borderWidth - toolImg[8].getWidth(null), y
					- borderHeight, null);
	}

	/**
	 * constructor of this class<br>
	 * 
	 * @param master
	 *            object of Client<br>
	 */
	public Tools(Client master) {
		this.master = master;
		markImg = ImageStore.readImageSet("MarkImage", "ntoolPics/",
				new String[] { "pointer.png", "pointer2.png",
						"pointer3.png", "pointer4.png", "pointer5.png" });
		toolImg = ImageStore.readImageSet("toolBorder", "ntoolPics/",
				new String[] { "topleft.png",
						"topright.png", "bottomleft.png",
						"bottomright.png", "top.png",
						"left.png", "right.png",
						"bottom.png", "control.png" });
		if (toolImg[8].getWidth(null) <= 1) // a missing close picture: a blank one 30 px wide, so the close corner can be clicked
			toolImg[8] = new BufferedImage(30, 1, BufferedImage.TYPE_INT_ARGB);
		toolbgImg = ImageStore
				.readImageSet("toolBackground", "ntoolPics/",
						new String[] { "bgtopleft.jpg", "bgtopright.jpg",
								"bgbottomleft.jpg", "bgbottomright.jpg",
								"bgtop.jpg", "bgleft.jpg", "bgright.jpg",
								"bgbottom.jpg", "bg.jpg" });
		toolKontextImg = ImageStore.getOneImage("ntoolPics/menue-kontext.png");
		// The cursor and the blink thread are created once per process. The thread runs the first
		// Tools instance, so only that instance's blinky toggles. The static images are reloaded
		// by every instance.
		if (thread == null) {
			profCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					ImageStore.getOneImage("ntoolPics/prof.png"), new Point(0, 0),
					"Prof");
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * when dragging Marked for Image Animation<br>
	 */
	int dragImgX = -1;

	/**
	 * when dragging Marked for Image Animation<br>
	 */
	int dragImgY = -1;

	/**
	 * last x mouse coordinate of a move<br>
	 */
	int moveMouseX;

	/**
	 * last y mouse coordinate of a move<br>
	 */
	int moveMouseY;

	/**
	 * tool started a drag operation<br>
	 */
	static BaseTool startDragInTool;

	/**
	 * used for blinking marks<br>
	 */
	boolean blinky;

	/**
	 * the position of the base marker<br>
	 */
	static Point baseMarker;

	/**
	 * tool marker with that name should get the base marker<br>
	 */
	static String baseMarkerName;

	/**
	 * the type of mark<br>
	 */
	static int baseMarkerTyp;

	public static TextTool modusTool;

	/**
	 * mouse was moved while pressed<br>
	 * 
	 * @param x
	 *            x mouse coordinate
	 * @param y
	 *            y mouse coordinate
	 * @return consume mouse dragged
	 */
	public boolean mouseDrag(int x, int y) {
		// Drags outside the top area are ignored entirely.
		if (x < 0 || y < 0 || x > master.topWidth || y > master.topHeight)
			return false;
		dragImgX = x;
		dragImgY = y;
		if (dragTool != null) {
			if (!resizing) {
				// The grab offset from mouseDown is kept, so the tool does not jump to the
				// pointer.
				dragTool.x = x - dragX;
				dragTool.y = y - dragY;

				master.repaint();
			} else {
				if ((resizeMode & 1) == 1) {
					// offWidth and offHeight are pending shrink amounts that mouseUp subtracts
					// from width and height. Dragging the right or bottom edge 20 pixels outward
					// drops offWidth by 20, so the tool grows by 20. The clamp keeps width -
					// offWidth from going below the minimum size.
					dragTool.offWidth = -(x - dragX) + dragOffX;
					if (dragTool.width - dragTool.offWidth < dragTool
							.getMinSize().width)
						dragTool.offWidth = dragTool.width
								- dragTool.getMinSize().width;
				}
				if ((resizeMode & 2) == 2) {
					dragTool.offHeight = -(y - dragY) + dragOffY;
					if (dragTool.height - dragTool.offHeight < dragTool
							.getMinSize().height)
						dragTool.offHeight = dragTool.height
								- dragTool.getMinSize().height;
				}
				if ((resizeMode & 4) == 4) {
					// Left or top edge: the tool's origin follows the mouse and offWidth grows by
					// the same amount, so the right edge stays put. Example: offWidth 0 and a
					// press at x=100 give dragOffX 100; dragging to 130 moves x by 30 and shrinks
					// the width by 30. A step that would reach the minimum is ignored, so the last
					// accepted values remain.
					if (dragTool.width - (x - dragOffX) > dragTool.getMinSize().width) {
						dragTool.x = x - dragX;
						dragTool.offWidth = x - dragOffX;
					}
				}
				if ((resizeMode & 8) == 8) {
					if (dragTool.height - (y - dragOffY) > dragTool.getMinSize().height) {
						dragTool.y = y - dragY;
						dragTool.offHeight = y - dragOffY;
					}
				}
				dragTool.validate();
				master.repaint();
			}
		}
		if (startDragInTool != null) {
			if (startDragInTool.mouseDrag(x
					- startDragInTool.getScreenPos().x, y
					- startDragInTool.getScreenPos().y))
				return true;
			if (startDragInTool instanceof DragImageHolder) {
				DragImageHolder holder = (DragImageHolder) startDragInTool;
				if (holder.getDragImage() != null)
					master.repaint();
			}
		}
		return false;
	}

	public boolean keyPressed(int k) {
		// Key code 27 or space confirms the topmost active TutorialTool with "OK". The key is
		// consumed even when that tool has no listener.
		if (k == 27 || k == ' ') {
			for (int i = activeTools.size() - 1; i >= 0; i--) {
				BaseTool bt = (BaseTool) activeTools.elementAt(i);
				if (bt.getActive() && bt instanceof TutorialTool) {
					if (((TutorialTool)bt).dialogListener != null)
						((TutorialTool)bt).dialogListener.dialogSelect("OK");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * mouse was pressed<br>
	 * 
	 * @param x
	 *            x mouse coordinate
	 * @param y
	 *            y mouse coordinate
	 * @return consume mouse pressed
	 */
	public boolean mouseDown(int x, int y) {
		dragImgX = x;
		dragImgY = y;
		if (showMenu) {
			if (currentMenuSel == -1) {
				if (currentMenuTopRow + currentMenuRows < currentMenu.length)
					currentMenuTopRow++;
				return true;
			} else if (currentMenuSel == -2) {
				if (currentMenuTopRow > 0)
					currentMenuTopRow--;
				return true;
			} else if (currentMenuSel >= 0 && currentMenuSel < currentMenu.length) {
				showMenu = false;
				currentMenuListener.popUpMenuSelected(currentMenuId,
						currentMenuSel);
				return true;
			}
		}
		// Only layer-0 tools take clicks. While shade is on, only modal ones do.
		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.getActive()) {
				if (bt.layer == 0 && (bt.modal || !shade)) {
					if (bt.getTyp() == BaseTool.DIALOG_TYP) {
						int wo = bt.overToolFrame(x, y);
						if (wo != 0)
							bt.toFront();
						// For type-2 tools, bit 16 of the frame test hits the close button and bit
						// 1 starts a move.
						if ((wo & 16) == 16 && bt.close == 1) {
							bt.closeWindow();
							bt.setActive(false);
							return true;
						} else if ((wo & 1) == 1) {
							resizing = false;
							dragTool = bt;
							dragX = x - bt.x;
							dragY = y - bt.y;
							return true;
						}
					}
					if (bt.canBeResized > 0) {
						int wo = bt.overToolFrame(x, y);
						resizeMode = 0;
						// Bits 4 and 8 together mark the corner, which resizes width and height
						// from the bottom right (mode 3). Bit 2 alone selects mode 4 and bit 1
						// alone mode 8. Both may apply together. These edge cases do not return,
						// so the click still reaches baseMouseDown.
						if ((wo & 12) == (bt.canBeResized & 12) && (wo & 12) == 12) {
							dragTool = bt;
							resizing = true;
							resizeMode = 3;
							dragOffX = bt.offWidth;
							dragOffY = bt.offHeight;
							dragX = x;
							dragY = y;
							return true;
						} else {
							if ((wo & 2) == (bt.canBeResized & 2)
									&& (wo & 2) == 2) {
								dragTool = bt;
								resizing = true;
								resizeMode |= 4;
								dragOffX = x - bt.offWidth;
								dragOffY = y - bt.offHeight;
								dragX = x - bt.x;
								dragY = y - bt.y;
							}
							if ((wo & 1) == (bt.canBeResized & 1)
									&& (wo & 1) == 1) {
								dragTool = bt;
								resizing = true;
								resizeMode |= 8;
								dragOffX = x - bt.offWidth;
								dragOffY = y - bt.offHeight;
								dragX = x - bt.x;
								dragY = y - bt.y;
							}
						}
					}
					if (bt.baseMouseDown(x, y, false))
						return true;
				}
			}
		}
		if (shade)
			return true;
		return false;
	}

	/**
	 * mouse was used on wheel<br>
	 * 
	 * @param x
	 *            x mouse coordinate
	 * @param y
	 *            y mouse coordinate
	 * @param notches
	 *            the wheel notches
	 * @return consume mouse wheel
	 */
	public boolean mouseWheel(int x, int y, int notches) {
		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.getActive()
					&& bt.baseMouseWheel(x, y, notches, false))
				return true;
		}
		return false;
	}

	/**
	 * mouse was released<br>
	 * 
	 * @param x
	 *            x mouse coordinate
	 * @param y
	 *            y mouse coordinate
	 * @return consume mouse released
	 */
	public boolean mouseUp(int x, int y) {
		// A resize is applied here. The pending offsets are subtracted, the result is clamped to
		// the minimum size and the offsets are reset.
		if (resizing && dragTool != null) {
			dragTool.height -= dragTool.offHeight;
			dragTool.width -= dragTool.offWidth;
			if (dragTool.width < dragTool.getMinSize().width)
				dragTool.width = dragTool.getMinSize().width;
			if (dragTool.height < dragTool.getMinSize().height)
				dragTool.height = dragTool.getMinSize().height;
			dragTool.offHeight = 0;
			dragTool.offWidth = 0;
			dragTool.resized();
			startDragInTool = null;
			resizing = false;
			dragTool = null;
			return true;
		}
		resizing = false;
		// Releasing a moved tool is consumed and is not passed to any tool.
		if (dragTool != null) {
			dragTool = null;
			return true;
		}
		startDragInTool = null;
		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.getActive()
					&& bt.baseMouseUp(x, y, false))
				return true;
		}

		return false;
	}

	/**
	 * mouse was moved<br>
	 * 
	 * @param x
	 *            x mouse coordinate
	 * @param y
	 *            y mouse coordinate
	 * @return consume mouse moved
	 */
	public boolean mouseMove(int x, int y) {
		moveMouseX = x;
		moveMouseY = y;
		BaseTool overTool = null;
		// An open menu takes every move, even outside its bounds, because menuMove closes it and
		// still returns true.
		if (menuMove(x, y))
			return true;
		boolean consumed = false;
		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.getActive()) {
				// consumed ends up holding only the result of the last tool visited.
				consumed = bt.baseMouseMove(x, y, false);
				bt.baseMouseEnter(x, y,false);
				if (bt.canBeResized > 0) {
					int wo = bt.overToolFrame(x, y);
					resizeMode = 0;
					// A resize cursor returns early. That skips the board cursor and the
					// baseMouseLeave pass.
					if ((wo & 12) == (bt.canBeResized & 12) && (wo & 12) == 12) {
						master.changeCursor(Client.leftdownCursor);
						return true;
					} else {
						int cur = 0;
						// Indexed by the edge bits: 1 gives the up-down cursor, 2 left-right, and
						// 3 the diagonal.
						Cursor[] cursors = { Client.defaultCursor,
								Client.topdownCursor,
								Client.leftrightCursor,
								Client.leftdownCursor };
						if ((wo & 2) == (bt.canBeResized & 2)
								&& (wo & 2) == 2)
							cur |= (wo & 2);

						if ((wo & 1) == (bt.canBeResized & 1)
								&& (wo & 1) == 1)
							cur |= (wo & 1);

						if (cur != 0) {
							master.changeCursor(cursors[cur]);
							return true;
						}
					}
				}
				// The scan stops at the topmost tool under the pointer; tools below it get no move
				// or enter.
				if (bt.overTool(x, y)) {
					overTool = bt;
					break;
				}
			}
		}// for
		
		// The board supplies the cursor unless the pointer is over the chat tool.
		if (master.toPaint instanceof BaseGameBoard) {
			BaseGameBoard bgb = ((BaseGameBoard) master.toPaint);
			if (master.chatTool.overTool(x, y))
				master.changeCursor(Client.defaultCursor);
			else
			    master.changeCursor(bgb.getCursor());
		} else
			master.changeCursor(Client.defaultCursor);

		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.getActive()) {
				bt.baseMouseLeave(x, y, false);
			}
		}// for
		return consumed;
	}

	/**
	 * blink seconds for markers<br>
	 */
	public void run() {
		while (true) {
			blinky = !blinky;
			try {
				// Sleeps 100 ms while the pointer rests on a scroll band, so the menu scrolls
				// about ten rows a second. It sleeps 300 ms while a marker is shown, which sets
				// the blink rate, and 1 s otherwise.
				if (currentMenuSel < 0 && showMenu)
					Thread.sleep(100);
				else if (markerRectangle != null)
					Thread.sleep(300);
				else
					Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (currentMenuSel == -1) {
				if (currentMenuTopRow + currentMenuRows < currentMenu.length)
					currentMenuTopRow++;
				Client.master.repaint(currentMenuX, currentMenuY - 15, currentMenuW,
						currentMenuH + 30);
			}
			if (currentMenuSel == -2) {
				if (currentMenuTopRow > 0)
					currentMenuTopRow--;
				Client.master.repaint(currentMenuX, currentMenuY - 15, currentMenuW,
						currentMenuH + 30);
			}
			Rectangle mr = markerRectangle;
			if (mr != null) {
				master.repaint(mr.x, mr.y,
						mr.width, mr.height);
			}
		}
	}

	/**
	 * add a tool to tools list or bring it to front if already there<br>
	 * 
	 * @param bt
	 *            the object to add
	 */
	public void addTool(BaseTool bt) {
		bt.master = master;
		// A tool already in the list is brought to front rather than added twice. master is set
		// before afterAdd in both cases.
		if (!activeTools.contains(bt))
			activeTools.addElement(bt);
		else
			bt.toFront();
		bt.afterAdd(bt.id);
	}

	/**
	 * remove a tool from tools list<br>
	 * 
	 * @param bt
	 *            the object to remove
	 */
	public void removeTool(BaseTool bt) {
		activeTools.removeElement(bt);
	}

	/**
	 * remove all tools except overlay<br>
	 */
	public void removeAllTools() {
		// Walks backwards so removals do not skip elements. Tools with a layer other than 0 stay.
		for (int i = activeTools.size() - 1; i >= 0; i--) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.layer == 0)
				activeTools.removeElementAt(i);
		}
	}

	/**
	 * set a tool active or inactive<br>
	 * 
	 * @param id
	 *            the id of tool to set
	 * @param f
	 *            the active flag of tool
	 */
	public void setActive(int id, boolean f) {
		// Every tool with this id is changed, not just the first.
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.id == id)
				bt.setActive(f);
		}
	}

	/**
	 * return the inputRec currently listening to keyboard<br>
	 * 
	 * @return the InputRec object found
	 */
	public InputRec getInputRec() {
		// A tool's direct children are checked before the tool itself, and the first match in
		// paint order wins. Only one level of children is searched, as in looseFoci.
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.childs != null) {
				Enumeration e = bt.childs.elements();
				while (e.hasMoreElements()) {
					BaseTool el = (BaseTool) e.nextElement();
					if (el instanceof InputRec && el.getActive() && el.focus)
						return (InputRec)el;
				}
			}
			if (bt instanceof InputRec && bt.getActive() && bt.focus)
				return (InputRec)bt;
		}
		return null;
	}

	/**
	 * loose all foci of inputrecs<br>
	 */
	public void looseFoci() {
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.focus)
				bt.focus = false;
			if (bt.childs != null) {
				Enumeration e = bt.childs.elements();
				while (e.hasMoreElements()) {
					BaseTool el = (BaseTool) e.nextElement();
					if (el.focus)
						el.focus = false;
				}
			}
		}
	}

	/**
	 * set the markertype for this tool<br>
	 * 
	 * @param name
	 *            the marker type as String
	 */
	public static void setMarkerTyp(String name) {
		// An empty string means no fixed type (-1). "n" selects image n-1. Text that is not a
		// number throws NumberFormatException.
		if (name.length() == 0)
			baseMarkerTyp = -1;
		else
			baseMarkerTyp = Integer.parseInt(name) - 1;
	}

	/**
	 * set the markername for this tool<br>
	 * 
	 * @param name
	 *            the marker name as String
	 */
	public static void setMarkerName(String name) {
		baseMarkerName = name;
	}

	/**
	 * set the base marker at the origin<br>
	 */
	public static void setMarker() {
		baseMarker = new Point(0, 0);
	}

	/**
	 * set the base marker<br>
	 * 
	 * @param x
	 *            x mouse coordinate
	 * @param y
	 *            y mouse coordinate<br>
	 */
	public static void setMarker(int x, int y) {
		baseMarker = new Point(x, y);
	}

	/**
	 * marker was deseleceted<br>
	 */
	public static void clearMarker() {
		baseMarker = null;
		baseMarkerName = null;
	}

	/**
	 * the screen rectangle of the drawn marker<br>
	 */
	Rectangle markerRectangle = null;

	/**
	 * hot spot offsets of the marker images<br>
	 */
	int hotSpotMarker[] = new int[] { 144, 82, 5, 82, 64, 141, 6, 5, 144, 137 };

	/**
	 * index of the current marker hot spot<br>
	 */
	int nrDir = 0;

	/**
	 * draw all markers<br>
	 * 
	 * @param g
	 *            the graphics object used for painting
	 */
	public void drawAllMarker(Graphics g) {
		markerRectangle = null;
		if (baseMarker != null) {
			// nrDir is an even index into hotSpotMarker's x,y pairs, one pair per marker image
			// (markImg[nrDir / 2]). A point in the left half picks pair 2 and one in the right
			// half picks pair 0. An explicit marker type overrides both.
			if (baseMarker.x < master.topWidth / 2)
				nrDir = 2;
			else
				nrDir = 0;
			if (baseMarkerTyp > -1)
				nrDir = baseMarkerTyp * 2;
			if (blinky)
				g.drawImage(markImg[nrDir / 2], baseMarker.x - hotSpotMarker[nrDir], baseMarker.y
						- hotSpotMarker[nrDir + 1], null);
			// The rectangle is set even in the dark blink phase, so run() keeps repainting that
			// area and drawAllTools keeps shading. Its size always comes from markImg[0].
			markerRectangle = new Rectangle(baseMarker.x - hotSpotMarker[nrDir], baseMarker.y
					- hotSpotMarker[nrDir + 1], markImg[0].getWidth(null), markImg[0].getHeight(null));
		}
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.active && bt.layer == 0 && !bt.modal)
				loopChild(g, bt);
		}
	}

	/**
	 * draw all markers of child tool<br>
	 * 
	 * @param bt
	 *            the BaseTool to paint
	 * @param g
	 *            the graphics object used for painting
	 */
	public void loopChild(Graphics g, BaseTool bt) {
		if (bt.marker != null) {
			// A marker at (0,0) means the centre of the tool. Drawing uses coordinates relative to
			// the parent, because loopChild translates g for each level. The rectangle uses
			// getScreenPos, so it stays in screen coordinates for repainting and intersection
			// tests.
			if (bt.marker.x == 0 && bt.marker.y == 0) {
				if (bt.x + bt.width / 2 < master.topWidth / 2)
					nrDir = 2;
				else
					nrDir = 0;
				if (baseMarkerTyp > -1)
					nrDir = baseMarkerTyp * 2;
				if (blinky)
					g.drawImage(markImg[nrDir / 2], bt.x + bt.width / 2 - hotSpotMarker[nrDir], bt.y
							+ bt.height / 2 - hotSpotMarker[nrDir + 1], null);
				markerRectangle = new Rectangle(bt.getScreenPos().x + bt.width / 2 - hotSpotMarker[nrDir], bt
						.getScreenPos().y
						+ bt.height / 2 - hotSpotMarker[nrDir + 1], markImg[0].getWidth(null), markImg[0]
						.getHeight(null));
			} else {
				if (bt.x + bt.marker.x < master.topWidth / 2)
					nrDir = 2;
				else
					nrDir = 0;
				if (baseMarkerTyp > -1)
					nrDir = baseMarkerTyp * 2;
				if (blinky)
					g.drawImage(markImg[nrDir / 2], bt.x + bt.marker.x - hotSpotMarker[nrDir], bt.y
							+ bt.marker.y - hotSpotMarker[nrDir + 1], null);
				markerRectangle = new Rectangle(bt.getScreenPos().x + bt.marker.x - hotSpotMarker[nrDir], bt
						.getScreenPos().y
						+ bt.marker.y - hotSpotMarker[nrDir + 1], markImg[0].getWidth(null),
						markImg[0].getHeight(null));
			}
		}// marker!=null
		if (bt.childs == null)
			return;
		// Children are positioned relative to this tool. The translation is undone afterwards so
		// siblings are not shifted.
		g.translate(bt.x, bt.y);
		for (int i = 0; i < bt.childs.size(); i++)
			loopChild(g, (BaseTool) bt.childs.elementAt(i));
		g.translate(-bt.x, -bt.y);
	}

	/**
	 * find the tool with the given marker name<p>
	 * 
	 * @param str
	 *            the markername to get the right tool
	 */
	public BaseTool findMarkerTool(String str) {
		// Depth-first search in paint order. The first tool whose marker name matches is returned.
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.active && bt.layer == 0 && !bt.modal) {
				if (str.equals(bt.getMarkerName()))
					return bt;
				BaseTool bti = loopFindMarker(bt, str);
				if (bti != null)
					return bti;
			}
		}
		return null;
	}

	/**
	 * loop over all tools to find the right one<p>
	 * 
	 * @param bt
	 *            the starting BaseTool
	 * @param str
	 *            the markername to get the right tool
	 * @return the BaseTool found
	 */
	public BaseTool loopFindMarker(BaseTool bt, String str) {
		if (str.equals(bt.getMarkerName()))
			return bt;
		if (bt.childs == null)
			return null;
		for (int i = 0; i < bt.childs.size(); i++) {
			BaseTool bti = loopFindMarker((BaseTool) bt.childs.elementAt(i), str);
			if (bti != null)
				return bti;
		}
		return null;
	}

	/** clear the markers of all visible tools
	 * 
	 */
	public void clearMarkerTool() {
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.active && bt.layer == 0 && !bt.modal) {
				if (bt.getMarker() != null)
					bt.clearMarker();
				loopClearMarker(bt);
			}
		}
	}

	/** clear the markers of a tool and its children
	 * 
	 */
	public void loopClearMarker(BaseTool bt) {
		if (bt.getMarker() != null) {
			bt.clearMarker();
		}
		if (bt.childs == null)
			return;
		for (int i = 0; i < bt.childs.size(); i++) {
			loopClearMarker((BaseTool) bt.childs.elementAt(i));
		}
	}

	public int cow = 3;

	/**
	 * a window is shown modal -> shade<br>
	 */
	public boolean shade;

	/**
	 * the layer currently drawn<br>
	 */
	static int drawLayer = 0;

	/**
	 * get the actual layer<br>
	 * 
	 * @return the actual layer
	 */
	public static int getDrawLayer() {
		return drawLayer;
	}

	/**
	 * draw all tools<br>
	 * 
	 * @param im
	 *            the base  Image to draw on
	 */
	public void drawAllTools(Image im) {
		if (!display)
			return;
		Graphics2D g = (Graphics2D) im.getGraphics();
		if (Settings.ALIASED )
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Font f = g.getFont();
		g.setClip(null);
		drawLayer = 0;
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.active && bt.layer == 0 && !bt.modal)
				bt.basePaint(g);
		}
		g.setClip(null);
		drawLayer = 1;
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.active && bt.isMultiLayer() && !bt.modal)
				bt.basePaint(g);
		}
		// While a marker name is set, the position is fetched from the board on every paint, so
		// the marker follows board changes.
		if (master.top instanceof BaseGameBoard && baseMarkerName != null)
			baseMarker = ((BaseGameBoard) master.top).getMarker(baseMarkerName);
		drawAllMarker(g);
		
		// Shade is on while a marker is visible or a modal tool is painted. mouseDown then only
		// serves modal tools and swallows every other click.
		if (markerRectangle != null)
			shade = true;
		else
			shade = false;
		for (int i = 0; i < activeTools.size(); i++) {
			BaseTool bt = (BaseTool) activeTools.elementAt(i);
			if (bt.active && bt.layer == 0 && bt.modal) {
				if (!shade) {
					shade = true;
	                // The dimming layer is drawn once, under the first modal tool, and only when
	                // no marker has already turned shade on.
	                g.setColor(new Color(0,0,0,64));
	                g.fillRect(0, 0, master.topWidth, master.topHeight);
				}
				// A modal window covering the marker is moved to the right edge with a 20-pixel
				// margin. If it still covers it, the window moves to x=10.
				if (markerRectangle != null && bt.getScreenPos().intersects(markerRectangle)) {
					bt.x = master.topWidth - bt.width - 20;
					if (bt.getScreenPos().intersects(markerRectangle))
						bt.x= 10;
				}
				bt.basePaint(g);
			}
		}
		if (master.toPaint instanceof BaseGameBoard) {
			// show cursor prof
			if (shade)
				master.profCursor(profCursor);
			else
				master.profCursor(null);
		}
		if (showBubble && !showMenu && currentBubble != null) {
			g.setFont(ImageStore.norm12Font);
			FontMetrics fm = g.getFontMetrics();
			int max = 0;
			for (int i = 0; i < currentBubble.length; i++) {
				if (fm.stringWidth(currentBubble[i]) > max)
					max = fm.stringWidth(currentBubble[i]);
			}
			// The bubble is the widest line plus 4 pixels and 12 pixels per line plus 4; three
			// lines give a height of 40. It is pushed left to stay on screen and is hidden while a
			// menu is open.
			currentBubbleW = max + 4;
			if (currentBubbleX + currentBubbleW > Client.master.topWidth)
				currentBubbleX = Client.master.topWidth - currentBubbleW;
			currentBubbleH = currentBubble.length * 12 + 4;
			g.setColor(Color.white);
			g.fillRect(currentBubbleX, currentBubbleY, currentBubbleW, currentBubbleH);
			g.setColor(Color.black);
			g.drawRect(currentBubbleX, currentBubbleY, currentBubbleW - 1, currentBubbleH - 1);
			for (int i = 0; i < currentBubble.length; i++)
				g.drawString(currentBubble[i], currentBubbleX + 2, currentBubbleY + 12 * i + 12);
		}
		if (showMenu && currentMenu != null) {
			g.setFont(ImageStore.norm12Font);
			FontMetrics fm = g.getFontMetrics();
			int max = 0;
			for (int i = 0; i < currentMenu.length; i++) {
				if (fm.stringWidth(currentMenu[i]) > max)
					max = fm.stringWidth(currentMenu[i]);
			}
			currentMenuW = max + 4;
			if (currentMenuX + currentMenuW > Client.master.topWidth)
				currentMenuX = Client.master.topWidth - currentMenuW;
			// The menu shows at most topHeight / 15 - 10 rows. At a height of 600 that is 30 rows;
			// longer menus scroll.
			if (currentMenu.length > Client.master.topHeight / 15 - 10)
				currentMenuRows = Client.master.topHeight / 15 - 10;
			else
				currentMenuRows = currentMenu.length;
			currentMenuH = currentMenuRows * 15 + 4;
			if (currentMenuY + currentMenuH > Client.master.topHeight)
				currentMenuY = Client.master.topHeight - currentMenuH;
			// The context image is drawn in three slices. A 15-pixel top cap sits above the rows,
			// the body is stretched from source rows 15 to height - 30, and the last 15 source
			// rows form the bottom cap. menuMove treats these caps as the scroll bands.
			g.drawImage(toolKontextImg, currentMenuX, currentMenuY - 15, currentMenuX + currentMenuW, currentMenuY, 0, 0,
					toolKontextImg.getWidth(null), 15, null);
			g.drawImage(toolKontextImg, currentMenuX, currentMenuY, currentMenuX + currentMenuW,
					currentMenuY + currentMenuH, 0, 15, toolKontextImg.getWidth(null),
					toolKontextImg.getHeight(null) - 30, null);
			g.drawImage(toolKontextImg, currentMenuX, currentMenuY + currentMenuH, currentMenuX + currentMenuW,
					currentMenuY + currentMenuH + 15, 0, toolKontextImg.getHeight(null) - 15,
					toolKontextImg.getWidth(null), toolKontextImg.getHeight(null), null);
			g.setColor(Color.black);
			int c = 0;
			for (int i = currentMenuTopRow; i < currentMenuTopRow + currentMenuRows; i++, c++) {
				g.setColor(Color.black);
				// currentMenuSel is an absolute index, so it is compared with i, not with the
				// visible row c.
				if (i == currentMenuSel) {
					g.setColor(Color.black);
					g.fillRect(currentMenuX + 2, currentMenuY + 15 * c + 2, currentMenuW - 4, 13);
					g.setColor(Color.white);
					g.drawString(currentMenu[i], currentMenuX + 2, currentMenuY + 15 * c + 13);
				} else
					g.drawString(currentMenu[i], currentMenuX + 2, currentMenuY + 15 * c + 13);
			}
		}
		if (startDragInTool instanceof DragImageHolder) {
			DragImageHolder holder = (DragImageHolder) startDragInTool;
			if (holder.getDragImage() != null)
				g.drawImage(holder.getDragImage(), dragImgX - holder.getDragImage().getWidth(null) / 2, dragImgY
						- holder.getDragImage().getHeight(null) / 2, null);
		}
		// Restores the font because bubble and menu drawing change it on the shared graphics.
		g.setFont(f);
	}

	/**
	 * the background color of menu window<br>
	 */
	Color baseTopColor = new Color(0xcac45b);

	/**
	 * the textTool for unregistered mode<br>
	 */
	static TextTool modusTextTool = null;
	

	/**
	 * shows the end dialog of the unregistered mode<br>
	 */
	public static void endRegister(boolean b) {
		// Only one such dialog is shown at a time.
		if (modusTextTool !=null && modusTextTool.getActive())
			return;
		String[] txt = new String[3];
		txt[0] = "Testversion";
		txt[1] = "img:"+MenuBoard.dataPath+"img/magister.png";
		txt[2] = "Die Testversion endet hier. Die Vollversion kann unbegrenzt gespielt werden und enthält eine umfangreiche Kampagne mit zusätzlichen spannenden Szenarien. Um diese Testversion in eine Vollversion umzuwandeln, benötigen Sie einen Lizenzschlüssel, den Sie auf www.shop.example günstig erwerben können (Klick auf Kauf-Button). Bitte unterstützen Sie die Entwicklung mit dem Kauf einer Vollversion. Im Fachhandel ist das Spiel zudem auf CD-Rom erhältlich. Vielen Dank für Ihr Interesse an Catan - Städte und Ritter.";
		String[] si = new String[4];
		si[0] = (MenuBoard.master.topWidth/2 - 150)+"";
		si[1] = "150";
		si[2] = "300";
		si[3] = "20";
		modusTextTool = new TextTool(txt, si, true);
		modusTextTool.setNameId("ExitTool");
		modusTextTool.construct(MenuBoard.master);
		modusTextTool.setId(++BaseRoomBoard.maxButId);
		final String buttons[] = new String[] { "Kaufen", "Beenden" };
		// Buttons are placed from right to left. Each one reserves its text width plus 30 pixels,
		// starting 10 pixels from the right edge.
		int sub = 0;
		int wi = 10;
		for (int i = 0; i < buttons.length; i++) {
			wi += MenuBoard.master.getOffScreenGraphics().getFontMetrics(ImageStore.textButtonFont).stringWidth(
					buttons[i]) + 30;
			modusTextTool.addTextButton(buttons[i], modusTextTool.width - wi);
		}
		modusTextTool.setActive(true);
		modusTextTool.setCloseable(false);
		modusTextTool.setDialogListener(new DialogListener() {
			public void dialogSelect(String kab) {
				if (kab.equalsIgnoreCase("kaufen"))
					BrowserControl.displayURL("http://www.shop.example/buy");
				// Either button ends the process, after opening the browser for "Kaufen".
				System.exit(0);
			}
		});
		modusTextTool.modal = true;
		// addTool appends a new tool at the end, so it starts on top anyway; the toFront calls on
		// either side keep it in front either way.
		modusTextTool.toFront();
		MenuBoard.master.to.addTool(modusTextTool);
		modusTextTool.toFront();
	}
}
