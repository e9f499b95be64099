/*
 * Builds the inner layout of a VampireScrollableBar and drives its scrolling. In scroll mode the
 * tabbed panel sits in a JViewport between jump-to-first and jump-to-last buttons, plus either
 * step buttons (horizontal) or a vertical scrollbar (vertical); otherwise it sits in a fixed panel
 * that grows to fit its last tab. A viewport change listener shows the navigation controls only
 * while the view is longer than the space left beside the channel, and a tab listener scrolls a
 * tab into view. Pressing a step button calls move() once, then a background thread repeats it on
 * the event thread while the shared volatile pressed flag stays set.
 */
package de.daltatra.client.vampire;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ViewportLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

/**
 * Also serves as the mouse listener of both step buttons, so one instance holds the press state
 * for either of them.
 */
public class VampireScrollableBarUI extends ComponentUI implements SwingConstants, MouseListener {
	VampireScrollableBar sb;
	private JViewport scrollView;
	private JPanel fixPanel;
	private VampireButton scrollF;
	private VampireButton scrollB;
	private VampireButton goFirst;
	private VampireButton goEnd;
	private JScrollBar scrollBar;
	/**
	 * Button last pressed; move() compares it with scrollF to pick forward or backward.
	 */
	private JButton source;
	/**
	 * Written on the event thread by press, release and exit, and read by the repeat thread, hence
	 * volatile.
	 */
	volatile boolean pressed;
	/**
	 * Reused while still alive, so pressing again during a repeat does not start a second thread.
	 */
	public Thread repeatMove;

	public static ComponentUI createUI(JComponent c) {
		return new VampireScrollableBarUI();
	}

