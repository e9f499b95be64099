package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A ScrollItem is the base to use for displaying scrollable content in
 * BaseItemTools
 */
public class ScrollItem extends BaseItem {

	/**
	 * A value above -1 in x or y marks a horizontal or vertical drag and holds the raw mouse
	 * coordinate at press; both -1 means no drag.
	 */
	private Point mouseDownSlider = new Point(-1, -1);
	/**
	 * Slider face positions at press; a drag adds the mouse delta to these.
	 */
	private Point origDownSlider = new Point(-1, -1);

	// virtuell Positions: x relative to top-left object in virtRect
	// y relative to top-left object in virtRect
	private Rectangle hSlider = new Rectangle(0, 0, 0, 0);
	private Rectangle vSlider = new Rectangle(0, 0, 0, 0);

	// virtuell Positions of the slider area + bounds
	private Rectangle hSliderBody = new Rectangle(0, 0, 0, 0);
	private Rectangle vSliderBody = new Rectangle(0, 0, 0, 0);

	// virtuell Dimension of content
	private Rectangle virtRect = new Rectangle(0, 0, 0, 0);

	// drawing area for inheriting tools
	private Rectangle clippingRect = new Rectangle(0, 0, 0, 0);

	// define, if a slider (for x and y) would paint
	private boolean showVertical = true;
	private boolean showHorizontal = true;

	private int sliderThickness = 8;

	// additional offset in clipping area to left, right, top and bottom
	private int padding = 2;

	// color of sliders
	private static final Color standartSliderColor = new Color(35, 130, 170);

	/**
	 * Construction of ScrollItem
	 * 
	 * @param pComponent
	 * @param pName
	 * @param pPosX
	 * @param pPosY
	 * @param pWidth
	 * @param pHeight
	 */
	public ScrollItem(BaseItemTool pComponent, String pName, int pPosX, int pPosY,
			int pWidth, int pHeight) {
		// The border is set before computeSlider because its width enters every slider and
		// clipping size. computeSlider repaints the parent, so parent must exist here.
		super(pComponent, pName, pPosX, pPosY, pWidth, pHeight);
		// set the default border
		setBorderColor(java.awt.Color.lightGray);
		// set positions of the slider to be seen by user
		computeSlider();
	}

	// accessors for the scroll wheel listener
	static Rectangle getVirtRect(ScrollItem item) {
		// These hand out the live rectangles; changes made through them bypass computeSlider and
		// its clamping.
		return item.virtRect;
	}

	static Rectangle getClippingRect(ScrollItem item) {
		return item.clippingRect;
	}

	static Rectangle getVSlider(ScrollItem item) {
		return item.vSlider;
	}

	static Rectangle getVSliderBody(ScrollItem item) {
		return item.vSliderBody;
	}

	/**
	 * Sets the dimension of the scrollable content
	 * 
	 * @param width
	 * @param height
	 */
	public void setVirtualSize(int width, int height) {
		virtRect.width = width;
		virtRect.height = height;
		computeSlider();
	}

	/**
	 * Get the dimension of the scrollable content
	 * 
	 * @return
	 */
	public Dimension getVirtualSize() {
		return new Dimension(virtRect.width, virtRect.height);
	}

	/**
	 * Get the actual position of the 'view' on the scrollable content by user
	 * 
	 * @return
	 */
	public Point getVirtualPosition() {
		return new Point(virtRect.x, virtRect.y);
	}

	public void setVirtualPosition(Point pos) {
		virtRect.x = pos.x;
		virtRect.y = pos.y;
		computeSlider();
	}

	/**
	 * Sets the Thickness of the slider, default is 8 pixel. Represents height
	 * of horizontal and slider of the vertical slider
	 * 
	 * @param thickness
	 */
	public void setSliderThickness(int thickness) {
		sliderThickness = thickness;
		computeSlider();
	}

	/**
	 * Returns the area where inheriting tools should paint their content. In
	 * coordinates of the PaintRect of the ScrollItem.
	 * 
	 * @return
	 */
	protected Rectangle getClippingRectangle() {
		return clippingRect;
	}

	/**
	 * Returns the padding between slider border and info shown in the
	 * scrollableArea
	 * 
	 * @return
	 */
	public int getPadding() {
		return padding;
	}

	/**
	 * Set the padding for appearance of inheriting tools
	 * 
	 * @param padding
	 */
	public void setPadding(int padding) {
		// Takes effect only at the next computeSlider run, after a size, position or thickness
		// change.
		this.padding = padding;
	}

