/*
 * Adapts the AudioClip interface to Mp3Player: play starts a one-shot playback thread by name,
 * while loop and stop do nothing.
 */
package de.daltatra.client.util;

import java.applet.AudioClip;

class Mp3clip implements AudioClip {

	String name = "";

	public Mp3clip(String newName) {
		setName(newName);
	}

	public void setName(String newName) {
		name = newName;
	}

	//only plays the clip once
	public void play() {
		Mp3Player.play(name);
	}

	public void loop() {
	}

	public void stop() {
	}
}
