/*
 * Callbacks a receiver implements for text input changes and submits, chat messages and
 * getStimmung updates.
 */
package de.daltatra.client.util;

public interface InputRec {

	public void inputChange(String contents);

	public void inputSubmit(String contents);

	public void getChat(String to, String text, int who, int nr);

	public void getStimmung(Integer room, String rName, int timeout);
}
