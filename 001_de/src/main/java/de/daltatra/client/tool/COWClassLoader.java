package de.daltatra.client.tool;

import de.daltatra.client.base.StarterClassLoader;

/**
 * Loads the online client's classes (under the given package root) a second time, apart from the
 * running KI program, so that the online start gets fresh static settings.
 */
class COWClassLoader extends StarterClassLoader {
	COWClassLoader(String root) {
		super(root);
	}
}
