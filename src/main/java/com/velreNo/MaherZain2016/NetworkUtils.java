/*
 * Static connectivity check that reads the context AudioCacheService stores here.
 */
package com.velreNo.MaherZain2016;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check for the cache service. AudioCacheService stores the application context here when
 * it is created.
 */
public final class NetworkUtils {
	/**
	 * Must be set before isAvailable is called, since isAvailable uses it without a null check.
	 */
	static Context context;

	private NetworkUtils() {
	}

	/** Whether this device has a connected network to use. */
	public static boolean isAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as unavailable, and so does one that is present but not
		// connected.
		return info != null && info.isConnected();
	}
}
