/*
 * Reads an entire audio stream into a byte array sized frame size times frame count and keeps its
 * format, then closes the stream whether or not reading failed.
 */
package de.daltatra.client.util;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

class BClip {

	AudioFormat format;

	int size;

	byte[] audio;

	public BClip(AudioInputStream ais) {
		format = ais.getFormat();
		size = (int) (format.getFrameSize() * ais.getFrameLength());
		audio = new byte[size];
		DataLine.Info info = new DataLine.Info(Clip.class, format, size);
		try {
			int read = 0;
			// Loops because a read may return fewer bytes than asked; a zero or negative count
			// ends it early, leaving the rest of the array zero.
			while (read < size) {
				int n = ais.read(audio, read, size - read);
				if (n <= 0)
					break;
				read += n;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				ais.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
