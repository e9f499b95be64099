/*
 * Holds the Vampire string tables loaded through a MediaAppender; the constructor and every
 * language change reload them, and each reload also rebuilds Vampire.img from the same appender.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.Client;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;

public class VampireStrings implements MediaConsumer {

	public MediaAppender loc;
	public String[] col;
	public String[] wp;

	public String[][] tp;

	public String[] tpm;

	public VampireStrings(Client master) {
		this.loc = master.fac.newMediaAppender(this);
		languageChanged();
	}

	@Override
	public String getConsumerName() {
		return "Vampire";
	}

	@Override
	public void languageChanged() {
		// Tables and images are reloaded only when chooseLanguage reports true.
		if (this.loc.chooseLanguage()) {
			localInit();
		}
	}

	protected boolean localInit() {
		System.out.println("++ VampireStrings: Loading '" + this.loc.getNation() + "' strings...");
		this.tpm = this.loc.getStringsLocal("ttpm", 7);
		this.col = this.loc.getStringsLocal("tcol", 2);
		this.wp = this.loc.getStringsLocal("twp", 1);
		this.tp = this.loc.getArraysLocal("ttp");
		Vampire.img = new VampireImages(this.loc);
		return true;
	}
}
