/*
 * Draws a fanned stack of images, each shifted by deltax and deltay from the one before, centred
 * in a 150 by 90 area, and reports which image the mouse is over. setData copies the arrays and
 * computes the offsets, and the delta setters recompute them. mouseMove hit-tests the images,
 * shows the bubble text of the one hit and passes its index, or -1, to the overlay listener.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.OverlayListener;

import java.awt.Graphics;
import java.awt.Image;

public class OverlayTool extends BaseTool {
	OverlayListener overlayListener;
	
	Image data[];
	String bubbleText[];
	long lastTill[];
	
	boolean noData = true;
	int offx = 0;
	int offy = 0;
	int deltax = 10;
	int deltay = 0;
	int imw = 0;
	int imh = 0;
	
	

	public OverlayTool() {
		super();
		width = 150;
		height = 90;
	}

	/**
	 * Sizes come from the first image, so all images are treated as equal in size, and bubbles
	 * needs at least as many entries as images for mouseMove. Example: three 50-wide images with
	 * deltax 10 give offx (150 - 50 - 20) / 2 = 40.
	 */
	public void setData(Image[] images, String bubbles[], long lastTimes[]) {
		if (images == null || images.length == 0) {
			this.lastTill = null;
			this.bubbleText = null;
			this.data = null;
			offx = 0;
			offy = 0;
			imw = 0;
			imh = 0;
			noData = true;
			return;
		}
		
		data = new Image[images.length];
		bubbleText = new String[bubbles.length];
		lastTill = new long[lastTimes.length];
		
		for (int i = 0; i < data.length; i++) {
			data[i] = images[i];
			
		}
		for (int i = 0; i < lastTill.length; i++) {
			lastTill[i] = lastTimes[i];
			
		}
		for (int i = 0; i < bubbleText.length; i++) {
			bubbleText[i] = bubbles[i];
		}
		
		offx = (width-images[0].getWidth(null)-(images.length-1)*deltax)/2;
		offy = (height-images[0].getHeight(null)-(images.length-1)*deltay)/2;
		imw = images[0].getWidth(null);
		imh = images[0].getHeight(null);
		noData = false;
	}

	/**
	 * @return Returns the deltax.
	 */
	public int getDeltax() {
		return deltax;
	}
	/**
	 * @param deltax The deltax to set.
	 */
	public void setDeltax(int deltax) {
		this.deltax = deltax;
		if (data != null && !noData) offx = (width-imw-(data.length-1)*deltax)/2;
	}
	
	/**
	 * @return Returns the deltay.
	 */
	public int getDeltay() {
		return deltay;
	}
	/**
	 * @param deltay The deltay to set.
	 */
	public void setDeltay(int deltay) {
		this.deltay = deltay;
		if (data != null && !noData) offy = (height-imh-(data.length-1)*deltay)/2;
	}
	
	public boolean mouseMove(int x, int y) {
		if (data != null && !noData) {
			for (int i = 0; i < data.length; i++) {
				// Each image but the last is hit only on its deltax-wide visible strip, the last
				// on its full width; in the example x 41–49 hits image 0, 51–59 image 1 and 61–109
				// image 2, since the bounds are strict.
				int w = i<data.length-1?deltax:imw;
				if (x > offx+i*deltax && y > offy+i*deltay && x < offx + i*deltax+w  && y < offy + i*deltay+imh ) {
					
					Tools.setBubbleText(bubbleText[i], this.getScreenPos().x+x, this.getScreenPos().y+y);
					// The overlay listener must be set before the mouse moves over loaded data.
					overlayListener.overlayClick(i);
					return false;
				}
			
				
			}
			overlayListener.overlayClick(-1);
			Tools.setBubble(null, 0, 0);
			return false;
		}
		
		return false;
	}
	
	/**
	 * Losing focus clears the selection and bubble only when the listener reports a selected
	 * image.
	 */
	public void setActive(boolean focused) {
		if (!focused) {
			if (overlayListener != null && overlayListener.getOverlayClick() > -1) {
				overlayListener.overlayClick(-1);
				Tools.setBubble(null, 0, 0);
			}
		}
		super.setActive(focused);
	}
	
	
	
	public void mouseLeave(int x, int y) {
		if (overlayListener != null) overlayListener.overlayClick(-1);
		Tools.setBubble(null, 0, 0);
	}
	
	public void paint(Graphics g) {
		if (data == null || noData) return;
		
		for (int i = 0; i < data.length; i++) {
			
			g.drawImage(data[i], offx+i*deltax, offy+i*deltay, null);
			
		}
	}
	/**
	 * @return Returns the overlayListener.
	 */
	public OverlayListener getOverlayListener() {
		return overlayListener;
	}
	/**
	 * @param overlayListener The overlayListener to set.
	 */
	public void setOverlayListener(OverlayListener overlayListener) {
		this.overlayListener = overlayListener;
	}
}
