package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseTool;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Simple Helper for manipulating ScrollItems with the scroll wheel from
 * outside.
 */

final class ScrollItemWheelListener implements MouseWheelListener {

	// Setup the connection to the caller
	final ScrollItem scrollItem;

	ScrollItemWheelListener(ScrollItem pComponent) {
		super();
		scrollItem = pComponent;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {

		// Ignored when the frame is visible and the event comes from master.top, when the tool is
		// not in its external frame, when the frame is hidden and the event is not over this
		// tool, or when the content fits.
		boolean frameVisible = scrollItem.parent.isStateSet(BaseTool.TOOL_STATE_EXTERN);
		if ((frameVisible &&
				e.getSource() == scrollItem.parent.master.top) || !frameVisible
		|| (!frameVisible && !scrollItem.parent.getBounds().contains(e.getPoint())) 
		|| ScrollItem.getVirtRect(scrollItem).height <= ScrollItem
						.getClippingRect(scrollItem).height) {
			return;
		} else {
			// Mouse position relative to the parent tool, the space scrollItem.rect uses.
			int x = e.getX() - scrollItem.parent.getLocation().x;
			int y = e.getY() - scrollItem.parent.getLocation().y;

			if (frameVisible
					&& scrollItem.visible && scrollItem.rect.contains(x, y)) {

				int pixel = 0;
				// Unit scrolling moves units times the wheel unit; block scrolling moves one item
				// height in the wheel's direction.
				if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
					pixel = e.getUnitsToScroll() * scrollItem.getWheelUnit();
				} else {
					pixel = scrollItem.rect.height;
					if (e.getWheelRotation() < 0 && pixel > 0) {
						pixel *= -1;

					}
				}

				// Writes the live rectangles directly, clamping to [0, content - view] as
				// ScrollItem's own wheel handler does.
				ScrollItem.getVirtRect(scrollItem).y += pixel;
				if (ScrollItem.getVirtRect(scrollItem).y < 0) {
					ScrollItem.getVirtRect(scrollItem).y = 0;
				}
				if (ScrollItem.getVirtRect(scrollItem).y > ScrollItem.getVirtRect(scrollItem).height
						- ScrollItem.getClippingRect(scrollItem).height) {
					ScrollItem.getVirtRect(scrollItem).y = ScrollItem.getVirtRect(scrollItem).height
							- ScrollItem.getClippingRect(scrollItem).height;
				}
				ScrollItem.getVSlider(scrollItem).y = Math
						.max(1,
								(int) ((double) ScrollItem
										.getVirtRect(scrollItem).y
										* ScrollItem.getVSliderBody(scrollItem).height / ScrollItem
										.getVirtRect(scrollItem).height));
				scrollItem.parent.master.repaint();
			}
		}
	}
}
