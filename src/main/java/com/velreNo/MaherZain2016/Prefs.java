/*
 * Both methods return false every time, so code guarded by them does not run.
 */
package com.velreNo.MaherZain2016;

/**
 * The cache settings read by the cache-sync tasks. No screen offers them, so both stay off.
 */
public final class Prefs {
	private Prefs() {
	}

	public static boolean isAutoReleaseEnabled() {
		return false;
	}

	public static boolean isAutoDownloadEnabled() {
		return false;
	}
}
