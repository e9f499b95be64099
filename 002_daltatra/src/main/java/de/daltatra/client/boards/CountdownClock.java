package de.daltatra.client.boards;

import de.Data;

/**
 * CountdownClock measures the freely configured amount of time for each player.
 * Exceeding the limit is reported to the server.
 */

public class CountdownClock extends BoardClock {
	protected long limit = 0;
	protected long limits[] = null;

	public void setParam(long param) {
		limit = param;
	}

	protected void initInstance() {
		if (limit > 0) {
			// Only built when limit is positive; ticker also checks limit first, so zero means no
			// limit.
			limits = new long[timer.anzMitSpieler];
			for (int i = 0; i < timer.anzMitSpieler; i++) {
				limits[i] = limit;
			}
		}
	}

	protected void exitInstance() {
	}

	protected void ticker() {
		super.ticker();
		if (limit > 0) {
			for (int i = 0; i < timer.anzMitSpieler; i++) {
				// Every client marks the overrun, but each reports only its own player, again on
				// every tick while the time is exceeded.
				if (getMillis(i) >= limits[i]) {
					timer.warteSpieler = -3;
					if (i == timer.iAmId) // ME !
						sendTimeExceeded(i);
				}
			}
		}
	}

	protected void sendTimeExceeded(int player) {
		Data dat = board.master.makeData(4800);
		dat.v.addElement(new Integer(player));
		board.master.sendDataObject(dat);
	}
	
}
