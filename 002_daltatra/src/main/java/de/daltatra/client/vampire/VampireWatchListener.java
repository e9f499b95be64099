/*
 * Watch callbacks: connect starts watching a user name, and setInfo receives that user's info and
 * returns a flag.
 */
package de.daltatra.client.vampire;

public interface VampireWatchListener
{
	public void connect(String user);

	public boolean setInfo(VampireUser user);
}
