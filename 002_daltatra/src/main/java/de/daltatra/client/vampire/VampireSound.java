/*
 * Sound subclass that maps sound names to files under vampirePics/ or vampirePics/sounds/ relative
 * to the media code base, falling back to the superclass loader when neither exists. play(nr)
 * prefers an inherited AudioClip and otherwise streams the registered file on a new PlaySound
 * thread through Java Sound. The static table is shared by every instance, and each SoundFile's
 * playing flag lets only one playback of that file run at a time.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.Client;
import de.daltatra.client.Sound;
import de.daltatra.client.media.MediaAppender;

import java.applet.AudioClip;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class VampireSound extends Sound {

	/**
	 * Static and keyed by name, so a name registered twice keeps the last path.
	 */
	private static Hashtable<String, VampireSound.SoundFile> soundFiles = new Hashtable<>();

	/**
	 * The no-name ladeAU counts down from here, so generated names are "-1001", "-1002" and so on.
	 */
	private int idx = -1000;

	class SoundFile {
		public String filename;
		public volatile boolean playing = false;

		public SoundFile(String filename, boolean playing) {
			this.filename = filename;
			this.playing = playing;
		}
	}

	public VampireSound(Client master) {
		super(master);
		System.out.println("++ VampireSound: Loading sounds...");
	}

	/**
	 * Tests for a file by opening its URL; any exception counts as absent.
	 */
	protected boolean exists(String datei) {
		try {
			InputStream file = new URL(this.media.getCodeBase(), datei).openStream();
			file.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public int ladeAU(String datei) {
		this.idx -= 1;
		ladeAU(this.loc, datei, this.idx + "");
		return this.idx;
	}

	@Override
	public void ladeAU(MediaAppender app, String datei, String name) {
		try {
			// Without a sound device nothing is registered; the top-level directory is tried
			// before sounds/, and exceptions are swallowed.
			if (this.media.hasSoundDevice())
				if (exists("vampirePics/" + datei)) {
					soundFiles.put(name, new SoundFile("vampirePics/" + datei, false));
				} else {
					if (exists("vampirePics/sounds/" + datei)) {
						soundFiles.put(name, new SoundFile("vampirePics/sounds/" + datei, false));
					} else {
						super.ladeAU(app, datei, name);
					}
				}
		} catch (Exception localException) {
		}
	}

	@Override
	public void play(int nr) {
		if ((this.media != null) && (this.media.hasSound())) {
			AudioClip ac = (AudioClip) this.clips.get("" + nr);
			if (ac != null) {
				ac.play();
			} else {
				SoundFile snd = soundFiles.get("" + nr);
				if ((snd != null) && (!snd.playing)) {
					new PlaySound(this, snd).start();
				}
			}
		}
	}

	static class PlaySound extends Thread {

		SoundFile snd;

		final VampireSound sound;

		PlaySound(VampireSound sound, SoundFile snd) {
			this.sound = sound;
			this.snd = snd;
		}

		@Override
		public void run() {
			// Check-and-set under the lock, so two threads started for one file before either runs
			// cannot both play; finally clears the flag even when playback fails.
			synchronized (this.snd) {
				if (this.snd.playing) {
					return;
				}
				this.snd.playing = true;
			}
			try {
				playAudioFile(this.snd.filename);
			} finally {
				this.snd.playing = false;
			}
		}

		public void playAudioFile(String fileName) {
			try (AudioInputStream audioInputStream = AudioSystem
					.getAudioInputStream(new URL(this.sound.media.getCodeBase(), fileName))) {
				playAudioStream(audioInputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void playAudioStream(AudioInputStream audioInputStream) {
			AudioFormat audioFormat = audioInputStream.getFormat();
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
			if (!AudioSystem.isLineSupported(info)) {
				return;
			}
			try {
				SourceDataLine dataLine = (SourceDataLine) AudioSystem.getLine(info);
				dataLine.open(audioFormat);
				try {
					// Volume is a percentage, 100 by default. For MASTER_GAIN it becomes
					// 20·log10(v) dB: 50 gives about -6.02 dB, and 0 is taken as 1e-4, giving -80
					// dB. Values outside the control's range are not applied.
					int volume = Vampire.cfg.isParameter("volume") ? Vampire.cfg.getIntParameter("volume") : 100;
					float volumeValue = new Integer(volume).floatValue() / 100.0F;
					if (dataLine.isControlSupported(FloatControl.Type.VOLUME)) {
						FloatControl control = (FloatControl) dataLine.getControl(FloatControl.Type.VOLUME);
						if ((volumeValue >= control.getMinimum()) && (volumeValue <= control.getMaximum()))
							control.setValue(volumeValue);
					} else if (dataLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
						FloatControl control = (FloatControl) dataLine.getControl(FloatControl.Type.MASTER_GAIN);
						float db = (float) (Math.log(volumeValue == 0.0F ? 1.0E-4D : volumeValue) / Math.log(10.0D)
								* 20.0D);
						if ((db >= control.getMinimum()) && (db <= control.getMaximum()))
							control.setValue(db);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dataLine.start();

				// One second of audio per read: sample rate times frame size, e.g. 44100 × 4 =
				// 176400 bytes.
				int bufferSize = (int) audioFormat.getSampleRate() * audioFormat.getFrameSize();
				byte[] buffer = new byte[bufferSize];
				int bytesRead;
				try {
					// Reads until the stream returns -1; drain then lets the line finish before it
					// is closed.
					for (bytesRead = 0; bytesRead >= 0; ) {
						bytesRead = audioInputStream.read(buffer, 0, buffer.length);
						if (bytesRead >= 0) {
							dataLine.write(buffer, 0, bytesRead);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				dataLine.drain();
				dataLine.close();
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}
		}
	}
}
