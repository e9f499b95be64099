package de.daltatra.client;

/** Der Eintrag schlechthin */
class TutorialEntry {
	/** Titel */
	String titel;
	/** Konstruktor */
	TutorialEntry() {
		// Starts as an empty string rather than null; the title is used in resource paths.
		titel = "";
	}
}
