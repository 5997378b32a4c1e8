/*
 * Static lifecycle hooks for the screens plus a shared instance from getInstance; most hooks are
 * empty, and handleRequest ignores the activity and only starts the request.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Instances can only come from the package-private byte constructor; the byte value is ignored.
 * The screens report their lifecycle here; create, resume and pause go to FallbackAdManager,
 * which passes them on only to the ad networks it has created. It creates none, so they reach no
 * network.
 */
public final class AnalyticsTracker {
	private AnalyticsTracker() {
	}

	/**
	 * The byte parameter only tells this signature apart from the private no-argument one, through
	 * which all construction runs.
	 */
	AnalyticsTracker(byte ignored) {
		this();
	}

	public static AnalyticsTracker getInstance() {
		return TokenHolder.instance;
	}

	/** Starts the request's intent. */
	public static void handleRequest(Activity activity, IntentRequest request) {
		request.start();
	}

	/** Called last in a screen's onCreate with the layout that would hold a banner. */
	public static void attach(Activity activity, LinearLayout adLayout) {
		// The layout argument is not read, so a screen without a banner layout can pass null.
		FallbackAdManager.notifyCreate(activity);
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
		FallbackAdManager.notifyResume(activity);
	}

	public static void onPause(Activity activity) {
		FallbackAdManager.notifyPause(activity);
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void onRestart() {
	}
}
