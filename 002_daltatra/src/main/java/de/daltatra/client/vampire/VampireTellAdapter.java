package de.daltatra.client.vampire;

/**
 * Adapter to receive tell panel event.
 *
 */
public interface VampireTellAdapter {
	/**
	 * Event type codes for typeOfEvent. VampireTellFrame.setSound sends SOUND_ON and SOUND_OFF.
	 */
	public static final int NEW_USER = 1;
	/**
	 * sound is on.
	 */
	public static final int SOUND_ON = 4;
	/**
	 * sound is off.
	 */
	public static final int SOUND_OFF = 5;	
	/**
	 * called when the state of a tell panel changes.
	 * @param whoFire the panel firing the event
	 * @param typeOfEvent the type of the event
	 */
	public void itemStateChanged(VampireTellPanel whoFire, int typeOfEvent);

}
