/*
 * Sizes itself to the tool's current width and height and repaints through an off-screen image: a
 * light gray fill tiled with a frame image, then the tool, then the client's tooltip, then one
 * copy to the screen. The kind of tool, fixed at construction in useNewEvents, decides for each
 * event whether it reaches BaseItemTool's handler, reaches the tool's own mouse handler followed
 * by a client repaint, or is dropped.
 */
package de.daltatra.client.tools;

import de.daltatra.client.util.tooltips.Tooltip;
import de.daltatra.client.util.tooltips.TooltipProvider;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Double-buffered canvas for a BaseTool. Input goes to BaseItemTool handlers, or else to the tool's own
 * mouse handlers.
 */
class ToolCanvas extends Canvas implements MouseMotionListener, MouseListener,
		KeyListener, TooltipProvider {

	private static final long serialVersionUID = -3730792051445697286L;

	BaseTool bt;

	Image offImg = null;

	Graphics offG;

	int width, height;

	int sc = 0;

	/**
	 * Decided once in the constructor; a tool that is a BaseItemTool receives every key, mouse and
	 * wheel event.
	 */
	boolean useNewEvents = true;

	public ToolCanvas(BaseTool bto) {
		bt = bto;
		useNewEvents = bt instanceof BaseItemTool;
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);

		try {
			// Mausrad ist nicht in jeder Laufzeitumgebung vorhanden
			addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					// Only unit scrolls are forwarded, with their unit count; block scrolls are
					// ignored.
					if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
						ToolCanvas.this.mouseWheelMoved(e, e
								.getUnitsToScroll());
					}
				}
			});
		} catch (Throwable e) {
		}

	}

	/**
	 * Every size query reports the tool's size, so layouts always give the canvas the tool's
	 * dimensions.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(bt.getWidth(), bt.getHeight());
	}

	public Dimension getMinimumSize() {
		return new Dimension(bt.getWidth(), bt.getHeight());
	}

	public Dimension getPreferredSize() {
		return new Dimension(bt.getWidth(), bt.getHeight());
	}

	public Dimension minimumSize() {
		return new Dimension(bt.getWidth(), bt.getHeight());
	}

	public Dimension preferredSize() {
		return new Dimension(bt.getWidth(), bt.getHeight());
	}

	public void setSize(int w, int h) {
		super.setSize(w, h);
		offG = null; // neue Image legen
	}

	public void update(Graphics g) {
		// Calls paint directly instead of AWT's default clear-then-paint, since the buffer covers
		// the whole canvas.
		paint(g);
	}

	public Tooltip getTooltip(int x, int y) {
		// bt must implement TooltipProvider, or this cast throws ClassCastException.
		return ((TooltipProvider) bt).getTooltip(x, y);
	}

	public void keyPressed(KeyEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).keyPressed(e);
		else {
			// Old-style tools pass non-modifier keys to the client.
			if (!bt.master.events.isModifierKey(e))
				bt.master.keyPressed(e);
		}

	}

	public void keyReleased(KeyEvent e) {
		// Old-style tools get no key releases or typed keys, and no clicks, enter, exit or wheel
		// events either.
		if (useNewEvents)
			((BaseItemTool) bt).keyReleased(e);
	}

	public void keyTyped(KeyEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).keyTyped(e);
	}

	public void mouseClicked(MouseEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).mouseClicked(e);
	}

	public void mouseEntered(MouseEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).mouseExited(e);
	}

	public void mousePressed(MouseEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).mousePressed(e);
		else {

			bt.mousePressed(e);
			// Presses and drags on old-style tools repaint the client here; releases and moves do
			// not.
			if (bt.master != null) {
				bt.master.repaint();
			} else
				System.out.println("ToolCanvas: Master null");
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).mouseReleased(e);
		else

			bt.mouseReleased(e);
	}

	public void mouseDragged(MouseEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).mouseDragged(e);
		else {

			bt.mouseDragged(e);
			if (bt.master != null)
				bt.master.repaint();
			else
				System.out.println("ToolCanvas: Master null");
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (useNewEvents)
			((BaseItemTool) bt).mouseMoved(e);
		else
			bt.mouseMoved(e);
	}

	public void mouseWheelMoved(MouseEvent e, int units) {
		if (useNewEvents)
			((BaseItemTool) bt).mouseWheelMoved(e, units);
	}

	public void paint(Graphics g) {
		int wi = getSize().width;
		int he = getSize().height;
		// The buffer is recreated on first paint, after setSize cleared offG, or when the canvas
		// size no longer matches the image. offG is set again on every paint, so later paints
		// reuse the image.
		if (offG == null || offImg.getWidth(null) != wi || offImg.getHeight(null) != he) {
			if (offImg != null)
				offImg.flush();
			offImg = createImage(wi, he);
		}
		offG = offImg.getGraphics();
		offG.setColor(Color.gray.brighter());
		offG.fillRect(0, 0, wi, he);

		// Tiles frameImg[10] on a 64 by 16 grid from the top left; a 300 by 122 canvas takes 5
		// columns and 8 rows, 40 draws in all.
		for (int i = 0; i < he; i += 16)
			for (int j = 0; j < wi; j += 64)
				offG.drawImage(InternalToolFrame.frameImg[10], j, i, null);
		offG.setClip(0, 0, wi, he);
		bt.paint(offG);

		// The tooltip is drawn after the tool so it stays on top, and before the copy so it
		// appears in the same frame.
		bt.master.tooltipTimer.paintTooltip(this, offG);

		g.drawImage(offImg, 0, 0, null);
	}
}
