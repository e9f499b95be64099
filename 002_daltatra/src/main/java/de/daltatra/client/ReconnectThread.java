/*
 * Background reconnect for a Client whose connection dropped. It keeps room, game, nation and
 * name, then retries DoConnect after a random wait, an optional configured wait, and then in a
 * loop gated by a ReconnectFrame. After a connection it logs in again, sends the kept values and
 * finally clears master.reconnecting. Any exception ends the thread with a printed trace.
 */
package de.daltatra.client;

import de.Data;

public class ReconnectThread extends Thread {
	public Client master;

	public void run() {
		master.output(Client.reconnecttext[Client.TXT_TRYCONN]);

		// Captured before any attempt, so the values sent after login are the ones from before the
		// drop.
		String savRoom = master.myRoom;
		String savGame = master.myGame;
		String savNation = master.med.getNation();
		String savName = master.myName;

		try {
			// First wait is 5000 ms plus up to 5000 ms at random; for example, random 0.4 gives
			// 7000 ms.
			int sleeptime = 5000 + (int) (Math.random() * 5.0 * 1000.0);
			Thread.sleep(sleeptime);
			master.DoConnect();

			if (!master.connected)
			{
				sleeptime = 0;
				String rc = master.med.getParameter("Reconnect");
				if (rc != null)
					try {
						sleeptime = Integer.parseInt(rc);
					} catch (NumberFormatException ne) {
					}

				// The "Reconnect" parameter gives a second wait in seconds. Values below 5,
				// unparsable or missing skip it; "30" waits 30 s before one more attempt.
				if (sleeptime >= 5) {
					master.output(Client.reconnecttext[Client.TXT_TRYCONN]);
					Thread.sleep(sleeptime * 1000);
					master.DoConnect();
				}
			}

			// Each further retry waits 5 s, then blocks and polls every 250 ms until the
			// ReconnectFrame reports online.
			while (!master.connected) {
				Thread.sleep(5000);
				ReconnectFrame rcf = master.fac.newReconnectFrame();
				while (!rcf.online())
					Thread.sleep(250);
				rcf.dispose();
				rcf = null;
				master.output(Client.reconnecttext[Client.TXT_TRYCONN]);
				master.DoConnect();
			}

			master.sendLogin(master.paramName, master.paramPwd);

			// Login comes first, then a type-2 data object with room, game, nation and name, then
			// restoreChannels is set before data 46 is sent.
			Data dat = master.makeData(2);
			dat.v.addElement(savRoom);
			dat.v.addElement(savGame);
			dat.v.addElement(savNation);
			dat.v.addElement(savName);
			master.sendDataObject(dat);
			master.restoreChannels = true;
			dat = master.makeData(46);
			master.sendDataObject(dat);

			master.output(Client.reconnecttext[Client.TXT_RECONN]);
			master.reconnecting = false;
		} catch (Exception ex) {
			System.out.println("Problem in Reconnect:");
			ex.printStackTrace();
		}
	}
}
