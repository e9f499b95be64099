/*
 * Holds the mod's localized string tables, loaded through a media appender that picks the
 * language. Each accepted language change reloads every table and rebuilds the shared image set
 * from the same appender.
 */
package de.daltatra.client.mod;

import de.daltatra.client.Client;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;

/**
 * Handle localized strings.
 */
class ClientModStrings implements MediaConsumer {
	public MediaAppender loc;
	public String wm[];
	public String ta[];
	public String cm[];
	public String conf[];
	
	public ClientModStrings(Client master) {
		loc= master.fac.newMediaAppender(this);
		languageChanged();
	}

	public String getConsumerName() { return "ClientMod"; }
	/**
	 * localInit runs only when chooseLanguage returns true; otherwise the tables keep their
	 * earlier values, or stay null if the first choice fails.
	 */
	public void languageChanged() { if(loc.chooseLanguage()) localInit(); }
	
	protected boolean localInit() {
		System.out.println("++ ClientModStrings: Loading '"+loc.getNation()+"' strings...");
		
		wm=   loc.getStringsLocal("twm",	2);
		ta= loc.getStringsLocal("tta",		5);
		cm= loc.getStringsLocal("tcm",		41);
		conf= loc.getStringsLocal("tconf",	7);
		
		//Initialize images
		ClientMod.img= new ClientModImages(loc);
		
		return true;
	}
}
