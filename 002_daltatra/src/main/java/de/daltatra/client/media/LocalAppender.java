package de.daltatra.client.media;

import java.applet.AudioClip;
import java.awt.Font;
import java.awt.Image;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Local implementation of a MediaAppender for cross application media access.
 * 
 */
public class LocalAppender implements MediaAppender {
	/*
	 * internal reference to the media manager.
	 */
	protected MediaManager media;

	/*
	 * reference to the MediaConsumer.
	 */
	protected MediaConsumer consumer;

	/*
	 * The name of the Appender, initially the name of the consumer.
	 */
	protected String name;

	/*
	 * The nation and language of the Appender.
	 */
	protected String nation;

	/*
	 * The directory, where the global images and icons are searched at.
	 */
	protected String globalDir;

	/*
	 * The directory where the local sound data is stored at.
	 */
	protected String soundDir;

	/*
	 * The name of the sound package, that is loaded into memory.
	 */
	protected String soundPack;

	/*
	 * Any text which should appear in the bubble text of a client panel.
	 */
	protected String bubbleText;

	/*
	 * A hash table of all local strings of the client (in local nation).
	 */
	protected Hashtable hash;

	/**
	 * Creates a new Local appender for the given consumer to use with the
	 * given media manager.
	 * 
	 * @param media
	 *            the media server to use
	 * @param consumer
	 *            the consuming panel, using this appender
	 */
	public LocalAppender(MediaManager media, MediaConsumer consumer) {
		// consumer must not be null. The appender's name starts out as the consumer's name.
		this.media = media;
		this.consumer = consumer;
		this.name = consumer.getConsumerName();
	}
	
	/**
	 * Appender Feature, the consumer itself will never call this method! Calls
	 * the media server to register this appender.
	 */
	public void register() {
		this.media.registerAppender(this);
	}

	/**
	 * Appender Feature, the consumer itself will never call this method! Calls
	 * the media server to unregister this appender.
	 */
	public void unregister() {
		this.media.unregisterAppender(this);
	}

	/**
	 * Callback from the media server. If you overwrite this method, make sure
	 * that you do (or call super.registeredAs) to inform, that this appender is
	 * now in use by the media server.
	 */
	public void registeredAs(String lang) {
		System.out.println(">> registerAppender(\"" + getName() + "\") [" + lang + "]");
	}

	/**
	 * Callback from the media server. If you overwrite this method, make sure
	 * that you do (or call super.registeredAs) to inform, that this appender is
	 * not in use by the media server anymore.
	 */
	public void unregisteredAs(String lang) {
		System.out.println(">> unregisterAppender(\"" + getName() + "\") [" + lang + "]");
	}

	/**
	 * Callback from the media server. The default method passes the language
	 * change on to the consumer.
	 */
	public void languageChanged() {
		consumer.languageChanged();
	}

	public boolean chooseLanguage() {
		String last = nation;
		String ptr = name;
		// Lowercases the first two characters. "MyGame" becomes "myGame", which gives the defaults
		// "myGamePics" and "myGameSound". Names shorter than two characters are used unchanged.
		if (name != null && name.length() >= 2) {
			ptr = name.substring(0, 2).toLowerCase() + name.substring(2);
		}
		// The defaults fill only fields that are still null, so values set earlier through the
		// setters take precedence.
		if (globalDir == null) {
			globalDir = ptr + "Pics";
		}
		if (soundPack == null) {
			soundPack = ptr + "Sound";
		}
		if (soundDir == null) {
			// With no sound directory set, sounds are looked up in the image directory.
			soundDir = globalDir;
		}
		nation = media.chooseLanguage(name);
		// A null nation leaves hash null, and every later string, number or font lookup then
		// fails.
		hash = nation != null ? media.getStrings(nation, name + ".string") : null;
		// bubbleText changes only when the new table has a "bubble" entry. Otherwise the previous
		// language's text is kept.
		if (hash != null && hash.get("bubble") != null) {
			bubbleText = getStringLocal("bubble");
		}
		// Registers again on every call, not only when the language changes.
		register(); // notifies the media server, that we use this language now
		// True on the first call or when the nation differs from the previous one.
		return (last == null || !last.equals(nation));
	}

	/**
	 * Sets the name for this appender.
	 * 
	 * @param name
	 *            the name (ID) of this appender.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the nation/language for this appender.
	 * 
	 * @param nation
	 *            the nation for this appender.
	 */
	public void setNation(String nation) {
		this.nation = nation;
	}

	/**
	 * This method sets the directory which contains the images of this
	 * appender.
	 * 
	 * @param dir
	 *            the directory for this appender.
	 */
	public void setGlobalDir(String dir) {
		this.globalDir = dir;
	}

