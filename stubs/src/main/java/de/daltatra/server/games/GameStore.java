package de.daltatra.server.games;

import java.io.File;

/**
 * STAND-IN, not the real game server: the store of program A's saved KI games
 * (KiSaveGames/&lt;player&gt;/&lt;kind&gt;.*, kind "szenario" or "campaign").
 */
public class GameStore {

	/**
	 * The player gives up the saved game of this kind: its files are deleted. The stand-in keeps
	 * no ranking, so the game is not rated.
	 */
	public static void deleteAndRateGame(String player, String kind) {
		String base = "KiSaveGames/" + player + "/" + kind;
		new File(base + ".info").delete();
		new File(base + ".txt").delete();
		new File(base + ".tut").delete();
		for (int i = 0; i < 4; i++)
			new File(base + "-ki" + i + ".que").delete();
	}
}
