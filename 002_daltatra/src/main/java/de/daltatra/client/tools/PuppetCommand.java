/*
 * Holds a puppet command as name, action and parameter strings, each starting empty instead of
 * null.
 */
package de.daltatra.client.tools;

class PuppetCommand {

	String name = "";
	String action = "";
	String param = "";
}
