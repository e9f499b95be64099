/*
 * Launches an external card game from the client: it leaves full-screen mode or hides the window,
 * writes player and session values from a positional string array into data\multi.cfg under the
 * game folder, and starts start.exe there. The same object then runs as a thread that echoes the
 * game's output, waits for it to exit, restores the window, sends a data object through the master
 * client and sets kartenspiel_done. Callers should use startKartenspiel(Client, String[]), because
 * it sets master before the config is written and starts the thread only after the process exists.
 */
package de.daltatra.client.util;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.SelfClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class KartenspielControl extends Thread {
	Client master;
	String[] params;
	/**
	 * False while a launch is in progress; run sets it true once waitForEnd returns, also when
	 * launching or waiting failed.
	 */
	public boolean kartenspiel_done=false;
	Process proc=null;
	public KartenspielControl() {
	}

	/**
	 * Stores master and params before the one-argument overload reads them, then starts this
	 * thread; a Thread can be started only once, so each instance handles a single launch.
	 */
	public void startKartenspiel(Client master, String[] pars) {
		this.master=master;
		params=pars;
		kartenspiel_done=false;
		startKartenspiel(params);
		start();
	}

	public void run() {
		System.out.println("Startet Thread");
		waitForEnd();
		kartenspiel_done=true;
		System.out.println("Finished Thread");
	}
	
	
	public void startKartenspiel(String[] params) {
		if (Client.fullScreenMode) {
			// noDraw is set only in this branch, but waitForEnd clears it in both modes.
			master.noDraw=true;
			((SelfClient)Client.frame).dev.setFullScreenWindow(null);
			System.out.println("Cleared fullscvreeen mode");
		} else {
			master.hide();
		}
		
		PrintWriter pw = null;
		try {
			String path = master.kartenspielPath;
			pw = new PrintWriter(new FileWriter(path
					+ "\\data\\multi.cfg"));
			// Every value passes through cfgValue so it stays inside its own quoted line.
			pw.println("#Server = \"" + cfgValue(params[0]) + "\"");
			System.out.println(params[4] + "");

			// params[2] packs player 0's appearance as bit fields: level in bits 0 to 3 and
			// two-bit fields at bits 4, 8, 11, 16 and 21. For 531 (0x213) this gives level 3,
			// Geschlecht 1, Helm 2 and 0 for the rest; a non-numeric value throws and ends the
			// launch.
			int settings = Integer.parseInt(params[2]);

			pw.println("#Player000_Name = \"" + cfgValue(params[1]) + "\"");
			pw.println("#Player000_Level = \"" + (settings & 0xf) + "\"");
			pw.println("#Player000_Geschlecht = \"" + ((settings >> 4) & 3) + "\"");
			pw.println("#Player000_Helm = \"" + ((settings >> 8) & 3) + "\"");
			pw.println("#Player000_Haare = \"" + ((settings >> 11) & 3) + "\"");
			pw.println("#Player000_Bart = \"" + ((settings >> 16) & 3) + "\"");
			pw.println("#Player000_Sonstiges = \"" + ((settings >> 21) & 3) + "\"");
			pw.println("#Player000_Kopf = \"" + cfgValue(params[3]) + "\"");
			pw.println("#Player000_Teilnehmernr = \"" + cfgValue(params[5]) + "\"");
			pw.println("#Player000_Deck = \"" + cfgValue(params[6]) + "\"");

			// Player 1 uses the same layout, with its packed settings in params[17] and its other
			// fields from index 16 on.
			settings = Integer.parseInt(params[17]);
			pw.println("#Player001_Name = \"" + cfgValue(params[16]) + "\"");
			pw.println("#Player001_Level = \"" + (settings & 0xf) + "\"");
			pw.println("#Player001_Geschlecht = \"" + ((settings >> 4) & 3) + "\"");
			pw.println("#Player001_Helm = \"" + ((settings >> 8) & 3) + "\"");
			pw.println("#Player001_Haare = \"" + ((settings >> 11) & 3) + "\"");
			pw.println("#Player001_Bart = \"" + ((settings >> 16) & 3) + "\"");
			pw.println("#Player001_Sonstiges = \"" + ((settings >> 21) & 3) + "\"");
			pw.println("#Player001_Kopf = \"" + cfgValue(params[18]) + "\"");
			pw.println("#Player001_Teilnehmernr = \"" + cfgValue(params[20]) + "\"");
			pw.println("#Player001_Deck = \"" + cfgValue(params[21]) + "\"");

			pw.println("#Player000_Orden_A = \"" + cfgValue(params[22]) + "\"");
			pw.println("#Player000_Orden_B = \"" + cfgValue(params[23]) + "\"");
			pw.println("#Player000_Orden_C = \"" + cfgValue(params[24]) + "\"");
			pw.println("#Player000_Orden_D = \"" + cfgValue(params[25]) + "\"");

			pw.println("#Player001_Orden_A = \"" + cfgValue(params[26]) + "\"");
			pw.println("#Player001_Orden_B = \"" + cfgValue(params[27]) + "\"");
			pw.println("#Player001_Orden_C = \"" + cfgValue(params[28]) + "\"");
			pw.println("#Player001_Orden_D = \"" + cfgValue(params[29]) + "\"");

			pw.println("#Player000_Animal = \"" + cfgValue(params[30]) + "\"");
			pw.println("#Player000_Animal_Health = \"" + cfgValue(params[31]) + "\"");
			pw.println("#Player001_Animal = \"" + cfgValue(params[32]) + "\"");
			pw.println("#Player001_Animal_Health = \"" + cfgValue(params[33]) + "\"");

			pw.println("#IdentCode = \"" + cfgValue(params[7]) + "\"");
			pw.println("#rules = \"" + cfgValue(params[8]) + "\"");
			pw.println("#recover = \"" + cfgValue(params[9]) + "\"");
			pw.println("#load_file_name = \"" + cfgValue(params[10]) + "\"");
			

			// The server connection keys are written only when params[12] is longer than two
			// characters; otherwise they are absent from the file.
			if ((params[12] != null) && (params[12].length() > 2)) {
				pw.println("#Server_Host = \"" + cfgValue(params[12]) + "\"");
				pw.println("#Server_IP = \"" + cfgValue(params[13]) + "\"");
				pw.println("#Server_Port = \"" + cfgValue(params[14]) + "\"");
				pw.println("#Server_Key = \"" + cfgValue(params[15]) + "\"");
			}

			pw.close();
			String[] env = new String[0];

			// Both branches run start.exe with the game folder as working directory; when badOs is
			// set the command array begins with start.
			if (master.badOs) {
				String[] cmd = {"start",path+"\\start.exe"};
				proc = Runtime.getRuntime().exec(cmd, null, new File(path));
			} else {
				proc = Runtime.getRuntime().exec(path+"\\start.exe", null, new File(
					path));
			}
		} catch (Exception ex) {
			// Any failure, such as a short params array, a bad number or an I/O error, is only
			// printed; the caller is not told.
			ex.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	/**
	 * Replaces CR, LF and double quotes with spaces so a value cannot close its quotes or begin a
	 * new key line; null becomes the text "null". For example a"b becomes a b.
	 */
	private static String cfgValue(String value) {
		String v = String.valueOf(value);
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\r' || c == '\n' || c == '"') {
				sb.append(' ');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Stderr is drained on a second thread while this thread reads stdout, so neither pipe can
	 * fill up and stall the game; both are echoed to the console.
	 */
	public void waitForEnd() {
		try {
			InputStream stderr = proc.getErrorStream();
			InputStreamReader isr = new InputStreamReader(stderr);
			final BufferedReader br = new BufferedReader(isr);
			String line = null;
			Thread errReader = new Thread() {
				public void run() {
					try {
						String errLine;
						System.out.println("<ERROR>");
						while ((errLine = br.readLine()) != null)
							System.out.println(errLine);
						System.out.println("</ERROR>");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			errReader.start();
			InputStream stdout = proc.getInputStream();
			InputStreamReader isr2 = new InputStreamReader(stdout);
			BufferedReader br2 = new BufferedReader(isr2);
			line = null;
			System.out.println("<OUTPUT>");
			while ((line = br2.readLine()) != null)
				System.out.println(line);
			System.out.println("</OUTPUT>");
			// Joining first makes sure the error output is fully printed before the exit is
			// awaited.
			errReader.join();
			proc.waitFor();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Restoration runs even when waiting failed: full screen is re-entered or the window shown
		// again, and the data object made from 999 is sent through master.
		System.out.println("-- After running game returned here");
		if (Client.fullScreenMode) {
			((SelfClient)Client.frame).attemptFullScreenMode(master);		
		}
		Data dat = master.makeData(999);
		master.sendDataObject(dat);
		master.noDraw=false;
		if (!Client.fullScreenMode) {
			master.show();
		}
	}
}
