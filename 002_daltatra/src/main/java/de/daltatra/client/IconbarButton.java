package de.daltatra.client;

import de.daltatra.client.tools.BaseTool;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * One tool in the icon bar. A click hides the open tool, or runs its action (a LocalTool's opens
 * it) or shows it; the right button opens the tool's menu, as a click does for a tool with a menu
 * but neither a window nor an action. The highlight under the mouse fades in
 * and out (fadeVal 0..1).
 */
class IconbarButton extends JButton implements MouseListener, ActionListener
{
	private static final long serialVersionUID = 4529187633051829174L;
	BaseTool bt;
	IconBar ib;
	boolean hoover = false;
	boolean pressed = false;
	float fadeVal = 0;
	Timer fader = new Timer(40, this);

	public IconbarButton(BaseTool bt, IconBar ib)
	{
		this.bt = bt;
		this.ib = ib;
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
		setOpaque(false);
		if (bt != null)
		{
			if (bt.toolIconImg != null)
				setIcon(new ImageIcon(bt.toolIconImg));
			else
				setText(bt.getText());
			setToolTipText(bt.getText());
		}
		addMouseListener(this);
	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		return new Dimension(Math.max(d.width, 24), 24);
	}

	/** A step of the fade, driven by the timer. */
	public void actionPerformed(ActionEvent e)
	{
		fadeVal += hoover ? 0.25f : -0.25f;
		if (fadeVal >= 1 || fadeVal <= 0)
		{
			fadeVal = Math.max(0, Math.min(1, fadeVal));
			fader.stop();
		}
		repaint();
	}

	public void mouseEntered(MouseEvent e)
	{
		hoover = true;
		fader.start();
	}

	public void mouseExited(MouseEvent e)
	{
		hoover = false;
		pressed = false;
		fader.start();
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		pressed = true;
		repaint();
		if (bt == null || !bt.isActive())
			return;
		String action = null;
		if (bt.hasMenu() && (SwingUtilities.isRightMouseButton(e) || !bt.isVisible() && (action = bt.hasAction()) == null))
		{
			JPopupMenu pop = new JPopupMenu(bt.getText());
			ib.waiting = this;
			if (bt.setMenu(pop) != null)
				ib.setMenu(pop);
		}
		else if (bt.isVisible())
			bt.setVisible(false);
		else if (action != null || (action = bt.hasAction()) != null)
			bt.master.executeCommand(action);
		else
			bt.setVisible(true);
	}

	public void mouseReleased(MouseEvent e)
	{
		pressed = false;
		repaint();
	}
}
