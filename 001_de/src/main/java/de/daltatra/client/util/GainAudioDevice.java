package de.daltatra.client.util;

import javazoom.jl.player.JavaSoundAudioDevice;

/**
 * JLayer's sound output with a volume: every sample written is scaled by gain (1.0 = unchanged).
 */
public class GainAudioDevice extends JavaSoundAudioDevice {
	double gain=1.0;

	public void setGain(double gain) {
		this.gain=gain;
	}

	protected byte[] toByteArray(short[] samples,int offs,int len) {
		if (gain!=1.0)
			for (int i=offs;i<offs+len;i++)
				samples[i]=(short)Math.max(Short.MIN_VALUE,Math.min(Short.MAX_VALUE,Math.round(samples[i]*gain)));
		return super.toByteArray(samples,offs,len);
	}
}
