/*
 * Supplies the Vampire-specific versions of the client's components by overriding
 * BaseClientFactory's factory methods, and passes the inherited master to the components that take
 * it.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.BSWTextArea;
import de.daltatra.client.BaseClientFactory;
import de.daltatra.client.ClientLoader;
import de.daltatra.client.LocalCommand;
import de.daltatra.client.Sound;
import de.daltatra.client.TellFrame;

import java.awt.Container;

import javax.swing.JPanel;

public class VampireFactory extends BaseClientFactory
{
	@Override
	public String getName(boolean standAlone)
	{
		// The suffix depends on standAlone, e.g. true gives "Vampire 2.1.1 Client" and false gives
		// "Vampire 2.1.1 Browser".
		return "Vampire 2.1.1 " + ((standAlone)?"Client":"Browser");
	}

	@Override
	public ClientLoader newClientLoader()
	{
		return new VampireLoader(master, this);
	}

	@Override
	public LocalCommand newLocalCommand()
	{
		return new VampireLocalCommand(master);
	}
	@Override
	public JPanel newPanelCollection(){
		return new VampireCollectionPanel(master);
	}
	@Override
	public BSWTextArea newBSWTextArea()
	{
		return newBSWTextArea("vampire.VampireTextArea");
	}

	/**
	 * The one-argument form passes show and create as false; the two-argument form below keeps
	 * show but passes create as true.
	 */
	@Override
	public TellFrame newTellFrame(String who)
	{
		return newTellFrame(who, false, false);
	}

	@Override
	public TellFrame newTellFrame(String who, boolean show)
	{
		return newTellFrame(who, show, true);
	}

	@Override
	public TellFrame newTellFrame(String who, boolean show, boolean create)
	{
		return new VampireTellFrame(master, who, show, create);
	}

	@Override
	public Container newPanelSwing()
	{
		return new JPanel();
	}

	@Override
	public Container newPanelTabbed()
	{
		return new VampireTabbedPanel(VampireTabbedPanel.HORIZONTAL);
	}

	@Override
	public Sound newSound()
	{
		return new VampireSound(master);
	}

}
