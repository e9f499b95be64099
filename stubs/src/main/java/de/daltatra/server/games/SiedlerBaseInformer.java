package de.daltatra.server.games;

/**
 * STAND-IN, not the real game server: the stand-in hosts no Siedler game, so no points are ever
 * counted here; program A's Decode reads these fields while it runs.
 */
public class SiedlerBaseInformer {

	/** Points per player of the running Siedler game; null while none runs. */
	public static int[] checkPoints = null;
	/** Decode counts it up once a second. */
	public static int counter = 0;
}