	// Calculate the (corrected) face of the sliders (according to the actual
	// dimension) in virtual coordinates
	private void computeSlider() {
		// border width (0 or 1)
		int bw = (borderColor != null) ? 1 : 0;

		// compute slider coordinates (rect - insets) : rect.x, rect.y is zero position, zero padding
		// offset position of slider body relative to PaintRect
		hSliderBody.x = 0;
		// Example: rect 100x80 with border, thickness 8, padding 2: hSliderBody y 70, width 90,
		// height 9; vSliderBody x 90, height 70; clippingRect 3,3 85x65.
		hSliderBody.y = rect.height - sliderThickness - 2 * bw;
		// width = rect width - width of vertical slider body
		hSliderBody.width = rect.width	- (showVertical ? sliderThickness + 2 * bw : bw);											
		// height of slider body
		hSliderBody.height = sliderThickness + bw;

		vSliderBody.x = rect.width - sliderThickness - 2 * bw;
		vSliderBody.y = 0;
		vSliderBody.width = sliderThickness + bw; // see hSlider 
		vSliderBody.height = rect.height - (showHorizontal ? sliderThickness + 2 * bw : bw);
		
		// compute the area where inheriting tools can paint their content (relative to rect.x and rect.y)
		// padding is added to border
		clippingRect.x = bw + padding;
		clippingRect.y = bw + padding;
		// width = width(hBody) - border width (left, right) + 1 - padding (left, right)
		clippingRect.width = hSliderBody.width - 2 * bw + 1 - 2 * padding;
		// height = similiar to width
		clippingRect.height = vSliderBody.height - 2 * bw + 1 - 2 * padding;

		// Visible share of the content, at most 1, since content smaller than the view counts as
		// the view's size.
		double relationWidth = (double) clippingRect.width
				/ Math.max(virtRect.width, clippingRect.width);
		double relationHeight = (double) clippingRect.height
				/ Math.max(virtRect.height, clippingRect.height);
		

		// compute width of horizontal slider face
		hSlider.width = (virtRect.width > clippingRect.width) ? (int) ((hSliderBody.width - 1)
				* relationWidth)
				: (hSliderBody.width - 1);
		hSlider.height = sliderThickness;
		hSlider.y = hSliderBody.y + 1;
		// new position of face of hslider in virtual coordinates
		int toScrollViewWidth = Math
				.max(0, virtRect.width - clippingRect.width);
		// virtRect.x is clamped to [0, content - view]; content narrower than the view pins it to
		// 0. Example: content 170 gives ratio 0.5, face width 44 and range 85. At x=85 the face
		// sits at 1 + 45 = 46, flush with the body's right end.
		virtRect.x = (virtRect.x > toScrollViewWidth) ? toScrollViewWidth
				: (virtRect.x < 0) ? 0 : virtRect.x;

		hSlider.x = (toScrollViewWidth > 0) ? (int) (((double) virtRect.x
				/ toScrollViewWidth * ((hSliderBody.width - hSlider.width - 1))) + 1)
				: hSliderBody.x + 1;
		
		// compute height of vertical slider face
		vSlider.height = (virtRect.height > clippingRect.height) ? (int) ((vSliderBody.height - 1)
				* relationHeight)
				: (vSliderBody.height - 1);
		vSlider.width = sliderThickness;
		vSlider.x = vSliderBody.x + 1;
		
		int toScrollViewHeight = Math.max(0, virtRect.height
				- clippingRect.height);
		virtRect.y = (virtRect.y > toScrollViewHeight) ? toScrollViewHeight
				: (virtRect.y < 0) ? 0 : virtRect.y;

		vSlider.y = (toScrollViewHeight > 0) ? (int) (((double) virtRect.y
				/ toScrollViewHeight * ((vSliderBody.height - vSlider.height - 1))) + 1)
				: vSliderBody.y + 1;

		parent.repaint();

	}

	/**
	 * Pixels per wheel unit; subclasses can return a larger step.
	 */
	protected int getWheelUnit() {
		return 1;
	}

	public void notifyMouseDown(MouseEvent e, int x, int y) {
		// raw mouse
		super.notifyMouseDown(e, x, y);

		if (e.isConsumed()) {
			return;
		}

		// corrected mouse
		x -= (rect.x + 1);
		y -= rect.y;

		// A drag starts only when the content exceeds the view in that direction.
		if (hSlider.contains(x, y) && (virtRect.width > clippingRect.width)) {
			origDownSlider.x = hSlider.x;
			origDownSlider.y = vSlider.y;
			// Stored as raw coordinates, because drag events arrive unshifted.
			mouseDownSlider.x = x + rect.x + 1;
			mouseDownSlider.y = -1;
		} else if (vSlider.contains(x, y)
				&& (virtRect.height > clippingRect.height)) {
			origDownSlider.x = hSlider.x;
			origDownSlider.y = vSlider.y;
			mouseDownSlider.x = -1;
			mouseDownSlider.y = y + rect.y;
		} else {
			mouseDownSlider.x = -1;
			mouseDownSlider.y = -1;
		}
	}

