/*
 * Callback interface for changes to one view's user list: bulk init, clear, add, remove by name
 * and rename. The boolean and name queries report whether the listener is a main chat, a tell or a
 * channel.
 */
package de.daltatra.client.vampire;

public interface VampireUsersListener
{
	public void initUsers(VampireUser[] users);

	public void clearUsers();

	public void addUser(VampireUser user);

	public void removeUser(String name);

	public void changeUserName(String oldName, String newName);

	public boolean isMainChat();

	public boolean isTell();

	public boolean isChannel();

	public String getChannelName();
}
