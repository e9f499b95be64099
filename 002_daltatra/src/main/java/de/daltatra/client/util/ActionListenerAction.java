package de.daltatra.client.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * <p>Title: ActionListenerAction </p>
 * <p>Description: describes an AbstractAction taking an ActionListener to forward 
 * the ActionEvent (usually caused by an JMenuItem)</p>
 */

public class ActionListenerAction extends AbstractAction {

	private static final long serialVersionUID = 6826873183735878335L;
	ActionListener listener;

	public ActionListenerAction(ActionListener listener, String name) {
		super(name);
		this.listener = listener;
	}

	/**
	 * Forwards a new event whose command is this action's NAME rather than the original command,
	 * so one listener can tell actions apart by name.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		//the second argument of the constructor is the name of this action
		listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(),
				(String) getValue(NAME)));
	}

}
