package de.daltatra.client.tools;

import java.util.StringTokenizer;

/**
 * Helpers for the item definitions of the generic tools (ItemDef).
 */
class GenericTool {

	/**
	 * Splits a value list at commas, e.g. "Arial,1,12"; each part is trimmed, an empty value
	 * gives no parts.
	 */
	static String[] split(String value) {
		StringTokenizer st = new StringTokenizer(value == null ? "" : value, ",");
		String[] values = new String[st.countTokens()];
		for (int i = 0; i < values.length; i++)
			values[i] = st.nextToken().trim();
		return values;
	}
}
