/*
 * Keeps loaded boards in a Hashtable by name and keeps their base names in a Vector ordered from
 * least to most recently used, evicting from the front when memory runs low. The constructor
 * starts a minimum-priority thread that runs `run`. That loop calls the garbage collector, checks
 * free memory against a lower bound, and evicts one base name at a time once the shortage
 * persists. `add` calls `requestMemory`, which evicts at once until a new board fits. Every method
 * that changes the queue or table holds the cache's monitor, and `run` gives it up only while in
 * `wait`.
 */
package de.daltatra.client.boards;

import de.daltatra.client.util.JavaVersionChecker;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages the cache of BaseBoards in a queue.
 */

public class BoardCache implements Runnable {
	private Vector queue;
	private Hashtable cachedBoards;
	private String actBoard;
	private long minFreeMemory = 50 * 1024 * 1024 * 3 / 10; // 15 MB
	/**
	 * Ceiling that `getFreeMemory` measures against. The constructor replaces it when `maxMemory`
	 * is available.
	 */
	private long maxFreeMemory = (50 * 1024 * 1024) + (12 * 1024 * 1024); // 62 MB
	private boolean getMemory = false;
	public boolean quit = false;

	private Thread runThread;

	public BoardCache() {
		queue = new Vector();
		cachedBoards = new Hashtable();
		actBoard = "";
		if (JavaVersionChecker.isPossible(1,5,0)) {
			// Leaves 2 MB below the JVM's maximum heap as headroom.
			maxFreeMemory = Runtime.getRuntime().maxMemory() - 2*1024*1024;
		}
		runThread = new Thread(this);
		runThread.setName("BoardCache");
		runThread.setPriority(Thread.MIN_PRIORITY);
		runThread.start();
	}

	/**
	 * @return boolean true if board could be removed and thinks that garbage collection will be run.
	 */

	private synchronized boolean removeFromQueue() {
		// The head is never evicted while it is the board used most recently, so the current board
		// survives eviction.
		if (queue.size() != 0 && !queue.get(0).equals(actBoard)) {
			int tr = 0;
			String first = (String) queue.remove(0);
			String removed = "BoardCache: ";
			String tryName;
			while (true) {
				// Removes the base name, then the base name with 1, 2, 3 appended. For queue entry
				// "map" it tries "map", "map1", "map2" and stops at the first key that is absent,
				// so if "map" is absent no variants are removed.
				tryName = first + (tr == 0 ? "" : "" + tr);
				Object o = cachedBoards.remove(tryName);
				if (o == null) {
					break;
				}
				removed += tryName + " ";
				tr++;
			}
			System.err.println(removed + "removed from cache.");
			return true;
		}
		return false;
	}

	private String getQueueName(String boardName) {
		// Strips one trailing 1 or 2, so "map1" and "map2" share the queue slot "map". Only the
		// last character is stripped, so "map12" becomes "map1".
		if (!boardName.endsWith("1") && !boardName.endsWith("2")) {
			return boardName;
		}
		return boardName.substring(0, boardName.length() - 1);
	}

	private void moveToEndOfQueue(String boardName) {
		String queueName = getQueueName(boardName);
		// Skips the Vector scan when the board is already the current one.
		if (!queueName.equals(actBoard)) {
			queue.remove(queueName);
			queue.add(queueName);
			actBoard = queueName;
		}
	}

	public synchronized void add(String boardName, Object board) {
		moveToEndOfQueue(boardName);
		// Only a key that is not yet cached asks for memory; replacing an existing entry does not
		// evict anything. The board must be a BaseBoard.
		if (!cachedBoards.containsKey(boardName)) {
			long need = ((BaseBoard) board).getMemoryUsage();
			requestMemory(need);
		}
		cachedBoards.put(boardName, board);
		System.out.println("BoardCache: " + boardName + " added to cache.");
	}

	public synchronized Object get(String boardName) {
		Object board = cachedBoards.get(boardName);
		if (board != null) {
			moveToEndOfQueue(boardName);
		}
		return board;
	}

	public long getFreeMemory() {
		Runtime r = Runtime.getRuntime();
		// Used heap is `totalMemory - freeMemory`. The result is negative when use exceeds the
		// ceiling.
		return maxFreeMemory - (r.totalMemory() - r.freeMemory());
	}

	private void runGC() {
		System.gc();
		Thread.yield();
	}

	//memory Manager
	public synchronized void run() {
		quit = false;
		int attempts = 0;
		while (!quit) {
			runGC();
			try {
				if (getFreeMemory() < minFreeMemory) {
					runGC();
					// Eviction needs at least two queued names, so one board always stays cached.
					if ((getFreeMemory() < minFreeMemory) && (queue.size() > 1)) {
						if (getMemory) {
							System.err.println("BoardCache: Not enough memory reserve. " + (getFreeMemory() - minFreeMemory) / 1024 * -1 + "kB missing. Try to remove boards.");
							removeFromQueue();
							runGC();
							if (getFreeMemory() >= minFreeMemory || queue.size() <= 1) {
								getMemory = false;
							}
							attempts = 0;
						} else {
							// Switches to eviction mode only on the sixth consecutive low reading,
							// about ten seconds at 2 s waits. After that it removes one board
							// every 100 ms until memory recovers.
							getMemory = ++attempts > 5 && cachedBoards.size() > 0;
						}
					}
					wait(getMemory ? 100 : 2000);
				} else {
					attempts = 0;
					wait(5000);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Deletes boards from cache to free memory.
	 * @return true if the requested memory is free
	 */

	public synchronized boolean requestMemory(long m) { // request free memory m
		boolean first = true;
		// Stops once `m` bytes are free or only one queue entry remains.
		while ((getFreeMemory() < m) && (queue.size() > 1)) {
			runGC();
			if (getFreeMemory() < m) {
				if (first) {
					first = false;
					System.err.println("BoardCache: Not enough memory free. " + (m - getFreeMemory()) / 1024 + " kB missing. Try to remove boards.");
				}
				removeFromQueue();
			}
		}
		if (getFreeMemory() >= m) {
			return true;
		}
		return false;
	}

	public int getBoardCount() {
		return queue.size();
	}

}