	/**
	 * Sets the global sound directory of this appender.
	 * 
	 * @param dir
	 *            the global sound directory of this appender
	 */
	public void setSoundDir(String dir) {
		this.soundDir = dir;
	}

	/**
	 * The name of this appender, in this case, the name of the consumer.
	 * 
	 * @return the name of this appender. This is the name of the consumer, too.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * The current nation this appender is using.
	 * 
	 * @return the nation of this appender.
	 */
	public String getNation() {
		return this.nation;
	}

	/**
	 * The directory where the globale images of this consumer are located.
	 * 
	 * @return the directory where the global images are found at.
	 */
	public String getGlobalDir() {
		return this.globalDir;
	}

	/**
	 * The directory where the global sound ist located.
	 * 
	 * @return the location where the global sound data of this consumer is
	 *         found.
	 */
	public String getSoundDir() {
		return this.soundDir;
	}

	/**
	 * The globale help name of this appender. This is the lowercase version of
	 * the name.
	 * 
	 * @return the lowercase name of this appender.
	 */
	public String getHelp() {
		// Throws NullPointerException when name is null.
		return name.toLowerCase();
	}

	/**
	 * Returns the localised bubble text of this appender.
	 * 
	 * @return bubbletext for this consumer.
	 */
	public String getBubbleText() {
		return bubbleText;
	}

	/**
	 * Returns the hashtable, which stores all string instances for the current
	 * language.
	 * 
	 * @return the hashtable of all instances of this appender.
	 */
	public Hashtable getStringHash() {
		return hash;
	}

	public boolean getSoundPack(String subDir, String[] sounds) {
		String[] snds = new String[sounds.length];
		String prefix = "";
		if (subDir != null) {
			if (subDir.length() != 0) {
				// Adds a slash only when one is missing: "snd" and "a.wav" become "snd/a.wav". A
				// null or empty subDir adds no prefix.
				prefix = subDir + (subDir.endsWith("/") ? "" : "/");
			}
		}
		for (int i = 0; i < sounds.length; i++)
			snds[i] = prefix + sounds[i];

		try {
			media.getSoundPack(this, soundPack, snds);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			System.err.println(name + " sound loading failed!");
			return false;
		}
		System.out.println(name + " sounds loaded!");
		return true;
	}

	public void playSound(int snr) {
		media.playSound(soundPack, snr);
	}

	public Font getFontLocal(String key) {
		return getFontLocal(key, 1.0);
	}

	/**
	 * The stored value has the form "name,style,size". For example, "Dialog,1,12" with scale 1.5
	 * gives size 18, since the cast truncates. Any failure returns plain Helvetica 12 without
	 * scaling.
	 */
	public Font getFontLocal(String key, double scale) {
		try {
			StringTokenizer fontT = new StringTokenizer(getStringLocal(key), ",");
			String fontName = fontT.nextToken();
			int fontType = Integer.parseInt(fontT.nextToken());
			int fontSize = Integer.parseInt(fontT.nextToken());
			Font font;
			fontSize = (int) (scale * fontSize);
			font = new Font(fontName, fontType, fontSize);
			return font;
		} catch (Exception ex) {
			System.err.println("Failed to load font " + key + ": " + getStringLocal(key));
		}

		return new Font("Helvetica", Font.PLAIN, 12);
	}

	/**
	 * Returns 0 for a missing or unparsable value, so it cannot be told apart from a stored 0.
	 */
	public int getIntLocal(String key) {
		try {
			return Integer.parseInt(getStringLocal(key));
		} catch (Exception ex) {
			System.err.println("Failed to load integer " + key + ": " + getStringLocal(key));
		}
		return 0;
	}

	/**
	 * Reads prefix0 to prefix(count-1). Entries that fail stay 0. A negative count throws
	 * NegativeArraySizeException.
	 */
	public int[] getIntsLocal(String prefix, int count) {
		int[] localInts = new int[count];
		for (int i = 0; i < count; i++) {
			try {
				localInts[i] = Integer.parseInt(getStringLocal(prefix + i));
			} catch (Exception ex) {
				System.err.println("Failed to load integer " + prefix + i + ": " + getStringLocal(prefix + i));
			}
		}
		return localInts;
	}

	public float getFloatLocal(String key) {
		try {
			return Float.parseFloat(getStringLocal(key));
		} catch (Exception ex) {
			System.err.println("Failed to load float " + key + ": " + getStringLocal(key));
		}
		return 0.0f;
	}

	/**
	 * Entries that fail stay 0.0f.
	 */
	public float[] getFloatsLocal(String prefix, int count) {
		float[] localFloats = new float[count];
		for (int i = 0; i < count; i++) {
			try {
				localFloats[i] = Float.parseFloat(getStringLocal(prefix + i));
			} catch (Exception ex) {
				System.err.println("Failed to load float " + prefix + i + ": " + getStringLocal(prefix + i));
			}
		}
		return localFloats;
	}

