/*
 * Passes debug input to the shared ClientModCommand before the base LocalCommand sees it, and
 * replaces the base startup with the mod's startup commands.
 */
package de.daltatra.client.mod;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.LocalCommand;

public class ClientModLocalCommand extends LocalCommand {
	private Client master= null;
	
	/**
	 * Constructor
	 * @param client
	 */
	public ClientModLocalCommand(Client client) { 
	  super(client);	
	  master= client;	  
	  // The handler is created only if none exists yet, so sendDebug and runStartup have one to
	  // call.
	  if(ClientMod.command == null) ClientMod.command= new ClientModCommand();	  
	}
	
	public synchronized void sendDebug(String data, Data d) {
		// A true result means the mod handled the input, so base handling is skipped.
		if(ClientMod.command.lcCommand(data, d, master)) return;
	    
		super.sendDebug(data, d);
	}		
	
	protected void runStartup(boolean again) {
		ClientMod.command.runStartupCommands(master);		
	}	
}
