/*
 * Draws a small triangle button and, when it is left-clicked, opens a popup menu that lists the
 * owning IconBar's hidden tool buttons. Both mousePressed and mouseReleased call openMenu.
 * openMenu first hides and drops any earlier popup, then walks the IconBar's children in order.
 * Each entry is registered in IconBar.menuEntries and wired to the shared IconBar.menuListener.
 * Tools that have their own menu become submenus. If any tool cannot fill its submenu right away,
 * popWaitCnt counts it and the popup is not shown here.
 */
package de.daltatra.client;

import de.daltatra.client.tools.BaseTool;
import de.daltatra.client.tools.TrennTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * eigener Button fuer Menu
 */
class IconbarMenuButton extends IconbarButton
{
	private static final long serialVersionUID = -1472811804689242951L;
	JPopupMenu pop;
	int popWaitCnt = 0;
	Point popAt = null;

	/**
	 * Das Menu ist ein spezieller Button (speziell zum Menu offen)
	 */
	public IconbarMenuButton(IconBar ib)
	{
		super(null, ib);
	}

	public Dimension getPreferredSize()
	{
		// A fixed 19x24 size fits the outer rounded frame drawn at (1,1) with size 17x21, which
		// reaches x=18 and y=22.
		return new Dimension(19, 24);
	}

	/**
	 * konstruiere Button mit Tool
	 * 
	 * @param bt
	 *            Tool des Buttons
	 * @param ib
	 */
	private IconbarMenuButton(BaseTool bt, IconBar ib)
	{
		super(bt, ib);
	}

	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(ib.iconColor);
		// The three lines of width 5, 3 and 1 form a downward triangle centred on width/2+1; for
		// width 19, x=8 gives spans 8–12, 9–11 and 10.
		int x = getWidth() / 2 - 1;
		int y = getHeight() / 2;
		g2.drawLine(x, y - 1, x + 4, y - 1);
		g2.drawLine(x + 1, y, x + 3, y);
		g2.drawLine(x + 2, y + 1, x + 2, y + 1);
		// fadeVal scales every highlight alpha, so the highlight fades out after hover ends.
		// Pressing flips the gradient so the bright end is at the bottom.
		if (hoover || fadeVal > 0)
		{
			Paint orig = g2.getPaint();
			if (!pressed)
			{
				g2.setPaint(new GradientPaint(
				        getWidth() / 2 + 1, 2, new Color(1f, 1f, 1f, 0.5f * fadeVal),
				        getWidth() / 2, 19, new Color(1f, 1f, 1f, 0.125f * fadeVal)));
			}
			else
			{
				g2.setPaint(new GradientPaint(
				        getWidth() / 2 + 1, 2, new Color(1f, 1f, 1f, 0.125f * fadeVal),
				        getWidth() / 2, 19, new Color(1f, 1f, 1f, 0.5f * fadeVal)));
			}
			g2.fillRoundRect(2, 2, 15, 19, 6, 6);
			g2.setPaint(orig);
			g2.setColor(new Color(1f, 1f, 1f, 0.5f * fadeVal));
			g2.drawRoundRect(2, 2, 15, 19, 6, 6);
			g2.setColor(new Color(0f, 0f, 0f, 0.25f * fadeVal));
			g2.drawRoundRect(1, 1, 17, 21, 6, 6);
		}
		g2.dispose();
	}

	public void openMenu(MouseEvent e)
	{
		if (pop != null && pop.isVisible())
			pop.setVisible(false);
		// pop is cleared on every call, so a non-left click only closes an open popup.
		pop = null;
		if (SwingUtilities.isLeftMouseButton(e))
		{ // erwarte Links click
			pop = new JPopupMenu("IconBar");
			popAt = e.getPoint();
			popWaitCnt = 0;
			// first stays true until the first hidden tool is handled, so a separator tool at the
			// start of the list produces no leading separator.
			boolean first = true; // unterdruecke ersten Separator
			for (int i = 0; i < ib.getComponentCount(); i++)
			{
				Component c = ib.getComponent(i);
				if (c instanceof IconbarButton)
				{
					// Only buttons that are hidden and carry a tool are listed; visible ones are
					// already on the bar.
					if (!c.isVisible() && ((IconbarButton)c).bt != null)
					{
						IconbarButton ibb = (IconbarButton)c;
						BaseTool bt = ibb.bt;
						if (bt instanceof TrennTool)
						{
							if (! first)
							{
								pop.addSeparator();
							}
						}
						else
						{
							JMenuItem mi = new JMenuItem(bt.getText(), ibb.getIcon());
							mi.setEnabled(bt.isActive());
							mi.setFont(IconBar.menuFont);
							mi.addActionListener(IconBar.menuListener);
							EntryOwner eo = new EntryOwner();
							// The entry id is "*ICON*" followed by the tool name, e.g.
							// "*ICON*save" for a tool named save.
							eo.id = new StringBuffer ("*ICON*").append(bt.getName()).toString();
							eo.obj = bt;
							IconBar.menuEntries.put(mi, eo);
							if (bt.hasMenu())
							{
								JPopupMenu pop2 = new JPopupMenu(bt.getText());
								JMenu mi2 = new JMenu(bt.getText());
								mi2.setIcon(ibb.getIcon());
								// When the tool also has a direct action, the plain item is placed
								// at the top of its submenu, so it stays reachable.
								if (bt.hasAction() != null)
								{
									pop2.add(mi);
								}
								// A non-null result means the submenu is already filled. Its items
								// are moved one by one from the temporary popup into the JMenu,
								// because a component can have only one parent.
								if (bt.setMenu(pop2) != null)
								{ // gleich fertig erhalten
									Component[] all = pop2.getComponents();
									for (int j = 0; j < all.length; j++)
									{
										pop2.remove(all[j]);
										mi2.add(all[j]);
									}
								}
								else
								{
									popWaitCnt++; // Menue noch nicht fertig, nicht sofort anzeigen
								}
								pop.add(mi2);
							}
							else
								pop.add(mi);
						}
						first = false;
					}
				}
			}
			// The popup is shown only if every submenu was complete. popAt keeps the click point.
			if (popWaitCnt == 0)
			{
				pop.show(this, e.getX(), e.getY());
			}
			// Consuming the event keeps the left click from going on to other listeners.
			e.consume();
		}
	}

	public void mousePressed(MouseEvent e)
	{
		openMenu(e);
		pressed = true;
		repaint();
	}

	public void mouseReleased(MouseEvent e)
	{
		openMenu(e);
		pressed = false;
		repaint();
	}
}
