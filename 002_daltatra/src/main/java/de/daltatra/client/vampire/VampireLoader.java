/*
 * Loads the Vampire client only when the running Java version passes a 1.5.0 check; initClient
 * then initialises Vampire with the master client and gives master a copy-paste provider from the
 * factory.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.Client;
import de.daltatra.client.ClientFactory;
import de.daltatra.client.ClientLoader;
import de.daltatra.client.util.JavaVersionChecker;

public class VampireLoader extends ClientLoader
{
	public VampireLoader(Client master, ClientFactory fac)
	{
		super(master, fac);
	}

	@Override
	public boolean canLoad()
	{
		return JavaVersionChecker.isPossible(1,5,0);
	}

	@Override
	protected void initClient()
	{
		Vampire.init(master);
		master.cpp = fac.newCopyPasteProvider();
	}
}