	public String[] getBubbleArray(String helpStr) {
		if (helpStr == null)
			return null;
		// StringTokenizer drops empty fields, so "a||b" gives {"a", "b"} and "" gives an empty
		// array.
		StringTokenizer st = new StringTokenizer(helpStr, "|");
		String[] result = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens();) {
			result[i++] = st.nextToken();
		}
		return result;
	}

	/**
	 * A null element yields a null row.
	 */
	public String[][] getBubbleArray(String[] helpStr) {
		if (helpStr == null)
			return null;
		String[][] result = new String[helpStr.length][];
		for (int i = helpStr.length - 1; i >= 0; i--) {
			result[i] = getBubbleArray(helpStr[i]);
		}
		return result;
	}

	public String[] getArrayLocal(String prefix) {
		return getBubbleArray(getStringLocal(prefix));
	}

	public String[][] getArraysLocal(String prefix) {
		// The length is read from the key prefix + "count": "tipcount" = 3 reads tip0 to tip2. A
		// missing count gives 0 and so an empty array.
		int count = getIntLocal(prefix + "count");
		return getBubbleArray(getStringsLocal(prefix, count));
	}

	/**
	 * hash must be set, which means chooseLanguage has run and returned a non-null nation.
	 * Otherwise this throws NullPointerException.
	 */
	public String getStringLocal(String key) {
		String result = (String) this.hash.get(key);
		if (result == null) {
			System.err.println("Failed to load string " + key + "...");
		}
		return result;
	}

	public String[] getStringsLocal(String prefix, int count) {
		// Missing entries stay null, and all misses are reported in a single message.
		String[] localStrings = new String[count];
		int countFailed = 0;
		for (int i = 0; i < count; i++) {
			localStrings[i] = (String) this.hash.get(prefix + i);
			if (localStrings[i] == null) {
				countFailed++;
			}
		}
		if (countFailed > 0) {
			System.err.println("Failed to load " + countFailed + " out of " + count + " strings " + prefix + "0 to " + prefix + (count - 1) + "...");
		}
		return localStrings;
	}

	public Image getImage(String fileName) {
		// The path is relative to the code base: globalDir + "/" + fileName.
		return this.media.getImage(this.media.getCodeBase(), this.globalDir + "/" + fileName);
	}

	public Image getImage2(String specialDir, String fileName) {
		return this.media.getImage(this.media.getCodeBase(), specialDir + "/" + fileName);
	}

	public Image getImageLocal(String fileName) {
		// Localized lookups also pass nation and name, so they depend on chooseLanguage having
		// run.
		return this.media.getImageLocal(this.nation, this.media.getCodeBase(), this.name, this.globalDir, fileName);
	}

	public Image getImage2Local(String specialDir, String fileName) {
		return this.media.getImageLocal(this.nation, this.media.getCodeBase(), this.name, specialDir, fileName);
	}

	public AudioClip getAudioClip(String fileName) {
		// Plain clips come from soundDir, which defaults to globalDir.
		return this.media.getAudioClip(this.media.getCodeBase(), this.soundDir + "/" + fileName);
	}

	public AudioClip getAudioClip2(String specialDir, String fileName) {
		return this.media.getAudioClip(this.media.getCodeBase(), specialDir + "/" + fileName);
	}

	public AudioClip getAudioClipLocal(String fileName) {
		return this.media.getAudioClipLocal(this.nation, this.media.getCodeBase(), this.name, this.soundDir, fileName);
	}

	public AudioClip getAudioClip2Local(String specialDir, String fileName) {
		return this.media.getAudioClipLocal(this.nation, this.media.getCodeBase(), this.name, specialDir, fileName);
	}

	public MediaStreamReader getStream(String fileName) {
		MediaStreamReader sr = new MediaStreamReader("", this.globalDir, fileName, "", true, true);
		// Returns a reader only when opening the stream succeeded, otherwise null.
		return sr.getStream() ? sr : null;
	}

	public MediaStreamReader getStream2(String specialDir, String fileName) {
		MediaStreamReader sr = new MediaStreamReader("", specialDir, fileName, "", true, true);
		return sr.getStream() ? sr : null;
	}

	public MediaStreamReader getStreamLocal(String fileName) {
		return MediaStreamReader.getStreamLocal(this.nation, this.name, this.globalDir, fileName);
	}

	public MediaStreamReader getStream2Local(String specialDir, String fileName) {
		return MediaStreamReader.getStreamLocal(this.nation, this.name, specialDir, fileName);
	}
}
