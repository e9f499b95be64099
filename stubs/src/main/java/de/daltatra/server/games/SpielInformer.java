package de.daltatra.server.games;

import de.Data;
import de.daltatra.server.base.ServerThread;

import java.util.Random;
import java.util.Vector;

/**
 * STAND-IN, not the real game server: the base of a game hosted by the stand-in server
 * (de.daltatra.server.base.Server, console command "game CLASS"). It holds the seats and the
 * viewers of one table; the game subclass (AufAchseInformer) does the rules and sends the state.
 */
public abstract class SpielInformer {

	/** Seated players. */
	public int anzMitSpieler = 0;
	public int currentPlayer = 0;
	public int startSpieler = 0;
	public boolean laufendesSpiel = false;
	public Random randGen = new Random();
	public String[] spielerName = new String[6];
	/** The seats, null = empty. */
	public ServerThread[] spieler = new ServerThread[6];
	/** Everybody at the table (players and watchers), as ServerThread. */
	public Vector player = new Vector();

	/** A new table; wo is its number. */
	public void construct(int wo) {
		laufendesSpiel = false;
	}

	/** max | min << 16 players. */
	public int getMinMaxPlayer() {
		return 6 | (1 << 16);
	}

	/** A message (typ command) of a player or watcher at the table. */
	public abstract void doAnswer(int command, ServerThread pl, Data dat);

	/** The game starts: a random player begins. */
	public void spielStart() {
		startSpieler = anzMitSpieler > 0 ? rnd(anzMitSpieler) : 0;
		currentPlayer = startSpieler;
		laufendesSpiel = true;
	}

	public void spielEnde() {
		laufendesSpiel = false;
	}

	public void reset() {
		laufendesSpiel = false;
	}

	/** 0 .. n-1 */
	public int rnd(int n) {
		return randGen.nextInt(n);
	}

	/** Sound nr of the sound pack to everybody at the table (typ 19 [1000 + nr, pack]). */
	public void sendSound(String pack, int nr) {
		for (int i = 0; i < player.size(); i++) {
			ServerThread st = (ServerThread) player.elementAt(i);
			Data dat = st.makeData(19);
			dat.v.addElement(Integer.valueOf(1000 + nr));
			dat.v.addElement(pack);
			st.sendDataObject(dat);
		}
	}

	/**
	 * A chat line (typ 1) to everybody at the game's table. The text is "phrase°code°p1°p2...":
	 * the parameters p1, p2 ... fill §1, §2 ... of the phrase.
	 */
	public void sendString(SpielInformer game, String text) {
		String[] part = text.split("°", -1);
		String line = part[0];
		for (int i = part.length - 1; i >= 2; i--)
			line = line.replace("§" + (i - 1), part[i]);
		for (int i = 0; i < game.player.size(); i++) {
			ServerThread st = (ServerThread) game.player.elementAt(i);
			Data dat = st.makeData(1);
			dat.v.addElement(line);
			st.sendDataObject(dat);
		}
	}

	/** Stores the result of a finished game: the stand-in keeps no ranking and prints it. */
	public void insertGame(int spielId, int[] scores) {
		StringBuilder sb = new StringBuilder("game " + spielId + " ended:");
		for (int i = 0; i < scores.length; i++)
			sb.append(' ').append(spielerName[i]).append('=').append(scores[i]);
		System.out.println(sb);
	}
}