	public void notifyMouseDrag(MouseEvent e, int x, int y) {
		// raw mouse
		super.notifyMouseDrag(e, x, y);

		if (e.isConsumed()) {
			return;
		}

		if (mouseDownSlider.x > -1) {
			// The face follows the mouse delta and snaps at both ends, where virtRect takes its
			// limit. In between, position maps proportionally: face at 45 in a 90 px body over 170
			// px content gives x 85.
			hSlider.x = origDownSlider.x + (x - mouseDownSlider.x);
			if (hSlider.x <= 1) // left anchor
			{
				virtRect.x = 0;
				hSlider.x = 1;
			} else if (hSlider.x >= hSliderBody.width - hSlider.width) // right
			// anchor
			{
				virtRect.x = virtRect.width - clippingRect.width;
				hSlider.x = hSliderBody.width - hSlider.width;
			} else {
				virtRect.x = (int) ((double) hSlider.x / (hSliderBody.width)
						* virtRect.width);
			}
			parent.repaint();
		} else if (mouseDownSlider.y > -1) {
			vSlider.y = origDownSlider.y + (y - mouseDownSlider.y);
			if (vSlider.y <= 1) // top anchor
			{
				virtRect.y = 0;
				vSlider.y = 1;
			} else if (vSlider.y >= vSliderBody.height - vSlider.height) // bottom
			// anchor
			{
				virtRect.y = virtRect.height - clippingRect.height;
				vSlider.y = vSliderBody.height - vSlider.height;
			} else {
				virtRect.y = (int) ((double) vSlider.y / (vSliderBody.height)
						* virtRect.height);
			}
			parent.repaint();
		}
	}

	public void notifyMouseMove(MouseEvent e, int x, int y) {
		// raw mouse
		super.notifyMouseMove(e, x, y);
		// Any move without a pressed button ends a drag.
		mouseDownSlider.x = -1;
		mouseDownSlider.y = -1;
	}

	public void notifyMouseUp(MouseEvent e, int x, int y) {
		// raw mouse
		super.notifyMouseUp(e, x, y);
		mouseDownSlider.x = -1;
		mouseDownSlider.y = -1;
	}

	public void notifyMouseWheelMoved(MouseEvent e, int x, int y, int units) {
		super.notifyMouseWheelMoved(e, x, y, units);

		// Only wheel events from the parent, and only when the content is taller than the view.
		if (e.getSource() != parent || virtRect.height <= clippingRect.height) {
			return;
		} else {
			if (parent.isVisible() && visible && rect.contains(x, y)) {
				int pixel = units * getWheelUnit();
				virtRect.y += pixel;
				if (virtRect.y < 0) {
					virtRect.y = 0;
				}
				if (virtRect.y > virtRect.height - clippingRect.height) {
					virtRect.y = virtRect.height - clippingRect.height;
				}
				// Face position follows the scroll offset proportionally and never goes above 1.
				vSlider.y = Math.max(1, (int) ((double) virtRect.y
						* vSliderBody.height / virtRect.height));
				parent.repaint();
			}
		}
	}

	/**
	 * This method should be implemented by extending classes to paint the
	 * contents into the visible area.
	 * 
	 * Note that x and y already point to the top left corner of the virtual
	 * screen and the clip is already set to the visible screen area.
	 * 
	 * @param g
	 *            paint Graphics instance
	 * @param x
	 *            horizontal position of item
	 * @param y
	 *            vertical position of item
	 */
	public void paintScroll(Graphics g, int x, int y) {
		// empty implementation
	}

	/**
	 * Do not reimplement this method in extending classes. Use paintScroll
	 * instead.
	 */
	public final void paint(Graphics g, int x, int y) {
		super.paint(g, x, y);

		// topleft position of scrollbar 
		x += rect.x;
		y += rect.y;

		// paint the background of the item
		g.setColor(enabled ? DEFAULT_EMPTY_BACKGROUND
				: DEFAULT_DISABLE_BACKGROUND);
		g.fillRect(x, y, rect.width, rect.height);
		
		// draw the border
		if (borderColor != null)
			draw3dBorder(g, x, y );

		// draw the slider (depends on borderColor)
		if (showHorizontal) {
			if (borderColor != null)
				draw3dBorder(g, x + hSliderBody.x, y	+ hSliderBody.y, hSliderBody.width, hSliderBody.height);
			
			g.setColor(enabled ? standartSliderColor : Color.darkGray);
			g.fill3DRect(x + hSlider.x, y + hSlider.y, hSlider.width, hSlider.height, true);
		}

		if (showVertical) {
			if (borderColor != null)
				draw3dBorder(g, x + vSliderBody.x, y	+ vSliderBody.y, vSliderBody.width, vSliderBody.height);
			
			g.setColor(enabled ? standartSliderColor : Color.darkGray);
			g.fill3DRect(x + vSlider.x, y + vSlider.y, vSlider.width, vSlider.height, true);
		}

		// Content is clipped to the padded area inside border and sliders.
		setClip(g, x + clippingRect.x, y + clippingRect.y, clippingRect.width, clippingRect.height);

		// The origin is shifted by the scroll offset, so offset 0 puts content (0,0) at the clip's
		// top-left. Example: border, padding 2, virtRect.y 30 gives y + 3 - 30.
		paintScroll(g, x - virtRect.x + ((borderColor != null) ? 1 : 0) + padding, y	- virtRect.y + ((borderColor != null) ? 1 : 0) + padding);

		resetClip(g);

	}

}
