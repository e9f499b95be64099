package de.daltatra.client;

/**
 * Ein Struct, der Kapitel repräsentiert
 */
class Kapitel
{
	/**
	 * Kapiteltitel
	 */
	String titel = "";
	/**
	 * Kapitelindex (fuer Nummerierung)
	 */
	int index = 0;
	/**
	 * Laufzeit des Kapitels
	 */
	int dauer = 0;
	/**
	 * true, wenn das Kapitel laeuft
	 */
	boolean startRunning = false;
}
