package de.daltatra.client.media;

/**
 * This interface must be implemented by every class that wants to play a Sound.
 */
public interface SoundProvider {

    /** This method tells the SoundProvider to play the specified Sound.
     * @param soundId the id of the sound (might be the position of the corresponding AudioClip in an internal list.
     */
    void play(int soundId);

    /** This method must return an id/index for the specified sound.
     * If the soundId is already available through mediaManager, it should simply return the soundId.
     *
     */
    int getSoundPack(MediaAppender mediaManager, String[] sounds);
}
