package de.daltatra.client.mod;

import de.daltatra.client.Client;
import de.daltatra.client.ClientFactory;
import de.daltatra.client.ClientLoader;

public class ClientModLoader extends ClientLoader {
	
	public ClientModLoader(Client master, ClientFactory fac) {
		super(master, fac);
	}

	/**
	 * Init the MOD client: ClientMod, config and parameter
	 */
	protected void initClient() {
		// ClientMod is initialised with the master client in place of the base init.
		ClientMod.init(master);
	}
}
