/*
 * Paints each JList cell with this one reused label, showing the user's name, a text colour and an
 * icon. The colour goes by precedence: friends are green, muted users red, then a per-name colour
 * from VampireColorManager, and last the list's selection or normal foreground. A user with a
 * language other than "--" gets a flag icon. Any other user gets a status icon for puppet, friend
 * or muted, then a per-name icon, and finally the default icon.
 */
package de.daltatra.client.vampire;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class VampireUserListRenderer extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 1320735313348673246L;
	private Color colorBad;
	private Color colorGood;

	public VampireUserListRenderer()
	{
		super();
		colorBad = new Color(192, 0, 0);
		colorGood = new Color(0, 155, 0);
	}

	public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		// The same label draws every cell, so the background is reset on each call; otherwise a
		// selected row's colour would carry over to the next cell.
		this.setBackground(list.getBackground());
		if (isSelected)
		{
			this.setBackground(list.getSelectionBackground());
		}
		if (obj instanceof VampireUser)
		{
			VampireUser user = (VampireUser) obj;
			this.setText(user.getName());
			// Friends are checked before muted, so a user who is both is drawn green.
			if (user.isFriends())
			{
				this.setForeground(colorGood);
			} else if (user.isMute())
			{
				this.setForeground(colorBad);
			} else
			{
				Color colorUser = VampireColorManager.getInstance().getUserColor(user.getName());
				if (colorUser != null)
				{
					this.setForeground(colorUser);
				}
				else if (isSelected)
				{
					this.setForeground(list.getSelectionForeground());
				}
				else
				{
					this.setForeground(list.getForeground());
				}
			}

			if (user.getLanguage() != null && !user.getLanguage().equals("--"))
			{
				ImageIcon img;
				String lang = user.getPrimaryLanguage();
				// The flag is looked up by the primary language; when no icon comes back, the
				// "bsw" icon is shown instead.
				img = Vampire.img.loadIcon(lang, lang + ".gif");
				if (img == null)
				{
					img = Vampire.img.getIcon("bsw");
					Vampire.img.loadIcon(lang, "flag_all.gif");
				}
				this.setIcon(img);
			} else
			{
				// Puppet is tested before friend and muted, so a puppet never gets the good or bad
				// icon.
				if (user.isPuppet())
					this.setIcon(Vampire.img.getIcon("iconPuppet"));
				else if (user.isFriends())
					this.setIcon(Vampire.img.getIcon("iconGood"));
				else if (user.isMute())
					this.setIcon(Vampire.img.getIcon("iconBad"));
				else
				{
					ImageIcon image = VampireColorManager.getInstance().getUserIcon(user.getName());
					if (image == null)
						image = Vampire.img.getIcon("iconNormal");
					this.setIcon(image);
				}
			}
		}

		this.setEnabled(list.isEnabled());
		this.setFont(list.getFont());
		// Opaque is required, or the background set above would not be painted.
		this.setOpaque(true);
		return this;
	}
}
