/*
 * Plays an mp3 with adjustable gain on a background thread, either once or repeatedly until
 * stopped. The static play and loop methods create an instance, set its fields and start the
 * thread, whose run calls playFile until loop is false; stopPlay and failed reads clear loop.
 */
package de.daltatra.client.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javazoom.jl.player.AudioDevice;
import javazoom.jl.player.FactoryRegistry;
import javazoom.jl.player.JavaSoundAudioDevice;
import javazoom.jl.player.Player;

public class Mp3Player implements Runnable {
	public Player player;
	public String url="";
	public boolean loop=false;
	public double gain=1.0;
	public void run() {
		// The do-while plays at least once; loop is read again after each pass, so stopPlay ends
		// repetition after the current pass.
		do {
			playFile(url);
		} while (loop);
	}
	public static Mp3Player play(String url) {
		Mp3Player pl=new Mp3Player();
		pl.url=url;
		new Thread(pl).start();
		return pl;
	}
	public static Mp3Player loop(String url,double gain) {
		Mp3Player pl=new Mp3Player();
		pl.url=url;
		pl.gain=gain;
		pl.loop=true;
		new Thread(pl).start();
		return pl;
	}
	/**
	 * Clearing loop first keeps run from starting another pass; the player is closed on a separate
	 * thread, so this method returns at once.
	 */
	public void stopPlay() {
		loop=false;
		final Player p=player;
		if (p != null) {
			new Thread(new Runnable() {
				public void run() {
						p.close();
						player=null;
				}
			}).start();
		}
	}
	public void playFile(String file) {
		try {
			// A non-null player means this instance is already playing, so the call does nothing.
			if (player==null) {
				try {
					InputStream fin=null;
					// With a browser set the file is fetched relative to codeBase, otherwise it is
					// read from the local subFolder.
					if (ImageStore.browser!=null) {
						fin=new URL(ImageStore.codeBase+file).openStream();
					} else {
						fin=new FileInputStream("./"+ImageStore.subFolder+file);
					}
					BufferedInputStream in=new BufferedInputStream(fin);
					AudioDevice dev = new GainAudioDevice();
					((GainAudioDevice)dev).setGain(gain);
					try {
						player=new Player(in,dev);
						// play it!
						if (player != null)
							player.play();
						if (player != null)
							player.close();
						player=null;
					} finally {
						// close it
						dev.flush();
						dev.close();
						in.close();
						fin.close();
					}
				} catch(IOException jox2) {
					jox2.printStackTrace();
					loop=false; // a file that cannot be read is not replayed
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			loop=false;
		}
	}
}
