package de.daltatra.client;

import de.daltatra.client.tools.BaseTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The bar of tool icons above the board. Icons that do not fit are hidden and offered in the
 * menu of the arrow button at the right end. Menu entries of the tools are registered in
 * menuEntries, so the shared menuListener hands a choice back to the tool that made the entry.
 */
public class IconBar extends JPanel
{
	private static final long serialVersionUID = -3326502949101946286L;
	public static Font menuFont = new Font("Dialog", Font.PLAIN, 11);
	public static Hashtable menuEntries = new Hashtable();
	public static ActionListener menuListener;

	public Color iconColor = Color.black;
	Client master;
	IconbarMenuButton menuButton;
	/** the button whose tool has not sent its menu yet */
	IconbarButton waiting = null;

	public IconBar(Client master)
	{
		this.master = master;
		MenuListener2 ml = new MenuListener2();
		ml.master = master;
		menuListener = ml;
		setLayout(null);
		menuButton = new IconbarMenuButton(this);
		add(menuButton);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(super.getPreferredSize().width, 24);
	}

	public void addTool(BaseTool bt)
	{
		if (bt.isHidden())
			return;
		add(new IconbarButton(bt, this), getComponentCount() - 1);
		revalidate();
	}

	public void clearTools()
	{
		removeAll();
		menuEntries.clear();
		add(menuButton);
		revalidate();
	}

	/** Lays the icons out from the left; those past the arrow button are hidden. */
	public void doLayout()
	{
		int x = 0, end = getWidth() - menuButton.getPreferredSize().width;
		boolean hidden = false;
		for (int i = 0; i < getComponentCount(); i++)
		{
			Component c = getComponent(i);
			if (c == menuButton)
				continue;
			Dimension d = c.getPreferredSize();
			boolean fits = !hidden && x + d.width <= end;
			hidden |= !fits;
			c.setVisible(fits);
			c.setBounds(x, 0, d.width, getHeight());
			x += d.width;
		}
		menuButton.setVisible(hidden);
		menuButton.setBounds(end, 0, menuButton.getPreferredSize().width, getHeight());
	}

	/**
	 * A tool hands over its filled menu: shown under the icon that asked for it, or put into the
	 * arrow button's menu, which opens once no tool menu is missing.
	 */
	public void setMenu(JPopupMenu men)
	{
		if (waiting != null)
		{
			if (waiting.isShowing())
				men.show(waiting, 0, waiting.getHeight());
			waiting = null;
			return;
		}
		JPopupMenu pop = menuButton.pop;
		if (pop == null || menuButton.popWaitCnt <= 0)
			return;
		for (int i = 0; i < pop.getComponentCount(); i++)
		{
			Component c = pop.getComponent(i);
			if (c instanceof JMenu && ((JMenu)c).getText().equals(men.getLabel()) && ((JMenu)c).getItemCount() == 0)
			{
				Component[] all = men.getComponents();
				for (int j = 0; j < all.length; j++)
				{
					men.remove(all[j]);
					((JMenu)c).add(all[j]);
				}
				break;
			}
		}
		if (--menuButton.popWaitCnt == 0 && menuButton.popAt != null)
			pop.show(menuButton, menuButton.popAt.x, menuButton.popAt.y);
	}

	public static JMenuItem createMenuItem(BaseTool owner, String cmd, String label)
	{
		return register(new JMenuItem(label), owner, cmd);
	}

	public static JMenuItem createMenuItem(BaseTool owner, String cmd, String label, int key)
	{
		JMenuItem mi = createMenuItem(owner, cmd, label);
		mi.setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase((char)key), InputEvent.CTRL_MASK));
		return mi;
	}

	public static JMenuItem createCheckboxMenuItem(BaseTool owner, String cmd, String label, boolean state)
	{
		return register(new JCheckBoxMenuItem(label, state), owner, cmd);
	}

	static JMenuItem register(JMenuItem mi, BaseTool owner, String cmd)
	{
		mi.setFont(menuFont);
		mi.addActionListener(menuListener);
		EntryOwner eo = new EntryOwner();
		eo.id = cmd;
		eo.obj = owner;
		menuEntries.put(mi, eo);
		return mi;
	}
}
