/*
 * Keeps audio clips in a table keyed by decimal strings and plays them by number. localInit loads
 * the fallback nullSound and starts a low-priority thread whose run loads the built-in ids 0–19.
 * getSoundPack adds further clips from slot 20 upward. Clips load only while media reports a sound
 * device, so without one play stays silent.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaManager;
import de.daltatra.client.media.SoundProvider;

import java.applet.AudioClip;
import java.util.Hashtable;

public class Sound implements Runnable, SoundProvider, MediaConsumer {
	static AudioClip nullSound;
	protected MediaManager media;
	protected Hashtable clips = new Hashtable();

	/**
	 * Next free id for extra sound packs; ids below 20 belong to the clips loaded in run.
	 */
	int freeSlots = 20;

	protected MediaAppender loc;

	public Sound() {
		super();
	}

	public Sound(Client master) {
		super();
		this.media = master.med;
		this.loc = master.fac.newMediaAppender(this);
	}

	public String getConsumerName() {
		return "Sound";
	}

	public void init() {
		languageChanged();
	}

	public void languageChanged() {
		// Reinitializes only when chooseLanguage returns true. Each such call starts another
		// loading thread that replaces the entries under the same keys.
		if (loc.chooseLanguage()) {
			localInit();
		}
	}

	protected boolean localInit() {
		loc.setSoundDir("sounds");

		// The device flag is forced on so nullSound can load even without a device, then restored
		// in finally. A RuntimeException while loading leaves nullSound unchanged.
		boolean orig_flag = media.hasSoundDevice();

		try {
			media.setSoundDevice(true);
			nullSound = loc.getAudioClip("nullsound.au");
		} catch (RuntimeException rag) {
		} finally
		{
			media.setSoundDevice(orig_flag);
		}
		Thread runThread = new Thread(this);
		runThread.setPriority(Thread.MIN_PRIORITY);
		runThread.setName(loc.getName());
		runThread.start();
		return true;
	}

	protected void ladeAU(String datei, String name) {
		if (media.hasSoundDevice()) {
			ladeAU(loc, datei, name);
		}
	}
	public void ladeAU(MediaAppender app, String datei, String name) {
		if (media.hasSoundDevice()) {
					clips.put(name, app.getAudioClipLocal(datei));
		}
	}
	/**
	 * Assigns consecutive ids and returns the first one. With freeSlots 20 and three files, the
	 * ids are 20, 21 and 22, freeSlots becomes 23 and the method returns 20.
	 */
	public int getSoundPack(MediaAppender app, String[] snds) {
		for (int i = 0; i < snds.length; i++) {
			ladeAU(app, snds[i], "" + freeSlots++);
		}
		return freeSlots - (snds.length);
	}

	public void run() {

		ladeAU("ok.au", "0");
		ladeAU("error.au", "1");
		ladeAU("chimes.au", "2");
		ladeAU("drumroll.au", "3");
		ladeAU("fight.au", "4");
		ladeAU("what.au", "5");
		ladeAU("yipee.au", "6");
		ladeAU("ah-ah.au", "7");
		ladeAU("dice.au", "8");
		ladeAU("swipe.au", "9");
		ladeAU("scream.au", "10");
		ladeAU("kling.au", "11");
		ladeAU("bazbuy.au", "12");
		ladeAU("pop.au", "13");
		ladeAU("baer.au", "14");
		ladeAU("jaeger.au", "15");
		ladeAU("ente.au", "16");
		ladeAU("open.au", "17");
		ladeAU("blabla.au", "18");
		ladeAU("neuling.au", "19");

	}

	public void play(int nr) {
		// media is null after the no-argument constructor, and play then does nothing. Unloaded
		// ids are skipped as well.
		if (media == null)
			return;
		if (media.hasSound()) {
			AudioClip ac = (AudioClip) clips.get(nr + "");
			if (ac != null)
				ac.play();
		}
	}
}
