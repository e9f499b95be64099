/*
 * Plain holder pairing a string id with a BaseTool object; it has no behaviour.
 */
package de.daltatra.client;

import de.daltatra.client.tools.BaseTool;

class EntryOwner {
	String id;
	BaseTool obj;
}
