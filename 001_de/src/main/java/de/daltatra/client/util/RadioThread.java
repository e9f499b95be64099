/*
 * Plays an internet mp3 stream, or a local file when the URL does not start with http:, through
 * one shared static Player. radioOn and radioOff switch playback from other code; run picks the
 * source and blocks until playback ends.
 */
package de.daltatra.client.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.Player;

public class RadioThread  implements Runnable{
	public static Player player;
	public static String url="http://ebmradio.de:8000/";
	public void run() {
		System.err.println("Start playing stream");
		if (url.startsWith("http:")) {
			playStream();
		} else {
			playFile(url);
		}
		System.err.println("Stoped playing stream");
	}
	/**
	 * Unlike the no-argument radioOn, this replaces url and starts a thread without checking
	 * whether one is already playing.
	 */
	public static void radioOn(String streamUrl) {
		url=streamUrl;
		new Thread(new RadioThread()).start();
	}
	private static Thread starter;
	public static synchronized void radioOn() {
		// A new thread starts only when nothing is playing and no earlier starter is still alive,
		// so repeated calls do not stack streams.
		if (player == null && (starter == null || !starter.isAlive())) {
			starter=new Thread(new RadioThread());
			starter.start();
		}
	}
	public static synchronized void radioOff() {
		if (player != null) {
			player.close();
			player=null;
			// Clearing starter lets the next radioOn start a thread at once.
			starter=null;
		}
	}
	public static void playFile(String file) {
		try (InputStream fin=new FileInputStream(file)) {
			BufferedInputStream in=new BufferedInputStream(fin);
			AudioDevice dev = FactoryRegistry.systemRegistry().createAudioDevice();
			player=new Player(in,dev);
			player.play();
		} catch(IOException jox) {
			jox.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void playStream() {
		try {
			URL url=new URL(RadioThread.url);
			playStream(url.openStream());
		} catch(IOException jox) {
			jox.printStackTrace();
		}
	}

	/** Plays an mp3 stream, e.g. a file the client read, until it ends or radioOff. */
	public static void playStream(InputStream fin) {
		try {
			BufferedInputStream in=new BufferedInputStream(fin);
			AudioDevice dev = FactoryRegistry.systemRegistry().createAudioDevice();
			player=new Player(in,dev);
			player.play();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