	@Override
	public void installUI(JComponent c) {
		this.sb = (VampireScrollableBar) c;
		// 0 and 1 are BoxLayout.X_AXIS and Y_AXIS, matching the bar's orientation.
		int axis = this.sb.isHorizontal() ? 0 : 1;
		this.sb.setLayout(new BoxLayout(this.sb, axis));
		VampireTabbedPanel box = this.sb.getVampireTabbedPanel();

		// A channel set to come first is added before the controls; otherwise it is added last,
		// after the glue.
		if ((this.sb.isChannelEnable()) && (this.sb.isChannelFirst())) {
			this.sb.add(this.sb.getChannel());
			this.sb.add(this.sb.isHorizontal() ? Box.createHorizontalStrut(2) : Box.createVerticalStrut(2));
		}

		if (this.sb.isScrollEnable()) {
			this.goFirst = createButton(VampireButton.ROUNDED_LEFT);
			this.goFirst.setVisible(false);
			this.goFirst.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					VampireScrollableBarUI.this.sb.getVampireTabbedPanel().getTabAt(0).setSelected(true);
				}
			});
			this.goEnd = createButton(VampireButton.ROUNDED_RIGHT);
			this.goEnd.setVisible(false);
			this.goEnd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					VampireScrollableBarUI.this.sb.getVampireTabbedPanel()
							.getTabAt(VampireScrollableBarUI.this.sb.getVampireTabbedPanel().getTabCount() - 1)
							.setSelected(true);
				}
			});

			// Viewport whose minimum length along the bar's axis is only 4 pixels, so BoxLayout
			// can squeeze it below the tabs' length and scrolling becomes needed; across the axis
			// it keeps the view's preferred size.
			this.scrollView = new JViewport() {
				private static final long serialVersionUID = 7632909555944286228L;

				@Override
				protected LayoutManager createLayoutManager() {
					return new ViewportLayout() {
						private static final long serialVersionUID = -1799278477054289163L;

						@Override
						public Dimension minimumLayoutSize(Container parent) {
							Component view = ((JViewport) parent).getView();
							if (view == null) {
								return new Dimension(4, 4);
							}
							Dimension d = view.getPreferredSize();
							if (VampireScrollableBarUI.this.sb.isHorizontal()) {
								return new Dimension(4, (int) d.getHeight());
							}
							return new Dimension((int) d.getWidth(), 4);
						}

					};
				}
			};

			this.scrollView.setView(box);

			box.addTabsListener(new VampireTabAdapter() {
				@Override
				public void itemStateChanged(VampireTab tab, int event) {
					// Only event code 1 is handled: the view moves when the tab starts before the
					// visible rectangle or ends past it. Example: view at x=100, width 200, tab at
					// x=250, width 80 ends at 330 > 300, so the view jumps to x=250 and the tab
					// lands at the left edge.
					if (event == 1) {
						if (VampireScrollableBarUI.this.sb.isHorizontal()) {
							if ((VampireScrollableBarUI.this.scrollView.getViewPosition().x > tab.getLocation().x)
									|| (VampireScrollableBarUI.this.scrollView.getViewRect().x
											+ VampireScrollableBarUI.this.scrollView.getViewRect().width < tab
													.getBounds().x + tab.getBounds().width)) {
								VampireScrollableBarUI.this.scrollView.setViewPosition(tab.getLocation());
							}
						} else if ((VampireScrollableBarUI.this.scrollView.getViewPosition().y > tab.getLocation().y)
								|| (VampireScrollableBarUI.this.scrollView.getViewRect().y
										+ VampireScrollableBarUI.this.scrollView.getViewRect().height < tab.getBounds().y
												+ tab.getBounds().height)) {
							VampireScrollableBarUI.this.scrollView.setViewPosition(tab.getLocation());
						}
					}
				}

			});
			this.scrollView.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					// True when the bar's length minus the channel and its 2-pixel strut is
					// shorter than the view. Example: bar width 400, channel 60 leaves 338; a
					// 500-wide view overflows, so the controls appear and tabs lose their
					// rounding.
					boolean cond = VampireScrollableBarUI.this.sb.isHorizontal()
							? (VampireScrollableBarUI.this.sb.getWidth()
									- VampireScrollableBarUI.this.sb.getChannel().getWidth() - 2 < VampireScrollableBarUI.this.scrollView
											.getViewSize().width)
							: (VampireScrollableBarUI.this.sb.getHeight()
									- VampireScrollableBarUI.this.sb.getChannel().getHeight() - 2 < VampireScrollableBarUI.this.scrollView
											.getViewSize().height);
					if (cond) {
						VampireScrollableBarUI.this.goFirst.setVisible(true);
						// scrollB and scrollF exist only in horizontal mode and scrollBar only in
						// vertical mode, hence the null checks.
						if (VampireScrollableBarUI.this.scrollB != null) {
							VampireScrollableBarUI.this.scrollB.setVisible(true);
						}
						if (VampireScrollableBarUI.this.scrollF != null) {
							VampireScrollableBarUI.this.scrollF.setVisible(true);
						}
						if (VampireScrollableBarUI.this.scrollBar != null) {
							VampireScrollableBarUI.this.scrollBar.setVisible(true);
						}
						VampireScrollableBarUI.this.goEnd.setVisible(true);
						VampireScrollableBarUI.this.sb.getVampireTabbedPanel().setRoundedTab(false);
					} else {
						VampireScrollableBarUI.this.goFirst.setVisible(false);
						if (VampireScrollableBarUI.this.scrollB != null) {
							VampireScrollableBarUI.this.scrollB.setVisible(false);
						}
						if (VampireScrollableBarUI.this.scrollF != null) {
							VampireScrollableBarUI.this.scrollF.setVisible(false);
						}
						if (VampireScrollableBarUI.this.scrollBar != null) {
							VampireScrollableBarUI.this.scrollBar.setVisible(false);
						}
						VampireScrollableBarUI.this.goEnd.setVisible(false);
						VampireScrollableBarUI.this.sb.getVampireTabbedPanel().setRoundedTab(true);
						// Relayout after hiding so the freed space goes back to the viewport.
						VampireScrollableBarUI.this.sb.doLayout();
					}
				}
			});

			if (this.sb.isHorizontal()) {
				// Step buttons get mouse listeners rather than action listeners so that holding
				// them down can repeat through mousePressed.
				this.scrollB = createButton(VampireButton.NO_ROUNDED);
				this.scrollB.setVisible(false);
				this.scrollB.addMouseListener(this);
				this.scrollF = createButton(VampireButton.NO_ROUNDED);
				this.scrollF.setVisible(false);
				this.scrollF.addMouseListener(this);

				this.goFirst.setIcon(Vampire.img.getIcon("pageStart"));
				this.scrollB.setIcon(Vampire.img.getIcon("pagePrev"));
				this.scrollF.setIcon(Vampire.img.getIcon("pageNext"));
				this.goEnd.setIcon(Vampire.img.getIcon("pageEnd"));

				// Order along the axis: first, back, viewport, forward, end.
				this.sb.add(this.goFirst);
				this.sb.add(this.scrollB);
				this.sb.add(this.scrollView);
				this.sb.add(this.scrollF);
				this.sb.add(this.goEnd);

			} else {
				this.goFirst.setIcon(Vampire.img.getIcon("pageStartV"));
				this.goEnd.setIcon(Vampire.img.getIcon("pageEnd"));

				JPanel panel = new JPanel(new BorderLayout());
				JScrollPane scroll = new JScrollPane();
				scroll.setBorder(null);
				// 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER.
				scroll.setHorizontalScrollBarPolicy(31);
				scroll.setViewport(this.scrollView);
				// Adding the pane's vertical scrollbar to box2 reparents it, placing it between
				// the jump buttons instead of at the pane's edge.
				this.scrollBar = scroll.getVerticalScrollBar();
				this.scrollBar.setVisible(false);
				panel.add(scroll, "Center");
				Box box2 = Box.createVerticalBox();
				box2.add(this.goFirst);
				box2.add(this.scrollBar);
				box2.add(this.goEnd);
				panel.add(box2, "East");

				this.sb.add(panel);
			}

		} else {
			// Non-scrolling mode: the panel's height is recomputed by resizeFixPanel on resize, on
			// tab event 1, and when tabs are added or removed.
			this.fixPanel = new JPanel(new BorderLayout());
			this.sb.add(this.fixPanel);
			this.fixPanel.add(box);

			this.fixPanel.addComponentListener(new ComponentListener() {
				public void componentHidden(ComponentEvent arg0) {
				}

				public void componentMoved(ComponentEvent arg0) {
				}

				public void componentResized(ComponentEvent arg0) {
					VampireScrollableBarUI.this.resizeFixPanel();
				}

				public void componentShown(ComponentEvent arg0) {
				}
			});

			box.addTabsListener(new VampireTabAdapter() {
				@Override
				public void itemStateChanged(VampireTab tab, int event) {
					if (event == 1) {
						VampireScrollableBarUI.this.resizeFixPanel();
					}
				}
			});
			box.addContainerListener(new ContainerListener() {
				public void componentAdded(ContainerEvent arg0) {
					// Laying out first makes the tab positions current before resizeFixPanel reads
					// the last tab's bounds.
					VampireScrollableBarUI.this.sb.getVampireTabbedPanel().doLayout();
					VampireScrollableBarUI.this.resizeFixPanel();
				}

				public void componentRemoved(ContainerEvent arg0) {
					VampireScrollableBarUI.this.sb.getVampireTabbedPanel().doLayout();
					VampireScrollableBarUI.this.resizeFixPanel();
				}
			});
		}
		// Glue takes the spare length, pushing a trailing channel to the far end.
		this.sb.add(this.sb.isHorizontal() ? Box.createHorizontalGlue() : Box.createVerticalGlue());

		if ((this.sb.isChannelEnable()) && (!this.sb.isChannelFirst())) {
			this.sb.add(this.sb.isHorizontal() ? Box.createHorizontalStrut(2) : Box.createVerticalStrut(2));
			this.sb.add(this.sb.getChannel());
		}
	}

	/**
	 * Sizes the fixed panel's height to the bottom edge of the tabbed panel's last component,
	 * leaving it alone when the current height already ends inside that component. Example: last
	 * tab at y=40 with height 20 keeps heights 41 to 60; a height of 80 becomes 60. An empty panel
	 * changes nothing.
	 */
	private void resizeFixPanel() {
		int nbComp = this.sb.getVampireTabbedPanel().getComponentCount();
		if (nbComp > 0) {
			Component cmp = this.sb.getVampireTabbedPanel().getComponent(nbComp - 1);
			if ((this.fixPanel.getHeight() > cmp.getLocation().y)
					&& (this.fixPanel.getHeight() <= cmp.getLocation().y + cmp.getHeight()))
				return;
			Dimension dim = new Dimension(this.fixPanel.getWidth(), cmp.getLocation().y + cmp.getHeight());
			this.fixPanel.setPreferredSize(dim);
			this.fixPanel.setSize(dim);
		}
	}

	public void uninstallUI(JComponent c) {
	}

	protected VampireButton createButton(int style) {
		// 15x15 buttons oriented like the bar, filled across its axis and centred for BoxLayout.
		VampireButton button = new VampireButton(15, 15, style, this.sb.isHorizontal() ? 0 : 1);
		button.setFill(this.sb.isHorizontal() ? VampireButton.VERTICAL_FILL : VampireButton.HORIZONTAL_FILL);
		button.setAlignmentX(0.5F);
		button.setAlignmentY(0.5F);
		return button;
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
		this.pressed = false;
	}

	public void mouseReleased(MouseEvent arg0) {
		this.pressed = false;
	}

	/**
	 * Takes one step at once, then starts the repeat thread unless one is still running.
	 */
	public void mousePressed(MouseEvent arg0) {
		Object o = arg0.getSource();
		this.pressed = true;
		this.source = (JButton) o;
		move();
		if ((this.repeatMove == null) || (!this.repeatMove.isAlive())) {
			this.repeatMove = new Thread() {
				@Override
				public void run() {
					// Delay halves after each step and then holds at 10 ms: 500, 250, 125, 62, 31,
					// 15, 7, 10, 10 and so on.
					int accl = 500;
					while (VampireScrollableBarUI.this.pressed) {
						try {
							Thread.sleep(accl);
							if (VampireScrollableBarUI.this.pressed) {
								// move() changes the view, so the repeat thread has it run on the
								// event thread and waits for it.
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										VampireScrollableBarUI.this.move();
									}
								});
							}
							if (accl <= 10) {
								accl = 10;
							} else {
								accl /= 2;
							}
						} catch (InterruptedException | InvocationTargetException ie) {
							return;
						}
					}
				}
			};
			this.repeatMove.start();
		}
	}

	/**
	 * Probes the tab 10 pixels inside the view's top-left corner, then the component just past its
	 * far edge (forward) or just before its near edge (back), and aligns the view with that one.
	 * Example: view at x=0, tab A spans 0 to 99, tab B starts at 100; going forward the probe hits
	 * A, then x=100 hits B, so the view moves to 100.
	 */
	public void move() {
		Point p = this.scrollView.getViewPosition();
		VampireTabbedPanel box = this.sb.getVampireTabbedPanel();

		p.x += 10;
		p.y += 10;

		Component cmp = box.getComponentAt(p);

		// Nothing under the probe: the view stays put.
		if (cmp == null) {
			return;
		}

		int x = p.x;
		int y = p.y;

		if (this.sb.isHorizontal()) {
			if (this.source == this.scrollF)
				x = cmp.getX() + cmp.getWidth() + 1;
			else
				x = cmp.getX() - 1;
		} else {
			if (this.source == this.scrollF)
				y = cmp.getY() + cmp.getHeight() + 1;
			else {
				y = cmp.getY() - 1;
			}
		}
		cmp = box.getComponentAt(new Point(x, y));

		if (cmp == null) {
			return;
		}

		p.x = cmp.getLocation().x;
		p.y = cmp.getLocation().y;

		if (this.sb.isHorizontal()) {
			// Clamps so the view never runs past the end. Example: view width 600, extent 200,
			// target x=450 gives 600-450-200 < 0, so x becomes 400.
			if (this.scrollView.getViewSize().width - p.x - this.scrollView.getExtentSize().width <= 0)
				p.x = (this.scrollView.getViewSize().width - this.scrollView.getExtentSize().width);
		} else if (this.scrollView.getViewSize().height - p.y - this.scrollView.getExtentSize().height <= 0) {
			p.y = (this.scrollView.getViewSize().height - this.scrollView.getExtentSize().height);
		}

		// The coordinate across the axis is zeroed so the view moves only along the bar.
		if (this.sb.isHorizontal())
			p.y = 0;
		else {
			p.x = 0;
		}
		this.scrollView.setViewPosition(p);
		this.scrollView.repaint();
	}
}
