package de.daltatra.client.boards;

/**
 * Clock of a board: counts the thinking time of each player. While timer.warteSpieler names the
 * player the game waits for, that player's time runs; ticker is called about once a second from
 * the clock's own thread and repaints the board. Subclasses add their rules in the hooks
 * (setParam, initInstance, exitInstance, ticker).
 */
public class BoardClock implements Runnable {
	/** the players' state the clock reads: how many, whom the game waits for, and who I am */
	public static class TimerInfo {
		public int anzMitSpieler;
		public int warteSpieler = -1;
		public int iAmId = -1;
	}

	protected BaseBoard board;
	protected TimerInfo timer;
	protected long[] millis;
	private long lastTick;
	private volatile Thread thread;

	public void setParam(long param) {
	}

	public void start(BaseBoard board, TimerInfo timer) {
		this.board = board;
		this.timer = timer;
		millis = new long[timer.anzMitSpieler];
		lastTick = System.currentTimeMillis();
		initInstance();
		thread = new Thread(this, "BoardClock");
		thread.start();
	}

	public void stop() {
		thread = null;
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			ticker();
		}
		exitInstance();
	}

	protected void initInstance() {
	}

	protected void exitInstance() {
	}

	/** adds the time since the last tick to the player the game waits for */
	protected void ticker() {
		long now = System.currentTimeMillis();
		int w = timer.warteSpieler;
		if (w >= 0 && w < millis.length)
			millis[w] += now - lastTick;
		lastTick = now;
		board.repaint();
	}

	/** thinking time of player so far, in ms */
	public long getMillis(int player) {
		return millis[player];
	}
}
