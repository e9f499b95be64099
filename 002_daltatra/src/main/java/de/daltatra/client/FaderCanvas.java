/*
 * Animates an image on a background thread and draws it into the client's off-screen buffer. The
 * constructor starts a low-priority thread that waits in goBed until wakeup or setImageFocus sets
 * pending. The thread then raises the step counter i by 2 every 250 ms up to 100, repainting each
 * time, and goes back to waiting. paint starts the image at 610x392 and enlarges it about (focusX,
 * focusY), or shrinks it toward the centre over a grey fill when both are under 40. Presses and
 * drags go to master.to.
 */
package de.daltatra.client;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

class FaderCanvas extends Canvas implements Runnable {
	private static final long serialVersionUID = -6700276745839668986L;
	volatile Image img;
	volatile boolean quit = false;
	/**
	 * Animation step, from 0 to 100 in steps of 2.
	 */
	volatile int i = 0;
	volatile int focusX, focusY;
	/**
	 * Set by wakeup and cleared by goBed, so a wakeup sent before the thread waits is not lost.
	 */
	private boolean pending = false;
	Client master;
	Thread runThread = null;

	public FaderCanvas(Client client, Image img, int focusX, int focusY) {
		master = client;
		this.img = img;
		this.focusX = focusX;
		this.focusY = focusY;
		setSize(master.topWidth, master.topHeight);
		runThread = new Thread(this);
		runThread.setName("FaderCanvas");
		runThread.start();
	}

	synchronized public void setImageFocus(Image img, int focusX, int focusY) {
		this.img = img;
		this.focusX = focusX;
		this.focusY = focusY;
		// If a run is in progress it restarts from 0; pending stays set, so one more run follows.
		i = 0;
		quit = false;
		wakeup();
	}

	synchronized public void wakeup() {
		pending = true;
		notify();
	}

	synchronized public void goBed() {
		try {
			// The loop guards against spurious wakeups, and each wakeup releases one run.
			while (!pending) {
				wait();
			}
			pending = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void run() {
		runThread.setPriority(Thread.MIN_PRIORITY);
		while (runThread == Thread.currentThread()) {
			goBed();
			i = 0;
			while (!quit) {
				synchronized (this) {
					i += 2;
					// 50 steps of 2 reach 100, about 12.5 s at 250 ms per step.
					if (i > 100) {
						i = 100;
						quit = true;
					}
				}
				repaint();
				try {
					Thread.sleep(250);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Painting straight away skips the default background clear.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Graphics offScreen = master.getOffScreenGraphics();
		if (focusX < 40 && focusY < 40) {
			offScreen.setColor(Color.gray.brighter());
			offScreen.fillRect(0, 0, master.topWidth, master.topHeight);
			// The corner moves by 3i, 2i and the size is 610−6i by 392−4i, shrinking toward the
			// centre.
			offScreen.drawImage(img, -150 + 150 * (i + 50) / 50, -100 + 100 * (i + 50) / 50, 910 - 300 * (i + 50) / 50, 592 - 200 * (i + 50) / 50, this);
		} else {
			// The scale is (i+50)/50: 1 at i=0 (610x392 at the origin) and 3 at i=100, offset by
			// focus·(1−scale) so the focus point stays fixed.
			offScreen.drawImage(img, focusX - (focusX) * (i + 50) / 50, focusY - (focusY) * (i + 50) / 50, 610 * (i + 50) / 50, 392 * (i + 50) / 50, this);
		}
		master.drawRest(g);
	}

	/**
	 * Both handlers report the event as handled either way and repaint only when master.to returns
	 * true.
	 */
	public boolean mouseDrag(Event e, int x, int y) {
		if (master.to.mouseDrag(x, y)) {
			repaint();
			return true;
		}
		return true;
	}

	public boolean mouseDown(Event evt, int x, int y) {
		if (master.to.mouseDown(x, y)) {
			repaint();
			return true;
		}
		return true;
	}

	/**
	 * Every size hint is the client's top area size, which fixes the canvas to it.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getMinimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension getPreferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension minimumSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}

	public Dimension preferredSize() {
		return new Dimension(master.topWidth, master.topHeight);
	}
}
