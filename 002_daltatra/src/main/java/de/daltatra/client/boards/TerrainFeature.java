/*
 * Holds a feature's id, display text and an active flag.
 */
package de.daltatra.client.boards;


class TerrainFeature {
	int id;

	String displayText="";

	boolean spielAktiv=false;
}
