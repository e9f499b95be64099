package de.daltatra.client.util;

import java.util.StringTokenizer;

/**
 * Tells whether the running Java is at least a given version. Versions are compared in the old
 * 1.x.y form, so Java 9 and later count as 1.9, 1.10, ...
 */
public class JavaVersionChecker {

	public static boolean isPossible(int major, int minor) {
		return isPossible(major, minor, 0);
	}

	public static boolean isPossible(int major, int minor, int micro) {
		int[] have = running();
		int[] want = {major, minor, micro};
		for (int i = 0; i < 3; i++) {
			if (have[i] != want[i])
				return have[i] > want[i];
		}
		return true;
	}

	/** The running version as {1, feature, update}. */
	static int[] running() {
		int[] v = {1, 0, 0};
		StringTokenizer st = new StringTokenizer(System.getProperty("java.version", "1.0"), "._-+");
		try {
			int first = Integer.parseInt(st.nextToken());
			if (first == 1) {
				v[1] = Integer.parseInt(st.nextToken());
				v[2] = Integer.parseInt(st.nextToken());
			} else {
				v[1] = first;
				v[2] = Integer.parseInt(st.nextToken());
			}
		} catch (Exception e) {
		}
		return v;
	}
}
