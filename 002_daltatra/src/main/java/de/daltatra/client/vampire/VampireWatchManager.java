/*
 * Tracks pending watches. connect records a name and sends an info command for it. When setInfo
 * later gets a user whose name id or name is pending, that entry is dropped and a popup thread
 * starts. The return value tells the caller whether the info answered a pending watch.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.Client;

import java.util.Vector;

import javax.swing.JComponent;

public class VampireWatchManager implements VampireWatchListener
{
	private JComponent parent;
	private Vector usersTemp;
	private Client master;

	public VampireWatchManager(Client master, JComponent parent, VampireLocalCommand command)
	{

		super();
		this.master = master;
		this.parent = parent;
		usersTemp = new Vector();
		command.addWatchListener(this);
	}

	public void connect(String user)
	{
		usersTemp.addElement(user);
		master.executeCommand("*/info " + user);
	}

	public boolean setInfo(VampireUser user)
	{
		boolean popup = false;
		// The name id is checked before the plain name. Vector.remove drops only the first equal
		// entry, so a name passed to connect twice stays pending once more.
		if (usersTemp.contains(user.getNameId()))
		{
			usersTemp.remove(user.getNameId());
			popup = true;
		} else if (usersTemp.contains(user.getName()))
		{
			usersTemp.remove(user.getName());
			popup = true;
		}
		if (popup)
		{
			new VampireWatchPopupThread(parent, user).start();
		}
		return popup;

	}
}
