/*
 * Shows one watch popup on its own thread. It places the canvas in a Swing popup at the
 * bottom-right corner of the parent, calls the canvas's repaint about every 10 ms until its pass
 * count reaches totalPass, and then hides it.
 */
package de.daltatra.client.vampire;

import java.awt.Component;

import javax.swing.Popup;
import javax.swing.PopupFactory;

public class VampireWatchPopupThread extends Thread
{
	private Component parent;
	private VampireUser user;

	public VampireWatchPopupThread(Component parent, VampireUser user)
	{
		super();
		this.parent = parent;
		this.user = user;
	}

	public synchronized void run()
	{
		VampireWatchPopup popup = new VampireWatchPopup(this.user);

		PopupFactory factory = PopupFactory.getSharedInstance();

		// x is the parent's screen x plus its width minus the popup's width. For example, a parent
		// at 100 with width 500 and a 201-wide popup gives x 399, so the right edges line up; y
		// aligns the bottom edges the same way.
		Popup pop = factory.getPopup(parent, popup, parent.getLocationOnScreen().x + parent.getWidth()
				- popup.getWidth(), parent.getLocationOnScreen().y + parent.getHeight() - popup.getHeight());
		pop.show();
		// Runs about 402 times (about 4 s); an interrupted sleep is caught and the loop carries
		// on.
		while (popup.getNumPass() < popup.getTotalPass())
		{
			try
			{
				Thread.sleep(10);
			}
			catch (Exception e)
			{
			}

			popup.repaint();
		}
		pop.hide();

	}
}
